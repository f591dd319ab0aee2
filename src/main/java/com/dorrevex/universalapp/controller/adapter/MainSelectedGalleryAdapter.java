/*
 * Binds a list of Gallery items to grid cells that each hold an image and a checkbox, and can add
 * a loading row at the end for paging. The constructor reads the display width once, and
 * onBindViewHolder uses it to size each Glide load at half the screen width, with a height chosen
 * per item. The images list is shared state: addLoading appends a placeholder item and sets
 * isLoaderVisible, so getItemViewType reports the last row as a loading row. removeLoading must be
 * called later to drop that item and clear the flag. Checkbox clicks write the selection back into
 * the item and then notify the listener.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.cyvotia.analytics.predifined.OnBoardingStartedAnalyticsEvent;
import com.cyvotia.analytics.predifined.SignupAnalyticsEvent;
import com.cyvotia.authentication.model.enums.SignupAnonymouslyError;
import com.cyvotia.core.Copilot;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.interfaces.CustomRecyclerViewAdapter;
import com.dorrevex.universalapp.controller.util.NetworkUtils;
import com.dorrevex.universalapp.model.screen.Gallery;

import java.util.ArrayList;

public class MainSelectedGalleryAdapter extends CustomRecyclerViewAdapter {

    private final int screenWidth;
    private final Activity activity;
    private final StaggeredGridClickListener clickListener;
    /**
     * Kept by reference, not copied, so addLoading and removeLoading also change the caller's
     * list.
     */
    private final ArrayList<Gallery> images;
    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_NORMAL = 1;
    /**
     * True only between addLoading and removeLoading; while it is set, the last position is typed
     * as a loading row.
     */
    private boolean isLoaderVisible = false;


    public MainSelectedGalleryAdapter(Activity activity, ArrayList<Gallery> images, StaggeredGridClickListener selectedGalleryActivity) {
        this.activity = activity;
        this.images = images;
        this.clickListener = selectedGalleryActivity;

        // Screen width in pixels
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Read once here and never updated, so a later change of orientation leaves the load width
        // unchanged.
        screenWidth = size.x;

    }

    @NonNull
    @Override
    public CustomRecycleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.main_selected_gallery_item, parent, false);
        Holder holder = new Holder(view);
        // Picks the layout by view type: normal rows get the gallery item layout and the loading
        // row gets the loading layout. The holder built above is returned only for any other type,
        // which getItemViewType never produces.
        switch (viewType) {


            case VIEW_TYPE_NORMAL:
                return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_selected_gallery_item, parent, false));
            case VIEW_TYPE_LOADING:
                return new ProgressHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false));
            default:
                return holder;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull CustomRecycleViewHolder holder, int position) {

        try {
            Holder holders = (Holder) holder;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(images.get(position).getFilePath(), options);
            options.inJustDecodeBounds = false;
            int image_Height;
            // Rows at the first or last position, or flagged as staggered, get the short height
            // and the rest get the tall one. With a 1080-pixel-wide screen, position 0 loads at
            // 540 by 400 and an unflagged middle row loads at 540 by 700.
            if (position==0 || images.get(position).getStaggeredStatus() || position==images.size()-1) {
                image_Height = 400;
            } else {
                image_Height = 700;
            }
            String path = null;
            if (images.get(position).getFilePath() != null) {
                path = images.get(position).getFilePath().replace("file://", "");
            }
            Glide.with(activity)
                    .load(path).override(screenWidth / 2, image_Height)
                    .placeholder(R.drawable.galleryimg_bg)
                    .centerCrop().into(holders.images);
            // Tagging the box with its item lets code that receives only the CheckBox, such as
            // handleCheckStatus, get back to the Gallery.
            holders.checkBox.setTag(images.get(position));
            holders.checkBox.setChecked(images.get(position).isSelected());

            // The overlay follows the item's showLoader flag, which addLoading sets on its
            // placeholder item.
            if (!images.get(position).isShowLoader()) {
                holders.progressBarLoadSocialPhotos.setVisibility(View.GONE);
            } else {
                holders.progressBarLoadSocialPhotos.setVisibility(View.VISIBLE);
            }
            holders.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox cb = (CheckBox) view;
                    // The selection is written to the model first, so the next bind, which reads
                    // isSelected, keeps the box state when the row is recycled.
                    images.get(position).setSelected(cb.isChecked());
                    if(NetworkUtils.isInternetAvailable(activity)){
                        // An anonymous signup is tried only when the device is online and the
                        // stored guest-offline flag is set; on success the flag is cleared, so
                        // later clicks skip this branch.
                        if(SharePreference.getBoolean(activity, "IS_GUEST_USER_OFFLINE")) {
                            Copilot.getInstance().
                                    Manage.CopilotConnect.Auth.signup().
                                    withNoGdprConsentRequired().
                                    anonymously().
                                    build().
                                    execute(new RequestListener<Void, SignupAnonymouslyError>() {
                                        @Override
                                        public void success(Void arg) {
                                            SharePreference.putBoolean(activity, "IS_ONBOARDING_STARTED",true);
                                            SharePreference.putBoolean(activity, "USER_ELEVATE",false);
                                            SharePreference.putBoolean(activity, "IS_GUEST_USER_OFFLINE",false);
                                            Copilot.getInstance().Report.logEvent(new SignupAnalyticsEvent());
                                            Copilot.getInstance().Report.logEvent(new OnBoardingStartedAnalyticsEvent("fromPush","onboarding_started"));
                                        }

                                        @Override
                                        public void error(SignupAnonymouslyError arg) {
                                            // No error case takes any action, so the stored flags
                                            // stay as they were and the next online click tries
                                            // the signup again.
                                            switch (arg) {

                                                case InvalidApplicationId:
                                                    break;

                                                case InvalidParameters:
                                                    break;

                                                case ConnectivityError:
                                                    break;

                                                case GeneralError:
                                                    break;

                                            }
                                        }
                                    });
                        }
                    }
                    // Runs on every click, whether or not the signup branch was taken.
                    clickListener.handleCheckStatus(cb);
                }
            });

        } catch (Exception e) {
            // Any exception thrown while binding is printed, and the row keeps whatever it showed
            // before.
            e.printStackTrace();
        }
    }


    @Override
    public int getItemCount() {
        // Includes the loading placeholder while it is present, since addLoading stores it in the
        // same list.
        return images.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 10 items after addLoading, position 9 is the loading row and positions
        // 0 to 8 are normal.
        return (isLoaderVisible && position == images.size() - 1) ? VIEW_TYPE_LOADING : VIEW_TYPE_NORMAL;
    }


    public class Holder extends CustomRecycleViewHolder {
        private final ImageView images;
        private final CheckBox checkBox;
        private final LinearLayout progressBarLoadSocialPhotos;

        public Holder(View view) {
            super(view);
            images = view.findViewById(R.id.ivItemGridImage);
            checkBox = view.findViewById(R.id.checkBox);
            progressBarLoadSocialPhotos = view.findViewById(R.id.progressBarLoadSocialPhotos);
        }
    }

    public class ProgressHolder extends CustomRecycleViewHolder {

        public ProgressHolder(View itemView) {
            super(itemView);
        }

    }

    public void addLoading() {
        // The flag is set before the insert notice, so the new last row is typed as loading when
        // it is bound.
        isLoaderVisible = true;
        Gallery gallery=new Gallery();
        gallery.setShowLoader(true);
        images.add(gallery);
        notifyItemInserted(images.size() - 1);
    }

    public void removeLoading() {
        isLoaderVisible = false;

        // Assumes the last item is the placeholder added by addLoading; on an empty list
        // getItem(-1) throws.
        int position = images.size() - 1;
        Gallery item = getItem(position);
        if (item != null) {
            images.remove(position);
            notifyItemRemoved(position);
        }
    }

    Gallery getItem(int position) {
        return images.get(position);
    }

    /**
     * Receives the clicked CheckBox, whose tag holds its Gallery item.
     */
    public interface StaggeredGridClickListener {
        void handleCheckStatus(CheckBox cb);
    }
}
