/*
 * Declares treatment type lookups beyond the generic persistence operations: the active types, an
 * ID by code, and types by sterilizer or by a primary ID.
 */
package obvatia.dal.product;

import obvatia.bl.ors.Sterilizer;
import obvatia.bl.product.TreatmentType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of TreatmentType objects.
 */
public interface IPDTreatmentType extends IPersistenceDelegate<TreatmentType> {

	/**
	 * Besides ServerArchipelException this method also declares SQLException, so callers must
	 * handle both.
	 */
	ArrayList<TreatmentType> getAllActiveTreatmentTypes() throws ServerArchipelException, java.sql.SQLException;

	/**
	 * Returns an ID as a long, not the object.
	 */
	long getTreatmentTypeForCode(String codeToFind) throws ServerArchipelException;

	ArrayList<TreatmentType> getTreatmentTypesForSterilizer(Sterilizer s) throws ServerArchipelException;

	ArrayList<TreatmentType> getTreatmentTypesForUIFromPLPCLevel(String primaryID) throws ServerArchipelException;

	ArrayList<TreatmentType> getTreatmentTypesForUIFromProductLevel(String primaryID) throws ServerArchipelException;
}
