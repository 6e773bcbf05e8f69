/*
 * Calls the launch and login web services through the app's own parsers against StandIn, which is
 * started once and reset for the class, and checks the parsed RecordBean fields. The cases are the
 * version and notice, a login for a known user and for a mismatched number, the library list, and
 * an unknown service name. No activity runs; only the parsers and the app's base URL resource are
 * used.
 */
package eco.changwon.ulibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import eco.changwon.ulibrary.activity.lib.model.LibLocation;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.activity.lib.parser.ResponseParser;
import eco.changwon.ulibrary.api.LibraryResponseParser;
import eco.changwon.ulibrary.model.ContactRecord;
import eco.changwon.ulibrary.model.RecordBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** The launch and login services of the web service (its stand-in), read through the app's parsers. */
@RunWith(RobolectricTestRunner.class)
public class LaunchServicesTest {

    private static final String KIM_MIN_SU = "&libUserName=%EA%B9%80%EB%AF%BC%EC%88%98"; // 김민수, URL-encoded

    /**
     * None of these tests changes StandIn's data, so one reset before the class is enough.
     */
    @BeforeClass
    public static void startStandIn() throws Exception {
        StandIn.ensureStarted();
        StandIn.reset();
    }

    /**
     * Joins the url_changwon_web resource directly to serviceName=, as the app builds its
     * requests, so each test sends what the app would.
     */
    private static String service(String query) {
        return RuntimeEnvironment.getApplication().getString(R.string.url_changwon_web) + "serviceName=" + query;
    }

    @Test
    public void versionAndNoticeParseToTheServedValues() {
        // The parts 1, 0 and 0 come back in extra, content and meta, in that order.
        RecordBean version = ResponseParser.parseVersion(service("MB_10_01_05_SERVICE&ver=1.0.0"));
        assertEquals(Arrays.asList("1", "0", "0"), Arrays.asList(version.getExtra(), version.getContent(), version.getMeta()));

        // The notice page is read by its full address rather than through service(); payload
        // carries the notice version, extra the show flag and content the end time.
        RecordBean notice = ResponseParser.parseNotice("https://library.example:8443/WebService/notice/html/versionInfo.jsp");
        assertTrue(notice.isSuccess());
        assertEquals(Arrays.asList("1", "Y", "2099-12-31 23"), Arrays.asList(notice.getPayload(), notice.getExtra(), notice.getContent()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginAcceptsAKnownUserWithHisLibrariesAndMenus() {
        // One login answer holds three things: the user in payload, the user's libraries in extra
        // in their served order, and the menu rows in content.
        RecordBean login = ResponseParser.parseEbookAndFavorites(service("MB_03_01_01_SERVICE&libUserNo=1000000001" + KIM_MIN_SU));
        assertEquals("Y", login.getResultCode());
        LibLocation user = (LibLocation) login.getPayload();
        assertEquals(Arrays.asList("1000000001", "kimminsu"), Arrays.asList(user.getUserNo(), user.getEbookId()));
        List<String> libraries = new ArrayList<>();
        for (LibRecord library : (ArrayList<LibRecord>) login.getExtra()) {
            libraries.add(library.getLibCode());
        }
        assertEquals(Arrays.asList("CW01", "CW03"), libraries);
        List<String> menus = new ArrayList<>();
        for (ContactRecord menu : (ArrayList<ContactRecord>) login.getContent()) {
            menus.add(menu.getMenuId() + " " + menu.getMenuDescription());
        }
        assertEquals(Arrays.asList("LIB_INFO 도서관정보", "LIB_NEW_BOOK 신착도서", "LIB_LOAN_BEST 대출베스트",
                "LIB_LOAN_STATE 대출조회 및 연기", "LIB_RESERVE_STATE 예약현황"), menus);
    }

    @Test
    public void loginWithAnotherUsersNumberIsRefusedWithTheMessage() {
        // The same name with a number that does not match it gives code N, passes the server's
        // message through and sets no user.
        RecordBean login = ResponseParser.parseEbookAndFavorites(service("MB_03_01_01_SERVICE&libUserNo=1000000002" + KIM_MIN_SU));
        assertEquals("N", login.getResultCode());
        assertEquals("이름 또는 이용자번호가 일치하지 않습니다.", login.getResultMessage());
        assertNull(login.getPayload());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void libraryListHoldsEveryLibraryAndOneWithoutCoordinates() {
        // Index 3 is a library without coordinates, whose latitude parses to null without failing
        // the whole list; extra carries the version.
        RecordBean list = LibraryResponseParser.parseLibraryList(service("MB_01_01_01_SERVICE&deviceType=android&deviceNumber=1"));
        ArrayList<LibRecord> libraries = (ArrayList<LibRecord>) list.getPayload();
        assertEquals(4, libraries.size());
        LibRecord first = libraries.get(0);
        assertEquals(Arrays.asList("CW01", "중앙도서관", "1", "35.2279", "128.6817", "https://library.example:8443/WebService/library/CW01/seat.html"),
                Arrays.asList(first.getLibCode(), first.getLibName(), first.getSortNo(), first.getLatitude(), first.getLongitude(), first.getReadingRoomUrl()));
        assertEquals("푸른작은도서관", libraries.get(3).getLibName());
        assertNull(libraries.get(3).getLatitude());
        assertEquals("1.0.0", list.getExtra());
    }

    @Test
    public void aServiceTheServerCannotAnswerReportsFailure() {
        // A service name the server has no answer for yields a failed record with no payload, not
        // an exception.
        RecordBean list = LibraryResponseParser.parseLibraryList(service("MB_00_00_00_SERVICE"));
        assertFalse(list.isSuccess());
        assertNull(list.getPayload());
    }
}
