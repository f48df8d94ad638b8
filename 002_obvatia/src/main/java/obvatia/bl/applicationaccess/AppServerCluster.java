/*
 * A cluster of application servers with a code, a description, a type and one master server.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class AppServerCluster extends PersistentObject {

	/**
	 * the types of cluster (column CLUSTERTYPE); a server schedules the plant processes of the functional cluster it is in
	 * (PDApplicationServer.getRegisteredServer reads type 0)
	 */
	public static final int PHYSICAL_AS_CLUSTER = 1;
	public static final int FUNCTIONAL_AS_CLUSTER = 0;

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * Null until setMasterApplicationServer is called.
	 */
	private ApplicationServer masterApplicationServer;
	/**
	 * Defaults to 0, which equals FUNCTIONAL_AS_CLUSTER, so a cluster whose type was never set
	 * compares equal to the functional type.
	 */
	private int type;

	/**
	 * This is the only constructor and it needs an ID, so a cluster can't be made without one.
	 */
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

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setType(int type) {
		this.type = type;
	}
}
