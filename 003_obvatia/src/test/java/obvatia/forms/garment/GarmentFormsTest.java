package obvatia.forms.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.Product;
import obvatia.forms.DataEntryDriver;
import obvatia.forms.FormDriver;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The garment forms against a started application server: each creates its record through the form and its manager,
 * finds it again in the form's table, changes it, and refuses a mandatory field left empty.
 */
class GarmentFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "garmentforms",
				"insert into EMPLOYEEFUNCTION (EMPLOYEEFUNCTION_ID, CODE, DESCRIPTION, ACTIVE) values (1, 'KEEP', 'Stock keeper', 'Y')",
				"insert into EMPLOYEE (EMPLOYEE_ID, NAME, EMPLOYEENUMBER, PLANT_ID, EMPLOYEEFUNCTION_ID) values (1, 'Ann Keeper', 7, 1, 1)",
				// a stock room of the business unit (registering no picking, as the stock room form saves it), serving it, and a supplier for the orders
				"insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (900, 'Mill Lane 1', 'Leeds')",
				"insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, MANAGEDBYBU_ID, RESPONSIBLEEMPLOYEE_ID, SERVICEGARMENT, DELIVERYADDRESS_ID, "
						+ "REGISTERPICKINGFROMSTOCK, REGISTERPICKINGFORWORKORDER, REGISTERPICKINGFORGENERALPOOL, REGISTERPICKINGFORCUSTOMERPOOL, "
						+ "REGISTERPICKINGFORSALESNOTE, REGISTERPICKINGFORSTOCKDELIVER, REGISTERPICKINGFORMOUNTING, SERVICETOOTHERBU) "
						+ "values (900, 'CENTRAL', 'Central stock', 1, 1, 'Y', 900, 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into STOCKROOMSSERVICINGBU (STOCKROOM_ID, BUSINESSUNIT_ID, PRIORITY) values (900, 1, 1)",
				"insert into SUPPLIER (SUPPLIER_ID, NAME, SUPPLIERNUMBER, SUPPLIERTYPE, CURRENCY_ID, COUNTRY_ID, FINEXPORT) "
						+ "values (800, 'Weavers Ltd', 41, 0, 1, 1, 'N')",
				"insert into STOCKROOMSUPPLIER (STOCKROOM_ID, SUPPLIER_ID) values (900, 800)",
				// a customer with a delivery point for the lockers
				"insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, ACTIVE, DATEINACTIVE) values (500, 'Acme Care', 1001, 'Y', DATE '2099-12-31')",
				"insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION) values (501, 500, 'DOCK', 'Dock')",
				// the wearers form's setting (merged, as the program's schema may seed it)
				"insert into LABELPRINTENGINE (LABELPRINTENGINE_ID, DESCRIPTION) values (1, 'Zebra')",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT) key (NAME, PLANT_ID) "
						+ "values ('SHOWWEARERFILTER', 1, 'GARMENT', 'N', 'B', 'N')",
				// a garment with its size (beside the seed's size star '*') and finishing method, for the work order lines
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE, RECORDPASSIVESTOCK, USEGRADECATEGORYDEFECT) values (10, 'SHIRT', 1, 'Y', 'N', 0)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (20, 'M', 'N', 'N')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE, SPECIALSIZE) values (10, 20, 1, 'Y', 'N')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, EMBLEMDEFAULT, STOCKREPLENISHMENTDEFAULT, CHIPPED) "
						+ "values (30, 'FOLD', 'Y', 'N', 'N', 'N', 'N')",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (10, 30)",
				"insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT, DEFECTITEM, DEFAULTQUALITYGRADE) values (40, 'NEW', 1, 'Y', 'N', 'Y')",
				// receipts from purchase orders: the stock room's check-in location and the receive reason code
				"insert into LOCATIONTYPE (LOCATIONTYPE_ID, CODE, ACTIVE, FACTORYDESCRIPTION) values (13, 'CHECKIN', 'Y', 'Check-in')",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONTYPE_ID, AREACODE, ROWCODE, LOCATIONCODE, "
						+ "STANDARDCHECKINLOCATION, OVERFLOWLOCATION) values (910, 900, 13, 'A', 'IN', '01', 'Y', 'N')",
				"insert into REASONCODE (REASONCODE_ID, CODE) values (920, 'REC')",
				"merge into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT) key (NAME, PLANT_ID) "
						+ "values ('DEFAULTRCRECEIVEEXTPO', 1, 'GARMENT', 'REC', 'S', 'N')",
				// the customer's garment dispenser settings
				"insert into CUSTOMERGARMENTDISPENSER (CUSTOMER_ID, INTERFACE) values (500, 1)",
				// an emblem product with its emblem part, its fabric and an emblem size
				"insert into FABRIC (FABRIC_ID, CODE, USEDFOREMBLEM) values (50, 'TWILL', 'Y')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE, FABRIC_ID, RECORDPASSIVESTOCK, USEGRADECATEGORYDEFECT) values (11, 'BADGE', 4, 'Y', 50, 'N', 0)",
				"insert into EMBLEMPRODUCT (EMBLEMPRODUCT_ID, EMBLEMTYPE) values (11, 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, USEDFOREMBLEM, UNFINISHEDLENGTH) values (21, 'S', 'Y', 'N')",
				"insert into REASONCODE (REASONCODE_ID, CODE, GARMENTREASON) values (921, 'ISSUE', 'Y')",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (11, 21, 1, 'Y')",
				// the garments' size L
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (22, 'L', 'N', 'N')",
				// a flag for the change of a wearer's data (automatic flag 21)
				"insert into FLAG (FLAG_ID, CODE, FLAGTYPE, PRIORITY, INCLUDEINCOMPLETNESSCHECK, SHOWALWAYS, EXPORTTOGARMENTDISPENSER, USEINWEBAPPLICATION, "
						+ "EXPORTTOPDA, SHOWONWASHLIST, RECALLITEMFROMGARMDISP, ASSIGNFLAGCANCELSCAN, PROHIBITDELIVERY, REPAIR) "
						+ "values (60, 'NAMECHG', 1, 1, 'N', 0, 'N', 'N', 'N', 'N', 'N', 'N', 0, 'N')");
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void stockRoomIsCreatedFoundAndChanged() throws Exception {
		// the stock rooms' table, as the menu item opens it, and a new stock room from its add button
		FormDriver.fromMenu(server, install, "StockRoom", shown -> {
			StockRoomTable table = (StockRoomTable) shown;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			JStockRoom form = (JStockRoom) dialog.getPresentationObject();
			// the code left empty is refused
			assertEquals(ABSResourceBundle.getBundle("StockRoom_Res").getString("lblCode_Text"), DataEntryDriver.refusedSave(dialog));
			onEdt(() -> {
				form.txtCode.setText("SR1");
				form.txtDescription.setText("Main stock");
				form.cmbBusinessUnit.setSelectedIndex(0);
				form.srfEmployee.setPersistentObject(ProxyAppServer.getInstance().getPlantMgr().genericLoad(1, Employee.class));
				return null;
			});
			assertTrue(DataEntryDriver.save(dialog));
			// found in the table again and changed there; its business units tab shows the business unit it serves
			DataEntryDriver.modify(table, "SR1", dialog, () -> {
				assertEquals("Main stock", form.txtDescription.getText());
				IABSTableModel units = form.buTable.getTableModel();
				assertEquals("1 MAIN Main business unit", units.getRowCount() + " " + units.getValueAt(0, 0) + " " + units.getValueAt(0, 1));
				form.txtDescription.setText("Spare stock");
			});
		});
		assertEquals("SR1 Spare stock 1", server.query("select CODE, NAME, RESPONSIBLEEMPLOYEE_ID from STOCKROOM where CODE = 'SR1'"));
		// listed among the stock rooms of its business unit
		FormDriver.fromMenu(server, install, "StockValueAvgPP", shown -> {
			ArrayList<String> codes = new ArrayList<String>();
			for (Object stockRoom : ((StockValueAvgPPTable) shown).cmbStockroom.getDataArray())
				codes.add(((StockRoom) stockRoom).getCode());
			assertTrue(codes.contains("SR1"), codes.toString());
		});
		// and among those that the business unit manages or is serviced by, where its locations are kept
		FormDriver.fromMenu(server, install, "StockRoomLocation", shown -> {
			ArrayList<String> codes = new ArrayList<String>();
			for (Object stockRoom : ((StockRoomLocationForm) shown).presentation.cmbStockroom.getDataArray())
				codes.add(((StockRoom) stockRoom).getCode());
			assertTrue(codes.contains("SR1") && codes.contains("CENTRAL"), codes.toString());
		});
	}

	@Test
	void supplierOfAProductInStockIsDefinedPerStockRoom() throws Exception {
		// an apron in size M defined in the stock room, bought from the weavers; the spinners, who sell it too, also serve the stock room
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into COLOR (COLOR_ID, CODE) values (60, 'BLUE')");
			stmt.execute("insert into PRODUCT (PRODUCT_ID, CODE, MODEL, TYPEOFMERCHANDISE, ACTIVE, FABRIC_ID, COLOR_ID, RECORDPASSIVESTOCK, USEGRADECATEGORYDEFECT) "
					+ "values (14, 'APRON', 'N', 1, 'Y', 50, 60, 'Y', 0)");
			stmt.execute("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (14, 20, 1, 'Y')");
			stmt.execute("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED, "
					+ "DEFAULTSUPPLIER_ID) values (990, 900, 14, 20, 'N', 800)");
			stmt.execute("insert into SUPPLIER (SUPPLIER_ID, NAME, SUPPLIERNUMBER, SUPPLIERTYPE, CURRENCY_ID, COUNTRY_ID, FINEXPORT) "
					+ "values (801, 'Spinners', 42, 0, 1, 1, 'N')");
			stmt.execute("insert into STOCKROOMSUPPLIER (STOCKROOM_ID, SUPPLIER_ID) values (900, 801)");
			stmt.execute("insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, PRODUCT_ID, ACTIVE) values (991, 801, 14, 'Y')");
			stmt.execute("insert into PRODUCTSIZEPERSUPPRODUCT (SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (991, 14, 20)");
		}
		FormDriver.fromMenu(server, install, "DefineSuppliersPerStockroom", shown -> {
			JDefineSuppliersPerStockroom define = (JDefineSuppliersPerStockroom) ((DefineSuppliersPerStockroomForm) shown).presentation;
			DefineSuppProdInStockLaundryTable products = define.laundryOwnedStockTable1;
			FormDriver.edt(() -> define.cmbStockroom.setSelectedItem(new StockRoom(900)));
			// the apron opened from the stock room's products and given the spinners as its supplier
			JDataEntryDialog dialog = openRow(products, "APRON");
			JDefineStockroomSuppPerProdSize form = (JDefineStockroomSuppPerProdSize) dialog.getPresentationObject();
			FormDriver.edt(() -> form.cmbSupplier.setSelectedItem(new Supplier(801)));
			assertTrue(DataEntryDriver.save(dialog));
			assertEquals("801", server.query("select DEFAULTSUPPLIER_ID from STOCKDEFINITIONPERITEM where STOCKDEFINITIONPERITEM_ID = 990"));
			// opened again, it shows its supplier; its size M opens in the size's form, where its minimum new stock is set
			dialog = openRow(products, "APRON");
			assertEquals("42 | Spinners", form.txtDefaultSupplier.getText());
			JDataEntryDialog size = openRow(form.sizesGradeTable1, "M");
			JStockQtyProdSizeSupplier sizeForm = (JStockQtyProdSizeSupplier) size.getPresentationObject();
			assertEquals(801, ((Supplier) sizeForm.cmbSupplier.getSelectedItem()).getID());
			FormDriver.edt(() -> sizeForm.sfMinNew.setIntValue(5));
			assertTrue(DataEntryDriver.save(size));
		});
		assertEquals("5 801", server.query("select MINQTYNEW, DEFAULTSUPPLIER_ID from STOCKDEFINITIONPERITEM where STOCKDEFINITIONPERITEM_ID = 990"));
	}

	@Test
	void actionAndRestrictionOutOfServiceGetTheirDescription() throws Exception {
		// the fixed actions and restrictions, as their menu items list them: each one's description is changed
		String[][] cases = { { "OOSActions", "Purchasing", "Buying", "OOSACTION" }, { "OOSRestrictions", "Not allowed", "Refused", "OOSRESTRICTION" } };
		for (String[] c : cases)
			FormDriver.fromMenu(server, install, c[0], shown -> {
				OOSActionsTable table = (OOSActionsTable) shown;
				JDataEntryDialog dialog = openRow(table, c[1]);
				obvatia.swing.JABSDescriptionField description = DataEntryDriver.field(dialog.getPresentationObject(), "txtDescription");
				FormDriver.edt(() -> description.setText(c[2]));
				assertTrue(DataEntryDriver.save(dialog));
				openRow(table, c[1]);
				assertEquals(c[2], description.getText());
			});
		assertEquals("1 Buying 2 Refused", server.query("select A.OOSACTION_ID, A.DESCRIPTION, R.OOSRESTRICTION_ID, R.DESCRIPTION from OOSACTION_DESC A, OOSRESTRICTION_DESC R"));
	}

	@Test
	void characteristicAndTemplateAreCreatedFoundAndChanged() throws Exception {
		FormDriver.fromMenu(server, install, "Characteristics", shown -> {
			JCharacteristics characteristics = DataEntryDriver.field(shown, "presentation");
			// a characteristic, then a template, each added in its tab's table and changed there
			for (obvatia.swing.JABSTablePanel table : new obvatia.swing.JABSTablePanel[] { characteristics.characteristicsTable, characteristics.templatesTable }) {
				JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
				JABSPresentationObjectGeneric<?> form = dialog.getPresentationObjectGeneric();
				javax.swing.text.JTextComponent description = DataEntryDriver.field(form, "txtDescription");
				FormDriver.edt(() -> {
					DataEntryDriver.<javax.swing.text.JTextComponent> field(form, "txtCode").setText("WAIST");
					description.setText("Waist");
				});
				assertTrue(DataEntryDriver.save(dialog));
				DataEntryDriver.modify(table, "WAIST", dialog, () -> {
					assertEquals("Waist", description.getText());
					description.setText("Waist width");
				});
			}
		});
		assertEquals("WAIST Waist width", server.query("select C.CODE, D.DESCRIPTION from CHARACTERISTIC C join CHARACTERISTIC_DESC D on D.CHARACTERISTIC_ID = C.CHARACTERISTIC_ID"));
		assertEquals("WAIST Waist width", server.query("select C.CODE, D.DESCRIPTION from CHARACTERISTICSTEMPLATE C "
				+ "join CHARACTERISTICSTEMPLATE_DESC D on D.CHARACTERISTICSTEMPLATE_ID = C.CHARACTERISTICSTEMPLATE_ID"));
	}

	/** A template of the second type, opened in the characteristics form and saved, keeps its type. */
	@Test
	void templateOfTheSecondTypeKeepsItsTypeWhenSaved() throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into CHARACTERISTICSTEMPLATE (CHARACTERISTICSTEMPLATE_ID, TYPE, CODE, ACTIVE) values (7700, 2, 'SLEEVE', 'Y')");
			stmt.execute("insert into CHARACTERISTICSTEMPLATE_DESC (CHARACTERISTICSTEMPLATE_ID, DESCRIPTION, LANGUAGE_ID) values (7700, 'Sleeve', 1)");
		}
		FormDriver.fromMenu(server, install, "Characteristics", shown -> {
			CharacteristicsTemplatesTable table = DataEntryDriver.<JCharacteristics> field(shown, "presentation").templatesTable;
			JDataEntryDialog dialog = DataEntryDriver.onEdt(() -> {
				table.populate();
				for (int i = 0; i < table.getTable().getRowCount(); i++)
					if ("SLEEVE".equals(table.getTable().getValueAt(i, 1)))
						table.getTable().setRowSelectionInterval(i, i);
				table.actionModify();
				JDataEntryDialog opened = (JDataEntryDialog) table.getDataEntryFormIC();
				DataEntryDriver.<javax.swing.text.JTextComponent> field(opened.getPresentationObject(), "txtDescription").setText("Sleeve length");
				return opened;
			});
			assertTrue(DataEntryDriver.save(dialog));
		});
		assertEquals("2 Sleeve length", server.query("select C.TYPE, D.DESCRIPTION from CHARACTERISTICSTEMPLATE C "
				+ "join CHARACTERISTICSTEMPLATE_DESC D on D.CHARACTERISTICSTEMPLATE_ID = C.CHARACTERISTICSTEMPLATE_ID where C.CODE = 'SLEEVE'"));
	}

	@Test
	void qualityGradeIsCreatedFoundAndChangedFromItsMenuItem() throws Exception {
		FormDriver.fromMenu(server, install, "QualityGrade", shown -> {
			JDataEntryDialog dialog = addWithCode((QualityGradeTable) shown, "U");
			FormDriver.edt(() -> {
				DataEntryDriver.<obvatia.swing.JABSSpinField> field(dialog.getPresentationObject(), "sfPriority").setIntValue(2);
				DataEntryDriver.<javax.swing.text.JTextComponent> field(dialog.getPresentationObject(), "txtDescription").setText("Used");
			});
			assertTrue(DataEntryDriver.save(dialog));
			changeInstruction((QualityGradeTable) shown, dialog);
		});
		assertEquals("U 2 Check seams", server.query("select CODE, PRIORITY, INSTRUCTION from QUALITYGRADE where CODE = 'U'"));
	}

	@Test
	void orderPriorityIsOpenedAgainWithItsCodeAndDescriptionFromItsMenuItem() throws Exception {
		FormDriver.fromMenu(server, install, "OrderPriority", shown -> {
			// opened with its order type (work orders), for which a priority may be added
			assertTrue(DataEntryDriver.onEdt(() -> ((OrderPriorityTable) shown).getButtonForOption(obvatia.swing.JABSTablePanel.CONFIG_ADD).isEnabled()));
			addDescribedAndChanged((OrderPriorityTable) shown, "RUSH");
		});
		assertEquals("RUSH Torn off", server.query("select O.PRIORITYCODE, D.DESCRIPTION from ORDERPRIORITY O "
				+ "join ORDERPRIORITY_DESC D on D.ORDERPRIORITY_ID = O.ORDERPRIORITY_ID where O.PRIORITYCODE = 'RUSH'"));
	}

	@Test
	void orderPriorityMovedUpKeepsItsPlaceAfterARefresh() throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into ORDERPRIORITY (ORDERPRIORITY_ID, ORDERTYPE, STANDARDPRIORITY, SEQUENCENUMBER, PRIORITYCODE, DEFAULTFORREPLACEMENT) "
					+ "values (61, 2, 'N', 5, 'LOW', 'N'), (62, 2, 'N', 6, 'HIGH', 'N')");
		}
		StringBuilder shown = new StringBuilder();
		FormDriver.fromMenu(server, install, "OrderPriority", form -> FormDriver.edt(() -> {
			OrderPriorityTable priorities = (OrderPriorityTable) form;
			DataEntryDriver.<obvatia.swing.JABSOptionsComboBox> field(priorities, "cmbOrderType").setSelectedOption(2);
			obvatia.swing.JABSTable table = DataEntryDriver.field(priorities, "table");
			// the purchase orders' NORMAL, LOW and HIGH: HIGH, the last, moves up one
			table.setRowSelectionInterval(2, 2);
			DataEntryDriver.<JABSButton> field(priorities, "btnUp").doClick();
			priorities.actionRefreshGrid();
			for (int row = 0; row < table.getRowCount(); row++)
				shown.append(table.getValueAt(row, 3)).append(' ');
		}));
		assertEquals("NORMAL HIGH LOW ", shown.toString());
		assertEquals("HIGH 5", server.query("select PRIORITYCODE, SEQUENCENUMBER from ORDERPRIORITY where ORDERPRIORITY_ID = 62"));
	}

	@Test
	void finishingCodeIsOpenedAgainWithItsDescriptionFromItsMenuItem() throws Exception {
		FormDriver.fromMenu(server, install, "FinishingCode", shown -> addDescribedAndChanged((FinishingCodeTable) shown, "IRON"));
		assertEquals("IRON Torn off", server.query("select F.FINISHINGCODE, D.DESCRIPTION from FINISHINGCODE F "
				+ "join FINISHINGCODE_DESC D on D.FINISHINGCODE_ID = F.FINISHINGCODE_ID where F.FINISHINGCODE = 'IRON'"));
	}

	@Test
	void flagAndReasonCodeAreCreatedFoundAndChangedFromTheirMenuItems() throws Exception {
		// a flag of the first flag type, the one the flags form comes up with
		FormDriver.fromMenu(server, install, "Flag", shown -> {
			FlagTable flags = DataEntryDriver.field(DataEntryDriver.field(shown, "presentation"), "flagTable");
			assertTrue(DataEntryDriver.onEdt(() -> flags.getButtonForOption(obvatia.swing.JABSTablePanel.CONFIG_ADD).isEnabled()));
			addDescribedAndChanged(flags, "TORN");
		});
		// a reason code, in the reason codes form of the scan menu
		FormDriver.fromMenu(server, install, "ReasonCode", shown -> addDescribedAndChanged(
				((obvatia.forms.scan.JReasonCodes) DataEntryDriver.field(shown, "presentation")).getTabReasonCodeTable(), "LOST"));
		assertEquals("TORN Torn off", server.query("select F.CODE, D.DESCRIPTION from FLAG F join FLAG_DESC D on D.FLAG_ID = F.FLAG_ID where F.CODE = 'TORN'"));
		assertEquals("LOST Torn off", server.query("select R.CODE, D.DESCRIPTION from REASONCODE R join REASONCODE_DESC D on D.REASONCODE_ID = R.REASONCODE_ID "
				+ "where R.CODE = 'LOST'"));
	}

	@Test
	void pickingOfAPickListIsConfirmed() throws Exception {
		// a pick list in progress of the stock room: its line of 2 shirts picked at the check-in location
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED, "
					+ "SYSTEMUSER_ID, TIMESTAMP) values (995, 900, 10, 20, 'N', 1, CURRENT_TIMESTAMP)");
			stmt.execute("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE, "
					+ "QTYNONUNIQUERESERVED, QTYUNIQUERESERVED, SYSTEMUSER_ID, TIMESTAMP) values (996, 995, 40, 4, 2, 0, 1, CURRENT_TIMESTAMP)");
			stmt.execute("insert into PICKLIST (PICKLIST_ID, PICKLISTNUMBER, STATUS_ID, BUSINESSUNIT_ID, PROCESSINGSTOCKROOM_ID, ORIGIN, PICKLISTTYPE, "
					+ "PICKLISTPRINTED, SYSTEMUSER_ID, TIMESTAMP) values (997, 70, 720, 1, 900, 1, 0, 'N', 1, CURRENT_TIMESTAMP)");
			stmt.execute("insert into PICKLISTLINE (PICKLISTLINE_ID, PICKLIST_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QTYTOPICK, QTYPICKED, "
					+ "CONFIRMEDCOMPLETELY, PICKWITHDIFF, LINENUMBER, SYSTEMUSER_ID, TIMESTAMP) values (998, 997, 996, 1, 2, 2, 'N', 'N', 1, 1, CURRENT_TIMESTAMP)");
			stmt.execute("insert into PICKLISTLINELOCATION (PICKLISTLOCATION_ID, PICKLISTLINE_ID, STOCKROOMLOCATION_ID, QTYTOPICK, QTYPICKED) values (999, 998, 910, 2, 2)");
		}
		FormDriver.fromMenu(server, install, "ConfirmPicking", shown -> {
			JConfirmPicking form = DataEntryDriver.field(shown, "absPresentationObject");
			PickListComboBox pickLists = DataEntryDriver.field(form, "cmbPickList");
			// the pick list chosen: its line is shown, and its picking is completed; read again, the form tells it is confirmed
			DataEntryDriver.onEdt(() -> {
				form.refreshPickList();
				pickLists.setSelectedItem(new obvatia.bl.garment.PickList(997));
				assertEquals(1, form.getWorkOrderTablePanel().getTableModel().getRowCount());
				return null;
			});
			SwingUtilities.invokeLater(form.btnComplete::doClick);
			JOptionPane told = FormDriver.waitForPane();
			assertEquals(ABSResourceBundle.getBundle("PickList_Res").getString("msgPickListConfirmed"), told.getMessage());
			SwingUtilities.invokeAndWait(() -> told.setValue(JOptionPane.OK_OPTION));
		});
		assertEquals("730 Y", server.query("select P.STATUS_ID, L.CONFIRMEDCOMPLETELY from PICKLIST P join PICKLISTLINE L on L.PICKLIST_ID = P.PICKLIST_ID "
				+ "where P.PICKLIST_ID = 997"));
	}

	/** Adds a record of the code in the table's dialog: @return the dialog, not saved yet */
	static JDataEntryDialog addWithCode(obvatia.swing.JABSTablePanel table, String code) throws Exception {
		JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
		FormDriver.edt(() -> DataEntryDriver.<javax.swing.text.JTextComponent> field(dialog.getPresentationObject(), "txtCode").setText(code));
		return dialog;
	}

	/** Opens the saved grade again from the table and gives it an instruction. */
	static void changeInstruction(QualityGradeTable table, JDataEntryDialog dialog) throws Exception {
		javax.swing.text.JTextComponent instruction = DataEntryDriver.field(dialog.getPresentationObject(), "txtInstruction");
		DataEntryDriver.modify(table, "Used", dialog, () -> instruction.setText("Check seams"));
	}

	/** Adds a record of the code with a description, saves it, opens it again from the table and changes its description. */
	static void addDescribedAndChanged(obvatia.swing.JABSTablePanel table, String code) throws Exception {
		JDataEntryDialog dialog = addWithCode(table, code);
		javax.swing.text.JTextComponent description = DataEntryDriver.field(dialog.getPresentationObject(), "txtDescription");
		FormDriver.edt(() -> description.setText("Torn"));
		assertTrue(DataEntryDriver.save(dialog));
		DataEntryDriver.modify(table, code, dialog, () -> {
			assertEquals("Torn", description.getText());
			description.setText("Torn off");
		});
	}

	/** Loads the table, selects the row that shows the key and opens it: @return its dialog */
	@Test
	void theStockValueListShowsTheAveragePurchasePricesOfTheStockRoom() throws Exception {
		// a vest M in the central stock: 4 pieces at 2 and 6 at 3, an average purchase price of 2.6
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE) values (1011, 'WORK')");
			stmt.execute("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE, PRODUCTGROUP_ID, RECORDPASSIVESTOCK, USEGRADECATEGORYDEFECT) "
					+ "values (1012, 'VEST', 1, 'Y', 1011, 'N', 0)");
			stmt.execute("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (1012, 20, 1, 'Y')");
			stmt.execute("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) "
					+ "values (1013, 900, 1012, 20, 'N')");
			stmt.execute("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID) values (1014, 1013, 40)");
			stmt.execute("insert into STOCKVALUEFIFO (STOCKVALUEFIFO_ID, STOCKRESERVATIONPERGRADE_ID, TRANSACTIONDATE, ORIGIN, QUANTITY, QTYACTUALSTOCK, PIECEVALUE) "
					+ "values (1015, 1014, DATE '2024-01-02', 1, 4, 4, 2), (1016, 1014, DATE '2024-02-03', 1, 6, 6, 3)");
		}
		FormDriver.fromMenu(server, install, "StockValueAvgPP", shown -> {
			StockValueAvgPPTable table = (StockValueAvgPPTable) shown;
			// all products of the central stock: the vest is worth 26; opened, its value lines show the average price
			FormDriver.edt(() -> {
				table.cmbStockroom.setSelectedItem(new StockRoom(900));
				table.rbSelect.setSelectedValue(2);
			});
			JDataEntryDialog dialog = openRow(table, "VEST");
			assertEquals(26.0, table.getTable().getValueAt(table.getTable().getSelectedRow(), 4));
			IABSTableModel lines = ((JStockroomValueAvgpp) dialog.getPresentationObject()).detailTable.getTableModel();
			assertEquals("6 2.6, 4 2.6", lines.getValueAt(0, 7) + " " + lines.getValueAt(0, 6) + ", " + lines.getValueAt(1, 7) + " " + lines.getValueAt(1, 6));
		});
	}

	static JDataEntryDialog openRow(obvatia.swing.JABSTablePanel table, String key) throws Exception {
		return DataEntryDriver.onEdt(() -> {
			StringBuilder rows = new StringBuilder();
			for (int row = 0; row < table.getTable().getRowCount(); row++)
				for (int c = 0; c < table.getTable().getColumnCount(); c++) {
					rows.append(c == 0 ? "\n" : " | ").append(table.getTable().getValueAt(row, c));
					if (key.equals(String.valueOf(table.getTable().getValueAt(row, c)).trim()))
						table.getTable().setRowSelectionInterval(row, row);
				}
			assertTrue(table.getTable().getSelectedRow() >= 0, key + " not in" + rows);
			table.actionModify();
			return (JDataEntryDialog) table.getDataEntryFormIC();
		});
	}

	@Test
	void purchaseOrderIsCreatedFoundAndChanged() throws Exception {
		// a company of the plant, which the order is made out for
		server.db.createStatement().execute("insert into PLANTCOMPANY (PLANTCOMPANY_ID, CODE, NAME, ACTIVE, PLANT_ID) values (950, 'MAINCO', 'Main Co', 'Y', 1)");
		JPurchaseOrder form = onEdt(() -> {
			JPurchaseOrder po = new JPurchaseOrder();
			po.setMode(1);
			po.fillDefaultValues();
			return po;
		});
		// the supplier left empty is refused
		String refused = check(form);
		assertTrue(refused.startsWith(ABSResourceBundle.getBundle("PurchaseOrder_Res").getString("lblSupplier_Text1")), refused);
		onEdt(() -> {
			form.cmbStockroom.setSelectedItem(new StockRoom(900));
			form.cmbSupplier.setSelectedItem(new Supplier(800));
			assertEquals(800, ((Supplier) form.cmbSupplier.getSelectedItem()).getID());
			form.txtExternalRemark.setText("First order");
			form.cmbPlantCompany.setSelectedItem(new obvatia.bl.plant.PlantCompany(950));
			return null;
		});
		assertEquals(null, check(form));
		onEdt(() -> {
			form.mapScreenToObject(form.getCurrentObject());
			form.create();
			return null;
		});
		long id = form.getCurrentObject().getID();
		// the new orders of the stock room, as the purchase order status control lists them
		PurchaseOrdersNewStatusControlTable table = onEdt(PurchaseOrdersNewStatusControlTable::new);
		onEdt(() -> {
			table.populate(new StockRoom(900));
			return null;
		});
		assertEquals(id, ((PurchaseOrderHeader) table.getTableModel().getDataArray().get(0)).getID());
		onEdt(() -> {
			form.setMode(2);
			form.cmbPlantCompany.setSelectedItem(null);
			form.setCurrentObject(form.load(id));
			// the company is shown again
			assertEquals("MAINCO", ((obvatia.bl.plant.PlantCompany) form.cmbPlantCompany.getSelectedItem()).getCode());
			form.txtExternalRemark.setText("Changed order");
			form.mapScreenToObject(form.getCurrentObject());
			form.store();
			return null;
		});
		assertEquals("800 900 Changed order 950", server.query("select SUPPLIER_ID, STOCKROOM_ID, REMARK, PLANTCOMPANY_ID from PURCHASEORDERHEADER "
				+ "where PURCHASEORDERHEADER_ID = " + id));
	}

	@Test
	void purchaseOrderItemsAreCheckedIn() throws Exception {
		// a partly received order of 5 shirts to the stock room
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, STOCKROOM_ID, SUPPLIER_ID, STATUS_ID, "
					+ "PURCHASEORDERTYPE, SHIPTO, CURRENCY_ID, BUSINESSUNIT_ID, PROCESSEDTOWORKORDER, ORDERPRIORITY_ID) values (950, 4711, 900, 800, 504, 0, 0, 1, 1, 'N', 1)");
			stmt.execute("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
					+ "REQUESTEDGRADE_ID, UNIQUEITEM, QUANTITYORDERED, QUANTITYCANCELLED, QUANTITYRECEIVED, PURCHASEPRICE) "
					+ "values (951, 950, 10, 20, 40, 'N', 5, 0, 0, 12.5)");
		}
		// the check-in form: the receiving stock room and the order chosen, all 5 entered and confirmed
		CheckInItemsFromPOForm form = onEdt(() -> new CheckInItemsFromPOForm((java.awt.Frame) null));
		JCheckInItemsFromPO po = form.presentation;
		onEdt(() -> {
			po.cmbReceivingStockroom.setSelectedItem(new StockRoom(900));
			po.srfPurchaseOrder.setPersistentObject(new PurchaseOrderHeader(950));
			po.actionPurchaseOrderSelected();
			po.getCheckInItemsFromPOTable().getTableModel().setValueAt(5, 0, 6);
			return null;
		});
		// confirmed as the button does; an error dialog it shows is closed and fails the test
		FutureTask<Object> confirm = new FutureTask<Object>(() -> call(po.getCheckInItemsFromPOTable(), "actionConfirm"));
		SwingUtilities.invokeLater(confirm);
		for (int i = 0; i < 300 && !confirm.isDone(); i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					SwingUtilities.invokeAndWait(w::dispose);
					throw new AssertionError(((JDialog) w).getTitle());
				}
			Thread.sleep(100);
		}
		confirm.get();
		assertEquals("5", server.query("select QTYNONUNIQUE from STOCKQUANTITY where STOCKROOMLOCATION_ID = 910"));
		assertEquals("5 40", server.query("select L.QUANTITYRECEIVED, S.CODE from PURCHASEORDERLINE L join PURCHASEORDERHEADER H "
				+ "on H.PURCHASEORDERHEADER_ID = L.PURCHASEORDERHEADER_ID join STATUS S on S.STATUS_ID = H.STATUS_ID where L.PURCHASEORDERLINE_ID = 951"));
		assertEquals("5 920 0", server.query("select QUANTITY, REASONCODE_ID, RECEIPTNUMBER from RECEIVEINSTOCKHISTORY where PURCHASEORDERLINE_ID = 951"));
	}

	@Test
	void lockerIsCreatedFoundAndChanged() throws Exception {
		Customer customer = new Customer(500);
		customer.setName("Acme Care");
		JLocker form = onEdt(() -> {
			JLocker locker = new JLocker();
			locker.setCustomer(customer);
			locker.setDeliveryPoint(new DeliveryPoint(501));
			locker.setMode(1);
			locker.fillDefaultValues();
			return locker;
		});
		// the bank left empty is refused
		String refused = check(form);
		assertTrue(refused.startsWith(ABSResourceBundle.getBundle("Locker_Res").getString("Bank")), refused);
		onEdt(() -> {
			form.txtBank.setText("B1");
			form.txtLocker.setText("17");
			return null;
		});
		assertEquals(null, check(form));
		onEdt(() -> {
			form.create();
			return null;
		});
		// the lockers' table as the banks and lockers form holds it: its Add asks that form for the customer chosen
		LockerTable table = onEdt(() -> new JBankLocker().lockerTable);
		onEdt(() -> {
			table.setCustomer(customer);
			table.populate();
			return null;
		});
		assertEquals(form.getCurrentObject().getID(), table.getTableModel().getRowID(0));
		onEdt(() -> {
			form.setMode(2);
			form.setCurrentObject(form.load(form.getCurrentObject().getID()));
			form.txtLocker.setText("18");
			form.store();
			return null;
		});
		assertEquals("500 B1 18 501", server.query("select CUSTOMER_ID, BANK, LOCKER, DELIVERYPOINT_ID from LOCKER"));
	}

	/**
	 * The locker form's sort groups tab lists all sort groups of the customer chosen, one added there with them; the
	 * customer's sort groups combo offers the active ones.
	 */
	@Test
	void lockerSortGroupsOfTheCustomerAreListed() throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into LOCKERSORTGROUP (LOCKERSORTGROUP_ID, LOCKERSORTGROUPNUMBER, DESCRIPTION, ACTIVE, CUSTOMER_ID) values "
					+ "(SEQ_LOCKERSORTGROUP.NEXTVAL, 1, 'Ward A', 'Y', 500), (SEQ_LOCKERSORTGROUP.NEXTVAL, 2, 'Old ward', 'N', 500)");
		}
		FormDriver.fromMenu(server, install, "Locker", shown -> {
			JBankLocker lockers = DataEntryDriver.field(shown, "banckLockerPresentation");
			LockerSortGroupTable table = lockers.lockerSortGroupTable;
			FormDriver.edt(() -> lockers.srfCustomer.returnToField(new Customer(500)));
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			JLockerSortGroup form = (JLockerSortGroup) dialog.getPresentationObject();
			FormDriver.edt(() -> {
				form.txtNumber.setValue(3);
				form.txtDescription.setText("Ward C");
				form.cbActive.setSelected(true);
			});
			assertTrue(DataEntryDriver.save(dialog));
			assertEquals("Ward A 1 true|Old ward 2 false|Ward C 3 true|", DataEntryDriver.onEdt(() -> {
				table.populate();
				StringBuilder rows = new StringBuilder();
				for (int i = 0; i < table.getTableModel().getRowCount(); i++)
					rows.append(table.getTableModel().getValueAt(i, 0) + " " + table.getTableModel().getValueAt(i, 1) + " "
							+ table.getTableModel().getValueAt(i, 2) + "|");
				return rows.toString();
			}));
		});
		String offered = onEdt(() -> {
			StringBuilder groups = new StringBuilder();
			for (Object group : ((obvatia.swing.table.ABSCodeDescriptionTableModel) obvatia.models.garment.LockerSortGroupComboBox.createComboBox(500)
					.getModel()).getDataArray())
				if (group instanceof obvatia.bl.garment.LockerSortGroup)
					groups.append(((obvatia.bl.garment.LockerSortGroup) group).getDescription()).append('|');
			return groups.toString();
		});
		assertEquals("Ward A|Ward C|", offered);
		assertEquals("3 500", server.query("select LOCKERSORTGROUPNUMBER, CUSTOMER_ID from LOCKERSORTGROUP where DESCRIPTION = 'Ward C'"));
	}

	@Test
	void wearerIsCreatedFoundAndChanged() throws Exception {
		WearersTable table = wearersOfCustomer(DataEntryDriver.onEdt(JWearers::new));
		JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
		JWearer form = (JWearer) dialog.getPresentationObject();
		onEdt(() -> {
			form.txtFirstName.setText("Jo");
			form.txtFullName.setText("Miller");
			return null;
		});
		// no wearer number proposed (setting DEFAULTWEARERNR not set): the number left empty is refused
		assertEquals(ABSResourceBundle.getBundle("Wearer_Res").getString("lblWearerNumber"), DataEntryDriver.refusedSave(dialog));
		onEdt(() -> {
			form.txtWearerNumber.setValue(7);
			return null;
		});
		assertTrue(DataEntryDriver.save(dialog));
		DataEntryDriver.modify(table, "Miller", dialog, () -> form.txtFullName.setText("Miller-Smith"));
		assertEquals("500 7 Jo Miller-Smith MILLER-SMITH 1",
				server.query("select W.CUSTOMER_ID, W.WEARERNUMBER, W.FIRSTNAME, W.FULLNAME, W.SEARCHNAME, E.SEQUENCENUMBER "
						+ "from WEARER W join WEAREREMPLOYMENT E on E.WEARER_ID = W.WEARER_ID where W.WEARERNUMBER = 7"));
	}

	/** @return the table of the customer's wearers, as the wearers form shows them once the customer is chosen */
	private static WearersTable wearersOfCustomer(JWearers wearers) throws Exception {
		return DataEntryDriver.onEdt(() -> {
			try {
				wearers.srfCustomer.setPersistentObject(ProxyAppServer.getInstance().getCustomerMgr().genericLoad(500, Customer.class));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			wearers.actionCustomerSelected(true);
			wearers.wearerTableFocusGained();
			return wearers.wearerTable;
		});
	}

	/** A wearer added from the Wearer menu's form is saved again in the same open form, then reopened and saved twice. */
	@Test
	void wearerIsSavedAgain() throws Exception {
		FormDriver.fromMenu(server, install, "Wearer", shown -> {
			WearersTable table = wearersOfCustomer(((WearerForm) shown).presentation);
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			JWearer form = (JWearer) dialog.getPresentationObject();
			onEdt(() -> {
				form.txtWearerNumber.setValue(12);
				form.txtFullName.setText("Stone");
				return null;
			});
			assertTrue(DataEntryDriver.save(dialog));
			onEdt(() -> {
				form.txtEmblemName.setText("AL");
				return null;
			});
			assertTrue(DataEntryDriver.save(dialog));
			DataEntryDriver.modify(table, "Stone", dialog, () -> form.txtEmblemName.setText("ALS"));
			onEdt(() -> {
				form.txtEmblemName.setText("ALAN");
				return null;
			});
			assertTrue(DataEntryDriver.save(dialog));
			assertEquals("ALAN 1", server.query("select W.EMBLEMNAME, count(*) from WEARER W join WEAREREMPLOYMENT E on E.WEARER_ID = W.WEARER_ID where W.WEARERNUMBER = 12 group by W.EMBLEMNAME"));
		});
	}

	@Test
	void purchaseRequisitionsAreGenerated() throws Exception {
		// a replenishment work order line of the stock room, 4 shirts in back order to be bought from the supplier
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, PROCESSINGSTOCKROOM_ID, ORIGIN, NEEDEDDATE, BUSINESSUNIT_ID) "
					+ "values (960, 96, 900, 12, DATE '2030-02-01', 1)");
			stmt.execute("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, REQUESTEDGRADE_ID, "
					+ "REASONCODE_ID, QUANTITYORDERED, CODEUNIQUELY, PREWASH) values (961, 960, 10, 20, 40, 920, 4, 'N', 0)");
			stmt.execute("insert into BACKORDERWOL (BACKORDERWOL_ID, WORKORDERLINE_ID, QUANTITY) values (962, 961, 4)");
			stmt.execute("insert into BACKORDEREXECUTIONWOL (BACKORDEREXECUTIONWOL_ID, BACKORDERWOL_ID, SEQUENCENUMBER, QUANTITYORDERED, SUPPLIER_ID, "
					+ "EXECUTIONTYPE, SHIPTO, BILLTOCOMPANY) values (963, 962, 1, 4, 800, 0, 0, 0)");
		}
		// the stock room and the stock replenishment orders chosen, as the generation form hands them in
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("stockRoom", 1, 900L, 9);
		sc.addCondition("workOrderOrigin", 1, "12,8,9", 9);
		ProxyAppServer.getInstance().getStockRoomMgr().generatePurchaseRequisitions(null, sc);
		assertEquals("900 800 10 20 4 4 963", server.query("select R.STOCKROOM_ID, R.SUPPLIER_ID, R.PRODUCT_ID, R.SIZEDEFINITION_ID, "
				+ "R.QTYREQUESTED, R.QTYTOORDER, B.BACKORDEREXECUTIONWOL_ID from PURCHASEREQUISITION R "
				+ "join BACKORDERREQUISITIONWOL B on B.PURCHASEREQUISITION_ID = R.PURCHASEREQUISITION_ID"));
		// the executions requisitioned are not requisitioned again
		ProxyAppServer.getInstance().getStockRoomMgr().generatePurchaseRequisitions(null, sc);
		assertEquals("1", server.query("select count(*) from PURCHASEREQUISITION"));
	}

	@Test
	void workOrderIsSaved() throws Exception {
		WorkOrderForm form = DataEntryDriver.onEdt(() -> {
			WorkOrderForm f = new WorkOrderForm(null);
			f.actionAdd();
			return f;
		});
		JWorkOrder po = form.presentation;
		DataEntryDriver.onEdt(() -> {
			try {
				po.srfCustomer.setPersistentObject(ProxyAppServer.getInstance().getCustomerMgr().genericLoad(500, Customer.class));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			po.customerSelected();
			po.cmbStockRoom.setSelectedItem(new StockRoom(900));
			po.dfDeliveryDate.setDate(java.sql.Date.valueOf("2030-01-15"));
			po.txtCustomerReference.setText("REF-1");
			return null;
		});
		assertTrue(DataEntryDriver.onEdt(form::actionSave));
		assertEquals("900 REF-1 10 true", server.query("select PROCESSINGSTOCKROOM_ID, REFERENCENUMBER, ORIGIN, ENTRYDATE = CURRENT_DATE from WORKORDER where REFERENCENUMBER = 'REF-1'"));
		// a line of the saved order: the product left empty is refused
		JDataEntryDialog dialog = DataEntryDriver.openAdd(po.linesTable);
		assertEquals(ABSResourceBundle.getBundle("WorkOrder_Res").getString("lblProduct_Text"), DataEntryDriver.refusedSave(dialog));
		// the product chosen, as the search field's action does: its sizes and finishing methods follow
		JWorkOrderLine line = (JWorkOrderLine) dialog.getPresentationObject();
		onEdt(() -> {
			line.srfProduct.setPersistentObject(ProxyAppServer.getInstance().getProductMgr().loadProdForSearchField("SHIRT", false));
			line.productSelected();
			line.cmbSizeDefinition.setSelectedIndex(0);
			line.cmbFinishingMethod.setSelectedIndex(0);
			line.cmbQualityGrade.setSelectedIndex(0);
			line.sfRequestedQty.setIntValue(3);
			return null;
		});
		assertTrue(DataEntryDriver.save(dialog));
		assertEquals("10 20 30 3", server.query("select PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, QUANTITYORDERED from WORKORDERLINE where FINISHINGMETHOD_ID = 30 "
				+ "and WORKORDER_ID = " + po.getCurrentObject().getID()));
		// the order's lines grid shows the line, which has no reason code, with that column empty
		assertEquals("SHIRT []", StatusControlGridsTest.shown(po.linesTable, 0, 0) + " [" + StatusControlGridsTest.shown(po.linesTable, 0, 12) + "]");
	}

	@Test
	void workOrderLineEmblemIsAddedAndReadBack() throws Exception {
		// a saved work order with a line of shirts, as the work order form saves them
		WorkOrderForm form = DataEntryDriver.onEdt(() -> {
			WorkOrderForm f = new WorkOrderForm(null);
			f.actionAdd();
			return f;
		});
		JWorkOrder po = form.presentation;
		DataEntryDriver.onEdt(() -> {
			try {
				po.srfCustomer.setPersistentObject(ProxyAppServer.getInstance().getCustomerMgr().genericLoad(500, Customer.class));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			po.customerSelected();
			po.cmbStockRoom.setSelectedItem(new StockRoom(900));
			po.dfDeliveryDate.setDate(java.sql.Date.valueOf("2030-01-15"));
			po.txtCustomerReference.setText("EMBLEMS");
			return null;
		});
		assertTrue(DataEntryDriver.onEdt(form::actionSave));
		JDataEntryDialog lineDialog = DataEntryDriver.openAdd(po.linesTable);
		JWorkOrderLine line = (JWorkOrderLine) lineDialog.getPresentationObject();
		onEdt(() -> {
			line.srfProduct.setPersistentObject(ProxyAppServer.getInstance().getProductMgr().loadProdForSearchField("SHIRT", false));
			line.productSelected();
			line.cmbSizeDefinition.setSelectedIndex(0);
			line.cmbFinishingMethod.setSelectedIndex(0);
			line.cmbQualityGrade.setSelectedIndex(0);
			line.cmbReasonCode.setSelectedIndex(0);
			line.sfRequestedQty.setIntValue(2);
			return null;
		});
		assertTrue(DataEntryDriver.save(lineDialog));
		// an emblem of the saved line from its emblems table: the product left empty is refused
		JDataEntryDialog dialog = DataEntryDriver.openAdd(line.emblemsTable);
		JWorkOrderLineEmblem emblem = (JWorkOrderLineEmblem) dialog.getPresentationObject();
		assertEquals(ABSResourceBundle.getBundle("WorkOrder_Res").getString("lblParentProduct_Text"), DataEntryDriver.refusedSave(dialog));
		// the emblem product chosen, as the search field's action does: its size and fabric follow
		DataEntryDriver.onEdt(() -> {
			try {
				emblem.srfProduct.setPersistentObject(ProxyAppServer.getInstance().getProductMgr().loadProdForSearchField("BADGE", false));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			emblem.actionProductSelected();
			emblem.cmbAttachmentBy.setSelectedIndex(2);
			emblem.sfQtyGarment.setIntValue(2);
			return null;
		});
		assertTrue(DataEntryDriver.save(dialog));
		long lineID = line.getCurrentObject().getID();
		assertEquals(lineID + " 11 21 2 2", server.query("select WORKORDERLINE_ID, PRODUCT_ID, SIZEDEFINITION_ID, QTYREQUESTED, ATTACHMENTBY from WORKORDERLINEEMBLEM"));
		// read back with the line, as the line form shows its emblems
		WorkOrderLine loaded = ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderLine(lineID);
		DataEntryDriver.onEdt(() -> {
			line.emblemsTable.populate(loaded.getAllEmblems());
			return null;
		});
		assertEquals("BADGE S 2", line.emblemsTable.getTableModel().getValueAt(0, 1) + " " + line.emblemsTable.getTableModel().getValueAt(0, 2) + " "
				+ line.emblemsTable.getTableModel().getValueAt(0, 4));
		assertEquals(2, ((WorkOrderLineEmblem) loaded.getAllEmblems().get(0)).getAttachmentBy());
	}

	@Test
	void shipmentListIsCreatedAndFound() throws Exception {
		// the new work order shipment lists of the stock room, as the status control shows them
		JShipmentListStatusControl control = DataEntryDriver.onEdt(() -> {
			JShipmentListStatusControl c = new JShipmentListStatusControl();
			c.fillDefaultValues();
			return c;
		});
		ShipmentListNewWOTable table = DataEntryDriver.onEdt(() -> {
			DataEntryDriver.<StockRoomComboBox> field(control, "cmbStockRoom").setSelectedItem(new StockRoom(900));
			return DataEntryDriver.<ShipmentListNewWOTable> field(control, "newWOTable");
		});
		JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
		JShipmentList form = (JShipmentList) dialog.getPresentationObject();
		// the business unit it ships to left empty is refused
		assertEquals(ABSResourceBundle.getBundle("ShipmentListStatusControl_Res").getString("lblShipToBU"), DataEntryDriver.refusedSave(dialog));
		onEdt(() -> {
			form.cmbShipToBU.setSelectedIndex(0);
			return null;
		});
		assertTrue(DataEntryDriver.save(dialog));
		onEdt(() -> {
			table.populate(null);
			return null;
		});
		assertEquals(form.getCurrentObject().getID(), table.getTableModel().getRowID(0));
		assertEquals("900 1", server.query("select SUPPLYINGSTOCKROOM_ID, SHIPTOBUSINESSUNIT_ID from SHIPMENTLIST"));
	}

	@Test
	void orderRequestShipmentListIsListed() throws Exception {
		// a new list of order requests that the business unit ships to another one
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (960, 'WEST', 'West depot', 1)");
			stmt.execute("insert into SHIPMENTLISTOR (SHIPMENTLISTOR_ID, SHIPBYBUSINESSUNIT_ID, SHIPTOBUSINESSUNIT_ID, RECEIVESTATUS, SHIPMENTLISTNUMBER, STATUS_ID) "
					+ "values (970, 1, 960, 0, 31, 2001)");
		}
		// the status control's order requests tab, as its menu item opens it, with the business unit shipped to chosen
		FormDriver.fromMenu(server, install, "ShipmentListStatusControl", shown -> {
			JShipmentListStatusControl control = ((ShipmentListStatusControlForm) shown).presentation;
			IABSTableModel rows = onEdt(() -> {
				DataEntryDriver.<javax.swing.JTabbedPane> field(control, "mainPanel").setSelectedIndex(1);
				DataEntryDriver.<JComboBox<?>> field(control, "cmbShipToBU").setSelectedItem(new obvatia.bl.plant.BusinessUnit(960));
				return DataEntryDriver.<ShipmentListNewORTable> field(control, "newORTable").getTableModel();
			});
			assertEquals(1, rows.getRowCount());
			assertEquals("31 West depot New WEST", rows.getValueAt(0, 0) + " " + rows.getValueAt(0, 1) + " " + rows.getValueAt(0, 2) + " " + rows.getValueAt(0, 3));
		});
	}

	@Test
	void labelLayoutIsCreatedAndFound() throws Exception {
		LabelLayoutTable table = DataEntryDriver.onEdt(() -> new LabelLayoutTable(null));
		JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
		JLabelLayout form = (JLabelLayout) dialog.getPresentationObject();
		// the code left empty is refused
		assertEquals(ABSResourceBundle.getBundle("LabelLayout_Res").getString("lblCode_Text"), DataEntryDriver.refusedSave(dialog));
		onEdt(() -> {
			form.txtCode.setText("SHIRT");
			form.txtDescription.setText("Shirt label");
			return null;
		});
		// the default price entered in the price history the field's button opens: 0.15 from today
		DataEntryDriver.onEdt(() -> {
			form.txtPrice.openDialog();
			JABSPriceTable prices = form.txtPrice.getDialog();
			prices.actionAdd();
			prices.getTableModel().setValueAt(0.15, 0, 1);
			prices.actionSaveAndExit();
			return null;
		});
		// without a print engine the layout is refused; one is chosen from the available engines
		assertEquals(ABSResourceBundle.getBundle("LabelLayout_Res").getString("msgError2"), check(form));
		LabelLayoutEngineTable engines = DataEntryDriver.field(form, "enginesTable");
		DataEntryDriver.onEdt(() -> {
			engines.actionAdd();
			JABSAvailableOptions available = (JABSAvailableOptions) engines.getDataEntryFormIC();
			DataEntryDriver.<JABSButton> field(available, "btnMoveAll").doClick();
			DataEntryDriver.<JABSButton> field(available, "btnSave").doClick();
			return null;
		});
		assertTrue(DataEntryDriver.save(dialog));
		// found in the table with its price of today
		DataEntryDriver.onEdt(() -> {
			table.populate();
			return null;
		});
		assertEquals("SHIRT", String.valueOf(table.getTableModel().getValueAt(0, 0)).trim());
		assertEquals(0.15, table.getTableModel().getValueAt(0, 3));
		assertEquals("0.15", server.query("select P.PRICE from LABELLAYOUTPRICE P join LABELLAYOUT L on L.LABELLAYOUT_ID = P.LABELLAYOUT_ID "
				+ "where L.CODE = 'SHIRT' and P.STARTDATE = CURRENT_DATE"));
		assertEquals("SHIRT Shirt label 1", server.query("select L.CODE, L.DESCRIPTION, E.LABELPRINTENGINE_ID from LABELLAYOUT L join LABELLAYOUTENGINE E on E.LABELLAYOUT_ID = L.LABELLAYOUT_ID"));
	}

	@Test
	void garmentDispenserIsCreatedFoundAndChanged() throws Exception {
		// the customer's dispenser settings opened from the garment dispensers table, as the menu item shows it
		GarmentDispenserTable settings = DataEntryDriver.onEdt(() -> new GarmentDispenserTable(null));
		JGarmentDispenser form = DataEntryDriver.onEdt(() -> {
			settings.getTable().setRowSelectionInterval(0, 0);
			settings.actionModify();
			return (JGarmentDispenser) ((JDataEntryDialog) settings.getDataEntryFormIC()).getPresentationObject();
		});
		assertEquals("1001 - Acme Care", form.txtCustomer.getText());
		// a dispenser of the customer: the code left empty is refused
		JDataEntryDialog dialog = DataEntryDriver.openAdd(form.garmentDispenserTable);
		JCustomerGarmentDispenser dispenser = (JCustomerGarmentDispenser) dialog.getPresentationObject();
		assertEquals(ABSResourceBundle.getBundle("GarmentDispenser_Res").getString("colCode"), DataEntryDriver.refusedSave(dialog));
		onEdt(() -> {
			dispenser.txtCode.setText("GD1");
			dispenser.txtDescription.setText("Hall dispenser");
			dispenser.txtDispenserNumber.setValue(3);
			dispenser.cmbDeliveryPoint.setSelectedIndex(0);
			return null;
		});
		assertTrue(DataEntryDriver.save(dialog));
		DataEntryDriver.modify(form.garmentDispenserTable, "GD1", dialog, () -> dispenser.txtDescription.setText("Lobby dispenser"));
		assertEquals("500 GD1 Lobby dispenser 3 501", server.query("select CUSTOMER_ID, CODE, DESCRIPTION, DISPENSERNUMBER, DELIVERYPOINT_ID from GARMENTDISPENSER"));
	}

	@Test
	void productSortGroupIsCreatedFoundAndChanged() throws Exception {
		ProductSortGroupTable table = DataEntryDriver.onEdt(() -> new ProductSortGroupTable(null));
		JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
		JProductSortGroup form = (JProductSortGroup) dialog.getPresentationObject();
		// the code left empty is refused
		assertEquals(ABSResourceBundle.getBundle("ProductSortGroup_Res").getString("lblCode"), DataEntryDriver.refusedSave(dialog));
		onEdt(() -> {
			form.txtCode.setText("COATS");
			form.txtDescription.setText("Coats");
			return null;
		});
		assertTrue(DataEntryDriver.save(dialog));
		DataEntryDriver.modify(table, "COATS", dialog, () -> form.txtDescription.setText("Lab coats"));
		assertEquals("COATS Lab coats", server.query("select CODE, DESCRIPTION from PRODUCTSORTGROUP"));
	}

	@Test
	void garmentIsAddedToWearersInventory() throws Exception {
		// a wearer of the customer, and a jacket on the customer's product list in size L, folded
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into WEARER (WEARER_ID, WEARERNUMBER, FIRSTNAME, FULLNAME, SEARCHNAME, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE, "
					+ "DUMMYFORPOOL, ACTIVE, SEX, WEBWEARER) values (970, 31, 'Kim', 'Baker', 'BAKER', 500, DATE '2020-01-01', DATE '2099-12-31', 'N', 'Y', 'F', 'N')");
			stmt.execute("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (971, 970, 1)");
			stmt.execute("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE, RECORDPASSIVESTOCK, USEGRADECATEGORYDEFECT) values (12, 'JACKET', 2, 'Y', 'N', 0)");
			stmt.execute("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, SPECIALSIZE, STANDARDLENGTH, ACTIVE) values (12, 22, 1, 'N', 'N', 'Y')");
			stmt.execute("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (12, 30)");
			stmt.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
					+ "DATEACTIVE, DATEINACTIVE, BILLINGMETHOD, CODEUNIQUELY) values (972, 500, 12, 22, 30, DATE '2020-01-01', DATE '2099-12-31', 1, 'N')");
		}
		// the wearer opened from the customer's wearers, as the wearers form does
		WearersTable table = wearersOfCustomer(DataEntryDriver.onEdt(JWearers::new));
		// a garment added to the wearer's inventory: the product chosen, its sizes and finishing methods follow
		WearerInventoryTable inventory = DataEntryDriver.onEdt(() -> {
			table.populate();
			FormDriver.selectRow(table, 2, "Baker");
			table.actionModify();
			return ((JWearer) ((JDataEntryDialog) table.getDataEntryFormIC()).getPresentationObject()).inventoryTable;
		});
		JDataEntryDialog dialog = DataEntryDriver.openAdd(inventory);
		JWearerInventory form = (JWearerInventory) dialog.getPresentationObject();
		Runnable chooseJacket = () -> {
			DataEntryDriver.<JComboBox<?>> field(form, "cmbProduct").setSelectedItem(new Product(12));
			DataEntryDriver.<JComboBox<?>> field(form, "cmbSizeDefinition").setSelectedIndex(0);
			DataEntryDriver.<JComboBox<?>> field(form, "cmbFinishingMethod").setSelectedIndex(0);
		};
		FormDriver.edt(chooseJacket);
		assertTrue(DataEntryDriver.save(dialog));
		assertEquals("12 22 30", server.query("select PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID from WEARERINVENTORY where WEAREREMPLOYMENT_ID = 971"));
		// the same jacket in the same size again is refused: the wearer has it already
		FormDriver.edt(() -> {
			inventory.actionAdd();
			chooseJacket.run();
		});
		assertEquals(ABSResourceBundle.getBundle("Wearer_Res").getString("msgSimilarExists"), check(form));
	}

	@Test
	void stockIsReservedForWorkOrderLine() throws Exception {
		// an order of the customer delivered from the stock room's stock, and 5 coats of size L in the new grade on stock
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, PROCESSINGSTOCKROOM_ID, ORIGIN, NEEDEDDATE, BUSINESSUNIT_ID, "
					+ "DELIVERFROM, STATUS_ID, CUSTOMEROWNED) values (980, 98, 500, 900, 10, DATE '2030-03-01', 1, 2, 981, 'N')");
			stmt.execute("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE, RECORDPASSIVESTOCK, USEGRADECATEGORYDEFECT) values (13, 'COAT', 2, 'Y', 'Y', 0)");
			stmt.execute("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, SPECIALSIZE, STANDARDLENGTH, ACTIVE) values (13, 22, 1, 'N', 'N', 'Y')");
			stmt.execute("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (13, 30)");
			stmt.execute("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (985, 900, 13, 22, 'N')");
			stmt.execute("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE, "
					+ "QTYNONUNIQUERESERVED, QTYUNIQUERESERVED) values (986, 985, 40, 5, 0, 0)");
		}
		// the order found in the work order form and changed, as its search field and modify button do
		WorkOrderForm form = DataEntryDriver.onEdt(() -> {
			WorkOrderForm f = new WorkOrderForm(null);
			f.presentation.srfWorkOrder.setPersistentObject(new WorkOrder(980));
			f.actionEnterPressed();
			f.actionModify();
			return f;
		});
		// a line of 3 coats added
		JDataEntryDialog dialog = DataEntryDriver.openAdd(form.presentation.linesTable);
		JWorkOrderLine line = (JWorkOrderLine) dialog.getPresentationObject();
		onEdt(() -> {
			line.srfProduct.setPersistentObject(ProxyAppServer.getInstance().getProductMgr().loadProdForSearchField("COAT", false));
			line.productSelected();
			line.cmbSizeDefinition.setSelectedIndex(0);
			line.cmbFinishingMethod.setSelectedIndex(0);
			line.cmbQualityGrade.setSelectedItem(new QualityGrade(40));
			line.sfRequestedQty.setIntValue(3);
			return null;
		});
		assertTrue(DataEntryDriver.save(dialog));
		// 3 of the 5 coats are reserved for the line, non-unique (stock type 1)
		assertEquals("986 1 3", server.query("select R.STOCKRESERVATIONPERGRADE_ID, R.STOCKTYPE, R.QUANTITY from WORKORDERLINERESERVATION R "
				+ "join WORKORDERLINE L on L.WORKORDERLINE_ID = R.WORKORDERLINE_ID where L.WORKORDER_ID = 980"));
		assertEquals("3", server.query("select QTYNONUNIQUERESERVED from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 986"));
		// read back in the line's reservations dialog: the stock room's non-unique stock of 5, 3 of them reserved
		WorkOrderReservationsDialog reservations = DataEntryDriver.onEdt(() -> new WorkOrderReservationsDialog(null, line, (WorkOrderLine) line.getCurrentObject()));
		IABSTableModel rows = reservations.reservationsTable.getTableModel();
		assertEquals(1, rows.getRowCount());
		assertEquals("false 5 3", rows.getValueAt(0, 1) + " " + rows.getValueAt(0, 4) + " " + rows.getValueAt(0, 5));
	}

	@Test
	void statusQuosAndWorkOrdersWaitingForApprovalAreListedFromTheirMenuItems() throws Exception {
		// today's status quo of the items in circulation, and an order of the customer waiting for approval, processed in the stock room
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into STATUSQUOHEADER (STATUSQUOHEADER_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, STATUSQUODATE, STATUSQUOTYPE, "
					+ "TOTALQUANTITY) values (1100, 1, 1, CURRENT_DATE, 1, 42)");
			stmt.execute("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, PROCESSINGSTOCKROOM_ID, ORIGIN, BUSINESSUNIT_ID, STATUS_ID, "
					+ "CUSTOMEROWNED, CREATIONTIMESTAMP) values (1101, 110, 500, 900, 1, 1, 980, 'N', CURRENT_TIMESTAMP)");
		}
		// the status quos of the last week open empty, without a message, until their type is chosen
		FormDriver.fromMenu(server, install, "MaintainStatusQuo", shown -> {
			MaintainStatusQuoTable table = (MaintainStatusQuoTable) shown;
			IABSTableModel rows = table.getTableModel();
			assertEquals(0, rows.getRowCount());
			FormDriver.edt(() -> table.cmbType.setSelectedOption(1));
			assertEquals("1 42", rows.getRowCount() + " " + ((ArrayList<?>) rows.getObjectAt(0)).get(8));
		});
		// the orders processed by the business unit are listed as they are opened
		FormDriver.fromMenu(server, install, "WorkOrderApproval", shown -> {
			JWorkOrderApproval approval = DataEntryDriver.field(shown, "presentation");
			IABSTableModel rows = DataEntryDriver.<WorkOrderApprovalTable> field(approval, "approvalTable").getTableModel();
			assertEquals("1 110 Acme Care", rows.getRowCount() + " " + rows.getValueAt(0, 0) + " " + rows.getValueAt(0, 3));
		});
	}

	@Test
	void maintainSalesNotesListsTheNewSalesNotesOfTheCustomerInTheChosenStockRoom() throws Exception {
		// a customer's sales notes: a new one processed in the central stock room, a new one in another stock room, a completed one
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, ACTIVE, DATEINACTIVE) values (7500, 'Sales Ltd', 7500, 'Y', DATE '2099-12-31')");
			stmt.execute("insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, MANAGEDBYBU_ID, SERVICETOOTHERBU) values (7901, 'SIDE', 'Side stock', 1, 'N')");
			stmt.execute("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, PROCESSINGSTOCKROOM_ID, ORIGIN, BUSINESSUNIT_ID, STATUS_ID, "
					+ "CREATIONTIMESTAMP) values (7001, 7001, 7500, 900, 6, 1, 981, CURRENT_TIMESTAMP), (7002, 7002, 7500, 7901, 6, 1, 981, CURRENT_TIMESTAMP), "
					+ "(7003, 7003, 7500, 900, 6, 1, 982, CURRENT_TIMESTAMP)");
		}
		FormDriver.fromMenu(server, install, "MaintainSalesNotes", shown -> {
			JMaintainSalesNotes notes = DataEntryDriver.field(shown, "presentation");
			Customer customer = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(7500, Customer.class);
			// the customer and the stock room chosen, the grid lists the new and in progress notes, as the form opens
			FormDriver.edt(() -> {
				notes.srfCustomer.setPersistentObject(customer);
				notes.cmbStockRoom.setSelectedItem(new StockRoom(900));
				try {
					call(notes, "refreshGrid", 0);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			IABSTableModel rows = DataEntryDriver.<SalesNotesTable> field(notes, "salesNotesTable").getTableModel();
			assertEquals("1 7001", rows.getRowCount() + " " + rows.getValueAt(0, 5));
			// the notes completed since a day asked for on the all customers tab, then on the customer's tab again: its grid lists them too
			server.db.createStatement().execute("update WORKORDER set COMPLETIONDATE = DATE '2024-01-02' where WORKORDER_ID = 7003");
			FormDriver.edt(() -> {
				javax.swing.JTabbedPane tabs = DataEntryDriver.field(notes, "tabbedPanel");
				try {
					tabs.setSelectedIndex(1);
					notes.cmbStockRoom_All.setSelectedItem(new StockRoom(900));
					notes.cbCompleted_All.setSelected(true);
					DataEntryDriver.<obvatia.swing.JABSDateField> field(notes, "dfCompletedFromDate_All").setDate(java.sql.Date.valueOf("2024-01-01"));
					call(notes, "refreshGrid", 1);
					tabs.setSelectedIndex(0);
					notes.cbCompleted.setSelected(true);
					DataEntryDriver.<obvatia.swing.JABSDateField> field(notes, "dfCompletedFromDate").setDate(java.sql.Date.valueOf("2024-01-01"));
					call(notes, "refreshGrid", 0);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			assertEquals(2, rows.getRowCount());
		});
	}

	@Test
	void workOrderSearchFieldFindsTheTypedNumberWithinItsCallersFilters() throws Exception {
		// sales notes processed in the central stock room: new with a garment, completed with a garment, new with linen only
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE, RECORDPASSIVESTOCK, USEGRADECATEGORYDEFECT) values (7015, 'PARKA', 2, 'Y', 'N', 0)");
			stmt.execute("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, PROCESSINGSTOCKROOM_ID, ORIGIN, BUSINESSUNIT_ID, STATUS_ID) "
					+ "values (7101, 7101, 500, 900, 6, 1, 981), (7102, 7102, 500, 900, 6, 1, 982), (7103, 7103, 500, 900, 6, 1, 981)");
			stmt.execute("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUANTITYORDERED) "
					+ "values (7111, 7101, 7015, 20, 1), (7112, 7102, 7015, 20, 1), (7113, 7103, 10, 20, 1)");
		}
		// set up as the issue of a sales note's garments does, for the new and in progress ones
		JABSWorkOrderSearchField field = onEdt(() -> {
			JABSWorkOrderSearchField f = new JABSWorkOrderSearchField();
			f.setFilterForGarments(1);
			f.setFilterForBUorStockroomManagedByBU(true);
			f.setFilterForBusinessUnit(false);
			f.setPossibleOrigins(new ArrayList<Object>(java.util.Arrays.asList(Integer.valueOf(6))));
			f.setPossibleStatusCodes(new ArrayList<Object>(java.util.Arrays.asList("10", "20")));
			return f;
		});
		assertEquals("7101 null", typed(field, "7101"));
		// the completed one and the one without garments are not found
		for (String number : new String[] { "7102", "7103" }) {
			String told = typed(field, number);
			assertTrue(told.startsWith("null Work order " + number + " "), told);
		}
	}

	/** @return the work order number that the field finds for the text typed, and the message it shows (null: none) */
	static String typed(JABSWorkOrderSearchField field, String text) throws Exception {
		FutureTask<PersistentObject> typed = new FutureTask<PersistentObject>(() -> field.getPersistentObjectForCode(text));
		SwingUtilities.invokeLater(typed);
		String told = null;
		for (int i = 0; i < 300 && !typed.isDone(); i++) {
			JOptionPane pane = FormDriver.shownPane();
			if (pane != null) {
				told = String.valueOf(pane.getMessage());
				SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
			}
			Thread.sleep(100);
		}
		if (!typed.isDone()) {
			// another dialog, as the error that the field shows
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						w.dispose();
			});
			throw new AssertionError("the field waits on a dialog for " + text);
		}
		WorkOrder found = (WorkOrder) typed.get();
		return (found == null ? "null" : String.valueOf(found.getWorkOrderNumber())) + " " + told;
	}

	@Test
	void combosListTheActivePrioritiesOfTheOrderTypeAndTheCustomersActiveReferenceNumbers() throws Exception {
		// priorities of packing notes, one of them no longer active, and one of purchase orders; reference numbers of the customer,
		// one of them inactive, and one of another customer
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into ORDERPRIORITY (ORDERPRIORITY_ID, ORDERTYPE, STANDARDPRIORITY, SEQUENCENUMBER, PRIORITYCODE, DEFAULTFORREPLACEMENT, ACTIVE) "
					+ "values (7201, 3, 'Y', 71, 'PN-A', 'N', 'Y'), (7202, 3, 'N', 72, 'PN-OLD', 'N', 'N'), (7203, 2, 'N', 73, 'PO-B', 'N', 'Y')");
			stmt.execute("insert into WORKORDERREFERENCENUMBER (WORKORDERREFERENCENUMBER_ID, REFERENCENUMBER, DATEINACTIVE) "
					+ "values (7301, 'R-OPEN', null), (7302, 'R-CLOSED', DATE '2020-01-01'), (7303, 'R-OTHER', null)");
			stmt.execute("insert into WORKORDERREFERENCECUSTOMER (WORKORDERREFERENCENUMBER_ID, CUSTOMER_ID) values (7301, 500), (7302, 500), (7303, 501)");
		}
		ArrayList<String> listed = new ArrayList<String>();
		FormDriver.edt(() -> {
			OrderPriorityComboBox priorities = OrderPriorityComboBox.createComboBoxEmptyCombobox();
			priorities.refreshForOrderType(obvatia.bl.garment.OrderPriority.OrderType.PACKINGNOTE, true);
			for (int i = 0; i < priorities.getItemCount(); i++)
				listed.add(((obvatia.bl.garment.OrderPriority) priorities.getItemAt(i)).getPriorityCode());
			WorkOrderReferenceNumberComboBox references = WorkOrderReferenceNumberComboBox.createComboBox();
			references.refresh(500, true);
			for (int i = 0; i < references.getItemCount(); i++)
				listed.add(((obvatia.bl.garment.WorkOrderReferenceNumber) references.getItemAt(i)).getReferenceNumber());
		});
		assertEquals("[PN-A, R-OPEN]", listed.toString());
	}

	@Test
	void workOrderReferenceNumberKeepsItsCustomers() throws Exception {
		// a reference number added from its menu item with the customer in its customers tab
		FormDriver.fromMenu(server, install, "WorkOrderReferenceNumber", shown -> {
			WorkOrderReferenceNumberTable table = (WorkOrderReferenceNumberTable) shown;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			JWorkOrderReferenceNumber form = (JWorkOrderReferenceNumber) dialog.getPresentationObject();
			JDataEntryDialog customer = DataEntryDriver.openAdd(form.getWOReferenceCustomerTable());
			FormDriver.edt(() -> {
				DataEntryDriver.<javax.swing.text.JTextComponent> field(form, "txtDescription").setText("Spring fitting");
				DataEntryDriver.<obvatia.forms.customer.JABSCustomerSearchField> field(customer.getPresentationObject(), "srfCustomer")
						.setPersistentObject(new Customer(500, 1001));
			});
			assertTrue(DataEntryDriver.save(customer));
			assertTrue(DataEntryDriver.save(dialog));
			// opened again, its customers tab shows the customer's number and name
			DataEntryDriver.modify(table, "1", dialog, () -> {
				IABSTableModel customers = form.getWOReferenceCustomerTable().getTableModel();
				assertEquals("1 1001 Acme Care", customers.getRowCount() + " " + customers.getValueAt(0, 0) + " " + customers.getValueAt(0, 1));
			});
		});
		assertEquals("500", server.query("select R.CUSTOMER_ID from WORKORDERREFERENCECUSTOMER R join WORKORDERREFERENCENUMBER N "
				+ "on N.WORKORDERREFERENCENUMBER_ID = R.WORKORDERREFERENCENUMBER_ID where N.DESCRIPTION = 'Spring fitting'"));
	}

	@Test
	void purchaseOrderShowsWhoApprovedItAndTheConfirmationsOfItsLines() throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, STOCKROOM_ID, SUPPLIER_ID, STATUS_ID, "
					+ "PURCHASEORDERTYPE, SHIPTO, CURRENCY_ID, BUSINESSUNIT_ID, PROCESSEDTOWORKORDER, ORDERPRIORITY_ID) values (1200, 4712, 900, 800, 504, 0, 2, 1, 1, 'N', 1)");
			stmt.execute("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
					+ "REQUESTEDGRADE_ID, UNIQUEITEM, QUANTITYORDERED, QUANTITYCANCELLED, QUANTITYRECEIVED, PURCHASEPRICE) values (1201, 1200, 10, 20, 40, 'N', 5, 0, 0, 12.5)");
			stmt.execute("insert into PURCHASEORDERAPPROVAL (PURCHASEORDERHEADER_ID, EMPLOYEE_ID, APPROVALTIMESTAMP, SYSTEMUSER_ID) values (1200, 1, CURRENT_TIMESTAMP, 1)");
			stmt.execute("insert into POLINECONFIRMATION (POLINECONFIRMATION_ID, PURCHASEORDERLINE_ID, QUANTITYCONFIRMED, CONFIRMEDDATE, SYSTEMUSER_ID, TIMESTAMP) "
					+ "values (1202, 1201, 5, DATE '2030-03-01', 1, CURRENT_TIMESTAMP)");
		}
		// the order opened: its approvals and its lines' confirmations in tabs of their own, and where it ships to
		JPurchaseOrder form = onEdt(() -> {
			JPurchaseOrder po = new JPurchaseOrder();
			po.setMode(2);
			po.setCurrentObject(po.load(1200));
			return po;
		});
		IABSTableModel approvals = form.approvalsTable.getTableModel();
		assertEquals("1 7 Ann Keeper", approvals.getRowCount() + " " + approvals.getValueAt(0, 0) + " " + approvals.getValueAt(0, 1));
		assertEquals(1, form.confirmationsTable.getTableModel().getRowCount());
		assertEquals(2, form.rbShipTo.getSelectedValue());
	}

	@Test
	void purchaseRequisitionsAreLimitedToThoseToLinkToAReplenishmentOrder() throws Exception {
		// a back order of 2 shirts requisitioned from the supplier, for which no replenishment purchase order is open
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, PROCESSINGSTOCKROOM_ID, ORIGIN, NEEDEDDATE, BUSINESSUNIT_ID) "
					+ "values (1300, 130, 900, 12, DATE '2030-02-01', 1)");
			stmt.execute("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, REQUESTEDGRADE_ID, "
					+ "REASONCODE_ID, QUANTITYORDERED, CODEUNIQUELY, PREWASH) values (1301, 1300, 10, 22, 40, 920, 2, 'N', 0)");
			stmt.execute("insert into BACKORDERWOL (BACKORDERWOL_ID, WORKORDERLINE_ID, QUANTITY) values (1302, 1301, 2)");
			stmt.execute("insert into BACKORDEREXECUTIONWOL (BACKORDEREXECUTIONWOL_ID, BACKORDERWOL_ID, SEQUENCENUMBER, QUANTITYORDERED, SUPPLIER_ID, "
					+ "EXECUTIONTYPE, SHIPTO, BILLTOCOMPANY) values (1303, 1302, 1, 2, 800, 0, 0, 0)");
		}
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("stockRoom", 1, 900L, 9);
			sc.addCondition("workOrderOrigin", 1, "12,8,9", 9);
			ProxyAppServer.getInstance().getStockRoomMgr().generatePurchaseRequisitions(null, sc);
			JPurchaseRequisition form = DataEntryDriver.onEdt(() -> {
				JPurchaseRequisition pr = new JPurchaseRequisition();
				pr.cmbStockRoom.setSelectedItem(new StockRoom(900));
				return pr;
			});
			PurchaseRequisitionsReplenishmentTable table = (PurchaseRequisitionsReplenishmentTable) form.requisitionsTable;
			String shown = server.query("select count(*) from PURCHASEREQUISITION where STOCKROOM_ID = 900");
			assertEquals(shown, String.valueOf(table.getTableModel().getRowCount()));
			// only those that a replenishment order covers: none
			onEdt(() -> {
				table.cbReplenishment.setSelected(true);
				return null;
			});
			assertEquals(0, table.getTableModel().getRowCount());
		} finally {
			try (java.sql.Statement stmt = server.db.createStatement()) {
				stmt.execute("delete from PURCHASEREQUISITION where PURCHASEREQUISITION_ID in (select PURCHASEREQUISITION_ID from BACKORDERREQUISITIONWOL "
						+ "where BACKORDEREXECUTIONWOL_ID = 1303)");
				stmt.execute("delete from BACKORDERREQUISITIONWOL where BACKORDEREXECUTIONWOL_ID = 1303");
				stmt.execute("delete from BACKORDEREXECUTIONWOL where BACKORDEREXECUTIONWOL_ID = 1303");
				stmt.execute("delete from BACKORDERWOL where BACKORDERWOL_ID = 1302");
				stmt.execute("delete from WORKORDERLINE where WORKORDERLINE_ID = 1301");
				stmt.execute("delete from WORKORDER where WORKORDER_ID = 1300");
			}
		}
	}

	@Test
	void wearerKeepsItsEmblemNameAndLetteringAndAChangedNameFlagsItsGarments() throws Exception {
		WearersTable table = wearersOfCustomer(DataEntryDriver.onEdt(JWearers::new));
		JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
		JWearer form = (JWearer) dialog.getPresentationObject();
		JEmbroideryLetteringButton lettering = form.panels.get(0).btnLettering;
		onEdt(() -> {
			form.txtWearerNumber.setValue(8);
			form.txtFirstName.setText("Kim");
			form.txtFullName.setText("Baker");
			form.txtEmblemName.setText("KIM");
			form.cmbEmblemNameOption.setSelectedOption(1);
			return null;
		});
		// the lettering typed in the dialog of the employment's lettering button
		SwingUtilities.invokeLater(lettering::doClick);
		EmbroideryLetteringDialog letteringDialog = (EmbroideryLetteringDialog) shownWindow(EmbroideryLetteringDialog.class);
		onEdt(() -> {
			letteringDialog.getTxtLetteringLine1().setText("K. BAKER");
			letteringDialog.dispose();
			return null;
		});
		assertTrue(DataEntryDriver.save(dialog));
		assertEquals("KIM 1 K. BAKER", server.query("select W.EMBLEMNAME, W.EMBLEMNAMEOPTION, E.EMBROIDERYLETTERINGLINE1 from WEARER W "
				+ "join WEAREREMPLOYMENT E on E.WEARER_ID = W.WEARER_ID where W.WEARERNUMBER = 8"));
		// a garment of the wearer; opened again the wearer shows what it keeps, and its changed name flags the garment from the
		// date the user gives
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into UNIQUEITEMNONPOOL (WEAREREMPLOYMENT_ID, UNIQUEITEM_ID) select E.WEAREREMPLOYMENT_ID, 7001 from WEAREREMPLOYMENT E "
					+ "join WEARER W on W.WEARER_ID = E.WEARER_ID where W.WEARERNUMBER = 8");
			// the plant flags its garments when a wearer's data change (automatic flag 21)
			stmt.execute("update AUTOMATICFLAG set FLAG_ID = 60 where AUTOMATICFLAG_ID = 21");
			stmt.execute("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, FLAG_ID, EVENT, PLANT_ID, SELECTABLE, DELETABLE, TRANSFERABLE) "
					+ "values (61, 60, 'AUTOFLAG_21', 1, 'Y', 'Y', 'Y')");
		}
		DataEntryDriver.onEdt(() -> {
			table.populate();
			for (int i = 0; i < table.getTable().getRowCount(); i++)
				for (int c = 0; c < table.getTable().getColumnCount(); c++)
					if ("Baker".equals(String.valueOf(table.getTable().getValueAt(i, c)).trim()))
						table.getTable().setRowSelectionInterval(i, i);
			table.actionModify();
			return null;
		});
		assertEquals("KIM 1 K. BAKER", form.txtEmblemName.getText() + " " + form.cmbEmblemNameOption.getSelectedOption() + " " + lettering.getLetteringLine1());
		onEdt(() -> {
			form.txtFullName.setText("Baker-Jones");
			return null;
		});
		FutureTask<Boolean> save = new FutureTask<Boolean>(dialog::actionSave);
		SwingUtilities.invokeLater(save);
		FlagChangeWearerDataForm flagDialog = (FlagChangeWearerDataForm) shownWindow(FlagChangeWearerDataForm.class);
		onEdt(() -> {
			flagDialog.dfStartDate.setDate(java.sql.Date.valueOf("2030-04-01"));
			flagDialog.txtRemark.setText("new name label");
			// saved as its save button does
			return call(flagDialog, "actionSave");
		});
		try {
			String shown = null;
			for (int i = 0; i < 300 && !save.isDone(); i++) {
				if (shown == null)
					shown = DataEntryDriver.closeShownDialog();
				Thread.sleep(100);
			}
			assertEquals(null, shown);
			assertTrue(save.get(1, java.util.concurrent.TimeUnit.SECONDS));
			assertEquals("60 2030-04-01 new name label", server.query("select FLAG_ID, to_char(STARTDATE, 'YYYY-MM-DD'), FREETEXT from UNIQUEITEMFLAG where UNIQUEITEM_ID = 7001"));
		} finally {
			try (java.sql.Statement stmt = server.db.createStatement()) {
				stmt.execute("update AUTOMATICFLAG set FLAG_ID = null where AUTOMATICFLAG_ID = 21");
				stmt.execute("delete from AUTOMATICFLAG where AUTOMATICFLAG_ID = 61");
			}
		}
	}

	@Test
	void workOrderLineKeepsItsDefaultSupplier() throws Exception {
		WorkOrderForm form = DataEntryDriver.onEdt(() -> {
			WorkOrderForm f = new WorkOrderForm(null);
			f.actionAdd();
			return f;
		});
		JWorkOrder po = form.presentation;
		DataEntryDriver.onEdt(() -> {
			try {
				po.srfCustomer.setPersistentObject(ProxyAppServer.getInstance().getCustomerMgr().genericLoad(500, Customer.class));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			po.customerSelected();
			po.cmbStockRoom.setSelectedItem(new StockRoom(900));
			po.dfDeliveryDate.setDate(java.sql.Date.valueOf("2030-01-20"));
			po.txtCustomerReference.setText("SUPPLIED");
			return null;
		});
		assertTrue(DataEntryDriver.onEdt(form::actionSave));
		JDataEntryDialog dialog = DataEntryDriver.openAdd(po.linesTable);
		JWorkOrderLine line = (JWorkOrderLine) dialog.getPresentationObject();
		onEdt(() -> {
			line.srfProduct.setPersistentObject(ProxyAppServer.getInstance().getProductMgr().loadProdForSearchField("SHIRT", false));
			line.productSelected();
			line.cmbSizeDefinition.setSelectedIndex(0);
			line.cmbFinishingMethod.setSelectedIndex(0);
			line.cmbQualityGrade.setSelectedIndex(0);
			line.sfRequestedQty.setIntValue(1);
			// the supplier chosen in the field's search dialog
			line.srfDefaultSupplier.setSupplier(ProxyAppServer.getInstance().getGarmentMgr().genericLoad(800, Supplier.class));
			return null;
		});
		assertTrue(DataEntryDriver.save(dialog));
		long lineID = line.getCurrentObject().getID();
		assertEquals("800", server.query("select DEFAULTSUPPLIER_ID from WORKORDERLINE where WORKORDERLINE_ID = " + lineID));
		// shown again with the line
		onEdt(() -> {
			line.setCurrentObject(line.load(lineID));
			return null;
		});
		assertEquals(800, line.srfDefaultSupplier.getSupplier().getID());
	}

	@Test
	void anInvoiceLinesAdjustmentIsChosenByItsReasonCode() throws Exception {
		// the other adjustments of an invoice line dated 2030-01-01: a reason code chosen adds one from a week later on
		obvatia.forms.billing.InvoiceLineOtherAdjustmentsTable table = onEdt(() -> {
			obvatia.forms.billing.InvoiceLineOtherAdjustmentsTable t = new obvatia.forms.billing.InvoiceLineOtherAdjustmentsTable(new JReasoncode());
			t.setInvoiceDate(java.sql.Date.valueOf("2030-01-01"));
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("REASONCODE_ID", 1, 920L, 9);
			t.setSelectionCriteriaAtAdd(sc);
			return t;
		});
		SwingUtilities.invokeLater(table::actionAdd);
		JABSAdjustmentReasonChooser chooser = (JABSAdjustmentReasonChooser) shownWindow(JABSAdjustmentReasonChooser.class);
		onEdt(() -> {
			javax.swing.JList<?> reasons = DataEntryDriver.field(chooser, "list");
			assertEquals(1, reasons.getModel().getSize());
			reasons.setSelectedIndex(0);
			chooser.actionOk();
			return null;
		});
		IABSTableModel rows = table.getTableModel();
		assertEquals("1 REC 0 2030-01-08", rows.getRowCount() + " " + rows.getValueAt(0, 0) + " " + rows.getValueAt(0, 1) + " " + rows.getValueAt(0, 2));
	}

	@Test
	void advancedPurchaseOrderLineShowsItsAggregatedSupplierProductAndItsDetails() throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into AGGSUPPLIERPRODUCT (AGGSUPPLIERPRODUCT_ID, SUPPLIER_ID, CODE, DESCRIPTION, DATEACTIVE, DATEINACTIVE) "
					+ "values (1400, 800, 'WS-SHIRT', 'Work shirt', DATE '2000-01-01', DATE '2999-12-31')");
			stmt.execute("insert into AGGSUPPLIERPRODUCTSIZE (AGGSUPPLIERPRODUCTSIZE_ID, AGGSUPPLIERPRODUCT_ID, SIZEDEFINITION_ID, DATEACTIVE, DATEINACTIVE) "
					+ "values (1401, 1400, 20, DATE '2000-01-01', DATE '2999-12-31')");
			stmt.execute("insert into PRODSIZEAGGSUPPLPRODSIZE (PRODSIZEAGGSUPPLPRODSIZE_ID, AGGSUPPLIERPRODUCTSIZE_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (1402, 1401, 10, 20)");
			stmt.execute("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, STOCKROOM_ID, SUPPLIER_ID, STATUS_ID, "
					+ "PURCHASEORDERTYPE, SHIPTO, CURRENCY_ID, BUSINESSUNIT_ID, PROCESSEDTOWORKORDER, ORDERPRIORITY_ID) values (1410, 4713, 900, 800, 504, 0, 0, 1, 1, 'N', 1)");
			stmt.execute("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, "
					+ "REQUESTEDGRADE_ID, UNIQUEITEM, QUANTITYORDERED, QUANTITYCANCELLED, QUANTITYRECEIVED, PURCHASEPRICE, AGGSUPPLIERPRODUCTSIZE_ID) "
					+ "values (1411, 1410, 10, 20, 40, 'N', 5, 0, 0, 12.5, 1401)");
			stmt.execute("insert into PURCHASEORDERLINEDETAIL (PURCHASEORDERLINEDETAIL_ID, PURCHASEORDERLINE_ID, CUSTOMEROWNED, QUANTITYORDERED, QUANTITYCANCELLED, PREWASH) "
					+ "values (1412, 1411, 0, 3, 0, 0), (1413, 1411, 0, 2, 1, 0)");
		}
		// the order opened, and its line in the order's lines dialog as the dialog opens it with the advanced purchasing module
		JPurchaseOrder form = onEdt(() -> {
			JPurchaseOrder po = new JPurchaseOrder();
			po.setMode(2);
			po.setCurrentObject(po.load(1410));
			return po;
		});
		PurchaseOrderLinesTable lines = form.linesTable;
		JDataEntryDialog dialog = DataEntryDriver.onEdt(() -> {
			JDataEntryDialog d;
			try {
				d = lines.new PurchaseOrderLinesDialog(0, lines.getTableModel()) {
					protected obvatia.swing.JABSPresentationObject createPresentationObject() {
						presObj = new JPurchaseOrderLineForAdvancedPurchasing();
						return presObj;
					}
				};
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			lines.getTable().setRowSelectionInterval(0, 0);
			d.setParentObject(form.getCurrentObject());
			d.actionOpen(2, lines, form);
			return d;
		});
		JPurchaseOrderLineForAdvancedPurchasing line = (JPurchaseOrderLineForAdvancedPurchasing) dialog.getPresentationObject();
		assertEquals("WS-SHIRT 1401", ((obvatia.bl.product.AggSupplierProduct) line.cmbAggSupplierProduct.getSelectedItem()).getCode() + " "
				+ ((PersistentObject) line.cmbAggSupplierProductSize.getSelectedItem()).getID());
		assertEquals(2, line.detailTable.getTableModel().getRowCount());
		// the line's quantities follow its details
		onEdt(() -> {
			line.recalculateCancelledQty();
			line.recalculateOrderedQty();
			return null;
		});
		assertEquals("5 1", line.txtTotalRequested.getText() + " " + line.sfCancelled.getIntValue());
		onEdt(() -> {
			line.mapScreenToObject(line.getCurrentObject());
			return null;
		});
		PurchaseOrderLine mapped = (PurchaseOrderLine) line.getCurrentObject();
		assertEquals("1401 2", mapped.getAggSupplierProductSize().getID() + " " + mapped.getAllPurchaseOrderLineDetail().size());
		onEdt(() -> {
			line.setSomethingChanged(false);
			dialog.dispose();
			return null;
		});
	}

	@Test
	void pickListIsGeneratedForTheReservedLineOfAWorkOrder() throws Exception {
		// a work order's line of 3 aprons reserved on the stock room's stock, 4 of which lie at a picking location
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE, RECORDPASSIVESTOCK, USEGRADECATEGORYDEFECT, SHOWONPICKLISTRSC) "
					+ "values (1506, 'APRON', 1, 'Y', 'Y', 0, 'N')");
			stmt.execute("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, PROCESSINGSTOCKROOM_ID, ORIGIN, BUSINESSUNIT_ID, DELIVERFROM, "
					+ "STATUS_ID, CUSTOMEROWNED) values (1500, 150, 500, 900, 1, 1, 2, 981, 'N')");
			stmt.execute("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID, REQUESTEDGRADE_ID, "
					+ "REASONCODE_ID, QUANTITYORDERED) values (1501, 1500, 1506, 20, 30, 40, 921, 3)");
			stmt.execute("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (1502, 900, 1506, 20, 'N')");
			stmt.execute("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE, QTYNONUNIQUERESERVED) "
					+ "values (1503, 1502, 40, 4, 3)");
			stmt.execute("insert into WORKORDERLINERESERVATION (WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QUANTITY, SEQUENCENUMBER) values (1501, 1503, 1, 3, 1)");
			stmt.execute("insert into LOCATIONTYPE (LOCATIONTYPE_ID, CODE, ACTIVE, PICKINGLOCATION) values (1504, 'PICK', 'Y', 'Y')");
			stmt.execute("insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONTYPE_ID, ROWCODE, LOCATIONCODE, OVERFLOWLOCATION) "
					+ "values (1505, 900, 1504, 'P', '01', 'N')");
			stmt.execute("insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (1503, 1505, 4)");
		}
		// the unique pick list of the order, as the work order status control has it generated
		ProxyAppServer.getInstance().getStockRoomMgr().processWOForPickList(new ArrayList<Object>(java.util.List.of(new WorkOrder(1500))));
		assertEquals("900 3 1501 3 1505", server.query("select P.PROCESSINGSTOCKROOM_ID, L.QTYTOPICK, O.BASELINETABLE_LINK_ID, O.QTYTOPICK, "
				+ "LL.STOCKROOMLOCATION_ID from PICKLIST P join PICKLISTLINE L on L.PICKLIST_ID = P.PICKLIST_ID join PICKLISTLINEORIGIN O on "
				+ "O.PICKLISTLINE_ID = L.PICKLISTLINE_ID join PICKLISTLINELOCATION LL on LL.PICKLISTLINE_ID = L.PICKLISTLINE_ID where L.STOCKRESERVATIONPERGRADE_ID = 1503"));
	}

	/** @return the window of the class that is shown, waited for */
	static Window shownWindow(Class<?> type) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return w;
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/**
	 * Validates the form as its save does and answers the warning it shows.
	 *
	 * @return the warning, or null when the form is accepted
	 */
	static String check(JABSPresentationObjectGeneric<?> form) throws Exception {
		FutureTask<Object> check = new FutureTask<Object>(() -> call(form, "validateObject"));
		SwingUtilities.invokeLater(check);
		for (int i = 0; i < 300 && !check.isDone(); i++) {
			JOptionPane pane = FormDriver.shownPane();
			if (pane != null) {
				String message = String.valueOf(pane.getMessage());
				SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
				assertEquals(false, check.get());
				return message;
			}
			Thread.sleep(100);
		}
		assertEquals(true, check.get());
		return null;
	}

	/** Calls a no-argument method of the form's classes, as the dialogs around the form do. */
	static Object call(Object form, String name, Object... args) throws Exception {
		for (Class<?> c = form.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					try {
						return m.invoke(form, args);
					} catch (InvocationTargetException e) {
						throw (Exception) e.getCause();
					}
				}
		throw new NoSuchMethodException(name);
	}

	/**
	 * A wearer given an inactive date while it has a new work order is saved as the user answers: inactivated with the
	 * work order cancelled; its inactive date is stored and shown again.
	 */
	@Test
	void wearerMadeInactiveHasItsNewWorkOrderCancelled() throws Exception {
		WearersTable table = wearersOfCustomer(DataEntryDriver.onEdt(JWearers::new));
		JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
		JWearer form = (JWearer) dialog.getPresentationObject();
		onEdt(() -> {
			form.txtWearerNumber.setValue(9);
			form.txtFullName.setText("Quitter");
			return null;
		});
		assertTrue(DataEntryDriver.save(dialog));
		server.db.createStatement().execute("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, STATUS_ID, BUSINESSUNIT_ID, "
				+ "DELIVERFROM, REASONCODE_ID, WEAREREMPLOYMENT_LINK_ID, SYSTEMUSER_ID, TIMESTAMP) select 1400, 1400, 500, 981, 1, 0, 921, E.WEAREREMPLOYMENT_ID, 1, "
				+ "CURRENT_TIMESTAMP from WEAREREMPLOYMENT E join WEARER W on W.WEARER_ID = E.WEARER_ID where W.WEARERNUMBER = 9");
		openWearer(table, "Quitter");
		onEdt(() -> {
			form.dfDateInactive.setDate(java.sql.Date.valueOf("2030-05-01"));
			return null;
		});
		FutureTask<Boolean> save = new FutureTask<Boolean>(dialog::actionSave);
		SwingUtilities.invokeLater(save);
		obvatia.forms.customer.InactivateWearerDlg ask = (obvatia.forms.customer.InactivateWearerDlg) shownWindow(obvatia.forms.customer.InactivateWearerDlg.class);
		onEdt(() -> {
			((JABSButton) DataEntryDriver.field(ask, "btnCancelWO")).doClick();
			return null;
		});
		String shown = null;
		for (int i = 0; i < 300 && !save.isDone(); i++) {
			if (shown == null)
				shown = DataEntryDriver.closeShownDialog();
			Thread.sleep(100);
		}
		assertEquals(null, shown);
		assertTrue(save.get(1, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals("2030-05-01 983", server.query("select to_char(W.DATEINACTIVE, 'YYYY-MM-DD'), WO.STATUS_ID from WEARER W, WORKORDER WO "
				+ "where W.WEARERNUMBER = 9 and WO.WORKORDER_ID = 1400"));
		openWearer(table, "Quitter");
		assertEquals(java.sql.Date.valueOf("2030-05-01"), form.dfDateInactive.getSQLDate());
		onEdt(() -> {
			dialog.dispose();
			return null;
		});
	}

	/** Opens the wearer of that name in the wearers' table. */
	private static void openWearer(WearersTable table, String name) throws Exception {
		DataEntryDriver.onEdt(() -> {
			table.populate();
			for (int i = 0; i < table.getTable().getRowCount(); i++)
				for (int c = 0; c < table.getTable().getColumnCount(); c++)
					if (name.equals(String.valueOf(table.getTable().getValueAt(i, c)).trim()))
						table.getTable().setRowSelectionInterval(i, i);
			table.actionModify();
			return null;
		});
	}

	/** A product in stock, shown in the stock inquiry's product form, lists its stock per size and grade. */
	@Test
	void productInStockShowsItsStockPerSizeAndGrade() throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			// a coat of the stock room, whose passive stock is recorded, in size M and grade NEW
			stmt.execute("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE, MODEL, RECORDPASSIVESTOCK, USEGRADECATEGORYDEFECT) values (15, 'COAT', 1, 'Y', 'N', 'Y', 0)");
			stmt.execute("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED, "
					+ "DEFAULTSUPPLIER_ID, MINQTYNEW, MAXQTYNEW, MINQTYUSED, MAXQTYUSED) values (1500, 900, 15, 20, 'N', 800, 0, 99, 0, 99)");
			stmt.execute("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE, "
					+ "QTYNONUNIQUERESERVED, QTYUNIQUERESERVED, QTYUNIQUEWIITHMODIFRESERVED, QTYNONUNIQUEORDERED, QTYUNIQUEORDERED) values (1501, 1500, 40, 5, 0, 0, 0, 0, 0)");
		}
		try {
			JStockQuantitiesPerProduct form = onEdt(() -> new JStockQuantitiesPerProduct(true));
			PersistentObject product = ProxyAppServer.getInstance().getStockRoomMgr().getProductPerStockRoom(900, true, -1, 15);
			String sizes = onEdt(() -> {
				form.setCurrentObject(product);
				IABSTableModel model = form.sizesTable.getTableModel();
				// the columns shown: size code, size description, grade code, ...
				return model.getRowCount() + " " + model.getValueAt(0, 0) + " " + model.getValueAt(0, 2);
			});
			assertEquals("1 M NEW", sizes);
		} finally {
			try (java.sql.Statement stmt = server.db.createStatement()) {
				stmt.execute("delete from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 1501");
				stmt.execute("delete from STOCKDEFINITIONPERITEM where STOCKDEFINITIONPERITEM_ID = 1500");
				stmt.execute("delete from PRODUCT where PRODUCT_ID = 15");
			}
		}
	}

	/** With the stock kept as one sum, a count of all locations is corrected with no location chosen in the grid. */
	@Test
	void countedStockIsCorrectedAsASumWithNoLocationChosen() throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			// an apron of the stock room: 5 in stock at its check-in location, 3 counted there
			stmt.execute("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE, RECORDPASSIVESTOCK, USEGRADECATEGORYDEFECT) values (17, 'APRON', 1, 'Y', 'Y', 0)");
			stmt.execute("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE, SPECIALSIZE) values (17, 20, 1, 'Y', 'N')");
			stmt.execute("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED) values (1700, 900, 17, 20, 'N')");
			stmt.execute("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE, "
					+ "QTYNONUNIQUERESERVED, QTYUNIQUERESERVED, QTYUNIQUEWIITHMODIFRESERVED, QTYNONUNIQUEORDERED, QTYUNIQUEORDERED) values (1701, 1700, 40, 5, 0, 0, 0, 0, 0)");
			stmt.execute("insert into STOCKQUANTITY (STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE, QTYCOUNTED) values (1701, 910, 5, 3)");
		}
		try {
			Object count = ProxyAppServer.getInstance().getStockRoomMgr().getStockQuantities(new SelectionCriteria().addCondition("product", 1, 17L, 9)).iterator().next();
			JStockCorrectionNonUnique form = onEdt(JStockCorrectionNonUnique::new);
			DataEntryDriver.onEdt(() -> {
				form.mapObjectToScreen((PersistentObject) count);
				DataEntryDriver.<NonUniqueItemsOnStockLocationTable> field(form, "itemsOnStockTable").getTable().clearSelection();
				DataEntryDriver.<ReasonCodeComboBox> field(form, "cmbReason").setDataArray(new ArrayList<Object>(java.util.List.of(new obvatia.bl.garment.ReasonCode(921))));
				form.actionStockCorrection();
				return null;
			});
			assertEquals("3", server.query("select QTYNONUNIQUE from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = 1701"));
		} finally {
			server.db.createStatement().execute("delete from STOCKQUANTITY where STOCKRESERVATIONPERGRADE_ID = 1701");
		}
	}

	/**
	 * A reason code's default stockroom in a business unit, fixed, chosen in its form's stock tab, is stored with it
	 * (as the work order forms read it) and shown again.
	 */
	@Test
	void reasonCodeKeepsItsDefaultStockroomPerBusinessUnit() throws Exception {
		server.db.createStatement().execute("insert into REASONCODE (REASONCODE_ID, CODE, SYSTEMUSER_ID, TIMESTAMP) values (930, 'STK', 1, CURRENT_TIMESTAMP)");
		ReasonCodeTable table = onEdt(() -> new ReasonCodeTable((java.awt.Frame) null));
		JDataEntryDialog dialog = onEdt(() -> {
			FormDriver.selectRow(table, 0, "STK");
			table.actionModify();
			IABSTableModel stock = ((ReasoncodeStockPerBUTable) DataEntryDriver.field(((JDataEntryDialog) table.getDataEntryFormIC()).getPresentationObject(),
					"stockPerBUTable")).getTableModel();
			stock.setValueAt(Boolean.TRUE, 0, 2);
			stock.setValueAt(new StockRoom(900, "CENTRAL", "Central stock"), 0, 3);
			stock.setValueAt(Boolean.TRUE, 0, 4);
			return (JDataEntryDialog) table.getDataEntryFormIC();
		});
		FormDriver.save(dialog);
		assertEquals("1 900 Y", server.query("select BUSINESSUNIT_ID, DEFAULTSTOCKROOM_ID, FIXEDSTOCKROOM from STOCKROOMSPERREASONCODE where REASONCODE_ID = 930"));
		String shown = onEdt(() -> {
			dialog.dispose();
			table.populate();
			FormDriver.selectRow(table, 0, "STK");
			table.actionModify();
			IABSTableModel stock = ((ReasoncodeStockPerBUTable) DataEntryDriver.field(((JDataEntryDialog) table.getDataEntryFormIC()).getPresentationObject(),
					"stockPerBUTable")).getTableModel();
			return stock.getValueAt(0, 2) + " " + ((StockRoom) stock.getValueAt(0, 3)).getCode() + " " + stock.getValueAt(0, 4);
		});
		assertEquals("true CENTRAL true", shown);
		onEdt(() -> {
			((JDataEntryDialog) table.getDataEntryFormIC()).dispose();
			return null;
		});
	}

	/** The deliveries form, destroyed on "from production date", restores that date option when a note is opened next time. */
	@Test
	void deliveriesRestoreTheDateOptionTheyWereClosedWith() throws Exception {
		FormDriver.fromMenu(server, install, "Deliveries", form -> FormDriver.edt(() -> {
			((DeliveriesTable) form).cmbDateSelection.setSelectedOption(2);
			((DeliveriesTable) form).actionDestroy();
		}));
		FormDriver.fromMenu(server, install, "Deliveries", form -> {
			DeliveriesTable deliveries = (DeliveriesTable) form;
			assertEquals(2, (int) onEdt(() -> {
				deliveries.dialogOpened();
				return deliveries.cmbDateSelection.getSelectedOption();
			}));
		});
	}

	static <T> T onEdt(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<T>(job);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	private static ArrayList<Component> components(Container parent, ArrayList<Component> all) {
		for (Component c : parent.getComponents()) {
			all.add(c);
			if (c instanceof Container)
				components((Container) c, all);
		}
		return all;
	}

	@Test
	void numberCharacteristicWithADefaultAndNoBoundsIsSaved() throws Exception {
		try {
			FormDriver.fromMenu(server, install, "Characteristics", shown -> {
				JCharacteristics characteristics = DataEntryDriver.field(shown, "presentation");
				JDataEntryDialog dialog = DataEntryDriver.openAdd(characteristics.characteristicsTable);
				JABSPresentationObjectGeneric<?> form = dialog.getPresentationObjectGeneric();
				FormDriver.edt(() -> {
					DataEntryDriver.<javax.swing.text.JTextComponent> field(form, "txtCode").setText("CHEST");
					DataEntryDriver.<javax.swing.text.JTextComponent> field(form, "txtDescription").setText("Chest");
					DataEntryDriver.<obvatia.swing.ABSRBBtnGroup> field(form, "rbDataType").setSelectedValue(1);
					DataEntryDriver.<obvatia.swing.JABSRealTextField> field(form, "txtNumberDefault").setValue(5);
				});
				assertTrue(DataEntryDriver.save(dialog));
			});
			assertEquals("CHEST", server.query("select CODE from CHARACTERISTIC where DATATYPE = 1 and DEFNUMBERVALUE = 5 and MINVALUE is null"));
		} finally {
			// the other characteristic test lists every characteristic
			try (java.sql.Statement stmt = server.db.createStatement()) {
				stmt.execute("delete from CHARACTERISTIC_DESC where CHARACTERISTIC_ID in (select CHARACTERISTIC_ID from CHARACTERISTIC where CODE = 'CHEST')");
				stmt.execute("delete from CHARACTERISTIC where CODE = 'CHEST'");
			}
		}
	}


	/** A grade changed to the category New is worth 100 percent, and its percentage can no longer be changed. */
	@Test
	void qualityGradeChangedToNewIsWorthAHundredPercent() throws Exception {
		FormDriver.fromMenu(server, install, "QualityGrade", shown -> {
			JDataEntryDialog dialog = addWithCode((QualityGradeTable) shown, "N2");
			JABSPresentationObjectGeneric<?> form = dialog.getPresentationObjectGeneric();
			assertEquals("100.0 false", onEdt(() -> {
				DataEntryDriver.<obvatia.swing.JABSOptionsComboBox> field(form, "cmbCategory").setSelectedOption(1);
				obvatia.swing.JABSRealTextField percentage = DataEntryDriver.field(form, "txtIntPercentage");
				return percentage.getValue() + " " + percentage.isEnabled();
			}));
			FormDriver.edt(dialog::dispose);
		});
	}

	/** The lettering typed in its dialog is kept when the dialog is closed with the window's close control. */
	@Test
	void letteringIsKeptWhenItsDialogIsClosedWithTheCloseControl() throws Exception {
		JEmbroideryLetteringButton lettering = onEdt(() -> new JEmbroideryLetteringButton(new JLockerSortGroup(null)));
		SwingUtilities.invokeLater(lettering::doClick);
		EmbroideryLetteringDialog letteringDialog = (EmbroideryLetteringDialog) shownWindow(EmbroideryLetteringDialog.class);
		onEdt(() -> {
			letteringDialog.getTxtLetteringLine1().setText("K. BAKER");
			letteringDialog.dispatchEvent(new java.awt.event.WindowEvent(letteringDialog, java.awt.event.WindowEvent.WINDOW_CLOSING));
			return null;
		});
		try {
			assertEquals("K. BAKER", lettering.getLetteringLine1());
		} finally {
			onEdt(() -> {
				lettering.disposeDialog();
				return null;
			});
		}
	}

	/** A pick list confirmed meanwhile is refused when chosen, and the form goes on with the lines of the list it showed. */
	@Test
	void aPickListRefusedWhenChosenLeavesTheLinesOfTheListShown() throws Exception {
		// two pick lists in progress of the stock room, each with a line of badges at the check-in location
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, CUSTOMEROWNED, "
					+ "SYSTEMUSER_ID, TIMESTAMP) values (2101, 900, 11, 21, 'N', 1, CURRENT_TIMESTAMP)");
			stmt.execute("insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE, "
					+ "QTYNONUNIQUERESERVED, QTYUNIQUERESERVED, SYSTEMUSER_ID, TIMESTAMP) values (2102, 2101, 40, 4, 2, 0, 1, CURRENT_TIMESTAMP)");
			for (int list : new int[] { 2110, 2120 }) {
				stmt.execute("insert into PICKLIST (PICKLIST_ID, PICKLISTNUMBER, STATUS_ID, BUSINESSUNIT_ID, PROCESSINGSTOCKROOM_ID, ORIGIN, PICKLISTTYPE, "
						+ "PICKLISTPRINTED, SYSTEMUSER_ID, TIMESTAMP) values (" + list + ", " + list + ", 720, 1, 900, 1, 0, 'N', 1, CURRENT_TIMESTAMP)");
				stmt.execute("insert into PICKLISTLINE (PICKLISTLINE_ID, PICKLIST_ID, STOCKRESERVATIONPERGRADE_ID, STOCKTYPE, QTYTOPICK, QTYPICKED, "
						+ "CONFIRMEDCOMPLETELY, PICKWITHDIFF, LINENUMBER, SYSTEMUSER_ID, TIMESTAMP) values (" + (list + 1) + ", " + list
						+ ", 2102, 1, 1, 0, 'N', 'N', 1, 1, CURRENT_TIMESTAMP)");
				stmt.execute("insert into PICKLISTLINELOCATION (PICKLISTLOCATION_ID, PICKLISTLINE_ID, STOCKROOMLOCATION_ID, QTYTOPICK, QTYPICKED) values ("
						+ (list + 2) + ", " + (list + 1) + ", 910, 1, 0)");
			}
		}
		FormDriver.fromMenu(server, install, "ConfirmPicking", shown -> {
			JConfirmPicking form = DataEntryDriver.field(shown, "absPresentationObject");
			PickListComboBox pickLists = DataEntryDriver.field(form, "cmbPickList");
			DataEntryDriver.onEdt(() -> {
				form.refreshPickList();
				pickLists.setSelectedItem(new obvatia.bl.garment.PickList(2110));
				return null;
			});
			// the second list, completed meanwhile elsewhere, is chosen and refused
			try (java.sql.Statement stmt = server.db.createStatement()) {
				stmt.execute("update PICKLIST set STATUS_ID = 730 where PICKLIST_ID = 2120");
			}
			SwingUtilities.invokeLater(() -> pickLists.setSelectedItem(new obvatia.bl.garment.PickList(2120)));
			JOptionPane told = FormDriver.waitForPane();
			SwingUtilities.invokeAndWait(() -> told.setValue(JOptionPane.OK_OPTION));
			assertEquals(2111L, (long) DataEntryDriver.onEdt(() -> ((obvatia.bl.garment.ConfirmPickedItems) form.getWorkOrderTablePanel().getTableModel()
					.getObjectAt(0)).getPickListLine().getID()));
		});
	}

	@Test
	void receiptInStockOpensWithTheRowsOfItsOnlyStockRoom() throws Exception {
		// the business unit's only stock room is chosen when the form opens, and its rows are listed at once
		JReceiveItemsInStock form = DataEntryDriver.onEdt(() -> new JReceiveItemsInStock(false));
		assertEquals(900L, ((StockRoom) onEdt(() -> form.cmbStockroom.getSelectedItem())).getID());
		assertEquals("IN", onEdt(() -> form.cmbRow.getItemAt(0)));
	}

	/** Move stock, from the stock room locations' form: the change-to owned box unticked, the change-to related box stays ticked and its customer is still to be chosen. */
	@Test
	void moveStockLeavesTheTargetCustomerOpenWhileChangeToRelatedStaysTicked() throws Exception {
		FormDriver.fromMenu(server, install, "StockRoomLocation", shown -> {
			MoveStockForm move = onEdt(() -> new MoveStockForm(null));
			javax.swing.AbstractButton owned = DataEntryDriver.field(move, "cbChangeStockCustOwned");
			FormDriver.edt(() -> {
				owned.doClick();
				owned.doClick();
			});
			assertEquals("true true", onEdt(() -> DataEntryDriver.<javax.swing.AbstractButton> field(move, "cbChangeStockCustRelated").isSelected() + " "
					+ DataEntryDriver.<Component> field(move, "srfToCustomer").isEnabled()));
		});
	}

	/** The locker combo asked for bank K1's lockers, then refilled with bank K2's, lists bank K1's again when asked for them again. */
	@Test
	void lockerComboListsTheBankAskedAgainAfterAnotherBanksLockers() throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into LOCKER (LOCKER_ID, CUSTOMER_ID, BANK, LOCKER, DELIVERYPOINT_ID, LOCKERSTATUS) values "
					+ "(SEQ_LOCKER.NEXTVAL, 500, 'K1', '01', 501, 1), (SEQ_LOCKER.NEXTVAL, 500, 'K2', '02', 501, 1)");
		}
		try {
			assertEquals("01 02 01 ", onEdt(() -> {
				LockerComboBox combo = LockerComboBox.createComboBox();
				StringBuilder lists = new StringBuilder();
				combo.refresh(500, "K1", -1, false, 501, "");
				lists.append(combo.getItemAt(0)).append(' ');
				combo.refresh(500, "K2", false, 501);
				lists.append(combo.getItemAt(0)).append(' ');
				combo.refresh(500, "K1", -1, false, 501, "");
				return lists.append(combo.getItemAt(0)).append(' ').toString();
			}));
		} finally {
			// the lockers' test lists every locker
			try (java.sql.Statement stmt = server.db.createStatement()) {
				stmt.execute("delete from LOCKER where BANK in ('K1', 'K2')");
			}
		}
	}

	/** The garment analysis report: ticking off All districts offers the whole district range, first to last. */
	@Test
	void garmentAnalysisOffersTheWholeDistrictRange() throws Exception {
		server.db.createStatement().execute("insert into DISTRICT (DISTRICT_ID, CODE, DESCRIPTION) values (940, 'NORTH', 'North'), (941, 'SOUTH', 'South')");
		FormDriver.fromMenu(server, install, "ReportGarmentAnalysis", form -> assertEquals("true true 2", onEdt(() -> {
			DataEntryDriver.<javax.swing.JCheckBox> field(form, "cbAllDistricts").doClick();
			JComboBox<?> from = DataEntryDriver.field(form, "cmbFromDistrict");
			JComboBox<?> to = DataEntryDriver.field(form, "cmbToDistrict");
			return (from.getSelectedItem() == from.getItemAt(0)) + " " + (to.getSelectedItem() == to.getItemAt(to.getItemCount() - 1)) + " " + to.getItemCount();
		})));
	}

	/** The items on stock per last user report: products can be chosen before the customer. */
	@Test
	void itemsOnStockPerLastUserOffersProductsBeforeACustomerIsChosen() throws Exception {
		FormDriver.fromMenu(server, install, "ReportItemsOnStockPerLastUser", form -> assertTrue(onEdt(() -> {
			DataEntryDriver.<javax.swing.JCheckBox> field(form, "cbAllProducts").doClick();
			return DataEntryDriver.<JComboBox<?>> field(form, "cmbFromProduct").isEnabled();
		})));
	}

	/** The new stock valuation report: from one product group to another, no product range can be chosen (both product fields filter on the from group). */
	@Test
	void newStockValuationOffersNoProductRangeAcrossProductGroups() throws Exception {
		server.db.createStatement().execute("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVE) values (1941, 'COAT', 'Y'), (1942, 'TROUSERS', 'Y')");
		FormDriver.fromMenu(server, install, "ReportNewStockValuation", form -> assertEquals("true false", onEdt(() -> {
			DataEntryDriver.<javax.swing.JCheckBox> field(form, "cbAllProductGroups").doClick();
			JComboBox<?> to = DataEntryDriver.field(form, "cmbToProductGroup");
			javax.swing.JCheckBox allProducts = DataEntryDriver.field(form, "cbAllProducts");
			to.setSelectedIndex(0);
			boolean sameGroup = allProducts.isEnabled();
			to.setSelectedIndex(1);
			return sameGroup + " " + allProducts.isEnabled();
		})));
	}

	/** The stock room transactions report opens on all product groups, so its defaults pass the product group check. */
	@Test
	void stockroomTransactionsReportOpensOnAllProductGroups() throws Exception {
		FormDriver.fromMenu(server, install, "ReportStockroomTransactions", form -> assertTrue(onEdt(
				() -> DataEntryDriver.<obvatia.swing.JABSCheckBox> field(form, "cbAllProductGroups").isSelected())));
	}

	/**
	 * A return to stock checked without inventory reduction, after one checked with it, sends no distribution point
	 * product list.
	 */
	@Test
	void returnToStockWithoutInventoryReductionSendsNoProductList() throws Exception {
		FormDriver.fromMenu(server, install, "ReturnNonUniqueFromCustomerToStock", form -> assertEquals(null, onEdt(() -> {
			ReturnNonUniqueFromCustomerToStockPanel panel = (ReturnNonUniqueFromCustomerToStockPanel) ((obvatia.swing.JDataEntryPanel) form)
					.getPresentationObject();
			java.lang.reflect.Field plpd = ReturnNonUniqueFromCustomerToStockPanel.class.getDeclaredField("plpd");
			plpd.setAccessible(true);
			// the list found for the return checked before
			plpd.set(panel, new obvatia.bl.customer.ProductListPerDistributionPoint(70));
			DataEntryDriver.<obvatia.swing.JABSCheckBox> field(panel, "cbReduceInventory").setSelected(false);
			assertTrue(panel.checkReduceInventory());
			return plpd.get(panel);
		})));
	}

	/** With all stock rooms ticked, the stock value grid prints its header with that choice in the stock room's place. */
	@Test
	void stockValueOfAllStockRoomsIsPrintedWithItsHeader() throws Exception {
		FormDriver.fromMenu(server, install, "StockValueAvgPP", shown -> {
			StockValueAvgPPTable table = (StockValueAvgPPTable) shown;
			FormDriver.edt(table.cbAll::doClick);
			obvatia.swing.ABSPrintGridHeaderRow stockRooms = (obvatia.swing.ABSPrintGridHeaderRow) onEdt(table::getHeaderForPrint).get(0);
			assertEquals(ABSResourceBundle.getBundle("StockValueFifo_Res").getString("cbAllStockrooms"), stockRooms.getValue1());
		});
	}

	/** A temporary rent stop given only its start date lasts until the maximum date, stored as the wearer's garments show it. */
	@Test
	void openEndedTemporaryRentStopIsStoredUntilTheMaximumDate() throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into WEARER (WEARER_ID, WEARERNUMBER, FIRSTNAME, FULLNAME, SEARCHNAME, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE, "
					+ "DUMMYFORPOOL, ACTIVE, SEX, WEBWEARER) values (1500, 32, 'Lee', 'Stopper', 'STOPPER', 500, DATE '2020-01-01', DATE '2099-12-31', 'N', 'Y', 'M', 'N')");
			stmt.execute("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (1501, 1500, 1)");
			stmt.execute("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
					+ "DATEACTIVE, DATEINACTIVE) values (1502, 1501, 10, 20, 30, DATE '2020-01-01', DATE '2099-12-31')");
		}
		Object garment = ProxyAppServer.getInstance().getGarmentMgr().genericLoad(1502, obvatia.bl.garment.WearerInventory.class);
		onEdt(() -> {
			TemporaryRentStopForm stop = new TemporaryRentStopForm(null, new ArrayList<Object>(java.util.Arrays.asList(garment)), new ArrayList<Object>());
			stop.txtNewRentStop.setDate(java.sql.Date.valueOf("2030-01-01"));
			stop.actionSave();
			return null;
		});
		assertEquals("2030-01-01 2099-12-31", server.query("select to_char(TEMPORARYRENTSTOPSTARTDATE, 'YYYY-MM-DD'), to_char(TEMPORARYRENTSTOPENDDATE, 'YYYY-MM-DD') "
				+ "from WEARERINVENTORY where WEARERINVENTORY_ID = 1502"));
	}

	/** A customer of a reference number, opened again from its customers tab, is saved with its expected complete date. */
	@Test
	void workOrderReferenceCustomerOpenedAgainIsSaved() throws Exception {
		FormDriver.fromMenu(server, install, "WorkOrderReferenceNumber", shown -> {
			WorkOrderReferenceNumberTable table = (WorkOrderReferenceNumberTable) shown;
			JDataEntryDialog dialog = DataEntryDriver.openAdd(table);
			JWorkOrderReferenceNumber form = (JWorkOrderReferenceNumber) dialog.getPresentationObject();
			WorkOrderReferenceCustomerTable customers = form.getWOReferenceCustomerTable();
			JDataEntryDialog customer = DataEntryDriver.openAdd(customers);
			FormDriver.edt(() -> {
				DataEntryDriver.<javax.swing.text.JTextComponent> field(form, "txtDescription").setText("Autumn fitting");
				DataEntryDriver.<obvatia.forms.customer.JABSCustomerSearchField> field(customer.getPresentationObject(), "srfCustomer")
						.setPersistentObject(new Customer(500, 1001));
			});
			assertTrue(DataEntryDriver.save(customer));
			FormDriver.edt(() -> {
				customers.getTable().setRowSelectionInterval(0, 0);
				customers.actionModify();
				DataEntryDriver.<obvatia.swing.JABSDateField> field(customer.getPresentationObject(), "dfExpectedCompleteDate")
						.setDate(java.sql.Date.valueOf("2031-05-01"));
			});
			assertTrue(DataEntryDriver.save(customer));
			assertTrue(DataEntryDriver.save(dialog));
		});
		assertEquals("500 2031-05-01", server.query("select R.CUSTOMER_ID, to_char(R.EXPECTEDCOMPLETEDATE, 'YYYY-MM-DD') from WORKORDERREFERENCECUSTOMER R "
				+ "join WORKORDERREFERENCENUMBER N on N.WORKORDERREFERENCENUMBER_ID = R.WORKORDERREFERENCENUMBER_ID where N.DESCRIPTION = 'Autumn fitting'"));
	}

	/** In the wearers' grid sorted by wearer number from the highest, the wearer selected is the one whose buttons are set. */
	@Test
	void wearerSelectedInTheSortedGridIsTheOneShown() throws Exception {
		try (java.sql.Statement stmt = server.db.createStatement()) {
			stmt.execute("insert into WEARER (WEARER_ID, WEARERNUMBER, FIRSTNAME, FULLNAME, SEARCHNAME, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE, "
					+ "DUMMYFORPOOL, ACTIVE, SEX, WEBWEARER) values (1750, 98, 'Al', 'Able', 'ABLE', 500, DATE '2020-01-01', DATE '2099-12-31', 'N', 'Y', 'M', 'N'), "
					+ "(1752, 99, 'Zoe', 'Zed', 'ZED', 500, DATE '2020-01-01', DATE '2099-12-31', 'N', 'Y', 'F', 'N')");
			stmt.execute("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (1751, 1750, 1), (1753, 1752, 1)");
		}
		WearersTable table = wearersOfCustomer(DataEntryDriver.onEdt(JWearers::new));
		FormDriver.edt(() -> {
			table.populate();
			table.getTable().updateSortCriteriasForModelColumn(0, false, false);
			table.getTable().clearSelection();
			table.getTable().setRowSelectionInterval(0, 0);
		});
		assertEquals("99 1752", table.getTable().getModel().getValueAt(0, 0) + " " + DataEntryDriver.<Long> field(table, "wearerID"));
	}

	/** Unmark all in the purchase orders to export leaves none of them marked, so Export has none to send. */
	@Test
	void unmarkAllLeavesNoPurchaseOrderToExport() throws Exception {
		server.db.createStatement().execute("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, STOCKROOM_ID, SUPPLIER_ID, "
				+ "STATUS_ID, BUSINESSUNIT_ID, CURRENCY_ID, ORDERDATE) values (960, 960, 900, 800, 502, 1, 1, CURRENT_DATE)");
		try {
			FormDriver.fromMenu(server, install, "ExportPurchaseOrders", shown -> {
				PurchaseOrderNotExportedTable toExport = DataEntryDriver.<JExportPurchaseOrders>field(shown, "presentation").notExportedTable;
				assertEquals("true 0 false", onEdt(() -> {
					toExport.populate();
					toExport.actionMarkAll();
					toExport.actionUnMarkAll();
					return (toExport.getTableModel().getRowCount() > 0) + " " + toExport.getTable().getSelectedRowCount() + " " + toExport.btnExport.isEnabled();
				}));
			});
		} finally {
			server.db.createStatement().execute("delete from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = 960");
		}
	}

	/** A picking location type is refused only a priority that another location type holds. */
	@Test
	void pickingLocationTypeIsRefusedOnlyAPriorityThatAnotherHolds() throws Exception {
		server.db.createStatement().execute("insert into LOCATIONTYPE (LOCATIONTYPE_ID, CODE, PICKINGLOCATION, ACTIVE, PRIORITY) values (970, 'P3', 'Y', 'Y', 3)");
		try {
			FormDriver.fromMenu(server, install, "LocationType", shown -> {
				JDataEntryDialog dialog = addWithCode((LocationTypeTable) shown, "P2");
				JABSPresentationObjectGeneric<?> form = dialog.getPresentationObjectGeneric();
				obvatia.swing.JABSSpinField priority = DataEntryDriver.field(form, "spPriority");
				FormDriver.edt(() -> {
					DataEntryDriver.<javax.swing.text.JTextComponent> field(form, "txtDescription").setText("Picking");
					DataEntryDriver.<javax.swing.AbstractButton> field(form, "cbPickingLocation").doClick();
					priority.setIntValue(2);
				});
				assertEquals(null, check(form));
				FormDriver.edt(() -> priority.setIntValue(3));
				assertEquals(ABSResourceBundle.getBundle("LocationType_Res").getString("msg_Priority"), check(form));
				FormDriver.edt(dialog::dispose);
			});
		} finally {
			server.db.createStatement().execute("delete from LOCATIONTYPE where LOCATIONTYPE_ID = 970");
		}
	}

	/** The emblems grid shows as background colour the template line's background colour, or else the emblem product's own colour. */
	@Test
	void workOrderLineEmblemGridShowsTheBackgroundColour() throws Exception {
		obvatia.bl.garment.EmblemTemplateLine templateLine = new obvatia.bl.garment.EmblemTemplateLine();
		templateLine.setBorderColor(colour("Blue"));
		templateLine.setBkgColor(colour("Red"));
		WorkOrderLineEmblem fromTemplate = new WorkOrderLineEmblem();
		fromTemplate.setEmblemTemplateLine(templateLine);
		Product product = new Product();
		product.setEmblemProduct(new obvatia.bl.product.EmblemProduct());
		product.getEmblemProduct().setBorderColor(colour("Blue"));
		product.setColor(colour("Green"));
		WorkOrderLineEmblem fromProduct = new WorkOrderLineEmblem();
		fromProduct.setProduct(product);
		obvatia.models.garment.WorkOrderLineEmblemTableModel model = onEdt(obvatia.models.garment.WorkOrderLineEmblemTableModel::new);
		assertEquals("Red Green", model.getValueAtColumn(fromTemplate, 8) + " " + model.getValueAtColumn(fromProduct, 8));
	}

	/** @return a colour described in the session's language */
	static obvatia.bl.product.Color colour(String description) {
		obvatia.bl.product.Color colour = new obvatia.bl.product.Color();
		colour.setAllDescriptions(obvatia.swing.ABSSettings.getCurrentLanguage(), description);
		return colour;
	}
}
