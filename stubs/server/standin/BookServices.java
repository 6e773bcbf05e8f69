/*
 * Stand-in for the libraries' web service, part of StandIn: a book's detail and what its detail screen asks for
 * (reservation, interest book, unmanned reservation with its pickup places, inter-library loan with its receiving
 * libraries), answered from the data with the keys the app's parsers read.
 *
 * The detail is served at the URL the lists give each row (LibServices.DETAIL_URL). A book's flags IsReservationUseYn,
 * IsUnmanReservationUseYn and IsIllTransUseYn (absent: "N") say what may be asked for it. The requests add records to
 * reservations, interestBooks, unmannedReservations and illRequests, in the shapes LoanServices and MyLibraryServices
 * list. Pickup places are the data's selfLoanStations of the book's library; receiving libraries are the other
 * libraries of its library's IllTransGroupNo.
 */
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BookServices {

	/** Label of the unmanned reservation's apply button, and the guide shown with it. */
	private static final String UNMANNED_REQUEST = "무인예약신청";
	private static final String UNMANNED_GUIDE = "신청한 도서는 4일 안에 수령처에서 찾아가 주세요.";
	/** Interest book keys taken from the book's keys, pairwise. */
	private static final String[] BOOK_KEYS = {"BookTitle", "BookAuthor", "BookPublisher", "BookPublisherYear", "BookISBN",
			"BookThumbnailURL", "BookCallNo", "BookRegNo", "LibraryBookLocationRoom", "BookWorkingStatus"};
	private static final String[] INTEREST_KEYS = {"Title", "Author", "Publisher", "PubYear", "Isbn",
			"ThumbnailURL", "CallNo", "RegNo", "LibraryBookLocationRoom", "WorkingStatus"};

	private BookServices() {
	}

	static void register(Map<String, StandIn.Service> services) {
		services.put("BOOK_DETAIL_SERVICE", BookServices::detail);
		services.put("MB_02_03_02_SERVICE", BookServices::reserve);
		services.put("MB_02_06_02_SERVICE", BookServices::addInterest);
		services.put("MB_08_01_01_SERVICE", BookServices::pickupPlaces);
		services.put("MB_08_01_02_SERVICE", BookServices::applyUnmanned);
		services.put("MB_07_01_01_SERVICE", BookServices::receivingLibraries);
		services.put("MB_07_01_02_SERVICE", BookServices::requestIll);
	}

	/** The book: its keys, its library's name, how many wait for it and, while it is lent, when it is due back. */
	private static JSONObject detail(Map<String, String> q) throws JSONException {
		JSONObject book = StandIn.find("books", "BookKey", q.get("bookKey"));
		if (book == null) {
			return StandIn.refuse("도서 정보가 없습니다.");
		}
		JSONObject row = StandIn.pick(book, "BookKey", "BookTitle", "BookAuthor", "BookPublisher", "BookPublisherYear", "BookISBN",
				"BookRegNo", "BookCallNo", "BookThumbnailURL", "LibraryCode", "LibraryBookLocationRoom", "BookWorkingStatus", "BookReview")
				.put("LibraryName", StandIn.find("libraries", "LibraryCode", book.getString("LibraryCode")).getString("LibraryName"))
				.put("ReservationUserCount", String.valueOf(open("reservations", book.getString("BookKey"), "ReservationCancelDate").size()));
		for (String flag : new String[] {"IsReservationUseYn", "IsUnmanReservationUseYn", "IsIllTransUseYn"}) {
			row.put(flag, book.optString(flag, "N"));
		}
		JSONObject loan = StandIn.find("loans", "BookKey", book.getString("BookKey"));
		return StandIn.ok(loan == null ? row : row.put("ReturnPlanDate", loan.getString("ReturnPlanDate")));
	}

	/** Reserves a reservable book for a member under the reservation limit who has not reserved it yet; he waits behind the others. */
	private static JSONObject reserve(Map<String, String> q) throws JSONException {
		String no = q.get("libUserNo");
		JSONObject book = book(q);
		JSONObject refused = unknown(no, book);
		if (refused != null) {
			return refused;
		}
		if (!"Y".equals(book.optString("IsReservationUseYn"))) {
			return StandIn.refuse("예약할 수 없는 도서입니다.");
		}
		if (mine("reservations", no, q.get("bookKey"), "ReservationCancelDate") != null) {
			return StandIn.refuse("이미 예약한 도서입니다.");
		}
		if (MyLibraryServices.count("reservations", no, "ReservationCancelDate") >= MyLibraryServices.RESERVE_LIMIT) {
			return StandIn.refuse("예약 가능 건수를 초과하였습니다.");
		}
		String waiting = String.valueOf(open("reservations", q.get("bookKey"), "ReservationCancelDate").size() + 1);
		StandIn.data().getJSONArray("reservations").put(record(no, q.get("bookKey")).put("ReservationDate", LocalDate.now().toString())
				.put("ReservationExpireDate", LocalDate.now().plusDays(14).toString()).put("WaitingNum", waiting)
				.put("ReservationCancelUseYn", "Y"));
		return StandIn.ok(null);
	}

	/** Adds the book to the user's interest books, once. */
	private static JSONObject addInterest(Map<String, String> q) throws JSONException {
		String no = q.get("libUserNo");
		JSONObject book = book(q);
		JSONObject refused = unknown(no, book);
		if (refused != null) {
			return refused;
		}
		if (mine("interestBooks", no, q.get("bookKey"), null) != null) {
			return StandIn.refuse("이미 관심도서로 등록된 도서입니다.");
		}
		JSONObject interest = record(no, q.get("bookKey")).put("RecKey", newKey("interestBooks", "RecKey", "R"))
				.put("RegDate", LocalDate.now().toString()).put("LibrarySearchDetailURL", LibServices.DETAIL_URL + q.get("bookKey"));
		for (int i = 0; i < BOOK_KEYS.length; i++) {
			if (book.has(BOOK_KEYS[i])) {
				interest.put(INTEREST_KEYS[i], book.get(BOOK_KEYS[i]));
			}
		}
		StandIn.data().getJSONArray("interestBooks").put(interest);
		return StandIn.ok(null);
	}

	/** The unmanned reservation's form: the user's phone number, the pickup places of the library, the button's label and the guide. */
	private static JSONObject pickupPlaces(Map<String, String> q) throws JSONException {
		JSONObject user = StandIn.user(q.get("libUserNo"));
		if (user == null) {
			return StandIn.refuse("이용자 정보가 없습니다.");
		}
		JSONArray places = new JSONArray();
		for (JSONObject station : stations(q.get("libCode"))) {
			places.put(StandIn.pick(station, "UnmandResrvDeviceKey", "UnmandResrvDeviceName"));
		}
		return StandIn.ok(new JSONObject().put("UserHandPhoneNum", user.optString("UserHandPhoneNum"))
				.put("UnmandResrvRequestName", UNMANNED_REQUEST).put("IsUserGuideDisplayYn", "Y").put("UserGuide", UNMANNED_GUIDE)
				.put("ResrvTakePlaceList", places));
	}

	/** Unmanned reservation of a book that allows it, at a pickup place of its library, with a phone number; once per open one. */
	private static JSONObject applyUnmanned(Map<String, String> q) throws JSONException {
		String no = q.get("libUserNo");
		JSONObject book = book(q), place = null;
		for (JSONObject station : stations(q.get("libCode"))) {
			place = station.getString("UnmandResrvDeviceKey").equals(q.get("takePlace")) ? station : place;
		}
		JSONObject refused = unknown(no, book);
		if (refused != null) {
			return refused;
		}
		if (place == null) {
			return StandIn.refuse("수령처를 찾을 수 없습니다.");
		}
		if (!"Y".equals(book.optString("IsUnmanReservationUseYn"))) {
			return StandIn.refuse("무인예약을 할 수 없는 도서입니다.");
		}
		if (q.getOrDefault("phoneNumber", "").trim().isEmpty()) {
			return StandIn.refuse("휴대폰 번호를 입력해 주세요.");
		}
		if (mine("unmannedReservations", no, q.get("bookKey"), "ReservationCancelDate") != null) {
			return StandIn.refuse("이미 신청한 도서입니다.");
		}
		StandIn.data().getJSONArray("unmannedReservations").put(record(no, q.get("bookKey"))
				.put("ReservationDate", LocalDate.now().toString()).put("ReservationExpireDate", LocalDate.now().plusDays(4).toString())
				.put("SelfLoanStationInfo", place.getString("UnmandResrvDeviceName")).put("ReservationCancelUseYn", "Y"));
		return StandIn.ok(null);
	}

	/** The libraries that may receive a book of this library: the others of its inter-library loan group. */
	private static JSONObject receivingLibraries(Map<String, String> q) throws JSONException {
		if (StandIn.find("libraries", "LibraryCode", q.get("libCode")) == null) {
			return StandIn.refuse("도서관 정보가 없습니다.");
		}
		JSONArray list = new JSONArray();
		for (JSONObject library : receivers(q.get("libCode"))) {
			list.put(StandIn.pick(library, "LibraryName", "LibraryCode", "IllTransGroupNo"));
		}
		return StandIn.ok(new JSONObject().put("LibraryList", list));
	}

	/** Inter-library loan request of a book that allows it, to a receiving library of its group; once per open one. */
	private static JSONObject requestIll(Map<String, String> q) throws JSONException {
		String no = q.get("libUserNo");
		JSONObject book = book(q), to = null;
		for (JSONObject library : receivers(q.get("libCode"))) {
			to = library.getString("LibraryCode").equals(q.get("takePlace")) ? library : to;
		}
		JSONObject refused = unknown(no, book);
		if (refused != null) {
			return refused;
		}
		if (to == null) {
			return StandIn.refuse("수령도서관을 찾을 수 없습니다.");
		}
		if (!"Y".equals(book.optString("IsIllTransUseYn"))) {
			return StandIn.refuse("타관대출을 할 수 없는 도서입니다.");
		}
		if (mine("illRequests", no, q.get("bookKey"), "IllTransCancelDate") != null) {
			return StandIn.refuse("이미 신청한 도서입니다.");
		}
		StandIn.data().getJSONArray("illRequests").put(record(no, q.get("bookKey")).put("TransactionNo", newKey("illRequests", "TransactionNo", "T"))
				.put("IllTransRequestDate", LocalDate.now().toString()).put("RequestLibraryName", to.getString("LibraryName"))
				.put("ProvideLibraryName", StandIn.find("libraries", "LibraryCode", q.get("libCode")).getString("LibraryName"))
				.put("IllTransBookStatus", "신청").put("IsIllTransCancelUseYn", "Y"));
		return StandIn.ok(null);
	}

	/** The book the request names (bookKey) if it is held by the library it names (libCode), else null. */
	private static JSONObject book(Map<String, String> q) throws JSONException {
		JSONObject book = StandIn.find("books", "BookKey", q.get("bookKey"));
		return book != null && book.optString("LibraryCode").equals(q.get("libCode")) ? book : null;
	}

	/** The refusal of a request whose user or book isn't there, or null. */
	private static JSONObject unknown(String no, JSONObject book) throws JSONException {
		return StandIn.user(no) == null ? StandIn.refuse("이용자 정보가 없습니다.") : book == null ? StandIn.refuse("도서 정보를 찾을 수 없습니다.") : null;
	}

	/** The other libraries of the library's inter-library loan group (none without a group). */
	private static List<JSONObject> receivers(String code) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		JSONObject own = StandIn.find("libraries", "LibraryCode", code);
		JSONArray libraries = StandIn.data().getJSONArray("libraries");
		for (int i = 0; own != null && own.has("IllTransGroupNo") && i < libraries.length(); i++) {
			JSONObject library = libraries.getJSONObject(i);
			if (library != own && own.getString("IllTransGroupNo").equals(library.optString("IllTransGroupNo"))) {
				found.add(library);
			}
		}
		return found;
	}

	/** The pickup places of a library. */
	private static List<JSONObject> stations(String code) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		JSONArray stations = StandIn.data().getJSONArray("selfLoanStations");
		for (int i = 0; i < stations.length(); i++) {
			if (stations.getJSONObject(i).getString("LibraryCode").equals(code)) {
				found.add(stations.getJSONObject(i));
			}
		}
		return found;
	}

	/** The records of a section on this book (any user's) not closed by closedKey. */
	private static List<JSONObject> open(String section, String bookKey, String closedKey) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		JSONArray records = StandIn.data().getJSONArray(section);
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.getJSONObject(i);
			if (record.optString("BookKey").equals(bookKey) && (closedKey == null || !record.has(closedKey))) {
				found.add(record);
			}
		}
		return found;
	}

	/** The user's open record of this book in a section, or null. */
	private static JSONObject mine(String section, String no, String bookKey, String closedKey) throws JSONException {
		for (JSONObject record : open(section, bookKey, closedKey)) {
			if (record.optString("LibraryUserNo").equals(no)) {
				return record;
			}
		}
		return null;
	}

	private static JSONObject record(String no, String bookKey) throws JSONException {
		return new JSONObject().put("LibraryUserNo", no).put("BookKey", bookKey);
	}

	/** A key (prefix and four digits) that no record of the section holds yet. */
	static String newKey(String section, String key, String prefix) throws JSONException {
		int n = StandIn.data().getJSONArray(section).length() + 1;
		while (StandIn.find(section, key, String.format("%s%04d", prefix, n)) != null) {
			n++;
		}
		return String.format("%s%04d", prefix, n);
	}
}
