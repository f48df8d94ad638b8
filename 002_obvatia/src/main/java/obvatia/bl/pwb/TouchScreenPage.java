/*
 * Describes one page of touch screen buttons, identified by its page number and an application
 * code, with its own colour and the list of buttons shown on it.
 */
package obvatia.bl.pwb;

import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

public class TouchScreenPage extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw ArrayList, so the compiler does not check that its elements are TouchScreenButton
	 * objects; the getter hands out the stored list itself.
	 */
	private ArrayList allTouchScreenButton;
	private int applicationCode;
	private String color;
	private int pageNumber;

	public TouchScreenPage() {
	}

	public TouchScreenPage(long id) {
		super(id);
	}

	public ArrayList getAllTouchScreenButton() {
		return allTouchScreenButton;
	}

	public void setAllTouchScreenButton(ArrayList allTouchScreenButton) {
		this.allTouchScreenButton = allTouchScreenButton;
	}

	public int getApplicationCode() {
		return applicationCode;
	}

	public void setApplicationCode(int applicationCode) {
		this.applicationCode = applicationCode;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
}
