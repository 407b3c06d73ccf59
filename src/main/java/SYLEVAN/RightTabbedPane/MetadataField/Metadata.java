/*
 * Holds one metadata field name with an enable flag. New entries start disabled, and toString
 * prints both values, for example [author,false].
 */
package SYLEVAN.RightTabbedPane.MetadataField;

public class Metadata {

	private boolean isChecked;
	private String word;
	
	public Metadata() {
		this.word = "";
		this.isChecked = false;
	}
	
	public Metadata(String word) {
		this.word = word;
		this.isChecked = false;
	}
	
	public void setWord(String word) {
		this.word = word;
	}
	
	public void setFlag(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getWord() {
		return this.word;
	}
	
	public boolean getFlag() {
		return this.isChecked;
	}
	
	@Override
	public String toString() {
		return "["+word+","+isChecked+"]";
	}
}
