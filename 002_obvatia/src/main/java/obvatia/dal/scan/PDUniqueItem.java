package obvatia.dal.scan;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.scan.ActiveStockLocation;
import obvatia.bl.scan.DTOMissingItemsParameters;
import obvatia.bl.scan.FinalInspectionScannedItem;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.ReturnToStockOrRagProcess;
import obvatia.bl.scan.ScanAndCount;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.RecalculateEndDateForRentProcedures;
import obvatia.bl.scan.RepairHistory;
import obvatia.bl.scan.RepairPointerInfo;
import obvatia.bl.scan.RepairType;
import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemNonPoolDTO;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.scan.DTOScansAndCountsPerRouteDate;
import obvatia.dto.scan.DTOUniqueItemForUndoOutScan;
import obvatia.dto.scan.DTOUniqueItemScanForWeb;
import obvatia.dto.scan.WebUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the unique items (UNIQUEITEM): the garment pieces with their chip or barcode (the
 * primary ID, and the secondary IDs in SECONDARYUNIQUEITEM). An item shares its ID with its row in
 * UNIQUEITEM_LINK, which the scans and histories point at and which a ragged item takes over.
 */
@Repository
public class PDUniqueItem extends PersistenceDelegate<UniqueItem> implements IPDUniqueItem {

	private static final String FIELDS = "UNIQUEITEM_ID,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,PRIMARYID,RELATEDCUSTOMER_ID,CUSTOMEROWNED,"
			+ "STATUS_ID,STAY_ID,WASHESTOTAL,REPAIRSTOTAL,REWASHTOTAL,SUBSTITUTEFORPRODUCT_ID,SUBSTITUTEFORSIZEDEFINITION_ID,POOLITEM,PREVSTAY_ID,"
			+ "STAYCHANGEDATE,BATCHNUMBER,BUSINESSUNIT_ID,LASTSCANDATE,REPLACEMENTWORKORDER_ID,PLANNEDDELIVERYDATE,CURRENTUNIQUEBUNDLE_ID,"
			+ "LASTOUTSCANDATE,ACTIVESTOCKLOCATION_ID,PREVSTATUS_ID,STATUSCHANGEDATE,DELIVERYFROMSTOCK,SYSTEMUSER_ID,TIMESTAMP,DISTRIBUTIONPOINT_ID,LASTDISTRIBUTIONPOINT_LINK_ID,"
			+ "RESIDUALVALUE,RESIDUALVALUEAMOUNT,LEASEWEEKS,REPLACEMENTPRICE";

	private static final String UPDATE_COLUMNS = "PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, PRIMARYID = ?, RELATEDCUSTOMER_ID = ?, "
			+ "CUSTOMEROWNED = ?, STATUS_ID = ?, STAY_ID = ?, WASHESTOTAL = ?, REPAIRSTOTAL = ?, REWASHTOTAL = ?, SUBSTITUTEFORPRODUCT_ID = ?, "
			+ "SUBSTITUTEFORSIZEDEFINITION_ID = ?, POOLITEM = ?, PREVSTAY_ID = ?, STAYCHANGEDATE = ?, BATCHNUMBER = ?, BUSINESSUNIT_ID = ?, "
			+ "LASTSCANDATE = ?, REPLACEMENTWORKORDER_ID = ?, PLANNEDDELIVERYDATE = ?, CURRENTUNIQUEBUNDLE_ID = ?, LASTOUTSCANDATE = ?, "
			+ "ACTIVESTOCKLOCATION_ID = ?, PREVSTATUS_ID = ?, STATUSCHANGEDATE = ?, DELIVERYFROMSTOCK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?";

	private static final String[][] PROPERTY_COLUMNS = { { "primaryID", "PRIMARYID" }, { "product", "PRODUCT_ID" },
			{ "sizeDefinition", "SIZEDEFINITION_ID" }, { "finishingMethod", "FINISHINGMETHOD_ID" }, { "relatedCustomer", "RELATEDCUSTOMER_ID" },
			{ "status", "STATUS_ID" }, { "stay", "STAY_ID" }, { "poolItem", "POOLITEM" }, { "businessUnit", "BUSINESSUNIT_ID" },
			{ "batchNumber", "BATCHNUMBER" }, { "activeStockLocation", "ACTIVESTOCKLOCATION_ID" }, { "customerOwned", "CUSTOMEROWNED" } };

	/**
	 * The customer of the item UI: its related customer, else the customer of its wearer, else the customer of the
	 * department of its distribution point.
	 */
	/** the automatic flag type of the garments out of their product list line's season, set by plant process 29 */
	private static final int AUTO_FLAG_SEASON = 29;

	private static final String CUSTOMER_OF_ITEM = "coalesce(UI.RELATEDCUSTOMER_ID, (select max(W_.CUSTOMER_ID) from UNIQUEITEMNONPOOL UINP_, "
			+ "WEAREREMPLOYMENT WE_, WEARER W_ where UINP_.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UINP_.WEAREREMPLOYMENT_ID = WE_.WEAREREMPLOYMENT_ID "
			+ "and WE_.WEARER_ID = W_.WEARER_ID), (select max(D_.CUSTOMER_ID) from DISTRIBUTIONPOINT DP_, DEPARTMENT D_ "
			+ "where DP_.DISTRIBUTIONPOINT_ID = UI.DISTRIBUTIONPOINT_ID and DP_.DEPARTMENT_ID = D_.DEPARTMENT_ID))";

	private IPDUniqueItemNonPool pdUniqueItemNonPool;
	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	private IPDUniqueItemFlag pdUniqueItemFlag;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDDepartment pdDepartment;
	private IPDBusinessUnit pdBusinessUnit;

	public PDUniqueItem() {
		TABLENAME = "UNIQUEITEM";
		TABLENAME_ID = "UNIQUEITEM_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into UNIQUEITEM (" + FIELDS + ",IDCODESEQUENCENUMBER) values (" + getParams(37) + ")";
		STORE = "update UNIQUEITEM set " + UPDATE_COLUMNS + ", RESIDUALVALUE = ?, RESIDUALVALUEAMOUNT = ?, LEASEWEEKS = ?, REPLACEMENTPRICE = ? "
				+ "where UNIQUEITEM_ID = ?";
		REMOVE = "delete from UNIQUEITEM where UNIQUEITEM_ID = ?";
		LOAD = "select " + FIELDS + " from UNIQUEITEM where UNIQUEITEM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEM where UNIQUEITEM_ID = ? for update";
	}

	/** the item gets the next ID of its link row, which is created with it */
	@Override
	public long create(PreparedStatement stmt, UniqueItem o, long sysUserID) throws Exception {
		Connection con = Transaction.getConnection();
		long id = getTableNextID(con, "UNIQUEITEM_LINK");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		PreparedStatement link = null;
		try {
			link = con.prepareStatement("insert into UNIQUEITEM_LINK (UNIQUEITEM_LINK_ID, UNIQUEITEM_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)");
			link.setLong(1, id);
			link.setLong(2, id);
			link.setLong(3, sysUserID);
			link.setTimestamp(4, now);
			link.executeUpdate();
		} finally {
			DbUtils.close(link);
		}
		o.setID(id);
		stmt.setLong(1, id);
		int idx = bindValues(stmt, 2, o, sysUserID, now);
		setID(stmt, idx++, o.getDistributionPointID());
		setID(stmt, idx++, o.getLastDistributionPoint() == null ? 0 : o.getLastDistributionPoint().getID());
		idx = bindResidualValue(stmt, idx, o);
		stmt.setInt(idx++, o.getIdCodeSequenceNumber());
		stmt.executeUpdate();
		o.setSystemUserID(sysUserID);
		o.setTimestamp(now);
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItem o, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		int idx = bindResidualValue(stmt, bindValues(stmt, 1, o, sysUserID, now), o);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		o.setSystemUserID(sysUserID);
		o.setTimestamp(now);
	}

	/**
	 * A stored garment of a wearer keeps its wearer employment, inventory line and number on the
	 * wearer with it; the flags that the item holds marked for a change are stored with it.
	 */
	@Override
	protected void actionsAfterStorePO(UniqueItem o) throws ServerArchipelException {
		if (o instanceof UniqueItemNonPool && ((UniqueItemNonPool) o).getWearerInventory() != null) {
			UniqueItemNonPool uinp = (UniqueItemNonPool) o;
			update("update UNIQUEITEMNONPOOL set WEAREREMPLOYMENT_ID = ?, WEARERINVENTORY_ID = ?, GARMENTSEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, "
					+ "TIMESTAMP = ? where UNIQUEITEM_ID = ?", idOrNull(uinp.getWearerEmployment()), idOrNull(uinp.getWearerInventory()),
					uinp.getGarmentSequenceNumber(), getSysUserID(), o.getTimestamp(), o.getID());
		}
		if (o.getAllUniqueItemFlags() != null && !o.getAllUniqueItemFlags().isEmpty())
			pdUniqueItemFlag.storeAll(o.getID(), o.getAllUniqueItemFlags());
	}

	/** binds the columns of UPDATE_COLUMNS from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, UniqueItem o, long sysUserID, Timestamp now) throws SQLException {
		setID(stmt, idx++, id(o.getProduct()));
		setID(stmt, idx++, id(o.getSizeDefinition()));
		setID(stmt, idx++, id(o.getFinishingMethod()));
		stmt.setString(idx++, o.getPrimaryID());
		setID(stmt, idx++, id(o.getRelatedCustomer()));
		stmt.setString(idx++, o.isCustomerOwned() ? "Y" : "N");
		setID(stmt, idx++, id(o.getStatus()));
		setID(stmt, idx++, id(o.getStay()));
		stmt.setInt(idx++, o.getWashesTotal());
		stmt.setInt(idx++, o.getRepairsTotal());
		stmt.setInt(idx++, o.getRewashTotal());
		setID(stmt, idx++, id(o.getSubstituteProduct()));
		setID(stmt, idx++, id(o.getSubstituteSizeDefinition()));
		stmt.setInt(idx++, o.getPoolItem());
		setID(stmt, idx++, id(o.getPrevStay()));
		stmt.setDate(idx++, toSqlDate(o.getStayChangeDate()));
		stmt.setString(idx++, o.getBatchNumber());
		setID(stmt, idx++, id(o.getBusinessUnit()));
		stmt.setTimestamp(idx++, o.getLastScanDate());
		setID(stmt, idx++, id(o.getReplacementWorkOrder()));
		stmt.setDate(idx++, o.getPlannedDeliveryDate());
		setID(stmt, idx++, id(o.getUniqueBundle()));
		stmt.setTimestamp(idx++, o.getLastOutScanDate());
		setID(stmt, idx++, id(o.getActiveStockLocation()));
		setID(stmt, idx++, id(o.getPrevStatus()));
		stmt.setDate(idx++, toSqlDate(o.getStatusChangeDate()));
		stmt.setString(idx++, o.isDeliveryFromStock() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, now);
		return idx;
	}

	/** binds the residual value (percentage and amount), the lease weeks (none when the item is not leased) and the replacement price */
	private static int bindResidualValue(PreparedStatement stmt, int idx, UniqueItem o) throws SQLException {
		stmt.setDouble(idx++, o.getResidualValue());
		stmt.setDouble(idx++, o.getResidualValueAmount());
		stmt.setObject(idx++, o.getLeaseWeeks(), Types.NUMERIC);
		stmt.setDouble(idx++, o.getReplacementPrice());
		return idx;
	}

	private static long id(obvatia.bl.PersistentObject po) {
		return po == null ? 0 : po.getID();
	}

	/** binds the ID, or null for an ID of 0 or below (no object) */
	private static void setID(PreparedStatement stmt, int idx, long id) throws SQLException {
		if (id > 0)
			stmt.setLong(idx, id);
		else
			stmt.setNull(idx, Types.NUMERIC);
	}

