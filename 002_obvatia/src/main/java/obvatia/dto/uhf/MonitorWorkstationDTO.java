/*
 * Bundles what a monitor view of one workstation needs: the workstation, its UHF reader status, a
 * list of scan graph values, the minutes since its last scan, a concentrator host and HTTP port,
 * and whether it can be reached from central. Only setters are declared here.
 */
package obvatia.dto.uhf;

import java.io.Serializable;
import java.util.List;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.UHFReaderStatus;

public class MonitorWorkstationDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean accessibleFromCentral;
	/**
	 * Host name and port are kept apart; nothing here joins them into an address.
	 */
	private int concentratorHTTPPort;
	private String concentratorHostName;
	private int numberOfMinutesLastScanned;
	private List<ReaderViewWorkstationGraphValueDTO> scanGraphValues;
	private UHFReaderStatus uhfStatus;
	private Workstation workstation;

	public MonitorWorkstationDTO() {
	}

	public void setAccessibleFromCentral(boolean accessibleFromCentral) {
		this.accessibleFromCentral = accessibleFromCentral;
	}

	public void setConcentratorHTTPPort(int concentratorHTTPPort) {
		this.concentratorHTTPPort = concentratorHTTPPort;
	}

	public void setConcentratorHostName(String concentratorHostName) {
		this.concentratorHostName = concentratorHostName;
	}

	public void setNumberOfMinutesLastScanned(int numberOfMinutesLastScanned) {
		this.numberOfMinutesLastScanned = numberOfMinutesLastScanned;
	}

	public void setScanGraphValues(List<ReaderViewWorkstationGraphValueDTO> scanGraphValues) {
		this.scanGraphValues = scanGraphValues;
	}

	public void setUhfStatus(UHFReaderStatus uhfStatus) {
		this.uhfStatus = uhfStatus;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}
}
