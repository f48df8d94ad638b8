/*
 * Maps consignment notes between ConsignmentNote objects and the CONSIGNMENTNOTE table, supplying
 * the insert, update, load, delete and lock SQL to the PersistenceDelegate base and binding or
 * reading every column by position. Creates and updates both run through createOrStore, which on
 * create outside a conversion draws the note number from a sequence named after the current
 * business unit's code, and the after-create and after-store hook then checks for a duplicate
 * number. The customer, route and route-range queries build SQL whose business unit filter depends
 * on the CONSNOTEPERBU setting, and they share one row reader. Further queries list notes for a
 * web view, report a note's state by number, detach packing notes and collect notes due for email.
 * Most methods take their connection from Transaction.getConnection and pass exceptions to
 * ExceptionHandlerServer.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SendReportsByEmail;
import obvatia.bl.customer.CommunicationMethod;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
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
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDConsignmentNote extends PersistenceDelegate<ConsignmentNote> implements IPDConsignmentNote
{
  /**
   * Fills the inherited SQL strings. The placeholder order in CREATE and STORE and the column
   * order in LOAD are the contract that createOrStore, loadInfo and getCollection follow by
   * position, so a column added to one must be added at the same place in the others.
   */
  public PDConsignmentNote()
  {
    // CREATE has 18 placeholders with the primary key first, so createOrStore binds the id at
    // position 1 and the note number at position 2.
    CREATE = "insert into CONSIGNMENTNOTE" +
             " (consignmentnote_id, consignmentnotenumber, businessunit_id, customer_link_id, deliverydate, year "+
             "\t, week, daynumber, route_id, stopnumber, department_link_id, deliverypoint_link_id, externalordernumber, systemuser_id, timestamp, "+
             "\tstatus, emailstatus, edistatus ) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
    // STORE sets the same 17 data columns, but the key comes last in the where clause as
    // placeholder 18, which is why createOrStore binds the id only after edistatus when updating.
    STORE = "update CONSIGNMENTNOTE set "+
            "consignmentnotenumber = ?, businessunit_id = ?, customer_link_id = ?, deliverydate = ?, "+
            " \tyear = ?, week = ?, daynumber = ?, route_id = ?, stopnumber = ?, "+
            "department_link_id = ?, deliverypoint_link_id = ?, " +
            " externalordernumber = ?, systemuser_id = ?, " +
            " timestamp = ?, status = ?, emailstatus = ?, edistatus = ? " +
            "  where consignmentnote_id = ?";
  // LOAD returns the columns in the same order as CREATE, so column 1 is the id and the readers
  // start taking data at column 2.
  LOAD = "select consignmentnote_id, consignmentnotenumber, businessunit_id, customer_link_id, deliverydate, year "+
        "\t, week, daynumber, route_id, stopnumber, department_link_id, deliverypoint_link_id, externalordernumber, systemuser_id, timestamp "+
        " , status, emailstatus, edistatus " +
        " from CONSIGNMENTNOTE where consignmentnote_id = ? ";
    REMOVE = "delete from CONSIGNMENTNOTE where consignmentnote_id = ?";
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();

  }

  /**
   * Returns the notes matching the criteria, or every row when getSQLWhere yields null. Each row
   * becomes a ConsignmentNote whose business unit, customer, route, department and delivery point
   * are objects built from an id alone, which loadDetails can later fill.
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;

    try
    {
      // The 0=0 condition lets optional criteria be appended with a plain AND whether or not any
      // exist.
      String sqlStatement = "SELECT *  " +
                            "FROM CONSIGNMENTNOTE " +
                              "WHERE 0=0 ";

      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null)
      {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }

      stmt = con.prepareStatement(sqlStatement);

      // Variables are bound only when a where clause was produced, so the number of bound values
      // matches the placeholders in the SQL.
      if (sqlWhere != null)
        doBindVariables(stmt, sc);

      rs = stmt.executeQuery();
      // The fetch size only sets the list's starting capacity; the list still grows as rows are
      // added.
      al = new ArrayList(rs.getFetchSize());

      while (rs.next())
      {
        // Columns are read by position, so SELECT * must return the table's columns in the order
        // LOAD lists them; index is moved to 2 because column 1 is the id already read here.
        long id = rs.getLong(1);
        int index = 1;
        ++index;

        ConsignmentNote consignmentnote = new ConsignmentNote(id);

        consignmentnote.setNoteNumber(rs.getLong(index++));

        consignmentnote.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));

        consignmentnote.setCustomer(new Customer(rs.getLong(index++)));

        consignmentnote.setDeliveryDate(rs.getDate(index++));

        index += 3; // year, week and day number are not read back
        // getLong returns 0 for a SQL NULL, so wasNull is what tells an empty route reference
        // apart from id 0; department and delivery point below use the same pattern.
        long id99 = rs.getLong(index++);
        if (rs.wasNull())
          consignmentnote.setRoute(null);
        else
          consignmentnote.setRoute(new Route(id99));

        consignmentnote.setStopNumber(rs.getInt(index++));

        id99 = rs.getLong(index++);
        if (rs.wasNull())
          consignmentnote.setDepartment(null);
        else
          consignmentnote.setDepartment(new Department(id99));

        id99 = rs.getLong(index++);
        if (rs.wasNull())
          consignmentnote.setDeliveryPoint(null);
        else
          consignmentnote.setDeliveryPoint(new DeliveryPoint(id99));

        consignmentnote.setExternalOrder(rs.getString(index++));

        consignmentnote.setSystemUserID(rs.getLong(index++));

        consignmentnote.setTimestamp(rs.getTimestamp(index++));

        consignmentnote.setStatus(rs.getInt(index++));
        consignmentnote.setEmailStatus(rs.getInt(index++));
        consignmentnote.setEdiStatus(rs.getInt(index++));

        al.add(consignmentnote);
      }
    }
    catch (Exception e)
    {
      // A failure at any step, including binding, goes to the server exception handler, and the
      // finally block closes the result set and statement in every case.
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }

    return al;
  }

  /**
   * Fills an existing note from the LOAD statement the caller passes in; that statement's only
   * parameter is the note's id.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, ConsignmentNote po) throws Exception
  {
    int index = 1;
    ResultSet rs = null;

    try
    {
      ConsignmentNote consignmentnote = (ConsignmentNote) po;

      stmt.setLong(1, consignmentnote.getID());
      ++index;
      rs = stmt.executeQuery();
      if (rs.next())
      {
        // Column 1 repeats the id the object already holds, so reading starts at column 2.
        index = 2;

        consignmentnote.setNoteNumber(rs.getLong(index++));

        consignmentnote.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));

        consignmentnote.setCustomer(new Customer(rs.getLong(index++)));

        consignmentnote.setDeliveryDate(rs.getDate(index++));

        // year, week and day number are not read back
        ++index;

        ++index;

        ++index;

        long id99 = rs.getLong(index++);
        if (rs.wasNull())
          consignmentnote.setRoute(null);
        else
          consignmentnote.setRoute(new Route(id99));

        consignmentnote.setStopNumber(rs.getInt(index++));

        id99 = rs.getLong(index++);
        if (rs.wasNull())
          consignmentnote.setDepartment(null);
        else
          consignmentnote.setDepartment(new Department(id99));

        id99 = rs.getLong(index++);
        if (rs.wasNull())
          consignmentnote.setDeliveryPoint(null);
        else
          consignmentnote.setDeliveryPoint(new DeliveryPoint(id99));

        consignmentnote.setExternalOrder(rs.getString(index++));

        consignmentnote.setSystemUserID(rs.getLong(index++));

        consignmentnote.setTimestamp(rs.getTimestamp(index++));

        consignmentnote.setStatus(rs.getInt(index++));
        consignmentnote.setEmailStatus(rs.getInt(index++));
        consignmentnote.setEdiStatus(rs.getInt(index++));
      }
      else
      {
         // A missing row is raised as an SQLException carrying ExceptionHandlerServer's
         // NO_DATA_FOUND code, and the object is left unchanged because no setter has run yet.
         throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    }
    finally
    {
      // Only the result set is closed here; the statement was passed in and is left open.
      if (rs != null)
        rs.close();

    }
  }

  /**
   * Loads the customer and, when present, the department and delivery point
   * of the consignment note.
   */
  @Override
  public void loadDetails(ConsignmentNote po) throws ServerArchipelException
  {
    ConsignmentNote consignmentnote = (ConsignmentNote) po;
    genericLoad(consignmentnote.getCustomer());
    // Department and delivery point are null when their link columns were NULL, as set by loadInfo
    // and getCollection, hence the checks before loading them.
    if (consignmentnote.getDepartment() != null)
      genericLoad(consignmentnote.getDepartment());
    if (consignmentnote.getDeliveryPoint() != null)
      genericLoad(consignmentnote.getDeliveryPoint());
  }

  /**
   * Binds every placeholder of CREATE or STORE in order and executes the statement. With
   * createOperation true it binds 18 values starting with a new id; with false it binds the 17
   * data values and then the existing id as placeholder 18. Returns the new id on create and 0 on
   * store.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
  {
    long id = 0;
    int index = 1;

    ConsignmentNote consignmentnote = (ConsignmentNote) po;

    if (createOperation)
    {
      // The new id comes from getTableNextID and is written onto the object straight away, so the
      // caller sees it after the insert.
      id = getTableNextID(Transaction.getConnection(), "CONSIGNMENTNOTE");
      stmt.setLong(index++, id);
      po.setID(id);
    }

    // Outside a conversion session, a create takes a fresh note number from the sequence whose
    // name is SEQ_CONSIGNMENT_ followed by the current business unit's code, replacing any number
    // on the object; during a conversion, and on every update, the number already on the object is
    // written unchanged.
    if (createOperation && !getSession().isConversion())
    {
      long noteNumber = getSequenceNextVal(Transaction.getConnection(), "SEQ_CONSIGNMENT_" + getSession().getCurrentBusinessUnit().getCode());
      consignmentnote.setNoteNumber(noteNumber);
    }

    stmt.setLong(index++, consignmentnote.getNoteNumber());

    // A null reference is written as a numeric SQL NULL, otherwise the referenced object's id is
    // stored; the index moves on after the if so both branches fill the same slot. The same
    // pattern is used for the customer, route, department and delivery point.
    if (consignmentnote.getBusinessUnit() == null)
      stmt.setNull(index, Types.NUMERIC);
    else
      stmt.setLong(index, consignmentnote.getBusinessUnit().getID());
    ++index;

    if (consignmentnote.getCustomer() == null)
      stmt.setNull(index, Types.NUMERIC);
    else
      stmt.setLong(index, consignmentnote.getCustomer().getID());
    ++index;

    stmt.setDate(index++, consignmentnote.getDeliveryDate());
    // Year, week and day number are written here even though getCollection and loadInfo skip them
    // when reading.
    stmt.setInt(index++, consignmentnote.getYear());
    stmt.setInt(index++, consignmentnote.getWeek());
    stmt.setInt(index++, consignmentnote.getDayNumber());

    if (consignmentnote.getRoute() == null)
      stmt.setNull(index, Types.NUMERIC);
    else
      stmt.setLong(index, consignmentnote.getRoute().getID());
    ++index;

    stmt.setInt(index++, consignmentnote.getStopNumber());

    if (consignmentnote.getDepartment() == null)
      stmt.setNull(index, Types.NUMERIC);
    else
      stmt.setLong(index, consignmentnote.getDepartment().getID());
    ++index;

    if (consignmentnote.getDeliveryPoint() == null)
      stmt.setNull(index, Types.NUMERIC);
    else
      stmt.setLong(index, consignmentnote.getDeliveryPoint().getID());
    ++index;

    // A null external order number is bound as a NULL of CHAR type.
    if(consignmentnote.getExternalOrder() == null)
      stmt.setNull(index, Types.CHAR);
    else
      stmt.setString(index, consignmentnote.getExternalOrder());
    ++index;

    // The user passed in and the time of this call are stored on every create and update; the
    // object's own timestamp is not used.
    stmt.setLong(index++, sysUserID);

    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

    stmt.setInt(index++, consignmentnote.getStatus());
    stmt.setInt(index++, consignmentnote.getEmailStatus());
    stmt.setInt(index++, consignmentnote.getEdiStatus());

    // Only an update has the trailing key in its where clause; on create the id was already bound
    // first.
    if (!createOperation)
      stmt.setLong(index++, po.getID());

    int rows = stmt.executeUpdate();

    // an update that touched no row means the record no longer exists
    if (!createOperation && rows == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

    return id;
  }

  /**
   * Inserts the note through createOrStore and returns the generated id.
   */
  @Override
  public long create(PreparedStatement stmt, ConsignmentNote po, long sysUserID) throws Exception
  {
    return createOrStore(stmt, po, sysUserID, true);
  }

  /**
   * Updates the row found by the note's id; fails with the NO_DATA_FOUND code when no row was
   * updated.
   */
  @Override
  public void store(PreparedStatement stmt, ConsignmentNote po, long sysUserID) throws Exception
  {
    createOrStore(stmt, po, sysUserID, false);
  }

  /**
   * Counts the rows carrying this note's number. When more than one exists, it draws a new number
   * from the current business unit's sequence, logs the old and new numbers with a stack trace,
   * and sets the new number on the object. SQL errors during the check are swallowed and the
   * method returns normally.
   */
  @Override
  protected void actionsAfterStorePO(ConsignmentNote consignmentnote) throws ServerArchipelException
  {
    try
    {
      long countCN = 0;
      String sqlString = " SELECT count(cn.consignmentnotenumber) " +
                         " FROM ConsignmentNote cn " +
                         " WHERE 1=1 ";

      SelectionCriteria sc = new SelectionCriteria();

      // The note number is the only filter, so rows with the same number in any business unit are
      // counted.
      sc.addCondition("cn.consignmentnotenumber", 1, Long.valueOf(consignmentnote.getNoteNumber()), 9);

      // A count of 1 is the note itself, so only 2 or more means a clash; for example two rows
      // numbered 5001 give countCN 2 and trigger renumbering.
      countCN =ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc), 0);
      if (countCN > 1)
      {
        // the note number is already taken: draw a new one from the sequence
        long newNoteNumber = getSequenceNextVal(Transaction.getConnection(), "SEQ_CONSIGNMENT_" + getSession().getCurrentBusinessUnit().getCode());

        ExceptionHandlerServer.addToLogOnly("PDConsignmentNote.actionsAfterStorePO, duplicate cn.consignmentnotenumber" +
                                              consignmentnote.getNoteNumber() + ",\nnewNoteNumber=" + newNoteNumber  + ",  stack:" + ABSUtil.getPrintStackTrace(0, -1) );

        consignmentnote.setNoteNumber(newNoteNumber);
      }
    }
    catch (SQLException se)
    {
      // do nothing
    }
  }

  /**
   * Applies the same duplicate number check after a create.
   */
  @Override
  protected void actionsAfterCreatePO(ConsignmentNote consignmentnote) throws ServerArchipelException
  {
    actionsAfterStorePO(consignmentnote);
  }

  /**
   * Runs the full overload with no business unit bounds and no reference. With CONSNOTEPERBU 2
   * this adds no business unit filter; with 0 or 1 the current unit's id is used.
   */
  @Override
  public List<ConsignmentNote> getConsignmentNotesForCustomerAndDate(Date date, long customerID) throws ServerArchipelException
  {
    return getConsignmentNotesForCustomerAndDate(date, customerID, null, null, null);
  }

  /**
   * Method used for consignment notes per BU.
   * @param date
   * @param customerID
   * @param minBU
   * @param maxBU
   * @param cnReference
   * @return
   * @throws ServerArchipelException
   */
  @Override
  public List<ConsignmentNote> getConsignmentNotesForCustomerAndDate(
      Date date, long customerID, String minBU, String maxBU, String cnReference) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    int consNotePerBU = 0;

    // A failed setting read is only logged and leaves the mode at 0, which filters by the current
    // business unit.
    try { consNotePerBU = AppServer.getIntSettingValue("CONSNOTEPERBU"); }
    catch (Exception ex) { ExceptionHandlerServer.handleWithLogOnly(ex, "Error");}

    try
    {

      // Department and delivery point are outer joined through their link tables, so notes without
      // them still appear with NULL ids. A note must have at least one packing note, and DISTINCT
      // folds the repeated rows several packing notes produce. The column order must match
      // getConsignmentNotesFromRS.
      String sqlStatement = "SELECT DISTINCT CN.CONSIGNMENTNOTE_ID, CN.CONSIGNMENTNOTENUMBER, "+
                            "C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.CONSIGNMENTNOTETOEMAIL, " +
                            "c.communicationmethod_id, " +
                            "(select cm.code from communicationmethod cm where cm.communicationmethod_id = c.communicationmethod_id), "+
                            " DEP.DEPARTMENT_ID, DEP.CONSIGNMENTNOTETOEMAIL, "+
                            "DP.DELIVERYPOINT_ID, DP.CONSIGNMENTNOTETOEMAIL " +
                            "FROM CONSIGNMENTNOTE CN LEFT OUTER JOIN "+
                            "(DEPARTMENT_LINK DEPL LEFT OUTER JOIN DEPARTMENT DEP ON DEPL.DEPARTMENT_ID = DEP.DEPARTMENT_ID ) "+
                            "ON CN.DEPARTMENT_LINK_ID = DEPL.DEPARTMENT_LINK_ID "+
                            "LEFT OUTER JOIN "+
                            "(DELIVERYPOINT_LINK DPL LEFT OUTER JOIN DELIVERYPOINT DP ON DPL.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID ) "+
                            "ON CN.DELIVERYPOINT_LINK_ID = DPL.DELIVERYPOINT_LINK_ID ," +
                            " PACKINGNOTE PN, CUSTOMER C ";

      // Mode 2 filters on a range of business unit codes only when both bounds are non-null, the
      // lower bound is not a single space and the upper bound is not twelve Z characters;
      // otherwise mode 2 adds no business unit filter. Modes 0 and 1 restrict to the current
      // session's unit id, and any other mode value adds no filter.
      if (consNotePerBU == 2 && minBU != null && maxBU != null && !minBU.equals(" ") && !maxBU.equals("ZZZZZZZZZZZZ"))
        sqlStatement += " , BUSINESSUNIT BU ";

      // A note matches on its own delivery date or on any linked packing note's delivery date, so
      // the date is bound twice.
      sqlStatement +=
        "WHERE C.CUSTOMER_ID = ? and CN.CUSTOMER_LINK_ID = C.CUSTOMER_ID AND (PN.DELIVERYDATE = ? OR CN.DELIVERYDATE = ?) and CN.CONSIGNMENTNOTE_ID = PN.CONSIGNMENTNOTE_ID ";

      // This condition must stay identical to the ones that add the BUSINESSUNIT table and bind
      // the bounds, or the join, the clause and the bound values stop lining up.
      if (consNotePerBU == 2 && minBU != null && maxBU != null && !minBU.equals(" ") && !maxBU.equals("ZZZZZZZZZZZZ"))
        sqlStatement += " and CN.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.CODE between ? and ? ";
      else if (consNotePerBU == 0 || consNotePerBU == 1 )
        sqlStatement += " and CN.BUSINESSUNIT_ID = ? ";

      // A null reference adds no filter, an empty string matches an empty or NULL external order
      // number, and any other value must match exactly; for example "" gives
      // (CN.EXTERNALORDERNUMBER = ? or CN.EXTERNALORDERNUMBER is NULL) with "" bound.
      if (cnReference != null)
        sqlStatement += " and (CN.EXTERNALORDERNUMBER = ? " + ("".equals(cnReference) ?  " or CN.EXTERNALORDERNUMBER is NULL)" : ")");

      sqlStatement += "ORDER BY CN.CONSIGNMENTNOTENUMBER";

      stmt = con.prepareStatement(sqlStatement);


      // Values are bound in clause order: the customer, the date twice, then the business unit
      // values, then the reference.
      int idx=1;
      stmt.setLong(idx++, customerID);

      stmt.setDate(idx++, date);
      stmt.setDate(idx++, date);

      if (consNotePerBU == 2 && minBU != null && maxBU != null && !minBU.equals(" ") && !maxBU.equals("ZZZZZZZZZZZZ"))
      {
        // If binding the given bounds throws, both bounds fall back to the current business unit's
        // code.
        try
        {
          stmt.setString(idx++, minBU);
          stmt.setString(idx++, maxBU);
        }
        catch (Exception c)
        {
          stmt.setString(idx++, getSession().getCurrentBusinessUnit().getCode());
          stmt.setString(idx++, getSession().getCurrentBusinessUnit().getCode());
        }
      } else if (consNotePerBU == 0 || consNotePerBU == 1 )
      {
        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
      }

      if (cnReference != null)
        stmt.setString(idx++, cnReference);

      rs = stmt.executeQuery();
      return getConsignmentNotesFromRS(rs);
    }
    catch (Exception e)
    {
      // On failure the handler is called and null is returned, so callers have to allow for a null
      // list.
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Passes null business unit bounds; see the overload for how nulls are treated in mode 2.
   */
  @Override
  public List<ConsignmentNote> getConsignmentNotesForRouteAndDate(Date date, long routeID) throws ServerArchipelException
  {
    return getConsignmentNotesForRouteAndDate(date, routeID, null, null);
  }

  /**
   * Lists notes with status 0 for one route and date, where a note matches when its own route or a
   * linked packing note's route is the given one. Here the null check on the bounds sits inside
   * the binding branch: in mode 2 with null bounds the BUSINESSUNIT join and range clause are
   * still added, and both bounds become the current unit's code, so the range covers that one
   * unit.
   */
  @Override
  public List<ConsignmentNote> getConsignmentNotesForRouteAndDate(Date date, long routeID, String minBU, String maxBU) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    int consNotePerBU = 0;
    try { consNotePerBU = AppServer.getIntSettingValue("CONSNOTEPERBU"); }
    catch (Exception ex) { ExceptionHandlerServer.handleWithLogOnly(ex, "Error"); }

    try
    {
      String sqlStatement = "SELECT DISTINCT CN.CONSIGNMENTNOTE_ID, CN.CONSIGNMENTNOTENUMBER, "+
                            "C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.CONSIGNMENTNOTETOEMAIL, "+
                            "c.communicationmethod_id, " +
                            "(select cm.code from communicationmethod cm where cm.communicationmethod_id = c.communicationmethod_id), "+
                            "DEP.DEPARTMENT_ID, DEP.CONSIGNMENTNOTETOEMAIL, "+
                            "DP.DELIVERYPOINT_ID, DP.CONSIGNMENTNOTETOEMAIL " +
                            "FROM CONSIGNMENTNOTE CN LEFT OUTER JOIN "+
                            "(DEPARTMENT_LINK DEPL LEFT OUTER JOIN DEPARTMENT DEP ON DEPL.DEPARTMENT_ID = DEP.DEPARTMENT_ID ) "+
                            "ON CN.DEPARTMENT_LINK_ID = DEPL.DEPARTMENT_LINK_ID "+
                            "LEFT OUTER JOIN "+
                            "(DELIVERYPOINT_LINK DPL LEFT OUTER JOIN DELIVERYPOINT DP ON DPL.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID ) "+
                            "ON CN.DELIVERYPOINT_LINK_ID = DPL.DELIVERYPOINT_LINK_ID ," +
                            " PACKINGNOTE PN, CUSTOMER C ";

      // Null bounds pass this test because equals with a null argument returns false; only a
      // single space or twelve Z characters switch the range off.
      if (consNotePerBU == 2 && !" ".equals(minBU) && !"ZZZZZZZZZZZZ".equals(maxBU))
        sqlStatement += " , BUSINESSUNIT BU ";

      sqlStatement +=
        "WHERE (CN.ROUTE_ID = ? OR PN.ROUTE_ID = ?) and CN.STATUS = ? and (PN.DELIVERYDATE = ? OR CN.DELIVERYDATE = ?) and CN.CUSTOMER_LINK_ID = C.CUSTOMER_ID AND PN.CONSIGNMENTNOTE_ID = CN.CONSIGNMENTNOTE_ID ";

      if (consNotePerBU == 2 && !" ".equals(minBU) && !"ZZZZZZZZZZZZ".equals(maxBU))
        sqlStatement += " and CN.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.CODE between ? and ? " ;
      else if (consNotePerBU == 0 || consNotePerBU == 1)
        sqlStatement += " and CN.BUSINESSUNIT_ID = ? ";

      sqlStatement += "ORDER BY CN.CONSIGNMENTNOTENUMBER";
      stmt = con.prepareStatement(sqlStatement);


      int idx = 1;
      stmt.setLong(idx++, routeID);
      stmt.setLong(idx++, routeID);
      // The status bound is 0, so only notes with status 0 are returned.
      stmt.setInt(idx++, 0);

      stmt.setDate(idx++,date);
      stmt.setDate(idx++,date);

      if (consNotePerBU == 2 && !" ".equals(minBU) && !"ZZZZZZZZZZZZ".equals(maxBU))
      {
        if (minBU != null && maxBU != null)
        {
          try
          {
            stmt.setString(idx++, minBU);
            stmt.setString(idx++, maxBU);
          }
          catch (Exception c)
          {
            stmt.setString(idx++, getSession().getCurrentBusinessUnit().getCode());
            stmt.setString(idx++, getSession().getCurrentBusinessUnit().getCode());
          }
        }
        else
        {
          stmt.setString(idx++, getSession().getCurrentBusinessUnit().getCode());
          stmt.setString(idx++, getSession().getCurrentBusinessUnit().getCode());
        }
      } else if (consNotePerBU == 0 || consNotePerBU == 1)
        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());

      rs = stmt.executeQuery();
      return getConsignmentNotesFromRS(rs);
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
   * Matches notes whose route, or a linked packing note's route, has a route number between
   * fromRoute and toRoute through the ROUTE table; status, date and business unit handling are the
   * same as in the single-route query.
   */
  @Override
  public List<ConsignmentNote> getConsignmentNotesForRouteAndDate(Date date, int fromRoute, int toRoute, String minBU, String maxBU) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    int consNotePerBU = 0;

    try { consNotePerBU = AppServer.getIntSettingValue("CONSNOTEPERBU"); }
    catch (Exception ex) { ExceptionHandlerServer.handleWithLogOnly(ex, "Error"); }


    try
    {
      String sqlStatement= "SELECT DISTINCT CN.CONSIGNMENTNOTE_ID, CN.CONSIGNMENTNOTENUMBER, "+
                            "C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.CONSIGNMENTNOTETOEMAIL, "+
                            "c.communicationmethod_id, " +
                            "(select cm.code from communicationmethod cm where cm.communicationmethod_id = c.communicationmethod_id), "+
                            "DEP.DEPARTMENT_ID, DEP.CONSIGNMENTNOTETOEMAIL, "+
                            "DP.DELIVERYPOINT_ID, DP.CONSIGNMENTNOTETOEMAIL " +
                            "FROM CONSIGNMENTNOTE CN LEFT OUTER JOIN "+
                            "(DEPARTMENT_LINK DEPL LEFT OUTER JOIN DEPARTMENT DEP ON DEPL.DEPARTMENT_ID = DEP.DEPARTMENT_ID ) "+
                            "ON CN.DEPARTMENT_LINK_ID = DEPL.DEPARTMENT_LINK_ID "+
                            "LEFT OUTER JOIN "+
                            "(DELIVERYPOINT_LINK DPL LEFT OUTER JOIN DELIVERYPOINT DP ON DPL.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID ) "+
                            "ON CN.DELIVERYPOINT_LINK_ID = DPL.DELIVERYPOINT_LINK_ID ," +
                            " PACKINGNOTE PN, CUSTOMER C, ROUTE R ";

      if (consNotePerBU == 2 && !" ".equals(minBU) && !"ZZZZZZZZZZZZ".equals(maxBU))
        sqlStatement += " , BUSINESSUNIT BU ";

      // A note can qualify through several routes or packing notes, and DISTINCT keeps a single
      // row for each note.
      sqlStatement +=
        "WHERE (CN.ROUTE_ID = R.ROUTE_ID OR PN.ROUTE_ID = R.ROUTE_ID) AND (R.ROUTENUMBER BETWEEN ? AND ?) and CN.STATUS = ? and (PN.DELIVERYDATE = ? OR CN.DELIVERYDATE = ?) and CN.CUSTOMER_LINK_ID = C.CUSTOMER_ID AND PN.CONSIGNMENTNOTE_ID = CN.CONSIGNMENTNOTE_ID ";

      if (consNotePerBU == 2 && !" ".equals(minBU) && !"ZZZZZZZZZZZZ".equals(maxBU))
        sqlStatement += " and CN.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID and BU.CODE between ? and ? ";
      else if (consNotePerBU == 0 || consNotePerBU == 1)
        sqlStatement += " and CN.BUSINESSUNIT_ID = ? ";

      sqlStatement += "ORDER BY CN.CONSIGNMENTNOTENUMBER";
      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      // BETWEEN is inclusive, so fromRoute 10 and toRoute 12 select routes 10, 11 and 12, while a
      // fromRoute above toRoute selects none.
      stmt.setInt(idx++, fromRoute);
      stmt.setInt(idx++, toRoute);
      stmt.setInt(idx++, 0);

      stmt.setDate(idx++,date);
      stmt.setDate(idx++,date);

      if (consNotePerBU == 2 && !" ".equals(minBU) && !"ZZZZZZZZZZZZ".equals(maxBU))
      {
        if (minBU != null && maxBU != null)
        {
          try
          {
            stmt.setString(idx++, minBU);
            stmt.setString(idx++, maxBU);
          }
          catch (Exception c)
          {
            stmt.setString(idx++, getSession().getCurrentBusinessUnit().getCode());
            stmt.setString(idx++, getSession().getCurrentBusinessUnit().getCode());
          }
        }
        else
        {
          stmt.setString(idx++, getSession().getCurrentBusinessUnit().getCode());
          stmt.setString(idx++, getSession().getCurrentBusinessUnit().getCode());
        }
      } else if (consNotePerBU == 0 || consNotePerBU == 1)
        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());

      rs = stmt.executeQuery();
      return getConsignmentNotesFromRS(rs);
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
   * Lists a customer's notes with status 0, highest number first, with figures for display:
   * department and delivery point descriptions, container count, colli total and net weight. Extra
   * criteria from sc are appended with and.
   */
  @Override
  public ArrayList<ConsignmentNote> getConsignmentNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // The fragment is inserted three times with two placeholders each, bound as 0 and 1, so only
    // packing notes with CORRECTCONSIGNMENTNOTE 0 that have no correcting note flagged 1 are
    // counted.
    String sqlForCorrectConsignmentNote =
        " and PN.CORRECTCONSIGNMENTNOTE = ? "
            + " and not exists (select 1"
            + "            from PACKINGNOTE CT"
            + "           where CT.CORRECTIONFORNOTE_ID = PN.PACKINGNOTE_ID"
            + "             and CT.CORRECTCONSIGNMENTNOTE = ?) ";
    try
    {
      String sqlStatement =
          "select cn.consignmentnote_id,\n" +
              "       cn.consignmentnotenumber,\n" +
              "       cn.deliverydate,\n" +
              "       (select d.description\n" +
              "          from department d\n" +
              "         where d.department_id = cn.department_link_id) dep_description,\n" +
              "       (select dp.description\n" +
              "          from deliverypoint dp\n" +
              "         where dp.deliverypoint_id = cn.deliverypoint_link_id) dp_description,\n" +
              "       (select count(pnc.packingnotecontainer_id)\n" +
              "          from packingnotecontainer pnc\n" +
              "         where pnc.packingnote_id in\n" +
              "               (select pn.packingnote_id\n" +
              "                  from packingnote pn\n" +
              "                 where pn.consignmentnote_id = cn.consignmentnote_id \n"
              + sqlForCorrectConsignmentNote + ")),\n" +
              "       (select sum(pn.numberofcolli)\n" +
              "          from packingnote pn\n" +
              "         where pn.consignmentnote_id = cn.consignmentnote_id\n" +
              sqlForCorrectConsignmentNote + "),\n" +
              "       (select sum(pnc.grossweight - pnc.tareweight)\n" +
              "          from packingnotecontainer pnc\n" +
              "         where pnc.packingnote_id in\n" +
              "               (select pn.packingnote_id\n" +
              "                  from packingnote pn\n" +
              "                 where pn.consignmentnote_id = cn.consignmentnote_id \n"
              + sqlForCorrectConsignmentNote + "))\n" +
              "  from consignmentnote cn\n" +
              " where cn.customer_link_id = ?\n" +
              " and cn.status = ?\n";

      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" and " + sqlWhere);

      sqlStatement += " order by cn.consignmentnotenumber desc";

      int idx = 1;
      stmt = con.prepareStatement(sqlStatement);

      // Six values for the three copies of the correction fragment, in text order: the container
      // count, the colli sum and the weight sum subqueries.
      stmt.setInt(idx++, 0);
      stmt.setInt(idx++, 1);
      stmt.setInt(idx++, 0);
      stmt.setInt(idx++, 1);
      stmt.setInt(idx++, 0);
      stmt.setInt(idx++, 1);

      // Then the customer and status 0; after these eight values, criteria values from sc are
      // bound starting at position 9.
      stmt.setLong(idx++, customerID);
      stmt.setInt(idx++, 0);

      if (sqlWhere != null)
        doBindVariables(idx++, stmt, sc);

      ArrayList<ConsignmentNote> al = new ArrayList<ConsignmentNote>();
      rs = stmt.executeQuery();

      while (rs.next())
      {
        idx = 1;
        ConsignmentNote cn = new ConsignmentNote(rs.getLong(idx++));
        cn.setNoteNumber(rs.getLong(idx++));
        cn.setDeliveryDate(rs.getDate(idx++));
        // Department and delivery point are empty objects carrying only a description, without
        // ids; the description is null when the subquery finds nothing.
        cn.setDepartment(new Department());
        cn.getDepartment().setDescription(rs.getString(idx++));
        cn.setDeliveryPoint(new DeliveryPoint());
        cn.getDeliveryPoint().setDescription(rs.getString(idx++));
        // getInt returns 0 for NULL, so a note without containers falls back to the colli total;
        // for example 3 containers and 10 colli show 3, while 0 containers and 10 colli show 10.
        // The chosen figure is carried in the stop number field.
        int noOfPNCs = rs.getInt(idx++);
        int noOfColli = rs.getInt(idx++);
        if (noOfPNCs > 0)
          cn.setStopNumber(noOfPNCs);
        else
          cn.setStopNumber(noOfColli);
        // The eighth column, the summed gross minus tare weight, is read as a long and carried in
        // the system user id field.
        cn.setSystemUserID(rs.getLong(idx++));
        al.add(cn);
      }
      return al;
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
   * Method checks if ConsignmentNote is in use.
   * @param noteNumber
   * @return the consignment note id, -1 if not found, -2 if its status is 1,
   *         -3 if one of its packing note lines is invoiced
   * @throws ServerArchipelException
   */
  @Override
  public long getConsignmentStateFroNoteNumber(long noteNumber) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {
      // The third column counts this note's packing note lines that already have an invoice
      // header; the lookup is limited to the current business unit.
      String sqlStatement =
      "  select cn.consignmentnote_id, "+
        "\t\t\t\t\tcn.status, "+
        "         (select count(1) " +
        "            from packingnote pn, packingnoteline pnl " +
        "           where pn.consignmentnote_id = cn.consignmentnote_id " +
        "             and pnl.packingnote_id = pn.packingnote_id " +
        "             and pnl.invoiceheader_id is not null " +
        "         )" +
        "     from consignmentnote cn " +
        "   where cn.consignmentnotenumber = ? " +
        "     and cn.businessunit_id = ? " ;
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, noteNumber);
      stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());

      rs = stmt.executeQuery();
      if (rs.next())
      {
        // Status 1 is checked first, so a note with status 1 and invoiced lines returns -2, not
        // -3; a note with status 0 and two invoiced lines returns -3, and one with none returns
        // its id.
        if (rs.getLong(2) == 1)
          return -2;
        if (rs.getLong(3) > 0)
          return -3;
        return rs.getLong(1);
      }
      else
        return -1;
    } catch (Exception e)
    {
      // An error is passed to the handler and then reported as -1, the same value as not found.
      ExceptionHandlerServer.handle(e);
      return -1;
    } finally
    {

      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Detaches all packing notes from the consignment note; the note itself is kept.
   * @param id ConsignmentNote
   * @throws ServerArchipelException
   */
  @Override
  public void cancelConsignmentNote(long id) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try
    {
      String sqlStatement = "    update packingnote pn " +
                            "      set pn.consignmentnote_id = null " +
                            "    where pn.consignmentnote_id = ? ";
      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, id);
      // All packing notes of the note are detached in one update, and finding none is not an
      // error.
      stmt.executeUpdate();
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      // Errors while closing go to the same handler instead of escaping from the finally block.
      try
      {
        DbUtils.close(stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handle(e);
      }
    }
  }

  /**
   * Turns rows of the three list queries into notes, reading columns by position: id, number,
   * customer id, customer number, customer email flag, communication method id and code,
   * department id and flag, delivery point id and flag. An email flag becomes true only for Y in
   * any case, and NULL gives false.
   */
  private List<ConsignmentNote> getConsignmentNotesFromRS(ResultSet rs) throws SQLException
  {
    List<ConsignmentNote> al = new ArrayList<ConsignmentNote>();
    while (rs.next())
    {
      int index = 1;
      ConsignmentNote consignmentnote = new ConsignmentNote(rs.getLong(
          index++));
      consignmentnote.setNoteNumber(rs.getLong(index++));
      consignmentnote.setCustomer(new Customer(rs.getLong(index++)));
      consignmentnote.getCustomer().setNumber(rs.getLong(index++));
      consignmentnote.getCustomer().setConsignmentnoteToEmail("Y".equalsIgnoreCase(rs.getString(index++)));

      // A communication method object is created for each row even when the customer has none; its
      // id is then 0 and its code null.
      consignmentnote.getCustomer().setCommunicationMethod(
          new CommunicationMethod(rs.getLong(index++)));
      consignmentnote.getCustomer().getCommunicationMethod().setCode(rs.getString(
          index++));

      // When the department id is NULL, no department is attached and its flag column is skipped
      // by the index++ below, keeping the delivery point id and flag at columns 10 and 11.
      long idDep = rs.getLong(index++);
      if (!rs.wasNull())
      {
        consignmentnote.setDepartment(new Department(idDep));
        consignmentnote.getDepartment().setConsignmentnoteToEmail("Y".equalsIgnoreCase(rs.getString(index++)));
      }
      else
        index++;


      long idDp = rs.getLong(index++);
      if (!rs.wasNull())
      {
        consignmentnote.setDeliveryPoint(new DeliveryPoint(idDp));
        consignmentnote.getDeliveryPoint().setConsignmentnoteToEmail("Y".equalsIgnoreCase(rs.getString(index++)));
      }
      else
        index++;


      al.add(consignmentnote);
    }
    return al;
  }

  /**
   * Static so the constructor can assign it; the statement reads the row's user and timestamp with
   * for update, which locks that row for the rest of the transaction.
   */
  private static String getLockAndGetUpdateInfo()
  {
    return "select systemuser_id, timestamp from CONSIGNMENTNOTE where consignmentnote_id = ? for update ";
  }

  /**
   * Maps the two supported property names to columns qualified with the cn alias; any other name
   * throws IllegalArgumentException, and a null name throws NullPointerException.
   */
  @Override
  public String getDBColumnByProperty(String property)
  {
    if(property.equals("noteNumber"))
      return "cn.consignmentnotenumber";
    if(property.equals("deliveryDate"))
      return "cn.deliverydate";
    throw new IllegalArgumentException("Wrong property : " + property);
  }

  /**
   * Builds the list of notes to be emailed from V_CONSIGNMENTNOTES2SEND, for every business unit
   * belonging to the given plant, ordered by t.code and then note id.
   */
  @Override
  public ArrayList<SendReportsByEmail.POEmailEntity> getConsignmentNotesToBeSendByEmail(long plantID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    ArrayList<SendReportsByEmail.POEmailEntity> data = null;


    int sendEmailCN = 0;
    try { sendEmailCN = AppServer.getIntSettingValue("SENDEMAILCONSIGNMENTNOTE"); }
    catch (Exception ex) { ExceptionHandlerServer.handleWithLogOnly(ex, "Error"); }


    try
    {
      // Contact number, name, email and the email permission flag are each taken from the
      // department first, then the delivery point, then the customer's consignment contact. Each
      // column falls back separately, so one row can mix values from different levels when some
      // are NULL.
      String sqlStatement =
          "SELECT t.consignmentnote_id, t.notenumber, c.customernumber, c.name, \n" +
              "       COALESCE(cpd.contactpersonnumber, COALESCE(cpdp.contactpersonnumber, cpc.contactpersonnumber)), \n"
              +
              "       COALESCE(cpd.name, COALESCE(cpdp.name, cpc.name)),\n" +
              "       COALESCE(cpd.email, COALESCE(cpdp.email, cpc.email)),\n" +
              "       COALESCE(d.consignmentnotetoemail, COALESCE(dp.consignmentnotetoemail, c.consignmentnotetoemail)) \n"
              +
              "FROM V_CONSIGNMENTNOTES2SEND t \n" +
              "     LEFT OUTER JOIN department d \n" +
              "          LEFT OUTER JOIN contactperson cpd ON cpd.contactperson_id = d.contactperson_id \n" +
              "     ON d.department_id = t.department_link_id \n" +
              "     LEFT OUTER JOIN deliverypoint dp \n" +
              "          LEFT OUTER JOIN contactperson cpdp ON cpdp.contactperson_id = dp.contactperson_id \n" +
              "     ON t.deliverypoint_link_id = dp.deliverypoint_id \n" +
              "     LEFT OUTER JOIN customer c \n" +
              "          LEFT OUTER JOIN contactperson cpc ON cpc.contactperson_id = c.consignmentcontactperson_id \n" +
              "     ON t.customer_link_id = c.customer_id \n" +
              "WHERE t.businessunit_id IN (SELECT bu.businessunit_id FROM businessunit bu WHERE bu.plant_id = ?) \n";
      // With SENDEMAILCONSIGNMENTNOTE set to 1, only notes delivered today or earlier are listed;
      // any other value, or a failed setting read that leaves 0, adds no date limit.
      if (sendEmailCN == 1)
      {
        sqlStatement += " AND t.deliverydate <= ? ";
      }
      sqlStatement += " ORDER BY t.code, t.consignmentnote_id ";

      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setLong(idx++, plantID);
      if (sendEmailCN == 1)
      {
        // Today's date comes from the server clock at the time of the call.
        stmt.setDate(idx++, new Date(System.currentTimeMillis()));
      }

      data = new ArrayList<SendReportsByEmail.POEmailEntity>();
      SendReportsByEmail.POEmailEntity pn = null;

      rs = stmt.executeQuery();
      while (rs.next())
      {
        idx = 1;

        long id = rs.getLong(idx++);
        long noteNumber = rs.getLong(idx++);
        long custNr = rs.getLong(idx++);
        String custName = rs.getString(idx++);
        // getLong gives 0 when no contact person is found at any level.
        long cpNumber = rs.getLong(idx++);
        String cpName = rs.getString(idx++);
        String email = rs.getString(idx++);
        // Permission is true only for Y in any case, so a NULL flag at all three levels gives
        // false.
        boolean allowEmail = "Y".equalsIgnoreCase(rs.getString(idx++));
        pn = new SendReportsByEmail.POEmailEntity(id, noteNumber, custNr, custName, cpNumber, cpName, email, allowEmail, -1);
        data.add(pn);
      }
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
    // Returns an empty list when nothing matches; when an error reaches the handler before the
    // list is created and the handler returns, the result is null, and otherwise it holds the rows
    // read so far.
    return data;
  }


}
