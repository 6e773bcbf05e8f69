package eco.changwon.ulibrary;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user does (README, "Start the app"; not a test, so `mvn -B test` leaves it out): the
 * web-service stand-in runs, the user has granted the permissions, Android starts the launcher and then each screen
 * it opens, until none opens; each screen reached is printed with its visible texts. A popup opened for a result is
 * closed with back, and its result goes back to the screen that opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.setUp();
        Activity screen = print(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The loop ends once a screen starts nothing further.
        while (screen != null) {
            Activity next = print(TestSupport.next(screen));
            // If the opener is still alive, the new screen was opened for a result. It is closed
            // with back, its result goes back, and whatever the opener starts afterwards becomes
            // the next screen.
            if (next != null && !screen.isFinishing()) {
                TestSupport.close(next, screen);
                next = print(TestSupport.next(screen));
            }
            screen = next;
        }
    }

    private static Activity print(Activity screen) {
        // Idles first so the texts printed include results that arrived after the screen started.
        TestSupport.idle();
        if (screen != null) {
            System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + TestSupport.texts(screen.getWindow().getDecorView()));
        }
        return screen;
    }
}
