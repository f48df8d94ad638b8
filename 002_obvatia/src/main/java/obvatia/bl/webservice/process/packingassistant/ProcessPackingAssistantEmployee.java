package obvatia.bl.webservice.process.packingassistant;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import obvatia.bl.webservice.process.ProcessXml;

/**
 * Turns the answer of the packing assistant employee web service into its XML response.
 */
public class ProcessPackingAssistantEmployee {

	private ProcessPackingAssistantEmployee() {
	}

	/** @param data null, one object or a list of them */
	public static String convertToXML(Object data) throws IOException, JAXBException {
		return ProcessXml.convert("PackingAssistantEmployeeResponse", "Employee", data);
	}}
