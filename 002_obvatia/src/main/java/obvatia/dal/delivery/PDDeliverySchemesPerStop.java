/*
 * Reads and writes rows of the DELIVERYSCHEMESPERSTOP table, which ties a customer's delivery
 * scheme and day to a route stop, using JDBC on the connection returned by
 * Transaction.getConnection(). The insert, update and delete SQL handed to PDPOChild identify a
 * row by route stop, delivery scheme, day and customer together, since the table has no single key
 * column. The query methods join route stop, route, plant, delivery point and contact person
 * tables and build business objects that carry only the selected fields, with descriptions in the
 * session's current language. Methods that open their own statements close them in finally, and
 * most pass exceptions to ExceptionHandlerServer.handle and then return null, false or 0.
 */
package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * PersistentDelegate subclass contains database access methods for
 * DeliverySchemesPerStop itself and its children.
 */
@Repository
public final class PDDeliverySchemesPerStop
    extends PDPOChild<DeliverySchemesPerStop>
    implements IPDDeliverySchemesPerStop   {

  public PDDeliverySchemesPerStop() {
    // The parameter order of these three statements is fixed here and must match create and
    // removeOldStop, which bind by position: insert takes route stop, scheme, day, customer, user,
    // timestamp; update and delete take the four-part key in the order route stop, scheme, day,
    // customer.
    super("insert into DELIVERYSCHEMESPERSTOP (routestop_id, deliveryscheme_id, day_id, customer_id, systemuser_id, timestamp ) values (?, ?, ?, ?, ?, ?)",
          "update DELIVERYSCHEMESPERSTOP    set systemuser_id = ?, timestamp = ?  where routestop_id = ? and deliveryscheme_id = ? and day_id = ? and customer_id = ?",
          "delete from DELIVERYSCHEMESPERSTOP where routestop_id = ? and deliveryscheme_id = ? and day_id = ? and customer_id = ?");
		// LOAD is assigned after the super call and selects by deliveryscheme_id alone, so it can
		// return several rows, one per stop, day and customer using that scheme.
		LOAD = "select routestop_id, deliveryscheme_id, day_id, customer_id, systemuser_id, timestamp  from deliveryschemesperstop where deliveryscheme_id = ?";
	}
@Override
  public ArrayList loadAll(long parentID) throws ServerArchipelException {
    return null;
  }

   
  @Override
  public void load(DeliverySchemesPerStop po) throws ServerArchipelException {

	}

  /**
   * Not used for this delegate; always returns 0.
   */
  public long createOrStore(PreparedStatement stmt,
                            long parentID, PersistentObject po, long sysUserID,
                            boolean createOperation) throws SQLException {
        return 0;
    }

  /**
   * Creates a DeliverySchemesPerStop record in the underlying datastore
   *
   * @param stmt PreparedStatement for CREATE to be executed.
   * @param routeStop The parent RouteStop key
   * @param po The DeliverySchemesPerStop object to be stored
   * @return long, always 0 as no key is generated
   * @throws java.sql.SQLException
   */
  @Override
  public long create(PreparedStatement stmt, long routeStop,
                     DeliverySchemesPerStop po, long sysUserID) throws
      SQLException {
    DeliverySchemesPerStop deliveryschemesperstop = (
        DeliverySchemesPerStop) po;
    long id = 0;
    // Index 1 takes the routeStop argument rather than a value read from po, so the caller decides
    // the parent stop; indexes 2 to 4 come from the object's scheme, day and customer.
    stmt.setLong(1, routeStop);
    stmt.setLong(2, deliveryschemesperstop.getDeliveryscheme().getID());
    stmt.setLong(3, deliveryschemesperstop.getDay().getID());
    stmt.setLong(4, deliveryschemesperstop.getCustomer());
    stmt.setLong(5, sysUserID);
    // The audit timestamp is taken from the server clock at insert time, not from the object.
    stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
    // No generated key is read back because the row is identified by its composite key, so id
    // stays 0 and 0 is returned.
    stmt.execute();
    return id;
  }

  /**
   * Updates a DeliverySchemesPerStop record in the underlying datastore
   *
   * @param stmt PreparedStatement for STORE to be executed.
   * @param routeStop The parent RouteStop key
   * @param po The DeliverySchemesPerStop object to be stored
   * @throws java.sql.SQLException
   */
  @Override
  public void store(PreparedStatement stmt, long routeStop,
                    DeliverySchemesPerStop po, long sysUserID) throws
      SQLException {
    // The work is delegated to createOrStore with createOperation set to false.
    createOrStore(stmt, routeStop, po, sysUserID, false);
  }

  /**
   * Returns the ID of the parent RouteStop, or -1 if there is none.
  */
  @Override
  public long getParentID(PersistentObject po) {
    DeliverySchemesPerStop deliveryschemesperstop = (
        DeliverySchemesPerStop) po;
    // A missing route stop is reported as -1 rather than causing a NullPointerException.
    return deliveryschemesperstop.getRouteStop() == null ? -1 :
        deliveryschemesperstop.getRouteStop().getID();
  }

  /**
   * Provides a formatted message for errors to be reported.
   *
   * @param po PersistentObject to serve as source message object
   * @return Returns the errormessage to be applied.
   */
  @Override
  public String getErrorMessage(PersistentObject po) {
    DeliverySchemesPerStop deliveryschemesperstop = (
        DeliverySchemesPerStop) po;
    return "formatted message here";
  }

  /**
 * @param customerID
 * @param dayID
 * @param routestop_id
 * @throws ServerArchipelException
 */
@Override
public DeliveryScheme getMaxFreqDeliverySchemePerStopForDay(long customerID,
      int dayID, long routestop_id) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;

    try {
      // The description subselect is built for the DELIVERYSCHEME table in the current session
      // language and lands as column 3, between the code and the frequency.
      sqlStatement =
          "SELECT DS.DELIVERYSCHEME_ID,DS.CODE, " +
          getCFsDescriptionSubSelect("DS.DELIVERYSCHEME_ID", "DELIVERYSCHEME",
                                     String.valueOf(getSession().
          getCurrentLanguage().
          getID())) + "  , ds.frequency from deliveryschemesperstop dss ,deliveryscheme ds where dss.deliveryscheme_id=ds.deliveryscheme_id and customer_id=? and day_id= ? and routestop_id=? order by ds.frequency asc  ";
      // Binding order follows the where clause: customer, then day, then route stop.
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setInt(2, dayID);
      stmt.setLong(3, routestop_id);
      rs = stmt.executeQuery();

      // Only the first row is used; because rows are sorted by ds.frequency ascending, the result
      // is the scheme with the lowest frequency value for that customer, day and stop. For schemes
      // with frequencies 1 and 4 on the same stop and day, the one with frequency 1 is returned.
      if (rs.next()) {
        DeliveryScheme ds = new DeliveryScheme(rs.getLong(1));
        ds.setCode(rs.getString(2));
        ds.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(3));
        ds.setFrequency(rs.getInt(4));
        return ds;
      }
      else {
        // No matching row gives null, the same value returned after a handled exception, so
        // callers cannot tell the two cases apart by the return value.
        return null;
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }
 
  /**
   * Hier worden alle deliveryschemes opgehaald die voor een bepaalde klant in
   * welbepaalde routestops staan
   *
   * @param customerID
   * @param active Indien true worden alleen actieve stops opgehaald
   * @return ArrayList met DeliverySchemesPerStop objecten
   */
 @Override
public ArrayList geAllDeliverySchemePerStop(long customerID, boolean active) throws
      ServerArchipelException {
    // Delegates with activeTodayAndFuture false, so the date filter depends on active alone.
    return geAllDeliverySchemePerStop(customerID, active, false);
  }

  /**
   * Hier worden alle deliveryschemes opgehaald die voor een bepaalde klant in
   * welbepaalde routestops staan
   *
   * @param customerID
   * @param active Indien true worden alleen actieve stops opgehaald
   * @param activeTodayAndFuture, indien true worden actieve en toekomstige stops opgehaald
   * @return ArrayList met DeliverySchemesPerStop objecten
   */
@Override
public ArrayList geAllDeliverySchemePerStop(long customerID, boolean active,
                                               boolean activeTodayAndFuture) throws
      ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    Date today = new java.sql.Date(System.currentTimeMillis());
    // The two filters are made mutually exclusive: activeTodayAndFuture wins when both are true,
    // and at most one date condition is appended below.
    if (activeTodayAndFuture) {
      active = false;
    }
    if(active){
    	activeTodayAndFuture = false;
    }
    // Sorting values are only set when applying route sorting on active code distribution (2)
    boolean hasRouteSorting = false;
    // Both values stay at their defaults (false and 0) when reading the module or setting fails,
    // which keeps the two extra sort columns out of the query and out of the row mapping.
    int ssRouteCodeCheck = 0;
    try{
	    hasRouteSorting = AppServer.getInstance().hasModule("ROUTESORTING");
	    ssRouteCodeCheck = AppServer.getIntSettingValue("ROUTECODECHECK");
    }
    catch (Exception e) {
        // A failure here is only logged, so the query still runs without route sorting.
        ExceptionHandlerServer.handleWithLogOnly(e, "");
    }
    try {
      try {
        // Column positions are fixed by the numbered comments and read by index below; column 11
        // is a blank literal that is never read, and adding or removing a column shifts every
        // later index.
        sqlStatement =
            " select " +
            "DSPS.DAY_ID, " + //(1)
            "DSPS.ROUTESTOP_ID, " + //(2)
            "RS.STOPNUMBER, " + //(3)
            "RS.ROUTE_ID, " + //(4)
            "R.ROUTENUMBER, " + //(5)
            "R.DESCRIPTION, " + //(6)
            "RS.CONTACTPERSON_ID, " + //(7)
            "CP.CONTACTPERSONNUMBER, " + //(8)
            "CP.NAME, " + //(9)
            "RS.SOILTICKETS, " + //(10)
            "' ', " + //(11)
            "RS.STOPTYPE, " + //(12)
            "DSPS.DELIVERYSCHEME_ID, " + //(13)
            "DS.CODE, " + //(14)
            "DS.FREQUENCY, " + //(15)
            "RS.DELIVERYPOINT_ID, " + //(16) Deliverypoint
            "DP.CODE, " + //(17)
            "DP.DESCRIPTION, " + //(18)
            "DSPS.SYSTEMUSER_ID, " + //(19)
            "DSPS.TIMESTAMP , " + //(20)
            "r.plant_id, " + //(21)
            "p.code, " + //(22)
            "p.name , " + //(23)
            "rr.route_id, " + //(24)
            "rr.routenumber, " + //(25)
            "rr.description " + //(26)
            ", (select dssd.description from deliveryscheme_desc dssd where dssd.deliveryscheme_id = DSPS.DELIVERYSCHEME_ID and dssd.language_id = ?) " + //(27) DS DESC
            ", R.ACTIVE, CP.ACTIVE " + //(28) ,  (29)
            ", RS.dateactive,RS.dateinactive " + //(30),(31)
            ", RS.MOVEDROUTESTOP_ID " + //(32)
            ", RR.DRIVINGDAY_ID" + //(33)
            ", (select DD.DESCRIPTION from DAY_DESC DD where DD.DAY_ID = RR.DRIVINGDAY_ID and DD.LANGUAGE_ID = ?) ";
        	// The two route-sorting columns become 35 and 36 only under this exact condition; the
        	// same condition guards reading them, so the two checks must stay identical.
        	if(hasRouteSorting && ssRouteCodeCheck == 2){
        		sqlStatement	+= ", GETROUTESTOPCODE(RS.ROUTESTOP_ID), RS.SORTSEQUENCE";
        	}
        // ROUTESTOP is joined to route rr through returnroute_id with an inner join, so stops
        // without a return route are left out, while delivery point and contact person are outer
        // joins and may come back null.
        sqlStatement = sqlStatement +    
            
            " from " +
            "DELIVERYSCHEMESPERSTOP DSPS, " +
            "DAY, " +
            "ROUTE R, " +
            "DELIVERYSCHEME DS, " +
            "plant p, " +
            "ROUTESTOP RS " +
            "left outer join  DELIVERYPOINT DP on RS.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID  " +
            "left outer join CONTACTPERSON CP on RS.CONTACTPERSON_ID = CP.CONTACTPERSON_ID  " +
            "join route rr on rs.returnroute_id = rr.route_id " +
            "where " +
            "DSPS.CUSTOMER_ID = ? " +
            "and DSPS.DAY_ID = DAY.DAY_ID " +
            "and DSPS.ROUTESTOP_ID = RS.ROUTESTOP_ID " +
            "and RS.ROUTE_ID = R.ROUTE_ID " +
            "and DSPS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID  and r.plant_id = p.plant_id ";
        // Active means the stop's active date is on or before today and its inactive date is after
        // today; trunc drops the time part before comparing.
        if (active) {
          sqlStatement = sqlStatement +
                         " and trunc(RS.dateactive) <= ? and trunc(RS.dateinactive) > ?  ";
        }
        // Today-and-future also accepts stops whose active date lies after today, as long as the
        // inactive date is after today too.
        if (activeTodayAndFuture) {
          sqlStatement = sqlStatement +
                         " and (( trunc(RS.dateactive) <= ? and trunc(RS.dateinactive) > ? ) or (trunc(RS.dateactive) > ? and trunc(RS.dateinactive) > ?)) ";
        }
        // Sorting by day, route and stop keeps all rows of one day and stop adjacent, and
        // frequency last puts the lowest-frequency scheme first within each group; the
        // de-duplication below relies on this order.
        sqlStatement = sqlStatement +
                       "order by  DSPS.DAY_ID, RS.ROUTE_ID, DSPS.ROUTESTOP_ID, DS.FREQUENCY";

        stmt = con.prepareStatement(sqlStatement);
        // The first two placeholders are the language IDs of the scheme description subselect (27)
        // and the driving-day description subselect (34), which precede the customer placeholder
        // in the SQL text.
        stmt.setLong(1, getSession().getCurrentLanguage().getID());
        stmt.setLong(2, getSession().getCurrentLanguage().getID());
        stmt.setLong(3, customerID);
        // Date placeholders start at index 4; active binds two of them and today-and-future binds
        // four, matching the condition appended above.
        if (active) {
          stmt.setDate(4, today);
          stmt.setDate(5, today);
        }
        if (activeTodayAndFuture) {
          //active today
          stmt.setDate(4, today);
          stmt.setDate(5, today);

          // en in the future
          stmt.setDate(6, today);
          stmt.setDate(7, today);
        }
        rs = stmt.executeQuery();
        // -1 seeds the group tracking so the first row always starts a new group.
        long lastDayID = -1;
        long lastRouteStopID = -1;
        ArrayList result = new ArrayList();
        while (rs.next()) {
          DeliverySchemesPerStop dsps = new DeliverySchemesPerStop( -1);
          dsps.setDay(new Day(rs.getLong(1)));
          dsps.setRouteStop(new RouteStop(rs.getLong(2)));
          // The object's ID is set to the route stop ID, so entries for the same stop on different
          // days share an ID.
          dsps.setID(dsps.getRouteStop().getID());
          dsps.getRouteStop().setStopNumber(rs.getInt(3));
          dsps.getRouteStop().setRoute(new Route(rs.getLong(4)));
          dsps.getRouteStop().getRoute().setRouteNumber(rs.getInt(5));
          dsps.getRouteStop().getRoute().setDescription(rs.getString(6));
          long id = rs.getLong(7);
          // wasNull is checked right after getLong because a null contact person ID reads as 0;
          // the contact person is left null rather than built with ID 0.
          if (rs.wasNull()) {
            dsps.getRouteStop().setContactPerson(null);
          }
          else {
            dsps.getRouteStop().setContactPerson(new ContactPerson(id));
            dsps.getRouteStop().getContactPerson().setContactPersonNumber(rs.
                getInt(8));
            dsps.getRouteStop().getContactPerson().setName(rs.
                getString(9));
          }
          dsps.getRouteStop().setSoilTickets(rs.getInt(10));
          dsps.getRouteStop().setStopType(rs.getInt(12));
          dsps.setDeliveryscheme(new DeliveryScheme(rs.getLong(13)));
          dsps.getDeliveryscheme().setCode(rs.getString(14));
          dsps.getDeliveryscheme().setFrequency(rs.getInt(15));
          id = rs.getLong(16);
          // Same null check for the outer-joined delivery point; a direct stop keeps a null
          // delivery point.
          if (rs.wasNull()) {
            dsps.getRouteStop().setDeliveryPoint(null);
          }
          else {
            dsps.getRouteStop().setDeliveryPoint(new DeliveryPoint(id));
            dsps.getRouteStop().getDeliveryPoint().setCode(rs.getString(17));
            dsps.getRouteStop().getDeliveryPoint().setDescription(rs.
                getString(18));
          }
          dsps.setSystemUserID(rs.getLong(19));
          dsps.setTimestamp(rs.getTimestamp(20));

          dsps.getRouteStop().getRoute().setPlant(new Plant(rs.getLong(21)));
          dsps.getRouteStop().getRoute().getPlant().setCode(rs.getString(22));
          dsps.getRouteStop().getRoute().getPlant().setName(rs.
              getString(23));

          dsps.getRouteStop().setReturnRoute(new Route(rs.getLong(24)));
          dsps.getRouteStop().getReturnRoute().setRouteNumber(rs.getInt(25));
          dsps.getRouteStop().getReturnRoute().setDescription(rs.
              getString(26));

          // The description is added under the session's current language, the same language bound
          // to the subselect for column 27.
          dsps.getDeliveryscheme().addDescription(new DescriptionObject('X',
              getSession().getCurrentLanguage(), rs.getString(27)));

          dsps.getRouteStop().getRoute().setActive(rs.getString(28).
                                                   equalsIgnoreCase("Y"));

          // The contact person's active flag is only set when a contact person was built, since
          // column 29 comes from the outer join and is null otherwise.
          if (dsps.getRouteStop().getContactPerson() != null) {
            dsps.getRouteStop().getContactPerson().setActive(rs.getString(29).
                equals("Y"));
          }

          dsps.getRouteStop().setActiveDate(rs.getDate(30));
          dsps.getRouteStop().setInactiveDate(rs.getDate(31));

          // A moved-stop reference is set only when column 32 is not null; otherwise the route
          // stop keeps whatever its constructor gives.
          long movedStopID = rs.getLong(32);
          if (!rs.wasNull()) {
            dsps.getRouteStop().setMovedRouteStop(new RouteStop(movedStopID));
          }

          dsps.getRouteStop().getReturnRoute().setDrivingDay(new Day(rs.getLong(33)));

          dsps.getRouteStop().getReturnRoute().getDrivingDay().addDescription(new DescriptionObject('X',
				  getSession().getCurrentLanguage(), rs.getString(34))); 
          
          // Reads columns 35 and 36, which exist only when the same condition added them to the
          // select list.
          if(hasRouteSorting && ssRouteCodeCheck == 2){
        	  dsps.getRouteStop().setRouteStopCode(rs.getString(35));
        	  dsps.getRouteStop().setSortSequence(rs.getShort(36));
        	  dsps.getRouteStop().setCustomer(new Customer(customerID));
          }
          // Keeps only the first row of each day and route stop pair; with the sort order above
          // that is the lowest-frequency scheme. Rows (day 1, stop 10, freq 1), (day 1, stop 10,
          // freq 2), (day 2, stop 10, freq 1) give two entries, the second row being dropped.
          if (lastDayID !=dsps.getDay().getID()
			  || lastRouteStopID != dsps.getRouteStop().getID()) {
            lastDayID = dsps.getDay().getID();
            lastRouteStopID = dsps.getRouteStop().getID();
            // genericLoadInfo is called on the day only for kept rows, so dropped rows cost no
            // extra lookup.
            genericLoadInfo(dsps.getDay());
            result.add(dsps);
          }
        }
        return result;
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
        return null;
      }
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Hier worden alle deliveryschemes opgehaald die voor een bepaalde routestop
   * voorkomen.
   *
   * @param routeStopID
   * @return ArrayList met DeliverySchemesPerStop objecten
   */
  @Override
public ArrayList geAllDeliverySchemePerRouteStop(long routeStopID) throws
      ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    try {
      try {
        // No date filter is applied, so inactive and future stop assignments are returned as well,
        // and there is no ordering.
        sqlStatement =
            " select " +
            "DSPS.DELIVERYSCHEME_ID, " +
            "DSPS.DAY_ID, " +
            "DS.CODE "  +
            "from " +
            "DELIVERYSCHEMESPERSTOP DSPS, " +
            "DELIVERYSCHEME DS " +
            "where DSPS.ROUTESTOP_ID = ? " +
            "and DSPS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID ";

        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, routeStopID);
        rs = stmt.executeQuery();
        ArrayList result = new ArrayList();
        while (rs.next()) {
          // Only scheme ID, scheme code and day are filled; route stop, customer and audit fields
          // remain unset.
          DeliverySchemesPerStop dsps = new DeliverySchemesPerStop( -1);
          dsps.setDeliveryscheme(new DeliveryScheme(rs.getLong(1)));
          dsps.setDay(new Day(rs.getLong(2)));
          dsps.getDeliveryscheme().setCode(rs.getString(3));
          result.add(dsps);
        }
        return result;
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
        return null;
      }
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }
  /**
 * Moves the deliveryschemesperstop records of the given routestop to the
 * target routestop, and to the given day when dayID is not -1. If the update
 * fails, the records of the source routestop are deleted instead.
 *
 * @param fromRouteStopID long
 * @param toRouteStopID long
 * @param dayID long
 * @throws ServerArchipelException
 */
 @Override
public void moveStop(long fromRouteStopID, long toRouteStopID, long dayID) throws
      ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    try {
      // One update moves every row of the source stop at once, whatever its scheme, day or
      // customer.
      String sqlStatement =
          "update DELIVERYSCHEMESPERSTOP set ROUTESTOP_ID = ?, ";
      if (dayID != -1) { //this means move the day as well
        sqlStatement += "DAY_ID = ?, ";
      }
      sqlStatement += "SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTESTOP_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      // The index counter lets the optional DAY_ID placeholder shift the later ones: with dayID -1
      // the parameters are to-stop, user, timestamp, from-stop (4); with a day they are to-stop,
      // day, user, timestamp, from-stop (5).
      int i = 1;
      stmt.setLong(i++, toRouteStopID);
      if (dayID != -1) { //this means move the day as well
        stmt.setLong(i++, dayID);
      }
      // The audit user comes from getSysUserID and the timestamp is taken once before the update.
      stmt.setLong(i++, getSysUserID());
      stmt.setTimestamp(i++, timestamp);
      stmt.setLong(i++, fromRouteStopID);

      stmt.executeUpdate();
    } catch (Exception e1) {
    	try {
			// Any exception from the update, including failure to prepare it, leads to deleting
			// all rows of the source stop instead.
			String sqlStatement =
					"delete from DELIVERYSCHEMESPERSTOP where ROUTESTOP_ID = ? ";
			// The statement from the failed update is closed before the variable is reused, since
			// the finally block only closes the last statement assigned.
			DbUtils.close(stmt);
			
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, fromRouteStopID);

				stmt.executeUpdate();
    	} catch (Exception e) {
              ExceptionHandlerServer.handle(e);
		}
    }finally
          {
          DbUtils.close(stmt);
          }

  }

  /**
   * Hier wordt gecontroleerd of er voor de klant een andere actieve routestop
   * van het deliveryscheme bestaat.
   * @param customerID
   * @param dayID
   * @param deliverySchemeID
   * @param deliveryPointID
   * @param routeStopID
   * @throws ServerArchipelException
   */
  @Override
