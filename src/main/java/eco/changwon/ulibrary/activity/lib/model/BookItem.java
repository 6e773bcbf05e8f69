package eco.changwon.ulibrary.activity.lib.model;

/**
 * count is a string and shown as it is, so a row displays whatever text the server sent.
 */
public class BookItem {
	
	private String count;
	private String keyword;
	private String title;
	
	public String getCount() {
		return count;
	}
	
	public void setCount(String count) {
		this.count = count;
	}
	
	/**
	 * A null or blank keyword makes the row do nothing when tapped.
	 */
	public String getKeyword() {
		return keyword;
	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
}
