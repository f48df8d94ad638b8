package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.StartedServer;
import obvatia.bl.billing.RouteControl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The order forms of a route control's stops, through the started server as the route status control screens print them. */
class CustomerOrderFormTest {

	/**
	 * The ASCII order form of a route control: one line per product of the active product list of
	 * each stop whose customer orders by form, into the plant's CSV folder; with stops chosen, only theirs.
	 */
	@Test
	void asciiOrderFormListsTheProductsOfTheOrderFormStops(@TempDir Path install) throws Exception {
		Path folder = install.resolve("orderforms");
		String[] rows = { "merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('EXPDIRCSV', 1, 'LOGIN', '"
				+ folder.toString().replace("'", "''") + "', 'S')",
				"insert into COMMUNICATIONMETHOD (COMMUNICATIONMETHOD_ID, CODE) values (2, 'PHONE')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, COMMUNICATIONMETHOD_ID) values (7, 7, 'North', 1)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, COMMUNICATIONMETHOD_ID) values (8, 8, 'South', 2)",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, COMMUNICATIONMETHOD_ID) values (9, 9, 'East', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (5, 'SHEET')", "insert into PRODUCT (PRODUCT_ID, CODE) values (6, 'TOWEL')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (1, 7, 6)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (2, 7, 5)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEINACTIVE) values (3, 7, 5, DATE '2020-01-01')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (4, 8, 5)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (5, 9, 5)",
				"insert into ROUTE (ROUTE_ID, ROUTENUMBER) values (3, 30)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, PLANT_ID) values (31, 3, DATE '2026-03-02', 1)",
				"insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS) values (1, 2, 31, 7, 0)",
				"insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS) values (2, 1, 31, 8, 0)",
				"insert into STOP (STOP_ID, STOPNUMBER, ROUTECONTROL_ID, CUSTOMER_LINK_ID, STATUS) values (3, 3, 31, 9, 0)" };
		try (StartedServer server = new StartedServer(install, "orderform", rows)) {
			ICustomerMgr mgr = server.proxy.getCustomerMgr();
			mgr.printASCIIOrderForm(new ArrayList<>(List.of(new RouteControl(31))));
			assertEquals(List.of("ROUTENUMBER;DRIVINGDATE;STOPNUMBER;CUSTOMERNUMBER;CUSTOMERNAME;PRODUCTCODE;SIZECODE", "30;2026-03-02;2;7;North;SHEET;",
					"30;2026-03-02;2;7;North;TOWEL;", "30;2026-03-02;3;9;East;SHEET;"), orderForm(folder));
			mgr.printASCIIOrderForm(new RouteControl(31), new ArrayList<>(List.of(3L)));
			assertEquals(List.of("ROUTENUMBER;DRIVINGDATE;STOPNUMBER;CUSTOMERNUMBER;CUSTOMERNAME;PRODUCTCODE;SIZECODE", "30;2026-03-02;3;9;East;SHEET;"),
					orderForm(folder));
			// the XML order form: the same lines as the print job of the printer named, nothing without order form stops
			assertEquals(false, mgr.printXMLOrderForm(new RouteControl(31), "PRN1", new ArrayList<>(List.of(2L))));
			assertEquals(true, mgr.printXMLOrderForm(new RouteControl(31), "PRN1", new ArrayList<>(List.of(3L))));
			assertEquals(List.of("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<OrderForm printer=\"PRN1\">", "  <Line routeNumber=\"30\" "
					+ "drivingDate=\"2026-03-02\" stopNumber=\"3\" customerNumber=\"9\" customerName=\"East\" productCode=\"SHEET\" sizeCode=\"\"/>",
					"</OrderForm>"), orderForm(folder));
		}
	}

	/** the lines of the order form file in the folder, which is then emptied */
	private static List<String> orderForm(Path folder) throws Exception {
		List<Path> files;
		try (Stream<Path> list = Files.list(folder)) {
			files = list.collect(Collectors.toList());
		}
		assertEquals(1, files.size());
		List<String> lines = Files.readAllLines(files.get(0));
		Files.delete(files.get(0));
		return lines;
	}
}
