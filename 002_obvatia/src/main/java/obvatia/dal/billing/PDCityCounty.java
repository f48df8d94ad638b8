/*
 * Maps CITYCOUNTY rows to CityCounty objects as children of a States parent. The constructor hands
 * the insert, update and delete statements to PDPOChild and sets the load and lock queries. create
 * and store fill those statements through bind, and every read decodes rows through
 * readDataIntoObject in FIELDS order. That reader skips states_id, so only loadAll(parentID) sets
 * the parent afterwards, through setParent. getCollection also loads each row's tax rates unless
 * the criteria carry the doNotLoadRelatedTaxRateInfo flag.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.CityCountyTaxRate;
import obvatia.bl.billing.States;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The CityCounty rows of the CITYCOUNTY table.
 */
@Repository
public class PDCityCounty extends PDPOChild<CityCounty> implements IPDCityCounty {
	/**
	 * Column order shared by the insert and by readDataIntoObject; states_id is left out, so no
	 * select built on it returns the parent.
	 */
	private static final String FIELDS = "citycounty_id, name, taxauthoritycode, turnovergroup_id, type, systemuser_id, timestamp";

	public PDCityCounty() {
		// Eight parameters: the seven FIELDS plus states_id last, which create fills with the ID
		// at 1 and bind at 2 to 8.
		super("insert into CITYCOUNTY (" + FIELDS + ", states_id) values (" + getParams(8) + ")",
				"update CITYCOUNTY set name = ?, taxauthoritycode = ?, turnovergroup_id = ?, type = ?, systemuser_id = ?, timestamp = ?, states_id = ? where citycounty_id = ?",
				"delete from CITYCOUNTY where citycounty_id = ?");
		TABLENAME = "CITYCOUNTY";
		TABLENAME_ID = "CITYCOUNTY_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CITYCOUNTY where citycounty_id = ?";
		// Reads the user and time of the last change while holding a row lock on that city or
		// county.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from CITYCOUNTY where citycounty_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, CityCounty obj, long sysUserID) throws SQLException {
		// For the update, starting at 1: name 1, code 2, turnover group 3, type 4, user 5, time 6,
		// states_id 7, returning 8 for the ID. For the insert, starting at 2, it returns 9, which
		// is not used.
		stmt.setString(idx++, obj.getName());
		stmt.setString(idx++, obj.getTaxAuthorityCode());
		// A missing turnover group is written as SQL NULL, which readDataIntoObject turns back
		// into null.
		if (obj.getTurnoverGroup() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getTurnoverGroup().getID());
		stmt.setInt(idx++, obj.getType());
		stmt.setLong(idx++, sysUserID);
		// The stored time is the server's current time, not the timestamp the object carries.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// getParentID gives 0 when no States is set, so such a row is written with states_id 0
		// rather than NULL.
		stmt.setLong(idx++, getParentID(obj));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CityCounty obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setName(rs.getString(idx++));
		obj.setTaxAuthorityCode(rs.getString(idx++));
		// getLong yields 0 for SQL NULL, so wasNull is what tells a missing turnover group apart.
		long turnoverGroupID = rs.getLong(idx++);
		obj.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
		obj.setType(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the city or counties of the States parentID */
	@Override
	public ArrayList<CityCounty> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CityCounty> result = new ArrayList<CityCounty>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CITYCOUNTY where states_id = ? order by citycounty_id");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CityCounty o = new CityCounty();
				readDataIntoObject(rs, o, 1);
				// The query does not return states_id, so the parent is set here from the
				// argument.
				setParent(o, parentID);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns instead of throwing, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** points the city or county at its States parentID unless it already holds it */
	private static void setParent(CityCounty o, long parentID) {
		// Comparing IDs keeps an already attached States object of the same ID instead of
		// replacing it.
		if (o.getStates() == null || o.getStates().getID() != parentID) {
			o.setStates(new States(parentID));
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		States parent = ((CityCounty) po).getStates();
		return parent == null ? 0 : parent.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// A null object gives "CityCounty " with nothing after it.
		return "CityCounty " + (po == null ? "" : po.getID());
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, CityCounty obj, long sysUserID) throws Exception {
		// The parent must be set before bind, because bind reads states_id through getParentID.
		setParent(obj, parentID);
		// The ID is drawn before the insert and stored on the object, so the caller sees it even
		// though the row is written afterwards.
		long id = getTableNextID(Transaction.getConnection(), "CITYCOUNTY");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, CityCounty obj, long sysUserID) throws Exception {
		setParent(obj, parentID);
		int idx = bind(stmt, 1, obj, sysUserID);
		// idx is 8 here, the place of the where clause's citycounty_id.
		stmt.setLong(idx, obj.getID());
		// No row updated means the ID is gone, reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** its tax rates (per tax type), which the load query does not return */
	@Override
	public void loadDetails(CityCounty obj) throws ServerArchipelException {
		// One extra query per city or county, keyed by its ID.
		obj.setAllTaxRates(genericLoadAll(obj.getID(), CityCountyTaxRate.class));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CityCounty obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// An ID without a row is reported as NO_DATA_FOUND rather than leaving the object
			// unchanged.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** the cities or counties of the criteria with their tax rates, without them when the combo asks doNotLoadRelatedTaxRateInfo */
	@Override
	public ArrayList<CityCounty> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The flag is removed from the caller's criteria so it never reaches the where clause;
		// null criteria load the tax rates.
		boolean loadTaxRates = sc == null || sc.getAndRemoveCondition("doNotLoadRelatedTaxRateInfo") == null;
		// "0 = 0" lets select append its condition with " and ".
		ArrayList<CityCounty> result = select("select " + FIELDS + " from CITYCOUNTY where 0 = 0", sc);
		// result is null when select handled an exception, so the check avoids iterating it; rows
		// from here carry no States.
		if (loadTaxRates && result != null)
			for (CityCounty obj : result)
				loadDetails(obj);
		return result;
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<CityCounty> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// Without criteria or conditions the statement keeps only "where 0 = 0".
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by citycounty_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<CityCounty> result = new ArrayList<CityCounty>();
			while (rs.next()) {
				CityCounty obj = new CityCounty();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Callers get null, not an empty list, after a handled error.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// property must not be null, since equals is called on it.
		if (property.equals("id"))
			return "CITYCOUNTY.CITYCOUNTY_ID";
		if (property.equals("name"))
			return "CITYCOUNTY.NAME";
		if (property.equals("taxAuthorityCode"))
			return "CITYCOUNTY.TAXAUTHORITYCODE";
		if (property.equals("turnoverGroup"))
			return "CITYCOUNTY.TURNOVERGROUP_ID";
		if (property.equals("type"))
			return "CITYCOUNTY.TYPE";
		// the state whose cities or counties the tax authority combos list
		if (property.equals("states"))
			return "CITYCOUNTY.STATES_ID";
		// Unknown properties pass through unchanged and are used as column text.
		return property;
	}

	/** type of the cities and of the counties of a state (see CityCountyTable) */
	private static final int CITY = 1;
	private static final int COUNTY = 2;

	/** @return the cities of the state by name */
	@Override
	public ArrayList loadAllCities(long statesID) throws ServerArchipelException {
		// Rows come back without their States set, as readDataIntoObject leaves it.
		return loadAll(statesID, CITY);
	}

	/** @return the counties of the state by name */
	@Override
	public ArrayList loadAllCounties(long statesID) throws ServerArchipelException {
		return loadAll(statesID, COUNTY);
	}

	private ArrayList<CityCounty> loadAll(long statesID, int type) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Name order, with the ID breaking ties between equal names.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CITYCOUNTY where states_id = ? and type = ? order by name, citycounty_id");
			stmt.setLong(1, statesID);
			stmt.setInt(2, type);
			rs = stmt.executeQuery();
			ArrayList<CityCounty> result = new ArrayList<CityCounty>();
			while (rs.next()) {
				CityCounty obj = new CityCounty();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Null, not an empty list, after a handled error.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
