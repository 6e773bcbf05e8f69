/*
 * Shows a paged list of a library user's loans, either current loans or loan history depending on
 * listType. onCreateView starts a BookLoadTask, which builds a service URL in the background and
 * hands it to LibraryResponseParser. onPostExecute then appends the returned rows to the shared
 * books list, records the total and creates the matching adapter once. Each adapter's getView
 * starts the next page when the last loaded row is bound. The canLoadMore flag is cleared in
 * onPreExecute and restored in onPostExecute, so only one page load runs at a time. books,
 * totalCount, currentPage and canLoadMore are shared by the task and both adapters.
 */
package eco.changwon.ulibrary.activity.mylibrary.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class LoanStateFragment extends BaseContentFragment {
	
	/**
	 * Made visible only for the very first load and hidden at the end of every load.
	 */
	private LinearLayout progressLayout = null;
	
	/**
	 * Both adapters are built over this same list, so rows appended here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<LibraryBookDetail> books = new ArrayList<LibraryBookDetail>(); //사용하는 책들 정보의 리스트
	private ArrayAdapter<LibraryBookDetail> adapter = null;
	/**
	 * Holds the loan keys of rows toggled on by the click listener, kept in step with each item's
	 * selected flag.
	 */
	private ArrayList<String> selectedIds = new ArrayList<String>();
	private ListView listView = null;
	private TextView noDataText = null;
	private LinearLayout noDataLayout = null;
	private TextView countText = null;
	private Button delayButton = null;
	private View footerView = null;
	/**
	 * Server-reported number of rows; stays 0 until a total arrives, and is compared with
	 * books.size() for paging and the footer.
	 */
	private int totalCount = 0;
	/**
	 * One-based page number sent as currentCount; bumped before each next-page load and stepped
	 * back when a load brings no payload.
	 */
	private int currentPage = 1;
	private boolean firstLoad = true;
	/**
	 * False while a BookLoadTask is between onPreExecute and onPostExecute, which blocks a second
	 * concurrent load.
	 */
	private boolean canLoadMore = true;
	/**
	 * "1" selects loan history and its layout; any other value selects current loans.
	 */
	private String listType = null;

	/**
	 * No arguments bundle is set here, so onCreateView keeps the default "0".
	 */
	public LoanStateFragment(){
		super();
		this.listType = "0";
	}
	
	/**
	 * The value is also stored in the arguments because the framework recreates fragments through
	 * the no-argument constructor and restores their arguments.
	 */
	public LoanStateFragment(String listType){
		this.listType = listType;
		Bundle args = new Bundle();
		args.putString("listType", listType);
		setArguments(args);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mylibrary_fragment_state, container, false);
		// The argument value takes precedence over whatever the constructor stored in the field.
		if (getArguments() != null) {
			listType = getArguments().getString("listType");
		}
		
		((MainActivity)getActivity()).hideMyLibButton();
		
		noDataLayout = (LinearLayout) v.findViewById(R.id.layoutNoData);
		progressLayout = (LinearLayout) v.findViewById(R.id.layoutProgress);
		delayButton = (Button) v.findViewById(R.id.btnDelayAction);
		listView = (ListView) v.findViewById(R.id.listBook);
		noDataText = (TextView) v.findViewById(R.id.textNoData);
		countText = (TextView) v.findViewById(R.id.textCount);
		
		// Inflated without a parent; it is attached to the list only once, when the adapter is
		// first created.
		footerView = inflater.inflate(R.layout.listfooter, null);
		
		listView.setDivider(new ColorDrawable(Color.parseColor("#d1d1d1")));
		listView.setDividerHeight(2);

		delayButton.setVisibility(View.GONE);
		
		// Requests page 1 as soon as the views are bound, before the view is returned.
		new BookLoadTask().execute();
		
		return v;
	}

	@Override
	public void onDestroyView() {
		// Restores the activity button and title bar that this screen hid while it was shown.
		super.onDestroyView();
		((MainActivity) getActivity()).showMyLibButton();
		((MainActivity) getActivity()).updateTitleBar();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.cbItem){
				// The view's tag must be the Integer row position into books.
				int position = (Integer) v.getTag();
				LibBase item = books.get(position);
				
				if (item != null) {
					if (item.isSelected()) {
						item.setSelected(false);
						// Removes the first equal loan key, so the list keeps at most one entry
						// per toggled row.
						selectedIds.remove(item.getLoanKey());
					} else {
						item.setSelected(true);
						selectedIds.add(item.getLoanKey());
					}
					
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	/**
	 * Left empty, so this screen does not change the title.
	 */
	@Override
	public void setTitle(String title) {
	}

	/**
	 * Loads one page: URL building and parsing run in the background, and list and view updates
	 * run in onPostExecute.
	 */
	private class BookLoadTask extends AsyncTask<String, Integer, RecordBean> {

		@Override
		protected RecordBean doInBackground(String... params) {

			// getActivity and getResources are used below, and they need the fragment to still be
			// attached.
			if (isCancelled() || !isAdded()) {
				return null;
			}

			String serviceName = "";

			if (listType.equals("1")) {
			   /* 대출 이력조회   */
				serviceName = "MB_02_02_02_SERVICE";
			} else {
			   /* serviceName=MB_02_01_02_SERVICE */
				serviceName = "MB_02_01_02_SERVICE";
			}

			String familyCode = AppUtil.getPreference(getActivity().getBaseContext(),"familyCode");

			if (isCancelled() || !isAdded()) {
				return null;
			}

			StringBuffer urlBuf = new StringBuffer();

			urlBuf.append(getResources().getString(R.string.url_changwon_web));
			urlBuf.append("serviceName=" + serviceName);
			urlBuf.append("&deviceType=" + getResources().getString(R.string.device_type));

			// An empty or blank family code means the user's own number is sent with familyYn=Y;
			// otherwise the family code is sent with familyYn=N. For example, page 1 of current
			// loans ends in
			// "serviceName=MB_02_01_02_SERVICE&deviceType=…&libUserNo=…&familyYn=Y&currentCount=1&pageCount=2".
			if (familyCode == null || familyCode.trim().length() == 0) {
				urlBuf.append("&libUserNo=" + AppUtil.getLibUserNo(getActivity(),true));
				urlBuf.append("&familyYn=Y");
			} else {
				urlBuf.append("&libUserNo=" + familyCode);
				urlBuf.append("&familyYn=N");
			}

			urlBuf.append("&currentCount=" + currentPage);
			// Page size is fixed at 2 rows, which is why the adapters only page once at least 2
			// rows exist.
			urlBuf.append("&pageCount=" + "2");

			// The parser receives the full URL; a null result reaches onPostExecute and is shown
			// as a communication failure.
			return LibraryResponseParser.parseLoanList(listType, urlBuf.toString());
		}		
		
		@Override
		protected void onPostExecute(RecordBean record) {
			// Done before the attachment check, so even a load that finishes after detaching
			// releases the paging guard.
			progressLayout.setVisibility(View.GONE);
			canLoadMore = true;
			
			if (isCancelled() || !isAdded()){
				return;
			}
			
			// 객체 확인
			if (record != null && record.getPayload() != null) {
				// The payload is assumed to be a list of LibraryBookDetail; rows are appended,
				// never replacing earlier pages.
				ArrayList<LibraryBookDetail> itemList = (ArrayList<LibraryBookDetail>) record.getPayload();
				for (int i = 0; i < itemList.size(); i++) {
					books.add(itemList.get(i));
				}
 	 	 	 	 	 	 	 	
				if(record.getTotalCount() != null){
					// parseInt throws on a non-numeric total count, and that would crash on the UI thread.
					// Only null is guarded here.
					totalCount = Integer.parseInt(record.getTotalCount());
					// For a total of 5 this shows "총 5 권".
					countText.setText("총 " + totalCount +" 권");
					countText.setVisibility(View.VISIBLE);
				}
			}else{
				countText.setText("");
				countText.setVisibility(View.GONE);
				// The page was not loaded, so the next load asks for it again.
				if (currentPage > 1) currentPage--;
			}
			
			// The footer is added before setAdapter, since a ListView may reject footers added
			// after an adapter is set on older Android versions.
			if (adapter == null) {
				
				listView.addFooterView(footerView);
				
				adapter = listType.equals("1") ?
							new HistoryAdapter(getActivity().getBaseContext(), R.layout.mylibrary_fragment_history_cell, books)
						:	new StateAdapter(getActivity().getBaseContext(), R.layout.mylibrary_fragment_state_cell, books);
				
				listView.setAdapter(adapter);
			}
			
			// The footer is added once, when the adapter is created, and removed when the loaded
			// rows reach the total. If the total count was missing, totalCount stays 0, so the footer is
			// removed after the first page.
			if (totalCount <= books.size()) {
				// With a total of 5 the footer stays after pages 1 and 2 (2 and 4 rows) and goes
				// when page 3 brings the count to 5.
				listView.removeFooterView(footerView);
			}
			
			// Three outcomes follow: success with "Y", a response without "Y", and a null or
			// unsuccessful record.
			if (record != null && record.isSuccess()) {
				// check true일 경우,
				if (record.getResultCode() != null && record.getResultCode().equals("Y")) {
					// 성공
					if (books.size() == 0) {
						
						// When there are no rows, a non-empty server result message is shown in place of
						// the default no-data text.
						String message;
						if(record.getResultMessage() != null && record.getResultMessage().length() != 0)
							message = record.getResultMessage();
						else
							message = getResources().getString(R.string.msg_no_data);
						listView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						noDataText.setText(message);
					} else {
						listView.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);
					}
					// Repaints rows whether this load added rows or not.
					adapter.notifyDataSetChanged();
				} else {
					// 성공했으나 false
					
					String message;
					if(record.getResultMessage() != null && record.getResultMessage().length() != 0)
						message = record.getResultMessage();
					else
						message = "오류입니다.";
					
					// The list is left visible here, so earlier pages stay on screen under the
					// message.
					noDataLayout.setVisibility(View.VISIBLE);
					noDataText.setText(message);
				}
			} else {
				// 객체가 null이거나 check가 false일 경우
				try {
					// Guarded because the footer may already be gone, or never added when no
					// adapter exists yet.
					listView.removeFooterView(footerView);
				} catch (Exception ignored) {
				}
				noDataLayout.setVisibility(View.VISIBLE);
				noDataText.setText(getResources().getString(R.string.msg_can_not_communication));
			}			
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Runs on the UI thread before doInBackground, so getView calls made during the load
			// see false and do not start another task.
			canLoadMore = false;
			
			// Later pages load without the full-screen progress layout.
			if (firstLoad) {
				firstLoad = false;
				progressLayout.setVisibility(View.VISIBLE);
			}
		}
		
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
	}//..... AsyncTask
	
	/**
	 * Binds a loan-history row: text fields only, with no cover image or overdue marker.
	 */
	private class HistoryAdapter extends
			ArrayAdapter<LibraryBookDetail> {
		
		private ArrayList<LibraryBookDetail> items;

		private int layoutRes;
		
		public HistoryAdapter(Context context, int layoutRes, ArrayList<LibraryBookDetail> items) {
			super(context, layoutRes, items);
			this.items = items;
			this.layoutRes = layoutRes;
		}

		@Override
		public View getView(int position,
				View convertView, ViewGroup parent) {
			View v = convertView;
			HistoryViewHolder holder = null;

			// A new row builds its holder once; a recycled row reuses the holder stored in its
			// tag.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				v = vi.inflate(layoutRes, parent, false);
				holder = new HistoryViewHolder();

				holder.title = (TextView) v.findViewById(R.id.textTitle);
				holder.author = (TextView) v.findViewById(R.id.textAuthor);
				holder.publisher = (TextView) v.findViewById(R.id.textPublisher);
				holder.publishDate = (TextView) v
						.findViewById(R.id.textPublishDate);
				holder.isbn = (TextView) v.findViewById(R.id.textIsbn);
				holder.loanDate = (TextView) v.findViewById(R.id.textLoanDate);
				holder.libName = (TextView) v.findViewById(R.id.textLibName);
				holder.returnDate = (TextView) v
						.findViewById(R.id.textReturnDate);

				v.setTag(holder);
			} else {
				holder = (HistoryViewHolder) v.getTag();
			}

			// Guards against a position past the list's end; a null item leaves the recycled row's
			// old text in place.
			if (items.size() > position) {
				LibraryBookDetail item = items.get(position);

				if (item != null) {
					
					if (item.getTitle() != null) {
						holder.title.setText(item.getTitle());
						holder.title.setContentDescription(item.getTitle());
					} else {
						holder.title.setText("");
						holder.title.setContentDescription("");
					}
					
					if (item.getAuthor() != null) {
						holder.author.setText(item.getAuthor());
					} else {
						holder.author.setText("");
					}

					if (item.getPublisher() != null) {
						holder.publisher.setText(item.getPublisher());
					} else {
						holder.publisher.setText("");
					}
					
					// A publish date of "2010" with a non-blank ISBN becomes "2010 / "; with no
					// ISBN it stays "2010". The ISBN itself goes to its own view below.
					String publishDate = "";
					
					if (item.getPublishDate() != null) {
						/**
						 *  발행날짜와 ISBN이 모두 존재하면 " / "를 추가한다.
						 *  */
						
						if(item.getPublishDate().trim().length() != 0 && item.getIsbn() != null && item.getIsbn().trim().length() != 0 ){
							publishDate += " / ";
						}
						publishDate = item.getPublishDate() + publishDate;
						
						holder.publishDate.setText(publishDate);
					} else {
						holder.publishDate.setText("");
					}

					if (item.getIsbn() != null) {
						holder.isbn.setText(item.getIsbn());
					} else {
						holder.isbn.setText("");
					}
					
					if (item.getLoanDate() != null) {
						holder.loanDate.setText(item.getLoanDate());
					} else {
						holder.loanDate.setText("");
					}

					if (item.getReturnDate() != null) {
						holder.returnDate.setText(item.getReturnDate());
					} else {
						holder.returnDate.setText("");
					}

					holder.libName.setText(item.getLibName() != null ? item
							.getLibName() : "");
				}
			}
			
			// Next-page rule: at least 2 rows, more rows on the server than loaded, the last
			// loaded row being bound, and no load running. With a total of 5 and 2 rows, binding
			// position 1 sets currentPage to 2 and starts a task.
			int count = books.size();
			
			if(2 <= count){
				if(totalCount > count){
					if(position == (count - 1)){  //마지막 항목일 때 다음 페이지를 가져옴
						
						if (canLoadMore) { // 로딩 중이 아닐 때만 가져옴
							currentPage += 1;
							new BookLoadTask().execute();
						}
					}
				}
			}
			
			return v;
		}
		
		/**
		 * Caches the row's views so findViewById runs only when the row is first inflated.
		 */
		public class HistoryViewHolder {
			
			public TextView title;
			public TextView author;
			public TextView publisher;
			public TextView publishDate;
			public TextView isbn;
			public TextView loanDate;
			public TextView returnDate;
			public TextView libName;

		}
	}
	
	
	/**
	 * Binds a current-loan row, adding a cover image and an overdue marker to the history fields.
	 */
	private class StateAdapter extends ArrayAdapter<LibraryBookDetail> {
		
		private ArrayList<LibraryBookDetail> items;
		private int layoutRes;
		
		public StateAdapter(Context context, int layoutRes, ArrayList<LibraryBookDetail> items) {
			super(context, layoutRes, items);
			this.items = items;
			this.layoutRes = layoutRes;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			StateViewHolder holder = null;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				v = vi.inflate(layoutRes, parent, false);
				holder = new StateViewHolder();
				
				holder.cover = (ImageView) v.findViewById(R.id.imageBook);
				TextView departName = (TextView) v.findViewById(R.id.textLendName);

				holder.title = (TextView) v.findViewById(R.id.textTitle);
				holder.author = (TextView) v.findViewById(R.id.textAuthor);
				holder.publisher = (TextView) v.findViewById(R.id.textPublisher);
				holder.publishDate = (TextView) v.findViewById(R.id.textPublishDate);
				holder.loanDate = (TextView) v.findViewById(R.id.textLoanDate);
				holder.returnDate = (TextView) v.findViewById(R.id.textReturnDate);
				holder.libName = (TextView) v.findViewById(R.id.textLibName);
				holder.isbn = (TextView) v.findViewById(R.id.textIsbn);
				TextView delayday =(TextView) v.findViewById(R.id.textDelayStatus);

               	holder.checkBox = (ImageView) v.findViewById(R.id.cbItem);
				// The selection image is hidden on every new row, so the click listener's toggle
				// is not reachable from this layout.
				holder.checkBox.setVisibility(View.GONE);

				holder.overdue = (TextView) v.findViewById(R.id.textOverdue);

				v.setTag(holder);
			} else {
				holder = (StateViewHolder) v.getTag();
			}

			if (items.size() > position) {
				LibraryBookDetail item = items.get(position);

				if (item != null) {
					// A missing or empty image URL shows the built-in no-book image instead of
					// starting a load.
					if(item.getImageUrl() == null || item.getImageUrl().length() == 0){
						holder.cover.setImageResource(R.drawable.bg_no_book);
					} else {
						ImageLoader.load(item.getImageUrl(), holder.cover);
					}


					String title; // 제목
					if ((title = item.getTitle()) != null) {
						holder.title.setText(item.getTitle());
					} else {
						holder.title.setText("");
					}
					
					if (item.getAuthor() != null) {
						holder.author.setText(item.getAuthor());
					} else {
						holder.author.setText("");
					}

					if (item.getPublisher() != null) {
						holder.publisher.setText(item.getPublisher());
					} else {
						holder.publisher.setText("");
					}

					String publishDate = "";
					
					if (item.getPublishDate() != null) {
						
						/**
						 *  발행날짜와 ISBN이 모두 존재하면 " / "를 추가한다.
						 *  */
						
						if(item.getPublishDate().trim().length() != 0 && item.getIsbn() != null && item.getIsbn().trim().length() != 0 ){
							publishDate += " / ";
						}
						
						// Same rule as the history rows: the " / " suffix appears only when both
						// publish date and ISBN are non-blank.
						publishDate = item.getPublishDate() + publishDate;
						holder.publishDate.setText(publishDate);
					} else {
						holder.publishDate.setText("");
					}

					//#.isbn
					if (item.getIsbn() != null) {
						holder.isbn.setText(item.getIsbn());
					} else {
						holder.isbn.setText("");
					}

					if (item.getLoanDate() != null) {
						holder.loanDate.setText(item.getLoanDate());
					} else {
						holder.loanDate.setText("");
					}

					if (item.getReturnDate() != null) {
						holder.returnDate.setText(item.getReturnDate());
					} else {
						holder.returnDate.setText("");
					}

					holder.libName.setText(item
							.getLibName() != null ? item
							.getLibName() : "");

					// The marker is shown only for an overdue flag of "y" or "Y"; null or any
					// other value hides it.
					if (item.getOverdueYn() != null && item.getOverdueYn().equalsIgnoreCase("Y")) {
						holder.overdue.setVisibility(View.VISIBLE);
					} else {
						holder.overdue.setVisibility(View.GONE);
					}
				}
			}
			
			// Same paging rule as the history adapter, working on the shared books, totalCount and
			// currentPage.
			int count = books.size();
			
			if(2 <= count){
				if(totalCount > count){
					if(position == (count - 1)){  //마지막 항목일 때 다음 페이지를 가져옴
						
						if (canLoadMore) { // 로딩 중이 아닐 때만 가져옴
							currentPage += 1;
							new BookLoadTask().execute();
						}
					}
				}
			}
			
			return v;
		}
		
		/**
		 * Holds the views cached for one current-loan row.
		 */
		public class StateViewHolder {
			public ImageView cover;// Book Image -
			public TextView title;// 제목 -
			public TextView author;// 저자 -
			public TextView publisher;// 출판사 -; 
			public TextView publishDate;// 출판년도 -
			public TextView loanDate;// 대출일 -
			public TextView returnDate;// 반납일 
			public TextView libName;// 도서관명-
			public TextView isbn;// ISBN 
			public TextView overdue;
			public ImageView checkBox;// check box
		}
	}
}
