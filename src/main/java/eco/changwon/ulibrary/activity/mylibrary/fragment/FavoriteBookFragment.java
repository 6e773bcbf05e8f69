/*
 * Shows the user's favorite-book list from the library web service, ten rows per page, and lets
 * the user select rows and delete them. onCreateView wires the views and starts FavoriteLoadTask.
 * While binding rows, BookAdapter.getView starts the next page when the last loaded row is drawn.
 * The delete button first turns on edit mode, and a later press sends the selected recKeys, joined
 * by commas, to DeleteTask. On a successful delete, resetList clears the paging state and a fresh
 * load starts from page one. All of this shares the same fields (bookItems, selectedKeys,
 * editMode, currentPage, totalCount, canLoadMore), and every change to them happens on the UI
 * thread.
 */
package eco.changwon.ulibrary.activity.mylibrary.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.common.AppUtil;
import image.loader.ImageLoader;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.bestbooks.BookDetailFragment;
import eco.changwon.ulibrary.activity.lib.model.LibBase;
import eco.changwon.ulibrary.activity.mylibrary.parser.LibraryResponseParser;
import eco.changwon.ulibrary.activity.plus.LibPlusMainActivity;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.fragment.FragmentNavigator;
import eco.changwon.ulibrary.model.RecordBean;

import java.util.ArrayList;

public class FavoriteBookFragment extends BaseContentFragment {
	private LayoutInflater inflater = null;
	
	//
	// 화면 구성 요소 레이아웃들
	//
	private LinearLayout progressLayout = null; // 로딩 중 레이아웃
	private LinearLayout noDataLayout = null;   // 결과가 없는 경우
	/**
	 * The same list instance is handed to BookAdapter, so adding pages here and calling
	 * notifyDataSetChanged is how new rows appear; resetList clears it in place rather than
	 * replacing it.
	 */
	private ArrayList<LibBase> bookItems = new ArrayList<LibBase>(); // Adapter Datas
	private ArrayAdapter<LibBase> adapter = null;
	
	/**
	 * Kept in step with each item's selected flag by the row click handler; tapping a selected row
	 * removes its recKey again.
	 */
	private ArrayList<String> selectedKeys = new ArrayList<String>(); // 삭제하기 위해 선택된 항목들 {recKey}
	
	private ListView listView = null;                // 하단에 해당 itemlist
	private TextView noDataText = null;              // 결과가 없을 때 문구 표시
	private LinearLayout countLayout = null;
	private TextView countText = null;               // 총 건수 등을 표시
	private View footerView = null;                  // ListView Footer, 무한 스크롤 처리에 필요
	private Button deleteButton = null;              // 삭제 버튼
	
