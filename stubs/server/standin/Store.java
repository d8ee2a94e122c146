/*
 * State of the stand-in server (see StandInServer): what it keeps in memory between calls, and the
 * fixed data it ships in data.json.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Store {

    public final StandInServer server;
    /** The fixed data: languages, car models and their rates, places, flights. */
    public final JSONObject data;
    /** Passengers by id. */
    public final Map<String, JSONObject> passengers = new ConcurrentHashMap<>();
    /** Bookings (trips) by trip id. */
    public final Map<String, JSONObject> bookings = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(100);
    /** Saved cards by passenger id (see Payment), in the order added. */
    public final Map<String, List<JSONObject>> cards = new ConcurrentHashMap<>();
    /** Wallet balances by passenger id; none yet reads as 0. */
    public final Map<String, Double> wallets = new ConcurrentHashMap<>();
    /** Wallet log by passenger id, oldest first: one entry for each move of the balance. */
    public final Map<String, List<JSONObject>> walletLog = new ConcurrentHashMap<>();

    Store(StandInServer server) {
        this.server = server;
        try (InputStream in = Store.class.getResourceAsStream("data.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            data = new JSONObject(out.toString(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in data.json", e);
        }
    }

    /** A new id, unique across everything the server keeps. */
    public String newId() {
        return String.valueOf(nextId.incrementAndGet());
    }

    /** The passenger with this id, or null. */
    public JSONObject passenger(String id) {
        return id == null ? null : passengers.get(id);
    }

    /** The first passenger whose field equals value (ignoring case), or null. */
    public JSONObject passengerBy(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JSONObject p : passengers.values())
            if (value.equalsIgnoreCase(p.optString(field))) return p;
        return null;
    }

    public JSONArray array(String name) {
        return data.optJSONArray(name);
    }

    /** A reply with status and message. */
    public static JSONObject status(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A passenger's wallet balance. */
    public double wallet(String passengerId) {
        return wallets.getOrDefault(passengerId, 0d);
    }

    /**
     * Moves a passenger's wallet balance by amount (positive: credit, negative: debit) and logs it:
     * tripId "0" for a top-up, else the trip; tripPaymentType 1 trip fare (a credit: a refund),
     * 2 advance, 0 top-up.
     */
    public synchronized void walletMove(String passengerId, double amount, String tripId, int tripPaymentType) {
        double balance = round(wallet(passengerId) + amount);
        wallets.put(passengerId, balance);
        try {
            walletLog.computeIfAbsent(passengerId, k -> new ArrayList<>()).add(new JSONObject()
                    .put("id", Integer.parseInt(newId()))
                    .put("amount", money(Math.abs(amount)))
                    .put("credit_debit", amount >= 0 ? 1 : 0)
                    .put("credit_debit_lbl", amount >= 0 ? "Credit" : "Debit")
                    .put("createdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                    .put("trip_id", tripId)
                    .put("trip_payment_type", tripPaymentType)
                    .put("current_amount", money(balance)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Takes a payment of amount for a trip: from the wallet first when wallet is set, the rest from
     * the passenger's saved card cardId (checked with its CVV) when card is set, else in cash when
     * cash is set. Returns the parts taken, [{payment_type W|CC|C, amount}]; the wallet part is
     * logged with tripPaymentType (2 advance, 1 trip fare). When the payment can't be made it
     * moves nothing and throws IllegalArgumentException with the reason.
     */
    public synchronized JSONArray pay(String passengerId, String tripId, double amount, int tripPaymentType,
                                      boolean wallet, boolean card, String cardId, String cvv, boolean cash) {
        double fromWallet = wallet ? Math.min(wallet(passengerId), amount) : 0;
        double rest = round(amount - fromWallet);
        JSONArray parts = new JSONArray();
        try {
            if (rest > 0) {
                String how;
                if (card) {
                    String refused = Payment.cardRefused(card(passengerId, cardId), cvv);
                    if (refused != null) throw new IllegalArgumentException(refused);
                    how = "CC";
                } else if (cash) {
                    how = "C";
                } else {
                    throw new IllegalArgumentException(wallet ? "The wallet balance is not enough: choose a card for the rest"
                            : "Choose a card or the wallet to pay");
                }
                parts.put(new JSONObject().put("payment_type", how).put("amount", money(rest)));
            }
            if (fromWallet > 0) {
                walletMove(passengerId, -fromWallet, tripId, tripPaymentType);
                parts.put(new JSONObject().put("payment_type", "W").put("amount", money(fromWallet)));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return parts;
    }

    /**
     * savebooking's payment fields for the trip it has just booked: takes advance_payment_amt with
     * pay (wallet_payment, then saved_card_payment with passenger_card_id and creditcard_cvv) and
     * keeps the parts on the booking as advance_payment_details. Returns null, or why the advance
     * was refused; the booking is then removed and nothing moved.
     */
    public synchronized String payAdvance(String tripId, StandInServer.Request req) {
        JSONObject booking = bookings.get(tripId);
        double advance = round(Payment.parse(req.param("advance_payment_amt")));
        if (booking == null || advance <= 0) return null;
        try {
            booking.put("advance_payment_details", pay(booking.optString("passenger_id"), tripId, advance, 2,
                    "1".equals(req.param("wallet_payment")), "1".equals(req.param("saved_card_payment")),
                    req.param("passenger_card_id"), req.param("creditcard_cvv"), false));
            return null;
        } catch (IllegalArgumentException e) {
            bookings.remove(tripId);
            return e.getMessage();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The passenger's saved card with this id, or null. */
    public JSONObject card(String passengerId, String cardId) {
        for (JSONObject c : cards.getOrDefault(passengerId, new ArrayList<>()))
            if (c.optString("passenger_cardid").equals(cardId)) return c;
        return null;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100d;
    }

    /** An amount as the app shows it: two decimals. */
    public static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }
}
