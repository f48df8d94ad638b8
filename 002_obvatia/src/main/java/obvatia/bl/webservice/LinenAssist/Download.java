package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Download of the LinenAssist domain, as its callers use it.
 */
public class Download implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList custsArray;
	private String fileVersion;

	public Download() {
	}

	public void setCustsArray(ArrayList custsArray) {
		this.custsArray = custsArray;
	}

	public void setFileVersion(String fileVersion) {
		this.fileVersion = fileVersion;
	}
}
