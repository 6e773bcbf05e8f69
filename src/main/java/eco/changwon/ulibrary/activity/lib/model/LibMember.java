package eco.changwon.ulibrary.activity.lib.model;

/**
 * Member profile; limits, counts and overdue days are kept as strings, not numbers.
 */
public class LibMember {

	private String memberNo;
	private String name;
	private String gender;
	private String address;
	private String mobile;
	private String email;
	private String grade;
	private String loanLimit;
	private String loanCount;
	private String reserveLimit;
	private String overdueDays;
	private String expireDate;
	private String photoUrl;
	
	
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
	
	/**
	 * Memo is dropped; no field holds it.
	 */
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
}
