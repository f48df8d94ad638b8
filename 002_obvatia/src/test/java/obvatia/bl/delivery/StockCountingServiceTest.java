package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.product.WebOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.spring.DependencyInjector;
import obvatia.dal.Transaction;
import obvatia.util.ABSUtil;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The blank internet orders of a customer's stock count schedule on the program's schema (H2,
 * Oracle mode): one open order per scheduled distribution point on a counting day, none on other
 * days, none twice, and only the web user's departments.
 */
class StockCountingServiceTest {

	@Test
	void blankOrdersForTheScheduledDistributionPointsOnCountingDays() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:stockcount;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			Date countDay = Date.valueOf(LocalDate.of(2026, 3, 2));
			Date otherDay = Date.valueOf(LocalDate.of(2026, 3, 3));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (10, 1, 5)");
				stmt.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (11, 1, 6)");
				stmt.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (100, 10)");
				stmt.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (101, 11)");
				stmt.execute("insert into STOCKCOUNTSCHEDULE (STOCKCOUNTSCHEDULE_ID, CUSTOMER_ID) values (7, 1)");
				stmt.execute("insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, DISTRIBUTIONPOINT_ID, STOCKCOUNTSCHEDULE_ID) values (1, 100, 7)");
				stmt.execute("insert into STOCKCOUNTSCHEDULEDIST (STOCKCOUNTSCHEDULEDIST_ID, DISTRIBUTIONPOINT_ID, STOCKCOUNTSCHEDULE_ID) values (2, 101, 7)");
				stmt.execute("insert into STOCKCOUNTSCHEDULEDAY (STOCKCOUNTSCHEDULE_ID, DAY_ID) values (7, " + ABSUtil.getABSDayOfWeek(countDay) + ")");
				// web user 3 sees department 5 only
				stmt.execute("insert into WEBUSERCUSTOMER (WEBUSERCUSTOMER_ID, CUSTOMER_ID, WEBUSER_ID) values (30, 1, 3)");
				stmt.execute("insert into WEBUSERDEPARTMENT (DEPARTMENT_ID, WEBUSERCUSTOMER_ID) values (10, 30)");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				StockCountingService service = new StockCountingService();
				service.generateInternetOrders(new ArrayList<Date>(Arrays.asList(countDay, otherDay)), 1, -1, 1, 1, 3);
				assertEquals("100@" + countDay, orders(con));

				service.generateInternetOrders(new ArrayList<Date>(Arrays.asList(countDay, otherDay)), 1, 7, 1, 1, -1);
				assertEquals("100@" + countDay + ",101@" + countDay, orders(con));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}

	private static String orders(Connection con) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select DISTRIBUTIONPOINT_LINK_ID, ORDERDATE, STATUS from INTERNETORDER "
						+ "order by DISTRIBUTIONPOINT_LINK_ID, ORDERDATE")) {
			while (rs.next()) {
				assertEquals(StockCountingService.ORDER_OPEN, rs.getInt(3));
				sb.append(sb.length() == 0 ? "" : ",").append(rs.getLong(1)).append("@").append(rs.getDate(2));
			}
		}
		return sb.toString();
	}

	@Test
	void webOrderLinesOfADistributionPointComeFromItsProductListOnce() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:weborders;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (10, 1, 5)");
				stmt.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (100, 10)");
				stmt.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
						+ "FINISHINGMETHOD_ID) values (22, 100, 3, 4, 12)");
				stmt.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
						+ "FINISHINGMETHOD_ID) values (23, 100, 5, 4, 12)");
			}
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			Main.setApplicationContext(ctx);
			ctx.refresh();
			ctx.getBean(DependencyInjector.class).postInjectCyclicDependencies();
			new AppServer("localhost", 0, 0, null, false);
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(1));
			session.setCurrentLanguage(new Language(1));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				StockCountingMgr mgr = ctx.getBean(StockCountingMgr.class);
				long day = Date.valueOf("2027-01-04").getTime();
				// web user 9 opens the order of the 4th for distribution point 100: a line per product of its list
				ArrayList<WebOrderLine> lines = mgr.getAllWebOrdersLinesForDistributionPoint(1, 100, 0, null, day, 9, 1, true, true);
				assertEquals(2, lines.size());
				lines = mgr.getAllWebOrdersLinesForDistributionPoint(1, 100, 0, null, day, 9, 1, true, true);
				assertEquals(2, lines.size());
				long orderID = mgr.getWebOrderIDForDeliveryDate(1, 9, day);
				assertEquals(orderID, lines.get(0).getWebOrder().getID());

				lines.get(0).setQuantityOrdered(4);
				mgr.updateWebOrdersByDate(lines);
				assertEquals("4,0", quantities(con, orderID));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
				Main.setApplicationContext(null);
			}
		}
	}

	private static String quantities(Connection con, long orderID) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select QUANTITYORDERED from WEBORDERLINE where WEBORDER_ID = " + orderID + " order by PRODUCT_LINK_ID")) {
			while (rs.next()) {
				sb.append(sb.length() == 0 ? "" : ",").append(rs.getInt(1));
			}
		}
		return sb.toString();
	}
}
