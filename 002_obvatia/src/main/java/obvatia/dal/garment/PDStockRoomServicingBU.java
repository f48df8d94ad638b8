/*
 * Keeps one STOCKROOMSSERVICINGBU row per pair of stockroom and business unit, keyed by both IDs.
 * Reads join the row with STOCKROOM and BUSINESSUNIT, so the object also carries the stockroom's
 * code and name and the unit's code and description. create and store share bindValues for the
 * thirteen value columns. Every read goes through select and readDataIntoObject over the SELECT
 * join, because loadInfo by a single ID is refused. The load methods filter that join by
 * stockroom, by business unit or by both, and getLogisticalDays picks one weekday value out of a
 * loaded object.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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
 * Delegate of the business units that a stockroom serves (STOCKROOMSSERVICINGBU): per stockroom
 * and business unit the priority of the stockroom for the unit and the service and logistical
 * days. The object is the stockroom (its ID is the stockroom's) seen from the business unit.
 */
@Repository
public class PDStockRoomServicingBU extends PersistenceDelegate<StockRoomServicingBU> implements IPDStockRoomServicingBU {

	/**
	 * Thirteen columns in the order bindValues binds them. STORE is derived from this string, so
	 * this order is also the SET order.
	 */
	private static final String VALUE_FIELDS = "CUSTOMSDECLARATION,CUSTOMSEMPLOYEE_ID,LOGICALDAYSDAY1,LOGICALDAYSDAY2,LOGICALDAYSDAY3,LOGICALDAYSDAY4,LOGICALDAYSDAY5,LOGICALDAYSDAY6,LOGICALDAYSDAY7,PRIORITY,SERVICEDAYS,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Fifteen columns, the two key IDs and then VALUE_FIELDS, matching getParams(15) and the first
	 * fifteen reads of readDataIntoObject.
	 */
	private static final String FIELDS = "STOCKROOM_ID,BUSINESSUNIT_ID," + VALUE_FIELDS;

	/** FIELDS of the alias SB, then the code and name of the stockroom S and the code and description of the business unit B */
	private static final String SELECT = "select SB." + FIELDS.replace(",", ",SB.") + ",S.CODE,S.NAME,B.CODE,B.DESCRIPTION from STOCKROOMSSERVICINGBU SB, STOCKROOM S, BUSINESSUNIT B "
			+ "where S.STOCKROOM_ID = SB.STOCKROOM_ID and B.BUSINESSUNIT_ID = SB.BUSINESSUNIT_ID";

	public PDStockRoomServicingBU() {
		CREATE = "insert into STOCKROOMSSERVICINGBU (" + FIELDS + ") values (" + getParams(15) + ")";
		// replace turns "A,B" into "A = ?,B", and the trailing " = ?" covers the last column. That
		// gives 13 set placeholders, followed by the stockroom ID at 14 and the business unit ID
		// at 15.
		STORE = "update STOCKROOMSSERVICINGBU set " + VALUE_FIELDS.replace(",", " = ?,") + " = ? where STOCKROOM_ID = ? and BUSINESSUNIT_ID = ?";
		// Deletes every row of the stockroom, across all its business units, while
		// removeStockRoomServicingBU deletes one pair.
		REMOVE = "delete from STOCKROOMSSERVICINGBU where STOCKROOM_ID = ?";
		TABLENAME = "STOCKROOMSSERVICINGBU";
		TABLE_FIELDS = FIELDS;
	}

