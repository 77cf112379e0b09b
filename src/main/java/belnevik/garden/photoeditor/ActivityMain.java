/*
 * Serves as the entry screen: as it is created it asks for write and then read access to external
 * storage, and its start button opens ActivityHome. The two permission checks request access only
 * on API 23 and above when it is not yet granted, and each returns true when no request was
 * needed. Only the write request's result is handled, and a grant sets Permission_Granted.
 */
package belnevik.garden.photoeditor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;

public class ActivityMain extends AppCompatActivity {

    /**
     * Starts as false. It only becomes true once write permission is granted.
     */
    boolean Permission_Granted = false;
    String startadUrl = "http://www.startads.example/files/StartAdFile.xml";

    /**
     * Request codes that tie each permission request to its answer in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    private static final int CHECK_PERMISSION_REQUEST_WRITE_STORAGE = 51;
    ImageButton start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        start = findViewById(R.id.button_id);
        // Both requests are issued back to back; the answers come in later through
        // onRequestPermissionsResult.
        checkPermissionWriteExtStorage(CHECK_PERMISSION_REQUEST_WRITE_STORAGE);
        checkPermissionReadExtStorage(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start button opens ActivityHome no matter what the permissions state is.
                startActivity(new Intent(getApplicationContext(), ActivityHome.class));
            }
        });
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean checkPermissionWriteExtStorage(int requestCode) {
        boolean result = false;

        // Below API 23 the first condition fails, so the method returns true without calling the
        // API-23 permission methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            result = false;
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            requestPermissions(permissions, requestCode);

        } else result = true;

        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean checkPermissionReadExtStorage(int requestCode) {
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            result = false;
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, requestCode);

        } else result = true;

        return result;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // Only the write request is handled; a result for request code 1 (read) matches no
            // case and is ignored.
            case CHECK_PERMISSION_REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    File file = Environment.getExternalStorageDirectory();
                    file.canWrite();
                    Permission_Granted = true;
                }
                return;
            }
        }
    }

}
