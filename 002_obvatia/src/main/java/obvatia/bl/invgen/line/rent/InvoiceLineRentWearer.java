/*
 * Declares a prototype-scoped Spring service with no code of its own; every behaviour comes from
 * the rent generator it extends.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineRentWearer extends AbstractInvoiceLineRentGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineRentWearer() {
	}
}
