/*
 * Single holder used for both book records (title, author, call number, loan, due, return,
 * reservation and expiry dates, barcode) and library entries (code, name, coordinates, links,
 * contact, hours, closures). Accessor names often differ from the fields they read, so the method
 * bodies are the guide to which value a caller gets. distance is the one field with a non-default
 * start value, which lets records whose distance was never set be told apart from measured ones.
 */
package eco.changwon.ulibrary.activity.lib.model;

/**
 * One library with its place and opening details; values, coordinates included, stay raw strings
 * and are never parsed here. Only rating and distance are numbers.
 */
public class LibRecord {

	/**
	 * rating defaults to 0.0 when never set.
	 */
	private double rating;
	private String title;
	private String author;
	private String publisher;
	private String publishYear;
	private String callNumber;
	private String location;
	private String status;
	/**
	 * Loan, due, return, reservation and expiry dates are stored as given; comparing them as
	 * strings orders them correctly only when every value uses one zero-padded format.
	 */
	private String loanDate;
	private String dueDate;
	private String returnDate;
	private String reserveDate;
	private String expireDate;
	private String barcode;
	private String remark;
	private String libCode;
	private String libName;
	/**
	 * A string, so ordering by it compares text: "10" sorts before "9" unless both are parsed as
	 * numbers first.
	 */
	private String sortNo;
	/**
	 * latitude and longitude must be parsed, for example with Double.parseDouble, before any
	 * distance calculation; null or malformed text would throw there, not here.
	 */
	private String latitude;
	private String longitude;
	private String urlNotice;
	private String urlDigital;
	/**
	 * Double.MAX_VALUE marks a distance that was never set: a record at 1.2 and an unset one
	 * compare as 1.2 < MAX_VALUE, so the unset one comes last in an ascending sort, and a screen
	 * showing the number should test for this value first.
	 */
	private double distance = Double.MAX_VALUE;
	private String telephone;
	private String homePageUrl;
	private String address;
	private String useTime;
	private String seatCount;
	private String closeDay;
	private String closeDayInfo;
	private String email;
	private String bookState;
	private String panoramaImage;
	private String manageCode;
	
	
	public String getLoanDate() {
		return loanDate;
	}
	
	/**
	 * Any double is accepted with no range check; a record never given a rating reports 0.0.
	 */
	public void setRating(double rating) {
		this.rating = rating;
	}
	
	public void setLoanDate(String loanDate) {
		this.loanDate = loanDate;
	}
	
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

	public String getLibCode() {
		return libCode;
	}
	
	public void setLibCode(String libCode) {
		this.libCode = libCode;
	}

	public String getLibName() {
		return libName;
	}
	
	public void setLibName(String libName) {
		this.libName = libName;
	}

	public String getSortNo() {
		return sortNo;
	}
	
	public void setSortNo(String sortNo) {
		this.sortNo = sortNo;
	}

	public String getLatitude() {
		return latitude;
	}
	
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}
	
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getUrlNotice() {
		return urlNotice;
	}
	
	public void setUrlNotice(String urlNotice) {
		this.urlNotice = urlNotice;
	}

	/**
	 * Returns urlDigital, the value stored by setUrlDigital.
	 */
	public String getReadingRoomUrl() {
		return urlDigital;
	}
	
	public void setUrlDigital(String urlDigital) {
		this.urlDigital = urlDigital;
	}

	public double getDistance() {
		return distance;
	}
	
	/**
	 * Stores any double as given, including negative values; only the field's start value signals
	 * "unknown".
	 */
	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getPhone() {
		return telephone;
	}
	
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getHomepage() {
		return homePageUrl;
	}
	
	public void setHomePageUrl(String homePageUrl) {
		this.homePageUrl = homePageUrl;
	}

	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}

	public String getUseTime() {
		return useTime;
	}
	
	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}

	/**
	 * Returns seatCount as stored by setSeatCount, so "seat info" is whatever text that setter
	 * received.
	 */
	public String getSeatInfo() {
		return seatCount;
	}
	
	public void setSeatCount(String seatCount) {
		this.seatCount = seatCount;
	}

	/**
	 * Returns closeDay; getDetailHoliday returns the separate closeDayInfo, and neither is derived
	 * from the other.
	 */
	public String getHoliday() {
		return closeDay;
	}
	
	public void setCloseDay(String closeDay) {
		this.closeDay = closeDay;
	}

	public String getDetailHoliday() {
		return closeDayInfo;
	}
	
	public void setCloseDayInfo(String closeDayInfo) {
		this.closeDayInfo = closeDayInfo;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setBookState(String bookState) {
		this.bookState = bookState;
	}

	public void setPanoramaImage(String panoramaImage) {
		this.panoramaImage = panoramaImage;
	}

	public void setManageCode(String manageCode) {
		this.manageCode = manageCode;
	}
}
