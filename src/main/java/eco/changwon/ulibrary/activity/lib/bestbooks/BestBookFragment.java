/*
 * Shows a paged list of library books fetched from a web service for the current library code,
 * with a total-count header, a loading indicator and a no-data message. onCreateView binds the
 * views and starts a LoadBooksTask, which builds a query URL off the UI thread and hands it to
 * ResponseParser. Its onPostExecute appends results to the shared books list, creates the adapter
 * on the first response and switches the footer, count and empty views. The adapter's getView
 * starts the next page when the last row is drawn, gated by canLoadMore, which onPreExecute clears
 * and onPostExecute sets again. setTitle cancels any running task, resets paging and reloads for a
 * new library code.
 */
package eco.changwon.ulibrary.activity.lib.bestbooks;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.common.AppUtil;
import image.loader.ImageLoader;
import eco.changwon.ulibrary.R;
import eco.changwon.ulibrary.activity.lib.model.LibBase;
import eco.changwon.ulibrary.activity.lib.parser.ResponseParser;
import eco.changwon.ulibrary.api.MainActivity;
import eco.changwon.ulibrary.fragment.BaseContentFragment;
import eco.changwon.ulibrary.fragment.FragmentNavigator;
import eco.changwon.ulibrary.model.RecordBean;

public class BestBookFragment extends BaseContentFragment {
	
	// Member Variables
	private LinearLayout		progressLayout = null;
	/**
	 * One list instance is shared by the fragment, the adapter and the click listener; pages are
	 * appended to it and reset clears it, so it is never reassigned.
	 */
	private ArrayList<LibBase>	books = new ArrayList<LibBase>();
	/**
	 * Null until the first response arrives; onPostExecute uses null as the signal to add the
	 * footer and build a new adapter.
	 */
	private ArrayAdapter<LibBase> adapter = null;
	private ListView listView = null;
	private TextView noDataText = null;
	private LinearLayout noDataLayout = null;
	private LinearLayout countLayout = null;
	private TextView countText = null;
	private View footerView = null;
	private String libCode = null;
	private String bookType = "";
	
	// Variables for Pagenation
	private int totalCount = 0;
	/**
	 * One-based page number sent as currentCount; getView increments it before each follow-up
	 * load.
	 */
	private int currentPage = 1;
	/**
	 * Makes the progress layout appear only for the first load after creation or reset, not for
	 * later pages.
	 */
	private boolean firstLoad = true;
	/**
	 * False while a task is running, so getView does not start a second load for the same last
	 * row.
	 */
	private boolean canLoadMore = true;
	private String serviceType = null;
	private LoadBooksTask loadTask = null;
	
	/**
	 * Without arguments onCreateView leaves both values as empty strings.
	 */
	public BestBookFragment() {
		this.bookType = "";
		this.serviceType = "";
	}
	
	/**
	 * Values also go into the arguments bundle, so a fragment recreated through the default
	 * constructor gets them back in onCreateView.
	 */
	public BestBookFragment(String serviceType, String bookType) {
		this.serviceType = serviceType;
		this.bookType = bookType;
		Bundle args = new Bundle();
		args.putString("serviceType", serviceType);
		args.putString("bookType", bookType);
		setArguments(args);
	}
	
