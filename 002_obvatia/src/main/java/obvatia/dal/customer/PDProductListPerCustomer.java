/*
 * Reads and writes the customer product list (PRODUCTLISTPERCUSTOMER) and answers lookups on it
 * for deliveries, soil counts, invoicing, uploads and prices. Rows are read through
 * readDataIntoObject and written through createOrStore, both in TABLE_FIELDS order, and an entry's
 * delivery days, budget protection and fixed wearer rows are kept alongside it. Most lookups reuse
 * the PSF and ACTIVE_ON where fragments, with psf and cat building their bind arrays, and run
 * through small helpers such as queryPLPC, queryLong and exists that hand errors to
 * ExceptionHandlerServer. find is the common single-entry lookup, with its size star fallback.
 * Prices come from the PricesPDHelper bean, which gets the plant process set through
 * setPlantProcess.
 */
package obvatia.dal.customer;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.contract.Competitor;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.TreatmentsPerSubcontractor;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.pwb.DTOSelectProductSizeFinMethod;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.SQLinesToInvoice;
import obvatia.dal.product.IPDTreatmentsPerSubcontractor;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.stereotype.Repository;
import obvatia.dto.ra.CustomerProductDTO;

/**
 * Persistence of the product list per customer (table PRODUCTLISTPERCUSTOMER): the products,
 * sizes and finishing methods a customer gets, each entry valid from DATEACTIVE until
 * DATEINACTIVE. A size ID or finishing method ID of -1 (or 0) in a lookup means "any". The
 * size definition with code '*' (size star) stands for all sizes of a product.
 */
@Repository
public class PDProductListPerCustomer extends PersistenceDelegate<ProductListPerCustomer> implements IPDProductListPerCustomer {

	/** the price types of a product list entry: wash, rent, replacement, sales, image care */
	private static final int[] PRICE_TYPES = { 1, 2, 3, 4, 9 };

	/** the price types with discounts: wash and rent */
	private static final int[] DISCOUNT_TYPES = { 1, 2 };

	/**
	 * Customer and product match exactly. Size and finishing method each take their ID twice,
	 * first for the '? <= 0' switch and then for the match, which is why psf repeats them.
	 * Example: size -1 binds '-1 <= 0', which is true, so every size matches; size 7 binds '7 <=
	 * 0', which is false, so only size 7 matches.
	 */
	private static final String PSF = " PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? and PRODUCTLISTPERCUSTOMER.PRODUCT_ID = ? "
			+ "and (? <= 0 or PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID = ?) and (? <= 0 or PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID = ?) ";

	/**
	 * Binds the same date twice: the entry started on or before it and ends strictly after it.
	 * Example: an entry from 1 March with DATEINACTIVE 1 April is active on 31 March but not on 1
	 * April. The fragment begins and ends with a space, so it can follow 'and' and precede 'order
	 * by' directly.
	 */
	private static final String ACTIVE_ON = " PRODUCTLISTPERCUSTOMER.DATEACTIVE <= ? "
			+ "and (PRODUCTLISTPERCUSTOMER.DATEINACTIVE is null or PRODUCTLISTPERCUSTOMER.DATEINACTIVE > ?) ";

	/**
	 * Handed to the prices helper by getPrices when set; null until setPlantProcess is called.
	 */
	private PlantProcess plantProcess;

	public PDProductListPerCustomer() {
		TABLENAME = "PRODUCTLISTPERCUSTOMER";
		// Every read through readDataIntoObject and the insert in createOrStore rely on this
		// column order. The columns carry the table name, so the list also works in joins; CREATE
		// strips that prefix.
		TABLE_FIELDS = "PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID,PRODUCTLISTPERCUSTOMER.CUSTOMER_ID,PRODUCTLISTPERCUSTOMER.PRODUCT_ID,"
				+ "PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID,PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID,PRODUCTLISTPERCUSTOMER.DATEACTIVE,"
				+ "PRODUCTLISTPERCUSTOMER.DATEINACTIVE,PRODUCTLISTPERCUSTOMER.BILLINGMETHOD,PRODUCTLISTPERCUSTOMER.CODEUNIQUELY,"
				+ "PRODUCTLISTPERCUSTOMER.SOILCOUNTMETHOD,PRODUCTLISTPERCUSTOMER.STRAIGHTEVENEXCHANGE,PRODUCTLISTPERCUSTOMER.RENTBUSINESSUNIT_ID,"
				+ "PRODUCTLISTPERCUSTOMER.SEASONTYPE_ID,PRODUCTLISTPERCUSTOMER.SPECIFICPUTUPTYPE,PRODUCTLISTPERCUSTOMER.EANNUMBER,"
				+ "PRODUCTLISTPERCUSTOMER.CHARGEWASHESONLYFORCOG,PRODUCTLISTPERCUSTOMER.IMAGECARE,PRODUCTLISTPERCUSTOMER.BUDGETRELEVANT,"
				+ "PRODUCTLISTPERCUSTOMER.MINQTYTODELIVER,PRODUCTLISTPERCUSTOMER.MAXQTYTODELIVER,PRODUCTLISTPERCUSTOMER.DEFAULTSTOCKROOM_ID,"
				+ "PRODUCTLISTPERCUSTOMER.FIXEDSTOCKROOM,PRODUCTLISTPERCUSTOMER.SELFPAYMENT,PRODUCTLISTPERCUSTOMER.CUSTOMERRELATED,"
				+ "PRODUCTLISTPERCUSTOMER.AUTOMATICSALES,PRODUCTLISTPERCUSTOMER.DELAYEDEVENEXCHANGE,PRODUCTLISTPERCUSTOMER.CUSTOMCODE,"
				+ "PRODUCTLISTPERCUSTOMER.CUSTOMDESCRIPTION,PRODUCTLISTPERCUSTOMER.CLEANCOUNT,PRODUCTLISTPERCUSTOMER.WASHINGPROCESS_ID,"
				+ "PRODUCTLISTPERCUSTOMER.QUANTITYRETURNED,PRODUCTLISTPERCUSTOMER.ORDERVIAWEB,PRODUCTLISTPERCUSTOMER.REMARK,PRODUCTLISTPERCUSTOMER.LOCATION,"
				+ "PRODUCTLISTPERCUSTOMER.MAXWASHES,PRODUCTLISTPERCUSTOMER.DEEDELIVERYSCHEME_ID,"
				+ "PRODUCTLISTPERCUSTOMER.CLIENTFILTERSTANDARD,PRODUCTLISTPERCUSTOMER.RESIDUALVALUESCHEME_ID,PRODUCTLISTPERCUSTOMER.EMBLEMTEMPLATE_ID,"
				+ "PRODUCTLISTPERCUSTOMER.GAINREASON_ID,PRODUCTLISTPERCUSTOMER.LOSTREASON_ID,PRODUCTLISTPERCUSTOMER.SALESEMPLOYEE_ID,"
				+ "PRODUCTLISTPERCUSTOMER.CUSTOMERBUDGETDEFINITION_ID,PRODUCTLISTPERCUSTOMER.PRICEUSAGE,PRODUCTLISTPERCUSTOMER.INVENTORYBILLINGTYPE,"
				+ "PRODUCTLISTPERCUSTOMER.CHARGEWASHESPACK,PRODUCTLISTPERCUSTOMER.INVOICEFREQRELATEDRENTPRICE,PRODUCTLISTPERCUSTOMER.SRCMETHOD,"
				+ "PRODUCTLISTPERCUSTOMER.SRCFREQUENCY,PRODUCTLISTPERCUSTOMER.SRCQUANTITY,PRODUCTLISTPERCUSTOMER.MINIMUMTURNAROUND,"
				+ "PRODUCTLISTPERCUSTOMER.MINIMUMQUANTITY,PRODUCTLISTPERCUSTOMER.SHORTCOUNTCODE,PRODUCTLISTPERCUSTOMER.FINISHINGCODE_ID,"
				+ "PRODUCTLISTPERCUSTOMER.RETURNSTOCKALLOWED,PRODUCTLISTPERCUSTOMER.SRCCHARGERENT,PRODUCTLISTPERCUSTOMER.CHANGESPERWEEK,"
				+ "PRODUCTLISTPERCUSTOMER.SALESEMPLOYEE2_ID,PRODUCTLISTPERCUSTOMER.ALLOWRETURNTOSTOCK,PRODUCTLISTPERCUSTOMER.CONTRACTPURCHASEORDER_ID,"
				+ "PRODUCTLISTPERCUSTOMER.CONTRACTPURCHASEORDERLINE_ID,PRODUCTLISTPERCUSTOMER.NANNUMBER,PRODUCTLISTPERCUSTOMER.BUDGETUSAGE,"
				+ "PRODUCTLISTPERCUSTOMER.COMMISSIONPAYABLE,PRODUCTLISTPERCUSTOMER.SRCPERCENTAGEBILLEDQTY,PRODUCTLISTPERCUSTOMER.RESETRVUPONREISSUE,"
				+ "PRODUCTLISTPERCUSTOMER.SEASONALRENT,PRODUCTLISTPERCUSTOMER.SHOWFOCRENTONINVOICE,PRODUCTLISTPERCUSTOMER.TREATMENTSPERSUBCONTRACTOR_ID,"
				+ "PRODUCTLISTPERCUSTOMER.GAINCOMPETITOR_ID,PRODUCTLISTPERCUSTOMER.LOSTCOMPETITOR_ID,"
				+ "PRODUCTLISTPERCUSTOMER.ONSITEINVENTORYCOUNT,PRODUCTLISTPERCUSTOMER.PERCENTAGEAFTERDEPRECIATION,PRODUCTLISTPERCUSTOMER.SRCPERCENTAGESOILCOUNT,"
				+ "PRODUCTLISTPERCUSTOMER.SRCPERCENTAGEINVENTORY,PRODUCTLISTPERCUSTOMER.CHARGEOVERUSE,PRODUCTLISTPERCUSTOMER.AUTOREPLAFTERLIFETIME,"
				+ "PRODUCTLISTPERCUSTOMER.SYSTEMUSER_ID,PRODUCTLISTPERCUSTOMER.TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ? ";
		// The insert's columns are TABLE_FIELDS without the table prefix, and getParams(79) must
		// supply one placeholder per column, with the ID first as createOrStore binds it.
		CREATE = "insert into PRODUCTLISTPERCUSTOMER (" + TABLE_FIELDS.replace("PRODUCTLISTPERCUSTOMER.", "") + ") values (" + getParams(79) + ")";
		// Sets the columns in TABLE_FIELDS order without the ID, which comes last in the where
		// clause, matching the store branch of createOrStore.
		STORE = "update PRODUCTLISTPERCUSTOMER set CUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, DATEACTIVE = ?, "
				+ "DATEINACTIVE = ?, BILLINGMETHOD = ?, CODEUNIQUELY = ?, SOILCOUNTMETHOD = ?, STRAIGHTEVENEXCHANGE = ?, RENTBUSINESSUNIT_ID = ?, "
				+ "SEASONTYPE_ID = ?, SPECIFICPUTUPTYPE = ?, EANNUMBER = ?, CHARGEWASHESONLYFORCOG = ?, IMAGECARE = ?, BUDGETRELEVANT = ?, "
				+ "MINQTYTODELIVER = ?, MAXQTYTODELIVER = ?, DEFAULTSTOCKROOM_ID = ?, FIXEDSTOCKROOM = ?, SELFPAYMENT = ?, CUSTOMERRELATED = ?, "
				+ "AUTOMATICSALES = ?, DELAYEDEVENEXCHANGE = ?, CUSTOMCODE = ?, CUSTOMDESCRIPTION = ?, CLEANCOUNT = ?, WASHINGPROCESS_ID = ?, "
				+ "QUANTITYRETURNED = ?, ORDERVIAWEB = ?, REMARK = ?, LOCATION = ?, MAXWASHES = ?, DEEDELIVERYSCHEME_ID = ?, CLIENTFILTERSTANDARD = ?, "
				+ "RESIDUALVALUESCHEME_ID = ?, EMBLEMTEMPLATE_ID = ?, GAINREASON_ID = ?, LOSTREASON_ID = ?, SALESEMPLOYEE_ID = ?, "
				+ "CUSTOMERBUDGETDEFINITION_ID = ?, PRICEUSAGE = ?, INVENTORYBILLINGTYPE = ?, CHARGEWASHESPACK = ?, INVOICEFREQRELATEDRENTPRICE = ?, "
				+ "SRCMETHOD = ?, SRCFREQUENCY = ?, SRCQUANTITY = ?, MINIMUMTURNAROUND = ?, MINIMUMQUANTITY = ?, SHORTCOUNTCODE = ?, FINISHINGCODE_ID = ?, "
				+ "RETURNSTOCKALLOWED = ?, SRCCHARGERENT = ?, CHANGESPERWEEK = ?, SALESEMPLOYEE2_ID = ?, ALLOWRETURNTOSTOCK = ?, CONTRACTPURCHASEORDER_ID = ?, "
				+ "CONTRACTPURCHASEORDERLINE_ID = ?, NANNUMBER = ?, BUDGETUSAGE = ?, COMMISSIONPAYABLE = ?, SRCPERCENTAGEBILLEDQTY = ?, RESETRVUPONREISSUE = ?, "
				+ "SEASONALRENT = ?, SHOWFOCRENTONINVOICE = ?, TREATMENTSPERSUBCONTRACTOR_ID = ?, GAINCOMPETITOR_ID = ?, LOSTCOMPETITOR_ID = ?, ONSITEINVENTORYCOUNT = ?, PERCENTAGEAFTERDEPRECIATION = ?, "
				+ "SRCPERCENTAGESOILCOUNT = ?, SRCPERCENTAGEINVENTORY = ?, CHARGEOVERUSE = ?, AUTOREPLAFTERLIFETIME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERCUSTOMER_ID = ? ";
		REMOVE = "delete from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ? ";
		// Locks the row (for update) and reads its last user and timestamp.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ? for update";
	}

	/**
	 * Fills the entry from TABLE_FIELDS starting at column idx and returns the index after the
	 * last column, so callers can go on reading further columns of a wider select. A flag is true
	 * only for 'Y'; NULL or any other text reads as false.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, ProductListPerCustomer plpc, int idx) throws SQLException {
		plpc.setID(rs.getLong(idx++));
		long id = rs.getLong(idx++);
		// The customer is kept both as an object and as a bare ID; createOrStore and the lookups
		// prefer the object when it is set.
		plpc.setCustomer(new Customer(id));
		plpc.setCustomerID(id);
		plpc.setProduct(new Product(rs.getLong(idx++)));
		// Product, size and finishing method are always built, even from NULL columns, where
		// getLong yields ID 0. setRef writes an ID of 0 back as NULL, so the value survives a load
		// and store round trip.
		plpc.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
		plpc.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
		plpc.setDateActive(rs.getDate(idx++));
		plpc.setDateInactive(rs.getDate(idx++));
		plpc.setBillingMethod(rs.getInt(idx++));
		plpc.setCodeUniquely("Y".equals(rs.getString(idx++)));
		plpc.setSoilCountMethod(rs.getInt(idx++));
		plpc.setStraightEvenExchange("Y".equals(rs.getString(idx++)));
		id = rs.getLong(idx++);
		// For the optional references wasNull decides: a NULL column leaves the reference null
		// rather than an object with ID 0.
		plpc.setRentBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		id = rs.getLong(idx++);
		plpc.setSeasonType(rs.wasNull() ? null : new SeasonType(id));
		plpc.setSpecificPutUpType(rs.getInt(idx++));
		// A NULL EAN reads as 0, the value createOrStore writes back as NULL.
		plpc.setEANNumber(rs.getLong(idx++));
		plpc.setChargeWashesOnlyForCOG(rs.getInt(idx++));
		plpc.setImageCare(rs.getInt(idx++));
		plpc.setBudgetRelevant("Y".equals(rs.getString(idx++)));
		plpc.setMinQtyToDeliver(rs.getInt(idx++));
		plpc.setMaxQtyToDeliver(rs.getInt(idx++));
		id = rs.getLong(idx++);
		plpc.setDefaultStockroom(rs.wasNull() ? null : new StockRoom(id));
		plpc.setFixedStockRoom("Y".equals(rs.getString(idx++)));
		plpc.setSelfPayment(rs.getInt(idx++));
		plpc.setCustomerRelated("Y".equals(rs.getString(idx++)));
		plpc.setAutomaticSales("Y".equals(rs.getString(idx++)));
		plpc.setDelayedEvenExchange(rs.getInt(idx++));
		plpc.setCustomCode(rs.getString(idx++));
		plpc.setCustomDescription(rs.getString(idx++));
		plpc.setCleanCount("Y".equals(rs.getString(idx++)));
		id = rs.getLong(idx++);
		plpc.setWashProcess(rs.wasNull() ? null : new WashingProcess(id));
		plpc.setQuantityReturned(rs.getInt(idx++));
		// ORDERVIAWEB is numeric: only 1 means true.
		plpc.setOrderViaWeb(rs.getInt(idx++) == 1);
		plpc.setRemark(rs.getString(idx++));
		plpc.setLocation(rs.getString(idx++));
		plpc.setMaxWashes(rs.getInt(idx++));
		id = rs.getLong(idx++);
		plpc.setDeeDeliveryScheme(rs.wasNull() ? null : new DeliveryScheme(id));
		// CLIENTFILTERSTANDARD is read as a number. createOrStore writes it as its decimal string,
		// and other queries compare it with '1'.
		plpc.setClientFilterStandardProductFm(rs.getInt(idx++));
		id = rs.getLong(idx++);
		plpc.setResidualValueScheme(rs.wasNull() ? null : new ResidualValueScheme(id));
		id = rs.getLong(idx++);
		plpc.setEmblemTemplate(rs.wasNull() ? null : new EmblemTemplate(id));
		id = rs.getLong(idx++);
		plpc.setGainReason(rs.wasNull() ? null : new GainLostReason(id));
		id = rs.getLong(idx++);
		plpc.setLostReason(rs.wasNull() ? null : new GainLostReason(id));
		id = rs.getLong(idx++);
		plpc.setSalesPerson(rs.wasNull() ? null : new Employee(id));
		id = rs.getLong(idx++);
		plpc.setCustomerBudegetDef(rs.wasNull() ? null : new CustomerBudgetDefinition(id));
		plpc.setPriceUsage(rs.getInt(idx++));
		plpc.setInventoryBillingType(rs.getInt(idx++));
		plpc.setChargeWashesPack(rs.getInt(idx++));
		plpc.setInvoiceFreqRelatedRentPrice("Y".equals(rs.getString(idx++)));
		plpc.setSrcMethod(rs.getInt(idx++));
		plpc.setSrcFrequency(rs.getInt(idx++));
		plpc.setSrcQuantity(rs.getInt(idx++));
		plpc.setMinimumTurnAround(rs.getDouble(idx++));
		plpc.setMinimumQuantity(rs.getInt(idx++));
		plpc.setShortCountCode(rs.getString(idx++));
		id = rs.getLong(idx++);
		plpc.setFinishingCode(rs.wasNull() ? null : new FinishingCode(id));
		plpc.setReturnStockAllowed("Y".equals(rs.getString(idx++)));
		plpc.setSrcChargeRent(rs.getInt(idx++));
		plpc.setChangesPerWeek("Y".equals(rs.getString(idx++)));
		id = rs.getLong(idx++);
		plpc.setSalesEmployee2(rs.wasNull() ? null : new Employee(id));
		plpc.setAllowReturnToStock(rs.getInt(idx++));
		id = rs.getLong(idx++);
		plpc.setContractPurchaseOrder(rs.wasNull() ? null : new ContractPurchaseOrder(id));
		id = rs.getLong(idx++);
		plpc.setContractPurchaseOrderLine(rs.wasNull() ? null : new ContractPurchaseOrderLine(id));
		plpc.setNANNumber(rs.getLong(idx++));
		plpc.setBudgetUsage(rs.getInt(idx++));
		plpc.setCommissionPayable("Y".equals(rs.getString(idx++)));
		plpc.setSrcPercentageBilledQty(rs.getFloat(idx++));
		plpc.setResetRvUponReissue(rs.getInt(idx++));
		plpc.setSeasonalRent(rs.getInt(idx++));
		plpc.setShowFOCRentOnInvoice("Y".equals(rs.getString(idx++)));
		id = rs.getLong(idx++);
		plpc.setTreatmentPerSubcontractor(rs.wasNull() ? null : new TreatmentsPerSubcontractor(id));
		id = rs.getLong(idx++);
		plpc.setGainedFrom(rs.wasNull() ? null : new Competitor(id));
		id = rs.getLong(idx++);
		plpc.setLostTo(rs.wasNull() ? null : new Competitor(id));
		plpc.setOnSiteInventoryCount("Y".equals(rs.getString(idx++)));
		plpc.setPercentageAfterDepreciation(rs.getFloat(idx++));
		plpc.setSrcPercentageSoilCount(rs.getFloat(idx++));
		plpc.setSrcPercentageInventory(rs.getFloat(idx++));
		plpc.setChargeOverUse("Y".equals(rs.getString(idx++)));
		plpc.setAutoReplAfterLifeTime("Y".equals(rs.getString(idx++)));
		plpc.setSystemUserID(rs.getLong(idx++));
		plpc.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * Loads the row of the entry's ID with the caller's LOAD statement. No row raises an
	 * SQLException with NO_DATA_FOUND. Only the result set is closed here; the statement stays
	 * with the caller.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, ProductListPerCustomer plpc) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, plpc.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, plpc, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Without a where clause every entry is returned, ordered by customer and start date. If
	 * ExceptionHandlerServer returns after an error the result is null, not an empty list.
	 */
	@Override
	public ArrayList<ProductListPerCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by PRODUCTLISTPERCUSTOMER.CUSTOMER_ID, PRODUCTLISTPERCUSTOMER.DATEACTIVE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Turns each row into a new entry via readDataIntoObject. It closes the result set but leaves
	 * the statement to the caller, never returns null, and lets SQL errors propagate to the
	 * caller's handler.
	 */
	private ArrayList<ProductListPerCustomer> readList(PreparedStatement stmt) throws SQLException {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<ProductListPerCustomer> list = new ArrayList<ProductListPerCustomer>();
			while (rs.next()) {
				ProductListPerCustomer plpc = new ProductListPerCustomer();
				readDataIntoObject(rs, plpc, 1);
				list.add(plpc);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Writes a reference as its ID, or NULL when the reference is missing or its ID is 0 or
	 * negative.
	 */
	private static void setRef(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po == null || po.getID() <= 0)
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, po.getID());
	}

