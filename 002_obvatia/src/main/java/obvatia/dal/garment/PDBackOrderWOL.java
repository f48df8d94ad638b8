package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderWOL;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDBackOrderWOL extends PersistenceDelegate<BackOrderWOL> implements IPDBackOrderWOL {

	/**
	 * Sets up the statements.
	 */
	public PDBackOrderWOL() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
	}

	@Override
	public ArrayList<BackOrderWOL> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BackOrderWOL> al = null;

		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// The select-all statement ends with "where 0=0", so extra criteria can always be
			// appended with AND. Variables are bound only when a WHERE fragment exists.
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere); // $NON-NLS-1$ - NLS - Do not translate
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			al = new ArrayList<BackOrderWOL>(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				// Columns are read by position in the select-all order. QUANTITYFILLED is the last
				// column of that select.
				BackOrderWOL backorderwol = new BackOrderWOL(rs.getLong(index++));

				long id1 = rs.getLong(index++);
				// wasNull must be checked right after getLong, because getLong returns 0 for a SQL
				// NULL. A null foreign key becomes a null reference rather than an object with id
				// 0.
				if (rs.wasNull()) {
					backorderwol.setWorkOrderLine(null);
				} else {
					backorderwol.setWorkOrderLine(new WorkOrderLine(id1));
				}

				long id2 = rs.getLong(index++);
				if (rs.wasNull()) {
					backorderwol.setStockReservationPerGrade(null);
				} else {
					backorderwol.setStockReservationPerGrade(new StockReservationPerGrade(id2));
				}

				backorderwol.setQuantity(rs.getInt(index++));
				backorderwol.setSystemUserID(rs.getLong(index++));
				backorderwol.setTimestamp(rs.getTimestamp(index++));
				backorderwol.setQuantityFilled(rs.getInt(index++));

				al.add(backorderwol);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// If the query fails, the handler is called and the list may still be null when it is
		// returned.
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BackOrderWOL backorderwol) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			// Set the necessary input parameters
			stmt.setLong(1, backorderwol.getID());
			// Execute the query
			rs = stmt.executeQuery();
			// Position on the row if any
			if (!rs.next()) {
				// An empty result is turned into NO_DATA_FOUND so that callers see a missing
				// record the same way they see one from the update path.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); // $NON-NLS-1$ //$NON-NLS-2$ - NLS - Do not translate
			}
			// The index starts at 2 because column 1 is the id that was already bound as the key.
			// From there the columns are read in the order of the select-one-record statement,
			// which includes QUANTITYFILLED as its seventh column.
			index = 2;
			long id3 = rs.getLong(index++);
			if (rs.wasNull()) {
				backorderwol.setWorkOrderLine(null);
			} else {
				backorderwol.setWorkOrderLine(new WorkOrderLine(id3));
			}

			long id4 = rs.getLong(index++);
			if (rs.wasNull()) {
				backorderwol.setStockReservationPerGrade(null);
			} else {
				backorderwol.setStockReservationPerGrade(new StockReservationPerGrade(id4));
			}

			backorderwol.setQuantity(rs.getInt(index++));
			backorderwol.setSystemUserID(rs.getLong(index++));
			backorderwol.setTimestamp(rs.getTimestamp(index++));
			backorderwol.setQuantityFilled(rs.getInt(index++));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(BackOrderWOL backorderwol) throws ServerArchipelException {
		// Only the work order line is loaded in detail. The stock reservation stays as an id-only
		// reference.
		genericLoadInfo(backorderwol.getWorkOrderLine());
	}

	/**
	 * Binds one parameter list for both the insert and the update statements. On create, the new
	 * id takes parameter 1. On store, the id goes last to fill the WHERE clause. In both cases the
	 * middle six values are in the same order.
	 */
	public long createOrStore(PreparedStatement stmt, BackOrderWOL backorderwol, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// We have to get the next sequence from our table
			try {
				// The id comes from a table sequence before the insert, so the object carries its
				// id even if the insert later fails. Any failure here is rethrown as an
				// SQLException with the resource message.
				id = getTableNextID(Transaction.getConnection(), "BACKORDERWOL"); // $NON-NLS-1$ - NLS - Do not translate
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID")); // $NON-NLS-1$ //$NON-NLS-2$ - NLS - Do not translate
			}
			// We set the new id in the object
			backorderwol.setID(id);
			stmt.setLong(1, backorderwol.getID());
			index++;
		}

		if (backorderwol.getWorkOrderLine() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, backorderwol.getWorkOrderLine().getID());
		}
		if (backorderwol.getStockReservationPerGrade() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, backorderwol.getStockReservationPerGrade().getID());
		}
		stmt.setInt(index++, backorderwol.getQuantity());
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the server's current time, never the value held by the object.
		// The given sysUserID likewise replaces the stored user.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(index++, backorderwol.getQuantityFilled());
		if (!createOperation) {
			// WHERE
			stmt.setLong(index++, backorderwol.getID());
		}

		int rows = stmt.executeUpdate();
		// An update that matches no row is reported as NO_DATA_FOUND. Inserts are not checked this
		// way.
		if (!createOperation) {
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); // $NON-NLS-1$ //$NON-NLS-2$ - NLS - Do not translate
			}
		}
		// Returns 0 for a store. For a create, returns the new sequence id.
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, BackOrderWOL backorderwol, long sysUserID) throws Exception {
		return createOrStore(stmt, backorderwol, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, BackOrderWOL backorderwol, long sysUserID) throws Exception {
		createOrStore(stmt, backorderwol, sysUserID, false);
	}

	// ----------------------- Statement Builder Section ---------------------

	/**
	 * @return Returns the select all statement <code>String</code>
	 */
	private static String getSQLSelectAll() {
		return	" select BACKORDERWOL_ID, WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP, QUANTITYFILLED " +  // $NON-NLS-1$ - NLS - Do not translate
				" from BACKORDERWOL " +  // $NON-NLS-1$ - NLS - Do not translate
				" where 0=0"; // $NON-NLS-1$ - NLS - Do not translate
	}

	/**
	 * @return Returns the select one record statement <code>String</code>
	 */
	private static String getSQLSelectOneRecord() {
		return	" select BACKORDERWOL_ID, WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP, QUANTITYFILLED " +  // $NON-NLS-1$ - NLS - Do not translate
				" from BACKORDERWOL " +  // $NON-NLS-1$ - NLS - Do not translate
				" where BACKORDERWOL_ID = ? "; // $NON-NLS-1$ - NLS - Do not translate
	}

	/**
	 * @return Returns the insert statement <code>String</code>
	 */
	private static String getSQLInsert() {
		return	" insert into BACKORDERWOL " + // $NON-NLS-1$ - NLS - Do not translate
				" (BACKORDERWOL_ID, WORKORDERLINE_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP, QUANTITYFILLED ) " + // $NON-NLS-1$ - NLS - Do not translate
				" values ( " + getParams(7) + " )"; // $NON-NLS-1$ //$NON-NLS-2$ - NLS - Do not translate
	}

	/**
	 * @return Returns the Update Statement <code>String</code>
	 */
	private static String getSQLUpdate() {
		return	" update BACKORDERWOL " + // $NON-NLS-1$ - NLS - Do not translate
				" set " + // $NON-NLS-1$ - NLS - Do not translate
				" WORKORDERLINE_ID = ?, STOCKRESERVATIONPERGRADE_ID = ?, QUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, QUANTITYFILLED = ? " + // $NON-NLS-1$ - NLS - Do not translate
				" where BACKORDERWOL_ID = ? "; // $NON-NLS-1$ - NLS - Do not translate
	}

	/**
	 * @return Returns the delete statement <code>String</code>
	 */
	private static String getSQLDelete() {
		return	" delete from BACKORDERWOL" + // $NON-NLS-1$ - NLS - Do not translate
				" where BACKORDERWOL_ID = ? "; // $NON-NLS-1$ - NLS - Do not translate
	}

	/**
	 * @return Returns the information to be used to validate the update transaction <code>String</code>
	 */
	private static String getLockAndGetUpdateInfo() {
		return	" select SYSTEMUSER_ID, TIMESTAMP" + // $NON-NLS-1$ - NLS - Do not translate
				" from BACKORDERWOL" + // $NON-NLS-1$ - NLS - Do not translate
				" where BACKORDERWOL_ID = ? for update "; // $NON-NLS-1$ - NLS - Do not translate
	}

	@Override
	public BackOrderWOL getBackOrderWOL(long lineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		BackOrderWOL boWOL = null;

		try {
			String sqlStatement = "SELECT BOWOL.BACKORDERWOL_ID " + // $NON-NLS-1$ - NLS - Do not translate
					"FROM BACKORDERWOL BOWOL " +  // $NON-NLS-1$ - NLS - Do not translate
					"WHERE BOWOL.WORKORDERLINE_ID = ?"; // $NON-NLS-1$ - NLS - Do not translate

			stmt = con.prepareStatement(sqlStatement);


			stmt.setLong(1, lineID);

			rs = stmt.executeQuery();
			// If several back orders point to the same line, only the first row returned is used.
			// An id that is not positive means none was found, and null is returned.
			long id = -1;
			if (rs.next()) {
				id = rs.getLong(1);
			}
			if (id > 0) {
				boWOL = new BackOrderWOL(id);
				load(boWOL);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return boWOL;
	}

	@Override
	public boolean isBOWOLLinkedToPurchaseRequisition(long backOrderWOLID) throws ServerArchipelException {
		int index = 1;
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try {
			String sqlStatement = " SELECT COUNT(1)" + // $NON-NLS-1$ - NLS - Do not translate
					" \n" + // $NON-NLS-1$ - NLS - Do not translate
					"  FROM backorderwol            bo, \n" + // $NON-NLS-1$ - NLS - Do not translate
					"       backorderexecutionwol   boe, \n" + // $NON-NLS-1$ - NLS - Do not translate
					"       backorderrequisitionwol bor \n" + // $NON-NLS-1$ - NLS - Do not translate
					" WHERE bo.backorderwol_id = boe.backorderwol_id \n" + // $NON-NLS-1$ - NLS - Do not translate
					"   AND boe.backorderexecutionwol_id = bor.backorderexecutionwol_id \n" + // $NON-NLS-1$ - NLS - Do not translate
					"   AND bo.backorderwol_id = ? "; // $NON-NLS-1$ - NLS - Do not translate

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, backOrderWOLID);

			rs = stmt.executeQuery();

			// Returns true if at least one requisition is reached through any execution of this
			// back order.
			if (rs.next() && rs.getInt(1) > 0) {
				result = true;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public int getBOWOLReplenishmentQTY(long stockReservationPerGradeID, long stockRoomID) throws ServerArchipelException {
		int index = 1;
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int result = 0;

		try {
			// The sum counts only the still-unfilled part of each back order (QUANTITY -
			// QUANTITYFILLED). A row qualifies when its own reservation id equals the given id, or
			// when that reservation's item definition matches the line's product, size and
			// requested grade. NVL maps a null reservation to 0, so such rows match the first
			// branch only when 0 is passed.
			String sqlStatement = "select sum (BWOL.QUANTITY - BWOL.QUANTITYFILLED)\n" + // $NON-NLS-1$ - NLS - Do not translate
					"from BACKORDERWOL BWOL, WORKORDER WO, WORKORDERLINE WOL\n" + // $NON-NLS-1$ - NLS - Do not translate
					" where BWOL.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\n" + // $NON-NLS-1$ - NLS - Do not translate
					" and WOL.WORKORDER_ID = WO.WORKORDER_ID\n" + // $NON-NLS-1$ - NLS - Do not translate
					" and\tcase\n" + // $NON-NLS-1$ - NLS - Do not translate
					"         when NVL(BWOL.STOCKRESERVATIONPERGRADE_ID, 0) = ? then 1\n" + // $NON-NLS-1$ - NLS - Do not translate
					"         when exists\n" + // $NON-NLS-1$ - NLS - Do not translate
					"          (select 1\n" + // $NON-NLS-1$ - NLS - Do not translate
					"                 from STOCKRESERVATIONPERGRADE SRG,\n" + // $NON-NLS-1$ - NLS - Do not translate
					"                      STOCKDEFINITIONPERITEM   SDI\n" + // $NON-NLS-1$ - NLS - Do not translate
					"                where SDI.STOCKDEFINITIONPERITEM_ID =\n" + // $NON-NLS-1$ - NLS - Do not translate
					"                      SRG.STOCKDEFINITIONPERITEM_ID\n" + // $NON-NLS-1$ - NLS - Do not translate
					"                  and SRG.STOCKRESERVATIONPERGRADE_ID = ?\n" + // $NON-NLS-1$ - NLS - Do not translate
					"                  and SDI.PRODUCT_ID = WOL.PRODUCT_LINK_ID\n" + // $NON-NLS-1$ - NLS - Do not translate
					"                  and SDI.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_LINK_ID\n" + // $NON-NLS-1$ - NLS - Do not translate
					"                  and SRG.QUALITYGRADE_ID = WOL.REQUESTEDGRADE_ID) then 1\n" + // $NON-NLS-1$ - NLS - Do not translate
					"         else 2\n" + // $NON-NLS-1$ - NLS - Do not translate
					"       end = 1 and WO.PROCESSINGSTOCKROOM_ID = ? " + // $NON-NLS-1$ - NLS - Do not translate
					" and WO.STATUS_ID IN (?, ?, ?) " + // $NON-NLS-1$ - NLS - Do not translate
					"\tand WO.ORIGIN = ? "; // $NON-NLS-1$ - NLS - Do not translate

			stmt = con.prepareStatement(sqlStatement);

			// The same reservation id is bound twice: once for the direct match in the CASE and
			// once inside the EXISTS subquery. The binding order must follow the placeholders in
			// the SQL text.
			stmt.setLong(index++, stockReservationPerGradeID);
			stmt.setLong(index++, stockReservationPerGradeID);
			stmt.setLong(index++, stockRoomID);
			// Work order statuses counted as open
			stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale())); // $NON-NLS-1$ //$NON-NLS-2$ - NLS - Do not translate
			stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "20", getSession().getLocale())); // $NON-NLS-1$ //$NON-NLS-2$ - NLS - Do not translate
			stmt.setLong(index++, AppServer.getInstance().getStatusID("WO", "25", getSession().getLocale())); // $NON-NLS-1$ //$NON-NLS-2$ - NLS - Do not translate
			// Binds the WO.ORIGIN filter, so only work orders with this origin value are summed.
			stmt.setLong(index++, 12L);

			rs = stmt.executeQuery();

			// An aggregate query always returns one row. When no rows qualify, SUM yields NULL and
			// getInt returns 0.
			rs.next();
			result = rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void deleteBackOrderWOLForWOL(long lineID) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			// Removes every back order of the line in one statement. Deleting zero rows is not
			// treated as an error.
			String sqlStatement = "delete from BACKORDERWOL BOWOL where BOWOL.WORKORDERLINE_ID = ?"; // $NON-NLS-1$ - NLS - Do not translate

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, lineID);

			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateBOWOLQuantity (long boWOLID, int quantity) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index = 1;

		try {
			// The quantity is added to the stored value, not written over it, so callers pass a
			// delta, which may be negative. An unknown id changes nothing and raises no error.
			String sqlStatement = " update BACKORDERWOL BOWOL " + // $NON-NLS-1$ - NLS - Do not translate
					"   set BOWOL.QUANTITY = BOWOL.QUANTITY + ?, BOWOL.SYSTEMUSER_ID = ?, BOWOL.TIMESTAMP = ? " + // $NON-NLS-1$ - NLS - Do not translate
					" where BOWOL.BACKORDERWOL_ID = ?"; // $NON-NLS-1$ - NLS - Do not translate

			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt(index++, quantity);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, boWOLID);

			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateBOWOLQuantityFilled (long boWOLID, int quantityFilled) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index = 1;

		try {
			// Works the same way as the quantity update: the filled amount is added to the current
			// value as a delta, and the user and timestamp are refreshed.
			String sqlStatement = "update BACKORDERWOL BOWOL " + // $NON-NLS-1$ - NLS - Do not translate
					"   set BOWOL.QUANTITYFILLED = BOWOL.QUANTITYFILLED + ?, BOWOL.SYSTEMUSER_ID = ?, BOWOL.TIMESTAMP = ? " + // $NON-NLS-1$ - NLS - Do not translate
					" where BOWOL.BACKORDERWOL_ID = ? "; // $NON-NLS-1$ - NLS - Do not translate

			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt(index++, quantityFilled);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, boWOLID);

			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}
	}
}
