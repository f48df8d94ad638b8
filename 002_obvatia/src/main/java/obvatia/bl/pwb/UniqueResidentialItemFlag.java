package obvatia.bl.pwb;

import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Unique Residential Item Flag of the pwb domain, as its callers use it.
 */
public class UniqueResidentialItemFlag extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String code;
	private char dbFlag = ' ';
	private String description;
	private String freeText;
	private Date startDate;
	private long uniqueResidentialItemID;

	public UniqueResidentialItemFlag() {
	}

	public UniqueResidentialItemFlag(long id) {
		super(id);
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
}
