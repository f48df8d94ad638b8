package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static obvatia.forms.DataEntryDriver.openAdd;
import static obvatia.forms.DataEntryDriver.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Date;
import java.time.LocalDate;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.scan.LossGraceScheme;
import obvatia.forms.applicationaccess.CustomerUserInstructionsTable;
import obvatia.forms.applicationaccess.JCustomerUserInstruction;
import obvatia.forms.billing.FormRobot;
import obvatia.forms.billing.LossGraceSchemeComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.EmblemTemplateTable;
import obvatia.forms.garment.EmbroideryColorTable;
import obvatia.forms.product.JMachineCompartment;
import obvatia.forms.product.JProductGroup;
import obvatia.forms.product.SizeBillGroupPerProdGroupTable;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;

/**
 * The classes that the first commit's forms load, list and delete through the server's generic calls, each through its
 * own delegate and table: a customer's user instruction, an emblem's embroidery colour and a general weight discount
 * added in their grids are listed there and deleted; the child lists of a machine compartment and a product group list
 * their rows; the loss grace scheme combo offers the schemes.
 */
class GenericCallsFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "genericcalls",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID, CURRENCY_ID) values (950, 9500, 'Hotel Star', 'Y', 1, 1, 1)",
				"insert into COLOR (COLOR_ID, CODE, EMBROIDERYCOLOR, USEDFOREMBLEM) values (951, 'GOLD', 'Y', 'Y')",
				"insert into COLOR_DESC (COLOR_ID, LANGUAGE_ID, DESCRIPTION) values (951, 1, 'Gold thread')",
				"insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CODE, DESCRIPTION, CUSTOMER_ID, ACTIVE, EMBROIDERY) values (952, 'LOGO', 'Hotel logo', 950, 'Y', 'Y')",
				"insert into FABRIC (FABRIC_ID, CODE, USEDFOREMBLEM) values (956, 'TWILL', 'Y')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (957, 'S8', 'N', 'Y')",
				"insert into EMBLEMTEMPLATELINE (EMBLEMTEMPLATELINE_ID, EMBLEMTEMPLATE_ID, DESCRIPTION, EMBLEMTYPE, QTYPERGARMENT, SIZEDEFINITION_ID, FABRIC_ID, "
						+ "ATTACHMENTBY, STITCHCOUNT, SETUPFEE, SYSTEMUSER_ID, TIMESTAMP) values (953, 952, 'Chest logo', 1, 1, 957, 956, 0, 0, 0, 1, CURRENT_TIMESTAMP)",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVE) values (954, 'TOWEL', 'Y')",
				"insert into MACHINE (MACHINE_ID, CODE, DESCRIPTION, PLANT_ID, ACTIVE) values (960, 'W1', 'Washer 1', 1, 'Y')",
				"insert into MACHINECOMPARTMENT (MACHINECOMPARTMENT_ID, CODE, MACHINE_ID, MAXLOAD) values (961, 'C1', 960, 50)",
				"insert into MACHINECOMPARTMENTLIMIT (MACHINECOMPARTMENTLIMIT_ID, MACHINECOMPARTMENT_ID, LOWERWEIGHTLIMIT, COLOR) values (962, 961, 12.5, 'ff0000')",
				"insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (973, 'WASH', 'Y')",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID, ACTIVE, EXCLUDECORRSHORTAGES, EXCLUDECORROVERDELIVERIES, MOUNTINGPRODUCT, SHOWONMOUNTINGORDER, "
						+ "SHOWONDISMOUNTINGORDER, SHOWONPICKLISTRSC, USEGRADECATEGORYDEFECT, FIXEDSTOCKROOM, SPECIALSFIXEDSTOCKROOM) values (970, 'COATS', 973, 'Y', 'N', 'N', "
						+ "'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into PRODUCTGROUP_DESC (PRODUCTGROUP_ID, LANGUAGE_ID, DESCRIPTION) values (970, 1, 'Coats')",
				"insert into SIZEBILLINGGROUP (SIZEBILLINGGROUP_ID, CODE, DESCRIPTION, STANDARD) values (971, 'XXL', 'Extra large', 'N')",
				"insert into SIZEBILLGROUPPERPRODGROUP (SIZEBILLGROUPPERPRODGROUP_ID, SIZEBILLINGGROUP_ID, SURCHARGEPERCENTAGE, PRODUCTGROUP_ID) values (972, 971, 10, 970)",
				"insert into LOSSGRACESCHEME (LOSSGRACESCHEME_ID, CODE) values (980, 'GRACE4')",
				"insert into LOSSGRACESCHEME_DESC (LOSSGRACESCHEME_ID, LANGUAGE_ID, DESCRIPTION) values (980, 1, 'Four weeks of grace')");
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** Customer User Instruction: an instruction added for the chosen customer is listed in its grid and deleted there. */
	@Test
	void aCustomerUserInstructionIsListedAndDeleted() throws Exception {
		Customer customer = (Customer) server.proxy.getCustomerMgr().getCustomerInfo(950);
		FormDriver.fromMenu(server, install, "CustomerUserInstruction", menuForm -> {
			JCustomerUserInstruction presentation = field(menuForm, "presentation");
			CustomerUserInstructionsTable table = field(presentation, "specificTable");
			onEdt(() -> {
				((JABSCustomerSearchField) field(presentation, "srfCustomer")).returnToField(customer);
				return null;
			});
			JDataEntryDialog dialog = openAdd(table);
			Object detail = dialog.getPresentationObject();
			onEdt(() -> {
				((JTextComponent[]) field(detail, "txtInstruction"))[0].setText("Ring twice at the back door");
				((JABSDateField) field(detail, "txtToDate")).setDate(Date.valueOf(LocalDate.now().plusYears(1)));
				((JABSDateField) field(detail, "txtEndDateAutoMsg")).setDate(Date.valueOf(LocalDate.now().plusWeeks(2)));
				return null;
			});
			save(dialog);
			String rows = onEdt(() -> shown(table));
			assertTrue(rows.contains("Ring twice at the back door"), rows);
			assertEquals("950", server.query("select CUSTOMER_ID from CUSTOMERUSERINSTRUCTION"));
			delete(table, dialog);
			assertEquals("0", server.query("select count(*) from CUSTOMERUSERINSTRUCTION"));
			assertEquals(0, (int) onEdt(() -> {
				table.populate(customer.getID());
				return table.getTableModel().getRowCount();
			}));
		});
	}

	/**
	 * An emblem of a customer's emblem template (menu item EmblemTemplate) lists an embroidery colour added there and
	 * deletes it; a general weight discount list (menu item GeneralDiscountList) lists a weight discount added there and
	 * deletes it.
	 */
	@Test
	void anEmbroideryColorAndAWeightDiscountAreListedAndDeleted() throws Exception {
		Customer customer = (Customer) server.proxy.getCustomerMgr().getCustomerInfo(950);
		FormDriver.fromMenu(server, install, "EmblemTemplate", menuForm -> {
			EmblemTemplateTable templates = (EmblemTemplateTable) menuForm;
			onEdt(() -> {
				templates.srfCustomer.returnToField(customer);
				return null;
			});
			JABSTablePanel emblems = field(modify(templates, "LOGO").getPresentationObject(), "emblemsTable");
			JDataEntryDialog emblem = modify(emblems, "Chest logo");
			EmbroideryColorTable colors = field(emblem.getPresentationObject(), "embroideryColorTable");
			JDataEntryDialog dialog = openAdd(colors);
			onEdt(() -> {
				((JABSComboBox) field(dialog.getPresentationObject(), "cmbColor")).setSelectedItemByID(951);
				return null;
			});
			save(dialog);
			// a colour added to a stored emblem is stored with the emblem (the form tells that the customer is charged no preparation)
			DataEntryDriver.saveWithMessage(emblem);
			assertEquals("953 951 1", server.query("select EMBLEMTEMPLATELINE_ID, COLOR_ID, SEQUENCENUMBER from EMBROIDERYCOLOR"));
			String rows = onEdt(() -> shown(colors));
			assertTrue(rows.contains("1 | GOLD | Gold thread"), rows);
			delete(colors, dialog);
			assertEquals("0", server.query("select count(*) from EMBROIDERYCOLOR"));
		});
		FormDriver.fromMenu(server, install, "GeneralDiscountList", menuForm -> {
			JABSTablePanel lists = field(field(menuForm, "jGeneralDiscountLists"), "weightDiscountsTable");
			JDataEntryDialog listDialog = openAdd(lists);
			onEdt(() -> {
				((JTextComponent) field(listDialog.getPresentationObject(), "txtCode")).setText("W5");
				((JTextComponent) field(listDialog.getPresentationObject(), "txtDescription")).setText("Hotel weight discounts");
				return null;
			});
			save(listDialog);
			JABSTablePanel discounts = field(listDialog.getPresentationObject(), "discountsTable");
			JDataEntryDialog dialog = openAdd(discounts);
			onEdt(() -> {
				((JABSComboBox) field(dialog.getPresentationObject(), "cmbWeighingCategory")).setSelectedItemByID(954);
				((JABSRealTextField) field(dialog.getPresentationObject(), "txtDiscount")).setValue(7.5);
				return null;
			});
			save(dialog);
			assertEquals("954 N 7.5", server.query("select WEIGHINGCATEGORY_ID, SOIL, DISCOUNT from GENERALWEIGHTDISCOUNT"));
			String rows = onEdt(() -> shown(discounts));
			assertTrue(rows.contains("TOWEL | false"), rows);
			delete(discounts, dialog);
			assertEquals("0", server.query("select count(*) from GENERALWEIGHTDISCOUNT"));
		});
	}

	/**
	 * The child lists: a machine's compartment lists its weight limits, and a product group's size billing groups table
	 * lists the group's size billing groups.
	 */
	@Test
	void aMachineCompartmentsLimitsAndAProductGroupsSizeBillingGroupsAreListed() throws Exception {
		// a stored compartment shown in its form, as the machine's compartments grid opens it
		String limits = onEdt(() -> {
			JMachineCompartment compartment = new JMachineCompartment();
			try {
				compartment.setCurrentObject(compartment.load(961));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return shown(field(compartment, "limitsTable"));
		});
		assertTrue(limits.contains("12.5"), limits);
		// the size billing groups table of a stored product group shown in its form
		String groups = onEdt(() -> {
			JProductGroup group = new JProductGroup();
			try {
				group.setCurrentObject(group.load(970));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			SizeBillGroupPerProdGroupTable sizeBillingGroups = new SizeBillGroupPerProdGroupTable(group);
			sizeBillingGroups.populate();
			return shown(sizeBillingGroups);
		});
		assertTrue(groups.contains("XXL"), groups);
	}

	/** The loss grace scheme combo offers the schemes with their code. */
	@Test
	void theLossGraceSchemeComboOffersTheSchemes() throws Exception {
		assertEquals("GRACE4", onEdt(() -> {
			LossGraceSchemeComboBox combo = LossGraceSchemeComboBox.createComboBox();
			StringBuilder codes = new StringBuilder();
			for (int i = 0; i < combo.getItemCount(); i++)
				if (combo.getItemAt(i) instanceof LossGraceScheme)
					codes.append(((LossGraceScheme) combo.getItemAt(i)).getCode());
			return codes.toString();
		}));
	}

	/** @return the dialog of the row that shows the key, opened with Modify */
	private static JDataEntryDialog modify(JABSTablePanel table, String key) throws Exception {
		return onEdt(() -> {
			table.populate();
			for (int row = 0; row < table.getTable().getRowCount(); row++)
				for (int column = 0; column < table.getTable().getColumnCount(); column++)
					if (key.equals(String.valueOf(table.getTable().getValueAt(row, column)).trim())) {
						table.getTable().setRowSelectionInterval(row, row);
						table.actionModify();
						return (JDataEntryDialog) table.getDataEntryFormIC();
					}
			throw new AssertionError("not in the table: " + key + shown(table));
		});
	}

	/** deletes the table's first row as the user does, once its dialog is closed */
	private static void delete(JABSTablePanel table, JDataEntryDialog dialog) throws Exception {
		FormRobot.answer(() -> {
			dialog.dispose();
			table.getTable().setRowSelectionInterval(0, 0);
			table.actionDelete();
		}, JOptionPane.YES_OPTION);
	}

	/** @return the cells that the table shows, a row a line */
	private static String shown(JABSTablePanel table) {
		StringBuilder cells = new StringBuilder();
		for (int row = 0; row < table.getTable().getRowCount(); row++)
			for (int column = 0; column < table.getTable().getColumnCount(); column++)
				cells.append(column == 0 ? "\n" : " | ").append(table.getTable().getValueAt(row, column));
		return cells.toString();
	}
}
