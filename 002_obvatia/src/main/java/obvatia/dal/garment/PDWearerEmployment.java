package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.Main;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the employments of a wearer (WEAREREMPLOYMENT), children of the wearer: where the
 * wearer works (distribution point, delivery point, locker, garment dispenser) and in which
 * function, with the inventory lines of the employment. Each employment has a row of the same ID
 * in WEAREREMPLOYMENT_LINK that keeps the wearer's name for the history.
 */
@Repository
public class PDWearerEmployment extends PDPOChild<WearerEmployment> implements IPDWearerEmployment {

	private static final String WRITE_FIELDS = "WEARER_ID,DISTRIBUTIONPOINT_ID,SEQUENCENUMBER,LOCKER_ID,EXTERNALLOCKER_ID,DELIVERYPOINT_ID,WEARERFUNCTION_ID,GARMENTDISPENSER_ID,FLAG_ID,DISPENSECREDIT,CARDNUMBER,FLAGSTARTDATE,EMBROIDERYLETTERINGLINE1,EMBROIDERYLETTERINGLINE2,EMBROIDERYLETTERINGLINE3,SYSTEMUSER_ID,TIMESTAMP";

	private static final String FIELDS = "WEAREREMPLOYMENT_ID," + WRITE_FIELDS;

	/** the wearer whose employments are stored now (set by the wearer's delegate before storeAll) */
	private final ThreadLocal<Wearer> currentWearer = new ThreadLocal<Wearer>();

	private IPDWearerInventory pdWearerInventory;
	private IPDDistributionPoint pdDistributionPoint;

	public PDWearerEmployment() {
		super("insert into WEAREREMPLOYMENT (" + FIELDS + ") values (" + getParams(18) + ")",
				"update WEAREREMPLOYMENT set " + WRITE_FIELDS.replace(",", " = ?,") + " = ? where WEAREREMPLOYMENT_ID = ?",
				"delete from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ?");
		TABLENAME = "WEAREREMPLOYMENT";
		TABLENAME_ID = "WEAREREMPLOYMENT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEAREREMPLOYMENT where WEAREREMPLOYMENT_ID = ? for update";
	}

