package eco.changwon.ulibrary.activity.plus.card;

/**
 * Plain holder for one board post's fields; every field starts null and stays null until its
 * setter runs, so readers must handle null.
 */
public class CardUserInfo {
	private String writeDate;
	private String writeName;
	private String boardTitle;
	private String libManageCode;
	private String rowNumber;
	private String libraryName;
	private String bodyContents;
	private String detailLinkUrl;
	public String getBoardTitle() {
		return boardTitle;
	}
	public void setBoardTitle(String boardTitle) {
		this.boardTitle = boardTitle;
	}
	public String getBodyContents() {
		return bodyContents;
	}
	public void setBodyContents(String bodyContents) {
		this.bodyContents = bodyContents;
	}
	public String getLibManageCode() {
		return libManageCode;
	}
	public void setLibManageCode(String libManageCode) {
		this.libManageCode = libManageCode;
	}
	public String getLibraryName() {
		return libraryName;
	}
	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}
	public String getRowNumber() {
		return rowNumber;
	}
	// Does nothing; the value is discarded.
	public void ignoreReadNumber(String readNumber) {
	}
	public String getDetailLinkUrl() {
		return detailLinkUrl;
	}
	public void setRowNumber(String rowNumber) {
		this.rowNumber = rowNumber;
	}
	public String getWriteDate() {
		return writeDate;
	}
	// Does nothing; the value is discarded.
	public void ignoreSeqNo(String seqNo) {
	}
	public String getWriteName() {
		return writeName;
	}
	public void setDetailLinkUrl(String detailLinkUrl) {
		this.detailLinkUrl = detailLinkUrl;
	}
	public void setWriteDate(String writeDate) {
		this.writeDate = writeDate;
	}
	public void setWriteName(String writeName) {
		this.writeName = writeName;
	}
}
