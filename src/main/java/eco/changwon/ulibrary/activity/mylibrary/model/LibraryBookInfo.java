package eco.changwon.ulibrary.activity.mylibrary.model;

import eco.changwon.ulibrary.activity.lib.model.LibBase;

/**
 * Plain holder for one library book row. Every field starts null and stays null until its setter
 * runs, so callers must handle null for any value the source did not supply. For an inter-library
 * loan row, title holds the request date, author the requesting library, publisher the providing
 * library, call number the loan status, location the cancel flag, status the cancel URL and year
 * the cancel date; the book's own title, author and publisher are kept as bookTitle, authorName
 * and publisherName.
 */
public class LibraryBookInfo extends LibBase {
    private String title = null;
    private String status = null;
    private String callNumber = null;
    private String location = null;
    private String author = null;
    private String publisher = null;
    private String year = null;
    private String bookTitle = null;
    private String authorName = null;
    private String publisherName = null;
    private String requestRejectCause = null;
    private String sendRejectCause = null;
    private String transactionNo = null;

    public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Accepts a subject and discards it, so getters never expose it; the same holds for
     * setCategory and setNote below.
     */
    public void setSubject(String subject) {

    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public void setCategory(String category) {

    }

    public void setNote(String note) {

    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public void setRequestRejectCause(String requestRejectCause) {
        this.requestRejectCause = requestRejectCause;
    }

    public void setSendRejectCause(String sendRejectCause) {
        this.sendRejectCause = sendRejectCause;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }
}
