// Stand-in for the simplecropimage library, which no registry serves: no crop screen is shown. The image
// at the "image-path" extra is kept whole and handed back at once as the result, under the same extra.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

public class CropImage extends Activity {
    public static final String IMAGE_PATH = "image-path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(IMAGE_PATH);
        if (path != null && new File(path).isFile()) {
            setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
