package eco.changwon.ulibrary.activity.lib.model;

/**
 * Common library fields, all kept as strings apart from enabled, which starts false.
 */
public class LibBase {

	private String code;
	private String name;
	private String shortName;
	private String type;
	private String typeName;
	private String regionName;
	private String description;
	private String openHours;
	private String closedDays;
	private String note;
	private String phone;
	private String fax;
	private String email;
	private String webUrl;
	private String imageUrl;
	/**
	 * Map coordinates stay text; anyone plotting them must parse them and cope with null or bad
	 * values.
	 */
	private String mapX;
	private String mapY;
	private boolean enabled;
	
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Hidden, alias, tagline, category and subject are accepted but never stored, so nothing can
	 * read them back.
	 */
	public void setHidden(boolean hidden) {
		
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public void setShortName(String shortName) {
		this.shortName = shortName;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public String getTypeName() {
		return typeName;
	}
	
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	
	public String getOpenHours() {
		return openHours;
	}
	
	public void setOpenHours(String openHours) {
		this.openHours = openHours;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setAlias(String alias) {
		
	}
	
	public String getType() {
		return type;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public String getRegionName() {
		return regionName;
	}
	
	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getPhone() {
		return phone;
	}
	
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getMapY() {
		return mapY;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public String getFax() {
		return fax;
	}
	
	public void setMapY(String mapY) {
		this.mapY = mapY;
	}

	public String getMapX() {
		return mapX;
	}
	
	public void setTagline(String tagline) {
		
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getNote() {
		return note;
	}
	
	public void setMapX(String mapX) {
		this.mapX = mapX;
	}
	
	public String getClosedDays() {
		return closedDays;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	public String getWebUrl() {
		return webUrl;
	}
	
	public void setCategory(String category) {
		
	}

	public void setClosedDays(String closedDays) {
		this.closedDays = closedDays;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public void setSubject(String subject) {
		
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
}
