package obvatia.dal;

import static obvatia.dal.GarmentProcedures.text;
import static obvatia.dal.PlantProcessProcedures.PLANT_BUS;
import static obvatia.dal.PlantProcessProcedures.PLANT_CUSTOMERS;
import static obvatia.dal.PlantProcessProcedures.now;
import static obvatia.dal.PlantProcessProcedures.status;
import static obvatia.dal.PlantProcessProcedures.today;
import static obvatia.dal.StoredProcedures.first;
import static obvatia.dal.StoredProcedures.log;
import static obvatia.dal.StoredProcedures.logPart;
import static obvatia.dal.StoredProcedures.longValue;
import static obvatia.dal.StoredProcedures.nextID;
import static obvatia.dal.StoredProcedures.plantOfProcess;
import static obvatia.dal.StoredProcedures.rows;
import static obvatia.dal.StoredProcedures.update;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The stored procedures that export to and import from outside systems (Great Plains through the CIW integration, the
 * business intelligence growth export, EDI purchasing, the BGG price lists in Excel and stock counts on the PDA, the
 * incidental inventories of customers, contract purchase orders), for H2: registered in obvatia/dal/schema.sql with
 * CREATE ALIAS, each in a schema named after its package. Nothing in the program defines the layout of these outside
 * systems' files, so, as the program's own exports do (obvatia.bl.billing.InvoiceExportFile), each writes or reads the
 * plainest form its callers allow: a text file of ';'-separated fields, a header line and a line per record, named
 * PREFIX_plantcode_yyyyMMddHHmmss.txt in the folder of the plant setting named at the procedure; an imported file is
 * renamed to .done once read.
 */
public final class InterfaceProcedures {

	private InterfaceProcedures() {
	}

	/** Writes a header and the rows into a new file PREFIX_plantcode_yyyyMMddHHmmss.txt of the folder of the plant's setting. */
	static File export(Connection conn, long plantID, String setting, String prefix, String header, List<Object[]> rows) throws SQLException {
		Object[] code = first(conn, "select CODE from PLANT where PLANT_ID = ?", plantID);
		File file = StoredProcedures.file(conn, plantID, setting, prefix + "_" + text(code == null ? null : code[0]) + "_"
				+ new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + ".txt");
		List<Object[]> all = new ArrayList<Object[]>();
		all.add(new Object[] { header });
		all.addAll(rows);
		StoredProcedures.writeLines(file, all);
		return file;
	}

	/**
	 * The lines (without their header) of the files PREFIX*.txt of the folder of the plant's setting, oldest name first;
	 * each file read is renamed to .done. None when the setting is not set.
	 */
	static List<String[]> importLines(Connection conn, long plantID, String setting, String prefix) throws SQLException {
		List<String[]> lines = new ArrayList<String[]>();
		String folder = StoredProcedures.setting(conn, plantID, setting);
		File[] files = folder == null ? null : new File(folder).listFiles((dir, name) -> name.toUpperCase().startsWith(prefix) && name.toLowerCase().endsWith(".txt"));
		if (files == null)
			return lines;
		java.util.Arrays.sort(files);
		for (File f : files) {
			List<String[]> read = StoredProcedures.readLines(f);
			if (!read.isEmpty())
				lines.addAll(read.subList(1, read.size()));
			f.renameTo(new File(f.getPath().substring(0, f.getPath().length() - 4) + ".done"));
		}
		return lines;
	}

