package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.Main;
import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;

/** The forecast of the garments without inscan that moving sort batch contents shifts, on a started server (it reads a plant setting). */
class SortBatchMoveForecastTest {

	@TempDir
	static Path install;

	/**
	 * Contents of two source batches of two weeks moved: each source batch gives up the forecast of its own items, and each
	 * goes to the batch of the next Monday after it, which receives that forecast.
	 */
	@Test
	void sortBatchContentsMovedFromTwoBatchesMoveTheForecastOfEachBatchOwnItems() throws Exception {
		String[] rows = { "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, INSCANBASEDFORECAST) values (5, 500, 'Hospital', 'N')",
				"insert into SORTBATCHDEFINITION (SORTBATCHDEFINITION_ID, PLANT_ID, DAY_ID, BATCHNUMBER, BYPASSSORTING, SHAREDBUFFERRAIL) "
						+ "values (30, 1, 1, 3, 'N', 'N')",
				"insert into SORTBATCH (SORTBATCH_ID, STATUS, BATCHDATE, PLANT_ID, BATCHNUMBER, DAY_ID, SHAREBUFFERRAIL, BYPASSSORTING, "
						+ "NUMBEROFGARMENTSNOINSCAN) values (20, 0, DATE '2027-01-10', 1, 3, 7, 'N', 'N', 0), (21, 0, DATE '2027-01-11', 1, 3, 1, 'N', 'N', 0), "
						+ "(22, 0, DATE '2027-01-17', 1, 4, 7, 'N', 'N', 0), (23, 0, DATE '2027-01-18', 1, 3, 1, 'N', 'N', 0)",
				"insert into SORTBATCHCONTENTS (SORTBATCHCONTENTS_ID, SORTBATCH_ID, ROUTESTOP_ID, EXPECTATIONLEVEL) values (40, 20, 50, 1), (41, 22, 50, 1)" };
		try (StartedServer server = new StartedServer(install, "movetwobatches", rows)) {
			RouteStop from = new RouteStop(50);
			from.setExpectedSortPercentage(100);
			from.setRoute(new Route(60));
			from.getRoute().setDrivingDay(new obvatia.bl.customer.Day(7));
			from.getRoute().setSortBatchDefinition(new SortBatchDefinition(30));
			RouteStop to = new RouteStop(51);
			to.setRoute(new Route(61));
			to.getRoute().setDrivingDay(new obvatia.bl.customer.Day(1));
			to.getRoute().setSortBatchDefinition(new SortBatchDefinition(30));
			to.setCustomer(new obvatia.bl.customer.Customer(5));
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(1));
			session.setBusinessUnit((BusinessUnit) server.proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(server.db, true, true));
			try {
				Main.getBean(DeliveryService.class).moveSortBatchContents(from, to, false);
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
			// forecast 100 % of the stop, corrected by the seeded 100 %: one garment a moved item
			assertEquals("20 -1, 21 1, 22 -1, 23 1", server.query("select SORTBATCH_ID, NUMBEROFGARMENTSNOINSCAN from SORTBATCH order by SORTBATCH_ID"));
		}
	}

}
