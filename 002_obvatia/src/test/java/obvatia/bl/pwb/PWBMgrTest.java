package obvatia.bl.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Date;
import java.util.ArrayList;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.FinishingMethod;

/**
 * A resident of a care home (a client of the private laundry) at the application server, through ProxyAppServer as the
 * client maintenance form calls it: created with its room, read back with the room's number, stored under a new name;
 * the finishing methods that a client keeps to, alone or among the customer's clients.
 */
class PWBMgrTest {

	@TempDir
	static Path install;

	/** the server starts once in a JVM, so the tests share it */
	private static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "pwbtest",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID) values (6, 600, 'Care home', 1, 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, STANDARDPACKAMOUNT, ACTIVE, DELNOTETOEMAIL, BULKDELIVERIESDEPT, "
						+ "EXCLUDEFROMBULKDELIVERY) values (10, 6, 1, 'N', 'Y', 'N', 'N', 'N')",
				"insert into DEPARTMENTROOM (DEPARTMENTROOM_ID, DEPARTMENT_ID, ROOMNUMBER, ACTIVE) values (30, 10, '12', 'Y')",
				// client 20 of the care home keeps to finishing method 2 of product 40, which the customer has in size 50 with 1 and 2
				"insert into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME) values (20, 2, 6, 'Jones')",
				"insert into CLIENTRESIDENT (CLIENT_ID, DEPARTMENTROOM_ID, LAUNDRYSERVICESPARTICIPANT) values (20, 30, 'Y')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (40, 'SHIRT')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (1, 'FOLD'), (2, 'HANG')",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (40, 1), (40, 2)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
						+ "DATEACTIVE, DATEINACTIVE) values (60, 6, 40, 50, 1, DATE '2000-01-01', DATE '2999-12-31'), "
						+ "(61, 6, 40, 50, 2, DATE '2000-01-01', DATE '2999-12-31')",
				"insert into CLIENTPRODFINISHINGMETHOD (CLIENT_ID, PRODUCT_ID, FINISHINGMETHOD_ID) values (20, 40, 2)");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void aResidentOfACareHomeIsStoredAndReadAsItsClient() throws Exception {
		ClientResident resident = new ClientResident();
		resident.setCustomer(new Customer(6));
		resident.setClientNumber(1);
		resident.setName("Smith");
		resident.setFirstName("Anna");
		resident.setDepartmentRoom(new DepartmentRoom(30));
		resident.setDateActive(Date.valueOf("2026-01-01"));
		resident.setBillingInfo(new ClientBillingInfo(-1L));
		long id = server.proxy.getPWBMgr().genericCreate(resident);
		ClientResident read = (ClientResident) server.proxy.getPWBMgr().getClient(id);
		assertEquals("Smith Anna 12", read.getName() + " " + read.getFirstName() + " " + read.getDepartmentRoom().getRoomNumber());

		read.setName("Smith-Jones");
		server.proxy.getPWBMgr().updateClient(read);
		assertEquals("Smith-Jones", ((ClientResident) server.proxy.getPWBMgr().getClient(id)).getName());
	}

	@Test
	void aClientsFinishingMethodsAreThoseItKeepsTo() throws Exception {
		ArrayList<FinishingMethod> fms = server.proxy.getPWBMgr().getFinishingMethodsForClient(20, 40, 50);
		assertEquals("2", fms.stream().map(fm -> String.valueOf(fm.getID())).collect(Collectors.joining(",")));
		fms = server.proxy.getPWBMgr().getFinishingMethodsForClientFilter(6, 40, -1, -1);
		assertEquals("2", fms.stream().map(fm -> String.valueOf(fm.getID())).collect(Collectors.joining(",")));
	}

}
