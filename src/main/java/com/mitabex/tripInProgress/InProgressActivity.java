/*
 * Hosts the in-progress trip screen. It creates InProgressView as its content and wires it to an
 * InProgressPresenter backed by an InProgressModel. The lifecycle drives the presenter: onStart
 * attaches the activity to the view, onResume calls start to fetch the trip and begin polling, and
 * onStop calls stopAll to halt polling. Permission results are forwarded to EasyPermissions.
 */
package com.mitabex.tripInProgress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import pub.devrel.easypermissions.EasyPermissions;

public class InProgressActivity extends AppCompatActivity {
    private InProgressContract.Presenter presenter;
    private InProgressContract.View view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        InProgressView inProgressView = new InProgressView(this);
        view = inProgressView;
        setContentView(inProgressView);
        // trip_id defaults to 0 when the intent does not carry it.
        presenter = new InProgressPresenter(view, new InProgressModel(this), getIntent().getIntExtra("trip_id", 0));
    }

    /**
     * Puts the id under the "trip_id" key that onCreate reads back.
     */
    public static void start(Activity activity, int id) {
        Intent intent = new Intent(activity, InProgressActivity.class);
        intent.putExtra("trip_id", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            // Runs on every resume, so returning to the screen fetches the trip detail again and
            // restarts the polling that onStop halted.
            presenter.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        view.attachActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.stopAll();
        }
    }

    public void callDriver() {
        view.callDriver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets EasyPermissions dispatch the result to callbacks registered on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


}
