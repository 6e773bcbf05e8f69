package eco.changwon.ulibrary.activity.mylibrary.model;

import eco.changwon.ulibrary.activity.lib.model.LibBase;

/**
 * Plain holder for one library book row. Every field starts null and stays null until its setter
 * runs, so callers must handle null for any value the source did not supply.
 */
public class LibraryBookInfo extends LibBase {
    private String title = null;
    private String status = null;
    private String callNumber = null;
    private String location = null;
    private String author = null;
    private String publisher = null;
    private String year = null;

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
}