	private static Date toSqlDate(java.util.Date date) {
		return date == null ? null : new Date(date.getTime());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItem o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, UniqueItem o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long id = rs.getLong(idx++);
		o.setProduct(id > 0 ? new Product(id) : null);
		id = rs.getLong(idx++);
		o.setSizeDefinition(id > 0 ? new SizeDefinition(id) : null);
		id = rs.getLong(idx++);
		o.setFinishingMethod(id > 0 ? new FinishingMethod(id) : null);
		o.setPrimaryID(rs.getString(idx++));
		id = rs.getLong(idx++);
		o.setRelatedCustomer(id > 0 ? new Customer(id) : null);
		o.setCustomerOwned("Y".equals(rs.getString(idx++)));
		id = rs.getLong(idx++);
		o.setStatus(id > 0 ? new Status(id) : null);
		id = rs.getLong(idx++);
		o.setStay(id > 0 ? new Stay(id) : null);
		o.setWashesTotal(rs.getInt(idx++));
		o.setRepairsTotal(rs.getInt(idx++));
		o.setRewashTotal(rs.getInt(idx++));
		id = rs.getLong(idx++);
		o.setSubstituteProduct(id > 0 ? new Product(id) : null);
		id = rs.getLong(idx++);
		o.setSubstituteSizeDefinition(id > 0 ? new SizeDefinition(id) : null);
		o.setPoolItem(rs.getInt(idx++));
		id = rs.getLong(idx++);
		o.setPrevStay(id > 0 ? new Stay(id) : null);
		o.setStayChangeDate(rs.getDate(idx++));
		o.setBatchNumber(rs.getString(idx++));
		id = rs.getLong(idx++);
		o.setBusinessUnit(id > 0 ? new BusinessUnit(id) : null);
		o.setLastScanDate(rs.getTimestamp(idx++));
		id = rs.getLong(idx++);
		o.setReplacementWorkOrder(id > 0 ? new WorkOrder(id) : null);
		o.setPlannedDeliveryDate(rs.getDate(idx++));
		id = rs.getLong(idx++);
		o.setUniqueBundle(id > 0 ? new UniqueBundle(id) : null);
		o.setLastOutScanDate(rs.getTimestamp(idx++));
		id = rs.getLong(idx++);
		o.setActiveStockLocation(id > 0 ? new ActiveStockLocation(id) : null);
		id = rs.getLong(idx++);
		o.setPrevStatus(id > 0 ? new Status(id) : null);
		o.setStatusChangeDate(rs.getDate(idx++));
		o.setDeliveryFromStock("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		o.setDistributionPointID(rs.getLong(idx++));
		id = rs.getLong(idx++);
		o.setLastDistributionPoint(id > 0 ? new DistributionPoint(id) : null);
		if (o instanceof UniqueItemPool) {
			// a pool item is at its distribution point (its references are loaded by the caller)
			((UniqueItemPool) o).setDistributionPoint(o.getDistributionPointID() > 0 ? new DistributionPoint(o.getDistributionPointID()) : null);
			((UniqueItemPool) o).setLastDistributionPointLink(id > 0 ? new DistributionPointLink(id) : null);
		}
		// the residual value (percentage and amount), the lease weeks (none when the item was not leased) and the
		// replacement price the residual value is a part of
		o.setResidualValue(rs.getDouble(idx++));
		o.setResidualValueAmount(rs.getDouble(idx++));
		int leaseWeeks = rs.getInt(idx++);
		o.setLeaseWeeks(rs.wasNull() ? null : Integer.valueOf(leaseWeeks));
		o.setReplacementPrice(rs.getDouble(idx++));
		return idx;
	}

	/** the item's status with its code, as the scans read it after a load, its flags, and its fixed info (with its currency) when it has one */
	@Override
	public void loadDetails(UniqueItem o) throws ServerArchipelException {
		if (o.getStatus() != null)
			genericLoadInfo(o.getStatus());
		if (o.getAllUniqueItemFlags() == null)
			o.setAllUniqueItemFlags(pdUniqueItemFlag.loadAll(o.getID()));
		if (o.getUniqueItemFixedInfo() == null && exists("select 1 from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = ?", o.getID())) {
			UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo(o.getID());
			pdUniqueItemFixedInfo.loadInfo(fixedInfo);
			if (fixedInfo.getCurrency() != null)
				genericLoadInfo(fixedInfo.getCurrency());
			o.setUniqueItemFixedInfo(fixedInfo);
		}
	}

	@Override
	public int readDataIntoObject(ResultSet rs, UniqueItem o, int idx, boolean loadAll) throws SQLException {
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<UniqueItem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		return select("select " + FIELDS + " from UNIQUEITEM" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by PRIMARYID", sc);
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		for (String[] pc : PROPERTY_COLUMNS)
			if (pc[0].equals(property))
				return pc[1];
		return property;
	}

	/** the items of the statement, which selects FIELDS; the parameters are a selection criteria or plain values */
	private ArrayList<UniqueItem> select(String sql, Object... args) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueItem> al = new ArrayList<UniqueItem>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			if (args.length == 1 && args[0] instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) args[0]) != null)
					doBindVariables(stmt, (SelectionCriteria) args[0]);
			} else {
				bind(stmt, 1, args);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItem o = new UniqueItem(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				al.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private static int bind(PreparedStatement stmt, int idx, Object... args) throws SQLException {
		for (Object arg : args) {
			if (arg instanceof java.util.Date && !(arg instanceof Date) && !(arg instanceof Timestamp))
				stmt.setTimestamp(idx++, new Timestamp(((java.util.Date) arg).getTime()));
			else
				stmt.setObject(idx++, arg);
		}
		return idx;
	}

	/** @return the first column of the first row as a number, -1 without a row */
	private long queryLong(String sql, Object... args) throws ServerArchipelException {
		Object value = queryValue(sql, args);
		return value == null ? -1 : ((Number) value).longValue();
	}

	/** @return the first column of the first row, null without a row */
	private Object queryValue(String sql, Object... args) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, 1, args);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	private boolean exists(String sql, Object... args) throws ServerArchipelException {
		return queryValue(sql, args) != null;
	}

	/** @return the number of rows changed */
	private int update(String sql, Object... args) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, 1, args);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private ArrayList<Long> queryIDs(String sql, Object... args) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Long> ids = new ArrayList<Long>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			bind(stmt, 1, args);
			rs = stmt.executeQuery();
			while (rs.next())
				ids.add(rs.getLong(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ids;
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	private long currentBusinessUnitID() {
		return getSession().getCurrentBusinessUnit().getID();
	}

	// ---------------------------------------------------------------- ID codes

	/**
	 * The item of an ID code, searched by its primary ID, then by its secondary IDs.
	 * @param businessUnitID the unit the item (or its secondary ID) must belong to; 0 or below: any unit
	 * @return the item's ID, -1 if none
	 */
	private long findUniqueItemID(String idCode, long businessUnitID, boolean checkPrimary, boolean checkSecondary) throws ServerArchipelException {
		if (idCode == null)
			return -1;
		long id = -1;
		if (checkPrimary)
			id = businessUnitID > 0 ? queryLong("select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = ? and BUSINESSUNIT_ID = ?", idCode, businessUnitID)
					: queryLong("select UNIQUEITEM_ID from UNIQUEITEM where PRIMARYID = ?", idCode);
		if (id == -1 && checkSecondary)
			id = businessUnitID > 0
					? queryLong("select UNIQUEITEM_ID from SECONDARYUNIQUEITEM where SECONDARYID = ? and BUSINESSUNIT_ID = ?", idCode, businessUnitID)
					: queryLong("select UNIQUEITEM_ID from SECONDARYUNIQUEITEM where SECONDARYID = ?", idCode);
		return id;
	}

	/** the business unit of the check: the given one, else the session's, or none when not checked */
	private long checkedBusinessUnit(boolean checkBusinessUnit, long businessUnitID) {
		if (!checkBusinessUnit)
			return -1;
		return businessUnitID > 0 ? businessUnitID : currentBusinessUnitID();
	}

	/** the item of the primary or secondary ID in the session's business unit */
	@Override
	public long getUniqueItemID(String iDCode) throws ServerArchipelException {
		return getUniqueItemID(iDCode, true);
	}

	@Override
	public long getUniqueItemID(String iDCode, boolean checkBusinessUnit) throws ServerArchipelException {
		return findUniqueItemID(iDCode, checkedBusinessUnit(checkBusinessUnit, -1), true, true);
	}

	/** the item of the primary ID in the business unit */
	@Override
	public long getUniqueItemID(String primaryID, long buID) throws ServerArchipelException {
		return findUniqueItemID(primaryID, buID, true, false);
	}

	/**
	 * @param checkBusinessUnit only in the session's business unit
	 * @param flag2 not used by the search
	 * @param checkPrimary search the primary IDs
	 * @param checkSecondary search the secondary IDs
	 */
	@Override
	public long getUniqueItemID(String idCode, boolean checkBusinessUnit, boolean flag2, boolean checkPrimary, boolean checkSecondary)
			throws ServerArchipelException {
		return findUniqueItemID(idCode, checkedBusinessUnit(checkBusinessUnit, -1), checkPrimary, checkSecondary);
	}

	/** as the form above, the business unit given (0 or below: the session's) */
	@Override
	public long getUniqueItemID(String uniqueItemIdCode, boolean checkBusinessUnit, boolean flag2, boolean checkPrimary, boolean checkSecondary,
			long processBUID) throws ServerArchipelException {
		return findUniqueItemID(uniqueItemIdCode, checkedBusinessUnit(checkBusinessUnit, processBUID), checkPrimary, checkSecondary);
	}

	@Override
	public long getUniqueItemID(String idCodeStr, boolean checkBusinessUnit, boolean flag2, boolean checkPrimary, boolean checkSecondary, long id,
			boolean flag5) throws ServerArchipelException {
		return findUniqueItemID(idCodeStr, checkedBusinessUnit(checkBusinessUnit, id), checkPrimary, checkSecondary);
	}

	@Override
	public long getUniqueItemID(String iDCode, boolean checkBusinessUnit, boolean flag2, boolean checkPrimary, boolean checkSecondary,
			long currentBusinessUnitID, boolean flag5, boolean internalBU) throws ServerArchipelException {
		return findUniqueItemID(iDCode, checkedBusinessUnit(checkBusinessUnit, currentBusinessUnitID), checkPrimary, checkSecondary);
	}

	/** the item of the ID code in any business unit, -1 if none */
	@Override
	public long getUniqueItemIDCheckTemporary(String idCode) throws ServerArchipelException {
		return findUniqueItemID(idCode, -1, true, true);
	}

	@Override
	public boolean uniqueItemExists(String idCode, long businessUnitID, boolean considerOverAllDBSetting) throws ServerArchipelException {
		boolean overAll = considerOverAllDBSetting && AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID();
		return findUniqueItemID(idCode, overAll ? -1 : businessUnitID, true, true) > 0;
	}

	/** whether the code is a primary or secondary ID of an item of any unit */
	@Override
	public boolean existsOverallPrimaryOrSecondary(String iDCode) throws ServerArchipelException {
		return findUniqueItemID(iDCode, -1, true, true) > 0;
	}

	@Override
	public void loadSecondaryIDInfo(UniqueItem uniqueItem) throws ServerArchipelException {
		Object secondaryID = queryValue("select SECONDARYID from SECONDARYUNIQUEITEM where UNIQUEITEM_ID = ?", uniqueItem.getID());
		if (secondaryID != null)
			uniqueItem.setSecondaryID((String) secondaryID);
	}

	/** @return the primary (or secondary) ID of the item, null if it has none */
	@Override
	public String getPrimaryOrSecondaryID(long itemID, boolean primary) throws ServerArchipelException {
		return (String) queryValue(primary ? "select PRIMARYID from UNIQUEITEM where UNIQUEITEM_ID = ?"
				: "select SECONDARYID from SECONDARYUNIQUEITEM where UNIQUEITEM_ID = ?", itemID);
	}

	/** @return the primary (or secondary) IDs of the items, in the order of the set */
	@Override
	public ArrayList getPrimaryOrSecondaryID(Set iDs, boolean primary) throws ServerArchipelException {
		ArrayList<String> codes = new ArrayList<String>();
		if (iDs == null)
			return codes;
		for (Object id : iDs) {
			String code = getPrimaryOrSecondaryID(((Number) id).longValue(), primary);
			if (code != null)
				codes.add(code);
		}
		return codes;
	}

	@Override
	public void changeUniqueItemIDCode(long uniqueItemID, String newIDCode, boolean isPrimary) throws ServerArchipelException {
		if (isPrimary)
			update("update UNIQUEITEM set PRIMARYID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", newIDCode, getSysUserID(), now(),
					uniqueItemID);
		else
			update("update SECONDARYUNIQUEITEM set SECONDARYID = ? where UNIQUEITEM_ID = ?", newIDCode, uniqueItemID);
	}

	/** adds the secondary ID in the session's business unit */
	@Override
	public void addSecondaryID(long uniqueItemID, String secondaryID, String primaryID) throws ServerArchipelException {
		addSecondaryID(uniqueItemID, secondaryID, primaryID, currentBusinessUnitID());
	}

	/**
	 * Adds the secondary ID to the item, unless the code is already an ID of another item of the unit.
	 * @return whether it was added
	 */
	@Override
	public boolean addSecondaryID(long uniqueItemID, String secondaryID, String primaryID, long businessUnitID) throws ServerArchipelException {
		long other = findUniqueItemID(secondaryID, businessUnitID, true, true);
		if (other > 0 && other != uniqueItemID)
			return false;
		if (other == uniqueItemID && exists("select 1 from SECONDARYUNIQUEITEM where UNIQUEITEM_ID = ? and SECONDARYID = ?", uniqueItemID, secondaryID))
			return true;
		return update("insert into SECONDARYUNIQUEITEM (UNIQUEITEM_ID, SECONDARYID, BUSINESSUNIT_ID) values (?, ?, ?)", uniqueItemID, secondaryID,
				businessUnitID) == 1;
	}

	@Override
	public String getStringSequenceNextVal(String seqName) throws ServerArchipelException {
		try {
			return String.valueOf(getSequenceNextVal(Transaction.getConnection(), seqName));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return "";
		}
	}

	// ---------------------------------------------------------------- loading by code

	/** the item, as a non-pool item when it has its row in UNIQUEITEMNONPOOL, else as a pool item when it is one */
	private UniqueItem loadTyped(long id) throws ServerArchipelException {
		if (id <= 0)
			return null;
		UniqueItem ui;
		if (uniqueItemNonPoolExists(id)) {
			UniqueItemNonPool uinp = new UniqueItemNonPool(id);
			pdUniqueItemNonPool.loadInfo(uinp);
			ui = uinp;
		} else if (isPoolItem(id)) {
			ui = new UniqueItemPool(id);
		} else {
			ui = new UniqueItem(id);
		}
		loadInfo(ui);
		// the item's business unit, with its plant
		if (ui.getBusinessUnit() != null)
			pdBusinessUnit.loadInfo(ui.getBusinessUnit());
		if (ui instanceof UniqueItemPool && ((UniqueItemPool) ui).getDistributionPoint() != null) {
			// the pool item's distribution point, with its department
			DistributionPoint dp = ((UniqueItemPool) ui).getDistributionPoint();
			pdDistributionPoint.loadInfo(dp);
			if (dp.getDepartment() != null)
				pdDepartment.loadInfo(dp.getDepartment());
		}
		return ui;
	}

	/** the non-pool item of the primary ID in the business unit; null if there is none */
	@Override
	public UniqueItemNonPool getUniqueItemByIDCode(long businessUnitID, String primaryID) throws ServerArchipelException {
		long id = findUniqueItemID(primaryID, businessUnitID, true, false);
		if (id <= 0 || !uniqueItemNonPoolExists(id))
			return null;
		return (UniqueItemNonPool) loadTyped(id);
	}

	/**
	 * The item of the primary or secondary ID in the business unit (in any unit when the ID codes
	 * are unique over all units); null if there is none.
	 * @param checkRag also when the code is the ID of a ragged item: then null as well
	 */
	@Override
	public UniqueItem getUniqueItemByIDCode(long currentBusinessUnitID, String idCode, boolean checkRag, boolean overAllUniqueGarmentID)
			throws ServerArchipelException {
		return loadTyped(findUniqueItemID(idCode, overAllUniqueGarmentID ? -1 : currentBusinessUnitID, true, true));
	}

	@Override
	public UniqueItem getUniqueItemByIDCodeCheckForORBU(long processBUID, String uniqueItemIdCode, boolean checkRag, boolean isOverAllUniqueGarmentID,
			boolean loadAlsoStatusCode, boolean checkForOrBU) throws ServerArchipelException {
		return getUniqueItemByIDCode(processBUID, uniqueItemIdCode, checkRag, isOverAllUniqueGarmentID);
	}

	@Override
	public UniqueItem getUniqueItemByIDCodeCheckForORBU(long buId, String idCode, boolean checkRag, boolean isOverAllUniqueGarmentID,
			boolean loadAlsoStatusCode, boolean checkForOrBU, int number, boolean flag4, Plant plant) throws ServerArchipelException {
		return getUniqueItemByIDCode(buId, idCode, checkRag, isOverAllUniqueGarmentID);
	}

	@Override
	public UniqueItem getUniqueItemByIDCodeCheckForORBU(long processingBusinessUnitId, String iDCode, boolean checkRag, boolean isOverAllUniqueGarmentID,
			boolean loadAlsoStatusCode, boolean checkForOrBU, long customerID, boolean flag4, Plant plant, long internalBUID, boolean hasCentralStock,
			boolean checkForCurrentBU) throws ServerArchipelException {
		return getUniqueItemByIDCode(processingBusinessUnitId, iDCode, checkRag, isOverAllUniqueGarmentID);
	}

	@Override
	public UniqueItem getUniqueItemByIDCodeCheckForORBU(long businessUnitID, String iDCode, boolean checkRag, boolean isOverAllUniqueGarmentID,
			boolean loadAlsoStatusCode, boolean checkForOrBU, long id, boolean flag, Plant plant, long internalBusinessUnitID,
			boolean hasCentralStockModule, boolean checkForCurrentBU, boolean allowUniqueItemsInStock, boolean checkOnlyForItemsInCirculation,
			boolean flag2) throws ServerArchipelException {
		return getUniqueItemByIDCode(businessUnitID, iDCode, checkRag, isOverAllUniqueGarmentID);
	}

	// ---------------------------------------------------------------- single facts of an item

	@Override
	public boolean uniqueItemNonPoolExists(long uniqueItemID) throws ServerArchipelException {
		return exists("select 1 from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = ?", uniqueItemID);
	}

	@Override
	public boolean isPoolItem(long uniqueItemID) throws ServerArchipelException {
		return getPoolItem(uniqueItemID) == 1;
	}

	/** @return the POOLITEM value of the item, -1 if there is no such item */
	@Override
	public int getPoolItem(long uniqueItemID) throws ServerArchipelException {
		return (int) queryLong("select nvl(POOLITEM, 0) from UNIQUEITEM where UNIQUEITEM_ID = ?", uniqueItemID);
	}

	/** @return the code of the item's status, null if none */
	@Override
	public String getStatusForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		return (String) queryValue("select S.CODE from UNIQUEITEM UI, STATUS S where UI.STATUS_ID = S.STATUS_ID and UI.UNIQUEITEM_ID = ?", uniqueItemID);
	}

	/** @return the item's product, -1 if none */
	@Override
	public long getProductForUniqueItem(long uipID) throws ServerArchipelException {
		return queryLong("select PRODUCT_ID from UNIQUEITEM where UNIQUEITEM_ID = ?", uipID);
	}

	@Override
	public int getActualNumberOfWashes(long uisiID) throws ServerArchipelException {
		return (int) Math.max(0, queryLong("select nvl(WASHESTOTAL, 0) from UNIQUEITEM where UNIQUEITEM_ID = ?", uisiID));
	}

	/** whether the code is the primary or secondary ID of a ragged item */
	@Override
	public boolean isRag(String iDCode) throws ServerArchipelException {
		return exists("select 1 from RAGGEDITEM where PRIMARYID = ? or SECONDARYID = ?", iDCode, iDCode);
	}

	/** the status "in circulation" (UI 20) */
	@Override
	public long getStatusInCirculationID() throws ServerArchipelException {
		return getStatusInCirculationID(getSession());
	}

	/** the status "in circulation" (UI 20) in the language of the session */
	public static long getStatusInCirculationID(Session session) throws ServerArchipelException {
		return AppServer.getInstance().getStatusID("UI", "20", session.getLocale());
	}

	// ---------------------------------------------------------------- modifications

	/** the modifications of the item, in their sequence */
	@Override
	public ArrayList loadAllModifications(long uniqueItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueItemModification> al = new ArrayList<UniqueItemModification>();
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select MODIFICATION_ID, SEQUENCENUMBER from UNIQUEITEMMODIFICATION where UNIQUEITEM_ID = ? order by SEQUENCENUMBER");
			stmt.setLong(1, uniqueItemID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemModification m = new UniqueItemModification(rs.getLong(1));
				m.setSequenceNumber(rs.getShort(2));
				al.add(m);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public long getNoOfExistingModifications(long uniqueItemId) throws ServerArchipelException {
		return Math.max(0, queryLong("select count(*) from UNIQUEITEMMODIFICATION where UNIQUEITEM_ID = ?", uniqueItemId));
	}

	/** replaces the item's modifications by those it holds, numbered in their order */
	@Override
	public void storeAllModifications(UniqueItem ui) throws ServerArchipelException {
		update("delete from UNIQUEITEMMODIFICATION where UNIQUEITEM_ID = ?", ui.getID());
		if (ui.getAllUniqueItemModifications() == null)
			return;
		short seq = 1;
		for (UniqueItemModification m : ui.getAllUniqueItemModifications()) {
			if (m.getDbFlag() == 'D')
				continue;
			update("insert into UNIQUEITEMMODIFICATION (UNIQUEITEM_ID, MODIFICATION_ID, SEQUENCENUMBER) values (?, ?, ?)", ui.getID(), m.getID(), seq);
			m.setSequenceNumber(seq++);
		}
	}

	// ---------------------------------------------------------------- updates of single columns

	@Override
	public void updateUniqueItemWashesTotal(long uniqueItemID, int washesTotal) throws ServerArchipelException {
		update("update UNIQUEITEM set WASHESTOTAL = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", washesTotal,
				getSysUserID(), now(), uniqueItemID);
	}

	/** the item disconnected from its delivery gets back its previous status and stay (where it has them), changed today */
	@Override
	public void updateUniqueItemPreviousStatusAndStay(UniqueItem ui) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		update("update UNIQUEITEM set STATUS_ID = nvl(PREVSTATUS_ID, STATUS_ID), STAY_ID = nvl(PREVSTAY_ID, STAY_ID), STATUSCHANGEDATE = ?, "
				+ "STAYCHANGEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", today, today, getSysUserID(), now(), ui.getID());
	}

	/** the item gets back the status and stay it had before its last scan (its previous ones, where it has them) */
	@Override
	public void updateUniqueItemPreviousState(UniqueItem ui) throws ServerArchipelException {
		update("update UNIQUEITEM set STATUS_ID = nvl(PREVSTATUS_ID, STATUS_ID), STAY_ID = nvl(PREVSTAY_ID, STAY_ID), SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where UNIQUEITEM_ID = ?", getSysUserID(), now(), ui.getID());
	}

	/**
	 * the item whose outscan is cancelled (its delivery scans deleted) gets back its previous stay (where it has one) and, as
	 * its last outscan, that of its latest delivery scan left
	 */
	@Override
	public void updateUniqueItemPreviousStayAndLastOutScanDate(UniqueItem ui) throws ServerArchipelException {
		update("update UNIQUEITEM set STAY_ID = nvl(PREVSTAY_ID, STAY_ID), LASTOUTSCANDATE = (select max(SCANTIMESTAMP) from DELIVERYSCAN "
				+ "where UNIQUEITEM_LINK_ID = ?), SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", ui.getID(), getSysUserID(), now(), ui.getID());
	}

	@Override
	public void updateUniqueItemLastDistributionPoint(UniqueItem ui) throws ServerArchipelException {
		update("update UNIQUEITEM set LASTDISTRIBUTIONPOINT_LINK_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
				idOrNull(ui.getLastDistributionPoint()), getSysUserID(), now(), ui.getID());
	}

	private static Long idOrNull(obvatia.bl.PersistentObject po) {
		return po == null || po.getID() <= 0 ? null : po.getID();
	}

	/** moves the item to the stay; with keepPrevious the current stay becomes its previous stay */
	@Override
	public void updateStayStatus(long uniqueItemID, long stayID, boolean keepPrevious) throws ServerArchipelException {
		update("update UNIQUEITEM set PREVSTAY_ID = " + (keepPrevious ? "STAY_ID" : "PREVSTAY_ID") + ", STAY_ID = ?, STAYCHANGEDATE = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", stayID, new Date(System.currentTimeMillis()), getSysUserID(), now(),
				uniqueItemID);
	}

	/** clears the item's replacement work order; @return the work order it had, -1 if none */
	@Override
	public long clearReplacementWorkOrder(long uniqueItemID) throws ServerArchipelException {
		long workOrderID = queryLong("select REPLACEMENTWORKORDER_ID from UNIQUEITEM where UNIQUEITEM_ID = ? and REPLACEMENTWORKORDER_ID is not null",
				uniqueItemID);
		update("update UNIQUEITEM set REPLACEMENTWORKORDER_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", getSysUserID(), now(),
				uniqueItemID);
		return workOrderID;
	}

	@Override
	public void clearPlannedDeliveryDate(long uniqueItemID) throws ServerArchipelException {
		update("update UNIQUEITEM set PLANNEDDELIVERYDATE = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", getSysUserID(), now(),
				uniqueItemID);
	}

	/** sets the item's replacement work order; @return the item's new timestamp */
	@Override
	public Timestamp updateReplacementWoForUI(long workOrderID, long uinpID) throws ServerArchipelException {
		Timestamp ts = now();
		update("update UNIQUEITEM set REPLACEMENTWORKORDER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
				workOrderID > 0 ? workOrderID : null, getSysUserID(), ts, uinpID);
		return ts;
	}

	/** the link row of the item now points at its ragged item (same ID) instead of the item */
	@Override
	public void updateUniqueItemLinkOnRag(long id) throws ServerArchipelException {
		update("update UNIQUEITEM_LINK set UNIQUEITEM_ID = null, RAGGEDITEM_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_LINK_ID = ?", id,
				getSysUserID(), now(), id);
	}

	/** sets the batch number on the item; @return the item's new timestamp */
	@Override
	public Object updateBatchNumber(long uniqueItemID, long batchNumber) throws ServerArchipelException {
		Timestamp ts = now();
		update("update UNIQUEITEM set BATCHNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", String.valueOf(batchNumber),
				getSysUserID(), ts, uniqueItemID);
		return ts;
	}

	/** one more wash on the item, its timestamp set to the one given */
	@Override
	public void updateWashesTotal(long uniqueItemID, Timestamp timestamp) throws ServerArchipelException {
		update("update UNIQUEITEM set WASHESTOTAL = nvl(WASHESTOTAL, 0) + 1, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", getSysUserID(),
				timestamp == null ? now() : timestamp, uniqueItemID);
	}

	/** the pool items with the old distribution point get the new one */
	@Override
	public void updateDistributionPointForPoolItems(long oldDistributionPointID, long newDistributionPointID) throws ServerArchipelException {
		update("update UNIQUEITEM set DISTRIBUTIONPOINT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DISTRIBUTIONPOINT_ID = ? and POOLITEM = 1",
				newDistributionPointID, getSysUserID(), now(), oldDistributionPointID);
	}

	// ---------------------------------------------------------------- lists

	@Override
	public ArrayList getUniqueItemsForActiveStockLocation(long activeStockLocationID) throws ServerArchipelException {
		return select("select " + FIELDS + " from UNIQUEITEM where ACTIVESTOCKLOCATION_ID = ? order by PRIMARYID", activeStockLocationID);
	}

	/** the pool items (with their data) that carry the fabric charge */
	@Override
	public ArrayList<UniqueItemPool> getUniqueItemsPerFabricCharge(long fabricChargeID) throws ServerArchipelException {
		ArrayList<UniqueItemPool> al = new ArrayList<UniqueItemPool>();
		for (UniqueItem ui : select("select " + FIELDS + " from UNIQUEITEM where UNIQUEITEM_ID in "
				+ "(select UNIQUEITEM_LINK_ID from UNIQUEITEMFABRICCHARGE where FABRICCHARGE_ID = ?) order by PRIMARYID", fabricChargeID)) {
			al.add(new UniqueItemPool(ui));
		}
		return al;
	}

	/**
	 * An item counts as scanned when its last scan is the stock correction's (type 84, which the correction takes a second
	 * ahead), or with withStockInventoryScan the stock inventory's (65); scanned items are left out when hideScanned.
	 */
	@Override
	public ArrayList<UniqueItemPool> getUniqueItemsForCorrection(long productID, long sizeID, long customerID, Boolean customerOwned, long gradeID,
			long stockRoomLocationID, boolean hideScanned, boolean withStockInventoryScan) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder("select " + FIELDS + " from UNIQUEITEM where UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEITEMFIXEDINFO "
				+ "where STOCKROOMLOCATION_ID = ?");
		List<Object> values = new ArrayList<Object>();
		values.add(stockRoomLocationID);
		range(sql, values, gradeID <= 0, "QUALITYGRADE_ID", gradeID, gradeID);
		sql.append(")");
		range(sql, values, productID <= 0, "PRODUCT_ID", productID, productID);
		range(sql, values, sizeID <= 0, "SIZEDEFINITION_ID", sizeID, sizeID);
		range(sql, values, customerOwned == null, "nvl(CUSTOMEROWNED, 'N')", Boolean.TRUE.equals(customerOwned) ? "Y" : "N", Boolean.TRUE.equals(customerOwned) ? "Y" : "N");
		range(sql, values, customerOwned == null, "nvl(RELATEDCUSTOMER_ID, 0)", Math.max(customerID, 0), Math.max(customerID, 0));
		ArrayList<Long> scanned = queryIDs("select S.UNIQUEITEM_LINK_ID from SCAN S, UNIQUEITEMFIXEDINFO UIFI where UIFI.STOCKROOMLOCATION_ID = ? "
				+ "and S.UNIQUEITEM_LINK_ID = UIFI.UNIQUEITEM_ID and S.TRANSACTIONTYPE_ID in (84, ?) and S.SCANTIMESTAMP = (select max(SCANTIMESTAMP) "
				+ "from SCAN where UNIQUEITEM_LINK_ID = S.UNIQUEITEM_LINK_ID)", stockRoomLocationID, withStockInventoryScan ? 65 : 84);
		// the stock of the product, size and grade is out of service when the last out-of-service status of its stock
		// reservation in the location's stock room is 1, as PDStockRoomLocation reads it for the location's products
		boolean oos = SqlHelper.queryLong(0, "select max(OOSP.STATUS) from OUTOFSERVICEPRODUCT OOSP, STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI,"
				+ " STOCKROOMLOCATION L where L.STOCKROOMLOCATION_ID = ? and SDI.STOCKROOM_ID = L.STOCKROOM_ID and SDI.PRODUCT_ID = ? and SDI.SIZEDEFINITION_ID = ?"
				+ " and SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID and SRG.QUALITYGRADE_ID = ? and OOSP.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID"
				+ " and OOSP.SEQUENCENUMBER = (select max(O.SEQUENCENUMBER) from OUTOFSERVICEPRODUCT O where O.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID)",
				stockRoomLocationID, productID, sizeID, gradeID) == 1;
		ArrayList<UniqueItemPool> items = new ArrayList<UniqueItemPool>();
		for (UniqueItem ui : select(sql.append(" order by PRIMARYID").toString(), values.toArray())) {
			ui.setScannedCorrection(scanned.contains(ui.getID()));
			if (!hideScanned || !ui.isScannedCorrection()) {
				UniqueItemPool item = new UniqueItemPool(ui);
				item.setOOS(oos);
				// the related customer's name and the business unit's code, which the stock correction's grid shows
				if (item.getRelatedCustomer() != null)
					item.getRelatedCustomer().setName((String) SqlHelper.value("select NAME from CUSTOMER where CUSTOMER_ID = ?", item.getRelatedCustomer().getID()));
				if (item.getBusinessUnit() != null)
					item.getBusinessUnit().setCode((String) SqlHelper.value("select CODE from BUSINESSUNIT where BUSINESSUNIT_ID = ?", item.getBusinessUnit().getID()));
				items.add(item);
			}
		}
		return items;
	}

	/** the codes of the item's size and finishing method */
	@Override
	public ArrayList getSizeAndFinishingMethodCodes(long uiid) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<String> al = new ArrayList<String>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select SD.CODE, FM.CODE from UNIQUEITEM UI "
					+ "left outer join SIZEDEFINITION SD on UI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID "
					+ "left outer join FINISHINGMETHOD FM on UI.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID where UI.UNIQUEITEM_ID = ?");
			stmt.setLong(1, uiid);
			rs = stmt.executeQuery();
			if (rs.next()) {
				al.add(rs.getString(1));
				al.add(rs.getString(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** a web service transaction of the type for the item (and the scan, if any); @return its ID */
	@Override
	public long createWebServiceTransaction(UniqueItem uniqueItem, String transactionType, long scanID) throws ServerArchipelException {
		try {
			long id = getTableNextID(Transaction.getConnection(), "WEBSERVICETRANSACTION");
			update("insert into WEBSERVICETRANSACTION (WEBSERVICETRANSACTION_ID, UNIQUEITEM_ID, TRANSACTIONTYPE, TRANSACTIONDATE, SCAN_ID, "
					+ "SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)", id, uniqueItem.getID(), transactionType, now(), scanID > 0 ? scanID : null,
					getSysUserID(), now());
			return id;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		}
	}

	// ---------------------------------------------------------------- plant department filter

	/**
	 * The condition on a plant department column for a selection of the scans and counts and the
	 * delivery notes: 0 the department given (the internal one, else the processing one), 4 the
	 * departments of the processing plant, 6 those of the current plant, 7 those of the internal
	 * plant. bindVariablesForPlantDepartmentFilter binds its values.
	 */
	public static String getSqlForPlantDepartmentFilter(String column, boolean hasInternalCalc, long internalPlantDepartmentID,
			long processingPlantDepartmentID, int plantDepartmentSelection) {
		switch (plantDepartmentSelection) {
		case 0:
			return internalPlantDepartmentID > 0 || processingPlantDepartmentID > 0 ? " and " + column + " = ? \n" : " ";
		case 4:
		case 6:
		case 7:
			return " and " + column + " in (select PLANTDEPARTMENT_ID from PLANTDEPARTMENT where PLANT_ID = ?) \n";
		default:
			return " ";
		}
	}

	/** binds the values of getSqlForPlantDepartmentFilter from idx on; @return the next index */
	public static int bindVariablesForPlantDepartmentFilter(PreparedStatement stmt, int idx, int plantDepartmentSelection, boolean hasInternalCalc,
			long internalPlantDepartmentID, long processingPlantDepartmentID, long processingPlantID, long internalPlantID, long currentPlantID)
			throws SQLException {
		switch (plantDepartmentSelection) {
		case 0:
			if (internalPlantDepartmentID > 0)
				stmt.setLong(idx++, internalPlantDepartmentID);
			else if (processingPlantDepartmentID > 0)
				stmt.setLong(idx++, processingPlantDepartmentID);
			break;
		case 4:
			stmt.setLong(idx++, processingPlantID > 0 ? processingPlantID : currentPlantID);
			break;
		case 6:
			stmt.setLong(idx++, currentPlantID);
			break;
		case 7:
			stmt.setLong(idx++, internalPlantID > 0 ? internalPlantID : currentPlantID);
			break;
		default:
			break;
		}
		return idx;
	}

	// ---------------------------------------------------------------- jobs of the screens, interfaces, settlements and plant processes

	@Override
	public void updateUIResValInfoForWearer(long wearerID) throws ServerArchipelException {
		// the wearer's garments carry no residual value and no lease weeks any more
		update("update UNIQUEITEM set RESIDUALVALUE = 0, RESIDUALVALUEAMOUNT = 0, LEASEWEEKS = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID in "
				+ "(select UINP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE where UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID "
				+ "and WE.WEARER_ID = ?)", getSysUserID(), now(), wearerID);
	}

	@Override
	public int getNumberOfUiForOutscanStockroomShippingPerWOL(long workOrderID, long wolID) throws ServerArchipelException {
		// the items issued by the work order with the product and size of the line
		return (int) Math.max(0, queryLong("select count(*) from UNIQUEITEM UI, UNIQUEITEMFIXEDINFO UIFI, WORKORDERLINE WOL "
				+ "where UI.UNIQUEITEM_ID = UIFI.UNIQUEITEM_ID and UIFI.ISSUEDBYWORKORDER_ID = ? and WOL.WORKORDERLINE_ID = ? "
				+ "and UI.PRODUCT_ID = WOL.PRODUCT_LINK_ID and UI.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_LINK_ID", workOrderID, wolID));
	}

	@Override
	public long getUniqueItemsForExportToIndaut(long plantID, long specialSizeId, OutputStreamWriter osw) throws ServerArchipelException {
		// every garment of a wearer of the plant's business units, but those of the special size, one line each as the
		// interface writes it; @return the number of lines written
		long count = 0;
		try {
			for (Long id : queryIDs("select UI.UNIQUEITEM_ID from UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP, BUSINESSUNIT BU where UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID "
					+ "and UI.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.PLANT_ID = ? and (UI.SIZEDEFINITION_ID is null or UI.SIZEDEFINITION_ID <> ?) "
					+ "order by UI.PRIMARYID", plantID, specialSizeId)) {
				UniqueItemNonPool ui = (UniqueItemNonPool) loadTyped(id);
				loadDetails(ui);
				loadSecondaryIDInfo(ui);
				ui.setLastInScanDate((Timestamp) queryValue("select LASTINSCANDATE from UNIQUEITEM where UNIQUEITEM_ID = ?", id));
				for (obvatia.bl.PersistentObject po : new obvatia.bl.PersistentObject[] { ui.getWearerEmployment(), ui.getProduct(), ui.getSizeDefinition(),
						ui.getStay() })
					if (po != null)
						genericLoadInfo(po);
				if (ui.getWearerEmployment() != null && ui.getWearerEmployment().getWearer() != null)
					genericLoadInfo(ui.getWearerEmployment().getWearer());
				osw.write(obvatia.bl.garment.InterfaceIndaut.getLineFromUniqueItem(ui) + obvatia.bl.garment.InterfaceIndaut.CRLF);
				count++;
			}
			osw.flush();
		} catch (java.io.IOException e) {
			ExceptionHandlerServer.handle(e);
		}
		return count;
	}

	@Override
	public ArrayList getNonPoolItemsForRecall(long customerID) throws ServerArchipelException {
		// the customer's garments of wearers that carry a flag recalling them from the garment dispenser, with their business
		// unit, wearer employment and size
		ArrayList<UniqueItemNonPool> items = new ArrayList<UniqueItemNonPool>();
		for (Long id : queryIDs("select distinct UI.UNIQUEITEM_ID from UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP, UNIQUEITEMFLAG UIF, FLAG F "
				+ "where UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UIF.FLAG_ID = F.FLAG_ID "
				+ "and F.RECALLITEMFROMGARMDISP = 'Y' and UI.RELATEDCUSTOMER_ID = ? order by UI.UNIQUEITEM_ID", customerID))
			items.add((UniqueItemNonPool) loadTyped(id));
		return items;
	}

	@Override
	public ArrayList getNonPoolItemsForUnimat(String text, long customerID) throws ServerArchipelException {
		// the recall list of the UNIMAT export, flat: per garment of the customer's wearers at a garment dispenser that
		// carries a flag recalling it from the dispenser, its primary ID, the code of the dispenser and its secondary ID
		// (text, null from the export, is not used to select)
		ArrayList<String> list = new ArrayList<String>();
		for (Object[] row : SqlHelper.rows("select distinct UI.PRIMARYID, GD.CODE, (select max(SUI.SECONDARYID) from SECONDARYUNIQUEITEM SUI "
				+ "where SUI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID) from UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE, GARMENTDISPENSER GD, "
				+ "UNIQUEITEMFLAG UIF, FLAG F where UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID "
				+ "and WE.GARMENTDISPENSER_ID = GD.GARMENTDISPENSER_ID and UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UIF.FLAG_ID = F.FLAG_ID "
				+ "and F.RECALLITEMFROMGARMDISP = 'Y' and UI.RELATEDCUSTOMER_ID = ? order by UI.PRIMARYID", customerID)) {
			list.add((String) row[0]);
			list.add((String) row[1]);
			list.add((String) row[2]);
		}
		return list;
	}

	@Override
	public ArrayList getNonPoolItemsForUnimatCheckIn(String text, long customerID) throws ServerArchipelException {
		// the check-in list of the UNIMAT export, flat: per garment of the customer's wearers at a garment dispenser that is in
		// circulation at the customer (stay 20), its primary ID, the code of the dispenser, the date of its last out-scan
		// (yyyyMMdd) and its secondary ID (text, null from the export, is not used to select)
		ArrayList<String> list = new ArrayList<String>();
		java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("yyyyMMdd");
		for (Object[] row : SqlHelper.rows("select UI.PRIMARYID, GD.CODE, UI.LASTOUTSCANDATE, (select max(SUI.SECONDARYID) from SECONDARYUNIQUEITEM SUI "
				+ "where SUI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID) from " + GARMENTS_AT_DISPENSER + " and UI.STAY_ID = ? order by UI.PRIMARYID", customerID,
				getStatusInCirculationID(), AppServer.getInstance().getStayID(1, 20, getSession().getLocale()))) {
			list.add((String) row[0]);
			list.add((String) row[1]);
			list.add(row[2] == null ? "" : fmt.format((java.util.Date) row[2]));
			list.add((String) row[3]);
		}
		return list;
	}

	@Override
	public void updateToCleanInGarmDisp(long customerID) throws ServerArchipelException {
		// the garments of the check-in list just exported are clean in the garment dispenser (stay 22)
		update("update UNIQUEITEM set PREVSTAY_ID = STAY_ID, STAY_ID = ?, STAYCHANGEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID in "
				+ "(select UI.UNIQUEITEM_ID from " + GARMENTS_AT_DISPENSER + " and UI.STAY_ID = ?)", AppServer.getInstance().getStayID(1, 22,
				getSession().getLocale()), new Date(System.currentTimeMillis()), getSysUserID(), now(), customerID, getStatusInCirculationID(),
				AppServer.getInstance().getStayID(1, 20, getSession().getLocale()));
	}

	@Override
	public ArrayList getNonPoolItemsForInscanTransaction(long customerID) throws ServerArchipelException {
		// the IDs of the garments of the customer's wearers at a garment dispenser that were scanned in and are in the laundry
		// (stay 30): the in-scan transactions (200) of the export
		return queryIDs("select UI.UNIQUEITEM_ID from " + GARMENTS_AT_DISPENSER + " and UI.STAY_ID = ? and UI.LASTINSCANDATE is not null "
				+ "order by UI.LASTINSCANDATE, UI.PRIMARYID", customerID, getStatusInCirculationID(), AppServer.getInstance().getStayID(1, 30,
				getSession().getLocale()));
	}

	@Override
	public void updateUniquePoolItemsDeliveryDate(long noteNumber, Date deliveryDate) throws ServerArchipelException {
		// the pool items scanned out on the packing note are planned to be delivered on its delivery date
		update("update UNIQUEITEM set PLANNEDDELIVERYDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where POOLITEM = 1 and UNIQUEITEM_ID in "
				+ "(select DS.UNIQUEITEM_LINK_ID from DELIVERYSCAN DS, PACKINGNOTE PN where DS.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PN.NOTENUMBER = ?)",
				deliveryDate, getSysUserID(), now(), noteNumber);
	}

	@Override
	public void updateUIforDeleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException {
		// the items of the note's delivery scans go back to the stay they had before the scan
		update("update UNIQUEITEM UI set STAY_ID = (select max(DS.PREVIOUSSTAY_ID) from DELIVERYSCAN DS where DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID "
				+ "and DS.PACKINGNOTE_ID = ? and DS.PREVIOUSSTAY_ID is not null), SYSTEMUSER_ID = ?, TIMESTAMP = ? where UI.UNIQUEITEM_ID in "
				+ "(select DS.UNIQUEITEM_LINK_ID from DELIVERYSCAN DS where DS.PACKINGNOTE_ID = ? and DS.PREVIOUSSTAY_ID is not null)", packingNoteID,
				getSysUserID(), now(), packingNoteID);
	}

	@Override
	public void updateUniqueORPacksforDeleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException {
		// the garments packed in the OR packs of the note's delivery scans go back to the stay the pack had before the scan
		update("update UNIQUEITEM UI set STAY_ID = (select max(DS.PREVIOUSSTAY_ID) from DELIVERYSCAN DS, UNIQUEORPACKCONTENTS UOC, UNIQUEORPACKUNIQUECONTENTS UOUC "
				+ "where DS.PACKINGNOTE_ID = ? and DS.UNIQUEITEM_LINK_ID = UOC.UNIQUEITEM_ID and UOC.UNIQUEORPACKCONTENTS_ID = UOUC.UNIQUEORPACKCONTENTS_ID "
				+ "and UOUC.UNIQUEITEM_ID = UI.UNIQUEITEM_ID), SYSTEMUSER_ID = ?, TIMESTAMP = ? where UI.UNIQUEITEM_ID in (select UOUC.UNIQUEITEM_ID "
				+ "from DELIVERYSCAN DS, UNIQUEORPACKCONTENTS UOC, UNIQUEORPACKUNIQUECONTENTS UOUC where DS.PACKINGNOTE_ID = ? and DS.PREVIOUSSTAY_ID is not null "
				+ "and DS.UNIQUEITEM_LINK_ID = UOC.UNIQUEITEM_ID and UOC.UNIQUEORPACKCONTENTS_ID = UOUC.UNIQUEORPACKCONTENTS_ID)", packingNoteID, getSysUserID(),
				now(), packingNoteID);
	}

	@Override
	public void updateUniqueItemsForCancelPackingNote(long pnNoteNumber, long businessUnitID) throws ServerArchipelException {
		// the items, not the OR packs, scanned out with the cancelled note
		cancelOutScansOfNote(pnNoteNumber, businessUnitID, false);
	}

	@Override
	public void updateUniqueORPacksForCancelPackingNote(long pnNoteNumber, long businessUnitID) throws ServerArchipelException {
		// the OR packs (pool item 3) scanned out with the cancelled note
		cancelOutScansOfNote(pnNoteNumber, businessUnitID, true);
	}

	@Override
	public boolean existsORPackSterileForUniqueItem(long uiID) throws ServerArchipelException {
		return exists("select 1 from UNIQUEORPACKSTERILE where UNIQUEITEM_ID = ?", uiID);
	}

	@Override
	public void updateUniqueItemORPack(long uniqueItemID) throws ServerArchipelException {
		// the garments packed in the OR pack take the pack's status and stay again
		update("update UNIQUEITEM UI set STATUS_ID = (select P.STATUS_ID from UNIQUEITEM P where P.UNIQUEITEM_ID = ?), STAY_ID = (select P.STAY_ID "
				+ "from UNIQUEITEM P where P.UNIQUEITEM_ID = ?), SYSTEMUSER_ID = ?, TIMESTAMP = ? where UI.UNIQUEITEM_ID in (select UOUC.UNIQUEITEM_ID "
				+ "from UNIQUEORPACKUNIQUECONTENTS UOUC, UNIQUEORPACKCONTENTS UOC where UOUC.UNIQUEORPACKCONTENTS_ID = UOC.UNIQUEORPACKCONTENTS_ID "
				+ "and UOC.UNIQUEITEM_ID = ?)", uniqueItemID, uniqueItemID, getSysUserID(), now(), uniqueItemID);
	}

	@Override
	public List<UniqueItem> getAllUniqueItemForORPackContent(long uniqueItemID) throws ServerArchipelException {
		return select("select " + FIELDS + " from UNIQUEITEM where UNIQUEITEM_ID in (select UOUC.UNIQUEITEM_ID from UNIQUEORPACKUNIQUECONTENTS UOUC, "
				+ "UNIQUEORPACKCONTENTS UOC where UOUC.UNIQUEORPACKCONTENTS_ID = UOC.UNIQUEORPACKCONTENTS_ID and UOC.UNIQUEITEM_ID = ?) order by PRIMARYID",
				uniqueItemID);
	}

	@Override
	public void updateUniqueItemsForCleanroomBatch(long cleanroomBatchID, boolean decreaseUniqueItemWashes) throws ServerArchipelException {
		// the washes counted for the batch are taken back
		if (!decreaseUniqueItemWashes)
			return;
		update("update UNIQUEITEM set WASHESTOTAL = case when nvl(WASHESTOTAL, 0) > 0 then WASHESTOTAL - 1 else 0 end, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where UNIQUEITEM_ID in (select UNIQUEITEM_ID from CLEANROOMBATCHCONTENT where CLEANROOMBATCH_ID = ?)", getSysUserID(), now(), cleanroomBatchID);
	}

	@Override
	public void updateUniqueItemNonPoolForCleanroomBatch(long cleanroomBatchID) throws ServerArchipelException {
		update("update UNIQUEITEMNONPOOL set WASHESTHISISSUE = case when nvl(WASHESTHISISSUE, 0) > 0 then WASHESTHISISSUE - 1 else 0 end, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID in (select UNIQUEITEM_ID from CLEANROOMBATCHCONTENT where CLEANROOMBATCH_ID = ?)",
				getSysUserID(), now(), cleanroomBatchID);
	}

	@Override
	public UniqueItemScanInfo getUniqueItemInfoForScanInPack(String iDCode, int packageType, long packContentsID, byte allowPackContents, boolean useForMultiScan, long parentPackID, long packID, boolean checkPackContents) throws ServerArchipelException {
		// the item of the ID code in the session's business unit to be packed in the pack (packID) for the line (packContentsID)
		// of the pack's contents: a pack itself for a pack in a pack (package type 6); with checkPackContents of the line's product
		// and size or of one of its alternatives; in no other pack yet. Null when there is no such item
		long id = findUniqueItemID(iDCode, currentBusinessUnitID(), true, true);
		if (id <= 0)
			return null;
		UniqueItem ui = new UniqueItem(id);
		loadInfo(ui);
		obvatia.util.ABSResourceBundle res = obvatia.util.ABSResourceBundle.getBundle("ServerMessages_Res", getSession().getLocale());
		if (packageType == 6 && ui.getPoolItem() != 3)
			throw new ServerArchipelException(res.getString("msgItemNotPack"));
		if (checkPackContents && !exists("select 1 from PACKCONTENTS PC where PC.PACKCONTENTS_ID = ? and ((PC.PRODUCT_ID = ? and PC.SIZEDEFINITION_ID = ?) "
				+ "or exists (select 1 from PACKCONTENTSALTERNATIVE PCA where PCA.PACKCONTENTS_ID = PC.PACKCONTENTS_ID and PCA.PRODUCT_ID = ? "
				+ "and PCA.SIZEDEFINITION_ID = ?))", packContentsID, id(ui.getProduct()), id(ui.getSizeDefinition()), id(ui.getProduct()),
				id(ui.getSizeDefinition())))
			throw new ServerArchipelException(res.getString("msgWrongProduct"));
		if (exists("select 1 from UNIQUEORPACKUNIQUECONTENTS UOUC, UNIQUEORPACKCONTENTS UOC where UOUC.UNIQUEORPACKCONTENTS_ID = UOC.UNIQUEORPACKCONTENTS_ID "
				+ "and UOUC.UNIQUEITEM_ID = ? and UOC.UNIQUEITEM_ID <> ?", id, parentPackID))
			throw new ServerArchipelException(res.getString("msgIsContentOfPack"));
		UniqueItemScanInfo uisi = new UniqueItemScanInfo();
		uisi.setId(id);
		uisi.setPrimaryID(ui.getPrimaryID());
		uisi.setPoolItemValue(ui.getPoolItem());
		uisi.setStatusID(id(ui.getStatus()));
		uisi.setStayID(id(ui.getStay()));
		uisi.setBusinessUnitID(id(ui.getBusinessUnit()));
		uisi.setWashes(ui.getWashesTotal());
		uisi.setFlags(pdUniqueItemFlag.loadAll(id, true));
		if (ui.getProduct() != null) {
			genericLoadInfo(ui.getProduct());
			uisi.setProductID(ui.getProduct().getID());
			uisi.setProductCode(ui.getProduct().getCode());
		}
		if (ui.getSizeDefinition() != null) {
			genericLoadInfo(ui.getSizeDefinition());
			uisi.setSizeID(ui.getSizeDefinition().getID());
			uisi.setSizeDefinitionCode(ui.getSizeDefinition().getCode());
		}
		return uisi;
	}

	@Override
	public void updateLossInvoiceLine(ArrayList processedLossWearerInventoriesR, Date invoiceDate) throws ServerArchipelException {
		PDUniqueItemFixedInfo.linkLossItems(processedLossWearerInventoriesR, 4, invoiceDate, true, invoiceDate);
	}

	@Override
	public void updateLossDecreaseInvoiceLine(ArrayList processedDecreaseWINV, Date invoiceDate) throws ServerArchipelException {
		PDUniqueItemFixedInfo.linkLossItems(processedDecreaseWINV, 7, invoiceDate, false, invoiceDate);
	}

	@Override
	public UniqueItemFixedInfo getUniqueItemAMM(String uniqueItemID, long custNumber, long wearerNumber) throws ServerArchipelException {
		// the garment of the AMM bar code (its primary or a secondary ID, of any unit) of the wearer with the number at the
		// customer with the number: its fixed info (only its ID when it has none), null when there is no such garment
		long id = queryLong("select UI.UNIQUEITEM_ID from UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE, WEARER W, CUSTOMER C "
				+ "where UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WE.WEARER_ID = W.WEARER_ID "
				+ "and W.CUSTOMER_ID = C.CUSTOMER_ID and C.CUSTOMERNUMBER = ? and W.WEARERNUMBER = ? and (UI.PRIMARYID = ? or UI.UNIQUEITEM_ID in "
				+ "(select SUI.UNIQUEITEM_ID from SECONDARYUNIQUEITEM SUI where SUI.SECONDARYID = ?))", custNumber, wearerNumber, uniqueItemID, uniqueItemID);
		if (id <= 0)
			return null;
		UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo(id);
		if (exists("select 1 from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = ?", id))
			pdUniqueItemFixedInfo.loadInfo(fixedInfo);
		return fixedInfo;
	}

	@Override
	public void putFlagForWInvInCirculationGarments(long wInvID, long statusID, long flagID, Date date) throws ServerArchipelException {
		// the items of the wearer inventory with the status get the flag from the date on
		String items = "select UINP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP, UNIQUEITEM UI where UINP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
				+ "and UINP.WEARERINVENTORY_ID = ? and UI.STATUS_ID = ?";
		update("update UNIQUEITEMFLAG set STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FLAG_ID = ? and UNIQUEITEM_ID in (" + items + ")", date,
				getSysUserID(), now(), flagID, wInvID, statusID);
		update("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) select X.UNIQUEITEM_ID, ?, ?, ?, ? from (" + items
				+ ") X where not exists (select 1 from UNIQUEITEMFLAG UIF where UIF.UNIQUEITEM_ID = X.UNIQUEITEM_ID and UIF.FLAG_ID = ?)", flagID, date,
				getSysUserID(), now(), wInvID, statusID, flagID);
	}

	@Override
	public void ragInBatch(ArrayList al, ReasonCode reasonCodeProcessLostItems, RagReason ragReasonProcessLostItems, boolean onlyFlagged, Date datePlusDays) throws ServerArchipelException {
		// onlyFlagged: only the items flagged for replacement (4) or a decreased maximum inventory (7) since the date or before
		ragItems(itemsChargedForLoss(al, onlyFlagged, datePlusDays), reasonCodeProcessLostItems, ragReasonProcessLostItems);
	}

	@Override
	public void makeCOGFromCompleteSettlement(ArrayList al, ReasonCode reasonCodeProcessLostItems, boolean flag, Date datePlusDays) throws ServerArchipelException {
		makeCOG(itemsChargedForLoss(al, flag, datePlusDays));
	}

	@Override
	public void ragInBatchForMBYO(ReasonCode reasonCodeProcessLostItems, RagReason ragReasonProcessLostItems, long invoiceID) throws ServerArchipelException {
		// the items bought out (merchandise buy-out charge) on the lines of the invoice are ragged
		ragItems(queryIDs("select distinct UM.UNIQUEITEM_ID from UNIQUEITEMMBYO UM, INVOICELINE IL, UNIQUEITEM UI where UM.INVOICELINE_ID = IL.INVOICELINE_ID "
				+ "and UM.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and IL.INVOICEHEADER_ID = ? order by UM.UNIQUEITEM_ID", invoiceID), reasonCodeProcessLostItems,
				ragReasonProcessLostItems);
	}

	@Override
	public void resetToZeroLossReplacementInvoiceLineFromSettlement(ArrayList wearerInv, Date invoiceDate) throws ServerArchipelException {
		unlinkLossItems(wearerInv, 4, invoiceDate);
	}

	@Override
	public void resetToZeroLossDecreaseInvoiceLineFromSettlement(ArrayList wearerInv, Date invoiceDate) throws ServerArchipelException {
		unlinkLossItems(wearerInv, 7, invoiceDate);
	}

	@Override
	public void ragInBatch(ArrayList wiLinesForRagInBatchOrMakeCOG, ReasonCode reasonCodeProcessLostItems, RagReason ragReasonProcessLostItems) throws ServerArchipelException {
		ragItems(itemsChargedForLoss(wiLinesForRagInBatchOrMakeCOG, false, null), reasonCodeProcessLostItems, ragReasonProcessLostItems);
	}

	@Override
	public void makeCOGFromCompleteSettlement(ArrayList wiLinesForRagInBatchOrMakeCOG, ReasonCode reasonCodeProcessLostItems) throws ServerArchipelException {
		makeCOG(itemsChargedForLoss(wiLinesForRagInBatchOrMakeCOG, false, null));
	}

	@Override
	public PackingNote getPackingNoteNumberForUniqueItem(long itemID) throws ServerArchipelException {
		return lastPackingNote(itemID);
	}

	@Override
	public boolean isPrintNameLabelOnEmblemTemplateLevel(long productID, long sizeDefinitionID, long wearerEmploymentID) throws ServerArchipelException {
		// the emblem template of the wearer's inventory line of the product and size prints the name label
		return exists("select 1 from WEARERINVENTORY WI, EMBLEMTEMPLATE ET where ET.EMBLEMTEMPLATE_ID = WI.EMBLEMTEMPLATE_ID and WI.WEAREREMPLOYMENT_ID = ? "
				+ "and WI.PRODUCT_ID = ? and WI.SIZEDEFINITION_ID = ? and ET.PRINTNAMELABEL = 'Y'", wearerEmploymentID, productID, sizeDefinitionID);
	}

	@Override
	public LabelLayout getConfiguredLabelLayout(long customerID, long wearerFunctionID, int labelType) throws ServerArchipelException {
		// the layout of the label type (1 code label, 2 name label) of the wearer function, else of the customer, else the
		// default layout of the type; null if there is none
		String column = labelType == 1 ? "CODELABELLAYOUT_ID" : "NAMELABELLAYOUT_ID";
		long id = wearerFunctionID > 0 ? queryLong("select " + column + " from WEARERFUNCTION where WEARERFUNCTION_ID = ? and " + column + " is not null",
				wearerFunctionID) : -1;
		if (id <= 0)
			id = queryLong("select " + column + " from CUSTOMER where CUSTOMER_ID = ? and " + column + " is not null", customerID);
		if (id <= 0)
			id = queryLong("select min(LABELLAYOUT_ID) from LABELLAYOUT where LABELTYPE = ? and DEFAULTLAYOUT = 'Y'", labelType);
		return id <= 0 ? null : loaded(new LabelLayout(id));
	}

	@Override
	public long getUniqueItemAMM(String idCodeStr) throws ServerArchipelException {
		// the item of the AMM bar code: its primary or a secondary ID, of any unit; -1 if none
		return findUniqueItemID(idCodeStr, -1, true, true);
	}

	@Override
	public boolean isCurrentBusinessUnitForUniqueItem(String idCodeStr) throws ServerArchipelException {
		return findUniqueItemID(idCodeStr, currentBusinessUnitID(), true, true) > 0;
	}

	@Override
	public BusinessUnit getConnectedBU(String idCodeStr, boolean flag, boolean isAmm) throws ServerArchipelException {
		// the business unit (with its code and description) of the item with the primary or secondary ID in any unit, null if none
		long id = findUniqueItemID(idCodeStr, -1, true, true);
		if (id <= 0)
			return null;
		BusinessUnit bu = new BusinessUnit(queryLong("select BUSINESSUNIT_ID from UNIQUEITEM where UNIQUEITEM_ID = ?", id));
		if (bu.getID() <= 0)
			return null;
		pdBusinessUnit.loadInfo(bu);
		return bu;
	}

	@Override
	public ArrayList getRepairPointers(long uniqueItemID, long flagRepairID) throws ServerArchipelException {
		// the item's repair pointers of the repair flag, with their repair types
		ArrayList<RepairPointerInfo> pointers = new ArrayList<RepairPointerInfo>();
		for (Object[] row : SqlHelper.rows("select REPAIRTYPE_ID, REPAIRICON_ID, FRONT, FREETEXT from UNIQUEITEMREPAIRPOINTER where UNIQUEITEM_ID = ? "
				+ "and FLAG_ID = ? order by REPAIRTYPE_ID, REPAIRICON_ID", uniqueItemID, flagRepairID)) {
			RepairPointerInfo rp = new RepairPointerInfo();
			if (row[0] != null) {
				RepairType type = new RepairType(((Number) row[0]).longValue());
				genericLoadInfo(type);
				rp.setRepairType(type);
			}
			rp.setRepairIconID(row[1] == null ? 0 : ((Number) row[1]).intValue());
			rp.setFront("Y".equals(row[2]));
			rp.setFreeText((String) row[3]);
			pointers.add(rp);
		}
		return pointers;
	}

	@Override
	public String getBusinessUnitInformationForUniqueItem(String iDCode) throws ServerArchipelException {
		// the code and description of the business unit of the item with the primary or secondary ID (of any unit), null if none
		long id = findUniqueItemID(iDCode, -1, true, true);
		if (id <= 0)
			return null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select BU.CODE, BU.DESCRIPTION from UNIQUEITEM UI, BUSINESSUNIT BU "
					+ "where UI.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and UI.UNIQUEITEM_ID = ?");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) + " " + rs.getString(2) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void storeAllModificationsUpdateStock(UniqueItem uniqueItem, ArrayList<UniqueItemModification> allUniqueItemModifications, long noOfExistingModifications) throws ServerArchipelException {
		// without a stock quantity to update, the item's modifications become those given
		uniqueItem.setAllUniqueItemModifications(allUniqueItemModifications);
		storeAllModifications(uniqueItem);
	}

	@Override
	public void loadInfoForIssue(UniqueItem uniqueItem) throws ServerArchipelException {
		// the item with its fixed info (purchase and issue data, its stock location with the location's stock room, which the
		// issue's transit setting reads), when it has one
		loadInfo(uniqueItem);
		if (exists("select 1 from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = ?", uniqueItem.getID())) {
			UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo(uniqueItem.getID());
			pdUniqueItemFixedInfo.loadInfo(fixedInfo);
			if (fixedInfo.getStockRoomLocation() != null)
				genericLoadInfo(fixedInfo.getStockRoomLocation());
			uniqueItem.setUniqueItemFixedInfo(fixedInfo);
		}
	}

	@Override
	public ArrayList getQuitMatUniqueItemsForActiveOutscan(long routeControlID, long productID, long sizeDefinitionID, long customerID) throws ServerArchipelException {
		// the quit mats of the customer of the product and size (the customer is on the route control's stops)
		return itemsInActiveStock(productID, sizeDefinitionID, customerID, true);
	}

	@Override
	public ArrayList getQuitMatUniqueItemsForActiveOutscan(long routeControlID) throws ServerArchipelException {
		// the quit mats in the active stock of the customers of the route control's stops, by customer, product and size,
		// each row [item, the customer's packing note on the route control or 0, its line of the product and size or 0]
		ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		Flag quitMat = quitMatFlag();
		if (quitMat == null)
			return rows;
		String pn = "select max(PN.PACKINGNOTE_ID) from PACKINGNOTE PN, DISTRIBUTIONPOINT DIP, DEPARTMENT D where PN.ROUTECONTROL_ID = ? "
				+ "and PN.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and DIP.DEPARTMENT_ID = D.DEPARTMENT_ID and D.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID";
		for (UniqueItem ui : select("select UI." + FIELDS.replace(",", ",UI.") + " from UNIQUEITEM UI where UI.ACTIVESTOCKLOCATION_ID is not null "
				+ "and UI.RELATEDCUSTOMER_ID in (select S.CUSTOMER_LINK_ID from STOP S where S.ROUTECONTROL_ID = ?) and exists (select 1 from UNIQUEITEMFLAG F "
				+ "where F.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and F.FLAG_ID = ?) order by UI.RELATEDCUSTOMER_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.PRIMARYID",
				routeControlID, quitMat.getID())) {
			long pnID = queryLong("select nvl((" + pn.replace("UI.RELATEDCUSTOMER_ID", "?") + "), 0) from DUAL", routeControlID, ui.getRelatedCustomer().getID());
			long pnlID = pnID <= 0 ? 0 : Math.max(0, queryLong("select min(PACKINGNOTELINE_ID) from PACKINGNOTELINE where PACKINGNOTE_ID = ? "
					+ "and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?", pnID, id(ui.getProduct()), id(ui.getSizeDefinition())));
			genericLoadInfo(ui.getActiveStockLocation());
			ArrayList<Object> row = new ArrayList<Object>();
			row.add(ui);
			row.add(Long.valueOf(Math.max(0, pnID)));
			row.add(Long.valueOf(pnlID));
			rows.add(row);
		}
		return rows;
	}

	@Override
	public ArrayList getUniqueItemsForBuyOut(ProductListPerCustomer plpc, WearerInventory wi) throws ServerArchipelException {
		// the items the customer does not own yet, in stock (UI 10) or in circulation (UI 20): those of the customer's product
		// (and finishing method) of the product list line, else those of the wearer inventory; each with its details
		StringBuilder sql = new StringBuilder("select UI.UNIQUEITEM_ID from UNIQUEITEM UI where nvl(UI.CUSTOMEROWNED, 'N') <> 'Y' and UI.STATUS_ID in (?, ?)");
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(AppServer.getInstance().getStatusID("UI", "10", getSession().getLocale()));
		values.add(getStatusInCirculationID());
		if (plpc != null) {
			sql.append(" and UI.PRODUCT_ID = ? and " + CUSTOMER_OF_ITEM + " = ?");
			values.add(plpc.getProduct().getID());
			values.add(plpc.getCustomer().getID());
			if (plpc.getFinishingMethod() != null) {
				sql.append(" and UI.FINISHINGMETHOD_ID = ?");
				values.add(plpc.getFinishingMethod().getID());
			}
		} else {
			sql.append(" and UI.UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ?)");
			values.add(wi.getID());
		}
		ArrayList<UniqueItem> items = new ArrayList<UniqueItem>();
		for (Long id : queryIDs(sql.append(" order by UI.PRIMARYID").toString(), values.toArray())) {
			UniqueItem ui = loadTyped(id);
			loadDetails(ui);
			if (ui instanceof UniqueItemNonPool)
				genericLoadInfo(((UniqueItemNonPool) ui).getWearerEmployment());
			items.add(ui);
		}
		return items;
	}

	@Override
	public void updateResidualValueForLease(UniqueItem ui) throws ServerArchipelException {
		// the residual value (percentage and amount) of the replacement price, the lease weeks and the ownership that the
		// lease left the item with
		update("update UNIQUEITEM set RESIDUALVALUE = ?, RESIDUALVALUEAMOUNT = ?, REPLACEMENTPRICE = ?, LEASEWEEKS = ?, CUSTOMEROWNED = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where UNIQUEITEM_ID = ?", ui.getResidualValue(), ui.getResidualValueAmount(), ui.getReplacementPrice(), ui.getLeaseWeeks(),
				ui.isCustomerOwned() ? "Y" : "N", getSysUserID(), now(), ui.getID());
	}

	@Override
	public boolean isValidForStockTransfer(long purchaseOrderId, String idCode) throws ServerArchipelException {
		// the item of the ID code is in stock (UI 10), of a product and size that a line of the stock transfer of the internal
		// purchase order ships, and not on that transfer yet
		long id = findUniqueItemID(idCode, -1, true, true);
		return id > 0 && exists("select 1 from UNIQUEITEM UI, STOCKTRANSFERHEADER STH, STOCKTRANSFERLINE STL where UI.UNIQUEITEM_ID = ? and UI.STATUS_ID = ? "
				+ "and STH.INTERNALPURCHASEORDERHEADER_ID = ? and STL.STOCKTRANSFERHEADER_ID = STH.STOCKTRANSFERHEADER_ID and STL.PRODUCT_LINK_ID = UI.PRODUCT_ID "
				+ "and STL.SIZEDEFINITION_LINK_ID = UI.SIZEDEFINITION_ID and not exists (select 1 from STOCKTRANSFERUNIQUEITEM STU "
				+ "where STU.STOCKTRANSFERHEADER_ID = STH.STOCKTRANSFERHEADER_ID and STU.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID)", id,
				AppServer.getInstance().getStatusID("UI", "10", getSession().getLocale()), purchaseOrderId);
	}

	@Override
	public ArrayList<UniqueItem> getUniqueItemsForReportMissingItems(DTOMissingItemsParameters parameters) throws ServerArchipelException {
		// the garments of wearers in circulation (UI 20) at the customer (stay 20) last scanned before the date of the selection,
		// or never; of its customer when given; each with its details and its wearer's customer
		StringBuilder sql = new StringBuilder("select UI.UNIQUEITEM_ID from UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE, WEARER W "
				+ "where UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WE.WEARER_ID = W.WEARER_ID "
				+ "and UI.STATUS_ID = ? and UI.STAY_ID = ? and (UI.LASTSCANDATE is null or UI.LASTSCANDATE < ?)");
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(getStatusInCirculationID());
		values.add(AppServer.getInstance().getStayID(1, 20, getSession().getLocale()));
		values.add(parameters.getLastScanBefore() == null ? obvatia.util.ABSUtil.getTruncSysdate() : parameters.getLastScanBefore());
		range(sql, values, parameters.getCustomerID() <= 0, "W.CUSTOMER_ID", parameters.getCustomerID(), parameters.getCustomerID());
		ArrayList<UniqueItem> items = new ArrayList<UniqueItem>();
		for (Long id : queryIDs(sql.append(" order by W.CUSTOMER_ID, W.WEARERNUMBER, UI.PRIMARYID").toString(), values.toArray())) {
			UniqueItemNonPool uinp = (UniqueItemNonPool) loadTyped(id);
			loadDetails(uinp);
			loadWearerAndCustomer(uinp);
			items.add(uinp);
		}
		return items;
	}

	@Override
	public ArrayList<String> getAllUniqueItemsForOutscanStockroomShipping(long workOrderID) throws ServerArchipelException {
		// the primary IDs of the items issued by the work order
		ArrayList<String> codes = new ArrayList<String>();
		for (UniqueItem ui : select("select " + FIELDS + " from UNIQUEITEM where UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEITEMFIXEDINFO "
				+ "where ISSUEDBYWORKORDER_ID = ?) order by PRIMARYID", workOrderID))
			codes.add(ui.getPrimaryID());
		return codes;
	}

	@Override
	public void processAllUniqueItemsForInternalValue(OutputStreamWriter logProcessing, Status statusType, long plantID, ArrayList<CostPriceListPerPlant> priceLists, InternalValueCalculationProcess internalValueCalculationProcess) throws ServerArchipelException {
		// the items of the status of the plant's business units, by product, size, finishing method and related customer (the
		// process reuses the price list detail of the item before), each as a pool item with the codes of its product, size
		// and finishing method, its status, fixed info and quality grade, its related customer and the residual value scheme of
		// that customer's product list line of the product, size and finishing method
		try {
			for (Object[] row : SqlHelper.rows("select UI.UNIQUEITEM_ID, UI.PRODUCT_ID, P.CODE, UI.SIZEDEFINITION_ID, SD.CODE, UI.FINISHINGMETHOD_ID, FM.CODE, "
					+ "C.CUSTOMER_ID, C.CUSTOMERNUMBER, (select max(PLPC.RESIDUALVALUESCHEME_ID) from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = C.CUSTOMER_ID "
					+ "and PLPC.PRODUCT_ID = UI.PRODUCT_ID and PLPC.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID and nvl(PLPC.FINISHINGMETHOD_ID, -1) = "
					+ "nvl(UI.FINISHINGMETHOD_ID, -1)) from UNIQUEITEM UI join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID join SIZEDEFINITION SD "
					+ "on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID left outer join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID "
					+ "left outer join CUSTOMER C on C.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID where UI.STATUS_ID = ? and UI.BUSINESSUNIT_ID in "
					+ "(select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ?) order by UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID, "
					+ "UI.RELATEDCUSTOMER_ID, UI.PRIMARYID", statusType.getID(), plantID)) {
				UniqueItemPool ui = new UniqueItemPool(num(row[0]));
				loadInfo(ui);
				loadDetails(ui);
				if (ui.getUniqueItemFixedInfo() != null && ui.getUniqueItemFixedInfo().getQualityGrade() != null)
					genericLoadInfo(ui.getUniqueItemFixedInfo().getQualityGrade());
				ui.setDTOProd(new DTOCodeDesc(num(row[1]), (String) row[2]));
				ui.setDTOSize(new DTOCodeDesc(num(row[3]), (String) row[4]));
				ui.setDTOFM(row[5] == null ? null : new DTOCodeDesc(num(row[5]), (String) row[6]));
				ui.setDebtOrMasterAccntRelatedCustID(num(row[7]));
				ui.setDebtOrMasterAccntRelatedCustNumber((int) num(row[8]));
				ui.setResidualValueScheme(row[9] == null ? null : loaded(new obvatia.bl.customer.ResidualValueScheme(num(row[9]))));
				internalValueCalculationProcess.processUniqueItem(logProcessing, ui, priceLists);
			}
		} catch (java.io.IOException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	public ArrayList<StockRoomLocation> getStandardStockroomLocations(UniqueItem ui, long managingBU, long targetStockroom) throws ServerArchipelException {
		// the active standard locations of the item's product in the target stock room, for its customer (or for any) and its
		// ownership, by priority
		ArrayList<StockRoomLocation> locations = new ArrayList<StockRoomLocation>();
		if (ui == null || ui.getProduct() == null)
			return locations;
		for (Long id : queryIDs("select SLP.STOCKROOMLOCATION_ID from STANDARDLOCATIONPERPRODUCT SLP, STOCKROOMLOCATION SRL "
				+ "where SLP.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID and SRL.STOCKROOM_ID = ? and SLP.PRODUCT_ID = ? and SLP.ACTIVE = 'Y' "
				+ "and (SLP.CUSTOMER_ID is null or SLP.CUSTOMER_ID = ?) and nvl(SLP.CUSTOMEROWNED, 'N') = ? order by SLP.PRIORITY, SRL.ROWCODE, SRL.LOCATIONCODE",
				targetStockroom, ui.getProduct().getID(), id(ui.getRelatedCustomer()), ui.isCustomerOwned() ? "Y" : "N")) {
			StockRoomLocation srl = new StockRoomLocation(id);
			genericLoadInfo(srl);
			locations.add(srl);
		}
		return locations;
	}

	@Override
	public void loadInfoReceiveFromPushOrder(UniqueItem ui, long managingBU, long workOrderID, long targetStockroom, boolean overflow, Boolean booleanValue) throws ServerArchipelException {
		// the item as the receive of a push order shows it: its status, product, size and finishing method with their codes
		// and descriptions, its business unit, its record on the transfer not accepted yet (the newest), and its fixed info (a
		// new one when it has none) with quality grade and stock room location; the screen chooses the location in the target
		// stock room itself
		loadDetails(ui);
		long stuiID = queryLong("select max(STOCKTRANSFERUNIQUEITEM_ID) from STOCKTRANSFERUNIQUEITEM where UNIQUEITEM_LINK_ID = ? "
				+ "and nvl(ACCEPTED, 'N') <> 'Y'", ui.getID());
		if (stuiID > 0) {
			ui.setStockTransferUniqueItem(new StockTransferUniqueItem());
			ui.getStockTransferUniqueItem().setID(stuiID);
			genericLoadInfo(ui.getStockTransferUniqueItem());
		}
		if (ui.getStatus() != null)
			genericLoadInfo(ui.getStatus());
		if (ui.getProduct() != null)
			genericLoadInfo(ui.getProduct());
		if (ui.getSizeDefinition() != null)
			genericLoadInfo(ui.getSizeDefinition());
		if (ui.getFinishingMethod() != null)
			genericLoadInfo(ui.getFinishingMethod());
		if (ui.getBusinessUnit() != null)
			pdBusinessUnit.loadInfo(ui.getBusinessUnit());
		UniqueItemFixedInfo fixedInfo = ui.getUniqueItemFixedInfo();
		if (fixedInfo == null) {
			ui.setUniqueItemFixedInfo(new UniqueItemFixedInfo(ui.getID()));
			return;
		}
		if (fixedInfo.getQualityGrade() != null)
			genericLoadInfo(fixedInfo.getQualityGrade());
		if (fixedInfo.getStockRoomLocation() != null)
			genericLoadInfo(fixedInfo.getStockRoomLocation());
	}

	@Override
	public long getUniqueItemForReceivePushOrder(String iDCode, long targetStockroom) throws ServerArchipelException, java.sql.SQLException {
		// the item of the primary or secondary ID transferred (and not accepted yet) to the target stock room; -1 if none
		return pushedItem(iDCode, targetStockroom, false);
	}

	@Override
	public long getUniqueItemForReceivePushOrderAccepted(String iDCode, long targetStockroom) throws ServerArchipelException, java.sql.SQLException {
		// as above, on a stock transfer that the target stock room has accepted
		return pushedItem(iDCode, targetStockroom, true);
	}

	@Override
	public UniqueItem getInfoForMoveStockWithinStockRoom(long itemID, long fromStockRoomID) throws ServerArchipelException {
		// the item with its status, product and size codes, quality grade and stock room location; null if there is no such item
		if (!exists("select 1 from UNIQUEITEM where UNIQUEITEM_ID = ?", itemID))
			return null;
		UniqueItem ui = loadTyped(itemID);
		loadDetails(ui);
		if (ui.getProduct() != null)
			genericLoadInfo(ui.getProduct());
		if (ui.getSizeDefinition() != null)
			genericLoadInfo(ui.getSizeDefinition());
		UniqueItemFixedInfo fixedInfo = ui.getUniqueItemFixedInfo();
		if (fixedInfo != null && fixedInfo.getQualityGrade() != null)
			genericLoadInfo(fixedInfo.getQualityGrade());
		if (fixedInfo != null && fixedInfo.getStockRoomLocation() != null)
			genericLoadInfo(fixedInfo.getStockRoomLocation());
		return ui;
	}

	@Override
	public void updateFinishingMethodForWearerInv(long wearerEmpl_id, long wearerInv_id, long product_id, long size_id, long newsize_id, long newFinishingMethod_id, long flagID, long reasoncode_id) throws ServerArchipelException {
		// the garments of the wearer's inventory line of the product and size get the new finishing method and size (when one
		// is given), and the flag from today when one is given
		String items = "select UINP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP, UNIQUEITEM UI where UINP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
				+ "and UINP.WEAREREMPLOYMENT_ID = ? and UINP.WEARERINVENTORY_ID = ? and UI.PRODUCT_ID = ? and UI.SIZEDEFINITION_ID = ?";
		ArrayList<Long> ids = queryIDs(items, wearerEmpl_id, wearerInv_id, product_id, size_id);
		for (Long id : ids) {
			update("update UNIQUEITEM set FINISHINGMETHOD_ID = ?, SIZEDEFINITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
					newFinishingMethod_id > 0 ? newFinishingMethod_id : null, newsize_id > 0 ? newsize_id : size_id, getSysUserID(), now(), id);
			if (flagID > 0 && !exists("select 1 from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID = ?", id, flagID))
				update("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)", id, flagID,
						new Date(System.currentTimeMillis()), getSysUserID(), now());
		}
	}

	@Override
	public UniqueItemScanInfo getRouteInfo(UniqueItemScanInfo uisi) throws ServerArchipelException {
		// the route that the item is planned to go out with (its stop, number and description); -1 when it has none
		uisi.setOutRouteID(-1);
		Object[] row = SqlHelper.row("select R.ROUTE_ID, R.ROUTENUMBER, R.DESCRIPTION, UIR.PLANNEDOUTSTOP_ID from UNIQUEITEMROUTE UIR, ROUTE R "
				+ "where UIR.PLANNEDOUTROUTE_ID = R.ROUTE_ID and UIR.UNIQUEITEM_ID = ?", uisi.getId());
		if (row != null) {
			uisi.setOutRouteID(((Number) row[0]).longValue());
			uisi.setOutRouteNumber(row[1] == null ? 0 : ((Number) row[1]).intValue());
			uisi.setOutRouteDescription((String) row[2]);
			uisi.setOutStopID(row[3] == null ? -1 : ((Number) row[3]).longValue());
		}
		return uisi;
	}

	@Override
	public boolean isUniqueItemConnectedToWearerWithGD(long uniqueItemID) throws ServerArchipelException {
		// the item's wearer employment takes its garments from a garment dispenser
		return exists("select 1 from UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE where UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID "
				+ "and WE.GARMENTDISPENSER_ID is not null and UINP.UNIQUEITEM_ID = ?", uniqueItemID);
	}

	/** the plant of the business unit, -1 for none */
	private long plantOf(long businessUnitID) throws ServerArchipelException {
		return businessUnitID <= 0 ? -1 : queryLong("select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnitID);
	}

	@Override
	public ArrayList getExpectedUniqueItems(Date dateOfNextDelivery, long customerID, long departmentID, long routeID, boolean showAllInOutscanSort, String batchNumber, long processingBusinessUnitID, long processingPlantDepartmentID, long internalBusinessUnitID, long internalPlantDepartmentID, int plantDepartmentSelection, boolean isGarmentBatchSort) throws ServerArchipelException {
		// the garments of wearers in circulation expected at the out-scan sort: planned to be delivered on the date to the
		// customer (its department, its planned out route when given), not scanned out to it (stay 20) yet unless all are shown, of the
		// batch at a garment batch sort, of the processing business unit when given, in the plant departments of the selection
		StringBuilder sql = new StringBuilder("select UI.UNIQUEITEM_ID from UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE, DISTRIBUTIONPOINT DP, "
				+ "DEPARTMENT D where UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID "
				+ "and WE.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID and DP.DEPARTMENT_ID = D.DEPARTMENT_ID and D.CUSTOMER_ID = ? and UI.STATUS_ID = ? "
				+ "and UI.PLANNEDDELIVERYDATE >= ? and UI.PLANNEDDELIVERYDATE < ?");
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(customerID);
		values.add(getStatusInCirculationID());
		values.add(dateOfNextDelivery);
		values.add(new Date(dateOfNextDelivery.getTime() + 24L * 3600 * 1000));
		range(sql, values, departmentID <= 0, "D.DEPARTMENT_ID", departmentID, departmentID);
		if (routeID > 0) {
			sql.append(" and UI.UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEITEMROUTE where PLANNEDOUTROUTE_ID = ?)");
			values.add(routeID);
		}
		if (!showAllInOutscanSort) {
			sql.append(" and UI.STAY_ID <> ?");
			values.add(AppServer.getInstance().getStayID(1, 20, getSession().getLocale()));
		}
		if (isGarmentBatchSort && batchNumber != null && batchNumber.length() > 0) {
			sql.append(" and UI.BATCHNUMBER = ?");
			values.add(batchNumber);
		}
		range(sql, values, processingBusinessUnitID <= 0, "UI.BUSINESSUNIT_ID", processingBusinessUnitID, processingBusinessUnitID);
		sql.append(getSqlForPlantDepartmentFilter("D.PLANTDEPARTMENT_ID", internalBusinessUnitID > 0, internalPlantDepartmentID, processingPlantDepartmentID,
				plantDepartmentSelection)).append(" order by UI.PRIMARYID");
		ArrayList<UniqueItem> items = new ArrayList<UniqueItem>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			int idx = bind(stmt, 1, values.toArray());
			BusinessUnit current = getSession().getCurrentBusinessUnit();
			bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, internalBusinessUnitID > 0, internalPlantDepartmentID,
					processingPlantDepartmentID, plantOf(processingBusinessUnitID), plantOf(internalBusinessUnitID),
					current != null && current.getPlant() != null ? current.getPlant().getID() : -1);
			rs = stmt.executeQuery();
			ArrayList<Long> ids = new ArrayList<Long>();
			while (rs.next())
				ids.add(rs.getLong(1));
			for (Long id : ids) {
				UniqueItem ui = loadTyped(id);
				for (obvatia.bl.PersistentObject po : new obvatia.bl.PersistentObject[] { ui.getProduct(), ui.getSizeDefinition(), ui.getStay() })
					if (po != null)
						genericLoadInfo(po);
				items.add(ui);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return items;
	}

	@Override
	public ArrayList getUniqueItemsInGarmentDispenser(SelectionCriteria sc) throws ServerArchipelException {
		// the garments of the customer's (customer_id) wearers at a garment dispenser (the one of garmentdispenser_id when
		// given) in the stays (possibleStays: the numbers 22 clean, 23 issued, 24 taken out, 25 soil), each with its wearer
		// employment, wearer, dispenser, stays, product and size, its last in-scan date and the wearer employment of its last
		// scan with one; by dispenser, product, size and primary ID
		ArrayList<UniqueItem> items = new ArrayList<UniqueItem>();
		Object customerID = conditionValue(sc, "customer_id");
		Object stays = conditionValue(sc, "possibleStays");
		Object dispenserID = conditionValue(sc, "garmentdispenser_id");
		if (!(customerID instanceof Number) || !(stays instanceof List) || ((List) stays).isEmpty())
			return items;
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(customerID);
		if (dispenserID instanceof Number)
			values.add(dispenserID);
		values.addAll((List) stays);
		for (Long id : queryIDs("select UI.UNIQUEITEM_ID from UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE, WEARER W, GARMENTDISPENSER GD, "
				+ "STAY S, PRODUCT P, SIZEDEFINITION SD where UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID "
				+ "and WE.WEARER_ID = W.WEARER_ID and WE.GARMENTDISPENSER_ID = GD.GARMENTDISPENSER_ID and UI.STAY_ID = S.STAY_ID "
				+ "and UI.PRODUCT_ID = P.PRODUCT_ID and UI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID and W.CUSTOMER_ID = ?"
				+ (dispenserID instanceof Number ? " and GD.GARMENTDISPENSER_ID = ?" : "") + " and S.STAYTYPE = 1 and S.STAYNR in ("
				+ getParams(((List) stays).size()) + ") order by GD.DISPENSERNUMBER, P.CODE, SD.CODE, UI.PRIMARYID", values.toArray())) {
			UniqueItemNonPool uinp = (UniqueItemNonPool) loadTyped(id);
			loadSecondaryIDInfo(uinp);
			uinp.setLastInScanDate((Timestamp) queryValue("select LASTINSCANDATE from UNIQUEITEM where UNIQUEITEM_ID = ?", id));
			genericLoadInfo(uinp.getWearerEmployment());
			genericLoadInfo(uinp.getWearerEmployment().getWearer());
			genericLoadInfo(uinp.getWearerEmployment().getGarmentDispenser());
			genericLoadInfo(uinp.getStay());
			if (uinp.getPrevStay() != null)
				genericLoadInfo(uinp.getPrevStay());
			genericLoadInfo(uinp.getProduct());
			genericLoadInfo(uinp.getSizeDefinition());
			long linkID = queryLong("select S.WEAREREMPLOYMENT_LINK_ID from SCAN S where S.UNIQUEITEM_LINK_ID = ? and S.WEAREREMPLOYMENT_LINK_ID is not null "
					+ "order by S.SCANTIMESTAMP desc", id);
			if (linkID > 0)
				uinp.setLastWearerEmploymentLink(loaded(new WearerEmploymentLink(linkID)));
			items.add(uinp);
		}
		return items;
	}

	@Override
	public ArrayList getUniqueItemsSmall(SelectionCriteria sc) throws ServerArchipelException {
		// onlyFirstOne (ActiveStockLocationTable): the first item alone, enough to tell that there are items
		if (sc != null && sc.getAndRemoveCondition("onlyFirstOne") != null) {
			String sqlWhere = getSQLWhere(sc);
			return select("select " + FIELDS + " from UNIQUEITEM where " + (sqlWhere == null ? "" : sqlWhere + " and ") + "ROWNUM = 1", sc);
		}
		return getCollection(sc);
	}

	@Override
	public long noOfCustomersInUniqueItems(SelectionCriteria sc) throws ServerArchipelException {
		return countWhere("count(distinct RELATEDCUSTOMER_ID)", sc);
	}

	@Override
	public long noOfProductSizesInUniqueItems(SelectionCriteria sc) throws ServerArchipelException {
		return countWhere("count(distinct PRODUCT_ID || '-' || SIZEDEFINITION_ID)", sc);
	}

	@Override
	public ArrayList getExpectedItemsForActiveOutscan(long productID, long sizeID, long customerID) throws ServerArchipelException {
		return itemsInActiveStock(productID, sizeID, customerID, false);
	}

	/**
	 * The garments of wearers joined with what the report selections read: the wearer, employment, function, customer,
	 * department, product, size and finishing method.
	 */
	private static final String REPORT_GARMENTS = " from UNIQUEITEM UI join UNIQUEITEMNONPOOL UINP on UINP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
			+ "join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = UINP.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = WE.WEARER_ID "
			+ "join CUSTOMER C on C.CUSTOMER_ID = W.CUSTOMER_ID left outer join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID "
			+ "left outer join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID left outer join WEARERFUNCTION WF on WF.WEARERFUNCTION_ID = WE.WEARERFUNCTION_ID "
			+ "left outer join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID "
			+ "left outer join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID where 1 = 1";

	/** appends "and column between min and max" unless all are selected */
	private static void range(StringBuilder sql, List<Object> values, boolean all, String column, Object min, Object max) {
		if (all)
			return;
		sql.append(" and ").append(column).append(" between ? and ?");
		values.add(min);
		values.add(max);
	}

	/** the ranges of departments, wearers, products, finishing methods and flags (one of the item's flags) of the reports */
	private static void wearerRanges(StringBuilder sql, List<Object> values, boolean allDepartments, long minDepartment, long maxDepartment,
			boolean allWearers, long minWearer, long maxWearer, boolean allProducts, String minProduct, String maxProduct, boolean allFinishing,
			String minFinishing, String maxFinishing, boolean allFlags, String minFlag, String maxFlag) {
		range(sql, values, allDepartments, "D.DEPARTMENTNUMBER", minDepartment, maxDepartment);
		range(sql, values, allWearers, "W.WEARERNUMBER", minWearer, maxWearer);
		range(sql, values, allProducts, "P.CODE", minProduct, maxProduct);
		range(sql, values, allFinishing, "FM.CODE", minFinishing, maxFinishing);
		if (!allFlags) {
			sql.append(" and exists (select 1 from UNIQUEITEMFLAG UIF_, FLAG F_ where UIF_.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UIF_.FLAG_ID = F_.FLAG_ID "
					+ "and F_.CODE between ? and ?)");
			values.add(minFlag);
			values.add(maxFlag);
		}
	}

	/** the garments of the selection with the ranges above, by customer, wearer and primary ID, each with its details and wearer */
	private ArrayList<UniqueItem> reportGarments(StringBuilder sql, List<Object> values, boolean allDepartments, long minDepartment, long maxDepartment,
			boolean allWearers, long minWearer, long maxWearer, boolean allProducts, String minProduct, String maxProduct, boolean allFinishing,
			String minFinishing, String maxFinishing, boolean allFlags, String minFlag, String maxFlag) throws ServerArchipelException {
		wearerRanges(sql, values, allDepartments, minDepartment, maxDepartment, allWearers, minWearer, maxWearer, allProducts, minProduct, maxProduct,
				allFinishing, minFinishing, maxFinishing, allFlags, minFlag, maxFlag);
		ArrayList<UniqueItem> items = new ArrayList<UniqueItem>();
		for (Long id : queryIDs(sql.append(" order by C.CUSTOMERNUMBER, W.WEARERNUMBER, UI.PRIMARYID").toString(), values.toArray())) {
			UniqueItemNonPool uinp = (UniqueItemNonPool) loadTyped(id);
			loadDetails(uinp);
			genericLoadInfo(uinp.getWearerEmployment());
			genericLoadInfo(uinp.getWearerEmployment().getWearer());
			items.add(uinp);
		}
		return items;
	}

	@Override
	public ArrayList getAllForResValuePerWearerReport(String natAccountCode, String chainCode, long masterAccountID, long debtorID, long minCustNo, long maxCustNo, boolean allDepartments, long minDepartment, long maxDepartment, boolean allWearers, long minWearer, long maxWearer, boolean allEmployments, int minEmployment, int maxEmployment, boolean allFunctions, String minFunction, String maxFunction, boolean allProducts, String minProduct, String maxProduct, boolean allFinishing, String minFinishing, String maxFinishing, boolean allFlags, String minFlag, String maxFlag, boolean onlyInactiveWearers) throws ServerArchipelException {
		// the garments in circulation of the wearers of the selection (national account and chain codes, master account, debtor
		// and customer numbers when given, only inactive wearers), each with its flags, fixed info and wearer
		StringBuilder sql = new StringBuilder("select UI.UNIQUEITEM_ID" + REPORT_GARMENTS + " and UI.STATUS_ID = ?");
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(getStatusInCirculationID());
		if (natAccountCode != null && natAccountCode.length() > 0) {
			sql.append(" and C.NATIONALACCOUNT_ID in (select NATIONALACCOUNT_ID from NATIONALACCOUNT where CODE = ?)");
			values.add(natAccountCode);
		}
		if (chainCode != null && chainCode.length() > 0) {
			sql.append(" and C.CHAIN_ID in (select CHAIN_ID from CHAIN where CODE = ?)");
			values.add(chainCode);
		}
		range(sql, values, masterAccountID <= 0, "C.MASTERACCOUNT_ID", masterAccountID, masterAccountID);
		range(sql, values, debtorID <= 0, "C.DEBTOR_ID", debtorID, debtorID);
		range(sql, values, maxCustNo <= 0, "C.CUSTOMERNUMBER", minCustNo, maxCustNo);
		range(sql, values, allEmployments, "WE.SEQUENCENUMBER", minEmployment, maxEmployment);
		range(sql, values, allFunctions, "WF.CODE", minFunction, maxFunction);
		if (onlyInactiveWearers) {
			sql.append(" and W.DATEINACTIVE <= ?");
			values.add(obvatia.util.ABSUtil.getTruncSysdate());
		}
		return reportGarments(sql, values, allDepartments, minDepartment, maxDepartment, allWearers, minWearer, maxWearer, allProducts, minProduct,
				maxProduct, allFinishing, minFinishing, maxFinishing, allFlags, minFlag, maxFlag);
	}

	@Override
	public List<UniqueItemNonPoolDTO> getReportParamsForNotScannedProductsReport(boolean allRoutes, long minRoute, long maxRoute, boolean allCustomers, long minCustNo, long maxCustNo, boolean allDepartments, long minDepartment, long maxDepartment, boolean allWearers, long minWearer, long maxWearer, boolean allProductGroups, String minProductGroup, String maxProductGroup, boolean allProducts, String minProduct, String maxProduct, boolean allSizes, String minSize, String maxSize, boolean allFinishing, String minFinishing, String maxFinishing, boolean allFlags, String minFlag, String maxFlag, boolean allStays, String minStay, String maxStay, boolean allChains, String minChainCode, String maxChainCode, Date notScannedAfterDate, long businessUnitID, String statusCode) throws ServerArchipelException {
		// the garments of wearers of the selection not scanned since the date (never scanned included), of the business unit and
		// with the status (UI code) when given: per garment its customer, product, size, finishing method, washes, residual value,
		// fixed info and the code of its first flag in the flag range
		StringBuilder sql = new StringBuilder("select UI.UNIQUEITEM_ID, C.CUSTOMER_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID, UI.WASHESTOTAL, "
				+ "UI.RESIDUALVALUEAMOUNT, UIFI.DAYSINCIRCPREVISSUE, UIFI.LASTISSUEDATE, UIFI.HISTREPLACEMENTPRICEFIRSTISSUE, UIFI.HISTREPLACEMENTPRICELASTISSUE, "
				+ "(select min(F.CODE) from UNIQUEITEMFLAG UIF, FLAG F where UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UIF.FLAG_ID = F.FLAG_ID"
				+ (allFlags ? "" : " and F.CODE between ? and ?") + ")" + REPORT_GARMENTS.replace(" where 1 = 1", " left outer join UNIQUEITEMFIXEDINFO UIFI "
				+ "on UIFI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID left outer join PRODUCTGROUP PG on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID left outer join STAY S "
				+ "on S.STAY_ID = UI.STAY_ID left outer join CHAIN CH on CH.CHAIN_ID = C.CHAIN_ID where (UI.LASTSCANDATE is null or UI.LASTSCANDATE < ?)"));
		ArrayList<Object> values = new ArrayList<Object>();
		if (!allFlags) {
			values.add(minFlag);
			values.add(maxFlag);
		}
		values.add(notScannedAfterDate == null ? obvatia.util.ABSUtil.getABSMaxDate() : notScannedAfterDate);
		if (!allRoutes) {
			sql.append(" and exists (select 1 from ROUTESTOP RS, ROUTE R where RS.CUSTOMER_ID = C.CUSTOMER_ID and RS.ROUTE_ID = R.ROUTE_ID "
					+ "and R.ROUTENUMBER between ? and ?)");
			values.add(minRoute);
			values.add(maxRoute);
		}
		range(sql, values, allCustomers, "C.CUSTOMERNUMBER", minCustNo, maxCustNo);
		range(sql, values, allProductGroups, "PG.CODE", minProductGroup, maxProductGroup);
		range(sql, values, allSizes, "SD.CODE", minSize, maxSize);
		range(sql, values, allStays, "S.CODE", minStay, maxStay);
		range(sql, values, allChains, "CH.CODE", minChainCode, maxChainCode);
		range(sql, values, businessUnitID <= 0, "UI.BUSINESSUNIT_ID", businessUnitID, businessUnitID);
		if (statusCode != null && statusCode.length() > 0) {
			sql.append(" and UI.STATUS_ID = ?");
			values.add(AppServer.getInstance().getStatusID("UI", statusCode, getSession().getLocale()));
		}
		wearerRanges(sql, values, allDepartments, minDepartment, maxDepartment, allWearers, minWearer, maxWearer, allProducts, minProduct, maxProduct,
				allFinishing, minFinishing, maxFinishing, allFlags, minFlag, maxFlag);
		List<UniqueItemNonPoolDTO> rows = new ArrayList<UniqueItemNonPoolDTO>();
		for (Object[] row : SqlHelper.rows(sql.append(" order by C.CUSTOMERNUMBER, W.WEARERNUMBER, UI.PRIMARYID").toString(), values.toArray())) {
			UniqueItemNonPoolDTO dto = new UniqueItemNonPoolDTO();
			dto.setID(num(row[0]));
			dto.setCustomerID(num(row[1]));
			dto.setProductID(row[2] == null ? -1 : num(row[2]));
			dto.setSizeDefinitionID(row[3] == null ? -1 : num(row[3]));
			dto.setFinishingMethodID(row[4] == null ? -1 : num(row[4]));
			dto.setWashesTotal(row[5] == null ? 0 : (int) num(row[5]));
			dto.setResidualValueAmount(row[6] == null ? 0 : ((Number) row[6]).doubleValue());
			dto.setDaysInCircPrevIssue(row[7] == null ? 0 : (int) num(row[7]));
			dto.setLastIssueDate((java.util.Date) row[8]);
			dto.setHistReplacementPriceFirstUse(row[9] == null ? 0 : (int) num(row[9]));
			dto.setHistReplacementPriceLastUse(row[10] == null ? 0 : (int) num(row[10]));
			dto.setUniqueItemFlagCode(row[11] == null ? "" : (String) row[11]);
			rows.add(dto);
		}
		return rows;
	}

	@Override
	public ArrayList getAllForLeaseBuyOutReport(long customerID, boolean allDepartments, long minDepartment, long maxDepartment, boolean allWearers, long minWearer, long maxWearer, boolean allEmployments, int minEmployment, int maxEmployment, boolean allFunctions, String minFunction, String maxFunction, boolean allProducts, String minProduct, String maxProduct, boolean allFinishing, String minFinishing, String maxFinishing, boolean allFlags, String minFlag, String maxFlag) throws ServerArchipelException {
		// the customer's leased garments (with lease weeks) of wearers that it does not own yet, of the selection, each with its
		// flags, fixed info and wearer
		StringBuilder sql = new StringBuilder("select UI.UNIQUEITEM_ID" + REPORT_GARMENTS + " and C.CUSTOMER_ID = ? and UI.LEASEWEEKS is not null "
				+ "and nvl(UI.CUSTOMEROWNED, 'N') <> 'Y'");
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(customerID);
		range(sql, values, allEmployments, "WE.SEQUENCENUMBER", minEmployment, maxEmployment);
		range(sql, values, allFunctions, "WF.CODE", minFunction, maxFunction);
		return reportGarments(sql, values, allDepartments, minDepartment, maxDepartment, allWearers, minWearer, maxWearer, allProducts, minProduct,
				maxProduct, allFinishing, minFinishing, maxFinishing, allFlags, minFlag, maxFlag);
	}

	@Override
	public long countUniqueItemsInDepositStock(long customerID, long productID, long sizeID, long finMethID) throws ServerArchipelException {
		// the customer's non-pool items of the product, size and finishing method in a deposit stock location
		return Math.max(0, queryLong("select count(*) from UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP where UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID "
				+ "and UINP.DEPOSITSTOCKLOCATION is not null and UI.RELATEDCUSTOMER_ID = ? and UI.PRODUCT_ID = ? and UI.SIZEDEFINITION_ID = ? "
				+ "and UI.FINISHINGMETHOD_ID = ?", customerID, productID, sizeID, finMethID));
	}

	@Override
	public ArrayList getUniqueGarmentsPerPLPC(long customerID, long productID, long sizeID, long finMethID) throws ServerArchipelException {
		// the customer's items of the product, size and finishing method
		return select("select " + FIELDS + " from UNIQUEITEM where RELATEDCUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? "
				+ "order by PRIMARYID", customerID, productID, sizeID, finMethID);
	}

	@Override
	public ArrayList getUniqueGarmentsPerWePLPC(long customerID, long productID, long sizeID, long finMethID) throws ServerArchipelException {
		// the customer's items of the product, size and finishing method that belong to a wearer
		return select("select " + FIELDS + " from UNIQUEITEM where RELATEDCUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? "
				+ "and UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEITEMNONPOOL where WEAREREMPLOYMENT_ID is not null) order by PRIMARYID", customerID,
				productID, sizeID, finMethID);
	}

	@Override
	public long countUniqueItemFlagForQuitMat(long customerID, Date date, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		// the customer's items of the product, size and finishing method flagged as quit mats from the date on or before
		Flag quitMat = quitMatFlag();
		if (quitMat == null)
			return 0;
		return Math.max(0, queryLong("select count(*) from UNIQUEITEM UI, UNIQUEITEMFLAG F where F.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and F.FLAG_ID = ? "
				+ "and F.STARTDATE <= ? and UI.RELATEDCUSTOMER_ID = ? and UI.PRODUCT_ID = ? and UI.SIZEDEFINITION_ID = ? and UI.FINISHINGMETHOD_ID = ?",
				quitMat.getID(), date, customerID, productID, sizeID, finishingMethodID));
	}

	@Override
	public ArrayList getUniqueItemsForActiveOutscanAlternativeProcedure(long productID, long sizeDefinitionID, long relatedCustomerID) throws ServerArchipelException {
		return itemsInActiveStock(productID, sizeDefinitionID, relatedCustomerID, false);
	}

	/** the packing notes of the scans and counts with their distribution point, department, route on its date and stop */
	private static final String SCANS_AND_COUNTS = " from PACKINGNOTE PN join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PN.DISTRIBUTIONPOINT_ID "
			+ "join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID left outer join ROUTECONTROL RC on RC.ROUTECONTROL_ID = PN.ROUTECONTROL_ID "
			+ "left outer join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID left outer join STOP S on S.STOP_ID = PN.STOP_ID where 1 = 1";

	/**
	 * The conditions of the scans and counts on the packing notes: their processing (and internal) business unit, plant
	 * department, customer, distribution and delivery point, route, route on its date, driving date, stop and delivery date.
	 */
	private static String scansAndCountsWhere(SelectionCriteria sc, List<Object> values) {
		StringBuilder sql = new StringBuilder();
		appendConditions(sql, values, sc, new String[][] { { "processingBusinessUnit", "PN.PROCESSBUSINESSUNIT_ID" },
				{ "PROCESSING_BUSINESSUNIT_ID", "PN.PROCESSBUSINESSUNIT_ID" }, { "processingPlantDepartment", "PN.PLANTDEPARTMENT_ID" },
				{ "PROCESSING_PLANTDEPARTMENT_ID", "PN.PLANTDEPARTMENT_ID" }, { "internalBusinessUnit", "PN.INTERNALPROCESSINGBU_ID" },
				{ "INTERNAL_BUSINESSUNIT_ID", "PN.INTERNALPROCESSINGBU_ID" }, { "CUSTOMER_ID", "D.CUSTOMER_ID" }, { "customerID", "D.CUSTOMER_ID" },
				{ "DISTRIBUTION_POINT_ID", "PN.DISTRIBUTIONPOINT_ID" }, { "DELIVERY_POINT_ID", "PN.DELIVERYPOINT_ID" }, { "routeID", "RC.ROUTE_ID" },
				{ "routeControlID", "PN.ROUTECONTROL_ID" }, { "drivingDate", "RC.DRIVINGDATE" }, { "stop", "S.STOPNUMBER" } });
		Object date = conditionValue(sc, "NEXT_DELIVERY_DATE");
		if (date instanceof java.util.Date) {
			sql.append(" and PN.DELIVERYDATE >= ? and PN.DELIVERYDATE < ?");
			values.add(new Date(((java.util.Date) date).getTime()));
			values.add(new Date(((java.util.Date) date).getTime() + 24L * 3600 * 1000));
		}
		return sql.toString();
	}

	/**
	 * The garments scanned out and the quantities counted on the packing notes of the selection (and of the routes on their
	 * dates when given), per route on its date or per route, and per customer.
	 */
	private ArrayList<DTOScansAndCountsPerRouteDate> scansAndCountsDTOs(SelectionCriteria sc, long[] routeControlIDs, boolean perDate, boolean perCustomer)
			throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		StringBuilder where = new StringBuilder(scansAndCountsWhere(sc, values));
		if (routeControlIDs != null && routeControlIDs.length > 0) {
			where.append(" and PN.ROUTECONTROL_ID in (").append(getParams(routeControlIDs.length)).append(")");
			for (long id : routeControlIDs)
				values.add(id);
		}
		String route = perDate ? "RC.ROUTECONTROL_ID, R.ROUTENUMBER, R.DESCRIPTION, RC.DRIVINGDATE" : "0, R.ROUTENUMBER, R.DESCRIPTION, null";
		String customer = perCustomer ? "C.CUSTOMERNUMBER, C.NAME" : "0, null";
		String group = (perDate ? "RC.ROUTECONTROL_ID, RC.DRIVINGDATE, " : "") + "R.ROUTENUMBER, R.DESCRIPTION" + (perCustomer ? ", C.CUSTOMERNUMBER, C.NAME" : "");
		if (perCustomer && !perDate && routeControlIDs == null) {
			route = "0, 0, null, null";
			group = "C.CUSTOMERNUMBER, C.NAME";
		}
		ArrayList<DTOScansAndCountsPerRouteDate> rows = new ArrayList<DTOScansAndCountsPerRouteDate>();
		for (Object[] row : SqlHelper.rows("select " + route + ", " + customer + ", sum((select count(*) from DELIVERYSCAN DS where DS.PACKINGNOTE_ID = PN.PACKINGNOTE_ID)), "
				+ "sum((select nvl(sum(PNL.DELIVEREDAMOUNT), 0) from PACKINGNOTELINE PNL where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID))"
				+ SCANS_AND_COUNTS.replace(" where 1 = 1", " join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID where 1 = 1") + where + " group by " + group
				+ " order by " + group, values.toArray())) {
			DTOScansAndCountsPerRouteDate dto = new DTOScansAndCountsPerRouteDate();
			dto.setRouteControlID(row[0] == null ? 0 : num(row[0]));
			dto.setRouteNumber(row[1] == null ? 0 : num(row[1]));
			dto.setRouteDescription((String) row[2]);
			dto.setDrivingDate((java.util.Date) row[3]);
			dto.setCustomerNumber(row[4] == null ? 0 : num(row[4]));
			dto.setCustomerName((String) row[5]);
			dto.setQuantityScanned(row[6] == null ? 0 : (int) num(row[6]));
			dto.setQuantityCounted(row[7] == null ? 0 : (int) num(row[7]));
			rows.add(dto);
		}
		return rows;
	}

	@Override
	public ArrayList<DTOScansAndCountsPerRouteDate> getScansAndCountsPerRouteDate(SelectionCriteria conditions) throws ServerArchipelException {
		return scansAndCountsDTOs(conditions, null, true, false);
	}

	@Override
	public ArrayList<DTOScansAndCountsPerRouteDate> getScansAndCountsPerRouteDateDetails(long[] routeControlIDs, SelectionCriteria conditions) throws ServerArchipelException {
		// per customer on each of the routes on their dates
		return scansAndCountsDTOs(conditions, routeControlIDs, true, true);
	}

	@Override
	public ArrayList getScansAndCountsPerRoute(SelectionCriteria conditions) throws ServerArchipelException {
		return scansAndCountsDTOs(conditions, null, false, false);
	}

	@Override
	public ArrayList getScansAndCountsPerCustomer(SelectionCriteria conditions) throws ServerArchipelException {
		return scansAndCountsDTOs(conditions, null, false, true);
	}

	@Override
	public ArrayList getScansAndCountsPerDistributionPoint(SelectionCriteria conditions) throws ServerArchipelException {
		// with a distribution point in the conditions its product lines (product list line with its product, whether it is
		// coded uniquely, garments scanned out, quantity counted) on the packing notes of the delivery date; else per
		// distribution point with packing notes of the selection its customer, next delivery date and whether one of its
		// products is a uniquely coded pool item
		ArrayList<Object> values = new ArrayList<Object>();
		String where = scansAndCountsWhere(conditions, values);
		ArrayList<ScanAndCount> rows = new ArrayList<ScanAndCount>();
		if (conditionValue(conditions, "DISTRIBUTION_POINT_ID") instanceof Number) {
			for (Object[] row : SqlHelper.rows("select D.CUSTOMER_ID, PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID, PNL.FINISHINGMETHOD_ID, (select count(*) from DELIVERYSCAN DS, "
					+ "UNIQUEITEM UI where DS.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID and UI.PRODUCT_ID = PNL.PRODUCT_ID "
					+ "and UI.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID), nvl(PNL.DELIVEREDAMOUNT, 0), PN.DELIVERYDATE, PN.DISTRIBUTIONPOINT_ID"
					+ SCANS_AND_COUNTS.replace(" where 1 = 1", " join PACKINGNOTELINE PNL on PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID where 1 = 1") + where
					+ " order by PNL.PACKINGSEQUENCE, PNL.PACKINGNOTELINE_ID", values.toArray())) {
				ScanAndCount sac = new ScanAndCount();
				long plpcID = SqlHelper.queryLong(-1, "select min(PRODUCTLISTPERCUSTOMER_ID) from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? "
						+ "and (SIZEDEFINITION_ID is null or SIZEDEFINITION_ID = ?) and (FINISHINGMETHOD_ID is null or FINISHINGMETHOD_ID = ?)", row[0], row[1], row[2], row[3]);
				ProductListPerCustomer plpc = plpcID > 0 ? loaded(new ProductListPerCustomer(plpcID)) : null;
				if (plpc != null) {
					genericLoadInfo(plpc.getProduct());
					sac.setProductUniquePoolItem(plpc.isCodeUniquely());
				}
				sac.setProductListPerCustomer(plpc);
				sac.setQuantityScanned((int) num(row[4]));
				sac.setQuantityCounted((int) num(row[5]));
				sac.setNextDeliveryDate((java.util.Date) row[6]);
				sac.setDistributionPoint(new DistributionPoint(num(row[7])));
				sac.setCustomer(new Customer(num(row[0])));
				rows.add(sac);
			}
			return rows;
		}
		values.add(0, obvatia.util.ABSUtil.getTruncSysdate());
		for (Object[] row : SqlHelper.rows("select PN.DISTRIBUTIONPOINT_ID, D.CUSTOMER_ID, min(case when PN.DELIVERYDATE >= ? then PN.DELIVERYDATE end), "
				+ "max(case when exists (select 1 from PACKINGNOTELINE PNL, PRODUCTLISTPERCUSTOMER PLPC where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID "
				+ "and PLPC.CUSTOMER_ID = D.CUSTOMER_ID and PLPC.PRODUCT_ID = PNL.PRODUCT_ID and PLPC.CODEUNIQUELY = 'Y') then 1 else 0 end)"
				+ SCANS_AND_COUNTS + where + " group by PN.DISTRIBUTIONPOINT_ID, D.CUSTOMER_ID order by D.CUSTOMER_ID, PN.DISTRIBUTIONPOINT_ID", values.toArray())) {
			ScanAndCount sac = new ScanAndCount();
			DistributionPoint dp = new DistributionPoint(num(row[0]));
			dp.setDescription((String) SqlHelper.value("select DESCRIPTION from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?", dp.getID()));
			sac.setDistributionPoint(dp);
			Customer customer = new Customer(num(row[1]));
			customer.setName((String) SqlHelper.value("select NAME from CUSTOMER where CUSTOMER_ID = ?", customer.getID()));
			sac.setCustomer(customer);
			sac.setNextDeliveryDate((java.util.Date) row[2]);
			sac.setProductUniquePoolItem(num(row[3]) == 1);
			rows.add(sac);
		}
		return rows;
	}

	@Override
	public String existsCustomerOwnedOrLeaseItemsInCirculation(long wearerInventoryID) throws ServerArchipelException {
		// "A" when customer-owned items of the wearer inventory are in circulation, else null; lease items ("B") are not told
		// apart, no column marks them
		return exists("select 1 from UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP where UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UINP.WEARERINVENTORY_ID = ? "
				+ "and UI.CUSTOMEROWNED = 'Y' and UI.STATUS_ID = ?", wearerInventoryID, getStatusInCirculationID()) ? "A" : null;
	}

	@Override
	public boolean checkRelatedCustomerForMoveUniqueItems(ArrayList uniqueItemsIDs, long destinationCustomerID) throws ServerArchipelException {
		// true when none of the items (IDs or items) is related to a customer other than the destination
		if (uniqueItemsIDs == null)
			return true;
		for (Object o : uniqueItemsIDs) {
			long id = o instanceof Number ? ((Number) o).longValue() : ((obvatia.bl.PersistentObject) o).getID();
			if (exists("select 1 from UNIQUEITEM where UNIQUEITEM_ID = ? and RELATEDCUSTOMER_ID is not null and RELATEDCUSTOMER_ID <> ?", id,
					destinationCustomerID))
				return false;
		}
		return true;
	}

	@Override
	public long getNumberOfChipsToBeAssignedForWorkOrder(long workOrderID) throws ServerArchipelException {
		// the items replacing garments on the work order that have no chip (secondary ID) yet
		return Math.max(0, queryLong("select count(*) from UNIQUEITEM UI where UI.REPLACEMENTWORKORDER_ID = ? "
				+ "and not exists (select 1 from SECONDARYUNIQUEITEM SUI where SUI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID)", workOrderID));
	}

	@Override
	public boolean validateChipCodeForAssignChipCodeScan(long currentBusinessUnitID, String iDCode) throws ServerArchipelException {
		boolean overAll = AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID();
		return findUniqueItemID(iDCode, overAll ? -1 : currentBusinessUnitID, true, true) <= 0;
	}

	@Override
	public String getSortAdressForUniqueItem(long uniqueItemId) throws ServerArchipelException {
		// the sort address of the locker of the item's wearer employment, else the one of the plant for its finishing
		// method, else for its product
		Object address = queryValue("select L.SORTADDRESS from UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE, LOCKER L where UINP.UNIQUEITEM_ID = ? "
				+ "and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WE.LOCKER_ID = L.LOCKER_ID and L.SORTADDRESS is not null", uniqueItemId);
		long plantID = getSession().getCurrentBusinessUnit().getPlant().getID();
		if (address == null)
			address = queryValue("select SA.SORTADDRESS from UNIQUEITEM UI, SORTADDRESSPERFINISHINGMETH SA where UI.UNIQUEITEM_ID = ? "
					+ "and SA.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID and SA.PLANT_ID = ?", uniqueItemId, plantID);
		if (address == null)
			address = queryValue("select SA.SORTADDRESS from UNIQUEITEM UI, SORTADDRESSPERPRODUCT SA where UI.UNIQUEITEM_ID = ? "
					+ "and SA.PRODUCT_ID = UI.PRODUCT_ID and SA.PLANT_ID = ?", uniqueItemId, plantID);
		return (String) address;
	}

	@Override
	public ArrayList getUniqueGarmentsFlagsPerWearer(long wearer_id, short emplSeqNr, WearerInventory wi, long id) throws ServerArchipelException {
		// the garments of the wearer's employment (of the wearer inventory line when one is given, the one item when id is
		// above 0) that carry flags, each with its flags and their transfer rules, after the marker Boolean.TRUE: every one
		// of them is checked for the transfer of its flags (no rule marks items as not transferable)
		ArrayList<Object> list = new ArrayList<Object>();
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(wearer_id);
		values.add(emplSeqNr);
		if (wi != null)
			values.add(wi.getID());
		if (id > 0)
			values.add(id);
		for (Long itemID : queryIDs("select distinct UINP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE, UNIQUEITEMFLAG UIF "
				+ "where UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and UIF.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and WE.WEARER_ID = ? "
				+ "and WE.SEQUENCENUMBER = ?" + (wi != null ? " and UINP.WEARERINVENTORY_ID = ?" : "") + (id > 0 ? " and UINP.UNIQUEITEM_ID = ?" : "")
				+ " order by UINP.UNIQUEITEM_ID", values.toArray())) {
			UniqueItem ui = loadTyped(itemID);
			ArrayList<obvatia.bl.scan.UniqueItemFlag> flags = pdUniqueItemFlag.loadAll(itemID);
			for (obvatia.bl.scan.UniqueItemFlag flag : flags)
				genericLoadInfo((Flag) flag, Flag.class);
			ui.setAllUniqueItemFlags(flags);
			if (list.isEmpty())
				list.add(Boolean.TRUE);
			list.add(ui);
		}
		return list;
	}

	@Override
	public void updateNoChargeLoss(long wearerInventoryID) throws ServerArchipelException {
		update("update UNIQUEITEMNONPOOL set CHARGEDFORLOSS = 'N', SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?", getSysUserID(), now(),
				wearerInventoryID);
	}

	@Override
	public long validateChipCodeForIssuebagContentsScan(long currentBusinessUnitID, String iDCode) throws ServerArchipelException {
		long id = findUniqueItemID(iDCode, currentBusinessUnitID, true, true);
		if (id <= 0)
			return -1;
		return queryLong("select WEAREREMPLOYMENT_ID from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = ? and WEAREREMPLOYMENT_ID is not null", id);
	}

	@Override
	public ArrayList dynamicGetCollectionUnique(SelectionCriteria sc) throws ServerArchipelException {
		// the wearer's garments (conditions wearerID, employmentNr, wearerInventoryID, productID, sizeID; -1 or absent: any), each
		// with its product, size, finishing method, status and stay, flags, modifications and fixed info, as their grid shows them
		StringBuilder sql = new StringBuilder("select UI." + FIELDS.replace(",", ",UI.") + " from UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP, "
				+ "WEAREREMPLOYMENT WE where UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID");
		ArrayList<Object> values = new ArrayList<Object>();
		appendConditions(sql, values, sc, new String[][] { { "wearerID", "WE.WEARER_ID" }, { "employmentNr", "WE.SEQUENCENUMBER" },
				{ "wearerInventoryID", "UINP.WEARERINVENTORY_ID" }, { "productID", "UI.PRODUCT_ID" }, { "sizeID", "UI.SIZEDEFINITION_ID" } });
		ArrayList<UniqueItemNonPool> al = new ArrayList<UniqueItemNonPool>();
		for (UniqueItem ui : select(sql.append(" order by UI.PRIMARYID").toString(), values.toArray())) {
			UniqueItemNonPool uinp = new UniqueItemNonPool(ui);
			pdUniqueItemNonPool.loadInfo(uinp);
			loadDetails(uinp);
			loadReferences(uinp.getProduct(), uinp.getSizeDefinition(), uinp.getFinishingMethod(), uinp.getStay());
			for (obvatia.bl.scan.UniqueItemFlag flag : uinp.getAllUniqueItemFlags())
				genericLoadInfo((Flag) flag, Flag.class);
			uinp.setAllUniqueItemModifications(loadAllModifications(uinp.getID()));
			for (Object modification : uinp.getAllUniqueItemModifications())
				genericLoadInfo((Modification) modification, Modification.class);
			al.add(uinp);
		}
		return al;
	}

	/** appends "and column = ?" for each field { field, column } that the criteria give a value other than -1 */
	private static void appendConditions(StringBuilder sql, List<Object> values, SelectionCriteria sc, String[][] columns) {
		for (String[] column : columns) {
			SelectionCriteria.ConditionObject co = sc == null ? null : sc.getConditionForField(column[0]);
			if (co == null || co.value == null || (co.value instanceof Number && ((Number) co.value).longValue() == -1))
				continue;
			sql.append(" and ").append(column[1]).append(" = ?");
			values.add(co.value);
		}
	}

	@Override
	public ArrayList dynamicGetCollectionNonUnique(SelectionCriteria sc) throws ServerArchipelException {
		// the wearer's garments without an ID code (conditions as for the unique ones), each with its wearer inventory (product,
		// size, finishing method, wearer employment), flag and the wearer's customer
		StringBuilder sql = new StringBuilder("select NUI.NONUNIQUEITEM_ID, W.CUSTOMER_ID from NONUNIQUEITEM NUI, WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W "
				+ "where NUI.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WE.WEARER_ID = W.WEARER_ID");
		ArrayList<Object> values = new ArrayList<Object>();
		appendConditions(sql, values, sc, new String[][] { { "wearerID", "WE.WEARER_ID" }, { "employmentNr", "WE.SEQUENCENUMBER" },
				{ "wearerInventoryID", "WI.WEARERINVENTORY_ID" }, { "productID", "WI.PRODUCT_ID" }, { "sizeID", "WI.SIZEDEFINITION_ID" } });
		ArrayList<obvatia.bl.scan.NonUniqueItem> items = new ArrayList<obvatia.bl.scan.NonUniqueItem>();
		for (Object[] row : SqlHelper.rows(sql.append(" order by WI.WEARERINVENTORY_ID, NUI.SEQUENCENUMBER").toString(), values.toArray())) {
			obvatia.bl.scan.NonUniqueItem nui = loaded(new obvatia.bl.scan.NonUniqueItem(num(row[0])));
			WearerInventory wi = loaded(nui.getWearerInventory());
			for (obvatia.bl.PersistentObject po : new obvatia.bl.PersistentObject[] { wi.getProduct(), wi.getSizeDefinition(), wi.getFinishingMethod(),
					wi.getWearerEmployment(), nui.getFlag() })
				if (po != null)
					genericLoadInfo(po);
			nui.setCustomer(loaded(new Customer(num(row[1]))));
			nui.setCustID(num(row[1]));
			items.add(nui);
		}
		return items;
	}

	@Override
	public ArrayList dynamicGetCollectionRags(SelectionCriteria sc) throws ServerArchipelException {
		// the ragged garments of the wearer (conditions wearerID, employmentNr, productID, sizeID; -1 or absent: any), by rag time
		StringBuilder sql = new StringBuilder("select RI.RAGGEDITEM_ID from RAGGEDITEM RI, WEAREREMPLOYMENT_LINK WEL, WEAREREMPLOYMENT WE, PRODUCT_LINK PL, "
				+ "SIZEDEFINITION_LINK SL where RI.WEAREREMPLOYMENT_LINK_ID = WEL.WEAREREMPLOYMENT_LINK_ID and WEL.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID "
				+ "and RI.PRODUCT_LINK_ID = PL.PRODUCT_LINK_ID and RI.SIZEDEFINITION_LINK_ID = SL.SIZEDEFINITION_LINK_ID");
		ArrayList<Object> values = new ArrayList<Object>();
		appendConditions(sql, values, sc, new String[][] { { "wearerID", "WE.WEARER_ID" }, { "employmentNr", "WE.SEQUENCENUMBER" },
				{ "productID", "PL.PRODUCT_ID" }, { "sizeID", "SL.SIZEDEFINITION_ID" } });
		ArrayList<obvatia.bl.scan.RaggedItem> items = new ArrayList<obvatia.bl.scan.RaggedItem>();
		for (Long id : queryIDs(sql.append(" order by RI.RAGTIMESTAMP, RI.PRIMARYID").toString(), values.toArray())) {
			obvatia.bl.scan.RaggedItem item = loaded(new obvatia.bl.scan.RaggedItem(id));
			loadReferences(item.getProduct(), item.getSizeDefinition(), item.getFinishingMethod(), item.getStatus());
			items.add(item);
		}
		return items;
	}

	/** loads the objects that are given (their codes and descriptions) */
	private void loadReferences(obvatia.bl.PersistentObject... references) throws ServerArchipelException {
		for (obvatia.bl.PersistentObject po : references)
			if (po != null)
				genericLoadInfo(po);
	}

	@Override
	public ArrayList<FinalInspectionScannedItem> getMissingUniqueItemsForFinalInspection(ArrayList<Long> scannedIds, long wearerId, long outRouteId, Date outRouteDate) throws ServerArchipelException {
		// the wearer's garments planned to be delivered on the date with the out route that were not scanned
		ArrayList<FinalInspectionScannedItem> missing = new ArrayList<FinalInspectionScannedItem>();
		for (Long id : queryIDs("select UI.UNIQUEITEM_ID from UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE where UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID "
				+ "and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WE.WEARER_ID = ? and UI.PLANNEDDELIVERYDATE = ? and exists (select 1 "
				+ "from UNIQUEITEMROUTE UIR where UIR.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UIR.PLANNEDOUTROUTE_ID = ?) order by UI.PRIMARYID", wearerId,
				outRouteDate, outRouteId))
			if (scannedIds == null || !scannedIds.contains(id))
				missing.add(finalInspectionItem(id));
		return missing;
	}

	@Override
	public FinalInspectionScannedItem getUniqueItemInfoForFinalInspection(String iDCode, long businessUnitId) throws ServerArchipelException {
		long id = findUniqueItemID(iDCode, businessUnitId, true, true);
		return id <= 0 ? null : finalInspectionItem(id);
	}

	@Override
	public ArrayList getCGPMancoItemsForCustomer(long customerID) throws ServerArchipelException {
		// the customer's garments short at the customer (manco): in circulation (UI 20) but not at the customer (stay 20), whose
		// planned delivery date has passed; each with its product, size and stay
		ArrayList<UniqueItem> items = new ArrayList<UniqueItem>();
		for (Long id : queryIDs("select UI.UNIQUEITEM_ID from UNIQUEITEM UI where " + CUSTOMER_OF_ITEM + " = ? and UI.STATUS_ID = ? and UI.STAY_ID <> ? "
				+ "and UI.PLANNEDDELIVERYDATE < ? order by UI.PLANNEDDELIVERYDATE, UI.PRIMARYID", customerID, getStatusInCirculationID(),
				AppServer.getInstance().getStayID(1, 20, getSession().getLocale()), obvatia.util.ABSUtil.getTruncSysdate())) {
			UniqueItem ui = loadTyped(id);
			for (obvatia.bl.PersistentObject po : new obvatia.bl.PersistentObject[] { ui.getProduct(), ui.getSizeDefinition(), ui.getStay() })
				if (po != null)
					genericLoadInfo(po);
			items.add(ui);
		}
		return items;
	}

	@Override
	public ArrayList<DTOUniqueItemForUndoOutScan> getCollectionUniqueItemORPack(SelectionCriteria sc) throws ServerArchipelException {
		return undoOutScanItems(sc, true);
	}

	@Override
	public ArrayList<DTOUniqueItemForUndoOutScan> getCollectionUniqueItemPoolOrNonPool(SelectionCriteria sc) throws ServerArchipelException {
		return undoOutScanItems(sc, false);
	}

	@Override
	public int getCountUniqueItemORPack(long packingNoteID) throws ServerArchipelException {
		// the OR packs scanned out on the packing note
		return (int) Math.max(0, queryLong("select count(distinct DS.UNIQUEITEM_LINK_ID) from DELIVERYSCAN DS where DS.PACKINGNOTE_ID = ? "
				+ "and DS.UNIQUEITEM_LINK_ID in (select UNIQUEITEM_ID from UNIQUEORPACK)", packingNoteID));
	}

	@Override
	public int getCountUniqueItemPoolOrNonPool(long packingNoteID) throws ServerArchipelException {
		// the unique items, not OR packs, scanned out on the packing note
		return (int) Math.max(0, queryLong("select count(distinct DS.UNIQUEITEM_LINK_ID) from DELIVERYSCAN DS, UNIQUEITEM UI where DS.PACKINGNOTE_ID = ? "
				+ "and DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID and UI.UNIQUEITEM_ID not in (select UNIQUEITEM_ID from UNIQUEORPACK)", packingNoteID));
	}

	@Override
	public boolean existsUIforPoolNonPool(String iDCode, long packingNoteID) throws ServerArchipelException {
		// an item (not an OR pack) with the primary or secondary ID was scanned out on the packing note
		return exists("select 1 from DELIVERYSCAN DS, UNIQUEITEM UI where DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID and DS.PACKINGNOTE_ID = ? "
				+ "and (UI.PRIMARYID = ? or UI.UNIQUEITEM_ID in (select UNIQUEITEM_ID from SECONDARYUNIQUEITEM where SECONDARYID = ?)) "
				+ "and UI.UNIQUEITEM_ID not in (select UNIQUEITEM_ID from UNIQUEORPACK)", packingNoteID, iDCode, iDCode);
	}

	@Override
	public boolean existsUIforDisconnectORPacks(String iDCode, long businessUnitID) throws ServerArchipelException {
		// an OR pack of the business unit has the primary or secondary ID
		long id = findUniqueItemID(iDCode, businessUnitID, true, true);
		return id > 0 && exists("select 1 from UNIQUEORPACK where UNIQUEITEM_ID = ?", id);
	}

	@Override
	public DTOUniqueItemForUndoOutScan getDTOUniqueItemForUndoOutScanByIDCode(String iDCode, long packingNoteId, boolean forORPack, boolean forCustomerPackingNote) throws ServerArchipelException {
		// the item of the primary or secondary ID among those scanned out on the note, null if it is not one of them
		ArrayList<DTOUniqueItemForUndoOutScan> items = undoOutScanItems(packingNoteId, forORPack, forCustomerPackingNote, iDCode);
		return items.isEmpty() ? null : items.get(0);
	}

	@Override
	public boolean isAtCustomer(long uniqueItemID) throws ServerArchipelException {
		long stayAtCustomerID = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());
		return exists("select 1 from UNIQUEITEM where UNIQUEITEM_ID = ? and STAY_ID = ?", uniqueItemID, stayAtCustomerID);
	}

	@Override
	public ArrayList<UniqueItem> getAllUniqueItemsForReceiveInStock(String iDCode) throws ServerArchipelException {
		return select("select " + FIELDS + " from UNIQUEITEM where PRIMARYID = ? or UNIQUEITEM_ID in (select UNIQUEITEM_ID from SECONDARYUNIQUEITEM "
				+ "where SECONDARYID = ?) order by UNIQUEITEM_ID", iDCode, iDCode);
	}

	@Override
	public boolean isUniqueItemCOG(long uniqueItemID) throws ServerArchipelException {
		return exists("select 1 from UNIQUEITEM where UNIQUEITEM_ID = ? and CUSTOMEROWNED = 'Y'", uniqueItemID);
	}

	@Override
	public ArrayList<UniqueItem> dynamicGetCollectionUniquePool(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		return select("select " + FIELDS + " from UNIQUEITEM where POOLITEM = 1" + (sqlWhere == null ? "" : " and " + sqlWhere) + " order by PRIMARYID", sc);
	}

	@Override
	public void updateStatusForRouteReturnedToStock(long uiID) throws ServerArchipelException {
		long statusStockID = AppServer.getInstance().getStatusID("UI", "10", getSession().getLocale());
		update("update UNIQUEITEM set PREVSTATUS_ID = STATUS_ID, STATUS_ID = ?, STATUSCHANGEDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
				statusStockID, new Date(System.currentTimeMillis()), getSysUserID(), now(), uiID);
	}

	@Override
	public boolean existsDummyForPoolWearer(long uniqueItemID) throws ServerArchipelException {
		return exists("select 1 from UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE, WEARER W where UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID "
				+ "and WE.WEARER_ID = W.WEARER_ID and W.DUMMYFORPOOL = 'Y' and UINP.UNIQUEITEM_ID = ?", uniqueItemID);
	}

	@Override
	public void recalculateEndDateForRent(long minCustomer, long maxCustomer, String minProduct, String maxProduct, String minSize, String maxSize, Date minDate, Date maxDate, long residualvalueschemeID, RecalculateEndDateForRentProcedures recalculateEndDateForRentProcedures) throws ServerArchipelException {
		// the rented garments of wearers in circulation of the ranges of customer numbers, product and size codes and last issue
		// dates (a lower bound of -1 or null: no range), of the residual value scheme when one is given: each gets the end date
		// of full rent that the scheme of its product list line gives from its last issue on; the procedures log and store it
		StringBuilder sql = new StringBuilder("select UI.UNIQUEITEM_ID, C.CUSTOMER_ID, C.CUSTOMERNUMBER from UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP, "
				+ "WEAREREMPLOYMENT WE, "
				+ "WEARER W, CUSTOMER C, PRODUCT P, SIZEDEFINITION SD, UNIQUEITEMFIXEDINFO UIFI where UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID "
				+ "and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WE.WEARER_ID = W.WEARER_ID and W.CUSTOMER_ID = C.CUSTOMER_ID "
				+ "and UI.PRODUCT_ID = P.PRODUCT_ID and UI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID and UIFI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
				+ "and UIFI.LASTISSUEDATE is not null and nvl(UI.CUSTOMEROWNED, 'N') = 'N' and UI.STATUS_ID = ?");
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(getStatusInCirculationID());
		if (minCustomer != -1) {
			sql.append(" and C.CUSTOMERNUMBER between ? and ?");
			values.add(minCustomer);
			values.add(maxCustomer);
		}
		if (minProduct != null) {
			sql.append(" and P.CODE between ? and ?");
			values.add(minProduct);
			values.add(maxProduct);
		}
		if (minSize != null) {
			sql.append(" and SD.CODE between ? and ?");
			values.add(minSize);
			values.add(maxSize);
		}
		if (minDate != null) {
			sql.append(" and UIFI.LASTISSUEDATE between ? and ?");
			values.add(minDate);
			values.add(maxDate);
		}
		List<Object[]> rows = SqlHelper.rows(sql.append(" order by C.CUSTOMERNUMBER, W.WEARERNUMBER, P.CODE, SD.CODE, UI.PRIMARYID").toString(),
				values.toArray());
		ScanService scanService = Main.getBean(ScanService.class);
		try {
			recalculateEndDateForRentProcedures.writeHeaderInformationoLogFile(rows.size());
			for (Object[] row : rows) {
				UniqueItemNonPool ui = (UniqueItemNonPool) loadTyped(num(row[0]));
				loadDetails(ui);
				WearerEmployment we = ui.getWearerEmployment();
				genericLoadInfo(we);
				genericLoadInfo(we.getWearer());
				// the wearer's customer, with its number, as the item's department gives it
				if (we.getDistributionPoint() != null) {
					Department department = new Department(queryLong("select DEPARTMENT_ID from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?",
							we.getDistributionPoint().getID()));
					department.setCustomer(new Customer(num(row[1]), num(row[2])));
					we.getDistributionPoint().setDepartment(department);
				}
				for (obvatia.bl.PersistentObject po : new obvatia.bl.PersistentObject[] { ui.getProduct(), ui.getSizeDefinition(), ui.getFinishingMethod() })
					if (po != null)
						genericLoadInfo(po);
				ArrayList endDateAndScheme = scanService.getEndDateFullRent(num(row[1]), ui.getUniqueItemFixedInfo().getLastIssueDate(), ui);
				if (residualvalueschemeID > 0 && (endDateAndScheme.get(1) == null
						|| ((obvatia.bl.PersistentObject) endDateAndScheme.get(1)).getID() != residualvalueschemeID))
					continue;
				ui.getUniqueItemFixedInfo().setEndDateFullRent((Date) endDateAndScheme.get(0));
				recalculateEndDateForRentProcedures.processOneUniqueItem(ui);
			}
		} catch (java.io.IOException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	public void putItemsInCirculation(PlantProcess plantProcess) throws ServerArchipelException {
		// the items of the plant's business units whose planned delivery date has come are at the customer: in circulation
		// (UI 20) in stay 20 from today, planned for no delivery any more
		Date today = obvatia.util.ABSUtil.getTruncSysdate();
		update("update UNIQUEITEM set PREVSTATUS_ID = STATUS_ID, STATUS_ID = ?, STATUSCHANGEDATE = ?, PREVSTAY_ID = STAY_ID, STAY_ID = ?, STAYCHANGEDATE = ?, "
				+ "PLANNEDDELIVERYDATE = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANNEDDELIVERYDATE < ? and BUSINESSUNIT_ID in (select BUSINESSUNIT_ID "
				+ "from BUSINESSUNIT where PLANT_ID = ?)", getStatusInCirculationID(), today, AppServer.getInstance().getStayID(1, 20, getSession().getLocale()),
				today, getSysUserID(), now(), new Date(today.getTime() + 24L * 3600 * 1000), plantProcess.getPlant().getID());
	}

	@Override
	public void putAutoReplacementFlag(PlantProcess plantProcess) throws ServerArchipelException {
		// the items in circulation of the plant's business units that reached the maximum washes of their customer's product
		// list line get the automatic replacement flag (4) from today, unless they carry it already
		Flag flag = AppServer.getInstance().getAutoFlag(4, plantProcess.getPlant().getID());
		if (flag == null)
			return;
		update("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) select UI.UNIQUEITEM_ID, ?, ?, ?, ? "
				+ "from UNIQUEITEM UI, BUSINESSUNIT BU where UI.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.PLANT_ID = ? and UI.STATUS_ID = ? "
				+ "and exists (select 1 from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = " + CUSTOMER_OF_ITEM + " and PLPC.PRODUCT_ID = UI.PRODUCT_ID "
				+ "and (UI.FINISHINGMETHOD_ID is null or PLPC.FINISHINGMETHOD_ID is null or PLPC.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID) "
				+ "and PLPC.MAXWASHES > 0 and nvl(UI.WASHESTOTAL, 0) >= PLPC.MAXWASHES) and not exists (select 1 from UNIQUEITEMFLAG UIF "
				+ "where UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UIF.FLAG_ID = ?)", flag.getID(), obvatia.util.ABSUtil.getTruncSysdate(), getSysUserID(), now(),
				plantProcess.getPlant().getID(), getStatusInCirculationID(), flag.getID());
	}

	@Override
	public void putSeasonalFlag(PlantProcess plantProcess) throws ServerArchipelException {
		// for the customers that allow the season auto flag, the items in circulation of the plant's business units whose
		// product list line has a season type none of whose seasons holds the current week get the automatic season flag
		// (type 29, the number of this plant process) from today; the items of lines whose season holds the week lose it
		Flag flag = AppServer.getInstance().getAutoFlag(AUTO_FLAG_SEASON, plantProcess.getPlant().getID());
		if (flag == null)
			return;
		Date today = obvatia.util.ABSUtil.getTruncSysdate();
		int week = obvatia.util.ABSUtil.getWeekNumber(today);
		String seasonalLine = "from UNIQUEITEM UI, BUSINESSUNIT BU where UI.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.PLANT_ID = ? "
				+ "and exists (select 1 from CUSTOMER C, PRODUCTLISTPERCUSTOMER PLPC where C.CUSTOMER_ID = " + CUSTOMER_OF_ITEM
				+ " and C.SEASONAUTOFLAGALLOWED = 'Y' and PLPC.CUSTOMER_ID = C.CUSTOMER_ID and PLPC.PRODUCT_ID = UI.PRODUCT_ID "
				+ "and (UI.FINISHINGMETHOD_ID is null or PLPC.FINISHINGMETHOD_ID is null or PLPC.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID) "
				+ "and PLPC.SEASONTYPE_ID is not null and %s exists (select 1 from SEASON S, SEASONWEEK SW where S.SEASONTYPE_ID = PLPC.SEASONTYPE_ID "
				+ "and SW.SEASON_ID = S.SEASON_ID and SW.WEEKNUMBER = ?))";
		update("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) select UI.UNIQUEITEM_ID, ?, ?, ?, ? "
				+ String.format(seasonalLine, "not") + " and UI.STATUS_ID = ? and not exists (select 1 from UNIQUEITEMFLAG UIF "
				+ "where UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and UIF.FLAG_ID = ?)", flag.getID(), today, getSysUserID(), now(),
				plantProcess.getPlant().getID(), week, getStatusInCirculationID(), flag.getID());
		update("delete from UNIQUEITEMFLAG where FLAG_ID = ? and UNIQUEITEM_ID in (select UI.UNIQUEITEM_ID " + String.format(seasonalLine, "")
				+ ")", flag.getID(), plantProcess.getPlant().getID(), week);
	}

	@Override
	public void temporaryWearerInventoryRentStop(PlantProcess plantProcess) throws ServerArchipelException {
		// a running temporary rent stop of a wearer inventory of the plant's garments ends on the day one of its garments was
		// scanned out after the grace period (setting TEMPRENTSTOPGRACEPERIOD, days) from the start of the stop
		int graceDays = 0;
		try {
			graceDays = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "TEMPRENTSTOPGRACEPERIOD");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		Date today = obvatia.util.ABSUtil.getTruncSysdate();
		for (Object[] row : SqlHelper.rows("select WI.WEARERINVENTORY_ID, WI.TEMPORARYRENTSTOPSTARTDATE, max(UI.LASTOUTSCANDATE) from WEARERINVENTORY WI, "
				+ "UNIQUEITEMNONPOOL UINP, UNIQUEITEM UI, BUSINESSUNIT BU where UINP.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID and UINP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
				+ "and UI.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.PLANT_ID = ? and WI.TEMPORARYRENTSTOPSTARTDATE <= ? and (WI.TEMPORARYRENTSTOPENDDATE is null "
				+ "or WI.TEMPORARYRENTSTOPENDDATE >= ?) group by WI.WEARERINVENTORY_ID, WI.TEMPORARYRENTSTOPSTARTDATE", plantProcess.getPlant().getID(), today,
				today)) {
			if (row[2] == null || ((java.util.Date) row[2]).getTime() < ((java.util.Date) row[1]).getTime() + graceDays * 24L * 3600 * 1000)
				continue;
			update("update WEARERINVENTORY set TEMPORARYRENTSTOPENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?",
					obvatia.util.ABSUtil.getDateClear((java.util.Date) row[2]), getSysUserID(), now(), num(row[0]));
		}
	}

	/** the from and where clause of the customer's garments of wearers for the web, its values added to those given */
	private static String webGarmentsFrom(long customerID, SelectionCriteria sc, List<Object> values) {
		StringBuilder sql = new StringBuilder(" from UNIQUEITEM UI join UNIQUEITEMNONPOOL UINP on UINP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID join WEAREREMPLOYMENT WE "
				+ "on WE.WEAREREMPLOYMENT_ID = UINP.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = WE.WEARER_ID left outer join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID "
				+ "left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID where W.CUSTOMER_ID = ?");
		values.add(customerID);
		appendConditions(sql, values, sc, new String[][] { { "wearerID", "W.WEARER_ID" }, { "productID", "UI.PRODUCT_ID" }, { "sizeID", "UI.SIZEDEFINITION_ID" },
				{ "primaryID", "UI.PRIMARYID" } });
		return sql.toString();
	}

	@Override
	public List<WebUniqueItemNonPool> getNonPoolGarmentsPerCustomerForNewWeb(long customerID, long languageID, SelectionCriteria sc, boolean webUserProductDescriptionOnly) throws ServerArchipelException {
		// the customer's garments of wearers (conditions wearerID, productID, sizeID, primaryID), by wearer and primary ID, with the
		// product, status and stay in the language; the product code only when the web user sees more than descriptions
		ArrayList<Object> values = new ArrayList<Object>();
		for (int i = 0; i < 3; i++)
			values.add(languageID);
		String from = webGarmentsFrom(customerID, sc, values);
		List<WebUniqueItemNonPool> garments = new ArrayList<WebUniqueItemNonPool>();
		for (Object[] row : SqlHelper.rows("select UI.UNIQUEITEM_ID, UI.PRIMARYID, (select max(SUI.SECONDARYID) from SECONDARYUNIQUEITEM SUI where SUI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID), "
				+ "W.WEARERNUMBER, W.FULLNAME, P.CODE, (select max(PD.DESCRIPTION) from PRODUCT_DESC PD where PD.PRODUCT_ID = UI.PRODUCT_ID and PD.LANGUAGE_ID = ?), "
				+ "SD.CODE, (select max(STD.DESCRIPTION) from STATUS_DESC STD where STD.STATUS_ID = UI.STATUS_ID and STD.LANGUAGE_ID = ?), (select max(SYD.DESCRIPTION) "
				+ "from STAY_DESC SYD where SYD.STAY_ID = UI.STAY_ID and SYD.LANGUAGE_ID = ?), UI.LASTSCANDATE" + from + " order by W.WEARERNUMBER, UI.PRIMARYID",
				values.toArray())) {
			WebUniqueItemNonPool garment = new WebUniqueItemNonPool();
			garment.setUniqueItemID(num(row[0]));
			garment.setPrimaryID((String) row[1]);
			garment.setSecondaryID((String) row[2]);
			garment.setWearerNumber(num(row[3]));
			garment.setWearerName((String) row[4]);
			garment.setProductCode(webUserProductDescriptionOnly ? null : (String) row[5]);
			garment.setProductDescription((String) row[6]);
			garment.setSizeCode((String) row[7]);
			garment.setStatusDescription((String) row[8]);
			garment.setStayDescription((String) row[9]);
			garment.setLastScanDate((Timestamp) row[10]);
			garments.add(garment);
		}
		return garments;
	}

	@Override
	public int countNonPoolGarmentsPerCustomerForNewWeb(long customerID, long languageID, SelectionCriteria sc, boolean webUserProductDescriptionOnly) throws ServerArchipelException {
		// the number of garments that the list above gives
		ArrayList<Object> values = new ArrayList<Object>();
		return (int) SqlHelper.queryLong(0, "select count(*)" + webGarmentsFrom(customerID, sc, values), values.toArray());
	}

	@Override
	public UniqueItemNonPool getNonPoolGarmentForWEB(long uiID, long languageID) throws ServerArchipelException {
		// the garment of a wearer with its product, size, status, stay and wearer employment (its wearer, and its distribution
		// point with the department, whose customer is the garment's); null when the item is no garment of a wearer
		UniqueItem ui = loadTyped(uiID);
		if (!(ui instanceof UniqueItemNonPool))
			return null;
		UniqueItemNonPool uinp = (UniqueItemNonPool) ui;
		for (obvatia.bl.PersistentObject po : new obvatia.bl.PersistentObject[] { uinp.getProduct(), uinp.getSizeDefinition(), uinp.getStatus(), uinp.getStay() })
			if (po != null)
				genericLoadInfo(po);
		loadWearerAndCustomer(uinp);
		loadSecondaryIDInfo(uinp);
		return uinp;
	}

	/** the garment's wearer employment with its wearer, and its distribution point with the department, whose customer is the garment's */
	private void loadWearerAndCustomer(UniqueItemNonPool uinp) throws ServerArchipelException {
		WearerEmployment we = uinp.getWearerEmployment();
		if (we == null)
			return;
		genericLoadInfo(we);
		if (we.getWearer() != null)
			genericLoadInfo(we.getWearer());
		long departmentID = we.getDistributionPoint() == null ? -1
				: queryLong("select DEPARTMENT_ID from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?", we.getDistributionPoint().getID());
		if (departmentID > 0) {
			Department department = new Department(departmentID);
			pdDepartment.loadInfo(department);
			we.getDistributionPoint().setDepartment(department);
		}
	}

	@Override
	public List<DTOUniqueItemScanForWeb> getScanHistoryForWeb(long uniqueitemId, long webUserLanguageId, long plantLanguageId, Date minDate, Date maxDate) throws ServerArchipelException {
		// the scans of the item from the first day to the last (either open when not given), the latest first; the transaction
		// and the stay in the web user's language, else in the plant's
		java.util.Date from = minDate == null ? obvatia.util.ABSUtil.getABSMinDate() : minDate;
		java.util.Date till = new Date((maxDate == null ? obvatia.util.ABSUtil.getABSMaxDate() : maxDate).getTime() + 24L * 3600 * 1000);
		List<DTOUniqueItemScanForWeb> scans = new ArrayList<DTOUniqueItemScanForWeb>();
		for (Object[] row : SqlHelper.rows("select S.SCANTIMESTAMP, nvl((select max(D.DESCRIPTION) from TRANSACTIONTYPE_DESC D where D.TRANSACTIONTYPE_ID = S.TRANSACTIONTYPE_ID "
				+ "and D.LANGUAGE_ID = ?), (select max(D.DESCRIPTION) from TRANSACTIONTYPE_DESC D where D.TRANSACTIONTYPE_ID = S.TRANSACTIONTYPE_ID and D.LANGUAGE_ID = ?)), "
				+ "nvl((select max(D.DESCRIPTION) from STAY_DESC D where D.STAY_ID = S.STAY_ID and D.LANGUAGE_ID = ?), (select max(D.DESCRIPTION) from STAY_DESC D "
				+ "where D.STAY_ID = S.STAY_ID and D.LANGUAGE_ID = ?)), S.DELIVERYNOTENUMBER from SCAN S where S.UNIQUEITEM_LINK_ID = ? and S.SCANTIMESTAMP >= ? "
				+ "and S.SCANTIMESTAMP < ? order by S.SCANTIMESTAMP desc", webUserLanguageId, plantLanguageId, webUserLanguageId, plantLanguageId, uniqueitemId,
				from, till)) {
			DTOUniqueItemScanForWeb scan = new DTOUniqueItemScanForWeb();
			scan.setScanTimestamp((Timestamp) row[0]);
			scan.setTransactionTypeDescription((String) row[1]);
			scan.setStayDescription((String) row[2]);
			scan.setDeliveryNoteNumber(row[3] == null ? 0 : num(row[3]));
			scans.add(scan);
		}
		return scans;
	}

	@Override
	public ArrayList getUniqueItemsToRag(SelectionCriteria sc, ArrayList stays) throws ServerArchipelException {
		// the items of the rag in batch: in stock (ragStockItems) or in circulation, pool (ragPoolItems) and/or personal
		// (ragNonPoolItems) garments, in the stays given, of the ranges of customer numbers, product and size codes and of the
		// related customer; each with its details, by customer and ID code
		boolean stock = Boolean.TRUE.equals(conditionValue(sc, "ragStockItems"));
		boolean pool = Boolean.TRUE.equals(conditionValue(sc, "ragPoolItems"));
		boolean nonPool = Boolean.TRUE.equals(conditionValue(sc, "ragNonPoolItems"));
		StringBuilder sql = new StringBuilder("select UI." + FIELDS.replace(",", ",UI.") + " from UNIQUEITEM UI left outer join CUSTOMER C on "
				+ "C.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID left outer join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID left outer join SIZEDEFINITION SD "
				+ "on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID where UI.STATUS_ID = ?");
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(AppServer.getInstance().getStatusID("UI", stock ? "10" : "20", getSession().getLocale()));
		if (!stock && pool != nonPool)
			sql.append(pool ? " and UI.POOLITEM = 1" : " and UI.UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEITEMNONPOOL)");
		String[][] ranges = { { "minCustomerNo", "C.CUSTOMERNUMBER >= ?" }, { "maxCustomerNo", "C.CUSTOMERNUMBER <= ?" },
				{ "minProductCode", "P.CODE >= ?" }, { "maxProductCode", "P.CODE <= ?" }, { "minSizeCode", "SD.CODE >= ?" },
				{ "maxSizeCode", "SD.CODE <= ?" }, { "customerRelatedID", "UI.RELATEDCUSTOMER_ID = ?" } };
		for (String[] range : ranges) {
			Object value = conditionValue(sc, range[0]);
			if (value == null || "".equals(value) || (value instanceof Number && ((Number) value).longValue() <= 0 && range[0].endsWith("ID")))
				continue;
			sql.append(" and ").append(range[1]);
			values.add(value);
		}
		if (stays != null && !stays.isEmpty()) {
			sql.append(" and UI.STAY_ID in (").append(getParams(stays.size())).append(")");
			for (Object stay : stays)
				values.add(stay instanceof Number ? stay : ((obvatia.bl.PersistentObject) stay).getID());
		}
		ArrayList<UniqueItem> items = new ArrayList<UniqueItem>();
		for (UniqueItem found : select(sql.append(" order by C.CUSTOMERNUMBER, UI.PRIMARYID").toString(), values.toArray())) {
			UniqueItem ui = loadTyped(found.getID());
			loadDetails(ui);
			items.add(ui);
		}
		return items;
	}

	@Override
	public ArrayList getUniqueItemInfoORSForScan(String idCode, int scanType) throws ServerArchipelException {
		// the OR pack of the primary or secondary ID (of any unit): [stock expiration date, treatment type code, colour,
		// description, treatment type ID]; empty when it is no pack (the scan type does not change what is read)
		return orPackInfo(findUniqueItemID(idCode, -1, true, true));
	}

	@Override
	public int getNumberOfModifications(long uniqueItemID, boolean arg1) throws ServerArchipelException {
		return (int) getNoOfExistingModifications(uniqueItemID);
	}

	/**
	 * Loads the details of the item that only the BNL installation uses (whether the item may be
	 * replaced in an inactive product list line); other installations have none to load.
	 */
	@Override
	public void loadDetailsForBNL(UniqueItem ui, boolean loadInfo) throws ServerArchipelException {
		if (!CustomerCode.BNL.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName()))
			return;
		if (loadInfo && ui.getProduct() == null)
			loadInfo(ui);
		// the item may be replaced while its customer's product list line is inactive when that line allows replacing
		ui.setAllowToReplaceInActivePLPC(exists("select 1 from UNIQUEITEM UI, PRODUCTLISTPERCUSTOMER PLPC where UI.UNIQUEITEM_ID = ? and PLPC.CUSTOMER_ID = "
				+ CUSTOMER_OF_ITEM + " and PLPC.PRODUCT_ID = UI.PRODUCT_ID and (UI.FINISHINGMETHOD_ID is null or PLPC.FINISHINGMETHOD_ID = UI.FINISHINGMETHOD_ID) "
				+ "and PLPC.ALLOWTOREPLACE = '1'", ui.getID()));
	}

	@Override
	public void loadDetailsForBNL(UniqueItem ui) throws ServerArchipelException {
		loadDetailsForBNL(ui, true);
	}

	@Override
	public PackingNote getPackingNoteForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		return lastPackingNote(uniqueItemID);
	}

	@Override
	public Customer getCustomerForTemporaryAssignPoolGarment(long uniqueItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// the customer of the wearer the item is assigned to, else the item's related customer
			stmt = Transaction.getConnection().prepareStatement("select C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME from CUSTOMER C where C.CUSTOMER_ID = "
					+ "nvl((select W.CUSTOMER_ID from UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE, WEARER W where UINP.UNIQUEITEM_ID = ? "
					+ "and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WE.WEARER_ID = W.WEARER_ID), "
					+ "(select UI.RELATEDCUSTOMER_ID from UNIQUEITEM UI where UI.UNIQUEITEM_ID = ?))");
			stmt.setLong(1, uniqueItemID);
			stmt.setLong(2, uniqueItemID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			Customer customer = new Customer(rs.getLong(1), rs.getLong(2));
			customer.setName(rs.getString(3));
			return customer;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList getUniqueItemInfoORSForQuickAssembleScan(String idCode, UniqueItemScanInfo firstScan) throws ServerArchipelException {
		// as getUniqueItemInfoORSForScan, for the pack of the first scan of the quick assemble when it has one
		return orPackInfo(firstScan != null && firstScan.getId() > 0 ? firstScan.getId() : findUniqueItemID(idCode, -1, true, true));
	}

	@Override
	public void loadSizeDescription(UniqueItem uniqueItem) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select P.CODE, SD.CODE, FM.CODE from UNIQUEITEM UI "
					+ "left outer join PRODUCT P on UI.PRODUCT_ID = P.PRODUCT_ID "
					+ "left outer join SIZEDEFINITION SD on UI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID "
					+ "left outer join FINISHINGMETHOD FM on UI.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID where UI.UNIQUEITEM_ID = ?");
			stmt.setLong(1, uniqueItem.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				if (uniqueItem.getProduct() != null)
					uniqueItem.getProduct().setCode(rs.getString(1));
				if (uniqueItem.getSizeDefinition() != null)
					uniqueItem.getSizeDefinition().setCode(rs.getString(2));
				if (uniqueItem.getFinishingMethod() != null)
					uniqueItem.getFinishingMethod().setCode(rs.getString(3));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void batchUpdate(ArrayList uniqueItems) throws ServerArchipelException {
		if (uniqueItems == null || uniqueItems.isEmpty())
			return;
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(STORE);
			long sysUserID = getSysUserID();
			for (Object o : uniqueItems)
				store(stmt, (UniqueItem) o, sysUserID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public int countUniqueItemsInLaundry(long customerID, long productID, long sizeID, long finishingMethodID, long scannedUniqueItemID) throws ServerArchipelException {
		// the customer's other items (not the scanned one) of the product, size and finishing method in the laundry (stay 30)
		long stayInLaundryID = AppServer.getInstance().getStayID(1, 30, getSession().getLocale());
		return (int) Math.max(0, queryLong("select count(*) from UNIQUEITEM where RELATEDCUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? "
				+ "and FINISHINGMETHOD_ID = ? and UNIQUEITEM_ID <> ? and STAY_ID = ?", customerID, productID, sizeID, finishingMethodID, scannedUniqueItemID, stayInLaundryID));
	}

	@Override
	public void updateORPackStatus(UniqueItem ui) throws ServerArchipelException {
		// only an OR pack, or an item packed in one, has an OR/pack status
		if (ui == null || !exists("select 1 from DUAL where exists (select 1 from UNIQUEORPACK where UNIQUEITEM_ID = ?) "
				+ "or exists (select 1 from UNIQUEORPACKUNIQUECONTENTS where UNIQUEITEM_ID = ?)", ui.getID(), ui.getID()))
			return;
		// a scanned pack: the garments packed in it take its status and stay; a packed garment keeps its own
		updateUniqueItemORPack(ui.getID());
	}

	@Override
	public int getNoOfRepairPointers(long uniqueItemID, long repairFlagID) throws ServerArchipelException {
		// the item's repair pointers of the repair flag
		return (int) queryLong("select count(*) from UNIQUEITEMREPAIRPOINTER where UNIQUEITEM_ID = ? and FLAG_ID = ?", uniqueItemID, repairFlagID);
	}

	@Override
	public Object updateRepairPointers(long uniqueItemID, long repairFlagID, Object arg2, ArrayList<RepairHistory> repairsDone) throws ServerArchipelException {
		// the repairs done take away the item's pointers of the repair flag of their repair types
		for (RepairHistory rh : repairsDone)
			if (rh.getRepairType() != null)
				update("delete from UNIQUEITEMREPAIRPOINTER where UNIQUEITEM_ID = ? and FLAG_ID = ? and REPAIRTYPE_ID = ?", uniqueItemID, repairFlagID,
						rh.getRepairType().getID());
		return null;
	}

	@Override
	public Object updateRepairPointers(long uniqueItemID, long repairFlagID, ArrayList repairPointers) throws ServerArchipelException {
		// the item's pointers of the repair flag become those given (none: all are taken away)
		update("delete from UNIQUEITEMREPAIRPOINTER where UNIQUEITEM_ID = ? and FLAG_ID = ?", uniqueItemID, repairFlagID);
		if (repairPointers != null)
			for (Object o : repairPointers) {
				if (!(o instanceof RepairPointerInfo))
					continue;
				RepairPointerInfo rp = (RepairPointerInfo) o;
				update("insert into UNIQUEITEMREPAIRPOINTER (UNIQUEITEM_ID, FLAG_ID, REPAIRTYPE_ID, REPAIRICON_ID, FRONT, FREETEXT, SYSTEMUSER_ID, TIMESTAMP) "
						+ "values (?, ?, ?, ?, ?, ?, ?, ?)", uniqueItemID, repairFlagID, idOrNull(rp.getRepairType()), rp.getRepairIconID(), rp.isFront() ? "Y" : "N",
						rp.getFreeText(), getSysUserID(), now());
			}
		return null;
	}

	@Override
	public UniqueItem getUniqueItemByIDCodeRouteAssistant(String idCode, long stopID) throws ServerArchipelException {
		UniqueItem ui = loadTyped(findUniqueItemID(idCode, -1, true, true));
		if (ui == null)
			throw new ServerArchipelException("ID code not found: " + idCode, null);
		return ui;
	}

	@Override
	public ArrayList getIdenticalUniqueItems(long customerID, long fromBusinessUnitID, long toBusinessUnitID, boolean primaryIDs) throws ServerArchipelException {
		// the customer's ID codes (primary, else secondary IDs) of its business unit that the unit it moves to already has
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<String> codes = new ArrayList<String>();
		try {
			stmt = Transaction.getConnection().prepareStatement(primaryIDs
					? "select UI.PRIMARYID from UNIQUEITEM UI where UI.RELATEDCUSTOMER_ID = ? and UI.BUSINESSUNIT_ID = ? and exists "
							+ "(select 1 from UNIQUEITEM O where O.PRIMARYID = UI.PRIMARYID and O.BUSINESSUNIT_ID = ?) order by UI.PRIMARYID"
					: "select SUI.SECONDARYID from SECONDARYUNIQUEITEM SUI, UNIQUEITEM UI where SUI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
							+ "and UI.RELATEDCUSTOMER_ID = ? and SUI.BUSINESSUNIT_ID = ? and exists (select 1 from SECONDARYUNIQUEITEM O "
							+ "where O.SECONDARYID = SUI.SECONDARYID and O.BUSINESSUNIT_ID = ?) order by SUI.SECONDARYID");
			bind(stmt, 1, customerID, fromBusinessUnitID, toBusinessUnitID);
			rs = stmt.executeQuery();
			while (rs.next())
				codes.add(rs.getString(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return codes;
	}

	@Override
	public String getMinMaxID(long customerID, long businessUnitID, boolean primaryIDs, boolean smallest) throws ServerArchipelException {
		// primaryIDs: primary IDs (else the secondary ones), smallest: the smallest (else the largest)
		String function = smallest ? "min" : "max";
		if (primaryIDs)
			return (String) queryValue("select " + function + "(PRIMARYID) from UNIQUEITEM where RELATEDCUSTOMER_ID = ? and BUSINESSUNIT_ID = ?", customerID, businessUnitID);
		return (String) queryValue("select " + function + "(SUI.SECONDARYID) from SECONDARYUNIQUEITEM SUI, UNIQUEITEM UI where SUI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID "
				+ "and UI.RELATEDCUSTOMER_ID = ? and SUI.BUSINESSUNIT_ID = ?", customerID, businessUnitID);
	}

	@Override
	public Object transferUniqueItemsToNewBU(long customerID, long fromBusinessUnitID, long toBusinessUnitID) throws ServerArchipelException {
		// the secondary IDs first: they are found through the items' business unit
		update("update SECONDARYUNIQUEITEM set BUSINESSUNIT_ID = ? where BUSINESSUNIT_ID = ? and UNIQUEITEM_ID in "
				+ "(select UNIQUEITEM_ID from UNIQUEITEM where RELATEDCUSTOMER_ID = ? and BUSINESSUNIT_ID = ?)", toBusinessUnitID, fromBusinessUnitID, customerID, fromBusinessUnitID);
		update("update UNIQUEITEM set BUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where RELATEDCUSTOMER_ID = ? and BUSINESSUNIT_ID = ?", toBusinessUnitID,
				getSysUserID(), now(), customerID, fromBusinessUnitID);
		return null;
	}

	@Override
	public void updatePackingNoteContainerContentUIForUnloadScan(long packingNoteContainerID, Timestamp scanDateTime) throws ServerArchipelException {
		// the items in the packing note container unloaded at the customer are at the customer (stay 20) from the scan on,
		// their stay before it kept as the previous one; the unload scans (69) are written from them afterwards
		update("update UNIQUEITEM set PREVSTAY_ID = STAY_ID, STAY_ID = ?, STAYCHANGEDATE = ?, LASTSCANDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where UNIQUEITEM_ID in (select UNIQUEITEM_LINK_ID from PACKINGNOTECONTAINERCONTENT where PACKINGNOTECONTAINER_ID = ?)",
				AppServer.getInstance().getStayID(1, 20, getSession().getLocale()), scanDateTime == null ? null : new Date(scanDateTime.getTime()), scanDateTime, getSysUserID(), now(),
				packingNoteContainerID);
	}


	/** the garments of a customer's (first value) wearers at a garment dispenser with a status (second value) */
	private static final String GARMENTS_AT_DISPENSER = "UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE, GARMENTDISPENSER GD "
			+ "where UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID "
			+ "and WE.GARMENTDISPENSER_ID = GD.GARMENTDISPENSER_ID and UI.RELATEDCUSTOMER_ID = ? and UI.STATUS_ID = ?";

	/**
	 * The items (or the OR packs, pool item 3) scanned out (transaction type 2) with the cancelled note of the business unit
	 * are planned for no delivery any more, and their last out-scan is the one before the note's. The note's scans are
	 * still of type 2 here: updateScansForCancelPackingNote changes them afterwards.
	 */
	private void cancelOutScansOfNote(long noteNumber, long businessUnitID, boolean orPacks) throws ServerArchipelException {
		update("update UNIQUEITEM UI set PLANNEDDELIVERYDATE = null, LASTOUTSCANDATE = (select max(S.SCANTIMESTAMP) from SCAN S "
				+ "where S.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID and S.TRANSACTIONTYPE_ID = 2 and (nvl(S.DELIVERYNOTENUMBER, -1) <> ? "
				+ "or nvl(S.BUSINESSUNIT_ID, -1) <> ?)), SYSTEMUSER_ID = ?, TIMESTAMP = ? where nvl(UI.POOLITEM, 0) " + (orPacks ? "= 3" : "<> 3")
				+ " and UI.UNIQUEITEM_ID in (select S.UNIQUEITEM_LINK_ID from SCAN S where S.DELIVERYNOTENUMBER = ? and S.BUSINESSUNIT_ID = ? "
				+ "and S.TRANSACTIONTYPE_ID = 2)", noteNumber, businessUnitID, getSysUserID(), now(), noteNumber, businessUnitID);
	}

	/** the items of the undo out-scan of the packing note of the criteria (packingnote_id, customerPackingNote); none without a note */
	private ArrayList<DTOUniqueItemForUndoOutScan> undoOutScanItems(SelectionCriteria sc, boolean orPacks) throws ServerArchipelException {
		Object packingNoteID = conditionValue(sc, "packingnote_id");
		if (!(packingNoteID instanceof Number))
			return new ArrayList<DTOUniqueItemForUndoOutScan>();
		return undoOutScanItems(((Number) packingNoteID).longValue(), orPacks, Boolean.TRUE.equals(conditionValue(sc, "customerPackingNote")), null);
	}

	/**
	 * The items scanned out on the packing note, on its child notes for a customer packing note (whose number is then the
	 * linked one), OR packs or the others, with the note's line of their product and size, their batch number and, for a
	 * pack, its treatment type and the expiration date of its sterilization; only that of the ID code when one is given.
	 */
	private ArrayList<DTOUniqueItemForUndoOutScan> undoOutScanItems(long packingNoteID, boolean orPacks, boolean customerPackingNote, String idCode)
			throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(packingNoteID);
		if (idCode != null) {
			values.add(idCode);
			values.add(idCode);
		}
		ArrayList<DTOUniqueItemForUndoOutScan> items = new ArrayList<DTOUniqueItemForUndoOutScan>();
		for (Object[] row : SqlHelper.rows("select distinct UI.UNIQUEITEM_ID, UI.PRIMARYID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID, "
				+ "UI.BATCHNUMBER, PN.PACKINGNOTE_ID, PN.NOTENUMBER, (select min(PNL.PACKINGNOTELINE_ID) from PACKINGNOTELINE PNL "
				+ "where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PNL.PRODUCT_ID = UI.PRODUCT_ID and PNL.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID), "
				+ "(select max(UP.TREATMENTTYPE_ID) from UNIQUEORPACK UP where UP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID), (select max(SR.EXPIRATIONDATE) "
				+ "from UNIQUEORPACKSTERILE UPS, STERILIZATIONRUN SR where UPS.STERILIZATIONRUN_ID = SR.STERILIZATIONRUN_ID and UPS.UNIQUEITEM_ID = UI.UNIQUEITEM_ID) "
				+ "from DELIVERYSCAN DS, PACKINGNOTE PN, UNIQUEITEM UI where DS.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID "
				+ "and " + (customerPackingNote ? "PN.BULKPACKINGNOTE_ID = ?" : "PN.PACKINGNOTE_ID = ?") + " and UI.UNIQUEITEM_ID "
				+ (orPacks ? "in" : "not in") + " (select UNIQUEITEM_ID from UNIQUEORPACK)" + (idCode == null ? "" : " and (UI.PRIMARYID = ? "
				+ "or UI.UNIQUEITEM_ID in (select UNIQUEITEM_ID from SECONDARYUNIQUEITEM where SECONDARYID = ?))") + " order by UI.PRIMARYID",
				values.toArray())) {
			DTOUniqueItemForUndoOutScan dto = new DTOUniqueItemForUndoOutScan();
			dto.setID(num(row[0]));
			String primaryID = (String) row[1];
			dto.setUiPrimaryID(primaryID != null && primaryID.matches("\\d{1,18}") ? Long.parseLong(primaryID) : 0);
			dto.setProduct(loaded(new Product(num(row[2]))));
			dto.setSize(loaded(new SizeDefinition(num(row[3]))));
			dto.setFinishingMethod(loaded(new FinishingMethod(num(row[4]))));
			dto.setBatchNumber((String) row[5]);
			PackingNote pn = new PackingNote(num(row[6]));
			pn.setNoteNumber(num(row[7]));
			if (customerPackingNote)
				dto.setLinkedPackingNoteNumber((int) pn.getNoteNumber());
			PackingNoteLine pnl = new PackingNoteLine(num(row[8]));
			pnl.setPackingNote(pn);
			dto.setPackingNoteLine(pnl);
			dto.setTreatmentType(loaded(new TreatmentType(num(row[9]))));
			dto.setExpirationDate((java.util.Date) row[10]);
			items.add(dto);
		}
		return items;
	}

	private static long num(Object value) {
		return value == null ? 0 : ((Number) value).longValue();
	}

	/** the object with its data, null for an ID of 0 or below */
	private <T extends obvatia.bl.PersistentObject> T loaded(T po) throws ServerArchipelException {
		if (po.getID() <= 0)
			return null;
		genericLoadInfo(po);
		return po;
	}

	/**
	 * The items charged for loss of the wearer inventories (their IDs, or the inventories); with onlyReplaced and a date only
	 * those flagged for replacement (automatic flag 4) or a decreased maximum inventory (7) since that date or before.
	 */
	private ArrayList<Long> itemsChargedForLoss(ArrayList wearerInventories, boolean onlyReplaced, Date date) throws ServerArchipelException {
		ArrayList<Long> ids = new ArrayList<Long>();
		if (wearerInventories == null)
			return ids;
		BusinessUnit bu = getSession().getCurrentBusinessUnit();
		long plantID = bu != null && bu.getPlant() != null ? bu.getPlant().getID() : -1;
		Flag replacement = onlyReplaced && date != null ? AppServer.getInstance().getAutoFlag(4, plantID) : null;
		Flag decrease = onlyReplaced && date != null ? AppServer.getInstance().getAutoFlag(7, plantID) : null;
		for (Object wi : wearerInventories) {
			long wiID = wi instanceof Number ? ((Number) wi).longValue() : ((obvatia.bl.PersistentObject) wi).getID();
			if (onlyReplaced && date != null)
				ids.addAll(queryIDs("select UINP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP where UINP.WEARERINVENTORY_ID = ? and UINP.CHARGEDFORLOSS = 'Y' "
						+ "and exists (select 1 from UNIQUEITEMFLAG UIF where UIF.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UIF.FLAG_ID in (?, ?) "
						+ "and UIF.STARTDATE <= ?) order by UINP.UNIQUEITEM_ID", wiID, id(replacement), id(decrease), date));
			else
				ids.addAll(queryIDs("select UNIQUEITEM_ID from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ? and CHARGEDFORLOSS = 'Y' order by UNIQUEITEM_ID",
						wiID));
		}
		return ids;
	}

	/**
	 * Rags the items in circulation as a rag batch does: each with its out of circulation history and the residual value
	 * of its product list line, with the rag reason and the reason code of the lost items.
	 */
	private void ragItems(ArrayList<Long> ids, ReasonCode reasonCode, RagReason ragReason) throws ServerArchipelException {
		if (ids.isEmpty())
			return;
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		Date today = new Date(System.currentTimeMillis());
		for (Long id : ids) {
			UniqueItem ui = loadTyped(id);
			if (ui == null)
				continue;
			loadDetails(ui);
			int normLifeTime = 0;
			double percentage = 0;
			ProductListPerCustomer plpc = null;
			if (ui instanceof UniqueItemNonPool) {
				ArrayList normValueAndResValue = scanProcedures.determineResidualValue(ui, reasonCode, today);
				normLifeTime = ((Integer) normValueAndResValue.get(0)).intValue();
				percentage = ((Double) normValueAndResValue.get(1)).doubleValue();
				plpc = (ProductListPerCustomer) normValueAndResValue.get(2);
			}
			scanProcedures.ragUniqueItem(true, true, ui, ui.getSizeDefinition(), percentage, percentage, normLifeTime, ragReason,
					ui.getUniqueItemFixedInfo() == null ? null : ui.getUniqueItemFixedInfo().getQualityGrade(), null, reasonCode, -1, false, plpc,
					ReturnToStockOrRagProcess.ACTION_RAG, -1, -1);
		}
	}

	/** the lost items become customer owned garments (COG): they stay in circulation, owned by the customer */
	private void makeCOG(ArrayList<Long> ids) throws ServerArchipelException {
		for (Long id : ids)
			update("update UNIQUEITEM set CUSTOMEROWNED = 'Y', SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", getSysUserID(), now(), id);
	}

	/**
	 * The items of the wearer inventories linked to their loss invoice line for the automatic flag (4 replacement, 7 decreased
	 * maximum inventory) since the invoice date or before, as updateLossInvoiceLine linked them, are no longer charged on it.
	 */
	private void unlinkLossItems(ArrayList wearerInventories, int autoFlagType, Date invoiceDate) throws ServerArchipelException {
		if (wearerInventories == null)
			return;
		BusinessUnit bu = getSession().getCurrentBusinessUnit();
		Flag flag = AppServer.getInstance().getAutoFlag(autoFlagType, bu != null && bu.getPlant() != null ? bu.getPlant().getID() : -1);
		for (Object o : wearerInventories) {
			WearerInventory wi = (WearerInventory) o;
			if (wi.getLossChargeInvoiceLine() == null || flag == null)
				continue;
			update("update UNIQUEITEMFIXEDINFO UIFI set LOSSCHARGEINVOICELINE_ID = null, LOSSCHARGEDATE = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ "where UIFI.LOSSCHARGEINVOICELINE_ID = ? and UIFI.UNIQUEITEM_ID in (select UINP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP "
					+ "where UINP.WEARERINVENTORY_ID = ?) and exists (select 1 from UNIQUEITEMFLAG UIF where UIF.UNIQUEITEM_ID = UIFI.UNIQUEITEM_ID "
					+ "and UIF.FLAG_ID = ? and UIF.STARTDATE <= ?)", getSysUserID(), now(), wi.getLossChargeInvoiceLine().getID(), wi.getID(), flag.getID(),
					invoiceDate);
		}
	}

	/** the item of the ID code on a stock transfer to the stock room that is not accepted for it yet (the transfer accepted or not); -1 if none */
	private long pushedItem(String idCode, long targetStockroomID, boolean transferAccepted) throws ServerArchipelException {
		return queryLong("select max(STUI.UNIQUEITEM_LINK_ID) from STOCKTRANSFERUNIQUEITEM STUI, STOCKTRANSFERHEADER STH, UNIQUEITEM UI "
				+ "where STUI.STOCKTRANSFERHEADER_ID = STH.STOCKTRANSFERHEADER_ID and STUI.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID and STH.TARGETSTOCKROOM_ID = ? "
				+ "and nvl(STUI.ACCEPTED, 'N') = 'N' and nvl(STH.ACCEPTED, 'N') = ? and (UI.PRIMARYID = ? or UI.UNIQUEITEM_ID in (select UNIQUEITEM_ID "
				+ "from SECONDARYUNIQUEITEM where SECONDARYID = ?))", targetStockroomID,
				transferAccepted ? "Y" : "N", idCode, idCode);
	}

	/**
	 * The OR pack's stock expiration date (that of its sterilization run), and its treatment type: code, colour, description in
	 * the session's language and ID (a Long); an empty list when the item is no OR pack.
	 */
	private ArrayList orPackInfo(long uniqueItemID) throws ServerArchipelException {
		ArrayList info = new ArrayList();
		Object[] row = uniqueItemID <= 0 ? null : SqlHelper.row("select (select max(SR.EXPIRATIONDATE) from UNIQUEORPACKSTERILE UPS, STERILIZATIONRUN SR "
				+ "where UPS.STERILIZATIONRUN_ID = SR.STERILIZATIONRUN_ID and UPS.UNIQUEITEM_ID = UP.UNIQUEITEM_ID), TT.CODE, TT.COLOR, "
				+ "nvl((select max(D.DESCRIPTION) from TREATMENTTYPE_DESC D where D.TREATMENTTYPE_ID = TT.TREATMENTTYPE_ID and D.LANGUAGE_ID = ?), "
				+ "(select max(D.DESCRIPTION) from TREATMENTTYPE_DESC D where D.TREATMENTTYPE_ID = TT.TREATMENTTYPE_ID)), TT.TREATMENTTYPE_ID "
				+ "from UNIQUEORPACK UP left outer join TREATMENTTYPE TT on TT.TREATMENTTYPE_ID = UP.TREATMENTTYPE_ID where UP.UNIQUEITEM_ID = ?",
				getSession().getCurrentLanguage() == null ? -1 : getSession().getCurrentLanguage().getID(), uniqueItemID);
		if (row == null)
			return info;
		info.add(row[0] == null ? null : new Date(((java.util.Date) row[0]).getTime()));
		info.add(row[1]);
		info.add(row[2]);
		info.add(row[3]);
		info.add(row[4] == null ? null : Long.valueOf(num(row[4])));
		return info;
	}

	/** the automatic flag of the quit mats (13) of the session's plant, null if none */
	private Flag quitMatFlag() throws ServerArchipelException {
		BusinessUnit bu = getSession().getCurrentBusinessUnit();
		return AppServer.getInstance().getAutoFlag(13, bu != null && bu.getPlant() != null ? bu.getPlant().getID() : -1L);
	}

	/**
	 * The customer's items of the product and size in the active stock, with their location (section and
	 * place), in the order of the locations; only the quit mats when asked.
	 */
	private ArrayList<UniqueItem> itemsInActiveStock(long productID, long sizeID, long customerID, boolean quitMats) throws ServerArchipelException {
		Flag quitMat = quitMats ? quitMatFlag() : null;
		if (quitMats && quitMat == null)
			return new ArrayList<UniqueItem>();
		String sql = "select UI." + FIELDS.replace(",", ",UI.") + " from UNIQUEITEM UI, ACTIVESTOCKLOCATION ASL where UI.ACTIVESTOCKLOCATION_ID = ASL.ACTIVESTOCKLOCATION_ID "
				+ "and UI.PRODUCT_ID = ? and UI.SIZEDEFINITION_ID = ? and UI.RELATEDCUSTOMER_ID = ?"
				+ (quitMats ? " and exists (select 1 from UNIQUEITEMFLAG F where F.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and F.FLAG_ID = ?)" : "")
				+ " order by ASL.SECTION, ASL.LOCATION, UI.PRIMARYID";
		ArrayList<UniqueItem> items = quitMats ? select(sql, productID, sizeID, customerID, quitMat.getID()) : select(sql, productID, sizeID, customerID);
		for (UniqueItem ui : items)
			genericLoadInfo(ui.getActiveStockLocation());
		return items;
	}

	private static Object conditionValue(SelectionCriteria sc, String field) {
		SelectionCriteria.ConditionObject co = sc == null ? null : sc.getConditionForField(field);
		return co == null ? null : co.value;
	}

	/** the item as the final inspection shows it: its stay number, its wearer and the code of its flag of the first priority */
	private FinalInspectionScannedItem finalInspectionItem(long id) throws ServerArchipelException {
		FinalInspectionScannedItem item = new FinalInspectionScannedItem();
		item.setID(id);
		item.setStayNr((int) Math.max(0, queryLong("select S.STAYNR from UNIQUEITEM UI, STAY S where UI.STAY_ID = S.STAY_ID and UI.UNIQUEITEM_ID = ?", id)));
		item.setWearerId(queryLong("select WE.WEARER_ID from UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE where UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID "
				+ "and UINP.UNIQUEITEM_ID = ?", id));
		item.setFlagCode((String) queryValue("select F.CODE from UNIQUEITEMFLAG UIF, FLAG F where UIF.FLAG_ID = F.FLAG_ID and UIF.UNIQUEITEM_ID = ? "
				+ "order by F.PRIORITY, F.CODE", id));
		return item;
	}

	/** the packing note of the item's last delivery scan with one, with its number and delivery date; null if none */
	private PackingNote lastPackingNote(long uniqueItemID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PN.PACKINGNOTE_ID, PN.NOTENUMBER, PN.DELIVERYDATE from DELIVERYSCAN DS, PACKINGNOTE PN "
					+ "where DS.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and DS.UNIQUEITEM_LINK_ID = ? order by DS.SCANTIMESTAMP desc");
			stmt.setLong(1, uniqueItemID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			PackingNote pn = new PackingNote(rs.getLong(1));
			pn.setNoteNumber(rs.getLong(2));
			pn.setDeliveryDate(rs.getDate(3));
			return pn;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the aggregate over the items of the selection criteria */
	private long countWhere(String aggregate, SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + aggregate + " from UNIQUEITEM" + (sqlWhere == null ? "" : " where " + sqlWhere));
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
