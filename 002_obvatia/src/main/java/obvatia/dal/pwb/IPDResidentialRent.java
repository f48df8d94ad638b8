package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientRentAdjustmentView;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of ResidentialRent objects.
 */
public interface IPDResidentialRent extends IPersistenceDelegate<ResidentialRent> {

	public boolean hasResidentialRent(long customerID, long productID, long sizeID, long fmID, boolean arg4) throws ServerArchipelException;

	public ArrayList loadResidentialRentFinMethodsForProductAndSize(long customerID, Date arg1, long productID, long sizeID) throws ServerArchipelException;

	public ArrayList<ClientRentAdjustmentView> loadResidentialRentForNewClient(long customerID, Date arg1) throws ServerArchipelException;

	public ArrayList loadResidentialRentProducts(long customerID, Date arg1) throws ServerArchipelException;

	public ArrayList loadResidentialRentSizeDefinitionsForProduct(long customerID, Date arg1, long productID) throws ServerArchipelException;

	Object updateResidentialRentBU(long arg0, long arg1, long arg2) throws ServerArchipelException;
}
