/*
 * Shows a book's details and lets a certified user apply for it at a chosen pickup library.
 * onCreateView reads the book fields from the arguments bundle, binds the views and starts
 * LoadDetailTask. That task requests the service for libCode and hands the parsed SearchResult to
 * showBookInfo, which fills the screen and the pickup library list. The library picker stores the
 * chosen library's code as the apply button's tag. The apply click checks certification and that
 * tag, asks for confirmation, then ApplyTask sends the request with the tag, bookKey and phone
 * field. Both tasks clear idle while running, and the click handler ignores clicks until it is set
 * again.
 */
package eco.changwon.ulibrary.activity.lib.bestbooks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibCategory;
import eco.changwon.ulibrary.activity.lib.model.SearchResult;
import eco.changwon.ulibrary.activity.lib.parser.ResponseParser;
import eco.changwon.ulibrary.api.LibraryResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.model.RecordBean;
import app.common.AppUtil;

public class BookDetailFragment2 extends BaseContentFragment {
    /**
     * Pickup libraries from the last loaded SearchResult, null until the load finishes.
     * showBookInfo replaces it, and showLibraryPicker builds its items from it and indexes into
     * it.
     */
    private ArrayList<LibCategory> libraries = null;

    private String title = null;
    private String author = null;
    private String publisher = null;
    private String haveLibInfo = null;
    private String bookKey = null;
    private String actionLabel = null;
    /**
     * When libCode is null, LoadDetailTask sends no request, so the screen shows the communication
     * failure message.
     */
    private String libCode = null; // 도서관 코드

    /**
     * False while either task runs: set in onPreExecute and restored in onPostExecute. While
     * false, both buttons ignore clicks, so a click cannot start an apply or open the picker
     * mid-request. If the fragment is detached before onPostExecute, the early return leaves idle
     * false.
     */
    private boolean idle = true;

    /**
     * Shared by both buttons and dispatched on view id. Apply checks run in order: idle, the
     * certification flag from the local database, then the picked library code in the button's
     * tag. The first failed check shows its message and stops.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnApply:
                    if (!idle) {
                        break;
                    }
                    // 인증되지 않은 사용자는 신청할 수 없다.
                    final LibraryDb libraryDb = new LibraryDb(getActivity().getBaseContext());
                    final String certifyYn = libraryDb.getCertifyYn();
                    // Only a stored flag of y or Y passes. Null or any other value opens the login
                    // confirm dialog instead.
                    if (certifyYn == null || !certifyYn.equalsIgnoreCase("y")) {
                        AppUtil.showLoginConfirmDialog(getActivity());
                        break;
                    }

                    if (applyButton.getTag() == null) {  // 수령지가 선택되지 않았습니다.
                        AppUtil.showAlert(getActivity(), "알림", "수령처를 선택해 주세요.", "확인");
                        break;
                    }

                    String takePlace = (String) applyButton.getTag();
                    if (takePlace == null || takePlace.trim().length() == 0) {   // Tag에 수령처가 설정되지 않았습니다.
                        AppUtil.showAlert(getActivity(), "알림", "수령처를 선택해 주세요.", "확인");
                        break;
                    }

                    // Only the library code is passed here. The phone number is read later, inside
                    // the confirm dialog.
                    confirmApply(takePlace);
                    break;

                case R.id.btnLibs:
                    if (!idle) {
                        break;
                    }
                    showLibraryPicker();
                    break;

                default:
                    break;
            }
        }
    };

    private EditText phoneNumEdit = null;
    private Button libsButton = null;
    private Button applyButton = null;
    private TextView bookTitleText = null;
    private TextView authorText = null;
    private TextView publisherText = null;
    private TextView haveLibText = null;
    private TextView userGuideText = null;
    private TextView noDataText = null;
    private LinearLayout progressLayout = null;
    private LinearLayout bookInfoLayout = null;

    /**
     * With no arguments bundle, every field stays null. LoadDetailTask then makes no request and
     * the communication failure message is shown.
     */
    public BookDetailFragment2() {
        super();
    }

