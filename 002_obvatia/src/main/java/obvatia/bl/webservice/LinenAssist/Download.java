/*
 * Mutable bean for a plant download: a customers list plus the file version and the plant's name,
 * number and address fields, all kept as Strings. The seven-argument constructor fills every
 * String field and leaves custsArray null.
 */
package obvatia.bl.webservice.LinenAssist;

import java.io.Serializable;
import java.util.ArrayList;

public class Download implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList custsArray;
	private String fileVersion;
	private String plantAddress;
	private String plantCity;
	private String plantName;
	private String plantNumber;
	private String plantState;
	private String plantZip;

	public Download() {
	}

	/**
	 * All seven parameters are Strings, so arguments in the wrong order compile and land in the
	 * wrong fields; the expected order is version, address, city, name, number, state, zip.
	 */
	public Download(String fileVersion, String plantAddress, String plantCity, String plantName, String plantNumber, String plantState, String plantZip) {
		this.fileVersion = fileVersion;
		this.plantAddress = plantAddress;
		this.plantCity = plantCity;
		this.plantName = plantName;
		this.plantNumber = plantNumber;
		this.plantState = plantState;
		this.plantZip = plantZip;
	}

	/**
	 * Returns the live list reference; null when a constructor ran and setCustsArray was never
	 * called.
	 */
	public ArrayList getCustsArray() {
		return custsArray;
	}

	public void setCustsArray(ArrayList custsArray) {
		this.custsArray = custsArray;
	}

	public String getFileVersion() {
		return fileVersion;
	}

	public void setFileVersion(String fileVersion) {
		this.fileVersion = fileVersion;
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

	public String getPlantName() {
		return plantName;
	}

	public void setPlantName(String plantName) {
		this.plantName = plantName;
	}

	public String getPlantNumber() {
		return plantNumber;
	}

	public void setPlantNumber(String plantNumber) {
		this.plantNumber = plantNumber;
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
}
