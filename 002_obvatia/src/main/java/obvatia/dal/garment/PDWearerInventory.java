package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.QuantityOrderedDTO;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.dto.DTOCodeDouble;
import obvatia.dto.garment.DTOWearerInventorySmall;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.dto.ra.WearerInventoryModDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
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
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the inventory lines of a wearer employment (WEARERINVENTORY): per product, size and
 * finishing method the maximum and the circulating quantity, with the modifications of a line in
 * WEARERINVENTORYMODIFICATION and its credits in WEARERINVENTORYCREDIT.
 */
@Repository
public class PDWearerInventory extends PDPOChild<WearerInventory> implements IPDWearerInventory {

	/** the columns that create and store write, after the ID */
	private static final String WRITE_FIELDS = "WEAREREMPLOYMENT_ID,PRODUCT_ID,SIZEDEFINITION_ID,FINISHINGMETHOD_ID,EMBLEMTEMPLATE_ID,SPECIALGRADE_ID,DATEACTIVE,DATEINACTIVE,MAXINVENTORY,MAXFREEOFCHARGE,CIRCINVENTORY,FREEOFCHARGEQTY,CHANGESPERWEEK,QTYTOBERETURNEDREPLACEMENT,QTYTOBERETURNEDDECREASEMAX,QTYTOBERETURNEDDECREASEFREE,REMARK,TEMPORARYRENTSTOPSTARTDATE,TEMPORARYRENTSTOPENDDATE,DISPENSECREDIT,PERSONALIZEDGARMENT,WEARERINVOICECATEGORY_ID,SYSTEMUSER_ID,TIMESTAMP";

	/** all columns read into the object; the last five are set by their own updates only */
	private static final String FIELDS = "WEARERINVENTORY_ID," + WRITE_FIELDS + ",RETURNEDQTY,LOSSCHARGEDATE,REPLSTILLTOBECHARGED,SWINGSUITSTATUS,LOSSCHARGEINVOICELINE_ID";

	/** the active lines: started and not ended on the given date */
	private static final String ACTIVE_ON = " DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?)";

	private IPDWearerInventoryCredit pdWearerInventoryCredit;
	private IPDWearerEmployment pdWearerEmployment;
	private obvatia.dal.customer.IPDDistributionPoint pdDistributionPoint;

	public PDWearerInventory() {
		super("insert into WEARERINVENTORY (WEARERINVENTORY_ID," + WRITE_FIELDS + ") values (" + getParams(25) + ")",
				"update WEARERINVENTORY set " + WRITE_FIELDS.replace(",", " = ?,") + " = ? where WEARERINVENTORY_ID = ?",
				"delete from WEARERINVENTORY where WEARERINVENTORY_ID = ?");
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEARERINVENTORY where WEARERINVENTORY_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEARERINVENTORY where WEARERINVENTORY_ID = ? for update";
		TABLENAME = "WEARERINVENTORY";
		TABLENAME_ID = "WEARERINVENTORY_ID";
	}

