package obvatia.bl.webservice.process;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Process Customer of the process domain, as its callers use it.
 */
public class ProcessCustomer implements Serializable {

	private static final long serialVersionUID = 1L;


	public ProcessCustomer() {
	}

	public static String convertCustomerMinimalToXML(ArrayList arrayList) {
		return null; // GENERATED: needs its rule
	}

	public static String convertCustomerToXML(ArrayList arrayList) {
		return null; // GENERATED: needs its rule
	}

	public static String convertNULLToXML() {
		return null; // GENERATED: needs its rule
	}
}
