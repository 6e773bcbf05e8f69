package eco.changwon.ulibrary.activity.lib.model;

import android.graphics.Bitmap;

/**
 * Cover data: several URLs, raw image bytes and a decoded bitmap, each set on its own with no link
 * kept between them.
 */
public class LibCover {
	
	private String isbn;
	private String title;
	private String author;
	private String publisher;
	private String coverUrl;
	private String smallUrl;
	private String largeUrl;
	/**
	 * The array is stored and returned as the same reference, so changes made through either side
	 * show in both.
	 */
	private byte[] imageBytes;
	private Bitmap bitmap;
	private String sourceUrl;
	private String fileName;
	private String cachePath;
	
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}
	
	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}
	
	public String getCachePath() {
		return cachePath;
	}
	
	/**
	 * Thumbnail, description and memo are accepted but never stored.
	 */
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
	
	public byte[] getImageBytes() {
		return imageBytes;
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
	
	
}
