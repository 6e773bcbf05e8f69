package eco.changwon.ulibrary.activity.plus.book;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import app.common.AppUtil;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibRecord;
import eco.changwon.ulibrary.activity.plus.card.CardUserInfo;
import eco.changwon.ulibrary.activity.plus.parser.ResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.db.LibraryDb;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.fragment.FragmentNavigator;
import eco.changwon.ulibrary.model.RecordBean;

public class NoticeListFragment extends BaseContentFragment {

	private ArrayList<CardUserInfo> notices = new ArrayList<CardUserInfo>();
	private ArrayAdapter<CardUserInfo> adapter = null;
	private LinearLayout progressLayout = null;
	private LinearLayout noDataLayout = null;
	private ListView listView = null;
	private TextView noDataText = null;
	private View footerView = null;
	private int totalCount = 0;
	private int currentPage = 1;
	private String libraryCode = null;
	private boolean firstLoad = true;
	private boolean canLoadMore = true;
	private NoticeListLoadTask loadTask = null;

	/**
	 * @Method Name : resetList
	 * @
	 * @Method 설명 : 리스트를 초기화하고 데이타를 처음부터 다시 불러오게 한다.
	 */
	private void resetList() {
		// firstLoad is set again so the next task shows the full-screen spinner. The adapter is
		// cleared so onPostExecute attaches the footer and a new adapter again, to the list view
		// of the current view. A page still loading is dropped.
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		currentPage = 1;
		firstLoad = true;
		notices.clear();

		if (listView != null) {
			listView.removeFooterView(footerView);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter = null;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.lib_plus_fragment_notice_list, container, false);

		Spinner libSelector = (Spinner) rootView.findViewById(R.id.libSelector);

		libraryCode = AppUtil.getLibCode(getActivity().getBaseContext());
		progressLayout = (LinearLayout) rootView.findViewById(R.id.layoutProgress);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.layoutNoData);
		listView = (ListView) rootView.findViewById(R.id.listViewBook);
		noDataText = (TextView) rootView.findViewById(R.id.textNoData);
		footerView = inflater.inflate(R.layout.listfooter, null);

		// Dividers are 2 pixels of a light grey.
		listView.setDivider(new ColorDrawable(Color.parseColor("#d1d1d1")));
		listView.setDividerHeight(2);
		listView.setOnItemClickListener(itemClickListener);

