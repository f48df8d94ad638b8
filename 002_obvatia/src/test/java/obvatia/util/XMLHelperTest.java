/*
 * Parses fixed XML strings with XMLHelper.parseArgs, which returns the elements of a given name.
 * Single nodes are then reached by child position and passed to XMLHelper's readers. One test
 * reads two stop transactions from their attributes into StopRouteTransactionXML objects. The
 * other reads element text as long, double, date and time, and builds an escaped attribute. The
 * strings have no whitespace between tags, so child indexes land on elements rather than text
 * nodes.
 */
package obvatia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Time;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import obvatia.bl.billing.StopRouteTransactionXML;

/**
 * The route assistant's messages as the server reads them back: blocks by name, element values and
 * the attributes of a stop transaction.
 */
class XMLHelperTest {

	/**
	 * The arrival time has no colon ('0930') while the departure time has seconds ('09:45:30'), so
	 * both time forms are read.
	 */
	private static final String STOP_TRANSACTIONS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<Import><AllStopTransData StopID=\"77\"><Trans>"
			+ "<Transaction ID=\"3\" StopID=\"77\" ArrivalTime=\"0930\" TMinutes=\"12\" ReasonID=\"5\"/>"
			+ "<Transaction ID=\"4\" StopID=\"77\" DepartTime=\"09:45:30\" VisitMinutes=\"15\"/>"
			+ "</Trans></AllStopTransData></Import>";

	@Test
	void stopTransactionsAreReadFromTheirAttributes() throws Exception {
		NodeList blocks = XMLHelper.parseArgs(STOP_TRANSACTIONS, "AllStopTransData", "UTF-8");
		assertEquals(1, blocks.getLength());
		// StopID is the only attribute of AllStopTransData, so item(0) is it.
		assertEquals("77", blocks.item(0).getAttributes().item(0).getNodeValue());

		// Goes from AllStopTransData to Trans and then to its two Transaction children.
		NodeList transactions = blocks.item(0).getChildNodes().item(0).getChildNodes();
		StopRouteTransactionXML arrived = XMLHelper.getStopTransactionXML(transactions.item(0), false, true, false);
		assertEquals(3, arrived.getID());
		assertEquals(77, arrived.getStopID());
		// The TMinutes attribute is read as the travel minutes.
		assertEquals(12, arrived.getTravelMinutes());
		assertEquals(5, arrived.getReasonCode().getID());
		// '0930' comes back as 09:30:00.
		assertEquals(Time.valueOf("09:30:00"), XMLHelper.getTimeValue(arrived.getArrivalTime()));

		StopRouteTransactionXML departed = XMLHelper.getStopTransactionXML(transactions.item(1), false, true, false);
		assertEquals(15, departed.getVisitMinutes());
		assertEquals(Time.valueOf("09:45:30"), XMLHelper.getTimeValue(departed.getDepartureTime()));
	}

	@Test
	void elementValuesAcceptTheDevicesFormats() throws Exception {
		// Passes a null encoding here, where the first test passes UTF-8.
		NodeList route = XMLHelper.parseArgs("<Route><ID>12</ID><StartMileage>1234,5</StartMileage>"
				+ "<Date>20240229</Date><EndTime/></Route>", "Route", null);
		NodeList values = route.item(0).getChildNodes();
		Node id = values.item(0);
		assertEquals(12, XMLHelper.getLongValue(id));
		// The comma decimal 1234,5 is read as 1234.5.
		assertEquals(1234.5, XMLHelper.getDoubleValueNoLocalePDA(values.item(1)), 0.0001);
		// 20240229 is read as year, month and day, giving 29 February 2024.
		assertEquals(java.sql.Date.valueOf("2024-02-29"), XMLHelper.getDateValue(values.item(2)));
		// An empty element gives null, not midnight.
		assertNull(XMLHelper.getTimeValue(values.item(3)));
		// Produces a leading space, the name and the quoted value, with & escaped as &amp;.
		assertEquals(" Name=\"a&amp;b\"", XMLHelper.getNameValue("Name", "a&b"));
	}
}
