/*
 * Drives the private-laundry Swing forms end to end against an application server started once in
 * a JUnit temporary directory, with each test opening a form, acting on it on the event thread and
 * checking the result in the database or in the form. The care home that every test works on
 * (customer 6, department 60, room 61) comes from careHome, and careHome, residents and
 * nameAndRoom are static so that ClientRentFormsTest reuses them on its own server. Tests that
 * need a resident with delivery notes call seedNotes first and removeNotes in a finally block,
 * because the server and its database are shared by all tests and several assertions read whole
 * tables. Tests that need a licensed module wrap the proxy's remote bridge in a dynamic proxy that
 * answers that one module check with true, and put the original bridge back in a finally block.
 */
package obvatia.forms.pwb;

import static obvatia.forms.FormDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.forms.DataEntryDriver;
import obvatia.forms.GenericAddressPanel;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

/**
 * The private-laundry forms against a started application server, behind the licence check: a care home's categories
 * are shown without the invoice categories, which only the invoicing module of a licence opens; a client category of
 * the care home is added through its table's dialog, found in the table and changed; one without a code is refused; a
 * resident of the care home is added in a room through the clients form, found and changed; one without a name is refused;
 * a resident's wash history shows its delivery notes, or only those still to invoice; a delivery note is found by its
 * number in the maintenance form and a line of it changed, which its batch refuses once closed.
 */
class PwbFormsTest {

