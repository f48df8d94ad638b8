package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPurchaseOrderHeader extends PersistenceDelegate<PurchaseOrderHeader> implements IPDPurchaseOrderHeader {

    private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;

    /**
     * @param property
     * @return String with the name of the corresponding database table
     *         attribute
     */
    public String getDBColumnByProperty(String property) {

    	// The first matching branch wins, so later entries with the same property name ("code",
    	// "name", "customernumber", "orderDate") are never reached and the earlier alias is always
    	// used. The aliases assume the query that uses this mapping joins the tables under these
    	// letters.
    	if (property.equals("purchaseOrderNumber"))
            return "A.PURCHASEORDERNUMBER";
        else if (property.equals("exportDate"))
            return "A.EXPORTDATE";
        else if (property.equals("businessUnit"))
            return "A.BUSINESSUNIT_ID";
        else if (property.equals("stockRoom"))
            return "A.STOCKROOM_ID";
        else if (property.equals("code"))
            return "S.CODE";
        else if (property.equals("supplierNumber"))
            return "B.SUPPLIERNUMBER";
        else if (property.equals("name"))
            return "B.NAME";
        else if (property.equals("orderDate"))
            return "A.ORDERDATE";
        else if (property.equals("customernumber"))
            return "E.CUSTOMERNUMBER";
        else if (property.equals("managedByBU"))
            return "D.MANAGEDBYBU_ID";
        else if (property.equals("finexpdate"))
            return "A.FINEXPDATE";
        else if (property.equals("purchaseordertype"))
            return "A.PURCHASEORDERTYPE";
        else if (property.equals("suplyingstockroom_id"))
            return "A.SUPLYINGSTOCKROOM_ID";
        else if (property.equals("exportBatchnumber"))
            return "A.EXPORTBATCHNUMBER";
        else if (property.equals("approvalDate"))
            return "A.APPROVALDATE";
        else if (property.equals("priority"))
            return "A.PRIORITY";
        else if (property.equals("origin"))
            return "A.ORIGIN";
        else if (property.equals("purchaseordertype_1"))
            return "decode(B.SUPPLIERTYPE, 1, 'Y', 'N' )"; // not exactly poheader
        else if (property.equals("requestedDate"))
            return "A.REQUESTEDDATE";
        else if (property.equals("orderDate"))
            return "A.ORDERDATE";
        else if (property.equals("customer"))
            return "A.CUSTOMER_LINK_ID";
        else if (property.equals("posplitadditionalinfo"))
            return "A.POSPLITADDITIONALINFO";
        else if (property.equals("systemuser_id"))
            return "A.SYSTEMUSER_ID";
        else if (property.equals("PRIORITY_CODE"))
            return "op.PRIORITYCODE";
        else if (property.equals("code"))
            return "bu.CODE";
        else if (property.equals("businessUnit.code"))
            return "bu.CODE";
        else if (property.equals("executedby"))
            return "A.executedby";

        else if (property.equals("customernumber"))
            return "c.customernumber";
        else if (property.equals("name"))
            return "c.name";
        else if (property.equals("customer.name"))
            return "c.name";
        else if (property.equals("requesteddeliverydate"))
            return "A.requesteddeliverydate";
        else if (property.equals("code"))
            return "rc.code";
        else if (property.equals("allowphaseddelivery"))
            return "A.requesteddeliverydate";
        // Any property not listed above is rejected rather than passed into SQL, so only the fixed
        // column expressions here can reach a query.
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    public void updatePurchaseOrderNumber(PurchaseOrderHeader po) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update PURCHASEORDERHEADER set " + "PURCHASEORDERNUMBER = ? " + "where PURCHASEORDERHEADER_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            // The sequence is chosen per business unit by appending its code to the name, so each
            // business unit numbers its purchase orders separately; the business unit and its code
            // must be set before this call.
            po.setPurchaseOrderNumber(getSequenceNextVal(con, "SEQ_PURCHASEORDER_" + po.getBusinessUnit().getCode()));
            // The new number is stored on the object before the update, so the caller sees it even
            // though the row is only changed by the statement below.
            stmt.setLong(1, po.getPurchaseOrderNumber());
            stmt.setLong(2, po.getID());

            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns the next exportbatch number of given date. 
     * Search in the purchaseorderheader table the max exportbatchnumber with given date and add 1.
     * @param date Date
     * @return int   nextBatchNr
     */
    public int getNextBatchNr(Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;

        try {
            stmt = con.prepareStatement(
                    "select max(a.exportbatchnumber)" + "from purchaseorderheader a " + "where a.exportdate = ? ");

            stmt.setDate(1, date);
            rs = stmt.executeQuery();

            // MAX over no rows returns one row holding NULL, which getInt reads as 0, so the first
            // batch of a date becomes 1. Example: batches 1 and 2 already exported on that date
            // give 3.
            if (rs.next()) {
                result = rs.getInt(1);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // The increment also runs when the query fails and the handler does not rethrow, giving 1.
        result++;
        return result;
    }

    /**
     * Returns the number of distinct wearers from all purchase order lines from the given purchase order.
     * @param purchaseOrderID long
     * @return int
     */
    public int getNoWearers(long purchaseOrderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;

        try {
            stmt = con.prepareStatement("select distinct d.wearer_id " + "from purchaseorderline a,"
                    + "workorderline b," + "workorder c," + "wearer d "
                    + "where a.purchaseorderheader_id = ? "
                    + "and a.purchaseorderline_id = b.purchaseorderline_id "
                    + "and b.workorder_id = c.workorder_id " + "and c.customer_link_id = d.customer_id ");

            stmt.setLong(1, purchaseOrderID);
            rs = stmt.executeQuery();

            // Each distinct wearer comes back as its own row, so counting rows gives the number of
            // wearers; no rows gives 0.
            while (rs.next()) {
                result += 1;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Returns the number of distinct wearers from all purchase order lines from the given purchase order.
     * @param purchaseOrderID long
     * @return int
     */
    public int getNoWearersForPurchaseOrder(long purchaseOrderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;
        
        try {
        	
        	// Counting is done in the database here; COUNT never returns NULL, so the wasNull
        	// check only keeps 0 as the result for an unexpected empty value.
        	stmt = con.prepareStatement("" +
        			"SELECT COUNT(DISTINCT WE.WEARER_ID) \n" + 
        			"FROM PURCHASEORDERLINE POL, WORKORDERLINE WOL, WORKORDER WO, WEAREREMPLOYMENT WE \n" + 
        			"WHERE POL.PURCHASEORDERHEADER_ID = ? \n" + 
        			"      AND POL.PURCHASEORDERLINE_ID = WOL.PURCHASEORDERLINE_ID \n" + 
        			"      AND WOL.WORKORDER_ID = WO.WORKORDER_ID \n" + 
        			"      AND WO.WEAREREMPLOYMENT_LINK_ID = WE.WEAREREMPLOYMENT_ID ");

    		stmt.setLong(1, purchaseOrderID);
    		rs = stmt.executeQuery();
    		if (rs.next()) {
    			result = rs.getInt(1);
    			if (rs.wasNull()) {
    				result = 0;
    			}
    		}
            
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }
    
    /**
     * Returns the buyer code for the given purchase order.
     * @param purchaseOrderID long
     * @return String
     */
    public String getBuyerCodeForPurchaseOrder(long purchaseOrderID) throws ServerArchipelException {
    	Connection con = Transaction.getConnection();
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	String buyerCode = null;
    	
    	try {
    		
    		stmt = con.prepareStatement("" +
    				"SELECT SS.BUYERCODE \n" + 
    				"FROM STOCKROOMSUPPLIER SS, PURCHASEORDERHEADER POH \n" + 
    				"WHERE SS.STOCKROOM_ID = POH.STOCKROOM_ID \n" + 
    				"      AND SS.SUPPLIER_ID = POH.SUPPLIER_ID \n" + 
    				"      AND POH.PURCHASEORDERHEADER_ID = ? ");
    		
    		stmt.setLong(1, purchaseOrderID);
    		rs = stmt.executeQuery();
    		// Only the first matching stock room supplier row is used; with no match the result
    		// stays null.
    		if (rs.next()) {
    			buyerCode = rs.getString(1);
    		}
    		
    	} catch (Exception e) {
    		ExceptionHandlerServer.handle(e);
    	} finally {
    		DbUtils.close(rs, stmt);
    	}
    	
    	return buyerCode;
    }

    /**
     * Checks for every workorderline if there are emblems with direct embroidery.
     * @param purchaseOrderID long
     * @return boolean
     */
    public boolean hasGarmentsDirectEmbroidery(long purchaseOrderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = con.prepareStatement(
                    "select distinct b.workorderline_id " + "from purchaseorderline a,workorderline b "
                            + "where a.purchaseorderheader_id = ? "
                            + "and a.purchaseorderline_id = b.purchaseorderline_id ");
            stmt.setLong(1, purchaseOrderID);
            rs = stmt.executeQuery();

            // Stops at the first work order line that has a direct embroidery emblem; false when
            // the order has no work order lines or none of them have one.
            while (rs.next()) {
                long id = rs.getLong(1);
                if (pdWorkOrderLineEmblem.existsEmblemsDirectEmbroidery(id)) {
                    return true;
                }
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Returns list of id's of the purchase orders that were exported with 
     * the given batchnumber and exportdate.
     * @param batchnr int
     * @param exportDate Date
     */
    public ArrayList getExportedPurchaseOrders(int batchnr, Date exportDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList result = null;

        try {
            stmt = con.prepareStatement("select a.purchaseorderheader_id " + "from purchaseorderheader a "
                    + "where a.exportbatchnumber = ? " + "and a.exportdate = ? ");

            stmt.setInt(1, batchnr);
            stmt.setDate(2, exportDate);
            rs = stmt.executeQuery();

            // The list is created only after the query succeeds, so on a handled failure the
            // caller receives null instead of an empty list.
            result = new ArrayList();
            while (rs.next()) {
                result.add(Long.valueOf(rs.getLong(1)));
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Returns an ArrayList of PurchaseOrderLine 
     * filled with attribute PurchaseOrderHeader 
     * to the given parameter stockDefinitionPerItemID(primarykey of stockdefinitionperitem object).
     * When parameter onlyInProgress is true, it returns only the purchase orders that are
     * still in progress.
     * @param stockDefinitionPerItemID long
     * @param customerID long
     * @param onlyInProgress boolean
     * @return ArrayList
     */
    public ArrayList getStockRoomCollection(long stockDefinitionPerItemID, long customerID, boolean onlyInProgress)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        getSession().getCurrentLanguage().getID();

        try {
            // The trailing numbers are the result set column positions read by index in the loop
            // below, starting at 1 for the purchase order line ID; inserting a column shifts every
            // later getter.
            String sqlStatement = "select d.purchaseorderline_id, a.PURCHASEORDERHEADER_ID," // 2
                    + "a.PURCHASEORDERNUMBER," // 3
                    + "a.SUPPLIER_ID," // 4
                    + "b.suppliernumber," // 5
                    + "b.name," // 6
                    + "a.BUSINESSUNIT_ID," // 7
                    + "c.description " // 8
                    + ",a.ORDERDATE," // 9
                    + "a.REQUESTEDDATE," // 10
                    + "a.STATUS_ID," // 11
                    + PersistenceDelegate.getCFsDescriptionSubSelect("a.STATUS_ID", "STATUS") // 12
                    + ", a.ORDERTYPE," // 13
                    + "a.EXPORTDATE," // 14
                    + "a.EXPORTBATCHNUMBER," // 15
                    + "a.CONFIRMEDDATE," // 16
                    + "d.lastreceiveddate," // 17
                    + "d.quantityordered," // 18
                    + "d.quantityreceived," // 19
                    + "d.quantitycancelled, " // 20
                    + "d.SYSTEMUSER_ID,"
                    + // 21
                    "d.TIMESTAMP,"
                    + // 22
                    "d.quantityorderedstock,"
                    + // 23
                    "d.quantityordereddirectissue,"
                    + // 24
                    "d.quantityreceiveddirectissue, " // 25
                    + "d.confirmeddate " // 26
                    + "from purchaseorderheader a ,supplier b,businessunit c ,purchaseorderline d, stockdefinitionperitem e, status s "
                    + "where a.supplier_id = b.supplier_id " + "and a.businessunit_id = c.businessunit_id "
                    + "and d.purchaseorderheader_id = a.purchaseorderheader_id "
                    + "and d.product_link_id = e.product_id "
                    + "and d.sizedefinition_link_id = e.sizedefinition_id "
                    + "and a.status_id = s.status_id "
                    + "and a.stockroom_id = e.stockroom_id "
                    + "and e.stockdefinitionperitem_id = ? ";
            if (onlyInProgress) {
                sqlStatement += " and s.code <> ? " +
                        "and s.code <> ? " +
                        "and s.code <> ? ";
            }

            // A customer ID of zero or below means no customer filter; the same test guards the
            // binding below so placeholders and values stay in step.
            if (customerID > 0) {
                sqlStatement += " and a.customer_link_id = ? ";
            }

            stmt = con.prepareStatement(sqlStatement);

            int i = 1;

            // The description sub-select in the select list carries its own placeholder, so the
            // language ID must be bound first, ahead of the stock definition ID in the where
            // clause; reordering these binds shifts every parameter.
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());

            stmt.setLong(i++, stockDefinitionPerItemID);

            // Bound in the same order as the optional clauses were appended above: the three
            // excluded status codes first, then the customer. A status whose code is "05", "40" or
            // "50" is left out when only in-progress orders are wanted.
            if (onlyInProgress) {
                stmt.setString(i++, "05");
                stmt.setString(i++, "40");
                stmt.setString(i++, "50");
            }

            if (customerID > 0) {
                stmt.setLong(i++, customerID);
            }

            rs = stmt.executeQuery();
            // The fetch size is only used as the starting capacity; the list still grows to hold
            // every row.
            al = new ArrayList(rs.getFetchSize());

            long id;
            PurchaseOrderLine pol;
            PurchaseOrderHeader poh;
            DescriptionObject dob = null;
            ArrayList descr = null;

            while (rs.next()) {
                id = rs.getLong(1);
                pol = new PurchaseOrderLine(id);
                id = rs.getLong(2);
                poh = new PurchaseOrderHeader(id);
                poh.setPurchaseOrderNumber(rs.getLong(3));
                // create supplier for this purchase order
                poh.setSupplier(new Supplier(rs.getLong(4)));
                poh.getSupplier().setSupplierNumber(rs.getInt(5));
                poh.getSupplier().setName(rs.getString(6));
                // create businessUNit for this purchaseorder
                poh.setBusinessUnit(new BusinessUnit(rs.getLong(7)));
                poh.getBusinessUnit().setDescription(rs.getString(8));

                poh.setOrderDate(rs.getDate(9));
                poh.setRequestedDate(rs.getDate(10));

                poh.setStatus(new Status(rs.getLong(11)));
                // The status description comes from the sub-select in the session language and is
                // stored as the only description of that status.
                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(12));
                descr = new ArrayList();
                descr.add(dob);
                poh.getStatus().setAllDescriptions(descr);

                poh.setOrdertype(rs.getInt(13));
                poh.setExportDate(rs.getDate(14));
                poh.setExportBatchnumber(rs.getInt(15));
                poh.setConfirmDate(rs.getDate(16));

                // Each line gets its own header object, so lines of the same purchase order do not
                // share one header instance.
                pol.setPurchaseOrderHeader(poh);

                pol.setLastReceiveDate(rs.getDate(17));
                pol.setQuantityOrdered(rs.getInt(18));
                pol.setQuantityReceived(rs.getInt(19));
                pol.setQuantityCancelled(rs.getInt(20));
                pol.setSystemUserID(rs.getLong(21));
                pol.setTimestamp(rs.getTimestamp(22));
                pol.setQuantityOrderedStock(rs.getInt(23));
                pol.setQuantityOrderedDirrectIssue(rs.getInt(24));
                pol.setQuantityReceivedDirectIssue(rs.getInt(25));
                pol.setConfirmedDate(rs.getDate(26));
                al.add(pol);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Returns null when the query fails and the handler does not rethrow, and an empty list
        // when nothing matches.
        return al;
    }

    /**
     * Fetches the purchase order lines of the given work order
     *
     * @param workOrderID long the work order ID
     * @return ArrayList An ArrayList with the PurchaseOrderLines of the given work order
     */
    public ArrayList getWorkOrderCollection(long workOrderID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        getSession().getCurrentLanguage().getID();

        try {
            // The left outer join keeps work order lines that have no row in the link table, so a
            // purchase order line matches either through the work order line's own reference or
            // through the link table.
            String sqlStatement =
			"select pl.purchaseorderline_id, "
                    + //01
                    "po.purchaseordernumber, "
                    + //02
                    "po.orderdate,"
                    + //03
                    "product.code, "
                    + //04
                    "s.code,"
                    + //05
                    "supplier.name,"
                    + //06
                    "pl.confirmeddate, "
                    + //07
                    PersistenceDelegate.getCFsDescriptionSubSelect("po.status_id", "STATUS") + ", "
                    + //08
                    "pl.quantityordered,"
                    + //09
                    "pl.quantitycancelled,"
                    + //10
                    "pl.quantityreceived, "
                    + //11
                    "po.approvaldate,"
                    + //12
                    "po.exportdate,"
                    + //13
                    "po.firstreceivingdate,"
                    + //14
                    "po.lastreceivingdate, "
                    + //15
                    "pl.quantityconfirmed, "
                    + //16
                    PersistenceDelegate.getCFsDescriptionSubSelect("pl.product_link_id", "PRODUCT") + ", "
                    + //17
                    PersistenceDelegate.getCFsDescriptionSubSelect("pl.sizedefinition_link_id", "SIZEDEFINITION")
                    + //18
                    // from purchaseorderheader, purchaseorderline, workorder, workorderline, workorderlinepurchordline, product, sizedefinition, supplier
                    " from purchaseorderheader po, purchaseorderline pl, workorder wo, "
                    + "workorderline wl left outer join workorderlinepurchordline wolpol on wolpol.workorderline_id = wl.workorderline_id,"
                    + "product, sizedefinition s, supplier "
                    + // where clause starts here
                    "where wo.workorder_id = ? "
                    + "and wo.workorder_id = wl.workorder_id "
                    + "and (wl.purchaseorderline_id = pl.purchaseorderline_id "
                    + "or wolpol.purchaseorderline_id = pl.purchaseorderline_id) "
                    +
                    // join of the purchase order with the purchase order line
                    "and po.purchaseorderheader_id = pl.purchaseorderheader_id "
                    +
                    // join of the purchase order line with the product
                    "and pl.product_link_id = product.product_id "
                    +
                    // join of the purchase order line with the size definition
                    "and pl.sizedefinition_link_id = s.sizedefinition_id "
                    +
                    // join of the purchase order with the supplier
                    "and po.supplier_id = supplier.supplier_id ";

            stmt = con.prepareStatement(sqlStatement);
            int i = 1;
            // One language binding per description sub-select in the select list (status, product,
            // size definition), in that order, all before the work order ID; adding or removing a
            // sub-select requires the same change here.
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());
            stmt.setLong(i++, getSession().getCurrentLanguage().getID());

            stmt.setLong(i++, workOrderID);

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());

            long id;
            PurchaseOrderLine pol;
            PurchaseOrderHeader poh;
            int index = 1;
            DescriptionObject dob = null;
            ArrayList descr = null;

            while (rs.next()) {
                // The index restarts at 1 for each row and advances once per read, so the reads
                // must follow the select list order exactly, including the three description
                // columns at positions 8, 17 and 18.
                index = 1;
                id = rs.getLong(index++); // 01
                pol = new PurchaseOrderLine(id);
                // The header is built without an ID because the query selects no purchase order
                // header ID; only the displayed fields are filled.
                poh = new PurchaseOrderHeader();

                poh.setPurchaseOrderNumber(rs.getLong(index++)); // 02
                poh.setOrderDate(rs.getDate(index++));

                pol.setProduct(new Product()); // 04
                pol.getProduct().setCode(rs.getString(index++));

                pol.setSizeDefinition(new SizeDefinition()); // 05
                pol.getSizeDefinition().setCode(rs.getString(index++));

                poh.setSupplier(new Supplier());
                poh.getSupplier().setName(rs.getString(index++)); // 06

                pol.setConfirmedDate(rs.getDate(index++)); // 07

                poh.setStatus(new Status()); // 08
                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
                descr = new ArrayList();
                descr.add(dob);
                poh.getStatus().setAllDescriptions(descr);

                pol.setQuantityOrdered(rs.getInt(index++)); // 09
                pol.setQuantityCancelled(rs.getInt(index++)); // 10
                pol.setQuantityReceived(rs.getInt(index++)); // 11

                poh.setApprovalDate(rs.getDate(index++)); // 12
                poh.setExportDate(rs.getDate(index++)); // 13
                poh.setFirstReceivingDate(rs.getDate(index++)); // 14
                poh.setLastReceivingDate(rs.getDate(index++)); // 15
                pol.setQuantityConfirmed(rs.getInt(index++)); // 16
                // Product and size definition descriptions come from the sub-selects in the
                // session language, and each is stored as the only description of its object.
                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
                descr = new ArrayList();
                descr.add(dob);
                pol.getProduct().setAllDescriptions(descr);
                dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
                descr = new ArrayList();
                descr.add(dob);
                pol.getSizeDefinition().setAllDescriptions(descr);

                pol.setPurchaseOrderHeader(poh);

                al.add(pol);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Returns null when the query fails and the handler does not rethrow. A line can appear
        // more than once if it is reached through several work order lines or through both join
        // paths.
        return al;
    }

}
