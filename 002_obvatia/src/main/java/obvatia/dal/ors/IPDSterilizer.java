/*
 * Adds to the generic Sterilizer delegate a single lookup of a Sterilizer by its string code.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.Sterilizer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of Sterilizer objects.
 */
public interface IPDSterilizer extends IPersistenceDelegate<Sterilizer> {

	public Sterilizer getSterilizerByCode(String sterilizerCode) throws ServerArchipelException;
}
