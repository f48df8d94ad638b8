/*
 * Holds a repair type's code and per-language descriptions for one business unit, as a persistent
 * child record with a blank default db flag.
 */
package obvatia.bl.scan;

import obvatia.bl.DescriptionObject;
import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

public class RepairTypesPerBU extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ArrayList allDescriptions;
	private String code;
	/**
	 * Starts at -1, so a record without a business unit cannot be taken for a real id.
	 */
	private long businessUnitID = -1;
	private char dbFlag = ' ';

	public RepairTypesPerBU(long id) {
		super(id);
	}

	public void setAllDescriptions(ArrayList allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/** the business unit of the repair type, -1 until it is loaded or stored with one */
	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	/**
	 * Returns the text of the first description in the language, whatever its db flag, or null
	 * when none matches or nothing was set.
	 */
	public String getDescription(Language language) {
		if (allDescriptions != null) {
			for (Object o : allDescriptions) {
				// Each element must be a DescriptionObject; any other element fails this cast.
				DescriptionObject d = (DescriptionObject) o;
				if (d.isInLanguage(language)) {
					return d.getDescription();
				}
			}
		}
		return null;
	}
}
