package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.EDI_I_CustPurchaseOrderLinePO;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of EDI_I_CustPurchaseOrderLinePO objects, implemented by PDEDI_I_CustPurchaseOrderLinePO.
 */
public interface IPDEDI_I_CustPurchaseOrderLinePO extends IPersistenceDelegate<EDI_I_CustPurchaseOrderLinePO> {
}
