/*
 * Maps rows of the IPOLINESDOLINE table, each linking a purchase order line to a work order line
 * with the user and time of its last write, to IPOLineSDOLine objects and back. The constructor
 * gives the inherited delegate fields its insert, update, delete, single-row select and locking
 * SQL. loadInfo, create and store work on statements prepared from those strings, so their
 * parameter order must match them. getCollection and getIPOLine run their own queries on the
 * current transaction connection and pass failures to ExceptionHandlerServer.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.IPOLineSDOLine;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDIPOLineSDOLine extends PersistenceDelegate<IPOLineSDOLine> implements IPDIPOLineSDOLine
{
  /**
   * Fills the inherited statement fields once per instance, so the SQL builders below must stay in
   * step with the bind order used in loadInfo and createOrStore.
   */
  public PDIPOLineSDOLine()
  {
    CREATE = getSQLInsert();
    STORE = getSQLUpdate();
    REMOVE = getSQLDelete();
    LOAD = getSQLSelectOneRecord();
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }

  public ArrayList<IPOLineSDOLine> getCollection(SelectionCriteria sc) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<IPOLineSDOLine> al = null;

    try
    {
      // The base query ends in "where 0=0", so any criteria can be appended with a plain AND
      // without checking whether a WHERE already exists.
      String sqlStatement = getSQLSelectAll();
      String sqlWhere = getSQLWhere(sc);

      if (sqlWhere != null) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

      stmt = con.prepareStatement(sqlStatement);

      // Variables are bound only when criteria produced a clause; getSQLWhere and doBindVariables
      // must emit and bind placeholders in the same order.
      if (sqlWhere != null) doBindVariables(stmt, sc);

      rs = stmt.executeQuery();
      // The fetch size serves only as an initial capacity hint and may be 0; the list still grows
      // as rows are read.
      al = new ArrayList<IPOLineSDOLine>(rs.getFetchSize());

      while (rs.next())
      {
        long id;
        // Columns are read in the select-list order: ID, purchase order line, work order line,
        // user, timestamp; the linked lines get only their IDs.
        int index = 1;

        id = rs.getLong(index++);

        IPOLineSDOLine ipolinesdoline = new IPOLineSDOLine(id);
        ipolinesdoline.setPurchaseOrderLine(new PurchaseOrderLine(rs.getLong(index++)));
        ipolinesdoline.setWorkOrderLine(new WorkOrderLine(rs.getLong(index++)));
        ipolinesdoline.setSystemUserID(rs.getLong(index++));
        ipolinesdoline.setTimestamp(rs.getTimestamp(index++));

        al.add(ipolinesdoline);
      }
    }
    catch (Exception e)
    {
      // If the handler returns instead of throwing, the caller gets null or the rows read before
      // the failure.
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      try
      {
        DbUtils.close(rs, stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handle(e);
      }
    }
    return al;
  }

  public void loadInfo(PreparedStatement stmt, IPOLineSDOLine ipolinesdoline) throws Exception
  {
    int index = 1;
    ResultSet rs = null;
    try
    {
      // LOAD has one placeholder, the record ID, which the caller must have set on the object.
      stmt.setLong(1, ipolinesdoline.getID());
      rs = stmt.executeQuery();
      // No matching row raises an SQLException carrying the NO_DATA_FOUND code rather than leaving
      // the object half-filled.
      if (rs.next())
      {
        // Starts at column 2 because column 1 is the ID already held by the object.
        index = 2;
        ipolinesdoline.setPurchaseOrderLine(new PurchaseOrderLine(rs.getLong(index++)));
        ipolinesdoline.setWorkOrderLine(new WorkOrderLine(rs.getLong(index++)));
        ipolinesdoline.setSystemUserID(rs.getLong(index++));
        ipolinesdoline.setTimestamp(rs.getTimestamp(index++));
      }
      else throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    finally
    {
      DbUtils.close(rs);
    }
  }

  public void loadDetails(IPOLineSDOLine ipolinesdoline) throws ServerArchipelException
  {
  }

  /**
   * On create, parameter 1 is a fresh ID and the four fields take 2 to 5; on store, the fields
   * take 1 to 4 and the ID goes to 5 for the WHERE clause.
   */
  public long createOrStore(PreparedStatement stmt, IPOLineSDOLine ipolinesdoline, long sysUserID, boolean createOperation)
    throws Exception
  {
    long id = 0;
    int index = 1;
    if (createOperation)
    {
      try
      {
        id = getTableNextID(Transaction.getConnection(), "IPOLINESDOLINE");
      }
      catch (Exception ex)
      {
        // The cause of the ID lookup failure is dropped in favour of a localized message.
        throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
      }
      ipolinesdoline.setID(id);
      stmt.setLong(1, ipolinesdoline.getID());
      index++;
    }
    stmt.setLong(index++, ipolinesdoline.getPurchaseOrderLine().getID());
    stmt.setLong(index++, ipolinesdoline.getWorkOrderLine().getID());
    stmt.setLong(index++, sysUserID);
    // The stored timestamp is always the server's current time, not any value held on the object.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    if (!createOperation) stmt.setLong(index++, ipolinesdoline.getID());
    int rows = stmt.executeUpdate();
    // An update touching zero rows means the record is gone; create returns the new ID, while
    // store returns 0.
    if (!createOperation && rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

    return id;
  }

  public long create(PreparedStatement stmt, IPOLineSDOLine ipolinesdoline, long sysUserID) throws Exception
  {
    return createOrStore(stmt, ipolinesdoline, sysUserID, true);
  }

  public void store(PreparedStatement stmt, IPOLineSDOLine ipolinesdoline, long sysUserID) throws Exception
  {
    createOrStore(stmt, ipolinesdoline, sysUserID, false);
  }

  private static String getSQLSelectAll()
  {
    return " select IPOLINESDOLINE_ID, PURCHASEORDERLINE_ID, WORKORDERLINE_ID, SYSTEMUSER_ID, "
      + "TIMESTAMP " + " from IPOLINESDOLINE "
      + " where 0=0"
      ;
  }

  private static String getSQLSelectOneRecord()
  {
    return
      " select IPOLINESDOLINE_ID, PURCHASEORDERLINE_ID, WORKORDERLINE_ID, SYSTEMUSER_ID, "
      + "TIMESTAMP " + " from IPOLINESDOLINE "
      + " where IPOLINESDOLINE_ID = ? ";
  }

  private static String getSQLInsert()
  {
    return " insert into IPOLINESDOLINE "
      + " (IPOLINESDOLINE_ID, PURCHASEORDERLINE_ID, WORKORDERLINE_ID, SYSTEMUSER_ID, "
      + "TIMESTAMP ) "
      + " values ( " + getParams(5) + " )";
  }

  private static String getSQLUpdate()
  {
    return " update IPOLINESDOLINE "
      + " set "
      + " PURCHASEORDERLINE_ID = ?, WORKORDERLINE_ID = ?, SYSTEMUSER_ID = ?, "
      + "TIMESTAMP = ? "
      + " where IPOLINESDOLINE_ID = ? ";
  }

  private static String getSQLDelete()
  {
    return " delete from IPOLINESDOLINE where IPOLINESDOLINE_ID = ? ";
  }

  private static String getLockAndGetUpdateInfo()
  {
    // Locks the row for the rest of the transaction and returns the last writer and time of the
    // change.
    return " select SYSTEMUSER_ID, TIMESTAMP from IPOLINESDOLINE where IPOLINESDOLINE_ID = ? for update ";
  }

  public boolean createIPOLineSDOLine(long woID, long wolID, long purchaseOrderLineID) throws ServerArchipelException
  {
    boolean result = true;
    try
    {
      // The new link carries only the two line IDs; its own ID is assigned during create.
      IPOLineSDOLine ipoLineSDOLine = new IPOLineSDOLine();
      ipoLineSDOLine.setWorkOrderLine(new WorkOrderLine(wolID));
      ipoLineSDOLine.setPurchaseOrderLine(new PurchaseOrderLine(purchaseOrderLineID));
      create(ipoLineSDOLine);
    }
    catch (Exception ex)
    {
      // Any exception sets the result to false before it reaches the handler.
      result = false;
      ExceptionHandlerServer.handle(ex, " ");
    }
    return result;
  }

  public PurchaseOrderLine getIPOLine(long wolID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    PurchaseOrderLine ipoLine = null;

    try
    {
      // Joins through the link table to return the purchase order line tied to a work order line,
      // with its header ID.
      String sqlStatement = "select POL.PURCHASEORDERLINE_ID, POL.PURCHASEORDERHEADER_ID \n" +
        "  from IPOLINESDOLINE I, PURCHASEORDERLINE POL \n" +
        " where I.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID \n" +
        "   and I.WORKORDERLINE_ID = ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, wolID);
      rs = stmt.executeQuery();
      // Only the first matching row is used if several links exist for the same work order line.
      if (rs.next())
      {
        int index = 1;
        ipoLine = new PurchaseOrderLine(rs.getLong(index++));
        ipoLine.setPurchaseOrderHeader(new PurchaseOrderHeader(rs.getLong(index++)));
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
    // Null when no link exists for the given work order line.
    return ipoLine;
  }
}
