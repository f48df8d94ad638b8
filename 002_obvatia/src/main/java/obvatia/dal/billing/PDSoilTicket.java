/*
 * Persists soil tickets in the SOILTICKET table through JDBC by supplying SQL texts and
 * row-binding callbacks to the generic PersistenceDelegate base. Create and store both go through
 * createOrStore, which binds columns in the order the insert and update texts list them; after
 * either operation, actionsAfterCreatePO numbers the ticket's lines, links them to the ticket and
 * saves them. The remaining methods run specific queries, updates, deletes and row locks on the
 * connection from Transaction, closing only their own statements and result sets. Failures are
 * passed to ExceptionHandlerServer.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.SoilTicketLine;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDSoilTicket extends PersistenceDelegate<SoilTicket> implements IPDSoilTicket
{
	/**
	 * Line delegate that updateSoilReasonability calls for each line flagged 'I' or 'U'.
	 */
	private IPDSoilTicketLine pdSoilTicketLine;
	
	/**
	 * Placeholder order matters: CREATE takes soilticket_id first and then the 15 data columns,
	 * while STORE takes the 15 data columns first and soilticket_id last as the 16th parameter,
	 * which is how createOrStore binds them.
	 */
	public PDSoilTicket()
	{	CREATE = "insert into SOILTICKET (soilticket_id, soilticketnumber, customer_id, routecontrol_id, processbusinessunit_id, routestopnumber " + 
                                          "\t, invoicenumber, invoicedate, countdate, importdate, exportdate, employee_id " + 
                                          "\t, systemuser_id, timestamp, processed, stop_id) values " + 
										  "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		STORE = "update SOILTICKET set soilticketnumber = ?, customer_id = ?, routecontrol_id = ?, processbusinessunit_id = ?, " + 
                " \troutestopnumber = ?, invoicenumber = ?, invoicedate = ?, countdate = ?, importdate = ?, exportdate = ?, " +
                " \temployee_id = ?, systemuser_id = ?, timestamp = ?, processed = ?, stop_id = ? " + 
                "  where soilticket_id = ?";
		// Column positions here are the indices loadInfo reads: processed is 15 and stop_id is 16.
		LOAD = "select soilticket_id, soilticketnumber, customer_id, routecontrol_id, processbusinessunit_id, routestopnumber " +
                "\t, invoicenumber, invoicedate, countdate, importdate, exportdate, employee_id " + 
                "\t, systemuser_id, timestamp, processed, stop_id from SOILTICKET where soilticket_id = ? ";
		REMOVE = "delete from SOILTICKET where soilticket_id = ?";
		// Selects the ticket's user and timestamp with FOR UPDATE, so the row stays locked until
		// the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from SOILTICKET where soilticket_id = ? for update";		
	}
	
	/**
	 * Lines whose invoice line number is still 0 get consecutive numbers starting at 800, in list
	 * order. For example, with three lines where the second is already 5, the first becomes 800
	 * and the third 801. Every line is then linked back to this ticket before the whole list is
	 * stored under the ticket ID.
	 */
	protected void actionsAfterCreatePO(SoilTicket obj) throws ServerArchipelException 
	{	SoilTicket soilticket = obj;
		if (soilticket.getAllSoilTicketsLines() != null)
		{	int ln = 800;
			ArrayList lines = soilticket.getAllSoilTicketsLines(); 
			for (Iterator it = lines.iterator(); it.hasNext();) 
			{	SoilTicketLine stl = (SoilTicketLine)it.next();
				if (stl.getInvoiceLineNumber() == 0)
				   stl.setInvoiceLineNumber(ln++);
				// The back-reference is set before genericStoreAll runs, so each stored line
				// carries its parent ticket.
				stl.setSoilTicket(soilticket);
			} //for
		} //if
		genericStoreAll(soilticket.getID(), soilticket.getAllSoilTicketsLines());
	}
	
	/**
	 * Each line flagged 'I' or 'U' is linked to the ticket and passed to the line delegate. After
	 * that, rows for other pickup dates are cleared through updateMissedProducts, using the
	 * weekday of the invoice date. Both getProcessBusinessUnit() and getCustomer() are
	 * dereferenced, so both must be set.
	 */
	public void updateSoilReasonability(final PersistentObject obj) throws ServerArchipelException
	{	SoilTicket soilticket = (SoilTicket)obj;
		if (soilticket.getAllSoilTicketsLines() != null)
		{	ArrayList lines = soilticket.getAllSoilTicketsLines(); 
			for (Iterator it = lines.iterator(); it.hasNext();) 
			{	SoilTicketLine stl = (SoilTicketLine)it.next();
				stl.setSoilTicket(soilticket);
				if (stl.getDbFlag() == 'I' || stl.getDbFlag() == 'U')
					pdSoilTicketLine.updateSoilReasonability(stl);
			} //for
		} //if
		updateMissedProducts(soilticket.getProcessBusinessUnit().getID(), soilticket.getCustomer().getID(), 
							 ABSUtil.getABSDayOfWeek(soilticket.getInvoiceDate()), soilticket.getInvoiceDate());
	}	
		
	/**
	 * Sets currentqty to null on reasonability rows that have the same business unit, customer and
	 * weekday number but a pickup date different from invoiceDate. The row for the invoice date
	 * itself keeps its quantity. Errors are handed to ExceptionHandlerServer, and only the
	 * statement is closed.
	 */
	public void updateMissedProducts(long processBusinessUnitID, 
									 long customerID, int daynumber, Date invoiceDate) throws ServerArchipelException
	{	Connection con = null;
		PreparedStatement stmt = null;
		try
		{	con = Transaction.getConnection();
			String sqlStatement = "update soilreasonability set currentqty = null where " + 
								  " processbusinessunit_id = ? and customer_link_id = ? and daynumber = ? and pickupdate <> ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, processBusinessUnitID);
			stmt.setLong(2, customerID);
			stmt.setInt(3, daynumber);
			stmt.setDate(4, invoiceDate);
			stmt.executeUpdate();
		}
		catch(Exception ex) {	ExceptionHandlerServer.handle(ex);	
		}
		finally {	DbUtils.close(stmt);
		}
	}	
	
	/**
	 * An update reuses the after-create step, so line numbering, parent linking and storing of
	 * lines also happen on every store.
	 */
	protected void actionsAfterStorePO(SoilTicket obj) throws ServerArchipelException 
	{	actionsAfterCreatePO(obj);
	} 

	/**
	 * Lists tickets joined to their customer, filtered by the criteria and ordered by route stop
	 * number. Unlike loadInfo, this method loads each route control in full and fills in the
	 * customer's number and name, but it does not set the stop.
	 */
	public ArrayList getCollection(final SelectionCriteria sc) throws ServerArchipelException 
	{	Connection  con  = Transaction.getConnection(); //the connection won't be closed by a function
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try 
		{	String sqlStatement = "SELECT A.SOILTICKET_ID,A.SOILTICKETNUMBER,A.CUSTOMER_ID," +
										 "A.ROUTECONTROL_ID,A.PROCESSBUSINESSUNIT_ID," +
										 "A.ROUTESTOPNUMBER,A.INVOICENUMBER," +
										 "A.INVOICEDATE,A.COUNTDATE,A.IMPORTDATE," +
										 "A.EXPORTDATE,A.EMPLOYEE_ID,A.SYSTEMUSER_ID," +
										 "A.TIMESTAMP,CUSTOMER.CUSTOMERNUMBER,CUSTOMER.NAME, A.PROCESSED" +
								  " FROM SOILTICKET A,CUSTOMER" +
								  " WHERE  A.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID ";
			String sqlWhere = getSQLWhere(sc);
			// Both checks on sqlWhere must agree: parameters are bound only when the criteria
			// clause was actually appended.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by a.routestopnumber");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// getFetchSize is only an initial capacity hint; the list grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
			while(rs.next()) 
			{	long id = rs.getLong(1);
				SoilTicket soilticket = new SoilTicket(id);
				soilticket.setSoilTicketNumber(rs.getLong(2));
				long id3 = rs.getLong(3);
				if (rs.wasNull())
					soilticket.setCustomer(null);
				else
					soilticket.setCustomer(new Customer(id3));
				long id4 = rs.getLong(4);
				if (rs.wasNull())
					soilticket.setRouteControl(null);
				else
				{	soilticket.setRouteControl(new RouteControl(id4));
					// The route control is fully loaded for each row, which costs one extra load
					// per ticket that has one.
					genericLoadInfo(soilticket.getRouteControl());
				}
				long id5 = rs.getLong(5);
				if (rs.wasNull())
					soilticket.setProcessBusinessUnit(null);
				else
					soilticket.setProcessBusinessUnit(new BusinessUnit(id5));
				soilticket.setRouteStopNumber(rs.getInt(6));
				soilticket.setInvoiceNumber(rs.getLong(7));
				soilticket.setInvoiceDate(rs.getDate(8));
				soilticket.setCountDate(rs.getDate(9));
				soilticket.setImportDate(rs.getDate(10));
				soilticket.setExportDate(rs.getDate(11));
				long id12 = rs.getLong(12);
				if (rs.wasNull())
					soilticket.setEmployee(null);
				else
					soilticket.setEmployee(new Employee(id12));
				soilticket.setSystemUserID(rs.getLong(13));
				soilticket.setTimestamp(rs.getTimestamp(14));
				//15						16
				soilticket.getCustomer().setNumber(rs.getLong(15));
				soilticket.getCustomer().setName(rs.getString(16));
				// Column 17 is PROCESSED in this select; it must be non-null, and only "Y" maps to
				// true.
				soilticket.setProcessed(rs.getString(17).equals("Y"));				
				al.add(soilticket);
			} //while 
		}  
		catch(Exception e) {	ExceptionHandlerServer.handle(e);
		}
		finally {	DbUtils.close(rs, stmt);
		}
		return al;
	} //getCollection

	/**
	 * Runs the LOAD statement for the ticket's ID and fills the object from the row. When no row
	 * exists, it throws an SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND. Related
	 * objects are created as ID-only shells, and SQL NULL foreign keys become null references. The
	 * caller owns the statement; only the result set is closed here.
	 */
	public void loadInfo(final PreparedStatement stmt, final SoilTicket po) throws Exception 
	{	ResultSet rs = null;
		try 
		{	SoilTicket soilticket = po;
			stmt.setLong(1, soilticket.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			soilticket.setSoilTicketNumber(rs.getLong(2));
			long id3 = rs.getLong(3);
			if (rs.wasNull())
				soilticket.setCustomer(null);
			else
				soilticket.setCustomer(new Customer(id3));
			long id4 = rs.getLong(4);
			if (rs.wasNull())
				soilticket.setRouteControl(null);
			else
				soilticket.setRouteControl(new RouteControl(id4));
			long id5 = rs.getLong(5);
			if (rs.wasNull())
				soilticket.setProcessBusinessUnit(null);
			else
				soilticket.setProcessBusinessUnit(new BusinessUnit(id5));
			soilticket.setRouteStopNumber(rs.getInt(6));
			soilticket.setInvoiceNumber(rs.getLong(7));
			soilticket.setInvoiceDate(rs.getDate(8));
			soilticket.setCountDate(rs.getDate(9));
			soilticket.setImportDate(rs.getDate(10));
			soilticket.setExportDate(rs.getDate(11));
			long id12 = rs.getLong(12);
			if (rs.wasNull())
				soilticket.setEmployee(null);
			else
				soilticket.setEmployee(new Employee(id12));
			soilticket.setSystemUserID(rs.getLong(13));
			soilticket.setTimestamp(rs.getTimestamp(14));
			soilticket.setProcessed(rs.getString(15).equals("Y"));
			// wasNull must be checked right after getLong, because a NULL stop_id reads as 0.
			long id16 =  rs.getLong(16);
			if (rs.wasNull())
			   soilticket.setStop(null);
	        else
			   soilticket.setStop(new Stop(id16));
		}
		finally {	DbUtils.close(rs);
		}
	}

	/**
	 * Replaces the ticket's line list with the lines that genericLoadAll fetches for the ticket's
	 * ID.
	 */
	public void  loadDetails(final SoilTicket po) throws ServerArchipelException 
	{	SoilTicket soilticket = po;
		soilticket.setAllSoilTicketsLines(genericLoadAll(soilticket.getID(), SoilTicketLine.class));
	}

	/**
	 * Binds every column with a running index. On create, it first takes a new ID from
	 * getTableNextID, binds it as parameter 1 and writes it to the object. It also draws the
	 * ticket number from a sequence per business unit: for a unit with code 01, that sequence is
	 * SEQ_SOILTICKET_01. On store, the same 15 data columns take parameters 1 to 15 and the ID
	 * goes last as parameter 16. It returns the new ID on create and 0 on store.
	 */
	public long createOrStore(final PreparedStatement stmt, final PersistentObject po, long sysUserID, boolean createOperation) throws Exception
	{	long id = 0;
		int index = 1;
		SoilTicket soilticket = (SoilTicket)po;
		if (createOperation)
		{	id = getTableNextID(Transaction.getConnection(), "SOILTICKET");
			stmt.setLong(index++, id);
			po.setID(id);
			long ticketNumber = getSequenceNextVal(Transaction.getConnection(), "SEQ_SOILTICKET_" + getSession().getCurrentBusinessUnit().getCode());
			// On create, any ticket number already on the object is replaced by the sequence
			// value.
			soilticket.setSoilTicketNumber(ticketNumber);
		}
		stmt.setLong(index++, soilticket.getSoilTicketNumber());
		if (soilticket.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, soilticket.getCustomer().getID());
		if (soilticket.getRouteControl() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, soilticket.getRouteControl().getID());
		if (soilticket.getProcessBusinessUnit() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, soilticket.getProcessBusinessUnit().getID());
		stmt.setInt(index++, soilticket.getRouteStopNumber());
		stmt.setLong(index++, soilticket.getInvoiceNumber());
		stmt.setDate(index++, soilticket.getInvoiceDate());
		stmt.setDate(index++, soilticket.getCountDate());
		stmt.setDate(index++, soilticket.getImportDate());
		stmt.setDate(index++, soilticket.getExportDate());
		if (soilticket.getEmployee() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, soilticket.getEmployee().getID());
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the server's current time, not a value from the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, soilticket.isProcessed() ? "Y" : "N");
		if (soilticket.getStop() != null)
		    stmt.setLong(index++, soilticket.getStop().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		if (!createOperation)
		   stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		// An update that touches no rows is reported as NO_DATA_FOUND; an insert is never checked
		// this way.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	public long	create(final PreparedStatement stmt, final SoilTicket po, long sysUserID) throws Exception
	{	return createOrStore(stmt, po, sysUserID, true);
	} 

	public void store(final PreparedStatement stmt, final SoilTicket po, long sysUserID) throws Exception
	{	createOrStore(stmt, po, sysUserID, false);
	}  

	/**
	 * Returns ticket IDs or ticket numbers, chosen by the flag, for all tickets on the given route
	 * controls. Values are returned as Longs, grouped in the order of the input list. It returns
	 * null, not an empty list, for null or empty input and after a handled exception.
	 */
	public ArrayList getSoilTicketNumbersForRouteControls(ArrayList routeControls, boolean soilTicketID) throws ServerArchipelException
	{	if ((routeControls == null) || (routeControls.size() == 0))
			return null;
		Connection  con  = Transaction.getConnection(); //the connection won't be closed by a function
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try 
		{	String sqlStatement = "select";
			if (soilTicketID)
			    sqlStatement += " SOILTICKET_ID ";
			else
				sqlStatement += " SOILTICKETNUMBER ";
			sqlStatement += "from SOILTICKET where ROUTECONTROL_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			ArrayList al = new ArrayList();
			for (Iterator it = routeControls.iterator(); it.hasNext();) 
			{	RouteControl rc = (RouteControl)it.next();
				// One prepared statement is reused for every route control, so the previous result
				// set is closed before the parameter is rebound.
				DbUtils.close(rs);
				stmt.setLong(1, rc.getID());
				rs = stmt.executeQuery();
				while (rs.next())
				   al.add(Long.valueOf(rs.getLong(1)));
			} //for
			return al;
		}  
		catch(Exception e) 
		{	ExceptionHandlerServer.handle(e);
			return null;
		}
		finally {	DbUtils.close(rs, stmt);
		}
	} //getSoilTicketNumbersForRouteControls
	
	/**
	 * Maps selection property names to columns carrying the "A" alias that getCollection gives
	 * SOILTICKET. Any other name throws IllegalArgumentException.
	 */
	public String getDBColumnByProperty(String property)
	{	if (property.equals("routeControl"))
		    return "A.ROUTECONTROL_ID";
		else if (property.equals("soilTicketNumber"))
			return "A.SOILTICKETNUMBER";
		else if (property.equals("invoiceNumber"))
			return "A.INVOICENUMBER";
		else if (property.equals("processed"))
			return "A.PROCESSED";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
	
	/**
	 * Re-points every ticket with the given invoice number to a route control and stop. When
	 * routeControl is null, it clears ROUTECONTROL_ID only on tickets that currently have one.
	 * Otherwise, it updates only tickets whose route control differs or is unset. A null stop
	 * writes stop number 0 and a NULL STOP_ID.
	 */
	public void updateRouteControl(long invoiceNumber, RouteControl routeControl, Stop stop) throws ServerArchipelException
	{	Connection con = null;
		PreparedStatement stmt = null;
		try 
		{	con = Transaction.getConnection();
			String sqlStatement = " UPDATE SOILTICKET set SYSTEMUSER_ID = ?, TIMESTAMP = ?, ROUTESTOPNUMBER = ?, STOP_ID = ?, "; 
			if (routeControl == null)
			    sqlStatement += " ROUTECONTROL_ID = null  WHERE ROUTECONTROL_ID is not null AND INVOICENUMBER = ? ";
			else
			    sqlStatement += " ROUTECONTROL_ID = ?  WHERE (ROUTECONTROL_ID <> ? OR nvl(ROUTECONTROL_ID, 0) = 0) AND INVOICENUMBER = ? ";
			int stopNo = 0;
			if (stop != null)
				stopNo = stop.getStopNumber();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setInt(3, stopNo);
			if (stop != null)
			    stmt.setLong(4, stop.getID());
			else
				stmt.setNull(4, Types.NUMERIC);
			// The number of parameters depends on the chosen variant: 5 when clearing, 7 when
			// setting, where 5 and 6 are both the route control ID.
			if (routeControl == null)
			    stmt.setLong(5, invoiceNumber);
			else
			{	stmt.setLong(5, routeControl.getID());
				stmt.setLong(6, routeControl.getID());
				stmt.setLong(7, invoiceNumber);
			}
			stmt.executeUpdate();
		}
		catch(Exception ex) {	ExceptionHandlerServer.handle(ex);	
		}
		finally {	DbUtils.close(stmt);
		}
	}	

	/**
	 * Deletes every ticket row with this invoice number.
	 */
	public void deleteSoilTickets(long invoiceNr) throws ServerArchipelException
	{	Connection con = null;
		PreparedStatement stmt = null;
		try 
		{	con = Transaction.getConnection();
			String sqlStatement = "delete from soilticket where invoicenumber = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, invoiceNr);
			stmt.executeUpdate();
		}
		catch(Exception ex) {	ExceptionHandlerServer.handle(ex);	
		}
		finally {	DbUtils.close(stmt);
		}
	}
	
	/**
	 * Locks all tickets on the route control together with their lines for the rest of the
	 * transaction, using SELECT ... FOR UPDATE; the rows themselves are never read. Because this
	 * is an inner join, only tickets that have at least one line are locked.
	 */
	public void lockSoilTicketsAndLines(long routeControlID) throws ServerArchipelException
	{	Connection  con  = Transaction.getConnection(); //the connection won't be closed by a function
		PreparedStatement stmt = null;
		String sqlStatement;
		try 
		{	sqlStatement = "select st.soilticket_id, stl.soilticketline_id " + 
					   "\tfrom soilticket st, soilticketline stl " +  
					   "\twhere st.soilticket_id = stl.soilticket_id and " + 
					   "\t\t\t\tst.routecontrol_id = ? for update";
			stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);
            stmt.execute();
		}  
		catch(Exception e) {	ExceptionHandlerServer.handle(e);
		}
		finally {	DbUtils.close(stmt);
		}
	}	

	/**
	 * Returns unprocessed tickets for the customer and business unit that are attached to a route
	 * control, filled with only ID, number and count date. It returns null after a handled
	 * exception.
	 */
	public ArrayList getOutstandingTickets(long customerID, long buID) throws ServerArchipelException 
	{	Connection  con  = Transaction.getConnection(); //the connection won't be closed by a function
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try 
		{	AppServer.getInstance().getStatusID("WN", "20", getSession().getLocale()); 
			String sqlStatement = "select SOILTICKET_ID, SOILTICKETNUMBER, COUNTDATE from SOILTICKET where " +
					"CUSTOMER_ID = ? and PROCESSED = 'N' and PROCESSBUSINESSUNIT_ID = ? and ROUTECONTROL_ID is not NULL";
					
			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, customerID);
			stmt.setLong(2, buID);	
			ArrayList al = new ArrayList();
			rs = stmt.executeQuery();
			while(rs.next()) 
			{	SoilTicket st = new SoilTicket(rs.getLong(1));
			    st.setSoilTicketNumber(rs.getLong(2));
				st.setCountDate(rs.getDate(3));			    
			    al.add(st);		
			} //while 
			return al;
		}  
		catch(Exception e) {	ExceptionHandlerServer.handle(e);
		}
		finally {	DbUtils.close(rs, stmt);
		}
		return null;
	} //getOutstandingTickets	

	/**
	 * Adds up the configured number of copies over each distinct product group on the ticket's
	 * lines, as set up for the ticket's customer. For example, lines from two groups configured
	 * with 2 and 1 copies give 3. Groups with no per-customer setting add nothing, so the result
	 * is 0 when none match or when an exception is handled.
	 */
	public int getNoOfCopiesToPrint(long ticketID) throws ServerArchipelException 
	{	Connection  con  = Transaction.getConnection(); //the connection won't be closed by a function
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try 
		{	String sqlStatement = "select distinct P.PRODUCTGROUP_ID, PGPC.NUMBERSOILTICKETS" +
								  " from SOILTICKETLINE STL, SOILTICKET ST, PRODUCT P, PRODUCTGROUPPERCUSTOMER PGPC" +
								  " where STL.SOILTICKET_ID = ST.SOILTICKET_ID and ST.SOILTICKET_ID = ? and" +
								  " STL.PRODUCT_ID = P.PRODUCT_ID and P.PRODUCTGROUP_ID = PGPC.PRODUCTGROUP_ID and" +
								  " PGPC.CUSTOMER_ID = ST.CUSTOMER_ID ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, ticketID);	
			int result = 0;
			rs = stmt.executeQuery();
			while(rs.next()) 
				result += rs.getInt(2);
			return result;
		}  
		catch(Exception e) {	ExceptionHandlerServer.handle(e);
		}
		finally {	DbUtils.close(rs, stmt);
		}
		return 0;
	} //getNoOfCopiesToPrint

	/**
	 * Clears the route control on tickets with this invoice number and customer, stamping the
	 * session user and the current time. STOP_ID and ROUTESTOPNUMBER are left unchanged.
	 */
	public void disconnectSoilTicketFromRouteControl(long invoiceNumber, long customerID) throws ServerArchipelException
	{	Connection con = null;
		PreparedStatement stmt = null;
		try 
		{	con = Transaction.getConnection();
			stmt = con.prepareStatement("update soilticket set routecontrol_id = null, systemuser_id = ?, timestamp = ? where invoicenumber = ? and customer_id = ?");
			stmt.setLong(1, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, invoiceNumber);
			stmt.setLong(4, customerID);
			stmt.executeUpdate();
		}
		catch(Exception ex) {	ExceptionHandlerServer.handle(ex);	
		}
		finally {	DbUtils.close(stmt);
		}
	}	

	/**
	 * Attaches the tickets with this invoice number and customer to a route control and stop, and
	 * stamps the session user and the current time.
	 */
	public void moveSoilTicketToNewRoute(long invoiceNumber, long customerID, long routeControlID, long stopID, long routeStopNumber) throws ServerArchipelException
	{	Connection con = null;
		PreparedStatement stmt = null;
		try 
		{	con = Transaction.getConnection();
			stmt = con.prepareStatement("update soilticket set routecontrol_id = ?, stop_id = ?, routeStopNumber = ?, " + "systemuser_id = ?, timestamp = ? where invoicenumber = ? and customer_id = ?");
			stmt.setLong(1, routeControlID);
			stmt.setLong(2, stopID);
			stmt.setLong(3, routeStopNumber);
			stmt.setLong(4, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(6, invoiceNumber);
			stmt.setLong(7, customerID);
			stmt.executeUpdate();
		}
		catch(Exception ex) {	ExceptionHandlerServer.handle(ex);	
		}
		finally {	DbUtils.close(stmt);
		}
	}
	/**
	 * Returns ID-only SoilTicket shells for the tickets on the stop: an empty list when there are
	 * none, and null after a handled exception.
	 */
	public ArrayList getSoilTicketsForStop(long stopID) throws ServerArchipelException
	{	Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try 
		{	String sqlStatement = "select st.soilticket_id from soilticket st where st.stop_id = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stopID);
			ArrayList<SoilTicket> al = new ArrayList<SoilTicket>();
			rs = stmt.executeQuery();
			while(rs.next())
				al.add(new SoilTicket(rs.getLong(1)));
			return al;
		}  
		catch(Exception e) {	ExceptionHandlerServer.handle(e);
		}
		finally {	DbUtils.close(rs, stmt);
		}
		return null;
	}
}
