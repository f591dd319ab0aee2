/*
 * Shows one photo full screen and offers sharing, editing, collage creation and print preview for
 * it. onCreate reads the intent extras into a one-entry photo list and a local File, then loads
 * that into the image view with Glide. If the path is an https URL, it downloads a local copy and
 * swaps it into the same fields. Each tap handler logs an analytics event and then starts another
 * screen with those fields as extras. The print-preview result is handed back to this screen's
 * caller, and a hint overlay stays hidden on later openings once it has been tapped.
 */
package com.dorrevex.universalapp.view.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.cyvotia.analytics.predifined.ScreenLoadAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.analytics.TapCreateCollageEvent;
import com.dorrevex.universalapp.controller.analytics.TapEditPhotoEvent;
import com.dorrevex.universalapp.controller.analytics.TapPrintPreviewEvent;
import com.dorrevex.universalapp.controller.analytics.TapSharePhotoEvent;
import com.dorrevex.universalapp.controller.helper.DownloadManager;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.model.screen.Gallery;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageDetailActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout relative_print_overlay;
    /**
     * Photos passed on to the edit and print screens: the intent's SELECTED_IMAGE list on the
     * "imagepath" route, otherwise just the opened picture.
     */
    private ArrayList<Gallery> pictureList = new ArrayList<Gallery>();
    /**
     * Path as received; for a remote photo it stays the https URL until the download completes and
     * replaces it.
     */
    private String filepath;
    /**
     * Set only on the non-"imagepath" route; it stays null otherwise, so onCreate then skips the
     * download.
     */
    private Gallery picture;
    private ImageView camera_image, image_cross, img_share;
    private RelativeLayout layout_cross, layout_share;

    private TextView text_edit_photo, text_create_collage, text_print_preview,
            text_print_overlay, text_tap_icon, text_overlay_print_preview;
    private LinearLayout linearlayout_edit_photo, linearlayout_create_collage,
            linearlayout_print_preview;

    private File camerapictureFile;
    /**
     * Picks how the photo arrives: "imagepath" means a File extra, anything else a Gallery extra.
     */
    private String key;
    private String collageKey;
    String bucketName;
    private String selectedBucketName;
    private String socialMediaAlbumName;
    /**
     * Holds exactly one path, kept in step with selectedImages; the download callback overwrites
     * index 0 of both.
     */
    ArrayList<String> selectedImageFilePath = new ArrayList<>();

    // Id of the selected social media album.
    private long socialMediaAlbumId = -1;

    // Selected images with their positions.
    ArrayList<Gallery> selectedImages = new ArrayList<>();
    private String selectedFaceBookAlbumName = "";
    ArrayList<Gallery> galleryImagesArrayList = new ArrayList<>();
    private boolean hasMoreFbImage = false;
    long socialMediaAlbumFacebookId = -1;

    /**
     * Whether this screen was opened from a saved collage.
     */
    private boolean isFromCollage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutInflater().inflate(R.layout.image_detail_screen, null));
        // getDataFromBundle must run before initialize, because initialize loads camerapictureFile
        // and filepath. fontStyle and handleOverlay need the views that initialize looks up.
        Copilot.getInstance().Report.logEvent(new ScreenLoadAnalyticsEvent("photo"));
        getDataFromBundle();
        initialize();
        fontStyle();
        handleOverlay();
        if (picture != null) {
            if (picture.getFilePath().contains("https")) {
                downloadGooglePhoto();
            }

        }
    }

    /**
     * Method for Download Google photo.
     */
    private void downloadGooglePhoto() {

        try {
            if (picture.getFilePath().contains("https")) {
                // The copy is saved under a folder named after the selected bucket, prefixed with
                // "/".
                DownloadManager.downloadSingleURL(picture.getFilePath(), picture.getFileName(), "/" + selectedBucketName,
                        this, new DownloadManager.DownloadingListener() {
                            @Override
                            public void onDownloadComplete(ArrayList<String> arrayListFilePath) {
                                if (!AppUtil.isCollectionEmpty(arrayListFilePath)) {
                                    // Only the first returned path is used. The picture's path is
                                    // replaced with the local copy, so later screens get the
                                    // downloaded file rather than the URL. pictureList already
                                    // holds picture; the collage lists' one entry is replaced.
                                    picture.setFilePath(arrayListFilePath.get(0));
                                    // Rebuilds the same local-path state as getDataFromBundle, so
                                    // share, print and collage use the downloaded file. The set(0)
                                    // calls rely on the single entry added there.
                                    filepath = picture.getFilePath();
                                    String localpath = filepath.replace("file://", "");
                                    camerapictureFile = new File(localpath);
                                    Gallery selectedImage = new Gallery();
                                    selectedImage.setPosition(picture.getPosition());
                                    selectedImage.setFilePath(localpath);
                                    selectedImageFilePath.set(0, localpath);
                                    selectedImages.set(0, selectedImage);
                                    // A screen closed during the download has no view to load into.
                                    if (!isDestroyed()) {
                                        // Loads the downloaded path rather than camerapictureFile.
                                        // While the copy was missing, that file pointed at the URL
                                        // string and could only show the error drawable.
                                        Glide.with(ImageDetailActivity.this).load(arrayListFilePath.get(0)).fitCenter()
                                                .error(getResources().getDrawable(R.drawable.galleryimg_bg)).into(camera_image);
                                    }
                                }
                            }

                            @Override
                            public void onDownloadFail(Exception e) {
                                if (picture != null && !isDestroyed()) {
                                     // If the download fails, the remote URL is loaded straight
                                     // into the view (unless the screen has been closed since).
                                     // filepath and camerapictureFile are left as they were.
                                     Glide.with(ImageDetailActivity.this).load(picture.getFilePath()).fitCenter().
                                            error(getResources().getDrawable(R.drawable.galleryimg_bg)).into(camera_image);
                                }
                            }
                        });
            }
        } catch (IOException e) {
            e.printStackTrace();
            // As when the download fails: the remote URL is loaded straight into the view.
            Glide.with(this).load(picture.getFilePath()).fitCenter().
                    error(getResources().getDrawable(R.drawable.galleryimg_bg)).into(camera_image);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used by handleprintPreview. A successful print-area result is
        // forwarded unchanged to whoever opened this screen, and this screen then closes.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            Gallery image = (Gallery) data.getSerializableExtra("Image");
            Intent i = new Intent();
            i.putExtra("Image", image);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    /**
     * Method for Get value from bundle.
     */
    private void getDataFromBundle() {
        // Cleared first so that each list holds only the one entry added below.
        selectedImageFilePath.clear();
        selectedImages.clear();

        try {
            key = getIntent().getStringExtra("key");
            collageKey = getIntent().getStringExtra("COLLAGE_KEY");
            socialMediaAlbumFacebookId = getIntent().getLongExtra("SOCIAL_MEDIA_ALBUM_FACEBOOK_ID", -1);

            selectedBucketName = getIntent().getStringExtra("SELECTED_BUCKET_NAME");
            isFromCollage = getIntent().getBooleanExtra("FROM_SAVE_COLLAGE", false);

            // A missing SELECTED_BUCKET_NAME or "key" extra throws here or at the key check. The
            // catch block below then rebuilds the state from the "image" extra alone.
            if(selectedBucketName.equalsIgnoreCase("Facebook")){
                selectedFaceBookAlbumName  = getIntent().getStringExtra("SOCIAL_MEDIA_ALBUM_NAME");
                // The Facebook list and its has-more flag are only read for the Facebook bucket
                // and are later forwarded to the collage screen.
                galleryImagesArrayList = (ArrayList<Gallery>) getIntent().getSerializableExtra("facebook_list");
                hasMoreFbImage = getIntent().getBooleanExtra("has_more_fb_img", false);
            }
            else {
                selectedFaceBookAlbumName = "";
            }
            socialMediaAlbumId = getIntent().getLongExtra("SOCIAL_MEDIA_ALBUM_ID", -1);

            if (key.equals("imagepath")) {
                camerapictureFile = (File) getIntent().getSerializableExtra("image");
                pictureList = (ArrayList<Gallery>) getIntent()
                        .getSerializableExtra("SELECTED_IMAGE");
                // On this route the collage entry gets position 0 and picture stays null, so no
                // download is attempted.
                filepath = camerapictureFile.getAbsolutePath();

                selectedImageFilePath.add(filepath);
                Gallery selectedImage = new Gallery();
                selectedImage.setPosition(0);
                selectedImage.setFilePath(filepath);
                selectedImages.add(selectedImage);

            } else {
                picture = (Gallery) getIntent().getSerializableExtra("image");
                filepath = picture.getFilePath();
                String localpath = filepath.replace("file://", "");
                camerapictureFile = new File(localpath);

                selectedImageFilePath.add(localpath);

                Gallery selectedImage = new Gallery();
                // Keeps the picture's own position in the collage entry; the fallback route below
                // uses 0 instead.
                selectedImage.setPosition(picture.getPosition());
                selectedImage.setFilePath(localpath);
                selectedImages.add(selectedImage);
                pictureList.add(picture);
            }
        } catch (Exception e) {
            // This local variable shadows the field, so the picture field stays null and onCreate
            // will not start a download on this route. The new entry, not the received one, goes
            // into pictureList.
            Gallery picture = (Gallery) getIntent().getSerializableExtra("image");
            filepath = picture.getFilePath();
            String localpath = filepath.replace("file://", "");
            camerapictureFile = new File(localpath);

            selectedImageFilePath.add(localpath);

            Gallery selectedImage = new Gallery();
            selectedImage.setPosition(0);
            selectedImage.setFilePath(localpath);
            selectedImages.add(selectedImage);
            pictureList.add(selectedImage);
        }
    }

    /**
     * Method for Initialize controls and load the image.
     */

    private void initialize() {
        camera_image = findViewById(R.id.camera_image);
        image_cross = findViewById(R.id.image_cross);
        img_share = findViewById(R.id.img_share);
        layout_cross = findViewById(R.id.layout_cross);
        layout_share = findViewById(R.id.layout_share);
        relative_print_overlay = findViewById(R.id.relative_print_overlay);

        text_edit_photo = findViewById(R.id.text_edit_photo);
        text_create_collage = findViewById(R.id.text_create_collage);
        text_print_preview = findViewById(R.id.text_print_preview);

        text_print_overlay = findViewById(R.id.text_print_overlay);
        text_tap_icon = findViewById(R.id.text_tap_icon);

        text_overlay_print_preview = findViewById(R.id.text_overlay_print_preview);

        linearlayout_edit_photo = findViewById(R.id.linearlayout_edit_photo);
        linearlayout_create_collage = findViewById(R.id.linearlayout_create_collage);
        linearlayout_print_preview = findViewById(R.id.linearlayout_print_preview);

        layout_share.setOnClickListener(this);
        layout_cross.setOnClickListener(this);
        relative_print_overlay.setOnClickListener(this);
        linearlayout_edit_photo.setOnClickListener(this);
        linearlayout_create_collage.setOnClickListener(this);
        linearlayout_print_preview.setOnClickListener(this);

        try {
            // camerapictureFile is set on every route of getDataFromBundle; the string path is
            // loaded only if it is null.
            if (camerapictureFile != null) {
                 Glide.with(this).load(camerapictureFile).fitCenter().
                        error(getResources().getDrawable(R.drawable.galleryimg_bg)).into(camera_image);
            } else {
                Glide.with(this).load(filepath).fitCenter().
                        error(getResources().getDrawable(R.drawable.galleryimg_bg)).into(camera_image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Method for Apply font style in text view.
     */
    private void fontStyle() {
        // Both typefaces are loaded from app assets on each onCreate. Bold is used only for the
        // overlay heading.
        Typeface font_bold = Typeface.createFromAsset(getAssets(),
                "fonts/NotoSans-Bold.ttf");
        Typeface font_regular = Typeface.createFromAsset(getAssets(),
                "fonts/NotoSans-Regular.ttf");

        text_edit_photo.setTypeface(font_regular);
        text_create_collage.setTypeface(font_regular);
        text_print_preview.setTypeface(font_regular);
        text_print_overlay.setTypeface(font_bold);
        text_tap_icon.setTypeface(font_regular);
        text_overlay_print_preview.setTypeface(font_regular);
    }

    @Override
    public void onClick(View v) {
        // Every branch except close logs its analytics event before acting. The print overlay and
        // the print-preview button log the same event type.
        switch (v.getId()) {
            case R.id.layout_cross:
                handleBack();
                break;
            case R.id.layout_share:
                Copilot.getInstance().Report.logEvent(new TapSharePhotoEvent());
                handleSharePhotos();
                break;
            case R.id.relative_print_overlay:
                Copilot.getInstance().Report.logEvent(new TapPrintPreviewEvent());
                showOverlay();
                break;
            case R.id.linearlayout_edit_photo:
                Copilot.getInstance().Report.logEvent(new TapEditPhotoEvent());
                navigateToEditPhotoActivity();
                break;

            case R.id.linearlayout_create_collage:
                Copilot.getInstance().Report.logEvent(new TapCreateCollageEvent());
                handleCreateCollage();
                break;

            case R.id.linearlayout_print_preview:
                Copilot.getInstance().Report.logEvent(new TapPrintPreviewEvent());
                handleprintPreview();
                break;
            default:
                break;
        }
    }

    //Method for Navigate CollageLayout Activity.
    private void handleCreateCollage() {

        // With the single path collected in getDataFromBundle the size is 1, so the collage screen
        // opens. Five or more paths would only show the limit toast.
        if (selectedImageFilePath.size() < 5) {
            Intent i = new Intent(getApplicationContext(), CollageLayoutActivity.class);
            Bundle bundle = new Bundle();
            i.putExtra("FROM_SAVE_COLLAGE", isFromCollage);
            i.putExtra("SELECT_IMAGE_FILE_PATH_LIST", selectedImageFilePath);
            i.putExtra("SELECTED_BUCKET_NAME", selectedBucketName);
            i.putExtra("SOCIAL_MEDIA_ALBUM_NAME", selectedFaceBookAlbumName);
            i.putExtra("SELECT_IMAGE_FILE_PATH_LIST1", selectedImages);
            // Intent extras are keyed, so each repeated put replaces the earlier one.
            // SOCIAL_MEDIA_ALBUM_NAME ends up holding selectedFaceBookAlbumName.
            i.putExtra("SOCIAL_MEDIA_ALBUM_NAME",  socialMediaAlbumName);
            i.putExtra("SOCIAL_MEDIA_ALBUM_ID", socialMediaAlbumId);
            i.putExtra("SOCIAL_MEDIA_ALBUM_NAME",selectedFaceBookAlbumName);
            i.putExtra("SOCIAL_MEDIA_ALBUM_ID", socialMediaAlbumId);
            i.putExtra("SOCIAL_MEDIA_ALBUM_FACEBOOK_ID", socialMediaAlbumFacebookId);

            // If the album id is the Facebook one then pass the Facebook related data.
            if(socialMediaAlbumId == 98765L){
                bundle.putSerializable("facebook_list", galleryImagesArrayList);
                bundle.putBoolean("has_more_fb_img", hasMoreFbImage);
            }

            // Merges the optional Facebook list and flag into the extras set above.
            i.putExtras(bundle);

            startActivity(i);
            overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.str_cross_collage_selected_image_limit), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }


    /**
     * Method for Navigate back on last activity.
     */
    private void handleBack() {
        try {
            // The extra is read twice; a value of "yes" in any case also closes the screens held
            // in the other activities' static clearBackStack fields.
            if (getIntent().getStringExtra("FINISH_ACTIVITY_ON_BACK_STACK") != null) {
                if (getIntent().getStringExtra("FINISH_ACTIVITY_ON_BACK_STACK").toLowerCase().equalsIgnoreCase("yes")) {
                    // If any of these throws, for example because one is null, the catch block
                    // still closes this screen but skips the back transition.
                    PhotoboothEditActivity.clearBackStack.finish();
                    PhotoboothGallaryActivity.clearBackStack.finish();
                    CollageLayoutActivity.clearBackStack.finish();
                    MainSelectActivity.clearBackStack.finish();
                    finish();
                } else {
                    finish();
                }
            } else {
                finish();
            }

            // Runs after finish so the closing animation replaces the default one.
            overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    /**
     * Method for navigate to DemoEditPhotoActivity.
     */
    private void navigateToEditPhotoActivity() {
        Intent intent = new Intent(ImageDetailActivity.this,
                DemoEditPhotoActivity.class);
        // The path goes as a string under "imageString". If the download is still running, this is
        // the remote URL.
        intent.putExtra("key", "imageString");
        intent.putExtra("image", filepath);
        intent.putExtra("SELECTED_IMAGE", pictureList);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);

    }

    /**
     * Method for navigate SelectPrintArea Activity.
     */
    private void handleprintPreview() {
        Intent intent = new Intent(getBaseContext(),
                SelectPrintAreaActivity.class);
        // The File travels as a serializable extra. The chosen result comes back through
        // onActivityResult with code 101.
        intent.putExtra("PRINTIMAGE", camerapictureFile);
        intent.putExtra("SELECTED_IMAGE", pictureList);
        startActivityForResult(intent, 101);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }

    /**
     * Method for share photo to other application.
     */
    private void handleSharePhotos() {
        try {
            Uri imageUri;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imageUri = Uri.parse("file://" + camerapictureFile);
            } else {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws and the catch block swallows it.
                imageUri = FileProvider.getUriForFile(ImageDetailActivity.this,
                        "com.dorrevex.universalapp.provider",
                        new File(camerapictureFile.getAbsolutePath()));
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
            // Lets the receiving app read the content URI without holding storage permission
            // itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, "Share image File"));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Method fot hide print preview overlay image.
     */
    private void showOverlay() {
        // Tapping the overlay hides it and stores the flag that handleOverlay checks, so later
        // openings of this screen skip the hint.
        relative_print_overlay.setVisibility(View.GONE);
        SharePreference.putBoolean(getBaseContext(), "image_preview_overlay", true);
    }

    /**
     * Get boolean value from sharedPreference to show overlay message.
     */
    private void handleOverlay() {
        // A true flag keeps the hint hidden; any other stored value shows it over the photo.
        if (SharePreference.getBoolean(getBaseContext(), "image_preview_overlay")) {
            relative_print_overlay.setVisibility(View.GONE);
        } else {
            relative_print_overlay.setVisibility(View.VISIBLE);
        }

    }

}
