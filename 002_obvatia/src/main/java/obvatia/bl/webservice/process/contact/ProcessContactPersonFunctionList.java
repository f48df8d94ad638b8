package obvatia.bl.webservice.process.contact;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import obvatia.bl.webservice.process.ProcessXml;

/**
 * Turns the answer of the contact person function list web service into its XML response.
 */
public class ProcessContactPersonFunctionList {

	private ProcessContactPersonFunctionList() {
	}

	/**
	 * @param data null or a list of objects
	 * @param languageCode the language of the descriptions written
	 */
	public static String convertToXML(Object data, String languageCode) throws IOException, JAXBException {
		return ProcessXml.convert("ContactPersonFunctionListResponse", "ContactPersonFunction", data, languageCode);
	}}