	/**
	 * Returns to page 1 with the progress layout enabled. The footer is removed and the adapter
	 * dropped so the next onPostExecute adds the footer again and builds a fresh adapter over the
	 * same cleared list.
	 */
	private void reset() {
		
		this.currentPage = 1;
		this.firstLoad = true;
		this.books.clear();
		if( this.listView != null ) this.listView.removeFooterView(footerView);
		if( this.adapter != null ) {
			this.adapter.notifyDataSetChanged();
			this.adapter = null;
		}
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		
		View view = inflater.inflate( R.layout.lib_fragment_loan_best_new, container, false );
		
		// Initialize Member Variables
		if( getArguments() != null ) {
			this.serviceType = getArguments().getString("serviceType");
			this.bookType = getArguments().getString("bookType");
		}
		// A library code of "전체" is later sent to the service as ALL.
		this.libCode = AppUtil.getLibCode(getActivity().getBaseContext());
		this.noDataLayout = (LinearLayout)view.findViewById( R.id.layoutNoData );
		this.progressLayout = (LinearLayout)view.findViewById( R.id.layoutProgress );
		this.listView = (ListView)view.findViewById( R.id.listBook );
		this.noDataText = (TextView)view.findViewById( R.id.textNoData );
		this.countLayout = (LinearLayout)view.findViewById( R.id.layoutCount );
		this.countText = (TextView)view.findViewById( R.id.textCount );
		
		// The footer is only inflated here; it is attached to the list when the adapter is
		// created.
		this.footerView = inflater.inflate(R.layout.listfooter, null);
		this.listView.setOnItemClickListener( this.itemClickListener );
		this.listView.setDivider( new ColorDrawable(Color.parseColor("#d1d1d1")) );
		this.listView.setDividerHeight( 2 );
		
		// Get Books
		loadTask = new BestBookFragment.LoadBooksTask();
		loadTask.execute();
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)getActivity()).updateTitleBar();
	}
	
	@Override
	public void setTitle( String libCode ) {
		
		// Null or blank codes are ignored. The old task is cancelled before reset so a late page
		// is not appended to the cleared list.
		if( libCode != null && libCode.trim().length() != 0 ) {
			this.libCode = libCode;
			if( loadTask != null ) loadTask.cancel(true);
			this.reset();
			loadTask = new BestBookFragment.LoadBooksTask();
			loadTask.execute();
		}
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Guards positions past the data, such as the footer row at index books.size().
			if( books.size() > position ) {
				LibBase book = books.get( position );
				if( book != null && book.getDetailUrl() != null && book.getDetailUrl().trim().length() != 0 ) {
					// Only rows with a non-blank detail URL open the detail screen.
					BookDetailFragment detailFragment = new BookDetailFragment( book.getDetailUrl() );
					FragmentNavigator.showFragment(getActivity(), detailFragment, "");
				}
			}
		}
	};
	
	/**
	 * Holds its own reference to the fragment's books list, so appending there and calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private class BookListAdapter extends ArrayAdapter<LibBase> {
		
		private ArrayList<LibBase> books;
		private int layoutId = 0;
		
		public BookListAdapter(Context context, int layoutId, ArrayList<LibBase> books ) {
			
			super(context, layoutId, books);
			this.books = books;
			this.layoutId = layoutId;
		}
		
		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			
			BookListAdapter.ViewHolder holder = null;
			// New rows are inflated and their views cached in a ViewHolder tag; recycled rows
			// reuse the tag.
			if (convertView == null) {
				
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE );
				convertView = inflater.inflate( layoutId, parent, false );
				holder = new BookListAdapter.ViewHolder();
				
				holder.imageView = (ImageView)convertView.findViewById( R.id.imageBook );
				holder.titleText = (TextView)convertView.findViewById( R.id.textTitle );
				holder.authorText = (TextView)convertView.findViewById( R.id.textAuthor );
				holder.publisherText = (TextView)convertView.findViewById( R.id.textPublisher );
				holder.countText = (TextView)convertView.findViewById( R.id.textCount );
				holder.locationText = (TextView)convertView.findViewById( R.id.textLocation );
				holder.workingStateText = (TextView)convertView.findViewById( R.id.textWorkingState );
				
				convertView.setTag( holder );
			}
			else {
				holder = (BookListAdapter.ViewHolder)convertView.getTag();
			}
			
			if( this.books.size() > position ) {
				LibBase book = this.books.get( position );
				if( book != null ) {
					
					if( book.getImageUrl() != null && book.getImageUrl().length() != 0 ) {
						ImageLoader.load(book.getImageUrl(), holder.imageView );
					}
					else {
						holder.imageView.setImageResource( R.drawable.bg_no_book );
					}
					
					if( book.getTitle() != null ) {
						holder.titleText.setText( book.getTitle() );
					}
					else {
						holder.titleText.setText("");
					}
					
					if( book.getAuthor() != null ) {
						holder.authorText.setText( book.getAuthor() );
					}
					else {
						holder.authorText.setText("");
					}
					
					// Publisher and date are joined, e.g. "Pub" and "2010" give "Pub ; 2010"; a
					// date alone is shown by itself.
					if( book.getPublisher() != null && book.getPublisher().trim().length() != 0 ) {
						if( book.getPublishDate() != null && book.getPublishDate().trim().length() != 0 )
							holder.publisherText.setText( book.getPublisher() + " ; " + book.getPublishDate() );
						else
							holder.publisherText.setText( book.getPublisher() );
					}
					else {
						if( book.getPublishDate() != null && book.getPublishDate().trim().length() != 0 )
							holder.publisherText.setText( book.getPublishDate() );
						else
							holder.publisherText.setText("");
					}
					
					// The count column is shown only for service type "0" and hidden otherwise.
					if( serviceType != null && serviceType.equals("0") ) {
						
						holder.countText.setVisibility( View.VISIBLE );
						if( book.getCount() != null ) {
							holder.countText.setText( "" + book.getCount() + "" );
						}
						else {
							holder.countText.setText("");
						}
					}
					else {
						holder.countText.setVisibility( View.GONE );
					}
					
					if( book.getLocation() != null && book.getLocation().trim().length() != 0 ) {
						holder.locationText.setVisibility( View.VISIBLE );
						holder.locationText.setText( book.getLocation() );
					}
					else {
						holder.locationText.setVisibility( View.GONE );
						// Text is cleared as well as hidden because recycled rows would otherwise
						// keep the previous book's value.
						holder.locationText.setText("");
					}
					
					if( book.getWorkingStatus() != null && book.getWorkingStatus().trim().length() != 0 ) {
						holder.workingStateText.setVisibility( View.VISIBLE );
						holder.workingStateText.setText( book.getWorkingStatus() );
					}
					else {
						holder.workingStateText.setVisibility( View.GONE );
						holder.workingStateText.setText("");
					}
				}
			}
			
			// Load the next page when the last row is shown
			int bookCount = BestBookFragment.this.books.size();
			// Paging needs at least one full page of 10 and more items on the server. Example:
			// totalCount 25 with 10 loaded; drawing position 9 while canLoadMore is true loads
			// page 2, and after page 3 gives 25 books the condition fails.
			if( 10 <= bookCount && totalCount > bookCount ) {
				if( position == bookCount - 1 && canLoadMore ) {
					currentPage = currentPage + 1;
					loadTask = new LoadBooksTask();
					loadTask.execute();
				}
			}
			
			return convertView;
		}
		
		public class ViewHolder {
			public ImageView imageView;
			public TextView titleText;
			public TextView authorText;
			public TextView publisherText;
			public TextView countText;
			public TextView locationText;
			public TextView workingStateText;
		}
	}
	
	private class LoadBooksTask extends AsyncTask<String, Integer, RecordBean> {
		
		@Override
		protected RecordBean doInBackground( String... params ) {
			
			// getResources needs the fragment attached, so a detached or cancelled task stops
			// before building the URL.
			if( this.isCancelled() ) return null;
			if( !isAdded() ) return null;
			
			// Service type "0" selects a different service name; every other value uses this
			// default.
			String serviceName = "MB_01_02_03_SERVICE";
			if( serviceType != null && serviceType.equals("0") )
				serviceName = "MB_06_01_01_SERVICE";
			
			if( this.isCancelled() ) return null;
			if( !isAdded() ) return null;
			
			StringBuffer buffer = new StringBuffer();
			buffer.append( getResources().getString(R.string.url_changwon_web) );
			buffer.append( "serviceName=" + serviceName );
			buffer.append( "&libCode=" + ( libCode.equals("전체") ? "ALL" : libCode ) );
			buffer.append( "&bookType=" + bookType );
			// The page size of 10 here matches the threshold in getView.
			buffer.append( "&currentCount=" + currentPage );
			buffer.append( "&pageCount=" + 10 );
			buffer.append( "&deviceType=" + getResources().getString(R.string.device_type) );
			
			// The URL and service type go to ResponseParser, and its RecordBean is handed to
			// onPostExecute.
			return ResponseParser.parseBookSearch( buffer.toString(), serviceType );
		}
		
		@Override
		protected void onProgressUpdate( Integer... values ) {
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before the background work starts and restored only in onPostExecute.
			canLoadMore = false;
			if( firstLoad ) {
				firstLoad = false;
				progressLayout.setVisibility( View.VISIBLE );
			}
		}
		
		@Override
		protected void onPostExecute(RecordBean recordBean) {
			// Progress is hidden and canLoadMore restored before the cancel and attach checks, so
			// an early return does not leave paging blocked.
			progressLayout.setVisibility( View.GONE );
			canLoadMore = true;
			
			if( this.isCancelled() ) return;
			if( !isAdded() ) return;
			
			if( recordBean != null && recordBean.getPayload() != null ) {
				
				// The payload is cast unchecked to a book list and appended in order after the
				// existing pages.
				ArrayList<LibBase> tempBooks = (ArrayList<LibBase>)recordBean.getPayload();
				
				for( int i = 0; i < tempBooks.size(); i++ ) {
					books.add( tempBooks.get(i) );
				}
				
				if( recordBean.getTotalCount() != null ) {
					// Integer.parseInt throws NumberFormatException if the total is not a plain
					// integer.
					totalCount = Integer.parseInt( recordBean.getTotalCount() );
					countText.setText( "" + totalCount + "" );
					countLayout.setVisibility( View.VISIBLE );
				}
			}
			else
			{
				countLayout.setVisibility( View.GONE );
			}
			
			// Runs on the first response whether it succeeded or not, so the list is bound once
			// per reset.
			if( adapter == null ) {
				listView.addFooterView( footerView );
				adapter = new BookListAdapter(
					getActivity().getBaseContext(),
					R.layout.lib_fragment_loan_best_new_cell,
					books
				);
				listView.setAdapter( adapter );
			}
			
			// Removes the footer once every item is loaded, including the case where totalCount is
			// 0.
			if( totalCount <= books.size() ) {
				listView.removeFooterView(footerView);
			}
			
			// Three outcomes: success with code Y shows the list or empty message, success with
			// another code shows the server message, and failure shows the communication error.
			if( recordBean != null && recordBean.isSuccess() ) {
				if( recordBean.getResultCode() != null && recordBean.getResultCode().equals("Y") ) {
					
					if( books.size() == 0 ) {
						
						String msg;
						if( recordBean.getResultMessage() != null && recordBean.getResultMessage().length() != 0 )
							msg = recordBean.getResultMessage();
						else
							msg = getResources().getString(R.string.msg_no_data);
						
						listView.setVisibility( View.GONE );
						noDataLayout.setVisibility( View.VISIBLE );
						noDataText.setText( msg );
					}
					else {
						listView.setVisibility( View.VISIBLE );
						noDataLayout.setVisibility( View.GONE );
					}
					
					adapter.notifyDataSetChanged();
				}
				else {
					// With a code other than Y the server message is shown, or an empty message if
					// none was sent, and the list keeps its visibility.
					String msg = "";
					if( recordBean.getResultMessage() != null && recordBean.getResultMessage().length() != 0 )
						msg = recordBean.getResultMessage();
					
					noDataLayout.setVisibility( View.VISIBLE );
					noDataText.setText( msg );
				}
			}
			else {
				// Exceptions from removing the footer are swallowed so the error message is still
				// shown.
				try {
					listView.removeFooterView(footerView);
				} catch ( Exception e ) {
				}
				
				noDataLayout.setVisibility( View.VISIBLE );
				noDataText.setText( getResources().getString(R.string.msg_can_not_communication) );
			}
		}
	}
}
