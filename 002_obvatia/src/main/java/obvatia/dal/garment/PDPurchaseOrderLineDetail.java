/*
 * Maps rows of PURCHASEORDERLINEDETAIL to PurchaseOrderLineDetail objects and back with JDBC,
 * always on the connection returned by Transaction.getConnection(). The readers share one column
 * order: id, owning line id, nullable customer link id, a Y/N customer-owned flag, ordered and
 * cancelled quantities, origin, prewash, user id and timestamp. getCollection reads two more
 * columns, customer number and name, from a left join. Writes go through createOrStore, which
 * binds fields in the order of the insert and update SQL that the constructor passes to PDPOChild.
 * The last two queries subtract the cancelled quantity and the back-order quantities from the
 * ordered quantity to find details with quantity still open.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPurchaseOrderLineDetail extends PDPOChild<PurchaseOrderLineDetail> implements IPDPurchaseOrderLineDetail {
	/**
	 * Used only by the two back-order lookups, to attach a purchase order header to the line of
	 * the detail they load.
	 */
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	
	public PDPurchaseOrderLineDetail() {
		// Passes the insert, update and delete SQL to PDPOChild in that order; the bind order in
		// createOrStore must keep matching these column lists.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete() );
	}

	/**
	 * Returns every detail of one purchase order line. The ArrayList is created only after the
	 * query runs, so if an exception is handled before that point the method can return null
	 * rather than an empty list.
	 */
	public ArrayList<PurchaseOrderLineDetail> loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<PurchaseOrderLineDetail> al = null;
		try {
			String loadAll = getSQLSelectAll(); 
			stmtLoadAll = con.prepareStatement ( loadAll );
			stmtLoadAll.setLong(1, parentID);			
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList<PurchaseOrderLineDetail>();
			while ( rs.next() ) 
			{
				// Column 1 is the detail id; reading then proceeds by index from column 2 in the
				// order of getSQLSelectAll.
				long id = rs.getLong(1);
				int index = 2;
				PurchaseOrderLineDetail purchaseorderlinedetail = new PurchaseOrderLineDetail(id);
				purchaseorderlinedetail.setPurchaseOrderLine(new PurchaseOrderLine(rs.getLong(index++) ));
				long customerLinkID = rs.getLong(index++);
				// getLong returns 0 for a SQL NULL, so wasNull tells a missing customer link apart
				// from a link whose id is 0.
				if(rs.wasNull()) {
					purchaseorderlinedetail.setCustomerLink(null);
				}
				else {
					purchaseorderlinedetail.setCustomerLink(new CustomerLink(customerLinkID ));
				}
				// Only the exact string "Y" counts as customer-owned; "N", NULL or any other value
				// gives false.
				purchaseorderlinedetail.setCustomerOwned( "Y".equals(rs.getString(index++)) );
				purchaseorderlinedetail.setQuantityOrdered(rs.getInt(index++) );
				purchaseorderlinedetail.setQuantityCancelled(rs.getInt(index++) );
				purchaseorderlinedetail.setOrigin(rs.getInt(index++) );
				purchaseorderlinedetail.setPrewash(rs.getInt(index++) );
				purchaseorderlinedetail.setSystemUserID(rs.getLong(index++) );
				purchaseorderlinedetail.setTimestamp(rs.getTimestamp(index++) );
				al.add(purchaseorderlinedetail);
			}
		} 
		catch( Exception e ) {
			ExceptionHandlerServer.handle(e);
		} 
		finally 
		{
			try {
				DbUtils.close(rs);
				// The result set is closed before the statement.
				if( stmtLoadAll != null ) stmtLoadAll.close();
			} 
			catch( Exception e ) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	/**
	 * Fills the given detail in place from its own row, looked up by getID(). If no row matches, a
	 * SQLException carrying NO_DATA_FOUND is raised and passed to ExceptionHandlerServer.handle.
	 */
	public void loadInfo( PurchaseOrderLineDetail purchaseorderlinedetail) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement ( sqlStatement );
			stmt.setLong( 1, purchaseorderlinedetail.getID() );
			++index;
			rs = stmt.executeQuery();
			if ( rs.next() ) 
			{
				// Resets to column 2 to skip the id, which the caller's object already holds, then
				// reads columns in the same order as loadAll.
				index = 2;
				purchaseorderlinedetail.setPurchaseOrderLine(new PurchaseOrderLine(rs.getLong(index++) ));
				long customerLinkID = rs.getLong(index++);
				if(rs.wasNull()) {
					purchaseorderlinedetail.setCustomerLink(null);
				}
				else {
					purchaseorderlinedetail.setCustomerLink(new CustomerLink(customerLinkID ));
				}
				purchaseorderlinedetail.setCustomerOwned( "Y".equals(rs.getString(index++)) );
				purchaseorderlinedetail.setQuantityOrdered(rs.getInt(index++) );
				purchaseorderlinedetail.setQuantityCancelled(rs.getInt(index++) );
				purchaseorderlinedetail.setOrigin(rs.getInt(index++) );
				purchaseorderlinedetail.setPrewash(rs.getInt(index++) );
				purchaseorderlinedetail.setSystemUserID(rs.getLong(index++) );
				purchaseorderlinedetail.setTimestamp(rs.getTimestamp(index++) );
			} 
			else 
			{
					throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND); 
			}
		} catch( Exception e ) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} 
			catch( Exception e ) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Loads the owning purchase order line through the generic loader; the detail must already
	 * have its line set, for example by loadInfo.
	 */
	public void loadDetails ( PurchaseOrderLineDetail po ) throws ServerArchipelException {
		genericLoadInfo( po.getPurchaseOrderLine() );
	}

	/**
	 * Shared by create and store. For a create, a new id is fetched from the
	 * PURCHASEORDERLINEDETAIL sequence, set on the object and bound to placeholder 1, so the
	 * fields start at 2. For an update the fields start at 1 and the id goes last for the WHERE
	 * clause. Example: an insert binds line id at 2 and timestamp at 10; an update binds line id
	 * at 1, timestamp at 9 and the id at 10.
	 */
	public long createOrStore( PreparedStatement stmt, long parentID, PurchaseOrderLineDetail purchaseorderlinedetail, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if(createOperation) {
			try {
				id = getTableNextID( Transaction.getConnection(), "PURCHASEORDERLINEDETAIL" );
			}
			catch(Exception ex) {
				// Any failure to get the next id becomes a SQLException with a message from the
				// resource bundle, so the original exception is not passed on.
				throw new SQLException( getResourceBundle().getString( "msgFail_to_get_nextID" ) );
			}
			purchaseorderlinedetail.setID( id );
			stmt.setLong( 1, purchaseorderlinedetail.getID() );
			++index;
		}

		// The row is tied to the parentID argument, not to the line stored on the object.
		stmt.setLong( index++, parentID );
		if( purchaseorderlinedetail.getCustomerLink() == null )
			stmt.setNull( index++, Types.NUMERIC );
		else
			stmt.setLong( index++, purchaseorderlinedetail.getCustomerLink().getID());
		stmt.setString(index++, purchaseorderlinedetail.isCustomerOwned() ? "Y" : "N");
			stmt.setInt(index++, purchaseorderlinedetail.getQuantityOrdered());
			stmt.setInt(index++, purchaseorderlinedetail.getQuantityCancelled());
			stmt.setInt(index++, purchaseorderlinedetail.getOrigin());
			stmt.setInt(index++, purchaseorderlinedetail.getPrewash());
			stmt.setLong( index++, sysUserID  );
			// The stored timestamp is always the current time at write, whatever timestamp the
			// object holds.
			stmt.setTimestamp( index++, new java.sql.Timestamp( System.currentTimeMillis() ) );
			if(!createOperation)
				stmt.setLong( index++, purchaseorderlinedetail.getID() );
			int rows = stmt.executeUpdate();
			// An update that touched no rows raises NO_DATA_FOUND. Inserts are not checked, and a
			// store returns 0 because id keeps its initial value.
			if( !createOperation && rows == 0 )
				throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND); 
			
		return id;
	}

	public long create( PreparedStatement stmt, long parentID, PurchaseOrderLineDetail purchaseorderlinedetail,
			long sysUserID) throws SQLException {
		return createOrStore(stmt, parentID, purchaseorderlinedetail, sysUserID, true );
	}

	public void store( PreparedStatement stmt, long parentID, PurchaseOrderLineDetail purchaseorderlinedetail,
			long sysUserID )  throws SQLException {
		createOrStore(stmt, parentID, purchaseorderlinedetail, sysUserID, false );
	}

	/**
	 * Casts without a check, so a PersistentObject of another type throws ClassCastException; the
	 * detail must also have its line set.
	 */
	public long getParentID(PersistentObject po) {
		PurchaseOrderLineDetail purchaseorderlinedetail = (PurchaseOrderLineDetail) po;
		return purchaseorderlinedetail.getPurchaseOrderLine().getID();
	}

	public String getErrorMessage(PersistentObject po) {
		PurchaseOrderLineDetail purchaseorderlinedetail = (PurchaseOrderLineDetail) po;
		return purchaseorderlinedetail.toString(); 
	}

	/**
	 * Column order here must match the index reads in loadAll.
	 */
	private static String getSQLSelectAll() {
		return
				" select PURCHASEORDERLINEDETAIL_ID, PURCHASEORDERLINE_ID, CUSTOMER_LINK_ID, " +
				"CUSTOMEROWNED, QUANTITYORDERED, QUANTITYCANCELLED, ORIGIN, PREWASH, " +
				"SYSTEMUSER_ID, TIMESTAMP  from PURCHASEORDERLINEDETAIL  where PURCHASEORDERLINE_ID = ? ";	}

	private static String getSQLSelectOneRecord() {
		return
				" select PURCHASEORDERLINEDETAIL_ID, PURCHASEORDERLINE_ID, CUSTOMER_LINK_ID, " +
				"CUSTOMEROWNED, QUANTITYORDERED, QUANTITYCANCELLED, ORIGIN, PREWASH, " +
				"SYSTEMUSER_ID, TIMESTAMP  from PURCHASEORDERLINEDETAIL  where PURCHASEORDERLINEDETAIL_ID = ? ";	}

	/**
	 * Ten columns, matching the ten values createOrStore binds when creating.
	 */
	private static String getSQLInsert() {
		return
				" insert into PURCHASEORDERLINEDETAIL  (PURCHASEORDERLINEDETAIL_ID, PURCHASEORDERLINE_ID, CUSTOMER_LINK_ID, " +
				"CUSTOMEROWNED, QUANTITYORDERED, QUANTITYCANCELLED, ORIGIN, PREWASH, " +
				"SYSTEMUSER_ID, TIMESTAMP )  values ( " + getParams( 10 ) + " )";	}

	/**
	 * Nine SET columns plus the id in WHERE, matching the ten values createOrStore binds when
	 * storing.
	 */
	private static String getSQLUpdate() {
		return
				" update PURCHASEORDERLINEDETAIL  set  PURCHASEORDERLINE_ID = ?, CUSTOMER_LINK_ID = ?, CUSTOMEROWNED = ?, " +
				"QUANTITYORDERED = ?, QUANTITYCANCELLED = ?, ORIGIN = ?, PREWASH = ?, " +
				"SYSTEMUSER_ID = ?, TIMESTAMP = ?  where PURCHASEORDERLINEDETAIL_ID = ? ";	}

	private static String getSQLDelete() {
		return
				" delete from PURCHASEORDERLINEDETAIL where PURCHASEORDERLINEDETAIL_ID = ? ";	}
	
	
    /**
     * Maps selection properties to columns of getCollection's query, so the POLD alias must match
     * it. Only "purchaseorderline" is accepted; any other name throws IllegalArgumentException,
     * and a null name throws NullPointerException at equals.
     */
    public String getDBColumnByProperty( String property )  {
		if( property.equals( "purchaseorderline" ) ) {
			return "POLD.PURCHASEORDERLINE_ID";
		}
		else 
		{
			throw new IllegalArgumentException("Wrong property : " + property );
		}
	}

	/**
	 * Returns details that match the selection criteria, with the customer number and name of each
	 * linked customer. The left join keeps details that have no customer link.
	 */
	public ArrayList<PurchaseOrderLineDetail> getCollection( SelectionCriteria sc ) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PurchaseOrderLineDetail> al = null;
		try {
			// The query ends with WHERE 0 = 0 so that criteria from getSQLWhere can always be
			// appended with " AND ". Variables are bound only when such criteria exist.
			String sqlStatement =
				"SELECT POLD.PURCHASEORDERLINEDETAIL_ID,\n" +
				"       POLD.PURCHASEORDERLINE_ID,\n" +
				"       POLD.CUSTOMER_LINK_ID,\n" +
				"       CL.CUSTOMERNUMBER,\n" +
				"       CL.NAME,\n" +
				"       POLD.CUSTOMEROWNED,\n" +
				"       POLD.QUANTITYORDERED,\n" +
				"       POLD.QUANTITYCANCELLED,\n" +
				"       POLD.ORIGIN,\n" +
				"       POLD.PREWASH,\n" +
				"       POLD.SYSTEMUSER_ID,\n" +
				"       POLD.TIMESTAMP\n"+
				"  FROM PURCHASEORDERLINEDETAIL POLD\n"+
				"  LEFT JOIN CUSTOMER_LINK CL\n"+
				"    ON POLD.CUSTOMER_LINK_ID = CL.CUSTOMER_LINK_ID WHERE 0 = 0";	String sqlWhere = getSQLWhere( sc );if( sqlWhere != null )	sqlStatement = sqlStatement.concat( " AND " + sqlWhere );

			stmt = con.prepareStatement ( sqlStatement ); if( sqlWhere != null ) doBindVariables( stmt, sc );
			rs = stmt.executeQuery();
			al = new ArrayList<PurchaseOrderLineDetail>();

            while (rs.next())
            {
                long id = rs.getLong(1);
                int index = 2;
                PurchaseOrderLineDetail purchaseorderlinedetail = new PurchaseOrderLineDetail(id);
                purchaseorderlinedetail.setPurchaseOrderLine(new PurchaseOrderLine(rs.getLong(index++)));
                long customerLinkID = rs.getLong(index++);
				// This query has customer number and name at columns 4 and 5. With no link those
				// two columns are skipped, so the customer-owned flag is read from column 6 in
				// both branches.
				if(rs.wasNull()) {
					purchaseorderlinedetail.setCustomerLink(null);
                    index += 2;
				}
				else {
					purchaseorderlinedetail.setCustomerLink(new CustomerLink(customerLinkID ));
					purchaseorderlinedetail.getCustomerLink().setCustomerNumber(rs.getLong(index++) );
					purchaseorderlinedetail.getCustomerLink().setName(rs.getString(index++) );
				}
                purchaseorderlinedetail.setCustomerOwned("Y".equals(rs.getString(index++)));
                purchaseorderlinedetail.setQuantityOrdered(rs.getInt(index++));
                purchaseorderlinedetail.setQuantityCancelled(rs.getInt(index++));
                purchaseorderlinedetail.setOrigin(rs.getInt(index++));
                purchaseorderlinedetail.setPrewash(rs.getInt(index++));
                purchaseorderlinedetail.setSystemUserID(rs.getLong(index++));
                purchaseorderlinedetail.setTimestamp(rs.getTimestamp(index++));
                al.add(purchaseorderlinedetail);
            }
		} catch( Exception e ) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch( Exception e ) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}
	
	/**
	 * Finds the detail linked to one back-order execution through BACKORDERPURCHASEORDERWOL, loads
	 * it, and attaches the header of its line. Returns null when there is no link row. Only the
	 * first row is used if several match.
	 */
	public PurchaseOrderLineDetail getPOLDLinkedToBackOrderExecutionWOL( long backOrderExecutionID ) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PurchaseOrderLineDetail pold = null;
		String sqlStatement = "SELECT BPOWOL.PURCHASEORDERLINEDETAIL_ID\n" +
							  "  FROM BACKORDERPURCHASEORDERWOL BPOWOL\n" +
							  " WHERE BPOWOL.BACKORDEREXECUTIONWOL_ID = ?";
		try {
			stmt = con.prepareStatement (sqlStatement);
			int idx = 1;
			stmt.setLong(idx, backOrderExecutionID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				pold = new PurchaseOrderLineDetail(rs.getLong(1));
				load( pold );
				// Uses the line id read by load, so the detail must be loaded before the header
				// lookup.
				PurchaseOrderHeader poh = pdPurchaseOrderHeader.getPOHMinimalStockroomInfoForPOLine(pold.getPurchaseOrderLine().getID());
				pold.getPurchaseOrderLine().setPurchaseOrderHeader(poh);
			}
		} 
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} 
		finally {
			DbUtils.close(rs, stmt);
		}
		return pold;
	}
	
	/**
	 * Same as the method above, but follows BACKORDERPURCHASEORDERWOLE for the other kind of
	 * back-order execution.
	 */
	public PurchaseOrderLineDetail getPOLDLinkedToBackOrderExecutionWOLE( long backOrderExecutionID ) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PurchaseOrderLineDetail pold = null;
		String sqlStatement = "SELECT BPOWOLE.PURCHASEORDERLINEDETAIL_ID\n" +
							  "  FROM BACKORDERPURCHASEORDERWOLE BPOWOLE\n" +
							  " WHERE BPOWOLE.BACKORDEREXECUTIONWOLE_ID = ?";
		try {
			stmt = con.prepareStatement (sqlStatement);
			int idx = 1;
			stmt.setLong(idx, backOrderExecutionID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				pold = new PurchaseOrderLineDetail(rs.getLong(1));
				load( pold );
				PurchaseOrderHeader poh = pdPurchaseOrderHeader.getPOHMinimalStockroomInfoForPOLine(pold.getPurchaseOrderLine().getID());
				pold.getPurchaseOrderLine().setPurchaseOrderHeader(poh);
			}
		} 
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} 
		finally {
			DbUtils.close(rs, stmt);
		}
		return pold;
	}
	

	/**
	 * Returns the details of one purchase order line whose ordered quantity is not used up by
	 * cancellations and back-order executions. Q1 and Q2 are sums of back-order quantities through
	 * the two link tables.
	 */
	public List<PurchaseOrderLineDetail> getPolDetailForAdjustingOnWORepl( long purchaseOrderLineID ) throws ServerArchipelException 
	{		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PurchaseOrderLineDetail> al = null;
		try 
		{
			String statement = "SELECT POLD.PURCHASEORDERLINEDETAIL_ID,\n" +
						       "       POLD.QUANTITYORDERED, \t\t\tPOLD.QUANTITYCANCELLED,\n" +
						       "       (SELECT SUM(BWOL.QUANTITYORDERED)\n" +
						       "          FROM BACKORDEREXECUTIONWOL BWOL, BACKORDERPURCHASEORDERWOL BPOWOL\n" +
						       "         WHERE POLD.PURCHASEORDERLINEDETAIL_ID =\n" +
						       "               BPOWOL.PURCHASEORDERLINEDETAIL_ID\n" +
						       "           AND BPOWOL.BACKORDEREXECUTIONWOL_ID =\n" +
						       "               BWOL.BACKORDEREXECUTIONWOL_ID) Q1,\n" +
						       "       (SELECT SUM(BWOLE.QUANTITYORDERED)\n" +
						       "          FROM BACKORDEREXECUTIONWOLE     BWOLE,\n" +
						       "               BACKORDERPURCHASEORDERWOLE BPOWOLE\n" +
						       "         WHERE POLD.PURCHASEORDERLINEDETAIL_ID =\n" +
						       "               BPOWOLE.PURCHASEORDERLINEDETAIL_ID\n" +
						       "           AND BPOWOLE.BACKORDEREXECUTIONWOLE_ID =\n" +
						       "               BWOLE.BACKORDEREXECUTIONWOLE_ID) Q2\n" +
						       "  FROM PURCHASEORDERLINEDETAIL POLD\n" +
						       " WHERE POLD.PURCHASEORDERLINE_ID = ?";
			stmt = con.prepareStatement( statement );
			stmt.setLong( 1, purchaseOrderLineID );
			rs = stmt.executeQuery();
			al = new ArrayList<PurchaseOrderLineDetail>();
			while ( rs.next() ) 
			{
				int index = 1;
				long id = rs.getLong( index++ );
				PurchaseOrderLineDetail purchaseorderlinedetail = new PurchaseOrderLineDetail(id);
				purchaseorderlinedetail.setQuantityOrdered( rs.getInt( index++ ) );
				purchaseorderlinedetail.setQuantityCancelled( rs.getInt( index++ ) );
				// SUM over no linked rows yields NULL, and getInt returns 0 for that, so a detail
				// with no back-order links counts as having nothing on back order.
				purchaseorderlinedetail.setQuantityOnBackOrderExecutionWOL( rs.getInt( index++ ) );
				purchaseorderlinedetail.setQuantityOnBackOrderExecutionWOLE( rs.getInt( index++ ) );
				// Open quantity is ordered minus cancelled minus both back-order sums. Example: 10
				// ordered, 2 cancelled, Q1 5 and Q2 NULL gives 3, so the detail is kept; with Q2 3
				// it gives 0 and the detail is dropped.
				int qtyDiff = purchaseorderlinedetail.getQuantityOrdered()- purchaseorderlinedetail.getQuantityCancelled()-
					purchaseorderlinedetail.getQuantityOnBackOrderExecutionWOL()- purchaseorderlinedetail.getQuantityOnBackOrderExecutionWOLE();
				if ( qtyDiff > 0 ) {
					al.add( purchaseorderlinedetail );
				}
			}
		} 
		catch( Exception e ) {
			ExceptionHandlerServer.handle( e );
		} 
		finally 
		{ 
			DbUtils.close( rs, stmt );
		}
		return al;
	}
	
	/**
	 * Applies the same open-quantity test to every detail of every line under one purchase order
	 * header, reached by joining PURCHASEORDERLINE. Returns true at the first detail with open
	 * quantity, and false when none has any.
	 */
	public boolean generatesAdjustmentOnWORepl( long purchaseOrderID ) throws ServerArchipelException 
	{		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try 
		{
			String statement = 
				"select POLD.PURCHASEORDERLINEDETAIL_ID,\n" +
				"       POLD.QUANTITYORDERED,\n" +
				"       POLD.QUANTITYCANCELLED,\n" +
				"       (select sum(BWOL.QUANTITYORDERED)\n" +
				"          from BACKORDEREXECUTIONWOL BWOL, BACKORDERPURCHASEORDERWOL BPOWOL\n" +
				"         where POLD.PURCHASEORDERLINEDETAIL_ID =\n" +
				"               BPOWOL.PURCHASEORDERLINEDETAIL_ID\n" +
				"           and BPOWOL.BACKORDEREXECUTIONWOL_ID =\n" +
				"               BWOL.BACKORDEREXECUTIONWOL_ID) Q1,\n" +
				"       (select sum(BWOLE.QUANTITYORDERED)\n" +
				"          from BACKORDEREXECUTIONWOLE     BWOLE,\n" +
				"               BACKORDERPURCHASEORDERWOLE BPOWOLE\n" +
				"         where POLD.PURCHASEORDERLINEDETAIL_ID =\n" +
				"               BPOWOLE.PURCHASEORDERLINEDETAIL_ID\n" +
				"           and BPOWOLE.BACKORDEREXECUTIONWOLE_ID =\n" +
				"               BWOLE.BACKORDEREXECUTIONWOLE_ID) Q2\n" +
				"  from PURCHASEORDERLINEDETAIL POLD, PURCHASEORDERLINE POL\n" +
				" where POLD.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID\n" +
				"   and POL.PURCHASEORDERHEADER_ID = ?";
			stmt = con.prepareStatement( statement );
			stmt.setLong( 1, purchaseOrderID );
			rs = stmt.executeQuery();
			while ( rs.next() ) 
			{
				int index = 1;
				long id = rs.getLong( index++ );
				PurchaseOrderLineDetail purchaseorderlinedetail = new PurchaseOrderLineDetail(id);
				purchaseorderlinedetail.setQuantityOrdered( rs.getInt( index++ ) );
				purchaseorderlinedetail.setQuantityCancelled( rs.getInt( index++ ) );
				purchaseorderlinedetail.setQuantityOnBackOrderExecutionWOL( rs.getInt( index++ ) );
				purchaseorderlinedetail.setQuantityOnBackOrderExecutionWOLE( rs.getInt( index++ ) );
				int qtyDiff = purchaseorderlinedetail.getQuantityOrdered()- purchaseorderlinedetail.getQuantityCancelled()-
					purchaseorderlinedetail.getQuantityOnBackOrderExecutionWOL()- purchaseorderlinedetail.getQuantityOnBackOrderExecutionWOLE();
				if ( qtyDiff > 0 ) {
					return true;
				}
			}
			return false;
		} 
		catch( Exception e ) {
			ExceptionHandlerServer.handle( e );
			// After the exception is handled, false is returned, the same answer as when no detail
			// has open quantity.
			return false;
		} 
		finally 
		{ 
			// Runs on every return path, including the early return of true from inside the loop.
			DbUtils.close( rs, stmt );
		}
	}

}
