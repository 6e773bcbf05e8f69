/*
 * Shows a paged list of book search results for one library and starts new searches. onCreate
 * restores the arguments the constructor stored in a Bundle, and onCreateView wires the views and,
 * when a keyword was passed in, starts a SearchTask. The task builds a request URL in requestBooks
 * off the main thread and appends the parsed page to the shared books list, which BookAdapter
 * renders. When the adapter draws the last row and more results remain, it increments pageNumber
 * and starts another task. canLoadMore is cleared in onPreExecute and set again in onPostExecute,
 * so doSearch and the paging check do not start a second request while one is running.
 */
package eco.changwon.ulibrary.activity.lib.bestbooks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.common.AppUtil;
import image.loader.ImageLoader;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibBase;
import eco.changwon.ulibrary.activity.lib.parser.ResponseParser;
import eco.changwon.ulibrary.activity.plus.LibPlusMainActivity;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.fragment.FragmentNavigator;
import eco.changwon.ulibrary.model.RecordBean;

import java.util.ArrayList;

public class BookSearchFragment extends BaseContentFragment {

	/**
	 * Set in onCreateView; BookAdapter inflates rows with it, so the adapter only works after the
	 * view has been created.
	 */
	private LayoutInflater inflater = null;

	private LinearLayout progressLayout = null;
	private LinearLayout noDataLayout = null;
	/**
	 * Holds every page loaded so far, in order. BookAdapter receives this same list instance, so
	 * appending here and calling notifyDataSetChanged is enough to show new rows; resetSearch
	 * clears it.
	 */
	private ArrayList<LibBase> books = new ArrayList<LibBase>();
	/**
	 * A null adapter means the list view has no adapter and no footer yet; onPostExecute creates
	 * both on the first result, and resetSearch sets this back to null so the next result re-adds
	 * them.
	 */
	private ArrayAdapter<LibBase> adapter = null;
	private ListView bookListView = null;
	private TextView noDataText = null;
	private LinearLayout countLayout = null;
	private TextView countText = null;
	private EditText searchEdit = null;
	private Button optionButton = null;
	private View footerView = null;
	private Button myLibraryButton = null;
	private CheckBox loanCheckBox = null;
	/**
	 * Copied into the checkbox in onCreateView; requestBooks reads the checkbox itself, and this
	 * field is only passed on to the next fragment.
	 */
	private boolean loanOnly = false;

	/**
	 * Server-reported total hit count; paging continues while it exceeds books.size(), and the
	 * footer is removed once it does not.
	 */
	private int totalCount = 0;

	/**
	 * One-based page index sent as currentCount, with a fixed page size of 10.
	 */
	private int pageNumber = 1;

	/**
	 * Shows the progress layout only for the first page after a reset, not while later pages load.
	 */
	private boolean firstLoad = true;
	/**
	 * Cleared while a SearchTask runs and restored when it finishes; doSearch and the paging check
	 * in getView both wait on it.
	 */
	private boolean canLoadMore = true;

	// params ////////////////////////
	private String libCode = null;
	private String optionType = "0"; // 0: 전체, 1: 도서명, 2: 저자, 3: 출판사
	private String keyword = "";
	/**
	 * Makes onResume hide the my-library button.
	 */
	private boolean integratedSearch = false;
	/**
	 * The most recently started task, kept so setTitle can cancel it.
	 */
	private SearchTask searchTask = null;

	/**
	 * Uses the view holder pattern: each row's child views are looked up once and cached in the
	 * row's tag for reuse when the row is recycled.
	 */
	private class BookAdapter extends ArrayAdapter<LibBase> {

		public class ViewHolder {

			public ImageView coverImage;
			public TextView titleText;
			public TextView authorText;
			public TextView publisherText;
			public TextView locationText;
			public TextView typeText;
			public TextView libNameText;

		}

		private ArrayList<LibBase> books;
		private int layoutResId;

