/*
 * Shows a swipeable preview of the pages chosen for printing and lets the user set copies, a time
 * stamp and colour adjustments for one page or for all pages at once; the pages are then queued
 * with the Bluetooth print controller. Pages arrive through the static previewList, which show
 * sets before the activity starts. onCreate binds the views, then an AsyncTask builds the
 * PrintPreviewImageAdapter, so code that needs the adapter checks it for null or waits for
 * onPostExecute. The print button caps the total copies at 10 and checks the connection and busy
 * state. handlePrint then copies the adapter's cropped pages into the static printImageMap and
 * adds one queue operation per page before closing the screen, and a broadcast receiver reacts to
 * disconnects and battery-level replies, which can also start handlePrint.
 */
package com.dorrevex.universalapp.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyvotia.analytics.predifined.OnBoardingEndedAnalyticsEvent;
import com.cyvotia.analytics.predifined.ScreenLoadAnalyticsEvent;
import com.cyvotia.analytics.predifined.TapMenuAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.adapter.PrintPreviewImageAdapter;
import com.dorrevex.universalapp.controller.analytics.TapPrintEvent;
import com.dorrevex.universalapp.controller.dialog.ApplicationAlertDialog;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.printer.BluetoothConn;
import com.dorrevex.universalapp.controller.printer.BluetoothConnController;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.model.screen.PrintPreview;

import io.shipbook.shipbooksdk.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;

public class PrintPreviewActivity extends BaseActivity implements View.OnClickListener, ApplicationAlertDialog.AlertDialogActionListener {
    /**
     * Request code expected with the adjust-colors result; onActivityResult reads the data only
     * when the code matches this value and data is present.
     */
    public static final int ADJUST_COLOR_REQUEST_CODE = 1001;
    /**
     * Extra keys under which the adjust-colors screen returns the page position and the updated
     * page list.
     */
    public static final String CURRENT_POSITION = "current_position";
    public static final String UPDATED_ARRAYLIST = "updated_arraylist";
    /**
     * Print data handed to BluetoothConnController, keyed by image id with one copied page per
     * list; a repeated id replaces the earlier entry, and nothing in this class removes entries.
     */
    private static final HashMap<String, ArrayList<PrintPreview>> printImageMap = new HashMap<>();
    private static final ArrayList<PrintPreview> updatedList = new ArrayList<>();
    private static Bitmap bitmapToShow;
    /**
     * Running count of pages to be printed, used against the 10-page limit; being static, it is
     * shared by every instance of this screen.
     */
    private static int totalPageCount = 0;
    private final ArrayList<String> selectedImagesPathArrayList = new ArrayList<>();
    private final DeviceConnectionReceiver deviceConnectionReceiver = new DeviceConnectionReceiver();
    int pageCounter = 0;
    /**
     * Page list returned from adjust colors; it stays null until the first result and drives the
     * colour icon in onPageSelected.
     */
    ArrayList<PrintPreview> newPlaylist;
    /**
     * Flips on each battery reply so that only every other reply is acted upon; see
     * DeviceConnectionReceiver.
     */
    boolean isFirstAccessoryCallback = true;
    private RelativeLayout relative_back_btn_layout;
    private RelativeLayout mRlButtonPrint;
    private PrintPreviewImageAdapter adapterPreviewImage;
    private ImageView back_button;
    private TextView text_title;
    private TextView tvNoOfCopies;
    private TextView tvTimeStampTxt;
    private TextView text_noOfcopies;
    private Button button_print;
    private Button buttonTimeStampOn;
    private Button buttonTimeStampOff;
    private Button adjustColorButton;
    private ViewPager viewpager_images;
    private CheckBox checkbox;
    private ProgressBar progressBar;
    /**
     * Mirrors the all-pages checkbox and is passed to the adapter so that copy and time-stamp
     * changes can cover every page.
     */
    private boolean isCheck;
    private TextView textViewSetPageCount;
    private TextView textViewRemoveCopy;
    private TextView textViewAddCopy;

