package obvatia.dal.billing;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDRouteControl extends PersistenceDelegate<RouteControl> implements IPDRouteControl {

    /**
     * Same lookup with neither the completed nor the invoiced filter applied.
     */
    @Override
    public RouteControl getRouteControlForRouteAndDate(final long routeID, final Date deliveryDate)
		    throws ServerArchipelException {
        return getRouteControlForRouteAndDate(routeID, deliveryDate, false);
    }

    /**
     * Same lookup without the invoiced filter.
     */
    @Override
    public RouteControl getRouteControlForRouteAndDate(final long routeID, final Date deliveryDate,
                                                       final boolean excludeCompletedRouteControl) throws ServerArchipelException {
        return getRouteControlForRouteAndDate(routeID, deliveryDate, excludeCompletedRouteControl, false);
    }

    /**
     * Returns null when no route control matches the route and driving date, or when the optional
     * invoiced or completed filters exclude it. Excluding invoiced drops rows with
     * INVOICESGENERATED 3, excluding completed drops rows with SETTLEMENTSTATUS 3.
     */
    @Override
    public RouteControl getRouteControlForRouteAndDate(final long routeID, final Date deliveryDate,
                                                       final boolean excludeCompletedRouteControl, final boolean excludeInvoicedRouteControl)
    		throws ServerArchipelException {
        final var con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long routecontrolID = 0L;
        var routecontrol = (RouteControl) null;
        Plant plant = null;

    	try {
    	    // Column positions in this select list are read by index below; adding or moving a
    	    // column shifts every later index and must be mirrored in the reads.
    	    final var sqlStatement = "SELECT RC.ROUTECONTROL_ID, RC.ROUTE_ID, RC.ROUTELISTPRINTED, RC.SOILTICKETSPRINTED, "
					    		    		    + "RC.INVOICESGENERATED, "
					                            + "RC.SOILCOUNTSTATUS, RC.SETTLEMENTSTATUS, RC.PACKINGSTATUS, RC.ORIGINALDRIVINGDATE, RC.DRIVINGDATE, "
                                                + "RC.PACKINGDAY_ID, "
                                                + "1, RC.OVERAGEAMOUNT, RC.VOUCHERAMOUNT, RC.TOTALCASHCOLLECTED, RC.TOTALCODDELAYED, "
                                                + "RC.TOTALCODPAYTHISAMNT,RC.TOTALCODUNDELIVERED,RC.TOTALCODPLUSADJ, "
                                                + "RC.TOTALCODMINUSADJ,RC.TOTALCODPREBILLED,RC.TOTALCHARGECOLLECTIONS,"
                                                + "RC.TOTALCHARGEPAYTHISAMNT,RC.TOTALCHARGEUNDELIVERED,RC.TOTALCHARGEPLUSADJ,"
                                                + "RC.TOTALCHARGEMINUSADJ,RC.TOTALCHARGEPREBILLED,RC.RETURNTIME,RC.RETURNDATE, "
                                                + "RC.STARTTIME,RC.LOADINGDOCK,RC.PACKINGDEADLINE, "
                                                + "RC.SYSTEMUSER_ID, RC.TIMESTAMP, RC.PLANT_ID, CURRENCY.DECIMALS, "
                                                + "ROUTE.ROUTENUMBER, ROUTE.DESCRIPTION, " + "DEPOT.DEPOT_ID, DEPOT.CODE, DEPOT.DESCRIPTION, "
                                                + "CURRENCY.INVOICEAMOUNTDECIMALS, RC.STRAIGHTEVENRETURNSTATUS, RC.POCKETPCSTATUS "
						    			        + ", EMPLOYEE.EMPLOYEENUMBER "
                                                + " FROM ROUTECONTROL RC, PLANT, COUNTRY, CURRENCY " + "    , ROUTE left outer join DEPOT on DEPOT.DEPOT_ID = ROUTE.DEPOT_ID "
							    				+ "\t           left outer join EMPLOYEE on ROUTE.DRIVER_ID = EMPLOYEE.EMPLOYEE_ID "
							    				+ "and ROUTE.PLANT_ID = EMPLOYEE.PLANT_ID "
							    				+ "   where RC.ROUTE_ID = ? and ROUTE.ROUTE_ID = RC.ROUTE_ID "
                                                + "and  RC.DRIVINGDATE = ? and RC.PLANT_ID = PLANT.PLANT_ID AND "
                                                + (excludeInvoicedRouteControl ?
                                                      " RC.INVOICESGENERATED != 3 AND "
                                                      : "")
                                                + (excludeCompletedRouteControl ?
                                                      " RC.SETTLEMENTSTATUS != 3 AND "
                                                      : "")
                                                + " PLANT.COUNTRY_ID = COUNTRY.COUNTRY_ID AND COUNTRY.DEFAULTCURRENCY_ID = "
                                                + "CURRENCY.CURRENCY_ID ";
			
			    stmt = con.prepareStatement(sqlStatement);
			    stmt.setLong(1, routeID);
	 	        stmt.setDate(2, deliveryDate);  
			
			    rs = stmt.executeQuery();
			
			    // Only the first matching row is read; any further rows for the same route and
			    // driving date are ignored.
			    if (rs.next()) {
				    routecontrolID = rs.getLong(1);
				    routecontrol = new RouteControl(routecontrolID);
				    routecontrol.setRoute(new Route(rs.getLong(2)));
                    routecontrol.setRouteListPrinted("Y".equals(rs.getString(3)));
                    routecontrol.setSoilTicketPrinted("Y".equals(rs.getString(4)));
                    routecontrol.setInvoicesGenStatus(rs.getInt(5));
                    routecontrol.setSoilcountstatus(rs.getInt(6)); 
                    routecontrol.setSettlementstatus(rs.getInt(7)); 
                    routecontrol.setPackingstatus(rs.getInt(8));
                    routecontrol.setOriginalDrivingDate(rs.getDate(9));
                    routecontrol.setDrivingDate(rs.getDate(10));

                    final var packingDayID = rs.getLong(11);

				    // wasNull must be checked straight after getLong, because getLong returns 0
				    // for SQL NULL and 0 cannot be told apart from a real ID.
				    if (rs.wasNull()) {
					    routecontrol.setPackingDay(null);
				    }
				    else {
					    routecontrol.setPackingDay(new Day(packingDayID));
				    }

                    // Column 12 is the literal 1 from the select list, so this read is never null
                    // and the packing day set just above is replaced by a Day with ID 1.
                    final var oneDayID = rs.getLong(12);

				    if (rs.wasNull()) {
					    routecontrol.setPackingDay(null);
				    }
				    else {
					    routecontrol.setPackingDay(new Day(oneDayID));
				    }

                    routecontrol.setOverageAmount(rs.getDouble(13));
                    routecontrol.setVoucherAmount(rs.getDouble(14));
                    routecontrol.setTotalCashCollected(rs.getDouble(15));
                    routecontrol.setTotalCodDelayed(rs.getDouble(16));
                    routecontrol.setTotalCodPayThisAmnt(rs.getDouble(17));
                    routecontrol.setTotalCodUndelivered(rs.getDouble(18));
                    routecontrol.setTotalCodPlusAdj(rs.getDouble(19));
                    routecontrol.setTotalCodMinusAdj(rs.getDouble(20));
                    routecontrol.setTotalCodPreBilled(rs.getDouble(21));
                    routecontrol.setTotalChargeCollections(rs.getDouble(22));
                    routecontrol.setTotalChargePayThisAmnt(rs.getDouble(23));
                    routecontrol.setTotalChargeUndelivered(rs.getDouble(24));
                    routecontrol.setTotalChargePlusAdj(rs.getDouble(25));
                    routecontrol.setTotalChargeMinusAdj(rs.getDouble(26));
                    routecontrol.setTotalChargePreBilled(rs.getDouble(27));

                    var time = rs.getTime(28);

				    if (rs.wasNull()) {
					    routecontrol.setReturnTime(null);
				    } else {
					    routecontrol.setReturnTime(time);
                    }

                    routecontrol.setReturnDate(rs.getDate(29));

                    time = rs.getTime(30);

				    if (rs.wasNull()) {
					    routecontrol.setStartTime(null);
				    } else {
					    routecontrol.setStartTime(time);
                    }

                    routecontrol.setLoadingDock(rs.getString(31));

                    final var packingDate = rs.getTime(32);

				    if (rs.wasNull()) {
					    routecontrol.setPackingDeadline(null);
				    } else {
					    routecontrol.setPackingDeadline(packingDate);
                    }

                    routecontrol.setSystemUserID(rs.getLong(33));
				    routecontrol.setTimestamp(rs.getTimestamp(34));
				    plant = new Plant(rs.getLong(35));

                    final var country = new Country();
                    final var currency = new Currency();

                    currency.setDecimals(rs.getInt(36));
                    // Invoice amount decimals come from column 42, which sits after the depot
                    // columns in the select list, not next to column 36.
                    currency.setInvoiceAmountDecimals(rs.getInt(42));
				    country.setDefaultCurrency(currency);
				    plant.setCountry(country);
                    routecontrol.setPlant(plant);
                    routecontrol.getRoute().setRouteNumber(rs.getInt(37));
                    routecontrol.getRoute().setDescription(rs.getString(38));

                    // The depot comes from a left outer join, so a route without a depot gives a
                    // null DEPOT_ID and the route's depot stays unset.
                    final var depotID = rs.getLong(39);

				    if (!rs.wasNull()) {
                        routecontrol.getRoute().setDepot(new Depot(depotID));
                        routecontrol.getRoute().getDepot().setCode(rs.getString(40));
                        routecontrol.getRoute().getDepot().setDescription(rs.getString(41));
				    }
                    routecontrol.setStraightEvenReturnStatus(rs.getInt(43));
                    routecontrol.setPocketPCStatus(rs.getInt(44));
			    }
            } catch (Exception e) {
        	    ExceptionHandlerServer.handle(e);
            } finally {
                DbUtils.close(rs, stmt);
            }

            return routecontrol;
    }

    @Override
    public void lockRouteControl(final long routeControlID) throws ServerArchipelException {
        final var con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

	    try {
            final var sqlStatement = "select ROUTECONTROL_ID from ROUTECONTROL where ROUTECONTROL_ID = ? for update";

		    stmt = con.prepareStatement(sqlStatement);
    		stmt.setLong(1, routeControlID);

		    // The result is never read; running the query is what acquires the lock. An unknown ID
		    // matches no row and locks nothing.
		    rs = stmt.executeQuery();

	    } catch (Exception e) {
             ExceptionHandlerServer.handle(e);
	    } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns true if the route control has at least one packing note, other than packingNoteID,
     * in the chosen status. isDeliveryNote takes precedence and checks code 30; otherwise
     * isPackingNote checks code 10; with neither set, codes 10 or 20 are checked.
     */
    @Override
    public boolean hasRouteControlPackingNotes(final long routeControlID, final long packingNoteID,
                                               final boolean isDeliveryNote, final boolean isPackingNote) throws ServerArchipelException {
	    final var con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        var id = 0L;

        try {
			var sqlStatement = "select distinct p.packingnote_id from packingnote p, routecontrol r, "
									   + "status s ";
			
			if (isDeliveryNote) {
				sqlStatement += "where s.statustype = 'PN' and s.code='30' and ";
			}
            else if (isPackingNote) {
				sqlStatement += "where s.statustype = 'PN' and s.code='10' and ";
			}
			else {
                sqlStatement += "where s.statustype = 'PN' and (s.code='10' or s.code = '20') and ";
			}
			sqlStatement += "p.status_id = s.status_id and "
						  + "p.routecontrol_id = r.routecontrol_id and ";
			
			sqlStatement += "r.routecontrol_id = ?";
			
			stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, routeControlID);

			rs = stmt.executeQuery();
			
			while (rs.next()) {
				id = rs.getLong(1);
				
				// The note being processed is skipped so that it does not count against itself;
				// one other match is enough to return.
				if (id != packingNoteID) {
					return true;
				}
			}
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
		
        return false;
    }

    /**
     * Reloads the route control so the status decisions use stored values, then writes it back
     * once at the end. Nothing happens when the note has no route control.
     */
    @Override
    public void updateStatusOfRouteControlAfterProcessingNote(final PackingNote pn)
		    throws ServerArchipelException {
        if (pn.getRouteControl() != null) {
            final var rc = pn.getRouteControl();
            load(rc);

            // Packing status becomes 3 once no other note of the route control still has status
            // code 30.
            if (!hasRouteControlPackingNotes(pn.getRouteControl().getID(), pn.getID(), true, false)) {
				// No other packing note of the route control has status code 30
				rc.setPackingstatus(3);
			}
	
            // The setting is read for the plant of the session's current business unit, not for
            // the plant of the route control.
            final var updatePackingStatusSS = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "UPDATEPACKINGSTATUS");
			final boolean isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(
	                                                                          AppServer.getInstance().getCompanyShortName());
 		
			// Status 4 needs one of: invoices generation status above 1, the UPDATEPACKINGSTATUS
			// setting equal to 0, or the AMM company with invoices generation status 3. Status 4
			// is applied after 3, so it wins when both conditions hold.
			if ((pn.getRouteControl().getInvoicesGenStatus() > 1) || (updatePackingStatusSS == 0) || (isAMM && pn.getRouteControl().getInvoicesGenStatus() == 3)) {
				if (!hasRouteControlPackingNotes(pn.getRouteControl().getID(), pn.getID(), false, false)) {
					// No other packing note of the route control is new or in progress
					rc.setPackingstatus(4);
                }
            }
			store(rc);
        }
    }

    @Override
    public void updateRouteControlAfterCancelInvoice(final long routeControlID)
		    throws ServerArchipelException {
        var sqlStatement = (String) null;
        final var con = Transaction.getConnection();
        PreparedStatement stmt = null;

	    try {
            sqlStatement = "UPDATE ROUTECONTROL SET "
					    		    + " ROUTELISTPRINTED =  ?, SOILTICKETSPRINTED = ?, INVOICESGENERATED = ?,  "
					    		    + "SYSTEMUSER_ID = ?, TIMESTAMP = ?  WHERE ROUTECONTROL_ID = ? ";
			
		    stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, "N");
            stmt.setString(2, "N");
            stmt.setInt(3, 1);
            stmt.setLong(4, getSysUserID());
		    stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(6, routeControlID);
		
		    stmt.execute();

	    } catch (Exception ex) {
		    ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }
		
    @Override
    public void updateRouteControlPackingStatus(final long routeControlID, final int packingStatus)
		    throws ServerArchipelException {
        var sqlStatement = (String) null;
        final var con = Transaction.getConnection();
        PreparedStatement stmt = null;

	    try {
            sqlStatement = "UPDATE ROUTECONTROL SET PACKINGSTATUS = ?,  SYSTEMUSER_ID = ?, TIMESTAMP = ?  "
                         + "WHERE ROUTECONTROL_ID = ? ";
			
		    stmt = con.prepareStatement(sqlStatement);
		    stmt.setInt(1, packingStatus);
            stmt.setLong(2, getSysUserID());
		    stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, routeControlID);

		    stmt.executeUpdate();

	    } catch (Exception ex) {
		    ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public ArrayList getOutstandingRecords(final long customerID, final long plantID,
                                           final long buID) throws ServerArchipelException {
        var sqlStatement = (String) null;
        final var con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final var records = new ArrayList();

        try {
            // Status IDs are looked up by type and code for the session locale and bound as
            // parameters, so the SQL does not depend on raw status IDs.
            final var statusPNNew = AppServer.getInstance().getStatusID("PN", "10",
				                                                                         getSession().getLocale());

            final var statusPNInProgress = AppServer.getInstance().getStatusID("PN", "20",
				                                                               	                         getSession().getLocale());
            // DISTINCT is needed because several stops or packing notes of one route control would
            // otherwise repeat it.
            sqlStatement = "SELECT DISTINCT ROUTECONTROL.ROUTECONTROL_ID, ROUTE.ROUTENUMBER, ROUTECONTROL.DRIVINGDATE "
                         + "FROM ROUTE, STOP, ROUTECONTROL, PACKINGNOTE PN "
                         + "WHERE STOP.CUSTOMER_LINK_ID = ? AND "
                         + "STOP.ROUTECONTROL_ID = ROUTECONTROL.ROUTECONTROL_ID AND "
                         + "ROUTECONTROL.PACKINGSTATUS <> ? AND PN.ROUTECONTROL_ID = ROUTECONTROL.ROUTECONTROL_ID AND PN.STATUS_ID in (?, ?) AND PN.PROCESSBUSINESSUNIT_ID = ? AND "
                         + "ROUTE.ROUTE_ID = ROUTECONTROL.ROUTE_ID AND "
                         + "ROUTE.PLANT_ID = ? "
                         + "ORDER BY  ROUTE.ROUTENUMBER, ROUTECONTROL.DRIVINGDATE ";
			
		    stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            // Value 4 is the finished packing status also set in
            // updateStatusOfRouteControlAfterProcessingNote.
            stmt.setInt(2, 4);
            stmt.setLong(3, statusPNNew);
            stmt.setLong(4, statusPNInProgress);
            stmt.setLong(5, buID);
		    stmt.setLong(6, plantID);
		
		    rs = stmt.executeQuery();
			
		    while (rs.next()) {
                // Only ID, route number and driving date are filled in; the other fields of these
                // route controls stay at their defaults.
                final var rc = new RouteControl(rs.getLong(1));

                rc.setRoute(new Route());
                rc.getRoute().setRouteNumber(rs.getInt(2));
                rc.setDrivingDate(rs.getDate(3));
                records.add(rc);
		    }
        } catch (Exception ex) {
		    ExceptionHandlerServer.handle(ex);
        } finally {
            // A close failure is routed to the handler instead of escaping the finally block,
            // where it would hide an earlier exception.
            try {
			    DbUtils.close(rs, stmt);
            } catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
        }
		
        return records;
    }

    @Override
    public ArrayList getOutstandingNotInvoicedRecords(final long customerID, final long buID)
    		throws ServerArchipelException {
        var sqlStatement = (String) null;
        final var con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final var records = new ArrayList();

        try {
		    // Get statuses:
            final var statusPNNew = AppServer.getInstance().getStatusID("PN", "10",
				                                                                         getSession().getLocale());

            final var statusPNInProgress = AppServer.getInstance().getStatusID("PN", "20",
                                                                               		     getSession().getLocale());
			
            final var statusPNProcessed = AppServer.getInstance().getStatusID("PN", "30",
            		                                                          				  getSession().getLocale());

            sqlStatement = "SELECT ROUTECONTROL.ROUTECONTROL_ID, ROUTE.ROUTENUMBER, ROUTECONTROL.DRIVINGDATE, "
                         + "ROUTE.DESCRIPTION "
                         + "FROM ROUTE, ROUTECONTROL "
                         + "WHERE "
                         + "ROUTE.ROUTE_ID = ROUTECONTROL.ROUTE_ID AND "
                         + "ROUTECONTROL.PACKINGSTATUS > 0"
                                                                      + " AND "
                         + "ROUTECONTROL.ROUTECONTROL_ID in (select PACKINGNOTE.ROUTECONTROL_ID FROM "
                         + "PACKINGNOTE, DISTRIBUTIONPOINT, DEPARTMENT, PACKINGNOTELINE "
					               + "WHERE INVOICEBUSINESSUNIT_ID = ? and nvl(INVOICEHEADER_ID, 0) = 0 AND  "
                         + "PACKINGNOTE.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID AND  "
                         + "DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID AND  "
                         + "DEPARTMENT.CUSTOMER_ID = ? and PACKINGNOTE.STATUS_ID in (?, ?, ?) AND PACKINGNOTELINE.PACKINGNOTE_ID = PACKINGNOTE.PACKINGNOTE_ID) "
                         + "  order by ROUTE.ROUTENUMBER, ROUTECONTROL.DRIVINGDATE ";
			
		    stmt = con.prepareStatement(sqlStatement);
		    stmt.setLong(1, buID);
            stmt.setLong(2, customerID);
            // The bind order here must follow the IN list order: processed first, then new and in
            // progress. That differs from the order in which the IDs are fetched.
            stmt.setLong(3, statusPNProcessed);
            stmt.setLong(4, statusPNNew);
            stmt.setLong(5, statusPNInProgress);

		    rs = stmt.executeQuery();
			
		    while (rs.next()) {
                final var rc = new RouteControl(rs.getLong(1));

                rc.setRoute(new Route());
                rc.getRoute().setRouteNumber(rs.getInt(2));
                rc.setDrivingDate(rs.getDate(3));
                rc.getRoute().setDescription(rs.getString(4));
                records.add(rc);
		    }
        } catch (Exception ex) {
		    ExceptionHandlerServer.handle(ex);
        } finally {
            try {
			    DbUtils.close(rs, stmt);
            } catch (Exception ex) {
				// A close failure here is only logged, so the collected records are still
				// returned.
				ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			}
        }
		
        return records;
    }
}
