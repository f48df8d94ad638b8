/*
 * Reads and writes a customer's delivery schemes per weekday in CUSTOMERDELIVERYSCHEME. It also
 * handles the route stops tied to each scheme and day through DELIVERYSCHEMESPERSTOP, and the
 * per-day rows in CUSTOMERDELIVERYDAY, DELIVERYDAY and PRODUCTDELIVERYDAY. Each method takes its
 * connection from Transaction.getConnection(), so all statements run in the caller's current
 * transaction, and each method that catches a failure passes it to ExceptionHandlerServer.handle.
 * Saving a scheme deletes its rows for the customer, inserts one row per day, then creates or
 * updates the route stops of each day and links them to that scheme and day. Removal runs the
 * other way: links go first, STOP (and in the customer-wide sweep WORKORDER) rows are unlinked,
 * and only route stops left without links are deleted.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.DeliverySchemesPerStop;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerDeliveryScheme extends PDPOChild<CustomerDeliveryScheme> implements IPDCustomerDeliveryScheme {

  /**
   * Shared by storeCustomerDeliverySchemes and deleteCustomerDeliverySchemes; it removes every day
   * row of one scheme for the customer in a single statement, whatever the rows' active flag.
   */
  private static final String REMOVEDELIVERSCHEME = "delete from CUSTOMERDELIVERYSCHEME where customer_id = ? and DELIVERYSCHEME_ID = ? ";

  /**
   * Removes every scheme row of the customer, across all schemes and days; route stops and
   * delivery days are not touched by it.
   */
  private static final String REMOVEDELIVERSCHEMEFORONECUSTOMER =
    "delete from CUSTOMERDELIVERYSCHEME where customer_id = ? ";


  //Used for creating a new route stop
  private final String CREATEROUTESTOP = "insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, CUSTOMER_ID, CONTACTPERSON_ID, " + "DELIVERYPOINT_ID, SOILTICKETS, " + " ROUTELISTINSTRUCTIONS, " + "RETURNROUTE_ID, SYSTEMUSER_ID, TIMESTAMP, STOPTYPE, " + "INSTRUCTIONSSTARTDATE, INSTRUCTIONSENDDATE, " +
  " CHARGEDELIVERYFEE, " + "DATEACTIVE, SORTSEQUENCE) " + " values (" + getParams(17) + ") ";
  /**
   * Updates only route, stop number, customer, delivery point, user, timestamp and return route of
   * an existing stop; the update branch of createStoreRouteStop binds its eight placeholders in
   * this order, with ROUTESTOP_ID last.
   */
  private static final String STOREROUTESTOP = "update ROUTESTOP set ROUTE_ID = ?, STOPNUMBER = ?, CUSTOMER_ID = ?, " + " DELIVERYPOINT_ID = ?, " + " SYSTEMUSER_ID = ?, TIMESTAMP = ?, RETURNROUTE_ID = ? where ROUTESTOP_ID = ? ";

  /**
   * Six placeholders bound by storeDeliveryDays; inserting a day that is already present fails
   * with a duplicate-key error, which that method ignores.
   */
  private static final String ADD_DELIVERYDAY = "insert into CUSTOMERDELIVERYDAY (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE, "
  + " DELIVERYTYPE, " + "SYSTEMUSER_ID, TIMESTAMP) " + " values (?,?,?,?,?,?) "
  ;

  /**
   * The correlated NOT EXISTS keeps every day of the merchandise type that still appears in any
   * scheme row of the same customer. Example: customer 7 has days 1 and 4 of the type and schemes
   * only on day 4, so only day 1 is deleted.
   */
  private static final String REMOVE_DELIVERYDAYS =
    "delete from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and TYPEOFMERCHADISE = ? and not exists (select b.day_id from customerdeliveryscheme b " + " where b.customer_id = CUSTOMERDELIVERYDAY.customer_id and b.day_id = CUSTOMERDELIVERYDAY.day_id) "
  ;

  /**
   * The three statements go to the parent in the order create, store, remove; createOrStore and
   * remove bind their placeholders in the column order written here, so a change on either side
   * must be mirrored on the other.
   */
  public PDCustomerDeliveryScheme() {
    super("insert into CUSTOMERDELIVERYSCHEME (customer_id, day_id, deliveryscheme_id, systemuser_id, timestamp, active) values (?, ?, ?, ?, ?, ?) ", //Create
    "update CUSTOMERDELIVERYSCHEME set systemuser_id = ?, timestamp = ? , active = ?  where customer_id = ? and day_id = ? and deliveryscheme_id = ? ", //Store
    "delete from CUSTOMERDELIVERYSCHEME where customer_id=? and DAY_ID=? and DELIVERYSCHEME_ID=? "); //Remove


    // LOAD selects the plain scheme rows of one customer ordered by scheme; loadAll below runs its
    // own joined query instead.
    LOAD = "select customer_id, day_id, deliveryscheme_id, systemuser_id, timestamp , active " + "from customerdeliveryscheme where customer_id = ? order by deliveryscheme_id";


  }

  //Load all the data for Deliveryschemes per CustomerPO. Take all the dates from database
  @Override
  public ArrayList loadAll(long parentID) throws ServerArchipelException {
    // Defaults to loading routes as well.
    return loadAll(parentID, true);
  }

  @Override
  public ArrayList loadAll(long parentID, boolean loadRoutes) throws ServerArchipelException {
    // Stop type 0 applies no stop type filter in loadRoutes.
    return loadAll(parentID, loadRoutes, 0);
  }

  @Override
  public ArrayList loadAll(long parentID, boolean loadRoutes, int stopType) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    ArrayList al = null;
    // These classes are cached for the whole load so that the repeated genericLoad calls made
    // through loadRoutes can reuse objects already read in this transaction; the same list must be
    // handed to stopCaching.
    List<Class<?>> cache = Arrays.asList(RouteStop.class, Route.class, Customer.class, Address.class, DeliveryPoint.class, DeliveryPointOpeningHour.class);
    try {
      //Begin caching of PO for current transaction

      Transaction.startCaching(cache);

      // The description subselect comes before the visible customer placeholder, so it supplies
      // the first parameter, which is bound to the session language; the customer id is the second
      // parameter.
      sqlStatement =
      "SELECT A.DELIVERYSCHEME_ID," + "B.CODE," + PDPOChild.getCFsDescriptionSubSelect("A.DELIVERYSCHEME_ID", "DELIVERYSCHEME") + ", " + "B.FREQUENCY," + "B.OFFSETWEEK," + "A.DAY_ID,DAY.DAYNUMBER," + "A.SYSTEMUSER_ID,A.TIMESTAMP, A.ACTIVE " + "FROM CUSTOMERDELIVERYSCHEME  A,DELIVERYSCHEME B, DAY " + "WHERE A.DAY_ID = DAY.DAY_ID AND A.CUSTOMER_ID = ? AND A.DELIVERYSCHEME_ID = B.DELIVERYSCHEME_ID  order by A.DELIVERYSCHEME_ID, A.DAY_ID ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, getSession().getCurrentLanguage().getID());
      stmt.setLong(2, parentID);

      rs = stmt.executeQuery();
      al = new ArrayList();
      while (rs.next()) {
        long id = rs.getLong(1);
        CustomerDeliveryScheme customerdeliveryscheme = new CustomerDeliveryScheme(id);
        customerdeliveryscheme.setCode(rs.getString(2));
        // The single description gets flag 'U' and the session language; it becomes the only entry
        // of the description list and also the user-language text.
        DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(3));
        ArrayList descr = new ArrayList();
        descr.add(dob);
        customerdeliveryscheme.setAllDescriptions(descr);
        customerdeliveryscheme.setDescriptionUserLang(dob.getDescription());
        customerdeliveryscheme.setFrequency(rs.getInt(4));
        customerdeliveryscheme.setOffsetWeek(rs.getInt(5));
        customerdeliveryscheme.setCustomerID(parentID);
        customerdeliveryscheme.setDay(new Day(rs.getLong(6)));
        // The day number comes from the DAY table and is narrowed to a byte.
        customerdeliveryscheme.getDay().setDayNumber((byte)rs.getInt(7));
        //get the route stops of the delivery scheme and day
        customerdeliveryscheme.getDay().setRouteStops(getRouteStopsForDeliverySchemeAndDay(parentID, id, customerdeliveryscheme.getDay().getID()));
        customerdeliveryscheme.setSystemUserID(rs.getLong(8));
        customerdeliveryscheme.setTimestamp(rs.getTimestamp(9));
        // Any ACTIVE value other than "Y" counts as inactive.
        customerdeliveryscheme.setActive(rs.getString(10).equals("Y"));
        if (loadRoutes) {
          customerdeliveryscheme.setAllRoutes(loadRoutes(parentID, id, customerdeliveryscheme.getDay().getID(), stopType, true));
        }
        al.add(customerdeliveryscheme);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      // The nested finally closes the result set and statement even when stopCaching throws.
      try {
        Transaction.stopCaching(cache);
      } finally {

        DbUtils.close(rs, stmt);
      }
    }

    // If an exception is handled before the list is created, null is returned instead of a list.
    return al;
  }

  @Override
  public void load(CustomerDeliveryScheme po) throws ServerArchipelException {
  }

  /**
   * Binds one CustomerDeliveryScheme row for either constructor statement. For create the key
   * columns (customer, day, scheme) come first, then user, timestamp and active; for store user,
   * timestamp and active come first and the key fills the WHERE clause. The key is composite, so
   * id is never set and 0 is returned.
   */
  public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
    long id = 0;
    int index = 1;
    CustomerDeliveryScheme customerdeliveryscheme = (CustomerDeliveryScheme)po;

    if (createOperation) {
      stmt.setLong(index++, parentID);
      stmt.setLong(index++, customerdeliveryscheme.getDay().getID());
      stmt.setLong(index++, customerdeliveryscheme.getID());
    }

    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    // The active flag is stored as "Y" or "N".
    stmt.setString(index++, customerdeliveryscheme.isActive() ? "Y" : "N");

    if (!createOperation) {
      stmt.setLong(index++, parentID);
      stmt.setLong(index++, customerdeliveryscheme.getDay().getID());
      stmt.setLong(index++, customerdeliveryscheme.getID());
    }


    int rows = stmt.executeUpdate();
    // An update that touches no row means the (customer, day, scheme) key does not exist, and it
    // is raised as NO_DATA_FOUND rather than passing silently; inserts are not checked.
    if ((!createOperation) && rows == 0) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }

    return id;
  }

  @Override
  public long create(PreparedStatement stmt, long parentID, CustomerDeliveryScheme po, long sysUserID) throws Exception {
    // Create binds the key columns first.
    return createOrStore(stmt, parentID, po, sysUserID, true);
  }

  @Override
  public void store(PreparedStatement stmt, long parentID, CustomerDeliveryScheme po, long sysUserID) throws Exception {
    // Store binds the key columns last, in the WHERE clause.
    createOrStore(stmt, parentID, po, sysUserID, false);
  }

  /**
   * Deletes one (customer, day, scheme) row with the parent's remove statement. Zero deleted rows
   * raise NO_DATA_FOUND, which is then given to the handler like any other failure.
   */
  @Override
  public void removeCustomerDeliveryScheme(long customer_id, long day_id, long deliveryscheme_id) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      stmt = con.prepareStatement(REMOVE);
      stmt.setLong(1, customer_id);
      stmt.setLong(2, day_id);
      stmt.setLong(3, deliveryscheme_id);

      int rows = stmt.executeUpdate();
      if (rows == 0) {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  //Cannot use generic remove for this type
  @Override
  protected void remove(PreparedStatement stmt, long parentID, CustomerDeliveryScheme po) throws SQLException {
    // Same key order as the remove statement: the customer comes from parentID, then the day and
    // scheme ids come from the object; fewer than one deleted row raises NO_DATA_FOUND.
    CustomerDeliveryScheme csc = (CustomerDeliveryScheme)po;
    stmt.setLong(1, parentID);
    stmt.setLong(2, csc.getDay().getID());
    stmt.setLong(3, csc.getID());

    int result = stmt.executeUpdate();
    if (result < 1) {
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }

  }

  @Override
  public long getParentID(PersistentObject po) {
    CustomerDeliveryScheme customerdeliveryscheme = (CustomerDeliveryScheme)po;
    // The parent of a scheme row is its customer.
    return customerdeliveryscheme.getCustomerID();
  }

  @Override
  public String getErrorMessage(PersistentObject po) {
    CustomerDeliveryScheme customerdeliveryscheme = (CustomerDeliveryScheme)po;
    // The object's own text is used as the error message.
    return customerdeliveryscheme.toString();
  }

  //Store all the CustomerDeliverySchemes associated to one CustomerDeliveryScheme. This means an update of one record at time.
  //Also saves routes data into DeliverySchemesPerStop
  /**
   * For a given Delivery Scheme, all the Customer Delivery Schemes are removed and the intered rows are stores again.
   * For each row, if we find a route, it will be stored (update, insert)
   * When not creating, every Route Stop which is not used after this update is removed from DB
   * @param customerID
   * @param deliverySchemeID
   * @param deliverySchemes
   * @param create
   * @param customerDateActive
   * @return Return true if a Route Stop was created
   * @throws ServerArchipelException
   */
  @Override
  public boolean storeCustomerDeliverySchemes(long customerID, long deliverySchemeID, ArrayList deliverySchemes, boolean create, java.sql.Date customerDateActive) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    // One timestamp, taken at the start, is shared by every day row inserted in this call.
    Timestamp sysDate = new Timestamp(System.currentTimeMillis());
    boolean isNewRSCreated = false;
    try {
      //remove all the rows for the input customerID and deliveryschemeid.
      stmt = con.prepareStatement(REMOVEDELIVERSCHEME);
      // Because rows are deleted first and then inserted again, days missing from the list
      // disappear and kept days get a fresh user and timestamp; the active flag comes only from
      // the list.
      stmt.setLong(1, customerID);
      stmt.setLong(2, deliverySchemeID);
      stmt.execute();

      // The delete statement is closed before the insert is prepared, since the same variable is
      // reused.
      DbUtils.close(stmt);

      // A null list leaves the scheme with no day rows at all and creates no route stop.
      if (deliverySchemes == null) {
        return isNewRSCreated;
      }

      stmt = con.prepareStatement(CREATE);
      Iterator it = deliverySchemes.iterator();
      while (it.hasNext()) {
        // CREATE is the parent's insert statement, bound here directly rather than through
        // createOrStore; the scheme id comes from the argument, not from each element.
        CustomerDeliveryScheme cds = (CustomerDeliveryScheme)it.next();
        stmt.setLong(1, customerID);
        stmt.setLong(2, cds.getDay().getID());
        stmt.setLong(3, deliverySchemeID); // the current deliveryscheme ID
        stmt.setLong(4, getSysUserID());
        stmt.setTimestamp(5, sysDate);
        stmt.setString(6, cds.isActive() ? "Y" : "N");
        stmt.execute();

        //Check if there are any route stops to store for this customer delivery scheme and day
        if (storeRoutes(customerID, deliverySchemeID, cds.getAllRoutes(), customerDateActive) && !isNewRSCreated) {
          // Once one day reports a new route stop the flag stays true. storeRoutes is still called
          // for every later day because it is evaluated first in the condition.
          isNewRSCreated = true;
        }
      }

      // Only on an update are unreferenced route stops swept, and the sweep covers every route
      // stop of the customer, not only those of this scheme.
      if (!create) {
        //Remove routestops that are not referenced from delschemesperstop anymore
        deleteNotNecessaryRouteStop(customerID);
      }

    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(stmt);
    }
    return isNewRSCreated;
  }

  /**
   * Defaults to fully loaded route stops.
   */
  @Override
  public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerID, long deliverySchemeID) throws ServerArchipelException {
    return getCustomerDeliverySchemePerWeek(customerID, deliverySchemeID, false);
  }

  /* Load the day, daynumber and is active flag */
  @Override
  public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerID, long deliverySchemeID, boolean minimalInfo) throws ServerArchipelException {
    // Builds one CustomerDeliverySchemePerWeek: the scheme's own data comes from genericLoadInfo,
    // then one Day per scheme row of the customer with its number and active flag. The route stops
    // of each day are loaded as light objects by loadRoutesMinimalInfo or fully by loadRoutes.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;

    try {
      sqlStatement =
      "SELECT A.DAY_ID, " + "DAY.DAYNUMBER, " + "A.ACTIVE " + "FROM CUSTOMERDELIVERYSCHEME  A,DAY " + "WHERE A.DAY_ID = DAY.DAY_ID " + "AND A.CUSTOMER_ID = ? AND A.DELIVERYSCHEME_ID = ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, deliverySchemeID);

      rs = stmt.executeQuery();

      CustomerDeliverySchemePerWeek cdsw = new CustomerDeliverySchemePerWeek(deliverySchemeID);
      genericLoadInfo(cdsw, DeliveryScheme.class); //load description, type, frequency etc
      boolean isActive = false;

      while (rs.next()) {
        Day day = new Day(rs.getLong(1));
        day.setDayNumber((byte)rs.getInt(2));
        day.setActiveCustomerDeliveryDay("Y".equals(rs.getString(3)));
        cdsw.addDay(day);
        // isActive keeps the flag of the last row read, in whatever order the query returns rows;
        // with no rows the scheme is reported inactive. Example: rows Y then N give inactive, rows
        // N then Y give active.
        isActive = day.isActiveCustomerDeliveryDay();
        cdsw.addRoutes(minimalInfo ? loadRoutesMinimalInfo(customerID, deliverySchemeID, day.getID()) : loadRoutes(customerID, deliverySchemeID, day.getID()));
      }

      cdsw.setActive(isActive);
      cdsw.setCustomerDeliverySchemeActive(isActive);

      return cdsw;

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    // Reached only when handle returns without throwing.
    return null;
  }

  /**
   * Removes all day rows of the scheme for the customer without checking a row count, so deleting
   * an absent scheme is not an error. Route stops and delivery days are not touched;
   * deleteRouteStops and deleteCustomerDeliveryDays handle them.
   */
  @Override
  public void deleteCustomerDeliverySchemes(long customerID, long deliverySchemeID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      stmt = con.prepareStatement(REMOVEDELIVERSCHEME);
      stmt.setLong(1, customerID);
      stmt.setLong(2, deliverySchemeID);
      stmt.execute();

    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(stmt);
    }
  }

  @Override
  public void deleteCustomerDeliverySchemesForOneCustomer(long customerID) throws ServerArchipelException {
    // Like the per-scheme delete, zero deleted rows is not treated as an error.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      stmt = con.prepareStatement(REMOVEDELIVERSCHEMEFORONECUSTOMER);
      stmt.setLong(1, customerID);
      stmt.execute();

    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(stmt);
    }
  }


  /**
   * Runs three deletes whose order matters: customer days first, then department days, then
   * product days, because the last statement checks CUSTOMERDELIVERYDAY as the first one left it.
   * The first two keep any day still used by a scheme other than deliverySchemeID, so rows of the
   * given scheme itself do not protect a day.
   */
  @Override
  public void deleteCustomerDeliveryDays(long customerID, long deliverySchemeID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;

    try {

      //delete only the ones which dont have any usage
      sqlStatement =
      "delete from CUSTOMERDELIVERYDAY where CUSTOMER_ID = ? and not exists (select DAY_ID from CUSTOMERDELIVERYSCHEME where CUSTOMERDELIVERYSCHEME.CUSTOMER_ID = CUSTOMERDELIVERYDAY.CUSTOMER_ID and CUSTOMERDELIVERYSCHEME.DAY_ID = CUSTOMERDELIVERYDAY.DAY_ID and CUSTOMERDELIVERYSCHEME.DELIVERYSCHEME_ID <> ?)";
      // Example: customer 7 has scheme 2 on days 1 and 3 and scheme 5 on day 3; deleting for
      // scheme 2 removes day 1 and keeps day 3.
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, deliverySchemeID);
      stmt.executeUpdate();
      stmt.close();

      //delete only the ones which dont have any usage
      sqlStatement =
      "delete from DELIVERYDAY where exists (select * from DEPARTMENT where DEPARTMENT.DEPARTMENT_ID = DELIVERYDAY.DEPARTMENT_ID and CUSTOMER_ID = ?) and not exists (select DAY_ID from CUSTOMERDELIVERYSCHEME where CUSTOMERDELIVERYSCHEME.CUSTOMER_ID = ? and CUSTOMERDELIVERYSCHEME.DAY_ID = DELIVERYDAY.DAY_ID and CUSTOMERDELIVERYSCHEME.DELIVERYSCHEME_ID <> ?)";
      // Department days are found through DEPARTMENT.CUSTOMER_ID. The customer id is bound twice,
      // once for the department subquery and once for the scheme subquery.
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, customerID);
      stmt.setLong(3, deliverySchemeID);
      stmt.executeUpdate();
      stmt.close();

      //delete only the ones which dont have any usage
      sqlStatement =
      "delete from PRODUCTDELIVERYDAY where exists (select * from PRODUCTLISTPERCUSTOMER where PRODUCTDELIVERYDAY.PRODUCTLISTPERCUSTOMER_ID = PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID and PRODUCTLISTPERCUSTOMER.CUSTOMER_ID = ?) and not exists (select DAY_ID from CUSTOMERDELIVERYDAY where CUSTOMERDELIVERYDAY.CUSTOMER_ID = ? and CUSTOMERDELIVERYDAY.DAY_ID = PRODUCTDELIVERYDAY.DAY_ID)     ";
      // Product days of the customer's product lists go when the customer no longer has that day
      // in CUSTOMERDELIVERYDAY, whatever the scheme.
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, customerID);
      stmt.executeUpdate();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * Clears the customer's route stops that no other scheme links to. STOP rows pointing at them
   * are unlinked first and the route stops deleted after, so no STOP row keeps the id of a deleted
   * route stop. A route stop linked only to deliverySchemeID, or to nothing, counts as unused;
   * this scheme's own links are not removed here.
   */
  @Override
  public void deleteRouteStops(long customerID, long deliverySchemeID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;

    try {
      sqlStatement =
      "update stop set routestop_id = null where routestop_id in " + " (select routestop_id from routestop a where a.customer_id = ? " + " and not exists (select b.day_id from deliveryschemesperstop b " + "where b.customer_id = a.customer_id and b.routestop_id = a.routestop_id" + " and  b.deliveryscheme_id <> ?))";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, deliverySchemeID);
      stmt.executeUpdate();

      //delete only the ones which dont have any usage
      sqlStatement = "delete from routestop where customer_id = ? " + " and not exists (select b.day_id from deliveryschemesperstop b " + "where b.customer_id = routestop.customer_id and b.routestop_id = routestop.routestop_id" + " and  b.deliveryscheme_id <> ?)";
      DbUtils.close(stmt);
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, deliverySchemeID);
      stmt.executeUpdate();


    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  //Delete route stops and associated delivery scheme per Stop data for a day
  @Override
  public void deleteRouteStops(long customerID, long dayID, long deliverySchemeID) throws ServerArchipelException {
    // Follows the same unlink-then-delete steps as the overload without a day, limited to route
    // stops on routes whose driving day is dayID.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;

    try {
      sqlStatement =
      "update stop set routestop_id = null where routestop_id in " + " (select rs.routestop_id from routestop rs, route r where rs.customer_id = ? and rs.route_id = r.route_id and r.drivingday_id = ? " + "and not exists (select dsps.day_id from deliveryschemesperstop dsps " + "where dsps.customer_id = rs.customer_id and dsps.routestop_id = rs.routestop_id and dsps.day_id = r.drivingday_id and dsps.deliveryscheme_id <> ?))";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, dayID);
      stmt.setLong(3, deliverySchemeID);
      stmt.executeUpdate();

      //delete only the ones which dont have any usage
      sqlStatement = "delete from routestop " + " where customer_id = ? " + "and not exists (select dsps.day_id from deliveryschemesperstop dsps " + "where dsps.customer_id = routestop.customer_id and " + "dsps.routestop_id = routestop.routestop_id " + "and dsps.deliveryscheme_id <> ?) " + "and exists (select * from route where route.route_id = routestop.route_id and route.drivingday_id = ?)";
      DbUtils.close(stmt);
      stmt = con.prepareStatement(sqlStatement);
      // Parameters follow the placeholders in the text: customer, scheme, then day.
      stmt.setLong(1, customerID);
      stmt.setLong(2, deliverySchemeID);
      stmt.setLong(3, dayID);
      stmt.executeUpdate();


    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }


  //remove the stops and the associated delivery schemes per Stop
  //remove the record if there is no delivery schemes per stop defined for a given routestop
  public void deleteSpecificRouteStop(long customerID, long deliverySchemeID, RouteStop route) throws ServerArchipelException {
    // The link is matched on the driving day of the stop's route, so
    // route.getRoute().getDrivingDay() must be set. After this scheme's link is removed, STOP rows
    // are unlinked and the route stop is deleted only when no link from another scheme remains.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;

    try {
      /* First remove the record from deliveryschemesperstop  */
      sqlStatement = "delete from deliveryschemesperstop where customer_id = ? " + " and deliveryscheme_id = ? and routestop_id = ? and day_id = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, deliverySchemeID);
      stmt.setLong(3, route.getID());
      stmt.setLong(4, route.getRoute().getDrivingDay().getID());

      stmt.executeUpdate();

      DbUtils.close(stmt);

      // STOP is matched to the customer through CUSTOMER_LINK_ID.
      sqlStatement =
      "update stop set routestop_id = null where routestop_id = ? " + " and not exists (select b.day_id from deliveryschemesperstop b " + "where b.customer_id = stop.customer_link_id and b.routestop_id = stop.routestop_id" + " and  b.deliveryscheme_id <> ?)";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, route.getID());
      stmt.setLong(2, deliverySchemeID);
      stmt.executeUpdate();

      DbUtils.close(stmt);

      sqlStatement = "delete from routestop where routestop_id = ? " + " and not exists (select b.day_id from deliveryschemesperstop b " + "where b.customer_id = routestop.customer_id and b.routestop_id = routestop.routestop_id" + " and  b.deliveryscheme_id <> ?)";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, route.getID());
      stmt.setLong(2, deliverySchemeID);
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }


  //remove the route stops of the customer which are no longer referenced by any delivery scheme per stop,
  //after unlinking them from stops and work orders
  public void deleteNotNecessaryRouteStop(long customerID) throws ServerArchipelException {
    // Unlike the per-scheme deletes, any remaining link keeps a route stop, whatever its scheme.
    // STOP and WORKORDER rows are unlinked before the delete, and all three statements select the
    // same set of route stops.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;

    try {
      sqlStatement = "update stop set routestop_id = null where routestop_id in " + " (select routestop_id from routestop a where a.customer_id = ? " + " and not exists (select b.day_id from deliveryschemesperstop b " + "where b.customer_id = a.customer_id and b.routestop_id = a.routestop_id ))";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.executeUpdate();

      DbUtils.close(stmt);
      //unlink the work orders
      sqlStatement = "update workorder set routestop_id = null where routestop_id in " + "(select routestop_id from routestop a where a.customer_id = ? " + " and not exists (select b.day_id from deliveryschemesperstop b " + "where b.customer_id = a.customer_id and b.routestop_id = a.routestop_id ))";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.executeUpdate();

      DbUtils.close(stmt);

      //delete only the ones which dont have any usage
      sqlStatement = "delete from routestop where customer_id = ? " + " and not exists (select b.day_id from deliveryschemesperstop b " + "where b.customer_id = routestop.customer_id and b.routestop_id = routestop.routestop_id )";


      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * All stop types, fully loaded.
   */
  public ArrayList loadRoutes(long customerID, long deliverySchemeID, long dayID) throws ServerArchipelException {
    return loadRoutes(customerID, deliverySchemeID, dayID, 0, true);
  }

  //Load Route Stops for a Customer, DeliveryScheme
  //stopType 0 takes all stops, a positive value only that type, a negative value all but that type
  @Override
  public ArrayList loadRoutes(long customerID, long deliverySchemeID, long dayID, int stopType, boolean loadAllDetails) throws ServerArchipelException {
    // Reads only the ids of the route stops linked to the scheme and day, then fills each stop
    // through genericLoad or genericLoadInfo, one extra load per stop. Every stop is flagged 'U',
    // so passing it back to storeRoutes sends it through createStoreRouteStop.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList all = new ArrayList();
    try {
      String sqlStatement = "select A.ROUTESTOP_ID from ROUTESTOP A,DELIVERYSCHEMESPERSTOP B where A.CUSTOMER_ID = ? " + "AND B.CUSTOMER_ID = A.CUSTOMER_ID AND A.ROUTESTOP_ID = B.ROUTESTOP_ID " + "AND B.DELIVERYSCHEME_ID = ? AND B.DAY_ID = ? ";
      if (stopType != 0) {
        // Example: stopType 4 adds A.STOPTYPE = ? bound to 4; stopType -4 adds A.STOPTYPE <> ?
        // bound to 4.
        sqlStatement += " AND A.STOPTYPE " + (stopType > 0 ? " = " : " <> ") + " ? ";
      }
      // NVL sorts a missing delivery point as 0 within the same route, customer and stop number.
      sqlStatement += " ORDER BY A.ROUTE_ID, A.CUSTOMER_ID, A.STOPNUMBER, NVL(A.DELIVERYPOINT_ID,0), A.DATEACTIVE";
      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;

      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, deliverySchemeID);
      stmt.setLong(idx++, dayID);

      if (stopType != 0) {
        stmt.setInt(idx++, stopType > 0 ? stopType : -1 * stopType);
      }

      rs = stmt.executeQuery();

      while (rs.next()) {
        RouteStop routeStop = new RouteStop(rs.getLong(1));
        routeStop.setDbFlag('U');
        if (loadAllDetails) {
          genericLoad(routeStop);
        } else {
          genericLoadInfo(routeStop);
        }
        all.add(routeStop);
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
      // On failure null is returned rather than a partial list, when handle does not throw.
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return all;
  }

  /**
   * Builds route stops from one joined query instead of a load per stop. The route gets its
   * driving day, number, description, plant and scheme from ROUTE; the customer is a bare object
   * with the given id. Rows are not ordered.
   */
  public ArrayList loadRoutesMinimalInfo(long customerID, long deliverySchemeID, long dayID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList all = new ArrayList();
    try {
      String sqlStatement = "select A.ROUTESTOP_ID," + "\n" + "A.ROUTE_ID," + "\n" + "A.Stopnumber," + "\n" + "A.Contactperson_Id," + "\n" + "A.Deliverypoint_Id," + "\n" + "A.SOILTICKETS," + "\n" + "A.Returnroute_Id," + "\n" + "A.Systemuser_Id," + "\n" + "A.TIMESTAMP," + "\n" + "A.Stoptype," + "\n" + "A.TRAVELMINUTES," + "\n" + "A.Serviceminutes," + "\n" + "A.Expectedsortpercentage," + "\n" + "A.Containerno," + "\n" + "A.Chargedeliveryfee," + "\n" + "A.Instructionsstartdate," + "\n" + "A.Instructionsenddate, A.ROUTELISTINSTRUCTIONS," + "\n" + "C.Drivingday_Id," +

      "\n" + "C.ROUTENUMBER," + "\n" + "C.DESCRIPTION," + "\n" + "C.PLANT_ID,C.deliveryscheme_id" + "\n" + "  from ROUTESTOP A, DELIVERYSCHEMESPERSTOP B,ROUTE C" + "\n" + " where A.CUSTOMER_ID = ?" + "\n" + "   AND B.CUSTOMER_ID = A.CUSTOMER_ID" + "\n" + "   AND A.ROUTESTOP_ID = B.ROUTESTOP_ID" + "\n" + "   AND A.Route_Id = C.Route_Id " + "\n" + "   AND B.DELIVERYSCHEME_ID = ?" + "\n" + "   AND B.DAY_ID = ?";
      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;

      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, deliverySchemeID);
      stmt.setLong(idx++, dayID);

      rs = stmt.executeQuery();

      while (rs.next()) {
        RouteStop routeStop = new RouteStop(rs.getLong(1));
        routeStop.setDbFlag('U');
        routeStop.setRoute(new Route(rs.getLong(2)));
        routeStop.setStopNumber(rs.getInt(3));
        routeStop.setCustomer(new Customer(customerID));
        long contactPersonID = rs.getLong(4);
        // wasNull separates an SQL NULL from an id of 0, so a missing contact person becomes null
        // instead of an object with id 0.
        if (!rs.wasNull()) {
          routeStop.setContactPerson(new ContactPerson(contactPersonID));
        } else {
          routeStop.setContactPerson(null);
        }
        long deliveryPoint = rs.getLong(5);
        if (!rs.wasNull()) {
          routeStop.setDeliveryPoint(new DeliveryPoint(deliveryPoint));
        } else {
          routeStop.setDeliveryPoint(null);
        }
        routeStop.setSoilTickets(rs.getInt(6));
        // The return route is always set; a NULL column gives a Route with id 0.
        routeStop.setReturnRoute(new Route(rs.getLong(7)));
        routeStop.setSystemUserID(rs.getLong(8));
        routeStop.setTimestamp(rs.getTimestamp(9));
        routeStop.setStopType(rs.getInt(10));
        routeStop.setTravelMinutes(rs.getInt(11));
        routeStop.setServiceMinutes(rs.getInt(12));
        routeStop.setExpectedSortPercentage(rs.getInt(13));
        routeStop.setContainerNumber(rs.getString(14));
        routeStop.setDeliveryFee(rs.getInt(15));
        routeStop.setInstructionsStartDate(rs.getDate(16));
        routeStop.setInstructionsEndDate(rs.getDate(17));
        // ROUTELISTINSTRUCTIONS is read as a character stream, matching the create path, which
        // writes it as a CLOB.
        routeStop.setRoutListInstructions(getStrFromReader(rs.getCharacterStream(18)));
        routeStop.getRoute().setDrivingDay(new Day(rs.getLong(19)));
        routeStop.getRoute().setRouteNumber(rs.getInt(20));
        routeStop.getRoute().setDescription(rs.getString(21));
        routeStop.getRoute().setPlant(new Plant(rs.getLong(22)));
        routeStop.getRoute().setDeliveryScheme(new DeliveryScheme(rs.getLong(23)));

        // Of the related objects, only the driving day gets further info loaded.
        genericLoadInfo(routeStop.getRoute().getDrivingDay());
        all.add(routeStop);
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return all;
  }

  /**
   * Each stop is first given the customer, then its DbFlag picks the action. 'U' and 'I' create or
   * update through createStoreRouteStop, 'D' removes this scheme's link through
   * deleteSpecificRouteStop, and any other flag is skipped. Returns true when at least one stop
   * was newly inserted; a null list returns false.
   */
  public boolean storeRoutes(long customerID, long deliverySchemeID, ArrayList routes, java.sql.Date customerDateActive) throws ServerArchipelException {
    boolean isNewRouteStopCreated = false;

    if (routes == null) {
      return isNewRouteStopCreated;
    }
    Iterator it = routes.iterator();
    //Store all the route stops for the given Customer Delivery Scheme
    while (it.hasNext()) {
      RouteStop route = (RouteStop)it.next();
      route.setCustomer(new Customer(customerID));
      switch (route.getDbFlag()) {
      case 'U':
        //Update and insert take the same steps: a route stop which does not exist in DB yet is created
      case 'I':
        if (createStoreRouteStop(customerID, deliverySchemeID, route, customerDateActive) && !isNewRouteStopCreated) {
          isNewRouteStopCreated = true;
        }
        break;
      case 'D':
        deleteSpecificRouteStop(customerID, deliverySchemeID, route);
      }
    }
    return isNewRouteStopCreated;
  }

  /**
   * Returns the ID (if any) of an existing Route Stop
   * @param customerID
   * @param route contains all the parameters
   * @return the route stop ID, or 0 if there is none
   * @throws ServerArchipelException
   */
  public long getRouteStop(long customerID, RouteStop route) throws ServerArchipelException {
    // A stop counts as current when activeDate <= today < inactiveDate by ABSUtil.compareSQLDates.
    // A current stop matches any row of the same route, customer and stop number valid today;
    // otherwise only a row whose DATEACTIVE equals the stop's activeDate matches. Without a
    // delivery point that column is not compared at all.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    try {

      DeliveryPoint deliveryPoint = route.getDeliveryPoint();
      java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
      boolean isActiveRouteStop = ABSUtil.compareSQLDates(route.getActiveDate(), today)<=0 && ABSUtil.compareSQLDates(today, route.getInactiveDate()) < 0;

     sqlStatement = 
       "SELECT RS.ROUTESTOP_ID FROM ROUTESTOP RS "
         + "WHERE RS.ROUTE_ID = ? AND RS.CUSTOMER_ID = ? AND RS.STOPNUMBER = ? "
          + (deliveryPoint != null ? "AND RS.DELIVERYPOINT_ID = ?" : "");

     sqlStatement += isActiveRouteStop ? " AND (RS.DATEACTIVE <= ? AND ? < RS.DATEINACTIVE)" :  " AND RS.DATEACTIVE = ?";
     // With several matches the earliest DATEACTIVE wins.
     sqlStatement += " ORDER BY RS.DATEACTIVE";

      stmt = con.prepareStatement(sqlStatement);
      int stmtIdx = 1;
      stmt.setLong(stmtIdx++, route.getRoute().getID());
      stmt.setLong(stmtIdx++, customerID);
      stmt.setLong(stmtIdx++, route.getStopNumber());
      if (deliveryPoint != null) {
        stmt.setLong(stmtIdx++, deliveryPoint.getID());
      }
      // today is bound twice, once for each side of the validity range.
      if(isActiveRouteStop) {
      stmt.setDate(stmtIdx++, today);
      stmt.setDate(stmtIdx++, today);

      } else {
      stmt.setDate(stmtIdx++, route.getActiveDate());
      }
      rs = stmt.executeQuery();
      if (!rs.next()) { // there is no route stop
        return 0;
      }
      return rs.getLong(1);
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return 0;
  }


  /**
   * Creates a new Route Stop if no matching one exists, otherwise updates the existing one.
   * In both cases the Route Stop is added to the DeliverySchemesPerStop relationship.
   * @param customerID
   * @param routeStop
   * @param customerDateActive
   * @return returns true if a new record is inserted in the table
   * @throws ServerArchipelException
   */
  public boolean createStoreRouteStop(long customerID, long deliverySchemeID, RouteStop routeStop, java.sql.Date customerDateActive) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    boolean isCreate = false;
    PreparedStatement stmt = null;
    try {
      //Check if there is an existing routeStop available: if there is, update it, else create a new one

      long id = getRouteStop(customerID, routeStop);
      // An id of 0 from getRouteStop means no matching stop. The new id then comes from
      // getTableNextID on ROUTESTOP and is written back to the object, so the link created below
      // refers to it.
      if (id == 0) {
        isCreate = true; //a new record was created
        //create a new RouteStop
        stmt = con.prepareStatement(CREATEROUTESTOP);
        try {
          id = getTableNextID(con, "ROUTESTOP");
        } catch (Exception ex) { //if fail to get next id
          // A failure to get an id becomes an SQLException with a resource-bundle message, which
          // the outer catch hands to the handler.
          throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
        }

        stmt.setLong(1, id);
        routeStop.setID(id);
      } else {
        routeStop.setID(id);
        //Store Route Stop
        stmt = con.prepareStatement(STOREROUTESTOP);
      }

      // On insert, parameter 1 is set again with the same id; from here the index follows the
      // column list of CREATEROUTESTOP or STOREROUTESTOP.
      int index = 1;
      if (isCreate) {
        stmt.setLong(index++, routeStop.getID());
      }
      stmt.setLong(index++, routeStop.getRoute().getID());
      stmt.setInt(index++, routeStop.getStopNumber());
      stmt.setLong(index++, customerID);
      if (isCreate) {
        if (routeStop.getContactPerson() == null) {
          stmt.setNull(index++, java.sql.Types.NUMERIC); //can be null
        } else {
          stmt.setLong(index++, routeStop.getContactPerson().getID());
        }

        if (routeStop.getDeliveryPoint() == null) {
          stmt.setNull(index++, java.sql.Types.NUMERIC); //can be null
        } else {
          stmt.setLong(index++, routeStop.getDeliveryPoint().getID());
        }


        stmt.setInt(index++, routeStop.getSoilTickets());
        if (routeStop.getRoutListInstructions() != null) {
          // Instructions are passed as a character stream with their length; null instructions
          // become a CLOB NULL.
          stmt.setCharacterStream(index++, new StringReader(routeStop.getRoutListInstructions()), routeStop.getRoutListInstructions().length());
        } else {
          stmt.setNull(index++, java.sql.Types.CLOB);
        }



        // Both branches call getReturnRoute().getID() and getRoute().getID(), so the stop must
        // carry a route and a return route.
        stmt.setLong(index++, routeStop.getReturnRoute().getID());
        stmt.setLong(index++, getSession().getSysUserProfile().getID());
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(index++, routeStop.getStopType());
        //Instructions start date is the delivery date or the Customer Active date - use the biggest date of the 2
        if (routeStop.getActiveDate() != null && ABSUtil.compareSQLDates(routeStop.getActiveDate(), customerDateActive) > 0) {
          // Example: route date 10 days ahead and customer date 3 days ahead, so the later route
          // date is used. If the route date is missing or not later, the customer date is used;
          // without a customer date, today is used.
          stmt.setDate(index++, routeStop.getActiveDate());
        } else if (customerDateActive != null) {
          stmt.setDate(index++, customerDateActive);
        } else {
          stmt.setDate(index++, new java.sql.Date(java.util.Calendar.getInstance().getTime().getTime()));
        }
        //Instructions end date
        stmt.setDate(index++, ABSUtil.getABSMaxDate());
        //charge delivery fee
        stmt.setInt(index++, routeStop.getDeliveryFee());

        //The date active is the delivery date (bigger than  today) or the Customer Active date (bigger than today) or today
        if (routeStop.getActiveDate() != null && ABSUtil.compareSQLDates(routeStop.getActiveDate(), new java.sql.Date(java.util.Calendar.getInstance().getTime().getTime())) > 0 && ABSUtil.compareSQLDates(routeStop.getActiveDate(), customerDateActive) > 0) {
          // Example: route date in 3 days and customer date in 10 days. The route date is not
          // later than the customer date, and the customer date is after today, so DATEACTIVE gets
          // the customer date. Each branch yields a date no earlier than today.
          stmt.setDate(index++, routeStop.getActiveDate());
        } else if (customerDateActive != null && ABSUtil.compareSQLDates(customerDateActive, new java.sql.Date(java.util.Calendar.getInstance().getTime().getTime())) > 0) {
          stmt.setDate(index++, customerDateActive);
        } else {
          stmt.setDate(index++, new java.sql.Date(java.util.Calendar.getInstance().getTime().getTime()));
        }
        stmt.setShort(index++, routeStop.getSortSequence());
      } else {
        // The update path leaves contact person, soil tickets, instructions, stop type, dates, fee
        // and sort sequence as they are in the database.
        if (routeStop.getDeliveryPoint() == null) {
          stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
          stmt.setLong(index++, routeStop.getDeliveryPoint().getID());
        }
        stmt.setLong(index++, getSession().getSysUserProfile().getID());
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(index++, routeStop.getReturnRoute().getID());
        stmt.setLong(index++, routeStop.getID());
      }

      stmt.execute();

      //The Route Stop was stored. We must add it to DeliverySchemesPerStop relationship
      DeliverySchemesPerStop dsps = new DeliverySchemesPerStop();
      dsps.setRouteStop(routeStop);
      dsps.setCustomer(customerID);
      dsps.setDeliveryscheme(new DeliveryScheme(deliverySchemeID));
      dsps.setDay(routeStop.getRoute().getDrivingDay());
      // The link uses the driving day of the stop's route, the same day column that
      // deleteSpecificRouteStop matches on when removing it.
      genericCreate(dsps);

    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(stmt);
    }
    return isCreate;
  }

  /* Get all the DeliverySchemes associated to a given delivery day for a given customerID */
  @Override
  public ArrayList<DeliveryScheme> getCustomerDeliverySchemeForDay(long customerID, int dayID, boolean activeOnly) throws ServerArchipelException {
    // -1 applies no scheme filter, since only a positive id adds the condition.
    return getCustomerDeliverySchemeForDay(customerID, dayID, activeOnly, -1);
  }

  /* Get all the DeliverySchemes, associated to a given delvieryday for a given customerID. Moreover,
   if onlyDeliverySchemeId is positive the table will be filtered by deliveryscheme_id */
  @Override
  public ArrayList<DeliveryScheme> getCustomerDeliverySchemeForDay(long customerID, int dayID, boolean activeOnly, long onlyDeliverySchemeId) throws ServerArchipelException {
    // Rows come back ordered by ascending frequency; each DeliveryScheme carries its default flag
    // and the customer's active flag for that day. The fetch size only sets the list's starting
    // capacity, and on failure the list is reset to null.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    ArrayList<DeliveryScheme> data = null;
    try {
      sqlStatement =
      "select d.deliveryscheme_id, d.code, d.systemuser_id, d.defaultdeliveryscheme, d.timestamp, " + "d.frequency, d.offsetweek, c.active " + "from customerdeliveryscheme c, deliveryscheme d where c.customer_id = ? and c.day_id = ? " + "and c.deliveryscheme_id = d.deliveryscheme_id ";

      if (activeOnly) {
        sqlStatement += " and c.active = ? ";
      }

      if (onlyDeliverySchemeId > 0) {
        sqlStatement += " and d.deliveryscheme_id = ? ";
      }

      sqlStatement += "order by d.frequency asc";
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, customerID);
      stmt.setInt(idx++, dayID);
      if (activeOnly) {
        stmt.setString(idx++, "Y");
      }
      if (onlyDeliverySchemeId > 0) {
        stmt.setLong(idx++, onlyDeliverySchemeId);
      }

      rs = stmt.executeQuery();

      data = new ArrayList<DeliveryScheme>(rs.getFetchSize());
      while (rs.next()) {
        DeliveryScheme ds = new DeliveryScheme(rs.getLong(1));
        ds.setCode(rs.getString(2));
        ds.setSystemUserID(rs.getLong(3));
        ds.setDefault(rs.getString(4).equals("Y"));
        ds.setTimestamp(rs.getTimestamp(5));
        ds.setFrequency(rs.getInt(6));
        ds.setOffsetWeek(rs.getInt(7));
        ds.setCustomerDeliverySchemeActive(rs.getString(8).equals("Y"));
        data.add(ds);
      }
    } catch (Exception e) {
      data = null;
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return data;

  }

  /*
  * Delete the records from the table CustomerDeliveryDay which have no customer delivery scheme anymore,
  * then the department delivery days which have no customer delivery day anymore
  */
  @Override
  public void cleanCustomerAndDepartmentDeliveryDays(long customerID) throws ServerArchipelException {
    // The second delete depends on the first: a department day is removed once its day is gone
    // from the customer's CUSTOMERDELIVERYDAY, so running the steps in the other order would leave
    // those department days in place.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      String sqlStatement = "delete customerdeliveryday \n" + "where (CUSTOMER_ID, DAY_ID, TYPEOFMERCHADISE) IN \n" + "( \n" + "  select cdd.customer_id, cdd.day_id, cdd.typeofmerchadise \n" + "  FROM customerdeliveryday cdd \n" + "  WHERE cdd.customer_id = ? \n" + "        AND NOT EXISTS (SELECT 1 FROM customerdeliveryscheme cds WHERE cds.customer_id = cdd.customer_id AND cds.day_id = cdd.day_id) \n" + ")";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.execute();
      DbUtils.close(stmt);
      // Department days are tied to the customer through DEPARTMENT.CUSTOMER_ID.
      sqlStatement = "DELETE deliveryday \n" + "WHERE (DEPARTMENT_ID, DAY_ID) IN \n" + "( \n" + "  SELECT t.DEPARTMENT_ID, t.DAY_ID \n" + "  FROM DELIVERYDAY t, department d \n" + "  WHERE t.department_id = d.department_id \n" + "        AND d.customer_id = ? \n" + "        AND NOT EXISTS (SELECT 1 FROM customerdeliveryday cdd WHERE cdd.customer_id = d.customer_id AND cdd.day_id = t.day_id) \n" + ")";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.execute();

    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /*
    Store the delivery Days in the CustomerDeliveryDay table
     */

  @Override
  public void storeDeliveryDays(long customerID, long deliverySchemeID, int typeOfMerchandise, ArrayList deliveryDays) throws ServerArchipelException {
    // Existing days are not deleted wholesale. Only days of this merchandise type with no scheme
    // left are removed, then the listed days are inserted and duplicates are skipped. The delivery
    // type is stored as the string form of getDeliveryType().
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    Timestamp sysDate = new Timestamp(System.currentTimeMillis());

    try {

      //First delete the days of this type of merchandise which do not belong to any existing delivery scheme for a customer
      stmt = con.prepareStatement(REMOVE_DELIVERYDAYS);
      stmt.setLong(1, customerID);
      stmt.setLong(2, typeOfMerchandise);
      stmt.execute();

      DbUtils.close(stmt);

      // A null list only performs the cleanup.
      if (deliveryDays == null) {
        return;
      }

      stmt = con.prepareStatement(ADD_DELIVERYDAY);
      Iterator it = deliveryDays.iterator();
      while (it.hasNext()) {
        DeliveryDay deliveryDay = (DeliveryDay)it.next();
        stmt.setLong(1, customerID);
        stmt.setLong(2, deliveryDay.getID());
        stmt.setInt(3, typeOfMerchandise);
        stmt.setString(4, String.valueOf(deliveryDay.getDeliveryType()));
        stmt.setLong(5, getSysUserID());
        stmt.setTimestamp(6, sysDate);
        try {
          stmt.execute();
        } catch (SQLException sqle) {
          //an already existing delivery day is ignored
          if (!(sqle.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX || sqle.getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)) {
            throw sqle;
          }
        }
      }
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(stmt);
    }
  }

  //returns the active delivery scheme of the customer for the day, ordered first by frequency
  @Override
  public DeliveryScheme getMaxFreqCustomerDeliverySchemeForDay(long customerID, int dayID) throws ServerArchipelException {
    // Only the first row is used: among the customer's active schemes on that day, the one with
    // the lowest FREQUENCY value, with its description in the session language. The language id
    // fills the first placeholder, inside the description subselect, and null is returned when
    // there is no scheme.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    try {
      sqlStatement =
      "select ds.deliveryscheme_id, ds.code, " + PDPOChild.getCFsDescriptionSubSelect("ds.deliveryscheme_id", "DELIVERYSCHEME") + " from customerdeliveryscheme cds, deliveryscheme ds where cds.deliveryscheme_id = ds.deliveryscheme_id and       cds.customer_id = ? and cds.day_id = ? and cds.active = 'Y' order by ds.frequency asc ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, getSession().getCurrentLanguage().getID());
      stmt.setLong(2, customerID);
      stmt.setInt(3, dayID);
      rs = stmt.executeQuery();
      if (!rs.next()) {
        return null;
      }
      DeliveryScheme ds = new DeliveryScheme(rs.getLong(1));
      ds.setCode(rs.getString(2));
      ds.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(3));
      return ds;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return null;
  }

  @Override
  public ArrayList loadAllInfo(long customerID) throws ServerArchipelException {
    return loadAllInfo(customerID, false);
  }

  @Override
  public ArrayList loadAllInfo(long customerID, boolean loadRouteStops) throws ServerArchipelException {
    return loadAllInfo(customerID, loadRouteStops, null);
  }

  /**
   * Loads the customer delivery schemes per week with their days. Without a delivery date only active
   * schemes are loaded.
   *
   * @param customerID customerID
   * @param loadRouteStops if true, the route stops of each day are loaded too
   * @param deliveryDate deliveryDate, today if null
   * @throws obvatia.exceptions.ServerArchipelException ServerArchipelException
   * @return list of CustomerDeliverySchemePerWeek
   */
  @Override
  public ArrayList loadAllInfo(long customerID, boolean loadRouteStops, Date deliveryDate) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // currentDate feeds the future-stop subselect and is always today, independent of
    // deliveryDate.
    Date currentDate = new Date(System.currentTimeMillis());
    try {
      // The active filter depends on deliveryDate as passed: without a date only active scheme
      // rows are read, with one all rows are. The eighth column is the lowest id of a linked route
      // stop on that day and scheme whose DATEACTIVE is after today, or NULL when there is none.
      String sqlStatement =
      "SELECT CDS.DELIVERYSCHEME_ID, DS.CODE, " + getCFsDescriptionSubSelect("CDS.DELIVERYSCHEME_ID", "DELIVERYSCHEME") + ", CDS.DAY_ID, DS.OFFSETWEEK, DS.FREQUENCY, CDS.ACTIVE, " + "( SELECT min(DSP.ROUTESTOP_ID) FROM ROUTESTOP RS, DELIVERYSCHEMESPERSTOP DSP, ROUTE R WHERE DSP.ROUTESTOP_ID = RS.ROUTESTOP_ID AND R.ROUTE_ID = RS.ROUTE_ID AND R.DRIVINGDAY_ID = CDS.DAY_ID AND CDS.CUSTOMER_ID = RS.CUSTOMER_ID AND CDS.DELIVERYSCHEME_ID = DSP.DELIVERYSCHEME_ID AND TRUNC(RS.DATEACTIVE) > ? ) " + "from CUSTOMERDELIVERYSCHEME CDS, DELIVERYSCHEME DS where CDS.CUSTOMER_ID = ? and CDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID " + (deliveryDate == null ? "and cds.active = 'Y'" : "") + "order by CDS.DELIVERYSCHEME_ID ";
      // The default to today is applied after the SQL text is built, so it only affects the route
      // stops loaded per day.
      if (deliveryDate == null) {
        deliveryDate = new Date(System.currentTimeMillis());
      }
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, getSession().getCurrentLanguage().getID());
      stmt.setDate(2, currentDate);
      stmt.setLong(3, customerID);
      rs = stmt.executeQuery();
      ArrayList result = new ArrayList();
      long lastDelSchemeID = -1;
      CustomerDeliverySchemePerWeek cdsw = null;
      while (rs.next()) {
        long ID = rs.getLong(1);
        //rows are ordered by delivery scheme, a new scheme starts a new entry
        if (ID != lastDelSchemeID) {
          cdsw = new CustomerDeliverySchemePerWeek(ID);
          cdsw.setCode(rs.getString(2));
          cdsw.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(3)));
          cdsw.setOffsetWeek(rs.getInt(5));
          cdsw.setFrequency(rs.getInt(6));
          // Code, description, offset, frequency and active flag come from the first row of each
          // scheme; on later rows the active flag only reaches their Day.
          cdsw.setActive("Y".equals(rs.getString(7)));
          cdsw.setAllDays(new ArrayList());
        }
        Day day = new Day(rs.getLong(4));
        // The day number is the day id narrowed to a byte.
        day.setDayNumber((byte)day.getID());
        day.setActiveCustomerDeliveryDay("Y".equals(rs.getString(7)));
        if (loadRouteStops) {
          day.setRouteStops(getRouteStopsForDeliverySchemeAndDayAndDeliveryDate(customerID, ID, day.getID(), deliveryDate));
        }
        //a route stop becoming active after today exists
        day.setActiveInFuture(rs.getInt(8) > 0);
        cdsw.getAllDays().add(day);
        // The scheme object is added on its first row; later days of the same scheme are appended
        // to the same instance already in the list.
        if (ID != lastDelSchemeID) {
          result.add(cdsw);
          lastDelSchemeID = ID;
        }
      }
      return result;
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return null;
  }

  //checks if the customer has a route stop for the delivery scheme and day which becomes active after today
  public boolean existsFutureRouteStop(long customerID, long deliverySchemeID, long dayID) throws ServerArchipelException {
    // Same test as the eighth column of loadAllInfo, for one scheme and day: any linked route stop
    // on a route with that driving day whose truncated DATEACTIVE is after today.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Date currentDate = new Date(System.currentTimeMillis());
    try {
      String sqlStatement = "SELECT 1\n" + "FROM ROUTESTOP RS, DELIVERYSCHEMESPERSTOP DS, ROUTE R, CUSTOMERDELIVERYSCHEME CDS\n" + "WHERE CDS.CUSTOMER_ID = ? \n" + "AND CDS.DAY_ID = ? \n" + "AND CDS.DELIVERYSCHEME_ID = ? \n" + "AND DS.ROUTESTOP_ID = RS.ROUTESTOP_ID\n" + "AND R.ROUTE_ID = RS.ROUTE_ID\n" + "AND R.DRIVINGDAY_ID = CDS.DAY_ID\n" + "AND CDS.CUSTOMER_ID = RS.CUSTOMER_ID\n" + "AND CDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID\n";
      sqlStatement += "AND TRUNC(RS.DATEACTIVE)> ?\n";
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, dayID);
      stmt.setLong(idx++, deliverySchemeID);
      stmt.setDate(idx++, currentDate);
      rs = stmt.executeQuery();
      return rs.next();
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;
  }

  @Override
  public ArrayList getAllDistinctCustomerDeliverySchemes(long customerID) throws ServerArchipelException {
    // DISTINCT collapses the per-day rows to one per scheme, ordered by frequency; null, not an
    // empty list, is returned when the customer has no scheme.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList result = null;
    try {
      String sqlStatement =
      "select distinct ds.deliveryscheme_id, ds.code, ds.frequency \n" + "from customerdeliveryscheme cds, deliveryscheme ds \n" + "where cds.deliveryscheme_id = ds.deliveryscheme_id \n" + "      and cds.customer_id = ? \n" + "order by ds.frequency ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      rs = stmt.executeQuery();
      DeliveryScheme ds = null;
      int idx = 1;
      while (rs.next()) {
        idx = 1;
        ds = new DeliveryScheme(rs.getLong(idx++));
        ds.setCode(rs.getString(idx++));
        ds.setFrequency(rs.getInt(idx++));
        if (result == null) {
          result = new ArrayList();
        }
        result.add(ds);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }

  @Override
  public String getDeliverySchemeCodeWithHighFreq(long customerID) throws ServerArchipelException {
    // Returns the code of the first row by ascending FREQUENCY among all the customer's schemes,
    // active or not, or null when there is none.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    try {

      sqlStatement =
      "select d.code \n" + " from customerdeliveryscheme cd, deliveryscheme d \n" + " where cd.customer_id = ? \n" + "       and cd.deliveryscheme_id = d.deliveryscheme_id \n" + " order by d.frequency asc ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      rs = stmt.executeQuery();
      if (!rs.next()) {
        return null;
      }
      return rs.getString(1);

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return null;
  }


  /**
   * Sets a customer delivery scheme day to inactive.
   *
   * @param customerID customerID
   * @param deliverySchemeID deliverySchemeID
   * @param dayID dayID
   */
  @Override
  public void updateCustomerDeliverySchemsForProcessInactivateCustDS(long customerID, long deliverySchemeID, long dayID) throws ServerArchipelException {
    // The update count is not checked, so a missing row passes silently.
    // getCustomerDeliveryDaysForLogForProcessInactivateCustDS calls this for each scheme day found
    // without stops or standard delivery lines.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {

      //set the "active" field of an entry in CustomerDeliverySchemePerWeek to "N"

      String sqlStatement =
      "update customerdeliveryscheme cds \n" + "set cds.active = ? \n" + "where cds.customer_id = ? \n" + "and cds.deliveryscheme_id = ?\n" + "and cds.day_id = ? ";
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setString(idx++, "N");
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, deliverySchemeID);
      stmt.setLong(idx++, dayID);
      stmt.executeUpdate();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        stmt.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
  }


  /**
   * Returns true if exists entry in CustomerDeliveryDay with given customer and day ids
   *
   * @param customerID long
   * @param dayID long
   * @throws obvatia.exceptions.ServerArchipelException ServerArchipelException
   * @return boolean
   */
  @Override
  public boolean existsDeliveryDay(long customerID, long dayID) throws ServerArchipelException {
    // Defaults to searching every day except dayID.
    return existsDeliveryDay(customerID, dayID, true);
  }

  /**
   * Returns true if exists entry in CustomerDeliveryDay with given customer and day ids
   *
   * @param customerID long
   * @param dayID long
   * @param other if false, searches for equality with dayID
   * @throws obvatia.exceptions.ServerArchipelException ServerArchipelException
   * @return boolean
   */
  @Override
  public boolean existsDeliveryDay(long customerID, long dayID, boolean other) throws ServerArchipelException {
    // Matches the customer's CUSTOMERDELIVERYDAY rows of delivery type "B" or "D", only while the
    // customer's ACTIVE is "Y". Example: a customer with a "D" row on day 2 only gives false for
    // dayID 2 with other=true and true with other=false.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList result = null;
    try {
      String sqlStatement = "SELECT 1\n" + "  FROM customerdeliveryday cdd2,\n" + "       customer            c\n" + " WHERE (cdd2.deliverytype = ? OR cdd2.deliverytype = ?)\n" + "   AND cdd2.customer_id = c.customer_id\n" + "   AND c.active = ? \n" + "   AND cdd2.day_id " + (other ? "<>" : "=") + " ? \n" + "   AND cdd2.customer_id = ? \n";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setString(idx++, "B");
      stmt.setString(idx++, "D");
      stmt.setString(idx++, "Y");
      stmt.setLong(idx++, dayID);
      stmt.setLong(idx++, customerID);

      rs = stmt.executeQuery();
      if (!rs.next()) {
        return false;
      }
      return true;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;
  }


  /**
   * <p> Checks if the active customer has a delivery day of delivery type BULK on another day </p>
   *
   * @param customerID
   * @param dayID
   * @throws obvatia.exceptions.ServerArchipelException
   */
  @Override
  public boolean existsOtherBillingDay(long customerID, long dayID) throws ServerArchipelException {
    // Same shape as existsDeliveryDay with other=true, limited to delivery type "B"; the selected
    // constant matters only as a row being present.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList result = null;
    try {
      String sqlStatement = "SELECT 2\n" + "  FROM customerdeliveryday cdd2,\n" + "       customer            c\n" + " WHERE cdd2.deliverytype = ? \n" + "   AND cdd2.customer_id = c.customer_id\n" + "   AND c.active = ? \n" + "   AND cdd2.day_id <> ? \n" + "   AND cdd2.customer_id = ? ";

      stmt = con.prepareStatement(sqlStatement);
      int indx = 1;
      stmt.setString(indx++, "B");
      stmt.setString(indx++, "Y");
      stmt.setLong(indx++, dayID);
      stmt.setLong(indx++, customerID);

      rs = stmt.executeQuery();
      if (!rs.next()) {
        return false;
      }
      return true;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;
  }


  /**
   * Inactivates the active customer delivery scheme days of a plant which have neither route stops nor
   * standard delivery lines anymore, and removes the delivery days no longer used by any active scheme.
   *
   * @param plantID plantID
   * @param deliveryDayUS deliveryDayUS
   * @throws obvatia.exceptions.ServerArchipelException ServerArchipelException
   * @return list with updated delivery schemes because of the process
   */
  @Override
  public ArrayList getCustomerDeliveryDaysForLogForProcessInactivateCustDS(long plantID, boolean deliveryDayUS) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList result = null;
    java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
    try {

      // Each scalar subselect yields 1 or NULL. The first tests for a linked route stop of that
      // scheme and day with DATEINACTIVE after today; the second for a standard delivery line of
      // the scheme with an amount on that day and DATEINACTIVE after today. Rows cover active
      // scheme days of customers whose default business unit belongs to the plant.
      String sqlStatement =
      "select c.customer_id,\n" + "       c.customernumber,\n" + "       c.name,\n" + "       ds.deliveryscheme_id,\n" + "       ds.code,\n" + "       cds.day_id,\n" +
      "      (select min(1)\n" + "           from deliveryschemesperstop dss, route r, routestop rs\n" + "          where dss.customer_id = cds.customer_id\n" + "            and dss.routestop_id = rs.routestop_id\n" + "            and dss.day_id = r.drivingday_id\n" + "            and r.route_id = rs.route_id\n" + "            and cds.day_id = dss.day_id\n" + "            and rs.customer_id = cds.customer_id\n" + "            and dss.deliveryscheme_id = cds.deliveryscheme_id\n" + "            and rs.dateinactive > ?) stops,\n" + "    (select min(1)\n" + "           from standarddeliveryline       sdl,\n" + "                productlistperdistribpoint plpd,\n" + "                distributionpoint          dp,\n" + "                department                 d,\n" + "                standarddeliveryamount     sda\n" + "          where sdl.productlistperdistribpoint_id =\n" + "                plpd.productlistperdistribpoint_id\n" + "            and plpd.distributionpoint_id = dp.distributionpoint_id\n" + "            and dp.department_id = d.department_id\n" + "            and d.customer_id = cds.customer_id\n" + "            and sda.standarddeliveryline_id = sdl.standarddeliveryline_id\n" + "            and sda.day_id = cds.day_id\n" + "            and sdl.deliveryscheme_id = cds.deliveryscheme_id\n" + "            and sdl.dateinactive > ?) sdl             \n" + "  from customerdeliveryscheme cds,\n" + "       deliveryscheme         ds,\n" + "       businessunit           bu,\n" + "       customer               c\n" + " where cds.active = ?\n" + "   and cds.customer_id = c.customer_id\n" + "   and bu.businessunit_id = c.defaultbusinessunit_id\n" + "   and bu.plant_id = ?\n" + "   and cds.deliveryscheme_id = ds.deliveryscheme_id\n" + " order by c.customernumber, cds.day_id";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setDate(idx++, today);
      stmt.setDate(idx++, today);
      stmt.setString(idx++, "Y");
      stmt.setLong(idx++, plantID);

      //key customerID_dayID, value true if the day has an active delivery scheme left
      HashMap<String, Boolean> inactiveDS = new HashMap<String, Boolean>();

      rs = stmt.executeQuery();
      Customer cust = null;
      int activeCount = 0;
      String mapKey = null;
      while (rs.next()) {
        idx = 1;
        //the customer fields carry the delivery scheme id, the scheme code and the day id for the log
        cust = new Customer(rs.getLong(idx++));
        cust.setNumber(rs.getLong(idx++));
        cust.setName(rs.getString(idx++));
        cust.setContractWeeksLeft(rs.getLong(idx++));
        cust.setExtraname1(rs.getString(idx++));
        cust.setCustInterfaceID(rs.getLong(idx++)); //day_id
        activeCount = 0;
        // getInt turns NULL into 0, so activeCount is 0 only when neither a route stop nor a
        // standard delivery line was found, and 1 or 2 otherwise.
        activeCount += rs.getInt(idx++);
        activeCount += rs.getInt(idx++);

        // Example: customer 7 and day 3 give the key "7_3".
        mapKey = cust.getID() + "_" + cust.getCustInterfaceID();

        if (activeCount == 0) {

          // A false entry never overwrites a true one, so a day stays marked as used if any of its
          // scheme rows still has stops or lines. Example: for 7_3, scheme A unused then scheme B
          // with a stop leaves true, and so does the reverse order.
          if (inactiveDS.get(mapKey) == null) {
            inactiveDS.put(mapKey, false);
          }

          //there are no route stops and no standard delivery lines for the DS and day pair
          updateCustomerDeliverySchemsForProcessInactivateCustDS(cust.getID(), cust.getContractWeeksLeft(), cust.getCustInterfaceID());
          // The scheme day was just set inactive while the result set is still open. The Customer
          // is added to the returned log, which is created lazily, so it stays null when nothing
          // is inactivated.
          if (result == null) {
            result = new ArrayList();
          }
          result.add(cust);
        } else {
          inactiveDS.put(mapKey, true);
        }
      }
      int dayID = 0;
      boolean isActive, shouldDelete;
      long custID;
      String[] values = null;
      // Only keys that stayed false reach the deletes; their day is removed from the department,
      // product and customer day tables.
      for (String key : inactiveDS.keySet()) {
        isActive = inactiveDS.get(key);
        if (!isActive) {
          values = key.split("_");
          custID = Long.parseLong(values[0]);
          dayID = Integer.parseInt(values[1]);
          shouldDelete = true;
          // With deliveryDayUS set, the day is deleted only when the active customer has a "B" or
          // "D" day elsewhere and also a "B" day elsewhere; if either check fails, the day rows
          // are kept.
          if (deliveryDayUS) {
            if (!existsDeliveryDay(custID, dayID) || !existsOtherBillingDay(custID, dayID)) {
              shouldDelete = false;
            }
          }
          if (shouldDelete) {
            // Department and product days are removed before the customer day row.
            deleteDeliveryDayAndProductDeliveryDay(custID, dayID);
            deleteCustomerDeliveryDay(custID, dayID);

          }
        }
      }
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);

    } finally {
      DbUtils.close(rs, stmt);
    }
    // null when no scheme day was inactivated.
    return result;
  }

  /**
   * <p>Delete the product delivery days and the department delivery days of a customer for the given day.</p>
   *
   * @param customerID customerID
   * @param dayID dayID
   * @throws obvatia.exceptions.ServerArchipelException ServerArchipelException
   */
  @Override
  public void deleteDeliveryDayAndProductDeliveryDay(long customerID, long dayID) throws ServerArchipelException {
    // Deletes by customer and day regardless of scheme or merchandise type: product days of the
    // customer's product lists first, then department days.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try {
      String sqlRemoveProdDeliveryDay =
      "delete\n" + "from productdeliveryday pdd\n" + "where pdd.productlistpercustomer_id in (select plpc.productlistpercustomer_id from productlistpercustomer plpc where plpc.customer_id = ?)\n" + "and pdd.day_id = ?";

      String sql =
      "delete\n" + "FROM deliveryday dd\n" + "where dd.department_id in (select d.department_id from department d where d.customer_id = ?)\n" + "and dd.day_id = ?";


      stmt = con.prepareStatement(sqlRemoveProdDeliveryDay);
      int idx = 1;

      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, dayID);

      stmt.execute();
      stmt.close();

      stmt = con.prepareStatement(sql);
      idx = 1;
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, dayID);
      stmt.execute();
      stmt.close();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * <p> Remove the delivery day</p>
   *
   * @param customerID customerID
   * @param dayID dayID
   * @throws obvatia.exceptions.ServerArchipelException
   */
  @Override
  public void deleteCustomerDeliveryDay(long customerID, long dayID) throws ServerArchipelException {
    // Removes the customer's rows for the day for every merchandise type.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try {
      String sqlStatement =
      "delete \n" + "from customerdeliveryday cdd\n" + "where cdd.customer_id = ?\n" + "and cdd.day_id = ?\n";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, dayID);

      stmt.execute();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * Loads all customer delivery days
   *
   * @param customerID customerID
   * @throws obvatia.exceptions.ServerArchipelException ServerArchipelException
   * @return the active delivery days
   */
  @Override
  public ArrayList<Day> loadAllDeliveryDays(long customerID) throws ServerArchipelException {
    // Only active scheme rows count, and a day used by several schemes appears once; the day
    // number is the day id narrowed to a byte.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sqlStatement = "select distinct CDS.DAY_ID from CUSTOMERDELIVERYSCHEME CDS where CDS.CUSTOMER_ID = ? and CDS.ACTIVE = 'Y' ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      rs = stmt.executeQuery();
      ArrayList<Day> result = new ArrayList<Day>();
      while (rs.next()) {
        Day day = new Day(rs.getLong(1));
        day.setDayNumber((byte)day.getID());
        result.add(day);
      }
      return result;
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return null;
  }

  /**
   * Loads all delivery days of a given deliveryscheme with their routestops
   *
   * @param customerID customerID
   * @param deliverySchemeID deliverySchemeID
   * @throws obvatia.exceptions.ServerArchipelException ServerArchipelException
   * @return the delivery days
   */
  @Override
  public ArrayList<Day> loadAllDeliveryDays(long customerID, long deliverySchemeID) throws ServerArchipelException {
    // Lists every day of the scheme, active or not, each with its route stops loaded by
    // getRouteStopsForDeliverySchemeAndDay without a date filter.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sqlStatement = "select CDS.DAY_ID , CDS.ACTIVE from CUSTOMERDELIVERYSCHEME CDS where CDS.CUSTOMER_ID = ? and CDS.DELIVERYSCHEME_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, deliverySchemeID);
      rs = stmt.executeQuery();
      ArrayList<Day> result = new ArrayList<Day>();
      while (rs.next()) {
        Day day = new Day(rs.getLong(1));

        day.setDayNumber((byte)day.getID());
        day.setActiveCustomerDeliveryDay("Y".equals(rs.getString(2)));

        day.setRouteStops(getRouteStopsForDeliverySchemeAndDay(customerID, deliverySchemeID, day.getID()));
        result.add(day);
      }
      return result;
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return null;
  }

  /**
   * Returns false if the customer delivery scheme has no day with the given kind of delivery,
   * otherwise whether another delivery scheme of the customer has one.
   *
   * @param customerID customerID
   * @param deliverySchemeID deliverySchemeID
   * @param deliveryType deliveryType
   * @throws obvatia.exceptions.ServerArchipelException ServerArchipelException
   * @return boolean
   */
  @Override
  public boolean existsOtherSchemeWithDelivery(long customerID, long deliverySchemeID, int deliveryType) throws ServerArchipelException {
    // deliveryType selects the day condition: 1 checks TYPEOFMERCHADISE 2, 5 checks
    // TYPEOFMERCHADISE 5, and 2 checks DELIVERYTYPE 'B'. When the given scheme has no such day,
    // the first query finds nothing and true is returned; otherwise the result is whether another
    // scheme of the customer has such a day.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = "select * from CUSTOMERDELIVERYSCHEME CDS where CDS.CUSTOMER_ID = ? and CDS.DELIVERYSCHEME_ID = ? and exists (select * from CUSTOMERDELIVERYDAY CDD where CDD.CUSTOMER_ID = CDS.CUSTOMER_ID and CDD.DAY_ID = CDS.DAY_ID ";
      if (deliveryType == 1) {
        sqlStatement += "and CDD.TYPEOFMERCHADISE = 2)";
      } else if (deliveryType == 5) {
        sqlStatement += "and CDD.TYPEOFMERCHADISE = 5)";
      } else if (deliveryType == 2) {
        sqlStatement += "and CDD.DELIVERYTYPE = 'B')";
      }
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, deliverySchemeID);
      rs = stmt.executeQuery();
      if (!rs.next()) {
        return true;
      }
      rs.close();
      stmt.close();

      sqlStatement = "select * from CUSTOMERDELIVERYSCHEME CDS where CDS.CUSTOMER_ID = ? and CDS.DELIVERYSCHEME_ID <> ? and exists (select * from CUSTOMERDELIVERYDAY CDD where CDD.CUSTOMER_ID = CDS.CUSTOMER_ID and CDD.DAY_ID = CDS.DAY_ID ";
      if (deliveryType == 1) {
        sqlStatement += "and CDD.TYPEOFMERCHADISE = 2)";
      } else if (deliveryType == 5) {
        sqlStatement += "and CDD.TYPEOFMERCHADISE = 5)";
      } else if (deliveryType == 2) {
        sqlStatement += "and CDD.DELIVERYTYPE = 'B')";
      }
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, deliverySchemeID);
      rs = stmt.executeQuery();
      return rs.next();
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;
  }

  /**
   * Returns true if the day has no or more than one customer delivery scheme with the given kind of delivery,
   * otherwise whether another day of the customer has one.
   *
   * @param customerID customerID
   * @param dayID dayID
   * @param deliveryType deliveryType
   * @throws obvatia.exceptions.ServerArchipelException ServerArchipelException
   * @return boolean
   */
  @Override
  public boolean existsOtherDayWithDelivery(long customerID, long dayID, int deliveryType) throws ServerArchipelException {
    // Counts the customer's scheme rows on dayID whose day has the delivery chosen by
    // deliveryType, with the same mapping as existsOtherSchemeWithDelivery. Example: a count of 0
    // or 2 returns true; a count of 1 asks whether another day has such a scheme row.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = "select count(*) from CUSTOMERDELIVERYSCHEME CDS where CDS.CUSTOMER_ID = ? and CDS.DAY_ID = ? and exists (select * from CUSTOMERDELIVERYDAY CDD where CDD.CUSTOMER_ID = CDS.CUSTOMER_ID and CDD.DAY_ID = CDS.DAY_ID ";
      if (deliveryType == 1) {
        sqlStatement += "and CDD.TYPEOFMERCHADISE = 2)";
      } else if (deliveryType == 5) {
        sqlStatement += "and CDD.TYPEOFMERCHADISE = 5)";
      } else if (deliveryType == 2) {
        sqlStatement += "and CDD.DELIVERYTYPE = 'B')";
      }
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, dayID);
      rs = stmt.executeQuery();
      if (!rs.next()) {
        return true;
      }
      int nr = rs.getInt(1);
      // No scheme on this day with such a delivery, or more than one, gives true.
      if (nr != 1) {
        return true;
      }
      rs.close();
      stmt.close();

      sqlStatement = "select * from CUSTOMERDELIVERYSCHEME CDS where CDS.CUSTOMER_ID = ? and CDS.DAY_ID <> ? and exists (select * from CUSTOMERDELIVERYDAY CDD where CDD.CUSTOMER_ID = CDS.CUSTOMER_ID and CDD.DAY_ID = CDS.DAY_ID ";
      if (deliveryType == 1) {
        sqlStatement += "and CDD.TYPEOFMERCHADISE = 2)";
      } else if (deliveryType == 5) {
        sqlStatement += "and CDD.TYPEOFMERCHADISE = 5)";
      } else if (deliveryType == 2) {
        sqlStatement += "and CDD.DELIVERYTYPE = 'B')";
      }
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, dayID);
      rs = stmt.executeQuery();
      return rs.next();
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;
  }

  //delete the customer delivery schemes of the day in the given list which have no delivery scheme per stop
  @Override
  public void deleteCustomerDeliverySchemesWithoutRouteStop(long customerID, long dayID, String delSchemes) throws ServerArchipelException {
    // delSchemes is a comma-separated list of scheme ids. Blank entries are dropped, and a
    // non-numeric entry throws NumberFormatException, which goes to the handler.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try {
      List<Long> schemeIDs = new ArrayList<Long>();
      if (delSchemes != null) {
        for (String schemeID : delSchemes.split(",")) {
          String trimmed = schemeID.trim();
          if (trimmed.length() > 0) {
            schemeIDs.add(Long.valueOf(trimmed));
          }
        }
      }
      // Example: "4, 9,,12" gives ids 4, 9 and 12 and the text "?, ?, ?", bound from index 3 after
      // customer and day.
      StringBuilder schemeParams = new StringBuilder();
      for (int i = 0; i < schemeIDs.size(); i++) {
        schemeParams.append(i > 0 ? ", ?" : "?");
      }
      // With no ids the list becomes IN ( null ), which matches no row, so nothing is deleted.
      if (schemeIDs.isEmpty()) {
        schemeParams.append("null");
      }
      // Only scheme rows with no DELIVERYSCHEMESPERSTOP link for the same customer, day and scheme
      // are deleted.
      String sqlStatement =
      "delete from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and DAY_ID = ? and DELIVERYSCHEME_ID in ( " + schemeParams + " ) and not exists (select * from DELIVERYSCHEMESPERSTOP where DELIVERYSCHEMESPERSTOP.CUSTOMER_ID = CUSTOMERDELIVERYSCHEME.CUSTOMER_ID and DELIVERYSCHEMESPERSTOP.DAY_ID = CUSTOMERDELIVERYSCHEME.DAY_ID and DELIVERYSCHEMESPERSTOP.DAY_ID = CUSTOMERDELIVERYSCHEME.DAY_ID and DELIVERYSCHEMESPERSTOP.DELIVERYSCHEME_ID = CUSTOMERDELIVERYSCHEME.DELIVERYSCHEME_ID) ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, dayID);
      int idx = 3;
      for (Long schemeID : schemeIDs) {
        stmt.setLong(idx++, schemeID);
      }
      stmt.executeUpdate();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  //returns a dayID, which represent the next delivery day for the customer. The service has sense only for
  //CUSTOMERS who have only 1 customerdeliveryscheme. Otherwise, more than 1 delivery day will satisfy the conditions and
  //and can be return by the query.
  //Taking in consideration a DeliveryScheme, an input TypeOfMerchandise and a day ID for a customer, the function returns
  //the day ID of the next delivery

  @Override
  public int getNextDeliveryDay(long customerID, long deliverySchemeID, int typeOfMerchandise, int fromDay) throws ServerArchipelException {
    return getNextDeliveryDay(customerID, deliverySchemeID, typeOfMerchandise, fromDay, -1);
  }

  /**
   * A typeOfMerchandise of -1 or below drops the merchandise filter, and a positive departmentID
   * skips days that department already has in DELIVERYDAY. The customer id is bound twice, once
   * for each table.
   */
  @Override
  public int getNextDeliveryDay(long customerID, long deliverySchemeID, int typeOfMerchandise, int fromDay, long departmentID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement =
      "select b.day_id from customerdeliveryscheme a , customerdeliveryday b where a.customer_id = ? " + "and a.deliveryscheme_id = ? and b.customer_id = ? and a.day_id = b.day_id and b.day_id > ? " + (typeOfMerchandise > -1 ? "and b.typeofmerchadise = ? " : " ");
      if (departmentID > 0) {
        sqlStatement += " and not exists (select dd.day_id from deliveryday dd where  dd.department_id = ? and dd.day_id = b.day_id) ";
      }
      sqlStatement += " order by b.day_id ";
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, deliverySchemeID);
      stmt.setLong(idx++, customerID);
      stmt.setInt(idx++, fromDay);

      if (typeOfMerchandise > -1) {
        stmt.setInt(idx++, typeOfMerchandise);
      }

      if (departmentID > 0) {
        stmt.setLong(idx++, departmentID);
      }

      rs = stmt.executeQuery();

      // 0 means no later delivery day. With several matches, the lowest later day is used.
      if (!rs.next()) {
        return 0;
      }
      // Example: fromDay 3 with matching days 2, 5 and 6 returns 5.
      return rs.getInt(1);

    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);

    } finally {
      DbUtils.close(rs, stmt);
    }
    return 0;
  }

  //check if the customer delivery for the delvieryschemeID and dayID is a delivery day for customer and the type of merchandise is typeOfMerchandise
  @Override
  public boolean isCustomerDeliveredOnDay(long customerID, long deliverySchemeID, int typeOfMerchandise, int deliveryDay) throws ServerArchipelException {
    // True when the scheme has a row for deliveryDay and the customer has that day in
    // CUSTOMERDELIVERYDAY, of typeOfMerchandise unless it is -1 or below. Placeholders run
    // customer, scheme, optional type, then day.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement =
      "select b.day_id from customerdeliveryscheme a , customerdeliveryday b where a.customer_id = ? " + "and a.deliveryscheme_id = ? and b.customer_id = a.customer_id and a.day_id = b.day_id " + (typeOfMerchandise > -1 ? "and b.typeofmerchadise = ? " : " ") + " and b.day_id = ?";
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, deliverySchemeID);

      if (typeOfMerchandise > -1) {
        stmt.setInt(idx++, typeOfMerchandise);
      }
      stmt.setInt(idx++, deliveryDay);

      rs = stmt.executeQuery();

      return rs.next();
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);

    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;
  }

  /** Check if a customer delivery scheme is already defined for a customer defined by the given Customer Identifier */
  @Override
  public boolean isCustomerDeliverySchemeDefined(long customerID, long deliverySchemeID) throws ServerArchipelException {
    // Any day row of the scheme counts, active or not.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = "SELECT CDS.CUSTOMER_ID FROM CUSTOMERDELIVERYSCHEME CDS WHERE CDS.CUSTOMER_ID = ? AND CDS.DELIVERYSCHEME_ID = ?";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, deliverySchemeID);

      rs = stmt.executeQuery();

      return rs.next();

    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;

  }

  /**
   * Loads all routestops of a given deliveryscheme
   *
   * @param customerID customerID
   * @param deliverySchemeID deliverySchemeID
   * @throws obvatia.exceptions.ServerArchipelException ServerArchipelException
   * @return the route stops
   */
  @Override
  public ArrayList getRouteStopsForDeliverySchemeAndDay(long customerID, long deliverySchemeID, long dayID) throws ServerArchipelException {
    // Without a date, stops are returned whatever their DATEINACTIVE.
    return getRouteStopsForDeliverySchemeAndDayAndDeliveryDate(customerID, deliverySchemeID, dayID, null);
  }

  /**
   * Loads all routestops of a given deliveryscheme and deliverydate
   *
   * @param customerID customerID
   * @param deliverySchemeID deliverySchemeID
   * @param deliveryDate deliveryDate
   * @throws obvatia.exceptions.ServerArchipelException ServerArchipelException
   * @return the route stops
   */
  private ArrayList getRouteStopsForDeliverySchemeAndDayAndDeliveryDate(long customerID, long deliverySchemeID, long dayID, java.sql.Date deliveryDate) throws ServerArchipelException {
    // Returns light RouteStop objects with only id, stop number, active and inactive dates and
    // delivery point. With a deliveryDate the test is strictly greater, so a stop whose
    // DATEINACTIVE equals the delivery date is left out.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sqlStatement =
      "SELECT RS.ROUTESTOP_ID, RS.STOPNUMBER, RS.Dateactive, RS.Dateinactive, RS.DELIVERYPOINT_ID\n" + "  FROM ROUTESTOP              RS,\n" + "       DELIVERYSCHEMESPERSTOP DS,\n" + "       ROUTE                  R,\n" + "       CUSTOMERDELIVERYSCHEME CDS\n" + " WHERE CDS.CUSTOMER_ID = ?\n" + "   AND CDS.DAY_ID = ?\n" + "   AND CDS.DELIVERYSCHEME_ID = ?\n" + "   AND DS.ROUTESTOP_ID = RS.ROUTESTOP_ID\n" + "   AND R.ROUTE_ID = RS.ROUTE_ID\n" + "   AND R.DRIVINGDAY_ID = CDS.DAY_ID\n" + "   AND CDS.CUSTOMER_ID = RS.CUSTOMER_ID\n" + "   AND CDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID\n" + (deliveryDate != null ? "   AND RS.DATEINACTIVE > ?" : ""); //Only Route Stops still active after the delivery date

      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, dayID);
      stmt.setLong(idx++, deliverySchemeID);

      if (deliveryDate != null) {
        stmt.setDate(idx++, deliveryDate);
      }

      rs = stmt.executeQuery();
      ArrayList result = new ArrayList(rs.getFetchSize());

      while (rs.next()) {
        RouteStop routeStop = new RouteStop(rs.getLong(1));
        routeStop.setStopNumber(rs.getInt(2));
        routeStop.setActiveDate(rs.getDate(3));
        routeStop.setInactiveDate(rs.getDate(4));
        long deliveryPoint = rs.getLong(5);
        if (rs.wasNull()) {
          routeStop.setDeliveryPoint(null);
        } else {
          routeStop.setDeliveryPoint(new DeliveryPoint(deliveryPoint));
        }
        result.add(routeStop);
      }

      return result;
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return null;
  }

  /**
  * Loads all delivery schemes for which a given route stop is registered
  *
  * @param customerID customerID
  * @param routeStopID routeStopID
  * @throws obvatia.exceptions.ServerArchipelException ServerArchipelException
  * @return the delivery schemes
  */
  @Override
  public ArrayList getDeliverySchemeForCustomerAndRoute(long customerID, long routeStopID) throws ServerArchipelException {
    // Returns each scheme linked to the route stop through a DELIVERYSCHEMESPERSTOP row whose day
    // also has a CUSTOMERDELIVERYSCHEME row; a scheme linked on several days appears once per day.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;


    try {

      String sqlStatement =


      " SELECT D.DELIVERYSCHEME_ID, D.FREQUENCY, D.OFFSETWEEK " + " FROM  DELIVERYSCHEMESPERSTOP DS, " + "       CUSTOMERDELIVERYSCHEME CDS, " + "       DELIVERYSCHEME D " + " WHERE CDS.CUSTOMER_ID = DS.CUSTOMER_ID " + " AND CDS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID " + " AND CDS.DAY_ID = DS.DAY_ID " + " AND CDS.DELIVERYSCHEME_ID = D.DELIVERYSCHEME_ID " + " AND CDS.CUSTOMER_ID = ? " + " AND DS.ROUTESTOP_ID = ? ";

      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, routeStopID);

      rs = stmt.executeQuery();
      ArrayList result = new ArrayList(rs.getFetchSize());

      while (rs.next()) {
        DeliveryScheme ds = new DeliveryScheme(rs.getLong(1));
        ds.setFrequency(rs.getInt(2));
        ds.setOffsetWeek(rs.getInt(3));
        result.add(ds);
      }

      return result;
    } catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return null;
  }

  /**
   * Returns true if exists entry in CustomerDeliveryDay with given customer and the day of the delivery date,
   * or a customer stop of the customer on a route control of the delivery date
   *
   * @param customerID long
   * @param deliveryDate delivery date
   * @param other if false, searches for equality with the day of the delivery date
   * @throws obvatia.exceptions.ServerArchipelException ServerArchipelException
   * @return boolean
   */
  @Override
  public boolean existsDeliveryDayForMovedInRoute(long customerID, java.sql.Date deliveryDate, boolean other) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList result = null;
    // The day id is the weekday number that ABSUtil.getABSDayOfWeek gives for the delivery date.
    long dayID = ABSUtil.getABSDayOfWeek(deliveryDate);
    try {
      // The second branch counts a STOP of the customer, matched through CUSTOMER_LINK_ID, that
      // has a route stop and stop type 3 on a route control driving on the delivery date. That
      // branch ignores other and the customer's active flag.
      String sqlStatement = "SELECT 1\n" + "  FROM customerdeliveryday cdd2,\n" + "       customer            c\n" + " WHERE (cdd2.deliverytype = ? OR cdd2.deliverytype = ?)\n" + "   AND cdd2.customer_id = c.customer_id\n" + "   AND c.active = ? \n" + "   AND cdd2.day_id " + (other ? "<>" : "=") + " ? \n" + "   AND cdd2.customer_id = ?  \n" + "union all\n" + "\n" + "select 1\n" + "  from routecontrol rc, stop\n" + " where stop.customer_link_id = ? --c.customer_id \n" + "   and stop.routestop_id is not null\n" + "   and stop.stoptype = ?\n" + "   and stop.routecontrol_id = rc.routecontrol_id\n" + "   and rc.drivingdate = ? ";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setString(idx++, "B");
      stmt.setString(idx++, "D");
      stmt.setString(idx++, "Y");
      stmt.setLong(idx++, dayID);
      // customerID is bound twice, once for each branch of the UNION ALL.
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, customerID);
      stmt.setInt(idx++, 3);
      stmt.setDate(idx++, deliveryDate);

      rs = stmt.executeQuery();
      if (!rs.next()) {
        return false;
      }
      return true;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;
  }

  /**
   * Returns true if exists entry in CustomerDeliveryDay with given customer and typeOfMechandise
   *
   * @param customerID long
   * @param typeOfMerchandise int
   * @throws obvatia.exceptions.ServerArchipelException ServerArchipelException
   * @return boolean
   */
  @Override
  public boolean existsDeliveryDayOfTypeOfMerchandise(long customerID, int typeOfMerchandise) throws ServerArchipelException {
    // Any day and any delivery type match; the customer's active flag is not checked.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList result = null;
    try {
      String sqlStatement = "select 1\n" + "  from customerdeliveryday cdd\n" + " where cdd.customer_id = ?\n" + "   and cdd.typeofmerchadise = ? ";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, customerID);
      stmt.setInt(idx++, typeOfMerchandise);

      rs = stmt.executeQuery();
      if (!rs.next()) {
        return false;
      }
      return true;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;
  }

  /**
   * Returns not null if exists entry in CustomerDeliveryScheme for given customer, delivery scheme and day
   *
   * @param customerID customerID
   * @param deliverySchemeID deliverySchemeID
   * @param dayID dayID
   * @throws obvatia.exceptions.ServerArchipelException ServerArchipelException
   * @return CustomerDeliveryScheme
   */
  @Override
  public CustomerDeliveryScheme getCustomerDeliverySchemeForDayAndScheme(long customerID, long deliverySchemeID, long dayID) throws ServerArchipelException {
    // The returned object carries only scheme id, customer, day and active flag; code, frequency
    // and route stops are not loaded.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = "  select CDS.ACTIVE from CUSTOMERDELIVERYSCHEME CDS" + " where CDS.DELIVERYSCHEME_ID = ? " + " and CDS.DAY_ID = ? " + " and CDS.CUSTOMER_ID = ?";
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, deliverySchemeID);
      stmt.setLong(idx++, dayID);
      stmt.setLong(idx++, customerID);

      rs = stmt.executeQuery();
      if (!rs.next()) {
        return null;
      }
      CustomerDeliveryScheme cds = new CustomerDeliveryScheme(deliverySchemeID);
      cds.setCustomerID(customerID);
      cds.setActive("Y".equals(rs.getString(1)));
      cds.setDay(new Day(dayID));

      return cds;
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return null;
  }


}
