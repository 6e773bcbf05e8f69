/*
 * Runs a patron login form and a catalog search box on one screen. onCreate wires the views to one
 * shared click listener. If LibraryDb reports an earlier certification of "Y", it prefills the
 * name and number fields and shows the logout state. A login goes from logIn to LoginTask, which
 * builds a service URL in the background and parses the reply. On an accepted reply, onPostExecute
 * stores the user info, library list and favorites, then opens LibMainActivity. The idle flag is
 * shared by the listener, logIn and the task so that only one request runs at a time; loggedIn
 * decides whether the login button logs in or asks to log out.
 */
package eco.changwon.ulibrary.activity.setting.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.LibMainActivity;
import eco.changwon.ulibrary.activity.lib.bestbooks.BookSearchFragment;
import eco.changwon.ulibrary.activity.lib.bestbooks.BookSearchFragment2;
import eco.changwon.ulibrary.activity.lib.model.LibLocation;
import eco.changwon.ulibrary.activity.lib.parser.ResponseParser;
import eco.changwon.ulibrary.activity.popup.push.PopupUtils;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.fragment.FragmentNavigator;
import eco.changwon.ulibrary.model.RecordBean;
import app.common.AppUtil;

import java.util.ArrayList;

/**
 * 로그인 및 소장자료검색 화면
 *
 */
public class SettingsLoginActivity extends MainActivity {

    /**
     * Created again in each LoginTask.onPreExecute and dismissed in onPostExecute. It stays null
     * until the first login attempt.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Read in onCreate for the certification flag and written by LoginTask after an accepted
     * reply.
     */
    private LibraryDb loginStore = null;

    private EditText userNameInput = null;
    private EditText userNoInput = null;
    private ImageView autoLoginImage = null;
    private Button loginButton = null;
    private Button titleLibraryButton = null;
    private Button optionButton = null;

    private EditText searchInput = null;

    /**
     * Set from the stored certification in onCreate or after a successful login, and cleared by
     * logout. The btnLogin click reads it to choose between the logout prompt and a new login.
     */
    private boolean loggedIn = false;   // name, userno가 유효할 때만 true
    /**
     * True whenever no LoginTask is between onPreExecute and onPostExecute/onCancelled.
     */
    private boolean idle = true;

