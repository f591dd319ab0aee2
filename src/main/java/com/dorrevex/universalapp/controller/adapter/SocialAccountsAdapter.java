/*
 * Shows social accounts in a list, one row each with account name, user name and a toggle
 * reflecting whether the account is active. Binding sets the toggle while no listener is attached,
 * then tags the button with its row position and attaches a listener. That listener reads the tag
 * back, finds the account and reports the account name, position, new state and button to the
 * ToggleBtnClickListener given by the owner. refreshAdapter swaps the list contents in place and
 * redraws every row.
 */
package com.dorrevex.universalapp.controller.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.model.screen.social.SocialAccount;

import java.util.ArrayList;

public class SocialAccountsAdapter extends RecyclerView.Adapter<SocialAccountsAdapter.ViewHolder> {

    /**
     * The owner's callback, which gets every toggle change made by the user.
     */
    private final ToggleBtnClickListener clickListener;
    /**
     * The same list object the caller passed in; refreshAdapter clears and refills it, so the
     * caller sees those changes too.
     */
    private final ArrayList<SocialAccount> socialAccountList;

    private final Context context;

    public SocialAccountsAdapter(Context context, ToggleBtnClickListener clickListener, ArrayList<SocialAccount> socialAccountList) {

        this.clickListener = clickListener;
        this.context = context;
        this.socialAccountList = socialAccountList;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView accountName;
        TextView accountUserName;
        ToggleButton toggleButton;

        public ViewHolder(View view) {
            super(view);

            accountName = view.findViewById(R.id.tvSocialAccountName);
            accountUserName = view.findViewById(R.id.tvAccountUserName);
            toggleButton = view.findViewById(R.id.toggleBtnAccount);

            fontStyle();

        }

        /**
         * Runs once per holder creation, not on each bind; both text labels get the regular face.
         */
        private void fontStyle() {

            Typeface notoSansBold = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Bold.ttf");
            Typeface notoSansRegular = Typeface.createFromAsset(context.getAssets(), "fonts/NotoSans-Regular.ttf");

            accountName.setTypeface(notoSansRegular);
            accountUserName.setTypeface(notoSansRegular);

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent so layout params resolve, but not attached, since the
        // RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.share_setting_layout_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        SocialAccount socialAccount = socialAccountList.get(position);
        // A recycled row still holds the listener and tag of its earlier account; setting the
        // state is no user's toggle, so no listener hears it.
        holder.toggleButton.setOnCheckedChangeListener(null);
        holder.toggleButton.setChecked(socialAccount.isActive());
        holder.accountName.setText(socialAccount.getAccountName());
        holder.accountUserName.setText(socialAccount.getUserName());

        // The tag is the only link from the button back to its account, and it is rewritten on
        // each bind so a recycled button points at its new row.
        holder.toggleButton.setTag(position);
        holder.toggleButton.setOnCheckedChangeListener(new ClickListener());
    }


    @Override
    public int getItemCount() {
        return socialAccountList.size();
    }

    private class ClickListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The tag is always set in onBindViewHolder before this listener is attached, so the
            // cast finds an Integer.
            int toggleBtnClickedPosition =
                    (Integer) buttonView.getTag();

            String accountName = socialAccountList.get(toggleBtnClickedPosition).getAccountName();
            // The button itself is passed along so the callee has the exact view whose state
            // changed.
            clickListener.handleToggleBtnClick(accountName,
                    toggleBtnClickedPosition, isChecked, buttonView);

        }
    }

    public interface ToggleBtnClickListener {
        void handleToggleBtnClick(String accountName, int position, boolean isChecked, CompoundButton checkBox);
    }

    public void refreshAdapter(ArrayList<SocialAccount> updatedList) {

        // If updatedList is this same list object, clear() empties it first and addAll then adds
        // nothing, leaving zero rows.
        socialAccountList.clear();
        socialAccountList.addAll(updatedList);
        // Rebinds every row, which resets every toggle from the new isActive values.
        notifyDataSetChanged();
    }
}
