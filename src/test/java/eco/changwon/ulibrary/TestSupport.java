package eco.changwon.ulibrary;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import eco.changwon.ulibrary.activity.setting.fragment.SettingsLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandIn;

/**
 * What the job tests share: the phone as a user has it (an ANDROID_ID, the permissions granted), the web-service
 * stand-in with its data as data.json holds it, and AsyncTasks run in the order the app starts them (each one's
 * background part at once, its result when the main looper is idled).
 */
public final class TestSupport {

    /** A user of the stand-in's data (name, number). */
    public static final String USER_NAME = "김민수", USER_NO = "1000000001";
    /** A book's detail address as the stand-in's list rows give it; the book key follows. */
    public static final String DETAIL = "https://library.example:8443/WebService/mobile/service.jsp?serviceName=BOOK_DETAIL_SERVICE&bookKey=";

    private TestSupport() {
    }

    /** Call in each test's @Before. */
    public static Application setUp() throws Exception {
        StandIn.ensureStarted();
        StandIn.reset();
        // Runnable::run runs each background part at once on the caller's thread. Results are
        // posted to the main looper and appear only when idle() runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID, so the app sees the same phone in every test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e71d24b68");
        // Granting these up front keeps permission prompts out of every flow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        return app;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that the given one started last (null if none), as Android would. */
    public static Activity next(Activity from) {
        // Robolectric removes the intent it returns here, so repeated calls walk the started
        // screens in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Activity started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            idle();
            return started;
        } catch (ClassNotFoundException e) {
            // An intent naming an unknown class fails the test.
            throw new AssertionError(e);
        }
    }

    /** Closes a screen started for a result with back, as the user does, and hands its result to the one that started it. */
    public static void close(Activity started, Activity from) {
        started.onBackPressed();
        // Passes back the code and data the closed screen set, matched to the intent that started
        // it.
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle();
    }

    /** Starts the app as Android does (its notice not shown); returns the screen the launcher opens. */
    public static Activity launch() throws Exception {
        // Show_YN 'N' keeps the notice from opening over the launcher.
        StandIn.set("notice", "{'Notice_Version':'1','Notice_Show_YN':'N','Notice_EndDate':'2099-12-31 23'}");
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return next(launcher);
    }

    /** Logs the user in on the login screen, as a user does; returns the screen the app opens then. */
    public static Activity logIn(String name, String no) {
        // menuNum 0 is passed as the app's own login entry passes it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsLoginActivity.class).putExtra("menuNum", 0);
        Activity login = Robolectric.buildActivity(SettingsLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.editUserName)).setText(name);
        ((EditText) login.findViewById(R.id.editUserNo)).setText(no);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        return next(login);
    }

    /** The screen on top of the activity's fragment container. */
    public static Fragment top(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.details);
    }

    /** Clicks the menu row or tile of this menu id (its tag); returns the screen on top then. */
    public static Fragment open(FragmentActivity activity, String menuId) {
        // Finds the first view in the tree whose tag equals the menu id.
        activity.getWindow().getDecorView().findViewWithTag(menuId).performClick();
        idle();
        return top(activity);
    }

    /** Taps the latest dialog's positive button. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The latest dialog's message. */
    public static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The texts the user sees in a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Invisible and gone views are skipped with their children. Empty texts are skipped too.
        // The rest are appended depth-first in tree order, one per line.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
