/*
 * Drives the billing forms end to end through the client's main frame, against a started
 * application server and a report server process, and checks the database rows and grid values the
 * forms leave behind. The static setup seeds customers, prices, charges, open debits, settings and
 * a clerk, starts both servers, writes the client's config files and logs in through the login
 * pane. The form tests then open their forms through open, which plays a menu item. All tests
 * share one database, so rows written by one test stay for the others unless that test deletes
 * them. Form work runs on the EDT through FormRobot or DataEntryDriver, while the test thread
 * polls the database for runs that finish in the background.
 */
package obvatia.forms.billing;

import static obvatia.forms.billing.FormRobot.answer;
import static obvatia.forms.billing.FormRobot.edt;
import static obvatia.forms.billing.FormRobot.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.forms.DataEntryDriver;
import obvatia.forms.FormDriver;
import obvatia.forms.MainFrame;
import obvatia.newprintingengine.JReportPreviewFrameNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSDateField;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

/**
 * The billing run from the client's main frame, as a clerk works it against a started application server: once the plant's
 * invoice settings define the seeded line types, the generate invoices form opened from its menu item invoices a customer's
 * washed delivery note, repair and miscellaneous charge with their tax and marks them invoiced, and the invoice stands in the invoices form billed to
 * the customer, whose Print invoice previews it on the report server started beside them; in the cash application form a miscellaneous debit is
 * entered by hand and a payment is applied to an open debit.
 */
class InvoiceFormsTest {

	/**
	 * The install folder, which is also the report server's working folder and the home of the
	 * client's config files; JUnit deletes it after the class.
	 */
	@TempDir
	static Path install;
	/**
	 * Database and application server, started once with the seed rows and closed after all tests;
	 * tests also insert rows directly through its db connection.
	 */
	static StartedServer server;
	/**
	 * The report server JVM, destroyed after all tests.
	 */
	static Process reports;
	/**
	 * The main frame the clerk logged into; open uses it to play menu items and to find the
	 * selected tab.
	 */
	static MainFrame frame;

