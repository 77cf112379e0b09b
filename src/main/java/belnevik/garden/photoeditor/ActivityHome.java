/*
 * Runs a two-step result chain. A tap on the pick view asks other apps for an image through
 * ACTION_GET_CONTENT, and the returned URI is passed as the image_Uri string extra to
 * ActivityImageEraser. The URI string that screen returns under erase_image is then shown in
 * erasedImage. The two request codes tell the results apart, so each result acts only when it
 * answers the request that started it.
 */
package belnevik.garden.photoeditor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

/**
 * Home screen: picks a photo, opens it in the eraser and shows the image the eraser saved.
 */
public class ActivityHome extends AppCompatActivity {

    /**
     * The two codes must differ, because onActivityResult uses them to tell the picker's result
     * from the eraser's.
     */
    private static final int PICK_IMAGE_REQUEST = 1;
    private static final int ERASE_IMAGE_REQUEST = 2;
    ImageView erasedImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        erasedImage = findViewById(R.id.erased_image);
        findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data URI, fails this check and the second one, so
        // nothing happens.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, ActivityImageEraser.class);
            intent.putExtra("image_Uri", data.getData().toString());
            // Started for a result so that the saved image comes back here under
            // ERASE_IMAGE_REQUEST.
            startActivityForResult(intent, ERASE_IMAGE_REQUEST);
        } else if (requestCode == ERASE_IMAGE_REQUEST && resultCode == 2) {
            // ActivityImageEraser finishes with result code 2 once the image is saved
            erasedImage.setImageURI(Uri.parse(data.getStringExtra("erase_image")));
        }
    }
}