public boolean existsRouteStops(long customerID, long dayID,
                                     long deliverySchemeID,
                                     long deliveryPointID, long routeStopID) throws
      ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Date today = new java.sql.Date(System.currentTimeMillis());
    try {
      // Only currently active stops count: active date on or before today and inactive date after
      // today, both compared after trunc.
      String sqlStatement = "select * from DELIVERYSCHEMESPERSTOP DSPS, ROUTESTOP RS " +
          "where DSPS.CUSTOMER_ID = ? " +
          "and DSPS.DAY_ID = ? " +
          "and DSPS.DELIVERYSCHEME_ID = ? " +
          "and DSPS.ROUTESTOP_ID = RS.ROUTESTOP_ID " +
          "and trunc(RS.dateactive) <= ? " +
          "and trunc(RS.dateinactive) >? " +
          "and RS.ROUTESTOP_ID <> ? ";

      // -1 selects stops without a delivery point, where nvl treats null and 0 alike; any other
      // value must match exactly and adds a seventh placeholder.
      if (deliveryPointID == -1) {
        sqlStatement += " and nvl(RS.DELIVERYPOINT_ID, 0) = 0 ";
      }
      else {
        sqlStatement += " and RS.DELIVERYPOINT_ID = ? ";
      }

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, dayID);
      stmt.setLong(idx++, deliverySchemeID);
      stmt.setDate(idx++, today);
      stmt.setDate(idx++, today);
      stmt.setLong(idx++, routeStopID);

      if (deliveryPointID != -1) {
        stmt.setLong(idx++, deliveryPointID);
      }

      rs = stmt.executeQuery();
      // Returns true as soon as one row exists; the rows themselves are not read.
      return rs.next();
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return false;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   *  This method will return the number of routes stop for this specif deliveryscheme, day, customer and delivery point.
   *
   * @param customerID long
   * @param dayID long
   * @param deliverySchemeID long
   * @param deliveryPointID long
   * @throws ServerArchipelException
   * @return int
   */
  @Override
  public int getNumberOfRouteStops(long customerID, long dayID, long deliverySchemeID, long deliveryPointID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      // Unlike existsRouteStops, no active-date filter is applied, so past and future stops are
      // counted too.
      String sqlStatement = "select count(*) from DELIVERYSCHEMESPERSTOP DSPS, ROUTESTOP RS " +
            "where DSPS.CUSTOMER_ID = ? " +
            "and DSPS.DAY_ID = ? " +
            "and DSPS.DELIVERYSCHEME_ID = ? " +
            "and DSPS.ROUTESTOP_ID = RS.ROUTESTOP_ID ";

      if (deliveryPointID == -1) {
        sqlStatement += " and nvl(RS.DELIVERYPOINT_ID, 0) = 0 ";
      } else {
        // With a delivery point given, stops at that point and stops without one are both counted.
        // For one stop at point 7, one at point 8 and one direct stop, passing 7 gives 2 and
        // passing -1 gives 1.
        sqlStatement += " and (RS.DELIVERYPOINT_ID = ? or nvl(RS.DELIVERYPOINT_ID, 0) = 0) ";
      }

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, dayID);
      stmt.setLong(3, deliverySchemeID);
      if (deliveryPointID != -1) {
        stmt.setLong(4, deliveryPointID);
      }

      rs = stmt.executeQuery();
      if(rs.next()) {
        return rs.getInt(1);
      } else {
        //this should never happen!
        throw new ExhaustedResultSetException(getResourceBundle().getString(
          "No_data_found"));
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      // After a handled exception the count comes back as 0, which matches the count for no stops.
      return 0;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Get all routestops for the given customer, deliveryscheme, day and deliverypoint
     @param customerID
     @param deliverySchemeID
     @param dayID
     @param deliveryPointID
     @return ArrayList containing all the valid RouteStop-objects
   */
  @Override
  public ArrayList getRouteStopsForCustomer(long customerID, long deliverySchemeID, long dayID,
                                               long deliveryPointID, Date activeRouteStopDate) throws
      ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      try {
        // getCFsDescriptionSubSelect builds the day description for the return route's driving day
        // as column 10; it is the only SQL before the customer placeholder, so the language bound
        // at index 1 belongs to it.
        String sqlStatement = "select " +
                              "RS.ROUTESTOP_ID, " + //1
                              "R.ROUTE_ID, " + //2
                              "R.ROUTENUMBER, " + //3
                              "R.DESCRIPTION, " + //4
                              "R.DRIVINGDAY_ID, " + //5
                              "RETR.ROUTE_ID, " + //6
                              "RETR.ROUTENUMBER, " + //7
                              "RETR.DESCRIPTION, " + //8
                              "RETR.DRIVINGDAY_ID, " + //9
                              getCFsDescriptionSubSelect("RETR.DRIVINGDAY_ID", "DAY") + //10
                              " , RS.STOPTYPE, R.PLANT_ID " + //11, 12
                              "from " +
                              "DELIVERYSCHEMESPERSTOP DSPS, " +
                              "ROUTESTOP RS, " +
                              "ROUTE R, " +
                              "ROUTE RETR " +
                              "where DSPS.CUSTOMER_ID = ? " +
                              "and DSPS.DELIVERYSCHEME_ID = ? " +
                              "and DSPS.DAY_ID = ? " +
                              "and DSPS.ROUTESTOP_ID = RS.ROUTESTOP_ID " +
                              "and RS.ROUTE_ID = R.ROUTE_ID " +
                              "and RS.RETURNROUTE_ID = RETR.ROUTE_ID " +
                              "and trunc(RS.Dateactive) <=? " +
                              "and trunc(RS.Dateinactive) >? ";
        // deliveryPointID selects the filter: 0 or more matches that delivery point, -2 keeps only
        // stops without one, and -1 or any other negative adds no filter, so all points are
        // returned.
        if (deliveryPointID != -1) {
          if (deliveryPointID >= 0) {
            //if there is a deliveryPoint selected
            sqlStatement += "and RS.DELIVERYPOINT_ID = ? ";
          } else if(deliveryPointID == -2) {
            //Direct stop wanted, return only the routestops with no deliveryPointID
            sqlStatement += "and nvl(RS.DELIVERYPOINT_ID, 0) = 0 ";
          }
				}

        stmt = con.prepareStatement(sqlStatement);
        int i = 1; //Index van de parameters in de Query
        stmt.setLong(i++, getSession().getCurrentLanguage().getID());
        stmt.setLong(i++, customerID);
        stmt.setLong(i++, deliverySchemeID);
        stmt.setLong(i++, dayID);
        // The same date is bound to both placeholders, keeping stops active on that date: active
        // on or before it and inactive after it.
        stmt.setDate(i++, activeRouteStopDate);
        stmt.setDate(i++, activeRouteStopDate);
        // The point ID is bound only for 0 or more, the one case whose SQL added a placeholder.
        if (deliveryPointID >= 0) {
          stmt.setLong(i++, deliveryPointID);
        }
        rs = stmt.executeQuery();

        // The fetch size only sets the list's starting capacity; the list still grows to hold
        // every row.
        ArrayList al = new ArrayList(rs.getFetchSize());
        while (rs.next()) {
          RouteStop routeStop = new RouteStop(rs.getLong(1));
          routeStop.setRoute(new Route(rs.getLong(2)));
          routeStop.getRoute().setRouteNumber(rs.getInt(3));
          routeStop.getRoute().setDescription(rs.getString(4));
          routeStop.getRoute().setDrivingDay(new Day(rs.getLong(5)));

          routeStop.setReturnRoute(new Route(rs.getLong(6)));
          routeStop.getReturnRoute().setRouteNumber(rs.getInt(7));
          routeStop.getReturnRoute().setDescription(rs.getString(8));
          routeStop.getReturnRoute().setDrivingDay(new Day(rs.getLong(9)));

          routeStop.getReturnRoute().getDrivingDay().addDescription(new DescriptionObject('X',
              getSession().getCurrentLanguage(), rs.getString(10)));
          routeStop.setStopType(rs.getInt(11));
          // Only the plant ID is set; code and name are not selected.
          routeStop.getRoute().setPlant(new Plant(rs.getLong(12)));

          al.add(routeStop);
        }
        return al;
      }
      catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
        return null;
      }
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }

  /*
  * Removes the record of the given stop.
  */
  @Override
  public void removeOldStop(DeliverySchemesPerStop dss) throws ServerArchipelException {
     Connection con = Transaction.getConnection();
         PreparedStatement stmt = null;
         try {
            // REMOVE is the delete statement from the constructor, so the four bindings follow its
            // where clause order: route stop, scheme, day, customer.
            stmt = con.prepareStatement(REMOVE);
            stmt.setLong(1, dss.getRouteStop().getID());
            stmt.setLong(2, dss.getDeliveryscheme().getID());
            stmt.setLong(3, dss.getDay().getID());
            stmt.setLong(4, dss.getCustomer());

            int rows = stmt.executeUpdate();
            // Deleting nothing is treated as an error: an SQLException carrying NO_DATA_FOUND is
            // thrown and at once caught below and passed to the handler.
            if (rows == 0) {
               throw new java.sql.SQLException
                   ("", "", ExceptionHandlerServer.
                    NO_DATA_FOUND);
            }
         }
         catch (Exception e) {
            ExceptionHandlerServer.handle(e);
         }finally {
            DbUtils.close(stmt);
         }
  }

  /*
   *  Fetch route -> stop -> deliverytype info for a passed
   *  customer, route, day, stopnr combination.
   *
   */
 @Override
