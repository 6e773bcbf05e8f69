/*
 * Tests the login screen, launched before each test as the first screen, by typing a name and user
 * number, pressing login, and then checking the local database, the preferences and the next
 * started activity. A successful login must certify the user, keep in the user table a number that
 * differs from what was typed, turn on auto-login and store the user's libraries and default
 * menus. A refused or empty login must leave certification unset. Further tests cover a login
 * abandoned while its request is pending, logout from the screen reached again through settings,
 * and the two search buttons, which push search fragments on top.
 */
package eco.changwon.ulibrary.activity.setting.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.common.AppUtil;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.TestSupport;
import eco.changwon.ulibrary.activity.lib.LibMainActivity;
import eco.changwon.ulibrary.activity.lib.bestbooks.BookSearchFragment;
import eco.changwon.ulibrary.activity.lib.bestbooks.BookSearchFragment2;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.model.ContactRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The login screen: login, a refused or incomplete login, logout, and the search it offers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLoginActivityTest {

    /**
     * The screen under test, set by setUp; the cast fails if the launched first screen is not the
     * login screen.
     */
    private SettingsLoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        login = (SettingsLoginActivity) TestSupport.launch();
    }

    /**
     * Fills both fields and clicks login, then idles the main looper so the request and its result
     * handling run before the caller asserts.
     */
    private void logIn(String name, String no) {
        ((EditText) login.findViewById(R.id.editUserName)).setText(name);
        ((EditText) login.findViewById(R.id.editUserNo)).setText(no);
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.idle();
    }

    @Test
    public void loginStoresTheUserWithHisLibrariesAndMenusAndOpensTheLibraryHome() {
        logIn(TestSupport.USER_NAME, TestSupport.USER_NO);

        // A successful login moves straight on to the library home.
        assertEquals(LibMainActivity.class, TestSupport.next(login).getClass());
        LibraryDb db = new LibraryDb(login);
        assertEquals("Y", db.getCertifyYn());
        assertEquals(TestSupport.USER_NO, AppUtil.getUserNo(login));
        // AppUtil.getUserNo returns the plain number, while the user table must not hold it as
        // typed.
        assertNotEquals(TestSupport.USER_NO, DatabaseUtils.stringForQuery(db.getReadableDatabase(), "select LIB_USER_NO from USER_INFO_TBL", null));
        assertEquals("Y", AppUtil.getPreference(login, login.getString(R.string.auto_login)));
        // Library names are joined in the order getLibraryList returns them.
        assertEquals("중앙도서관,진해도서관", names(db));
        List<String> menus = new ArrayList<>();
        // The menus returned for a null first argument and Y must be exactly the five defaults in
        // this order.
        for (ContactRecord menu : db.getMenus(null, "Y")) {
            menus.add(menu.getMenuId());
        }
        assertEquals(Arrays.asList("LIB_INFO", "LIB_NEW_BOOK", "LIB_LOAN_BEST", "LIB_LOAN_STATE", "LIB_RESERVE_STATE"), menus);
    }

    private static String names(LibraryDb db) {
        StringBuilder names = new StringBuilder();
        for (LibRecord library : db.getLibraryList(0)) {
            // Adds the separator only when the builder already holds a name, so one library gives
            // its bare name and none gives an empty string.
            names.append(names.length() == 0 ? "" : ",").append(library.getLibName());
        }
        return names.toString();
    }

    @Test
    public void aLoginCancelledWithBackLetsTheUserLogInAgain() {
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the request is still running when the user presses back
        logIn(TestSupport.USER_NAME, TestSupport.USER_NO);
        // The latest dialog is the one shown while the request is pending; cancelling it acts as
        // the back press.
        ShadowDialog.getLatestDialog().cancel();
        TestSupport.idle();
        // With a running executor restored, the second attempt must complete and open the library
        // home, so the abandoned first attempt may not block it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        logIn(TestSupport.USER_NAME, TestSupport.USER_NO);
        assertEquals(LibMainActivity.class, TestSupport.next(login).getClass());
    }

    @Test
    public void aRefusedOrIncompleteLoginStaysWithAMessage() {
        // A number that does not match the name is refused with the mismatch message.
        logIn(TestSupport.USER_NAME, "1000000002");
        assertEquals("이름 또는 이용자번호가 일치하지 않습니다.", TestSupport.message());

        // An empty name or an empty number each gives its own message.
        logIn("", TestSupport.USER_NO);
        assertEquals("이름을 입력하세요.", TestSupport.message());
        logIn(TestSupport.USER_NAME, "");
        assertEquals("대출자번호를 입력하세요.", TestSupport.message());

        // None of the three attempts may open a screen or certify the user.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(new LibraryDb(login).getCertifyYn());
    }

    @Test
    public void theLoggedInScreenShowsTheAutoLoginChoiceAndLogsOut() {
        // Clicking the auto-login image before logging in turns the choice off, which the login
        // screen reopened later must show as unselected.
        login.findViewById(R.id.imageAutoLogin).performClick();
        logIn(TestSupport.USER_NAME, TestSupport.USER_NO);
        // Sets a library code so that logout can be seen to clear it; the push flag is set
        // alongside.
        AppUtil.setPreference(login, login.getString(R.string.changwon_push_use), "Y");
        AppUtil.setPreference(login, login.getString(R.string.lib_code), "CW01");

        Activity home = TestSupport.next(login);
        home.findViewById(R.id.btnMainSetting).performClick();
        Activity settings = TestSupport.next(home);
        settings.findViewById(R.id.imageSettingsLogin).performClick();
        Activity again = TestSupport.next(settings);
        assertEquals(TestSupport.USER_NO, ((EditText) again.findViewById(R.id.editUserNo)).getText().toString());
        assertFalse(again.findViewById(R.id.imageAutoLogin).isSelected());
        Button button = (Button) again.findViewById(R.id.btnLogin);
        // With a user logged in, the number field is prefilled and the button shows the logout
        // image.
        assertEquals(R.drawable.bu_logout, shadowOf(button.getBackground()).getCreatedFromResId());

        button.performClick();
        TestSupport.confirm();
        // Logout clears certification and the library code, switches the button back to the login
        // image and resets the library button to its all-libraries label.
        assertNull(new LibraryDb(again).getCertifyYn());
        assertEquals("", AppUtil.getLibCode(again));
        assertEquals(R.drawable.bu_login, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals("전체", ((Button) again.findViewById(R.id.btnMyLibrary)).getText().toString());
    }

    @Test
    public void searchOpensTheBookSearchWithKeywordAndOptionOrTheSearchOfAllLibraries() {
        ((EditText) login.findViewById(R.id.editSearch)).setText("토지");
        login.findViewById(R.id.btnOption).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("전체", "도서명", "저자", "출판사"), Arrays.asList(shadowOf(options).getItems()));
        // Index 2 picks the third option, which the search fragment must later show on its own
        // option button.
        shadowOf(options).clickOnItem(2);

        login.findViewById(R.id.btnSearch).performClick();
        TestSupport.idle();
        // The keyword and the chosen option carry over into the book-search fragment pushed on top
        // under its tag.
        Fragment top = TestSupport.top(login);
        assertTrue(top instanceof BookSearchFragment);
        assertEquals("도서검색", top.getTag());
        assertEquals("토지", ((EditText) top.getView().findViewById(R.id.editSearch)).getText().toString());
        assertEquals("저자", ((Button) top.getView().findViewById(R.id.btnOption)).getText().toString());

        // The second search button pushes the other search fragment under a different tag.
        login.findViewById(R.id.btnSearchIll).performClick();
        TestSupport.idle();
        assertTrue(TestSupport.top(login) instanceof BookSearchFragment2);
        assertEquals("통합검색", TestSupport.top(login).getTag());
    }
}
