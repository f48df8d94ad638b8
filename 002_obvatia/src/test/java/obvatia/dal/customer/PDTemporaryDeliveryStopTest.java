package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The stops for rent of a delivery line on a date (H2, Oracle mode): a weekly stop over the year end holds in the
 * weeks of the new year up to its end week.
 */
class PDTemporaryDeliveryStopTest {

	@Test
	void weeklyStopOverTheYearEndHoldsInJanuary() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:tempdelstop;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (10, 7)");
				stmt.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (100, 10)");
				stmt.execute("insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID) values (1000, 100)");
				stmt.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
						+ "FINISHINGMETHOD_ID) values (1, 100, 5, 6, 7)");
				stmt.execute("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DATEACTIVE, "
						+ "DATEINACTIVE) values (11, 1000, 1, DATE '2025-01-01', DATE '2099-12-31')");
				// no rent from week 50 to week 2
				stmt.execute("insert into TEMPORARYDELIVERYSTOP (TEMPORARYDELIVERYSTOP_ID, STANDARDDELIVERYLINE_ID, TEMPORARYSTOPSTARTWEEK, "
						+ "TEMPORARYSTOPENDWEEK, TEMPSTOPRENTFORWEEK, TEMPSTOPRENTFORYEARWEEK, TEMPSTOPRENTFORDATE) values (50, 11, 50, 2, 'Y', 'N', 'N')");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				// a Wednesday of week 2
				assertTrue(new PDTemporaryDeliveryStop().hasTempDelStopForRent(7, 5, 6, 7, 100, Date.valueOf("2026-01-07")));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}
}
