package obvatia.dal.uhf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import obvatia.bl.session.AppServer;
import obvatia.bl.uhf.UhfReaderModel;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The model of a UHF reader found by the maker's and model numbers that the reader reports (H2, Oracle mode): unknown
 * numbers find none, or give a new brand and model named by the numbers, which the same numbers then find.
 */
class PDUhfReaderModelTest {

	@Test
	void aReadersModelIsFoundOrCreatedByItsNumbers() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:uhfreadermodel;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDUhfReaderModel pd = new PDUhfReaderModel();
				assertNull(pd.getUniqueUhfReaderModel(25882, 2001002, false));
				UhfReaderModel created = pd.getUniqueUhfReaderModel(25882, 2001002, true);
				assertEquals("25882 2001002", created.getUhfBrand().getName() + " " + created.getName());
				UhfReaderModel found = pd.getUniqueUhfReaderModel(25882, 2001002, false);
				assertEquals(created.getID(), found.getID());
				assertEquals(created.getID() + 1, pd.getUniqueUhfReaderModel(25882, 2001003, true).getID());
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}
}