		public BookAdapter(Context context, int resource, ArrayList<LibBase> objects) {
			super(context, resource, objects);
			books = objects;
			layoutResId = resource;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			View v = convertView;
			if (v == null) {
				v = inflater.inflate(layoutResId, parent, false);
				holder = new ViewHolder();
				holder.coverImage = (ImageView) v.findViewById(R.id.imageBook);
				holder.titleText = (TextView) v.findViewById(R.id.textTitle);
				holder.authorText = (TextView) v.findViewById(R.id.textAuthor);
				holder.publisherText = (TextView) v.findViewById(R.id.textPublisher);
				holder.locationText = (TextView) v.findViewById(R.id.textLocation);
				holder.typeText = (TextView) v.findViewById(R.id.textType);
				holder.libNameText = (TextView) v.findViewById(R.id.textLibName);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			LibBase book;
			if (books.size() > position) {
				book = books.get(position);
				if (book != null) {

					// Every field is set in both the present and missing case, so a recycled row
					// never shows values left over from the book it displayed before.
					if (book.getImageUrl() != null && book.getImageUrl().length() != 0) {
						ImageLoader.load(book.getImageUrl(), holder.coverImage);
					} else {
						holder.coverImage.setImageResource(R.drawable.bg_no_book);
					}

					if (book.getTitle() != null) {
						holder.titleText.setText(book.getTitle());
					} else {
						holder.titleText.setText("");
					}

					if (book.getAuthor() != null) {
						holder.authorText.setText(book.getAuthor());
					} else {
						holder.authorText.setText("");
					}

					// With publisher P and date D this gives "P ; D"; with only a date it gives "
					// ; D", and with neither an empty string.
					String publisherText = "";
					if (book.getPublisher() != null) {
						publisherText += book.getPublisher();
					}
					if (book.getPublishDate() != null) {
						publisherText += " ; " + book.getPublishDate();
					}
					holder.publisherText.setText(publisherText);

					if (book.getLocation() != null) {
						holder.locationText.setText(book.getLocation());
					} else {
						holder.locationText.setText("");
					}

					if (book.getWorkingStatus() != null) {
						holder.typeText.setText(book.getWorkingStatus());
					} else {
						holder.typeText.setText("");
					}

					if (book.getLibName() != null) {
						holder.libNameText.setText(book.getLibName());
					} else {
						holder.libNameText.setText("");
					}

				}
			}

			// load the next page when the last row is shown
			final int currentPosition = position;
			int displayListSize = BookSearchFragment.this.books.size();
			// Example: 10 rows loaded, totalCount 25, drawing position 9 requests page 2. A list
			// shorter than 10 never pages. getView may draw the last row more than once, and
			// canLoadMore stops those repeat draws from starting duplicate requests.
			if (10 <= displayListSize && totalCount > displayListSize && currentPosition == displayListSize - 1) {
				if (canLoadMore) {
					pageNumber++;
					searchTask = new SearchTask();
					searchTask.execute();
				}
			}

			return v;

		}

	}

	private class SearchTask extends AsyncTask<String, Integer, RecordBean> {

		protected RecordBean doInBackground(String... params) {
			// Returns null when cancelled or when the fragment is no longer attached, which skips
			// the request.
			if (!isCancelled() && BookSearchFragment.this.isAdded()) {
				return requestBooks();
			} else {
				return null;
			}
		}

		protected void onProgressUpdate(Integer... values) {
		}

