package obvatia.bl.webservice.process;

import java.io.IOException;

import javax.xml.bind.JAXBException;

/**
 * Turns the answer of the flag garments web service into its XML response.
 */
public class ProcessFlagGarments {

	private ProcessFlagGarments() {
	}

	/** @return the response of a call that answers with no data */
	public static String convertFlagToXML() throws IOException, JAXBException {
		return ProcessXml.convert("FlagGarmentsResponse", "Garment", null);
	}}
