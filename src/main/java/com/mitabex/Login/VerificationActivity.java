/*
 * Confirms a phone number with the code the server sent. Initialize copies the extras into fields
 * and shows the target number, plus the code itself when otp_show is "1". verify compares the
 * typed code with otp on the device and stops on a mismatch. A match sends verify_otp through the
 * inner VerifyOtp, whose getResult either stores the full session and opens Home or, for type "2",
 * saves only the new phone and closes.
 */
package com.mitabex.Login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mitabex.MainActivity;
import com.mitabex.R;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.interfaces.APIResult;
import com.mitabex.limoHome.HomeActivity;
import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone verification by the code the server sent. Extras (all Strings): type ("1" after sign-up or
 * log in of a phone not verified yet, "2" after a phone change in the profile), phone, country,
 * otp (the code sent), Id (the passenger), otp_show ("1": the code is shown on the screen, as no
 * text message is sent) and phone_exist. The typed code must equal the one sent; then
 * verify_otp confirms it to the server. Type "1" then stores the session as sign-up does and
 * opens Home; type "2" stores the new phone and goes back.
 */
public class VerificationActivity extends MainActivity {
    private EditText edtOtp;
    /**
     * All five are read once in Initialize and sent back unchanged in the verify_otp request. A
     * missing extra stays null, and put with null drops that key from the request.
     */
    private String type, phone, country, otp, id;

    @Override
    public int setLayout() {
        return R.layout.activity_verification;
    }

    @Override
    public void Initialize() {
        type = getIntent().getStringExtra("type");
        phone = getIntent().getStringExtra("phone");
        country = getIntent().getStringExtra("country");
        otp = getIntent().getStringExtra("otp");
        id = getIntent().getStringExtra("Id");
        edtOtp = findViewById(R.id.edt_otp);

        ((FontTextView) findViewById(R.id.signup)).setText(NC.getString(R.string.login_verification));
        ((FontTextView) findViewById(R.id.txt_phone)).setText(NC.getString(R.string.login_otp_sent_to) + " " + country + " " + phone);
        FontTextView otpShow = findViewById(R.id.txt_otp_show);
        // Only the exact value "1" shows the code; a missing or different value hides the line.
        if ("1".equals(getIntent().getStringExtra("otp_show"))) {
            otpShow.setText(NC.getString(R.string.login_your_code) + " " + otp);
            otpShow.setVisibility(View.VISIBLE);
        } else {
            otpShow.setVisibility(View.GONE);
        }
        ((Button) findViewById(R.id.btn_verify)).setText(NC.getString(R.string.login_verify));
        findViewById(R.id.back_click).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_verify).setOnClickListener(v -> verify());
    }

    private void verify() {
        String code = edtOtp.getText().toString().trim();
        // A mismatch stops here without a request. An empty entry gets its own prompt and any
        // other wrong code the mismatch message. If otp is null, no entry matches, since
        // equals(null) is false.
        if (!code.equals(otp)) {
            alert_view(this, NC.getString(R.string.message), NC.getString(code.isEmpty() ? R.string.login_enter_the_code : R.string.login_code_mismatch), NC.getString(R.string.ok), "");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("otp", code);
            jsonObject.put("type", type);
            jsonObject.put("phone", phone);
            jsonObject.put("country_code", country);
            // Constructing VerifyOtp starts the call with itself as the callback.
            new VerifyOtp("type=verify_otp", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class VerifyOtp implements APIResult {
        private VerifyOtp(String url, JSONObject jsonObject) {
            new APIService_Retrofit_JSON(VerificationActivity.this, this, jsonObject, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            // As in LoginActivity, a failed call shows a connection toast, and a JSONException
            // from a malformed reply or a missing key is only logged.
            try {
                if (isSuccess) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 1) {
                        // Type "2" updates only the two phone keys from this screen's own fields,
                        // toasts the server's message and closes, back to the screen that opened
                        // it; the return skips the full session save below.
                        if ("2".equals(type)) {
                            SessionSave.saveSession("Phone", phone, VerificationActivity.this);
                            SessionSave.saveSession("CountyCode", country, VerificationActivity.this);
                            ShowToast(VerificationActivity.this, jsonObject.getString("message"));
                            finish();
                            return;
                        }
                        // Any other type, "1" included, reads detail and stores the same keys as
                        // LoginActivity's status-1 branch, so both paths leave an identical
                        // session.
                        JSONObject detail = jsonObject.getJSONObject("detail");
                        SessionSave.saveSession("Email", detail.getString("email"), VerificationActivity.this);
                        SessionSave.saveSession("Id", detail.getString("passenger_id"), VerificationActivity.this);
                        SessionSave.saveSession("Phone", detail.getString("phone"), VerificationActivity.this);
                        SessionSave.saveSession("ProfileName", detail.getString("name"), VerificationActivity.this);
                        SessionSave.saveSession("Register", "", VerificationActivity.this);
                        SessionSave.saveSession("CountyCode", detail.getString("country_code"), VerificationActivity.this);
                        if (!jsonObject.optString("user_key").equals(""))
                            SessionSave.saveSession("user_key", jsonObject.getString("user_key"), VerificationActivity.this);
                        HomeActivity.startActivity(VerificationActivity.this);
                    } else {
                        // A non-1 status shows the server's message and leaves the typed code in
                        // place for another try.
                        alert_view(VerificationActivity.this, NC.getString(R.string.message), jsonObject.getString("message"), NC.getString(R.string.ok), "");
                    }
                } else {
                    ShowToast(VerificationActivity.this, NC.getString(R.string.server_con_error));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
