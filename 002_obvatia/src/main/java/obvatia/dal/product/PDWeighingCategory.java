/*
 * Reads and writes weighing categories in WEIGHINGCATEGORY over JDBC. The constructor fills the
 * inherited SQL texts, and create, store and loadInfo bind or read the statements built from them.
 * FIELDS, the placeholders that bindValues fills and the reads of readDataIntoObject must keep one
 * column order. Each create and store also writes the code into a WEIGHINGCATEGORY_LINK row and
 * saves the per-language descriptions through pdDescr, which initialize binds to
 * WEIGHINGCATEGORY_DESC. Special charges in WEIGHINGCATEGORYCHARGE are read in loadDetails and
 * written in the after-create and after-store hooks through pdSpecialCharge.
 */
package obvatia.dal.product;

import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.product.Activity;
import obvatia.bl.product.MISProduct;
import obvatia.bl.product.RegistrationUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the weighing categories (WEIGHINGCATEGORY), with their descriptions per language in
 * WEIGHINGCATEGORY_DESC.
 */
@Repository
public class PDWeighingCategory extends PersistenceDelegate<WeighingCategory> implements IPDWeighingCategory {

	/**
	 * Column order of every insert and select here: the ID, then the 15 value columns in
	 * bindValues order, then SYSTEMUSER_ID and TIMESTAMP, 18 in all. A new column must go into
	 * this list, bindValues, readDataIntoObject, the STORE text and getParams(18) together.
	 */
	private static final String FIELDS = "WEIGHINGCATEGORY_ID,CODE,ACTIVE,ACTIVITY_ID,EANNUMBER,EXTRAINPUT,INTERNALCALCPERCENTAGE,LEGACYWEIGHINGCATEGORYCODE,MISPRODUCT_ID,PROCESSBU_ID,REGISTRATIONUNIT_ID,RESIDENTIALLAUNDRY,REWASH,TAXGROUP_ID,TURNOVERGROUP_ID,WEIGHTINGUSE,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Pairs of property name and column, without the ID, user and timestamp columns; both lookup
	 * methods scan it in order, so "misProduct" resolves to MISPRODUCT_ID.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "code", "CODE" }, { "active", "ACTIVE" }, { "activity", "ACTIVITY_ID" }, { "EANNumber", "EANNUMBER" }, { "extraInput", "EXTRAINPUT" }, { "internalCalcPercentage", "INTERNALCALCPERCENTAGE" }, { "legacyWeighingCategoryCode", "LEGACYWEIGHINGCATEGORYCODE" }, { "misProduct", "MISPRODUCT_ID" }, { "processBU_ID", "PROCESSBU_ID" }, { "registrationUnit", "REGISTRATIONUNIT_ID" }, { "residentialLaundry", "RESIDENTIALLAUNDRY" }, { "rewash", "REWASH" }, { "taxGroup", "TAXGROUP_ID" }, { "turnoverGroup", "TURNOVERGROUP_ID" }, { "weightingUse", "WEIGHTINGUSE" } };

	/**
	 * Once initialize has run, create and store write o.getAllDescriptions() through it, and
	 * loadInfo and select read the descriptions back by ID.
	 */
	private final DescriptionObjectPDHelper pdDescr;
	/**
	 * In this class only loadDetails and the two after-save hooks use it, with the
	 * WEIGHINGCATEGORYCHARGE SQL below.
	 */
	private IPDSpecialCharge pdSpecialCharge;

	/** the special charges of a weighing category, loaded, added and removed through pdSpecialCharge */
	private static final String LOAD_WEIGHINGCATEGORYCHARGE = "select WEIGHINGCATEGORY_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP from WEIGHINGCATEGORYCHARGE where WEIGHINGCATEGORY_ID = ?";
	/**
	 * Passed together with REMOVE_WEIGHINGCATEGORYCHARGE to updateRelatedChildren in
	 * actionsAfterCreatePO, which actionsAfterStorePO reuses.
	 */
	private static final String ADD_WEIGHINGCATEGORYCHARGE = "insert into WEIGHINGCATEGORYCHARGE (WEIGHINGCATEGORY_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)";
	/**
	 * Needs both IDs, so it deletes one pairing and leaves the category's other charges in place.
	 */
	private static final String REMOVE_WEIGHINGCATEGORYCHARGE = "delete from WEIGHINGCATEGORYCHARGE where WEIGHINGCATEGORY_ID = ? and SPECIALCHARGE_ID = ?";

	@Autowired
	public PDWeighingCategory(DescriptionObjectPDHelper pdDescriptionObject) {
		// 18 placeholders, one per column of FIELDS: create binds the ID at 1 and bindValues fills
		// 2 to 18. STORE has 17 set placeholders plus the ID last, at 18.
		CREATE = "insert into WEIGHINGCATEGORY (" + FIELDS + ") values (" + getParams(18) + ")";
		STORE = "update WEIGHINGCATEGORY set CODE = ?, ACTIVE = ?, ACTIVITY_ID = ?, EANNUMBER = ?, EXTRAINPUT = ?, INTERNALCALCPERCENTAGE = ?, LEGACYWEIGHINGCATEGORYCODE = ?, MISPRODUCT_ID = ?, PROCESSBU_ID = ?, REGISTRATIONUNIT_ID = ?, RESIDENTIALLAUNDRY = ?, REWASH = ?, TAXGROUP_ID = ?, TURNOVERGROUP_ID = ?, WEIGHTINGUSE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WEIGHINGCATEGORY_ID = ?";
		REMOVE = "delete from WEIGHINGCATEGORY where WEIGHINGCATEGORY_ID = ?";
		this.pdDescr = pdDescriptionObject;
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from WEIGHINGCATEGORY where WEIGHINGCATEGORY_ID = ?";
		// Locks the category row with for update until the transaction ends, and returns the user
		// and timestamp of its last write.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WEIGHINGCATEGORY where WEIGHINGCATEGORY_ID = ? for update";
	}

	/**
	 * Runs after construction and injection, so the helper knows its description table before it
	 * is used.
	 */
	@PostConstruct
	public void initialize() {
		pdDescr.initialize("WEIGHINGCATEGORY_DESC");
	}

	/**
	 * Inserts the main row, then the link row, then the descriptions, all under one new ID; stmt
	 * is expected to be prepared from CREATE.
	 */
	@Override
	public long create(PreparedStatement stmt, WeighingCategory o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "WEIGHINGCATEGORY");
		// Set on o before anything else uses it, so the link row, the descriptions and later calls
		// on o see the new ID.
		o.setID(id);
		int idx = 1;
		stmt.setLong(idx++, id);
		// Fills positions 2 to 18; the returned index, 19, is not needed.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// the link row (WEIGHINGCATEGORY_LINK, under the category's ID) keeps its code, as the rows that name it read it
		SqlHelper.execute("insert into WEIGHINGCATEGORY_LINK (WEIGHINGCATEGORY_LINK_ID, CODE) values (?, ?)", id, o.getCode());
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	/**
	 * loadInfo does not read the charges, so they come only from here; the class name string is
	 * passed along as the child type.
	 */
	@Override
	public void loadDetails(WeighingCategory o) throws ServerArchipelException {
		o.setSpecialCharges(pdSpecialCharge.loadRelatedChildren(LOAD_WEIGHINGCATEGORYCHARGE, o.getID(), "obvatia.bl.billing.SpecialCharge"));
	}

	/**
	 * Hands the current charges of o to updateRelatedChildren with the insert and delete SQL, so o
	 * must already hold its ID.
	 */
	@Override
	protected void actionsAfterCreatePO(WeighingCategory o) throws ServerArchipelException {
		pdSpecialCharge.updateRelatedChildren(ADD_WEIGHINGCATEGORYCHARGE, REMOVE_WEIGHINGCATEGORYCHARGE, o.getID(), o.getSpecialCharges());
	}

	@Override
	protected void actionsAfterStorePO(WeighingCategory o) throws ServerArchipelException {
		actionsAfterCreatePO(o);
	}

	/**
	 * Updates the main row, then the link row code and the descriptions; stmt is expected to be
	 * prepared from STORE.
	 */
	@Override
	public void store(PreparedStatement stmt, WeighingCategory o, long sysUserID) throws Exception {
		// bindValues fills positions 1 to 17 and returns 18, the WHERE placeholder for the ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No row updated means no category with this ID. The error carries NO_DATA_FOUND as its
		// vendor code and is thrown before the link row and descriptions are touched.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// Keeps the code copy in WEIGHINGCATEGORY_LINK equal to the code just written.
		SqlHelper.execute("update WEIGHINGCATEGORY_LINK set CODE = ? where WEIGHINGCATEGORY_LINK_ID = ?", o.getCode(), o.getID());
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, WeighingCategory o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		// Flags are written as "Y" or "N", and readDataIntoObject reads only "Y" back as true.
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		// An absent reference is stored as SQL NULL, and readDataIntoObject maps it back to null
		// with wasNull; the misProduct, registration unit, tax group and turnover group follow the
		// same pattern.
		if (o.getActivity() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getActivity().getID());
		}
		// The EAN number and getProcessBU_ID() are bound as plain longs, so they are never written
		// as NULL.
		stmt.setLong(idx++, o.getEANNumber());
		stmt.setString(idx++, o.isExtraInput() ? "Y" : "N");
		stmt.setDouble(idx++, o.getInternalCalcPercentage());
		stmt.setString(idx++, o.getLegacyWeighingCategoryCode());
		if (o.getMisProduct() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getMisProduct().getID());
		}
		stmt.setLong(idx++, o.getProcessBU_ID());
		if (o.getRegistrationUnit() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getRegistrationUnit().getID());
		}
		stmt.setString(idx++, o.isResidentialLaundry() ? "Y" : "N");
		stmt.setString(idx++, o.isRewash() ? "Y" : "N");
		if (o.getTaxGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getTaxGroup().getID());
		}
		if (o.getTurnoverGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getTurnoverGroup().getID());
		}
		stmt.setByte(idx++, o.getWeightingUse());
		stmt.setLong(idx++, sysUserID);
		// Each create or store stamps the row with the server clock at bind time, not with a value
		// from o.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// Always 17 past the start: from 1 it returns 18, from 2 it returns 19.
		return idx;
	}

	/**
	 * Fills o from the one row of the LOAD statement and then loads its descriptions. Only the
	 * result set is closed here; the statement stays with the caller.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, WeighingCategory o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, WeighingCategory o, int idx) throws SQLException {
		// Reads strictly in FIELDS order from idx on, so a select with other columns in front must
		// pass the position of WEIGHINGCATEGORY_ID.
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setActive("Y".equals(rs.getString(idx++)));
		// getLong returns 0 for NULL, so wasNull, called before the next read, tells an absent
		// activity from ID 0. The referenced object is built from the ID alone.
		long activityID = rs.getLong(idx++);
		o.setActivity(rs.wasNull() ? null : new Activity(activityID));
		// A NULL EANNUMBER reads as 0, as does a NULL PROCESSBU_ID below.
		o.setEANNumber(rs.getLong(idx++));
		o.setExtraInput("Y".equals(rs.getString(idx++)));
		o.setInternalCalcPercentage(rs.getDouble(idx++));
		o.setLegacyWeighingCategoryCode(rs.getString(idx++));
		long misProductID = rs.getLong(idx++);
		o.setMisProduct(rs.wasNull() ? null : new MISProduct(misProductID));
		o.setProcessBU_ID(rs.getLong(idx++));
		long registrationUnitID = rs.getLong(idx++);
		o.setRegistrationUnit(rs.wasNull() ? null : new RegistrationUnit(registrationUnitID));
		o.setResidentialLaundry("Y".equals(rs.getString(idx++)));
		o.setRewash("Y".equals(rs.getString(idx++)));
		long taxGroupID = rs.getLong(idx++);
		o.setTaxGroup(rs.wasNull() ? null : new TaxGroup(taxGroupID));
		long turnoverGroupID = rs.getLong(idx++);
		o.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
		o.setWeightingUse(rs.getByte(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// From idx 1 this returns 19, the index after the 18 columns.
		return idx;
	}

	/**
	 * loadAll changes nothing; the same 18 columns are read.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, WeighingCategory o, int idx, boolean loadAll) throws SQLException {
		return readDataIntoObject(rs, o, idx);
	}

	/**
	 * When sc yields no WHERE text, every row is selected; rows come back ordered by CODE.
	 */
	@Override
	public ArrayList<WeighingCategory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		return select("select " + FIELDS + " from WEIGHINGCATEGORY" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by CODE", sc);
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		// Names not in PROPERTY_COLUMNS are used as column names unchanged, so
		// "WEIGHINGCATEGORY_ID" passes through as is.
		return property;
	}

	/** the qualified column of a property, for the queries of other delegates that join WEIGHINGCATEGORY */
	public static String getDBColumnByPropertyName(String property) {
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return "WEIGHINGCATEGORY." + pc[1];
			}
		}
		// This resolves to a sub-select of the description in the current session's language, so
		// it needs a current session.
		if ("description".equals(property)) {
			return getCFsDescriptionSubSelect("WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID", "WEIGHINGCATEGORY",
					String.valueOf(AppServer.getCurrentSession().getCurrentLanguage().getID()));
		}
		throw new IllegalArgumentException("Wrong column property " + property);
	}

	/**
	 * arg is one of three things: the SelectionCriteria whose WHERE the sql carries, a Long ID
	 * bound at position 1, or null when nothing is bound.
	 */
	private ArrayList<WeighingCategory> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WeighingCategory> al = new ArrayList<WeighingCategory>();
		try {
			stmt = con.prepareStatement(sql);
			if (arg instanceof SelectionCriteria) {
				// Binds only when the criteria produce a WHERE, so the bound values match the
				// placeholders that getCollection put in.
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// readDataIntoObject sets this ID from column 1 again.
				WeighingCategory o = new WeighingCategory(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				// Loads descriptions once per row, so n rows cost n further lookups.
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				al.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The number of customers with an active assignment of the weighing category whose own tax
	 * group differs from the new tax group
	 */
	@Override
	public long getNoOfCustGDefTaxChangedForWeighingCategory(long weighingCategoryID, long newTaxGroupID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Counts each customer once, leaves out rows with no tax group, and counts an
			// assignment when DATEINACTIVE is empty or today or later. Rows (customer 1, group 6),
			// (customer 1, group 7) and (customer 2, none) with new group 5 give 1.
			stmt = Transaction.getConnection().prepareStatement("select count(distinct CUSTOMER_ID) from WEIGHINGCATEGPERCUSTOMER "
					+ "where WEIGHINGCATEGORY_ID = ? and TAXGROUP_ID is not null and TAXGROUP_ID <> ? "
					+ "and (DATEINACTIVE is null or DATEINACTIVE >= trunc(SYSDATE))");
			stmt.setLong(1, weighingCategoryID);
			stmt.setLong(2, newTaxGroupID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// If the handler returns instead of throwing, the caller gets 0, the same as for no
			// affected customers.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
