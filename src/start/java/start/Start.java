package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of each app, with Robolectric as its host: the backend stand-in runs, the app's own
 * MoMoApplication starts and its launcher LoginActivity shows. Each screen's texts are printed and
 * a screenshot is written to target/start/. Given -Demail=... -Dpassword=..., that user is
 * registered with the backend (as from another device) and signs in on the login screen, which
 * opens the main screen.
 *
 *   mvn test -Dtest=Start#morpheus        mvn test -Dtest=Start#morpheuscomp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Its return value is printed here, and register puts the result of the same call in front of
     * the register-anonymous path.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        System.out.println("backend stand-in: " + BackendServer.start());
    }

    @Test
    public void morpheus() throws Exception {
        run("morpheus", de.selbelia.morpheus.ui.activity.LoginActivity.class);
    }

    @Test
    @Config(application = de.selbelia.morpheuscomp.MoMoApplication.class)
    public void morpheuscomp() throws Exception {
        run("morpheuscomp", de.selbelia.morpheuscomp.ui.activity.LoginActivity.class);
    }

    /**
     * Screenshots are named after app plus a suffix, so one run writes up to two files: -login and
     * then either -main or -login-failed.
     */
    private static void run(String app, Class<? extends Activity> launcher) throws Exception {
        // the device's clock shows the real time
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // setup() takes the activity through its lifecycle until it is resumed and visible, so the
        // decor view has been laid out when show draws it.
        Activity login = Robolectric.buildActivity(launcher).setup().get();
        show(app + "-login", login);
        String email = System.getProperty("email");
        String password = System.getProperty("password");
        // With either property missing, only the login screen is shown.
        if (email == null || password == null) {
            return;
        }
        // The user must exist on the backend before the click, since the login screen signs in
        // against it.
        register(email, password);
        ((EditText) login.findViewById(de.selbelia.morpheus.R.id.email)).setText(email);
        ((EditText) login.findViewById(de.selbelia.morpheus.R.id.password)).setText(password);
        // The click only starts the sign-in; the activity it leads to is started later from posted
        // work.
        login.findViewById(de.selbelia.morpheus.R.id.login_button).performClick();
        Intent next = null;
        // Polls for up to 10 s of wall-clock time, idling the main looper every 20 ms so callbacks
        // posted by background work run, and stops at the first started activity.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
        }
        // No activity started within the 10 s, so the login screen as it stands then is saved
        // under the -login-failed name.
        if (next == null) {
            show(app + "-login-failed", login);
            return;
        }
        // The class comes from the intent's component name, and the intent itself is passed so the
        // new screen sees its extras.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // the session list and its menu button appear on posted, delayed steps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(app + "-main", main);
    }

    /** What another device's registration would leave on the backend. */
    private static void register(String email, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.start() + "register-anonymous").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The JSON body names the registering app as MORPHEUS for both apps.
        String body = "{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"registeringApp\":\"MORPHEUS\"}";
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the answer; a failing code is only
        // printed and run goes on to the login.
        System.out.println("registered " + email + " with the backend: HTTP " + connection.getResponseCode());
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("--- " + name + " (" + activity.getClass().getName() + ")");
        print(root);
        // The bitmap is as large as the decor view after layout, so the screenshot shows the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        // Creates target/start under the working directory if needed; an existing directory is
        // kept.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on the pixels written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and prints one line per TextView (buttons and edit fields
     * included) that has text or a hint, e.g. an empty field with hint Email prints as [Email].
     */
    private static void print(View view) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over the hint; the hint goes in brackets so it can be told apart from
            // typed text.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            // Neither text nor hint: nothing is printed.
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        // Recursion into children keeps their order, so the printed lines follow the layout's
        // order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
