package obvatia.forms.product;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.modify;
import static obvatia.forms.DataEntryDriver.onEdt;
import static obvatia.forms.DataEntryDriver.openAdd;
import static obvatia.forms.DataEntryDriver.refusedSave;
import static obvatia.forms.DataEntryDriver.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.product.Product;
import obvatia.forms.FormDriver;
import obvatia.forms.customer.CountryComboBox;
import obvatia.forms.customer.CurrencyComboBox;
import obvatia.forms.ors.JProductLotNumber;
import obvatia.forms.ors.ProductLotNumberForm;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;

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
		server = new StartedServer(install, "t19product",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVE) values (1, 'SHIRTS', 'Y')",
				"insert into PRODUCTGROUP_DESC (PRODUCTGROUP_ID, LANGUAGE_ID, DESCRIPTION) values (1, 1, 'Shirts')");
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
			((ProductGroupComboBox) field(form, "cmbProductGroup")).setSelectedItemByID(1);
			return null;
		});
		// the code is mandatory
		assertEquals(ABSResourceBundle.getBundle("Product_Res").getString("lblCode_Text"), refusedSave(dialog));
		assertEquals("0", server.query("select count(*) from PRODUCT"));
		onEdt(() -> {
			((JTextComponent) field(form, "txtCode")).setText("SH01");
			return null;
		});
		assertTrue(save(dialog));
		assertEquals("SH01 1 Work shirt", server.query("select p.CODE, p.PRODUCTGROUP_ID, d.DESCRIPTION from PRODUCT p join PRODUCT_DESC d on d.PRODUCT_ID = p.PRODUCT_ID"));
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
}
