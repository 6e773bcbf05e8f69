/*
 * Stand-in for the libraries' web service, part of StandIn: the library home's services (member card, book search,
 * hits per library, loan best, new books), answered from the data with the keys the app's parsers read.
 * The card's barcode and QR images go out Base64-encoded, as the app decodes them: the placeholders in images/.
 * bookType (the two tabs of loan best and new books): "1" the children's room (어린이자료실), "0" the others.
 */
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LibServices {

	static final String DETAIL_URL = StandIn.SERVICE_URL + "serviceName=BOOK_DETAIL_SERVICE&bookKey=";

	private LibServices() {
	}

	static void register(Map<String, StandIn.Service> services) {
		services.put("MB_03_02_01_SERVICE", LibServices::card);
		services.put("MB_01_02_04_SERVICE", LibServices::search);
		services.put("MB_01_02_02_SERVICE", LibServices::hitsPerLibrary);
		services.put("MB_06_01_01_SERVICE", q -> list(q, "LibraryLoanBestList",
				Comparator.comparingInt((JSONObject book) -> Integer.parseInt(book.optString("BookLoanCount", "0")))));
		services.put("MB_01_02_03_SERVICE", q -> list(q, "LibraryDataSearchList",
				Comparator.comparing((JSONObject book) -> book.optString("BookRegDate"))));
	}

	/** Member card: the user's card record (counts, status), name, and the barcode and QR images. */
	private static JSONObject card(Map<String, String> q) throws JSONException {
		JSONObject user = StandIn.user(q.get("libUserNo"));
		JSONObject card = StandIn.find("cards", "LibraryUserNo", q.get("libUserNo"));
		if (user == null || card == null) {
			return StandIn.refuse("회원 정보가 없습니다.");
		}
		JSONObject library = StandIn.find("libraries", "LibraryCode", card.optString("LibraryCode"));
		return StandIn.ok(StandIn.pick(card, "UserLoanCount", "UserReservCount", "UserStatus", "IsLibUserNoShowYn",
				"UserStatusMessage", "FamilyLoanCount", "LoanStopDate", "klMemberYn")
				.put("LibraryUserName", user.getString("LibraryUserName"))
				.put("LibraryName", library == null ? "" : library.getString("LibraryName"))
				.put("MemberBarCodeCard", image("barcode.png")).put("MemberQrCodeCard", image("qrcode.png")));
	}

	/** Book search: libCode (ALL or blank: every library), keyword by option, loan_yn "Y" only books on the shelf. */
	private static JSONObject search(Map<String, String> q) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject book : books(q.get("libCode"))) {
			if (matches(book, q.get("searchKeyword"), q.get("searchOption"))
					&& (!"Y".equals(q.get("loan_yn")) || book.optString("BookWorkingStatus").equals("대출가능"))) {
				rows.put(row(book, "BookWorkingStatus", "BookAuthor", "BookCallNo", "BookThumbnailURL", "BookISBN",
						"LibraryBookLocationRoom", "BookPublisherYear", "BookPublisher", "BookTitle"));
			}
		}
		return StandIn.ok(StandIn.page("LibraryDataSearchList", rows, q));
	}

	/** Hits per library: each library holding books that match the keyword, with their number. */
	private static JSONObject hitsPerLibrary(Map<String, String> q) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONArray libraries = StandIn.data().getJSONArray("libraries");
		for (int i = 0; i < libraries.length(); i++) {
			JSONObject library = libraries.getJSONObject(i);
			int count = 0;
			for (JSONObject book : books(library.getString("LibraryCode"))) {
				count += matches(book, q.get("searchKeyword"), q.get("searchOption")) ? 1 : 0;
			}
			if (count > 0) {
				rows.put(StandIn.pick(library, "LibraryName", "LibraryCode").put("BookCount", String.valueOf(count)));
			}
		}
		return StandIn.ok(new JSONObject().put("TotalCount", String.valueOf(rows.length())).put("LibrarySearchBookCount", rows));
	}

	/** Loan best (by BookLoanCount) or new books (by BookRegDate), most lent or newest first: one library (or all), one tab. */
	private static JSONObject list(Map<String, String> q, String key, Comparator<JSONObject> order) throws JSONException {
		List<JSONObject> books = new ArrayList<>();
		for (JSONObject book : books(q.get("libCode"))) {
			if (book.optString("LibraryBookLocationRoom").equals("어린이자료실") == "1".equals(q.get("bookType"))) {
				books.add(book);
			}
		}
		books.sort(order.reversed());
		JSONArray rows = new JSONArray();
		for (JSONObject book : books) {
			rows.put(row(book, "BookLoanCount", "BookAuthor", "BookThumbnailURL", "BookPublisherYear", "BookPublisher",
					"BookTitle", "BookWorkingStatus", "LibraryBookLocationRoom"));
		}
		return StandIn.ok(StandIn.page(key, rows, q));
	}

	/** The books of one library, or of all for ALL or a blank code. */
	private static List<JSONObject> books(String libCode) throws JSONException {
		List<JSONObject> books = new ArrayList<>();
		JSONArray all = StandIn.data().getJSONArray("books");
		for (int i = 0; i < all.length(); i++) {
			JSONObject book = all.getJSONObject(i);
			if (PlusServices.ofLibrary(book, libCode)) {
				books.add(book);
			}
		}
		return books;
	}

	/** Option 1 title, 2 author, 3 publisher; otherwise (0, all) any of them or the ISBN. */
	private static boolean matches(JSONObject book, String keyword, String option) {
		String[] fields = "1".equals(option) ? new String[] {"BookTitle"} : "2".equals(option) ? new String[] {"BookAuthor"}
				: "3".equals(option) ? new String[] {"BookPublisher"} : new String[] {"BookTitle", "BookAuthor", "BookPublisher", "BookISBN"};
		for (String field : fields) {
			if (keyword != null && !keyword.isEmpty() && book.optString(field).contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	/** A list row: the given keys of the book, its library's name and its detail URL. */
	private static JSONObject row(JSONObject book, String... keys) throws JSONException {
		JSONObject library = StandIn.find("libraries", "LibraryCode", book.optString("LibraryCode"));
		return StandIn.pick(book, keys).put("LibraryName", library == null ? "" : library.getString("LibraryName"))
				.put("LibrarySearchDetailURL", DETAIL_URL + book.getString("BookKey"));
	}

	private static String image(String file) {
		try {
			return Base64.getEncoder().encodeToString(Files.readAllBytes(StandIn.DIR.resolve("images").resolve(file)));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
