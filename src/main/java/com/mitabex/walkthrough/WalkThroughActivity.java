/*
 * Shows the walkthrough as a horizontal, page-snapping list with a position indicator, then hands
 * off to login selection. onCreate takes the items from WalkThroughData and binds them through
 * WalkThroughAdapter. The start button records the walk_through_shown flag before opening
 * LoginSelectionAcivity. startActivity clears the existing task, so this screen becomes its only
 * activity, and uses a shared-element transition when one is possible.
 */
package com.mitabex.walkthrough;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.kingfisher.easyviewindicator.RecyclerViewIndicator;
import com.mitabex.Login.LoginSelectionAcivity;
import com.mitabex.R;
import com.mitabex.util.BrowseDiscreteScrollUtil.InfiniteScrollAdapter;
import com.mitabex.util.NC;
import com.mitabex.util.SessionSave;
import com.mitabex.util.TaxiUtil;
import com.mitabex.util.TransitionHelper;

import java.util.List;

public class WalkThroughActivity extends AppCompatActivity implements View.OnClickListener {
    int getDirection = R.anim.trans_right_in;
    private WalkThroughData walkThroughData;
    private List<WalkThroughItem> data;
    private Button getStarted;
    private RecyclerView recyclerView;
    private RecyclerViewIndicator recyclerViewIndicator;
    private InfiniteScrollAdapter infiniteAdapter;
    private TextView currentItemName, currentItemPrice;
    private ImageView rateItemButton;

    public static void startActivity(Activity activity, View viewTransition) {
        Intent intent = new Intent(activity, WalkThroughActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so Back
        // from the walkthrough does not return to the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The scene transition is used only on Lollipop or later and only when a view is given.
        // The view is paired under the trans_tool_next name; otherwise the activity starts
        // plainly.
        if (TaxiUtil.isLollipopHigher() && viewTransition != null)
            activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity, TransitionHelper.createSafeTransitionParticipants(activity, false, new Pair<>(viewTransition, activity.getString(R.string.trans_tool_next)))).toBundle());
        else
            activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TaxiUtil.setupWindowAnimations(getWindow(), this);
        setContentView(R.layout.activity_walkthrough);
        walkThroughData = WalkThroughData.get(this);
        data = walkThroughData.getData();
        getStarted = findViewById(R.id.btn_get_started);
        getStarted.setOnClickListener(this);
        NC.getResources();
        getStarted.setText(NC.getString(R.string.get_started));
        recyclerView = findViewById(R.id.item_picker);
        recyclerViewIndicator = findViewById(R.id.circleIndicator);
        // PagerSnapHelper makes each swipe settle on exactly one page instead of scrolling freely.
        SnapHelper helper = new PagerSnapHelper();
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        helper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(new WalkThroughAdapter(data, this));
        recyclerViewIndicator.setRecyclerView(recyclerView);
        recyclerView.scrollToPosition(0);
        // data.get(0) needs at least one item; WalkThroughData always supplies three.
        onItemChanged(data.get(0));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_get_started) {
            // Stores "1" under walk_through_shown through SessionSave before leaving for login
            // selection.
            SessionSave.saveSession("walk_through_shown", "1", this);
            LoginSelectionAcivity.startActivity(this, view);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from TransitionHelper before the super call tears the activity
        // down.
        TransitionHelper.removeActivityFromTransitionManager(this);
        super.onDestroy();
    }

    private void onItemChanged(WalkThroughItem item) {

    }
}
