package obvatia.bl.webservice.process.contact;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import obvatia.bl.webservice.process.ProcessXml;

/**
 * Turns the answer of the contact web service into its XML response.
 */
public class ProcessContact {

	private ProcessContact() {
	}

	/**
	 * @param data null, one object or a list of them
	 * @param asList true to wrap the objects in a ContactList element
	 */
	public static String convertToXML(Object data, boolean asList) throws IOException, JAXBException {
		return ProcessXml.convert(asList ? "ContactList" : "ContactResponse", "Contact", data);
	}
}
