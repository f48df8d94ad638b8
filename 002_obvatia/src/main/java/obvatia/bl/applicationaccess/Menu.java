package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

/**
 * Menu of the applicationaccess domain, as its callers use it.
 */
public class Menu extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private boolean defaultMenu;
	private String firstDescription;
	private ArrayList<MenuGroup> menuGroups;

	public Menu() {
	}

	public String getCode() {
		return code;
	}

	public boolean isDefaultMenu() {
		return defaultMenu;
	}

	public String getFirstDescription() {
		return firstDescription;
	}

	/** @return the menu group at the given position */
	public MenuGroup getMenuGroup(int index) {
		return menuGroups.get(index);
	}

	public ArrayList<MenuGroup> getMenuGroups() {
		return menuGroups;
	}
}
