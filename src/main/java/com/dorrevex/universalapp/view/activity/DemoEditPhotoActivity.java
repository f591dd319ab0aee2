/*
 * Decodes the photo once into originalBitmap and keeps two same-sized ARGB bitmaps: paintBitmap
 * holds only the strokes, and editedBitmap holds the composed result that the image view shows.
 * Each tool tab swaps the adapter of one horizontal RecyclerView. Adapter callbacks change state
 * such as the filter, frame, stickers, font, colours or stroke, then call render, which redraws
 * every layer from scratch. Paint touches draw into paintBitmap and straight onto editedBitmap.
 * Done opens a dialog whose callbacks print a copy of editedBitmap. For save and print, the bitmap
 * is first written as a JPEG.
 */
package com.dorrevex.universalapp.view.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvotia.analytics.predifined.ScreenLoadAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.adapter.FiltersEditingOptionHorizontalRecyclerAdapter;
import com.dorrevex.universalapp.controller.adapter.FontsHorizontalRecyclerAdapter;
import com.dorrevex.universalapp.controller.adapter.FramesEditingOptionHorizontalRecyclerAdapter;
import com.dorrevex.universalapp.controller.adapter.PaintStrokesHorizontalRecyclerAdapter;
import com.dorrevex.universalapp.controller.adapter.StickerByFolderHorizontalRecyclerAdapter;
import com.dorrevex.universalapp.controller.adapter.StickersFolderEditingOptionHorizontalRecyclerAdapter;
import com.dorrevex.universalapp.controller.dialog.SaveEditAndPrintDialog;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.model.screen.StickerDetails;
import com.dorrevex.universalapp.model.screen.edit.Colors;
import com.dorrevex.universalapp.model.screen.edit.EditingOptions;
import com.dorrevex.universalapp.model.screen.edit.Filters;
import com.dorrevex.universalapp.model.screen.edit.Fonts;
import com.dorrevex.universalapp.model.screen.edit.Frames;
import com.dorrevex.universalapp.model.screen.edit.PaintStrokes;
import com.dorrevex.universalapp.model.screen.edit.StickersByFolder;
import com.dorrevex.universalapp.model.screen.edit.StickersFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The single-photo editor (extras "key", "image", "SELECTED_IMAGE"). Filters, a frame, stickers,
 * one text and paint strokes are drawn over the photo; Done offers print only or save and print.
 */
