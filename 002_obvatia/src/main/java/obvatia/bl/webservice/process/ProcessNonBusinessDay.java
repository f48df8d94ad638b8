package obvatia.bl.webservice.process;

import java.io.Serializable;

/**
 * Process Non Business Day of the process domain, as its callers use it.
 */
public class ProcessNonBusinessDay implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessNonBusinessDay() {
	}

	public static String convertToXML(Object value) {
		return null; // GENERATED: needs its rule
	}

	public static Object transformFromCloseStatus(String text) {
		return null; // GENERATED: needs its rule
	}
}
