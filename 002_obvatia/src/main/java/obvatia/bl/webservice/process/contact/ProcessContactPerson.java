package obvatia.bl.webservice.process.contact;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import obvatia.bl.webservice.process.ProcessXml;

/**
 * Turns the answer of the contact person web service into its XML response.
 */
public class ProcessContactPerson {

	private ProcessContactPerson() {
	}

	/** @param data null, one object or a list of them */
	public static String convertToXML(Object data) throws IOException, JAXBException {
		return ProcessXml.convert("ContactPersonResponse", "ContactPerson", data);
	}}
