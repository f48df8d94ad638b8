package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Linen Param of the LinenAssist domain, as its callers use it.
 */
public class LinenParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList customersArray;
	private String fileVersion;

	public LinenParam() {
	}

	public void setCustomersArray(ArrayList customersArray) {
		this.customersArray = customersArray;
	}

	public void setFileVersion(String fileVersion) {
		this.fileVersion = fileVersion;
	}
}
