/*
 * Connects the wallet model and view. start fetches the wallet details and passes the "detail"
 * object to the view when status is 1, or shows the server message otherwise. The history request
 * hands its raw response straight to the view. The constructor registers this presenter with the
 * view.
 */
package com.mitabex.wallet;

import com.mitabex.interfaces.APIResult;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletPresenter implements WalletContract.Presenter {

    private WalletContract.Model model;
    private WalletContract.View view;

    WalletPresenter(WalletContract.Model model, WalletContract.View view) {
        this.model = model;
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // Dismisses a progress dialog left over from Add Money, since WalletActivity.onResume
        // calls start when the user comes back from payment.
        view.closeDialog();
        model.getWallet(new APIResult() {
            @Override
            public void getResult(boolean isSuccess, String result) {
                // A failed request shows nothing, and a malformed response is only printed.
                if (isSuccess) {
                    try {
                        JSONObject response = new JSONObject(result);
                        if (response.getInt("status") == 1) {

                            view.getWallet(response.getJSONObject("detail"));
                        } else {
                            view.showMessage(0, response.getString("message"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public String getStringSession(String key) {
        return model.getStringSession(key);
    }

    @Override
    public void getIntialDataOfWalletHistory() {
        model.getWalletHistoryIntialData(new APIResult() {
            @Override
            public void getResult(boolean isSuccess, String result) {
                view.setDataOfWalletHistory(isSuccess, result);
            }
        });
    }
}
