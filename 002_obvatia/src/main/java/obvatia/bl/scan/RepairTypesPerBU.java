package obvatia.bl.scan;

import obvatia.bl.DescriptionObject;
import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

/**
 * Repair Types Per BU of the scan domain, as its callers use it.
 */
public class RepairTypesPerBU extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ArrayList allDescriptions;
	private String code;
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

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getDescription(Language language) {
		if (allDescriptions != null) {
			for (Object o : allDescriptions) {
				DescriptionObject d = (DescriptionObject) o;
				if (d.isInLanguage(language)) {
					return d.getDescription();
				}
			}
		}
		return null;
	}
}
