package obvatia.bl.webservice.process;

import java.io.Serializable;

/**
 * Process Unflag Garments of the process domain, as its callers use it.
 */
public class ProcessUnflagGarments implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessUnflagGarments() {
	}

	public static String convertFlagToXML() {
		return null; // GENERATED: needs its rule
	}
}
