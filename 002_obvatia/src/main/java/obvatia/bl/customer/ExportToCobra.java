package obvatia.bl.customer;

import java.io.Serializable;

/**
 * Export To Cobra of the customer domain, as its callers use it.
 */
public class ExportToCobra implements Serializable {

	private static final long serialVersionUID = 1L;


	public ExportToCobra() {
	}
}
