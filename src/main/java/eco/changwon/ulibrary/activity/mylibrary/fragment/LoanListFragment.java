/*
 * Lists a library user's loans ten at a time, using mode "1" for the history list and any other
 * mode for the state list, whose rows can be picked for an extension request. BookListTask builds
 * the request URL, parses the reply off the main thread and appends each page to the shared books
 * list. The adapter created on the first reply reads that list directly. Each adapter's getView
 * starts the next page when the last row is bound and more remain. The action button toggles edit
 * mode and, once rows are checked, runs ExtendLoanTask, which on success clears the list and
 * reloads from page one.
 */
package eco.changwon.ulibrary.activity.mylibrary.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.common.AppUtil;
import image.loader.ImageLoader;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibBase;
import eco.changwon.ulibrary.activity.mylibrary.parser.LibraryResponseParser;
import eco.changwon.ulibrary.activity.mylibrary.model.LibraryBookDetail;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.model.RecordBean;

public class LoanListFragment extends BaseContentFragment {

    private boolean extendInProgress;

    private LinearLayout progressLayout = null;

    /**
     * Page results are appended here. The adapter is built over this same list instance, so new
     * rows show after notifyDataSetChanged, and resetList empties it for a fresh load.
     */
    private ArrayList<LibraryBookDetail> books = new ArrayList<>();
    private ArrayAdapter<LibraryBookDetail> adapter = null;

    /**
     * Loan keys of checked rows, in the order they were checked. They are joined with commas for
     * ExtendLoanTask and cleared when that task finishes.
     */
    private ArrayList<String> selectedKeys = new ArrayList<>();
    private ListView listView = null;
    private TextView noDataText = null;
    private LinearLayout noDataLayout = null;
    private TextView countText = null;
    private Button actionButton = null;

    /**
     * When true, StateAdapter shows checkboxes on extendable rows and status text on the rest. The
     * action button sets it and ExtendLoanTask resets it.
     */
    private boolean editMode = false;

    /**
     * Footer row shown under the list while more pages remain. It is added when the adapter is
     * created and removed once every record is loaded or a fetch fails.
     */
    private View footerView = null;

    /**
     * Record count reported by the server; compared with books.size() to decide whether another
     * page exists. It stays zero until a reply carries a total.
     */
    private int totalCount = 0;
    /**
     * 1-based page index sent as currentCount; getView raises it before each further fetch and a
     * failed fetch lowers it again.
     */
    private int pageNumber = 1;
    /**
     * Makes only the first fetch of a list show progressLayout; resetList sets it back to true.
     */
    private boolean firstLoad = true;
    /**
     * Cleared in BookListTask.onPreExecute and set again in onPostExecute, so getView starts no
     * second page fetch while one is loading.
     */
    private boolean canLoadMore = true;
    /**
     * "1" selects the history service, layout and adapter and hides the action button; any other
     * value selects the state list.
     */
    private String mode = null;

    /**
     * Leaves the arguments unset, so onCreateView keeps mode "0".
     */
    public LoanListFragment() {
        this.mode = "0";
    }

    /**
     * Storing mode in the arguments lets onCreateView read it back when the fragment is recreated
     * through the no-argument constructor.
     */
    public LoanListFragment(String mode) {
        this.mode = mode;
        Bundle args = new Bundle();
        args.putString("mode", mode);
        setArguments(args);
    }

    /**
     * Empty override, so title changes sent to this fragment have no effect.
     */
    @Override
    public void setTitle(String title) {
    }

