/*
 * Fetches JSON from a URL through HttpFetcher and maps it into RecordBean results, and also builds
 * a fixed menu list from an inline JSON literal. Each network method follows the same path: copy
 * the fetch success flag, parse only a non-blank body, read Result.ResultCode and ResultMessage,
 * stop when the code is "N", then map one Contents array into model objects stored as the payload.
 * A JSONException is printed and the partly filled bean is returned as it stands. All methods are
 * static, and each call creates its own fetcher, so no state is shared between calls.
 */
package eco.changwon.ulibrary.api;

import android.content.Context;

import common.net.http.client.fetch.HttpFetcher;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.activity.lib.model.LibSummary;
import eco.changwon.ulibrary.model.ContactRecord;
import eco.changwon.ulibrary.model.RecordBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static parsing helpers; every method builds and returns a fresh result
 * object, so callers never share one between calls.
 */
public class LibraryResponseParser {

    /**
     * Fetches a family list and maps each FamilyList entry to a LibSummary, storing FamilyIllYn
     * and FamilyIllCount in the generic status fields. A key missing from an entry leaves that
     * LibSummary field at its default rather than failing the parse.
     */
    public static RecordBean parseFamilyIllStatus(String url) {
        RecordBean recordBean = new RecordBean();

        // A new fetcher per call means isSuccess reflects only this request and not an earlier
        // one.
        HttpFetcher fetcher = new HttpFetcher();
        String fetched = fetcher.fetch(url);
        recordBean.setSuccess(fetcher.isSuccess());

        // The success flag mirrors HTTP success even when the body is blank or later fails to
        // parse, so callers must also look at the result code and payload before trusting the result.
        if (fetcher.isSuccess() && fetched != null && fetched.trim().length() != 0) {
            try {
                // A body that is not a JSON object throws here, so the bean keeps success true but
                // has no result code, message or payload.
                JSONObject jsonObject = new JSONObject(fetched);
                JSONObject jsonResult = jsonObject.getJSONObject("Result");

                // Both Result fields are read before either is stored, so a missing ResultMessage
                // leaves the result code unset as well.
                String resultCode = jsonResult.getString("ResultCode");
                String resultMessage = jsonResult.getString("ResultMessage");
                recordBean.setResultCode(resultCode);
                recordBean.setResultMessage(resultMessage);

                // A result code of "N" in any letter case ends parsing with only the flag, result code
                // and result message set, and the payload left as the RecordBean default. getString never
                // returns null, so the null test only guards against a changed accessor.
                if (resultCode == null || resultCode.equalsIgnoreCase("N")) {
                    return recordBean;
                }

                // Contents and its FamilyList are required once the code is not "N"; if either is
                // missing, the exception leaves the result code and message set but no payload.
                JSONObject jsonContent = jsonObject.getJSONObject("Contents");
                JSONArray jsonArray = jsonContent.getJSONArray("FamilyList");

                ArrayList<LibSummary> summaries = new ArrayList<LibSummary>();

                // An empty FamilyList yields an empty list as the payload, which a caller can tell
                // apart from the unset payload of a failed parse.
                for (int idx = 0; idx < jsonArray.length(); idx++) {
                    // One element that is not an object throws and discards every summary built so
                    // far, because the payload is only set after the loop.
                    JSONObject jsonRecord = jsonArray.getJSONObject(idx);
                    LibSummary summary = new LibSummary();
                    if (jsonRecord.has("FamilyUserName")) {
                        summary.setUserName(jsonRecord.getString("FamilyUserName"));
                    }
                    if (jsonRecord.has("FamilyIllYn")) {
                        summary.setStatusYn(jsonRecord.getString("FamilyIllYn"));
                    }
                    if (jsonRecord.has("FamilyUserNo")) {
                        summary.setUserNo(jsonRecord.getString("FamilyUserNo"));
                    }
                    if (jsonRecord.has("FamilyIllCount")) {
                        summary.setStatusCount(jsonRecord.getString("FamilyIllCount"));
                    }
                    summaries.add(summary);
                }
                // Stored only once the whole array has been mapped, so the payload is either the
                // complete list or never assigned.
                recordBean.setPayload(summaries);
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }

        // Reached on HTTP failure, a blank body, a parse error or full success; the flag, code and
        // payload must be read together to tell these apart.
        return recordBean;
    }


    /**
     * Builds the menu list from a JSON literal instead of the network, then maps each object to a
     * ContactRecord in the literal's order. The first four descriptions come from string resources
     * spliced in without escaping, so that text must not contain a double quote or backslash, or
     * the array fails to parse and the method returns an empty list.
     */
    public static ArrayList<ContactRecord> loadMenus(Context context) {
        // The opening bracket starts here; the separating comma sits at the end of each line up to
        // the ILL_LIB_LOAN_STATE entry and at the start of each later line, so an added or moved
        // entry must keep exactly one comma between neighbours.
        String base = "[{\"MenuId\":\"LIB_INFO\", \"MenuName\":\"도서관정보\",\"MenuIconName\":\"btn_quick_plus_info_main\", \"MenuIconNameQuick\":\"btn_quick_plus_info\", \"MenuFavorite\":\"Y\", \"MenuUseParents\":\"1\", \"MenuDescription\":\""+context.getResources().getString(R.string.info_lib_info)+"\"},";
        base += "{\"MenuId\":\"LIB_NEW_BOOK\", \"MenuName\":\"신착도서\",\"MenuIconName\":\"btn_quick_lib_new_main\", \"MenuIconNameQuick\":\"btn_quick_lib_new\", \"MenuFavorite\":\"Y\", \"MenuUseParents\":\"1\", \"MenuDescription\":\""+context.getResources().getString(R.string.info_new_book)+"\"},";
        base += "{\"MenuId\":\"LIB_LOAN_BEST\", \"MenuName\":\"대출베스트\",\"MenuIconName\":\"btn_quick_lib_best_main\", \"MenuIconNameQuick\":\"btn_quick_lib_best\", \"MenuFavorite\":\"Y\", \"MenuUseParents\":\"1\", \"MenuDescription\":\""+context.getResources().getString(R.string.info_best_book)+"\"},";
        base += "{\"MenuId\":\"BOOK_FURNISH_HOPE\", \"MenuName\":\"희망 도서 신청\",\"MenuIconName\":\"btn_quick_plus_wish_main\", \"MenuIconNameQuick\":\"btn_quick_plus_wish\", \"MenuFavorite\":\"Y\", \"MenuUseParents\":\"1\", \"MenuDescription\":\""+context.getResources().getString(R.string.info_wish_apply)+"\"},";
        // From here on, descriptions are literal text rather than resources, so they do not follow
        // the device language the way the first four do.
        base += "{\"MenuId\":\"ILL_TRANS_STATE\", \"MenuName\":\"타관대출현황\",\"MenuIconName\":\"btn_quick_my_ill_main\", \"MenuIconNameQuick\":\"btn_quick_my_ill\", \"MenuFavorite\":\"N\", \"MenuUseParents\":\"2\", \"MenuDescription\":\"타관대출현황\"},";
        base += "{\"MenuId\":\"LIB_LOAN_STATE\", \"MenuName\":\"대출조회\n및 연기\",\"MenuIconName\":\"btn_quick_my_book_loan_main\", \"MenuIconNameQuick\":\"btn_quick_my_book_loan\", \"MenuFavorite\":\"Y\", \"MenuUseParents\":\"2\", \"MenuDescription\":\"대출현황\"},";
        base += "{\"MenuId\":\"LIB_RESERVE_STATE\", \"MenuName\":\"예약현황\",\"MenuIconName\":\"btn_quick_my_reserve_main\", \"MenuIconNameQuick\":\"btn_quick_my_reserve\", \"MenuFavorite\":\"Y\", \"MenuUseParents\":\"2\", \"MenuDescription\":\"예약현황\"},";
        base += "{\"MenuId\":\"LIB_FAVORITE_BOOK\", \"MenuName\":\"관심도서목록\",\"MenuIconName\":\"btn_favorite_on\", \"MenuIconNameQuick\":\"btn_favorite\", \"MenuFavorite\":\"Y\", \"MenuUseParents\":\"2\", \"MenuDescription\":\"관심도서목록\"},";
        base += "{\"MenuId\":\"FURNISH_HOPE_STATE\", \"MenuName\":\"비치희망\n도서상태\",\"MenuIconName\":\"btn_quick_my_wish_state_main\", \"MenuIconNameQuick\":\"btn_quick_my_wish_state\", \"MenuFavorite\":\"N\", \"MenuUseParents\":\"2\", \"MenuDescription\":\"비치희망도서상태\"},";
        base += "{\"MenuId\":\"ILL_LIB_LOAN_STATE\", \"MenuName\":\"책이음\n대출조회\",\"MenuIconName\":\"btn_quick_my_book_loan_main\", \"MenuIconNameQuick\":\"btn_quick_my_book_loan\", \"MenuFavorite\":\"N\", \"MenuUseParents\":\"2\", \"MenuDescription\":\"책이음대출현황\"}";
        base += ",{\"MenuId\":\"MANLESS_RESERVE_STATE\", \"MenuName\":\"무인예약현황\",\"MenuIconName\":\"btn_quick_my_unman_reserve_main\", \"MenuIconNameQuick\":\"btn_quick_my_unman_reserve\", \"MenuFavorite\":\"N\", \"MenuUseParents\":\"2\", \"MenuDescription\":\"무인예약현황\"}";
        base += ",{\"MenuId\":\"LIB_USER_FAVORITES\", \"MenuName\":\"자주가는도서관\",\"MenuIconName\":\"btn_quick_my_favorite_lib_main\", \"MenuIconNameQuick\":\"btn_quick_my_favorite_lib\", \"MenuFavorite\":\"N\", \"MenuUseParents\":\"2\", \"MenuDescription\":\"자주가는도서관\"}";
        base += ",{\"MenuId\":\"SMALL_LIB_INFO\", \"MenuName\":\"작은도서관정보\",\"MenuIconName\":\"btn_quick_plus_small_info_main\", \"MenuIconNameQuick\":\"btn_quick_plus_small_info\", \"MenuFavorite\":\"N\", \"MenuUseParents\":\"1\", \"MenuDescription\":\"작은도서관정보\"}";
        base += ",{\"MenuId\":\"READING_ROOM_STATE\", \"MenuName\":\"열람실 좌석\",\"MenuIconName\":\"btn_quick_plus_reading_room_main\", \"MenuIconNameQuick\":\"btn_quick_plus_reading_room\", \"MenuFavorite\":\"N\", \"MenuUseParents\":\"1\", \"MenuDescription\":\"열람실 좌석\"}";
        base += ",{\"MenuId\":\"LIB_NOTICE\", \"MenuName\":\"공지사항\",\"MenuIconName\":\"btn_quick_plus_notice_main\", \"MenuIconNameQuick\":\"btn_quick_plus_notice\", \"MenuFavorite\":\"N\", \"MenuUseParents\":\"1\", \"MenuDescription\":\"공지사항\"}";
        base += ",{\"MenuId\":\"RECOMMEND_BOOK\", \"MenuName\":\"추천도서\",\"MenuIconName\":\"btn_quick_plus_recommend_main\", \"MenuIconNameQuick\":\"btn_quick_plus_recommend\", \"MenuFavorite\":\"N\", \"MenuUseParents\":\"1\", \"MenuDescription\":\"추천도서\"}";
        base += ",{\"MenuId\":\"ILL_TRANS_USE_GUIDE\", \"MenuName\":\"타관대출\n이용안내\",\"MenuIconName\":\"btn_quick_my_ill_guide_main\", \"MenuIconNameQuick\":\"btn_quick_my_ill_guide\", \"MenuFavorite\":\"N\", \"MenuUseParents\":\"2\", \"MenuDescription\":\"타관대출 이용안내\"}";
        // Closing the array here is what lets the single JSONArray parse below succeed; an
        // unbalanced bracket empties the whole menu.
        base += "]";

        ArrayList<ContactRecord> menus = new ArrayList<ContactRecord>();
        try {
            // The literal is parsed in one step before any record is built, so a syntax error
            // anywhere produces no menus at all rather than a partial list.
            JSONArray jsonArray = new JSONArray(base);
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                JSONObject jsonRecord = jsonArray.getJSONObject(idx);
                ContactRecord record = new ContactRecord();
                // Each entry in the literal carries all seven keys, so these checks only matter if
                // an entry is edited; a dropped key leaves that ContactRecord field at its
                // default.
                if (jsonRecord.has("MenuId")) {
                    record.setMenuId(jsonRecord.getString("MenuId"));
                }
                if (jsonRecord.has("MenuName")) {
                    record.setMenuName(jsonRecord.getString("MenuName"));
                }
                if (jsonRecord.has("MenuIconName")) {
                    record.setMenuIconName(jsonRecord.getString("MenuIconName"));
                }
                if (jsonRecord.has("MenuIconNameQuick")) {
                    record.setMenuIconNameQuick(jsonRecord.getString("MenuIconNameQuick"));
                }
                if (jsonRecord.has("MenuUseParents")) {
                    record.setMenuUseParents(jsonRecord.getString("MenuUseParents"));
                }
                if (jsonRecord.has("MenuFavorite")) {
                    record.setMenuFavorite(jsonRecord.getString("MenuFavorite"));
                }
                if (jsonRecord.has("MenuDescription")) {
                    record.setMenuDescription(jsonRecord.getString("MenuDescription"));
                }
                menus.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return menus;
    }

    /**
     * Same flow as the family ill-status parser, but maps the reservation keys into the same
     * LibSummary status fields and also fills the two reservable fields. Since both parsers share
     * statusYn and statusCount, a consumer must know which method produced a summary to read those
     * values correctly.
     */
    public static RecordBean parseFamilyReserveStatus(String url) {
        RecordBean recordBean = new RecordBean();

        HttpFetcher fetcher = new HttpFetcher();
        String fetched = fetcher.fetch(url);
        recordBean.setSuccess(fetcher.isSuccess());
        if (fetcher.isSuccess() && fetched != null && fetched.trim().length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(fetched);
                JSONObject jsonResult = jsonObject.getJSONObject("Result");

                String resultCode = jsonResult.getString("ResultCode");
                String resultMessage = jsonResult.getString("ResultMessage");
                recordBean.setResultCode(resultCode);
                recordBean.setResultMessage(resultMessage);

                // As in the ill-status parser, an "N" code returns before Contents is touched,
                // leaving the payload unset.
                if (resultCode == null || resultCode.equalsIgnoreCase("N")) {
                    return recordBean;
                }

                JSONObject jsonContent = jsonObject.getJSONObject("Contents");
                JSONArray jsonArray = jsonContent.getJSONArray("FamilyList");

                ArrayList<LibSummary> summaries = new ArrayList<LibSummary>();
                for (int idx = 0; idx < jsonArray.length(); idx++) {
                    JSONObject jsonRecord = jsonArray.getJSONObject(idx);
                    LibSummary summary = new LibSummary();
                    if (jsonRecord.has("FamilyUserName")) {
                        summary.setUserName(jsonRecord.getString("FamilyUserName"));
                    }
                    if (jsonRecord.has("FamilyReservYn")) {
                        summary.setStatusYn(jsonRecord.getString("FamilyReservYn"));
                    }
                    if (jsonRecord.has("FamilyUserNo")) {
                        summary.setUserNo(jsonRecord.getString("FamilyUserNo"));
                    }
                    if (jsonRecord.has("FamilyReservCount")) {
                        summary.setStatusCount(jsonRecord.getString("FamilyReservCount"));
                    }
                    // These two keys are read only by this parser, so summaries from the
                    // ill-status parser keep their reservable fields at defaults.
                    if (jsonRecord.has("ReservableCount")) {
                        summary.setReservableCount(jsonRecord.getString("ReservableCount"));
                    }
                    if (jsonRecord.has("ReservableYn")) {
                        summary.setReservableYn(jsonRecord.getString("ReservableYn"));
                    }
                    summaries.add(summary);
                }
                // Set only after every entry is mapped, so one bad element leaves the payload
                // unset rather than partial.
                recordBean.setPayload(summaries);

            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }

        return recordBean;
    }

    /**
     * Fetches the library list and maps each LibraryInfoList entry to a LibRecord, with
     * coordinates kept as the server's strings and LibrarySeatURL stored through setUrlDigital.
     * After the list, it copies CurrentAppVersion into the bean's extra field when Contents has
     * that key.
     */
    public static RecordBean parseLibraryList(String url) {
        RecordBean recordBean = new RecordBean();

        HttpFetcher fetcher = new HttpFetcher();
        String fetched = fetcher.fetch(url);
        recordBean.setSuccess(fetcher.isSuccess());
        if (fetcher.isSuccess() && fetched != null && fetched.trim().length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(fetched);
                JSONObject jsonResult = jsonObject.getJSONObject("Result");

                String resultCode = jsonResult.getString("ResultCode");
                String resultMessage = jsonResult.getString("ResultMessage");
                recordBean.setResultCode(resultCode);
                recordBean.setResultMessage(resultMessage);

                if (resultCode == null || resultCode.equalsIgnoreCase("N")) {
                    return recordBean;
                }

                JSONObject jsonContent = jsonObject.getJSONObject("Contents");
                // The key name differs from the family parsers, so this method cannot share their
                // Contents handling without a parameter for the array name.
                JSONArray jsonArray = jsonContent.getJSONArray("LibraryInfoList");

                ArrayList<LibRecord> libRecords = new ArrayList<LibRecord>();
                for (int idx = 0; idx < jsonArray.length(); idx++) {
                    JSONObject jsonRecord = jsonArray.getJSONObject(idx);
                    LibRecord record = new LibRecord();
                    if (jsonRecord.has("LibraryCode")) {
                        record.setLibCode(jsonRecord.getString("LibraryCode"));
                    }
                    if (jsonRecord.has("LibraryName")) {
                        record.setLibName(jsonRecord.getString("LibraryName"));
                    }
                    // The sort number is stored as a string, so any ordering done with it must
                    // convert it first; comparing the strings directly would put "10" before "2".
                    if (jsonRecord.has("LibrarySortNo")) {
                        record.setSortNo(jsonRecord.getString("LibrarySortNo"));
                    }
                    if (jsonRecord.has("LibraryLatitude")) {
                        record.setLatitude(jsonRecord.getString("LibraryLatitude"));
                    }
                    if (jsonRecord.has("LibraryLongitude")) {
                        record.setLongitude(jsonRecord.getString("LibraryLongitude"));
                    }
                    if (jsonRecord.has("LibraryNoticeURL")) {
                        record.setUrlNotice(jsonRecord.getString("LibraryNoticeURL"));
                    }
                    if (jsonRecord.has("LibrarySeatURL")) {
                        record.setUrlDigital(jsonRecord.getString("LibrarySeatURL"));
                    }
                    libRecords.add(record);
                }
                recordBean.setPayload(libRecords);
                // Read only after the list has mapped cleanly, so a list parse error also leaves
                // the extra value unset, and a response without the key leaves it at its default.
                if (jsonContent.has("CurrentAppVersion")) {
                    recordBean.setExtra(jsonContent.getString("CurrentAppVersion"));
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return recordBean;
    }

    /**
     * Reads only the Result block and ignores Contents, so it suits endpoints whose answer is just
     * a code and message. There is no "N" early return because nothing follows the two reads; the
     * code is stored whatever its value.
     */
    public static RecordBean parseResultOnly(String url) {
        RecordBean recordBean = new RecordBean();

        HttpFetcher fetcher = new HttpFetcher();
        String fetched = fetcher.fetch(url);
        recordBean.setSuccess(fetcher.isSuccess());
        if (fetcher.isSuccess() && fetched != null && fetched.trim().length() != 0) {
            try {
                JSONObject jsonObject = new JSONObject(fetched);
                JSONObject jsonResult = jsonObject.getJSONObject("Result");

                String resultCode = jsonResult.getString("ResultCode");
                String resultMessage = jsonResult.getString("ResultMessage");
                recordBean.setResultCode(resultCode);
                // A body missing either Result field throws before this point, leaving the bean
                // with only its success flag set.
                recordBean.setResultMessage(resultMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return recordBean;
    }
}
