/*
 * Reads and writes PRODUCTCONVWRINVENTORY rows, each linking a product conversion to one wearer
 * inventory with an optional destination size definition and destination emblem template, through
 * JDBC on the connection that Transaction supplies. The constructor hands the insert, update and
 * delete SQL to the PDPOChild superclass, and createOrStore binds the parameters for both insert
 * and update, so column order must match across those statements. loadAllIncludingWearerDetails
 * joins wearer, customer and lookup tables to build display-ready items, then adds items from the
 * size definition store that the table does not hold yet. Other queries check phase-in inventories
 * and outstanding work orders. Exceptions go to ExceptionHandlerServer.handle.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dto.customer.DTOProductConvWrInventory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDProductConvWrInventory
    extends PDPOChild<ProductConvWrInventory>
    implements IPDProductConvWrInventory
{

    /**
     * Single-row select, built once per class, that load binds with the record's own ID.
     */
    private static final String LOAD = getSQLSelectOneRecord();
    /**
     * Size definition store that supplies the conversion items not yet stored in this table;
     * loadAllIncludingWearerDetails calls it on every run.
     */
    private IPDSizeDefinition pdSizeDefinition;

    public PDProductConvWrInventory()
    {
        // The superclass receives the insert, update and delete statements here; their placeholder
        // order is what createOrStore and the delete rely on.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        // Deletes every row of one product conversion at once, keyed by productconversion_id
        // rather than by the row's own ID.
        REMOVE_ALL = " delete from PRODUCTCONVWRINVENTORY where productconversion_id = ? ";
    }

    /**
     * Unpacks the conversion's ID, customer selection, customer ID, source product ID and start
     * date, then delegates to the overload below. The conversion's customer and source product
     * must be set, since their IDs are read.
     */
    @Override
    public ArrayList loadAllIncludingWearerDetails(ProductConversion productConversion) throws ServerArchipelException
    {
        return loadAllIncludingWearerDetails(productConversion.getID()
                                            , productConversion.getCustomerSelection()
                                            , productConversion.getCustomer().getID()
                                            , productConversion.getSourceProduct().getID()
                                            , productConversion.getStartDate());
    }

    /**
     * Returns the stored rows for the conversion with wearer, customer, inventory and lookup
     * details filled in, followed by the extra items from pdSizeDefinition whose wearer inventory
     * is not among the stored rows. The stored-rows query binds only productConversionId and
     * productId; customerSelection, customerId and startDate go only to the second lookup.
     */
    @Override
    public ArrayList loadAllIncludingWearerDetails(long productConversionId, int customerSelection, long customerId, long productId, Date startDate) throws ServerArchipelException
    {
        // The connection belongs to the surrounding transaction, so only the result set and
        // statement are closed in finally, never the connection.
        Connection con        = Transaction.getConnection();
        PreparedStatement stmt      = null;
        ResultSet rs          = null;
        ArrayList ret 			  = null ;

        try
        {
            ProductConvWrInventory p;
            DTOProductConvWrInventory dto;
            WearerInventory wi;
            WearerEmployment we;
            // The prev values carry state from one row to the next and start at -1 so that no
            // first row can match them.
            long id, prevSZ = -1, prevFM=-1, wEmpl, wearerNr, prevWEmpl=-1, prevWearerNr=-1;
            // IDs of wearer inventories already returned from the table, used later to drop
            // duplicates from the second source.
            ArrayList<Long> wearerInventoryIds = new ArrayList<>();

            // With no stored conversion (ID zero or below) the joined query is skipped and ret
            // stays null until the second source fills it.
            if (productConversionId > 0)
            {
                String sqlStatement = "SELECT we.weareremployment_id, c.customer_id, c.customernumber, c.name, w.wearernumber, w.fullname, we.sequencenumber \n " +
                        "      , wi.wearerinventory_id, wi.dateactive, wi.dateinactive, wi.maxinventory, wi.maxfreeofcharge \n " +
                        "      , wi.finishingmethod_id, fm.code \n " +
                        "      , wi.sizedefinition_id, sz.code \n " +
                        "      , wi.emblemtemplate_id, et.code, et.description \n " +
                        "      , pcw.productconvwrinventory_id \n " +
                        "      , pcw.destinationwisizedefinition_id, destsz.code \n " +
                        "      , pcw.destinationwiemblemtemplate_id, destet.code, destet.description \n " +
                        "      , pcw.systemuser_id, pcw.timestamp \n" +
                        "FROM productconversion pc \n" +
                        "     , PRODUCTCONVWRINVENTORY pcw \n" +
                        "       LEFT OUTER JOIN emblemtemplate destet ON destet.emblemtemplate_id = pcw.destinationwiemblemtemplate_id \n" +
                        "       LEFT OUTER JOIN sizedefinition destsz ON pcw.destinationwisizedefinition_id = destsz.sizedefinition_id \n" +
                        "     , wearerinventory wi \n" +
                        "        LEFT OUTER JOIN emblemtemplate et ON wi.emblemtemplate_id = et.emblemtemplate_id \n" +
                        "     , weareremployment we, wearer w, customer c \n" +
                        "     , finishingmethod fm, sizedefinition sz \n" +
                        "WHERE pcw.productconversion_id = pc.productconversion_id \n" +
                        "      and pc.productconversion_id = ? \n" +
                        "      and pc.sourceproduct_id = ? \n" +
                        "      AND pcw.wearerinventory_id = wi.wearerinventory_id \n" +
                        "      AND wi.weareremployment_id = we.weareremployment_id \n" +
                        "      AND we.wearer_id = w.wearer_id \n" +
                        "      AND w.customer_id = c.customer_id \n" +
                        "      AND fm.finishingmethod_id = wi.finishingmethod_id \n" +
                        "      AND sz.sizedefinition_id = wi.sizedefinition_id \n" +
                        " ORDER BY w.wearernumber,  wi.weareremployment_id, pcw.destinationwisizedefinition_id, wi.finishingmethod_id ";

                // Parameter order follows the WHERE clause: conversion ID first, then source
                // product ID.
                stmt = con.prepareStatement(sqlStatement);
                int idx=1;
                stmt.setLong(idx++, productConversionId);
                stmt.setLong(idx++, productId);

                rs = stmt.executeQuery();

                // The fetch size is only a capacity hint here; the list grows as rows are added.
                ret = new ArrayList(rs.getFetchSize());
                p = null;
                dto = null;
                wi = null;
                id = -1;
                wEmpl = -1;
                wearerNr = -1;
                // Columns are read strictly in SELECT order through idx, so every optional group
                // must advance idx by its full width even when its values are null.
                while (rs.next())
                {
                    idx = 1;
                    dto = new DTOProductConvWrInventory(rs.getLong(idx++));
                    dto.setCustomerId(rs.getLong(idx++));
                    dto.setCustomerNumber(rs.getLong(idx++));
                    dto.setCustomerName(rs.getString(idx++));
                    dto.setWearerNumber(rs.getLong(idx++));
                    dto.setWearerName(rs.getString(idx++));
                    dto.setWearerEmploymentSequenceNumber(rs.getInt(idx++));

                    // Columns 8 to 12 fill the wearer inventory; finishing method and size
                    // definition are inner-joined, so their ID and code are always present.
                    wi = new WearerInventory(rs.getLong(idx++));
                    wi.setDateActive(rs.getDate(idx++));
                    wi.setDateInActive(rs.getDate(idx++));
                    wi.setMaxInventory(rs.getInt(idx++));
                    wi.setMaxFreeOfCharge(rs.getInt(idx++));

                    // Finishing Method
                    wi.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                    wi.getFinishingMethod().setCode(rs.getString(idx++));

                    // Wearer Inv Size Definition
                    wi.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                    wi.getSizeDefinition().setCode(rs.getString(idx++));

                    // Wearer Employment ID
                    we = new WearerEmployment();
                    // The employment ID is re-read from column 1 by position instead of through
                    // idx, which keeps idx on the emblem template column.
                    we.setID(rs.getLong(1));
                    wi.setWearerEmployment(we);

                    // Wearer Inv Emblem Template
                    id = rs.getLong(idx++);
                    // The emblem template is left-joined; when its ID is null, idx skips the code
                    // and description columns so the next read lands on productconvwrinventory_id.
                    if (rs.wasNull())
                    {
                        idx++;
                        idx++;
                    }
                    else
                    {
                        wi.setEmblemTemplate(new EmblemTemplate(id));
                        wi.getEmblemTemplate().setCode(rs.getString(idx++));
                        wi.getEmblemTemplate().setDescription(rs.getString(idx++));
                    }

                    // Each row from the table becomes an item marked with db flag 'X' and carries
                    // the wearer DTO and the inventory built above.
                    p = new ProductConvWrInventory(rs.getLong(idx++));
                    p.setDbFlag('X');
                    p.setDtoWearerInfo(dto);
                    p.setWearerInventory(wi);

                    // Dest Wi Size Definition
                    wearerNr = rs.getLong(5);
                    // wearerNr comes from column 5 by position and wEmpl from the inventory just
                    // built; both feed the duplicate-finishing-method check below.
                    id = rs.getLong(idx++);
                    wEmpl = wi.getWearerEmployment().getID();
                    // A null destination size skips its code column and leaves the prev values as
                    // they were, so such a row neither triggers nor resets the check.
                    if (rs.wasNull())
                        idx++;
                    else
                    {
                        p.setDestinationWiSizeDefinition( new SizeDefinition(id));
                        p.getDestinationWiSizeDefinition().setCode(rs.getString(idx++));

                        // The ORDER BY sorts by wearer number, employment, destination size and
                        // finishing method, so rows for the same wearer, employment and
                        // destination size sit next to each other. When such a row's finishing
                        // method differs from the previous one, this item is flagged. For example,
                        // rows (wearer 7, employment 3, size 12, method 1) then (7, 3, 12, method
                        // 2) flag the second item only.
                        if (wearerNr == prevWearerNr && wEmpl == prevWEmpl  && id == prevSZ
                            && prevFM != wi.getFinishingMethod().getID())
                            p.setFoundMultipleFM(true);

                        // Remembers this row as the comparison base for the next row with a
                        // destination size.
                        prevWearerNr = wearerNr;
                        prevWEmpl    = wEmpl;
                        prevSZ = id;
                        prevFM = wi.getFinishingMethod().getID();
                    }

                    // Dest Wi Emblem Template
                    id = rs.getLong(idx++);
                    // Same null handling as the inventory emblem: skip code and description when
                    // the destination emblem ID is null.
                    if (rs.wasNull())
                    {
                        idx++;
                        idx++;
                    }
                    else
                    {
                        p.setDestinationWiEmblemTemplate(new EmblemTemplate(id));
                        p.getDestinationWiEmblemTemplate().setCode(rs.getString(idx++));
                        p.getDestinationWiEmblemTemplate().setDescription(rs.getString(idx++));
                    }

                    // System user and timestamp are the last two columns and are read for every
                    // row.
                    p.setSystemUserID(rs.getLong(idx++));
                    p.setTimestamp(rs.getTimestamp(idx++));
                    ret.add(p);

                    // Records the wearer inventory ID so the second source cannot add the same
                    // inventory twice.
                    wearerInventoryIds.add(wi.getID());
                }
            }

            // now bring all Inventories where a Phase In with this Product as source is on where
            // Phase Out Wi Requirements exist, but which have no rows in the Product Conversion Wearer Inventories
            // table yet.
            String customerField = "customer_id";
            // Picks the customer column the second lookup filters on: 0 gives customer_id, 1 gives
            // debtor_id, 2 gives masteraccount_id; any other value keeps customer_id.
            switch (customerSelection)
            {
                case 0:
                    customerField = "customer_id";
                    break;
                case 1:
                    customerField = "debtor_id";
                    break;
                case 2:
                    customerField = "masteraccount_id";
                    break;
            }
            
            // Fetches, for the customer scope, source product and start date, every conversion
            // item that the size definition store can build.
            ArrayList<ProductConvWrInventory> allWis = pdSizeDefinition.getAllProductConvWrInventories(customerId, customerField, productId, startDate);
            // A null result adds nothing, and ret then remains null when the first query was
            // skipped.
            if (allWis != null)
            {
            	// Created here so the second source can still return items when the first query
            	// never ran.
            	if (ret == null)
            		ret = new ArrayList<>();
            	
            	ProductConvWrInventory pwi = null;
                for (Iterator<ProductConvWrInventory> it=allWis.iterator();it.hasNext();)
                {
                	pwi = it.next();
                	// List contains does a linear scan per candidate; a candidate whose wearer
                	// inventory was already loaded from the table is dropped, so stored rows take
                	// precedence.
                	if (!wearerInventoryIds.contains(pwi.getWearerInventory().getID()))
                		ret.add(pwi);
                }
            }
        }
        catch (Exception e)
        {
            // Any SQL or lookup failure, including one from the second source, is passed to the
            // central handler.
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            // Closing errors are handled separately so they do not replace an error from the
            // query.
            try
            { DbUtils.close(rs, stmt); }
            catch (Exception e)
            { ExceptionHandlerServer.handle(e); }
        }

        // Returns stored items first, in query order, then the added ones in the order the second
        // source gave them.
        return ret;
    }


    /**
     * Loads the bare rows of one conversion; referenced objects get only their IDs, and null
     * destination columns become null references.
     */
    @Override
    public ArrayList loadAll(long parentID) throws ServerArchipelException
    {
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList al = null;

        Connection con = Transaction.getConnection();
        try
        {
            // The select is rebuilt for each call, and parentID is bound as the
            // productconversion_id filter.
            stmtLoadAll = con.prepareStatement(getSQLSelectAll());
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList();
            while(rs.next())
            {
                // Column 1 is the row's own ID; index is then moved to 2 so the remaining reads
                // start at productconversion_id.
                long id = rs.getLong(1);
                int index = 1;

                index++;
                ProductConvWrInventory productconvwrinventory = new ProductConvWrInventory(id);
                productconvwrinventory.setProductConversion(new ProductConversion(rs.getLong(index++)));
                productconvwrinventory.setWearerInventory(new WearerInventory(rs.getLong(index++)));

                // wasNull is checked right after each getLong because getLong returns 0 for SQL
                // NULL, which would otherwise give a size definition with ID 0.
                long destinationSizeDefinitionId = rs.getLong(index++);
                if(rs.wasNull())
                    productconvwrinventory.setDestinationWiSizeDefinition(null);
                else
                    productconvwrinventory.setDestinationWiSizeDefinition(new SizeDefinition(destinationSizeDefinitionId));

                long destinationEmblemTemplateId = rs.getLong(index++);
                if(rs.wasNull())
                    productconvwrinventory.setDestinationWiEmblemTemplate(null);
                else
                    productconvwrinventory.setDestinationWiEmblemTemplate(new EmblemTemplate(destinationEmblemTemplateId));

                productconvwrinventory.setSystemUserID(rs.getLong(index++));
                productconvwrinventory.setTimestamp(rs.getTimestamp(index++));

                al.add(productconvwrinventory);
            }
        }
        catch (Exception e)
        { ExceptionHandlerServer.handle(e); }
        finally
        {
            try
            {
                // Result set and statement are closed one by one here; the connection stays open
                // for the transaction.
                DbUtils.close(rs);
                if(stmtLoadAll != null)
                    stmtLoadAll.close();
            }
            catch (Exception e)
            { ExceptionHandlerServer.handle(e); }
        }
        return al;
    }

    /**
     * Fills the given object in place from its own row, found by its ID; every field except the ID
     * is overwritten.
     */
    @Override
    public void load(ProductConvWrInventory po) throws ServerArchipelException
    {
        int index = 1;
        ProductConvWrInventory productconvwrinventory = po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = con.prepareStatement(LOAD);
            stmt.setLong(1, productconvwrinventory.getID());
            index++;
            rs = stmt.executeQuery();
            // No row means the record no longer exists; the NO_DATA_FOUND exception is caught
            // below and passed to the handler like any other failure.
            if(!rs.next())
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

            // Column 1 only repeats the ID that was bound, so reading starts at column 2.
            index = 2;
            productconvwrinventory.setProductConversion(new ProductConversion(rs.getLong(index++)));
            productconvwrinventory.setWearerInventory(new WearerInventory(rs.getLong(index++)));

            // Same null handling as loadAll: a NULL destination size or emblem clears the
            // reference instead of creating an object with ID 0.
            long destinationSizeDefinitionId = rs.getLong(index++);
            if(rs.wasNull())
                productconvwrinventory.setDestinationWiSizeDefinition(null);
            else
                productconvwrinventory.setDestinationWiSizeDefinition(new SizeDefinition(destinationSizeDefinitionId));

            long destinationEmblemTemplateId = rs.getLong(index++);
            if(rs.wasNull())
                productconvwrinventory.setDestinationWiEmblemTemplate(null);
            else
                productconvwrinventory.setDestinationWiEmblemTemplate(new EmblemTemplate(destinationEmblemTemplateId));

            productconvwrinventory.setSystemUserID(rs.getLong(index++));
            productconvwrinventory.setTimestamp(rs.getTimestamp(index++));
        }
        catch (Exception e)
        {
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
    }

    /**
     * Binds one row to the superclass's insert or update statement and runs it. Insert order is
     * new ID, conversion, inventory, destination size, destination emblem, user, timestamp (7
     * values); update uses the same six values from conversion on, then the row ID as parameter 7
     * for the WHERE. Returns the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation)
        throws SQLException
    {
        long id = 0;
        ProductConvWrInventory productconvwrinventory = (ProductConvWrInventory)po;
        int index = 1;
        if(createOperation)
        {
            try
            {
                // The new ID comes from the table's ID sequence; any failure is turned into an
                // SQLException with a localised message, so callers see one exception type.
                id = getTableNextID(Transaction.getConnection(), "PRODUCTCONVWRINVENTORY");
            }
            catch(Exception ex)
            {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }

            // The ID is written back to the object before the insert, so the caller holds the
            // stored ID afterwards.
            productconvwrinventory.setID(id);
            stmt.setLong(index++, productconvwrinventory.getID());
        }

        // Conversion and wearer inventory are required; both must be set, since their IDs are
        // read.
        stmt.setLong(index++, productconvwrinventory.getProductConversion().getID());
        stmt.setLong(index++, productconvwrinventory.getWearerInventory().getID());

        // A missing destination size or emblem is stored as SQL NULL, which the load methods read
        // back as a null reference.
        if(productconvwrinventory.getDestinationWiSizeDefinition() == null)
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        else
            stmt.setLong(index++, productconvwrinventory.getDestinationWiSizeDefinition().getID());

        if(productconvwrinventory.getDestinationWiEmblemTemplate() == null)
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        else
            stmt.setLong(index++, productconvwrinventory.getDestinationWiEmblemTemplate().getID());

        // The stored timestamp is the server's current time at the write, not the one held by the
        // object.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        // On update the row ID fills the last placeholder, matching the WHERE clause of the update
        // statement.
        if(!createOperation)
            stmt.setLong(index++, po.getID());

        int rows = stmt.executeUpdate();
        // An update that touches no row means the record is gone, reported as NO_DATA_FOUND; an
        // insert is not checked this way.
        if(!createOperation && rows == 0)
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, ProductConvWrInventory po, long sysUserID)
        throws SQLException
    {
        // Create path: a new ID is allocated and returned; parentID is not used in the binding.
        return createOrStore(stmt, parentID, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, ProductConvWrInventory po, long sysUserID) throws SQLException
    {
        // Store path: the object keeps its ID and no rows updated raises NO_DATA_FOUND.
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    @Override
    public long getParentID(PersistentObject po)
    {
        ProductConvWrInventory productconvwrinventory = (ProductConvWrInventory)po;
        return -1;
    }

    @Override
    public String getErrorMessage(PersistentObject po)
    {
        ProductConvWrInventory productconvwrinventory = (ProductConvWrInventory)po;
        return productconvwrinventory.toString();
    }

    /**
     * Column order here is the order loadAll reads by index.
     */
    private static String getSQLSelectAll()
    {
        return " select PRODUCTCONVWRINVENTORY_ID, PRODUCTCONVERSION_ID, WEARERINVENTORY_ID, DESTINATIONWISIZEDEFINITION_ID, DESTINATIONWIEMBLEMTEMPLATE_ID, SYSTEMUSER_ID, TIMESTAMP "
                + " from PRODUCTCONVWRINVENTORY "
                + " where PRODUCTCONVERSION_ID = ? ";
    }

    /**
     * Same columns as the load-all select, filtered by the row's own ID instead of the conversion.
     */
    private static String getSQLSelectOneRecord()
    {
        return " select PRODUCTCONVWRINVENTORY_ID, PRODUCTCONVERSION_ID, WEARERINVENTORY_ID, DESTINATIONWISIZEDEFINITION_ID, DESTINATIONWIEMBLEMTEMPLATE_ID, SYSTEMUSER_ID, TIMESTAMP "
                + " from PRODUCTCONVWRINVENTORY "
                + " where PRODUCTCONVWRINVENTORY_ID = ? ";
    }

    /**
     * Seven placeholders in the order createOrStore binds on create, ID first.
     */
    private static String getSQLInsert()
    {
        return " insert into PRODUCTCONVWRINVENTORY "
                + " (PRODUCTCONVWRINVENTORY_ID, PRODUCTCONVERSION_ID, WEARERINVENTORY_ID, DESTINATIONWISIZEDEFINITION_ID, DESTINATIONWIEMBLEMTEMPLATE_ID, SYSTEMUSER_ID, TIMESTAMP ) "
                + " values ( " + getParams(7) + " )";
    }

    /**
     * Six SET placeholders followed by the row ID, matching createOrStore's update binding.
     */
    private static String getSQLUpdate()
    {
        return " update PRODUCTCONVWRINVENTORY "
                + " set "
                + " PRODUCTCONVERSION_ID = ?"
                + ", WEARERINVENTORY_ID = ?"
                + ", DESTINATIONWISIZEDEFINITION_ID = ?"
                + ", DESTINATIONWIEMBLEMTEMPLATE_ID = ?"
                + ", SYSTEMUSER_ID = ?"
                + ", TIMESTAMP = ? "
                + " where PRODUCTCONVWRINVENTORY_ID = ? ";
    }

    /**
     * Deletes a single row by its own ID, unlike REMOVE_ALL, which deletes by conversion.
     */
    private static String getSQLDelete()
    {
        return " delete from PRODUCTCONVWRINVENTORY where PRODUCTCONVWRINVENTORY_ID = ? ";
    }

    /**
     * Reads user and timestamp with FOR UPDATE, which locks the row for the rest of the
     * transaction.
     */
    private static String getLockAndGetUpdateInfo()
    {
        return " select SYSTEMUSER_ID, TIMESTAMP"
                + " from PRODUCTCONVWRINVENTORY where PRODUCTCONVWRINVENTORY_ID = ?"
                + " for update ";
    }

    /**
     * True when at least one phase-in wearer inventory reached through the conversion's sizes and
     * phase-out records has a positive circulation, free-of-charge, maximum or maximum
     * free-of-charge quantity.
     */
    @Override
    public boolean existsWearerInventoryChanesForPhaseInProducts(long productConversionId) throws ServerArchipelException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean hasWiInCirc = false;

        try
        {
            Connection con = Transaction.getConnection();
            // COUNT returns exactly one row even when nothing matches, so the result is 0 and the
            // method returns false.
            String sqlStatement = "SELECT COUNT(1) \n" +
                    "FROM productconversionsize pcs, phaseoutwearerinventory pio, wearerinventory wi \n" +
                    "WHERE pcs.productconversion_id = ? \n" +
                    "      AND pio.productconversionsize_id = pcs.productconversionsize_id \n"+
                    "      AND pio.phaseinwearerinventory_id = wi.wearerinventory_id \n" +
                    "      AND ((wi.circinventory > 0) OR (wi.freeofchargeqty > 0) OR (wi.maxinventory > 0) OR (wi.maxfreeofcharge > 0)) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productConversionId);
            rs = stmt.executeQuery();
            if (rs.next())
            {
                int cnt = rs.getInt(1);
                // Keeps false when the count column is NULL.
                if (!rs.wasNull())
                    hasWiInCirc = cnt > 0;
            }
        }
        catch(Exception e)
        { ExceptionHandlerServer.handle(e); }
        finally
        { DbUtils.close(rs, stmt); }

        return hasWiInCirc;
    }

    /**
     * Checks work orders of active customers in the conversion's customer scope that have lines
     * for the destination product and are neither cancelled nor completed. The result is taken
     * from the first column of the first returned row, the work order ID, being positive.
     */
    @Override
    public boolean hasOutstandingWorkOrdersForPhaseInProduct(ProductConversion productConversion) throws ServerArchipelException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean hasOutstandingWorkorders = false;

        try
        {
            Connection con = Transaction.getConnection();

            String customerField = "customer_id";
            // Same mapping as in loadAllIncludingWearerDetails: 0 customer, 1 debtor, 2 master
            // account, anything else customer.
            switch (productConversion.getCustomerSelection())
            {
                case 0:
                    customerField = "customer_id";
                    break;
                case 1:
                    customerField = "debtor_id";
                    break;
                case 2:
                    customerField = "masteraccount_id";
                    break;
            }

            // orders in status cancelled or completed are not outstanding
            long statusCancelledID = AppServer.getInstance().getStatusID("WO", "40", getSession().getLocale());
            long statusCompletedID = AppServer.getInstance().getStatusID("WO", "30", getSession().getLocale());
            // Only the column name is spliced into the SQL and it comes from the fixed switch
            // above; all values are bound as parameters.
            String sqlStatement = "select DISTINCT wo.workorder_id, wo.workordernumber, c.customernumber \n" +
                    "from workorder wo, workorderline wol, customer c \n" +
                    "where wo.customer_link_id = c.customer_id \n" +
                    "      and wol.workorder_id = wo.workorder_id \n" +
                    "      and c."+customerField+" = ? \n" +
                    "      and c.active = ? \n" +
                    "      and wol.product_link_id = ? \n" +
                    "      and wo.status_id not in (?, ?) ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            // Bound in WHERE order: customer scope ID, active flag 'Y', destination product, then
            // the two excluded status IDs.
            stmt.setLong(idx++, productConversion.getCustomer().getID());
            stmt.setString(idx++, "Y");
            stmt.setLong(idx++, productConversion.getDestinationProduct().getID());
            stmt.setLong(idx++,statusCancelledID);
            stmt.setLong(idx++,statusCompletedID);

            rs = stmt.executeQuery();
            // Only the first row is read; with no matching orders there is no row and the method
            // returns false.
            if (rs.next())
            {
                long cnt = rs.getLong(1);
                if (!rs.wasNull())
                    hasOutstandingWorkorders = cnt > 0;
            }
        }
        catch(Exception e)
        { ExceptionHandlerServer.handle(e); }
        finally
        { DbUtils.close(rs, stmt); }

        return hasOutstandingWorkorders;
    }

    /**
     * Lists each distinct phase-in wearer inventory ID linked to the conversion through its sizes
     * and phase-out records; returns an empty list, never null, when none exist.
     */
    @Override
    public ArrayList<Long> getAllPhaseInWearerInventoriesForProductConversion(long productConversionId) throws ServerArchipelException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Long> ret = new ArrayList<Long>();

        try
        {
            Connection con = Transaction.getConnection();
            String sqlStatement = "SELECT DISTINCT pio.phaseinwearerinventory_id \n" +
                    "FROM productconversionsize pcs, phaseoutwearerinventory pio \n" +
                    "WHERE pcs.productconversion_id = ? \n" +
                    "      AND pio.productconversionsize_id = pcs.productconversionsize_id ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productConversionId);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                ret.add(rs.getLong(1));
            }
        }
        catch(Exception e)
        { ExceptionHandlerServer.handle(e); }
        finally
        { DbUtils.close(rs, stmt); }

        return ret;
    }

    /**
     * Returns the single row for a conversion and wearer inventory pair, or null when there is
     * none; if several rows match, only the first is used.
     */
    @Override
    public ProductConvWrInventory getUnique(long productConversionId, long wearerInventoryId) throws ServerArchipelException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long id;
        ProductConvWrInventory ret = null;
        try
        {
            int idx;

            Connection con = Transaction.getConnection();
            // The conversion and inventory IDs are not selected, because they are already known
            // from the arguments and are set as references at the end.
            String sqlStatement = "SELECT p.productconvwrinventory_id, p.destinationwisizedefinition_id, p.destinationwiemblemtemplate_id, p.systemuser_id, p.timestamp \n" +
                    "FROM productconvwrinventory p \n" +
                    "WHERE p.productconversion_id = ? \n" +
                    "      AND p.wearerinventory_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            idx = 1;
            stmt.setLong(idx++, productConversionId);
            stmt.setLong(idx++, wearerInventoryId);

            id = -1;
            rs = stmt.executeQuery();
            if (rs.next())
            {
                idx = 1;
                ret = new ProductConvWrInventory(rs.getLong(idx++));

                // A NULL destination size or emblem gives a null reference, never an object with
                // ID 0.
                id = rs.getLong(idx++);
                if (!rs.wasNull())
                    ret.setDestinationWiSizeDefinition(new SizeDefinition(id));
                else
                    ret.setDestinationWiSizeDefinition(null);

                id = rs.getLong(idx++);
                if (!rs.wasNull())
                    ret.setDestinationWiEmblemTemplate(new EmblemTemplate(id));
                else
                    ret.setDestinationWiEmblemTemplate(null);

                ret.setSystemUserID(rs.getLong(idx++));
                ret.setTimestamp(rs.getTimestamp(idx++));

                // Parent references carry only the IDs passed in; their other fields are not
                // loaded.
                ret.setProductConversion(new ProductConversion(productConversionId));
                ret.setWearerInventory(new WearerInventory(wearerInventoryId));
            }
        }
        catch(Exception e)
        { ExceptionHandlerServer.handle(e); }
        finally
        { DbUtils.close(rs, stmt); }

        return ret;
    }

    /**
     * Deletes every row of the given conversion in one statement; when there are no rows nothing
     * changes and no error is raised.
     */
    @Override
    public void removeProductConvWrInventory(long pcID) throws ServerArchipelException 
    {
        PreparedStatement stmt = null;

        try
        {
            Connection con = Transaction.getConnection();
            String sqlStatement = "DELETE FROM PRODUCTCONVWRINVENTORY pcw \n" +
                    "WHERE pcw.productconversion_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, pcID);
            stmt.executeUpdate();
        }
        catch(Exception e)
        { ExceptionHandlerServer.handle(e); }
        finally
        {
            // Only the statement is closed; the connection belongs to the transaction.
            try
            { DbUtils.close(stmt); }
            catch (Exception e)
            { ExceptionHandlerServer.handle(e); }
        }
    }

}
