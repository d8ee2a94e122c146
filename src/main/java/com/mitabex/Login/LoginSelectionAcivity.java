/*
 * Entry screen for a signed-out user, offering log in or sign up. The tapped button is passed on
 * as the shared element into the next screen. Its startActivity is called by the launcher with no
 * view, and onDestroy detaches the activity from TransitionHelper.
 */
package com.mitabex.Login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.mitabex.R;
import com.mitabex.util.NC;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.TransitionHelper;

/**
 * The login choice: log in or sign up.
 */
public class LoginSelectionAcivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The flags clear the task, so this screen becomes its only activity. The shared-element
     * transition is used only when a view is given.
     */
    public static void startActivity(Activity activity, View viewTransition) {
        Intent intent = new Intent(activity, LoginSelectionAcivity.class);
        // NEW_TASK with CLEAR_TASK empties the task first, so pressing back here cannot return to
        // a screen that was open before it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (TaxiUtil.isLollipopHigher() && viewTransition != null)
            activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, TransitionHelper.createSafeTransitionParticipants(activity, false, new Pair<>(viewTransition, activity.getString(R.string.trans_tool_next)))).toBundle());
        else
            activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window animations are set up before the layout is inflated.
        TaxiUtil.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.activity_login_selection);
        Button login = findViewById(R.id.btn_login);
        Button signup = findViewById(R.id.btn_signup);
        login.setText(NC.getString(R.string.login_selection_login));
        signup.setText(NC.getString(R.string.login_selection_signup));
        login.setOnClickListener(this);
        signup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            // The tapped button is the shared element. clearTask false and from "" open log in
            // normally on top of this screen, so back returns here.
            LoginActivity.startActivity(this, v, false, "");
        } else if (v.getId() == R.id.btn_signup) {
            // Sign up gets the same tapped button and an empty from value.
            RegisterActivity.startActivity(this, v, "");
        }
    }

    @Override
    protected void onDestroy() {
        // The activity is removed from TransitionHelper before the superclass teardown, so the
        // helper no longer refers to it once it is destroyed.
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }
}
