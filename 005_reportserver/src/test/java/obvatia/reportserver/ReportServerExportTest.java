/*
 * Sets up once for the whole class an H2 database with the two settings tables, a config folder
 * with the server's property files, and a one-prompt report, Settings.xml. It then starts the
 * report server without a window and connects PrintingEngineManager to it over RMI. Each test
 * exports a PDF of the report through the export helper into exportDir, filtered by PARAM_CODE.
 * The tests check the returned path and page count, an empty result when no row matches or the
 * file name leaves the folder, and that getReportData and deleteFile leave a file outside the
 * export folder alone. The server and database stop after the last test.
 */
package obvatia.reportserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.ABSFolders;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Locale;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the report server without a window on an H2 database and without a licence (its licence
 * check refuses, and it serves on without the licensed modules), then asks it over RMI, as the
 * application server does, to export reports into a folder.
 */
class ReportServerExportTest {

	@TempDir
	static Path dir;

	private static Server h2;
	private static Path exportDir;

	@BeforeAll
	static void startReportServer() throws Exception {
		// Three free ports are picked: database, RMI, and the HTTP port written into the
		// properties file.
		int dbPort = freePort();
		int rmiPort = freePort();
		// -ifNotExists lets the first connection create the RS database under dir/db.
		h2 = Server.createTcpServer("-tcpPort", "" + dbPort, "-baseDir", dir.resolve("db").toString(), "-ifNotExists").start();
		String url = "jdbc:oracle:thin:@localhost:" + dbPort + ":RS";
		Class.forName("oracle.jdbc.OracleDriver");
		try (Connection con = DriverManager.getConnection(url, "ABS", "abs"); Statement st = con.createStatement()) {
			st.execute("create table DATABASESETTINGS (CODE varchar(20), LOCALE varchar(10), LOGDBSESSIONAPPSERV char(1),"
					+ " LOGDBSESSIONREPSERV char(1), LOGSTACKTRACEAPPSERV char(1), LOGSTACKTRACEREPSERV char(1))");
			// The MAIN row is what the report finds for PARAM_CODE = 'MAIN'; the first test looks
			// for "MAIN;en_US" in the PDF.
			st.execute("insert into DATABASESETTINGS values ('MAIN', 'en_US', 'N', 'N', 'N', 'N')");
			st.execute("create table GLOBALSETTING (NAME varchar(40), TYPEOFVALUE char(1), STRINGVALUE varchar(200),"
					+ " NUMBERVALUE number, BOOLEANVALUE char(1))");
			// ONLINELICENSE is stored as boolean 'N', and the first test expects the enterprise
			// and SNMP modules to be off.
			st.execute("insert into GLOBALSETTING values ('ONLINELICENSE', 'B', null, null, 'N')");
		}

		ABSFolders folders = new ABSFolders();
		folders.initFolderSettings();
		// The second call points the folders at the temporary directory, so getConfigFolder below
		// lies inside it.
		folders.initFolderSettings(dir.toString());
		Path config = Path.of(folders.getConfigFolder());
		Path reports = dir.resolve("reports");
		Files.createDirectories(config);
		Files.createDirectories(reports.resolve("STANDARD"));
		exportDir = Files.createDirectories(dir.resolve("export"));
		// Backslashes become '/' because Properties reads a backslash as an escape, which would
		// spoil a Windows path.
		Files.writeString(config.resolve("ReportServer.properties"), "ReportsPath=" + reports.toString().replace('\\', '/')
				+ "\nNSReportServerHost=localhost\nNSReportServerRMIPort=" + rmiPort + "\nNSReportServerHTTPPort=" + freePort() + "\n");
		Files.writeString(config.resolve("crystalclear.properties"), "oracle.driver=oracle.jdbc.OracleDriver\noracle.url=" + url
				+ "\noracle.properties=user=ABS&password=abs\n");
		Files.writeString(config.resolve("datasources.xml"), "<DataSources><DataSource name=\"pdsora7.dll\"/></DataSources>");
		Files.writeString(reports.resolve("STANDARD/Settings.xml"), "<Report title=\"Settings\"><Prompt name=\"PARAM_CODE\"/>"
				+ "<Sql>select CODE, LOCALE from DATABASESETTINGS where CODE = {?PARAM_CODE}</Sql></Report>");

		// Starts the server without a window on the temporary installation folder; it reads the
		// files written above.
		MainReportServer.mainFunction(new String[] { "-I", dir.toString(), "-NoGui" }, null);
		// The manager must know the host and RMI port before connectReportServer.
		PrintingEngineManager.getInstance().setReportServerName("localhost");
		PrintingEngineManager.getInstance().setReportServerRMIport(rmiPort);
		PrintingEngineManager.getInstance().connectReportServer();
	}