	@Override
	public long create(PreparedStatement stmt, StockRoomServicingBU o, long sysUserID) throws Exception {
		// No key is drawn: the pair of stockroom ID and business unit ID is the key. The business
		// unit must be set, and the stockroom ID is what create returns.
		stmt.setLong(1, o.getID());
		stmt.setLong(2, o.getBusinessUnit().getID());
		// The values fill placeholders 3 to 15.
		bindValues(stmt, 3, o, sysUserID);
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, StockRoomServicingBU o, long sysUserID) throws Exception {
		// bindValues fills 1 to 13 and returns 14 for the stockroom ID, which leaves 15 for the
		// business unit.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx++, o.getID());
		stmt.setLong(idx, o.getBusinessUnit().getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private int bindValues(PreparedStatement stmt, int idx, StockRoomServicingBU o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.isCustomsDeclaration() ? "Y" : "N");
		// A missing employee is stored as NULL, and readDataIntoObject turns NULL back into null
		// through wasNull.
		if (o.getCustomsEmployee() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomsEmployee().getID());
		}
		Integer[] days = { o.getLogicalDaysDay1(), o.getLogicalDaysDay2(), o.getLogicalDaysDay3(), o.getLogicalDaysDay4(), o.getLogicalDaysDay5(),
				o.getLogicalDaysDay6(), o.getLogicalDaysDay7() };
		// Seven weekday values go to consecutive placeholders, and each null becomes NULL rather
		// than 0.
		for (int i = 0; i < 7; i++) {
			setInteger(stmt, idx++, days[i]);
		}
		// The priority is a primitive int and is always bound.
		stmt.setInt(idx++, o.getPriority());
		setInteger(stmt, idx++, o.getServiceDays());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Writes a nullable Integer so that null stays NULL instead of becoming 0.
	 */
	private static void setInteger(PreparedStatement stmt, int idx, Integer value) throws SQLException {
		if (value == null) {
			stmt.setNull(idx, Types.NUMERIC);
		} else {
			stmt.setInt(idx, value);
		}
	}

	private static Integer getInteger(ResultSet rs, int idx) throws SQLException {
		int v = rs.getInt(idx);
		// getInt returns 0 for NULL, so wasNull is what tells a stored 0 from no value.
		return rs.wasNull() ? null : v;
	}

	/** the rows of a stockroom are loaded with its business unit (loadSRBU, loadAllBU) */
	@Override
	public void loadInfo(PreparedStatement stmt, StockRoomServicingBU o) throws Exception {
		throw new UnsupportedOperationException("PDStockRoomServicingBU loads its rows by stockroom and business unit");
	}

	/** reads FIELDS, the stockroom's code and name and the business unit's code and description from idx on */
	@Override
	public int readDataIntoObject(ResultSet rs, StockRoomServicingBU o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
		o.setCustomsDeclaration("Y".equals(rs.getString(idx++)));
		// Read as a long first, because only wasNull after this read shows whether the column was
		// NULL.
		long id = rs.getLong(idx++);
		o.setCustomsEmployee(rs.wasNull() ? null : new Employee(id));
		o.setLogicalDaysDay1(getInteger(rs, idx++));
		o.setLogicalDaysDay2(getInteger(rs, idx++));
		o.setLogicalDaysDay3(getInteger(rs, idx++));
		o.setLogicalDaysDay4(getInteger(rs, idx++));
		o.setLogicalDaysDay5(getInteger(rs, idx++));
		o.setLogicalDaysDay6(getInteger(rs, idx++));
		o.setLogicalDaysDay7(getInteger(rs, idx++));
		// A NULL priority reads as 0.
		o.setPriority(rs.getInt(idx++));
		o.setServiceDays(getInteger(rs, idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Columns 16 and 17 come from STOCKROOM and go on the object itself. Columns 18 and 19
		// come from BUSINESSUNIT and go on the unit built from column 2. The join is inner, so a
		// row without a matching stockroom or unit is not returned.
		o.setCode(rs.getString(idx++));
		o.setName(rs.getString(idx++));
		o.getBusinessUnit().setCode(rs.getString(idx++));
		o.getBusinessUnit().setDescription(rs.getString(idx++));
		return idx;
	}

	@Override
	public ArrayList<StockRoomServicingBU> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// The criteria are joined with "and" because SELECT already has a where clause, and the
		// rows are ordered by unit, then priority.
		return select(SELECT + (sqlWhere != null ? " and " + sqlWhere : "") + " order by SB.BUSINESSUNIT_ID, SB.PRIORITY", sc);
	}

	private ArrayList<StockRoomServicingBU> select(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<StockRoomServicingBU> result = new ArrayList<StockRoomServicingBU>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			// A single SelectionCriteria argument is bound through doBindVariables. Any other
			// arguments are set positionally with setObject; for example, loadSRBU's two Long IDs
			// go to 1 and 2.
			if (values.length == 1 && values[0] instanceof SelectionCriteria) {
				if (getSQLWhere((SelectionCriteria) values[0]) != null) {
					doBindVariables(stmt, (SelectionCriteria) values[0]);
				}
			} else {
				for (int i = 0; i < values.length; i++) {
					stmt.setObject(i + 1, values[i]);
				}
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Built with ID 0, which column 1 overwrites.
				StockRoomServicingBU o = new StockRoomServicingBU(0);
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

	@Override
	public StockRoomServicingBU loadSRBU(long stockRoomID, long businessUnitID) throws ServerArchipelException {
		ArrayList<StockRoomServicingBU> al = select(SELECT + " and SB.STOCKROOM_ID = ? and SB.BUSINESSUNIT_ID = ?", stockRoomID, businessUnitID);
		// null when the pair has no row; otherwise the first row found.
		return al == null || al.isEmpty() ? null : al.get(0);
	}

	/** the business units that the stockroom serves */
	@Override
	public ArrayList loadAllBU(long stockroomID) throws ServerArchipelException {
		return select(SELECT + " and SB.STOCKROOM_ID = ? order by SB.PRIORITY", stockroomID);
	}

	/** the stockrooms that serve the business unit, by priority; with onlyGarments those that serve garments */
	@Override
	public ArrayList loadAll(long currentBusinessUnitID, boolean onlyGarments) throws ServerArchipelException {
		// NVL counts a stockroom with no SERVICEGARMENT value as serving garments.
		// loadAllForEmblems instead requires SERVICEEMBLEM = 'Y'.
		return select(SELECT + " and SB.BUSINESSUNIT_ID = ?" + (onlyGarments ? " and NVL(S.SERVICEGARMENT, 'Y') = 'Y'" : "") + " order by SB.PRIORITY",
				currentBusinessUnitID);
	}

	@Override
	public ArrayList loadAllForEmblems(long currentBusinessUnitID) throws ServerArchipelException {
		return select(SELECT + " and SB.BUSINESSUNIT_ID = ? and S.SERVICEEMBLEM = 'Y' order by SB.PRIORITY", currentBusinessUnitID);
	}

	@Override
	public void removeStockRoomServicingBU(long businessUnitID, long stockroomID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Placeholders come business unit first, the same order as the arguments. Only that
			// one pair is deleted.
			stmt = Transaction.getConnection().prepareStatement("delete from STOCKROOMSSERVICINGBU where BUSINESSUNIT_ID = ? and STOCKROOM_ID = ?");
			stmt.setLong(1, businessUnitID);
			stmt.setLong(2, stockroomID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** the logistical days of the weekday (1 to 7), 0 when none are set */
	@Override
	public int getLogisticalDays(StockRoomServicingBU srbu, int dayNo) throws ServerArchipelException {
		if (srbu == null) {
			return 0;
		}
		Integer[] days = { srbu.getLogicalDaysDay1(), srbu.getLogicalDaysDay2(), srbu.getLogicalDaysDay3(), srbu.getLogicalDaysDay4(),
				srbu.getLogicalDaysDay5(), srbu.getLogicalDaysDay6(), srbu.getLogicalDaysDay7() };
		// dayNo 3 reads Day3, while dayNo 0 or 8 gives null and therefore 0, as does a day with no
		// value.
		Integer d = dayNo >= 1 && dayNo <= 7 ? days[dayNo - 1] : null;
		return d == null ? 0 : d;
	}}
