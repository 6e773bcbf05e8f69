/*
 * Screen for asking a library to stock a book, with the book's details pre-filled and the
 * receiving library picked from a list loaded from the server. The constructor stores the book
 * data in fields and in the fragment arguments, and onCreateView reads the arguments back, binds
 * the views and starts LoadLibrariesTask. That task fills the spinner, whose selection, like
 * restoreSelectedLibrary and showLibraryChooser, writes the shared libraryCode. The apply button
 * runs a login check, then a consent check, then validateInput and a confirm dialog before
 * ApplyTask submits the request. The shared enabled flag is cleared while a task runs so the click
 * handler ignores repeated taps.
 */
package eco.changwon.ulibrary.activity.plus.book;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.api.LibraryResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.fragment.FragmentNavigator;
import eco.changwon.ulibrary.model.RecordBean;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.dialog.StateRouter;
import app.common.AppUtil;

public class BookApplyFragment extends BaseContentFragment {

    /**
     * Backing list for the spinner and the chooser. Index 0 is always a prompt entry with an empty
     * code, followed by the server's libraries. It stays null until a load succeeds and is
     * replaced by a new list on each successful load.
     */
    private ArrayList<LibRecord> libraries = null;

    /**
     * Its label mirrors the chosen library; restoreSelectedLibrary and showLibraryChooser both set
     * it together with libraryCode.
     */
    private Button myLibraryButton = null;

    /**
     * Created in LoadLibrariesTask.onPostExecute. restoreSelectedLibrary calls
     * notifyDataSetChanged on it, so it must exist before that method runs.
     */
    private LibraryAdapter libraryAdapter = null;

    /**
     * Made visible in LoadLibrariesTask.onPreExecute and hidden again in its onPostExecute.
     */
    private LinearLayout progressLayout = null;

    private CheckBox receiveSmsCheck = null;

    private CheckBox firstLoanCheck = null;

    private CheckBox agreeCheck = null;

    private Spinner librarySpinner = null;

    private TextView titleView = null;
    private TextView authorView = null;
    private TextView publisherView = null;
    private TextView dateView = null;
    private EditText reasonEdit = null;
    private Button applyButton = null;

    /**
     * Code sent as libCode. The spinner, restoreSelectedLibrary and the chooser all write it;
     * selecting the prompt entry gives "", and a failed load sets it to null, both of which
     * validateInput rejects as blank.
     */
    private String libraryCode = null;
    /**
     * Book values come from the constructor or, after the screen is recreated, from the arguments.
     * ApplyTask sends them URL-encoded.
     */
    private String isbn = null;
    private String bookTitle = null;
    private String author = null;
    private String publisher =null;
    private String pubYear = null;
    private String price = null;

    /**
     * False while either task is running; the apply and chooser click cases return early until
     * onPostExecute or onCancelled sets it back to true.
     */
    private boolean enabled = true;

    /**
     * Fetches the libraries that accept requests and installs them in the spinner with a prompt
     * entry in front.
     */
    private class LoadLibrariesTask extends AsyncTask<String, Integer, RecordBean> {