	/**
	 * The 'Y'/'N' form of a flag, also used to bind the "? = 'N' or" switches that turn a query
	 * condition off.
	 */
	private static String yn(boolean b) {
		return b ? "Y" : "N";
	}

	/**
	 * Binds every column and runs the insert or update. On create the next table ID is fetched,
	 * set on the entry and bound first; on store the ID is bound last for the where clause.
	 * Positions follow TABLE_FIELDS, so a new column has to go into TABLE_FIELDS, STORE,
	 * readDataIntoObject and here at the same place. Afterwards the entry carries the user and
	 * timestamp that were written.
	 */
	private long createOrStore(PreparedStatement stmt, ProductListPerCustomer plpc, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = plpc.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "PRODUCTLISTPERCUSTOMER");
			plpc.setID(id);
			stmt.setLong(index++, id);
		}
		// The customer object's ID wins; the bare customer ID is the fallback when no object is
		// set.
		stmt.setLong(index++, plpc.getCustomer() != null ? plpc.getCustomer().getID() : plpc.getCustomerID());
		setRef(stmt, index++, plpc.getProduct());
		setRef(stmt, index++, plpc.getSizeDefinition());
		setRef(stmt, index++, plpc.getFinishingMethod());
		stmt.setDate(index++, plpc.getDateActive());
		stmt.setDate(index++, plpc.getDateInactive());
		stmt.setInt(index++, plpc.getBillingMethod());
		stmt.setString(index++, yn(plpc.isCodeUniquely()));
		stmt.setInt(index++, plpc.getSoilCountMethod());
		stmt.setString(index++, yn(plpc.isStraightEvenExchange()));
		setRef(stmt, index++, plpc.getRentBusinessUnit());
		setRef(stmt, index++, plpc.getSeasonType());
		stmt.setInt(index++, plpc.getSpecificPutUpType());
		// An EAN of 0 is stored as NULL and any other value as its decimal string, the form
		// isEANNumberUnique compares against.
		if (plpc.getEANNumber() == 0)
			stmt.setNull(index++, Types.VARCHAR);
		else
			stmt.setString(index++, String.valueOf(plpc.getEANNumber()));
		stmt.setInt(index++, plpc.getChargeWashesOnlyForCOG());
		stmt.setInt(index++, plpc.getImageCare());
		stmt.setString(index++, yn(plpc.isBudgetRelevant()));
		stmt.setInt(index++, plpc.getMinQtyToDeliver());
		stmt.setInt(index++, plpc.getMaxQtyToDeliver());
		setRef(stmt, index++, plpc.getDefaultStockroom());
		stmt.setString(index++, yn(plpc.isFixedStockRoom()));
		stmt.setInt(index++, plpc.getSelfPayment());
		stmt.setString(index++, yn(plpc.isCustomerRelated()));
		stmt.setString(index++, yn(plpc.isAutomaticSales()));
		stmt.setInt(index++, plpc.getDelayedEvenExchange());
		stmt.setString(index++, plpc.getCustomCode());
		stmt.setString(index++, plpc.getCustomDescription());
		stmt.setString(index++, yn(plpc.isCleanCount()));
		setRef(stmt, index++, plpc.getWashProcess());
		stmt.setInt(index++, plpc.getQuantityReturned());
		stmt.setInt(index++, plpc.isOrderViaWeb() ? 1 : 0);
		stmt.setString(index++, plpc.getRemark());
		stmt.setString(index++, plpc.getLocation());
		stmt.setInt(index++, plpc.getMaxWashes());
		setRef(stmt, index++, plpc.getDeeDeliveryScheme());
		// Written as text, e.g. 1 becomes '1', which getExistingStandardProduct and
		// getProductsForClientFilterOnProductAndFM match against.
		stmt.setString(index++, String.valueOf(plpc.getClientFilterStandardProductFm()));
		setRef(stmt, index++, plpc.getResidualValueScheme());
		setRef(stmt, index++, plpc.getEmblemTemplate());
		setRef(stmt, index++, plpc.getGainReason());
		setRef(stmt, index++, plpc.getLostReason());
		setRef(stmt, index++, plpc.getSalesPerson());
		setRef(stmt, index++, plpc.getCustomerBudegetDef());
		stmt.setInt(index++, plpc.getPriceUsage());
		stmt.setInt(index++, plpc.getInventoryBillingType());
		stmt.setInt(index++, plpc.getChargeWashesPack());
		stmt.setString(index++, yn(plpc.isInvoiceFreqRelatedRentPrice()));
		stmt.setInt(index++, plpc.getSrcMethod());
		stmt.setInt(index++, plpc.getSrcFrequency());
		stmt.setInt(index++, plpc.getSrcQuantity());
		stmt.setDouble(index++, plpc.getMinimumTurnAround());
		stmt.setInt(index++, plpc.getMinimumQuantity());
		stmt.setString(index++, plpc.getShortCountCode());
		setRef(stmt, index++, plpc.getFinishingCode());
		stmt.setString(index++, yn(plpc.isReturnStockAllowed()));
		stmt.setInt(index++, plpc.getSrcChargeRent());
		stmt.setString(index++, yn(plpc.isChangesPerWeek()));
		setRef(stmt, index++, plpc.getSalesEmployee2());
		stmt.setInt(index++, plpc.getAllowReturnToStock());
		setRef(stmt, index++, plpc.getContractPurchaseOrder());
		setRef(stmt, index++, plpc.getContractPurchaseOrderLine());
		// The NAN number follows the EAN rule: 0 is stored as NULL, anything else as its decimal
		// string.
		if (plpc.getNANNumber() == 0)
			stmt.setNull(index++, Types.VARCHAR);
		else
			stmt.setString(index++, String.valueOf(plpc.getNANNumber()));
		stmt.setInt(index++, plpc.getBudgetUsage());
		stmt.setString(index++, yn(plpc.isCommissionPayable()));
		stmt.setFloat(index++, plpc.getSrcPercentageBilledQty());
		stmt.setInt(index++, plpc.getResetRvUponReissue());
		stmt.setInt(index++, plpc.getSeasonalRent());
		stmt.setString(index++, yn(plpc.isShowFOCRentOnInvoice()));
		setRef(stmt, index++, plpc.getTreatmentPerSubcontractor());
		setRef(stmt, index++, plpc.getGainedFrom());
		setRef(stmt, index++, plpc.getLostTo());
		stmt.setString(index++, yn(plpc.isOnSiteInventoryCount()));
		stmt.setFloat(index++, plpc.getPercentageAfterDepreciation());
		stmt.setFloat(index++, plpc.getSrcPercentageSoilCount());
		stmt.setFloat(index++, plpc.getSrcPercentageInventory());
		stmt.setString(index++, yn(plpc.isChargeOverUse()));
		stmt.setString(index++, yn(plpc.isAutoReplAfterLifeTime()));
		stmt.setLong(index++, sysUserID);
		// One timestamp is both written and kept in the entry, so the object matches the row for
		// later checks against LOCK_AND_GET_UPD_INFO.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		// Only the update has a where clause; its ID comes right after the timestamp.
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// An update that touches no row means the entry is gone. An insert's row count is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		plpc.setSystemUserID(sysUserID);
		plpc.setTimestamp(timestamp);
		return id;
	}

	/**
	 * Inserts the entry under a new ID and returns that ID.
	 */
	@Override
	public long create(PreparedStatement stmt, ProductListPerCustomer plpc, long sysUserID) throws Exception {
		return createOrStore(stmt, plpc, sysUserID, true);
	}

	/**
	 * Updates the entry's row and raises NO_DATA_FOUND when the row no longer exists.
	 */
	@Override
	public void store(PreparedStatement stmt, ProductListPerCustomer plpc, long sysUserID) throws Exception {
		createOrStore(stmt, plpc, sysUserID, false);
	}

	/** Stores the delivery days (PRODUCTDELIVERYDAY) and the budget protection of a new entry. */
	@Override
	protected void actionsAfterCreatePO(ProductListPerCustomer plpc) throws ServerArchipelException {
		// Both child writes are keyed by the entry's ID, which createOrStore has already set on
		// the object.
		storeDeliveryDays(plpc);
		storeBudgetProtection(plpc);
	}

	/** the entry's fixed wearers (written by their own form, PlpcFixedWearersTable), its budget protection, its subcontractor's treatment and its delivery days */
	@Override
	public void loadDetails(ProductListPerCustomer plpc) throws ServerArchipelException {
		// Delivery days are loaded with pick-up days included (onlyDeliveries false). The
		// treatment is loaded into the object the entry already holds, which readDataIntoObject
		// created with only its ID.
		plpc.setAllPlpcFixedWearers(getPD(IPDPlpcFixedWearers.class).loadAll(plpc.getID()));
		plpc.setDeliveryDays(loadDeliveryDays(plpc.getID(), false));
		plpc.setPlpcBudgetProtection(getPD(IPDPLPCBudgetProtection.class).getPLPCBudgetProtection(plpc.getID()));
		if (plpc.getTreatmentPerSubcontractor() != null)
			getPD(IPDTreatmentsPerSubcontractor.class).load(plpc.getTreatmentPerSubcontractor());
	}

	/** Stores the delivery days (PRODUCTDELIVERYDAY) and the budget protection of a changed entry. */
	@Override
	protected void actionsAfterStorePO(ProductListPerCustomer plpc) throws ServerArchipelException {
		// Same steps as after a create, so a changed list of days or a flagged protection replaces
		// what is stored.
		storeDeliveryDays(plpc);
		storeBudgetProtection(plpc);
	}

	/**
	 * Deletes the rows of PRODUCTDELIVERYDAY, PLPCFIXEDWEARERS and PLPCBUDGETPROTECTION that name
	 * the entry before the entry's own row is removed, so none of them is left pointing at a
	 * removed entry.
	 */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		update("delete from PRODUCTDELIVERYDAY where PRODUCTLISTPERCUSTOMER_ID = ?", id);
		update("delete from PLPCFIXEDWEARERS where PRODUCTLISTPERCUSTOMER_ID = ?", id);
		update("delete from PLPCBUDGETPROTECTION where PRODUCTLISTPERCUSTOMER_ID = ?", id);
	}

	/**
	 * The budget protection the line's form flagged (PLPCBudgetProtectionField: 'I' new, 'U' changed, 'D' gone)
	 * replaces the stored one; it is kept under the entry's ID.
	 */
	private void storeBudgetProtection(ProductListPerCustomer plpc) throws ServerArchipelException {
		PLPCBudgetProtection protection = plpc.getPlpcBudgetProtection();
		// A missing protection, or one whose flag is none of 'I', 'U' and 'D', leaves the stored
		// row untouched.
		if (protection == null || "IUD".indexOf(protection.getDbFlag()) < 0)
			return;
		// Every flagged case deletes the stored row first, so 'U' is a delete followed by a fresh
		// insert and 'D' ends after the delete.
		update("delete from PLPCBUDGETPROTECTION where PRODUCTLISTPERCUSTOMER_ID = ?", plpc.getID());
		if (protection.getDbFlag() != 'D') {
			// The protection row is keyed by the entry's ID rather than an ID of its own.
			protection.setID(plpc.getID());
			getPD(IPDPLPCBudgetProtection.class).create(protection);
		}
	}

	private void storeDeliveryDays(ProductListPerCustomer plpc) throws ServerArchipelException {
		// A null list means the days were not loaded and leaves the stored ones alone; an empty
		// list deletes them all.
		if (plpc.getDeliveryDays() == null)
			return;
		update("delete from PRODUCTDELIVERYDAY where PRODUCTLISTPERCUSTOMER_ID = ?", plpc.getID());
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// All days share one timestamp. A delivery type of 0 is stored as NULL and any other type
		// as its one-character string, which loadDeliveryDays reads back with charAt(0).
		for (DeliveryDay day : plpc.getDeliveryDays())
			update("insert into PRODUCTDELIVERYDAY (PRODUCTLISTPERCUSTOMER_ID, DAY_ID, DELIVERYTYPE, SYSTEMUSER_ID, TIMESTAMP) values (?,?,?,?,?)",
					plpc.getID(), day.getID(), day.getDeliveryType() == 0 ? null : String.valueOf(day.getDeliveryType()), getSysUserID(), now);
	}

	/**
	 * Maps a criteria property to its SQL column for getSQLWhere. The code properties point at
	 * PRODUCT, SIZEDEFINITION and FINISHINGMETHOD, so criteria on them need a statement that joins
	 * those tables.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "ID":
			return "PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID";
		case "customer":
		case "customerID":
			return "PRODUCTLISTPERCUSTOMER.CUSTOMER_ID";
		case "product":
			return "PRODUCTLISTPERCUSTOMER.PRODUCT_ID";
		case "sizeDefinition":
			return "PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID";
		case "finishingMethod":
			return "PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID";
		case "dateActive":
			return "PRODUCTLISTPERCUSTOMER.DATEACTIVE";
		case "dateInactive":
			return "PRODUCTLISTPERCUSTOMER.DATEINACTIVE";
		case "billingMethod":
			return "PRODUCTLISTPERCUSTOMER.BILLINGMETHOD";
		case "product.code":
			return "PRODUCT.CODE";
		case "sizeDefinition.code":
			return "SIZEDEFINITION.CODE";
		case "finishingMethod.code":
			return "FINISHINGMETHOD.CODE";
		case "productTypeOfMerchandise":
			// the residential products' grid (ProductListPerCustomerResidentialTable)
			return "PRODUCT.TYPEOFMERCHANDISE";
		default:
			// Properties under 'customer.' are mapped by PDCustomer with the prefix removed, so
			// 'customer.x' is looked up as 'x'. Any other unknown property gives null.
			if (property.startsWith("customer."))
				return PDCustomer.getDBColumnByPropertyName(property.substring("customer.".length()));
			return null;
		}
	}

	/** the helper that ProductListPerCustomerPDHelper builds its dynamic statement with */
	public PersistenceDelegateHelper getPersistenceDelegate() {
		return persistenceDelegateHelper;
	}

	// ---------------------------------------------------------------- small query helpers

	private static void bind(PreparedStatement stmt, Object[] params) throws SQLException {
		// Binds positionally from 1. A null is bound as a VARCHAR NULL, which also serves
		// comparisons such as '? is null'. A plain java.util.Date becomes a java.sql.Date. SQL
		// dates, timestamps and every other value go through setObject.
		for (int i = 0; i < params.length; i++) {
			Object p = params[i];
			if (p == null)
				stmt.setNull(i + 1, Types.VARCHAR);
			else if (p instanceof java.util.Date && !(p instanceof Date) && !(p instanceof Timestamp))
				stmt.setDate(i + 1, new Date(((java.util.Date) p).getTime()));
			else
				stmt.setObject(i + 1, p);
		}
	}

	private static Object[] psf(long customerID, long productID, long sizeID, long fmID) {
		// Values in the order the PSF placeholders expect: customer, product, size twice,
		// finishing method twice.
		return new Object[] { customerID, productID, sizeID, sizeID, fmID, fmID };
	}

	private static Object[] cat(Object[] a, Object... b) {
		// Concatenates a and b into a new array, so bind values can be appended in the same order
		// the SQL text adds placeholders.
		Object[] r = new Object[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static Date today() {
		// The current time as a SQL date; bound as a date it stands for today.
		return new Date(System.currentTimeMillis());
	}

	/**
	 * A missing date means today.
	 */
	private static Date nvl(Date date) {
		return date == null ? today() : date;
	}

	/** @return the first column of the first row, or null when there is no row */
	private Object queryValue(String sql, Object... params) throws ServerArchipelException {
		// Only the first row's first column is read, and further rows are ignored, so callers
		// depend on their statement's order by. If ExceptionHandlerServer returns after an error
		// the result is null, the same as no row.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	private long queryLong(String sql, long ifNone, Object... params) throws ServerArchipelException {
		// No row or a NULL value gives ifNone; any other value is converted through Number.
		// Example: 'select sum(...)' over no matching rows returns one row holding NULL, so
		// getFixedRentQuantity gets its default of 0.
		Object v = queryValue(sql, params);
		return v == null ? ifNone : ((Number) v).longValue();
	}

	private boolean exists(String sql, Object... params) throws ServerArchipelException {
		// True when the first row's first column is not NULL, which every 'select 1' statement
		// meets as soon as a row matches.
		return queryValue(sql, params) != null;
	}

	/** @return the values of the first column of all rows */
	private ArrayList<Object> queryColumn(String sql, Object... params) throws ServerArchipelException {
		// The first column of every row in result order, or null when the handler returns after an
		// error.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			ArrayList<Object> list = new ArrayList<Object>();
			while (rs.next())
				list.add(rs.getObject(1));
			return list;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/** @return the entries (columns TABLE_FIELDS) the statement selects */
	private ArrayList<ProductListPerCustomer> queryPLPCs(String sql, Object... params) throws ServerArchipelException {
		// Entries read through readList. The statement is closed here and the result set by
		// readList; the result is null when the handler returns after an error.
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private ProductListPerCustomer queryPLPC(String sql, Object... params) throws ServerArchipelException {
		// The first entry the statement returns, or null when there is none, so the statement's
		// order by picks the winner.
		ArrayList<ProductListPerCustomer> list = queryPLPCs(sql, params);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	private void update(String sql, Object... params) throws ServerArchipelException {
		// The number of affected rows is not checked, so an update or delete that matches no row
		// passes without error.
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	private static ArrayList<Long> toLongs(List<Object> values) {
		// A null list gives an empty one; each value must be a Number.
		ArrayList<Long> list = new ArrayList<Long>();
		if (values != null)
			for (Object v : values)
				list.add(((Number) v).longValue());
		return list;
	}

	private IPricesPDHelper getPrices() {
		// Fetches the bean on every call and hands it this delegate's plant process when one is
		// set.
		IPricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
		if (plantProcess != null)
			pdPrices.setPlantProcess(plantProcess);
		return pdPrices;
	}

	// ---------------------------------------------------------------- the central lookup

	/**
	 * @return the entry of the customer for product, size (-1: any) and finishing method (-1:
	 *         any) with the billing method (-1: any). Without a date the newest entry counts;
	 *         exactMatchOnStartDate wants an entry starting on the date, checkFutureActive also
	 *         takes an entry that becomes active after the date. useSizeStar falls back to the
	 *         size star entry. loadInfo fills the current prices, loadDeliveryDays the days.
	 */
	private ProductListPerCustomer find(Date date, long customerID, long productID, long sizeID, long fmID, int billingMethod, boolean loadInfo,
			boolean useSizeStar, boolean exactMatchOnStartDate, boolean checkFutureActive, boolean loadDeliveryDays) throws ServerArchipelException {
		// Picks the date filter. With no date every period qualifies, newest start first.
		// exactMatchOnStartDate keeps entries starting on the date. checkFutureActive keeps
		// entries not ended by the date, oldest start first, so an entry active on the date wins
		// over one starting later, and a later one comes back when none is active. Otherwise
		// ACTIVE_ON applies, newest start first.
		String dateWhere;
		Object[] dateParams;
		String order = " order by PRODUCTLISTPERCUSTOMER.DATEACTIVE desc";
		if (date == null) {
			dateWhere = "";
			dateParams = new Object[0];
		} else if (exactMatchOnStartDate) {
			dateWhere = " and PRODUCTLISTPERCUSTOMER.DATEACTIVE = ?";
			dateParams = new Object[] { date };
		} else if (checkFutureActive) {
			dateWhere = " and (PRODUCTLISTPERCUSTOMER.DATEINACTIVE is null or PRODUCTLISTPERCUSTOMER.DATEINACTIVE > ?)";
			dateParams = new Object[] { date };
			order = " order by PRODUCTLISTPERCUSTOMER.DATEACTIVE";
		} else {
			dateWhere = " and" + ACTIVE_ON;
			dateParams = new Object[] { date, date };
		}
		// Binds the PSF values, then the billing method twice for its '? <= 0' switch, then the
		// date values. queryPLPC keeps the first row of the ordering chosen above.
		ProductListPerCustomer plpc = queryPLPC("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER where " + PSF
				+ "and (? <= 0 or PRODUCTLISTPERCUSTOMER.BILLINGMETHOD = ?)" + dateWhere + order,
				cat(cat(psf(customerID, productID, sizeID, fmID), billingMethod, billingMethod), dateParams));
		// When nothing matches a real size, tries once more with the size star. The retry passes
		// useSizeStar false, so it never goes deeper, and it applies loadInfo and loadDeliveryDays
		// itself. No retry happens without a star definition, when the star is the size asked for,
		// or for size -1, which already matches every size.
		if (plpc == null && useSizeStar && sizeID > 0) {
			long starID = getSpecialSizeID();
			if (starID > 0 && starID != sizeID)
				return find(date, customerID, productID, starID, fmID, billingMethod, loadInfo, false, exactMatchOnStartDate, checkFutureActive,
						loadDeliveryDays);
		}
		// Prices are filled for the lookup date, or for today when the lookup had no date.
		if (plpc != null && loadInfo)
			getAllPricesForPlpc(plpc, nvl(date), -1);
		// Delivery days include pick-up days.
		if (plpc != null && loadDeliveryDays)
			plpc.setDeliveryDays(loadDeliveryDays(plpc.getID(), false));
		return plpc;
	}

	// ---------------------------------------------------------------- prices (also for ProductListPerCustomerPDHelper)

	/** @return the customer's price lists active on the date, by price type */
	public HashMap<Integer, ArrayList> getAllPricelists(Customer customer, Date date) throws ServerArchipelException {
		// One lookup per price type; each map value is what getAllActivePriceLists returns for
		// that type on the date.
		IPricesPDHelper pdPrices = getPrices();
		HashMap<Integer, ArrayList> lists = new HashMap<Integer, ArrayList>();
		for (int type : PRICE_TYPES)
			lists.put(type, pdPrices.getAllActivePriceLists(customer, type, date, true));
		return lists;
	}

	/** @return the customer's discount lists active on the date, by price type */
	public HashMap<Integer, ArrayList> getAllDiscountlists(Customer customer, Date date) throws ServerArchipelException {
		// Same as getAllPricelists, for the discount types only and with the last argument false.
		IPricesPDHelper pdPrices = getPrices();
		HashMap<Integer, ArrayList> lists = new HashMap<Integer, ArrayList>();
		for (int type : DISCOUNT_TYPES)
			lists.put(type, pdPrices.getAllActivePriceLists(customer, type, date, false));
		return lists;
	}

	/**
	 * Sets the current prices and discounts of the entry on the date from the given lists (by
	 * price type); allPrices also keeps all prices of each type from the date on.
	 */
	public void fillPrices(ProductListPerCustomer plpc, HashMap allPricelists, HashMap allDiscountlists, Date date, boolean allPrices, int frequency,
			boolean withDiscounts) throws ServerArchipelException {
		// For each price type with a list, findPrice sets the current price on the date, and
		// allPrices also stores findAllPrices from the date on. Types without a list, or all types
		// when the map is null, are skipped, so the entry keeps what it had for them. Discounts
		// are set only when withDiscounts is true and a discount map is given.
		IPricesPDHelper pdPrices = getPrices();
		for (int type : PRICE_TYPES) {
			ArrayList lists = allPricelists == null ? null : (ArrayList) allPricelists.get(type);
			if (lists == null)
				continue;
			plpc.setCurrentPrice(type, pdPrices.findPrice(type, lists, plpc, date));
			if (allPrices)
				plpc.setAllPrices(type, pdPrices.findAllPrices(type, lists, plpc, date, null, true));
		}
		if (!withDiscounts || allDiscountlists == null)
			return;
		for (int type : DISCOUNT_TYPES) {
			ArrayList lists = (ArrayList) allDiscountlists.get(type);
			if (lists != null)
				plpc.setCurrentDiscount(type, pdPrices.findDiscount(type, lists, plpc, date));
		}
	}

	/** @return the default stock room of the entry, as the stock room delegate finds it */
	public StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID, long reasonCodeID, boolean checkAlsoPLPC)
			throws ServerArchipelException {
		// Passes every argument unchanged to the stock room delegate.
		return getPD(IPDStockRoom.class).getDefaultStockroomForPLPC(customerID, productID, sizeID, finishingMethodID, reasonCodeID, checkAlsoPLPC);
	}

	/** @return the stock room with its code and name, null when unknown */
	public StockRoom getDefaultStockroomCodeAndName(long stockRoomID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// null when the stock room ID is unknown, or when the handler returns after an error.
			stmt = Transaction.getConnection().prepareStatement("select CODE, NAME from STOCKROOM where STOCKROOM_ID = ?");
			stmt.setLong(1, stockRoomID);
			rs = stmt.executeQuery();
			return rs.next() ? new StockRoom(stockRoomID, rs.getString(1), rs.getString(2)) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	// ---------------------------------------------------------------- IPDProductListPerCustomer

	/**
	 * Adds to the customer's list, from the date on, every product, size and finishing method of
	 * the general price list that the customer does not have yet.
	 */
	@Override
	public void copyPLPCFromPriceList(long customerID, long generalPriceListID, Date startDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Selects each distinct product, size and finishing method of the general price list
			// that the customer has no entry for. Only entries that are open or end after the
			// start date count, so an entry that ended on or before the start date does not block
			// a new one.
			stmt = Transaction.getConnection().prepareStatement("select distinct GWP.PRODUCT_ID, GWP.SIZEDEFINITION_ID, GWP.FINISHINGMETHOD_ID "
					+ "from GENERALWASHPRICE GWP where GWP.GENERALPRICELIST_ID = ? and not exists (select 1 from PRODUCTLISTPERCUSTOMER P "
					+ "where P.CUSTOMER_ID = ? and P.PRODUCT_ID = GWP.PRODUCT_ID and P.SIZEDEFINITION_ID = GWP.SIZEDEFINITION_ID "
					+ "and P.FINISHINGMETHOD_ID = GWP.FINISHINGMETHOD_ID and (P.DATEINACTIVE is null or P.DATEINACTIVE > ?))");
			bind(stmt, new Object[] { generalPriceListID, customerID, startDate });
			rs = stmt.executeQuery();
			// Each missing combination becomes a new entry from the start date with no end date.
			// Every other field keeps the value a new ProductListPerCustomer starts with.
			while (rs.next()) {
				ProductListPerCustomer plpc = new ProductListPerCustomer();
				plpc.setCustomer(new Customer(customerID));
				plpc.setCustomerID(customerID);
				plpc.setProduct(new Product(rs.getLong(1)));
				plpc.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
				plpc.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
				plpc.setDateActive(startDate);
				create(plpc);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/**
	 * Writes one REPORTPARAM row per entry active on the date of the customers in the number range
	 * of the business unit (NUMBER_VALUE1 customer, NUMBER_VALUE2 entry, DATE_VALUE1 the date).
	 * @return the REPORTPARAM_ID the rows share
	 */
	@Override
	public long createReportParamsForCustomerPrices(ProxyCallbackProgressListener proxyPL, Date forDate, long minCustomerNumber, long maxCustomerNumber, long buID)
			throws ServerArchipelException {
		try {
			// One ID is shared by every row written, so the report can select its rows by it.
			long reportParamID = getTableNextID("REPORTPARAM");
			if (proxyPL != null)
				proxyPL.setMessage("");
			// A single insert-select writes the rows, stamped with SYSDATE. A business unit of 0
			// or less takes customers of every unit. Errors of the insert are handled inside
			// update and the ID is still returned; only a failure before it ends in -1 when the
			// handler returns.
			update("insert into REPORTPARAM (REPORTPARAM_ID, NUMBER_VALUE1, NUMBER_VALUE2, DATE_VALUE1, SYSTEMUSER_ID, TIMESTAMP) "
					+ "select ?, C.CUSTOMER_ID, P.PRODUCTLISTPERCUSTOMER_ID, ?, ?, SYSDATE from CUSTOMER C, PRODUCTLISTPERCUSTOMER P "
					+ "where P.CUSTOMER_ID = C.CUSTOMER_ID and C.CUSTOMERNUMBER between ? and ? and (? <= 0 or C.DEFAULTBUSINESSUNIT_ID = ?) "
					+ "and P.DATEACTIVE <= ? and (P.DATEINACTIVE is null or P.DATEINACTIVE > ?)", reportParamID, forDate, getSysUserID(),
					minCustomerNumber, maxCustomerNumber, buID, buID, forDate, forDate);
			return reportParamID;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		}
	}

	/**
	 * @return the replacement price (type 3) of the product for the customer on the date (as
	 *         milliseconds); useGeneralPriceList takes the general price when the customer has no
	 *         entry. -1 when there is no price.
	 */
	@Override
	public double determinePriceForResValueWearerReport(long customerID, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod, long lresValueDate, boolean useGeneralPriceList)
			throws ServerArchipelException {
		Date date = new Date(lresValueDate);
		// The entry active on the date, any billing method, with the size star as fallback and no
		// prices loaded.
		ProductListPerCustomer plpc = find(date, customerID, product.getID(), sizeDefinition.getID(), finishingMethod.getID(), -1, false, true, false,
				false, false);
		if (plpc == null) {
			if (!useGeneralPriceList)
				return -1;
			// Without an entry the price is looked up for an unsaved entry that holds only the
			// customer, product, size and finishing method.
			plpc = new ProductListPerCustomer();
			plpc.setCustomer(new Customer(customerID));
			plpc.setCustomerID(customerID);
		}
		// The caller's product, size and finishing method replace those of the found entry, so a
		// size star entry is priced with the real size.
		plpc.setProduct(product);
		plpc.setSizeDefinition(sizeDefinition);
		plpc.setFinishingMethod(finishingMethod);
		GenericPrice price = getPrices().findPrice(3, plpc, date);
		return price == null ? -1 : price.getPrice();
	}

	/**
	 * Turns the soil count off (SOILCOUNTMETHOD 0) in the entries of the process plant's customers
	 * whose product is no longer soil counted (PRODUCT.SOILCOUNTMETHOD 0).
	 */
	@Override
	public void disableSoilCountPerProduct(PlantProcess plantProcess) throws ServerArchipelException {
		// Only rows whose soil count method is not 0 (NULL counts as 0) are touched, so user and
		// timestamp change only on rows whose value changes. The plant is reached through the
		// customer's default business unit.
		update("update PRODUCTLISTPERCUSTOMER set SOILCOUNTMETHOD = 0, SYSTEMUSER_ID = ?, TIMESTAMP = ? where nvl(SOILCOUNTMETHOD, 0) <> 0 "
				+ "and exists (select 1 from PRODUCT where PRODUCT.PRODUCT_ID = PRODUCTLISTPERCUSTOMER.PRODUCT_ID and nvl(PRODUCT.SOILCOUNTMETHOD, 0) = 0) "
				+ "and exists (select 1 from CUSTOMER, BUSINESSUNIT where CUSTOMER.CUSTOMER_ID = PRODUCTLISTPERCUSTOMER.CUSTOMER_ID "
				+ "and BUSINESSUNIT.BUSINESSUNIT_ID = CUSTOMER.DEFAULTBUSINESSUNIT_ID and BUSINESSUNIT.PLANT_ID = ?)", getSysUserID(),
				new Timestamp(System.currentTimeMillis()), plantProcess.getPlant().getID());
	}

	/** @return the entry the given entry was converted to (PRODUCTCONVERSIONLINE), null when none */
	@Override
	public ProductListPerCustomer existsConvertedPlpc(long plpcId) throws ServerArchipelException {
		return queryPLPC("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER, PRODUCTCONVERSIONLINE PCL where PCL.SOURCEPLPC_ID = ? "
				+ "and PCL.DESTINATIONPLPC_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID", plpcId);
	}

	/** @return the ID of the customer's entry linked to the contract product active on the date, -1 when none */
	@Override
	public long existsPlpcForContractProduct(long contractProductID, long customerLinkID, Date date) throws ServerArchipelException {
		// -1 stands for no entry.
		ProductListPerCustomer plpc = getPlpcForContractProduct(contractProductID, customerLinkID, date);
		return plpc == null ? -1 : plpc.getID();
	}

	/**
	 * Checks against today's date, without the size star.
	 */
	@Override
	public int existsProductListPerCustomer(ProductListPerCustomer plpc) throws ServerArchipelException {
		return existsProductListPerCustomer(plpc, true, false, null);
	}

	/**
	 * Without the size star; with checkDate the check is against today.
	 */
	@Override
	public int existsProductListPerCustomer(ProductListPerCustomer plpc, boolean checkDate) throws ServerArchipelException {
		return existsProductListPerCustomer(plpc, checkDate, false, null);
	}

	@Override
	public int existsProductListPerCustomer(ProductListPerCustomer plpc, boolean checkDate, boolean sizeStar) throws ServerArchipelException {
		return existsProductListPerCustomer(plpc, checkDate, sizeStar, null);
	}

	/**
	 * @return 2 when the customer has an entry for the product, size and finishing method (active
	 *         on the date, today without one, when checkDate), 1 when it only has entries that are
	 *         not active then, 0 when it has none; with sizeStar the size star entry counts too, and
	 *         3 means only an inactive size star entry exists
	 */
	@Override
	public int existsProductListPerCustomer(ProductListPerCustomer plpc, boolean checkDate, boolean sizeStar, Date date) throws ServerArchipelException {
		// Customer from the object, else the bare ID. A missing finishing method becomes -1, which
		// PSF treats as any; product and size must be set.
		long customerID = plpc.getCustomer() != null ? plpc.getCustomer().getID() : plpc.getCustomerID();
		long fmID = plpc.getFinishingMethod() == null ? -1 : plpc.getFinishingMethod().getID();
		int exact = existsState(customerID, plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), fmID, checkDate, nvl(date));
		// An exact match active on the date, or any exact entry without checkDate, answers at
		// once; without sizeStar the exact state is the answer.
		if (exact == 2 || !sizeStar)
			return exact;
		long starID = getSpecialSizeID();
		// No star definition counts as no star entry (0).
		int star = starID > 0 ? existsState(customerID, plpc.getProduct().getID(), starID, fmID, checkDate, nvl(date)) : 0;
		if (star == 2)
			return 2;
		// Example: exact 0 and star 1 give 3; exact 1 and star 1 give 1, because an inactive exact
		// entry outranks the star; exact 0 and star 0 give 0.
		return exact == 0 && star == 1 ? 3 : exact;
	}

	/**
	 * 0 when the customer has no entry for the combination at all; otherwise 2 when checkDate is
	 * off or an entry is active on the date, else 1. The first query ignores dates, and the second
	 * runs only when checkDate is on.
	 */
	private int existsState(long customerID, long productID, long sizeID, long fmID, boolean checkDate, Date date) throws ServerArchipelException {
		if (!exists("select 1 from PRODUCTLISTPERCUSTOMER where " + PSF, psf(customerID, productID, sizeID, fmID)))
			return 0;
		if (!checkDate)
			return 2;
		return exists("select 1 from PRODUCTLISTPERCUSTOMER where " + PSF + "and" + ACTIVE_ON, cat(psf(customerID, productID, sizeID, fmID), date, date)) ? 2 : 1;
	}

	@Override
	public boolean existsSDLForPLPC(long plpcID) throws ServerArchipelException {
		// True when any standard delivery line, of any period, points at the entry.
		return exists("select 1 from STANDARDDELIVERYLINE where PRODUCTLISTPERCUSTOMER_ID = ?", plpcID);
	}

	/** @return the ID of the size star entry for the entry's customer, product and finishing method on the date, -1 when none */
	@Override
	public long existsSizeStarForProductListPerCustomer(ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		long customerID = plpc.getCustomer() != null ? plpc.getCustomer().getID() : plpc.getCustomerID();
		// No star definition means no star entry, returned as -1 without a further query.
		long starID = getSpecialSizeID();
		if (starID <= 0)
			return -1;
		// A null date makes find ignore periods and take the newest star entry.
		ProductListPerCustomer star = find(date, customerID, plpc.getProduct().getID(), starID,
				plpc.getFinishingMethod() == null ? -1 : plpc.getFinishingMethod().getID(), -1, false, false, false, false, false);
		return star == null ? -1 : star.getID();
	}

	/** @return the customer's entries active on the date whose rent business unit is the unit (or not set) */
	@Override
	public ArrayList<ProductListPerCustomer> getAllActiveProductListPerCustomerPerDate(long customerID, Date deliveryDate, long processBUID)
			throws ServerArchipelException {
		// Bind order: customer, the date twice for ACTIVE_ON, then the business unit twice; a unit
		// of 0 or less keeps every entry.
		return queryPLPCs("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? and" + ACTIVE_ON
				+ "and (? <= 0 or PRODUCTLISTPERCUSTOMER.RENTBUSINESSUNIT_ID is null or PRODUCTLISTPERCUSTOMER.RENTBUSINESSUNIT_ID = ?) "
				+ "order by PRODUCTLISTPERCUSTOMER.PRODUCT_ID", customerID, deliveryDate, deliveryDate, processBUID, processBUID);
	}

	/** @return the other entries of the entry's customer and product (other periods, sizes or finishing methods) */
	@Override
	public ArrayList getAllOtherPLPCs(long plpcID, SelectionCriteria sc) throws ServerArchipelException {
		// Null criteria add no condition.
		String sqlWhere = sc == null ? null : getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			// Self-join: alias P is the given entry, and the table under its own name, whose
			// columns TABLE_FIELDS selects, ranges over the other entries of the same customer and
			// product. The entry's ID is bound first, so criteria placeholders start at 2.
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER, PRODUCTLISTPERCUSTOMER P "
					+ "where P.PRODUCTLISTPERCUSTOMER_ID = ? and PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = P.CUSTOMER_ID "
					+ "and PRODUCTLISTPERCUSTOMER.PRODUCT_ID = P.PRODUCT_ID and PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID <> P.PRODUCTLISTPERCUSTOMER_ID "
					+ (sqlWhere != null ? "and " + sqlWhere : "") + " order by PRODUCTLISTPERCUSTOMER.DATEACTIVE");
			stmt.setLong(1, plpcID);
			if (sqlWhere != null)
				doBindVariables(2, stmt, sc);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** @return product, size and finishing method (DTO) of the customer's active entries whose custom code starts with the short code */
	@Override
	public ArrayList getAllPSFMForShortCode(long customerID, String shortCode) throws ServerArchipelException {
		ArrayList<DTOSelectProductSizeFinMethod> list = new ArrayList<DTOSelectProductSizeFinMethod>();
		// Matches custom codes that begin with the short code, e.g. 'AB' matches 'AB12'; only
		// entries active today count.
		ArrayList<ProductListPerCustomer> plpcs = queryPLPCs("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? "
				+ "and PRODUCTLISTPERCUSTOMER.CUSTOMCODE like ? and" + ACTIVE_ON + "order by PRODUCTLISTPERCUSTOMER.CUSTOMCODE", customerID, shortCode + "%",
				today(), today());
		if (plpcs != null)
			for (ProductListPerCustomer plpc : plpcs)
				list.add(toDTO(plpc));
		return list;
	}

	/**
	 * Product, size and finishing method must be set, as readDataIntoObject always sets them.
	 */
	private static DTOSelectProductSizeFinMethod toDTO(ProductListPerCustomer plpc) {
		DTOSelectProductSizeFinMethod dto = new DTOSelectProductSizeFinMethod();
		dto.setProductID(plpc.getProduct().getID());
		dto.setSizeDefinitionID(plpc.getSizeDefinition().getID());
		dto.setFinishingMethodID(plpc.getFinishingMethod().getID());
		return dto;
	}

	/** Fills the current prices of the entry on the date and returns it. */
	@Override
	public ProductListPerCustomer getAllPricesForPlpc(ProductListPerCustomer plpc, Date currentDate, int frequency) throws ServerArchipelException {
		// Without a customer object, a bare customer built from the stored ID is priced.
		Customer customer = plpc.getCustomer() != null ? plpc.getCustomer() : new Customer(plpc.getCustomerID());
		// Price and discount lists are fetched for this one entry. The all-prices lists are not
		// kept; discounts are.
		fillPrices(plpc, getAllPricelists(customer, currentDate), getAllDiscountlists(customer, currentDate), currentDate, false, frequency, true);
		return plpc;
	}

	/**
	 * @return the customer's entries (onlyActive: active today; null: all) of the allowed types of
	 *         merchandise and billing methods (null: all), whose rent unit is one of the units
	 *         (or not set)
	 */
	@Override
	public ArrayList getAllProductListPerCustomer(long customerID, long businessUnitID, long invoiceBusinessUnitID, long internalProcessingBUID, Boolean onlyActive, ArrayList allowedMerchandizeTypes, ArrayList allowedBillingMethods, String uniquePoolProducts, boolean replaceSizeStartWithRealSizes, boolean loadProcessingBU, boolean useCogAllowedOnlyPLPCExt)
			throws ServerArchipelException {
		// Entries without a rent business unit always qualify; otherwise the unit must be one of
		// the three given. Each condition appends its values to params as its text is added, which
		// keeps placeholders and values in line.
		StringBuilder sql = new StringBuilder("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER, PRODUCT where PRODUCT.PRODUCT_ID = PRODUCTLISTPERCUSTOMER.PRODUCT_ID "
				+ "and PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? and (PRODUCTLISTPERCUSTOMER.RENTBUSINESSUNIT_ID is null or PRODUCTLISTPERCUSTOMER.RENTBUSINESSUNIT_ID in (?, ?, ?))");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(customerID);
		params.add(businessUnitID);
		params.add(invoiceBusinessUnitID);
		params.add(internalProcessingBUID);
		// onlyActive null or false adds no date condition.
		if (onlyActive != null && onlyActive.booleanValue()) {
			sql.append(" and").append(ACTIVE_ON);
			params.add(today());
			params.add(today());
		}
		if (allowedMerchandizeTypes != null && !allowedMerchandizeTypes.isEmpty()) {
			// One placeholder per allowed value. A null or empty list adds no filter rather than
			// excluding everything.
			sql.append(" and PRODUCT.TYPEOFMERCHANDISE in (").append(getParams(allowedMerchandizeTypes.size())).append(")");
			params.addAll(allowedMerchandizeTypes);
		}
		if (allowedBillingMethods != null && !allowedBillingMethods.isEmpty()) {
			sql.append(" and PRODUCTLISTPERCUSTOMER.BILLINGMETHOD in (").append(getParams(allowedBillingMethods.size())).append(")");
			params.addAll(allowedBillingMethods);
		}
		sql.append(" order by PRODUCT.CODE");
		return queryPLPCs(sql.toString(), params.toArray());
	}

	/** @return the products (Product with code) of the customer's entries (active today when onlyActive), optionally budget relevant only */
	@Override
	public ArrayList getAllProductsPerCustomer(long customerID, long languageID, boolean onlyActive, boolean budgetRelevant) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select distinct PRODUCT.PRODUCT_ID, PRODUCT.CODE, "
					+ getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", "?") + " from PRODUCT, PRODUCTLISTPERCUSTOMER "
					+ "where PRODUCT.PRODUCT_ID = PRODUCTLISTPERCUSTOMER.PRODUCT_ID and PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? "
					+ "and (? = 'N' or (" + ACTIVE_ON + ")) and (? = 'N' or PRODUCTLISTPERCUSTOMER.BUDGETRELEVANT = 'Y') order by PRODUCT.CODE");
			// Bind order follows the placeholders: the language for the description subselect, the
			// customer, the onlyActive switch with today twice, then the budget switch. 'N' for a
			// switch turns its condition off.
			bind(stmt, new Object[] { languageID, customerID, yn(onlyActive), today(), today(), yn(budgetRelevant) });
			rs = stmt.executeQuery();
			ArrayList<Product> list = new ArrayList<Product>();
			while (rs.next()) {
				Product product = new Product(rs.getLong(1));
				product.setCode(rs.getString(2));
				product.setDescription(rs.getString(3));
				list.add(product);
			}
			return list;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/**
	 * @return the products of the product lists of the customers in the customer's transparency overview
	 *         (PDDeliveryPoint.joinOverviewCustomers), once per customer, by their description in the session's language and customer number
	 */
	@Override
	public ArrayList<ProductListPerCustomer> getProductOverview(long customerNumber, int custType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductListPerCustomer> list = new ArrayList<ProductListPerCustomer>();
		try {
			// Reads product ID, code, active flag and description, then the customer ID and the
			// overview customer columns from column 6 on.
			stmt = Transaction.getConnection().prepareStatement("select distinct P.PRODUCT_ID, P.CODE, P.ACTIVE, " + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT")
					+ " PRODUCTDESCRIPTION, C1.CUSTOMER_ID, " + PDDeliveryPoint.OVERVIEW_CUSTOMER_FIELDS + " from PRODUCTLISTPERCUSTOMER PL join PRODUCT P on P.PRODUCT_ID = PL.PRODUCT_ID "
					+ "join CUSTOMER C1 on C1.CUSTOMER_ID = PL.CUSTOMER_ID" + PDDeliveryPoint.joinOverviewCustomers(custType) + " order by PRODUCTDESCRIPTION, C1.CUSTOMERNUMBER");
			// The session's current language is bound first and the customer number second.
			bind(stmt, new Object[] { getSession().getCurrentLanguage().getID(), customerNumber });
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductListPerCustomer plpc = new ProductListPerCustomer();
				plpc.setProduct(new Product(rs.getLong(1)));
				plpc.getProduct().setCode(rs.getString(2));
				// A product counts as active unless its flag is 'N', so NULL counts as active.
				plpc.getProduct().setActive(!"N".equals(rs.getString(3)));
				plpc.getProduct().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(4));
				// One entry object per product and customer row; only product, customer and the
				// overview fields are set, none of the entry's own columns.
				plpc.setCustomer(new Customer(rs.getLong(5)));
				PDDeliveryPoint.readOverviewCustomer(rs, 6, plpc.getCustomer());
				list.add(plpc);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// If the handler returns after an error, the rows read so far come back.
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	/** @return the customer's entries of the product (size / finishing method -1: any) active on or after the start date */
	@Override
	public ArrayList getCollectionForProductConversion(long custID, long sourceProductID, long sizeID, long fmID, Date startDate) throws ServerArchipelException {
		// Entries not ended by the start date, so both current and future ones, ordered by start
		// date; -1 for size or finishing method matches any.
		return queryPLPCs("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER where " + PSF
				+ "and (PRODUCTLISTPERCUSTOMER.DATEINACTIVE is null or PRODUCTLISTPERCUSTOMER.DATEINACTIVE > ?) order by PRODUCTLISTPERCUSTOMER.DATEACTIVE",
				cat(psf(custID, sourceProductID, sizeID, fmID), startDate));
	}

	/**
	 * @return the customer's entries active on the date with soil count (SOILCOUNTMETHOD > 0) that
	 *         the distribution point has (PRODUCTLISTPERDISTRIBPOINT); alsoLoanProd also takes the
	 *         loan products (billing method 4); a washing process (> 0) restricts to it
	 */
	@Override
	public ArrayList getCollectionForSoilCount(long dipID, long customerID, Date date, long soilCountID, boolean alsoLoanProd, long processBusinessUnitID, boolean calledFromCleanroomBatch, long washingProcessID)
			throws ServerArchipelException {
		// Keeps entries with a soil count method above 0 (NULL as 0) that the distribution point
		// lists with the same product, size and finishing method. alsoLoanProd binds 'Y', which
		// lifts the billing method 4 exclusion; a washing process of 0 or less keeps all.
		return queryPLPCs("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? and" + ACTIVE_ON
				+ "and nvl(PRODUCTLISTPERCUSTOMER.SOILCOUNTMETHOD, 0) > 0 and (? = 'Y' or nvl(PRODUCTLISTPERCUSTOMER.BILLINGMETHOD, 0) <> 4) "
				+ "and (? <= 0 or PRODUCTLISTPERCUSTOMER.WASHINGPROCESS_ID = ?) and exists (select 1 from PRODUCTLISTPERDISTRIBPOINT PLDP "
				+ "where PLDP.DISTRIBUTIONPOINT_ID = ? and PLDP.PRODUCT_ID = PRODUCTLISTPERCUSTOMER.PRODUCT_ID "
				+ "and PLDP.SIZEDEFINITION_ID = PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID and PLDP.FINISHINGMETHOD_ID = PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID) "
				+ "order by PRODUCTLISTPERCUSTOMER.PRODUCT_ID", customerID, date, date, yn(alsoLoanProd), washingProcessID, washingProcessID, dipID);
	}

	@Override
	public ArrayList getCollectionForSoilCountInternalCalc(long dipID, long customerID, Date date, SoilCount soilCount, boolean alsoLoanProd, boolean calledFromCleanroomBatch, long washingProcessID)
			throws ServerArchipelException {
		// A null soil count becomes -1; the process business unit is passed as -1.
		return getCollectionForSoilCount(dipID, customerID, date, soilCount == null ? -1 : soilCount.getID(), alsoLoanProd, -1, calledFromCleanroomBatch,
				washingProcessID);
	}

	/** @return the code of the contract the entry belongs to (CONTRACTPRODUCTPLPC), null when none */
	@Override
	public String getContractCodeForPLPC(long plpcID) throws ServerArchipelException {
		// With several contracts the first row returned wins.
		return (String) queryValue("select CONTRACT.CODE from CONTRACTPRODUCTPLPC CPP, CONTRACTPRODUCT CP, CONTRACT where CPP.PRODUCTLISTPERCUSTOMER_ID = ? "
				+ "and CPP.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID and CP.CONTRACT_ID = CONTRACT.CONTRACT_ID", plpcID);
	}

	/** @return custom code and custom description of the customer's entry active on the date, null when none */
	@Override
	public ArrayList<String> getCustomDescriptions(Date date, long productID, long sizeID, long finishingMethodID, long customerID) throws ServerArchipelException {
		// A null date makes find take the newest entry whatever its period; there is no size star
		// fallback.
		ProductListPerCustomer plpc = find(date, customerID, productID, sizeID, finishingMethodID, -1, false, false, false, false, false);
		if (plpc == null)
			return null;
		ArrayList<String> info = new ArrayList<String>(2);
		info.add(plpc.getCustomCode());
		info.add(plpc.getCustomDescription());
		return info;
	}

	@Override
	public int getDelayedEvenExchangeFromPLCP(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// 0 when no entry is active today, size star included.
		ProductListPerCustomer plpc = find(today(), customerID, productID, sizeDefinitionID, finishingMethodID, -1, false, true, false, false, false);
		return plpc == null ? 0 : plpc.getDelayedEvenExchange();
	}

	/**
	 * @return the date until which full rent is charged for an item issued now: today plus the
	 *         days it was in circulation in its previous issue, not past the entry's end
	 */
	@Override
	public Date getEndDateFullRent(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int daysInCircPrevIssue)
			throws ServerArchipelException {
		ProductListPerCustomer plpc = find(today(), customerID, productID, sizeDefinitionID, finishingMethodID, -1, false, true, false, false, false);
		if (plpc == null)
			return null;
		// The long factor keeps the product in long arithmetic; in int, 25 days (2,160,000,000 ms)
		// would already overflow. Example: 10 days gives now plus 864,000,000 ms; if the entry
		// ends in 5 days, that end date is returned instead.
		Date end = new Date(System.currentTimeMillis() + daysInCircPrevIssue * 86400000L);
		return plpc.getDateInactive() != null && plpc.getDateInactive().before(end) ? plpc.getDateInactive() : end;
	}

	/** @return the ID of the customer's standard entry (client filter standard) for the product, -1 when none */
	@Override
	public long getExistingStandardProduct(long customerID, long productID) throws ServerArchipelException {
		// Periods are ignored: any entry of the customer and product with CLIENTFILTERSTANDARD '1'
		// can be the one returned.
		return queryLong("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and CLIENTFILTERSTANDARD = '1'",
				-1, customerID, productID);
	}

	/** @return the finishing method of the customer's active entry for product and size (finishing method -1: any), -1 when none */
	@Override
	public long getFinishingMethodForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		// Today's entry with size star fallback; -1 as finishing method matches any.
		ProductListPerCustomer plpc = find(today(), customerID, productID, sizeID, finishingMethodID, -1, false, true, false, false, false);
		return plpc == null ? -1 : plpc.getFinishingMethod().getID();
	}

	/** @return the first (oldest) entry of the customer active on the date (today without one) for product, size and finishing method */
	@Override
	public ProductListPerCustomer getFirstActiveProductListPerCustomer(long custID, long pID, int billingMethod, long sID, long fID, Date routeDate)
			throws ServerArchipelException {
		// Ascending start date, so the oldest of the entries active on the date comes back; a
		// billing method of 0 or less matches any.
		Date date = nvl(routeDate);
		return queryPLPC("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER where " + PSF + "and (? <= 0 or PRODUCTLISTPERCUSTOMER.BILLINGMETHOD = ?) and"
				+ ACTIVE_ON + "order by PRODUCTLISTPERCUSTOMER.DATEACTIVE", cat(psf(custID, pID, sID, fID), billingMethod, billingMethod, date, date));
	}

	/** @return the first finishing method (by code) of the customer's entries for the product active on the date (with the billing method when > 0), -1 when none */
	@Override
	public long getFirstFinishingMethodForProduct(long customerID, long productID, Date date, int billingMethod, boolean useDate) throws ServerArchipelException {
		Date d = nvl(date);
		// Ordered by finishing method code, so the lowest code wins. useDate false binds 'N' and
		// turns the date condition off.
		return queryLong("select PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID from PRODUCTLISTPERCUSTOMER, FINISHINGMETHOD "
				+ "where FINISHINGMETHOD.FINISHINGMETHOD_ID = PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID and PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? "
				+ "and PRODUCTLISTPERCUSTOMER.PRODUCT_ID = ? and (? <= 0 or PRODUCTLISTPERCUSTOMER.BILLINGMETHOD = ?) and (? = 'N' or (" + ACTIVE_ON + ")) "
				+ "order by FINISHINGMETHOD.CODE", -1, customerID, productID, billingMethod, billingMethod, yn(useDate), d, d);
	}

	/** @return the sum of the fixed rent quantities of the entry's standard delivery lines (active on the date when checkAlsoForDate) */
	@Override
	public int getFixedRentQuantity(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, boolean checkAlsoForDate)
			throws ServerArchipelException {
		Date d = nvl(date);
		// The sum covers every entry PSF matches, so -1 for size or finishing method adds them all
		// up. checkAlsoForDate keeps only standard delivery lines active on the date (today when
		// null). No lines give 0 through queryLong's default.
		return (int) queryLong("select sum(SDL.FIXEDRENTQUANTITY) from STANDARDDELIVERYLINE SDL, PRODUCTLISTPERCUSTOMER "
				+ "where SDL.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID and " + PSF
				+ "and (? = 'N' or (SDL.DATEACTIVE <= ? and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?)))", 0,
				cat(psf(customerID, productID, sizeDefinitionID, finishingMethodID), yn(checkAlsoForDate), d, d));
	}

	/** @return the delivery scheme with the highest frequency of the standard delivery lines of the distribution point for the entry, -1 when none */
	@Override
	public long getHighestFreqDeliverySchemeIdFromSdl(long customerID, long dipID, Date dvDate, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		// Bind order: the distribution point, then the PSF values, then the date twice for the
		// line period. Highest DS.FREQUENCY first, so queryLong returns that scheme.
		return queryLong("select DS.DELIVERYSCHEME_ID from STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD, DELIVERYSCHEME DS, PRODUCTLISTPERCUSTOMER "
				+ "where SDL.STANDARDDELIVERY_ID = SD.STANDARDDELIVERY_ID and SD.DISTRIBUTIONPOINT_ID = ? and SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID "
				+ "and SDL.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID and " + PSF
				+ "and SDL.DATEACTIVE <= ? and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?) order by DS.FREQUENCY desc", -1,
				cat(cat(new Object[] { dipID }, psf(customerID, productID, sizeDefinitionID, finishingMethodID)), dvDate, dvDate));
	}

	/** @return the ID of the customer's entry that ended most recently on or before the date, -1 when none */
	@Override
	public long getMostRecentInactivePLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date countDate)
			throws ServerArchipelException {
		// Only ended entries count, since a NULL DATEINACTIVE never satisfies '<='. An entry
		// ending exactly on the date counts; the latest end comes first.
		return queryLong("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where " + PSF + "and PRODUCTLISTPERCUSTOMER.DATEINACTIVE <= ? "
				+ "order by PRODUCTLISTPERCUSTOMER.DATEINACTIVE desc", -1, cat(psf(customerID, productID, sizeDefinitionID, finishingMethodID), countDate));
	}

	/** @return the customer's entry that was active on the date, also when it has ended since (the newest one) */
	@Override
	public ProductListPerCustomer getOldProductListPerCustomer(Date deliveryDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		// The newest entry that started on or before the date, without any test on its end.
		return queryPLPC("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER where " + PSF + "and PRODUCTLISTPERCUSTOMER.DATEACTIVE <= ? "
				+ "order by PRODUCTLISTPERCUSTOMER.DATEACTIVE desc", cat(psf(customerID, productID, sizeDefinitionID, finishingMethodID), deliveryDate));
	}

	@Override
	public int getPLPCBillingMethod(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate) throws ServerArchipelException {
		// Falls back on the size star by default.
		return getPLPCBillingMethod(customerID, productID, sizeDefinitionID, finishingMethodID, deliveryDate, true);
	}

	/** @return the billing method of the customer's entry active on the date (size star too when useSizeStar), -1 when none */
	@Override
	public int getPLPCBillingMethod(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date invoiceDate, boolean useSizeStar)
			throws ServerArchipelException {
		// A null date means today.
		ProductListPerCustomer plpc = find(nvl(invoiceDate), customerID, productID, sizeDefinitionID, finishingMethodID, -1, false, useSizeStar, false, false,
				false);
		return plpc == null ? -1 : plpc.getBillingMethod();
	}

	@Override
	public boolean getPLPCCustomerRelated(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		ProductListPerCustomer plpc = find(today(), customerID, productID, sizeDefinitionID, finishingMethodID, -1, false, true, false, false, false);
		return plpc != null && plpc.isCustomerRelated();
	}

	/**
	 * @return the delivery history (DeliveryHistory) of the customer's entries: the criteria's
	 *         customerId selects the customer, onlyActive the lines active today, newest first
	 */
	@Override
	public ArrayList getPLPCDeliveryHistory(SelectionCriteria sc) throws ServerArchipelException {
		// customerId and onlyActive are removed from the criteria before getSQLWhere runs, so they
		// become the fixed conditions below instead of column conditions. No customerId gives -1,
		// which matches every customer.
		SelectionCriteria.ConditionObject co = sc.getAndRemoveCondition("customerId");
		long customerID = co == null ? -1 : ((Number) co.value).longValue();
		co = sc.getAndRemoveCondition("onlyActive");
		boolean onlyActive = co != null && ((Boolean) co.value).booleanValue();
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> ids = new ArrayList<Long>();
		ArrayList<String[]> codes = new ArrayList<String[]>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select DELIVERYHISTORY.DELIVERYHISTORY_ID" + DELIVERY_HISTORY_CODES
					+ " from DELIVERYHISTORY, PRODUCTLISTPERCUSTOMER "
					+ "where DELIVERYHISTORY.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID and (? = -1 or PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ?) "
					+ "and (? = 'N' or (DELIVERYHISTORY.DATEACTIVE <= ? and (DELIVERYHISTORY.DATEINACTIVE is null or DELIVERYHISTORY.DATEINACTIVE > ?))) "
					+ (sqlWhere != null ? "and " + sqlWhere : "") + " order by DELIVERYHISTORY.DELIVERYDATE desc");
			// Five fixed values take placeholders 1 to 5, so the criteria bind from 6.
			bind(stmt, new Object[] { customerID, customerID, yn(onlyActive), today(), today() });
			if (sqlWhere != null)
				doBindVariables(6, stmt, sc);
			rs = stmt.executeQuery();
			// IDs and the seven name and code columns are collected first; each history is loaded
			// only after this statement is closed.
			while (rs.next()) {
				ids.add(rs.getLong(1));
				String[] row = new String[7];
				for (int i = 0; i < row.length; i++)
					row[i] = rs.getString(i + 2);
				codes.add(row);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
		ArrayList<DeliveryHistory> list = new ArrayList<DeliveryHistory>();
		IPDDeliveryHistory pdDeliveryHistory = getPD(IPDDeliveryHistory.class);
		// Each history is loaded in full by its delegate, then its link objects get the name and
		// codes read above, in the order of DELIVERY_HISTORY_CODES.
		for (int i = 0; i < ids.size(); i++) {
			DeliveryHistory dh = new DeliveryHistory();
			dh.setID(ids.get(i));
			pdDeliveryHistory.loadInfo(dh);
			String[] row = codes.get(i);
			dh.getCustomerLink().setName(row[0]);
			dh.getProductLink().setCode(row[1]);
			dh.getSizeDefinitionLink().setCode(row[2]);
			dh.getFinishingMethod().setCode(row[3]);
			dh.getProcessBusinessUnit().setCode(row[4]);
			dh.getInvoiceBusinessUnit().setCode(row[5]);
			dh.getCurrency().setCode(row[6]);
			list.add(dh);
		}
		return list;
	}

	/** after the ID, what the delivery history grid shows by name: customer, product, size, finishing method, process and invoice business unit, currency */
	private static final String DELIVERY_HISTORY_CODES = ",(select C.NAME from CUSTOMER_LINK C where C.CUSTOMER_LINK_ID = DELIVERYHISTORY.CUSTOMER_LINK_ID)"
			+ ",(select P.CODE from PRODUCT_LINK P where P.PRODUCT_LINK_ID = DELIVERYHISTORY.PRODUCT_LINK_ID)"
			+ ",(select S.CODE from SIZEDEFINITION_LINK S where S.SIZEDEFINITION_LINK_ID = DELIVERYHISTORY.SIZEDEFINITION_LINK_ID)"
			+ ",(select F.CODE from FINISHINGMETHOD F where F.FINISHINGMETHOD_ID = DELIVERYHISTORY.FINISHINGMETHOD_ID)"
			+ ",(select B.CODE from BUSINESSUNIT B where B.BUSINESSUNIT_ID = DELIVERYHISTORY.PROCESSBUSINESSUNIT_ID)"
			+ ",(select B.CODE from BUSINESSUNIT B where B.BUSINESSUNIT_ID = DELIVERYHISTORY.INVOICEBUSINESSUNIT_ID)"
			+ ",(select CU.CODE from CURRENCY CU where CU.CURRENCY_ID = DELIVERYHISTORY.CURRENCY_ID)";

	/** @return the custom description (else the product code) of the customer's active entry for product and size codes, null when none */
	@Override
	public String getPLPCDescriptionForInitialUpload(long customerID, String productCode, String sizeCode) throws ServerArchipelException {
		// Without a custom description the product code is returned; with several active entries
		// for the codes the first row wins.
		return (String) queryValue("select nvl(PRODUCTLISTPERCUSTOMER.CUSTOMDESCRIPTION, PRODUCT.CODE) from PRODUCTLISTPERCUSTOMER, PRODUCT, SIZEDEFINITION "
				+ "where PRODUCT.PRODUCT_ID = PRODUCTLISTPERCUSTOMER.PRODUCT_ID and SIZEDEFINITION.SIZEDEFINITION_ID = PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID "
				+ "and PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? and PRODUCT.CODE = ? and SIZEDEFINITION.CODE = ? and" + ACTIVE_ON, customerID, productCode,
				sizeCode, today(), today());
	}

	@Override
	public long getPLPCFinishingMethod(long customerID, long productID, long sizeID) throws ServerArchipelException {
		// Any finishing method, size star included.
		return getFinishingMethodForProductSizeFM(customerID, productID, sizeID, -1);
	}

	/** @return the finishing method of the customer's entry on the date (milliseconds), the given one when found, else the first one, -1 when none */
	@Override
	public long getPLPCFinishingMethodForUISI(long custID, long productID, long sizeID, long finishingMethodID, long date) throws ServerArchipelException {
		// Tries the given finishing method first; if nothing is found and a real one was given,
		// retries with any finishing method, which takes the newest active entry of the product
		// and size.
		ProductListPerCustomer plpc = find(new Date(date), custID, productID, sizeID, finishingMethodID, -1, false, true, false, false, false);
		if (plpc == null && finishingMethodID > 0)
			plpc = find(new Date(date), custID, productID, sizeID, -1, -1, false, true, false, false, false);
		return plpc == null ? -1 : plpc.getFinishingMethod().getID();
	}

	/** @return the IDs (Long) of the customer's active, uniquely coded entries for the garment dispenser upload */
	@Override
	public ArrayList getPLPCForGDABSStandardInitialUpload(long customerID) throws ServerArchipelException {
		// IDs in ascending order; toLongs turns each into a Long.
		return toLongs(queryColumn("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and CODEUNIQUELY = 'Y' "
				+ "and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?) order by PRODUCTLISTPERCUSTOMER_ID", customerID, today(), today()));
	}

	/** @return the products (Product with code and description) of the customer's active, uniquely coded entries */
	@Override
	public ArrayList getPLPCForInitialUpload(long customerID, long plantLanguageID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select distinct PRODUCT.PRODUCT_ID, PRODUCT.CODE, "
					+ getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", "?") + " from PRODUCT, PRODUCTLISTPERCUSTOMER "
					+ "where PRODUCT.PRODUCT_ID = PRODUCTLISTPERCUSTOMER.PRODUCT_ID and PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? "
					+ "and PRODUCTLISTPERCUSTOMER.CODEUNIQUELY = 'Y' and" + ACTIVE_ON + "order by PRODUCT.CODE");
			// Bind order: the plant language for the description subselect, then the customer and
			// today twice.
			bind(stmt, new Object[] { plantLanguageID, customerID, today(), today() });
			rs = stmt.executeQuery();
			ArrayList<Product> list = new ArrayList<Product>();
			while (rs.next()) {
				Product product = new Product(rs.getLong(1));
				product.setCode(rs.getString(2));
				product.setDescription(rs.getString(3));
				list.add(product);
			}
			return list;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList getPLPCForLossChargesToInvoice(Customer customer, Date invoiceDate, long plantLanguageID) throws ServerArchipelException {
		// No activity filter.
		return getPLPCForLossChargesToInvoice(customer, invoiceDate, plantLanguageID, null);
	}

	/**
	 * @return the customer's entries active on the date whose items can be charged for loss: uniquely coded rented garments (of the
	 *         activities, when given)
	 */
	@Override
	public ArrayList getPLPCForLossChargesToInvoice(Customer customer, Date endDate, long plantLanguageID, ArrayList<CustomerActivities> custActivities)
			throws ServerArchipelException {
		// The list starts with the customer and the end date twice, and
		// SQLinesToInvoice.activityFilter receives the same list. Java evaluates arguments left to
		// right, so params.toArray() runs only after the filter text is built.
		ArrayList<Object> params = new ArrayList<Object>(java.util.Arrays.asList(customer.getID(), endDate, endDate));
		return loadForInvoice(queryPLPCs("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? "
				+ "and PRODUCTLISTPERCUSTOMER.CODEUNIQUELY = 'Y' and" + ACTIVE_ON + SQLinesToInvoice.activityFilter("PRODUCTLISTPERCUSTOMER.PRODUCT_ID",
						custActivities, params) + " order by PRODUCTLISTPERCUSTOMER.PRODUCT_ID", params.toArray()));
	}

	/** the invoice runs take the entries with their product, size and finishing method (codes, price factor), each loaded once */
	private ArrayList<ProductListPerCustomer> loadForInvoice(ArrayList<ProductListPerCustomer> plpcs) throws ServerArchipelException {
		// Loads each distinct product, size and finishing method once with genericLoadInfo, and
		// points every entry at the shared loaded object. A null list comes back as null.
		HashMap<String, PersistentObject> loaded = new HashMap<String, PersistentObject>();
		for (ProductListPerCustomer plpc : plpcs == null ? new ArrayList<ProductListPerCustomer>() : plpcs) {
			plpc.setProduct(loadOnce(loaded, plpc.getProduct()));
			plpc.setSizeDefinition(loadOnce(loaded, plpc.getSizeDefinition()));
			plpc.setFinishingMethod(loadOnce(loaded, plpc.getFinishingMethod()));
		}
		return plpcs;
	}

	@SuppressWarnings("unchecked")
	private <T extends PersistentObject> T loadOnce(HashMap<String, PersistentObject> loaded, T po) throws ServerArchipelException {
		// Missing objects and IDs of 0 or less are returned unloaded.
		if (po == null || po.getID() <= 0)
			return po;
		// The key joins class name and ID, e.g. a Product with ID 42 becomes its class name
		// followed by 42, so objects of different classes with the same ID stay apart.
		String key = po.getClass().getName() + po.getID();
		if (!loaded.containsKey(key)) {
			genericLoadInfo(po);
			loaded.put(key, po);
		}
		return (T) loaded.get(key);
	}

	/** @return the entry of the item's customer for product, size and finishing method active today */
	@Override
	public ProductListPerCustomer getPLPCForNonPoolItem(long uisiID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		// The customer comes from the item's distribution point's department; no such customer
		// gives null.
		long customerID = queryLong("select DEP.CUSTOMER_ID from UNIQUEITEM UI, DISTRIBUTIONPOINT DP, DEPARTMENT DEP where UI.UNIQUEITEM_ID = ? "
				+ "and UI.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID and DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID", -1, uisiID);
		return customerID <= 0 ? null : find(today(), customerID, productID, sizeID, finishingMethodID, -1, false, true, false, false, false);
	}

	@Override
	public ProductListPerCustomer getPLPCForPNGeneration(Date deliveryDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		// Size star fallback, with the delivery days loaded.
		return find(deliveryDate, customerID, productID, sizeDefinitionID, finishingMethodID, -1, false, true, false, false, true);
	}

	@Override
	public ProductListPerCustomer getPLPCForSpecialScanProduct(long customerID, long productID) throws ServerArchipelException {
		// Any size and finishing method: the newest entry of the product active today.
		return find(today(), customerID, productID, -1, -1, -1, false, false, false, false, false);
	}

	/** @return the entry when it is active on the date, else null */
	@Override
	public ProductListPerCustomer getPLPCIfActive(long plpcID, Date startDate) throws ServerArchipelException {
		// null when the entry does not exist or is not active on the date.
		return queryPLPC("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ? and" + ACTIVE_ON, plpcID, startDate, startDate);
	}

	@Override
	public int getPLPCSelfPayment(long customerId, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		ProductListPerCustomer plpc = find(today(), customerId, productID, sizeDefinitionID, finishingMethodID, -1, false, true, false, false, false);
		// 0 when no entry is found.
		return plpc == null ? 0 : plpc.getSelfPayment();
	}

	/** @return the sizes (SizeDefinition with code) of the customer's active entries for the product */
	@Override
	public ArrayList getPLPCSizesForInitialUpload(long customerID, long productID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Distinct sizes of the entries active today, ordered by size code.
			stmt = Transaction.getConnection().prepareStatement("select distinct SIZEDEFINITION.SIZEDEFINITION_ID, SIZEDEFINITION.CODE "
					+ "from SIZEDEFINITION, PRODUCTLISTPERCUSTOMER where SIZEDEFINITION.SIZEDEFINITION_ID = PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID "
					+ "and PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? and PRODUCTLISTPERCUSTOMER.PRODUCT_ID = ? and" + ACTIVE_ON + "order by SIZEDEFINITION.CODE");
			bind(stmt, new Object[] { customerID, productID, today(), today() });
			rs = stmt.executeQuery();
			ArrayList<SizeDefinition> list = new ArrayList<SizeDefinition>();
			while (rs.next()) {
				SizeDefinition size = new SizeDefinition(rs.getLong(1));
				size.setCode(rs.getString(2));
				list.add(size);
			}
			return list;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList getPLPCToInvoice(Customer customer, Date invoiceDate, long plantLanguageID) throws ServerArchipelException {
		// Start, end and invoice end date are all the invoice date; any business unit.
		return getPLPCToInvoice(customer, invoiceDate, invoiceDate, plantLanguageID, -1, false, null, invoiceDate, false);
	}

	@Override
	public ArrayList getPLPCToInvoice(Customer customer, Date startDate, Date endDate, long plantLanguageID, long invoiceBuId) throws ServerArchipelException {
		return getPLPCToInvoice(customer, startDate, endDate, plantLanguageID, invoiceBuId, false, null, endDate, false);
	}

	@Override
	public ArrayList getPLPCToInvoice(Customer customer, Date startDate, Date endDate, long plantLanguageID, long invoiceBuId, boolean withCorrections)
			throws ServerArchipelException {
		return getPLPCToInvoice(customer, startDate, endDate, plantLanguageID, invoiceBuId, withCorrections, null, endDate, false);
	}

	@Override
	public ArrayList getPLPCToInvoice(Customer customer, Date startDate, Date endDate, long plantLanguageID, long invoiceBuId, boolean withCorrections, boolean corectionsOnly)
			throws ServerArchipelException {
		return getPLPCToInvoice(customer, startDate, endDate, plantLanguageID, invoiceBuId, withCorrections, null, endDate, corectionsOnly);
	}

	/**
	 * @return the customer's entries active at some time in the period (start to end date), whose
	 *         rent business unit is the invoice unit (-1: any; not set counts as any), of the
	 *         activities when given
	 */
	@Override
	public ArrayList getPLPCToInvoice(Customer customer, Date startDate, Date endDate, long plantLanguageID, long invoiceBuId, boolean withCorrections, ArrayList<CustomerActivities> custActivities, Date invoiceEndDate, boolean corectionsOnly)
			throws ServerArchipelException {
		// Overlap test: the entry started by the end date and has not ended by the start date.
		// Example for 1 to 31 January: an entry from 1 December ending 15 January counts; one
		// ending 1 January does not, as its end is not after the start.
		ArrayList<Object> params = new ArrayList<Object>(java.util.Arrays.asList(customer.getID(), endDate, startDate, invoiceBuId, invoiceBuId));
		// As in getPLPCForLossChargesToInvoice, activityFilter receives params before toArray
		// runs, and the result passes through loadForInvoice.
		return loadForInvoice(queryPLPCs("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? "
				+ "and PRODUCTLISTPERCUSTOMER.DATEACTIVE <= ? and (PRODUCTLISTPERCUSTOMER.DATEINACTIVE is null or PRODUCTLISTPERCUSTOMER.DATEINACTIVE > ?) "
				+ "and (? <= 0 or PRODUCTLISTPERCUSTOMER.RENTBUSINESSUNIT_ID is null or PRODUCTLISTPERCUSTOMER.RENTBUSINESSUNIT_ID = ?)"
				+ SQLinesToInvoice.activityFilter("PRODUCTLISTPERCUSTOMER.PRODUCT_ID", custActivities, params)
				+ " order by PRODUCTLISTPERCUSTOMER.PRODUCT_ID, PRODUCTLISTPERCUSTOMER.DATEACTIVE", params.toArray()));
	}

	@Override
	public ProductListPerCustomer getPLPCWithFirstFinishingMethod(long customerID, long productID, long sizeDefinitionID) throws ServerArchipelException {
		// Takes the first finishing method by code among today's entries, then the entry for it
		// and the size; no finishing method gives null.
		long fmID = getFirstFinishingMethodForProduct(customerID, productID, today(), -1, true);
		return fmID <= 0 ? null : find(today(), customerID, productID, sizeDefinitionID, fmID, -1, false, true, false, false, false);
	}

	/** @return product, size and finishing method of the customer's active entry whose custom code is the short code, null when none */
	@Override
	public DTOSelectProductSizeFinMethod getPSFMForExactMatchingShortCode(long customerID, String shortCode) throws ServerArchipelException {
		// Exact custom code; with several active entries the first row wins.
		ProductListPerCustomer plpc = queryPLPC("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? "
				+ "and PRODUCTLISTPERCUSTOMER.CUSTOMCODE = ? and" + ACTIVE_ON, customerID, shortCode, today(), today());
		return plpc == null ? null : toDTO(plpc);
	}

	/**
	 * @return the standard delivery lines still to deliver: the entries of the customer active on
	 *         the delivery date with an active standard delivery line of the distribution point
	 *         and no packing note line for a delivery between the delivery and the next visit date
	 */
	@Override
	public ArrayList getPendingDeliveries(SelectionCriteria sc, long distributionPoint_id, long customer_id, Date deliveryDate, Date customerNextVisitDate)
			throws ServerArchipelException {
		// Bind order: customer, delivery date twice, then distribution point and delivery date
		// twice for the line period, then distribution point, delivery date and next visit date
		// for the notes. A note delivered from the delivery date up to before the next visit date
		// for the same product, any size, removes the entry. Without a next visit date the window
		// ends today.
		return queryPLPCs("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? and" + ACTIVE_ON
				+ "and exists (select 1 from STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD where SDL.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID "
				+ "and SDL.STANDARDDELIVERY_ID = SD.STANDARDDELIVERY_ID and SD.DISTRIBUTIONPOINT_ID = ? and SDL.DATEACTIVE <= ? "
				+ "and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?)) and not exists (select 1 from PACKINGNOTE PN, PACKINGNOTELINE PNL "
				+ "where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PN.DISTRIBUTIONPOINT_ID = ? and PNL.PRODUCT_ID = PRODUCTLISTPERCUSTOMER.PRODUCT_ID "
				+ "and PN.DELIVERYDATE >= ? and PN.DELIVERYDATE < ?) order by PRODUCTLISTPERCUSTOMER.PRODUCT_ID", customer_id, deliveryDate, deliveryDate,
				distributionPoint_id, deliveryDate, deliveryDate, distributionPoint_id, deliveryDate, nvl(customerNextVisitDate));
	}

	/** @return the entry of the customer (link) linked to the contract product and active on the date, null when none */
	@Override
	public ProductListPerCustomer getPlpcForContractProduct(long contractProductID, long customerLinkID, Date date) throws ServerArchipelException {
		// The customer link ID is compared with the entry's CUSTOMER_ID; a null date means today.
		return queryPLPC("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER, CONTRACTPRODUCTPLPC CPP "
				+ "where CPP.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID and CPP.CONTRACTPRODUCT_ID = ? "
				+ "and PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? and" + ACTIVE_ON, contractProductID, customerLinkID, nvl(date), nvl(date));
	}

	/**
	 * @return the COG price (index 0) and the customer's wash price (index 1) of the entry on the
	 *         date, -1 for a missing price (as Double)
	 */
	@Override
	public ArrayList getPrices(long plpcID, long productID, long sizeDefinitionID, long finishingMethodID, Date today) throws ServerArchipelException {
		ArrayList<Double> prices = new ArrayList<Double>(2);
		ProductListPerCustomer plpc = new ProductListPerCustomer(plpcID);
		// Loads the entry, then replaces product, size and finishing method with the given IDs so
		// the prices are found for them. Price type 100 gives the COG price and type 1 the wash
		// price; a missing price becomes -1.
		load(plpc);
		plpc.setProduct(new Product(productID));
		plpc.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
		plpc.setFinishingMethod(new FinishingMethod(finishingMethodID));
		IPricesPDHelper pdPrices = getPrices();
		GenericPrice cog = pdPrices.findPrice(100, plpc, today);
		GenericPrice wash = pdPrices.findPrice(1, plpc, today);
		prices.add(cog == null ? -1d : cog.getPrice());
		prices.add(wash == null ? -1d : wash.getPrice());
		return prices;
	}

	/**
	 * @return the sizes (SizeDefinition with code) of the product's contract products of the
	 *         customer's contracts (CONTRACT.CUSTOMER_LINK_ID), of the finishing method when > 0
	 */
	@Override
	public ArrayList getProdContractSizesInPriceListPerCustomer(long customerID, long productID, long filterCustomerID, long filterFinMethodID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Sizes of contract products on contracts of either customer link ID; a finishing
			// method of 0 or less keeps all.
			stmt = Transaction.getConnection().prepareStatement("select distinct SIZEDEFINITION.SIZEDEFINITION_ID, SIZEDEFINITION.CODE from SIZEDEFINITION, "
					+ "CONTRACTPRODUCT CP, CONTRACT where CP.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID and CP.CONTRACT_ID = CONTRACT.CONTRACT_ID "
					+ "and CP.PRODUCT_ID = ? and CONTRACT.CUSTOMER_LINK_ID in (?, ?) and (? <= 0 or CP.FINISHINGMETHOD_ID = ?) order by SIZEDEFINITION.CODE");
			bind(stmt, new Object[] { productID, customerID, filterCustomerID, filterFinMethodID, filterFinMethodID });
			rs = stmt.executeQuery();
			ArrayList<SizeDefinition> list = new ArrayList<SizeDefinition>();
			while (rs.next()) {
				SizeDefinition size = new SizeDefinition(rs.getLong(1));
				size.setCode(rs.getString(2));
				list.add(size);
			}
			return list;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID) throws ServerArchipelException {
		// Unlike the other overloads, a null date means today here. The others pass null on, which
		// makes find take the newest entry whatever its period.
		return find(nvl(date), customerID, productID, -1, -1, -1, false, false, false, false, false);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		return find(date, customerID, productID, sizeDefinitionID, finishingMethodID, -1, false, false, false, false, false);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date countDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int billingMethod, boolean bLoadInfo)
			throws ServerArchipelException {
		// No size star fallback.
		return find(countDate, customerID, productID, sizeDefinitionID, finishingMethodID, billingMethod, bLoadInfo, false, false, false, false);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date referenceDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int billingMethod, boolean bLoadInfo, boolean useSizeStar)
			throws ServerArchipelException {
		return find(referenceDate, customerID, productID, sizeDefinitionID, finishingMethodID, billingMethod, bLoadInfo, useSizeStar, false, false, false);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int billingMethod, boolean bLoadInfo, boolean useSizeStar, boolean exactMatchOnStartDate, boolean checkFutureActive)
			throws ServerArchipelException {
		return find(date, customerID, productID, sizeDefinitionID, finishingMethodID, billingMethod, bLoadInfo, useSizeStar, exactMatchOnStartDate,
				checkFutureActive, false);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID, long fmID, int billingMethod, boolean bLoadInfo, boolean useSizeStar, boolean exactMatchOnStartDate, boolean checkFutureActive, boolean loadDeliveryDays)
			throws ServerArchipelException {
		return find(date, customerID, productID, sizeDefinitionID, fmID, billingMethod, bLoadInfo, useSizeStar, exactMatchOnStartDate, checkFutureActive,
				loadDeliveryDays);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, boolean bLoadInfo)
			throws ServerArchipelException {
		return find(date, customerID, productID, sizeDefinitionID, finishingMethodID, -1, bLoadInfo, false, false, false, false);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int billingMethod)
			throws ServerArchipelException {
		return find(date, customerID, productID, sizeDefinitionID, finishingMethodID, billingMethod, false, false, false, false, false);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomer(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, int billingMethod, boolean bLoadInfo, boolean useSizeStar, boolean exactMatchOnStartDate)
			throws ServerArchipelException {
		return find(date, customerID, productID, sizeDefinitionID, finishingMethodID, billingMethod, bLoadInfo, useSizeStar, exactMatchOnStartDate, false, false);
	}

	/** @return the entry active today of the customer (by customerNumber) for product and size codes, the size star entry when the size has none */
	@Override
	public ProductListPerCustomer getProductListPerCustomerForGD(long customerNumber, String productCode, String sizeCode) throws ServerArchipelException {
		// Resolves customer number, product code and size code to IDs, first row each; any unknown
		// one gives null.
		long customerID = queryLong("select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?", -1, customerNumber);
		long productID = queryLong("select PRODUCT_ID from PRODUCT where CODE = ?", -1, productCode);
		long sizeID = queryLong("select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = ?", -1, sizeCode);
		if (customerID <= 0 || productID <= 0 || sizeID <= 0)
			return null;
		// Any finishing method, with the size star backing up the size.
		return find(today(), customerID, productID, sizeID, -1, -1, false, true, false, false, false);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerForIssue(Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		// Size star fallback, no prices.
		return find(date, customerID, productID, sizeDefinitionID, finishingMethodID, -1, false, true, false, false, false);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerForResValue(Date today, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		// Loads the current prices, with size star fallback.
		return find(today, customerID, productID, sizeDefinitionID, finishingMethodID, -1, true, true, false, false, false);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerForUniqueItem(Date today, UniqueItem uniqueItem) throws ServerArchipelException {
		// Any billing method, no prices, size star fallback.
		return getProductListPerCustomerForUniqueItem(today, uniqueItem, -1, false, true);
	}

	/** @return the entry of the item's (related) customer for its product, size and finishing method */
	@Override
	public ProductListPerCustomer getProductListPerCustomerForUniqueItem(Date today, UniqueItem uniqueItem, int billingMethod, boolean bLoadInfo, boolean useSizeStar)
			throws ServerArchipelException {
		// The item's own customer wins over the related customer. Without either, or without a
		// product, the result is null; a missing size or finishing method matches any.
		Customer customer = uniqueItem.getCustomer() != null ? uniqueItem.getCustomer() : uniqueItem.getRelatedCustomer();
		if (customer == null || uniqueItem.getProduct() == null)
			return null;
		return find(today, customer.getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition() == null ? -1 : uniqueItem.getSizeDefinition().getID(),
				uniqueItem.getFinishingMethod() == null ? -1 : uniqueItem.getFinishingMethod().getID(), billingMethod, bLoadInfo, useSizeStar, false, false, false);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerForUniqueItem(Date today, UniqueItemNonPool ui, int billingMethod, boolean bLoadInfo, boolean useSizeStar)
			throws ServerArchipelException {
		// A non-pool item is looked up as a plain UniqueItem.
		return getProductListPerCustomerForUniqueItem(today, (UniqueItem) ui, billingMethod, bLoadInfo, useSizeStar);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerForUniqueItemLoadInfo(Date date, UniqueItem uniqueItem) throws ServerArchipelException {
		// Any billing method, with prices and size star fallback.
		return getProductListPerCustomerForUniqueItem(date, uniqueItem, -1, true, true);
	}

	@Override
	public ProductListPerCustomer getProductListPerCustomerLoadInfo(Date deliveryDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		// Prices loaded, size star fallback.
		return find(deliveryDate, customerID, productID, sizeDefinitionID, finishingMethodID, -1, true, true, false, false, false);
	}

	/** @return the entries active today of the plant's customers (by default business unit), for the Indaut export */
	@Override
	public ArrayList getProductListsForExportToIndaut(long plantID) throws ServerArchipelException {
		// Entries active today of customers whose default business unit belongs to the plant,
		// ordered by customer number.
		ArrayList<ProductListPerCustomer> list = queryPLPCs("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER, CUSTOMER, BUSINESSUNIT "
				+ "where CUSTOMER.CUSTOMER_ID = PRODUCTLISTPERCUSTOMER.CUSTOMER_ID and BUSINESSUNIT.BUSINESSUNIT_ID = CUSTOMER.DEFAULTBUSINESSUNIT_ID "
				+ "and BUSINESSUNIT.PLANT_ID = ? and" + ACTIVE_ON + "order by CUSTOMER.CUSTOMERNUMBER", plantID, today(), today());
		if (list != null)
			for (ProductListPerCustomer plpc : list) {
				// Three single-value queries per entry fill product code, size code and customer
				// number; an unknown customer number becomes 0.
				plpc.getProduct().setCode((String) queryValue("select CODE from PRODUCT where PRODUCT_ID = ?", plpc.getProduct().getID()));
				plpc.getSizeDefinition().setCode((String) queryValue("select CODE from SIZEDEFINITION where SIZEDEFINITION_ID = ?", plpc.getSizeDefinition().getID()));
				plpc.getCustomer().setNumber(queryLong("select CUSTOMERNUMBER from CUSTOMER where CUSTOMER_ID = ?", 0, plpc.getCustomer().getID()));
			}
		return list;
	}

	/** @return the active entries of the client's customer that serve as client filter standard */
	@Override
	public List<ProductListPerCustomer> getProductsForClientFilterOnProductAndFM(long clientID) throws ServerArchipelException {
		// Entries active today of the client's customer with CLIENTFILTERSTANDARD '1'.
		return queryPLPCs("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER, CLIENT where CLIENT.CUSTOMER_ID = PRODUCTLISTPERCUSTOMER.CUSTOMER_ID "
				+ "and CLIENT.CLIENT_ID = ? and PRODUCTLISTPERCUSTOMER.CLIENTFILTERSTANDARD = '1' and" + ACTIVE_ON
				+ "order by PRODUCTLISTPERCUSTOMER.PRODUCT_ID", clientID, today(), today());
	}

	/**
	 * @return the residual value of the item on the date: its replacement price (type 3) reduced
	 *         linearly by its washes against the entry's maximum of washes; -1 without a price
	 */
	@Override
	public double getResidualValueWithLinearDepreciationPrice(UniqueItem ui, Date resValueDate) throws ServerArchipelException {
		// Any billing method, no prices, size star fallback.
		ProductListPerCustomer plpc = getProductListPerCustomerForUniqueItem(resValueDate, ui, -1, false, true);
		if (plpc == null)
			return -1;
		GenericPrice price = getPrices().findPrice(3, plpc, resValueDate);
		if (price == null)
			return -1;
		// Washes come from UNIQUEITEM.WASHESTOTAL; a missing value counts as 0.
		int washes = (int) queryLong("select WASHESTOTAL from UNIQUEITEM where UNIQUEITEM_ID = ?", 0, ui.getID());
		// Without a maximum of washes the full price is returned.
		if (plpc.getMaxWashes() <= 0)
			return price.getPrice();
		// Example: price 40, maximum 100 washes, 25 washes gives 40 × 75 / 100 = 30. With 120
		// washes Math.max keeps the factor at 0 rather than a negative value.
		return price.getPrice() * Math.max(0, plpc.getMaxWashes() - washes) / plpc.getMaxWashes();
	}

	@Override
	public long getSeasonTypeID(long plpcID) throws ServerArchipelException {
		// A NULL season type, or no such entry, gives -1.
		return queryLong("select SEASONTYPE_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?", -1, plpcID);
	}

	/** @return the sizes (SizeDefinition with code) of the customer's soil counted entries of the product on the date */
	@Override
	public ArrayList getSizesForSoilCount(long customerID, Date date, long productID) throws ServerArchipelException {
		// Soil counted means SOILCOUNTMETHOD above 0, with NULL counting as 0.
		return sizesOf("select distinct SIZEDEFINITION.SIZEDEFINITION_ID, SIZEDEFINITION.CODE from SIZEDEFINITION, PRODUCTLISTPERCUSTOMER "
				+ "where SIZEDEFINITION.SIZEDEFINITION_ID = PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID and PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? "
				+ "and PRODUCTLISTPERCUSTOMER.PRODUCT_ID = ? and nvl(PRODUCTLISTPERCUSTOMER.SOILCOUNTMETHOD, 0) > 0 and" + ACTIVE_ON + "order by SIZEDEFINITION.CODE",
				customerID, productID, date, date);
	}

	/** @return the sizes of the customer's entries of the product on the date that have a wash price (CUSTOMERWASHPRICE) */
	@Override
	public ArrayList getSizesForSoilCountFromWashPriceTable(long customerID, Date date, long productID) throws ServerArchipelException {
		return sizesOf("select distinct SIZEDEFINITION.SIZEDEFINITION_ID, SIZEDEFINITION.CODE from SIZEDEFINITION, PRODUCTLISTPERCUSTOMER "
				+ "where SIZEDEFINITION.SIZEDEFINITION_ID = PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID and PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? "
				+ "and PRODUCTLISTPERCUSTOMER.PRODUCT_ID = ? and" + ACTIVE_ON + "and exists (select 1 from CUSTOMERWASHPRICE CWP "
				+ "where CWP.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID) order by SIZEDEFINITION.CODE", customerID, productID, date,
				date);
	}

	/**
	 * Turns rows of ID and code into SizeDefinition objects; null when the handler returns after
	 * an error.
	 */
	private ArrayList sizesOf(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			ArrayList<SizeDefinition> list = new ArrayList<SizeDefinition>();
			while (rs.next()) {
				SizeDefinition size = new SizeDefinition(rs.getLong(1));
				size.setCode(rs.getString(2));
				list.add(size);
			}
			return list;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	/**
	 * @return the entries of the list that have an active standard delivery line of the
	 *         distribution point on the date whose delivery scheme (if any) delivers in the
	 *         date's week
	 */
	@Override
	public ArrayList getSoilCountFilteredOnDeliveryScheme(ArrayList allPLPC, long dipID, Date date) throws ServerArchipelException {
		// A null list gives null; an empty one gives an empty list.
		if (allPLPC == null)
			return null;
		// Week number and its year are computed once for all entries.
		int year = ABSUtil.getYearNumberOfWeek(date);
		int week = ABSUtil.getWeekNumber(date);
		ArrayList<ProductListPerCustomer> list = new ArrayList<ProductListPerCustomer>();
		for (Object o : allPLPC) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) o;
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				// The left outer join keeps lines without a delivery scheme; their scheme columns
				// come back NULL.
				stmt = Transaction.getConnection().prepareStatement("select DS.FREQUENCY, DS.OFFSETWEEK, SDL.DELIVERYSCHEME_ID from STANDARDDELIVERYLINE SDL "
						+ "left outer join DELIVERYSCHEME DS on DS.DELIVERYSCHEME_ID = SDL.DELIVERYSCHEME_ID, STANDARDDELIVERY SD "
						+ "where SDL.STANDARDDELIVERY_ID = SD.STANDARDDELIVERY_ID and SD.DISTRIBUTIONPOINT_ID = ? and SDL.PRODUCTLISTPERCUSTOMER_ID = ? "
						+ "and SDL.DATEACTIVE <= ? and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?)");
				bind(stmt, new Object[] { dipID, plpc.getID(), date, date });
				rs = stmt.executeQuery();
				while (rs.next()) {
					// Read only for wasNull: a line without a delivery scheme delivers every week
					// and keeps the entry.
					rs.getLong(3);
					// With a scheme, DeliverySchemeProcedures decides from frequency and offset
					// week. The first line that delivers adds the entry once and ends the loop.
					if (rs.wasNull() || DeliverySchemeProcedures.isWeekDeliveryWeek(year, week, rs.getInt(1), rs.getInt(2))) {
						list.add(plpc);
						break;
					}
				}
			} catch (Exception e) {
				// An error on one entry goes to the handler; if it returns, the next entry is
				// checked.
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(rs);
				DbUtils.close(stmt);
			}
		}
		return list;
	}

	/** @return the customer's soil counted entries active on the driving date, with product type of merchandise and size code */
	@Override
	public ArrayList getSoilPLPC(Customer customer, Date drivingDate) throws ServerArchipelException {
		ArrayList<ProductListPerCustomer> list = queryPLPCs("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? "
				+ "and nvl(PRODUCTLISTPERCUSTOMER.SOILCOUNTMETHOD, 0) > 0 and" + ACTIVE_ON + "order by PRODUCTLISTPERCUSTOMER.PRODUCT_ID", customer.getID(),
				drivingDate, drivingDate);
		if (list != null)
			for (ProductListPerCustomer plpc : list) {
				// Entries share the given customer object. One query each adds the product's type
				// of merchandise (0 when missing) and the size code.
				plpc.setCustomer(customer);
				plpc.getProduct().setTypeOfMerchandise((int) queryLong("select TYPEOFMERCHANDISE from PRODUCT where PRODUCT_ID = ?", 0, plpc.getProduct().getID()));
				plpc.getSizeDefinition().setCode((String) queryValue("select CODE from SIZEDEFINITION where SIZEDEFINITION_ID = ?", plpc.getSizeDefinition().getID()));
			}
		return list;
	}

	/** @return the sort address for the item on the business unit's plant: per product and size, else per product, else per finishing method */
	@Override
	public String getSortAddressPerCustProdSizeFmForOutscanScreen(long businessUnitID, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		// An unknown business unit gives plant -1, so no table matches and null comes back.
		long plantID = queryLong("select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?", -1, businessUnitID);
		// Most specific first: product and size, then product, then finishing method; the first
		// non-null address wins.
		String address = (String) queryValue("select SORTADDRESS from SORTADDRESSPERPRODUCTSIZE where PLANT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?",
				plantID, productID, sizeDefinitionID);
		if (address == null)
			address = (String) queryValue("select SORTADDRESS from SORTADDRESSPERPRODUCT where PLANT_ID = ? and PRODUCT_ID = ?", plantID, productID);
		if (address == null)
			address = (String) queryValue("select SORTADDRESS from SORTADDRESSPERFINISHINGMETH where PLANT_ID = ? and FINISHINGMETHOD_ID = ?", plantID,
					finishingMethodID);
		return address;
	}

	/** @return the ID of the size star definition (SIZEDEFINITION.CODE '*'), -1 when there is none */
	@Override
	public long getSpecialSizeID() throws ServerArchipelException {
		// Queried on every call; several '*' definitions give the first row.
		return queryLong("select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = '*'", -1);
	}

	/** @return the entry's specific put-up type, else the product's put-up type */
	@Override
	public int getSpecificPutUpTypeByPLPC(ProductListPerCustomer plpc, long productID) throws ServerArchipelException {
		// A specific put-up type of 0 or less means none, so the product's PUTUPTYPE is used, 0
		// when the product has none.
		if (plpc != null && plpc.getSpecificPutUpType() > 0)
			return plpc.getSpecificPutUpType();
		return (int) queryLong("select PUTUPTYPE from PRODUCT where PRODUCT_ID = ?", 0, productID);
	}

	@Override
	public int getSpecificPutUpTypeByPLPC(Date deliveryDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// A missing entry passes null, which falls through to the product's put-up type.
		return getSpecificPutUpTypeByPLPC(find(deliveryDate, customerID, productID, sizeDefinitionID, finishingMethodID, -1, false, true, false, false, false),
				productID);
	}

	/** @return the start date of the customer's next entry that becomes active after the reference date, null when none */
	@Override
	public Date getStartDateForNextActivePlpc(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date referenceDate)
			throws ServerArchipelException {
		// min returns one row holding NULL when nothing starts later, so the result is null.
		// Otherwise the value is rebuilt as a SQL date from whatever date type the driver returns.
		Object v = queryValue("select min(PRODUCTLISTPERCUSTOMER.DATEACTIVE) from PRODUCTLISTPERCUSTOMER where " + PSF + "and PRODUCTLISTPERCUSTOMER.DATEACTIVE > ?",
				cat(psf(customerID, productID, sizeDefinitionID, finishingMethodID), referenceDate));
		return v == null ? null : new Date(((java.util.Date) v).getTime());
	}

	@Override
	public Timestamp getTimestampFromPLPC(long plpcID) throws ServerArchipelException {
		// null when the entry does not exist.
		return (Timestamp) queryValue("select TIMESTAMP from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?", plpcID);
	}

	/**
	 * Ends the entry on the date of a route transaction; transactionPLPCID is the entry the
	 * transaction names, plpcID the entry found active for it (the same entry).
	 */
	@Override
	public void inactivatePLPCForRouteTransaction(Date date, long transactionPLPCID, long plpcID) throws ServerArchipelException {
		// The found entry's ID wins; the transaction's ID is used when plpcID is 0 or less.
		update("update PRODUCTLISTPERCUSTOMER set DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERCUSTOMER_ID = ?", date, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), plpcID > 0 ? plpcID : transactionPLPCID);
	}

	/** @return true if the customer's entry for product and size active on the date sells automatically */
	@Override
	public boolean isAutomaticSales(long customerID, long productID, long sizeDefinitionID, Date today) throws ServerArchipelException {
		// Any finishing method, null date as today, size star fallback.
		ProductListPerCustomer plpc = find(nvl(today), customerID, productID, sizeDefinitionID, -1, -1, false, true, false, false, false);
		return plpc != null && plpc.isAutomaticSales();
	}

	/** @return true if no other entry of the customer has the EAN number */
	@Override
	public boolean isEANNumberUnique(long customerID, long plpcID, long eanNumber) throws ServerArchipelException {
		// The EAN is compared as the string createOrStore writes. The entry's own row is excluded,
		// so saving it again does not clash.
		return !exists("select 1 from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCTLISTPERCUSTOMER_ID <> ? and EANNUMBER = ?", customerID, plpcID,
				String.valueOf(eanNumber));
	}

	/** @return true if the customer's entry on the date for the previous product has straight even exchange (clean changes are free) */
	@Override
	public boolean isFreeCleanChange(Date deliveryDate, long customerID, long prevProductID, long prevSize, long prevFM) throws ServerArchipelException {
		// Size star fallback for the previous product's size.
		ProductListPerCustomer plpc = find(deliveryDate, customerID, prevProductID, prevSize, prevFM, -1, false, true, false, false, false);
		return plpc != null && plpc.isStraightEvenExchange();
	}

	@Override
	public boolean isMerchandiseBuyoutCharge(long customerID) throws ServerArchipelException {
		// Only 'Y' counts; a missing row gives false.
		return "Y".equals(queryValue("select MERCHANDISEBUYOUTCHARGE from CUSTOMEREXTRAINFO where CUSTOMER_ID = ?", customerID));
	}

	/** @return true if the customer has a uniquely coded entry */
	@Override
	public boolean isPLPCUniqueCoded(long custID) throws ServerArchipelException {
		// Any period counts.
		return exists("select 1 from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and CODEUNIQUELY = 'Y'", custID);
	}

	/** @return true if the entry on the date charges washes for COG (CHARGEWASHESONLYFORCOG > 0) */
	@Override
	public boolean isProductChargeWashForCog(Date deliveryDate, long customerID, long prodID, long sizeID, long fmID) throws ServerArchipelException {
		ProductListPerCustomer plpc = find(deliveryDate, customerID, prodID, sizeID, fmID, -1, false, true, false, false, false);
		// Any value above 0 counts here, unlike isProductChargeWashOnlyForCog, which needs exactly
		// 1.
		return plpc != null && plpc.getChargeWashesOnlyForCOG() > 0;
	}

	/** @return true if the entry on the date charges washes only for COG (CHARGEWASHESONLYFORCOG = 1) */
	@Override
	public boolean isProductChargeWashOnlyForCog(Date deliveryDate, long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		ProductListPerCustomer plpc = find(deliveryDate, customerID, productID, sizeID, finishingMethodID, -1, false, true, false, false, false);
		return plpc != null && plpc.getChargeWashesOnlyForCOG() == 1;
	}

	/**
	 * @return true if the customer's entry on the date has a season type with a season that
	 *         holds the week (SEASONWEEK): the product is in its charged washing season
	 */
	@Override
	public boolean isProductInActiveSeasonChargedWashings(Date deliveryDate, long customerID, long productID, long sizeID, long finishingMethodID, int weekNo)
			throws ServerArchipelException {
		ProductListPerCustomer plpc = find(deliveryDate, customerID, productID, sizeID, finishingMethodID, -1, false, true, false, false, false);
		// No entry or no season type gives false.
		if (plpc == null || plpc.getSeasonType() == null)
			return false;
		return exists("select 1 from SEASON S, SEASONWEEK SW where S.SEASONTYPE_ID = ? and SW.SEASON_ID = S.SEASON_ID and SW.WEEKNUMBER = ?",
				plpc.getSeasonType().getID(), weekNo);
	}

	/**
	 * @return true if the customer's entry active today has an active standard delivery line of a
	 *         standard delivery that delivers sterile
	 */
	@Override
	public boolean isSterilizationRequired(long customerID, long productID, long sizeID, long finishingMethodID, boolean useSizeStar) throws ServerArchipelException {
		// The standard delivery line must be active today, like the entry.
		ProductListPerCustomer plpc = find(today(), customerID, productID, sizeID, finishingMethodID, -1, false, useSizeStar, false, false, false);
		return plpc != null && exists("select 1 from STANDARDDELIVERYLINE SDL, STANDARDDELIVERY SD where SDL.PRODUCTLISTPERCUSTOMER_ID = ? "
				+ "and SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID and SD.DELIVERSTERILE = 'Y' and SDL.DATEACTIVE <= ? "
				+ "and (SDL.DATEINACTIVE is null or SDL.DATEINACTIVE > ?)", plpc.getID(), today(), today());
	}

	/** @return the delivery days (DeliveryDay with number and type) of the entry; onlyDeliveries leaves out the pick-up days (type 'P') */
	@Override
	public ArrayList loadDeliveryDays(long plpcID, boolean onlyDeliveries) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// With onlyDeliveries, nvl turns a NULL type into a blank so those days stay and only
			// 'P' days drop; without it every day comes back. Ordered by day number.
			stmt = Transaction.getConnection().prepareStatement("select PRODUCTDELIVERYDAY.DAY_ID, DAY.DAYNUMBER, PRODUCTDELIVERYDAY.DELIVERYTYPE "
					+ "from PRODUCTDELIVERYDAY, DAY where PRODUCTDELIVERYDAY.DAY_ID = DAY.DAY_ID and PRODUCTDELIVERYDAY.PRODUCTLISTPERCUSTOMER_ID = ? "
					+ "and (? = 'N' or nvl(PRODUCTDELIVERYDAY.DELIVERYTYPE, ' ') <> 'P') order by DAY.DAYNUMBER");
			stmt.setLong(1, plpcID);
			stmt.setString(2, yn(onlyDeliveries));
			rs = stmt.executeQuery();
			ArrayList<DeliveryDay> days = new ArrayList<DeliveryDay>();
			while (rs.next()) {
				DeliveryDay day = new DeliveryDay(new Day(rs.getLong(1)));
				day.setDayNumber(rs.getByte(2));
				String type = rs.getString(3);
				// A NULL or empty type leaves the day's default; otherwise only the first
				// character is kept.
				if (type != null && type.length() > 0)
					day.setDeliveryType(type.charAt(0));
				days.add(day);
			}
			return days;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	@Override
	public ProductListPerCustomer loadPLPCminInfo(long oldPlpcID) throws ServerArchipelException {
		// Runs LOAD through queryPLPC, so a missing entry gives null rather than an exception.
		return queryPLPC(LOAD, oldPlpcID);
	}

	/** Makes the standard entry no longer the standard of its product (CLIENTFILTERSTANDARD). */
	@Override
	public void removeStandardFromProduct(long standardPLPCID) throws ServerArchipelException {
		// Sets CLIENTFILTERSTANDARD to '0', which the '1' tests elsewhere no longer match.
		update("update PRODUCTLISTPERCUSTOMER set CLIENTFILTERSTANDARD = '0', SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERCUSTOMER_ID = ?",
				getSysUserID(), new Timestamp(System.currentTimeMillis()), standardPLPCID);
	}

	/** @return the entry of the packing note's customer for the line's product and size (and finishing method when set) on the delivery date */
	@Override
	public ProductListPerCustomer retrievePLPCForCreatePNL(Product product, PackingNoteLine pnl) throws ServerArchipelException {
		PackingNote pn = pnl.getPackingNote();
		// Customer from the packing note, else from the note's distribution point's department.
		long customerID = pn.getCustomer() != null ? pn.getCustomer().getID()
				: queryLong("select DEP.CUSTOMER_ID from DISTRIBUTIONPOINT DP, DEPARTMENT DEP where DP.DISTRIBUTIONPOINT_ID = ? "
						+ "and DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID", -1, pn.getDistributionPoint().getID());
		// Uses the note's delivery date; a line without a finishing method matches any; size star
		// fallback.
		return find(pn.getDeliveryDate(), customerID, product.getID(), pnl.getSizeDefinition().getID(),
				pnl.getFinishingMethod() == null ? -1 : pnl.getFinishingMethod().getID(), -1, false, true, false, false, false);
	}

	/** Adds to the line the standard delivery line: the active one of the standard delivery for the line's entry. */
	@Override
	public void retrieveStandardDeliveryForCreatePNL(PackingNoteLine pnl, Product product, PackingNote pn, StandardDelivery sd) throws ServerArchipelException {
		ProductListPerCustomer plpc = retrievePLPCForCreatePNL(product, pnl);
		if (plpc == null || sd == null)
			return;
		// The line of the standard delivery for the entry active on the delivery date; none leaves
		// the packing note line unchanged.
		long sdlID = queryLong("select STANDARDDELIVERYLINE_ID from STANDARDDELIVERYLINE where STANDARDDELIVERY_ID = ? and PRODUCTLISTPERCUSTOMER_ID = ? "
				+ "and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?)", -1, sd.getID(), plpc.getID(), pn.getDeliveryDate(), pn.getDeliveryDate());
		if (sdlID > 0)
			pnl.addStandardDeliveryLine(new StandardDeliveryLine(sdlID));
	}

	@Override
	public void setPlantProcess(PlantProcess plantProcess) throws ServerArchipelException {
		this.plantProcess = plantProcess;
	}

	/** Looks up the current prices of every active entry, which logs each entry whose lookup fails. */
	@Override
	public void testAllPrices() throws ServerArchipelException {
		// All entries active today, ordered by customer.
		ArrayList<ProductListPerCustomer> list = queryPLPCs("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER where" + ACTIVE_ON
				+ "order by PRODUCTLISTPERCUSTOMER.CUSTOMER_ID", today(), today());
		if (list == null)
			return;
		for (ProductListPerCustomer plpc : list) {
			// A failing entry is logged and the loop goes on with the next.
			try {
				getAllPricesForPlpc(plpc, today(), -1);
			} catch (Exception e) {
				logger.error("prices of product list entry " + plpc.getID() + ": " + e.getMessage());
			}
		}
	}

	/** Sets CHARGEEXCESS of the entries. */
	@Override
	public void updateChargeExcess(int chargeExcess, ArrayList plpcIDs) throws ServerArchipelException {
		if (plpcIDs == null)
			return;
		// One update per ID, each with its own timestamp; each element must be a Number.
		for (Object id : plpcIDs)
			update("update PRODUCTLISTPERCUSTOMER set CHARGEEXCESS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERCUSTOMER_ID = ?", chargeExcess,
					getSysUserID(), new Timestamp(System.currentTimeMillis()), ((Number) id).longValue());
	}

	@Override
	public void updateDeeDeliveryScheme(long plpcID, long deliverySchemeID) throws ServerArchipelException {
		// An ID of 0 or less clears the scheme to NULL.
		update("update PRODUCTLISTPERCUSTOMER set DEEDELIVERYSCHEME_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERCUSTOMER_ID = ?",
				deliverySchemeID <= 0 ? null : deliverySchemeID, getSysUserID(), new Timestamp(System.currentTimeMillis()), plpcID);
	}

	/** Sets the minimum quantity to deliver of the customer's entry active on the delivery date. */
	@Override
	public void updateMinQtyInProductListPerCustomer(long customerID, long productID, long sizeID, long finMethodID, int qty, Date deliveryDate)
			throws ServerArchipelException {
		// Bind order: quantity, user, timestamp, then the PSF values, then the delivery date
		// twice. With -1 for size or finishing method, every matching active entry is updated.
		update("update PRODUCTLISTPERCUSTOMER set MINQTYTODELIVER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + PSF + "and" + ACTIVE_ON,
				cat(cat(new Object[] { qty, getSysUserID(), new Timestamp(System.currentTimeMillis()) }, psf(customerID, productID, sizeID, finMethodID)),
						deliveryDate, deliveryDate));
	}

	/** Stores the billing method and dates a billing route transaction changed. */
	@Override
	public void updatePLPCForModifyBillingTransaction(ProductListPerCustomer plpc) throws ServerArchipelException {
		// Writes billing method and both dates as they are, a null end date included.
		update("update PRODUCTLISTPERCUSTOMER set BILLINGMETHOD = ?, DATEACTIVE = ?, DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERCUSTOMER_ID = ?",
				plpc.getBillingMethod(), plpc.getDateActive(), plpc.getDateInactive(), getSysUserID(), new Timestamp(System.currentTimeMillis()), plpc.getID());
	}

	/** Stores the return schedule of the entry (its delayed even exchange). */
	@Override
	public void updateReturnScheduleForRouteTransaction(int returnSchedule, long plpcID) throws ServerArchipelException {
		// DELAYEDEVENEXCHANGE holds the return schedule.
		update("update PRODUCTLISTPERCUSTOMER set DELAYEDEVENEXCHANGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERCUSTOMER_ID = ?", returnSchedule,
				getSysUserID(), new Timestamp(System.currentTimeMillis()), plpcID);
	}

	/** @return the ID of the customer's entry for the same product, size and finishing method that overlaps the entry's period, -1 when none */
	@Override
	public long checkProductAlreadyDefinedForCopyPLPC(Customer customer, ProductListPerCustomer plpc) throws ServerArchipelException {
		// Overlap of periods that end exclusively: the other entry ends after the new start or
		// never ends, and the new entry has no end or the other starts before it. A missing start
		// means today. Example: 1 March to 1 May overlaps an entry from 1 April with no end, but
		// not one that ended on 1 March.
		Date start = nvl(plpc.getDateActive());
		return queryLong("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where " + PSF
				+ "and (PRODUCTLISTPERCUSTOMER.DATEINACTIVE is null or PRODUCTLISTPERCUSTOMER.DATEINACTIVE > ?) and (? is null or PRODUCTLISTPERCUSTOMER.DATEACTIVE < ?)",
				-1, cat(psf(customer.getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
						plpc.getFinishingMethod() == null ? -1 : plpc.getFinishingMethod().getID()), start, plpc.getDateInactive(), plpc.getDateInactive()));
	}

	/**
	 * @return the product lists of the customer as objects, through ProductListPerCustomerPDHelper with no visible columns (the
	 *         caller asks for the plain collection; the columns a paged grid shows would make rows of them)
	 */
	@Override
	public ArrayList dynamicGetCollection(SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, boolean loadRentalQuantity, boolean loadFixedQuantity, Date currentDateParam, boolean checkFixedQuantityForDate)
			throws ServerArchipelException {
		// Passes the session, the flags, an empty column string and this delegate itself to the
		// helper.
		ProductListPerCustomerPDHelper helper = Main.getBean(ProductListPerCustomerPDHelper.class);
		return helper.dynamicGetCollection(getSession(), sc, customerID, onlyActive, loadPrices, loadRentalQuantity, loadFixedQuantity, currentDateParam,
				checkFixedQuantityForDate, "", this, null, false);
	}

	@Override
	public ArrayList<ProductListPerCustomer> getCollection(SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, boolean loadRentalQuantity, boolean loadFixedQuantity)
			throws ServerArchipelException {
		// Uses today as the date.
		return getCollection(sc, customerID, onlyActive, loadPrices, loadRentalQuantity, loadFixedQuantity, today());
	}

	/**
	 * @return the customer's entries of the criteria (active on the date when onlyActive);
	 *         loadPrices fills the current prices, loadFixedQuantity the fixed rent quantity,
	 *         loadRentalQuantity the number of the customer's items in circulation
	 */
	@Override
	public ArrayList<ProductListPerCustomer> getCollection(SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, boolean loadRentalQuantity, boolean loadFixedQuantity, Date currentDate)
			throws ServerArchipelException {
		// A null date means today, both for the active filter and for the prices.
		Date date = nvl(currentDate);
		String sqlWhere = sc == null ? null : getSQLWhere(sc);
		PreparedStatement stmt = null;
		ArrayList<ProductListPerCustomer> list;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? "
					+ "and (? = 'N' or (" + ACTIVE_ON + ")) " + (sqlWhere != null ? "and " + sqlWhere : "")
					+ " order by PRODUCTLISTPERCUSTOMER.PRODUCT_ID, PRODUCTLISTPERCUSTOMER.DATEACTIVE");
			// Bind order: customer, the onlyActive switch, the date twice; criteria placeholders
			// start at 5.
			bind(stmt, new Object[] { customerID, yn(onlyActive), date, date });
			if (sqlWhere != null)
				doBindVariables(5, stmt, sc);
			list = readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
		if (loadPrices || loadRentalQuantity || loadFixedQuantity) {
			Customer customer = new Customer(customerID);
			// Price and discount lists are fetched once for the customer and reused for every
			// entry.
			HashMap<Integer, ArrayList> priceLists = loadPrices ? getAllPricelists(customer, date) : null;
			HashMap<Integer, ArrayList> discountLists = loadPrices ? getAllDiscountlists(customer, date) : null;
			for (ProductListPerCustomer plpc : list) {
				if (loadPrices)
					fillPrices(plpc, priceLists, discountLists, date, false, -1, true);
				// Fixed quantity from the entry's standard delivery lines active on the date.
				if (loadFixedQuantity)
					plpc.setFixedQuantity(getFixedRentQuantity(date, customerID, plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
							plpc.getFinishingMethod().getID(), true));
				// Items in circulation: unique items of the related customer with the same
				// product, size and finishing method, whatever their status.
				if (loadRentalQuantity)
					plpc.setTotalInCirculation((int) queryLong("select count(*) from UNIQUEITEM where RELATEDCUSTOMER_ID = ? and PRODUCT_ID = ? "
							+ "and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ?", 0, customerID, plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
							plpc.getFinishingMethod().getID()));
			}
		}
		return list;
	}

	/** @return the products (Product with code) of the customer's entries active on the date that are soil counted; internalCalcModule takes all entries */
	@Override
	public ArrayList getProductsForSoilCount(long customerID, Date date, boolean internalCalcModule) throws ServerArchipelException {
		// internalCalcModule binds 'Y' and drops the soil count condition.
		return productsOf("select distinct PRODUCT.PRODUCT_ID, PRODUCT.CODE from PRODUCT, PRODUCTLISTPERCUSTOMER where PRODUCT.PRODUCT_ID = PRODUCTLISTPERCUSTOMER.PRODUCT_ID "
				+ "and PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? and (? = 'Y' or nvl(PRODUCTLISTPERCUSTOMER.SOILCOUNTMETHOD, 0) > 0) and" + ACTIVE_ON
				+ "order by PRODUCT.CODE", customerID, yn(internalCalcModule), date, date);
	}

	/** @return the products of the customer's entries active on the date that have a wash price (CUSTOMERWASHPRICE) */
	@Override
	public ArrayList getProductsForSoilCountFromWashPriceTable(long customerID, Date date, boolean internalCalcModule) throws ServerArchipelException {
		return productsOf("select distinct PRODUCT.PRODUCT_ID, PRODUCT.CODE from PRODUCT, PRODUCTLISTPERCUSTOMER where PRODUCT.PRODUCT_ID = PRODUCTLISTPERCUSTOMER.PRODUCT_ID "
				+ "and PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ? and" + ACTIVE_ON + "and exists (select 1 from CUSTOMERWASHPRICE CWP "
				+ "where CWP.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID) order by PRODUCT.CODE", customerID, date, date);
	}

	/**
	 * Turns rows of ID and code into Product objects; null when the handler returns after an
	 * error.
	 */
	private ArrayList productsOf(String sql, Object... params) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, params);
			rs = stmt.executeQuery();
			ArrayList<Product> list = new ArrayList<Product>();
			while (rs.next()) {
				Product product = new Product(rs.getLong(1));
				product.setCode(rs.getString(2));
				list.add(product);
			}
			return list;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
	}

	@Override
	public ProductListPerCustomer isInProductListPerCustomer(long pLPCID, long custID, long prodID, long sizeID, long fMID, java.util.Date dateActive)
			throws ServerArchipelException {
		// Converts the java.util.Date to a SQL date, null staying null; no prices.
		return isInProductListPerCustomer(pLPCID, custID, prodID, sizeID, fMID, dateActive == null ? null : new Date(dateActive.getTime()), false);
	}

	/** @return the entry (the given one when pLPCID > 0) of the customer active on the date, null when none */
	@Override
	public ProductListPerCustomer isInProductListPerCustomer(long pLPCID, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate, boolean bLoadInfo)
			throws ServerArchipelException {
		// A known entry ID is only checked for being active on the date; customer, product, size
		// and finishing method are ignored then.
		if (pLPCID > 0) {
			ProductListPerCustomer plpc = getPLPCIfActive(pLPCID, nvl(deliveryDate));
			if (plpc != null && bLoadInfo)
				getAllPricesForPlpc(plpc, nvl(deliveryDate), -1);
			return plpc;
		}
		// Otherwise the lookup by customer, product, size and finishing method, with size star
		// fallback.
		return find(nvl(deliveryDate), customerID, productID, sizeDefinitionID, finishingMethodID, -1, bLoadInfo, true, false, false, false);
	}

	/** Moves the customer's entries from one rent business unit to another. */
	@Override
	public void updateRentBUFromPLPC(long customerID, long fromBusinessUnitID, long toBusinessUnitID) throws ServerArchipelException {
		// Only entries currently on the from unit change; entries without a rent unit stay as they
		// are.
		update("update PRODUCTLISTPERCUSTOMER set RENTBUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ? and RENTBUSINESSUNIT_ID = ?",
				toBusinessUnitID, getSysUserID(), new Timestamp(System.currentTimeMillis()), customerID, fromBusinessUnitID);
	}

	/**
	 * The soil weight of one piece on the customer's active product list line for the product, size
	 * and finishing method; 0 when the line has none.
	 */
	@Override
	public double getSoilWeight(long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Compares with the database clock: started by now and ending today or later, so an
			// entry ending today still counts, unlike ACTIVE_ON. Size and finishing method match
			// exactly, with no 'any'. Newest start first; no row gives 0.
			stmt = Transaction.getConnection().prepareStatement("select SOILWEIGHT from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? "
					+ "and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and DATEACTIVE <= SYSDATE "
					+ "and (DATEINACTIVE is null or DATEINACTIVE >= trunc(SYSDATE)) order by DATEACTIVE desc");
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeDefinitionID);
			stmt.setLong(4, finishingMethodID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDouble(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** True when a product list line of the customer uses the delivery scheme as its DEE delivery scheme. */
	@Override
	public boolean existsPLPCWithDeeSchemeDelivery(long customerID, long deliverySchemeId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Any period counts.
			stmt = Transaction.getConnection().prepareStatement("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER "
					+ "where CUSTOMER_ID = ? and DEEDELIVERYSCHEME_ID = ?");
			stmt.setLong(1, customerID);
			stmt.setLong(2, deliverySchemeId);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Returns plain data for the entries of all listed customers that are active on the route
	 * date. A null or empty list returns an empty result without a query.
	 */
	@Override
	public List<CustomerProductDTO> getAllCustomerPlpcForRA(List<Long> customerIDList, Date routeDate) throws ServerArchipelException {
		List<CustomerProductDTO> result = new ArrayList<CustomerProductDTO>();
		if (customerIDList == null || customerIDList.isEmpty())
			return result;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One placeholder per customer ID, bound in list order, followed by the route date
			// twice.
			stmt = Transaction.getConnection().prepareStatement("select PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
					+ "FINISHINGMETHOD_ID, CODEUNIQUELY, SOILCOUNTMETHOD, STRAIGHTEVENEXCHANGE from PRODUCTLISTPERCUSTOMER where "
					+ ABSUtil.prepareConditionsForSqlInSplitted("CUSTOMER_ID", customerIDList.size())
					+ " and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?) order by CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID");
			int index = 1;
			for (Long id : customerIDList)
				stmt.setLong(index++, id.longValue());
			stmt.setDate(index++, routeDate);
			stmt.setDate(index++, routeDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerProductDTO dto = new CustomerProductDTO();
				dto.setId(rs.getLong(1));
				dto.setCustomerID(rs.getLong(2));
				dto.setProductID(rs.getLong(3));
				dto.setSizeDefinitionID(rs.getLong(4));
				dto.setFinishingMethodID(rs.getLong(5));
				dto.setCodeUniquely("Y".equals(rs.getString(6)));
				dto.setSoilCountMethod(rs.getInt(7));
				dto.setStraightEvenExchange("Y".equals(rs.getString(8)));
				result.add(dto);
			}
		} catch (SQLException e) {
			// Only SQL errors are handled here; if the handler returns, the rows read so far come
			// back.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
