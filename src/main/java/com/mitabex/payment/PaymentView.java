/*
 * Builds an Android payment screen as a FrameLayout: a list of saved cards, wallet and cash
 * toggles, an animated payable amount, and a full-screen dialog for adding a card. It forwards the
 * user's choices to a PaymentContract.Presenter and is driven back by the presenter through the
 * PaymentContract.View callbacks. The presenter fills the view through cardList, walletPayDetail
 * and showPayAmount. Those calls set the shared fields (the selection flags, the amount strings
 * and the adapter's selected card and CVV field) that the Next button later reads. The
 * constructor's screen type decides which controls appear and which presenter call Next makes.
 * setPresenter must run before attachActivity, because attachActivity starts the presenter only
 * when one is already set; the activity must be attached before any dialog or navigation.
 */
package com.mitabex.payment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.mitabex.PaymentSucessActivity;
import com.mitabex.R;
import com.mitabex.Receipt.ReceiptActivity;
import com.mitabex.Widgets.FontButton;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.Widgets.MonthYearPickerDialog;
import com.mitabex.data.CreditCardData;
import com.mitabex.limoHome.HomeActivity;
import com.mitabex.tripHistory.TripHistory;
import com.mitabex.util.AppController;
import com.mitabex.util.NC;
import com.mitabex.util.NetworkStatus;
import com.mitabex.util.SwipeToDeleteCallback;
import com.mitabex.util.Utility;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.ChangeText;
import com.transitionseverywhere.ChangeTransform;
import com.transitionseverywhere.TransitionManager;

import java.util.ArrayList;

/**
 * Serves as the single click listener for all of its own buttons and rows; onClick dispatches on
 * the clicked view's id.
 */
public class PaymentView extends FrameLayout implements PaymentContract.View, View.OnClickListener {

    /**
     * Host activity, null until attachActivity runs; the dialogs, alerts, the fragment manager and
     * the navigation calls all use it.
     */
    private PaymentActivity activity;
    private PaymentContract.Presenter presenter;
    private RecyclerView cardRv;
    private boolean isAttached;
    /**
     * Rebuilt on each non-empty cardList call and set to null when the card section is shown
     * without cards; the Next paths use a null adapter to mean no card is available.
     */
    private Adapter adapter;
    private Dialog addCardDialog;
    private CardView noCardCv;
    private Button nextBtn;
    /**
     * Time of the last accepted add-card tap, on the elapsedRealtime clock, for the one-second
     * debounce in onClick.
     */
    private long lastClickTime;
    private FontTextView descTv,titleTv;
    private TickerView advTv;
    /**
     * Brand index written by CardImageTextWatcher as the card number is typed and sent with the
     * new card; 0 when no pattern matches.
     */
    private int cardType = 0;
    private FrameLayout noCardLay;
    private FontTextView txt_wallet_money,txt_no_pay,txt_pay_desc;
    private View line;
    private LinearLayout walletLay,cashLay,cardLay,cashWalletLay;
    private FontTextView cashDesc;
    private TickerView txtWalletAmt;
    /**
     * Each flag holds 1 for selected and 0 for not, and is passed as-is to the presenter calls.
     */
    private int walletSelected=0,cashSelected=0;
    /**
     * The four amount strings come from showPayAmount and walletPayDetail and are shown with the
     * session currency prefix; the Next paths parse remainingAmt as a double, treating an empty
     * string as "0".
     */
    private String originalAmt = "";
    private String remainingAmt = "";
    private String remainingWalletAmt = "";
    private String originalWalletAmt = "";
    /**
     * Fixed at construction; chooses the layout tweaks in init, which presenter call Next makes,
     * how the wallet row is set up, and whether the adapter shows a CVV field.
     */
    private int screenType;
    private AppCompatImageButton btnWalletSelect,btnCashSelect;
    private View cashLine,walletLine;
    private Dialog mDialog;
    /**
     * Both counters are read by parity before being incremented, and resetWalletSelection sets
     * them back to 0.
     */
    private int walletClickCount = 0;
    private int cashClickCount = 0;

    /**
     * Set by moveToReceipt so that a later travel status 5 does not start ReceiptActivity a second
     * time.
     */
    private boolean receiptCalled;

    /**
     * screenType is stored before init runs, because init reads it to adjust the layout.
     */
    public PaymentView(@NonNull Context context, int screenType) {
        super(context);
        this.screenType = screenType;
        init();
    }

