package com.mitabex.walletHistory;

import com.mitabex.BasePresenter;
import com.mitabex.BaseView;
import com.mitabex.interfaces.APIResult;

import java.util.List;

/** Contract interface for {@link WalletHistoryActivity} */

public interface WalletHistoryContract {

    /**
     * Represents a UI contract for Wallet History Activity.
     */
    interface View extends BaseView<Presenter> {

        /**
         * Wallet History list to display in RecyclerView.
         * @param walletHistoryList wallet History List
         */
        void setWalletHistoryList(List<WalletHistoryResponse.Detail> walletHistoryList);

        /**
         * attach {@link WalletHistoryActivity} to {@link WalletHistoryView}.
         * @param walletHistoryActivity needed for view updation
         */
        void attachActivity(WalletHistoryActivity walletHistoryActivity);

        /**
         * Show message.
         * @param dialogType msg dialog type
         * @param message message
         */
        void showMessage(int dialogType, String message);

        /**
         * show Wallet current amount.
         * @param walletAmount wallet amount
         * @param lastUpdate update Date
         */
        void getWalletAmountDate(String walletAmount, String lastUpdate);

        /**
         * Shows a non-cancelable progress dialog while history loads. The view skips it when the
         * device is offline.
         */
        void showDialog();

        /**
         * Dismisses that dialog and does nothing when none is showing, so the presenter can call
         * it on every result path.
         */
        void closeDialog();
    }

    /**
     * Represents an action contract for Wallet History Activity.
     */
     interface Presenter extends BasePresenter {
        /**
         * @param start start
         * @param limit limit
         */
        void callWalletHistory(int start, int limit);

        /**
         * Uses the response handed over at launch when one exists. Otherwise it requests page
         * FIRST_PAGE with PAGE_SIZE entries.
         */
        void loadWalletIntialData();
    }

    /**
     * Represents a model contract for Wallet History Activity.
     */
     interface Model {

         /**
         * get Session save.
         *
         * @param key Key name
         * @return key value in string
         */
        String getStringSession(String key);

        /**
         * call Wallet Api
         *
         * @param start start
         * @param limit limit
         */
        void getWalletHistory(int start, int limit, APIResult apiResult);
    }
}
