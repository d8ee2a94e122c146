package com.mitabex.payment;

import com.mitabex.BasePresenter;
import com.mitabex.BaseView;
import com.mitabex.data.CreditCardData;
import com.mitabex.interfaces.APIResult;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Contract between the payment screen, its presenter and the request layer.
 */
public interface PaymentContract {

    interface Presenter extends BasePresenter {

        void addWallet(String amount, String passengerCurrency);

        void addCard(String cardNumber, String month, int cardType, String cardName, String cvvNumber);

        void deleteCard(String deleteCardId);

        /**
         * paymentMode and screenType are ints; walletAmt and cardId are passed as strings.
         */
        void saveBook(int screenType, int paymentMode, String walletAmt, String cardId);

        void passengerTripPayment(int paymentMode, int screenType, int tripPaymentDetails, String walletAmt, String bookingId);

        void stopAll();

        void manualPriceAcceptance(int screenType, int paymentType, int screen, String bookingId, String managePricingAdvanceAmt);

        /**
         * Reads a value saved in the session under key.
         */
        String getStringSession(String key);

    }

    interface View extends BaseView<Presenter> {


        void showDialog();

        void closeDialog();

        void cardList(ArrayList<CreditCardData> creditCardDataArrayList);

        void cardAdded();

        void showPayAmount(String amount);

        void walletPayDetail(String walletPayAmount, String remainingWalletAmt, String walletCurrency);

        void moveToReceipt(String bookingId);


        void attachActivity(PaymentActivity paymentActivity);

        /**
         * Shows the result message for screenType and bookingId.
         */
        void showMessage(int screenType, String bookingId);

        void travelStatusUpdate(int travelStatus, String travelStatusMsg);

        void showPayMessage(String messgage);

        void goBackWallet();


    }


    interface Model {

        void addWalletAmt(JSONObject jsonObject, APIResult apiResult);

        void addCard(JSONObject jsonObject, APIResult apiResult);

        /**
         * PaymentModel sends the second argument as trip_id and the third as
         * manual_pricing_advance_amt, not under their parameter names.
         */
        void getCardList(int screenActionType, String passengerId, String bookingId, APIResult apiResult);

        void delCard(JSONObject jsonObject, APIResult apiResult);

        void bookRequest(JSONObject jsonObject, APIResult apiResult);

        void makeTripPayment(JSONObject jsonObject, APIResult apiResult);

        void tripUpdate(JSONObject jsonObject, APIResult apiResult);

        /**
         * The request body is sent exactly as the caller builds it.
         */
        void manualPriceAcceptance(JSONObject jsonObject, APIResult apiResult);

        String getStringSession(String key);
    }
}
