package com.mitabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mitabex.limoHome.data.BookInfo;
import com.mitabex.payment.PaymentActivity;
import com.mitabex.tripHistory.TripHistory;
import com.mitabex.tripHistory.TripDetailActivity;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.wallet.WalletActivity;
import com.mitabex.walletHistory.WalletHistoryActivity;
import com.robinhood.ticker.TickerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/**
 * J18-J20 and the payment screens: saved cards, the wallet and its history, an advance paid for a
 * booking, the rest of a finished trip.
 */
public class PaymentTest extends AppTest {

    /**
     * Key of the signed-in passenger in every store map used here; it stays null until signIn
     * runs, so savedCard and the wallet lookups depend on that order.
     */
    private String passengerId;

    /**
     * Puts a passenger in the server store and writes the matching session keys, including the "$"
     * currency every ticker assertion below expects and wallet_setting "1".
     */
    private void signIn() throws Exception {
        passengerId = server.store.newId();
        server.store.passengers.put(passengerId, new JSONObject().put("passenger_id", passengerId).put("email", "ann@example.com"));
        SessionSave.saveSession("Id", passengerId, app);
        SessionSave.saveSession("Email", "ann@example.com", app);
        SessionSave.saveSession("Currency", "$", app);
        SessionSave.saveSession("wallet_setting", "1", app);
        SessionSave.saveSession("base_url", server.baseUrl(), app);
        TaxiUtil.API_BASE_URL = server.baseUrl();
    }