    HandleTimeStampOn handleTimeStampOn = null;
    HandleTimeStampOff handleTimeStampOff = null;
    private static ArrayList<PrintPreview> bitmapList = new ArrayList<>();
    /**
     * Pages shown on this screen, stored by reference in show, so edits made here, including the
     * clear in handleBack, reach the caller's list too.
     */
    private static ArrayList<PrintPreview> previewList = new ArrayList<>();
    /**
     * Set when the print button is tapped; only then does a disconnect broadcast send the user to
     * FindDeviceActivity.
     */
    private boolean isPrintNextClick = false;
    private Timer timer = new Timer();

    /**
     * Stores the list in the static field before starting the activity, because onCreate and
     * initialize read previewList as soon as the screen is created.
     */
    public static void show(final Context context, final ArrayList<PrintPreview> previews) {
        previewList = previews;
        context.startActivity(new Intent(context, PrintPreviewActivity.class));
    }

    /**
     * Opens the preview with one page: the photo, the file it is saved in, and its id.
     */
    public static void show(Context context, Bitmap bitmap, String imageUrl, String imageId) {
        // Wraps the single photo as one page with one copy and the current time stamp, then
        // delegates to the list overload.
        PrintPreview printPreview = new PrintPreview();
        printPreview.setImagebitmap(bitmap);
        printPreview.setImageUrl(imageUrl);
        printPreview.setImageId(imageId);
        printPreview.setPageCount(1);
        printPreview.setTimeStamp(AppUtil.getTimeStamp());
        ArrayList<PrintPreview> list = new ArrayList<>();
        list.add(printPreview);
        show(context, list);
    }

    /**
     * Builds a new PrintPreview holding the same field values for each cropped page, so that the
     * queued data is a separate set of objects from the adapter's pages, and stores each one alone
     * in a one-element list under its image id.
     */
    private static void setImageIdList(ArrayList<PrintPreview> imageIdList) {
        for (PrintPreview page : imageIdList) {
            PrintPreview preview = new PrintPreview();
            preview.setImageUrl(page.getImageUrl());
            preview.setImageId(page.getImageId());
            preview.setPageCount(page.getPageCount());
            preview.setPosition(page.getPosition());
            preview.setTimeStamp(page.getTimeStamp());
            preview.setTimeStampStatus(page.isTimeStampStatus());
            preview.setImagebitmap(page.getImagebitmap());
            ArrayList<PrintPreview> tempList = new ArrayList<>();
            tempList.add(preview);

            // Keyed by image id: when two pages share an id, only the later one remains in the
            // map.
            printImageMap.put(page.getImageId(), tempList);
        }
    }

    /**
     * The order of steps matters here: initialize must find the views before registerEvent and
     * fontStyle use them, and setAdapter comes last because its task fills the pager and the
     * copies label.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutInflater().inflate(R.layout.print_preview_layout, null));
        Log.d("PrintPreviewActivity", "onCreate: ");
        Copilot.getInstance().Report.logEvent(new ScreenLoadAnalyticsEvent("print_preview"));
        // Both broadcast filters are registered here and undone by the single unregisterReceiver
        // call in onDestroy.
        registerPrintListener();
        initialize();
        registerEvent();
        fontStyle();
        setAdapter();

    }

    /**
     * If PRINT_CMD_ISSUED was left set, printing starts as soon as the screen is visible, and the
     * flag is cleared afterwards so that this happens once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (SharePreference.getBoolean(this, "PRINT_CMD_ISSUED")) {
            handlePrint();
            SharePreference.putBoolean(this, "PRINT_CMD_ISSUED", false);
        }
    }
    /**
     * Registers one receiver under two separate filters; unregistering that receiver removes both
     * registrations together.
     */
    private void registerPrintListener()
    {

       this.registerReceiver(deviceConnectionReceiver, new IntentFilter("GET_BATTERY_LEVEL_RESPONSE"));
       this.registerReceiver(deviceConnectionReceiver, new IntentFilter("ALERT_DEVICE_DISCONNECTED"));

    }

