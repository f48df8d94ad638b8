package obvatia.dal.customer;
import obvatia.bl.customer.CPLTransition;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.customer.TemporaryRentStop;
import obvatia.bl.product.Activity;
import obvatia.bl.session.AppServer;
import obvatia.dal.AmountPerDayPDHelper;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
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
public final class PDStandardDeliveryLine extends PDPOChild<StandardDeliveryLine>
    implements IPDStandardDeliveryLine {
  /**
   * Saves all standard delivery lines from the objectList.<br/>
   * First, it stores (inserts / updates) for all children (NORMSTOCKAMOUNT and
   * MAXORDERQUANTITY) and for the parent PRODUCTLISTPERDISTRIBPOINT.<br/>
   * Then, it stores (inserts / updates) the parent STANDARDDELIVERYLINE
   * @param parentID long with the ID of the parent (PRODUCTLISTPERCUSTOMER)
   * @param objectList ArrayList with the objects to save
   */
  public void storeAll(long parentID, ArrayList<StandardDeliveryLine> objectList) throws ServerArchipelException {
    // A null or empty list returns at once. No helper or statement is created.
    if (objectList == null || objectList.size() < 1) {
      return;
    }

    // first, store all children
    final AmountPerDayPDHelper pdCountAmount = new AmountPerDayPDHelper(
        "insert into NORMSTOCKAMOUNT( PRODUCTLISTPERDISTRIBPOINT_ID, " +
        "DAY_ID, AMOUNT, PREVIOUSAMOUNT, SYSTEMUSER_ID,TIMESTAMP) values (" +
        getParams(6) + ") ",
        "delete from NORMSTOCKAMOUNT where " +
        "PRODUCTLISTPERDISTRIBPOINT_ID = ? ",
        "select NORMSTOCKAMOUNT.DAY_ID, " +
        "DAY.DAYNUMBER, " +
        "NORMSTOCKAMOUNT.AMOUNT, " +
        "NORMSTOCKAMOUNT.PREVIOUSAMOUNT, " +
        "NORMSTOCKAMOUNT.SYSTEMUSER_ID, " +
        "NORMSTOCKAMOUNT.TIMESTAMP " +
        "from NORMSTOCKAMOUNT, DAY " +
        "where NORMSTOCKAMOUNT.PRODUCTLISTPERDISTRIBPOINT_ID = ? " +
        "and NORMSTOCKAMOUNT.DAY_ID = DAY.DAY_ID ",
        getSession());
    AmountPerDayPDHelper pdMaxOrderQty = new AmountPerDayPDHelper(
        "insert into MAXORDERQUANTITY(" +
        " PRODUCTLISTPERDISTRIBPOINT_ID, " +
        "DAY_ID, QUANTITY, " +
        "PREVIOUSQUANTITY, " +
        "SYSTEMUSER_ID," +
        "TIMESTAMP)" +
        " values (" + getParams(6) + ") ",
        "delete from MAXORDERQUANTITY where " +
        "PRODUCTLISTPERDISTRIBPOINT_ID = ? ",
        "select MAXORDERQUANTITY.DAY_ID, " +
        "DAY.DAYNUMBER, " +
        "MAXORDERQUANTITY.QUANTITY, " +
        "MAXORDERQUANTITY.PREVIOUSQUANTITY, " +
        "MAXORDERQUANTITY.SYSTEMUSER_ID, " +
        "MAXORDERQUANTITY.TIMESTAMP " +
        "from MAXORDERQUANTITY, DAY " +
        "where MAXORDERQUANTITY.PRODUCTLISTPERDISTRIBPOINT_ID = ? " +
        "and MAXORDERQUANTITY.DAY_ID = DAY.DAY_ID ",
        getSession());

    for (Iterator it = objectList.iterator(); it.hasNext(); ) {
      StandardDeliveryLine sdh = (StandardDeliveryLine) it.next();

      // Bit 1 of the change flags marks changed per-day amounts on the product list per
      // distribution point. Bit 2 marks a change to the line itself. Each bit is tested on its
      // own, so a line can go through both blocks.
      if ( (sdh.getChangeFlags() & 1) != 0) {
        try {
          // The norm stock amounts and max order quantities are stored before the line. A failure
          // is passed to ExceptionHandlerServer, and the loop then goes on to the next step.
          pdCountAmount.storeAll(Transaction.getConnection(),
                                 sdh.getProductListPerDistrPoint().
                                 getID(),
                                 sdh.getProductListPerDistrPoint().
                                 getAllAmounts());
          pdMaxOrderQty.storeAll(Transaction.getConnection(),
                                 sdh.getProductListPerDistrPoint().
                                 getID(),
                                 sdh.getProductListPerDistrPoint().
                                 getAllMaxOrderQty(), true);

        }
        catch (Exception ex) {
          ExceptionHandlerServer.handle(ex);
        }
        // This update sits in its own try, so it still runs when the per-day amount store above
        // failed.
        try {
          updateColumn("PRODUCTLISTPERDISTRIBPOINT",
                       "PLANNEDDELQTYCURRENTYEAR",
                       sdh.getProductListPerDistrPoint().getID(),
                       Integer.valueOf(sdh.getProductListPerDistrPoint().getPlannedDelQtyCurrentYear()));
        }
        catch (Exception ex) {
          ExceptionHandlerServer.handle(ex);
        }
      }

      if ( (sdh.getChangeFlags() & 2) != 0) {
        // store the line itself
        store(sdh);

        // store the list of related lines
        if (sdh.getAllRelatedLines() != null) {
          for (Iterator innerIt = sdh.getAllRelatedLines().iterator(); innerIt.hasNext(); ) {
            StandardDeliveryLine sdl = (StandardDeliveryLine) innerIt.next();
            // Related lines that are already in objectList are skipped here, because the outer
            // loop stores them with their own flags. The others take this line's flags, so their
            // bit 2 follows this line's.
            if ( !objectList.contains(sdl)) {
              sdl.setChangeFlags(sdh.getChangeFlags());
              store(sdl);
            }
          }
        }
      }
    }
  }
  /**
   * Checks if there are any standarddeliverylines for a
   * product list per customer
   * @param plpcID long with the ID of the product list per customer
   * @param checkAmount boolean used to specify if only the
   * standarddeliverylines that have standard delivery amounts are counted
   * @return boolean with true if there are standarddeliverylines
   * for the product list per customer
   */
  public boolean existsLinesForPLPC(long plpcID,
                                    boolean checkAmount) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement =
          "select count(*) from STANDARDDELIVERYLINE SDL where SDL.PRODUCTLISTPERCUSTOMER_ID = ? ";
      if (checkAmount) {
        sqlStatement +=
            "and exists (select * from STANDARDDELIVERYAMOUNT SDA where SDA.STANDARDDELIVERYLINE_ID = SDL.STANDARDDELIVERYLINE_ID) ";
      }
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, plpcID);
      rs = stmt.executeQuery();

      // A count query always returns one row, so an empty result means a database failure and is
      // reported as exhausted.
      if (!rs.next()) {
        throw new ExhaustedResultSetException(getResourceBundle().getString(
            "No_data_found"));
      }
      // Zero means no lines. When checkAmount is set, only lines that have at least one
      // STANDARDDELIVERYAMOUNT row are counted.
      return rs.getInt(1) != 0;
    }
    catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
      // After an SQL error the method returns false, the same as when no lines are found.
      return false;
    }
    finally {
      DbUtils.close(rs, stmt);
    }

  }
  /**
   * Stores the standarddeliveryline PO in the DB
   * @param po PersistentObject with the object to store
   */
  public void store(StandardDeliveryLine po) throws ServerArchipelException {
    // Uses the current date and skips the lifespan check. In history mode this can still split the
    // line.
    storeStandardDeliveryLine(po, new java.sql.Date(System.currentTimeMillis()), false);
  }
  /**
   * Stores the standarddeliveryline PO in the DB
   * @param sdl StandardDeliveryLine with the object to store
   * @param today Date representing the current date
   * @param checkLifeSpan boolean telling whether the lifespan of a renewed line is checked
   */
  public void storeStandardDeliveryLine(StandardDeliveryLine sdl, Date today,
                                         boolean checkLifeSpan) throws ServerArchipelException {

    boolean deliveryStdHistory =
        AppServer.getIntSettingValue("DELIVERYSTDHISTORY") == 2;

    // Only with setting DELIVERYSTDHISTORY = 2, and only when today lies strictly between the
    // active and inactive dates and the line carries change bit 2, is the line split instead of
    // overwritten. On other days, or when today equals either bound, super.store updates the row
    // in place.
    if (deliveryStdHistory &&
        ABSUtil.compareSQLDates(today, sdl.getDateInactive()) < 0 &&
        ABSUtil.compareSQLDates(today, sdl.getDateActive()) > 0 &&
        (sdl.getChangeFlags() & 2) != 0) {

      // The old row is closed one day before today, so the old and new rows never overlap. For
      // example, with today 10 March, the old row ends on 9 March and the new row starts on 10
      // March.
      Date yesterday = ABSUtil.getDatePlusDays(today, -1);
      updateDateInactive(sdl.getID(), sdl.getDateActive(), yesterday);

      // Both stop lists are loaded under the old ID before setID(-1) runs, because after that the
      // old ID is only kept in oldID.
      ArrayList stopList = genericLoadAll(sdl.getID(), TemporaryDeliveryStop.class);
      ArrayList rentStopList = genericLoadAll(sdl.getID(), TemporaryRentStop.class);
      long oldID = sdl.getID();
      // An ID of -1 makes create() insert a new row rather than update the old one. The renewal
      // fields keep the old active and inactive dates on the new row.
      sdl.setID( -1);
      sdl.setRenewal(true);
      sdl.setRenewalStartDate(sdl.getDateActive());
      sdl.setRenewalEndDate(sdl.getDateInactive());
      sdl.setDateActive(today);

      // The lifespan check runs after the dates have been moved, so it judges the new row's range
      // starting today.
      if (checkLifeSpan && !allowDuplCPL()) {
          checkLifespan(sdl);
      }
      long newID = create(sdl);

      // Each stop is copied onto the new line as a new row (ID -1). The old stops stay attached to
      // the closed row.
      for (Iterator it = stopList.iterator(); it.hasNext(); ) {
        TemporaryDeliveryStop tStop = (TemporaryDeliveryStop) it.next();
        tStop.setStandardDeliveryLine(sdl);
        tStop.setID( -1);
        genericCreate(tStop);
      }
      for (Iterator it = rentStopList.iterator(); it.hasNext(); ) {
        TemporaryRentStop tStop = (TemporaryRentStop) it.next();
        tStop.setStandardDeliveryLine(sdl);
        tStop.setID( -1);
        genericCreate(tStop);
      }

      // The old-to-new transition is only recorded when the ROUTEOPTTCS module is present. It
      // holds just the two IDs, the user and a timestamp.
      if (AppServer.getInstance().hasModule("ROUTEOPTTCS")) {
        CPLTransition cplt = new CPLTransition();
        cplt.setOldStandardDeliveryLine(new StandardDeliveryLine(oldID));
        cplt.setNewStandardDeliveryLine(new StandardDeliveryLine(newID));
        cplt.setSystemUserID(getSysUserID());
        cplt.setTimestamp(new Timestamp(System.currentTimeMillis()));
        genericCreate(cplt);
      }
    }
    else {
      // Without a split the line is stored under its existing ID, so no renewal fields are set.
      super.store(sdl);
    }
  }


  private void updateDateInactive(long ID, Date dateActive, Date dateInactive) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    try {
      String sqlStatement = "update STANDARDDELIVERYLINE set " +
          "DATEACTIVE = ?, " +
          "DATEINACTIVE = ?, " +
          "RENEWALSTARTDATE = ?, " +
          "RENEWALENDDATE = ?, " +
          "RENEWAL = ?, " +
          "SYSTEMUSER_ID = ?, " +
          "TIMESTAMP = ? " +
          "where STANDARDDELIVERYLINE_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      // The parameter order follows the SET list. Renewal dates are cleared and RENEWAL is set to
      // "N", so the closed row is no longer marked as a renewal.
      byte index = 1;
      stmt.setDate(index++, dateActive);
      stmt.setDate(index++, dateInactive);
      stmt.setNull(index++, Types.DATE);
      stmt.setNull(index++, Types.DATE);
      stmt.setString(index++, "N");
      stmt.setLong(index++, getSysUserID());
      stmt.setTimestamp(index++, timestamp);
      stmt.setLong(index++, ID);
      stmt.executeUpdate();
    }
   catch (Exception e) {
     ExceptionHandlerServer.handle(e);
   }
   finally {
     DbUtils.close(stmt);
   }
 }

  /**
   * Helper method; forms a sql string used to select delete/update the future SDL(s).
   * Allows optional selection on a selected Activity
   * @param activity Activity with the selected activity. May be null
   * @return String with the required sql string
   */
  private String getSqlForFutureSDLofCustomer(Activity activity) {
    // Three parameters are bound: the selected date, then the customer ID, then the activity ID
    // only when activity is not null. Lines are called future when they start strictly after the
    // date.
    StringBuffer result = new StringBuffer(
      "select sdl.standarddeliveryline_id "
      + "  from standarddeliveryline sdl "
      + " where sdl.dateactive > ? "
      + "   and sdl.productlistpercustomer_id in "
      + "       (select productlistpercustomer_id "
      + "          from productlistpercustomer "
      + "         where customer_id = ? "
    );

    if ( activity != null) {
      //now adjust for the selected Activity
      result.append(" and product_id in " +
            "(select p.product_id from product p, productgroup pg where "
            + " p.productgroup_id = pg.productgroup_id and "
            + " pg.activity_id = ?)");
    }

    // This closes the productlistpercustomer subquery, so the activity filter applies inside it,
    // to the product of the product list.
    result.append(")");
    return result.toString();
  }

  /**
   * Deletes all future standarddeliverylines of customer with customerID
   * @param customerID long with the customer ID
   * @param selectedDate Date with the selected Date
   */
  public void deleteFutureSDLofCustomer(long customerID, Date selectedDate)
      throws ServerArchipelException {
    deleteFutureSDLofCustomer( customerID, selectedDate, null);
  }
  /**
   * Deletes all future standarddeliverylines of customer with customerID
   * @param customerID long with the customer ID
   * @param selectedDate Date with the selected Date
   * @param activity Activity with the selected activity. May be null
   */
  public void deleteFutureSDLofCustomer(long customerID, Date selectedDate, Activity activity)
      throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String sqlStatement = "";
    try {
      // delete all tds
      sqlStatement =
          " delete "
          + "   from temporarydeliverystop tds "
          + "  where tds.standarddeliveryline_id in ( "
          + getSqlForFutureSDLofCustomer(activity) + ")";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setDate(1, selectedDate);
      stmt.setLong(2, customerID);
      if (activity != null) {
        stmt.setLong(3, activity.getID());
      }
      stmt.executeUpdate();
      // Each statement is closed before the variable is reused. Only the last one is left for
      // finally.
      stmt.close();

      // delete all sda
      sqlStatement =
          " delete "
          + "   from standarddeliveryamount sda "
          + "  where sda.standarddeliveryline_id in ( "
          + getSqlForFutureSDLofCustomer(activity) + ")";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setDate(1, selectedDate);
      stmt.setLong(2, customerID);
      if (activity != null) {
        stmt.setLong(3, activity.getID());
      }
      stmt.executeUpdate();
      stmt.close();

      // delete all sdl
      sqlStatement =
          " delete "
          + "   from standarddeliveryline "
          + "  where standarddeliveryline_id in ( "
          + getSqlForFutureSDLofCustomer(activity) + ")";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setDate(1, selectedDate);
      stmt.setLong(2, customerID);
      if (activity != null) {
        stmt.setLong(3, activity.getID());
      }
      stmt.executeUpdate();
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);

    }
    finally {
      DbUtils.close(stmt);
    }

  }

  /**
   * Updates the end date of the validity for all standarddeliverylines of
   * customer with customerID
   * @param customerID long with the customer ID
   * @param selectedDate Date with the selected Date
   */
  public void updateStandardDeliveryLineEndDate(long customerID,
    Date selectedDate) throws ServerArchipelException {
    updateStandardDeliveryLineEndDate( customerID, selectedDate, null);
  }
  /**
   * Updates the end date of the validity for all standarddeliverylines of
   * customer with customerID
   * @param customerID long with the customer ID
   * @param selectedDate Date with the selected Date
   * @param activity Activity with the selected activity. May be null
   */
  public void updateStandardDeliveryLineEndDate(long customerID,
      Date selectedDate, Activity activity) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    try {
      // Only lines active on the selected date are ended: dateactive <= date < dateinactive. Lines
      // that start later keep their dates.
      String sqlStatement =
          "update STANDARDDELIVERYLINE sdl set DATEINACTIVE = ?, " +
          "    SYSTEMUSER_ID = ?, " +
          "    TIMESTAMP = ? " +
          "where sdl.dateactive <= ? and sdl.dateinactive > ? " +
          "and sdl.productlistpercustomer_id in ( " +
          "     select productlistpercustomer_id " +
          "     from productlistpercustomer " +
          "     where customer_id = ?";

      if (activity != null) {
        sqlStatement +=
            " and product_id in (select p.product_id from product p, productgroup pg where " +
            " p.productgroup_id = pg.productgroup_id and " +
            " pg.activity_id = ?)";
      }

      // Closes the subquery that was opened in either branch.
      sqlStatement += ")";

      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setDate(idx++, selectedDate);
      stmt.setLong(idx++, getSession().getSysUserProfile().getID());
      stmt.setTimestamp(idx++, timestamp);
      stmt.setDate(idx++, selectedDate);
      stmt.setDate(idx++, selectedDate);
      stmt.setLong(idx++, customerID);

      if (activity != null) {
        stmt.setLong(idx++, activity.getID());
      }
      stmt.executeUpdate();
    }
    catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * Modifies the lifespan of affected standarddeliverylines
   * @param plpcID identifier of the associated product list per customer
   * @param startDate start date
   * @param endDate end date
   */
  public void updateSDLLifespan(long plpcID, Date startDate, Date endDate) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    String sqlStatement = "";
    try {
      // A null startDate or a null endDate skips its step. Lines are only narrowed: earlier starts
      // are moved up to startDate and later ends are moved back to endDate.
      if (startDate != null) {
        sqlStatement = "update STANDARDDELIVERYLINE set " +
            "DATEACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " +
            "PRODUCTLISTPERCUSTOMER_ID = ? and DATEACTIVE < ? ";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setDate(1, startDate);
        stmt.setLong(2, getSysUserID());
        stmt.setTimestamp(3, timestamp);
        stmt.setLong(4, plpcID);
        stmt.setDate(5, startDate);
        stmt.executeUpdate();
        stmt.close();
      }

      if (endDate != null) {
        sqlStatement = "update STANDARDDELIVERYLINE set " +
            "DATEINACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " +
            "PRODUCTLISTPERCUSTOMER_ID = ? and DATEINACTIVE > ? ";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setDate(1, endDate);
        stmt.setLong(2, getSysUserID());
        stmt.setTimestamp(3, timestamp);
        stmt.setLong(4, plpcID);
        stmt.setDate(5, endDate);
        stmt.executeUpdate();
        stmt.close();
      }

      // After both bounds are applied, a line lying wholly outside the new range ends up with
      // DATEACTIVE > DATEINACTIVE. Such lines are deleted. The FOR UPDATE NOWAIT select locks them
      // first, so a lock held by another session fails at once instead of waiting.
      if (startDate != null && endDate != null) {
        sqlStatement = "select STANDARDDELIVERYLINE_ID " +
            "from STANDARDDELIVERYLINE " +
            "where PRODUCTLISTPERCUSTOMER_ID = ? " +
            "  and  DATEACTIVE > DATEINACTIVE " +
            " for update OF STANDARDDELIVERYLINE_ID NOWAIT";
        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, plpcID);
        rs = stmt.executeQuery();
        if (rs.next()) {
          // The select statement is closed before the delete. Its result set is closed in finally.
          DbUtils.close(stmt);
          sqlStatement = "delete from STANDARDDELIVERYLINE where " +
              "PRODUCTLISTPERCUSTOMER_ID = ? and DATEACTIVE > DATEINACTIVE ";
          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, plpcID);
          stmt.executeUpdate();
        }
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Updates the location of the standarddeliverylines of the product list
   * per customer that still have the old location
   * @param plpcID long with the product list per customer ID
   * @param location String with the new location
   * @param oldLocation String with the location to replace
   */
  public void updateStandardDeliveryLineLocation(long plpcID,
      String location, String oldLocation) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    try {
      String sqlStatement =
          "update STANDARDDELIVERYLINE sdl set LOCATION = ?, " +
          "    SYSTEMUSER_ID = ?, " +
          "    TIMESTAMP = ? " +
          "where sdl.productlistpercustomer_id = ? and sdl.location = ?";

      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setString(idx++, location);
      stmt.setLong(idx++, getSession().getSysUserProfile().getID());
      stmt.setTimestamp(idx++, timestamp);
      stmt.setLong(idx++, plpcID);
      stmt.setString(idx++, oldLocation);
      stmt.executeUpdate();
    }
    catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(stmt);
    }
  }
  /**
   * Retrieves all delivery schemes for the product list per customer PO specified by plpcID.
   *
   * @param plpcID long with the product list per customer ID
   * @return ArrayList with the standarddeliverylines and their delivery schemes, or null if none
   * @throws ServerArchipelException
   */
  public ArrayList getAllDeliverySchemes(long plpcID) throws ServerArchipelException {
    return getAllDeliverySchemes( plpcID, null);
  }
  /**
   * Retrieves all delivery schemes for the product list per customer PO specified by plpcID.
   *
   * @param plpcID long with the product list per customer ID
   * @param drivingDate Date the lines must still be active on. May be null
   * @return ArrayList with the standarddeliverylines and their delivery schemes, or null if none
   * @throws ServerArchipelException
   */
  public ArrayList getAllDeliverySchemes(long plpcID, Date drivingDate)
      throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList all = null;
    StandardDeliveryLine sdl;
    CustomerDeliverySchemePerWeek ds;
    try {
      String sqlStatement =
          "select SDL.STANDARDDELIVERYLINE_ID,SDL.DELIVERYSCHEME_ID,SDL.DATEACTIVE, SDL.DATEINACTIVE from STANDARDDELIVERYLINE SDL,DELIVERYSCHEME " +
          "where SDL.PRODUCTLISTPERCUSTOMER_ID = ? AND DELIVERYSCHEME.DELIVERYSCHEME_ID = SDL.DELIVERYSCHEME_ID " +
          (drivingDate != null ? "AND SDL.DATEINACTIVE >= ? " : "") +
          "ORDER BY DELIVERYSCHEME.FREQUENCY ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, plpcID);
      if (drivingDate != null) stmt.setDate(2, drivingDate);
      rs = stmt.executeQuery();

      long id;
      // Rows come in order of DELIVERYSCHEME.FREQUENCY. Only the ID, the active date and the
      // loaded scheme are set. DATEINACTIVE is selected but not read.
      while (rs.next()) {
        id = rs.getLong(1);
        sdl = new StandardDeliveryLine(id);
        ds = new CustomerDeliverySchemePerWeek(rs.getLong(2));
        genericLoadInfo(ds, DeliveryScheme.class);
        sdl.setDateActive(rs.getDate(3));
        sdl.setDeliveryScheme(ds);
        // The list is created only when a first row is found, so the result is null when nothing
        // matches or on error.
        if (all == null) {
          all = new ArrayList();
        }
        all.add(sdl);
      }
    }
    catch (SQLException sqle) {
      ExceptionHandlerServer.handle(sqle);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    // With drivingDate set, only lines whose end is on or after that date are returned.
    return all;
  }

  /**
   * Returns TRUE if there are standarddeliveries for a specific deliveryscheme for a customerID
   * @param customerID customerID for which the existance of a standarddelivery
   * must be checked
   * @param deliverySchemeID deliverSchemeID for which the existance of a
   * standarddelivery must be checked
   * @param deliveryPointID ID of the deliverypoint to limit the check.
   * Is -1 of no limiting should take place
   * @return boolean containing TRUE if there is a standarddelivery
   * for this deliveryscheme for this customer
   */
  public boolean existsStandardDeliveryForDeliveryScheme(long customerID,
      long deliverySchemeID, long deliveryPointID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    try {
      sqlStatement =
          "select count(*) from standarddeliveryline a, productlistpercustomer b " +
          "where a.deliveryscheme_id = ? and " +

          "a.productlistpercustomer_id = b.productlistpercustomer_id and " +
          "b.customer_id = ? and " +
          "a.dateinactive >= ? ";
      // A deliveryPointID of -1 means no filter. Any other value adds a fourth parameter.
      if (deliveryPointID != -1) {
        sqlStatement += "and exists (select * from standarddelivery s, distributionpoint d where " +
            "s.standarddelivery_id = a.standarddelivery_id and " +
            "s.distributionpoint_id = d.distributionpoint_id and " +
            "d.deliverypoint_id = ?)";
      }

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, deliverySchemeID);
      stmt.setLong(2, customerID);
      // Only lines that have not ended before today are counted.
      stmt.setDate(3, new java.sql.Date(System.currentTimeMillis()));
      if (deliveryPointID != -1) {
        stmt.setLong(4, deliveryPointID);
      }

      rs = stmt.executeQuery();

      if (!rs.next()) {
        throw new ExhaustedResultSetException(getResourceBundle().getString(
            "No_data_found"));
      }
      return rs.getLong(1) > 0;
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    // Reached only after an exception has been handled, so a failure reads as false.
    return false;
  }


}
