/*
 * Adds two related-info loaders to the IPersistenceDelegate<WearerEmploymentLink> operations. One
 * works on a link through a JDBC Connection the caller passes in. The other works on a whole
 * WearerEmployment for invoicing.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;

/**
 * Data access of WearerEmploymentLink objects.
 */
public interface IPDWearerEmploymentLink extends IPersistenceDelegate<WearerEmploymentLink> {

	/**
	 * The caller supplies the java.sql.Connection. Both loaders return void, so any data they load
	 * must end up in the passed object.
	 */
	void loadRelatedInfo(Connection connection, WearerEmploymentLink wlink) throws ServerArchipelException;

	void loadRelatedInfoForInvoice(WearerEmployment wearerEmployment) throws ServerArchipelException;
}
