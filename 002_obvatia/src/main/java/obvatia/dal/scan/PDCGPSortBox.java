/*
 * Maps rows of table CGPSORTBOX to CGPSortBox objects and back, and answers box-selection queries,
 * most of them scoped to the workstation of the current session. The constructor hands the
 * inherited persistence machinery its insert, update, delete, select-one and lock statements.
 * create and store both run through createOrStore, and loadInfo and getCollection read rows in the
 * same fifteen-column order those statements use. Foreign keys come back as id-only Workstation,
 * Customer, Route and CGPBatch objects, which loadDetails passes on for loading. The custom
 * queries each take their connection from Transaction, close their own result set and statement
 * through DbUtils, and pass failures to ExceptionHandlerServer.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.bl.scan.CGPBatch;
import obvatia.bl.scan.CGPSortBox;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCGPSortBox
      extends PersistenceDelegate<CGPSortBox>
      implements IPDCGPSortBox
{
   /**
    * Fills the inherited statement fields from the static builders below. The column lists in
    * those strings fix the parameter and column positions that createOrStore and loadInfo count
    * through, so a column added to one builder must be added to all of them and to both index
    * walks.
    */
   public PDCGPSortBox()
   {
      CREATE = getSQLInsert();
      STORE  = getSQLUpdate();
      REMOVE = getSQLDelete();
      LOAD   = getSQLSelectOneRecord();
      LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
   }
   @Override
   public ArrayList<CGPSortBox> getCollection(SelectionCriteria  sc) throws ServerArchipelException
   {
      Connection            con  = Transaction.getConnection();
      PreparedStatement     stmt = null;
      ResultSet             rs   = null;
      ArrayList<CGPSortBox> al   = null;

      try
      {
         // The select-all text ends in where 0=0, so criteria can be appended with AND without
         // checking whether a WHERE already exists; with no criteria the query returns every sort
         // box of every workstation.
         String sqlStatement = getSQLSelectAll();
         String sqlWhere     = getSQLWhere(sc);

         if (sqlWhere != null)
         {
            sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
         }
         stmt = con.prepareStatement(sqlStatement);
         // Binding only when a WHERE fragment was produced keeps the placeholder count in step
         // with the statement text.
         if (sqlWhere != null)
         {
            doBindVariables(stmt, sc);
         }
         rs = stmt.executeQuery();
         // getFetchSize is only a driver hint, so here it serves just as an initial capacity; the
         // list still grows as rows are added.
         al = new ArrayList<>(rs.getFetchSize());
         while (rs.next())
         {
            // PK
            long id    = rs.getLong(1);
            // Column 1 is the key read above; index is moved to 2 so the reads below walk columns
            // 2 to 15 in select-all order, ending with TIMESTAMP at 15.
            int  index = 1;

            index++;

            CGPSortBox cgpsortbox = new CGPSortBox(id);
            // WORKSTATION_ID
            long id1 = rs.getLong(index++);

            // getLong returns 0 for SQL NULL, so wasNull is what tells a missing workstation from
            // id 0; the reference built here carries only the id.
            if (rs.wasNull()) cgpsortbox.setWorkstation(null);
            else              cgpsortbox.setWorkstation(new Workstation(id1));
            // CUSTOMER_ID
            long id2 = rs.getLong(index++);

            if (rs.wasNull()) cgpsortbox.setCustomer(null);
            else              cgpsortbox.setCustomer(new Customer(id2));
            // CUSTOMERNUMBER
            cgpsortbox.setCustomerNumber(rs.getLong(index++));

            // SORTSTRING
            cgpsortbox.setSortString(rs.getString(index++));

            // BOXNUMBER
            cgpsortbox.setBoxNumber(rs.getInt(index++));

            // STATUS
            cgpsortbox.setStatus(rs.getInt(index++));

            // VOLUME
            cgpsortbox.setVolume(rs.getFloat(index++));

            // ROUTE_ID
            long id3 = rs.getLong(index++);

            if (rs.wasNull()) cgpsortbox.setRoute(null);
            else              cgpsortbox.setRoute(new Route(id3));
            // ROUTENUMBER
            cgpsortbox.setRouteNumber(rs.getInt(index++));

            // STOPNUMBER
            cgpsortbox.setStopNumber(rs.getInt(index++));

            // DELIVERYDATE
            cgpsortbox.setDeliveryDate(rs.getDate(index++));

            // CGPBATCH_ID
            long id4 = rs.getLong(index++);

            // Only the four foreign keys get a wasNull check; CUSTOMERNUMBER, BOXNUMBER, STATUS,
            // VOLUME, ROUTENUMBER, STOPNUMBER and SYSTEMUSER_ID read a NULL as 0, while
            // SORTSTRING, DELIVERYDATE and TIMESTAMP read it as null.
            if (rs.wasNull()) cgpsortbox.setCgpBatch(null);
            else              cgpsortbox.setCgpBatch(new CGPBatch(id4));
            // SYSTEMUSER_ID
            cgpsortbox.setSystemUserID(rs.getLong(index++));

            // TIMESTAMP
            cgpsortbox.setTimestamp(rs.getTimestamp(index++));

            al.add(cgpsortbox);
         }
      }
      catch(Exception e)
      {
         // If handle returns instead of throwing, the method still returns al: null when the
         // failure came before the query ran, otherwise the rows read so far.
         ExceptionHandlerServer.handle(e);
      }
      finally
      {
         DbUtils.close(rs, stmt);
      }
      return al;
   }
   @Override
   public void loadInfo(PreparedStatement stmt, CGPSortBox po) throws Exception
   {
      int          index = 1;
      CGPSortBox   cgpsortbox = po;
      ResultSet    rs = null;

      try
      {
         // Binds the sort box id as the only parameter, so stmt must be a select-one-record query
         // whose columns follow getSQLSelectOneRecord.
         stmt.setLong(1, cgpsortbox.getID());
         rs = stmt.executeQuery();
         // Column 1 repeats the key already set on po, so reading starts at column 2. The null
         // handling matches getCollection, and fields are written into the caller's object rather
         // than a new one.
         if (rs.next())
         {
            // PK 1
            index=2;
            // WORKSTATION_ID
            long id1 = rs.getLong(index++);

            if (rs.wasNull()) cgpsortbox.setWorkstation(null);
            else              cgpsortbox.setWorkstation(new Workstation(id1));
            // CUSTOMER_ID
            long id2 = rs.getLong(index++);

            if (rs.wasNull()) cgpsortbox.setCustomer(null);
            else              cgpsortbox.setCustomer(new Customer(id2));
            // CUSTOMERNUMBER
            cgpsortbox.setCustomerNumber(rs.getLong(index++));

            // SORTSTRING
            cgpsortbox.setSortString(rs.getString(index++));

            // BOXNUMBER
            cgpsortbox.setBoxNumber(rs.getInt(index++));

            // STATUS
            cgpsortbox.setStatus(rs.getInt(index++));

            // VOLUME
            cgpsortbox.setVolume(rs.getFloat(index++));

            // ROUTE_ID
            long id3 = rs.getLong(index++);

            if (rs.wasNull()) cgpsortbox.setRoute(null);
            else              cgpsortbox.setRoute(new Route(id3));
            // ROUTENUMBER
            cgpsortbox.setRouteNumber(rs.getInt(index++));

            // STOPNUMBER
            cgpsortbox.setStopNumber(rs.getInt(index++));

            // DELIVERYDATE
            cgpsortbox.setDeliveryDate(rs.getDate(index++));

            // CGPBATCH_ID
            long id4 = rs.getLong(index++);

            if (rs.wasNull()) cgpsortbox.setCgpBatch(null);
            else              cgpsortbox.setCgpBatch(new CGPBatch(id4));
            // SYSTEMUSER_ID
            cgpsortbox.setSystemUserID(rs.getLong(index++));

            // TIMESTAMP
            cgpsortbox.setTimestamp(rs.getTimestamp(index++));

         }
         else
         {
            // A missing row surfaces as an SQLException with NO_DATA_FOUND as its vendor code, and
            // po keeps its previous field values.
            throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
         }
      }
      finally
      {
         // Only the result set is closed here; stmt is left to the caller.
         DbUtils.close(rs);
      }
   }
   @Override
   public void loadDetails(CGPSortBox po) throws ServerArchipelException
   {
      // to load object reference with detail information
      CGPSortBox   cgpsortbox = po;

      // Workstation, customer and route are passed on whatever their value; the batch is loaded
      // only when one is set.
      genericLoadInfo(cgpsortbox.getWorkstation());
      genericLoadInfo(cgpsortbox.getCustomer());
      genericLoadInfo(cgpsortbox.getRoute());
      if (cgpsortbox.getCgpBatch() != null)
         genericLoadInfo(cgpsortbox.getCgpBatch());
   }
   /**
    * Shared body of create and store. For an insert, position 1 takes a fresh key and the fourteen
    * data columns fill 2 to 15; for an update the same fourteen fill 1 to 14 and the key goes to
    * 15 for the WHERE clause. SYSTEMUSER_ID comes from sysUserID, not from the object, and
    * TIMESTAMP is always the current time. Returns the new key on create and 0 on store.
    */
   public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation ) throws Exception
   {
      long id=0;
      int          index=1;
      CGPSortBox   cgpsortbox = (CGPSortBox)po;
      //Unique ID
      if (createOperation)
      {
         try
         {
            // The next key comes from getTableNextID for table CGPSORTBOX on the transaction's
            // connection; any failure is replaced by an SQLException carrying only the localized
            // msgFail_to_get_nextID text.
            id = getTableNextID( Transaction.getConnection(), "CGPSORTBOX" );
         }
         catch (Exception ex)
         {
            throw new SQLException(getResourceBundle().
                                   getString("msgFail_to_get_nextID"));
         }
         // The key is written to the object before the insert runs, so po carries it even if
         // executeUpdate then fails.
         cgpsortbox.setID(id);
         stmt.setLong(1,cgpsortbox.getID());
         index++;
      }
      // WORKSTATION_ID
      if (cgpsortbox.getWorkstation() == null) stmt.setNull(index++, Types.NUMERIC);
      else

         stmt.setLong(index++, cgpsortbox.getWorkstation().getID());
      // CUSTOMER_ID
      if (cgpsortbox.getCustomer() == null) stmt.setNull(index++, Types.NUMERIC);
      else

         stmt.setLong(index++, cgpsortbox.getCustomer().getID());
      // CUSTOMERNUMBER
      stmt.setLong(index++, cgpsortbox.getCustomerNumber());
      // SORTSTRING
      stmt.setString(index++, cgpsortbox.getSortString());
      // BOXNUMBER
      stmt.setInt(index++, cgpsortbox.getBoxNumber());
      // STATUS
      stmt.setInt(index++, cgpsortbox.getStatus());
      // VOLUME
      stmt.setFloat(index++, cgpsortbox.getVolume());
      // ROUTE_ID
      if (cgpsortbox.getRoute() == null) stmt.setNull(index++, Types.NUMERIC);
      else

         stmt.setLong(index++, cgpsortbox.getRoute().getID());
      // ROUTENUMBER
      stmt.setInt(index++, cgpsortbox.getRouteNumber());
      // STOPNUMBER
      stmt.setInt(index++, cgpsortbox.getStopNumber());
      // DELIVERYDATE
      if (cgpsortbox.getDeliveryDate() == null) stmt.setNull(index++, Types.DATE);
      else

         stmt.setDate(index++,cgpsortbox.getDeliveryDate());
      // CGPBATCH_ID
      if (cgpsortbox.getCgpBatch() == null) stmt.setNull(index++, Types.NUMERIC);
      else

         stmt.setLong(index++, cgpsortbox.getCgpBatch().getID());
      // SYSTEMUSER_ID
      stmt.setLong(index++, sysUserID);
      // TIMESTAMP
      stmt.setTimestamp(index++,new Timestamp(System.currentTimeMillis()));
      // The update text ends with WHERE CGPSORTBOX_ID = ?, which after the fourteen columns is
      // position 15.
      if (!createOperation)
      {
         stmt.setLong(index++, po.getID());  // only for Update
      }
      int rows = stmt.executeUpdate();
      // An update that matched no row is reported as NO_DATA_FOUND; an insert's row count is not
      // checked.
      if ((!createOperation) && (rows==0))
         throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      return(id);
   }
   @Override
   public long create(PreparedStatement stmt,  CGPSortBox po, long sysUserID) throws Exception
   {
      return createOrStore(stmt, po, sysUserID, true);
   }

   @Override
   public void store(PreparedStatement stmt,  CGPSortBox po, long sysUserID) throws Exception
   {
      createOrStore(stmt,po,sysUserID,false);
   }
   /**
    * Only the property name WORKSTATION_ID maps to a column, and to the same name; any other
    * property yields null, and a null property makes the String switch throw NullPointerException.
    */
   @Override
   public String getDBColumnByProperty(String property)
   {
      switch (property)
      {
         case "WORKSTATION_ID" :
            return "WORKSTATION_ID";
         default:
            return null;
      }
   }
   private static String getSQLSelectAll()
   {
      StringBuilder sql = new StringBuilder(" select CGPSORTBOX_ID, WORKSTATION_ID, CUSTOMER_ID, CUSTOMERNUMBER, SORTSTRING, BOXNUMBER, STATUS, VOLUME, ROUTE_ID, ROUTENUMBER, STOPNUMBER, DELIVERYDATE, CGPBATCH_ID, SYSTEMUSER_ID, TIMESTAMP"
      + "  from CGPSORTBOX "
      + " where 0=0");
      return sql.toString();
   }
   private static String getSQLSelectOneRecord()
   {
            StringBuilder sql = new StringBuilder(" select CGPSORTBOX_ID, WORKSTATION_ID, CUSTOMER_ID, CUSTOMERNUMBER, SORTSTRING, BOXNUMBER, STATUS, VOLUME, ROUTE_ID, ROUTENUMBER, STOPNUMBER, DELIVERYDATE, CGPBATCH_ID, SYSTEMUSER_ID, TIMESTAMP"
      + "  from CGPSORTBOX "
      + " where CGPSORTBOX_ID = ? ");
      return sql.toString();
   }
   private static String getSQLInsert()
   {
      // getParams(15) is sized to the fifteen listed columns and the fifteen values createOrStore
      // binds on create.
      StringBuilder sql = new StringBuilder(" insert into CGPSORTBOX "
      + " (CGPSORTBOX_ID, WORKSTATION_ID, CUSTOMER_ID, CUSTOMERNUMBER, SORTSTRING, BOXNUMBER, STATUS, VOLUME, ROUTE_ID, ROUTENUMBER, STOPNUMBER, DELIVERYDATE, CGPBATCH_ID, SYSTEMUSER_ID, TIMESTAMP )"
      + " values ( " + getParams(15) + " )");
      return sql.toString();
   }
   private static String getSQLUpdate()
   {
      // The key is not in the SET list, so an update never changes CGPSORTBOX_ID.
      StringBuilder sql = new StringBuilder(" update CGPSORTBOX "
      + " set  WORKSTATION_ID = ?, CUSTOMER_ID = ?, CUSTOMERNUMBER = ?, SORTSTRING = ?, BOXNUMBER = ?, STATUS = ?, VOLUME = ?, ROUTE_ID = ?, ROUTENUMBER = ?, STOPNUMBER = ?, DELIVERYDATE = ?, CGPBATCH_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
      + " where CGPSORTBOX_ID = ? ");
      return sql.toString();
   }
   private static String getSQLDelete()
   {
      StringBuilder sql = new StringBuilder(" delete from CGPSORTBOX where "
      + "CGPSORTBOX_ID = ? ");
      return sql.toString();
   }
   private static String getLockAndGetUpdateInfo()
   {
      // Locks the row with for update and reads the two audit columns that createOrStore rewrites
      // on every save.
      StringBuilder sql = new StringBuilder(" select SYSTEMUSER_ID, TIMESTAMP "
      + "from CGPSORTBOX where CGPSORTBOX_ID = ? for update ");
      return sql.toString();
   }
   @Override
   public int getMinBoxNumberWhereThisFits(long customerID, String sortString, float volume) throws ServerArchipelException
   {
      // Finds the lowest box number among the session workstation's status-0 boxes for this
      // customer and sort string, and when the workstation has a box capacity, only among boxes
      // with room left for volume. Returns 0 when no box qualifies.
      Connection        con  = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet         rs   = null;
      int               boxNumber = 0;
      
      try
      {
         // The inner try hands failures to ExceptionHandlerServer while the outer finally still
         // closes the result set and statement; the same layout recurs in later queries.
         try
         {
            String sqlStatement = "select min(sb.boxnumber)\n" +
                                  "  from cgpsortbox sb\n" +
                                  " where sb.workstation_id = ?\n" +
                                  "   and sb.customer_id = ?\n" +
                                  "   and sb.sortstring = ?\n" +
                                  "   and sb.status = ?\n";

            // A capacity of 0 switches the volume limit off; otherwise a box fits when its current
            // volume plus volume stays within capacity, so capacity 10.0 and volume 2.5 admit
            // boxes holding at most 7.5.
            if (getSession().getWorkstation().getCgpBoxVolume() != 0)
               sqlStatement += "   and sb.volume <= ? ";
            
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            
            stmt.setLong(idx++, getSession().getWorkstationID());
            stmt.setLong(idx++, customerID);
            stmt.setString(idx++, sortString);
            stmt.setInt(idx++, 0);
            // This test must match the one that appended the clause, or the placeholder count and
            // the statement text fall out of step.
            if (getSession().getWorkstation().getCgpBoxVolume() != 0)
               stmt.setFloat(idx++, getSession().getWorkstation().getCgpBoxVolume() - volume);

            rs = stmt.executeQuery();
            // min always yields one row, NULL when nothing matched; wasNull turns that into 0, so
            // 0 stands for no fitting box.
            if (rs.next())
            {
               boxNumber = rs.getInt(1);
               if (rs.wasNull())
                  return 0;
               else
                  return boxNumber;               
            }
         }
         catch(Exception e)
         {
            ExceptionHandlerServer.handle(e);
         }
      }
      finally
      {
         DbUtils.close(rs, stmt);
      }
      // Reached only when handle returns after a failure.
      return boxNumber;
   }

   @Override
   public int getMaxBoxNumber() throws ServerArchipelException
   {
      // Highest box number at the session workstation over every status; 0 when the workstation
      // has no boxes.
      Connection        con  = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet         rs   = null;
      int               boxNumber = 0;
      
      try
      {
         try
         {
            String sqlStatement = "select max(sb.boxnumber)\n" +
                                  "  from cgpsortbox sb\n" +
                                  " where sb.workstation_id = ?\n";
            
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            
            stmt.setLong(idx++, getSession().getWorkstationID());
            rs = stmt.executeQuery();
            if (rs.next())
            {
               boxNumber = rs.getInt(1);
               if (rs.wasNull())
                  return 0;
               else
                  return boxNumber;               
            }
         }
         catch(Exception e)
         {
            ExceptionHandlerServer.handle(e);
         }
      }
      finally
      {
         DbUtils.close(rs, stmt);
      }
      return boxNumber;
   }

   @Override
   public int getBoxNumberWithFewestExtraBags(long customerID, String sortString) throws ServerArchipelException
   {
      // Chooses, among the session workstation's status-0 boxes of this customer, the one holding
      // the fewest items whose product has extrabag Y, breaking ties by lowest box number. For
      // example, boxes 3, 5 and 2 holding 1, 0 and 0 such items give 2. Returns 0 when no box
      // matches.
      Connection        con  = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet         rs   = null;
      int               boxNumber = 0;
      
      try
      {
         try
         {
            // A null sortString drops the sort-string filter, so boxes of every sort string for
            // the customer compete.
            String sqlStatement = "select sb.boxnumber,\n" +
                                  "       (select count(sbui.uniqueitem_id)\n" +
                                  "          from cgpsortboxuniqueitem sbui, uniqueitem ui, product p\n" +
                                  "         where sbui.cgpsortbox_id = sb.cgpsortbox_id\n" +
                                  "           and sbui.uniqueitem_id = ui.uniqueitem_id\n" +
                                  "           and ui.product_id = p.product_id\n" +
                                  "           and p.extrabag = 'Y') as numberofbags\n" +
                                  "  from cgpsortbox sb\n" +
                                  " where sb.workstation_id = ?\n" +
                                  "   and sb.customer_id = ?\n"  +
                                  ( (sortString != null) ? "   and sb.sortstring = ?\n" : "") +
                                  "   and sb.status = ?\n" +
                                  " order by numberofbags asc, boxnumber asc ";
            
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            
            stmt.setLong(idx++, getSession().getWorkstationID());
            stmt.setLong(idx++, customerID);
            // The parameter is bound only when the clause was added, which moves the status
            // parameter from position 4 to 3 when sortString is null.
            if (sortString != null)           
               stmt.setString(idx++, sortString);
            stmt.setInt(idx++, 0);
            rs = stmt.executeQuery();
            // Only the first row of the ordered result is used.
            if (rs.next())
            {
               boxNumber = rs.getInt(1);
               if (rs.wasNull())
                  return 0;
               else
                  return boxNumber;               
            }
         }
         catch(Exception e)
         {
            ExceptionHandlerServer.handle(e);
         }
      }
      finally
      {
         DbUtils.close(rs, stmt);
      }
      return boxNumber;
   }

   @Override
   public long getUnique(CGPSortBox po) throws ServerArchipelException
   {
      // Looks up the key of the stored box with the same workstation and box number as po,
      // ignoring po's own id. Returns -1 for a null po, when no such row exists, and after a
      // handled failure; a po without a workstation throws NullPointerException inside the try and
      // so ends in that last case.
      if (po == null)
         return -1;
      CGPSortBox cgpSortBox = po;
      Connection        con  = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet         rs   = null;
      
      try
      {
         String sqlStatement = "select sb.cgpsortbox_id\n" +
                               "  from cgpsortbox sb\n" +
                               " where sb.workstation_id = ?\n" +
                               "   and sb.boxnumber = ?\n";
         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1, cgpSortBox.getWorkstation().getID());
         stmt.setLong(2, cgpSortBox.getBoxNumber());
         
         rs = stmt.executeQuery();
         if (rs.next())
         {
            return rs.getLong(1);
         }
         else
         {
            return -1;
         }
      }
      catch(Exception e)
      {
         ExceptionHandlerServer.handle(e);
         return -1;
      }
      finally
      {
         DbUtils.close(rs, stmt);
      }
   }

   @Override
   public void updateVolume(float volumeToAdd, int boxNumber) throws ServerArchipelException
   {
      // Adds volumeToAdd inside the database rather than writing a computed total, so the result
      // builds on the stored value, and a negative amount lowers it. The row is chosen by session
      // workstation and box number, and SYSTEMUSER_ID and TIMESTAMP are restamped from the session
      // user and the current time.
      Connection        con  = Transaction.getConnection();
      PreparedStatement stmt = null;
      
      try
      {
         String sqlStatement = "update cgpsortbox sb\n" +
                               "   set sb.volume = sb.volume + ?,\n" +
                               "       sb.systemuser_id = ?,\n" +
                               "       sb.timestamp = ?\n" +
                               " where sb.workstation_id = ?\n" +
                               "   and sb.boxnumber = ?\n";
         stmt = con.prepareStatement(sqlStatement);
         int idx = 1;
         
         stmt.setFloat(idx++, volumeToAdd);         
         stmt.setLong(idx++, getSession().getSysUserProfile().getID());
         stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
         stmt.setLong(idx++, getSession().getWorkstationID());
         stmt.setInt(idx++, boxNumber);         

         // The row count is ignored, so a box number with no row at this workstation changes
         // nothing and raises no error.
         stmt.executeUpdate();
      }
      catch(Exception e)
      {
         ExceptionHandlerServer.handle(e);
      }
      finally
      {
         DbUtils.close(stmt);
      }
   }
   
   @Override
   public void removeIfEmpty(long id) throws ServerArchipelException
   {
      Connection        con  = Transaction.getConnection();
      PreparedStatement stmt = null;
      
      try
      {
         // The emptiness test sits in the same DELETE statement, so the box is removed only if no
         // cgpsortboxuniqueitem row points to it when the statement runs; otherwise zero rows are
         // deleted and nothing is reported.
         String sqlStatement = "delete from cgpsortbox sb\n" +
                               " where sb.cgpsortbox_id = ?\n" +
                               "   and 0 = (select count(*)\n" +
                               "              from cgpsortboxuniqueitem ui\n" +
                               "             where ui.cgpsortbox_id = sb.cgpsortbox_id)";
         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1, id);
         
         stmt.executeUpdate();
      }
      catch(Exception e)
      {
         ExceptionHandlerServer.handle(e);
      }
      finally
      {
         DbUtils.close(stmt);
      }
   }
   
   @Override
   public ArrayList getSortBoxesForPackingScreen() throws ServerArchipelException
   {
      Connection        con  = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet         rs   = null;
      ArrayList sortBoxes = new ArrayList();
      
      try
      {
         // Collects every box of the session workstation whatever its status, ordered by route
         // number, stop number, customer number and box number.
         String sqlStatement = "select cgpsb.cgpsortbox_id \n" +
                               "  from cgpsortbox cgpsb \n" +
                               " where cgpsb.workstation_id = ? \n" +         
                               " order by cgpsb.routenumber, \n" +
                               "          cgpsb.stopnumber, \n" +
                               "          cgpsb.customernumber, \n" +
                               "          cgpsb.boxnumber \n";

         stmt = con.prepareStatement(sqlStatement);
         stmt.setLong(1, getSession().getWorkstation().getID());

         rs = stmt.executeQuery();
         while (rs.next())
         {
            CGPSortBox cgpSortBox = new CGPSortBox(rs.getLong(1));
            // Each id is passed to the inherited load, one further lookup per box, before the box
            // joins the list.
            load(cgpSortBox);
            sortBoxes.add(cgpSortBox);
         }
         
      }
      catch(Exception e)
      {
         ExceptionHandlerServer.handle(e);
      }
      finally
      {
         DbUtils.close(rs, stmt);
      }
      return sortBoxes;
   }
   
   @Override
   public boolean isCustomerLastBoxToPack(long customerID, long cgpSortBoxID) throws ServerArchipelException
   {
      Connection        con  = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet         rs   = null;
      
      try
      {
         try
         {
            // Counts the customer's status-0 boxes other than cgpSortBoxID across all
            // workstations; the given box is excluded whatever its own status.
            String sqlStatement = "select count(*)\n" +
                                  "  from cgpsortbox cgpsb\n" +
                                  " where cgpsb.customer_id = ?\n" +
                                  "   and cgpsb.status = ?\n" +
                                  "   and cgpsb.cgpsortbox_id <> ?\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setInt(2, 0);
            stmt.setLong(3, cgpSortBoxID);
            
            // For example, with boxes 11 and 12 both at status 0, asking about 11 counts 1 and
            // gives false; once 12 leaves status 0 the count is 0 and the answer is true.
            rs = stmt.executeQuery();
            // last box when no other open box of the customer exists
            if (rs.next() && rs.getInt(1) > 0)
            {
               return false;
            }
            else
            {
               return true;
            }
         }
         catch(Exception e)
         {
            ExceptionHandlerServer.handle(e);
         }
      }
      finally
      {
         DbUtils.close(rs, stmt);
      }
      // Reached only after a handled failure, which therefore reads as not the last box.
      return false;
   }
   
   @Override
   public CGPSortBox getSortBoxForUniqueItem(long uniqueItemID) throws ServerArchipelException
   {
      Connection        con  = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet         rs   = null;
      
      try
      {
         // Finds the box at the session workstation that holds uniqueItemID through
         // cgpsortboxuniqueitem. Only id, box number and stop number are set on the returned
         // object. If the item is linked to several boxes at this workstation, whichever row the
         // database returns first wins.
         String sqlStatement = "select sb.cgpsortbox_id, sb.boxnumber, sb.stopnumber\n" +
                               "  from cgpsortbox sb, cgpsortboxuniqueitem sbui\n" +
                               " where sb.cgpsortbox_id = sbui.cgpsortbox_id\n" +
                               "   and sb.workstation_id = ?\n" +
                               "   and sbui.uniqueitem_id = ? ";
         
         stmt = con.prepareStatement(sqlStatement);
         int idx = 1;

         stmt.setLong(idx++, getSession().getWorkstationID());
         stmt.setLong(idx++, uniqueItemID);
         rs = stmt.executeQuery();
         if (rs.next())
         {
            CGPSortBox sortBox = new CGPSortBox(rs.getLong(1));
            sortBox.setBoxNumber(rs.getInt(2));
            sortBox.setStopNumber(rs.getInt(3));
            return sortBox;
         }
         else
            return null;
      }
      catch(Exception e)
      {
         ExceptionHandlerServer.handle(e);
      }
      finally
      {
         DbUtils.close(rs, stmt);         
      }
      // Also null after a handled failure, so a failure and an item in no box look the same to the
      // caller.
      return null;
   }
   
   @Override
   public boolean existsCGPSortBox(long sortBoxID) throws ServerArchipelException
   {
      Connection        con  = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet         rs   = null;
      
      try
      {
         try
         {
            // Counts rows with this key; true for any count above 0, false for none and after a
            // handled failure.
            String sqlStatement = "select count(*) from cgpsortbox sb where sb.cgpsortbox_id = ?\n ";
            
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            
            stmt.setLong(idx++, sortBoxID);
            rs = stmt.executeQuery();
            if (rs.next())
            {
               if (rs.getInt(1) > 0)
                  return true;
               else
                  return false;
            }
         }
         catch(Exception e)
         {
            ExceptionHandlerServer.handle(e);
         }
      }
      finally
      {
         DbUtils.close(rs, stmt);
      }
      return false;
   }
}
