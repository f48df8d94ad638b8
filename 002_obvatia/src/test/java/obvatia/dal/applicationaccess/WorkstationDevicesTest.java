/*
 * Tests for storing and loading workstation data on a named in-memory H2 database built from the
 * classpath schema script. Each test starts a nested session carrying user profile 7, then a
 * nested transaction on the connection, and ends them in the reverse order in finally. The first
 * test stores insert-flagged readers for two workstations, reloads them, stores them again with
 * delete and update flags, and then round-trips a printer. The second creates a workstation and
 * reads its totals back through JDBC. The helpers build readers and render a reader list as
 * "configurationID:sequence" pairs.
 */
package obvatia.dal.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.dal.Transaction;
import obvatia.dal.uhf.PDWorkstationUHFReader;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The devices of a workstation that the login loads with it (H2, Oracle mode): its UHF readers in the order of their sequence
 * number and its printers, each workstation only its own; a reader flagged for deletion is gone after the store.
 */
class WorkstationDevicesTest {

	@Test
	void workstationKeepsItsReadersInSequenceAndItsPrinters() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:workstationdevices;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			// The session is started before the transaction and ended after it, so the transaction
			// is always nested inside the session.
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDWorkstationUHFReader pdReader = new PDWorkstationUHFReader();
				// Reader 30 is passed first but has sequence 2, so the expected "31:1 30:2" shows
				// that loadAll orders by sequence number and not by insertion.
				pdReader.storeAll(1, new ArrayList<WorkstationUHFReader>(Arrays.asList(reader(30, 2), reader(31, 1))));
				// Workstation 2 gets a reader of its own as a control. The later store for
				// workstation 1 must leave it untouched, which the "32:1" check confirms.
				pdReader.storeAll(2, new ArrayList<WorkstationUHFReader>(Arrays.asList(reader(32, 1))));
				ArrayList<WorkstationUHFReader> readers = pdReader.loadAll(1);
				assertEquals("31:1 30:2", readers(readers));

				// Element 0 is reader 31, the first in sequence. It is flagged for deletion, while
				// reader 30 moves to sequence 1 with an update flag, so the reload expects "30:1".
				readers.get(0).setDbFlag('D');
				readers.get(1).setSequenceNumber(1);
				readers.get(1).setDbFlag('U');
				pdReader.storeAll(1, readers);
				assertEquals("30:1", readers(pdReader.loadAll(1)));
				assertEquals("32:1", readers(pdReader.loadAll(2)));

				PDPrinterPerWorkstation pdPrinter = new PDPrinterPerWorkstation();
				PrinterPerWorkstation printer = new PrinterPerWorkstation();
				// In the source literal each backslash is doubled, so the stored name is
				// \\print\labels, and the round trip checks that the backslashes survive.
				printer.setPrinterName("\\\\print\\labels");
				printer.setDbFlag('I');
				pdPrinter.storeAll(1, new ArrayList<PrinterPerWorkstation>(Arrays.asList(printer)));
				ArrayList<PrinterPerWorkstation> printers = pdPrinter.loadAll(1);
				assertEquals(1, printers.size());
				// The name is set through setPrinterName but read back through getName.
				assertEquals("\\\\print\\labels", printers.get(0).getName());
				// No printer was stored for workstation 2, so its list must be empty and not hold
				// workstation 1's printer.
				assertEquals(0, pdPrinter.loadAll(2).size());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	/** A new workstation keeps its number of outscans to add; its day and batch totals start at 0. */
	@Test
	void newWorkstationKeepsItsOutscansToAdd() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:newworkstation;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDWorkstation pd = new PDWorkstation();
				Workstation ws = new Workstation();
				ws.setPlant(new Plant(1));
				ws.setBusinessUnit(new BusinessUnit(1));
				ws.setCode("WS9");
				ws.setAddOutscans(5);
				// The ID returned by createInfo is the only key the JDBC query has to find the new
				// row.
				long id = pd.createInfo(ws);
				try (Statement stmt = con.createStatement();
						ResultSet rs = stmt.executeQuery("select DAYTOTAL, BATCHTOTAL, ADDOUTSCANS from WORKSTATION where WORKSTATION_ID = " + id)) {
					rs.next();
					// The day and batch totals are never set on the object, yet both are expected
					// as 0 next to the 5 outscans that were set.
					assertEquals("0 0 5", rs.getLong(1) + " " + rs.getLong(2) + " " + rs.getLong(3));
				}
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	/**
	 * Only the configuration ID is set on a fresh configuration. The 'I' flag marks the reader for
	 * insertion by storeAll.
	 */
	private static WorkstationUHFReader reader(long configurationID, int sequenceNumber) {
		WorkstationUHFReader reader = new WorkstationUHFReader();
		UhfReaderConfiguration configuration = new UhfReaderConfiguration();
		configuration.setID(configurationID);
		reader.setUhfReaderConfiguration(configuration);
		reader.setSequenceNumber(sequenceNumber);
		reader.setDbFlag('I');
		return reader;
	}

	private static String readers(ArrayList<WorkstationUHFReader> readers) {
		StringBuilder sb = new StringBuilder();
		for (WorkstationUHFReader r : readers)
			sb.append(sb.length() == 0 ? "" : " ").append(r.getUhfReaderConfiguration().getID()).append(':').append(r.getSequenceNumber());
		return sb.toString();
	}
}
