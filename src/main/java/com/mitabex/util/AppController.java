/*
 * Application class that loads two Ubuntu typefaces from assets once at startup, publishes itself
 * through a static getInstance, and builds a CoreClient for a given base URL on request.
 */
package com.mitabex.util;

import android.graphics.Typeface;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.mitabex.service.CoreClient;
import com.mitabex.service.ServiceGenerator;

public class AppController extends MultiDexApplication {

	public static final String TAG = "AppController";
	private static AppController mInstance;

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	private CoreClient checkCompanyDomainapiManager;
	private Typeface ubuntuRegularTf;
	private Typeface ubuntuLightTf;

	@Override
	public void onCreate() {
		super.onCreate();

		// Both faces are loaded once here and reused, so callers never reread the font assets.
		ubuntuLightTf = Typeface.createFromAsset(getAssets(), "Ubuntu-Light.ttf");
		ubuntuRegularTf = Typeface.createFromAsset(getAssets(), "Ubuntu-Regular.ttf");

		// Lets AppCompat load vector drawables from resources on older platform versions.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		// Set last, so getInstance returns null until onCreate has finished.
		mInstance = this;
	}

	// Type 1 is the light face; every other type falls back to regular
	public Typeface getTypeFace(int type) {
		switch (type) {

			case 1:
				return ubuntuLightTf;
			default:
				return ubuntuRegularTf;
		}
	}

	/**
	 * Each call builds a new client from ServiceGenerator for this URL and overwrites the field,
	 * which keeps only the latest one.
	 */
	public CoreClient getCheckCompanyDomainapiManager(String url) {
		checkCompanyDomainapiManager = ServiceGenerator.getRetrofitEncryptUrl(this, url).create(CoreClient.class);
		return checkCompanyDomainapiManager;
	}
}
