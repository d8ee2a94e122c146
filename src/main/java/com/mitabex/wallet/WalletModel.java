/*
 * Sends the wallet requests for the signed-in passenger. Each method builds a JSON body keyed by
 * the session's "Id" value and runs APIService_Retrofit_JSON with a request type, passing in the
 * caller's APIResult to receive the response.
 */
package com.mitabex.wallet;

import android.content.Context;

import com.mitabex.interfaces.APIResult;
import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.util.SessionSave;

import org.json.JSONObject;

public class WalletModel implements WalletContract.Model {

    private Context context;
    private String userId;

    WalletModel(Context context) {
        this.context = context;
    }

    @Override
    public void getWallet(APIResult apiResult) {
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("passenger_id", getStringSession("Id"));
            new APIService_Retrofit_JSON(context, apiResult, jsonObject,false).execute("type=passenger_wallet_details");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getStringSession(String key) {
        return SessionSave.getSession(key, context);
    }

    @Override
    public void getWalletHistoryIntialData(APIResult apiResult) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("passenger_id", getStringSession("Id"));
            // The history request always asks for the first page: ten entries from offset 0.
            jsonObject.put("start", "0");
            jsonObject.put("limit", "10");
            new APIService_Retrofit_JSON(context, apiResult, jsonObject,false).execute("type=passenger_wallet_log_details");

        } catch (Exception e) {
            // If building or starting the request throws, only the stack trace is printed and
            // apiResult is not called.
            e.printStackTrace();
        }
    }
}
