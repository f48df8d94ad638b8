package obvatia.forms;

import static obvatia.forms.DataEntryDriver.field;
import static obvatia.forms.DataEntryDriver.onEdt;
import static obvatia.forms.GridColumnsTest.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.customer.Customer;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.IContractFields;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.forms.contract.JProductCompliancyStatus;
import obvatia.forms.garment.SelectLocationDlg;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.forms.applicationaccess.WebPortalEventByWebUserTable;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.forms.pwb.JClientDeliveryNote;
import obvatia.forms.pwb.JClientDeliveryNoteLine;
import obvatia.forms.garment.ShipmentListLineORReceiveTable;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.SelectionCriteria;

/**
 * Grids that load a page at a time, opened from their menu items in a clerk's client, show their stored row's values
 * in the columns they show.
 */
class PagedGridsTest {

	@TempDir
	static Path install;
	static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "pagedgrids",
				"insert into ADDRESS (ADDRESS_ID, STREET, ZIPCODE, CITY) values (31, 'Main Street 1', '1000', 'Springfield')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, SEARCHNAME, PHONENO, VISITADDRESS_ID, DEFAULTBUSINESSUNIT_ID, LANGUAGE_ID, "
						+ "ACTIVE, CURRENCY_ID, COUNTRY_ID) values (8, 810, 'Clinic West', 'CLINIC', '555-0100', 31, 1, 1, 'Y', 1, 1)",
				// a stock room serving the business unit, with its delivery address as the stock room form saves it, and a new shipment list of it
				"insert into STOCKROOM (STOCKROOM_ID, CODE, NAME, MANAGEDBYBU_ID, DELIVERYADDRESS_ID, REGISTERPICKINGFROMSTOCK, REGISTERPICKINGFORWORKORDER, "
						+ "REGISTERPICKINGFORGENERALPOOL, REGISTERPICKINGFORCUSTOMERPOOL, REGISTERPICKINGFORSALESNOTE, REGISTERPICKINGFORSTOCKDELIVER, "
						+ "REGISTERPICKINGFORMOUNTING) values (900, 'CENTRAL', 'Central stock', 1, 31, 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into STOCKROOMSSERVICINGBU (STOCKROOM_ID, BUSINESSUNIT_ID, PRIORITY) values (900, 1, 1)",
				"insert into SHIPMENTLIST (SHIPMENTLIST_ID, SHIPMENTLISTNUMBER, SUPPLYINGSTOCKROOM_ID, STATUS_ID, SHIPTOBUSINESSUNIT_ID) values (70, 4, 900, 2001, 1)",
				"insert into SHIPMENTLISTOR (SHIPMENTLISTOR_ID, SHIPBYBUSINESSUNIT_ID, SHIPTOBUSINESSUNIT_ID, SHIPMENTLISTNUMBER) values (950, 1, 1, 77)",
				"insert into SHIPMENTLISTLINEOR (SHIPMENTLISTLINEOR_ID, SHIPMENTLISTOR_ID, TRANSPORTUNITNUMBER, PRODUCT_ID, SIZEDEFINITION_ID, QUANTITYSHIPPED) "
						+ "values (951, 950, 3, 42, 70, '4')",
				"insert into SUPPLIER (SUPPLIER_ID, NAME, SUPPLIERNUMBER, SUPPLIERTYPE, DATEACTIVE, DATEINACTIVE, CURRENCY_ID, COUNTRY_ID, ADDRESS_ID, "
						+ "FINEXPORT, PRINTPRICEONPO) values (73, 'Weaver Ltd', 77, 1, DATE '2020-01-01', DATE '2099-12-31', 1, 1, 31, 'N', 'N')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (42, 'C42')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (70, 'XL')",
				"insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, ACTIVE, SUPPLIERPRODUCTDESCRIPTION, SUPPLIERPRODUCTCODE, SUPPLIERSIZECODE, "
						+ "MINORDERQTY, BOXQUANTITY, UNIQUEITEM) values (74, 73, 'Y', 'Coat white', 'W-100', 'N', 10, 5, 'N')",
				"insert into PRODUCTSIZEPERSUPPRODUCT (SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (74, 42, 70)",
				// the product's standard location in the stock room, for new garments
				"insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, NEWGARMENT, DEFECTITEM, DEFAULTQUALITYGRADE) values (43, 'NEW', 1, 'Y', 'N', 'Y')",
				"insert into LOCATIONTYPE (LOCATIONTYPE_ID, CODE, ACTIVE) values (45, 'STD', 'Y')",
				"insert into STOCKROOMLOCATION (STOCKROOMLOCATION_ID, STOCKROOM_ID, LOCATIONTYPE_ID, ROWCODE, LOCATIONCODE, MAKEEMPTY, OVERFLOWLOCATION) "
						+ "values (44, 900, 45, 'R1', 'L1', 'N', 'N')",
				"insert into STANDARDLOCATIONPERPRODUCT (STANDARDLOCATIONPERPRODUCT_ID, STOCKROOMLOCATION_ID, PRODUCT_ID, ACTIVE, CUSTOMEROWNED, ALLOWEDGRADE, "
						+ "DEFINEPERSIZE, PRIORITY) values (47, 44, 42, 'Y', 'N', 'N', 'N', 3)",
				"insert into WEBUSER (WEBUSER_ID, LOGINNAME, ACTIVE, PLANT_ID, LANGUAGE_ID, ALLOWDELIVERYREALLOC, ALLOWPATIENTDAYENTRY, ALLOWBUDGETENTRY, "
						+ "ALLOWCOSTREPORTS, ALLOWLOCKERENTRY, ACCESSFINANCIALDETAILS, CHANGEPASSWORDNEXTLOGIN, SHOWGARMENTGRADE, SHOWGARMENTISSUEDATE, "
						+ "SHOWGARMENTSTAY, SHOWGARMENTWASHESISSUE, SHOWGARMENTWASHESTOTAL, SHOWGARMENTREPAIRSISSUE, SHOWGARMENTREPAIRSTOTAL, "
						+ "SHOWGARMENTREWASHESISSUE, SHOWGARMENTREWASHESTOTAL, SHOWGARMENTWEEKSINUSEISSUE, SHOWGARMENTWEEKSINUSETOTAL, "
						+ "SHOWGARMENTFREEOFCHARGE, PRODUCTDESCRIPTIONONLY, ALLOWSALES) values (65, 'webjane', 'Y', 1, 1, "
						+ "'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N', 'N')",
				"insert into WEBEVENTTYPE (WEBEVENTTYPE_ID, DESCRIPTION) values (66, 'Login')",
				"insert into WEBPORTALEVENT (WEBPORTALEVENT_ID, EVENTDATE, SESSIONNUMBER, PLANT_ID, WEBUSER_ID, CUSTOMER_LINK_ID, WEBEVENTTYPE_ID, "
						+ "TIMESTAMP) values (67, TIMESTAMP '2024-03-01 08:05:00', 4711, 1, 65, 8, 66, TIMESTAMP '2024-03-01 08:05:00')",
				// the customer's product on a contract that bills it by another billing method, the contract's billing group checked
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, BILLINGMETHOD, DATEACTIVE) values "
						+ "(72, 8, 42, 70, 0, DATE '2024-01-01')",
				"insert into CONTRACT (CONTRACT_ID, CODE, STARTDATE, ENDDATE, CURRENCY_ID) values (90, 'K-90', DATE '2024-01-01', DATE '2099-12-31', 1)",
				"insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID) values (95, 90, 8)",
				"insert into CONTRACTATTRIBUTE (CONTRACTATTRIBUTE_ID, INTERNALNAME, GROUPNUMBER, SEQUENCENUMBER) values (96, 'cmbBillingMethod', 10, 1)",
				"insert into COMPLIANCYGROUPATTRIBUTES (CONTRACT_ID, CONTRACTATTRIBUTE_ID) values (90, 96)",
				"insert into CONTRACTPRODUCT (CONTRACTPRODUCT_ID, CONTRACT_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (97, 90, 42, 70)",
				"insert into CONTRACTPRODUCTBILLING (CONTRACTPRODUCT_ID, BILLINGMETHOD) values (97, 1)",
				"insert into CONTRACTPRODUCTPLPC (PRODUCTLISTPERCUSTOMER_ID, CONTRACTPRODUCT_ID) values (72, 97)",
				// a cart of the customer, back at the laundry from the customer's linen room
				"insert into CUSTOMER_LINK (CUSTOMER_LINK_ID, CUSTOMER_ID, NAME, CUSTOMERNUMBER) values (8, 8, 'Clinic West', 810)",
				"insert into DEPARTMENT_LINK (DEPARTMENT_LINK_ID, CUSTOMER_LINK_ID, DEPARTMENTNUMBER, DESCRIPTION) values (501, 8, 5, 'Ward five')",
				"insert into DISTRIBUTIONPOINT_LINK (DISTRIBUTIONPOINT_LINK_ID, DEPARTMENT_LINK_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION) values (502, 501, 1, 'Linen room')",
				"insert into CONTAINERTYPE (CONTAINERTYPE_ID, CODE, ACTIVE) values (503, 'CART', 'Y')",
				"insert into CONTAINER (CONTAINER_ID, PRIMARYID, CONTAINERTYPE_ID, OWNERCUSTOMER_ID, STAY_ID, BUSINESSUNIT_ID, LASTINSCANDATE, "
						+ "LASTDISTRIBUTIONPOINT_LINK_ID, DATEACTIVE, DATEINACTIVE, USEDBYOTHERBU) values (504, 'C-504', 503, 8, 210, 1, "
						+ "TIMESTAMP '2026-01-02 08:00:00', 502, DATE '2020-01-01', DATE '2099-12-31', 'N')",
				"insert into CURRENCY (CURRENCY_ID, CODE, DESCRIPTION, DECIMALS, INVOICEAMOUNTDECIMALS, EXCHANGERATE) values (2, 'USD', 'Dollar', 2, 2, 1)",
				"insert into CURRENCYEXCHANGERATE (CURRENCYEXCHANGERATE_ID, BASECURRENCY_ID, EXCHANGECURRENCY_ID, STARTDATE, EXCHANGERATE, TIMESTAMP) "
						+ "values (61, 1, 2, DATE '2024-02-01', 1.25, TIMESTAMP '2024-02-01 09:00:00'), (62, 1, 2, CURRENT_DATE, 1.3, CURRENT_TIMESTAMP)",
				// a coat issued to the customer, not invoiced
				"insert into PRODUCT_LINK (PRODUCT_LINK_ID, CODE, PRODUCT_ID) values (42, 'C42', 42)",
				"insert into REASONCODE (REASONCODE_ID, CODE) values (43, 'NEW')",
				"insert into ISSUEHISTORY (ISSUEHISTORY_ID, CUSTOMER_LINK_ID, PRODUCT_LINK_ID, REASONCODE_ID, ASSIGNDATE, INCIRCDATE, QUANTITY, ISSUESTATUS, "
						+ "AMOUNT, INVOICEBUSINESSUNIT_ID) values (44, 8, 42, 43, TIMESTAMP '2024-03-01 10:00:00', DATE '2024-03-01', 1, 0, 12.5, 1)",
				"insert into OUTOFCIRCULATIONHISTORY (OUTOFCIRCULATIONHISTORY_ID, CUSTOMER_LINK_ID, PRODUCT_LINK_ID, REASONCODE_ID, OUTOFCIRCDATE, QUANTITY, "
						+ "AMOUNT, STATUS, CHARGETYPE, INVOICEBUSINESSUNIT_ID) values (46, 8, 42, 43, DATE '2024-03-03', 1, 20, 0, 1, 1)",
				// an invoice of the customer, not settled yet, invoiced by the business unit
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STATUS_ID, DELTOCUSTOMER_LINK_ID, DELTOCUSTOMERNUMBER, "
						+ "BILLTOCUSTOMER_LINK_ID, BILLTOCUSTOMERNUMBER, INVOICEBUSINESSUNIT_ID, CURRENCY_ID, INVOICETYPE, DOCUMENTTYPE) values (920, 5001, DATE '2026-11-30', 1, 8, 810, 8, 810, 1, 1, 1, 1)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STATUS_ID, INVOICEBUSINESSUNIT_ID, CURRENCY_ID, INVOICETYPE, "
						+ "DOCUMENTTYPE) values (921, 5002, DATE '2026-11-29', 2, 1, 1, 1, 1)",
				// a resident's coat scanned in with a line of client delivery note 7001 of batch 77
				"insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (42, 1, 'Chef coat')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (3, 'FOLD')",
				"insert into BATCH (BATCH_ID, BATCHNUMBER, BUSINESSUNIT_ID) values (700, 77, 1)",
				"insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENTDELIVERYNOTENUMBER, BATCH_ID) values (701, 7001, 700)",
				"insert into CLIENTDELIVERYNOTELINE (CLIENTDELIVERYNOTELINE_ID, CLIENTDELIVERINOTE_ID) values (703, 701)",
				"insert into UNIQUERESIDENTIALITEM (UNIQUERESIDENTIALITEM_ID, PRIMARYID) values (704, 'R-704')",
				"insert into UNIQUERESIDENTIALITEMPRODUCT (UNIQUERESIDENTIALITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (704, 42, 70, 3)",
				"insert into CLIENTDELNOTELINESCAN (CLIENTDELNOTELINESCAN_ID, UNIQUERESIDENTIALITEM_LINK_ID, INSCANCLIENTDELNOTELINE_ID, INSCANTIMESTAMP, "
						+ "DELAYED) values (705, 704, 703, TIMESTAMP '2026-11-30 09:00:00', 'N')",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DESCRIPTION) values (52, 'Ward 3')",
				"insert into EMBLEMTEMPLATELINE (EMBLEMTEMPLATELINE_ID, DESCRIPTION) values (53, 'Logo left')",
				"insert into EMBLEMHISTORY (EMBLEMHISTORY_ID, CUSTOMER_ID, BUSINESSUNIT_ID, INVOICEDBUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, "
						+ "EMBLEMTEMPLATELINE_ID, EMBLEMTYPE, ISSUEDATE, QUANTITY, EMBLEMCHARGE, AMOUNT, STATUS) values (51, 8, 1, 1, 52, 42, 53, 1, DATE '2024-03-02', 1, 2.5, 2.5, 0)",
				"insert into OUTOFCIRCULATIONHISTORY (OUTOFCIRCULATIONHISTORY_ID, CUSTOMER_LINK_ID, PRODUCT_LINK_ID, REASONCODE_ID, OUTOFCIRCDATE, QUANTITY, AMOUNT, STATUS, "
						+ "CHARGETYPE, INVOICEBUSINESSUNIT_ID, CUSTOMEROWNED, CUSTOMERRELATED, RESIDUALVALUE) values (47, 8, 42, 43, DATE '2024-03-05', 1, 7, 0, 2, 1, 'N', 'N', 4)");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** The customer grid shows the zip code and city of the customer's visit address. */
	@Test
	void customerGridShowsTheVisitAddress() throws Exception {
		FormDriver.fromMenu(server, install, "Customer",
				form -> assertEquals("810|CLINIC|Clinic West|1000|Springfield|555-0100|", shown((JABSTablePanel) form, 0)));
	}

	/** The shipment list status control lists the new shipment list of the stock room it chose, with its number, business unit and status. */
	@Test
	void shipmentListGridShowsItsRow() throws Exception {
		FormDriver.fromMenu(server, install, "ShipmentListStatusControl", form -> assertEquals("4|Main business unit|New|",
				shown(DataEntryDriver.field(DataEntryDriver.field(form, "presentation"), "newWOTable"), 0)));
	}

	/** The lines of a shipment list of orders show the code of their product and size. */
	@Test
	void shipmentListOfOrdersLinesShowTheirProductAndSize() throws Exception {
		FormDriver.fromMenu(server, install, "ShipmentListStatusControl", form -> {
			ShipmentListLineORReceiveTable lines = onEdt(() -> {
				ShipmentListLineORReceiveTable table = new ShipmentListLineORReceiveTable(DataEntryDriver.field(form, "presentation"));
				table.populate(950L);
				return table;
			});
			assertEquals("3|C42|XL|4|", shown(lines, 0));
		});
	}

	/**
	 * The supplier's products show the columns PDSupplierProduct loads by index: code, description, size code, delivery
	 * days, the product and size code of its product sizes, min order and box quantity.
	 */
	@Test
	void supplierProductsShowTheirProductAndSize() throws Exception {
		FormDriver.fromMenu(server, install, "ProductsPerSupplier", form -> {
			onEdt(() -> {
				FormDriver.first(form, "cmbSupplier");
				((JABSTablePanel) form).actionRefresh();
				return null;
			});
			assertEquals("W-100|Coat white|N|1|C42|XL|10|5|false|", shown((JABSTablePanel) form, 0));
		});
	}

	/** The web portal usage lists the events of the web user chosen since the date typed. */
	@Test
	void webPortalUsageListsTheWebUsersEvents() throws Exception {
		FormDriver.fromMenu(server, install, "WEBPortalUsage", form -> {
			WebPortalEventByWebUserTable events = onEdt(() -> {
				FormDriver.first(form, "cmbWebUser");
				((JABSDateField) field(form, "dfFromDate")).setDate(java.sql.Date.valueOf("2024-01-01"));
				// the events of the web user's tab, under its fields
				JTabbedPane tabs = (JTabbedPane) ((Container) form).getComponent(0);
				WebPortalEventByWebUserTable table = (WebPortalEventByWebUserTable) ((Container) tabs.getComponentAt(0)).getComponent(1);
				table.actionRefresh();
				return table;
			});
			assertEquals("4711|2024-03-01 08:05:00.0|null|Login|Clinic West|", shown(events, 0));
		});
	}

	/**
	 * The exchange rates of all currencies list the stored rates; the grid's own rule sets Modify and Delete of the row
	 * selected: disabled for a rate of an earlier day, enabled for today's.
	 */
	@Test
	void exchangeRatesAreListedAndOnlyTodaysCanBeChanged() throws Exception {
		FormDriver.fromMenu(server, install, "ExchangeRates", form -> {
			JABSTablePanel rates = (JABSTablePanel) form;
			onEdt(() -> {
				((javax.swing.JCheckBox) field(form, "cbAll")).doClick();
				return null;
			});
			int earlier = shown(rates, 0).contains("|2024-02-01|") ? 0 : 1;
			assertEquals("EUR|USD|1.25|2024-02-01|2024-02-01 09:00:00.0|", shown(rates, earlier));
			assertEquals("false false, true true", onEdt(() -> {
				javax.swing.AbstractButton modify = field(form, "btnModify"), delete = field(form, "btnDelete");
				int row = rates.getTable().convertModelRowToViewRow(earlier);
				rates.getTable().setRowSelectionInterval(row, row);
				String buttons = modify.isEnabled() + " " + delete.isEnabled();
				row = rates.getTable().convertModelRowToViewRow(1 - earlier);
				rates.getTable().setRowSelectionInterval(row, row);
				return buttons + ", " + modify.isEnabled() + " " + delete.isEnabled();
			}));
		});
	}

	/** A grid's Print writes the rows it shows into a page on the template shipped in the config folder (Template.htm). */
	@Test
	void aGridsPrintWritesItsRowsOnTheShippedTemplate() throws Exception {
		java.nio.file.Files.copy(Path.of("config/Template.htm"), install.resolve("config/Template.htm"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		FormDriver.fromMenu(server, install, "ExchangeRates", form -> {
			JABSTablePanel rates = (JABSTablePanel) form;
			String page = onEdt(() -> {
				((javax.swing.JCheckBox) field(form, "cbAll")).doClick();
				java.io.File file = null;
				try {
					file = new java.io.File(new obvatia.swing.ABSPrintGrid(rates).printInFile(new javax.swing.JProgressBar(0, 10)));
					return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				} finally {
					if (file != null)
						file.delete();
				}
			});
			assertEquals(true, page.contains("<title>" + rates.getReportTitle() + "</title>") && page.contains("EUR") && page.contains("1.25"), page);
		});
	}

	/** The garment charges of a customer list its issue, its garment out of circulation, its restocking fee and its emblem, not invoiced since the date typed. */
	@Test
	void garmentChargesListTheCustomersIssueOutOfCirculationRestockingAndEmblem() throws Exception {
		FormDriver.fromMenu(server, install, "MaintainGarmentCharges", form -> {
			JABSTablePanel issues = field(form, "issueHistoryTable");
			JABSTablePanel outOfCirculation = field(form, "outOfCirculationTable");
			JABSTablePanel emblems = field(form, "emblemHistoryTable");
			JABSTablePanel restocking = field(form, "outOfCirculationRestockFeeTable");
			onEdt(() -> {
				try {
					((JABSCustomerSearchField) field(form, "srfCustomer")).setPersistentObject(ProxyAppServer.getInstance().getCustomerMgr().genericLoad(8, Customer.class));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				((JABSDateField) field(form, "dfNotInvoicedFrom")).setDate(java.sql.Date.valueOf("2020-01-01"));
				issues.populate(new SelectionCriteria());
				outOfCirculation.populate(new SelectionCriteria());
				emblems.populate(new SelectionCriteria());
				restocking.populate(new SelectionCriteria());
				return null;
			});
			assertEquals("2024-03-01|0|null|810|Clinic West|null|C42|NEW|1|0|12.5|", shown(issues, 0));
			assertEquals("2024-03-03 00:00:00.0|0|810|null|C42|NEW|1|0.0|0.0|0|20.0|", shown(outOfCirculation, 0));
			assertEquals("2.5|Ward 3|2.5|MAIN|Clinic West|Logo left|1|0|C42|1|", shown(emblems, 0));
			assertEquals("2024-03-05 00:00:00.0|0|810|null|C42|NEW|1|0|4.0|", shown(restocking, 0));
		});
	}

	/** The location dialog lists the product's standard location with its priority, row, location, product and items stocked. */
	@Test
	void locationDialogListsTheProductsStandardLocation() throws Exception {
		// over the clerk's main frame, as the forms receiving items open it
		FormDriver.fromMenu(server, install, "Customer", form -> assertEquals("3|null|R1|L1|C42|0|", shown(onEdt(() -> {
			try {
				SelectLocationDlg dialog = new SelectLocationDlg();
				StockRoom stockRoom = ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(900, StockRoom.class);
				dialog.setFields(new ArrayList<>(List.of(stockRoom)), stockRoom, ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(42, Product.class),
						new SizeDefinition(70), null, false,
						ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(43, QualityGrade.class), 1);
				((ABSRBBtnGroup) field(dialog, "btnStandard")).getRBButton(0).doClick();
				return (JABSTablePanel) field(dialog, "locationTable");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}), 0)));
	}

	/** The product compliancy status of a contract's customer lists the product whose billing differs from the contract's. */
	@Test
	void productCompliancyStatusListsTheProductNotCompliant() throws Exception {
		FormDriver.clientSession();
		// product, description, size, finishing method (none), status, the attributes that differ
		assertEquals("C42|Chef coat|XL|null|Not compliant|CMBBILLINGMETHOD|", shown(onEdt(() -> {
			JProductCompliancyStatus status = new JProductCompliancyStatus();
			status.setGroupAttribute(IContractFields.FIELDS.billingGroup.getName());
			status.setContract(new Contract(90));
			status.setDtoCustomer(new DTOCustomerContractCompliancy(8));
			status.getProductsTable().populate();
			return status.getProductsTable();
		}), 0));
	}

	/** The invoices not settled yet, and not the settled one, show their invoicing business unit's code and description. */
	@Test
	void unsettledInvoicesShowTheirBusinessUnit() throws Exception {
		FormDriver.fromMenu(server, install, "MaintainInvoices", form -> {
			JABSTablePanel invoices = DataEntryDriver.field(DataEntryDriver.field(form, "presentation"), "allUnsettledTable");
			// the grid loads on the first click into it
			onEdt(() -> {
				invoices.populate();
				return null;
			});
			assertEquals("2026-11-30|5001|0|MAIN|810|0|Main business unit|0|0|", shown(invoices, 0));
			assertEquals(1, invoices.getTableModel().getRowCount());
		});
	}

	/**
	 * A client delivery note's scans show the item, its product and the note and batch it came in with; the note line's delayed items show the
	 * item and its product.
	 */
	@Test
	void clientDeliveryNoteScansShowTheItemAndItsNote() throws Exception {
		FormDriver.fromMenu(server, install, "MaintainClientDeliveryNote", form -> {
			JABSTablePanel[] grids = onEdt(() -> {
				JClientDeliveryNote note = new JClientDeliveryNote();
				note.setCurrentObject(new ClientDeliveryNote(701));
				JClientDeliveryNoteLine line = new JClientDeliveryNoteLine();
				line.setCurrentObject(new ClientDeliveryNoteLine(703));
				JABSTablePanel[] tables = { field(note, "clientDeliveryNoteScansTable"), field(line, "clientDeliveryNoteLineDelayedTable") };
				for (JABSTablePanel table : tables)
					table.populate();
				return tables;
			});
			assertEquals("R-704|null|C42|Chef coat|XL|FOLD|[]|2026-11-30 09:00:00.0|7001|77|null|null|null|false|", shown(grids[0], 0));
			assertEquals("R-704|C42|XL|FOLD|", shown(grids[1], 0));
		});
	}

	/** The container inquiry lists the cart at the laundry with its type and its owner and previous customer. */
	@Test
	void containerInquiryShowsTheTypeAndPreviousCustomer() throws Exception {
		FormDriver.fromMenu(server, install, "InquiryContainers", form -> assertEquals("C-504|2026-01-02 08:00:00.0|CART|Clinic West|Clinic West|",
				shown(DataEntryDriver.field(DataEntryDriver.field(form, "absPresentationObject"), "containerTableActive"), 0)));
	}
}
