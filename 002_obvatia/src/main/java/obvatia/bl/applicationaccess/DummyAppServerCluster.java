package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * Dummy App Server Cluster of the applicationaccess domain, as its callers use it.
 */
public class DummyAppServerCluster implements Serializable {

	private static final long serialVersionUID = 1L;


	public DummyAppServerCluster() {
	}
}
