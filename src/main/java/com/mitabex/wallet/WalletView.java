/*
 * Draws the wallet screen as a FrameLayout and acts as the contract's View. getWallet fills the
 * balance ticker, the three preset-amount buttons and the amount field from the server's detail
 * object, putting the session currency in front of each. A text watcher puts the currency prefix
 * back whenever it is lost and enables Add Money only for a positive amount. Each click passes
 * through onClick, which first restyles the preset buttons, then goes back, opens payment, or asks
 * the presenter for history, whose result comes back through setDataOfWalletHistory.
 */
package com.mitabex.wallet;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.mitabex.R;
import com.mitabex.Widgets.FontButton;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.features.CToast;
import com.mitabex.payment.PaymentActivity;
import com.mitabex.util.AppController;
import com.mitabex.util.CL;
import com.mitabex.util.NC;
import com.mitabex.util.NetworkStatus;
import com.mitabex.util.ShowToast;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.Utility;
import com.mitabex.walletHistory.WalletHistoryActivity;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletView extends FrameLayout implements WalletContract.View,View.OnClickListener{

    private boolean isAttached;
    private WalletContract.Presenter presenter;
    private TickerView txtWalletTotalAmt;
    private Dialog mDialog;
    /**
     * getWallet shows one of these two card backgrounds at a time, depending on whether a last
     * recharge date exists.
     */
    private View cardBgLay, cardBlackBgLay;
    private FontTextView txtLastRechargeDate, wallet_desc, add_wallet_desc;
    private WalletActivity activity;
    private LinearLayout walletHistoryLay;
    /**
     * Holds the clicked history label, so that the history screen, opened later from the response
     * callback, can use it as its shared view.
     */
    private View forMoveToNextScreen;
    private AppCompatEditText edtWallAmt;
    private FontButton btnWallet1, btnWallet2, btnWallet3, btnAddMoney;
    /**
     * Empty until getWallet sets it. The amount field's watcher and the Add Money click both strip
     * it from the text.
     */
    private String currency = "";

    public WalletView(@NonNull Context context) {
        super(context);
        init();
    }

    private void init(){
        // Passing this as the root attaches the layout's views directly to this FrameLayout, so
        // the findViewById calls below search it.
        inflate(getContext(), R.layout.activity_wallet, this);
        walletHistoryLay = findViewById(R.id.wallet_history_lay);
        btnWallet1 = findViewById(R.id.btn_wallet_1);
        btnWallet2 = findViewById(R.id.btn_wallet_2);
        btnWallet3 = findViewById(R.id.btn_wallet_3);
        btnAddMoney = findViewById(R.id.btn_add_money);
        edtWallAmt = findViewById(R.id.edt_wallet_amt_input);
        cardBgLay = findViewById(R.id.card_bg_lay);
        cardBlackBgLay = findViewById(R.id.card_black_lay);
        txtWalletTotalAmt = findViewById(R.id.wallet_total_amt);
        txtWalletTotalAmt.setTypeface(AppController.getInstance().getTypeFace(1));
        txtLastRechargeDate = findViewById(R.id.last_recharge_date);
        wallet_desc = findViewById(R.id.wallet_desc);
        add_wallet_desc = findViewById(R.id.add_wallet_desc);
        txtLastRechargeDate.setText(NC.getString(R.string.last_recharged_date));
        wallet_desc.setText(NC.getString(R.string.wallet_desc));
        add_wallet_desc.setText(NC.getString(R.string.add_wallet_desc));
        btnAddMoney.setText(NC.getString(R.string.add_money));
        FontTextView txtWalletHistory = findViewById(R.id.txt_wallet_history);
        txtWalletHistory.setText(NC.getString(R.string.wallet_history));

        findViewById(R.id.ic_back).setOnClickListener(this);
        findViewById(R.id.txt_wallet_history).setOnClickListener(this);
        btnWallet1.setOnClickListener(this);
        btnWallet2.setOnClickListener(this);
        btnWallet3.setOnClickListener(this);
        btnAddMoney.setOnClickListener(this);

        edtWallAmt.setTextColor(CL.getColor(getContext(), R.color.btn_gradient_1));
        edtWallAmt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Index 1 is the first character after a one-character prefix, so with currency
                // "€", typing "€05" is rejected. Clearing the text re-enters the watcher, whose
                // afterTextChanged restores the prefix.
                if (edtWallAmt.getText().length() >= 2) {
                    if (edtWallAmt.getText().toString().charAt(1) == '0') {
                        ShowToast.center(activity, activity.getString(R.string.wallet_input_warn));
                        edtWallAmt.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Restoring the prefix calls setText, which runs this watcher again; the new text
                // starts with currency, so it does not loop.
                if (!editable.toString().startsWith(currency)) {
                    edtWallAmt.setText(currency);
                    Selection.setSelection(edtWallAmt.getText(), edtWallAmt.getText().length());
                }
                try {
                    // Strips the currency to get the bare number, and empty input becomes "0". For
                    // example, "€25" gives "25" and "€" alone gives 0.
                    String rideAmount = edtWallAmt.getText().toString().trim().replaceAll(currency, "").equalsIgnoreCase("") ? "0" : edtWallAmt.getText().toString().trim().replace(currency, "");

                    // Only a positive amount enables Add Money. Zero, empty input or unparsable
                    // input (-1 from parseDouble) disables it and clears the preset highlights.
                    if (parseDouble(rideAmount) > 0) {
                        btnAddMoney.setEnabled(true);
                        setGradientDrawable(btnAddMoney);
                    } else {
                        walletButtonReset(btnWallet1, btnWallet2, btnWallet3);
                        // wallet Amount 0
                        btnAddMoney.setEnabled(false);
                        // A grey background marks Add Money as disabled.
                        btnAddMoney.setBackgroundColor(CL.getColor(activity,R.color.md_grey_400));
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * null or empty input gives 0 and unparsable input gives -1, so callers treat both as an
     * amount that is not positive.
     */
    private double parseDouble(String strNumber) {
        if (strNumber != null && strNumber.length() > 0) {
            try {
                return Double.parseDouble(strNumber);
            } catch (Exception e) {
                return -1;// or some value to mark this field is wrong. or make a function validates field first
            }
        } else return 0;
    }

    @Override
    public void setPresenter(WalletContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void attachActivity(WalletActivity walletActivity) {
        this.activity = walletActivity;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttached = false;
    }

    /**
     * Multiplies by the display density and rounds, so 10 dp at density 2.0 gives 20 px. It reads
     * the activity, so attachActivity must have run.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * (activity.getResources().getDisplayMetrics().density));
    }

    @Override
    public void onClick(View view) {
        // Runs for every click before the switch. A preset click highlights that button and copies
        // its text into the amount field, which fires the watcher; any other click falls to the
        // default branch and resets all three presets.
        walletButtonSelectionSwap(view);
        switch (view.getId()) {

            case R.id.ic_back:
                activity.onBackPressed();
                break;

            case R.id.btn_add_money:
                // The progress dialog stays up while payment opens, and presenter.start closes it
                // on the next onResume.
                showDialog();
                // The amount is stripped of currency the same way as in the watcher, which enables
                // this button only when the amount is positive.
                PaymentActivity.start(activity, TaxiUtil.FROM_WALLET_SCREEN, null, Double.parseDouble(edtWallAmt.getText().toString().trim().replaceAll(currency, "").equalsIgnoreCase("") ? "0" : edtWallAmt.getText().toString().trim().replace(currency, "")), view,"", false);
                // Clearing the field fires the watcher, which puts the currency prefix back and
                // disables Add Money again.
                edtWallAmt.setText("");

                break;

            case R.id.txt_wallet_history:
                // The view is saved because the history response arrives later through a callback
                // that has no other access to it.
                forMoveToNextScreen = view;
                presenter.getIntialDataOfWalletHistory();
                break;
        }
    }

    void serverError(String message){
        // Posts to the main looper, so the toast shows on the UI thread whichever thread calls
        // this.
        new Handler(Looper.getMainLooper()).post(() -> CToast.ShowToast(activity, message));
    }
    @Override
    public void showMessage(int status, String message) {
        // status does not change the alert; every message gets the same titled dialog with an OK
        // button.
        Utility.alert_view(activity, "" + NC.getString(R.string.message), message
                , "" + NC.getString(R.string.ok), "");
    }

    @Override
    public void showDialog() {
        try {
            // The progress dialog is shown only when the device is online, and it cannot be
            // cancelled by the user.
            if (NetworkStatus.isOnline(activity)) {
                View progressView = View.inflate(activity, R.layout.progress_bar, null);
                mDialog = new Dialog(activity, R.style.dialogwinddow);
                mDialog.setContentView(progressView);
                mDialog.setCancelable(false);
                mDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void closeDialog() {
        try {
            // Does nothing if no dialog was ever created or it is already hidden, so start can
            // call it at any time.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setDataOfWalletHistory(boolean isSuccess, String result) {
        try {
            if (isSuccess) {
                JSONObject response = new JSONObject(result);
                if (response.getInt("status") == 1) {
                    WalletHistoryActivity.start(activity, forMoveToNextScreen, result);
                } else {
                    serverError(response.getString("message"));
                }
            } else {
                serverError(NC.getString(R.string.server_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The clicked preset gets white text and the gradient background, and the other two get the
     * outlined style.
     */
    private void walletButtonSelectionSwap(View view) {
        switch (view.getId()) {

            case R.id.btn_wallet_1:
                btnWallet1.setTextColor(CL.getColor(activity, R.color.white));
                setGradientDrawable(btnWallet1);

                setEdtWallAmt(btnWallet1.getText().toString());
                walletButtonReset(btnWallet2, btnWallet3);
                break;

            case R.id.btn_wallet_2:
                btnWallet2.setTextColor(CL.getColor(activity, R.color.white));
                setGradientDrawable(btnWallet2);

                setEdtWallAmt(btnWallet2.getText().toString());
                walletButtonReset(btnWallet1, btnWallet3);
                break;

            case R.id.btn_wallet_3:
                btnWallet3.setTextColor(CL.getColor(activity, R.color.white));
                setGradientDrawable(btnWallet3);

                setEdtWallAmt(btnWallet3.getText().toString());
                walletButtonReset(btnWallet1, btnWallet2);
                break;

            default:
                walletButtonReset(btnWallet1, btnWallet2, btnWallet3);
                break;

        }
    }

    /**
     * Builds the outlined look for presets that are not selected: white fill, a 3 px stroke in the
     * first gradient color, and 8 px corners.
     */
    private void setBackgroundChange(FontButton button){
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadii(new float[]{8, 8, 8, 8, 8, 8, 8, 8});
        shape.setColor(CL.getColor(activity, R.color.white));
        shape.setStroke(3, CL.getColor(activity, R.color.btn_gradient_1));
        button.setBackgroundDrawable(shape);
    }
    /**
     * getAdaptiveRippleDrawable does its own version check. startColor and endColor become the
     * gradient ends, and white becomes the ripple color.
     */
    private void setGradientDrawable(FontButton button){
        int startColor = CL.getColor(activity, R.color.btn_gradient_1);
        int endColor = CL.getColor(activity, R.color.btn_gradient_2);
        int pressedColor = CL.getColor(activity, R.color.white);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setBackground(getAdaptiveRippleDrawable(startColor, endColor, pressedColor));
        } else {
            button.setBackground(getAdaptiveRippleDrawable(startColor, endColor, pressedColor));
        }
    }
    /**
     * On Lollipop and later, returns a left-to-right gradient from normalColor to pressedColor
     * with 10 px corners, wrapped in a ripple of rippleColor bounded by getRippleMask. On older
     * versions, returns a state list of solid colors instead.
     */
    public static Drawable getAdaptiveRippleDrawable(int normalColor, int pressedColor, int rippleColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{normalColor, pressedColor});
            shape.setCornerRadius(10);
            return new RippleDrawable(ColorStateList.valueOf(rippleColor), shape, getRippleMask(rippleColor));
        } else {
            return getStateListDrawable(normalColor, pressedColor);
        }
    }
    /**
     * The mask is a rounded rectangle with radius 3 on all eight corner values, which limits where
     * the ripple draws.
     */
    private static Drawable getRippleMask(int color) {
        float[] outerRadii = new float[8];
        // 3 is radius of final ripple,
        // instead of 3 you can give required final radius
        Arrays.fill(outerRadii, 3);

        RoundRectShape r = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(r);
        shapeDrawable.getPaint().setColor(color);

        return shapeDrawable;
    }

    /**
     * Pressed, focused and activated states show pressedColor. The empty state set is added last
     * as the fallback, because StateListDrawable uses the first matching entry, and an earlier
     * empty set would match every state.
     */
    public static StateListDrawable getStateListDrawable(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{}, new ColorDrawable(normalColor));
        return drawable;
    }

    /**
     * Takes any number of buttons, so callers can reset one, two or all three presets.
     */
    private void walletButtonReset(FontButton... buttons) {
        for (FontButton button : buttons) {
            setBackgroundChange(button);
            button.setTextColor(CL.getColor(activity, R.color.btn_gradient_1));
        }
    }

    private void setEdtWallAmt(String amount) {
        edtWallAmt.setText(amount);
        // Moves the cursor to the end, so typing continues after the preset amount.
        edtWallAmt.setSelection(edtWallAmt.getText().length());
    }

    @Override
    public void getWallet(JSONObject jsonObject) {
        // The currency is stored before the field is set, so that the watcher strips the right
        // prefix when setText fires it.
        currency = presenter.getStringSession("Currency").trim();
        edtWallAmt.setText(presenter.getStringSession("Currency").trim());
        Selection.setSelection(edtWallAmt.getText(), edtWallAmt.getText().length());

        try {
            btnWallet1.setText(presenter.getStringSession("Currency").trim() + jsonObject.getString("wallet_amount1"));
            btnWallet2.setText(presenter.getStringSession("Currency").trim() + jsonObject.getString("wallet_amount2"));
            btnWallet3.setText(presenter.getStringSession("Currency").trim() + jsonObject.getString("wallet_amount3"));
            // Gives the ticker the digit character list, so changes in the balance animate through
            // numbers.
            txtWalletTotalAmt.setCharacterLists(TickerUtils.provideNumberList());
            txtWalletTotalAmt.setText(presenter.getStringSession("Currency").trim() + jsonObject.getString("passenger_wallet_amt"));
            // An empty recharge date shows the plain card and hides the date and history link;
            // otherwise the dark card, the date and the history link are shown. A missing key
            // throws, leaving these views unchanged.
            if (jsonObject.getString("last_wallet_recharge_date").equalsIgnoreCase("")) {
                txtLastRechargeDate.setVisibility(GONE);
                walletHistoryLay.setVisibility(GONE);
                cardBlackBgLay.setVisibility(GONE);
                cardBgLay.setVisibility(VISIBLE);
            } else {
                cardBlackBgLay.setVisibility(VISIBLE);
                cardBgLay.setVisibility(GONE);
                txtLastRechargeDate.setVisibility(VISIBLE);
                walletHistoryLay.setVisibility(VISIBLE);
                txtLastRechargeDate.setText(activity.getString(R.string.last_recharged_date) + " " + jsonObject.getString("last_wallet_recharge_date"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
