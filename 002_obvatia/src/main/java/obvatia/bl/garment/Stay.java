/*
 * Describes one stay as a persistent object with a description base class and the
 * code-plus-description contract. It adds a factory description, a location, a stay number, a stay
 * type and a rag-in-batch flag. Every accessor reads or writes one field with no checks.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOCodeMLDescription;
import obvatia.bl.PersistentObjectDesc;

public class Stay extends PersistentObjectDesc implements IPOCodeMLDescription {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private String factoryDescription;
	private boolean includedRagInBatch;
	/**
	 * Location and stayType are shorts, so an int value must be cast down by the caller before the
	 * setters accept it. A cast silently wraps anything outside -32768 to 32767.
	 */
	private short location;
	private int stayNr;
	private short stayType;

	public Stay() {
	}

	public Stay(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public boolean isIncludedRagInBatch() {
		return includedRagInBatch;
	}

	public short getLocation() {
		return location;
	}

	public void setLocation(short location) {
		this.location = location;
	}

	public int getStayNr() {
		return stayNr;
	}

	public void setStayNr(int stayNr) {
		this.stayNr = stayNr;
	}

	public short getStayType() {
		return stayType;
	}

	public void setStayType(short stayType) {
		this.stayType = stayType;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIncludedRagInBatch(boolean includedRagInBatch) {
		this.includedRagInBatch = includedRagInBatch;
	}
}
