package obvatia.bl.webservice.process;

import java.io.Serializable;

/**
 * Process Flag Garments of the process domain, as its callers use it.
 */
public class ProcessFlagGarments implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessFlagGarments() {
	}

	public static String convertFlagToXML() {
		return null; // GENERATED: needs its rule
	}
}
