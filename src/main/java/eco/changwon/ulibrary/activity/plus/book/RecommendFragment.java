/*
 * Shows a paged list of recommended books for the current library code, ten per request, fetched
 * from a remote service. LoadBooksTask runs requestBookPage in the background, appends the parsed
 * LibBase items to the shared books list and attaches BookAdapter on the first result after a
 * reset. When BookAdapter draws the last row and more books remain, it bumps page and starts the
 * next task. canLoadMore is cleared in onPreExecute and set again in onPostExecute, so a new page
 * is requested only after the previous request returns. setTitle switches library: resetList
 * cancels the running task and empties the list before page 1 is requested again.
 */
package eco.changwon.ulibrary.activity.plus.book;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.common.AppUtil;
import image.loader.ImageLoader;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibBase;
import eco.changwon.ulibrary.activity.plus.parser.ResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.fragment.FragmentNavigator;
import eco.changwon.ulibrary.model.RecordBean;

public class RecommendFragment extends BaseContentFragment {
	
	/**
	 * Taken from the activity's system service and used by BookAdapter to inflate rows;
	 * onCreateView's parameter of the same name shadows it there.
	 */
	private LayoutInflater inflater = null;
	private LinearLayout progressLayout = null;
	private LinearLayout noDataLayout = null;
	private ArrayList<LibBase> books = new ArrayList<LibBase>();
	private ArrayAdapter<LibBase> adapter = null;
	private ListView listView = null;
	private TextView noDataText = null;
	private LinearLayout countLayout = null;
	private TextView countText = null;
	private View footerView = null;
	
	/**
	 * Set from the last page that carried a count and compared with books.size() to decide whether
	 * the footer stays and whether BookAdapter asks for more.
	 */
	private int totalCount = 0;
	/**
	 * Sent as currentCount; starts at 1, is incremented by BookAdapter when the last row is shown
	 * and taken back when that page fails.
	 */
	private int page = 1;
	
	/**
	 * Only the first task after a reset shows progressLayout; later pages rely on the list footer
	 * instead.
	 */
	private boolean firstLoad = true;
	private boolean canLoadMore = true;

