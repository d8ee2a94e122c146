/*
 * Hosts the payment screen. The static start method packs booking, wallet and screen-type extras
 * into an Intent, and onCreate reads the same keys back to build a PaymentView and a
 * PaymentPresenter backed by a PaymentModel. The view is attached to the activity and set as
 * content before the presenter is created. The presenter is started in each onStart. In onDestroy
 * the activity is removed from the transition manager and the presenter's stopAll runs before the
 * superclass teardown.
 */
package com.mitabex.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.mitabex.R;
import com.mitabex.limoHome.data.BookInfo;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.TransitionHelper;

public class PaymentActivity extends AppCompatActivity {

    /**
     * Null until onCreate builds it, so onStart and onDestroy check for null before using it.
     */
    private PaymentContract.Presenter presenter;

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        Intent intent = getIntent();
        // screenType falls back to 1 when the extra is missing. The presenter reads it with the
        // same default, so the view and presenter get the same value.
        PaymentView view = new PaymentView(this, intent.getIntExtra("screenType", 1));
        view.attachActivity(this);
        setContentView(view);
        presenter = new PaymentPresenter(new PaymentModel(this), view,
                (BookInfo) intent.getSerializableExtra("book_info"), intent.getIntExtra("screenType", 1)
                , intent.getDoubleExtra("wallet_amt", 0), intent.getStringExtra("advance_trip_details_value"), intent.getBooleanExtra("isAirportType", false));
    }

    @Override
    protected void onStart () {
        super.onStart();
        if (presenter != null)
            presenter.start();
    }

    /**
     * The extra keys written here must match the keys onCreate reads. If they are absent there,
     * wallet_amt falls back to 0 and isAirportType to false.
     */
    public static void start (Activity activity, int screenType, BookInfo bookInfo, double wallet_amt, View transView, String advance_trip_details_value, boolean isAirportType) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("screenType", screenType);
        intent.putExtra("book_info", bookInfo);
        intent.putExtra("wallet_amt", wallet_amt);
        intent.putExtra("advance_trip_details_value", advance_trip_details_value);
        intent.putExtra("isAirportType", isAirportType);
        // A shared-element transition on the toolbar title is used only when
        // TaxiUtil.isLollipopHigher() is true and a view was passed. Otherwise the activity starts
        // plainly.
        if (TaxiUtil.isLollipopHigher() && transView != null) {
            activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    TransitionHelper.createSafeTransitionParticipants(activity, false, new Pair<>((transView), activity.getString(R.string.trans_tool_bar_title)))).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy () {
        TransitionHelper.removeActivityFromTransitionManager(this);
        if (presenter != null)
            presenter.stopAll();
        super.onDestroy();
    }
}
