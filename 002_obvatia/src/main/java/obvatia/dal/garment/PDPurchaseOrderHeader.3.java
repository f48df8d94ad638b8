package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.springframework.stereotype.Repository;

/**
 * Data access for purchase order headers.
 */
@Repository
public final class PDPurchaseOrderHeader extends PersistenceDelegate<PurchaseOrderHeader> implements IPDPurchaseOrderHeader
{
    /**
     * Handles the create and store methods. store comes here with createOperation set
     * to false.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        // id stays 0 on update, so store gets 0 back; only create returns the new key.
        long id = 0;
        int i = 1;

        PurchaseOrderHeader purchaseorderheader = (PurchaseOrderHeader)po;

        // On create the key is drawn from SEQ_PURCHASEORDERHEADER and bound as the first
        // placeholder, ahead of the 49 data columns. This matches the insert column list, which
        // has 50 placeholders in all.
        if (createOperation) {
            id = getSequenceNextVal(Transaction.getConnection(), "SEQ_PURCHASEORDERHEADER");

            purchaseorderheader.setID(id);
            // The binds below must follow the column order of getSQLInsert and getSQLUpdate
            // exactly. Adding or moving a column means changing all three places together, or
            // values land in the wrong columns.
            stmt.setLong(i++, purchaseorderheader.getID());
        }


        // Missing object references are written as NUMERIC nulls. For these nullable branches, i
        // is advanced once after the if/else so that both paths move to the next placeholder.
        int nullType = java.sql.Types.NUMERIC;
        stmt.setLong(i++, purchaseorderheader.getPurchaseOrderNumber());
        if (purchaseorderheader.getSupplier() == null) {
            stmt.setNull(i, nullType);
        } else {
            stmt.setLong(i, purchaseorderheader.getSupplier().getID());
        }
        i++;
        if (purchaseorderheader.getBusinessUnit() == null) {
            stmt.setNull(i, nullType);
        } else {
            stmt.setLong(i, purchaseorderheader.getBusinessUnit().getID());
        }
        i++;
        if (purchaseorderheader.getStockRoom() == null) {
            stmt.setNull(i, nullType);
        } else {
            stmt.setLong(i, purchaseorderheader.getStockRoom().getID());
        }
        i++;
        stmt.setDate(i++, purchaseorderheader.getOrderDate());
        stmt.setDate(i++, purchaseorderheader.getRequestedDate());
        if (purchaseorderheader.getStatus() == null) {
            stmt.setNull(i, nullType);
        } else {
            stmt.setLong(i, purchaseorderheader.getStatus().getID());
        }
        i++;
        stmt.setInt(i++, purchaseorderheader.getOrdertype());
        stmt.setDate(i++, purchaseorderheader.getExportDate());
        // -999 means "no export batch" and is stored as NULL rather than as the number.
        if (purchaseorderheader.getExportBatchnumber() == -999) {
            stmt.setNull(i++, java.sql.Types.NUMERIC);
        }else{
        stmt.setInt(i++, purchaseorderheader.getExportBatchnumber());
        }
        // A missing confirm date is stored as ABSUtil.getABSMaxDate(), never as NULL. Readers that
        // test for "not confirmed" must compare against that date.
        stmt.setDate(i++, (purchaseorderheader.getConfirmDate() != null) ? purchaseorderheader.getConfirmDate() : ABSUtil.getABSMaxDate());
        // A customer with an ID of 0 or below counts as no customer and is stored as NULL.
        if(purchaseorderheader.getCustomer() != null && purchaseorderheader.getCustomer().getID() > 0 ){
            stmt.setLong(i, purchaseorderheader.getCustomer().getID());
        } else {
            stmt.setNull(i, nullType);
        }

        i++;
        stmt.setDate(i++, purchaseorderheader.getApprovalDate());
        // The user-id fields here and below use -999L as the "unset" marker, which maps to NULL.
        if (purchaseorderheader.getApprovalUser_id() == -999L) {
            stmt.setNull(i++, java.sql.Types.NUMERIC);
        }else{
            stmt.setLong(i++, purchaseorderheader.getApprovalUser_id());
        }

        if (purchaseorderheader.getExportUser_id() == -999L) {
            stmt.setNull(i++, java.sql.Types.NUMERIC);
        }else{
        stmt.setLong(i++, purchaseorderheader.getExportUser_id());
        }

        if (purchaseorderheader.getConfirmedUser_id() == -999L) {
            stmt.setNull(i++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(i++, purchaseorderheader.getConfirmedUser_id());
        }
        stmt.setDate(i++, purchaseorderheader.getFirstReceivingDate());
        stmt.setDate(i++, purchaseorderheader.getLastReceivingDate());
        if (purchaseorderheader.getCurrency() == null) {
            stmt.setNull(i, nullType);
        } else {
            stmt.setLong(i, purchaseorderheader.getCurrency().getID());
        }
        i++;
        stmt.setInt(i++, purchaseorderheader.getOrigin());
        stmt.setDate(i++, purchaseorderheader.getCancelDate());

        if (purchaseorderheader.getCancelUser_id() == -999L) {
            stmt.setNull(i++, java.sql.Types.NUMERIC);
        }else{
        stmt.setLong(i++, purchaseorderheader.getCancelUser_id());
        }
        stmt.setDouble(i++, purchaseorderheader.getOrderAmount());

        if (purchaseorderheader.getOrderUser_id() == -999L) {
            stmt.setNull(i++, java.sql.Types.NUMERIC);
        }else{
            stmt.setLong(i++,  purchaseorderheader.getOrderUser_id());
        }
        // When the order has no remark of its own, the supplier's order form remark is stored in
        // its place.
        if (purchaseorderheader.getRemark() != null) {
            stmt.setString(i++, purchaseorderheader.getRemark());
        }else{

           stmt.setString(i++, purchaseorderheader.getSupplier().getOrderFormRemark());       // set order form remark from supplier
        }

        // SYSTEMUSER_ID and TIMESTAMP are rewritten on every create and store with the calling
        // user and the current time. getLockAndGetUpdateInfo reads these same two columns back
        // under a row lock.
        stmt.setLong(i++, sysUserID);

        stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
        if(purchaseorderheader.getPlantCompany() == null) {
            stmt.setNull(i++, java.sql.Types.NUMERIC);
        } else {
        stmt.setLong(i++, purchaseorderheader.getPlantCompany().getID());
        }
        stmt.setDate(i++, purchaseorderheader.getFinExpDate());
        stmt.setInt(i++, purchaseorderheader.getPurchaseorderType());
        StockRoom supplyingStockroom = purchaseorderheader.getSupplyingStockroom();
        if(supplyingStockroom == null) {
            stmt.setNull(i++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(i++, supplyingStockroom.getID());
        }
        // Booleans are stored as "Y"/"N" strings, as are ERPEXPORT and CUSTOMEROWNED below.
        String tempProcessedToWorkOrder = purchaseorderheader.isProcessedToWorkOrder() ? "Y" : "N";
        stmt.setString(i++, tempProcessedToWorkOrder);
        stmt.setInt(i++, purchaseorderheader.getPriority());
//		set shipment type
        if (purchaseorderheader.getShipmentType() != null)
        	stmt.setLong(i++, purchaseorderheader.getShipmentType().getID());
        else
			stmt.setNull(i++, java.sql.Types.NUMERIC);

		stmt.setLong(i++, purchaseorderheader.getPoSplitAdditionalInfo());

		
		// An order priority object whose ID is 0 is treated the same as no priority and stored as
		// NULL.
		if(purchaseorderheader.getOrderPriority() != null 
				&& purchaseorderheader.getOrderPriority().getID() != 0) 
		{
			stmt.setLong(i++, purchaseorderheader.getOrderPriority().getID());
		} 
		else 
		{			
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		
		
		// set reason code
		if(purchaseorderheader.getReasonCode() != null 
				&& purchaseorderheader.getReasonCode().getID() != 0) {
			stmt.setLong(i++, purchaseorderheader.getReasonCode().getID());
		} else {					
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		
		// A null phased-delivery flag is stored as "N", so the column never receives NULL from
		// here.
		if(purchaseorderheader.getAllowPhasedDelivery() == null) {						// default "N"
			stmt.setString(i++, "N");
		} else {
			stmt.setString(i++, purchaseorderheader.getAllowPhasedDelivery());
		}
		
		// An executedBy value of 0 is stored as 1.
		if(purchaseorderheader.getExecutedBy() == 0) {
			stmt.setInt(i++, 1);												// default when unset
		} else {
			
			stmt.setInt(i++, purchaseorderheader.getExecutedBy());
		}
		
		// A creation business unit is written only when present with a positive ID; otherwise NULL
		// is stored.
		if( purchaseorderheader.getCreationBusinessUnit() != null && 
					(
						purchaseorderheader.getCreationBusinessUnit() == null || 
						purchaseorderheader.getCreationBusinessUnit().getID()  > 0
					)
	    ){
			stmt.setLong(i++, purchaseorderheader.getCreationBusinessUnit().getID());
		} else {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		
		if (purchaseorderheader.isErpExport()) {
		    stmt.setString(i++,"Y");
		} else {
		    stmt.setString(i++,"N");
		}
		
		stmt.setInt(i++, purchaseorderheader.getShipTo());
		
		StockRoom shipToStr = purchaseorderheader.getShipToStockroom();
		if (shipToStr == null){
		    stmt.setNull(i++, java.sql.Types.NUMERIC);
		} else {
		    stmt.setLong(i++, shipToStr.getID());
		}
		stmt.setInt(i++, purchaseorderheader.getBillToCompany());
		
		LegalEntity lEntity = purchaseorderheader.getLegalEntity();
		if (lEntity == null) {
		    stmt.setNull(i++, java.sql.Types.NUMERIC);
		} else {
		    stmt.setLong(i++, lEntity.getID());
		}
		
		Employee approvalEmployee = purchaseorderheader.getApprovalEmployee();
		if (approvalEmployee == null) {
		    stmt.setNull(i++, java.sql.Types.NUMERIC);
		} else {
		    stmt.setLong(i++, approvalEmployee.getID());
		}
		
		stmt.setString(i++, purchaseorderheader.isCustomerOwned() ? "Y" : "N");
		
		// internal remark
		stmt.setString(i++, purchaseorderheader.getInternalRemark());
		
		// delivery point link
		DeliveryPoint deliveryPLink = purchaseorderheader.getDeliveryPointLinkId();
		if (deliveryPLink == null) {
		    stmt.setNull(i++, java.sql.Types.NUMERIC);
		} else {
		    stmt.setLong(i++, deliveryPLink.getID());
		}
		
        // On update, the key is the last placeholder, binding the WHERE clause after the 49 SET
        // columns.
        if (!createOperation) {
            stmt.setLong(i++, purchaseorderheader.getID());
        }

        // For an update, zero affected rows means the header no longer exists. This is reported as
        // NO_DATA_FOUND instead of passing silently. Creates do not check the row count.
        int rows = stmt.executeUpdate();
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    /**
     * Creates a new row and returns the sequence-assigned ID, which is also set on the passed
     * object.
     */
    @Override
    public long create(PreparedStatement stmt, PurchaseOrderHeader po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Updates the row with the object's ID and throws if no row matched.
     */
    @Override
    public void store(PreparedStatement stmt, PurchaseOrderHeader po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }


    /**
     * The trailing numbers are zero-based column positions. Three placeholders must be bound in
     * this order: the language for the order-priority description, the language for the
     * reason-code description, and then the header ID. The outer joins keep the header row even
     * when it has no priority, reason code, or description in that language.
     */
    private static String getSQLSelectOneRecord(){

    	String sql = "select poh.PURCHASEORDERHEADER_ID, " +  // 0
	                       "poh.PURCHASEORDERNUMBER, " +
	                       "poh.SUPPLIER_ID, " +
	                       "poh.BUSINESSUNIT_ID, " +
	                       "poh.STOCKROOM_ID, " +
	                       "poh.ORDERDATE, " +
	                       "poh.REQUESTEDDATE, " +   // 6
	                       "poh.STATUS_ID, " +
	                       "poh.ORDERTYPE, " +
	                       "poh.EXPORTDATE, " +
	                       "poh.EXPORTBATCHNUMBER, " +
	                       "poh.CONFIRMEDDATE, " +   // 11
	                       "poh.CUSTOMER_LINK_ID, " +
	                       "poh.APPROVALDATE, " +
	                       "poh.APPROVALUSER_ID, " +
	                       "poh.EXPORTUSER_ID, " +
	                       "poh.CONFIRMEDUSER_ID, " + // 16
	                       "poh.FIRSTRECEIVINGDATE, " +
	                       "poh.LASTRECEIVINGDATE, " +
	                       "poh.CURRENCY_ID, " +
	                       "poh.ORIGIN, " +
	                       "poh.CANCELDATE, " +     // 21
	                       "poh.CANCELUSER_ID, " +
	                       "poh.ORDERAMOUNT, " +
	                       "poh.ORDERUSER_ID, " +
	                       "poh.REMARK, " +
	                       "poh.SYSTEMUSER_ID, " +  // 26  
	                       "poh.TIMESTAMP, " + 
	                       " poh.PLANTCOMPANY_ID, " +
	                       "poh.FINEXPDATE, " +
	                       "poh.PURCHASEORDERTYPE, " +
	                       "poh.SUPLYINGSTOCKROOM_ID, " +  //31
	                       "poh.PROCESSEDTOWORKORDER, " +
	                       "poh.PRIORITY, " + 
	                       " SHIPMENTTYPE_ID, " + //34
		                   " (select PURCHASEORDERHEADER_ID from PURCHASEORDERADDRESSINFO A where poh.PURCHASEORDERHEADER_ID = A.PURCHASEORDERHEADER_ID), " + // 35
		                   " poh.POSPLITADDITIONALINFO, " + 
		                   "poh.ORDERPRIORITY_ID, " +
		                   "op.SEQUENCENUMBER, " +
		                   "op.PRIORITYCODE, " +
		                   "op.PRIORITYCOLOR, " +
		                   "op.PURCHASECATEGORY, " + 
		                   " opd.DESCRIPTION, " +    //42
                           "poh.REQUESTEDDELIVERYDATE, " +
                           "poh.CREATIONBUSINESSUNIT_ID, " +
                           "poh.SPLITCUSTOMER_LINK_ID, " +
                           "poh.EXECUTEDBY, " +     //46
                           " poh.REASONCODE_ID, " +		//47
                           "rc.CODE, " +					// 48
                           "rcd.DESCRIPTION, " +			// 49
                           "poh.ALLOWPHASEDDELIVERY, " +    // 50
                           "poh.ERPEXPORT, " + 			// 51
                           " poh.SHIPTO, " +				// 52
                           "poh.SHIPTOSTOCKROOM_ID, " +	// 53
                           "poh.BILLTOCOMPANY, " +			// 54
                           "poh.LEGALENTITY_ID, " +		// 55
                           "poh.APPROVALEMPLOYEE_ID, " +		// 56
                           "poh.CUSTOMEROWNED, " + 				// 57
                           "poh.INTERNALREMARK, " +			// 58
                           "poh.DELIVERYPOINT_LINK_ID " +		// 59
                           " from PURCHASEORDERHEADER poh " +
                           " left outer join ORDERPRIORITY op " +
                           " on op.orderpriority_id = poh.orderpriority_id " +
                           " left outer join ORDERPRIORITY_DESC opd " +
                           " on op.orderpriority_id = opd.orderpriority_id " + 
                           "and opd.language_id = ? " +					// 1. argument!!!
                           " left outer join reasoncode rc " +
                           " on poh.reasoncode_id = rc.reasoncode_id " +
                           " left outer join reasoncode_desc rcd " +
                           " on rc.reasoncode_id = rcd.reasoncode_id " +
                           "and rcd.language_id = ? " +					// 2. argument!!!
                           " where PURCHASEORDERHEADER_ID = ?";         // 3. argument!!!

                           return sql;
    }

    /**
     * The column order here is the bind order used by createOrStore on create, starting with the
     * key.
     */
    private static String getSQLInsert() {
        String sql = "insert into PURCHASEORDERHEADER (" +
                               "PURCHASEORDERHEADER_ID, " +
                               "PURCHASEORDERNUMBER, " +
                               "SUPPLIER_ID, " +
                               "BUSINESSUNIT_ID, " +
                               "STOCKROOM_ID, " +
                               "ORDERDATE, " +
                               "REQUESTEDDATE, " +
                               "STATUS_ID, " +
                               "ORDERTYPE, " +
                               "EXPORTDATE, " +
                               "EXPORTBATCHNUMBER, " +
                               "CONFIRMEDDATE, " +
                               "CUSTOMER_LINK_ID, " +
                               "APPROVALDATE, " +
                               "APPROVALUSER_ID, " +
                               "EXPORTUSER_ID, " +
                               "CONFIRMEDUSER_ID, " +
                               "FIRSTRECEIVINGDATE, " +
                               "LASTRECEIVINGDATE, " +
                               "CURRENCY_ID, " +
                               "ORIGIN, " +
                               "CANCELDATE, " +
                               "CANCELUSER_ID, " +
                               "ORDERAMOUNT, " +
                               "ORDERUSER_ID, " +
                               "REMARK, " +
                               "SYSTEMUSER_ID, " +
                               "TIMESTAMP, " +
                               "PLANTCOMPANY_ID, " +
                               "FINEXPDATE, " +
                               "PURCHASEORDERTYPE, " +
                               "SUPLYINGSTOCKROOM_ID, " +
                               "PROCESSEDTOWORKORDER, " +
                               "PRIORITY, " +
                               " SHIPMENTTYPE_ID, " +
                               " POSPLITADDITIONALINFO, " +
                               "ORDERPRIORITY_ID, " +
                               "REASONCODE_ID, " +
                               "ALLOWPHASEDDELIVERY, " +
                               "EXECUTEDBY, " +
                               "CREATIONBUSINESSUNIT_ID, " +
                               " ERPEXPORT, " +
                               " SHIPTO, " +
                               "SHIPTOSTOCKROOM_ID, " +
                               "BILLTOCOMPANY, " +
                               "LEGALENTITY_ID, " +
                               "APPROVALEMPLOYEE_ID, " +
                               "CUSTOMEROWNED, " +
                               "INTERNALREMARK, " +
                               "DELIVERYPOINT_LINK_ID " +
                               ") " +
                               " values ( " + PersistenceDelegate.getParams(50) + " )";
                               return sql;
    }
    /**
     * The SET order matches createOrStore without the leading key. The key is bound last, for the
     * WHERE clause.
     */
    private static String getSQLUpdate(){
        String sql = "update PURCHASEORDERHEADER set " +
                               "PURCHASEORDERNUMBER = ?, " +
                               "SUPPLIER_ID = ?, " +
                               "BUSINESSUNIT_ID = ?, " +
                               "STOCKROOM_ID = ?, " +
                               "ORDERDATE = ?, " +
                               "REQUESTEDDATE = ?, " +
                               "STATUS_ID = ?, " +
                               "ORDERTYPE = ?, " +
                               "EXPORTDATE = ?, " +
                               "EXPORTBATCHNUMBER = ?, " +
                               "CONFIRMEDDATE = ?, " +
                               "CUSTOMER_LINK_ID = ?, " +
                               "APPROVALDATE = ?, " +
                               "APPROVALUSER_ID = ?, " +
                               "EXPORTUSER_ID = ?, " +
                               "CONFIRMEDUSER_ID = ?, " +
                               "FIRSTRECEIVINGDATE = ?, " +
                               "LASTRECEIVINGDATE = ?, " +
                               "CURRENCY_ID = ?, " +
                               "ORIGIN = ?, " +
                               "CANCELDATE = ?, " +
                               "CANCELUSER_ID = ?, " +
                               "ORDERAMOUNT = ?, " +
                               "ORDERUSER_ID = ?, " +
                               "REMARK = ?, " +
                               "SYSTEMUSER_ID = ?, " +
                               "TIMESTAMP = ?, " +
                               "PLANTCOMPANY_ID = ?, " +
                               "FINEXPDATE = ?, " +
                               " PURCHASEORDERTYPE = ?, " +
                               "SUPLYINGSTOCKROOM_ID = ?, " +
                               "PROCESSEDTOWORKORDER = ?, " +
                               "PRIORITY = ?, " +
                               " SHIPMENTTYPE_ID = ?, " +
                               " POSPLITADDITIONALINFO = ?, " +
                               "ORDERPRIORITY_ID = ?, " +
                               "REASONCODE_ID = ?, " +
                               "ALLOWPHASEDDELIVERY = ?, " +      // 38
                               "EXECUTEDBY = ?, " +
                               "CREATIONBUSINESSUNIT_ID = ?, " +  // 40
                               " ERPEXPORT = ?,  " +              // 41 
                               " SHIPTO = ?, " +	    // 42	
                               "SHIPTOSTOCKROOM_ID = ?, " +   // 43
                               "BILLTOCOMPANY = ?, " + 		// 44
                               "LEGALENTITY_ID = ?, " + 		// 45
                               "APPROVALEMPLOYEE_ID = ?, " +  	// 46
                               "CUSTOMEROWNED = ?, " +			// 47
                               "INTERNALREMARK = ?, " +		// 48
                               "DELIVERYPOINT_LINK_ID = ? " +      // 49
                               " where PURCHASEORDERHEADER_ID = ? ";
                               return sql;
    }

    private static String getSQLDelete() {
        String sql = "delete from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = ? ";
        return sql;
    }
    /**
     * The row lock holds until the surrounding transaction ends. The returned user and timestamp
     * are the values createOrStore writes on each save.
     */
    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = ? " +
        "for update ";
    }

    

    
    /**
     * Looks up an existing header with the same supplier, status, customer, stockroom and
     * priority. Returns its ID, or -1 when none matches or when the query fails after the
     * exception is handled. Supplier and status must be set on the order.
     */
    @Override
    public long getUnique(PurchaseOrderHeader po) throws obvatia.exceptions.ServerArchipelException{
        PurchaseOrderHeader purchaseOrderHeader = po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try{

           String sqlStatement = "select PURCHASEORDERHEADER_ID from PURCHASEORDERHEADER " +
                                 "where SUPPLIER_ID = ? and STATUS_ID = ?  ";
           // A null customer matches rows whose CUSTOMER_LINK_ID is NULL or 0, because nvl folds
           // NULL into 0. The stockroom test below works the same way.
           if(purchaseOrderHeader.getCustomer() == null){
               sqlStatement +=  "and nvl(CUSTOMER_LINK_ID, 0) = 0 " ;
           } else {
               sqlStatement +=  "and CUSTOMER_LINK_ID = ? ";
           }
           if(purchaseOrderHeader.getStockRoom() == null){
               sqlStatement +=  "and nvl(STOCKROOM_ID, 0) = 0 " ;
           } else {
               sqlStatement +=  "and STOCKROOM_ID = ? ";
           }
           sqlStatement +=  "and PRIORITY = ? ";
           // Placeholders are appended only for a non-null customer and stockroom. The binds below
           // must test the same conditions in the same order, or the parameter count will not
           // match.
           stmt = con.prepareStatement(sqlStatement );

            int i = 1;
            // parameters in the order of the placeholders above
            stmt.setLong(i++,purchaseOrderHeader.getSupplier().getID());
            stmt.setLong(i++,purchaseOrderHeader.getStatus().getID());
            if(purchaseOrderHeader.getCustomer() != null){
                stmt.setLong(i++, purchaseOrderHeader.getCustomer().getID());
            }
            if(purchaseOrderHeader.getStockRoom() != null){
                stmt.setLong(i++, purchaseOrderHeader.getStockRoom().getID());
            }
            stmt.setInt(i++, purchaseOrderHeader.getPriority());

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return -1;
            }
            // Only the first matching row is read; any further matches are ignored.
            return rs.getLong(1);
        }catch(Exception ex){
            ExceptionHandlerServer.handle(ex);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
        
    }
    
    /**
     * Finds a header by its order number within one business unit. Returns its ID, or -1 when not
     * found or when the query fails after the exception is handled.
     */
    @Override
	public long findUniqueByNumberAndBusinessUnit(long poNr,
			long businessUnitID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
		try {
			String sqlStatement = " select t.purchaseorderheader_id from purchaseorderheader t "
					+ " where t.purchaseordernumber = ? and t.businessunit_id = ? ";

			stmt = con.prepareStatement(sqlStatement );

            int i = 1;
            stmt.setLong(i++, poNr);
            stmt.setLong(i++, businessUnitID);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return -1;
            }
            return rs.getLong(1);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
		
		
	}
    
	
}
