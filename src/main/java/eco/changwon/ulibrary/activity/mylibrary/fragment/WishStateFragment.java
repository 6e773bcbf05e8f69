/*
 * Shows a paged list of the user's book requests and lets the user cancel one. LoadTask builds a
 * service URL for the page in currentPage, parses the reply on a background thread and appends the
 * rows to wishList, which WishAdapter renders. When the last row is drawn and the server reports
 * more rows, getView advances currentPage and starts another LoadTask. A confirmed cancel runs
 * CancelTask against the URL stored on the row's button, and on success resetList clears the
 * paging state before loading page 1 again. The enabled flag is false while either task runs,
 * which blocks both paging and cancel taps.
 */
package eco.changwon.ulibrary.activity.mylibrary.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import java.util.ArrayList;

import app.common.AppUtil;
import image.loader.ImageLoader;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.mylibrary.model.LibraryBookStatus;
import eco.changwon.ulibrary.api.LibraryResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.model.RecordBean;

public class WishStateFragment extends BaseContentFragment
{
	private LinearLayout progressLayout = null;	
	/**
	 * Holds the rows of every page loaded so far; the adapter wraps this same list, so appending
	 * or clearing here changes what the list shows after notifyDataSetChanged.
	 */
	private ArrayList<LibraryBookStatus> wishList = new ArrayList<LibraryBookStatus> ();
	/**
	 * Stays null until the first LoadTask finishes, and resetList sets it back to null so the next
	 * load adds the footer again and builds a fresh adapter.
	 */
	private ArrayAdapter<LibraryBookStatus> adapter = null;
	private ListView listView = null;
	
	private LinearLayout countLayout = null;
	private TextView noDataText = null;
	private LinearLayout noDataLayout = null;
	private TextView countText = null;

	/**
	 * A loading footer that is attached only while the server reports more rows than wishList
	 * holds.
	 */
	private View footerView = null;
	
	/**
	 * The server's total number of rows, 0 until a total is parsed; it is compared with
	 * wishList.size() to decide on the footer and on paging.
	 */
	private int totalCount = 0;
	/**
	 * A 1-based page number sent as currentCount; it is raised before each next-page load and
	 * lowered again if that load brings no payload.
	 */
	private int currentPage = 1;
	
	/**
	 * Only the first load after creation or resetList shows the full progress layout; later pages
	 * show the footer instead.
	 */
	private boolean firstLoad = true;
	
