package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static obvatia.forms.DataEntryDriver.openAdd;
import static obvatia.forms.DataEntryDriver.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Date;
import java.text.FieldPosition;
import java.time.LocalDate;
import java.util.Set;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.scan.WorkstationSpecialScans;
import obvatia.forms.applicationaccess.WorkstationTable;
import obvatia.forms.billing.InvoiceFrequencyTable;
import obvatia.forms.garment.JShipmentListLineOR;
import obvatia.forms.scan.ActiveStockLocationDelSchemeTable;
import obvatia.forms.scan.ActiveStockLocationTable;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

/**
 * What is chosen or added in the child grids of first-commit forms is stored with the record and shown when it is opened
 * again: an active stock location's delivery scheme, a workstation's special scan (behind the special residential scans
 * module) and an invoice frequency's loss period (behind the loss for pool module, held in this test alone); a transport
 * unit of an OR shipment list lists the lines of the list.
 */
class ChosenChildRowsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "chosenchildrows",
				"insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, FREQUENCY, OFFSETWEEK, DEFAULTDELIVERYSCHEME) values (900, 'WEEKLY', 1, 0, 'N')",
				"insert into DELIVERYSCHEME_DESC (DELIVERYSCHEME_ID, DESCRIPTION, LANGUAGE_ID) values (900, 'Weekly', 1)",
				// a special scan that moves a residential item to rewash
				"insert into SPECIALSCANS (SPECIALSCAN_ID, STAY_ID, TRANSACTIONTYPE_ID) values (901, 550, 18)",
				"insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DESCRIPTION, DEFAULTPLANTDEPARTMENT) values (1, 1, 'PACK', 'Packing', 'Y')",
				"update WORKSTATION set PLANTDEPARTMENT_ID = 1 where WORKSTATION_ID = 1",
				"insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER, FACTORYDESCRIPTION, PRICEFREQUENCYNUMBER) values (902, 40, '4-weekly', 0)",
				// an OR shipment list whose transport unit 1 holds a line
				"insert into SHIPMENTLISTOR (SHIPMENTLISTOR_ID, SHIPBYBUSINESSUNIT_ID, SHIPTOBUSINESSUNIT_ID, SHIPMENTLISTNUMBER) values (903, 1, 1, 7)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (904, 'GOWN')",
				"insert into SHIPMENTLISTLINEOR (SHIPMENTLISTLINEOR_ID, SHIPMENTLISTOR_ID, TRANSPORTUNITNUMBER, PRODUCT_ID, QUANTITYSHIPPED, STERILE) values (905, 903, 1, 904, 4, 1)");
		FormDriver.clientSession();
		IRemoteBridge bridge = field(server.proxy, "remoteBridge");
		Set<Object> held = Set.of("SPECIALRESIDENTIALSCANS", "LOSSFORPOOL");
		server.proxy.setRemoteBridge((IRemoteBridge) Proxy.newProxyInstance(IRemoteBridge.class.getClassLoader(),
				new Class<?>[] { IRemoteBridge.class }, (p, method, args) -> {
					RemoteInvocation call = method.getName().equals("invoke") ? (RemoteInvocation) args[0] : null;
					if (call != null && call.getLocalMethod().getName().equals("hasModule") && held.contains(call.getArguments().get(1)))
						return new RemoteInvocationResult(true);
					return method.invoke(bridge, args);
				}));
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** An active stock location added with a delivery scheme chosen in its tab stores it, and shows its code and description on Modify. */
	@Test
	void activeStockLocationKeepsItsDeliveryScheme() throws Exception {
		ActiveStockLocationTable locations = onEdt(() -> new ActiveStockLocationTable(null));
		JDataEntryDialog dialog = openAdd(locations);
		ActiveStockLocationDelSchemeTable schemes = field(dialog.getPresentationObjectGeneric(), "tableDelSchemes");
		ChildModelCastsTest.pick(schemes, 900);
		onEdt(() -> {
			DataEntryDriver.<JTextComponent>field(dialog.getPresentationObjectGeneric(), "txtSection").setText("B");
			DataEntryDriver.<JTextComponent>field(dialog.getPresentationObjectGeneric(), "txtLocation").setText("B1");
			return null;
		});
		assertTrue(save(dialog));
		assertEquals("900", server.query("select DELIVERYSCHEME_ID from ACTIVESTOCKLOCATIONDELSCHEME"));
		String[] shown = new String[1];
		DataEntryDriver.modify(locations, "B1", dialog, () -> shown[0] = schemes.getTable().getValueAt(0, 0) + " " + schemes.getTable().getValueAt(0, 1));
		assertEquals("WEEKLY Weekly", shown[0]);
		assertEquals("900", server.query("select DELIVERYSCHEME_ID from ACTIVESTOCKLOCATIONDELSCHEME"));
	}

	/** A special scan chosen for the seeded workstation is stored with it and listed when the workstation is opened again. */
	@Test
	void workstationKeepsItsSpecialScan() throws Exception {
		WorkstationTable table = onEdt(() -> new WorkstationTable(null));
		JDataEntryDialog dialog = workstation(table);
		JABSTablePanel scans = field(dialog.getPresentationObjectGeneric(), "workstationSpecialScansTable");
		ChildModelCastsTest.pick(scans, 901);
		assertEquals(ABSResourceBundle.getBundle("Workstation_Res").getString("msgActionSave"), DataEntryDriver.saveWithMessage(dialog));
		assertEquals("901", server.query("select SPECIALSCAN_ID from WORKSTATIONSPECIALSCANS where WORKSTATION_ID = 1"));
		onEdt(() -> {
			dialog.dispose();
			return null;
		});
		JABSTablePanel listed = field(workstation(table).getPresentationObjectGeneric(), "workstationSpecialScansTable");
		assertEquals("1 901", onEdt(() -> listed.getTableModel().getRowCount() + " "
				+ ((WorkstationSpecialScans) listed.getTableModel().getObjectAt(0)).getSpecialScan().getID()));
	}

	/** A loss period added to an invoice frequency is stored and listed when the frequency is opened again. */
	@Test
	void invoiceFrequencyKeepsItsLossPeriod() throws Exception {
		InvoiceFrequencyTable table = onEdt(() -> new InvoiceFrequencyTable(null));
		JDataEntryDialog dialog = row(table, "40");
		JABSTablePanel periods = field(dialog.getPresentationObjectGeneric(), "invoiceFrequencyLossPeriodTable");
		JDataEntryDialog period = openAdd(periods);
		onEdt(() -> {
			DataEntryDriver.<JABSDateField>field(period.getPresentationObjectGeneric(), "dfEndDate").setDate(Date.valueOf(LocalDate.of(2024, 3, 31)));
			DataEntryDriver.<JABSDateField>field(period.getPresentationObjectGeneric(), "dfCutOffDate").setDate(Date.valueOf(LocalDate.of(2024, 3, 24)));
			DataEntryDriver.<JABSSpinField>field(period.getPresentationObjectGeneric(), "sfPeriod").setIntValue(3);
			return null;
		});
		assertTrue(save(period));
		assertEquals("902 2024 3 2024-03-24", server.query("select INVOICEFREQUENCY_ID, YEAR, PERIOD, to_char(CUTOFFDATE, 'YYYY-MM-DD') from INVOICEFREQUENCYLOSSPERIOD"));
		onEdt(() -> {
			period.dispose();
			dialog.dispose();
			return null;
		});
		JABSTablePanel shown = field(row(table, "40").getPresentationObjectGeneric(), "invoiceFrequencyLossPeriodTable");
		assertEquals("2024 3", onEdt(() -> shown.getTable().getValueAt(0, 0) + " " + shown.getTable().getValueAt(0, 1)));
	}

	/** A day pasted over the day of a loss period's cut-off date is the day of the date. */
	@Test
	void dayPastedIntoTheCutOffDateIsTaken() throws Exception {
		InvoiceFrequencyTable table = onEdt(() -> new InvoiceFrequencyTable(null));
		JDataEntryDialog dialog = row(table, "40");
		JABSTablePanel periods = field(dialog.getPresentationObjectGeneric(), "invoiceFrequencyLossPeriodTable");
		JDataEntryDialog period = openAdd(periods);
		String cutOff = onEdt(() -> {
			JABSDateField date = DataEntryDriver.field(period.getPresentationObjectGeneric(), "dfCutOffDate");
			date.setDate(Date.valueOf(LocalDate.of(2024, 3, 1)));
			JTextComponent text = date.getTxtDateField();
			text.setCaretPosition(DataEntryDriver.<FieldPosition>field(text, "day").getBeginIndex());
			text.replaceSelection("15");
			String shown = String.valueOf(date.getSQLDate());
			period.dispose();
			dialog.dispose();
			return shown;
		});
		assertEquals("2024-03-15", cutOff);
	}

	/** A transport unit of an OR shipment list, shown in its form, lists the line of the list on that unit. */
	@Test
	void transportUnitOfAnORShipmentListListsItsLines() throws Exception {
		JABSTablePanel lines = onEdt(() -> {
			JShipmentListLineOR unit = new JShipmentListLineOR();
			try {
				unit.setCurrentObject(unit.load(905));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return field(unit, "linesTable");
		});
		assertEquals("[905]", ChildModelCastsTest.ids(lines));
	}

	/** @return the dialog of the seeded workstation (code 1), opened with Modify */
	private static JDataEntryDialog workstation(WorkstationTable table) throws Exception {
		return row(table, "1");
	}

	/** @return the dialog of the table's row whose first column shows the code, opened with Modify */
	private static JDataEntryDialog row(JABSTablePanel table, String code) throws Exception {
		return onEdt(() -> {
			table.populate();
			for (int row = 0; row < table.getTable().getRowCount(); row++)
				if (code.equals(String.valueOf(table.getTable().getValueAt(row, 0))))
					table.getTable().setRowSelectionInterval(row, row);
			table.actionModify();
			return (JDataEntryDialog) table.getDataEntryFormIC();
		});
	}
}
