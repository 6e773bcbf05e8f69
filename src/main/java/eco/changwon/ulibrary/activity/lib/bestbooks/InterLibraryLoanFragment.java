/*
 * Runs an inter-library loan request for one book as three background tasks, each started from the
 * main thread. LoadLibraryTask fetches the libraries that can receive the book for libCode. When
 * it succeeds, it starts MemberListTask for the stored user's family members. ApplyTask sends the
 * request. The user picks a receiving library, whose code the apply button keeps in its tag, then
 * confirms; with more than one family member, a second dialog picks whose number is sent. The idle
 * flag is false while a task runs, so both buttons ignore taps until that task's result has been
 * handled.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.common.AppUtil;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibCategory;
import eco.changwon.ulibrary.activity.lib.model.LibSummary;
import eco.changwon.ulibrary.activity.lib.parser.ResponseParser;
import eco.changwon.ulibrary.api.LibraryResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.model.RecordBean;

/**
 * Inter-library loan request for one book: loads the receiving libraries for libCode and the
 * family members, lets the user pick a library (and a member when there are several), then sends
 * the request for bookKey.
 */
public class InterLibraryLoanFragment extends BaseContentFragment {
    /**
     * Receiving libraries come from a successful LoadLibraryTask and family members from
     * MemberListTask; both stay null until those results arrive. A null or one-entry members list
     * sends the request for the stored user without asking.
     */
    private ArrayList<LibCategory> libraries = null;
    private ArrayList<LibSummary> members = null;

    /**
     * Book and library values shown on the screen and sent with the requests; libCode selects the
     * receiving-library list and bookKey the book, and ApplyTask sends nothing when bookKey is
     * null.
     */
    private String title = null;
    private String author = null;
    private String publisher = null;
    private String libCode = null; // 도서관 코드
    private String libName = null;
    private String bookKey = null;

    /**
     * Set false in each task's onPreExecute and back to true only in an onPostExecute that runs
     * while the fragment is still added; if the fragment is detached first, it stays false.
     */
    private boolean idle = true;

    /**
     * Shared by both buttons and dispatched on the view id; any other id does nothing.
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
                    String certifyYn = new LibraryDb(getActivity().getBaseContext()).getCertifyYn();
                    // equalsIgnoreCase accepts both Y and y; a null flag counts as not certified
                    // and brings up the login confirmation instead of the request.
                    if (certifyYn == null || !certifyYn.equalsIgnoreCase("y")) {
                        AppUtil.showLoginConfirmDialog(getActivity());
                        break;
                    }

                    // The tag holds the code chosen in showLibraryPicker. Before any choice it is
                    // null, so a tap shows the choose-a-library alert; the same happens when no
                    // receiving library was loaded and the button was only greyed.
                    String takePlace = (String) applyButton.getTag();
                    if (takePlace == null || takePlace.trim().length() == 0) {
                        AppUtil.showAlert(getActivity(), "알림", "수령처를 선택해 주세요.", "확인");
                        break;
                    }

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

    private Button libsButton = null;
    private Button applyButton = null;
    private TextView noDataText = null;
    private LinearLayout progressLayout = null;
    private LinearLayout bookInfoLayout = null;

    /**
     * Used when the framework recreates the fragment; the fields then come only from the arguments
     * read in onCreateView.
     */
    public InterLibraryLoanFragment() {
        super();
    }

    /**
     * Stores the values both in the fields and in the arguments Bundle, which the framework keeps
     * for a recreated instance.
     */
    public InterLibraryLoanFragment(String title, String author, String publisher, String libCode, String libName, String bookKey) {
        super();
        this.title = title;
        this.author = author;
        this.publisher = publisher;
        this.libCode = libCode;
        this.libName = libName;
        this.bookKey = bookKey;
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("author", author);
        args.putString("publisher", publisher);
        args.putString("libCode", libCode);
        args.putString("libName", libName);
        args.putString("bookKey", bookKey);
        setArguments(args);
    }

    /**
     * Writes text into the TextView with the given id under v, turning null into an empty string.
     */
    private void setText(View v, int id, String text) {
        ((TextView) v.findViewById(id)).setText(text != null ? text : "");
    }

