/*
 * Holds name, id, address and description strings plus an active flag; active is false until
 * setActive(true) is called, and each string stays null until its setter runs.
 */
package eco.changwon.ulibrary.activity.lib.model;

public class LibInfo {
	
	private String name;
	private String id;
	private String address;
	private boolean active;
	private String description;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
}
