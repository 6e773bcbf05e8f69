/*
 * Exercises the frame shared by the tab screens. Each tab button starts its screen, though some
 * tabs ask for confirmation first; the close button and the back key pop a search off the fragment
 * back stack; and at the root, back must be pressed twice to finish. It also checks the library
 * picker in the title bar, which saves the chosen code, shows the library name and passes the
 * choice to the fragment on top through setTitle, recorded here by a BookSearchFragment subclass.
 */
package eco.changwon.ulibrary.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.common.AppUtil;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.TestSupport;
import eco.changwon.ulibrary.activity.lib.LibMainActivity;
import eco.changwon.ulibrary.activity.lib.bestbooks.BookSearchFragment;
import eco.changwon.ulibrary.activity.mylibrary.MyLibraryMainActivity;
import eco.changwon.ulibrary.activity.plus.LibPlusMainActivity;
import eco.changwon.ulibrary.activity.setting.SettingsMainActivity;
import eco.changwon.ulibrary.activity.setting.fragment.SettingsLoginActivity;
import eco.changwon.ulibrary.fragment.FragmentNavigator;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The frame of the tab screens: tab bar, title bar, back key and the library picker. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /**
     * Clicks a tab, idles so a started activity is recorded, and returns it; a tab that only shows
     * a dialog yields null, as the assertions below expect.
     */
    private static Activity tab(Activity from, int tab) {
        from.findViewById(tab).performClick();
        TestSupport.idle();
        return TestSupport.next(from);
    }

    @Test
    public void tabsOpenTheirScreensAndMyLibraryNeedsALogin() throws Exception {
        Activity login = TestSupport.launch();
        Activity plus = tab(login, R.id.btnMainLibPlus);
        assertEquals(LibPlusMainActivity.class, plus.getClass());
        // Without a login the my-library tab opens nothing at once; confirming its dialog leads to
        // the login screen instead.
        assertEquals(null, tab(plus, R.id.btnMainMyLib));
        TestSupport.confirm();
        assertEquals(SettingsLoginActivity.class, TestSupport.next(plus).getClass());

        Activity home = TestSupport.logIn(TestSupport.USER_NAME, TestSupport.USER_NO);
        Activity settings = tab(home, R.id.btnMainSetting);
        assertEquals(SettingsMainActivity.class, settings.getClass());
        // Once logged in, the my-library tab opens its screen without a dialog.
        Activity myLibrary = tab(settings, R.id.btnMainMyLib);
        assertEquals(MyLibraryMainActivity.class, myLibrary.getClass());
        Activity library = tab(myLibrary, R.id.btnMainLib);
        assertEquals(LibMainActivity.class, library.getClass());

        // The e-book tab also asks first, and confirming opens the web e-book address through an
        // ACTION_VIEW intent.
        assertEquals(null, tab(library, R.id.btnMainEbook));
        TestSupport.confirm();
        Intent browser = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(library.getString(R.string.url_web_ebook), browser.getDataString());
    }

    @Test
    public void closeAndBackPopAScreenAndAtTheRootASecondBackLeaves() {
        MainActivity home = (MainActivity) TestSupport.logIn(TestSupport.USER_NAME, TestSupport.USER_NO);
        TextView title = (TextView) home.findViewById(R.id.textMenuTitle);
        View close = home.findViewById(R.id.layoutClose);
        // The first pass closes the search with the close button and the second with the back key;
        // each must empty the back stack and hide the close button again.
        for (int i = 0; i < 2; i++) {
            ((TextView) home.findViewById(R.id.editSearch)).setText("토지");
            home.findViewById(R.id.btnSearchIll).performClick();
            TestSupport.idle();
            assertEquals("도서타관대출검색", title.getText().toString());
            assertEquals(View.VISIBLE, close.getVisibility());
            if (i == 0) {
                close.performClick();
            } else {
                home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            TestSupport.idle();
            assertEquals(0, FragmentNavigator.getBackStackCount(home));
            assertEquals(View.GONE, close.getVisibility());
        }

        // With nothing left to pop, the first back only warns with a toast, and the second
        // finishes the activity.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        assertEquals("뒤로가기를 한번 더 누르면 어플이 종료됩니다.", ShadowToast.getTextOfLatestToast());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    /** A book search on top that notes the library it is asked to reload for. */
    public static class SearchOnTop extends BookSearchFragment {
        /**
         * The argument of the latest setTitle call, null until one arrives.
         */
        String library;

        public SearchOnTop() {
            // A public no-argument constructor lets the fragment manager create the fragment; the
            // arguments passed up are fixed.
            super("CW01", "", "0", false, false);
        }

        @Override
        public void setTitle(String library) {
            this.library = library;
        }
    }

    @Test
    public void theChosenLibraryIsSavedShownAndReloadsTheScreenOnTop() throws Exception {
        TestSupport.launch();
        MainActivity home = (MainActivity) TestSupport.logIn(TestSupport.USER_NAME, TestSupport.USER_NO);
        SearchOnTop search = new SearchOnTop();
        // Shown under the book-search tag so it is the fragment on top when the picker fires.
        FragmentNavigator.showFragment(home, search, "도서검색");
        Button button = (Button) home.findViewById(R.id.btnMyLibrary);

        home.findViewById(R.id.LayoutMyLibBtn).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("전체", "중앙도서관", "마산도서관", "진해도서관", "푸른작은도서관"), Arrays.asList(shadowOf(picker).getItems()));
        // Index 2 is the second library after the all entry: the frame stores its code CW02, shows
        // its name and passes the code to the fragment on top.
        shadowOf(picker).clickOnItem(2);
        assertEquals("CW02", AppUtil.getLibCode(home));
        assertEquals("마산도서관", button.getText().toString());
        assertEquals("CW02", search.library);

        home.findViewById(R.id.LayoutMyLibBtn).performClick();
        // Index 0, the all entry, clears the code to an empty string, and the fragment receives
        // the label text rather than a code.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("", AppUtil.getLibCode(home));
        assertEquals("전체", button.getText().toString());
        assertEquals("전체", search.library);
    }
}
