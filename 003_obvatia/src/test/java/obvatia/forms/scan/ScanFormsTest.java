package obvatia.forms.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.MenuItem;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.Flag;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.BulkPutUpRouteView;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.RepairHistory;
import obvatia.bl.scan.ScanAndCount;
import obvatia.forms.DataEntryDriver;
import obvatia.forms.FormDriver;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.FlagComboBox;
import obvatia.swing.JDataEntryDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.ThreadOfflineScan;
import obvatia.performancetester.PerformanceTesterClientFacade;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JGenericScanPanel;
import obvatia.scan.ScanEvent;
import obvatia.scan.multiread.view.ContinuousInscanReadingMultiReadPanel;
import obvatia.scan.multiread.view.GeneralMultiReadPanel;
import obvatia.scan.multiread.view.table.IMultiReadBatchContentsTable;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.JGenerationProgress;

/**
 * The scan forms of the client, opened from the main frame as their menu items open them, against a started application
 * server and fed by the workstation's barcode reader over TCP/IP (a device played on loopback): a return scan (inscan) and a
 * delivery scan (outscan) of a personal garment, a repair scan with the repairs it adds, a file of offline scans delivered later,
 * and a garment not in circulation refused with the server's reason; a garment scanned for its return to stock, shown with its
 * product, size and supplier and returned to stock with a reason and a grade; the performance tester's calls into the route forms;
 * a multi-read inscan of tags read together by the same reader as a multi-read device, registered in a batch and scanned in; the
 * stack check of the tags read in a stack; the completeness check of a distribution point's packing note; the emblems not
 * invoiced in the garment charges.
 */
class ScanFormsTest {

	/** The stay of the item, its scans and its delivery scans. */
	private static final String ITEM = "select S.STAYNR, (select count(*) from SCAN C where C.PRIMARYID = UI.PRIMARYID), "
			+ "(select count(*) from DELIVERYSCAN D where D.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID) from UNIQUEITEM UI, STAY S "
			+ "where S.STAY_ID = UI.STAY_ID and UI.PRIMARYID = ";

	/** a garment flag (type 1) as the flag form saves it, values (ID, code) */
	private static final String FLAG = "insert into FLAG (FLAG_ID, CODE, FLAGTYPE, PRIORITY, INCLUDEINCOMPLETNESSCHECK, SHOWALWAYS, EXPORTTOGARMENTDISPENSER, "
			+ "USEINWEBAPPLICATION, EXPORTTOPDA, SHOWONWASHLIST, RECALLITEMFROMGARMDISP, ASSIGNFLAGCANCELSCAN, PROHIBITDELIVERY, REPAIR) select X.*, 1, 1, "
			+ "'N', 0, 'N', 'N', 'N', 'N', 'N', 'N', 0, 'N' from (values ";

	@TempDir
	static Path install;
	static StartedServer server;
	static ServerSocket device;
	static MainFrame frame;
	static final List<Socket> connections = new CopyOnWriteArrayList<Socket>();

