/*
 * The leaf of the menu tree: an item belongs to one MenuGroup and points to a Dialogs object, with
 * a plain description, a description object and three flags for visibility, read-only use and
 * wizard use. The setters store values as given, and the group link is not mirrored into the
 * group's item list.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

public class MenuItem extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String description;
	private Dialogs dialogs;
	private DescriptionObject firstDescription;
	private boolean forWizard;
	private MenuGroup menuGroup;
	private boolean readOnly;
	/**
	 * All three flags start false, so a new item is not visible, not read-only and not for a
	 * wizard until the setters are called.
	 */
	private boolean visible;

	public MenuItem() {
	}

	public String getDescription() {
		return description;
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public void setDialogs(Dialogs dialogs) {
		this.dialogs = dialogs;
	}

	public DescriptionObject getFirstDescription() {
		return firstDescription;
	}

	public boolean isForWizard() {
		return forWizard;
	}

	public MenuGroup getMenuGroup() {
		return menuGroup;
	}

	public void setMenuGroup(MenuGroup menuGroup) {
		this.menuGroup = menuGroup;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setFirstDescription(DescriptionObject firstDescription) {
		this.firstDescription = firstDescription;
	}

	public void setForWizard(boolean forWizard) {
		this.forWizard = forWizard;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
}