	static Long number(String s) {
		try {
			return s == null || s.isEmpty() ? null : Long.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static Double amount(String s) {
		try {
			return s == null || s.isEmpty() ? null : Double.valueOf(s.replace(',', '.'));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The plant of a process log job part. */
	static long plantOfLogPart(Connection conn, long logPartID) throws SQLException {
		return longValue(conn, "select J.PLANT_ID from ABSLOGPROCESSJOBPART P, ABSLOGPROCESSJOB J where J.ABSLOGPROCESSJOB_ID = P.ABSLOGPROCESSJOB_ID "
				+ "and P.ABSLOGPROCESSJOBPART_ID = ?", logPartID);
	}

	/** The customer of the plant with the number, null when there is none. */
	static Long customer(Connection conn, long plantID, String number) throws SQLException {
		Object[] r = first(conn, "select min(C.CUSTOMER_ID) from CUSTOMER C where C.CUSTOMERNUMBER = ? and C.CUSTOMER_ID in (" + PLANT_CUSTOMERS + ")",
				number(number), plantID);
		return r == null || r[0] == null ? null : ((Number) r[0]).longValue();
	}

	/** The ID of the row of a code table with the code, null when there is none. */
	static Long idOfCode(Connection conn, String table, String code) throws SQLException {
		if (code == null || code.isEmpty())
			return null;
		Object[] r = first(conn, "select min(" + table + "_ID) from " + table + " where CODE = ?", code);
		return r == null || r[0] == null ? null : ((Number) r[0]).longValue();
	}

	// ---------------------------------------------------------------- PACK_EXPORTGROWTH

	/**
	 * PACK_EXPORTGROWTH.EXPORTGROWTH(date, plant, user, log job): the revenue growth of the plant's customers for business
	 * intelligence: per customer the amount (excluding VAT) invoiced by the plant's business units from the first of the
	 * year up to the date, the amount of the same period a year before and the growth in percent (empty without the year
	 * before). File GROWTH in the folder of EXPDIRREVENUE (as the revenue invoice export); logged in a part of the job.
	 */
	public static void exportGrowth(Connection conn, Date date, long plantID, long userID, long logJobID) throws SQLException {
		java.time.LocalDate to = date.toLocalDate();
		String amount = "select NVL(sum(IH.TOTALAMOUNTEXCLVAT), 0) from INVOICEHEADER IH where IH.DELTOCUSTOMER_LINK_ID = C.CUSTOMER_ID "
				+ "and IH.INVOICEBUSINESSUNIT_ID in (" + PLANT_BUS + ") and IH.INVOICEDATE >= ? and IH.INVOICEDATE <= ?";
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Object[] r : rows(conn, "select C.CUSTOMERNUMBER, C.NAME, (" + amount + "), (" + amount + ") from CUSTOMER C where C.CUSTOMER_ID in ("
				+ PLANT_CUSTOMERS + ") order by C.CUSTOMERNUMBER", plantID, Date.valueOf(to.withDayOfYear(1)), date, plantID,
				Date.valueOf(to.minusYears(1).withDayOfYear(1)), Date.valueOf(to.minusYears(1)), plantID)) {
			double now = ((Number) r[2]).doubleValue(), before = ((Number) r[3]).doubleValue();
			if (now != 0 || before != 0)
				rows.add(new Object[] { r[0], text(r[1]).replace(';', ','), fmt(now), fmt(before),
						before == 0 ? null : fmt((now - before) * 100 / before) });
		}
		File file = export(conn, plantID, "EXPDIRREVENUE", "GROWTH", "CUSTOMERNUMBER;CUSTOMERNAME;AMOUNT;AMOUNTPREVIOUSYEAR;GROWTHPERCENTAGE", rows);
		log(conn, logPart(conn, logJobID, "ExportGrowth", userID), 0, rows.size() + " customers exported to " + file, userID);
	}

	static String fmt(double value) {
		return String.format(java.util.Locale.ROOT, "%.2f", value);
	}

	// ---------------------------------------------------------------- PACK_CIW_INTEGRATION (Great Plains)

	/**
	 * PACK_CIW_INTEGRATION.EXPORTINVOICES(plant process): the finalized invoices (IN 2) of the plant's business units not
	 * yet exported to Great Plains, a line each as the program's invoice exports write them (file CIWINVOICES in the
	 * folder of FINEXPORTDIRECTORY); each is then marked exported (INVOICEHEADEREXPORT, CIW).
	 */
	public static void ciwExportInvoices(Connection conn, long plantProcessID) throws SQLException {
		long plantID = plantOfProcess(conn, plantProcessID);
		List<Object[]> invoices = rows(conn, "select IH.INVOICENUMBER, IH.INVOICEDATE, IH.DELTOCUSTOMERNUMBER, IH.DELTOCUSTOMERNAME, IH.TOTALAMOUNTEXCLVAT, "
				+ "IH.PAYTHISAMOUNT, IH.INVOICEHEADER_ID from INVOICEHEADER IH, STATUS ST where ST.STATUS_ID = IH.STATUS_ID and ST.STATUSTYPE = 'IN' "
				+ "and ST.CODE = '2' and IH.INVOICEBUSINESSUNIT_ID in (" + PLANT_BUS + ") and not exists (select 1 from INVOICEHEADEREXPORT X "
				+ "where X.INVOICEHEADER_ID = IH.INVOICEHEADER_ID and X.EXPORTNAME = 'CIW') order by IH.INVOICENUMBER", plantID);
		List<Object[]> lines = new ArrayList<Object[]>();
		for (Object[] r : invoices)
			lines.add(new Object[] { r[0], r[1], r[2], text(r[3]).replace(';', ','), fmt(StoredProcedures.number(new Object[] { r[4] })),
					fmt(StoredProcedures.number(new Object[] { r[5] })) });
		export(conn, plantID, "FINEXPORTDIRECTORY", "CIWINVOICES", "INVOICENUMBER;INVOICEDATE;CUSTOMERNUMBER;CUSTOMERNAME;AMOUNTEXCLVAT;AMOUNT", lines);
		for (Object[] r : invoices)
			update(conn, "insert into INVOICEHEADEREXPORT (INVOICEHEADER_ID, EXPORTNAME, EXPORTDATE) values (?, 'CIW', ?)", r[6], now());
	}

	/**
	 * PACK_CIW_INTEGRATION.IMPORTCUSTOMERSONHOLD(plant process): the customers that Great Plains puts on hold or releases
	 * (files CUSTOMERSONHOLD of FINIMPORTDIRECTORY: customer number;Y or N): the customer's work orders that are not
	 * invoiced yet are blocked for invoicing (Y) or released (N).
	 */
	public static void ciwImportCustomersOnHold(Connection conn, long plantProcessID) throws SQLException {
		long plantID = plantOfProcess(conn, plantProcessID);
		for (String[] f : importLines(conn, plantID, "FINIMPORTDIRECTORY", "CUSTOMERSONHOLD")) {
			Long customer = customer(conn, plantID, f[0]);
			if (customer != null && f.length > 1)
				update(conn, "update WORKORDER set BLOCKEDFORINVOICING = ?, TIMESTAMP = ? where CUSTOMER_LINK_ID = ? and INVOICEHEADER_ID is null",
						"Y".equalsIgnoreCase(f[1]) ? "Y" : "N", now(), customer);
		}
	}

	/**
	 * PACK_CIW_INTEGRATION.IMPORTSALESITEMCOST(plant process): the cost prices of sales items from Great Plains (files
	 * SALESITEMCOST of FINIMPORTDIRECTORY: product code;size code;cost price) become, from today, the prices of the
	 * product and size on the plant's cost price list (the one linked to the plant first); unknown products are skipped.
	 */
	public static void ciwImportSalesItemCost(Connection conn, long plantProcessID) throws SQLException {
		long plantID = plantOfProcess(conn, plantProcessID);
		Object[] list = first(conn, "select COSTPRICELIST_ID from COSTPRICELISTPERPLANT where PLANT_ID = ? order by STARTDATE, COSTPRICELISTPERPLANT_ID",
				plantID);
		for (String[] f : importLines(conn, plantID, "FINIMPORTDIRECTORY", "SALESITEMCOST")) {
			Long product = idOfCode(conn, "PRODUCT", f[0]);
			Double price = f.length > 2 ? amount(f[2]) : null;
			if (list == null || product == null || price == null)
				continue;
			Long size = idOfCode(conn, "SIZEDEFINITION", f[1]);
			if (update(conn, "update COSTPRICELISTDETAIL set PRICE = ?, TIMESTAMP = ? where COSTPRICELIST_ID = ? and PRODUCT_ID = ? and NVL(SIZEDEFINITION_ID, 0) "
					+ "= NVL(?, 0) and STARTDATE = ?", price, now(), list[0], product, size, today()) == 0)
				update(conn, "insert into COSTPRICELISTDETAIL (COSTPRICELISTDETAIL_ID, COSTPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE, PRICE, "
						+ "TIMESTAMP) values (SEQ_COSTPRICELISTDETAIL.NEXTVAL, ?, ?, ?, ?, ?, ?)", list[0], product, size, today(), price, now());
		}
	}

	/**
	 * PACK_CIW_INTEGRATION.IMPORTDIRECTSALESITEMS(plant process): the items sold directly in Great Plains (files
	 * DIRECTSALESITEMS of FINIMPORTDIRECTORY: customer number;product code;size code;quantity;price) become, per file and
	 * customer, a new sales work order to invoice directly (WO 10, DIRECTINVOICE) with a sales item line each, numbered
	 * as the work orders of the customer's business unit; lines of unknown customers or products are skipped.
	 */
	public static void ciwImportDirectSalesItems(Connection conn, long plantProcessID) throws SQLException {
		long plantID = plantOfProcess(conn, plantProcessID);
		java.util.Map<Long, Long> orders = new java.util.HashMap<Long, Long>();
		Timestamp now = now();
		for (String[] f : importLines(conn, plantID, "FINIMPORTDIRECTORY", "DIRECTSALESITEMS")) {
			Long customer = customer(conn, plantID, f[0]);
			Long product = f.length > 1 ? idOfCode(conn, "PRODUCT", f[1]) : null;
			Long quantity = f.length > 3 ? number(f[3]) : null;
			if (customer == null || product == null || quantity == null)
				continue;
			Long wo = orders.get(customer);
			if (wo == null) {
				wo = nextID(conn, "SEQ_WORKORDER");
				orders.put(customer, wo);
				Object[] bu = first(conn, "select BU.BUSINESSUNIT_ID, BU.CODE from CUSTOMER C, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID "
						+ "and C.CUSTOMER_ID = ?", customer);
				update(conn, "insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_LINK_ID, STATUS_ID, BUSINESSUNIT_ID, REQUESTDATE, DIRECTINVOICE, "
						+ "CREATIONTIMESTAMP, ENTRYDATE, TIMESTAMP) values (?, ?, ?, ?, ?, ?, 'Y', ?, ?, ?)", wo, nextID(conn, "SEQ_WORKORDER_" + bu[1]), customer,
						status(conn, "WO", "10"), bu[0], today(), now, today(), now);
			}
			update(conn, "insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, QUANTITYORDERED, SALESPRICE, "
					+ "SALESITEM, TIMESTAMP) values (SEQ_WORKORDERLINE.NEXTVAL, ?, ?, ?, ?, ?, 'Y', ?)", wo, product, idOfCode(conn, "SIZEDEFINITION", f[2]),
					quantity, f.length > 4 ? amount(f[4]) : null, now);
		}
	}

	/**
	 * PACK_CIW_INTEGRATION.EXPORTDISPATCHEDSALESITEMS(plant process): the sales items dispatched (sales work order lines
	 * of the plant's business units completed) since the day of the process's last run, up to yesterday: work order
	 * number, customer number, product and size code, quantity filled and sales price (file DISPATCHEDSALESITEMS in the
	 * folder of FINEXPORTDIRECTORY).
	 */
	public static void ciwExportDispatchedSalesItems(Connection conn, long plantProcessID) throws SQLException {
		long plantID = plantOfProcess(conn, plantProcessID);
		Object[] last = first(conn, "select TRUNC(LASTRUN) from PLANTPROCESS where PLANTPROCESS_ID = ?", plantProcessID);
		export(conn, plantID, "FINEXPORTDIRECTORY", "DISPATCHEDSALESITEMS", "WORKORDERNUMBER;CUSTOMERNUMBER;PRODUCTCODE;SIZECODE;QUANTITY;PRICE",
				rows(conn, "select WO.WORKORDERNUMBER, C.CUSTOMERNUMBER, P.CODE, S.CODE, WOL.QUANTITYFILLED, WOL.SALESPRICE from WORKORDERLINE WOL "
						+ "join WORKORDER WO on WO.WORKORDER_ID = WOL.WORKORDER_ID left join CUSTOMER C on C.CUSTOMER_ID = WO.CUSTOMER_LINK_ID "
						+ "left join PRODUCT P on P.PRODUCT_ID = WOL.PRODUCT_LINK_ID left join SIZEDEFINITION S on S.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_LINK_ID "
						+ "where WOL.SALESITEM = 'Y' and NVL(WOL.QUANTITYFILLED, 0) > 0 and WOL.COMPLETIONDATE < TRUNC(SYSDATE) and (CAST(? AS DATE) is null "
						+ "or WOL.COMPLETIONDATE >= ?) and WO.BUSINESSUNIT_ID in (" + PLANT_BUS + ") order by WO.WORKORDERNUMBER, WOL.WORKORDERLINE_ID",
						last == null ? null : last[0], last == null ? null : last[0], plantID));
	}

	// ---------------------------------------------------------------- EDI_PURCHASING_INTERFACE

	/**
	 * EDI_PURCHASING_INTERFACE.SENDORDER(purchase order, user): the purchase order sent to its supplier by EDI: a line
	 * per order line with the order number and date, the supplier's product and size codes, the product and size codes,
	 * the quantity and price (file EDIPO in the folder of EXPDIRPURCHASEORDER, where the purchase order files go); the
	 * order is then sent (PO 20), exported to EDI today by the user. Returns 0, or 1 for an order without lines.
	 */
	public static int sendOrder(Connection conn, long purchaseOrderID, long userID) throws SQLException {
		List<Object[]> lines = rows(conn, "select POH.PURCHASEORDERNUMBER, POH.ORDERDATE, POL.SUPPLIERPRODUCTCODE, POL.SUPPLIERSIZECODE, P.CODE, S.CODE, "
				+ "POL.QUANTITYORDERED, POL.PURCHASEPRICE from PURCHASEORDERHEADER POH join PURCHASEORDERLINE POL on POL.PURCHASEORDERHEADER_ID = "
				+ "POH.PURCHASEORDERHEADER_ID left join PRODUCT P on P.PRODUCT_ID = POL.PRODUCT_LINK_ID left join SIZEDEFINITION S "
				+ "on S.SIZEDEFINITION_ID = POL.SIZEDEFINITION_LINK_ID where POH.PURCHASEORDERHEADER_ID = ? order by POL.PURCHASEORDERLINE_ID", purchaseOrderID);
		if (lines.isEmpty())
			return 1;
		long plantID = longValue(conn, "select BU.PLANT_ID from PURCHASEORDERHEADER POH, BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = POH.BUSINESSUNIT_ID "
				+ "and POH.PURCHASEORDERHEADER_ID = ?", purchaseOrderID);
		export(conn, plantID, "EXPDIRPURCHASEORDER", "EDIPO" + text(lines.get(0)[0]), "PURCHASEORDERNUMBER;ORDERDATE;SUPPLIERPRODUCTCODE;SUPPLIERSIZECODE;"
				+ "PRODUCTCODE;SIZECODE;QUANTITY;PRICE", lines);
		update(conn, "update PURCHASEORDERHEADER set STATUS_ID = NVL(?, STATUS_ID), EXPORTDATE = ?, EXPORTUSER_ID = ?, EXPORTEDTOEDI = 'Y', SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where PURCHASEORDERHEADER_ID = ?", status(conn, "PO", "20"), today(), userID, userID, now(), purchaseOrderID);
		return 0;
	}

	// ---------------------------------------------------------------- PACK_BGGSTOCKCOUNT

	/**
	 * PACK_BGGSTOCKCOUNT.EXPORT_BGG_STOCKCOUNT(plant, mobile device, count date): the stock counts to make with the PDA
	 * on the date, the stock count orders (internet orders of the device and date not counted yet) with their products:
	 * order, customer number, distribution point number, product, size and finishing method code and norm stock (file
	 * STOCKCOUNT_device in the folder of EXPDIRPDA, from where StockCountingMgr's script takes it to the device); the
	 * orders are then marked exported to the PDA (PDAEXPORTSTATUS 1).
	 */
	public static void exportBGGStockCount(Connection conn, long plantID, String mobileDeviceCode, Date countDate) throws SQLException {
		String orders = "select IO.INTERNETORDER_ID from INTERNETORDER IO, MOBILEDEVICE MD where MD.MOBILEDEVICE_ID = IO.MOBILEDEVICE_ID and MD.CODE = ? "
				+ "and MD.PLANT_ID = ? and IO.ORDERDATE = ? and NVL(IO.STATUS, 0) <> 3";
		export(conn, plantID, "EXPDIRPDA", "STOCKCOUNT_" + mobileDeviceCode, "INTERNETORDER;CUSTOMERNUMBER;DISTRIBUTIONPOINTNUMBER;PRODUCTCODE;SIZECODE;"
				+ "FINISHINGMETHODCODE;NORMSTOCK", rows(conn, "select IO.INTERNETORDER_ID, C.CUSTOMERNUMBER, DP.DISTRIBUTIONPOINTNUMBER, P.CODE, S.CODE, "
						+ "FM.CODE, IOL.NORMSTOCKAMOUNT from INTERNETORDER IO join INTERNETORDERLINE IOL on IOL.INTERNETORDER_ID = IO.INTERNETORDER_ID "
						+ "join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = IO.DISTRIBUTIONPOINT_LINK_ID join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
						+ "join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID left join PRODUCT P on P.PRODUCT_ID = IOL.PRODUCT_LINK_ID left join SIZEDEFINITION S "
						+ "on S.SIZEDEFINITION_ID = IOL.SIZEDEFINITION_LINK_ID left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = IOL.FINISHINGMETHOD_ID "
						+ "where IO.INTERNETORDER_ID in (" + orders + ") order by IO.INTERNETORDER_ID, IOL.INTERNETORDERLINE_ID", mobileDeviceCode, plantID,
						countDate));
		update(conn, "update INTERNETORDER set PDAEXPORTSTATUS = 1, TIMESTAMP = ? where INTERNETORDER_ID in (" + orders + ")", now(), mobileDeviceCode,
				plantID, countDate);
	}

	/**
	 * PACK_BGGSTOCKCOUNT.IMPORT_BGG_STOCKCOUNT(plant): the stock counts made with the PDA (files STOCKCOUNT of the folder
	 * of IMPDIRSTOCKCOUNT, lines as exported with the counted quantity added: order;...;norm stock;counted): each count
	 * becomes the quantity of the order's line of the product, size and finishing method, and the orders counted get
	 * status 3, the status of a stock count that the delivery variations look for.
	 */
	public static void importBGGStockCount(Connection conn, long plantID) throws SQLException {
		java.util.Set<Long> counted = new java.util.LinkedHashSet<Long>();
		for (String[] f : importLines(conn, plantID, "IMPDIRSTOCKCOUNT", "STOCKCOUNT")) {
			Long order = number(f[0]);
			Long quantity = f.length > 7 ? number(f[7]) : null;
			if (order == null || quantity == null)
				continue;
			update(conn, "update INTERNETORDERLINE set QUANTITY = ?, TIMESTAMP = ? where INTERNETORDER_ID = ? and PRODUCT_LINK_ID = ? and NVL(SIZEDEFINITION_LINK_ID, 0) "
					+ "= NVL(?, 0) and NVL(FINISHINGMETHOD_ID, 0) = NVL(?, 0)", quantity, now(), order, idOfCode(conn, "PRODUCT", f[3]),
					idOfCode(conn, "SIZEDEFINITION", f[4]), idOfCode(conn, "FINISHINGMETHOD", f[5]));
			counted.add(order);
		}
		for (Long order : counted)
			update(conn, "update INTERNETORDER set STATUS = 3, TIMESTAMP = ? where INTERNETORDER_ID = ?", now(), order);
	}

	// ---------------------------------------------------------------- BGG_EXCEL_PRICELIST

	/**
	 * The price tables of the external price update: kind, table, its price list or customer column, its key columns and the
	 * SQL of the key's readable code (one parameter per key column, empty when it has none).
	 */
	private static final String[][] PRICES = {
			{ "WASH", "GENERALWASHPRICE", "GENERALPRICELIST_ID", "PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID" },
			{ "RENT", "GENERALRENTPRICE", "GENERALPRICELIST_ID", "PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID" },
			{ "REPAIR", "GENERALREPAIRPRICE", "GENERALPRICELIST_ID", "REPAIRTYPE_ID" },
			{ "REPLACEMENT", "GENERALREPLACEMENTPRICE", "GENERALPRICELIST_ID", "PRODUCT_ID,SIZEDEFINITION_ID" },
			{ "SALES", "GENERALSALESPRICE", "GENERALPRICELIST_ID", "PRODUCT_ID,SIZEDEFINITION_ID" },
			{ "WEIGHTS", "GENERALWEIGHTPRICE", "GENERALPRICELIST_ID", "WEIGHINGCATEGORY_ID" },
			{ "CUSTOMERWASH", "CUSTOMERWASHPRICE", "(select CUSTOMER_ID from PRODUCTLISTPERCUSTOMER L where L.PRODUCTLISTPERCUSTOMER_ID = "
					+ "CUSTOMERWASHPRICE.PRODUCTLISTPERCUSTOMER_ID)", "PRODUCTLISTPERCUSTOMER_ID" },
			{ "CUSTOMERRENT", "CUSTOMERRENTPRICE", "(select CUSTOMER_ID from PRODUCTLISTPERCUSTOMER L where L.PRODUCTLISTPERCUSTOMER_ID = "
					+ "CUSTOMERRENTPRICE.PRODUCTLISTPERCUSTOMER_ID)", "PRODUCTLISTPERCUSTOMER_ID" },
			{ "CUSTOMERREPAIR", "CUSTOMERREPAIRPRICE", "CUSTOMER_ID", "REPAIRTYPE_ID" },
			{ "CUSTOMERREPLACEMENT", "CUSTOMERREPLACEMENTPRICE", "CUSTOMER_ID", "PRODUCT_ID,SIZEDEFINITION_ID" },
			{ "CUSTOMERSALES", "CUSTOMERSALESPRICE", "CUSTOMER_ID", "PRODUCT_ID,SIZEDEFINITION_ID" } };

	private static final String PRICE_HEADER = "KIND;LIST;KEY1;KEY2;KEY3;PRICE";

	/** The current prices (the latest started on or before today per key) of a price table of a list or customer: kind, list, keys, price. */
	private static List<Object[]> prices(Connection conn, String[] kind, long listID) throws SQLException {
		String[] keys = kind[3].split(",");
		StringBuilder select = new StringBuilder("select '" + kind[0] + "', " + kind[2]);
		StringBuilder same = new StringBuilder();
		for (int i = 0; i < 3; i++)
			select.append(", ").append(i < keys.length ? keys[i] : "null");
		for (String key : keys)
			same.append(" and NVL(X.").append(key).append(", 0) = NVL(").append(kind[1]).append('.').append(key).append(", 0)");
		return rows(conn, select + ", PRICE from " + kind[1] + " where " + kind[2] + " = ? and STARTDATE <= ? and STARTDATE = (select max(X.STARTDATE) "
				+ "from " + kind[1] + " X where " + kind[2].replace(kind[1] + ".", "X.").replaceAll("^([A-Z_]+)$", "X.$1") + " = ? and X.STARTDATE <= ?" + same
				+ ") order by 3, 4, 5", listID, today(), listID, today());
	}

	/**
	 * BGG_EXCEL_PRICELIST.EXPORT_GENERALPRICELISTS(wash, rent, repair, replacement, sales, weights list, log part, user):
	 * the current prices of the general price lists chosen for the external price update (an ID of 0 or less leaves a kind
	 * out), to be edited in Excel and read back by IMPORT_PRICELIST: kind;list;key IDs;price (file PRICELIST in the folder
	 * of EXPDIRCSV), logged in the part.
	 */
	public static void exportGeneralPriceLists(Connection conn, long washID, long rentID, long repairID, long replacementID, long salesID,
			long weightsID, long logPartID, long userID) throws SQLException {
		long[] lists = { washID, rentID, repairID, replacementID, salesID, weightsID };
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 0; i < lists.length; i++)
			if (lists[i] > 0)
				rows.addAll(prices(conn, PRICES[i], lists[i]));
		File file = export(conn, plantOfLogPart(conn, logPartID), "EXPDIRCSV", "PRICELIST", PRICE_HEADER, rows);
		log(conn, logPartID, 0, rows.size() + " prices exported to " + file, userID);
	}

	/** BGG_EXCEL_PRICELIST.EXPORT_CUSTOMERPRICELISTS(customer, log part, user): as the general price lists, for the customer's own prices. */
	public static void exportCustomerPriceLists(Connection conn, long customerID, long logPartID, long userID) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = 6; i < PRICES.length; i++)
			rows.addAll(prices(conn, PRICES[i], customerID));
		File file = export(conn, plantOfLogPart(conn, logPartID), "EXPDIRCSV", "PRICELIST", PRICE_HEADER, rows);
		log(conn, logPartID, 0, rows.size() + " prices exported to " + file, userID);
	}

