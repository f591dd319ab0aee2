/*
 * Binds a Vector of PhoneAlbum entries to rows that show each album's name, a count or connection
 * label, a rounded cover image, and a highlight for the album whose id was passed in. getView
 * reuses rows through a ViewHolder kept in each view's tag. Every bind also stores the row
 * position as a tag on the album layout, so the shared ClickListener can find the album again. A
 * tap highlights the tapped row and hands the album's id, object, name and displayed label to the
 * MemberListListener given at construction.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.RoundedTransformation;
import com.dorrevex.universalapp.model.screen.PhoneAlbum;
import com.squareup.picasso.Picasso;

import java.util.Vector;

public class FbGalleryImageAdapter extends BaseAdapter {

    private final Vector<PhoneAlbum> arrayList;
    Context mContext;
    /**
     * Fixed at construction, so every rebind draws the highlight from this id alone, whatever was
     * tapped since.
     */
    private final long selectedAlbumId;
    private String selectedAlbumName = "";
    LayoutInflater inflater;
    /**
     * Shared by all getView calls; it only holds the holder of the row being bound at that moment.
     */
    ViewHolder holder;
    private final MemberListListener listener;

    public FbGalleryImageAdapter(Context context, Vector<PhoneAlbum> arrayList, long id, String selected_album, MemberListListener listener) {
        mContext = context;

        this.arrayList = arrayList;
        selectedAlbumId = id;
        selectedAlbumName = selected_album;

        inflater = LayoutInflater.from(mContext);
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A null view means a new row: inflate it, look up its children once and load the two
        // fonts from assets. Recycled rows keep their fonts, so only this path pays for the asset
        // reads.
        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.gallery_album_item, null);

            holder.textViewAlbumName = view.findViewById(R.id.textViewAlbumName);
            holder.textViewAlbumImageCount = view.findViewById(R.id.textViewAlbumImageCount);
            holder.imageViewAlbumPlaceHolder = view.findViewById(R.id.imageViewAlbumPlaceHolder);
            holder.linearLayoutAlbum = view.findViewById(R.id.linearLayoutAlbum);
            holder.linearLayoutDot = view.findViewById(R.id.linearLayoutDot);

            Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSans-Bold.ttf");
            Typeface typefaceRegular = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSans-Regular.ttf");

            holder.textViewAlbumName.setTypeface(typeface);
            holder.textViewAlbumImageCount.setTypeface(typefaceRegular);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        PhoneAlbum phoneAlbum = arrayList.get(i);

        holder.textViewAlbumName.setText(phoneAlbum.getName());

        String imageCountText = getImageCountText(phoneAlbum);

        holder.textViewAlbumImageCount.setText(imageCountText);
        holder.imageViewAlbumPlaceHolder.setTag(i);

        String uri = arrayList.get(i).getCoverUri();

        // A cover URI takes priority; Picasso shows the background drawable while loading, scales
        // to the view and rounds the corners.
        if (uri != null) {

            Picasso.get()
                    .load(uri)
                    .placeholder(R.drawable.galleryimg_bg)
                    .fit()
                    .transform(new RoundedTransformation(18, 1))
                    .into(holder.imageViewAlbumPlaceHolder);
        } else {

            // Without a URI the album's drawable becomes the placeholder. Picasso makes no request
            // for a null path and only shows the placeholder, so this drawable is what appears.
            Drawable drawable = arrayList.get(i).getDrawableCoverUri();

            if (drawable != null) {
                Picasso.get().load(uri)
                        .placeholder(drawable)
                        .fit()
                        .transform(new RoundedTransformation(18, 1))
                        .into(holder.imageViewAlbumPlaceHolder);
            }
        }

        // Both branches set the background and the dot, because a recycled row may carry the other
        // state.
        if (selectedAlbumId == phoneAlbum.getId()) {
            holder.linearLayoutAlbum.setBackground(mContext.getResources().getDrawable(R.drawable.drawable_album_selected));
            holder.linearLayoutDot.setVisibility(View.VISIBLE);
        } else {
            holder.linearLayoutAlbum.setBackground(mContext.getResources().getDrawable(R.drawable.drawable_album_unselected));
            holder.linearLayoutDot.setVisibility(View.INVISIBLE);
        }

        holder.linearLayoutAlbum.setTag(i);
        holder.linearLayoutAlbum.setOnClickListener(new ClickListener());

        return view;
    }

    /**
     * imageCountText is the label the row displayed, so for the connection album it is the
     * connected or not-connected text rather than a count.
     */
    public interface MemberListListener {
        void onFbAlbumItemClick(long albumId, PhoneAlbum phoneAlbum, String albumName, String imageCountText);
    }

    public class ViewHolder {
        TextView textViewAlbumName, textViewAlbumImageCount;
        ImageView imageViewAlbumPlaceHolder;
        LinearLayout linearLayoutAlbum;
        LinearLayout linearLayoutDot;
    }

    /**
     * For the special id the label reports whether an access token is stored in a private
     * preferences file. Otherwise it joins the count and the photo string with no separator: a
     * count of 3 gives "3" followed by the plural string, while 1 and 0 both take the singular.
     */
    private String getImageCountText(PhoneAlbum phoneAlbum) {

        String imageCountText = "";

        SharedPreferences mPrefs = mContext.getSharedPreferences("ly.kite.instagramphotopicker.PREFERENCE_FILE", Context.MODE_PRIVATE);
        // A missing key yields null, which selects the not-connected label below.
        String sToken = mPrefs.getString("ly.kite.instagramphotopicker.PREFERENCE_ACCESS_TOKEN", null);
        // This album id shows the connection state instead of a photo count
        if (phoneAlbum.getId() == 54321) {
            imageCountText = (sToken != null) ? mContext.getString(R.string.connected) : mContext.getString(R.string.not_connected);
        } else {

            String textPhoto = mContext.getString(R.string.fb_photo);
            if (phoneAlbum.getCount() > 1) {
                textPhoto = mContext.getString(R.string.fb_photos);
            }

            int count = phoneAlbum.getCount();

            imageCountText = count + textPhoto;
        }
        return imageCountText;
    }


    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linearLayoutAlbum:

                    int i = (int) v.getTag();
                    // Only this row's background changes here; other rows keep theirs until they
                    // are rebound.
                    v.setBackground(mContext.getResources().getDrawable(R.drawable.drawable_album_selected));

                    // findViewById searches v's descendants, so the count TextView must sit inside
                    // the album layout for this lookup to work.
                    TextView textViewImageCount = v.findViewById(R.id.textViewAlbumImageCount);
                    String selectedAlbumCount = textViewImageCount.getText().toString();
                    final long selectedAlbumId = arrayList.get(i).getId();
                    listener.onFbAlbumItemClick(selectedAlbumId, arrayList.get(i), arrayList.get(i).getName(), selectedAlbumCount);

                    break;
            }
        }
    }
}
