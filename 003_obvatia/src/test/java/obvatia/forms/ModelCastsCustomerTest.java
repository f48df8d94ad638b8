package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.SurveyScore;
import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.bl.product.Product;
import obvatia.forms.customer.CustomerDiscountTable;
import obvatia.forms.customer.CustomerWeightPricesTable;
import obvatia.forms.customer.GeneralDiscountListForm;
import obvatia.forms.customer.GeneralDiscountTable;
import obvatia.forms.customer.JPriceListPerCustomer;
import obvatia.forms.customer.JSurveyScore;
import obvatia.forms.customer.ScoreCardEntryForm;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSRealTextField;
import obvatia.swing.JABSTable;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.RBGroupDataModel;

/**
 * The customer grids whose tables cast their model to a kind, as their forms build them against a started server: a
 * customer's discounts shown active only with what their columns ask, a rent discount changed, a customer's weight
 * price selected and changed, a score chosen on the score card saved and shown again, a general discount list's wash
 * discounts shown and one added.
 */
class ModelCastsCustomerTest {

	@TempDir
	static Path install;
	static StartedServer server;
	static Customer customer;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "modelcastscustomer",
				"insert into CUSTOMER (CUSTOMER_ID, NAME, CUSTOMERNUMBER, ACTIVE, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID) values (500, 'Acme Care', 1001, 'Y', 1, 1)",
				// a wash discount in force and one that starts in ten years, and a rent discount, of the customer's shirts
				"insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (10, 'SHIRT', 'Y')",
				"insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (10, 1, 'Shirt')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (10, 'M', 'N', 'N')",
				"insert into SIZEDEFINITION_DESC (SIZEDEFINITION_ID, LANGUAGE_ID, DESCRIPTION) values (10, 1, 'Medium')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, EMBLEMDEFAULT, STOCKREPLENISHMENTDEFAULT, CHIPPED) "
						+ "values (10, 'HANG', 'Y', 'N', 'N', 'N', 'N')",
				"insert into FINISHINGMETHOD_DESC (FINISHINGMETHOD_ID, LANGUAGE_ID, DESCRIPTION) values (10, 1, 'Hanged')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE) "
						+ "values (510, 500, 10, 10, 10, DATE '2020-01-01')",
				"insert into CUSTOMERWASHDISCOUNT (CUSTOMERWASHDISCOUNT_ID, PRODUCTLISTPERCUSTOMER_ID, DISCOUNT, STARTDATE) values (511, 510, 5, DATE '2020-01-01')",
				"insert into CUSTOMERWASHDISCOUNT (CUSTOMERWASHDISCOUNT_ID, PRODUCTLISTPERCUSTOMER_ID, DISCOUNT, STARTDATE) values (512, 510, 8, ADD_MONTHS(SYSDATE, 120))",
				"insert into CUSTOMERRENTDISCOUNT (CUSTOMERRENTDISCOUNT_ID, PRODUCTLISTPERCUSTOMER_ID, DISCOUNT, STARTDATE, TYPEOFRENT, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (513, 510, 7, DATE '2020-01-01', 1, 1, CURRENT_TIMESTAMP)",
				// the customer's weight price of the weighing category W1, and a weight discount in force
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVE) values (520, 'W1', 'Y')",
				"insert into WEIGHINGCATEGORY_DESC (WEIGHINGCATEGORY_ID, LANGUAGE_ID, DESCRIPTION) values (520, 1, 'Flat linen')",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, WEIGHINGCATEGORY_ID, CUSTOMER_ID, DATEACTIVE) values (521, 520, 500, DATE '2020-01-01')",
				"insert into CUSTOMERWEIGHTPRICE (CUSTOMERWEIGHTPRICE_ID, WEIGHINGCATEGPERCUSTOMER_ID, PRICE, STARTDATE, SOIL, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (522, 521, 0.8, DATE '2020-01-01', 'N', 1, CURRENT_TIMESTAMP)",
				"insert into CUSTOMERWEIGHTDISCOUNT (CUSTOMERWEIGHTDISCOUNT_ID, WEIGHINGCATEGPERCUSTOMER_ID, DISCOUNT, STARTDATE) values (523, 521, 3, DATE '2020-01-01')",
				// a general discount list of wash discounts of the shirts (which come in M and are hanged), one in force since 2021
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER, ACTIVE) values (10, 10, 1, 'Y')",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (10, 10)",
				"insert into GENERALDISCOUNTLIST (GENERALDISCOUNTLIST_ID, CODE, DESCRIPTION, ACTIVE, PRICETYPE) values (600, 'GD1', 'Hospitals', 'Y', 1)",
				"insert into GENERALWASHDISCOUNT (GENERALWASHDISCOUNT_ID, GENERALDISCOUNTLIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DISCOUNT, STARTDATE) "
						+ "values (601, 600, 10, 10, 10, 4, DATE '2020-01-01')",
				"insert into GENERALWASHDISCOUNT (GENERALWASHDISCOUNT_ID, GENERALDISCOUNTLIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DISCOUNT, STARTDATE) "
						+ "values (602, 600, 10, 10, 10, 6, DATE '2021-01-01')",
				// a question of a survey type
				"insert into SURVEYTYPEQUESTIONCATEGORY (SURVEYTYPEQUESTIONCATEGORY_ID, SURVEYTYPE_ID) values (1, 531)",
				"insert into SURVEYTYPEQUESTION (SURVEYTYPEQUESTION_ID, SURVEYTYPEQUESTIONCATEGORY_ID, QUESTIONNUMBER, DESCRIPTION, OPTION1, OPTION2, OPTION3, OPTION4, OPTION5) "
						+ "values (530, 1, 1, 'On time?', 'Never', 'Rarely', 'Mostly', 'Nearly always', 'Always')");
		FormDriver.clientSession();
		customer = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(500, Customer.class);
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/**
	 * The discounts of the customer's prices form, wash and weight, show only those in force once asked to, each with the
	 * code and description of what it is for and its discount in the grid's columns.
	 */
	@Test
	void customersDiscountsAreShownActiveOnly() throws Exception {
		JPriceListPerCustomer form = onEdt(() -> {
			JPriceListPerCustomer prices = new JPriceListPerCustomer();
			prices.setCurrentObject(customer);
			return prices;
		});
		for (String name : new String[] { "customerWashDiscountTable", "customerWeightDiscountTable" }) {
			CustomerDiscountTable discounts = field(form, name);
			int[] rows = onEdt(() -> {
				discounts.populate();
				int all = discounts.getTableModel().getRowCount();
				DataEntryDriver.<JCheckBox> field(discounts, "cbOnlyShowActive").setSelected(true);
				return new int[] { all, discounts.getTableModel().getRowCount() };
			});
			assertEquals(name.contains("Wash") ? "2 1" : "1 1", rows[0] + " " + rows[1], name);
			assertEquals(name.contains("Wash") ? "SHIRT Shirt Medium Hanged 5.0" : "W1 Flat linen 3.0", shown(discounts.getTable(), 0, name.contains("Wash") ? 5 : 3));
		}
	}

	/**
	 * The general discount list opened from the general discount lists form shows its wash discounts with their product,
	 * size and finishing method, only the latest in force once asked to; a discount added there is saved and shown again.
	 */
	@Test
	void generalWashDiscountsAreShownAndANewOneSaved() throws Exception {
		JABSTablePanel lists = field(field(onEdt(() -> new GeneralDiscountListForm(null)), "jGeneralDiscountLists"), "washDiscountsTable");
		JDataEntryDialog listDialog = onEdt(() -> {
			lists.getTable().setRowSelectionInterval(0, 0);
			lists.actionModify();
			return (JDataEntryDialog) lists.getDataEntryFormIC();
		});
		GeneralDiscountTable discounts = field(listDialog.getPresentationObjectGeneric(), "discountsTable");
		int all = onEdt(() -> discounts.getTableModel().getRowCount());
		onEdt(() -> {
			DataEntryDriver.<JCheckBox> field(discounts, "cbOnlyShowActive").setSelected(true);
			return null;
		});
		assertEquals("2 SHIRT Shirt Medium Hanged 6.0", all + " " + shown(discounts.getTable(), 0, 5));
		JDataEntryDialog add = DataEntryDriver.openAdd(discounts);
		Product shirt = ProxyAppServer.getInstance().getProductMgr().genericLoad(10, Product.class);
		onEdt(() -> {
			Object discount = add.getPresentationObjectGeneric();
			DataEntryDriver.<JABSProductSearchField> field(discount, "srfProduct").returnToField(shirt);
			DataEntryDriver.<JComboBox<?>> field(discount, "cmbSizeDefinition").setSelectedIndex(0);
			DataEntryDriver.<JComboBox<?>> field(discount, "cmbFinishingMethod").setSelectedIndex(0);
			DataEntryDriver.<JABSRealTextField> field(discount, "txtDiscount").setValue(9);
			DataEntryDriver.<JABSDateField> field(discount, "dfStartDate").setDate(java.sql.Date.valueOf("2022-01-01"));
			return null;
		});
		assertTrue(DataEntryDriver.save(add));
		assertEquals("10 10 10 9", server.query("select PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DISCOUNT from GENERALWASHDISCOUNT where STARTDATE = DATE '2022-01-01'"));
		GeneralDiscountList list = ProxyAppServer.getInstance().getContractMgr().genericLoad(600, GeneralDiscountList.class);
		onEdt(() -> {
			listDialog.getPresentationObjectGeneric().setCurrentObject(list);
			return null;
		});
		assertEquals("SHIRT Shirt Medium Hanged 9.0", shown(discounts.getTable(), 0, 5));
	}

	/** @return the first cells of the row as the grid shows them */
	static String shown(JABSTable grid, int row, int cells) throws Exception {
		return onEdt(() -> {
			StringBuilder shown = new StringBuilder();
			for (int col = 0; col < cells; col++)
				shown.append(col == 0 ? "" : " ").append(grid.getValueAt(row, col));
			return shown.toString();
		});
	}

	/** @return the table of that name of the customer's prices form, populated */
	static <T extends JABSTablePanel> T populated(String name) throws Exception {
		return onEdt(() -> {
			JPriceListPerCustomer form = new JPriceListPerCustomer();
			form.setCurrentObject(customer);
			T table = field(form, name);
			table.populate();
			return table;
		});
	}

	/** The rent discounts tab shows a discount with its product, size and finishing method; a discount typed in its cell is saved. */
	@Test
	void customersRentDiscountIsShownAndItsChangedDiscountSaved() throws Exception {
		CustomerDiscountTable rent = populated("customerRentDiscountTable");
		JABSTable grid = rent.getTable();
		assertEquals("SHIRT Shirt Medium Hanged 7.0 2020-01-01", shown(grid, 0, 6).replace(" 00:00:00.0", ""));
		assertTrue(onEdt(() -> {
			grid.editCellAt(0, 4);
			((JTextComponent) grid.getEditorComponent()).setText("9.5");
			grid.getCellEditor().stopCellEditing();
			return rent.actionSave();
		}));
		assertEquals("9.5", server.query("select DISCOUNT from CUSTOMERRENTDISCOUNT where CUSTOMERRENTDISCOUNT_ID = 513"));
	}

	/** The customer's weight price is listed with its category, chosen, and a changed price is saved. */
	@Test
	void customersWeightPriceIsChosenAndItsChangedPriceSaved() throws Exception {
		CustomerWeightPricesTable prices = populated("customerWeightPriceTable");
		onEdt(() -> {
			prices.getTable().setRowSelectionInterval(0, 0);
			return null;
		});
		IABSTableModel rows = prices.getTableModel();
		// code, soil, price and start date, as the grid shows them
		assertEquals("W1 false 0.8 2020-01-01", rows.getValueAt(0, 0) + " " + rows.getValueAt(0, 2) + " " + rows.getValueAt(0, 3) + " " + rows.getValueAt(0, 4));
		assertTrue(onEdt(() -> {
			rows.setValueAt(0.95, 0, 3);
			return prices.actionSave();
		}));
		assertEquals("0.95", server.query("select PRICE from CUSTOMERWEIGHTPRICE where CUSTOMERWEIGHTPRICE_ID = 522"));
	}

	/** A score chosen in the radio buttons of the score card's table is saved, and shown again when the survey is loaded. */
	@Test
	void surveyScoreChosenOnTheScoreCardIsSavedAndShownAgain() throws Exception {
		SurveyScore score = new SurveyScore();
		score.setCustomer(customer);
		score.setSurveyDate(java.sql.Date.valueOf("2026-05-04"));
		score.setSurveyTypeQuestion(new SurveyTypeQuestion(530));
		score.setRandomSurveyContactPerson("Ann");
		JABSTable grid = onEdt(() -> {
			JSurveyScore card = field(new ScoreCardEntryForm(null), "presentation");
			JABSTablePanel table = field(card, "surveyScoreTable");
			table.getTableModel().setDataArray(new ArrayList<SurveyScore>(java.util.List.of(score)));
			table.getTable().editCellAt(0, 2);
			((AbstractButton) ((Container) table.getTable().getEditorComponent()).getComponent(3)).doClick();
			card.store();
			// the survey loaded again, as the card loads that of a random contact person
			table.getTableModel().setDataArray(ProxyAppServer.getInstance().getCustomerMgr().getAllSurveyScores(
					obvatia.util.ABSUtil.fromDateToLong(score.getSurveyDate()), 500, 531, -1, true, "Ann"));
			return table.getTable();
		});
		assertEquals("4 Ann", server.query("select SCORE, RANDOMSURVEYCONTACTPERSON from SURVEYSCORE where SURVEYTYPEQUESTION_ID = 530"));
		RBGroupDataModel shown = onEdt(() -> (RBGroupDataModel) grid.getValueAt(0, 2));
		assertEquals("4 Nearly always", shown.getSelectedValue() + " " + shown.getOptionText(3));
	}
}
