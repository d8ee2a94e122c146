/*
 * Runs a payment screen. On start it shows an amount picked by screen type, either from the
 * booking info or from the wallet amount, and fetches the saved cards and wallet split through the
 * model. For screen type 4 it also begins polling the trip status. Each other action (add or
 * delete a card, book, accept a manual price, pay for a trip, top up the wallet) builds a JSON
 * request, passes it to the model with a callback, and maps the reply's "status" to a view call.
 * The poll writes tripId and the info's travel model id, which a later start() sends back, and
 * stopAll() ends the polling loop.
 */
package com.mitabex.payment;

import android.os.Handler;

import com.mitabex.R;
import com.mitabex.data.CreditCardData;
import com.mitabex.interfaces.APIResult;
import com.mitabex.limoHome.data.BookInfo;
import com.mitabex.util.NC;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPresenter implements PaymentContract.Presenter {
    private PaymentContract.Model model;
    private PaymentContract.View view;
    /**
     * Booking data read by start, saveBook, manualPriceAcceptance, passengerTripPayment and the
     * poll; the poll also writes its travel model id.
     */
    private BookInfo info;
    /**
     * Chooses what start() shows and sends. Types 3, 4 and 6 read amounts and ids from info, type
     * 5 shows walletAmt, and only type 4 starts the trip poll.
     */
    private int screenType;
    /**
     * Sent as advance_trip_fare_details in saveBook, where null is replaced by an empty string.
     */
    private String advance_trip_details_value;
    private boolean isAirportType;
    /**
     * Shown as the pay amount for screen type 5 and sent as the top-up amount by addWallet.
     */
    private double walletAmt;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates the presenter, so each
     * poll starts on that thread.
     */
    private Handler passengerHandle = new Handler();
    /**
     * Gate for the poll loop, set in start() for screen type 4 and cleared in stopAll(); a reply
     * that arrives after stopAll() sees false and schedules nothing more.
     */
    private boolean isPassengerApiCall;
    /**
     * Empty until a poll reply reports a changed status; while empty, start() sends "0" as the
     * trip id for screen type 4.
     */
    private String tripId = "";
    /**
     * Starts at 0, which is neither 4 nor -22, so the first poll reply that has multi_trips
     * entries always triggers a refresh.
     */
    private int lastTravelStatus;
    /**
     * Always two decimals, e.g. 12.5 gives "12.50" and 3 gives "3.00".
     */
    private NumberFormat formatter = new DecimalFormat("#0.00");
    private String walletAmount="",tripRemainingAmt="",minusWalletAmt="";

    PaymentPresenter(PaymentContract.Model model, PaymentContract.View view, BookInfo info, int screenType, double walletAmt, String advance_trip_details_value,
                     boolean isAirportType) {
        this.model = model;
        this.view = view;
        this.info = info;
        this.screenType = screenType;
        this.walletAmt = walletAmt;
        this.advance_trip_details_value = advance_trip_details_value;
        this.isAirportType = isAirportType;
        // Registering here lets the view call back into the presenter as soon as it is built.
        this.view.setPresenter(this);
    }

    /**
     * Handler runnable for passenger update for payment screen in every 4 sec.
     */
    private Runnable passengerRunnable = new Runnable() {
        @Override
        public void run() {
            getPassengerUpdate();
        }
    };

    /**
     * Schedules a single poll 4000 ms later; each successful or failed reply calls this again,
     * which keeps the loop going until the flag is cleared.
     */
    private void callPassengerUpdate() {
        if(passengerHandle!=null && isPassengerApiCall)
            passengerHandle.postDelayed(passengerRunnable, 4000);
    }

    @Override
    public void start() {
        // The dialog is closed inside the card list callback on the success, failure and parse
        // error paths.
        view.showDialog();
        // Currency prefix put in front of amounts in the pay message.
        String strCurrencyType=model.getStringSession("Currency");
        if (info != null)
            switch (screenType){
                case 6:
                    view.showPayAmount(formatter.format(info.getAdvancePaymentAmt()));
                    break;
                case 4:
                    view.showPayAmount(formatter.format(info.getBalanceAmt()));
                    // When the driver cash pay status is 11, the wallet split comes from info and
                    // the total shown is the total after cash pay. Otherwise the total is balance
                    // plus advance: a balance of 40 and an advance of 10 give a message with 50.00
                    // and 10.00.
                    if(info.getDriverCashPayStatus()==11){
                        view.walletPayDetail(info.getWalletAmt(), info.getTripRemainingAmt(), info.getMinusWalletAmt());
                        view.showPayMessage(String.format(NC.getString(R.string.in_progres_pay),strCurrencyType+formatter.format(info.getTotalAfterCashPay()),strCurrencyType+" "+formatter.format(info.getAdvancePaymentAmt())));
                        view.showMessage(121, info.getDriverCashPayMessage());
                    } else {
                        double total_pay=  info.getBalanceAmt()+
                                info.getAdvancePaymentAmt();
                        view.showPayMessage(String.format(NC.getString(R.string.in_progres_pay),strCurrencyType+formatter.format(total_pay),strCurrencyType+" "+formatter.format(info.getAdvancePaymentAmt())));
                    }
                    break;
                case 3:
                    view.showPayAmount(formatter.format(info.getAdvancePaymentAmt()));
                    break;
            }
        // Unlike the switch above, this one runs even when info is null.
        switch (screenType){
            case 5:
                view.showPayAmount(formatter.format(walletAmt));
                view.showPayMessage("wallet");
                break;
            case 4:
                // Enable the loop, drop any pending poll so a repeated start() does not leave two
                // timers, then poll at once instead of waiting the first 4 seconds.
                isPassengerApiCall = true;
                passengerHandle.removeCallbacks(passengerRunnable);
                getPassengerUpdate();
                break;
        }
        // Travel model id is sent only for types 3, 4 and 6 with info, else 0. For type 4 the trip
        // id is the polled tripId or "0", for type 6 it is info's trip id, else "0". The manual
        // price advance amount is sent only for type 6.
        model.getCardList(info != null && (screenType == 4 || screenType == 3|| screenType==6)?Integer.parseInt(info.getTravelModelId()):0,
                screenType==4? (tripId.isEmpty() ? "0": tripId) :screenType==6?(String.valueOf(info.getTrip_id()).isEmpty()?"0":String.valueOf(info.getTrip_id())):"0",
                screenType==6?info.getManualPriceAdvanceAmt():""
        , new APIResult() {
            @Override
            public void getResult(boolean isSuccess, String result) {
                try {
                    if (isSuccess) {
                        view.closeDialog();
                        JSONObject jsonObjectTemp = new JSONObject(result);
                        // Only status 1 parses cards; any other status clears the list and sends
                        // empty wallet strings.
                        if (jsonObjectTemp.getInt("status") == 1) {
                                JSONArray jsonArray = jsonObjectTemp.getJSONArray("detail");

                                ArrayList<CreditCardData> tempCardList = new ArrayList<>();

                                int length = jsonArray.length();
                                // One CreditCardData per detail entry; the holder name is set
                                // after construction rather than passed in.
                                for (int count = 0; count < length; count++) {

                                    //Parsing card information
                                    String cardId = jsonArray.getJSONObject(count).getString("passenger_cardid");
                                    int cardType = jsonArray.getJSONObject(count).getInt("creditcard_type");
                                    String cardExpireMonth = jsonArray.getJSONObject(count).getString("expdatemonth");
                                    String cardExpireYear = jsonArray.getJSONObject(count).getString("expdateyear");
                                    String cardNumber = jsonArray.getJSONObject(count).getString("masked_creditcard_no");
                                    CreditCardData creditCardData = new CreditCardData(cardId, cardType, cardExpireMonth, cardExpireYear,
                                            cardNumber, "", "", "", "");
                                    creditCardData.setName(jsonArray.getJSONObject(count).getString("card_holder_name"));
                                    //Adding the card data into the List
                                    tempCardList.add(creditCardData);
                                }
                                // An empty list reaches the view as null, the same value sent when
                                // the status is not 1.
                                view.cardList(tempCardList.size() <= 0 ? null : tempCardList);
                                // The wallet split is shown only when trip_payment_detail has a
                                // nonzero model_id. If that object is absent, the card list has
                                // already been delivered before the exception is caught.
                                if (jsonObjectTemp.getJSONObject("trip_payment_detail").getInt("model_id") != 0)
                                    view.walletPayDetail(jsonObjectTemp.getJSONObject("trip_payment_detail").getString("wallet_amount"),
                                            jsonObjectTemp.getJSONObject("trip_payment_detail").getString("trip_remaining_amt"),
                                            jsonObjectTemp.getJSONObject("trip_payment_detail").getString("minus_wallet_amt"));
                            } else {
                                view.cardList(null);
                                view.walletPayDetail("", "", "");
                        }
                    } else {
                        view.closeDialog();
                        view.showMessage(0, NC.getString(R.string.server_con_error));
                    }
                } catch (JSONException e) {
                    view.closeDialog();
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void addCard(String cardHolderName, String cardNo, int cardType, String cardExpiryDate, String cardCvv) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("creditcard_type", cardType);
            jsonObject.put("creditcard_no", cardNo);
            jsonObject.put("expdatemonth", cardExpiryDate.split("/")[0]);
            jsonObject.put("expdateyear", cardExpiryDate.split("/")[1]);
            jsonObject.put("creditcard_cvv", cardCvv);
            jsonObject.put("savecard", "1");
            jsonObject.put("default", true);//mark the card as default
            jsonObject.put("card_holder_name", cardHolderName);
            jsonObject.put("card_type","P");
            // Status 1 calls cardAdded; another status shows the server message; a failed request
            // shows the connection error text.
            model.addCard(jsonObject, new APIResult() {
                @Override
                public void getResult(boolean isSuccess, String result) {
                    if (isSuccess) {
                        try {
                            JSONObject jsonObjectCard = new JSONObject(result);
                            if (jsonObjectCard.getInt("status") == 1) {
                                view.cardAdded();
                            } else
                                view.showMessage(0, jsonObjectCard.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        view.showMessage(0, NC.getString(R.string.server_con_error));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteCard(String cardId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("passenger_cardid", cardId);
            model.delCard(jsonObject, new APIResult() {
                @Override
                public void getResult(boolean isSuccess, String result) {
                    if (isSuccess) {
                        try {
                            JSONObject jsonObjectCard = new JSONObject(result);
                            if (jsonObjectCard.getInt("status") == 1) {
                                start();
                            } else {
                                view.showMessage(0, jsonObjectCard.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveBook(int isWallet, int savedCardPayment, String cardCvv, String creditCardId) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("booked_location", info.getBookedLocation());
            jsonObject.put("booked_latitude", info.getBookedLatitude());
            jsonObject.put("booked_longitude", info.getBookedLongitude());
            jsonObject.put("pickup_latitude", info.getPickupLatitude());
            jsonObject.put("pickup_longitude", info.getPickupLongitude());
            jsonObject.put("pickup_place", info.getPickupPlace());
            jsonObject.put("dropup_place", info.getDropupPlace());
            // A trip without a drop has zero coordinates, which go as an empty string.
            jsonObject.put("dropup_latitude", info.getDropupLatitude() != 0 ? info.getDropupLatitude() : "");
            jsonObject.put("dropup_longitude", info.getDropupLongitude() != 0 ? info.getDropupLongitude() : "");
            jsonObject.put("flight_number", info.getFlightNumber());
            jsonObject.put("sign_plate_name", info.getSignPlateName());
            jsonObject.put("pickup_time", info.getPickupTime());
            jsonObject.put("approx_distance", info.getApproxDistance());
            jsonObject.put("approx_duration", info.getApproxDuration());
            jsonObject.put("motor_model", info.getMotorModel());
            jsonObject.put("travel_modelid", info.getTravelModelId());
            jsonObject.put("notes", info.getNotes());
            jsonObject.put("approx_trip_fare", info.getApproxTripFare());
            jsonObject.put("trip_type", info.getTripType());
            jsonObject.put("creditcard_no", "");
            jsonObject.put("expmonth", "");
            jsonObject.put("expyear", "");
            jsonObject.put("card_holder_name", "");
            jsonObject.put("save_new_card", "2");
            jsonObject.put("card_payment_type", "1");
            jsonObject.put("passenger_card_id", creditCardId);
            jsonObject.put("creditcard_cvv", cardCvv);
            jsonObject.put("advance_payment_amt", info.getAdvancePaymentAmt());
            jsonObject.put("wallet_payment", isWallet);
            jsonObject.put("saved_card_payment", savedCardPayment);
            jsonObject.put("advance_trip_fare_details",
                    advance_trip_details_value != null ? advance_trip_details_value : "");
            jsonObject.put("airport_pickup_location", isAirportType);
            // Status 1 is shown with code 171 and other statuses with code 0, both with the server
            // message; a failed request shows nothing.
            model.bookRequest(jsonObject, new APIResult() {
                @Override
                public void getResult(boolean isSuccess, String result) {
                    if (isSuccess) {
                        try {
                            JSONObject jsonObjectBook = new JSONObject(result);
                            if (jsonObjectBook.getInt("status") == 1) {
                                view.showMessage(171,jsonObjectBook.getString("message"));
                            } else {
                                view.showMessage(0,jsonObjectBook.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void stopAll() {
        passengerHandle.removeCallbacks(passengerRunnable);
        isPassengerApiCall = false;
    }

    @Override
    public String getStringSession(String key) {
        return model.getStringSession(key);
    }

    @Override
    public void manualPriceAcceptance(int paymentOption, int isWallet, int savedCardPayment, String creditCardId, String cardCvv) {
        view.showDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", info.getTrip_id());
            jsonObject.put("wallet_payment", isWallet);
            jsonObject.put("saved_card_payment", savedCardPayment);
            jsonObject.put("passenger_card_id", creditCardId);
            jsonObject.put("creditcard_cvv", cardCvv);
            model.manualPriceAcceptance(jsonObject, (isSuccess, result) -> {
                view.closeDialog();
                if (isSuccess) {
                    try {
                        JSONObject jsonObjectBook = new JSONObject(result);
                        // Status 1 maps to code 171, status 2 or -1 to code 111, and anything else
                        // to code 0, each with the server message.
                        if (jsonObjectBook.getInt("status") == 1) {
                            view.showMessage(171,jsonObjectBook.getString("message"));
                        } else if(jsonObjectBook.getInt("status") == 2|| jsonObjectBook.getInt("status") == -1){
                            view.showMessage(111,jsonObjectBook.getString("message"));
                        }else {
                            view.showMessage(0,jsonObjectBook.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void passengerTripPayment(int walletPayment, int savedCardPayment, int driverCashPayment, String cardCvv, String passengerCardId) {
        view.showDialog();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("wallet_payment", walletPayment);
            jsonObject.put("saved_card_payment", savedCardPayment);
            jsonObject.put("driver_cash_payment", driverCashPayment);
            jsonObject.put("passenger_cardid", passengerCardId);
            jsonObject.put("card_cvv", cardCvv);
            jsonObject.put("grand_total_fare", info.getBalanceAmt()+info.getAdvancePaymentAmt());
            JSONObject tripResponse=new JSONObject(info.getResponseIfAny());
            jsonObject.put("passenger_logid",tripResponse.getString("trip_id"));

            model.makeTripPayment(jsonObject, new APIResult() {
                @Override
                public void getResult(boolean isSuccess, String result) {
                    view.closeDialog();
                    if (isSuccess) {
                        try {
                            JSONObject paymentResponse = new JSONObject(result);
                            if (paymentResponse.getInt("status") == 1) {
                                // On status 1 polling is stopped before leaving, and the receipt
                                // screen gets the stored trip response re-serialized. Status 4 is
                                // shown with code 121, and anything else with code 0.
                                stopAll();
                                JSONObject tripResponse = new JSONObject(info.getResponseIfAny());
                                view.moveToReceipt(tripResponse.toString());
                            } else if(paymentResponse.getInt("status") == 4){
                                view.showMessage(121, paymentResponse.getString("message"));
                            } else {
                                view.showMessage(0, paymentResponse.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            view.closeDialog();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.closeDialog();
        }
    }

    @Override
    public void addWallet(String cardCvv, String creditCardId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("creditcard_id", creditCardId);
            jsonObject.put("creditcard_cvv", cardCvv);
            jsonObject.put("amount", walletAmt);

            model.addWalletAmt(jsonObject, new APIResult() {
                @Override
                public void getResult(boolean isSuccess, String result) {
                    if (isSuccess) {
                        try {
                            JSONObject jsonObjectWallet = new JSONObject(result);
                            if (jsonObjectWallet.getInt("status") == 1) {
                                // Status 1 returns to the wallet screen; other statuses show the
                                // server message, and a failed request shows nothing.
                                view.goBackWallet();
                            } else
                                view.showMessage(0, jsonObjectWallet.getString("message"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to get the passenger response, repeated every 4 seconds
     */
    private void getPassengerUpdate() {
        // The trip id comes from the stored trip response, and the drop fields are sent as zeros
        // and empty strings. If that response does not parse, no request goes out and no callback
        // runs, so polling stops.
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject tripResponse = new JSONObject(info.getResponseIfAny());
            jsonObject.put("trip_id", tripResponse.getString("trip_id"));
            jsonObject.put("request_type","0" );
            jsonObject.put("drop_lat", 0);
            jsonObject.put("drop_long", 0);
            jsonObject.put("drop_location_name", "");
            jsonObject.put("multi_tripID", "");
            model.tripUpdate(jsonObject, passengerCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles each poll reply using only the first entry of multi_trips, and reschedules the next
     * poll on every path.
     */
    private APIResult passengerCallback = new APIResult() {
        @Override
        public void getResult(boolean isSuccess, String result) {
            if (isSuccess) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("multi_trips")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("multi_trips");
                        if(jsonArray.length() > 0){
                            JSONObject jsonObjectValue = jsonArray.getJSONObject(0);
                            // The view gets the raw status on every reply, even when nothing else
                            // is refreshed.
                            view.travelStatusUpdate(jsonObjectValue.getInt("status"),info.getResponseIfAny());

                           // Status 4 is kept as 4 and every other status becomes -22; the same
                           // value is stored and compared, so the refresh runs only when it
                           // changes.
                           int newTravelStatus= jsonObjectValue.getInt("status")==4?4:-22;

                          // E.g. statuses 3, 3, 4 map to -22, -22, 4. The first differs from the
                          // initial 0 and refreshes, the second matches and is skipped, and the
                          // third differs and refreshes.
                          if(lastTravelStatus!= newTravelStatus)
                            {
                            lastTravelStatus=newTravelStatus;
                                view.walletPayDetail(jsonObjectValue.getString("wallet_amount"), jsonObjectValue.getString("trip_remaining_amt"),
                                    jsonObjectValue.getString("minus_wallet_amt"));
                                // These values feed the next start(): the card list request then
                                // uses this model id and trip id.
                                info.setTravelModelId(jsonObjectValue.getString("model_id"));
                                tripId=jsonObjectValue.getString("trip_id");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is reached after a parse error too, because it sits after the catch.
                callPassengerUpdate();
            } else
                // a failed request is tried again at the next poll
                callPassengerUpdate();
        }
    };

}
