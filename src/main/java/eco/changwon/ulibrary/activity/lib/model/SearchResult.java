package eco.changwon.ulibrary.activity.lib.model;

import java.util.ArrayList;

/**
 * Unmanned-reservation reply; the pickup places are LibCategory entries, not BookItem, and the
 * guide display flag and phone number are kept only as strings.
 */
public class SearchResult {
	
	private String requestName;
	private String userGuide;
	private String guideDisplayYn;
	private String phoneNumber;
	private ArrayList<LibCategory> placeList;
	
	public String getRequestName() {
		return requestName;
	}
	
	public void setRequestName(String requestName) {
		this.requestName = requestName;
	}
	
	public void setPlaceList(ArrayList<LibCategory> placeList) {
		this.placeList = placeList;
	}
	
	public ArrayList<LibCategory> getPlaceList() {
		return placeList;
	}
	
	public void setUserGuide(String userGuide) {
		this.userGuide = userGuide;
	}
	
	public String getUserGuide() {
		return userGuide;
	}
	
	public void setGuideDisplayYn(String guideDisplayYn) {
		this.guideDisplayYn = guideDisplayYn;
	}
	
	public String getGuideDisplayYn() {
		return guideDisplayYn;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
}
