package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * App Server Cluster of the applicationaccess domain, as its callers use it.
 */
public class AppServerCluster extends PersistentObject {

	public static final String FUNCTIONAL_AS_CLUSTER = "FUNCTIONAL_AS_CLUSTER";
	public static final String PHYSICAL_AS_CLUSTER = "PHYSICAL_AS_CLUSTER";

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private ApplicationServer masterApplicationServer;
	private int type;

	public AppServerCluster(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public ApplicationServer getMasterApplicationServer() {
		return masterApplicationServer;
	}

	public void setMasterApplicationServer(ApplicationServer masterApplicationServer) {
		this.masterApplicationServer = masterApplicationServer;
	}

	public int getType() {
		return type;
	}
}
