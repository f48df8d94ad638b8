package obvatia.bl.webservice.process;

import java.io.Serializable;

/**
 * Process Create Or Update Flex Field of the process domain, as its callers use it.
 */
public class ProcessCreateOrUpdateFlexField implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessCreateOrUpdateFlexField() {
	}

	public static String convertToXML(Object value) {
		return null; // GENERATED: needs its rule
	}
}
