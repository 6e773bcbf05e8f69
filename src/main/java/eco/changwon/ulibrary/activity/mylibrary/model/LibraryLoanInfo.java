/*
 * Records one loan or reservation entry as plain string fields over LibBase: loan, due, return,
 * expiry, reservation and cancel dates, plus the renew count, overdue days, waiting number and
 * cancel details. Each field starts null and changes only through its setter. Two getters read
 * fields under other names: getCancelYn reads cancelUseYn, and getReserveDate reads
 * reservationDate.
 */
package eco.changwon.ulibrary.activity.mylibrary.model;

import eco.changwon.ulibrary.activity.lib.model.LibBase;

public class LibraryLoanInfo extends LibBase {
    /**
     * Renew count and overdue days stay as text, so any arithmetic on them needs parsing by the
     * caller; null means the value was never set.
     */
    private String renewCount = null;
    private String overdueDays = null;
    private String bookTitle = null;
    private String dueDate = null;
    private String returnDate = null;
    private String loanDate = null;
    /**
     * This class's own field, set by setLibCode and read by getLibCode.
     */
    private String libCode = null;
    private String cancelUseYn = null;
    private String expireDate = null;
    private String reservationDate = null;
    private String cancelUrl = null;
    private String cancelDate = null;
    /**
     * Stored and returned unchanged; this class does not split or format the station text.
     */
    private String selfLoanStationInfo = null;
    /**
     * The waiting number is kept as given, so a value of "3" comes back as the string "3", not a
     * number.
     */
    private String waitingNum = null;

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setLoanDate(String loanDate) {
        this.loanDate = loanDate;
    }

    public void setLibCode(String libCode) {
        this.libCode = libCode;
    }

    public void setRenewCount(String renewCount) {
        this.renewCount = renewCount;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public void setMemo(String memo) {
    }

    public String getReturnDate() {
        return returnDate;
    }

    public String getOverdueDays() {
        return overdueDays;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getLoanDate() {
        return loanDate;
    }

    public String getLibCode() {
        return libCode;
    }

    public void setReturnDate(String returnDate) {
        this.returnDate = returnDate;
    }

    public void setNote(String note) {

    }

    public String getRenewCount() {
        return renewCount;
    }

    public void setExtra(String extra) {

    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setOverdueDays(String overdueDays) {
        this.overdueDays = overdueDays;
    }

    /**
     * Reads cancelUseYn, the field that setCancelUseYn writes, so the flag is set and read under
     * two different names.
     */
    public String getCancelYn() {
        return cancelUseYn;
    }

    public void setCancelUseYn(String cancelUseYn) {
        this.cancelUseYn = cancelUseYn;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * Reads reservationDate, which setReservationDate writes.
     */
    public String getReserveDate() {
        return reservationDate;
    }

    public void setReservationDate(String reservationDate) {
        this.reservationDate = reservationDate;
    }

    /**
     * The reservation's cancel URL, fetched as it is to cancel.
     */
    public String getCancelUrl() {
        return cancelUrl;
    }

    public void setCancelUrl(String cancelUrl) {
        this.cancelUrl = cancelUrl;
    }

    public String getCancelDate() {
        return cancelDate;
    }

    public void setCancelDate(String cancelDate) {
        this.cancelDate = cancelDate;
    }

    public String getSelfLoanStationInfo() {
        return selfLoanStationInfo;
    }

    public void setSelfLoanStationInfo(String selfLoanStationInfo) {
        this.selfLoanStationInfo = selfLoanStationInfo;
    }

    public String getWaitingNum() {
        return waitingNum;
    }

    public void setWaitingNum(String waitingNum) {
        this.waitingNum = waitingNum;
    }
}
