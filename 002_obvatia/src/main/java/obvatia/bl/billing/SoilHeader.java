/*
 * A common base for soil tickets and soil counts: a persistent object carrying a raw ArrayList of
 * soil lines, a count date, a last delivery date and a process business unit.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class SoilHeader extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList allSoilLines;
	private Date countDate;
	private Date lastDeliveryDate;
	private BusinessUnit processBusinessUnit;

	public SoilHeader() {
	}

	public ArrayList getAllSoilLines() {
		return allSoilLines;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show through getAllSoilLines.
	 */
	public void setAllSoilLines(ArrayList allSoilLines) {
		this.allSoilLines = allSoilLines;
	}

	public Date getCountDate() {
		return countDate;
	}

	public Date getLastDeliveryDate() {
		return lastDeliveryDate;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}
}