        @Override
        protected RecordBean doInBackground(String... params) {

            // getResources throws on a fragment that is no longer attached, so the URL is only
            // built while isAdded holds; otherwise null is returned and onPostExecute treats it as
            // a failed load.
            if (!isCancelled() && BookApplyFragment.this.isAdded()) {
                StringBuffer urlBuffer = new StringBuffer();
                urlBuffer.append(getResources().getString(R.string.url_changwon_web));
                urlBuffer.append("serviceName=MB_05_01_04_SERVICE");
                urlBuffer.append("&deviceType=" + getResources().getString(R.string.device_type));

                return LibraryResponseParser.parseLibraryList(urlBuffer.toString());
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(RecordBean result) {

            // The progress view is hidden and clicks re-enabled before the cancellation check, so
            // the indicator does not stay up if the fragment was detached meanwhile.
            progressLayout.setVisibility(View.GONE);

            enabled = true;

            if (!isCancelled() && BookApplyFragment.this.isAdded()) {
                // 신청 가능한 도서관 목록 설정.
                if (result != null && result.getPayload() != null) {

                    // A fresh list is built so the prompt entry always sits at position 0, which
                    // validateInput relies on when it rejects position 0.
                    libraries = new ArrayList<LibRecord>();

                    // 도서관 선택 초기 텍스트
                    LibRecord defaultSelectionRecord = new LibRecord();
                    defaultSelectionRecord.setLibName("수령할 도서관을 선택해 주세요.");
                    defaultSelectionRecord.setLibCode("");

                    libraries.add(defaultSelectionRecord);
                    // Assumes the payload is an ArrayList of LibRecord; any other payload type
                    // would throw ClassCastException here.
                    libraries.addAll((ArrayList<LibRecord>) result.getPayload());

                    // 도서관 선택 spinner 의 어댑터 설정 후 지정
                    libraryAdapter = new LibraryAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, libraries);
                    librarySpinner.setAdapter(libraryAdapter);
                    librarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 yields the prompt's empty code, so choosing the prompt
                            // back clears an earlier valid choice.
                            libraryCode = libraries.get(position).getLibCode();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // 첫 항목은 선택 안내용이므로 그 외의 도서관이 있어야 한다.
                    if (libraries.size() > 1) {
                        // 선택한 도서관을 리스트에서 검색해와서 셋팅해준다.
                        restoreSelectedLibrary();
                    } else {
                        // 희망도서 신청 가능한 도서관이 없다는 뜻이다.
                        libraryCode = null;
                        // Only the prompt entry came back, so libraryCode is cleared to keep
                        // validateInput from accepting a stale code from an earlier load.
                        AppUtil.showAlert(getActivity(), "알림", "희망도서 신청 가능 도서관을 가져 올 수 없습니다. 잠시 후 다시 시도하세요.",
                                "확인");
                    }
                } else {
                    // A null result or a null payload is reported the same way as an empty list.
                    AppUtil.showAlert(getActivity(), "알림", "희망도서 신청 가능 도서관을 가져 올 수 없습니다. 잠시 후 다시 시도하세요.",
                            "확인");
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before anything is shown, so a tap that arrives while the request is starting is
            // already ignored.
            enabled = false;
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Submits the request. Its single parameter is the trimmed reason text; every other value is
     * read from the fragment's fields and checkboxes.
     */
    private class ApplyTask extends AsyncTask<String, Integer, RecordBean> {

        private ProgressDialog progressDialog = null;

        public ApplyTask() {
            super();
        }

        @Override
        protected RecordBean doInBackground(String... params) {

            // Any other argument count yields null. onPostExecute then shows the
            // communication-failure alert, not a server message.
            if (params.length != 1) {
                return null;
            }

            // Each checkbox is sent as "Y" when checked and "N" otherwise.
            String receiveSms = "N";
            if (receiveSmsCheck.isChecked()) {
                receiveSms = "Y";
            }

            String loanFirst = "N";
            if (firstLoanCheck.isChecked()) {
                loanFirst = "Y";
            }

            // Free-text book values and the reason are URL-encoded so spaces, '&' or Korean
            // characters cannot break the query string.
            String isbnEncoded = AppUtil.urlEncode(isbn);
            String titleEncoded = AppUtil.urlEncode(bookTitle);
            String authorEncoded = AppUtil.urlEncode(author);
            String publisherEncoded = AppUtil.urlEncode(publisher);
            String pubDateEncoded = AppUtil.urlEncode(pubYear);
            String reasonEncoded = AppUtil.urlEncode(params[0]);
            String priceEncoded = AppUtil.urlEncode(price);

            StringBuffer urlBuffer = new StringBuffer();
            urlBuffer.append(getResources().getString(R.string.url_changwon_web));
            urlBuffer.append("serviceName=MB_05_01_01_SERVICE");
            urlBuffer.append("&libUserNo=" + AppUtil.getLibUserNo(getActivity(), true));
            // libraryCode is appended without encoding; it is one of the codes taken from the
            // library list.
            urlBuffer.append("&libCode=" + libraryCode);
            urlBuffer.append("&bookIsbn=" + isbnEncoded);
            urlBuffer.append("&bookTitle=" + titleEncoded);
            urlBuffer.append("&bookAuthor=" + authorEncoded);
            urlBuffer.append("&bookPublisher=" + publisherEncoded);
            urlBuffer.append("&bookPubYear=" + pubDateEncoded);
            urlBuffer.append("&requestReason=" + reasonEncoded);
            urlBuffer.append("&smsReceiveYn=" + receiveSms);
            urlBuffer.append("&firstLoanUseYn=" + loanFirst);
            urlBuffer.append("&bookPrice=" + priceEncoded);
            urlBuffer.append("&deviceType=" + getResources().getString(R.string.device_type));

            // The returned bean carries both the transport outcome (isSuccess) and the server's
            // result code and message, which onPostExecute examines in that order.
            return LibraryResponseParser.parseResultOnly(urlBuffer.toString());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(RecordBean result) {

            // The dialog may belong to a window that has already gone, so dismiss failures are
            // swallowed rather than crashing the screen.
            if (progressDialog != null) {
                if (progressDialog.isShowing() && !isCancelled()) {
                    try {
                        progressDialog.dismiss();
                    } catch (WindowManager.BadTokenException err) {

                    } catch (IllegalArgumentException err) {

                    }
                }
            }

            // Re-enabled before the isAdded check, so clicks work again even when the result is
            // dropped.
            enabled = true;

            if (isCancelled() || !isAdded()) {
                return;
            }

            if (result != null && result.isSuccess()) // 서버와 통신에 성공
            {

                // Only the exact code "Y" counts as accepted. A null or any other code goes to the
                // failure branch with the server's message.
                if (result.getResultCode() != null && result.getResultCode().equals("Y")) // 신청 완료
                {
                    // Greying the button and removing its listener stops a second submission of
                    // the same book, since enabled is already true again at this point.
                    applyButton.setBackgroundColor(Color.parseColor("#e5e5e5"));
                    applyButton.setOnClickListener(null);
                    showCompleteDialog();
                } else // 신청 실패
                {
                    String message = null;
                    // When the server gives no message, for example null or "", a generic error
                    // text is shown so the alert is never empty.
                    if (result.getResultMessage() == null || result.getResultMessage().length() == 0) {
                        message = "오류입니다.";
                    } else {
                        message = result.getResultMessage();
                    }

                    AppUtil.showAlert(getActivity(), "비치희망도서신청 안내", message, "확인");
                }
            } else { // 서버와 통신에 실패
                AppUtil.showAlert(getActivity(), "알림", getResources().getString(R.string.msg_can_not_communication), "확인");
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // AsyncTask calls onCancelled instead of onPostExecute after cancel, so the flag must
            // be restored here or the buttons would stay blocked.
            enabled = true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            enabled = false;

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("희망도서 신청 중입니다.");

            // Pressing back cancels the dialog, which cancels the task with interruption, leading
            // to onCancelled.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ApplyTask.this.cancel(true);
                }
            });

            try {
                // If the activity window is already gone, showing fails silently and the task
                // still runs without a visible dialog.
                progressDialog.show();
            } catch (WindowManager.BadTokenException err) {

            } catch (IllegalArgumentException err) {

            }
        }
    }

    /**
     * Renders each LibRecord by its name. The closed spinner and the dropdown rows both use the
     * platform dropdown item layout.
     */
    private class LibraryAdapter extends ArrayAdapter<LibRecord> {

        private ArrayList<LibRecord> libraries = null;

        public LibraryAdapter(Context context, int textViewResourceId, ArrayList<LibRecord> arr) {
            super(context, textViewResourceId, arr);
            // Keeps the same list object that was handed to ArrayAdapter, so getItem and the row
            // views index the list LoadLibrariesTask built.
            libraries = arr;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused when offered; otherwise a new row is inflated.
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater =
                        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            // android.R.id.text1 is the text view inside simple_spinner_dropdown_item.
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(libraries.get(position).getLibName());

            return view;
        }

        @Override
        public LibRecord getItem(int position) {
            return libraries.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (view == null) {
                LayoutInflater inflater =
                        (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(libraries.get(position).getLibName());

            return view;
        }
    }

    /**
     * Used when the system recreates the fragment; the book fields then come only from the
     * arguments read in onCreateView.
     */
    public BookApplyFragment() {
    }

    /**
     * Stores the book details both in fields and in arguments under the keys that onCreateView
     * reads back, including "pubDate" for pubYear.
     */
    public BookApplyFragment(String isbn, String bookTitle, String author, String publisher, String pubDate, String price) {
        this.isbn = isbn;
        this.bookTitle = bookTitle;
        this.author = author;
        this.publisher = publisher;
        this.pubYear = pubDate;
        this.price = price;

        // 시스템이 화면을 다시 만들 때 빈 생성자를 쓰므로 도서 정보를 arguments 에도 둔다.
        Bundle args = new Bundle();
        args.putString("isbn", isbn);
        args.putString("bookTitle", bookTitle);
        args.putString("author", author);
        args.putString("publisher", publisher);
        args.putString("pubDate", pubDate);
        args.putString("price", price);
        setArguments(args);
    }

    /**
     * Asks for confirmation before submitting. ApplyTask starts only from the positive button,
     * with the reason captured at validation time.
     */
    private void showConfirmDialog(String reason) {

        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            alert.setTitle("알림");
            alert.setMessage("희망도서 신청을 하시겠습니까?");

            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    new ApplyTask().execute(reason);
                }
            });

            alert.setNegativeButton("취소", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Back cannot dismiss the dialog, so the user must choose one of the two buttons.
            alert.setCancelable(false);
            alert.create();


            // A BadTokenException means the activity window is gone; the request is then neither
            // confirmed nor sent.
            alert.show();
        } catch (WindowManager.BadTokenException err) {

        }
    }

    /**
     * Runs the checks in order and stops at the first failure with its own alert; only when all
     * pass does the confirm dialog appear.
     */
    private void validateInput() {

        // Catches both null, after a failed load, and "", from the prompt entry.
        if (libraryCode == null || libraryCode.trim().length() == 0) {
            AppUtil.showAlert(getActivity(), "알림", "도서관을 선택해 주세요.", "확인");
            return;
        }

        if (isbn == null || isbn.trim().length() == 0) {
            AppUtil.showAlert(getActivity(), "알림", "ISBN 정보가 없습니다.", "확인");
            return;
        }

        if (bookTitle == null || bookTitle.trim().length() == 0) {
            AppUtil.showAlert(getActivity(), "알림", "제목을 입력해 주세요.", "확인");
            return;
        }

        if (author == null || author.trim().length() == 0) {
            AppUtil.showAlert(getActivity(), "알림", "저자명을 입력해 주세요.", "확인");
            return;
        }

        if (publisher == null || publisher.trim().length() == 0) {
            AppUtil.showAlert(getActivity(), "알림", "출판사 정보가 없습니다.", "확인");
            return;
        }

        // Spinner position 0 is the prompt entry, so it is rejected even when libraryCode was set
        // by other means.
        if (librarySpinner.getSelectedItemPosition() == 0
                || (libraryCode == null || libraryCode.trim().length() == 0)) {
            AppUtil.showAlert(getActivity(), "알림", "희망도서 신청 도서관을 반드시 선택해 주시기 바랍니다.", "확인");
            return;
        }

        // The reason is trimmed but may be empty; no check requires it.
        String reason = reasonEdit.getText().toString();
        reason = reason.trim();

        showConfirmDialog(reason);
    }

    /**
     * Looks up the saved library code in the loaded list and reflects it in the button and
     * libraryCode. The loop does not stop early, so the last match wins. For example, with
     * [prompt, A "1", B "2"] and saved code "2", the button shows B's name and libraryCode becomes
     * "2". With saved code "9", it falls back to the prompt entry and "".
     */
    private void restoreSelectedLibrary() {

        if (libraries != null && !libraries.isEmpty()) {

            int libraryCount = libraries.size();
            int index = 0;

            boolean libraryFound = false;
            String libraryName = "";
            String myLibraryCode = AppUtil.getLibCode(getActivity().getBaseContext());

            if (myLibraryCode != null && myLibraryCode.trim().length() != 0) {
                // 전체 도서관 리스트에서 선택한 도서관의 정보를 검색해 온다.
                for (index = 0; index < libraryCount; index++) {
                    LibRecord library = libraries.get(index);

                    if (library != null && library.getLibCode() != null) {
                        if (library.getLibCode().equals(myLibraryCode)) {
                            libraryName = library.getLibName();
                            libraryFound = true;
                        }
                    }
                }
            }

            if (libraryFound == true)// 도서관을 찾았다면
            {
                // 해당 도서관명을 마이도서관 버튼의 텍스트로 설정하고
                myLibraryButton.setText(libraryName);
                // 마이도서관 코드 값을 전역변수에 저장
                libraryCode = myLibraryCode;
            } else { // 찾지 못했다면
                // 첫번째 도서관을 기본 도서관으로 설정
                myLibraryButton.setText(libraries.get(0).getLibName());
                libraryCode = libraries.get(0).getLibCode();
            }
        }

        // Runs even when the list is null or empty, so libraryAdapter must already be set; its
        // only caller runs right after the adapter is assigned.
        libraryAdapter.notifyDataSetChanged();
    }

    /**
     * A null book value leaves the layout's default text in that view.
     */
    private void fillBookFields() {
        if (bookTitle != null) {
            titleView.setText(bookTitle);
        }

        if (author != null) {
            authorView.setText(author);
        }

        if (publisher != null) {
            publisherView.setText(publisher);
        }

        if (pubYear != null) {
            dateView.setText(pubYear);
        }
    }

    /**
     * Offers the libraries in a single-choice dialog. The names array shares indices with
     * libraries, so the clicked index maps straight back to a record, including the prompt at 0,
     * which yields "".
     */
    private void showLibraryChooser() {

        if (libraries == null || libraries.isEmpty()) {
            return;
        }

        int libraryCount = libraries.size();
        String[] libraryNames = new String[libraryCount];

        String myLibCode = AppUtil.getLibCode(getActivity().getBaseContext());

        // -1 leaves no row pre-checked when the saved code is absent or matches nothing.
        int checkedItem = -1;

        for (int index = 0; index < libraryCount; index++) {
            LibRecord dto = libraries.get(index);
            String libraryCode = dto.getLibCode();

            libraryNames[index] = libraries.get(index).getLibName();

            // A later duplicate code overrides an earlier match, so the last one is pre-checked.
            if (libraryCode != null && myLibCode != null && myLibCode.equals(libraryCode)) {
                checkedItem = index;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("신청 대상도서관을 선택하세요");
        builder.setSingleChoiceItems(libraryNames, checkedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                myLibraryButton.setText(libraries.get(which).getLibName());

                libraryCode = libraries.get(which).getLibCode();
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Confirms success. The dialog cannot be cancelled, so the user always leaves through the OK
     * button, which hands FURNISH_HOPE_STATE to StateRouter.
     */
    private void showCompleteDialog() {

        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("알림");
            alert.setMessage("희망도서 신청이 완료 되었습니다.");

            alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    StateRouter.handleState(getActivity(), "FURNISH_HOPE_STATE");
                }
            });

            alert.setCancelable(false);
            alert.create();
            alert.show();
        } catch (WindowManager.BadTokenException err) {
        }
    }

    /**
     * One listener serves the chooser area, the apply button and the close area, distinguished by
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.LayoutMyLibBtn: {
                    // 기존 프로세스가 실행중이면 패스~
                    if (enabled == false) {
                        return;
                    }

                    showLibraryChooser();
                }
                break;
                case R.id.btnApply: {
                    if (enabled == false) {
                        return;
                    }

                    // The certification flag is read from the local database. Any value other than
                    // y or Y, including null, sends the user to login first; consent and field
                    // validation are only checked after that.
                    String certifyYn = new LibraryDb(getActivity().getBaseContext()).getCertifyYn();
                    if (certifyYn == null
                            || certifyYn.equalsIgnoreCase("y") == false) {
                        AppUtil.showLoginConfirmDialog(getActivity());
                    } else if (agreeCheck.isChecked() == false) {
                        AppUtil.showAlert(getActivity(), "알림", "개인정보보호법 15조 1항(개인정보의 수집\u318d이용) 에 동의하셔야 희망도서 신청이 가능합니다.", "확인");
                    } else {
                        validateInput();
                    }
                }
                break;
                case R.id.layoutClose: {
                    // Closing is not gated by enabled, so it works while a task is running.
                    FragmentNavigator.popBackStack(getActivity());
                }
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments overwrite the constructor's fields; they normally hold the same values, but
        // only the arguments survive recreation.
        if (getArguments() != null) {
            isbn = getArguments().getString("isbn");
            bookTitle = getArguments().getString("bookTitle");
            author = getArguments().getString("author");
            publisher = getArguments().getString("publisher");
            pubYear = getArguments().getString("pubDate");
            price = getArguments().getString("price");
        }

        View view = inflater.inflate(
                R.layout.lib_plus_fragment_book_web_search_apply, container, false);

        //타이틀 숨기기
        ((MainActivity) getActivity()).hideTitleBar();
        ((MainActivity) getActivity()).updateTitleBar();
        view.findViewById(R.id.layoutTitle).setBackgroundColor(Color.parseColor("#29649E"));

        progressLayout = (LinearLayout) view.findViewById(R.id.layoutProgress);

        librarySpinner = (Spinner) view.findViewById(R.id.libSelector);
        receiveSmsCheck = (CheckBox) view.findViewById(R.id.imageReceive);
        firstLoanCheck = (CheckBox) view.findViewById(R.id.loanFirst);
        agreeCheck = (CheckBox) view.findViewById(R.id.imageAgree);
        titleView = (TextView) view.findViewById(R.id.editTitle);
        authorView = (TextView) view.findViewById(R.id.editAuthor);
        publisherView = (TextView) view.findViewById(R.id.editPublisher);
        dateView = (TextView) view.findViewById(R.id.editDate);
        reasonEdit = (EditText) view.findViewById(R.id.editApply);
        applyButton = (Button) view.findViewById(R.id.btnApply);
        myLibraryButton = (Button) view.findViewById(R.id.btnMyLibrary);

        fillBookFields();

        // The chooser area is hidden, so the spinner is the visible way to pick a library.
        view.findViewById(R.id.LayoutMyLibBtn).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.layoutClose).setVisibility(View.VISIBLE);
        view.findViewById(R.id.layoutClose).setOnClickListener(clickListener);

        TextView title = (TextView) view.findViewById(R.id.textMenuTitle);
        title.setText("비치희망도서신청");

        applyButton.setOnClickListener(clickListener);

        // Runs every time the view is created, so a recreated view reloads the list and rebuilds
        // libraries.
        new LoadLibrariesTask().execute();

        return view;
    }

    /**
     * Restores the title bar hidden in onCreateView, so other screens get it back when this one
     * pauses.
     */
    @Override
    public void onPause() {
        super.onPause();

        //타이틀 보이기
        ((MainActivity) getActivity()).showTitleBar();
        ((MainActivity) getActivity()).updateTitleBar();
    }

    /**
     * Left empty; the header text is set directly on textMenuTitle in onCreateView.
     */
    @Override
    public void setTitle(String title) {

    }
}
