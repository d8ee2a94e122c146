/*
 * Stand-in server calls (see StandInServer): cards, wallet and payments. Saved cards, wallet
 * balances and the wallet log live in Store (cards, wallets, walletLog); a payment goes through
 * Store.pay, a top-up through Store.walletMove. No payment gateway is rebuilt: a card is taken
 * when its checks pass (number, expiry, CVV). A booking's payments are kept on it (store.bookings)
 * as advance_payment_details and post_trip_payment_details: [{payment_type W|CC|C, amount}];
 * savebooking (Booking) takes its advance with Store.payAdvance, manual_price_acceptance (Trips)
 * with Store.pay.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

class Payment {

    /** The preset top-up amounts the wallet screen offers. */
    static final String[] PRESETS = {"25", "50", "100"};

    static void install(StandInServer server) {
        Store store = server.store;

        server.on("get_credit_card_details", req -> {
            synchronized (store) {
                String passengerId = req.param("passenger_id");
                if (store.passenger(passengerId) == null) return json(Store.status(0, "Passenger not found"));
                JSONArray detail = new JSONArray();
                for (JSONObject c : store.cards.getOrDefault(passengerId, new ArrayList<>()))
                    detail.put(new JSONObject()
                            .put("passenger_cardid", c.getString("passenger_cardid"))
                            .put("creditcard_type", c.getInt("creditcard_type"))
                            .put("expdatemonth", c.getString("expdatemonth"))
                            .put("expdateyear", c.getString("expdateyear"))
                            .put("masked_creditcard_no", c.getString("masked_creditcard_no"))
                            .put("card_holder_name", c.getString("card_holder_name")));
                // the amount to pay: a quote's advance, else what a trip still owes, else the
                // advance of the chosen car model
                int modelId = parseInt(req.param("model_id"));
                JSONObject booking = store.bookings.get(req.param("trip_id"));
                double due = 0;
                if (!req.param("manual_pricing_advance_amt").isEmpty())
                    due = parse(req.param("manual_pricing_advance_amt"));
                else if (booking != null)
                    due = due(booking, 0);
                else if (modelId != 0)
                    for (int i = 0; i < store.array("car_models").length(); i++)
                        if (store.array("car_models").getJSONObject(i).getInt("model_id") == modelId)
                            due = store.array("car_models").getJSONObject(i).optDouble("advance_amount", 0);
                double balance = store.wallet(passengerId);
                JSONObject split = new JSONObject()
                        .put("model_id", modelId)
                        .put("wallet_amount", Store.money(balance))
                        .put("trip_remaining_amt", Store.money(Math.max(0, Store.round(due - balance))))
                        .put("minus_wallet_amt", Store.money(Math.max(0, Store.round(balance - due))));
                return json(Store.status(1, "").put("detail", detail).put("trip_payment_detail", split));
            }
        });

        server.on("add_card_details", req -> {
            synchronized (store) {
                String passengerId = req.param("passenger_id");
                if (store.passenger(passengerId) == null) return json(Store.status(0, "Passenger not found"));
                String number = req.param("creditcard_no").replace(" ", "");
                int type = brand(number);
                String month = req.param("expdatemonth").trim();
                String year = req.param("expdateyear").trim();
                String refused = null;
                if (req.param("card_holder_name").trim().isEmpty()) refused = "Enter the card holder's name";
                else if (!number.matches("[0-9]{12,19}") || !luhn(number)) refused = "The card number is not valid";
                else if (!month.matches("[0-9]{1,2}") || parseInt(month) < 1 || parseInt(month) > 12 || !year.matches("[0-9]{4}"))
                    refused = "The expiry date is not valid";
                else if (YearMonth.of(parseInt(year), parseInt(month)).isBefore(YearMonth.now())) refused = "The card has expired";
                else if (!cvvFits(type, req.param("creditcard_cvv"))) refused = "The CVV is not valid";
                else
                    for (JSONObject c : store.cards.getOrDefault(passengerId, new ArrayList<>()))
                        if (c.getString("number").equals(number)) refused = "This card is already saved";
                if (refused != null) return json(Store.status(0, refused));
                JSONObject card = new JSONObject()
                        .put("passenger_cardid", store.newId())
                        .put("creditcard_type", type)
                        .put("number", number)
                        .put("expdatemonth", String.valueOf(parseInt(month)))
                        .put("expdateyear", year)
                        .put("masked_creditcard_no", "XXXX XXXX XXXX " + number.substring(number.length() - 4))
                        .put("card_holder_name", req.param("card_holder_name").trim());
                store.cards.computeIfAbsent(passengerId, k -> new ArrayList<>()).add(card);
                return json(Store.status(1, "Card added"));
            }
        });

        server.on("credit_card_delete", req -> {
            synchronized (store) {
                List<JSONObject> cards = store.cards.getOrDefault(req.param("passenger_id"), new ArrayList<>());
                JSONObject card = store.card(req.param("passenger_id"), req.param("passenger_cardid"));
                if (card == null) return json(Store.status(0, "Card not found"));
                cards.remove(card);
                return json(Store.status(1, "Card deleted"));
            }
        });

        server.on("wallet_addmoney", req -> {
            synchronized (store) {
                String passengerId = req.param("passenger_id");
                if (store.passenger(passengerId) == null) return json(Store.status(0, "Passenger not found"));
                double amount = Store.round(parse(req.param("amount")));
                if (amount <= 0) return json(Store.status(0, "Enter an amount to add"));
                String refused = cardRefused(store.card(passengerId, req.param("creditcard_id")), req.param("creditcard_cvv"));
                if (refused != null) return json(Store.status(0, refused));
                store.walletMove(passengerId, amount, "0", 0);
                return json(Store.status(1, Store.money(amount) + " added to your wallet"));
            }
        });

        server.on("passenger_wallet_details", req -> {
            String passengerId = req.param("passenger_id");
            if (store.passenger(passengerId) == null) return json(Store.status(0, "Passenger not found"));
            return json(Store.status(1, "").put("detail", new JSONObject()
                    .put("wallet_amount1", PRESETS[0])
                    .put("wallet_amount2", PRESETS[1])
                    .put("wallet_amount3", PRESETS[2])
                    .put("passenger_wallet_amt", Store.money(store.wallet(passengerId)))
                    .put("last_wallet_recharge_date", lastRecharge(store, passengerId))));
        });

        // newest first; start counts pages of limit rows
        server.on("passenger_wallet_log_details", req -> {
            synchronized (store) {
                String passengerId = req.param("passenger_id");
                if (store.passenger(passengerId) == null) return json(Store.status(0, "Passenger not found"));
                List<JSONObject> log = store.walletLog.getOrDefault(passengerId, new ArrayList<>());
                int limit = Math.max(1, parseInt(req.param("limit")));
                int from = parseInt(req.param("start")) * limit;
                if (log.isEmpty()) return json(Store.status(0, "No wallet history yet"));
                JSONArray detail = new JSONArray();
                for (int i = log.size() - 1 - from; i >= 0 && detail.length() < limit; i--) detail.put(log.get(i));
                return json(Store.status(1, "").put("detail", detail)
                        .put("has_more", from + detail.length() < log.size() ? 1 : 0)
                        .put("passenger_wallet_amt", Store.money(store.wallet(passengerId)))
                        .put("last_wallet_recharge_date", lastRecharge(store, passengerId)));
            }
        });

        // the rest of a finished trip's fare: wallet, then card or cash
        server.on("passenger_tripfare_update", req -> {
            synchronized (store) {
                String tripId = req.param("passenger_logid");
                JSONObject booking = store.bookings.get(tripId);
                if (booking == null) return json(Store.status(0, "Trip not found"));
                if (booking.optJSONArray("post_trip_payment_details") != null)
                    return json(Store.status(1, "The trip fare is already paid"));
                double due = due(booking, parse(req.param("grand_total_fare")));
                JSONArray parts;
                try {
                    parts = store.pay(booking.optString("passenger_id"), tripId, due, 1, "1".equals(req.param("wallet_payment")),
                            "1".equals(req.param("saved_card_payment")), req.param("passenger_cardid"), req.param("card_cvv"),
                            "1".equals(req.param("driver_cash_payment")));
                } catch (IllegalArgumentException e) {
                    return json(Store.status(0, e.getMessage()));
                }
                booking.put("post_trip_payment_details", parts);
                return json(Store.status(1, "Trip fare paid"));
            }
        });
    }

    /**
     * Why a saved card can't be charged with this CVV, or null when it can.
     */
    static String cardRefused(JSONObject card, String cvv) {
        if (card == null) return "Choose a saved card";
        if (!cvvFits(card.optInt("creditcard_type"), cvv)) return "The CVV is not valid";
        if (YearMonth.of(card.optInt("expdateyear"), card.optInt("expdatemonth")).isBefore(YearMonth.now()))
            return "The card has expired";
        return null;
    }

    /**
     * What a trip still owes: the booking's trip_amt_need_to_pay when set, else the grand total
     * less the advance paid (advance_payment_details).
     */
    static double due(JSONObject booking, double grandTotal) {
        if (booking.has("trip_amt_need_to_pay")) return booking.optDouble("trip_amt_need_to_pay", 0);
        double advance = 0;
        JSONArray parts = booking.optJSONArray("advance_payment_details");
        for (int i = 0; parts != null && i < parts.length(); i++) advance += parse(parts.optJSONObject(i).optString("amount"));
        return Math.max(0, Store.round(grandTotal - advance));
    }

    /** Card brand from the number: 1 visa, 2 mastercard, 3 amex, 4 diners, 5 discover, 6 JCB, 0 other. */
    static int brand(String number) {
        if (number.matches("4.*")) return 1;
        if (number.matches("(5[1-5]|2[2-7]).*")) return 2;
        if (number.matches("3[47].*")) return 3;
        if (number.matches("3(0[0-5]|[68]).*")) return 4;
        if (number.matches("6(011|5).*")) return 5;
        if (number.matches("(2131|1800|35).*")) return 6;
        return 0;
    }

    static boolean cvvFits(int type, String cvv) {
        return cvv != null && cvv.matches(type == 3 ? "[0-9]{4}" : "[0-9]{3}");
    }

    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** The date of the passenger's last top-up, or "". */
    static String lastRecharge(Store store, String passengerId) {
        List<JSONObject> log = store.walletLog.getOrDefault(passengerId, new ArrayList<>());
        for (int i = log.size() - 1; i >= 0; i--)
            if ("0".equals(log.get(i).optString("trip_id"))) return log.get(i).optString("createdate");
        return "";
    }

    static int parseInt(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static StandInServer.Reply json(JSONObject json) {
        return StandInServer.Reply.json(json);
    }
}
