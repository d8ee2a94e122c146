/*
 * Launcher that loads the company settings before anything else. onCreate calls callCompanyDomain,
 * which asks the static URL for the domain in the saved language. On status "1", saveDomain writes
 * the base URL, keys and language list into the session, BackgroundCoreConfig is started, and
 * openNext picks the next screen and finishes. Any other reply, or a failed call, goes to
 * showError, whose OK closes the splash. The public static fields are shared state that other
 * screens read and fill.
 */
package com.mitabex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mitabex.Login.LoginSelectionAcivity;
import com.mitabex.data.apiData.CompanyDomainResponse;
import com.mitabex.limoHome.HomeActivity;
import com.mitabex.service.BackgroundCoreConfig;
import com.mitabex.service.RetrofitCallbackClass;
import com.mitabex.util.AppController;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.Utility;
import com.mitabex.walkthrough.WalkThroughActivity;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher: asks the company domain for the base URL, keys and languages, saves them, starts
 * BackgroundCoreConfig, then opens the walkthrough on the first run, the login choice when nobody
 * is signed in, else Home.
 */
public class SplashActivity extends AppCompatActivity {

    // Set by BackgroundCoreConfig from the core config
    public static String CURRENT_COUNTRY_CODE = "";
    public static String CURRENT_COUNTRY_ISO_CODE = BuildConfig.CURRENT_COUNTRY_CODE;
    public static int coreConfigStatus;
    public static boolean isBUISNESSKEY;
    // Strings replaced by a language change (AccountSettingActivity)
    public static ArrayList<String> fields = new ArrayList<String>();
    public static ArrayList<String> fields_value = new ArrayList<String>();
    public static HashMap<String, Integer> fields_id = new HashMap<String, Integer>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        callCompanyDomain();
    }

    private void callCompanyDomain() {
        // The static URL first passes through TaxiUtil.hostOverride, and its result is the URL the
        // domain API manager is built on.
        String url = TaxiUtil.hostOverride(BuildConfig.STATIC_URL, this);
        Call<CompanyDomainResponse> call = AppController.getInstance().getCheckCompanyDomainapiManager(url)
                .callCompanyDomain(SessionSave.getSession("Lang", this));
        call.enqueue(new RetrofitCallbackClass<>(SplashActivity.this, new Callback<CompanyDomainResponse>() {
            @Override
            public void onResponse(@NonNull Call<CompanyDomainResponse> call, @NonNull Response<CompanyDomainResponse> response) {
                CompanyDomainResponse domain = response.body();
                // status is compared as a string, so only "1" succeeds. A null body goes to the
                // generic server_error message, and a message from the server is shown as sent.
                if (domain != null && "1".equals(domain.status)) {
                    saveDomain(domain);
                    // Saving comes first, so the session already holds base_url and the keys when
                    // the service is started. openNext runs without waiting for the service.
                    startService(new Intent(SplashActivity.this, BackgroundCoreConfig.class));
                    openNext();
                } else if (domain != null && domain.message != null)
                    showError(domain.message);
                else
                    showError(NC.getString(R.string.server_error));
            }

            @Override
            public void onFailure(@NonNull Call<CompanyDomainResponse> call, @NonNull Throwable t) {
                showError(NC.getString(R.string.server_con_error));
            }
        }));
    }

    private void saveDomain(CompanyDomainResponse domain) {
        SessionSave.saveSession("base_url", domain.baseurl, this);
        SessionSave.saveSession("api_key", domain.apikey, this);
        SessionSave.saveSession("auth_key", domain.auth_key, this);
        SessionSave.saveSession("encode", domain.encode, this);
        // The server's default language is used only while no language is saved, so a language
        // already chosen is kept.
        if (SessionSave.getSession("Lang", this).equals("") && domain.default_language != null)
            SessionSave.saveSession("Lang", domain.default_language, this);
        if (domain.androidPaths != null && domain.androidPaths.passenger_language != null) {
            // Languages are stored by index: LANG0, LANGTemp0 and LANGCode0 for the first one,
            // then LANG1 and so on. Each language's name also becomes a key holding its url.
            for (int i = 0; i < domain.androidPaths.passenger_language.size(); i++) {
                CompanyDomainResponse.Passenger_language language = domain.androidPaths.passenger_language.get(i);
                SessionSave.saveSession("LANG" + i, language.language, this);
                SessionSave.saveSession("LANGTemp" + i, language.design_type, this);
                SessionSave.saveSession("LANGCode" + i, language.language_code, this);
                SessionSave.saveSession(language.language, language.url, this);
            }
        }
    }

    private void openNext() {
        // The walkthrough check comes first, so a first run shows it even when an Id is saved.
        // After that, an empty Id means nobody is signed in.
        if (SessionSave.getSession(TaxiUtil.WALK_THROUGH_SHOWN, this).equals(""))
            WalkThroughActivity.startActivity(this, null);
        else if (SessionSave.getSession("Id", this).equals(""))
            LoginSelectionAcivity.startActivity(this, null);
        else
            HomeActivity.startActivity(this);
        // Finishing removes the splash from the back stack whichever screen was opened.
        finish();
    }

    private void showError(String message) {
        // OK dismisses the alert and closes the splash; no retry is offered.
        Utility.showAlert(this, 0, "", message, NC.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }, "", null, false, 0);
    }
}
