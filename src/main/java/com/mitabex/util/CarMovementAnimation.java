/*
 * Keeps one shared animator for the car marker. Each call ends the previous animation, then moves
 * position and rotation linearly over one second.
 */
package com.mitabex.util;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves the driver's car marker to its new position, turning it from its current heading to the
 * new bearing the shorter way round.
 */
public class CarMovementAnimation {

    private static CarMovementAnimation carMovementAnimation;
    private ValueAnimator running;

    private CarMovementAnimation() {
    }

    public static CarMovementAnimation getInstance() {
        if (carMovementAnimation == null) carMovementAnimation = new CarMovementAnimation();
        return carMovementAnimation;
    }

    public void animateMarker(final Marker marker, final LatLng to, final float bearing) {
        if (marker == null || to == null) return;
        // end() jumps the previous animation to its last frame, so the marker sits at the old
        // target before this one reads its position.
        if (running != null) running.end();
        final LatLng from = marker.getPosition();
        final float startRotation = marker.getRotation();
        // Signed shortest turn in -180..180: start 350 and bearing 10 give (-340 % 360 + 540) %
        // 360 - 180 = 20, so the end rotation is 370.
        float turn = ((bearing - startRotation) % 360 + 540) % 360 - 180;
        final float endRotation = startRotation + turn;
        if (from == null) {
            marker.setPosition(to);
            marker.setRotation(bearing);
            return;
        }
        running = ValueAnimator.ofFloat(0f, 1f);
        running.setDuration(1000);
        running.setInterpolator(new LinearInterpolator());
        running.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                    from.longitude + (to.longitude - from.longitude) * f));
            // Folds the running angle back into 0..360, so 370 is drawn as 10 and -10 as 350.
            marker.setRotation(((startRotation + (endRotation - startRotation) * f) % 360 + 360) % 360);
        });
        running.start();
    }
}