    /**
     * Grows the view from 1 pixel to its measured height, making it visible first. For example, a
     * target of 300 px at density 2 gives a 150 ms animation, and at an interpolated time of 0.5
     * the height is 150 px.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the height becomes WRAP_CONTENT instead of the fixed target,
                // so later content changes can still resize the view.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation system that the view's bounds change on every frame, so the
                // parent lays it out again.
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    // Method to collapse/hide layout
    public static void collapse(final View v) {
        // Shrinks the view from its current measured height and sets it GONE on the final frame;
        // the height parameter keeps its last intermediate value. With 200 px at density 2, the
        // duration is 100 ms and the height at time 0.25 is 150 px. A view that has not been
        // measured reads as 0 px, which gives a zero duration.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }
                else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Inflates the layout into this FrameLayout, caches the views, routes every button and row
     * click to onClick, sets the font and localized labels, and then applies the per-screen-type
     * changes; screenType must already be set.
     */
    private void init() {
        inflate(getContext(), R.layout.act_payment_layout, this);
        line = findViewById(R.id.vw_line);
        cashLine = findViewById(R.id.cash_line);
        walletLine = findViewById(R.id.wallet_line);
        txt_wallet_money = findViewById(R.id.txt_wallet_money);
        cardRv = findViewById(R.id.rv_cards);
        cardLay = findViewById(R.id.lay_ln_card);
        cashWalletLay = findViewById(R.id.cash_wallet_lay);
        noCardLay = findViewById(R.id.lay_fr_no_card);
        titleTv = findViewById(R.id.payment_title);
        advTv = findViewById(R.id.tv_adv);
        advTv.setTypeface(AppController.getInstance().getTypeFace(1));
        descTv = findViewById(R.id.tv_desc);
        walletLay = findViewById(R.id.wallet_lay);
        cashLay = findViewById(R.id.cash_lay);
        cashDesc = findViewById(R.id.cash_desc);
        txtWalletAmt = findViewById(R.id.wallet_amt);
        btnWalletSelect = findViewById(R.id.wallet_selection);
        btnWalletSelect.setOnClickListener(this);
        btnCashSelect = findViewById(R.id.cash_selection);
        btnCashSelect.setOnClickListener(this);
        walletLay.setOnClickListener(this);
        cashLay.setOnClickListener(this);
        cardRv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        LinearLayout addCardLay = findViewById(R.id.lay_ln_adv);
        FontButton btnAddCardNo = findViewById(R.id.btn_add_Card_no);
        nextBtn = findViewById(R.id.continue_phone);
        FontButton btnAddCard = findViewById(R.id.btn_add_Card);
        nextBtn.setTypeface(AppController.getInstance().getTypeFace(1));
        btnAddCard.setTypeface(AppController.getInstance().getTypeFace(1));
        btnAddCardNo.setTypeface(AppController.getInstance().getTypeFace(1));
        nextBtn.setOnClickListener(this);
        btnAddCard.setOnClickListener(this);
        btnAddCardNo.setOnClickListener(this);
        findViewById(R.id.ic_back).setOnClickListener(this);
        // The swipe handler can be attached before any adapter exists, because it reads the
        // adapter field only when a swipe happens.
        enableSwipeToDeleteAndUndo();
        txt_no_pay = findViewById(R.id.txt_no_pay);
        txt_pay_desc = findViewById(R.id.txt_pay_desc);
        titleTv.setText(NC.getString(R.string.payment));
        txt_wallet_money.setText(NC.getString(R.string.wallet_money));
        btnAddCard.setText(NC.getString(R.string.add_card));
        nextBtn.setText(NC.getString(R.string.next));
        txt_no_pay.setText(NC.getString(R.string.no_pay));
        txt_pay_desc.setText(NC.getString(R.string.payment_desc_no));
        btnAddCardNo.setText(NC.getString(R.string.add_card));
        descTv.setText(NC.getString(R.string.payment_desc));
        // Type 4 hides the back icon, type 1 hides the add-card row and the Next button, and type
        // 5 swaps the title; any other type keeps the defaults set above.
        switch (screenType) {
            case 4:
                findViewById(R.id.ic_back).setVisibility(View.GONE);
                titleTv.setText(NC.getString(R.string.payment));
                break;
            case 1:
                addCardLay.setVisibility(View.GONE);
                addCardLay.setOnClickListener(this);
                nextBtn.setVisibility(View.GONE);
                titleTv.setText(NC.getString(R.string.payment));
                break;
            case 5:
                titleTv.setText(NC.getString(R.string.add_wallet_money));
                break;
            default:
                break;
        }
    }

