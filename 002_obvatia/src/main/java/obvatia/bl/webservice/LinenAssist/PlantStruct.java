package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Plant Struct of the LinenAssist domain, as its callers use it.
 */
public class PlantStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileVersion;
	private ArrayList idCodeRangesArray;
	private int statusCode;

	public PlantStruct() {
	}

	public void setFileVersion(String fileVersion) {
		this.fileVersion = fileVersion;
	}

	public void setIDCodeRangesArray(ArrayList idCodeRangesArray) {
		this.idCodeRangesArray = idCodeRangesArray;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
