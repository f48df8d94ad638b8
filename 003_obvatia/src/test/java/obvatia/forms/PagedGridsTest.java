package obvatia.forms;

import static obvatia.forms.LastGridColumnsTest.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.swing.JABSTablePanel;

/**
 * Grids that load a page at a time, opened from their menu items in a clerk's client, show their stored row's values
 * in the columns they show.
 */
class PagedGridsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "pagedgrids",
				"insert into ADDRESS (ADDRESS_ID, STREET, ZIPCODE, CITY) values (31, 'Main Street 1', '1000', 'Springfield')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, PHONENO, VISITADDRESS_ID, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID, "
						+ "ACTIVE, CURRENCY_ID, COUNTRY_ID) values (8, 810, 'Clinic West', 'CLINIC', '555-0100', 31, 1, 1, 'Y', 1, 1)",
				// a stock room serving the business unit, with its delivery address as the stock room form saves it, and a new shipment list of it
				"insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, MANAGEDBYBU_ID, DELIVERYADDRESS_ID, REGISTERPICKINGFROMSTOCK, REGISTERPICKINGFORWORKORDER, "
						+ "REGISTERPICKINGFORGENERALPOOL, REGISTERPICKINGFORCUSTOMERPOOL, REGISTERPICKINGFORSALESNOTE, REGISTERPICKINGFORSTOCKDELIVER, "
						+ "REGISTERPICKINGFORMOUNTING) values (900, 'CENTRAL', 'Central stock', 1, 31, 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into STOCKROOMSSERVICINGBU (STOCKROOM_ID, BUSINESSUNIT_ID, PRIORITY) values (900, 1, 1)",
				"insert into SHIPMENTLIST (SHIPMENTLIST_ID, SHIPMENTLISTNUMBER, SUPPLYINGSTOCKROOM_ID, STATUS_ID, SHIPTOBUSINESSUNIT_ID) values (70, 4, 900, 2001, 1)");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** The customer grid shows the zip code and city of the customer's visit address. */
	@Test
	void customerGridShowsTheVisitAddress() throws Exception {
		FormDriver.fromMenu(server, install, "Customer",
				form -> assertEquals("810|CLINIC|Clinic West|1000|Springfield|555-0100|", shown((JABSTablePanel) form, 0)));
	}

	/** The shipment list status control lists the new shipment list of the stock room it chose, with its number, business unit and status. */
	@Test
	void shipmentListGridShowsItsRow() throws Exception {
		FormDriver.fromMenu(server, install, "ShipmentListStatusControl", form -> assertEquals("4|Main business unit|New|",
				shown(DataEntryDriver.field(DataEntryDriver.field(form, "presentation"), "newWOTable"), 0)));
	}
}
