/*
 * Plain holder that puts library fields (code, names, status, hours, contact, map points) and book
 * or loan fields (title, author, call number, registration and loan keys) in one mutable object.
 * Each field has its own setter, which stores the value with no check or conversion, so a String
 * that was never set reads back as null. Several accessor names differ from the fields they touch,
 * so a maintainer renaming a field must follow the accessor bodies rather than the names.
 */
package eco.changwon.ulibrary.activity.lib.model;

/**
 * Common book and library fields, all kept as strings apart from enabled and selected, which start
 * false.
 */
public class LibBase {

	/**
	 * Read by getLibCode and written by setLibCode; the accessors carry a Lib prefix that the
	 * field lacks.
	 */
	private String code;
	/**
	 * Reached only through getLibName and setLibName, so code looking for a plain getName on this
	 * class will not find one.
	 */
	private String name;
	private String shortName;
	private String workingStatus;
	private String typeName;
	private String regionName;
	private String description;
	private String openHours;
	/**
	 * Closed days stay as the given text, so any split into separate days has to happen where the
	 * text is read.
	 */
	private String closedDays;
	private String note;
	private String phone;
	private String fax;
	private String email;
	private String webUrl;
	private String imageUrl;
	/**
	 * mapX and mapY are independent strings; a caller that plots a point must parse both and
	 * handle null, because setting one never fills the other.
	 */
	private String mapX;
	private String mapY;
	private boolean enabled;
	private String title;
	private String author;
	private String publisher;
	/**
	 * Written by setPubYear but read by getPublishDate, so both names refer to this one value.
	 */
	private String pubYear;
	/**
	 * Written by setLocationRoom and read by getLocation.
	 */
	private String location;
	/**
	 * Written by setLoanCount and read by getCount, so a caller calling getCount gets this loan
	 * count text, for example "3" exactly as stored.
	 */
	private String loanCount;
	private String detailUrl;
	private String bookKey;
	private String speciesKey;
	private String callNo;
	private String isbn;
	private String price;
	private String regDate;
	/**
	 * Written by setRegNo and read by getRegistNo.
	 */
	private String regNo;
	private String recKey;
	private String returnDate;
	private String bookPage;
	private String loanUserName;
	private String loanKey;
	/**
	 * Selection is kept on each object, so two objects built from the same server entry can hold
	 * different selection states.
	 */
	private boolean selected;
	
	
	/**
	 * Returns the name field as stored; null until setLibName has been called.
	 */
	public String getLibName() {
		return name;
	}
	
	public void setLibName(String name) {
		this.name = name;
	}
	
	public void setHidden(boolean hidden) {
		
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public String getTypeName() {
		return typeName;
	}
	
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	
	public String getOpenHours() {
		return openHours;
	}
	
	public void setOpenHours(String openHours) {
		this.openHours = openHours;
	}
	
	public String getLibCode() {
		return code;
	}
	
	public void setAlias(String alias) {
		
	}
	
	public String getWorkingStatus() {
		return workingStatus;
	}
	
	public void setLibCode(String code) {
		this.code = code;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setWorkingStatus(String workingStatus) {
		this.workingStatus = workingStatus;
	}

	public String getRegionName() {
		return regionName;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getMapY() {
		return mapY;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getFax() {
		return fax;
	}
	
	public void setMapY(String mapY) {
		this.mapY = mapY;
	}

	public String getMapX() {
		return mapX;
	}
	
	public void setTagline(String tagline) {
		
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getNote() {
		return note;
	}
	
	public void setMapX(String mapX) {
		this.mapX = mapX;
	}
	
	public String getClosedDays() {
		return closedDays;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public String getWebUrl() {
		return webUrl;
	}
	
	public void setCategory(String category) {
		
	}

	public void setClosedDays(String closedDays) {
		this.closedDays = closedDays;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setSubject(String subject) {
		
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/**
	 * Returns pubYear unchanged, so the value is only as precise as what setPubYear received:
	 * "2015" set comes back as "2015", not as a full date.
	 */
	public String getPublishDate() {
		return pubYear;
	}

	public void setPubYear(String pubYear) {
		this.pubYear = pubYear;
	}

	public String getLocation() {
		return location;
	}

	/**
	 * Stores into location, the same field that getLocation returns.
	 */
	public void setLocationRoom(String location) {
		this.location = location;
	}

	/**
	 * Returns loanCount, the value stored by setLoanCount; it is text, so a caller adding counts
	 * must parse it and handle null.
	 */
	public String getCount() {
		return loanCount;
	}

	public void setLoanCount(String loanCount) {
		this.loanCount = loanCount;
	}

	/**
	 * The detail URL of a list entry; the detail screens fetch it as it is.
	 */
	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getBookKey() {
		return bookKey;
	}

	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}

	public void setSpeciesKey(String speciesKey) {
		this.speciesKey = speciesKey;
	}

	public String getCallNo() {
		return callNo;
	}

	public void setCallNo(String callNo) {
		this.callNo = callNo;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	/**
	 * Returns regNo, the value stored by setRegNo, under a different name.
	 */
	public String getRegistNo() {
		return regNo;
	}

	public void setRegNo(String regNo) {
		this.regNo = regNo;
	}

	public String getRecKey() {
		return recKey;
	}

	public void setRecKey(String recKey) {
		this.recKey = recKey;
	}

	public String getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(String returnDate) {
		this.returnDate = returnDate;
	}

	public void setBookPage(String bookPage) {
		this.bookPage = bookPage;
	}

	public String getLoanUserName() {
		return loanUserName;
	}

	public void setLoanUserName(String loanUserName) {
		this.loanUserName = loanUserName;
	}

	public String getLoanKey() {
		return loanKey;
	}

	public void setLoanKey(String loanKey) {
		this.loanKey = loanKey;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
