/*
 * Groups building, floor and room strings with a user number, a user name and the ebookId and
 * ebookPw strings. Nothing here checks or encodes the values; ebookPw is kept and returned as the
 * same String it was given, so any masking has to happen where it is shown.
 */
package eco.changwon.ulibrary.activity.lib.model;

public class LibLocation {
	
	private String building;
	private String floor;
	private String room;
	private String userNo;
	private String ebookId;
	private String ebookPw;
	private String userName;
	
	
	public String getBuilding() {
		return building;
	}
	
	public void setBuilding(String building) {
		this.building = building;
	}
	
	public String getFloor() {
		return floor;
	}
	
	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getRoom() {
		return room;
	}
	
	public void setSection(String section) {
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getUserNo() {
		return userNo;
	}
	
	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}
	
	public String getEbookId() {
		return ebookId;
	}
	
	public void setEbookId(String ebookId) {
		this.ebookId = ebookId;
	}
	
	public String getEbookPw() {
		return ebookPw;
	}
	
	public void setEbookPw(String ebookPw) {
		this.ebookPw = ebookPw;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
