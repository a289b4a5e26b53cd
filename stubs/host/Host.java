// Stand-in for an Android device: drives the app under Robolectric as a person would (start,
// tap, read the screen, take a picture), for the README's start command and the tests.
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valtebex.mervyn.doualaplacesquizz.MainActivity;
import com.valtebex.mervyn.doualaplacesquizz.R;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import webservice.PlacesServer;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    static PlacesServer server;
    /** The activity on screen, drawn after each step so that scrolls and slides end. */
    static Activity shown;

    /** Open while hold() keeps the app's background tasks waiting. */
    static CountDownLatch gate;

    /**
     * Keeps the app's background tasks waiting, as a slow network would, until release(); the
     * steps taken meanwhile don't wait for them.
     */
    public static void hold() {
        CountDownLatch held = gate = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    /** Lets the screens settle, then the held tasks run and end. */
    public static void release() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gate.countDown();
        gate = null;
        settle();
    }

    /** Starts the web service stand-in once and points the app's HTTP client at it. */
    public static void startServer() throws IOException {
        if (server == null) {
            server = PlacesServer.start(0);
            PlacesServer.useAsProxy(server);
        }
    }

    /** The stand-in's questions: question text to {id, right answer, a wrong answer, info}. */
    public static Map<String, String[]> servedQuestions() throws IOException {
        Map<String, String[]> served = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Host.class.getResourceAsStream("/questions.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#")) {
                    String[] f = line.split("\t", -1);
                    int right = 2 + f[6].charAt(0) - 'a';
                    served.put(f[1], new String[] {f[0], f[right], f[right == 2 ? 3 : 2], f[7]});
                }
            }
        }
        return served;
    }

    /** Stops the web service stand-in: the app's requests then fail as with no network. */
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shown = controller.get();
        settle();
        return controller;
    }

    /**
     * Runs what the app posted, its background tasks and services, until nothing has been posted
     * for a while. The clock stands still: a test moves it to run timers.
     */
    public static void settle() {
        if (gate != null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return;
        }
        run();
        // Lets animations (a page sliding in, a dialog fading in) end, as a person would wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        if (shown != null && shown.getWindow().getDecorView().getWidth() > 0) {
            View screen = shown.getWindow().getDecorView();
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        run();
    }

    static void run() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 4; i++) {
            boolean busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || startServices();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (!shadowOf(looper).isIdle()) {
                    busy = true;
                    shadowOf(looper).idle();
                }
            }
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Starts the services the app asked for, as Android would; tells whether there were any. */
    static boolean startServices() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            return false;
        }
        try {
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return true;
    }

    /** The dialog in front, if one shows. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The window in front: a dialog if one shows, else the activity. */
    static View front(Activity activity) {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** Taps the shown view whose text, hint or description is the given one (case ignored). */
    public static void tap(Activity activity, String label) {
        View view = find(front(activity), label);
        if (view == null) {
            throw new AssertionError("Nothing to tap named \"" + label + "\" on " + texts(activity));
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    /** Types the text into the shown field with this hint. */
    public static void type(Activity activity, String hint, String text) {
        ((EditText) find(front(activity), hint)).setText(text);
        settle();
    }

    /** Gives the phone's GPS a fix at this place. */
    public static void locate(Activity activity, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).simulateLocation(fix);
        settle();
    }

    /**
     * Taps the shown map where the given place is drawn (a point, or a place's icon), as a finger
     * would: down and up there, then the double-tap timeout passes so the single tap is confirmed.
     * A place's icon stands on the place's pixel, so tap it a little north of the place.
     */
    public static void tapMap(Activity activity, double latitude, double longitude) {
        MapView map = activity.findViewById(R.id.map);
        if (map == null || !map.isShown()) {
            throw new AssertionError("No map shown to tap on " + texts(activity));
        }
        Point pixel = map.getProjection().toPixels(new GeoPoint(latitude, longitude), null);
        if (pixel.x < 0 || pixel.y < 0 || pixel.x >= map.getWidth() || pixel.y >= map.getHeight()) {
            throw new AssertionError(latitude + "," + longitude + " is off the map shown, around " + map.getMapCenter());
        }
        long down = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, pixel.x, pixel.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, pixel.x, pixel.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        settle();
    }

    static View find(View view, String label) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        CharSequence hint = view instanceof TextView ? ((TextView) view).getHint() : null;
        if ((text != null && label.equalsIgnoreCase(text.toString().trim()))
                || (hint != null && label.equalsIgnoreCase(hint.toString()))
                || (view.getContentDescription() != null && label.equalsIgnoreCase(view.getContentDescription().toString()))) {
            View clickable = view;
            while (!clickable.isClickable() && clickable.getParent() instanceof View
                    && !(clickable.getParent() instanceof AdapterView)) {
                clickable = (View) clickable.getParent();
            }
            return clickable;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a person sees, the activity's then the dialog's. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        Dialog dialog = dialog();
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            texts.add("[" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Writes a picture of the window in front to target/screens/NAME.png. */
    public static File picture(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
