/*
 * Extends the generic delegate for GeneralUserInstruction with one lookup by code.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.GeneralUserInstruction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

/**
 * Data access of GeneralUserInstruction objects.
 */
public interface IPDGeneralUserInstruction extends IPersistenceDelegate<GeneralUserInstruction> {

	/**
	 * Takes a java.sql.Date for the reference day and returns one instruction object, not a list.
	 */
	public GeneralUserInstruction getGeneralUserInstructionsForCode(String code, Date sysDate) throws ServerArchipelException;
}
