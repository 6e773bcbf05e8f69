/*
 * Maps a state keyword to the screen it opens. Most branches clear the fragment back stack and
 * show one fragment through FragmentNavigator. One branch launches the web view activity, and one
 * runs a background check before opening a screen. Several branches first need a selected library
 * code or a stored certification flag, and show an alert or login dialog instead when it is
 * missing. A static idle flag makes calls that arrive while a branch is running get dropped, and
 * each return path sets it back.
 */
package eco.changwon.ulibrary.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import app.common.AppUtil;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.activity.mylibrary.fragment.FavoriteBookFragment;
import eco.changwon.ulibrary.activity.mylibrary.fragment.MyLibraryFragment;
import eco.changwon.ulibrary.activity.mylibrary.fragment.MyLibraryTabFragment;
import eco.changwon.ulibrary.activity.mylibrary.fragment.WishStateFragment;
import eco.changwon.ulibrary.activity.plus.book.BookSearchFragment;
import eco.changwon.ulibrary.activity.plus.book.LibInfoFragment;
import eco.changwon.ulibrary.activity.plus.book.LibraryInfoFragment;
import eco.changwon.ulibrary.activity.plus.book.NoticeListFragment;
import eco.changwon.ulibrary.activity.plus.book.RecommendFragment;
import eco.changwon.ulibrary.activity.setting.fragment.QuickMenuSettingFragment;
import eco.changwon.ulibrary.api.LibraryResponseParser;
import eco.changwon.ulibrary.common.web.HomePageWebView;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.fragment.FragmentNavigator;
import eco.changwon.ulibrary.model.RecordBean;

public class StateRouter {

    /**
     * Static, so it is shared by every caller in the process. It is false only while a branch
     * runs, and any call arriving then is ignored rather than queued.
     */
    private static boolean idle = true;

