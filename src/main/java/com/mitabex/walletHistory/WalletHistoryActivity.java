/*
 * Hosts the wallet history screen. onCreate reads an optional cached server response from the
 * launching intent, builds the view, and wires the view to a presenter and a model before starting
 * the presenter. The static start method launches the screen, passing that response only when it
 * is non-empty and using a shared-element transition where possible.
 */
package com.mitabex.walletHistory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.mitabex.R;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.TransitionHelper;

/**
 * Wallet History Screen Activity
 */

public class WalletHistoryActivity extends AppCompatActivity {

    private WalletHistoryContract.Presenter presenter;
    private String walletInitialResponse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaxiUtil.setupWindowAnimations(getWindow(),this);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Stays null when the extra is absent, and the presenter then requests the first page
            // from the server instead of parsing this string.
            walletInitialResponse = extras.getString("Wallet_Intial_response");
        }

        WalletHistoryView walletHistoryView = new WalletHistoryView(this);
        // Attached before the presenter is created, because the view's dialogs, adapter and back
        // button use this activity.
        walletHistoryView.attachActivity(WalletHistoryActivity.this);
        setContentView(walletHistoryView);

        presenter = new WalletHistoryPresenter(new WalletHistoryModel(this),
                walletHistoryView,walletInitialResponse);
        presenter.start();

    }

    /**
     * Starts a new instance of {@link WalletHistoryActivity}.
     *
     * @param activity     deliver the activity instance.
     * @param ivMenu       used for view transition.
     * @param walletIntial deliver the wallet initial response.
     */
    public static void start(Activity activity, View ivMenu, String walletIntial) {
        Intent intent = new Intent(activity, WalletHistoryActivity.class);

        // walletIntial must not be null, since equalsIgnoreCase is called on it. An empty string
        // adds no extra, which makes onCreate fetch from the server.
        if (!walletIntial.equalsIgnoreCase("")){
            Bundle extras = new Bundle();
            extras.putString("Wallet_Intial_response", walletIntial);
            intent.putExtras(extras);
        }

        if (TaxiUtil.isLollipopHigher() && ivMenu != null) {

            Pair<View, String>[] pairs = TransitionHelper.createSafeTransitionParticipants(activity, false,
                    new Pair<>(ivMenu, activity.getString(R.string.trans_tool_bar_title)));

            ActivityOptionsCompat transitionActivityOptions =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairs);
            activity.startActivity(intent, transitionActivityOptions.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the transition helper before the superclass tears it down.
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
