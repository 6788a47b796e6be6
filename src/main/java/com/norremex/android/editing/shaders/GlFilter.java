/*
 * Wraps one GL program that draws a full-screen quad from an external texture, with a hook that
 * lets subclasses supply their own fragment shader and uniforms. init compiles and links on the
 * current GL thread and must run before drawFrame; destroy deletes the program. drawFrame binds
 * the frame to unit 0 or 1, sets the sampler uniforms, calls onDraw and then draws four vertices
 * as a triangle strip. Subclass shaders begin with SHADER_HEADER, so they share the vTex and vPos
 * varyings and both samplers.
 */
package com.norremex.android.editing.shaders;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws an external (SurfaceTexture) texture onto the quad. The vertex buffer holds X, Y, Z, U, V
 * per vertex; the texture coordinates come in their own buffer. textureIndex 1 or 2 picks the
 * texture unit the frame is bound to.
 */
public class GlFilter {
    /**
     * vPos maps clip space to 0..1 with y flipped, so the top-left corner (-1, 1) becomes (0, 0);
     * it is used for images laid over the whole view.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\nvarying vec2 vTex;\nvarying vec2 vPos;\n"
            + "void main() {\n gl_Position = aPosition;\n vTex = aTexCoord;\n vPos = vec2(aPosition.x, -aPosition.y) * 0.5 + 0.5;\n}\n";
    protected static final String SHADER_HEADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\nvarying vec2 vTex;\nvarying vec2 vPos;\n"
            + "uniform samplerExternalOES sTexture1;\nuniform samplerExternalOES sTexture2;\n";
    /**
     * uUnit picks the sampler: onDraw sets it to 1 for textureIndex 2 and to 0 otherwise.
     */
    private static final String FRAGMENT_SHADER = SHADER_HEADER
            + "uniform float uUnit;\n"
            + "void main() {\n gl_FragColor = uUnit < 0.5 ? texture2D(sTexture1, vTex) : texture2D(sTexture2, vTex);\n}\n";

    private final String fragmentShader;
    private int program = 0;
    /**
     * Holds the last texture id given for each unit; the unit a draw does not name keeps its
     * previous id, which is 0 until one arrives.
     */
    private final int[] textures = new int[2];
    protected int inputTextureCount = 1;
    protected int outputWidth;
    protected int outputHeight;

    public GlFilter() {
        this(FRAGMENT_SHADER);
    }

    protected GlFilter(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public void init() {
        int vs = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        // The fragment source is the one passed to the constructor, so a subclass replaces only
        // that shader.
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        // Deleting the shaders after linking is allowed, because they stay alive while attached to
        // the program.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public int getProgram() {
        return program;
    }

    public void setInputTextureCount(int count) {
        inputTextureCount = count;
    }

    public void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void destroy() {
        // A program of 0 means never initialized or already destroyed, so destroy can be called
        // twice.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    protected int uniform(String name) {
        // Looked up on every call; it returns -1 for a name the linked program does not use, and
        // GL ignores uniform calls at location -1.
        return GLES20.glGetUniformLocation(program, name);
    }

    /** Sets this filter's uniforms; called with the program in use, before the draw. */
    protected void onDraw(int textureIndex) {
        GLES20.glUniform1f(uniform("uUnit"), textureIndex == 2 ? 1f : 0f);
    }

    public void drawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer, int textureIndex) {
        GLES20.glUseProgram(program);
        // both units are bound again each frame: updateTexImage binds to whichever unit is active
        textures[textureIndex == 2 ? 1 : 0] = textureId;
        for (int unit = 0; unit < 2; unit++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[unit]);
        }
        // sTexture1 reads unit 0 and sTexture2 reads unit 1, matching the slots bound above.
        GLES20.glUniform1i(uniform("sTexture1"), 0);
        GLES20.glUniform1i(uniform("sTexture2"), 1);
        // Called after the samplers are set and before the draw, so a subclass can add uniforms or
        // replace them.
        onDraw(textureIndex);

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        vertexBuffer.position(0);
        // The stride is 5 floats (20 bytes): only X, Y and Z are read from each vertex, and the U
        // and V after them are skipped.
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 5 * 4, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        texCoordBuffer.position(0);
        // A stride of 0 means the texture coordinates are tightly packed, two floats per vertex.
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);

        // Four vertices drawn as a triangle strip make the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }
}
