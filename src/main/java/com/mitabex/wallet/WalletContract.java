/*
 * Declares the wallet screen's MVP contract. The Model sends the passenger wallet requests and
 * reads session values, and the Presenter relays results. The View shows the balance, dialogs,
 * messages and the history response, and gets its hosting activity through attachActivity.
 */
package com.mitabex.wallet;

import com.mitabex.BasePresenter;
import com.mitabex.BaseView;
import com.mitabex.interfaces.APIResult;

import org.json.JSONObject;

public interface WalletContract {

    interface View extends BaseView<Presenter> {

        void getWallet(JSONObject jsonObject);

        void showDialog();

        void closeDialog();

        void showMessage(int status, String message);

         void setDataOfWalletHistory(boolean isSuccess, String result);

         void attachActivity(WalletActivity walletActivity);

    }

    interface Presenter extends BasePresenter {

        String getStringSession(String key);

         void getIntialDataOfWalletHistory();

    }

    interface Model {


         void getWallet(APIResult apiResult);

        String getStringSession(String key);

         void getWalletHistoryIntialData(APIResult apiResult);

    }
}
