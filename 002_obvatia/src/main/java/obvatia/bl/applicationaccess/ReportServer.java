package obvatia.bl.applicationaccess;

import java.io.Serializable;

/**
 * Report Server of the applicationaccess domain, as its callers use it.
 */
public class ReportServer implements Serializable {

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
