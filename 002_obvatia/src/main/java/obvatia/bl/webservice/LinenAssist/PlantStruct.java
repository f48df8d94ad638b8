/*
 * Mutable bean describing a plant: its code, name, address fields and file version, plus a list of
 * ID code ranges and an int status code. Every field is read and written through plain accessors
 * with no checks.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

public class PlantStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileVersion;
	/**
	 * Its accessors are named getIDCodeRangesArray and setIDCodeRangesArray, with ID in capitals,
	 * not following the field's own spelling.
	 */
	private ArrayList idCodeRangesArray;
	private String plantAddress;
	private String plantCity;
	private String plantCode;
	private String plantName;
	private String plantState;
	private String plantZip;
	/**
	 * An int, 0 until setStatusCode runs, so a status never set cannot be told apart from one set
	 * to 0.
	 */
	private int statusCode;

	public PlantStruct() {
	}

	public String getFileVersion() {
		return fileVersion;
	}

	public void setFileVersion(String fileVersion) {
		this.fileVersion = fileVersion;
	}

	public ArrayList getIDCodeRangesArray() {
		return idCodeRangesArray;
	}

	public void setIDCodeRangesArray(ArrayList idCodeRangesArray) {
		this.idCodeRangesArray = idCodeRangesArray;
	}

	public String getPlantAddress() {
		return plantAddress;
	}

	public void setPlantAddress(String plantAddress) {
		this.plantAddress = plantAddress;
	}

	public String getPlantCity() {
		return plantCity;
	}

	public void setPlantCity(String plantCity) {
		this.plantCity = plantCity;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public String getPlantName() {
		return plantName;
	}

	public void setPlantName(String plantName) {
		this.plantName = plantName;
	}

	public String getPlantState() {
		return plantState;
	}

	public void setPlantState(String plantState) {
		this.plantState = plantState;
	}

	public String getPlantZip() {
		return plantZip;
	}

	public void setPlantZip(String plantZip) {
		this.plantZip = plantZip;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
}
