package eco.changwon.ulibrary.activity.lib.bestbooks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.common.AppUtil;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.BookItem;
import eco.changwon.ulibrary.activity.lib.parser.ResponseParser;
import eco.changwon.ulibrary.activity.plus.LibPlusMainActivity;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.fragment.FragmentNavigator;
import eco.changwon.ulibrary.model.RecordBean;

import java.util.ArrayList;

/**
 * Shows, without a search bar, the libraries the server returns for one keyword, each with its
 * count of hits; tapping a library opens a full book search in it.
 */
public class BookSearchFragment2 extends BaseContentFragment {
	
	private LayoutInflater inflater = null;
	
	private LinearLayout progressLayout = null;
	private LinearLayout noDataLayout = null;	
	
	/**
	 * Rows are appended here (and cleared when a new view starts the search again), and the
	 * adapter holds this same list, so notifyDataSetChanged is enough to redraw.
	 */
	private ArrayList<BookItem> books = new ArrayList<BookItem>();
	private ArrayAdapter<BookItem> adapter = null;
	private ListView listView = null;
	private TextView noDataText = null;
	
	private String searchType = "0";
	private String searchOption = "0";
	private String keyword = "";
	
	
	@Override
	public void setTitle(String aTitle) {
		
	}

	/**
	 * searchType "1" selects the second service id in requestBooks; any other value selects the
	 * first.
	 */
	public BookSearchFragment2(String searchType, String keyword, String searchOption) {
		this.searchType = searchType;
		this.keyword = keyword;
		this.searchOption = searchOption;
		Bundle args = new Bundle();
		args.putString("searchType", searchType);
		args.putString("keyword", keyword);
		args.putString("searchOption", searchOption);
		setArguments(args);
	}
	
	
	/**
	 * Keeps keyword "" and searchOption "0", so the request goes out with an empty keyword.
	 */
	public BookSearchFragment2() {
		this.searchType = "0";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lib_list_book_search, container, false);
		if(getArguments() != null) {
			searchType = getArguments().getString("searchType");
			keyword = getArguments().getString("keyword");
			searchOption = getArguments().getString("searchOption");
		}
		
		((MainActivity)getActivity()).hideMyLibButton();
		
		// This inflater, not the one passed in, is what BookListAdapter uses to build rows, so it
		// must be set before the list is drawn.
		this.inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		progressLayout = (LinearLayout) view.findViewById(R.id.layoutProgress);
		noDataLayout = (LinearLayout) view.findViewById(R.id.layoutNoData);
		
		listView = (ListView)view.findViewById(R.id.listViewBook);
		noDataText = (TextView)view.findViewById(R.id.textNoData);
		
		// The search bar and count row in the shared layout are not used on this screen.
		view.findViewById(R.id.layoutSearch).setVisibility(View.GONE);
		view.findViewById(R.id.layoutCount).setVisibility(View.GONE);
		
		listView.setOnItemClickListener(itemClickListener);
		// The search starts each time the view is created, on an emptied list that a kept adapter
		// shows on the new list view, and its results are appended to books.
		books.clear();
		if(adapter != null) {
			listView.setAdapter(adapter);
		}
		new SearchTask().execute(new String[]{});
			
