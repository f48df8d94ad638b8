package obvatia.forms.product;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.modify;
import static obvatia.forms.DataEntryDriver.onEdt;
import static obvatia.forms.DataEntryDriver.openAdd;
import static obvatia.forms.DataEntryDriver.refusedSave;
import static obvatia.forms.DataEntryDriver.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.PersistentObject;
import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductRanking;
import obvatia.bl.product.SupplierModel;
import obvatia.bl.scan.RepairType;
import obvatia.forms.FormDriver;
import obvatia.forms.GenericAddressPanel;
import obvatia.forms.customer.CountryComboBox;
import obvatia.forms.customer.CurrencyComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.ors.JProductLotNumber;
import obvatia.forms.ors.JProductsCleanRoom;
import obvatia.forms.ors.ProductLotNumberForm;
import obvatia.forms.scan.RepairTypeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSSearchDialog;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The forms of products and their master data (sizes, suppliers, finishing methods), each opened from its table as the
 * menu opens it, a record added in its data entry dialog against the schema in H2, found again and changed; an empty
 * mandatory field is refused as the form checks it.
 */
class ProductFormsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "productforms",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVE) values (900, 'SHIRTS', 'Y')",
				"insert into PRODUCTGROUP_DESC (PRODUCTGROUP_ID, LANGUAGE_ID, DESCRIPTION) values (900, 1, 'Shirts')");
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void productIsAddedFoundAndChanged() throws Exception {
		ProductTable table = onEdt(() -> new ProductTable(null));
		JDataEntryDialog dialog = openAdd(table);
		JProduct form = (JProduct) dialog.getPresentationObjectGeneric();
		onEdt(() -> {
			((JTextComponent) field(form, "txtDescription")).setText("Work shirt");
			((ProductGroupComboBox) field(form, "cmbProductGroup")).setSelectedItemByID(900);
			return null;
		});
		// the code is mandatory
		assertEquals(ABSResourceBundle.getBundle("Product_Res").getString("lblCode_Text"), refusedSave(dialog));
		assertEquals("0", server.query("select count(*) from PRODUCT"));
		onEdt(() -> {
			((JTextComponent) field(form, "txtCode")).setText("SH01");
			return null;
		});
		onEdt(() -> {
			((obvatia.swing.JABSOptionsComboBox) field(form, "cmbTypeOfMerchandise")).setSelectedOption(2);
			return null;
		});
		assertTrue(save(dialog));
		assertEquals("SH01 900 Work shirt", server.query("select p.CODE, p.PRODUCTGROUP_ID, d.DESCRIPTION from PRODUCT p join PRODUCT_DESC d on d.PRODUCT_ID = p.PRODUCT_ID"));
		// a garment, with its link row, which the product search offers
		assertEquals("2 SH01 SHIRTS", server.query("select p.TYPEOFMERCHANDISE, l.CODE, l.PRODUCTGROUPCODE from PRODUCT p join PRODUCT_LINK l on l.PRODUCT_LINK_ID = p.PRODUCT_ID"));
		assertEquals("SH01", onEdt(() -> ((obvatia.bl.product.Product) ((JABSProductSearchField) field(form, "srfProduct")).getPersistentObjectForCode("SH01")).getCode()));
		modify(table, "SH01", dialog, () -> ((JTextComponent) field(form, "txtDescription")).setText("Work shirt blue"));
		assertEquals("Work shirt blue", server.query("select DESCRIPTION from PRODUCT_DESC"));
	}

	@Test
	void sizeIsAddedFoundAndChanged() throws Exception {
		SizeDefinitionTable table = onEdt(() -> new SizeDefinitionTable(null));
		JDataEntryDialog dialog = openAdd(table);
		JSizeDefinition form = (JSizeDefinition) dialog.getPresentationObjectGeneric();
		assertEquals(ABSResourceBundle.getBundle("SizeType_Res").getString("lblCode"), refusedSave(dialog));
		onEdt(() -> {
			((JTextComponent) field(form, "txtCode")).setText("XL");
			((JTextComponent) field(form, "txtDescription")).setText("Extra large");
			return null;
		});
		assertTrue(save(dialog));
		assertEquals("XL Extra large", server.query("select s.CODE, d.DESCRIPTION from SIZEDEFINITION s join SIZEDEFINITION_DESC d on d.SIZEDEFINITION_ID = s.SIZEDEFINITION_ID where s.CODE = 'XL'"));
		modify(table, "XL", dialog, () -> ((JTextComponent) field(form, "txtDescription")).setText("Extra large (XL)"));
		assertEquals("Extra large (XL)", server.query("select d.DESCRIPTION from SIZEDEFINITION s join SIZEDEFINITION_DESC d on d.SIZEDEFINITION_ID = s.SIZEDEFINITION_ID where s.CODE = 'XL'"));
	}

	/** A size whose reserved-unfinished box is ticked, filling in an unfinished size, and unticked again is stored without one. */
	@Test
	void aSizeUntickedForAnUnfinishedSizeIsStoredWithoutOne() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, WIDTH, UNFINISHEDLENGTH, USEDFOREMBLEM) values (960, 'U50', '50', 'Y', 'N')");
			st.execute("insert into SIZEDEFINITION_DESC (SIZEDEFINITION_ID, LANGUAGE_ID, DESCRIPTION) values (960, 1, 'Unfinished 50')");
		}
		SizeDefinitionTable table = onEdt(() -> new SizeDefinitionTable(null));
		JDataEntryDialog dialog = openAdd(table);
		JSizeDefinition form = (JSizeDefinition) dialog.getPresentationObjectGeneric();
		onEdt(() -> {
			((JTextComponent) field(form, "txtCode")).setText("F50");
			((JTextComponent) field(form, "txtDescription")).setText("Finished 50");
			((JTextComponent) field(form, "txtWidth")).setText("50");
			((javax.swing.AbstractButton) field(form, "cbReservedUnfinished")).doClick();
			return null;
		});
		assertEquals("U50", onEdt(() -> ((obvatia.bl.product.SizeDefinition) ((JABSComboBox) field(form, "cmbUnfinishedSize")).getSelectedItem()).getCode()));
		onEdt(() -> {
			((javax.swing.AbstractButton) field(form, "cbReservedUnfinished")).doClick();
			return null;
		});
		assertTrue(save(dialog));
		assertEquals("F50 null", server.query("select CODE, UNFINISHEDSIZEDEFINITION_ID from SIZEDEFINITION where CODE = 'F50'"));
	}

	/** A supplier product whose minimum order is several boxes shows that minimum when it is opened, not one box. */
	@Test
	void aSupplierProductShowsItsMinimumOrderOfSeveralBoxes() throws Exception {
		assertEquals(12, (int) onEdt(() -> {
			JSupplierProduct form = new JSupplierProduct();
			form.setMode(2);
			obvatia.bl.product.SupplierProduct product = new obvatia.bl.product.SupplierProduct();
			product.setBoxQuantity(6);
			product.setMinOrderQty(12);
			form.setCurrentObject(product);
			return ((obvatia.swing.JABSSpinField) field(form, "spMinOrderQty")).getIntValue();
		}));
	}

	@Test
	void supplierIsAddedFoundAndChanged() throws Exception {
		SupplierTable table = onEdt(() -> new SupplierTable(null));
		JDataEntryDialog dialog = openAdd(table);
		JSupplier form = (JSupplier) dialog.getPresentationObjectGeneric();
		onEdt(() -> {
			((JTextComponent) field(form, "txtNumber")).setText("501");
			((CountryComboBox) field(form, "cmbCountry")).setSelectedItemByID(1);
			((CurrencyComboBox) field(form, "cmbCurrency")).setSelectedItemByID(1);
			return null;
		});
		assertEquals(ABSResourceBundle.getBundle("Supplier_Res").getString("lblName_Text"), refusedSave(dialog));
		onEdt(() -> {
			((JTextComponent) field(form, "txtName")).setText("Textile Works");
			return null;
		});
		assertTrue(save(dialog));
		assertEquals("501 Textile Works 1 1", server.query("select SUPPLIERNUMBER, NAME, COUNTRY_ID, CURRENCY_ID from SUPPLIER"));
		modify(table, "Textile Works", dialog, () -> ((JTextComponent) field(form, "txtName")).setText("Textile Works Ltd"));
		assertEquals("Textile Works Ltd", server.query("select NAME from SUPPLIER"));
	}

	@Test
	void finishingMethodIsAddedFoundAndChanged() throws Exception {
		FinishingMethodTable table = onEdt(() -> new FinishingMethodTable(null));
		JDataEntryDialog dialog = openAdd(table);
		JFinishingMethod form = (JFinishingMethod) dialog.getPresentationObjectGeneric();
		onEdt(() -> {
			((JTextComponent) field(form, "txtDescription")).setText("Folded");
			return null;
		});
		assertEquals(ABSResourceBundle.getBundle("FinishingMethod_Res").getString("lblCode_Text"), refusedSave(dialog));
		onEdt(() -> {
			((JTextComponent) field(form, "txtCode")).setText("FOLD");
			return null;
		});
		assertTrue(save(dialog));
		assertEquals("FOLD Folded", server.query("select f.CODE, d.DESCRIPTION from FINISHINGMETHOD f join FINISHINGMETHOD_DESC d on d.FINISHINGMETHOD_ID = f.FINISHINGMETHOD_ID"));
		modify(table, "FOLD", dialog, () -> ((JTextComponent) field(form, "txtDescription")).setText("Folded flat"));
		assertEquals("Folded flat", server.query("select DESCRIPTION from FINISHINGMETHOD_DESC"));
	}

	/**
	 * The product table lists the products that are no models with their group (ProductMgr.getAllDetailsProducts), the
	 * active ones only when its check box says so.
	 */
	@Test
	void productTableListsTheProducts() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, MODEL, ACTIVE) values (950, 'LIST01', 900, 'N', 'Y')");
			st.execute("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (950, 1, 'Apron')");
			st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, MODEL, ACTIVE) values (951, 'LIST02', 900, 'Y', 'Y')");
			st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, MODEL, ACTIVE) values (952, 'LIST03', 900, 'N', 'N')");
		}
		try {
			ProductTable table = onEdt(() -> new ProductTable(null));
			// as the table loads its rows when it is shown
			onEdt(() -> {
				table.actionsAfterShowColumns();
				return null;
			});
			// code, description, group, packing sequence, pack, active
			assertEquals("LIST01 Apron Shirts 0 false true , LIST03 null Shirts 0 false false , ", rows(table));
			onEdt(() -> {
				table.cbOnlyShowActive.doClick();
				return null;
			});
			assertEquals("LIST01 Apron Shirts 0 false true , ", rows(table));
		} finally {
			// the other tests count the products
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from PRODUCT_DESC where PRODUCT_ID = 950");
				st.execute("delete from PRODUCT where PRODUCT_ID in (950, 951, 952)");
			}
		}
	}

	/**
	 * The supplier product range, from its menu item, lists the models of the supplier chosen (the load button, then the
	 * table's active check box), with the supplier's number and name, though the models table declines the refresh action.
	 */
	@Test
	void supplierModelsOfASupplierAreListedFromTheMenuItem() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into SUPPLIER (SUPPLIER_ID, NAME, SUPPLIERNUMBER, FINEXPORT, CURRENCY_ID, COUNTRY_ID) values (960, 'Weavers', 96, 'N', 1, 1)");
			st.execute("insert into SUPPLIERMODEL (SUPPLIERMODEL_ID, CODE, DESCRIPTION, SUPPLIER_ID, DATEACTIVE) values (960, 'TUNIC', 'Tunic', 960, DATE '2020-01-01')");
			st.execute("insert into SUPPLIERMODEL (SUPPLIERMODEL_ID, CODE, DESCRIPTION, SUPPLIER_ID, DATEACTIVE) values (961, 'APRON', 'Apron', 960, DATE '2090-01-01')");
			st.execute("insert into SUPPLIERMODEL (SUPPLIERMODEL_ID, CODE, DESCRIPTION, DATEACTIVE) values (962, 'SMOCK', 'Smock', DATE '2020-01-01')");
		}
		try {
			FormDriver.fromMenu(server, install, "SupplierProductRange", menuForm -> {
				JSupplierProductRange form = ((SupplierProductRangeForm) menuForm).presentation;
				SupplierModelsTable table = form.supplierModelsTable;
				assertEquals("APRON 96 Weavers, TUNIC 96 Weavers, ", onEdt(() -> {
					((JABSComboBox) field(form, "cmbSupplier")).setSelectedItemByID(960);
					((javax.swing.AbstractButton) field(form, "cbAllSupplierProducts")).doClick();
					((javax.swing.AbstractButton) field(form, "btnLoadGrid")).doClick();
					return models(table);
				}));
				onEdt(() -> {
					table.cbOnlyShowActive.doClick();
					return null;
				});
				assertEquals("TUNIC 96 Weavers, ", onEdt(() -> models(table)));
			});
		} finally {
			// the other tests count the suppliers
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from SUPPLIERMODEL where SUPPLIERMODEL_ID in (960, 961, 962)");
				st.execute("delete from SUPPLIER where SUPPLIER_ID = 960");
			}
		}
	}

	/** @return the models listed in the table, each with its supplier's number and name, each followed by a comma */
	private static String models(SupplierModelsTable table) {
		StringBuilder models = new StringBuilder();
		for (Object o : table.getTableModel().getDataArray()) {
			SupplierModel model = (SupplierModel) o;
			models.append(model.getCode()).append(' ').append(model.getSupplier().getSupplierNumber()).append(' ').append(model.getSupplier().getName()).append(", ");
		}
		return models.toString();
	}

	/** @return the rows of the product table as they are shown, each column followed by a blank, each row by a comma */
	private static String rows(ProductTable table) throws Exception {
		return onEdt(() -> {
			StringBuilder rows = new StringBuilder();
			for (int i = 0; i < table.getTable().getRowCount(); i++) {
				for (int c = 0; c < table.getTable().getColumnCount(); c++)
					rows.append(String.valueOf(table.getTable().getValueAt(i, c)).trim()).append(' ');
				rows.append(", ");
			}
			return rows.toString();
		});
	}

	/**
	 * The lot numbers form lists the lots received of the product chosen, and finds its print configurations under the
	 * code of its dialog.
	 */
	@Test
	void lotNumbersOfAProductAreListed() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into PRODUCT (PRODUCT_ID, CODE, SHORTDESCRIPTION) values (900, 'LOT01', 'Gown')");
			st.execute("insert into RECEIVEINSTOCKHISTORY (RECEIVEINSTOCKHISTORY_ID, PROCESSBUSINESSUNIT_ID, QUANTITY, PRODUCT_LINK_ID, "
					+ "SIZEDEFINITION_LINK_ID, LOTNUMBER) values (900, 1, 3, 900, 1, 'L-7')");
		}
		try {
			ProductLotNumberForm form = onEdt(() -> new ProductLotNumberForm(null));
			assertEquals("ProductLotNumber", form.getFormName());
			JProductLotNumber lots = field(form, "presentation");
			JABSTablePanel table = field(lots, "productLotNumbersTable");
			onEdt(() -> {
				((JABSProductSearchField) field(lots, "srfProduct")).setPersistentObject(new Product(900));
				table.populate();
				return null;
			});
			assertEquals("LOT01 Gown L-7", onEdt(() -> table.getTableModel().getValueAt(0, 0) + " " + table.getTableModel().getValueAt(0, 1)
					+ " " + table.getTableModel().getValueAt(0, 3)));
		} finally {
			// the other tests count the products
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from RECEIVEINSTOCKHISTORY");
				st.execute("delete from PRODUCT where PRODUCT_ID = 900");
			}
		}
	}

	/**
	 * The repair type combos of a modification group (its form builds them with the variable services module: LOG of
	 * category 1, COG of category 2) list the repair types of their category.
	 */
	@Test
	void modificationGroupsRepairTypeCombosListTheirCategory() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into REPAIRTYPE (REPAIRTYPE_ID, CODE, ACTIVE, AUTOADDONREPAIRSCAN, CATEGORY) values (900, 'HEM', 'Y', 'N', 1)");
			st.execute("insert into REPAIRTYPE (REPAIRTYPE_ID, CODE, ACTIVE, AUTOADDONREPAIRSCAN, CATEGORY) values (901, 'DYE', 'Y', 'N', 2)");
		}
		assertEquals("1: HEM 2: DYE ", onEdt(() -> {
			StringBuilder codes = new StringBuilder();
			for (int category = 1; category <= 2; category++) {
				JABSComboBox combo = RepairTypeComboBox.createComboBox(category);
				codes.append(category).append(':');
				for (int i = 0; i < combo.getItemCount(); i++)
					if (combo.getItemAt(i) instanceof RepairType)
						codes.append(' ').append(((RepairType) combo.getItemAt(i)).getCode());
				codes.append(' ');
			}
			return codes.toString();
		}));
	}

	/** The activities, which the product groups and a business unit's lost business need, are entered from their menu item. */
	@Test
	void activityIsEnteredFromItsMenuItemAndFoundAgain() throws Exception {
		FormDriver.fromMenu(server, install, "Activity", menuForm -> {
			ActivityTable table = (ActivityTable) menuForm;
			JDataEntryDialog dialog = openAdd(table);
			JActivity form = (JActivity) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				((JTextComponent) field(form, "txtCode")).setText("LINEN");
				((JTextComponent) field(form, "txtDescription")).setText("Flat linen");
				return null;
			});
			assertTrue(save(dialog));
			assertEquals("LINEN Flat linen", server.query("select a.CODE, d.DESCRIPTION from ACTIVITY a join ACTIVITY_DESC d on d.ACTIVITY_ID = a.ACTIVITY_ID where a.CODE = 'LINEN'"));
			reopen(table, "LINEN");
			assertEquals("Flat linen", text(form, "txtDescription"));
		});
	}

	/** The subcontractors' menu item: the address typed on Add is shown again on Modify. */
	@Test
	void subcontractorShowsItsAddressOnModify() throws Exception {
		FormDriver.fromMenu(server, install, "Subcontractor", menuForm -> {
			SubcontractorTable table = (SubcontractorTable) menuForm;
			JDataEntryDialog dialog = openAdd(table);
			JSubcontractor form = (JSubcontractor) dialog.getPresentationObjectGeneric();
			GenericAddressPanel address = field(form, "addressPanel");
			onEdt(() -> {
				((JABSNumberTextField) field(form, "txtNumber")).setValue(31);
				((JTextComponent) field(form, "txtName")).setText("Steam Co");
				((JABSComboBox) field(form, "cmbCountry")).setSelectedItemByID(1);
				address.txtAddress1.setText("Dock road 2");
				address.txtZipCode.setText("2000 BB");
				address.txtCity.setText("Port city");
				return null;
			});
			assertTrue(save(dialog));
			String[] shown = new String[1];
			modify(table, "Steam Co", dialog, () -> shown[0] = address.txtAddress1.getText() + ", " + address.txtZipCode.getText() + " " + address.txtCity.getText());
			assertEquals("Dock road 2, 2000 BB Port city", shown[0]);
		});
	}

	/** The product groups, which the purchase amount reports choose from, are entered from their menu item. */
	@Test
	void productGroupIsEnteredFromItsMenuItemAndFoundAgain() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into ACTIVITY (ACTIVITY_ID, CODE, ACTIVE) values (910, 'WASH', 'Y')");
			st.execute("insert into PLANTDEPARTMENT (PLANTDEPARTMENT_ID, PLANT_ID, CODE, DESCRIPTION) values (910, 1, 'FLAT', 'Flat work')");
			// the tax groups of the first country that defines tax
			st.execute("update COUNTRY set DEFINETAX = 'Y' where COUNTRY_ID = 1");
			st.execute("insert into TAXGROUP (TAXGROUP_ID, CODE, DESCRIPTION, COUNTRY_ID, TAXRATE, ACTIVE) values (910, 'HIGH', 'High rate', 1, 21, 'Y')");
		}
		FormDriver.fromMenu(server, install, "ProductGroup", menuForm -> {
			ProductGroupTable table = (ProductGroupTable) menuForm;
			JDataEntryDialog dialog = openAdd(table);
			JProductGroup form = (JProductGroup) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				((JTextComponent) field(form, "txtCode")).setText("TOWELS");
				((JTextComponent) field(form, "txtDescription")).setText("Towels");
				((JABSComboBox) field(form, "cmbActivity")).setSelectedItemByID(910);
				((JABSComboBox) field(form, "cmbPlantDepartment")).setSelectedItemByID(910);
				((JABSComboBox) field(form, "cmbTaxGroup")).setSelectedItemByID(910);
				return null;
			});
			assertTrue(save(dialog));
			assertEquals("TOWELS Towels 910", server.query("select p.CODE, d.DESCRIPTION, p.ACTIVITY_ID from PRODUCTGROUP p "
					+ "join PRODUCTGROUP_DESC d on d.PRODUCTGROUP_ID = p.PRODUCTGROUP_ID where p.CODE = 'TOWELS'"));
			reopen(table, "TOWELS");
			assertEquals("Towels", text(form, "txtDescription"));
		});
	}

	/** The catalogues have a table of their own (CatalogueTable), opened by their menu item. */
	@Test
	void catalogueIsEnteredFromItsMenuItemAndFoundAgain() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into CATALOGUETYPE (CATALOGUETYPE_ID, CODE, ACTIVE) values (920, 'SEASON', 'Y')");
		}
		FormDriver.fromMenu(server, install, "Catalogue", menuForm -> {
			CatalogueTable table = (CatalogueTable) menuForm;
			JDataEntryDialog dialog = openAdd(table);
			JCatalogue form = (JCatalogue) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				((JTextComponent) field(form, "txtCode")).setText("SUMMER");
				((JTextComponent) field(form, "txtDescription")).setText("Summer range");
				((JABSComboBox) field(form, "cmbCatalogueType")).setSelectedItemByID(920);
				((JABSDateField) field(form, "dfStartDate")).setDate(java.sql.Date.valueOf("2024-05-01"));
				return null;
			});
			assertTrue(save(dialog));
			assertEquals("SUMMER Summer range 920 2024-05-01", server.query("select c.CODE, d.DESCRIPTION, c.CATALOGUETYPE_ID, TO_CHAR(c.STARTDATE, 'YYYY-MM-DD') from CATALOGUE c "
					+ "join CATALOGUE_DESC d on d.CATALOGUE_ID = c.CATALOGUE_ID where c.CODE = 'SUMMER'"));
			reopen(table, "SUMMER");
			assertEquals("Summer range", text(form, "txtDescription"));
			assertEquals(920L, onEdt(() -> ((PersistentObject) ((JABSComboBox) field(form, "cmbCatalogueType")).getSelectedItem()).getID()));
		});
	}

	/** A product's catalogues are chosen in the catalogues tab of its form (ProductCatalogueTable), opened by the menu item Product. */
	@Test
	void aProductIsPutInACatalogueInItsCataloguesTab() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into CATALOGUE (CATALOGUE_ID, CODE, STARTDATE, ENDDATE) values (930, 'WINTER', DATE '2024-10-01', DATE '2025-03-31')");
			st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, MODEL, ACTIVE) values (930, 'CAT01', 900, 'N', 'Y')");
			st.execute("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (930, 1, 'Jacket')");
		}
		try {
			Product jacket = ProxyAppServer.getInstance().getProductMgr().genericLoad(930, Product.class);
			FormDriver.fromMenu(server, install, "Product", menuForm -> {
				JProduct product = field(menuForm, "jProduct");
				onEdt(() -> {
					((JABSProductSearchField) field(product, "srfProduct")).setPersistentObject(jacket);
					((ProductForm) menuForm).actionModify();
					return null;
				});
				ProductCatalogueTable catalogues = field(product, "productCatalogueTable");
				JDataEntryDialog dialog = openAdd(catalogues);
				onEdt(() -> {
					((JABSComboBox) field(dialog.getPresentationObjectGeneric(), "cmbCatalogue")).setSelectedItemByID(930);
					return null;
				});
				assertTrue(save(dialog));
				assertEquals("930 930", server.query("select PRODUCT_ID, CATALOGUE_ID from PRODUCTCATALOGUE"));
				assertEquals("WINTER 2025-03-31", onEdt(() -> {
					catalogues.populate();
					return catalogues.getTableModel().getValueAt(0, 0) + " " + catalogues.getTableModel().getValueAt(0, 4);
				}));
			});
		} finally {
			// the other tests count the products
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from PRODUCTCATALOGUE");
				st.execute("delete from PRODUCT_DESC where PRODUCT_ID = 930");
				st.execute("delete from PRODUCT where PRODUCT_ID = 930");
			}
		}
	}

	/**
	 * A washing process picked in the washing processes tab of a product opened with Modify (menu item Product) is stored
	 * and listed when the product is opened again; one taken out there is deleted.
	 */
	@Test
	void aProductsWashingProcessesPickedInItsTabAreStoredAndListedAgain() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into WASHINGPROCESS (WASHINGPROCESS_ID, CODE) values (937, 'W40'), (938, 'W60')");
			st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, MODEL, ACTIVE, WASHINGPROCESS_ID) values (937, 'WP01', 900, 'N', 'Y', 937)");
			st.execute("insert into PRODUCTWASHINGPROCESS (PRODUCT_ID, WASHINGPROCESS_ID) values (937, 937)");
		}
		try {
			Product towel = ProxyAppServer.getInstance().getProductMgr().genericLoad(937, Product.class);
			FormDriver.fromMenu(server, install, "Product", menuForm -> {
				JProduct product = field(menuForm, "jProduct");
				ProductWashingProcessTable processes = field(product, "productWashingProcessTable");
				java.util.function.Supplier<String> open = () -> {
					((ProductForm) menuForm).actionCancel();
					((JABSProductSearchField) field(product, "srfProduct")).setPersistentObject(towel);
					((ProductForm) menuForm).actionModify();
					ArrayList<Long> ids = new ArrayList<Long>();
					for (int row = 0; row < processes.getTableModel().getRowCount(); row++)
						ids.add(((PersistentObject) processes.getTableModel().getObjectAt(row)).getID());
					return ids.toString();
				};
				assertEquals("[937]", onEdt(open));
				for (boolean add : new boolean[] { true, false }) {
					onEdt(() -> {
						processes.actionAdd();
						obvatia.swing.JABSAvailableOptions chooser = field(processes, "dataEntryDialogSC");
						obvatia.swing.table.IABSTableModel items = add ? chooser.getTableModelAvailable() : chooser.getTableModelSelected();
						for (int row = 0; row < items.getRowCount(); row++)
							if (((PersistentObject) items.getObjectAt(row)).getID() == 938)
								((javax.swing.JTable) field(chooser, add ? "table" : "table1")).setRowSelectionInterval(row, row);
						((javax.swing.AbstractButton) field(chooser, add ? "btnMoveOne" : "btnDeselectOne")).doClick();
						((javax.swing.AbstractButton) field(chooser, "btnSave")).doClick();
						return null;
					});
					// stored with the choice, the form has nothing left to save
					assertEquals(false, onEdt(product::isSomethingChanged));
					assertEquals(add ? "937, 938" : "937", server.query("select WASHINGPROCESS_ID from PRODUCTWASHINGPROCESS where PRODUCT_ID = 937 order by 1"));
					assertEquals(add ? "[937, 938]" : "[937]", onEdt(open));
				}
			});
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from PRODUCTWASHINGPROCESS where PRODUCT_ID = 937");
				st.execute("delete from PRODUCT where PRODUCT_ID = 937");
				st.execute("delete from WASHINGPROCESS where WASHINGPROCESS_ID in (937, 938)");
			}
		}
	}

	/**
	 * The customers whose orders the current business unit imports are listed by their menu item
	 * (BusinessUnitOrderingCustomersTable) and entered with their contact persons.
	 */
	@Test
	void orderingCustomerOfTheBusinessUnitIsEnteredFromItsMenuItemAndFoundAgain() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, ACTIVE, DATEINACTIVE, DEFAULTBUSINESSUNIT_ID) values (940, 'Hospital East', 4712, 'Y', DATE '2099-12-31', 1)");
			st.execute("insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, CONTACTPERSONNUMBER, NAME, EMAIL, INVOICECONTACTPERSON, ACTIVE) values (940, 940, 1, 'Ann Clerk', 'ann@east.example', 'N', 'Y')");
		}
		Customer customer = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(940, Customer.class);
		FormDriver.fromMenu(server, install, "BusinessUnitOrderingCustomers", menuForm -> {
			BusinessUnitOrderingCustomersTable table = (BusinessUnitOrderingCustomersTable) menuForm;
			JDataEntryDialog dialog = openAdd(table);
			JBusinessUnitOrderingCustomers form = (JBusinessUnitOrderingCustomers) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				((JABSCustomerSearchField) field(form, "srfCustomer")).returnToField(customer);
				((JABSComboBox) field(form, "cmbContactPersonWithoutErr")).setSelectedItemByID(940);
				((JABSComboBox) field(form, "cmbContactPersonWithErr")).setSelectedItemByID(940);
				((JTextComponent) field(form, "txtImportFile")).setText("EAST*.csv");
				return null;
			});
			assertTrue(save(dialog));
			assertEquals("1 940 940 940 EAST*.csv", server.query("select BUSINESSUNIT_ID, CUSTOMER_ID, OKCONTACTPERSON_ID, FAILCONTACTPERSON_ID, IMPORTFILENAME from BUORDERINGCUSTOMER"));
			reopen(table, "4712 Hospital East");
			assertEquals("ann@east.example EAST*.csv", text(form, "txtEmailOK") + " " + text(form, "txtImportFile"));
		});
	}

	/**
	 * The conversions of old items into new ones are listed by their menu item with their products, sizes and product
	 * groups, and one is added in its dialog, the sizes offered being those of the product chosen.
	 */
	@Test
	void conversionIsListedAndAddedFromItsMenuItem() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, MODEL, ACTIVE) values (960, 'OLD01', 900, 'N', 'Y')");
			st.execute("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (960, 1, 'Old shirt')");
			st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, MODEL, ACTIVE) values (961, 'NEW01', 900, 'N', 'Y')");
			st.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (960, 'M', 'N', 'N')");
			st.execute("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (960, 960, 1)");
			st.execute("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (961, 960, 1)");
			st.execute("insert into OLDITEMTONEWITEM (OLDITEMTONEWITEM_ID, OLDPRODUCT_ID, OLDSIZEDEFINITION_ID, NEWPRODUCT_ID, NEWSIZEDEFINITION_ID) "
					+ "values (960, 960, 960, 961, 960)");
		}
		try {
			Product oldShirt = ProxyAppServer.getInstance().getProductMgr().genericLoad(960, Product.class);
			Product newShirt = ProxyAppServer.getInstance().getProductMgr().genericLoad(961, Product.class);
			FormDriver.fromMenu(server, install, "OldItemToNewItem", menuForm -> {
				OldItemToNewItemTable table = (OldItemToNewItemTable) menuForm;
				// old product code and description, old size, new product code, old product group code and description
				assertEquals("OLD01 Old shirt M NEW01 SHIRTS Shirts", onEdt(() -> {
					StringBuilder row = new StringBuilder();
					for (int col : new int[] { 0, 1, 2, 6, 12, 13 })
						row.append(col == 0 ? "" : " ").append(table.getTableModel().getValueAt(0, col));
					return row.toString();
				}));
				JDataEntryDialog dialog = openAdd(table);
				JOldItemToNewItem form = (JOldItemToNewItem) dialog.getPresentationObjectGeneric();
				onEdt(() -> {
					form.srfOldProduct.returnToField(newShirt);
					form.cmbOldSize.setSelectedItemByID(960);
					form.srfNewProduct.returnToField(oldShirt);
					form.cmbNewSize.setSelectedItemByID(960);
					return null;
				});
				assertTrue(save(dialog));
				assertEquals("961 960 960 960", server.query("select OLDPRODUCT_ID, OLDSIZEDEFINITION_ID, NEWPRODUCT_ID, NEWSIZEDEFINITION_ID "
						+ "from OLDITEMTONEWITEM where OLDITEMTONEWITEM_ID <> 960"));
			});
		} finally {
			// the other tests count the products
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from OLDITEMTONEWITEM");
				st.execute("delete from PRODUCTSIZE where PRODUCT_ID in (960, 961)");
				st.execute("delete from SIZEDEFINITION where SIZEDEFINITION_ID = 960");
				st.execute("delete from PRODUCT_DESC where PRODUCT_ID = 960");
				st.execute("delete from PRODUCT where PRODUCT_ID in (960, 961)");
			}
		}
	}

	/**
	 * The treatment types of a business unit are listed by their menu item once the unit is chosen, and moved in their
	 * sequence: saved, the one moved up comes first and each keeps its register-by-default flag.
	 */
	@Test
	void treatmentTypesOfABusinessUnitAreListedAndMovedFromTheirMenuItem() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into TREATMENTTYPE (TREATMENTTYPE_ID, CODE, REGISTERBYDEFAULT, ACTIVE) values (970, 'STER', 'Y', 'Y')");
			st.execute("insert into TREATMENTTYPE_DESC (TREATMENTTYPE_ID, LANGUAGE_ID, DESCRIPTION) values (970, 1, 'Sterilize')");
			st.execute("insert into TREATMENTTYPE (TREATMENTTYPE_ID, CODE, REGISTERBYDEFAULT, ACTIVE) values (971, 'MEND', 'N', 'Y')");
			st.execute("insert into TREATMENTTYPEPERBU (TREATMENTTYPEPERBU_ID, SEQUENCENUMBER, BUSINESSUNIT_ID, REGISTERBYDEFAULT, TREATMENTTYPE_ID) "
					+ "values (970, 1, 1, 'Y', 970)");
			st.execute("insert into TREATMENTTYPEPERBU (TREATMENTTYPEPERBU_ID, SEQUENCENUMBER, BUSINESSUNIT_ID, REGISTERBYDEFAULT, TREATMENTTYPE_ID) "
					+ "values (971, 2, 1, 'N', 971)");
		}
		FormDriver.fromMenu(server, install, "TreatmentTypesPerBU", menuForm -> {
			TreatmentTypesPerBUTable table = (TreatmentTypesPerBUTable) menuForm;
			assertEquals("STER Sterilize true MEND null false", onEdt(() -> {
				table.cmbBusinessUnit.setSelectedItemByID(1);
				StringBuilder rows = new StringBuilder();
				for (int i = 0; i < table.getTableModel().getRowCount(); i++)
					for (int c = 0; c < 3; c++)
						rows.append(rows.length() == 0 ? "" : " ").append(table.getTableModel().getValueAt(i, c));
				return rows.toString();
			}));
			onEdt(() -> {
				table.getTable().setRowSelectionInterval(1, 1);
				((javax.swing.AbstractButton) field(table, "btnUp")).doClick();
				((javax.swing.AbstractButton) field(table, "btnSave")).doClick();
				return null;
			});
			assertEquals("971 1 N, 970 2 Y", server.query("select TREATMENTTYPE_ID, SEQUENCENUMBER, REGISTERBYDEFAULT from TREATMENTTYPEPERBU order by SEQUENCENUMBER"));
		});
	}

	/**
	 * The product form (menu item Product) stores what its fields offer: the tax group of each country that defines tax,
	 * chosen in the tax group field's grid, the EAN number, the emblem specification, the packing type, the modification
	 * groups and the sort group; opened again it shows them.
	 */
	@Test
	void aProductsTaxGroupEanEmblemPackingTypeAndGroupsAreStoredAndShownAgain() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("update COUNTRY set DEFINETAX = 'Y' where COUNTRY_ID = 1");
			st.execute("insert into TAXGROUP (TAXGROUP_ID, CODE, DESCRIPTION, COUNTRY_ID, ACTIVE) values (935, 'HIGH', 'High rate', 1, 'Y')");
			st.execute("insert into MODIFICATIONGROUP (MODIFICATIONGROUP_ID, CODE) values (935, 'HEM')");
			st.execute("insert into PRODUCTSORTGROUP (PRODUCTSORTGROUP_ID, CODE, DESCRIPTION) values (935, 'TOPS', 'Tops')");
			st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, MODEL, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (935, 'EMB01', 900, 'N', 'Y', 1, CURRENT_TIMESTAMP)");
			st.execute("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (935, 1, 'Name emblem')");
		}
		try {
			Product emblem = ProxyAppServer.getInstance().getProductMgr().genericLoad(935, Product.class);
			FormDriver.fromMenu(server, install, "Product", menuForm -> {
				JProduct product = field(menuForm, "jProduct");
				ProductTaxGroupField taxGroupField = field(product, "taxGroupField");
				onEdt(() -> {
					((JABSProductSearchField) field(product, "srfProduct")).setPersistentObject(emblem);
					((ProductForm) menuForm).actionModify();
					return null;
				});
				// the field's grid holds a row for the country that defines tax, in which its tax group is chosen
				javax.swing.SwingUtilities.invokeLater(() -> {
					taxGroupField.taxGroupChildTable.getTable().setRowSelectionInterval(0, 0);
					taxGroupField.taxGroupChildTable.actionModify();
				});
				obvatia.forms.billing.JABSTaxGroupChooser chooser = null;
				for (int i = 0; i < 100 && chooser == null; i++) {
					Thread.sleep(100);
					for (java.awt.Window w : java.awt.Window.getWindows())
						if (w instanceof obvatia.forms.billing.JABSTaxGroupChooser && w.isShowing())
							chooser = (obvatia.forms.billing.JABSTaxGroupChooser) w;
				}
				assertTrue(chooser != null, "the tax group field's grid opened no chooser");
				obvatia.forms.billing.JABSTaxGroupChooser shown = chooser;
				javax.swing.SwingUtilities.invokeAndWait(() -> {
					javax.swing.JList<?> list = field(shown, "list");
					for (int i = 0; i < list.getModel().getSize(); i++)
						if (((PersistentObject) list.getModel().getElementAt(i)).getID() == 935)
							list.setSelectedIndex(i);
					shown.actionOk();
				});
				onEdt(() -> {
					((JEANProductNumberField) field(product, "eanField")).setValue(37);
					EmblemSpecificationField emblemField = field(product, "emblemField");
					emblemField.btnEmblemType.setSelectedValue(2);
					((obvatia.swing.ABSRBBtnGroup) field(product, "rbPackingType")).setSelectedValue(2);
					((JABSComboBox[]) field(product, "cmbModificationGroup"))[0].setSelectedItemByID(935);
					((JABSComboBox) field(product, "cmbProductSortGroup")).setSelectedItemByID(935);
					return null;
				});
				assertTrue(onEdt(((ProductForm) menuForm)::actionSave));
				assertEquals("1 935", server.query("select COUNTRY_ID, TAXGROUP_ID from PRODUCTTAX where PRODUCT_ID = 935"));
				assertEquals("37 2 935", server.query("select EANNUMBER, PACKINGPRODUCTTYPE, PRODUCTSORTGROUP_ID from PRODUCT where PRODUCT_ID = 935"));
				assertEquals("2", server.query("select EMBLEMTYPE from EMBLEMPRODUCT where EMBLEMPRODUCT_ID = 935"));
				assertEquals("935 1", server.query("select MODIFICATIONGROUP_ID, SEQUENCENUMBER from PRODUCTMODIFICATIONGROUP where PRODUCT_ID = 935"));
				assertEquals("HIGH|High rate 0037 " + ABSResourceBundle.getBundle("Product_Res").getString("rbName") + " 2 935 935", onEdt(() -> {
					((JABSProductSearchField) field(product, "srfProduct")).setPersistentObject(emblem);
					((ProductForm) menuForm).actionModify();
					return taxGroupField.getText() + " " + ((JEANProductNumberField) field(product, "eanField")).getText() + " "
							+ ((EmblemSpecificationField) field(product, "emblemField")).getText().trim() + " "
							+ ((obvatia.swing.ABSRBBtnGroup) field(product, "rbPackingType")).getSelectedValue() + " "
							+ ((PersistentObject) ((JABSComboBox[]) field(product, "cmbModificationGroup"))[0].getSelectedItem()).getID() + " "
							+ ((PersistentObject) ((JABSComboBox) field(product, "cmbProductSortGroup")).getSelectedItem()).getID();
				}));
			});
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("update COUNTRY set DEFINETAX = 'N' where COUNTRY_ID = 1");
				for (String table : new String[] { "PRODUCTTAX", "PRODUCTMODIFICATIONGROUP", "PRODUCT_DESC", "PRODUCT" })
					st.execute("delete from " + table + " where PRODUCT_ID = 935");
				st.execute("delete from EMBLEMPRODUCT where EMBLEMPRODUCT_ID = 935");
			}
		}
	}

	/**
	 * A product's OR pack settings (the product form's sterile flag and expiration code with the ORS module) are stored
	 * with the product, as the form stores it, and loaded with it, as the form and the pack contents read them.
	 */
	@Test
	void aProductKeepsItsORPackSettings() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into EXPIRATIONCODE (EXPIRATIONCODE_ID, CODE, DAYSSTERILE, DAYSSTOCK) values (936, 'E30', 30, 60)");
			st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, MODEL, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (936, 'ORP01', 900, 'N', 'Y', 1, CURRENT_TIMESTAMP)");
		}
		try {
			obvatia.bl.product.IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
			Product pack = mgr.genericLoad(936, Product.class);
			obvatia.bl.ors.ProductORPack orPack = new obvatia.bl.ors.ProductORPack(936);
			orPack.setSterile(1);
			obvatia.bl.ors.ExpirationCode code = new obvatia.bl.ors.ExpirationCode();
			code.setID(936);
			orPack.setExpirationCode(code);
			pack.setProductORPack(orPack);
			mgr.genericUpdate(pack);
			pack = mgr.genericLoad(936, Product.class);
			assertEquals("1 E30", pack.getProductORPack().getSterile() + " " + pack.getProductORPack().getExpirationCode().getCode());
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from PRODUCTORPACK where PRODUCT_ID = 936");
				st.execute("delete from PRODUCT where PRODUCT_ID = 936");
				st.execute("delete from EXPIRATIONCODE where EXPIRATIONCODE_ID = 936");
			}
		}
	}

	/**
	 * A treatment type entered from its menu item (TreatmentTypeTable) keeps the characteristics template chosen in its
	 * form, among the active templates that are no flex field group, its description and cool down time, and shows them again,
	 * the description also as its sort code (read only), as the scans read a treatment type's sort code.
	 */
	@Test
	void aTreatmentTypeKeepsItsCharacteristicsTemplate() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into CHARACTERISTICSTEMPLATE (CHARACTERISTICSTEMPLATE_ID, CODE, ACTIVE) values (975, 'STERCHK', 'Y')");
		}
		FormDriver.fromMenu(server, install, "TreatmentType", menuForm -> {
			TreatmentTypeTable table = (TreatmentTypeTable) menuForm;
			JDataEntryDialog dialog = openAdd(table);
			JTreatmentType form = (JTreatmentType) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				((JTextComponent) field(form, "txtCode")).setText("WASH60");
				((JABSComboBox) field(form, "cmbCharacteristicsTemplate")).setSelectedItemByID(975);
				((JTextComponent) field(form, "txtDescription")).setText("Wash at 60");
				((obvatia.swing.JABSSpinField) field(form, "spCooldowntime")).setIntValue(15);
				return null;
			});
			assertTrue(save(dialog));
			assertEquals("975", server.query("select CHARACTERISTICSTEMPLATE_ID from TREATMENTTYPE where CODE = 'WASH60'"));
			JDataEntryDialog again = reopen(table, "WASH60");
			JTreatmentType shown = (JTreatmentType) again.getPresentationObjectGeneric();
			assertEquals("975 Wash at 60 15 Wash at 60 false", onEdt(() -> ((PersistentObject) ((JABSComboBox) field(shown, "cmbCharacteristicsTemplate")).getSelectedItem()).getID()
					+ " " + ((JTextComponent) field(shown, "txtDescription")).getText() + " " + ((obvatia.swing.JABSSpinField) field(shown, "spCooldowntime")).getIntValue()
					+ " " + ((JTextComponent) field(shown, "txtSortcode")).getText() + " " + ((JTextComponent) field(shown, "txtSortcode")).isEditable()));
		});
	}

	/**
	 * A size type (menu item SizeType) holds its sizes in a tab: chosen in its dialog among the size definitions, they
	 * are stored in their sequence and shown again, with its description.
	 */
	@Test
	void aSizeTypeKeepsTheSizesChosenInItsSizesTab() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (985, 'L52', 'N', 'N')");
		}
		FormDriver.fromMenu(server, install, "SizeType", menuForm -> {
			SizeTypeTable table = (SizeTypeTable) menuForm;
			JDataEntryDialog dialog = openAdd(table);
			JSizeType form = (JSizeType) dialog.getPresentationObjectGeneric();
			SizeTypeSizeDefinitionTable sizes = field(form, "sizeDefinitionTable");
			onEdt(() -> {
				((JTextComponent) field(form, "txtCode")).setText("JACKETS");
				((JTextComponent) field(form, "txtDescription")).setText("Jackets");
				sizes.actionAdd();
				obvatia.swing.JABSAvailableOptions choose = (obvatia.swing.JABSAvailableOptions) sizes.getDataEntryFormIC();
				javax.swing.JTable available = field(choose, "table");
				for (int row = 0; row < available.getRowCount(); row++)
					if ("L52".equals(String.valueOf(available.getValueAt(row, 0))))
						available.setRowSelectionInterval(row, row);
				((javax.swing.AbstractButton) field(choose, "btnMoveOne")).doClick();
				((javax.swing.AbstractButton) field(choose, "btnSave")).doClick();
				return null;
			});
			assertTrue(save(dialog));
			assertEquals("985 1", server.query("select S.SIZEDEFINITION_ID, S.SEQUENCENUMBER from SIZESPERSIZETYPE S join SIZETYPE T on T.SIZETYPE_ID = S.SIZETYPE_ID where T.CODE = 'JACKETS'"));
			JDataEntryDialog again = reopen(table, "JACKETS");
			SizeTypeSizeDefinitionTable shown = field(again.getPresentationObjectGeneric(), "sizeDefinitionTable");
			assertEquals("L52 1 Jackets", onEdt(() -> shown.getTableModel().getValueAt(0, 0) + " " + shown.getTableModel().getRowCount() + " "
					+ ((JTextComponent) field(again.getPresentationObjectGeneric(), "txtDescription")).getText()));
		});
	}

	/** A color's repair address and a washing process' sort address, kept per plant, are shown again on reopening from their menu items. */
	@Test
	void aColorAndAWashingProcessKeepTheirAddressInThePlant() throws Exception {
		for (String[] c : new String[][] { { "Color", "txtRepairAddress", "NAVY" }, { "WashingProcess", "txtSortAddress", "HOT" } })
			FormDriver.fromMenu(server, install, c[0], menuForm -> {
				JABSTablePanel table = (JABSTablePanel) menuForm;
				JDataEntryDialog dialog = openAdd(table);
				onEdt(() -> {
					((JTextComponent) field(dialog.getPresentationObjectGeneric(), "txtCode")).setText(c[2]);
					((JTextComponent) field(dialog.getPresentationObjectGeneric(), c[1])).setText("R12");
					return null;
				});
				assertTrue(save(dialog));
				JDataEntryDialog again = reopen(table, c[2]);
				assertEquals("R12", onEdt(() -> ((JTextComponent) field(again.getPresentationObjectGeneric(), c[1])).getText()));
			});
		assertEquals("1 R12 1 R12", server.query("select (select PLANT_ID from REPAIRADDRESSPERCOLOR), (select REPAIRADDRESS from REPAIRADDRESSPERCOLOR), "
				+ "(select PLANT_ID from SORTADDRESSPERWASHPROCESS), (select SORTADDRESS from SORTADDRESSPERWASHPROCESS) from DUAL"));
	}

	/**
	 * A new product of the product form (menu item Product) is saved once the plants it is active in are chosen: its
	 * first save opens SelectActivePlants with the current plant to choose, whose save stores the product with its
	 * settings in that plant.
	 */
	@Test
	void aNewProductIsStoredActiveInThePlantsChosen() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into WASHINGPROCESS (WASHINGPROCESS_ID, CODE) values (939, 'W90')");
		}
		try {
			chooseThePlantsOfANewProduct();
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from WASHINGPROCESS where WASHINGPROCESS_ID = 939");
				for (String table : new String[] { "PRODUCTWASHINGPROCESS", "PLANTPRODUCTSETTINGS", "PRODUCTTAX", "PRODUCT_DESC", "PRODUCT" })
					st.execute("delete from " + table + " where PRODUCT_ID in (select PRODUCT_ID from PRODUCT where CODE = 'PL01')");
			}
		}
	}

	private void chooseThePlantsOfANewProduct() throws Exception {
		FormDriver.fromMenu(server, install, "Product", menuForm -> {
			ProductForm form = (ProductForm) menuForm;
			JProduct product = field(form, "jProduct");
			onEdt(() -> {
				form.actionAdd();
				((JTextComponent) field(product, "txtCode")).setText("PL01");
				((JTextComponent) field(product, "txtDescription")).setText("Plant shirt");
				((ProductGroupComboBox) field(product, "cmbProductGroup")).setSelectedItemByID(900);
				// a washing process chosen in its tab, kept for the product's save
				ProductWashingProcessTable processes = field(product, "productWashingProcessTable");
				processes.actionAdd();
				obvatia.swing.JABSAvailableOptions chooser = field(processes, "dataEntryDialogSC");
				((javax.swing.JTable) field(chooser, "table")).setRowSelectionInterval(0, 0);
				((javax.swing.AbstractButton) field(chooser, "btnMoveOne")).doClick();
				((javax.swing.AbstractButton) field(chooser, "btnSave")).doClick();
				return null;
			});
			assertEquals(false, onEdt(form::actionSave));
			assertEquals("0", server.query("select count(*) from PRODUCT where CODE = 'PL01'"));
			SelectActivePlants plants = field(product, "activePlants");
			onEdt(() -> {
				((javax.swing.AbstractButton) field(plants, "btnMoveAll")).doClick();
				((javax.swing.AbstractButton) field(plants, "btnSave")).doClick();
				return null;
			});
			assertEquals(server.query("select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = " + obvatia.swing.ABSSettings.getCurrentBusinessUnit().getID()) + " Y",
					server.query("select S.PLANT_ID, S.ACTIVE from PLANTPRODUCTSETTINGS S join PRODUCT P on P.PRODUCT_ID = S.PRODUCT_ID where P.CODE = 'PL01'"));
			assertEquals("1", server.query("select count(*) from PRODUCTWASHINGPROCESS W join PRODUCT P on P.PRODUCT_ID = W.PRODUCT_ID where P.CODE = 'PL01'"));
		});
	}

	/**
	 * A fill percentage typed in the fill percentage grid of the plant product settings (FillPercentageTable) is kept
	 * in its row for the save: the column's number editor hands the model the Integer that it stores.
	 */
	@Test
	void aFillPercentageTypedInItsGridIsKeptForTheSave() throws Exception {
		obvatia.bl.product.PlantProductSettings settings = new obvatia.bl.product.PlantProductSettings();
		settings.setProduct(new Product());
		FillPercentageTable fill = onEdt(() -> new FillPercentageTable(null));
		onEdt(() -> {
			fill.getTableModel().setDataArray(new ArrayList<Object>(List.of(settings)));
			obvatia.swing.JABSTable table = fill.getTable();
			assertTrue(table.editCellAt(0, 2));
			((JTextComponent) table.getEditorComponent()).setText("80");
			return table.getCellEditor().stopCellEditing();
		});
		assertEquals(Integer.valueOf(80), settings.getFillPercentage());
		assertEquals('I', settings.getDbFlag());
	}

	/**
	 * A machine added to a plant in the machines form (menu item Machine) is stored with its machine type, active in
	 * the plant, and shown again with it.
	 */
	@Test
	void aMachineIsStoredInItsPlantWithItsMachineType() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into MACHINETYPE (MACHINETYPE_ID, CODE, ALLOWONCLEANROOMBATCHES) values (945, 'TUNNEL', 'Y')");
		}
		long plant = obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getID();
		FormDriver.fromMenu(server, install, "Machine", menuForm -> {
			JMachinesPerPlant machines = field(menuForm, "presentation");
			MachineTable table = field(machines, "machineTable");
			onEdt(() -> {
				((JABSComboBox) field(machines, "cmbPlant")).setSelectedItemByID(plant);
				return null;
			});
			JDataEntryDialog dialog = openAdd(table);
			JMachine form = (JMachine) dialog.getPresentationObjectGeneric();
			onEdt(() -> {
				((JTextComponent) field(form, "txtDescription")).setText("Tunnel washer 1");
				((JABSComboBox) field(form, "cmbMachineType")).setSelectedItemByID(945);
				return null;
			});
			assertTrue(save(dialog));
			assertEquals(plant + " 945 Y", server.query("select PLANT_ID, MACHINETYPE_ID, ACTIVE from MACHINE where DESCRIPTION = 'Tunnel washer 1'"));
			JDataEntryDialog again = reopen(table, "Tunnel washer 1");
			assertEquals("945", onEdt(() -> String.valueOf(((PersistentObject) ((JABSComboBox) field(again.getPresentationObjectGeneric(),
					"cmbMachineType")).getSelectedItem()).getID())));
			// a compartment added to it keeps the description typed, and is shown with the machine again
			JDataEntryDialog compartment = openAdd(field(again.getPresentationObjectGeneric(), "compartmentsTable"));
			onEdt(() -> {
				((JTextComponent) field(compartment.getPresentationObjectGeneric(), "txtCode")).setText("LEFT");
				((JTextComponent) field(compartment.getPresentationObjectGeneric(), "txtDescription")).setText("Left drum");
				return null;
			});
			assertTrue(save(compartment));
			assertTrue(save(again));
			JDataEntryDialog third = reopen(table, "Tunnel washer 1");
			assertEquals("Left drum", text(reopen(field(third.getPresentationObjectGeneric(), "compartmentsTable"), "LEFT").getPresentationObjectGeneric(), "txtDescription"));
		});
	}

	/** A supplier product size's form lists, in a tab, the laundry product sizes linked to it. */
	@Test
	void aSupplierProductSizeListsTheLaundrySizesLinkedToIt() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (955, 'M48', 'N', 'N')");
			st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, MODEL, ACTIVE) values (955, 'JACKET', 900, 'N', 'Y')");
			st.execute("insert into AGGSUPPLIERPRODUCT (AGGSUPPLIERPRODUCT_ID, CODE) values (955, 'J-100')");
			st.execute("insert into AGGSUPPLIERPRODUCTSIZE (AGGSUPPLIERPRODUCTSIZE_ID, AGGSUPPLIERPRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (956, 955, 955, 1)");
			st.execute("insert into PRODSIZEAGGSUPPLPRODSIZE (PRODSIZEAGGSUPPLPRODSIZE_ID, AGGSUPPLIERPRODUCTSIZE_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (957, 956, 955, 955)");
		}
		try {
			assertEquals("1 JACKET M48", onEdt(() -> {
				JAggSupplierProductSize form = new JAggSupplierProductSize(null);
				try {
					form.setCurrentObject(form.load(956));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				JABSTablePanel linked = field(form, "linkedSizesTable");
				return linked.getTableModel().getRowCount() + " " + linked.getTableModel().getValueAt(0, 0) + " " + linked.getTableModel().getValueAt(0, 1);
			}));
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from PRODUCT where PRODUCT_ID = 955");
			}
		}
	}

	/**
	 * The product search field of a sterilization run's clean room products (JProductsCleanRoom), which the form sets to
	 * active products for the clean room, lists with its dialog's Find only the active clean room products (pack type
	 * 3), as the search field's query selects them; typing the code of another product finds none.
	 */
	@Test
	void theCleanRoomsProductSearchFieldListsOnlyTheProductsItsFiltersAllow() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			for (String values : new String[] { "960, 'CR01', 3, 'Y'", "961, 'CR02', 0, 'Y'", "962, 'CR03', 3, 'N'" })
				st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PACKTYPE, ACTIVE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, MODEL) values (" + values + ", 900, 1, 'N')");
		}
		try {
			JABSProductSearchField srfProduct = field(onEdt(() -> new JProductsCleanRoom()), "srfProduct");
			JABSSearchDialog.setPath(install + "/"); // the folder that the dialog keeps its last criteria in
			SwingUtilities.invokeLater(srfProduct::createDialog);
			JABSSearchDialog dialog = null;
			for (int i = 0; i < 300 && dialog == null; i++, Thread.sleep(100))
				for (Window w : Window.getWindows())
					if (w instanceof JABSSearchDialog && w.isShowing())
						dialog = (JABSSearchDialog) w;
			JABSSearchDialog search = dialog;
			FutureTask<String> find = new FutureTask<String>(() -> {
				((JButton) field(search, "btnFind")).doClick();
				StringBuilder codes = new StringBuilder();
				for (int i = 0; i < search.getTableModel().getRowCount(); i++)
					codes.append(search.getTableModel().getValueAt(i, 0)).append(' ');
				search.dispose();
				return codes.toString();
			});
			SwingUtilities.invokeLater(find);
			for (int i = 0; i < 300 && !find.isDone(); i++, Thread.sleep(100))
				for (Window w : Window.getWindows())
					if (w != search && w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
						SwingUtilities.invokeAndWait(() -> {
							w.dispose();
							search.dispose();
						});
						throw new AssertionError("shown: " + ((JDialog) w).getTitle());
					}
			assertEquals("CR01 ", find.get(1, TimeUnit.SECONDS));
			assertEquals("960 null", onEdt(() -> srfProduct.getPersistentObjectForCode("CR01").getID() + " " + srfProduct.getPersistentObjectForCode("CR02")));
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from PRODUCT where PRODUCT_ID in (960, 961, 962)");
			}
		}
	}

	/**
	 * The product rankings that a purchase request offers (its ranking combo, with the filters it hands on) are those of
	 * the products of the chosen product groups, with a stock definition in the stock room, or, with the stock room's
	 * definitions, of the preferred supplier too.
	 */
	@Test
	void aPurchaseRequestOffersTheRankingsOfTheProductsItsFiltersAllow() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			for (String values : new String[] { "971, 'A', 1", "972, 'B', 2", "973, 'C', 3" })
				st.execute("insert into PRODUCTRANKING (PRODUCTRANKING_ID, RANKING, PRIORITY) values (" + values + ")");
			for (String values : new String[] { "971, 'RK01', 900, 5, 971", "972, 'RK02', 901, null, 972", "973, 'RK03', 902, null, 973" })
				st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, SUPPLIER_ID, PRODUCTRANKING_ID, ACTIVE) values (" + values
						+ ", 'Y')");
			st.execute("insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, DEFAULTSUPPLIER_ID) values (971, 7, 972, 6)");
		}
		try {
			SelectionCriteria groups = new SelectionCriteria().addCondition("filterOnProductGroups", 1, "900,901", 9);
			assertEquals("A B ", rankings(groups));
			SelectionCriteria stock = new SelectionCriteria().addCondition("filterOnProductGroups", 1, "900,901,902", 9)
					.addCondition("filterSDISupplier", 1, new ArrayList<Long>(List.of(7L, -1L)), 9);
			assertEquals("B ", rankings(stock));
			SelectionCriteria preferred = new SelectionCriteria().addCondition("filterOnProductSupplier", 1, 5L, 9)
					.addCondition("filterSDISupplier", 1, new ArrayList<Long>(List.of(7L, 6L)), 9);
			assertEquals("A B ", rankings(preferred));
		} finally {
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from STOCKDEFINITIONPERITEM where STOCKDEFINITIONPERITEM_ID = 971");
				st.execute("delete from PRODUCT where PRODUCT_ID in (971, 972, 973)");
				st.execute("delete from PRODUCTRANKING where PRODUCTRANKING_ID in (971, 972, 973)");
			}
		}
	}

	/** @return the rankings that the ranking combo offers with the criteria */
	static String rankings(SelectionCriteria sc) throws Exception {
		return onEdt(() -> {
			ProductRankingComboBox combo = ProductRankingComboBox.createComboBox();
			combo.refresh(sc);
			StringBuilder rankings = new StringBuilder();
			for (int i = 0; i < combo.getModel().getSize(); i++)
				if (combo.getModel().getElementAt(i) instanceof ProductRanking)
					rankings.append(((ProductRanking) combo.getModel().getElementAt(i)).getRanking()).append(' ');
			return rankings.toString();
		});
	}

	/** Loads the table again and opens the row that shows the key with its modify button; @return its dialog */
	static JDataEntryDialog reopen(JABSTablePanel table, Object key) throws Exception {
		return onEdt(() -> {
			table.populate();
			for (int i = 0; i < table.getTable().getRowCount(); i++)
				for (int c = 0; c < table.getTable().getColumnCount(); c++)
					if (key.toString().equals(String.valueOf(table.getTable().getValueAt(i, c)).trim())) {
						table.getTable().setRowSelectionInterval(i, i);
						table.actionModify();
						return (JDataEntryDialog) table.getDataEntryFormIC();
					}
			StringBuilder rows = new StringBuilder();
			for (int i = 0; i < table.getTable().getRowCount(); i++)
				for (int c = 0; c < table.getTable().getColumnCount(); c++)
					rows.append(c == 0 ? "\n" : " | ").append(table.getTable().getValueAt(i, c));
			throw new AssertionError("not in the table: " + key + rows);
		});
	}

	static String text(Object form, String name) throws Exception {
		return onEdt(() -> ((JTextComponent) field(form, name)).getText());
	}

	/**
	 * The export's product range, and its weighing category range, can be chosen again when their export is unticked
	 * and ticked again with "all" unticked, as the OK button then asks for the range.
	 */
	@Test
	void theExportsRangesCanBeChosenAfterTheirExportIsTickedAgain() throws Exception {
		FormDriver.fromMenu(server, install, "ExportProductsToProteus", form -> {
			StringBuilder enabled = new StringBuilder();
			for (String[] export : new String[][] { { "cbProducts", "cbAllProducts", "srfFromProduct", "srfToProduct" },
					{ "cbWeighingCategories", "cbAllWeighingCategories", "cmbFromWeighingCategory", "cmbToWeighingCategory" } })
				enabled.append(onEdt(() -> {
					((javax.swing.AbstractButton) field(form, export[1])).doClick();
					((javax.swing.AbstractButton) field(form, export[0])).doClick();
					((javax.swing.AbstractButton) field(form, export[0])).doClick();
					return ((java.awt.Component) field(form, export[2])).isEnabled() + " " + ((java.awt.Component) field(form, export[3])).isEnabled() + " ";
				}));
			assertEquals("true true true true ", enabled.toString());
		});
	}

	/** A supplier model's code typed into a model search field before any supplier is chosen finds the model. */
	@Test
	void aSupplierModelCodeTypedBeforeASupplierIsChosenIsFound() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into SUPPLIER (SUPPLIER_ID, NAME, SUPPLIERNUMBER, FINEXPORT, CURRENCY_ID, COUNTRY_ID) values (970, 'Tailors', 97, 'N', 1, 1)");
			st.execute("insert into SUPPLIERMODEL (SUPPLIERMODEL_ID, CODE, DESCRIPTION, SUPPLIER_ID, DATEACTIVE) values (970, 'GOWN', 'Gown', 970, DATE '2020-01-01')");
		}
		try {
			assertEquals("GOWN", onEdt(() -> ((SupplierModel) new JABSSupplierModelSearchField().getPersistentObjectForCode("GOWN")).getCode()));
		} finally {
			// the other tests count the suppliers
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from SUPPLIERMODEL where SUPPLIERMODEL_ID = 970");
				st.execute("delete from SUPPLIER where SUPPLIER_ID = 970");
			}
		}
	}

	/** A supplier product's code typed into its search field before any supplier is chosen finds the product. */
	@Test
	void aSupplierProductCodeTypedBeforeASupplierIsChosenIsFound() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into SUPPLIER (SUPPLIER_ID, NAME, SUPPLIERNUMBER, FINEXPORT, CURRENCY_ID, COUNTRY_ID) values (971, 'Cutters', 98, 'N', 1, 1)");
			st.execute("insert into AGGSUPPLIERPRODUCT (AGGSUPPLIERPRODUCT_ID, SUPPLIER_ID, CODE, DESCRIPTION, DATEACTIVE) values (971, 971, 'COAT', 'Coat', DATE '2020-01-01')");
		}
		try {
			assertEquals("COAT", onEdt(() -> ((obvatia.bl.product.AggSupplierProduct) new JABSAggSupplierProductSearchField().getPersistentObjectForCode("coat")).getCode()));
		} finally {
			// the other tests count the suppliers
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from AGGSUPPLIERPRODUCT where AGGSUPPLIERPRODUCT_ID = 971");
				st.execute("delete from SUPPLIER where SUPPLIER_ID = 971");
			}
		}
	}

	/**
	 * The customer-owned garment picker (PLPCSmallForm, from the Add of the product lines in Make Unique Customer Owned
	 * Items) shown modally keeps, once it has closed, the id of the customer's active product line chosen in it.
	 */
	@Test
	void theProductLineChosenInTheGarmentPickerIsKeptOnceItCloses() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE) values (980, 'COG1', 900, 2, 'Y')");
			st.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (981, 'C52', 'N', 'N')");
			st.execute("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (982, 'FLAT', 'Y')");
			st.execute("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (980, 982)");
			st.execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, ACTIVE) values (983, 'COG', 1, 'Y')");
			st.execute("insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, PRICE, STARTDATE, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
					+ "values (984, 1.5, DATE '2020-01-01', 983, 980, 981, 982)");
			st.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
					+ "BILLINGMETHOD, DATEACTIVE) values (985, 6, 980, 981, 982, 3, DATE '2020-01-01')");
		}
		try {
			// the price list of customer-owned garments, as the system settings form stores it
			obvatia.bl.applicationaccess.SystemSetting cog = ProxyAppServer.getInstance().getConfigurationMgr()
					.getAllSystemSettings(1, "INTERFACE", "COGPRICETABLECODE", false).get(0);
			cog.setValue("COG");
			ProxyAppServer.getInstance().getConfigurationMgr().updateSystemSetting(cog);
			FutureTask<Long> chosen = new FutureTask<Long>(() -> new PLPCSmallForm(null, new Customer(6), null).getNewPLPCID());
			SwingUtilities.invokeLater(chosen);
			PLPCSmallForm picker = null;
			for (int i = 0; i < 100 && picker == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w instanceof PLPCSmallForm && w.isShowing())
						picker = (PLPCSmallForm) w;
			}
			PLPCSmallForm shown = picker;
			// the picker is modal, so the product is chosen and saved on the event thread beside it
			FutureTask<Boolean> saved = new FutureTask<Boolean>(() -> {
				shown.productTable.getTable().setRowSelectionInterval(0, 0);
				return shown.actionSave();
			});
			SwingUtilities.invokeLater(saved);
			assertTrue(saved.get(10, TimeUnit.SECONDS));
			assertEquals(985L, chosen.get(10, TimeUnit.SECONDS));
		} finally {
			// the other tests count the products
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 985");
				st.execute("delete from GENERALWASHPRICE where GENERALWASHPRICE_ID = 984");
				st.execute("delete from PRODUCTFINISHINGMETHOD where PRODUCT_ID = 980");
				st.execute("delete from PRODUCT where PRODUCT_ID = 980");
			}
		}
	}

	/**
	 * A size combo refreshed for a size type, then for a product, and then for each again lists the sizes of what it
	 * was last refreshed for.
	 */
	@Test
	void aSizeComboListsTheSizesOfWhatItWasLastRefreshedFor() throws Exception {
		try (java.sql.Statement st = server.db.createStatement()) {
			st.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (986, 'P48', 'N', 'N')");
			st.execute("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (987, 'T50', 'N', 'N')");
			st.execute("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE) values (988, 'TR01', 900, 2, 'Y')");
			st.execute("insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (988, 986, 1)");
			st.execute("insert into SIZETYPE (SIZETYPE_ID, CODE) values (989, 'TROUSERS')");
			st.execute("insert into SIZESPERSIZETYPE (SIZETYPE_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (989, 987, 1)");
		}
		try {
			SizeDefinitionComboBox combo = onEdt(SizeDefinitionComboBox::createComboBox);
			StringBuilder shown = new StringBuilder();
			onEdt(() -> {
				for (long productID : new long[] { -1, 988, -1, 988 }) {
					if (productID < 0)
						combo.refresh(true, 989);
					else
						combo.refresh(productID);
					for (Object size : combo.getDataArray())
						shown.append(((obvatia.bl.product.SizeDefinition) size).getCode()).append(' ');
				}
				return null;
			});
			assertEquals("T50 P48 T50 P48 ", shown.toString());
		} finally {
			// the other tests count the products
			try (java.sql.Statement st = server.db.createStatement()) {
				st.execute("delete from PRODUCTSIZE where PRODUCT_ID = 988");
				st.execute("delete from PRODUCT where PRODUCT_ID = 988");
			}
		}
	}

	/** The product list (ProductTableModel) in a plant without modules shows the EAN and hides the columns of the modules. */
	@Test
	void theProductListHidesTheColumnsOfTheModulesThePlantLacks() throws Exception {
		obvatia.models.product.ProductTableModel model = new obvatia.models.product.ProductTableModel();
		// EAN (49), stored in the active stock location (50, MATSTORAGE), max cart qty (60, LOADOPTIMIZER), UHF tagged (81, UHFREADER)
		assertEquals("true false false false", model.isColumnSuposeToShow(49) + " " + model.isColumnSuposeToShow(50) + " "
				+ model.isColumnSuposeToShow(60) + " " + model.isColumnSuposeToShow(81));
	}
}
