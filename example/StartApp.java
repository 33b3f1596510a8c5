/*
 * Runs one Robolectric test from a plain main method and drives the app from launch through login
 * to the home screen against a local BackendServer. main hands Run to JUnitCore, prints the trace
 * of each failure and sets the exit code. Run.start first points the three ParamConstant URLs at
 * the server, so the screens' requests go there. It then builds each activity in the order the app
 * starts them and prints what the home screen shows. The server is stopped in a finally block,
 * whichever step fails.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.backend.BackendServer;
import com.example.dxmarketaide.MainActivity;
import com.example.dxmarketaide.R;
import com.example.dxmarketaide.custom.ParamConstant;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, on Robolectric: the backend stand-in runs on 127.0.0.1 at a
 * free port, the launcher opens, the seeded user logs in by typing and clicking, and the home
 * screen is printed.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status is 0 only when every test passed and 1 otherwise, so a calling shell can
        // check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * RobolectricTestRunner supplies the Android framework on the JVM; without it none of the
     * activities below can be built.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void start() throws Exception {
            BackendServer server = BackendServer.start();
            // These are static fields the app reads, so they are set before any activity exists.
            ParamConstant.baseUrl = server.appUrl();
            ParamConstant.ocrUrl = server.ocrUrl();
            ParamConstant.ossUrl = server.ossUrl();
            try {
                // With no token saved, MainActivity.onCreate starts LoginPhoneActivity and
                // finishes. Robolectric records that start instead of running it.
                Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
                // The recorded intent is fetched here and then built by hand from its component
                // class name.
                Intent loginIntent = shadowOf(launcher).getNextStartedActivity();
                System.out.println("launcher opened " + loginIntent.getComponent().getShortClassName());
                Activity login = Robolectric.buildActivity(Class.forName(loginIntent.getComponent().getClassName())
                        .asSubclass(Activity.class), loginIntent).setup().get();
                ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800000001");
                ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
                // The click starts the login request. Its result reaches the main looper later, so
                // the next started activity has to be polled for.
                login.findViewById(R.id.tv_login).performClick();
                Intent homeIntent = null;
                // Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 seconds
                // in all, end as soon as login starts an activity; if none starts, homeIntent
                // stays null.
                for (int i = 0; i < 500 && homeIntent == null; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    homeIntent = shadowOf(login).getNextStartedActivity();
                    Thread.sleep(10);
                }
                System.out.println("logged in as " + ParamConstant.userBean.getUserInfo().getName());
                // Built again, MainActivity now finds a saved token, so it lays out the task list.
                // setup() also runs onResume, which fills the adapter from TaskDao.
                Activity home = Robolectric.buildActivity(MainActivity.class, homeIntent).setup().get();
                RecyclerView tasks = home.findViewById(R.id.rv_main_task);
                System.out.println("home: " + tasks.getAdapter().getItemCount() + " task rows");
                // getChildCount counts only the rows laid out as views, which can be fewer than
                // the adapter's item count printed above.
                for (int i = 0; i < tasks.getChildCount(); i++) {
                    System.out.println("  row: " + texts(tasks.getChildAt(i)));
                }
                System.out.println("buttons: " + ((TextView) home.findViewById(R.id.tv_main_create)).getText()
                        + ", " + ((TextView) home.findViewById(R.id.tv_main_scan)).getText());
            } finally {
                server.stop();
            }
        }

        /**
         * Collects the text of a view tree depth-first. A TextView yields its text plus a space, a
         * ViewGroup joins its children's results, and any other view gives "". For example, a row
         * holding name "A" and progress "3/10" prints "A 3/10 ".
         */
        private static String texts(View view) {
            if (view instanceof TextView) {
                return ((TextView) view).getText() + " ";
            }
            StringBuilder text = new StringBuilder();
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    text.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
            return text.toString();
        }
    }
}