	/**
	 * Set to false in both tasks' onPreExecute and back to true when they finish, so only one load
	 * or cancel request runs at a time.
	 */
	private boolean enabled = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mylibrary_fragment_wish_state, container, false);	
		
		((MainActivity)getActivity()).hideMyLibButton();
		
		noDataLayout = (LinearLayout)view.findViewById(R.id.layoutNoData);
		progressLayout = (LinearLayout)view.findViewById(R.id.layoutProgress);
		listView = (ListView)view.findViewById(R.id.listBook);
		countLayout = (LinearLayout)view.findViewById(R.id.layoutCount);
		noDataText = (TextView)view.findViewById(R.id.textNoData);
		countText = (TextView)view.findViewById(R.id.textCount);
		// Inflated without a parent; it reaches the list only through addFooterView in
		// LoadTask.onPostExecute.
		footerView = inflater.inflate(R.layout.listfooter, null);
		
		listView.setOnItemClickListener(itemClickListener);
		listView.setDivider(new ColorDrawable(Color.parseColor("#d1d1d1")));
		listView.setDividerHeight(2);
		
		
		// Starts the first page; currentPage is 1 here unless this fragment instance already
		// paged.
		new LoadTask().execute();
		
		return view;
	}
	
	
	
	@Override
	public void onResume() 
	{
		super.onResume();
		
		((MainActivity)getActivity()).showMyLibButton();
		((MainActivity)getActivity()).updateTitleBar();

	}

	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() 
	   {
		   @Override
		   public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		   {
			   // Rows are not clickable.
		   }
	   };
		
	   
	/**
	 * Fetches one page for currentPage; the UI callbacks run on the main thread and update the
	 * shared paging fields.
	 */
	private class LoadTask  extends AsyncTask<String, Integer, RecordBean> 
	{
		@Override
		protected RecordBean doInBackground(String... params) 
		{
			// Checked both before and after reading the preference, since getActivity and
			// getResources need the fragment still attached.
			if (isCancelled() || !isAdded()) return null;
			
			// A blank family code requests the signed-in user's own list with familyYn=Y;
			// otherwise the stored code is sent with familyYn=N.
			String familyCode = AppUtil.getPreference(getActivity().getBaseContext(), "familyCode");
			
			if (isCancelled() || !isAdded()) return null;
			
			StringBuffer url = new StringBuffer();
			
			url.append(getResources().getString(R.string.url_changwon_web));
			url.append("serviceName=MB_05_01_05_SERVICE");
			
			if (familyCode == null || familyCode.trim().length() == 0)
			{
				url.append("&libUserNo=" + AppUtil.getLibUserNo(getActivity(), true));
				url.append("&familyYn=Y");
			}
			else
			{
				url.append("&libUserNo=" + familyCode);
				url.append("&familyYn=N");
			}
			url.append("&currentCount=" + currentPage);
			// The page size of 10 matches the count >= 10 threshold used for paging in getView.
			url.append("&pageCount=10");
			url.append("&deviceType=" + getResources().getString(R.string.device_type));
			
			// The network call and parsing run here on the background thread; a null result is
			// handled in onPostExecute as a failed load.
			return  eco.changwon.ulibrary.activity.mylibrary.parser.LibraryResponseParser.parseFurnishList(url.toString());
		}
	
		
		@Override
		protected void onPostExecute(RecordBean result) 
		{
			// Hidden and re-enabled before the attachment check, so the flag is cleared even if
			// the fragment is gone.
			progressLayout.setVisibility(View.GONE);
			
			enabled = true;
			
			if (isCancelled() || !isAdded()) return;
			
			if (result == null || result.getPayload() == null)
			{
				countLayout.setVisibility(View.GONE);
				// The page was not loaded, so the next load asks for it again.
				if (currentPage > 1) currentPage--;
			}
			else
			{
				// Assumes the parser returns a list of LibraryBookStatus; the rows are appended,
				// so each page extends the earlier ones.
				ArrayList<LibraryBookStatus> data = (ArrayList<LibraryBookStatus>)result.getPayload();
				
				for(int i=0; i<data.size(); i++)
					wishList.add(data.get(i));
				
				if (result.getTotalCount() != null)
				{
					// The total count is the number of requests on the server; a non-numeric count
					// throws NumberFormatException here.
					totalCount = Integer.parseInt(result.getTotalCount());
					countText.setText("총 " + totalCount + " 권");
					countLayout.setVisibility(View.VISIBLE);
				}
			}
			
			// Runs after the first load whether it succeeded or not; the footer is added before
			// setAdapter because older ListView versions accept footers only before an adapter is
			// set.
			if (adapter == null)
			{
				listView.addFooterView(footerView);
				adapter = new WishAdapter(getActivity().getBaseContext(), R.layout.mylibrary_fragment_wish_state_cell, wishList);
				listView.setAdapter(adapter);
			}
		
			// The footer stays only while more rows exist on the server. With totalCount 0 (no total
			// parsed) it is removed after the first load.
			if (totalCount <= wishList.size())
				listView.removeFooterView(footerView);
			
			// A missing result or a failed call replaces the list with the communication error
			// message; the footer is removed first so no loading row remains.
			if (result == null || result.isSuccess() == false)
			{
				try
				{
					listView.removeFooterView(footerView);
				}
				catch(Exception e) {}
				
				noDataLayout.setVisibility(View.VISIBLE);
				noDataText.setText(getResources().getString(R.string.msg_can_not_communication));
			}
			else
			{
				// Result code "Y" means success; an empty list then shows the server result message or the
				// default no-data text.
				if (result.getResultCode() != null && result.getResultCode().equals("Y"))
				{
					// Checks the accumulated list, not just this page, so an empty later page does
					// not hide rows that are already loaded.
					if (wishList.size() == 0)
					{
						String dataMessage = "";
						
						if (result.getResultMessage() != null && result.getResultMessage().length() != 0)
							dataMessage = result.getResultMessage();
						else
							dataMessage = getResources().getString(R.string.msg_no_data);
						
						
						listView.setVisibility(View.GONE);
						
						noDataLayout.setVisibility(View.VISIBLE);
						noDataText.setText(dataMessage);
					}
					else
					{
						listView.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);
					}
					
					// Needed because the rows were added to the wrapped list directly and not
					// through the adapter.
					adapter.notifyDataSetChanged();
				}
				else
				{
					// The server answered but with a result code other than "Y"; its message is
					// shown, or a fixed error text when the message is blank.
					String dataMessage = "";
					
					if (result.getResultMessage() != null && result.getResultMessage().length() != 0)
						dataMessage = result.getResultMessage();
					else
						dataMessage = "오류입니다.";
					
					noDataLayout.setVisibility(View.VISIBLE);
					noDataText.setText(dataMessage);
				}
			}
		}
	
	    
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			// execute calls onPreExecute on the main thread right away, so a second getView for
			// the last row sees enabled false and does not start a duplicate load.
			enabled = false;
			
			if (firstLoad)
			{
				firstLoad = false;
				progressLayout.setVisibility(View.VISIBLE);
			}
		}
	
		
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
		}
	
		
		/**
		 * A cancelled LoadTask skips onPostExecute, so enabled stays false after a cancel here.
		 */
		protected void onCancelled() 
		{
		      super.onCancelled();
		}
	}
	

	/**
	 * Shared by the cancel button, whose tag is the cancel URL, and by the state label of a
	 * cancelled request, whose tag is the cancel reason.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			if (v.getId() == R.id.btnCancel)
			{
				// Taps are ignored while a load or cancel request is running.
				if (enabled == false)
					return;
				
				if (v.getTag() != null)
				{
					// The tag is the cancel URL set in getView; a blank or missing tag shows a
					// notice instead of the dialog.
					String cancelUrl = (String)v.getTag();
					
					if (cancelUrl != null && cancelUrl.trim().length() != 0)
						showCancelDialog(cancelUrl);
					else
						AppUtil.showAlert(getActivity(), "알림", "취소에 필요한 정보를 찾을 수 없습니다.", "확인");
				}
				else
					AppUtil.showAlert(getActivity(), "알림", "취소에 필요한 정보를 찾을 수 없습니다.", "확인");
			}
			else if (v.getTag() != null)
			{
				// The state label carries the cancel reason as its tag.
				String msg = (String)v.getTag();
				
				if (msg != null && msg.trim().length() != 0)
					AppUtil.showAlert(getActivity(), "취소사유", msg, "확인");
			}
		}
	};

	
	/**
	 * Sends the cancel request to the URL passed as params[0] and reloads the list from page 1 on
	 * success.
	 */
	private class CancelTask  extends AsyncTask<String, Integer, RecordBean> 
	{
		private ProgressDialog progressDialog = null;
	
		
		@Override
		protected RecordBean doInBackground(String... params) 
		{
			// params[0] is the cancel URL passed from showCancelDialog; only the result fields of
			// the reply are parsed.
			return LibraryResponseParser.parseResultOnly(params[0]);
		}
	
		
		@Override
		protected void onPostExecute(RecordBean result) 
		{
			// The dismiss is wrapped because the dialog's window may be gone if the activity was
			// closed while the request ran.
			if (progressDialog != null && progressDialog.isShowing() && isCancelled() == false)
			{
				try{
					progressDialog.dismiss();
				}
				catch(IllegalArgumentException ex) {}
				catch(WindowManager.BadTokenException ble)	{}
			}
			
			enabled = true;
			
			if (isCancelled() || !isAdded()) return;
			
			if (result == null || result.isSuccess() == false)
			{
				AppUtil.showAlert(getActivity(), "알림", getResources().getString(R.string.msg_can_not_communication), "확인");
			}
			else
			{
				if(result.getResultCode() != null && result.getResultCode().equals("Y"))
				{
					AppUtil.showAlert(getActivity(), "알림", "희망도서 신청이 취소 되었습니다.", "확인");
					
					// resetList sets firstLoad back to true and the adapter to null, so this
					// reload shows the progress layout and rebuilds the adapter and footer from
					// page 1.
					resetList();
					new LoadTask().execute();
				}
				else
				{
					String dataMessage = "";
					
					if (result.getResultMessage() != null && result.getResultMessage().length() != 0)
						dataMessage = result.getResultMessage();
					else
						dataMessage = "오류입니다.";
	
					AppUtil.showAlert(getActivity(), "알림", dataMessage, "확인");
				}
			}			
		}
	
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			enabled = false;
			
			// The dialog is cancelable, so the user can close it to abandon the request through
			// the cancel listener below.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("희망도서 신청 취소 중입니다.");
			
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				public void onCancel(DialogInterface dialog) 
				{
					// Closing the progress dialog cancels the task, which skips onPostExecute;
					// onCancelled enables the buttons again.
					CancelTask.this.cancel(true);
				}
			});
			
			// show can throw when the activity window is no longer valid; the task then runs
			// without a visible dialog.
			try{
				progressDialog.show();
			}
			catch(IllegalArgumentException ex) {}
			catch(WindowManager.BadTokenException ble)	{}
		}
	
		
		@Override
		protected void onProgressUpdate(Integer... values) 
		{
		}
	
		
		protected void onCancelled() 
		{
			super.onCancelled();
			// Restores the flag that onPostExecute would otherwise have reset.
			enabled = true;
		}
	}
	

	/**
	 * Renders one request per row; books is the same list object as wishList.
	 */
	private class WishAdapter extends ArrayAdapter<LibraryBookStatus> 
	{
		private ArrayList<LibraryBookStatus> books = null;
		private int layoutId = 0;
		
		
		public WishAdapter(Context context, int textViewResourceId,
			ArrayList<LibraryBookStatus> objects) 
		{
			super(context, textViewResourceId, objects);

			books = objects;
			layoutId = textViewResourceId;
		}
		

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) 
		{
			ViewHolder viewHolder = null;
			
			// New rows cache their child views in a ViewHolder tag, and recycled rows reuse it, so
			// every field below must be set or cleared for each row.
			if (convertView == null) 
			{
				LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(layoutId, parent, false);
				
				viewHolder = new ViewHolder();
				viewHolder.cover = (ImageView)convertView.findViewById(R.id.imageBook);
				viewHolder.title = (TextView)convertView.findViewById(R.id.textTitle);
				viewHolder.author = (TextView)convertView.findViewById(R.id.textAuthor);
				viewHolder.publisher = (TextView)convertView.findViewById(R.id.textPublisher);
				viewHolder.publishDate = (TextView)convertView.findViewById(R.id.textPublishDate);
				viewHolder.state = (TextView)convertView.findViewById(R.id.textState);
				viewHolder.applyDate = (TextView)convertView.findViewById(R.id.textApplyDate);
				viewHolder.isbn = (TextView)convertView.findViewById(R.id.textIsbn);
				viewHolder.libraryName = (TextView)convertView.findViewById(R.id.textLibName);	
				viewHolder.applicantName = (TextView)convertView.findViewById(R.id.textApplicantName);
				viewHolder.cancelButton = (Button)convertView.findViewById(R.id.btnCancel);
				
				convertView.setTag(viewHolder);
			}
			else
				viewHolder = (ViewHolder) convertView.getTag();
			
			
			// Guards against a position outside the list, for example while the list is being
			// cleared.
			if (books.size() > position)
			{	    		
	    		LibraryBookStatus book = books.get(position);
	    		
	    		if (book != null)
	    		{
	    			if (book.getImageUrl() != null && book.getImageUrl().length() != 0)
	    				ImageLoader.load(book.getImageUrl(), viewHolder.cover);
	    			else
	    				viewHolder.cover.setImageResource(R.drawable.bg_no_book);
	    			
	    			
	    			if (book.getTitle() != null)
	    				viewHolder.title.setText(book.getTitle());
	    			else
	    				viewHolder.title.setText("");
	    			
	    			
	    			if (book.getAuthor() != null)
	    				viewHolder.author.setText(book.getAuthor());
	    			else
	    				viewHolder.author.setText("");
	    			
	    			
	    			if (book.getPublisher() != null)
	    				viewHolder.publisher.setText(book.getPublisher());
	    			else
	    				viewHolder.publisher.setText("");
	    			
	    			
	    			// The date is followed by " / " only when both the date and the ISBN are
	    			// non-blank, because the ISBN is shown in a separate view right after it.
	    			if (book.getPublishDate() != null)
	    			{
	    				String seperator = "";
	    				
	    				if (book.getPublishDate().trim().length() == 0 
	    					|| book.getIsbn() == null || book.getIsbn().trim().length() == 0)
	    					seperator = "";
	    				else
	    					seperator = " / ";
	    				
	    				viewHolder.publishDate.setText(book.getPublishDate() + seperator);
	    			}
	    			else
	    				viewHolder.publishDate.setText("");
	    			
	    			
	    			if (book.getIsbn() != null)
	    				viewHolder.isbn.setText(book.getIsbn());
	    			else
	    				viewHolder.isbn.setText("");
	    			

	    			// The applicant name is wrapped in a bracketed label; a null name clears the
	    			// view so a recycled row shows no stale name.
	    			if (book.getApplicantName() != null)
	    				viewHolder.applicantName.setText("[신청인 : " + book.getApplicantName() + "]");
	    			else
	    				viewHolder.applicantName.setText("");
	    			

	    			if (book.getLibName() != null)
	    				viewHolder.libraryName.setText(book.getLibName());
	    			else
	    				viewHolder.libraryName.setText("");
	    			
	    			if (book.getApplicantDate() != null)
	    				viewHolder.applyDate.setText(book.getApplicantDate());
	    			else
	    				viewHolder.applyDate.setText("");
	    			
	    			if (book.getFurnishStatus() != null)
	    			{
	    				viewHolder.state.setText(book.getFurnishStatus());
	    				
	    				// Only a cancelled request with a cancel reason gets a clickable reason link.
	    				// Recycled rows reset the listener, though a tag from an earlier row may
	    				// stay.
	    				if (book.getFurnishStatus().equals("취소"))
	    				{
	    					if (book.getCancelReason() != null)
	    					{
	    						viewHolder.state.setText(book.getFurnishStatus() + "\n[취소사유보기]");
	    						viewHolder.state.setTag(book.getCancelReason());
	    						viewHolder.state.setOnClickListener(cancelClickListener);
	    					}
	    				}
	    				else
	    					viewHolder.state.setOnClickListener(null);
	    			}
	    			else
	    			{
	    				viewHolder.state.setText("");
	    				viewHolder.state.setOnClickListener(null);
	    			}
	    			
	    			
	    			// The cancel button shows only when cancelYn is "Y" and the cancel URL is not
	    			// blank.
	    			if (book.getCancelYn() != null && book.getCancelYn().equalsIgnoreCase("Y") && book.getCancelUrl() != null && book.getCancelUrl().trim().length() != 0)
	    			{
	    				// The tag carries the cancel URL that cancelClickListener passes to
	    				// showCancelDialog.
	    				viewHolder.cancelButton.setVisibility(View.VISIBLE);
	    				viewHolder.cancelButton.setOnClickListener(cancelClickListener);
	    				viewHolder.cancelButton.setTag(book.getCancelUrl());
	    			}
	    			else
	    			{
	    				viewHolder.cancelButton.setVisibility(View.GONE);
	    				viewHolder.cancelButton.setOnClickListener(null);
	    				viewHolder.cancelButton.setTag(null);
	    			}
	    		}
			}
			
			// Example: with 10 rows loaded, totalCount 25 and position 9 shown while idle,
			// currentPage goes from 1 to 2 and the next page loads; with totalCount 10 nothing
			// loads.
			int count = wishList.size();
			
			// Load the next page once the last row is shown.
			if (count >= 10
					&& totalCount > count
					&& position == (count-1) && enabled)
			{
				currentPage++;
				new LoadTask().execute();
			}
			
			return convertView;
		}
		
	
		public class ViewHolder
		{
			public ImageView cover;
			public TextView title;
			public TextView author;   
			public TextView publisher;
			public TextView publishDate;
			public TextView state;
			public TextView isbn;
			public TextView applyDate;
			public TextView applicantName;
			public TextView libraryName;
			
			public Button cancelButton;
		}
	}
	

	/**
	 * Asks for confirmation and starts CancelTask only on the positive button; a BadTokenException
	 * from a closed activity is swallowed so no dialog appears.
	 */
	private void showCancelDialog(final String cancelUrl)
	{
		try {
			AlertDialog.Builder iBuilder = new AlertDialog.Builder(getActivity());
			iBuilder.setTitle("알림");
			iBuilder.setMessage("희망도서 신청을 취소 하시겠습니까?");

			iBuilder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
					new CancelTask().execute(cancelUrl);
				}
			});

			iBuilder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});

			iBuilder.create();
			iBuilder.show();

		} catch (WindowManager.BadTokenException e) {
		}
	}
	

	
	/**
	 * Returns the paging state to its start so the next LoadTask behaves like the first load; the
	 * list keeps its old adapter until that load sets a new one.
	 */
	private void resetList()
	{
		currentPage = 1;
		firstLoad = true;
		
		wishList.clear();
		
		if (listView != null) listView.removeFooterView(footerView);
		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter = null;
		}
	}

	
	/**
	 * Empty override: this fragment keeps no title of its own and leaves the title bar to
	 * MainActivity.updateTitleBar in onResume.
	 */
	@Override
	public void setTitle(String title) { }
}
