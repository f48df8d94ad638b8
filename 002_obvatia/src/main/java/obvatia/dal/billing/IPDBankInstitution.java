package obvatia.dal.billing;

import obvatia.bl.billing.BankInstitution;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of BankInstitution objects, implemented by PDBankInstitution.
 */
public interface IPDBankInstitution extends IPersistenceDelegate<BankInstitution> {

	public BankInstitution getDefaultLaundryBankInstitution() throws ServerArchipelException;
}
