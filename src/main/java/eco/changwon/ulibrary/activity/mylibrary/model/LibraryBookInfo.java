/*
 * Carries one book request record as plain string fields on top of LibBase: book details, the
 * requesting and providing library names, request and cancel dates, a transfer status, reject
 * causes and a transaction number. Each field starts null and is set only through its setter, and
 * each getter returns the stored text unchanged, with no parsing of dates or flags.
 */
package eco.changwon.ulibrary.activity.mylibrary.model;

import eco.changwon.ulibrary.activity.lib.model.LibBase;

public class LibraryBookInfo extends LibBase {
    private String requestDate = null;
    private String cancelServiceUrl = null;
    /**
     * Stored verbatim by setIllTransStatus and read back by getIllTransStatus; no status values
     * are mapped or checked here.
     */
    private String illTransStatus = null;
    /**
     * A flag string kept next to cancelServiceUrl and cancelDate; this class applies no rule
     * linking them, so a set URL does not imply the flag is set.
     */
    private String cancelUseYn = null;
    /**
     * Two separate names, one for the requesting library and one for the providing library;
     * setting one never fills the other.
     */
    private String requestLibraryName = null;
    private String provideLibraryName = null;
    private String cancelDate = null;
    private String bookTitle = null;
    private String authorName = null;
    private String publisherName = null;
    private String requestRejectCause = null;
    private String sendRejectCause = null;
    /**
     * Held as text like every other field, so a numeric transaction number keeps any leading
     * zeros.
     */
    private String transactionNo = null;

    public String getCancelDate() {
		return cancelDate;
	}

	public void setCancelDate(String cancelDate) {
		this.cancelDate = cancelDate;
	}

	public String getProvideLibraryName() {
		return provideLibraryName;
	}

	public void setProvideLibraryName(String provideLibraryName) {
		this.provideLibraryName = provideLibraryName;
	}

	public String getRequestLibraryName() {
		return requestLibraryName;
	}

	public void setRequestLibraryName(String requestLibraryName) {
		this.requestLibraryName = requestLibraryName;
	}

	public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public void setSubject(String subject) {

    }

    public void setIllTransStatus(String illTransStatus) {
        this.illTransStatus = illTransStatus;
    }

    public void setCategory(String category) {

    }

    public void setNote(String note) {

    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getCancelServiceUrl() {
        return cancelServiceUrl;
    }

    public void setCancelServiceUrl(String cancelServiceUrl) {
        this.cancelServiceUrl = cancelServiceUrl;
    }

    public String getIllTransStatus() {
        return illTransStatus;
    }

    public String getCancelUseYn() {
        return cancelUseYn;
    }

    public void setCancelUseYn(String cancelUseYn) {
        this.cancelUseYn = cancelUseYn;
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
