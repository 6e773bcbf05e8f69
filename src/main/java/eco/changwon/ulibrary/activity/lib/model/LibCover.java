/*
 * Mixes book cover data (ISBN, title, author, publisher and three image URLs) with member card
 * data and image handles in one mutable holder. Every setter stores the given reference directly
 * and every getter returns that same reference, so arrays and Bitmaps are shared with whoever
 * passed them in. File fields (sourceUrl, fileName, cachePath) are plain strings, and nothing here
 * downloads, reads or writes a file.
 */
package eco.changwon.ulibrary.activity.lib.model;

import android.graphics.Bitmap;

/**
 * Member card data: user and loan figures, several URLs, and the barcode as raw image bytes and as
 * a decoded bitmap, each set on its own with no link kept between them.
 */
public class LibCover {
	
	private String isbn;
	private String title;
	private String author;
	private String publisher;
	/**
	 * coverUrl, smallUrl and largeUrl are set separately; no getter falls back from one size to
	 * another, so an unset size reads as null even when another size is present.
	 */
	private String coverUrl;
	private String smallUrl;
	private String largeUrl;
	/**
	 * Stored as the caller's array itself, so later writes to that array by the caller also change
	 * what getBarcodeBytes returns.
	 */
	private byte[] barcodeBytes;
	private Bitmap barcodeImage;
	private String sourceUrl;
	/**
	 * fileName and cachePath are separate strings; nothing here joins them into a path or checks
	 * that the path exists.
	 */
	private String fileName;
	private String cachePath;
	private String userName;
	private String userNo;
	/**
	 * Loan, reservation and family loan counts are strings, so arithmetic needs parsing; "2" and
	 * "1" do not add to 3 unless both are converted first.
	 */
	private String loanCount;
	private String reserveCount;
	private String status;
	private String familyLoanCount;
	/**
	 * Kept as text; a caller comparing it with today's date must parse it in the server's format
	 * and handle null.
	 */
	private String loanStopDate;
	private String userNoShowType;
	private String memberActive;
	private String memberStatusText;
	private String libraryName;
	private String defaultYn;
	/**
	 * Barcode as a string, held apart from the byte and Bitmap forms, so setting it changes
	 * neither of them.
	 */
	private String barcode;
	private Bitmap qrImage;
	
	
	public Bitmap getBarcodeImage() {
		return barcodeImage;
	}
	
	/**
	 * Keeps the passed Bitmap object itself, so any later change made to that Bitmap shows through
	 * getBarcodeImage.
	 */
	public void setBarcodeImage(Bitmap barcodeImage) {
		this.barcodeImage = barcodeImage;
	}
	
	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}
	
	/**
	 * Does not copy the array; a caller that reuses the buffer afterwards changes the bytes this
	 * object reports.
	 */
	public void setBarcodeBytes(byte[] barcodeBytes) {
		this.barcodeBytes = barcodeBytes;
	}
	
	public String getCachePath() {
		return cachePath;
	}
	
	public void setThumbnail(Bitmap thumbnail) {
		
	}
	
	public void setDescription(String description) {
		
	}
	
	public String getSourceUrl() {
		return sourceUrl;
	}
	
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	
	public String getIsbn() {
		return isbn;
	}
	
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}
	
	public String getLargeUrl() {
		return largeUrl;
	}
	
	public void setLargeUrl(String largeUrl) {
		this.largeUrl = largeUrl;
	}
	
	public String getCoverUrl() {
		return coverUrl;
	}
	
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}
	
	/**
	 * Returns the stored array itself, so writing into the result alters this object's barcode
	 * bytes too.
	 */
	public byte[] getBarcodeBytes() {
		return barcodeBytes;
	}
	
	public String getSmallUrl() {
		return smallUrl;
	}
	
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	
	public String getPublisher() {
		return publisher;
	}
	
	public void setMemo(String memo) {
		
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUserNo() {
		return userNo;
	}
	
	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}
	
	public String getLoanCount() {
		return loanCount;
	}
	
	public void setLoanCount(String loanCount) {
		this.loanCount = loanCount;
	}
	
	public String getReserveCount() {
		return reserveCount;
	}
	
	public void setReserveCount(String reserveCount) {
		this.reserveCount = reserveCount;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getFamilyLoanCount() {
		return familyLoanCount;
	}
	
	public void setFamilyLoanCount(String familyLoanCount) {
		this.familyLoanCount = familyLoanCount;
	}
	
	public String getLoanStopDate() {
		return loanStopDate;
	}
	
	public void setLoanStopDate(String loanStopDate) {
		this.loanStopDate = loanStopDate;
	}
	
	public String getUserNoShowType() {
		return userNoShowType;
	}
	
	public void setUserNoShowType(String userNoShowType) {
		this.userNoShowType = userNoShowType;
	}
	
	public String getMemberActive() {
		return memberActive;
	}
	
	public void setMemberActive(String memberActive) {
		this.memberActive = memberActive;
	}
	
	public String getMemberStatusText() {
		return memberStatusText;
	}
	
	public void setMemberStatusText(String memberStatusText) {
		this.memberStatusText = memberStatusText;
	}
	
	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}
	
	public void setDefaultYn(String defaultYn) {
		this.defaultYn = defaultYn;
	}
	
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	
	public void setQrImage(Bitmap qrImage) {
		this.qrImage = qrImage;
	}
}
