/*
 * Code and label pair kept as plain strings, null until set; SearchResult holds its place list as
 * these entries.
 */
package eco.changwon.ulibrary.activity.lib.model;

public class LibCategory {
	
	private String code;
	private String label;
	
	public String getCode() {
		return code;
	}
	
	public void setHint(String hint) {
		
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
}
