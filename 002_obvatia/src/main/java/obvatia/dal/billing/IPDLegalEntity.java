/*
 * Declares persistence for LegalEntity objects, adding a grid query driven by SelectionCriteria
 * and an existence check.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.LegalEntity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Data access of LegalEntity objects, implemented by PDLegalEntity.
 */
public interface IPDLegalEntity extends IPersistenceDelegate<LegalEntity> {

	public ArrayList<LegalEntity> getCollectionForGrid(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes no arguments, so the boolean cannot refer to any one entity; it answers for the stored
	 * data as a whole.
	 */
	public boolean existsLegalEntity() throws ServerArchipelException;
}
