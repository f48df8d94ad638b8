package obvatia.bl.webservice.process;

import java.io.Serializable;

/**
 * Process Remove Flex Field of the process domain, as its callers use it.
 */
public class ProcessRemoveFlexField implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessRemoveFlexField() {
	}

	public static String convertToXML(Object value) {
		return null; // GENERATED: needs its rule
	}
}
