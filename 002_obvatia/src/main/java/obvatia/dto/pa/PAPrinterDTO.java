/*
 * Holds printing settings: business unit, dialog, workstation and report names, host and port, a
 * local print server ID, a preview flag and an int print-and-process setting.
 */
package obvatia.dto.pa;

import java.io.Serializable;

public class PAPrinterDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String businessUnitCode;
	private int delNotePrintAndProcess;
	private String dialogCode;
	private String hostname;
	private long localPrintServerID;
	/**
	 * preview defaults to false and localPrintServerID to 0 until they are set.
	 */
	private boolean preview;
	private String reportName;
	/**
	 * The port is kept as a String, so nothing here parses it or checks its range.
	 */
	private String webSrvPort;
	private String workstationCode;

	public PAPrinterDTO() {
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public void setDelNotePrintAndProcess(int delNotePrintAndProcess) {
		this.delNotePrintAndProcess = delNotePrintAndProcess;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public void setLocalPrintServerID(long localPrintServerID) {
		this.localPrintServerID = localPrintServerID;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public void setWebSrvPort(String webSrvPort) {
		this.webSrvPort = webSrvPort;
	}

	public String getWorkstationCode() {
		return workstationCode;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}
}
