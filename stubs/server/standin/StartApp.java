/*
 * The start command (see README): runs the app from SplashActivity under Robolectric against the
 * stand-in server, with host_override pointing the app at it, does the host's part (Host) and
 * prints what each screen shows. Steps come from -Dsteps, separated by ";":
 *   start              start SplashActivity, as the launcher does
 *   set:KEY=VALUE      save a session value first (e.g. set:walk_through_shown=1)
 *   click:LABEL        click the view with this text, a link's words in a text, or id name; LABEL#N the Nth
 *   type:ID=TEXT       type into the field with this id name; TEXT "@ID2": the digits that view ID2 shows
 *   back               press back
 *   wait:MS            let the clock run on (polls); it stands still between steps
 *   number:ID=VALUE    set the number picker with this id name, or drag the rating bar to VALUE stars
 *   date:DAYS          pick the day DAYS ahead in the open date picker, then OK
 *   time:HH:MM         set the open time picker's clock (24-hour), then OK
 *   swipe:LABEL        swipe the list row with this text to the left
 *   scroll:ID          scroll the list with this id name to its end
 *   trip:ID[=STATUS]   the stand-in moves trip ID on (confirmed, on_the_way, arrived, started, completed)
 *   allow, deny        answer the app's newest permission request, as a tap on the system's prompt
 *   picture:WxH        the gallery or the camera answers the app's newest intent with a W x H picture
 *   push:JSON          the push service hands FirebaseService a message; prints the notification posted
 *   tap                tap that notification
 *   image:ID           print the size of the picture that the view with this id name shows
 * The device is at -Dlocation=LAT,LNG (Times Square by default) and allows location up front;
 * with -Dlocation=ask[,LAT,LNG] the app asks for it (allow or deny). It has a gallery and a camera.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.mitabex.SplashActivity;
import com.mitabex.util.SessionSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        Host host = new Host(server);
        Context app = host.app;
        // the device: at -Dlocation (latitude,longitude), location allowed unless it starts with "ask"
        String location = System.getProperty("location", "");
        if (!location.startsWith("ask"))
            shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        location = location.replaceFirst("^ask,?", "");
        String[] at = (location.isEmpty() ? "40.7585,-73.9850" : location).split(",");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(Double.parseDouble(at[0]));
        here.setLongitude(Double.parseDouble(at[1]));
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        host.pictureApps();
        try {
            for (String step : System.getProperty("steps", "start").split(";")) {
                step = step.trim();
                if (step.isEmpty()) continue;
                System.out.println("> " + step);
                String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
                if (step.equals("start")) host.start(SplashActivity.class);
                else if (step.startsWith("set:"))
                    SessionSave.saveSession(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1), app);
                else if (step.startsWith("click:")) host.click(arg);
                else if (step.startsWith("type:")) {
                    host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                    host.settle();
                }
                else if (step.equals("back")) host.back();
                else if (step.startsWith("wait:")) host.advance(Long.parseLong(arg));
                else if (step.startsWith("number:")) host.pickNumber(arg.substring(0, arg.indexOf('=')), Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
                else if (step.startsWith("date:")) host.pickDate(Integer.parseInt(arg));
                else if (step.startsWith("time:")) host.pickTime(Integer.parseInt(arg.split(":")[0]), Integer.parseInt(arg.split(":")[1]));
                else if (step.startsWith("swipe:")) host.swipe(arg);
                else if (step.startsWith("scroll:")) host.scrollToEnd(arg);
                else if (step.startsWith("trip:"))
                    System.out.println("  (stand-in: " + LiveTrip.advance(server, arg.split("=")[0], arg.contains("=") ? arg.split("=")[1] : null, null) + ")");
                else if (step.equals("allow") || step.equals("deny")) host.permit(step.equals("allow"));
                else if (step.startsWith("picture:"))
                    host.picture(Integer.parseInt(arg.split("x")[0]), Integer.parseInt(arg.split("x")[1]));
                else if (step.startsWith("push:")) {
                    Notification posted = host.push(arg);
                    System.out.println(posted == null ? "  (no notification)" : "  (notification: " + posted.extras.getCharSequence(Notification.EXTRA_TITLE)
                            + ": " + posted.extras.getCharSequence(Notification.EXTRA_TEXT) + ")");
                } else if (step.equals("tap")) host.tap();
                else if (step.startsWith("image:")) System.out.println("  (" + host.image(arg) + ")");
                else throw new IllegalArgumentException("unknown step " + step);
                for (Intent other; (other = host.outside()) != null; )
                    System.out.println("android.content.pm.action.REQUEST_PERMISSIONS".equals(other.getAction())
                            ? "  (the system asks: allow " + String.join(", ", other.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) + "?)"
                            : "  (asks another app: " + other + (other.hasExtra(Intent.EXTRA_TEXT) ? " text: " + other.getStringExtra(Intent.EXTRA_TEXT).replace('\n', ' ') : "") + ")");
                if (!step.startsWith("set:") && !step.startsWith("type:")) System.out.println(host.screen());
            }
        } finally {
            server.stop();
        }
    }
}
