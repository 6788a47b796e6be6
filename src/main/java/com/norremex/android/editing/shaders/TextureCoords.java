/*
 * Supplies texture coordinates for a four-vertex quad, as x,y pairs in the order of the constant
 * arrays, for each of four rotations. buildTextureCoords picks the array for a Rotation, then
 * optionally swaps 0 and 1 in the x components (mirror) and in the y components (flip).
 * buildCroppedTextureCoords does the same, then shifts the coordinates on one axis by a fraction
 * worked out from the camera size against a 1080 by 1920 frame; getCropScale returns that fraction
 * on its own. The class holds no state.
 */
package com.norremex.android.editing.shaders;

/**
 * Default texture coords for OpenGL ES, supporting cropping and rotation.
 */
public class TextureCoords {

    /**
     * Each array holds four (x, y) pairs. They are shared statics, and buildTextureCoords returns
     * them directly when neither mirror nor flip is set, so callers must not write into the
     * result.
     */
    public static final float NORMAL_TEXTURE[] = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    public static final float ROTATE_90_TEXTURE[] = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f
    };

    public static final float ROTATE_180_TEXTURE[] = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f
    };

    public static final float ROTATE_270_TEXTURE[] = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f
    };


    private TextureCoords() {

    }

    /**
     * Build default texture coordinates (rotation, flipping).
     *
     * @param rotate Rotation
     * @param mirror Mirror horizontally
     * @param flip Flip vertically
     * @return Float array or texture coordinates
     */
    public static float[] buildTextureCoords(Rotation rotate, boolean mirror, boolean flip) {

        float textureCoords[];

        // Any value other than the three rotated cases, NORMAL included, uses NORMAL_TEXTURE.
        switch (rotate) {
            case ROTATION_90:
                textureCoords = ROTATE_90_TEXTURE;
                break;
            case ROTATION_180:
                textureCoords = ROTATE_180_TEXTURE;
                break;
            case ROTATION_270:
                textureCoords = ROTATE_270_TEXTURE;
                break;
            case NORMAL:
            default:
                textureCoords = NORMAL_TEXTURE;
                break;
        }

        // A new array is built so the shared constants stay unchanged. Mirror touches only x and
        // flip only y, so their order does not change the result: NORMAL with both set gives 1,0,
        // 0,0, 1,1, 0,1, the same as ROTATE_180_TEXTURE.
        if (mirror) {
            // mirror horizontally
            textureCoords = new float[] {
                    flipCoord(textureCoords[0]), textureCoords[1],
                    flipCoord(textureCoords[2]), textureCoords[3],
                    flipCoord(textureCoords[4]), textureCoords[5],
                    flipCoord(textureCoords[6]), textureCoords[7]
            };
        }

        if (flip) {
            // flip vertically
            textureCoords = new float[] {
                    textureCoords[0], flipCoord(textureCoords[1]),
                    textureCoords[2], flipCoord(textureCoords[3]),
                    textureCoords[4], flipCoord(textureCoords[5]),
                    textureCoords[6], flipCoord(textureCoords[7])
            };
        }

        return textureCoords;
    }

    /**
     * Flip a single coordinate (0 <-> 1).
     *
     * @param coord Original coordinate
     * @return Flipped coordinate
     */
    private static float flipCoord(float coord) {
        // The comparison is exact: only 0 becomes 1, and every other value, not just 1, becomes 0.
        return (coord == 0F ? 1F : 0F);
    }

    /**
     * Shift a coordinate near 0 down by the offset and any other coordinate up by it.
     */
    private static float offsetCoord(float coord, float offset) {
        // With an offset of 0.2, 0 becomes -0.2 and 1 becomes 1.2; the ±0.1 window treats
        // near-zero values as 0.
        return (-0.1F < coord && coord < 0.1F) ? coord - offset : coord + offset;
    }

    /**
     * Build default texture coordinates, including cropping for the desired dimensions.
     *
     * @param rotate Rotation
     * @return Float array of texture coordinates
     */
    public static float[] buildCroppedTextureCoords(Rotation rotate, boolean mirror, boolean flip,
                                                    int cameraWidth, int cameraHeight) {

        // For NORMAL and 180, the two sizes are swapped before the ratio is taken; 90 and 270 use
        // them as passed. For example, NORMAL with 2400 by 1080 is treated as width 1080 and
        // height 2400.
        switch (rotate) {
            case ROTATION_90:
            case ROTATION_270:
                break;
            case NORMAL:
            case ROTATION_180:
            default: {
                int temp = cameraWidth;
                cameraWidth = cameraHeight;
                cameraHeight = temp;
                break;
            }
        }

        float[] textureCoords;

        switch (rotate) {
            case ROTATION_90:
                textureCoords = ROTATE_90_TEXTURE;
                break;
            case ROTATION_180:
                textureCoords = ROTATE_180_TEXTURE;
                break;
            case ROTATION_270:
                textureCoords = ROTATE_270_TEXTURE;
                break;
            case NORMAL:
            default:
                textureCoords = NORMAL_TEXTURE;
                break;
        }

        if (mirror) {
            // mirror horizontally
            textureCoords = new float[] {
                    flipCoord(textureCoords[0]), textureCoords[1],
                    flipCoord(textureCoords[2]), textureCoords[3],
                    flipCoord(textureCoords[4]), textureCoords[5],
                    flipCoord(textureCoords[6]), textureCoords[7]
            };
        }

        if (flip) {
            // flip vertically
            textureCoords = new float[] {
                    textureCoords[0], flipCoord(textureCoords[1]),
                    textureCoords[2], flipCoord(textureCoords[3]),
                    textureCoords[4], flipCoord(textureCoords[5]),
                    textureCoords[6], flipCoord(textureCoords[7])
            };
        }

        // Height over width. Ratios from 1.777 to 1.778, the band around 16:9 (1.7778), get no
        // crop.
        float screenAspectRatio = (float) cameraHeight / cameraWidth;

        switch (rotate) {
            case ROTATION_90:
            case ROTATION_270:
                // aspect ratio above 16:9
                if (screenAspectRatio > 1.778f) {

                    // Width 1080 and height 2400 give a ratio of 2.222. 1080 / (2400 / 1920)
                    // rounds to 864, so newHeight is 216 and the crop is 0.2, applied here to x
                    // for 90 and 270.
                    int newHeight = 1080 - Math.round((float) cameraWidth / ((float) cameraHeight / 1920.0f));

                    float cropPercentage = newHeight / 1080.0f;
                    // crop percent
                    textureCoords = new float[] {
                            offsetCoord(textureCoords[0], cropPercentage), textureCoords[1],
                            offsetCoord(textureCoords[2], cropPercentage), textureCoords[3],
                            offsetCoord(textureCoords[4], cropPercentage), textureCoords[5],
                            offsetCoord(textureCoords[6], cropPercentage), textureCoords[7]
                    };

                } else if (screenAspectRatio < 1.777f) {

                    // Width 1080 and height 1440 give a ratio of 1.333. 1440 / (1080 / 1080) is
                    // 1440, so newHeight is 480 and the crop is 0.25, applied here to y.
                    int newHeight = 1920 - Math.round((float) cameraHeight / ((float) cameraWidth / 1080.0f));

                    float cropPercentage = newHeight / 1920.0f;
                    // crop percent
                    textureCoords = new float[] {
                            textureCoords[0], offsetCoord(textureCoords[1], cropPercentage),
                            textureCoords[2], offsetCoord(textureCoords[3], cropPercentage),
                            textureCoords[4], offsetCoord(textureCoords[5], cropPercentage),
                            textureCoords[6], offsetCoord(textureCoords[7], cropPercentage)
                    };
                }
                break;

            // NORMAL and 180 apply the same two fractions to the opposite axes: the tall case
            // shifts y and the wide case shifts x.
            case NORMAL:
            case ROTATION_180: {
                // aspect ratio above 16:9
                if (screenAspectRatio > 1.778f) {

                    int newHeight = 1080 - Math.round((float) cameraWidth / ((float) cameraHeight / 1920.0f));

                    float cropPercentage = newHeight / 1080.0f;
                    // crop percent
                    textureCoords = new float[] {
                            textureCoords[0], offsetCoord(textureCoords[1], cropPercentage),
                            textureCoords[2], offsetCoord(textureCoords[3], cropPercentage),
                            textureCoords[4], offsetCoord(textureCoords[5], cropPercentage),
                            textureCoords[6], offsetCoord(textureCoords[7], cropPercentage)
                    };

                } else if (screenAspectRatio < 1.777f) {

                    int newHeight = 1920 - Math.round((float) cameraHeight / ((float) cameraWidth / 1080.0f));

                    float cropPercentage = newHeight / 1920.0f;
                    // crop percent
                    textureCoords = new float[] {
                            offsetCoord(textureCoords[0], cropPercentage), textureCoords[1],
                            offsetCoord(textureCoords[2], cropPercentage), textureCoords[3],
                            offsetCoord(textureCoords[4], cropPercentage), textureCoords[5],
                            offsetCoord(textureCoords[6], cropPercentage), textureCoords[7]
                    };
                }
                break;
            }
            default:
                break;
        }

        return textureCoords;
    }

    /**
     * Returns the fraction buildCroppedTextureCoords would apply for the same rotation and size,
     * or 0 inside the 1.777–1.778 band. For example, NORMAL with 1440 by 1080 swaps to width 1080
     * and height 1440 and returns 0.25.
     */
    public static float getCropScale(Rotation rotate, int width, int height) {

        switch (rotate) {
            case ROTATION_90:
            case ROTATION_270:
                break;
            case NORMAL:
            case ROTATION_180:
            default: {
                int temp = width;
                width = height;
                height = temp;
                break;
            }
        }

        float scale = 0;
        float screenAspectRatio = (float) height / width;
        if (screenAspectRatio > 1.778f) {
            int newWidth = 1080 - Math.round((float) width / ((float) height / 1920.0f));
            scale = newWidth / 1080.0f;
        } else if (screenAspectRatio < 1.777f) {
            int newHeight = 1920 - Math.round((float) height / ((float) width / 1080.0f));
            scale = newHeight / 1920.0f;
        }
        return scale;
    }
}
