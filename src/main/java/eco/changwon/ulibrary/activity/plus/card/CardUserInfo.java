package eco.changwon.ulibrary.activity.plus.card;

/**
 * Plain holder for one card holder's fields; every field starts null and stays null until its
 * setter runs, so readers must handle null.
 */
public class CardUserInfo {
	private String userNo;
	private String barcode;
	private String userName;
	private String noShowType;
	private String message;
	private String ticker;
	private String cardNo;
	private String title;
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getNoShowType() {
		return noShowType;
	}
	/**
	 * Stored as given; LibCardOnTopActivity compares its own show-type argument to "y" ignoring
	 * case to decide whether the number is shown or masked.
	 */
	public void setNoShowType(String noShowType) {
		this.noShowType = noShowType;
	}
	public String getTicker() {
		return ticker;
	}
	public void setTicker(String ticker) {
		this.ticker = ticker;
	}
	public String getMessage() {
		return message;
	}
	// Does nothing; the value is discarded.
	public void ignoreMessage(String message) {
	}
	public String getTitle() {
		return title;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getUserNo() {
		return userNo;
	}
	// Does nothing; the value is discarded.
	public void ignoreUserNo(String userNo) {
	}
	public String getBarcode() {
		return barcode;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
}
