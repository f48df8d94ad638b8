package obvatia.dal.garment;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data access for work order lines: loading a work order line with its related objects,
 * writing it to the database, and maintaining its modification records.
 */
@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

        private static final String ADD_MODIFICATION = "insert into WORKORDERLINEMODIFICATION( WORKORDERLINE_ID, MODIFICATION_ID, SEQUENCENUMBER, SYSTEMUSER_ID, TIMESTAMP) values ("
                + getParams(5) + ") ";
        private IPDWorkOrderLineReservation pdWorkOrderLineReservation;

        @Override
        public void load(WorkOrderLine po) throws ServerArchipelException {
            Connection      conn = null;
            PreparedStatement   stmt = null;
            ResultSet rs = null;
    
            try {
                conn = Transaction.getConnection();
                stmt = conn.prepareStatement(LOAD);
                WorkOrderLine workorderline = po;
                stmt.setLong(1,workorderline.getID());
                rs = stmt.executeQuery();
                if (!rs.next())
                throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);

                // Column 1 of the LOAD row is skipped because the line's own ID is already known;
                // reading starts at column 2. Every later read advances index by one, so LOAD's
                // column order must match this sequence exactly. Inserting, dropping or reordering
                // a column shifts every value after it.
                int index = 2;
                long workOrderID = rs.getLong(index++);
                if (rs.wasNull()) workorderline.setWorkOrder(null);
                else workorderline.setWorkOrder(new WorkOrder(workOrderID));
                
                workorderline.setProduct(new Product(rs.getLong(index++)));
                // Product, size, finishing method and requested grade are read with getLong and
                // are never checked for NULL. A NULL column becomes ID 0, and its info is still
                // loaded.
                genericLoadInfo(workorderline.getProduct());
                
                workorderline.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                // The code and descriptions of the size definition are loaded through its link
                // object and then copied onto the size definition itself.
                SizeDefinitionLink sizeDefinitionLink = new SizeDefinitionLink(workorderline.getSizeDefinition().getID());
                genericLoadInfo(sizeDefinitionLink);
                workorderline.getSizeDefinition().setCode(sizeDefinitionLink.getCode());
                workorderline.getSizeDefinition().setAllDescriptions(sizeDefinitionLink.getAllDescriptions());
                
                workorderline.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
                genericLoadInfo(workorderline.getFinishingMethod());
                
                workorderline.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
                genericLoadInfo(workorderline.getRequestedGrade());
                
                long reasonCodeID = rs.getLong(index++);
                if(rs.wasNull()) workorderline.setReasonCode(null);
                else workorderline.setReasonCode(new ReasonCode(reasonCodeID));
                // Runs even when the reason code was set to null above, so genericLoadInfo is
                // called with null in that case.
                genericLoadInfo(workorderline.getReasonCode());
                
                workorderline.setQuantityOrdered(rs.getInt(index++));
                workorderline.setCompletionDate(rs.getDate(index++));
                workorderline.setCodeUniquely("Y".equals(rs.getString(index++)));
                workorderline.setInstructions(rs.getString(index++));
                workorderline.setQuantityFilled(rs.getInt(index++));
                workorderline.setQuantityPendingOrder(rs.getInt(index++));
                workorderline.setQuantityCancelled(rs.getInt(index++));
                workorderline.setSystemUserID(rs.getLong(index++));
                workorderline.setTimestamp(rs.getTimestamp(index++));
                
                long purchaseOrderLineID = rs.getLong(index++);
                if (rs.wasNull()) workorderline.setPurchaseOrderLine(null);
                else workorderline.setPurchaseOrderLine(new PurchaseOrderLine(purchaseOrderLineID));
                      
                long emblemTemplateID = rs.getLong(index++);
                if (rs.wasNull()) workorderline.setEmblemTemplate(null);
                else workorderline.setEmblemTemplate(new EmblemTemplate(emblemTemplateID));
                
                workorderline.setQuantityPicked(rs.getInt(index++));
                workorderline.setQuantitySubstitute(rs.getInt(index++));
                workorderline.setSalesPrice(rs.getDouble(index++));
                workorderline.setQuantityToBeCredited(rs.getInt(index++));
                workorderline.setQuantityReturned(rs.getInt(index++));
                workorderline.setSLADeliveryDate(rs.getDate(index++));
                workorderline.setExpectedDate(rs.getDate(index++));
                workorderline.setAllWorkOrderLineModification(loadAllModifications(workorderline.getID()));
                workorderline.setAllEmblems(genericLoadAll(workorderline.getID(),WorkOrderLineEmblem.class));
                workorderline.setFromPLPC(isWorkOrderLineFromPLPC(workorderline.getID()));
                // Budget value and discount are read after the modifications, emblems and PLPC
                // flag are loaded. Those calls do not move index, so these still take the next
                // LOAD columns in order.
                workorderline.setWearerGarmentBudgetValue(rs.getInt(index++));
                workorderline.setDiscount(rs.getDouble(index++));
                
                workorderline.setSalesItem("Y".equals(rs.getString(index++)));
                workorderline.setStartService("Y".equals(rs.getString(index++)));
                workorderline.setToBeMounted("Y".equals(rs.getString(index++)));
                workorderline.setQtyFirstDelivery(rs.getInt(index++));
                workorderline.setQtyMounted(rs.getInt(index++));
                
                // Nullable references after this point are left unset when the column is NULL.
                // They are not explicitly set to null, so the object keeps any earlier value.
                long rentID = rs.getLong(index++);
                if (!rs.wasNull())
                    workorderline.setRentalQuantityAdjustment(new RentalQuantityAdjustment(rentID));
                
                long emplID = rs.getLong(index++);
                if (!rs.wasNull()) {
                    workorderline.setSalesEmployee1(new Employee(emplID));
                    genericLoadInfo(workorderline.getSalesEmployee1());
                }
                
                emplID = rs.getLong(index++);
                if (!rs.wasNull()){
                    workorderline.setSalesEmployee2(new Employee(emplID));
                    genericLoadInfo(workorderline.getSalesEmployee2());
                }
                
                workorderline.setReplaceOption(rs.getInt(index++));
                
                long oldWearerInventoryID = rs.getLong(index++);
                if (!rs.wasNull()){
                    workorderline.setOldWearerInventory(new WearerInventory(oldWearerInventoryID));
                }

                workorderline.setAvailability(rs.getInt(index++));
                workorderline.setSalesPriceOrigin(rs.getInt(index++));
                workorderline.setManualPriceChange(rs.getInt(index++));
                workorderline.setQuantityPhaseIn(rs.getInt(index++));

                long idPhaseInWearerInventory = rs.getLong(index++);
                if (!rs.wasNull()){
                    workorderline.setPhaseInWearerInventory(new WearerInventory(idPhaseInWearerInventory));
                }

                workorderline.setExecutedBy(rs.getInt(index++));
                
                // The supplier ID is read with getInt even though other IDs use getLong. IDs above
                // the int range would not survive this read.
                int supplier_id = rs.getInt(index++);
                if (!rs.wasNull()) {
                    Supplier supplier = new Supplier(supplier_id);
                    genericLoadInfo(supplier);
                    workorderline.setDefaultSupplier(supplier);
                }
                
                workorderline.setInitialIssued(rs.getInt(index++));
                workorderline.setPrewash(rs.getInt(index++));
                workorderline.setInternalShippingDate(rs.getDate(index++));
                workorderline.setReplenishmentSequenceNumber(rs.getInt(index++));
                workorderline.setPolSequenceNumber(rs.getInt(index++));
                
                Date startRentDate = rs.getDate(index++);
                if (!rs.wasNull()) {
                    workorderline.setStartRentDate(startRentDate);
                }
                
                workorderline.setApprovalStatus(rs.getInt(index++));
                // The reserved quantity comes from the reservation DAO, not from the LOAD row, so
                // it always reflects the current reservations.
                workorderline.setQtyReserved(pdWorkOrderLineReservation.getQuantityReservedPerWOL(workorderline.getID()));

            } catch (SQLException ex) {
                // A missing row or any SQL error goes to the exception handler. Fields set before
                // the failure stay on the object.
                ExceptionHandlerServer.handle(ex);
            } finally {
                try {
                    DbUtils.close(rs,stmt);
                } catch (Exception ex) {
                    ExceptionHandlerServer.handle(ex);
                }
            }
        }
    
        @Override
        public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID,
            boolean createOperation) throws SQLException {
            long id = 0;
            // On create the new ID takes parameter 1, so every later parameter shifts by one
            // compared with store. On store the line's ID is bound last, for the WHERE clause. The
            // create and update SQL must therefore list the same columns in the same order and
            // differ only in where the ID sits.
            int index = 1;
            WorkOrderLine workorderline = (WorkOrderLine) po;
            if (createOperation){
                try {
                    // The ID is taken from the table's next-ID source before the insert and
                    // written back onto the object. This means the caller and child records can
                    // use it right after the statement runs. Any failure here becomes an
                    // SQLException with a resource-bundle message, and the original cause is
                    // dropped.
                    id = getTableNextID(Transaction.getConnection(),"WORKORDERLINE");
                } catch (Exception ex) {
                    throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
                }
                stmt.setLong(index++,id);
                po.setID(id);
            }
            // The bind order here differs from the read order in load. The expected date is bound
            // right after quantity picked, but load reads it after the SLA delivery date. Each
            // order must follow its own SQL statement, not the other method.
            stmt.setLong(index++,parentID);
            stmt.setLong(index++,workorderline.getProduct().getID());
            stmt.setLong(index++,workorderline.getSizeDefinition().getID());
            stmt.setLong(index++,workorderline.getFinishingMethod().getID());
            stmt.setLong(index++,workorderline.getRequestedGrade().getID());
            
            if (workorderline.getReasonCode() == null) stmt.setNull(index ++, Types.NUMERIC);
            else stmt.setLong(index ++,workorderline.getReasonCode().getID());

            stmt.setInt(index++,workorderline.getQuantityOrdered());
            stmt.setDate(index++,workorderline.getCompletionDate());
            stmt.setString(index++,(workorderline.isCodeUniquely()) ? "Y" : "N");
            stmt.setString(index++,workorderline.getInstructions());
            stmt.setInt(index++,workorderline.getQuantityFilled());
            stmt.setInt(index++,workorderline.getQuantityPendingOrder());
            stmt.setInt(index++,workorderline.getQuantityCancelled());
            stmt.setLong(index++,sysUserID);
            // The timestamp is always the server's current time, never the value held on the
            // object. The system user is always the sysUserID argument.
            stmt.setTimestamp(index++,new java.sql.Timestamp(System.currentTimeMillis()));

            if (workorderline.getPurchaseOrderLine() == null) stmt.setNull(index++,Types.NUMERIC);
            else stmt.setLong(index++,workorderline.getPurchaseOrderLine().getID());
            
            if (workorderline.getEmblemTemplate() == null) stmt.setNull(index ++, Types.NUMERIC);
            else stmt.setLong(index ++,workorderline.getEmblemTemplate().getID());
            
            stmt.setInt(index++,workorderline.getQuantityPicked());
            stmt.setDate(index++,workorderline.getExpectedDate());
            stmt.setInt(index++,workorderline.getQuantitySubstitute());
            stmt.setDouble(index++,workorderline.getSalesPrice());
            stmt.setInt(index++,workorderline.getQuantityToBeCredited());
            stmt.setInt(index++,workorderline.getQuantityReturned());
            stmt.setDate(index++, workorderline.getSLADeliveryDate());
            stmt.setInt(index++,workorderline.getWearerGarmentBudgetValue());
            stmt.setDouble(index++,workorderline.getDiscount());
            
            stmt.setString(index++, (workorderline.isSalesItem()) ? "Y" : "N");
            stmt.setString(index++, (workorderline.isStartService()) ? "Y" : "N");
            stmt.setString(index++, (workorderline.isToBeMounted()) ? "Y" : "N");
            stmt.setInt(index++, workorderline.getQtyFirstDelivery());
            stmt.setInt(index++, workorderline.getQtyMounted());
            
            if (workorderline.getRentalQuantityAdjustment() == null) 
                stmt.setNull(index++,Types.NUMERIC);
            else 
                stmt.setLong(index++,workorderline.getRentalQuantityAdjustment().getID());
            if (workorderline.getSalesEmployee1() != null) stmt.setLong(index++,workorderline.getSalesEmployee1().getID());
            else stmt.setNull(index++,Types.NUMERIC);
            
            if (workorderline.getSalesEmployee2() != null) stmt.setLong(index++,workorderline.getSalesEmployee2().getID());
            else stmt.setNull(index++,Types.NUMERIC);
            
            stmt.setLong(index++, workorderline.getReplaceOption());
            
            if (workorderline.getOldWearerInventory() != null) stmt.setLong(index++,workorderline.getOldWearerInventory().getID());
            else stmt.setNull(index++,Types.NUMERIC);

            stmt.setInt(index++, workorderline.getAvailability());

            stmt.setInt(index++, workorderline.getSalesPriceOrigin());

            stmt.setInt(index++, workorderline.getManualPriceChange());
            
            stmt.setInt(index++, workorderline.getQuantityPhaseIn());
            
            if (workorderline.getPhaseInWearerInventory() != null) stmt.setLong(index++,workorderline.getPhaseInWearerInventory().getID());
            else stmt.setNull(index++,Types.NUMERIC);
            
            stmt.setInt(index++, workorderline.getExecutedBy());
            
            if (workorderline.getDefaultSupplier() != null) stmt.setLong(index++,workorderline.getDefaultSupplier().getID());
            else stmt.setNull(index++,Types.NUMERIC);
            
            stmt.setInt(index++, workorderline.getInitialIssued());
            stmt.setInt(index++, workorderline.getPrewash());
            stmt.setDate(index++, workorderline.getInternalShippingDate());
            // A sequence number of zero or less is stored as NULL, not 0. On load, NULL comes back
            // from getInt as 0, so the value survives a store/load round trip.
            if (workorderline.getReplenishmentSequenceNumber() > 0) {
                stmt.setInt(index++, workorderline.getReplenishmentSequenceNumber());
            } else {
                stmt.setNull(index++, Types.NUMERIC);
            }
            if (workorderline.getPolSequenceNumber() > 0) {
                stmt.setInt(index++, workorderline.getPolSequenceNumber());
            } else {
                stmt.setNull(index++, Types.NUMERIC);
            }
            // A null start rent date is passed straight to setDate. Load only sets the field when
            // the column is non-null, so an object loaded without a date stores NULL again.
            stmt.setDate(index++, workorderline.getStartRentDate());
            stmt.setInt(index++, workorderline.getApprovalStatus());
            // The update's WHERE parameter is bound last and only on store. On create this
            // parameter does not exist in the insert statement.
            if (!createOperation) stmt.setLong(index++,po.getID());
            int rows = stmt.executeUpdate();
            // A store that touches no rows is reported as NO_DATA_FOUND, the same signal load uses
            // for a missing row. On create the row count is not checked.
            if (!createOperation) { //Store WorkOrderLine
                if (rows == 0)//no row has been updated
                    throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Returns 0 on store, because id is only assigned when creating.
            return id;
        }
        
        @Override
        public long create(PreparedStatement stmt, long parentID, WorkOrderLine po, long sysUserID) throws SQLException {
            return createOrStore(stmt, parentID, po, sysUserID, true);
        }
        
        @Override
        public void store(PreparedStatement stmt, long parentID, WorkOrderLine po, long sysUserID) throws SQLException {
            createOrStore(stmt, parentID, po, sysUserID, false);
        }
        
        @Override
        public long getParentID(PersistentObject po) {
            WorkOrderLine workorderline = (WorkOrderLine) po;
            return workorderline.getWorkOrder().getID();
        }
    
        @Override
        public String getErrorMessage(PersistentObject po){
            WorkOrderLine workorderline = (WorkOrderLine) po;
            return (workorderline.toString());
        }
        
        @Override
        public ArrayList loadAllModifications(long workOrderLineID) throws ServerArchipelException{
            // Returns the modifications in whatever order the database gives, since the query has
            // no ORDER BY. An empty list means the line has no modifications.
            Connection con = Transaction.getConnection();
            PreparedStatement stmtLoadAll = null;
            ResultSet rs = null;
            try {               
                stmtLoadAll = con.prepareStatement("select W.WORKORDERLINE_ID, W.MODIFICATION_ID," + 
                                               " W.SEQUENCENUMBER, W.SYSTEMUSER_ID, W.TIMESTAMP, M.EXECUTEDBY, M.CODE" +
                                               " from WORKORDERLINEMODIFICATION W, MODIFICATION M" +
                                               " where W.WORKORDERLINE_ID = ? AND W.MODIFICATION_ID = M.MODIFICATION_ID");
                stmtLoadAll.setLong(1, workOrderLineID);
                rs = stmtLoadAll.executeQuery(); 
                ArrayList all = new ArrayList();
                while (rs.next()) {
                    // The ID comes from column 2, the modification ID. The object therefore
                    // represents the modification, and its details are loaded through the
                    // Modification class.
                    WorkOrderLineModification pmg = new WorkOrderLineModification(rs.getLong(2));
                    genericLoadInfo(pmg, Modification.class);
                    pmg.setSequenceNumber(rs.getShort(3));
                    pmg.setSystemUserID(rs.getLong(4));
                    pmg.setTimestamp(rs.getTimestamp(5));
                    pmg.setExecutedBy(rs.getInt(6));
                    pmg.setCode(rs.getString(7));
                    all.add(pmg);
                }
                return all;
            } catch (Exception sqle)
            {
                ExceptionHandlerServer.handle(sqle);               
            } finally {
                try {
                    DbUtils.close(rs);
                    if (stmtLoadAll!=null) stmtLoadAll.close();
                } catch (SQLException sqle) {
                    ExceptionHandlerServer.handleWithLogOnly(sqle, "");
                }
            }        
            // Reached only after the exception handler returns instead of throwing; callers then
            // get null rather than a list.
            return null;
        }
        
        @Override
        public void createWorkOrderLineModification(long workOrderLineId , short sequenceNumber , long modificationId) throws ServerArchipelException{
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            try{
                String sqlStatement =  ADD_MODIFICATION;
                stmt = con.prepareStatement( sqlStatement );
                int idx = 1;
                stmt.setLong(idx++,workOrderLineId);
                stmt.setLong(idx++,modificationId);
                stmt.setShort(idx++,sequenceNumber);
                stmt.setLong(idx++,getSysUserID());
                stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
                stmt.execute();
            } catch (Exception sqle)
            {
                ExceptionHandlerServer.handle(sqle); 
            } finally {
                DbUtils.close(stmt);
            }  
    }
    
        @Override
        public void updateWorkOrderLineModification(long workOrderLineId , short sequenceNumber , long modificationId ) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try{
            String sqlStatement = "UPDATE workorderlinemodification wolm \n" +
                                  "SET wolm.modification_id = ?, wolm.systemuser_id = ?, wolm.timestamp = ?\n" +
                                  "WHERE wolm.workorderline_id = ? AND wolm.sequencenumber = ? ";
            stmt = con.prepareStatement( sqlStatement );
            
            int idx = 1;
            stmt.setLong(idx++,modificationId);
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++,new java.sql.Timestamp(System.currentTimeMillis()));
            
            stmt.setLong(idx++,workOrderLineId);
            stmt.setShort(idx++,sequenceNumber);
            
            stmt.executeUpdate();
        } catch (Exception sqle)
        {
            ExceptionHandlerServer.handle(sqle); 
        } finally {
            DbUtils.close(stmt);
        }   
    }
    
    @Override
    public WorkOrderLineModification getUniqueWorkOrderLineModification(long workOrderLineId , short sequenceNumber) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement   stmt = null;
        ResultSet rs = null;
        WorkOrderLineModification workOrderLineModification = null;
        try {
            String sqlStatement = "SELECT wolm.modification_id, wolm.systemuser_id, wolm.timestamp \n" + 
                                  "FROM Workorderlinemodification wolm \n" +
                                  "WHERE wolm.workorderline_id = ? \n" + 
                                  "      AND wolm.sequencenumber = ? \n";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, workOrderLineId);
            stmt.setShort(idx++, sequenceNumber);
            rs = stmt.executeQuery();
            
            if (rs.next()){
                idx = 1;
                workOrderLineModification = new WorkOrderLineModification(rs.getLong(idx++));
                workOrderLineModification.setSequenceNumber(sequenceNumber);
                workOrderLineModification.setSystemUserID(rs.getLong(idx++));
                workOrderLineModification.setTimestamp(rs.getTimestamp(idx++));

                // The row came straight from the database, so the object is flagged 'X' rather
                // than as new.
                workOrderLineModification.setDbFlag('X');
            }
        } catch (Exception sqle) {
            ExceptionHandlerServer.handle(sqle); 
        } finally {
            DbUtils.close(rs, stmt);
        }
        return workOrderLineModification;
    }
    }
