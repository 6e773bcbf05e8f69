package eco.changwon.ulibrary.activity.lib.model;

/**
 * bookCount is a string and shown as it is, so a row displays whatever text the server sent.
 */
public class BookItem {
	
	private String bookCount;
	private String libraryCode;
	private String libraryName;
	
	public String getBookCount() {
		return bookCount;
	}
	
	public void setBookCount(String bookCount) {
		this.bookCount = bookCount;
	}
	
	/**
	 * A null or blank library code makes the row do nothing when tapped.
	 */
	public String getLibraryCode() {
		return libraryCode;
	}
	
	public void setLibraryCode(String libraryCode) {
		this.libraryCode = libraryCode;
	}
	
	public String getLibraryName() {
		return libraryName;
	}
	
	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}
}
