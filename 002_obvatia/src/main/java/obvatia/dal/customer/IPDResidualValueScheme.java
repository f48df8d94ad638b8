/*
 * Extends IPersistenceDelegate for ResidualValueScheme records. It adds a report query filtered by
 * SelectionCriteria and customer_ID, and a lookup that maps a UniqueItem to a scheme id returned
 * as a primitive long.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of ResidualValueScheme objects, implemented by PDResidualValueScheme.
 */
public interface IPDResidualValueScheme extends IPersistenceDelegate<ResidualValueScheme> {

	public ArrayList getCollectionForReportResidualPoolItems(SelectionCriteria sc, long customer_ID)
			throws ServerArchipelException;

	public long getResidualValueSchemeID(UniqueItem ui) throws ServerArchipelException;
}
