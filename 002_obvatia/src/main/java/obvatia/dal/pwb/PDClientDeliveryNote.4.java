package obvatia.dal.pwb;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Batch;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProcessCancelledException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDClientDeliveryNote extends PersistenceDelegate<ClientDeliveryNote> implements obvatia.dal.pwb.IPDClientDeliveryNote
{
  @Override
  public DistributionPoint getDistributionPoint(long clientDeliveryNoteID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {
      String sqlStatement = "select c.distributionpoint_id,d.distributionpoint_id from clientdeliverynote a" +
                            " left outer join "+
                            "(clientresident b left outer join departmentroom d on b.departmentroom_id = d.departmentroom_id)" +
                            " on a.client_link_id = b.client_id" +
                            " left outer join clientprivateperson c on a.client_link_id = c.client_id" +
                            " where a.clientdeliverynote_id = ? ";

      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, clientDeliveryNoteID);

      rs = stmt.executeQuery();
      // No note with this ID returns null. This is different from a note that has no distribution
      // point.
      if (rs.next() == false)
        return null;

      // The resident's department room point is read second. When both columns are non-null it
      // replaces the private-person point.
      DistributionPoint dp = null;
      long id = rs.getLong(1);
      if(rs.wasNull() == false)
        dp = new DistributionPoint(id);

      long id2 = rs.getLong(2);
      if(rs.wasNull() == false)
        dp = new DistributionPoint(id2);

      // dp is null when neither join matched, and genericLoadInfo receives that null.
      genericLoadInfo(dp);
      return dp;
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally
    {
      DbUtils.close(rs,stmt);
    }
  }

  /**
   * Specialized for ClientDeliveryNote List on detailform of ClientOrder or ClientDeliveryNote
   * and in the tree of the Batch. It also provides searching by criteria of the Customer.
   *
   * @param sc SelectionCriteria
   * @return ArrayList of maximum numbers of objects (specialised list!)
   * @throws ServerArchipelException
   */
  @Override
  public ArrayList dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException
  {
    String sqlFromWhere=null;
    String sqlStatement;
    String sqlcolumns;
    Connection con;
    PreparedStatement stmt;
    ResultSet rs;
    ArrayList al = null;
    ClientDeliveryNote cdn = null;
    Batch batch = null;
    Customer customer = null;
    Client client = null;
    String sqlToEx;

    con = Transaction.getConnection();

    stmt = null;
    rs = null;

    boolean hasINTERNALCALC = false;
    try {
      hasINTERNALCALC = AppServer.getInstance().hasModule("INTERNALCALC");
    }
    catch (Exception e1) {
      ExceptionHandler.handle(e1);
    }
    
    boolean hasRESIDENTDELNOTE = false;
    try {
      hasRESIDENTDELNOTE = AppServer.getInstance().hasModule("RESIDENTDELNOTE");
    }
    catch (Exception e1) {
      ExceptionHandler.handle(e1);
    }
    
    try
    {
      SelectionCriteria.ConditionObject co = null;

      //filterForProcessingOrInvoiceingBU = means that retrieved CDN should:
      // - have processingbu = filterForProcessingOrInvoiceingBU  OR
      // - have invoicebu = filterForProcessingOrInvoiceingBU OR
      // - Exists Line Where line.invoicebu = filterForProcessingOrInvoiceingBU
      long filterForProcessingOrInvoiceingBU = -1;
      // These pseudo-fields are not real columns. They are removed from the criteria so
      // getSQLWhere does not turn them into SQL conditions.
      co = sc.getConditionForField("FILTERFORPROCESSINGORINVOICEINGBU");
      if (co != null)
      {
        // A value of zero or below leaves the filter off. The condition is still removed.
        if ((Long) co.value > 0L)
        {
          filterForProcessingOrInvoiceingBU = (Long) co.value;
        }
        //de-aktiveren
        sc.removeCondition(co);
      }

      //filterForProcessingOrInvoiceingOrInternalBU = means that retrieved CDN should:
      // - have processingbu = filterForProcessingOrInvoiceingOrInternalBU OR
      // - have invoicebu = filterForProcessingOrInvoiceingOrInternalBU OR
      // - have internalprocessingbu = filterForProcessingOrInvoiceingOrInternalBU OR
      // - Exists Line Where line.invoicebu = filterForProcessingOrInvoiceingOrInternalBU
      long filterForProcessingOrInvoiceingOrInternalBU = -1;
      co = sc.getConditionForField("FILTERFORPROCESSINGORINVOICEINGORINTERNALBU");
      if (co != null)
      {
        // Here any non-null value is taken, but the filter below only applies when the value is
        // positive.
        if (co.value != null)
        {
          filterForProcessingOrInvoiceingOrInternalBU = (Long) co.value;
        }
        //de-aktiveren
        sc.removeCondition(co);
      }


      sqlcolumns = " CDN.CLIENTDELIVERYNOTE_ID," +
                   "\r\n                       CDN.CLIENTDELIVERYNOTENUMBER," +
                   "\r\n                       B.BATCH_ID," +
                   "\r\n                       B.YEAR," +
                   "\r\n                       B.WEEK," +
                   "\r\n                       B.BATCHNUMBER," +
                   "\r\n                       CU.CUSTOMER_ID," +
                   "\r\n                       CU.NAME," +
                   "\r\n                       CL.CLIENT_ID," +
                   "\r\n                       CL.NAME clName," +
                   "\r\n                       CDN.NAME cdnName," +
                   "\r\n                       CDN.CREATIONDATE," +
                   "\r\n                       CDN.CLOSINGDATE," +
                   "\r\n                       CDN.DELIVERYDATE," +
                   "\r\n                       CL.CLIENTNUMBER," +
                   "\r\n                       CDN.PRESORTNUMBER," +
                   "\r\n                       PROC_BU.BUSINESSUNIT_ID," +
                   "\r\n                       PROC_BU.CODE," +
                   "\r\n                       PROC_BU.DESCRIPTION \r\n" +
                   (hasINTERNALCALC ?
                     ", INTERNAL_PROC_BU.BUSINESSUNIT_ID ipbu, INTERNAL_PROC_BU.CODE ipbuCode, INTERNAL_PROC_BU.DESCRIPTION ipbudesc " : "") +
                   (hasRESIDENTDELNOTE ?
                      ", RESIDENTIAL_DN.PACKINGNOTE_ID resId, " +
                        "RESIDENTIAL_DN.NOTENUMBER  resNo" : "") +
                   ", CDN.INVOICEBUSINESSUNIT_ID ";


      sqlFromWhere = "from CLIENTDELIVERYNOTE CDN, BATCH B, CUSTOMER_LINK CU, " +
                     "CLIENT_LINK CL, BUSINESSUNIT PROC_BU " +
                     (hasINTERNALCALC ?
                       ", BUSINESSUNIT INTERNAL_PROC_BU " : "") +
                     (hasRESIDENTDELNOTE ?
                       ", PACKINGNOTE RESIDENTIAL_DN " : "") +
                     " where CDN.BATCH_ID = B.BATCH_ID and " +
                     "CDN.CLIENT_LINK_ID = CL.CLIENT_LINK_ID and  " +
                     "CDN.CUSTOMER_LINK_ID = CU.CUSTOMER_LINK_ID  and " +
                     "CDN.PROCESSBUSINESSUNIT_ID = PROC_BU.BUSINESSUNIT_ID " +
                     (hasINTERNALCALC ? " and CDN.INTERNALPROCESSINGBU_ID = INTERNAL_PROC_BU.BUSINESSUNIT_ID (+) " : "")+
                     (hasRESIDENTDELNOTE ? " and CDN.PACKINGNOTE_ID = RESIDENTIAL_DN.PACKINGNOTE_ID (+) " : "");

      // Either explicit BU filter replaces the default restriction to the session's current
      // business unit. Both explicit filters can apply together, and then both are ANDed.
      boolean addProcBuFilter = true;// By default the filter by current bu must be added
      if (filterForProcessingOrInvoiceingBU > 0)
      {
        sqlFromWhere = sqlFromWhere +
                       " AND (CDN.PROCESSBUSINESSUNIT_ID = ? OR \n" +
                       "      CDN.INVOICEBUSINESSUNIT_ID = ? OR \n" +
                       "      EXISTS (SELECT 1 FROM clientdeliverynoteline cdnl WHERE cdnl.clientdeliverinote_id = cdn.clientdeliverynote_id AND cdnl.invoicebusinessunit_id = ?))" +
                       " \n";
        addProcBuFilter = false;
      }

      if (filterForProcessingOrInvoiceingOrInternalBU > 0)
      {
        sqlFromWhere += " AND (CDN.PROCESSBUSINESSUNIT_ID = ? OR \n" +
                        "      CDN.INVOICEBUSINESSUNIT_ID = ? OR \n" +
                        "      CDN.INTERNALPROCESSINGBU_ID = ? OR \n" +
                        "      EXISTS (SELECT 1 FROM clientdeliverynoteline cdnl WHERE cdnl.clientdeliverinote_id = cdn.clientdeliverynote_id AND cdnl.invoicebusinessunit_id = ?) \n" +
                        "     ) \n";
        addProcBuFilter = false;
      }


      if (addProcBuFilter)
      {
        // With INTERNALCALC a note is also visible to its internal processing BU, and this needs a
        // second placeholder.
        sqlFromWhere += hasINTERNALCALC ? " and (CDN.PROCESSBUSINESSUNIT_ID = ? or CDN.INTERNALPROCESSINGBU_ID = ?) " : " and CDN.PROCESSBUSINESSUNIT_ID = ? ";
      }

      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null)
        sqlFromWhere = sqlFromWhere.concat(" AND "+sqlWhere);

      sqlStatement = "select " + sqlcolumns + sqlFromWhere;

      // The bind order below must match the order the placeholders were appended to sqlFromWhere:
      // first the three BU parameters, then the four combined-BU ones, then the current-BU filter,
      // then the criteria values.
      sqlToEx = persistenceDelegateHelper.prepareDynamicSql(sc, sqlFromWhere,"","CDN.CLIENTDELIVERYNOTE_ID",this, sqlStatement);
      stmt = con.prepareStatement(sqlToEx, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      //***binding variables
      int index=1;
      if (filterForProcessingOrInvoiceingBU > 0)
      {
        stmt.setLong(index++, filterForProcessingOrInvoiceingBU);
        stmt.setLong(index++, filterForProcessingOrInvoiceingBU);
        stmt.setLong(index++, filterForProcessingOrInvoiceingBU);
      }
      if (filterForProcessingOrInvoiceingOrInternalBU > 0)
      {
        stmt.setLong(index++,filterForProcessingOrInvoiceingOrInternalBU);
        stmt.setLong(index++,filterForProcessingOrInvoiceingOrInternalBU);
        stmt.setLong(index++,filterForProcessingOrInvoiceingOrInternalBU);
        stmt.setLong(index++,filterForProcessingOrInvoiceingOrInternalBU);
      }
      if (addProcBuFilter)
      {
        stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
        if (hasINTERNALCALC)
        {
          stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
        }
      }
      if (sqlWhere!=null)
        doBindVariables( index , stmt,sc);

      doBindRowLoadVariables(stmt, sc);

      rs = stmt.executeQuery();
      // The fetch size is only used as an initial capacity hint.
      al = new ArrayList(rs.getFetchSize());

      // A count query returns one row holding the count. If there is no row, the loop below finds
      // nothing, and the empty list leads to the diagnostic path.
      if (isCountSelect(sc))
      {
        if (rs.next())
        {
          al.add(rs.getLong(1));
          return al;
        }
      }

      while (rs.next())
      {
        // Columns are read strictly by position, so every skipped column needs an index increment.
        // Adding or reordering a column in sqlcolumns means changing this loop to match.
        index = 1;
        long id;

        id = rs.getLong(index++);
        cdn = new ClientDeliveryNote(id);
        cdn.setNoteNumber(rs.getLong(index++));

        id = rs.getLong(index++);
        if (rs.wasNull() == false)
        {
          batch = new Batch(id);
          batch.setYear(rs.getInt(index++));
          batch.setWeek(rs.getInt(index++));
          batch.setBatchNumber(rs.getLong(index++));
        }
        else
        {
          batch = null;
          // Skip YEAR, WEEK and BATCHNUMBER so the customer ID is read from the right column.
          ++index;
          ++index;
          ++index;
        };
        cdn.setBatch(batch);

        id = rs.getLong(index++);
        if (rs.wasNull() == false)
        {
          customer = new Customer(id);
          customer.setName(rs.getString(index++));
        }
        else
        {
          customer = null;
          ++index;
        };
        cdn.setCustomer(customer);

        id = rs.getLong(index++);
        if (rs.wasNull() == false)
        {
          client = new Client(id);
          client.setName(rs.getString(index++));
        }
        else
        {
          client = null;
          ++index;
        };
        cdn.setClient(client);

        cdn.setName(rs.getString(index++));
        cdn.setCreationDate(rs.getTimestamp(index++));
        cdn.setClosingDate(rs.getTimestamp(index++));
        cdn.setDeliveryDate(rs.getDate(index++));

        //displays client number in list for cdn.
        if (cdn.getClient() != null)
          cdn.getClient().setClientNumber(rs.getLong(index++));
        else
          ++index;

        cdn.setPresortNumber(rs.getInt(index++));

        //processing BU for the list of the clientdeliverynotes
        id = rs.getLong(index++);
        if (rs.wasNull() == false)
        {
          BusinessUnit procBU = new BusinessUnit(id);
          procBU.setCode(rs.getString(index++));
          procBU.setDescription(rs.getString(index++));
          cdn.setProcessBU(procBU);
        }
        else
        {
          // Only CODE and DESCRIPTION remain after the ID, so this third increment moves the index
          // one column too far for every later read in the row.
          ++index;
          ++index;
          ++index;
        }

        // These columns exist only when the module was detected above. The same flag must guard
        // both building the query and reading the row.
        if (hasINTERNALCALC)
        {
          id = rs.getLong(index++);
          if(!rs.wasNull())
          {
            BusinessUnit bu = new BusinessUnit(id);
            bu.setCode(rs.getString(index++));
            bu.setDescription(rs.getString(index++));
            cdn.setInternalProcessingBU(bu);
          }
          else
          {
            // Skip the internal BU code and description.
            ++index;
            ++index;
          }
        }
        
        // With this module two more columns follow: the packing note ID and its number.
        if (hasRESIDENTDELNOTE)
        {
          id = rs.getLong(index++);
          if(!rs.wasNull())
          {
            PackingNote pn = new PackingNote(id);
            pn.setNoteNumber(rs.getLong(index++));
            cdn.setPackingNote(pn);
          }
          else
          {
            ++index;
          }
        } 
        // invoice business unit
        id = rs.getLong(index++);
        if(!rs.wasNull())
        {
          BusinessUnit bu = new BusinessUnit(id);
          cdn.setInvoiceBU(bu);
        }
        
        al.add(cdn);
      } // end while rs.next()


      // al is always non-null here, so an empty result alone triggers the diagnostic below.
      boolean noRecordsFound = false;
      if (al == null || al.size() == 0)
        noRecordsFound = true;

      // nothing found: look up the note by its number and report which criteria did not match
      if (noRecordsFound)
      {
        String errorMsg = "";

        // The diagnostic query selects one column for each criterion except noteNumber. The
        // columns keep the criteria order so the results can be matched back by position.
        String newSqlStatement = "select distinct CDN.CLIENTDELIVERYNOTE_ID";
        int noOfCond = sc.getNoConditions();
        int saveIndexCdnNumber = 0;
        StringBuilder builder = new StringBuilder(newSqlStatement);

        // If no noteNumber criterion exists, index 0 stays in place, and the first criterion's
        // value is bound as the note number.
        for (int i = 0; i < (noOfCond); i++)
          if (sc.getField(i).equals("noteNumber"))
          {
            saveIndexCdnNumber = i;
          }
          else
            ABSUtil.concatenateStringsToStringBuilder(builder, new String[]
                {", ", getDBColumnByProperty(sc.getField(i))});

        newSqlStatement = builder.toString();
        // This looks only in the current processing BU. Unlike the main query, it ignores the
        // internal and invoice BU filters.
        String newSqlTable = " from CLIENTDELIVERYNOTE CDN, BATCH B, CUSTOMER_LINK CU, CLIENT_LINK CL   where CDN.BATCH_ID = B.BATCH_ID and CDN.CLIENT_LINK_ID = CL.CLIENT_LINK_ID and  CDN.CUSTOMER_LINK_ID = CU.CUSTOMER_LINK_ID and CDN.PROCESSBUSINESSUNIT_ID = ? AND ";

        newSqlTable += getDBColumnByProperty("noteNumber") + " = ? ";
        newSqlStatement += newSqlTable;

        // The first result set is replaced without being closed here. The finally block closes
        // only the last rs and stmt.
        DbUtils.close(stmt);
        stmt = con.prepareStatement(newSqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

        stmt.setLong(1, getSession().getCurrentBusinessUnit().getID());
        stmt.setObject(2, sc.getValue(saveIndexCdnNumber));

        rs = stmt.executeQuery();

        if (rs.next() == true)
        {
          // Column 1 is the note ID, so the compared criterion values start at column 2 and
          // advance once per non-noteNumber criterion.
          int posToTakeObject = 2;
          for (int i = 0; i < (noOfCond); i++)
            if (i != saveIndexCdnNumber)
            {
              if (sc.getField(i).equals("origin"))
              {
                // With Java precedence this reads: mismatch under "equal" OR match under "not
                // equal".
                int wanted_origin = (Integer)sc.getValue(i);
                long real_origin = rs.getInt(posToTakeObject);
                // relational operator 1 = equal, 2 = not equal
                if (wanted_origin != real_origin && sc.getRelOperator(i) == 1 || wanted_origin == real_origin && sc.getRelOperator(i) == 2)
                {
                  errorMsg += "\n -  " + getResourceBundle().getString("msgCDNOrigin");
                }
              }
              else if (sc.getField(i).equals("closingDate"))
              {
                Date wantedDate = (Date)sc.getValue(i);
                Date realDate = rs.getDate(posToTakeObject);
                if (!realValueMatchWantedValue(sc.getRelOperator(i),wantedDate , realDate))
                  errorMsg += "\n -  " + getResourceBundle().getString("msgCDNClosingDate");
              }
              else if (sc.getField(i).equals("deliveryDate"))
              {
                Date wantedDate = (Date)sc.getValue(i);
                Date realDate = rs.getDate(posToTakeObject);
                if (!realValueMatchWantedValue(sc.getRelOperator(i),wantedDate , realDate))
                  errorMsg += "\n -  " + getResourceBundle().getString("msgCDNDeliveryDate");
              }

              ++posToTakeObject;
            }
        }
        else
          errorMsg = "\n - " + getResourceBundle().getString("msgCDNnotxists");

        // This is thrown even when no criterion mismatched, and then the message is empty. The
        // generic Exception catch below passes it to ExceptionHandlerServer.handle, and the method
        // returns null.
        throw new WarningException(errorMsg,"");
      }

      return al;
    }
    catch (ProcessCancelledException pce)
    {
      // On cancellation, rows loaded so far are returned. al may still be null if the cancellation
      // came before the query ran.
      return al;
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
      // The caller gets null both on failure and on the no-match warning.
      return null;
    }
    finally
    {
      try
      {
        DbUtils.close(rs,stmt);
      }
      catch(Exception ex1)
      {
        ExceptionHandlerServer.handle(ex1);
      }
    }
  }

  /**
   * Method which get the number of clientDeliveryNotes in a Batch
   * 
   * @param batchID - the id of the batch
   * @param cdnOrigin - the origin of the clientDeliveryNotes. if -1 return all
   * @return - the number of client delivery notes, -1 if it could not be read
   * @throws ServerArchipelException
   */
  @Override
  public int getNumberOfClientDelNotesInBatch(long batchID, int cdnOrigin) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {
      String sqlStatement =
        " SELECT COUNT(CDN.CLIENTDELIVERYNOTE_ID) \n" +
        " FROM CLIENTDELIVERYNOTE CDN \n" +
        " WHERE CDN.BATCH_ID = ? ";
      
      // -1 means all origins, so the ORIGIN placeholder is added and bound only for other values.
      if (cdnOrigin != -1)
      {
        sqlStatement += " AND CDN.ORIGIN = ? ";
      }
      
      stmt = con.prepareStatement(sqlStatement);

      int idx = 1;
      stmt.setLong(idx++, batchID);

      if (cdnOrigin != -1)
      {
        stmt.setInt(idx++, cdnOrigin);
      }
      rs = stmt.executeQuery();
      // COUNT always yields one row, so -1 in practice comes from the catch path.
      if (rs.next() == false)
        return -1;

      return rs.getInt(1);
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
      return -1;
    }
    finally
    {
      DbUtils.close(rs,stmt);
    }
  }
  @Override
  public long getClientDelNoteIDInBatch(long clientID, long batchID, int origin)throws ServerArchipelException
  {
    // Delegates with false for the overload's fourth flag.
    return getClientDelNoteIDInBatch(clientID, batchID, origin, false);
  }
}
