package obvatia.forms.delivery;

import static obvatia.forms.billing.FormRobot.edt;
import static obvatia.forms.billing.FormRobot.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.net.InetAddress;
import java.nio.file.Path;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.forms.FormDriver;
import obvatia.forms.billing.FormRobot.Action;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.util.ABSUtil;
import obvatia.util.JGenerationProgress;

/**
 * The options that the delivery forms hand to the delivery manager, against a started application server: the progress
 * windows of the clean-up and the reprint end with the server's process, the average delivery variations are made for the
 * chosen product group only, and the standard delivery's copy and zero lines take the chosen sequence and products.
 */
class DeliveryArgumentsTest {

	@TempDir
	static Path install;
	static StartedServer server;
	static Date tomorrow = ABSUtil.getDatePlusDays(new Date(System.currentTimeMillis()), 1);

	@BeforeAll
	static void start() throws Exception {
		int day = ABSUtil.getABSDayOfWeek(tomorrow);
		ArrayList<String> rows = new ArrayList<String>(Arrays.asList(
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID, LANGUAGE_ID, ACTIVE, "
						+ "STANDARDQTYDEFINITION) values (6, 600, 'Hospital', 1, 1, 1, 'Y', 1)",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE, STANDARDPACKAMOUNT, DELNOTETOEMAIL, "
						+ "BULKDELIVERIESDEPT, EXCLUDEFROMBULKDELIVERY) values (10, 6, 1, 'East wing', 'Y', 'N', 'N', 'N', 'N')",
				"insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE, DESCRIPTION, BUDGETRELEVANT, SPECIFICSPECIALCHARGE) values (8, 6, 'WARD', 'Ward', 'N', 'N')",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (9, 6, 'DOCK', 'Dock')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE, COSTCENTER_ID, DELIVERYPOINT_ID) "
						+ "values (11, 10, 1, 'Ward', 'Y', 8, 9)",
				// the customer's linen activity: sheets and gowns in the group FLAT, towels in the group TOWEL, each in size L
				"insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (50, 'LIN', 'Y')",
				"insert into CUSTOMERACTIVITIES (CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (6, 50, 1, 1)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, ACTIVITY_ID, CODE, ACTIVE) values (51, 50, 'FLAT', 'Y'), (58, 50, 'TOWEL', 'Y')",
				"insert into PRODUCTGROUPPERCUSTOMER (CUSTOMER_ID, PRODUCTGROUP_ID, ACTIVE) values (6, 51, 'Y'), (6, 58, 'Y')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE, PACKINGAMOUNT, OCCUPANCYRELATED, PACK, UNIQUEPOOLITEM) "
						+ "values (52, 'SHEET', 51, 1, 'Y', 1, 'N', 'N', 'N'), (59, 'TOWEL', 58, 1, 'Y', 1, 'N', 'N', 'N'), (60, 'GOWN', 51, 1, 'Y', 1, 'N', 'N', 'N')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, EMBLEMDEFAULT, STOCKREPLENISHMENTDEFAULT, CHIPPED) "
						+ "values (53, 'F', 'Y', 'N', 'N', 'N', 'N')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (902, 'L', 'N', 'N')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (52, 902, 1), (59, 902, 1), (60, 902, 1)",
				// the customer's product list holds the three in every size, the ward's standard deliveries sheets (sequence 1) and towels (2)
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, "
						+ "DATEINACTIVE, BM4ALLOWSALES) values (54, 6, 52, 1, 53, DATE '2020-01-01', DATE '2099-12-31', 0), "
						+ "(61, 6, 59, 1, 53, DATE '2020-01-01', DATE '2099-12-31', 0), (62, 6, 60, 1, 53, DATE '2020-01-01', DATE '2099-12-31', 0)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
						+ "values (55, 11, 52, 902, 53), (63, 11, 59, 902, 53)",
				"insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (30, 1, 11), (31, 2, 11)",
				"insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, STANDARDDELIVERY_ID, PRODUCTLISTPERCUSTOMER_ID, "
						+ "DATEACTIVE, DATEINACTIVE, AVERAGEBASEDSTANDARD, RENEWAL) values (56, 55, 30, 54, DATE '2020-01-01', DATE '2099-12-31', 'N', 'N'), "
						+ "(64, 63, 31, 61, DATE '2020-01-01', DATE '2099-12-31', 'N', 'N')",
				"insert into STANDARDDELIVERYAMOUNT (STANDARDDELIVERYLINE_ID, DAY_ID, AMOUNT) values (56, " + day + ", 3), (64, " + day + ", 5)",
				// six sheets and eight towels delivered last time
				"insert into DELIVERYHISTORY (DELIVERYHISTORY_ID, DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, "
						+ "AMOUNTDELIVERED, TIMESTAMP) values (1, 11, 52, 902, 53, 6, SYSDATE - 7), (2, 11, 59, 902, 53, 8, SYSDATE - 7)",
				// a manual variation of four sheets for today, entered today
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVERYDATE, "
						+ "TIMESTAMP, ORIGIN, PROCESSED, AMOUNT, FIXEDAMOUNT) values (70, 11, 52, 902, 53, TRUNC(SYSDATE), SYSDATE, 3, 'N', 4, 'N')",
				// the plant's packing department, which the reprint selects by
				"insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DEFAULTPLANTDEPARTMENT) values (2, 1, 'PACK', 'Y')",
				// the forms work in the main frame of a clerk (password "obvatia") on the workstation of this computer
				"insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID, FULLNAME, LANGUAGE_ID, PASSWORD, ACTIVE, SYSADMIN, "
						+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES) values (2, 'CLERK', 1, 'Clerk', 1, 'E0uMc59HlWj8Zv6FAaMjow==', 'Y', 'N', 0, 0, 0)",
				"update WORKSTATION set DESCRIPTION = '" + InetAddress.getLocalHost().getHostName() + "' where WORKSTATION_ID = 1"));
		server = new StartedServer(install, "deliveryarguments", rows.toArray(new String[0]));
		FormDriver.client(install, "CLERK", "obvatia");
	}

	@AfterAll
	static void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		server.close();
	}

	/** The clean-up flags the manual variation and its window ends; the reprint finds no note and its progress stops following the server. */
	@Test
	void cleanUpAndReprintEndWithTheirProgressWindow() throws Exception {
		CleanUpDeliveryVariationsForm cleanUp = edt(() -> new CleanUpDeliveryVariationsForm(null));
		JGenerationProgress progress = progressWindow(() -> {
			((JABSCheckBox) field(cleanUp, "cbPositive")).setSelected(true);
			((JABSCheckBox) field(cleanUp, "cbManual")).setSelected(true);
			assertTrue(cleanUp.actionOk());
		});
		for (int i = 0; i < 300 && !progress.isProcessEnded(); i++)
			Thread.sleep(100);
		assertTrue(progress.isProcessEnded());
		assertEquals("Y", server.query("select PROCESSED from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = 70"));

		ReprintDeliveryNotesForm reprint = edt(() -> new ReprintDeliveryNotesForm(null));
		edt(() -> assertTrue(reprint.actionOk()));
		List<Thread> following = null;
		for (int i = 0; i < 300 && !(following = callbackThreads()).isEmpty(); i++)
			Thread.sleep(100);
		assertEquals("[]", following.toString());
	}

	/**
	 * The generation from its form for the customer's one activity and the product group FLAT alone: the sheets get their last
	 * delivery as a variation for tomorrow, the towels nothing.
	 */
	@Test
	void averageDeliveryVariationsAreMadeForTheProductGroupRangeOnly() throws Exception {
		GenerateAverageDeliveryVariationsForm form = edt(() -> new GenerateAverageDeliveryVariationsForm(null));
		edt(() -> {
			((JABSDateField) field(form, "dfDeliveryDate")).setDate(tomorrow);
			((JABSCheckBox) field(form, "cbAllActivities")).doClick();
			((JABSCheckBox) field(form, "cbAllProductGroups")).doClick();
			// the groups run from FLAT to TOWEL: the range ends at FLAT
			((JComboBox<?>) field(form, "cmbToProductGroup")).setSelectedIndex(0);
			assertTrue(form.actionOk());
		});
		String made = "";
		for (int i = 0; i < 300 && made.isEmpty(); i++) {
			Thread.sleep(100);
			made = server.query("select DISTRIBUTIONPOINT_ID, PRODUCT_ID, AMOUNT from DELIVERYVARIATIONS where DELIVERYDATE = DATE '" + tomorrow + "'");
		}
		assertEquals("11 52 6", made);
	}

	/**
	 * The copy of the standard delivery of sequence 2 for tomorrow's day at 200 percent holds ten towels; the zero lines of the
	 * distribution point ("This CP") its sheets and towels, those of the customer's product list ("PLPC") its gowns too.
	 */
	@Test
	void standardDeliveryIsCopiedForItsSequenceAndZeroLinesForTheProductsChosen() throws Exception {
		long date = ABSUtil.fromDateToLong(tomorrow);
		int day = ABSUtil.getABSDayOfWeek(tomorrow);
		assertEquals("TOWEL 10", lines(ProxyAppServer.getInstance().getDeliveryMgr().copyDeliveryStandard(null, 6, 11, 2, day, 200, date, "", false, 1,
				false, 0, null, false)));
		assertEquals("SHEET 0, TOWEL 0", lines(ProxyAppServer.getInstance().getDeliveryMgr().addZeroLines(null, 11, date, "", false, 1, 6, true, false,
				-1, null, false)));
		assertEquals("GOWN 0, SHEET 0, TOWEL 0", lines(ProxyAppServer.getInstance().getDeliveryMgr().addZeroLines(null, 11, date, "", false, 1, 6, false,
				false, -1, null, false)));
	}

	private static String lines(ArrayList<?> variations) {
		return variations.stream().map(o -> ((DeliveryVariations) o).getProduct().getCode() + " " + ((DeliveryVariations) o).getAmount()).sorted()
				.collect(Collectors.joining(", "));
	}

	/** @return the progress window that the action opens */
	private static JGenerationProgress progressWindow(Action action) throws Exception {
		List<Window> before = Arrays.asList(Window.getWindows());
		edt(action);
		return (JGenerationProgress) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JGenerationProgress && !before.contains(w)).findFirst().get();
	}

	/** @return the threads that still follow a server process for a progress window */
	private static List<Thread> callbackThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("CallbackThread") && t.isAlive())
				.collect(Collectors.toList());
	}
}
