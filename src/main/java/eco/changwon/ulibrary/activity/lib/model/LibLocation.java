package eco.changwon.ulibrary.activity.lib.model;

/**
 * setSection is a no-op; a section value is lost.
 */
public class LibLocation {
	
	private String building;
	private String floor;
	private String room;
	
	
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
}
