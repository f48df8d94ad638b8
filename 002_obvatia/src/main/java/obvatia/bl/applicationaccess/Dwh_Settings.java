/*
 * A PersistentObject subtype with no fields; Dwh_SettingsPerTable points to it as its settings.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class Dwh_Settings extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public Dwh_Settings() {
	}
}
