/*
 * Loan summary holder with reservation, total, loan, overdue and extension counts, reservable
 * count and flag, user name and number, and a status flag and count, all as strings. Some getters
 * read fields under other names: getName reads userName, getLibUserNo reads userNo and
 * getAvailableCount reads reservableCount.
 */
package eco.changwon.ulibrary.activity.lib.model;

public class LibSummary {

	private String reserveCount;
	private String totalBooks;
	private String loanCount;
	private String overdueCount;
	private String extendCount;
	private String userName;
	private String userNo;
	/**
	 * reservableCount and reservableYn are independent; nothing keeps them consistent, so a count
	 * of "0" with the flag "Y" is stored just as given.
	 */
	private String reservableCount;
	private String reservableYn;
	private String statusYn;
	private String statusCount;

	
	public String getReserveCount() {
		return reserveCount;
	}
	public void setReserveCount(String reserveCount) {
		this.reserveCount = reserveCount;
	}
	public String getTotalBooks() {
		return totalBooks;
	}
	public void setDueDate(String dueDate) {
	
	}
	public String getLoanCount() {
		return loanCount;
	}
	public void setTotalBooks(String totalBooks) {
		this.totalBooks = totalBooks;
	}
	public String getOverdueCount() {
		return overdueCount;
	}
	public void setLoanCount(String loanCount) {
		this.loanCount = loanCount;
	}
	public String getExtendCount() {
		return extendCount;
	}
	public void setOverdueCount(String overdueCount) {
		this.overdueCount = overdueCount;
	}
	public void setExtendCount(String extendCount) {
		this.extendCount = extendCount;
	}
	public String getName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getLibUserNo() {
		return userNo;
	}
	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}
	/**
	 * Returns reservableCount, the value stored by setReservableCount, as text that must be parsed
	 * before any arithmetic.
	 */
	public String getAvailableCount() {
		return reservableCount;
	}
	public void setReservableCount(String reservableCount) {
		this.reservableCount = reservableCount;
	}
	public String getReservableYn() {
		return reservableYn;
	}
	public void setReservableYn(String reservableYn) {
		this.reservableYn = reservableYn;
	}
	/**
	 * Status flag and count are kept for the family lists but read by no screen.
	 */
	public void setStatusYn(String statusYn) {
		this.statusYn = statusYn;
	}
	public void setStatusCount(String statusCount) {
		this.statusCount = statusCount;
	}
}