	@Override
	public void setWearer(Wearer wearer) throws ServerArchipelException {
		currentWearer.set(wearer);
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, WearerEmployment o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "WEAREREMPLOYMENT");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, parentID, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, WearerEmployment o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, parentID, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the columns of WRITE_FIELDS from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, long parentID, WearerEmployment o, long sysUserID) throws SQLException {
		stmt.setLong(idx++, parentID);
		setId(stmt, idx++, o.getDistributionPoint());
		stmt.setShort(idx++, o.getSequenceNumber());
		setId(stmt, idx++, o.getLocker());
		setId(stmt, idx++, o.getExternalLocker());
		setId(stmt, idx++, o.getDeliveryPoint());
		setId(stmt, idx++, o.getWearerFunction());
		setId(stmt, idx++, o.getGarmentDispenser());
		setId(stmt, idx++, o.getFlag());
		stmt.setInt(idx++, o.getDispenseCredit());
		stmt.setString(idx++, o.getCardNumber());
		stmt.setDate(idx++, o.getFlagStartDate());
		// the name embroidered on the employment's garments, as the wearer form's lettering button sets it
		stmt.setString(idx++, o.getEmbroideryLetteringLine1());
		stmt.setString(idx++, o.getEmbroideryLetteringLine2());
		stmt.setString(idx++, o.getEmbroideryLetteringLine3());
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
	protected long getParentID(PersistentObject po) {
		WearerEmployment we = (WearerEmployment) po;
		if (we.getWearer() != null) {
			return we.getWearer().getID();
		}
		Wearer wearer = currentWearer.get();
		return wearer == null ? 0 : wearer.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return String.valueOf(((WearerEmployment) po).getSequenceNumber());
	}

	/** the link row of a new employment, then its inventory lines */
	@Override
	protected void actionsAfterCreate(WearerEmployment we) throws ServerArchipelException {
		Wearer wearer = wearerOf(we);
		execute("insert into WEAREREMPLOYMENT_LINK (WEAREREMPLOYMENT_LINK_ID, WEARERNAME, WEARERNUMBER, DISTRIBUTIONPOINT_LINK_ID, WEAREREMPLOYMENT_ID,"
				+ " WEARERSEARCHNAME, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?)", we.getID(), wearer == null ? null : wearer.getFullName(),
				wearer == null ? null : wearer.getWearerNumber(), we.getDistributionPoint() == null ? null : we.getDistributionPoint().getID(), we.getID(),
				wearer == null ? null : wearer.getSearchName(), getSysUserID(), new Timestamp(System.currentTimeMillis()));
		storeInventories(we);
	}

	@Override
	protected void actionsAfterStore(WearerEmployment we) throws ServerArchipelException {
		Wearer wearer = wearerOf(we);
		if (wearer != null) {
			execute("update WEAREREMPLOYMENT_LINK set WEARERNAME = ?, WEARERNUMBER = ?, WEARERSEARCHNAME = ?, DISTRIBUTIONPOINT_LINK_ID = ?, SYSTEMUSER_ID = ?,"
					+ " TIMESTAMP = ? where WEAREREMPLOYMENT_LINK_ID = ?", wearer.getFullName(), wearer.getWearerNumber(), wearer.getSearchName(),
					we.getDistributionPoint() == null ? null : we.getDistributionPoint().getID(), getSysUserID(), new Timestamp(System.currentTimeMillis()),
					we.getID());
		}
		storeInventories(we);
	}

	private Wearer wearerOf(WearerEmployment we) {
		return we.getWearer() != null && we.getWearer().getFullName() != null ? we.getWearer() : currentWearer.get();
	}

	private void storeInventories(WearerEmployment we) throws ServerArchipelException {
		ArrayList<WearerInventory> wis = we.getWearerInventories();
		if (wis != null && !wis.isEmpty()) {
			for (WearerInventory wi : wis) {
				if (wi.getWearerEmployment() == null || wi.getWearerEmployment().getID() != we.getID()) {
					wi.setWearerEmployment(we);
				}
			}
			pdWearerInventory.storeAll(we.getID(), wis);
		}
	}

	/** the inventory lines of the employment go with it */
	@Override
	protected void actionsBeforeRemove(long parentID, WearerEmployment we) throws ServerArchipelException {
		removeInventories(we.getID());
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		removeInventories(id);
	}

	private void removeInventories(long weID) throws ServerArchipelException {
		for (WearerInventory wi : pdWearerInventory.loadAll(weID)) {
			pdWearerInventory.deleteWearerInventory(wi.getID());
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WearerEmployment o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, WearerEmployment o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long id = rs.getLong(idx++);
		if (o.getWearer() == null || o.getWearer().getID() != id) {
			o.setWearer(rs.wasNull() ? null : new Wearer(id));
		}
		id = rs.getLong(idx++);
		o.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		o.setSequenceNumber(rs.getShort(idx++));
		id = rs.getLong(idx++);
		o.setLocker(rs.wasNull() ? null : new Locker(id));
		id = rs.getLong(idx++);
		o.setExternalLocker(rs.wasNull() ? null : new Locker(id));
		id = rs.getLong(idx++);
		o.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(id));
		id = rs.getLong(idx++);
		o.setWearerFunction(rs.wasNull() ? null : new WearerFunction(id));
		id = rs.getLong(idx++);
		o.setGarmentDispenser(rs.wasNull() ? null : new GarmentDispenser(id));
		id = rs.getLong(idx++);
		o.setFlag(rs.wasNull() ? null : new Flag(id));
		o.setDispenseCredit(rs.getInt(idx++));
		o.setCardNumber(rs.getString(idx++));
		o.setFlagStartDate(rs.getDate(idx++));
		o.setEmbroideryLetteringLine1(rs.getString(idx++));
		o.setEmbroideryLetteringLine2(rs.getString(idx++));
		o.setEmbroideryLetteringLine3(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, WearerEmployment o, int idx, boolean loadAll) throws SQLException {
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<WearerEmployment> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from WEAREREMPLOYMENT where WEARER_ID = ? order by SEQUENCENUMBER", parentID);
	}

	@Override
	public ArrayList<WearerEmployment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerEmployment> result = new ArrayList<WearerEmployment>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from WEAREREMPLOYMENT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by WEARER_ID, SEQUENCENUMBER");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerEmployment o = new WearerEmployment();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The names of the wearer search field: the wearer's columns (customer, number, names, customer's employee number, pool
	 * dummy, active from and, none meaning for good, until), the locker's number and the employment's garment dispenser
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		switch (property) {
		case "customer":
			return WEARER + "CUSTOMER_ID" + OF_EMPLOYMENT;
		case "wearerNumber":
		case "searchName":
		case "fullName":
		case "customerEmployeeNumber":
			return WEARER + property.toUpperCase() + OF_EMPLOYMENT;
		case "wearer.dummyforpool":
			return WEARER + "DUMMYFORPOOL" + OF_EMPLOYMENT;
		case "dateActive":
			return WEARER + "DATEACTIVE" + OF_EMPLOYMENT;
		case "dateInactive":
			return "(select NVL(W.DATEINACTIVE, DATE '9999-12-31')" + OF_EMPLOYMENT;
		case "locker":
			return "(select L.LOCKER from LOCKER L where L.LOCKER_ID = WEAREREMPLOYMENT.LOCKER_ID)";
		case "garmentdispenser.garmentdispenser_id":
			return "GARMENTDISPENSER_ID";
		default:
			return super.getDBColumnByProperty(property);
		}
	}

	/** with a column of WEARER and then OF_EMPLOYMENT: that column of the employment's wearer */
	private static final String WEARER = "(select W.";

	private static final String OF_EMPLOYMENT = " from WEARER W where W.WEARER_ID = WEAREREMPLOYMENT.WEARER_ID)";

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<WearerEmployment> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WearerEmployment> result = new ArrayList<WearerEmployment>();
		try {
			stmt = prepare(sqlStatement, parameters);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerEmployment o = new WearerEmployment();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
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

	/** @return the text in the first column of the first row, or null */
	private String queryString(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/** runs an update; @return the number of rows */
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

	// --- loading

	@Override
	public ArrayList getInfoCollection(long wearerID) throws ServerArchipelException {
		return loadAll(wearerID);
	}

	/** the employments of the wearer with their references and inventory lines */
	@Override
	public ArrayList getInfoCollection(long wearerID, boolean flag, Customer customer) throws ServerArchipelException {
		ArrayList<WearerEmployment> al = loadAll(wearerID);
		for (WearerEmployment we : al) {
			loadRelatedInfo(we);
		}
		return al;
	}

	@Override
	public ArrayList loadEveryting(long wearerID) throws ServerArchipelException {
		return getInfoCollection(wearerID, true, null);
	}

	@Override
	public void loadJustInfo(WearerEmployment wearerEmployment) throws ServerArchipelException {
		loadInfo(wearerEmployment);
	}

	/** loads the employment (when only its ID is known), its wearer, the objects it refers to and its inventory lines */
	@Override
	public void loadRelatedInfo(WearerEmployment we) throws ServerArchipelException {
		if (we.getWearer() == null)
			loadInfo(we);
		if (we.getWearer() != null)
			genericLoadInfo(we.getWearer());
		loadReferences(we);
		we.setWearerInventories(pdWearerInventory.loadAll(we.getID()));
	}

	@Override
	public void loadWithoutWearerInventories(WearerEmployment we) throws ServerArchipelException {
		loadInfo(we);
		loadReferences(we);
	}

	@Override
	public WearerEmployment getWearerEmploymentForMovingUniqueItems(long destEmploymentID) throws ServerArchipelException {
		WearerEmployment we = new WearerEmployment(destEmploymentID);
		loadInfo(we);
		genericLoadInfo(we.getWearer());
		loadRelatedInfo(we);
		return we;
	}

	private void loadReferences(WearerEmployment we) throws ServerArchipelException {
		// a distribution point is a child of its department: read with its department and customer
		pdDistributionPoint.loadRelatedInfo(we.getDistributionPoint());
		if (we.getDeliveryPoint() != null) {
			genericLoadInfo(we.getDeliveryPoint());
		}
		if (we.getWearerFunction() != null) {
			genericLoadInfo(we.getWearerFunction());
		}
		if (we.getGarmentDispenser() != null) {
			genericLoadInfo(we.getGarmentDispenser());
		}
		if (we.getLocker() != null) {
			genericLoadInfo(we.getLocker());
		}
		if (we.getExternalLocker() != null) {
			genericLoadInfo(we.getExternalLocker());
		}
	}

	// --- counts and keys

	@Override
	public int getNumberOfEmployments(long wearerID) throws ServerArchipelException {
		return (int) queryLong(0, "select count(*) from WEAREREMPLOYMENT where WEARER_ID = ?", wearerID);
	}

	/** the ID of the wearer's employment with the lowest sequence number */
	@Override
	public long getFirstSequenceNumberWearerEmploymentForWearer(long wearerID) throws ServerArchipelException {
		return queryLong(0, "select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ? order by SEQUENCENUMBER", wearerID);
	}

	/** the ID of the wearer's first employment at a garment dispenser */
	@Override
	public long getWearerEmploymentIDWithGD(long wearerID) throws ServerArchipelException {
		return queryLong(0, "select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ? and GARMENTDISPENSER_ID is not null order by SEQUENCENUMBER",
				wearerID);
	}

	/** the delivery point of the sort customer that the employment's delivery point is served through */
	@Override
	public long getMainCustomerDeliveryPointID(long wempID) throws ServerArchipelException {
		return queryLong(0, "select DP.MAINCUSTOMERDELIVERYPOINT_ID from WEAREREMPLOYMENT WE, DELIVERYPOINT DP where WE.WEAREREMPLOYMENT_ID = ?"
				+ " and DP.DELIVERYPOINT_ID = WE.DELIVERYPOINT_ID", wempID);
	}

	/** closes the gap that a removed employment leaves in the wearer's sequence numbers */
	@Override
	public void renumberEmployments(long wearerID, short sequenceNumber) throws ServerArchipelException {
		execute("update WEAREREMPLOYMENT set SEQUENCENUMBER = SEQUENCENUMBER - 1 where WEARER_ID = ? and SEQUENCENUMBER > ?", wearerID, sequenceNumber);
	}

	@Override
	public void removeLink(long id) throws ServerArchipelException {
		execute("delete from WEAREREMPLOYMENT_LINK where WEAREREMPLOYMENT_LINK_ID = ?", id);
	}

	/** the employments in the function, of the customer's wearers (any customer when customerId <= 0) */
	@Override
	public ArrayList<WearerEmployment> getWearerEmploymentsForWearerFunction(long wearerFunctionId, long customerId) throws ServerArchipelException {
		return select("select " + withAlias("WE") + " from WEAREREMPLOYMENT WE, WEARER W where WE.WEARERFUNCTION_ID = ? and W.WEARER_ID = WE.WEARER_ID"
				+ " and (? <= 0 or W.CUSTOMER_ID = ?) order by W.WEARERNUMBER, WE.SEQUENCENUMBER", wearerFunctionId, customerId, customerId);
	}

	/** the employments of the customer's wearers at the garment dispensers with a code in the range, with wearer and dispenser */
	@Override
	public ArrayList getEmploymentsWithGarmentDispenser(long customerID, String minGDCode, String maxGDCode) throws ServerArchipelException {
		ArrayList<WearerEmployment> al = select("select " + withAlias("WE") + " from WEAREREMPLOYMENT WE, WEARER W, GARMENTDISPENSER GD where W.CUSTOMER_ID = ?"
				+ " and WE.WEARER_ID = W.WEARER_ID and GD.GARMENTDISPENSER_ID = WE.GARMENTDISPENSER_ID and GD.CODE >= ? and GD.CODE <= ?"
				+ " order by GD.CODE, W.WEARERNUMBER", customerID, minGDCode, maxGDCode);
		for (WearerEmployment we : al) {
			genericLoadInfo(we.getWearer());
			genericLoadInfo(we.getGarmentDispenser());
		}
		return al;
	}

	@Override
	public ArrayList getWEForABSStandardInitialUpload(long customerID, String minGDCode, String maxGDCode) throws ServerArchipelException {
		return getEmploymentsWithGarmentDispenser(customerID, minGDCode, maxGDCode);
	}

	/** the distribution point number of the wearer's employment at the garment dispenser */
	@Override
	public long getDistributionPointNumberForExportToGD(long customerID, String garmentDispenserCode, long wearerNumber) throws ServerArchipelException {
		return queryLong(0, "select DP.DISTRIBUTIONPOINTNUMBER from WEAREREMPLOYMENT WE, WEARER W, GARMENTDISPENSER GD, DISTRIBUTIONPOINT DP"
				+ " where W.CUSTOMER_ID = ? and W.WEARERNUMBER = ? and WE.WEARER_ID = W.WEARER_ID and GD.GARMENTDISPENSER_ID = WE.GARMENTDISPENSER_ID"
				+ " and GD.CODE = ? and DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID", customerID, wearerNumber, garmentDispenserCode);
	}

	/** FIELDS with each column prefixed by the alias */
	private static String withAlias(String alias) {
		return alias + "." + FIELDS.replace(",", "," + alias + ".");
	}

	/** the code of the cost center of the distribution point of the wearer's employment at the garment dispenser */
	@Override
	public String getCostCenterCodeForInitialUpload(long customerID, String garmentDispenserCode, long wearerNumber) throws ServerArchipelException {
		return queryString("select CC.CODE from WEAREREMPLOYMENT WE, WEARER W, GARMENTDISPENSER GD, DISTRIBUTIONPOINT DP, COSTCENTER CC"
				+ " where W.CUSTOMER_ID = ? and W.WEARERNUMBER = ? and WE.WEARER_ID = W.WEARER_ID and GD.GARMENTDISPENSER_ID = WE.GARMENTDISPENSER_ID"
				+ " and GD.CODE = ? and DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID and CC.COSTCENTER_ID = DP.COSTCENTER_ID", customerID, wearerNumber,
				garmentDispenserCode);
	}

	/** a new garment dispenser transaction of the type for the wearer at the employment's dispenser */
	private GDTransaction gdTransaction(WearerEmployment we, Wearer wearer, int type, String gdCode) throws ServerArchipelException {
		if (wearer == null || wearer.getFullName() == null) {
			wearer = we.getWearer() != null && we.getWearer().getFullName() != null ? we.getWearer() : wearer;
		}
		GDTransaction gdt = new GDTransaction();
		gdt.setGdTransactionType(type);
		gdt.setCreationDate(new Timestamp(System.currentTimeMillis()));
		// new (GD 10), as the other garment dispenser transactions start
		gdt.setStatus(new Status(queryLong(-1, "select STATUS_ID from STATUS where STATUSTYPE = 'GD' and CODE = '10'")));
		gdt.setBusinessUnit(getSession().getCurrentBusinessUnit());
		gdt.setGarmentDispenserCode(gdCode);
		gdt.setCardNumber(we.getCardNumber());
		gdt.setCredit(we.getDispenseCredit());
		if (wearer != null) {
			if (wearer.getCustomer() != null) {
				gdt.setCustomer(new Customer(wearer.getCustomer().getID()));
			}
			gdt.setWearerNumber(wearer.getWearerNumber());
			gdt.setWearerName(wearer.getFullName());
			gdt.setWearerFirstName(wearer.getFirstName());
			gdt.setSex(String.valueOf(wearer.getSex()));
			gdt.setWearerDateActive(wearer.getDateActive());
			gdt.setWearerDateInactive(wearer.getDateInactive());
		}
		if (gdt.getCustomer() == null && gdCode != null && we.getGarmentDispenser() != null) {
			gdt.setCustomer(new Customer(queryLong(0, "select CUSTOMER_ID from GARMENTDISPENSER where GARMENTDISPENSER_ID = ?", we.getGarmentDispenser().getID())));
		}
		if (we.getWearerFunction() != null) {
			gdt.setFunctionCode(we.getWearerFunction().getCode() != null ? we.getWearerFunction().getCode()
					: queryString("select CODE from WEARERFUNCTION where WEARERFUNCTION_ID = ?", we.getWearerFunction().getID()));
		}
		DistributionPoint dp = we.getDistributionPoint();
		if (dp != null && dp.getDepartment() != null) {
			gdt.setDepartmentNumber(dp.getDepartment().getNumber());
			if (dp.getDepartment().getCostCenter() != null) {
				gdt.setCostCenterCode(dp.getDepartment().getCostCenter().getCode());
			}
		} else if (dp != null) {
			gdt.setDepartmentNumber(queryLong(0, "select D.DEPARTMENTNUMBER from DISTRIBUTIONPOINT DP, DEPARTMENT D where DP.DISTRIBUTIONPOINT_ID = ?"
					+ " and D.DEPARTMENT_ID = DP.DEPARTMENT_ID", dp.getID()));
		}
		return gdt;
	}

	/** the item's codes on the transaction */
	private void itemValues(GDTransaction gdt, UniqueItemNonPool ui, SizeDefinition sizeDefinition) throws ServerArchipelException {
		gdt.setPrimaryID(ui.getPrimaryID());
		gdt.setSecondaryID(ui.getSecondaryID());
		gdt.setNumberOfWashings(ui.getWashesTotal());
		gdt.setPersonalizedItem(true);
		gdt.setCustomerOwned(ui.isCustomerOwned());
		if (ui.getProduct() != null) {
			gdt.setProductCode(ui.getProduct().getCode() != null ? ui.getProduct().getCode()
					: queryString("select CODE from PRODUCT where PRODUCT_ID = ?", ui.getProduct().getID()));
		}
		if (sizeDefinition != null) {
			gdt.setSizeCode(sizeCode(sizeDefinition));
		}
	}

	private String sizeCode(SizeDefinition sd) throws ServerArchipelException {
		return sd.getCode() != null ? sd.getCode() : queryString("select CODE from SIZEDEFINITION where SIZEDEFINITION_ID = ?", sd.getID());
	}

	private String gdCode(GarmentDispenser gd) throws ServerArchipelException {
		if (gd == null) {
			return null;
		}
		return gd.getCode() != null ? gd.getCode() : queryString("select CODE from GARMENTDISPENSER where GARMENTDISPENSER_ID = ?", gd.getID());
	}

	@Override
	public void createGDTransactionForReturnToStockOrRag(BusinessUnit businessUnit, WearerEmployment wearerEmployment, UniqueItemNonPool ui, SizeDefinition sizeDefinition, Object value, boolean flag) throws ServerArchipelException {
		// the item leaves the wearer: a recall line (21) for the dispenser of its employment
		if (wearerEmployment == null || wearerEmployment.getID() <= 0) {
			return;
		}
		WearerEmployment we = wearerEmployment;
		if (we.getGarmentDispenser() == null) {
			we = new WearerEmployment(wearerEmployment.getID());
			genericLoad(we);
		}
		if (we.getGarmentDispenser() == null) {
			return;
		}
		GDTransaction gdt = gdTransaction(we, currentWearer.get(), 21, gdCode(we.getGarmentDispenser()));
		if (businessUnit != null) {
			gdt.setBusinessUnit(businessUnit);
		}
		itemValues(gdt, ui, sizeDefinition);
		if (value instanceof java.util.Date) {
			gdt.setLastIssueDate((java.util.Date) value);
		}
		genericCreate(gdt);
	}

	@Override
	public void createGDTransactionsForChangeWearer(WearerEmployment we) throws ServerArchipelException {
		// the wearer's data changed: a change line (11) for the employment's dispenser, with the
		// dispenser it had before when it moved
		GDTransaction gdt = gdTransaction(we, currentWearer.get(), 11, gdCode(we.getGarmentDispenser()));
		if (we.getPrevGarmentDispenser() != null) {
			gdt.setOldGDNumber(gdCode(we.getPrevGarmentDispenser()));
		}
		genericCreate(gdt);
	}

	@Override
	public void createGDTransactionsIssueUniqueItems(WearerEmployment destWE, WearerInventory destWearerInventory, UniqueItemNonPool uinp) throws ServerArchipelException {
		// an item line (20) that gives the item to the wearer at the dispenser
		GDTransaction gdt = gdTransaction(destWE, currentWearer.get(), 20, gdCode(destWE.getGarmentDispenser()));
		itemValues(gdt, uinp, uinp.getSizeDefinition());
		gdt.setLastIssueDate(new java.util.Date());
		genericCreate(gdt);
	}

	@Override
	public void createGDTransactionsProductWearerInventory(WearerEmployment destWE, WearerInventory destWearerInventory, boolean takenOff) throws ServerArchipelException {
		// the product of the inventory line on the wearer's dispenser (30), or taken off it (31)
		GDTransaction gdt = gdTransaction(destWE, currentWearer.get(), takenOff ? 31 : 30, gdCode(destWE.getGarmentDispenser()));
		if (destWearerInventory.getProduct() != null) {
			gdt.setProductCode(destWearerInventory.getProduct().getCode() != null ? destWearerInventory.getProduct().getCode()
					: queryString("select CODE from PRODUCT where PRODUCT_ID = ?", destWearerInventory.getProduct().getID()));
		}
		if (destWearerInventory.getSizeDefinition() != null) {
			gdt.setSizeCode(sizeCode(destWearerInventory.getSizeDefinition()));
		}
		gdt.setCredit(destWearerInventory.getMaxInventory());
		gdt.setChangesPerWeek(destWearerInventory.getChangesPerWeek());
		genericCreate(gdt);
	}

	@Override
	public void createGDTransactionsRagOrDisconnectUniqueItems(WearerEmployment sourceWE, WearerInventory sourceWearerInventory, boolean disconnected, UniqueItemNonPool uinp) throws ServerArchipelException {
		// a recall line (21) that takes the item from the wearer at the dispenser; when the item is
		// disconnected at the dispenser the employment had before
		GarmentDispenser gd = disconnected && sourceWE.getPrevGarmentDispenser() != null ? sourceWE.getPrevGarmentDispenser() : sourceWE.getGarmentDispenser();
		GDTransaction gdt = gdTransaction(sourceWE, currentWearer.get(), 21, gdCode(gd));
		itemValues(gdt, uinp, uinp.getSizeDefinition());
		genericCreate(gdt);
	}

	@Override
	public boolean createWearerEmploymentForLctTransaction(long customerID, Wearer wearer, long productID, Date deliveryDate, String transactionNumber) throws ServerArchipelException {
		// the bag wearer's employment at the customer's first distribution point, with an inventory line
		// for the product; false when the customer's product list has no line for the product
		long dpID = queryLong(0, "select min(DP.DISTRIBUTIONPOINT_ID) from DISTRIBUTIONPOINT DP, DEPARTMENT D where D.CUSTOMER_ID = ?"
				+ " and DP.DEPARTMENT_ID = D.DEPARTMENT_ID and NVL(DP.ACTIVE, 'Y') = 'Y'", customerID);
		long weID;
		try {
			weID = getTableNextID(Transaction.getConnection(), "WEAREREMPLOYMENT");
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		}
		SqlHelper.execute("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, DISTRIBUTIONPOINT_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, 1, ?, ?)", weID, wearer.getID(), dpID > 0 ? dpID : null, getSysUserID(), new Timestamp(System.currentTimeMillis()));
		execute("insert into WEAREREMPLOYMENT_LINK (WEAREREMPLOYMENT_LINK_ID, WEARERNAME, WEARERNUMBER, DISTRIBUTIONPOINT_LINK_ID, WEAREREMPLOYMENT_ID,"
				+ " WEARERSEARCHNAME, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?)", weID, wearer.getFullName(), wearer.getWearerNumber(),
				dpID > 0 ? dpID : null, weID, wearer.getSearchName(), getSysUserID(), new Timestamp(System.currentTimeMillis()));
		return addLctInventory(weID, customerID, productID, deliveryDate, transactionNumber);
	}

	/** " and the item's last outscan lies in the days" (a day not given: no bound); the days are added to the values */
	private static String issuedIn(Date from, Date to, ArrayList<Object> values) {
		String sql = "";
		if (from != null) {
			sql += " and trunc(UI.LASTOUTSCANDATE) >= ?";
			values.add(from);
		}
		if (to != null) {
			sql += " and trunc(UI.LASTOUTSCANDATE) <= ?";
			values.add(to);
		}
		return sql;
	}

	/**
	 * The personal garments of the customer's wearers at the garment dispensers of the code range that are in circulation (status UI
	 * "20"; with the assigned ones, also those assigned and not yet issued, "10"), issued in the days (none: any), by wearer, each loaded
	 * with its employment, wearer, dispenser, product and size.
	 */
	private ArrayList<UniqueItemNonPool> garmentsInCirculation(long customerID, String minGDCode, String maxGDCode, Date fromIssueDate, Date toIssueDate,
			boolean includeAssigned) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(java.util.Arrays.asList(customerID, minGDCode, maxGDCode));
		String sql = "select UI.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP, UNIQUEITEM UI, STATUS S, WEAREREMPLOYMENT WE, WEARER W, GARMENTDISPENSER GD"
				+ " where UI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID and WE.WEAREREMPLOYMENT_ID = UINP.WEAREREMPLOYMENT_ID and W.WEARER_ID = WE.WEARER_ID"
				+ " and W.CUSTOMER_ID = ? and GD.GARMENTDISPENSER_ID = WE.GARMENTDISPENSER_ID and GD.CODE between ? and ? and S.STATUS_ID = UI.STATUS_ID"
				+ " and S.STATUSTYPE = 'UI' and S.CODE in ('20'" + (includeAssigned ? ", '10'" : "") + ")" + issuedIn(fromIssueDate, toIssueDate, values);
		ArrayList<UniqueItemNonPool> items = new ArrayList<UniqueItemNonPool>();
		for (Long id : SqlHelper.longs(sql + " order by W.WEARERNUMBER, UI.PRIMARYID", values.toArray())) {
			UniqueItemNonPool uinp = new UniqueItemNonPool(id.longValue());
			genericLoadInfo(uinp, UniqueItem.class);
			genericLoadInfo(uinp);
			WearerEmployment we = new WearerEmployment(uinp.getWearerEmployment().getID());
			genericLoad(we);
			Wearer wearer = new Wearer(we.getWearer().getID());
			genericLoadInfo(wearer);
			we.setWearer(wearer);
			if (we.getGarmentDispenser() != null) {
				genericLoadInfo(we.getGarmentDispenser());
			}
			uinp.setWearerEmployment(we);
			if (uinp.getProduct() != null) {
				genericLoadInfo(uinp.getProduct());
			}
			if (uinp.getSizeDefinition() != null) {
				genericLoadInfo(uinp.getSizeDefinition());
			}
			items.add(uinp);
		}
		return items;
	}

	@Override
	public ArrayList getGarmentsInCirculation(long customerID, String minGDCode, String maxGDCode, Date fromIssueDate, Date toIssueDate) throws ServerArchipelException {
		return garmentsInCirculation(customerID, minGDCode, maxGDCode, fromIssueDate, toIssueDate, false);
	}

	@Override
	public ArrayList getGarmentsInCirculation(long customerID, String minGDCode, String maxGDCode, Date fromIssueDate, Date toIssueDate, boolean includeAssigned) throws ServerArchipelException {
		return garmentsInCirculation(customerID, minGDCode, maxGDCode, fromIssueDate, toIssueDate, includeAssigned);
	}

	@Override
	public ArrayList getGarmentsInCirculationForABSStandardInitExport(long customerID, String minGDCode, String maxGDCode, Date fromIssueDate, Date toIssueDate, boolean includeAssignedGarments) throws ServerArchipelException {
		return garmentsInCirculation(customerID, minGDCode, maxGDCode, fromIssueDate, toIssueDate, includeAssignedGarments);
	}

	@Override
	public ArrayList getPoolItemForExportGarments(long customerID, String minGDCode, String maxGDCode, Date fromIssueDate, Date toIssueDate) throws ServerArchipelException {
		// the customer's pool garments (pool item 1) in circulation (status UI "20"), issued in the days
		// (none: any), when the customer has a pool dispenser in the code range
		ArrayList<Object> values = new ArrayList<Object>(java.util.Arrays.asList(customerID, customerID, minGDCode, maxGDCode));
		String sql = "select UI.UNIQUEITEM_ID from UNIQUEITEM UI, STATUS S where UI.RELATEDCUSTOMER_ID = ? and UI.POOLITEM = 1 and S.STATUS_ID = UI.STATUS_ID"
				+ " and S.STATUSTYPE = 'UI' and S.CODE = '20' and exists (select 1 from GARMENTDISPENSER GD where GD.CUSTOMER_ID = ? and GD.USEDFORPOOL = 'Y'"
				+ " and GD.CODE between ? and ?)" + issuedIn(fromIssueDate, toIssueDate, values);
		return SqlHelper.longs(sql + " order by UI.PRIMARYID", values.toArray());
	}

	@Override
	public long[] getWearerActualBudget(long wearerEmploymentID, Date currentDate, Date currentDate2) throws ServerArchipelException {
		// the budget transactions carry running totals: the last one up to the (end) date holds them;
		// [0] its ID (none: -1), [1] the actual budget, [2] the reserved amount
		long[] budget = { -1, 0, 0, 0 };
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare("select WEARERBUDGETTRANSACTION_ID, NVL(ACTUALBUDGET, 0), NVL(ACTUALRESERVED, 0) from WEARERBUDGETTRANSACTION"
					+ " where WEAREREMPLOYMENT_ID = ? and trunc(TRANSACTIONDATE) <= ? order by TRANSACTIONDATE desc, WEARERBUDGETTRANSACTION_ID desc",
					wearerEmploymentID, currentDate2);
			rs = stmt.executeQuery();
			if (rs.next()) {
				budget[0] = rs.getLong(1);
				budget[1] = rs.getLong(2);
				budget[2] = rs.getLong(3);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return budget;
	}

	@Override
	public boolean isAllInvetoryLinesWithPersonalizedGarments(long customerNumber, long wearerNumber) throws ServerArchipelException {
		// the wearer (by customer and wearer number) has active inventory lines and all are of personal garments
		Object[] r = SqlHelper.row("select count(*), sum(case when WI.PERSONALIZEDGARMENT = 'Y' then 1 else 0 end) from WEARERINVENTORY WI, WEAREREMPLOYMENT WE,"
				+ " WEARER W, CUSTOMER C where C.CUSTOMERNUMBER = ? and W.CUSTOMER_ID = C.CUSTOMER_ID and W.WEARERNUMBER = ? and WE.WEARER_ID = W.WEARER_ID"
				+ " and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?)", customerNumber, wearerNumber,
				new Date(System.currentTimeMillis()));
		return r != null && ((Number) r[0]).longValue() > 0 && ((Number) r[0]).longValue() == ((Number) r[1]).longValue();
	}

	@Override
	public WearerEmployment loadWEBudgetInfo(long wempID) throws ServerArchipelException {
		// the budget and the reserved amount that the employment's last budget transaction up to today carries
		Date today = new Date(System.currentTimeMillis());
		long[] budget = getWearerActualBudget(wempID, today, today);
		WearerEmployment we = new WearerEmployment(wempID);
		we.setActualBudget(budget[1]);
		we.setReservedBudget(budget[2]);
		return we;
	}

	@Override
	public void storeGarmentBudgetTransaction(WearerEmployment we) throws ServerArchipelException {
		// the wearer is active again: the employment starts with its function's initial budget (origin
		// 1), unless the function keeps the budget and the employment has one already
		Date today = new Date(System.currentTimeMillis());
		long[] actual = getWearerActualBudget(we.getID(), today, today);
		Object[] f = SqlHelper.row("select NVL(WF.INITIALWEARERBUDGET, 0), NVL(WF.KEEPWEARERBUDGET, 'N') from WEAREREMPLOYMENT WE, WEARERFUNCTION WF"
				+ " where WE.WEAREREMPLOYMENT_ID = ? and WF.WEARERFUNCTION_ID = WE.WEARERFUNCTION_ID", we.getID());
		if (f == null || "Y".equals(f[1]) && actual[0] != -1) {
			return;
		}
		int initial = ((Number) f[0]).intValue();
		WearerBudgetTransaction wbt = new WearerBudgetTransaction();
		wbt.setWearerEmployment(we);
		wbt.setTransactionDate(today);
		wbt.setActualBudget(initial);
		wbt.setBudgetAdjustment(initial - (int) actual[1]);
		wbt.setActualReserved((int) actual[2]);
		wbt.setOrigin((byte) 1);
		if (wbt.getBudgetAdjustment() != 0) {
			Main.getBean(IPDWearerBudgetTransaction.class).create(wbt);
		}
	}

	@Override
	public void storeGarmentBudgetTransactionForQuitWearer(WearerEmployment we, long webUserID) throws ServerArchipelException {
		// the wearer quits: what is left of the budget and what is reserved go to 0 (origin 4), booked by
		// the web user when one makes the change
		Date today = new Date(System.currentTimeMillis());
		long[] actual = getWearerActualBudget(we.getID(), today, today);
		if (actual[1] == 0 && actual[2] == 0) {
			return;
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "WEARERBUDGETTRANSACTION");
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return;
		}
		SqlHelper.execute("insert into WEARERBUDGETTRANSACTION (WEARERBUDGETTRANSACTION_ID, WEAREREMPLOYMENT_ID, TRANSACTIONDATE, ACTUALBUDGET, BUDGETADJUSTMENT,"
				+ " ACTUALRESERVED, RESERVEDADJUSTMENT, ORIGIN, WORKORDERNUMBER, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, 0, ?, 0, ?, 4, -1, ?, ?)", id, we.getID(), now,
				-actual[1], -actual[2], webUserID > 0 ? webUserID : getSysUserID(), now);
	}

	@Override
	public boolean updateWearerEmploymentForLctTransaction(long customerID, long wearerID, long productID, Date deliveryDate, String transactionNumber) throws ServerArchipelException {
		// the bag wearer's (first) employment gets the product again from the delivery date: its line
		// for the product is active again, or a line is added; false when neither the employment nor a
		// product list line for the product is found
		long weID = queryLong(0, "select min(WEAREREMPLOYMENT_ID) from WEAREREMPLOYMENT where WEARER_ID = ?", wearerID);
		if (weID <= 0) {
			return false;
		}
		if (SqlHelper.execute("update WEARERINVENTORY set DATEACTIVE = ?, DATEINACTIVE = null, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where WEAREREMPLOYMENT_ID = ? and PRODUCT_ID = ?", deliveryDate, transactionNumber, getSysUserID(), new Timestamp(System.currentTimeMillis()), weID,
				productID) > 0) {
			return true;
		}
		return addLctInventory(weID, customerID, productID, deliveryDate, transactionNumber);
	}

	/**
	 * An inventory line of one piece of the product for the bag wearer's employment from the delivery
	 * date, with the size and finishing method of the customer's product list; the transaction number
	 * is its remark. @return false when the product list has no line for the product
	 */
	private boolean addLctInventory(long weID, long customerID, long productID, Date deliveryDate, String transactionNumber) throws ServerArchipelException {
		Object[] plpc = SqlHelper.row("select SIZEDEFINITION_ID, FINISHINGMETHOD_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ?"
				+ " order by PRODUCTLISTPERCUSTOMER_ID", customerID, productID);
		if (plpc == null) {
			return false;
		}
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "WEARERINVENTORY");
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		}
		SqlHelper.execute("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE,"
				+ " MAXINVENTORY, CIRCINVENTORY, REMARK, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, 1, 1, ?, ?, ?)", id, weID, productID, plpc[0], plpc[1],
				deliveryDate, transactionNumber, getSysUserID(), new Timestamp(System.currentTimeMillis()));
		return true;
	}

	/** whether a unique or non-unique item of the employment's inventory lines has been charged for loss */
	@Override
	public boolean existChargedLossItemsForWearerEmployment(long wearerEmploymentID) throws ServerArchipelException {
		return queryLong(0, "select count(*) from UNIQUEITEMNONPOOL where WEAREREMPLOYMENT_ID = ? and CHARGEDFORLOSS = 'Y'", wearerEmploymentID) > 0
				|| queryLong(0, "select count(*) from NONUNIQUEITEM NUI, WEARERINVENTORY WI where WI.WEAREREMPLOYMENT_ID = ?"
						+ " and NUI.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID and NUI.CHARGEDFORLOSS = 'Y'", wearerEmploymentID) > 0;
	}

	/**
	 * The "only rent or sales items" setting that the departments of the employments' distribution
	 * points share; -1 when they differ or there is none.
	 */
	@Override
	public int getOnlyRentOrSalesItemForDepartment(ArrayList wearerEmploymentIDs) throws ServerArchipelException {
		Integer shared = null;
		for (Object id : wearerEmploymentIDs) {
			long value = queryLong(0, "select NVL(D.ONLYRENTORSALESITEMS, '0') from WEAREREMPLOYMENT WE, DISTRIBUTIONPOINT DP, DEPARTMENT D"
					+ " where WE.WEAREREMPLOYMENT_ID = ? and DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID",
					((Number) id).longValue());
			if (shared != null && shared.intValue() != value) {
				return -1;
			}
			shared = Integer.valueOf((int) value);
		}
		return shared == null ? -1 : shared.intValue();
	}
}
