package obvatia.dal.customer;

import obvatia.bl.customer.MasterAgreement;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of MasterAgreement objects, implemented by PDMasterAgreement.
 */
public interface IPDMasterAgreement extends IPersistenceDelegate<MasterAgreement> {
}
