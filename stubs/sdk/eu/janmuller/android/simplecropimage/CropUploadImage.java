// Stand-in for the simplecropimage library's upload-thumbnail crop screen, which no registry serves: works
// as the CropImage stand-in does.
package eu.janmuller.android.simplecropimage;

public class CropUploadImage extends CropImage {
}
