/*
 * Signs a passenger in by email or by mobile number plus password. Initialize labels the form
 * through NC and wires the back, forgot-password, toggle and login buttons. The toggle flips
 * isEmailLogin, which decides which field shows and which one login reads. login checks the chosen
 * identifier and the password with MainActivity.validations, builds the passenger_login JSON and
 * hands it to the inner Login callback, whose getResult routes on the reply's status. The static
 * startActivity lets other screens open it with the right task flags and an optional
 * shared-element transition.
 */
package com.mitabex.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mitabex.Login.countrycode.CountryCodePicker;
import com.mitabex.MainActivity;
import com.mitabex.R;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.interfaces.APIResult;
import com.mitabex.limoHome.HomeActivity;
import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.util.AppController;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.TransitionHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log-in screen: email, or mobile number with its country code, and the password. A passenger_login
 * reply of status 1 stores the same session keys as sign-up and opens Home; status 2 (the phone is
 * not verified yet) opens verification; any other status shows the server's message.
 */
public class LoginActivity extends MainActivity {
    private EditText edtEmail, edtMobile, edtPass;
    private TextInputLayout emailLay;
    private LinearLayout mobileLay;
    private Button toggleBtn;
    private CountryCodePicker ccp;
    /**
     * true means the email field is in use. The toggle flips it, and login reads it to pick the
     * field, the validation rule and the type code, so the visible field and the request always
     * agree.
     */
    private boolean isEmailLogin = true;

