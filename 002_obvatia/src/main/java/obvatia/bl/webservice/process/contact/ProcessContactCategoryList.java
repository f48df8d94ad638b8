package obvatia.bl.webservice.process.contact;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import obvatia.bl.webservice.process.ProcessXml;

/**
 * Turns the answer of the contact category list web service into its XML response.
 */
public class ProcessContactCategoryList {

	private ProcessContactCategoryList() {
	}

	/**
	 * @param data null or a list of objects
	 * @param languageCode the language of the descriptions written
	 */
	public static String convertToXML(Object data, String languageCode) throws IOException, JAXBException {
		return ProcessXml.convert("ContactCategoryListResponse", "ContactCategory", data, languageCode);
	}}
