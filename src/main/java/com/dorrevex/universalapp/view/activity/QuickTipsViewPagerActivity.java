/*
 * Runs a tip carousel whose pages are plain centred TextViews built from the TIPS string
 * resources, one page per entry. The Next button moves forward one page at a time and, on the last
 * page, calls endTour. The page listener keeps the button label in step with the page, including
 * when the user swipes instead of tapping.
 */
package com.dorrevex.universalapp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.SharePreference;

/**
 * The tour pages, shown in onboarding (extra "KEY_FROM" true) and replayed from the quick tips.
 * At the end, onboarding is marked completed and MainActivity opens; a replay returns RESULT_OK.
 */
public class QuickTipsViewPagerActivity extends AppCompatActivity {

    /**
     * The page count and the index of the last page come from this array, so adding an entry adds
     * a page.
     */
    private static final int[] TIPS = {R.string.query_first_ans, R.string.query_second_ans, R.string.query_third_ans};
    private ViewPager mPager;
    private Button mNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_tips_view_pager);
        mPager = findViewById(R.id.quick_tips_pager);
        mNext = findViewById(R.id.quick_tips_next);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TIPS.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                TextView page = new TextView(QuickTipsViewPagerActivity.this);
                page.setText(TIPS[position]);
                page.setGravity(Gravity.CENTER);
                // The padding values are raw pixels, not dp, so the space looks smaller on denser
                // screens.
                page.setPadding(48, 48, 48, 48);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three tips, position 2 shows the done label, and swiping back to 1 restores
                // Next; this listener does not run for the first page, which keeps the label from
                // the layout.
                mNext.setText(position == TIPS.length - 1 ? R.string.tour_done : R.string.label_next);
            }
        });
        mNext.setOnClickListener(view -> {
            // With three tips, index 1 advances to 2, and a tap at index 2 ends the tour.
            if (mPager.getCurrentItem() < TIPS.length - 1) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            } else {
                endTour();
            }
        });
    }

    private void endTour() {
        if (getIntent().getBooleanExtra("KEY_FROM", false)) {
            SharePreference.putBoolean(getBaseContext(), "IS_ONBOARDING_COMPLETED", true);
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes any activities above an existing MainActivity in the task, so Back
            // does not return to the tour.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        } else {
            setResult(RESULT_OK);
        }
        // Runs in both branches, so the tour screen always closes after endTour.
        finish();
    }
}
