package obvatia.bl.webservice.process;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.xml.bind.JAXBException;

/**
 * Turns the answer of the customer web service into its XML response.
 */
public class ProcessCustomer {

	private ProcessCustomer() {
	}

	/** @return the customers of a retrieve call with all their plain properties */
	public static String convertCustomerToXML(ArrayList<?> customers) throws IOException, JAXBException {
		return ProcessXml.convert("CustomerResponse", "Customer", customers);
	}

	/** @return only the ID, number and name of the customers that a change call touched */
	public static String convertCustomerMinimalToXML(ArrayList<?> customers) throws IOException, JAXBException {
		return ProcessXml.convert("CustomerResponse", "Customer", customers, null,
				new HashSet<String>(Arrays.asList("ID", "number", "name")));
	}

	/** @return the response with no customer, for calls that were refused or failed */
	public static String convertNULLToXML() throws IOException, JAXBException {
		return ProcessXml.convert("CustomerResponse", "Customer", null);
	}
}
