/*
 * Lets a signed-in user request that a library acquire a book: it collects title, author,
 * publisher, year, ISBN, price, a reason, two Y/N options and a target library, then sends them as
 * query parameters to a web service. onCreateView binds the views, refills saved fields and starts
 * LibraryListTask, which fills the spinner with a placeholder row plus the fetched libraries and
 * picks a default library. A click on apply runs the certification and consent checks, then
 * submitRequest's field checks, then a confirmation dialog, and only then ApplyTask. The shared
 * fields canApply and libCode link these steps: canApply blocks clicks while a task runs, and
 * libCode holds whichever library was chosen last.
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
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.dialog.StateRouter;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.fragment.FragmentNavigator;
import eco.changwon.ulibrary.model.RecordBean;
import app.common.AppUtil;

public class BookRequestFragment extends BaseContentFragment {
    /**
     * Null until the library list loads; after that, index 0 is the placeholder with an empty
     * code, and spinner and picker positions index this list directly.
     */
    private ArrayList<LibRecord> libraries = null;
    private Button myLibButton = null;
    private BookRequestFragment.LibraryAdapter adapter;
    private LinearLayout progressLayout = null;
    private CheckBox receiveSmsCheck = null;
    private CheckBox firstLoanCheck = null;
    private CheckBox agreeCheck = null;
    private TextView titleEdit = null;
    private TextView authorEdit = null;
    private TextView publisherEdit = null;
    private TextView dateEdit = null;
    private TextView isbnEdit = null;
    private TextView priceEdit = null;
    private EditText applyEdit = null;
    private Button applyButton = null;
    private Spinner libSpinner = null;
    /**
     * The book fields are copied from the text views by submitRequest and read by ApplyTask when
     * it builds the request.
     */
    private String isbn = null;
    private String title = null;
    private String author = null;
    private String publisher = null;
    private String pubYear = null;
    private String price = null;
    /**
     * Set by the spinner listener, the picker dialog or updateLibSelection, whichever ran last; it
     * is an empty string for the placeholder row and null when no library could be loaded.
     */
    private String libCode = null;
    /**
     * Cleared in each task's onPreExecute and set again in its onPostExecute, or in onCancelled
     * when the user cancels the submission. The apply and library buttons ignore clicks while it
     * is false, so a second request cannot start during a load or a submission.
     */
    private boolean canApply = true; // 통신 중에는 false
    /**
     * One listener serves several views and branches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int vid = view.getId();
            if(vid == eco.changwon.ulibrary.R.id.btnApply) {
                if(!BookRequestFragment.this.canApply) return;

                // Only a stored certification flag equal to "y", in either case, lets the request
                // go ahead; a null or any other value opens the login confirmation instead.
                LibraryDb db = new LibraryDb(BookRequestFragment.this.getActivity().getBaseContext());
                String certifyYn = db.getCertifyYn();
                if(certifyYn != null && certifyYn.equalsIgnoreCase("y")) {
                    // The consent checkbox must be ticked before any field validation runs.
                    if(BookRequestFragment.this.agreeCheck.isChecked()) {
                        BookRequestFragment.this.submitRequest();
                    } else {
                        AppUtil.showAlert(BookRequestFragment.this.getActivity(), "알림", "개인정보보호법 15조 1항(개인정보의 수집ㆍ이용) 에 동의하셔야 희망도서 신청이 가능합니다.", "확인");
                    }
                } else {
                    AppUtil.showLoginConfirmDialog(BookRequestFragment.this.getActivity());
                }
            } else if(vid == eco.changwon.ulibrary.R.id.LayoutMyLibBtn) {
                // The picker is gated by canApply like the apply button, so it cannot be opened
                // while the library list is still loading.
                if(!BookRequestFragment.this.canApply) return;

                BookRequestFragment.this.showLibraryPicker();
            } else if (vid == R.id.layoutClose) {
                FragmentNavigator.popBackStack(getActivity());
            }
        }
    };

    /**
     * The reason is captured as a final local and passed as ApplyTask's only parameter, which that
     * task requires. The dialog is not cancelable, so only the two buttons close it, and a
     * BadTokenException from a window that is gone means the dialog is just not shown.
     */
    private void showConfirmDialog(final String reason) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle("알림");
            builder.setMessage("희망도서 신청을 하시겠습니까?");
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    (new ApplyTask()).execute(new String[]{reason});
                }
            });
            builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setCancelable(false);
            builder.create();
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            ;
        }

    }
    /**
     * The text is copied into the fields before validation, so the values are kept even when a
     * check fails and restoreFields can put them back later. The checks run in order: library,
     * title, author, publisher. Only the first failure gives an alert, and ISBN, price, year and
     * reason are optional. For example, with the placeholder selected libCode is "", so its
     * trimmed length is 0 and the library alert near the end fires.
     */
    private void submitRequest() {
        title = titleEdit.getText().toString();
        author = authorEdit.getText().toString();
        publisher = publisherEdit.getText().toString();
        pubYear = dateEdit.getText().toString();
        isbn = isbnEdit.getText().toString();
        price = priceEdit.getText().toString();
        if(this.libCode != null && this.libCode.trim().length() != 0) {
            if(this.title != null && this.title.trim().length() != 0) {
                if(this.author != null && this.author.trim().length() != 0) {
                    if(this.publisher != null && this.publisher.trim().length() != 0) {
                        // 0번 항목은 선택 안내용 항목
                        if(libSpinner.getSelectedItemPosition() == 0 || this.libCode == null || this.libCode.trim().length() == 0) {
                            AppUtil.showAlert(this.getActivity(), "알림", "희망도서 신청 도서관을 반드시 선택해 주시기 바랍니다.", "확인");
                            return;
                        }

                        // The reason is trimmed and may be empty; it is URL-encoded later in
                        // ApplyTask.
                        String reason = this.applyEdit.getText().toString();
                        reason = reason.trim();

                        showConfirmDialog(reason);
                    } else {
                        AppUtil.showAlert(this.getActivity(), "알림", "출판사 정보를 입력해주세요.", "확인");
                    }
                } else {
                    AppUtil.showAlert(this.getActivity(), "알림", "저자명을 입력해 주세요.", "확인");
                }
            } else {
                AppUtil.showAlert(this.getActivity(), "알림", "도서명을 입력해 주세요.", "확인");
            }
        } else {
            AppUtil.showAlert(this.getActivity(), "알림", "도서관을 선택해 주세요.", "확인");
        }

    }

    /**
     * Looks up the library code saved by AppUtil and matches it against the loaded list. The loop
     * does not stop at the first hit, so the last match wins. With no match it falls back to index
     * 0, the placeholder, which gives libCode "". Example: list [placeholder, A code "1", B code
     * "2"] with saved code "2" sets the button text to B and libCode to "2". It changes the button
     * and libCode only, not the spinner position.
     */
    private void updateLibSelection() {
        if(this.libraries != null && !this.libraries.isEmpty()) {
            String libCode = AppUtil.getLibCode(this.getActivity().getBaseContext());
            String libName = "";
            boolean hasMyLib = false;
            int i;
            if(libCode != null && libCode.trim().length() != 0) {
                for(i = 0; i < this.libraries.size(); ++i) {
                    LibRecord r = this.libraries.get(i);
                    if(r != null && r.getLibCode() != null && r.getLibCode().equals(libCode)) {
                        libName = r.getLibName();
                        hasMyLib = true;
                    }
                }
            }

            if(hasMyLib) {
                this.myLibButton.setText(libName);
                this.libCode = libCode;
            } else {
                this.myLibButton.setText((this.libraries.get(0)).getLibName());
                this.libCode = (this.libraries.get(0)).getLibCode();
            }
        }
        // The adapter is assigned in LibraryListTask before this method is called from there.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Refills the form when the view is rebuilt while this fragment instance still holds the
     * values; only title, author, publisher and year are put back.
     */
    private void restoreFields() {
        if(this.title != null) {
            titleEdit.setText(this.title);
        }
        if(this.author != null) {
            authorEdit.setText(this.author);
        }
        if(this.publisher != null) {
            publisherEdit.setText(this.publisher);
        }
        if(this.pubYear != null) {
            dateEdit.setText(this.pubYear);
        }
    }

    /**
     * Builds a name array in step with libraries, placeholder included, and pre-checks the saved
     * library's index; -1 leaves no row checked. A choice updates the button text and libCode but
     * leaves the spinner as it was.
     */
    private void showLibraryPicker() {
        if(this.libraries != null && !this.libraries.isEmpty()) {
            String[] items = new String[this.libraries.size()];
            int selectedItem = -1;
            String libCode = AppUtil.getLibCode(this.getActivity().getBaseContext());

            for(int i = 0; i < this.libraries.size(); ++i) {
                String lcode = (this.libraries.get(i)).getLibCode();
                items[i] = (this.libraries.get(i)).getLibName();
                if(lcode != null && libCode != null && libCode.equals(lcode)) {
                    selectedItem = i;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle("신청 대상도서관을 선택하세요");
            builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    BookRequestFragment.this.myLibButton.setText((BookRequestFragment.this.libraries.get(i)).getLibName());
                    BookRequestFragment.this.libCode = (BookRequestFragment.this.libraries.get(i)).getLibCode();
                }
            });
            builder.create();
            builder.show();
        }

    }

    /**
     * Not cancelable, so the user must press the button, which hands control to StateRouter with a
     * fixed state name.
     */
    private void showCompleteDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("알림");
            builder.setMessage("희망도서 신청이 완료 되었습니다.");
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    StateRouter.handleState(getActivity(), "FURNISH_HOPE_STATE");
                }
            });
            builder.setCancelable(false);
            builder.create();
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            ;
        }
    }

    /**
     * Hides the activity's title bar and uses the layout's own header instead; onDestroyView shows
     * it again. All views are bound before restoreFields and before the task starts, because the
     * task's callbacks use progressLayout and libSpinner.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lib_plus_fragment_book_web_search_apply_input, container, false);

        ((MainActivity)getActivity()).hideTitleBar();
        ((MainActivity)getActivity()).updateTitleBar();
        v.findViewById(eco.changwon.ulibrary.R.id.layoutTitle).setBackgroundColor(Color.parseColor("#29649E"));

        progressLayout = (LinearLayout) v.findViewById(R.id.layoutProgress);

        libSpinner = (Spinner)v.findViewById(R.id.libSelector);

        receiveSmsCheck = (CheckBox) v.findViewById(R.id.imageReceive);
        firstLoanCheck = (CheckBox) v.findViewById(R.id.loanFirst);
        agreeCheck = (CheckBox) v.findViewById(R.id.imageAgree);
        titleEdit = (EditText)v.findViewById(R.id.editTitle);
        authorEdit = (EditText)v.findViewById(R.id.editAuthor);
        publisherEdit = (EditText)v.findViewById(R.id.editPublisher);
        dateEdit = (EditText)v.findViewById(R.id.editDate);
        applyEdit = (EditText)v.findViewById(R.id.editApply);
        isbnEdit = (EditText)v.findViewById(R.id.editIsbn);
        priceEdit = (EditText)v.findViewById(R.id.editPrice);
        applyButton = (Button)v.findViewById(R.id.btnApply);
        myLibButton = (Button)v.findViewById(R.id.btnMyLibrary);

        restoreFields();

        // The library button layout is made invisible here, and only the close layout and the
        // apply button get the click listener in this method.
        v.findViewById(R.id.LayoutMyLibBtn).setVisibility(View.INVISIBLE);
        (v.findViewById(R.id.layoutClose)).setVisibility(View.VISIBLE);
        (v.findViewById(R.id.layoutClose)).setOnClickListener(clickListener);
        ((TextView)v.findViewById(R.id.textMenuTitle)).setText("비치희망도서신청");

        // After a successful request ApplyTask removes this listener, so the same form cannot be
        // sent twice from this view.
        applyButton.setOnClickListener(clickListener);

        (new LibraryListTask()).execute(new String[0]);

        return v;
    }

    /**
     * Undoes the hideTitleBar call made in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((MainActivity)getActivity()).showTitleBar();
        ((MainActivity)getActivity()).updateTitleBar();
    }

    /**
     * Left empty; the header text is written directly to textMenuTitle in onCreateView.
     */
    @Override
    public void setTitle(String title) {

    }

    /**
     * Keeps its own reference to the same list passed to the superclass. The closed spinner and
     * its dropdown rows both use the simple dropdown item layout and show only the library name.
     */
    private class LibraryAdapter extends ArrayAdapter<LibRecord> {
        private ArrayList<LibRecord> items = null;

        public LibraryAdapter(Context context, int textViewResourceId, ArrayList<LibRecord> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused; a new one is inflated only when none is given.
            if(convertView == null) {
                LayoutInflater vi = (LayoutInflater)BookRequestFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            TextView textView = (TextView)convertView.findViewById(android.R.id.text1);
            LibRecord c = this.items.get(position);
            textView.setText(c.getLibName());
            return convertView;
        }

        /**
         * Reads the shared list directly, so spinner positions and libraries indices always match.
         */
        public LibRecord getItem(int position) {
            return this.items.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                LayoutInflater vi = (LayoutInflater)BookRequestFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            TextView textView = (TextView)convertView.findViewById(android.R.id.text1);
            LibRecord c = this.items.get(position);
            textView.setText(c.getLibName());
            return convertView;
        }
    }

    private class LibraryListTask extends AsyncTask<String, Integer, RecordBean> {
        private LibraryListTask() {
        }

        /**
         * Returns null when cancelled or when isAdded() is false. onPostExecute then only hides the
         * progress and re-enables applying.
         */
        protected RecordBean doInBackground(String... params) {
            if(this.isCancelled()) {
                return null;
            } else if(!isAdded()) {
                return null;
            } else {
                StringBuffer sb = new StringBuffer();
                // Parameters are appended straight after the base URL resource with no separator,
                // so that string supplies whatever comes before serviceName.
                sb.append(getResources().getString(R.string.url_changwon_web)).append("serviceName=MB_05_01_04_SERVICE").append("&deviceType=" + getResources().getString(R.string.device_type));
                // Network access and parsing happen here on the background thread; the parsed bean
                // is handed to onPostExecute.
                return LibraryResponseParser.parseLibraryList(sb.toString());
            }
        }

        protected void onPostExecute(RecordBean result) {
            // Progress is hidden and applying is re-enabled on every outcome, including failure.
            BookRequestFragment.this.progressLayout.setVisibility(View.GONE);

            canApply = true;

            // When the task is cancelled or the fragment is detached, nothing is built and no
            // alert is shown.
            if(!this.isCancelled()) {
                if(isAdded()) {
                    // On a null result or a null item list the spinner keeps no adapter and the
                    // alert below is shown.
                    if(result != null && result.getPayload() != null) {
                        libraries = new ArrayList<LibRecord>();
                        // 목록 맨 앞에 선택 안내용 항목을 둔다
                        LibRecord firstLib = new LibRecord();
                        firstLib.setLibName("수령할 도서관을 선택해 주세요.");
                        firstLib.setLibCode("");
                        libraries.add(firstLib);
                        // The payload is cast without a check to a list of LibRecord, so the
                        // parser must return that type for this call.
                        libraries.addAll((ArrayList<LibRecord>) result.getPayload());

                        // The adapter and this listener share the libraries list, so the selected
                        // position indexes it directly.
                        adapter = new BookRequestFragment.LibraryAdapter(BookRequestFragment.this.getActivity(), android.R.layout.simple_spinner_dropdown_item, libraries);
                        libSpinner.setAdapter(adapter);
                        libSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                // Selecting position 0 sets libCode to the placeholder's empty
                                // code.
                                BookRequestFragment.this.libCode = BookRequestFragment.this.libraries.get(pos).getLibCode();
                            }

                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                        // The list holds at least the placeholder, so a library must follow it.
                        if(libraries.size() > 1) {
                            updateLibSelection();
                        } else {
                            // A null libCode makes submitRequest stop at its first check with the
                            // library alert.
                            libCode = null;
                            AppUtil.showAlert(BookRequestFragment.this.getActivity(), "알림", "희망도서 신청 가능 도서관을 가져 올 수 없습니다. 잠시 후 다시 시도하세요.", "확인");
                        }
                    } else {
                        AppUtil.showAlert(BookRequestFragment.this.getActivity(), "알림", "희망도서 신청 가능 도서관을 가져 올 수 없습니다. 잠시 후 다시 시도하세요.", "확인");
                    }
                }
            }
        }

        protected void onProgressUpdate(Integer... values) {
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs on the UI thread before doInBackground, so the progress view is up and clicks are
         * blocked before any network work starts.
         */
        protected void onPreExecute() {
            super.onPreExecute();

            canApply = false;

            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 희망도서 신청 요청을 전송한다.
     */
    private class ApplyTask extends AsyncTask<String, Integer, RecordBean> {
        /**
         * Created in onPreExecute; it may fail to show, and onPostExecute checks isShowing before
         * dismissing it.
         */
        private ProgressDialog progressDialog = null;

        private ApplyTask() {
        }

        protected RecordBean doInBackground(String... params) {
            // Expects exactly one parameter, the reason; any other count sends no request and
            // leads to the communication error alert.
            if(params.length != 1) {
                return null;
            } else {
                StringBuffer sb = new StringBuffer();
                // The user number comes from AppUtil and libCode is appended as it is, while the
                // book fields below are URL-encoded first.
                sb.append(getResources().getString(R.string.url_changwon_web)).append("serviceName=MB_05_01_01_SERVICE").append("&libUserNo=" + AppUtil.getLibUserNo(BookRequestFragment.this.getActivity(), true)).append("&libCode=" + BookRequestFragment.this.libCode);
                // Each checkbox becomes "Y" when ticked and "N" otherwise.
                String sms = "N";
                if(BookRequestFragment.this.receiveSmsCheck.isChecked()) {
                    sms = "Y";
                }

                String first = "N";
                if(BookRequestFragment.this.firstLoanCheck.isChecked()) {
                    first = "Y";
                }

                String isbn = AppUtil.urlEncode(BookRequestFragment.this.isbn);
                String title = AppUtil.urlEncode(BookRequestFragment.this.title);
                String author = AppUtil.urlEncode(BookRequestFragment.this.author);
                String publisher = AppUtil.urlEncode(BookRequestFragment.this.publisher);
                String pubYear = AppUtil.urlEncode(BookRequestFragment.this.pubYear);
                String userMessage = AppUtil.urlEncode(params[0]);
                String price = AppUtil.urlEncode(BookRequestFragment.this.price);
                // Every book value sent here is the copy submitRequest made, not the live text, so
                // edits made after confirming are not sent.
                sb.append("&bookIsbn=" + isbn).append("&bookTitle=" + title).append("&bookAuthor=" + author).append("&bookPublisher=" + publisher).append("&bookPubYear=" + pubYear).append("&requestReason=" + userMessage).append("&smsReceiveYn=" + sms).append("&firstLoanUseYn=" + first).append("&bookPrice=" + price).append("&deviceType=" + getResources().getString(R.string.device_type));
                return LibraryResponseParser.parseResultOnly(sb.toString());
            }
        }

        protected void onPostExecute(RecordBean result) {
            // Dismissal exceptions from a window that is gone are swallowed, so the rest of the
            // result handling still runs.
            if(this.progressDialog != null && this.progressDialog.isShowing() && !this.isCancelled()) {
                try {
                    this.progressDialog.dismiss();
                } catch (WindowManager.BadTokenException e) {
                    ;
                } catch (IllegalArgumentException e) {
                    ;
                }
            }

            // Applying is enabled again before the result is examined, whatever the outcome.
            BookRequestFragment.this.canApply = true;
            if(!this.isCancelled() && isAdded()) {
                // isSuccess covers the exchange itself. ResultCode "Y" is the server's acceptance of
                // the request.
                if(result != null && result.isSuccess()) {
                    if(result.getResultCode() != null && result.getResultCode().equals("Y")) {
                        // Greys the button and removes its listener, so this view cannot send a
                        // second request.
                        BookRequestFragment.this.applyButton.setBackgroundColor(Color.parseColor("#e5e5e5"));
                        BookRequestFragment.this.applyButton.setOnClickListener(null);
                        BookRequestFragment.this.showCompleteDialog();
                    } else {
                        // Falls back to a generic error text when the server rejects the request
                        // without a message.
                        String msg = "오류입니다.";
                        if(result.getResultMessage() != null && result.getResultMessage().length() != 0) {
                            msg = result.getResultMessage();
                        }

                        AppUtil.showAlert(getActivity(), "비치희망도서신청 안내", msg, "확인");
                    }
                } else {
                    // A null result or a failed exchange shows the communication error from
                    // resources.
                    AppUtil.showAlert(BookRequestFragment.this.getActivity(), "알림", getResources().getString(R.string.msg_can_not_communication), "확인");
                }
            }

        }

        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Also restores canApply on this path, so a user cancellation does not leave the buttons
         * blocked.
         */
        protected void onCancelled() {
            super.onCancelled();
            BookRequestFragment.this.canApply = true;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            BookRequestFragment.this.canApply = false;

            // Cancelling the dialog cancels the task, and a cancelled task skips every result
            // message.
            this.progressDialog = new ProgressDialog(BookRequestFragment.this.getActivity());
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setMessage("희망도서 신청 중입니다.");
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    ApplyTask.this.cancel(true);
                }
            });
            
            // If the window is gone, showing fails quietly and the task goes on without a progress
            // dialog.
            try {
                this.progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                ;
            } catch (IllegalArgumentException e) {
                ;
            }
        }
    }
}
