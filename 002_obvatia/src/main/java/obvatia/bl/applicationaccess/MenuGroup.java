/*
 * The middle level of the menu tree: a group points back to its Menu and holds an ordered list of
 * MenuItem objects, plus a code and a description object for its name. Callers set both links, and
 * neither setter updates the other side.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

public class MenuGroup extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private DescriptionObject firstDescription;
	private Menu menu;
	/**
	 * Null until setMenuItems is called; getMenuItem indexes it directly, so it throws on a
	 * missing list or an index outside 0 to size-1.
	 */
	private ArrayList<MenuItem> menuItems;

	public MenuGroup() {
	}

	public MenuGroup(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public DescriptionObject getFirstDescription() {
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

	public void setCode(String code) {
		this.code = code;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	public void setMenuItems(ArrayList<MenuItem> menuItems) {
		this.menuItems = menuItems;
	}

	public void setFirstDescription(DescriptionObject firstDescription) {
		this.firstDescription = firstDescription;
	}
}
