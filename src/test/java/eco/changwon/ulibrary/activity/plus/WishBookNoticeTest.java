/*
 * Exercises the plus tab's wish-book, notice and recommended-book screens, and the two guide tabs
 * of my library, as a logged-in user under Robolectric. setUp launches, logs in and keeps the plus
 * activity. Helpers open the wish-book search, bind a list across two pages, and pick a library
 * and confirm on an apply form. Between steps, several tests change what StandIn serves, including
 * "0" for requests that should fail. Some also hold back or release the AsyncTask executor.
 * Together these check the screens when answers are late, fail, or arrive after the user has left.
 */
package eco.changwon.ulibrary.activity.plus;

import static eco.changwon.ulibrary.TestSupport.DETAIL;
import static eco.changwon.ulibrary.TestSupport.confirm;
import static eco.changwon.ulibrary.TestSupport.idle;
import static eco.changwon.ulibrary.TestSupport.message;
import static eco.changwon.ulibrary.TestSupport.open;
import static eco.changwon.ulibrary.TestSupport.texts;
import static eco.changwon.ulibrary.TestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.common.AppUtil;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.TestSupport;
import eco.changwon.ulibrary.activity.mylibrary.fragment.WishStateFragment;
import eco.changwon.ulibrary.activity.plus.book.BookApplyFragment;
import eco.changwon.ulibrary.activity.plus.book.BookRequestFragment;
import eco.changwon.ulibrary.activity.plus.book.BookSearchFragment;
import eco.changwon.ulibrary.activity.plus.book.NoticeDetailFragment;
import eco.changwon.ulibrary.activity.plus.book.RecommendDetailFragment;
import eco.changwon.ulibrary.fragment.BaseContentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIn;

/** The plus tab's wish-book search, apply and request, notices and recommended books, and the guide texts of my library. */
@RunWith(RobolectricTestRunner.class)
public class WishBookNoticeTest {

    private LibPlusMainActivity plus;

