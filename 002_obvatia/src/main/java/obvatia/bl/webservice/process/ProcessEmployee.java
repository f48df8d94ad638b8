package obvatia.bl.webservice.process;

import java.io.Serializable;

/**
 * Process Employee of the process domain, as its callers use it.
 */
public class ProcessEmployee implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessEmployee() {
	}

	public static String convertToXML(Object value) {
		return null; // GENERATED: needs its rule
	}
}
