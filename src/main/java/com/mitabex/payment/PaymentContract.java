/*
 * Declares the three roles of the payment screen in a model-view-presenter split. The Presenter
 * takes user actions such as paying, booking, manual price acceptance and adding or deleting
 * cards. The Model turns these into JSON requests whose results come back through APIResult
 * callbacks. The View receives results as card lists, amounts, status updates, messages and
 * navigation calls.
 */
package com.mitabex.payment;

import com.mitabex.BasePresenter;
import com.mitabex.BaseView;
import com.mitabex.data.CreditCardData;
import com.mitabex.interfaces.APIResult;

import java.util.ArrayList;

import org.json.JSONObject;

public interface PaymentContract {

    interface Presenter extends BasePresenter {

        void addWallet(String cardCvv, String creditCardId);

        void addCard(String cardHolderName, String cardNo, int cardType, String cardExpiryDate, String cardCvv);

        void deleteCard(String deleteCardId);

        /**
         * isWallet and savedCardPayment are ints; cardCvv and creditCardId are passed as strings.
         */
        void saveBook(int isWallet, int savedCardPayment, String cardCvv, String creditCardId);

        void passengerTripPayment(int walletPayment, int savedCardPayment, int driverCashPayment, String cardCvv, String passengerCardId);

        /**
         * Called from PaymentActivity.onDestroy when the screen is torn down.
         */
        void stopAll();

        void manualPriceAcceptance(int paymentOption, int isWallet, int savedCardPayment, String creditCardId, String cardCvv);

        String getStringSession(String key);

    }

    interface View extends BaseView<Presenter> {


        void showDialog();

        void closeDialog();

        void cardList(ArrayList<CreditCardData> creditCardDataArrayList);

        void cardAdded();

        void showPayAmount(String amount);

        void walletPayDetail(String walletAmount, String tripRemainingAmt, String minusWalletAmt);

        void moveToReceipt(String bookingId);


        /**
         * PaymentActivity calls this right after creating the view and before setContentView.
         */
        void attachActivity(PaymentActivity paymentActivity);

        /**
         * Shows message in the way that flag selects.
         */
        void showMessage(int flag, String message);

        void travelStatusUpdate(int travelStatus, String travelStatusMsg);

        void showPayMessage(String message);

        void goBackWallet();


    }


    interface Model {

        void addWalletAmt(JSONObject jsonObject, APIResult apiResult);

        void addCard(JSONObject jsonObject, APIResult apiResult);

        /**
         * Builds its own request body from these values. The other Model calls instead receive a
         * JSONObject and add fields to it.
         */
        void getCardList(int modelId, String tripId, String manualPricingAdvanceAmt, APIResult apiResult);

        void delCard(JSONObject jsonObject, APIResult apiResult);

        void bookRequest(JSONObject jsonObject, APIResult apiResult);

        void makeTripPayment(JSONObject jsonObject, APIResult apiResult);

        void tripUpdate(JSONObject jsonObject, APIResult apiResult);

        /**
         * In PaymentModel the given object is sent unchanged, so the caller must supply every
         * field, including the passenger id.
         */
        void manualPriceAcceptance(JSONObject jsonObject, APIResult apiResult);

        /**
         * Reads a value from the session store; the Presenter's getStringSession has the same
         * shape.
         */
        String getStringSession(String key);
    }
}