    /** First run (the library "전체"), the user logs in and opens the plus tab. */
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // The launcher runs first, as on a first run, and only then does the user log in.
        TestSupport.launch();
        Activity library = TestSupport.logIn(TestSupport.USER_NAME, TestSupport.USER_NO);
        library.findViewById(R.id.btnMainLibPlus).performClick();
        // The cast expects the plus home to be the activity started by the plus button.
        plus = (LibPlusMainActivity) TestSupport.next(library);
    }

    /** The list of a screen with its rows bound (binding the last row loads the next page). */
    private static ListView list(Fragment screen, int id) {
        ListView list = screen.getView().findViewById(id);
        // Same two-pass binding as elsewhere: the first pass may ask for the next page, idle
        // delivers it, and the second pass binds the rows it added.
        shadowOf(list).populateItems();
        idle();
        shadowOf(list).populateItems();
        return list;
    }

    /** Opens the wish-book search and searches the keyword. */
    private Fragment search(String keyword) {
        // open gives the fragment on top after its tile is tapped. The barred-device test expects
        // null when the screen is refused.
        Fragment search = open(plus, "BOOK_FURNISH_HOPE");
        ((EditText) search.getView().findViewById(R.id.editSearch)).setText(keyword);
        search.getView().findViewById(R.id.btnSearch).performClick();
        idle();
        return search;
    }

    /** Picks the receiving library, agrees and applies on the form on top; returns the screen on top then. */
    private Fragment apply(int library) {
        // The form view is taken before applying, because the screen on top changes once the
        // dialog is confirmed.
        View form = top(plus).getView();
        ((Spinner) form.findViewById(R.id.libSelector)).setSelection(library);
        // idle lets the spinner's selection be handled before the apply button is pressed.
        idle();
        form.findViewById(R.id.btnApply).performClick();
        // confirm answers the apply question; the caller gets whatever screen is on top after
        // that.
        confirm();
        return top(plus);
    }

    @Test
    public void wishBookEntryRefusesABarredDeviceAndOpensTheSearch() throws Exception {
        // This device's own id is put on the barred list, so the wish-book search is refused with
        // a message and no fragment opens.
        StandIn.set("wishBarredDevices", "['" + AppUtil.getDeviceId(plus) + "']");
        assertNull(open(plus, "BOOK_FURNISH_HOPE"));
        assertEquals("이 기기에서는 희망도서를 신청할 수 없습니다.", message());

        StandIn.set("wishBarredDevices", "[]");
        assertTrue(open(plus, "BOOK_FURNISH_HOPE") instanceof BookSearchFragment);
    }

    @Test
    public void wishBookSearchCountsAndPagesAndOffersTheRequestWhenNothingIsFound() throws Exception {
        StringBuilder books = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            // Each entry starts with a comma, and substring(1) drops the first comma when the
            // array is closed.
            books.append(",{'BookTitle':'여행 ").append(i).append("','BookAuthor':'작가','BookPublisher':'출판사','BookISBN':'97900000000").append(i).append("'}");
        }
        StandIn.set("wishCatalog", "[" + books.substring(1) + "]");
        Fragment search = search("여행");
        assertEquals("총 12 권", ((TextView) search.getView().findViewById(R.id.textCount)).getText().toString());
        // All twelve rows are present once the second page is bound.
        assertEquals(12, list(search, R.id.listViewBook).getCount());

        // A search with no hits asks whether to make a request; confirming it opens the request
        // form.
        search("없는 책");
        confirm();
        assertTrue(top(plus) instanceof BookRequestFragment);
    }

    @Test
    public void wishBookApplyFromAResultNeedsConsentAndShowsTheNewRequest() {
        ListView results = list(search("편의점"), R.id.listViewBook);
        results.performItemClick(results.getChildAt(0), 0, 0);
        idle();
        assertTrue(top(plus) instanceof BookApplyFragment);
        assertTrue(texts(top(plus).getView()).contains("\n수령할 도서관을 선택해 주세요.\n불편한 편의점\n김호연\n나무옆의자\n2021\n"));
        top(plus).getView().findViewById(R.id.btnApply).performClick();
        // Applying without the consent tick shows the privacy notice instead of the apply
        // question.
        assertTrue(message().startsWith("개인정보보호법 15조"));

        top(plus).getView().findViewById(R.id.imageAgree).performClick();
        apply(2);
        // The second confirm answers the result dialog, after which the wish-state list opens with
        // the new request.
        confirm();
        assertTrue(top(plus) instanceof WishStateFragment);
        assertTrue(texts(list(top(plus), R.id.listBook)).contains("불편한 편의점"));
    }

    /** Applies on the form on top while the request is held, cancels its progress dialog, then presses apply again. */
    private void cancelApply(int library) {
        // An executor that drops every task keeps the request from running, so its progress dialog
        // stays up and can be cancelled.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        apply(library);
        ShadowDialog.getLatestDialog().cancel();
        idle();
        // Tasks run at once again. Pressing apply after the cancel must still bring up the apply
        // question.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        top(plus).getView().findViewById(R.id.btnApply).performClick();
        assertEquals("희망도서 신청을 하시겠습니까?", message());
    }

    @Test
    public void aCancelledApplyOrRequestLeavesItsButtonWorking() {
        ListView results = list(search("편의점"), R.id.listViewBook);
        results.performItemClick(results.getChildAt(0), 0, 0);
        idle();
        top(plus).getView().findViewById(R.id.imageAgree).performClick();
        cancelApply(2);

        search("없는 책");
        confirm();
        View form = top(plus).getView();
        ((EditText) form.findViewById(R.id.editTitle)).setText("희랍어 시간");
        ((EditText) form.findViewById(R.id.editAuthor)).setText("한강");
        ((EditText) form.findViewById(R.id.editPublisher)).setText("문학동네");
        form.findViewById(R.id.imageAgree).performClick();
        // The same check on the typed-in request form, reached from a search with no hits.
        cancelApply(1);
    }

    @Test
    public void screensLeftBeforeTheirFailedRequestAnswersDoNotCrash() throws Exception {
        ListView results = list(search("편의점"), R.id.listViewBook);
        results.performItemClick(results.getChildAt(0), 0, 0);
        idle();
        View form = top(plus).getView();
        form.findViewById(R.id.imageAgree).performClick();
        ((Spinner) form.findViewById(R.id.libSelector)).setSelection(2);
        idle();
        form.findViewById(R.id.btnApply).performClick();
        idle();
        // "0" for wishRequests makes the apply answer a failure.
        StandIn.set("wishRequests", "0");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the click sends the request; its answer waits
        // The form is left before the failed answer is handled. idle then delivers it to a
        // fragment no longer shown, and that must not throw.
        plus.getSupportFragmentManager().popBackStackImmediate();
        idle();

        ListView notices = list(open(plus, "LIB_NOTICE"), R.id.listViewBook);
        StandIn.set("notices", "0");
        // Notice requests now fail; a row is clicked and the detail is left at once.
        notices.performItemClick(notices.getChildAt(1), 1, 0);
        plus.getSupportFragmentManager().popBackStackImmediate();
        idle();

        plus.findViewById(R.id.btnMainMyLib).performClick();
        FragmentActivity myLibrary = (FragmentActivity) TestSupport.next(plus);
        // Guide requests now fail before the guide screen opens.
        StandIn.set("guides", "0");
        myLibrary.getWindow().getDecorView().findViewWithTag("ILL_TRANS_USE_GUIDE").performClick();
        top(myLibrary).getView().measure(0, 0); // the pager adds its two pages, which send their requests
        myLibrary.getSupportFragmentManager().popBackStackImmediate();
        // The test passes if no exception is thrown on the way; it makes no assertions.
        idle();
    }

    @Test
    public void screensTheSystemRecreatesShowTheirBookNoticeAndGuideAgain() {
        // A controller of its own is needed so the activity can be recreated.
        ActivityController<LibPlusMainActivity> home = Robolectric.buildActivity(LibPlusMainActivity.class, plus.getIntent()).setup();
        plus = home.get();
        ListView results = list(search("편의점"), R.id.listViewBook);
        results.performItemClick(results.getChildAt(0), 0, 0);
        idle();
        // Recreating with the apply form on top must show the same book again.
        plus = home.recreate().get();
        idle();
        assertTrue(texts(top(plus).getView()).contains("\n불편한 편의점\n김호연\n나무옆의자\n2021\n"));

        ListView notices = list(open(plus, "LIB_NOTICE"), R.id.listViewBook);
        notices.performItemClick(notices.getChildAt(1), 1, 0);
        idle();
        // Recreating with a notice detail on top must show the same notice again.
        plus = home.recreate().get();
        idle();
        assertEquals("여름 독서교실 참가자 모집\n2025-05-26\n관리자\n", texts(top(plus).getView().findViewById(R.id.layoutNoticeInfo)));

        plus.findViewById(R.id.btnMainMyLib).performClick();
        Activity started = TestSupport.next(plus);
        // The started activity is rebuilt from its intent through a controller, so it too can be
        // recreated.
        ActivityController<? extends Activity> myLibrary = Robolectric.buildActivity(started.getClass(), started.getIntent()).setup();
        open((FragmentActivity) myLibrary.get(), "ILL_TRANS_USE_GUIDE");
        myLibrary.recreate();
        idle();
        Fragment tabs = top((FragmentActivity) myLibrary.get());
        assertEquals("타관대출한 책은 신청한 도서관에 도착하면 문자로 알려 드립니다.\n",
                texts(tabs.getChildFragmentManager().getFragments().get(1).getView()));
    }

    @Test
    public void listsShowOnlyTheLibraryPickedWhileTheyLoadAndKeepTheirRowsInANewView() {
        plus.getWindow().getDecorView().findViewWithTag("LIB_NOTICE").performClick();
        ((BaseContentFragment) top(plus)).setTitle("CW02");
        // Picking CW02 right after opening, while the list loads, leaves only that library's rows:
        // three notices.
        assertEquals(3, list(top(plus), R.id.listViewBook).getCount());
        plus.getWindow().getDecorView().findViewWithTag("RECOMMEND_BOOK").performClick();
        ((BaseContentFragment) top(plus)).setTitle("CW02");
        // The same holds for recommended books, where CW02 has one.
        assertEquals(1, list(top(plus), R.id.listViewBook).getCount());

        Fragment notices = open(plus, "LIB_NOTICE");
        list(notices, R.id.listViewBook);
        // a new view for the same list screen
        plus.getSupportFragmentManager().beginTransaction().detach(notices).commitNow();
        plus.getSupportFragmentManager().beginTransaction().attach(notices).commitNow();
        idle();
        // The new view shows all twelve rows of both pages again.
        assertEquals(12, list(notices, R.id.listViewBook).getCount());
    }

    @Test
    public void aFailedNextPageOfRecommendedBooksIsAskedForAgain() throws Exception {
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            // Eleven keys: i % 7 + 1 gives B0001 to B0007, then B0001 to B0004.
            keys.append(",{'BookKey':'B000").append(i % 7 + 1).append("'}");
        }
        String all = "[" + keys.substring(1) + "]";
        StandIn.set("recommendations", all);
        ListView books = open(plus, "RECOMMEND_BOOK").getView().findViewById(R.id.listViewBook);
        StandIn.set("recommendations", "0"); // page 2 fails
        shadowOf(books).populateItems();
        // Binding the last row asks for page 2, which fails.
        idle();
        StandIn.set("recommendations", all);
        // Once the data is served again, binding asks for page 2 anew and the list reaches all
        // eleven.
        assertEquals(11, list(top(plus), R.id.listViewBook).getCount());
    }

    @Test
    public void wishBookRequestTypedInIsRefusedForAPendingIsbnThenMade() {
        search("없는 책");
        confirm();
        View form = top(plus).getView();
        ((EditText) form.findViewById(R.id.editTitle)).setText("작별하지 않는다");
        ((EditText) form.findViewById(R.id.editAuthor)).setText("한강");
        ((EditText) form.findViewById(R.id.editPublisher)).setText("문학동네");
        ((EditText) form.findViewById(R.id.editIsbn)).setText("9788954682152");
        form.findViewById(R.id.imageAgree).performClick();
        apply(1);
        // This ISBN already has a pending request, so library 1 refuses it with a message.
        assertEquals("이미 신청한 도서입니다.", message());

        ((EditText) form.findViewById(R.id.editTitle)).setText("희랍어 시간");
        ((EditText) form.findViewById(R.id.editIsbn)).setText("");
        form.findViewById(R.id.btnApply).performClick();
        // The first confirm answers the apply question and the second answers the result, which
        // opens the wish-state list.
        confirm();
        confirm();
        assertTrue(top(plus) instanceof WishStateFragment);
        assertTrue(texts(list(top(plus), R.id.listBook)).contains("희랍어 시간"));
    }

    @Test
    public void noticesOfAllLibrariesPageAndOpenTheirDetail() {
        ListView notices = list(open(plus, "LIB_NOTICE"), R.id.listViewBook);
        assertEquals(12, notices.getCount());
        // The first row is notice number 12, so the list starts from the highest number.
        assertEquals("12. 6월 휴관일 안내\n중앙도서관\n관리자\n2025-05-28\n", texts(notices.getChildAt(0)));

        notices.performItemClick(notices.getChildAt(1), 1, 0);
        idle();
        assertTrue(top(plus) instanceof NoticeDetailFragment);
        View detail = top(plus).getView();
        assertEquals("여름 독서교실 참가자 모집\n2025-05-26\n관리자\n", texts(detail.findViewById(R.id.layoutNoticeInfo)));
        // The notice body is loaded into the web view as data that contains its text.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webviewContent)).getLastLoadData().data.contains("20명"));
    }

    @Test
    public void recommendedBooksListAndOpenTheirDetail() {
        ListView books = list(open(plus, "RECOMMEND_BOOK"), R.id.listViewBook);
        assertEquals(4, books.getCount());
        assertTrue(texts(books.getChildAt(0)).startsWith("채식주의자\n한강\n창비 ; 2007\n\ub4f1\ub85d\uc77c : 2024-11-05\n"));

        books.performItemClick(books.getChildAt(1), 1, 0);
        // The detail is on top right after the click and its URL is already set; the content text
        // comes only after idle.
        assertTrue(top(plus) instanceof RecommendDetailFragment);
        assertEquals(DETAIL + "B0003", ReflectionHelpers.getField(top(plus), "detailUrl"));
        idle();
        assertEquals("사막에 불시착한 비행사가 작은 별에서 온 왕자를 만나 나누는 이야기.",
                ((TextView) top(plus).getView().findViewById(R.id.textContent)).getText().toString());
    }

    @Test
    public void guideTextsShowOnTheTwoTabsOfMyLibrary() {
        plus.findViewById(R.id.btnMainMyLib).performClick();
        FragmentActivity myLibrary = (FragmentActivity) TestSupport.next(plus);
        Fragment tabs = open(myLibrary, "ILL_TRANS_USE_GUIDE");
        // The first tab holds the guide for unattended reservations, and the second holds the one
        // for inter-library loans.
        assertEquals("무인예약한 책은 스마트도서관에서 3일 안에 받아 가세요.\n",
                texts(tabs.getChildFragmentManager().getFragments().get(0).getView()));
        assertEquals("타관대출한 책은 신청한 도서관에 도착하면 문자로 알려 드립니다.\n",
                texts(tabs.getChildFragmentManager().getFragments().get(1).getView()));
    }
}