public class DemoEditPhotoActivity extends BaseActivity implements
        FiltersEditingOptionHorizontalRecyclerAdapter.OnFilterClickListener,
        FramesEditingOptionHorizontalRecyclerAdapter.OnFrameClickListener,
        StickersFolderEditingOptionHorizontalRecyclerAdapter.OnStickerFolderClickListener,
        StickerByFolderHorizontalRecyclerAdapter.OnStickerByFolderClickListener,
        FontsHorizontalRecyclerAdapter.OnFontClickListener,
        PaintStrokesHorizontalRecyclerAdapter.OnPaintStrokesClickListener,
        SaveEditAndPrintDialog.onSaveAndPrintDialogClickListener, View.OnTouchListener {

    // Tool tabs, in this order.
    private static final int TEXT = 3, PAINT = 4;
    /**
     * The three tab arrays are parallel and indexed by tab position. TEXT and PAINT must match
     * positions 3 and 4 here and in editingOptionAdapters.
     */
    private static final int[] OPTION_NAMES = {R.string.edit_filters, R.string.edit_frames, R.string.str_stickers, R.string.edit_text, R.string.edit_paint};
    private static final int[] OPTION_SELECTED_IMAGES = {R.drawable.ic_edit_filters_selected, R.drawable.ic_edit_frames_selected,
            R.drawable.ic_edit_stickers_selected, R.drawable.ic_edit_text_selected, R.drawable.ic_edit_paint_selected};
    private static final int[] OPTION_REJECTED_IMAGES = {R.drawable.ic_edit_filters_rejected, R.drawable.ic_edit_frames_rejected,
            R.drawable.ic_edit_stickers_rejected, R.drawable.ic_edit_text_rejected, R.drawable.ic_edit_paint_rejected};

    /**
     * Each frame is stretched over the whole photo in render.
     */
    private static final int[] FRAME_IMAGES = {R.drawable.frame_blue, R.drawable.frame_pink};
    /**
     * Row i of STICKER_IMAGES holds the stickers of folder STICKER_FOLDER_NAMES[i]. The two
     * lengths must match, and each row needs at least one entry, because entry 0 is the folder's
     * image.
     */
    private static final int[] STICKER_FOLDER_NAMES = {R.string.sticker_folder_mothers_day, R.string.sticker_folder_holiday};
    private static final int[][] STICKER_IMAGES = {{R.drawable.sticker_rose, R.drawable.sticker_tulip},
            {R.drawable.sticker_star, R.drawable.sticker_tree}};
    /**
     * File names under assets/fonts. Entry 0 is also the text's starting typeface.
     */
    private static final String[] FONT_NAMES = {"NotoSans-Regular.ttf", "NotoSans-Bold.ttf"};
    /**
     * The colour arrays are parallel, indexed by colour position. Position 0, white, is where the
     * text and paint colour start, because int fields start at 0.
     */
    private static final int[] COLOR_CODES = {Color.WHITE, Color.BLACK, Color.RED};
    private static final int[] COLOR_SELECTED_IMAGES = {R.drawable.color_white_selected, R.drawable.color_black_selected, R.drawable.color_red_selected};
    private static final int[] COLOR_REJECTED_IMAGES = {R.drawable.color_white_rejected, R.drawable.color_black_rejected, R.drawable.color_red_rejected};

    private ImageView editPhotoImageView;
    private EditText editTextAddText;
    private LinearLayout editingOptionsLinearLayout, colorsLinearLayout;
    private RecyclerView editingOptionsRecyclerView;
    /**
     * Indexed by tab position, in the same order as OPTION_NAMES.
     */
    private RecyclerView.Adapter<?>[] editingOptionAdapters;

    private final ArrayList<EditingOptions> editingOptions = new ArrayList<>();
    /**
     * Index equals the filter adapter's position. Entry 0 is the identity matrix, so
     * filterPosition 0 leaves the photo unchanged.
     */
    private final ArrayList<ColorMatrix> filterMatrices = new ArrayList<>();
    /**
     * Entry i holds the stickers of folder position i, which onStickerFolderItemClick looks up.
     */
    private final ArrayList<ArrayList<StickersByFolder>> stickersByFolders = new ArrayList<>();
    private final ArrayList<Colors> colors = new ArrayList<>();
    private final ArrayList<PaintStrokes> paintStrokes = new ArrayList<>();
    /**
     * Drawn in the order added, so a later sticker covers an earlier one.
     */
    private final ArrayList<StickerDetails> placedStickers = new ArrayList<>();

    private String imagePath;
    /**
     * frameBitmap stays null until a frame is picked. originalBitmap is only read, so each render
     * starts from the unedited photo.
     */
    private Bitmap originalBitmap, frameBitmap, paintBitmap, editedBitmap;
    private Canvas editedCanvas;
    private Typeface textTypeface;
    /**
     * selectedOption is the current tab. The positions index filterMatrices, colors and
     * paintStrokes, and all start at 0.
     */
    private int selectedOption, filterPosition, textColorPosition, paintColorPosition, strokePosition;
    /**
     * The previous stroke point, in photo pixels rather than view pixels.
     */
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_edit_photo);
        Copilot.getInstance().Report.logEvent(new ScreenLoadAnalyticsEvent("edit_photo"));
        // "key" is "imageString": "image" is the photo's path as a String.
        imagePath = getIntent().getStringExtra("image").replace("file://", "");
        // decodePhoto's result sets the size of both layers below, so every layer shares the
        // photo's pixel coordinates.
        originalBitmap = decodePhoto(imagePath);
        paintBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        editedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // One canvas on editedBitmap, shared by render and onTouch.
        editedCanvas = new Canvas(editedBitmap);
        // The order matters. The bitmaps must exist before initializeViews hands editedBitmap to
        // the view. setData fills the tab and colour views that selectEditingOption reads. render
        // then draws the first picture.
        initializeViews();
        setData();
        selectEditingOption(0);
        render();
    }

    /**
     * Halves the decoded size until the longer side is at most 2048 px.
     */
    private static Bitmap decodePhoto(String path) {
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // For example, 5000x3000 gives 5000 > 2048, so the sample size becomes 2. Then 2500 > 2048
        // makes it 4, and 1250 stops the loop. The decode is about 1250x750. Doubling keeps the
        // sample size a power of two, which BitmapFactory uses as given.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private void initializeViews() {
        editPhotoImageView = findViewById(R.id.editPhotoImageView);
        editTextAddText = findViewById(R.id.editTextAddText);
        editingOptionsLinearLayout = findViewById(R.id.editingOptionsLinearLayout);
        colorsLinearLayout = findViewById(R.id.colorsLinearLayout);
        editingOptionsRecyclerView = findViewById(R.id.editingOptionsRecyclerView);
        editingOptionsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // render changes editedBitmap's pixels in place, so later updates only need invalidate,
        // not a new setImageBitmap.
        editPhotoImageView.setImageBitmap(editedBitmap);
        // onTouch returns false outside the paint tab, so the view keeps its normal touch handling
        // there.
        editPhotoImageView.setOnTouchListener(this);
        findViewById(R.id.textViewDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SaveEditAndPrintDialog(DemoEditPhotoActivity.this, DemoEditPhotoActivity.this).show();
            }
        });
        editTextAddText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is one of the drawn layers, so every edit redraws the whole picture.
                render();
            }
        });
    }

    /**
     * Builds every tool's list and adapter, the tabs and the colour row.
     */
    private void setData() {
        // Filters: the photo as it is, black and white, warm and cool (channel factors as in
        // AdjustColorsActivity). Each preview is the photo with that filter.
        ColorMatrix mono = new ColorMatrix();
        // Saturation 0 turns each pixel grey.
        mono.setSaturation(0);
        ColorMatrix warm = new ColorMatrix();
        // Scales red by 1.25 and blue by 0.75. A pixel (200, 100, 200) becomes (250, 100, 150),
        // and channels past 255 are clamped.
        warm.setScale(1.25f, 1f, 0.75f, 1f);
        ColorMatrix cool = new ColorMatrix();
        cool.setScale(0.75f, 1f, 1.25f, 1f);
        filterMatrices.add(new ColorMatrix());
        filterMatrices.add(mono);
        filterMatrices.add(warm);
        filterMatrices.add(cool);
        // The thumbnail is 128 px wide with the photo's aspect ratio. For example, 2000x1500 gives
        // 128*1500/2000 = 96 px high. The max(1, …) keeps a very wide photo from producing a zero
        // height.
        Bitmap thumbnail = Bitmap.createScaledBitmap(originalBitmap, 128, Math.max(1, 128 * originalBitmap.getHeight() / originalBitmap.getWidth()), true);
        ArrayList<Filters> filters = new ArrayList<>();
        for (ColorMatrix matrix : filterMatrices) {
            Filters filter = new Filters();
            // Each preview is the thumbnail drawn once through that filter's matrix, in the same
            // order as filterMatrices.
            Bitmap preview = Bitmap.createBitmap(thumbnail.getWidth(), thumbnail.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(preview).drawBitmap(thumbnail, 0, 0, paint);
            filter.setFilterImagePreview(preview);
            filters.add(filter);
        }

        ArrayList<Frames> frames = new ArrayList<>();
        for (int frameImage : FRAME_IMAGES) {
            Frames frame = new Frames();
            frame.setFramesImage(frameImage);
            // The resource entry name becomes the frame's name.
            frame.setFramesName(getResources().getResourceEntryName(frameImage));
            frame.setMainEditedImage(thumbnail);
            // The full frame bitmap comes back in onFrameItemClick and is stretched to the photo
            // in render.
            frame.setFrameImageBitmap(BitmapFactory.decodeResource(getResources(), frameImage));
            frames.add(frame);
        }

        // A folder shows its first sticker.
        ArrayList<StickersFolder> stickersFolders = new ArrayList<>();
        for (int i = 0; i < STICKER_FOLDER_NAMES.length; i++) {
            StickersFolder folder = new StickersFolder();
            folder.setStickerFolderImage(STICKER_IMAGES[i][0]);
            folder.setStickerFolderString(getString(STICKER_FOLDER_NAMES[i]));
            stickersFolders.add(folder);
            ArrayList<StickersByFolder> stickers = new ArrayList<>();
            for (int stickerImage : STICKER_IMAGES[i]) {
                // The name is the entry name without its prefix. For example, sticker_rose gives
                // "rose".
                StickersByFolder sticker = new StickersByFolder(stickerImage, getResources().getResourceEntryName(stickerImage).replace("sticker_", ""));
                sticker.setStickerBitmap(BitmapFactory.decodeResource(getResources(), stickerImage));
                sticker.setStickerFolder(folder.getStickerFolderString());
                stickers.add(sticker);
            }
            // Added in folder order, so index i here matches folder position i.
            stickersByFolders.add(stickers);
        }

        ArrayList<Fonts> fonts = new ArrayList<>();
        for (String fontName : FONT_NAMES) {
            Fonts font = new Fonts();
            font.setFontString(fontName);
            fonts.add(font);
        }
        // Matches FONT_NAMES[0], so the text starts in the first listed font.
        textTypeface = Typeface.createFromAsset(getAssets(), "fonts/" + FONT_NAMES[0]);

        // Widths in dp. onTouch converts them to screen pixels, then to photo pixels.
        paintStrokes.add(new PaintStrokes(R.drawable.stroke_thin, 4));
        paintStrokes.add(new PaintStrokes(R.drawable.stroke_medium, 8));
        paintStrokes.add(new PaintStrokes(R.drawable.stroke_thick, 16));

        FramesEditingOptionHorizontalRecyclerAdapter framesAdapter = new FramesEditingOptionHorizontalRecyclerAdapter(frames, this, this);
        // No frame is marked until one is picked.
        framesAdapter.globalPosition = -1;
        // Order must match the tabs. Tab i gets adapter i in selectEditingOption.
        editingOptionAdapters = new RecyclerView.Adapter<?>[]{
                new FiltersEditingOptionHorizontalRecyclerAdapter(filters, this, this),
                framesAdapter,
                new StickersFolderEditingOptionHorizontalRecyclerAdapter(stickersFolders, this, this),
                new FontsHorizontalRecyclerAdapter(fonts, this, this),
                new PaintStrokesHorizontalRecyclerAdapter(paintStrokes, this, this)};

        // Tab views are added to editingOptionsLinearLayout in index order. selectEditingOption
        // reads them back with getChildAt(i), so that layout should hold no other children.
        for (int i = 0; i < OPTION_NAMES.length; i++) {
            EditingOptions option = new EditingOptions();
            option.setEditingOptionName(getString(OPTION_NAMES[i]));
            option.setEditingOptionSelectedImageId(OPTION_SELECTED_IMAGES[i]);
            option.setEditingOptionRejectedImageId(OPTION_REJECTED_IMAGES[i]);
            editingOptions.add(option);
            TextView tab = new TextView(this);
            tab.setText(option.getEditingOptionName());
            tab.setGravity(Gravity.CENTER);
            // Zero width with weight 1 gives each tab an equal share of the row.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectEditingOption(position);
                }
            });
            editingOptionsLinearLayout.addView(tab);
        }

        for (int i = 0; i < COLOR_CODES.length; i++) {
            Colors color = new Colors();
            color.setColorCode(COLOR_CODES[i]);
            color.setColorselectedImageId(COLOR_SELECTED_IMAGES[i]);
            color.setEditingOptionRejectedImageId(COLOR_REJECTED_IMAGES[i]);
            colors.add(color);
            // Colour view i becomes child i of colorsLinearLayout, which showColors relies on.
            ImageView colorImageView = new ImageView(this);
            colorImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            colorImageView.setPadding(8, 0, 8, 0);
            final int position = i;
            colorImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The colour row serves the text and the paint tab, each keeping its own colour.
                    if (selectedOption == TEXT) {
                        textColorPosition = position;
                        render();
                    } else {
                        // No render here. The paint colour only affects strokes drawn after this,
                        // in onTouch.
                        paintColorPosition = position;
                    }
                    showColors(position);
                }
            });
            colorsLinearLayout.addView(colorImageView);
        }
    }

    /**
     * Swaps each tab's icon, shows that tab's adapter and its extra controls, and marks the colour
     * that belongs to the new tab.
     */
    private void selectEditingOption(int option) {
        selectedOption = option;
        for (int i = 0; i < editingOptions.size(); i++) {
            EditingOptions editingOption = editingOptions.get(i);
            ((TextView) editingOptionsLinearLayout.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0,
                    i == option ? editingOption.getEditingOptionSelectedImageId() : editingOption.getEditingOptionRejectedImageId(), 0, 0);
        }
        // The same adapter instances are reused. Choosing the sticker tab again replaces a
        // folder's sticker list with the folder list.
        editingOptionsRecyclerView.setAdapter(editingOptionAdapters[option]);
        editTextAddText.setVisibility(option == TEXT ? View.VISIBLE : View.GONE);
        colorsLinearLayout.setVisibility(option == TEXT || option == PAINT ? View.VISIBLE : View.GONE);
        // Also runs on tabs without a colour row. That only updates hidden views.
        showColors(option == TEXT ? textColorPosition : paintColorPosition);
    }

    /**
     * Marks colour position selected and unmarks the rest. A position outside the list marks none.
     */
    private void showColors(int selected) {
        for (int i = 0; i < colors.size(); i++) {
            ((ImageView) colorsLinearLayout.getChildAt(i)).setImageResource(i == selected
                    ? colors.get(i).getColorselectedImageId() : colors.get(i).getEditingOptionRejectedImageId());
        }
    }

    /**
     * Draws the photo through the chosen filter, then the frame, the stickers, the text and the
     * paint strokes, into the bitmap the photo view shows.
     */
    private void render() {
        // Clearing first keeps nothing from the previous pass, such as the pixels under a removed
        // frame or deleted text.
        editedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The filter applies only to the photo. The frame, stickers, text and strokes are drawn
        // after it without one.
        paint.setColorFilter(new ColorMatrixColorFilter(filterMatrices.get(filterPosition)));
        editedCanvas.drawBitmap(originalBitmap, 0, 0, paint);
        if (frameBitmap != null) {
            // A null source rectangle stretches the whole frame over the whole photo, whatever
            // their aspect ratios.
            editedCanvas.drawBitmap(frameBitmap, null, new Rect(0, 0, editedBitmap.getWidth(), editedBitmap.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        for (StickerDetails sticker : placedStickers) {
            sticker.getSticker().draw(editedCanvas);
        }
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(textTypeface);
        textPaint.setColor(colors.get(textColorPosition).getColorCode());
        // Text height is a tenth of the photo's height. A 1500 px tall photo gets 150 px text,
        // centred horizontally with its baseline at 85% of the height. Empty text draws nothing.
        textPaint.setTextSize(editedBitmap.getHeight() / 10f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        editedCanvas.drawText(editTextAddText.getText().toString(), editedBitmap.getWidth() / 2f, editedBitmap.getHeight() * 0.85f, textPaint);
        // paintBitmap is drawn last, so strokes stay on top and survive every redraw.
        editedCanvas.drawBitmap(paintBitmap, 0, 0, null);
        // The bitmap changed in place, so only a redraw of the view is needed.
        editPhotoImageView.invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (selectedOption != PAINT) {
            return false;
        }
        // From the view's coordinates to the photo's.
        Matrix inverse = new Matrix();
        // The image matrix maps photo pixels to view pixels, so its inverse maps the touch back
        // into photo pixels.
        editPhotoImageView.getImageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        // ACTION_DOWN starts a new stroke at the touch point. Its first segment has zero length
        // and draws a round dot.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = point[0];
            lastY = point[1];
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colors.get(paintColorPosition).getColorCode());
        // The width goes from dp to screen pixels, then to photo pixels. For example, 8 dp at
        // density 2 is 16 screen px. If the photo is shown at half size, the inverse doubles it to
        // 32 photo px, so the stroke looks the chosen width on screen.
        paint.setStrokeWidth(inverse.mapRadius(paintStrokes.get(strokePosition).getStrokeWidth() * getResources().getDisplayMetrics().density));
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Drawn into the stroke layer so that the next render keeps it.
        new Canvas(paintBitmap).drawLine(lastX, lastY, point[0], point[1], paint);
        // The strokes are the top layer, so the new piece goes straight onto the shown photo too.
        editedCanvas.drawLine(lastX, lastY, point[0], point[1], paint);
        lastX = point[0];
        lastY = point[1];
        editPhotoImageView.invalidate();
        return true;
    }

    @Override
    public void onFilterItemClick(int position, boolean selected) {
        // Position indexes filterMatrices, which was filled in the same order as the filter list.
        filterPosition = position;
        render();
    }

    @Override
    public void onFrameItemClick(int position, String framesName, Bitmap frameImageBitmap) {
        // Replaces any earlier frame. Only one frame is drawn.
        frameBitmap = frameImageBitmap;
        render();
    }

    @Override
    public void onStickerFolderItemClick(int position, boolean isAlbumRefresh) {
        // Shows that folder's stickers in the same RecyclerView, in place of the folder list.
        editingOptionsRecyclerView.setAdapter(new StickerByFolderHorizontalRecyclerAdapter(stickersByFolders.get(position), position, this, this));
    }

    /**
     * Places the sticker in the middle of the photo, a third of its shorter side in size.
     */
    @Override
    public void onStickerByFolderItemClick(int position, boolean isAlbumRefresh, Bitmap bitmap) {
        // The sticker is square whatever the bitmap's shape. For example, a 1200x900 photo gives
        // size 300 and bounds (450, 300) to (750, 600).
        int width = editedBitmap.getWidth(), height = editedBitmap.getHeight();
        int size = Math.min(width, height) / 3;
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setBounds((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
        StickerDetails sticker = new StickerDetails();
        sticker.setSticker(drawable);
        placedStickers.add(sticker);
        render();
    }

    @Override
    public void onFontItemClick(int position, Typeface typeface, String fontString) {
        // The typeface comes from the font adapter and is used by the next render.
        textTypeface = typeface;
        render();
    }

    @Override
    public void onPaintStrokesItemClick(int position) {
        // No render here. The stroke width only affects later strokes.
        strokePosition = position;
    }

    @Override
    public void onCancelDialogEditingButtonClick(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onPrintOnlyEditingButtonClick(Dialog dialog) {
        dialog.dismiss();
        // Prints the edited picture. The source photo's path is passed as its URL, because nothing
        // was saved.
        print(imagePath);
    }

    /**
     * Writes the edited photo as a JPEG into the app's photo folder, lets the gallery know, and
     * prints it.
     */
    @Override
    public void onSaveAndPrintEditingButtonClick(Dialog dialog) {
        dialog.dismiss();
        // The JPEG is written at quality 100. If writing fails, the error is logged and the file
        // is still scanned and printed.
        File file = AppUtil.getOutputMediaFile(this, Constants.IMAGE);
        try {
            FileOutputStream out = new FileOutputStream(file);
            editedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e("DemoEditPhotoActivity", "save: " + e.getMessage());
        }
        Global.isGallaryNeedRefresh = true;
        // Media scanning adds the file to MediaStore, so image queries such as giveAllMedia can
        // list it.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        print(file.getAbsolutePath());
    }

    /**
     * Both dialog paths end here. The last argument is the current time in milliseconds, as
     * decimal text.
     */
    private void print(String imageUrl) {
        // A copy, so later edits do not change the page in print preview.
        PrintPreviewActivity.show(this, editedBitmap.copy(Bitmap.Config.ARGB_8888, true), imageUrl, String.valueOf(System.currentTimeMillis()));
    }
}