		return view;
	}
	
	/**
	 * Runs the network request off the UI thread and shows the outcome on it.
	 */
	private class SearchTask extends AsyncTask<String, Integer, RecordBean> {
		
		@Override
		protected RecordBean doInBackground(String... params) {
			
			if(!isCancelled()) {
				// isAdded() is checked again on return, since the screen may change while the request
				// runs.
				if(isAdded()) {
					return requestBooks();
				}
			}
	 	  return null;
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
			
			progressLayout.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(final RecordBean result) {
			
		    // The spinner is hidden before the early returns, so a cancelled or detached task
		    // still clears it.
		    progressLayout.setVisibility(View.GONE);
		    
		    if(isCancelled()) {
		    	return;
		    }
		    
		    if(!isAdded()) {
		    	return;
		    }
		    
		    // The payload is cast without checking; the parser must put an ArrayList of BookItem
		    // there.
		    if(result != null && result.getPayload() != null) {
				@SuppressWarnings("unchecked")
				ArrayList<BookItem> tempList = (ArrayList<BookItem>) result.getPayload();
				
				for(int i = 0; i < tempList.size(); i++) {
					BookItem book = tempList.get(i);
					books.add(book);
				}
			}
			
			// The adapter is made once and keeps the same list for the fragment's lifetime; a new
			// view gets it in onCreateView.
			if(adapter == null) {
				adapter = new BookListAdapter(getActivity(), R.layout.lib_list_book_cell_lib, books);
				listView.setAdapter(adapter);
			}
			
			// isSuccess false, or a null result, means no usable reply, so a communication error
			// is shown.
			if(result != null && result.isSuccess()) {
				
				// Result code "Y" marks success; any other code shows the server result message, or a default
				// message when it is empty.
				if(result.getResultCode() != null && result.getResultCode().equals("Y")) {
					
					// On success with no rows, a non-empty server result message replaces the stock
					// no-data text.
					if(books.size() == 0) {
						String msg = getResources().getString(R.string.msg_no_data);
						if(result.getResultMessage() != null && result.getResultMessage().length() != 0) {
							msg = result.getResultMessage();
						}
						
						listView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						noDataText.setText(msg);
						
					} else {
						listView.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);
					}
					
					adapter.notifyDataSetChanged();
					
				} else {
					
					String msg = "오류입니다.";
					if(result.getResultMessage() != null && result.getResultMessage().length() != 0) {
						msg = result.getResultMessage();
					}
					
					// On this path the list is not hidden, so rows from an earlier load stay under
					// the message.
					noDataLayout.setVisibility(View.VISIBLE);
					noDataText.setText(msg);
				}
				
			} else {
				
				noDataLayout.setVisibility(View.VISIBLE);
				noDataText.setText(getResources().getString(R.string.msg_can_not_communication));
			}
		}
	}
	
	// 검색 URL 생성 후 결과 요청
	private RecordBean requestBooks() {
		
		String serviceId = "MB_01_02_01_SERVICE";
		if(searchType.equals("1")) {
			serviceId = "MB_01_02_02_SERVICE";
		} else {
			serviceId = "MB_01_02_01_SERVICE";
		}
		
		// trim() never returns null, so only the length test has effect; the keyword is passed
		// through AppUtil.urlEncode only when non-empty.
		String searchKeyword = keyword.trim();
		if(searchKeyword != null && searchKeyword.length() != 0) {
			
			searchKeyword = AppUtil.urlEncode(searchKeyword);
			
		}
		
		
		// Query values are appended as they are, so searchOption must already be fit for a URL.
		StringBuffer sbUrl = new StringBuffer();
		sbUrl.append(getResources().getString(R.string.url_changwon_web));		
		sbUrl.append("serviceName=" + serviceId);
		sbUrl.append("&searchKeyword=" + searchKeyword);
		sbUrl.append("&searchOption=" + searchOption);
		sbUrl.append("&deviceType=" + getResources().getString(R.string.device_type));
		
		Log.d("testssss", sbUrl.toString());
		
		return ResponseParser.parseLibraryBookCount(sbUrl.toString());
	}
	
	// 아이템 클릭 
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Guards against a position beyond the list; a blank library code does nothing.
			if(books.size() > position) {
				
				BookItem book = books.get(position);
				String libraryCode = book.getLibraryCode();
				
				if(libraryCode == null || libraryCode.trim().length() == 0) {
					return;
				}
				
				// The new search gets the tapped library's code and also this screen's keyword and
				// option.
				BookSearchFragment f = new BookSearchFragment(libraryCode, keyword, searchOption, true, false);
				FragmentNavigator.resetAndShowFragment(getActivity(), f, "도서검색");
				
			}
		}
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Title bar and my-library button are reset only when the back stack is empty.
		if(FragmentNavigator.getBackStackCount(getActivity()) == 0) {
			
			if(!(getActivity() instanceof LibPlusMainActivity)) {
			    ((MainActivity)getActivity()).showMyLibButton();
			} else {
				((MainActivity)getActivity()).hideMyLibButton();
			}
			
			((MainActivity)getActivity()).updateTitleBar();
		}
	}
	
	// 리스트 아답터
	private class BookListAdapter extends ArrayAdapter<BookItem> {

		private ArrayList<BookItem> items;
		private int layoutId;

		public class ViewHolder {
			public TextView nameView;
		}

		public BookListAdapter(Context context, int textViewResourceId, ArrayList<BookItem> items) {
			super(context, textViewResourceId, items);
			
			this.items = items;
			this.layoutId = textViewResourceId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;

			if(v == null) {
				v = inflater.inflate(layoutId, parent, false);

				holder = new ViewHolder();
				holder.nameView = (TextView)v.findViewById(R.id.textLibName);
				v.setTag(holder);

			} else {
				holder = (ViewHolder)v.getTag();
			}

			// A position beyond the list leaves the reused row showing its old text.
			if(items.size() > position) {

				final BookItem item = items.get(position);
				
				if(item != null) {
					
					// Row text example: library "중앙도서관" with count "3" gives "중앙도서관 ( 3 건 ) ".
					holder.nameView.setText(item.getLibraryName() + " ( " + item.getBookCount() + " 건 ) ");
				}
			}

			return v;
		}
	}
}
