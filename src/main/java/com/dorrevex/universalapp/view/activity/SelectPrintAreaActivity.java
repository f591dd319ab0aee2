package com.dorrevex.universalapp.view.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.model.screen.Gallery;
import com.dorrevex.universalapp.model.screen.PrintPreview;

import java.io.File;
import java.util.ArrayList;

/**
 * Chooses the print area of the photo (extras "PRINTIMAGE", "SELECTED_IMAGE") before the print
 * preview: a frame in the printer's 1280:816 proportion (turned for portrait photos) that the user
 * drags over each photo in turn. Next crops the framed area to 1280 x 816 and, after the last
 * photo, opens the print preview with one page per photo.
 */
public class SelectPrintAreaActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<PrintPreview> printPreviews = new ArrayList<>();
    /**
     * The framed area, in pixels of the shown bitmap.
     */
    private final RectF crop = new RectF();
    private ImageView imageView;
    private View frame;
    private TextView text_title;
    private Bitmap bitmap;
    private int index;
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_print_area);
        imageView = findViewById(R.id.imageViewPrintArea);
        frame = findViewById(R.id.viewPrintArea);
        text_title = findViewById(R.id.text_title);
        findViewById(R.id.button_next).setOnClickListener(this);
        frame.setOnTouchListener(this);
        // Placed again once the photo's view has its size, after that layout pass.
        imageView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            if (r - l != or - ol || b - t != ob - ot) {
                v.post(this::placeFrame);
            }
        });
        // The photo shown on the detail screen first, then the rest of the selection.
        paths.add(((File) getIntent().getSerializableExtra("PRINTIMAGE")).getAbsolutePath());
        for (Gallery gallery : (ArrayList<Gallery>) getIntent().getSerializableExtra("SELECTED_IMAGE")) {
            String path = gallery.getFilePath().replace("file://", "");
            if (!paths.contains(path)) {
                paths.add(path);
            }
        }
        showPhoto();
    }

    private void showPhoto() {
        String path = paths.get(index);
        // Decoded at the smallest size that still gives the print's 816 px on the short side.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 816);
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, options);
        float ratio = bitmap.getHeight() > bitmap.getWidth() ? 816f / 1280 : 1280f / 816;
        float width = Math.min(bitmap.getWidth(), bitmap.getHeight() * ratio);
        float height = width / ratio;
        crop.set(0, 0, width, height);
        crop.offset((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2);
        imageView.setImageBitmap(bitmap);
        text_title.setText((index + 1) + getString(R.string.of_string) + paths.size());
        placeFrame();
    }

    /**
     * The scale of the bitmap as the image view shows it (fitCenter).
     */
    private float scale() {
        return Math.min((float) imageView.getWidth() / bitmap.getWidth(), (float) imageView.getHeight() / bitmap.getHeight());
    }

    private void placeFrame() {
        float scale = scale();
        frame.setX(imageView.getLeft() + (imageView.getWidth() - bitmap.getWidth() * scale) / 2 + crop.left * scale);
        frame.setY(imageView.getTop() + (imageView.getHeight() - bitmap.getHeight() * scale) / 2 + crop.top * scale);
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        params.width = Math.round(crop.width() * scale);
        params.height = Math.round(crop.height() * scale);
        frame.setLayoutParams(params);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float scale = scale();
            // The frame moves with the finger and stays on the photo.
            crop.offset(Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, (event.getRawX() - lastX) / scale)),
                    Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, (event.getRawY() - lastY) / scale)));
            placeFrame();
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }

    @Override
    public void onClick(View view) {
        boolean isPortrait = crop.height() > crop.width();
        Bitmap page = Bitmap.createBitmap(isPortrait ? 816 : 1280, isPortrait ? 1280 : 816, Bitmap.Config.ARGB_8888);
        Rect area = new Rect();
        crop.round(area);
        new Canvas(page).drawBitmap(bitmap, area, new Rect(0, 0, page.getWidth(), page.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        PrintPreview printPreview = new PrintPreview();
        printPreview.setImagebitmap(page);
        printPreview.setImageUrl(paths.get(index));
        // The print queue splits its parameter on commas, so the id holds none.
        printPreview.setImageId(String.valueOf(System.nanoTime()));
        printPreview.setPageCount(1);
        printPreview.setPosition(index);
        printPreviews.add(printPreview);
        if (++index < paths.size()) {
            showPhoto();
        } else {
            PrintPreviewActivity.show(this, printPreviews);
            finish();
        }
    }
}
