/*
 * The start command (see README): runs the app from SplashActivity under Robolectric against the
 * stand-in server, with host_override pointing the app at it, does the host's part (Host) and
 * prints what each screen shows. Steps come from -Dsteps, separated by ";":
 *   start              start SplashActivity, as the launcher does
 *   set:KEY=VALUE      save a session value first (e.g. set:walk_through_shown=1)
 *   click:LABEL        click the view with this text or id name
 *   type:ID=TEXT       type into the field with this id name
 *   back               press back
 *   wait:MS            let the clock run on (polls)
 */
package standin;

import android.content.Context;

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
                else if (step.startsWith("type:")) host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                else if (step.equals("back")) host.back();
                else if (step.startsWith("wait:")) host.advance(Long.parseLong(arg));
                else throw new IllegalArgumentException("unknown step " + step);
                if (!step.startsWith("set:") && !step.startsWith("type:")) System.out.println(host.screen());
            }
        } finally {
            server.stop();
        }
    }
}
