/*
 * A persistent object that carries nothing beyond the ID passed to PersistentObject.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class GLExport extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public GLExport(long id) {
		super(id);
	}
}
