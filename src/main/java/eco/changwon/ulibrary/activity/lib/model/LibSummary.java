package eco.changwon.ulibrary.activity.lib.model;

/**
 * Counts stay text as received; callers must parse them before doing arithmetic.
 */
public class LibSummary {

	private String reserveCount;
	private String totalBooks;
	private String loanCount;
	private String overdueCount;
	private String extendCount;

	
	public String getReserveCount() {
		return reserveCount;
	}
	public void setReserveCount(String reserveCount) {
		this.reserveCount = reserveCount;
	}
	public String getTotalBooks() {
		return totalBooks;
	}
	/**
	 * The due date is dropped; no field holds it.
	 */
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
}
