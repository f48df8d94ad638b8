/*
 * The root of a three-level menu tree: a menu holds an ordered list of MenuGroup objects reached
 * by position, each group holds MenuItem objects, and the menu adds a code, a default flag and a
 * description object for its name.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

public class Menu extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean defaultMenu;
	private DescriptionObject firstDescription;
	/**
	 * Null until setMenuGroups is called; getMenuGroup indexes it directly, so it throws before
	 * then or for an index outside 0 to size-1.
	 */
	private ArrayList<MenuGroup> menuGroups;

	public Menu() {
	}

	public String getCode() {
		return code;
	}

	public boolean isDefaultMenu() {
		return defaultMenu;
	}

	public DescriptionObject getFirstDescription() {
		return firstDescription;
	}

	/** @return the menu group at the given position */
	public MenuGroup getMenuGroup(int index) {
		return menuGroups.get(index);
	}

	public ArrayList<MenuGroup> getMenuGroups() {
		return menuGroups;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDefaultMenu(boolean defaultMenu) {
		this.defaultMenu = defaultMenu;
	}

	public void setMenuGroups(ArrayList<MenuGroup> menuGroups) {
		this.menuGroups = menuGroups;
	}

	/** The menu's name as the database holds it, in the session's language. */
	public void setFirstDescription(String firstDescription) {
		// Wraps the plain text in a new DescriptionObject with a blank character and null as the
		// first two arguments, while MenuGroup and MenuItem take a ready DescriptionObject.
		this.firstDescription = new DescriptionObject(' ', null, firstDescription);
	}
}
