// Stand-in for android.support.v4.app.FragmentActivity of the old Android support library (served
// only as an AAR beside AndroidX, not as a jar). Glide 3 names it in an overload of Glide.with and
// tests a context against it at run time; the app's activities are AndroidX ones, so it is only a
// type here.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
