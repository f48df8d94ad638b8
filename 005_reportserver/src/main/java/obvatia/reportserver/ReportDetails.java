package obvatia.reportserver;

import java.io.Serializable;

/**
 * The folder, file name, size and last change of a report file on the report server.
 */
public class ReportDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	private String reportName;
	private long fileSize;
	private long lastModified;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
}
