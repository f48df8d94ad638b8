package obvatia.bl.webservice.process;

import java.io.Serializable;

/**
 * Process Employee Function List of the process domain, as its callers use it.
 */
public class ProcessEmployeeFunctionList implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessEmployeeFunctionList() {
	}

	public static String convertToXML(Object value) {
		return null; // GENERATED: needs its rule
	}
}
