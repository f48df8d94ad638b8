/*
 * Maps BACKORDERWOLE rows to BackOrderWOLE objects and back through plain JDBC on the connection
 * supplied by Transaction. The constructor hands fixed insert, update, delete and single-row
 * select SQL to the PersistenceDelegate base, while createOrStore and loadInfo work on a statement
 * the caller has already prepared. The query helpers further down prepare and close their own
 * statements instead. Linked emblem and stock reservation objects are built as ID-only shells, and
 * loadDetails fills in the emblem and its work order line on request. Column order in every SQL
 * string must match the positional reads and binds in the Java code.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderWOLE;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLineEmblem;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDBackOrderWOLE extends PersistenceDelegate<BackOrderWOLE> implements IPDBackOrderWOLE {

	/**
	 * The base-class fields receive the SQL once per instance; the bind positions in createOrStore
	 * and the read positions in loadInfo depend on these exact column lists.
	 */
	public PDBackOrderWOLE() {		
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
	}
	
	public ArrayList<BackOrderWOLE> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BackOrderWOLE> al = null;
		try {
			/*
			 * Build query and WHERE clause
			 */
			String sqlStatement = getSQLSelectAll();
			// getSQLSelectAll ends in "where 0=0", so any criteria can be appended with " AND "
			// without checking whether a WHERE clause already exists; binding is skipped when
			// there is no clause, since there are then no placeholders.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			/*
			 * Build result
			 */
			al = new ArrayList<BackOrderWOLE>(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				// Column 1 holds the ID, so reading starts at column 2: emblem ID, stock
				// reservation ID, quantity, user, timestamp and filled quantity occupy columns 2
				// to 7.
				int index=1;
				index++;
				BackOrderWOLE backorderwole = new BackOrderWOLE(id);
				long id1= rs.getLong(index++);
				// getLong returns 0 for SQL NULL, so wasNull is what tells a missing link apart
				// from an ID of 0.
				if (rs.wasNull())
					backorderwole.setWorkOrderLineEmblem(null);
				else
					backorderwole.setWorkOrderLineEmblem(new WorkOrderLineEmblem(id1));
				long id2= rs.getLong(index++);
				if (rs.wasNull())
					backorderwole.setStockReservationPerGrade(null);
				else
					backorderwole.setStockReservationPerGrade(new StockReservationPerGrade(id2));
				backorderwole.setQuantity(rs.getInt(index++));
				backorderwole.setSystemUserID(rs.getLong(index++));
				backorderwole.setTimestamp(rs.getTimestamp(index++));
				backorderwole.setQuantityFilled(rs.getInt(index++));
				al.add(backorderwole);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The caller owns the statement and must have prepared it with the single-record select; only
	 * the result set is closed here, leaving the statement to the caller.
	 */
	public void loadInfo(PreparedStatement stmt, BackOrderWOLE backorderwole) throws Exception {
		int index=1;
		ResultSet rs = null;
		try {
			stmt.setLong(1, backorderwole.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) 
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Skips column 1, the ID already known from the object.
			index=2;
			long id3=rs.getLong(index++);
			if (rs.wasNull())
				backorderwole.setWorkOrderLineEmblem(null);
			else
				backorderwole.setWorkOrderLineEmblem(new WorkOrderLineEmblem(id3));
			long id4=rs.getLong(index++);
			if (rs.wasNull())
				backorderwole.setStockReservationPerGrade(null);
			else
				backorderwole.setStockReservationPerGrade(new StockReservationPerGrade(id4));
			backorderwole.setQuantity(rs.getInt(index++));
			backorderwole.setSystemUserID(rs.getLong(index++));
			backorderwole.setTimestamp(rs.getTimestamp(index++));
			backorderwole.setQuantityFilled(rs.getInt(index++));
		} finally {
			DbUtils.close(rs);
		}
	}
	
	/**
	 * Requires a non-null emblem, otherwise the second call throws NullPointerException; the
	 * emblem is loaded first because the work order line is read from it.
	 */
	public void loadDetails(BackOrderWOLE backorderwole) throws ServerArchipelException {
		genericLoadInfo(backorderwole.getWorkOrderLineEmblem());
		genericLoadInfo(backorderwole.getWorkOrderLineEmblem().getWorkOrderLine());
	}
	
	/**
	 * Parameter positions differ by operation: insert binds the new ID at 1 and the fields at 2 to
	 * 7, while update binds the fields at 1 to 6 and the ID at 7 for its WHERE clause. For
	 * example, quantity goes to position 4 on create and to position 3 on store. Returns the new
	 * ID on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, BackOrderWOLE backorderwole, long sysUserID,
            boolean createOperation) throws Exception{
		long id=0;
		int index = 1;
		if (createOperation) {
			try {
				/*
				 * Assign ID
				 */
				id = getTableNextID(Transaction.getConnection(), "BACKORDERWOLE");
			} catch (Exception ex) {
				// The cause is dropped; only the localized message reaches the caller.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			backorderwole.setID(id);
			stmt.setLong(1, backorderwole.getID());
			index++;
		}
		if (backorderwole.getWorkOrderLineEmblem() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
		   stmt.setLong(index++, backorderwole.getWorkOrderLineEmblem().getID());
		if (backorderwole.getStockReservationPerGrade() == null)
            stmt.setNull(index++, Types.NUMERIC);
        else
		   stmt.setLong(index++, backorderwole.getStockReservationPerGrade().getID());
		stmt.setInt(index++, backorderwole.getQuantity());
		// The user and timestamp come from the argument and the clock, not from the object, so
		// whatever the object holds for them is not written.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(index++, backorderwole.getQuantityFilled());
		if (!createOperation) 
			stmt.setLong(index++, backorderwole.getID());
		int rows=stmt.executeUpdate();
		// An update that matches no row means no row has this ID, and is reported as
		// NO_DATA_FOUND; inserts are not checked.
		if (!createOperation && (rows==0)) 
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	public long create(PreparedStatement stmt, BackOrderWOLE backorderwole, long sysUserID) throws Exception{
		return this.createOrStore(stmt, backorderwole, sysUserID, true);
	}

	public void store(PreparedStatement stmt, BackOrderWOLE backorderwole, long sysUserID) throws Exception{
		this.createOrStore(stmt, backorderwole, sysUserID, false);
	}
	
	private static String getSQLSelectAll() {
		return " select BACKORDERWOLE_ID, WORKORDERLINEEMBLEM_ID, "
			+ "STOCKRESERVATIONPERGRADE_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP, QUANTITYFILLED "
			+ " from BACKORDERWOLE "
			+ " where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return " select BACKORDERWOLE_ID, WORKORDERLINEEMBLEM_ID, "
			+ "STOCKRESERVATIONPERGRADE_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP, QUANTITYFILLED "
			+ " from BACKORDERWOLE "
			+ " where BACKORDERWOLE_ID = ? ";		
	}

	private static String getSQLInsert() {
		return " insert into BACKORDERWOLE "
			+ " (BACKORDERWOLE_ID, WORKORDERLINEEMBLEM_ID, STOCKRESERVATIONPERGRADE_ID, QUANTITY, "
			+ "SYSTEMUSER_ID, TIMESTAMP, QUANTITYFILLED ) "
			+ " values ( " + getParams(7) + " )";
	}

	private static String getSQLUpdate() {
		return " update BACKORDERWOLE "
		+ " set "
		+ " WORKORDERLINEEMBLEM_ID = ?, "
		+ "STOCKRESERVATIONPERGRADE_ID = ?, "
		+ "QUANTITY = ?, "
		+ "SYSTEMUSER_ID = ?, "
		+ "TIMESTAMP = ?, "
		+ "QUANTITYFILLED = ? "
		+ " where BACKORDERWOLE_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from BACKORDERWOLE where BACKORDERWOLE_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from BACKORDERWOLE where BACKORDERWOLE_ID = ? for update ";
	}	
	
	/**
	 * Looks up the back order by emblem ID, takes only the first row and fully loads it; returns
	 * null when there is none, since -1 marks not found and only a positive ID is loaded.
	 */
	public BackOrderWOLE getBackOrderWOLE(long lineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		//The backorderwole is unique for wole
		BackOrderWOLE boWOLE = null;
		try {
			String sqlStatement = "SELECT BOWOLE.BACKORDERWOLE_ID FROM BACKORDERWOLE BOWOLE WHERE " +
								"BOWOLE.WORKORDERLINEEMBLEM_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, lineID);
			long id = -1;
			rs = stmt.executeQuery();
			if (rs.next())
				id = rs.getLong(1);
			if (id>0) {
				boWOLE = new BackOrderWOLE(id);
				load(boWOLE);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return boWOLE;
	}

	public boolean isBOWOLELinkedToPurchaseRequisition(long backOrderWOLEID) throws ServerArchipelException {
		int index=1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		try {
			// Counts requisition rows reached from this back order through its execution rows; a
			// back order with executions but no requisitions gives 0 and so false.
			String sqlStatement = "  SELECT COUNT(1) \n   FROM backorderwole            bo, \n        backorderexecutionwole   boe, \n        backorderrequisitionwole bor \n  WHERE bo.backorderwole_id = boe.backorderwole_id \n    AND boe.backorderexecutionwole_id = bor.backorderexecutionwole_id\n    AND bo.backorderwole_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, backOrderWOLEID);
			rs = stmt.executeQuery();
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
	
	/**
	 * Returns an empty list, not null, when nothing matches; each ID found triggers its own load,
	 * so one further query runs per row.
	 */
	public ArrayList<BackOrderWOLE> getBackOrderWOLEForWOL(long lineID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BackOrderWOLE> result = new ArrayList<BackOrderWOLE>();
		try {
			// DISTINCT keeps each back order once even when the joins yield several rows for it.
			String sqlStatement = "SELECT DISTINCT BOWOLE.BACKORDERWOLE_ID\n  FROM BACKORDERWOLE BOWOLE, WORKORDERLINE WOL, WORKORDERLINEEMBLEM WOLE\n" +
								" WHERE BOWOLE.WORKORDERLINEEMBLEM_ID = WOLE.WORKORDERLINEEMBLEM_ID\n   AND WOLE.WORKORDERLINE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, lineID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				BackOrderWOLE boWOLE = new BackOrderWOLE(rs.getLong(1));
				load(boWOLE);
				result.add(boWOLE);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Removes every back order row for the emblem; zero affected rows is not treated as an error.
	 */
	public void deleteBackOrderWOLEmblemForWOLE(long wolEmblemID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = "DELETE FROM BACKORDERWOLE BOWOLE WHERE BOWOLE.WORKORDERLINEEMBLEM_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wolEmblemID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

}
