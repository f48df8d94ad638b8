/*
 * Maps rows of BACKORDERPURCHASEORDERWOLE, each linking a back-order execution record to a
 * purchase order line detail and stamped with a user ID and time, to and from
 * BackOrderPurchaseOrderWOLE objects. The constructor puts the insert, update, delete, single-row
 * select and lock-for-update SQL into inherited fields, and create and store both run through
 * createOrStore, which binds values in the column order of those strings. getCollection and
 * loadInfo read the same five columns by position. The four exists methods join the link table
 * through the purchase order tables to test whether a link exists for one emblem line or one work
 * order whose purchase order header has, or lacks, one looked-up status. All queries run on the
 * connection from Transaction.getConnection().
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderExecutionWOLE;
import obvatia.bl.garment.BackOrderPurchaseOrderWOLE;
import obvatia.bl.garment.PurchaseOrderLineDetail;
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

/**
 * PDBackOrderPurchaseOrderWOLE Persistence Manager.
 * 
 */

@Repository
public final class PDBackOrderPurchaseOrderWOLE extends PersistenceDelegate<BackOrderPurchaseOrderWOLE> implements IPDBackOrderPurchaseOrderWOLE {

	/**
	 * Fills the inherited statement fields with this table's SQL; the placeholder order in each
	 * string must stay in step with the binding in createOrStore and the positional reads in
	 * getCollection and loadInfo.
	 */
	public PDBackOrderPurchaseOrderWOLE() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Loads every row matching the criteria and builds one object per row; the linked execution
	 * and line detail are created holding only their IDs, not loaded from their own tables.
	 */
	@Override
	public ArrayList<BackOrderPurchaseOrderWOLE> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BackOrderPurchaseOrderWOLE> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = null;
			// The base query ends in "where 0=0", so any clause from the criteria can be appended
			// with " AND " whether or not other conditions exist; a null clause means no filter
			// and no binding.
			sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size is only a capacity hint for the list; if it is zero the list still
			// grows as rows are added.
			al = new ArrayList<BackOrderPurchaseOrderWOLE>(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				// Column 1 is the ID read just above, so the pre-increments read columns 2 to 5:
				// execution ID, line detail ID, user ID, timestamp.
				int index = 1;
				BackOrderPurchaseOrderWOLE backorderpurchaseorderwole = new BackOrderPurchaseOrderWOLE(id);
				backorderpurchaseorderwole.setBackOrderExecutionWOLE(new BackOrderExecutionWOLE(rs.getLong(++index)));
				backorderpurchaseorderwole.setPurchaseOrderLineDetail(new PurchaseOrderLineDetail(rs.getLong(++index)));
				backorderpurchaseorderwole.setSystemUserID(rs.getLong(++index));
				backorderpurchaseorderwole.setTimestamp(rs.getTimestamp(++index));
				al.add(backorderpurchaseorderwole);
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the caller gets the rows built so far,
			// or null when the failure came before the list was created.
			ExceptionHandlerServer.handle(e);
			return al;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Runs the single-row select, whose only placeholder is the record ID, and copies columns 2 to
	 * 5 into the given object; a missing row raises an SQLException carrying NO_DATA_FOUND.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, BackOrderPurchaseOrderWOLE backorderpurchaseorderwole) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(1, backorderpurchaseorderwole.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Starts at 2 with post-increment, giving the same column positions as
				// getCollection.
				index = 2;
				backorderpurchaseorderwole.setBackOrderExecutionWOLE(new BackOrderExecutionWOLE(rs.getLong(index++)));
				backorderpurchaseorderwole.setPurchaseOrderLineDetail(new PurchaseOrderLineDetail(rs.getLong(index++)));
				backorderpurchaseorderwole.setSystemUserID(rs.getLong(index++));
				backorderpurchaseorderwole.setTimestamp(rs.getTimestamp(index++));
			} else
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Does nothing; a loaded record holds only the four values set in loadInfo.
	 */
	@Override
	public void loadDetails(BackOrderPurchaseOrderWOLE backorderpurchaseorderwole) throws ServerArchipelException {
	}

