/*
 * Declares the data access of outbound EDI invoices, typed on PersistentObject, with one extra
 * create that takes only the invoice, neither statement nor user ID.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.dal.IPersistenceDelegate;

import obvatia.bl.contract.EDI_O_Invoice;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of EDI_O_Invoice objects, implemented by PDEDI_O_Invoice.
 */
public interface IPDEDI_O_Invoice extends IPersistenceDelegate<PersistentObject> {

	public void create(EDI_O_Invoice edi_O_Invoice) throws ServerArchipelException;
}
