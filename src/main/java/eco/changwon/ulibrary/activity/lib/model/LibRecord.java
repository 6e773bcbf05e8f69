package eco.changwon.ulibrary.activity.lib.model;

/**
 * One loan or reservation entry; dates stay as raw strings and are never parsed here.
 */
public class LibRecord {

	/**
	 * rating is the only number in this class and defaults to 0.0 when never set.
	 */
	private double rating;
	private String title;
	private String author;
	private String publisher;
	private String publishYear;
	private String callNumber;
	private String location;
	private String status;
	private String loanDate;
	private String dueDate;
	private String returnDate;
	private String reserveDate;
	private String expireDate;
	private String barcode;
	private String remark;
	
	
	public String getLoanDate() {
		return loanDate;
	}
	
	public void setRating(double rating) {
		this.rating = rating;
	}
	
	public void setLoanDate(String loanDate) {
		this.loanDate = loanDate;
	}
	
	/**
	 * Subtitle, comment, extra info and caption are accepted but never stored.
	 */
	public void setSubtitle(String subtitle) {
		
	}
	
	public String getExpireDate() {
		return expireDate;
	}
	
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	
	public String getReserveDate() {
		return reserveDate;
	}
	
	public void setReserveDate(String reserveDate) {
		this.reserveDate = reserveDate;
	}
	
	public double getRating() {
		return rating;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setComment(String comment) {
		
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getPublisher() {
		return publisher;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getPublishYear() {
		return publishYear;
	}
	
	public void setPublishYear(String publishYear) {
		this.publishYear = publishYear;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public String getCallNumber() {
		return callNumber;
	}
	
	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}
	
	public String getLocation() {
		return location;
	}
	
	public void setExtraInfo(String extraInfo) {
		
	}
	
	public String getReturnDate() {
		return returnDate;
	}
	
	public String getBarcode() {
		return barcode;
	}
	
	public void setCaption(String caption) {
		
	}
	
	public String getRemark() {
		return remark;
	}
	
	public void setLocation(String location) {
		this.location = location;
	}
	
	public String getDueDate() {
		return dueDate;
	}
	
	public void setReturnDate(String returnDate) {
		this.returnDate = returnDate;
	}
	
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}
}
