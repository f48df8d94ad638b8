package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** The wearer inventory lines of a customer as the emblem update, the invoice generators and the rag job select them (one started server). */
class WearerInventoryLinesTest {

	/**
	 * On the started server, the jobs that select a customer's wearer inventory lines. The emblem update of a product list
	 * line (ContractMgr, through ProxyAppServer as its screen calls it): the active lines of the product in the department
	 * range get the line's emblem template and their garments the flag of a missing emblem; disconnecting takes both off.
	 * The lines as the customer invoice generators select them (through the delegate, as they call it): for rent those in
	 * circulation not ended before the period and not charged for loss (unless loss and replacement are invoiced too), for
	 * a loss charge the ended ones, for product list lines no longer active those without an active one; and as the rag
	 * after the grace period selects them, those charged for loss before the grace period's start, with the wearer's customer.
	 */
	@Test
	void theWearersLinesAreConnectedToAnEmblemAndSelectedForInvoicingAndTheRag(@org.junit.jupiter.api.io.TempDir java.nio.file.Path install)
			throws Exception {
		String line = "insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, "
				+ "DATEINACTIVE, MAXINVENTORY, CIRCINVENTORY, LOSSCHARGEINVOICELINE_ID, LOSSCHARGEDATE) values ";
		try (obvatia.bl.StartedServer server = new obvatia.bl.StartedServer(install, "garmentlines",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (6, 600, 'Hospital', 1)",
				"insert into WEARER (WEARER_ID, WEARERNUMBER, FULLNAME, CUSTOMER_ID, SEX, DUMMYFORPOOL, WEBWEARER) values (8, 1, 'J. Doe', 6, 'M', 'N', 'N')",
				"insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (10, 6, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (11, 10, 1)",
				"insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (9, 8, 1, 11)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (3, 'JACKET')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (4, 'M', 'N', 'N')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, UNFINISHEDLENGTH, USEDFOREMBLEM) values (5, 'L', 'N', 'N')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE, PRINTSTICKERATOUTSCAN, CHIPPED, CREDITFOAPALCODE, EMBLEMDEFAULT, "
						+ "STOCKREPLENISHMENTDEFAULT) values (12, 'F', 'Y', 'N', 'N', 'N', 'N', 'N')",
				"insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID) values (13)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE) "
						+ "values (31, 6, 3, 4, 12, DATE '2026-01-01')",
				line + "(7, 9, 3, 4, 12, DATE '2026-01-01', null, 1, 1, null, null)",
				line + "(17, 9, 3, 5, 12, DATE '2026-01-01', DATE '2026-01-15', 1, 1, null, null)",
				line + "(27, 9, 3, 4, 12, DATE '2026-01-01', null, 1, 1, 99, DATE '2026-01-10')",
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID) values (5, 'A100')",
				"insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID) values (5, 9, 7)",
				"insert into FLAG (FLAG_ID, CODE, FLAGTYPE, PRIORITY, INCLUDEINCOMPLETNESSCHECK, SHOWALWAYS, EXPORTTOGARMENTDISPENSER, USEINWEBAPPLICATION, "
						+ "EXPORTTOPDA, SHOWONWASHLIST, RECALLITEMFROMGARMDISP, ASSIGNFLAGCANCELSCAN, PROHIBITDELIVERY, REPAIR) "
						+ "values (40, 'EMB', 1, 1, 'N', 0, 'N', 'N', 'N', 'N', 'N', 'N', 0, 'N')",
				"insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, FLAG_ID, EVENT, PLANT_ID, SELECTABLE, DELETABLE, TRANSFERABLE) "
						+ "values (41, 40, 'AUTOFLAG_11', 1, 'Y', 'Y', 'Y')")) {
			obvatia.bl.customer.ProductListPerCustomer plpc = new obvatia.bl.customer.ProductListPerCustomer();
			plpc.setCustomer(new obvatia.bl.customer.Customer(6, 600));
			plpc.setProduct(new Product(3));
			plpc.getProduct().setCode("JACKET");
			plpc.setSizeDefinition(new SizeDefinition(4));
			plpc.getSizeDefinition().setCode("M");
			plpc.setFinishingMethod(new obvatia.bl.product.FinishingMethod(12));
			plpc.getFinishingMethod().setCode("F");
			plpc.setEmblemTemplate(new EmblemTemplate(13));
			obvatia.bl.customer.Department ward = new obvatia.bl.customer.Department(10);
			ward.setNumber(1);
			String emblem = "select WI.EMBLEMTEMPLATE_ID, (select count(*) from UNIQUEITEMFLAG where UNIQUEITEM_ID = 5 and FLAG_ID = 40) "
					+ "from WEARERINVENTORY WI where WEARERINVENTORY_ID = 7";
			server.proxy.getContractMgr().connectTemplateMethod(new obvatia.callback.CallbackObject(), "EMBLEM", plpc, null, false, true, false, ward, ward,
					true);
			assertEquals("13 1", server.query(emblem));
			server.proxy.getContractMgr().connectTemplateMethod(new obvatia.callback.CallbackObject(), "EMBLEM", plpc, null, true, false, true, ward, ward,
					false);
			assertEquals("null 0", server.query(emblem));

			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(server.db, true, true));
			try {
				obvatia.dal.garment.IPDWearerInventory pd = Main.getBean(obvatia.dal.garment.IPDWearerInventory.class);
				java.sql.Date march = java.sql.Date.valueOf("2026-03-01");
				java.sql.Date february = java.sql.Date.valueOf("2026-02-01");
				assertEquals("[7]", ids(pd.getWearerInvToInvoice(6, march, false, february, false)));
				assertEquals("[7, 27]", ids(pd.getWearerInvToInvoice(6, march, false, february, true)));
				assertEquals("[17]", ids(pd.getOldWearerInvOrWithReplacedItemsToInvoice(6, march, 2, (ArrayList) null)));
				assertEquals("[17]", ids(pd.getWearerInvToInvoice(6, march, true, (java.util.List<obvatia.bl.customer.CustomerActivities>) null, true)));
				ArrayList lost = pd.getAllWInvForRagAfterGracePeriod(february, -1);
				assertEquals("[27] 600", ids(lost) + " " + ((WearerInventory) lost.get(0)).getWearerEmployment().getWearer().getCustomer().getNumber());

				// a garment of line 7 back to stock, with the maximum; then a locker transaction gives garment 5 in size L to the
				// employment, whose L line ended: a new line holds it
				pd.updateWearerInventoryForReturnToStock(7, true, true, false, true);
				assertEquals("0 0 1 1 0", server.query("select CIRCINVENTORY, MAXINVENTORY, RETURNEDQTY, NOOFPREVIOUSRETURNS, SPECIALORDERQTY from WEARERINVENTORY"
						+ " where WEARERINVENTORY_ID = 7"));
				pd.createOrUpdateWearerInventoryForLctTransaction(5, 9, 3, 5, "L1", java.sql.Date.valueOf("2026-01-20"));
				assertEquals("5 1 1", server.query("select WI.SIZEDEFINITION_ID, WI.CIRCINVENTORY, WI.MAXINVENTORY from WEARERINVENTORY WI, UNIQUEITEMNONPOOL UINP"
						+ " where UINP.UNIQUEITEM_ID = 5 and WI.WEARERINVENTORY_ID = UINP.WEARERINVENTORY_ID and WI.WEARERINVENTORY_ID not in (7, 17, 27)"));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	/** the IDs of the lines */
	private static String ids(java.util.Collection<?> lines) {
		ArrayList<Long> al = new ArrayList<Long>();
		for (Object o : lines)
			al.add(((WearerInventory) o).getID());
		return al.toString();
	}

}