    /**
     * Stores the values both in fields and in the arguments bundle. onCreateView reloads the
     * fields from the bundle, overwriting these assignments with the same values.
     */
    public BookDetailFragment2(String title, String author, String publisher, String haveLibInfo, String bookKey, String libCode) {
        super();
        this.title = title;
        this.author = author;
        this.publisher = publisher;
        this.haveLibInfo = haveLibInfo;
        this.bookKey = bookKey;
        this.libCode = libCode;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("author", author);
        args.putString("publisher", publisher);
        args.putString("haveLibInfo", haveLibInfo);
        args.putString("bookKey", bookKey);
        args.putString("libCode", libCode);
        setArguments(args);
    }


    /**
     * Maps the server reply onto the screen. The request name becomes the apply button's label and
     * is also used in the confirm prompt. The phone number fills the phone field. The user guide is
     * shown only when its display flag is "Y", ignoring case.
     */
    private void showBookInfo(SearchResult searchResult) {
        // Each null book field is shown as empty text.
        if (this.title != null) {
            bookTitleText.setText(this.title);
        } else {
            bookTitleText.setText("");
        }

        if (this.author != null) {
            authorText.setText(this.author);
        } else {
            authorText.setText("");
        }

        if (this.publisher != null) {
            publisherText.setText(this.publisher);
        } else {
            publisherText.setText("");
        }

        if (this.haveLibInfo != null) {
            haveLibText.setText(this.haveLibInfo);
        } else {
            haveLibText.setText("");
        }

        // A null request name or phone number leaves the button label or the field unchanged, and
        // actionLabel then stays null.
        if (searchResult.getRequestName() != null) {
            actionLabel = searchResult.getRequestName();
            applyButton.setText(actionLabel);
        }

        if (searchResult.getPhoneNumber() != null) {
            phoneNumEdit.setText(searchResult.getPhoneNumber());
        }

        // A display flag of Y with a null guide still hides the guide view.
        if (searchResult.getGuideDisplayYn() != null && searchResult.getGuideDisplayYn().equalsIgnoreCase("Y")) {
            if (searchResult.getUserGuide() != null) {
                userGuideText.setVisibility(View.VISIBLE);
                userGuideText.setText(searchResult.getUserGuide());
            } else {
                userGuideText.setVisibility(View.GONE);
            }
        } else {
            userGuideText.setVisibility((View.GONE));
        }

        // With no libraries, the button is only greyed out. The listeners set in onCreateView stay
        // attached, so clicks still reach clickListener. The picker then returns early, and apply
        // stops because the tag is still null.
        libraries = searchResult.getPlaceList();
        if (libraries == null || libraries.isEmpty()) {
            applyButton.setBackgroundColor(Color.parseColor("#e5e5e5"));
            libsButton.setText("수령도서관이 없습니다.");
        } else {
            // Sets the same listener already attached in onCreateView, so click handling does not
            // change.
            applyButton.setOnClickListener(clickListener);
            libsButton.setOnClickListener(clickListener);
        }
    }

