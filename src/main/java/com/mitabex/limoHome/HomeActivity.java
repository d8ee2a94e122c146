/*
 * Hosts the home screen in portrait only: a HomeView becomes the content, is attached back to this
 * activity, and is paired with a HomePresenter built on a HomeModel. Lifecycle calls drive the
 * presenter: start on each onStart, a settings refresh on each onResume, and stopping location
 * updates on destroy. Fine-location permission is requested through EasyPermissions. A denial, or
 * cancelling request code 100, shows the exit-app message. Other activity results go to the view.
 */
package com.mitabex.limoHome;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.mitabex.R;
import com.mitabex.util.LocationManager;
import com.mitabex.util.NC;
import com.mitabex.util.TaxiUtil;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends AppCompatActivity implements HomeContract.Component, EasyPermissions.PermissionCallbacks {

    static {
        // Runs once when the class loads, so AppCompat can inflate vector drawables from resources
        // before any view is built.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private HomeContract.View view;
    private HomeContract.Presenter homePresenter;
    private LocationManager locationManager;
    private boolean isLocation;

    /**
     * NEW_TASK together with CLEAR_TASK removes the current task's activities, so Back from home
     * does not return to the caller.
     */
    public static void startActivity(Activity activity) {
        Intent i = new Intent(activity, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        view = new HomeView(this);
        // The cast needs HomeView to be an Android View as well as a HomeContract.View.
        setContentView((View)this.view);
        view.attachActivity(this);
        // The presenter is created after the view is attached, because it receives the view in its
        // constructor.
        homePresenter = new HomePresenter(view, this, new HomeModel(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that failed before the presenter was assigned.
        if (homePresenter != null)
            homePresenter.stopLocationUpdate();
    }

    @Override
    @AfterPermissionGranted(TaxiUtil.LOCATION_PERMISSION)
    public void getLocationAndShow() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            view.getLocationAndShow();
        } else {
            EasyPermissions.requestPermissions(this, NC.getString(R.string.pm_location),
                    TaxiUtil.LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what triggers the grant and deny callbacks
        // and the annotated retry.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // No null check is needed here, because onCreate assigns the presenter before onStart
        // runs.
        homePresenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (homePresenter != null) {
            System.out.println("homesettings_called2");
            // Runs on every resume, including the first one after onStart, so home settings are
            // fetched at least once per visit.
            homePresenter.callHomeSettings();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is handled here: OK restarts the presenter, and a cancel shows the same
        // exit message as a permission denial. Every other code goes to the view.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                homePresenter.start();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                view.showMessage(200, NC.getString(R.string.exit_app));
            }
        } else {
            view.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        System.out.println("permission_granted");
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        System.out.println("permission_denied");
        // Denying location ends in the exit-app prompt, so the home screen does not go on without
        // location.
        view.showMessage(200, NC.getString(R.string.exit_app));
    }
}
