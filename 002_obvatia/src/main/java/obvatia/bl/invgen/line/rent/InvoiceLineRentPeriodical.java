package obvatia.bl.invgen.line.rent;

import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Invoice Line Rent Periodical of the rent domain, as its callers use it.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentPeriodical extends AbstractInvoiceLineRentGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineRentPeriodical() {
	}
}
