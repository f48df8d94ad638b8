package obvatia.dal.contract;

import obvatia.bl.contract.EDI_O_Invoice;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of EDI_O_Invoice.
 */
@Repository
public class PDEDI_O_Invoice implements IPDEDI_O_Invoice {


	@Override
	public void create(EDI_O_Invoice edi_O_Invoice) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}
}
