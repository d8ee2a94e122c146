/*
 * Supplies session values and sends the wallet history request. getWalletHistory puts the
 * passenger id from the session, plus start and limit, into a JSON body and runs the API service
 * with that request type, which reports back through the given callback.
 */
package com.mitabex.walletHistory;

import android.content.Context;

import com.mitabex.interfaces.APIResult;
import com.mitabex.service.APIService_Retrofit_JSON_NoProgress;
import com.mitabex.util.SessionSave;

import org.json.JSONObject;

/**
 * Model class for {@link WalletHistoryActivity}
 */

public class WalletHistoryModel implements WalletHistoryContract.Model {
    private Context context;

    WalletHistoryModel(Context context) {
        this.context = context;
    }

    @Override
    public String getStringSession(String key) {
        return SessionSave.getSession(key, context);
    }

    @Override
    public void getWalletHistory(int start, int limit, APIResult apiResult) {
        try {
            JSONObject data_obj = new JSONObject();
            data_obj.put("passenger_id", getStringSession("Id"));
            data_obj.put("start", start);
            data_obj.put("limit", limit);
            APIService_Retrofit_JSON_NoProgress api = new APIService_Retrofit_JSON_NoProgress(context, apiResult, data_obj, false);
            api.execute("type=passenger_wallet_log_details");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
