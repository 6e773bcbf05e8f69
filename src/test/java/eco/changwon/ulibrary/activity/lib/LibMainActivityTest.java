/*
 * Drives the library home screen under Robolectric from a logged-in session. Each test clicks
 * views, lets queued work run through TestSupport.idle, and then reads back texts, list counts and
 * the fragment on top. setUp fills the menu table and then logs in, so every test starts from the
 * home activity that logIn returns. Some tests first change the data served through StandIn, then
 * build a new LibMainActivity with menuNum 0 so they can recreate it. The helpers cover repeated
 * steps: binding list rows across two pages, finding a tab's list, building a book catalogue, and
 * typing and submitting a keyword.
 */
package eco.changwon.ulibrary.activity.lib;

import static eco.changwon.ulibrary.TestSupport.DETAIL;
import static eco.changwon.ulibrary.TestSupport.idle;
import static eco.changwon.ulibrary.TestSupport.message;
import static eco.changwon.ulibrary.TestSupport.texts;
import static eco.changwon.ulibrary.TestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.common.AppUtil;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.TestSupport;
import eco.changwon.ulibrary.activity.lib.bestbooks.BestBookFragment;
import eco.changwon.ulibrary.activity.lib.bestbooks.BookSearchFragment;
import eco.changwon.ulibrary.activity.lib.bestbooks.BookSearchFragment2;
import eco.changwon.ulibrary.activity.mylibrary.fragment.LoanListFragment;
import eco.changwon.ulibrary.activity.mylibrary.fragment.MyLibraryTabFragment;
import eco.changwon.ulibrary.activity.mylibrary.fragment.ReserveFragment;
import eco.changwon.ulibrary.activity.popup.LibCardOnTopActivity;
import eco.changwon.ulibrary.activity.setting.fragment.QuickMenuSettingFragment;
import eco.changwon.ulibrary.db.LibraryDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/** The library home and the screens it opens: quick menu, member card, card popup, searches, loan best, new books. */
@RunWith(RobolectricTestRunner.class)
public class LibMainActivityTest {

    private LibMainActivity home;

    @Before
    public void setUp() throws Exception {
        // The menu table is filled before the login, so the home screen that logIn opens finds its
        // menus already stored.
        new LibraryDb(TestSupport.setUp()).initMenuIfEmpty(); // as the launcher does
        // The cast holds only if the activity logIn ends on is the library home.
        home = (LibMainActivity) TestSupport.logIn(TestSupport.USER_NAME, TestSupport.USER_NO);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The list's rows as the user sees them (binding the last row loads the next page). */
    private static String rows(ListView list) {
        // The first pass may bind the last row, which asks for the next page. idle lets that page
        // arrive, and the second pass binds the rows it added, so the returned text covers both
        // pages.
        shadowOf(list).populateItems();
        idle();
        shadowOf(list).populateItems();
        return texts(list);
    }

    /** The list of one tab of the loan-best or new-books screen on top. */
    private ListView tab(int position) {
        // The tab fragments are the child fragments of the screen on top, in tab order. The tab's
        // view must already exist, or findViewById is called on null.
        return top(home).getChildFragmentManager().getFragments().get(position).getView().findViewById(R.id.listBook);
    }

    /** The books: n in CW01, book i lent i times and registered on day 13 - i, every other one on the shelf. */
    private static void books(int n) throws Exception {
        StringBuilder books = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            // With n = 12, book 3 gets key K03, title 책 3, loan count 3, date 2024-01-10, status
            // 대출중 (odd i) and room 종합자료실. Only book 1 is in 어린이자료실, and the even books are 대출가능.
            books.append(books.length() == 0 ? "[" : ",").append(String.format("{'BookKey':'K%02d','BookTitle':'책 %d','BookAuthor':'작가','LibraryCode':'CW01',"
                    + "'BookLoanCount':'%d','BookRegDate':'2024-01-%02d','BookWorkingStatus':'%s','LibraryBookLocationRoom':'%s'}",
                    i, i, i, 13 - i, i % 2 == 0 ? "대출가능" : "대출중", i == 1 ? "어린이자료실" : "종합자료실"));
        }
        // The array is closed and stored under the key "books". Searches and lists opened after
        // this call show the catalogue built here.
        StandIn.set("books", books + "]");
    }

