/*
 * The start command: starts the backend stand-in, points the app's school lookup at it (system
 * property "schoolselect.url"), launches the app through its manifest's launcher intent under
 * Robolectric, and prints the texts each screen shows once the server has answered. It drives
 * nothing by itself; given a school name, and then a username and password, it types them where
 * the screens ask for them (school select, login) and follows the app to the next screen.
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=schoolserver.StartApp [-Dstartapp.input="greenfield admin1 adminpass"]
 * (the input is a property, not exec.args, which the build's aapt step would take as its own).
 */
package schoolserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fenravik.com.admin.R;

public class StartApp {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Robolectric runs the app in a class loader of its own: the input goes over as a property.
        if (args.length > 0) System.setProperty("startapp.input", String.join(" ", args));
        Result result = new JUnitCore().run(Run.class);
        result.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            Deque<String> input = new ArrayDeque<>();
            for (String s : System.getProperty("startapp.input", "").split("\\s+")) if (!s.trim().isEmpty()) input.add(s.trim());
            SchoolServer server = SchoolServer.start(0);
            System.setProperty("schoolselect.url", server.base() + "API/getserverapi.php");
            System.out.println("Backend stand-in at " + server.base());
            Application app = RuntimeEnvironment.getApplication();
            // A device has an id; Robolectric's has none, and the app sends it with each login.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d2b7e4a61");

            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (next != null) {
                Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                next = null;
                View splash = a.findViewById(R.id.splashscreen);
                answer(a, () -> splash == null || splash.getVisibility() != View.VISIBLE);
                if (!a.isFinishing()) show(a);
                if (shadowOf(a).peekNextStartedActivity() == null) {
                    View button = fill(a, input);
                    if (button == null) break;
                    int toasts = ShadowToast.shownToastCount();
                    button.performClick();
                    answer(a, () -> ShadowToast.shownToastCount() > toasts);
                    if (ShadowToast.shownToastCount() > toasts) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
                }
                next = shadowOf(a).getNextStartedActivity();
                if (next != null) System.out.println("-> opens " + next.getComponent().getShortClassName());
            }
            server.stop();
        }

        /** Types the next input into the screen that asks for it and returns its button, or null. */
        static View fill(Activity a, Deque<String> input) {
            if (a.findViewById(R.id.schoolnameview) != null && !input.isEmpty()) {
                ((EditText) a.findViewById(R.id.schoolnameview)).setText(input.poll());
                return a.findViewById(R.id.nextbtn);
            }
            if (a.findViewById(R.id.usernameview) != null && input.size() >= 2) {
                ((EditText) a.findViewById(R.id.usernameview)).setText(input.poll());
                ((EditText) a.findViewById(R.id.passwordview)).setText(input.poll());
                return a.findViewById(R.id.loginbutton);
            }
            return null;
        }

        /** Idles the main looper (the app's HTTP answers arrive there) until done, another screen opens, or 20 s. */
        static void answer(Activity a, BooleanSupplier done) throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            do {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            } while (!done.getAsBoolean() && shadowOf(a).peekNextStartedActivity() == null && System.currentTimeMillis() < end);
        }

        static void show(Activity a) {
            System.out.println("== " + a.getClass().getSimpleName() + " ==");
            texts(a.getWindow().getDecorView());
        }

        static void texts(View v) {
            if (v.getVisibility() != View.VISIBLE || v instanceof NavigationView && !((DrawerLayout) v.getParent()).isDrawerOpen(v)) return;
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "[" + t.getHint() + "]" : "";
                if (!s.isEmpty()) System.out.println("  " + s.replace("\n", " / "));
            }
            if (!(v instanceof ViewGroup)) return;
            ViewGroup g = (ViewGroup) v;
            int top = 0;  // a shown full-size overlay (error screen, splash) hides the views under it
            for (int i = 0; i < g.getChildCount(); i++) {
                View c = g.getChildAt(i);
                ViewGroup.LayoutParams p = c.getLayoutParams();
                if (c.getVisibility() == View.VISIBLE && c.isClickable() && p.width == ViewGroup.LayoutParams.MATCH_PARENT && p.height == ViewGroup.LayoutParams.MATCH_PARENT) top = i;
            }
            for (int i = top; i < g.getChildCount(); i++) texts(g.getChildAt(i));
        }
    }
}
