/*
 * Extends ApplicationServer with the cluster the server belongs to, its actual status there and
 * the IPOChild storage flag, so one object carries both the server's own fields and its
 * membership.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.loadbalancer.IAppServerClusterContent;

/**
 * An application server as a member of a cluster, with the status it reported there.
 */
public class AppServerClusterContent extends ApplicationServer implements IAppServerClusterContent, IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space rather than the char default of zero.
	 */
	private char dbFlag = ' ';
	/**
	 * Starts at 0 until setActualStatus is called.
	 */
	private int actualStatus;
	private AppServerCluster appServerCluster;

	public AppServerClusterContent() {
	}

	public AppServerClusterContent(long id) {
		super(id);
	}

	public int getActualStatus() {
		return actualStatus;
	}

	public void setActualStatus(int actualStatus) {
		this.actualStatus = actualStatus;
	}

	public AppServerCluster getAppServerCluster() {
		return appServerCluster;
	}

	public void setAppServerCluster(AppServerCluster appServerCluster) {
		this.appServerCluster = appServerCluster;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