		protected void onPostExecute(RecordBean result) {
			progressLayout.setVisibility(View.GONE);
			// Restored before the isAdded check, so even a discarded result unlocks further
			// searches.
			canLoadMore = true;
			if (!isCancelled() && BookSearchFragment.this.isAdded()) {
				if (result != null && result.getPayload() != null) {
					// The payload is cast to a list of LibBase and appended, so page 2 rows follow
					// page 1 rows.
					ArrayList<LibBase> searchedBooks = (ArrayList<LibBase>) result.getPayload();
					for (int i = 0; i < searchedBooks.size(); i++) {
						LibBase book = searchedBooks.get(i);
						books.add(book);
					}
					if (result.getTotalCount() != null) {
						totalCount = Integer.parseInt(result.getTotalCount());
						countText.setText("총 " + totalCount + " 권");
						countLayout.setVisibility(View.VISIBLE);
					}
				} else {
					countLayout.setVisibility(View.GONE);
				}
				// On the first result after a reset, the footer is added before setAdapter, the
				// order older ListView versions require for footers to appear.
				if (adapter == null) {
					bookListView.addFooterView(footerView);
					adapter = new BookAdapter(getActivity(), R.layout.lib_list_book_cell, books);
					bookListView.setAdapter(adapter);
				}
				// All results are loaded, e.g. 25 of 25, so the loading footer is dropped.
				if (totalCount <= books.size()) {
					bookListView.removeFooterView(footerView);
				}
				if (result != null && result.isSuccess()) {
					// A successful request with result code "Y" is a valid search; an empty list
					// then shows the server's message or msg_no_data instead of the list.
					if (result.getResultCode() != null && result.getResultCode().equals("Y")) {
						if (books.size() == 0) {
							String message = null;
							if (result.getResultMessage() != null && result.getResultMessage().length() != 0) {
								message = result.getResultMessage();
							} else {
								message = getResources().getString(R.string.msg_no_data);
							}
							// Any exception from removing the footer is ignored.
							try {
								bookListView.removeFooterView(footerView);
							} catch (Exception e) {
							}
							bookListView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
							noDataText.setText(message);
						} else {
							bookListView.setVisibility(View.VISIBLE);
							noDataLayout.setVisibility(View.GONE);
						}
						// Refreshes the rows after the appended page.
						adapter.notifyDataSetChanged();
					} else {
						// Any other result code shows the server message or a default error text,
						// and the list keeps its current rows.
						String message = null;
						if (result.getResultMessage() != null && result.getResultMessage().length() != 0) {
							message = result.getResultMessage();
						} else {
							message = "오류입니다.";
						}
						try {
							bookListView.removeFooterView(footerView);
						} catch (Exception e) {
						}
						noDataLayout.setVisibility(View.VISIBLE);
						noDataText.setText(message);
					}
				} else {
					// A null or unsuccessful result is shown as a communication failure.
					try {
						bookListView.removeFooterView(footerView);
					} catch (Exception e) {
					}
					noDataLayout.setVisibility(View.VISIBLE);
					noDataText.setText(getResources().getString(R.string.msg_can_not_communication));
				}
			}
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Blocks further requests before the background work starts; the progress layout is shown
		 * only on the first load.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			canLoadMore = false;
			if (firstLoad) {
				firstLoad = false;
				progressLayout.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Fragments are re-created through the no-argument constructor, so all state has to come back
	 * from the arguments read in onCreate.
	 */
	public BookSearchFragment() {
	}

	/**
	 * Stores the values in fields for immediate use and in the argument Bundle so they survive
	 * re-creation.
	 */
	public BookSearchFragment(String libCode, String keyword, String optionType, boolean integratedSearch,
			boolean loanOnly) {
		this.libCode = libCode;
		this.keyword = keyword;
		this.optionType = optionType;
		this.loanOnly = loanOnly;
		this.integratedSearch = integratedSearch;
		Bundle args = new Bundle();
		args.putString("libCode", libCode);
		args.putString("keyword", keyword);
		args.putString("optionType", optionType);
		args.putBoolean("integratedSearch", integratedSearch);
		args.putBoolean("loanOnly", loanOnly);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments override the field defaults; without arguments the defaults stay.
		if (getArguments() != null) {
			libCode = getArguments().getString("libCode");
			keyword = getArguments().getString("keyword");
			optionType = getArguments().getString("optionType");
			integratedSearch = getArguments().getBoolean("integratedSearch");
			loanOnly = getArguments().getBoolean("loanOnly");
		}
	}

	/**
	 * auto true reloads this fragment in place, false opens a new fragment; type "1" always goes
	 * to the integrated search.
	 */
	private void doSearch(boolean auto, String type) {

		// Ignored while a request is running.
		if (!canLoadMore) {
			return;
		}

		// The keyword comes from the edit box, not the stored field, and a blank entry only shows
		// an alert.
		String keyword = searchEdit.getText().toString().trim();
		if (keyword.length() == 0) {
			AppUtil.showAlert(getActivity(), "알림", "검색어를 입력하세요.", "확인");
			return;
		}

		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.keyword = keyword;

		// Type "1" resets this list and opens BookSearchFragment2 with search kind "1".
		if (type != null && type.equals("1")) {
			this.integratedSearch = true;
			resetSearch();
			BookSearchFragment2 f = new BookSearchFragment2("1", keyword, optionType);
			FragmentNavigator.showFragment(getActivity(), f, "통합검색");
		} else {
			// A my-library button reading 전체 turns the code into "ALL"; an empty code sends the
			// search to BookSearchFragment2 with kind "0".
			String libCode = AppUtil.getLibCode(getActivity().getBaseContext());
			if (myLibraryButton.getText().equals("전체")) {
				libCode = "ALL";
			}
			if ((libCode != null && libCode.equals("")) || (libCode != null && libCode.equalsIgnoreCase("전체") && myLibraryButton.getText().equals("전체"))) {
				this.integratedSearch = true;
				resetSearch();
				BookSearchFragment2 f = new BookSearchFragment2("0", keyword, optionType);
				FragmentNavigator.showFragment(getActivity(), f, "도서통합검색");
			} else {
				// A manual search replaces the back stack with a new BookSearchFragment; its
				// onCreateView sees the non-empty keyword and runs doSearch(true), which lands in
				// the auto branch.
				if (auto) {
					resetSearch();
					searchTask = new SearchTask();
					searchTask.execute();
				} else {
					BookSearchFragment f = new BookSearchFragment(AppUtil.getLibCode(getActivity().getBaseContext()),
							this.keyword, optionType, false, this.loanOnly);
					FragmentNavigator.resetAndShowFragment(getActivity(), f, "도서검색");
				}
			}
		}
	}

	/**
	 * Returns to page 1 with an empty list. Notifying before nulling the adapter makes the view
	 * show no rows, and the null adapter makes the next onPostExecute add the footer and a fresh
	 * adapter.
	 */
	private void resetSearch() {
		pageNumber = 1;
		firstLoad = true;
		books.clear();
		if (bookListView != null) {
			bookListView.removeFooterView(footerView);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter = null;
		}
	}

	/**
	 * Builds the search URL from the stored keyword, option, library code and page, plus the
	 * checkbox state, and returns the parsed RecordBean, or null when the keyword is empty.
	 */
	private RecordBean requestBooks() {

		String keyword = this.keyword.trim();
		String optionType = this.optionType;
		String libCode = this.libCode;

		String loanOnly = "N";
		if (loanCheckBox != null) {
			if (loanCheckBox.isChecked()) {
				loanOnly = "Y";
			}
		}

		// The label 전체 is sent to the server as "ALL".
		if (this.libCode.equals("전체")) {
			libCode = "ALL";
		}

		if (keyword == null || keyword.length() == 0) {
			return null;
		}

		// 앞뒤 공백제거
		keyword = keyword.trim();

		// KEY 일경우 처리(숫자만 가능함)
		if ((keyword.length() == 13 || keyword.length() == 10) && keyword.matches("^[0-9]+$")) {
			optionType = "0";
		}
		// Encoding comes after the digit check, so the check sees the raw text.
		keyword = AppUtil.urlEncode(keyword);
		// EX) url&searchKeyword=하늘
		StringBuffer url = new StringBuffer();
		url.append(getResources().getString(R.string.url_changwon_web));
		url.append("serviceName=" + "MB_01_02_04_SERVICE");
		url.append("&libCode=" + libCode);
		url.append("&searchKeyword=" + keyword);
		url.append("&searchOption=" + optionType);
		// The page size of 10 matches the 10-row minimum that getView needs before paging.
		url.append("&currentCount=" + pageNumber);
		url.append("&pageCount=10");
		url.append("&deviceType=" + getResources().getString(R.string.device_type));
		url.append("&loan_yn=" + loanOnly);

		Log.d("testsssssss", url.toString());
		// The parser's RecordBean becomes the task result handled in onPostExecute.
		return ResponseParser.parseBookSearchList(url.toString());

	}

	/**
	 * Preselects the current option by parsing optionType as an index; an empty value leaves
	 * nothing selected (-1).
	 */
	private void showOptionDialog() {

		// "전체", "도서명", "저자", "출판사"
		final CharSequence[] options = { "전체", "도서명", "저자", "출판사" };
		int selectedIndex = -1;
		if (optionType != null && optionType.trim().length() != 0) {
			selectedIndex = Integer.parseInt(optionType);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("검색 옵션을 선택하세요");
		builder.setSingleChoiceItems(options, selectedIndex, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int selectedIndex) {

				dialog.dismiss();

				// Indexes 0 to 2 map to their own codes; any other index maps to "3".
				if (selectedIndex == 0) {
					optionButton.setText("전체");
					optionButton.setTag("0");
				} else if (selectedIndex == 1) {
					optionButton.setText("도서명");
					optionButton.setTag("1");
				} else if (selectedIndex == 2) {
					optionButton.setText("저자");
					optionButton.setTag("2");
				} else {
					optionButton.setText("출판사");
					optionButton.setTag("3");
				}
				// The tag becomes the option the next search sends.
				optionType = (String) optionButton.getTag();

			}
		});
		builder.create();
		builder.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.lib_list_book_search, container, false);

		this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Any activity other than LibPlusMainActivity is cast to MainActivity to show and refresh
		// the library button.
		if (!(getActivity() instanceof LibPlusMainActivity)) {
			((MainActivity) getActivity()).showMyLibButton();
			((MainActivity) getActivity()).refreshLibraryButton();
		}

		progressLayout = (LinearLayout) rootView.findViewById(R.id.layoutProgress);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.layoutNoData);
		bookListView = (ListView) rootView.findViewById(R.id.listViewBook);
		countLayout = (LinearLayout) rootView.findViewById(R.id.layoutCount);
		noDataText = (TextView) rootView.findViewById(R.id.textNoData);
		countText = (TextView) rootView.findViewById(R.id.textCount);
		searchEdit = (EditText) rootView.findViewById(R.id.editSearch);
		optionButton = (Button) rootView.findViewById(R.id.btnOption);
		// The my-library button belongs to the activity, so it is looked up there rather than in
		// this fragment's layout.
		myLibraryButton = (Button) getActivity().findViewById(R.id.btnMyLibrary);
		loanCheckBox = (CheckBox) rootView.findViewById(R.id.loanPossible);

