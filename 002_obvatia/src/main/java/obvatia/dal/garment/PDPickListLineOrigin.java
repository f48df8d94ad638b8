package obvatia.dal.garment;

import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineOrigin;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dto.DTONumber2;
import obvatia.dto.product.DTOConfirmPicking;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PickListLineOrigin (PICKLISTLINEORIGIN).
 */
@Repository
public class PDPickListLineOrigin extends PersistenceDelegate<PickListLineOrigin> implements IPDPickListLineOrigin {

	private static final String FIELDS = "PICKLISTLINEORIGIN_ID,QTYPICKED,PICKLISTLINE_ID,QTYTOPICK,BASELINETABLE,BASELINETABLE_LINK_ID,BASELINETYPE,SYSTEMUSER_ID,TIMESTAMP";

	public PDPickListLineOrigin() {
		CREATE = "insert into PICKLISTLINEORIGIN (" + FIELDS + ") values (" + getParams(9) + ")";
		STORE = "update PICKLISTLINEORIGIN set QTYPICKED = ?, PICKLISTLINE_ID = ?, QTYTOPICK = ?, BASELINETABLE = ?, BASELINETABLE_LINK_ID = ?, BASELINETYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PICKLISTLINEORIGIN_ID = ?";
		REMOVE = "delete from PICKLISTLINEORIGIN where PICKLISTLINEORIGIN_ID = ?";
		TABLENAME = "PICKLISTLINEORIGIN";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PICKLISTLINEORIGIN where PICKLISTLINEORIGIN_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PICKLISTLINEORIGIN where PICKLISTLINEORIGIN_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, PickListLineOrigin o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PICKLISTLINEORIGIN");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PickListLineOrigin o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PickListLineOrigin o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getQtyPicked());
		if (o.getPickListLine() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getPickListLine().getID());
		}
		stmt.setInt(idx++, o.getQtyToPick());
		stmt.setString(idx++, o.getBaseLineTable());
		stmt.setLong(idx++, o.getBaseLineTableLink());
		stmt.setInt(idx++, o.getBaseLineType());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PickListLineOrigin o) throws Exception {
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
	public int readDataIntoObject(ResultSet rs, PickListLineOrigin o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setQtyPicked(rs.getInt(idx++));
		long pickListLineID = rs.getLong(idx++);
		o.setPickListLine(rs.wasNull() ? null : new PickListLine(pickListLineID));
		o.setQtyToPick(rs.getInt(idx++));
		o.setBaseLineTable(rs.getString(idx++));
		o.setBaseLineTableLink(rs.getLong(idx++));
		o.setBaseLineType(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PickListLineOrigin> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PickListLineOrigin> result = new ArrayList<PickListLineOrigin>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PICKLISTLINEORIGIN"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PICKLISTLINEORIGIN_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PickListLineOrigin o = new PickListLineOrigin();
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

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<PickListLineOrigin> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PickListLineOrigin> result = new ArrayList<PickListLineOrigin>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PickListLineOrigin o = new PickListLineOrigin();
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
	public DTOConfirmPicking getPLLOSalesQuantities(long pickListLineID) throws ServerArchipelException {
		// what the pick list line's origins picked, split into sales of sales notes (work orders of
		// origin 6), sales of mounting orders (lines of origin 10 work orders marked as sales items) and
		// the rest, which is no sale
		DTOConfirmPicking dto = new DTOConfirmPicking();
		Object[] r = SqlHelper.row("select sum(case when WO.ORIGIN = 6 then NVL(PLO.QTYPICKED, 0) else 0 end),"
				+ " sum(case when WO.ORIGIN = 10 and WOL.SALESITEM = 'Y' then NVL(PLO.QTYPICKED, 0) else 0 end),"
				+ " sum(case when WO.ORIGIN = 6 or (WO.ORIGIN = 10 and WOL.SALESITEM = 'Y') then 0 else NVL(PLO.QTYPICKED, 0) end)"
				+ " from PICKLISTLINEORIGIN PLO left join WORKORDERLINE WOL on PLO.BASELINETABLE = 'WORKORDERLINE' and WOL.WORKORDERLINE_ID = PLO.BASELINETABLE_LINK_ID"
				+ " left join WORKORDER WO on WO.WORKORDER_ID = WOL.WORKORDER_ID where PLO.PICKLISTLINE_ID = ?", pickListLineID);
		dto.setQtySalesOriginSN(r == null || r[0] == null ? 0 : ((Number) r[0]).longValue());
		dto.setQtySalesOriginMO(r == null || r[1] == null ? 0 : ((Number) r[1]).longValue());
		dto.setQtyNOSales(r == null || r[2] == null ? 0 : ((Number) r[2]).longValue());
		return dto;
	}

	@Override
	public DTONumber2 getSumPLLOforOrigin(long pickListLineID) throws ServerArchipelException {
		// the ID is the number of the line's origins on work order lines, which getPLLOSalesQuantities
		// splits; 0: the origins are packing note lines, of which number is the quantity picked for
		// lines that are sold (QTYSOLD) and number2 the rest
		Object[] r = SqlHelper.row("select sum(case when PLO.BASELINETABLE = 'WORKORDERLINE' then 1 else 0 end),"
				+ " sum(case when NVL(PNL.QTYSOLD, 0) > 0 then NVL(PLO.QTYPICKED, 0) else 0 end),"
				+ " sum(case when PLO.BASELINETABLE <> 'WORKORDERLINE' and NVL(PNL.QTYSOLD, 0) <= 0 then NVL(PLO.QTYPICKED, 0) else 0 end)"
				+ " from PICKLISTLINEORIGIN PLO left join PACKINGNOTELINE PNL on PLO.BASELINETABLE = 'PACKINGNOTELINE' and PNL.PACKINGNOTELINE_ID = PLO.BASELINETABLE_LINK_ID"
				+ " where PLO.PICKLISTLINE_ID = ?", pickListLineID);
		return new DTONumber2(r == null || r[0] == null ? 0 : ((Number) r[0]).longValue(), r == null || r[1] == null ? 0 : ((Number) r[1]).longValue(),
				r == null || r[2] == null ? 0 : ((Number) r[2]).longValue(), null);
	}

	@Override
	public void updatePLIssuedQuantityFromPLBasedIssue(int quantity, long pickListId, long pickListLineOriginId, long workOrderID) throws ServerArchipelException {
		// the items issued from the pick list are booked on its origin line
		execute("update PICKLISTLINEORIGIN set QTYISSUED = NVL(QTYISSUED, 0) + ? where PICKLISTLINEORIGIN_ID = ?", quantity, pickListLineOriginId);
	}

	@Override
	public long updatePickListIssuedQuantity(long qtyToPickPLO, long wolID, int originWO, String originTable, boolean pickedWithDifferences) throws ServerArchipelException {
		// books the picked quantity as issued on the origins of the base line (originTable, origin type),
		// oldest first: all that each picked, or with differences no more than what is left of the
		// quantity; @return what is left of it
		long rest = qtyToPickPLO;
		for (Object[] r : SqlHelper.rows("select PICKLISTLINEORIGIN_ID, NVL(QTYPICKED, 0) - NVL(QTYISSUED, 0) from PICKLISTLINEORIGIN where BASELINETABLE = ?"
				+ " and BASELINETABLE_LINK_ID = ? and BASELINETYPE = ? and NVL(QTYPICKED, 0) > NVL(QTYISSUED, 0) order by PICKLISTLINEORIGIN_ID", originTable, wolID, originWO)) {
			long open = ((Number) r[1]).longValue();
			long q = pickedWithDifferences ? Math.min(Math.max(rest, 0), open) : open;
			if (q > 0) {
				execute("update PICKLISTLINEORIGIN set QTYISSUED = NVL(QTYISSUED, 0) + ? where PICKLISTLINEORIGIN_ID = ?", q, ((Number) r[0]).longValue());
				rest -= q;
			}
		}
		return Math.max(rest, 0);
	}

	@Override
	public void updatePickListIssuedQuantity(int quantity, long workOrderLineID, int originWo, long stockReservationPerGradeID, int stockType, long workOrderID) throws ServerArchipelException {
		// the items issued for the work order line are booked on the origin lines of the pick list lines of its reservation and stock type
		execute("update PICKLISTLINEORIGIN set QTYISSUED = NVL(QTYISSUED, 0) + ? where BASELINETABLE = ? and BASELINETABLE_LINK_ID = ?"
				+ " and BASELINETYPE = ? and PICKLISTLINE_ID in (select PICKLISTLINE_ID from PICKLISTLINE where STOCKRESERVATIONPERGRADE_ID = ? and STOCKTYPE = ?)",
				quantity, "WORKORDERLINE", workOrderLineID, originWo, stockReservationPerGradeID, stockType);
	}

	/** runs an insert, update or delete; @return the number of rows */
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

	private static PreparedStatement prepare(String sql, Object... values) throws SQLException {
		PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				stmt.setNull(i + 1, java.sql.Types.NULL);
			} else {
				stmt.setObject(i + 1, values[i]);
			}
		}
		return stmt;
	}
}
