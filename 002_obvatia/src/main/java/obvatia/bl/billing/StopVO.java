/*
 * Adds only a no-argument constructor and a serial version to PersistentObject.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class StopVO extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public StopVO() {
	}
}
