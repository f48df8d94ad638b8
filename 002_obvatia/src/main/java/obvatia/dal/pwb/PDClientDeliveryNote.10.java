package obvatia.dal.pwb;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ResidentialDeliveryNoteLineWeight;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDClientDeliveryNote extends PersistenceDelegate<ClientDeliveryNote> implements IPDClientDeliveryNote
{ 	

 	/**
	* determine the grouping criterias for the residential delivery notes to be created from the client delivery notes (1 record identifies 1 packing note)
	*/	
	@Override
	public ArrayList<ResidentialDeliveryNoteLineWeight> getClientDelNoteWeightLinesNotCompletedPN(long batchID, int presortNumber) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
 		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ResidentialDeliveryNoteLineWeight> list = null;
		ResidentialDeliveryNoteLineWeight rdnw;
 		long statusPNProcessed = AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale());
 		int index = 1;
 		String sqlStatement = null; 		
 		
 		try 
 		{			
 			// Both the query and the two update methods below use the same filter: batch, packing
 			// note missing or not in status PN/30, and the presort condition. If the filter
 			// changes here, change it there too, or the grouped lines will not match the notes
 			// that get updated.
 			sqlStatement = "select cdn.customer_link_id, " +
								   "       nvl(dr.distributionpoint_id, cpp.distributionpoint_id), " +
								   "       nvl(dp1.deliverypoint_id, dp2.deliverypoint_id), " +
								   "       cdn.processbusinessunit_id, " +
								   "       cdn.internalprocessingbu_id, " +
								   "       max(cdn.invoicebusinessunit_id), " +
								   "       cdn.weighingcategory_link_id, " +
								   "       sum(cdn.grossweight), " +
								   "       sum(cdn.tareweight), " +
								   "       max(cdn.weightdecimals), " +
								   "       max(cdn.weighingtimestamp) " +   
								   "   from clientdeliverynote cdn " +
								   "   left outer join packingnote pn " +
								   "     on cdn.packingnote_id = pn.packingnote_id, " +        
								   "  client c " +
								   "   left outer join(clientresident cr " +
								   "   join(departmentroom dr " +
								   "   join(distributionpoint dp1 " +
								   "   join department d1 " +
								   "     on dp1.department_id = d1.department_id) on dr.distributionpoint_id = dp1.distributionpoint_id) on cr.departmentroom_id = dr.departmentroom_id) on c.client_id = cr.client_id " +
								   " left outer join(clientprivateperson cpp " +
								   " join(distributionpoint dp2 " +
								   " join department d2 " +
								   "   on dp2.department_id = d2.department_id) on cpp.distributionpoint_id = dp2.distributionpoint_id) on c.client_id = cpp.client_id  " +
								   " where cdn.client_link_id = c.client_id " +
								   "   and cdn.batch_id = ? " +
								   "   and (cdn.packingnote_id is null or " +
								   "       (cdn.packingnote_id is not null and pn.status_id <> ?)) " +		
								   "   and cdn.weighingcategory_link_id is not null " +
								   "   and (nvl((select pb.closed " +
								   "          from presortbatch pb " +
								   "         where pb.batch_id = cdn.batch_id " +
								   "           and pb.presortnumber = cdn.presortnumber), 'Y') = 'Y' " +
								   "        or nvl((select pb.rdncreated " +
								   "          from presortbatch pb " +
								   "         where pb.batch_id = cdn.batch_id " +
								   "           and pb.presortnumber = cdn.presortnumber), 1) = 1 " +
								   "        or cdn.presortnumber = ?) " + 
								   " group by cdn.customer_link_id, " +
								   "          nvl(d1.department_id, d2.department_id), " +
								   "          nvl(dr.distributionpoint_id, cpp.distributionpoint_id), " +
								   "          nvl(dp1.deliverypoint_id, dp2.deliverypoint_id), " +
								   "          nvl(dp1.remarkonpackingnote, dp2.remarkonpackingnote), " +
								   "          nvl(dp2.remarkondeliverynote, dp2.remarkondeliverynote), " +
								   "          nvl(d1.occupancy, d2.occupancy), " +
								   "          cdn.processbusinessunit_id, " +
								   "          cdn.internalprocessingbu_id, " +
								   "          cdn.weighingcategory_link_id " +									
								   " order by cdn.customer_link_id, " +
								   "          nvl(d1.department_id, d2.department_id), " +
								   "          nvl(dr.distributionpoint_id, cpp.distributionpoint_id), " +
								   "          nvl(dp1.deliverypoint_id, dp2.deliverypoint_id), " +
								   "          cdn.processbusinessunit_id, " +
								   "          cdn.internalprocessingbu_id, " +
								   "          cdn.weighingcategory_link_id"; 
						
			// The three placeholders are batch, excluded status and presort number, in that order.
			// The binding order below must match them.
			stmt = con.prepareStatement(sqlStatement);
 
			index = 1;
			stmt.setLong(index++, batchID);
			stmt.setLong(index++, statusPNProcessed);
			stmt.setInt(index++, presortNumber);
			rs = stmt.executeQuery();
			          
			while (rs.next())
			{ 
				// The list is created only when the first row arrives, so an empty result returns
				// null, not an empty list. Callers must check for null.
				if (list == null)
					list = new ArrayList();
				index = 1;
				rdnw = new ResidentialDeliveryNoteLineWeight();
				// Columns are read by position, so this order must match the select list.
				// Customer, distribution point, delivery point, the three business units and the
				// weighing category come first, then gross, tare, decimals and timestamp.
				rdnw.setCustomer(new Customer(rs.getLong(index++)));
				// getLong returns 0 for a SQL null, so a client with neither a resident nor a
				// private-person link gives a DistributionPoint and DeliveryPoint with ID 0.
				rdnw.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
				rdnw.setDeliveryPoint(new DeliveryPoint(rs.getLong(index++))); 
				rdnw.setProcessBU(new BusinessUnit(rs.getLong(index++)));
				// A null internal processing unit is read as 0. The update methods treat a value
				// of 0 or less as "is null", so this 0 can be passed back unchanged.
				rdnw.setInternalBU(new BusinessUnit(rs.getLong(index++)));   
				rdnw.setInvoiceBU(new BusinessUnit(rs.getLong(index++)));   
				rdnw.setWeighingCategory(new WeighingCategory(rs.getLong(index++)));
				rdnw.setGrossWeight(rs.getDouble(index++));
				rdnw.setTareWeight(rs.getDouble(index++));
				rdnw.setWeightDecimals(rs.getInt(index++));
				rdnw.setWeighingtimestamp(rs.getTimestamp(index++)); 
				list.add(rdnw); 
			}
			return list;			
 		} 
 		catch (Exception e)
		{
 			// Errors go to the handler and null is returned. Null then also stands for a failed
 			// query, not only an empty one.
 			ExceptionHandlerServer.handle(e);
 			return null;
		} 
 		finally 
 		{
			DbUtils.close(rs, stmt); 
		}
	}
	
	/**
	* set packingnote_id for all corresponding client delivery notes
	*/	
 	@Override
	public void setPackingNoteForClientDeliveryNotes(long packingNoteID, long batchID, 
																							long customerID, long distributionPointID, long deliveryPointID, 
																							long processBuID, long internalBuID, int presortNumber) throws ServerArchipelException
	{
 		Connection con = Transaction.getConnection();
 		PreparedStatement stmt = null;
 		int idx; 
 		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
 		long statusPNProcessed = AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale());
 		String sqlStatement = null;
 		
 		try 
 		{ 
 			// The key columns must be the same as one group from
 			// getClientDelNoteWeightLinesNotCompletedPN. Otherwise notes outside the group would
 			// get this packing note, or some would be missed.
 			sqlStatement = "update clientdeliverynote " + 
									   "   set packingnote_id = ?,       " + 
									   "       systemuser_id = ?, " +
									   "       timestamp = ? " +  
									   " where clientdeliverynote_id in " +		
							           "       (select cdn.clientdeliverynote_id " +  
							           "          from clientdeliverynote cdn " +
							           "         left outer join packingnote pn " +
							           "            on cdn.packingnote_id = pn.packingnote_id, " +
							           "          client c " +
							           "          left outer join(clientresident cr " +
							           "          join(departmentroom dr " +
							           "          join distributionpoint dp1 " +
							           "            on dr.distributionpoint_id = dp1.distributionpoint_id) on cr.departmentroom_id = dr.departmentroom_id) on c.client_id = cr.client_id " +
							           "          left outer join(clientprivateperson cpp " +
							           "          join distributionpoint dp2 " +
							           "            on cpp.distributionpoint_id = dp2.distributionpoint_id) on c.client_id = cpp.client_id " +
							           "         where cdn.client_link_id = c.client_id " +
							           "           and cdn.batch_id = ? " +
							           "           and cdn.customer_link_id = ? " +
							           "           and nvl(dp1.distributionpoint_id, dp2.distributionpoint_id) = ? " +
							           "           and nvl(dp1.deliverypoint_id, dp2.deliverypoint_id) = ? " +
							           "           and cdn.processbusinessunit_id = ? " +
							           (internalBuID > 0 ? "           and cdn.internalprocessingbu_id = ? " :
							        	     			   "           and cdn.internalprocessingbu_id is null ") +											           
							           "           and (cdn.packingnote_id is null or " +
							           "               (cdn.packingnote_id is not null and pn.status_id <> ?)) " + 
							           "           and (nvl((select pb.closed " +
							           "                      from presortbatch pb " +
							           "                     where pb.batch_id = cdn.batch_id " +
							           "                       and pb.presortnumber = cdn.presortnumber), 'Y') = 'Y' " +
							           "                 or nvl((select pb.rdncreated " +
							           "                      from presortbatch pb " +
							           "                     where pb.batch_id = cdn.batch_id " +
							           "                       and pb.presortnumber = cdn.presortnumber), 1) = 1 " +
									   "                 or cdn.presortnumber = ?)) "; 
								    
			// Binding order: the three set values, then batch, customer, distribution point,
			// delivery point, process unit, an optional internal unit, status and presort number.
			stmt = con.prepareStatement(sqlStatement);
			idx = 1; 
			
			stmt.setLong(idx++, packingNoteID);
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, timestamp);  

			stmt.setLong(idx++, batchID);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, distributionPointID);
			stmt.setLong(idx++, deliveryPointID); 
			stmt.setLong(idx++, processBuID); 
			// Bind this only when the SQL uses "= ?". With the "is null" form, an extra bind would
			// shift every later parameter.
			if (internalBuID > 0)
				stmt.setLong(idx++, internalBuID);
			stmt.setLong(idx++, statusPNProcessed);
			stmt.setInt(idx++, presortNumber);
			
			stmt.executeUpdate();			   
		} 
		catch (Exception e) 
		{			
			// Failures are handled here and are not rethrown, so the caller continues without
			// knowing whether any row was updated.
			ExceptionHandlerServer.handle(e);
			return;
		} 
		finally 
		{
			DbUtils.close(stmt);
		}
	}  
	
 
	/**
	* set deliverydate & route info for all corresponding client delivery notes
	*/	
 	@Override
	public void setDeliveryDateAndRouteInfoForClientDeliveryNotes(Date delDate, long routeID, int stopNumber, long routeControlID, 
																										 long stopID, long batchID, long customerID, 
																										 long distributionPointID, long deliveryPointID, long processBuID, long internalBuID, 
																										 int presortNumber) throws ServerArchipelException
	{
 		Connection con = Transaction.getConnection();
 		PreparedStatement stmt = null;
 		int idx;
 		String sqlStatement = null;
 		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
 		long statusPNProcessed = AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale());

 		try 
 		{
			// Same group filter as setPackingNoteForClientDeliveryNotes. It writes route data onto
			// every note of one group in a single statement.
			sqlStatement = "update clientdeliverynote " + 
									   "   set deliverydate  	= ?, " +  
									   "       route_id      	= ?, " + 
									   "       stopnumber    	= ?, " +
									   "       routecontrol_id = ?, " + 
									   "       stop_id    			= ?, " +
									   "       systemuser_id 	= ?, " +
									   "       timestamp     	= ? " + 									    
									   " where clientdeliverynote_id in " +		
							           "       (select cdn.clientdeliverynote_id " +  
							           "          from clientdeliverynote cdn " +
							           "         left outer join packingnote pn " +
							           "            on cdn.packingnote_id = pn.packingnote_id, " +
							           "          client c " +
							           "          left outer join(clientresident cr " +
							           "          join(departmentroom dr " +
							           "          join distributionpoint dp1 " +
							           "            on dr.distributionpoint_id = dp1.distributionpoint_id) on cr.departmentroom_id = dr.departmentroom_id) on c.client_id = cr.client_id " +
							           "          left outer join(clientprivateperson cpp " +
							           "          join distributionpoint dp2 " +
							           "            on cpp.distributionpoint_id = dp2.distributionpoint_id) on c.client_id = cpp.client_id " +  
							           "         where cdn.client_link_id = c.client_id " +
							           "           and cdn.batch_id = ? " +
							           "           and cdn.customer_link_id = ? " +
							           "           and nvl(dp1.distributionpoint_id, dp2.distributionpoint_id) = ? " +
							           "           and nvl(dp1.deliverypoint_id, dp2.deliverypoint_id) = ? " +
							           "           and cdn.processbusinessunit_id = ? " +
							           (internalBuID > 0 ? "           and cdn.internalprocessingbu_id = ? " :
							        	   				   "           and cdn.internalprocessingbu_id is null ") +  										           
							           "           and (cdn.packingnote_id is null or " +
							           "               (cdn.packingnote_id is not null and pn.status_id <> ?)) " + 
							           "           and (nvl((select pb.closed " +
							           "                  from presortbatch pb " +
							           "                 where pb.batch_id = cdn.batch_id " +
							           "                   and pb.presortnumber = cdn.presortnumber), 'Y') = 'Y' " +
							           "                 or nvl((select pb.rdncreated " +
							           "                  from presortbatch pb " +
							           "                 where pb.batch_id = cdn.batch_id " +
							           "                   and pb.presortnumber = cdn.presortnumber), 1) = 1 " +
									   "                 or cdn.presortnumber = ?)) "; 
 		    
			stmt = con.prepareStatement(sqlStatement);
			idx = 1; 
			
			stmt.setDate(idx++, delDate);
			
			// A value of 0 or less is stored as SQL NULL, so "no route" clears the column instead
			// of writing 0. The same rule applies to stop number, route control and stop.
			if (routeID > 0)
				stmt.setLong(idx++, routeID);
			else
				stmt.setNull(idx++, Types.NUMERIC);
			
			if (stopNumber > 0)
				stmt.setInt(idx++, stopNumber);
			else
				stmt.setNull(idx++, Types.NUMERIC);
				
			if (routeControlID > 0)
				stmt.setLong(idx++, routeControlID);
			else
				stmt.setNull(idx++, Types.NUMERIC);
			
			if (stopID > 0)
				stmt.setLong(idx++, stopID);
			else
				stmt.setNull(idx++, Types.NUMERIC);
			
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, timestamp);  

			stmt.setLong(idx++, batchID);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, distributionPointID);
			stmt.setLong(idx++, deliveryPointID); 
			stmt.setLong(idx++, processBuID);
			// This conditional bind must stay in step with the conditional "is null" clause in the
			// SQL.
			if (internalBuID > 0)
				stmt.setLong(idx++, internalBuID);
			stmt.setLong(idx++, statusPNProcessed);
			stmt.setInt(idx++, presortNumber);
			stmt.executeUpdate();			   
 		} 
 		catch (Exception e) 
		{ 
 			ExceptionHandlerServer.handle(e);
 			return;
		} 
 		finally 
 		{
			DbUtils.close(stmt);
		}
	} 
 
 	/**
	* 
	* 	Synchronize PackingNote delivery-date with the given delivery-date of a ClientDeliveryNote
	* 
	*/  
  @Override
  public void syncDeliveryDateWithResidentialDeliveryNote(long clientDeliveryNoteId, Date newDeliveryDate) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int idx;
		
		try 
		{
			// The subquery finds the note's packing note. If the note has none, or the note does
			// not exist, no packing note row matches and nothing is updated.
			String sqlStatement = "UPDATE packingnote n \n" +
			                        "SET n.deliverydate = ?, n.systemuser_id = ?, n.timestamp = ? \n" +
			                        "WHERE n.packingnote_id = (SELECT cdn.packingnote_id FROM clientdeliverynote cdn \n" +
			                        "                          WHERE cdn.clientdeliverynote_id = ?) ";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			
			stmt.setDate(idx++, newDeliveryDate);
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, clientDeliveryNoteId);			
			stmt.executeUpdate();
		} 
		catch (Exception e) {			
			ExceptionHandlerServer.handle(e);
			return;
	    } 
		finally 
	    {
			DbUtils.close(stmt);
		}
	} 

 	/**
	* get the residential delivery notes (packing notes) linked to the client delivery notes of a batch
	*/	
	@Override
	public ArrayList<PackingNote> getResidentialDeliveryNotesForBatch(long batchID, int presortNumber) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
 		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PackingNote> rdns = new ArrayList<PackingNote>();
	    PackingNote pn = null;
	    String sqlStatement = null;
	    int index;
 		
		try
 		{			
 			// Distinct, because many client delivery notes share one packing note. The customer is
 			// part of the distinct key, so one packing note can appear once per customer.
 			sqlStatement = "select distinct pn.packingnote_id, pn.notenumber, cdn.customer_link_id\n" +
						   "  from clientdeliverynote cdn, \n" +
						   "       packingnote pn\n" +
						   " where cdn.batch_id = ?\n" +
						   (presortNumber > 0 ? "   and cdn.presortnumber = ?\n" : "") +
						   "   and cdn.packingnote_id = pn.packingnote_id";
			stmt = con.prepareStatement(sqlStatement);
 
			index = 1;
			stmt.setLong(index++, batchID);
			if (presortNumber > 0)
				stmt.setInt(index++, presortNumber);
			rs = stmt.executeQuery();
			          
			while (rs.next())
			{
				pn = new PackingNote(rs.getLong(1));
				pn.setNoteNumber(rs.getLong(2));
				// Only the IDs and the customer are loaded. The distribution point and department
				// are empty objects that exist only to carry the customer.
				pn.setDistributionPoint(new DistributionPoint());
				pn.getDistributionPoint().setDepartment(new Department());
				pn.getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(3)));
				
				rdns.add(pn);
			}
			// An empty result gives an empty list, while an error gives null.
			return rdns;			
 		} 
 		catch (Exception e)
		{
 			ExceptionHandlerServer.handle(e);
 			return null;
		} 
 		finally
 		{
			DbUtils.close(rs, stmt);
		}
	}
	
 	/**
	* update deliverydate, route, stopnumber, routecontrol and stop of a client delivery note
	*/  
  	@Override
  	public void updateDelDateAndRouteInfo(long cdnID, Date newDate, long routeID, int stopNumber, long routeControlID, long stopID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int idx;
		
		try
		{
			String sqlStatement = "update CLIENTDELIVERYNOTE " +
								  "   set DELIVERYDATE  	= ?, " +  
								  "       ROUTE_ID      	= ?, " + 
								  "       STOPNUMBER    	= ?, " +
								  "       ROUTECONTROL_ID = ?, " + 
								  "       STOP_ID    			= ?, " +
								  "       SYSTEMUSER_ID 	= ?, " +
								  "       TIMESTAMP     	= ? " + 
								  " where CLIENTDELIVERYNOTE_ID = ?"; 
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			
			stmt.setDate(idx++, newDate);
			
			// A value of 0 or less clears the column to NULL, as in
			// setDeliveryDateAndRouteInfoForClientDeliveryNotes.
			if (routeID > 0)
				stmt.setLong(idx++, routeID);
			else
				stmt.setNull(idx++, Types.NUMERIC);
			
			if (stopNumber > 0)
				stmt.setInt(idx++, stopNumber);
			else
				stmt.setNull(idx++, Types.NUMERIC);
				
			if (routeControlID > 0)
				stmt.setLong(idx++, routeControlID);
			else
				stmt.setNull(idx++, Types.NUMERIC);
			
			if (stopID > 0)
				stmt.setLong(idx++, stopID);
			else
				stmt.setNull(idx++, Types.NUMERIC);
			
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));  
			stmt.setLong(idx++, cdnID);
			
			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return;
		}
		finally
	    {
			DbUtils.close(stmt);		
		}
 	}
  
 	/**
	* update closingdate for clientdeliverynote entries of a batch
	*/  
	@Override
	public void updateClosingDate(long batchID) throws ServerArchipelException
	{
		// -1 turns off the presort filter, so every note in the batch is closed.
		this.updateClosingDate(batchID, -1);
	}
	/**
	* update closingdate for clientdeliverynote entries of a batch, limited to one presort number when it is positive
	*/  
	@Override
	public void updateClosingDate(long batchID, long presortNumber) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int idx;
		
		try
		{
			// "closingdate is null" makes this repeatable: notes that are already closed keep
			// their first closing time.
			String sqlStatement = "update clientdeliverynote cdn\n" +
								  "   set cdn.closingdate = ?\n" +
								  " where cdn.batch_id = ?\n" +
								  "   and cdn.closingdate is null";
			// The clause is appended only for a positive number, and the bind below uses the same
			// test so the placeholders line up.
			if (presortNumber > 0)
				sqlStatement += " and cdn.presortnumber = ?";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(idx++, batchID);
			if (presortNumber > 0)
				stmt.setLong(idx++, presortNumber);
			
			int numberOfUpdates = stmt.executeUpdate();
			
			// A line is logged only when at least one row changed.
			if (numberOfUpdates > 0)
				ExceptionHandlerServer.addToLogOnly("A number of " + numberOfUpdates + " client delivery notes have been updated for closing date!");
			
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return;
		}
		finally
	    {
			DbUtils.close(stmt);		
		}		
 	}
	
	/**
	* update stop_id etc. for client delivery notes of a stop that was moved to another routecontrol
	*/  
	@Override
	public void updateClientDeliveryNotesForMoveStop(long oldStopID, long newStopID, RouteControl rc, int stopnr, Date newDate) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		int idx;
		
		try
		{
			// The optional deliverydate placeholder sits before the where clause, so the old stop
			// ID is always bound last.
			sqlStatement = "update clientdeliverynote set stop_id = ?, routecontrol_id = ?, stopnumber = ?, route_id = ?, systemuser_id = ?, timestamp = ? ";			
			if (newDate != null)
				sqlStatement += ", deliverydate = ? ";
			sqlStatement += "where stop_id = ? ";
			stmt = con.prepareStatement(sqlStatement); 
			idx = 1;
			
			stmt.setLong(idx++, newStopID);
			// Route control and route both come from rc. A null rc, or one without a route, fails
			// here with a NullPointerException, and only SQLException is caught below.
			stmt.setLong(idx++, rc.getID());
			stmt.setLong(idx++, stopnr);
			stmt.setLong(idx++, rc.getRoute().getID());
			stmt.setLong(idx++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			// With a null date, the delivery date is left unchanged instead of cleared.
			if (newDate != null)
				stmt.setDate(idx++, newDate);
			stmt.setLong(idx++, oldStopID);
			
			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);
			return;
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}
	
	/**
	* update stop_id etc. for client delivery notes of a cancelled stop
	*/  
	@Override
	public void updateClientDeliveryNotesForCancelStop(long stopID) throws ServerArchipelException
	{
		// Wraps the single stop in a list and hands it to the list-based overload.
		ArrayList stopList = new ArrayList();
		stopList.add(new Stop(stopID));
		this.updateClientDeliveryNotesForCancelStop(stopList);
	}
	
}
