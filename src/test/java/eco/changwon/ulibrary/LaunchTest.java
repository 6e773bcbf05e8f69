package eco.changwon.ulibrary;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import eco.changwon.ulibrary.activity.setting.fragment.SettingsLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        standin.StandIn.set("notice", "{'Notice_Version':'1','Notice_Show_YN':'N','Notice_EndDate':'2099-12-31 23'}");
    }

    @Test
    public void withNoStoredUserTheLauncherOpensTheLoginScreen() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        Activity next = TestSupport.next(launcher);
        assertEquals(SettingsLoginActivity.class, next.getClass());
    }

}