		// 공지사항 리스트 불러오기
		resetList();
		loadTask = new NoticeListLoadTask();
		loadTask.execute();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).updateTitleBar();
		
		String libraryCode = AppUtil.getLibCode(getActivity().getBaseContext());
		LibraryDb db = new LibraryDb(getActivity().getBaseContext());
		if(libraryCode != null && libraryCode.trim().length() != 0) {
			LibRecord libInfo = db.getLibrary(libraryCode);
			if(libInfo != null && libInfo.getLibName() != null && libInfo.getLibName().trim().length() != 0) {
				((TextView)getActivity().findViewById(R.id.btnMyLibrary)).setText(libInfo.getLibName());
			}
		}
	}

	@Override
	public void setTitle(String title) {
		// The value passed as title is a library code; changing it drops the loaded pages and
		// fetches page 1 for that library.
		libraryCode = title;

		resetList();
		loadTask = new NoticeListLoadTask();
		loadTask.execute();
	}
	
	/**
	 * @ClassName : NoticeAdapter
	 * @FileName : NoticeListFragment.java
	 * @프로그램설명 : 테이타를 리스트 형태로 보여줄 때 사용하는 어댑터 클래스
	 */
	private class NoticeAdapter extends ArrayAdapter<CardUserInfo> {

		// 리스트에서 보여줄 데이타를 가진 ArrayList
		private ArrayList<CardUserInfo> items;
		// 아이템을 구현하는 레이아웃 XML ID값
		private int layoutRes;

		public NoticeAdapter(Context context, int textViewResourceId, ArrayList<CardUserInfo> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.layoutRes = textViewResourceId;
		}

		/**
		 * @Class : ViewHolder
		 * @
		 * @Method 설명 : 리스트 아이템을 표시할 때 필요한 각 구성요소를 가진 형태.
		 */
		public class ViewHolder {

			public TextView titleView;
			public TextView libNameView;
			public TextView writerView;
			public TextView dateView;
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			ViewHolder holder;

			if (convertView == null) {
				// 레이아웃을 inflate하고 holder를 생성한다.
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(layoutRes, parent, false);

				holder = new ViewHolder();

				// 리스트 아이템의 각 구성요소의 ID값을 holder에 저장 후 view에 저장
				holder.titleView = (TextView) v.findViewById(R.id.textTitle);
				holder.libNameView = (TextView) v.findViewById(R.id.textLibName);
				holder.writerView = (TextView) v.findViewById(R.id.textWriter);
				holder.dateView = (TextView) v.findViewById(R.id.textDate);

				v.setTag(holder);
			} else {
				// 기존의 view를 holder로 캐스팅한다.
				holder = (ViewHolder) v.getTag();
			}

			if (items.size() > position) {
				// 해당 리스트 위치의 데이타를 읽어온다.
				CardUserInfo item = items.get(position);
				if (item != null) {

					if(item.getBoardTitle() != null){
						// A non-blank row number is put before the title as "number. title".
						if(item.getRowNumber() != null && item.getRowNumber().trim().length() != 0){
							holder.titleView.setText(item.getRowNumber()+". "+item.getBoardTitle());
						}else{
							holder.titleView.setText(item.getBoardTitle());
						}
					} else{
						holder.titleView.setText("");
					}

					// The library name is shown only when the library manage code is non-null.
					if (item.getLibManageCode() != null) {
						holder.libNameView.setText(item.getLibraryName());
					} else {
						holder.libNameView.setText("");
					}

					if (item.getWriteName() != null) {
						holder.writerView.setText(item.getWriteName());
					} else {
						holder.writerView.setText("");
					}

					String updateDt = item.getWriteDate();
					if(updateDt != null) {
						holder.dateView.setText(item.getWriteDate());
					} else {
						holder.dateView.setText("");
					}
				}
			}

			int count = notices.size();
			// 데이타 작업을 할때 10개씩 불러오게 되어있다.
			// 리스트의 마지막 부분에 오면 다음 10개에 대한 페이징 작업을 수행하도록 한다.
			if (count >= 10 && totalCount > count) {
				// canLoadMore is false while a task is running, so redrawing the last row does not
				// start a second request for the same page.
				if (position == count - 1 && canLoadMore) {
					// currentPage advances before the task runs, because doInBackground reads it
					// when building the URL.
					currentPage = currentPage + 1;
					loadTask = new NoticeListLoadTask();
					loadTask.execute();
				}
			}

			return v;
		}

	}

	/**
	 * @ClassName : NoticeListLoadTask
	 * @FileName : NoticeListFragment.java
	 * @프로그램설명 : 공지사항 리스트를 불러온다.
	 */
	private class NoticeListLoadTask extends AsyncTask<String, Integer, RecordBean> {

		@Override
		protected RecordBean doInBackground(String... params) {
			if (isCancelled() || !isAdded()) {
				return null;
			}

			StringBuffer sb = new StringBuffer();

			// 도서관 코드
			String libCode = "ALL";
			// A null or blank library code asks for all libraries with "ALL".
			if (libraryCode != null && libraryCode.trim().length() != 0 && !libraryCode.equals("전체")) {
				libCode = libraryCode;
			}

			sb.append(getResources().getString(R.string.url_changwon_web));
			sb.append("serviceName=MB_01_03_03_SERVICE");
			sb.append("&libCode=" + libCode);
			sb.append("&currentCount=" + currentPage);
			// The page size here must match the 10 used by the paging check in getView.
			sb.append("&pageCount=" + 10);
			sb.append("&deviceType=" + getResources().getString(R.string.device_type));

			return ResponseParser.parseBoardList(sb.toString());
		}

		@Override
		protected void onPostExecute(RecordBean result) {
			progressLayout.setVisibility(View.GONE);
			// Loading is allowed again before the isAdded check, so a detached fragment does not
			// leave the flag false.
			canLoadMore = true;

			if (isCancelled() || !isAdded()) {
				return;
			}

			if (result != null) {
				if (result.getPayload() != null) {
					ArrayList<CardUserInfo> list = (ArrayList<CardUserInfo>) result.getPayload();
					for (int i = 0; i < list.size(); i++) {
						notices.add(list.get(i));
					}

					if (result.getTotalCount() != null) {
						// The total comes from the total count as a decimal string; it updates only when a
						// payload is present.
						totalCount = Integer.parseInt(result.getTotalCount());
					}
				}
			}

			// A page that failed is asked for again when the last row is drawn next.
			if ((result == null || result.getPayload() == null) && currentPage > 1) {
				currentPage = currentPage - 1;
			}

			// The footer must be added before setAdapter on the first load; later pages reuse the
			// same adapter, which sees new rows through the shared notices list.
			if (adapter == null) {
				listView.addFooterView(footerView);
				adapter = new NoticeAdapter(getActivity(), R.layout.lib_plus_fragment_notice_list_cell, notices);
				listView.setAdapter(adapter);
			}

			// Once every item on the server is loaded, the loading footer is removed.
			if (totalCount <= notices.size()) {
				listView.removeFooterView(footerView);
			}

			if (result == null || !result.isSuccess()) {
				try {
					// removeFooterView may already have run above, so any exception here is
					// ignored.
					listView.removeFooterView(footerView);
				} catch (Exception e) {
				}

				listView.setVisibility(View.GONE);
				noDataLayout.setVisibility(View.VISIBLE);

				noDataText.setText(getResources().getString(R.string.msg_can_not_communication));
			} else {
				if (result.getResultCode() != null && result.getResultCode().equals("Y")) {
					// A successful but empty first result shows the server result message, or the default
					// no-data text.
					if (notices.size() == 0) {
						String message = null;

						if (result.getResultMessage() == null || result.getResultMessage().length() == 0) {
							message = getResources().getString(R.string.msg_no_data);
						} else {
							message = result.getResultMessage();
						}

						listView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);

						noDataText.setText(message);
					} else {
						listView.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);
					}

					adapter.notifyDataSetChanged();
				} else {
					String message = null;

					if (result.getResultMessage() == null || result.getResultMessage().length() == 0) {
						message = "오류입니다.";
					} else {
						message = result.getResultMessage();
					}

					listView.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);

					noDataText.setText(message);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		};

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			canLoadMore = false;

			if (firstLoad) {
				firstLoad = false;
				progressLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			// Taps are ignored while a page is loading.
			if (!canLoadMore) {
				return;
			}

			if (notices.size() > position) {
				CardUserInfo notice = notices.get(position);
				// The detail link URL is passed to the detail screen. Rows without one do not
				// open it.
				if (notice != null && notice.getDetailLinkUrl() != null && notice.getDetailLinkUrl().trim().length() != 0) {
					NoticeDetailFragment detailFragment = new NoticeDetailFragment(notice.getDetailLinkUrl());
					FragmentNavigator.showFragment(getActivity(), detailFragment, "상세보기");
				}
			}
		}
	};
}