	@BeforeAll
	static void start() throws Exception {
		device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread accepting = new Thread(() -> {
			try {
				while (true)
					connections.add(device.accept());
			} catch (Exception e) {
				// closed at the end
			}
		});
		accepting.setDaemon(true);
		accepting.start();
		ArrayList<String> rows = new ArrayList<String>();
		// the seed's garment statuses (STATUS_ID the code) and stays (STAY_ID 100 and the number)
		rows.add("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE) values (2, 1, 'WASH')");
		rows.add("merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE) key (NAME, PLANT_ID) values ('COUNTWASHESAT', 1, 'LOGIN', 'Out', 'S')");
		rows.add("insert into PRODUCT (PRODUCT_ID, CODE, PARENTPRODUCT_ID, WASHINGPROCESS_ID, MODEL) values (3, 'P3', 3, 2, 'N')");
		rows.add("insert into WASHINGPROCESS (WASHINGPROCESS_ID, CODE, DURATION) values (2, 'W2', 60)");
		rows.add("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (4, 'S4', 'N', 'N')");
		rows.add("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
				+ "STOCKREPLENISHMENTDEFAULT) values (12, 'F', 'Y', 'N', 'N', 'N', 'N', 'N')");
		rows.add("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, CHARGEREPAIRS) values (6, 600, 'Hospital', 1, 1)");
		rows.add("insert into WEARER (WEARER_ID, WEARERNUMBER, FULLNAME, CUSTOMER_ID, SEX, DUMMYFORPOOL, WEBWEARER) values (8, 1, 'J. Doe', 6, 'M', 'N', 'N')");
		rows.add("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (10, 6, 1)");
		rows.add("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (11, 10, 1)");
		rows.add("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (9, 8, 1, 11)");
		rows.add("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, MAXINVENTORY) "
				+ "values (7, 9, 3, 4, 12, 2)");
		// personal garments of wearer 8 of customer 6 in circulation: A100 at the customer (stay 20), A101 in the laundry (stay 30)
		// and A102 not in circulation; A103 in the laundry for repair, A104 for an offline outscan
		for (int id : new int[] { 5, 6, 7, 8, 9 }) {
			rows.add("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM, BUSINESSUNIT_ID, WASHESTOTAL, PRODUCT_ID, "
					+ "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RELATEDCUSTOMER_ID) values (" + id + ", 'A10" + (id - 5) + "', " + (id == 7 ? 10 : 20) + ", " + (id == 6 || id >= 8 ? 130 : 120)
					+ ", 2, 1, 0, 3, 4, 12, 6)");
			rows.add("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, FREEEXTRAGARMENT) values (" + id + ", 9, 7, 'N')");
			rows.add("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, DAYSINCIRCPREVISSUE, LASTISSUEDATE) values (" + id + ", 0, SYSDATE)");
		}
		// A105: a personal garment of an active product with its supplier, at the customer, returned to stock
		rows.add("insert into SUPPLIER (SUPPLIER_ID, NAME, SUPPLIERNUMBER, FINEXPORT) values (7, 'Linen Co', 70, 'N')");
		rows.add("update PRODUCT set SUPPLIER_ID = 7, RECORDPASSIVESTOCK = 'Y', ACTIVE = 'Y' where PRODUCT_ID = 3");
		rows.add("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM, BUSINESSUNIT_ID, WASHESTOTAL, PRODUCT_ID, "
				+ "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RELATEDCUSTOMER_ID) values (10, 'A105', 20, 120, 2, 1, 3, 3, 4, 12, 6)");
		rows.add("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, FREEEXTRAGARMENT) values (10, 9, 7, 'N')");
		rows.add("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, DAYSINCIRCPREVISSUE, LASTISSUEDATE, TIMESTAMP) values (10, 0, SYSDATE, "
				+ "TIMESTAMP '2026-01-01 00:00:00')");
		// the reason and the stock grade of a return to stock
		rows.add("insert into REASONCODE (REASONCODE_ID, CODE, LINENREASON, GARMENTREASON, INVENTORYTRIGGER, INVOICEADJUSTMENT, CANCELINVOICE) "
				+ "values (1, 'BACK', 'Y', 'Y', 0, 0, 0)");
		rows.add("alter sequence SEQ_REASONCODE restart with 2");
		// the sizes of product 3 (the product's sizes leave out the seed's size star, which must stand)
		rows.add("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (3, 4, 1)");
		rows.add("insert into QUALITYGRADE (QUALITYGRADE_ID, PRIORITY, NEWGARMENT, DEFECTITEM, CODE, DEFAULTQUALITYGRADE) values (1, 1, 'N', 'N', 'USED', 'Y')");
		rows.add("insert into QUALITYGRADE_DESC (QUALITYGRADE_ID, LANGUAGE_ID, DESCRIPTION) values (1, 1, 'Used')");
		rows.add("insert into REPAIRTYPE (REPAIRTYPE_ID, CODE, ACTIVE, DEFAULTTIME, AUTOADDONREPAIRSCAN) values (1, 'SEAM', 'Y', 5, 'Y')");
		rows.add("alter sequence SEQ_REPAIRTYPE restart with 2");
		// A103 is planned out on route 1
		rows.add("insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID) values (1, 1, 1)");
		rows.add("insert into UNIQUEITEMROUTE (UNIQUEITEM_ID, PLANNEDOUTROUTE_ID) values (8, 1)");
		// the repair scan's automatic flags: replacement requested (4) and set before a replacement (20)
		for (int flag : new int[] { 4, 20 }) {
			rows.add(FLAG + "(" + flag + ", 'F" + flag + "')) X");
			rows.add("update AUTOMATICFLAG set FLAG_ID = " + flag + ", SELECTABLE = 'N' where AUTOMATICFLAG_ID = " + flag);
		}
		// a flag that the automatic flag of a repair (3) gets from its menu item
		rows.add(FLAG + "(3, 'MEND')) X");
		// A100 carries flag TORN since the first of January
		rows.add(FLAG + "(21, 'TORN')) X");
		rows.add("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (5, 21, date '2026-01-01', 1, current_timestamp)");
		// a new bundle of 5 of product 3 (status 110: new, of type BN), which the bundle form maintains
		rows.add("insert into UNIQUEBUNDLE (UNIQUEBUNDLE_ID, PRIMARYID, BUSINESSUNIT_ID, CREATIONDATE, STATUS_ID, STAY_ID, PRODUCT_LINK_ID, "
				+ "SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, CONTENTSTYPE, QUANTITY, MAXQUANTITY, SYSTEMUSER_ID, TIMESTAMP) values (20, 'B20', 1, current_date, 110, 130, "
				+ "3, 4, 12, 'N', 5, 10, 1, current_timestamp)");
		rows.add("insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (6, 6, 'Hospital', 600)");
		rows.add("insert into DEPARTMENT_LINK (DEPARTMENT_LINK_ID, CUSTOMER_LINK_ID, DEPARTMENT_ID, DEPARTMENTNUMBER) values (10, 6, 10, 1)");
		rows.add("insert into DISTRIBUTIONPOINT_LINK (DISTRIBUTIONPOINT_LINK_ID, DISTRIBUTIONPOINTNUMBER, DISTRIBUTIONPOINT_ID, DEPARTMENT_LINK_ID) "
				+ "values (11, 1, 11, 10)");
		// A106 and A107: personal garments at the customer, read together by the multi-read device
		for (int id : new int[] { 11, 12 }) {
			rows.add("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM, BUSINESSUNIT_ID, WASHESTOTAL, PRODUCT_ID, "
					+ "SIZEDEFINITION_ID, FINISHINGMETHOD_ID, RELATEDCUSTOMER_ID) values (" + id + ", 'A10" + (id - 5) + "', 20, 120, 2, 1, 0, 3, 4, 12, 6)");
			rows.add("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, FREEEXTRAGARMENT) values (" + id + ", 9, 7, 'N')");
		}
		// the packing note of distribution point 11 (at delivery point 13) for today, processed in plant department WASH: 4 of
		// product 3 counted
		rows.add("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (13, 6, 'MAIN')");
		rows.add("update DISTRIBUTIONPOINT set DELIVERYPOINT_ID = 13, DESCRIPTION = 'Ward' where DISTRIBUTIONPOINT_ID = 11");
		rows.add("insert into PACKINGNOTE (PACKINGNOTE_ID, DISTRIBUTIONPOINT_ID, DELIVERYPOINT_ID, PROCESSBUSINESSUNIT_ID, PLANTDEPARTMENT_ID, DELIVERYDATE) "
				+ "values (31, 11, 13, 1, 2, current_date)");
		rows.add("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PACKINGSEQUENCE, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DELIVEREDAMOUNT) values (32, 31, 1, 3, 4, 12, 4)");
		rows.add("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
				+ "values (33, 6, 3, 4, 12)");
		// the workstation reads codes from a barcode reader over TCP/IP; as a multi-read device it reads continuously and
		// validates the tags read once none came for 300 ms
		rows.add("update WORKSTATION set TAGVALIDATIONINTERVAL = 100, MINIMUMTIMESTABLETAGCOUNT = 300, MULTIREADOPERATIONMODE = 1 where WORKSTATION_ID = 1");
		rows.add("update WORKSTATION set IPADDRESS = '127.0.0.1', PORTNUMBER = " + device.getLocalPort() + " where WORKSTATION_ID = 1");
		// a clerk of the administrators' group (password "obvatia") on the workstation of this computer
		rows.add("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID, FULLNAME, LANGUAGE_ID, PASSWORD, ACTIVE, SYSADMIN, "
				+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES) values (2, 'CLERK', 1, 'Clerk', 1, 'E0uMc59HlWj8Zv6FAaMjow==', 'Y', 'N', 0, 0, 0)");
		rows.add("update WORKSTATION set DESCRIPTION = '" + InetAddress.getLocalHost().getHostName() + "' where WORKSTATION_ID = 1");
		server = new StartedServer(install, "scanformtest", rows.toArray(new String[0]));
		Properties serverSettings = new Properties();
		serverSettings.load(Files.newBufferedReader(install.resolve("config/absserver.properties")));
		Files.writeString(install.resolve("config/absclient.properties"), "NSHost=localhost\nNSPort=" + serverSettings.getProperty("NSPort") + "\n");
		System.setProperty("user.dir", install.toString());
		// the client's start as its main method runs it, on the event thread so that it builds its windows there
		SwingUtilities.invokeLater(() -> MainFrame.main(new String[0]));
		JOptionPane login = waitForPane();
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : components(login, new ArrayList<Component>())) {
				if (c instanceof JPasswordField)
					((JPasswordField) c).setText("obvatia");
				else if (c instanceof JTextField)
					((JTextField) c).setText("CLERK");
			}
			login.setValue(JOptionPane.OK_OPTION);
		});
		for (int i = 0; i < 400 && (MainFrame.getInstance() == null || !MainFrame.getInstance().isShowing()); i++)
			Thread.sleep(100);
		frame = MainFrame.getInstance();
	}

	/** @return the option pane of the dialog that is shown next */
	private static JOptionPane waitForPane() throws Exception {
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

	private static ArrayList<Component> components(Container parent, ArrayList<Component> all) {
		for (Component c : parent.getComponents()) {
			all.add(c);
			if (c instanceof Container)
				components((Container) c, all);
		}
		return all;
	}

	@AfterAll
	static void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			frame.emptyRightPanel();
			frame.dispose();
		});
		device.close();
		server.close();
	}

	/** Opens the scan form as its menu item does and reads the code from the barcode reader; @return the form */
	private static JGenericScanPanel scan(String form, String code) throws Exception {
		return (JGenericScanPanel) open(form, code);
	}

	/** Opens the form of the dialog code (form) as its menu item does and reads the code from the barcode reader; @return the form */
	private static Component open(String form, String code) throws Exception {
		MenuItem item = new MenuItem();
		Dialogs dialog = new Dialogs();
		dialog.setCode(form);
		item.setDialogs(dialog);
		Component before = frame.getTabPanes().getSelectedComponent();
		// later: a form that fails to open shows its error in a modal dialog
		SwingUtilities.invokeLater(() -> frame.openMenuItem(item));
		for (int i = 0; i < 100 && (frame.getTabPanes().getSelectedComponent() == before
				|| !frame.getTabPanes().getSelectedComponent().getClass().getSimpleName().equals(form + "Form")); i++)
			Thread.sleep(100);
		// the form connects to the reader when it opens (a field that gives up the devices on the way reconnects them): the code
		// goes to each connection, the ones closed drop it
		Thread.sleep(500);
		for (Socket s : connections) {
			try {
				OutputStream toReader = s.getOutputStream();
				toReader.write((code + "\r").getBytes(StandardCharsets.ISO_8859_1));
				toReader.flush();
			} catch (IOException closed) {
				connections.remove(s);
			}
		}
		return frame.getTabPanes().getSelectedComponent();
	}

	/** Scans the code in the form and waits until the server shows the row of the item. */
	private static void scan(String form, String code, String expected) throws Exception {
		JGenericScanPanel panel = scan(form, code);
		String found = null;
		for (int i = 0; i < 100 && !expected.equals(found = server.query(ITEM + "'" + code + "'")); i++)
			Thread.sleep(100);
		assertEquals(expected, found, panel.getTxtMessageArea().getText());
	}

	@Test
	void garmentsReadTogetherAreScannedInAsOneMultiReadBatch() throws Exception {
		// the device reads two garments at the customer (A106 twice), one not in circulation and a tag of no garment; once no tag
		// comes for the stable time, they go to the server together and are registered in the batch: the garments at the customer
		// are scanned in
		Component form = open("InscanMultiRead", "A106\rA107\rA106\rA102\rX999");
		String batch = "select count(*), min(C.IDCODE), max(C.IDCODE), min(C.SUBBATCHNUMBER) from MULTIREADSCANBATCHCONTENTS C, MULTIREADSCANBATCH B "
				+ "where B.MULTIREADSCANBATCH_ID = C.MULTIREADSCANBATCH_ID and B.SYSTEMUSER_ID = 2";
		String found = null;
		for (int i = 0; i < 100 && !"4 A102 X999 1".equals(found = server.query(batch)); i++)
			Thread.sleep(100);
		assertEquals("4 A102 X999 1", found);
		// the screen reads the batch back: its scan log shows each tag with the product of its garment, the totals count the garments
		GeneralMultiReadPanel panel = (GeneralMultiReadPanel) FormDriver.field(JInscanMultiRead.class,
				FormDriver.field(InscanMultiReadForm.class, form, "presentation"), "multiReadPanel");
		IABSTableModel log = panel.getBatchContentsTable().getTableModel();
		IABSTableModel totals = ((IMultiReadBatchContentsTable) FormDriver.field(ContinuousInscanReadingMultiReadPanel.class, panel,
				"batchContentsProductTable")).getTableModel();
		for (int i = 0; i < 100 && (log.getRowCount() < 4 || totals.getRowCount() < 1); i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					List<String> shown = FormDriver.components((Container) w, new ArrayList<Component>()).stream()
							.filter(c -> c instanceof JTextComponent).map(c -> ((JTextComponent) c).getText()).toList();
					SwingUtilities.invokeAndWait(w::dispose);
					throw new AssertionError("the batch is not shown: " + shown);
				}
			Thread.sleep(100);
		}
		List<String> rows = new ArrayList<String>();
		for (int row = 0; row < log.getRowCount(); row++)
			rows.add(log.getValueAt(row, 1) + " " + log.getValueAt(row, 2));
		rows.sort(null);
		assertEquals(List.of("A102 P3", "A106 P3", "A107 P3", "X999 null"), rows);
		assertEquals("P3 3", totals.getValueAt(0, 0) + " " + totals.getValueAt(0, 2));
		assertEquals("30 1 0", server.query(ITEM + "'A106'"));
		assertEquals("30 1 0", server.query(ITEM + "'A107'"));
		assertEquals("20 0 0", server.query(ITEM + "'A102'"));
	}

	@Test
	void aStackReadIsShownTagByTagWithItsGarmentsProductInTheStackCheck() throws Exception {
		// the stack check (by default refreshed as garments are taken away) lists each tag the reader sees in the stack
		Component form = open("StackCheckMultiRead", "A106\rA107\rX999");
		GeneralMultiReadPanel panel = (GeneralMultiReadPanel) FormDriver.field(JStackCheckMultiRead.class,
				FormDriver.field(StackCheckMultiReadForm.class, form, "presentation"), "multiReadPanel");
		IABSTableModel stack = panel.getBatchContentsTable().getTableModel();
		java.util.Set<String> shown = new java.util.TreeSet<String>();
		for (int i = 0; i < 100 && shown.size() < 3; i++) {
			for (int row = 0; row < stack.getRowCount(); row++)
				shown.add(stack.getValueAt(row, 0) + " " + stack.getValueAt(row, 1) + " " + stack.getValueAt(row, 2));
			Thread.sleep(50);
		}
		assertEquals("[A106 P3 Hospital, A107 P3 Hospital, X999 null null]", shown.toString());
	}

	@Test
	void theCompletenessCheckListsWhatThePackingNoteOfTheDistributionPointCountedForItsDeliveryDate() throws Exception {
		Component form = open("ComplenenessCheckScansAndCounts", "");
		JComplenenessCheckScansAndCountsForm check = (JComplenenessCheckScansAndCountsForm) FormDriver.field(ComplenenessCheckScansAndCountsForm.class,
				form, "presentation");
		ProductScansAndCountsTable products = (ProductScansAndCountsTable) FormDriver.field(JComplenenessCheckScansAndCountsForm.class, check,
				"productsTable");
		JABSCustomerSearchField customerField = (JABSCustomerSearchField) FormDriver.field(JComplenenessCheckScansAndCountsForm.class, check, "srfCustomer");
		JComboBox<?> points = (JComboBox<?>) FormDriver.field(JComplenenessCheckScansAndCountsForm.class, check, "cmbDistributionPoint");
		JComboBox<?> departments = (JComboBox<?>) FormDriver.field(JComplenenessCheckScansAndCountsForm.class, check, "cmbPlantDepartment");
		JTabbedPane tabs = (JTabbedPane) FormDriver.field(JComplenenessCheckScansAndCountsForm.class, check, "tabs");
		FormDriver.edt(() -> {
			Customer customer = new Customer(6);
			customer.setNumber(600);
			customerField.returnToField(customer);
			points.setSelectedIndex(0);
			for (int i = 0; i < departments.getItemCount(); i++)
				if (((PlantDepartment) departments.getItemAt(i)).getID() == 2)
					departments.setSelectedIndex(i);
			// the products tab loads the lines of the selection
			tabs.setSelectedIndex(1);
		});
		List<String> lines = new ArrayList<String>();
		for (Object line : products.getTableModel().getDataArray())
			lines.add(((ScanAndCount) line).getDistributionPoint().getID() + " " + ((ScanAndCount) line).getQuantityScanned() + " "
					+ ((ScanAndCount) line).getQuantityCounted());
		assertEquals(List.of("11 0 4"), lines);
		// the grid shows the line's product, the garments scanned out and the quantity counted
		JTable grid = products.getTable();
		assertEquals("P3 0 4", grid.getValueAt(0, grid.convertColumnIndexToView(0)) + " " + grid.getValueAt(0, grid.convertColumnIndexToView(6)) + " "
				+ grid.getValueAt(0, grid.convertColumnIndexToView(7)));
	}

	@Test
	void aGarmentReturnedIsScannedIn() throws Exception {
		scan("InScan", "A100", "30 1 0");
	}

	@Test
	void aGarmentDeliveredIsScannedOut() throws Exception {
		scan("OutScan", "A101", "20 1 1");
	}

	@Test
	void aGarmentIsScannedForRepairWithItsRepairs() throws Exception {
		JGenericScanPanel panel = scan("RepairScan", "A103");
		JButton done = (JButton) FormDriver.field(RepairScanForm.class, panel, "btnDone");
		for (int i = 0; i < 100 && !done.isEnabled(); i++)
			Thread.sleep(100);
		SwingUtilities.invokeLater(done::doClick);
		String found = null;
		for (int i = 0; i < 100 && !"1 5".equals(found = server.query("select count(*), max(MINUTES) from REPAIRHISTORY where UNIQUEITEM_LINK_ID = 8")); i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					SwingUtilities.invokeAndWait(w::dispose);
					throw new AssertionError("the repair is not saved: " + panel.getTxtMessageArea().getText());
				}
			Thread.sleep(100);
		}
		assertEquals("1 5", found, panel.getTxtMessageArea().getText());
		// scanned again the same day, its repair table lists the repair saved (ScanMgr.getDetailsRepairHistory)
		String saved = server.query("select REPAIRHISTORY_ID from REPAIRHISTORY where UNIQUEITEM_LINK_ID = 8");
		RepairTablePanel repairs = (RepairTablePanel) FormDriver.field(RepairScanForm.class, scan("RepairScan", "A103"), "repairTablePanel");
		String listed = null;
		for (int i = 0; i < 100 && !(saved + " SEAM 5").equals(listed = savedRepairs(repairs)); i++)
			Thread.sleep(100);
		assertEquals(saved + " SEAM 5", listed);
	}

	/** @return the ID, repair type and minutes of each saved repair of the table */
	private static String savedRepairs(RepairTablePanel table) throws Exception {
		StringBuilder rows = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < table.getTableModel().getRowCount(); i++) {
				RepairHistory repair = (RepairHistory) table.getTableModel().getDataArray().get(i);
				if (repair.getID() > 0)
					rows.append(repair.getID()).append(' ').append(table.getTableModel().getValueAt(i, 8)).append(' ')
							.append(table.getTableModel().getValueAt(i, 16));
			}
		});
		return rows.toString();
	}

	@Test
	void aFileOfOfflineScansIsDeliveredLater() throws Exception {
		Path file = Files.writeString(Files.createDirectories(install.resolve("offline")).resolve("scans.txt"), "1,A104,20261201,101500\n");
		AtomicReference<ThreadOfflineScan> thread = new AtomicReference<ThreadOfflineScan>();
		FormDriver.edt(() -> {
			try {
				thread.set(new ThreadOfflineScan(new File[] { file.toFile() }));
			} catch (RemoteException e) {
				throw new AssertionError(e);
			}
		});
		thread.get().start();
		thread.get().join(60000);
		for (Window w : Window.getWindows())
			if (w instanceof JGenerationProgress)
				SwingUtilities.invokeAndWait(w::dispose);
		assertEquals("20 1 1", server.query(ITEM + "'A104'"));
		// the file is kept among the old ones
		assertFalse(Files.exists(file));
		assertEquals(1, install.resolve("offline/old").toFile().list().length);
	}

	@Test
	void thePerformanceTesterTakesARouteOfTheDayAndRefusesItUnpacked() throws Exception {
		AtomicReference<RouteControl> routeControl = new AtomicReference<RouteControl>();
		AtomicReference<Boolean> marked = new AtomicReference<Boolean>();
		JABSDateField drivingDate = new JABSDateField(Calendar.getInstance());
		FormDriver.edt(() -> {
			routeControl.set((RouteControl) PerformanceTesterClientFacade.selectedObject2TableObject(ProxyAppServer.getInstance(), new Route(1), drivingDate));
			// packing notes are obligatory and the route is not packed yet
			marked.set(PerformanceTesterClientFacade.markReadyForTransferToPDA(ProxyAppServer.getInstance(), false, new ArrayList<RouteControl>(
					List.of(routeControl.get())), ABSResourceBundle.getBundle("RouteStatusControl_Res"), null, false, 0, 1, false, true, false));
		});
		assertEquals(1, routeControl.get().getRoute().getRouteNumber());
		assertEquals(1, routeControl.get().getPlant().getID());
		assertEquals(drivingDate.getSQLDate(), routeControl.get().getDrivingDate());
		assertFalse(marked.get());
	}

	@Test
	void aGarmentNotInCirculationIsRefusedWithItsReason() throws Exception {
		JGenericScanPanel panel = scan("InScan", "A102");
		for (int i = 0; i < 100 && panel.getTxtMessageArea().getText().isEmpty(); i++)
			Thread.sleep(100);
		assertEquals(ABSResourceBundle.getBundle("ServerMessages_Res").getString("msgItem_is_not_in"), panel.getTxtMessageArea().getText());
		assertEquals("20 0 0", server.query(ITEM + "'A102'"));
	}

	@Test
	void aGarmentIsScannedForItsReturnToStock() throws Exception {
		Component form = open("ReturnToStock", "A105");
		Object presentation = FormDriver.field(ReturnToStockForm.class, form, "presentation");
		// the clerk types the code into the form's ID code field
		JTextField idCode = (JTextField) FormDriver.field(JReturnToStock.class, presentation, "txtPrimaryID");
		SwingUtilities.invokeLater(() -> {
			idCode.setText("A105");
			idCode.postActionEvent();
		});
		JTextField supplier = (JTextField) FormDriver.field(JReturnToStock.class, presentation, "txtSupplier");
		for (int i = 0; i < 100 && supplier.getText().isEmpty(); i++)
			Thread.sleep(100);
		assertEquals("70 - Linen Co", supplier.getText());
		// the clerk chooses a reason, a stock grade and a size, and returns the garment to stock
		JComboBox<?>[] boxes = new JComboBox<?>[3];
		String[] names = { "cmbReason", "cmbStockGrade", "cmbSize" };
		for (int i = 0; i < 3; i++)
			boxes[i] = (JComboBox<?>) FormDriver.field(JReturnToStock.class, presentation, names[i]);
		JButton returnButton = (JButton) FormDriver.field(JReturnToStock.class, presentation, "btnReturn");
		// the form fills the lists while it shows the garment (the code read by the reader shows it once more): the button must
		// stay enabled for half a second
		for (int i = 0, enabled = 0; i < 200 && enabled < 5; i++) {
			Thread.sleep(100);
			FormDriver.edt(() -> {
				for (JComboBox<?> box : boxes)
					if (box.getSelectedItem() == null && box.getItemCount() > 0)
						box.setSelectedIndex(0);
			});
			enabled = returnButton.isEnabled() ? enabled + 1 : 0;
		}
		SwingUtilities.invokeLater(returnButton::doClick);
		// the garment is in stock (status 10) with the grade chosen, and its return scan keeps the reason
		String found = null;
		for (int i = 0; i < 100 && !"10 1 1".equals(found = server.query("select UI.STATUS_ID, F.QUALITYGRADE_ID, (select count(*) from SCAN C where "
				+ "C.PRIMARYID = UI.PRIMARYID and C.REASONCODE_ID = 1 and C.QUALITYGRADE_ID = 1) from UNIQUEITEM UI, UNIQUEITEMFIXEDINFO F "
				+ "where F.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UI.PRIMARYID = 'A105'")); i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					SwingUtilities.invokeAndWait(w::dispose);
					throw new AssertionError("the return is not saved: " + found);
				}
			Thread.sleep(100);
		}
		assertEquals("10 1 1", found);
	}

	/** Opens the seeded menu item of the dialog code in a new tab, as the menu does; @return the tab's form */
	private static Component menu(String code) throws Exception {
		MenuItem item = new MenuItem();
		item.setDialogs(new Dialogs());
		item.getDialogs().setID(Long.parseLong(server.query("select D.DIALOG_ID from MENUITEM M, DIALOGS D where D.DIALOG_ID = M.DIALOG_ID and D.CODE = '" + code + "'")));
		item.getDialogs().setCode(code);
		int tabs = frame.countTabsWithoutTabPlus();
		MainFrame.append = true;
		SwingUtilities.invokeLater(() -> frame.openMenuItem(item));
		for (int i = 0; i < 100 && frame.countTabsWithoutTabPlus() == tabs; i++)
			Thread.sleep(100);
		return DataEntryDriver.onEdt(() -> frame.getTabPanes().getComponentAt(tabs));
	}

	/** Closes the tabs that menu() opened. */
	@AfterEach
	void closeTabs() throws Exception {
		FormDriver.edt(() -> {
			while (frame.countTabsWithoutTabPlus() > 0) {
				frame.getTabPanes().setSelectedIndex(frame.countTabsWithoutTabPlus() - 1);
				frame.emptyRightPanel();
			}
		});
	}

	/**
	 * The garment delivery note scanning by route opens on today's routes: on its route tab, today's one route taken, the
	 * completeness check (F4) opens its dialog for the truck of the route.
	 */
	@Test
	void theRouteTabsCompletenessCheckOpensItsDialog() throws Exception {
		obvatia.bl.applicationaccess.SystemSetting byRoute = ProxyAppServer.getInstance().getConfigurationMgr().getAllSystemSettings(1, "SCAN", "SCANBYROUTE", false).get(0);
		byRoute.setValue("Y");
		ProxyAppServer.getInstance().getConfigurationMgr().updateSystemSetting(byRoute);
		ProxyAppServer.getInstance().updateOneSSForCurrentPlantInClientCache(byRoute);
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into ROUTE (ROUTE_ID, ROUTENUMBER, PLANT_ID, DESCRIPTION, ACTIVE) values (2, 2, 1, 'South', 'Y')");
			st.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE, PLANT_ID) values (2, 2, TRUNC(SYSDATE), 1)");
			JGarmentDeliveryNote note = (JGarmentDeliveryNote) ((GarmentDeliveryNoteForm) menu("GarmentDeliveryNote")).getPresentationObject();
			RouteDeliveryScanTable routeTab = DataEntryDriver.field(note, "routeTable");
			FormDriver.edt(() -> DataEntryDriver.<JTabbedPane>field(note, "mainPanel").setSelectedIndex(1));
			SwingUtilities.invokeLater(routeTab.btnCompleteness::doClick);
			Window check = null;
			for (int i = 0; i < 100 && check == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w instanceof CompletnessCheckDialog && w.isShowing())
						check = w;
			}
			assertFalse(check == null, "no completeness check: " + DataEntryDriver.closeShownDialog());
			SwingUtilities.invokeAndWait(check::dispose);
		} finally {
			byRoute.setValue("N");
			ProxyAppServer.getInstance().getConfigurationMgr().updateSystemSetting(byRoute);
			ProxyAppServer.getInstance().updateOneSSForCurrentPlantInClientCache(byRoute);
		}
	}

	/**
	 * The batch delivery note's tab of all scans, not scanning by route: delivery notes are prepared for a selection of a
	 * scan on a route followed by a scan on none.
	 */
	@Test
	void theBatchDeliveryNotePreparesNotesForAScanOnNoRouteAfterOneOnARoute() throws Exception {
		JBatchDeliveryNote batch = (JBatchDeliveryNote) ((BatchDeliveryNoteForm) menu("BatchDeliveryNote")).getPresentationObject();
		AllDeliveryScanTableOld all = DataEntryDriver.field(batch, "allTable");
		DataEntryDriver.onEdt(() -> {
			DeliveryScan onRoute = new DeliveryScan(1);
			onRoute.setCustomerLink(new CustomerLink(1));
			onRoute.setRouteControl(new RouteControl(2));
			DeliveryScan onNoRoute = new DeliveryScan(2);
			onNoRoute.setCustomerLink(new CustomerLink(2));
			ArrayList scans = new ArrayList();
			scans.add(onRoute);
			scans.add(onNoRoute);
			all.getTableModel().populate(scans);
			all.getTable().setRowSelectionInterval(0, 1);
			return null;
		});
		SwingUtilities.invokeLater(all::generateDeliveryNotes);
		MakeDeliveryNoteDialog shown = null;
		for (int i = 0; i < 100 && shown == null; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof MakeDeliveryNoteDialog && w.isShowing())
					shown = (MakeDeliveryNoteDialog) w;
			Thread.sleep(100);
		}
		assertNotNull(shown, "no note dialog");
		assertEquals("2", DataEntryDriver.<JABSRedisplayField>field(shown, "txtCustomers").getText());
		SwingUtilities.invokeAndWait(shown::dispose);
	}

	@Test
	void anAutomaticFlagGetsItsFlagFromItsMenuItem() throws Exception {
		JAutomaticFlagTabbed flags = DataEntryDriver.field(menu("AutomaticFlag"), "jPresentationObject");
		AutomaticFlagTable general = DataEntryDriver.field(flags, "generalPanel");
		JDataEntryDialog dialog = DataEntryDriver.onEdt(() -> {
			FormDriver.selectRow(general, 0, "AUTOFLAG_3");
			general.actionModify();
			return DataEntryDriver.<JDataEntryDialog>field(general, "dataEntryDialog");
		});
		DataEntryDriver.onEdt(() -> {
			FlagComboBox flag = DataEntryDriver.<JAutomaticFlag>field(dialog, "absPresentationObject").cmbFlag;
			flag.setSelectedItem(new Flag(3));
			return null;
		});
		DataEntryDriver.save(dialog);
		assertEquals("3", server.query("select FLAG_ID from AUTOMATICFLAG where AUTOMATICFLAG_ID = 3"));
		// opened again, the list shows the event with its flag
		JAutomaticFlagTabbed again = DataEntryDriver.field(menu("AutomaticFlag"), "jPresentationObject");
		AutomaticFlagTable list = DataEntryDriver.field(again, "generalPanel");
		DataEntryDriver.onEdt(() -> {
			FormDriver.selectRow(list, 0, "AUTOFLAG_3");
			assertEquals("MEND", list.getTableModel().getValueAt(list.getTable().convertViewRowToModelRow(list.getTable().getSelectedRow()), 1));
			return null;
		});
	}

	@Test
	void aReasonCodeIsAddedFromItsMenuItem() throws Exception {
		JReasonCodes codes = DataEntryDriver.field(menu("ReasonCode"), "presentation");
		JDataEntryDialog dialog = DataEntryDriver.openAdd(codes.getTabReasonCodeTable());
		DataEntryDriver.onEdt(() -> {
			DataEntryDriver.<JTextField>field(DataEntryDriver.field(dialog, "absPresentationObject"), "txtCode").setText("FREE");
			return null;
		});
		DataEntryDriver.save(dialog);
		assertEquals("1", server.query("select count(*) from REASONCODE where CODE = 'FREE'"));
		JReasonCodes again = DataEntryDriver.field(menu("ReasonCode"), "presentation");
		DataEntryDriver.onEdt(() -> {
			FormDriver.selectRow(again.getTabReasonCodeTable(), 0, "FREE");
			return null;
		});
	}

	@Test
	void aRepairTypeIsAddedAndCorrectedFromItsMenuItemKeepingItsCodesAndDescriptions() throws Exception {
		RepairTypeTable table = (RepairTypeTable) menu("RepairType");
		JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
		JTextComponent code = DataEntryDriver.field(DataEntryDriver.field(dialog, "absPresentationObject"), "txtCode");
		DataEntryDriver.onEdt(() -> {
			code.setText("PATCH");
			return null;
		});
		DataEntryDriver.save(dialog);
		// its repair pointer texts per language (code and description), which the form does not show but hands back
		server.db.createStatement().execute("insert into REPAIRTYPE_DESC (REPAIRTYPE_ID, LANGUAGE_ID, CODE, DESCRIPTION) "
				+ "select REPAIRTYPE_ID, 1, 'PA', 'Patch' from REPAIRTYPE where CODE = 'PATCH'");
		DataEntryDriver.modify(table, "PATCH", dialog, () -> code.setText("PATCHES"));
		assertEquals("PATCHES PA Patch", server.query("select R.CODE, D.CODE, D.DESCRIPTION from REPAIRTYPE R join REPAIRTYPE_DESC D "
				+ "on D.REPAIRTYPE_ID = R.REPAIRTYPE_ID where R.CODE like 'PATCH%'"));
	}

	/** A production process buffer added in its menu item's grid belongs to the grid's plant, so the grid lists it again to be corrected. */
	@Test
	void aProductionProcessBufferIsCorrectedInTheGridOfItsPlant() throws Exception {
		ProductionProcessBufferTable table = (ProductionProcessBufferTable) menu("ProductionProcessBuffer");
		JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
		JTextComponent description = DataEntryDriver.field(DataEntryDriver.field(dialog, "absPresentationObject"), "txtDescription");
		DataEntryDriver.onEdt(() -> {
			DataEntryDriver.<JTextComponent>field(DataEntryDriver.field(dialog, "absPresentationObject"), "txtCode").setText("FOLD");
			description.setText("Folding");
			return null;
		});
		DataEntryDriver.save(dialog);
		DataEntryDriver.modify(table, "FOLD", dialog, () -> description.setText("Before folding"));
		assertEquals("1 Before folding", server.query("select PLANT_ID, DESCRIPTION from PRODUCTIONPROCESSBUFFER where CODE = 'FOLD'"));
	}

	@Test
	void aScanCleanUpIsKeptForThePlantFromItsMenuItem() throws Exception {
		JCleanUpScanConfiguration cleanUp = DataEntryDriver.field(menu("CleanUpScanConfiguration"), "absPresentationObject");
		// the plant of the business unit; its tables per kind of scan stay closed without a licence's modules
		assertEquals("MAIN", DataEntryDriver.<JABSRedisplayField>field(cleanUp, "txtPlant").getText().split(" ")[0].trim());
		assertEquals(0, DataEntryDriver.<JTabbedPane>field(cleanUp, "mainPanel").getTabCount());
		// the garment scans' table, as the module opens it: the scans of a transaction type are kept 4 weeks, the last 2 always
		CleanUpScanConfigurationsTable garmentScans = DataEntryDriver.onEdt(() -> {
			CleanUpScanConfigurationsTable table = new CleanUpScanConfigurationsTable(cleanUp);
			table.setScanType(CleanUpScanConfigurationsTable.GARMENT_SCANS);
			return table;
		});
		JDataEntryDialog dialog = DataEntryDriver.openAdd(garmentScans);
		DataEntryDriver.onEdt(() -> {
			JCleanUpTransaction line = DataEntryDriver.field(dialog, "absPresentationObject");
			line.cmbTransactionType.setSelectedIndex(0);
			DataEntryDriver.<JABSSpinField>field(line, "spCleanUpWeek").setIntValue(4);
			DataEntryDriver.<JABSSpinField>field(line, "spMinRemaining").setIntValue(2);
			return null;
		});
		DataEntryDriver.save(dialog);
		assertEquals("1 4 2", server.query("select PLANT_ID, CLEANSCANSUPTOWEEK, MINNOSCANSREMAINING from CLEANUPSCANCONFIGURATION"));
		DataEntryDriver.onEdt(() -> {
			garmentScans.populate();
			FormDriver.selectRow(garmentScans, 0, 4);
			return null;
		});
	}

	@Test
	void aBundleIsChangedInTheListOfItsMenuItem() throws Exception {
		JUniqueBundle bundles = DataEntryDriver.field(menu("UniqueBundle"), "presentation");
		UniqueBundlesTable list = DataEntryDriver.field(bundles, "uniqueBundlesTable");
		// the bundles still in production, general and of the customers, as the maintenance tab shows them first
		JDataEntryDialog dialog = DataEntryDriver.onEdt(() -> {
			list.populate(false, 0, null);
			FormDriver.selectRow(list, 0, "B20");
			list.actionModify();
			return DataEntryDriver.<JDataEntryDialog>field(list, "dataEntryDialog");
		});
		DataEntryDriver.onEdt(() -> {
			DataEntryDriver.<JABSSpinField>field(DataEntryDriver.field(dialog, "absPresentationObject"), "sfQuantity").setIntValue(8);
			return null;
		});
		DataEntryDriver.save(dialog);
		assertEquals("8", server.query("select QUANTITY from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = 20"));
		DataEntryDriver.onEdt(() -> {
			list.populate(false, 0, null);
			FormDriver.selectRow(list, 0, "B20");
			assertEquals(8, list.getTableModel().getValueAt(list.getTable().convertViewRowToModelRow(list.getTable().getSelectedRow()), 3));
			return null;
		});
	}

	/** A bundle code that no bundle has yet is taken by the bundle field of the second tab (B20 is the only bundle). */
	@Test
	void aNewBundleCodeIsTakenByTheBundleField() throws Exception {
		UniqueBundleForm form = (UniqueBundleForm) menu("UniqueBundle");
		DataEntryDriver.onEdt(() -> {
			form.actionBundleScanPerformed2(new ScanEvent("B21", true, null));
			// no bundle is created from the field (which the scan left empty) once the scan's colour ends
			DataEntryDriver.<javax.swing.Timer>field(form, "timer3").stop();
			assertEquals("true ", form.scanOk3 + " " + DataEntryDriver.<JUniqueBundle>field(form, "presentation").txtMessageArea2.getText());
			return null;
		});
	}

	@Test
	void anItemsFlagsAreShownFromTheMaintainUniqueForm() throws Exception {
		JUniqueItem item = DataEntryDriver.field(open("UniqueItem", "A100"), "jUniqueItem");
		JButton flags = DataEntryDriver.field(item, "btnFlags");
		for (int i = 0; i < 100 && !"A100".equals(item.txtPrimaryID.getText()); i++)
			Thread.sleep(100);
		UniqueItemFlagsDialog dialog = DataEntryDriver.onEdt(() -> {
			flags.doClick();
			return DataEntryDriver.<UniqueItemFlagsDialog>field(item, "flagsDialog");
		});
		UniqueItemFlagTable table = DataEntryDriver.field(DataEntryDriver.field(dialog, "absPresentationObject"), "uniqueItemFlagTable");
		DataEntryDriver.onEdt(() -> {
			FormDriver.selectRow(table, 0, "TORN");
			dialog.dispose();
			return null;
		});
	}

	/**
	 * The rag in batch (its menu item's window) limits the items ragged to the stays chosen in its stays field: its
	 * dialog offers the garment stays with those included in a rag in batch chosen, and what is chosen there is what the
	 * field shows and hands to the rag.
	 */
	@Test
	void theStaysOfARagInBatchAreChosenInItsStaysField() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("update STAY set INCLUDEDRAGINBATCH = 'Y' where STAY_ID = 120");
		}
		MenuItem item = new MenuItem();
		item.setDialogs(new Dialogs());
		item.getDialogs().setCode("RagInBatch");
		SwingUtilities.invokeLater(() -> frame.openMenuItem(item));
		RagInBatchForm form = null;
		for (int i = 0; i < 100 && form == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof RagInBatchForm && w.isShowing())
					form = (RagInBatchForm) w;
		}
		StayField stays = DataEntryDriver.field(form, "txtStay");
		try {
			AvailableRagInBatchStays dialog = DataEntryDriver.onEdt(() -> {
				stays.openDialog();
				return DataEntryDriver.<AvailableRagInBatchStays>field(stays, "dialog");
			});
			assertEquals("20", DataEntryDriver.onEdt(() -> ((obvatia.bl.garment.Stay) dialog.getTableModelSelected().getObjectAt(0)).getCode()));
			DataEntryDriver.onEdt(() -> {
				JTable available = DataEntryDriver.field(dialog, "table");
				for (int row = 0; row < available.getRowCount(); row++)
					if ("30".equals(available.getValueAt(row, 0)))
						available.setRowSelectionInterval(row, row);
				((JButton) DataEntryDriver.field(dialog, "btnMoveOne")).doClick();
				((JButton) DataEntryDriver.field(dialog, "btnSave")).doClick();
				return null;
			});
			assertEquals("20, 30 2", DataEntryDriver.onEdt(() -> stays.getText() + " " + stays.getStays().size()));
		} finally {
			RagInBatchForm shown = form;
			FormDriver.edt(shown::dispose);
		}
	}

	/** The commercial value history lists the weeks of every item from its menu item, and of one item once it is given, the latest first. */
	@Test
	void theCommercialValueHistoryListsTheWeeksOfAnItem() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into COMMERCIALVALUEHISTORY (COMMERCIALVALUEHISTORY_ID, UNIQUEITEM_ID, YEAR, WEEK, COMMERCIALVALUE, PERCENTAGE) values (1, 901, 2024, 10, 12.5, 50)");
			st.execute("insert into COMMERCIALVALUEHISTORY (COMMERCIALVALUEHISTORY_ID, UNIQUEITEM_ID, YEAR, WEEK, COMMERCIALVALUE, PERCENTAGE) values (2, 901, 2024, 11, 10, 40)");
			st.execute("insert into COMMERCIALVALUEHISTORY (COMMERCIALVALUEHISTORY_ID, UNIQUEITEM_ID, YEAR, WEEK, COMMERCIALVALUE, PERCENTAGE) values (3, 902, 2024, 12, 8, 30)");
		}
		CommercialValueHistoryTable history = (CommercialValueHistoryTable) menu("CommercialValueHistory");
		assertEquals(3, (int) DataEntryDriver.onEdt(() -> history.getTableModel().getRowCount()));
		obvatia.bl.scan.UniqueItem item = new obvatia.bl.scan.UniqueItem(901);
		item.setPrimaryID("X901");
		assertEquals("2024 11 10.0 40.0, 2024 10 12.5 50.0, ", DataEntryDriver.onEdt(() -> {
			history.setUniqueItem(item);
			StringBuilder rows = new StringBuilder();
			for (int i = 0; i < history.getTableModel().getRowCount(); i++)
				for (int c = 0; c < 4; c++)
					rows.append(history.getTableModel().getValueAt(i, c)).append(c < 3 ? " " : ", ");
			return rows.toString();
		}));
	}

	@Test
	void aSignalLightsSetIsAddedWithItsComponentFromItsMenuItem() throws Exception {
		SignalLightsSetTable sets = (SignalLightsSetTable) menu("SignalLightsSet");
		JDataEntryDialog dialog = DataEntryDriver.openAdd(sets);
		JSignalLightsSet set = DataEntryDriver.field(dialog, "absPresentationObject");
		SignalLightsSetComponentTable components = DataEntryDriver.field(set, "componentsTable");
		// a green light that goes on when a scan is accepted
		JDataEntryDialog component = DataEntryDriver.onEdt(() -> {
			DataEntryDriver.<JTextField>field(set, "txtCode").setText("SL1");
			DataEntryDriver.<JTextField>field(set, "txtDescription").setText("Packing line");
			components.actionAdd();
			JSignalLightsSetComponent light = DataEntryDriver.field(DataEntryDriver.field(components, "dataEntryDialog"), "absPresentationObject");
			DataEntryDriver.<ABSRBBtnGroup>field(light, "rdComponentType").setSelectedValue(1);
			DataEntryDriver.<JTextField>field(light, "txtDescription").setText("Green");
			DataEntryDriver.<JABSOptionsComboBox>field(light, "cmbEvent").setSelectedOption(1);
			return DataEntryDriver.<JDataEntryDialog>field(components, "dataEntryDialog");
		});
		DataEntryDriver.save(component);
		DataEntryDriver.save(dialog);
		assertEquals("SL1 Packing line 1 1 Green 1", server.query("select S.CODE, S.DESCRIPTION, C.POSITION, C.COMPONENTTYPE, C.DESCRIPTION, C.EVENT "
				+ "from SIGNALLIGHTSSET S, SIGNALLIGHTSSETCOMPONENT C where C.SIGNALLIGHTSSET_ID = S.SIGNALLIGHTSSET_ID"));
		// opened again from the list, the set shows its light
		SignalLightsSetTable again = (SignalLightsSetTable) menu("SignalLightsSet");
		DataEntryDriver.onEdt(() -> {
			FormDriver.selectRow(again, 0, "SL1");
			again.actionModify();
			assertEquals("Green", DataEntryDriver.<SignalLightsSetComponentTable>field(DataEntryDriver.field(DataEntryDriver.field(again, "dataEntryDialog"),
					"absPresentationObject"), "componentsTable").getTableModel().getValueAt(0, 2));
			return null;
		});
	}

	/**
	 * The container stickers printed in advance for a department (as the batch job contents open them) list its
	 * distribution points with their delivery points; a row is kept for each container (colli) typed in.
	 */
	@Test
	void containerStickersInAdvanceAreKeptPerColliOfADistributionPoint() throws Exception {
		PrintContainerStickersDialog dialog = containerStickersInAdvance();
		try {
			ContainerStickersAdvanceTable table = DataEntryDriver.field(dialog, "csaTable");
			assertEquals("1 1 MAIN Linen room Ward", DataEntryDriver.onEdt(() -> {
				IABSTableModel model = table.getTableModel();
				model.setValueAt(Integer.valueOf(2), 0, 5);
				((JButton) components(table, new ArrayList<Component>()).stream().filter(c -> c instanceof JButton
						&& ABSResourceBundle.getBundle("PrintContainerStickersDialog_Res").getString("btnPrint").equals(((JButton) c).getText()))
						.findFirst().get()).doClick();
				return model.getValueAt(0, 0) + " " + model.getValueAt(0, 2) + " " + model.getValueAt(0, 3) + " " + model.getValueAt(0, 1) + " " + model.getValueAt(0, 6);
			}));
			assertEquals("11/1, 11/2", server.query("select listagg(NUMBER_VALUE || '/' || COPY_NUMBER, ', ') within group (order by COPY_NUMBER) from REPORTPARAM "
					+ "where REPORTPARAM_ID = (select max(REPORTPARAM_ID) from REPORTPARAM)"));
		} finally {
			FormDriver.edt(dialog::dispose);
		}
	}

	/** The colli typed in the grid of the container stickers printed in advance are kept for the distribution point. */
	@Test
	void colliTypedInTheContainerStickersGridAreKept() throws Exception {
		PrintContainerStickersDialog dialog = containerStickersInAdvance();
		try {
			ContainerStickersAdvanceTable table = DataEntryDriver.field(dialog, "csaTable");
			assertEquals("3", DataEntryDriver.onEdt(() -> {
				JTable grid = table.getTable();
				grid.editCellAt(0, grid.convertColumnIndexToView(5));
				((JTextComponent) grid.getEditorComponent()).setText("3");
				grid.getCellEditor().stopCellEditing();
				return String.valueOf(table.getTableModel().getValueAt(0, 5));
			}));
		} finally {
			FormDriver.edt(dialog::dispose);
		}
	}

	/**
	 * The container stickers printed in advance for department 10 of customer 6 (described 'Linen room'), with the rows
	 * of its distribution point 11 loaded.
	 */
	private PrintContainerStickersDialog containerStickersInAdvance() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("update DISTRIBUTIONPOINT set ACTIVE = 'Y' where DISTRIBUTIONPOINT_ID = 11");
			st.execute("update DEPARTMENT set DESCRIPTION = 'Linen room' where DEPARTMENT_ID = 10");
		}
		Customer customer = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(6, Customer.class);
		PrintContainerStickersDialog dialog = DataEntryDriver.onEdt(() -> new PrintContainerStickersDialog(frame, customer, null, 10));
		ContainerStickersAdvanceTable table = DataEntryDriver.field(dialog, "csaTable");
		for (int i = 0; i < 100 && DataEntryDriver.onEdt(() -> table.getTableModel().getRowCount()) == 0; i++)
			Thread.sleep(100);
		return dialog;
	}

	/**
	 * The address stickers of the rows chosen in a delivery note grid are printed for each of their delivery points, not
	 * only for the customer's first one.
	 */
	@Test
	void addressStickersKeepTheDeliveryPointsOfTheRowsChosen() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (14, 6, 'BACK')");
		}
		try {
			Customer customer = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(6, Customer.class);
			HashSet<DeliveryPoint> points = new HashSet<DeliveryPoint>();
			points.add(ProxyAppServer.getInstance().getCustomerMgr().genericLoad(13, DeliveryPoint.class));
			points.add(ProxyAppServer.getInstance().getCustomerMgr().genericLoad(14, DeliveryPoint.class));
			PrintCustomerAddressStickerForm form = DataEntryDriver.onEdt(() -> new PrintCustomerAddressStickerForm(frame, "Garment Delivery Notes", customer, points));
			try {
				assertEquals(points, DataEntryDriver.field(form, "deliveryPoints"));
			} finally {
				FormDriver.edt(form::dispose);
			}
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from DELIVERYPOINT where DELIVERYPOINT_ID = 14");
			}
		}
	}

	/**
	 * A leased garment scanned in the unique item form (menu item UniqueItem) shows its lease value from its button: the
	 * weeks charged, its replacement price in the currency of its fixed info, its residual value and what was charged.
	 */
	@Test
	void theUniqueItemFormShowsTheLeaseValueOfALeasedItem() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID, STAY_ID, POOLITEM, BUSINESSUNIT_ID, WASHESTOTAL, PRODUCT_ID, SIZEDEFINITION_ID, "
					+ "FINISHINGMETHOD_ID, RELATEDCUSTOMER_ID, LEASEWEEKS, RESIDUALVALUE, RESIDUALVALUEAMOUNT, REPLACEMENTPRICE) values (40, 'L400', 20, 120, 2, 1, 0, 3, 4, 12, 6, 4, 25, 30, 120)");
			st.execute("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, FREEEXTRAGARMENT) values (40, 9, 7, 'N')");
			st.execute("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, DAYSINCIRCPREVISSUE, LASTISSUEDATE, CURRENCY_ID) values (40, 0, SYSDATE, 1)");
		}
		UniqueItemForm form = (UniqueItemForm) open("UniqueItem", "L400");
		JUniqueItem item = DataEntryDriver.field(form, "jUniqueItem");
		JButton lease = DataEntryDriver.field(item, "btnLeaseValue");
		for (int i = 0; i < 100 && !DataEntryDriver.onEdt(lease::isEnabled); i++)
			Thread.sleep(100);
		DataEntryDriver.onEdt(() -> {
			lease.doClick();
			return null;
		});
		LeaseValueForUniqueItemDlg shown = null;
		for (Window w : Window.getWindows())
			if (w instanceof LeaseValueForUniqueItemDlg && w.isShowing())
				shown = (LeaseValueForUniqueItemDlg) w;
		LeaseValueForUniqueItemDlg dialog = shown;
		try {
			assertEquals("L400 4 EUR 120.00 30.00 90.00 75", DataEntryDriver.onEdt(() -> String.join(" ", dialog.txtIDCode.getText(),
					DataEntryDriver.<JTextComponent>field(dialog, "txtWeeksCharge").getText(), DataEntryDriver.<JTextComponent>field(dialog, "txtRetailPriceCurrency").getText(),
					DataEntryDriver.<JTextComponent>field(dialog, "txtRetailPrice").getText(), DataEntryDriver.<JTextComponent>field(dialog, "txtResidualValue").getText(),
					DataEntryDriver.<JTextComponent>field(dialog, "txtCharge").getText(), DataEntryDriver.<JTextComponent>field(dialog, "txtChargePerc").getText()).trim()));
		} finally {
			FormDriver.edt(dialog::dispose);
		}
	}

	@Test
	void theGarmentChargesByDateListTheEmblemsNotInvoiced() throws Exception {
		// two emblems that the business unit charges, issued today: one not invoiced yet, one on an invoice
		server.db.createStatement().execute("insert into EMBLEMHISTORY (EMBLEMHISTORY_ID, CUSTOMER_ID, BUSINESSUNIT_ID, INVOICEDBUSINESSUNIT_ID, ISSUEDATE, "
				+ "QUANTITY, STATUS, INVOICEHEADER_ID) values (1, 6, 1, 1, CURRENT_DATE, 1, 0, null), (2, 6, 1, 1, CURRENT_DATE, 1, 0, 7)");
		MenuItem item = new MenuItem();
		item.setDialogs(new Dialogs());
		item.getDialogs().setCode("MaintainGarmentCharges");
		SwingUtilities.invokeLater(() -> frame.openMenuItem(item));
		for (int i = 0; i < 100 && !(frame.getTabPanes().getSelectedComponent() instanceof JMaintainGarmentCharges); i++)
			Thread.sleep(100);
		JMaintainGarmentCharges charges = (JMaintainGarmentCharges) frame.getTabPanes().getSelectedComponent();
		EmblemHistoryTable emblems = DataEntryDriver.field(charges, "emblemHistoryTable1");
		// the tab by date, all not invoiced, its emblems
		assertEquals("[1]", DataEntryDriver.onEdt(() -> {
			DataEntryDriver.<JTabbedPane>field(charges, "maintainGarmentCharges").setSelectedIndex(1);
			DataEntryDriver.<ABSRBBtnGroup>field(charges, "btnGroupShow1").setSelectedValue(2);
			DataEntryDriver.<JTabbedPane>field(charges, "tablesPane1").setSelectedIndex(1);
			List<Long> shown = new ArrayList<Long>();
			for (int row = 0; row < emblems.getTableModel().getRowCount(); row++)
				shown.add(((EmblemHistory) emblems.getTableModel().getObjectAt(row)).getID());
			return shown.toString();
		}));
	}

	@Test
	void theGarmentChargesByDateOpenOnADateThatCanBeChosen() throws Exception {
		// the tab by date opens on option 1, the charges not invoiced from a date: its date can be chosen at once
		JMaintainGarmentCharges charges = (JMaintainGarmentCharges) menu("MaintainGarmentCharges");
		assertEquals("1 true", DataEntryDriver.onEdt(() -> DataEntryDriver.<ABSRBBtnGroup>field(charges, "btnGroupShow1").getSelectedValue() + " "
				+ DataEntryDriver.<JABSDateField>field(charges, "dfNotInvoicedFrom1").isEnabled()));
	}

	/** The multi-read bulk put-up of a route shows the route, its depot, driving date and quantities above the reading. */
	@Test
	void theBulkPutUpOfARouteShowsTheRouteItIsFor() throws Exception {
		BulkPutUpRouteView route = new BulkPutUpRouteView();
		route.setRouteNumber(Long.valueOf(7));
		route.setRouteDescription("North");
		route.setDepotCode("D1");
		route.setDepotDescription("Depot");
		route.setDrivingDate(java.sql.Date.valueOf("2026-03-03"));
		route.setRequested(12);
		route.setDelivered(5);
		// the grid layout that the dialog's table saves on closing goes to the temporary folder, not the working folder
		obvatia.swing.JABSSearchDialog.setPath(install.toString() + File.separator);
		SwingUtilities.invokeLater(() -> new MultiReadScanOutscanBulkPutUpByRouteDialog(frame, route));
		MultiReadScanOutscanBulkPutUpByRouteDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof MultiReadScanOutscanBulkPutUpByRouteDialog && w.isShowing())
					dialog = (MultiReadScanOutscanBulkPutUpByRouteDialog) w;
		}
		MultiReadScanOutscanBulkPutUpByRouteDialog shown = dialog;
		List<String> texts = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : components(shown.getContentPane(), new ArrayList<Component>()))
				if (c instanceof JABSRedisplayField && c.isShowing())
					texts.add(((JABSRedisplayField) c).getText());
			shown.actionClose();
		});
		assertEquals(true, texts.containsAll(List.of("7 | North", "D1 | Depot", "2026-03-03", "12", "5")), texts.toString());
	}
}
