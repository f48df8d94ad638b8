/*
 * Persists plants in PLANT and answers lookups about plants by business unit, user, code and ID.
 * readDataIntoObject and createOrStore both follow the column order of TABLE_FIELDS, and create
 * and store both go through createOrStore. loadInfo reads the row and then loads the plant's
 * depots, departments and companies through the generic methods; loadDetails loads the country and
 * address. The logo in IMAGE is outside TABLE_FIELDS and is read through a BlobPDHelper. Most
 * lookups catch their errors and pass them to ExceptionHandlerServer.handle; selectID and
 * selectString give null when no row exists.
 */
package obvatia.dal.plant;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantCompany;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.PersistentObject;
import obvatia.dal.BlobPDHelper;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the plants (table PLANT). The plant's logo is kept in the column IMAGE and
 * read apart from the other fields.
 */
@Repository
public class PDPlant extends PersistenceDelegate<Plant> implements IPDPlant {

	/** name of the plant system setting that holds the address of the WinWash web service */
	private static final String WINWASH_WSDL_SETTING = "WINWASHWSDLLOCATION";

	/**
	 * Holds the select and update for IMAGE alone; because TABLE_FIELDS leaves that column out,
	 * ordinary loads do not carry the logo.
	 */
	private final BlobPDHelper imageHelper = new BlobPDHelper("select IMAGE from PLANT where PLANT_ID = ? ",
			"update PLANT set IMAGE = ? where PLANT_ID = ? ");

	public PDPlant() {
		TABLENAME = "PLANT";
		// 27 columns; readDataIntoObject reads them and createOrStore binds them in exactly this
		// order.
		TABLE_FIELDS = "PLANT_ID,CODE,NAME,ACTIVE,PLANTNUMBER,COUNTRY_ID,LANGUAGE_ID,ADDRESS_ID,HEADOFFICE_ID"
				+ ",PHONENO,FAXNO,EMAIL,WEBSITE,TIMEZONE,TIMEZONEHRSDIFF,SUBCONTRACTOR,FINANCECHARGEPERCENTAGE"
				+ ",INVOICEREMARKSTARTDATE,INVOICEREMARKENDDATE,KEYWORDFILEFORMAT,CREDITSQUEEZETURNOVERGROUP_ID"
				+ ",ROUNDAMNTTURNOVERGROUP_ID,DEFAULTDOWNPAYMENTTERMS_ID,DEFAULTFIRSTDELIVERYSCHEME_ID,RBLIMITTIME,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from PLANT where PLANT_ID = ? ";
		// 27 placeholders, one for each column of TABLE_FIELDS.
		CREATE = "insert into PLANT (" + TABLE_FIELDS + ") values (" + getParams(27) + ")";
		// The SET list is TABLE_FIELDS without PLANT_ID, which moves into the where clause,
		// matching createOrStore binding the ID last when storing.
		STORE = "update PLANT set CODE = ?, NAME = ?, ACTIVE = ?, PLANTNUMBER = ?, COUNTRY_ID = ?, LANGUAGE_ID = ?"
				+ ", ADDRESS_ID = ?, HEADOFFICE_ID = ?, PHONENO = ?, FAXNO = ?, EMAIL = ?, WEBSITE = ?, TIMEZONE = ?"
				+ ", TIMEZONEHRSDIFF = ?, SUBCONTRACTOR = ?, FINANCECHARGEPERCENTAGE = ?, INVOICEREMARKSTARTDATE = ?"
				+ ", INVOICEREMARKENDDATE = ?, KEYWORDFILEFORMAT = ?, CREDITSQUEEZETURNOVERGROUP_ID = ?"
				+ ", ROUNDAMNTTURNOVERGROUP_ID = ?, DEFAULTDOWNPAYMENTTERMS_ID = ?, DEFAULTFIRSTDELIVERYSCHEME_ID = ?"
				+ ", RBLIMITTIME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANT_ID = ? ";
		REMOVE = "delete from PLANT where PLANT_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANT where PLANT_ID = ? for update";
	}

