package obvatia.bl.webservice.process;

import java.io.Serializable;

/**
 * Process District of the process domain, as its callers use it.
 */
public class ProcessDistrict implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessDistrict() {
	}

	public static String convertToXML(Object value) {
		return null; // GENERATED: needs its rule
	}
}