	@AfterAll
	static void stop() throws Exception {
		// Guarded in case startup failed before the server instance existed.
		if (MainReportServer.getInstance() != null) {
			MainReportServer.getInstance().stopServer();
		}
		h2.stop();
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Per the tests, the result holds the exported path at index 0 and the page count at index 1,
	 * and it is empty when nothing was exported.
	 */
	private static ArrayList export(String code, String fileName) throws Exception {
		ReportEngineNew ren = new ReportEngineNew("Settings.rpt");
		ren.setParameter("{?PARAM_CODE}", code);
		ren.setFileNameForExport(fileName);
		ren.setPdfExportPath(exportDir.toString());
		ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(1L, 4, 1));
		return PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, "TEST", Locale.US, "PDF", null, 2);
	}

	@Test
	void exportsTheReportIntoTheNamedFileWithoutLicence() throws Exception {
		assertFalse(MainReportServer.getInstance().isEnterpriseModeEnabled());
		assertFalse(MainReportServer.getInstance().isSnmpModuleEnabled());

		ArrayList result = export("MAIN", "settings");

		File file = exportDir.resolve("settings.pdf").toFile();
		// Both sides go through File.getPath, so the separators match whatever form the server
		// returns.
		assertEquals(file.getPath(), new File((String) result.get(0)).getPath());
		assertEquals(1, result.get(1));
		// ISO_8859_1 maps each byte to one char, so the PDF bytes can be searched as text without
		// decoding errors.
		String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.startsWith("%PDF") && pdf.contains("MAIN;en_US"), pdf);
	}

	@Test
	void exportsNothingWhenTheReportFindsNoRecord() throws Exception {
		// No DATABASESETTINGS row has code NONE, so the report has no record, the result is empty
		// and no file is written.
		assertTrue(export("NONE", "empty").isEmpty());
		assertFalse(exportDir.resolve("empty.pdf").toFile().exists());
	}

	@Test
	void handsOutAndDeletesTheFilesOfAnExportFolderOnly() throws Exception {
		String exported = (String) export("MAIN", "handed").get(0);
		Path kept = Files.writeString(dir.resolve("kept.txt"), "kept");
		assertTrue(MainReportServer.getInstance().getReportData(exported).startsWith("%PDF"));
		// A file outside the export folder gives an empty string, and the deleteFile call below
		// leaves it in place.
		assertEquals("", MainReportServer.getInstance().getReportData(kept.toString()));
		MainReportServer.getInstance().deleteFile(kept.toString());
		assertTrue(kept.toFile().exists());
		MainReportServer.getInstance().deleteFile(exported);
		assertFalse(new File(exported).exists());
	}

	@Test
	void refusesAFileNameOutsideTheExportFolder() throws Exception {
		// "../escaped" would land as dir/escaped.pdf, one level above exportDir; the test checks
		// that nothing is written there.
		assertTrue(export("MAIN", "../escaped").isEmpty());
		assertFalse(dir.resolve("escaped.pdf").toFile().exists());
	}
}
