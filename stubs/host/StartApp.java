// The start command's launcher (see README): starts the web service stand-in, then MainActivity
// under Robolectric as Android would, and shows each screen after the given taps.
import android.app.Activity;

import com.valtebex.mervyn.doualaplacesquizz.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    int screen = 0;

    /**
     * -Dtaps: steps split by ";", each the text of a button to tap, or @relaunch, @back,
     * @offline (stops the web service), @allow (allows what the app last asked permission for), @type:HINT=TEXT, @location:LAT,LON, @maptap:LAT,LON (taps
     * the map there: a point, or a place's icon, which stands just north of its place).
     */
    @Test
    public void start() throws Exception {
        Host.startServer();
        ActivityController<MainActivity> app = Host.launch();
        show(app.get(), "launch");
        String taps = System.getProperty("taps", "Suivant;Suivant;Commencer;@relaunch");
        for (String step : taps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            if (step.equals("@relaunch")) {
                app.pause().stop().destroy();
                app = Host.launch();
            } else if (step.equals("@back")) {
                app.get().onBackPressed();
                Host.settle();
            } else if (step.equals("@offline")) {
                Host.stopServer();
            } else if (step.startsWith("@type:")) {
                String[] hintAndText = step.substring(6).split("=", 2);
                Host.type(app.get(), hintAndText[0], hintAndText[1]);
            } else if (step.startsWith("@location:")) {
                String[] latLon = step.substring(10).split(",");
                Host.locate(app.get(), Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
            } else if (step.equals("@allow")) {
                ShadowActivity.PermissionsRequest asked = shadowOf(app.get()).getLastRequestedPermission();
                shadowOf(app.get().getApplication()).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                app.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                Host.settle();
            } else if (step.startsWith("@maptap:")) {
                String[] latLon = step.substring(8).split(",");
                Host.tapMap(app.get(), Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
            } else {
                Host.tap(app.get(), step);
            }
            show(app.get(), step);
        }
    }

    void show(Activity activity, String step) throws Exception {
        String name = String.format("%02d", screen++);
        System.out.println("== after " + step + " (" + Host.picture(activity, name) + ")");
        for (String text : Host.texts(activity)) {
            System.out.println("   " + text);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }
}
