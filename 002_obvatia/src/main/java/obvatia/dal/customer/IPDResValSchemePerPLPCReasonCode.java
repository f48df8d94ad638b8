/*
 * Declares data access for ResValSchemePerPLPCReasonCode records on top of IPersistenceDelegate.
 * It adds a single ResidualValueScheme lookup by a plpcID and reasonCodeID pair, and a raw-list
 * load of all records for one plpcID.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ResValSchemePerPLPCReasonCode;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Data access of ResValSchemePerPLPCReasonCode objects, implemented by PDResValSchemePerPLPCReasonCode.
 */
public interface IPDResValSchemePerPLPCReasonCode extends IPersistenceDelegate<ResValSchemePerPLPCReasonCode> {

	public ResidualValueScheme getResidualValSchemeForPLPCReasonCode(long plpcID, long reasonCodeID)
			throws ServerArchipelException;

	public ArrayList loadAllResValSchemePerPLPCReasonCodes(long plpcID) throws ServerArchipelException;
}