    /**
     * Holds the chosen option index as a string "0".."3", matching the item positions in
     * selectSearchOption. Both search fragments receive it; "0" matches the initial option text
     * "전체".
     */
    private String searchType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_fragment_login);
        initViews();

        this.searchInput = (EditText) findViewById(R.id.editSearch);
        this.optionButton = (Button) findViewById(R.id.btnOption);

        this.loginStore = new LibraryDb(getBaseContext());
        this.userNameInput = (EditText) findViewById(R.id.editUserName);
        this.userNoInput = (EditText) findViewById(R.id.editUserNo);
        this.autoLoginImage = (ImageView) findViewById(R.id.imageAutoLogin);
        this.loginButton = (Button) findViewById(R.id.btnLogin);
        this.titleLibraryButton = (Button) findViewById(R.id.btnMyLibrary);

        this.autoLoginImage.setOnClickListener(viewClickListener);
        this.loginButton.setOnClickListener(viewClickListener);

        // Auto-login starts selected and is overwritten below only when the stored certification
        // is "Y".
        this.autoLoginImage.setSelected(true);

        findViewById(R.id.btnSearch).setOnClickListener(viewClickListener);
        findViewById(R.id.btnSearchIll).setOnClickListener(viewClickListener);
        this.optionButton.setOnClickListener(viewClickListener);
        this.optionButton.setText("전체");

        // IME actions may arrive with a null KeyEvent, hence the null check before getKeyCode.
        // Returning true consumes the action, so Done or Enter runs a holdings search and nothing
        // else.
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    searchBooks("0");
                    return true;
                }
                return false;
            }
        });

        // Submitting from the number field, the last field of the form, starts the login directly,
        // with the same Done/Enter handling as the search box.
        this.userNoInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    logIn();
                    return true;
                }
                return false;
            }
        });

        // The flag is compared case-insensitively. Null or any value other than "Y" leaves the
        // fields empty and the login button in its default state.
        String certifyYn = loginStore.getCertifyYn();

        if (certifyYn != null && certifyYn.equalsIgnoreCase("Y")) {
            // 인증정보를 가져옴
            String saveUserName = AppUtil.getUserName(getBaseContext());
            String saveUserNo = AppUtil.getUserNo(getBaseContext());
            // The auto-login selection is restored from the flag a successful login writes.
            String changwon_autologin = AppUtil.getPreference(getBaseContext(), getResources().getString(R.string.auto_login));
            this.userNameInput.setText(saveUserName);
            this.userNoInput.setText(saveUserNo);
            if (changwon_autologin != null && changwon_autologin.equalsIgnoreCase("Y")) {
                this.autoLoginImage.setSelected(true);
            } else {
                this.autoLoginImage.setSelected(false);
            }
            // 이전 인증상태가 Y 면 자동으로 로그인되었다면
            this.loggedIn = true;
            this.loginButton.setContentDescription("로그아웃하기");
            this.loginButton.setBackgroundResource(R.drawable.bu_logout);
        }
    }

    /**
     * searchKind "1" opens the integrated search; any other value, null included, opens the
     * holdings search. An empty or whitespace-only query shows an alert and returns before any
     * navigation.
     */
    private void searchBooks(String searchKind) {

        String libCode = null;

        BaseContentFragment fragment = null;
        String title = "";

        String searchWord = this.searchInput.getText().toString().trim();
        if (searchWord.length() == 0) {
            AppUtil.showAlert(this, "알림", "검색어를 입력하세요.", "확인");
            return;
        }

        if (searchKind != null && searchKind.equals("1")) {
            fragment = new BookSearchFragment2("1", searchWord, searchType);
            title = "통합검색";
        } else {
            Button myLibraryButton = (Button) findViewById(R.id.btnMyLibrary);
            libCode = AppUtil.getLibCode(getBaseContext());
            // When the library title button reads "전체", the stored library code is replaced by
            // "ALL" so the holdings search spans every library. After logout the button is reset
            // to "전체", so the empty stored code is not used.
            if (myLibraryButton.getText().equals("전체")) {
                libCode = "ALL";
            }
            // 소장 도서정보 검색하기
            fragment = new BookSearchFragment(libCode, searchWord, searchType, false, false);
            title = "도서검색";
        }

        // Replaces the current content with the chosen fragment, then hides the keyboard using the
        // search field's window token.
        FragmentNavigator.resetAndShowFragment(this, fragment, title);
        // HIDE KEYBOARD
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

    }

    /**
     * 창원전자 도서관 인증
     **/
    private void logIn() {

        // Prevents starting a second request while one is in flight; idle is cleared in
        // onPreExecute and restored in onPostExecute or onCancelled.
        if (!idle) {
            return;
        }

        // Both values are trimmed, so input made only of spaces counts as empty.
        String userName = this.userNameInput.getText().toString().trim();    // 이름
        String userNo = this.userNoInput.getText().toString().trim();        // 대출번호

        // The auto-login choice is read at submit time and sent to the task as "Y" or "N" along
        // with the name and number.
        boolean isAutoLogin = this.autoLoginImage.isSelected();

        // The name is checked first, so when both fields are empty only the name alert appears.
        if (userName.length() == 0) {
            AppUtil.showAlert(this, "알림", "이름을 입력하세요.", "확인");
            return;
        } else if (userNo.length() == 0) {
            AppUtil.showAlert(this, "알림", "대출자번호를 입력하세요.", "확인");
            return;
        }

        String autoLogin_use = "N";
        if (isAutoLogin) autoLogin_use = "Y";

        // 인증메소드 호출
        new LoginTask().execute(userName, userNo, autoLogin_use);
    }

    /**
     * 도서검색 옵션버튼. 도서명, 저자, 출판사 검색옵션을 선택한다.
     **/
    private void selectSearchOption() {

        // The item order defines the codes: index 0..3 becomes searchType "0".."3".
        final CharSequence[] items = {"전체", "도서명", "저자", "출판사"};

        // With a null or blank searchType, checkedItem stays -1 and no item is preselected.
        // Otherwise it is the parsed index; for example, "2" preselects 저자.
        int checkedItem = -1;

        if (searchType != null) {
            if (searchType.trim().length() != 0) {
                checkedItem = Integer.parseInt(searchType);
            }
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("검색 옵션을 선택하세요");
        dialog.setSingleChoiceItems(items, checkedItem,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes on the first tap because it has no confirm button.
                        dialog.dismiss();

                        String tagType = "";
                        if (which == 0) {
                            optionButton.setText("전체");
                            tagType = "0";
                            optionButton.setTag(tagType);
                        } else if (which == 1) {
                            optionButton.setText("도서명");
                            tagType = "1";
                            optionButton.setTag(tagType);
                        } else if (which == 2) {
                            optionButton.setText("저자");
                            tagType = "2";
                            optionButton.setTag(tagType);
                        } else {
                            optionButton.setText("출판사");
                            tagType = "3";
                            optionButton.setTag(tagType);
                        }
                        // Updated last, so the next search and the next opening of this dialog
                        // both see the new choice.
                        searchType = tagType;
                    }
                });

        dialog.create();
        dialog.show();
    }

    /**
     * Asks before logging out. A BadTokenException, raised if the activity window is no longer
     * valid, is caught and no dialog appears.
     */
    private void confirmLogout() {

        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("알림");
            dialog.setMessage("로그아웃 하시겠습니까?");
            dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // 저장된 값을 클리어한다.
                    LibraryDb libraryDb = new LibraryDb(getBaseContext());
                    libraryDb.clearUserInfo();
                    AppUtil.setPreference(SettingsLoginActivity.this, getString(R.string.lib_code), "");
                    // 로그인 인증상태를 풀어 놓는다.
                    loggedIn = false;
                    userNameInput.setText("");
                    userNoInput.setText("");
                    loginButton.setContentDescription("로그인하기");
                    loginButton.setBackgroundResource(R.drawable.bu_login);
                    titleLibraryButton.setText("전체");

                    AppUtil.showAlert(SettingsLoginActivity.this, "알림", "로그아웃되었습니다.", "확인");
                }
            });
            dialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.create();
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Takes name, number and auto-login flag as parameters and produces the parsed RecordBean. The
     * three fields keep the inputs so that onPostExecute can save them on the UI thread.
     */
    private class LoginTask extends AsyncTask<String, Integer, RecordBean> {
        private String userName = null;
        private String userNo = null;
        private String autoLogin = null;
        /**
         * Becomes true only once the payload has been cast and saved; the second result block in
         * onPostExecute reads it to choose between the logout state and an error alert.
         */
        private boolean loginSuccessful = false;

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected RecordBean doInBackground(String... params) {
            RecordBean record = null;
            try {
                // A parameter count other than three skips the request, and the null result leads
                // to the communication-error alert.
                if (params.length == 3) {
                    // String[] 0:userName 1:userNo 2:autoLogin
                    userName = params[0];
                    userNo = params[1];
                    autoLogin = params[2];
                    if (userName == null || userName == null) {
                        return null;
                    }
                    // URL-encodes both values so that non-ASCII names and reserved characters
                    // reach the server as query values.
                    String encodedName = AppUtil.urlEncode(userName);
                    String encodedNo = AppUtil.urlEncode(userNo);

                    // 웹서버 통신 (MB_03_01_01_SERVICE)
                    StringBuffer buf = new StringBuffer();
                    buf.append(getResources().getString(R.string.url_changwon_web));
                    buf.append("serviceName=MB_03_01_01_SERVICE");
                    buf.append("&" + "libUserNo=" + encodedNo);
                    buf.append("&" + "libUserName=" + encodedName);
                    buf.append("&" + "autoLoginYn=" + autoLogin);
                    buf.append("&" + "deviceType=" + getResources().getString(R.string.device_type));
                    String url = buf.toString();

                    // Any exception from building or parsing is printed and the method returns
                    // null, which onPostExecute treats as a communication failure.
                    record = ResponseParser.parseEbookAndFavorites(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return record;
        }

        @Override
        protected void onCancelled() {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so idle must be
            // restored here or no further login could start.
            super.onCancelled();
            idle = true;
        }

        @Override
        protected void onPostExecute(final RecordBean result) {
            // Dismisses only a showing dialog of a task that was not cancelled. Exceptions from a
            // window that has gone away are swallowed.
            if (progressDialog != null) {
                if (progressDialog.isShowing() && !this.isCancelled()) {
                    try {
                        progressDialog.dismiss();
                    } catch (WindowManager.BadTokenException e) {
                    } catch (IllegalArgumentException e) {
                    }
                }
            }

            // Accepts result codes "Y" or "A", case-insensitively, when a payload is present. The
            // payload is cast to LibLocation and the certification is stored as "Y". The
            // auto-login choice goes to a separate preference, which onCreate reads back.
            if (result != null && result.getResultCode() != null &&
                    (result.getResultCode().equalsIgnoreCase("Y") || result.getResultCode().equalsIgnoreCase("A"))
                    && result.getPayload() != null) {
                // 이름, 대출자번호와 로그인 정보를 저장한다.
                LibLocation libLoc = (LibLocation) result.getPayload();
                if (libLoc != null) {
                    loginStore.saveUserInfo(SettingsLoginActivity.this, userName, userNo, libLoc.getUserNo(), libLoc.getEbookId(), libLoc.getEbookPw(), "Y");
                    AppUtil.setPreference(getBaseContext(), getResources().getString(R.string.auto_login), autoLogin);
                    loginSuccessful = true;
                }
                // 클라이언트 DB에 저장한다.
                // 소장리스트
                ArrayList list = (ArrayList) result.getExtra();
                loginStore.saveUserLibs(list);

                // 도서리스트
                ArrayList favoriteBookList = (ArrayList) result.getContent();
                loginStore.saveFavorites(favoriteBookList);

                // Opens the main window on menu 0 with no animation and finishes this screen.
                // overridePendingTransition(0, 0) also suppresses the exit animation.
                Intent intent = new Intent()
                        .setClass(getApplication(), LibMainActivity.class);
                intent.putExtra("isMainWindow", true);
                intent.putExtra("menuNum", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                SettingsLoginActivity.this.overridePendingTransition(0, 0);
            }

            // A null result from a failed request always lands in the
            // communication-error branch; a non-Y/A code shows the server message, or a default
            // when it is empty.
            if (result != null && result.isSuccess()) {
                // A "Y"/"A" reply with a payload either shows the logout state, once
                // loginSuccessful is set, or alerts about bad data. The same code without a
                // payload shows nothing.
                if (result.getResultCode() != null && (result.getResultCode().equalsIgnoreCase("Y") || result.getResultCode().equalsIgnoreCase("A"))) {
                    if (result.getPayload() != null) {
                        if (loginSuccessful) {
                            PopupUtils.closePopup(SettingsLoginActivity.this);// 팝업창을 닫기위해서..
                            loginButton.setContentDescription("로그아웃하기");
                            loginButton.setBackgroundResource(R.drawable.bu_logout);
                            loggedIn = true;
                        } else {
                            AppUtil.showAlert(SettingsLoginActivity.this, "알림", "데이터가 올바르지 않습니다.", "확인");
                        }
                    }
                } else {
                    // Falls back to the default text when the server message is null or empty.
                    String errMsg = "인증 되지 않았습니다.";
                    if (result.getResultMessage() != null && result.getResultMessage().length() != 0) {
                        errMsg = result.getResultMessage();
                    }
                    AppUtil.showAlert(SettingsLoginActivity.this, "알림", errMsg, "확인");
                }
            } else {
                String errMsg = getResources().getString(R.string.msg_can_not_communication);
                AppUtil.showAlert(SettingsLoginActivity.this, "알림", errMsg, "확인");
            }
            // Reset unconditionally so another login attempt is possible after any outcome; a
            // cancelled task resets it in onCancelled.
            idle = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // idle blocks a second LoginTask from logIn and stops the auto-login
            // toggle while a request is running.
            idle = false;
            loginSuccessful = false;
            // Cancelling the spinner, for example with Back, calls cancel(true). That interrupts
            // the background request and routes the task to onCancelled.
            progressDialog = new ProgressDialog(SettingsLoginActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("인증 중입니다.");
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
            } catch (IllegalArgumentException e) {
            }

        }
    }

    /**
     * Handles clicks for all five wired views and dispatches on the view id.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOption:
                    selectSearchOption();
                    break;
                case R.id.btnSearch: {
                    searchBooks("0");
                    break;
                }
                case R.id.btnSearchIll: {
                    searchBooks("1");
                    break;
                }
                case R.id.imageAutoLogin: {
                    // The auto-login selection does not change while a request runs. Otherwise
                    // each tap flips it.
                    if (!idle) {
                        return;
                    }
                    if (autoLoginImage.isSelected()) {
                        autoLoginImage.setSelected(false);
                    } else {
                        autoLoginImage.setSelected(true);
                    }
                    break;
                }
                case R.id.btnLogin:
                    // When logged in, the button only asks to log out; otherwise it calls logIn,
                    // which performs its own idle check.
                    if (loggedIn) {
                        confirmLogout();
                        break;
                    }
                    logIn();
                    break;
            }
        }
    };


}