    /**
     * Does nothing for a null state or while the flag is held. An unrecognized state matches no
     * branch and only releases the flag at the end.
     */
    public static void handleState(FragmentActivity inActivity, String inState) {
        if (inState != null && idle) {
            // The flag is taken before any branch runs, so a re-entrant call made while a screen
            // is being opened falls through the guard.
            idle = false;
            if (inState.equals("EBOOK_LOAN_STATE")) {
                // e-book loan state opens no screen
            } else if (inState.equals("READING_ROOM_STATE")) {
                // A null or whitespace-only library code counts as no library selected.
                String libCd = AppUtil.getLibCode(inActivity.getBaseContext());

                if (libCd == null || libCd.trim().length() == 0) {
                    AppUtil.showAlert(inActivity, "", "", "");
                    idle = true;
                    return;
                }
                LibraryDb libraryDb = new LibraryDb(inActivity.getBaseContext());
                // The library row comes from the local database. A missing row or a blank
                // reading-room URL aborts with an alert instead of opening an empty page.
                LibRecord libRecord = libraryDb.getLibraryDetail(libCd);
                if (libRecord == null || libRecord.getReadingRoomUrl() == null || libRecord.getReadingRoomUrl().trim().length() == 0) {
                    AppUtil.showAlert(inActivity, "", "", "");
                    idle = true;
                    return;
                }

                // Opens a separate activity rather than a fragment, so the fragment back stack is
                // left as it was.
                Intent nextIntent = new Intent(inActivity, HomePageWebView.class);
                nextIntent.putExtra("webViewUrl", libRecord.getReadingRoomUrl());
                nextIntent.putExtra("title", "");
                inActivity.startActivity(nextIntent);

            } else if (inState.equals("LIB_LOAN_BEST")) {

                // Null is tested first so trim never runs on null. The code is read again for each
                // test, up to three reads.
                if (AppUtil.getLibCode(inActivity) == null || AppUtil.getLibCode(inActivity).trim().length() == 0 ||
                        AppUtil.getLibCode(inActivity).equals("")) {
                    AppUtil.showAlert(inActivity, "", "우측 상단의 도서관을 선택해 주세요.", "");
                    idle = true;
                    return;
                }
                // The tab index picks the tab by state: LIB_LOAN_STATE 0, LIB_RESERVE_STATE 1,
                // MANLESS_RESERVE_STATE 2, ILL_TRANS_STATE 3, ILL_TRANS_USE_GUIDE 4, LIB_LOAN_BEST
                // 5, LIB_NEW_BOOK 6, ILL_LIB_LOAN_STATE 7.
                showMyLibraryTabs(inActivity, 5, "", "", "");
            } else if (inState.equals("LIB_NEW_BOOK")) {
                if (AppUtil.getLibCode(inActivity) == null || AppUtil.getLibCode(inActivity).trim().length() == 0 ||
                        AppUtil.getLibCode(inActivity).equals("")) {
                    AppUtil.showAlert(inActivity, "", "우측 상단의 도서관을 선택해 주세요.", "");
                    idle = true;
                    return;
                }
                showMyLibraryTabs(inActivity, 6, "", "", "");
            } else if (inState.equals("LIB_RESERVE_STATE")) {
                LibraryDb libraryDb = new LibraryDb(inActivity.getBaseContext());
                // The flag passes when it is "Y" or "y". Null or any other value shows the login
                // dialog instead.
                String certifyYn = libraryDb.getCertifyYn();

                if (certifyYn != null && certifyYn.equalsIgnoreCase("y")) {
                    showMyLibraryTabs(inActivity, 1, "", "", "");
                } else {
                    AppUtil.showLoginConfirmDialog(inActivity);
                    // Early returns skip the release at the end of the method, so each one must
                    // reset the flag itself. Otherwise the static flag stays false and every later
                    // call is ignored.
                    idle = true;
                    return;
                }

            } else if (inState.equals("MANLESS_RESERVE_STATE")) {
                LibraryDb libraryDb = new LibraryDb(inActivity.getBaseContext());
                String certifyYn = libraryDb.getCertifyYn();

                if (certifyYn != null && certifyYn.equalsIgnoreCase("y")) {
                    showMyLibraryTabs(inActivity, 2, "", "", "");
                } else {
                    AppUtil.showLoginConfirmDialog(inActivity);
                    idle = true;
                    return;
                }
            } else if (inState.equals("QUICK_MENU_SETTING")) {
                LibraryDb libraryDb = new LibraryDb(inActivity.getBaseContext());
                String certifyYn = libraryDb.getCertifyYn();

                if (certifyYn != null && certifyYn.equalsIgnoreCase("y")) {
                    BaseContentFragment nextFragment = new QuickMenuSettingFragment();
                    FragmentNavigator.resetAndShowFragment(inActivity, nextFragment, "빠른메뉴설정");
                } else {
                    AppUtil.showLoginConfirmDialog(inActivity);
                    idle = true;
                    return;
                }
            } else if (inState.equals("ILL_TRANS_STATE")) {
                LibraryDb libraryDb = new LibraryDb(inActivity.getBaseContext());
                String certifyYn = libraryDb.getCertifyYn();

                if (certifyYn != null && certifyYn.equalsIgnoreCase("y")) {
                    showMyLibraryTabs(inActivity, 3, "", "", "");
                } else {
                    AppUtil.showLoginConfirmDialog(inActivity);
                    idle = true;
                    return;
                }
            } else if (inState.equals("LIB_LOAN_STATE")) {
                LibraryDb libraryDb = new LibraryDb(inActivity.getBaseContext());
                String certifyYn = libraryDb.getCertifyYn();

                if (certifyYn != null && certifyYn.equalsIgnoreCase("y")) {
                    showMyLibraryTabs(inActivity, 0, "", "", "");
                } else {
                    AppUtil.showLoginConfirmDialog(inActivity);
                    idle = true;
                    return;
                }

            } else if (inState.equals("FURNISH_HOPE_STATE")) {
                LibraryDb libraryDb = new LibraryDb(inActivity.getBaseContext());
                String certifyYn = libraryDb.getCertifyYn();

                if (certifyYn != null && certifyYn.equalsIgnoreCase("y")) {
                    BaseContentFragment nextFragment = new WishStateFragment();
                    String nextTag = "비치희망도서상태";
                    FragmentNavigator.resetAndShowFragment(inActivity, nextFragment, nextTag);
                } else {
                    AppUtil.showLoginConfirmDialog(inActivity);
                    idle = true;
                    return;
                }
            } else if (inState.equals("ILL_LIB_LOAN_STATE")) {
                LibraryDb libraryDb = new LibraryDb(inActivity.getBaseContext());
                String certifyYn = libraryDb.getCertifyYn();

                if (certifyYn != null && certifyYn.equalsIgnoreCase("y")) {
                    showMyLibraryTabs(inActivity, 7, "", "", "");
                } else {
                    AppUtil.showLoginConfirmDialog(inActivity);
                    idle = true;
                    return;
                }
            } else if (inState.equals("LIB_INFO")) {
                // LIB_INFO and LIB_NOTICE need a selected library but no login.
                if (AppUtil.getLibCode(inActivity) == null || AppUtil.getLibCode(inActivity).trim().length() == 0 || AppUtil.getLibCode(inActivity).equals("")) {
                    AppUtil.showAlert(inActivity, "", "우측 상단의 도서관을 선택해 주세요.", "");
                    idle = true;
                    return;
                }

                BaseContentFragment nextFragment = new LibraryInfoFragment();
                FragmentNavigator.resetAndShowFragment(inActivity, nextFragment, "");
            } else if (inState.equals("SMALL_LIB_INFO")) {

                // No library or login check for this state, nor for RECOMMEND_BOOK and
                // LIB_FAVORITE_BOOK.
                BaseContentFragment nextFragment = new LibInfoFragment();
                String nextTag = "작은도서관정보";
                FragmentNavigator.resetAndShowFragment(inActivity, nextFragment, nextTag);

            } else if (inState.equals("BOOK_FURNISH_HOPE")) {
                // execute returns at once, so the flag is released before the check finishes. The
                // screen change happens later in onPostExecute.
                new ReadingRoomRegisterTask(inActivity).execute();
            } else if (inState.equals("LIB_USER_FAVORITES")) {
                LibraryDb libraryDb = new LibraryDb(inActivity.getBaseContext());

                String certifyYn = libraryDb.getCertifyYn();

                if (certifyYn != null && certifyYn.equalsIgnoreCase("y")) {
                    BaseContentFragment nextFragment = new MyLibraryFragment();
                    String nextTag = "자주가는도서관";
                    FragmentNavigator.resetAndShowFragment(inActivity, nextFragment, nextTag);
                } else {
                    AppUtil.showLoginConfirmDialog(inActivity);
                    idle = true;
                    return;
                }
            } else if (inState.equals("ILL_TRANS_USE_GUIDE")) {
                // This tab opens without the login check that the other tab states require.
                showMyLibraryTabs(inActivity, 4, "", "", "");
            } else if (inState.equals("LIB_NOTICE")) {
                if (AppUtil.getLibCode(inActivity) == null || AppUtil.getLibCode(inActivity).trim().length() == 0 || AppUtil.getLibCode(inActivity).equals("")) {
                    AppUtil.showAlert(inActivity, "", "우측 상단의 도서관을 선택해 주세요.", "");
                    idle = true;
                    return;
                }

                BaseContentFragment nextFragment = new NoticeListFragment();
                FragmentNavigator.resetAndShowFragment(inActivity, nextFragment, "");
            } else if (inState.equals("RECOMMEND_BOOK")) {
                BaseContentFragment nextFragment = new RecommendFragment();
                FragmentNavigator.resetAndShowFragment(inActivity, nextFragment, "");
            } else if (inState.equals("LIB_FAVORITE_BOOK")) {
                BaseContentFragment nextFragment = new FavoriteBookFragment();
                String nextTag = "관심도서목록";
                FragmentNavigator.resetAndShowFragment(inActivity, nextFragment, nextTag);
            }

            // Reached by every branch that did not return early, including EBOOK_LOAN_STATE and
            // unrecognized states.
            idle = true;
        }
    }