	/**
	 * BGG_EXCEL_PRICELIST.IMPORT_PRICELIST(log part, user): the price lists edited in Excel (files PRICELIST of the folder of
	 * EXPDIRCSV, as exported): each price that differs from the current one of its list (or customer) and key becomes the
	 * price from today on; each change and each line that cannot be read is logged in the part.
	 */
	public static void importPriceList(Connection conn, long logPartID, long userID) throws SQLException {
		for (String[] f : importLines(conn, plantOfLogPart(conn, logPartID), "EXPDIRCSV", "PRICELIST")) {
			String[] kind = null;
			for (String[] k : PRICES)
				if (k[0].equalsIgnoreCase(f[0]))
					kind = k;
			Long list = f.length > 5 ? number(f[1]) : null;
			Double price = f.length > 5 ? amount(f[5]) : null;
			if (kind == null || list == null || price == null) {
				log(conn, logPartID, 1, "Line not imported: " + String.join(";", f), userID);
				continue;
			}
			String[] keys = kind[3].split(",");
			Object[] values = { number(f[2]), number(f[3]), number(f[4]) };
			boolean same = false;
			for (Object[] current : prices(conn, kind, list))
				if (java.util.Objects.equals(toLong(current[2]), values[0]) && java.util.Objects.equals(toLong(current[3]), values[1])
						&& java.util.Objects.equals(toLong(current[4]), values[2]))
					same = current[5] != null && ((Number) current[5]).doubleValue() == price;
			if (same)
				continue;
			StringBuilder columns = new StringBuilder(kind[1] + "_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP");
			List<Object> params = new ArrayList<Object>(java.util.Arrays.asList(nextID(conn, "SEQ_" + kind[1]), today(), price, userID, now()));
			if (!kind[2].startsWith("(")) {
				columns.append(", ").append(kind[2]);
				params.add(list);
			}
			for (int i = 0; i < keys.length; i++) {
				columns.append(", ").append(keys[i]);
				params.add(values[i]);
			}
			update(conn, "delete from " + kind[1] + " where STARTDATE = ? and " + kind[2] + " = ?" + keyCondition(keys), append(today(), list, values, keys));
			update(conn, "insert into " + kind[1] + " (" + columns + ") values (" + "?, ".repeat(params.size() - 1) + "?)", params.toArray());
			log(conn, logPartID, 0, kind[0] + " " + list + " " + String.join(";", f[2], f[3], f[4]) + ": " + price + " from today", userID);
		}
	}

