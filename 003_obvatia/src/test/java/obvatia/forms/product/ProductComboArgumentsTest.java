package obvatia.forms.product;

import static obvatia.forms.DataEntryDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.product.IProductMgr;
import obvatia.bl.product.PlantProduct;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.forms.FormDriver;
import obvatia.util.SelectionCriteria;

/**
 * The product combo of a customer as the forms refresh it, on a started server: the business units, dates, distribution
 * points and options that the forms hand over select its products.
 */
class ProductComboArgumentsTest {

	/** the yes/no settings that a product group's form always stores */
	private static final String GROUP_FLAGS = "EXCLUDECORRSHORTAGES, EXCLUDECORROVERDELIVERIES, MOUNTINGPRODUCT, SHOWONMOUNTINGORDER, "
			+ "SHOWONDISMOUNTINGORDER, SHOWONPICKLISTRSC, USEGRADECATEGORYDEFECT, FIXEDSTOCKROOM, SPECIALSFIXEDSTOCKROOM";
	private static final String NO_FLAGS = "'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N'";

	@TempDir
	static Path install;
	static StartedServer server;
	static final Date DAY = Date.valueOf("2026-01-01");

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "productcomboarguments",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, DESCRIPTION, PLANT_ID) values (2, 'WEST', 'West', 1)",
				// customer 10: activity 1 processed by unit 1 and invoiced by 2, activity 2 processed by 2, invoiced and processed
				// internally by 1; customer 20: activity 1 of unit 1; activity 3 (emblems) a business unit activity of unit 2
				"insert into CUSTOMERACTIVITIES (CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (10, 1, 1, 2)",
				"insert into CUSTOMERACTIVITIES (CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, INTERNALPROCESSINGBU_ID) "
						+ "values (10, 2, 2, 1, 1)",
				"insert into CUSTOMERACTIVITIES (CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) values (20, 1, 1, 1)",
				"insert into BUSINESSUNITACTIVITIES (ACTIVITY_ID, BUSINESSUNIT_ID) values (3, 2)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, ACTIVITY_ID, CODE, ACTIVE, " + GROUP_FLAGS + ") values (1, 1, 'G1', 'Y', " + NO_FLAGS + ")",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, ACTIVITY_ID, CODE, ACTIVE, " + GROUP_FLAGS + ") values (2, 2, 'G2', 'Y', " + NO_FLAGS + ")",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, ACTIVITY_ID, CODE, ACTIVE, " + GROUP_FLAGS + ") values (3, 3, 'G3', 'Y', " + NO_FLAGS + ")",
				// A1 a unique pool item; B2 an inactive product; E1 an emblem
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE, UNIQUEPOOLITEM) values (101, 'A1', 1, 1, 'Y', 'Y')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE, UNIQUEPOOLITEM) values (102, 'A2', 1, 2, 'Y', 'N')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE, UNIQUEPOOLITEM) values (103, 'A3', 1, 1, 'Y', 'N')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE, UNIQUEPOOLITEM) values (104, 'A4', 1, 1, 'Y', 'N')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE, UNIQUEPOOLITEM) values (201, 'B1', 2, 1, 'Y', 'N')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE, UNIQUEPOOLITEM) values (202, 'B2', 2, 1, 'N', 'N')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, ACTIVE, UNIQUEPOOLITEM) values (301, 'E1', 3, 4, 'Y', 'N')",
				// the product list of customer 10 (A1 counted clean, A3 inactive since 2021, B1 coded uniquely from 2025) and of 20
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE, DATEINACTIVE, CODEUNIQUELY, CLEANCOUNT) "
						+ "values (1, 10, 101, DATE '2020-01-01', null, 'N', 'Y')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE, DATEINACTIVE, CODEUNIQUELY, CLEANCOUNT) "
						+ "values (2, 10, 102, DATE '2020-01-01', null, 'N', 'N')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE, DATEINACTIVE, CODEUNIQUELY, CLEANCOUNT) "
						+ "values (3, 10, 103, DATE '2020-01-01', TIMESTAMP '2021-01-01 00:00:00', 'N', 'N')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE, DATEINACTIVE, CODEUNIQUELY, CLEANCOUNT) "
						+ "values (4, 20, 104, DATE '2020-01-01', null, 'N', 'N')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE, DATEINACTIVE, CODEUNIQUELY, CLEANCOUNT) "
						+ "values (5, 10, 201, DATE '2025-01-01', null, 'Y', 'N')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, DATEACTIVE, DATEINACTIVE, CODEUNIQUELY, CLEANCOUNT) "
						+ "values (6, 10, 202, DATE '2020-01-01', null, 'N', 'N')",
				// distribution point 31 of customer 10 lists A1 and B1; plant 1 holds A1 and A2
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, ACTIVE) values (21, 10, 1, 'Y')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, ACTIVE) values (31, 21, 1, 'Y')",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID) values (1, 31, 101)",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID) values (2, 31, 201)",
				"insert into PLANTPRODUCTSETTINGS (PLANT_ID, PRODUCT_ID) values (1, 101)",
				"insert into PLANTPRODUCTSETTINGS (PLANT_ID, PRODUCT_ID) values (1, 102)");
		FormDriver.clientSession();
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** A product combo of a customer lists only the products of the business unit it is given (by the customer's activities). */
	@Test
	void comboListsTheProductsOfItsBusinessUnit() throws Exception {
		// ReportItemsOnStockPerLastUserForm: the current business unit (1) processes activity 1
		assertEquals("[A1, A2]", codes(c -> c.refresh(1, 10, false, null)));
		// JClientDeliveryNoteLine used for a correction: the business unit that invoices
		assertEquals("[B1, B2]", codes(c -> c.refresh(1, 10, false, true, null)));
		// JSpecialOrderLine: -1, every business unit
		assertEquals("[A1, A2, B1, B2]", codes(c -> c.refresh(-1, 10, false, null)));
		// PutRemoveFlagsInBatchForm, pool of no single customer (-1): every customer's lines of the unit, inactive ones too
		assertEquals("[A1, A2, A3, A4]", codes(c -> c.refreshAllPLPCIncludingInactive(1, -1, null)));
		// ConvertItemsOwnedPropertyForm, non-garments: the unique pool items
		assertEquals("[A1]", codes(c -> c.refresh(1, 10, false, new ArrayList<Integer>(Arrays.asList(1)), "Y")));
		// processed by 1 and invoiced by 2, clean count lines on the delivery date
		assertEquals("[A1]", codes(c -> c.refresh(1, 2, 10, true, DAY)));
		// JCleanCountPerConsPoint: processed by 2 and internally by 1, of the distribution point, coded uniquely, on the date
		assertEquals("[B1]", codes(c -> c.refreshCleanCount(10, 2, 1, 31, DAY.getTime())));
	}

	/** Dates, distribution points, pool items, active products and the grid's selection select the products. */
	@Test
	void datesPointsAndOptionsSelect() throws Exception {
		// the distribution point's products that the customer's list holds on the delivery date
		assertEquals("[A1]", codes(c -> c.refreshAllProductListPerDistributionPoint(10, 31, 21, Date.valueOf("2024-06-01"))));
		assertEquals("[A1, B1]", codes(c -> c.refreshGarmentsAndNonGarmentsForWorkOrder(10, 31, 0)));
		assertEquals("[A1]", codes(c -> c.refreshMerchandiseGarmentsAndNonGarments(10, false, true, 0)));
		// JClientDeliveryNoteLine with INTERNALCALC: only active products
		assertEquals("[A1, A2, B1]", codes(c -> c.refreshForActiveProducts(10, null, true, false, false, null)));

		IProductMgr mgr = server.proxy.getProductMgr();
		// JEmblem: an emblem product of the business unit's activities
		ArrayList<Integer> emblems = new ArrayList<Integer>(Arrays.asList(4));
		assertFalse(mgr.existsProductForSearchField(1, -1L, emblems));
		assertTrue(mgr.existsProductForSearchField(2, -1L, emblems));
		// ProductsPlantTable: the plant's products of the grid's selection
		SelectionCriteria selection = new SelectionCriteria();
		selection.addCondition("code", 1, "A2", 9);
		Collection<?> plantProducts = mgr.getAllProductsPerPlant(selection, 1);
		assertEquals("[A2]", plantProducts.stream().map(p -> ((PlantProduct) p).getProduct().getCode()).toList().toString());
	}

	/**
	 * A product group combo refreshed for all groups after a refresh for a customer or an activity lists all groups again,
	 * as the report forms refresh it when the customer is emptied.
	 */
	@Test
	void groupComboListsAllGroupsAgainAfterAFilteredRefresh() throws Exception {
		// customer 20 has no product groups of its own
		assertEquals("[G1, G2, G3] [] [G1, G2, G3] [G1, G2, G3]", onEdt(() -> {
			ProductGroupComboBox combo = ProductGroupComboBox.createComboBox();
			combo.refresh();
			String all = groupCodes(combo);
			combo.refresh(20);
			String customer = groupCodes(combo);
			combo.refresh();
			String again = groupCodes(combo);
			combo.refreshForActivity(2);
			combo.refresh();
			return all + " " + customer + " " + again + " " + groupCodes(combo);
		}));
	}

	private static String groupCodes(ProductGroupComboBox combo) {
		ArrayList<String> codes = new ArrayList<String>();
		for (int i = 0; i < combo.getItemCount(); i++)
			codes.add(((ProductGroup) combo.getItemAt(i)).getCode());
		return codes.toString();
	}

	/** @return the codes of the products that the combo lists after the refresh */
	private static String codes(Consumer<ProductComboBox> refresh) throws Exception {
		return onEdt(() -> {
			ProductComboBox combo = ProductComboBox.createComboBox();
			refresh.accept(combo);
			ArrayList<?> data = combo.getDataArray();
			return data == null ? "[]" : data.stream().map(p -> ((Product) p).getCode()).toList().toString();
		});
	}
}
