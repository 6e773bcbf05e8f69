/*
 * Drives the my-library home as a logged-in user reaches it: setUp launches the app, logs in, taps
 * the my-library button on the library home and keeps the activity that opens. Each test opens a
 * menu screen through TestSupport.open and reads its rows through row. The cases are the
 * menu-to-screen map, the family picker, paging and deleting interest books, wish cancels, the
 * three-library limit, and leaving a screen while its requests wait.
 */
package eco.changwon.ulibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.AppUtil;
import eco.changwon.ulibrary.activity.lib.bestbooks.BookDetailFragment;
import eco.changwon.ulibrary.activity.mylibrary.MyLibraryMainActivity;
import eco.changwon.ulibrary.activity.mylibrary.fragment.FavoriteBookFragment;
import eco.changwon.ulibrary.activity.mylibrary.fragment.MyLibraryFragment;
import eco.changwon.ulibrary.activity.mylibrary.fragment.MyLibraryTabFragment;
import eco.changwon.ulibrary.activity.mylibrary.fragment.WishStateFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/** The my-library home, as a logged-in user reaches it from the tab bar, and the screens of its menu rows. */
@RunWith(RobolectricTestRunner.class)
public class MyLibraryTest {

    private MyLibraryMainActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // the app as a user first starts it (the launcher stores the libraries and menus), then the login
        TestSupport.launch();
        Activity library = TestSupport.logIn(TestSupport.USER_NAME, TestSupport.USER_NO);
        library.findViewById(R.id.btnMainMyLib).performClick();
        home = (MyLibraryMainActivity) TestSupport.next(library);
    }

    /**
     * getChildAt counts the list view's children, which match adapter positions only while the
     * list is not scrolled.
     */
    private static View row(Fragment screen, int id, int position) {
        ListView list = screen.getView().findViewById(id);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    @Test
    public void eachMenuRowOpensItsScreen() {
        Map<String, Class<?>> screens = new HashMap<>();
        for (String tabs : new String[] {"ILL_TRANS_STATE", "LIB_LOAN_STATE", "LIB_RESERVE_STATE", "ILL_LIB_LOAN_STATE",
                "MANLESS_RESERVE_STATE", "ILL_TRANS_USE_GUIDE"}) {
            screens.put(tabs, MyLibraryTabFragment.class);
        }
        screens.put("LIB_FAVORITE_BOOK", FavoriteBookFragment.class);
        screens.put("FURNISH_HOPE_STATE", WishStateFragment.class);
        screens.put("LIB_USER_FAVORITES", MyLibraryFragment.class);
        int rows = 0;
        // Walks layoutPlusMain0, layoutPlusMain1 and onward, stopping at the first id that is
        // missing or hidden; each row's tag is its menu id, and an id absent from the map fails
        // with that id as the message.
        for (View row; (row = home.findViewById(AppUtil.getResourceId(home, "layoutPlusMain" + rows))) != null
                && row.getVisibility() == View.VISIBLE; rows++) {
            String menuId = (String) row.getTag();
            assertEquals(menuId, screens.get(menuId), TestSupport.open(home, menuId).getClass());
        }
        // At least seven visible rows must have been checked, so a home with fewer menu rows
        // fails.
        assertTrue(rows >= 7);
    }

    @Test
    public void theChosenFamilyMembersDataShows() {
        home.findViewById(R.id.btnMyFamily).performClick();
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The first item is the all-members choice, so index 2 is the second family member.
        assertEquals("[전체, 김민수, 김서연]", Arrays.toString(picker.getItems()));
        picker.clickOnItem(2);
        assertEquals("1000000002", AppUtil.getPreference(home, "familyCode"));
        Fragment books = TestSupport.open(home, "LIB_FAVORITE_BOOK");
        String shown = TestSupport.texts(row(books, R.id.listViewBook, 0));
        assertTrue(shown, shown.contains("어린 왕자"));
        // Only the chosen member's one book is listed.
        assertEquals(1, ((ListView) books.getView().findViewById(R.id.listViewBook)).getCount());
    }

    @Test
    public void interestBooksPageDeleteAndOpenTheirDetail() throws Exception {
        StringBuilder books = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            books.append(",{'LibraryUserNo':'1000000001','RecKey':'R").append(i).append("','Title':'책 ").append(i)
                    .append("','LibrarySearchDetailURL':'detail/B").append(i).append("'}");
        }
        StandIn.set("interestBooks", "[" + books.substring(1) + "]");
        Fragment screen = TestSupport.open(home, "LIB_FAVORITE_BOOK");
        ListView list = screen.getView().findViewById(R.id.listViewBook);
        // Rows are laid out through position 9 and pending work is run before the count, so any
        // loading started as rows are drawn has finished and all 12 books are in the list.
        row(screen, R.id.listViewBook, 9);
        TestSupport.idle();
        assertEquals(12, list.getCount());

        // Rows 0 and 1 are clicked between the two presses of the delete button; after the second
        // press the count text shows 10 books.
        screen.getView().findViewById(R.id.btnDeleteAction).performClick();
        list.performItemClick(row(screen, R.id.listViewBook, 0), 0, 0);
        list.performItemClick(row(screen, R.id.listViewBook, 1), 1, 0);
        screen.getView().findViewById(R.id.btnDeleteAction).performClick();
        TestSupport.idle();
        assertEquals("총 10 권", ((TextView) screen.getView().findViewById(R.id.textCount)).getText().toString());

        // With R1 and R2 gone, row 0 is the third book, so its detail opens with detail/B3.
        list.performItemClick(row(screen, R.id.listViewBook, 0), 0, 0);
        assertTrue(TestSupport.top(home) instanceof BookDetailFragment);
        assertEquals("detail/B3", ReflectionHelpers.getField(TestSupport.top(home), "detailUrl"));
    }

    @Test
    public void wishRequestsShowTheCancelReasonAndCancel() {
        Fragment screen = TestSupport.open(home, "FURNISH_HOPE_STATE");
        // Tapping row 1's state text shows its cancel reason; confirming row 0's cancel turns its
        // state into the cancelled text and hides its button.
        row(screen, R.id.listBook, 1).findViewById(R.id.textState).performClick();
        assertEquals("소장 중인 도서입니다.", TestSupport.message());

        row(screen, R.id.listBook, 0).findViewById(R.id.btnCancel).performClick();
        TestSupport.confirm();
        View cancelled = row(screen, R.id.listBook, 0);
        assertEquals("취소\n[취소사유보기]", ((TextView) cancelled.findViewById(R.id.textState)).getText().toString());
        assertEquals(View.GONE, cancelled.findViewById(R.id.btnCancel).getVisibility());
    }

    @Test
    public void frequentlyUsedLibrariesTakeThreeAndDeletingTheDefaultMovesIt() {
        // CW01 becomes the default library before the screen opens.
        AppUtil.setPreference(home, home.getString(R.string.lib_code), "CW01");
        View screen = TestSupport.open(home, "LIB_USER_FAVORITES").getView();
        ViewGroup slots = screen.findViewById(R.id.layoutLibs);
        screen.findViewById(R.id.btnRegist).performClick();
        // Picking item 1 fills the third slot; a fourth registration is refused with the limit
        // message.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.idle();
        assertEquals("중앙도서관\n마산도서관\n진해도서관\n", TestSupport.texts(slots));
        screen.findViewById(R.id.btnRegist).performClick();
        assertEquals("자주가는 도서관은 3개 까지 추가할 수 있습니다.", TestSupport.message());

        screen.findViewById(R.id.btnMyLibrary).performClick();
        ((ViewGroup) slots.getChildAt(0)).getChildAt(2).performClick();
        TestSupport.idle();
        assertEquals("마산도서관\n진해도서관\n", TestSupport.texts(slots));
        assertEquals("CW03", AppUtil.getLibCode(home));
    }

    @Test
    public void interestBooksBearDeletePressesAndALeaveBeforeTheirListLoads() {
        List<Runnable> waiting = new ArrayList<>();
        // Tasks are collected instead of run, so the interest-book list has not loaded when delete
        // is pressed twice and the screen is left; running the tasks afterwards must still leave
        // the libraries screen showing two libraries.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        View delete = TestSupport.open(home, "LIB_FAVORITE_BOOK").getView().findViewById(R.id.btnDeleteAction);
        delete.performClick();
        delete.performClick();
        View libraries = TestSupport.open(home, "LIB_USER_FAVORITES").getView();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        waiting.forEach(Runnable::run);
        TestSupport.idle();
        assertEquals("중앙도서관\n진해도서관\n", TestSupport.texts(libraries.findViewById(R.id.layoutLibs)));
    }

    @Test
    public void aCancellableWishWithoutItsCancelAddressShowsNoCancelButton() throws Exception {
        // The wish is marked cancellable but has no cancel address field, so no cancel button
        // shows.
        StandIn.set("wishRequests", "[{'LibraryUserNo':'1000000001','FurnishKey':'F9','BookTitle':'책','IsFurnishBookCancelYn':'y'}]");
        Fragment screen = TestSupport.open(home, "FURNISH_HOPE_STATE");
        assertEquals(View.GONE, row(screen, R.id.listBook, 0).findViewById(R.id.btnCancel).getVisibility());
    }
}