    /**
     * Stores the presenter; nothing is started here, so it must be called before attachActivity
     * for the presenter to start.
     */
    @Override
    public void setPresenter(PaymentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Keeps the host activity and starts the presenter if one is set; cardAdded makes the same
     * start call again later.
     */
    @Override
    public void attachActivity(PaymentActivity activity) {
        this.activity = activity;
        if (presenter != null) {
            presenter.start();
        }
    }

    /**
     * Records that the view is in a window; onDetachedFromWindow clears the flag again.
     */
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
     * Builds a new add-card dialog on each call and stores it in addCardDialog, where cardAdded
     * later finds it to dismiss it. Window features must be requested before setContentView, or
     * Android throws, so the style, feature and background are set first.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void openAddCard() {
        addCardDialog = new Dialog(activity);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = addCardDialog.getWindow();
        window.getAttributes().windowAnimations = R.style.DialogStyle;
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addCardDialog.setContentView(R.layout.add_card);
        TextInputLayout name = addCardDialog.findViewById(R.id.lay_tl_name);
        name.setTypeface(AppController.getInstance().getTypeFace(1));
        TextInputLayout card = addCardDialog.findViewById(R.id.lay_tl_card);
        card.setTypeface(AppController.getInstance().getTypeFace(1));
        TextInputLayout cvv = addCardDialog.findViewById(R.id.lay_tl_cvv);
        cvv.setTypeface(AppController.getInstance().getTypeFace(1));
        FontTextView expiry = addCardDialog.findViewById(R.id.edt_expiry);
        FontTextView tv_title = addCardDialog.findViewById(R.id.title_add_card);
        FontTextView tv_expiry = addCardDialog.findViewById(R.id.txt_expiry_date);
        tv_title.setText(NC.getString(R.string.add_card));
        name.setHint(NC.getString(R.string.card_holder));
        card.setHint(NC.getString(R.string.reg_cardnumber));
        cvv.setHint(NC.getString(R.string.cvv));
        tv_expiry.setHint(NC.getString(R.string.expiry_date));
        expiry.setHint(NC.getString(R.string.mm_yyyy));
        expiry.setTypeface(AppController.getInstance().getTypeFace(1));
        EditText et_name = addCardDialog.findViewById(R.id.edt_name);
        et_name.setTypeface(AppController.getInstance().getTypeFace(1));
        AppCompatEditText et_card = addCardDialog.findViewById(R.id.edt_card);
        // Reformats the number into groups as the user types and keeps cardType in step with the
        // detected brand.
        et_card.addTextChangedListener(new CardImageTextWatcher(et_card));
        et_card.setTypeface(AppController.getInstance().getTypeFace(1));
        EditText et_cvv = addCardDialog.findViewById(R.id.edt_cvv);
        et_cvv.setTypeface(AppController.getInstance().getTypeFace(1));
        addCardDialog.findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addCardDialog.dismiss();
            }
        });
        // The empty listener makes the row clickable, so it accepts the touch from its first
        // event; without it the touch listener below would not receive the ACTION_UP it waits for.
        addCardDialog.findViewById(R.id.lay_ln_exipry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to do
            }
        });
        // Opens the month and year picker when the finger lifts and returns true to consume that
        // event, so the empty click listener never runs.
        addCardDialog.findViewById(R.id.lay_ln_exipry).setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                MonthYearPickerDialog pd = new MonthYearPickerDialog();
                // The text is built without zero padding, for example month 7 gives "7/" followed
                // by the year.
                pd.setListener((view, year, monthOfYear, dayOfMonth) -> expiry.setText(monthOfYear + "/" + year));
                pd.show(activity.getSupportFragmentManager(), "MonthYearPickerDialog");
                return true;
            }
            return false;
        });
        Button submit = addCardDialog.findViewById(R.id.btn_continue);
        submit.setTypeface(AppController.getInstance().getTypeFace(1));
        submit.setText(NC.getString(R.string.add));
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four fields must be non-empty; otherwise flag 0 shows the default alert.
                // Spaces are removed from the card number, so "4111 1111" is sent as "41111111".
                // The dialog stays open here and is closed by cardAdded.
                if (!TextUtils.isEmpty(et_name.getText().toString()) && !TextUtils.isEmpty(et_card.getText().toString()) && !TextUtils.isEmpty(expiry.getText().toString()) && !TextUtils.isEmpty(et_cvv.getText().toString())) {
                    presenter.addCard(et_name.getText().toString(), et_card.getText().toString().replaceAll(" ", ""), cardType, expiry.getText().toString(), et_cvv.getText().toString());
                } else
                    showMessage(0, NC.getString(R.string.info_card));
            }
        });
        // The window is widened to MATCH_PARENT in both directions after show, copying the current
        // attributes first so the animation style set above is kept.
        addCardDialog.show();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Routes every click on this view by id: the add-card buttons, back, Next, and the wallet and
     * cash rows with their icon buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_Card_no:
            case R.id.btn_add_Card:
                // Taps less than 1000 ms after the last accepted one are ignored without updating
                // the timestamp. For example, an accepted tap at 5000 ms blocks a tap at 5600 ms
                // but allows one at 6000 ms.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                openAddCard();
                break;
            case R.id.ic_back:
                if (activity != null)
                    activity.onBackPressed();
                break;
            case R.id.continue_phone:
                // Next is handled only for screen types 3, 4, 5 and 6; type 1 hides the button in
                // init.
                switch (screenType) {
                    case 3:
                        // With the wallet selected, the second argument is 0 when the remaining
                        // amount parses to zero and 1 otherwise. For example, "0.00" gives 0 and
                        // "12.50" gives 1, and an empty string counts as "0". Without an adapter,
                        // the CVV and card id are sent as empty strings.
                        if(walletSelected == 1){
                            presenter.saveBook(walletSelected, Double.parseDouble(!TextUtils.isEmpty(remainingAmt)?
                                    remainingAmt:"0") == 0 ? 0 : 1,adapter != null ? adapter.selCvv.getText().toString():"",
                                    adapter != null ? adapter.selectedCardId:"");
                        }else{
                            // Without the wallet, a card is required: there must be an adapter and
                            // a non-empty CVV in the selected card's field, and the card flag is
                            // always 1.
                            if (adapter != null) {
                                if (adapter.selCvv != null && !TextUtils.isEmpty(adapter.selCvv.getText().toString()))
                                    presenter.saveBook(walletSelected,1, adapter.selCvv.getText().toString(), adapter.selectedCardId);
                                else
                                    showMessage(0, NC.getString(R.string.info_cvv));
                            } else
                                showMessage(0, NC.getString(R.string.payment_warn));
                        }
                        break;
                    case 4:
                        // With the wallet selected, the card flag is 0 when nothing remains, when
                        // cash is chosen, or when there is no adapter; the cash flag is forwarded
                        // only when something remains. For example, remaining "5" with cash
                        // selected sends card 0 and cash 1, while remaining "0" with cash selected
                        // sends 0 and 0.
                        if(walletSelected == 1){
                            presenter.passengerTripPayment(walletSelected, Double.parseDouble(!TextUtils.isEmpty(remainingAmt)?
                                    remainingAmt:"0") == 0 || cashSelected == 1 ||
                                    adapter == null ? 0 : 1,
                                    Double.parseDouble(!TextUtils.isEmpty(remainingAmt)?remainingAmt:"0") == 0? 0: cashSelected,
                                    adapter != null ? adapter.selCvv.getText().toString():"", adapter != null ? adapter.selectedCardId:"");
                        }else{
                            // Paying without the wallet always sends card flag 1 and cash flag 0.
                            if (adapter != null) {
                                if (adapter.selCvv != null && !TextUtils.isEmpty(adapter.selCvv.getText().toString()))
                                    presenter.passengerTripPayment(walletSelected,1, 0, adapter.selCvv.getText().toString(), adapter.selectedCardId);
                                else
                                    showMessage(0, NC.getString(R.string.info_cvv));
                            } else
                                showMessage(0, NC.getString(R.string.payment_warn));
                        }

                        break;
                    case 5:
                        // Adding wallet money has no wallet or cash option, so it always needs a
                        // selected card with its CVV filled in.
                        if (adapter != null) {
                            if (adapter.selCvv != null && !TextUtils.isEmpty(adapter.selCvv.getText().toString()))
                                presenter.addWallet(adapter.selCvv.getText().toString(), adapter.selectedCardId);
                            else
                                showMessage(0, NC.getString(R.string.info_cvv));
                        } else
                            showMessage(0, NC.getString(R.string.payment_warn));
                        break;
                    case 6:
                        if(walletSelected == 1){
                            // Unlike saveBook, this call takes the card id before the CVV, and its
                            // first argument is always 0 here.
                            presenter.manualPriceAcceptance(0,walletSelected, Double.parseDouble(!TextUtils.isEmpty(remainingAmt)
                                    ?remainingAmt:"0") == 0? 0: 1,
                                    adapter != null? adapter.selectedCardId:"",adapter != null ? adapter.selCvv.getText().toString():"");
                        }else{
                            if (adapter != null) {
                                if (adapter.selCvv != null && !TextUtils.isEmpty(adapter.selCvv.getText().toString()))
                                    presenter.manualPriceAcceptance(0, walletSelected,1, adapter.selectedCardId,adapter.selCvv.getText().toString());
                                else
                                    showMessage(0, NC.getString(R.string.info_cvv));
                            } else
                                showMessage(0, NC.getString(R.string.payment_warn));
                        }
                        break;
                }
                break;
            // Wallet and cash are toggled by the parity of a click counter: even counts select,
            // odd counts deselect. Choosing the wallet always clears cash, so cash starts
            // deselected each time, with the button's label and the card's CVV field back.
            case R.id.wallet_lay:
                // The cash row may already be hidden; its flag and counter are still cleared, so
                // the next cash tap selects it again.
                cashSelected = 0;
                cashClickCount = 0;
                btnCashSelect.setImageResource(R.drawable.ic_wallet_uncheck);
                // Only type 4 needs the rebind, because onBindViewHolder checks cashSelected only
                // on that screen type.
                if (screenType == 4) {
                    nextBtn.setText(NC.getString(R.string.next));
                    if(adapter != null && !adapter.getCards().isEmpty())
                        adapter.notifyDataSetChanged();
                }
                // With the counter at 0, as left by walletPayDetail or resetWalletSelection, the
                // first tap selects (0 % 2 == 0) and the second deselects.
                walletSelected = walletClickCount%2 == 0? 1:0;
                btnWalletSelect.setImageResource(walletSelected == 1? R.drawable.ic_wallet_check:R.drawable.ic_wallet_uncheck);

                // When selected, the main ticker shows what is left to pay after the wallet, and
                // the wallet ticker shows the balance after deduction. For example, originalAmt
                // "20" and remainingAmt "5" show the currency followed by "5"; when deselected,
                // both tickers go back to the original values.
                advTv.setCharacterLists(TickerUtils.provideNumberList());
                advTv.setText(walletSelected == 1? presenter.getStringSession("Currency") + remainingAmt:
                        presenter.getStringSession("Currency") + originalAmt);

                txtWalletAmt.setCharacterLists(TickerUtils.provideNumberList());
                txtWalletAmt.setText(walletSelected == 1? presenter.getStringSession("Currency") + remainingWalletAmt:
                        presenter.getStringSession("Currency") + originalWalletAmt);

                // The transition is chosen from the cash row's visibility before it changes:
                // ChangeBounds when it may appear, ChangeTransform when it may disappear.
                if(cashLay.getVisibility() == View.GONE) {
                    TransitionManager.beginDelayedTransition(cashWalletLay,new ChangeBounds());
                }else{
                    TransitionManager.beginDelayedTransition(cashWalletLay,new ChangeTransform());
                }
                // The cash option appears only on type 4 with the wallet selected and a positive
                // remainder. For example, remainingAmt "3.5" shows the row, and a deselecting tap
                // hides it again.
                cashLay.setVisibility(screenType == 4 && walletSelected == 1 &&
                        Double.parseDouble(remainingAmt) > 0 ? VISIBLE: GONE);
                cashLine.setVisibility(screenType == 4 && walletSelected == 1 &&
                        Double.parseDouble(remainingAmt) > 0 ? VISIBLE: GONE);
                // Visible rows animate bottom to top (type 1), and hidden ones take the
                // top-to-bottom branch (type 2).
                layoutAnimation(cashLay,cashLay.getVisibility() == VISIBLE? 1:2);
                // The counter is incremented after it has been read, so the parity above reflects
                // only the earlier taps.
                walletClickCount++;
                break;
            case R.id.cash_lay:
                // Cash toggles by counter parity, just like the wallet.
                cashSelected = cashClickCount%2 == 0? 1:0;
                btnCashSelect.setImageResource(cashSelected == 1? R.drawable.ic_wallet_check:R.drawable.ic_wallet_uncheck);
                // The ChangeText transition on the card section animates the Next label swapping
                // to the cash label and back.
                TransitionManager.beginDelayedTransition(cardLay,
                        new ChangeText().setChangeBehavior(ChangeText.CHANGE_BEHAVIOR_OUT_IN));
                nextBtn.setText(cashSelected == 1? NC.getString(R.string.cash_pay_lbl):NC.getString(R.string.next));
                // Rebinding hides the selected card's CVV row while cash is selected on type 4,
                // and shows it again when cash is deselected.
                if(adapter != null && !adapter.getCards().isEmpty())
                    adapter.notifyDataSetChanged();
                cashClickCount++;
                break;
            case R.id.wallet_selection:
                // The icon buttons forward to their row, so both share one toggle path and one
                // counter.
                walletLay.performClick();
                break;
            case R.id.cash_selection:
                cashLay.performClick();
                break;
        }
    }

    /**
     * A swipe on a card row asks for confirmation. Confirming asks the presenter to delete that
     * card by id, and cancelling redraws the list.
     */
    private void enableSwipeToDeleteAndUndo() {
        SwipeToDeleteCallback swipeToDeleteCallback = new SwipeToDeleteCallback(getContext()) {
            @Override
            public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, int direction) {
                DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is read when the user confirms, not when the swipe happens.
                        final int position = viewHolder.getAdapterPosition();
                        CreditCardData cardData = adapter.getCards().get(position);
                        presenter.deleteCard(cardData.id);
                        dialog.dismiss();
                    }
                };
                Utility.showAlert(activity, 0, "" + NC.getString(R.string.message), NC.getString(R.string.del_card), NC.getString(R.string.delete_card), deleteListener,
                        NC.getString(R.string.cancel), (dialog, which) -> {
                            // Rebinding all rows draws the swiped-away row back in its place.
                            adapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }, false, 0);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchHelper.attachToRecyclerView(cardRv);
    }

    /**
     * Flag 111 shows an OK and Cancel alert whose OK opens the trip history screen, 121 shows an
     * alert the user cannot cancel, and 171 opens the payment success screen with the message.
     * Every other value, including the 0 used by this view's own checks, shows a plain alert.
     */
    @Override
    public void showMessage(int flag, String message) {
        switch (flag) {
            case 111:
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TripHistory.startActivity(activity, null, true, "1");
                        dialog.dismiss();
                    }
                };
                Utility.showAlert(activity, 0, "" + NC.getString(R.string.message), message, NC.getString(R.string.ok), okListener, NC.getString(R.string.cancel), (dialog, which) -> dialog.dismiss(), false, 0);
                break;
            case 121:
                Utility.nonCancelableAlertView(activity, "" + NC.getString(R.string.message), message, "", "");
                break;
            case 171:
                PaymentSucessActivity.start(activity,message,NC.getString(R.string.payment_successful),true,"");
                break;
            default:
                Utility.alert_view(activity, "" + NC.getString(R.string.message), message, "" + NC.getString(R.string.ok), "");
        }
    }

    /**
     * Closes the add-card dialog if one was opened, hides the no-card panel, and starts the
     * presenter again, as attachActivity does.
     */
    @Override
    public void cardAdded() {
        if(addCardDialog != null){
            addCardDialog.dismiss();
            noCardLay.setVisibility(GONE);
        }

        presenter.start();
    }

    /**
     * Shows a non-cancellable progress dialog only when the device is online; each call creates a
     * new dialog and stores it in mDialog. Exceptions are printed and not rethrown.
     */
    @Override
    public void showDialog() {
        try {
            if (NetworkStatus.isOnline(activity)) {
                View view = View.inflate(activity, R.layout.progress_bar, null);
                mDialog = new Dialog(activity, R.style.dialogwinddow);
                mDialog.setContentView(view);
                mDialog.setCancelable(false);
                mDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only the dialog last stored by showDialog, and only while it is showing.
     */
    @Override
    public void closeDialog() {
        try {
            if (mDialog != null && mDialog.isShowing())
                mDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Animates the payment section, then shows either the card list or the layout for having no
     * cards.
     */
    @Override
    public void cardList(ArrayList<CreditCardData> list) {
        TransitionManager.beginDelayedTransition((ViewGroup)findViewById(R.id.lay_ln_payment),new ChangeBounds());
        if (list != null && list.size() > 0) {
            noCardLay.setVisibility(View.GONE);
            // A new adapter starts with the first card selected, and that card's CVV row is shown.
            adapter = new Adapter(getContext(), list);
            cardRv.setAdapter(adapter);
            cardLay.setVisibility(VISIBLE);
            cardRv.setVisibility(View.VISIBLE);
            // Scrolling to the last card is posted to the next animation frame, after the new
            // adapter's rows are laid out.
            cardRv.postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    cardRv.scrollToPosition(list.size()-1);
                }
            });
            line.setVisibility(VISIBLE);
        } else {
            // With no cards, screen types 3, 4 and 6 keep the card section visible when the
            // session setting wallet_setting equals "1", so the wallet can still be used; every
            // other case shows the no-card panel.
            if(screenType == 4 || screenType == 3 || screenType == 6) {
                if(presenter.getStringSession("wallet_setting").equalsIgnoreCase("1")) {
                    noCardLay.setVisibility(GONE);
                    line.setVisibility(VISIBLE);
                    cardLay.setVisibility(VISIBLE);
                    if(list != null && list.size() > 0) {
                        cardRv.setVisibility(View.VISIBLE);
                    }else{
                        // Clearing the adapter makes the Next paths send empty CVV and card id
                        // values with the wallet, or show the payment warning without it.
                        adapter = null;
                        cardRv.setVisibility(View.GONE);
                    }
                }else{
                    noCardLay.setVisibility(View.VISIBLE);
                    line.setVisibility(GONE);
                    cardLay.setVisibility(GONE);
                }
            }else{
                line.setVisibility(GONE);
                cardLay.setVisibility(GONE);
                noCardLay.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the full amount so a wallet deselection can restore it, and shows it with the
     * currency prefix.
     */
    @Override
    public void showPayAmount(String original_amount) {
        this.originalAmt = original_amount;
        advTv.setCharacterLists(TickerUtils.provideNumberList());
        advTv.setText(presenter.getStringSession("Currency") + original_amount);
    }

    /**
     * The keyword "wallet", in any case, is replaced by a localized description; any other text is
     * shown as given.
     */
    @Override
    public void showPayMessage(String message) {
        if(message.equalsIgnoreCase("wallet")){
            descTv.setText(NC.getString(R.string.add_wallet_card_desc));
        }else {
            descTv.setText(message);
        }
    }

    /**
     * Sets receiptCalled before leaving, so travelStatusUpdate will not open a second receipt.
     */
    @Override
    public void moveToReceipt(String message) {
        receiptCalled = true;
        ReceiptActivity.start(activity,message);
    }

    /**
     * Status 5 stops the presenter and opens the receipt unless one was already opened. Statuses
     * 7, 8, 9, 10 and -1 stop the presenter and return to the home screen, and any other status is
     * ignored.
     */
    @Override
    public void travelStatusUpdate(int status, String message) {

        if(status == 5){
            presenter.stopAll();
            if(!receiptCalled)
                ReceiptActivity.start(activity,message);
        }else if(status == 8 || status == 9 ||
                status == -1 ||status == 10 || status == 7){
            presenter.stopAll();
            HomeActivity.startActivity(activity);
        }
    }

    /**
     * Sets up the wallet row for the screen type, clears any earlier wallet or cash choice, stores
     * the new amounts, and refreshes the wallet balance and cash description.
     */
    @Override
    public void walletPayDetail(String walletAmount, String tripRemainingAmt, String minusWalletAmt) {
        // Types 1 and 5 never offer the wallet. Types 3, 4 and 6 show it when wallet_setting is
        // "1" and enable it only for a positive balance; the emptiness check runs first, so "" is
        // never parsed. For example, "0" and "" disable the row, and "2.5" enables it.
        switch (screenType){
            case 1:
                walletLay.setVisibility(View.GONE);
                walletLine.setVisibility(View.GONE);
                break;
            case 5:
                walletLay.setVisibility(View.GONE);
                walletLine.setVisibility(View.GONE);
                break;
            case 3:
                walletLay.setEnabled(!TextUtils.isEmpty(walletAmount) && Double.parseDouble(walletAmount) > 0);
                btnWalletSelect.setEnabled(!TextUtils.isEmpty(walletAmount) && Double.parseDouble(walletAmount) > 0);
                walletLay.setVisibility(presenter.getStringSession("wallet_setting").equalsIgnoreCase("1") ?
                        VISIBLE: GONE);
                walletLine.setVisibility(presenter.getStringSession("wallet_setting").equalsIgnoreCase("1") ?
                        VISIBLE: GONE);

                break;
            case 6:
                walletLay.setEnabled(!TextUtils.isEmpty(walletAmount) && Double.parseDouble(walletAmount) > 0);
                btnWalletSelect.setEnabled(!TextUtils.isEmpty(walletAmount) && Double.parseDouble(walletAmount) > 0);
                walletLay.setVisibility(presenter.getStringSession("wallet_setting").equalsIgnoreCase("1") ?
                        VISIBLE: GONE);
                walletLine.setVisibility(presenter.getStringSession("wallet_setting").equalsIgnoreCase("1") ?
                        VISIBLE: GONE);

                break;
            case 4:
                walletLay.setVisibility(presenter.getStringSession("wallet_setting").equalsIgnoreCase("1") ?
                        VISIBLE: GONE);
                walletLine.setVisibility(presenter.getStringSession("wallet_setting").equalsIgnoreCase("1") ?
                        VISIBLE: GONE);
                walletLay.setEnabled(!TextUtils.isEmpty(walletAmount) && Double.parseDouble(walletAmount) > 0);
                btnWalletSelect.setEnabled(!TextUtils.isEmpty(walletAmount) && Double.parseDouble(walletAmount) > 0);
                break;
        }
        // The earlier selection is dropped because the amounts it was based on are about to be
        // replaced.
        walletSelected = 0;
        cashSelected = 0;
        this.originalWalletAmt = walletAmount;
        this.remainingAmt = tripRemainingAmt;
        this.remainingWalletAmt = minusWalletAmt;
        btnWalletSelect.setImageResource(R.drawable.ic_wallet_uncheck);
        btnCashSelect.setImageResource(R.drawable.ic_wallet_uncheck);
        // Also clears both counters and hides the cash row, so the next tap on either row selects
        // it.
        resetWalletSelection();
        txtWalletAmt.setCharacterLists(TickerUtils.provideNumberList());
        txtWalletAmt.setText(presenter.getStringSession("Currency") + walletAmount);
        // The remaining amount, with the currency prefix, fills the localized cash description.
        cashDesc.setText(String.format(NC.getString(R.string.cash_pay_desc), presenter.getStringSession("Currency") + tripRemainingAmt));
    }

    // Apply a layout animation to the given group
    private void layoutAnimation(ViewGroup viewGroup, int animation_type) {
        // Type 1 uses the bottom-to-top layout animation. Any other value uses top-to-bottom and
        // also starts a ChangeBounds transition on the group.
        final Context context = viewGroup.getContext();
        LayoutAnimationController controller;
        if(animation_type == 1) {
            controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_bottom_top);
        }else{
            controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_anim_top_bottom);
            TransitionManager.beginDelayedTransition(viewGroup, new ChangeBounds());
        }
        viewGroup.setLayoutAnimation(controller);
        // Setting a controller alone does nothing; scheduleLayoutAnimation makes it run on the
        // group's next layout pass.
        viewGroup.scheduleLayoutAnimation();
    }

    /**
     * Needs an attached activity, and delegates to that activity's back handling.
     */
    @Override
    public void goBackWallet() {
        activity.onBackPressed();
    }

    /**
     * Puts the wallet and cash controls back to unselected and hidden; on type 6 the Next label
     * becomes the pay-now text instead of the default.
     */
    private void resetWalletSelection(){
        cashSelected = 0;
        walletSelected = 0;
        cashClickCount = 0;
        walletClickCount = 0;
        cashLay.setVisibility(View.GONE);
        cashLine.setVisibility(View.GONE);
        if(screenType == 6) {
            nextBtn.setText(NC.getString(R.string.pay_now));
        }else{
            nextBtn.setText(NC.getString(R.string.next));
        }
    }

    /**
     * Caches one card row's views; the CVV container and its field are shown only for the selected
     * card.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_card;
        private FontTextView nameTv, numbTv;
        private LinearLayout cvvLay,rootLay;
        private EditText cvvEdt;

        public ViewHolder(View v) {
            super(v);
            iv_card = v.findViewById(R.id.iv_card);
            nameTv = v.findViewById(R.id.tv_name);
            numbTv = v.findViewById(R.id.tv_number);
            cvvEdt = v.findViewById(R.id.edt_cvv);
            cvvEdt.setTypeface(AppController.getInstance().getTypeFace(1));
            cvvLay = v.findViewById(R.id.lay_ln_cvv);
            rootLay = v.findViewById(R.id.root);
        }
    }

    /**
     * Binds the saved cards and tracks which one is selected. It also holds selCvv, the CVV field
     * of the selected row, which onClick reads for the Next paths.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder> {
        private LayoutInflater inflater;
        private ArrayList<CreditCardData> cards;
        /**
         * Starts as the first card's id when there are cards, and changes when a row is tapped.
         */
        private String selectedCardId = "";
        /**
         * Points at the CVV field of the row most recently bound as selected; it is only replaced
         * when such a row is bound.
         */
        private EditText selCvv;
        private boolean isShowCvv;

        public Adapter(Context context, ArrayList<CreditCardData> cards) {
            inflater = LayoutInflater.from(context);
            this.cards = cards;
            // Picks the first card so that a CVV field is shown without a tap.
            if(cards.size() > 0){
                selectedCardId = cards.get(0).id;
            }
            // Types 3, 4, 5 and 6 show the CVV field and type 1 does not; any other value keeps
            // the default, false.
            switch (screenType){
                case 5:
                    isShowCvv = true;
                    break;
                case 3:
                    isShowCvv = true;
                    break;
                case 4:
                    isShowCvv = true;
                    break;
                case 6:
                    isShowCvv = true;
                    break;
                case 1:
                    isShowCvv = false;
                    break;
            }
        }

        @Override
        @NonNull
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.view_payment, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int position) {
            final CreditCardData cc = cards.get(position);
            // The first row asks for input focus each time it is bound.
            if(position == 0)
                viewHolder.cvvEdt.requestFocus();
            viewHolder.nameTv.setText(cc.name);
            viewHolder.numbTv.setText(cc.card);
            // Type codes 1, 2 and 3 get their own icons, the same three drawables the add-card
            // watcher uses for those pattern indices; any other code gets the generic card icon.
            switch (cc.getType()) {
                case 1:
                    viewHolder.iv_card.setImageResource(R.drawable.ic_visa_card);
                    break;
                case 2:
                    viewHolder.iv_card.setImageResource(R.drawable.ic_mastercard);
                    break;
                case 3:
                    viewHolder.iv_card.setImageResource(R.drawable.ic_american_express);
                    break;
                default:
                    viewHolder.iv_card.setImageResource(R.drawable.ic_credit_card);
            }


            // On type 4 with the wallet setting on, the selected card shows its CVV field only
            // while cash is not selected, and the transition runs on the CVV container. Elsewhere,
            // isShowCvv decides and the transition runs on the whole row.
            if(screenType == 4 && presenter.getStringSession("wallet_setting").equalsIgnoreCase("1")) {
                if (cc.id.equalsIgnoreCase(selectedCardId) && cashSelected == 0) {
                    TransitionManager
                            .beginDelayedTransition(viewHolder.cvvLay);
                    viewHolder.cvvLay.setVisibility(View.VISIBLE);
                    selCvv = viewHolder.cvvEdt;
                }else{
                    viewHolder.cvvLay.setVisibility(View.GONE);
                }
            }else{
                if (cc.id.equalsIgnoreCase(selectedCardId) && isShowCvv) {
                    TransitionManager
                            .beginDelayedTransition(viewHolder.rootLay);
                    viewHolder.cvvLay.setVisibility(View.VISIBLE);
                    selCvv = viewHolder.cvvEdt;
                }else{
                    viewHolder.cvvLay.setVisibility(View.GONE);
                }
            }

            // The card id stored in the tag is what the click listener reads back as the new
            // selection.
            viewHolder.itemView.setTag(cc.id);
            // Rebinding every row moves the CVV field to the tapped card and points selCvv at it.
            viewHolder.itemView.setOnClickListener(view -> {
                selectedCardId = (String) view.getTag();
                viewHolder.cvvEdt.requestFocus();
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return cards.size();
        }

        public ArrayList<CreditCardData> getCards() {
            return cards;
        }

        void removeItem(int position) {
            cards.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Watches the add-card number field, detects the card brand from its digits, sets the matching
     * icon and cardType, and inserts a space after each group of four digits.
     */
    class CardImageTextWatcher implements TextWatcher {
        private static final char space = ' ';
        private static final char DIVIDER = ' ';
        private static final int DIVIDER_POSITION = 4;
        private static final int TOTAL_DIGITS = 16;
        private static final int TOTAL_SYMBOLS = 19;
        /**
         * 5 is one group of four digits plus its separator, so separators belong at text lengths
         * 5, 10 and 15.
         */
        private static final int DIVIDER_MODULO = DIVIDER_POSITION + 1;
        private final String space_str = Character.toString(space);
        ArrayList<String> listOfPattern = new ArrayList<String>();
        String[] patterns = {
                "",
                "^4[0-9]{4,}$", /*VISA*/
                "^5[1-5][0-9]{4,}$", /*Mastercard*/
                "^3[47][0-9]{4,}$", /*American Express*/
                "^3(?:0[0-5]|[68][0-9])[0-9]{4,}$", /*Diner*/
                "^6(?:011|5[0-9]{4})[0-9]{3,}$", /*Discover*/
                "^(?:2131|1800|35[0-9]{3})[0-9]{3,}$" /*JCB*/};
        private AppCompatEditText cardEdt;

        CardImageTextWatcher(AppCompatEditText cardEdt) {
            this.cardEdt = cardEdt;
        }

        /**
         * Edits made to s here trigger this method again. Each edit leaves the length off a
         * multiple of 5, so the nested call makes no further change.
         */
        @Override
        public void afterTextChanged(Editable s) {
            boolean matched = false;
            // Brand detection ignores the separators. Every pattern needs at least five digits, so
            // "4111" sets cardType to 0, while "41111" matches VISA and sets 1.
            String cardNo = s.toString().replaceAll(space_str, "");
            // Index 0 is a blank entry so that a pattern's index equals the cardType sent with the
            // new card. The prefixes do not overlap, so at most one pattern matches. If none
            // matches, cardType goes back to 0 and the icon resets.
            for (int i = 1; i < patterns.length; i++) {
                if (cardNo.matches(patterns[i])) {
                    cardType = i;
                    matched = true;
                    // Indices 4 to 6 keep their index in cardType but show the generic icon.
                    switch (i) {
                        case 1:
                            cardEdt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visa_card, 0);
                            break;
                        case 2:
                            cardEdt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mastercard, 0);
                            break;
                        case 3:
                            cardEdt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_american_express, 0);
                            break;
                        default:
                            cardEdt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_credit_card, 0);
                            break;
                    }
                }
            }
            if (!matched) {
                cardType = 0;
                cardEdt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_credit_card, 0);
            }

            // Deleting the digit after a separator leaves a trailing space at a multiple-of-5
            // length; removing it takes the space out too, for example "4111 " becomes "4111".
            if (s.length() > 0 && (s.length() % DIVIDER_MODULO) == 0) {
                final char c = s.charAt(s.length() - 1);
                if (space == c) {
                    s.delete(s.length() - 1, s.length());
                }
            }
            // Typing a fifth digit in a group moves it after a new separator: "41111" becomes
            // "4111 1". The split check allows at most three separators, so with "4111 1111 1111
            // 1111" a further digit joins the last group.
            if (s.length() > 0 && (s.length() % DIVIDER_MODULO) == 0) {
                char c = s.charAt(s.length() - 1);
                // Only if its a digit where there should be a space we insert a space
                if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf(space)).length <= 3) {
                    s.insert(s.length() - 1, String.valueOf(space));
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Nothing to do
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Nothing to do
        }
    }
}
