/*
 * Extends LibBase with a library's contact, opening and closing fields plus reservation and
 * lending flags, all held as strings. Its telephone, faxNumber, homepageUrl and emailAddress are
 * fields of their own, separate from LibBase's phone, fax, webUrl and email, so filling one set
 * leaves the other null. The accessors named with "is" return the stored String, not a boolean.
 */
package eco.changwon.ulibrary.activity.lib.model;

public class LibDetail extends LibBase {
	
	/**
	 * Separate from the phone field in LibBase; getTelephone reads only this field and getPhone
	 * reads only that one.
	 */
	private String telephone;
	private String faxNumber;
	private String homepageUrl;
	private String emailAddress;
	/**
	 * Separate from LibBase's openHours, so getOpenTime and getOpenHours can return different
	 * values for the same object.
	 */
	private String openTime;
	/**
	 * Separate from LibBase's closedDays, read through getClosedDay and written by setClosedDay.
	 */
	private String closedDay;
	/**
	 * Held apart from closedDay; each has its own setter and getter, and neither is derived from
	 * the other.
	 */
	private String holiday;
	private String reservationUseYn;
	private String unmannedReservationUseYn;
	private String illTransUseYn;
	private String reservationUserCount;
	private String separateShelf;
	private String matCode;
	private String formCode;
	private String regCode;
	
	
	public void setLocation(String location) {
		
	}

	public void setHomepageUrl(String homepageUrl) {
		this.homepageUrl = homepageUrl;
	}
	
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	
	public void setNotice(String notice) {
		
	}
	
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	
	public String getHoliday() {
		return holiday;
	}
	
	public String getFaxNumber() {
		return faxNumber;
	}
	
	public String getClosedDay() {
		return closedDay;
	}
	
	public String getOpenTime() {
		return openTime;
	}
	
	public void setHoliday(String holiday) {
		this.holiday = holiday;
	}
	
	public String getHomepageUrl() {
		return homepageUrl;
	}
	
	public void setFaxNumber(String faxNumber) {
		this.faxNumber = faxNumber;
	}
	
	public String getEmailAddress() {
		return emailAddress;
	}
	
	public String getTelephone() {
		return telephone;
	}
	
	public void setClosedDay(String closedDay) {
		this.closedDay = closedDay;
	}
	
	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	/**
	 * "Y" when the book can be reserved; the flags below are kept as the server's text too.
	 */
	public String isReservable() {
		return reservationUseYn;
	}

	public void setReservationUseYn(String reservationUseYn) {
		this.reservationUseYn = reservationUseYn;
	}

	/**
	 * Returns the stored text, null if never set, so a test written as
	 * "Y".equals(isUnmannedReservable()) also copes with the null case.
	 */
	public String isUnmannedReservable() {
		return unmannedReservationUseYn;
	}

	public void setUnmannedReservationUseYn(String unmannedReservationUseYn) {
		this.unmannedReservationUseYn = unmannedReservationUseYn;
	}

	public String isInterLoanable() {
		return illTransUseYn;
	}

	public void setIllTransUseYn(String illTransUseYn) {
		this.illTransUseYn = illTransUseYn;
	}

	/**
	 * Returns reservationUserCount as given, for example "0", and it must be parsed before any
	 * numeric comparison.
	 */
	public String getReservationCount() {
		return reservationUserCount;
	}

	public void setReservationUserCount(String reservationUserCount) {
		this.reservationUserCount = reservationUserCount;
	}

	public void setSeparateShelf(String separateShelf) {
		this.separateShelf = separateShelf;
	}

	public void setMatCode(String matCode) {
		this.matCode = matCode;
	}

	public void setFormCode(String formCode) {
		this.formCode = formCode;
	}

	public void setRegCode(String regCode) {
		this.regCode = regCode;
	}
}
