package obvatia.forms.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.StockTransferLine;
import obvatia.forms.DataEntryDriver;
import obvatia.forms.FormDriver;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.SelectionCriteria;

/**
 * The garment grids against a started application server, as their forms build them: the columns a row shows, the order
 * of a flex field group's fields.
 */
class GarmentGridsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "garmentgrids",
				"insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (900, 'Mill Lane 1', 'Leeds')",
				"insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, MANAGEDBYBU_ID, DELIVERYADDRESS_ID, SERVICEGARMENT, REGISTERPICKINGFROMSTOCK, "
						+ "REGISTERPICKINGFORWORKORDER, REGISTERPICKINGFORGENERALPOOL, REGISTERPICKINGFORCUSTOMERPOOL, REGISTERPICKINGFORSALESNOTE, "
						+ "REGISTERPICKINGFORSTOCKDELIVER, REGISTERPICKINGFORMOUNTING, SERVICETOOTHERBU) values (900, 'CENTRAL', 'Central stock', 1, 900, "
						+ "'Y', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into STOCKROOMSSERVICINGBU (STOCKROOM_ID, BUSINESSUNIT_ID, PRIORITY) values (900, 1, 1)",
				"insert into SUPPLIER (SUPPLIER_ID, NAME, SUPPLIERNUMBER, SUPPLIERTYPE, CURRENCY_ID, COUNTRY_ID, FINEXPORT) values (800, 'Weavers Ltd', 41, 0, 1, 1, 'N')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, ACTIVE, RECORDPASSIVESTOCK, USEGRADECATEGORYDEFECT) values (10, 'SHIRT', 1, 'Y', 'N', 0)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (20, 'M', 'N', 'N')",
				"insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT, DEFECTITEM, DEFAULTQUALITYGRADE) values (40, 'NEW', 1, 'Y', 'N', 'Y')",
				// a request of the stock room for 12 shirts from the supplier
				"insert into PURCHASEREQUEST (PURCHASEREQUEST_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID, REQUESTEDGRADE_ID, SUPPLIER_ID, QUANTITYORDER, "
						+ "CALCULATEDORDER, REQUESTEDSTOCK, PURCHASEPRICE, REQUESTTYPE) values (950, 900, 10, 20, 40, 800, 12, 12, 12, 3, 1)",
				// a customer's emblem template with a logo of 1.75 a piece, twice on a shirt
				"insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, ACTIVE, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (905, 'Acme Care', 1001, 'Y', 1, 1)",
				"insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (905, 905, 'Acme Care', 1001)",
				"insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CODE, DESCRIPTION, CUSTOMER_ID, ACTIVE) values (910, 'LOGO', 'Logo shirts', 905, 'Y')",
				"insert into EMBLEMTEMPLATELINE (EMBLEMTEMPLATELINE_ID, EMBLEMTEMPLATE_ID, PRODUCT_ID, QTYPERGARMENT, DESCRIPTION, EMBLEMTYPE, PRICE) "
						+ "values (911, 910, 10, '2', 'Left chest', 1, 1.75)",
				// a flex field group of the cost center's screen with two fields, locker before badge
				"update DIALOGS set FLEXFIELDS = 'Y' where DIALOG_ID = 26",
				"insert into CHARACTERISTICSTEMPLATE (CHARACTERISTICSTEMPLATE_ID, TYPE, CODE, ACTIVE, DIALOG_ID) values (920, 2, 'WARD', 'Y', 26)",
				"insert into CHARACTERISTIC (CHARACTERISTIC_ID, CODE, ACTIVE, DATATYPE, LENGTH, DECIMALS, MANDATORY, KEEPVALUE, DIALOG_ID) "
						+ "values (921, 'BADGE', 'Y', 2, 10, 0, 'N', 'N', 26), (922, 'LOCKER', 'Y', 2, 10, 0, 'N', 'N', 26)",
				"insert into CHARACTERISTIC_DESC (CHARACTERISTIC_ID, DESCRIPTION, LANGUAGE_ID) values (921, 'Badge', 1), (922, 'Locker', 1)",
				"insert into CHARACTERISTICSTEMPLINE (CHARACTERISTICSTEMPLATE_ID, CHARACTERISTIC_ID, SEQUENCENUMBER) values (920, 921, 2), (920, 922, 1)");
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void thePurchaseRequestsOfAStockRoomShowWhatTheyRequest() throws Exception {
		FormDriver.fromMenu(server, install, "Purchasing", form -> {
			JPurchasing purchasing = DataEntryDriver.field(form, "presentation");
			FormDriver.edt(() -> purchasing.cmbStockRoom.setSelectedIndex(0));
			JABSTablePanel requests = purchasing.requestTable;
			assertEquals(1, requests.getTableModel().getRowCount());
			// the stock room, product, size and grade, the supplier and the quantity to order (the column the grid edits)
			assertEquals("CENTRAL SHIRT M NEW Weavers Ltd 12", shown(requests, 12) + " " + shown(requests, 13) + " " + shown(requests, 14) + " "
					+ shown(requests, 15) + " " + shown(requests, 2) + " " + shown(requests, 3));
		});
	}

	/** An emblem template's line shows its price in the column that the emblems grid renders as an amount. */
	@Test
	void theEmblemsOfATemplateShowTheirPriceAsAnAmount() throws Exception {
		FormDriver.fromMenu(server, install, "EmblemTemplate", form -> {
			JABSTablePanel templates = (JABSTablePanel) form;
			JDataEntryDialog dialog = modifyFirst(templates);
			JABSTablePanel emblems = DataEntryDriver.field(dialog.getPresentationObjectGeneric(), "emblemsTable");
			assertEquals("Left chest 1.75", shown(emblems, 1) + " " + shown(emblems, 4));
		});
	}

	/**
	 * The Flex Field Definition form lists the groups of a screen whose fields are flexible; in a group opened from it the
	 * first field moved down with Down is stored after the next, listed after it when the group is opened again and laid
	 * out after it on the screen, and a field added comes last.
	 */
	@Test
	void aFlexFieldMovedDownInItsGroupIsStoredAndLaidOutAfterTheNext() throws Exception {
		FormDriver.fromMenu(server, install, "FlexFieldDefinition", form -> {
			JABSTablePanel groups = DataEntryDriver.field(DataEntryDriver.field(form, "presentation"), "flexFieldGroupsTable");
			assertEquals("WARD", shown(groups, 1));
			JDataEntryDialog dialog = modifyFirst(groups);
			JABSTablePanel fields = DataEntryDriver.field(dialog.getPresentationObjectGeneric(), "flexFieldsTable");
			assertEquals("LOCKER BADGE", shown(fields, 0) + " " + StatusControlGridsTest.shown(fields, 1, 0));
			DataEntryDriver.onEdt(() -> {
				fields.getTable().setRowSelectionInterval(0, 0);
				DataEntryDriver.<AbstractButton>field(fields, "btnDown").doClick();
				return null;
			});
			assertTrue(DataEntryDriver.save(dialog));
			FormDriver.edt(() -> dialog.actionClose());
			JDataEntryDialog reopened = modifyFirst(groups);
			JABSTablePanel listed = DataEntryDriver.field(reopened.getPresentationObjectGeneric(), "flexFieldsTable");
			assertEquals("BADGE LOCKER", shown(listed, 0) + " " + StatusControlGridsTest.shown(listed, 1, 0));
			// the cost center screen lays out the group's fields in that order
			ArrayList<CharacteristicsTemplateLine> laidOut = ProxyAppServer.getInstance().getGarmentMgr().getAllFlexFieldsPerDialog("CostCenter").get(0)
					.getCharacteristicsTemplateLines();
			assertEquals("BADGE LOCKER", laidOut.get(0).getCode() + " " + laidOut.get(1).getCode());
			JDataEntryDialog added = DataEntryDriver.openAdd(listed);
			FormDriver.edt(() -> DataEntryDriver.<JTextComponent>field(added.getPresentationObjectGeneric(), "txtCode").setText("SHOE"));
			assertTrue(DataEntryDriver.save(added));
			assertTrue(DataEntryDriver.save(reopened));
			assertEquals("BADGE 1, LOCKER 2, SHOE 3", server.query("select C.CODE, L.SEQUENCENUMBER from CHARACTERISTICSTEMPLINE L, CHARACTERISTIC C "
					+ "where C.CHARACTERISTIC_ID = L.CHARACTERISTIC_ID order by L.SEQUENCENUMBER"));
		});
	}

	/** A characteristic is found by its own code and screen, as the flex field web service looks it up. */
	@Test
	void aCharacteristicIsFoundByItsCodeAndScreen() throws Exception {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CODE", SelectionCriteria.EQUAL, "BADGE", SelectionCriteria.AND);
		sc.addCondition("DIALOG_ID", SelectionCriteria.EQUAL, 26L, SelectionCriteria.AND);
		ArrayList<Characteristic> found = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Characteristic.class);
		assertEquals("1 921", found.size() + " " + found.get(0).getID());
	}

	/** Opens the grid's first record with Modify. */
	static JDataEntryDialog modifyFirst(JABSTablePanel table) throws Exception {
		return DataEntryDriver.onEdt(() -> {
			table.getTable().setRowSelectionInterval(0, 0);
			table.actionModify();
			return (JDataEntryDialog) table.getDataEntryFormIC();
		});
	}

	static String shown(JABSTablePanel grid, int column) throws Exception {
		return StatusControlGridsTest.shown(grid, 0, column);
	}

	/** A pushed line still to receive whose transfer has no delivery work order shows no delivery date in its date column. */
	@Test
	void aLineToReceiveWithoutADeliveryWorkOrderShowsNoDeliveryDate() throws Exception {
		StockTransferLine line = new StockTransferLine();
		line.setStockTransferHeader(new StockTransferHeader());
		ReceiveItemsFromSDOPushToReceiveProductsTable toReceive = DataEntryDriver.onEdt(() -> {
			ReceiveItemsFromSDOPushToReceiveProductsTable grid = new ReceiveItemsFromSDOPushToReceiveProductsTable();
			grid.populate(new ArrayList<>(java.util.List.of(line)));
			return grid;
		});
		assertEquals("", shown(toReceive, 9));
	}
}
