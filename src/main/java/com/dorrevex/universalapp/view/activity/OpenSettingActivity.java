/*
 * Explains why one permission is needed and sends the user to the system settings, returning
 * RESULT_OK to its caller once that permission is granted. The caller passes "permission_type" as
 * "media", "location" or "camera"; onCreate uses it to pick the explanation shown in the title.
 * The settings button opens the settings under REQUEST_CODE, and onActivityResult then checks only
 * the permission that matches the type. Close, or two back presses within two seconds, ends the
 * task through finishAffinity instead of returning a result.
 */
package com.dorrevex.universalapp.view.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dorrevex.universalapp.R;

import ly.kite.socialmedia.common.DeviceManager;

public class OpenSettingActivity extends AppCompatActivity {

    private TextView title;
    private Button btnClose, btnGotoSetting;
    /**
     * Request code for the settings screen; onActivityResult acts only on this code.
     */
    private int REQUEST_CODE = 1;
    private String content;
    private String permission_type;
    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press always shows
     * the toast, because 0 + 2000 is far below the current time.
     */
    private long back_pressed;
    private final String MEDIA = "media";
    private final String LOCATION = "location";
    private final String CAMERA = "camera";
    /**
     * Indexes used by onActivityResult: 0 camera, 1 read storage, 2 write storage, 3 fine
     * location.
     */
    String[] permissionsRequired = new String[]{
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_setting);
        title = findViewById(R.id.title);
        btnClose = findViewById(R.id.btnClose);
        btnGotoSetting = findViewById(R.id.btnGotoSetting);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            permission_type = extras.getString("permission_type");
        }
        if (permission_type != null) {
            // A missing type leaves the title as the layout defines it; a type other than the
            // three known ones leaves content unset.
            switch (permission_type) {
                case MEDIA:
                     content = getString(R.string.storage_permission);
                    break;
                case LOCATION:
                     content = getString(R.string.location_permission);
                    break;
                case CAMERA:
                     content = getString(R.string.camera_permission);
                    break;
            }
            // The title is the chosen permission explanation followed by the go-to-settings text.
            title.setText(content + getString(R.string.go_to_setting_content));
        }
        findViewById(R.id.btnGotoSetting).setOnClickListener((View view) -> {
            DeviceManager.openSettings(OpenSettingActivity.this, REQUEST_CODE);
        });

        findViewById(R.id.btnClose).setOnClickListener((View view) -> {
            // Ends this activity and those beneath it in the task with the same affinity, so the
            // caller gets no result.
            finishAffinity();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the permission is still missing, or no "permission_type" says which one, the screen
        // stays open so the user can try settings again or close.
        if (requestCode == REQUEST_CODE && permission_type != null) {
            switch (permission_type) {
                case MEDIA:
                    // Media needs both read and write storage; if either is missing the screen
                    // stays open.
                    if (ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, permissionsRequired[2]) == PackageManager.PERMISSION_GRANTED) {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                    break;
                case LOCATION:
                    if (ActivityCompat.checkSelfPermission(this, permissionsRequired[3]) == PackageManager.PERMISSION_GRANTED) {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                    break;
                case CAMERA:
                    if(ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 passes
        // the check (12000 > 11500) and ends the task, while a press at 13000 shows the toast
        // again and resets the timer.
        if (back_pressed+2000>System.currentTimeMillis()){
            finishAffinity();
        }else{
            Toast.makeText(getBaseContext(),getString(R.string.press_once_again), Toast.LENGTH_SHORT).show();
        }
        back_pressed = System.currentTimeMillis();
    }
}
