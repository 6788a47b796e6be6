package com.norremex.android.editing.shaders;

import android.opengl.GLES20;

/**
 * Shows the two player textures (units 1 and 2) together for transitions: each has its own alpha,
 * and an offset along the slide axis that cuts it off (texture space, -exceed..1+exceed). The axis
 * and the side that stays visible follow the clip's rotation and mirroring, as VideoRenderer sets
 * the rest offsets: at rest every texel is on the visible side.
 */
public class OverlayFilter extends GlFilter {
    private static final String FRAGMENT_SHADER = SHADER_HEADER
            + "uniform float uAlpha1;\nuniform float uAlpha2;\nuniform float uOffset1;\nuniform float uOffset2;\n"
            + "uniform float uAxisY;\nuniform float uBelow;\nuniform float uBlend;\n"
            + "float shown(float offset) {\n float a = uAxisY > 0.5 ? vTex.y : vTex.x;\n"
            + " return uBelow > 0.5 ? step(a, offset) : step(offset, a);\n}\n"
            + "void main() {\n vec4 c = texture2D(sTexture1, vTex) * uAlpha1 * shown(uOffset1)\n"
            + "  + texture2D(sTexture2, vTex) * uAlpha2 * shown(uOffset2);\n"
            + " gl_FragColor = vec4(mix(c.rgb, vec3(1.0), uBlend), 1.0);\n}\n";

    private int textureIndex = 1;
    private float blendFactor = 0f;
    private int mirrored = 0;
    private int rotationDegrees = 0;
    private final float[] alpha = {1f, 0f};
    private final float[] offset = {0f, 0f};

    public OverlayFilter() {
        super(FRAGMENT_SHADER);
    }

    public void setTextureIndex(int textureIndex) {
        this.textureIndex = textureIndex;
    }

    public void setBlendFactor(float blendFactor) {
        this.blendFactor = blendFactor;
    }

    public void setMirrored(int mirrored) {
        this.mirrored = mirrored;
    }

    public void setRotationDegrees(int degrees) {
        this.rotationDegrees = degrees;
    }

    /** index 1 or 2 */
    public void setTextureOffset(float value, int index) {
        offset[index - 1] = value;
    }

    /** index 1 or 2 */
    public void setTextureAlpha(float value, int index) {
        alpha[index - 1] = value;
    }

    @Override
    protected void onDraw(int index) {
        // rest offset is 1 + exceed (texels below it shown) at 90 and 180 unmirrored, and at 0
        // mirrored; otherwise -exceed (texels above it shown)
        boolean below = (rotationDegrees == 0 && mirrored == 1) || rotationDegrees == 90
                || (rotationDegrees == 180 && mirrored == 0);
        GLES20.glUniform1f(uniform("uAlpha1"), alpha[0]);
        GLES20.glUniform1f(uniform("uAlpha2"), alpha[1]);
        GLES20.glUniform1f(uniform("uOffset1"), offset[0]);
        GLES20.glUniform1f(uniform("uOffset2"), offset[1]);
        GLES20.glUniform1f(uniform("uAxisY"), rotationDegrees == 90 || rotationDegrees == 270 ? 1f : 0f);
        GLES20.glUniform1f(uniform("uBelow"), below ? 1f : 0f);
        GLES20.glUniform1f(uniform("uBlend"), blendFactor);
    }
}