    /**
     * Shows a spinner, asks the server in the background whether a request can be made, then opens
     * the search screen on success or shows an alert on failure.
     */
    private static class ReadingRoomRegisterTask extends AsyncTask<String, Integer, RecordBean> {
        private FragmentActivity activity = null;
        /**
         * Created in onPreExecute. It stays null if the task never reaches that step.
         */
        private ProgressDialog progressDialog = null;

        public ReadingRoomRegisterTask(FragmentActivity inActivity) {
            activity = inActivity;
        }

        @Override
        protected RecordBean doInBackground(String... inParam) {
            StringBuffer sb = new StringBuffer();
            // The parameters are joined onto the base URL from resources, each with a leading &.
            // The values are not URL-encoded here.
            sb.append(activity.getResources().getString(R.string.url_changwon_web));
            sb.append("&serviceName=MB_05_01_07_SERVICE");
            sb.append("&deviceType=" + activity.getResources().getString(R.string.device_type));
            sb.append("&deviceNumber=" + AppUtil.getDeviceId(activity.getBaseContext()));

            // The result may be null, and onPostExecute treats that as a failure.
            return LibraryResponseParser.parseResultOnly(sb.toString());
        }

        @Override
        protected void onPostExecute(RecordBean inResult) {
            // Runs on the UI thread. Dismissing can throw if the activity window is already gone,
            // and those exceptions are swallowed so the result is still handled.
            if (progressDialog != null) {
                if (progressDialog.isShowing() && !isCancelled()) {
                    try {
                        progressDialog.dismiss();
                    } catch (WindowManager.BadTokenException e) {
                    } catch (IllegalArgumentException e) {
                    }
                }
            }

            // Success needs a result code equal to "Y", ignoring case. A null result or a null
            // code takes the failure branch.
            if (inResult == null || inResult.getResultCode() == null || !inResult.getResultCode().equalsIgnoreCase("Y")) {
                String msg = "";
                // A non-blank server message is shown as given; otherwise a fixed fallback message
                // is used.
                if (inResult == null || inResult.getResultMessage() == null || inResult.getResultMessage().trim().length() == 0) {
                    msg = "희망도서 신청을 할 수 없습니다.";
                } else {
                    msg = inResult.getResultMessage();
                }

                AppUtil.showAlert(activity, "", msg, "");
            } else {
                // On success, the whole back stack is replaced by the search fragment, as in the
                // other routes.
                BookSearchFragment nextFragment = new BookSearchFragment();
                String nextTag = "비치희망도서신청";
                FragmentNavigator.resetAndShowFragment(activity, nextFragment, nextTag);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. The spinner cannot be cancelled, so it
            // blocks input until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("희망도서 신청 가능 여부 확인 중입니다.");
            progressDialog.setCancelable(false);
            // show can fail when the activity window is gone. The exception is ignored and the
            // request still runs.
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * The tag is used as both the fragment tag and the back-stack entry name. Every caller in this
     * class passes empty strings for the tag and both titles.
     */
    private static void showMyLibraryTabs(FragmentActivity inActivity, int tabType, String tag, String firstTitle, String secondTitle) {
        MyLibraryTabFragment nextFragment = new MyLibraryTabFragment(tabType, firstTitle, secondTitle);
        FragmentNavigator.resetAndShowFragment(inActivity, nextFragment, tag);
    }
}