	@BeforeAll
	static void start() throws Exception {
		// Seed statements, handed to StartedServer in this order.
		ArrayList<String> rows = new ArrayList<String>();
		// Customer 6 (number 600) refers to invoice frequency 2, the monthly frequency inserted
		// below; the tests look it up by number through customer().
		rows.add("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, "
				+ "INVOICEFREQUENCY_ID, ACTIVE, TAXABLE, CURRENCY_ID, COUNTRY_ID) values (6, 600, 'Hospital', 1, 1, 1, 2, 'Y', 'Y', 1, 1)");
		// The tax group HIGH below belongs to country 1, the country of the taxable customer 6.
		rows.add("update COUNTRY set DEFINETAX = 'Y' where COUNTRY_ID = 1");
		// Payment terms 9, which the invoice test expects to find again in the debtor's billing
		// info after reading the invoice back.
		rows.add("insert into PAYMENTTERMS (PAYMENTTERMS_ID, CODE, ACTIVE, DEFAULTPAYMENTTERM, NETPAYMENTDAYS, PAYMENTDISCOUNT) values (9, 'NET30', 'Y', 'N', 30, 0)");
		rows.add("insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYMENTTERMS_ID, CONSOLIDATEDINVOICE, CONSOLIDATEDREPORTINV, SENDDIRECTINVOICEBYEMAIL, "
				+ "SENDSTATEMENTBYFAX, SENDDIRECTINVOICEBYFAX, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX) values (6, 9, 'N', 'N', 'N', 'N', 'N', 'N', 'N')");
		rows.add("insert into CUSTOMERLOCKERMANAGEMENT (CUSTOMER_ID, CHARGERENT, CHARGESERVICE) values (6, 0, 0)");
		rows.add("insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (19, 'LINEN', 'Y')");
		rows.add("insert into CUSTOMERACTIVITIES (PROCESSBUSINESSUNIT_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, CUTOFFDATE, SEPARATEINVOICE, "
				+ "INCLUDENOTACTIVITYRELCHARGES) values (1, 6, 19, 1, DATE '2023-12-31', 'N', 'Y')");
		rows.add("insert into COSTCENTER (COSTCENTER_ID, CODE, CUSTOMER_ID, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (17, 'CC', 6, 'N', 'N')");
		// the plant invoices monthly
		rows.add("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, FACTORYDESCRIPTION, PRICEFREQUENCYNUMBER) "
				+ "values (2, 110, 'Monthly', 110)");
		// Ties frequency 2 to plant 1 with document type 1; the generate invoices form's frequency
		// combo is later set to the item with ID 2.
		rows.add("insert into PLANTINVOICEFREQUENCY (PLANTINVOICEFREQUENCY_ID, INVOICEFREQUENCY_ID, PLANT_ID, DOCUMENTTYPE) values (3, 2, 1, 1)");
		rows.add("insert into TAXGROUP (TAXGROUP_ID, CODE, TAXRATE, ACTIVE, COUNTRY_ID) values (8, 'HIGH', 21, 'Y', 1)");
		// Quantity 2 at price 50 gives the amount 100; tax group 8 at rate 21 makes this charge
		// the source of the tax line of 21 asserted in the invoice test.
		rows.add("insert into MISCELLANEOUSCHARGE (MISCELLANEOUSCHARGE_ID, CUSTOMER_ID, COSTCENTER_ID, BUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, CREATIONDATE, "
				+ "DESCRIPTION, QUANTITY, PRICE, DISCOUNT, AMOUNT, TAXGROUP_ID, CHARGESTATUS) values (30, 6, 17, 1, 1, DATE '2024-01-12', 'Extra run', 2, 50, 0, "
				+ "100, 8, 0)");
		// a repair of a shirt on 15 January, at the customer's repair price of 8
		rows.add("insert into PRODUCTGROUP (PRODUCTGROUP_ID, ACTIVITY_ID, CODE) values (41, 19, 'GARMENTS')");
		rows.add("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (42, 'SHIRT', 41)");
		rows.add("insert into REPAIRTYPE (REPAIRTYPE_ID, CODE, ACTIVE) values (40, 'SEAM', 'Y')");
		rows.add("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (47, 6)");
		rows.add("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DESCRIPTION, COSTCENTER_ID, DEPARTMENT_ID, ACTIVE) values (46, 'Ward', 17, 47, 'Y')");
		// Repair 43 of one shirt, priced at 8 through the customer repair price below, becomes the
		// invoice line of type 6 with amount 8.
		rows.add("insert into REPAIRHISTORY (REPAIRHISTORY_ID, REPAIRTYPE_ID, REPAIRDATE, BUSINESSUNIT_ID, INVOICEDBUSINESSUNIT_ID, CUSTOMER_ID, CUSTOMEROWNED, "
				+ "DISTRIBUTIONPOINT_ID, PRODUCT_ID, QUANTITY, MINUTES, STATUS) values (43, 40, DATE '2024-01-15', 1, 1, 6, 'N', 46, 42, 1, 0, 0)");
		rows.add("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE, PRICETYPE, PRIORITY) "
				+ "values (44, 6, DATE '2024-01-01', DATE '2099-12-31', 6, 1)");
		rows.add("insert into CUSTOMERREPAIRPRICE (CUSTOMERREPAIRPRICE_ID, REPAIRTYPE_ID, CUSTOMER_ID, STARTDATE, PRICE, PRICEPERMINUTE) "
				+ "values (45, 40, 6, DATE '2024-01-01', 8, 0)");
		// a printed delivery note of 10 shirts on 16 January to the ward, washed at the customer's price of 1.50
		rows.add("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM, RESERVEALTERNATIVESIZE) values (48, 'M', 'N', 'N', 'N')");
		rows.add("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRICEFACTOR, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
				+ "STOCKREPLENISHMENTDEFAULT) values (48, 'F', 'Y', 1, 'N', 'N', 'N', 'N', 'N')");
		rows.add("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, BILLINGMETHOD) "
				+ "values (49, 6, 42, 48, 48, DATE '2024-01-01', 4)");
		rows.add("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE, PRICETYPE, PRIORITY) "
				+ "values (53, 6, DATE '2024-01-01', DATE '2099-12-31', 1, 1)");
		// Wash price 1.5 on the customer's product list entry 49; with the 10 shirts delivered on
		// packing note 55, the wash line comes to 10 × 1.5 = 15.
		rows.add("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRICE, STARTDATE, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE) values (54, 1.5, DATE '2024-01-01', 49, 1)");
		// Packing note 55 starts with INVOICESTATUS 0 and no invoice; after the run the invoice
		// test expects status 1 and the invoice's ID on its line.
		rows.add("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, DELIVERYDATE, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, "
				+ "INVOICESTATUS) values (55, 55, 630, DATE '2024-01-16', 46, 1, 1, 0)");
		rows.add("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT) values (56, 55, 42, 48, 48, 10)");
		// a miscellaneous debit type and a payment (credit) type that a clerk may enter
		rows.add("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, TYPENUMBER, DEBITCREDIT, PREDEFINED, CODE) values (51, 60, 'D', 'N', 'FEE')");
		// Type 52 is the credit type chosen for the hand-entered payment; type 51, the debit type,
		// is the one the misc debit test must pick and the one both seeded open debits carry.
		rows.add("insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, TYPENUMBER, DEBITCREDIT, PREDEFINED, CODE) values (52, 61, 'C', 'N', 'PAY')");
		// the cash application's discount levels
		rows.add("merge into SETTINGGROUP (GROUPNAME) key (GROUPNAME) values ('BILLING')");
		// Both discount levels are merged as 0 for plant 1 under BILLING; a merge keyed on NAME
		// and PLANT_ID writes the row whether or not a row with that key already exists.
		for (String setting : new String[] { "OVERPAYDISCOUNTLEVEL", "MAXDISCOUNTCASHAPPL" })
			rows.add("merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT) key (NAME, PLANT_ID) values ('" + setting + "', 1, 'BILLING', '0', 'F', '0')");
		// the statements' sorting (by customer number), no e-mail, printed through the report engine
		rows.add("merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, DEFAULTALLOWED, USEDASDEFAULT) key (NAME, PLANT_ID) "
				+ "values ('STATEMENTSORTING', 1, 'BILLING', '1', 'I', '1', 'Y', 'Y')");
		rows.add("merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT) key (NAME, PLANT_ID) values ('STATEMENTEMAILANDPRINT', 1, 'BILLING', '0', 'I', '0')");
		rows.add("merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT) key (NAME, PLANT_ID) values ('ASCIIPRINTSTATEMENT', 1, 'BILLING', 'N', 'B', 'N')");
		// an open debit of the customer that a payment pays
		rows.add("insert into ARTRANSACTION (ARTRANSACTION_ID, ARTRANSACTIONDATE, AMOUNT, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, "
				+ "INVOICENUMBER, ISOPEN_YN, BUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CURRENCY_ID, TOTALAPPLIEDAMOUNT, ORIGINALTRANSACTION_ID, ORIGIN, EXPORTSTATUS) "
				+ "values (9001, DATE '2024-01-20', 80, 6, 6, 51, 'D', 900, 'Y', 1, 1, 1, 0, 9001, 5, 0)");
		// a second customer that gets statements (always, monthly), with an open debit of 55 from 10 February
		rows.add("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, "
				+ "INVOICEFREQUENCY_ID, ACTIVE, TAXABLE, CURRENCY_ID, COUNTRY_ID) values (7, 700, 'Nursing home', 1, 1, 1, 2, 'Y', 'Y', 1, 1)");
		// Gives customer 7 statement settings (SENDSTATEMENT 1, statement frequency 2), which
		// customer 6's billing info leaves out; the statements test selects customer 7.
		rows.add("insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, PAYMENTTERMS_ID, SENDSTATEMENT, STATEMENTFREQUENCY_ID, STATEMENTPERCUSTOMER, CONSOLIDATEDINVOICE, CONSOLIDATEDREPORTINV, "
				+ "SENDDIRECTINVOICEBYEMAIL, SENDSTATEMENTBYFAX, SENDDIRECTINVOICEBYFAX, SENDINVOICEBYEMAIL, SENDINVOICEBYFAX) values (7, 9, 1, 2, 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N')");
		// Debit 9101 of 55, dated 10 February, lies before the statement run's cut-off of 29
		// February and is the one statement line expected.
		rows.add("insert into ARTRANSACTION (ARTRANSACTION_ID, ARTRANSACTIONDATE, AMOUNT, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, "
				+ "INVOICENUMBER, ISOPEN_YN, BUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CURRENCY_ID, TOTALAPPLIEDAMOUNT, ORIGINALTRANSACTION_ID, ORIGIN, EXPORTSTATUS) "
				+ "values (9101, DATE '2024-02-10', 55, 7, 7, 51, 'D', 910, 'Y', 1, 1, 1, 0, 9101, 5, 0)");
		// a soil ticket of the customer with one product line, picked up on a route on 4 March
		// a clerk of the administrators' group (password "obvatia") on the workstation of this computer
		rows.add("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID, FULLNAME, LANGUAGE_ID, PASSWORD, ACTIVE, SYSADMIN, "
				+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES) values (2, 'CLERK', 1, 'Clerk', 1, 'E0uMc59HlWj8Zv6FAaMjow==', 'Y', 'N', 0, 0, 0)");
		// Names workstation 1 after this computer's host name, as the seed comment above ties the
		// clerk to this computer's workstation.
		rows.add("update WORKSTATION set DESCRIPTION = '" + InetAddress.getLocalHost().getHostName() + "' where WORKSTATION_ID = 1");
		// Starts the database and application server with every seed row; the config it writes is
		// read next.
		server = new StartedServer(install, "invoiceforms", rows.toArray(new String[0]));
		Properties serverSettings = new Properties();
		// The server config supplies DBPort, DBSID and NSPort, which the report server and client
		// files written below must match.
		serverSettings.load(Files.newBufferedReader(install.resolve("config/absserver.properties")));
		// the report server, started beside it as the README starts it, over the same database and the program's report files
		String reportServer = "NSReportServerHost=localhost\nNSReportServerRMIPort=" + freePort() + "\nNSReportServerHTTPPort=" + freePort() + "\n";
		// A properties file reads backslashes as escapes, so the reports folder is written with
		// forward slashes to keep a Windows path intact.
		Files.writeString(install.resolve("config/ReportServer.properties"), "ReportsPath=" + Path.of("reports").toAbsolutePath().toString().replace('\\', '/')
				+ "\n" + reportServer);
		// Points the report engine's JDBC connection at the same database as the application
		// server, on its port and SID.
		Files.writeString(install.resolve("config/crystalclear.properties"), "oracle.driver=oracle.jdbc.OracleDriver\noracle.url=jdbc:oracle:thin:@localhost:"
				+ serverSettings.getProperty("DBPort") + ":" + serverSettings.getProperty("DBSID") + "\noracle.properties=user=OBVATIA&password=obvatia\n");
		// Copies datasources.xml from the working folder's config into the install folder.
		Files.copy(Path.of("config/datasources.xml"), install.resolve("config/datasources.xml"));
		// Runs the report server in its own JVM with this test's class path, in the install
		// folder, with output and errors joined into report.out, which is polled next.
		reports = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"),
				"obvatia.reportserver.MainReportServer", "-I", install.toString(), "-NoGui").directory(install.toFile()).redirectErrorStream(true)
				.redirectOutput(install.resolve("report.out").toFile()).start();
		// Waits up to 60 s (600 × 100 ms) for the start message in report.out; the loop ends on
		// the message or at the limit.
		for (int i = 0; i < 600 && !Files.readString(install.resolve("report.out")).contains("Report server started"); i++)
			Thread.sleep(100);
		// The client config is written last: the server's NSHost and NSPort plus the shared report
		// server ports.
		Files.writeString(install.resolve("config/absclient.properties"), "NSHost=localhost\nNSPort=" + serverSettings.getProperty("NSPort") + "\n" + reportServer);
		// Sets user.dir to the install folder before the main frame starts.
		System.setProperty("user.dir", install.toString());
		// the grid layouts that the forms save go to the temporary folder, not the working folder
		obvatia.swing.JABSSearchDialog.setPath(install.toString() + java.io.File.separator);
		// The frame starts on the EDT through invokeLater, so this thread stays free to find and
		// answer the login pane the frame shows.
		SwingUtilities.invokeLater(() -> MainFrame.main(new String[0]));
		// waitForPane blocks up to 60 s for the first unanswered option pane, which here is the
		// login.
		JOptionPane login = waitForPane();
		SwingUtilities.invokeAndWait(() -> {
			// JPasswordField extends JTextField, so it has to be tested first; in the other order
			// the password field would receive the user name.
			for (Component c : components(login, new ArrayList<Component>())) {
				if (c instanceof JPasswordField)
					((JPasswordField) c).setText("obvatia");
				else if (c instanceof JTextField)
					((JTextField) c).setText("CLERK");
			}
			// Setting the value closes the pane with OK, as pressing its OK button would.
			login.setValue(JOptionPane.OK_OPTION);
		});
		// Waits up to 40 s for the main frame to exist and show; frame stays null if it never
		// does.
		for (int i = 0; i < 400 && (MainFrame.getInstance() == null || !MainFrame.getInstance().isShowing()); i++)
			Thread.sleep(100);
		frame = MainFrame.getInstance();
	}

	@AfterAll
	static void stop() throws Exception {
		// Disposes every window on the EDT, then stops the report process and the server.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		reports.destroy();
		server.close();
	}

	/** Opens the form of the dialog code as its menu item does. @return the window or tab it opened */
	private static Component open(String code) throws Exception {
		// Builds a MenuItem whose Dialogs carries only the code; that code is all openMenuItem is
		// given.
		MenuItem item = new MenuItem();
		Dialogs dialog = new Dialogs();
		dialog.setCode(code);
		item.setDialogs(dialog);
		// openMenuItem runs on the EDT and has returned before the loop looks at the windows.
		DataEntryDriver.onEdt(() -> {
			frame.openMenuItem(item);
			return null;
		});
		// Window classes are matched to the code by dropping a leading J before a capital and a
		// trailing Form or Table: JMaintainInvoicesTable becomes MaintainInvoices, while MainFrame
		// keeps its name. When no showing window matches, the form opened as a tab and the frame's
		// selected tab is returned.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w.getClass().getSimpleName().replaceFirst("^J(?=[A-Z])", "").replaceFirst("(Form|Table)$", "").equals(code))
				return w;
		return frame.getTabPanes().getSelectedComponent();
	}

	@Test
	void aCustomersDeliveryNoteRepairAndChargeAreInvoicedWithTaxesFromTheGenerateInvoicesFormOnceThePlantDefinesTheirSeededLineTypes() throws Exception {
		// the plant's invoice settings offer the seeded line types: the clerk defines wash, repair, miscellaneous and taxes
		InvoiceSettingsPerPlantForm settings = (InvoiceSettingsPerPlantForm) open("InvoiceSettingsPerPlant");
		// The line type table is a private field of the settings' presentation, reached by
		// reflection.
		PlantInvoiceLineTypeTable lineTypes = field(settings.presentation, "invoiceLineTypeTable");
		// Line types 2, 6, 15 and 18 are the types of the wash, repair, charge and tax lines
		// asserted later; each is added through the table's data entry dialog by picking the combo
		// item with that ID and saving.
		for (int type : new int[] { 2, 6, 15, 18 }) {
			edt(lineTypes::actionAdd);
			JDataEntryDialog dialog = (JDataEntryDialog) lineTypes.getDataEntryFormIC();
			InvoiceLineTypeComboBox lineType = field(dialog.getPresentationObject(), "cmbInvoiceLineType");
			edt(() -> lineType.setSelectedIndex(FormRobot.indexOf(lineType, type)));
			DataEntryDriver.save(dialog);
		}
		// The settings form must save successfully; the invoice run later produces lines of
		// exactly these four types.
		assertTrue(DataEntryDriver.onEdt(settings::actionSave));

		GenerateInvoicesForm form = (GenerateInvoicesForm) open("GenerateInvoices");
		Customer customer = customer(600);
		InvoiceFrequencyComboBox frequency = field(form, "cmbFrequency");
		// The item with ID 2 is the monthly frequency seeded for plant 1.
		edt(() -> frequency.setSelectedIndex(FormRobot.indexOf(frequency, 2)));
		// the customer range is required
		assertEquals(ABSResourceBundle.getBundle("GenerateInvoicesForm_Res").getString("From_Customer_must_be"), answer(form::actionOkPressed, JOptionPane.OK_OPTION));
		assertEquals("0", server.query("select count(*) from INVOICEHEADER"));

		// All inputs are set and OK is pressed in one EDT task; the run then goes on by itself, so
		// the test polls the database.
		edt(() -> {
			((JABSCustomerSearchField) field(form, "srfFromCustomer")).setPersistentObject(customer);
			((JABSCustomerSearchField) field(form, "srfToCustomer")).setPersistentObject(customer);
			((JABSDateField) field(form, "dfCutOffDate")).setDate(java.sql.Date.valueOf("2024-01-31"));
			((JABSDateField) field(form, "dfInvoiceDate")).setDate(java.sql.Date.valueOf("2024-01-31"));
			// the services of the customer, not those of its residents
			((ABSRBBtnGroup) field(form, "btnGroupResidentialServices")).setSelectedValue(GenerateInvoicesForm.ResidentialSelectionRBBtnGroup.OPTION_OTHERONLY);
			form.actionOkPressed();
		});
		String invoiced = null;
		// Polls up to 30 s (300 × 100 ms) for the charge to carry an invoice header ID.
		for (int i = 0; i < 300 && !"1".equals(invoiced = server.query("select count(*) from MISCELLANEOUSCHARGE where INVOICEHEADER_ID is not null")); i++)
			Thread.sleep(100);
		assertEquals("1", invoiced);
		// Excluding tax, 15 for the wash + 8 for the repair + 100 for the charge = 123; adding the
		// tax line of 21 (21% of the charge's 100) gives 144 to pay.
		assertEquals("600 123 144", server.query("select DELTOCUSTOMERNUMBER, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT from INVOICEHEADER"));
		// the wash line, the repair line, the charge's line and the tax line of its group
		assertEquals("2 15, 6 8, 15 100, 18 21", server.query("select INVOICELINETYPE_ID, AMOUNT from INVOICELINE order by LINENUMBER"));
		// the delivery note, the repair and the charge carry the invoice, so the next run bills none of them again
		String invoice = server.query("select INVOICEHEADER_ID from INVOICEHEADER");
		// All three billed sources carry the one invoice's ID, and the packing note's invoice
		// status has gone from 0 to 1.
		assertEquals("1 " + invoice + " " + invoice + " " + invoice, server.query("select P.INVOICESTATUS, (select INVOICEHEADER_ID from PACKINGNOTELINE where PACKINGNOTELINE_ID = 56), "
				+ "(select INVOICEHEADER_ID from REPAIRHISTORY where REPAIRHISTORY_ID = 43), (select INVOICEHEADER_ID from MISCELLANEOUSCHARGE where MISCELLANEOUSCHARGE_ID = 30) "
				+ "from PACKINGNOTE P where P.PACKINGNOTE_ID = 55"));

		// billed to the customer itself, which names no debtor
		assertEquals("6 600", server.query("select BILLTOCUSTOMER_LINK_ID, BILLTOCUSTOMERNUMBER from INVOICEHEADER"));

		// row refreshes the unsettled grid and selects its first row, which must be the one header
		// in the database.
		JMaintainInvoices invoices = field((MaintainInvoicesForm) open("MaintainInvoices"), "presentation");
		InvoiceHeaderTableForStatus unsettled = field(invoices, "allUnsettledTable");
		InvoiceHeader shown = FormRobot.row(unsettled, (InvoiceHeader h) -> true);
		assertEquals(server.query("select INVOICEHEADER_ID from INVOICEHEADER"), String.valueOf(shown.getID()));
		// The debtor is customer 600, matching the bill-to columns checked above.
		assertEquals(600, shown.getDebtor().getNumber());
		// with its billing info, which the print reads of a manual invoice or a credit note
		assertEquals(9, shown.getDebtor().getCustomerBillingInfo().getPaymentTerms().getID());
		// Print invoice previews the invoice: its four lines, each with the bill-to customer
		SwingUtilities.invokeLater(((JButton) field(unsettled, "btnPrintInvoice"))::doClick);
		// The preview frame instance is taken once and its isShowing polled for up to 60 s.
		JReportPreviewFrameNew preview = JReportPreviewFrameNew.getInstance();
		for (int i = 0; i < 600 && !preview.isShowing(); i++)
			Thread.sleep(100);
		assertTrue(preview.isShowing());
		// The preview's text sits in a JTextArea, inside the scroll pane of the selected tab of
		// the content pane's first component.
		String text = FormRobot.edt(() -> ((JTextArea) ((JScrollPane) ((JTabbedPane) preview.getContentPane().getComponent(0)).getSelectedComponent())
				.getViewport().getView()).getText());
		// Only lines starting with "-999;" are kept, and from each the first and fifth
		// semicolon-separated fields are joined: four lines, one per invoice line, each naming
		// customer 600.
		assertEquals("-999 600, -999 600, -999 600, -999 600", java.util.Arrays.stream(text.split("\n")).filter(l -> l.startsWith("-999;"))
				.map(l -> l.split(";")[0] + " " + l.split(";")[4]).collect(java.util.stream.Collectors.joining(", ")));
	}

	@Test
	void aMiscellaneousDebitOfACustomerIsEnteredInTheCashApplicationFormFoundAndChangedAndItsTypeIsRequired() throws Exception {
		CashApplicationForm form = (CashApplicationForm) open("CashApplication");
		JCashApplication cash = field(form, "presentation");
		MiscTransactionsCashFormTable table = field(cash, "miscTransactionsTable");
		Customer customer = customer(600);
		edt(() -> {
			// Switches the tabbed main panel to the tab at index 3, then sets the customer, fills
			// the misc table and starts a new row, all in one EDT task.
			cash.mainPanel.setSelectedIndex(3);
			((JABSCustomerSearchField) field(table, "srfCustomer")).setPersistentObject(customer);
			table.populate();
			table.actionAdd();
		});
		// The dialog that actionAdd opened and its presentation are kept for both saves and for
		// the later modify.
		JDataEntryDialog dialog = (JDataEntryDialog) table.getDataEntryFormIC();
		JMiscTransactions misc = (JMiscTransactions) dialog.getPresentationObject();
		edt(() -> {
			misc.dfDate.setDate(java.sql.Date.valueOf("2024-02-05"));
			misc.txtInvoiceNumber.setValue(777);
			misc.txtAmount.setValue(45);
			misc.txtRemark.setText("Late fee");
		});
		// Saving with no transaction type shows a message containing "filled", answered with OK;
		// the query after it shows nothing was written.
		assertTrue(answer(dialog::actionSave, JOptionPane.OK_OPTION).contains("filled"));
		assertEquals("0", server.query("select count(*) from ARTRANSACTION where INVOICENUMBER = 777"));

		edt(() -> {
			// With debit type 51 chosen the save succeeds; the stored row holds D, customer 6,
			// business units 1, origin 5 and open Y, none of which the test typed.
			misc.cmbTransactionType.setSelectedIndex(FormRobot.indexOf(misc.cmbTransactionType, 51));
			assertTrue(dialog.actionSave());
		});
		assertEquals("2024-02-05 D 51 777 45 6 1 1 5 Y Late fee", server.query("select to_char(ARTRANSACTIONDATE, 'YYYY-MM-DD'), DEBITCREDIT, ARTRANSACTIONTYPE_ID, INVOICENUMBER, "
				+ "AMOUNT, BILLTOCUSTOMER_LINK_ID, BUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, ORIGIN, ISOPEN_YN, REMARK from ARTRANSACTION where INVOICENUMBER = 777"));

		// Reloads the grid and selects the new transaction, so actionModify edits it.
		FormRobot.row(table, (ARTransaction t) -> t.getInvoiceNumber() == 777);
		edt(() -> {
			table.actionModify();
			misc.txtAmount.setValue(50);
			assertTrue(dialog.actionSave());
		});
		// The count stays 1 and the amount is 50, so Modify changed the row in place through the
		// dialog captured when the row was added.
		assertEquals("1 50", server.query("select count(*), max(AMOUNT) from ARTRANSACTION where INVOICENUMBER = 777"));
	}

	@Test
	void aPaymentEnteredForACustomerIsAppliedToItsOpenDebitInTheCashApplicationForm() throws Exception {
		CashApplicationForm form = (CashApplicationForm) open("CashApplication");
		JCashApplication cash = field(form, "presentation");
		MiscTransactionsCashFormTable misc = field(cash, "miscTransactionsTable");
		OpenCreditsCashFormTable credits = field(cash, "openCreditsCashFormTable");
		Customer customer = customer(600);
		// the payment: a credit of the customer entered by hand
		edt(() -> {
			cash.mainPanel.setSelectedIndex(3);
			((JABSCustomerSearchField) field(misc, "srfCustomer")).setPersistentObject(customer);
			misc.populate();
			misc.actionAdd();
			// The dialog that actionAdd opens is read in the same EDT task, right after the add.
			JMiscTransactions payment = (JMiscTransactions) ((JDataEntryDialog) misc.getDataEntryFormIC()).getPresentationObject();
			payment.dfDate.setDate(java.sql.Date.valueOf("2024-02-10"));
			// Value 2 of the debit/credit group, together with credit type 52, makes this the
			// payment credit of 80 that matches debit 9001.
			payment.rbDebitCredit.setSelectedValue(2);
			payment.cmbTransactionType.setSelectedIndex(FormRobot.indexOf(payment.cmbTransactionType, 52));
			// Remit ID CHK-1 is how the open credits grid and the final query find this payment.
			payment.txtRemit.setText("CHK-1");
			payment.txtAmount.setValue(80);
			assertTrue(((JDataEntryDialog) misc.getDataEntryFormIC()).actionSave());
		});

		edt(() -> {
			// Switches to the tab at index 1 and gives the open credits table the customer; row
			// then reloads that table.
			cash.mainPanel.setSelectedIndex(1);
			((JABSCustomerSearchField) field(credits, "srfCustomer")).setPersistentObject(customer);
		});
		FormRobot.row(credits, (ARTransaction t) -> "CHK-1".equals(t.getRemitIdentification()));
		edt(credits::actionModify);
		JDataEntryDialog dialog = (JDataEntryDialog) credits.getDataEntryFormIC();
		JApplyCash apply = (JApplyCash) dialog.getPresentationObject();
		edt(() -> {
			// Selecting the oldest open debit picks 9001 of 20 January, even when the misc debit
			// test has already left debit 777 of 5 February open for the same customer.
			apply.actionSelectOldestOpen();
			apply.actionApply();
			assertTrue(dialog.actionSave());
		});
		// The payment of 80 covers the debit of 80 in full, so both rows are closed with 80
		// applied; DEBITCREDIT descending puts D before C.
		assertEquals("N 80, N 80", server.query("select ISOPEN_YN, TOTALAPPLIEDAMOUNT from ARTRANSACTION where ARTRANSACTION_ID = 9001 or REMITIDENTIFICATION = 'CHK-1' order by DEBITCREDIT desc"));
	}

	/** A remit batch in progress, viewed from the cash application's remit batches, lists the remittances entered in it. */
	@Test
	void aRemitBatchListsItsRemittancesInTheCashApplicationForm() throws Exception {
		// Seeds through the server's JDBC connection after startup: customer link 6 is merged by
		// key so the statement works whether or not that row exists, then remit batch 71 and its
		// remittance of 30 with ID CHK-71.
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("merge into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, NAME, CUSTOMERNUMBER) key (CUSTOMER_LINK_ID) values (6, 6, 'Hospital', 600)");
			st.execute("insert into REMITBATCH (REMITBATCH_ID, BATCHNUMBER, STATUS_ID, BUSINESSUNIT_ID, BATCHDATE, TOTALAMOUNT, COMPUTEDAMOUNT, PAYMENTTYPE) "
					+ "values (71, 71, 801, 1, DATE '2024-02-12', 30, 30, 1)");
			st.execute("insert into ARTRANSACTION (ARTRANSACTION_ID, ARTRANSACTIONDATE, AMOUNT, BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, "
					+ "DEBITCREDIT, REMITIDENTIFICATION, ISOPEN_YN, BUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, CURRENCY_ID, TOTALAPPLIEDAMOUNT, ORIGINALTRANSACTION_ID, "
					+ "ORIGIN, EXPORTSTATUS, REMITBATCH_ID) values (9201, DATE '2024-02-12', 30, 6, 6, 52, 'C', 'CHK-71', 'Y', 1, 1, 1, 0, 9201, 5, 0, 71)");
		}
		CashApplicationForm form = (CashApplicationForm) open("CashApplication");
		JCashApplication cash = field(form, "presentation");
		RemitBatchesTable batches = field(cash, "remitBatchesTable");
		// Selects the tab at index 0 before the batches grid is reloaded.
		edt(() -> cash.mainPanel.setSelectedIndex(0));
		FormRobot.row(batches, (obvatia.bl.billing.RemitBatch b) -> b.getID() == 71);
		// View opens batch 71's data entry dialog; its remittances table is read as shown, without
		// a reload.
		edt(batches::actionView);
		JRemitBatch batch = (JRemitBatch) ((JDataEntryDialog) batches.getDataEntryFormIC()).getPresentationObject();
		RemittancesTable remittances = field(batch, "remittancesTable");
		ARTransaction remittance = FormRobot.shown(remittances, (ARTransaction t) -> true);
		assertEquals("1 CHK-71 30.0", edt(() -> remittances.getTableModel().getRowCount()) + " " + remittance.getRemitIdentification() + " " + remittance.getAmount());
	}

	@Test
	void aStatementOfACustomersOpenDebitIsMadeInAFinalRunOfTheGenerateStatementsForm() throws Exception {
		GenerateStatementsForm form = (GenerateStatementsForm) open("GenerateStatements");
		Customer customer = customer(700);
		// cbAllCustomers is clicked once, toggling it from its initial state, before the range is
		// set to customer 700 alone.
		edt(() -> {
			((javax.swing.JCheckBox) field(form, "cbAllCustomers")).doClick();
			((JABSCustomerSearchField) field(form, "srfFromCustomer")).setPersistentObject(customer);
			((JABSCustomerSearchField) field(form, "srfToCustomer")).setPersistentObject(customer);
			((JABSDateField) field(form, "dfCutOffDate")).setDate(java.sql.Date.valueOf("2024-02-29"));
			((JABSDateField) field(form, "dfStatementDate")).setDate(java.sql.Date.valueOf("2024-03-01"));
			((JABSDateField) field(form, "dfPrintInvoiceDate")).setDate(java.sql.Date.valueOf("2024-02-01"));
			// actionOk must return true; the statement appears afterwards, so the header count is
			// polled.
			assertTrue(form.actionOk());
		});
		String made = null;
		// Polls up to 30 s for the one header of document type 2.
		for (int i = 0; i < 300 && !"1".equals(made = server.query("select count(*) from INVOICEHEADER where DOCUMENTTYPE = 2")); i++)
			Thread.sleep(100);
		assertEquals("1", made);
		// The statement is billed and delivered to customer 7, dated with the statement date of 1
		// March, and asks 55, customer 7's only open debit, which is dated before the cut-off of
		// 29 February.
		assertEquals("7 7 55 2024-03-01", server.query("select BILLTOCUSTOMER_LINK_ID, DELTOCUSTOMER_LINK_ID, PAYTHISAMOUNT, to_char(INVOICEDATE, 'YYYY-MM-DD') "
				+ "from INVOICEHEADER where DOCUMENTTYPE = 2"));
		assertEquals("9101 D 55", server.query("select l.ARTRANSACTION_ID, l.DEBITCREDIT, l.AMOUNT from STATEMENTLINE l join INVOICEHEADER h "
				+ "on h.INVOICEHEADER_ID = l.INVOICEHEADER_ID where h.DOCUMENTTYPE = 2"));
	}

	/**
	 * With settlement active, switched on as the system settings form saves it, the invoices form's Cancelled tab lists a cancelled invoice,
	 * with its fax status, and with empty e-mail and route cells, as it has no contact person and no route.
	 */
	@Test
	void aCancelledInvoiceIsListedInTheCancelledTabOfTheInvoicesFormWithSettlementActive() throws Exception {
		// Invoice 990 with status 3 and fax status 2 is inserted directly, dated 15 March so the
		// date range set below covers it.
		server.db.createStatement().execute("insert into INVOICEHEADER (INVOICEHEADER_ID, STATUS_ID, INVOICENUMBER, INVOICEBUSINESSUNIT_ID, BILLTOCUSTOMER_LINK_ID, "
				+ "DELTOCUSTOMER_LINK_ID, DELTOCUSTOMERNUMBER, INVOICEDATE, DOCUMENTTYPE, FAXSTATUS) values (990, 3, 9900, 1, 6, 6, 600, DATE '2024-03-15', 1, 2)");
		// Settlement is switched on before the form opens; the finally block switches it off and
		// deletes invoice 990 even when an assertion fails, so later tests see neither.
		settlementActive(true);
		try {
			JMaintainInvoices invoices = field((MaintainInvoicesForm) open("MaintainInvoices"), "presentation");
			InvoiceHeaderTableAllCancelled cancelled = field(invoices, "allCancelledTable");
			edt(() -> {
				((JABSDateField) field(cancelled, "dfShowFrom")).setDate(java.sql.Date.valueOf("2024-03-01"));
				((JABSDateField) field(cancelled, "dfShowTo")).setDate(java.sql.Date.valueOf("2024-03-31"));
			});
			InvoiceHeader shown = FormRobot.row(cancelled, (InvoiceHeader h) -> true);
			assertEquals("9900 2", shown.getInvoiceNumber() + " " + shown.getFaxStatus());
			// Model columns 8 and 20 are read directly, and both come back null for this invoice.
			assertEquals("null null", edt(() -> cancelled.getTableModel().getValueAt(0, 8) + " " + cancelled.getTableModel().getValueAt(0, 20)));
		} finally {
			settlementActive(false);
			server.db.createStatement().execute("delete from INVOICEHEADER where INVOICEHEADER_ID = 990");
		}
	}

	/** A financial year starting in December puts a January invoice date in the quarter from December to February. */
	@Test
	void aQuarterOfAFinancialYearStartingInDecemberSpansTheYearEnd() {
		// Frequency 130 with a financial year starting in month 12: 15 January 2024 falls in the
		// quarter December to February, so the range runs from 1 December 2023 to 29 February
		// 2024, the last day of February in a leap year.
		assertEquals("[2023-12-01, 2024-02-29]", String.valueOf(GenerateInvoicesForm.getMinMaxDatesForInvoicePeriod(java.sql.Date.valueOf("2024-01-15"), 130, true, 12)));
	}

	/** Frequency 80 invoices the whole week-year: ISO weeks 1 to 52 of 2024. */
	@Test
	void theWeekYearFrequencyGivesTheWholeWeekYear() {
		// ISO week 1 of 2024 starts on Monday 1 January and week 52 ends on Sunday 29 December, so
		// a mid-June date gives that whole span.
		assertEquals("[2024-01-01, 2024-12-29]", String.valueOf(GenerateInvoicesForm.getMinMaxDatesForInvoicePeriod(java.sql.Date.valueOf("2024-06-12"), 80, false, 1)));
	}

	/** stores the plant's setting SETTLEMENTACTIVE as the system settings form does (JSystemSetting.store) */
	private static void settlementActive(boolean active) throws Exception {
		// Reads plant 1's SETTLEMENTACTIVE setting from the server and takes the first match;
		// get(0) throws when there is none.
		SystemSetting setting = ProxyAppServer.getInstance().getConfigurationMgr().getAllSystemSettings(1, null, "SETTLEMENTACTIVE", false).get(0);
		setting.setBooleanValue(active);
		// The server stores the change, and the client's cache for the current plant is updated
		// too, so the client-side copy matches the stored value.
		ProxyAppServer.getInstance().getConfigurationMgr().updateSystemSetting(setting);
		ProxyAppServer.getInstance().updateOneSSForCurrentPlantInClientCache(setting);
	}

	/** @return the customer of the number */
	private static Customer customer(long number) throws Exception {
		// Loads all customers and keeps the first with the number; get() throws
		// NoSuchElementException when none matches.
		return (Customer) ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Customer.class).stream()
				.filter(c -> ((Customer) c).getNumber() == number).findFirst().get();
	}

	private static int freePort() throws Exception {
		// Port 0 lets the operating system choose a free port; the socket closes on return, so the
		// port is only known to have been free at that moment.
		try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** @return the option pane of the dialog that is shown next */
	private static JOptionPane waitForPane() throws Exception {
		// The same search as FormRobot.openPane, repeated up to 600 times 100 ms apart: the first
		// showing dialog holding an option pane whose value is still UNINITIALIZED_VALUE, that is,
		// not yet answered.
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					for (Component c : components((Container) w, new ArrayList<Component>()))
						if (c instanceof JOptionPane && ((JOptionPane) c).getValue() == JOptionPane.UNINITIALIZED_VALUE)
							return FormDriver.shown((JOptionPane) c);
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog shown");
	}

	/**
	 * Depth first: each child goes into the list before its own children; the list passed in is
	 * filled and returned.
	 */
	private static ArrayList<Component> components(Container parent, ArrayList<Component> all) {
		for (Component c : parent.getComponents()) {
			all.add(c);
			if (c instanceof Container)
				components((Container) c, all);
		}
		return all;
	}
}
