package obvatia.bl.webservice.process;

import java.io.Serializable;

/**
 * Process Credit Card Portal of the process domain, as its callers use it.
 */
public class ProcessCreditCardPortal implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessCreditCardPortal() {
	}

	public static String convertToXML(Object value) {
		return null; // GENERATED: needs its rule
	}
}