    /**
     * Joins keys in selection order: keys "A1" and "B2" with "," give "A1,B2", and with no keys
     * nothing is appended.
     */
    private String joinSelectedKeys(String separator) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < selectedKeys.size(); i++) {
            sb.append(selectedKeys.get(i));
            // The separator goes only between items, never after the last one.
            if (i < selectedKeys.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the fragment to its pre-load state so the next BookListTask starts again from page 1
     * and shows the progress view.
     */
    private void resetList() {
        pageNumber = 1;
        firstLoad = true;
        books.clear();
        // The footer is taken off here because the next reply adds it again when it builds the new
        // adapter.
        if (listView != null)
            listView.removeFooterView(footerView);
        // The old adapter is told the list is now empty before being dropped. A null adapter makes
        // BookListTask.onPostExecute build a fresh one.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mylibrary_fragment_state, container, false);
        // Arguments take precedence over the constructor value, so a fragment built with a mode
        // keeps it after recreation.
        if (getArguments() != null) {
            mode = getArguments().getString("mode");
        }

        ((MainActivity) getActivity()).hideMyLibButton();
        noDataLayout = (LinearLayout) view.findViewById(R.id.layoutNoData);

        progressLayout = (LinearLayout) view.findViewById(R.id.layoutProgress);
        actionButton = (Button) view.findViewById(R.id.btnDelayAction);
        listView = (ListView) view.findViewById(R.id.listBook);
        noDataText = (TextView) view.findViewById(R.id.textNoData);
        countText = (TextView) view.findViewById(R.id.textCount);

        // Inflated without a parent; it is attached to listView only when the adapter is created.
        footerView = inflater.inflate(R.layout.listfooter, null);

        // Light grey divider, 2 pixels high.
        Drawable divider = new ColorDrawable(Color.parseColor("#d1d1d1"));

        listView.setDivider(divider);
        listView.setDividerHeight(2);

        // The history list has no extension action, so its button is hidden.
        if (mode.equals("1")) {
            actionButton.setVisibility(View.GONE);
        }
        // The button acts in three steps. The first click enters edit mode, and a later click with
        // no checked rows leaves it. A click with checked rows sends them all to ExtendLoanTask
        // and keeps edit mode until that task ends.
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!editMode) {
                    editMode = true;
                    // Before the first page arrives there is nothing to redraw. editMode stays
                    // true, so the adapter created later binds its rows in edit mode.
                    if (adapter == null) {
                        return;
                    }
                } else {
                    if (selectedKeys.size() == 0) {
                        editMode = false;
                    } else {
                        // Keys "A1" and "B2" become loanKey "A1,B2" in one request. Returning
                        // skips the redraw, which ExtendLoanTask.onPostExecute performs.
                        new ExtendLoanTask(joinSelectedKeys(",")).execute();
                        return;
                    }
                }
                // Rebinding the visible rows shows or hides the checkboxes for the new mode.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        new BookListTask().execute();

        return view;
    }

    /**
     * Toggles one row's selection, keeping the model's flag and selectedKeys in step.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cbItem:
                    // The checkbox tag holds the row position set in StateAdapter.getView. Only
                    // state rows can be picked.
                    int position = (Integer) v.getTag();
                    // books is the same list the adapter binds, so the tag index points at this
                    // row's model.
                    LibBase model = books.get(position);
                    if (model != null) {
                        if (model.isSelected()) {
                            model.setSelected(false);
                            // ArrayList.remove(Object) drops the first key string equal to this
                            // one.
                            selectedKeys.remove(model.getLoanKey());
                        } else {
                            model.setSelected(true);
                            selectedKeys.add(model.getLoanKey());
                        }
                        // The redraw makes the checkbox pick up its new selected state.
                        adapter.notifyDataSetChanged();
                    }

                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Undoes onCreateView's hideMyLibButton and refreshes the activity's title bar as this view
     * goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).showMyLibButton();
        ((MainActivity) getActivity()).updateTitleBar();
    }


    /**
     * Binds rows of the state list. In edit mode a row shows a checkbox or status text, and each
     * row can show an overdue marker.
     */
    private class StateAdapter extends ArrayAdapter<LibraryBookDetail> {

        /**
         * The fragment's books list passed in at creation, so it sees every appended page.
         */
        private ArrayList<LibraryBookDetail> books;
        private int layoutId;

        public StateAdapter(Context context, int textViewResourceId,
                            ArrayList<LibraryBookDetail> books) {
            super(context, textViewResourceId, books);
            this.books = books;
            layoutId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LoanListFragment.StateAdapter.StateViewHolder viewHolder = null;

            View v = convertView;
            // Views are inflated and looked up once per row view; recycled rows reuse the holder
            // stored in their tag.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layoutId, parent, false);
                viewHolder = new LoanListFragment.StateAdapter.StateViewHolder();
                viewHolder.bookImage = (ImageView) v.findViewById(R.id.imageBook);
                viewHolder.lendNameText = (TextView) v.findViewById(R.id.textLendName);
                viewHolder.titleText = (TextView) v.findViewById(R.id.textTitle);
                viewHolder.authorText = (TextView) v.findViewById(R.id.textAuthor);
                viewHolder.publisherText = (TextView) v.findViewById(R.id.textPublisher);
                viewHolder.publishDateText = (TextView) v.findViewById(R.id.textPublishDate);
                viewHolder.loanDateText = (TextView) v.findViewById(R.id.textLoanDate);
                viewHolder.returnDateText = (TextView) v.findViewById(R.id.textReturnDate);
                viewHolder.libNameText = (TextView) v.findViewById(R.id.textLibName);
                viewHolder.isbnText = (TextView) v.findViewById(R.id.textIsbn);
                viewHolder.delayStatusText = (TextView) v.findViewById(R.id.textDelayStatus);
                viewHolder.checkBox = (ImageView) v.findViewById(R.id.cbItem);
                viewHolder.overdueText = (TextView) v.findViewById(R.id.textOverdue);
                v.setTag(viewHolder);
            } else {
                viewHolder = (LoanListFragment.StateAdapter.StateViewHolder) convertView.getTag();
            }

            // Positions past the list bind nothing and keep the recycled row's content.
            if (books.size() > position) {
                LibraryBookDetail book = books.get(position);
                if (book != null) {

                    // In edit mode only rows with returnDelayUseYn "y" (any case) get a checkbox. Other
                    // rows show the delay status text instead. The position tag is refreshed on
                    // every bind because recycled views carry an earlier row's tag.
                    if (editMode) {
                        if (book.getReturnDelayUseYn() != null
                                && book.getReturnDelayUseYn()
                                .equalsIgnoreCase("y")) {
                            viewHolder.checkBox.setVisibility(View.VISIBLE);
                            viewHolder.delayStatusText.setVisibility(View.INVISIBLE);
                            viewHolder.checkBox.setOnClickListener(itemClickListener);
                            viewHolder.checkBox.setTag(position);
                        } else {
                            viewHolder.delayStatusText.setVisibility(View.VISIBLE);
                            viewHolder.checkBox.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.delayStatusText.setVisibility(View.INVISIBLE);
                        viewHolder.checkBox.setVisibility(View.GONE);
                    }

                    // The checkbox's selected drawable state mirrors the model, so a recycled view
                    // shows the state of its current row.
                    if (book.isSelected()) {
                        viewHolder.checkBox.setSelected(true);
                    } else {
                        viewHolder.checkBox.setSelected(false);
                    }

                    // Rows whose image URL is null or empty show bg_no_book, so a recycled row
                    // never keeps an earlier cover.
                    if (book.getImageUrl() != null && book.getImageUrl().length() != 0) {
                        ImageLoader.load(book.getImageUrl(), viewHolder.bookImage);
                    } else {
                        viewHolder.bookImage.setImageResource(R.drawable.bg_no_book);
                    }


                    // Each text field falls back to an empty string when its value is null, so
                    // recycled rows never show stale text.
                    if (book.getLoanUserName() != null) {
                        viewHolder.lendNameText.setText("대출자 : " + book.getLoanUserName());
                    } else {
                        viewHolder.lendNameText.setText("");
                    }

                    if (book.getTitle() != null) {
                        viewHolder.titleText.setText(book.getTitle());
                    } else {
                        viewHolder.titleText.setText("");
                    }

                    if (book.getAuthor() != null) {
                        viewHolder.authorText.setText(book.getAuthor());
                    } else {
                        viewHolder.authorText.setText("");
                    }
                    if (book.getPublisher() != null) {
                        viewHolder.publisherText.setText(book.getPublisher());
                    } else {
                        viewHolder.publisherText.setText("");
                    }
                    // A " / " separator follows the publish date only when both date and ISBN are
                    // non-blank. Date "2015" with ISBN "12345" gives "2015 / ", while a blank ISBN
                    // leaves just "2015".
                    if (book.getPublishDate() != null) {
                        String splitChar = "";
                        if (book.getPublishDate().trim().length() != 0
                                && book.getIsbn() != null
                                && book.getIsbn().trim().length() != 0) {
                            splitChar = " / ";
                        }
                        viewHolder.publishDateText.setText(book.getPublishDate() + splitChar);
                    } else {
                        viewHolder.publishDateText.setText("");
                    }

                    if (book.getIsbn() != null) {
                        viewHolder.isbnText.setText(book.getIsbn());
                    } else {
                        viewHolder.isbnText.setText("");
                    }


                    if (book.getLoanDate() != null) {
                        viewHolder.loanDateText.setText(book.getLoanDate());
                    } else {
                        viewHolder.loanDateText.setText("");
                    }

                    if (book.getReturnDate() != null) {
                        viewHolder.returnDateText.setText(book.getReturnDate());
                    } else {
                        viewHolder.returnDateText.setText("");
                    }
                    String lLibraryName = book.getLibName();
                    viewHolder.libNameText.setText(lLibraryName != null ? book.getLibName() : "");

                    // The overdue marker shows only for overdueYn "Y" in any case; null or any
                    // other value hides it.
                    if (book.getOverdueYn() != null
                            && book.getOverdueYn().equalsIgnoreCase("Y")) {
                        viewHolder.overdueText.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.overdueText.setVisibility(View.GONE);
                    }

                }
            }

            // load the next page when the last row of a partial list is shown
            int size = books.size();
            // A fetch starts when the last row is bound, the list holds at least one full page of
            // 10, the server total is larger and no fetch is running. With totalCount 25, row 9 of
            // 10 loads page 2 and row 19 of 20 loads page 3. At 25 rows no further fetch starts.
            if (10 <= size && totalCount > size) {
                if (position == size - 1) {
                    if (canLoadMore) {
                        // pageNumber is raised before the task starts, since doInBackground reads
                        // it when it builds currentCount.
                        pageNumber++;
                        new LoanListFragment.BookListTask().execute();
                    }
                }
            }

            return v;
        }

        public class StateViewHolder {
            public ImageView bookImage;
            public TextView lendNameText;
            public TextView titleText;
            public TextView authorText;
            public TextView publisherText;
            public TextView publishDateText;
            public TextView loanDateText;
            public TextView returnDateText;
            public TextView libNameText;
            public TextView isbnText;
            public TextView overdueText;
            public TextView delayStatusText;
            public ImageView checkBox;
        }
    }

    /**
     * Binds rows of the history list: text fields only, with no checkbox, image or overdue marker.
     */
    private class HistoryAdapter extends ArrayAdapter<LibraryBookDetail> {

        private ArrayList<LibraryBookDetail> books;
        private int layoutId;

        public HistoryAdapter(Context context, int textViewResourceId,
                              ArrayList<LibraryBookDetail> books) {
            super(context, textViewResourceId, books);
            this.books = books;
            layoutId = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LoanListFragment.HistoryAdapter.HistoryViewHolder viewHolder = null;

            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layoutId, parent, false);
                viewHolder = new LoanListFragment.HistoryAdapter.HistoryViewHolder();
                viewHolder.titleText = (TextView) v.findViewById(R.id.textTitle);
                viewHolder.authorText = (TextView) v.findViewById(R.id.textAuthor);
                viewHolder.publisherText = (TextView) v.findViewById(R.id.textPublisher);
                viewHolder.publishDateText = (TextView) v.findViewById(R.id.textPublishDate);
                viewHolder.isbnText = (TextView) v.findViewById(R.id.textIsbn);
                viewHolder.loanDateText = (TextView) v.findViewById(R.id.textLoanDate);
                viewHolder.libNameText = (TextView) v.findViewById(R.id.textLibName);
                viewHolder.returnDateText = (TextView) v.findViewById(R.id.textReturnDate);
                v.setTag(viewHolder);
            } else {
                viewHolder = (LoanListFragment.HistoryAdapter.HistoryViewHolder) convertView.getTag();
            }

            if (books.size() > position) {
                LibraryBookDetail book = books.get(position);
                if (book != null) {
                    if (book.getTitle() != null) {
                        // The title doubles as the content description read by accessibility
                        // services.
                        viewHolder.titleText.setText(book
                                .getTitle());
                        viewHolder.titleText
                                .setContentDescription(book
                                        .getTitle());
                    } else {
                        viewHolder.titleText.setText("");
                        viewHolder.titleText.setContentDescription("");
                    }

                    if (book.getAuthor() != null) {
                        viewHolder.authorText.setText(book.getAuthor());
                    } else {
                        viewHolder.authorText.setText("");
                    }

                    if (book.getPublisher() != null) {
                        viewHolder.publisherText.setText(book.getPublisher());
                    } else {
                        viewHolder.publisherText.setText("");
                    }


                    // Same separator rule as StateAdapter: " / " is appended only when date and
                    // ISBN are both non-blank.
                    if (book.getPublishDate() != null) {

                        String splitChar = "";
                        if (book.getPublishDate().trim().length() != 0
                                && book.getIsbn() != null
                                && book.getIsbn().trim().length() != 0) {
                            splitChar = " / ";
                        }

                        viewHolder.publishDateText.setText(book.getPublishDate() + splitChar);

                    } else {
                        viewHolder.publishDateText.setText("");
                    }

                    if (book.getIsbn() != null) {
                        viewHolder.isbnText.setText(book.getIsbn());
                    } else {
                        viewHolder.isbnText.setText("");
                    }

                    if (book.getLoanDate() != null) {
                        viewHolder.loanDateText.setText(book.getLoanDate());
                    } else {
                        viewHolder.loanDateText.setText("");
                    }

                    if (book.getReturnDate() != null) {
                        viewHolder.returnDateText.setText(book.getReturnDate());
                    } else {
                        viewHolder.returnDateText.setText("");
                    }

                    String lLibraryName = book.getLibName();

                    viewHolder.libNameText.setText(lLibraryName != null ? book.getLibName() : "");
                }
            }

            // load the next page when the last row of a partial list is shown
            int size = books.size();
            // Same paging trigger as StateAdapter, so both lists share pageNumber, totalCount and
            // canLoadMore.
            if (10 <= size && totalCount > size) {
                if (position == size - 1) {
                    if (canLoadMore) {
                        pageNumber++;
                        new LoanListFragment.BookListTask().execute();
                    }
                }
            }

            return v;
        }

        public class HistoryViewHolder {
            public TextView titleText;
            public TextView authorText;
            public TextView publisherText;
            public TextView publishDateText;
            public TextView isbnText;
            public TextView loanDateText;
            public TextView returnDateText;
            public TextView libNameText;
        }
    }

    /**
     * Fetches one page for the current mode and pageNumber, appends it to books, and updates the
     * count, footer, adapter and empty-state views.
     */
    private class BookListTask extends AsyncTask<String, Integer, RecordBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stops getView from starting another page until onPostExecute runs.
            canLoadMore = false;
            // The full progress view appears only for the first page of a list; later pages load
            // under the footer.
            if (firstLoad) {
                firstLoad = false;
                progressLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected RecordBean doInBackground(String... params) {

            // Returns before getActivity() or getResources() are used, since both need the
            // fragment attached. The check is repeated after the preference read.
            if (isCancelled()) {
                return null;
            }
            if (!isAdded()) {
                return null;
            }
            String serviceName = "";

            if (mode.equals("1")) {
                serviceName = "MB_02_02_01_SERVICE"; // 1 이력
            } else {
                serviceName = "MB_02_01_01_SERVICE"; // 0 대출중
            }

            // A missing or blank familyCode sends the user's own number with familyYn=Y. Otherwise
            // the family code is sent with familyYn=N.
            String familyCode = AppUtil.getPreference(getActivity().getBaseContext(),
                    "familyCode");

            if (isCancelled()) {
                return null;
            }
            if (!isAdded()) {
                return null;
            }

            // Parameters are appended straight after the base URL resource, so that string must
            // end where query parameters can follow.
            StringBuffer url = new StringBuffer();
            url.append(getResources().getString(
                    R.string.url_changwon_web));
            url.append("serviceName=" + serviceName);
            if (familyCode == null || familyCode.trim().length() == 0) {
                url.append("&libUserNo="
                        + AppUtil.getLibUserNo(getActivity(),
                        true));
                url.append("&familyYn=Y");
            } else {
                url.append("&libUserNo=" + familyCode);
                url.append("&familyYn=N");
            }

            // currentCount carries pageNumber (1, 2, 3 and so on). pageCount fixes 10 rows per
            // page, the same 10 the adapters test.
            url.append("&currentCount=" + pageNumber);

            url.append("&pageCount=" + 10);

            url.append("&deviceType="
                    + getResources().getString(R.string.device_type));
            Log.e("testdddd", url.toString());
            return LibraryResponseParser.parseLoanList(mode,
                    url.toString());
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(RecordBean result) {

            // Progress is hidden and loading re-enabled before the cancel check, so a cancelled or
            // detached run does not leave canLoadMore false.
            progressLayout.setVisibility(View.GONE);
            canLoadMore = true;
            if (isCancelled() || !isAdded()) {
                return;
            }

            // The payload is the parsed page, cast without a check; its rows go to the end of
            // books in server order.
            if (result != null && result.getPayload() != null) {
                ArrayList<LibraryBookDetail> arr = (ArrayList<LibraryBookDetail>) result.getPayload();
                for (int i = 0; i < arr.size(); i++) {
                    books.add(arr.get(i));
                }

                // totalCount changes only when the reply carries a total; otherwise the previous
                // value stays.
                if (result.getTotalCount() != null) {
                    totalCount = Integer.parseInt(result
                            .getTotalCount());
                    countText.setText("총 " + totalCount
                            + " 권");
                    countText.setVisibility(View.VISIBLE);
                }
            } else {
                countText.setText("");
                countText.setVisibility(View.GONE);
                // The page was not loaded, so the next load asks for it again.
                if (pageNumber > 1) pageNumber--;
            }

            // The adapter is created once per list, on the first reply after start or after
            // resetList, even when that reply failed. The footer is added before setAdapter, as
            // older ListView versions require.
            if (adapter == null) {
                listView.addFooterView(footerView);
                if (mode.equals("1")) {
                    adapter = new LoanListFragment.HistoryAdapter(getActivity().getBaseContext(),
                            R.layout.mylibrary_fragment_history_cell, books);
                } else {
                    adapter = new LoanListFragment.StateAdapter(getActivity().getBaseContext(),
                            R.layout.mylibrary_fragment_state_cell, books);
                }
                listView.setAdapter(adapter);
            }

            // Once every record is loaded the footer goes; with total 25 and 25 rows it is
            // removed.
            if (totalCount <= books.size()) {
                listView.removeFooterView(footerView);
            }

            // Result code "Y" marks a served request. With no rows at all, the server message or
            // msg_no_data replaces the list.
            if (result != null && result.isSuccess()) {
                if (result.getResultCode() != null
                        && result.getResultCode().equals("Y")) {

                    if (books.size() == 0) {
                        String resultMsg = null;
                        if (result.getResultMessage() != null
                                && result.getResultMessage().length() != 0) {
                            resultMsg = result
                                    .getResultMessage();
                        } else {
                            resultMsg = getResources()
                                    .getString(R.string.msg_no_data);
                        }

                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        noDataText.setText(resultMsg);

                    } else {
                        listView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                    }

                    adapter.notifyDataSetChanged();

                } else {
                    // Any other result code shows the server message, or a fixed error text when
                    // none came, without hiding the list.
                    String resultMsg = null;
                    if (result.getResultMessage() != null
                            && result.getResultMessage().length() != 0) {
                        resultMsg = result.getResultMessage();
                    } else {
                        resultMsg = "오류입니다.";
                    }
                    noDataLayout.setVisibility(View.VISIBLE);
                    noDataText.setText(resultMsg);
                }

            } else {
                // The footer is dropped and the communication-failure message shown; any exception
                // from the removal is ignored.
                try {
                    listView.removeFooterView(footerView);
                } catch (Exception ignore) {
                }
                noDataLayout.setVisibility(View.VISIBLE);
                noDataText.setText(getResources()
                        .getString(
                                R.string.msg_can_not_communication));
            }
        }

    }

    /**
     * Sends every checked loan key in one request, then clears edit mode and selections. On
     * success it reloads the list from page 1.
     */
    private class ExtendLoanTask extends
            AsyncTask<String, Integer, RecordBean> {

        private ProgressDialog progressDialog = null;
        /**
         * Comma-joined loan keys from joinSelectedKeys.
         */
        private String loanKey = null;

        public ExtendLoanTask(String loanKey) {
            super();
            this.loanKey = loanKey;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            extendInProgress = false;
            progressDialog = new ProgressDialog(getActivity());

            progressDialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("반납연기 중입니다.");
            // Cancelling the dialog cancels the task, so AsyncTask calls onCancelled instead of
            // onPostExecute and no alert or reload follows.
            progressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ExtendLoanTask.this.cancel(true);
                        }
                    });

            // show() can throw when the activity window is gone. Those errors are caught, so the
            // request still runs.
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
            } catch (IllegalArgumentException e) {
            }
        }

        @Override
        protected RecordBean doInBackground(String... params) {

            // Same user rule as BookListTask: a blank family code means the user's own number with
            // familyYn=Y.
            String familyCode = AppUtil.getPreference(getActivity().getBaseContext(),
                    "familyCode");

            StringBuffer url = new StringBuffer();
            url.append(getResources().getString(
                    R.string.url_changwon_web));
            url.append("serviceName=MB_02_04_02_SERVICE");
            if (familyCode == null || familyCode.trim().length() == 0) {
                url.append("&libUserNo="
                        + AppUtil.getLibUserNo(getActivity(),
                        true));
                url.append("&familyYn=Y");
            } else {
                url.append("&libUserNo=" + familyCode);
                url.append("&familyYn=N");
            }
            // All selected keys go in one loanKey parameter, such as "A1,B2".
            url.append("&loanKey=" + loanKey);
            url.append("&deviceType="
                    + getResources().getString(R.string.device_type));
            // The reply is read with parseResultOnly from the api package, not the mylibrary
            // parser used for the lists.
            return eco.changwon.ulibrary.api.LibraryResponseParser.parseResultOnly(url
                    .toString());
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(RecordBean result) {
            // Edit mode and every selection flag are cleared before any result check.
            editMode = false;
            adapter.notifyDataSetChanged();
            selectedKeys.clear();
            for (int i = 0; i < books.size(); i++) {
                books.get(i).setSelected(false);
            }

            // The dialog is dismissed only while still showing; errors from a window that is gone
            // are ignored.
            if (progressDialog != null && progressDialog.isShowing()
                    && !isCancelled()) {
                try {
                    progressDialog.dismiss();
                } catch (WindowManager.BadTokenException e) {
                } catch (IllegalArgumentException e) {
                }
            }

            // A detached fragment has no activity for alerts, so processing stops here.
            if (isCancelled() || !isAdded()) {
                return;
            }

            if (result != null && result.isSuccess()) {
                if (result.getResultCode() != null
                        && result.getResultCode().equals("Y")) {

                    // After the server message is shown, resetList empties books and drops the
                    // adapter. The new BookListTask then starts at page 1 with the progress view
                    // and builds a fresh adapter.
                    AppUtil.showAlert(getActivity(), "알림", result.getResultMessage(), "확인");

                    resetList();
                    new BookListTask().execute();
                } else {

                    // A code other than "Y" keeps the list as it is and reports the server
                    // message, or a fixed error text.
                    String resultMsg = null;

                    if (result.getResultMessage() != null
                            && result.getResultMessage().length() != 0) {
                        resultMsg = result.getResultMessage();
                    } else {
                        resultMsg = "오류입니다.";
                    }

                    AppUtil.showAlert(getActivity(), "알림", resultMsg, "확인");
                }

            } else {
                // A null or unsuccessful reply shows the communication-failure message.
                AppUtil.showAlert(
                        getActivity(),
                        "알림",
                        getResources().getString(
                                R.string.msg_can_not_communication),
                        "확인");
            }
        }

    }
}