	@Override
	protected long getParentID(PersistentObject po) {
		WearerEmployment we = ((WearerInventory) po).getWearerEmployment();
		return we == null ? 0 : we.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		WearerInventory wi = (WearerInventory) po;
		return wi.getProduct() == null ? String.valueOf(wi.getID()) : wi.getProduct().getCode();
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, WearerInventory o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "WEARERINVENTORY");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, parentID, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, WearerInventory o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, parentID, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the columns of WRITE_FIELDS from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, long parentID, WearerInventory o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, parentID);
		setId(stmt, idx++, o.getProduct());
		setId(stmt, idx++, o.getSizeDefinition());
		setId(stmt, idx++, o.getFinishingMethod());
		setId(stmt, idx++, o.getEmblemTemplate());
		setId(stmt, idx++, o.getSpecialGrade());
		stmt.setDate(idx++, o.getDateActive());
		stmt.setDate(idx++, o.getDateInActive());
		stmt.setInt(idx++, o.getMaxInventory());
		stmt.setInt(idx++, o.getMaxFreeOfCharge());
		stmt.setInt(idx++, o.getCircInventory());
		stmt.setInt(idx++, o.getFreeOfChargerQty());
		stmt.setInt(idx++, o.getChangesPerWeek());
		stmt.setInt(idx++, o.getQtyToBeReturnedReplacement());
		stmt.setInt(idx++, o.getQtyToBeReturnedDecreaseMax());
		stmt.setInt(idx++, o.getQtyToBeReturnedDecreaseFree());
		stmt.setString(idx++, o.getRemark());
		stmt.setDate(idx++, o.getTemporaryRentStopStartDate());
		stmt.setDate(idx++, o.getTemporaryRentStopEndDate());
		stmt.setInt(idx++, o.getDispenseCredit());
		stmt.setString(idx++, o.isPersonalizedGarment() ? "Y" : "N");
		setId(stmt, idx++, o.getWearerInvoiceCategory());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	private static void setId(PreparedStatement stmt, int idx, PersistentObject po) throws SQLException {
		if (po == null || po.getID() <= 0) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setLong(idx, po.getID());
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WearerInventory o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, WearerInventory o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long weID = rs.getLong(idx++);
		if (o.getWearerEmployment() == null || o.getWearerEmployment().getID() != weID) {
			o.setWearerEmployment(new WearerEmployment(weID));
		}
		o.setProduct(new Product(rs.getLong(idx++)));
		o.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
		long id = rs.getLong(idx++);
		o.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		id = rs.getLong(idx++);
		o.setEmblemTemplate(rs.wasNull() ? null : new EmblemTemplate(id));
		id = rs.getLong(idx++);
		o.setSpecialGrade(rs.wasNull() ? null : new QualityGrade(id));
		o.setDateActive(rs.getDate(idx++));
		o.setDateInActive(rs.getDate(idx++));
		o.setMaxInventory(rs.getInt(idx++));
		o.setMaxFreeOfCharge(rs.getInt(idx++));
		o.setCircInventory(rs.getInt(idx++));
		o.setFreeOfChargerQty(rs.getInt(idx++));
		o.setChangesPerWeek(rs.getInt(idx++));
		o.setQtyToBeReturnedReplacement(rs.getInt(idx++));
		o.setQtyToBeReturnedDecreaseMax(rs.getInt(idx++));
		o.setQtyToBeReturnedDecreaseFree(rs.getInt(idx++));
		o.setRemark(rs.getString(idx++));
		o.setTemporaryRentStopStartDate(rs.getDate(idx++));
		o.setTemporaryRentStopEndDate(rs.getDate(idx++));
		o.setDispenseCredit(rs.getInt(idx++));
		o.setPersonalizedGarment("Y".equals(rs.getString(idx++)));
		id = rs.getLong(idx++);
		WearerInvoiceCategory category = null;
		if (!rs.wasNull()) {
			category = new WearerInvoiceCategory();
			category.setID(id);
		}
		o.setWearerInvoiceCategory(category);
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		o.setReturnedQty(rs.getInt(idx++));
		o.setLossChargeDate(rs.getDate(idx++));
		o.setReplStillToBeCharged(rs.getString(idx++));
		o.setSwingSuitStatus(rs.getShort(idx++));
		id = rs.getLong(idx++);
		o.setLossChargeInvoiceLine(rs.wasNull() ? null : new InvoiceLineProduct(id));
		o.setOldMaxInventory(o.getMaxInventory());
		o.setOldChangesPerWeek(o.getChangesPerWeek());
		long today = System.currentTimeMillis();
		o.setActive(o.getDateActive() != null && o.getDateActive().getTime() <= today
				&& (o.getDateInActive() == null || o.getDateInActive().getTime() > today));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WearerInventory o, int idx, boolean loadAll) throws SQLException {
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<WearerInventory> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? order by WEARERINVENTORY_ID", parentID);
	}

	@Override
	public ArrayList<WearerInventory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// loadDepartmentInfo: each line's employment is loaded, with the department of its distribution point
		SelectionCriteria.ConditionObject departments = sc == null ? null : sc.getAndRemoveCondition("loadDepartmentInfo");
		String where = getSQLWhere(sc);
		ArrayList<WearerInventory> al = select("select " + FIELDS + " from WEARERINVENTORY" + (where == null ? "" : " where " + where)
				+ " order by WEARERINVENTORY_ID", where == null ? null : sc);
		if (departments != null && Boolean.TRUE.equals(departments.value)) {
			java.util.HashMap<Long, WearerEmployment> employments = new java.util.HashMap<Long, WearerEmployment>();
			for (WearerInventory wi : al) {
				if (wi.getWearerEmployment() == null) {
					continue;
				}
				WearerEmployment we = employments.get(wi.getWearerEmployment().getID());
				if (we == null) {
					we = wi.getWearerEmployment();
					genericLoadInfo(we);
					pdDistributionPoint.loadDepartmentInfo(we.getDistributionPoint());
					employments.put(we.getID(), we);
				}
				wi.setWearerEmployment(we);
			}
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "id":
			return "WEARERINVENTORY_ID";
		case "wearerEmployment":
		case "wearerEmploymentID":
			return "WEAREREMPLOYMENT_ID";
		case "product":
		case "productID":
			return "PRODUCT_ID";
		case "sizeDefinition":
		case "sizeID":
			return "SIZEDEFINITION_ID";
		case "finishingMethod":
			return "FINISHINGMETHOD_ID";
		case "emblemTemplate":
			return "EMBLEMTEMPLATE_ID";
		case "wearerNumber":
			return WEARERNUMBER_OF_LINE;
		case "customer":
			return "(select W.CUSTOMER_ID" + WEARER_OF_LINE;
		case "wearer.dateactive":
			return "(select W.DATEACTIVE" + WEARER_OF_LINE;
		case "wearer_ID":
			return "(select WE.WEARER_ID" + OF_EMPLOYMENT;
		case "sequenceNumber":
			return "(select WE.SEQUENCENUMBER" + OF_EMPLOYMENT;
		case "wearerFunction":
			return "(select WE.WEARERFUNCTION_ID" + OF_EMPLOYMENT;
		case "department":
			return "(select DP.DEPARTMENT_ID from WEAREREMPLOYMENT WE, DISTRIBUTIONPOINT DP where WE.WEAREREMPLOYMENT_ID = WEARERINVENTORY.WEAREREMPLOYMENT_ID"
					+ " and DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID)";
		default:
			return property;
		}
	}

	/** @return the lines that the query (selecting FIELDS, optionally with alias) gives for the values */
	private ArrayList<WearerInventory> select(String sql, Object... values) throws ServerArchipelException {
		return select(sql, null, values);
	}

	/** @return the lines that the query gives for the values, then those of the conditions (when given) */
	private ArrayList<WearerInventory> select(String sql, SelectionCriteria sc, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerInventory> al = new ArrayList<WearerInventory>();
		try {
			stmt = prepare(sql, values);
			if (sc != null) {
				doBindVariables(values.length + 1, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerInventory o = new WearerInventory();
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

	/** @return the first line of the query, or null */
	private WearerInventory selectOne(String sql, Object... values) throws ServerArchipelException {
		ArrayList<WearerInventory> al = select(sql, values);
		return al == null || al.isEmpty() ? null : al.get(0);
	}

	/** @return the number in the first column of the first row, or the default when there is none */
	private long queryLong(long dflt, String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long v = rs.getLong(1);
				return rs.wasNull() ? dflt : v;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return dflt;
	}

	/** @return the numbers of the first column */
	private List<Long> queryLongs(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> al = new ArrayList<Long>();
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				al.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** runs an update or delete; @return the number of rows */
	private int execute(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(sql, values);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				stmt.setNull(i + 1, Types.NULL);
			} else {
				stmt.setObject(i + 1, values[i]);
			}
		}
		return stmt;
	}

	private static Date today() {
		return new Date(System.currentTimeMillis());
	}

	// --- single lines and their keys

	@Override
	public void deleteWearerInventory(long wearerInventoryID) throws ServerArchipelException {
		deleteModifications(wearerInventoryID);
		execute("delete from WEARERINVENTORYCREDIT where WEARERINVENTORY_ID = ?", wearerInventoryID);
		execute("delete from WEARERINVPRICE where WEARERINVENTORY_ID = ?", wearerInventoryID);
		execute("delete from WEARERINVENTORY where WEARERINVENTORY_ID = ?", wearerInventoryID);
	}

	@Override
	public ArrayList getInfoWearerInventory(long wearerEmploymentID) throws ServerArchipelException {
		return loadAll(wearerEmploymentID);
	}

	@Override
	public WearerInventory loadInfoOutscanWearerInventory(long wearerEmploymentID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException {
		Date today = today();
		return selectOne("select " + FIELDS + " from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
				+ " and NVL(FINISHINGMETHOD_ID, 0) = ? and" + ACTIVE_ON + " order by WEARERINVENTORY_ID", wearerEmploymentID, productID, sizeID,
				finishingMethodID, today, today);
	}

	@Override
	public WearerInventory hasAlreadyWearerInventory(long wearerEmploymentID, long productID, long sizeID) throws ServerArchipelException {
		Date today = today();
		return selectOne("select " + FIELDS + " from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and"
				+ ACTIVE_ON, wearerEmploymentID, productID, sizeID, today, today);
	}

	@Override
	public WearerInventory getWearerInventoryAndEmployment(long wearerInventoryID) throws ServerArchipelException {
		WearerInventory wi = selectOne(LOAD, wearerInventoryID);
		if (wi != null) {
			genericLoadInfo(wi.getWearerEmployment());
		}
		return wi;
	}

	@Override
	public WearerInventory getWearerInvInfoToIssue(long wiId) throws ServerArchipelException {
		return selectOne(LOAD, wiId);
	}

	@Override
	public void loadProdSizeFmIDs(WearerInventory wearerInventory) throws ServerArchipelException {
		WearerInventory db = selectOne(LOAD, wearerInventory.getID());
		if (db != null) {
			wearerInventory.setProduct(db.getProduct());
			wearerInventory.setSizeDefinition(db.getSizeDefinition());
			wearerInventory.setFinishingMethod(db.getFinishingMethod());
		}
	}

	@Override
	public void loadFmID(WearerInventory wearerInvLine) throws ServerArchipelException {
		long fmID = queryLong(0, "select FINISHINGMETHOD_ID from WEARERINVENTORY where WEARERINVENTORY_ID = ?", wearerInvLine.getID());
		wearerInvLine.setFinishingMethod(fmID == 0 ? null : new FinishingMethod(fmID));
	}

	@Override
	public long getCustomerIDFromWearerInventory(long wearerInventoryID) throws ServerArchipelException {
		return queryLong(0, "select W.CUSTOMER_ID from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W where WI.WEARERINVENTORY_ID = ?"
				+ " and WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID and W.WEARER_ID = WE.WEARER_ID", wearerInventoryID);
	}

	@Override
	public SizeDefinition getSizeFromWI(long wearerEmploymentID, long productID) throws ServerArchipelException {
		WearerInventory wi = firstActiveForProduct(wearerEmploymentID, productID);
		return wi == null ? null : wi.getSizeDefinition();
	}

	@Override
	public FinishingMethod getFinishingMethodFromWI(long wearerEmploymentID, long productID) throws ServerArchipelException {
		WearerInventory wi = firstActiveForProduct(wearerEmploymentID, productID);
		return wi == null ? null : wi.getFinishingMethod();
	}

	/** the first active line of the employment for the product */
	private WearerInventory firstActiveForProduct(long wearerEmploymentID, long productID) throws ServerArchipelException {
		Date today = today();
		return selectOne("select " + FIELDS + " from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? and PRODUCT_ID = ? and" + ACTIVE_ON
				+ " order by WEARERINVENTORY_ID", wearerEmploymentID, productID, today, today);
	}

	@Override
	public WearerInventory getWearerInventory(long sizeID, long productID, long customerID) throws ServerArchipelException {
		Date today = today();
		return selectOne("select " + withAlias("WI") + " from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W where WI.SIZEDEFINITION_ID = ?"
				+ " and WI.PRODUCT_ID = ? and W.CUSTOMER_ID = ? and WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID and W.WEARER_ID = WE.WEARER_ID"
				+ " and WI.DATEACTIVE <= ? and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?) order by WI.WEARERINVENTORY_ID", sizeID, productID,
				customerID, today, today);
	}

	@Override
	public long getWearerInventoryID(long sizeID, long productID, long customerID) throws ServerArchipelException {
		WearerInventory wi = getWearerInventory(sizeID, productID, customerID);
		return wi == null ? 0 : wi.getID();
	}

	@Override
	public WearerInventory getFirstWearerInventory(long customerID, long wearerID, long productID) throws ServerArchipelException {
		return selectOne("select " + withAlias("WI") + " from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W where W.CUSTOMER_ID = ?"
				+ " and W.WEARER_ID = ? and WI.PRODUCT_ID = ? and WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID and W.WEARER_ID = WE.WEARER_ID"
				+ " order by WE.SEQUENCENUMBER, WI.WEARERINVENTORY_ID", customerID, wearerID, productID);
	}

	/** FIELDS with each column prefixed by the alias */
	private static String withAlias(String alias) {
		return alias + "." + FIELDS.replace(",", "," + alias + ".");
	}

	@Override
	public boolean isSizeUsedByWearerInventory(long sizeID) throws ServerArchipelException {
		return queryLong(0, "select count(*) from WEARERINVENTORY where SIZEDEFINITION_ID = ?", sizeID) > 0;
	}

	@Override
	public int countWearerInventories(long wearerID) throws ServerArchipelException {
		return (int) queryLong(0, "select count(*) from WEARERINVENTORY WI, WEAREREMPLOYMENT WE where WE.WEARER_ID = ?"
				+ " and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID", wearerID);
	}

	@Override
	public int countWearerInventoryWithCircInventory(long wearerID) throws ServerArchipelException {
		return (int) queryLong(0, "select count(*) from WEARERINVENTORY WI, WEAREREMPLOYMENT WE where WE.WEARER_ID = ?"
				+ " and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WI.CIRCINVENTORY > 0", wearerID);
	}

	@Override
	public long getInventoryQtyPerWearerEmployment(long wearerEmploymentID) throws ServerArchipelException {
		Date today = today();
		return queryLong(0, "select sum(MAXINVENTORY) from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? and" + ACTIVE_ON, wearerEmploymentID, today,
				today);
	}

	@Override
	public List<Long> getWearerInventoriesForWearerEmployment(long wearerEmploymentID) throws ServerArchipelException {
		return queryLongs("select WEARERINVENTORY_ID from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? order by WEARERINVENTORY_ID", wearerEmploymentID);
	}

	@Override
	public List<Long> getWearerInventoriesForPLPC(long plpcID) throws ServerArchipelException {
		return queryLongs("select WI.WEARERINVENTORY_ID from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W, PRODUCTLISTPERCUSTOMER PLPC"
				+ " where PLPC.PRODUCTLISTPERCUSTOMER_ID = ? and WI.PRODUCT_ID = PLPC.PRODUCT_ID and W.CUSTOMER_ID = PLPC.CUSTOMER_ID"
				+ " and WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID and W.WEARER_ID = WE.WEARER_ID order by WI.WEARERINVENTORY_ID", plpcID);
	}

	@Override
	public int getMaxInventory(long customerID, Date fromDate) throws ServerArchipelException {
		return (int) queryLong(0, "select sum(WI.MAXINVENTORY) from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W where W.CUSTOMER_ID = ?"
				+ " and WE.WEARER_ID = W.WEARER_ID and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WI.DATEACTIVE <= ?"
				+ " and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?)", customerID, fromDate, fromDate);
	}

	@Override
	public int getInCircInventory(long customerID, Date fromDate) throws ServerArchipelException {
		return (int) queryLong(0, "select sum(WI.CIRCINVENTORY) from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W where W.CUSTOMER_ID = ?"
				+ " and WE.WEARER_ID = W.WEARER_ID and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WI.DATEACTIVE <= ?"
				+ " and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?)", customerID, fromDate, fromDate);
	}

	@Override
	public int getNumberOfSubstitutesForWearerInventory(long wearerInventoryID) throws ServerArchipelException {
		return (int) queryLong(0, "select count(*) from WORKORDERLINE where OLDWEARERINVENTORY_ID = ? and NVL(QUANTITYSUBSTITUTE, 0) > 0",
				wearerInventoryID);
	}

	@Override
	public boolean hasWearerInventorySubstitutes(long wearerInventoryId) throws ServerArchipelException {
		return getNumberOfSubstitutesForWearerInventory(wearerInventoryId) > 0;
	}

	@Override
	public long getReplacementWorkOrderID(long wearerInventoryID, boolean lock) throws ServerArchipelException {
		return queryLong(0, "select max(WORKORDER_ID) from WORKORDERLINE where OLDWEARERINVENTORY_ID = ?", wearerInventoryID);
	}

	/** the processing business unit of the first inventory line of the wearer */
	@Override
	public BusinessUnit getBUOfFirstInventoryLine(long wearerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long productID = 0;
		long customerID = 0;
		try {
			stmt = prepare("select WI.PRODUCT_ID, W.CUSTOMER_ID from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W where WE.WEARER_ID = ?"
					+ " and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and W.WEARER_ID = WE.WEARER_ID order by WI.WEARERINVENTORY_ID", wearerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				productID = rs.getLong(1);
				customerID = rs.getLong(2);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		long buID = productID == 0 ? 0 : getProcessingBUForWI(productID, customerID);
		return buID == 0 ? null : new BusinessUnit(buID);
	}

	/** the business unit that processes the activity of the product's group for the customer */
	@Override
	public long getProcessingBUForWI(long productID, long customerID) throws ServerArchipelException {
		return queryLong(0, "select CA.PROCESSBUSINESSUNIT_ID from CUSTOMERACTIVITIES CA, PRODUCTGROUP PG, PRODUCT P where P.PRODUCT_ID = ?"
				+ " and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID and CA.CUSTOMER_ID = ?", productID, customerID);
	}

	@Override
	public boolean existsOtherWearerInvEmployment(long employmentId, Date startDate, Date endDate, Date startNewEmployment)
			throws ServerArchipelException {
		return queryLong(0, "select count(*) from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? and DATEACTIVE < ? and (DATEINACTIVE is null or DATEINACTIVE > ?)",
				employmentId, endDate, startNewEmployment == null ? startDate : startNewEmployment) > 0;
	}

	@Override
	public List<DTOCodeDouble> getWearerInventorySizesForProduct(long wearerID, long productID) throws ServerArchipelException {
		Date today = today();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DTOCodeDouble> al = new ArrayList<DTOCodeDouble>();
		try {
			stmt = prepare("select S.SIZEDEFINITION_ID, S.CODE, sum(WI.MAXINVENTORY) from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, SIZEDEFINITION S"
					+ " where WE.WEARER_ID = ? and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WI.PRODUCT_ID = ?"
					+ " and S.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID and WI.DATEACTIVE <= ? and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?)"
					+ " group by S.SIZEDEFINITION_ID, S.CODE order by S.CODE", wearerID, productID, today, today);
			rs = stmt.executeQuery();
			while (rs.next()) {
				al.add(new DTOCodeDouble(rs.getLong(1), rs.getString(2), rs.getString(2), rs.getDouble(3)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	// --- updates of single columns

	@Override
	public void updateWIMaxInventory(long wearerInventoryID, int qty) throws ServerArchipelException {
		execute("update WEARERINVENTORY set MAXINVENTORY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?", qty, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), wearerInventoryID);
	}

	@Override
	public boolean updateEmblem(long wearerInventoryID, long emblemTemplateID) throws ServerArchipelException {
		return execute("update WEARERINVENTORY set EMBLEMTEMPLATE_ID = ? where WEARERINVENTORY_ID = ?", emblemTemplateID <= 0 ? null : emblemTemplateID,
				wearerInventoryID) > 0;
	}

	@Override
	public void updateLossChargeDate(long wearerInventoryID, Date date) throws ServerArchipelException {
		execute("update WEARERINVENTORY set LOSSCHARGEDATE = ? where WEARERINVENTORY_ID = ?", date, wearerInventoryID);
	}

	@Override
	public void updateReplStillToBeCharged(List<WearerInventory> wearerInventories) throws ServerArchipelException {
		for (WearerInventory wi : wearerInventories) {
			execute("update WEARERINVENTORY set REPLSTILLTOBECHARGED = ? where WEARERINVENTORY_ID = ?", wi.getReplStillToBeCharged(), wi.getID());
		}
	}

	@Override
	public void updateSwingSuitSetCharged(List<WearerInventory> wearerInventoryList, short balanceCharged, short balanceSetQty)
			throws ServerArchipelException {
		for (WearerInventory wi : wearerInventoryList) {
			short status = wi.getSwingSuitStatus() == balanceSetQty ? balanceCharged : wi.getSwingSuitStatus();
			execute("update WEARERINVENTORY set SWINGSUITSTATUS = ? where WEARERINVENTORY_ID = ?", status, wi.getID());
		}
	}

	@Override
	public void updateWearerInventoryForSwingSuitInvoicing(long wearerInventoryID) throws ServerArchipelException {
		execute("update WEARERINVENTORY set LOSSCHARGEDATE = ? where WEARERINVENTORY_ID = ?", today(), wearerInventoryID);
	}

	@Override
	public void updateWearerInventoriesEndDate(long customerID, Date date) throws ServerArchipelException {
		execute("update WEARERINVENTORY set DATEINACTIVE = ? where (DATEINACTIVE is null or DATEINACTIVE > ?) and WEAREREMPLOYMENT_ID in"
				+ " (select WE.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT WE, WEARER W where W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ?)", date, date,
				customerID);
	}

	@Override
	public void updateWearerInventoriesDateInactive(List<Long> wiNew, Date dateInactive) throws ServerArchipelException {
		for (Long id : wiNew) {
			execute("update WEARERINVENTORY set DATEINACTIVE = ? where WEARERINVENTORY_ID = ?", dateInactive, id);
		}
	}

	@Override
	public void updateWearerInventoriesDateInactiveInSettlement(ArrayList wearerInventories) throws ServerArchipelException {
		for (Object o : wearerInventories) {
			WearerInventory wi = (WearerInventory) o;
			execute("update WEARERINVENTORY set DATEINACTIVE = ? where WEARERINVENTORY_ID = ?", wi.getDateInActive(), wi.getID());
		}
	}

	@Override
	public void updateWearerInventoryTemporaryRentStop(ArrayList wearerInventoryList, Date rentStopFrom, Date rentStopTo)
			throws ServerArchipelException {
		for (Object o : wearerInventoryList) {
			long id = o instanceof Long ? (Long) o : ((PersistentObject) o).getID();
			execute("update WEARERINVENTORY set TEMPORARYRENTSTOPSTARTDATE = ?, TEMPORARYRENTSTOPENDDATE = ? where WEARERINVENTORY_ID = ?", rentStopFrom,
					rentStopTo, id);
		}
	}

	@Override
	public void updateWearerInventoryChangesPerWeek(long customerID, long productID, int changesPerWeek) throws ServerArchipelException {
		execute("update WEARERINVENTORY set CHANGESPERWEEK = ? where PRODUCT_ID = ? and WEAREREMPLOYMENT_ID in"
				+ " (select WE.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT WE, WEARER W where W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ?)",
				changesPerWeek, productID, customerID);
	}

	@Override
	public void updateQtytoBeReturned(long wearerInventoryID, boolean isWODeleted, double qty) throws ServerArchipelException {
		// a deleted replacement order gives its quantity back, a new one adds to what is to be returned
		execute("update WEARERINVENTORY set QTYTOBERETURNEDREPLACEMENT = greatest(NVL(QTYTOBERETURNEDREPLACEMENT, 0) + ?, 0) where WEARERINVENTORY_ID = ?",
				isWODeleted ? -qty : qty, wearerInventoryID);
	}

	@Override
	public void updateQtyToBeReturnedDecreaseMaxForOldWI(long wiID, WorkOrderLine workOrderLine, int qty) throws ServerArchipelException {
		execute("update WEARERINVENTORY set QTYTOBERETURNEDDECREASEMAX = NVL(QTYTOBERETURNEDDECREASEMAX, 0) + ? where WEARERINVENTORY_ID = ?", qty, wiID);
	}

	@Override
	public void updateWearerInventoryForOutscan(long wearerInvID, boolean increaseQty, Boolean freeExtraItem) throws ServerArchipelException {
		// without the kind of item the circulating inventory, else the quantity still to be returned of the free extra or of the other items
		String column = freeExtraItem == null ? "CIRCINVENTORY" : freeExtraItem ? "QTYTOBERETURNEDDECREASEFREE" : "QTYTOBERETURNEDDECREASEMAX";
		execute("update WEARERINVENTORY set " + column + " = greatest(NVL(" + column + ", 0) + ?, 0) where WEARERINVENTORY_ID = ?", increaseQty ? 1 : -1,
				wearerInvID);
	}

	@Override
	public void attachDecreaseFlagNonUniqueItem(long wearerInventoryID, int quantity) throws ServerArchipelException {
		execute("update WEARERINVENTORY set QTYTOBERETURNEDDECREASEMAX = NVL(QTYTOBERETURNEDDECREASEMAX, 0) + ? where WEARERINVENTORY_ID = ?", quantity,
				wearerInventoryID);
	}

	@Override
	public void updateWearerInventoryReturnedQty(long qtyReturned, long wearerInventoryID, long employeeID, long employmentID, long locationID)
			throws ServerArchipelException {
		execute("update WEARERINVENTORY set RETURNEDQTY = NVL(RETURNEDQTY, 0) + ? where WEARERINVENTORY_ID = ?", qtyReturned, wearerInventoryID);
	}

	@Override
	public void updateLossInvoiceLine(ArrayList lossInvLines) throws ServerArchipelException {
		updateLossInvoiceLine(lossInvLines, false);
	}

	/** links each line to its loss charge invoice line; a write-off also stamps the loss charge date */
	@Override
	public void updateLossInvoiceLine(ArrayList lossInvLines, boolean writeOffInvoiceLine) throws ServerArchipelException {
		if (lossInvLines == null) {
			return;
		}
		for (Object o : lossInvLines) {
			WearerInventory wi = (WearerInventory) o;
			Long lineID = wi.getLossChargeInvoiceLine() == null ? null : wi.getLossChargeInvoiceLine().getID();
			if (writeOffInvoiceLine) {
				execute("update WEARERINVENTORY set LOSSCHARGEINVOICELINE_ID = ?, LOSSCHARGEDATE = ? where WEARERINVENTORY_ID = ?", lineID, today(), wi.getID());
			} else {
				execute("update WEARERINVENTORY set LOSSCHARGEINVOICELINE_ID = ? where WEARERINVENTORY_ID = ?", lineID, wi.getID());
			}
		}
	}

	// --- modifications

	@Override
	public void deleteModifications(long WearerInventoryID) throws ServerArchipelException {
		execute("delete from WEARERINVENTORYMODIFICATION where WEARERINVENTORY_ID = ?", WearerInventoryID);
	}

	@Override
	public void deleteWearerInventoryModification(long wearerInventoryID, short modificationID) throws ServerArchipelException {
		execute("delete from WEARERINVENTORYMODIFICATION where WEARERINVENTORY_ID = ? and SEQUENCENUMBER = ?", wearerInventoryID, modificationID);
	}

	@Override
	public void createWearerInventoryModification(long wearerInventoryID, short modificationID, long employeeID) throws ServerArchipelException {
		execute("insert into WEARERINVENTORYMODIFICATION (WEARERINVENTORY_ID, SEQUENCENUMBER, MODIFICATION_ID) values (?, ?, ?)", wearerInventoryID,
				modificationID, employeeID);
	}

	@Override
	public void updateWearerInventoryModification(long wearerInventoryID, short modificationID, long employeeID) throws ServerArchipelException {
		execute("update WEARERINVENTORYMODIFICATION set MODIFICATION_ID = ? where WEARERINVENTORY_ID = ? and SEQUENCENUMBER = ?", employeeID,
				wearerInventoryID, modificationID);
	}

	@Override
	public WearerInventoryModification getUniqueWearerInventoryModification(long wearerInventoryID, short modificationID)
			throws ServerArchipelException {
		for (Object o : loadAllModifications(wearerInventoryID)) {
			if (((WearerInventoryModification) o).getSequenceNumber() == modificationID) {
				return (WearerInventoryModification) o;
			}
		}
		return null;
	}

	@Override
	public ArrayList loadAllModifications(long wearerInventoryID) throws ServerArchipelException {
		ArrayList all = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare("select MODIFICATION_ID, SEQUENCENUMBER from WEARERINVENTORYMODIFICATION where WEARERINVENTORY_ID = ? order by SEQUENCENUMBER",
					wearerInventoryID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerInventoryModification m = new WearerInventoryModification(rs.getLong(1));
				m.setSequenceNumber(rs.getShort(2));
				all.add(m);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (Object o : all) {
			genericLoadInfo((Modification) o, Modification.class);
		}
		return all;
	}

	@Override
	public List<WearerInventoryModification> loadModificationAndModificationGroupDesc(long wearerInventoryId, Language language)
			throws ServerArchipelException {
		return loadAllModifications(wearerInventoryId);
	}

	// --- credits

	@Override
	public ArrayList<WearerInventoryCredit> loadAllWearerInventoryCredits(long wearerInventoryID) throws ServerArchipelException {
		return pdWearerInventoryCredit.loadAll(wearerInventoryID);
	}

	/** the credits of the line that are not invoiced yet */
	@Override
	public ArrayList loadAllOpenCredits(long wearerInventoryID) throws ServerArchipelException {
		ArrayList open = new ArrayList();
		ArrayList<WearerInventoryCredit> all = pdWearerInventoryCredit.loadAll(wearerInventoryID);
		if (all != null) {
			for (WearerInventoryCredit c : all) {
				if (c.getInvoiceHeader() == null) {
					open.add(c);
				}
			}
		}
		return open;
	}

	/** the lines of the customer's wearers that have credits not invoiced yet, each with those credits */
	@Override
	public ArrayList getAllWearerInventoriesWithCredits(long customerID) throws ServerArchipelException {
		ArrayList<WearerInventory> al = select("select " + withAlias("WI") + " from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W where W.CUSTOMER_ID = ?"
				+ " and WE.WEARER_ID = W.WEARER_ID and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and exists (select 1 from WEARERINVENTORYCREDIT C"
				+ " where C.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID and C.INVOICEHEADER_ID is null) order by WI.WEARERINVENTORY_ID", customerID);
		for (WearerInventory wi : al) {
			wi.setAllWearerInventoryCredits(loadAllOpenCredits(wi.getID()));
		}
		return al;
	}

	/** marks the credits as invoiced on the invoice */
	@Override
	public void updateOpenCredits(ArrayList openCredits, long invoiceHeaderID) throws ServerArchipelException {
		for (Object o : openCredits) {
			execute("update WEARERINVENTORYCREDIT set INVOICEHEADER_ID = ? where WEARERINVENTORYCREDIT_ID = ?", invoiceHeaderID,
					((PersistentObject) o).getID());
		}
	}

	@Override
	public boolean hasInvoicableItemsInCirculation(long customerID, Date toDate) throws ServerArchipelException {
		return queryLong(0, "select count(*) from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W where W.CUSTOMER_ID = ? and WE.WEARER_ID = W.WEARER_ID"
				+ " and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WI.CIRCINVENTORY > 0 and WI.DATEACTIVE <= ?", customerID, toDate) > 0;
	}

	/** the active lines of the customer's wearers for the product, size and finishing method on the date */
	@Override
	public ArrayList<WearerInventory> getInventoryForCustomerProductSizeFM(long customerID, long productID, long sizeID, long fmID, Date invDate,
			boolean InvoiceLostOrReplaced) throws ServerArchipelException {
		return select("select " + withAlias("WI") + " from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W where W.CUSTOMER_ID = ?"
				+ " and WE.WEARER_ID = W.WEARER_ID and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WI.PRODUCT_ID = ? and WI.SIZEDEFINITION_ID = ?"
				+ " and NVL(WI.FINISHINGMETHOD_ID, 0) = ? and WI.DATEACTIVE <= ? and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?)"
				+ " order by WI.WEARERINVENTORY_ID", customerID, productID, sizeID, fmID, invDate, invDate);
	}

	/** the maximum (getMax) or circulating quantity of those lines */
	@Override
	public int getInventoryForCustomerProductSizeFM(long customerID, long productID, long sizeID, long fmID, Date invDate, boolean getMax,
			boolean InvoiceLostOrReplaced, int customerType) throws ServerArchipelException {
		int qty = 0;
		for (WearerInventory wi : getInventoryForCustomerProductSizeFM(customerID, productID, sizeID, fmID, invDate, InvoiceLostOrReplaced)) {
			qty += getMax ? wi.getMaxInventory() : wi.getCircInventory();
		}
		return qty;
	}

	/** the lines of the customer for the product, of the wearers in the function (if given) and the finishing method (if given) */
	@Override
	public ArrayList getWearerInventoriesForPriceUpdate(long customerID, long wearerFunctionID, long productID, long finishingMethodID)
			throws ServerArchipelException {
		return select("select " + withAlias("WI") + " from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W where W.CUSTOMER_ID = ?"
				+ " and WE.WEARER_ID = W.WEARER_ID and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and (? <= 0 or WE.WEARERFUNCTION_ID = ?)"
				+ " and WI.PRODUCT_ID = ? and (? <= 0 or WI.FINISHINGMETHOD_ID = ?) order by WI.WEARERINVENTORY_ID", customerID, wearerFunctionID,
				wearerFunctionID, productID, finishingMethodID, finishingMethodID);
	}

	@Override
	public ArrayList getAllWearerInventoriesForStandardInventory(long customerID, long productID, int wearerFunctionID) throws ServerArchipelException {
		return getWearerInventoriesForPriceUpdate(customerID, wearerFunctionID, productID, 0);
	}

	/** the IDs of the lines still to deliver of the employment's open work orders for the product, size and finishing method */
	@Override
	public ArrayList getAllNotCompletedWorkOrderLinesForWearerInventory(long wearerEmploymentID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException {
		return new ArrayList<Long>(queryLongs("select WOL.WORKORDERLINE_ID from WORKORDER WO, WORKORDERLINE WOL where WO.WEAREREMPLOYMENT_LINK_ID = ?"
				+ " and WOL.WORKORDER_ID = WO.WORKORDER_ID and WOL.PRODUCT_LINK_ID = ? and WOL.SIZEDEFINITION_LINK_ID = ? and NVL(WOL.FINISHINGMETHOD_ID, 0) = ?"
				+ " and NVL(WOL.QUANTITYORDERED, 0) > NVL(WOL.QUANTITYFILLED, 0) + NVL(WOL.QUANTITYCANCELLED, 0) order by WOL.WORKORDERLINE_ID",
				wearerEmploymentID, productID, sizeID, finishingMethodID));
	}

	/** the active lines of the employment */
	@Override
	public ArrayList getWInvForInitialUpload(long wearerEmploymentID) throws ServerArchipelException {
		Date today = today();
		return select("select " + FIELDS + " from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? and" + ACTIVE_ON + " order by WEARERINVENTORY_ID",
				wearerEmploymentID, today, today);
	}

	/**
	 * Moves the dates of the wearer's lines along with the wearer's: lines that started on the old
	 * start date start on the new one, lines that ended on the old end date end on the new one.
	 */
	@Override
	public void updateInventoriesForGDWearer(long wearerID, Date dateActive, Date dateInactive, Date oldDateActive, Date oldDateInactive)
			throws ServerArchipelException {
		String ofWearer = " and WEAREREMPLOYMENT_ID in (select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ?)";
		if (oldDateActive != null) {
			execute("update WEARERINVENTORY set DATEACTIVE = ? where DATEACTIVE = ?" + ofWearer, dateActive, oldDateActive, wearerID);
		}
		if (oldDateInactive != null) {
			execute("update WEARERINVENTORY set DATEINACTIVE = ? where DATEINACTIVE = ?" + ofWearer, dateInactive, oldDateInactive, wearerID);
		}
	}

	/** whether the employment has an active line for every product of the standard inventory of the function */
	@Override
	public boolean isWearerInventoryWFComplete(long wearerEmploymentID, long wearerFunctionID) throws ServerArchipelException {
		Date today = today();
		return queryLong(0, "select count(*) from STANDARDINVENTORY SI where SI.WEARERFUNCTION_ID = ? and not exists (select 1 from WEARERINVENTORY WI"
				+ " where WI.WEAREREMPLOYMENT_ID = ? and WI.PRODUCT_ID = SI.PRODUCT_ID and WI.DATEACTIVE <= ? and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?))",
				wearerFunctionID, wearerEmploymentID, today, today) == 0;
	}

	/** whether an employment in the function has an active line for the product with the maximum given */
	@Override
	public boolean existsWearerInventoryForWearerFunction(long wearerFunctionID, long productID, int maxInventory) throws ServerArchipelException {
		Date today = today();
		return queryLong(0, "select count(*) from WEARERINVENTORY WI, WEAREREMPLOYMENT WE where WE.WEARERFUNCTION_ID = ? and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID"
				+ " and WI.PRODUCT_ID = ? and WI.MAXINVENTORY = ? and WI.DATEACTIVE <= ? and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?)", wearerFunctionID,
				productID, maxInventory, today, today) > 0;
	}

	/**
	 * Whether an item of the line leaves as a sale: the customer's product list sells the product
	 * (in the line's size or any size, '*') automatically, or the reason code triggers a sale
	 * (inventory trigger 9); as the work order lines decide it.
	 */
	@Override
	public boolean isSales(long reasonCodeID, long wearerInventoryID) throws ServerArchipelException {
		Date today = today();
		if (queryLong(0, "select count(*) from PRODUCTLISTPERCUSTOMER PLPC, WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W, SIZEDEFINITION SD"
				+ " where WI.WEARERINVENTORY_ID = ? and WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID and W.WEARER_ID = WE.WEARER_ID"
				+ " and PLPC.CUSTOMER_ID = W.CUSTOMER_ID and PLPC.PRODUCT_ID = WI.PRODUCT_ID and PLPC.FINISHINGMETHOD_ID = WI.FINISHINGMETHOD_ID"
				+ " and PLPC.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID and (SD.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID or SD.CODE = '*')"
				+ " and PLPC.DATEACTIVE <= ? and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= ?) and PLPC.AUTOMATICSALES = 'Y'", wearerInventoryID, today, today) > 0) {
			return true;
		}
		return queryLong(0, "select INVENTORYTRIGGER from REASONCODE where REASONCODE_ID = ?", reasonCodeID) == 9;
	}

	/**
	 * The code of the finishing method of an active line of the wearer (of the employment, when
	 * given) for the product and size in another finishing method, or null when there is none.
	 */
	@Override
	public String existsWearerInventoryWithDifferentFinishMethod(long customerID, long wearerID, long wearerEmploymentID, long productID, long sizeID,
			long finishingMethodID) throws ServerArchipelException {
		Date today = today();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare("select FM.CODE from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, FINISHINGMETHOD FM where WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
					+ " and WE.WEARER_ID = ? and (? <= 0 or WE.WEAREREMPLOYMENT_ID = ?) and WI.PRODUCT_ID = ? and WI.SIZEDEFINITION_ID = ?"
					+ " and FM.FINISHINGMETHOD_ID = WI.FINISHINGMETHOD_ID and WI.FINISHINGMETHOD_ID <> ? and WI.DATEACTIVE <= ?"
					+ " and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?)", wearerID, wearerEmploymentID, wearerEmploymentID, productID, sizeID,
					finishingMethodID, today, today);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** after "(select W.column": the column of the wearer of a line's employment, as a column of WEARERINVENTORY for selections */
	private static final String WEARER_OF_LINE = " from WEAREREMPLOYMENT WE, WEARER W"
			+ " where WE.WEAREREMPLOYMENT_ID = WEARERINVENTORY.WEAREREMPLOYMENT_ID and W.WEARER_ID = WE.WEARER_ID)";

	/** the wearer number of a line's employment, as a column of WEARERINVENTORY for selections */
	private static final String WEARERNUMBER_OF_LINE = "(select W.WEARERNUMBER" + WEARER_OF_LINE;

	/** after "(select WE.column": the column of a line's employment */
	private static final String OF_EMPLOYMENT = " from WEAREREMPLOYMENT WE where WE.WEAREREMPLOYMENT_ID = WEARERINVENTORY.WEAREREMPLOYMENT_ID)";

	/** the lines of the customer's wearers */
	private static final String OF_CUSTOMER = "WEAREREMPLOYMENT_ID in (select WE.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT WE, WEARER W"
			+ " where W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ?)";

	/**
	 * The lines of the customer's wearers for the wearers' inventory table, each with its employment
	 * (wearer, distribution point and department, delivery point), product, size, finishing method,
	 * special grade and emblem template: only the active ones (onlyActive), only those not complete
	 * (circulating below the maximum) or not complete in free garments, and the conditions.
	 */
	@Override
	public List<DTOWearerInventorySmall> getShortWearerInventoryForCustomer(long customerID, boolean onlyActive, SelectionCriteria selectionCriteria,
			boolean onlyNotCompleted, boolean onlyFreeNotCompleted, boolean withPrices) throws ServerArchipelException {
		String where = selectionCriteria == null ? null : getSQLWhere(selectionCriteria);
		String sql = "select " + FIELDS + " from WEARERINVENTORY where " + OF_CUSTOMER + (onlyActive ? " and" + ACTIVE_ON : "")
				+ (onlyNotCompleted ? " and NVL(CIRCINVENTORY, 0) < NVL(MAXINVENTORY, 0)" : "")
				+ (onlyFreeNotCompleted ? " and NVL(FREEOFCHARGEQTY, 0) < NVL(MAXFREEOFCHARGE, 0)" : "") + (where == null ? "" : " and " + where)
				+ " order by " + WEARERNUMBER_OF_LINE + ", WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID";
		Date today = today();
		SelectionCriteria sc = where == null ? null : selectionCriteria;
		ArrayList<WearerInventory> al = onlyActive ? select(sql, sc, customerID, today, today) : select(sql, sc, customerID);
		loadEmployments(al);
		loadProductInfo(al);
		return (List) al;
	}

	/** loads the employment of each line with its wearer, distribution point (department, customer) and delivery point */
	private void loadEmployments(List<WearerInventory> lines) throws ServerArchipelException {
		Map<Long, WearerEmployment> loaded = new HashMap<Long, WearerEmployment>();
		for (WearerInventory wi : lines) {
			long weID = wi.getWearerEmployment() == null ? 0 : wi.getWearerEmployment().getID();
			WearerEmployment we = loaded.get(weID);
			if (we == null) {
				we = new WearerEmployment(weID);
				pdWearerEmployment.loadWithoutWearerInventories(we);
				if (we.getWearer() != null) {
					genericLoadInfo(we.getWearer());
				}
				// the invoice lines of the inventories are booked on the cost center of the distribution point
				if (we.getDistributionPoint() != null && we.getDistributionPoint().getCostCenter() == null) {
					long costCenterID = queryLong(0, "select COSTCENTER_ID from DISTRIBUTIONPOINT where DISTRIBUTIONPOINT_ID = ?", we.getDistributionPoint().getID());
					we.getDistributionPoint().setCostCenter(costCenterID <= 0 ? null : new CostCenter(costCenterID));
				}
				loaded.put(weID, we);
			}
			wi.setWearerEmployment(we);
		}
	}

	/** loads the product, size, finishing method, special grade and emblem template of each line, each once */
	private void loadProductInfo(List<WearerInventory> lines) throws ServerArchipelException {
		Map<String, PersistentObject> loaded = new HashMap<String, PersistentObject>();
		for (WearerInventory wi : lines) {
			wi.setProduct(loadOnce(loaded, wi.getProduct()));
			wi.setSizeDefinition(loadOnce(loaded, wi.getSizeDefinition()));
			wi.setFinishingMethod(loadOnce(loaded, wi.getFinishingMethod()));
			wi.setSpecialGrade(loadOnce(loaded, wi.getSpecialGrade()));
			wi.setEmblemTemplate(loadOnce(loaded, wi.getEmblemTemplate()));
		}
	}

	private <T extends PersistentObject> T loadOnce(Map<String, PersistentObject> loaded, T po) throws ServerArchipelException {
		if (po == null || po.getID() <= 0) {
			return po;
		}
		String key = po.getClass().getName() + po.getID();
		T done = (T) loaded.get(key);
		if (done == null) {
			genericLoadInfo(po);
			loaded.put(key, po);
			done = po;
		}
		return done;
	}

	/** the activity IDs of the customer's activities, null when every activity counts */
	private static List<Long> activityIDs(List<?> activities) {
		if (activities == null || activities.isEmpty()) {
			return null;
		}
		List<Long> ids = new ArrayList<Long>();
		for (Object o : activities) {
			CustomerActivities ca = (CustomerActivities) o;
			if (ca.getActivity() != null) {
				ids.add(ca.getActivity().getID());
			}
		}
		return ids;
	}

	/** keeps the lines whose product's group is of one of the activities (all when null) */
	private List<WearerInventory> ofActivities(List<WearerInventory> lines, List<?> activities) throws ServerArchipelException {
		List<Long> ids = activityIDs(activities);
		if (ids == null) {
			return lines;
		}
		List<WearerInventory> kept = new ArrayList<WearerInventory>();
		for (WearerInventory wi : lines) {
			if (ids.contains(queryLong(0, "select PG.ACTIVITY_ID from PRODUCT P, PRODUCTGROUP PG where P.PRODUCT_ID = ? and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID",
					wi.getProduct().getID()))) {
				kept.add(wi);
			}
		}
		return kept;
	}

	/**
	 * Fills what the loss charge reads of a line: the garments in circulation that the customer
	 * owns, the garments flagged for replacement (auto flag 4) and for a decreased maximum (auto
	 * flag 7) with the first start date of each flag (the maximum date when none), and the open
	 * credits.
	 */
	private void loadLossInfo(WearerInventory wi) throws ServerArchipelException {
		long inCirculation = PDUniqueItem.getStatusInCirculationID(getSession());
		wi.setCircInvCOG((int) queryLong(0, "select count(*) from UNIQUEITEMNONPOOL UINP, UNIQUEITEM UI where UINP.WEARERINVENTORY_ID = ?"
				+ " and UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UI.CUSTOMEROWNED = 'Y' and UI.STATUS_ID = ?", wi.getID(), inCirculation));
		wi.setDummyFlagStartDate(flagStartDate(wi.getID(), 4));
		wi.setDummyFlagDecreaseStartDate(flagStartDate(wi.getID(), 7));
		Flag decrease = getAutoFlag(7);
		wi.setDecreaseInventory(decrease == null ? 0 : (int) queryLong(0, "select count(*) from UNIQUEITEMNONPOOL UINP, UNIQUEITEMFLAG UIF"
				+ " where UINP.WEARERINVENTORY_ID = ? and UIF.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UIF.FLAG_ID = ?", wi.getID(), decrease.getID()));
	}

	/** the first start date of the auto flag on the line's unique items, the maximum date when none has it */
	private Date flagStartDate(long wearerInventoryID, int autoFlagType) throws ServerArchipelException {
		Flag flag = getAutoFlag(autoFlagType);
		java.util.Date first = null;
		if (flag != null) {
			List<Object[]> rows = SqlHelper.rows("select min(UIF.STARTDATE) from UNIQUEITEMNONPOOL UINP, UNIQUEITEMFLAG UIF where UINP.WEARERINVENTORY_ID = ?"
					+ " and UIF.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UIF.FLAG_ID = ?", wearerInventoryID, flag.getID());
			first = rows.isEmpty() ? null : (java.util.Date) rows.get(0)[0];
		}
		return first == null ? ABSUtil.getABSMaxDate() : new Date(first.getTime());
	}

	/**
	 * The lines of the customer's wearers, of the activities (all when none), to invoice up to the
	 * date: started before it and in circulation; each with its employment (wearer, distribution
	 * point), product, size and finishing method, and with its modifications when asked.
	 */
	private List<WearerInventory> linesToInvoice(long customerID, Date firstDateNotToInvoiceFrom, String condition, boolean withModifications,
			List<?> activities, Object... values) throws ServerArchipelException {
		Object[] binds = new Object[values.length + 2];
		binds[0] = customerID;
		binds[1] = firstDateNotToInvoiceFrom;
		System.arraycopy(values, 0, binds, 2, values.length);
		List<WearerInventory> lines = ofActivities(select("select " + FIELDS + " from WEARERINVENTORY where " + OF_CUSTOMER + " and DATEACTIVE < ?"
				+ " and NVL(CIRCINVENTORY, 0) > 0" + condition + " order by " + WEARERNUMBER_OF_LINE + ", WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID", binds),
				activities);
		loadEmployments(lines);
		loadProductInfo(lines);
		for (WearerInventory wi : lines) {
			if (withModifications) {
				wi.setAllModifications(loadAllModifications(wi.getID()));
			}
		}
		return lines;
	}

	@Override
	public List<WearerInventory> getWearerInvToInvoice(long customerID, Date invoiceDate, boolean withModifications) throws ServerArchipelException {
		return getWearerInvToInvoice(customerID, invoiceDate, withModifications, null, false, null, false, false);
	}

	/**
	 * The lines of product lines no longer active on the date (the customer's product list has no
	 * active entry for the product in the line's size or '*' and finishing method), for their loss
	 * charge: with what the loss charge reads of them.
	 */
	@Override
	public List<WearerInventory> getWearerInvToInvoice(long customerID, Date invoiceDate, boolean withModifications, List<CustomerActivities> activities, boolean getReturned) throws ServerArchipelException {
		List<WearerInventory> lines = linesToInvoice(customerID, invoiceDate, " and LOSSCHARGEINVOICELINE_ID is null and not exists (select 1 from"
				+ " PRODUCTLISTPERCUSTOMER PLPC, SIZEDEFINITION SD where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = WEARERINVENTORY.PRODUCT_ID"
				+ " and NVL(PLPC.FINISHINGMETHOD_ID, 0) = NVL(WEARERINVENTORY.FINISHINGMETHOD_ID, 0) and SD.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID"
				+ " and (PLPC.SIZEDEFINITION_ID = WEARERINVENTORY.SIZEDEFINITION_ID or SD.CODE = '*') and PLPC.DATEACTIVE <= ?"
				+ " and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > ?))", withModifications, activities, customerID, invoiceDate, invoiceDate);
		for (WearerInventory wi : lines) {
			loadLossInfo(wi);
		}
		return lines;
	}

	@Override
	public List<WearerInventory> getWearerInvToInvoice(long customerID, Date firstDateNotToInvoiceFrom, boolean withModifications, Date firstDayInvoiceLastMonth, boolean invoiceLossAndRepl) throws ServerArchipelException {
		return getWearerInvToInvoice(customerID, firstDateNotToInvoiceFrom, withModifications, firstDayInvoiceLastMonth, invoiceLossAndRepl, null, false, false);
	}

	@Override
	public List<WearerInventory> getWearerInvToInvoice(long customerID, Date firstDateNotToInvoiceFrom, boolean withModifications, Date firstDayInvoiceLastMonth, boolean invoiceLossAndRepl, boolean invoiceCredits) throws ServerArchipelException {
		return getWearerInvToInvoice(customerID, firstDateNotToInvoiceFrom, withModifications, firstDayInvoiceLastMonth, invoiceLossAndRepl, null, false, invoiceCredits);
	}

	/**
	 * The lines to charge rent for up to the date: in circulation, started before the date and not
	 * ended before the start of the period (firstDayInvoiceLastMonth, when given); without the lines
	 * charged for loss unless invoiceLossAndRepl; with their open credits when invoiceCredits.
	 */
	@Override
	public List<WearerInventory> getWearerInvToInvoice(long customerID, Date firstDateNotToInvoiceFrom, boolean withModifications, Date firstDayInvoiceLastMonth, boolean invoiceLossAndRepl, List<CustomerActivities> activities, boolean getReturned, boolean invoiceCredits) throws ServerArchipelException {
		Date periodStart = firstDayInvoiceLastMonth == null ? firstDateNotToInvoiceFrom : firstDayInvoiceLastMonth;
		List<WearerInventory> lines = linesToInvoice(customerID, firstDateNotToInvoiceFrom, " and (DATEINACTIVE is null or DATEINACTIVE > ?)"
				+ (invoiceLossAndRepl ? "" : " and LOSSCHARGEINVOICELINE_ID is null"), withModifications, activities, periodStart);
		for (WearerInventory wi : lines) {
			if (invoiceCredits) {
				wi.setAllWearerInventoryCredits(loadAllOpenCredits(wi.getID()));
			}
		}
		return lines;
	}

	@Override
	public ArrayList<CustomerProdSizeFM> getInCircInventoryPerPSFM(long customerID, Date fromDate) throws ServerArchipelException {
		return inventoryPerPSFM("CIRCINVENTORY", customerID, fromDate);
	}

	@Override
	public ArrayList<CustomerProdSizeFM> getMaxInventoryPerPSFM(long customerID, Date fromDate) throws ServerArchipelException {
		return inventoryPerPSFM("MAXINVENTORY", customerID, fromDate);
	}

	/** each product, size and finishing method of the customer's lines active on the date that has a quantity in the column */
	private ArrayList<CustomerProdSizeFM> inventoryPerPSFM(String column, long customerID, Date date) throws ServerArchipelException {
		ArrayList<CustomerProdSizeFM> al = new ArrayList<CustomerProdSizeFM>();
		Customer customer = new Customer(customerID);
		for (Object[] row : SqlHelper.rows("select PRODUCT_ID, SIZEDEFINITION_ID, NVL(FINISHINGMETHOD_ID, 0) from WEARERINVENTORY where " + OF_CUSTOMER
				+ " and" + ACTIVE_ON + " group by PRODUCT_ID, SIZEDEFINITION_ID, NVL(FINISHINGMETHOD_ID, 0) having sum(NVL(" + column + ", 0)) > 0"
				+ " order by PRODUCT_ID, SIZEDEFINITION_ID, NVL(FINISHINGMETHOD_ID, 0)", customerID, date, date)) {
			long fmID = ((Number) row[2]).longValue();
			al.add(new CustomerProdSizeFM(customer, new Product(((Number) row[0]).longValue()), new SizeDefinition(((Number) row[1]).longValue()),
					fmID == 0 ? null : new FinishingMethod(fmID), 0));
		}
		return al;
	}

	@Override
	public List<WearerInventory> getOldWearerInvOrWithReplacedItemsToInvoice(long customerID, Date firstDateOfBillingPeriod, int type) throws ServerArchipelException {
		return getOldWearerInvOrWithReplacedItemsToInvoice(customerID, firstDateOfBillingPeriod, type, false, null, false);
	}

	@Override
	public List<WearerInventory> getOldWearerInvOrWithReplacedItemsToInvoice(long customerID, Date firstDateOfBillingPeriod, int type, boolean invoiceLossAndRepl) throws ServerArchipelException {
		return getOldWearerInvOrWithReplacedItemsToInvoice(customerID, firstDateOfBillingPeriod, type, invoiceLossAndRepl, null, false);
	}

	@Override
	public List<WearerInventory> getOldWearerInvOrWithReplacedItemsToInvoice(long customerID, Date firstDateOfBillingPeriod, int type, ArrayList activities) throws ServerArchipelException {
		return getOldWearerInvOrWithReplacedItemsToInvoice(customerID, firstDateOfBillingPeriod, type, false, activities, false);
	}

	/**
	 * The lines for a loss charge up to the date: in circulation and not charged for loss yet, and
	 * ended, of a wearer who left, or with garments flagged for replacement (auto flag 4) or for a
	 * decreased maximum (auto flag 7); with what the loss charge reads of them. The weeks of warning
	 * (weeksWarnLossCharge) are counted by the loss charge itself, which lists the lines not due yet.
	 */
	@Override
	public List<WearerInventory> getOldWearerInvOrWithReplacedItemsToInvoice(long customerID, Date firstDateOfBillingPeriod, int weeksWarnLossCharge, boolean invoiceLossAndRepl, ArrayList activities, boolean getReturned) throws ServerArchipelException {
		Flag replacement = getAutoFlag(4);
		Flag decrease = getAutoFlag(7);
		List<WearerInventory> lines = linesToInvoice(customerID, firstDateOfBillingPeriod, " and LOSSCHARGEINVOICELINE_ID is null and (DATEINACTIVE <= ?"
				+ " or exists (select 1 from WEAREREMPLOYMENT WE, WEARER W where WE.WEAREREMPLOYMENT_ID = WEARERINVENTORY.WEAREREMPLOYMENT_ID"
				+ " and W.WEARER_ID = WE.WEARER_ID and W.DATEINACTIVE <= ?) or exists (select 1 from UNIQUEITEMNONPOOL UINP, UNIQUEITEMFLAG UIF"
				+ " where UINP.WEARERINVENTORY_ID = WEARERINVENTORY.WEARERINVENTORY_ID and UIF.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UIF.FLAG_ID in (?, ?)))",
				false, activities, firstDateOfBillingPeriod, firstDateOfBillingPeriod, replacement == null ? -1 : replacement.getID(),
				decrease == null ? -1 : decrease.getID());
		for (WearerInventory wi : lines) {
			loadLossInfo(wi);
		}
		return lines;
	}

	@Override
	public PersistentObject getDefaultEmblemTemplate(long customerID, long productID, long wearerFunctionID) throws ServerArchipelException {
		return getEmblemTemplateFromWearerFunctionOrPLPC(customerID, productID, wearerFunctionID, -1, -1);
	}

	/** the number of the employment's open work orders with lines still to deliver for the product, size and finishing method */
	@Override
	public long existNotCompletedWorkOrderForWearerInventory(long wearerEmploymentID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		return queryLong(0, "select count(distinct WO.WORKORDER_ID) from WORKORDER WO, WORKORDERLINE WOL where WO.WEAREREMPLOYMENT_LINK_ID = ?"
				+ " and WOL.WORKORDER_ID = WO.WORKORDER_ID and WOL.PRODUCT_LINK_ID = ? and WOL.SIZEDEFINITION_LINK_ID = ? and NVL(WOL.FINISHINGMETHOD_ID, 0) = ?"
				+ " and NVL(WOL.QUANTITYORDERED, 0) > NVL(WOL.QUANTITYFILLED, 0) + NVL(WOL.QUANTITYCANCELLED, 0)", wearerEmploymentID, productID, sizeID,
				finishingMethodID);
	}

	/** loads the employment (wearer, distribution point), product, size, finishing method and emblem template of the line for its label */
	@Override
	public void loadInfoForPrintQueue(WearerInventory wearerInventory, Language language) throws ServerArchipelException {
		loadRelatedInfoForInvoiceLine(wearerInventory, language);
	}

	@Override
	public void updateWearerInventoryForReturnToStock(long wearerInventoryID, boolean removeMaxInventory, boolean updateNoOfPreviousReturns, boolean updateLastProductionOrder, boolean deleteSpecialOrder) throws ServerArchipelException {
		// one garment of the line goes back to stock: it leaves circulation and counts as returned; the
		// maximum goes down with it (removeMaxInventory), the returns of the line count one more
		// (updateNoOfPreviousReturns), the return is the line's last production order
		// (updateLastProductionOrder) and its special order is done (deleteSpecialOrder)
		execute("update WEARERINVENTORY set CIRCINVENTORY = greatest(NVL(CIRCINVENTORY, 0) - 1, 0), RETURNEDQTY = NVL(RETURNEDQTY, 0) + 1"
				+ (removeMaxInventory ? ", MAXINVENTORY = greatest(NVL(MAXINVENTORY, 0) - 1, 0)" : "")
				+ (updateNoOfPreviousReturns ? ", NOOFPREVIOUSRETURNS = NVL(NOOFPREVIOUSRETURNS, 0) + 1" : "")
				+ (updateLastProductionOrder ? ", LASTPRODUCTIONORDERDATE = " + "SYSDATE" : "") + (deleteSpecialOrder ? ", SPECIALORDERQTY = 0" : "")
				+ ", SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?", getSysUserID(), new Timestamp(System.currentTimeMillis()), wearerInventoryID);
	}

	/** the customer's lines active on the date that still have garments to issue (circulating below the maximum) */
	@Override
	public ArrayList getWearerInvToIssue(long customerID, Date versionDate) throws ServerArchipelException {
		ArrayList<WearerInventory> lines = select("select " + FIELDS + " from WEARERINVENTORY where " + OF_CUSTOMER + " and" + ACTIVE_ON
				+ " and NVL(CIRCINVENTORY, 0) < NVL(MAXINVENTORY, 0) order by " + WEARERNUMBER_OF_LINE + ", WEARERINVENTORY_ID", customerID, versionDate,
				versionDate);
		loadEmployments(lines);
		loadProductInfo(lines);
		return lines;
	}

	@Override
	public void updateWearerInventoryForReturnToStockNonUnique(long wearerInventoryID, int quantityOrdered, int quantityReturned, int quantityLost, boolean updateMaxInventory, boolean updateNoOfPreviousReturns, boolean deleteSpecialOrder) throws ServerArchipelException {
		// the returned and lost garments leave circulation, the returned ones count as returned; the
		// maximum goes down by the quantity the return ordered (updateMaxInventory), the returns of
		// the line count the returned ones (updateNoOfPreviousReturns) and its special order is done
		// (deleteSpecialOrder)
		execute("update WEARERINVENTORY set CIRCINVENTORY = greatest(NVL(CIRCINVENTORY, 0) - ? - ?, 0), RETURNEDQTY = NVL(RETURNEDQTY, 0) + ?"
				+ (updateMaxInventory ? ", MAXINVENTORY = greatest(NVL(MAXINVENTORY, 0) - " + quantityOrdered + ", 0)" : "")
				+ (updateNoOfPreviousReturns ? ", NOOFPREVIOUSRETURNS = NVL(NOOFPREVIOUSRETURNS, 0) + " + quantityReturned : "")
				+ (deleteSpecialOrder ? ", SPECIALORDERQTY = 0" : "") + ", SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?", quantityReturned,
				quantityLost, quantityReturned, getSysUserID(), new Timestamp(System.currentTimeMillis()), wearerInventoryID);
	}

	@Override
	public void updateWearerInventoryForIssueWO(long wearerInventoryID, int noOfPreviousReturns, boolean updateReplWO, boolean deleteLine, long finishingID, Date finishingDate, boolean updateOrderedQty, boolean updateSpecialOrderQty, boolean isNonUnique) throws ServerArchipelException {
		// the issued garments are in circulation at the wearer now: the free of charge quantity for
		// free garments (updateReplWO), else the circulating one; a phase-in line gives them up
		// (negative quantity)
		execute("update WEARERINVENTORY set " + (updateReplWO ? "FREEOFCHARGEQTY" : "CIRCINVENTORY") + " = NVL(" + (updateReplWO ? "FREEOFCHARGEQTY"
				: "CIRCINVENTORY") + ", 0) + ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?", noOfPreviousReturns, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), wearerInventoryID);
	}

	@Override
	public ArrayList<WearerInventory> getCollectionForWEB(long customerID, long collectionID) throws ServerArchipelException {
		// the customer's lines active today of the web's collection: the wearer employment (collectionID
		// above 0), else all, with their employment, product, size and finishing method
		Date today = today();
		ArrayList<WearerInventory> lines = select("select " + FIELDS + " from WEARERINVENTORY where " + OF_CUSTOMER + " and (? <= 0 or WEAREREMPLOYMENT_ID = ?)"
				+ " and" + ACTIVE_ON + " order by " + WEARERNUMBER_OF_LINE + ", WEARERINVENTORY_ID", customerID, collectionID, collectionID, today, today);
		loadEmployments(lines);
		loadProductInfo(lines);
		return lines;
	}

	@Override
	public ArrayList getAllProducts(ArrayList<Long> productFamilies, long customerID) throws ServerArchipelException {
		// the products of the customer's product list in the product families (their product groups),
		// each once with its code and description, by code
		ArrayList<Product> products = new ArrayList<Product>();
		if (productFamilies == null || productFamilies.isEmpty())
			return products;
		StringBuilder in = new StringBuilder();
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(Long.valueOf(customerID));
		for (Long family : productFamilies) {
			in.append(in.length() == 0 ? "?" : ", ?");
			values.add(family);
		}
		for (Object[] r : SqlHelper.rows("select distinct P.PRODUCT_ID, P.CODE, (select min(PD.DESCRIPTION) from PRODUCT_DESC PD where PD.PRODUCT_ID = P.PRODUCT_ID)"
				+ " from PRODUCT P, PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? and P.PRODUCT_ID = PLPC.PRODUCT_ID and P.PRODUCTGROUP_ID in (" + in
				+ ") order by 2", values.toArray())) {
			Product product = new Product(((Number) r[0]).longValue());
			product.setCode((String) r[1]);
			product.setDescription((String) r[2]);
			products.add(product);
		}
		return products;
	}

	/** the lines of the customer's wearers to charge washing for: the rented lines to invoice */
	@Override
	public List<WearerInventory> getWearerInvForLeaseWashToInvoice(long customerID, Date firstDateNotToInvoiceFrom) throws ServerArchipelException {
		return getWearerInvForLeaseWashToInvoice(customerID, firstDateNotToInvoiceFrom, false);
	}

	/** the lines of the customer's wearers to charge washing for, with the lines charged for loss or replacement when withLossRepl */
	@Override
	public List<WearerInventory> getWearerInvForLeaseWashToInvoice(long customerID, Date firstDateNotToInvoiceFrom, boolean withLossRepl) throws ServerArchipelException {
		return getWearerInvToInvoice(customerID, firstDateNotToInvoiceFrom, false, null, withLossRepl, null, false, false);
	}

	/**
	 * The lines charged for loss before the date (the grace period's start), of the customer (-1:
	 * every customer), whose garments may be ragged now: each with its employment, wearer and the
	 * wearer's customer (with its default business unit).
	 */
	@Override
	public ArrayList getAllWInvForRagAfterGracePeriod(Date intermStartDate, long customerID) throws ServerArchipelException {
		ArrayList<WearerInventory> lines = select("select " + FIELDS + " from WEARERINVENTORY where LOSSCHARGEINVOICELINE_ID is not null"
				+ " and LOSSCHARGEDATE <= ? and (? = -1 or " + OF_CUSTOMER + ") order by WEARERINVENTORY_ID", intermStartDate, customerID, customerID);
		loadEmployments(lines);
		Map<Long, Customer> customers = new HashMap<Long, Customer>();
		for (WearerInventory wi : lines) {
			Wearer wearer = wi.getWearerEmployment().getWearer();
			if (wearer != null && wearer.getCustomer() != null) {
				Customer c = customers.get(wearer.getCustomer().getID());
				if (c == null) {
					c = wearer.getCustomer();
					genericLoadInfo(c);
					customers.put(c.getID(), c);
				}
				wearer.setCustomer(c);
			}
		}
		return lines;
	}

	/**
	 * The active lines of the customer's wearers for the product, size (-1: any) and finishing
	 * method, of the wearer function (-1: any) and of the departments numbered from minDepartment
	 * to maxDepartment, to connect the emblem template to: those with an emblem template already only
	 * when overwriteExisting; or to disconnect it from: those with an emblem template; ordered by wearer.
	 */
	@Override
	public ArrayList getAllWearerInventoriesForUpdateEmblem(long customerID, long productID, long sizeID, long finishingMethodID, long wearerFunctionID, boolean overwriteExisting, long minDepartment, long maxDepartment, boolean connect) throws ServerArchipelException {
		Date today = today();
		ArrayList<WearerInventory> lines = select("select " + withAlias("WI") + " from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W, DISTRIBUTIONPOINT DP,"
				+ " DEPARTMENT D where W.CUSTOMER_ID = ? and WE.WEARER_ID = W.WEARER_ID and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID"
				+ " and WI.PRODUCT_ID = ? and (? = -1 or WI.SIZEDEFINITION_ID = ?) and NVL(WI.FINISHINGMETHOD_ID, 0) = ? and (? = -1 or WE.WEARERFUNCTION_ID = ?)"
				+ " and DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.DEPARTMENTNUMBER between ? and ?"
				+ " and (? = 'Y' or WI.EMBLEMTEMPLATE_ID is " + (connect ? "" : "not ") + "null) and WI.DATEACTIVE <= ? and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?)"
				+ " order by W.WEARERNUMBER, WE.SEQUENCENUMBER, WI.WEARERINVENTORY_ID", customerID, productID, sizeID, sizeID, finishingMethodID,
				wearerFunctionID, wearerFunctionID, minDepartment, maxDepartment, connect && overwriteExisting ? "Y" : "N", today, today);
		loadEmployments(lines);
		loadProductInfo(lines);
		return lines;
	}

	/**
	 * Puts the flag (for a missing emblem) on the line's unique items when connecting an emblem,
	 * or takes it off them when disconnecting; @return the primary IDs of the items that had the
	 * flag already and were left as they were, comma separated ("" when none)
	 */
	@Override
	public String getUniqueItemForUpdateEmblem(long wearerInventoryID, long flagID, boolean connect) throws ServerArchipelException {
		if (!connect) {
			execute("delete from UNIQUEITEMFLAG where FLAG_ID = ? and UNIQUEITEM_ID in (select UNIQUEITEM_ID from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ?)",
					flagID, wearerInventoryID);
			return "";
		}
		StringBuilder flagged = new StringBuilder();
		for (Object[] row : SqlHelper.rows("select UI.UNIQUEITEM_ID, UI.PRIMARYID, (select count(*) from UNIQUEITEMFLAG UIF where UIF.UNIQUEITEM_ID = UI.UNIQUEITEM_ID"
				+ " and UIF.FLAG_ID = ?) from UNIQUEITEMNONPOOL UINP, UNIQUEITEM UI where UINP.WEARERINVENTORY_ID = ? and UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID"
				+ " order by UI.PRIMARYID", flagID, wearerInventoryID)) {
			if (((Number) row[2]).intValue() > 0) {
				flagged.append(flagged.length() == 0 ? "" : ", ").append(row[1]);
			} else {
				execute("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)", row[0], flagID, today(),
						getSysUserID(), new Timestamp(System.currentTimeMillis()));
			}
		}
		return flagged.toString();
	}

	/**
	 * Puts the flag (for a missing emblem) on the line's non-unique items without a flag when
	 * connecting an emblem, or takes it off them when disconnecting; @return the IDs of the items
	 * that had another flag and were left as they were, comma separated ("" when none)
	 */
	@Override
	public String getNonUniqueItemForUpdateEmblem(long wearerInventoryID, long flagID, boolean connect) throws ServerArchipelException {
		if (!connect) {
			execute("update NONUNIQUEITEM set FLAG_ID = null, FLAGSTARTDATE = null where WEARERINVENTORY_ID = ? and FLAG_ID = ?", wearerInventoryID, flagID);
			return "";
		}
		StringBuilder flagged = new StringBuilder();
		for (Long id : SqlHelper.longs("select NONUNIQUEITEM_ID from NONUNIQUEITEM where WEARERINVENTORY_ID = ? and FLAG_ID is not null and FLAG_ID <> ?"
				+ " order by NONUNIQUEITEM_ID", wearerInventoryID, flagID)) {
			flagged.append(flagged.length() == 0 ? "" : ", ").append(id);
		}
		execute("update NONUNIQUEITEM set FLAG_ID = ?, FLAGSTARTDATE = ? where WEARERINVENTORY_ID = ? and FLAG_ID is null", flagID, today(), wearerInventoryID);
		return flagged.toString();
	}

	/** the number of products of the standard inventory of the wearer's functions that the wearer has no active line for */
	@Override
	public int getNoOfNotAddedProducts(long wearerID, long customerID, int customerType) throws ServerArchipelException {
		Date today = today();
		return (int) queryLong(0, "select count(distinct SI.PRODUCT_ID) from STANDARDINVENTORY SI, WEAREREMPLOYMENT WE where WE.WEARER_ID = ?"
				+ " and SI.WEARERFUNCTION_ID = WE.WEARERFUNCTION_ID and not exists (select 1 from WEARERINVENTORY WI, WEAREREMPLOYMENT WE2"
				+ " where WE2.WEARER_ID = WE.WEARER_ID and WI.WEAREREMPLOYMENT_ID = WE2.WEAREREMPLOYMENT_ID and WI.PRODUCT_ID = SI.PRODUCT_ID"
				+ " and WI.DATEACTIVE <= ? and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?))", wearerID, today, today);
	}

	/** whether garments owned by the customer are in circulation at the wearer */
	@Override
	public boolean existsCOGQuantity(long wearerID) throws ServerArchipelException {
		return queryLong(0, "select count(*) from UNIQUEITEMNONPOOL UINP, UNIQUEITEM UI, WEAREREMPLOYMENT WE where WE.WEARER_ID = ?"
				+ " and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UI.CUSTOMEROWNED = 'Y' and UI.STATUS_ID = ?",
				wearerID, PDUniqueItem.getStatusInCirculationID(getSession())) > 0;
	}

	@Override
	public void updateWearerInventoriesIssuedQuitAndEndDateForAllWearers(long customerID) throws ServerArchipelException {
		// the lines of the customer's wearers that have quit: the garments they still hold are issued on
		// quit (circulating and free of charge), and a line ends when its wearer does, unless it ended before
		Timestamp now = new Timestamp(System.currentTimeMillis());
		execute("update WEARERINVENTORY WI set ISSUEDQUIT = NVL(CIRCINVENTORY, 0) + NVL(FREEOFCHARGEQTY, 0), DATEINACTIVE = (select case when"
				+ " WI.DATEINACTIVE is not null and WI.DATEINACTIVE < W.DATEINACTIVE then WI.DATEINACTIVE else W.DATEINACTIVE end from WEAREREMPLOYMENT WE, WEARER W"
				+ " where WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID and W.WEARER_ID = WE.WEARER_ID), SYSTEMUSER_ID = ?, TIMESTAMP = ? where"
				+ " WEAREREMPLOYMENT_ID in (select WE.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT WE, WEARER W where W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ?"
				+ " and W.DATEINACTIVE is not null)", getSysUserID(), now, customerID);
	}

	/** loads the product, size and finishing method of the line (codes and descriptions) */
	@Override
	public void loadAdditionalInfoForMoveUniqueItems(PersistentObject parentPO) throws ServerArchipelException {
		WearerInventory wi = (WearerInventory) parentPO;
		List<WearerInventory> line = new ArrayList<WearerInventory>();
		line.add(wi);
		loadProductInfo(line);
	}

	@Override
	public EmblemTemplate getEmblemTemplateFromWearerFunctionOrPLPC(long customerID, long productID, long wearerFunctionID, long sizeDefinitionID,
			long finishingMethodID) throws ServerArchipelException {
		// the wearer function's standard inventory for the product first, else the customer's product list (-1: any size or finishing method)
		long id = queryLong(0, "select EMBLEMTEMPLATE_ID from STANDARDINVENTORY where WEARERFUNCTION_ID = ? and PRODUCT_ID = ? and EMBLEMTEMPLATE_ID is not null"
				+ " and (? = -1 or NVL(FINISHINGMETHOD_ID, ?) = ?) order by STANDARDINVENTORY_ID", wearerFunctionID, productID, finishingMethodID,
				finishingMethodID, finishingMethodID);
		if (id <= 0) {
			Date today = today();
			id = queryLong(0, "select EMBLEMTEMPLATE_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and EMBLEMTEMPLATE_ID is not null"
					+ " and (? = -1 or SIZEDEFINITION_ID = ?) and (? = -1 or NVL(FINISHINGMETHOD_ID, ?) = ?) and" + ACTIVE_ON
					+ " order by PRODUCTLISTPERCUSTOMER_ID", customerID, productID, sizeDefinitionID, sizeDefinitionID, finishingMethodID, finishingMethodID,
					finishingMethodID, today, today);
		}
		if (id <= 0) {
			return null;
		}
		EmblemTemplate et = new EmblemTemplate(id);
		genericLoadInfo(et);
		return et;
	}

	@Override
	public ArrayList getAllInventoriesForProductConversion(long quantityNeeded, long quoteID, long wearerID, long employeeID, long locationID) throws ServerArchipelException {
		// (customer, product, size, finishing method, employment; -1: any) the active lines of the customer's
		// wearers, each with its employment and wearer
		Date today = today();
		ArrayList<WearerInventory> lines = select("select " + withAlias("WI") + " from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W"
				+ " where WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID and W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ? and WI.PRODUCT_ID = ?"
				+ " and WI.SIZEDEFINITION_ID = ? and NVL(WI.FINISHINGMETHOD_ID, -1) = ? and (? = -1 or WI.WEAREREMPLOYMENT_ID = ?) and WI.DATEACTIVE <= ?"
				+ " and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?) order by W.WEARERNUMBER, WI.WEARERINVENTORY_ID", quantityNeeded, quoteID, wearerID,
				employeeID, locationID, locationID, today, today);
		for (WearerInventory wi : lines) {
			WearerEmployment we = new WearerEmployment(wi.getWearerEmployment().getID());
			genericLoad(we);
			if (we.getWearer() != null) {
				Wearer wearer = new Wearer(we.getWearer().getID());
				genericLoadInfo(wearer);
				we.setWearer(wearer);
			}
			wi.setWearerEmployment(we);
		}
		return lines;
	}

	/**
	 * The rows of the lines in the wearer invoice category: wearer number, wearer name, product
	 * code and description (in the session's language), size, product ID and maximum.
	 */
	@Override
	public ArrayList getAllInventoriesForInvoiceCategory(long invoiceCategoryID) throws ServerArchipelException {
		ArrayList rows = new ArrayList();
		long languageID = getSession() != null && getSession().getCurrentLanguage() != null ? getSession().getCurrentLanguage().getID() : -1;
		for (Object[] r : SqlHelper.rows("select W.WEARERNUMBER, W.FULLNAME, P.CODE, (select min(PD.DESCRIPTION) from PRODUCT_DESC PD where PD.PRODUCT_ID = P.PRODUCT_ID"
				+ " and PD.LANGUAGE_ID = ?), SD.CODE, P.PRODUCT_ID, NVL(WI.MAXINVENTORY, 0) from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W, PRODUCT P,"
				+ " SIZEDEFINITION SD where WI.WEARERINVOICECATEGORY_ID = ? and WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID and W.WEARER_ID = WE.WEARER_ID"
				+ " and P.PRODUCT_ID = WI.PRODUCT_ID and SD.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID order by W.WEARERNUMBER, P.CODE, SD.CODE", languageID,
				invoiceCategoryID)) {
			ArrayList row = new ArrayList();
			row.add(r[0] == null ? null : String.valueOf(((Number) r[0]).longValue()));
			row.add(r[1]);
			row.add(r[2]);
			row.add(r[3]);
			row.add(r[4]);
			row.add(Long.valueOf(((Number) r[5]).longValue()));
			row.add(Integer.valueOf(((Number) r[6]).intValue()));
			rows.add(row);
		}
		return rows;
	}

	@Override
	public void loadDetailForPLPCDefined(PersistentObject parent, long customerID) throws ServerArchipelException {
		// the employment's lines whose product, size and finishing method stand on the customer's
		// product list, with their product information, on the employment
		WearerEmployment we = (WearerEmployment) parent;
		ArrayList<WearerInventory> lines = select("select " + withAlias("WI") + " from WEARERINVENTORY WI where WI.WEAREREMPLOYMENT_ID = ? and exists (select 1"
				+ " from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = WI.PRODUCT_ID and PLPC.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID"
				+ " and NVL(PLPC.FINISHINGMETHOD_ID, 0) = NVL(WI.FINISHINGMETHOD_ID, 0)) order by WI.WEARERINVENTORY_ID", we.getID(), customerID);
		loadProductInfo(lines);
		we.setWearerInventories(lines);
	}

	@Override
	public int loadLossChargedQty(long wearerInventoryID, boolean forGarmentSupplier) throws ServerArchipelException {
		// the garments of the line that were charged for loss, unique and non-unique
		return (int) (queryLong(0, "select count(*) from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ? and CHARGEDFORLOSS = 'Y'", wearerInventoryID)
				+ queryLong(0, "select count(*) from NONUNIQUEITEM where WEARERINVENTORY_ID = ? and CHARGEDFORLOSS = 'Y'", wearerInventoryID));
	}

	@Override
	public ArrayList getInfoCollectionExtended(long employeeID, long productID, boolean fromWebGarment) throws ServerArchipelException {
		// the employment's lines of the product (all products when productID is not above 0), with their
		// employment, product, size and finishing method; the web's garments only show the lines active today
		Date today = today();
		ArrayList<WearerInventory> lines = select("select " + FIELDS + " from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? and (? <= 0 or PRODUCT_ID = ?)"
				+ (fromWebGarment ? " and" + ACTIVE_ON : "") + " order by WEARERINVENTORY_ID", fromWebGarment ? new Object[] { employeeID, productID, productID,
						today, today } : new Object[] { employeeID, productID, productID });
		loadEmployments(lines);
		loadProductInfo(lines);
		return lines;
	}

	/** the lines with the IDs (or the lines themselves), read anew with what the loss charge reads of them */
	@Override
	public ArrayList fillInfoForWearerInv(ArrayList orderedListWithWearerInventory) throws ServerArchipelException {
		ArrayList<WearerInventory> al = new ArrayList<WearerInventory>();
		if (orderedListWithWearerInventory == null) {
			return al;
		}
		for (Object o : orderedListWithWearerInventory) {
			long id = o instanceof PersistentObject ? ((PersistentObject) o).getID() : ((Number) o).longValue();
			WearerInventory wi = selectOne(LOAD, id);
			if (wi != null) {
				loadLossInfo(wi);
				al.add(wi);
			}
		}
		return al;
	}

	@Override
	public HashMap<WearerInventory, QuantityOrderedDTO> getOrderedQtyForWearerInventory(List<WearerInventory> wearerInventory) throws ServerArchipelException {
		// per line: maximum and circulation (paid, free), the substitutes in circulation, the items marked for
		// replacement (paid, free) and the open quantities of the employment's work orders for the line's product,
		// size and finishing method, without and with a replacement reason (inventory trigger 6)
		String items = " from UNIQUEITEMNONPOOL UIN where UIN.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID and UIN.REPLACEMENTWORKORDERLINE_ID is not null";
		String nonUnique = " from NONUNIQUEITEM N where N.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID and N.REPLACEMENTWORKORDERLINE_ID is not null";
		String openWOL = "(select NVL(sum(NVL(WOL.QUANTITYORDERED, 0) - NVL(WOL.QUANTITYFILLED, 0) - NVL(WOL.QUANTITYCANCELLED, 0)), 0)"
				+ " from WORKORDER WO, WORKORDERLINE WOL, STATUS S where WO.WEAREREMPLOYMENT_LINK_ID = WI.WEAREREMPLOYMENT_ID"
				+ " and WOL.WORKORDER_ID = WO.WORKORDER_ID and WOL.PRODUCT_LINK_ID = WI.PRODUCT_ID and WOL.SIZEDEFINITION_LINK_ID = WI.SIZEDEFINITION_ID"
				+ " and NVL(WOL.FINISHINGMETHOD_ID, 0) = NVL(WI.FINISHINGMETHOD_ID, 0) and S.STATUS_ID = WO.STATUS_ID and S.CODE not in ('30', '40')"
				+ " and WOL.QUANTITYORDERED > NVL(WOL.QUANTITYFILLED, 0) + NVL(WOL.QUANTITYCANCELLED, 0)"
				+ " and NVL((select RC.INVENTORYTRIGGER from REASONCODE RC where RC.REASONCODE_ID = NVL(WOL.REASONCODE_ID, WO.REASONCODE_ID)), 0) ";
		String sql = "select NVL(WI.MAXINVENTORY, 0), NVL(WI.MAXFREEOFCHARGE, 0), NVL(WI.CIRCINVENTORY, 0), NVL(WI.FREEOFCHARGEQTY, 0),"
				+ " (select count(*) from UNIQUEITEMNONPOOL UIN, UNIQUEITEM UI where UIN.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID"
				+ " and UI.UNIQUEITEM_ID = UIN.UNIQUEITEM_ID and UI.SUBSTITUTEFORPRODUCT_ID is not null)"
				+ " + (select count(*) from NONUNIQUEITEM N where N.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID and N.SUBSTITUTEFORPRODUCT_ID is not null),"
				+ " (select count(*)" + items + " and NVL(UIN.FREEEXTRAGARMENT, 'N') <> 'Y') + (select count(*)" + nonUnique + " and NVL(N.FREEITEM, 'N') <> 'Y'),"
				+ " (select count(*)" + items + " and UIN.FREEEXTRAGARMENT = 'Y') + (select count(*)" + nonUnique + " and N.FREEITEM = 'Y'),"
				+ " " + openWOL + "<> 6), " + openWOL + "= 6)"
				+ " from WEARERINVENTORY WI where WI.WEARERINVENTORY_ID = ?";
		HashMap<WearerInventory, QuantityOrderedDTO> result = new HashMap<WearerInventory, QuantityOrderedDTO>();
		for (WearerInventory wi : wearerInventory) {
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				stmt = prepare(sql, wi.getID());
				rs = stmt.executeQuery();
				if (rs.next()) {
					QuantityOrderedDTO q = new QuantityOrderedDTO();
					q.setQuantityMax(rs.getInt(1));
					q.setQuantityMaxFree(rs.getInt(2));
					q.setQuantityCirc(rs.getInt(3));
					q.setQuantityCircFree(rs.getInt(4));
					q.setQuantitySubstitute(rs.getInt(5));
					q.setQuantityMarkedForReplacement(rs.getInt(6));
					q.setQuantityMarkedForReplacementFree(rs.getInt(7));
					q.setQuantityWoNoReplacement(rs.getInt(8));
					q.setQuantityWoReplacement(rs.getInt(9));
					result.put(wi, q);
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(rs, stmt);
			}
		}
		return result;
	}

	@Override
	public void createOrUpdateWearerInventoryForLctTransaction(long itemID, long employeeID, long productID, long sizeID, String oldLctCode, Date curDBTime) throws ServerArchipelException {
		// the garment of the locker transaction is now the employee's: it counts on the employment's line
		// of the product and size active then (made, from then on, when there is none; its maximum
		// grows to hold it), and leaves the line it was on before (the old locker code's)
		Timestamp now = new Timestamp(curDBTime == null ? System.currentTimeMillis() : curDBTime.getTime());
		Date day = new Date(now.getTime());
		long lineID = queryLong(0, "select min(WEARERINVENTORY_ID) from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ?"
				+ " and" + ACTIVE_ON, employeeID, productID, sizeID, day, day);
		long previousLineID = queryLong(0, "select WEARERINVENTORY_ID from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = ?", itemID);
		if (previousLineID == lineID && lineID > 0)
			return;
		if (lineID == 0) {
			WearerInventory wi = new WearerInventory();
			wi.setWearerEmployment(new WearerEmployment(employeeID));
			wi.setProduct(new Product(productID));
			wi.setSizeDefinition(new SizeDefinition(sizeID));
			wi.setDateActive(day);
			lineID = create(wi);
		}
		execute("update WEARERINVENTORY set CIRCINVENTORY = NVL(CIRCINVENTORY, 0) + 1, MAXINVENTORY = greatest(NVL(MAXINVENTORY, 0), NVL(CIRCINVENTORY, 0) + 1),"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?", getSysUserID(), now, lineID);
		if (previousLineID > 0)
			execute("update WEARERINVENTORY set CIRCINVENTORY = greatest(NVL(CIRCINVENTORY, 0) - 1, 0), SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?",
					getSysUserID(), now, previousLineID);
		execute("update UNIQUEITEMNONPOOL set WEARERINVENTORY_ID = ?, WEAREREMPLOYMENT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", lineID,
				employeeID, getSysUserID(), now, itemID);
	}

	/**
	 * The active lines of the bag (a wearer "BAG" of the LCT customer, search name KLM, numbered as
	 * the bag) that its garments are issued to, with their product, size and finishing method.
	 */
	@Override
	public ArrayList getWearerInventoriesForIssueBagContents(long bagNumber) throws ServerArchipelException {
		Date today = today();
		ArrayList<WearerInventory> lines = select("select " + withAlias("WI") + " from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W, CUSTOMER C"
				+ " where W.WEARERNUMBER = ? and W.FIRSTNAME = 'BAG' and C.CUSTOMER_ID = W.CUSTOMER_ID and upper(C.SEARCHNAME) = 'KLM'"
				+ " and WE.WEARER_ID = W.WEARER_ID and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WI.DATEACTIVE <= ?"
				+ " and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?) order by WE.SEQUENCENUMBER, WI.WEARERINVENTORY_ID", bagNumber, today, today);
		loadProductInfo(lines);
		return lines;
	}

	/** a scanned garment of the bag is in circulation at the wearer now: the line's circulating quantity goes up by one */
	@Override
	public void updateWearerInventoryForIssuebagContentsScan(long businessUnitID, String idCode, WearerInventory wearerInventory) throws ServerArchipelException {
		execute("update WEARERINVENTORY set CIRCINVENTORY = NVL(CIRCINVENTORY, 0) + 1, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?",
				getSysUserID(), new Timestamp(System.currentTimeMillis()), wearerInventory.getID());
		wearerInventory.setCircInventory(wearerInventory.getCircInventory() + 1);
	}

	@Override
	public long getFirstProductWithoutInvLine(long employeeID, String fromProductCode, long sizeID) throws ServerArchipelException {
		// from the product code on, the first product made in the size for which the employment has no
		// line active today; -1: none
		Date today = today();
		return queryLong(-1, "select P.PRODUCT_ID from PRODUCT P, PRODUCTSIZE PS where P.CODE >= ? and PS.PRODUCT_ID = P.PRODUCT_ID and PS.SIZEDEFINITION_ID = ?"
				+ " and not exists (select 1 from WEARERINVENTORY WI where WI.WEAREREMPLOYMENT_ID = ? and WI.PRODUCT_ID = P.PRODUCT_ID and WI.DATEACTIVE <= ?"
				+ " and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?)) order by P.CODE", fromProductCode == null ? "" : fromProductCode, sizeID, employeeID,
				today, today);
	}

	/** the wearer's lines active on the date, with their product, size and finishing method */
	@Override
	public ArrayList getInfoWearerInventoryForPDA(long wearerID, Date locationRecordDate) throws ServerArchipelException {
		ArrayList<WearerInventory> lines = select("select " + FIELDS + " from WEARERINVENTORY where WEAREREMPLOYMENT_ID in (select WEAREREMPLOYMENT_ID"
				+ " from WEAREREMPLOYMENT where WEARER_ID = ?) and" + ACTIVE_ON + " order by WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID", wearerID,
				locationRecordDate, locationRecordDate);
		loadProductInfo(lines);
		return lines;
	}

	@Override
	public ArrayList getInfoWearerInventoryForPDA(long wearerID, Date locationRecordDate, Language prefLanguage) throws ServerArchipelException {
		return getInfoWearerInventoryForPDA(wearerID, locationRecordDate);
	}

	@Override
	public void attachOrRemoveFlagUniqueItem(WearerInventory wearerInventory, boolean add, Boolean updatereturned, Wearer wearerRet) throws ServerArchipelException {
		// the automatic flag for a garment to be returned because the maximum was decreased (7), or,
		// for a wearer without a line, also the one for a quit wearer (24); remove takes them off the
		// items again, else the items beyond the maximum get the flag
		long plantID = getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null
				? getSession().getCurrentBusinessUnit().getPlant().getID() : -1;
		Flag decreaseFlag = AppServer.getInstance().getAutoFlag(7, plantID);
		if (wearerInventory == null) {
			if (wearerRet == null || !add) {
				return;
			}
			Flag quitFlag = AppServer.getInstance().getAutoFlag(24, plantID);
			for (Flag flag : new Flag[] { decreaseFlag, quitFlag }) {
				if (flag != null) {
					execute("delete from UNIQUEITEMFLAG where FLAG_ID = ? and UNIQUEITEM_ID in (select UINP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP,"
							+ " WEAREREMPLOYMENT WE where WE.WEARER_ID = ? and UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID)", flag.getID(), wearerRet.getID());
				}
			}
			return;
		}
		boolean free = updatereturned != null && updatereturned.booleanValue();
		String freeClause = free ? " and UINP.FREEEXTRAGARMENT = 'Y'" : " and NVL(UINP.FREEEXTRAGARMENT, 'N') <> 'Y'";
		if (decreaseFlag != null) {
			if (add) {
				execute("delete from UNIQUEITEMFLAG where FLAG_ID = ? and UNIQUEITEM_ID in (select UINP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP"
						+ " where UINP.WEARERINVENTORY_ID = ?" + freeClause + ")", decreaseFlag.getID(), wearerInventory.getID());
			} else {
				int toFlag = free ? wearerInventory.getFreeOfChargerQty() - wearerInventory.getMaxFreeOfCharge()
						: wearerInventory.getCircInventory() - wearerInventory.getMaxInventory();
				List<Long> items = queryLongs("select UINP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP where UINP.WEARERINVENTORY_ID = ?" + freeClause
						+ " and not exists (select 1 from UNIQUEITEMFLAG UIF where UIF.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UIF.FLAG_ID = ?)"
						+ " order by UINP.UNIQUEITEM_ID", wearerInventory.getID(), decreaseFlag.getID());
				toFlag -= (int) queryLong(0, "select count(*) from UNIQUEITEMNONPOOL UINP, UNIQUEITEMFLAG UIF where UINP.WEARERINVENTORY_ID = ?" + freeClause
						+ " and UIF.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and UIF.FLAG_ID = ?", wearerInventory.getID(), decreaseFlag.getID());
				for (int i = 0; i < toFlag && i < items.size(); i++) {
					execute("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?)", items.get(i),
							decreaseFlag.getID(), today(), getSysUserID(), new Timestamp(System.currentTimeMillis()));
				}
			}
		}
		// the flags stand for the garments to be returned now
		execute("update WEARERINVENTORY set " + (free ? "QTYTOBERETURNEDDECREASEFREE" : "QTYTOBERETURNEDDECREASEMAX") + " = 0 where WEARERINVENTORY_ID = ?",
				wearerInventory.getID());
	}

	@Override
	public ArrayList getWearerInventoryInfoForDefaultGrade(long wearerInventoryID) throws ServerArchipelException {
		// [0] the special grade of the line, [1] the special minimum grade of the employment's wearer function (null: none)
		ArrayList<QualityGrade> grades = new ArrayList<QualityGrade>();
		grades.add(grade(queryLong(0, "select SPECIALGRADE_ID from WEARERINVENTORY where WEARERINVENTORY_ID = ?", wearerInventoryID)));
		grades.add(grade(queryLong(0, "select WF.SPECIALMINIMUMGRADE_ID from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARERFUNCTION WF"
				+ " where WI.WEARERINVENTORY_ID = ? and WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID and WF.WEARERFUNCTION_ID = WE.WEARERFUNCTION_ID",
				wearerInventoryID)));
		return grades;
	}

	private QualityGrade grade(long id) throws ServerArchipelException {
		if (id <= 0) {
			return null;
		}
		QualityGrade g = new QualityGrade(id);
		genericLoadInfo(g);
		return g;
	}

	@Override
	public long getReplacementWearerInventoryID(long wearerInventoryID, boolean lock) throws ServerArchipelException {
		// the line that replaces the phased-out line (its phase-in line); -1: none
		return queryLong(-1, "select PHASEINWEARERINVENTORY_ID from PHASEOUTWEARERINVENTORY where PHASEOUTWEARERINVENTORY_ID = ?"
				+ (lock ? " for update" : ""), wearerInventoryID);
	}

	@Override
	public ArrayList getWearerInventoryToInvoiceDepreciationLoss(List<WearerInventory> wearerInvList, Date firstDateNotToInvoiceFrom, long customerID, ProductListPerCustomer plpc) throws ServerArchipelException {
		// of the lines, those of the product list line's product, size and finishing method
		return depreciationLossToInvoice(wearerInvList, firstDateNotToInvoiceFrom, plpc.getProduct().getID(), plpc.getSizeDefinition() == null ? -1
				: plpc.getSizeDefinition().getID(), plpc.getFinishingMethod() == null ? -1 : plpc.getFinishingMethod().getID());
	}

	/**
	 * Of the lines those of the product (and size and finishing method, when not -1) whose loss was
	 * charged before the first date not to invoice and is on no invoice line yet.
	 */
	private ArrayList<WearerInventory> depreciationLossToInvoice(List<WearerInventory> lines, Date firstDateNotToInvoiceFrom, long productID, long sizeID,
			long fmID) throws ServerArchipelException {
		ArrayList<WearerInventory> result = new ArrayList<WearerInventory>();
		for (WearerInventory wi : lines)
			if (queryLong(0, "select count(*) from WEARERINVENTORY where WEARERINVENTORY_ID = ? and PRODUCT_ID = ? and (? = -1 or SIZEDEFINITION_ID = ?)"
					+ " and (? = -1 or NVL(FINISHINGMETHOD_ID, 0) = ?) and LOSSCHARGEDATE < ? and LOSSCHARGEINVOICELINE_ID is null", wi.getID(), productID, sizeID,
					sizeID, fmID, fmID, firstDateNotToInvoiceFrom) > 0)
				result.add(wi);
		return result;
	}

	@Override
	public ArrayList getWearerInvToInvoiceDepreciationLossInactivePLPC(List<WearerInventory> wiList, Date firstDateNotToInvoiceFrom, long customerID, long productId) throws ServerArchipelException {
		// as for a product list line, by the product alone (its line is no longer active)
		return depreciationLossToInvoice(wiList, firstDateNotToInvoiceFrom, productId, -1, -1);
	}

	/**
	 * The line of the wearer (by wearer number, or by the customer's employee number when
	 * useWearerIDField is not 0) of the customer (by number) for the product, size (by code) and
	 * finishing method; null when there is none.
	 */
	@Override
	public WearerInventory getWearerInventoryForGD(long customerNumber, Object personalNumber, String productCode, String sizeCode, long finishingMethodID, int useWearerIDField) throws ServerArchipelException {
		if (personalNumber == null) {
			return null;
		}
		return selectOne("select " + withAlias("WI") + " from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W, CUSTOMER C, PRODUCT P, SIZEDEFINITION SD"
				+ " where C.CUSTOMERNUMBER = ? and W.CUSTOMER_ID = C.CUSTOMER_ID and " + (useWearerIDField == 0 ? "W.WEARERNUMBER" : "W.CUSTOMEREMPLOYEENUMBER")
				+ " = ? and WE.WEARER_ID = W.WEARER_ID and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and P.PRODUCT_ID = WI.PRODUCT_ID and P.CODE = ?"
				+ " and SD.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID and SD.CODE = ? and NVL(WI.FINISHINGMETHOD_ID, 0) = ? order by WE.SEQUENCENUMBER,"
				+ " WI.WEARERINVENTORY_ID", customerNumber, personalNumber, productCode, sizeCode, finishingMethodID);
	}

	/** the garment dispenser's credit of the line and whether its garments are personal ("Y") */
	@Override
	public void updateWearerInventoryForGD(long wearerInventoryID, long dispenseCredit, String personalizedGarment) throws ServerArchipelException {
		execute("update WEARERINVENTORY set DISPENSECREDIT = ?, PERSONALIZEDGARMENT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEARERINVENTORY_ID = ?",
				dispenseCredit, personalizedGarment, getSysUserID(), new Timestamp(System.currentTimeMillis()), wearerInventoryID);
	}

	@Override
	public long addWearerInventoryWithProductConversion(WearerInventory wearerInvNew, PersistentObject converterPO,boolean cancelOfQuote) throws ServerArchipelException {
		// the new line is phased out: the line of the product it converts to (phase-in) is created
		// with it unless it stands already, and the phase-out row links the two
		long id = create(wearerInvNew);
		wearerInvNew.setID(id);
		DTOPhaseOutWearerInventory dto = (DTOPhaseOutWearerInventory) converterPO;
		WearerInventory phaseIn = dto.getPhaseInWearerInventory();
		if (phaseIn != null) {
			if (cancelOfQuote || phaseIn.getID() <= 0) {
				if (phaseIn.getWearerEmployment() == null) {
					phaseIn.setWearerEmployment(wearerInvNew.getWearerEmployment());
				}
				phaseIn.setID(create(phaseIn));
			}
			PhaseOutWearerInventory powi = new PhaseOutWearerInventory(id);
			powi.setPhaseInWearerInventory(phaseIn);
			powi.setProductConversionSize(dto.getProductConversionSize());
			genericCreate(powi);
		}
		return id;
	}

	@Override
	public void removeAllOtherSimilarPhaseout(long wearerInventoryID, long zoomParentID) throws ServerArchipelException {
		// the other lines of the employment phased out by the same product conversion lose their phase-out
		execute("delete from PHASEOUTWEARERINVENTORY where PHASEOUTWEARERINVENTORY_ID <> ? and PHASEOUTWEARERINVENTORY_ID in (select WEARERINVENTORY_ID"
				+ " from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ?) and PRODUCTCONVERSIONSIZE_ID in (select PCS.PRODUCTCONVERSIONSIZE_ID from"
				+ " PRODUCTCONVERSIONSIZE PCS, PRODUCTCONVERSIONSIZE OWN, PHASEOUTWEARERINVENTORY POWI where POWI.PHASEOUTWEARERINVENTORY_ID = ?"
				+ " and OWN.PRODUCTCONVERSIONSIZE_ID = POWI.PRODUCTCONVERSIONSIZE_ID and PCS.PRODUCTCONVERSION_ID = OWN.PRODUCTCONVERSION_ID)", wearerInventoryID,
				zoomParentID, wearerInventoryID);
	}

	/** loads the employment (wearer, distribution point), product, size and finishing method of the line for its invoice line */
	@Override
	public void loadRelatedInfoForInvoiceLine(WearerInventory wearerInventory, Language language) throws ServerArchipelException {
		List<WearerInventory> line = new ArrayList<WearerInventory>();
		line.add(wearerInventory);
		loadEmployments(line);
		loadProductInfo(line);
	}

	/** the modifications of the line for the route assistant, in their order */
	@Override
	public List<WearerInventoryModDTO> getAllModificationsPerWearerInvForRA(long wearerInventoryID) throws ServerArchipelException {
		List<WearerInventoryModDTO> mods = new ArrayList<WearerInventoryModDTO>();
		for (Object[] row : SqlHelper.rows("select MODIFICATION_ID, SEQUENCENUMBER from WEARERINVENTORYMODIFICATION where WEARERINVENTORY_ID = ?"
				+ " order by SEQUENCENUMBER", wearerInventoryID)) {
			WearerInventoryModDTO mod = new WearerInventoryModDTO();
			mod.setModificationID(((Number) row[0]).longValue());
			mod.setSequenceNumber(((Number) row[1]).intValue());
			mods.add(mod);
		}
		return mods;
	}

	@Override
	public Map<WearerInventory, Integer> getWearerInventoryForBudgetProtection(long customerID, long wearerID, long wearerFunctionID, long fmID, Date invDate, int startAt, boolean replace, boolean calcAmount2) throws ServerArchipelException {
		// the lines active on the date of the customer's wearer (all, when not above 0), wearer function
		// and finishing method (all, when not above 0) whose product list line is under budget
		// protection, from the startAt'th on; each with the garments to protect: those to be replaced
		// (replace), else those in circulation (calcAmount2) or the maximum
		Map<WearerInventory, Integer> result = new java.util.LinkedHashMap<WearerInventory, Integer>();
		String quantity = replace ? "QTYTOBERETURNEDREPLACEMENT" : calcAmount2 ? "CIRCINVENTORY" : "MAXINVENTORY";
		ArrayList<WearerInventory> lines = select("select " + withAlias("WI") + " from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W where W.CUSTOMER_ID = ?"
				+ " and (? <= 0 or W.WEARER_ID = ?) and WE.WEARER_ID = W.WEARER_ID and (? <= 0 or WE.WEARERFUNCTION_ID = ?) and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID"
				+ " and (? <= 0 or WI.FINISHINGMETHOD_ID = ?) and WI.DATEACTIVE <= ? and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?) and exists (select 1"
				+ " from PRODUCTLISTPERCUSTOMER PLPC, PLPCBUDGETPROTECTION BP where PLPC.CUSTOMER_ID = W.CUSTOMER_ID and PLPC.PRODUCT_ID = WI.PRODUCT_ID"
				+ " and BP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID) order by W.WEARERNUMBER, WI.WEARERINVENTORY_ID", customerID, wearerID, wearerID,
				wearerFunctionID, wearerFunctionID, fmID, fmID, invDate, invDate);
		for (int i = Math.max(startAt, 0); i < lines.size(); i++) {
			WearerInventory wi = lines.get(i);
			result.put(wi, Integer.valueOf((int) queryLong(0, "select NVL(" + quantity + ", 0) from WEARERINVENTORY where WEARERINVENTORY_ID = ?", wi.getID())));
		}
		return result;
	}

	@Override
	public List<UniqueItemNonPool> getAllInventoriesForDecreaseWithMBYO(WearerInventory wi, Wearer wearer, Boolean withModifications) throws ServerArchipelException {
		// the wearer's garments of the line that are made to buy out (MBYO), that can go back when the
		// line decreases: those with modifications, those without, or all (withModifications null)
		List<UniqueItemNonPool> items = new ArrayList<UniqueItemNonPool>();
		for (Object[] r : SqlHelper.rows("select UI.UNIQUEITEM_ID, UI.PRIMARYID from UNIQUEITEM UI, UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE"
				+ " where UINP.WEARERINVENTORY_ID = ? and UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and WE.WEAREREMPLOYMENT_ID = UINP.WEAREREMPLOYMENT_ID"
				+ " and WE.WEARER_ID = ? and exists (select 1 from UNIQUEITEMMBYO M where M.UNIQUEITEM_ID = UI.UNIQUEITEM_ID) and (? = 0 or (? = 1 and exists (select 1 from"
				+ " UNIQUEITEMMODIFICATION UIM where UIM.UNIQUEITEM_ID = UI.UNIQUEITEM_ID)) or (? = 2 and not exists (select 1 from UNIQUEITEMMODIFICATION UIM"
				+ " where UIM.UNIQUEITEM_ID = UI.UNIQUEITEM_ID))) order by UI.PRIMARYID", wi.getID(), wearer.getID(), withModifications == null ? 0 : 1,
				Boolean.TRUE.equals(withModifications) ? 1 : 2, Boolean.TRUE.equals(withModifications) ? 1 : 2)) {
			UniqueItemNonPool item = new UniqueItemNonPool();
			item.setID(((Number) r[0]).longValue());
			item.setPrimaryID((String) r[1]);
			item.setProduct(wi.getProduct());
			item.setSizeDefinition(wi.getSizeDefinition());
			item.setWearerInventory(wi);
			items.add(item);
		}
		return items;
	}

	@Override
	public List<DTOCodeDouble> getWearerInventoryProductsForProductSortGroup(long wearerID, String productSortGroupCode) throws ServerArchipelException {
		// the products of the wearer's lines active today in the product sort group (by code), each with
		// its code, description and the maximum of its lines
		Date today = today();
		List<DTOCodeDouble> result = new ArrayList<DTOCodeDouble>();
		for (Object[] r : SqlHelper.rows("select P.PRODUCT_ID, (select min(PD.DESCRIPTION) from PRODUCT_DESC PD where PD.PRODUCT_ID = P.PRODUCT_ID), P.CODE,"
				+ " sum(NVL(WI.MAXINVENTORY, 0)) from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, PRODUCT P, PRODUCTSORTGROUP PSG where WE.WEARER_ID = ?"
				+ " and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WI.DATEACTIVE <= ? and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?)"
				+ " and P.PRODUCT_ID = WI.PRODUCT_ID and PSG.PRODUCTSORTGROUP_ID = P.PRODUCTSORTGROUP_ID and PSG.CODE = ? group by P.PRODUCT_ID, P.CODE order by P.CODE",
				wearerID, today, today, productSortGroupCode))
			result.add(new DTOCodeDouble(((Number) r[0]).longValue(), (String) r[1], (String) r[2], ((Number) r[3]).doubleValue()));
		return result;
	}

	@Override
	public void attachOrRemoveFlagUniqueItemWhenReturned(WearerInventory wearerInventory, boolean decreaseQty, Boolean updateLastReturnedDate, Wearer wearerToLinkTo) throws ServerArchipelException {
		// once the returns leave nothing to return for the decreased maximum, the line's garments lose
		// their flag (regular and free of charge)
		if (decreaseQty && queryLong(0, "select NVL(QTYTOBERETURNEDDECREASEMAX, 0) from WEARERINVENTORY where WEARERINVENTORY_ID = ?",
				wearerInventory.getID()) <= 0) {
			attachOrRemoveFlagUniqueItem(wearerInventory, true, Boolean.FALSE, wearerToLinkTo);
		}
		if (decreaseQty && queryLong(0, "select NVL(QTYTOBERETURNEDDECREASEFREE, 0) from WEARERINVENTORY where WEARERINVENTORY_ID = ?",
				wearerInventory.getID()) <= 0) {
			attachOrRemoveFlagUniqueItem(wearerInventory, true, Boolean.TRUE, wearerToLinkTo);
		}
	}

	/**
	 * The active lines of the employment whose product is not in the new customer's active product
	 * list (in the line's size or '*'): those with circInvLease 1, which block the move; when the
	 * finishing method counts (flag), also those whose product and size are there in another
	 * finishing method only (circInvLease 0). Each with its product, size and finishing method.
	 */
	@Override
	public ArrayList checkWearerInventoriesForMoveWearer(long wearerEmploymentID, long newCustomerID, boolean flag) throws ServerArchipelException {
		Date today = today();
		String plpc = "select count(*) from PRODUCTLISTPERCUSTOMER PLPC, SIZEDEFINITION SD where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ?"
				+ " and SD.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID and (PLPC.SIZEDEFINITION_ID = ? or SD.CODE = '*') and PLPC.DATEACTIVE <= ?"
				+ " and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > ?)";
		ArrayList<WearerInventory> mismatches = new ArrayList<WearerInventory>();
		for (WearerInventory wi : select("select " + FIELDS + " from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? and" + ACTIVE_ON
				+ " order by WEARERINVENTORY_ID", wearerEmploymentID, today, today)) {
			long sizeID = wi.getSizeDefinition() == null ? 0 : wi.getSizeDefinition().getID();
			long fmID = wi.getFinishingMethod() == null ? 0 : wi.getFinishingMethod().getID();
			if (queryLong(0, plpc, newCustomerID, wi.getProduct().getID(), sizeID, today, today) == 0) {
				wi.setCircInvLease(1);
				mismatches.add(wi);
			} else if (flag && queryLong(0, plpc + " and NVL(PLPC.FINISHINGMETHOD_ID, 0) = ?", newCustomerID, wi.getProduct().getID(), sizeID, today, today,
					fmID) == 0) {
				wi.setCircInvLease(0);
				mismatches.add(wi);
			}
		}
		loadProductInfo(mismatches);
		return mismatches;
	}

	@Override
	public ArrayList countGarmentsMarkedForReplacement(long wearerInventoryID) throws ServerArchipelException {
		// [0] the unique and non-unique items of the line marked for a replacement work order line, [1] those flagged
		ArrayList<Long> counts = new ArrayList<Long>();
		counts.add(queryLong(0, "select (select count(*) from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ? and REPLACEMENTWORKORDERLINE_ID is not null)"
				+ " + (select count(*) from NONUNIQUEITEM where WEARERINVENTORY_ID = ? and REPLACEMENTWORKORDERLINE_ID is not null) from DUAL",
				wearerInventoryID, wearerInventoryID));
		counts.add(queryLong(0, "select (select count(*) from UNIQUEITEMNONPOOL UIN where UIN.WEARERINVENTORY_ID = ?"
				+ " and exists (select 1 from UNIQUEITEMFLAG F where F.UNIQUEITEM_ID = UIN.UNIQUEITEM_ID))"
				+ " + (select count(*) from NONUNIQUEITEM where WEARERINVENTORY_ID = ? and FLAG_ID is not null) from DUAL",
				wearerInventoryID, wearerInventoryID));
		return counts;
	}

	@Override
	public boolean wearerInventoryUsesMBYO(long customerID, WearerInventory wearerInventory) throws ServerArchipelException {
		// a merchandise buy-out percentage above 0 on the customer's active product list entry of the line,
		// or, where that entry has no budget protection row, on the customer's budget protection
		Date today = today();
		String plpc = " from WEARERINVENTORY WI, PRODUCTLISTPERCUSTOMER PLPC, PLPCBUDGETPROTECTION BP where WI.WEARERINVENTORY_ID = ? and PLPC.CUSTOMER_ID = ?"
				+ " and PLPC.PRODUCT_ID = WI.PRODUCT_ID and PLPC.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID"
				+ " and NVL(PLPC.FINISHINGMETHOD_ID, 0) = NVL(WI.FINISHINGMETHOD_ID, 0) and PLPC.DATEACTIVE <= ? and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > ?)"
				+ " and BP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID";
		if (queryLong(0, "select count(*)" + plpc, wearerInventory.getID(), customerID, today, today) > 0) {
			return queryLong(0, "select count(*)" + plpc + " and BP.MBYOPPERCENTAGE > 0", wearerInventory.getID(), customerID, today, today) > 0;
		}
		return queryLong(0, "select count(*) from CUSTOMERBUDGETPROTECTION where CUSTOMER_ID = ? and MBYOPPERCENTAGE > 0", customerID) > 0;
	}

	/**
	 * A select expression, 'Y' or 'N': whether the customer's product list holds the product in the size (or in the
	 * '*' size), with the finishing method when withFinishingMethod and active on the date when checkDates. Binds:
	 * customer, product, size, '*' size, [finishing method], [date, date].
	 */
	public static String getExistPLPCForWearerInventory(String alias, boolean checkDates, boolean withFinishingMethod) {
		return "case when exists (select 1 from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ?"
				+ " and PLPC.SIZEDEFINITION_ID in (?, ?)" + (withFinishingMethod ? " and PLPC.FINISHINGMETHOD_ID = ?" : "")
				+ (checkDates ? " and PLPC.DATEACTIVE <= ? and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > ?)" : "")
				+ ") then 'Y' else 'N' end" + (alias == null ? "" : " " + alias);
	}
}
