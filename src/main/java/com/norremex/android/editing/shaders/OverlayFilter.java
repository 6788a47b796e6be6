package com.norremex.android.editing.shaders;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.norremex.android.parser.FilterInfo;

/**
 * Shows the two player textures (units 1 and 2) together for transitions: each has its own alpha,
 * and an offset along the slide axis that cuts it off (texture space, -exceed..1+exceed). The axis
 * and the side that stays visible follow the clip's rotation and mirroring, as VideoRenderer sets
 * the rest offsets: at rest every texel is on the visible side. The project's filter levels
 * (FilterInfo, 0-100 each; its defaults leave the picture as it is) apply to the result, and the
 * project's frame image is laid over the whole view (screen position vPos).
 */
public class OverlayFilter extends GlFilter {
    private static final String FRAGMENT_SHADER = SHADER_HEADER
            + "uniform float uAlpha1;\nuniform float uAlpha2;\nuniform float uOffset1;\nuniform float uOffset2;\n"
            + "uniform float uAxisY;\nuniform float uBelow;\nuniform float uBlend;\n"
            + "uniform vec4 uLevels;\nuniform vec3 uTone;\nuniform vec3 uRgb;\nuniform sampler2D sFrame;\nuniform float uFrame;\n"
            + "float shown(float offset) {\n float a = uAxisY > 0.5 ? vTex.y : vTex.x;\n"
            + " return uBelow > 0.5 ? step(a, offset) : step(offset, a);\n}\n"
            + "void main() {\n vec4 c = texture2D(sTexture1, vTex) * uAlpha1 * shown(uOffset1)\n"
            + "  + texture2D(sTexture2, vTex) * uAlpha2 * shown(uOffset2);\n"
            // exposure, contrast, brightness, saturation, gamma, temperature, r/g/b, then the filter's strength
            + " vec3 f = (c.rgb * uLevels.x - 0.5) * uLevels.y + 0.5 + uLevels.z;\n"
            + " f = mix(vec3(dot(f, vec3(0.2125, 0.7154, 0.0721))), f, uLevels.w);\n"
            + " f = pow(clamp(f, 0.0, 1.0), vec3(uTone.x)) * uRgb * vec3(1.0 + uTone.y, 1.0, 1.0 - uTone.y);\n"
            + " f = mix(c.rgb, f, uTone.z);\n"
            + " vec4 frame = texture2D(sFrame, vPos) * uFrame;\n"
            + " f = mix(f, frame.rgb, frame.a);\n"
            + " gl_FragColor = vec4(mix(f, vec3(1.0), uBlend), 1.0);\n}\n";

    private int textureIndex = 1;
    private float blendFactor = 0f;
    private int mirrored = 0;
    private int rotationDegrees = 0;
    private final float[] alpha = {1f, 0f};
    private final float[] offset = {0f, 0f};
    private final FilterInfo filterInfo;
    private final Bitmap frame;
    private int frameTexture = 0;

    public OverlayFilter() {
        this(null, null);
    }

    /** filterInfo null: no filter; frame null: no frame. */
    public OverlayFilter(FilterInfo filterInfo, Bitmap frame) {
        super(FRAGMENT_SHADER);
        this.filterInfo = filterInfo == null ? new FilterInfo() : filterInfo;
        this.frame = frame;
    }

    public FilterInfo getFilterInfo() {
        return filterInfo;
    }

    public Bitmap getFrame() {
        return frame;
    }

    @Override
    public void init() {
        super.init();
        if (frame != null) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            frameTexture = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, frame, 0);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (frameTexture != 0) {
            GLES20.glDeleteTextures(1, new int[] {frameTexture}, 0);
            frameTexture = 0;
        }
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
        // each level's default is neutral: exposure 50, contrast 25, brightness 50, saturation 50, gamma 34, temperature 50
        FilterInfo f = filterInfo;
        GLES20.glUniform4f(uniform("uLevels"), (float) Math.pow(2, (f.exposure - 50) / 25f), f.contrast / 25f,
                (f.brightness - 50) / 100f, f.saturation / 50f);
        GLES20.glUniform3f(uniform("uTone"), f.gamma / 34f, (f.temperature - 50) / 200f, f.alpha / 100f);
        GLES20.glUniform3f(uniform("uRgb"), f.r / 100f, f.g / 100f, f.b / 100f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(uniform("sFrame"), 2);
        GLES20.glUniform1f(uniform("uFrame"), frameTexture != 0 ? 1f : 0f);
    }
}
