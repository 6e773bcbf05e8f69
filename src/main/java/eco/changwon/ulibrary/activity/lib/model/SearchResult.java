package eco.changwon.ulibrary.activity.lib.model;

import java.util.ArrayList;

/**
 * Search response holder; books holds LibCategory entries, not BookItem, and nextPage and
 * lastKeyword are kept only as strings.
 */
public class SearchResult {
	
	private String message;
	private String status;
	private String nextPage;
	private String lastKeyword;
	private ArrayList<LibCategory> books;
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public void setBooks(ArrayList<LibCategory> books) {
		this.books = books;
	}
	
	public ArrayList<LibCategory> getBooks() {
		return books;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}
	
	public String getNextPage() {
		return nextPage;
	}
	
	public void setLastKeyword(String lastKeyword) {
		this.lastKeyword = lastKeyword;
	}
	
	public String getLastKeyword() {
		return lastKeyword;
	}
}
