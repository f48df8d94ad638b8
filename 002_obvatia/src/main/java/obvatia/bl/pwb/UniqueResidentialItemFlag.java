/*
 * Holds one flag attached to a unique residential item, adding a start date, a free text, a
 * separate description and the owning item's ID to what Flag itself carries. The three-argument
 * constructor reads the ID, code, colour and descriptions of an existing flag once, at
 * construction time. The item ID stays 0 until setUniqueResidentialItemID is called, because no
 * constructor assigns it.
 */
package obvatia.bl.pwb;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.garment.Flag;

public class UniqueResidentialItemFlag extends Flag implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Held apart from the inherited descriptions copied in through setAllDescriptions, and null
	 * until setDescription is called.
	 */
	private String description;
	private String freeText;
	private Date startDate;
	/**
	 * ID of the owning item, kept as a plain long rather than as a reference to the item.
	 */
	private long uniqueResidentialItemID;

	public UniqueResidentialItemFlag() {
	}

	/** the item's flag of the given ID */
	public UniqueResidentialItemFlag(long flagID) {
		super(flagID);
	}

	/** the flag (code, colour and descriptions) from its start date, with a free text */
	public UniqueResidentialItemFlag(Flag flag, Date startDate, String freeText) {
		// A null flag throws NullPointerException here, before any field of this object is set.
		super(flag.getID(), flag.getCode());
		setColor(flag.getColor());
		setAllDescriptions(flag.getAllDescriptions());
		this.startDate = startDate;
		this.freeText = freeText;
	}

	public String getDescription() {
		return description;
	}

	public String getFreeText() {
		return freeText;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setUniqueResidentialItemID(long uniqueResidentialItemID) {
		this.uniqueResidentialItemID = uniqueResidentialItemID;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getUniqueResidentialItemID() {
		return uniqueResidentialItemID;
	}
}