	private static String keyCondition(String[] keys) {
		StringBuilder sb = new StringBuilder();
		for (String key : keys)
			sb.append(" and NVL(").append(key).append(", 0) = NVL(?, 0)");
		return sb.toString();
	}

	private static Object[] append(Object date, Object list, Object[] values, String[] keys) {
		Object[] all = new Object[2 + keys.length];
		all[0] = date;
		all[1] = list;
		System.arraycopy(values, 0, all, 2, keys.length);
		return all;
	}

	private static Long toLong(Object o) {
		return o == null ? null : ((Number) o).longValue();
	}

	// ---------------------------------------------------------------- PACK_INCIDENTALINVENTORY

	/**
	 * PACK_INCIDENTALINVENTORY.SEND_INCIDENTAL_INV(from customer, to customer, e-mail receiver, order, log job, business
	 * unit, user[, folder]): the count lists of the incidental inventory of the customers in the number range, the products
	 * of each distribution point with their quantity on site, ordered by count sequence (0) or product (1): written as
	 * lines of a part of the log job (which the form offers to save), mailed to the receiving employee (an e-mail document
	 * that the plant's mail process sends) and, called with seven parameters (the form's "create file"), written to a file
	 * INCIDENTALINVENTORY in the folder of EXPDIRCSV.
	 */
	public static void sendIncidentalInventory(Connection conn, long fromCustomerNo, long toCustomerNo, long employeeID, int sortOrder,
			long logJobID, long businessUnitID, long userID) throws SQLException {
		List<Object[]> lines = incidentalInventory(conn, fromCustomerNo, toCustomerNo, sortOrder, logJobID, userID);
		long plantID = longValue(conn, "select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnitID);
		export(conn, plantID, "EXPDIRCSV", "INCIDENTALINVENTORY", INVENTORY_HEADER, lines);
		mail(conn, plantID, employeeID, lines);
	}

	/** SEND_INCIDENTAL_INV with the eighth parameter (no file): as {@link #sendIncidentalInventory} without the file. */
	public static void sendIncidentalInventory(Connection conn, long fromCustomerNo, long toCustomerNo, long employeeID, int sortOrder,
			long logJobID, long businessUnitID, long userID, String noFile) throws SQLException {
		mail(conn, longValue(conn, "select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnitID), employeeID,
				incidentalInventory(conn, fromCustomerNo, toCustomerNo, sortOrder, logJobID, userID));
	}

	private static final String INVENTORY_HEADER = "CUSTOMERNUMBER;DISTRIBUTIONPOINTNUMBER;PRODUCTCODE;SIZECODE;FINISHINGMETHODCODE;QUANTITYONSITE";

	private static List<Object[]> incidentalInventory(Connection conn, long fromCustomerNo, long toCustomerNo, int sortOrder, long logJobID,
			long userID) throws SQLException {
		List<Object[]> lines = rows(conn, "select C.CUSTOMERNUMBER, DP.DISTRIBUTIONPOINTNUMBER, P.CODE, S.CODE, FM.CODE, F_GET_OSIA_PLPD(PL.PRODUCTLISTPERDISTRIBPOINT_ID, "
				+ "TRUNC(SYSDATE)) from CUSTOMER C join DEPARTMENT D on D.CUSTOMER_ID = C.CUSTOMER_ID join DISTRIBUTIONPOINT DP on DP.DEPARTMENT_ID = D.DEPARTMENT_ID "
				+ "join PRODUCTLISTPERDISTRIBPOINT PL on PL.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID left join PRODUCT P on P.PRODUCT_ID = PL.PRODUCT_ID "
				+ "left join SIZEDEFINITION S on S.SIZEDEFINITION_ID = PL.SIZEDEFINITION_ID left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = "
				+ "PL.FINISHINGMETHOD_ID where C.CUSTOMERNUMBER between ? and ? order by C.CUSTOMERNUMBER, DP.DISTRIBUTIONPOINTNUMBER, "
				+ (sortOrder == 1 ? "P.CODE, S.CODE" : "PL.COUNTSEQUENCE, P.CODE, S.CODE"), fromCustomerNo, toCustomerNo);
		long partID = logPart(conn, logJobID, "SendIncidentalInventory", userID);
		log(conn, partID, 0, INVENTORY_HEADER, userID);
		for (Object[] line : lines)
			log(conn, partID, 0, StoredProcedures.lines(java.util.Collections.singletonList(line)).trim(), userID);
		return lines;
	}

	/** Queues the lines as an e-mail (status 1, to send) to the employee's address; nothing without an address. */
	private static void mail(Connection conn, long plantID, long employeeID, List<Object[]> lines) throws SQLException {
		Object[] to = first(conn, "select EMAIL from EMPLOYEE where EMPLOYEE_ID = ?", employeeID);
		if (to == null || to[0] == null || to[0].toString().trim().isEmpty())
			return;
		String body = INVENTORY_HEADER + "\r\n" + StoredProcedures.lines(lines);
		update(conn, "insert into EMAILDOCUMENT (EMAILDOCUMENT_ID, PLANT_ID, TOADDRESS, SUBJECT, BODY, SOURCE, STATUS, TIMESTAMP) values "
				+ "(SEQ_EMAILDOCUMENT.NEXTVAL, ?, ?, 'Incidental inventory', ?, 'SEND_INCIDENTAL_INV', 1, ?)", plantID, to[0].toString().trim(),
				body.length() > 4000 ? body.substring(0, 4000) : body, now());
	}

	/**
	 * PACK_INCIDENTALINVENTORY.RECEIVE_INCIDENTAL_INV(file contents, customer, inventory date, factor, processing, log job,
	 * business unit, user): the incidental inventory counted at the customer (the file the form reads, lines of
	 * distribution point number;product code;size code;quantity counted): each counted quantity, times the factor, becomes
	 * the quantity on site of the distribution point's product on the inventory date, an on-site inventory adjustment of
	 * the difference; with processing 0 (the form's test run) only the log shows what would change. Each line is logged in
	 * a part of the job.
	 */
	public static void receiveIncidentalInventory(Connection conn, String contents, long customerID, Date inventoryDate, int factor, int processing,
			long logJobID, long businessUnitID, long userID) throws SQLException {
		long partID = logPart(conn, logJobID, "ReceiveIncidentalInventory", userID);
		for (String[] f : StoredProcedures.fields(contents == null ? "" : contents)) {
			Long counted = f.length > 3 ? number(f[3]) : null;
			Object[] pl = counted == null ? null : first(conn, "select PL.PRODUCTLISTPERDISTRIBPOINT_ID from PRODUCTLISTPERDISTRIBPOINT PL, DISTRIBUTIONPOINT DP, "
					+ "DEPARTMENT D, PRODUCT P where DP.DISTRIBUTIONPOINT_ID = PL.DISTRIBUTIONPOINT_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ? "
					+ "and DP.DISTRIBUTIONPOINTNUMBER = ? and P.PRODUCT_ID = PL.PRODUCT_ID and P.CODE = ? and (NVL(?, ' ') = ' ' or PL.SIZEDEFINITION_ID = "
					+ "(select min(SIZEDEFINITION_ID) from SIZEDEFINITION where CODE = ?))", customerID, number(f[0]), f[1], f[2], f[2]);
			if (pl == null) {
				log(conn, partID, 1, "Line not imported: " + String.join(";", f), userID);
				continue;
			}
			long quantity = counted * factor;
			long adjustment = quantity - DatabaseFunctions.onSiteQuantityPLPD(conn, ((Number) pl[0]).longValue(), inventoryDate);
			if (processing != 0 && adjustment != 0)
				update(conn, "insert into ONSITEINVENTORYADJUSTMENT (ONSITEINVENTORYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, INVENTORYDATE, QUANTITY, "
						+ "ORIGIN, REFERENCE, SYSTEMUSER_ID, TIMESTAMP) values (SEQ_ONSITEINVENTORYADJUSTMENT.NEXTVAL, ?, ?, ?, 0, 'Incidental inventory', ?, ?)",
						pl[0], inventoryDate, adjustment, userID, now());
			log(conn, partID, 0, String.join(";", f) + ": on site " + quantity + " (" + (adjustment >= 0 ? "+" : "") + adjustment + ")"
					+ (processing == 0 ? ", test run" : ""), userID);
		}
	}

	// ---------------------------------------------------------------- PACK_IMP_POCONTRACT

	/**
	 * PACK_IMP_POCONTRACT.IMP_ALL(): the contract purchase orders of the customers (files POCONTRACT of the folder of
	 * FINIMPORTDIRECTORY of each plant: customer number;purchase order number;start date;expiration date;value, dates
	 * yyyy-MM-dd): each order new to the customer becomes a contract purchase order linked to the customer's contract
	 * from its start; lines of unknown customers or customers without a contract are skipped.
	 */
	public static void importAllContractPOs(Connection conn) throws SQLException {
		for (Object[] plant : rows(conn, "select PLANT_ID from PLANT order by PLANT_ID")) {
			long plantID = ((Number) plant[0]).longValue();
			for (String[] f : importLines(conn, plantID, "FINIMPORTDIRECTORY", "POCONTRACT")) {
				Long customer = customer(conn, plantID, f[0]);
				Object[] cc = customer == null || f.length < 5 ? null : first(conn, "select CONTRACTCUSTOMER_ID, CONTRACT_ID from CONTRACTCUSTOMER "
						+ "where CUSTOMER_LINK_ID = ? order by STARTDATE desc", customer);
				if (cc == null || first(conn, "select 1 from CONTRACTPURCHASEORDER CPO, CONTRACTPOCUSTOMER CPC where CPC.CONTRACTPURCHASEORDER_ID = "
						+ "CPO.CONTRACTPURCHASEORDER_ID and CPC.CONTRACTCUSTOMER_ID = ? and CPO.PURCHASEORDERNUMBER = ?", cc[0], f[1]) != null)
					continue;
				Date start, end;
				try {
					start = Date.valueOf(f[2]);
					end = f[3].isEmpty() ? null : Date.valueOf(f[3]);
				} catch (IllegalArgumentException e) {
					continue;
				}
				long po = nextID(conn, "SEQ_CONTRACTPURCHASEORDER");
				update(conn, "insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE, CONTRACT_ID, VALUE, "
						+ "SINGLECUSTOMERPO, TIMESTAMP) values (?, ?, ?, ?, ?, ?, 'Y', ?)", po, f[1], start, end, cc[1], amount(f[4]), now());
				update(conn, "insert into CONTRACTPOCUSTOMER (CONTRACTPOCUSTOMER_ID, CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID, STARTDATE, ENDDATE, TIMESTAMP) "
						+ "values (SEQ_CONTRACTPOCUSTOMER.NEXTVAL, ?, ?, ?, ?, ?)", po, cc[0], start, end, now());
			}
		}
	}

	// ---------------------------------------------------------------- PACK_CONTRACT (USPS purchase orders by EDI)

	/**
	 * PACK_CONTRACT.IMPORTFEDSTRIPPO(plant, user): the USPS purchase orders that the customers' FedStrip numbers (their
	 * store numbers) send by EDI (files USPSPO of the folder of IMPDIRORDERS, a line per order line: order number;FedStrip
	 * number;customer name;start date yyyy-MM-dd;order line;USPS product code;service type;quantity;price) are received
	 * into EDI_I_CONTRACTPO for the plant, then imported as IMPORTCONTRACTPO imports all that await.
	 */
	public static void importFedStripPO(Connection conn, long plantID, long userID) throws SQLException {
		for (String[] f : importLines(conn, plantID, "IMPDIRORDERS", "USPSPO")) {
			if (f.length < 9 || f[0].isEmpty())
				continue;
			Date start;
			try {
				start = f[3].isEmpty() ? null : Date.valueOf(f[3]);
			} catch (IllegalArgumentException e) {
				continue;
			}
			Long quantity = number(f[7]);
			update(conn, "insert into EDI_I_CONTRACTPO (EDI_I_CONTRACTPO_ID, PLANT_ID, USPSORDERNUMBER, FEDSTRIPNUMBER, IMPORTCUSTOMERNAME, STARTDATE, "
					+ "USPSORDERLINE, USPSPRODUCTCODE, SERVICETYPE, QUANTITY, PRICE, PROCESSED) values (SEQ_EDI_I_CONTRACTPO.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)",
					plantID, f[0], f[1].isEmpty() ? null : f[1], f[2], start, number(f[4]), f[5], number(f[6]),
					quantity, amount(f[8]));
		}
		importContractPO(conn, plantID, null, userID);
	}

	/**
	 * PACK_CONTRACT.IMPORTCONTRACTPO(plant, order number, user): the USPS purchase order with the number, or with none all
	 * orders of the plant that await import (PROCESSED 0), becomes a contract purchase order of the contract of the
	 * customer whose store number is the order's FedStrip number, from the order's start, with a line per order line (the
	 * contract's product of the USPS product code); the order then leaves EDI_I_CONTRACTPO. An order that can't be
	 * imported stays, PROCESSED 1, with its error: 0 no customer under contract for the FedStrip number, 1 the order
	 * number is in use, 2 a line has an error (0 no contract product with the code, 1 several, 2 no valid price).
	 */
	public static void importContractPO(Connection conn, long plantID, String orderNumber, long userID) throws SQLException {
		for (Object[] order : rows(conn, "select distinct USPSORDERNUMBER from EDI_I_CONTRACTPO where " + (orderNumber == null
				? "PLANT_ID = ? and NVL(PROCESSED, 0) = 0" : "USPSORDERNUMBER = ?") + " order by USPSORDERNUMBER", orderNumber == null ? plantID : orderNumber)) {
			String number = (String) order[0];
			List<Object[]> lines = rows(conn, "select EDI_I_CONTRACTPO_ID, FEDSTRIPNUMBER, STARTDATE, USPSORDERLINE, USPSPRODUCTCODE, QUANTITY, PRICE "
					+ "from EDI_I_CONTRACTPO where USPSORDERNUMBER = ? order by USPSORDERLINE, EDI_I_CONTRACTPO_ID", number);
			Object[] first = lines.get(0);
			Object[] cc = first(conn, "select CC.CONTRACTCUSTOMER_ID, CC.CONTRACT_ID, C.CUSTOMER_ID, C.DEFAULTBUSINESSUNIT_ID from CUSTOMEREXTRAINFO X, "
					+ "CUSTOMER C, CONTRACTCUSTOMER CC where X.STORENUMBER = ? and C.CUSTOMER_ID = X.CUSTOMER_ID and CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID "
					+ "order by CC.STARTDATE desc", first[1]);
			Integer error = null;
			if (first[1] == null || cc == null)
				error = 0;
			else if (first(conn, "select 1 from CONTRACTPURCHASEORDER where PURCHASEORDERNUMBER = ?", number) != null)
				error = 1;
			List<Object[]> products = new ArrayList<Object[]>();
			for (Object[] line : lines) {
				List<Object[]> matches = cc == null ? new ArrayList<Object[]>() : rows(conn, "select distinct CP.PRODUCT_ID, CP.FINISHINGMETHOD_ID, "
						+ "CP.SIZEDEFINITION_ID from CONTRACTPRODUCT CP, PRODUCT P where P.PRODUCT_ID = CP.PRODUCT_ID and CP.CONTRACT_ID = ? and P.CODE = ?",
						cc[1], line[4]);
				Integer lineError = matches.isEmpty() ? Integer.valueOf(0) : matches.size() > 1 ? Integer.valueOf(1)
						: line[6] == null || ((Number) line[6]).doubleValue() < 0 ? Integer.valueOf(2) : null;
				update(conn, "update EDI_I_CONTRACTPO set LINEERROR = ?, PRODUCT_ID = ? where EDI_I_CONTRACTPO_ID = ?", lineError,
						matches.size() == 1 ? matches.get(0)[0] : null, line[0]);
				if (lineError != null && error == null)
					error = 2;
				products.add(matches.size() == 1 ? matches.get(0) : null);
			}
			if (error != null) {
				update(conn, "update EDI_I_CONTRACTPO set PROCESSED = 1, ERROR = ? where USPSORDERNUMBER = ?", error, number);
				continue;
			}
			double value = 0;
			for (Object[] line : lines)
				value += StoredProcedures.number(new Object[] { line[5] }) * ((Number) line[6]).doubleValue();
			long po = nextID(conn, "SEQ_CONTRACTPURCHASEORDER");
			update(conn, "insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, PURCHASEORDERNUMBER, STARTDATE, CONTRACT_ID, VALUE, BUSINESSUNIT_ID, "
					+ "SINGLECUSTOMERPO, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, 'Y', ?, ?)", po, number, first[2], cc[1], value, cc[3], userID, now());
			update(conn, "insert into CONTRACTPOCUSTOMER (CONTRACTPOCUSTOMER_ID, CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID, STARTDATE, SYSTEMUSER_ID, "
					+ "TIMESTAMP) values (SEQ_CONTRACTPOCUSTOMER.NEXTVAL, ?, ?, ?, ?, ?)", po, cc[0], first[2], userID, now());
			for (int i = 0; i < lines.size(); i++) {
				Object[] line = lines.get(i), product = products.get(i);
				update(conn, "insert into CONTRACTPURCHASEORDERLINE (CONTRACTPURCHASEORDERLINE_ID, LINENUMBER, CONTRACTPURCHASEORDER_ID, PRODUCT_LINK_ID, "
						+ "FINISHINGMETHOD_ID, SIZEDEFINITION_LINK_ID, CUSTOMER_ID, QUANTITY, PRICE) values (SEQ_CONTRACTPURCHASEORDERLINE.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?)",
						line[3], po, product[0], product[1], product[2], cc[2], line[5], line[6]);
			}
			update(conn, "delete from EDI_I_CONTRACTPO where USPSORDERNUMBER = ?", number);
		}
	}
}
