package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.lang.reflect.Proxy;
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
import obvatia.forms.customer.GeneralPriceListForm;
import obvatia.forms.customer.GeneralPriceTable;
import obvatia.forms.customer.GeneralDiscountListForm;
import obvatia.forms.customer.GeneralDiscountTable;
import obvatia.forms.customer.JPriceListPerCustomer;
import obvatia.forms.customer.JSurveyScore;
import obvatia.forms.customer.ScoreCardEntryForm;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.proxy.IRemoteBridge;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.RemoteInvocation;
import obvatia.proxy.RemoteInvocationResult;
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
				// general price lists (wash, rent, replacement, sales, repair, special charge; insurance, weight) of a price of the shirts
				// (the repair type R1, the special charge FUEL, the weighing category W1) since 2020, one since 2021 and one to come
				"insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, ACTIVE, CURRENCY_ID, AUTOPRICEUPDATE, DEFAULTPRICELIST, "
						+ "SALESVOLUMEPRICE, USAGE, SYSTEMUSER_ID, TIMESTAMP) select X.*, 'Y', 1, 'N', 'N', 'N', 0, 1, CURRENT_TIMESTAMP from (values (700, 'PW', 'Wash', 1), "
						+ "(701, 'PR', 'Rent', 2), (702, 'PX', 'Replacement', 3), (703, 'PS', 'Sales', 4), (704, 'PP', 'Repair', 6), (705, 'PC', 'Charges', 10), "
						+ "(706, 'PI', 'Insurance', 9), (707, 'PG', 'Weight', 5)) X",
				"insert into REPAIRTYPE (REPAIRTYPE_ID, CODE, ACTIVE) values (708, 'R1', 'Y')",
				"insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FREQUENCY, FIXEDAMOUNT) values (709, 'FUEL', 3, 'N')",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICETYPE, PRICE, STARTDATE) "
						+ "values (710, 700, 10, 10, 10, 1, 1, DATE '2020-01-01'), (711, 700, 10, 10, 10, 1, 2, DATE '2021-01-01'), (712, 700, 10, 10, 10, 1, 3, ADD_MONTHS(SYSDATE, 120))",
				"insert into GENERALRENTPRICE (GENERALRENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, TYPEOFRENT, PRICE, STARTDATE) "
						+ "values (713, 701, 10, 10, 10, 1, 1, DATE '2020-01-01'), (714, 701, 10, 10, 10, 1, 2, DATE '2021-01-01'), (715, 701, 10, 10, 10, 1, 3, ADD_MONTHS(SYSDATE, 120))",
				"insert into GENERALREPLACEMENTPRICE (GENERALREPLACEMENTPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE) "
						+ "values (716, 702, 10, 10, 1, DATE '2020-01-01'), (717, 702, 10, 10, 2, DATE '2021-01-01'), (718, 702, 10, 10, 3, ADD_MONTHS(SYSDATE, 120))",
				"insert into GENERALSALESPRICE (GENERALSALESPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE) "
						+ "values (719, 703, 10, 10, 1, DATE '2020-01-01'), (720, 703, 10, 10, 2, DATE '2021-01-01'), (721, 703, 10, 10, 3, ADD_MONTHS(SYSDATE, 120))",
				"insert into GENERALREPAIRPRICE (GENERALREPAIRPRICE_ID, GENERALPRICELIST_ID, REPAIRTYPE_ID, PRICE, STARTDATE) "
						+ "values (722, 704, 708, 1, DATE '2020-01-01'), (723, 704, 708, 2, DATE '2021-01-01'), (724, 704, 708, 3, ADD_MONTHS(SYSDATE, 120))",
				"insert into GENERALSPECIALCHARGEPRICE (GENERALSPECIALCHARGEPRICE_ID, GENERALPRICELIST_ID, SPECIALCHARGE_ID, PRICE, STARTDATE) "
						+ "values (725, 705, 709, 1, DATE '2020-01-01'), (726, 705, 709, 2, DATE '2021-01-01'), (727, 705, 709, 3, ADD_MONTHS(SYSDATE, 120))",
				"insert into GENERALINSURANCEPRICE (GENERALINSURANCEPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICE, STARTDATE) "
						+ "values (728, 706, 10, 10, 10, 1, DATE '2020-01-01'), (729, 706, 10, 10, 10, 2, DATE '2021-01-01'), (730, 706, 10, 10, 10, 3, ADD_MONTHS(SYSDATE, 120))",
				"insert into GENERALWEIGHTPRICE (GENERALWEIGHTPRICE_ID, GENERALPRICELIST_ID, WEIGHINGCATEGORY_ID, SOIL, PRICE, STARTDATE) "
						+ "values (731, 707, 520, 'N', 1, DATE '2020-01-01'), (732, 707, 520, 'N', 2, DATE '2021-01-01'), (733, 707, 520, 'N', 3, ADD_MONTHS(SYSDATE, 120))",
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
	 * A general price list opened from its tab of the general price lists' form lists its prices, and only the one in
	 * force since 2021 once Show active only is ticked: wash, rent, replacement and sales (their size billing groups held,
	 * module CHARGESPECIALSIZE), repair, special charge, insurance and weight prices.
	 */
	@Test
	void generalPricesAreShownActiveOnly() throws Exception {
		String[][] lists = { { "washPricesTable", "PW", "711" }, { "rentPricesTable", "PR", "714" }, { "replacementPricesTable", "PX", "717" },
				{ "salesPricesTable", "PS", "720" }, { "repairPricesTable", "PP", "723" }, { "specialChargesPricesTable", "PC", "726" },
				{ "insurancePricesTable", "PI", "729" }, { "weightPricesTable", "PG", "732" } };
		ArrayList<String> shown = new ArrayList<String>();
		IRemoteBridge bridge = field(server.proxy, "remoteBridge");
		try {
			for (String[] list : lists) {
				if (list[1].equals("PX"))
					server.proxy.setRemoteBridge((IRemoteBridge) Proxy.newProxyInstance(IRemoteBridge.class.getClassLoader(),
							new Class<?>[] { IRemoteBridge.class }, (p, method, args) -> {
								RemoteInvocation call = method.getName().equals("invoke") ? (RemoteInvocation) args[0] : null;
								if (call != null && call.getLocalMethod().getName().equals("hasModule") && "CHARGESPECIALSIZE".equals(call.getArguments().get(1)))
									return new RemoteInvocationResult(true);
								return method.invoke(bridge, args);
							}));
				JABSTablePanel table = field(field(onEdt(() -> new GeneralPriceListForm(null)), "presentation"), list[0]);
				JDataEntryDialog dialog = onEdt(() -> {
					table.populate();
					FormDriver.selectRow(table, 0, list[1]);
					table.actionModify();
					return (JDataEntryDialog) table.getDataEntryFormIC();
				});
				GeneralPriceTable prices = field(dialog.getPresentationObjectGeneric(), "productsTable");
				String all = onEdt(() -> {
					prices.populate();
					// the lists of products by product group list all products once the group's box is cleared
					if (prices.isProductGroupSelected())
						DataEntryDriver.<JCheckBox> field(prices, "cbProductGroup").doClick();
					return String.valueOf(prices.getTableModel().getRowCount());
				});
				onEdt(() -> {
					DataEntryDriver.<JCheckBox> field(prices, "cbOnlyShowActive").doClick();
					return null;
				});
				shown.add(list[1] + " " + all + " " + ChildModelCastsTest.ids(prices));
			}
		} finally {
			server.proxy.setRemoteBridge(bridge);
		}
		assertEquals("[PW 3 [711], PR 3 [714], PX 3 [717], PS 3 [720], PP 3 [723], PC 3 [726], PI 3 [729], PG 3 [732]]", shown.toString());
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
