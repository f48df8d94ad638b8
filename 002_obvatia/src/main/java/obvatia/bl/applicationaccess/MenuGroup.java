package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.PersistentObjectDesc;

/**
 * Menu Group of the applicationaccess domain, as its callers use it.
 */
public class MenuGroup extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private String firstDescription;
	private Menu menu;
	private ArrayList<MenuItem> menuItems;

	public MenuGroup() {
	}

	public String getCode() {
		return code;
	}

	public String getFirstDescription() {
		return firstDescription;
	}

	public Menu getMenu() {
		return menu;
	}

	/** @return the menu item at the given position */
	public MenuItem getMenuItem(int index) {
		return menuItems.get(index);
	}

	public ArrayList<MenuItem> getMenuItems() {
		return menuItems;
	}
}
