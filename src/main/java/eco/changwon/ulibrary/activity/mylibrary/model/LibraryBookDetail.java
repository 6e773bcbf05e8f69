/*
 * Holds detail fields for one library book as plain strings, extending LibBase with its own
 * library-name storage. Every field starts as null and changes only through its setter, so a
 * getter returns null until the matching setter has run; counts and flags stay unparsed text.
 */
package eco.changwon.ulibrary.activity.mylibrary.model;

import eco.changwon.ulibrary.activity.lib.model.LibBase;

public class LibraryBookDetail extends LibBase {
    private String subject = null;
    private String isbn = null;
    private String returnDelayUrl = null;
    private String note = null;
    /**
     * Kept exactly as passed to setReserveCount; nothing here parses it, so a non-numeric value
     * passes through unchanged.
     */
    private String reserveCount = null;
    private String loanCount = null;
    private String returnDelayUseYn = null;
    private String loanDate = null;
    private String returnDelayYn = null;

    public void setReserveCount(String reserveCount) {
        this.reserveCount = reserveCount;
    }

    public void setLoanCount(String loanCount) {
        this.loanCount = loanCount;
    }

    public void setCategory(String category) {

    }

    /**
     * Backs the overridden library-name accessors, so the name is kept in this field rather than
     * in whatever storage LibBase has.
     */
    private String libName = null;
    @Override
    public String getLibName() {
        return libName;
    }

    @Override
    public void setLibName(String name) {
        this.libName = name;
    }

    public String getSubject()
    {
        return subject;
    }

    public String getIsbn()
    {
        return isbn;
    }

    public String getReturnDelayUrl()
    {
        return returnDelayUrl;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public void setIsbn(String isbn)
    {
        this.isbn = isbn;
    }

    public void setReturnDelayUrl(String returnDelayUrl)
    {
        this.returnDelayUrl = returnDelayUrl;
    }

    public String getNote()
    {
        return note;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public String getReserveCount()
    {
        return reserveCount;
    }

    public String getLoanCount()
    {
        return loanCount;
    }

    public void setRemark(String remark) {

    }

    public String getReturnDelayUseYn() {
        return returnDelayUseYn;
    }

    public void setReturnDelayUseYn(String returnDelayUseYn) {
        this.returnDelayUseYn = returnDelayUseYn;
    }

    public String getLoanDate() {
        return loanDate;
    }

    public void setLoanDate(String loanDate) {
        this.loanDate = loanDate;
    }

    /**
     * The getter for the value written by setReturnDelayYn; the two method names differ but both
     * use the returnDelayYn field.
     */
    public String getOverdueYn() {
        return returnDelayYn;
    }

    public void setReturnDelayYn(String returnDelayYn) {
        this.returnDelayYn = returnDelayYn;
    }
}
