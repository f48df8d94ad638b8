package obvatia.dal.scan;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@SuppressWarnings({"rawtypes", "unchecked"})
@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {
  /**
   * if a rejected outscan was reset, reset the outscan state of today's deliveryscan
   * of the unique item in the plantdepartment of the current batchjob
   * @param uniqueItem the unique item
   * @param ds the deliveryscan, refreshed with the scan timestamp and outscan state from the database
   */
  @Override
  public int updateDeliveryScansForRejectedOutscanSortBatch(UniqueItem uniqueItem, DeliveryScan ds) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int rows = 0;
    try
    {

      long plantDepID = getSession().getCurrentBatchJob().getPlantDepartment().getID();
      String sqlStatement = null;

      // DECODE sets OUTSCANNODELIVERY to 2 where it was 3 and to 0 for any other value. Rows
      // already at 0 or 2 are excluded, so running this again on the same row changes nothing.
      // rownum = 1 means at most one of today's matching rows is reset.
      sqlStatement = " UPDATE DELIVERYSCAN DS " +
                     "SET DS.OUTSCANNODELIVERY = DECODE ( DS.OUTSCANNODELIVERY, 3, 2, 0 ) " +
                     " ,TIMESTAMP = ?, SYSTEMUSER_ID = ?" +
                     ", DS.SCANTIMESTAMP = ? " +
                     " WHERE TRUNC (DS.SCANTIMESTAMP) = ? " +
                     " AND DS.UNIQUEITEM_LINK_ID = ? " +
                     " AND DS.PLANTDEPARTMENT_ID = ? " +
                     " AND DS.OUTSCANNODELIVERY NOT IN (0, 2) " +
                     " AND rownum = 1";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      java.sql.Timestamp executionTime = new java.sql.Timestamp(System.currentTimeMillis());

      stmt.setTimestamp(idx++, executionTime);
      stmt.setLong(idx++, getSysUserID());
      // The matching row's scan timestamp is overwritten with the caller's value, so the read-back
      // below sees it.
      stmt.setTimestamp(idx++, ds.getScanTimeStamp() );
      // TRUNC on the column against the truncated system date limits both this update and the
      // read-back to scans made today.
      stmt.setDate(idx++, ABSUtil.getTruncSysdate());
      stmt.setLong(idx++, uniqueItem.getID());
      stmt.setLong(idx++, plantDepID);

      rows = stmt.executeUpdate();
      if (rows > 0)
      {
        // The update statement is closed before its variable is reused for the query; otherwise
        // only the query would be closed in the finally block.
        DbUtils.close(stmt);
        String sqlString = " select DS.SCANTIMESTAMP, DS.OUTSCANNODELIVERY " +
                           " from DELIVERYSCAN DS " +
                           " WHERE TRUNC (DS.SCANTIMESTAMP) = ? " +
                           " AND DS.UNIQUEITEM_LINK_ID = ? " +
                           " AND DS.PLANTDEPARTMENT_ID = ? " +
                           " order by SCANTIMESTAMP desc";
        // Descending order makes the first row the latest of today's scans for this item in the
        // plant department. Only that row is copied back into ds, and it may not be the row just
        // updated.
        stmt = con.prepareStatement(sqlString);
        idx = 1;

        stmt.setDate(idx++, ABSUtil.getTruncSysdate());
        stmt.setLong(idx++, uniqueItem.getID());
        stmt.setLong(idx++, plantDepID);

        rs = stmt.executeQuery();
        if (rs.next())
        {
          ds.setScanTimeStamp(rs.getTimestamp(1));
          ds.setOutScanNoDelivery(rs.getInt(2));
        }
      }
      if (logger.isDebugEnabled()) logger.debug("updated deliveryscans for unique item " + uniqueItem.getPrimaryID() + ": " + rows + " rows");
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
      // After a handled exception, this returns whatever the update reported. That can be nonzero
      // if the failure came during the read-back.
      return rows;
    }
    finally
    {
      DbUtils.close( rs, stmt );
    }
    return rows;
  }

  /**
   * update the deliveryscans that have no packingnote yet with the packingnote id.
   * With chargeWashingUpdate, deliveryscans that are not charged for washing get chargewashing 'N'.
   *@param deliveryScans the deliveryscans to link to the packingnote
   *@param packingNoteID the packingnote id
   *@param chargeWashingUpdate true if chargewashing may be updated, false if not
   */
  @Override
  public void updatePNDeliveryScans(ArrayList deliveryScans, long packingNoteID, boolean chargeWashingUpdate) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    PreparedStatement stmtUpd1 = null;
    PreparedStatement stmtUpd2 = null;
    boolean hasCleanroomBatchesModule = AppServer.getInstance().hasModule("CLEANROOMBATCHES");
    if (deliveryScans == null)
    {
      ExceptionHandlerServer.addToLogOnly(" updatePNDeliveryScans, deliveryScans was null for packingNoteID="+packingNoteID+", please check...\n");
      ExceptionHandlerServer.addToLogOnly(ABSUtil.getPrintStackTrace(0,-1));
      return;
    }
    try
    {
      if (chargeWashingUpdate)
      {
        // When a scan is not charged for washing, every earlier scan in the list with the same
        // product, size and finishing method is also set not to be charged. Scans later in the
        // list are not touched by that scan, so the result depends on the list order. The nested
        // loop makes this quadratic in the list size.
        for (int i=0; i < deliveryScans.size(); i++)
        {
          DeliveryScan ds = (DeliveryScan)deliveryScans.get(i);
          if (!ds.isChargeWashing())
          {
            for (int j=0; j < i; j++)
            {
              DeliveryScan dss = (DeliveryScan)deliveryScans.get(j);
              if ( ds.getProductLink().getID() == dss.getProductLink().getID() && ds.getSizeDefinitionLink().getID()  == dss.getSizeDefinitionLink().getID() && ds.getFinishingMethod().getID()  == dss.getFinishingMethod().getID() )
                dss.setChargeWashing(false);
            }
          }
        }
      }
      // The batch number condition and its bind variable exist only with the CLEANROOMBATCHES
      // module. The conditional setLong calls below must stay paired with it, or the parameter
      // count will not match.
      String sqlStatement =
              "update /*+ index(deliveryscan, XPKDELIVERYSCAN) */ deliveryscan DS \n"+
              "set DS.packingnote_id = ?, DS.timestamp = ?, DS.SYSTEMUSER_ID = ? \n"+
              "where DS.businessunit_id = ? \n"+
              "   and DS.uniqueitem_link_id = ? \n"+
              "   and DS.scantimestamp = ? \n"+
              "   and nvl(DS.packingnote_id,0)=0 \n"+
              ( hasCleanroomBatchesModule ? "   and nvl(DS.batchnumber,0) = nvl(?,0) \n" : ""
              );

      stmtUpd1 = con.prepareStatement(sqlStatement);

      // Unlike the first update, this one has no packing note or batch number condition. It also
      // sets chargewashing to 'N' on the row that the lock query found.
      String sqlStatement1 =
              "update /*+ index(deliveryscan, XPKDELIVERYSCAN) */ deliveryscan \n"+
              "set packingnote_id = ?, timestamp = ?, SYSTEMUSER_ID = ?, chargewashing = 'N' \n"+
              "where businessunit_id = ?  \n"+
              "   and uniqueitem_link_id = ? \n"+
              "   and scantimestamp = ? ";

      stmtUpd2 = con.prepareStatement(sqlStatement1);

      // Lock the deliveryscan records for either updating chargewashing (from Y to N)
      // or for updating the packingnote id, which should be null

      String sqlLockStmt =
              "select /*+ index(DS, XPKDELIVERYSCAN) */ DS.PACKINGNOTE_ID,DS.TIMESTAMP,DS.SYSTEMUSER_ID from deliveryscan DS \n"+
              "where DS.businessunit_id = ? \n"+
              "   and DS.uniqueitem_link_id = ? \n"+
              "   and DS.scantimestamp = ? \n"+
              "   and nvl(ds.packingnote_id, 0) = 0 \n"+
              ( hasCleanroomBatchesModule ? "   and nvl(DS.batchnumber,0) = nvl(?,0) \n" : ""
              )+
              "   for update nowait ";

      stmt = con.prepareStatement(sqlLockStmt);
      int idx;
      DeliveryScan ds = null;
      Iterator it = deliveryScans.iterator();
      while(it.hasNext())
      {
        ds = (DeliveryScan)it.next();

        idx=1;
        // The scan's own business unit is preferred, with the session's current business unit as
        // the fallback. All three statements must use the same rule so they address the same row.
        stmt.setLong(idx++, ds.getBusinessUnit() != null ? ds.getBusinessUnit().getID() : getSession().getCurrentBusinessUnit().getID());
        stmt.setLong(idx++, ds.getUniqueItemLink().getID());
        // Milliseconds are removed so the timestamp matches the stored scan timestamp. The same
        // conversion is used in both updates.
        stmt.setTimestamp(idx++, ABSUtil.removeMilliseconds(ds.getScanTimeStamp()) );
        if ( hasCleanroomBatchesModule )
          stmt.setLong(idx++, ABSUtil.toLong(ds.getBatchNumber(), 0L));

        ResultSet sqlRes = stmt.executeQuery();
        // Both updates run only when the lock query returned a row. A scan that is already on a
        // packing note, or has a different batch number, is left unchanged.
        if (sqlRes.next())
        {
          long dbPackingNoteId = sqlRes.getLong(1);
          // A stored non-null packing note other than this one means another user changed the row.
          // The user id and timestamp of that change are passed on in the exception.
          if (!sqlRes.wasNull() && dbPackingNoteId != packingNoteID)  // This record was updated while the packingnote was being edited
          {
            POUpdateInfo updateInfo
                    = new POUpdateInfo(sqlRes.getLong(3), sqlRes.getTimestamp(2));  // systemuserid, timestamp
            throw new RecordChangedException(updateInfo);
          }

        if ( !ds.isChargeWashing() && chargeWashingUpdate )
        {
          int index=1;
          stmtUpd2.setLong(index++, packingNoteID);
          stmtUpd2.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
          stmtUpd2.setLong(index++, getSysUserID());
          stmtUpd2.setLong(index++, ds.getBusinessUnit() != null ? ds.getBusinessUnit().getID() : getSession().getCurrentBusinessUnit().getID());
          stmtUpd2.setLong(index++, ds.getUniqueItemLink().getID());
          stmtUpd2.setTimestamp(index++, ABSUtil.removeMilliseconds(ds.getScanTimeStamp()) );
          stmtUpd2.executeUpdate();
        }
        else
        {
          int index=1;
          stmtUpd1.setLong(index++, packingNoteID);
          stmtUpd1.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
          stmtUpd1.setLong(index++, getSysUserID());
          stmtUpd1.setLong(index++, ds.getBusinessUnit() != null ? ds.getBusinessUnit().getID() : getSession().getCurrentBusinessUnit().getID());
          stmtUpd1.setLong(index++, ds.getUniqueItemLink().getID());
          stmtUpd1.setTimestamp(index++, ABSUtil.removeMilliseconds(ds.getScanTimeStamp()) );
          if ( hasCleanroomBatchesModule )
            stmtUpd1.setLong(index++, ABSUtil.toLong(ds.getBatchNumber(), 0L));

          stmtUpd1.executeUpdate();
        }
      }
      }
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      // Closing is wrapped so that a failure while closing goes to the handler instead of escaping
      // the method.
      try
      {
        DbUtils.close( stmt );
        if (stmtUpd1 != null) stmtUpd1.close();
        if (stmtUpd2 != null) stmtUpd2.close();
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handle( e );
      }
    }
  }

  /**
   * deletes the deliveryscans without packing note for a unique item
   * @param uniqueitemID the unique item to delete the deliveryscans for
   */
  @Override
  public void removeDeliveryScanNoPackingNote(long uniqueitemID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try
    {
      // Only rows whose PACKINGNOTE_ID is null are deleted. A stored 0 is kept, unlike the
      // nvl(...,0) checks used in updatePNDeliveryScans.
      String sqlStatement = "delete FROM DELIVERYSCAN where PACKINGNOTE_ID is null and UNIQUEITEM_LINK_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, uniqueitemID);
      stmt.executeUpdate();
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( stmt );
    }
  }
  
  
  /**
   * delete the deliveryscans of a batch for a unique item
   * @param uniqueitemID the unique item
   * @param batchNumber the batch number
   */
  @Override
  public void deleteDeliveryScanForBatch(long uniqueitemID, String batchNumber) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try
    {
      // With SQL equality, a null batchNumber matches no rows, so nothing is deleted.
      String sqlStatement = "delete from DELIVERYSCAN "+
                            " where BATCHNUMBER = ? "+
                            "   and UNIQUEITEM_LINK_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setString(1, batchNumber);
      stmt.setLong(2, uniqueitemID);

      stmt.executeUpdate();
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( stmt );
    }
  }

  /**
   * delete the deliveryscans without packingnote of unique items that already have an earlier
   * deliveryscan on the packingnote that is linked to a wearer employment.
   * @param pnID the packingnote id
   * @param uniqueItemID the unique item, or 0 for all unique items on the packingnote
   */
  @Override
  public void deleteDeliveryscanDuplicates(long pnID, long uniqueItemID) throws ServerArchipelException
  {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try
    {
        // A scan without a packing note is deleted only if the same unique item has a strictly
        // earlier scan on packing note pnID that carries a wearer employment. Scans with the same
        // timestamp are kept.
        String sqlStatement =
        "delete  from deliveryscan ds \n" +
        "where\n" +
        " ds.packingnote_id is null \n" +
        " and ds.uniqueitem_link_id in \n" +
        " (select dsc.uniqueitem_link_id \n" +
        "    from deliveryscan dsc \n" +
        "   where dsc.packingnote_id = ? \n" +
       ( uniqueItemID > 0 ? "     and dsc.uniqueitem_link_id = ? \n" : "") +
        "     and dsc.weareremployment_link_id is not null \n" +
        "      and dsc.scantimestamp < ds.scantimestamp) \n";

        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, pnID);
        if (uniqueItemID > 0 )
          stmt.setLong(2, uniqueItemID);
        int rowsDeleted = stmt.executeUpdate();
        stmt.close();

        if (rowsDeleted > 0)
          logger.debug("DELIVERYSCAN.deleteDeliveryDay: deleted " + rowsDeleted + " rows.");
      }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      try
      {
        DbUtils.close( stmt );
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handle( e );
      }
    }
  }
  /**
   * Gets the collection of Deliveryscan rows given the SelectionCriteria criteria
   * @param sc the selection criteria
   * @return the collection of deliveryscan rows
   */
  @Override
  public ArrayList getCollectionForGDTransSendToGD(SelectionCriteria sc) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try
    {
      String sqlStatement =
        "select ui.uniqueitem_id, ui.primaryid, ui.washestotal,\n" +
        "       p.product_id, p.code,\n" +
        "       sd.sizedefinition_id, sd.code,\n" +
        "       we.weareremployment_id,\n" +
        "       w.wearernumber, w.fullname,\n" +
        "       (select gd.code from garmentdispenser gd where gd.garmentdispenser_id = we.garmentdispenser_id)\n" +
        "  from deliveryscan        ds,\n" +
        "       weareremployment    we,\n" +
        "       wearer              w,\n" +
        "       uniqueitem          ui,\n" +
        "       product             p,\n" +
        "       sizedefinition      sd\n" +
        " where ds.weareremployment_link_id = we.weareremployment_id\n" +
        "   and we.wearer_id = w.wearer_id\n" +
        "   and ds.uniqueitem_link_id = ui.uniqueitem_id\n" +
        "   and ds.product_link_id = p.product_id\n" +
        "   and ds.sizedefinition_link_id = sd.sizedefinition_id\n";

      String sqlWhere = getSQLWhere(sc);
      if(sqlWhere != null)
          sqlStatement = sqlStatement.concat(" AND " + sqlWhere) ;

      stmt = con.prepareStatement(sqlStatement);
      if(sqlWhere != null)
          doBindVariables(stmt, sc);

      rs = stmt.executeQuery();

      // The fetch size only sets the starting capacity. The list still grows to hold every row.
      al = new ArrayList(rs.getFetchSize());

      while (rs.next())
      {
        DeliveryScan deliveryscan = new DeliveryScan();
        int index = 1;

        UniqueItemLink uil = new UniqueItemLink(rs.getLong(index++));
        uil.setPrimaryID(rs.getString(index++));
        deliveryscan.setUniqueItemLink(uil);
        // The washestotal column is stored in the totalNotDelivered field.
        deliveryscan.setTotalNotDelivered(rs.getInt(index++));

        ProductLink pl = new ProductLink(rs.getLong(index++));
        pl.setCode(rs.getString(index++));
        deliveryscan.setProductLink(pl);

        SizeDefinitionLink sdl = new SizeDefinitionLink(rs.getLong(index++));
        sdl.setCode(rs.getString(index++));
        deliveryscan.setSizeDefinitionLink(sdl);

        // When the wearer employment id is null, the wearer number and name columns are skipped.
        // This keeps index on the garment dispenser code column.
        long weID = rs.getLong(index++);
        if (rs.wasNull())
        {
          deliveryscan.setWearerEmploymentLink(null);
          index+=2;
        }
        else
        {
          WearerEmploymentLink wel = new WearerEmploymentLink(weID);
          wel.setWearerNumber(rs.getLong(index++));
          wel.setWearerName(rs.getString(index++));
          deliveryscan.setWearerEmploymentLink(wel);
        }

        // The dispenser code comes from a scalar subquery and is null when the employment has no
        // dispenser.
        String gdCode = rs.getString(index++);
        if (rs.wasNull())
          deliveryscan.setTransportArticleCode(null);
        else
          deliveryscan.setTransportArticleCode(gdCode);

        al.add(deliveryscan);
      }
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( rs, stmt );
    }

    return al;
  }

  /**
   * get the oldest deliveryscan on which a delivery note must be created
   * @param workstationCode
   * @param buID of user
   * @param deliveryDate
   */
  @Override
  public DeliveryScan getOldestDSnotOnDN(String workstationCode, long buID, Date deliveryDate) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    DeliveryScan ds = null;
    try
    {
      String sqlStatement =
      "select * from V_TSPACKING v\n"+
      " where v.scanstation = ?\n"+
      "   and v.businessunit_id = ?\n"+
      "   and rownum < 2 ";
      // A value of 0 limits the search to the workstation's own plant department. The extra bind
      // variable is set below under the same test, so both checks must stay in step.
      if(getSession().getWorkstation().getDelNoteAllPlantDepartments() == 0)
        sqlStatement +=
        "   and v.plantdepartment_id = ? ";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setString(index++, workstationCode);
      stmt.setLong(index++, buID);
      if(getSession().getWorkstation().getDelNoteAllPlantDepartments() == 0)
        stmt.setLong(index++, getSession().getWorkstation().getPlantDepartment().getID());
      rs = stmt.executeQuery();

      if( rs.next() )
      {
        // Column 1 is used both as the delivery scan id and as the unique item link id.
        ds = new DeliveryScan(rs.getLong(1));
        ds.setUniqueItemLink(new UniqueItemLink(rs.getLong(1)));
        ds.setBusinessUnit(new BusinessUnit(rs.getLong(2)));
        ds.setScanTimeStamp(rs.getTimestamp(3));
        ds.setDepartmentLink(new DepartmentLink(rs.getLong(4)));
      }
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      try
      {
        DbUtils.close( rs, stmt );
        // loadInfo runs only when a row was found. Because it sits in the finally block, it runs
        // after the statement is closed, and its failures go to the handler.
        if (ds != null) loadInfo(ds);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handle( e );
      }
    }
    return ds;
  }
}