	/** the plant's country, with the ID of its default currency, and its address */
	@Override
	public void loadDetails(Plant plant) throws ServerArchipelException {
		// Only references that are present are loaded.
		if (plant.getCountry() != null)
			genericLoadInfo(plant.getCountry(), Country.class);
		if (plant.getAddress() != null)
			genericLoadInfo(plant.getAddress(), Address.class);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Plant plant, int idx) throws SQLException {
		plant.setID(rs.getLong(idx++));
		plant.setCode(rs.getString(idx++));
		plant.setName(rs.getString(idx++));
		plant.setActive("Y".equals(rs.getString(idx++)));
		plant.setNumber(rs.getLong(idx++));
		// A single id variable is reused; wasNull must be checked right after each getLong,
		// because getLong returns 0 for NULL.
		long id = rs.getLong(idx++);
		plant.setCountry(rs.wasNull() ? null : new Country(id));
		id = rs.getLong(idx++);
		plant.setLanguage(rs.wasNull() ? null : new Language(id));
		id = rs.getLong(idx++);
		plant.setAddress(rs.wasNull() ? null : new Address(id));
		id = rs.getLong(idx++);
		plant.setHeadOffice(rs.wasNull() ? null : new Plant(id));
		plant.setPhoneNo(rs.getString(idx++));
		plant.setFaxNo(rs.getString(idx++));
		plant.setEMail(rs.getString(idx++));
		plant.setWebSite(rs.getString(idx++));
		plant.setTimezone(rs.getString(idx++));
		plant.setTimezoneHrsDiff(rs.getInt(idx++));
		plant.setSubcontractor(rs.getInt(idx++));
		plant.setFinanceChargePercentage(rs.getDouble(idx++));
		// Both invoice remark dates are read with getDate and may be null.
		plant.setInvoiceRemarkStartDate(rs.getDate(idx++));
		plant.setInvoiceRemarkEndDate(rs.getDate(idx++));
		plant.setKeywordFileFormat(rs.getInt(idx++));
		id = rs.getLong(idx++);
		plant.setCreditSqueezeTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(id));
		id = rs.getLong(idx++);
		plant.setRoundAmntTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(id));
		id = rs.getLong(idx++);
		plant.setDefaultDownPaymentTerms(rs.wasNull() ? null : new PaymentTerms(id));
		id = rs.getLong(idx++);
		plant.setDefaultFirstDeliveryScheme(rs.wasNull() ? null : new FirstDeliveryScheme(id));
		// RBLIMITTIME is read as a time of day.
		plant.setRbLimitTime(rs.getTime(idx++));
		plant.setSystemUserID(rs.getLong(idx++));
		plant.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Plant plant) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, plant.getID());
			rs = stmt.executeQuery();
			// An unknown ID is reported as an SQLException with the NO_DATA_FOUND code.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, plant, 1);
		} finally {
			DbUtils.close(rs);
		}
		// the depots, departments and companies of the plant, which its tables list
		plant.setAllDepots(genericGetAll(new SelectionCriteria().addCondition("plant", SelectionCriteria.EQUAL,
				Long.valueOf(plant.getID()), SelectionCriteria.AND), Depot.class));
		// Departments are loaded by the plant's ID, while depots and companies are selected
		// through a condition on their plant property.
		plant.setAllPlantDepartments(genericLoadAll(plant.getID(), PlantDepartment.class));
		plant.setAllPlantCompanies(genericGetAll(new SelectionCriteria().addCondition("plant", SelectionCriteria.EQUAL,
				Long.valueOf(plant.getID()), SelectionCriteria.AND), PlantCompany.class));
	}

	@Override
	public ArrayList<Plant> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Plant> plants = null;
		try {
			// "plantsForBU" (an activity ID) keeps the plants with a business unit that performs
			// the activity; it is taken out of sc and bound after the other conditions
			Object activityID = null;
			// If sc is null, there is no plantsForBU condition.
			SelectionCriteria.ConditionObject co = sc == null ? null : sc.getConditionForField("plantsForBU");
			if (co != null) {
				activityID = co.value;
				// Removing the condition changes the caller's sc, and only the remaining
				// conditions reach getSQLWhere.
				sc.removeCondition(co);
			}
			// "0 = 0" lets every later part start with "and", whether or not a where clause
			// follows.
			String sqlStatement = "select " + TABLE_FIELDS + " from PLANT where 0 = 0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat("and " + sqlWhere);
			if (activityID != null)
				sqlStatement = sqlStatement.concat(" and PLANT.PLANT_ID in (select BU.PLANT_ID from BUSINESSUNIT BU, BUSINESSUNITACTIVITIES BUA "
						+ "where BUA.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BUA.ACTIVITY_ID = ?)");
			sqlStatement = sqlStatement.concat(" order by PLANT.CODE");
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
				// The subquery placeholder is always the last one, so the total parameter count
				// gives its position. For example, two conditions plus an activity make 3
				// parameters, and the activity is bound at 3; without conditions, index stays 1.
				index = stmt.getParameterMetaData().getParameterCount();
			}
			if (activityID != null)
				stmt.setObject(index, activityID);
			rs = stmt.executeQuery();
			plants = new ArrayList<Plant>();
			while (rs.next()) {
				Plant plant = new Plant();
				readDataIntoObject(rs, plant, 1);
				plants.add(plant);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Is null if handle returned after an error raised before the list was created.
		return plants;
	}

	/** binds all fields; on create the new ID comes first, on store it comes last (where clause) */
	private long createOrStore(PreparedStatement stmt, Plant plant, long sysUserID, boolean createOperation) throws Exception {
		// On create the parameters are ID 1, code 2, and so on up to timestamp 27; on store they
		// are code 1 up to timestamp 26, with the ID at 27.
		int index = 1;
		long id = plant.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "PLANT");
			plant.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, plant.getCode());
		stmt.setString(index++, plant.getName());
		// Booleans are stored as 'Y' or 'N'.
		stmt.setString(index++, plant.isActive() ? "Y" : "N");
		stmt.setLong(index++, plant.getNumber());
		// setID writes SQL NULL for each missing reference, which readDataIntoObject reads back as
		// null.
		setID(stmt, index++, plant.getCountry());
		setID(stmt, index++, plant.getLanguage());
		setID(stmt, index++, plant.getAddress());
		setID(stmt, index++, plant.getHeadOffice());
		stmt.setString(index++, plant.getPhoneNo());
		stmt.setString(index++, plant.getFaxNo());
		stmt.setString(index++, plant.getEMail());
		stmt.setString(index++, plant.getWebSite());
		stmt.setString(index++, plant.getTimezone());
		stmt.setInt(index++, plant.getTimezoneHrsDiff());
		stmt.setInt(index++, plant.getSubcontractor());
		stmt.setDouble(index++, plant.getFinanceChargePercentage());
		// toSQLDate converts to java.sql.Date and keeps null as null.
		stmt.setDate(index++, toSQLDate(plant.getInvoiceRemarkStartDate()));
		stmt.setDate(index++, toSQLDate(plant.getInvoiceRemarkEndDate()));
		stmt.setInt(index++, plant.getKeywordFileFormat());
		setID(stmt, index++, plant.getCreditSqueezeTurnoverGroup());
		setID(stmt, index++, plant.getRoundAmntTurnoverGroup());
		setID(stmt, index++, plant.getDefaultDownPaymentTerms());
		setID(stmt, index++, plant.getDefaultFirstDeliveryScheme());
		stmt.setTime(index++, plant.getRbLimitTime());
		stmt.setLong(index++, sysUserID);
		// The same timestamp is written to the row and set on the object, so the two agree after
		// the call.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, plant.getID());
		int rows = stmt.executeUpdate();
		// Only store checks the row count; an update of an unknown ID raises NO_DATA_FOUND.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// After success the object carries the user and the timestamp just written.
		plant.setSystemUserID(sysUserID);
		plant.setTimestamp(timestamp);
		return id;
	}

	/**
	 * Writes the referenced object's ID, or NUMERIC NULL when there is no object.
	 */
	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po == null)
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, po.getID());
	}

	private static java.sql.Date toSQLDate(java.util.Date date) {
		// Keeps the millisecond value and turns null into null.
		return date == null ? null : new java.sql.Date(date.getTime());
	}

	@Override
	public long create(PreparedStatement stmt, Plant plant, long sysUserID) throws Exception {
		return createOrStore(stmt, plant, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Plant plant, long sysUserID) throws Exception {
		createOrStore(stmt, plant, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these five property names, with two spellings for the key, can be used in criteria;
		// any other name throws IllegalArgumentException.
		if (property.equals("ID") || property.equals("plant_id"))
			return "PLANT.PLANT_ID";
		if (property.equals("code"))
			return "PLANT.CODE";
		if (property.equals("name"))
			return "PLANT.NAME";
		if (property.equals("active"))
			return "PLANT.ACTIVE";
		if (property.equals("country"))
			return "PLANT.COUNTRY_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/** inserts the plant of a license; the first user of the license is recorded as its creator */
	@Override
	public long createPlantFromLicense(Plant plant, SysUserProfile firstUserProfile) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Prepares CREATE directly and records the first user's ID as the creator; returns -1
			// after a handled error.
			stmt = Transaction.getConnection().prepareStatement(CREATE);
			return create(stmt, plant, firstUserProfile.getID());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** @return the credit squeeze turnover group of the plant of the business unit, null if none */
	@Override
	public TurnoverGroup creditSqueezeTGOfBU(long businessUnitID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		TurnoverGroup tg = null;
		try {
			// Joins the business unit to its plant and to the plant's credit squeeze group; there
			// is no row if either link is missing.
			stmt = Transaction.getConnection().prepareStatement(
					"select TG.TURNOVERGROUP_ID, TG.CODE, TG.ACTIVE from BUSINESSUNIT BU, PLANT P, TURNOVERGROUP TG "
					+ "where BU.BUSINESSUNIT_ID = ? and P.PLANT_ID = BU.PLANT_ID "
					+ "and TG.TURNOVERGROUP_ID = P.CREDITSQUEEZETURNOVERGROUP_ID");
			stmt.setLong(1, businessUnitID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				tg = new TurnoverGroup(rs.getLong(1));
				tg.setCode(rs.getString(2));
				tg.setActive("Y".equals(rs.getString(3)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return tg;
	}

	/** @return the active plant with the lowest code among the business units of the user's group, null if none */
	@Override
	public Plant getFirstPlantForSystemUser(long sysUserID) throws ServerArchipelException {
		// Rows are sorted by plant code and selectID takes the first. For example, plants B01 and
		// A07 give A07.
		Long plantID = selectID("select P.PLANT_ID from SYSTEMUSER SU, BUSINESSUNITSPERUSERGROUP BUG, BUSINESSUNIT BU, PLANT P "
				+ "where SU.SYSTEMUSER_ID = ? and BUG.USERGROUP_ID = SU.USERGROUP_ID "
				+ "and BU.BUSINESSUNIT_ID = BUG.BUSINESSUNIT_ID and P.PLANT_ID = BU.PLANT_ID and P.ACTIVE = 'Y' "
				+ "order by P.CODE", sysUserID);
		if (plantID == null)
			return null;
		Plant plant = new Plant(plantID);
		loadInfo(plant);
		return plant;
	}

	/** @return the logo of the plant; empty when none is stored */
	@Override
	public InternalImage getImage(long plantID) throws ServerArchipelException {
		InternalImage image = new InternalImage();
		// When no logo is stored, the image stays empty.
		byte[] data = imageHelper.loadInfo(plantID);
		if (data != null)
			image.setImage(data);
		return image;
	}

	/** @return the plant with the code, null if there is none */
	@Override
	public Plant getPlantByCode(String code) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("code", 1, code, 9);
		// Goes through getCollection, so the first plant in code order is returned if several
		// match.
		ArrayList<Plant> plants = getCollection(sc);
		// getCollection returns null after a handled error, which also yields null here.
		return plants == null || plants.isEmpty() ? null : plants.get(0);
	}

	@Override
	public DTOCode getPlantCodeAndNameByID(long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTOCode result = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CODE, NAME from PLANT where PLANT_ID = ? ");
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			// result stays null when the ID is unknown.
			if (rs.next())
				result = new DTOCode(plantID, rs.getString(1), rs.getString(2));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public String getPlantCodeByID(long plantID) throws ServerArchipelException {
		// Returns null for an unknown ID.
		return selectString("select CODE from PLANT where PLANT_ID = ? ", plantID);
	}

	@Override
	public String getPlantCodeForBusinessUnit(long businessUnitID) throws ServerArchipelException {
		return selectString("select P.CODE from BUSINESSUNIT BU, PLANT P where BU.BUSINESSUNIT_ID = ? and P.PLANT_ID = BU.PLANT_ID",
				businessUnitID);
	}

	/** @return the ID of the plant of the business unit, 0 if the business unit is unknown */
	@Override
	public long getPlantForBusinessUnit(long businessUnitID) throws ServerArchipelException {
		Long plantID = selectID("select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ? ", businessUnitID);
		// Also gives 0 when the business unit's PLANT_ID is NULL, because getLong reads NULL as 0,
		// and after a handled error.
		return plantID == null ? 0 : plantID;
	}

	/** @return the address of the WinWash web service, a system setting of the plant; null if not set */
	@Override
	public String getWinWashWSDLLocation(long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select VALUE from SYSTEMSETTING where PLANT_ID = ? and NAME = ? and ACTIVE = 'Y'");
			stmt.setLong(1, plantID);
			stmt.setString(2, WINWASH_WSDL_SETTING);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the first column of the first row as a number, null when there is no row */
	private Long selectID(String sqlStatement, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			// A NULL column comes back as 0, not null; only a missing row gives null.
			return rs.next() ? rs.getLong(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the first column of the first row as a string, null when there is no row */
	private String selectString(String sqlStatement, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			// Returns null both for a missing row and for a NULL column.
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** @return the remit batch time limit (time of day) of the plant of the business unit, null when it has none */
	@Override
	public Timestamp getRemitBatchTimeLimitForBusinessUnitID(long businessUnitID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// RBLIMITTIME is read here with getTimestamp, whereas readDataIntoObject reads it with
			// getTime.
			stmt = con.prepareStatement("select P.RBLIMITTIME from PLANT P, BUSINESSUNIT BU where BU.PLANT_ID = P.PLANT_ID and BU.BUSINESSUNIT_ID = ?");
			stmt.setLong(1, businessUnitID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getTimestamp(1) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the plant's statement handling prices are stored with it */
	@Override
	protected void actionsAfterStorePO(Plant plant) throws ServerArchipelException {
		// The prices are written under the plant's ID.
		genericStoreAll(plant.getID(), plant.getAllStmtHandlingPrices());
	}
}
