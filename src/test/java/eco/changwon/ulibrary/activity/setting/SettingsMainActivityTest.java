/*
 * Drives the settings screen under Robolectric, reached by clicking the settings tab on a launched
 * or logged-in screen. It checks four things: without a login each entry only prompts, and the
 * login entry alone opens a screen; the push toggle changes only on a confirmed dialog; the
 * quick-menu editor keeps its count limits, saves, and feeds the library home's menu pager; and it
 * resets to a user's defaults. Helpers read the quick-menu grid by the menu id tagged on each cell
 * and gather the string tags on the pager's views, so assertions compare plain sets of menu ids.
 */
package eco.changwon.ulibrary.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.AppUtil;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.TestSupport;
import eco.changwon.ulibrary.activity.lib.LibMainActivity;
import eco.changwon.ulibrary.activity.setting.fragment.SettingsLoginActivity;
import eco.changwon.ulibrary.common.fcm.FCMRegistService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings home: login entry, quick-menu settings and push on/off. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /**
     * Clicks the settings tab on the given screen and returns the activity that click started, as
     * TestSupport.next reports it.
     */
    private static Activity settings(Activity from) {
        from.findViewById(R.id.btnMainSetting).performClick();
        return TestSupport.next(from);
    }

    @Test
    public void withoutLoginTheEntriesLeadToTheLoginScreen() throws Exception {
        Activity settings = settings(TestSupport.launch());
        settings.findViewById(R.id.imageSettingsQuick).performClick();
        // Declining each prompt with the negative button must leave no activity started, which the
        // null check below asserts for both entries.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        settings.findViewById(R.id.imageCheck).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Only the login entry itself opens the login screen directly.
        settings.findViewById(R.id.imageSettingsLogin).performClick();
        assertEquals(SettingsLoginActivity.class, TestSupport.next(settings).getClass());
    }

    @Test
    public void pushIsTurnedOnWithTheTokenAndOffAndACancelChangesNothing() throws Exception {
        // Runs one start command of the registration service before the settings screen opens, so
        // push is toggled after registration has been attempted.
        Robolectric.buildService(FCMRegistService.class).create().startCommand(0, 1);
        Activity settings = settings(TestSupport.logIn(TestSupport.USER_NAME, TestSupport.USER_NO));
        View check = settings.findViewById(R.id.imageCheck);
        String pushUse = settings.getString(R.string.changwon_push_use);

        // Push starts off, so the first confirmed click turns it on, storing Y and selecting the
        // toggle.
        check.performClick();
        TestSupport.confirm();
        assertEquals("Y", AppUtil.getPreference(settings, pushUse));
        assertTrue(check.isSelected());

        check.performClick();
        // Cancelling the dialog, rather than pressing one of its buttons, must leave the toggle
        // selected.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        TestSupport.idle();
        assertTrue(check.isSelected());

        check.performClick();
        TestSupport.confirm();
        // The next confirmed click flips the stored value from Y to N and deselects the toggle.
        assertEquals("N", AppUtil.getPreference(settings, pushUse));
        assertFalse(check.isSelected());
    }

    /** The quick-menu cells by menu id. */
    private static Map<String, ViewGroup> cells(View quick) {
        // Expects layoutPlus to hold rows of exactly three cell groups; a row with fewer children
        // makes getChildAt return null and the tag read throw. Cells are keyed by the string under
        // key_quick_id, so two cells with the same id would leave only the last one in the map.
        Map<String, ViewGroup> cells = new HashMap<>();
        ViewGroup grid = (ViewGroup) quick.findViewById(R.id.layoutPlus);
        for (int row = 0; row < grid.getChildCount(); row++) {
            for (int i = 0; i < 3; i++) {
                ViewGroup cell = (ViewGroup) ((ViewGroup) grid.getChildAt(row)).getChildAt(i);
                cells.put((String) cell.getTag(R.string.key_quick_id), cell);
            }
        }
        return cells;
    }

    private static Set<String> selected(View quick) {
        Set<String> ids = new HashSet<>();
        for (Map.Entry<String, ViewGroup> cell : cells(quick).entrySet()) {
            // A cell counts as chosen when its first child view is in the selected state.
            if (cell.getValue().getChildAt(0).isSelected()) {
                ids.add(cell.getKey());
            }
        }
        return ids;
    }

    private static View quickMenu(Activity settings) {
        settings.findViewById(R.id.imageSettingsQuick).performClick();
        TestSupport.idle();
        // The editor is found by its fragment tag in the settings activity's fragment manager,
        // after idling so the pending transaction has added it.
        return ((SettingsMainActivity) settings).getSupportFragmentManager().findFragmentByTag("빠른메뉴설정").getView();
    }

    /** The menu ids on the library home's menu pager. */
    private static Set<String> pager(View view) {
        // Walks the view tree depth first and gathers every String tag at this view and all its
        // descendants; views with no tag or a non-string tag add nothing.
        Set<String> ids = new HashSet<>();
        if (view.getTag() instanceof String) {
            ids.add((String) view.getTag());
        }
        // For a view that is not a group the loop condition fails at once, which ends the
        // recursion at leaves.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ids.addAll(pager(((ViewGroup) view).getChildAt(i)));
        }
        return ids;
    }

    private static Set<String> set(String... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    @Test
    public void theQuickMenuKeepsFourToSevenIsSavedAndShownOnTheLibraryHome() throws Exception {
        TestSupport.launch();
        Activity settings = settings(TestSupport.logIn(TestSupport.USER_NAME, TestSupport.USER_NO));
        View quick = quickMenu(settings);
        // A fresh user starts with these five menus selected.
        assertEquals(set("LIB_INFO", "LIB_NEW_BOOK", "LIB_LOAN_BEST", "LIB_LOAN_STATE", "LIB_RESERVE_STATE"), selected(quick));

        cells(quick).get("LIB_INFO").performClick();
        // After LIB_INFO is removed four remain, so removing LIB_NEW_BOOK would leave three, below
        // the minimum of four. The click is refused with the limit message, and LIB_NEW_BOOK stays
        // in the saved set below.
        cells(quick).get("LIB_NEW_BOOK").performClick();
        assertEquals("빠른 메뉴는 4개 이상 7개 이하로 설정해 주시기 바랍니다.", TestSupport.message());
        cells(quick).get("LIB_NOTICE").performClick();
        quick.findViewById(R.id.btnQuickSave).performClick();
        TestSupport.idle();
        Set<String> saved = set("LIB_NEW_BOOK", "LIB_LOAN_BEST", "LIB_LOAN_STATE", "LIB_RESERVE_STATE", "LIB_NOTICE");
        assertEquals(saved, selected(quick));

        settings.findViewById(R.id.btnMainLib).performClick();
        Activity home = TestSupport.next(settings);
        // The home pager carries a QUICK_MENU_SETTING entry besides the saved menus.
        saved.add("QUICK_MENU_SETTING");
        assertEquals(saved, pager(home.findViewById(R.id.pager)));
        // logged out and in again, the user finds the saved menus
        Robolectric.buildActivity(SettingsLoginActivity.class).setup().get().findViewById(R.id.btnLogin).performClick();
        TestSupport.confirm();
        assertEquals(saved, pager(TestSupport.logIn(TestSupport.USER_NAME, TestSupport.USER_NO).findViewById(R.id.pager)));

        // The pager's settings entry opens the editor inside the library home under the same
        // fragment tag, which also becomes the title.
        home.findViewById(R.id.pager).findViewWithTag("QUICK_MENU_SETTING").performClick();
        TestSupport.idle();
        assertEquals("빠른메뉴설정", ((TextView) home.findViewById(R.id.textMenuTitle)).getText().toString());
        // The settings entry is not a selectable menu, so it is dropped before comparing with the
        // editor's cells.
        saved.remove("QUICK_MENU_SETTING");
        assertEquals(saved, selected(((LibMainActivity) home).getSupportFragmentManager().findFragmentByTag("빠른메뉴설정").getView()));
    }

    @Test
    public void leavingTheQuickMenuWhileItLoadsIsNoCrash() throws Exception {
        TestSupport.logIn(TestSupport.USER_NAME, TestSupport.USER_NO);
        ActivityController<SettingsMainActivity> settings = Robolectric.buildActivity(SettingsMainActivity.class).setup();
        settings.get().findViewById(R.id.imageSettingsQuick).performClick();
        // The activity is torn down right after the editor is requested and before the looper
        // runs, so any pending load finishes against a destroyed screen; the test passes as long
        // as idling throws nothing.
        settings.pause().stop().destroy();
        TestSupport.idle();
    }

    @Test
    public void resetRestoresTheDefaultQuickMenu() throws Exception {
        TestSupport.launch();
        // A second user, whose default quick menu has seven entries, the maximum allowed.
        View quick = quickMenu(settings(TestSupport.logIn("김서연", "1000000002")));
        quick.findViewById(R.id.btnInitQuickMenu).performClick();
        // Confirming the reset dialog brings back that user's defaults, so all seven cells are
        // selected again.
        TestSupport.confirm();
        assertEquals(set("LIB_INFO", "LIB_NEW_BOOK", "LIB_LOAN_BEST", "LIB_LOAN_STATE", "LIB_RESERVE_STATE", "ILL_TRANS_STATE",
                "ILL_LIB_LOAN_STATE"), selected(quick));
    }
}
