/*
 * Stores non-unique garment items in the NONUNIQUEITEM table and runs the bulk work on them:
 * loading rows, handing out sequence numbers, starting or clearing automatic flags for replacement
 * and substitute work orders, marking items charged for loss, and passing items to ScanProcedures
 * for ragging or to an internal value calculation. The constructor's CREATE, STORE, LOAD and
 * REMOVE strings are paired with loadInfo and createOrStore, so each statement's column order must
 * match the bind or read order there. Every method uses Transaction.getConnection, so the
 * statements of one call run in the caller's transaction.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.MBYOProcessing;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.CostPriceListPerPlant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.RagReason;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public final class PDNonUniqueItem extends PersistenceDelegate<NonUniqueItem> implements IPDNonUniqueItem{
    /**
     * Wearer-inventory delegate. getAllNonUniqueItemsPerWearerInv uses it to load product, size
     * and finishing method IDs, and updateChargedForLoss uses it to write loss invoice lines.
     */
    private IPDWearerInventory pdWearerInventory;
    /**
     * Values for the flagType selection condition in getNonUniqueItemsToRag. 1 matches the item's
     * own flag. 2 matches the flag on the wearer or the wearer employment. 3 matches any of these.
     * Each level adds one more triplet of flag ID, start date and end date bind variables.
     */
    public static final int  FLAG_TYPE_GARMENT = 1;
    public static final int  FLAG_TYPE_WEARER = 2;
    public static final int  FLAG_TYPE_ALL = 3;
    public static final int maxRecordsLoad = 20000;
    /**
     * Sets the statement strings used with loadInfo, create and store. CREATE lists 17 columns
     * with the new ID first. STORE sets the same 16 data columns and puts the ID last in its WHERE
     * clause, so createOrStore can bind both with one running index.
     */
    public PDNonUniqueItem() { 
        super(); 
        
        CREATE = "insert into NONUNIQUEITEM " + 
            "(nonuniqueitem_id, issuedate, sequencenumber, reasoncode_id, wearerinventory_id, flag_id \t" + 
            ", flagstartdate, startrentdate, freeitem, replacementworkorderline_id, systemuser_id, timestamp  " + 
            ", SUBSTITUTEFORPRODUCT_ID, SUBSTITUTEFORSIZEDEFINITION_ID, SUBSTITUTEWORKORDERLINE_ID, chargedforloss, losschargeinvoiceline_id ) " + 
            "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
        
        STORE = "update NONUNIQUEITEM set issuedate = ?, sequencenumber = ?, reasoncode_id = ?, wearerinventory_id = ?, " + 
            " \tflag_id = ?, flagstartdate = ?, startrentdate = ?, freeitem = ?, replacementworkorderline_id = ?, systemuser_id = ?," +
            " timestamp = ?, " + 
            " SUBSTITUTEFORPRODUCT_ID = ?, SUBSTITUTEFORSIZEDEFINITION_ID = ?, SUBSTITUTEWORKORDERLINE_ID = ?, chargedforloss = ?, losschargeinvoiceline_id = ? " + 
            "  where nonuniqueitem_id = ?";
        
        // loadInfo reads these positions. replacementworkorderline_id is column 10, systemuser_id
        // is 11 and timestamp is 12. getCollection builds its own query with a different order, so
        // a change to either list needs the matching reader changed too.
        LOAD = "select nonuniqueitem_id, issuedate, sequencenumber, reasoncode_id, wearerinventory_id, flag_id \t" + 
            ", flagstartdate, startrentdate, freeitem, replacementworkorderline_id, systemuser_id, timestamp  " + 
            ", SUBSTITUTEFORPRODUCT_ID, SUBSTITUTEFORSIZEDEFINITION_ID, SUBSTITUTEWORKORDERLINE_ID, chargedforloss, losschargeinvoiceline_id " + 
            "from NONUNIQUEITEM where nonuniqueitem_id = ? ";
        
        REMOVE = "delete from NONUNIQUEITEM where nonuniqueitem_id = ?";
        // A plain SELECT ... FOR UPDATE on the ID. lockAndGetUpdateInfo refuses to run if this is
        // null, and it may add a wait clause after it.
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
       
    }

    /**
     * Returns the items matching the criteria, each with only ID references for its reason code,
     * inventory, flag, work order lines, product and size. Only the flag and reason code are
     * loaded in full, through genericLoadInfo. If ExceptionHandlerServer.handle returns after a
     * failure that happened before the list was created, the result is null. If the failure
     * happened later, the result holds the rows read so far.
     */
    @Override
    public ArrayList<NonUniqueItem> getCollection(SelectionCriteria sc) throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<NonUniqueItem> al = null;
        try 
        {
            // The always-true 0=0 lets the criteria be added with a plain " AND " prefix, with no
            // check for whether a WHERE clause exists yet.
            String sqlStatement = "SELECT NONUNIQUEITEM_ID," +
                                  "ISSUEDATE,SEQUENCENUMBER,REASONCODE_ID,WEARERINVENTORY_ID,FLAG_ID," +
                                  "FLAGSTARTDATE,STARTRENTDATE, FREEITEM, SYSTEMUSER_ID,TIMESTAMP, replacementworkorderline_id " + 
                                  " , SUBSTITUTEFORPRODUCT_ID, SUBSTITUTEFORSIZEDEFINITION_ID, SUBSTITUTEWORKORDERLINE_ID, CHARGEDFORLOSS, losschargeinvoiceline_id " +
                                  "FROM NONUNIQUEITEM WHERE 0=0 ";
        
            // A null result means the criteria give no conditions. In that case the statement runs
            // unfiltered and nothing is bound, so getSQLWhere and doBindVariables must agree on
            // which placeholders exist.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
        
            stmt = con.prepareStatement(sqlStatement);
            
            if (sqlWhere != null) 
                doBindVariables(stmt, sc);
            
            rs = stmt.executeQuery();
            // The driver's fetch size is only the starting capacity. The list still grows to hold
            // every row returned.
            al = new ArrayList<NonUniqueItem>(rs.getFetchSize());
            while (rs.next())
            {
                long id = rs.getLong(1);
                NonUniqueItem nonuniqueitem = new NonUniqueItem(id);
                nonuniqueitem.setIssueDate(rs.getDate(2));
                nonuniqueitem.setSequenceNumber(rs.getInt(3));
                
                // getLong returns 0 for SQL NULL, so wasNull is checked right after each read.
                // This keeps a null foreign key from turning into a reference to ID 0.
                long id4 = rs.getLong(4);
                if (rs.wasNull()) nonuniqueitem.setReasonCode(null);
                else nonuniqueitem.setReasonCode(new ReasonCode(id4));
                
                long id5 = rs.getLong(5);
                if (rs.wasNull()) nonuniqueitem.setWearerInventory(null);
                else nonuniqueitem.setWearerInventory(new WearerInventory(id5));
                
                long id6 = rs.getLong(6);
                if (rs.wasNull()) nonuniqueitem.setFlag(null);
                else nonuniqueitem.setFlag(new Flag(id6));
                
                nonuniqueitem.setFlagStartDate(rs.getDate(7));
                nonuniqueitem.setStartRentDate(rs.getDate(8));
                // The freeitem column holds 'Y' or 'N'. Any value other than "Y" is read as false.
                nonuniqueitem.setFreeItem(rs.getString(9).equals("Y"));
                nonuniqueitem.setSystemUserID(rs.getLong(10));
                nonuniqueitem.setTimestamp(rs.getTimestamp(11));
                
                long id12 = rs.getLong(12);
                if (rs.wasNull()) nonuniqueitem.setReplacementWorkOrderLine(null);
                else nonuniqueitem.setReplacementWorkOrderLine(new WorkOrderLine(id12));

                long id13 = rs.getLong(13);
                if (rs.wasNull()) nonuniqueitem.setSubstituteProduct(null);
                else nonuniqueitem.setSubstituteProduct(new Product(id13));
                
                long id14 = rs.getLong(14);
                if (rs.wasNull()) nonuniqueitem.setSubstituteSizeDefinition(null);
                else nonuniqueitem.setSubstituteSizeDefinition(new SizeDefinition(id14));
                
                long id15 = rs.getLong(15);
                if (rs.wasNull()) nonuniqueitem.setSubstituteWorkOrderLine(null);
                else nonuniqueitem.setSubstituteWorkOrderLine(new WorkOrderLine(id15));
                
                // The flag is loaded only when present, but the reason code is passed to
                // genericLoadInfo whether or not column 4 was null.
                if(nonuniqueitem.getFlag() != null)
                    genericLoadInfo(nonuniqueitem.getFlag());
                genericLoadInfo(nonuniqueitem.getReasonCode());
                
                nonuniqueitem.setChargedForLoss(rs.getString(16).equals("Y"));
                long id17 = rs.getLong(17);
                // Here 0 and SQL NULL both give no invoice line, because getLong maps NULL to 0.
                // updateChargedForLossToNo writes 0 into this column, and that reads back as null
                // here.
                nonuniqueitem.setLossChargeInvoiceLine(id17 > 0 ? new InvoiceLineProduct(id17) : null);
                
                al.add(nonuniqueitem);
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
        
        return al;
    }
    
    /**
     * Fills an existing item from one row of the LOAD statement passed in. It binds the item's own
     * ID at position 1 and reads columns by LOAD's order. If no row matches, it throws an
     * SQLException carrying ExceptionHandlerServer.NO_DATA_FOUND, so a missing ID never leaves the
     * object half-filled without notice.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, NonUniqueItem po) throws Exception 
    {
        ResultSet rs = null;
        try 
        {
            NonUniqueItem nonuniqueitem = (NonUniqueItem)po;
        
            stmt.setLong(1, nonuniqueitem.getID());
            rs = stmt.executeQuery();
            if (rs.next()) 
            {
                nonuniqueitem.setIssueDate(rs.getDate(2));
                nonuniqueitem.setSequenceNumber(rs.getInt(3));
                
                long id4 = rs.getLong(4);
                if (rs.wasNull()) nonuniqueitem.setReasonCode(null);
                else nonuniqueitem.setReasonCode(new ReasonCode(id4));
                
                long id5 = rs.getLong(5);
                if (rs.wasNull()) nonuniqueitem.setWearerInventory(null);
                else nonuniqueitem.setWearerInventory(new WearerInventory(id5));
                
                long id6 = rs.getLong(6);
                if (rs.wasNull()) nonuniqueitem.setFlag(null);
                else nonuniqueitem.setFlag(new Flag(id6));

                nonuniqueitem.setFlagStartDate(rs.getDate(7));
                nonuniqueitem.setStartRentDate(rs.getDate(8));
                nonuniqueitem.setFreeItem(rs.getString(9).equals("Y"));
                
                long id10 = rs.getLong(10);
                if (rs.wasNull()) nonuniqueitem.setReplacementWorkOrderLine(null);
                else nonuniqueitem.setReplacementWorkOrderLine(new WorkOrderLine(id10));
                
                nonuniqueitem.setSystemUserID(rs.getLong(11));
                nonuniqueitem.setTimestamp(rs.getTimestamp(12));
                
                long id13 = rs.getLong(13);
                if (rs.wasNull()) nonuniqueitem.setSubstituteProduct(null);
                else nonuniqueitem.setSubstituteProduct(new Product(id13));
                
                long id14 = rs.getLong(14);
                if (rs.wasNull()) nonuniqueitem.setSubstituteSizeDefinition(null);
                else nonuniqueitem.setSubstituteSizeDefinition(new SizeDefinition(id14));
                
                long id15 = rs.getLong(15);
                if (rs.wasNull()) nonuniqueitem.setSubstituteWorkOrderLine(null);
                else nonuniqueitem.setSubstituteWorkOrderLine(new WorkOrderLine(id15));
                
                nonuniqueitem.setChargedForLoss(rs.getString(16).equals("Y"));
                long id17 = rs.getLong(17);
                nonuniqueitem.setLossChargeInvoiceLine(id17 > 0 ? new InvoiceLineProduct(id17) : null);
                
            }
            else
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        finally
        {
            DbUtils.close(rs);
        }
    }

    /**
     * Shared binder for CREATE and STORE. The running index puts the same 16 data values at
     * positions 1 to 16 for a store, or 2 to 17 for a create, whose position 1 is the new ID. For
     * example, the loss charge line goes to 17 on create. On store it goes to 16 and the item ID
     * goes to 17. Create returns the new ID and store returns 0.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception 
    {
        long id = 0;
        NonUniqueItem nonuniqueitem = (NonUniqueItem)po;
        int index = 1;
        if (createOperation) {
            // The new key comes from getTableNextID on the same transaction connection, before the
            // item is inserted. The caller receives it only through the return value.
            id = this.getTableNextID(Transaction.getConnection(), "NONUNIQUEITEM");
            stmt.setLong(index++, id);
        }
        stmt.setDate(index++, nonuniqueitem.getIssueDate());
        stmt.setInt(index++, nonuniqueitem.getSequenceNumber());
        
        // Each optional reference is bound as a NUMERIC null when absent, so the column stays NULL
        // rather than 0. getCollection and loadInfo check for that with wasNull.
        if (nonuniqueitem.getReasonCode() == null) stmt.setNull(index++, Types.NUMERIC);
        else stmt.setLong(index++, nonuniqueitem.getReasonCode().getID());
        
        if (nonuniqueitem.getWearerInventory() == null) stmt.setNull(index++, Types.NUMERIC);
        else stmt.setLong(index++, nonuniqueitem.getWearerInventory().getID());
        
        if (nonuniqueitem.getFlag() == null) stmt.setNull(index++, Types.NUMERIC);
        else stmt.setLong(index++, nonuniqueitem.getFlag().getID());
        
        stmt.setDate(index++, nonuniqueitem.getFlagStartDate());
        stmt.setDate(index++, nonuniqueitem.getStartRentDate());
        stmt.setString(index++, (nonuniqueitem.isFreeItem() ? "Y" : "N"));
        
        if (nonuniqueitem.getReplacementWorkOrderLine() == null) stmt.setNull(index++, Types.NUMERIC);
        else stmt.setLong(index++, nonuniqueitem.getReplacementWorkOrderLine().getID());
        
        // The user ID comes from the caller, but the timestamp is always the server's current
        // time, never the value held by the object.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        
        if (nonuniqueitem.getSubstituteProduct() == null) stmt.setNull(index++, Types.NUMERIC);
        else stmt.setLong(index++, nonuniqueitem.getSubstituteProduct().getID());
        
        if (nonuniqueitem.getSubstituteSizeDefinition() == null) stmt.setNull(index++, Types.NUMERIC);
        else stmt.setLong(index++, nonuniqueitem.getSubstituteSizeDefinition().getID());
        
        if (nonuniqueitem.getSubstituteWorkOrderLine() == null) stmt.setNull(index++, Types.NUMERIC);
        else stmt.setLong(index++, nonuniqueitem.getSubstituteWorkOrderLine().getID());
        
        stmt.setString(index++, (nonuniqueitem.isChargedForLoss() ? "Y" : "N"));
        if (nonuniqueitem.getLossChargeInvoiceLine() != null)
            stmt.setLong(index++, nonuniqueitem.getLossChargeInvoiceLine().getID());
        else stmt.setNull(index++, Types.NUMERIC);
        
        // Only a store binds the item ID, which fills the WHERE placeholder after the 16 SET
        // values.
        if(!createOperation)
            stmt.setLong(index++, po.getID());
                                          
        int rows = stmt.executeUpdate();
        // A store that changes no row raises NO_DATA_FOUND so a deleted item is reported. A create
        // returns the generated ID whatever the row count.
        if (!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        
        return id;
    }
    
    @Override
    public long create(PreparedStatement stmt, NonUniqueItem po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
     }
     
    @Override
    public void store(PreparedStatement stmt, NonUniqueItem po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Sets only the flag, its start date and the audit columns of one item, without loading or
     * checking the item. The row count is not checked, so an unknown ID updates nothing and raises
     * no error. The user comes from getSysUserID, not from a parameter.
     */
    @Override
    public void updateFlag(long id, long flagID, Date startDate) throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try 
        {
            String sqlStatement = "update NONUNIQUEITEM set FLAG_ID = ?, FLAGSTARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where NONUNIQUEITEM_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int line=1;
            stmt.setLong(line++, flagID);
            stmt.setDate(line++, startDate);
            stmt.setLong(line++, getSysUserID());
            stmt.setTimestamp(line++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(line++, id);
            stmt.executeUpdate();
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }
    
    /**
     * Maps a property name to its column for criteria building. Only "wearerInventory" is
     * supported. Any other name, including a differently cased one, throws
     * IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("wearerInventory")) return "NONUNIQUEITEM.WEARERINVENTORY_ID";
        else throw new IllegalArgumentException("Wrong column property " + property);
    }
    
    /**
     * Returns each sequence number one above an existing number of the inventory's items, where
     * that next number is not yet used, in ascending order. For example, with numbers 1, 2 and 4
     * in use, 2+1=3 and 4+1=5 are free, so the result is [3, 5]. 1+1=2 is taken and gets left out.
     * Numbers below the lowest one in use are never offered, and an inventory with no items gives
     * an empty list.
     */
    @Override
    public ArrayList getAvailableSequencesWI(long wearerInventoryID) throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try 
        {
            String sqlStatement = 
                "select NUI.SEQUENCENUMBER + 1 " +
                "from NONUNIQUEITEM NUI " +
                "where NUI.WEARERINVENTORY_ID = ? " +
                "and not exists (" +
                "select * from NONUNIQUEITEM NUI1 " +
                "where NUI1.WEARERINVENTORY_ID = NUI.WEARERINVENTORY_ID " +
                "and NUI1.SEQUENCENUMBER = (NUI.SEQUENCENUMBER + 1)) " +
                "order by 1 ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wearerInventoryID);
            
            rs = stmt.executeQuery();
            ArrayList al = new ArrayList(rs.getFetchSize());
            
            while (rs.next())
                al.add(rs.getInt(1));
            
            return al;
        }
        catch (Exception e) 
        {
            // If ExceptionHandlerServer.handle returns instead of throwing, callers get null
            // rather than an empty list.
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally
        { DbUtils.close(rs, stmt); }
    }
    
    /**
     * Lists every sequence number used by the inventory's items in ascending order, with
     * duplicates kept as stored. Like getAvailableSequencesWI, it returns null if the handler
     * swallows an error.
     */
    @Override
    public ArrayList getUsedSequencesWI(long wearerInventoryID) throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try 
        {
            String sqlStatement = 
                "select NUI.SEQUENCENUMBER from NONUNIQUEITEM NUI " +
                "where NUI.WEARERINVENTORY_ID = ? " +
                "order by 1 ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wearerInventoryID);
            
            rs = stmt.executeQuery();
            ArrayList al = new ArrayList(rs.getFetchSize());
            
            while (rs.next())
                al.add(rs.getInt(1));
            
            return al;
        }
        catch (Exception e) 
        {
            ExceptionHandlerServer.handle(e);
            return null;
        }
        finally
        { DbUtils.close(rs, stmt); }
    }
    
    /**
     * Finds the items to be ragged for the current business unit. It reads optional ranges, flag
     * filters and a test-run switch from named criteria, then builds one joined query. Each row
     * becomes a NonUniqueItem with a filled chain of wearer inventory, employment, wearer and
     * customer, plus product and size codes and descriptions in the session language.
     */
    @Override
    public ArrayList getNonUniqueItemsToRag(SelectionCriteria sc) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        ArrayList al = new ArrayList();
        
        String sqlColumns = "";
        String sqlTables = "";
        String sqlWhere = "";
        SelectionCriteria.ConditionObject co = null;
        
        //record selection conditions
        boolean testRun = true;
        long minCustomerNo = -1;
        long maxCustomerNo = -1;
        long minDepartmentNo = -1;
        long maxDepartmentNo = -1;
        long minWearerNo = -1;
        long maxWearerNo = -1;
        long minWearerEmpNo = -1;
        long maxWearerEmpNo = -1;
        String minProductCode = null;
        String maxProductCode = null;
        String minSizeCode = null;
        String maxSizeCode = null;
        Flag flag = null;
        java.sql.Date flagStartDate_StartDate = null;
        java.sql.Date flagStartDate_EndDate = null;
        int flagType = 0;
        
        try 
        {
            // The criteria values must have these exact types: Long for the numeric ranges, String
            // for codes, Flag, java.sql.Date and Boolean, and Integer for flagType. A different
            // type makes the cast fail, and the handler deals with it.
            co = sc.getConditionForField("minCustomerNo");
            if(co != null)
                minCustomerNo = ((Long)co.value).longValue();
            
            co = sc.getConditionForField("maxCustomerNo");
            if(co != null)
                maxCustomerNo = ((Long)co.value).longValue();
            
            co = sc.getConditionForField("minDepartmentNo");
            if(co != null)
                minDepartmentNo = ((Long)co.value).longValue();
            
            co = sc.getConditionForField("maxDepartmentNo");
            if(co != null)
                maxDepartmentNo = ((Long)co.value).longValue();
            
            co = sc.getConditionForField("minWearerNo");
            if(co != null)
                minWearerNo = ((Long)co.value).longValue();
            
            co = sc.getConditionForField("maxWearerNo");
            if(co != null)
                maxWearerNo = ((Long)co.value).longValue();
            
            co = sc.getConditionForField("minWearerEmpNo");
            if(co != null)
                minWearerEmpNo = ((Long)co.value).longValue();
            
            co = sc.getConditionForField("maxWearerEmpNo");
            if(co != null)
                maxWearerEmpNo = ((Long)co.value).longValue();
            
            co = sc.getConditionForField("minProductCode");
            if(co != null)
                minProductCode = (String)co.value;
            
            co = sc.getConditionForField("maxProductCode");
            if(co != null)
                maxProductCode = (String)co.value;
            
            co = sc.getConditionForField("minSizeCode");
            if(co != null)
                minSizeCode = (String)co.value;
            
            co = sc.getConditionForField("maxSizeCode");
            if(co != null)
                maxSizeCode = (String)co.value;
            
            co = sc.getConditionForField("flag");
            if(co != null)
                flag = (Flag)co.value;
            
            co = sc.getConditionForField("flagStartDate_StartDate");
            if(co != null)
                flagStartDate_StartDate = (java.sql.Date)co.value;
            
            co = sc.getConditionForField("flagStartDate_EndDate");
            if(co != null)
                flagStartDate_EndDate = (java.sql.Date)co.value;
            
            co = sc.getConditionForField("testRun");
            if(co != null)
                testRun = ((Boolean)co.value).booleanValue();
            
            co = sc.getConditionForField("flagType");
            if(co != null)
                flagType = ((Integer)co.value).intValue();
            
            //prepare sql statement's parameters
            sqlColumns = "NONUNIQUEITEM.NONUNIQUEITEM_ID, " +
                         "CUSTOMER.CUSTOMERNUMBER, " +
                         "WEARER.WEARERNUMBER, " +
                         "WEARERINVENTORY.WEARERINVENTORY_ID, " +
                         "WEAREREMPLOYMENT.WEAREREMPLOYMENT_ID, " +
                         "WEARER.WEARER_ID, " +
                         "CUSTOMER.CUSTOMER_ID, " +
                         "PRODUCT.PRODUCT_ID, PRODUCT.CODE, " + getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + ", " +
                         "SIZEDEFINITION.SIZEDEFINITION_ID, SIZEDEFINITION.CODE, " +
                         getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION") + ", " +
                         "FREEITEM, ISSUEDATE, WEAREREMPLOYMENT.DISTRIBUTIONPOINT_ID, CUSTOMER.DEFAULTBUSINESSUNIT_ID, " +
                         "CUSTOMER.NAME, WEARER.FULLNAME, WEARERINVENTORY.FINISHINGMETHOD_ID, NONUNIQUEITEM.FLAG_ID, NONUNIQUEITEM.FLAGSTARTDATE ";
        
            // CUSTOMERACTIVITIES and PRODUCTGROUP are joined only to restrict products to
            // activities processed by the session's current business unit. No columns are read
            // from them.
            sqlTables = " NONUNIQUEITEM ";
            sqlTables = sqlTables + ", WEARERINVENTORY, WEAREREMPLOYMENT, WEARER, CUSTOMER, " +
                        "CUSTOMERACTIVITIES,  PRODUCT, PRODUCTGROUP, SIZEDEFINITION ";
        
            // The business unit ID is written into the SQL text, not bound. That ID comes from the
            // session.
            sqlWhere = " NONUNIQUEITEM.WEARERINVENTORY_ID = WEARERINVENTORY.WEARERINVENTORY_ID " +
                        " AND WEARERINVENTORY.WEAREREMPLOYMENT_ID = WEAREREMPLOYMENT.WEAREREMPLOYMENT_ID " +
                        " AND WEAREREMPLOYMENT.WEARER_ID  = WEARER.WEARER_ID " +
                        " AND WEARER.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
                        " AND WEARERINVENTORY.PRODUCT_ID = PRODUCT.PRODUCT_ID " +
                        " AND WEARERINVENTORY.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID " +
                        " AND CUSTOMERACTIVITIES.CUSTOMER_ID = CUSTOMER.CUSTOMER_ID " +
                        " AND PRODUCT.PRODUCTGROUP_ID = PRODUCTGROUP.PRODUCTGROUP_ID " +
                        " AND CUSTOMERACTIVITIES.ACTIVITY_ID = PRODUCTGROUP.ACTIVITY_ID " +
                        " AND CUSTOMERACTIVITIES.PROCESSBUSINESSUNIT_ID = " + getSession().getCurrentBusinessUnit().getID() + " ";
        
            // A range filter applies only when both ends are given. The size range is checked only
            // inside the product-range branch, so a size range without a product range is ignored.
            if(minProductCode!=null && maxProductCode!=null)
            {
                sqlWhere = sqlWhere + " AND PRODUCT.CODE >= ? AND PRODUCT.CODE <= ?";
                if(minSizeCode!=null && maxSizeCode!=null)
                    sqlWhere = sqlWhere + " AND SIZEDEFINITION.CODE >= ? AND SIZEDEFINITION.CODE <= ?";
            }
            // The numeric ranges are used only when both bounds are above -1, the "not given"
            // default, and they are written into the SQL text. For example, minCustomerNo 100 and
            // maxCustomerNo 200 add CUSTOMERNUMBER >= 100 AND CUSTOMERNUMBER <= 200.
            if(minCustomerNo>-1 && maxCustomerNo>-1)
                sqlWhere = sqlWhere + " AND CUSTOMER.CUSTOMERNUMBER >= " + String.valueOf(minCustomerNo) + " AND CUSTOMER.CUSTOMERNUMBER <= " + String.valueOf(maxCustomerNo);
            if(minWearerNo>-1 && maxWearerNo>-1)
                sqlWhere = sqlWhere + " AND WEARER.WEARERNUMBER >= " + String.valueOf(minWearerNo) + " AND WEARER.WEARERNUMBER <= " + String.valueOf(maxWearerNo);
            if(minWearerEmpNo>-1 && maxWearerEmpNo>-1)
                sqlWhere = sqlWhere + " AND WEAREREMPLOYMENT.SEQUENCENUMBER >= " + String.valueOf(minWearerEmpNo) + " AND WEAREREMPLOYMENT.SEQUENCENUMBER <= " + String.valueOf(maxWearerEmpNo);
            // A department range needs two extra joins, through the employment's distribution
            // point to its department. So both tables are added only in this case.
            if(minDepartmentNo>-1 && maxDepartmentNo>-1){
                sqlTables = sqlTables + ", DEPARTMENT, DISTRIBUTIONPOINT ";
                sqlWhere = sqlWhere + " AND WEAREREMPLOYMENT.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID " +
                " AND DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID " +
                " AND DEPARTMENT.DEPARTMENTNUMBER >= " + String.valueOf(minDepartmentNo) + " AND DEPARTMENT.DEPARTMENTNUMBER <= " + String.valueOf(maxDepartmentNo);
            }
            // The flagType chooses where the flag is matched. FLAG_TYPE_GARMENT checks the item.
            // FLAG_TYPE_WEARER checks the wearer or the employment. FLAG_TYPE_ALL checks all
            // three. Each block uses the same flag and date window, between
            // flagStartDate_StartDate and flagStartDate_EndDate inclusive.
            if(flag!=null)
            {
                if(flagType==FLAG_TYPE_GARMENT)
                    sqlWhere = sqlWhere + " AND NONUNIQUEITEM.FLAG_ID = ? " +
                                " AND NONUNIQUEITEM.FLAGSTARTDATE >= ? " +
                                " AND NONUNIQUEITEM.FLAGSTARTDATE <= ? ";
                if(flagType==FLAG_TYPE_WEARER)
                    sqlWhere = sqlWhere + " AND ((WEARER.FLAG_ID = ? AND WEARER.FLAGSTARTDATE >= ? AND        WEARER.FLAGSTARTDATE <= ?)" +
                                " OR (WEAREREMPLOYMENT.FLAG_ID = ? AND        WEAREREMPLOYMENT.FLAGSTARTDATE >= ? AND        WEAREREMPLOYMENT.FLAGSTARTDATE <= ?)) ";
                if(flagType==FLAG_TYPE_ALL)
                    sqlWhere = sqlWhere + " AND ((NONUNIQUEITEM.FLAG_ID = ?      AND NONUNIQUEITEM.FLAGSTARTDATE >= ?      AND NONUNIQUEITEM.FLAGSTARTDATE <= ? )" +
                                " OR        (WEARER.FLAG_ID = ? AND WEARER.FLAGSTARTDATE >= ? AND        WEARER.FLAGSTARTDATE <= ?)" +
                                " OR (WEAREREMPLOYMENT.FLAG_ID = ? AND        WEAREREMPLOYMENT.FLAGSTARTDATE >= ? AND        WEAREREMPLOYMENT.FLAGSTARTDATE <= ?))";
            }
            // The order by customer, wearer, product and size groups each wearer's items together
            // for the caller.
            String sqlStatement = "SELECT " + sqlColumns + " from " + sqlTables + " where " + sqlWhere + 
                                  " order by CUSTOMER.CUSTOMERNUMBER, WEARER.WEARERNUMBER, PRODUCT.CODE, SIZEDEFINITION.CODE ";
            if (!testRun)
                sqlStatement += " for update ";
            
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The current language ID is bound twice before any WHERE placeholder. sqlTables has
            // no placeholders, so these two positions belong to the two getCFsDescriptionSubSelect
            // parts of the column list.
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            if(minProductCode!=null && maxProductCode!=null)
            {
                stmt.setString(index++, minProductCode);
                stmt.setString(index++, maxProductCode);
                if(minSizeCode!=null && maxSizeCode!=null)
                {
                    stmt.setString(index++, minSizeCode);
                    stmt.setString(index++, maxSizeCode);
                }
            }
            // Flag triplets are bound in the order their blocks appear. Garment gives one triplet,
            // wearer gives two and all gives three. For example, FLAG_TYPE_ALL binds flag, start,
            // end three times, nine values in all.
            if(flag!=null)
            {
                stmt.setLong(index++, flag.getID());
                stmt.setDate(index++, flagStartDate_StartDate);
                stmt.setDate(index++, flagStartDate_EndDate);
                if(flagType==FLAG_TYPE_WEARER || flagType==FLAG_TYPE_ALL)
                {
                    stmt.setLong(index++, flag.getID());
                    stmt.setDate(index++, flagStartDate_StartDate);
                    stmt.setDate(index++, flagStartDate_EndDate);
                }
                if(flagType==FLAG_TYPE_ALL)
                {
                    stmt.setLong(index++, flag.getID());
                    stmt.setDate(index++, flagStartDate_StartDate);
                    stmt.setDate(index++, flagStartDate_EndDate);
                }
            }
            rs = stmt.executeQuery();
            // Each row builds a new object chain. Column 2 (customer number) is set only after the
            // customer object exists from column 7. Only the flag is checked with wasNull. The
            // other IDs are used as read.
            while (rs.next())
            {
                NonUniqueItem nonUniqueItem = new NonUniqueItem(rs.getLong(1));
                nonUniqueItem.setWearerInventory(new WearerInventory(rs.getLong(4)));
                nonUniqueItem.getWearerInventory().setWearerEmployment(new WearerEmployment(rs.getLong(5)));
                nonUniqueItem.getWearerInventory().getWearerEmployment().setWearer(new Wearer(rs.getLong(6)));
                nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().setCustomer(new Customer(rs.getLong(7)));
                nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().getCustomer().setNumber(rs.getLong(2));
                nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(3));
                nonUniqueItem.getWearerInventory().setProduct(new Product(rs.getLong(8)));
                nonUniqueItem.getWearerInventory().getProduct().setCode(rs.getString(9));
                // Descriptions are attached in the current session language, the same language
                // bound for the sub-selects, with a blank character as the description type.
                nonUniqueItem.getWearerInventory().getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(10)));
                nonUniqueItem.getWearerInventory().setSizeDefinition(new SizeDefinition(rs.getLong(11)));
                nonUniqueItem.getWearerInventory().getSizeDefinition().setCode(rs.getString(12));
                nonUniqueItem.getWearerInventory().getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(13)));
                nonUniqueItem.setFreeItem(rs.getString(14).equals("Y"));
                nonUniqueItem.setIssueDate(rs.getDate(15));
                nonUniqueItem.getWearerInventory().getWearerEmployment().setDistributionPoint(new DistributionPoint(rs.getLong(16)));
                nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(17)));
                nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().getCustomer().setName(rs.getString(18));
                nonUniqueItem.getWearerInventory().getWearerEmployment().getWearer().setFullName(rs.getString(19));
                nonUniqueItem.getWearerInventory().setFinishingMethod(new FinishingMethod(rs.getLong(20)));
                long id21 = rs.getLong(21);
                if (rs.wasNull()) nonUniqueItem.setFlag(null);
                else nonUniqueItem.setFlag(new Flag(id21));
                nonUniqueItem.setFlagStartDate(rs.getDate(22));
                
                al.add(nonUniqueItem);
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
        
        return al;
    }
    
    /**
     * Convenience form that runs on the current transaction's connection.
     */
    @Override
    public int updateNonUniqueItemFlagWhenReplaced(long replacementWorkOrderLineID, long replacementWorkOrderID, int quantity) throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        return updateNonUniqueItemFlagWhenReplaced(con, replacementWorkOrderLineID, replacementWorkOrderID, quantity);
    }
    
    /**
     * Starts the automatic replacement flag on items waiting for the given work order line, or for
     * every line of the work order when the line ID is -1. It updates at most quantity items, or
     * all when quantity is -1, and returns how many it updated. It returns 0 without touching data
     * when the plant has no such flag.
     */
    @Override
    public int updateNonUniqueItemFlagWhenReplaced(Connection con, long replacementWorkOrderLineID, long replacementWorkOrderID, int quantity) throws ServerArchipelException 
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        PreparedStatement stmt2 = null;
        PreparedStatement stmt3 = null;
        String sqlStatement = null;
        int index = 1;
        Flag autoReplacementFlag = null;
        try {
            // automatic replacement flag of the current plant
            autoReplacementFlag = AppServer.getInstance().getAutoFlag(4, ((getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null) ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1));
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        // A failed flag lookup is only logged, so it also ends here with 0 and no update.
        if (autoReplacementFlag == null)
            return 0;
        int noOfItemsReplaced = 0;
        Date today = new Date(System.currentTimeMillis());
        try {
            //select the items waiting for replacement by the given work order (line)
            sqlStatement = 
                    "SELECT NONUNIQUEITEM_ID, WEARERINVENTORY_ID FROM NONUNIQUEITEM " +
                    (replacementWorkOrderLineID == -1 ? ", WORKORDERLINE " : " ") +
                    "WHERE REPLACEMENTWORKORDERLINE_ID = " + (replacementWorkOrderLineID == -1 ? " WORKORDERLINE.WORKORDERLINE_ID AND  WORKORDERLINE.WORKORDER_ID = " : " ") + "? AND  FLAG_ID = ? AND FLAGSTARTDATE > ? " +
                    "ORDER BY ISSUEDATE ";

            // Waiting items carry the flag with a start date after today. Ordering by issue date
            // means a limited quantity serves the oldest items first. For example, three waiting
            // items and quantity 2 update the two issued earliest.
            stmt = con.prepareStatement(sqlStatement);
            index = 1;
            // A single placeholder takes either the line ID or, when the line is -1, the work
            // order ID. The query text already switches to the WORKORDERLINE join in that case.
            stmt.setLong(index++, (replacementWorkOrderLineID != -1 ? replacementWorkOrderLineID : replacementWorkOrderID));
            stmt.setLong(index++, autoReplacementFlag.getID());
            stmt.setDate(index++, today);

            rs = stmt.executeQuery();

            //update flag for every nonUniqueItem to be replaced
            sqlStatement = "UPDATE NONUNIQUEITEM SET FLAGSTARTDATE = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ?  WHERE NONUNIQUEITEM_ID = ? ";
            // Both UPDATE statements are prepared once and rebound in the loop, one pair of
            // executions per item.
            stmt2 = con.prepareStatement(sqlStatement);

            // Each started replacement adds exactly 1 to the inventory's count of items to be
            // returned. Two items of the same inventory add 2.
            sqlStatement = "UPDATE WEARERINVENTORY SET QTYTOBERETURNEDREPLACEMENT = QTYTOBERETURNEDREPLACEMENT + 1, TIMESTAMP = ?, SYSTEMUSER_ID = ?  WHERE WEARERINVENTORY_ID = ? ";
            stmt3 = con.prepareStatement(sqlStatement);
            
            // The quantity check is made after rs.next(), so the loop moves to a row it may then
            // skip. Stopping at the limit leaves later rows unread.
            while (rs.next() && (quantity == -1 || noOfItemsReplaced < quantity))
            {
                long nonUniqueItemToBeReplacedID = rs.getLong(1);
                long wearerInventoryID = rs.getLong(2);
                stmt2.setDate(1, today);
                stmt2.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
                stmt2.setLong(3, getSession().getSysUserProfile().getID());
                stmt2.setLong(4, nonUniqueItemToBeReplacedID);
                stmt2.execute();
                // The buyout start date follows the new flag start date only when that module is
                // licensed, and it is done per item right after its flag update.
                if (AppServer.getInstance().hasModule("MERCHANDISEBUYOUTCHARGE"))
                {
                      MBYOProcessing mbyoProcessing =  Main.getBean(MBYOProcessing.class);
                      mbyoProcessing.updateNonUniqueMBYOStartDate(nonUniqueItemToBeReplacedID, today);
                }

                stmt3.setTimestamp(1, new java.sql.Timestamp(System.currentTimeMillis()));
                stmt3.setLong(2, getSession().getSysUserProfile().getID());
                stmt3.setLong(3, wearerInventoryID);
                stmt3.execute();
                
                noOfItemsReplaced++;
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            // If the handler returns, the count so far is returned. Updates already run stay in
            // the caller's transaction.
            return noOfItemsReplaced;
        }
        finally
        {
        try
        {
            DbUtils.close(rs, stmt);
            DbUtils.close(stmt2);
            DbUtils.close(stmt3);
        }
        catch(Exception e2)
        {
            ExceptionHandlerServer.handle(e2);
        }
        }
        
        return noOfItemsReplaced;
    }

    /**
     * Starts the automatic substitute flag on pending items of a substitute work order line, or of
     * the whole work order when the line ID is -1. Pending means the flag start date equals
     * ABSUtil.getABSMaxDate(). It returns 0 when the plant has no such flag.
     */
    @Override
    public int activateNonUniqueItemFlagForSubstitute(long substituteWorkOrderID, 
            long substituteWorkOrderLineID,
            int quantity) throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        String sqlStatement = null;
        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        PreparedStatement stmt3 = null;
        ResultSet rs = null;
        Flag autoSubstituteFlag = null;
        try {
            autoSubstituteFlag = AppServer.getInstance().getAutoFlag(12, ((getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null) ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1));
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        if (autoSubstituteFlag == null)
            return 0;
        int noOfItemsSubstituted = 0;
        try {
            // With quantity -1, one set-based UPDATE starts all pending items. The method then
            // returns -1, not a count, so callers cannot tell how many rows changed.
            if (quantity == -1) {
                // activate all pending items of the work order (line) at once
                int line = 1;
                sqlStatement = 
                    "update nonuniqueitem set flagstartdate = ?, systemuser_id = ?, timestamp = ? " +
                    "where exists (select wol.workorderline_id from workorderline wol " +
                        (substituteWorkOrderLineID == -1 ? ", workorder wo " : "" ) +
                        "where nonuniqueitem.substituteworkorderline_id = wol.workorderline_id " +
                        "and " + (substituteWorkOrderLineID == -1 ? "wol.workorder_id = wo.workorder_id and wo.workorder_id = ?) " : "wol.workorderline_id = ? ) ") +
                " and flag_id = ? " + 
                " and flagstartdate = ? ";

                stmt = con.prepareStatement(sqlStatement);
                stmt.setDate(line++, new Date(System.currentTimeMillis())); // flag start date
                stmt.setLong(line++, getSession().getSysUserProfile().getID()); // systemuser_id 
                stmt.setTimestamp(line++, new java.sql.Timestamp(System.currentTimeMillis())); // timestamp
                if (substituteWorkOrderLineID == -1) stmt.setLong(line++, substituteWorkOrderID); // workorder_id
                else stmt.setLong(line++, substituteWorkOrderLineID); // workorderline_id
                stmt.setLong(line++, autoSubstituteFlag.getID()); // flag_id
                // The old start date must equal the max date. Only items not yet started are moved
                // to today, and a second call changes nothing.
                stmt.setDate(line++, ABSUtil.getABSMaxDate()); // flag startdate

                stmt.execute();
                noOfItemsSubstituted = -1;
            }
            else {
                // With a limit, pending items are selected oldest issue date first and started one
                // at a time. The extra joins appear only when the work order ID is used.
                sqlStatement = 
                    "select u.nonuniqueitem_id from nonuniqueitem u " +
                    (substituteWorkOrderLineID == -1 ? ", workorder wo, workorderline wol " : "") +
                    "where u.flag_id =  ? and u.flagstartdate = ? and u.substituteworkorderline_id =  " +
                    (substituteWorkOrderLineID == -1 ? " wol.workorderline_id and wol.workorder_id = wo.workorder_id and wo.workorder_id = ? " : " ? " ) +
                    "order by u.issuedate ";
            
                stmt2 = con.prepareStatement(sqlStatement);
                sqlStatement =
                    "update nonuniqueitem " +
                    " set flagstartdate = ?, systemuser_id = ?, timestamp = ? " +
                    "where nonuniqueitem_id = ? and flag_id = ? ";
                // The flag_id condition repeats the flag check at update time, so a row whose flag
                // changed after the select is left alone.
                stmt3 = con.prepareStatement(sqlStatement);
                int line = 1;
                stmt2.setLong(line++, autoSubstituteFlag.getID()); // flagid
                stmt2.setDate(line++, ABSUtil.getABSMaxDate()); // flag startdate
                if (substituteWorkOrderLineID == -1) stmt2.setLong(line++, substituteWorkOrderID); // workorder_id
                else stmt2.setLong(line++, substituteWorkOrderLineID); // workorderline_id

                rs = stmt2.executeQuery();
                long id = -1;
                // At most quantity items are started. With quantity 0 or less, none are.
                while (rs.next() && noOfItemsSubstituted < quantity)
                {
                    id = rs.getLong(1);
                    line = 1;
                    stmt3.setDate(line++, new Date(System.currentTimeMillis()));
                    stmt3.setLong(line++, getSession().getSysUserProfile().getID());
                    stmt3.setTimestamp(line++, new java.sql.Timestamp(System.currentTimeMillis()));
                    stmt3.setLong(line++, id); // nonuniqueitem_id
                    stmt3.setLong(line++, autoSubstituteFlag.getID());
                    stmt3.execute();
                    noOfItemsSubstituted++;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return noOfItemsSubstituted;
        }
        finally
        {
        try
        {
        DbUtils.close(stmt);
        if(stmt2 != null)
        {
            stmt2.close();
        }
        if(stmt3 != null)
        {
            stmt3.close();
        }
        DbUtils.close(rs);
        }
        catch(Exception e2)
        {
            ExceptionHandlerServer.handle(e2);
        }
        }
        
        return noOfItemsSubstituted;
    }
    
    /**
     * Line-only form of the substitute start. It has no work order variant and no -1 set-based
     * path. Here quantity -1 means "all pending items", and the result is always the real count.
     */
    @Override
    public int updateNonUniqueItemFlagWhenSubstitute(long workOrderLineID, int quantity) throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        String sqlStatement = null;
        ResultSet rs = null;
        Flag autoSubstituteFlag = null;
        try {
            autoSubstituteFlag = AppServer.getInstance().getAutoFlag(12, ((getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null) ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1));
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        if (autoSubstituteFlag == null)
            return 0;
        int noOfItems = 0;
        try {
            // Pending substitute items are those with the max start date. As in the replacement
            // case, the oldest issue dates are started first.
            sqlStatement = 
                "SELECT NONUNIQUEITEM_ID FROM NONUNIQUEITEM " +
                "WHERE SUBSTITUTEWORKORDERLINE_ID = ? AND  FLAG_ID = ? AND FLAGSTARTDATE = ? " +
                "ORDER BY ISSUEDATE ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);
            stmt.setLong(2, autoSubstituteFlag.getID());
            stmt.setDate(3, ABSUtil.getABSMaxDate());

            rs = stmt.executeQuery();

            sqlStatement = "UPDATE NONUNIQUEITEM SET FLAGSTARTDATE = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ?  WHERE NONUNIQUEITEM_ID = ? ";
            stmt2 = con.prepareStatement(sqlStatement);
            // Each selected item gets today as its flag start date. Unlike the replacement path,
            // no wearer-inventory quantity is changed.
            while (rs.next() && (quantity == -1 || noOfItems < quantity))
            {
                long nonUniqueItemToBeReplacedID = rs.getLong(1);
                stmt2.setDate(1, new Date(System.currentTimeMillis()));
                stmt2.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
                stmt2.setLong(3, getSession().getSysUserProfile().getID());
                stmt2.setLong(4, nonUniqueItemToBeReplacedID);
                stmt2.execute();
                noOfItems++;
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return noOfItems;
        }
        finally
        {
        try
        {
            DbUtils.close(stmt);
            if(stmt2 != null)
            {
                stmt2.close();
            }
            DbUtils.close(rs);
        }
        catch(Exception e2)
        {
            ExceptionHandlerServer.handle(e2);
        }
        }
        
        return noOfItems;
    }
    
/*********************** Scan BEGIN ***********************/
   @Override
    public void ragInBatch(ArrayList wiList, ReasonCode adjustmentReason, RagReason ragReason) throws ServerArchipelException{
     // Short form that rags every charged-for-loss item of the listed inventories, with no
     // replacement or invoice date filter.
     ragInBatch(wiList, adjustmentReason, ragReason, false, null);
   }
   
   /**
    * Rags the charged-for-loss items of each inventory ID in wiList, which must hold Long values.
    * It looks up customer, default business unit, employment and distribution point per item and
    * passes them to ragNonUniqueItem. A null or empty list returns at once.
    */
   @Override
   public void ragInBatch(ArrayList wiList, ReasonCode adjustmentReason, RagReason ragReason, boolean onlyReplacedItems, Date invoiceDate) throws ServerArchipelException{
     if (wiList == null || wiList.size() < 1) return;
     Connection conn = null;
     PreparedStatement stmt = null;
     ResultSet rs = null;       
     // One NonUniqueItem and one WearerInventory object are reused for every row. They are
     // overwritten by setID and load calls on each pass, so ragNonUniqueItem must not keep
     // references to them.
     NonUniqueItem nonUniqueItem = new NonUniqueItem();
     WearerInventory wearerInventory = new WearerInventory();
     Flag autoReplacementFlag = null;
     Flag autoDECREASEFlag = null;
   
     try {
       ScanProcedures scanProcedures =  Main.getBean(ScanProcedures.class);
       scanProcedures.initialize(null);                    
       conn = Transaction.getConnection();
       // The replacement filter applies only when onlyReplacedItems is set and invoiceDate is
       // given. It then keeps items whose flag is the automatic replacement or decrease flag and
       // which started on or before the invoice date.
       if (onlyReplacedItems && invoiceDate != null){
         stmt = conn.prepareStatement("select nui.nonuniqueitem_id, c.customer_id, c.defaultbusinessunit_id," + 
                                      "       we.weareremployment_id, we.distributionpoint_id " + 
                                      " from nonuniqueitem nui, wearerinventory wi, weareremployment we, wearer w, customer c " +
                                      " where nui.wearerinventory_id = ? and " + 
                                      " \t\t\tnui.wearerinventory_id = wi.wearerinventory_id and " +
                                      " \t\t\twi.weareremployment_id = we.weareremployment_id and " +
                                      " \t\t\twe.wearer_id = w.wearer_id and " +
                                      " \t\t\tw.customer_id = c.customer_id and " +
                                      "       nui.FLAG_ID in (?, ?) AND " + 
                                      "       nui.FLAGSTARTDATE <= ? and " + 
                                      "       nui.chargedforloss = 'Y' ");
       } else {
         stmt = conn.prepareStatement("select nui.nonuniqueitem_id, c.customer_id, c.defaultbusinessunit_id," + 
                                      "       we.weareremployment_id, we.distributionpoint_id " + 
                                      " from nonuniqueitem nui, wearerinventory wi, weareremployment we, wearer w, customer c " +
                                      " where nui.wearerinventory_id = ? and " + 
                                      " \t\t\tnui.wearerinventory_id = wi.wearerinventory_id and " +
                                      " \t\t\twi.weareremployment_id = we.weareremployment_id and " +
                                      " \t\t\twe.wearer_id = w.wearer_id and " +
                                      " \t\t\tw.customer_id = c.customer_id and " +
                                      "       nui.chargedforloss = 'Y' ");
       }
       // Both automatic flags are looked up whenever onlyReplacedItems is set, but they are bound
       // only when invoiceDate is also given.
       if (onlyReplacedItems){
         autoReplacementFlag = AppServer.getInstance().getAutoFlag(4, ((getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null) ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1));
         autoDECREASEFlag = AppServer.getInstance().getAutoFlag(7, ((getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null) ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1));
       }
       Iterator it = wiList.iterator();   
       while(it.hasNext()){
         long wiID = ((Long)it.next()).longValue();
         int index = 1;         
         stmt.setLong(index++, wiID);
         if (onlyReplacedItems && invoiceDate != null){
           stmt.setLong(index++, autoReplacementFlag.getID());
           stmt.setLong(index++, autoDECREASEFlag.getID());
           stmt.setDate(index++, invoiceDate);
         }
         rs = stmt.executeQuery();
         
         // The shared inventory object is loaded once per inventory ID, before its items. All
         // items of that inventory then point at the same loaded object.
         wearerInventory.setID(wiID);
         genericLoadInfo(wearerInventory);
         while (rs.next()) {
           nonUniqueItem.setID(rs.getLong(1));                            
           long customerID = rs.getLong(2);
           long defBusinessUnitID = rs.getLong(3);
           long weID = rs.getLong(4);
           long dipID = rs.getLong(5);
           // loadInfo sets the wearer inventory to a bare ID reference. The next line replaces it
           // with the fully loaded inventory that ragNonUniqueItem needs for product, size and
           // finishing method.
           loadInfo(nonUniqueItem);
           nonUniqueItem.setWearerInventory(wearerInventory);
           
           ragNonUniqueItem(nonUniqueItem, adjustmentReason, ragReason, 
                            customerID, defBusinessUnitID, weID, dipID, scanProcedures);
         }
         // Each inventory's result set is closed before the statement runs again for the next ID.
         rs.close();
       }        
     }
     catch (SQLException ex)
     {
         // Only SQLException is caught here. Other exceptions from the scan procedures pass to the
         // caller, and the finally block still closes the statement.
         ExceptionHandlerServer.handle(ex);
     }
     finally {
       DbUtils.close(rs, stmt);    
     }
   }
   
   /**
    * Rags every item of one inventory, whether or not it is charged for loss, and returns how many
    * were processed. wInv must have its employment, wearer, customer, default business unit and
    * distribution point set, since their IDs are passed for every item. The caller supplies an
    * already set-up ScanProcedures.
    */
   @Override
   public int ragInBatch(WearerInventory wInv, ReasonCode adjustmentReason, RagReason ragReason, ScanProcedures scanProcedures) throws ServerArchipelException{
     Connection conn = null;
     PreparedStatement stmt = null;
     ResultSet rs = null;       
     
     int count = 0;
     try {
       conn = Transaction.getConnection();
       stmt = conn.prepareStatement("select nui.nonuniqueitem_id" + 
                                    " from nonuniqueitem nui, wearerinventory wi, weareremployment we, wearer w, customer c " +
                                    " where nui.wearerinventory_id = ? and " + 
                                    " \t\t\tnui.wearerinventory_id = wi.wearerinventory_id and " +
                                    " \t\t\twi.weareremployment_id = we.weareremployment_id and " +
                                    " \t\t\twe.wearer_id = w.wearer_id and " +
                                    " \t\t\tw.customer_id = c.customer_id");
       stmt.setLong(1, wInv.getID());
       rs = stmt.executeQuery();    
       // These references are read once, before the loop, and reused for every item of the
       // inventory.
       Customer cust = wInv.getWearerEmployment().getWearer().getCustomer();
       BusinessUnit bu = wInv.getWearerEmployment().getWearer().getCustomer().getDefaultBU();  
       WearerEmployment wemp = wInv.getWearerEmployment();
       DistributionPoint dip = wInv.getWearerEmployment().getDistributionPoint();
       while (rs.next()) {
         NonUniqueItem nonUniqueItem = new NonUniqueItem(rs.getLong(1));                            
         // load NUI info
         loadInfo(nonUniqueItem);
         nonUniqueItem.setWearerInventory(wInv);
         
         ragNonUniqueItem(nonUniqueItem, adjustmentReason, ragReason, 
                          cust.getID(), bu.getID(), wemp.getID(), dip.getID(), scanProcedures);
         count++;
       }
       return count;
     }
     catch (Exception ex)
     {
       ExceptionHandlerServer.handle(ex);
       // After a handled failure the result is 0, even if some items were already ragged in this
       // transaction.
       return 0;
     }
     finally {
       DbUtils.close(rs, stmt);    
     }   
   }
   
   /**
    * Rags a single item through the scan procedures. It first gets the norm lifetime and residual
    * percentage for the item's customer, product, size, finishing method and issue date as of
    * today, then passes them on. The item's wearer inventory must have product, size and finishing
    * method set.
    */
   private void ragNonUniqueItem(NonUniqueItem nonUniqueItem, ReasonCode adjustmentReason, RagReason ragReason,
                                 long customerID, long defBusinessUnitID, long weID, long dipID, ScanProcedures sp) throws ServerArchipelException{
       // determine residual value
       ArrayList normValueAndResValue = sp.determineResidualValue(customerID,
                                                                  nonUniqueItem.getWearerInventory().getProduct().getID(),
                                                                  nonUniqueItem.getWearerInventory().getSizeDefinition().getID(),
                                                                  nonUniqueItem.getWearerInventory().getFinishingMethod().getID(),
                                                                  nonUniqueItem.getIssueDate(),
                                                                  new Date(System.currentTimeMillis()));
       // determineResidualValue returns the norm lifetime as an Integer at index 0 and the
       // calculated percentage as a Double at index 1. Both are unboxed here. The percentage is
       // passed in both percentage positions of ragNonUniqueItem.
       int normLifeTime = ((Integer)normValueAndResValue.get(0)).intValue();
       double calculatedPercentage = ((Double)normValueAndResValue.get(1)).doubleValue();                                           
       ArrayList nonUniqueItems = new ArrayList();
       nonUniqueItems.add(nonUniqueItem);
       sp.ragNonUniqueItem(nonUniqueItems, 
                           nonUniqueItem.getWearerInventory().getProduct().getID(), nonUniqueItem.getWearerInventory().getSizeDefinition().getID(),
                           customerID, defBusinessUnitID, weID, dipID,
                           calculatedPercentage, calculatedPercentage,
                           adjustmentReason, 
                           ragReason,
                           false,
                           normLifeTime,
                           true);
   }
    
    /**
     * Sets the given flag, with invoiceDate as its start date, on every charged-for-loss item of
     * each inventory ID in wiList, which must hold Long values. A null or empty list does nothing.
     * Items not charged for loss keep their flag.
     */
    @Override
    public void updateNonUniqueItemFlagWhenMakeCOG(ArrayList wiList, long flagID, Date invoiceDate) throws ServerArchipelException {
        if (wiList == null || wiList.size() < 1) return;
        Connection conn = Transaction.getConnection();    
        PreparedStatement stmt = null;   
        try {
          // set the flag on the items charged for loss
          stmt = conn.prepareStatement("update nonuniqueitem " + 
                                       " set flag_id = ?, " + 
                                       "     flagstartdate = ?,  " +
                                       "     systemuser_id = ?,  " +
                                       "     timestamp = ? " + 
                                       " where wearerinventory_id = ? and chargedforloss = 'Y' " );
          Iterator it = wiList.iterator();   
          while (it.hasNext()) {
              long wiID = ((Long)it.next()).longValue();
              int index = 1;
              stmt.setLong(index++, flagID);
              stmt.setDate(index++, invoiceDate);
              stmt.setLong(index++, getSession().getSysUserProfile().getID());
              stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
              stmt.setLong(index++, wiID);
              stmt.executeUpdate();
          }
         }
        catch (Exception e) 
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            try
            {
                DbUtils.close(stmt);
            }
            catch (Exception e2)
            {
                ExceptionHandlerServer.handle(e2);
            }
        }
    }
    
    /**
     * Form that sets the flag rather than clearing it.
     */
    @Override
    public void updateNonUniqueItemFlagWhenUpdWearerInv(long flagID, long reasoncodeID, Date flagDate, long wearerInvID) throws ServerArchipelException {
        updateNonUniqueItemFlagWhenUpdWearerInv(flagID, reasoncodeID, flagDate, wearerInvID, false);
    }
    
    /**
     * Updates the flag on all items of one inventory. Normally it sets flagID and flagDate. With
     * removeFlag it clears both, but only on items that currently carry flagID. A reasoncodeID
     * above 0 also sets the reason code, while 0 or less leaves it unchanged.
     */
    @Override
    public void updateNonUniqueItemFlagWhenUpdWearerInv(long flagID, long reasoncodeID, Date flagDate, long wearerInvID, boolean removeFlag) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();    
        PreparedStatement stmt = null;   
        try {
          /* 
          UPDATE FLAG_ID FIELD */
          stmt = conn.prepareStatement("update nonuniqueitem " + 
                                       " set flag_id = ?, " + 
                                       "     flagstartdate = ?,  " +
                                       ((reasoncodeID > 0) ? "     reasoncode_id = ?, " : "") +
                                       "     systemuser_id = ?,  " +
                                       "     timestamp = ?  " + 
                                       " where wearerinventory_id = ?" +
                                       (removeFlag ? " and flag_id = ?" : ""));
              // The bind count follows the optional parts. For example, removeFlag=true with
              // reasoncodeID 0 binds six values: null flag, null date, user, timestamp, inventory
              // ID and finally flagID for the extra WHERE condition.
              int i = 1;
              if (!removeFlag) stmt.setLong(i++, flagID);
              else stmt.setNull(i++, Types.NUMERIC);
              if (!removeFlag) stmt.setDate(i++, flagDate);
              else stmt.setNull(i++, Types.DATE);
              if (reasoncodeID > 0) stmt.setLong(i++, reasoncodeID);
              stmt.setLong(i++, getSession().getSysUserProfile().getID());
              stmt.setTimestamp(i++, new java.sql.Timestamp(System.currentTimeMillis()));
              stmt.setLong(i++, wearerInvID);
              if (removeFlag) stmt.setLong(i++, flagID);
              stmt.executeUpdate();
         }
        catch (Exception e) 
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }
    
    /*********************** Scan END ***********************/
    
/*********************** inter value BEGIN ***********************/    
    
    @Override
    public void processAllNonUniqueItemsForInternalValue(OutputStreamWriter logProcessing, long plantID, ArrayList<CostPriceListPerPlant> priceLists, InternalValueCalculationProcess internalValueCalculationProcess) throws ServerArchipelException
    {
        // Sends every item whose customer's default business unit belongs to plantID to
        // processNonUniqueItem, one at a time, while reading from the open result set. Each item
        // is a light object holding only the IDs and codes selected here, plus the customer ID set
        // through setCustID.
        Connection conn = null;
        ResultSet rsNUI = null;
        PreparedStatement stmtNUI = null;
        
        try
        {
            conn = Transaction.getConnection();
            stmtNUI = conn.prepareStatement("select NU.NONUNIQUEITEM_ID, " +
                                            "       NU.ISSUEDATE, " +
                                            "       W.CUSTOMER_ID, " +
                                            "       NU.WEARERINVENTORY_ID, " +
                                            "       WINV.PRODUCT_ID, " +
                                            "       WINV.SIZEDEFINITION_ID, " +
                                            "       WINV.FINISHINGMETHOD_ID, " +
                                            "       P.CODE, " +
                                            "       S.CODE, " +
                                            "       WINV.WEAREREMPLOYMENT_ID, " +
                                            "       WEMP.WEARER_ID, " +
                                            "       W.WEARERNUMBER " +
                                            "  from NONUNIQUEITEM    NU, " +
                                            "       WEARERINVENTORY  WINV, " +
                                            "       WEAREREMPLOYMENT WEMP, " +
                                            "       WEARER           W, " +
                                            "       CUSTOMER         C, " +
                                            "       BUSINESSUNIT     BU, " +
                                            "       PRODUCT          P, " +
                                            "       SIZEDEFINITION   S " +
                                            " where NU.WEARERINVENTORY_ID = WINV.WEARERINVENTORY_ID " +
                                            "   and WINV.WEAREREMPLOYMENT_ID = WEMP.WEAREREMPLOYMENT_ID " +
                                            "   and WEMP.WEARER_ID = W.WEARER_ID " +
                                            "   and W.CUSTOMER_ID = C.CUSTOMER_ID " +
                                            "   and C.DEFAULTBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID " +
                                            "   and BU.PLANT_ID = ? " +
                                            "   and WINV.PRODUCT_ID = P.PRODUCT_ID " +
                                            "   and WINV.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID " +
                                            " order by W.CUSTOMER_ID, " +
                                            "          WINV.PRODUCT_ID, " +
                                            "          WINV.SIZEDEFINITION_ID, " +
                                            "          WINV.FINISHINGMETHOD_ID");
            stmtNUI.setLong(1, plantID);
            rsNUI = stmtNUI.executeQuery();
            // Rows come ordered by customer, product, size and finishing method, so the
            // calculation process sees items of the same price key one after another.
            while (rsNUI.next())
            {
                NonUniqueItem nu = new NonUniqueItem(rsNUI.getLong(1));
                nu.setIssueDate(rsNUI.getDate(2));
                nu.setCustID(rsNUI.getLong(3));
                nu.setWearerInventory(new WearerInventory(rsNUI.getLong(4)));
                nu.getWearerInventory().setProduct(new Product(rsNUI.getLong(5)));
                nu.getWearerInventory().setSizeDefinition(new SizeDefinition(rsNUI.getLong(6)));
                nu.getWearerInventory().setFinishingMethod(new FinishingMethod(rsNUI.getLong(7)));
                nu.getWearerInventory().getProduct().setCode(rsNUI.getString(8));
                nu.getWearerInventory().getSizeDefinition().setCode(rsNUI.getString(9));
                nu.getWearerInventory().setWearerEmployment(new WearerEmployment(rsNUI.getLong(10)));
                nu.getWearerInventory().getWearerEmployment().setWearer(new Wearer(rsNUI.getLong(11)));
                nu.getWearerInventory().getWearerEmployment().getWearer().setWearerNumber(rsNUI.getLong(12));
                
                internalValueCalculationProcess.processNonUniqueItem(logProcessing, nu, priceLists);
            }
        }
        catch(SQLException | IOException ex)
        {
            // IOException is caught here because processNonUniqueItem writes to logProcessing. One
            // failed item stops the whole loop.
            ExceptionHandlerServer.handle(ex);
        }
        finally
        {
            try
            {
               if (stmtNUI != null) stmtNUI.close();
               if (rsNUI != null) rsNUI.close();
            }
            catch (SQLException ex)
            {
               ExceptionHandlerServer.handle(ex); 
            }
        }
    }
/*********************** inter value END   ***********************/    
    
    @Override
    public List<NonUniqueItem> getAllNonUniqueItemsPerWearerInv(long wInvID, boolean lock, boolean checkMBYONotExists, boolean checkCOG) throws ServerArchipelException {
        
        // Returns the fully loaded items of one inventory, each with its inventory's product, size
        // and finishing method IDs. Optional switches exclude items that have a buyout record,
        // exclude items whose reason code has the excluded inventory trigger, and lock the rows.
        // If the handler returns after an error, the result is null.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement 
                 = "select NUI.NONUNIQUEITEM_ID " + 
                   "\t from NONUNIQUEITEM NUI " +
                   "\twhere NUI.WEARERINVENTORY_ID = ? ";
            // checkMBYONotExists keeps only items with no NONUNIQUEITEMMBYO row.
            if (checkMBYONotExists)
                sqlStatement = sqlStatement + " and not exists (select 1           \t\t\t\t\t" + 
                   "from NONUNIQUEITEMMBYO UM          \t\t\t\t " + 
                   "where UM.NONUNIQUEITEM_ID = NUI.NONUNIQUEITEM_ID) ";
                
            // The sub-select compared with ? returns NULL for an item without a reason code. In
            // SQL the comparison with <> is then not true, so such items are also left out when
            // checkCOG is set.
            if (checkCOG)
                sqlStatement = sqlStatement +
                   " and ? <> (select RC.INVENTORYTRIGGER              " + 
                   "from REASONCODE RC             " + 
                   "where RC.REASONCODE_ID = NUI.REASONCODE_ID) ";

            // FOR UPDATE OF the item's key locks only the NONUNIQUEITEM rows, for the rest of the
            // transaction.
            if (lock)   
                sqlStatement = sqlStatement + " for update of NUI.NONUNIQUEITEM_ID ";
            
            stmt = con.prepareStatement(sqlStatement); 
            stmt.setLong(1, wInvID);
            if (checkCOG)
                stmt.setInt(2, 9); // inventory trigger to exclude
            rs = stmt.executeQuery();
            List<NonUniqueItem> al = new ArrayList(rs.getFetchSize());
            NonUniqueItem ui;
            while (rs.next())
            {
                ui = new NonUniqueItem(rs.getLong(1));
                // loadInfo runs its own query per item. So this method runs one query for the
                // list, then one load and one delegate call for each item.
                loadInfo(ui);
                pdWearerInventory.loadProdSizeFmIDs(ui.getWearerInventory());
                al.add(ui);
            }
            return al;
        }
        catch (Exception e) 
        {
           ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return null;
    }
    
/*******************************wearers' procedures*****************************************/    
    
    @Override
    public void updateChargedForLoss(ArrayList wearerInventories, ArrayList wearerInventoriesReplacement, Date invoiceDate) throws ServerArchipelException{
       // Marks items as charged for loss and links them to an invoice line, in two passes. The
       // first covers inventories of active wearers. The second covers replacement inventories,
       // updating items flagged for automatic replacement by the invoice date. Each inventory
       // passes only if it meets its invoice-line conditions.
       Connection con = Transaction.getConnection(); 
       PreparedStatement stmt = null;
       try{
         // Only items that are not yet charged and not free are updated. An item is never charged
         // twice by this statement.
         String sqlStatementNUI = "update NONUNIQUEITEM " + 
                                  "\t\tset CHARGEDFORLOSS = 'Y', " +
                                  "\t\t\t\tLOSSCHARGEINVOICELINE_ID = ?, " + 
                                  "\t\t\t\tSYSTEMUSER_ID = ?, " +
                                  "\t\t\t\tTIMESTAMP = ? " +
                                  " where NONUNIQUEITEM_ID in (" +
                                  " select NONUNIQUEITEM_ID " +
                                  "    FROM NONUNIQUEITEM A\n" +
                                  "   WHERE A.chargedforloss = 'N'\n" + 
                                  "   AND A.freeitem = 'N' " +
                                  " and A.WEARERINVENTORY_ID = ? )";        
         stmt = con.prepareStatement(sqlStatementNUI);
         
         // updates that are dependent from wearer inventory, that means for active wearers
         if ((wearerInventories != null) && (wearerInventories.size() != 0)) {           
           Iterator it = wearerInventories.iterator();
           while(it.hasNext()) {
            // An inventory qualifies with a real loss invoice line, or with a dummy line plus at
            // least one dummy flag date that is set and is not the max date. For example, a dummy
            // line whose replacement date is null and whose decrease date is the max date does not
            // qualify. A real invoice line is preferred over the dummy line.
            WearerInventory wInv = (WearerInventory)it.next();   
            // updated only if the invoiceline exists, or a dummy invoiceline exists and a replacement or decrease flag start date is set
            if (wInv.getLossChargeInvoiceLine() != null || 
                (wInv.getDummyLossChargeInvoiceLine() != null && 
                 !((wInv.getDummyFlagStartDate() == null || ABSUtil.compareSQLDates(wInv.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) == 0) && 
                   (wInv.getDummyFlagDecreaseStartDate() == null || ABSUtil.compareSQLDates(wInv.getDummyFlagDecreaseStartDate(), ABSUtil.getABSMaxDate()) == 0)))){
                  stmt.setLong(1, (wInv.getLossChargeInvoiceLine() != null ? wInv.getLossChargeInvoiceLine().getID() : wInv.getDummyLossChargeInvoiceLine().getID())); 
                  stmt.setLong(2, getSysUserID());
                  stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                  stmt.setLong(4, wInv.getID());
                  stmt.executeUpdate();
            }     
           } 
         }
         // updates that are dependent from replacement in wearer inventory, that means for active wearers, but inactive wearer inventory.
         if ((wearerInventoriesReplacement != null) && (wearerInventoriesReplacement.size() != 0)){
           // The replacement pass matches on the automatic replacement flag started on or before
           // the invoice date, not on freeitem. Free items are included here.
           sqlStatementNUI = "update nonuniqueitem n " + 
                             "set chargedforloss = 'Y', " +
                             "losschargeinvoiceline_id = ?, \n" +
                             "SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                             "where nonuniqueitem_id in ( " +
                             "select a.nonuniqueitem_id " +
                             "from nonuniqueitem a " + 
                             "         where a.flag_id = ? " +
                             "           and a.flagstartdate <= ? " +
                             "           and a.chargedforloss = 'N' and a.wearerinventory_id = ? )";
           // The first statement is closed before it is replaced, so only the second one is left
           // for the finally block to close.
           DbUtils.close(stmt);
           stmt = con.prepareStatement(sqlStatementNUI);
           Flag autoReplacementFlag = AppServer.getInstance().getAutoFlag(4, ((getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null) ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1));
           Iterator it = wearerInventoriesReplacement.iterator();
           ArrayList wearerInventoriesReplacementForUpdate = new ArrayList();
           // updates wearer inventories for which nonuniqueitem will be updated, but losscharge invoiceline is on wearer inventory already created/modified, 
           // here we don't have to check if losscharge invoiceline exists, because dummy if not exists is null
           while(it.hasNext()){
             WearerInventory wInv = (WearerInventory)it.next();      
             // Only inventories with a real invoice line that were not already handled in the
             // first pass are updated. So an inventory in both lists is charged only once, by the
             // first pass.
             if ((wInv.getLossChargeInvoiceLine() != null) && (wearerInventories == null || !wearerInventories.contains(wInv))){         
               stmt.setLong(1, (wInv.getLossChargeInvoiceLine() != null ? wInv.getLossChargeInvoiceLine().getID() : wInv.getDummyLossChargeInvoiceLine().getID())); 
               stmt.setLong(2, getSysUserID());
               stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
               stmt.setLong(4, autoReplacementFlag.getID());
               stmt.setDate(5, invoiceDate);
               stmt.setLong(6, wInv.getID());
               stmt.executeUpdate();
               wearerInventoriesReplacementForUpdate.add(wInv);
             }
              
           }
           // Each inventory updated in this pass is sent to the wearer-inventory delegate, even
           // when its statement matched no item rows.
           pdWearerInventory.updateLossInvoiceLine(wearerInventoriesReplacementForUpdate);
         }
       } catch (java.sql.SQLException e) {
           ExceptionHandlerServer.handle(e);
       } 
       finally 
       {
            DbUtils.close(stmt);
       }
    }
        
    /**
     * Decrease counterpart of the replacement pass. For each inventory with a real loss invoice
     * line, it charges the not-yet-charged items carrying the automatic decrease flag started on
     * or before the invoice date, free items included.
     */
    @Override
    public void updateChargedForLossDecreaseInv(ArrayList wearerInventoriesReplacement, Date invoiceDate) throws ServerArchipelException{
       Connection con = Transaction.getConnection(); 
       PreparedStatement stmt = null;
       String sqlStatementNUI = null;
       try{
         if ((wearerInventoriesReplacement != null) && (wearerInventoriesReplacement.size() != 0)){
           sqlStatementNUI = "update nonuniqueitem n " + 
                             "set chargedforloss = 'Y', " +
                             "losschargeinvoiceline_id = ?, \n" +
                             "SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                             "where nonuniqueitem_id in ( " +
                             "select a.nonuniqueitem_id " +
                             "from nonuniqueitem a " + 
                             "         where a.flag_id = ? " +
                             "           and a.flagstartdate <= ? " +
                             "           and a.chargedforloss = 'N' and a.wearerinventory_id = ? )";
           DbUtils.close(stmt);
           stmt = con.prepareStatement(sqlStatementNUI);
           // The flag lookup result is used without a null check, so this method depends on the
           // plant having the decrease flag set up.
           Flag autoDecreaseMaxInvFlag = AppServer.getInstance().getAutoFlag(7, ((getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null) ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1));
           Iterator it = wearerInventoriesReplacement.iterator();
           while(it.hasNext()){
             WearerInventory wInv = (WearerInventory)it.next();      
             if (wInv.getLossChargeInvoiceLine() != null){         
               stmt.setLong(1, (wInv.getLossChargeInvoiceLine() != null ? wInv.getLossChargeInvoiceLine().getID() : wInv.getDummyLossChargeInvoiceLine().getID())); 
               stmt.setLong(2, getSysUserID());
               stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
               stmt.setLong(4, autoDecreaseMaxInvFlag.getID());
               stmt.setDate(5, invoiceDate);
               stmt.setLong(6, wInv.getID());
               stmt.executeUpdate();
             }
           }
         }
       } catch (java.sql.SQLException e) {
           ExceptionHandlerServer.handle(e);
       } 
       finally 
       {
            DbUtils.close(stmt);
       }
    }
    
    /**
     * Undoes loss charging for qualifying inventories. Charged, non-free items go back to 'N' and
     * their invoice line is set to 0, which getCollection and loadInfo then read as no line.
     */
    @Override
    public void updateChargedForLossToNo(ArrayList wearerInventories) throws ServerArchipelException{
       Connection con = Transaction.getConnection(); 
       PreparedStatement stmt = null;
       try{
         // chargedforloss and losschargeinvoiceline are set to No
         String sqlStatementNUI = "update nonuniqueitem \n" +
                                  "set chargedforloss = 'N',\n" +
                                  "losschargeinvoiceline_id = 0, \n"+
                                  "SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
                                  "where nonuniqueitem_id in (" +
                                  " select nonuniqueitem_id " +
                                  "   FROM NONUNIQUEITEM A\n" +
                                  "   WHERE A.chargedforloss = 'Y'\n" + 
                                  "   AND A.freeitem = 'N' " +
                                  " and A.wearerinventory_id = ? )";        
         
         // The statement is prepared before the list is checked, so an empty or null list still
         // prepares it, but nothing runs.
         stmt = con.prepareStatement(sqlStatementNUI);
         
         if ((wearerInventories != null) && (wearerInventories.size() != 0)){
           Iterator it = wearerInventories.iterator();
           while(it.hasNext()){
              WearerInventory wInv = (WearerInventory)it.next();
              // An inventory qualifies with a real loss invoice line, or with a dummy flag date
              // that is either not the max date or paired with a decrease quantity above 0. For
              // example, a max date with decrease 2 qualifies, but a max date with decrease 0 does
              // not. A null dummy date without a real line never qualifies.
              if ((wInv.getLossChargeInvoiceLine() != null) || 
                  (wInv.getDummyFlagStartDate() != null && 
                   !(ABSUtil.compareSQLDates(wInv.getDummyFlagStartDate(), ABSUtil.getABSMaxDate()) == 0 && 
                     wInv.getDecreaseInventory() <= 0))) {
                   stmt.setLong(1, getSysUserID());
                   stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
                   stmt.setLong(3, wInv.getID());
                   stmt.executeUpdate();
              }
          }
        }
       } catch (Exception e) {
           ExceptionHandlerServer.handle(e);
       } 
       finally 
       {
            DbUtils.close(stmt);
       }
    }
    
    
/*****************charged for loss END*******************************/ 

    @Override
    public boolean existsAutomaticFlagForNonUnique(int automaticFlag, long nonUniqueItem_ID)
        throws ServerArchipelException 
    {
        // Checks whether the item's current flag is registered under the given automatic flag ID,
        // by joining through FLAG to AUTOMATICFLAG. An item with no flag, or an unknown ID, gives
        // false, and so does a handled error.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try 
        {
            String sqlStatement = "select af.flag_id\n" + 
                                  "  from nonuniqueitem nuiq, flag f, automaticflag af \n" + 
                                  " where nuiq.flag_id = f.flag_id \n" + 
                                  "   and af.flag_id = f.flag_id \n" + 
                                  "   and af.automaticflag_id = ? \n" +
                                  "   and nuiq.nonuniqueitem_id = ? ";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, automaticFlag);
            stmt.setLong(2, nonUniqueItem_ID);
            rs = stmt.executeQuery();
            if (rs.next())
                return true;
            return false;
        }
        catch (Exception e) 
        {
            ExceptionHandlerServer.handle(e);
            return false;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }   

    /**
     * Looks up an automatic flag for the plant of the session's current business unit, or for
     * plant -1 when the session, business unit or plant is missing. A lookup failure is only
     * logged and gives null, so callers must be ready for null.
     */
    @Override
    public Flag getAutoFlag(int type) 
    {
        Flag flag = null;
        try 
        {
            flag = AppServer.getInstance().getAutoFlag(type, ((getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null) ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1));
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        return flag;
    }
    
    /**
     * Counts, per inventory, the items carrying the given replacement flag, split into non-free
     * and free. Every requested inventory ID gets a list in the map. Inventories with no flagged
     * items keep an empty list. Others get [nonFree, free], for example [2, 1] for three flagged
     * items with one free.
     */
    @Override
    public Map<Long, ArrayList<Integer>> getNoOfNonUniqueItemForReplacementFlag(List<WearerInventory> wiList, long autoReplacementFlagID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        HashMap<Long, ArrayList<Integer>> noOfNonUniqueItemNonPoolForWI = new HashMap();
        
        try {
            // Both CASE expressions compare FREEITEM with a bound "Y". The first counts rows where
            // it is not "Y" (NULL also counts as non-free), and the second counts rows where it
            // is.
            String sqlStatement = " select UN.wearerinventory_id," + 
                                "\t\t\t\tcount(case when UN.FREEITEM = ? then null else 1 end) countNonFree,\n" +
                                "       count(case when UN.FREEITEM = ? then 1 else null end) countFree\n" + 
                                "  from NONUNIQUEITEM UN\n" +
                                " where UN.FLAG_ID = ?\n" +
                                "\t\tand " + ABSUtil.prepareConditionsForSqlInSplitted("UN.WEARERINVENTORY_ID", wiList.size()) + "\n" +
                                " group by UN.wearerinventory_id\n";

            stmt = con.prepareStatement(sqlStatement);
        
            int idx = 1;
            stmt.setString(idx++, "Y");
            stmt.setString(idx++, "Y");
            stmt.setLong(idx++, autoReplacementFlagID);
            for (WearerInventory wi : wiList) {
                stmt.setLong(idx++, wi.getID());
                // The loop binds one inventory ID per list entry, after the two "Y" values and the
                // flag ID, in list order. It also seeds the map, so a repeated ID gets one map
                // entry.
                noOfNonUniqueItemNonPoolForWI.put(wi.getID(), new ArrayList(2));
            }
                    
            rs = stmt.executeQuery();
            while (rs.next()) {
                // The lookup by the row's inventory ID relies on Long boxing matching the keys put
                // above. A row for an ID that is not in the map is ignored.
                ArrayList<Integer> quantities = noOfNonUniqueItemNonPoolForWI.get(rs.getLong(1));
                if (quantities != null) {
                    quantities.add(0, rs.getInt(2));
                    quantities.add(1, rs.getInt(3));
                }
            }
        }
        catch (Exception e) 
        {
            ExceptionHandlerServer.handle(e);
            // After a handled error the map is returned as filled so far. Some lists may still be
            // empty.
            return noOfNonUniqueItemNonPoolForWI;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        return noOfNonUniqueItemNonPoolForWI;
    }
    
    /**
     * Deletes exactly one item of the inventory, if any exist. ROWNUM < 2 limits the delete to the
     * first row the database finds, so which item goes is not fixed by any column. An inventory
     * with no items deletes nothing and gives no error.
     */
    @Override
    public void deleteOneNonUniqueItemForWearerInventory(long wearerInventoryId) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement 
                 = "delete from NONUNIQUEITEM NUI " + 
                   " where NUI.WEARERINVENTORY_ID = ? " + 
                   "   and ROWNUM < 2 ";
            stmt = con.prepareStatement(sqlStatement); 
            stmt.setLong(1, wearerInventoryId);
            stmt.executeUpdate();
        }
        catch (Exception e) 
        {
           ExceptionHandlerServer.handle(e);
        }
        finally
        { DbUtils.close(stmt); }
    }
    
    /**
     * Row-locking read of the audit columns (user and timestamp). Callers may add a wait clause
     * after the FOR UPDATE.
     */
    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP from NONUNIQUEITEM where NONUNIQUEITEM_ID = ? for update ";
    }
    
    /**
     * Locks one item row and returns its last-changing user and timestamp. A non-empty waitForLock
     * is appended as-is after FOR UPDATE to control waiting on the lock.
     */
    @Override
    public POUpdateInfo lockAndGetUpdateInfo(NonUniqueItem obj, String waitForLock) throws ServerArchipelException {
        
        if (LOCK_AND_GET_UPD_INFO == null) {
            throw new ServerArchipelException("Stored procedure LOCK_AND_GET_UPD_INFO not specified in " + this.getClass().getName(), null);
        }
        
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long sysUserID = 0;
        
        try {
            conn = Transaction.getConnection();
            
            if (waitForLock != null && !waitForLock.equals("")) {
               stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO + " " + waitForLock);
            } else {
               stmt = conn.prepareStatement(LOCK_AND_GET_UPD_INFO);
            }
            
            stmt.setLong(1, obj.getID());
            
            rs = stmt.executeQuery();
            if (rs.next()) {
                 POUpdateInfo ui = new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
                 return ui;
            } else {
               // A missing row means the item was deleted since it was read. It is reported with
               // this message through the handler.
               throw new ServerArchipelException("", "Item was already processed by another user." );
            }
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        finally
        {
            try
            {
               DbUtils.close(rs, stmt);
            }
            catch (Exception ex)
            {
                ExceptionHandlerServer.handle(ex); 
            }
        }        
        // Reached only when the handler returns after an error, so callers may get null instead of
        // update info.
        return null;
    }
    
    @Override
    protected void actionsAfterStorePO(NonUniqueItem po) throws ServerArchipelException 
    {
        // The automatic flag lookup runs on every store, whether or not the buyout module is
        // licensed.
        Flag autoFlag = getAutoFlag(4);

        // The buyout start date is updated only when the module is licensed and the item carries
        // the automatic replacement flag. The date comparison is by value.
        if(AppServer.getInstance().hasModule("MERCHANDISEBUYOUTCHARGE") &&
            po.getFlag() != null && autoFlag != null &&
            po.getFlag().getID() == autoFlag.getID() &&
            (po.getFlagStartDate() == null || ABSUtil.compareSQLDates(po.getFlagStartDate(), ABSUtil.getABSMaxDate()) != 0))
        {
                MBYOProcessing mbyoProcessing =  Main.getBean(MBYOProcessing.class);
                mbyoProcessing.updateNonUniqueMBYOStartDate(po.getID(), po.getFlagStartDate());
        }
        
        // The base class's after-store actions run last, after any buyout date update.
        super.actionsAfterStorePO(po);
    }

    /**
     * Rags every non-unique item that has a buyout record on a line of the given invoice header.
     * Customer and default business unit come through the distribution point's department, not
     * through the wearer. Errors are passed to the handler, and the statement is always closed.
     */
    @Override
    public void ragInBatchForMBYO(ReasonCode adjustmentReason, RagReason ragReason, long invoiheaderID) throws ServerArchipelException{
     Connection conn = null;
     PreparedStatement stmt = null;
     ResultSet rs = null;       
     NonUniqueItem nonUniqueItem = new NonUniqueItem();
     
     try{
       ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
       scanProcedures.initialize(null);                    
       conn = Transaction.getConnection();
       // rag all non-unique items charged on the given invoice
       stmt = conn.prepareStatement("select nui.nonuniqueitem_id, c.customer_id, c.defaultbusinessunit_id, wi.wearerinventory_id, dp.distributionpoint_id\r\n" +
                                    "from nonuniqueitemmbyo nui join invoiceline il on nui.invoiceline_id = il.invoiceline_id\r\n" +
                                    "                           join nonuniqueitem n on n.nonuniqueitem_id = nui.nonuniqueitem_id\r\n" +
                                    "                           join wearerinventory wi on n.wearerinventory_id = wi.wearerinventory_id\r\n" +
                                    "                           join weareremployment we on wi.weareremployment_id = we.weareremployment_id\r\n" +
                                    "                           join distributionpoint dp on we.distributionpoint_id = dp.distributionpoint_id\r\n" +
                                    "                           join department dep on dp.department_id = dep.department_id\r\n" +
                                    "                           join customer c on dep.customer_id = c.customer_id\r\n" +
                                    "where il.invoiceheader_id = ?  ");
       // One NonUniqueItem object is reused and reloaded for each row. Each row gets its own
       // freshly loaded WearerInventory.
       stmt.setLong(1, invoiheaderID);
       rs = stmt.executeQuery();
        
       while (rs.next()) {
         nonUniqueItem.setID(rs.getLong(1));                            
         long customerID = rs.getLong(2);
         long defBusinessUnitID = rs.getLong(3);
         long wiID = rs.getLong(4);
         long dipID = rs.getLong(5);
         loadInfo(nonUniqueItem);
         // The inventory must be loaded fully, because its employment ID is passed on and its
         // product, size and finishing method are used inside ragNonUniqueItem.
         WearerInventory wearerInventory = new WearerInventory(wiID);
         genericLoadInfo(wearerInventory);
         nonUniqueItem.setWearerInventory(wearerInventory);
         // Items with several buyout rows on the invoice's lines appear once per row and are
         // ragged each time.
         ragNonUniqueItem(nonUniqueItem, adjustmentReason, ragReason, 
                          customerID, defBusinessUnitID, wearerInventory.getWearerEmployment().getID(), dipID, scanProcedures);
       }      
     }
     catch (Exception ex)
     {
         ExceptionHandlerServer.handle(ex);
     }
     finally {
       try {
         DbUtils.close(rs, stmt);    
       }
       catch (Exception ex)
       {
         ExceptionHandlerServer.handle(ex);
       }
     }
   }
    
}
