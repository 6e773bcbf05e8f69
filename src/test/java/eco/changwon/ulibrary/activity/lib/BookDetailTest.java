package eco.changwon.ulibrary.activity.lib;

import static eco.changwon.ulibrary.TestSupport.DETAIL;
import static eco.changwon.ulibrary.TestSupport.confirm;
import static eco.changwon.ulibrary.TestSupport.idle;
import static eco.changwon.ulibrary.TestSupport.message;
import static eco.changwon.ulibrary.TestSupport.texts;
import static eco.changwon.ulibrary.TestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.TestSupport;
import eco.changwon.ulibrary.activity.lib.bestbooks.BookDetailFragment;
import eco.changwon.ulibrary.dialog.StateRouter;
import eco.changwon.ulibrary.fragment.FragmentNavigator;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** A book's detail as a logged-in user opens it from a row of the library home's search, and what its buttons ask for. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {

    /**
     * The screen the login opens; searches and detail screens go into its fragment container.
     */
    private LibMainActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        home = (LibMainActivity) TestSupport.logIn(TestSupport.USER_NAME, TestSupport.USER_NO);
    }

    /** Searches the library home for the keyword and opens the first row; returns the screen on top then. */
    private View open(String keyword) {
        ((EditText) home.findViewById(R.id.editSearch)).setText(keyword);
        // Idling lets the search request finish and its result fragment come to the top before the
        // list is read.
        home.findViewById(R.id.btnSearch).performClick();
        idle();
        ListView list = top(home).getView().findViewById(R.id.listViewBook);
        shadowOf(list).populateItems();
        // Clicking row 0 through the ListView sends it to the list's item listener, which opens
        // the detail.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        return top(home).getView();
    }

    private static ShadowAlertDialog latest() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Picks an item of the latest dialog (a chooser). */
    private static void pick(int item) {
        latest().clickOnItem(item);
        idle();
    }

    /** The rows of the screen a menu opens (the first tab's, for a tabbed one). */
    private String listed(String state, int listId) {
        StateRouter.handleState(home, state);
        idle();
        // For a tabbed screen this is page 0; for an untabbed one it is null and the top fragment
        // itself holds the list.
        Fragment page = top(home).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        ListView list = (page != null ? page : top(home)).getView().findViewById(listId);
        shadowOf(list).populateItems();
        return texts(list);
    }

    @Test
    public void theDetailShowsTheBookWithItsStatusLineAndOnlyTheActionsItsFlagsAllow() {
        View view = open("소년");
        String shown = texts(view);
        // The due date appears in brackets only because the book is on loan.
        assertTrue(shown, shown.contains("소년이 온다\n한강\n창비\nEM0000023456\n9788936434120\n대출중\n[반납예정:2025-06-03]\n813.7-한12ㅅ\n종합자료실\n"));
        StringBuilder active = new StringBuilder();
        // Only the buttons that have click listeners can act; the expected string shows
        // reservation and favourite active, unmanned and inter-library loan not.
        for (int id : new int[] {R.id.btnReservation, R.id.btnUnMan, R.id.btnIll, R.id.btnFavorite}) {
            active.append(view.findViewById(id).hasOnClickListeners()).append(' ');
        }
        assertEquals("true false false true ", active.toString());
    }

    @Test
    public void aReservationOffersTheFamilyRefusesAMemberWhoCannotReserveAndIsListed() throws Exception {
        // Five reservations already held by the second family member leave that member 0 of 5,
        // which the chooser shows.
        StandIn.set("reservations", "[" + String.join(",", Collections.nCopies(5, "{'LibraryUserNo':'1000000002','BookKey':'B0004'}")) + "]");
        View view = open("소년");
        view.findViewById(R.id.btnReservation).performClick();
        // The confirm dialog comes first; only after it does the member chooser open.
        confirm();
        assertEquals("[김민수 (예약가능건수 : 5건), 김서연 (예약가능건수 : 0건)]", Arrays.toString(latest().getItems()));
        // Choosing the member who has no reservations left must bring the refusal rather than a
        // request.
        pick(1);
        assertEquals("선택한 회원은 예약이 불가능합니다. 다른회원을 선택해주세요.", message());
        view.findViewById(R.id.btnReservation).performClick();
        confirm();
        pick(0);
        assertEquals("예약 되었습니다.", message());
        // A successful reservation takes away the button's listener, so the book cannot be
        // reserved twice from this screen.
        assertFalse(view.findViewById(R.id.btnReservation).hasOnClickListeners());
        String rows = listed("LIB_RESERVE_STATE", R.id.listBook);
        assertTrue(rows, rows.contains("소년이 온다\n"));
    }

    @Test
    public void aBookAddedToInterestBooksIsListedAndNotAddedTwice() {
        View view = open("소년");
        view.findViewById(R.id.btnFavorite).performClick();
        idle();
        assertEquals("추가되었습니다.", message());
        view.findViewById(R.id.btnFavorite).performClick();
        idle();
        assertEquals("이미 관심도서로 등록된 도서입니다.", message());
        String rows = listed("LIB_FAVORITE_BOOK", R.id.listViewBook);
        assertTrue(rows, rows.contains("소년이 온다\n"));
    }

    @Test
    public void anUnmannedReservationTakesAPickupPlaceAndThePhoneAndIsListed() {
        open("채식").findViewById(R.id.btnUnMan).performClick();
        idle();
        View form = top(home).getView();
        // The phone field comes filled in from the logged-in user's data.
        assertTrue(texts(form), texts(form).contains("채식주의자\n한강\n창비\n중앙도서관\n신청한 도서는 4일 안에 수령처에서 찾아가 주세요.\n"));
        assertEquals("010-1234-0001", ((TextView) form.findViewById(R.id.editPhoneNum)).getText().toString());
        form.findViewById(R.id.btnLibs).performClick();
        // The second pickup place is chosen; it is the one the list later shows.
        pick(1);
        form.findViewById(R.id.btnApply).performClick();
        confirm();
        assertEquals("신청 되었습니다.", message());
        String rows = listed("MANLESS_RESERVE_STATE", R.id.listBook);
        assertTrue(rows, rows.contains("채식주의자\n") && rows.contains("창원시청 스마트도서관"));
    }

    @Test
    public void anInterLibraryLoanRequestTakesAReceivingLibraryAndIsListed() {
        open("채식").findViewById(R.id.btnIll).performClick();
        idle();
        View form = top(home).getView();
        form.findViewById(R.id.btnLibs).performClick();
        // The receiving libraries offered are the two other libraries, not the one holding the
        // book.
        assertEquals("[마산도서관, 진해도서관]", Arrays.toString(latest().getItems()));
        pick(0);
        form.findViewById(R.id.btnApply).performClick();
        confirm();
        // Confirming opens one more chooser, and its first item completes the request.
        pick(0);
        assertEquals("신청 되었습니다.", message());
        String rows = listed("ILL_TRANS_STATE", R.id.listBook);
        assertTrue(rows, rows.contains("채식주의자\n"));
    }

    @Test
    public void anUnknownBookShowsTheRefusalAndALibraryWithoutPickupPlacesOffersNone() throws Exception {
        FragmentNavigator.showFragment(home, new BookDetailFragment(DETAIL + "B9999"), "상세보기"); // as a list row does
        idle();
        // An unknown book key leaves only the refusal text on the screen.
        assertEquals("도서 정보가 없습니다.\n", texts(top(home).getView()));

        // With no stations, the pickup button says there is none and applying asks for a choice
        // instead of sending.
        StandIn.set("selfLoanStations", "[]");
        open("채식").findViewById(R.id.btnUnMan).performClick();
        idle();
        View form = top(home).getView();
        assertEquals("수령도서관이 없습니다.", ((TextView) form.findViewById(R.id.btnLibs)).getText().toString());
        form.findViewById(R.id.btnApply).performClick();
        assertEquals("수령처를 선택해 주세요.", message());
    }

    /** Cancels the progress dialog on top while its request still runs, as the back key does. */
    private static void cancelProgress() {
        Dialog progress = ShadowDialog.getLatestDialog();
        // Only the cancel listener runs; the dialog object is not cancelled itself.
        shadowOf(progress).getOnCancelListener().onCancel(progress);
    }

    @Test
    public void cancellingAReservationOrAFavouriteWhileItRunsLeavesTheButtonsWorking() {
        View view = open("소년");
        view.findViewById(R.id.btnFavorite).performClick();
        // The background part has already run at once, so the favourite is stored even though its
        // progress is cancelled before the result is delivered.
        cancelProgress();
        idle();
        view.findViewById(R.id.btnReservation).performClick();
        confirm();
        latest().clickOnItem(0);
        cancelProgress();
        idle();
        view.findViewById(R.id.btnFavorite).performClick();
        idle();
        // The second favourite tap reaches the service and is told the book is already there,
        // which shows the earlier add went through.
        assertEquals("이미 관심도서로 등록된 도서입니다.", message());
    }

    @Test
    public void leavingTheUnmannedReservationWhileItsLoadFailsKeepsTheDetail() throws Exception {
        View view = open("채식");
        // Set after the detail has loaded, so only the pickup-place request fails.
        StandIn.set("selfLoanStations", "{}"); // the pickup places' service fails
        view.findViewById(R.id.btnUnMan).performClick();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back navigation is applied before the idle delivers the failed load, so the failure
        // arrives after the form has been left and must not disturb the detail.
        home.getSupportFragmentManager().executePendingTransactions();
        idle();
        assertTrue(top(home) instanceof BookDetailFragment);
    }
}
