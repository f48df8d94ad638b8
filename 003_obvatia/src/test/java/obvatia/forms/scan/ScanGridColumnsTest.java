/*
 * Starts a server seeded with one customer, its wearer employment, a garment item with a
 * modification and one production process buffer, then checks the rows of three scan grids. The
 * product test's helper gives each row as "header=value" text, which is compared with the expected
 * string. The garment grid is opened from its menu and given the employment on the EDT. The wearer
 * grid is built directly with a customer, and the buffer grid is opened from its menu.
 */
package obvatia.forms.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.forms.DataEntryDriver;
import obvatia.forms.FormDriver;
import obvatia.forms.product.CodeTableColumnsTest;
import obvatia.proxy.ProxyAppServer;

/**
 * The scan grids opened as their forms build them list a record with the columns they lay out: a wearer's garment with
 * its ID code, product, size, finishing method, status, stay, modification, flags, issue date, washes and repairs; a customer's wearer with its
 * department; a production process
 * buffer with its code, description, user, timestamp, plant and whether it is active.
 */
class ScanGridColumnsTest {

	/**
	 * One timestamp literal shared by every row that needs TIMESTAMP or LASTSCANDATE, so the
	 * buffer's expected Timestamp text is known in advance.
	 */
	private static final String TS = "TIMESTAMP '2026-01-05 10:00:00'";

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		// Rows are chained by their keys: item 5 belongs to employment 9 of wearer 8 of customer 6
		// through inventory 7, with product 3, size 4 and finishing method 12, which gives Work
		// shirt, XL and F in the expected row; department 23 reaches the wearer through
		// distribution point 24 and gives Ward five.
		server = new StartedServer(install, "scangridcolumns",
				"insert into PRODUCT (PRODUCT_ID, CODE, MODEL) values (3, 'P3', 'N')",
				"insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (3, 1, 'Work shirt')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (4, 'XL', 'N', 'N')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
						+ "STOCKREPLENISHMENTDEFAULT) values (12, 'F', 'Y', 'N', 'N', 'N', 'N', 'N')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (6, 600, 'Hospital', 1)",
				"insert into WEARER (WEARER_ID, WEARERNUMBER, FULLNAME, CUSTOMER_ID, SEX, DUMMYFORPOOL, WEBWEARER) values (8, 1, 'J. Doe', 6, 'M', 'N', 'N')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION) values (23, 6, 5, 'Ward five')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION) values (24, 23, 1, 'Linen room')",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (9, 8, 1, 24)",
				"insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY, "
						+ "TIMESTAMP) values (7, 9, 3, 4, 12, 2, " + TS + ")",
				// a garment of the wearer in circulation, washed 12 times, with a modification
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM, BUSINESSUNIT_ID, WASHESTOTAL, REPAIRSTOTAL, PRODUCT_ID, "
						+ "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, LASTSCANDATE, TIMESTAMP) values (5, 'A100', 20, 120, 2, 1, 12, 1, 3, 4, 12, " + TS + ", " + TS + ")",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, FREEEXTRAGARMENT, TIMESTAMP) values (5, 9, 7, 'N', " + TS + ")",
				"insert into MODIFICATION (MODIFICATION_ID, CODE, STOCKWITHSTANDARDSIZE, USEINWEBAPPLICATION) values (70, 'HEM', 'N', 'N')",
				"insert into UNIQUEITEMMODIFICATION (UNIQUEITEM_ID, MODIFICATION_ID, SEQUENCENUMBER) values (5, 70, 1)",
				"insert into PRODUCTIONPROCESSBUFFER (PRODUCTIONPROCESSBUFFER_ID, CODE, DESCRIPTION, PLANT_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (900, 'B1', 'Buffer one', 1, 'Y', 1, " + TS + ")");
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void scanGridsListTheirRowsColumns() throws Exception {
		FormDriver.fromMenu(server, install, "GarmentsPerWearer", shown -> {
			JGarmentsPerWearer garments = ((GarmentsPerWearerForm) shown).presentation;
			// Loaded through the proxy's garment manager off the EDT, then handed to the selection
			// field on the EDT.
			WearerEmployment employment = ProxyAppServer.getInstance().getGarmentMgr().genericLoad(9, WearerEmployment.class);
			FormDriver.edt(() -> {
				// The employment is set on the wearer field and wearerSelected is called in the
				// same EDT task, so the grid is loaded for that employment before its rows are
				// read.
				garments.srfWearer.setPersistentObject(employment);
				garments.wearerSelected();
			});
			// Washes and Repairs come from WASHESTOTAL 12 and REPAIRSTOTAL 1 of item 5, and the
			// modification code from its one UNIQUEITEMMODIFICATION row.
			assertEquals(List.of("ID code=A100, Product=Work shirt, Size=XL, Finishing method=F, Status=In circulation, Stay=At the customer, "
					+ "Modification=HEM, Flags=[], Issue date=null, Washes=12, Repairs=1"),
					CodeTableColumnsTest.shownRows(DataEntryDriver.field(garments, "garmentsTable")));
		});
		// the wearers of the customer in the form to make its items unique, as the in scan opens it
		assertEquals(List.of("Wearer=1, Name=J. Doe, Department=Ward five, Customer employee=null"), CodeTableColumnsTest.shownRows(DataEntryDriver.onEdt(() -> {
			// Built directly on the EDT rather than from a menu; the checked exception of the
			// customer load is wrapped unchecked so it surfaces from the EDT call.
			MakeUniqueCustomerOwnedItemsForm form = new MakeUniqueCustomerOwnedItemsForm(null, true, null);
			try {
				form.setCustomer(ProxyAppServer.getInstance().getCustomerMgr().genericLoad(6, Customer.class));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			// The grid is reached by reflection, first the form's presentation field and then its
			// wearerTable field.
			return DataEntryDriver.field(DataEntryDriver.field(form, "presentation"), "wearerTable");
		})));
		// The System user and Plant columns show names resolved from SYSTEMUSER_ID 1 and PLANT_ID
		// 1 of buffer 900.
		FormDriver.fromMenu(server, install, "ProductionProcessBuffer", shown -> assertEquals(
				List.of("Code=B1, Description=Buffer one, System user=ABSADM, Timestamp=2026-01-05 10:00:00.0, Plant=MAIN, Active=true"),
				CodeTableColumnsTest.shownRows((ProductionProcessBufferTable) shown)));
	}
}
