package com.mitabex.util;

import android.app.Activity;
import android.os.Build;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.util.Pair;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility methods to help with transitioning between activities.
 */
public class TransitionHelper {

    /**
     * Create a set of Pairs of views and transition names taking part in an Activity transition.
     *
     * @param activity               The {@link Activity} whose window contains the elements to animate.
     * @param includeStatusBar       Whether the status bar background should be added as a participant
     * @param additionalTransitionParticipants Pairs of views and transition names that should take part in
     *                               the animation.
     * @return The set of Pairs that represent elements of the current window to animate.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Pair<View, String>[] createSafeTransitionParticipants(@NonNull Activity activity,
            boolean includeStatusBar, @Nullable Pair... additionalTransitionParticipants) {
        // Participants are ordered: status bar, then navigation bar, then any extra pairs.
        View decor = activity.getWindow().getDecorView();
        View statusBar = null;
        if (includeStatusBar) {
            statusBar = decor.findViewById(android.R.id.statusBarBackground);
        }
        // The navigation bar is always included when present, regardless of includeStatusBar.
        View navBar = decor.findViewById(android.R.id.navigationBarBackground);

        // Create pairs of transition participants.
        List<Pair> participants = new ArrayList<>(3);
        addNonNullViewToTransitionParticipants(statusBar, participants);
        addNonNullViewToTransitionParticipants(navBar, participants);
        // skip the additional participants when only a single null was passed
        if (additionalTransitionParticipants != null
                && !(additionalTransitionParticipants.length == 1
                && additionalTransitionParticipants[0] == null)) {
            // Null elements among several extra pairs are still added; only the lone-null case is
            // dropped.
            participants.addAll(Arrays.asList(additionalTransitionParticipants));
        }
        return participants.toArray(new Pair[participants.size()]);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void addNonNullViewToTransitionParticipants(View view, List<Pair> participants) {
        // Views missing from the decor, such as bars absent on this device or theme, are skipped
        // so that no pair holds a null view.
        if (view == null) {
            return;
        }
        participants.add(new Pair<>(view, view.getTransitionName()));
    }

    /**
     * Reaches TransitionManager's private sRunningTransitions by reflection and drops this
     * activity's decor view from the running-transitions map, for the calling thread only.
     */
    public static void removeActivityFromTransitionManager(Activity activity) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Class transitionManagerClass = TransitionManager.class;
        try {
            Field runningTransitionsField = transitionManagerClass.getDeclaredField("sRunningTransitions");
            runningTransitionsField.setAccessible(true);
            ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> runningTransitions =
                    (ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>)
                            runningTransitionsField.get(transitionManagerClass);
            if (runningTransitions.get() == null || runningTransitions.get().get() == null) {
                return;
            }
            ArrayMap map = runningTransitions.get().get();
            View decorView = activity.getWindow().getDecorView();
            if (map.containsKey(decorView)) {
                map.remove(decorView);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

}