	//
	// Task 상태 값 변수들 (편집 중, 전체 개수, 현재 페이지 등...)
	//
	private boolean editMode = false;         // 편집중 여부
	private int totalCount = 0;               // 총 데이터 개수
	/**
	 * The page number is 1-based and is sent as currentCount. getView raises it before a page
	 * load, and onPostExecute lowers it again when that load returns nothing.
	 */
	private int currentPage = 1;              // 현재 페이지
	private boolean firstLoad = true;         // 처음인경우 progress 화면 출력해야 함
	/**
	 * Cleared in onPreExecute and set again in onPostExecute, so redrawing the last row while a
	 * page is in flight does not start a second load.
	 */
	private boolean canLoadMore = true;       // 무한 스크롤 처리
	private boolean fromPlus = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lib_list_book_favorite, container, false);
		// The inflater parameter shadows this field inside this method, so the footer below is
		// built with the parameter while BookAdapter rows use this field.
		this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		((MainActivity)getActivity()).hideMyLibButton();
		
		//
		// 화면 구성 요소들 세팅
		//
		progressLayout = (LinearLayout) view.findViewById(R.id.layoutProgress);
		noDataLayout = (LinearLayout) view.findViewById(R.id.layoutNoData);
		listView = (ListView) view.findViewById(R.id.listViewBook);
		countLayout = (LinearLayout) view.findViewById(R.id.layoutCount);
		noDataText = (TextView) view.findViewById(R.id.textNoData);
		countText = (TextView) view.findViewById(R.id.textCount);
		deleteButton = (Button) view.findViewById(R.id.btnDeleteAction);
		// Inflated without a parent; it is attached when the adapter is first created and detached
		// once every row has been loaded.
		footerView = inflater.inflate(R.layout.listfooter, null);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row sits at position bookItems.size(), so taps on it fall through
				// this check and do nothing.
				if(bookItems.size() <= position){
					return;
				}
				if(editMode){
					// In edit mode a tap flips the item's selected flag and adds or removes its
					// recKey, then redraws so the check image follows.
					LibBase item = bookItems.get(position);
					if(item != null){
						if(item.isSelected()){
							item.setSelected(false);
							selectedKeys.remove(item.getRecKey());
						} else {
							item.setSelected(true);
							selectedKeys.add(item.getRecKey());
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					LibBase item = bookItems.get(position);
					if(item != null){
						// Without a detail URL there is no detail screen to open, so the tap does
						// nothing.
						if(item.getDetailUrl() == null || item.getDetailUrl().trim().length() == 0){
							return;
						}
						BookDetailFragment fragment = new BookDetailFragment(item.getDetailUrl());
						FragmentNavigator.showFragment(getActivity(), fragment, "상세보기");
					}
				}
			}
		});

		//
		// 삭제 버튼 클릭 리스너 추가
		// 1. 첫 화면에서는 편집중 아님. 삭제 버튼 누르면 편집 가능상태로 전환
		// 2. 편집중 당시에. 선택된 항목이 없는경우 다시 편집 상태 아니도록 변경
		// 3. 편집중 당시에. 하나라도 선택된 항목이 있다면, 서버로 삭제 요청
		//
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(!editMode){
					//
					// 첫 클릭. 편집 상태로 전환하고 리스트 항목 모두 편집 가능하도록 변경
					//
					editMode = true;
					// Checkbox visibility in getView comes from editMode, so the redraw at the end
					// of this handler is what reveals the checkboxes; with no adapter yet, edit
					// mode is switched on but nothing is redrawn.
					checkAllItems();
					if(adapter == null){
						return;
					}
				} else {
					if(selectedKeys.size() == 0){
						//
						// 선택된 항목이 없음. 편집 상태 해제
						//
						editMode = false;
					} else {
						//
						// 선택된 항목이 있음. 서버로 삭제 요청
						//
						new DeleteTask(joinSelected(",")).execute();
						return;
					}
				}
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		new FavoriteLoadTask().execute();
		return view;
	}
	
	//
	// 선택된 keys를 구분자로 join한다.
	//
	private String joinSelected(String separator){
		// Separators go only between keys, so keys k1, k2, k3 with "," give "k1,k2,k3" with no
		// trailing comma.
		StringBuffer buf = new StringBuffer();
		for(int loop = 0; loop < selectedKeys.size(); loop++){
			buf.append(selectedKeys.get(loop));
			if(loop < selectedKeys.size() - 1){
				buf.append(separator);
			}
		}
		return buf.toString();
	}
	
	//
	// 삭제 완료 시 모든 데이터를 초기화한다.
	// 이후 목록 새로 조회
	//
	private void resetList(){
		// Setting firstLoad again makes the next load show the full progress screen instead of
		// relying on the footer.
		currentPage = 1;
		firstLoad = true;

		bookItems.clear();
		if(listView != null){
			listView.removeFooterView(footerView);
		}
		
		if(adapter != null){
			adapter.notifyDataSetChanged();
			// Dropping the adapter makes the next FavoriteLoadTask result add the footer again and
			// build a new adapter over the emptied list.
			adapter = null;
		}
	}
	
	private class BookAdapter extends ArrayAdapter<LibBase>{
        private ArrayList<LibBase> items;
        private int layoutRes;
        
        public BookAdapter(Context context, int textViewResourceId, ArrayList<LibBase> items){
            super(context, textViewResourceId, items);
            this.items = items;
            layoutRes = textViewResourceId;
        }
        
        public class ViewHolder {
        	public TextView callNo;
        	public TextView location;
        	public TextView status;
        	public ImageView cover;
        	public TextView title;
        	public TextView author;
        	public TextView publisher;
        	public ImageView checkBox;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            View v = convertView;
            ViewHolder holder = null;
            if(v == null){
                // Rows are inflated with the fragment's system-service inflater, which
                // onCreateView sets before any load is started.
                v = inflater.inflate(layoutRes, parent, false);
                holder = new ViewHolder();
                holder.cover = (ImageView) v.findViewById(R.id.imageBook);
            	holder.title = (TextView) v.findViewById(R.id.textTitle);
            	holder.author = (TextView) v.findViewById(R.id.textAuthor);
            	holder.publisher = (TextView) v.findViewById(R.id.textPublisher);
            	holder.checkBox = (ImageView) v.findViewById(R.id.cbItem);
            	holder.callNo = (TextView) v.findViewById(R.id.textCallNo);
            	holder.location = (TextView) v.findViewById(R.id.textLocation);
            	holder.status = (TextView) v.findViewById(R.id.textStatus);
            	v.setTag(holder);
            } else {
                holder = (ViewHolder)v.getTag();
            }
            // Hidden rows are left as they were when the position is beyond the list, which can
            // happen after resetList empties it.
            if(items.size() > position){
                LibBase item = items.get(position);
                if(item != null){
                	if(editMode){
                		holder.checkBox.setVisibility(View.VISIBLE);
                	} else {
                		holder.checkBox.setVisibility(View.GONE);
                	}
                    // The selected state on the check image drives its drawable state, so a
                    // recycled view must be reset explicitly in both branches.
                    if(item.isSelected()){
                		holder.checkBox.setSelected(true);
                    } else {
                		holder.checkBox.setSelected(false);
                    }
                	if(item.getImageUrl() == null || item.getImageUrl().length() == 0){
                        holder.cover.setImageResource(R.drawable.bg_no_book);
                	} else {
                		ImageLoader.load(item.getImageUrl(), holder.cover);
                	}
                	if (item.getTitle() != null) {
                		holder.title.setText(item.getTitle());
                	} else {
                		holder.title.setText("");
                	}
                	if (item.getAuthor() != null) {
                		holder.author.setText(item.getAuthor());
                	} else {
                		holder.author.setText("");
                	}
                	if(item.getCallNo() != null){
                		holder.callNo.setText(item.getCallNo());
                	} else {
                		holder.callNo.setText("");
                	}
                	if(item.getLocation() != null){
                		holder.location.setText(item.getLocation());
                	} else {
                		holder.location.setText("");
                	}
                	if(item.getWorkingStatus() != null){
                		holder.status.setText(item.getWorkingStatus());
                	} else {
                		holder.status.setText("");
                	}
                	// Joins publisher and date with " ; ", so publisher "Pub" and date "D" give
                	// "Pub ; D". A missing publisher leaves the text starting with " ; ".
                	String str = "";
                	if(item.getPublisher() != null){
                		str = item.getPublisher();
                	}
                	if(item.getPublishDate() != null){
                		str += " ; " + item.getPublishDate();
                	}
                    holder.publisher.setText(str);
                }
            }
            
            int size = bookItems.size();
            // Paging starts only after a full first page (ten rows) and while the server total
            // exceeds what is loaded. For example, with totalCount 25 and 10 rows loaded, binding
            // position 9 requests page 2; at 20 rows, position 19 requests page 3; at 25 rows the
            // condition fails and loading stops.
            if(10 <= size && totalCount > size){
            	if(position == (size -1)){
            		if(canLoadMore){
	            		currentPage = currentPage + 1;
	            		// 리스트뷰 최 하단에서 추가처리 중..
	            		new FavoriteLoadTask().execute();            			
            		}
            	}
            }
            
            return v;
        }
	}
	
	//
	// 해당 사용자의 관심도서 목록 조회
	//
	private class FavoriteLoadTask extends AsyncTask<String, Integer, RecordBean>{
		@Override
		protected RecordBean doInBackground(String... params) {
			// A fragment no longer attached to its activity has no activity or resources to build
			// the request from, so the load ends early.
			if(isCancelled() || !isAdded()){
				return null;
			}
			String libUserNo = AppUtil.getPreference(getActivity().getBaseContext(), 
					"familyCode"); 
			StringBuffer URLString = new StringBuffer();
			URLString.append(getResources().getString(R.string.url_changwon_web));
			URLString.append("serviceName=MB_02_06_01_SERVICE");
			// With no stored familyCode, the user's own number is sent with familyYn=Y. Otherwise
			// the stored familyCode is sent as libUserNo with familyYn=N.
			if(libUserNo == null || libUserNo.trim().length() == 0){
				URLString.append("&libUserNo=" + AppUtil.getLibUserNo(getActivity(), true));
				URLString.append("&familyYn=Y");
			} else {
				URLString.append("&libUserNo=" + libUserNo);
				URLString.append("&familyYn=N");
			}
			URLString.append("&currentCount=" + currentPage);
			// This page size matches the ten-row threshold that getView uses to decide whether
			// more pages exist.
			URLString.append("&pageCount=10");
			URLString.append("&deviceType=" + getResources().getString(R.string.device_type));
			return LibraryResponseParser.parseInterestBooks(URLString.toString());
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		@Override
		protected void onPostExecute(RecordBean result) {
			progressLayout.setVisibility(View.GONE);
			// Reset before the attached check so that an ignored result never leaves further page
			// loads blocked.
			canLoadMore = true;
			if(isCancelled() || !isAdded()){
				return;
			}
			if(result != null && result.getPayload() != null){
				// Each page is appended, so bookItems accumulates every page loaded so far.
				ArrayList<LibBase> tmps = (ArrayList<LibBase>) result.getPayload();
				for(int loop = 0; loop < tmps.size(); loop++){
					bookItems.add(tmps.get(loop));
				}
				if(result.getTotalCount() != null){
					// The total count is the server's total row count. A non-numeric count throws
					// NumberFormatException here on the UI thread.
					totalCount = Integer.parseInt(result.getTotalCount());
					countText.setText("총 " + totalCount + " 권");
					countLayout.setVisibility(View.VISIBLE);
				}
			} else {
				countLayout.setVisibility(View.GONE);
				// The page was not loaded, so the next load asks for it again.
				if(currentPage > 1) currentPage--;
			}
			if(adapter == null){
				// The footer is added before setAdapter because ListView on older platform
				// versions only accepts footers added before an adapter is set.
				listView.addFooterView(footerView);
				adapter = new BookAdapter(getActivity(), 
        				R.layout.mylibrary_fragment_favorite_cell, 
        				bookItems);
        		listView.setAdapter(adapter);
			}
			// Covers both the last page arriving and a failed first load where totalCount is still
			// 0.
			if(totalCount <= bookItems.size()){
				listView.removeFooterView(footerView);
			}
			// On a transport or parse failure the communication message is shown and the method
			// returns before the final redraw.
			if(result == null || !result.isSuccess()){
				try {
					listView.removeFooterView(footerView);
				} catch (Exception e){}
				noDataLayout.setVisibility(View.VISIBLE);
				noDataText.setText(getResources().getString(R.string.msg_can_not_communication));
				return;
			} else {
				// Only a result code of exactly "Y" counts as success; otherwise the server
				// message is shown, or a generic error text when that message is empty.
				if(result.getResultCode() == null || !result.getResultCode().equals("Y")){
					String message = "오류입니다.";
					if(result.getResultMessage() != null && result.getResultMessage().length() != 0){
						message = result.getResultMessage();
					}
					try {
						listView.removeFooterView(footerView);
					} catch (Exception e){}
					noDataLayout.setVisibility(View.VISIBLE);
					noDataText.setText(message);
					return;
				} else {
					// The empty-list message only replaces the list when the call succeeded with
					// zero rows. A result message from the server takes priority over the default text.
					if(bookItems.size() == 0){
						String message = getResources().getString(R.string.msg_no_data);
                                                if(result.getResultMessage()!=null && result.getResultMessage().length() != 0){
                                                        message = result.getResultMessage();
                                                }

						try {
							listView.removeFooterView(footerView);
						} catch (Exception e){}
						listView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
						noDataText.setText(message);
					} else {
						listView.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);
					}
				}
			}
			// Reached only on a "Y" result, so appended pages are drawn only after the list and
			// empty view visibility are settled.
			adapter.notifyDataSetChanged();
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread inside execute(), so canLoadMore is already false
			// before getView can run again.
			canLoadMore = false;
			// Only the first load of a list shows the full progress layout; later pages show the
			// list footer instead.
			if(firstLoad){
				firstLoad = false;
				progressLayout.setVisibility(View.VISIBLE);
			}
		}
	}	
	
	//
	// 선택된 관심도서 삭제 요청
	// - ResultCode 가 Y 이면 삭제 성공
	//
	private class DeleteTask extends AsyncTask<String, Integer, RecordBean>{
		private ProgressDialog dialog = null;
		/**
		 * Holds the comma-joined recKeys from joinSelected, so one request deletes every selected
		 * book.
		 */
		private String recKey = null;

		public DeleteTask(String recKey){
			this.recKey = recKey;
		}
		@Override
		protected RecordBean doInBackground(String ... params) {
			StringBuffer URLString = new StringBuffer();
			URLString.append(getResources().getString(R.string.url_changwon_web));
			URLString.append("serviceName=MB_02_06_03_SERVICE");
			URLString.append("&libUserNo=" + AppUtil.getLibUserNo(getActivity().getBaseContext(), true));
			URLString.append("&recKey="+ recKey);
			URLString.append("&deviceType="+ getResources().getString(R.string.device_type));
			return eco.changwon.ulibrary.api.LibraryResponseParser.parseResultOnly(URLString.toString());
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
		@Override
		protected void onPostExecute(RecordBean result) {
			// Edit mode and the selection are cleared whether or not the delete succeeded.
			editMode = false;
			adapter.notifyDataSetChanged();
			selectedKeys.clear();
			// Every item's flag is cleared so that selectedKeys and the row check images agree
			// after the list is cleared.
			for(int loop = 0; loop < bookItems.size(); loop++){
				bookItems.get(loop).setSelected(false);
			}
			// Dismissal is wrapped because the dialog's window may already be gone if the activity
			// was closed during the request.
			if(dialog != null && dialog.isShowing()){
				if(!isCancelled()){
					try {
						dialog.dismiss();
					} catch(WindowManager.BadTokenException e){
					} catch(IllegalArgumentException e){
					}
				}
			}
			// A screen the user has left shows no alert and starts no reload. Edit mode is already
			// cleared by this point.
			if(isCancelled() || !isAdded()){
				return;
			}
			if(result == null || !result.isSuccess()){
				AppUtil.showAlert(getActivity(), "알림", getResources().getString(R.string.msg_can_not_communication), "확인");
			} else {
				if(result.getResultCode() == null || !result.getResultCode().equals("Y")){
					String message = "오류입니다.";
					if(result.getResultMessage() != null && result.getResultMessage().length() != 0){
						message = result.getResultMessage();
					}
					AppUtil.showAlert(getActivity(), "알림", message, "확인");
				} else {
					AppUtil.showAlert(getActivity(), "알림", "삭제되었습니다.", "확인");
					// resetList runs before the new load so that the reload starts at page 1 with
					// an empty list and a fresh adapter.
					resetList();
					new FavoriteLoadTask().execute();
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
			dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("관심도서 삭제 중입니다.");
			// Backing out of the progress dialog cancels the task, and the isCancelled check after
			// the request then skips the alert and the reload.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					DeleteTask.this.cancel(true);
				}
			});
			// Showing is wrapped for the same window errors as dismissal, so the delete request
			// still runs if the dialog cannot appear.
			try {
				dialog.show();
			} catch(WindowManager.BadTokenException e){
			} catch(IllegalArgumentException e){
			}
		}
	}
	
	public FavoriteBookFragment() {
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				default:
					break;
				}
			}
		};
	}
	
	@Override
	public void setTitle(String title) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)getActivity()).updateTitleBar();

		// The my-library button is hidden when fromPlus is set or when the host activity is a
		// LibPlusMainActivity, and shown otherwise.
		if(this.fromPlus || getActivity() instanceof LibPlusMainActivity){
			((MainActivity)getActivity()).hideMyLibButton();
		} else {
			((MainActivity)getActivity()).showMyLibButton();
		}
	}
	
	/**
	 * Sets enabled on each non-null loaded item when edit mode begins; checkbox visibility itself
	 * depends only on editMode in getView.
	 */
	private void checkAllItems(){
		if(bookItems == null){
			return;
		}
		for(int loop = 0; loop < bookItems.size(); loop++){
			LibBase base = bookItems.get(loop);
			if(base != null){
				base.setEnabled(true);
			}
		}
	}
}
