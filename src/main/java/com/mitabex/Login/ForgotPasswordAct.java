/*
 * Lets a passenger request a password reset by email or by mobile number. The toggle button flips
 * isEmailLogin, swaps which input is visible and changes the header and toggle texts, using a
 * slide and a fade. Submit reads the active input and validates it with the matching MainActivity
 * rule. It then builds a JSON body in which the inactive channel is sent empty and posts it
 * through ForgotPassword. A status of 1 shows the server message in an alert whose OK opens
 * LoginActivity; any other status or a failed call shows a toast.
 */
package com.mitabex.Login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mitabex.Login.countrycode.CountryCodePicker;
import com.mitabex.MainActivity;
import com.mitabex.R;
import com.mitabex.Widgets.FontButton;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.interfaces.APIResult;
import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.util.AppController;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.TransitionHelper;
import com.mitabex.util.Utility;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordAct extends MainActivity {
    private FontTextView signup, enter_Det;
    private TextInputLayout mobile_txt, emailLay;
    private FrameLayout emailMobileLay;
    private LinearLayout mobileLay;
    private Button toggleBtn;
    /**
     * Email mode is the starting state, matching the initial reset_mob toggle label and the email
     * hint; every submit reads this flag to pick the input, the validation rule and the request
     * fields.
     */
    private boolean isEmailLogin = true;
    private EditText mobileNumber, edtEmail;
    private CountryCodePicker ccp;

    /**
     * On versions where TaxiUtil.isLollipopHigher is true, the given view is shared into the new
     * screen under the trans_tool_bar_title transition name; otherwise the screen starts without a
     * shared element.
     */
    public static void startActivity(Activity mContext, View view) {
        Intent i = new Intent(mContext, ForgotPasswordAct.class);
        if (TaxiUtil.isLollipopHigher()) {

            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(mContext, TransitionHelper.createSafeTransitionParticipants(mContext, false,
                            new Pair<View, String>(view, mContext.getString(R.string.trans_tool_bar_title))));

            mContext.startActivity(i, options.toBundle());
        } else {
            mContext.startActivity(i);
        }
    }

    @Override
    public int setLayout() {
        return R.layout.act_forgotpass;
    }

    @Override
    public void Initialize() {
        signup = findViewById(R.id.signup);
        enter_Det = findViewById(R.id.enter_Det);
        mobile_txt = findViewById(R.id.mobile_txt);
        emailLay = findViewById(R.id.name_txt);
        emailMobileLay = findViewById(R.id.lay_frm_login);
        mobileLay = findViewById(R.id.lay_ln_mobile);
        toggleBtn = findViewById(R.id.btn_toggle);
        edtEmail = findViewById(R.id.edt_email);
        edtEmail.setTypeface(AppController.getInstance().getTypeFace(1));

        findViewById(R.id.back_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mobileNumber = findViewById(R.id.edt_mobileno);
        mobileNumber.setTypeface(AppController.getInstance().getTypeFace(1));
        ccp = findViewById(R.id.ccp);
        // Preselects the picker's country from the stored "country_iso_code" session value; the
        // picker's selected text is later sent as country_code.
        ccp.setCountryForNameCode(SessionSave.getSession("country_iso_code",this));
        ccp.setTypeFace(AppController.getInstance().getTypeFace(1));

        signup.setText(NC.getString(R.string.resrt_pass));
        enter_Det.setText(NC.getString(R.string.acc_forgot));
        emailLay.setHint(NC.getString(R.string.email));
        mobile_txt.setHint(NC.getString(R.string.mobileno));
        ((FontButton) findViewById(R.id.submit)).setText(NC.getString(R.string.submit));
        toggleBtn.setText(NC.getString(R.string.reset_mob));

        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The transition must begin before the visibility changes so the swap slides in
                // from the bottom. The same 750 ms fade instance is set on both the header and the
                // button so they fade in together, and fillAfter keeps them at full opacity.
                TransitionManager.beginDelayedTransition(emailMobileLay,new Slide(Gravity.BOTTOM));
                AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
                fadeInAnimation.setDuration(750);
                fadeInAnimation.setFillAfter(true);
                if(isEmailLogin){
                    isEmailLogin = false;
                    toggleBtn.setText(NC.getString(R.string.reset_email));
                    enter_Det.setText(NC.getString(R.string.acc_forgot_mobile));
                    enter_Det.setAnimation(fadeInAnimation);
                    toggleBtn.setAnimation(fadeInAnimation);

                    emailLay.setVisibility(View.GONE);
                    mobileLay.setVisibility(View.VISIBLE);
                }else{
                    mobileLay.setVisibility(View.GONE);
                    emailLay.setVisibility(View.VISIBLE);
                    toggleBtn.setText(NC.getString(R.string.reset_mob));
                    enter_Det.setText(NC.getString(R.string.acc_forgot));
                    enter_Det.setAnimation(fadeInAnimation);
                    toggleBtn.setAnimation(fadeInAnimation);
                    isEmailLogin = true;
                }
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userAuth;
                // The email is trimmed, but the mobile number is validated and sent exactly as
                // typed.
                if(isEmailLogin){
                    userAuth = edtEmail.getText().toString().trim();
                }else{
                    userAuth = mobileNumber.getText().toString();
                }

                // The validation rule follows the current mode, and the request is built only when
                // validation returns true.
                if (validations(isEmailLogin ? MainActivity.ValidateAction.isValidMail :
                        ValidateAction.isValidphone,ForgotPasswordAct.this,userAuth)) {
                    JSONObject m_Object = new JSONObject();
                    try {
                        // All three identity fields are always sent, with the inactive ones empty.
                        // For example, in mobile mode with 5551234 entered, phone is 5551234,
                        // country_code is the picker's selected text and email is "".
                        m_Object.put("phone", isEmailLogin ? "" : userAuth);
                        m_Object.put("country_code", isEmailLogin ? "" : ccp.getTextView_selectedCountry().getText().toString().trim());
                        m_Object.put("email", !isEmailLogin ? "" : userAuth);
                        m_Object.put("user_type", "P");
                        m_Object.put("device_id", "" + SessionSave.getSession("mDevice_id", ForgotPasswordAct.this));
                        // When FirebaseInstanceId has no token yet, the stored mDevice_id is sent
                        // as the token instead.
                        m_Object.put("device_token", FirebaseInstanceId.getInstance().getToken() == null ? SessionSave.getSession("mDevice_id", ForgotPasswordAct.this) : FirebaseInstanceId.getInstance().getToken());
                        m_Object.put("device_type", "1");
                        // "2" marks an email reset and "1" a mobile reset, following the same flag
                        // as the fields above.
                        m_Object.put("type", isEmailLogin ? "2" : "1");
                        // Constructing ForgotPassword starts the request at once; the reply
                        // arrives in its getResult.
                        new ForgotPassword("type=passenger_forgot_password", m_Object);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private class ForgotPassword implements APIResult {
        ForgotPassword(String urlAppend, JSONObject jsonObject) {
            // The URL is the base URL plus "/?lang=", the stored Lang value, "&" and urlAppend.
            // With Lang "en" it ends in /?lang=en&type=passenger_forgot_password.
            new APIService_Retrofit_JSON(ForgotPasswordAct.this, this, jsonObject, false
                    , TaxiUtil.API_BASE_URL + "/?lang=" + SessionSave.getSession("Lang", ForgotPasswordAct.this) + "&" + urlAppend).execute();
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    JSONObject m_jsonObject = new JSONObject(result);
                    // Only status 1 counts as success. A missing status or message field throws a
                    // JSONException, which is only printed, so the user then sees no alert or
                    // toast.
                    if (m_jsonObject.getInt("status") == 1) {
                        Utility.showAlert(ForgotPasswordAct.this, 0, "" + NC.getString(R.string.message), "" + m_jsonObject.getString("message"),
                                NC.getString(R.string.ok),new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        // OK moves to the login screen, passing the submit button
                                        // as the transition view.
                                        LoginActivity.startActivity(ForgotPasswordAct.this,findViewById(R.id.submit),false,"1");
                                    }
                                }, null, null, true, 0);

                    } else {
                        ShowToast(ForgotPasswordAct.this, m_jsonObject.getString("message"));
                    }
                } else {
                    // isSuccess false means the call itself failed, so a fixed connection-error
                    // string is shown instead of a server message.
                    ShowToast(ForgotPasswordAct.this, getString(R.string.server_con_error));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