	/**
	 * Binds the insert or update statement and executes it, returning the new ID on create and 0
	 * on store. On create the ID takes placeholder 1 and the four columns take 2 to 5; on store
	 * the columns take 1 to 4 and the ID goes last, at 5, for the where clause.
	 */
	public long createOrStore(PreparedStatement stmt, BackOrderPurchaseOrderWOLE backorderpurchaseorderwole, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		int rows;
		if (createOperation) {
			// ID
			try {
				// The new ID is taken from the table's sequence before the insert and written back
				// to the object, so the caller sees it even though the method also returns it.
				id = getTableNextID(Transaction.getConnection(), "BACKORDERPURCHASEORDERWOLE");
			} catch (Exception ex) {
				// Any failure to get the ID becomes an SQLException with the bundle's
				// "msgFail_to_get_nextID" text, so nothing is inserted.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			backorderpurchaseorderwole.setID(id);
			stmt.setLong(1, backorderpurchaseorderwole.getID());
			index++;
		}
		// BackOrderExecutionWOLE
		stmt.setLong(index++, backorderpurchaseorderwole.getBackOrderExecutionWOLE().getID());
		// PurchaseOrderLineDetail
		stmt.setLong(index++, backorderpurchaseorderwole.getPurchaseOrderLineDetail().getID());
		// SystemUser
		stmt.setLong(index++, sysUserID);
		// Timestamp
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, backorderpurchaseorderwole.getID());
		}
		rows = stmt.executeUpdate();
		// Only an update is checked for zero affected rows, which means the ID no longer exists;
		// an insert's row count is not examined.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, BackOrderPurchaseOrderWOLE backorderpurchaseorderwole, long sysUserID) throws Exception {
		return createOrStore(stmt, backorderpurchaseorderwole, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, BackOrderPurchaseOrderWOLE backorderpurchaseorderwole, long sysUserID) throws Exception {
		createOrStore(stmt, backorderpurchaseorderwole, sysUserID, false);
	}

	/**
	 * Same columns as the single-row select but with the open "where 0=0" tail that getCollection
	 * extends.
	 */
	private static String getSQLSelectAll() {
		return  	 " select BACKORDERPURCHASEORDERWOLE_ID, BACKORDEREXECUTIONWOLE_ID, PURCHASEORDERLINEDETAIL_ID,"
	+ 	 		 " SYSTEMUSER_ID, TIMESTAMP "
	+ 	 		 " from BACKORDERPURCHASEORDERWOLE "
	+ 	 		 " where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return  	 " select BACKORDERPURCHASEORDERWOLE_ID, BACKORDEREXECUTIONWOLE_ID, PURCHASEORDERLINEDETAIL_ID,"
	+ 	 		 " SYSTEMUSER_ID, TIMESTAMP "
	+ 	 		 " from BACKORDERPURCHASEORDERWOLE "
	+ 	 		 " where BACKORDERPURCHASEORDERWOLE_ID = ? ";
	}

	/**
	 * getParams(5) supplies the five placeholders in the column order listed, matching the create
	 * branch of createOrStore.
	 */
	private static String getSQLInsert() {
		return  	 " insert into BACKORDERPURCHASEORDERWOLE "
	+ 	 		 " (BACKORDERPURCHASEORDERWOLE_ID, BACKORDEREXECUTIONWOLE_ID, PURCHASEORDERLINEDETAIL_ID,"
	+ 	 		 " SYSTEMUSER_ID, TIMESTAMP ) "
	+ 	 		 " values ( "
	+ 	 		 getParams(5) + " )";
	}

	private static String getSQLUpdate() {
		return  	 " update BACKORDERPURCHASEORDERWOLE "
	+ 	 		 " set "
	+ 	 		 " BACKORDEREXECUTIONWOLE_ID = ?, PURCHASEORDERLINEDETAIL_ID = ?,"
	+ 	 		 " SYSTEMUSER_ID = ?, TIMESTAMP = ? "
	+ 	 		 " where BACKORDERPURCHASEORDERWOLE_ID = ? ";
	}

	private static String getSQLDelete() {
		return  	 " delete from BACKORDERPURCHASEORDERWOLE "
	+ 	 		 "where BACKORDERPURCHASEORDERWOLE_ID = ? ";
	}

	/**
	 * Locks the row and returns its user ID and timestamp, the two values createOrStore overwrites
	 * on every write.
	 */
	private static String getLockAndGetUpdateInfo() {
		return  	 " select SYSTEMUSER_ID, TIMESTAMP from BACKORDERPURCHASEORDERWOLE where BACKORDERPURCHASEORDERWOLE_ID = ? for update ";
	}

