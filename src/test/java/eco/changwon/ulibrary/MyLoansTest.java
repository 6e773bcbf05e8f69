package eco.changwon.ulibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.common.AppUtil;
import eco.changwon.ulibrary.activity.mylibrary.fragment.MyLibraryTabFragment;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.dialog.StateRouter;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.StandIn;

/** My loans, reservations, unmanned reservations, inter-library loans and 책이음 loans, as a logged-in user opens them. */
@RunWith(RobolectricTestRunner.class)
public class MyLoansTest {

    /**
     * The screen the login opens; its fragment container receives every my-library screen that
     * StateRouter shows.
     */
    private FragmentActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        home = (FragmentActivity) TestSupport.logIn(TestSupport.USER_NAME, TestSupport.USER_NO);
    }

    /** Opens a my-library screen as the home's count boxes and the my-library menu do. */
    private MyLibraryTabFragment open(String state) {
        // Idling afterwards lets the fragment transaction and the first page's request finish
        // before the top fragment is read.
        StateRouter.handleState(home, state);
        TestSupport.idle();
        return (MyLibraryTabFragment) TestSupport.top(home);
    }

    /** The tab's page (0 or 1) with its list laid out, each further page it asks for loaded. */
    private static View page(MyLibraryTabFragment tab, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds page 0 or 1 without going through the adapter.
        View page = tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
        // Three rounds: a layout that reaches the list's end may ask for another page, and the
        // idle delivers it for the next round to lay out, so up to three pages are shown here.
        for (int i = 0; i < 3; i++) {
            shadowOf((ListView) page.findViewById(R.id.listBook)).populateItems();
            TestSupport.idle();
        }
        return page;
    }

    private static View row(View page, int i) {
        return ((ListView) page.findViewById(R.id.listBook)).getChildAt(i);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabButtonsSwitchPagesAndMarkTheActiveOne() {
        // Tapping the second button must move the pager to 1 and swap the text colours; moving the
        // pager itself must restore the first button's colour.
        View view = open("LIB_LOAN_STATE").getView();
        Button first = view.findViewById(R.id.btnFirst), second = view.findViewById(R.id.btnSecond);
        ViewPager pager = view.findViewById(R.id.pager);
        second.performClick();
        TestSupport.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.parseColor("#000000"), second.getCurrentTextColor());
        assertEquals(Color.parseColor("#a2a2a2"), first.getCurrentTextColor());
        pager.setCurrentItem(0);
        TestSupport.idle();
        assertEquals(Color.parseColor("#000000"), first.getCurrentTextColor());
    }

    @Test
    public void loansPageAndExtendAndTheHistoryTabListsReturnedBooks() throws Exception {
        // Eleven loans for days 10 to 20; only the day-20 one carries 'Y', and it alone ends
        // without a comma. For example, day 10 gives
        // "...'LoanKey':'K10','ReturnPlanDate':'2025-06-10','IsReturnDelayUseYn':'N'},".
        StringBuilder loans = new StringBuilder("[");
        for (int day = 10; day <= 20; day++) {
            loans.append("{'LibraryUserNo':'1000000001','BookKey':'B0001','LoanKey':'K").append(day)
                    .append("','ReturnPlanDate':'2025-06-").append(day).append("','IsReturnDelayUseYn':'").append(day == 20 ? "Y'}" : "N'},");
        }
        StandIn.set("loans", loans + "]");
        MyLibraryTabFragment tab = open("LIB_LOAN_STATE");
        View page = page(tab, 0);
        // Days 10..20 inclusive make 11 rows, and row index 10 is the day-20 loan.
        assertEquals("총 11 권", text(page, R.id.textCount));
        assertEquals("2025-06-20", text(row(page, 10), R.id.textReturnDate));

        // The first tap readies the page; after page() lays it out again, row 10's check box is
        // ticked and the second tap sends the extension.
        page.findViewById(R.id.btnDelayAction).performClick();
        page = page(tab, 0);
        row(page, 10).findViewById(R.id.cbItem).performClick();
        page.findViewById(R.id.btnDelayAction).performClick();
        TestSupport.idle();
        assertEquals("1권이 반납연기 되었습니다.", TestSupport.message());
        // An extended loan moves seven days on: 2025-06-20 becomes 2025-06-27.
        assertEquals("2025-06-27", text(row(page(tab, 0), 10), R.id.textReturnDate));

        String history = TestSupport.texts(page(tab, 1));
        assertTrue(history, history.contains("총 3 권") && history.contains("어린 왕자") && history.contains("2025-03-14"));
    }

    @Test
    public void aCancelledReservationMovesToTheCancelledTab() {
        MyLibraryTabFragment tab = open("LIB_RESERVE_STATE");
        View page = page(tab, 0);
        assertEquals("총 2 권", text(page, R.id.textCount));
        assertEquals("대기번호 : 2번", text(row(page, 1), R.id.textReserveCount));
        row(page, 0).findViewById(R.id.btnCancel).performClick();
        // Confirming runs the cancel; page() then reads the reloaded first tab, which is down from
        // two to one.
        TestSupport.confirm();
        page = page(tab, 0);
        assertEquals("총 1 권", text(page, R.id.textCount));
        // Opening the screen afresh reloads the cancelled tab, which must list the book with
        // today's date as its cancel date.
        String cancelled = TestSupport.texts(page(open("LIB_RESERVE_STATE"), 1));
        assertTrue(cancelled, cancelled.contains("코스모스\n") && cancelled.contains(LocalDate.now().toString()));
    }

    @Test
    public void theMyLibraryMenuOpensUnmannedReservationsWhichCancelByUrl() {
        new LibraryDb(home).initMenuIfEmpty(); // as the launcher does
        home.findViewById(R.id.btnMainMyLib).performClick();
        // The my-library button starts a new activity; the menu tile is then clicked by its tag on
        // that activity.
        home = (FragmentActivity) TestSupport.next(home);
        MyLibraryTabFragment tab = (MyLibraryTabFragment) TestSupport.open(home, "MANLESS_RESERVE_STATE");
        View page = page(tab, 0);
        assertEquals("수령처 : 상남동 스마트도서관", text(row(page, 0), R.id.textReceiveDevice));
        row(page, 0).findViewById(R.id.btnCancel).performClick();
        TestSupport.confirm();
        assertEquals(home.getString(R.string.msg_no_data), text(page(tab, 0), R.id.textNoData));
        String cancelled = TestSupport.texts(page(open("MANLESS_RESERVE_STATE"), 1));
        assertTrue(cancelled, cancelled.contains("토지 1") && cancelled.contains("어린 왕자"));
    }

    @Test
    public void interLibraryLoansShowTheirFieldsAndACancelReloadsTheCancelledTab() {
        MyLibraryTabFragment tab = open("ILL_TRANS_STATE");
        View page = page(tab, 0);
        assertEquals("3 권 최근 1년 기준", text(page, R.id.textCount));
        View row = row(page, 0);
        assertEquals("어린 왕자|2025-05-26|중앙도서관|마산도서관|신청", text(row, R.id.textTitle) + "|" + text(row, R.id.textApplyDate) + "|"
                + text(row, R.id.textReceiveLibName) + "|" + text(row, R.id.textHaveLibName) + "|" + text(row, R.id.textState));
        // The second request has no visible cancel button, so a cancel is offered only for some
        // rows.
        assertEquals(View.GONE, row(page, 1).findViewById(R.id.btnCancel).getVisibility());
        row.findViewById(R.id.btnCancel).performClick();
        TestSupport.confirm();
        assertEquals("2 권 최근 1년 기준", text(page(tab, 0), R.id.textCount));
        View cancelled = row(page(tab, 1), 0);
        // After the cancel, page() finds the first tab down to two and the cancelled tab's first
        // row holding the same title with today's date.
        assertEquals("어린 왕자|" + LocalDate.now(), text(cancelled, R.id.textTitle) + "|" + text(cancelled, R.id.textCancelDate));
    }

    @Test
    public void bookLinkLoansPageByTwoAndHonourTheChosenFamilyMember() {
        MyLibraryTabFragment tab = open("ILL_LIB_LOAN_STATE");
        String loans = TestSupport.texts(page(tab, 0));
        assertTrue(loans, loans.contains("총 4 권") && loans.contains("칼의 노래") && loans.contains("아몬드"));
        assertTrue(TestSupport.texts(page(tab, 1)).contains("82년생 김지영"));
        // With another member's number stored as the family choice, reopening lists only that
        // member's loan: one book.
        AppUtil.setPreference(home, "familyCode", "1000000002");
        loans = TestSupport.texts(page(open("ILL_LIB_LOAN_STATE"), 0));
        assertTrue(loans, loans.contains("총 1 권") && loans.contains("아몬드"));
    }

    @Test
    public void aFailedLaterPageIsAskedForAgain() throws Exception {
        MyLibraryTabFragment tab = open("ILL_LIB_LOAN_STATE");
        // Set after the first page has loaded, so only the further page requests that page() makes
        // fail.
        StandIn.set("bookLinkLoans", "'none'");
        View page = page(tab, 0);
        // Restoring the data lets the next layout ask again for the page that failed, and all four
        // loans appear.
        StandIn.reset();
        page.findViewById(R.id.listBook).requestLayout(); // the user scrolls to the last row again
        String loans = TestSupport.texts(page(tab, 0));
        assertTrue(loans, loans.contains("총 4 권") && loans.contains("아몬드"));
    }

    @Test
    public void backingOutOfACancelOrLeavingWhileOneRunsKeepsTheScreensWorking() {
        // Requests collect here instead of running, so a screen can be left or a progress dialog
        // cancelled while its request is still pending.
        List<Runnable> waiting = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(waiting::add); // requests wait for serve()
        for (String state : new String[] {"MANLESS_RESERVE_STATE", "LIB_RESERVE_STATE", "ILL_TRANS_STATE", "FURNISH_HOPE_STATE"}) {
            // Each pass starts with the requests the previous pass left waiting, including its
            // confirmed cancel.
            StateRouter.handleState(home, state); // also leaves the last screen while its cancel runs
            serve(waiting);
            Fragment top = TestSupport.top(home);
            // The last state's screen has no tabs, so its own view holds the list.
            View page = top instanceof MyLibraryTabFragment ? page((MyLibraryTabFragment) top, 0) : top.getView();
            shadowOf((ListView) page.findViewById(R.id.listBook)).populateItems();
            View cancel = row(page, 0).findViewById(R.id.btnCancel);
            cancel.performClick();
            TestSupport.confirm();
            Dialog progress = ShadowDialog.getLatestDialog();
            // Cancelling the progress before its request is served must leave the cancel button
            // usable: a second tap has to open a new dialog, not bring back this one.
            progress.cancel();
            TestSupport.idle();
            cancel.performClick();
            assertNotSame(state, progress, ShadowDialog.getLatestDialog());
            TestSupport.confirm();
        }
        // Leaving the last screen and serving its pending cancel ends the test with no request
        // left behind.
        StateRouter.handleState(home, "LIB_LOAN_STATE");
        serve(waiting);
    }

    private static void serve(List<Runnable> waiting) {
        // Idles first, then runs the oldest waiting request and idles after each one, so each
        // result is posted before the next request starts.
        for (TestSupport.idle(); !waiting.isEmpty(); TestSupport.idle()) {
            waiting.remove(0).run();
        }
    }

    @Test
    public void recreatedTabsShowTheSamePages() {
        // A second instance of the home activity, built from the same intent, which the controller
        // can recreate.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(home.getClass(), home.getIntent()).setup();
        String changed = "";
        for (String state : new String[] {"LIB_LOAN_STATE", "LIB_RESERVE_STATE", "MANLESS_RESERVE_STATE", "ILL_TRANS_STATE",
                "ILL_LIB_LOAN_STATE"}) {
            home = (FragmentActivity) screen.get();
            // Page 1 is read first so that its texts can be compared after the recreation.
            String shown = TestSupport.texts(page(open(state), 1));
            screen.recreate();
            TestSupport.idle();
            // Mismatching states are gathered instead of failing at the first, so one run names
            // every screen whose second page changed.
            if (!shown.equals(TestSupport.texts(page((MyLibraryTabFragment) TestSupport.top((FragmentActivity) screen.get()), 1)))) {
                changed += state + " ";
            }
        }
        assertEquals("", changed);
    }
}
