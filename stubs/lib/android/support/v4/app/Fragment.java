// Stand-in for android.support.v4.app.Fragment of the old Android support library (served only as
// an AAR beside AndroidX, not as a jar). Glide 3 names it in an overload of Glide.with and checks
// for it at run time; the app passes no such fragment, so it is only a type here.
package android.support.v4.app;

public class Fragment {
}
