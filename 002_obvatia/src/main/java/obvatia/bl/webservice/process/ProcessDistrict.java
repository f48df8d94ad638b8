package obvatia.bl.webservice.process;

import java.io.IOException;

import javax.xml.bind.JAXBException;

/**
 * Turns the answer of the district web service into its XML response.
 */
public class ProcessDistrict {

	private ProcessDistrict() {
	}

	/** @param data null, one object or a list of them */
	public static String convertToXML(Object data) throws IOException, JAXBException {
		return ProcessXml.convert("DistrictResponse", "District", data);
	}}
