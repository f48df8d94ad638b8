package obvatia.bl.webservice.process;

import java.io.IOException;

import javax.xml.bind.JAXBException;

/**
 * Turns the answer of the non-business day web service into its XML response.
 */
public class ProcessNonBusinessDay {

	private ProcessNonBusinessDay() {
	}

	/** @param data null, one object or a list of them */
	public static String convertToXML(Object data) throws IOException, JAXBException {
		return ProcessXml.convert("NonBusinessDayResponse", "NonBusinessDay", data);
	}

	/**
	 * @return the close status stored for the status text of the request (1 closed, 2 closed for
	 *         delivery, 3 open, 4 closed with rent stop), or -1 for any other text
	 */
	public static int transformFromCloseStatus(String status) {
		if ("Closed".equals(status))
			return 1;
		if ("Closed for Delivery".equals(status))
			return 2;
		if ("Open".equals(status))
			return 3;
		if ("Closed with Rent Stop".equals(status))
			return 4;
		return -1;
	}
}
