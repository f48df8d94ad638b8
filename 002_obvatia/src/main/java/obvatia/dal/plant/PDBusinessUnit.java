/*
 * Maps BUSINESSUNIT rows to BusinessUnit objects and answers lookups around a unit: its plant,
 * country, deposit locations, prewash days and SFTP password, and the ORDELIVERBUSINESSUNIT links
 * between an OR unit and the units it delivers to. create and store share createOrStore, which
 * binds columns in TABLE_FIELDS order, and full reads go through readDataIntoObject, mostly via
 * readBusinessUnits. Single values come from selectLong. The first-unit lookups use
 * firstBusinessUnit, which takes the lowest code and loads that unit with its plant. After
 * ExceptionHandlerServer.handle, methods return null, -1, false, "" or the rows read so far.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.BankInstitution;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.ors.ORDeliverBusinessUnit;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.bl.plant.Division;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the business units (table BUSINESSUNIT) and of the links between an OR business
 * unit and the business units it delivers to (table ORDELIVERBUSINESSUNIT).
 */
@Repository
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> implements IPDBusinessUnit {

	public PDBusinessUnit() {
		TABLENAME = "BUSINESSUNIT";
		// These 31 columns are in the order readDataIntoObject reads them and createOrStore binds
		// them, and CREATE has 31 placeholders to match, so a new column goes into every one of
		// these places.
		TABLE_FIELDS = "BUSINESSUNIT_ID,CODE,DESCRIPTION,PLANT_ID,DIVISION_ID,DEFAULTBANKINSTITUTION_ID,LABELLAYOUTACTIVESTOCK_ID,ORPRODUCTIONLABELLAYOUT_ID"
				+ ",INVOICEPDFTEMPLATE,DEPOSITLOCATIONSTERILE,DEPOSITLOCATIONNONSTERILE,MERCHANTID,PACKNOTENUMBERPREFIX"
				+ ",PACKNOTENUMBERLENGTH,WORKORDERNUMBERPREFIX,PURCHASEORDERNUMBERPREFIX,PURCHASEORDERNUMBERLENGTH,PICKLISTNUMBERPREFIX,PICKLISTNUMBERLENGTH"
				+ ",SOILTICKETNUMBERLENGTH,STATUSBARCOLOR,ORSERVICINGBU,CREATECONTACTCOG,RECIPIENTEMAILADDRESSNOERRORS"
				+ ",SFTPUSERNAME,SFTPPASSWORD,SFTPPRIMARYADDRESS,SFTPSECUNDARYADDRESS,CURRENTBATCHNO,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from BUSINESSUNIT where BUSINESSUNIT_ID = ? ";
		CREATE = "insert into BUSINESSUNIT (" + TABLE_FIELDS + ") values (" + getParams(31) + ")";
		// The 30 value columns come first and BUSINESSUNIT_ID last, so the update also takes 31
		// parameters.
		STORE = "update BUSINESSUNIT set CODE = ?, DESCRIPTION = ?, PLANT_ID = ?, DIVISION_ID = ?, DEFAULTBANKINSTITUTION_ID = ?"
				+ ", LABELLAYOUTACTIVESTOCK_ID = ?, ORPRODUCTIONLABELLAYOUT_ID = ?, INVOICEPDFTEMPLATE = ?, DEPOSITLOCATIONSTERILE = ?, DEPOSITLOCATIONNONSTERILE = ?"
				+ ", MERCHANTID = ?, PACKNOTENUMBERPREFIX = ?, PACKNOTENUMBERLENGTH = ?, WORKORDERNUMBERPREFIX = ?"
				+ ", PURCHASEORDERNUMBERPREFIX = ?, PURCHASEORDERNUMBERLENGTH = ?, PICKLISTNUMBERPREFIX = ?, PICKLISTNUMBERLENGTH = ?, SOILTICKETNUMBERLENGTH = ?, STATUSBARCOLOR = ?, ORSERVICINGBU = ?"
				+ ", CREATECONTACTCOG = ?, RECIPIENTEMAILADDRESSNOERRORS = ?, SFTPUSERNAME = ?, SFTPPASSWORD = ?"
				+ ", SFTPPRIMARYADDRESS = ?, SFTPSECUNDARYADDRESS = ?, CURRENTBATCHNO = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where BUSINESSUNIT_ID = ? ";
		REMOVE = "delete from BUSINESSUNIT where BUSINESSUNIT_ID = ? ";
		// Selects, under a row lock, the user and timestamp that createOrStore writes.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from BUSINESSUNIT where BUSINESSUNIT_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, BusinessUnit bu, int idx) throws SQLException {
		bu.setID(rs.getLong(idx++));
		bu.setCode(rs.getString(idx++));
		bu.setDescription(rs.getString(idx++));
		// Each foreign key is read as a long and turned into an ID-only object, or null when
		// wasNull reports a NULL column; getLong alone would give 0.
		long id = rs.getLong(idx++);
		bu.setPlant(rs.wasNull() ? null : new Plant(id));
		id = rs.getLong(idx++);
		bu.setDivision(rs.wasNull() ? null : new Division(id));
		id = rs.getLong(idx++);
		bu.setDefaultBankInstitution(rs.wasNull() ? null : new BankInstitution(id));
		id = rs.getLong(idx++);
		bu.setLabelLayoutActiveStock(rs.wasNull() ? null : new LabelLayout(id));
		id = rs.getLong(idx++);
		bu.setOrProductionLabelLayout(rs.wasNull() ? null : new LabelLayout(id));
		bu.setInvoicePdfTemplate(rs.getString(idx++));
		bu.setDepositLocationSterile(rs.getString(idx++));
		bu.setDepositLocationNonSterile(rs.getString(idx++));
		// MERCHANTID and the length columns read as 0 when they are NULL, and createOrStore writes
		// them back as 0, not as NULL.
		bu.setMerchantId(rs.getLong(idx++));
		bu.setPackNoteNumberPrefix(rs.getString(idx++));
		bu.setPackNoteNumberLength(rs.getInt(idx++));
		bu.setWorkOrderNumberPrefix(rs.getString(idx++));
		bu.setPurchaseOrderNumberPrefix(rs.getString(idx++));
		bu.setPurchaseOrderNumberLength(rs.getInt(idx++));
		bu.setPickListNumberPrefix(rs.getString(idx++));
		bu.setPickListNumberLength(rs.getInt(idx++));
		bu.setSoilTicketNumberLength(rs.getInt(idx++));
		bu.setStatusBarColor(rs.getString(idx++));
		// Only Y marks an OR servicing unit; N, NULL and any other value give false.
		bu.setOrServicingBU("Y".equals(rs.getString(idx++)));
		bu.setCreateContactCOG(rs.getInt(idx++));
		bu.setRecipientEmailAddressNoErros(rs.getString(idx++));
		bu.setSftpUsername(rs.getString(idx++));
		bu.setSftpPassword(rs.getString(idx++));
		bu.setSftpPrimaryAddress(rs.getString(idx++));
		bu.setSftpSecundaryAddress(rs.getString(idx++));
		bu.setCurrentBatchNo(rs.getString(idx++));
		bu.setSystemUserID(rs.getLong(idx++));
		bu.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BusinessUnit bu) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, bu.getID());
			rs = stmt.executeQuery();
			// An unknown ID is reported as NO_DATA_FOUND.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, bu, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** loads the OR business units delivered to and the activities as details */
	@Override
	public void loadDetails(BusinessUnit bu) throws ServerArchipelException {
		// Runs two more queries: one for the delivery links in which this unit is the OR unit, and
		// one for its BusinessUnitActivities through genericLoadAll.
		bu.setAllOrDeliverToBU(getAllORDeliverToBU(bu.getID()));
		bu.setAllActivities(genericLoadAll(bu.getID(), BusinessUnitActivities.class));
	}

	@Override
	public ArrayList<BusinessUnit> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// the names of the combos: "combo" marks a combo's list, ORServicingBU asks for the OR servicing units (JSterilizer),
		// activity_id for the units that process the activity (JCustomerActivities)
		SelectionCriteria.ConditionObject activity = null;
		boolean orServicing = false;
		// The three pseudo conditions are removed before getSQLWhere, because
		// getDBColumnByProperty has no column for them and throws on unknown names; the combo
		// condition is discarded unread.
		if (sc != null) {
			sc.getAndRemoveCondition("combo");
			// Only the presence of ORServicingBU matters; its value is never read.
			orServicing = sc.getAndRemoveCondition("ORServicingBU") != null;
			activity = sc.getAndRemoveCondition("activity_id");
		}
		String sqlWhere = getSQLWhere(sc);
		// "where 0 = 0" lets every optional clause start with "and". The activity test is an
		// exists subquery, so a unit with several matching activity rows still appears only once.
		String sqlStatement = "select " + TABLE_FIELDS + " from BUSINESSUNIT where 0 = 0" + (orServicing ? " and ORSERVICINGBU = 'Y'" : "")
				+ (activity != null ? " and exists (select 1 from BUSINESSUNITACTIVITIES BUA where BUA.BUSINESSUNIT_ID = BUSINESSUNIT.BUSINESSUNIT_ID"
						+ " and BUA.ACTIVITY_ID = ?)" : "")
				+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by BUSINESSUNIT.CODE";
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// The activity placeholder comes first in the SQL text, so it is bound at 1 and the
			// criteria start at 2; for example, activity_id 5 together with a code condition binds
			// 5 at 1 and the code at 2.
			if (activity != null)
				stmt.setObject(1, activity.value);
			if (sqlWhere != null)
				doBindVariables(activity != null ? 2 : 1, stmt, sc);
			return readBusinessUnits(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// An error here yields null, while the link and location lookups below yield an empty
			// list.
			return null;
		} finally {
			// Only the statement is closed here, because readBusinessUnits closes its own result
			// set.
			DbUtils.close(stmt);
		}
	}

	/** @return the business units of the rows of the statement, read with readDataIntoObject */
	private ArrayList<BusinessUnit> readBusinessUnits(PreparedStatement stmt) throws SQLException {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<BusinessUnit> result = new ArrayList<BusinessUnit>();
			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				readDataIntoObject(rs, bu, 1);
				result.add(bu);
			}
			return result;
		} finally {
			DbUtils.close(rs);
		}
	}

	/** @return the business units that the statement, with one ID bound, selects */
	private ArrayList<BusinessUnit> getBusinessUnits(String sqlStatement, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			return readBusinessUnits(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Binds and executes for both create and store. For create, the new ID goes to parameter 1 and
	 * the values to 2 through 31. For store, the values go to 1 through 30 and the ID to 31 for
	 * the where clause.
	 */
	private long createOrStore(PreparedStatement stmt, BusinessUnit bu, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = bu.getID();
		if (createOperation) {
			// The ID is set on the object before the insert runs, so it stays set if the insert
			// fails.
			id = getTableNextID(Transaction.getConnection(), "BUSINESSUNIT");
			bu.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, bu.getCode());
		stmt.setString(index++, bu.getDescription());
		// setID writes NULL for any reference that is not set.
		setID(stmt, index++, bu.getPlant());
		setID(stmt, index++, bu.getDivision());
		setID(stmt, index++, bu.getDefaultBankInstitution());
		setID(stmt, index++, bu.getLabelLayoutActiveStock());
		setID(stmt, index++, bu.getOrProductionLabelLayout());
		stmt.setString(index++, bu.getInvoicePdfTemplate());
		stmt.setString(index++, bu.getDepositLocationSterile());
		stmt.setString(index++, bu.getDepositLocationNonSterile());
		stmt.setLong(index++, bu.getMerchantId());
		stmt.setString(index++, bu.getPackNoteNumberPrefix());
		stmt.setInt(index++, bu.getPackNoteNumberLength());
		stmt.setString(index++, bu.getWorkOrderNumberPrefix());
		stmt.setString(index++, bu.getPurchaseOrderNumberPrefix());
		stmt.setInt(index++, bu.getPurchaseOrderNumberLength());
		stmt.setString(index++, bu.getPickListNumberPrefix());
		stmt.setInt(index++, bu.getPickListNumberLength());
		stmt.setInt(index++, bu.getSoilTicketNumberLength());
		stmt.setString(index++, bu.getStatusBarColor());
		stmt.setString(index++, bu.isOrServicingBU() ? "Y" : "N");
		stmt.setInt(index++, bu.getCreateContactCOG());
		stmt.setString(index++, bu.getRecipientEmailAddressNoErros());
		stmt.setString(index++, bu.getSftpUsername());
		stmt.setString(index++, bu.getSftpPassword());
		stmt.setString(index++, bu.getSftpPrimaryAddress());
		stmt.setString(index++, bu.getSftpSecundaryAddress());
		stmt.setString(index++, bu.getCurrentBatchNo());
		stmt.setLong(index++, sysUserID);
		// The same timestamp is bound and then stored on the object, so the object matches what
		// LOCK_AND_GET_UPD_INFO would read back from the row.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, bu.getID());
		int rows = stmt.executeUpdate();
		// For an update, zero rows means the unit is gone; an insert is not checked this way.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// Reached only when executeUpdate did not throw, so a failed write leaves the object's
		// user and timestamp unchanged.
		bu.setSystemUserID(sysUserID);
		bu.setTimestamp(timestamp);
		return id;
	}

	/**
	 * Writes NULL for a missing reference, otherwise the reference's ID.
	 */
	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po == null)
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, po.getID());
	}

	@Override
	public long create(PreparedStatement stmt, BusinessUnit bu, long sysUserID) throws Exception {
		return createOrStore(stmt, bu, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, BusinessUnit bu, long sysUserID) throws Exception {
		createOrStore(stmt, bu, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// The returned columns are qualified with the table name BUSINESSUNIT, so they only fit
		// queries that use the table without an alias, as getCollection does. Only the ID check
		// ignores case; every other name must match exactly, and an unknown name throws
		// IllegalArgumentException.
		if (property.equals("ID") || property.equalsIgnoreCase("businessunit_id"))
			return "BUSINESSUNIT.BUSINESSUNIT_ID";
		if (property.equals("code"))
			return "BUSINESSUNIT.CODE";
		if (property.equals("description"))
			return "BUSINESSUNIT.DESCRIPTION";
		if (property.equals("plant") || property.equals("plantID"))
			return "BUSINESSUNIT.PLANT_ID";
		if (property.equals("division"))
			return "BUSINESSUNIT.DIVISION_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/** sets the new SFTP password when the old one matches; @return true if it was changed */
	@Override
	public boolean changePasswordForSFTPAccount(long businessUnitID, String password, String oldPassword, Timestamp currentTimestamp)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// NVL maps NULL on either side to a single space, so a unit with no password accepts a
			// null old password. A wrong old password or an unknown ID updates no row and yields
			// false.
			stmt = Transaction.getConnection().prepareStatement("update BUSINESSUNIT set SFTPPASSWORD = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ "where BUSINESSUNIT_ID = ? and NVL(SFTPPASSWORD, ' ') = NVL(?, ' ')");
			stmt.setString(1, password);
			// The user comes from the session, while the timestamp is the caller's value rather
			// than the current time.
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, currentTimestamp);
			stmt.setLong(4, businessUnitID);
			stmt.setString(5, oldPassword);
			return stmt.executeUpdate() > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * creates the sequence seqName_suffix (a sequence name takes no bind parameter, so the name is
	 * only taken when it is a plain identifier)
	 */
	@Override
	public void createSequence(String seqName, String suffix, long startWith, long maxValue) throws ServerArchipelException {
		// The name is built before the check, so both parts count: seqName PACK with suffix 12
		// gives PACK_12, which passes, while a hyphen or a space anywhere is rejected.
		String name = seqName + "_" + suffix;
		if (!name.matches("[A-Za-z][A-Za-z0-9_]*"))
			throw new IllegalArgumentException("Wrong sequence name : " + name);
		Statement stmt = null;
		try {
			stmt = Transaction.getConnection().createStatement();
			// startWith and maxValue are longs, so besides the checked name only digits and a
			// minus sign reach the SQL text.
			stmt.execute("create sequence " + name + " start with " + startWith + " maxvalue " + maxValue);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** @return the business units the OR business unit delivers to */
	@Override
	public ArrayList<BusinessUnit> getAllBUORDeliverToBU(long orBusinessUnitID) throws ServerArchipelException {
		// The link table is joined to the unit table, and the rows come in code order.
		return getBusinessUnits("select " + getTableFields("BU") + " from BUSINESSUNIT BU, ORDELIVERBUSINESSUNIT ORBU "
				+ "where ORBU.ORBUSINESSUNIT_ID = ? and BU.BUSINESSUNIT_ID = ORBU.DELIVERTOBUSINESSUNIT_ID order by BU.CODE",
				orBusinessUnitID);
	}

	/** @return the OR business units that deliver to the business unit */
	@Override
	public ArrayList<BusinessUnit> getAllBUORProducingForBU(long deliverToBusinessUnitID) throws ServerArchipelException {
		return getBusinessUnits("select " + getTableFields("BU") + " from BUSINESSUNIT BU, ORDELIVERBUSINESSUNIT ORBU "
				+ "where ORBU.DELIVERTOBUSINESSUNIT_ID = ? and BU.BUSINESSUNIT_ID = ORBU.ORBUSINESSUNIT_ID order by BU.CODE",
				deliverToBusinessUnitID);
	}

	@Override
	public ArrayList<BusinessUnit> getAllBusinessUnits() throws ServerArchipelException {
		// A null criteria skips both the pseudo-condition step and the where clause, so every
		// business unit is returned in code order.
		return getCollection(null);
	}

	@Override
	public ArrayList<BusinessUnit> getAllBusinessUnitsOfPlant(long plantID) throws ServerArchipelException {
		// An unknown plant gives an empty list.
		return getBusinessUnits("select " + TABLE_FIELDS + " from BUSINESSUNIT where PLANT_ID = ? order by CODE", plantID);
	}

	@Override
	public ArrayList<ORDeliverBusinessUnit> getAllORDeliverToBU(long orBusinessUnitID) throws ServerArchipelException {
		// -1 turns off the filter on the receiving unit.
		return getORDeliverBUs(orBusinessUnitID, -1);
	}

	/** @return the links of the OR business unit, to one business unit only when deliverToBusinessUnitID > -1 */
	private ArrayList<ORDeliverBusinessUnit> getORDeliverBUs(long orBusinessUnitID, long deliverToBusinessUnitID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ORDeliverBusinessUnit> result = new ArrayList<ORDeliverBusinessUnit>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select ORBU.DELIVERTOBUSINESSUNIT_ID, BU.CODE, BU.DESCRIPTION"
					+ ", ORBU.SERVICEDAYS, ORBU.SYSTEMUSER_ID, ORBU.TIMESTAMP from ORDELIVERBUSINESSUNIT ORBU, BUSINESSUNIT BU "
					+ "where ORBU.ORBUSINESSUNIT_ID = ? and BU.BUSINESSUNIT_ID = ORBU.DELIVERTOBUSINESSUNIT_ID "
					+ (deliverToBusinessUnitID > -1 ? "and ORBU.DELIVERTOBUSINESSUNIT_ID = ? " : "") + "order by BU.CODE");
			stmt.setLong(1, orBusinessUnitID);
			if (deliverToBusinessUnitID > -1)
				stmt.setLong(2, deliverToBusinessUnitID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int idx = 1;
				ORDeliverBusinessUnit orBU = new ORDeliverBusinessUnit();
				// The OR unit stays ID-only, while the receiving unit gets its code and
				// description from the join.
				orBU.setOrBU(new BusinessUnit(orBusinessUnitID));
				BusinessUnit deliverTo = new BusinessUnit(rs.getLong(idx++));
				deliverTo.setCode(rs.getString(idx++));
				deliverTo.setDescription(rs.getString(idx++));
				orBU.setDeliverToBU(deliverTo);
				orBU.setServiceDays(rs.getInt(idx++));
				orBU.setSystemUserID(rs.getLong(idx++));
				orBU.setTimestamp(rs.getTimestamp(idx++));
				result.add(orBU);
			}
		} catch (Exception e) {
			// After handle returns, the links read before the error are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public BusinessUnit getBusinessUnitCodeAndDesc(long businessUnitID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		BusinessUnit bu = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CODE, DESCRIPTION from BUSINESSUNIT where BUSINESSUNIT_ID = ? ");
			stmt.setLong(1, businessUnitID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// The two-argument constructor takes the description, and the code is set
				// afterwards; an unknown ID leaves the result null.
				bu = new BusinessUnit(businessUnitID, rs.getString(2));
				bu.setCode(rs.getString(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return bu;
	}

	/** @return the first business unit of the plant of the route control */
	@Override
	public BusinessUnit getBusinessUnitOfRouteControl(long routeControlID) throws ServerArchipelException {
		return getFirstBusinessUnitOfPlantOfRouteControl(routeControlID);
	}

	/** @return the first business unit of the plant of the route control of the stop */
	@Override
	public BusinessUnit getBusinessUnitOfStop(long routeStopID) throws ServerArchipelException {
		// When the plant has several units, the one with the lowest code is returned.
		return firstBusinessUnit("select BU.BUSINESSUNIT_ID from STOP S, ROUTECONTROL RC, BUSINESSUNIT BU "
				+ "where S.STOP_ID = ? and RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID and BU.PLANT_ID = RC.PLANT_ID order by BU.CODE",
				routeStopID);
	}

	/** @return the business units of the user group of the session's user, each with its plant and the plant's country */
	@Override
	public ArrayList<BusinessUnit> getCollectionPerSystemUser() throws ServerArchipelException {
		// The user group comes from the session's user profile, so the result depends on who is
		// calling.
		ArrayList<BusinessUnit> result = getBusinessUnits("select " + getTableFields("BU") + " from BUSINESSUNIT BU, BUSINESSUNITSPERUSERGROUP BUG "
				+ "where BUG.USERGROUP_ID = ? and BU.BUSINESSUNIT_ID = BUG.BUSINESSUNIT_ID order by BU.CODE",
				getSession().getSysUserProfile().getUserGroup().getID());
		for (BusinessUnit bu : result) {
			// Each unit is loaded again together with its plant, which costs more queries per
			// unit; the country is loaded only when there is a plant and it has a country.
			loadInfoAndPlant(bu);
			if (bu.getPlant() != null && bu.getPlant().getCountry() != null)
				genericLoadInfo(bu.getPlant().getCountry(), obvatia.bl.customer.Country.class);
		}
		return result;
	}

	@Override
	public long getCountryIDFromBU(long businessUnitID) throws ServerArchipelException {
		// No row and a NULL country both give -1.
		Long id = selectLong("select P.COUNTRY_ID from BUSINESSUNIT BU, PLANT P where BU.BUSINESSUNIT_ID = ? and P.PLANT_ID = BU.PLANT_ID",
				businessUnitID);
		return id == null ? -1 : id;
	}

	/** @return the deposit locations (sterile or non-sterile) that the OR business units have at the business unit */
	@Override
	public List<String> getDepositInSterileOrNonSterile(long businessUnitID, boolean sterile) throws ServerArchipelException {
		// The column name is always one of two fixed strings, never caller text, so the
		// concatenated SQL can only name one of those two columns.
		String column = sterile ? "DEPOSITLOCATIONSTERILE" : "DEPOSITLOCATIONNONSTERILE";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<String> result = new ArrayList<String>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select distinct " + column + " from ORDELIVERBUSINESSUNIT "
					+ "where DELIVERTOBUSINESSUNIT_ID = ? and " + column + " is not null order by " + column);
			stmt.setLong(1, businessUnitID);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(rs.getString(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * @param atShipper true: the deposit location of the shipping (OR) business unit; false: the
	 * deposit location that the shipping business unit has at the receiving one
	 * @return the location, "" when none is defined
	 */
	@Override
	public String getDepositSterileOrNonSterile(long shipByBusinessUnitID, long shipToBusinessUnitID, boolean sterile, boolean atShipper)
			throws ServerArchipelException {
		String column = sterile ? "DEPOSITLOCATIONSTERILE" : "DEPOSITLOCATIONNONSTERILE";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// When true, the shipper's own BUSINESSUNIT row is read and shipToBusinessUnitID is
			// ignored; when false, the link row for the pair is read.
			if (atShipper) {
				stmt = Transaction.getConnection().prepareStatement("select " + column + " from BUSINESSUNIT where BUSINESSUNIT_ID = ?");
				stmt.setLong(1, shipByBusinessUnitID);
			} else {
				stmt = Transaction.getConnection().prepareStatement("select " + column + " from ORDELIVERBUSINESSUNIT "
						+ "where ORBUSINESSUNIT_ID = ? and DELIVERTOBUSINESSUNIT_ID = ?");
				stmt.setLong(1, shipByBusinessUnitID);
				stmt.setLong(2, shipToBusinessUnitID);
			}
			rs = stmt.executeQuery();
			// No row and a NULL column both end as an empty string.
			String location = rs.next() ? rs.getString(1) : null;
			return location == null ? "" : location;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return "";
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the deposit stock location of the business unit, null if none */
	@Override
	public String getDepositStockLocationForBU(long businessUnitID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// DEPOSITSTOCKLOCATION is not among TABLE_FIELDS, so it has its own query and is never
			// set on a loaded object.
			stmt = Transaction.getConnection().prepareStatement("select DEPOSITSTOCKLOCATION from BUSINESSUNIT where BUSINESSUNIT_ID = ?");
			stmt.setLong(1, businessUnitID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the business unit with the lowest code of the plant, with its plant loaded; null if none */
	@Override
	public BusinessUnit getFirstBusinessUnitOfPlant(long plantID) throws ServerArchipelException {
		return firstBusinessUnit("select BUSINESSUNIT_ID from BUSINESSUNIT where PLANT_ID = ? order by CODE", plantID);
	}

	@Override
	public BusinessUnit getFirstBusinessUnitOfPlantOfRouteControl(long routeControlID) throws ServerArchipelException {
		return firstBusinessUnit("select BU.BUSINESSUNIT_ID from ROUTECONTROL RC, BUSINESSUNIT BU "
				+ "where RC.ROUTECONTROL_ID = ? and BU.PLANT_ID = RC.PLANT_ID order by BU.CODE", routeControlID);
	}

	/** @return the business unit of the first ID the statement selects, with its plant loaded; null if none */
	private BusinessUnit firstBusinessUnit(String sqlStatement, long id) throws ServerArchipelException {
		// selectLong reads only the first row, so the statement's order by decides which unit is
		// returned.
		Long buID = selectLong(sqlStatement, id);
		if (buID == null)
			return null;
		BusinessUnit bu = new BusinessUnit(buID);
		// The unit is then fully loaded, with its Plant filled in place.
		loadInfoAndPlant(bu);
		return bu;
	}

	/** @return null if the OR business unit does not deliver to the business unit */
	@Override
	public ORDeliverBusinessUnit getORDeliverBU(long orBusinessUnitID, long deliverToBusinessUnitID) throws ServerArchipelException {
		ArrayList<ORDeliverBusinessUnit> result = getORDeliverBUs(orBusinessUnitID, deliverToBusinessUnitID);
		// If several rows match, the first one is returned.
		return result.isEmpty() ? null : result.get(0);
	}

	/** @return the ID of the plant of the business unit, -1 if the business unit is unknown */
	@Override
	public long getPlantIdForBusinessUnitId(long businessUnitID) throws ServerArchipelException {
		Long id = selectLong("select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ? ", businessUnitID);
		return id == null ? -1 : id;
	}

	/**
	 * @param dayNo the day of the week (1..7)
	 * @return the days from dayNo until the next prewash day of the business unit's prewash definition
	 *         in force today (0 when dayNo is a prewash day, or when no day or definition is set)
	 */
	@Override
	public int getPrewashDays(long businessUnitID, int dayNo) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The definition in force is the one with the latest STARTDATE not after the
			// database's SYSDATE; only that first row is read.
			stmt = Transaction.getConnection().prepareStatement("select PREWASHDAY1, PREWASHDAY2, PREWASHDAY3, PREWASHDAY4, PREWASHDAY5"
					+ ", PREWASHDAY6, PREWASHDAY7 from BUPREWASHDAYSDEFINITION where BUSINESSUNIT_ID = ? and STARTDATE <= SYSDATE "
					+ "order by STARTDATE desc");
			stmt.setLong(1, businessUnitID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return 0;
			for (int days = 0; days < 7; days++) {
				// The select lists PREWASHDAY1 to PREWASHDAY7 as columns 1 to 7, so day is both
				// the weekday and the column, and the modulo wraps past 7. For dayNo 6 with only
				// day 2 set, days 0, 1 and 2 check columns 6, 7 and 1, then days 3 checks column 2
				// and returns 3. dayNo must lie in 1 to 7 for day to be a valid column.
				int day = (dayNo - 1 + days) % 7 + 1;
				if ("Y".equals(rs.getString(day)))
					return days;
			}
			// A definition with no day set gives 0, the same result as a prewash day today.
			return 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return true if an OR business unit delivers to the business unit */
	@Override
	public boolean isDeliverToBU(long businessUnitID) throws ServerArchipelException {
		// One link is enough, and selectLong reads only the first row.
		return selectLong("select ORBUSINESSUNIT_ID from ORDELIVERBUSINESSUNIT where DELIVERTOBUSINESSUNIT_ID = ?", businessUnitID) != null;
	}

	/** @return the business unit with the fields of the credit card payments (merchant) */
	@Override
	public BusinessUnit loadBUforCreditCard(long businessUnitID) throws ServerArchipelException {
		// Does the same as loadInfoAndPlant on a new BusinessUnit with this ID; no column specific
		// to credit cards is selected.
		BusinessUnit bu = new BusinessUnit(businessUnitID);
		loadInfoAndPlant(bu);
		return bu;
	}

	@Override
	public void loadInfoAndPlant(BusinessUnit bu) throws ServerArchipelException {
		// Fills the object from LOAD, then loads its Plant only when PLANT_ID was set.
		loadInfo(bu);
		if (bu.getPlant() != null)
			genericLoadInfo(bu.getPlant(), Plant.class);
	}

	/** @return the business unit with its ID, code, description and division */
	@Override
	public BusinessUnit loadMinimalInfo(long businessUnitID) throws ServerArchipelException {
		BusinessUnit bu = getBusinessUnitCodeAndDesc(businessUnitID);
		if (bu != null) {
			// A second query reads the division; a NULL DIVISION_ID leaves the division null.
			Long divisionID = selectLong("select DIVISION_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?", businessUnitID);
			bu.setDivision(divisionID == null ? null : new Division(divisionID));
		}
		return bu;
	}

	@Override
	public BusinessUnit loadMinimalInfoWithDescription(long businessUnitID) throws ServerArchipelException {
		return getBusinessUnitCodeAndDesc(businessUnitID);
	}

	@Override
	public void removeORDeliverToBU(long orBusinessUnitID, long deliverToBusinessUnitID) throws ServerArchipelException {
		// Deletes the link rows that match both IDs.
		removeRecords("ORDELIVERBUSINESSUNIT", "ORBUSINESSUNIT_ID", orBusinessUnitID, "DELIVERTOBUSINESSUNIT_ID", deliverToBusinessUnitID);
	}

	@Override
	public void updateBusinessUnitInvoicePeriodCloseDate(long businessUnitID, Date invoicePeriodCloseDate) throws ServerArchipelException {
		// INVOICEPERIODCLOSEDATE is not among TABLE_FIELDS and is written only through this
		// single-column update.
		updateColumn("BUSINESSUNIT", "INVOICEPERIODCLOSEDATE", businessUnitID, invoicePeriodCloseDate, Types.DATE);
	}

	/** @return the first column of the first row as a number, null when there is no row or it is null */
	private Long selectLong(String sqlStatement, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			long value = rs.getLong(1);
			// wasNull tells a NULL value from a stored 0, so callers can map null to -1 or false.
			return rs.wasNull() ? null : value;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// After handle returns, null stands for an error as well as for a missing row.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
