/*
 * Holds one washing process as a described persistent object: a code, description, color, sort
 * code and address, duration, type, batch card piece count, and a list of alternative processes.
 * Values are stored as given through plain accessors.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.DescriptionObject;

public class WashingProcess extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String sortCode;

	/**
	 * A raw list, so the element type is not checked when the list is set.
	 */
	private java.util.ArrayList allAlternativeWashingProcess;
	private int batchCardPieces;
	private String code;
	private String color;
	private String description;
	private int duration;
	private String sortAddress;
	/**
	 * A byte, so only values from -128 to 127 fit.
	 */
	private byte type;

	public WashingProcess() {
	}

	public WashingProcess(long id) {
		super(id);
	}

	/**
	 * Copies only the text of the description object. A null object leaves the description null
	 * instead of throwing.
	 */
	public WashingProcess(long id, String code, DescriptionObject description) {
		super(id);
		this.code = code;
		this.description = description == null ? null : description.getDescription();
	}

	public java.util.ArrayList getAllAlternativeWashingProcess() {
		return allAlternativeWashingProcess;
	}

	public int getBatchCardPieces() {
		return batchCardPieces;
	}

	public void setBatchCardPieces(int batchCardPieces) {
		this.batchCardPieces = batchCardPieces;
	}

	public String getCode() {
		return code;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getDescription() {
		return description;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getSortAddress() {
		return sortAddress;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public void setAllAlternativeWashingProcess(java.util.ArrayList allAlternativeWashingProcess) {
		this.allAlternativeWashingProcess = allAlternativeWashingProcess;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}
}
