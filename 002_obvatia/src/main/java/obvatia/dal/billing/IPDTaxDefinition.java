/*
 * Declares TaxDefinition persistence, adding three operations over raw lists.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of TaxDefinition objects, implemented by PDTaxDefinition.
 */
public interface IPDTaxDefinition extends IPersistenceDelegate<TaxDefinition> {

	/**
	 * Takes a States object, while loadAllTaxDefinitions takes only a statesID.
	 */
	public ArrayList getTaxGroupsToSuppress(States states) throws ServerArchipelException;

	/**
	 * Writes a whole raw list of definitions in one call.
	 */
	public void storeAllTaxDefinitions(ArrayList taxDefinitions) throws ServerArchipelException;

	public ArrayList loadAllTaxDefinitions(long statesID) throws ServerArchipelException;
}
