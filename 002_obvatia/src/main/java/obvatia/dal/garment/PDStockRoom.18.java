package obvatia.dal.garment;

import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockroomOOSActions;
import obvatia.bl.product.Supplier;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import org.springframework.stereotype.Repository;

@Repository
public final class PDStockRoom 
    extends PersistenceDelegate<StockRoom> 
    implements IPDStockRoom 
{
    @Override
    public ArrayList getAllSizesPerStockPerNewUsedDefSupp(ArrayList stockDefinitionItems) throws ServerArchipelException{
    	Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList sizes = new ArrayList<>();

        int idx;
        // Getting the selected language
        getSession().getCurrentLanguage().getID();
        boolean hasAdvancedPurchasing = false;
        try
        {
            // A failure while checking the module is handled and the flag stays false, so the
            // query then includes the supplier join.
            hasAdvancedPurchasing = AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
        }
        catch(Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        try
        {
            String sqlStatement = "select d.sizedefinition_id, " +
                    " d.code, " +
                    PersistenceDelegate.
                            getCFsDescriptionSubSelect("d.sizedefinition_id", "SIZEDEFINITION") +
                    ", " +                            
                    " a.product_id, " +
                    " qualitygrade.newgarment, " +
                    " qualitygrade.defectitem, " +
                    " b.qtynonunique, " +
                    " b.qtynonuniquereserved + b.qtyuniquereserved + b.qtyuniquewiithmodifreserved, " +
                    " b.qtyuniqueordered + b.qtynonuniqueordered, " +
                    " (select sum(qtyunique+qtyuniquewithmodifications+qtynonunique)" +
                    " from  stockquantity" +
                    " where stockquantity.stockreservationpergrade_id = b.stockreservationpergrade_id)," +                    
                    " a.stockdefinitionperitem_id, a.supplychaindefinition "+
                    ((!hasAdvancedPurchasing)? " ,supplier.name names, supplier.suppliernumber suppliernumber, supplier.supplier_id, supplier.suppliertype suppliertype  " : "");
            sqlStatement += " from stockdefinitionperitem a";
            if (!hasAdvancedPurchasing)
                sqlStatement += " inner join supplier on a.defaultsupplier_id = supplier.supplier_id ";
            sqlStatement += ", stockreservationpergrade b, "+
                    " sizedefinition d, qualitygrade "+
                    " where a.sizedefinition_id = d.sizedefinition_id and "+
                    " a.stockdefinitionperitem_id = b.stockdefinitionperitem_id and "+
                    " b.qualitygrade_id = qualitygrade.qualitygrade_id and "+
                    " a.stockdefinitionperitem_id in (";
            // Each element must be a Long or the cast throws; an empty list yields "in ()", which
            // the database rejects, and the handler then returns the list as built so far.
            Iterator it = stockDefinitionItems.iterator();
            final StringBuffer sqlWhere = new StringBuffer("");
            while (it.hasNext())
            {
                // A comma goes before every ID except the first, e.g. [4, 7] becomes "4,7".
                if (!sqlWhere.toString().equals(""))
                    sqlWhere.append(",");
                sqlWhere.append(((Long)it.next()).longValue());
            }
            sqlStatement += sqlWhere.toString() + ")";
            sqlStatement += " order by d.code, qualitygrade.newgarment, qualitygrade.defectitem";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            rs = stmt.executeQuery();
            long prevSizeID = 0;
            long sizeID = 0;
            long qtyInStock = 0;
            long notCustomerRelated = 0;
            long customerRelated = 0;
            long qtyNew = 0;
            long qtyUsed = 0;
            long qtyNewReserved = 0;
            long qtyUsedReserved = 0;
            long qtyNewOrdered = 0;
            long qtyUsedOrdered = 0;
            ProductPerStock pps = null;
            while (rs.next())
            {
                idx = 1;
                sizeID = rs.getLong(idx++);
                // Rows arrive ordered by size code, so all rows of one size are adjacent; a change
                // of sizeDefinition ID closes the previous ProductPerStock and starts a fresh one
                // with zeroed totals.
                if (prevSizeID != sizeID)
                {
                    // update latest product per stock
                    if (prevSizeID != 0)
                    {
                        // Only this flush writes notCustomerRelated and customerRelated; both stay
                        // zero throughout, so the objects end up with zero for these two fields.
                        pps.setTotalQtyInStock(qtyInStock);
                        pps.setNotCustomerRelated(notCustomerRelated);
                        pps.setCustomerRelated(customerRelated);
                        pps.setQtyNew(qtyNew);
                        pps.setQtyUsed(qtyUsed);
                        pps.setQtyNewReserved(qtyNewReserved);
                        pps.setQtyUsedReserved(qtyUsedReserved);
                        pps.setQtyNewOrdered(qtyNewOrdered);
                        pps.setQtyUsedOrdered(qtyUsedOrdered);
                    }
                    // new product per stock of current sizeID
                    pps = new ProductPerStock();
                    prevSizeID = sizeID;
                    qtyInStock = 0;
                    notCustomerRelated = 0;
                    customerRelated = 0;
                    qtyNew = 0;
                    qtyUsed = 0;
                    qtyNewReserved = 0;
                    qtyUsedReserved = 0;
                    qtyNewOrdered = 0;
                    qtyUsedOrdered = 0;
                    sizes.add(pps);
                }
                // fill product per stock with info from this row
                pps.setSizeID(sizeID);
                pps.setSizeCode(rs.getString(idx++));
                pps.setSizeDescription(rs.getString(idx++));
                pps.setProductID(rs.getLong(idx++));
                // wasNull refers to the newgarment column just read; a null grade flag counts as
                // new stock.
                boolean newGarment = "Y".equals(rs.getString(idx++)) || (rs.wasNull());  // if null then treat as if "Y"
                boolean defectGarment = "Y".equals(rs.getString(idx++));
                long qtyTotal = rs.getLong(idx++);
                long qtyReserved = rs.getLong(idx++);
                long qtyOrdered = rs.getLong(idx++);
                // Adds the summed stockquantity sub-select to qtynonunique; e.g. 3 non-unique plus
                // 5 from stockquantity gives qtyTotal 8.
                qtyTotal += rs.getLong(idx++);
                qtyInStock += qtyTotal;
                // Defect grades that are not new add to qtyInStock only, never to the new or used
                // buckets.
                if (newGarment)
                {
                    qtyNew += qtyTotal;
                    qtyNewReserved += qtyReserved;
                    qtyNewOrdered += qtyOrdered;
                }
                else if (!newGarment && !defectGarment)      // Used
                {
                    qtyUsed += qtyTotal;
                    qtyUsedReserved += qtyReserved;
                    qtyUsedOrdered += qtyOrdered;
                }
                pps.setNewGarment(newGarment);
                pps.setSdiID(rs.getLong(idx++));
                pps.setSupplyChainDefinition(rs.getInt(idx++) > 0);
                // Supplier columns are selected only without ADVANCEDPURCHASING, so they are read
                // only then; otherwise idx would run past the last column.
                if (!hasAdvancedPurchasing)
                {
                    pps.setSupplierName(rs.getString(idx++));
                    pps.setSupplierNumber(rs.getLong(idx++));
                    pps.setSupplier(new Supplier(rs.getLong(idx++)));
                    pps.getSupplier().setSupplierType(rs.getInt(idx++));
                }
                else
                    pps.setSupplier(null);
                // set the total quantity calculated for the current item
                if (pps != null)
                {
                    pps.setTotalQtyInStock(qtyInStock);
                    pps.setQtyNew(qtyNew);
                    pps.setQtyUsed(qtyUsed);
                    pps.setQtyNewReserved(qtyNewReserved);
                    pps.setQtyUsedReserved(qtyUsedReserved);
                    pps.setQtyNewOrdered(qtyNewOrdered);
                    pps.setQtyUsedOrdered(qtyUsedOrdered);
                }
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
        return sizes;
    }
    
    @Override
    public boolean existsLowerGradeRequest(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean addUnique, long processingStockRoomID, long workorderLineID, ArrayList workOrderIds) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String woList = "";
        // The IDs are joined with ", " and the leading separator is cut off, e.g. [10, 11] gives
        // "10, 11"; with null or empty input the workorder filter is left out entirely.
        if (workOrderIds != null && workOrderIds.size() > 0)
        {
        	StringBuffer woIdsList = new StringBuffer();
        	for (int i = 0; i < workOrderIds.size(); i++)
        		woIdsList.append(", " + workOrderIds.get(i));
        	woList = woIdsList.substring(2);
        }
        try
        {
            final String sqlStatement = 
                "select qg.priority " +
                "  from qualitygrade qg, workorderline wol " +
                " where " +
                ((woList.length() > 0)? " wol.workorder_id in (" + woList + ") and " : "") +
                "   wol.requestedgrade_id = qg.qualitygrade_id " +
                "   and qg.priority > ? " +
                "   and wol.product_link_id = ? " +        // productID
                "   and wol.sizedefinition_link_id = ? " + // sizeDefinitionID
                "order by qg.priority";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, priority);
            stmt.setLong(2, productID);              // set productID
            stmt.setLong(3, sizeDefinitionID);       // set sizeDefinitionID
            rs = stmt.executeQuery();
            long physicalQty;
            long reservedQty;
            ArrayList physicalAndReserverQty;
            
            // Grades are visited from the lowest priority value above the given one upward; the
            // first grade whose reservations exceed physical stock answers true, and no later
            // grade is checked.
            while (rs.next())
            {
                final int prio = rs.getInt(1);   // get priority of lower grade
                physicalAndReserverQty =  getPhysicalAndReservedStock(customerID, customerOwned, productID , sizeDefinitionID, prio, addUnique, processingStockRoomID, workorderLineID);
                // getPhysicalAndReservedStock must return physical qty at index 0 and reserved qty
                // at index 1, both as Long.
                physicalQty = ((Long)physicalAndReserverQty.get(0)).longValue();    // get physical qty
                reservedQty = ((Long)physicalAndReserverQty.get(1)).longValue();    // get reserved qty
                // if the reserved qty is larger than the physical qty, there is a barrier for selecting this request.
                if (reservedQty > physicalQty)          // exists lower grade request
                    return true;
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
        // Also reached after a handled exception, so a failed query reads as "no lower grade
        // request".
        return false;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public ArrayList<StockroomOOSActions> getAllStockroomOOSActions(long stockRoomID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Stays null if the query fails before the list is created, so callers may get null, not
        // an empty list.
        ArrayList actions = null;
        try
        {
            final String sqlStatement =
                "select soos.stockroomoosactions_id, soos.stockroom_id, \n" +
                "soos.oosaction_id, \n" +
                "nvl(" + PersistenceDelegate.getCFsDescriptionSubSelect("soos.oosaction_id", "OOSACTION") + ", oosa.factorydescription) action_desc, \n" +
                "soos.oosrestriction_id, \n" +
                "nvl(" + PersistenceDelegate.getCFsDescriptionSubSelect("soos.oosrestriction_id", "OOSRESTRICTION") +", oosr.factorydescription) restriction_desc, \n" +
                "soos.systemuser_id, soos.timestamp \n" +
                "from stockroomoosactions soos \n" +
                "left outer join oosaction oosa on oosa.oosaction_id = soos.oosaction_id \n" +
                "left outer join oosrestriction oosr on oosr.oosrestriction_id = soos.oosrestriction_id \n" +
                "where soos.stockroom_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, getSession().getCurrentLanguage().getID());
            stmt.setLong(3, stockRoomID);
            rs = stmt.executeQuery();
            // The fetch size is only a capacity hint; the list still grows with every row read.
            actions = new ArrayList<>(rs.getFetchSize());
            StockroomOOSActions soosaction = null;
            int idx;
            long id;
            while (rs.next())
            {
                idx = 1;
                id = rs.getLong(idx++);
                soosaction = new StockroomOOSActions(id);
                soosaction.setStockRoom(new StockRoom(rs.getLong(idx++)));
                long actId = rs.getLong(idx++); 
                soosaction.setOOSAction(new OOSAction(actId));
                soosaction.getOOSAction().setDescription(rs.getString(idx++));
                long resId = rs.getLong(idx++);
                soosaction.setOOSRestriction(new OOSRestriction(resId));
                soosaction.getOOSRestriction().setDescription(rs.getString(idx++));
                soosaction.setSystemUserID(rs.getLong(idx++));
                soosaction.setTimestamp(rs.getTimestamp(idx++));
                // 'X' marks rows loaded unchanged; updateStockroomOOSActions skips them in update
                // mode.
                soosaction.setDbFlag('X');
                actions.add(soosaction);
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
        return actions;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ArrayList getEmptyStockroomOOSActions(long stockRoomID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList list = new ArrayList();
        try
        {
            final String sqlStmt = 
                "select  oosa.oosaction_id, nvl(" +
                    PersistenceDelegate.getCFsDescriptionSubSelect("oosa.oosaction_id", "OOSACTION") +
                    ", oosa.factorydescription) action_desc,\n" +
                "oosr.oosrestriction_id, nvl(" +
                    PersistenceDelegate.getCFsDescriptionSubSelect("oosr.oosrestriction_id", "OOSRESTRICTION") +
                    ", oosr.factorydescription) restriction_desc\n" +
                "from oosaction oosa, oosrestriction oosr\n" +
                "where oosr.oosrestriction_id = ?\n";
            stmt = con.prepareStatement(sqlStmt);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, getSession().getCurrentLanguage().getID());
            stmt.setLong(3, 1L);
            rs = stmt.executeQuery();
            StockroomOOSActions soosaction = null;
            int idx = 1;
            while(rs.next())
            {
                idx = 1;
                // ID -1 and flag 'I' mark these as new; the real ID is assigned only when they are
                // inserted.
                soosaction = new StockroomOOSActions(-1L);

                soosaction.setStockRoom(new StockRoom(stockRoomID));        // initialized with current stockroom
                long actId = rs.getLong(idx++); 
                soosaction.setOOSAction(new OOSAction(actId));
                soosaction.getOOSAction().setDescription(rs.getString(idx++));
                long resId = rs.getLong(idx++);
                soosaction.setOOSRestriction(new OOSRestriction(resId));
                soosaction.getOOSRestriction().setDescription(rs.getString(idx++));

                soosaction.setSystemUserID(getSysUserID());
                soosaction.setTimestamp(new Timestamp(System.currentTimeMillis()));
                soosaction.setDbFlag('I');
                list.add(soosaction);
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
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ArrayList<OOSRestriction> getAllRestrictions(long actionID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList list = new ArrayList();
        try
        {
            final String sqlStmt = 
                "select oosar.oosrestriction_id, \n" +
                "nvl(" + PersistenceDelegate.getCFsDescriptionSubSelect("oosr.oosrestriction_id", "OOSRESTRICTION") +", oosr.factorydescription) restriction_desc\n" +
                "from oosactionrestriction oosar, oosrestriction oosr\n" +
                "where oosar.oosaction_id = ? and oosar.oosrestriction_id = oosr.oosrestriction_id";
            stmt = con.prepareStatement(sqlStmt);	
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, actionID);
            rs = stmt.executeQuery();
            OOSRestriction oosrestriction = null;
            long id;
            while (rs.next())
            {
                id = rs.getLong(1);
                oosrestriction = new OOSRestriction(id);
                oosrestriction.setDescription(rs.getString(2));
                list.add(oosrestriction);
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
        return list;
    }

    @Override
    public void updateStockroomOOSActions(ArrayList stockOOSActions, boolean addMode) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try
        {
            String sqlStmt;
            // The same prepared statement is reused for every element, so addMode applies to the
            // whole list; the list cannot mix inserts and updates.
            if (addMode)
                sqlStmt = "INSERT INTO STOCKROOMOOSACTIONS (STOCKROOMOOSACTIONS_ID, STOCKROOM_ID, OOSACTION_ID, OOSRESTRICTION_ID, SYSTEMUSER_ID, TIMESTAMP) " +
                          "VALUES(?, ?, ?, ?, ?, ?)";
            else
                sqlStmt = "UPDATE STOCKROOMOOSACTIONS SET OOSRESTRICTION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE STOCKROOMOOSACTIONS_ID = ?";
            stmt = con.prepareStatement(sqlStmt);
            Iterator it = stockOOSActions.iterator();
            StockroomOOSActions soosa;
            int idx;
            while (it.hasNext())
            {
                idx = 1;
                soosa = (StockroomOOSActions)it.next();
                if (addMode)
                {
                    // A new key is drawn per row, and user and time always come from the current
                    // session and clock, ignoring the values held by the object.
                    stmt.setLong(idx++, getTableNextID("STOCKROOMOOSACTIONS"));
                    stmt.setLong(idx++, soosa.getStockRoom().getID());
                    stmt.setLong(idx++, soosa.getOOSAction().getID());
                    stmt.setLong(idx++, soosa.getOOSRestriction().getID());
                    stmt.setLong(idx++, getSysUserID());
                    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
                }
                else
                {
                    // skip unchanged entries
                    if (soosa.getDbFlag() == 'X')
                        continue;


                    stmt.setLong(idx++, soosa.getOOSRestriction().getID());
                    stmt.setLong(idx++, getSysUserID());
                    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
                    stmt.setLong(idx++, soosa.getID());
                }
                // Each row runs on its own; if one fails, later rows are not sent, and earlier
                // ones stay in the current transaction.
                stmt.execute();
            }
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
    
    public int getServiceDaysForWO(long stockroomID, long businessUnitID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Stays 0 when no servicing link exists for the stockroom and business unit, or when the
        // query fails.
        int serviceDays = 0;           // default 0 days
        try
        {
            final String sqlStatement = 
                "\tselect sbu.servicedays " +
                " from stockroomsservicingbu sbu  " +
                "where sbu.stockroom_id = ? " +     // stockroom ID
                " and sbu.businessunit_id = ? ";	// businessUnit ID
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockroomID);
            stmt.setLong(2, businessUnitID);
            rs = stmt.executeQuery();
            // Only the first matching row is used.
            if (rs.next())
            {
                serviceDays = rs.getInt(1);
            }
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs,stmt);
        }
        return serviceDays;
    }
    
    @Override
    public void resetPOBoxQuantityCorrections(long stockRoom_id) throws SQLException
    {
        final Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try
        {
            // Any SQLException from the procedure reaches the caller, unlike the query methods
            // above; only errors while closing are just logged.
            stmt = conn.prepareCall("{call aus_export_dc_workorders.reset_po_boxqty_corrections(?)}");
            stmt.setLong(1, stockRoom_id);
            stmt.execute();
        }
        finally
        {
            try { DbUtils.close(stmt); } catch (Exception e) {ExceptionHandlerServer.handleWithLogOnly(e, "");}
        }
    }
    
    @Override
    public void recalculatePrWoLinks() throws SQLException
    {
        final Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try
        {
            stmt = conn.prepareCall("{call aus_export_dc_workorders.recalculateprwolinks()}");
            stmt.execute();
        }
        finally
        {
            try { DbUtils.close(stmt); } catch (Exception e) {ExceptionHandlerServer.handleWithLogOnly(e, "");}
        }
    }
    
    @Override
    public double determineCurrentAveragePurchasePrice(long srpgId) throws SQLException
    {
        final Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try
        {
            // Parameter 1 is the function result, so srpgId binds to index 2.
            stmt = conn.prepareCall("{? = call f_getavgpurchaseprice( ? )}");
            stmt.registerOutParameter(1, Types.DOUBLE);
            stmt.setLong(2, srpgId);
            stmt.execute();
            return stmt.getDouble(1);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }
    
    @Override
    public long getStockroomOOSRestrictionForOOSAction(long stockRoomID, long oosActionID) throws ServerArchipelException
    {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList restrictions = null;
        // -1 is returned when the stockroom has no entry for this action or the query fails.
        long oosRestrictionID  = -1;
        try
        {
            final String sqlStatement =
                " SELECT SOOSA.OOSRESTRICTION_ID " +
                "   FROM STOCKROOMOOSACTIONS SOOSA " +
                "  WHERE SOOSA.STOCKROOM_ID = ? " +
                "    AND SOOSA.OOSACTION_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);
            stmt.setLong(2, oosActionID);
            rs = stmt.executeQuery();
            // If several rows match, the last one read wins.
            while (rs.next())
                oosRestrictionID  = rs.getLong(1);
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return oosRestrictionID;
    }
    
}
