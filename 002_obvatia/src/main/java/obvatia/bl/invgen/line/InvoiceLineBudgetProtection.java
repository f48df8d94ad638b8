/*
 * A prototype-scoped Spring service generator that only passes 31 and 0 to the base constructor.
 */
package obvatia.bl.invgen.line;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineBudgetProtection extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineBudgetProtection() {
		super(31, 0);
	}
}