    private void search(String keyword, int button) {
        ((EditText) home.findViewById(R.id.editSearch)).setText(keyword);
        // The button picks which search runs: btnSearch for the plain search, btnSearchIll for the
        // per-library one. idle lets the result screen come on top before the caller reads it.
        home.findViewById(button).performClick();
        idle();
    }

    @Test
    public void quickMenuPagesByArrowsAndItsSettingsTileAndCountBoxesOpenTheirScreens() {
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount()); // five favourite menus and the settings tile, three a page
        // The right arrow advances the pager by exactly one page, from 0 to 1.
        home.findViewById(R.id.imageRight).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.findViewWithTag("QUICK_MENU_SETTING").performClick();
        idle();
        assertTrue(top(home) instanceof QuickMenuSettingFragment);

        ((View) home.findViewById(R.id.loanCount).getParent()).performClick();
        // The count boxes are clicked through their parent views. Each one opens a tabbed screen
        // whose first child fragment is the matching list.
        idle();
        assertTrue(top(home).getChildFragmentManager().getFragments().get(0) instanceof LoanListFragment);
        ((View) home.findViewById(R.id.reserveCount).getParent()).performClick();
        idle();
        assertTrue(top(home).getChildFragmentManager().getFragments().get(0) instanceof ReserveFragment);
    }

    @Test
    public void memberCardShowsTheServedCardAndTheStoredOneWhenTheFetchFails() throws Exception {
        // The six expected values are joined with "|" in the same order as the views read below,
        // so a failure shows which field differs.
        String card = "김민수 1000000001|책이음 회원|정상|2권|1권|가족회원대출가능건수(3건)";
        assertEquals(card, String.join("|", text(R.id.userIdName), text(R.id.userMemStatus), text(R.id.userStatus),
                text(R.id.loanCount), text(R.id.reserveCount), text(R.id.familyLoanCount)));
        assertNotNull(((ImageView) home.findViewById(R.id.barCode)).getDrawable());

        StandIn.set("cards", "[]");
        // With "cards" served empty, the new activity's fetch finds no card.
        home = Robolectric.buildActivity(LibMainActivity.class, new Intent().putExtra("menuNum", 0)).setup().get();
        idle();
        // The name and number still show, while the loan count stays empty: only the stored fields
        // survive the failed fetch.
        assertEquals("김민수 1000000001|", text(R.id.userIdName) + "|" + text(R.id.loanCount));
        home.findViewById(R.id.barCode).performClick();
        assertEquals(LibCardOnTopActivity.class, TestSupport.next(home).getClass());
    }

    @Test
    public void tappingTheBarcodeShowsTheCardPopupWithNameNumberAndBarcode() {
        home.findViewById(R.id.barCode).performClick();
        LibCardOnTopActivity popup = (LibCardOnTopActivity) TestSupport.next(home);
        TextView number = popup.findViewById(R.id.textUserNo);
        assertEquals("김민수 1000000001", ((TextView) popup.findViewById(R.id.textUserName)).getText() + " " + number.getText());
        // A null transformation method means the number shows as plain text and is not masked.
        assertNull(number.getTransformationMethod());
        assertNotNull(((ImageView) popup.findViewById(R.id.imageBarcode)).getDrawable());
    }

    @Test
    public void bookSearchByOptionReloadsForALibraryFiltersPagesAndOpensTheDetail() throws Exception {
        // A keyword of one space is refused with a message before any search is made.
        search(" ", R.id.btnSearch);
        assertEquals("검색어를 입력하세요.", message());
        home.findViewById(R.id.btnOption).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 저자: not the publisher 한솔수북
        search("한", R.id.btnSearch);
        // "한" is searched by author, the option picked just above, and the count line reads three
        // books.
        assertTrue(texts(top(home).getView()).contains("총 3 권"));
        ((BookSearchFragment) top(home)).setTitle("CW02"); // as the library picker does
        idle();
        // After the switch to CW02, the same keyword is searched again for that library.
        assertTrue(texts(top(home).getView()).contains("작별하지 않는다\n한강\n문학동네 ; 2021"));
        ((CheckBox) top(home).getView().findViewById(R.id.loanPossible)).setChecked(true);
        // With the loan-possible box ticked, searching again narrows the result to one book.
        top(home).getView().findViewById(R.id.btnSearch).performClick();
        idle();
        ListView list = top(home).getView().findViewById(R.id.listViewBook);
        assertEquals("총 1 권", texts(top(home).getView().findViewById(R.id.layoutCount)).trim());
        rows(list);
        // rows binds the list first, because getChildAt(0) is null until a row is bound.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        // The detail screen keeps its URL in a private field, read here by reflection: DETAIL
        // followed by the book key.
        assertEquals(DETAIL + "B0006", ReflectionHelpers.getField(top(home), "detailUrl"));

        books(12);
        // All twelve served books have the author 작가, so every one of them matches.
        search("작가", R.id.btnSearch); // still by author
        list = top(home).getView().findViewById(R.id.listViewBook);
        assertEquals(11, list.getAdapter().getCount()); // ten and the loading footer
        rows(list);
        // Binding the last row loads the remaining two books: the count goes from 11 (ten books
        // plus the footer) to 12.
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void perLibrarySearchListsHitsPerLibraryAndARowSearchesThatLibrary() {
        search("한강", R.id.btnSearchIll);
        ListView list = ((BookSearchFragment2) top(home)).getView().findViewById(R.id.listViewBook);
        // Each row is a library with its hit count. Row 1 is 마산도서관, with one hit.
        assertEquals("중앙도서관 ( 2 건 ) \n마산도서관 ( 1 건 ) \n", rows(list));
        // Clicking a library row opens the plain search for that library, which finds its single
        // book.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals("총 1 권", texts(top(home).getView().findViewById(R.id.layoutCount)).trim());
        assertTrue(texts(top(home).getView()).contains("작별하지 않는다"));
    }

    @Test
    public void loanBestAndNewBooksListEachTabPageOpenTheDetailAndReloadForALibrary() throws Exception {
        // "전체" is stored as the library code before the loan-best screen is opened.
        AppUtil.setPreference(home, home.getString(R.string.lib_code), "전체"); // as the launcher stores it
        books(12);
        ViewPager pager = home.findViewById(R.id.pager);
        pager.findViewWithTag("LIB_LOAN_BEST").performClick();
        idle();
        assertTrue(top(home).getChildFragmentManager().getFragments().get(0) instanceof BestBookFragment);
        // The first tab is ordered by loan count, highest first. Book 12 leads with 12 loans, then
        // book 11.
        assertTrue(rows(tab(0)).startsWith("책 12\n작가\n12\n종합자료실\n대출가능\n책 11\n"));
        assertEquals(11, tab(0).getAdapter().getCount()); // books 2 to 12, two pages
        // The second tab holds only book 1, the one book in 어린이자료실.
        assertEquals("책 1\n작가\n1\n어린이자료실\n대출중\n", rows(tab(1)));
        tab(0).performItemClick(tab(0).getChildAt(0), 0, 0);
        idle();
        // The row clicked is book 12, so its key K12 ends the detail URL.
        assertEquals(DETAIL + "K12", ReflectionHelpers.getField(top(home), "detailUrl"));

        pager.findViewWithTag("LIB_NEW_BOOK").performClick();
        idle();
        // New books come newest first. Book 1 (day 12) is in the other tab, so this tab starts
        // with book 2 (day 11) and then book 3 (day 10), and its rows show no loan count.
        assertTrue(rows(tab(0)).startsWith("책 2\n작가\n종합자료실\n대출가능\n책 3\n"));
        assertEquals(11, tab(0).getAdapter().getCount());
        ((MyLibraryTabFragment) top(home)).setTitle("CW02"); // as the library picker does: no books there
        idle();
        // Every served book is in CW01, so the library CW02 shows the empty message.
        assertTrue(texts(top(home).getView()).contains("조회된 자료가 없습니다."));
    }

    @Test
    public void aLibraryChangeDropsTheSearchPageStillLoadingAndTheSearchKeyKeepsTheLoanFilterAlsoWhenRecreated() throws Exception {
        books(12);
        ActivityController<LibMainActivity> screen = Robolectric.buildActivity(LibMainActivity.class, new Intent().putExtra("menuNum", 0)).setup();
        home = screen.get();
        search("작가", R.id.btnSearch);
        shadowOf((ListView) top(home).getView().findViewById(R.id.listViewBook)).populateItems(); // asks for page 2
        ((BookSearchFragment) top(home)).setTitle("CW02");
        // The pending page 2 must be dropped when the library changes. CW01 rows arriving late
        // would hide the empty message checked next.
        idle();
        assertTrue(texts(top(home).getView()).contains("조회된 자료가 없습니다."));
        ((CheckBox) top(home).getView().findViewById(R.id.loanPossible)).setChecked(true);
        ((EditText) top(home).getView().findViewById(R.id.editSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // Six is the number of even-numbered books, the ones marked 대출가능, so the search key kept
        // the loan filter.
        assertEquals("총 6 권", texts(top(home).getView().findViewById(R.id.layoutCount)).trim());
        home = screen.recreate().get(); // as a rotation does
        idle();
        // The recreated screen keeps the filtered count; it does not fall back to all twelve
        // books.
        assertEquals("총 6 권", texts(top(home).getView().findViewById(R.id.layoutCount)).trim());
    }

    @Test
    public void perLibrarySearchShowsItsRowsOnceWhenItsViewIsMadeAgain() {
        search("한강", R.id.btnSearchIll);
        Fragment hits = top(home);
        // Detaching and then attaching the fragment destroys its view and builds a new one on the
        // same fragment instance.
        home.getSupportFragmentManager().beginTransaction().detach(hits).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(hits).commitNow();
        idle();
        // The rows must appear only once in the new view, not added a second time.
        assertEquals("중앙도서관 ( 2 건 ) \n마산도서관 ( 1 건 ) \n", rows(hits.getView().findViewById(R.id.listViewBook)));
    }

    @Test
    public void loanBestKeepsItsListWhenRecreatedAndALibraryChangeDropsThePageStillLoading() throws Exception {
        AppUtil.setPreference(home, home.getString(R.string.lib_code), "전체");
        books(12);
        ActivityController<LibMainActivity> screen = Robolectric.buildActivity(LibMainActivity.class, new Intent().putExtra("menuNum", 0)).setup();
        TestSupport.open(screen.get(), "LIB_LOAN_BEST");
        home = screen.recreate().get(); // as a rotation does
        idle();
        shadowOf(tab(0)).populateItems(); // binding the last row asks for page 2
        // The list kept across recreation still starts with book 12.
        assertTrue(texts(tab(0)).startsWith("책 12\n작가\n12\n"));
        ((MyLibraryTabFragment) top(home)).setTitle("CW02");
        idle();
        // The page 2 still loading when CW02 is picked must not add CW01 rows under the empty
        // message.
        assertTrue(texts(top(home).getChildFragmentManager().getFragments().get(0).getView()).startsWith("조회된 자료가 없습니다.\n"));
    }
}
