package obvatia.bl.webservice.process;

import java.io.Serializable;

/**
 * Process System User Detail of the process domain, as its callers use it.
 */
public class ProcessSystemUserDetail implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessSystemUserDetail() {
	}

	public static String convertToXML(Object value) {
		return null; // GENERATED: needs its rule
	}
}
