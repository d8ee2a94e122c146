/*
 * A passenger sign-up screen. It collects a salutation chosen from a wheel picker, a name, a
 * password, an email or a mobile number with a country code, and an optional referral code. On
 * submit it validates these in a fixed order and posts them as JSON with "type=passenger_signup".
 * The reply's status field decides the next screen: 1 stores the account details in the session
 * and opens HomeActivity, 2 clears the form and opens VerificationActivity with the OTP data, and
 * any other value shows the server's message. Tapping the terms link fetches a dynamic page and
 * opens it in TermsAndConditions.
 */
package com.mitabex.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mitabex.Login.countrycode.CountryCodePicker;
import com.mitabex.MainActivity;
import com.mitabex.R;
import com.mitabex.TermsAndConditions;
import com.mitabex.Widgets.FontTextView;
import com.mitabex.interfaces.APIResult;
import com.mitabex.limoHome.HomeActivity;
import com.mitabex.service.APIService_Retrofit_JSON;
import com.mitabex.util.AppController;
import com.mitabex.util.CL;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.TransitionHelper;
import com.shawnlin.numberpicker.NumberPicker;
import com.transitionseverywhere.TransitionManager;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends MainActivity implements View.OnClickListener {
    private EditText edt_salutation, edt_name, edt_pass, edt_email, edt_mobile, edt_referal, fnameEdt;
    /**
     * Snapshots of the form text. RegisterData fills them and callPassengerSignupApi reads them,
     * so the request must only be built after RegisterData has run.
     */
    String salutationTxt, fnameTxt, emailTxt, passwdTxt, mobileTxt, referalTxt;
    private ImageView referralinfo, back_click;
    private NumberPicker numberPicker;
    private Button signup_submit;
    private FontTextView txtTermscheck, salDone, signup, enter_Det;
    private CheckBox checkBox;
    private CountryCodePicker ccp;
    private LinearLayout signupLay, terms_and_cond_lay;
    /**
     * Used both as the picker's displayed values and as the lookup table when Done is tapped, so
     * picker index i always maps to salutation[i].
     */
    private String[] salutation;

    /**
     * Puts the caller's message under the "Message" extra. On Lollipop and above, toolImage is
     * shared into this screen under the trans_tool_next transition name. Otherwise the screen
     * starts with no shared-element animation.
     */
    public static void startActivity(Activity mActivity, View toolImage, String message) {
        Intent playIntent = new Intent(mActivity, RegisterActivity.class);
        playIntent.putExtra("Message", message);
        if (TaxiUtil.isLollipopHigher())
            mActivity.startActivity(playIntent, ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, TransitionHelper.createSafeTransitionParticipants(mActivity, false, new Pair<>(toolImage, mActivity.getString(R.string.trans_tool_next)))).toBundle());
        else {
            mActivity.startActivity(playIntent);
        }
    }

    @Override
    public int setLayout() {
        // Window animations are set up here, while the layout id is being returned, so they apply
        // before the content is shown.
        TaxiUtil.setupWindowAnimations(getWindow(), RegisterActivity.this);
        return R.layout.activity_register;
    }

    @Override
    public void Initialize() {

        /**
         * handle salutation
         * get from array if it has value
         */

        String[] sal;
        // Prefers the salutation list returned by NC.parseStringArray when it is non-null, and
        // falls back to the bundled sal_type array.
        if (NC.parseStringArray() != null) {
            sal = NC.parseStringArray();
        } else {
            sal = getResources().getStringArray(R.array.sal_type);
        }
        salutation = sal;

        numberPicker = findViewById(R.id.number_picker);
        numberPicker.setDividerColor(ContextCompat.getColor(this, R.color.btn_gradient_1));
        numberPicker.setTypeface(AppController.getInstance().getTypeFace(1));
        numberPicker.setMinValue(0);
        numberPicker.setValue(1);
        // The range 0..length-1 must match the displayed values' count. For example, four titles
        // give indices 0 to 3.
        numberPicker.setMaxValue(sal.length - 1);
        numberPicker.setDisplayedValues(salutation);
        numberPicker.setFadingEdgeEnabled(false);
        txtTermscheck = findViewById(R.id.txttermscheck);
        salDone = findViewById(R.id.tv_sal_done);
        signupLay = findViewById(R.id.lay_signup);
        checkBox = findViewById(R.id.termscheck);
        checkBox.setTypeface(AppController.getInstance().getTypeFace(1));
        back_click = findViewById(R.id.back_click);
        TextInputLayout salutationLay = findViewById(R.id.salutation);
        TextInputLayout nameLay = findViewById(R.id.name_txt);
        TextInputLayout passLay = findViewById(R.id.pass_txt);
        TextInputLayout emailLay = findViewById(R.id.email_txt);
        TextInputLayout mobileLay = findViewById(R.id.mobile_txt);
        salutationLay.setTypeface(AppController.getInstance().getTypeFace(1));
        nameLay.setTypeface(AppController.getInstance().getTypeFace(1));
        passLay.setTypeface(AppController.getInstance().getTypeFace(1));
        emailLay.setTypeface(AppController.getInstance().getTypeFace(1));
        mobileLay.setTypeface(AppController.getInstance().getTypeFace(1));
        edt_salutation = findViewById(R.id.edt_salutation);
        edt_salutation.setTypeface(AppController.getInstance().getTypeFace(1));
        // The field starts with the default salutation_value text rather than an entry taken from
        // the picker, so Done is only needed to change it.
        edt_salutation.setText(NC.getString(R.string.salutation_value));
        ccp = findViewById(R.id.ccp);
        edt_mobile = findViewById(R.id.edt_mobileno);
        edt_mobile.setTypeface(AppController.getInstance().getTypeFace(1));
        edt_name = findViewById(R.id.edt_name);
        edt_name.setTypeface(AppController.getInstance().getTypeFace(1));
        edt_pass = findViewById(R.id.edt_pass);
        edt_pass.setTypeface(AppController.getInstance().getTypeFace(1));
        edt_email = findViewById(R.id.edt_email);
        edt_email.setTypeface(AppController.getInstance().getTypeFace(1));
        edt_referal = findViewById(R.id.edt_referal);
        referralinfo = findViewById(R.id.referralinfo);
        signup_submit = findViewById(R.id.signup_submit);
        signup_submit.setTypeface(AppController.getInstance().getTypeFace(1));
        // Preselects the country from the "country_iso_code" saved in the session.
        ccp.setCountryForNameCode(SessionSave.getSession("country_iso_code", this));
        ccp.setTypeFace(AppController.getInstance().getTypeFace(1));
        signup = findViewById(R.id.signup);
        enter_Det = findViewById(R.id.enter_Det);
        terms_and_cond_lay = findViewById(R.id.terms_and_cond_lay);
        signup.setText(NC.getString(R.string.signup));
        enter_Det.setText(NC.getString(R.string.enter_det));
        salutationLay.setHint(NC.getString(R.string.title));
        salDone.setText(NC.getString(R.string.done));
        nameLay.setHint(NC.getString(R.string.name_txt));
        passLay.setHint(NC.getString(R.string.password));
        emailLay.setHint(NC.getString(R.string.email_txt));
        mobileLay.setHint(NC.getString(R.string.mobileno));
        signup_submit.setText(NC.getString(R.string.submit));
        // A tap on the salutation field opens the picker through onClick. The other buttons are
        // wired in setOnclickListener.
        edt_salutation.setOnClickListener(this);
        setOnclickListener();

        edt_referal.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For IME actions the KeyEvent can be null, hence the null check. Returning false
                // lets the keyboard's default handling continue after the click.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    // Submit when the enter key or the keyboard's done button is pressed
                    signup_submit.performClick();
                }
                return false;
            }
        });

        // Status-bar colouring needs API 21, so it is skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            CL.getResources();
            window.setStatusBarColor(CL.getColor(this, R.color.white));
        }

        // The "hide_terms_and_condition" flag defaults to false. The same flag decides in
        // RegisterData whether the checkbox must be ticked, so hiding the row also drops that
        // requirement.
        if (SessionSave.getSession("hide_terms_and_condition", RegisterActivity.this, false)) {
            terms_and_cond_lay.setVisibility(View.GONE);
        } else {
            terms_and_cond_lay.setVisibility(View.VISIBLE);
            txtTermscheck.setText(NC.getString(R.string.sign_agree) + " " + NC.getString(R.string.terms_cond));
            // The terms_cond text is appended after sign_agree, so makeLinks finds it inside the
            // combined text and makes only that part clickable.
            makeLinks(txtTermscheck, new String[]{NC.getString(R.string.terms_cond)}, new ClickableSpan[]{termsOfServicesClick});
        }

    }

    /**
     * Clears the five main fields. The referral field and the checkbox keep their state.
     */
    private void reset() {
        edt_salutation.setText("");
        edt_name.setText("");
        edt_pass.setText("");
        edt_email.setText("");
        edt_mobile.setText("");
    }

    private void setOnclickListener() {
        back_click.setOnClickListener(this);
        signup_submit.setOnClickListener(this);
        referralinfo.setOnClickListener(this);
        salDone.setOnClickListener(this);
    }

    /**
     * Each check runs only if the one before it passed, so the first failing field stops the
     * submit. Email and phone are alternatives: an empty email means only the phone is validated,
     * and a non-empty email means only the email is validated. For example, email "" with phone
     * "5551234" goes through isValidphone.
     */
    private void RegisterData() {
        salutationTxt = edt_salutation.getText().toString();
        mobileTxt = edt_mobile.getText().toString();
        fnameTxt = edt_name.getText().toString();
        emailTxt = edt_email.getText().toString();
        passwdTxt = edt_pass.getText().toString();
        referalTxt = edt_referal.getText().toString();
        if (validations(ValidateAction.isValidSalutation, RegisterActivity.this, salutationTxt)) {
            if (validations(ValidateAction.isValidFirstname, RegisterActivity.this, fnameTxt)) {
                if (validations(ValidateAction.isValidPassword, RegisterActivity.this, passwdTxt)) {
                    boolean isValidate;
                    if (TextUtils.isEmpty(emailTxt)) {
                        isValidate = validations(ValidateAction.isValidphone, RegisterActivity.this, mobileTxt);
                    } else {
                        isValidate = validations(ValidateAction.isValidMail, RegisterActivity.this, emailTxt);
                    }
                    if (isValidate) {
                        if (!SessionSave.getSession("hide_terms_and_condition", RegisterActivity.this, false)) {
                            // The checkbox state is passed as the string "true" or "false" so it
                            // fits the same validations signature.
                            if (validations(ValidateAction.isCheckboxChecked, RegisterActivity.this, String.valueOf(checkBox.isChecked()))) {
                                callPassengerSignupApi();
                            }
                        } else {
                            callPassengerSignupApi();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the request from the snapshot fields. type is "1" when a phone was entered and "2"
     * when it is empty. Country fields are sent empty with type "2", so an email-only sign-up
     * carries no country. Any exception is printed and no request is sent.
     */
    private void callPassengerSignupApi() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("salutation", salutationTxt);
            jsonObject.put("name", fnameTxt);
            jsonObject.put("email", emailTxt);
            jsonObject.put("password", passwdTxt);
            jsonObject.put("phone", mobileTxt);
            if (TextUtils.isEmpty(mobileTxt)) {
                jsonObject.put("type", "2");
                jsonObject.put("country_code", "");
                jsonObject.put("country_iso_code", "");
            } else {
                jsonObject.put("type", "1");
                // The dial code is read from the picker's visible label, trimmed, and the ISO code
                // is read from its selection.
                jsonObject.put("country_code", ccp.getTextView_selectedCountry().getText().toString().trim());
                jsonObject.put("country_iso_code", ccp.getSelectedCountryNameCode());
            }
            jsonObject.put("device_id", SessionSave.getSession("mDevice_id", this) + "");
            // When no Firebase token is available yet, the stored device id is sent as the token.
            jsonObject.put("device_token", FirebaseInstanceId.getInstance().getToken() == null ? SessionSave.getSession("mDevice_id", this) : FirebaseInstanceId.getInstance().getToken());
            jsonObject.put("device_type", "1");
            // Creating SignUp sends the request immediately, and the reply comes back in
            // SignUp.getResult.
            new SignUp("type=passenger_signup", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_click:
                onBackPressed();
                break;
            case R.id.signup_submit:
                RegisterData();
                break;
            case R.id.referralinfo: {
                String referralInfo = SessionSave.getSession("referral_code_info", RegisterActivity.this);
                String title = "" + NC.getString(R.string.message);
                String message = "" + referralInfo.replace("-", "\n");
                alert_view(RegisterActivity.this, title, message, "" + NC.getString(R.string.ok), "");
                break;
            }
            case R.id.tv_sal_done:
                // Ignores a Done tap that comes less than 1000 ms after the last accepted one. For
                // example, taps at 5000 and 5600 ms of uptime accept only the first.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                TransitionManager.beginDelayedTransition(signupLay);
                // Copies the entry at the picker's current index into the field, then hides the
                // picker and its Done button.
                edt_salutation.setText(salutation[numberPicker.getValue()]);
                numberPicker.setVisibility(View.GONE);
                salDone.setVisibility(View.GONE);
                break;
            case R.id.edt_salutation:
            case R.id.salutation:
                // The delayed transition animates the layout change caused by the visibility
                // changes that follow.
                TransitionManager.beginDelayedTransition(signupLay);
                numberPicker.setVisibility(View.VISIBLE);
                salDone.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * links and clickableSpans are parallel arrays, with links[i] getting clickableSpans[i]. Each
     * link text must appear in the view's current text, and the span covers its first occurrence.
     * LinkMovementMethod is needed for the spans to receive taps.
     */
    private void makeLinks(TextView textView, String[] links, ClickableSpan[] clickableSpans) {
        SpannableString spannableString = new SpannableString(textView.getText());
        for (int i = 0; i < links.length; i++) {
            ClickableSpan clickableSpan = clickableSpans[i];
            String link = links[i];

            int startIndexOfLink = textView.getText().toString().indexOf(link);
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * A field initializer, so it already exists when Initialize attaches it to the terms text. It
     * requests dynamic page 3 and lets ShowWebpage open the result.
     */
    ClickableSpan termsOfServicesClick = new ClickableSpan() {
        @Override
        public void onClick(View textView) {
            try {
                new ShowWebpage("&type=dynamic_page&pagename=3&device_type=1", null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts at 0, so the first Done tap passes once the device has been up for more than a
     * second.
     */
    private long lastClickTime = 0;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        /*Remove activity transition from Transition manager*/
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }


    /**
     * Sends the sign-up request as soon as it is constructed and handles the reply for this
     * activity.
     */
    private class SignUp implements APIResult {
        private SignUp(String url, JSONObject jsonObject) {
            new APIService_Retrofit_JSON(RegisterActivity.this, this, jsonObject, false).execute(url);
        }

        @Override
        public void getResult(boolean isSuccess, String result) {
            try {
                if (isSuccess) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status 1 means the account was created. The passenger id, email, phone and
                    // country code come from "detail", while the name and referral are taken from
                    // the form as typed.
                    if (jsonObject.getInt("status") == 1) {
                        SessionSave.saveSession("ref_txt", edt_referal.getText().toString(), RegisterActivity.this);
                        SessionSave.saveSession("Email", jsonObject.getJSONObject("detail").getString("email"), RegisterActivity.this);
                        SessionSave.saveSession("Id", jsonObject.getJSONObject("detail").getString("passenger_id"), RegisterActivity.this);
                        SessionSave.saveSession("Phone", jsonObject.getJSONObject("detail").getString("phone"), RegisterActivity.this);
                        SessionSave.saveSession("ProfileName", edt_name.getText().toString(), RegisterActivity.this);
                        SessionSave.saveSession("Register", "", RegisterActivity.this);
                        SessionSave.saveSession("CountyCode", jsonObject.getJSONObject("detail").getString("country_code"), RegisterActivity.this);
                        // user_key is stored only when the reply contains it and it is non-empty,
                        // so a previous value is not overwritten with an empty one.
                        if (jsonObject.has("user_key")) {
                            String user_key = jsonObject.getString("user_key");
                            if (!user_key.equals("")) {
                                SessionSave.saveSession("user_key", user_key, RegisterActivity.this);
                            }
                        }
                        try {
                            HomeActivity.startActivity(RegisterActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returns right after starting HomeActivity. This screen is not finished
                        // here, so it stays on the back stack.
                        return;
                    } else if (jsonObject.getInt("status") == 2) {
                        reset();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "1");
                        bundle.putString("phone_exist", jsonObject.getJSONObject("detail").getString("phone_exist"));
                        bundle.putString("phone", jsonObject.getJSONObject("detail").getString("phone"));
                        bundle.putString("country", jsonObject.getJSONObject("detail").getString("country_code"));
                        bundle.putString("otp", jsonObject.getString("otp"));
                        bundle.putString("Id", jsonObject.getJSONObject("detail").getString("id"));
                        bundle.putString("otp_show", jsonObject.getString("otp_show"));
                        Intent intent = new Intent(RegisterActivity.this, VerificationActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        // Any other status also resets the "Register" session value before showing
                        // the server's message in a dialog.
                        SessionSave.saveSession("Register", "", RegisterActivity.this);
                        String title = "" + NC.getString(R.string.message);
                        String message = "" + jsonObject.getString("message");
                        alert_view(RegisterActivity.this, title, message, "" + NC.getString(R.string.ok), "");
                    }
                } else {
                    // Posting to the UI thread lets the toast show whichever thread delivers the
                    // callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowToast(RegisterActivity.this, getString(R.string.server_con_error));
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches a page by combining the base URL, the saved "Lang" and "encode" session values, and
     * the given suffix. On success the raw content is passed to TermsAndConditions.
     */
    private class ShowWebpage implements APIResult {
        public ShowWebpage(String url, JSONObject jsonObject) {
            new APIService_Retrofit_JSON(RegisterActivity.this, this, true, TaxiUtil.API_BASE_URL + "/?lang=" + SessionSave.getSession("Lang", RegisterActivity.this) + "&encode=" + SessionSave.getSession("encode", RegisterActivity.this) + url).execute();
        }

        @Override
        public void getResult(boolean isSuccess, String content) {
            try {
                if (isSuccess) {
                    Intent intent = new Intent(RegisterActivity.this, TermsAndConditions.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("content", content);
                    bundle.putString("name", getString(R.string.termcond));
                    // The screen title comes from termcond, and status true is passed along with
                    // the fetched content in the extras.
                    bundle.putBoolean("status", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowToast(RegisterActivity.this, getString(R.string.server_con_error));
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