    /**
     * Ticks the all-pages box, turns time stamps off on every page with the current copy count,
     * shows the Off button as selected and sets the page total to the number of pages.
     */
    private void setDefaultCheck() {
        checkbox.setChecked(true);
        adapterPreviewImage.updateAllTimeStampStatusOnCheck(false, "", Integer.valueOf(text_noOfcopies.getText().toString()));
        buttonTimeStampOn.setBackgroundColor(getResources().getColor(R.color.color_on_text_background));
        buttonTimeStampOff.setBackgroundColor(getResources().getColor(R.color.colorBlueGalleryOverlay));
        isCheck = true;
        totalPageCount = previewList.size();
    }

    /**
     * Installed only from onPostExecute, after the adapter exists, because ticking the box pushes
     * the current page's time-stamp state to every page.
     */
    private void checkBoxClick() {
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Every page will get the shown copy count, so the product must stay within
                    // 10: 4 pages at 3 copies gives 12, so the box is reverted and an alert is
                    // shown.
                    if (Integer.valueOf(text_noOfcopies.getText().toString()) * previewList.size() <= 10) {
                        PrintPreview preview = previewList.get(viewpager_images.getCurrentItem());
                        // The current page's time-stamp choice is copied to all pages, with a
                        // fresh time stamp when the choice is on.
                        if (preview.isTimeStampStatus()) {
                            Log.d(">>>>isTimeStampStatusIF", String.valueOf(preview.isTimeStampStatus()));
                            adapterPreviewImage.updateAllTimeStampStatusOnCheck(true, AppUtil.getTimeStamp(), Integer.valueOf(text_noOfcopies.getText().toString()));
                            buttonTimeStampOn.setBackgroundColor(getResources().getColor(R.color.colorBlueGalleryOverlay));
                            buttonTimeStampOff.setBackgroundColor(getResources().getColor(R.color.color_on_text_background));
                        } else {
                            Log.d(">>>>isTimeStampStatusEL", String.valueOf(preview.isTimeStampStatus()));
                            adapterPreviewImage.updateAllTimeStampStatusOnCheck(false, "", Integer.valueOf(text_noOfcopies.getText().toString()));
                            buttonTimeStampOn.setBackgroundColor(getResources().getColor(R.color.color_on_text_background));
                            buttonTimeStampOff.setBackgroundColor(getResources().getColor(R.color.colorBlueGalleryOverlay));
                        }
                        isCheck = true;
                        totalPageCount = previewList.size();
                    } else {
                        // The box is reverted and isCheck and totalPageCount are reset by hand, so
                        // that the flags match the unticked state.
                        checkbox.setChecked(false);
                        isCheck = false;
                        totalPageCount = 0;
                        showAlertDialog1(true, getString(R.string.alert_not_more_than_ten_image), null, null, 0);

                    }
                } else {
                    isCheck = false;
                    totalPageCount = 0;
                }
            }
        });
    }

    /**
     * Builds the adapter off the UI thread and leaves all view work to onPostExecute, which runs
     * on the UI thread; until then adapterPreviewImage is null, which is why other handlers check
     * it.
     */
    private class SetAdapterTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            adapterPreviewImage = new PrintPreviewImageAdapter(getApplicationContext(), previewList);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // With more than 3 pages, every page is kept alive off screen (5 pages give a limit of
            // 4); smaller lists keep the pager's default limit.
            if (previewList.size() > 3) {
                viewpager_images.setOffscreenPageLimit(previewList.size() - 1);
            }
            viewpager_images.setAdapter(adapterPreviewImage);

            // The exception guard covers an empty previewList, in which case the copies text is
            // left unchanged.
            if (viewpager_images.getCurrentItem() == 0) {
                try {
                    text_noOfcopies.setText(previewList.get(0).getPageCount() + "");
                } catch (Exception e) {

                }
            }

            viewpager_images.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Each page selection resyncs the copies label, the time-stamp buttons, the
                    // look of the minus button, the colour icon and the page label from that
                    // page's data.
                    text_noOfcopies.setText(previewList.get(position).getPageCount() + "");
                    if (previewList.get(position).isTimeStampStatus()) {
                        buttonTimeStampOn.setBackgroundColor(getResources().getColor(R.color.colorBlueGalleryOverlay));
                        buttonTimeStampOff.setBackgroundColor(getResources().getColor(R.color.color_on_text_background));
                    } else {
                        buttonTimeStampOn.setBackgroundColor(getResources().getColor(R.color.color_on_text_background));
                        buttonTimeStampOff.setBackgroundColor(getResources().getColor(R.color.colorBlueGalleryOverlay));
                    }
                    // One copy is the minimum, so the minus button shows its unselected look.
                    if (previewList.get(position).getPageCount() == 1) {
                        textViewRemoveCopy.setBackground(getResources().getDrawable(R.drawable.drawable_leftnumberof_copies));
                    } else {
                        textViewRemoveCopy.setBackground(getResources().getDrawable(R.drawable.drawable_left_copies_selected));
                    }
                    // newPlaylist exists only after a return from adjust colors, and it is indexed
                    // by the same position as previewList.
                    if (newPlaylist != null && !newPlaylist.isEmpty()) {
                        if (newPlaylist.get(position).isColorFilterApplied()) {
                            adjustColorButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rgb, 0, 0, 0);
                        } else {
                            adjustColorButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rgb_gray, 0, 0, 0);
                        }
                    }
                    // Position is zero-based, so the third of five pages shows 3, then the
                    // of_string text, then 5.
                    textViewSetPageCount.setText((position + 1) + getString(R.string.of_string) + previewList.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            checkBoxClick();
        }
    }

    private void registerEvent() {
        relative_back_btn_layout.setOnClickListener(this);
        button_print.setOnClickListener(this);
        textViewRemoveCopy.setOnClickListener(this);
        textViewAddCopy.setOnClickListener(this);
        buttonTimeStampOn.setOnClickListener(this);
        buttonTimeStampOff.setOnClickListener(this);

    }

    /**
     * Only starts the async adapter build and returns before the adapter exists.
     */
    private void setAdapter() {
        new SetAdapterTask().execute();
    }

    /**
     * Binds the views and sets the fixed texts and backgrounds; it reads previewList, so show must
     * have set that list before the activity was created.
     */
    private void initialize() {

        text_title = findViewById(R.id.text_title);
        tvNoOfCopies = findViewById(R.id.tvNoOfCopies);
        tvTimeStampTxt = findViewById(R.id.tvTimeStampTxt);
        textViewAddCopy = findViewById(R.id.textViewAddCopy);
        textViewRemoveCopy = findViewById(R.id.textViewRemoveCopy);
        text_noOfcopies = findViewById(R.id.text_noOfcopies);
        textViewSetPageCount = findViewById(R.id.textViewSetPageCount);
        adjustColorButton = findViewById(R.id.adjustColorButton);
        adjustColorButton.setOnClickListener(this);
        back_button = findViewById(R.id.back_button);
        relative_back_btn_layout = findViewById(R.id.relative_back_btn_layout);
        progressBar = findViewById(R.id.progress_bar);
        button_print = findViewById(R.id.button_next);
        buttonTimeStampOn = findViewById(R.id.buttonTimeStampOn);
        buttonTimeStampOff = findViewById(R.id.buttonTimeStampOff);
        viewpager_images = findViewById(R.id.viewpager_images);
        checkbox = findViewById(R.id.checkbox);

        // The all-pages checkbox is hidden when there is only one page.
        if (previewList.size() == 1) {
            checkbox.setVisibility(View.GONE);
        } else {
            checkbox.setVisibility(View.VISIBLE);

        }
        text_title.setText(getString(R.string.str_print_preview_title));
        relative_back_btn_layout.setBackground(getDrawable(R.drawable.drawable_print_preview_toolbar_overlay));
        button_print.setText(getString(R.string.print));
        button_print.setBackground(getDrawable(R.drawable.drawable_print_preview_toolbar));
        // The pager has no adapter yet, so the current item is 0 and the label starts at 1.
        textViewSetPageCount.setText((viewpager_images.getCurrentItem() + 1) + getString(R.string.of_string) + previewList.size());
    }

    private void fontStyle() {

        // Both typefaces are read from the app's assets folder each time the screen is created.
        Typeface boldFace = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface regularFace = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        text_title.setTypeface(boldFace);
        button_print.setTypeface(regularFace);
        textViewSetPageCount.setTypeface(regularFace);
        tvNoOfCopies.setTypeface(regularFace);
        tvTimeStampTxt.setTypeface(regularFace);
        buttonTimeStampOff.setTypeface(regularFace);
        buttonTimeStampOn.setTypeface(regularFace);
        checkbox.setTypeface(regularFace);
        text_noOfcopies.setTypeface(regularFace);


    }

    /**
     * Dispatches by view id for every control wired in registerEvent and initialize.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Log.d("Print", "onClick: print button clicked");
        switch (id) {
            case R.id.textViewRemoveCopy:
                handleRemoveCopy();
                break;
            case R.id.textViewAddCopy:
                handleAddCopy();
                break;
            case R.id.buttonTimeStampOn:
                handleTimeStampOn();
                break;
            case R.id.buttonTimeStampOff:
                handleTimeStampOFF();
                break;
            case R.id.relative_back_btn_layout:
                handleBack();
                break;
            case R.id.adjustColorButton:
                // The current page's position is sent with the list so that adjust colors opens on
                // that page.
                int pos = viewpager_images.getCurrentItem();
                sendImage(previewList, pos);
                break;
            case R.id.button_next:
                // The button is disabled to stop repeat taps; each path that does not print
                // enables it again, while handlePrint closes the screen.
                button_print.setEnabled(false);
                isPrintNextClick=true;
                int printCount=0;
                // Sums the copies across all pages: pages with 2, 3 and 4 copies give 9, which is
                // within the limit of 10.
                for(PrintPreview page:previewList)
                {
                    printCount+=page.getPageCount();
                }
                // The orientation reported to analytics comes from the first page only, and the
                // event is skipped when that page has no bitmap.
                Bitmap selectedBitmap = previewList.get(0).getImagebitmap();
                if(selectedBitmap!=null) {
                    boolean isPortrait =  selectedBitmap.getHeight() > selectedBitmap.getWidth();
                    Copilot.getInstance().Report.logEvent(new TapPrintEvent(isPortrait, printCount, isCheck));
                }
                if(printCount<=10) {


                    if (isPrinterConnected()) {
                        // When a job is already running on the printer, the busy dialog is shown
                        // instead of queueing, using the message from getPrintError with 1.
                        if (!BluetoothConnController.isPrinting) {


                            Global.printerStatus = Constants.PRINTER_CONNECTED;
                            Log.d("Print", "onClick: getPrinterBatteryStatus");
                            handlePrint();
                        } else {
                            Log.d("Print", "onClick: PRINTER_BUSY");
                            button_print.setEnabled(true);
                            String dialogMsg = BluetoothConn.getPrintError(1, this);
                            Global.showCustomDialog(this, dialogMsg, getString(R.string.printing_error), 1);

                        }
                    } else {
                        Log.d("Print", "onClick: print button clicked");
                        button_print.setEnabled(true);
                        // Without a connected printer, the user is sent to the device search
                        // screen with the print button enabled again.
                        startActivity(new Intent(this, FindDeviceActivity.class));
                    }

                }
                else
                {
                    button_print.setEnabled(true);
                    showAlertDialog1(true, getString(R.string.alert_not_more_than_ten_image),null,null,0);

                }
                break;
        }
    }

    /**
     * Swaps the print button for the spinner; passing false shows the button again but leaves the
     * spinner's visibility as it was.
     */
    private void showProgressbar(boolean isVisible) {
        if (isVisible) {
            button_print.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            button_print.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logs the menu tap, packs the list and position into a bundle under ARRAYLIST and POSITION,
     * and hands both the intent and the static list to AdjustColorsActivity.show.
     */
    private void sendImage(ArrayList<PrintPreview> previews, int pos) {
        Copilot.getInstance().Report.logEvent(new TapMenuAnalyticsEvent("print_preview(adjust_colors)"));
        Intent intent = new Intent(this, AdjustColorsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARRAYLIST", previews);
        bundle.putInt("POSITION", pos);
        Log.d(">>>>position", String.valueOf(pos));
        intent.putExtra("BUNDLE", bundle);
        AdjustColorsActivity.show(this, PrintPreviewActivity.previewList, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with another request code, or with no data, are ignored.
        if (requestCode == ADJUST_COLOR_REQUEST_CODE && data != null) {
            // Falls back to position 1 when the extra is absent.
            int position = data.getIntExtra(CURRENT_POSITION, 1);
            Log.d(">>>>s", String.valueOf(position));
            // The returned list becomes newPlaylist; only the bitmap at the given position is
            // pushed into the adapter before the redraw.
            newPlaylist = (ArrayList<PrintPreview>) data.getExtras().getSerializable(UPDATED_ARRAYLIST);
            for (PrintPreview printPreviewAft : newPlaylist) {
                Log.d(">>>>printPreviewAft", printPreviewAft.getImageUrl());
            }

            if (adapterPreviewImage != null) {
                adapterPreviewImage.updateImageOnColorFilterApplied(newPlaylist, position, newPlaylist.get(position).getImagebitmap());
                adapterPreviewImage.notifyDataSetChanged();
            }
            // The colour icon shows whether a filter is now applied to that page.
            if (newPlaylist.get(position).isColorFilterApplied()) {
                adjustColorButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rgb, 0, 0, 0);
            } else {
                adjustColorButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_rgb_gray, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume stores this activity in the shared Global context.
        Global.mGlobalContext = this;
    }

    /**
     * Reached from the print button, from onStart or from a battery reply. It snapshots the
     * adapter's cropped pages into printImageMap, passes the map and the counts to
     * BluetoothConnController, adds one queue operation for each page that has a bitmap, then
     * closes this screen and opens the print alert screen.
     */
    private void handlePrint() {
        try {
            // The onboarding-ended event is logged once, after which its flag is cleared.
            if (SharePreference.getBoolean(this, "IS_ONBOARDING_STARTED")) {
                Copilot.getInstance().Report.logEvent(new OnBoardingEndedAnalyticsEvent("fromPush", "onboarding_ended"));
                SharePreference.putBoolean(PrintPreviewActivity.this, "IS_ONBOARDING_STARTED", false);
            }
            ArrayList<PrintPreview> croppedImageList = adapterPreviewImage.getCroppedImageList();
            setImageIdList(croppedImageList);
            BluetoothConnController.addPrintImageArrayList(printImageMap);
            // The copy total comes from the cropped list, while the page count comes from
            // previewList: 3 pages with 1, 2 and 2 copies give 5 and 3.
            BluetoothConnController.setIndividualAndTotalPrintCount(getTotalPrintCount(croppedImageList), previewList.size());
            for (PrintPreview page : previewList) {
                Bitmap imagebitmap = page.getImagebitmap();
                if (imagebitmap != null) {
                    int pageCount = page.getPageCount();
                    String imageId = page.getImageId();
                    boolean timeStampStatus = page.isTimeStampStatus();
                    String timeStamp = page.getTimeStamp();
                    String uri = page.getImageUrl();
                    // Each operation carries six comma-joined fields: page total, copies, id,
                    // time-stamp flag, time stamp and URI, for example
                    // "3,2,<id>,true,<time>,<uri>" for a two-copy page in a three-page job.
                    BluetoothConnController.addOperation(Constants.OPERATION_PRINT, Constants.OPERATION_NOT_STARTED, previewList.size() + "," + pageCount + "," + imageId + "," + timeStampStatus + "," + timeStamp + "," + uri);
                    // One broadcast is sent for each queued page.
                    sendBroadcast(new Intent("ITEM_ADDED_IN_QUEUE"));
                }

            }
            // finish only schedules the close, so the flag reset and the start of the alert screen
            // that follow still run.
            finish();
            SharePreference.putBoolean(this, "PRINT_CMD_ISSUED", false);
            showAlertDialog();
        } catch (Exception e) {
            Log.e("ERROR : ", e.getMessage());
        }
    }

    void showAlertDialog() {
        startActivity(new Intent(this, PrintAlertDiaogActivity.class));
    }

    /**
     * Sums the copies over the given pages; an empty list gives 0.
     */
    private int getTotalPrintCount(ArrayList<PrintPreview> croppedImageList) {
        int printCount = 0;
        for (PrintPreview page : croppedImageList) {
            printCount += page.getPageCount();

        }
        return printCount;
    }


    /**
     * Checks that one more copy keeps the job within 10 pages before raising the count, both in
     * the label and in the adapter.
     */
    private void handleAddCopy() {
        try {
            // With all pages linked, every page gets the new count: 3 pages moving from 3 to 4
            // copies give 12, which is refused.
            if(checkbox.isChecked())
            {
                int copies = Integer.valueOf(text_noOfcopies.getText().toString()) + 1;
                totalPageCount = previewList.size() * copies;

                Log.d("COUNTER :::", " " + totalPageCount + " " + copies);
            }
            else
            {
                // Starting from 1 counts the copy about to be added: pages with 2, 3 and 4 copies
                // give 10, so one more copy is still allowed.
                totalPageCount = 1;
                for (PrintPreview page : previewList) {
                    totalPageCount += page.getPageCount();
                }
            }
            if (totalPageCount <= 10) {

                int copies = Integer.valueOf(text_noOfcopies.getText().toString()) + 1;
                text_noOfcopies.setText(String.valueOf(copies));


                textViewRemoveCopy.setBackground(getResources().getDrawable(R.drawable.drawable_left_copies_selected));

                if (adapterPreviewImage != null) {
                    // isCheck tells the adapter whether the new count applies to the current page
                    // only or to all pages.
                    adapterPreviewImage.updateNumberOfCopy(viewpager_images.getCurrentItem(), copies, isCheck);

                }
            } else {
                showAlertDialog1(true, getString(R.string.alert_not_more_than_ten_image),null,null,0);
            }
        } catch (Exception e) {
            // A copies label that is not a number ends up here, and nothing is changed.
            e.printStackTrace();
        }
    }

    /**
     * Lowers the current page's copies without going below 1, then recounts the copies from the
     * page data to update totalPageCount.
     */
    private void handleRemoveCopy() {
        try {
            if (Integer.valueOf(text_noOfcopies.getText().toString()) > 1) {
                int copies = Integer.valueOf(text_noOfcopies.getText().toString()) - 1;
                text_noOfcopies.setText(String.valueOf(copies));
                if (adapterPreviewImage != null) {
                    adapterPreviewImage.updateNumberOfCopy(viewpager_images.getCurrentItem(), copies, isCheck);
                }
                if (copies == 1) {
                    textViewRemoveCopy.setBackground(getResources().getDrawable(R.drawable.drawable_leftnumberof_copies));

                }
            } else {
                textViewRemoveCopy.setBackground(getResources().getDrawable(R.drawable.drawable_leftnumberof_copies));
            }

            // A local sum of the copies across all pages; totalPageCount is changed only when this
            // sum stays within 10.
            int pageCounter = 0;
            for (PrintPreview page : previewList) {
                pageCounter += page.getPageCount();
            }
            // A ticked box takes the sum as the total, and an unticked box resets the total to 0.
            if (pageCounter <= 10) {
                if (checkbox.isChecked())
                    totalPageCount = pageCounter;
                else
                    totalPageCount = 0;
            }

            Log.v("pageCounter", "pageCounter" + pageCounter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Highlights On at once, then sets the time stamp in a background task (on the current page,
     * with isCheck passed along) and redraws afterwards.
     */
    private void handleTimeStampOn() {
        buttonTimeStampOn.setBackgroundColor(getResources().getColor(R.color.colorBlueGalleryOverlay));
        buttonTimeStampOff.setBackgroundColor(getResources().getColor(R.color.color_on_text_background));
        handleTimeStampOn = new HandleTimeStampOn();
        handleTimeStampOn.execute();
    }

    /**
     * Highlights Off at once, then clears the time stamp in a background task with an empty text
     * and redraws afterwards.
     */
    private void handleTimeStampOFF() {
        buttonTimeStampOn.setBackgroundColor(getResources().getColor(R.color.color_on_text_background));
        buttonTimeStampOff.setBackgroundColor(getResources().getColor(R.color.colorBlueGalleryOverlay));
        handleTimeStampOff = new HandleTimeStampOff();
        handleTimeStampOff.execute();
    }

    /**
     * Empties the shared preview list, which also empties the caller's list because show stored it
     * by reference, then sets the global return flag and closes the screen with a slide-back
     * animation.
     */
    private void handleBack() {
        previewList.clear();
        Global.isBackFromPrintPreviewScreen=true;
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
        finish();
    }

    /**
     * The model update runs in doInBackground and notifyDataSetChanged runs in onPostExecute, so
     * the redraw happens on the UI thread; the task is kept in a field so that onDestroy can
     * cancel it.
     */
    private class HandleTimeStampOn extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (adapterPreviewImage != null) {
                adapterPreviewImage.updateTimeStampStatus(viewpager_images.getCurrentItem(), true, AppUtil.getTimeStamp(), isCheck);

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (adapterPreviewImage != null)
                adapterPreviewImage.notifyDataSetChanged();
        }
    }

    private class HandleTimeStampOff extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (adapterPreviewImage != null)
                adapterPreviewImage.updateTimeStampStatus(viewpager_images.getCurrentItem(), false, "", isCheck);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (adapterPreviewImage != null)
                adapterPreviewImage.notifyDataSetChanged();
        }
    }

    /**
     * Unregisters the receiver and cancels any time-stamp task and the timer before the base
     * teardown.
     */
    @Override
    protected void onDestroy() {
        isPrintNextClick=false;
        // The static bitmapList is released only when the screen is finishing.
        if (isFinishing()) {
            bitmapList = null;
        }
        if (deviceConnectionReceiver != null) {
            unregisterReceiver(deviceConnectionReceiver);
        }
        if (handleTimeStampOn != null) {
            handleTimeStampOn.cancel(true);
        }
        if (handleTimeStampOff != null) {
            handleTimeStampOff.cancel(true);
        }
        timer.cancel();

        super.onDestroy();
    }
    /**
     * Shows ApplicationAlertDialog through the platform FragmentManager, with this activity as its
     * listener; the positive-button callback below does nothing.
     */
    void showAlertDialog1(boolean isOneButton, String title, String title1, String title2, int linkType) {
        android.app.FragmentManager fragmentManager = getFragmentManager();
        ApplicationAlertDialog.getInstance(this, isOneButton, title, title1, title2, linkType).show(fragmentManager, "dialog");
    }

    /**
     * Runs the normal back handling and then the clean-up in handleBack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handleBack();
    }

    @Override
    public void onPositiveButtonClick(int alertLinkType) {

    }

    /**
     * Handles the two actions registered in registerPrintListener.
     */
    public class DeviceConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // A broadcast with no action throws here.
                Objects.requireNonNull(action);
                switch (action) {
                    case "ALERT_DEVICE_DISCONNECTED":

                        // A disconnect matters only after the print button has been tapped.
                        if (isPrintNextClick) {
                            startActivity(new Intent(PrintPreviewActivity.this, FindDeviceActivity.class));
                        }

                        break;

                    case "GET_BATTERY_LEVEL_RESPONSE":
                        // Example of the toggle: the first reply is acted on (flag set to false),
                        // the second is ignored (flag back to true), and the third is acted on
                        // again.
                        if (isFirstAccessoryCallback) {
                            isFirstAccessoryCallback = false;

                            byte[] data = intent.getByteArrayExtra("RECIEVED_BYTEDATA");
                            // Fewer than 9 bytes cannot hold index 8, so the reply is dropped and
                            // the flag is reset so that the next reply is processed.
                            if (data == null || data.length <= 8) {
                                isFirstAccessoryCallback = true;
                                break;
                            }
                            // byte 8 of the response carries the battery level
                            Log.e("TEST", "onReceive: Battery " +
                                    "Status = " + data[8]);

                            // A value of at least 1 starts printing; otherwise the flag is reset
                            // and the low-battery dialog is shown with the message from
                            // getPrintError with 8.
                            if (data[8] >= 1) {

                                handlePrint();
                            } else {
                                isFirstAccessoryCallback = true;
                                Global.showCustomDialog(PrintPreviewActivity.this, getString(R.string.err_battery_low_msg), BluetoothConn.getPrintError(8, PrintPreviewActivity.this), 8);
                            }
                        } else {
                            isFirstAccessoryCallback = true;
                        }
                        break;

                }
            }
        }
    }



}