    /** A card the passenger saved earlier, as add_card_details keeps it. */
    private String savedCard() throws Exception {
        // Seeds one card directly in the store under passengerId; computeIfAbsent creates the
        // passenger's list on the first card. The expiry year is the current year plus two, so the
        // card stays unexpired whenever the test runs.
        String cardId = server.store.newId();
        server.store.cards.computeIfAbsent(passengerId, k -> new java.util.ArrayList<>()).add(new JSONObject()
                .put("passenger_cardid", cardId).put("creditcard_type", 1).put("number", "4111111111111111")
                .put("expdatemonth", "12").put("expdateyear", String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 2))
                .put("masked_creditcard_no", "XXXX XXXX XXXX 1111").put("card_holder_name", "Ann Lee"));
        return cardId;
    }

    /**
     * Taps a row of payment_list as a user would. The row view is built from the adapter so the
     * click listener gets a real view, and settle lets the screen the row starts come up. In these
     * tests row 0 leads to PaymentActivity and row 1 to the wallet.
     */
    private void chooseRow(Activity selection, int position) {
        ListView list = selection.findViewById(R.id.payment_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        host.settle();
    }

    /**
     * The 100 ms advance gives the adapter time to lay rows out; until then
     * findViewHolderForAdapterPosition returns null and the callers' chained lookups would throw.
     */
    private RecyclerView list(int id) {
        RecyclerView rv = host.current().findViewById(id);
        host.advance(100);
        return rv;
    }

    /** Opens the add-card form (the button takes one tap a second) and fills it. */
    private Dialog fillCardForm(String name, String number, String cvv) {
        // Moving the clock 1100 ms first gets past the one-tap-a-second guard left by any earlier
        // tap. Whichever of the two add buttons is currently shown is the one tapped.
        host.advance(1100);
        host.click(host.current().findViewById(R.id.btn_add_Card).isShown() ? "btn_add_Card" : "btn_add_Card_no");
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edt_name)).setText(name);
        ((EditText) form.findViewById(R.id.edt_card)).setText(number);
        // The expiry row opens its picker on a touch UP event rather than on a click, so a
        // synthetic ACTION_UP at (0,0) is dispatched to it.
        form.findViewById(R.id.lay_ln_exipry).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        host.settle();
        // The month/year picker is a DialogFragment found by its tag in the activity's support
        // fragment manager; settle above is what lets it attach.
        DialogFragment picker = (DialogFragment) ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("MonthYearPickerDialog");
        NumberPicker month = picker.getDialog().findViewById(R.id.picker_month);
        NumberPicker year = picker.getDialog().findViewById(R.id.picker_year);
        // Month 3 and the picker's starting year plus two give an expiry in the future. If the
        // picker starts at year Y, the assertion below expects edt_expiry to read "3/Y+2", with no
        // leading zero on the month.
        month.setValue(3);
        year.setValue(year.getValue() + 2);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("3/" + year.getValue(), ((TextView) form.findViewById(R.id.edt_expiry)).getText().toString());
        ((EditText) form.findViewById(R.id.edt_cvv)).setText(cvv);
        return form;
    }

    /**
     * Submits the filled form, and settle lets the server's reply be handled before the caller
     * reads the card list.
     */
    private void addCard(String name, String number, String cvv) {
        fillCardForm(name, number, cvv).findViewById(R.id.btn_continue).performClick();
        host.settle();
    }

    /**
     * Robolectric's drawable shadow records which resource id the icon was created from. Comparing
     * that id is how the brand chosen for each card number is checked.
     */
    private int brandIcon(RecyclerView rv, int position) {
        ImageView icon = rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_card);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * Casts the newest dialog, so it fails with a ClassCastException if the latest dialog is not
     * an AlertDialog.
     */
    private String latestAlert() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * TickerView animates its digits, but getText returns the target text, so the value is checked
     * without waiting for the animation.
     */
    private String ticker(int id) {
        return ((TickerView) host.current().findViewById(id)).getText();
    }

    @Test
    public void cardsAreAddedListedWithBrandsAndDeleted() throws Exception {
        signIn();
        // Selection row 0 opens the card screen; with no saved cards, the empty-state layout is
        // the one shown.
        chooseRow(host.start(PaymentSelectionActivity.class), 0);
        assertTrue(host.current() instanceof PaymentActivity);
        assertTrue(host.current().findViewById(R.id.lay_fr_no_card).isShown());

        // The first number is typed with spaces and the second without; both are accepted and
        // listed in the order they were added.
        addCard("Ann Lee", "4111 1111 1111 1111", "123");
        addCard("Ann Lee", "5555555555554444", "456");
        RecyclerView rv = list(R.id.rv_cards);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(R.drawable.ic_visa_card, brandIcon(rv, 0));
        assertEquals(R.drawable.ic_mastercard, brandIcon(rv, 1));
        // The second row's masked number keeps only the last four digits of the mastercard.
        assertEquals("XXXX XXXX XXXX 4444", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_number)).getText().toString());

        // the form refuses a card without CVV; the server one with a bad number
        fillCardForm("Ann Lee", "378282246310005", "").findViewById(R.id.btn_continue).performClick();
        // This refusal comes from the form itself, before any request is sent, so no settle is
        // needed before reading the alert.
        assertEquals(NC.getString(R.string.info_card), latestAlert());
        fillCardForm("Ann Lee", "4111111111111112", "123").findViewById(R.id.btn_continue).performClick();
        host.settle();
        assertEquals("The card number is not valid", latestAlert());
        // Neither refused card reached the store, so it still holds just the two cards that were
        // added.
        assertEquals(2, server.store.cards.get(passengerId).size());

        // swipe the visa away and confirm
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        // ItemTouchHelper keeps its callback in the private mCallback field. Reflection reaches it
        // so onSwiped can be called directly on row 0, taking the helper as the recycler's first
        // item decoration.
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(rv.getItemDecorationAt(0))).onSwiped(rv.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settle lets the delete request and the list refresh finish; list then re-reads the
        // recycler after layout.
        host.settle();
        rv = list(R.id.rv_cards);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(R.drawable.ic_mastercard, brandIcon(rv, 0));
        assertEquals(1, server.store.cards.get(passengerId).size());
    }

    /** Back from the payment screen: the wallet screen resumes, as Android would do it. */
    private void resumeWallet() {
        // Pausing and resuming every unfinished WalletActivity replays the lifecycle calls a
        // return to that screen would make. The balance checks below rely on the refresh that
        // follows.
        for (ActivityController<? extends Activity> c : host.activities)
            if (c.get() instanceof WalletActivity && !c.get().isFinishing()) c.pause().resume();
        host.settle();
    }

    /**
     * Types the CVV into the first saved card's row and taps continue. list must run first so that
     * row exists.
     */
    private void payTopUpWith(String cvv) {
        RecyclerView rv = list(R.id.rv_cards);
        ((EditText) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edt_cvv)).setText(cvv);
        host.click("continue_phone");
    }

    @Test
    public void walletTopUpsShowInBalanceAndHistory() throws Exception {
        signIn();
        savedCard();
        chooseRow(host.start(PaymentSelectionActivity.class), 1);
        assertEquals("$0.00", ticker(R.id.wallet_total_amt));

        // The $50 chip sets the amount, so the payment screen opens asking for $50.00.
        host.click("$50");
        host.click("btn_add_money");
        assertTrue(host.current() instanceof PaymentActivity);
        assertEquals("$50.00", ticker(R.id.tv_adv));
        // A two-digit CVV is refused with an alert, and the retry with three digits goes through.
        payTopUpWith("12");
        assertEquals("The CVV is not valid", latestAlert());
        payTopUpWith("123");
        resumeWallet();
        assertTrue(host.current() instanceof WalletActivity);
        assertEquals("$50.00", ticker(R.id.wallet_total_amt));

        // The amount is typed with its currency sign, as the field shows it; 50 + 25 gives the
        // 75.00 checked after the wallet resumes.
        host.type("edt_wallet_amt_input", "$25");
        host.click("btn_add_money");
        payTopUpWith("123");
        resumeWallet();
        assertEquals("$75.00", ticker(R.id.wallet_total_amt));

        host.click("txt_wallet_history");
        assertTrue(host.current() instanceof WalletHistoryActivity);
        // History lists the newest move first: the $25 top-up at row 0 and the $50 one at row 1,
        // each shown with a plus sign.
        RecyclerView rv = list(R.id.rv_wallet_history);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("+$25.00", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_wallet_amount)).getText().toString());
        assertEquals("+$50.00", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_wallet_amount)).getText().toString());
    }

    @Test
    public void walletHistoryPagesOnScrollAndOpensTrips() throws Exception {
        signIn();
        // Twelve credits of 1 through 12 plus one debit of 7 make 13 moves; the balance is 1+…+12
        // − 7 = 78 − 7 = 71.
        for (int i = 1; i <= 12; i++) server.store.walletMove(passengerId, i, "0", 0);
        server.store.walletMove(passengerId, -7, "555", 1);
        host.start(WalletHistoryActivity.class);
        RecyclerView rv = list(R.id.rv_wallet_history);
        // Only the first page of 10 rows loads at first; the other 3 arrive after a scroll.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("$71.00", ticker(R.id.txt_wallet_amount));

        // Scrolling far past the end asks for the next page, and settle lets it arrive: 10 + 3 =
        // 13 rows.
        rv.scrollBy(0, 100000);
        host.settle();
        assertEquals(13, rv.getAdapter().getItemCount());
        // Back at the top, row 0 is the newest move, the −7 debit added last. The advance lays
        // that row out again.
        rv.scrollToPosition(0);
        host.advance(100);
        View tripRow = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("-$7.00", ((TextView) tripRow.findViewById(R.id.txt_wallet_amount)).getText().toString());
        tripRow.performClick();
        // The intent is read from those the shadow application recorded, to check which screen the
        // debit row opens.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TripDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A booking with an approximate fare of 30 and an advance of 10. The advance is the amount the
     * payment screen asks for, and the drop longitude is negative.
     */
    private BookInfo booking() {
        BookInfo info = new BookInfo();
        info.setPickupPlace("1 Main St");
        info.setPickupLatitude(40.75);
        info.setPickupLongitude(-73.99);
        info.setDropupPlace("5 Park Ave");
        info.setDropupLatitude(40.76);
        info.setDropupLongitude(-73.97);
        info.setBookedLocation("1 Main St");
        info.setPickupTime("2030-01-02 10:00:00");
        info.setMotorModel("SUV");
        info.setTravelModelId("2");
        info.setTripType(1);
        info.setApproxTripFare(30);
        info.setAdvancePaymentAmt(10);
        return info;
    }

    /**
     * Starts PaymentActivity with the screen type and booking it reads from its extras, a zero
     * wallet amount and empty advance details. The unchecked cast lets each caller take the result
     * as whichever activity type it needs.
     */
    private <T extends Activity> T startPayment(int screenType, BookInfo info) {
        Intent intent = new Intent(app, PaymentActivity.class).putExtra("screenType", screenType).putExtra("book_info", info)
                .putExtra("wallet_amt", 0d).putExtra("advance_trip_details_value", "").putExtra("isAirportType", false);
        return (T) host.start(PaymentActivity.class, intent);
    }

    @Test
    public void bookingAdvancePaidFromWallet() throws Exception {
        signIn();
        // The wallet holds 75, more than the 10 advance, so choosing it leaves 0 to pay and 75 −
        // 10 = 65 remains.
        server.store.walletMove(passengerId, 75, "0", 0);
        startPayment(3, booking());
        assertEquals("$10.00", ticker(R.id.tv_adv));
        assertTrue(host.current().findViewById(R.id.wallet_lay).isEnabled());

        host.click("wallet_lay");
        assertEquals("$0.00", ticker(R.id.tv_adv));
        host.click("continue_phone");
        // Paying from the wallet alone needs no card or CVV; continue goes straight to the success
        // screen.
        assertTrue(host.current() instanceof PaymentSucessActivity);
        assertEquals(NC.getString(R.string.payment_successful), ((TextView) host.current().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(65, server.store.wallet(passengerId), 0.001);
        // the drop's western longitude is kept with the booking
        JSONObject booked = server.store.bookings.values().iterator().next();
        assertEquals(-73.97, booked.getDouble("drop_longitude"), 0.0001);

        // turned while it shows: the trips list still opens once
        for (ActivityController<? extends Activity> c : host.activities)
            if (c.get() instanceof PaymentSucessActivity) c.recreate();
        // Once the clock moves 4000 ms, the success screen has gone on to TripHistory. Counting
        // controllers shows the recreated screen did not open it a second time.
        host.advance(4000);
        assertTrue(host.current() instanceof TripHistory);
        assertEquals(1, host.activities.stream().filter(c -> c.get() instanceof TripHistory).count());
    }

    @Test
    public void amountTypedBeforeTheWalletAnswers() throws Exception {
        signIn();
        // The wallet details request fails with 500 and an empty body. The amount field must still
        // keep the digits typed before any answer arrives.
        server.on("passenger_wallet_details", req -> new StandInServer.Reply(500, "text/plain", new byte[0]));
        host.start(WalletActivity.class);
        host.type("edt_wallet_amt_input", "25");
        assertEquals("25", ((TextView) host.current().findViewById(R.id.edt_wallet_amt_input)).getText().toString());
    }

    @Test
    public void bookingAdvanceNeedsACardWhenTheWalletIsShort() throws Exception {
        signIn();
        // A wallet of 4 against the 10 advance leaves 10 − 4 = 6 to pay. No card is saved, so
        // continue only alerts and the wallet stays at 4.
        server.store.walletMove(passengerId, 4, "0", 0);
        startPayment(3, booking());
        host.click("wallet_lay");
        assertEquals("$6.00", ticker(R.id.tv_adv));
        host.click("continue_phone");
        assertEquals("Choose a saved card", latestAlert());
        assertEquals(4, server.store.wallet(passengerId), 0.001);
    }

    @Test
    public void quoteAdvancePaidByWalletAndCard() throws Exception {
        signIn();
        savedCard();
        server.store.walletMove(passengerId, 30, "0", 0);
        String tripId = server.store.newId();
        // The booking exists in the store before the screen starts, so the advance is recorded on
        // it under this trip id.
        server.store.bookings.put(tripId, new JSONObject().put("trip_id", tripId).put("passenger_id", passengerId)
                .put("model_id", 3).put("status", "quote_requested").put("approx_distance", 50));
        BookInfo info = new BookInfo();
        // The store's id is parsed as an int because BookInfo keeps trip_id as one.
        info.setTrip_id(Integer.parseInt(tripId));
        info.setTravelModelId("3");
        info.setAdvancePaymentAmt(40);
        info.setManualPriceAdvanceAmt("40.00");
        startPayment(6, info);
        assertEquals("$40.00", ticker(R.id.tv_adv));

        // A wallet of 30 against the 40 advance leaves 10 for the saved card. After payment the
        // wallet is 0, and the booking records one CC entry of 10.00.
        host.click("wallet_lay");
        assertEquals("$10.00", ticker(R.id.tv_adv));
        ((EditText) list(R.id.rv_cards).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edt_cvv)).setText("123");
        host.click("continue_phone");
        assertTrue(host.current() instanceof PaymentSucessActivity);
        assertEquals(0, server.store.wallet(passengerId), 0.001);
        JSONArray paid = server.store.bookings.get(tripId).getJSONArray("advance_payment_details");
        assertEquals("CC 10.00", paid.getJSONObject(0).getString("payment_type") + " " + paid.getJSONObject(0).getString("amount"));
    }

    @Test
    public void tripFarePaidByCardThenReceipt() throws Exception {
        signIn();
        savedCard();
        String tripId = server.store.newId();
        // The booking already holds a card advance of 10; the remaining balance of 20 is what this
        // screen collects.
        server.store.bookings.put(tripId, new JSONObject().put("trip_id", tripId).put("passenger_id", passengerId)
                .put("advance_payment_details", new JSONArray().put(new JSONObject().put("payment_type", "CC").put("amount", "10.00"))));
        BookInfo info = new BookInfo();
        info.setBalanceAmt(20);
        info.setAdvancePaymentAmt(10);
        // The trip id reaches the payment screen only inside this JSON string in the booking.
        info.setResponseIfAny(new JSONObject().put("trip_id", tripId).toString());
        startPayment(4, info);
        assertEquals("$20.00", ticker(R.id.tv_adv));

        RecyclerView rv = list(R.id.rv_cards);
        ((EditText) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edt_cvv)).setText("123");
        host.click("continue_phone");
        // A card payment of the balance is stored as the booking's first post-trip entry, of type
        // CC for 20.00.
        JSONArray paid = server.store.bookings.get(tripId).getJSONArray("post_trip_payment_details");
        assertEquals("CC", paid.getJSONObject(0).getString("payment_type"));
        assertEquals("20.00", paid.getJSONObject(0).getString("amount"));
        assertNotNull(host.current());
        assertEquals("com.mitabex.Receipt.ReceiptActivity", host.current().getClass().getName());
    }

    @Test
    public void tripFareCashIsUndoneByTheWalletAndPollsOutliveAFailure() throws Exception {
        signIn();
        savedCard();
        server.store.walletMove(passengerId, 5, "0", 0);
        // Counts getpassenger_update calls. The wrapper answers the second with 500 and hands
        // every other call to the server's own handler, which is saved in update before it is
        // replaced.
        AtomicInteger polls = new AtomicInteger();
        StandInServer.Call update = server.handler("getpassenger_update");
        server.on("getpassenger_update", req -> polls.incrementAndGet() == 2
                ? new StandInServer.Reply(500, "text/plain", new byte[0]) : update.handle(req));
        String tripId = server.store.newId();
        server.store.bookings.put(tripId, new JSONObject().put("trip_id", tripId).put("passenger_id", passengerId)
                .put("trip_amt_need_to_pay", 20));
        BookInfo info = new BookInfo();
        info.setBalanceAmt(20);
        info.setResponseIfAny(new JSONObject().put("trip_id", tripId).toString());
        startPayment(4, info);

        // With a wallet of 5 against a balance of 20, choosing cash after the wallet turns
        // continue into the cash label. Choosing the wallet again turns it back to next and shows
        // the first card's CVV field.
        host.click("wallet_lay");
        host.click("cash_lay");
        TextView next = host.current().findViewById(R.id.continue_phone);
        assertEquals(NC.getString(R.string.cash_pay_lbl), next.getText().toString());
        host.click("wallet_lay");
        assertEquals(NC.getString(R.string.next), next.getText().toString());
        assertEquals(View.VISIBLE, list(R.id.rv_cards).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lay_ln_cvv).getVisibility());

        // the second poll fails; the third still comes
        host.advance(4100);
        host.settle();
        host.advance(4100);
        host.settle();
        // Three counted calls show polling went on after the 500 answered the second one.
        assertEquals(3, polls.get());
    }
}