    /**
     * With several family members the request goes out for the member chosen here; otherwise for
     * the stored user.
     */
    private void confirmApply(final String takePlace) {
        // A BadTokenException, which showing a dialog throws when the activity's window is no
        // longer valid, is caught and dropped; then nothing is shown and nothing is sent.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("알림");
            builder.setMessage(title + " 도서를 타관대출 하시겠습니까?");
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // With members empty, of size 1 or not loaded yet, ApplyTask gets a null
                    // member number and uses the stored user. With three members, a list of three
                    // names opens, and picking index 2 sends members.get(2)'s number.
                    if (members == null || members.size() <= 1) {
                        new ApplyTask().execute(takePlace, null);
                        return;
                    }

                    String[] items = new String[members.size()];
                    for (int i = 0; i < members.size(); i++) {
                        items[i] = members.get(i).getName();
                    }

                    AlertDialog.Builder memberDialog = new AlertDialog.Builder(getActivity());
                    memberDialog.setTitle("가족회원을 선택하세요.");
                    memberDialog.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // which is the position in items, which were built in the same order
                            // as members, so it indexes members directly.
                            new ApplyTask().execute(takePlace, members.get(which).getLibUserNo());
                        }
                    });
                    memberDialog.create();
                    memberDialog.show();
                }
            });
            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create();
            builder.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    /**
     * Choosing an item stores that library's code in the apply button's tag, as on the unmanned
     * reservation screen.
     */
    private void showLibraryPicker() {
        // Before the list has loaded, or when it came back empty, no dialog opens and the button
        // keeps its placeholder text.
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
                // Only an index inside the current list updates the button text and the tag that
                // the apply step reads.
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
     * Left empty, so calls made through the base class's setTitle have no effect here.
     */
    @Override
    public void setTitle(String title) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lib_fragment_book_detail_ill, container, false);
        // When arguments exist they overwrite the fields; after recreation those fields would
        // otherwise be null.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            author = getArguments().getString("author");
            publisher = getArguments().getString("publisher");
            libCode = getArguments().getString("libCode");
            libName = getArguments().getString("libName");
            bookKey = getArguments().getString("bookKey");
        }

        progressLayout = (LinearLayout) v.findViewById(R.id.layoutProgress);
        noDataText = (TextView) v.findViewById(R.id.textNoData);
        bookInfoLayout = (LinearLayout) v.findViewById(R.id.layoutBookInfo);

        libsButton = (Button) v.findViewById(R.id.btnLibs);
        applyButton = (Button) v.findViewById(R.id.btnApply);

        setText(v, R.id.textBookTitle, title);
        setText(v, R.id.textBookAuthor, author);
        setText(v, R.id.textPublisher, publisher);
        setText(v, R.id.textHaveLib, libName);

        applyButton.setOnClickListener(clickListener);
        libsButton.setOnClickListener(clickListener);

        libsButton.setText("수령도서관을 선택해 주세요.");

        // Starts the chain: the library list first, and the family list only after that list
        // succeeds.
        new LoadLibraryTask().execute();

        return v;
    }

    @Override
    public void onDestroyView() {
        // The cast requires the host to be eco.changwon.ulibrary.api.MainActivity; any other host
        // throws ClassCastException.
        super.onDestroyView();
        ((MainActivity) getActivity()).updateTitleBar();
    }

    private class LoadLibraryTask extends AsyncTask<String, Integer, RecordBean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            idle = false;
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(RecordBean record) {
            // A result that arrives after the fragment is detached is dropped before any view or
            // resource is touched, so the progress layout and idle keep their values.
            if (!isAdded()) {
                return;
            }
            progressLayout.setVisibility(View.GONE);
            idle = true;

            // A null record covers both a failed exchange and a null libCode, which skips the
            // request; either way the book info is hidden behind the communication-error text.
            if (record == null || !record.isSuccess()) {
                noDataText.setVisibility(View.VISIBLE);
                bookInfoLayout.setVisibility(View.GONE);
                noDataText.setText(getResources().getString(R.string.msg_can_not_communication));
                return;
            }

            // Anything but an exact Y is a refusal; the server's message is shown, or a fixed
            // error text when that message is empty.
            if (record.getResultCode() == null || !record.getResultCode().equals("Y")) {
                String msg = (record.getResultMessage() == null || record.getResultMessage().length() == 0) ? "오류입니다." : record.getResultMessage();
                noDataText.setVisibility(View.VISIBLE);
                bookInfoLayout.setVisibility(View.GONE);
                noDataText.setText(msg);
                return;
            }

            // An empty list greys the apply button without disabling it, and the picker then stays
            // closed.
            libraries = (ArrayList<LibCategory>) record.getPayload();
            if (libraries == null || libraries.isEmpty()) {
                applyButton.setBackgroundColor(Color.parseColor("#e5e5e5"));
                libsButton.setText("수령도서관이 없습니다.");
            }

            // The family list is fetched only when a stored user number exists; its onPreExecute
            // sets idle back to false right after it was set true above.
            String libUserNo = AppUtil.getLibUserNo(getActivity().getBaseContext(), true);
            if (libUserNo != null) {
                new MemberListTask().execute(libUserNo);
            }
        }

        @Override
        protected RecordBean doInBackground(String... params) {
            RecordBean record = null;

            if (libCode != null) {
                StringBuffer sb = new StringBuffer();
                sb.append(getResources().getString(R.string.url_changwon_web))
                        .append("serviceName=MB_07_01_01_SERVICE")
                        .append("&libCode=" + libCode)
                        .append("&deviceType=" + getResources().getString(R.string.device_type));
                record = ResponseParser.parseLibraryList(sb.toString());
            }
            return record;
        }
    }

    /**
     * Fetches the family members the request can be made for, as the book detail does for
     * reservations.
     */
    private class MemberListTask extends AsyncTask<String, Integer, RecordBean> {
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

            // Failure only shows an alert; members stays null, so the request later goes out for
            // the stored user.
            if (record == null || !record.isSuccess()) {
                AppUtil.showAlert(getActivity(), "알림", getResources().getString(R.string.msg_can_not_communication), "확인");
                return;
            }

            // A non-Y answer is ignored without a message and leaves members as it was.
            if (record.getResultCode() != null && record.getResultCode().equals("Y")) {
                members = (ArrayList<LibSummary>) record.getPayload();
            }
        }

        @Override
        protected RecordBean doInBackground(String... params) {
            StringBuffer sb = new StringBuffer();
            sb.append(getResources().getString(R.string.url_changwon_web))
                    .append("serviceName=MB_07_01_07_SERVICE")
                    .append("&deviceType=" + getResources().getString(R.string.device_type))
                    .append("&libUserNo=" + params[0]);
            return LibraryResponseParser.parseFamilyIllStatus(sb.toString());
        }
    }

    private class ApplyTask extends AsyncTask<String, Integer, RecordBean> {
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

            // A null record, which doInBackground returns at once when bookKey is null, gives the
            // same communication alert as a failed exchange.
            if (record == null || !record.isSuccess()) {
                AppUtil.showAlert(getActivity(), "알림", getResources().getString(R.string.msg_can_not_communication), "확인");
                return;
            }

            // On a refusal the button keeps its listener, so the user can pick another library or
            // member and try again.
            if (record.getResultCode() == null || !record.getResultCode().equals("Y")) {
                String msg = (record.getResultMessage() == null || record.getResultMessage().length() == 0) ? "오류입니다." : record.getResultMessage();
                AppUtil.showAlert(getActivity(), "알림", msg, "확인");
                return;
            }

            // 같은 도서를 다시 신청하지 못하도록 버튼을 비활성화한다.
            String msg = (record.getResultMessage() == null || record.getResultMessage().length() == 0) ? "신청 되었습니다." : record.getResultMessage();
            // Once the listener is removed, later taps on the apply button do nothing at all, not
            // even the certification check; the library picker button still works.
            applyButton.setBackgroundColor(Color.parseColor("#e5e5e5"));
            applyButton.setOnClickListener(null);
            AppUtil.showAlert(getActivity(), "알림", msg, "확인");
        }

        @Override
        protected RecordBean doInBackground(String... params) {
            if (bookKey == null) {
                return null;
            }

            // params[1] is the chosen member's number; null means the stored user.
            String libUserNo = params[1];
            if (libUserNo == null) {
                libUserNo = AppUtil.getLibUserNo(getActivity().getBaseContext(), true);
            }

            // takePlace is the code from the apply button's tag and libCode is the owning library
            // from the arguments; all values are appended as they are.
            StringBuffer sb = new StringBuffer();
            sb.append(getResources().getString(R.string.url_changwon_web))
                    .append("serviceName=MB_07_01_02_SERVICE")
                    .append("&libUserNo=" + libUserNo)
                    .append("&libCode=" + libCode)
                    .append("&takePlace=" + params[0])
                    .append("&bookKey=" + bookKey)
                    .append("&deviceType=" + getResources().getString(R.string.device_type));
            return LibraryResponseParser.parseResultOnly(sb.toString());
        }
    }

}