		optionButton.setOnClickListener(buttonClickListener);
		rootView.findViewById(R.id.btnSearch).setOnClickListener(buttonClickListener);
		rootView.findViewById(R.id.btnSearchIll).setOnClickListener(buttonClickListener);

		if (loanCheckBox != null) {
			loanCheckBox.setChecked(loanOnly);
		}

		if (optionType.equals("0")) {
			optionButton.setText("전체");
		} else if (optionType.equals("1")) {
			optionButton.setText("도서명");
		} else if (optionType.equals("2")) {
			optionButton.setText("저자");
		} else if (optionType.equals("3")) {
			optionButton.setText("출판사");
		}

		// A new footer is inflated for each created view, without a parent, so it can be attached
		// to the list later.
		footerView = inflater.inflate(R.layout.listfooter, null);

		bookListView.setOnItemClickListener(bookItemClickListener);

		searchEdit.setText(this.keyword);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 키패드 검색 버튼 또는 엔터 키
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// Only the key-down half of Enter searches; the key-up event is consumed so
					// one key press does not search twice.
					if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
						return true;
					}
					if (loanCheckBox != null) {
						loanOnly = loanCheckBox.isChecked();
					}
					// Mirrors the search button: the label 전体 stores 전체 as the library code, which
					// requestBooks sends as "ALL".
					if (myLibraryButton.getText().equals("전체")) {
						libCode = "전체";
					}
					doSearch(false, "0");
					return true;
				}
				return false;
			}

		});

		// A keyword passed in through the arguments starts the search as soon as the view exists.
		if (keyword != null && keyword.trim().length() != 0) {
			doSearch(true, "0");
		}

		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).updateTitleBar();
		// Integrated searches and LibPlusMainActivity hide the my-library button; otherwise it is
		// shown again on every resume.
		if (integratedSearch || getActivity() instanceof LibPlusMainActivity) {
			((MainActivity) getActivity()).hideMyLibButton();
		} else {
			((MainActivity) getActivity()).showMyLibButton();
		}
	}

	/**
	 * A library change arrives through setTitle, which stores the code, cancels the page still
	 * loading and reloads page 1 without checking canLoadMore.
	 */
	@Override
	public void setTitle(String library) {
		this.libCode = library;
		if (searchTask != null) {
			searchTask.cancel(true);
		}
		// Clearing before the new task keeps the new library's results from being appended to the
		// old ones.
		resetSearch();
		searchTask = new SearchTask();
		searchTask.execute();
	}

	private OnItemClickListener bookItemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Clicks beyond the loaded rows, such as on the footer at position books.size(), do
			// nothing.
			if (books.size() <= position) {
				return;
			}
			LibBase selectedBook = books.get(position);
			if (selectedBook == null) {
				return;
			}

			String detailUrl = selectedBook.getDetailUrl();

			// Rows without a detail URL cannot open the detail screen.
			if (detailUrl == null || detailUrl.trim().length() == 0) {
				return;
			}

			try {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
			} catch (Exception e) {
			}

			// Opens the detail screen for the selected row's detail URL.
			BookDetailFragment f = new BookDetailFragment(detailUrl);
			FragmentNavigator.showFragment(getActivity(), f, "상세보기");
		}

	};

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.btnOption:
				showOptionDialog();
				break;

			case R.id.btnSearch:
				// The checkbox state is saved so doSearch passes it to the new fragment.
				if (loanCheckBox != null) {
					loanOnly = loanCheckBox.isChecked();
				}

				if (myLibraryButton.getText().equals("전체")) {
					libCode = "전체";
				}
				doSearch(false, "0");
				break;
			// This button always goes to the integrated search through BookSearchFragment2.
			case R.id.btnSearchIll:
				doSearch(false, "1");
				break;

			default:
				break;
			}
		}

	};
}
