package obvatia.bl.pwb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;

/**
 * A resident of a care home (a client of the private laundry) at the application server, through ProxyAppServer as the
 * client maintenance form calls it: created with its room, read back with the room's number, stored under a new name.
 */
class PWBMgrTest {

	@TempDir
	static Path install;

	@Test
	void aResidentOfACareHomeIsStoredAndReadAsItsClient() throws Exception {
		try (StartedServer server = new StartedServer(install, "pwbtest",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID) values (6, 600, 'Care home', 1, 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, STANDARDPACKAMOUNT, ACTIVE, DELNOTETOEMAIL, BULKDELIVERIESDEPT, "
						+ "EXCLUDEFROMBULKDELIVERY) values (10, 6, 1, 'N', 'Y', 'N', 'N', 'N')",
				"insert into DEPARTMENTROOM (DEPARTMENTROOM_ID, DEPARTMENT_ID, ROOMNUMBER, ACTIVE) values (30, 10, '12', 'Y')")) {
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
	}
}