	/**
	 * One directory for the whole class, created by JUnit before start() runs; the server is
	 * installed in it and fromMenu is handed it again.
	 */
	@TempDir
	static Path install;
	/**
	 * Set in start() and closed in stop(); every test uses its proxy, its JDBC connection db and
	 * its query helper, which returns rows joined by ", " and columns by a space, or an empty
	 * string for no rows.
	 */
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		// The product list row 80 ties the shirt only to finishing method 12 (FOLD), while the
		// delivery note lines seeded later use method 10 (HANG); the delivery note test relies on
		// both being offered.
		server = new StartedServer(install, "pwbforms", careHome(
				"insert into PRODUCT (PRODUCT_ID, CODE, PARENTPRODUCT_ID, MODEL, ACTIVE) values (10, 'SHIRT', 10, 'N', 'Y')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (10, 'M', 'N', 'N')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
						+ "STOCKREPLENISHMENTDEFAULT) values (10, 'HANG', 'Y', 'N', 'N', 'N', 'N', 'N')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
						+ "STOCKREPLENISHMENTDEFAULT) values (12, 'FOLD', 'Y', 'N', 'N', 'N', 'N', 'N')",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (10, 10), (10, 12)",
				// the care home's product list has the shirt folded only
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, DATEINACTIVE)"
						+ " values (80, 6, 10, 10, 12, date '2000-01-01', timestamp '2999-12-31 00:00:00')",
				"insert into BATCHCOLOR (BATCHCOLOR_ID, BATCHCOLORNUMBER, DESCRIPTION, ACTIVE) values (1, 1, 'Red', 'Y')"));
		clientSession();
	}

	/** @return the rows of the care home (customer 6 with residents, a department with a room), then the rows given */
	static String[] careHome(String... rows) {
		// The care home rows come first so that the rows passed in can refer to customer 6,
		// department 60 and room 61; for example ClientRentFormsTest passes an update of
		// CUSTOMERRESIDENTIALSETTINGS for customer 6, which only matches because the settings row
		// is inserted here before it.
		return java.util.stream.Stream.concat(java.util.stream.Stream.of(
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID, CURRENCY_ID) values (6, 600, 'Care home', 1, 1, 1)",
				"insert into CUSTOMERRESIDENTIALSETTINGS (CUSTOMER_ID, CUSTOMERCLIENTS) values (6, '0')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE, DELNOTETOEMAIL, STANDARDPACKAMOUNT, BULKDELIVERIESDEPT, EXCLUDEFROMBULKDELIVERY) values (60, 6, 1, 'East wing', 'Y', 'N', 'N', 'N', 'N')",
				"insert into DEPARTMENTROOM (DEPARTMENTROOM_ID, DEPARTMENT_ID, ROOMNUMBER, ACTIVE) values (61, 60, '101', 'Y')"),
				java.util.stream.Stream.of(rows)).toArray(String[]::new);
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void invoiceCategoriesStayClosedWithoutALicence() throws Exception {
		// The form is built inside the event-thread lambda and read afterwards on the test thread,
		// so it is carried out in an AtomicReference.
		AtomicReference<ClientCategoryForm> form = new AtomicReference<ClientCategoryForm>();
		// The customer is fetched from the server outside the event thread and then handed to the
		// search field as if chosen in its dialog.
		Customer careHome = (Customer) server.proxy.getCustomerMgr().getCustomerInfo(6);
		edt(() -> {
			form.set(new ClientCategoryForm(null));
			// the customer chosen in the search dialog
			form.get().presentation.srfCustomer.returnToField(careHome);
		});
		JClientCategories categories = form.get().presentation;
		// ID 6 shows the search field passed the chosen customer on to the form.
		assertEquals(6, categories.getObject().getID());
		// Titles are compared with the bundle's strings rather than literals, so the assertion
		// holds for whatever text the bundle carries.
		ABSResourceBundle res = ABSResourceBundle.getBundle("ClientCategories_Res");
		ArrayList<String> tabs = new ArrayList<String>();
		for (int i = 0; i < categories.mainPanel.getTabCount(); i++)
			tabs.add(categories.mainPanel.getTitleAt(i));
		// The list must equal exactly these two titles in this order, so any further tab fails the
		// test.
		assertEquals(java.util.List.of(res.getString("ClientCategories"), res.getString("InventoryCategories")), tabs);
	}

	@Test
	void clientCategoryIsAddedFoundChangedAndRefusedWithoutCode() throws Exception {
		AtomicReference<ClientCategoryForm> form = new AtomicReference<ClientCategoryForm>();
		Customer careHome = (Customer) server.proxy.getCustomerMgr().getCustomerInfo(6);
		edt(() -> {
			form.set(new ClientCategoryForm(null));
			// The customer is set before Add, so the new category belongs to customer 6, as the
			// first query asserts.
			form.get().presentation.srfCustomer.returnToField(careHome);
			form.get().presentation.clientCategoriesTable.actionAdd();
		});
		ClientCategoriesTable table = form.get().presentation.clientCategoriesTable;
		JDataEntryDialog dialog = dialog(table);
		JABSPresentationObjectGeneric<?> po = po(dialog);
		edt(() -> {
			text(po, "txtCategoryCode", "ROOM");
			text(po, "txtDescription", "Room laundry");
		});
		save(dialog);
		// The query reads the whole table, so it also proves that exactly one category was stored.
		assertEquals("6 ROOM Room laundry", server.query("select CUSTOMER_ID, CATEGORYCODE, DESCRIPTION from CLIENTCATEGORY"));

		// The grid is repopulated after the dialog is closed so the stored row can be selected by
		// its code in column 0; Modify then loads it into the same presentation object po that the
		// later text calls write to.
		edt(() -> {
			dialog.dispose();
			table.populate();
			selectRow(table, 0, "ROOM");
			table.actionModify();
			text(po, "txtDescription", "Personal laundry");
		});
		save(dialog);
		assertEquals("Personal laundry", server.query("select DESCRIPTION from CLIENTCATEGORY"));

		// An empty code makes the save fail, and the following query shows the stored code is
		// unchanged.
		edt(() -> text(po, "txtCategoryCode", ""));
		saveRefused(dialog);
		assertEquals("ROOM", server.query("select CATEGORYCODE from CLIENTCATEGORY"));
		edt(dialog::dispose);
	}

	@Test
	void inventoryCategoryShowsTheClientCategoriesThatUseIt() throws Exception {
		// The rows are inserted over JDBC: client category 70 uses inventory category 71 with a
		// minimum quantity of 3.
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into CLIENTCATEGORY (CLIENTCATEGORY_ID, CATEGORYCODE, DESCRIPTION, CUSTOMER_ID) values (70, 'LONG', 'Long stay', 6)");
			stmt.execute("insert into INVENTORYCATEGORY (INVENTORYCATEGORY_ID, USEFORINVOICING, CATEGORYCODE, CUSTOMER_ID) values (71, 0, 'WEAR', 6)");
			stmt.execute("insert into CLIENTCATEGORYINVENTORY (CLIENTCATEGORYINVENTORY_ID, CLIENTCATEGORY_ID, INVENTORYCATEGORY_ID, MINQUANTITY) values (72, 70, 71, 3)");
		}
		try {
			// the care home's inventory category opened from its grid: the client categories that use it
			AtomicReference<ClientCategoryForm> form = new AtomicReference<ClientCategoryForm>();
			Customer careHome = (Customer) server.proxy.getCustomerMgr().getCustomerInfo(6);
			edt(() -> {
				form.set(new ClientCategoryForm(null));
				form.get().presentation.srfCustomer.returnToField(careHome);
				InventoryCategoriesTable table = form.get().presentation.inventoryCategoriesTable;
				table.populate();
				selectRow(table, 0, "WEAR");
				table.actionModify();
			});
			JDataEntryDialog dialog = dialog(form.get().presentation.inventoryCategoriesTable);
			ClientCategoriesPerInventoryCategoryTable clients = (ClientCategoriesPerInventoryCategoryTable) field(JInventoryCategory.class, po(dialog),
					"clientCategoriesTable");
			// Row count and first cell are joined into one string, so a single row "LONG" gives "1
			// LONG".
			assertEquals("1 LONG", clients.getTableModel().getRowCount() + " " + clients.getTableModel().getValueAt(0, 0));
			edt(dialog::dispose);
		} finally {
			// Deleted link row first, then the two categories it refers to; the category test
			// reads all of CLIENTCATEGORY and expects its own row only.
			try (java.sql.Statement stmt = server.db.createStatement()) {
				stmt.execute("delete from CLIENTCATEGORYINVENTORY where CLIENTCATEGORYINVENTORY_ID = 72");
				stmt.execute("delete from INVENTORYCATEGORY where INVENTORYCATEGORY_ID = 71");
				stmt.execute("delete from CLIENTCATEGORY where CLIENTCATEGORY_ID = 70");
			}
		}
	}

	@Test
	void residentIsAddedFoundChangedAndRefusedWithoutName() throws Exception {
		// The residents grid comes from a clients form opened on the care home; Add opens the
		// client dialog for a new resident.
		ClientTable table = residents();
		edt(table::actionAdd);
		JDataEntryDialog dialog = dialog(table);
		JABSPresentationObjectGeneric<?> po = po(dialog);
		edt(() -> nameAndRoom(po, "Jansen"));
		save(dialog);
		// nameAndRoom picks the first department and room, which for this care home is room 61.
		assertEquals("6 Jansen 61", server.query("select c.CUSTOMER_ID, c.NAME, r.DEPARTMENTROOM_ID from CLIENT c join CLIENTRESIDENT r on r.CLIENT_ID = c.CLIENT_ID"));

		edt(() -> {
			dialog.dispose();
			table.populate();
			// Column 1 of the residents grid holds the name.
			selectRow(table, 1, "Jansen");
			table.actionModify();
			text(po, "txtName", "Jansen-Smit");
		});
		save(dialog);
		assertEquals("Jansen-Smit", server.query("select NAME from CLIENT"));

		// An empty name is refused, and NAME in CLIENT keeps the last stored value; the query
		// reads the whole table, so no other test may leave clients behind.
		edt(() -> text(po, "txtName", ""));
		saveRefused(dialog);
		assertEquals("Jansen-Smit", server.query("select NAME from CLIENT"));
		edt(dialog::dispose);
	}

	/** @return the residents' grid of a clients form opened on the care home */
	static ClientTable residents() throws Exception {
		AtomicReference<ClientForm> form = new AtomicReference<ClientForm>();
		// The customer is fetched through ProxyAppServer.getInstance() rather than the server
		// field, so this static helper reads no field of this class and ClientRentFormsTest can
		// call it with its own server.
		Customer careHome = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getCustomerInfo(6);
		edt(() -> {
			form.set(new ClientForm(null));
			form.get().presentation.srfCustomer.returnToField(careHome);
		});
		// The residential clients grid of the clients form, read by its field name.
		return (ClientTable) field(JClients.class, form.get().presentation, "clientTableResidential");
	}

	/** Names the resident of the client form and puts it in the first room of the care home's first department. */
	static void nameAndRoom(JABSPresentationObjectGeneric<?> po, String name) {
		// The field lookups throw checked exceptions, which are rethrown as AssertionError because
		// callers run this inside an event-thread lambda.
		try {
			Object tab = field(JClient.class, po, "tabResident");
			text(po, "txtName", name);
			// The search name is the name upper-cased, so "Jansen" gives "JANSEN".
			text(tab, "txtSearchName", name.toUpperCase());
			first(tab, "cmbDepartment");
			// The room is picked after the department; with one department and one room this
			// always gives department 60 and room 61.
			first(tab, "cmbDepartmentRoom");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	void residentsWashHistoryShowsItsDeliveryNotesAndOnlyTheNotInvoicedOnes() throws Exception {
		seedNotes();
		// the rows are taken away again, for the resident test
		try {
			ClientTable table = residents();
			edt(() -> {
				// Repopulating loads client 70, which seedNotes inserted over JDBC.
				table.populate();
				selectRow(table, 1, "Pieters");
				table.actionModify();
			});
			JABSPresentationObjectGeneric<?> po = po(dialog(table));
			ClientWashHistoryTable history = (ClientWashHistoryTable) field(JClient.class, po, "tblWashHistory");
			JTabbedPane tabs = (JTabbedPane) field(JClient.class, po, "tabPane");
			// The history is checked with its tab selected, as a user opens it.
			edt(() -> tabs.setSelectedComponent(history));
			// 9001 and 9002 are the two notes of seedNotes; noteNumbers sorts them, so grid order
			// does not matter.
			assertEquals(java.util.List.of(9001L, 9002L), noteNumbers(history));

			JCheckBox notInvoiced = (JCheckBox) field(ClientWashHistoryTable.class, history, "cbNotInvoiced");
			edt(() -> notInvoiced.setSelected(true));
			assertEquals(java.util.List.of(9002L), noteNumbers(history));
			edt(dialog(table)::dispose);
		} finally {
			removeNotes();
		}
	}

	/** With the invoicing module held, a resident's invoices tab lists its invoice not settled yet with the invoice's frequency, number and comments. */
	@Test
	void residentsInvoicesShowTheInvoiceNotSettledYet() throws Exception {
		seedNotes();
		// The current bridge is kept so the wrapper can delegate to it and the finally block can
		// restore it.
		IRemoteBridge bridge = DataEntryDriver.field(server.proxy, "remoteBridge");
		// Only an invoke whose local method is hasModule and whose second argument is "FAKT" is
		// answered with true; every other call goes to the original bridge through reflection.
		server.proxy.setRemoteBridge((IRemoteBridge) Proxy.newProxyInstance(IRemoteBridge.class.getClassLoader(), new Class<?>[] { IRemoteBridge.class },
				(p, method, args) -> method.getName().equals("invoke") && ((RemoteInvocation) args[0]).getLocalMethod().getName().equals("hasModule")
						&& "FAKT".equals(((RemoteInvocation) args[0]).getArguments().get(1)) ? new RemoteInvocationResult(true) : method.invoke(bridge, args)));
		try (Statement stmt = server.db.createStatement()) {
			// Frequency 76 is described as "Monthly" in language 1; invoice 78 (number 5001)
			// points at customer link 6 and, through INVOICEHEADERCLIENT, at client link 70, both
			// of which seedNotes inserted.
			stmt.execute("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, INVOICEFREQUENCYNUMBER) values (76, 110)");
			stmt.execute("insert into INVOICEFREQUENCY_DESC (INVOICEFREQUENCY_ID, LANGUAGE_ID, DESCRIPTION) values (76, 1, 'Monthly')");
			stmt.execute("insert into ROUTECONTROL (ROUTECONTROL_ID, DRIVINGDATE, PLANT_ID) values (77, current_date, 1)");
			stmt.execute("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STATUS_ID, DELTOCUSTOMER_LINK_ID, ROUTECONTROL_ID, "
					+ "INVOICEFREQUENCY_ID, INVOICETYPE, INVOICECOMMENTS) values (78, 5001, current_date, 1, 6, 77, 76, 1, 'Room 101 linen')");
			stmt.execute("insert into INVOICEHEADERCLIENT (INVOICEHEADER_ID, CLIENT_LINK_ID) values (78, 70)");
			ClientTable table = residents();
			edt(() -> {
				table.populate();
				selectRow(table, 1, "Pieters");
				table.actionModify();
			});
			ClientInvoicesTable invoices = (ClientInvoicesTable) field(JClient.class, po(dialog(table)), "tblClientInvoices");
			JTabbedPane tabs = (JTabbedPane) field(JClient.class, po(dialog(table)), "tabPane");
			edt(() -> tabs.setSelectedComponent(invoices));
			// Column 0 is the frequency description, 2 the invoice number and 7 the comments, read
			// on the event thread.
			edt(() -> assertEquals("Monthly 5001 Room 101 linen", invoices.getTable().getValueAt(0, 0) + " " + invoices.getTable().getValueAt(0, 2) + " "
					+ invoices.getTable().getValueAt(0, 7)));
			edt(dialog(table)::dispose);
			// The client link row goes before the header it refers to, and both go before
			// removeNotes deletes the links they use.
			stmt.execute("delete from INVOICEHEADERCLIENT where INVOICEHEADER_ID = 78");
			stmt.execute("delete from INVOICEHEADER where INVOICEHEADER_ID = 78");
		} finally {
			// Restored in finally so later tests get the server's own module answers.
			server.proxy.setRemoteBridge(bridge);
			removeNotes();
		}
	}

	/** A resident's invoice contact person, added in the contact persons tab of the client's form, shows its address when opened again. */
	@Test
	void residentsInvoiceContactShowsItsAddressOnModify() throws Exception {
		seedNotes();
		try {
			ClientTable table = residents();
			edt(() -> {
				table.populate();
				selectRow(table, 1, "Pieters");
				table.actionModify();
			});
			ClientContactPersonTable contacts = (ClientContactPersonTable) field(JClient.class, po(dialog(table)), "tblContactPersons");
			edt(contacts::actionAdd);
			JDataEntryDialog dialog = dialog(contacts);
			JClientContactPerson contact = (JClientContactPerson) po(dialog);
			GenericAddressPanel address = (GenericAddressPanel) field(JClientContactPerson.class, contact, "addressPanel");
			// The contact is marked as an invoice contact before saving, and its address is typed
			// into the address panel's own text fields.
			JCheckBox invoiceContact = (JCheckBox) field(JClientContactPerson.class, contact, "cbInvoiceContactPerson");
			edt(() -> {
				text(contact, "txtName", "Daughter");
				invoiceContact.setSelected(true);
				address.txtAddress1.setText("Lane 4");
				address.txtZipCode.setText("3000 CC");
				address.txtCity.setText("Home town");
			});
			save(dialog);
			// A one-element array carries the text out of the event-thread lambda.
			String[] shown = new String[1];
			edt(() -> {
				dialog.dispose();
				selectRow(contacts, 0, "Daughter");
				contacts.actionModify();
				// The same address panel is read after Modify, so the text shown is what Modify
				// loaded from the stored contact.
				shown[0] = address.txtAddress1.getText() + ", " + address.txtZipCode.getText() + " " + address.txtCity.getText();
			});
			assertEquals("Lane 4, 3000 CC Home town", shown[0]);
			// The client dialog is fetched before both dialogs are closed together.
			JDataEntryDialog clientDialog = dialog(table);
			edt(() -> {
				dialog.dispose();
				clientDialog.dispose();
			});
		} finally {
			try (Statement stmt = server.db.createStatement()) {
				// The contact persons refer to client 70, so they are deleted before removeNotes
				// deletes that client.
				stmt.execute("delete from CLIENTCONTACTPERSON where CLIENT_ID = 70");
			}
			removeNotes();
		}
	}

	@Test
	void deliveryNoteIsFoundByNumberAndItsLineChangedUntilTheBatchIsClosed() throws Exception {
		seedNotes();
		// the rows are taken away again, for the resident test
		try {
			AtomicReference<MaintainClientDeliveryNoteForm> form = new AtomicReference<MaintainClientDeliveryNoteForm>();
			edt(() -> form.set(new MaintainClientDeliveryNoteForm(null)));
			JMaintainClientDeliveryNote notes = form.get().presentation;
			edt(() -> {
				// The checkbox turns on the note number filter, so populate lists only note 9002;
				// its number sits in column 2 as a Long.
				notes.cbNoteNumber.doClick();
				notes.txtNoteNumber.setText("9002");
				notes.clientDeliveryNotesTable.populate();
				selectRow(notes.clientDeliveryNotesTable, 2, 9002L);
				notes.clientDeliveryNotesTable.actionModify();
			});
			JClientDeliveryNote note = (JClientDeliveryNote) po(dialog(notes.clientDeliveryNotesTable));
			ClientDeliveryNoteLineTable lines = note.clientDeliveryNoteLineTable;
			assertEquals(1, lines.getTableModel().getRowCount());
			assertEquals("SHIRT M HANG 4", lines.getTableModel().getValueAt(0, 0) + " " + lines.getTableModel().getValueAt(0, 2) + " "
					+ lines.getTableModel().getValueAt(0, 4) + " " + lines.getTableModel().getValueAt(0, 7));

			edt(() -> {
				selectRow(lines, 0, "SHIRT");
				lines.actionModify();
			});
			JDataEntryDialog line = dialog(lines);
			// the finishing methods the line may have: the product list's, besides its own
			JComboBox<?> finishing = (JComboBox<?>) field(JClientDeliveryNoteLine.class, po(line), "cmbFinishingMethod");
			ArrayList<String> codes = new ArrayList<String>();
			for (int i = 0; i < finishing.getItemCount(); i++)
				codes.add(((FinishingMethod) finishing.getItemAt(i)).getCode());
			// The message shows the codes found if FOLD is missing.
			assertTrue(codes.contains("FOLD"), codes.toString());
			JTextComponent countedIn = (JTextComponent) field(JClientDeliveryNoteLine.class, po(line), "txtCountedIn");
			edt(() -> countedIn.setText("6"));
			save(line);
			assertEquals("6", server.query("select QTYCOUNTEDIN from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTELINE_ID = 75"));

			// once the batch is closed its notes' lines are no longer changed
			try (Statement stmt = server.db.createStatement()) {
				stmt.execute("update BATCH set STATUS = 4 where BATCH_ID = 71");
			}
			edt(() -> {
				line.dispose();
				selectRow(lines, 0, "SHIRT");
				lines.actionModify();
				countedIn.setText("8");
			});
			// Save is queued with invokeLater because it blocks on a modal message; the test
			// thread waits for that pane and answers it on the event thread.
			SwingUtilities.invokeLater(line::actionSave);
			JOptionPane closed = waitForPane();
			// The message must be the bundle's msgBatchClosed text, and the stored quantity stays
			// 6.
			assertEquals(ABSResourceBundle.getBundle("MaintainClientDeliveryNotes_Res").getString("msgBatchClosed"), closed.getMessage());
			SwingUtilities.invokeAndWait(() -> closed.setValue(JOptionPane.OK_OPTION));
			assertEquals("6", server.query("select QTYCOUNTEDIN from CLIENTDELIVERYNOTELINE where CLIENTDELIVERYNOTELINE_ID = 75"));
			edt(dialog(notes.clientDeliveryNotesTable)::dispose);
		} finally {
			removeNotes();
		}
	}

	/** The delivery date of a note is changed while none of its lines is invoiced, and kept once one is. */
	@Test
	void aNotesDeliveryDateIsChangedOnlyWhileNoLineIsInvoiced() throws Exception {
		seedNotes();
		try {
			AtomicReference<MaintainClientDeliveryNoteForm> form = new AtomicReference<MaintainClientDeliveryNoteForm>();
			edt(() -> form.set(new MaintainClientDeliveryNoteForm(null)));
			JMaintainClientDeliveryNote notes = form.get().presentation;
			edt(notes.cbNoteNumber::doClick);
			ArrayList<Boolean> editable = new ArrayList<Boolean>();
			// 9001 has its line invoiced, 9002 not
			for (long number : new long[] { 9001L, 9002L }) {
				edt(() -> {
					notes.txtNoteNumber.setText(String.valueOf(number));
					notes.clientDeliveryNotesTable.populate();
					selectRow(notes.clientDeliveryNotesTable, 2, number);
					notes.clientDeliveryNotesTable.actionModify();
				});
				JClientDeliveryNote note = (JClientDeliveryNote) po(dialog(notes.clientDeliveryNotesTable));
				editable.add(note.dfDeliveryDate.isEnabled());
				edt(dialog(notes.clientDeliveryNotesTable)::dispose);
			}
			// The invoiced note 9001 keeps its date field disabled, 9002 has it enabled.
			assertEquals(java.util.List.of(false, true), editable);
		} finally {
			removeNotes();
		}
	}

	@Test
	void aResidentialItemsFlagIsChangedInItsOwnDialog() throws Exception {
		// Flag 90 (TORN) is attached to item 80 from today.
		try (Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into FLAG (FLAG_ID, CODE, FLAGTYPE, PRIORITY, INCLUDEINCOMPLETNESSCHECK, SHOWALWAYS, EXPORTTOGARMENTDISPENSER, "
					+ "USEINWEBAPPLICATION, EXPORTTOPDA, SHOWONWASHLIST, RECALLITEMFROMGARMDISP, ASSIGNFLAGCANCELSCAN, PROHIBITDELIVERY, REPAIR) "
					+ "values (90, 'TORN', 4, 1, 'N', 0, 'N', 'N', 'N', 'N', 'N', 'N', 0, 'N')");
			stmt.execute("insert into UNIQUERESIDENTIALITEMFLAG (UNIQUERESIDENTIALITEM_ID, FLAG_ID, STARTDATE) values (80, 90, current_date)");
		}
		// the flags of item R80, as its item form opens them (F3)
		UniqueResidentialItem item = new UniqueResidentialItem(80);
		// The item is built in memory with ID 80 and primary ID R80, not loaded.
		item.setPrimaryid("R80");
		AtomicReference<UniqueResidentialItemFlagsDialog> flags = new AtomicReference<UniqueResidentialItemFlagsDialog>();
		edt(() -> {
			try {
				// The dialog constructor throws checked exceptions, so they are rethrown as
				// AssertionError inside the lambda.
				flags.set(new UniqueResidentialItemFlagsDialog(null, 0));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			flags.get().setVisible(true);
			// Setting the parent object after showing the dialog loads item 80's flags into its
			// grid.
			flags.get().setParentObject(item);
		});
		UniqueResidentialItemFlagTable table = (UniqueResidentialItemFlagTable) field(JUniqueResidentialItemFlags.class, po(flags.get()), "uniqueResidentialItemFlagTable");
		edt(() -> {
			selectRow(table, 0, "TORN");
			table.actionModify();
		});
		// The dialog that Modify opened, read from the table's flagDialog field.
		JDataEntryDialog flag = (JDataEntryDialog) field(UniqueResidentialItemFlagTable.class, table, "flagDialog");
		JABSPresentationObjectGeneric<?> remark = po(flag);
		edt(() -> text(remark, "txtRemark", "Sleeve torn"));
		// The flag dialog is saved first and the flags dialog after it; the remark is checked in
		// the database only after both.
		save(flag);
		save(flags.get());
		assertEquals("Sleeve torn", server.query("select FREETEXT from UNIQUERESIDENTIALITEMFLAG where UNIQUERESIDENTIALITEM_ID = 80"));
		// shown again, the flag has its remark
		edt(() -> flags.get().setParentObject(item));
		// Column 3 of the flags grid shows the remark.
		assertEquals("Sleeve torn", table.getTableModel().getValueAt(0, 3));
		edt(flags.get()::dispose);
	}

	/**
	 * A flag chosen for a residential item in its flags dialog is stored as that flag of the item; the item's form shows the
	 * flag of its client, by its code and description, in the first flag row.
	 */
	@Test
	void aResidentialItemKeepsTheFlagChosenForItAndShowsItsClientsFlag() throws Exception {
		try (Statement stmt = server.db.createStatement()) {
			// Flag 91 (LEFT) has a description in language 1 and is marked selectable in
			// FLAGOPTIONS; client 71 carries it and owns item 81 (R81) in room 61.
			stmt.execute("insert into FLAG (FLAG_ID, CODE, FLAGTYPE, PRIORITY, INCLUDEINCOMPLETNESSCHECK, SHOWALWAYS, EXPORTTOGARMENTDISPENSER, "
					+ "USEINWEBAPPLICATION, EXPORTTOPDA, SHOWONWASHLIST, RECALLITEMFROMGARMDISP, ASSIGNFLAGCANCELSCAN, PROHIBITDELIVERY, REPAIR) "
					+ "values (91, 'LEFT', 4, 1, 'N', 0, 'N', 'N', 'N', 'N', 'N', 'N', 0, 'N')");
			stmt.execute("insert into FLAG_DESC (FLAG_ID, LANGUAGE_ID, DESCRIPTION) values (91, 1, 'Left the home')");
			stmt.execute("insert into FLAGOPTIONS (FLAG_ID, DIALOG_ID, SELECTABLE) values (91, 597, 'Y')");
			stmt.execute("insert into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME, FLAG_ID, FLAGSTARTDATE, DATEACTIVE, DATEINACTIVE) values "
					+ "(71, 71, 6, 'Janssen', 91, current_date, current_date - 30, date '2999-12-31')");
			stmt.execute("insert into CLIENTRESIDENT (CLIENT_ID, DEPARTMENTROOM_ID, LAUNDRYSERVICESPARTICIPANT) values (71, 61, 'N')");
			stmt.execute("insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, BUSINESSUNIT_ID, PRIMARYID, CLIENT_ID, STATUS_ID, STAY_ID, TIMESTAMP) "
					+ "values (81, 1, 'R81', 71, 1020, 560, current_timestamp)");
		}
		try {
			UniqueResidentialItem item = new UniqueResidentialItem(81);
			item.setPrimaryid("R81");
			AtomicReference<UniqueResidentialItemFlagsDialog> flags = new AtomicReference<UniqueResidentialItemFlagsDialog>();
			edt(() -> {
				try {
					flags.set(new UniqueResidentialItemFlagsDialog(null, 0));
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				flags.get().setVisible(true);
				flags.get().setParentObject(item);
			});
			UniqueResidentialItemFlagTable table = (UniqueResidentialItemFlagTable) field(JUniqueResidentialItemFlags.class, po(flags.get()), "uniqueResidentialItemFlagTable");
			// Add opens the available-flags chooser, whose start date and buttons are reached
			// through its fields.
			edt(table::actionAdd);
			JABSAvailableFlagResidential available = (JABSAvailableFlagResidential) table.getDataEntryFormIC();
			obvatia.swing.JABSDateField start = (obvatia.swing.JABSDateField) field(JABSAvailableFlagResidential.class, available, "dfStartDate");
			AbstractButton moveAll = (AbstractButton) field(JABSAvailableOptions.class, available, "btnMoveAll");
			AbstractButton choose = (AbstractButton) field(JABSAvailableOptions.class, available, "btnSave");
			edt(() -> {
				start.setDate(new java.sql.Date(System.currentTimeMillis()));
				// Move all then save chooses every available flag; the query then expects flag 91
				// as the item's only flag row.
				moveAll.doClick();
				choose.doClick();
			});
			save(flags.get());
			edt(flags.get()::dispose);
			assertEquals("91", server.query("select FLAG_ID from UNIQUERESIDENTIALITEMFLAG where UNIQUERESIDENTIALITEM_ID = 81"));
			// The form is opened through its menu entry and handed to the callback.
			fromMenu(server, install, "UniqueResidentialItem", form -> {
				JUniqueResidentialItem shown = (JUniqueResidentialItem) field(UniqueResidentialItemForm.class, form, "presentation");
				edt(() -> {
					try {
						// The item is loaded by its primary ID R81.
						shown.setCurrentObject(shown.load("R81"));
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				});
				// The first flag row shows code and description joined by " - ".
				assertEquals("LEFT - Left the home", ((obvatia.swing.JABSRedisplayFlag[]) field(JUniqueResidentialItem.class, shown, "txtFlag"))[0].getText());
			});
		} finally {
			try (Statement stmt = server.db.createStatement()) {
				// the other tests list the care home's residents
				stmt.execute("delete from UNIQUERESIDENTIALITEMFLAG where UNIQUERESIDENTIALITEM_ID = 81");
				stmt.execute("delete from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 81");
				stmt.execute("delete from CLIENTRESIDENT where CLIENT_ID = 71");
				stmt.execute("delete from CLIENT where CLIENT_ID = 71");
			}
		}
	}

	/** The sorting devices chosen for a sorting method in its form are stored with it and shown again. */
	@Test
	void sortingMethodKeepsItsSortingDevices() throws Exception {
		try (Statement stmt = server.db.createStatement()) {
			// Scheme 90 holds method 91 (SM1); device 92 (DEV1) is the only device, so move all in
			// the chooser picks just it.
			stmt.execute("insert into LTXSORTINGSCHEME (LTXSORTINGSCHEME_ID, CODE, DESCRIPTION) values (90, 'SCH', 'Scheme')");
			stmt.execute("insert into LTXSORTINGMETHOD (LTXSORTINGMETHOD_ID, CODE, DESCRIPTION, SORTTYPE, LTXSORTINGSCHEME_ID, SYSTEMUSER_ID, TIMESTAMP) "
					+ "values (91, 'SM1', 'By room', 1, 90, 1, current_timestamp)");
			stmt.execute("insert into LTXSORTINGDEVICE (LTXSORTINGDEVICE_ID, CODE, DESCRIPTION, PRESORTALLOWED) values (92, 'DEV1', 'Sorter one', 'N')");
		}
		AtomicReference<SortingMethodTable> table = new AtomicReference<SortingMethodTable>();
		edt(() -> {
			table.set(new SortingMethodTable());
			selectRow(table.get(), 0, "SM1");
			table.get().actionModify();
		});
		JDataEntryDialog dialog = dialog(table.get());
		SortingMethodDevicesTable devices = (SortingMethodDevicesTable) field(JSortingMethod.class, po(dialog), "devicesTable");
		edt(() -> {
			devices.actionAdd();
			AvailableSortingDevice available = (AvailableSortingDevice) devices.getDataEntryFormIC();
			try {
				((javax.swing.JButton) field(obvatia.swing.JABSAvailableOptions.class, available, "btnMoveAll")).doClick();
				((javax.swing.JButton) field(obvatia.swing.JABSAvailableOptions.class, available, "btnSave")).doClick();
			} catch (Exception e) {
				// Checked exceptions from the field lookup are rethrown unchecked to leave the
				// lambda.
				throw new RuntimeException(e);
			}
		});
		save(dialog);
		// One row links method 91 to device 92.
		assertEquals("91 92", server.query("select LTXSORTINGMETHOD_ID, LTXSORTINGDEVICE_ID from LTXSORTINGMETHODDEVICE"));
		edt(() -> {
			dialog.dispose();
			table.get().populate();
			selectRow(table.get(), 0, "SM1");
			table.get().actionModify();
		});
		// After reopening, the devices grid of the same presentation lists one device, DEV1.
		assertEquals("1 DEV1", devices.getTableModel().getRowCount() + " " + devices.getTableModel().getValueAt(0, 0));
		edt(dialog::dispose);
	}

	/**
	 * A stored row of a child grid opened with Modify shows the row as it is stored: a sorting device's message (CLOSE 7) and, with
	 * the private laundry module held, a room (101) of the care home's department.
	 */
	@Test
	void storedMessageOfASortingDeviceAndRoomOfADepartmentOpenAsStored() throws Exception {
		try (Statement stmt = server.db.createStatement()) {
			// Device 94 (DEV9) has one message, 95, whose command is "CLOSE 7".
			stmt.execute("insert into LTXSORTINGDEVICE (LTXSORTINGDEVICE_ID, CODE, DESCRIPTION, IOTYPE, CHECKDIGIT, MAXLOCATIONS, PRESORTALLOWED, SERIALBAUDRATE, "
					+ "SERIALDATABITS, SERIALPARITY, SERIALSTOPBITS, SYSTEMUSER_ID, TIMESTAMP) values (94, 'DEV9', 'Sorter nine', 0, 0, 10, 'N', 9600, 8, 0, 1, 1, "
					+ "current_timestamp)");
			stmt.execute("insert into LTXSORTINGDEVICEMESSAGE (LTXSORTINGDEVICEMESSAGE_ID, LTXSORTINGDEVICE_ID, MESSAGETYPE, ACTION, SEQUENCENUMBER, COMMAND, ACTIVE, "
					+ "SYSTEMUSER_ID, TIMESTAMP) values (95, 94, 1, 2, 1, 'CLOSE 7', 'Y', 1, current_timestamp)");
			// the department's cost center, which the department form loads with it
			obvatia.bl.customer.CostCenter costCenter = new obvatia.bl.customer.CostCenter();
			costCenter.setCode("CC");
			costCenter.setCustomer(new Customer(6));
			// addCostCenter's result is concatenated into the update as the department's
			// COSTCENTER_ID.
			stmt.execute("update DEPARTMENT set COSTCENTER_ID = " + server.proxy.getCustomerMgr().addCostCenter(costCenter) + " where DEPARTMENT_ID = 60");
		}
		try {
			AtomicReference<SortingDeviceTable> devices = new AtomicReference<SortingDeviceTable>();
			edt(() -> {
				devices.set(new SortingDeviceTable(null));
				selectRow(devices.get(), 0, "DEV9");
				devices.get().actionModify();
			});
			SortingDeviceMessageTable messages = (SortingDeviceMessageTable) field(JSortingDevice.class, po(dialog(devices.get())), "messagesTable");
			edt(() -> {
				// The single message row is selected directly on the table.
				messages.getTable().setRowSelectionInterval(0, 0);
				messages.actionModify();
			});
			// The command field must show the stored command.
			assertEquals("CLOSE 7", ((JTextComponent) field(JSortingDeviceMessage.class, po(dialog(messages)), "txtCommand")).getText());
			edt(dialog(messages)::dispose);
			edt(dialog(devices.get())::dispose);
		} finally {
			// the sorting method's devices are all those there are
			server.db.createStatement().execute("delete from LTXSORTINGDEVICE where LTXSORTINGDEVICE_ID = 94");
		}
		// The same bridge wrapper as in the invoices test, answering the module check for
		// "PWBBASIS" instead.
		IRemoteBridge bridge = DataEntryDriver.field(server.proxy, "remoteBridge");
		server.proxy.setRemoteBridge((IRemoteBridge) Proxy.newProxyInstance(IRemoteBridge.class.getClassLoader(), new Class<?>[] { IRemoteBridge.class },
				(p, method, args) -> method.getName().equals("invoke") && ((RemoteInvocation) args[0]).getLocalMethod().getName().equals("hasModule")
						&& "PWBBASIS".equals(((RemoteInvocation) args[0]).getArguments().get(1)) ? new RemoteInvocationResult(true) : method.invoke(bridge, args)));
		try {
			AtomicReference<obvatia.forms.customer.JDepartments> form = new AtomicReference<obvatia.forms.customer.JDepartments>();
			Customer careHome = (Customer) server.proxy.getCustomerMgr().getCustomerInfo(6);
			edt(() -> {
				form.set(new obvatia.forms.customer.JDepartments());
				try {
					((obvatia.forms.customer.JABSCustomerSearchField) field(obvatia.forms.customer.JDepartments.class, form.get(), "srfCustomer")).returnToField(careHome);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				// with its clients setting, as DepartmentForm loads the customer
				((Customer) form.get().getObject()).setCustomerResidentialSettings(new obvatia.bl.pwb.CustomerResidentialSettings());
				// The grid is selected by description in column 0, "East wing".
				selectRow(form.get().getDepartemntsTable(), 0, "East wing");
				form.get().getDepartemntsTable().actionModify();
			});
			JDataEntryDialog department = dialog(form.get().getDepartemntsTable());
			RoomsPerDepartmentTable rooms = (RoomsPerDepartmentTable) field(obvatia.forms.customer.JDepartment.class, po(department), "roomsTable");
			edt(() -> {
				// Column 1 of the rooms grid holds the room number.
				selectRow(rooms, 1, "101");
				rooms.actionModify();
			});
			// The room number field must show the stored "101".
			assertEquals("101", ((JTextComponent) field(JRoomPerDepartment.class, po(dialog(rooms)), "txtRoomNumber")).getText());
			edt(dialog(rooms)::dispose);
			edt(department::dispose);
		} finally {
			// Restored in finally so later tests get the server's own module answers.
			server.proxy.setRemoteBridge(bridge);
		}
	}

	/**
	 * A resident's finishing methods, chosen in the finishing methods tab of the client form opened to modify the resident
	 * (whose save leaves them out), are stored with the choice and listed when the resident is opened again.
	 */
	@Test
	void residentsFinishingMethodsChosenAreStoredAndListedAgain() throws Exception {
		seedNotes();
		try (Statement stmt = server.db.createStatement()) {
			// The setting is turned on for customer 6 only for this test and set back to null in
			// the finally block.
			stmt.execute("update CUSTOMERRESIDENTIALSETTINGS set CLIENTFILTERASSIGNPRODUCT = 1 where CUSTOMER_ID = 6");
		}
		try {
			ClientTable table = residents();
			edt(() -> {
				table.populate();
				selectRow(table, 1, "Pieters");
				table.actionModify();
			});
			JDataEntryDialog client = dialog(table);
			ClientFinishingMethodTable methods = (ClientFinishingMethodTable) field(JClient.class, po(client), "clientFinishingMethodTable");
			edt(() -> {
				// The "only this finishing method" box is clicked, then Add opens the chooser of
				// available finishing methods.
				DataEntryDriver.<JCheckBox>field(methods, "cbOnlyThisFM").doClick();
				DataEntryDriver.<AbstractButton>field(methods, "btnAdd").doClick();
				JABSAvailableOptions available = DataEntryDriver.field(methods, "dataEntryDialogSC");
				// The row whose code is HANG is selected in the chooser's table, then moved over
				// and saved.
				for (int row = 0; row < available.getTableModelAvailable().getRowCount(); row++)
					if ("HANG".equals(((FinishingMethod) available.getTableModelAvailable().getObjectAt(row)).getCode()))
						DataEntryDriver.<JTable>field(available, "table").setRowSelectionInterval(row, row);
				DataEntryDriver.<AbstractButton>field(available, "btnMoveOne").doClick();
				DataEntryDriver.<AbstractButton>field(available, "btnSave").doClick();
			});
			// HANG is finishing method 10, stored for client 70 without saving the client dialog.
			assertEquals("10", server.query("select FINISHINGMETHOD_ID from CLIENTFINISHINGMETHOD where CLIENT_ID = 70"));
			edt(() -> {
				client.dispose();
				table.populate();
				selectRow(table, 1, "Pieters");
				table.actionModify();
			});
			// Reopening lists that one method, HANG.
			assertEquals("1 HANG", methods.getTableModel().getRowCount() + " " + methods.getTableModel().getValueAt(0, 0));
			edt(client::dispose);
		} finally {
			try (Statement stmt = server.db.createStatement()) {
				// The chosen method goes before removeNotes deletes client 70.
				stmt.execute("delete from CLIENTFINISHINGMETHOD where CLIENT_ID = 70");
				stmt.execute("update CUSTOMERRESIDENTIALSETTINGS set CLIENTFILTERASSIGNPRODUCT = null where CUSTOMER_ID = 6");
			}
			removeNotes();
		}
	}

	/** A resident without an inactive date, chosen in the items per client form, has its items listed. */
	@Test
	void itemsOfAResidentWithoutAnInactiveDateAreListed() throws Exception {
		try (Statement stmt = server.db.createStatement()) {
			// Client 72 is inserted with no DATEINACTIVE given, and has one item, R82.
			stmt.execute("insert into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME, DATEACTIVE) values (72, 72, 6, 'Hendriks', current_date - 30)");
			stmt.execute("insert into CLIENTRESIDENT (CLIENT_ID, DEPARTMENTROOM_ID, LAUNDRYSERVICESPARTICIPANT) values (72, 61, 'N')");
			stmt.execute("insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, BUSINESSUNIT_ID, PRIMARYID, CLIENT_ID, STATUS_ID, STAY_ID, TIMESTAMP) "
					+ "values (82, 1, 'R82', 72, 1020, 560, current_timestamp)");
		}
		try {
			AtomicReference<ItemsPerClientForm> form = new AtomicReference<ItemsPerClientForm>();
			// The resident is fetched from the server and set in the client search field as if
			// chosen there.
			obvatia.bl.pwb.Client resident = (obvatia.bl.pwb.Client) server.proxy.getPWBMgr().getClient(72);
			edt(() -> {
				form.set(new ItemsPerClientForm(null));
				try {
					((JABSClientSearchField) field(ItemsPerClientPresentation.class, form.get().presentation, "srfClient")).returnToField(resident);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			ItemsClientTable items = (ItemsClientTable) field(ItemsPerClientPresentation.class, form.get().presentation, "itemsPerClientTable");
			// The items grid lists one item, R82.
			assertEquals(1, items.getTableModel().getRowCount());
		} finally {
			try (Statement stmt = server.db.createStatement()) {
				// the other tests list the care home's residents
				stmt.execute("delete from UNIQUERESIDENTIALITEM where UNIQUERESIDENTIALITEM_ID = 82");
				stmt.execute("delete from CLIENTRESIDENT where CLIENT_ID = 72");
				stmt.execute("delete from CLIENT where CLIENT_ID = 72");
			}
		}
	}

	/** A resident with a batch's two delivery notes: one invoiced, one with a line still to invoice. */
	private static void seedNotes() throws Exception {
		try (Statement stmt = server.db.createStatement()) {
			// Client 70 (Pieters) lives in room 61 and has billing info, a client link 70 under
			// customer link 6, and two notes in batch 71.
			stmt.execute("insert into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME, DATEACTIVE, DATEINACTIVE) values (70, 70, 6, 'Pieters', current_date - 30, date '2999-12-31')");
			stmt.execute("insert into CLIENTRESIDENT (CLIENT_ID, DEPARTMENTROOM_ID, LAUNDRYSERVICESPARTICIPANT) values (70, 61, 'N')");
			stmt.execute("insert into CLIENTBILLINGINFO (CLIENT_ID) values (70)");
			stmt.execute("insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (6, 6, 'Care home', 600)");
			stmt.execute("insert into CLIENT_LINK (CLIENT_LINK_ID, CUSTOMER_LINK_ID, CLIENT_ID, CLIENTNUMBER, NAME) values (70, 6, 70, 70, 'Pieters')");
			stmt.execute("insert into BATCH (BATCH_ID, BUSINESSUNIT_ID, YEAR, WEEK, BATCHNUMBER, BATCHCOLOR_ID, DAY_ID) values (71, 1, 2026, 50, 3, 1, 1)");
			stmt.execute("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENTDELIVERYNOTENUMBER, BATCH_ID, CUSTOMER_LINK_ID, CLIENT_LINK_ID,"
					+ " PROCESSBUSINESSUNIT_ID, DELIVERYDATE, ORIGIN, SYSTEMUSER_ID, TIMESTAMP) values (72, 9001, 71, 6, 70, 1, current_date, 1, 1, current_timestamp),"
					+ " (73, 9002, 71, 6, 70, 1, current_date, 1, 1, current_timestamp)");
			stmt.execute("insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERINOTE_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID,"
					+ " FINISHINGMETHOD_ID, QTYCOUNTEDIN, ORIGIN, INVOICELINE_ID, SYSTEMUSER_ID, TIMESTAMP) values (74, 72, 10, 10, 10, 2, 1, 5, 1, current_timestamp),"
					+ " (75, 73, 10, 10, 10, 4, 1, null, 1, current_timestamp)");
		}
	}

	private static void removeNotes() throws Exception {
		try (Statement stmt = server.db.createStatement()) {
			// Rows are deleted before the rows they refer to: lines, notes, batch, then the
			// client's rows and the two links.
			stmt.execute("delete from CLIENTDELIVERYNOTELINE where CLIENTDELIVERINOTE_ID in (72, 73)");
			stmt.execute("delete from CLIENTDELIVERYNOTE where CLIENT_LINK_ID = 70");
			stmt.execute("delete from BATCH where BATCH_ID = 71");
			stmt.execute("delete from CLIENTRESIDENT where CLIENT_ID = 70");
			stmt.execute("delete from CLIENTBILLINGINFO where CLIENT_ID = 70");
			stmt.execute("delete from CLIENT where CLIENT_ID = 70");
			stmt.execute("delete from CLIENT_LINK where CLIENT_LINK_ID = 70");
			stmt.execute("delete from CUSTOMER_LINK where CUSTOMER_LINK_ID = 6");
		}
	}

	private static ArrayList<Object> noteNumbers(ClientWashHistoryTable history) {
		ArrayList<Object> numbers = new ArrayList<Object>();
		for (int row = 0; row < history.getTableModel().getRowCount(); row++)
			numbers.add(history.getTableModel().getValueAt(row, 0));
		// A null comparator sorts by natural order; the numbers are Longs, as the assertions
		// compare them with Long lists.
		numbers.sort(null);
		return numbers;
	}

	/**
	 * The costs specification per client runs for an invoice number chosen after a period of dates: invoice mode clears the
	 * period, so none is asked for.
	 */
	@Test
	void costsSpecificationPerClientRunsForAnInvoiceNumber() throws Exception {
		fromMenu(server, install, "ReportCostsSpecificationPerClient", form -> {
			ReportCostsSpecificationPerClientForm report = (ReportCostsSpecificationPerClientForm) form;
			edt(() -> {
				try {
					obvatia.swing.ABSRBBtnGroup select = (obvatia.swing.ABSRBBtnGroup) field(ReportCostsSpecificationPerClientForm.class, report, "btnGroupSelect");
					// Button 2 is chosen, then period button 3, then button 1, and invoice number
					// 910 is entered.
					select.getRBButton(2).doClick();
					((obvatia.swing.ABSRBBtnGroup) field(ReportCostsSpecificationPerClientForm.class, report, "btnGroupSelectPeriod")).getRBButton(3).doClick();
					select.getRBButton(1).doClick();
					((obvatia.swing.JABSNumberTextField) field(ReportCostsSpecificationPerClientForm.class, report, "invoiceNumber")).setValue(910);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
			// actionOk is queued with invokeLater because it may block on a modal message; its
			// result is polled.
			SwingUtilities.invokeLater(() -> ok.set(report.actionOk()));
			// Polls up to 300 times at 100 ms, about 30 seconds; any pane shown is closed and
			// fails the test with its message.
			for (int i = 0; i < 300 && ok.get() == null; i++) {
				JOptionPane shown = shownPane();
				if (shown != null) {
					SwingUtilities.invokeAndWait(() -> shown.setValue(JOptionPane.OK_OPTION));
					throw new AssertionError("not run: " + shown.getMessage());
				}
				Thread.sleep(100);
			}
			// Null here means actionOk did not finish within the polling time.
			assertEquals(Boolean.TRUE, ok.get());
			// the report's own thread, whose print or preview this test has no report server for
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getClass().getEnclosingClass() == ReportCostsSpecificationPerClientForm.class)
					for (int i = 0; i < 300 && t.isAlive(); i++) {
						for (java.awt.Window w : java.awt.Window.getWindows())
							if (w instanceof obvatia.util.DlgError && w.isShowing())
								SwingUtilities.invokeAndWait(w::dispose);
						t.join(100);
					}
		});
	}
}
