/*
 * Binds a Vector of PhoneAlbum entries to album rows, showing each album's name, a count label and
 * a rounded cover loaded with Picasso. getView fills each row through a ViewHolder kept in the
 * view tag. It highlights the row whose id equals the id given at construction and records that id
 * and name as the previous album, which the getters return. getImageCountText picks the count
 * label from the album id, reading shared preferences for three fixed ids. A tap on a row goes to
 * ClickListener, which reports the album and its shown count to the MemberListListener and then
 * sets MainGalleryFragment.socialMedia.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.RoundedTransformation;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.model.screen.PhoneAlbum;
import com.dorrevex.universalapp.view.fragment.MainGalleryFragment;
import com.squareup.picasso.Picasso;

import java.util.Vector;

public class GalleryImageAlbumAdapter extends BaseAdapter {

    Context mContext;
    private final Vector<PhoneAlbum> arrayList;
    private final long selectedAlbumId;
    private String selectedAlbumName = "";
    LayoutInflater inflater;
    /**
     * Holder of the row most recently bound by getView. getImageCountText writes to it, so it must
     * run only after getView has set this field for the same row.
     */
    ViewHolder holder;
    private final MemberListListener listener;
    /**
     * Stays 0, and the name stays empty, until the row matching selectedAlbumId has been bound at
     * least once.
     */
    private long previousAlbumId;
    private String previousAlbumName = "";

    /**
     * The list is kept by reference, so getCount and getView see later changes to it.
     */
    public GalleryImageAlbumAdapter(Context context, Vector<PhoneAlbum> arrayList, long selectedAlbumId,
                                    String selectedAlbumName, GalleryImageAlbumAdapter.MemberListListener listener) {
        this.mContext = context;
        this.arrayList = arrayList;
        this.selectedAlbumId = selectedAlbumId;
        this.selectedAlbumName = selectedAlbumName;
        this.inflater = LayoutInflater.from(mContext);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new row inflates the layout, looks up its views once and sets fonts. A reused row
        // takes its holder back from the tag instead.
        if (view == null) {

            holder = new ViewHolder();
            view = inflater.inflate(R.layout.gallery_album_item, null);

            holder.textViewAlbumName = view.findViewById(R.id.textViewAlbumName);
            holder.textViewAlbumImageCount = view.findViewById(R.id.textViewAlbumImageCount);
            holder.imageViewAlbumPlaceHolder = view.findViewById(R.id.imageViewAlbumPlaceHolder);
            holder.linearLayoutAlbum = view.findViewById(R.id.linearLayoutAlbum);
            holder.linearLayoutDot = view.findViewById(R.id.linearLayoutDot);

            // Both typefaces are loaded from assets again for every newly inflated row.
            Typeface boldFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSans-Bold.ttf");
            Typeface regularFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSans-Regular.ttf");

            holder.textViewAlbumName.setTypeface(boldFace);
            holder.textViewAlbumImageCount.setTypeface(regularFace);


            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        PhoneAlbum bucket = arrayList.get(i);
        holder.textViewAlbumName.setText(bucket.getName());

        String imageCountText = getImageCountText(bucket);

        holder.textViewAlbumImageCount.setText(imageCountText);

        String coverUri = arrayList.get(i).getCoverUri();

        // A non-null cover URI is loaded directly. Otherwise the album's drawable cover, if any,
        // is used as the placeholder, with the same 18/1 rounding.
        if (coverUri != null) {
            Picasso.get()
                    .load(coverUri)
                    .placeholder(R.drawable.galleryimg_bg)
                    .fit()
                    .transform(new RoundedTransformation(18, 1))
                    .into(holder.imageViewAlbumPlaceHolder);
        } else {

            Drawable coverDrawableUri = arrayList.get(i).getDrawableCoverUri();

            if (coverDrawableUri != null) {
                Picasso.get()
                        .load(coverUri)
                        .placeholder(coverDrawableUri)
                        .fit()
                        .transform(new RoundedTransformation(18, 1))
                        .into(holder.imageViewAlbumPlaceHolder);
            }
        }


        // The highlight compares against the constructor's selectedAlbumId, which never changes,
        // so it does not follow later taps.
        if (selectedAlbumId == bucket.getId()) {

            previousAlbumId = selectedAlbumId;
            previousAlbumName = selectedAlbumName;

            holder.linearLayoutAlbum.setBackground(mContext.getResources().getDrawable(R.drawable.drawable_album_selected));
            holder.linearLayoutDot.setVisibility(View.VISIBLE);

        } else {
            holder.linearLayoutAlbum.setBackground(mContext.getResources().getDrawable(R.drawable.drawable_album_unselected));
            holder.linearLayoutDot.setVisibility(View.INVISIBLE);
        }

        // The position goes into the tag so that ClickListener can find the album. Rebinding a
        // reused row overwrites it with the new position.
        holder.linearLayoutAlbum.setTag(Integer.valueOf(i));
        holder.linearLayoutAlbum.setOnClickListener(new ClickListener());

        return view;
    }

    private String getImageCountText(PhoneAlbum bucket) {

        // The preference file is looked up on every call, once per bound row.
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("ly.kite.instagramphotopicker.PREFERENCE_FILE", Context.MODE_PRIVATE);

        String imageCountText = "";

        // For id 54321 the label is empty when an access token is stored, and the not_connected
        // string when none is.
        if (bucket.getId() == 54321) {

            String accessToken = mSharedPreferences.getString("ly.kite.instagramphotopicker.PREFERENCE_ACCESS_TOKEN", null);

            if (accessToken != null) {
                imageCountText = "";
            } else {
                imageCountText = mContext.getString(R.string.not_connected);
            }

        } else if (bucket.getId() == 98765) {

            // For id 98765 with a stored token, the label is the stored FACEBOOK_PHOTOS_COUNT. For
            // example, a stored 12 gives "12".
            String fbaccessToken = mSharedPreferences.getString("ly.kite.instagramphotopicker.PREFERENCE_FB_ACCESS_TOKEN", null);

            if (fbaccessToken != null) {
                int facebookPhotosCount = SharePreference.getInt(mContext, "FACEBOOK_PHOTOS_COUNT");
                imageCountText = String.valueOf(facebookPhotosCount);
            } else
                imageCountText = mContext.getString(R.string.not_connected);

        } else if (bucket.getId() == 56789) {

            // For id 56789, a non-empty stored account hides the label but still sets it to
            // GOOGLE_ALBUM_COUNT. With no account the label is shown with the not_connected text.
            String google_sign_in_account = SharePreference.getdata(mContext, "GOOGLE_SIGN_IN_ACCOUNT");

            if (!AppUtil.isStringEmpty(google_sign_in_account)) {

                holder.textViewAlbumImageCount.setVisibility(View.INVISIBLE);
                int totalGoogleAlbumImagesCount = SharePreference.getInt(mContext, "GOOGLE_ALBUM_COUNT");
                imageCountText = String.valueOf(totalGoogleAlbumImagesCount);
            } else {
                holder.textViewAlbumImageCount.setVisibility(View.VISIBLE);
                imageCountText = mContext.getString(R.string.not_connected);
            }

        } else {
            // Any other album shows the size of its photo list, so 40 photos give "40". Both
            // branches and the catch produce the same text.
            try {
                if (bucket.getName().equalsIgnoreCase(mContext.getString(R.string.allPhotos))) {
                    imageCountText = String.valueOf(bucket.getAlbumPhotos().size());
                } else {
                    imageCountText = String.valueOf(bucket.getAlbumPhotos().size());
                }
            } catch (Exception e) {
                imageCountText = String.valueOf(bucket.getAlbumPhotos().size());
            }
        }

        return imageCountText;
    }

    /**
     * No row view is recycled, so a view never comes back to another row, whatever the list size
     * is when the adapter is set or later.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }


    public class ViewHolder {
        TextView textViewAlbumName;
        TextView textViewAlbumImageCount;
        LinearLayout linearLayoutAlbum;
        LinearLayout linearLayoutDot;
        ImageView imageViewAlbumPlaceHolder;
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            // Only the album layout's id is handled. A tap on any other view does nothing.
            switch (view.getId()) {

                case R.id.linearLayoutAlbum:
                    // The position stored by getView when this row was last bound.
                    int tagPosition = (Integer) view.getTag();

                    Log.d("*****", " " + selectedAlbumId + " ," + selectedAlbumName);

                    // The count is read from the label as displayed, so the listener may receive
                    // an empty string or the not_connected text rather than a number.
                    TextView textView = view.findViewById(R.id.textViewAlbumImageCount);
                    String selectedCount = textView.getText().toString();

                    // Only the tapped row's background changes. Other rows keep theirs until
                    // getView binds them again.
                    view.setBackground(mContext.getResources().getDrawable(R.drawable.drawable_album_selected));

                    // The listener is called before socialMedia is updated, so it still sees the
                    // previous value.
                    listener.onListRowClick(arrayList.get(tagPosition),
                            arrayList.get(tagPosition).getName(), selectedCount);

                    // These names are compared exactly and with case, unlike the case-insensitive
                    // allPhotos check in getImageCountText.
                    if (arrayList.get(tagPosition).getName().equals("Google")
                            || arrayList.get(tagPosition).getName().equals("Instagram")
                            || arrayList.get(tagPosition).getName().equals("Facebook")) {
                        MainGalleryFragment.socialMedia = arrayList.get(tagPosition).getName();
                    } else {
                        MainGalleryFragment.socialMedia = "";
                    }

                    break;
            }
        }
    }

    /**
     * Returns 0 until the selected row has been bound, and keeps that id even after other rows are
     * tapped.
     */
    public long getPreviousAlbumId() {
        return this.previousAlbumId;
    }

    public String getPreviousAlbumName() {
        return this.previousAlbumName;
    }

    /**
     * Receives the tapped album, its name and the count label text exactly as it was displayed.
     */
    public interface MemberListListener {
        void onListRowClick(PhoneAlbum phoneAlbum, String albumName, String albumImageCount);
    }

}
