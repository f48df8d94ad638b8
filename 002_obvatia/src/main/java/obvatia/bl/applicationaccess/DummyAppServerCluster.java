/*
 * A PersistentObjectDesc subtype that adds no state of its own.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

public class DummyAppServerCluster extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;


	public DummyAppServerCluster() {
	}
}
