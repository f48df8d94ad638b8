package obvatia.dal.billing;
import obvatia.bl.HelperService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.billing.DTORouteControlPackingStatus;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDRouteControl extends PersistenceDelegate<RouteControl> implements IPDRouteControl {
     
    
    private IPDStop pdStop;

     
    
    public int getNumberOfStops (long routeControlID) throws ServerArchipelException  {
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;
        try {
        	// Stops in status 0, 3 or 4 are counted, leaving out those linked to a route stop of
        	// stop type 1. Stops without a route stop are counted, since a null id is treated as
        	// 0.
        	sqlStatement = "select count(*) " + 
        			"from stop st " +
        			"     left outer join routestop rs on st.routestop_id = rs.routestop_id " +
        			"where st.RouteControl_ID = ? and st.status in (0, 3, 4) " +
        			"      and (nvl(st.routestop_id, 0) = 0 or rs.stoptype <> 1) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);
            rs = stmt.executeQuery();
            rs.next();
  			result = (rs.getInt(1)); 
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }
    
    public int getStopsInProgress (long routeControlID) throws ServerArchipelException  {
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;
        try {
            // Same filter as getNumberOfStops, limited to stops where a soil count or an inscan
            // has started.
            sqlStatement = "(select count(*) " +
            		       "from stop st " +
            		       "left outer join routestop rs on st.routestop_id = rs.routestop_id " +
            		       "where st.RouteControl_ID = ? " +
            		       "and st.status in (0, 3, 4) " +
            		       "and (nvl(st.routestop_id, 0) = 0 or rs.StopType <> 1 ) " +
            		       "and (st.SoilCountStartDate is not null " +
            		       "or st.InscanStartDate is not null) ) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);
            rs = stmt.executeQuery();
            rs.next();
  			result = (rs.getInt(1)); 
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return result;
    }

    /**
     * This repeats the queries of getNumberOfStops and getStopsInProgress on the same connection.
     * An error in the first query leaves nos at 0, so the result is 0 only if the handler does not
     * rethrow.
     */
    public int getPercentage (long routeControlID) throws ServerArchipelException  {
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        int nos = 0;
        int sip = 0;
        int result = 0;
        
        try {
            sqlStatement = "select count(*)" +
            		       "from stop st " +
            		       "     left outer join routestop rs on st.routestop_id = rs.routestop_id " +
            		       "where st.RouteControl_ID = ? and st.status in (0, 3, 4) " +
            		       "      and (nvl(st.routestop_id, 0) = 0 or rs.stoptype <> 1) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);
            rs = stmt.executeQuery();
            rs.next();
  			nos = rs.getInt(1); 
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        try {
            sqlStatement = "(select count(*) " +
            		       "from stop st " +
            		       "left outer join routestop rs on st.routestop_id = rs.routestop_id " +
            		       "where st.RouteControl_ID = ? " +
            		       "and st.status in (0, 3, 4) " +
            		       "and (nvl(st.routestop_id, 0) = 0 or rs.StopType <> 1 ) " +
            		       "and (st.SoilCountStartDate is not null " +
            		       "or st.InscanStartDate is not null) ) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);
            rs = stmt.executeQuery();
            rs.next();
  			sip = rs.getInt(1); 
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // A route control with no counted stops yields 0 instead of dividing by zero. Integer
        // division truncates, for example 2 of 3 stops gives 66.
        if ( nos == 0 ) {
        	result = 0;
        }else{
        	result = 100 * sip/ nos;
        }
        
        return result;
    }
    
    @Override
    public void updateExportDate (long routeControlID) throws ServerArchipelException  {
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            sqlStatement = "UPDATE ROUTECONTROL " +
                            "SET EXPORTDATE = ?, " +
                            " SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                            " WHERE ROUTECONTROL_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, new java.sql.Date(System.currentTimeMillis()));
            stmt.setLong(2, getSysUserID());
            stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, routeControlID);
            stmt.executeUpdate();
            // This method commits on its own, so any pending work on the shared transaction
            // connection is committed with it. A failure rolls back the whole transaction.
            Transaction.commit();
     
            
        } catch (Exception ex) {
        	Transaction.rollback();
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    @Override
    public RouteControl getRCForOptimizingStatus(long routeID, Date minDrivingDate) throws ServerArchipelException  {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        RouteControl rc = null;
        try {
        	
        	// Only the earliest route control on or after minDrivingDate is used, because of the
        	// ascending order and the single rs.next().
        	String sqlStmt = "select rc.routecontrol_id \n" + 
        			" from routecontrol rc, route r \n" +
        			" where rc.route_id = r.route_id \n" + 
        			"       and rc.drivingdate >= ? \n" + 
        			"       and r.route_id = ? \n" +
        			" order by rc.drivingdate asc ";
        
        	stmt = con.prepareStatement(sqlStmt);
        	stmt.setDate(1, minDrivingDate);
            stmt.setLong(2, routeID);
          
            rs = stmt.executeQuery();
            if (rs.next()) {
            	rc = new RouteControl(rs.getLong(1));
            	loadInfo(rc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return rc;
    }
    
    @Override
    public ArrayList getNotCompletePackingRouteControls(long routeID) throws ServerArchipelException  {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Returns null rather than an empty list when no route control of the route is below
        // packing status 4.
        ArrayList result = null;
        try {
        	
        	String sqlStmt = "select rc.routecontrol_id, rc.drivingdate from routecontrol rc where rc.route_id = ? and rc.packingstatus <> 4 ";
        
        	stmt = con.prepareStatement(sqlStmt);
        	RouteControl rc = null;
            stmt.setLong(1, routeID);
          
            rs = stmt.executeQuery();
            while (rs.next()) {
            	rc = new RouteControl( rs.getLong(1) );
    			rc.setDrivingDate ( rs.getDate(2) );
    			if ( result == null ) {
    				result = new ArrayList();
    			}
    			result.add(rc);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }
    
    @Override
    public boolean isRouteControlNotImportedFromPocketPC (long routeControlID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            stmt = con.prepareStatement(
            "select count(rc.routecontrol_id) " +
            "\tfrom routecontrol rc " +
            "\twhere " +
            "((exists (select e.employee_id from employee e " +
            "                   where rc.drivernumber = e.employeenumber and (e.pdanumber != 0 or e.mobiledevice_id is not null)) and " +
            "\t\t\t\t  rc.pocketpcstatus = 0) or " +
            "\t\t\t\trc.pocketpcstatus = 1 or       rc.pocketpcstatus = 3) and " +
            "\t\t\t\trc.routecontrol_id = ?"	
            );
            stmt.setLong(1, routeControlID);
            rs = stmt.executeQuery();
            rs.next();
         
            // The count is exactly 1 only when the route control matches. That needs status 1 or
            // 3, or status 0 with a driver whose employee record has a PDA number or a mobile
            // device.
            result = rs.getInt(1) == 1;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }
    
    
    @Override
    public boolean canInvoiceForBU(long routeControlID, long buID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long id = 0;
        try {
            String sqlStatement = "select count(*) from INVOICEHEADER "
                                  + "where Routecontrol_Id = ? "  
                                  + "and Invoicebusinessunit_Id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);
            stmt.setLong(2, buID);
            rs = stmt.executeQuery();
            // Invoicing is allowed when this business unit already has an invoice header for the
            // route control, or when the route control has no invoice headers at all. It is
            // refused when only other units have invoiced it.
            if (rs.next() && rs.getInt(1) > 0) return true;
            
            // These are closed by hand before being reassigned so the first statement is not left
            // open; the finally block closes only the second pair.
            rs.close();
            stmt.close();
            
            sqlStatement = "select count(*) from INVOICEHEADER where Routecontrol_Id = ? ";      
            	stmt = con.prepareStatement(sqlStatement);
                stmt.setLong(1, routeControlID);
                rs = stmt.executeQuery();
                if (rs.next() && rs.getInt(1) == 0) {
                	return true;
                }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }
    

    private void loadRouteControlPackingNoteStatus(long routeControlID, 
            DTORouteControlPackingStatus dtoRouteControlPackingStatus) throws ServerArchipelException  {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The four counters are queried only once per DTO; after updateCounters they are not
            // reloaded.
            if(!dtoRouteControlPackingStatus.isCounterUpdated()){
            String sqlStatement = "select " +
                           "(select count(p.packingnote_id) from packingnote p, routecontrol r, status s " +
                           "where p.status_id = s.status_id and p.routecontrol_id = r.routecontrol_id and r.routecontrol_id = ? " +
                           "and s.code = 10)," +
                           "(select count(p.packingnote_id) from packingnote p, routecontrol r, status s " +
                           "where p.status_id = s.status_id and p.routecontrol_id = r.routecontrol_id " 
                           +"and r.routecontrol_id = ? "+
                           "and s.code = 20)," +
                           "(select count(p.packingnote_id) from packingnote p, routecontrol r, status s " +
                           "where p.status_id = s.status_id and p.routecontrol_id = r.routecontrol_id " +
                           "and r.routecontrol_id = ? "+
                           "and s.code = 30)," +
                           "(select count(p.packingnote_id) from packingnote p, routecontrol r, status s " +
                           "where p.status_id = s.status_id and p.routecontrol_id = r.routecontrol_id " +
                           "and r.routecontrol_id = ? "+
                           "and s.code = 40) from dual";
                           stmt = con.prepareStatement(sqlStatement);
                           stmt.setLong(1, routeControlID);
                           stmt.setLong(2, routeControlID);
                           stmt.setLong(3, routeControlID);
                           stmt.setLong(4, routeControlID);
                           rs = stmt.executeQuery();
                           if (rs.next()) {
                        	   dtoRouteControlPackingStatus.updateCounters(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getInt(4));
                           }
            }
                           
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }
    
    @Override
    public void updateMarkTransfer(long routeControlID, int option, boolean packingNoteObligated, boolean hasOnlyPickStops) throws ServerArchipelException  {
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        try {
        	if ( option == 1) {
        		// With BDE, stops that were not visited are pruned before the status moves to 3.
        		// This runs on the same connection, ahead of the update.
        		if ( hasBDE() ) {
        			updateMarkTransferForBDE( routeControlID );
        		}
        		
        		// Option 1 moves status 0 to 3. When packing notes are required and the route has
        		// more than pick stops, the move also requires packing status 2 or higher;
        		// otherwise the condition is left out.
        		sqlStatement = "UPDATE ROUTECONTROL" +
                        		" SET POCKETPCSTATUS = 3, " +
                        		" SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                        		" WHERE ROUTECONTROL_ID = ? and POCKETPCSTATUS = 0 " + 
                        		(!hasOnlyPickStops && packingNoteObligated ? "and PACKINGSTATUS >=2 " : "");
        		
        	}else if(option == 2){
        		// Option 2 reverses option 1 and moves status 3 back to 0. Any other option value
        		// moves status 1 to 3.
        		sqlStatement = "UPDATE ROUTECONTROL" +
        						" SET POCKETPCSTATUS = 0, " +
        						" SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
        						" WHERE ROUTECONTROL_ID = ? and POCKETPCSTATUS = 3";
        	}else{
        		sqlStatement =  "UPDATE ROUTECONTROL" +
        						" SET POCKETPCSTATUS = 3, " +
        						" SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
        						" WHERE ROUTECONTROL_ID = ? and POCKETPCSTATUS = 1";
        	}
            // Each WHERE clause also checks the current status, so a call whose precondition does
            // not hold updates zero rows without an error. This method does not commit.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong   (1, getSysUserID());
            stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
			stmt.setLong   (3, routeControlID);
            stmt.executeUpdate();
           
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }
    
    @Override
    public ArrayList getRouteControlforPDA(long employeeNr, long plantID) throws ServerArchipelException {
     Connection con = Transaction.getConnection();
     PreparedStatement stmt = null;
     ResultSet rs = null;
     boolean result = false;
     ArrayList routeControls = null;
     try {
         stmt = con.prepareStatement(
         "select rc.routecontrol_id, e.name, t.description  from routecontrol rc   \n left outer join truck t on rc.truckcode = t.code and t.plant_id = ?  ," +
         " employee e " +
         "  where rc.drivernumber = ? and rc.pocketpcstatus = 3  " +
         " and e.employeenumber = rc.drivernumber " +
         " and  e.plant_id = ? " +
         " and rc.plant_id = ? " +
         " order by rc.drivingdate " 
         );
         stmt.setLong(1, plantID);
         stmt.setLong(2, employeeNr);
         stmt.setLong(3, plantID);
         stmt.setLong(4, plantID);
         rs = stmt.executeQuery();
         // getFetchSize is only a driver hint and serves here as the initial capacity; the list
         // still grows as rows are added.
         routeControls = new ArrayList(rs.getFetchSize());
         while (rs.next()) {
          	RouteControl rc = new RouteControl(rs.getLong(1) );
          	
    			loadInfo(rc);
    			genericLoadInfo(rc.getRoute());
    			// The joined driver name and truck description overwrite the values from loadInfo,
    			// but only when loadInfo set a driver or truck.
    			if ( rc.getDriver() != null ) {
    				rc.getDriver().setName( rs.getString(2) );
    			}
    			if ( rc.getTruck() != null ) {
    				rc.getTruck().setDescription( rs.getString(3) );
    			}
    			
    			routeControls.add(rc);
         }
         
     } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
     } finally {
         DbUtils.close(rs, stmt);
     }
     return routeControls;
    }

    public void updateMarkTransferForBDE (long routeControlID) throws ServerArchipelException  {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtRC = null;
        PreparedStatement stmt   = null;
        PreparedStatement stmtSDL   = null;
        PreparedStatement stmtPLPC   = null;
        
        ResultSet rsRC = null;
        ResultSet rs = null;
        ResultSet rsSDL   = null;
        ResultSet rsPLPC   = null;
        
        try {
        	// The plant-level setting DELETENOTVISITEDSTOPS decides whether stops are removed at
        	// all; at 0 this method only runs the queries and deletes nothing.
        	int deleteNotVisitedStops = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "DELETENOTVISITEDSTOPS");

        	long sizestar_id = -1;
        	// When no size definition with code "*" can be found, the lookup failure is swallowed
        	// and -1 marks it as absent. The SDL query is then built without the wildcard branch
        	// and binds one parameter less.
        	try {
        		sizestar_id = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", "*"); 
        	}catch (Exception e) {
        		sizestar_id = -1;
        	}
        	
        	java.sql.Date drivingDate = null;
        	String sqlStatementRC = "SELECT  DRIVINGDATE " +
        					        " FROM ROUTECONTROL " +
        					        " WHERE ROUTECONTROL_ID = ? and POCKETPCSTATUS = 0 and PACKINGSTATUS >=2 ";
        	stmtRC = con.prepareStatement(sqlStatementRC);
        	stmtRC.setLong (1, routeControlID);
        	rsRC = stmtRC.executeQuery();
        	if ( rsRC.next() ) {
        		drivingDate = rsRC.getDate(1);
        	}
        	
        	// The driving date is read only while the route control still has pocket PC status 0
        	// and packing status 2 or higher. For any other state this method changes nothing.
        	if ( drivingDate != null ) {
        		// The candidates are route stops not in status 1 that have no packing note on this
        		// route control, no straight even return and no invoice header. Any of these
        		// records keeps a stop from being deleted.
        		String sqlStatement = " select stop_id from stop s " + 
        						      " where s.routestop_id is not null and s.status <> 1 and s.routecontrol_id = ? and \n" +
                                      " not exists (select pn.packingnote_id from packingnote pn where pn.routecontrol_id = ? and pn.stop_id = s.stop_id ) and \n"+
                                      " not exists (select sr.straightevenreturn_id  from straightevenreturn sr  where sr.stop_id = s.stop_id ) " +
                                      " and not exists (select ih.stop_id\n" + 
                                      " from invoiceheader ih\n" + 
                                      " where ih.stop_id = s.stop_id)";
        		stmt = con.prepareStatement(sqlStatement); 
        		stmt.setLong (1, routeControlID);
        		stmt.setLong (2, routeControlID);
        		rs = stmt.executeQuery(); 
        		
        		String sqlStatementPLPC = "select plpc.productlistpercustomer_id  from  \n" + 
        								"                 productlistpercustomer plpc, stop s  where \n" +
        								"                 s.stop_id = ? and plpc.customer_id = s.customer_link_id and\n" +
        								"                  plpc.delayedevenexchange <> 0 and plpc.soilcountmethod <>0 and\n" +
        								"                  plpc.dateactive <= ? and plpc.dateinactive > ?   ";
        		stmtPLPC = con.prepareStatement(sqlStatementPLPC);
        		
        		
        		String sqlStatementSDL = "select sdl.standarddeliveryline_id  from     productlistpercustomer plpc, productlistperdistribpoint plpd, \n" +
        		                         "    standarddeliveryline sdl, stop s  where \n" +
        		                         "    s.stop_id = ? and plpc.customer_id = s.customer_link_id and plpc.delayedevenexchange <> 0 and \n" +
        		                         "    plpc.dateactive <= ? and plpc.dateinactive > ? and     plpc.soilcountmethod <> 0  and  plpc.product_id = plpd.product_id and \n" +
        		                         "    plpc.finishingmethod_id = plpd.finishingmethod_id and \n" +
        		                         ( sizestar_id != -1 ? " (plpc.sizedefinition_id = plpd.sizedefinition_id or plpc.sizedefinition_id = ?) and \n" :
        		                                               "    (plpc.sizedefinition_id = plpd.sizedefinition_id ) and \n") +
			                            "    sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id and \n" +
			                            "    sdl.productlistpercustomer_id = plpc.productlistpercustomer_id and \n" + 
			                            "    sdl.dateactive <= ? and sdl.dateinactive > ? ";
			                                          
        		
        		stmtSDL = con.prepareStatement(sqlStatementSDL);
        		        		
        		
        		// For each candidate stop, the stop is kept only if its customer has an active
        		// product list entry with delayed even exchange and a soil count method. That
        		// entry also needs a standard delivery line valid on the driving date which has no
        		// year-week, week or date stop on that date.
        		while (rs.next()) {
        			long stopid = rs.getLong(1);
        			stmtPLPC.setLong(1, stopid);
        			stmtPLPC.setDate(2, drivingDate);
        			stmtPLPC.setDate(3, drivingDate);
        			// The PLPC and SDL statements are prepared once and reused for every stop, so
        			// the previous result set is closed before each new execution.
        			if ( rsPLPC != null ) {
        				rsPLPC.close();
        			}
        			rsPLPC = stmtPLPC.executeQuery();
        			// When the customer has no active product list entry for the driving date, the
        			// stop is deleted right away and the SDL check is skipped.
        			if ( !rsPLPC.next() && deleteNotVisitedStops != 0 ) {
        				//delete stop
        				deleteStop ( stopid );
        				continue;
        			}
        			
        			// The parameter positions shift with sizestar_id. With the wildcard branch
        			// there are 6 parameters, otherwise 5, so the last two dates land at positions
        			// 6 and 7 or at 5 and 6.
        			int idx = 1;
        			stmtSDL.setLong(idx++, stopid);
        			stmtSDL.setDate(idx++, drivingDate);
        			stmtSDL.setDate(idx++, drivingDate);
        			if ( sizestar_id != -1 ) {
        			  stmtSDL.setLong(idx++, sizestar_id);
        			}
        			stmtSDL.setDate(idx++, drivingDate);
        			stmtSDL.setDate(idx++, drivingDate);
        			if ( rsSDL != null ) {
        				rsSDL.close();
        			}
        			rsSDL = stmtSDL.executeQuery();
        			boolean plpcValid = true;
        			boolean deleteStop = true;
        			// Once plpcValid turns false it stays false for the remaining lines, so only a
        			// valid line found before the first blocked line keeps the stop. If the query
        			// returns no rows at all, deleteStop stays true and the stop is removed.
        			while ( rsSDL.next() && deleteStop ) {
        				StandardDeliveryLine sdl = new StandardDeliveryLine(rsSDL.getLong(1));
        				sdl.setTemporaryDeliveryStops( genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class) );
        				if ( sdl.hasYearWeekStop(drivingDate) || sdl.hasWeekStop(drivingDate) || sdl.hasDateStop ( drivingDate ) ) {
        					plpcValid = false;
        				}
        				
        				if ( plpcValid ) {
        					deleteStop = false;
        				}
        				
        			}
        			
        			if ( deleteStop && deleteNotVisitedStops != 0 ) {
        				deleteStop( stopid );
        			}
        		}
        	}
        	
        	
        }catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rsSDL, stmtSDL);
            DbUtils.close(rsPLPC, stmtPLPC);
            DbUtils.close(rs, stmt);
            DbUtils.close(rsRC, stmtRC);
        }
    }
    
	
	public void deleteStop(long stopId) throws ServerArchipelException {
		try {
			pdStop.remove(stopId);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		
	}
	
	@Override
	public void updateRouteControlSettlementStatusInProgress(long routeControlID) throws ServerArchipelException {
        String sqlStatement = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            sqlStatement = "UPDATE ROUTECONTROL " + 
            				"SET SETTLEMENTSTATUS = ?,  SYSTEMUSER_ID = ?, " +
            				"TIMESTAMP = ?  " +
            				"WHERE ROUTECONTROL_ID = ? AND SETTLEMENTSTATUS = ? " ;
            stmt = con.prepareStatement(sqlStatement);
            // new settlement status: in progress
            stmt.setInt    (1, 2);
            stmt.setLong   (2, getSysUserID());
            stmt.setTimestamp(3, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong   (4, routeControlID);
            // only rows still in the preceding settlement status
            stmt.setInt    (5, 1);
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

}
