/*
 * Checks the plus tab under Robolectric, starting each test from a first run without a login.
 * setUp launches the launcher screen, taps its plus button and keeps the activity that starts. The
 * tests drive the home's library picker and search, and the library-information screen with its
 * map, location consent and nearest libraries. They also cover the small-library screen and the
 * in-app web page with its history buttons. The find helper walks a view tree depth first to reach
 * a text view by its exact text, for rows that have no id of their own.
 */
package eco.changwon.ulibrary.activity.plus;

import static eco.changwon.ulibrary.TestSupport.idle;
import static eco.changwon.ulibrary.TestSupport.open;
import static eco.changwon.ulibrary.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.AppUtil;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.TestSupport;
import eco.changwon.ulibrary.activity.plus.book.LibInfoFragment;
import eco.changwon.ulibrary.common.web.HomePageWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The plus tab: its home, library information, small-library information and the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class LibPlusTest {

    private LibPlusMainActivity plus;

    /** First run: the launcher stores the libraries, the menus and the library "전체"; the user opens the plus tab. */
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        Activity login = TestSupport.launch();
        login.findViewById(R.id.btnMainLibPlus).performClick();
        // TestSupport.next gives the activity the click started; the cast expects the plus home.
        plus = (LibPlusMainActivity) TestSupport.next(login);
    }

    @Test
    public void homeShowsItsRowsAndSearchesTheLibraryPickedThere() {
        assertTrue(texts(plus.findViewById(R.id.layoutPlusMain4)).contains("작은도서관정보"));
        // The fifth row carries the tag that the web-page test in this class opens with open.
        assertEquals("READING_ROOM_STATE", plus.findViewById(R.id.layoutPlusMain5).getTag());
        plus.findViewById(R.id.btnMyLibrary2).performClick();
        // Item 1 of the library picker is stored as CW02 and shown as 마산도서관 on the button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("CW02", AppUtil.getLibCode(plus));
        assertEquals("마산도서관", ((Button) plus.findViewById(R.id.btnMyLibrary2)).getText().toString());

        ((EditText) plus.findViewById(R.id.editSearch)).setText("어린 왕자");
        plus.findViewById(R.id.btnSearch).performClick();
        idle();
        // The check reads the first message logged under this tag and needs only the libCode
        // parameter, CW02 from the picker.
        assertTrue(ShadowLog.getLogsForTag("testsssssss").get(0).msg.contains("&libCode=CW02&"));
    }

    @Test
    public void libraryInfoShowsAllLibrariesThenTheNearestWithDetailsAndMarker() {
        Fragment info = open(plus, "LIB_INFO");
        View view = info.getView();
        // A one-slot array lets the lambda hand the map out, because a local variable used in a
        // lambda must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) info.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // idle lets getMapAsync deliver the map before it is read.
        idle();
        // stored "전체": the grid of all libraries; one without coordinates shows its details and no marker
        assertEquals("중앙도서관\n마산도서관\n진해도서관\n푸른작은도서관\n", texts(view.findViewById(R.id.layoutAllLibs)));
        find(view, "푸른작은도서관").performClick();
        idle();
        assertTrue(texts(view.findViewById(R.id.layoutContent)).startsWith("푸른작은도서관\n창원시 의창구 푸른로 40\n055-120-4004\n"));
        assertEquals(0, map[0].getMarkers().size());

        // nearby: consent once, then the three nearest to the device, the nearest one's details
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.15);
        here.setLongitude(128.66);
        here.setTime(System.currentTimeMillis());
        // The fix at 35.15, 128.66 is set on the shadowed location manager before the button asks
        // for a location.
        shadowOf((LocationManager) plus.getSystemService(LocationManager.class)).simulateLocation(here);
        view.findViewById(R.id.btnNearLib).performClick();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        // The consent dialog is kept so the end of the test can check that it is never shown
        // again.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The three libraries are listed in order of distance from the fix, nearest first.
        assertEquals("진해도서관\n중앙도서관\n마산도서관\n", texts(view.findViewById(R.id.layoutLibNames)));
        assertEquals("진해도서관\nhttps://library.example:8443/WebService/library/CW03/index.html\n창원시 진해구 충장로 30\n055-120-3003\n"
                + "09:00 ~ 18:00\n매주 월요일\n법정 공휴일\n", texts(view.findViewById(R.id.layoutContent)));
        // The seat information is loaded as HTML data rather than a URL, so getLastLoadData is
        // read.
        assertTrue(shadowOf((WebView) view.findViewById(R.id.webviewSeatInfo)).getLastLoadData().data.contains("60석"));
        assertEquals("진해도서관", map[0].getMarkers().get(0).getTitle());
        // The camera target latitude must equal 35.1524, within a tolerance of 1e-9.
        assertEquals(35.1524, map[0].getCameraPosition().target.latitude, 1e-9);

        view.findViewById(R.id.layoutPhone).performClick();
        // The phone row starts an activity with a tel: URI of the number shown.
        assertEquals("tel:055-120-3003", shadowOf(plus).getNextStartedActivity().getDataString());
        view.findViewById(R.id.layoutHomepage).performClick();
        Intent page = shadowOf(plus).getNextStartedActivity();
        assertEquals(HomePageWebView.class.getName(), page.getComponent().getClassName());
        // The homepage row opens the in-app web page, with the library URL in the webViewUrl
        // extra.
        assertEquals("https://library.example:8443/WebService/library/CW03/index.html", page.getStringExtra("webViewUrl"));

        view.findViewById(R.id.btnDriectInput).performClick();
        idle();
        view.findViewById(R.id.btnNearLib).performClick();
        idle();
        // After switching to direct input and back, the latest dialog is still the first consent
        // dialog, so no new one was shown.
        assertSame(consent, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("진해도서관\n중앙도서관\n마산도서관\n", texts(view.findViewById(R.id.layoutLibNames)));
    }

    @Test
    public void smallLibraryInfoListsTheSmallLibrariesAndShowsOne() {
        Fragment info = open(plus, "SMALL_LIB_INFO");
        assertTrue(info instanceof LibInfoFragment);
        // The title bar names the small-library screen that was opened.
        assertEquals("작은도서관정보", ((TextView) plus.findViewById(R.id.textMenuTitle)).getText().toString());
        // Only one small library is listed here, while the full grid above lists four.
        assertEquals("푸른작은도서관\n", texts(info.getView().findViewById(R.id.layoutAllLibs)));
        find(info.getView(), "푸른작은도서관").performClick();
        idle();
        assertTrue(texts(info.getView().findViewById(R.id.layoutContent)).startsWith("푸른작은도서관\n창원시 의창구 푸른로 40\n"));
        plus.findViewById(R.id.layoutClose).performClick();
        idle();
        // Closing removes the details fragment, so nothing is left in that container.
        assertNull(plus.getSupportFragmentManager().findFragmentById(R.id.details));
    }

    @Test
    public void webPageShowsTheSeatPageOfThePickedLibraryWithHistoryAndClose() {
        plus.findViewById(R.id.btnMyLibrary2).performClick();
        // Item 0 of the picker is the library with code CW01, whose code appears in the seat URL
        // below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        open(plus, "READING_ROOM_STATE");
        HomePageWebView page = (HomePageWebView) TestSupport.next(plus);
        WebView web = page.findViewById(R.id.libWebView);
        assertEquals("https://library.example:8443/WebService/library/CW01/seat.html", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        // Two history entries allow both going back and going forward, so each button's call is
        // counted exactly once.
        shadowOf(web).pushEntryToHistory("https://library.example:8443/WebService/library/CW01/seat2.html");
        page.findViewById(R.id.bottomHistoryPreBtn).performClick();
        page.findViewById(R.id.bottomHistoryNextBtn).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        page.findViewById(R.id.layoutClose).performClick();
        assertTrue(page.isFinishing());

        // Started with no webViewUrl extra, the page shows a toast and finishes at once.
        Activity empty = Robolectric.buildActivity(HomePageWebView.class).setup().get();
        assertEquals("관리자에게 문의하세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    /** The view in the tree that shows this text. */
    private static View find(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches as
        // well.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The loop condition checks the type on every pass, so leaf views never enter it. Children
        // are searched in order, and the first match found depth first wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // null means no view in this subtree shows the text.
        return null;
    }
}
