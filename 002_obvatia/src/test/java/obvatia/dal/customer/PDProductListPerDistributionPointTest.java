/*
 * Seeds two products with count sequences 1 and 2 at distribution point 100, and the same at point
 * 101. It then shifts sequences through
 * PDProductListPerDistributionPoint.changeCountSequenceForDistribPoint, with a session holding
 * user profile 1 and a transaction on the same connection. SqlHelper.value reads each point's
 * sequences back as one string, with the point ID as the query parameter.
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.LinenAssist.PrdU;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The count sequence of the products at a distribution point (H2, Oracle mode): moving the sequences of one point
 * leaves those of every other point as they are.
 */
class PDProductListPerDistributionPointTest {

	@Test
	void shiftingSequencesMovesOnlyThoseOfTheOwnPoint() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:countsequence;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				// products at sequence 1 and 2 at point 100, and the same at point 101
				stmt.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, COUNTSEQUENCE) values (1, 100, 1)");
				stmt.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, COUNTSEQUENCE) values (2, 100, 2)");
				stmt.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, COUNTSEQUENCE) values (3, 101, 1)");
				stmt.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, COUNTSEQUENCE) values (4, 101, 2)");
			}
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(1));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PrdU product = new PrdU();
				product.setI(2);
				// point 100's products from sequence 2 on move one up
				new PDProductListPerDistributionPoint().changeCountSequenceForDistribPoint(new PrdU[] { product }, 2, true);
				// LISTAGG in ID order turns a point's sequences into a string such as "1,2"; the
				// point ID is bound to the placeholder.
				String sequences = "select LISTAGG(COUNTSEQUENCE, ',') within group (order by PRODUCTLISTPERDISTRIBPOINT_ID) "
						+ "from PRODUCTLISTPERDISTRIBPOINT where DISTRIBUTIONPOINT_ID = ?";
				// Point 100 now reads 1,4: row 1 keeps sequence 1, and row 2, which sat at the
				// starting sequence 2, ends at 4.
				assertEquals("1,4", SqlHelper.value(sequences, 100L));
				// Point 101 still reads 1,2, even though its row 4 has the same sequence 2 that
				// was shifted at point 100.
				assertEquals("1,2", SqlHelper.value(sequences, 101L));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}
}
