/*
 * Shows a two-row list of payment methods, card and wallet, each with an icon, and opens the
 * matching screen when a row is tapped. The static start() launches the screen, with a
 * shared-element transition when it can. onCreate turns the parallel label and icon arrays into
 * maps keyed "name" and "image" and binds them through a SimpleAdapter. onItemClick then maps the
 * tapped row position to a screen. The row order set in onCreate, the icon array and the positions
 * in onItemClick must all agree.
 */
package com.mitabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.mitabex.Widgets.FontTextView;
import com.mitabex.payment.PaymentActivity;
import com.mitabex.util.NC;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.TransitionHelper;
import com.mitabex.wallet.WalletActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PaymentSelectionActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private FontTextView txtCardSel, txtWalletSel;

    ArrayAdapter<String> paymentListAdapter;
    private String[] paymentListArray;
    /**
     * Icons by row position. onCreate reads this array and paymentListArray with one index, so
     * both must keep the same length and order: card at 0, wallet at 1.
     */
    private int[] paymentTypeImages = {R.drawable.ic_credit_card_selection, R.drawable.ic_wallet};
    private ListView paymentList;
    private FontTextView title_payment_selection;

    public static void start(Activity activity, View sharedView) {
        Intent intent = new Intent(activity, PaymentSelectionActivity.class);
        // The scene transition is used only when TaxiUtil.isLollipopHigher() holds and a shared
        // view is given; with a null view the screen opens plainly. The pair tags the shared view
        // with the trans_tool_bar_title name, so the started screen must give its matching view
        // that same transition name.
        if (TaxiUtil.isLollipopHigher() && sharedView != null) {
            Pair<View, String> pair = new Pair<>(sharedView, activity.getString(R.string.trans_tool_bar_title));
            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(activity, TransitionHelper.createSafeTransitionParticipants(activity, false, pair));
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.activity_payment_selection);

        paymentList = findViewById(R.id.payment_list);
        txtCardSel = findViewById(R.id.card_sel);
        txtWalletSel = findViewById(R.id.wallet_sel);
        findViewById(R.id.ic_back).setOnClickListener(this);

        // Row labels in row order; entry i pairs with paymentTypeImages[i] in the loop below.
        paymentListArray = new String[]{NC.getResources().getString(R.string.credit_or_debit_card), NC.getResources().getString(R.string.wallet)};
        title_payment_selection = findViewById(R.id.title_payment_selection);
        title_payment_selection.setText(NC.getResources().getString(R.string.payment_method));

        ArrayList list = new ArrayList();
        for (int i = 0; i < paymentListArray.length; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("name", paymentListArray[i]);
            // The drawable id is stored as text because SimpleAdapter binds a String to an
            // ImageView, parsing it as an integer resource id and calling setImageResource with
            // it.
            map.put("image", paymentTypeImages[i] + "");
            list.add(map);
        }

        // from and to pair up by index: "image" fills payment_img and "name" fills payment_type in
        // item_payment_list.
        String[] from = new String[]{"image", "name"};
        int[] to = {R.id.payment_img, R.id.payment_type};

        SimpleAdapter adapter = new SimpleAdapter(PaymentSelectionActivity.this, list, R.layout.item_payment_list, from, to);
        paymentList.setAdapter(adapter);
        paymentList.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions follow the row order built in onCreate: 0 opens card payment, 1 opens the
        // wallet, and any other position does nothing. Both screens get the back icon as their
        // shared view.
        switch (position) {
            case 0:
                PaymentActivity.start(PaymentSelectionActivity.this, TaxiUtil.FROM_HOME_SCREEN, null, 0.0, findViewById(R.id.ic_back), "", false);
                break;
            case 1:
                WalletActivity.start(PaymentSelectionActivity.this, findViewById(R.id.ic_back));
                break;
        }
    }
}
