/*
 * Starts the launcher activity under Robolectric and checks which activity it opens next in each
 * case: no stored user, auto login on, off or refused, a newer version, cancelled requests, a
 * denied phone permission, and the notice popup. setUp turns the served notice off, so only the
 * notice test, which resets StandIn's data, sees the popup.
 */
package eco.changwon.ulibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import app.common.AppUtil;
import eco.changwon.ulibrary.activity.lib.LibMainActivity;
import eco.changwon.ulibrary.activity.setting.fragment.SettingsLoginActivity;
import eco.changwon.ulibrary.db.LibraryDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandIn;

/** The launcher as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        StandIn.set("notice", "{'Notice_Version':'1','Notice_Show_YN':'N','Notice_EndDate':'2099-12-31 23'}");
    }

    /**
     * setup() takes the activity through create, start and resume, and TestSupport.idle is called
     * before returning, so the checks see the launcher after its pending work.
     */
    private static MainActivity launch() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return launcher;
    }

    @Test
    public void withNoStoredUserTheLauncherOpensTheLoginScreen() {
        MainActivity launcher = launch();
        Activity next = TestSupport.next(launcher);
        assertEquals(SettingsLoginActivity.class, next.getClass());
    }

    @Test
    public void aStoredUserWithAutoLoginOpensTheLibraryHomeWithTheLibrariesSaved() {
        TestSupport.logIn(TestSupport.USER_NAME, TestSupport.USER_NO);
        Activity next = TestSupport.next(launch());
        assertEquals(LibMainActivity.class, next.getClass());
        // The launcher has written the four libraries from the library list into LibraryDb.
        assertEquals(4, new LibraryDb(next).getLibraryList(2).size());
        assertEquals(TestSupport.USER_NO, AppUtil.getUserNo(next));
    }

    @Test
    public void aStoredUserIsClearedWhenAutoLoginIsOffOrRefused() throws Exception {
        TestSupport.logIn(TestSupport.USER_NAME, TestSupport.USER_NO);
        // With auto_login set to N, the stored user is dropped even though the server would accept
        // it.
        AppUtil.setPreference(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.auto_login), "N");
        assertEquals(SettingsLoginActivity.class, TestSupport.next(launch()).getClass());
        assertNull(AppUtil.getUserNo(RuntimeEnvironment.getApplication()));

        TestSupport.logIn(TestSupport.USER_NAME, TestSupport.USER_NO);
        // An empty users list makes the server refuse the stored user, which clears it in the same
        // way.
        StandIn.set("users", "[]");
        assertEquals(SettingsLoginActivity.class, TestSupport.next(launch()).getClass());
        assertNull(AppUtil.getUserNo(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndCancelGoesOn() throws Exception {
        StandIn.set("version", "'2.0.0'");
        MainActivity launcher = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("업데이트 알림", shadowOf(dialog).getTitle().toString());
        // Cancelling the update offer must not stop the launch; with no stored user it goes on to
        // the login screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(SettingsLoginActivity.class, TestSupport.next(launcher).getClass());
    }

    @Test
    public void cancellingTheVersionCheckAndTheLoginStillOpensTheLibraryHome() {
        TestSupport.logIn(TestSupport.USER_NAME, TestSupport.USER_NO);
        // While the executor drops every task, the version check never completes and its dialog is
        // cancelled by hand; the inline executor then lets the next request run before the latest
        // dialog is cancelled too.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the requests are still running when the user cancels
        MainActivity launcher = launch();
        ShadowDialog.getLatestDialog().cancel();
        TestSupport.idle();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowDialog.getLatestDialog().cancel();
        TestSupport.idle();
        assertEquals(LibMainActivity.class, TestSupport.next(launcher).getClass());
    }

    @Test
    public void withoutThePhonePermissionTheLauncherStopsAtTheAlert() {
        // With READ_PHONE_STATE denied, the launcher stops at an alert and starts nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity launcher = launch();
        assertEquals("알림", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(TestSupport.next(launcher));
    }

    @Test
    public void theNoticeShowsUntilTheUserAsksNotToSeeItAgain() throws Exception {
        StandIn.reset(); // the data's notice: on and current
        MainActivity launcher = launch();
        Activity notice = TestSupport.next(launcher);
        // A notice closed with RESULT_CANCELED and no data counts as not checked: the launch
        // continues now, and the notice shows again on the next launch.
        shadowOf(launcher).receiveResult(notice.getIntent(), Activity.RESULT_CANCELED, null); // closed with no result
        TestSupport.idle();
        assertEquals(SettingsLoginActivity.class, TestSupport.next(launcher).getClass());

        launcher = launch();
        notice = TestSupport.next(launcher);
        assertEquals(NoticeActivity.class, notice.getClass());
        ((CheckBox) notice.findViewById(R.id.checkNotice)).performClick();
        TestSupport.close(notice, launcher);
        assertEquals(SettingsLoginActivity.class, TestSupport.next(launcher).getClass());

        assertEquals(SettingsLoginActivity.class, TestSupport.next(launch()).getClass());
    }
}
