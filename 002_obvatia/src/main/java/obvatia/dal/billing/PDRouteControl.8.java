package obvatia.dal.billing;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings("unchecked")
public final class PDRouteControl extends PersistenceDelegate<RouteControl> implements IPDRouteControl{

    @Override
    public List<RouteControl> getImportedRouteControls(SelectionCriteria sc) throws ServerArchipelException {     
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<RouteControl> al = null;
        boolean showPendingOnly = false;
        // With no business unit or no plant in the session, -1 is used, and the PLANT_ID filter
        // then matches only rows that carry that value.
        long plant_id = (getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null)?getSession().getCurrentBusinessUnit().getPlant().getID():-1L; 
        try {
              // Column order here fixes the read order in the loop below: 16 detail columns, then
              // the five per-type pending counts and the total. The total counts every pending
              // type, so it is at least the sum of the five when only types 1 to 5 exist.
              String sqlStatement =     "SELECT A.ROUTECONTROL_ID,\n" + 
                                        "       A.ROUTE_ID,\n" + 
                                        "       A.DRIVINGDATE,\n" + 
                                        "       R.ROUTENUMBER,\n" + 
                                        "       R.DESCRIPTION,\n" + 
                                        "       DAY.DAYNUMBER, DAY_DESC.Description,\n" + 
                                        "       DEPOT.Depot_Id, DEPOT.CODE, DEPOT.DESCRIPTION,\n" + 
                                        "       DI.DISTRICT_ID,DI.CODE, DI.DESCRIPTION,\n" + 
                                        "       EMPLOYEE.Employee_Id, EMPLOYEE.EMPLOYEENUMBER, EMPLOYEE.NAME,\n" + 
                                        "      \n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 1) newProductsPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 2) quiteProductsPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 3) modifyQuantityPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 4) newTempStopsPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 5) stopChangesPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)) totalPending                  \n" + 
                                        "       \n" + 
                                        "  FROM ROUTECONTROL A, \n" + 
                                        "  ROUTE R left outer join DEPOT on R.DEPOT_ID = DEPOT.DEPOT_ID \n" + 
                                        "          left outer join EMPLOYEE on R.DRIVER_ID = EMPLOYEE.EMPLOYEE_ID\n" + 
                                        "          left outer join DAY_DESC DAY_DESC  on  R.DRIVINGDAY_ID = DAY_DESC.DAY_ID  AND DAY_DESC.LANGUAGE_ID = ? \n" + 
                                        " ,DAY, DISTRICT DI, DISTRICTPLANT DP\n" + 
                                        " WHERE A.ROUTE_ID = R.ROUTE_ID\n" + 
                                        "   AND R.DRIVINGDAY_ID = DAY.DAY_ID AND R.DISTRICT_ID = DI.DISTRICT_ID and DI.DISTRICT_ID = DP.DISTRICT_ID \n" + 
                                        "   AND DP.Plant_Id = R.Plant_Id\n" +
                                        "   AND A.Pocketpcstatus = 2    AND A.PLANT_ID = "+plant_id;
                                        
                // showPendingOnly is taken out of the criteria before getSQLWhere runs, because it
                // is not a column and would otherwise be turned into a column condition. The
                // criteria object passed in loses that condition for the caller too.
                if (sc != null) {	//take the showPendingOnly flag out of sc, it is not a column condition
    				SelectionCriteria.ConditionObject co = sc.getConditionForField("showPendingOnly");
	    			if(co != null){
	    				// The cast assumes the condition value is a Boolean; any other type throws
	    				// ClassCastException, which the catch below hands to
	    				// ExceptionHandlerServer.
	    				showPendingOnly = (Boolean)co.value; 
			            sc.removeCondition(co);
	    			}
		        }
		        
		        // This repeats the totalPending subquery as a filter, so only route controls with
		        // at least one transaction whose status is not 2 or 4 are listed.
		        if (showPendingOnly)
		        	sqlStatement += (" AND (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id and rat.status not in (2, 4)) > 0 \n ");
                        				
                
            int idx = 1;
            // The criteria are appended after the fixed filters, so they can only narrow the
            // result, never widen it.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }            
            stmt = con.prepareStatement(sqlStatement);
            // The only positional parameter ahead of the criteria binds DAY_DESC.LANGUAGE_ID, so
            // the criteria placeholders start at index 2; adding another "?" before the WHERE part
            // would shift every criteria bind.
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID()); //language of the day descriptions
            
            // doBindVariables receives the next free index, 2 here, so its binds follow the
            // language parameter.
            if (sqlWhere != null)
                doBindVariables(idx,stmt, sc);
            
            rs = stmt.executeQuery();
            
            // The list is created only after the query succeeds; if an exception is handled before
            // this, the method returns null rather than an empty list.
            al = new ArrayList<RouteControl>();
            RouteControl routecontrol = null;
            while (rs.next()) {
                // Column reading restarts at 1 for each row.
                idx = 1;
                long id = rs.getLong (idx++);
                routecontrol = new RouteControl(id);
               
                //Setting the Route
                id = rs.getLong(idx++) ;
                routecontrol.setRoute(new Route(id));
                
                routecontrol.setDrivingDate(rs.getDate(idx++));
                
                routecontrol.getRoute().setRouteNumber(rs.getInt(idx++));
                routecontrol.getRoute().setDescription(rs.getString(idx++));
                
                //Setting the Driving Day   
                routecontrol.getRoute().setDrivingDay(new Day(rs.getLong(idx++)));
                // The description comes from the outer-joined DAY_DESC and is null when no text
                // exists for the session language.
                routecontrol.getRoute().getDrivingDay().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(idx++));                
                
                //Setting the Depot                
                id = rs.getLong(idx++);
                // wasNull must be checked right after reading Depot_Id, because a route without a
                // depot comes back from the outer join with nulls, and getLong returns 0 for
                // those.
                if(!rs.wasNull()){
                	routecontrol.getRoute().setDepot(new Depot(id));
                	routecontrol.getRoute().getDepot().setCode(rs.getString(idx++));
                	routecontrol.getRoute().getDepot().setDescription(rs.getString(idx++));
                }                
                else //no depot: skip its code and description columns
                	idx += 2;                
                 
                //Setting the District             
                routecontrol.getRoute().setDistrictPlant(new DistrictPlant(rs.getLong(idx++)));
                routecontrol.getRoute().getDistrictPlant().setCode(rs.getString(idx++));
                routecontrol.getRoute().getDistrictPlant().setDescription(rs.getString(idx++));
                
                //Setting the Driver
                id = rs.getLong(idx++);
                // A route without a driver gives a null Employee_Id through the outer join; as
                // with the depot, wasNull must follow the getLong directly.
                if(!rs.wasNull()){
                	routecontrol.getRoute().setDriver(new Employee(id));
                	routecontrol.getRoute().getDriver().setEmployeeNumber(rs.getLong(idx++));
                	routecontrol.getRoute().getDriver().setName(rs.getString(idx++));
                }                
                else //no driver: skip its number and name columns
                	idx += 2;                     

                // The counts come from subqueries that always return a number, so 0 means nothing
                // pending of that type.
                routecontrol.setNewProductsPending(rs.getInt(idx++));                
                routecontrol.setQuitProductsPending(rs.getInt(idx++));                     
                routecontrol.setModifyQuantityPending(rs.getInt(idx++));
                routecontrol.setTempStopsPending(rs.getInt(idx++));
                routecontrol.setStopChangesPending(rs.getInt(idx++));
                routecontrol.setTotalPending(rs.getInt(idx++));               
            
                if (!al.add(routecontrol))
					break;
            }
        }
        catch (Exception e) {
            // Errors are not rethrown here; whatever ExceptionHandlerServer does decides what the
            // caller sees.
            ExceptionHandlerServer.handle(e);
        }
        finally {
            // Closes only the result set and statement; the connection belongs to the Transaction
            // and stays open.
            DbUtils.close(rs, stmt);
        }
        return al;         
    }    
    
    @Override
    public RouteControl loadRouteControlMinInfo(long routecontrol_id) throws ServerArchipelException {
        Connection con = obvatia.dal.Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        RouteControl routecontrol = null;
          
        try {            
            
            String sqlStatement =  "SELECT A.ROUTECONTROL_ID, A.ROUTE_ID, A.DRIVINGDATE, ROUTE.ROUTENUMBER, A.PLANT_ID, ROUTE.DESCRIPTION  FROM ROUTECONTROL A, ROUTE WHERE A.ROUTE_ID = ROUTE.ROUTE_ID  AND A.ROUTECONTROL_ID = ? ";            
           
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routecontrol_id);    
            rs = stmt.executeQuery();
            if (rs.next()) {
                
                //Route control information
				long id = rs.getLong(1);
                routecontrol = new RouteControl(id);
                
                long id2 = rs.getLong(2);
                routecontrol.setRoute(new Route(id2));
                
                routecontrol.setDrivingDate(rs.getDate(3));
                
                routecontrol.getRoute().setRouteNumber(rs.getInt(4));   
                // Only the plant id is set; the Plant is not loaded further.
                routecontrol.setPlant(new Plant(rs.getLong(5)));     
                routecontrol.getRoute().setDescription(rs.getString(6));
                
                // Transactions are loaded by the route control id, so the load runs only after the
                // row was found.
                routecontrol.setRouteAssistantTransaction(this.genericLoadAll(routecontrol.getID(),RouteAssistantTransaction.class));                          
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return routecontrol;        
    } 
    
    @Override
    public RouteControl getImportedRouteControlInfo(long routecontrol_id) throws ServerArchipelException { 
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        RouteControl routecontrol = null;
        long plant_id = (getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null)?getSession().getCurrentBusinessUnit().getPlant().getID():-1L; 
        try {
              // The route control id and plant id are concatenated into the text, so the only
              // bound parameter is the language at index 1. The column layout must stay the same
              // as in getImportedRouteControls, because the reading code is the same.
              String sqlStatement =     "SELECT A.ROUTECONTROL_ID,\n" + 
                                        "       A.ROUTE_ID,\n" + 
                                        "       A.DRIVINGDATE,\n" + 
                                        "       R.ROUTENUMBER,\n" + 
                                        "       R.DESCRIPTION,\n" + 
                                        "       DAY.DAYNUMBER, DAY_DESC.Description,\n" + 
                                        "       DEPOT.Depot_Id, DEPOT.CODE, DEPOT.DESCRIPTION,\n" + 
                                        "       DI.DISTRICT_ID,DI.CODE, DI.DESCRIPTION,\n" + 
                                        "       EMPLOYEE.Employee_Id, EMPLOYEE.EMPLOYEENUMBER, EMPLOYEE.NAME,\n" + 
                                        "      \n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 1) newProductsPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 2) quiteProductsPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 3) modifyQuantityPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 4) newTempStopsPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)and rat.transactiontype = 5) stopChangesPending,\n" + 
                                        "       (select count(rat.routeassistanttransaction_id)from routeassistanttransaction rat\n" + 
                                        "          where rat.routecontrol_id = A.Routecontrol_Id\n" + 
                                        "            and rat.status not in (2, 4)) totalPending                  \n" + 
                                        "       \n" + 
                                        "  FROM ROUTECONTROL A, \n" + 
                                        "  ROUTE R left outer join DEPOT on R.DEPOT_ID = DEPOT.DEPOT_ID \n" + 
                                        "          left outer join EMPLOYEE on R.DRIVER_ID = EMPLOYEE.EMPLOYEE_ID\n" + 
                                        "          left outer join DAY_DESC DAY_DESC  on  R.DRIVINGDAY_ID = DAY_DESC.DAY_ID  AND DAY_DESC.LANGUAGE_ID = ? \n" + 
                                        " ,DAY, DISTRICT DI, DISTRICTPLANT DP\n" + 
                                        " WHERE A.ROUTE_ID = R.ROUTE_ID\n" + 
                                        "   AND R.DRIVINGDAY_ID = DAY.DAY_ID AND R.DISTRICT_ID = DI.DISTRICT_ID and DI.DISTRICT_ID = DP.DISTRICT_ID \n" + 
                                        "   AND DP.Plant_Id = R.Plant_Id\n" +
                                        "   AND A.Pocketpcstatus = 2    AND A.PLANT_ID = "+plant_id+
                                        "   AND A.Routecontrol_Id = " + routecontrol_id;
                                        
                        				
            int idx = 1;                
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(idx++, getSession().getCurrentLanguage().getID()); //language of the day descriptions
            
            rs = stmt.executeQuery();
                        
            // The route control id picks a single route control; only the first row is read.
            if (rs.next()) {
                idx = 1;
                long id = rs.getLong (idx++);
                routecontrol = new RouteControl(id);
               
                //Setting the Route
                id = rs.getLong(idx++) ;
                routecontrol.setRoute(new Route(id));
                
                routecontrol.setDrivingDate(rs.getDate(idx++));
                
                routecontrol.getRoute().setRouteNumber(rs.getInt(idx++));
                routecontrol.getRoute().setDescription(rs.getString(idx++));
                
                //Setting the Driving Day   
                routecontrol.getRoute().setDrivingDay(new Day(rs.getLong(idx++)));
                routecontrol.getRoute().getDrivingDay().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(idx++));                
                
                //Setting the Depot                
                id = rs.getLong(idx++);
                if(!rs.wasNull()){
                	routecontrol.getRoute().setDepot(new Depot(id));
                	routecontrol.getRoute().getDepot().setCode(rs.getString(idx++));
                	routecontrol.getRoute().getDepot().setDescription(rs.getString(idx++));
                }                
                else //no depot: skip its code and description columns
                	idx += 2;                
                 
                //Setting the District             
                routecontrol.getRoute().setDistrictPlant(new DistrictPlant(rs.getLong(idx++)));
                routecontrol.getRoute().getDistrictPlant().setCode(rs.getString(idx++));
                routecontrol.getRoute().getDistrictPlant().setDescription(rs.getString(idx++));
                
                //Setting the Driver
                id = rs.getLong(idx++);
                if(!rs.wasNull()){
                	routecontrol.getRoute().setDriver(new Employee(id));
                	routecontrol.getRoute().getDriver().setEmployeeNumber(rs.getLong(idx++));
                	routecontrol.getRoute().getDriver().setName(rs.getString(idx++));
                }                
                else //no driver: skip its number and name columns
                	idx += 2;                     

                routecontrol.setNewProductsPending(rs.getInt(idx++));                
                routecontrol.setQuitProductsPending(rs.getInt(idx++));                     
                routecontrol.setModifyQuantityPending(rs.getInt(idx++));
                routecontrol.setTempStopsPending(rs.getInt(idx++));
                routecontrol.setStopChangesPending(rs.getInt(idx++));
                routecontrol.setTotalPending(rs.getInt(idx++));
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return routecontrol; 
    } 
    
}
