package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;

/**
 * General User Instruction of the applicationaccess domain, as its callers use it.
 */
public class GeneralUserInstruction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList<DescriptionObject> allDescriptions;
	private ArrayList<DescriptionObject> allInstructions;
	private ArrayList allScreens;
	private String code;
	private Date dateActive;
	private java.sql.Date dateInactive;
	private Date endDateAutoMsg;
	private String instruction;

	public GeneralUserInstruction() {
	}

	public ArrayList<DescriptionObject> getAllDescriptions() {
		return allDescriptions;
	}

	public void setAllDescriptions(ArrayList<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public void setAllInstructions(ArrayList<DescriptionObject> allInstructions) {
		this.allInstructions = allInstructions;
	}

	public ArrayList getAllScreens() {
		return allScreens;
	}

	public void setAllScreens(ArrayList allScreens) {
		this.allScreens = allScreens;
	}

	public String getCode() {
		return code;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public java.sql.Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		// no field of this type
	}

	public Date getEndDateAutoMsg() {
		return endDateAutoMsg;
	}

	public void setEndDateAutoMsg(Date endDateAutoMsg) {
		this.endDateAutoMsg = endDateAutoMsg;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}
}
