/*
 * Hosts the wallet screen. onCreate builds a WalletView, gives it this activity, and wires a
 * WalletPresenter over a WalletModel. onResume calls presenter.start, so wallet data reloads each
 * time the screen comes back. The static start method opens the screen, with a shared-element
 * transition when it can.
 */
package com.mitabex.wallet;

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

public class WalletActivity extends AppCompatActivity {

    private WalletContract.Presenter presenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        WalletView walletView = new WalletView(this);
        // The view needs the activity before the presenter starts, because its dialogs, toasts,
        // colors and navigation all use it.
        walletView.attachActivity(this);
        setContentView(walletView);
        presenter = new WalletPresenter(new WalletModel(this), walletView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(presenter != null){
            presenter.start();
        }
    }

    public static void start(Activity from, View sharedView) {
        Intent starter = new Intent(from, WalletActivity.class);
        // A scene transition is used only when TaxiUtil.isLollipopHigher() holds and a shared view
        // is given; otherwise the screen opens plainly.
        if (TaxiUtil.isLollipopHigher() && sharedView != null) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(from,
                    TransitionHelper.createSafeTransitionParticipants(from, false,
                            new Pair<>(sharedView, from.getString(R.string.trans_tool_bar_title))));
            from.startActivity(starter, options.toBundle());
        } else {
            from.startActivity(starter);
        }
    }

    @Override
    protected void onDestroy() {
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }
}
