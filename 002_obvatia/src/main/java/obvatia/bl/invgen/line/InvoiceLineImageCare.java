/*
 * Hands 0 and 0 to the base generator's constructor and overrides nothing, so all its behaviour is
 * inherited.
 */
package obvatia.bl.invgen.line;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineImageCare extends AbstractInvoiceLineGenerator {

	private static final long serialVersionUID = 1L;


	public InvoiceLineImageCare() {
		super(0, 0);
	}
}