	/**
	 * Creates one link record per execution ID in the list, each pointing at the same purchase
	 * order line detail, through the inherited single-argument create; an empty list creates
	 * nothing, and repeated IDs are not filtered, so each occurrence becomes its own row.
	 */
	@Override
	public void createBackOrderPurchaseWOLEForPreqExecutionList(long purchaseOrderLineDetailID,ArrayList<Long> boExecWoleList) throws ServerArchipelException{
		for (Long boExecWoleID : boExecWoleList) {
			BackOrderPurchaseOrderWOLE borWole=new BackOrderPurchaseOrderWOLE();
			borWole.setPurchaseOrderLineDetail(new PurchaseOrderLineDetail(purchaseOrderLineDetailID));
			borWole.setBackOrderExecutionWOLE(new BackOrderExecutionWOLE(boExecWoleID));
			create(borWole);
		}
		
	}

	/**
	 * True when at least one link row ties the given emblem line, through its back-order and
	 * execution records, to a purchase order line whose header status differs from the looked-up
	 * status.
	 */
	@Override
	public boolean existsBackOrderPurchaseOrderWOLEForWOLE(long workOrderLineEmblemID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result=false;
		try {
			String sqlStatement = 
					"SELECT BOP.BACKORDERPURCHASEORDERWOLE_ID\n" +
					"  FROM BACKORDERPURCHASEORDERWOLE BOP,\n" +
					"       BACKORDEREXECUTIONWOLE     BOE,\n" +
					"       BACKORDERWOLE              BOL,\n" +
					"       PURCHASEORDERLINEDETAIL    POLD,\n" +
					"       PURCHASEORDERLINE          POL,\n" +
					"       PURCHASEORDERHEADER        POH\n" +
					" WHERE BOP.BACKORDEREXECUTIONWOLE_ID = BOE.BACKORDEREXECUTIONWOLE_ID\n" +
					"   AND BOE.BACKORDERWOLE_ID = BOL.BACKORDERWOLE_ID\n" +
					"   AND BOP.PURCHASEORDERLINEDETAIL_ID = POLD.PURCHASEORDERLINEDETAIL_ID\n" +
					"   AND POLD.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID\n" +
					"   AND POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID\n" +
					"   AND POH.STATUS_ID <> ?\n" +
					"   AND BOL.WORKORDERLINEEMBLEM_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			// The status ID is resolved on each call from the "PO" and "05" codes with the session
			// locale, and bound as placeholder 1; the emblem line ID is placeholder 2.
			stmt.setLong(1, AppServer.getInstance().getStatusID("PO", "05", getSession().getLocale()));
			stmt.setLong(2, workOrderLineEmblemID);
			rs = stmt.executeQuery();
			if (rs.next())
				result = true;
		}catch (Exception e) {
			// A failure is passed to the handler and, if it returns, the method reports false, the
			// same as finding no row.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Same join as the method above with the status test reversed: true only when a matching
	 * link's header has exactly the looked-up status.
	 */
	@Override
	public boolean existsBackOrderPurchaseOrderWOLEForWOLEForNotApprovedPO(
			long workOrderLineEmblemID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result=false;
		try {
			String sqlStatement = 
					"SELECT BOP.BACKORDERPURCHASEORDERWOLE_ID\n" +
					"  FROM BACKORDERPURCHASEORDERWOLE BOP,\n" +
					"       BACKORDEREXECUTIONWOLE     BOE,\n" +
					"       BACKORDERWOLE              BOL,\n" +
					"       PURCHASEORDERLINEDETAIL    POLD,\n" +
					"       PURCHASEORDERLINE          POL,\n" +
					"       PURCHASEORDERHEADER        POH\n" +
					" WHERE BOP.BACKORDEREXECUTIONWOLE_ID = BOE.BACKORDEREXECUTIONWOLE_ID\n" +
					"   AND BOE.BACKORDERWOLE_ID = BOL.BACKORDERWOLE_ID\n" +
					"   AND BOP.PURCHASEORDERLINEDETAIL_ID = POLD.PURCHASEORDERLINEDETAIL_ID\n" +
					"   AND POLD.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID\n" +
					"   AND POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID\n" +
					"   AND POH.STATUS_ID = ?\n" +
					"   AND BOL.WORKORDERLINEEMBLEM_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, AppServer.getInstance().getStatusID("PO", "05", getSession().getLocale()));
			stmt.setLong(2, workOrderLineEmblemID);
			rs = stmt.executeQuery();
			if (rs.next())
				result = true;
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	

	/**
	 * Walks from the work order's lines to their emblem lines, back-order and execution records,
	 * links and purchase order headers; true when any reached header's status differs from the
	 * looked-up status.
	 */
	@Override
	public boolean existsBackOrderExecutionWOLEOnPurchaseOrderForWO(long woID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result=false;
		try {
			String sqlStatement = 
					"SELECT 1\n" +
					"  FROM WORKORDERLINE              WOL,\n" +
					"       WORKORDERLINEEMBLEM        WOLE,\n" +
					"       BACKORDERWOLE              BOWOLE,\n" +
					"       BACKORDEREXECUTIONWOLE     BOEE,\n" +
					"       BACKORDERPURCHASEORDERWOLE BORWOLE,\n" +
					"       PURCHASEORDERLINEDETAIL    POLD,\n" +
					"       PURCHASEORDERLINE          POL,\n" +
					"       PURCHASEORDERHEADER        POH\n" +
					" WHERE WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID\n" +
					"   AND WOLE.WORKORDERLINEEMBLEM_ID = BOWOLE.WORKORDERLINEEMBLEM_ID\n" +
					"   AND BOWOLE.BACKORDERWOLE_ID = BOEE.BACKORDERWOLE_ID\n" +
					"   AND BOEE.BACKORDEREXECUTIONWOLE_ID = BORWOLE.BACKORDEREXECUTIONWOLE_ID      \n" +
					"   AND BORWOLE.PURCHASEORDERLINEDETAIL_ID = POLD.PURCHASEORDERLINEDETAIL_ID\n" +
					"   AND POLD.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID\n" +
					"   AND POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID\n" +
					"   AND POH.STATUS_ID <> ?\n" +
					"   AND WOL.WORKORDER_ID = ? ";
						
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, AppServer.getInstance().getStatusID("PO", "05", getSession().getLocale()));
			stmt.setLong(2, woID);
			rs = stmt.executeQuery();
			// Only the first row matters, so rs.next() alone gives the answer; as above, a handled
			// failure leaves the result false.
			result= rs.next();
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Same join as the previous work-order method with the status test reversed: true only when a
	 * reached header has exactly the looked-up status.
	 */
	@Override
	public boolean existsBackOrderExecutionWOLEOnPurchaseOrderWaitingForApprovalForWO(
			long woID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result=false;
		try {
			String sqlStatement = 
					"SELECT 1\n" +
					"  FROM WORKORDERLINE              WOL,\n" +
					"       WORKORDERLINEEMBLEM        WOLE,\n" +
					"       BACKORDERWOLE              BOWOLE,\n" +
					"       BACKORDEREXECUTIONWOLE     BOEE,\n" +
					"       BACKORDERPURCHASEORDERWOLE BORWOLE,\n" +
					"       PURCHASEORDERLINEDETAIL    POLD,\n" +
					"       PURCHASEORDERLINE          POL,\n" +
					"       PURCHASEORDERHEADER        POH\n" +
					" WHERE WOL.WORKORDERLINE_ID = WOLE.WORKORDERLINE_ID\n" +
					"   AND WOLE.WORKORDERLINEEMBLEM_ID = BOWOLE.WORKORDERLINEEMBLEM_ID\n" +
					"   AND BOWOLE.BACKORDERWOLE_ID = BOEE.BACKORDERWOLE_ID\n" +
					"   AND BOEE.BACKORDEREXECUTIONWOLE_ID = BORWOLE.BACKORDEREXECUTIONWOLE_ID      \n" +
					"   AND BORWOLE.PURCHASEORDERLINEDETAIL_ID = POLD.PURCHASEORDERLINEDETAIL_ID\n" +
					"   AND POLD.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID\n" +
					"   AND POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID\n" +
					"   AND POH.STATUS_ID = ?\n" +
					"   AND WOL.WORKORDER_ID = ? ";
						
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, AppServer.getInstance().getStatusID("PO", "05", getSession().getLocale()));
			stmt.setLong(2, woID);
			rs = stmt.executeQuery();
			result= rs.next();
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
