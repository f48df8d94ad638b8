/*
 * Holds a general user instruction with a code, active and inactive dates, an end date for an
 * automatic message, the screens it covers and its text in several languages. getInstruction picks
 * the text for one language, and getHeaderForPrint prints the code.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Language;

public class GeneralUserInstruction extends PersistentObjectDesc implements IUserInstruction {

	private static final long serialVersionUID = 1L;

	private ArrayList<DescriptionObject> allInstructions;
	/**
	 * A raw list, so its element type is not fixed here and callers cast each element.
	 */
	private ArrayList allScreens;
	private String code;
	private Date dateActive;
	/**
	 * Kept as java.sql.Date while the other dates are java.util.Date; setDateInactive converts on
	 * the way in.
	 */
	private java.sql.Date dateInactive;
	private Date endDateAutoMsg;

	public GeneralUserInstruction() {
	}

	public ArrayList<DescriptionObject> getAllInstructions() {
		return allInstructions;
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

	public void setCode(String code) {
		this.code = code;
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
		// Copies the time into a new java.sql.Date, so later changes to the caller's Date do not
		// reach this field; null stays null.
		this.dateInactive = dateInactive == null ? null : new java.sql.Date(dateInactive.getTime());
	}

	public Date getEndDateAutoMsg() {
		return endDateAutoMsg;
	}

	public void setEndDateAutoMsg(Date endDateAutoMsg) {
		this.endDateAutoMsg = endDateAutoMsg;
	}

	/** @return the instruction in the given language that is not marked for deletion, or null */
	public DescriptionObject getInstruction(Language language) {
		// A null list gives null; otherwise the first match in list order wins, so of two
		// unflagged instructions in the same language the earlier one is returned.
		if (allInstructions != null)
			for (DescriptionObject instruction : allInstructions)
				if (instruction.getDbFlag() != 'D' && instruction.isInLanguage(language))
					return instruction;
		return null;
	}

	@Override
	public String getHeaderForPrint() {
		// A null code gives a null header.
		return code;
	}
}
