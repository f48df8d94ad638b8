package obvatia.dal.delivery;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCustomerWashPrice;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDDeliveryScan;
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

@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine
{
    private DeliveryService deliveryService;
    
    /**
     * Selects only the ids. Each line is then filled in by load, one query per line.
     */
    private final String LOAD_ALL =
        "select packingnoteline_id    from packingnoteline  where packingnote_id = ?";
    
    /**
     * The optimizer hint asks the database to use the XAK2PRODUCTLISTPERCUSTOMER index for this
     * customer, product, size and finishing method lookup. The six placeholders are bound in this
     * order by loadAll.
     */
    private final String stmtLoadPLPC =
        "select /*+index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ PRODUCTLISTPERCUSTOMER_ID, CHARGEWASHESONLYFORCOG, " +
        "CODEUNIQUELY, MINQTYTODELIVER, MAXQTYTODELIVER from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? " +
        "and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and DATEACTIVE <= ? and DATEINACTIVE >= ? ";
    
    protected final String LOAD_FROM;
    
    private IPDProduct pdProduct;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDProductSize pdProductSize;
    private IPDPackContents pdPackContents;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDCustomerWashPrice pdCustomerWashPrice;
    private IPDDeliveryScan pdDeliveryScan;
    
    public PDPackingNoteLine()
    {
        // The insert lists packingnoteline_id first and has 63 placeholders. The update has no id
        // in its set list and takes the id as its last parameter. Adding a column means changing
        // the insert, the update, the load select and the binding order in store together.
        super("insert into PACKINGNOTELINE (packingnoteline_id, packingsequence, standardamount, variationamount, deliveredamount, price " +
                "\t, discount, packingnote_id, product_id, sizedefinition_id, finishingmethod_id, location " +
                "\t, remarkforpackinginstructions, systemuser_id, timestamp, tobedeliveredamount, replacementqty, autoreplacementqty " +
                "\t, updaterentqty, adjustmentreason_id, origin, putuptype, freeofchargereason_id, nochargefirstissue " +
                "\t, nochargeactiveseason, deliveredCogQty, CUSTOMCODE, CUSTOMDESCRIPTION, amount, taxgroupcode,  bundleqty, nochargefirstissuecog, scannedbundles, priceCOG, auxiliarystatus, INVOICEHEADER_ID, noDeliveryAmount,  nochargeprevrejected, nochargeprevshortage, deliveredamountnopickup, creationtimestamp, creationsystemuser_id  " +
                "\t, stockCountQty, normStockLevel, prevDeliveredQty, prevStandardQty, deliveredExclExcessQty, heavySoilQty, qtySold, replacementLossQty, assembledQuantity  " +
                "\t, qtyFreeCleanChange, chargereturnedfromcirc, actualDelivery, reducequantity, scannedQty, chargereturnedfromcircCOG, noDeliveryAmountCOG, noChargeGDDeliveryForPool  " +
                "\t, noChargeGDDeliveryForPoolCOG, correctionreasoncode_id, cleanloadqty, shortpickingqty  ) values (" + getParams(63) +
                ")",
                
            "update PACKINGNOTELINE set packingsequence = ?, standardamount = ?, variationamount = ?, deliveredamount = ?, " +
                " \tprice = ?, discount = ?, packingnote_id = ?, product_id = ?, sizedefinition_id = ?, finishingmethod_id = ?, " +
                " \tlocation = ?, remarkforpackinginstructions = ?, systemuser_id = ?, timestamp = ?, tobedeliveredamount = ?, replacementqty = ?, " +
                " \tautoreplacementqty = ?, updaterentqty = ?, adjustmentreason_id = ?, origin = ?, putuptype = ?, freeofchargereason_id = ?, " +
                " \tnochargefirstissue = ?, nochargeactiveseason = ?, deliveredCogQty = ?, CUSTOMCODE = ?, CUSTOMDESCRIPTION = ?, " +
                " amount = ?, taxgroupcode = ?, bundleqty = ?, nochargefirstissuecog = ?, scannedbundles = ?, priceCOG = ?, INVOICEHEADER_ID = ?, noDeliveryAmount = ?, nochargeprevrejected = ?, nochargeprevshortage = ?, deliveredamountnopickup = ?, " +
                " stockCountQty = ?, normStockLevel = ?, prevDeliveredQty = ?, prevStandardQty = ?, deliveredExclExcessQty = ?, heavySoilQty = ?, " +
                " qtySold = ?, replacementLossQty = ?, assembledQuantity = ?, qtyFreeCleanChange = ?, chargereturnedfromcirc = ?, actualDelivery = ?, " +
                " reducequantity = ?, scannedQty = ?, chargereturnedfromcircCOG = ?, noDeliveryAmountCOG = ?, noChargeGDDeliveryForPool = ?, noChargeGDDeliveryForPoolCOG = ?, " +
                " correctionreasoncode_id = ?, cleanloadqty = ?, shortpickingqty = ?  " +
                " where packingnoteline_id = ?",
                "delete from PACKINGNOTELINE where packingnoteline_id = ?");
        LOAD =
            "select packingnoteline_id, packingsequence, standardamount, variationamount, deliveredamount, price " +
                "\t, discount, packingnote_id, product_id, sizedefinition_id, finishingmethod_id, location " +
                "\t, remarkforpackinginstructions, systemuser_id, timestamp, tobedeliveredamount, replacementqty, autoreplacementqty " +
                "\t, updaterentqty, adjustmentreason_id, origin, putuptype, freeofchargereason_id, nochargefirstissue " +
                "\t, nochargeactiveseason, deliveredCogQty, amount, taxgroupcode, bundleqty, nochargefirstissuecog, scannedbundles, priceCOG" +
                " , CUSTOMCODE, CUSTOMDESCRIPTION, INVOICEHEADER_ID, noDeliveryAmount, nochargeprevrejected, nochargeprevshortage, deliveredamountnopickup, creationtimestamp, creationsystemuser_id, stockCountQty, normStockLevel, prevDeliveredQty, prevStandardQty, deliveredExclExcessQty," +
                "  heavySoilQty, qtySold, replacementLossQty, assembledQuantity, qtyFreeCleanChange, chargereturnedfromcirc, actualDelivery, reducequantity," +
                "  scannedQty, chargereturnedfromcircCOG, noDeliveryAmountCOG, noChargeGDDeliveryForPool, noChargeGDDeliveryForPoolCOG, correctionreasoncode_id, cleanloadqty, shortpickingqty ";
        // The where clause is kept apart from the select list in LOAD. One id selects at most one
        // line.
        LOAD_FROM =
            " from PACKINGNOTELINE where packingnoteline_id = ? ";
        // Built after LOAD and LOAD_FROM are assigned.
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }
    
    @Override
    public ArrayList loadAll( long parentID) throws ServerArchipelException
    {
        // Loads only the lines of the packing note, with no customer product list lookup.
        return loadAll(parentID, LOAD_ALL);
    }
    
    @Override
    public ArrayList loadAll( long parentID, String selectAll) throws ServerArchipelException
    {
        // Skips the product list lookup. Customer -1 and a null date are never bound because
        // loadPLPC is false.
        return loadAll(parentID, selectAll, false, -1, null);
    }
    
    /**
     * Loads the lines of one packing note and, when loadPLPC is set, attaches each line's customer
     * product list entry valid on deliveryDate. Errors are passed to ExceptionHandlerServer rather
     * than thrown, so the caller gets the lines collected up to the failure.
     */
    @Override
    public ArrayList loadAll( long parentID, String selectAll, boolean loadPLPC, long customerID, Date deliveryDate) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null, stmtPLPC = null;
        ResultSet rs = null, rsPLPC = null;
        ArrayList pnLines = new ArrayList();
        // Looked up once before the loop because every line without an exact size match falls back
        // to the same generic size.
        long sizeStarID = pdSizeDefinition.getSizeStarID();
        try
        {
            // The product list statement is prepared once and rebound for every line, so only the
            // result set is reopened per line.
            stmtPLPC = con.prepareStatement(stmtLoadPLPC);
            stmtLoadAll = con.prepareStatement( selectAll );
            stmtLoadAll.setLong( 1, parentID );
            rs = stmtLoadAll.executeQuery();
            while ( rs.next() )
            {
                PackingNoteLine pnl = new PackingNoteLine( rs.getLong(1) );
                load(pnl);
                if( loadPLPC )
                {
                    ProductListPerCustomer plpc = null;
                    int index = 1;
                    stmtPLPC.setLong(index++, customerID);
                    stmtPLPC.setLong(index++, pnl.getProduct().getID());
                    stmtPLPC.setLong(index++, pnl.getSizeDefinition().getID());
                    stmtPLPC.setLong(index++, pnl.getFinishingMethod().getID());
                    // The same date is bound twice so the entry's active period must include the
                    // delivery date on both ends: DATEACTIVE <= date and DATEINACTIVE >= date.
                    stmtPLPC.setDate(index++, deliveryDate);
                    stmtPLPC.setDate(index++, deliveryDate);
                    rsPLPC = stmtPLPC.executeQuery();
                    boolean oneRecordFound = true;
                    // Lookup order is exact size first, then the generic size. A line whose
                    // product has entries for both sizes always gets the exact one.
                    if( !rsPLPC.next() )
                    {
                        try
                        {
                            // Closed before the second executeQuery so the first result set is not
                            // left open when the statement is reused.
                            rsPLPC.close();
                        }
                        catch( Exception e )
                        {
                            ExceptionHandlerServer.handle(e);
                        }
                        // no entry for the exact size: retry with the generic size
                        oneRecordFound = false;
                        index = 1;
                        stmtPLPC.setLong(index++, customerID);
                        stmtPLPC.setLong(index++, pnl.getProduct().getID());
                        stmtPLPC.setLong(index++, sizeStarID);
                        stmtPLPC.setLong(index++, pnl.getFinishingMethod().getID());
                        stmtPLPC.setDate(index++, deliveryDate);
                        stmtPLPC.setDate(index++, deliveryDate);
                        rsPLPC = stmtPLPC.executeQuery();
                        if( !rsPLPC.next() )
                        {
                            oneRecordFound = false;
                        }
                        else
                        {
                            oneRecordFound = true;
                        }
                    }
                    // When neither lookup finds a row, plpc stays null and the line is stored with
                    // no product list entry.
                    if( oneRecordFound )
                    {
                        // Only the first matching row is used. Any further rows for the same
                        // customer, product, size and finishing method are ignored.
                        plpc = new ProductListPerCustomer(rsPLPC.getLong(1));
                        plpc.setChargeWashesOnlyForCOG(rsPLPC.getInt(2));
                        // Only the exact value "Y" counts as true. Any other value gives false.
                        plpc.setCodeUniquely(rsPLPC.getString(3).equals("Y"));
                        int res = rsPLPC.getInt(4);
                        // A NULL minimum is kept as -1, so -1 means "no limit" and 0 stays a real
                        // minimum of zero.
                        if( rsPLPC.wasNull() )
                        {
                            plpc.setMinQtyToDeliver(-1);
                        }
                        else
                        {
                            plpc.setMinQtyToDeliver(res);
                        }
                        res = rsPLPC.getInt(5);
                        // Same NULL-to--1 rule as the minimum, for the maximum quantity.
                        if( rsPLPC.wasNull() )
                        {
                            plpc.setMaxQtyToDeliver(-1);
                        }
                        else
                        {
                            plpc.setMaxQtyToDeliver(res);
                        }
                    }
                    try
                    {
                        // Closed on every iteration, whichever lookup produced it, so one result
                        // set is open at a time.
                        rsPLPC.close();
                    }
                    catch( Exception e )
                    {
                        ExceptionHandlerServer.handle(e);
                    }
                    pnl.setProductListPerCustomer(plpc);
                }
                pnLines.add( pnl );
            }
        }
        catch( Exception e )
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            // Both statements and both result sets are closed here, because an exception inside
            // the loop skips the per-line close.
            try
            {
                if ( stmtLoadAll != null )
                {
                    stmtLoadAll.close();
                }
                DbUtils.close(rs);
                if ( stmtPLPC != null )
                {
                    stmtPLPC.close();
                }
                if ( rsPLPC != null )
                {
                    rsPLPC.close();
                }
            }
            catch ( Exception e )
            {
                ExceptionHandlerServer.handle(e);
            }
        }
        return pnLines;
    }
    
    /**
     * Sets the fields on the given PreparedStatement and executes it.
     *
     * @param stmt non-null reference to a valid PreparedStatement object.
     * @param parentID the ID of the parent packing note.
     * @param po non-null reference to a valid PackingNoteLine instance.
     * @param sysUserID the ID of the system user.
     * @throws SQLException thrown by the driver, or when no row was affected.
     */
    @Override
    public void store( PreparedStatement stmt, long parentID, PackingNoteLine po, long sysUserID)
    throws SQLException
    {
        // Parameters are bound strictly in the column order of the update statement. Inserting,
        // moving or dropping one set call shifts every later column, so this list and that SQL
        // must change together.
        PackingNoteLine packingNoteLine = ( PackingNoteLine) po;
        int index = 1;
        stmt.setInt( index++, packingNoteLine.getPackingSequence() );
        stmt.setInt( index++, packingNoteLine.getStandardAmount() );
        stmt.setInt( index++, packingNoteLine.getVariationAmount() );
        stmt.setInt( index++, packingNoteLine.getDeliveredAmount() );
        // A null price is stored as SQL NULL, not as zero, so "no price" stays distinct from a
        // free line.
        if ( packingNoteLine.getPrice() != null )
        {
            stmt.setDouble( index++, packingNoteLine.getPrice().doubleValue() );
        }
        else
        {
            stmt.setNull( index++, Types.NUMERIC );
        }
        // Discount is bound as a byte, so only values from -128 to 127 fit.
        stmt.setByte( index++, packingNoteLine.getDiscount() );
        stmt.setLong( index++, parentID );
        
        // Product, size definition and finishing method are dereferenced without a null check, so
        // all three must be set before storing.
        stmt.setLong( index++, packingNoteLine.getProduct().getID() );
        stmt.setLong( index++, packingNoteLine.getSizeDefinition().getID() );
        
        stmt.setLong( index++, packingNoteLine.getFinishingMethod().getID() );
        
        stmt.setString( index++, packingNoteLine.getLocation() );
        stmt.setString( index++, packingNoteLine.getRemarkForPackingInstructions() );
        stmt.setLong( index++, sysUserID );
        // The timestamp is always the current server time at store, not a value carried on the
        // line.
        stmt.setTimestamp( index++,new Timestamp(System.currentTimeMillis()) );
        
        stmt.setInt( index++, packingNoteLine.getToBeDeliveredAmount() );
        stmt.setInt( index++, packingNoteLine.getReplacementQty() );
        stmt.setInt( index++, packingNoteLine.getAutoReplacementQty() );
        stmt.setInt( index++, packingNoteLine.getUpdateRentQty() );
        
        // Optional references such as the adjustment reason are written as NULL when absent, so
        // the foreign key column holds no dangling id.
        if ( packingNoteLine.getAdjustmentReason() == null )
        {
            stmt.setNull( index++, Types.NUMERIC );
        }
        else
        {
            stmt.setLong( index++, packingNoteLine.getAdjustmentReason().getID() );
        }
        
        stmt.setLong( index++, packingNoteLine.getOrigin() );
        stmt.setLong( index++, packingNoteLine.getPutUpType() );
        
        if ( packingNoteLine.getFreeOfChargeReason() == null )
        {
            stmt.setNull( index++, Types.NUMERIC );
        }
        else
        {
            stmt.setLong( index++, packingNoteLine.getFreeOfChargeReason().getID() );
        }
        stmt.setInt( index++, packingNoteLine.getNoChargeFirstIssue() );
        stmt.setInt( index++, packingNoteLine.getNoChargeActiveSeason() );
        stmt.setInt( index++, packingNoteLine.getDeliveredCogQty());
        
        // Custom code and description use CHAR as the null type, matching their text columns,
        // unlike the numeric ids.
        if ( packingNoteLine.getCustomCode() == null )
        {
            stmt.setNull( index++, Types.CHAR );
        }
        else
        {
            stmt.setString( index++, packingNoteLine.getCustomCode() );
        }
        if ( packingNoteLine.getCustomDesc() == null )
        {
            stmt.setNull( index++, Types.CHAR );
        }
        else
        {
            stmt.setString( index++, packingNoteLine.getCustomDesc() );
        }
        
        stmt.setDouble( index++, packingNoteLine.getAmount() );
        stmt.setString( index++, packingNoteLine.getTaxGroupCode() );
        stmt.setInt( index++,packingNoteLine.getBundleQty());
        stmt.setInt( index++,packingNoteLine.getNoChargeFirstIssueCog());
        stmt.setLong( index++,packingNoteLine.getScannedBundles());
        // Same rule as price: a missing COG price becomes NULL rather than zero.
        if ( packingNoteLine.getPriceCOG() != null )
        {
            stmt.setDouble( index++, packingNoteLine.getPriceCOG().doubleValue() );
        }
        else
        {
            stmt.setNull( index++, Types.NUMERIC );
        }
        // A line not yet on an invoice keeps INVOICEHEADER_ID NULL.
        if ( packingNoteLine.getInvoiceHeader() != null )
        {
            stmt.setLong( index++, packingNoteLine.getInvoiceHeader().getID() );
        }
        else
        {
            stmt.setNull( index++, Types.NUMERIC );
        }
        stmt.setInt( index++, packingNoteLine.getNoDeliveryAmount() );
        stmt.setInt( index++, packingNoteLine.getNoChargePrevRejected() );
        stmt.setInt( index++, packingNoteLine.getNoChargePrevShortage() );
        stmt.setInt( index++, packingNoteLine.getDeliveredAmountNoPickup());
        stmt.setInt( index++, packingNoteLine.getStockCountQty());
        stmt.setInt( index++, packingNoteLine.getNormStockLevel());
        stmt.setInt( index++, packingNoteLine.getPrevDeliveredQty());
        stmt.setInt( index++, packingNoteLine.getPrevStandardQty());
        stmt.setInt( index++, packingNoteLine.getDeliveredExclExcessQty());
        stmt.setInt( index++, packingNoteLine.getHeavySoilQty());
        stmt.setInt( index++, packingNoteLine.getQtySold());
        stmt.setInt( index++, packingNoteLine.getReplacementLossQty());
        stmt.setInt( index++, packingNoteLine.getAssembledQuantity());
        stmt.setInt( index++, packingNoteLine.getQtyFreeCleanChange());
        stmt.setInt( index++, packingNoteLine.getChargeReturnFromCirc());
        stmt.setInt( index++, packingNoteLine.getActualDelivery());
        stmt.setInt( index++, packingNoteLine.getReduceQuantity());
        stmt.setInt( index++, packingNoteLine.getScannedQty());
        stmt.setInt( index++, packingNoteLine.getChargeReturnFromCircCOG());
        stmt.setInt( index++, packingNoteLine.getNoDeliveryAmountCOG());
        stmt.setInt( index++, packingNoteLine.getNoChargeGDDeliveryForPool());
        stmt.setInt( index++, packingNoteLine.getNoChargeGDDeliveryForPoolCOG());
        if ( packingNoteLine.getCorrectionReasonCode() == null )
        {
            stmt.setNull( index++, Types.NUMERIC );
        }
        else
        {
            stmt.setLong( index++, packingNoteLine.getCorrectionReasonCode().getID());
        }
        stmt.setInt( index++, packingNoteLine.getCleanLoadQty());
        stmt.setInt( index++, packingNoteLine.getShortPickingQty());
        
        // The last parameter is the line's own id, which fills the where clause of the update.
        stmt.setLong( index++, po.getID() );
        
        int rows = stmt.executeUpdate();
        // Zero affected rows means no row had this id. This is reported as an SQLException
        // carrying the NO_DATA_FOUND code, so callers can tell a missing row from a driver error.
        if ( rows == 0 )
        {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }
}
