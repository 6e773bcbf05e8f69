/*
 * Stand-in for the libraries' web service, part of StandIn: the my-library lists (loans and loan history, loan
 * extension, reservations, unmanned reservations, inter-library loans, 책이음 loans) and the cancel pages that the
 * lists' rows link to, answered from the data with the keys the app's parsers read.
 *
 * Sections: loans, loanHistory, reservations, unmannedReservations, illRequests, bookLinkLoans. A record holds
 * LibraryUserNo, BookKey and the list's own keys as the parser reads them (dates, flags, waiting number, ...); the
 * book's keys (BookTitle, ...) and LibraryName come from its book and that book's library unless the record holds
 * them (책이음 loans are of other regions' books), LoanUserName from its user. A cancelled reservation or request
 * holds its cancel date (ReservationCancelDate, IllTransCancelDate); a 책이음 loan that was returned, BookReturnDate.
 * Lists are the user's (libUserNo), with familyYn=Y his family's too; they read the sections at each request.
 */
package standin;

import java.time.LocalDate;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LoanServices {

	private static final String[] LOAN = {"LibraryName", "IsReturnDelayUseYn", "ReturnPlanDate", "BookReturnDate",
			"BookLoanDate", "LoanUserName", "LoanKey", "BookWorkingStatus", "BookAuthor", "BookThumbnailURL", "BookISBN",
			"BookPublisherYear", "BookPublisher", "BookTitle", "ReturnDelayYn"};
	private static final String[] RESERVATION = {"LibraryName", "ReservationCancelUseYn", "ReservationExpireDate",
			"ReservationDate", "LoanUserName", "BookWorkingStatus", "BookAuthor", "BookThumbnailURL", "BookISBN",
			"BookPublisherYear", "BookPublisher", "BookTitle", "ReservationCancelURL", "ReservationCancelDate",
			"SelfLoanStationInfo", "WaitingNum"};
	private static final String[] ILL = {"TransactionNo", "IsIllTransCancelUseYn", "IllTransCancelServiceURL",
			"RequestLibraryName", "ProvideLibraryName", "IllTransBookStatus", "IllTransRequestDate", "BookAuthor",
			"BookThumbnailURL", "BookPublisherYear", "BookPublisher", "BookTitle", "BookISBN", "IllTransCancelDate"};
	/** Cancel pages: serviceName, the record's cancellable flag, the row's key for the page's URL. */
	private static final String[] RESERVATION_CANCEL = {"RESERVATION_CANCEL_SERVICE", "ReservationCancelUseYn", "ReservationCancelURL"};
	private static final String[] UNMANNED_CANCEL = {"UNMANNED_RESERVATION_CANCEL_SERVICE", "ReservationCancelUseYn", "ReservationCancelURL"};
	private static final String[] ILL_CANCEL = {"ILL_TRANS_CANCEL_SERVICE", "IsIllTransCancelUseYn", "IllTransCancelServiceURL"};

	private LoanServices() {
	}

	static void register(Map<String, StandIn.Service> services) {
		services.put("MB_02_01_01_SERVICE", q -> list(q, "loans", "UserLoanStateList", r -> true, null, LOAN));
		services.put("MB_02_02_01_SERVICE", q -> list(q, "loanHistory", "UserLoanHistoryList", r -> true, null, LOAN));
		services.put("MB_02_01_02_SERVICE", q -> list(q, "bookLinkLoans", "UserLoanStateList", r -> !r.has("BookReturnDate"), null, LOAN));
		services.put("MB_02_02_02_SERVICE", q -> list(q, "bookLinkLoans", "UserLoanHistoryList", r -> r.has("BookReturnDate"), null, LOAN));
		services.put("MB_02_04_02_SERVICE", LoanServices::extend);
		services.put("MB_02_03_01_SERVICE", q -> list(q, "reservations", "UserReservStateList",
				r -> !r.has("ReservationCancelDate"), RESERVATION_CANCEL, RESERVATION));
		services.put("MB_02_03_03_SERVICE", q -> list(q, "reservations", "UserReservCancelList",
				r -> r.has("ReservationCancelDate"), null, RESERVATION));
		services.put("MB_08_01_03_SERVICE", q -> list(q, "unmannedReservations", "UserReservStateList",
				r -> !r.has("ReservationCancelDate"), UNMANNED_CANCEL, RESERVATION));
		services.put("MB_08_01_04_SERVICE", q -> list(q, "unmannedReservations", "UserReservCancelList",
				r -> r.has("ReservationCancelDate"), null, RESERVATION));
		services.put("MB_07_01_03_SERVICE", q -> list(q, "illRequests", "UserIllTransDataList",
				r -> !r.has("IllTransCancelDate"), ILL_CANCEL, ILL));
		services.put("MB_07_01_05_SERVICE", q -> list(q, "illRequests", "UserIllTransCancelList",
				r -> r.has("IllTransCancelDate"), null, ILL));
		services.put(RESERVATION_CANCEL[0], q -> cancel(q, "reservations", RESERVATION_CANCEL[1], "ReservationCancelDate"));
		services.put(UNMANNED_CANCEL[0], q -> cancel(q, "unmannedReservations", UNMANNED_CANCEL[1], "ReservationCancelDate"));
		services.put(ILL_CANCEL[0], q -> cancel(q, "illRequests", ILL_CANCEL[1], "IllTransCancelDate"));
	}

	/**
	 * One page of the owners' records in a section that pass the filter, each with the keys given (its own, its book's,
	 * its library's name, its user's name); cancellable ones get the URL of their cancel page (when one is given).
	 */
	private static JSONObject list(Map<String, String> q, String section, String listKey, Predicate<JSONObject> filter,
			String[] cancel, String... keys) throws JSONException {
		Set<String> owners = MyLibraryServices.owners(q);
		JSONArray records = StandIn.data().getJSONArray(section);
		JSONArray rows = new JSONArray();
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.getJSONObject(i);
			if (!owners.contains(record.getString("LibraryUserNo")) || !filter.test(record)) {
				continue;
			}
			JSONObject book = StandIn.find("books", "BookKey", record.optString("BookKey"));
			JSONObject row = book == null ? new JSONObject() : StandIn.pick(book, keys);
			if (book != null) {
				row.put("LibraryName", StandIn.find("libraries", "LibraryCode", book.getString("LibraryCode")).getString("LibraryName"));
			}
			row.put("LoanUserName", StandIn.user(record.getString("LibraryUserNo")).getString("LibraryUserName"));
			for (Iterator<String> it = record.keys(); it.hasNext(); ) {
				String key = it.next();
				row.put(key, record.get(key));
			}
			if (cancel != null && "Y".equalsIgnoreCase(record.optString(cancel[1]))) {
				row.put(cancel[2], StandIn.SERVICE_URL + "serviceName=" + cancel[0] + "&libUserNo=" + record.getString("LibraryUserNo")
						+ "&bookKey=" + record.getString("BookKey"));
			}
			rows.put(StandIn.pick(row, keys));
		}
		return StandIn.ok(StandIn.page(listKey, rows, q));
	}

	/** Loan extension: every loan named in loanKey (comma-separated) must be the owners' and extendable; each gets 7 more days, once. */
	private static JSONObject extend(Map<String, String> q) throws JSONException {
		Set<String> owners = MyLibraryServices.owners(q);
		JSONArray loans = new JSONArray();
		for (String key : q.getOrDefault("loanKey", "").split(",")) {
			JSONObject loan = StandIn.find("loans", "LoanKey", key);
			if (loan == null || !owners.contains(loan.getString("LibraryUserNo")) || !"Y".equalsIgnoreCase(loan.optString("IsReturnDelayUseYn"))) {
				return StandIn.refuse("반납연기를 할 수 없는 도서가 있습니다.");
			}
			loans.put(loan);
		}
		for (int i = 0; i < loans.length(); i++) {
			JSONObject loan = loans.getJSONObject(i);
			loan.put("ReturnPlanDate", LocalDate.parse(loan.getString("ReturnPlanDate")).plusDays(7).toString()).put("IsReturnDelayUseYn", "N");
		}
		JSONObject reply = StandIn.ok(null);
		reply.getJSONObject("Result").put("ResultMessage", loans.length() + "권이 반납연기 되었습니다.");
		return reply;
	}

	/**
	 * Cancel page of a row (the URL the list gave it): the user's open, cancellable record of that book takes today's
	 * date as its cancel date; reservations behind it on the same book move up one place.
	 */
	private static JSONObject cancel(Map<String, String> q, String section, String useKey, String dateKey) throws JSONException {
		JSONArray records = StandIn.data().getJSONArray(section);
		JSONObject found = null;
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			if (r.getString("LibraryUserNo").equals(q.get("libUserNo")) && r.optString("BookKey").equals(q.get("bookKey"))
					&& !r.has(dateKey) && "Y".equalsIgnoreCase(r.optString(useKey))) {
				found = r;
			}
		}
		if (found == null) {
			return StandIn.refuse("취소할 수 없습니다.");
		}
		found.put(dateKey, LocalDate.now().toString()).put(useKey, "N");
		if (found.has("IllTransBookStatus")) {
			found.put("IllTransBookStatus", "취소");
		}
		for (int i = 0; i < records.length(); i++) {
			JSONObject r = records.getJSONObject(i);
			if (found.has("WaitingNum") && !r.has(dateKey) && r.optString("BookKey").equals(found.getString("BookKey"))
					&& r.optInt("WaitingNum") > found.getInt("WaitingNum")) {
				r.put("WaitingNum", String.valueOf(r.getInt("WaitingNum") - 1));
			}
		}
		return StandIn.ok(null);
	}
}
