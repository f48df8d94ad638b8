/*
 * A persistent object whose only own state is the ReportServerCluster it belongs to, read and
 * written through a plain getter and setter.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class ReportServer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ReportServerCluster reportServerCluster;

	public ReportServer() {
	}

	public ReportServerCluster getReportServerCluster() {
		return reportServerCluster;
	}

	public void setReportServerCluster(ReportServerCluster reportServerCluster) {
		this.reportServerCluster = reportServerCluster;
	}
}
