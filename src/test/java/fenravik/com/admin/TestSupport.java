package fenravik.com.admin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fenravik.com.admin.helpingclasses.variableinfo;
import schoolserver.SchoolServer;

/** Shared test steps: a fresh backend stand-in, waiting on the main looper, and a login as a person does it. */
public final class TestSupport {
    private static SchoolServer server;

    private TestSupport() { }

    /** Starts a fresh stand-in (seed data only) and points the school lookup at it. */
    public static SchoolServer startServer() throws Exception {
        if (server != null) server.stop();
        server = SchoolServer.start(0);
        System.setProperty("schoolselect.url", server.base() + "API/getserverapi.php");
        resetStatics();
        return server;
    }

    /** The running stand-in (started on first use). */
    public static SchoolServer server() throws Exception {
        return server != null ? server : startServer();
    }

    /** The app's static caches outlive a test in Robolectric's sandbox; a new start of the app has them fresh. */
    static void resetStatics() {
        variableinfo.accountid = ""; variableinfo.name = ""; variableinfo.accounttype = "teacher";
        variableinfo.domain = "-1"; variableinfo.servername = "-1"; variableinfo.msessionmap = new HashMap<>();
        variableinfo.currsession = "0"; variableinfo.maxsession = -1; variableinfo.mainscreenOptionsList = null;
        variableinfo.apptheme = R.style.DefaultAppTheme;
    }

    /** Idles the main looper (Volley, Ion and Glide answer there) until cond holds or 20 s pass. */
    public static boolean waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
    }

    /** Waits until the activity starts another one and returns that Intent, or null. */
    public static Intent nextStarted(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * A file in Downloads, handed out as a content Uri as a file picker would: its name and size come
     * from the provider's query, its bytes from a registered stream (Robolectric on Java 17 can't close
     * a provider's file descriptor).
     */
    public static Uri picked(String name, byte[] data) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        Field roots = FileProvider.class.getDeclaredField("sCache");  // roots cached from an earlier test's folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "fenravik.com.admin.fileprovider", f);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
        return uri;
    }

    /**
     * Taps each button of an options panel: {button id, screen, extra name, value, ...}. Each closes the
     * panel and starts its screen with those extras; reopen opens the panel again.
     */
    public static void panelStarts(Activity a, View panel, Object[][] expected, Runnable reopen) {
        for (Object[] e : expected) {
            assertEquals(View.VISIBLE, panel.getVisibility());
            panel.findViewById((Integer) e[0]).performClick();
            assertEquals(View.GONE, panel.getVisibility());
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), started.getComponent().getClassName());
            for (int k = 2; k < e.length; k += 2) assertEquals(e[k + 1], started.getStringExtra((String) e[k]));
            reopen.run();
        }
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Logs in, then starts MainActivity with the Intent login gives; its licence check refuses, so the screens behind it start from the test. */
    public static MainActivity behindGate(String user, String pass) throws Exception {
        Intent home = login(user, pass);
        if (home == null) throw new AssertionError("login failed");
        return Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    /**
     * Starts a fresh stand-in and walks the start as a person would: MainActivity routes to school
     * select, the school "greenfield" is chosen, then LoginActivity logs in with user and pass.
     * Returns the Intent that login started (MainActivity on success, null on failure).
     */
    public static Intent login(String user, String pass) throws Exception {
        startServer();
        // A device has an id; Robolectric's has none, and Volley refuses a null "uniqueID".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3a9c0d2b7e4a61");
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent toSelect = shadowOf(main).getNextStartedActivity();
        Activity select = Robolectric.buildActivity(SchoolSelectActivity.class, toSelect).setup().get();
        type(select, R.id.schoolnameview, "greenfield");
        select.findViewById(R.id.nextbtn).performClick();
        Intent toLogin = nextStarted(select);
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        type(login, R.id.usernameview, user);
        type(login, R.id.passwordview, pass);
        login.findViewById(R.id.loginbutton).performClick();
        return nextStarted(login);
    }
}
