package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.SurveyScore;
import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.forms.customer.CustomerDiscountTable;
import obvatia.forms.customer.CustomerWeightPricesTable;
import obvatia.forms.customer.JPriceListPerCustomer;
import obvatia.forms.customer.JSurveyScore;
import obvatia.forms.customer.ScoreCardEntryForm;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;

/**
 * The customer grids whose tables cast their model to a kind, as their forms build them against a started server: a
 * customer's discounts shown active only, a customer's weight price selected and changed, a survey's scores saved.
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
				// a wash discount in force and one that starts in ten years
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE) "
						+ "values (510, 500, 10, 10, 10, DATE '2020-01-01')",
				"insert into CUSTOMERWASHDISCOUNT (CUSTOMERWASHDISCOUNT_ID, PRODUCTLISTPERCUSTOMER_ID, DISCOUNT, STARTDATE) values (511, 510, 5, DATE '2020-01-01')",
				"insert into CUSTOMERWASHDISCOUNT (CUSTOMERWASHDISCOUNT_ID, PRODUCTLISTPERCUSTOMER_ID, DISCOUNT, STARTDATE) values (512, 510, 8, ADD_MONTHS(SYSDATE, 120))",
				// the customer's weight price of the weighing category W1, and a weight discount in force
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVE) values (520, 'W1', 'Y')",
				"insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGPERCUSTOMER_ID, WEIGHINGCATEGORY_ID, CUSTOMER_ID, DATEACTIVE) values (521, 520, 500, DATE '2020-01-01')",
				"insert into CUSTOMERWEIGHTPRICE (CUSTOMERWEIGHTPRICE_ID, WEIGHINGCATEGPERCUSTOMER_ID, PRICE, STARTDATE, SOIL, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (522, 521, 0.8, DATE '2020-01-01', 'N', 1, CURRENT_TIMESTAMP)",
				"insert into CUSTOMERWEIGHTDISCOUNT (CUSTOMERWEIGHTDISCOUNT_ID, WEIGHINGCATEGPERCUSTOMER_ID, DISCOUNT, STARTDATE) values (523, 521, 3, DATE '2020-01-01')",
				// a question of a survey type
				"insert into SURVEYTYPEQUESTION (SURVEYTYPEQUESTION_ID, SURVEYTYPEQUESTIONCATEGORY_ID, QUESTIONNUMBER, DESCRIPTION) values (530, 1, 1, 'On time?')");
		FormDriver.clientSession();
		customer = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(500, Customer.class);
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** The discounts of the customer's prices form, wash and weight, show only those in force once asked to. */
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
		}
		CustomerDiscountTable wash = field(form, "customerWashDiscountTable");
		assertEquals(5.0, wash.getTableModel().getValueAt(0, 2));
	}

	/** The customer's weight price is listed with its category, chosen, and a changed price is saved. */
	@Test
	void customersWeightPriceIsChosenAndItsChangedPriceSaved() throws Exception {
		CustomerWeightPricesTable prices = onEdt(() -> {
			JPriceListPerCustomer form = new JPriceListPerCustomer();
			form.setCurrentObject(customer);
			CustomerWeightPricesTable table = field(form, "customerWeightPriceTable");
			table.populate();
			table.getTable().setRowSelectionInterval(0, 0);
			return table;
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

	/** The score card entry form saves the scores of its table. */
	@Test
	void surveyScoresOfTheScoreCardAreSaved() throws Exception {
		SurveyScore score = new SurveyScore();
		score.setCustomer(customer);
		score.setSurveyDate(java.sql.Date.valueOf("2026-05-04"));
		score.setSurveyTypeQuestion(new SurveyTypeQuestion(530));
		score.setRandomSurveyContactPerson("Ann");
		score.setScore(4);
		onEdt(() -> {
			JSurveyScore card = field(new ScoreCardEntryForm(null), "presentation");
			JABSTablePanel table = field(card, "surveyScoreTable");
			table.getTableModel().setDataArray(new ArrayList<SurveyScore>(java.util.List.of(score)));
			card.store();
			return null;
		});
		assertEquals("4 Ann", server.query("select SCORE, RANDOMSURVEYCONTACTPERSON from SURVEYSCORE where SURVEYTYPEQUESTION_ID = 530"));
	}
}