    /**
     * clearTask makes log in the only screen of its task. from "1" (after a password reset) brings
     * back the log-in screen that is already open, closing the screens above it.
     */
    public static void startActivity(Activity activity, View view, boolean clearTask, String from) {
        Intent i = new Intent(activity, LoginActivity.class);
        if (clearTask) {
            // CLEAR_TASK only takes effect together with NEW_TASK; the pair drops every activity
            // of the task before this one starts.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if ("1".equals(from)) {
            // CLEAR_TOP finishes the activities above an existing LoginActivity, and SINGLE_TOP
            // hands the intent to that instance instead of recreating it. Any other from value, ""
            // included, stacks a new instance on the caller.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        i.putExtra("from", from);
        // The scene transition needs Lollipop or higher and a view to share. The view is paired
        // with the trans_tool_bar_title transition name so it can animate into the matching
        // element of the new layout.
        if (TaxiUtil.isLollipopHigher() && view != null) {
            activity.startActivity(i, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, TransitionHelper.createSafeTransitionParticipants(activity, false, new Pair<>(view, activity.getString(R.string.trans_tool_bar_title)))).toBundle());
        } else {
            activity.startActivity(i);
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void Initialize() {
        emailLay = findViewById(R.id.email_txt);
        mobileLay = findViewById(R.id.lay_ln_mobile);
        toggleBtn = findViewById(R.id.btn_toggle);
        edtEmail = findViewById(R.id.edt_email);
        edtMobile = findViewById(R.id.edt_mobileno);
        edtPass = findViewById(R.id.edt_pass);
        ccp = findViewById(R.id.ccp);
        // The picker starts on the country whose ISO code the session holds under
        // country_iso_code.
        ccp.setCountryForNameCode(SessionSave.getSession("country_iso_code", this));
        ccp.setTypeFace(AppController.getInstance().getTypeFace(1));
        edtEmail.setTypeface(AppController.getInstance().getTypeFace(1));
        edtMobile.setTypeface(AppController.getInstance().getTypeFace(1));
        edtPass.setTypeface(AppController.getInstance().getTypeFace(1));

        ((FontTextView) findViewById(R.id.signup)).setText(NC.getString(R.string.login_title));
        emailLay.setHint(NC.getString(R.string.email));
        ((TextInputLayout) findViewById(R.id.mobile_txt)).setHint(NC.getString(R.string.mobileno));
        ((TextInputLayout) findViewById(R.id.pass_txt)).setHint(NC.getString(R.string.password));
        ((Button) findViewById(R.id.btn_login)).setText(NC.getString(R.string.login_title));
        ((FontTextView) findViewById(R.id.txt_forgot)).setText(NC.getString(R.string.login_forgot_password));
        // The label names the mode the button switches to, so with email shown first it offers
        // mobile; the listener below swaps it on each press.
        toggleBtn.setText(NC.getString(R.string.login_with_mobile));

        findViewById(R.id.back_click).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.txt_forgot).setOnClickListener(v -> ForgotPasswordAct.startActivity(LoginActivity.this, v));
        toggleBtn.setOnClickListener(v -> {
            // Flipping the flag and both visibilities together keeps exactly one of the email
            // field and the mobile row on screen. Text typed into the hidden one stays but is
            // ignored by login.
            isEmailLogin = !isEmailLogin;
            emailLay.setVisibility(isEmailLogin ? View.VISIBLE : View.GONE);
            mobileLay.setVisibility(isEmailLogin ? View.GONE : View.VISIBLE);
            toggleBtn.setText(NC.getString(isEmailLogin ? R.string.login_with_mobile : R.string.login_with_email));
        });
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
    }

    private void login() {
        // Email is trimmed before checking, while the mobile number is taken exactly as typed.
        String userAuth = isEmailLogin ? edtEmail.getText().toString().trim() : edtMobile.getText().toString();
        String password = edtPass.getText().toString();
        // && short-circuits: a bad identifier shows its own alert and the password is not checked,
        // so one press shows at most one alert.
        if (validations(isEmailLogin ? ValidateAction.isValidMail : ValidateAction.isValidphone, this, userAuth)
                && validations(ValidateAction.isValidPassword, this, password)) {
            try {
                JSONObject jsonObject = new JSONObject();
                // The email and phone keys are both always sent, with the unused one empty.
                // country_code is filled only for mobile, read from the text the picker shows.
                jsonObject.put("email", isEmailLogin ? userAuth : "");
                jsonObject.put("phone", isEmailLogin ? "" : userAuth);
                jsonObject.put("country_code", isEmailLogin ? "" : ccp.getTextView_selectedCountry().getText().toString().trim());
                jsonObject.put("password", password);
                // "2" is email and "1" is mobile, as in sign-up.
                jsonObject.put("type", isEmailLogin ? "2" : "1");
                // Concatenating "" guarantees a String value: a null would become "null", whereas
                // put with null would remove the key.
                jsonObject.put("device_id", SessionSave.getSession("mDevice_id", this) + "");
                // The Firebase token is preferred; when FirebaseInstanceId has no token yet
                // (null), the session's device id is sent as device_token instead.
                jsonObject.put("device_token", FirebaseInstanceId.getInstance().getToken() == null ? SessionSave.getSession("mDevice_id", this) : FirebaseInstanceId.getInstance().getToken());
                jsonObject.put("device_type", "1");
                // Constructing Login fires the request with itself as the APIResult callback; no
                // reference is kept here.
                new Login("type=passenger_login", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One instance per request: the constructor starts the call and getResult receives its
     * outcome.
     */
    private class Login implements APIResult {
        private Login(String url, JSONObject jsonObject) {
            new APIService_Retrofit_JSON(LoginActivity.this, this, jsonObject, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status 1 copies the detail fields into the session under the keys the rest
                    // of the app reads, resets Register to empty and opens Home; this screen is
                    // not finished here.
                    if (jsonObject.getInt("status") == 1) {
                        JSONObject detail = jsonObject.getJSONObject("detail");
                        SessionSave.saveSession("Email", detail.getString("email"), LoginActivity.this);
                        SessionSave.saveSession("Id", detail.getString("passenger_id"), LoginActivity.this);
                        SessionSave.saveSession("Phone", detail.getString("phone"), LoginActivity.this);
                        SessionSave.saveSession("ProfileName", detail.getString("name"), LoginActivity.this);
                        SessionSave.saveSession("Register", "", LoginActivity.this);
                        SessionSave.saveSession("CountyCode", detail.getString("country_code"), LoginActivity.this);
                        // optString gives "" for a missing key, so user_key is saved only when it
                        // is present and non-empty; otherwise any earlier saved value is left in
                        // place.
                        if (!jsonObject.optString("user_key").equals(""))
                            SessionSave.saveSession("user_key", jsonObject.getString("user_key"), LoginActivity.this);
                        HomeActivity.startActivity(LoginActivity.this);
                    } else if (jsonObject.getInt("status") == 2) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "1");
                        bundle.putString("phone_exist", jsonObject.getJSONObject("detail").getString("phone_exist"));
                        bundle.putString("phone", jsonObject.getJSONObject("detail").getString("phone"));
                        bundle.putString("country", jsonObject.getJSONObject("detail").getString("country_code"));
                        bundle.putString("otp", jsonObject.getString("otp"));
                        bundle.putString("Id", jsonObject.getJSONObject("detail").getString("id"));
                        bundle.putString("otp_show", jsonObject.getString("otp_show"));
                        Intent intent = new Intent(LoginActivity.this, VerificationActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        // Any other status shows the server's own message text in an alert.
                        alert_view(LoginActivity.this, NC.getString(R.string.message), jsonObject.getString("message"), NC.getString(R.string.ok), "");
                    }
                } else {
                    ShowToast(LoginActivity.this, NC.getString(R.string.server_con_error));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
