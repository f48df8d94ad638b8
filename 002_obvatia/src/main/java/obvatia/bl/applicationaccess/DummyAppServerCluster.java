package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

/**
 * Dummy App Server Cluster of the applicationaccess domain, as its callers use it.
 */
public class DummyAppServerCluster extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;


	public DummyAppServerCluster() {
	}
}
