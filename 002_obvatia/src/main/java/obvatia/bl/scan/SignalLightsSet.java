/*
 * Holds a coded and described set whose components list the caller supplies whole through
 * setAllComponents.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

public class SignalLightsSet extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a raw list that stays null until setAllComponents is called. The getter hands back
	 * that same list, so changes made through it show in the set.
	 */
	private java.util.ArrayList allComponents;
	private String code;
	private String description;

	public SignalLightsSet() {
	}

	public SignalLightsSet(long id) {
		super(id);
	}

	public java.util.ArrayList getAllComponents() {
		return allComponents;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAllComponents(java.util.ArrayList allComponents) {
		this.allComponents = allComponents;
	}
}
