/*
 * Lists discovered Bluetooth devices with their name and the tail of their address, and draws the
 * selected entry with a highlighted background and a running loading animation. Selection lives in
 * each BluetoothDeviceInfo's flag. A tap marks the item and passes the device and position to
 * FindDeviceItemClickListener. setSelected moves the mark using an index stored in SharePreference
 * under "devicePosition", and setDisconnected clears every flag. Each selection change through
 * these two methods ends with notifyDataSetChanged, so rows redraw from the flags.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.model.screen.BluetoothDeviceInfo;

import java.util.ArrayList;

public class FindDeviceAdapter extends RecyclerView.Adapter<FindDeviceAdapter.MyViewHolder> {
    private final Context activityContext;
    /**
     * Assigned by each MyViewHolder constructor, so it is set before the first bind and shared by
     * all rows.
     */
    private Animation loading_animation;
    private ArrayList<BluetoothDeviceInfo> arrayList = new ArrayList<>();
    private final FindDeviceItemClickListener clickListener;
    private boolean status1;
    private Typeface typeFaceRegular;

    public FindDeviceAdapter(Context activityContext, ArrayList<BluetoothDeviceInfo> arrayList, FindDeviceAdapter.FindDeviceItemClickListener clickListener) {
        this.activityContext = activityContext;
        this.clickListener = clickListener;
        this.arrayList = arrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.find_device_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        BluetoothDevice bluetoothDevice = arrayList.get(position).getBluetoothDevice();

        holder.textViewDeviceName.setText(bluetoothDevice.getName());
        holder.textViewDeviceIdCount.setText(getMacAddressTail(bluetoothDevice.getAddress()));

        holder.linearLayoutAlbum.setTag(position);
        holder.linearLayoutAlbum.setOnClickListener(new ClickListener());

        // Both branches set the background and the loader visibility, because holders are recycled
        // between devices.
        if (arrayList.get(position).isSelected()) {
            holder.linearLayoutAlbum.setBackground(activityContext.getResources().getDrawable(R.drawable.drawable_album_selected));
            holder.linearLayoutLoading.setVisibility(View.VISIBLE);
            holder.imageViewLoader.startAnimation(loading_animation);
        } else {
            holder.linearLayoutAlbum.setBackground(activityContext.getResources().getDrawable(R.drawable.drawable_album_unselected));
            holder.linearLayoutLoading.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (AppUtil.isCollectionEmpty(arrayList)) {
            return 0;
        } else {
            return arrayList.size();
        }
    }

    /**
     * Moves the selection to pos. With two or more devices, it unmarks the row at the stored index
     * and saves pos as the new index. With one device, the stored index is left alone and only pos
     * is marked. Errors such as an out-of-range pos or a negative stored index are caught and
     * printed, and the flags stay as far as they got.
     */
    public void setSelected(int pos) {
        try {
            if (arrayList.size() > 1) {
                int position = SharePreference.getInt(activityContext, "devicePosition");

                // A stored index from an earlier, longer list has no row to unmark.
                if (position < arrayList.size()) {
                    arrayList.get(position).setSelected(false); // old selected change as unselected
                }

                SharePreference.putInt(activityContext, "devicePosition", pos);
            }

            arrayList.get(pos).setSelected(true); // new position change as selected

            notifyDataSetChanged();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the selection flag on every device and redraws. The stored index in SharePreference
     * is not changed here, so the next setSelected still unmarks from it.
     */
    public void setDisconnected() {
        try {
            Log.d("###", " Entered " + arrayList.size());

            for (int i = 0; i < arrayList.size(); i++) {
                BluetoothDeviceInfo info = arrayList.get(i);
                Log.d("###", " " + info.getBluetoothDevice().getName() + " " + true);
                info.setSelected(false);
            }
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the row selected in the model without notifying the adapter, so the row's look changes
     * only when rows are next rebound.
     */
    private BluetoothDevice GetDeviceInfo(int position) {
        arrayList.get(position).setSelected(true);

        return arrayList.get(position).getBluetoothDevice();
    }

    // Keeps only the last five characters of the address
    private String getMacAddressTail(String macAddress) {
        // Example: "AA:BB:CC:DD:EE:FF" has 17 characters, so the test i > 11 keeps indices 12 to
        // 16 and returns "EE:FF". An address of five characters or fewer is returned whole.
        StringBuilder builder = new StringBuilder();
        for (int i = 0, macAddressChars = macAddress.toCharArray().length; i < macAddressChars; i++) {
            char c = macAddress.toCharArray()[i];
            if (i > macAddressChars - 6) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linearLayoutAlbum:

                    // The tag is the bind-time position, used both to mark the item and as the
                    // position reported to the listener.
                    int i = (int) v.getTag();
                    BluetoothDevice bluetoothDevice = GetDeviceInfo(i);

                    clickListener.ConnectivityDeviceInfo(bluetoothDevice, i);

                    break;
            }
        }
    }

    public interface FindDeviceItemClickListener {
        void ConnectivityDeviceInfo(BluetoothDevice device, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewDeviceName, textViewDeviceIdCount;
        LinearLayout linearLayoutAlbum;
        LinearLayout linearLayoutConnected;
        LinearLayout linearLayoutLoading;
        ImageView imageViewLoader;

        public MyViewHolder(View view) {
            super(view);

            textViewDeviceName = view.findViewById(R.id.textViewDeviceName);
            textViewDeviceIdCount = view.findViewById(R.id.textViewDeviceIdCount);
            linearLayoutAlbum = view.findViewById(R.id.linearLayoutAlbum);
            linearLayoutConnected = view.findViewById(R.id.linearLayoutConnected);
            linearLayoutLoading = view.findViewById(R.id.linearLayoutLoading);
            imageViewLoader = view.findViewById(R.id.imageViewLoader);

            // The animation is loaded once per holder but stored in the adapter field, so each new
            // holder replaces the shared instance.
            loading_animation = AnimationUtils.loadAnimation(activityContext, R.anim.loading);
            fontStyle();
        }

        private void fontStyle() {
            // Fonts are read from assets each time a holder is created, not on each bind.
            Typeface typeface = Typeface.createFromAsset(activityContext.getAssets(), "fonts/NotoSans-Bold.ttf");
            Typeface typefaceRegular = Typeface.createFromAsset(activityContext.getAssets(), "fonts/NotoSans-Regular.ttf");

            textViewDeviceName.setTypeface(typeface);
            textViewDeviceIdCount.setTypeface(typefaceRegular);


        }
    }
}