	private String libCode = null;
	/**
	 * Holds the latest task so resetList can cancel it.
	 */
	private LoadBooksTask loadTask = null;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lib_plus_fragment_recommend, container, false);
        // requestBookPage calls equals on this code, so it must not be null.
        libCode = AppUtil.getLibCode(getActivity().getBaseContext());
		
		this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		((MainActivity) getActivity()).showMyLibButton();
		
		progressLayout = (LinearLayout) rootView.findViewById(R.id.layoutProgress);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.layoutNoData);
		listView = (ListView) rootView.findViewById(R.id.listViewBook);
		countLayout = (LinearLayout) rootView.findViewById(R.id.layoutCount);
		noDataText = (TextView) rootView.findViewById(R.id.textNoData);
		countText = (TextView) rootView.findViewById(R.id.textCount);
		// Inflated once and reused: added when a new adapter is attached and removed once every
		// book is loaded.
		footerView = inflater.inflate(R.layout.listfooter, null);
		
		listView.setOnItemClickListener(itemClickListener);
		
		resetList();
		loadTask = new LoadBooksTask();
		loadTask.execute();

        return rootView;
    }

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).updateTitleBar();
	}

	@Override
	public void setTitle (String libCode) {
		this.libCode = libCode;

		resetList();
		loadTask = new LoadBooksTask();
		loadTask.execute();
	}

	/**
	 * Setting adapter to null makes the next onPostExecute add the footer again and attach a new
	 * adapter over the same books list, to the list view of the current view. A page still
	 * loading is dropped.
	 */
	private void resetList() {
		// A task cancelled this way does not reach onPostExecute, so its page is never appended to
		// the cleared list.
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		page = 1;
		firstLoad = true;
		books.clear();
		
		if (listView != null) {
			listView.removeFooterView(footerView);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter = null;
		}
	}

	private class LoadBooksTask extends AsyncTask<String, Integer, RecordBean> {
	
		@Override
		protected RecordBean doInBackground(String... arg0) {
			
			// Both checks run before the network call, so a cancelled or detached task returns
			// null without sending a request.
			if (isCancelled()) {
				return null;
			}
			
			if (!isAdded()) {
				return null;
			}
			
			return requestBookPage();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
	
		}
		
		@Override
		protected void onPostExecute(RecordBean result) {
			progressLayout.setVisibility(View.GONE);
			// Reset before the detach check, so a discarded result still lets later pages load.
			canLoadMore = true;
					
			if (isCancelled()) {
				return;
			}
			
			if (!isAdded()) {
				return;
			}
			
			// 결과처리 및 목록 생성
			if (result != null && result.getPayload() != null) {
				// 데이터가 있을 경우
				
				ArrayList<LibBase> items = (ArrayList<LibBase>) result.getPayload();
				
				// Items are appended, not replaced, so rows from earlier pages stay in the list.
				for (int i = 0; i < items.size(); i++) {
					books.add(items.get(i));
				}

				if (result.getTotalCount() != null) {
					// The total count comes as decimal text; a non-numeric count throws
					// NumberFormatException here.
					totalCount = Integer.parseInt(result.getTotalCount());				
					// The count is shown inside fixed text around the number.
					countText.setText("\ucd1d " + totalCount + " \uad8c");
					countLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// 데이터가 없을 경우
				countLayout.setVisibility(View.GONE);
				// The failed page is asked for again when the last row is drawn next.
				if (page > 1) {
					// Example: page 3 fails, page goes back to 2, and the next last-row draw bumps
					// it to 3 again.
					page--;
				}
			}
			
			// The adapter is null only on the first result after resetList, which attaches a fresh
			// adapter to the current list view.
			if (adapter == null) {
				listView.addFooterView(footerView);
				adapter = new BookAdapter(getActivity(), R.layout.lib_list_book_cell, books);
				listView.setAdapter(adapter);
			}
			
			// Example: totalCount 23 with 10, then 20 books keeps the footer; after the third page
			// 23 books remove it. A page that never reported a count leaves totalCount at 0 here,
			// which removes the footer at once.
			if (totalCount <= books.size()) {
				listView.removeFooterView(footerView);
			}
			
			// 결과를 정상적으로 받아왔다면...
			if (result != null && result.isSuccess()) {
				// A result code of "Y" means the request succeeded; any other code shows the message or
				// a generic error text.
				if (result.getResultCode() != null && result.getResultCode().equals("Y")) {
					// A successful request with no books at all hides the list and shows the
					// server message or the default no-data text.
					if (books.size() == 0) {
						String msg;
						
						if (result.getResultMessage() != null && result.getResultMessage().length() != 0) {
							msg = result.getResultMessage();
						} else {
							msg = getResources().getString(R.string.msg_no_data);
						}
						listView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						noDataText.setText(msg);
					} else {
						listView.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);
		            }
					
					// Redraws the rows; drawing the new last row can trigger the next page.
					adapter.notifyDataSetChanged();
				} else {
					String msg;
					
					if (result.getResultMessage() != null && result.getResultMessage().length() != 0) {
						msg = result.getResultMessage();
					} else {
						msg = "\uc624\ub958\uc785\ub2c8\ub2e4.";
					}
					noDataLayout.setVisibility(View.VISIBLE);
					noDataText.setText(msg);
				}
			} else {
				// On a null or unsuccessful result the footer is taken off, with any exception
				// from removing it ignored, and the communication-failure text is shown.
				try {
					listView.removeFooterView(footerView);
				} catch (Exception e) {
					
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

			// Blocks BookAdapter from starting another page while this one runs.
			canLoadMore = false;

			if (firstLoad) {
				firstLoad = false;
				progressLayout.setVisibility(View.VISIBLE);
			}
		}
		
	}

	/**
	 * Builds the request for one page of ten; for page 2 the URL ends with
	 * currentCount=2&pageCount=10 followed by the device type. The code "전체" is sent as ALL,
	 * others as they are.
	 */
	private RecordBean requestBookPage() {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append(getResources().getString(R.string.url_changwon_web));
		sb.append("serviceName=MB_01_04_01_SERVICE");
		sb.append("&libCode=" + (libCode.equals("전체") ? "ALL" : libCode));
		sb.append("&currentCount=" + page);
		sb.append("&pageCount=" + 10);
		sb.append("&deviceType=" + getResources().getString(R.string.device_type));
		
		return ResponseParser.parseRecommendList(sb.toString());

	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			
			// The footer row's position equals books.size(), so this check ignores clicks on it.
			if (books.size() > position) {
				LibBase item = books.get(position);
				
				if (item != null) {
					// Items without a non-blank detail URL open nothing.
					if (item.getDetailUrl() != null && item.getDetailUrl().trim().length() != 0) {
						RecommendDetailFragment newContent = new RecommendDetailFragment(item.getDetailUrl());
						// The detail fragment gets the item's URL and is shown through
						// FragmentNavigator with a fixed title.
						FragmentNavigator.showFragment(getActivity(), newContent, "\uc0c1\uc138\ubcf4\uae30");
					}
				}
				
			}
			
		}
	};
	
	/**
	 * Wraps the same list the fragment appends to, so new pages appear after notifyDataSetChanged
	 * without rebuilding the adapter.
	 */
	private class BookAdapter extends ArrayAdapter<LibBase> {
		
		private ArrayList<LibBase> books;
		private int layoutId;
		
		public class ViewHolder{
			public ImageView cover;
			public TextView title;
			public TextView author;
			public TextView publisher;
			public TextView location;
			public TextView type;
		}
		
		public BookAdapter(Context context, int textViewResourceId, ArrayList<LibBase> books) {
			super(context, textViewResourceId, books);
			
			this.books = books;
			this.layoutId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			
			// New rows cache their child views in a ViewHolder tag; recycled rows reuse it, so
			// every field below is set or cleared on each draw to avoid stale text.
			if (v == null) {
				v = inflater.inflate(layoutId, parent, false);
				
				holder = new ViewHolder();
				holder.cover = (ImageView) v.findViewById(R.id.imageBook);
				holder.title = (TextView) v.findViewById(R.id.textTitle);
				holder.author = (TextView) v.findViewById(R.id.textAuthor);
				holder.publisher = (TextView) v.findViewById(R.id.textPublisher);
				holder.location = (TextView) v.findViewById(R.id.textLocation);
				holder.type = (TextView) v.findViewById(R.id.textType);
				v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			}
			
			if (books.size() > position) {
			
				LibBase item = books.get(position);
				
				if (item != null) {
					
					// 도서이미지
					if (item.getImageUrl() != null && item.getImageUrl().length() != 0) {
						ImageLoader.load(item.getImageUrl() , holder.cover);
					} else {
						// Rows without an image URL get the placeholder, which also replaces a
						// cover left from a recycled row.
						holder.cover.setImageResource(R.drawable.bg_no_book);
					}
					
					// 제목
					if (item.getTitle() != null) {
						holder.title.setText(item.getTitle());
					} else {
						holder.title.setText("");
					}
	                	
					// 저자 
					if (item.getAuthor() != null) {
						holder.author.setText(item.getAuthor());
					} else {
						holder.author.setText("");
					}
					
					// 발행사 + 출판년도
					String publisher = "";
					
					if (item.getPublisher() != null) {
						publisher += item.getPublisher();
					}

					if (item.getPublishDate() != null) {
						// Example: publisher and date both present give "publisher ; date"; with
						// no publisher the text starts with " ; ".
						publisher += " ; " + item.getPublishDate();
					}
					
					holder.publisher.setText(publisher);
					
					// 등록일
					if (item.getRegDate() != null) {
						// The location view shows the registration date after a fixed prefix.
						holder.location.setText("\ub4f1\ub85d\uc77c : " + item.getRegDate());
					} else {
						holder.location.setText("");
					}
					
					// 매체정보
					String type = item.getTypeName();
					
					if (type != null) {
						holder.type.setText(item.getTypeName());
					} else {
						holder.type.setText("");
					}
				}
			}
			
			// 목록의 마지막 항목에 도달하면 다음 페이지를 요청한다.
			int size = books.size();
			
			// Example: 10 books, totalCount 23, row 9 drawn while no load runs: page becomes 2 and
			// the next task starts. Lists with fewer than 10 books never ask for more.
			if (10 <= size && totalCount > size) {
				if (position == size - 1 && canLoadMore) {
					page++;

					// 다음페이지를 가져온다. 
					loadTask = new LoadBooksTask();
					loadTask.execute();
				}
			}
			return v;
		
		}
		
	}
}
