/*
 * Describes one copy's status as plain strings over LibBase: shelf location, return due date,
 * barcode, availability and reservation markers, remarks, and a group of application and
 * cancellation fields. Every field starts null and changes only through its own setter, and each
 * getter hands back exactly what was stored.
 */
package eco.changwon.ulibrary.activity.mylibrary.model;

import eco.changwon.ulibrary.activity.lib.model.LibBase;

public class LibraryBookStatus extends LibBase {
    private String shelf = null;
    /**
     * Kept as given to setReturnDue, in whatever date format the caller supplies.
     */
    private String returnDue = null;
    private String barcode = null;
    /**
     * Availability and reservation are text, not booleans, so callers compare the stored strings
     * themselves; null means the setter was never called.
     */
    private String available = null;
    private String reserved = null;
    private String remarks = null;
    /**
     * The status and applicant fields are independent strings; setting furnishStatus does not
     * touch applicantName or applicantDate.
     */
    private String furnishStatus = null;
    private String applicantDate = null;
    /**
     * The cancel reason, flag and URL are stored separately with no checks between them, so any
     * one can be null while the others are set.
     */
    private String cancelReason = null;
    private String cancelYn = null;
    private String cancelUrl = null;
    private String applicantName = null;

    public void setShelf(String shelf)
    {
        this.shelf = shelf;
    }

    public String getReturnDue()
    {
        return returnDue;
    }

    public String getBarcode()
    {
        return barcode;
    }

    public String getAvailable()
    {
        return available;
    }

    public String getReserved()
    {
        return reserved;
    }

    public void setReturnDue(String returnDue)
    {
        this.returnDue = returnDue;
    }

    public String getRemarks()
    {
        return remarks;
    }

    public void setBarcode(String barcode)
    {
        this.barcode = barcode;
    }

    public String getShelf()
    {
        return shelf;
    }

    public void setAvailable(String available)
    {
        this.available = available;
    }

    public void setReserved(String reserved)
    {
        this.reserved = reserved;
    }

    public void setRemarks(String remarks)
    {
        this.remarks = remarks;
    }

    public String getFurnishStatus() {
        return furnishStatus;
    }

    public void setFurnishStatus(String furnishStatus) {
        this.furnishStatus = furnishStatus;
    }

    public String getApplicantDate() {
        return applicantDate;
    }

    public void setApplicantDate(String applicantDate) {
        this.applicantDate = applicantDate;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public String getCancelYn() {
        return cancelYn;
    }

    public void setCancelYn(String cancelYn) {
        this.cancelYn = cancelYn;
    }

    public String getCancelUrl() {
        return cancelUrl;
    }

    public void setCancelUrl(String cancelUrl) {
        this.cancelUrl = cancelUrl;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }
}
