/*
 * Stores and queries BACKORDERPURCHASEORDERWOL rows, each linking one back order execution record
 * to one purchase order line detail, and answers yes/no questions about those links. The
 * constructor gives the PersistenceDelegate base its insert, update, delete, single-row load and
 * lock SQL texts. The statements passed to create, store and loadInfo must follow those texts'
 * parameter order. getCollection and the exists methods prepare their own statements on the
 * connection from Transaction, close them in finally and send any failure to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.BackOrderPurchaseOrderWOL;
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

@Repository
public final class PDBackOrderPurchaseOrderWOL extends PersistenceDelegate<BackOrderPurchaseOrderWOL> implements IPDBackOrderPurchaseOrderWOL
{
	/** Creates a new instance of PDBackOrderPurchaseOrderWOL */
	public PDBackOrderPurchaseOrderWOL()
	{
		// Each SQL text fixes the placeholder order that createOrStore and loadInfo bind, so a
		// column change must be made in the SQL text and in the matching binding code together.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	
	/**
	 * Builds one object per row; the select text ends in "where 0=0" so an optional criteria
	 * clause can always be appended with " AND ", and variables are bound only when such a clause
	 * exists.
	 */
	public ArrayList<BackOrderPurchaseOrderWOL> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement       stmt          = null;
		ResultSet               rs            = null;
		ArrayList<BackOrderPurchaseOrderWOL>     al            = null; 

		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
			   sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}			
			rs = stmt.executeQuery();
			// getFetchSize is a driver hint, not the row count, so it only sets the list's
			// starting capacity; a value of 0 is still a valid capacity.
			al = new ArrayList<BackOrderPurchaseOrderWOL>(rs.getFetchSize());
			while(rs.next()) {
				// Column 1 is the ID; index is raised to 2 before use, so columns 2 to 5 map to
				// execution ID, detail ID, user and timestamp in the order of getSQLSelectAll.
				long id               = rs.getLong(1);
				int  index            = 1;
				index++;
				BackOrderPurchaseOrderWOL p = new BackOrderPurchaseOrderWOL(id);
				p.setBackOrderExecutionWOL(new BackOrderExecutionWOL(rs.getLong(index++)));
				p.setPurchaseOrderLineDetail(new PurchaseOrderLineDetail(rs.getLong(index++)));
				p.setSystemUserID(rs.getLong(index++));
				p.setTimestamp(rs.getTimestamp(index++));
				al.add(p);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Fills an object whose ID is already set, using a statement built from the single-row select;
	 * a missing row raises an SQLException whose vendor code is NO_DATA_FOUND instead of leaving
	 * the object unchanged.
	 */
	public void loadInfo(PreparedStatement stmt, BackOrderPurchaseOrderWOL backorderpurchaseorderwol) throws Exception
	{
		int           index = 1;
		ResultSet     rs = null;
		try {
			stmt.setLong(1, backorderpurchaseorderwol.getID());
			rs = stmt.executeQuery();
			if(rs.next()) {
				// Reading starts at column 2 because column 1 is the ID the caller already
				// supplied.
				index = 2;
				backorderpurchaseorderwol.setBackOrderExecutionWOL(new BackOrderExecutionWOL(rs.getLong(index++)));
				backorderpurchaseorderwol.setPurchaseOrderLineDetail(new PurchaseOrderLineDetail(rs.getLong(index++)));
				backorderpurchaseorderwol.setSystemUserID(rs.getLong(index++));
				backorderpurchaseorderwol.setTimestamp(rs.getTimestamp(index++));
			}
			else
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		} finally {
			DbUtils.close(rs);
		}
	}


	public void loadDetails(BackOrderPurchaseOrderWOL backorderpurchaseorderwol) throws ServerArchipelException
	{
	}


	/**
	 * Binds the insert or the update with one routine, shifting the positions. Create: 1 = new ID,
	 * 2 = execution ID, 3 = detail ID, 4 = user, 5 = timestamp. Store: 1 to 4 are the same fields
	 * and 5 is the ID in the where clause. The returned ID is the new one on create and 0 on
	 * store.
	 */
	public long createOrStore(PreparedStatement stmt, BackOrderPurchaseOrderWOL backorderpurchaseorderwol, long sysUserID, boolean createOperation) throws Exception
	{
		long       id    = 0;
		int               index = 1;
		if(createOperation){
			try {
      			// The new ID is fetched from the table's sequence source before binding, and any
      			// failure there is reported as an SQLException carrying the localized
      			// msgFail_to_get_nextID text.
      			id = getTableNextID(Transaction.getConnection(), "BACKORDERPURCHASEORDERWOL");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The ID is written back to the object so the caller holds the key of the inserted
			// row.
			backorderpurchaseorderwol.setID(id);
			stmt.setLong(1, backorderpurchaseorderwol.getID());
			index++;
		}
		// Both linked objects must be set; a null execution or detail reference fails here with a
		// NullPointerException before anything is written.
		stmt.setLong(index++, backorderpurchaseorderwol.getBackOrderExecutionWOL().getID());
		stmt.setLong(index++, backorderpurchaseorderwol.getPurchaseOrderLineDetail().getID());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is always the current server time; the timestamp held on the object
		// is ignored.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if(!createOperation)
			stmt.setLong(index++, backorderpurchaseorderwol.getID());

		int rows = stmt.executeUpdate();
		// An update touching zero rows means the ID no longer exists, reported with the same
		// NO_DATA_FOUND code as loadInfo; an insert is not checked this way.
		if(!createOperation && rows == 0 )
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;      
	}


	/**
	 * Insert path: createOrStore fetches and assigns a new ID.
	 */
	public long create(PreparedStatement stmt, BackOrderPurchaseOrderWOL backorderpurchaseorderwol,long sysUserID) throws Exception
	{
		return createOrStore(stmt, backorderpurchaseorderwol, sysUserID, true);
	}


	/**
	 * Update path: the object's existing ID is bound in the where clause.
	 */
	public void store(PreparedStatement stmt, BackOrderPurchaseOrderWOL backorderpurchaseorderwol,long sysUserID) throws Exception
	{
		createOrStore(stmt, backorderpurchaseorderwol, sysUserID, false);
	}



	/**
	 * "where 0=0" is always true and exists only so getCollection can append criteria.
	 */
	private static String getSQLSelectAll()
	{
		return " select BACKORDERPURCHASEORDERWOL_ID, BACKORDEREXECUTIONWOL_ID, PURCHASEORDERLINEDETAIL_ID, SYSTEMUSER_ID, TIMESTAMP  from BACKORDERPURCHASEORDERWOL  where 0=0";
	}


	private static String getSQLSelectOneRecord()
	{
		return " select BACKORDERPURCHASEORDERWOL_ID, BACKORDEREXECUTIONWOL_ID, PURCHASEORDERLINEDETAIL_ID, SYSTEMUSER_ID, TIMESTAMP  from BACKORDERPURCHASEORDERWOL  where BACKORDERPURCHASEORDERWOL_ID = ? ";
	}


	/**
	 * The count 5 matches the five listed columns, bound by createOrStore in the same order, with
	 * the ID first.
	 */
	private static String getSQLInsert()
	{
		return " insert into BACKORDERPURCHASEORDERWOL  (BACKORDERPURCHASEORDERWOL_ID, BACKORDEREXECUTIONWOL_ID, PURCHASEORDERLINEDETAIL_ID, SYSTEMUSER_ID, TIMESTAMP )  values ( " + getParams(5) + " )";
	}


	/**
	 * The ID is the last placeholder, which is why createOrStore binds it after the four data
	 * fields on store.
	 */
	private static String getSQLUpdate()
	{
		return " update BACKORDERPURCHASEORDERWOL  set  BACKORDEREXECUTIONWOL_ID = ?, PURCHASEORDERLINEDETAIL_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where BACKORDERPURCHASEORDERWOL_ID = ? ";
	}

	
	private static String getSQLDelete()
	{
		return " delete from BACKORDERPURCHASEORDERWOL where BACKORDERPURCHASEORDERWOL_ID = ? ";
	}

	
	/**
	 * FOR UPDATE locks the row until the surrounding transaction ends while returning the user and
	 * timestamp last written.
	 */
	private static String getLockAndGetUpdateInfo() 
	{
		return " select SYSTEMUSER_ID, TIMESTAMP from BACKORDERPURCHASEORDERWOL where BACKORDERPURCHASEORDERWOL_ID = ? for update ";
	}

	/**
	 * Creates one link per execution ID, all pointing at the same purchase order line detail,
	 * through the one-argument create rather than the statement-based create above. An empty list
	 * creates nothing; a null element fails on longValue.
	 */
	public void createBackOrderPurchaseWOLForPreqExecutionList(long purchaseOrderLineDetailID, ArrayList<Long> boExecWolList) throws ServerArchipelException
	{
		BackOrderPurchaseOrderWOL borWol;
		for (Long boExecWolID : boExecWolList) {
			borWol = new BackOrderPurchaseOrderWOL();
			borWol.setPurchaseOrderLineDetail(new PurchaseOrderLineDetail(purchaseOrderLineDetailID));
			borWol.setBackOrderExecutionWOL(new BackOrderExecutionWOL(boExecWolID.longValue()));
			create(borWol);
		}
	}

	/**
	 * True if any link for the work order line reaches a purchase order header whose status
	 * differs from the one AppServer returns for group "PO" and code "05"; one matching row is
	 * enough.
	 */
	public boolean existsBackOrderPurchaseOrderWOLForWorkOrderLine(long workOrderLineID) throws ServerArchipelException
	{
		Connection              con    = Transaction.getConnection();
		PreparedStatement       stmt   = null;
		ResultSet               rs     = null;
		boolean result = false;

		try {
			String sqlStatement = "SELECT BOP.BACKORDERPURCHASEORDERWOL_ID\n" +
								  "  FROM BACKORDERPURCHASEORDERWOL BOP,\n" +
								  "       BACKORDEREXECUTIONWOL     BOE,\n" +
								  "       BACKORDERWOL              BOL,\n" +
								  "       PURCHASEORDERLINEDETAIL   POLD,\n" +
								  "       PURCHASEORDERLINE         POL,\n" +
								  "       PURCHASEORDERHEADER       POH\n" +
								  " WHERE BOP.BACKORDEREXECUTIONWOL_ID = BOE.BACKORDEREXECUTIONWOL_ID\n" +
								  "   AND BOE.BACKORDERWOL_ID = BOL.BACKORDERWOL_ID\n" +
								  "   AND BOP.PURCHASEORDERLINEDETAIL_ID = POLD.PURCHASEORDERLINEDETAIL_ID\n" +
								  "   AND POLD.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID\n" +
								  "   AND POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID\n" +
								  "   AND POH.STATUS_ID <> ?\n" +
								  "   AND BOL.WORKORDERLINE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			// The status ID is resolved on every call through AppServer with the session locale,
			// so the query does not hold a fixed status key.
			stmt.setLong(1, AppServer.getInstance().getStatusID("PO", "05", getSession().getLocale()));
			stmt.setLong(2, workOrderLineID);

			rs = stmt.executeQuery();
			if (rs.next()) {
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
	 * Same join as the method above but with the status equal to the "PO"/"05" status; for one
	 * line both methods can return true when links reach purchase orders in both states.
	 */
	public boolean existsBackOrderPurchaseOrderWOLForWorkOrderLineForNotApprovedPO(long workOrderLineID) throws ServerArchipelException
	{
		Connection              con    = Transaction.getConnection();
		PreparedStatement       stmt   = null;
		ResultSet               rs     = null;
		boolean result = false;

		try {
			String sqlStatement = "SELECT BOP.BACKORDERPURCHASEORDERWOL_ID\n" +
								  "  FROM BACKORDERPURCHASEORDERWOL BOP,\n" +
								  "       BACKORDEREXECUTIONWOL     BOE,\n" +
								  "       BACKORDERWOL              BOL,\n" +
								  "       PURCHASEORDERLINEDETAIL   POLD,\n" +
								  "       PURCHASEORDERLINE         POL,\n" +
								  "       PURCHASEORDERHEADER       POH\n" +
								  " WHERE BOP.BACKORDEREXECUTIONWOL_ID = BOE.BACKORDEREXECUTIONWOL_ID\n" +
								  "   AND BOE.BACKORDERWOL_ID = BOL.BACKORDERWOL_ID\n" +
								  "   AND BOP.PURCHASEORDERLINEDETAIL_ID = POLD.PURCHASEORDERLINEDETAIL_ID\n" +
								  "   AND POLD.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID\n" +
								  "   AND POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID\n" +
								  "   AND POH.STATUS_ID = ?\n" +
								  "   AND BOL.WORKORDERLINE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, AppServer.getInstance().getStatusID("PO", "05", getSession().getLocale()));
			stmt.setLong(2, workOrderLineID);

			rs = stmt.executeQuery();
			if (rs.next()) {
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
	 * Works at work order level: it starts from every line of the work order and follows the same
	 * chain to the purchase order header, true when a header's status differs from "PO"/"05".
	 * SELECT 1 is used because only the row's existence matters.
	 */
	public boolean existsBackOrderExecutionWOLOnPurchaseOrderForWO(long woID) throws ServerArchipelException
	{
		Connection              con    = Transaction.getConnection();
		PreparedStatement       stmt   = null;
		ResultSet               rs     = null;
		boolean result = false;

		try {
			String sqlStatement = "SELECT 1\n" +
								  "  FROM WORKORDERLINE             WOL,\n" +
								  "       BACKORDERWOL              BOWOL,\n" +
								  "       BACKORDEREXECUTIONWOL     BOE,\n" +
								  "       BACKORDERPURCHASEORDERWOL BORWOL,\n" +
								  "       PURCHASEORDERLINEDETAIL   POLD,\n" +
								  "       PURCHASEORDERLINE         POL,\n" +
								  "       PURCHASEORDERHEADER       POH\n" +
								  " WHERE WOL.WORKORDERLINE_ID = BOWOL.WORKORDERLINE_ID\n" +
								  "   AND BOWOL.BACKORDERWOL_ID = BOE.BACKORDERWOL_ID\n" +
								  "   AND BOE.BACKORDEREXECUTIONWOL_ID = BORWOL.BACKORDEREXECUTIONWOL_ID\n" +
								  "   AND BORWOL.PURCHASEORDERLINEDETAIL_ID = POLD.PURCHASEORDERLINEDETAIL_ID\n" +
								  "   AND POLD.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID\n" +
								  "   AND POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID\n" +
								  "   AND POH.STATUS_ID <> ?\n" +
								  "   AND WOL.WORKORDER_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, AppServer.getInstance().getStatusID("PO", "05", getSession().getLocale()));
			stmt.setLong(2, woID);

			rs = stmt.executeQuery();
			// rs.next() is true exactly when at least one joined row exists, so it is returned
			// directly.
			result = rs.next();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Work order level counterpart requiring the header status to equal the "PO"/"05" status.
	 */
	public boolean existsBackOrderExecutionWOLOnPurchaseOrderWaitingForApprovalForWO(long woID) throws ServerArchipelException
	{
		Connection              con    = Transaction.getConnection();
		PreparedStatement       stmt   = null;
		ResultSet               rs     = null;
		boolean result = false;

		try {
			String sqlStatement = "SELECT 1\n" +
								  "  FROM WORKORDERLINE             WOL,\n" +
								  "       BACKORDERWOL              BOWOL,\n" +
								  "       BACKORDEREXECUTIONWOL     BOE,\n" +
								  "       BACKORDERPURCHASEORDERWOL BORWOL,\n" +
								  "       PURCHASEORDERLINEDETAIL   POLD,\n" +
								  "       PURCHASEORDERLINE         POL,\n" +
								  "       PURCHASEORDERHEADER       POH\n" +
								  " WHERE WOL.WORKORDERLINE_ID = BOWOL.WORKORDERLINE_ID\n" +
								  "   AND BOWOL.BACKORDERWOL_ID = BOE.BACKORDERWOL_ID\n" +
								  "   AND BOE.BACKORDEREXECUTIONWOL_ID = BORWOL.BACKORDEREXECUTIONWOL_ID\n" +
								  "   AND BORWOL.PURCHASEORDERLINEDETAIL_ID = POLD.PURCHASEORDERLINEDETAIL_ID\n" +
								  "   AND POLD.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID\n" +
								  "   AND POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID\n" +
								  "   AND POH.STATUS_ID = ?\n" +
								  "   AND WOL.WORKORDER_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, AppServer.getInstance().getStatusID("PO", "05", getSession().getLocale()));
			stmt.setLong(2, woID);

			rs = stmt.executeQuery();
			result = rs.next();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * True when the purchase order is reached, through the back order chain, from a work order
	 * with origin 12 and the status AppServer returns for group "WO" and code "10".
	 */
	public boolean existReplenishmentBackOrderExecutionsForPO(long purchaseOrderID) throws ServerArchipelException
	{
		Connection              con    = Transaction.getConnection();
		PreparedStatement       stmt   = null;
		ResultSet               rs     = null;
		boolean result = false;

		try {
			String sqlStatement = "select 1\n" +
								  "  from WORKORDER                 WO,\n"+
								  "       WORKORDERLINE             WOL,\n" +
								  "       BACKORDERWOL              BOWOL,\n" +
								  "       BACKORDEREXECUTIONWOL     BOE,\n" +
								  "       BACKORDERPURCHASEORDERWOL BORWOL,\n" +
								  "       PURCHASEORDERLINEDETAIL   POLD,\n" +
								  "       PURCHASEORDERLINE         POL,\n" +
								  "       PURCHASEORDERHEADER       POH\n" +
								  " where WO.WORKORDER_ID = WOL.WORKORDER_ID\n" +
								  "   and WOL.WORKORDERLINE_ID = BOWOL.WORKORDERLINE_ID\n" +
								  "   and BOWOL.BACKORDERWOL_ID = BOE.BACKORDERWOL_ID\n" +
								  "   and BOE.BACKORDEREXECUTIONWOL_ID = BORWOL.BACKORDEREXECUTIONWOL_ID\n" +
								  "   and BORWOL.PURCHASEORDERLINEDETAIL_ID = POLD.PURCHASEORDERLINEDETAIL_ID\n" +
								  "   and POLD.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID\n" +
								  "   and POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID\n" +
								  "   and WO.ORIGIN = ?\n" +
								  "   and WO.STATUS_ID = ?\n" +
								  "   and POH.PURCHASEORDERHEADER_ID = ?\n";

			// Positions follow the placeholders in order: 1 = origin, 2 = work order status, 3 =
			// purchase order header ID.
			int index = 1;

			stmt = con.prepareStatement(sqlStatement);
			// work order origin code for replenishment
			stmt.setInt(index++,12);
			stmt.setLong(index++,AppServer.getInstance().getStatusID("WO", "10", getSession().getLocale()));
			stmt.setLong(index++,purchaseOrderID);

			rs = stmt.executeQuery();
			result = rs.next();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
