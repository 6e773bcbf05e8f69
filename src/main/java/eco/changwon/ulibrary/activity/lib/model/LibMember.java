/*
 * Member profile holder for identity, contact details, loan and reservation limits and counts,
 * dates, status text and card code data, all stored as strings. Several setters are named
 * differently from the getter that reads the same field, so the pairing must be followed through
 * the method bodies. No value is parsed or checked, so numbers and dates come back as the exact
 * text that was set.
 */
package eco.changwon.ulibrary.activity.lib.model;

public class LibMember {

	private String memberNo;
	private String name;
	private String gender;
	private String address;
	private String mobile;
	private String email;
	private String grade;
	/**
	 * Limit and count are separate strings that nothing here compares; the remaining allowance
	 * must be computed by parsing both, for example "5" and "2" give 3.
	 */
	private String loanLimit;
	private String loanCount;
	private String reserveLimit;
	/**
	 * Text as received; a caller that needs a number must parse it and decide how to treat null or
	 * empty.
	 */
	private String overdueDays;
	private String expireDate;
	private String photoUrl;
	private String reserveCount;
	private String status;
	private String familyLoanCount;
	/**
	 * Only the code text is kept here; this class builds no image from it.
	 */
	private String barcodeData;
	private String qrCodeData;
	private String userNoShowType;
	private String loanStopDate;
	private String activeFlag;
	private String memberStatusText;
	private String libraryName;
	
	
	public String getMobile() {
		return mobile;
	}
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public String getReserveLimit() {
		return reserveLimit;
	}
	
	public void setReserveLimit(String reserveLimit) {
		this.reserveLimit = reserveLimit;
	}
	
	public String getGrade() {
		return grade;
	}
	
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	
	public String getExpireDate() {
		return expireDate;
	}
	
	public void setMemo(String memo) {
		
	}
	
	public String getMemberNo() {
		return memberNo;
	}
	
	public void setMemberNo(String memberNo) {
		this.memberNo = memberNo;
	}
	
	public String getOverdueDays() {
		return overdueDays;
	}
	
	public void setOverdueDays(String overdueDays) {
		this.overdueDays = overdueDays;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getLoanLimit() {
		return loanLimit;
	}
	
	public void setLoanLimit(String loanLimit) {
		this.loanLimit = loanLimit;
	}
	
	public String getGender() {
		return gender;
	}
	
	public void setGender(String gender) {
		this.gender = gender;
	}
	
	public String getLoanCount() {
		return loanCount;
	}
	
	public void setLoanCount(String loanCount) {
		this.loanCount = loanCount;
	}
	
	public String getPhotoUrl() {
		return photoUrl;
	}
	
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	
	public String getReserveCount() {
		return reserveCount;
	}
	
	/**
	 * Stores into reserveCount, which getReserveCount returns.
	 */
	public void setUserReservCount(String reserveCount) {
		this.reserveCount = reserveCount;
	}
	
	public String getStatus() {
		return status;
	}
	
	/**
	 * Stores into status, which getStatus returns.
	 */
	public void setUserStatus(String status) {
		this.status = status;
	}
	
	public String getFamilyLoanCount() {
		return familyLoanCount;
	}
	
	public void setFamilyLoanCount(String familyLoanCount) {
		this.familyLoanCount = familyLoanCount;
	}
	
	public String getBarcodeData() {
		return barcodeData;
	}
	
	/**
	 * Stores into barcodeData, which getBarcodeData returns; the same pattern links setQrCodeCard
	 * and getQrCodeData.
	 */
	public void setBarCodeCard(String barcodeData) {
		this.barcodeData = barcodeData;
	}
	
	public String getQrCodeData() {
		return qrCodeData;
	}
	
	public void setQrCodeCard(String qrCodeData) {
		this.qrCodeData = qrCodeData;
	}
	
	public String getUserNoShowType() {
		return userNoShowType;
	}
	
	/**
	 * Stores into userNoShowType, which getUserNoShowType returns exactly as given.
	 */
	public void setUserNoShowYn(String userNoShowType) {
		this.userNoShowType = userNoShowType;
	}
	
	public String getLoanStopDate() {
		return loanStopDate;
	}
	
	public void setLoanStopDate(String loanStopDate) {
		this.loanStopDate = loanStopDate;
	}
	
	public String getActiveFlag() {
		return activeFlag;
	}
	
	/**
	 * Stores into activeFlag, so getActiveFlag returns this text as is; nothing maps it to a
	 * boolean.
	 */
	public void setKlMemberYn(String activeFlag) {
		this.activeFlag = activeFlag;
	}
	
	public String getMemberStatusText() {
		return memberStatusText;
	}
	
	/**
	 * Stores into memberStatusText, which getMemberStatusText returns.
	 */
	public void setUserStatusMessage(String memberStatusText) {
		this.memberStatusText = memberStatusText;
	}
	
	/**
	 * The member's library as the server names it; the card keeps it too.
	 */
	public String getLibraryName() {
		return libraryName;
	}
	
	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}
}
