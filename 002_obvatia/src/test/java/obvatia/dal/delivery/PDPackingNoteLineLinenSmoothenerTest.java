package obvatia.dal.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.dto.delivery.DTOLinenSmoothenerQuantities;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.dto.delivery.DTOPackingNoteAssembler;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The linen smoothener cuts the pre-packing notes of one product and size down to the linen that
 * is available (H2, Oracle mode): only the lines of notes with a reduce factor give way. A packing
 * note keeps its totals, its loan return date and its reduce factor, which the delivery note and linen smoothener grids show.
 * Consignment notes and truck reloads read back as stored, and a cancelled note loses the scanned content of its container lines.
 */
class PDPackingNoteLineLinenSmoothenerTest {

	private interface Check {
		void run(Connection con, PDPackingNoteLine pd) throws Exception;
	}

	/** notes 1 and 3 have a reduce factor, note 2 has none; product 5, size 6 */
	private void withNotes(String db, Check check) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:" + db + ";MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into PACKINGNOTE (PACKINGNOTE_ID, REDUCEFACTOR) values (1, 1)");
				stmt.execute("insert into PACKINGNOTE (PACKINGNOTE_ID, REDUCEFACTOR) values (2, 0)");
				stmt.execute("insert into PACKINGNOTE (PACKINGNOTE_ID, REDUCEFACTOR) values (3, 2)");
				stmt.execute("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, TOBEDELIVEREDAMOUNT) values (11, 1, 5, 6, 10)");
				stmt.execute("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, TOBEDELIVEREDAMOUNT) values (12, 2, 5, 6, 7)");
				stmt.execute("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, TOBEDELIVEREDAMOUNT) values (13, 3, 5, 6, 5)");
			}
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			session.setCurrentLanguage(new Language(1));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				check.run(con, new PDPackingNoteLine());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	private static String amounts(Connection con) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select TOBEDELIVEREDAMOUNT, nvl(REDUCEQUANTITY, 0) from PACKINGNOTELINE order by PACKINGNOTELINE_ID")) {
			while (rs.next())
				sb.append(rs.getInt(1)).append('/').append(rs.getInt(2)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	void shortageIsSpreadOverTheReducibleLinesInProportion() throws Exception {
		withNotes("linensmoothener", (con, pd) -> {
			ArrayList<Long> notes = new ArrayList<Long>(Arrays.asList(1L, 2L, 3L));
			ArrayList<?> rows = new ArrayList<Object>(pd.getReduceQuantitiesForLinenSmoothener(notes, null));
			assertEquals(1, rows.size());
			DTOLinenSmoothenerQuantities row = (DTOLinenSmoothenerQuantities) rows.get(0);
			assertEquals(5, row.getProductID());
			assertEquals(22.0, row.getQtyToDeliver());
			assertEquals(7, row.getQtyNotReducible());

			// 22 to deliver, 18 available: 4 short over 10 + 5 reducible, 2.67 and 1.33 -> 2 and 1,
			// the piece left goes to the larger line
			row.setQtyAvailable(18);
			pd.reduceQuantitiesForLinenSmoothener(notes, row);
			assertEquals("7/3 7/0 4/1", amounts(con));
		});
	}

	@Test
	void linesOfNotesWithoutReduceFactorKeepTheirAmountWhenLessIsAvailable() throws Exception {
		withNotes("linensmoothenercap", (con, pd) -> {
			ArrayList<Long> notes = new ArrayList<Long>(Arrays.asList(1L, 2L, 3L));
			DTOLinenSmoothenerQuantities row = new DTOLinenSmoothenerQuantities();
			row.setProductID(5);
			row.setSizeDefinitionID(6);
			row.setQtyAvailable(3);
			pd.reduceQuantitiesForLinenSmoothener(notes, row);
			assertEquals("0/10 7/0 0/5", amounts(con));
		});
	}

	@Test
	void noteKeepsItsTotalsAndLoanReturnDateForTheGrid() throws Exception {
		withNotes("packingnotetotals", (con, pd) -> {
			try (Statement stmt = con.createStatement()) {
				stmt.execute("delete from PACKINGNOTE"); // the note gets the first ID of the sequence
			}
			PDPackingNote pdNote = new PDPackingNote();
			PackingNote pn = new PackingNote();
			pn.setNoteNumber(77);
			pn.setDeliveryDate(Date.valueOf("2026-03-02"));
			// the special order's loan is returned a week after its delivery
			pn.setReturnDateLoan(Date.valueOf("2026-03-09"));
			// a pre-packing note of a customer with reduce factor B
			pn.setReduceFactor(2);
			pn.setAllPackingNoteLines(new ArrayList<PackingNoteLine>());
			pdNote.create(pn);
			// the delivery note processing loads the note, prices it and stores it
			PackingNote priced = new PackingNote(pn.getID());
			pdNote.load(priced);
			priced.setTotalAmount(121.0);
			priced.setTotalAmountExcludingVat(100.0);
			pdNote.store(priced);

			PackingNote read = new PackingNote(pn.getID());
			pdNote.load(read);
			DTOPackingNote row = DTOPackingNoteAssembler.createDTOPackingNote(read, 1);
			assertEquals(Date.valueOf("2026-03-09"), row.getReturnDateLoan());
			assertEquals(100.0, row.getTotalAmountExcludingVat());
			assertEquals(2, row.getReduceFactor());
		});
	}

	@Test
	void consignmentNotesAndTruckReloadsAreReadColumnForColumn() throws Exception {
		withNotes("consignmenttruck", (con, pd) -> {
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into CONSIGNMENTNOTE (CONSIGNMENTNOTE_ID, CONSIGNMENTNOTENUMBER, BUSINESSUNIT_ID, CUSTOMER_LINK_ID, DELIVERYDATE, "
						+ "YEAR, WEEK, DAYNUMBER, ROUTE_ID, STOPNUMBER, STATUS, EMAILSTATUS, EDISTATUS) "
						+ "values (1, 55, 1, 6, DATE '2026-03-02', 2026, 10, 1, 7, 3, 1, 0, '0')");
				stmt.execute("insert into TRUCKRELOAD (TRUCKRELOAD_ID, TRUCK_ID, PRODUCT_ID, SIZEDEFINITION_ID, STANDARDQTYINTRUCK) values (1, 8, 5, 6, 40)");
			}
			obvatia.bl.delivery.ConsignmentNote note = (obvatia.bl.delivery.ConsignmentNote) new PDConsignmentNote().getCollection(null).get(0);
			assertEquals(7, note.getRoute().getID());
			assertEquals(3, note.getStopNumber());
			obvatia.bl.delivery.TruckReload reload = (obvatia.bl.delivery.TruckReload) new PDTruckReload().getCollection(null).get(0);
			assertEquals(40, reload.getStandardQtyInTruck());
		});
	}

	@Test
	void cancellingANoteDeletesTheDeliveryScannedContentOfItsContainerLines() throws Exception {
		withNotes("cancelnotecontent", (con, pd) -> {
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID) values (21, 3)");
				stmt.execute("insert into PACKINGNOTECONTAINERCONTENT (PACKINGNOTECONTAINER_ID, UNIQUEITEM_LINK_ID) values (21, 31)");
				stmt.execute("insert into DELIVERYSCAN (PACKINGNOTE_ID, UNIQUEITEM_LINK_ID) values (3, 31)");
			}
			new PDPackingNoteContainer().deletePNContainerDSForCancelPackingNote(3);
			try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery("select count(*) from PACKINGNOTECONTAINERCONTENT")) {
				rs.next();
				assertEquals(0, rs.getInt(1));
			}
		});
	}
}
