package com.dorrevex.universalapp.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.adapter.GalleryImageAlbumAdapter;
import com.dorrevex.universalapp.controller.adapter.MainSelectedGalleryAdapter;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.controller.utilities.AndroidUtilities;
import com.dorrevex.universalapp.model.screen.Gallery;
import com.dorrevex.universalapp.model.screen.PhoneAlbum;
import com.dorrevex.universalapp.view.activity.BaseActivity;
import com.dorrevex.universalapp.view.activity.FindDeviceActivity;
import com.dorrevex.universalapp.view.activity.ImageDetailActivity;
import com.dorrevex.universalapp.view.activity.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Vector;

/**
 * The gallery page of the home screen: "All Photos", the device's photo folders and the social
 * sources as albums, and the chosen album's photos newest first in a grid that grows a page at a
 * time. A tap opens the photo; its check box adds it to the selection sent along.
 */
public class MainGalleryFragment extends Fragment implements BaseActivity.Messanger,
        GalleryImageAlbumAdapter.MemberListListener, MainSelectedGalleryAdapter.StaggeredGridClickListener {

    public static String socialMedia;
    private static final int PAGE_SIZE = 40;
    private static final int REQUEST_SETTINGS = 102;
    private final Vector<PhoneAlbum> albums = new Vector<>();
    private final ArrayList<Gallery> selectedImages = new ArrayList<>();
    private ArrayList<Gallery> images;
    private MainSelectedGalleryAdapter adapter;
    private PhoneAlbum selectedAlbum;
    private RecyclerView recyclerView;
    private ListView listViewAlbums;
    private TextView textViewSelectedAlbum;
    private boolean isLoading;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_gallery, container, false);
        textViewSelectedAlbum = view.findViewById(R.id.textViewSelectedAlbum);
        listViewAlbums = view.findViewById(R.id.listViewAlbums);
        recyclerView = view.findViewById(R.id.recyclerViewGallery);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                int[] last = ((StaggeredGridLayoutManager) rv.getLayoutManager()).findLastVisibleItemPositions(null);
                if (!isLoading && images.size() < selectedAlbum.getCount() && Math.max(last[0], last[1]) >= images.size() - 1) {
                    isLoading = true;
                    loadNextPage(adapter);
                }
            }
        });
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View child) {
                child.setOnClickListener(v -> openImageDetail(recyclerView.getChildAdapterPosition(v)));
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View child) {
            }
        });
        textViewSelectedAlbum.setOnClickListener(v -> toggleAlbumList());
        view.findViewById(R.id.imageViewSettings).setOnClickListener(v ->
                startActivityForResult(new Intent(getActivity(), SettingsActivity.class), REQUEST_SETTINGS));
        view.findViewById(R.id.imageViewPrinter).setOnClickListener(v ->
                getActivity().startActivity(new Intent(getActivity(), FindDeviceActivity.class)));
        reloadMedia();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) getActivity()).setPostman(this);
        // Set when a collage or a photo from the printer's camera was saved.
        if (Global.isGallaryNeedRefresh) {
            reloadMedia();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings report RESULT_OK after the social accounts were changed.
        if (requestCode == REQUEST_SETTINGS && resultCode == Activity.RESULT_OK) {
            reloadMedia();
        }
    }

    /**
     * The camera page has put the new photo first in Global's path list; its media-store scan may
     * not be done yet, so the list is used as it is.
     */
    public void refreshUiAfterImageCaptured() {
        buildAlbums(Global.getAllImagePath());
    }

    private void reloadMedia() {
        Global.isGallaryNeedRefresh = false;
        ArrayList<String> paths = AndroidUtilities.giveAllMedia();
        Global.setAllImagePath(paths);
        buildAlbums(paths);
    }

    /**
     * "All Photos", then one album per folder (ordered by its newest photo, id as the media
     * store's bucket id), then the social sources, whose ids and names the album adapter knows.
     */
    private void buildAlbums(ArrayList<String> paths) {
        albums.clear();
        selectedImages.clear();
        PhoneAlbum allPhotos = new PhoneAlbum(0, getString(R.string.allPhotos), null);
        LinkedHashMap<String, PhoneAlbum> folders = new LinkedHashMap<>();
        for (String path : paths) {
            Gallery gallery = new Gallery();
            gallery.setFilePath(path);
            File folder = new File(path).getParentFile();
            PhoneAlbum album = folders.get(folder.getPath());
            if (album == null) {
                album = new PhoneAlbum(folder.getPath().toLowerCase(Locale.ROOT).hashCode(), folder.getName(), null);
                folders.put(folder.getPath(), album);
            }
            album.getAlbumPhotos().add(gallery);
            allPhotos.getAlbumPhotos().add(gallery);
        }
        albums.add(allPhotos);
        albums.addAll(folders.values());
        albums.add(new PhoneAlbum(54321, "Instagram", getResources().getDrawable(R.drawable.galleryimg_bg)));
        albums.add(new PhoneAlbum(98765, "Facebook", getResources().getDrawable(R.drawable.galleryimg_bg)));
        albums.add(new PhoneAlbum(56789, "Google", getResources().getDrawable(R.drawable.galleryimg_bg)));
        showAlbum(allPhotos);
    }

    private void showAlbum(PhoneAlbum album) {
        selectedAlbum = album;
        textViewSelectedAlbum.setText(album.getName());
        listViewAlbums.setVisibility(View.GONE);
        isLoading = false;
        images = new ArrayList<>();
        adapter = new MainSelectedGalleryAdapter(getActivity(), images, this);
        recyclerView.setAdapter(adapter);
        addPage();
    }

    private void addPage() {
        int from = images.size();
        int to = Math.min(from + PAGE_SIZE, selectedAlbum.getCount());
        images.addAll(selectedAlbum.getAlbumPhotos().subList(from, to));
        adapter.notifyItemRangeInserted(from, to - from);
    }

    /**
     * The loader row stands at the end of the grid while the next page goes in. Both steps are
     * posted, as a scroll callback may not change the list; an album shown meanwhile has its own
     * adapter, so the old one is left alone.
     */
    private void loadNextPage(final MainSelectedGalleryAdapter pageAdapter) {
        recyclerView.post(() -> {
            pageAdapter.addLoading();
            recyclerView.post(() -> {
                pageAdapter.removeLoading();
                if (pageAdapter == adapter) {
                    addPage();
                    isLoading = false;
                }
            });
        });
    }

    private void toggleAlbumList() {
        if (listViewAlbums.getVisibility() == View.VISIBLE) {
            listViewAlbums.setVisibility(View.GONE);
        } else {
            // The adapter fixes its highlighted row when built, so it is built anew each time.
            listViewAlbums.setAdapter(new GalleryImageAlbumAdapter(getActivity(), albums, selectedAlbum.getId(),
                    selectedAlbum.getName(), this));
            listViewAlbums.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onListRowClick(PhoneAlbum phoneAlbum, String albumName, String albumImageCount) {
        showAlbum(phoneAlbum);
    }

    @Override
    public void handleCheckStatus(CheckBox cb) {
        Gallery gallery = (Gallery) cb.getTag();
        if (cb.isChecked()) {
            selectedImages.add(gallery);
        } else {
            selectedImages.remove(gallery);
        }
    }

    /**
     * Sends the tapped photo as a File under "imagepath", with the selection (the tapped photo
     * first when it is not selected) and the album name, which ImageDetailActivity needs with
     * that key.
     */
    private void openImageDetail(int position) {
        if (position == RecyclerView.NO_POSITION || images.get(position).isShowLoader()) {
            return;
        }
        Gallery gallery = images.get(position);
        ArrayList<Gallery> selected = new ArrayList<>(selectedImages);
        if (!selected.contains(gallery)) {
            selected.add(0, gallery);
        }
        Intent intent = new Intent(getActivity(), ImageDetailActivity.class);
        intent.putExtra("key", "imagepath");
        intent.putExtra("image", new File(gallery.getFilePath()));
        intent.putExtra("SELECTED_IMAGE", selected);
        intent.putExtra("SELECTED_BUCKET_NAME", selectedAlbum.getName());
        getActivity().startActivity(intent);
    }

    @Override
    public void onMessageReceived(int print, byte[] printerStatus) {
        // A photo from the printer's camera has been saved and scanned.
        if (print == Constants.RESPONSE_GET_IMAGE_FROM_SNAP) {
            reloadMedia();
        }
    }

    @Override
    public void onMessageBTDisconnected() {
    }
}