public DeliverySchemesPerStop getDeliverySchemeRouteStopForCustomerRouteStopNr(long customerID, long routeID,
		  long dayId, int stopNr) throws ServerArchipelException {

	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    DeliverySchemesPerStop delStop = null;
	    
	         try {
	      	        // Joining on CUSTOMER_ID in both tables requires the route stop and the scheme
	      	        // assignment to belong to the same customer.
	      	        String sqlStatement =
	                  "SELECT " +
	                  " RS.ROUTESTOP_ID, " +
	                  "DSS.DELIVERYSCHEME_ID, " +
	                  "(SELECT DS.CODE FROM DELIVERYSCHEME DS WHERE DS.DELIVERYSCHEME_ID = DSS.DELIVERYSCHEME_ID) " +
	                  " FROM ROUTESTOP RS, " +
	                  "DELIVERYSCHEMESPERSTOP DSS " +
	                  " WHERE RS.ROUTESTOP_ID = DSS.ROUTESTOP_ID " +
	                  " AND RS.CUSTOMER_ID = DSS.CUSTOMER_ID " +
	                  " AND DSS.DAY_ID = ? " +
	                  " AND RS.ROUTE_ID = ? " +
	                  " AND RS.CUSTOMER_ID = ? " +
	                  " AND RS.STOPNUMBER= ? ";
	              stmt = con.prepareStatement(sqlStatement);
	              stmt.setLong(1, dayId);
	              stmt.setLong(2, routeID);
	              stmt.setLong(3, customerID);
	              stmt.setInt(4, stopNr);
	              
	              rs = stmt.executeQuery();

	              // Only the first matching row is used; when one stop number has several schemes
	              // on that day, which one comes first is not fixed because the query has no order
	              // by.
	              if (rs.next()) {
	            	  	delStop = new DeliverySchemesPerStop();
	                    delStop.setRouteStop(new RouteStop(rs.getLong(1)));
	                    delStop.setDeliveryscheme(new DeliveryScheme(rs.getLong(2)));
	                    delStop.getDeliveryscheme().setCode(rs.getString(3));
	                    
	              }

	         }catch (Exception ex) {
		            ExceptionHandlerServer.handle(ex);
	          }finally {
	              DbUtils.close(rs, stmt);
	          }
	        
	    // Null is returned when no row matched and also after a handled exception; day and
	    // customer are not set on the result.
	    return delStop;

	 }    
     
}