    /**
     * If actionLabel was never set from the request name, the prompt starts with the text "null".
     */
    private void confirmApply(final String takePlace) {
        // A WindowManager.BadTokenException from showing the dialog is caught and ignored, so no
        // prompt appears and nothing is sent.
        try {
            String msg = actionLabel + "을 하시겠습니까?";
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("알림");
            builder.setMessage(msg);
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The phone text is read when OK is pressed and passed with the library code
                    // as the task's two params.
                    new ApplyTask().execute(takePlace, phoneNumEdit.getText().toString());
                }
            });
            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create();
            // The result of create() is discarded. show() builds and shows its own dialog.
            builder.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Lists the library labels in list order with nothing preselected (checked index -1). Choosing
     * item i sets the libs button text to label i and stores code i in the apply button's tag,
     * where the apply click reads it. For example, picking the second of three libraries stores
     * libraries.get(1).getCode().
     */
    private void showLibraryPicker() {
        if (libraries == null || libraries.isEmpty()) {
            return;
        }

        String[] items = new String[libraries.size()];
        for (int i = 0; i < libraries.size(); i++) {
            items[i] = libraries.get(i).getLabel();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("수령 도서관을 선택하세요");
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                // The item index comes from items, which was built from this same list, and is
                // checked against its size before use.
                if (libraries.size() > item) {
                    libsButton.setText(libraries.get(item).getLabel());
                    applyButton.setTag(libraries.get(item).getCode());
                }
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Overridden with an empty body, so a title passed through BaseContentFragment changes nothing
     * on this screen.
     */
    @Override
    public void setTitle(String title) {

    }

    /**
     * Inflates the layout, reloads the fields from the arguments, binds the views and starts the
     * load. A new LoadDetailTask, and so a new request, starts each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lib_fragment_book_detail_muin, container, false);
        if (getArguments() != null) {
            title = getArguments().getString("title");
            author = getArguments().getString("author");
            publisher = getArguments().getString("publisher");
            haveLibInfo = getArguments().getString("haveLibInfo");
            bookKey = getArguments().getString("bookKey");
            libCode = getArguments().getString("libCode");
        }

        progressLayout = (LinearLayout) v.findViewById(R.id.layoutProgress);
        noDataText = (TextView) v.findViewById(R.id.textNoData);
        bookInfoLayout = (LinearLayout) v.findViewById(R.id.layoutBookInfo);

        libsButton = (Button) v.findViewById(R.id.btnLibs);
        applyButton = (Button) v.findViewById(R.id.btnApply);
        phoneNumEdit = (EditText) v.findViewById(R.id.editPhoneNum);
        bookTitleText = (TextView) v.findViewById(R.id.textBookTitle);
        authorText = (TextView) v.findViewById(R.id.textBookAuthor);
        publisherText = (TextView) v.findViewById(R.id.textPublisher);
        haveLibText = (TextView) v.findViewById(R.id.textHaveLib);
        userGuideText = (TextView) v.findViewById(R.id.textUserGuide);

        applyButton.setOnClickListener(clickListener);
        libsButton.setOnClickListener(clickListener);

        // This is the default prompt. showBookInfo replaces it when the list is empty, and the
        // picker replaces it with the chosen label.
        libsButton.setText("수령도서관을 선택해 주세요.");

        new LoadDetailTask().execute();

        return v;
    }

    /**
     * Once the view is destroyed, the host activity is told to refresh its title bar. The cast
     * needs the fragment to be hosted by MainActivity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).updateTitleBar();
    }

    /**
     * Loads the reservation details for libCode off the main thread and ignores its params.
     * onPostExecute turns the RecordBean into one of four screens: communication error, server
     * message, hidden info area, or filled details.
     */
    private class LoadDetailTask extends AsyncTask<String, Integer, RecordBean> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            idle = false;
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(RecordBean record) {
            // Skips every view update once the fragment is detached, since getResources would fail
            // then.
            if (!isAdded()) {
                return;
            }
            progressLayout.setVisibility(View.GONE);
            idle = true;

            // Errors are handled in order: a null or unsuccessful record means a communication
            // failure. A result code other than exactly "Y" (case-sensitive here) is a server error,
            // shown using the result message. After that, a missing payload simply hides the info
            // area.
            if (record == null || !record.isSuccess()) {
                noDataText.setVisibility(View.VISIBLE);
                bookInfoLayout.setVisibility(View.GONE);
                noDataText.setText(getResources().getString(R.string.msg_can_not_communication));
                return;
            }

            if (record.getResultCode() == null || !record.getResultCode().equals("Y")) {
                String msg = (record.getResultMessage() == null || record.getResultMessage().length() == 0) ? "오류입니다." : record.getResultMessage();
                noDataText.setVisibility(View.VISIBLE);
                bookInfoLayout.setVisibility(View.GONE);
                noDataText.setText(msg);
                return;
            }

            if (record.getPayload() == null) {
                bookInfoLayout.setVisibility(View.GONE);
                return;
            }

            // The payload is cast to SearchResult, the type showBookInfo reads.
            SearchResult searchResult = (SearchResult) record.getPayload();
            if (searchResult == null) {
                bookInfoLayout.setVisibility(View.GONE);
                return;
            }

            bookInfoLayout.setVisibility(View.VISIBLE);
            showBookInfo(searchResult);
        }

        @Override
        protected RecordBean doInBackground(String... params) {
            RecordBean record = null;

            // The URL is the configured base plus query parameters: service name, the user number
            // from AppUtil, libCode and device type. For example, libCode L1 gives base +
            // serviceName=MB_08_01_01_SERVICE&libUserNo=…&libCode=L1&deviceType=….
            if (libCode != null) {
                StringBuffer sb = new StringBuffer();
                sb.append(getResources().getString(R.string.url_changwon_web))
                        .append("serviceName=MB_08_01_01_SERVICE")
                        .append("&libUserNo=" + AppUtil.getLibUserNo(getActivity().getBaseContext(), true))
                        .append("&libCode=" + libCode)
                        .append("&deviceType=" + getResources().getString(R.string.device_type));
                // The full URL is handed to ResponseParser.parseUnmannedReservation, and its
                // RecordBean is returned unchanged.
                record = ResponseParser.parseUnmannedReservation(sb.toString());
            }
            return record;
        }
    }

    /**
     * Sends the apply request with params holding the pickup library code, then the phone text. A
     * success disables the apply button. A failure shows an alert and leaves the button usable for
     * another try.
     */
    private class ApplyTask extends AsyncTask<String, Integer, RecordBean> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            idle = false;
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(RecordBean record) {
            if (!isAdded()) {
                return;
            }
            progressLayout.setVisibility(View.GONE);
            idle = true;

            // The outcome checks follow the load task's order. Failures here appear in an alert,
            // and the screen content stays as it is.
            if (record == null || !record.isSuccess()) {
                AppUtil.showAlert(getActivity(), "알림", getResources().getString(R.string.msg_can_not_communication), "확인");
                return;
            }

            if (record.getResultCode() == null || !record.getResultCode().equals("Y")) {
                String msg = (record.getResultMessage() == null || record.getResultMessage().length() == 0) ? "오류입니다." : record.getResultMessage();
                AppUtil.showAlert(getActivity(), "알림", msg, "확인");
                return;
            }

            // After a successful apply, the button is greyed and its listener removed so the same
            // book cannot be applied for again from this screen. An empty result message falls back to a
            // default success message.
            String msg = (record.getResultMessage() == null || record.getResultMessage().length() == 0) ? "신청 되었습니다." : record.getResultMessage();
            applyButton.setBackgroundColor(Color.parseColor("#e5e5e5"));
            applyButton.setOnClickListener(null);
            AppUtil.showAlert(getActivity(), "알림", msg, "확인");
        }

        @Override
        protected RecordBean doInBackground(String... params) {
            RecordBean record = null;
            // With no params, a null library code or a null bookKey, no request is made. The null
            // record then produces the communication failure alert.
            if (params.length == 0) {
                return null;
            }

            String takePlace = params[0];
            if (takePlace==null || bookKey==null) {
                return null;
            }

            // The phone field is read when the apply is confirmed and passed as params[1]. The
            // value is sent as typed (URL-encoded), including empty, and is not validated.
            String phoneNumber = params[1];
            StringBuffer sb = new StringBuffer();
            // Besides the load request's parameters, this request adds takePlace, bookKey and the
            // encoded phone number. onPostExecute reads only isSuccess, the result code and the
            // result message from the parsed record.
            sb.append(getResources().getString(R.string.url_changwon_web))
                    .append("serviceName=MB_08_01_02_SERVICE")
                    .append("&libUserNo=" + AppUtil.getLibUserNo(getActivity().getBaseContext(), true))
                    .append("&libCode=" + libCode)
                    .append("&takePlace=" + takePlace)
                    .append("&bookKey=" + bookKey)
                    .append("&phoneNumber=" + AppUtil.urlEncode(phoneNumber))
                    .append("&deviceType=" + getResources().getString(R.string.device_type));
            record = LibraryResponseParser.parseResultOnly(sb.toString());
            return record;
        }
    }

}
