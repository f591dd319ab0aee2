/*
 * Inflates a no-connection layout into itself and exposes its try-again text view so the host can
 * attach the retry action. Both constructors run init, so the view works whether created in code
 * or from XML.
 */
package com.dorrevex.universalapp.view.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevex.universalapp.R;

import timber.log.Timber;

public class TermsSignupNoConnectionView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = TermsSignupNoConnectionView.class.getSimpleName();
    private TextView mTryAgain;

    public TermsSignupNoConnectionView(Context context) {
        super(context);
        init();
    }

    public TermsSignupNoConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // the cast holds.
        LinearLayout rootView = (LinearLayout) inflate(getContext(), R.layout.view_terms_signup_no_connection, this);
        mTryAgain = rootView.findViewById(R.id.view_terms_signup_no_connection_try_again);
    }

    public TextView getTryAgainButton() {
        return mTryAgain;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_terms_signup_no_connection_try_again) {
            Timber.d("try again clicked");
        }
    }
}
