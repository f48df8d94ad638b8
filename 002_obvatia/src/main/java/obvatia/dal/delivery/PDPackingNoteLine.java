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
import java.util.Collection;

import org.springframework.stereotype.Repository;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.bl.delivery.PnLinePerDelSchemeNonSee;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.DTONumber;
import obvatia.dto.delivery.DTOLinenSmoothenerQuantities;
import obvatia.util.SelectionCriteria;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.session.AppServer;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.util.ABSUtil;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.PackContents;
import java.util.Iterator;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.PackingNoteLineDetails;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.MasterAccount;
import obvatia.bl.customer.Language;
import obvatia.bl.product.RegistrationUnit;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Address;
import obvatia.bl.plant.Division;
import obvatia.bl.plant.Plant;
import obvatia.bl.billing.Stop;
import obvatia.bl.product.Activity;
import obvatia.bl.delivery.ExportPDSProcedure;
import java.io.BufferedWriter;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.dal.PersistenceDelegate;
import java.util.List;
import java.sql.CallableStatement;
import java.util.Collections;
import obvatia.bl.delivery.ExchangeCartCycle;
import obvatia.dto.pa.PAPackingNoteLineDTO;
import java.time.LocalDateTime;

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
    // Services from other PDs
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

  /**
   * Retrieves a collection of PackingNoteLines
   * 
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // A database connection to use
    Connection con = Transaction.getConnection();

    // Will contain the SQL code which must be executed
    String sqlStatement = null;

    // Prepared SQL statement which will be executed
    PreparedStatement stmt=null;
    PreparedStatement stmtPLPC=null;

    // Rows returned by the query
    ResultSet rs = null;
    ResultSet rsPLPC = null;

    // Lines in the packingnote
    PackingNoteLine packingNoteLine;

    // The packing note date, used when the ProductListPerCustomer and its prices are retrieved
    Date pnDate = null;

    // The customerID. Used when ProductListPerCustomer must be retrieved
    long customerID = -1;

    // Determines wether a ProductListPerCustomer must be loaded
    boolean loadPLPC = false;
    
    //Determines wether the product size packing amount has to be loaded as well
    boolean loadProductSizePackAmount = false;

    //Determines wether the presence of packing note line details has to be loaded as well
    boolean hasPackingNoteLineDetails = false;

    //Determines wether the wash price type info has to be loaded as well
    boolean loadWashPriceTypeInfo = false;

    /* Determines wether the circulating inventory is loaded instead of
       the correction reason code. */
    boolean fromDeliveryNote = false;

    //Determines wether the lines must be retrieved in a fixed sequence
    boolean isSortingFixed = false;


    //Get star definition ID;
    long sizeStarID = pdSizeDefinition.getSizeStarID();
    ArrayList al = null;

    // Control keys are taken out of the criteria before getSQLWhere runs, so they switch behaviour
    // on and are not turned into column filters. Only their presence counts, except for customerID
    // and pnDate, whose values are used.
    if (sc !=null) {

      SelectionCriteria.ConditionObject co = sc.getConditionForField("loadPLPC");
      if (co != null) {
        loadPLPC = true;

        // Remove it from SelectionCriteria
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("customerID");
      if (co != null) {
        // The value must be a Long, and for pnDate a java.sql.Date, or the cast fails.
        customerID = ((Long)co.value).longValue();

        // Remove it from SelectionCriteria
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("pnDate");
      if (co != null) {
        pnDate = (Date)co.value;

        // Remove it from SelectionCriteria
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("load_product_size");
      if (co != null) {
        loadProductSizePackAmount = true;

        // Remove it from SelectionCriteria
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("hasPackingNoteLineDetails");
      if (co != null) {
        hasPackingNoteLineDetails = true;

        // Remove it from SelectionCriteria
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("loadWashPriceTypeInfo");
      if (co != null) {
        loadWashPriceTypeInfo = true;

        // Remove it from SelectionCriteria
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("fromDeliveryNote");
      if (co != null) {
       fromDeliveryNote = true;

       // Remove it from SelectionCriteria
       sc.removeCondition(co);
      }

      co = sc.getConditionForField("isSortingFixed");
      if (co != null) {
       isSortingFixed = true;

       // Remove it from SelectionCriteria
       sc.removeCondition(co);
      }
    }

    try {
      if (loadPLPC) {
        // This statement is prepared once, outside the row loop, and rebound for every packing
        // note line.
        stmtPLPC = con.prepareStatement ("select /*+index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ PRODUCTLISTPERCUSTOMER_ID, " +
                                                "CHARGEWASHESONLYFORCOG, CODEUNIQUELY, " +
                                                "MINQTYTODELIVER, MAXQTYTODELIVER " +
                                         "from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? " +
                                                "and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? " +
                                                "and FINISHINGMETHOD_ID = ? and DATEACTIVE <= ? " +
                                                "and DATEINACTIVE >= ? ");
      }
        //prepare the basis sql statement
        sqlStatement = "SELECT A.PACKINGNOTELINE_ID, A.PACKINGNOTE_ID, A.PRODUCT_ID, A.SIZEDEFINITION_ID, " +
            "A.FINISHINGMETHOD_ID, A.PACKINGSEQUENCE, A.STANDARDAMOUNT, A.VARIATIONAMOUNT, " +
            "A.DELIVEREDAMOUNT, A.PRICE, A.DISCOUNT, A.LOCATION, A.REMARKFORPACKINGINSTRUCTIONS, " +
            "A.SYSTEMUSER_ID, A.TIMESTAMP, A.TOBEDELIVEREDAMOUNT, A.UPDATERENTQTY, " +
            "A.ADJUSTMENTREASON_ID, A.ORIGIN, A.PUTUPTYPE, " +
            "A.FREEOFCHARGEREASON_ID,A.NOCHARGEFIRSTISSUE,A.NOCHARGEACTIVESEASON," +
            "A.DeliveredCogQty, amount, taxgroupcode, a.customcode, a.customdescription, a.replacementqty,"+
            " a.autoreplacementqty, a.bundleqty, A.NOCHARGEFIRSTISSUECOG , A.SCANNEDBUNDLES, A.PRICECOG, A.INVOICEHEADER_ID, " +
            "nvl((select PS.SEQUENCENUMBER from PRODUCTSIZE PS \n " +
            "      where PS.PRODUCT_ID = P.PRODUCT_ID \n " +
            "      and PS.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID),0) SEQUENCENUMBER, A.NODELIVERYAMOUNT, A.NOCHARGEPREVREJECTED, A.NOCHARGEPREVSHORTAGE, A.CREATIONTIMESTAMP, A.CREATIONSYSTEMUSER_ID " +
                  ", A.stockCountQty, A.normStockLevel, A.prevDeliveredQty, A.prevStandardQty, A.deliveredExclExcessQty, A.heavySoilQty " +
                  ", A.QTYSOLD, A.REPLACEMENTLOSSQTY, A.assembledQuantity, A.qtyFreeCleanChange, PG.CODE, A.chargereturnedfromcirc, A.actualDelivery " +
                  ", A.NODELIVERYAMOUNTCOG, A.NOCHARGEGDDELIVERYFORPOOL, A.NOCHARGEGDDELIVERYFORPOOLCOG " +
            (hasPackingNoteLineDetails
              ? ", case (select  count(1)\n" +
                "from PACKINGNOTELINEDETAILS \n" +
                "where PACKINGNOTELINE_ID = a.PACKINGNOTELINE_ID) when 0 then 'N'" +
                "                    else 'Y' end "
              : " ");

          // The circulating inventory is the sum of all rental quantity adjustments for the note's
          // distribution point and the same product, size and finishing method, up to the delivery
          // date, with 0 when there are none.
          if (fromDeliveryNote) {
            sqlStatement += ", (SELECT (coalesce(sum(RQA.QUANTITY), 0)) FROM RENTALQTYADJUSTMENT RQA, " +
                             "PRODUCTLISTPERDISTRIBPOINT PLPD \n " +
                           "           WHERE RQA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID \n  " +
                           "                 AND PLPD.DISTRIBUTIONPOINT_ID = N.DISTRIBUTIONPOINT_ID  \n  " +
                           "                 AND PLPD.PRODUCT_ID = A.PRODUCT_ID AND PLPD.SIZEDEFINITION_ID = A.SIZEDEFINITION_ID " +
                           "AND PLPD.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID   \n " +
                           "                 AND RQA.ADJUSTMENTDATE <= N.Deliverydate) CircInventory ";
          } else {
            sqlStatement += ", A.CORRECTIONREASONCODE_ID ";
          }

        sqlStatement += "FROM PACKINGNOTELINE A, PRODUCT P, PRODUCTGROUP PG, SIZEDEFINITION S, FINISHINGMETHOD F, PACKINGNOTE N " +
                        "WHERE A.PRODUCT_ID = P.PRODUCT_ID AND  PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID AND " +
                        "A.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID AND A.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID AND " +
                        "A.PACKINGNOTE_ID = N.PACKINGNOTE_ID ";

      //get the result from the selection criteria
      String sqlWhere = getSQLWhere(sc);

      //only when there is a filter also add the where clause
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

      // Add order-by clause in case of loading the packing note lines in a fixed sequence.
      if (isSortingFixed) {
        // SEQUENCENUMBER is the alias of the PRODUCTSIZE subquery in the select list, so lines
        // sort by packing sequence, then product code, then size order within the product.
        sqlStatement += " ORDER BY A.PACKINGSEQUENCE, P.CODE, SEQUENCENUMBER";
      }

      //prepare the statement
      stmt = con.prepareStatement(sqlStatement);

      //The where clause asked values for the filter, so set these value
      //for the query
      if (sqlWhere != null)
        doBindVariables(stmt, sc);

      // Bind variables are set only when there is a where clause, because without criteria the
      // statement has no placeholders.
      rs = stmt.executeQuery();

      al = new ArrayList();
      // The loop leaves only through the break when no row is left; ArrayList.add always returns
      // true, so the while condition just appends the line built in this pass and continues.
      do {
        if (!rs.next()) break;
        long id = rs.getLong(1);
        packingNoteLine = new PackingNoteLine(id);

        id = rs.getLong(2);
        packingNoteLine.setPackingNote(new PackingNote(id));

        id = rs.getLong(3);
        packingNoteLine.setProduct(new Product(id));

        id = rs.getLong(4);
        packingNoteLine.setSizeDefinition(new SizeDefinition(id));

        id = rs.getLong(5);
        packingNoteLine.setFinishingMethod(new FinishingMethod(id));

        packingNoteLine.setPackingSequence(rs.getInt(6));
        packingNoteLine.setStandardAmount(rs.getInt(7));
        packingNoteLine.setVariationAmount(rs.getInt(8));
        packingNoteLine.setDeliveredAmount(rs.getInt(9));

        double price = rs.getDouble(10);
        // A price of zero is treated the same as no price and stored as null.
        if (rs.wasNull() || price == 0) packingNoteLine.setPrice(null);
        else packingNoteLine.setPrice(price);

        packingNoteLine.setDiscount(rs.getByte(11));
        packingNoteLine.setLocation(rs.getString(12));
        packingNoteLine.setRemarkForPackingInstructions(rs.getString(13));
        packingNoteLine.setSystemUserID(rs.getLong(14));
        packingNoteLine.setTimestamp(rs.getTimestamp(15));
        packingNoteLine.setToBeDeliveredAmount(rs.getInt(16));
        packingNoteLine.setUpdateRentQty(rs.getInt(17));

        id = rs.getLong(18);
        if (rs.wasNull()) packingNoteLine.setAdjustmentReason(null);
        else packingNoteLine.setAdjustmentReason(new ReasonCode(id));

        packingNoteLine.setOrigin(rs.getInt(19));

        packingNoteLine.setPutUpType(rs.getInt(20));

        long freeOfChargeId = rs.getLong(21);
        if (rs.wasNull()) packingNoteLine.setFreeOfChargeReason(null);
        else packingNoteLine.setFreeOfChargeReason(new ReasonCode(freeOfChargeId));

        packingNoteLine.setNoChargeFirstIssue(rs.getInt(22));
        packingNoteLine.setNoChargeActiveSeason(rs.getInt(23));

        packingNoteLine.setDeliveredCogQty(rs.getInt(24));

        packingNoteLine.setAmount(rs.getDouble(25));
        packingNoteLine.setTaxGroupCode(rs.getString(26));
        packingNoteLine.setCustomCode(rs.getString(27));
        packingNoteLine.setCustomDesc(rs.getString(28));
        packingNoteLine.setReplacementQty(rs.getInt(29));
        packingNoteLine.setAutoReplacementQty(rs.getInt(30));
        packingNoteLine.setBundleQty(rs.getInt(31));

        packingNoteLine.setNoChargeFirstIssueCog(rs.getInt(32));

        // Load product info
        genericLoadInfo(packingNoteLine.getProduct());

        // Load sizedefinition info
        genericLoadInfo(packingNoteLine.getSizeDefinition());

        // Load finishingmethod info
        genericLoadInfo(packingNoteLine.getFinishingMethod());

        // Load FOC Reason info
        if (packingNoteLine.getFreeOfChargeReason() != null)
          genericLoadInfo(packingNoteLine.getFreeOfChargeReason());

        // Load the delivery schemes
        packingNoteLine.setAllDeliverySchemes(
        genericLoadAll(packingNoteLine.getID(), PackingNoteLinePerDelScheme.class));

        // Load the NON-SEE delivery schemes
        packingNoteLine.setAllDeliverySchemesNonSee(
        genericLoadAll(packingNoteLine.getID(), PnLinePerDelSchemeNonSee.class));

        // Load Scanned bundles
        packingNoteLine.setScannedBundles(rs.getLong(33));

        // Load COG price
        double priceCOG  = rs.getDouble(34);
        // A null COG price in the row stays null rather than becoming 0.
        if (!rs.wasNull()) packingNoteLine.setPriceCOG(priceCOG);
        else packingNoteLine.setPriceCOG(null);

        // Load Invoiceheader
        long ihID = rs.getLong(35);
        if (!rs.wasNull()) packingNoteLine.setInvoiceHeader(getMinInvoiceHeaderInfo(ihID));
        else packingNoteLine.setInvoiceHeader(null);

        // Load ProductSize info
        ProductSize ps = new ProductSize();
        ps.setProduct(packingNoteLine.getProduct());
        ps.setSequenceNumber(rs.getShort(36));

        // Load packing amount
        if (loadProductSizePackAmount) {
        // The bundle size is fetched per line, which adds a query for every row when requested.
        int packAmount = pdProductSize.getBundleSize(packingNoteLine.getProduct().getID(),packingNoteLine.getSizeDefinition().getID());
        ps.setPackingAmount(packAmount);
        }

        ArrayList psa = new ArrayList();
        psa.add(ps);
        packingNoteLine.getProduct().setAllProductSizes(psa);

        // NoDeliveryAmount
        packingNoteLine.setNoDeliveryAmount(rs.getInt(37));

        // NoChargePrevRejected
        packingNoteLine.setNoChargePrevRejected(rs.getInt(38));

        // NoChargePrevShortage
        packingNoteLine.setNoChargePrevShortage(rs.getInt(39));

        // CreationTimestamp
        packingNoteLine.setCreationTimestamp(rs.getTimestamp(40));

        // CreationSystemUserID
        packingNoteLine.setCreationSystemUserId(rs.getLong(41));

        // From column 42 on, the index is counted rather than fixed, because the last one or two
        // columns depend on the flags. Reads must stay in select-list order: the fixed columns,
        // then the details flag if requested, then either CircInventory or
        // CORRECTIONREASONCODE_ID.
        int idx = 42;

        packingNoteLine.setStockCountQty(rs.getInt(idx++));

        packingNoteLine.setNormStockLevel(rs.getInt(idx++));

        packingNoteLine.setPrevDeliveredQty(rs.getInt(idx++));

        packingNoteLine.setPrevStandardQty(rs.getInt(idx++));

        packingNoteLine.setDeliveredExclExcessQty(rs.getInt(idx++));

        packingNoteLine.setHeavySoilQty(rs.getInt(idx++));

        packingNoteLine.setQtySold(rs.getInt(idx++));

        packingNoteLine.setReplacementLossQty(rs.getInt(idx++));

        packingNoteLine.setAssembledQuantity(rs.getInt(idx++));

        packingNoteLine.setQtyFreeCleanChange(rs.getInt(idx++));

        packingNoteLine.getProduct().setProductGroup(new ProductGroup());
        packingNoteLine.getProduct().getProductGroup().setCode(rs.getString(idx++));

        packingNoteLine.setChargeReturnFromCirc(rs.getInt(idx++)); //chargereturnedfromcirc

        packingNoteLine.setActualDelivery(rs.getInt(idx++));

        packingNoteLine.setNoDeliveryAmountCOG(rs.getInt(idx++));

        // Null pool no-charge quantities are stored as 0.
        int noChargeGDForPool = rs.getInt(idx++);
        if (!rs.wasNull()) packingNoteLine.setNoChargeGDDeliveryForPool(noChargeGDForPool);
        else packingNoteLine.setNoChargeGDDeliveryForPool(0);

        int noChargeGDForPoolCOG = rs.getInt(idx++);
        if (!rs.wasNull()) packingNoteLine.setNoChargeGDDeliveryForPoolCOG(noChargeGDForPoolCOG);
        else packingNoteLine.setNoChargeGDDeliveryForPoolCOG(0);

        // Checked for every line; when true, the bundle quantity is compared across linked notes.
        if (hasCustomerPackingNote()) {
          packingNoteLine.setSameBundleQtyOnAllLinkedNotes(sameBundleQtyOnAllLinkedNotes(packingNoteLine));
        }

        // This column exists only when the details subquery was added to the select list; reading
        // it otherwise would take the next column's value.
        if (hasPackingNoteLineDetails) {
          packingNoteLine.setHasPackingNoteLineDetails("Y".equals(rs.getString(idx++)));
        }

        // The column at this position is CircInventory when fromDeliveryNote is set, otherwise the
        // correction reason ID, matching the branch that built the select list.
        if (fromDeliveryNote) {
          packingNoteLine.setDtoRQA(new DTONumber(-1L,rs.getInt(idx++)));
        } else {
          long idRC = rs.getLong(idx++);
        if (!rs.wasNull()) {
          packingNoteLine.setCorrectionReasonCode(new ReasonCode(idRC));
          genericLoadInfo(packingNoteLine.getCorrectionReasonCode());
          }
        else packingNoteLine.setCorrectionReasonCode(null);
        }

        /**************************************************************************/
        /*********************BUSINESS RULE LOADING PLPC***************************/
        /**************************************************************************/
        if (loadPLPC) {
          ProductListPerCustomer plpc = null;
          int index = 1;
          // customerID defaults to -1 when not given in the criteria; the query then matches no
          // rows for that customer.
          stmtPLPC.setLong(index++, customerID);
          stmtPLPC.setLong(index++, packingNoteLine.getProduct().getID());
          stmtPLPC.setLong(index++, packingNoteLine.getSizeDefinition().getID());
          stmtPLPC.setLong(index++, packingNoteLine.getFinishingMethod().getID());
          // The same date is bound twice: the entry must be active on or before it and still
          // active on or after it.
          stmtPLPC.setDate(index++,pnDate);
          stmtPLPC.setDate(index++,pnDate);
          rsPLPC = stmtPLPC.executeQuery();

          boolean oneRecordFound = true;
          // No list entry for the exact size: retry with the star size definition as a catch-all
          // for the product. With product 10 and size 7 not listed, the second query looks for
          // product 10 with size sizeStarID. All six parameters are set again because the same
          // statement is reused.
          if (!rsPLPC.next()) {
            oneRecordFound = false;
            //check the record for the star size definition
            index = 1;
            stmtPLPC.setLong(index++, customerID);
            stmtPLPC.setLong(index++, packingNoteLine.getProduct().getID());
            stmtPLPC.setLong(index++, sizeStarID);
            stmtPLPC.setLong(index++, packingNoteLine.getFinishingMethod().getID());
            stmtPLPC.setDate(index++,pnDate);
            stmtPLPC.setDate(index++,pnDate);
            rsPLPC = stmtPLPC.executeQuery();

            if (!rsPLPC.next())
              oneRecordFound = false;
            else
              oneRecordFound = true;
          }

          // At most the first matching row is used; further rows for the same key and date are
          // ignored.
          if (oneRecordFound) {
            plpc = new ProductListPerCustomer(rsPLPC.getLong(1));
            plpc.setChargeWashesOnlyForCOG(rsPLPC.getInt(2));
            // CODEUNIQUELY is compared as a string, so a null value in that column would throw
            // here.
            plpc.setCodeUniquely(rsPLPC.getString(3).equals("Y"));
            int res = rsPLPC.getInt(4);
            // A missing minimum or maximum quantity is stored as -1, so -1 means no limit has been
            // set.
            if (rsPLPC.wasNull()) plpc.setMinQtyToDeliver(-1);
            else plpc.setMinQtyToDeliver(res);
            res = rsPLPC.getInt(5);
            if (rsPLPC.wasNull()) plpc.setMaxQtyToDeliver(-1);
            else plpc.setMaxQtyToDeliver(res);

          }
          packingNoteLine.setProductListPerCustomer(plpc);
          if (loadWashPriceTypeInfo && plpc != null) {
            // The flag is stored as 1 or 0 and is only looked up when a product list entry exists;
            // otherwise it keeps whatever the line already had.
            packingNoteLine.setPnlIdForPACK(pdCustomerWashPrice.isWashPriceType(plpc.getID(), 1,
                    packingNoteLine.getProduct().getID(),packingNoteLine.getSizeDefinition().getID(),packingNoteLine.getFinishingMethod().getID())?1L:0L);
          }
        }
        /**************************************************************************/

        /**************************************************************************/
        /*********************BUSINESS RULE PRICEFILL******************************/
        /**************************************************************************/
        ArrayList prices = null;
        // When a customer product list entry was found, its prices for the packing note date
        // replace the PRICE and PRICECOG read from the line. Element 0 is the COG price and
        // element 1 the normal price. An empty or null result keeps the values from the row.
        if (packingNoteLine.getProductListPerCustomer() != null) {
          // pnDate stays null unless given in the criteria, so callers that set loadPLPC are
          // expected to pass pnDate and customerID as well.
          prices = pdProductListPerCustomer.getPrices(packingNoteLine.getProductListPerCustomer().getID(),
                                                  packingNoteLine.getProduct().getID(),
                                                  packingNoteLine.getSizeDefinition().getID(),
                                                  packingNoteLine.getFinishingMethod().getID(),
                                                  pnDate);
          if (prices != null && prices.size() > 0) {
            packingNoteLine.setPriceCOG((Double)prices.get(0));
            packingNoteLine.setPrice((Double)prices.get(1));
          }
        }
        /**************************************************************************/
      }
      while (al.add(packingNoteLine)) ;
    }
    catch (SQLException e) {
      // SQL errors are passed to the handler; al is still returned, holding the lines read so far,
      // or null if the failure came before it was created.
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        // Both result sets and both statements are closed here, whether the loop ended normally or
        // not.
        DbUtils.close(rs, stmt);
        if (rsPLPC != null) rsPLPC.close();
        if (stmtPLPC != null) stmtPLPC.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return al;
  }

  @Override
  public void load(PackingNoteLine po) throws ServerArchipelException {
    // Load info
    loadInfoGeneric(po, false);

    // Load details
    loadDetails(po);
  }

  /**
   * Loads info for PackingNoteLine 'po' as needed by the delivery note dialog.
   *
   * @param po The PackingNoteLine to load
   */
  @Override
  public void loadInfoFromDeliveryNoteDialog(PersistentObject po) throws ServerArchipelException {
    // Unlike load, this path loads the info in delivery-note mode and does not load the details.
    loadInfoGeneric(po, true);
  }

  @Override
  public void loadInfo(PreparedStatement stmt, PackingNoteLine po) throws Exception {
    // Load info
    loadInfoGeneric(po, false);
  }


    private void loadInfoGeneric(PersistentObject po, boolean fromDeliveryNote) throws ServerArchipelException {

        PackingNoteLine pnl = (PackingNoteLine)po;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Defaults to true. If the setting cannot be read, the error is only logged and the value
        // stays true, so the cheaper constant-zero column is used.
        boolean isAllowDelvarWithoutRQA = true;
        try {
            isAllowDelvarWithoutRQA = AppServer.getBooleanSettingValue("ALLOWDELVARWITHOUTRQA");
        } catch (Exception ex) {
            isAllowDelvarWithoutRQA = true;
            ExceptionHandlerServer.handleWithLogOnly(ex,"");
        }

        // When delivery variations are allowed without RQA and the line is not loaded from a
        // delivery note, the RQA column is the constant 0 and the sum subquery is skipped.
        // Otherwise it sums RQA quantities for the same product, size and finishing method at the
        // note's distribution point, dated on or before the delivery date; nvl turns an empty sum
        // into 0.
        String sumRQASelect = ", " +
                ((isAllowDelvarWithoutRQA &&!fromDeliveryNote)?"0":" (select nvl(sum(RQA.QUANTITY), 0)\n" +
                "          from RENTALQTYADJUSTMENT RQA, productlistperdistribpoint pldp,\n" +
                "          packingnote pnRQA\n" +
                "         where rqa.productlistperdistribpoint_id =\n" +
                "               pldp.productlistperdistribpoint_id\n" +
                "           and pldp.DISTRIBUTIONPOINT_ID = pnrqa.distributionpoint_id\n" +
                "           and pldp.PRODUCT_ID = PACKINGNOTELINE.product_id\n" +
                "           and pldp.SIZEDEFINITION_ID = PACKINGNOTELINE.sizedefinition_id\n" +
                "           and pldp.FINISHINGMETHOD_ID = PACKINGNOTELINE.finishingmethod_id\n" +
                "           and RQA.ADJUSTMENTDATE <= pnrqa.deliverydate\n" +
                "           and PACKINGNOTELINE.packingnote_id=pnrqa.packingnote_id\n" +
                "           )");

        // The query is LOAD, then the RQA-sum column, then LOAD_FROM; the read below depends on
        // this exact column order, with the RQA sum read last into the DTONumber.
        try {
            stmt = con.prepareStatement(LOAD + sumRQASelect + LOAD_FROM);
            int idx = 1;
            stmt.setLong(idx++,pnl.getID());

            rs = stmt.executeQuery();
            if (rs.next()) {
                // Reading starts at column 2 because column 1 is not mapped here. Every getter
                // below must stay in step with the selected columns, one index each, in order.
                idx = 2;
                pnl.setPackingSequence(rs.getInt(idx++));
                pnl.setStandardAmount(rs.getInt(idx++));
                pnl.setVariationAmount(rs.getInt(idx++));
                pnl.setDeliveredAmount(rs.getInt(idx++));

                // Price stays null when the column is SQL NULL rather than becoming 0.0, because
                // getDouble returns 0 for NULL and only wasNull tells the two apart.
                double price = rs.getDouble(idx++);
                if (!rs.wasNull()) {
                    pnl.setPrice(price);
                } else {
                    pnl.setPrice(null);
                }
                pnl.setDiscount(rs.getByte(idx++));
                pnl.setPackingNote(new PackingNote(rs.getLong(idx++)));
                pnl.setProduct(new Product(rs.getLong(idx++)));
                pnl.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                pnl.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                pnl.setLocation(rs.getString(idx++));
                pnl.setRemarkForPackingInstructions(rs.getString(idx++));
                pnl.setSystemUserID(rs.getLong(idx++));
                pnl.setTimestamp(rs.getTimestamp(idx++));
                pnl.setToBeDeliveredAmount(rs.getInt(idx++));
                pnl.setReplacementQty(rs.getInt(idx++));
                pnl.setAutoReplacementQty(rs.getInt(idx++));
                pnl.setUpdateRentQty(rs.getInt(idx++));
                // An absent adjustment reason id means no reason; it must not become a ReasonCode
                // with id 0.
                long id = rs.getLong(idx++);
                if (rs.wasNull()) pnl.setAdjustmentReason(null);
                else pnl.setAdjustmentReason(new ReasonCode(id));
                pnl.setOrigin(rs.getInt(idx++));
                pnl.setPutUpType(rs.getInt(idx++));

                long id23 = rs.getLong(idx++);
                if (rs.wasNull()) pnl.setFreeOfChargeReason(null);
                else pnl.setFreeOfChargeReason(new ReasonCode(id23));

                pnl.setNoChargeFirstIssue(rs.getInt(idx++));
                pnl.setNoChargeActiveSeason(rs.getInt(idx++));
                pnl.setDeliveredCogQty(rs.getInt(idx++));
                pnl.setAmount(rs.getDouble(idx++));
                pnl.setTaxGroupCode(rs.getString(idx++));
                pnl.setBundleQty(rs.getInt(idx++));
                pnl.setNoChargeFirstIssueCog(rs.getInt(idx++));
                pnl.setScannedBundles(rs.getLong(idx++));

                double priceCOG = rs.getDouble(idx++);
                if (!rs.wasNull()) {
                    pnl.setPriceCOG(priceCOG);
                } else {
                    pnl.setPriceCOG(null);
                }

                pnl.setCustomCode(rs.getString(idx++));
                pnl.setCustomDesc(rs.getString(idx++));

                long ihID = rs.getLong(idx++);
                pnl.setInvoiceHeader((rs.wasNull()) ? null : new InvoiceHeader(ihID));

                pnl.setNoDeliveryAmount(rs.getInt(idx++));
                pnl.setNoChargePrevRejected(rs.getInt(idx++));
                pnl.setNoChargePrevShortage(rs.getInt(idx++));
                pnl.setDeliveredAmountNoPickup(rs.getInt(idx++));
                pnl.setCreationTimestamp(rs.getTimestamp(idx++));
                pnl.setCreationSystemUserId(rs.getLong(idx++));

                pnl.setStockCountQty(rs.getInt(idx++));
                pnl.setNormStockLevel(rs.getInt(idx++));

                pnl.setPrevDeliveredQty(rs.getInt(idx++));
                pnl.setPrevStandardQty(rs.getInt(idx++));
                pnl.setDeliveredExclExcessQty(rs.getInt(idx++));
                pnl.setHeavySoilQty(rs.getInt(idx++));
                pnl.setQtySold(rs.getInt(idx++));

                pnl.setReplacementLossQty(rs.getInt(idx++));
                pnl.setAssembledQuantity(rs.getInt(idx++));

                pnl.setQtyFreeCleanChange(rs.getInt(idx++));

                pnl.setChargeReturnFromCirc(rs.getInt(idx++));

                pnl.setActualDelivery(rs.getInt(idx++));
                pnl.setReduceQuantity(rs.getInt(idx++));
                pnl.setScannedQty(rs.getInt(idx++));
                pnl.setChargeReturnFromCircCOG(rs.getInt(idx++));
                pnl.setNoDeliveryAmountCOG(rs.getInt(idx++));

                // A NULL pool quantity is stored as 0 on the object, unlike price and priceCOG,
                // which keep null.
                int noChargeGDForPool = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    pnl.setNoChargeGDDeliveryForPool(noChargeGDForPool);
                } else {
                    pnl.setNoChargeGDDeliveryForPool(0);
                }

                int noChargeGDForPoolCOG = rs.getInt(idx++);
                if (!rs.wasNull()) {
                    pnl.setNoChargeGDDeliveryForPoolCOG(noChargeGDForPoolCOG);
                } else {
                    pnl.setNoChargeGDDeliveryForPoolCOG(0);
                }

                long idRC = rs.getLong(idx++);
                pnl.setCorrectionReasonCode(rs.wasNull() ? null : new ReasonCode(idRC));
                pnl.setCleanLoadQty(rs.getInt(idx++));

                pnl.setShortPickingQty(rs.getInt(idx++));
                pnl.setDtoRQA(new DTONumber(-1L, rs.getLong(idx++)));


            } else {
                // A missing row is raised as a SQLException carrying NO_DATA_FOUND so that it goes
                // through the same handler as other database errors.
                throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
            }

        } catch (SQLException sqle) {
            // The handler takes care of reporting; the result set and statement are closed in the
            // finally block whether or not it rethrows.
            ExceptionHandlerServer.handle(sqle);
        } finally {
            DbUtils.close(rs, stmt);

        }
    }

    @Override
    public void loadDetails(PackingNoteLine packingNoteLine) throws ServerArchipelException {
        genericLoadInfo(packingNoteLine.getProduct());
        genericLoadInfo(packingNoteLine.getProduct().getProductGroup());
        genericLoadInfo(packingNoteLine.getSizeDefinition());
        genericLoadInfo(packingNoteLine.getFinishingMethod());
        packingNoteLine.setAllDeliverySchemes(genericLoadAll(packingNoteLine.getID(), PackingNoteLinePerDelScheme.class));
        packingNoteLine.setAllDeliverySchemesNonSee(genericLoadAll(packingNoteLine.getID(), PnLinePerDelSchemeNonSee.class));
        if (packingNoteLine.getFreeOfChargeReason() != null) genericLoadInfo(packingNoteLine.getFreeOfChargeReason());
        // The id-only invoice header is replaced with a minimally loaded header rather than fully
        // loaded in place.
        if (packingNoteLine.getInvoiceHeader() != null) packingNoteLine.setInvoiceHeader(getMinInvoiceHeaderInfo(packingNoteLine.getInvoiceHeader().getID()));
        if(packingNoteLine.getCorrectionReasonCode() != null)
            genericLoadInfo(packingNoteLine.getCorrectionReasonCode());
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, PackingNoteLine po, long sysUserID) throws SQLException {
        PackingNoteLine packingNoteLine = po;

        long id = 0;

        try {
            // Any failure getting the next id is reported as a SQLException with a localized
            // message; the original cause is dropped.
            id = getTableNextID(Transaction.getConnection(), "PACKINGNOTELINE");
        } catch (Exception ex) {
            throw new SQLException(getResourceBundle("DeliveryNote_Res").getString("msgFail_to_get_nextID"));
        }

        int idx = 1;
        stmt.setLong(idx++, id);
        // The id is set on the object before the statement runs, so if execute fails, po still
        // holds an id that was never inserted.
        po.setID(id);
        stmt.setInt(idx++, packingNoteLine.getPackingSequence());
        stmt.setInt(idx++, packingNoteLine.getStandardAmount());
        stmt.setInt(idx++, packingNoteLine.getVariationAmount());
        stmt.setInt(idx++, packingNoteLine.getDeliveredAmount());

        if (packingNoteLine.getPrice() != null) {
            stmt.setDouble(idx++, packingNoteLine.getPrice().doubleValue());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }
        stmt.setByte(idx++, packingNoteLine.getDiscount());
        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, packingNoteLine.getProduct().getID());
        stmt.setLong(idx++, packingNoteLine.getSizeDefinition().getID());
        stmt.setLong(idx++, packingNoteLine.getFinishingMethod().getID());
        stmt.setString(idx++, packingNoteLine.getLocation());
        stmt.setString(idx++, packingNoteLine.getRemarkForPackingInstructions());
        stmt.setLong(idx++, sysUserID);
        // Both the change timestamp and the creation timestamp come from the server clock at
        // insert time; any timestamps already on the object are ignored.
        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(idx++, packingNoteLine.getToBeDeliveredAmount());
        stmt.setInt(idx++, packingNoteLine.getReplacementQty());
        stmt.setInt(idx++, packingNoteLine.getAutoReplacementQty());
        stmt.setInt(idx++, packingNoteLine.getUpdateRentQty());
        if (packingNoteLine.getAdjustmentReason() == null)
            stmt.setNull(idx++, Types.NUMERIC);
        else
            stmt.setLong(idx++, packingNoteLine.getAdjustmentReason().getID());

        stmt.setInt(idx++, packingNoteLine.getOrigin());
        stmt.setInt(idx++, packingNoteLine.getPutUpType());

        if (packingNoteLine.getFreeOfChargeReason() == null)
            stmt.setNull(idx++, Types.NUMERIC);
        else
            stmt.setLong(idx++, packingNoteLine.getFreeOfChargeReason().getID());

        stmt.setInt(idx++, packingNoteLine.getNoChargeFirstIssue());
        stmt.setInt(idx++, packingNoteLine.getNoChargeActiveSeason());
        stmt.setInt(idx++, packingNoteLine.getDeliveredCogQty());

        // Null custom code and description are bound as CHAR nulls, unlike the numeric references,
        // which use NUMERIC.
        if (packingNoteLine.getCustomCode() == null)
            stmt.setNull(idx++, Types.CHAR);
        else
            stmt.setString(idx++, packingNoteLine.getCustomCode());
        if (packingNoteLine.getCustomDesc() == null)
            stmt.setNull(idx++, Types.CHAR);
        else
            stmt.setString(idx++, packingNoteLine.getCustomDesc());

        stmt.setDouble(idx++, packingNoteLine.getAmount());
        stmt.setString(idx++, packingNoteLine.getTaxGroupCode());

        stmt.setInt(idx++, packingNoteLine.getBundleQty());
        stmt.setInt(idx++, packingNoteLine.getNoChargeFirstIssueCog());
        stmt.setLong(idx++, packingNoteLine.getScannedBundles());

        if (packingNoteLine.getPriceCOG() != null) {
            stmt.setDouble(idx++, packingNoteLine.getPriceCOG().doubleValue());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }

        // -999 marks an unset auxiliary status
        if (packingNoteLine.getAuxiliaryStatus() != -999) {
            stmt.setDouble(idx++, packingNoteLine.getAuxiliaryStatus());
        } else {
            stmt.setNull(idx++, Types.NUMERIC);
        }

        if (packingNoteLine.getInvoiceHeader() != null)
            stmt.setLong(idx++, packingNoteLine.getInvoiceHeader().getID());
        else
            stmt.setNull(idx++, Types.NUMERIC);

        stmt.setInt(idx++, packingNoteLine.getNoDeliveryAmount());
        stmt.setInt(idx++, packingNoteLine.getNoChargePrevRejected());
        stmt.setInt(idx++, packingNoteLine.getNoChargePrevShortage());
        stmt.setInt(idx++, packingNoteLine.getDeliveredAmountNoPickup());

        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        // sysUserID is written both as the last-change user and as the creation user.
        stmt.setLong(idx++, sysUserID);

        stmt.setInt(idx++, packingNoteLine.getStockCountQty());

        stmt.setInt(idx++, packingNoteLine.getNormStockLevel());

        stmt.setInt(idx++, packingNoteLine.getPrevDeliveredQty());

        stmt.setInt(idx++, packingNoteLine.getPrevStandardQty());

        stmt.setInt(idx++, packingNoteLine.getDeliveredExclExcessQty());

        stmt.setInt(idx++, packingNoteLine.getHeavySoilQty());

        stmt.setInt(idx++, packingNoteLine.getQtySold());

        stmt.setInt(idx++, packingNoteLine.getReplacementLossQty());

        stmt.setInt(idx++, packingNoteLine.getAssembledQuantity());

        stmt.setInt(idx++, packingNoteLine.getQtyFreeCleanChange());

        stmt.setInt(idx++, packingNoteLine.getChargeReturnFromCirc());

        // The actualDelivery column takes the to-be-delivered amount, or the delivered amount when
        // that is 0. For example, toBeDelivered 0 and delivered 12 stores 12; toBeDelivered 10 and
        // delivered 12 stores 10. The object's own actualDelivery value is not used on insert.
        stmt.setInt(idx++, packingNoteLine.getToBeDeliveredAmount() == 0 ?
                packingNoteLine.getDeliveredAmount() : packingNoteLine.getToBeDeliveredAmount()); // actualDelivery

        stmt.setInt(idx++, packingNoteLine.getReduceQuantity());
        stmt.setInt(idx++, packingNoteLine.getScannedQty());
        stmt.setInt(idx++, packingNoteLine.getChargeReturnFromCircCOG());
        stmt.setInt(idx++, packingNoteLine.getNoDeliveryAmountCOG());
        stmt.setInt(idx++, packingNoteLine.getNoChargeGDDeliveryForPool());
        stmt.setInt(idx++, packingNoteLine.getNoChargeGDDeliveryForPoolCOG());

        if(packingNoteLine.getCorrectionReasonCode() == null)
            stmt.setNull(idx++, Types.NUMERIC);
        else
            stmt.setLong(idx++, packingNoteLine.getCorrectionReasonCode().getID());
        stmt.setInt(idx++, packingNoteLine.getCleanLoadQty());
        stmt.setInt(idx++, packingNoteLine.getShortPickingQty());

        // Runs the insert on the caller's statement. This method neither closes the statement nor
        // commits.
        stmt.execute();

        return id;
    }


    @Override
    public ArrayList addDeliveryNoteLinesForCounting(
        long pPackingNoteID,
        long customerID,
        long distributionPointID,
        int sequenceNumber,
        long pInvoiceBusinessUnitID,
        boolean bFromContract,
        Date date,
        int pOrigin,
        long pProcessBusinessUnitID,
        long pInternalProcBusinessUnitID,
        boolean bCheckInvoiceBU,
        boolean pAddRQA,
        long pCorrectionReasonCodeID)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList pnLines = null;
        long invoiceBusinessUnitID = pInvoiceBusinessUnitID;
        BusinessUnit invBU = null;
        // Without a given invoice business unit under internal calculation, a first pass only determines it
        int nn = (hasInternalCalc() && pInvoiceBusinessUnitID < 0) ? 2 : 1;

        try {
            for (int i = 1; i <= nn; i++) {
                String sqlStatement = "";

                if (bFromContract) {
                    sqlStatement = ("select PRODUCTLISTPERCUSTOMER.PRODUCT_ID,  PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID, " +
                            "PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID, (CASE WHEN pps.packingsequence is null THEN PRODUCT.PACKINGSEQUENCE ELSE pps.packingsequence END) seq," +
                            "PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERCUSTOMER.CHARGEWASHESONLYFORCOG , PRODUCTSIZE.SEQUENCENUMBER, PRODUCT.PACK " +
                            "from PRODUCTLISTPERCUSTOMER, PRODUCTGROUP,SIZEDEFINITION, PRODUCTSIZE, PRODUCT " +
                            "left outer join plantproductsettings pps on (pps.product_id = PRODUCT.PRODUCT_ID and pps.plant_id = ?)" +
                            "where  PRODUCTLISTPERCUSTOMER.PRODUCT_ID = PRODUCT.PRODUCT_ID and PRODUCT.PRODUCTGROUP_ID = PRODUCTGROUP.PRODUCTGROUP_ID " +
                            "and PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID " +
                            "and PRODUCT.TYPEOFMERCHANDISE <> 5 and SIZEDEFINITION.CODE != '*' and ");

                    // Origin 3 also takes products not flagged for clean counting. Every other
                    // origin is limited to CLEANCOUNT = 'Y'.
                    if (pOrigin != 3) {
                        sqlStatement += "CLEANCOUNT = 'Y' and ";
                    }
                    sqlStatement += "CUSTOMER_ID = ? and ? between PRODUCTLISTPERCUSTOMER.DATEACTIVE and PRODUCTLISTPERCUSTOMER.DATEINACTIVE " +
                            "and exists (select 1 from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and ";
                    if (invoiceBusinessUnitID != -1) {
                        sqlStatement += "INVOICEBUSINESSUNIT_ID = ? and ";
                    }
                    // With both process and internal processing units given under internal
                    // calculation, both must match. Otherwise the current business unit may match
                    // any of the alternative columns.
                    if (hasInternalCalc() && pProcessBusinessUnitID > 0 && pInternalProcBusinessUnitID > 0) {
                        sqlStatement += " ( PROCESSBUSINESSUNIT_ID = ? ";
                        sqlStatement += " AND INTERNALPROCESSINGBU_ID = ? ";
                    } else {
                        sqlStatement += " ( PROCESSBUSINESSUNIT_ID = ? ";
                        // The invoice unit is offered as another match for the current unit only
                        // when no invoice unit filter is already set above and the caller asks for
                        // it. The bind list repeats this exact condition.
                        if (invoiceBusinessUnitID <= 0 && bCheckInvoiceBU)
                            sqlStatement += " OR INVOICEBUSINESSUNIT_ID = ? ";
                        if (hasInternalCalc())
                            sqlStatement += " OR INTERNALPROCESSINGBU_ID = ? ";
                    }
                    sqlStatement += " ) ";
                    sqlStatement += " and ACTIVITY_ID = PRODUCTGROUP.ACTIVITY_ID ) and " +
                            " PRODUCTLISTPERCUSTOMER.PRODUCT_ID = PRODUCTSIZE.PRODUCT_ID " +
                            "and " +
                            " PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID = PRODUCTSIZE.SIZEDEFINITION_ID ";

                    sqlStatement += " ORDER BY PRODUCT.PACKINGSEQUENCE, PRODUCT.CODE, PRODUCTSIZE.SEQUENCENUMBER ";
                } else {
                    sqlStatement = ("select PRODUCTLISTPERDISTRIBPOINT.PRODUCT_ID, PRODUCTLISTPERDISTRIBPOINT.SIZEDEFINITION_ID, PRODUCTLISTPERDISTRIBPOINT.FINISHINGMETHOD_ID, (CASE WHEN pps.packingsequence is null THEN PRODUCT.PACKINGSEQUENCE ELSE pps.packingsequence END) seq , PRODUCTSIZE.SEQUENCENUMBER, PRODUCT.PACK ");


                    if(pAddRQA){
                        sqlStatement+=", (SELECT (coalesce(sum(RQA.QUANTITY), 0))\n" +
                                "  FROM RENTALQTYADJUSTMENT RQA, PRODUCTLISTPERDISTRIBPOINT PLPD\n" +
                                " WHERE RQA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\n" +
                                "   and PRODUCTLISTPERDISTRIBPOINT.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\n" +
                                "   AND PLPD.DISTRIBUTIONPOINT_ID = STANDARDDELIVERY.DISTRIBUTIONPOINT_ID\n" +
                                "   AND PLPD.PRODUCT_ID = PRODUCT.PRODUCT_ID\n" +
                                "   AND PLPD.SIZEDEFINITION_ID = PRODUCTLISTPERDISTRIBPOINT.SIZEDEFINITION_ID\n" +
                                "   AND PLPD.FINISHINGMETHOD_ID = PRODUCTLISTPERDISTRIBPOINT.FINISHINGMETHOD_ID\n" +
                                "   AND RQA.ADJUSTMENTDATE <= ?) CircInventory ";
                    }

                    sqlStatement += ("from STANDARDDELIVERYLINE, STANDARDDELIVERY, PRODUCTGROUP, PRODUCTLISTPERDISTRIBPOINT, PRODUCTSIZE, PRODUCT\n " +
                            "      left outer join plantproductsettings pps on (pps.product_id = PRODUCT.PRODUCT_ID and pps.plant_id = ? )" +
                            "where STANDARDDELIVERY.DISTRIBUTIONPOINT_ID = ? and  STANDARDDELIVERY.SEQUENCENUMBER = ? and  STANDARDDELIVERYLINE.STANDARDDELIVERY_ID =  " +
                            "STANDARDDELIVERY.STANDARDDELIVERY_ID and PRODUCTLISTPERDISTRIBPOINT.PRODUCTLISTPERDISTRIBPOINT_ID = STANDARDDELIVERYLINE.PRODUCTLISTPERDISTRIBPOINT_ID " +
                            "and ? between STANDARDDELIVERYLINE.DATEACTIVE and STANDARDDELIVERYLINE.DATEINACTIVE and " +
                            "  PRODUCTLISTPERDISTRIBPOINT.PRODUCT_ID = PRODUCT.PRODUCT_ID and " +
                            " PRODUCT.PRODUCTGROUP_ID = PRODUCTGROUP.PRODUCTGROUP_ID and PRODUCT.TYPEOFMERCHANDISE <> ? " +
                            "and exists (select 1 from CUSTOMERACTIVITIES " +
                            "where CUSTOMER_ID = ? and ");

                    if (invoiceBusinessUnitID != -1) {
                        sqlStatement += "INVOICEBUSINESSUNIT_ID = ? and ";
                    }
                    if (hasInternalCalc() && pProcessBusinessUnitID > 0 && pInternalProcBusinessUnitID > 0) {
                        sqlStatement += " ( PROCESSBUSINESSUNIT_ID = ? ";
                        sqlStatement += " AND INTERNALPROCESSINGBU_ID = ? ";
                    } else {
                        sqlStatement += " ( PROCESSBUSINESSUNIT_ID = ? ";
                        if (hasInternalCalc())
                            sqlStatement += " OR INTERNALPROCESSINGBU_ID = ? ";
                    }
                    sqlStatement += " ) ";

                    sqlStatement += " and ACTIVITY_ID = PRODUCTGROUP.ACTIVITY_ID ) and not exists (select 1 from temporarydeliverystop ws " +
                            "            where ws.standarddeliveryline_id = STANDARDDELIVERYLINE.standarddeliveryline_id and " +
                            "                  ((ws.temporarystopstartweek <= ws.temporarystopendweek and" +
                            "                   ? between ws.temporarystopstartweek and ws.temporarystopendweek) or" +
                            "                  (ws.temporarystopstartweek > ws.temporarystopendweek and" +
                            "                   (? >= ws.temporarystopstartweek or ? <= ws.temporarystopendweek))))" +
                            " and not exists (select 1 from temporarydeliverystop yws " +
                            "            where yws.standarddeliveryline_id = STANDARDDELIVERYLINE.standarddeliveryline_id and " +
                            "                  ((? = yws.temporarystopstartyear and ? >= yws.tempstopstartweekforyear) or ? > yws.temporarystopstartyear) and" +
                            "                  ((? = yws.temporarystopendyear and ? <= yws.tempstopendweekforyear) or ? < yws.temporarystopendyear)) and " +
                            " not exists (select 1 from temporarydeliverystop ws " +
                            "            where ws.standarddeliveryline_id = STANDARDDELIVERYLINE.standarddeliveryline_id " +
                            "              and ws.startdate <= ?" +
                            "              and ws.enddate >= ? ) and " +
                            " PRODUCTLISTPERDISTRIBPOINT.PRODUCT_ID = PRODUCTSIZE.PRODUCT_ID " +
                            "and " +
                            " PRODUCTLISTPERDISTRIBPOINT.SIZEDEFINITION_ID = PRODUCTSIZE.SIZEDEFINITION_ID ";
                    sqlStatement += " ORDER BY PRODUCT.PACKINGSEQUENCE, PRODUCT.CODE, PRODUCTSIZE.SEQUENCENUMBER ";
                }
                DbUtils.close(rs, stmt);
                stmt = con.prepareStatement(sqlStatement);
                // Placeholders are bound strictly in the order the SQL text above was assembled,
                // so every conditional fragment there must have a matching conditional bind here
                // under the same condition, or later values shift into the wrong slots.
                int idx = 1;
                if (bFromContract) {
                    stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(idx++, customerID);
                    stmt.setDate(idx++, date);
                    stmt.setLong(idx++, customerID);

                    if (invoiceBusinessUnitID != -1) {
                        stmt.setLong(idx++, invoiceBusinessUnitID);
                    }
                    if (hasInternalCalc() && pProcessBusinessUnitID > 0 && pInternalProcBusinessUnitID > 0) {
                        stmt.setLong(idx++, pProcessBusinessUnitID);
                        stmt.setLong(idx++, pInternalProcBusinessUnitID);
                    } else {
                        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
                        if (invoiceBusinessUnitID <= 0 && bCheckInvoiceBU)
                            stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
                        if (hasInternalCalc())
                            stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
                    }
                } else {
                    // In the distribution point query the RQA subselect sits in the select list,
                    // so its date placeholder comes before the plant placeholder of the join. For
                    // that reason it is bound first.
                    if (pAddRQA) {
                        stmt.setDate(idx++, date);
                    }
                    stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(idx++, distributionPointID);
                    stmt.setInt(idx++, sequenceNumber);
                    stmt.setDate(idx++, date);
                    // The same merchandise type excluded as a literal in the contract query, bound
                    // here as a parameter instead.
                    stmt.setInt(idx++, 5);
                    stmt.setLong(idx++, customerID);
                    if (invoiceBusinessUnitID != -1) {
                        stmt.setLong(idx++, invoiceBusinessUnitID);
                    }
                    if (hasInternalCalc() && pProcessBusinessUnitID > 0 && pInternalProcBusinessUnitID > 0) {
                        stmt.setLong(idx++, pProcessBusinessUnitID);
                        stmt.setLong(idx++, pInternalProcBusinessUnitID);
                    } else {
                        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
                        if (hasInternalCalc())
                            stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
                    }
                    // These bind the week and year values of the delivery date for the temporary
                    // stop checks. The order must follow the placeholders in the SQL: three week
                    // values for the week range test (which allows a range that wraps past year
                    // end), then week and year alternating for the year-aware range, then the date
                    // twice for the start and end date range.
                    stmt.setInt(idx++, ABSUtil.getWeekNumber(date));
                    stmt.setInt(idx++, ABSUtil.getWeekNumber(date));
                    stmt.setInt(idx++, ABSUtil.getWeekNumber(date));
                    stmt.setInt(idx++, ABSUtil.getYearNumberOfWeek(date));
                    stmt.setInt(idx++, ABSUtil.getWeekNumber(date));
                    stmt.setInt(idx++, ABSUtil.getYearNumberOfWeek(date));
                    stmt.setInt(idx++, ABSUtil.getYearNumberOfWeek(date));
                    stmt.setInt(idx++, ABSUtil.getWeekNumber(date));
                    stmt.setInt(idx++, ABSUtil.getYearNumberOfWeek(date));
                    stmt.setDate(idx++, date);
                    stmt.setDate(idx++, date);
                }
                rs = stmt.executeQuery();


                // The fetch size is only a capacity hint. The list grows as needed, and it is
                // replaced on each pass, so only the lines built on the last pass are returned.
                pnLines = new ArrayList(rs.getFetchSize());
                PackingNote pn = new PackingNote(pPackingNoteID);
                // A fresh packing note holder is built on each pass, and every line built in that
                // pass shares it.
                pn.setOrigin(getOriginPackingNote(pPackingNoteID));
                pn.setFreeOfChargeReason(getFreeOfChargeReason(pPackingNoteID));
                pn.setDistributionPoint(new DistributionPoint(distributionPointID));
                long depID = HelperService.getIDByCode("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DEPARTMENT_ID", Long.valueOf(distributionPointID));
                pn.getDistributionPoint().setDepartment(new Department(depID));
                pn.getDistributionPoint().getDepartment().setCustomer(new Customer(customerID));
                pn.setDeliveryDate(date);
                PackingNoteLine pnl;
                while (rs.next()) {
                    // On the first of two passes only the first row matters: its product decides
                    // the invoice business unit, and the loop stops there. The second pass then
                    // runs the query again, filtered by that unit, and builds the lines.
                    if (i == 1 && nn == 2) {
                        invBU = pdProduct.getInvoiceBusinessUnit(customerID, rs.getLong(1), false, false, true);
                        // When no invoice business unit is found the ID becomes -1, so on the
                        // second pass the invoice unit filter is left out of the SQL entirely and
                        // is not bound.
                        invoiceBusinessUnitID = ((invBU != null) ? invBU.getID() : -1);
                        pn.setInvoiceBU(invBU);
                        break;
                    }
                    pnl = new PackingNoteLine();
                    pnl.setPackingNote(pn);
                    pnl.setProduct(new Product(rs.getLong(1)));
                    pnl.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
                    pnl.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
                    pnl.setPackingSequence(rs.getInt(4));

                    // Contract rows carry their product list entry directly. Distribution point
                    // rows look it up for the current day and may get null, in which case custom
                    // texts, prices and the pack wash flag are left unset.
                    if (bFromContract) {
                        pnl.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(5)));
                        pnl.getProductListPerCustomer().setChargeWashesOnlyForCOG(rs.getInt(6));
                    } else {
                        pnl.setProductListPerCustomer(pdProductListPerCustomer.getProductListPerCustomer(new Date(System.currentTimeMillis()), customerID, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), -1, false, true));
                    }

                    if(pnl.getProductListPerCustomer() != null){
                        pnl.setCustomDesc(pnl.getProductListPerCustomer().getCustomDescription());
                        pnl.setCustomCode(pnl.getProductListPerCustomer().getCustomCode());
                    }
                    pnl.setID(0);
                    pnl.setOrigin(pOrigin);
                    pnl.setFreeOfChargeReason(pn.getFreeOfChargeReason());
                    pnl.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(pnl.getProductListPerCustomer(), pnl.getProduct().getID()));
                    if (bFromContract) {
                        // Column positions differ between the two queries: PACK is column 8 in the
                        // contract query and 6 in the distribution point query. The size sequence
                        // number is 7 and 5 respectively, and the RQA sum is 7 in the latter.
                        pnl.getProduct().setPack(rs.getString(8).equals("Y"));
                    } else {
                        pnl.getProduct().setPack(rs.getString(6).equals("Y"));
                    }

                    ArrayList prices = null;
                    if (pnl.getProductListPerCustomer() != null) {
                        prices = pdProductListPerCustomer.getPrices(pnl.getProductListPerCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), date);
                        // The first price is taken as the COG price and the second as the regular
                        // price. An empty or null result leaves both unset.
                        if (prices != null && prices.size() > 0) {
                            pnl.setPriceCOG((Double) prices.get(0));
                            pnl.setPrice((Double) prices.get(1));
                        }
                        pnl.setPnlIdForPACK(pdCustomerWashPrice.isWashPriceType(pnl.getProductListPerCustomer().getID(), 1, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID()) ? 1 : 0);
                    }

                    try {
                        // With an existing packing note (positive ID) the line is stored and
                        // reloaded at once, and the note holder is set again afterwards. Otherwise
                        // the line is only marked for insertion and its product, size and
                        // finishing method are loaded for display.
                        if (pPackingNoteID > 0) {
                            create(pnl, false);
                            loadInfo(pnl);
                            pn.setInvoiceBU(invBU);
                            pnl.setPackingNote(pn);
                        } else {
                            pnl.setDbFlag('I');
                            genericLoadInfo(pnl.getProduct());
                            genericLoadInfo(pnl.getSizeDefinition());
                            genericLoadInfo(pnl.getFinishingMethod());
                        }
                        if (!bFromContract && pAddRQA) {
                            pnl.setDtoRQA(new DTONumber(-1L, rs.getInt(7)));
                        }
                        // A correction reason is attached only for a positive reason code ID.
                        if(pCorrectionReasonCodeID > 0) {
                            pnl.setCorrectionReasonCode(new ReasonCode(pCorrectionReasonCodeID));
                            genericLoadInfo(pnl.getCorrectionReasonCode());
                        }
                        pnLines.add(pnl);
                    } catch (Exception e) {
                    }

                    // Each line's product gets a single size entry that carries only this row's
                    // size sequence number, so code reading the product's sizes sees just that
                    // size.
                    ProductSize ps = new ProductSize();
                    ps.setProduct(pnl.getProduct());
                    if (bFromContract) {
                        ps.setSequenceNumber(rs.getShort(7));
                    } else {
                        ps.setSequenceNumber(rs.getShort(5));
                    }
                    ArrayList psa = new ArrayList();
                    psa.add(ps);
                    pnl.getProduct().setAllProductSizes(psa);
                }

            }
        } catch (SQLException e) {
            // SQL errors go to the server exception handler. If that returns, pnLines is whatever
            // was built so far, or null if no query ran.
            ExceptionHandlerServer.handle(e);
        } finally {
            // The result set and statement are closed on every exit. Within the loop, the previous
            // pass's pair is closed before a new statement is prepared.
            DbUtils.close(rs, stmt);
        }

        return pnLines;
    }

    @Override
    protected String getErrorMessage(PersistentObject po) {
        PackingNoteLine packingNoteLine = (PackingNoteLine) po;
        return getResourceBundle("DeliveryNote_Res").getString("Packing_Note_Line") + " " + packingNoteLine.getProduct().getCode();
    }

    @Override
    protected long getParentID(PersistentObject po) {
        PackingNoteLine packingNoteLine = (PackingNoteLine) po;
        return packingNoteLine.getPackingNote().getID();
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Only the packing note property name is matched without regard to case. The others must
        // match exactly. Any unknown name throws.
        if (property.equalsIgnoreCase("PACKINGNOTE_ID"))
            return "A.PACKINGNOTE_ID";

        if (property.equals("PRODUCT_ID"))
            return "A.PRODUCT_ID";

        if (property.equals("SIZEDEFINITION_ID"))
            return "A.SIZEDEFINITION_ID";

        if (property.equals("FINISHINGMETHOD_ID"))
            return "A.FINISHINGMETHOD_ID";

        if (property.equals("INVOICEHEADER_ID"))
            return "A.INVOICEHEADER_ID";

        throw new IllegalArgumentException("Wrong property : " + property);
    }


    /**
     * Sums delivered, replacement and auto-replacement quantities per product, size and finishing
     * method across all packing notes of the customer that are not yet on an invoice. The status
     * IDs are joined into an IN list, so an empty i_allowedStatusList gives "in ()" and the
     * statement fails; the failure goes to the exception handler and the method then returns null
     * instead of a list.
     */
    @Override
    public ArrayList getLinesToInvoice(long i_customer, ArrayList i_allowedStatusList, long i_invoiceBusinessUnitID, long i_routeControlID, java.sql.Date i_lastDeliveryDate) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt   = null;
        ResultSet         rs     = null;

        try
        {	        	       	            			
            // Builds the IN list as "id1,id2,..." by putting a comma before every ID except the
            // first; for statuses 3, 5 and 7 it yields "3,5,7".
            java.util.Iterator it = i_allowedStatusList.iterator();
            StringBuilder inClauseSB = new StringBuilder();

            while (it.hasNext())
            {
            	Status sts = (Status)it.next();
                if (inClauseSB.toString().equals(""))
                {
                    inClauseSB.append(sts.getID());
                }
                else
                {
                    inClauseSB.append(",");
                    inClauseSB.append(sts.getID());
                }
            }
            
            // Packing notes with no route control (null or 0) are picked up for every route,
            // together with those on i_routeControlID. Lines count as not invoiced when
            // INVOICEHEADER_ID is null or 0.
            String sqlStatement =    
                "select PACKINGNOTELINE.PRODUCT_ID, PACKINGNOTELINE.SIZEDEFINITION_ID, " +
                "PACKINGNOTELINE.FINISHINGMETHOD_ID, sum(PACKINGNOTELINE.DELIVEREDAMOUNT), " +
                "sum(PACKINGNOTELINE.REPLACEMENTQTY), sum(PACKINGNOTELINE.AUTOREPLACEMENTQTY) " +
                "from PACKINGNOTELINE, PACKINGNOTE, DISTRIBUTIONPOINT, DEPARTMENT " +
                "where PACKINGNOTELINE.PACKINGNOTE_ID = PACKINGNOTE.PACKINGNOTE_ID " +
                "and PACKINGNOTE.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID " +
                "and DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID " +
                "and DEPARTMENT.CUSTOMER_ID = ? " +
                "and PACKINGNOTE.STATUS_ID in (" + inClauseSB.toString() + ") " +
                "and PACKINGNOTE.INVOICEBUSINESSUNIT_ID = ? " +
                "and PACKINGNOTE.DELIVERYDATE <= ? " +
                "and nvl(PACKINGNOTELINE.INVOICEHEADER_ID, 0) = 0 " + 
            	"and ((PACKINGNOTE.ROUTECONTROL_ID = ?) or (nvl(PACKINGNOTE.ROUTECONTROL_ID, 0) = 0)) " +
                "group by PACKINGNOTELINE.PRODUCT_ID, PACKINGNOTELINE.SIZEDEFINITION_ID, " +
                "PACKINGNOTELINE.FINISHINGMETHOD_ID"; 

            stmt = con.prepareStatement(sqlStatement);

            // Parameter positions follow the placeholders in the SQL: customer, invoice business
            // unit, last delivery date, route control. The status IDs are in the SQL text itself
            // and take no position.
            stmt.setLong(1, i_customer);
            stmt.setLong(2, i_invoiceBusinessUnitID);
            stmt.setDate(3, i_lastDeliveryDate);
            stmt.setLong(4, i_routeControlID);	            
    	    ArrayList al = new ArrayList();
            
        	rs = stmt.executeQuery();
	            
        	while (rs.next())
        	{
                // The rows are aggregates, so the line gets no ID; it only carries the product,
                // size, finishing method and summed quantities.
                PackingNoteLine pnl = new PackingNoteLine();
                pnl.setProduct(new Product(rs.getLong(1)));
                pnl.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
                pnl.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
                pnl.setDeliveredAmount(rs.getInt(4));
                pnl.setReplacementQty(rs.getInt(5));
                pnl.setAutoReplacementQty(rs.getInt(6));
                al.add(pnl);
        	}
	            
        	return al;
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
            // On any error the caller gets null, not an empty list, so callers must check for
            // null.
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }	        
    }    

    // Gives the lines to invoice summed per costcenter
    @Override
    public ArrayList getLinesToInvoice(long i_customer, long i_allowedStatus, long i_invoiceBusinessUnitID, java.sql.Date i_startDate, java.sql.Date i_endDate) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt   = null;
        ResultSet         rs     = null;

        try
        {	        	       	            			
            String sqlStatement =    
                "select PACKINGNOTELINE.PRODUCT_ID, PACKINGNOTELINE.SIZEDEFINITION_ID, " +
                "PACKINGNOTELINE.FINISHINGMETHOD_ID, DISTRIBUTIONPOINT.COSTCENTER_ID, " +
                "sum(PACKINGNOTELINE.DELIVEREDAMOUNT), " +
                "sum(PACKINGNOTELINE.REPLACEMENTQTY), sum(PACKINGNOTELINE.AUTOREPLACEMENTQTY) " +
                "from PACKINGNOTELINE, PACKINGNOTE, DISTRIBUTIONPOINT, DEPARTMENT " +
                "where PACKINGNOTELINE.PACKINGNOTE_ID = PACKINGNOTE.PACKINGNOTE_ID " +
                "and PACKINGNOTE.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID " +
                "and DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID " +
                "and DEPARTMENT.CUSTOMER_ID = ? " +
                "and PACKINGNOTE.STATUS_ID = ? " +
                "and PACKINGNOTE.INVOICEBUSINESSUNIT_ID = ? " +
                "and PACKINGNOTE.DELIVERYDATE >= ? " +
                "and PACKINGNOTE.DELIVERYDATE <= ? " +
                "and nvl(PACKINGNOTELINE.INVOICEHEADER_ID, 0) = 0 " +
                "group by PACKINGNOTELINE.PRODUCT_ID, PACKINGNOTELINE.SIZEDEFINITION_ID, " +
                "PACKINGNOTELINE.FINISHINGMETHOD_ID, DISTRIBUTIONPOINT.COSTCENTER_ID " +
                "order by 1, 2, 3, 4 ";	            	                	                

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, i_customer);
            stmt.setLong(2, i_allowedStatus);
            stmt.setLong(3, i_invoiceBusinessUnitID);
            stmt.setDate(4, i_startDate);
            stmt.setDate(5, i_endDate);
    	    ArrayList al = new ArrayList();
            
        	rs = stmt.executeQuery();
	            
        	while (rs.next())
        	{
                // The cost center ID from column 4 is passed to the constructor; that is the only
                // place the grouping key reaches the result.
                PackingNoteLine pnl = new PackingNoteLine(rs.getLong(4));
                pnl.setProduct(new Product(rs.getLong(1)));
                pnl.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
                pnl.setFinishingMethod(new FinishingMethod(rs.getLong(3)));	                
                pnl.setDeliveredAmount(rs.getInt(5));
                pnl.setReplacementQty(rs.getInt(6));
                pnl.setAutoReplacementQty(rs.getInt(7));	                
                al.add(pnl);
        	}
	            
        	return al;
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }	        
    }

    @Override
    public void fillLinesToInvoice(ArrayList al) throws ServerArchipelException
    {
    	fillLinesToInvoice(al, null);
    }

    /**
     * Loads the uninvoiced lines of each PackingNote in al, with their pack contents and delivery
     * schemes, and sets them on the note. A null or empty activitiesToInvoice loads lines of every
     * activity; otherwise only lines whose product group activity is in the list. Errors are
     * passed to the exception handler and are not rethrown, so a note may be left with no lines
     * set.
     */
    @Override
    public void fillLinesToInvoice(ArrayList al, ArrayList activitiesToInvoice) throws ServerArchipelException
    {	        	
        if (al == null || al.size() == 0)
        {
            return;
        }

        Connection con = Transaction.getConnection();

        PreparedStatement stmt    = null;
        ResultSet         rs      = null;
        PreparedStatement stmt1   = null;
        ResultSet         rs1     = null;
        
        // This flag decides the PRODUCT and PRODUCTGROUP joins and the activity IN list in the
        // SQL, and also whether activity IDs are bound. Both must agree, or the placeholder count
        // will not match.
        boolean isInvoicedPerActivity = (activitiesToInvoice != null) && activitiesToInvoice.size() > 0;
        
        try
        {
            // The outer joins to delivery scans and unique items only supply the substitute
            // product and size. A line with several scans gives one row per distinct substitute
            // pair, so the same line ID can come back more than once. Here "<= 0" treats null, 0
            // and negative invoice header IDs as not invoiced.
            String sqlStatement =    
                "select distinct PACKINGNOTELINE.PACKINGNOTELINE_ID, PACKINGNOTELINE.PRODUCT_ID, " +
                "PACKINGNOTELINE.SIZEDEFINITION_ID, PACKINGNOTELINE.FINISHINGMETHOD_ID, " +
                "PACKINGNOTELINE.DELIVEREDAMOUNT, PACKINGNOTELINE.REPLACEMENTQTY, " +
                "PACKINGNOTELINE.AUTOREPLACEMENTQTY, PACKINGNOTELINE.NOCHARGEFIRSTISSUE, " +
                "PACKINGNOTELINE.NOCHARGEACTIVESEASON, PACKINGNOTELINE.deliveredCogQty, PACKINGNOTELINE.NOCHARGEFIRSTISSUECOG, " +
                "PACKINGNOTELINE.NODELIVERYAMOUNT, UI.SUBSTITUTEFORPRODUCT_ID, UI.SUBSTITUTEFORSIZEDEFINITION_ID, "+
                "PACKINGNOTELINE.REPLACEMENTLOSSQTY, PACKINGNOTELINE.CLEANLOADQTY " +
                "from PACKINGNOTELINE " +
                " left outer join DELIVERYSCAN DS on (PACKINGNOTELINE.PACKINGNOTE_ID = DS.PACKINGNOTE_ID and\n" +
                "                                      PACKINGNOTELINE.PRODUCT_ID = DS.PRODUCT_LINK_ID and\n" +
                "                                      PACKINGNOTELINE.SIZEDEFINITION_ID = DS.SIZEDEFINITION_LINK_ID and\n" +
                "                                      PACKINGNOTELINE.FINISHINGMETHOD_ID = DS.FINISHINGMETHOD_ID)\n" +
                "                                      left outer join UNIQUEITEM UI on DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID\n" +
                (isInvoicedPerActivity ? " ,PRODUCT P ,PRODUCTGROUP PG " : " ") +
                "where PACKINGNOTELINE.PACKINGNOTE_ID = ? and \t\t\t" +
                " nvl(PACKINGNOTELINE.INVOICEHEADER_ID, 0) <= 0" + 
	    		(isInvoicedPerActivity ? " and PACKINGNOTELINE.PRODUCT_ID  = P.PRODUCT_ID and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID \n and PG.ACTIVITY_ID in " + ABSUtil.addMarksInSQLStatement(activitiesToInvoice.size()) : " ");
	    		
    		stmt = con.prepareStatement(sqlStatement);

            // select query for packing note line content items
            String sqlStatement1 = 
                "select PNLC.PRODUCT_ID, PNLC.SIZEDEFINITION_ID, PNLC.FINISHINGMETHOD_ID, " +
                "PNLC.QUANTITY from PACKINGNOTELINECONTENT PNLC " +
                "where PNLC.PACKINGNOTELINE_ID = ? ";
            // Prepared once and run again for every line to load its pack contents.
            stmt1 = con.prepareStatement(sqlStatement1);
            
            java.util.Iterator it = al.iterator();

            while (it.hasNext())
            {
                // Parameter index restarts at 1 for each note: the note ID first, then one
                // activity ID per entry, in list order.
                int index = 1;
                PackingNote pn = (PackingNote)it.next();
                ArrayList pnlIDs = new ArrayList();
                
                stmt.setLong(index++, pn.getID());
                
                if (isInvoicedPerActivity)
                {
                	Iterator cua = activitiesToInvoice.iterator();
   	    			while (cua.hasNext())
   	    			{
   	    				stmt.setLong(index++, ((CustomerActivities)cua.next()).getActivity().getID());
   	    			}
                }                
                
                rs = stmt.executeQuery();

                ArrayList pnls = new ArrayList();

                while (rs.next())
                {
                    PackingNoteLine pnl = new PackingNoteLine(rs.getLong(1));
                    pnl.setProduct(new Product(rs.getLong(2)));
                    pnl.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
                    pnl.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
                    pnl.setDeliveredAmount(rs.getInt(5));
                    pnl.setReplacementQty(rs.getInt(6));
                    pnl.setAutoReplacementQty(rs.getInt(7));
                    pnl.setNoChargeFirstIssue(rs.getInt(8));
                    pnl.setNoChargeActiveSeason(rs.getInt(9));
                    pnl.setDeliveredCogQty(rs.getInt(10));
                    pnl.setNoChargeFirstIssueCog(rs.getInt(11));
                    pnl.setNoDeliveryAmount(rs.getInt(12));

                    long substituteProductID = rs.getLong(13);
                    // A missing substitute product (no scan or no unique item) is stored as -1.
                    if (!rs.wasNull()) 
                    {
                        pnl.setSubstituteProductID(substituteProductID);
                    }
                    else
                    {
                        pnl.setSubstituteProductID(-1L);
                    }
                    
                    long substituteSizeID = rs.getLong(14);
                    // A substitute size equal to the line's own size is stored as -1, the same as
                    // a missing one.
                    if (!rs.wasNull() && (substituteSizeID != pnl.getSizeDefinition().getID())) 
                    {
                    	pnl.setSubstituteSizeID(substituteSizeID);
                    }
                    else
                    {
                    	pnl.setSubstituteSizeID(-1L);
                    }
                    
                    pnl.setReplacementLossQty(rs.getInt(15));
                    pnl.setCleanLoadQty(rs.getInt(16));
                    
                    pnlIDs.add(Long.valueOf(pnl.getID()));

                    // select the content items for this packing note line
                    stmt1.clearParameters();
                    stmt1.setLong(1, pnl.getID());
                    rs1 = stmt1.executeQuery();
                    
                    ArrayList contents = new ArrayList();
                    
                    while (rs1.next())
                    {
                        PackContents pc = new PackContents();
                        pc.setProduct(new Product(rs1.getLong(1)));
                        pc.setSizeDefinition(new SizeDefinition(rs1.getLong(2)));
                        pc.setFinishingMethod(new FinishingMethod(rs1.getLong(3)));
                        pc.setAmount(rs1.getInt(4));
                        contents.add(pc);
                    }
                    
                    // A line with content rows is marked as a pack and given those contents; with
                    // none it is marked as not a pack. This overwrites the pack flag on the
                    // Product object built for this row.
                    if (contents.size() != 0)
                    {
                        pnl.getProduct().setPack(true);
                        pnl.getProduct().setAllPackContents(contents);
                    }
                    else
                    {
                        pnl.getProduct().setPack(false);                                
                    }
                
                    // Closed per line because rs1 is reassigned on the next line; the finally
                    // block only closes the last one.
                    rs1.close();
                    rs1 = null;
                    
                    pnl.setAllDeliverySchemes(genericLoadAll(pnl.getID(), PackingNoteLinePerDelScheme.class));
                    
                    pnl.setAllDeliverySchemesNonSee(genericLoadAll(pnl.getID(), PnLinePerDelSchemeNonSee.class));
                    pnls.add(pnl);
                }
                
                pn.setAllPackingNoteLines(pnls);
                pn.setPackingNoteLinesIds(pnlIDs);
                rs.close();
                rs = null;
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
                if (rs1 != null) {rs1.close();}
                if (stmt1 != null) {stmt1.close();}
            	DbUtils.close(rs, stmt);
            }
            catch (Exception ex)
            {
            	ExceptionHandlerServer.handle(ex);
            }
        }	        
    }

	/**
	 * Convenience overload: i_counter false, no internal or invoice business unit filter, no
	 * lookup from the first scan.
	 */
	@Override
	public ArrayList getLinesFromDeliveryScans(long i_businessUnitID, long i_distributionPointID, 
			long i_deliveryPointID, long i_routeControlID, long i_packingNoteID, 
			long i_plantDepartmentID, long i_customerID, int i_weekNo, java.sql.Date i_currentDate) throws ServerArchipelException
	{
		return getLinesFromDeliveryScans(i_businessUnitID, i_distributionPointID, 
				i_deliveryPointID, i_routeControlID, i_packingNoteID, 
				i_plantDepartmentID, i_customerID, i_weekNo, i_currentDate, false);
	}	

	@Override
	public ArrayList getLinesFromDeliveryScans(long i_businessUnitID, long i_distributionPointID, 
			long i_deliveryPointID, long i_routeControlID, long i_packingNoteID, 
			long i_plantDepartmentID, long i_customerID, int i_weekNo, java.sql.Date i_currentDate,
			boolean i_counter) throws ServerArchipelException
	{
		return getLinesFromDeliveryScans(i_businessUnitID, i_distributionPointID, 
				i_deliveryPointID, i_routeControlID, i_packingNoteID, 
				i_plantDepartmentID, i_customerID, i_weekNo, i_currentDate, i_counter, -1L, -1L, false);		
	}

    /**
     * Convenience overload with fromCheckIn false, so the planned delivery date filter is applied.
     */
    @Override
    public ArrayList getLinesFromDeliveryScans(long i_businessUnitID, long i_distributionPointID, 
                                               long i_deliveryPointID,
                                               long i_routeControlID, long i_packingNoteID, long i_plantDepartmentID,
                                               long i_customer, int i_weekNo, java.sql.Date i_deliveryDate,
                                               boolean i_counter, long i_internalBusinessUnitID,
                                               long i_invoiceBusinessUnit, boolean bfindBUFromFirstDS) throws ServerArchipelException
    {
    	return getLinesFromDeliveryScans(i_businessUnitID, i_distributionPointID, i_deliveryPointID,
                 i_routeControlID,  i_packingNoteID, i_plantDepartmentID,
                 i_customer,  i_weekNo,  i_deliveryDate,
                 i_counter,  i_internalBusinessUnitID,
                 i_invoiceBusinessUnit,  bfindBUFromFirstDS, false);
    }

    /**
     * Reads delivery scans not yet on a packing note for a business unit, distribution point and
     * delivery point. It returns the lines built from them; with i_counter it returns a
     * one-element list [1] if any scan matches, else null. With bfindBUFromFirstDS it first finds
     * an internal processing business unit and then calls itself once with that flag off.
     */
    @Override
    public ArrayList getLinesFromDeliveryScans(long i_businessUnitID, long i_distributionPointID, 
                                                 long i_deliveryPointID,
                                                 long i_routeControlID, long i_packingNoteID, long i_plantDepartmentID,
                                                 long i_customerID, int i_weekNo, java.sql.Date i_currentDate,
                                                 boolean i_counter, long i_internalBusinessUnitID,
                                                 long i_invoiceBusinessUnit, boolean bfindBUFromFirstDS,
                                                 boolean fromCheckIn) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet         rs   = null;
        
        long languageID = getSession().getCurrentLanguage().getID();
        long internalBusinessUnitId = i_internalBusinessUnitID; 
        
        try
        {
            // Column 17, internalprocessingbu_id, is read by position in the first-scan lookup
            // below; adding or moving columns before it breaks that read.
            String sqlStatement = "select /*+ index(d XSPDELIVERYSCAN) */ d.product_link_id, " +
                "p.packingsequence, d.finishingmethod_id, d.sizedefinition_link_id, P.CODE, "+
                getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) +
                ", " + 
                PDPOChild.getCFsLongDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) +
                ", S.CODE, " + 
                getCFsDescriptionSubSelect("S.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(languageID)) +
                ", F.CODE, " +
                getCFsDescriptionSubSelect("F.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(languageID)) +
                ", D.CHARGEWASHING, "+
                "(select u.customerowned from uniqueitem u where u.uniqueitem_id = d.uniqueitem_link_id), "+
				" d.outscannodelivery "+
				", d.uniqueitem_link_id, d.scantimestamp"+ 
                ", d.internalprocessingbu_id " +
                "from deliveryscan d, product p, " +
                "sizedefinition s, finishingmethod f, productgroup pg " +
                "where d.product_link_id = p.product_id " +
                "and d.sizedefinition_link_id = s.sizedefinition_id " +
                "and d.finishingmethod_id = f.finishingmethod_id " +
                "and nvl(d.packingnote_id, 0) = 0 " +
                "and d.businessunit_id = ? " +
                "and d.distributionpoint_link_id = ? " +
                "and d.deliverypoint_link_id = ? " +
                (fromCheckIn == false ? " and NVL(d.planneddeliverydate, to_date('01-01-1900', 'dd-mm-yyyy')) <= ? \n" : " ") +
				" and pg.productgroup_id=p.productgroup_id ";
  
            if (i_plantDepartmentID > 0)
            {
                sqlStatement += "and d.plantdepartment_id = ? ";
            }
            
            // A positive internal business unit also keeps scans that have none set, unless the
            // first-scan lookup is running.
            if (i_internalBusinessUnitID > 0 && !bfindBUFromFirstDS)
            {
                sqlStatement += " and (d.internalprocessingbu_id = ? or d.internalprocessingbu_id is null) ";
            }
            
            if (i_internalBusinessUnitID > 0 && bfindBUFromFirstDS)
            {
                // In the first-scan lookup only one row is fetched; which one is up to the
                // database, because ROWNUM is applied before any order by.
                sqlStatement += " and ROWNUM = 1 ";
            }

            if (i_invoiceBusinessUnit > 0)
            {
                // Keeps only scans whose customer has an activity invoiced by
                // i_invoiceBusinessUnit, processed by the scan's business unit, and matching the
                // product group's activity. With internal calculation the activity's internal
                // processing unit must match too.
                sqlStatement += "    and exists\n" +
                " (select 1" +
                "           from CUSTOMERACTIVITIES ca" +
                "          where ca.CUSTOMER_ID = d.customer_link_id" +
                "            and ca.INVOICEBUSINESSUNIT_ID = ?" +
                "            and (ca.PROCESSBUSINESSUNIT_ID = d.businessunit_id " + 
                (hasInternalCalc() ? " AND ca.INTERNALPROCESSINGBU_ID = d.internalprocessingbu_id) " : ")") +
                "           and ca.ACTIVITY_ID = pg.ACTIVITY_ID) ";
            }
            
            if (fromCheckIn == true)
            {
                sqlStatement += " and d.scanstation = ? ";
            }
            
            if (!i_counter)
            {
                sqlStatement += "order by d.distributionpoint_link_id, d.deliverypoint_link_id, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id ";
            }
	            
            stmt = con.prepareStatement(sqlStatement);
            // The parameters must be bound in the same order and under the same conditions as the
            // clauses appended above. Note that the first-scan lookup adds no parameter.
            int i = 1;

            stmt.setLong(i++, i_businessUnitID);
            stmt.setLong(i++, i_distributionPointID);
            stmt.setLong(i++, i_deliveryPointID);
            if (!fromCheckIn) 
            {
                stmt.setDate(i++, i_currentDate);
            }
            
            if (i_plantDepartmentID > 0)
            {
                stmt.setLong(i++, i_plantDepartmentID);
            }

            if (i_internalBusinessUnitID > 0 && !bfindBUFromFirstDS)
            {
                stmt.setLong(i++, i_internalBusinessUnitID);
            }

            if (i_invoiceBusinessUnit > 0)
            {
                stmt.setLong(i++, i_invoiceBusinessUnit);
            }
            
            if (fromCheckIn == true)
            {
                stmt.setString(i++, getSession().getWorkstationCode());
            }
        	    
            rs = stmt.executeQuery();
            
            // If the lookup finds no scan, or its unit is null, the recursion keeps
            // i_internalBusinessUnitID. The recursive call passes false, so it recurses only once.
            if (bfindBUFromFirstDS)
            {
                // take the internal processing business unit of the first scan and load again with it
                if (rs.next())
                {
                    long idMB = rs.getLong(17);
                    if (!rs.wasNull()) internalBusinessUnitId = idMB;
                }
            
                return getLinesFromDeliveryScans(i_businessUnitID, i_distributionPointID, 
    					i_deliveryPointID, i_routeControlID, i_packingNoteID, 
    					i_plantDepartmentID, i_customerID, i_weekNo, i_currentDate,
    					i_counter, internalBusinessUnitId, i_invoiceBusinessUnit, false,
    					fromCheckIn);	            
            }
            
            // The count mode only tests for at least one row; no order by is added, to keep the
            // query cheap.
            if (i_counter)
            {
                if (rs.next())
                {
                    ArrayList al = new ArrayList();
                    al.add(Long.valueOf(1L));
                    return al;
                }
                
                return null;
            }
            
            // Uses internalBusinessUnitId, which is the caller's value here because the lookup
            // branch has already returned.
            return getDeliveryScansFromRS(rs, i_businessUnitID, 
        			i_distributionPointID, i_deliveryPointID, i_routeControlID, 
        			i_packingNoteID, i_plantDepartmentID, i_customerID, i_weekNo, 
        			i_currentDate, internalBusinessUnitId);        
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
            return null;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }	


    /**
     * Expects rows sorted so that scans of the same product, finishing method and size come
     * together. One line is emitted each time that key changes, plus one after the loop. Index 0
     * of the result is always a PackingNote that carries every scan read. Lines follow from index
     * 1 on, and the list holds only that note when the result set is empty.
     */
    private ArrayList getDeliveryScansFromRS(ResultSet rs, long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long packingNoteID, long plantDepartmentID, long customerID, int weekNo, java.sql.Date deliveryDate, long internalBUID)
            throws SQLException,
            ServerArchipelException
    {
        ArrayList al = new ArrayList();
        // -1 marks that no row has been read yet. The first row copies its key into these fields
        // so that it does not count as a key change.
        long prevProductID = -1;
        long prevFM = -1;
        long prevSize = -1;
        long productID = -1;
        long finMeth = -1;
        long size = -1;

        int counter = 0;
        boolean loop = false;
        int packSeq = 0;
        boolean chargeWashing = false;
        boolean customerOwned = false;
        int counterWash = 0;
        int counterCog = 0;
        int counterWashCog = 0;
        int counterNoDelivery = 0;
        int counterNoDeliveryCOG = 0;
        int counterFreeCleanChange = 0;
        int counterChargeReturnFromCirc = 0;
        int counterChargeReturnFromCircCOG = 0;

        String prodCode = null;
        String prodDesc = null;
        String prodLongDesc = null;
        String sizeCode = null;
        String sizeDesc = null;
        String fmCode = null;
        String fmDesc = null;
        boolean addAll = true;
        boolean addCog = true;
        int outScanNoDelivery = 0;
        boolean isFreeCleanChange = false;

        long prevUniqueItemId = -1;
        PackingNote pn = new PackingNote();
        DeliveryScan ds = null;
        al.add(pn);
        boolean hasOutscanNoDelivery = false;
        try
        {
            hasOutscanNoDelivery = AppServer.getInstance().hasModule("OUTSCANNODELIVERY");
        }
        catch (Exception e)
        {
            hasOutscanNoDelivery = false;
        }

        boolean isCustomerEUT = false;
        try
        {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null)
            {
                if (customerCode.equals("EUT"))
                    isCustomerEUT = true;
            }
        }
        catch (Exception e)
        {
            isCustomerEUT = false;
        }

        boolean isCustomerSMG = false;
        try
        {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null)
            {
                if (customerCode.equals("SMG"))
                    isCustomerSMG = true;
            }
        }
        catch (Exception e)
        {
            isCustomerSMG = false;
        }

        boolean hasDeliveryScans = false;

        // Each row's counters are added only after the key-change check. A change therefore
        // flushes the counts of the previous group before the new row is counted.
        while (rs.next())
        {
            productID = rs.getLong(1);
            finMeth = rs.getLong(3);
            size = rs.getLong(4);

            ds = new DeliveryScan();
            // Every scan is added to the note before the SMG duplicate check further down. A
            // repeated unique item is still attached as a scan even though it is not counted.
            ds.setUniqueItemLink(new UniqueItemLink(rs.getLong(15)));
            ds.setScanTimeStamp(rs.getTimestamp(16));
            ds.setBusinessUnit(new BusinessUnit(businessUnitID));
            ds.setProductLink(new ProductLink(productID));
            ds.setSizeDefinitionLink(new SizeDefinitionLink(size));
            ds.setFinishingMethod(new FinishingMethod(finMeth));
            ds.setChargeWashing(true);

            if (internalBUID > 0)
            {
                ds.setInternalProcessingBU(new BusinessUnit(internalBUID));
            }


            pn.addDeliveryScans(ds);
            outScanNoDelivery = rs.getInt(14);

            //Initialize the starting value
            if (prevProductID == -1 && prevFM == -1 && prevSize == -1)
            {
                prevProductID = productID;
                prevFM = finMeth;
                prevSize = size;
            }

            //Create the PackingNoteLine
            if (prevProductID != productID || prevFM != finMeth || prevSize != size)
            {
                PackingNoteLine pnl = new PackingNoteLine();

                // These lookups use the previous key because the line being closed belongs to the
                // previous group, not to the row just read.
                addAll = pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(deliveryDate, customerID, prevProductID, prevSize, prevFM, weekNo);
                addCog = pdProductListPerCustomer.isProductChargeWashOnlyForCog(deliveryDate, customerID, prevProductID, prevSize, prevFM);
                isFreeCleanChange = pdProductListPerCustomer.isFreeCleanChange(deliveryDate, customerID, prevProductID, prevSize, prevFM);
                // COG first-issue counts only matter when washing is charged for COG only.
                // Otherwise they are dropped, and NoChargeFirstIssue below takes the full wash
                // count.
                if (!addCog)
                    counterWashCog = 0;

                // Product, size and finishing method are built from the previous key, while the
                // codes and descriptions still hold the previous row's values. This is because
                // those values are read only after this block runs.
                Product product = new Product(prevProductID);
                SizeDefinition sizeDef = new SizeDefinition(prevSize);
                FinishingMethod fm = new FinishingMethod(prevFM);

                product.setCode(prodCode);
                product.setAllDescriptions(getSession().getCurrentLanguage(), prodDesc);
                DescriptionObject dobj = new DescriptionObject(); //ook long description
                dobj.setDescription(prodLongDesc);
                dobj.setLanguage(getSession().getCurrentLanguage());
                product.addLongDescription(dobj);

                sizeDef.setCode(sizeCode);
                sizeDef.setAllDescriptions(getSession().getCurrentLanguage(), sizeDesc);
                fm.setCode(fmCode);
                fm.setAllDescriptions(getSession().getCurrentLanguage(), fmDesc);

                pnl.setProduct(product);
                pnl.setSizeDefinition(sizeDef);
                pnl.setFinishingMethod(fm);

                // No-delivery counts are reported only when the OUTSCANNODELIVERY module is
                // present or the database is EUT. Otherwise they are forced to 0.
                pnl.setNoDeliveryAmount(!hasOutscanNoDelivery && !isCustomerEUT ? 0 : counterNoDelivery);
                pnl.setNoDeliveryAmountCOG(isCustomerEUT ? counterNoDeliveryCOG : 0);
                pnl.setChargeReturnFromCirc(isCustomerEUT ? counterChargeReturnFromCirc : 0);
                pnl.setChargeReturnFromCircCOG(isCustomerEUT ? counterChargeReturnFromCircCOG : 0);
                pnl.setDeliveredAmount(counter);
                // Example: 10 delivered with 4 free washes, 1 of which is COG, gives 3 here and 1
                // for COG.
                pnl.setNoChargeFirstIssue(counterWash - counterWashCog);
                pnl.setNoChargeFirstIssueCog(counterWashCog);
                if (!addAll)
                    pnl.setNoChargeActiveSeason(( counter - counterWash));
                if (addCog)
                    pnl.setDeliveredCogQty(counterCog);
                pnl.setPackingSequence(packSeq);
                pnl.setOrigin(2);

                pnl.setPackingNote(new PackingNote(packingNoteID));
                pnl.setDbFlag('I');
                pnl.setSystemUserID(getSysUserID());
                pnl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));

                if (pnl.getNoChargeActiveSeason() > 0 || pnl.getNoChargeFirstIssue() > 0 || pnl.getNoChargeFirstIssueCog() > 0)
                {
                    // Only the current scan, which is the first row of the new group, has its flag
                    // changed. Scans already added to the note keep true.
                    ds.setChargeWashing(false);
                }

                pnl.setQtyFreeCleanChange(isFreeCleanChange ? counterFreeCleanChange : 0);

                al.add(pnl);

                // All counters restart for the new group. chargeWashing and customerOwned are
                // overwritten per row, so they need no reset.
                counter = 0;
                counterWash = 0;
                counterWashCog = 0;
                counterCog = 0;
                counterNoDelivery = 0;
                counterChargeReturnFromCirc = 0;
                counterNoDeliveryCOG = 0;
                counterChargeReturnFromCircCOG = 0;
                counterFreeCleanChange = 0;

                // The key is updated after the flush so that the next change is compared against
                // the group now open.
                if (prevProductID != productID)
                    prevProductID = productID;
                if (prevFM != finMeth)
                    prevFM = finMeth;
                if (prevSize != size)
                    prevSize = size;
            }

            // At least one row was read, so a final line must be written after the loop.
            loop = true; //Indicate that a packing note line has to be created

            // These values describe the current row. They are used when this group is flushed on
            // the next key change or after the loop.
            packSeq = rs.getInt(2);
            prodCode = rs.getString(5);
            prodDesc = rs.getString(6);
            prodLongDesc = rs.getString(7);
            sizeCode = rs.getString(8);
            sizeDesc = rs.getString(9);
            fmCode = rs.getString(10);
            fmDesc = rs.getString(11);
            // Column 12 must not be null here, and only "Y" counts as charged. A null in column 13
            // is treated as not customer owned.
            chargeWashing = rs.getString(12).equals("Y") ? true : false;
            String s = rs.getString(13);
            if (!rs.wasNull())
            {
                customerOwned = s.equals("Y");
            }
            else
            {
                customerOwned = false;
            }

            if (isCustomerSMG)
            {
                // For SMG, consecutive rows with the same unique item are counted once. The check
                // only works because duplicates arrive next to each other.
                if (prevUniqueItemId == rs.getLong(15))
                {
                    continue;
                }
                else
                {
                    prevUniqueItemId = rs.getLong(15);
                }
            }

            // Out-scan codes 0 and 2 count as delivered. Any other code counts as not delivered,
            // and code 8 also counts as charged return from circulation.
            if (outScanNoDelivery != 0 && outScanNoDelivery != 2)
            {

                // EUT customer-owned items go to the COG no-delivery counter. Code 8 is then
                // counted in both the COG and non-COG return counters.
                if (isCustomerEUT && customerOwned)
                {
                    counterNoDeliveryCOG++;
                    if (outScanNoDelivery == 8)
                        counterChargeReturnFromCircCOG++;
                }
                else
                    counterNoDelivery++;

                if (outScanNoDelivery == 8)
                {
                    counterChargeReturnFromCirc++;
                }
            }

            else if (outScanNoDelivery == 0 || outScanNoDelivery == 2)
            {
                counter++;
                if (!chargeWashing)
                    counterWash++;
                if (customerOwned)
                    counterCog++;
                if (!chargeWashing && customerOwned)
                    counterWashCog++;
                // This flag still holds the value looked up for the previous group, or false
                // before any group has been flushed, so it does not match the current row's
                // product.
                if (isFreeCleanChange)
                {
                    // A scan adds to the free clean change count only when no earlier delivery
                    // scan exists for that item and scan time.
                    hasDeliveryScans = pdDeliveryScan.existsDeliveryScanForFreeCleanChange(ds.getUniqueItemLink().getID(), ds.getScanTimeStamp());
                    if (!hasDeliveryScans)
                        counterFreeCleanChange++;
                }
            }
        }

        //Create the last line
        if (loop == true)
        {
            PackingNoteLine pnl = new PackingNoteLine();

            addAll = pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(deliveryDate, customerID, prevProductID, prevSize, prevFM, weekNo);
            addCog = pdProductListPerCustomer.isProductChargeWashOnlyForCog(deliveryDate, customerID, prevProductID, prevSize, prevFM);
            isFreeCleanChange = pdProductListPerCustomer.isFreeCleanChange(deliveryDate, customerID, prevProductID, prevSize, prevFM);
            if (!addCog)
                counterWashCog = 0;

            // The last line uses the current key, which equals the previous key after the loop
            // because the key is updated on every change.
            Product product = new Product(productID);
            SizeDefinition sizeDef = new SizeDefinition(size);
            FinishingMethod fm = new FinishingMethod(finMeth);

            product.setCode(prodCode);
            product.setAllDescriptions(getSession().getCurrentLanguage(), prodDesc);
            DescriptionObject dobj = new DescriptionObject(); //ook long description
            dobj.setDescription(prodLongDesc);
            dobj.setLanguage(getSession().getCurrentLanguage());
            product.addLongDescription(dobj);

            sizeDef.setCode(sizeCode);
            sizeDef.setAllDescriptions(getSession().getCurrentLanguage(), sizeDesc);
            fm.setCode(fmCode);
            fm.setAllDescriptions(getSession().getCurrentLanguage(), fmDesc);

            pnl.setProduct(product);
            pnl.setSizeDefinition(sizeDef);
            pnl.setFinishingMethod(fm);
            // Unlike the in-loop flush, COG no-delivery here follows the same module or EUT rule
            // as the non-COG amount.
            pnl.setNoDeliveryAmount(!hasOutscanNoDelivery && !isCustomerEUT ? 0 : counterNoDelivery);
            pnl.setChargeReturnFromCirc(isCustomerEUT ? counterChargeReturnFromCirc : 0);
            pnl.setNoDeliveryAmountCOG(!hasOutscanNoDelivery && !isCustomerEUT ? 0 : counterNoDeliveryCOG);
            pnl.setChargeReturnFromCircCOG(isCustomerEUT ? counterChargeReturnFromCircCOG : 0);
            pnl.setDeliveredAmount(counter);
            pnl.setNoChargeFirstIssue(counterWash - counterWashCog);
            pnl.setNoChargeFirstIssueCog(counterWashCog);
            if (!addAll)
                pnl.setNoChargeActiveSeason(( counter - counterWash));
            if (addCog)
                pnl.setDeliveredCogQty(counterCog);
            pnl.setPackingSequence(packSeq);
            pnl.setOrigin(2);

            pnl.setPackingNote(new PackingNote(packingNoteID));
            pnl.setDbFlag('I');
            pnl.setSystemUserID(getSysUserID());
            pnl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));

            if (pnl.getNoChargeActiveSeason() > 0 || pnl.getNoChargeFirstIssue() > 0 || pnl.getNoChargeFirstIssueCog() > 0)
            {
                ds.setChargeWashing(false);
            }
            pnl.setQtyFreeCleanChange(isFreeCleanChange ? counterFreeCleanChange : 0);
            al.add(pnl);
        }
        return al;

    }

    /**
     * Returns 0 when there are no scans or on a handled error, 1 when only pool items are present,
     * 2 when only unique items are present, and 3 when both are present. It stops early once both
     * kinds have been seen.
     */
    @Override
    public int hasPackingNoteLineUniqueItems(long packingNoteLineID)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        String sqlStatement;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int hasUI = 0;

        try
        {
            // Scans are tied to the line through their packing note, distribution point and
            // delivery point, and through product, size and finishing method. This yields one row
            // per poolitem value.
            sqlStatement = "select u.poolitem, count(1) " +
                    " from deliveryscan d, packingnoteline pnl, packingnote pn, uniqueitem u " +
                    "where pnl.packingnoteline_id = ? " +

                    //packingnoteline	packingnote
                    "and pn.packingnote_id = pnl.packingnote_id " +

                    //packingnote => deliveryscan
                    "and d.packingnote_id = pn.packingnote_id " +
                    "and d.distributionpoint_link_id = pn.distributionpoint_id " +
                    "and d.deliverypoint_link_id = pn.deliverypoint_id " +

                    //packingnoteline => deliveryscan
                    "and d.product_link_id = pnl.product_id " +
                    "and d.sizedefinition_link_id = pnl.sizedefinition_id " +
                    "and d.finishingmethod_id = pnl.finishingmethod_id " +

                    "and d.uniqueitem_link_id = u.uniqueitem_id " +

                    " group by u.poolitem " +
                    " order by u.poolitem ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteLineID);
            rs = stmt.executeQuery();

            boolean bool = false;
            while (rs.next())
            {
                int pool = rs.getInt(1);


                // Only poolitem 1 counts as a pool item. Any other value counts as a unique item.
                bool = (pool == 1);

                if (bool && hasUI == 0)
                {
                    hasUI = 1; //Only pool item
                }
                else if (bool && hasUI == 2)
                {
                    hasUI = 3;
                    return hasUI;
                }
                else if (!bool && hasUI == 0)
                {
                    hasUI = 2; //Only unique item
                }
                else if (!bool && hasUI == 1)
                {
                    hasUI = 3;
                    return hasUI;
                }
            }

            return hasUI;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    @Override
    public int hasPackingNoteLineUniqueItemsForDeliveryNote(long packingNoteLineID)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        String sqlStatement;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int hasUI = 0;

        try
        {
            sqlStatement =
                    "select /*+ index(D XIE25SCAN)*/ u.poolitem, count(1)               from scan d, packingnoteline pnl, packingnote pn, uniqueitem u    where pnl.packingnoteline_id = ?                                     and pn.packingnote_id = pnl.packingnote_id                         and d.deliverynotenumber = pn.notenumber                           and d.product_link_id = pnl.product_id                             and d.sizedefinition_link_id = pnl.sizedefinition_id               and d.uniqueitem_link_id = u.uniqueitem_id                       group by u.poolitem                                               ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteLineID);
            rs = stmt.executeQuery();

            boolean bool = false;
            while (rs.next())
            {
                int pool = rs.getInt(1);


                bool = (pool == 1);

                if (bool && hasUI == 0)
                {
                    hasUI = 1; //Only pool item
                }
                else if (bool && hasUI == 2)
                {
                    hasUI = 3;
                    return hasUI;
                }
                else if (!bool && hasUI == 0)
                {
                    hasUI = 2; //Only unique item
                }
                else if (!bool && hasUI == 1)
                {
                    hasUI = 3;
                    return hasUI;
                }
            }

            return hasUI;
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    @Override
    protected void actionsAfterCreatePO(PackingNoteLine obj) throws ServerArchipelException
    {
        PackingNoteLine pnl = obj;
        Connection con = Transaction.getConnection();
        String sqlStatement;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        genericStoreAll(pnl.getID(), pnl.getAllDeliverySchemes());

        // Create also lines for non-see delivery schemes, if CREATEPNLINEPERDELSCHEME is set
        boolean createPnlLinePerDelScheme = false;
        try
        {
            // If the setting cannot be read, it is logged and treated as false, so the non-see
            // schemes are skipped.
            createPnlLinePerDelScheme = AppServer.getBooleanSettingValue("CREATEPNLINEPERDELSCHEME");
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "can not create CREATEPNLLINEPERDELSCHEME");
        }
        if (createPnlLinePerDelScheme)
        {
            genericStoreAll(pnl.getID(), pnl.getAllDeliverySchemesNonSee());
        }

        //Create or synchronize bulkline en bulk
        if (pnl.getPackingNote().getOrigin() == 7)
        {
            long bulkNoteID = getBulkNoteID(pnl.getID());
            //Create line if not exists
            if (!existLineInBulkNote(bulkNoteID, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID()))
            {
                //Create new line
                PackingNoteLine pnl2 = (PackingNoteLine) pnl.makeCopy();
                pnl2.setPackingNote(new PackingNote(bulkNoteID));
                // This create goes back through the same hooks, so the copy also gets its schemes,
                // details and contents. Its note is the bulk note, so the copy does not trigger
                // this branch again unless the bulk note has origin 7 too.
                pnl2.setID(create(pnl2));
            }
            synchronizeBulkPackingNoteLine(bulkNoteID, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());
        }

        // create the packing note line details
        ArrayList pnldls = pnl.getPackingNoteLineDetails();
        if (pnldls != null && pnldls.size() > 0)
        {
            Iterator itDetails = pnldls.iterator();

            PackingNoteLineDetails pnld = null;
            while (itDetails.hasNext())
            {
                pnld = (PackingNoteLineDetails) itDetails.next();
                pnld.setPackingNoteLine(pnl);
                genericCreate(pnld);
            }
        }

        createPackingNoteLineCPLs(pnl);

        if (!pnl.getProduct().isPack())
        {
            return;
        }

        // If product is a pack, insert contents

        // Get aggregate contents from the pack content module
        ArrayList contents = pdPackContents.getAggregateContent(pnl.getProduct().getID(), pnl.getPackingNote().getDeliveryDate());

        // If there aren't any contents are no sub-items to put in here
        if (contents == null || contents.size() == 0)
        {
            return;
        }

        try
        {
            sqlStatement = "insert into PACKINGNOTELINECONTENT(PACKINGNOTELINE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID,"
                    + " QUANTITY, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?) ";
            stmt = con.prepareStatement(sqlStatement);
            PackContents pc;
            Iterator it = contents.iterator();
            // All content rows of one line share one timestamp.
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());

            while (it.hasNext())
            {
                pc = (PackContents) it.next();
                stmt.clearParameters();
                stmt.setLong(1, pnl.getID());
                stmt.setLong(2, pc.getProduct().getID());
                stmt.setLong(3, pc.getSizeDefinition().getID());
                stmt.setLong(4, pc.getFinishingMethod().getID());
                stmt.setDouble(5, pc.getAmount());
                stmt.setLong(6, getSysUserID());
                stmt.setTimestamp(7, timestamp);

                stmt.execute();
            }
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
     * Writes one link row per standard delivery line. It does nothing when the list is null or
     * empty.
     */
    public void createPackingNoteLineCPLs(PackingNoteLine pnl) throws ServerArchipelException
    {
        if (pnl.getAllStandardDeliveryLines() == null || pnl.getAllStandardDeliveryLines().size() == 0)
        {
            return;
        }

        Connection conn = null;
        PreparedStatement stmt = null;
        long sysUserID = 0;
        java.sql.Timestamp currentTimestamp = new java.sql.Timestamp(System.currentTimeMillis());
        StandardDeliveryLine sdl = null;


        conn = Transaction.getConnection();
        sysUserID = getSysUserID();

        try
        {
            stmt = conn.prepareStatement(
                    "insert into packingnotelinecpl\n" +
                    "  (PACKINGNOTELINE_ID, STANDARDDELIVERYLINE_ID, SYSTEMUSER_ID, TIMESTAMP)\n" +
                    "\tvalues (?, ?, ?, ?)");

            for (Iterator it = pnl.getAllStandardDeliveryLines().iterator(); it.hasNext();)
            {
                sdl = (StandardDeliveryLine) it.next();

                stmt.setLong(1, pnl.getID());
                stmt.setLong(2, sdl.getID());
                stmt.setLong(3, sysUserID);
                stmt.setTimestamp(4, currentTimestamp);

                stmt.execute();
            }
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    @Override
    protected void actionsAfterRemovePO(long id) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        String sqlStatement;
        PreparedStatement stmt = null;

        try
        {
            // Content rows are always removed. Scheme rows are removed only when the setting is
            // on, which mirrors how they were created, and a failure to read the setting is
            // ignored and treated as off.
            sqlStatement = "delete PACKINGNOTELINECONTENT where PACKINGNOTELINE_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, id);

            stmt.execute();

            // delete in pnlineperdelschemenonsee
            boolean createPnlLinePerDelScheme = false;
            try
            {
                createPnlLinePerDelScheme = AppServer.getBooleanSettingValue("CREATEPNLINEPERDELSCHEME");
            }
            catch (Exception e)
            {
            }
            if (createPnlLinePerDelScheme)
            {
                // The first statement is closed before the variable is reused. The finally block
                // then closes only the second one.
                DbUtils.close(stmt);
                stmt = con.prepareStatement("delete pnlineperdelschemenonsee where PACKINGNOTELINE_ID = ?");
                stmt.setLong(1, id);
                stmt.execute();
            }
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

    @Override
    protected void actionsAfterCreate(PackingNoteLine obj)
            throws ServerArchipelException
    {
        // A plain create runs the same follow-up steps as a PO create.
        actionsAfterCreatePO(obj);
    }


    @Override
    public ArrayList createUnrelatedLoan(long packingNoteId, long headerID, Product product,
            SizeDefinition sizeDefinition)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement =
                    "select SUM(PNL.VARIATIONAMOUNT), MIN(PNL.PACKINGNOTELINE_ID) "
                    + "FROM PACKINGNOTELINE PNL, "
                    + "INVOICELINEPRODUCT ILP, "
                    + "INVOICELINE IL "
                    + "WHERE "
                    + "    PNL.PACKINGNOTE_ID = ? "
                    + "AND "
                    + "    IL.INVOICEHEADER_ID = ? "
                    + "AND "
                    + "    IL.INVOICELINETYPE_ID = " + String.valueOf(1) + " "
                    + "AND "
                    + "    IL.INVOICELINE_ID = ILP.INVOICELINE_ID "
                    + "AND "
                    + "    ILP.RELATEDPRODUCT = " + String.valueOf(2) + " "
                    + "AND "
                    + "    PNL.PRODUCT_ID = ? "
                    + "AND "
                    + "    PNL.SIZEDEFINITION_ID = ? "
                    + "AND "
                    + "    PNL.PRODUCT_ID = ILP.PRODUCT_LINK_ID "
                    + "AND "
                    + "    PNL.SIZEDEFINITION_ID = ILP.SIZEDEFINITION_LINK_ID "
                    + "AND "
                    + "    PNL.FINISHINGMETHOD_ID = ILP.FINISHINGMETHOD_ID ";

            stmt = con.prepareStatement(sqlStatement);

            int i = 1;

            stmt.setLong(i++, packingNoteId);
            stmt.setLong(i++, headerID);
            stmt.setLong(i++, product.getID());
            stmt.setLong(i++, sizeDefinition.getID());

            rs = stmt.executeQuery();

            // An aggregate without group by always returns one row, so the else branch is normally
            // not reached. When nothing matches, SUM and MIN are SQL null and getLong reads them
            // as 0. The list is the variation sum followed by the lowest line ID.
            if (rs.next()) {

                ArrayList result = new ArrayList();
                result.add(Long.valueOf(rs.getLong(1)));
                result.add(Long.valueOf(rs.getLong(2)));

                return result;
            } else {
                return null;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList<Long> createRelatedLoan(Date deliveryDate, long distributionPointID,
            long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement =
                    "select distinct PNL.VARIATIONAMOUNT, RC.REASONCODE_ID, PN.NOTENUMBER, PNL.PACKINGNOTELINE_ID "
                    + "FROM PACKINGNOTE PN, "
                    + "INVOICEHEADER IH, "
                    + "PACKINGNOTELINE PNL, "
                    + "INVOICELINEPRODUCT ILP, "
                    + "INVOICELINE IL, "
                    + "     INVOICELINEADJUST ILA, "
                    + "     REASONCODE RC "
                    + "WHERE "
                    + "    PN.ORIGIN = " + String.valueOf(5) + " "
                    + "AND "
                    + "    PN.DELIVERYDATE = ? "
                    + "AND "
                    + "    PN.DISTRIBUTIONPOINT_ID = ? "
                    + "AND "
                    + "    PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID "
                    + "AND "
                    + "    IH.INVOICEHEADER_ID = PNL.INVOICEHEADER_ID "
                    + "AND "
                    + "    IH.DELTOCUSTOMER_LINK_ID = ? "
                    + "AND "
                    + "    IL.INVOICEHEADER_ID = PNL.INVOICEHEADER_ID "
                    + "AND "
                    + "    IL.INVOICELINETYPE_ID = " + String.valueOf(1) + " "
                    + "AND "
                    + "    IL.INVOICELINE_ID = ILP.INVOICELINE_ID "
                    + "AND "
                    + "    ILP.RELATEDPRODUCT = " + String.valueOf(1) + " "
                    + "AND "
                    + "    PNL.PRODUCT_ID = ? "
                    + "AND "
                    + "    PNL.SIZEDEFINITION_ID = ? "
                    + "AND "
                    + "    PNL.FINISHINGMETHOD_ID = ? "
                    + "AND "
                    + "    PNL.PRODUCT_ID = ILP.PRODUCT_LINK_ID "
                    + "AND "
                    + "    PNL.SIZEDEFINITION_ID = ILP.SIZEDEFINITION_LINK_ID "
                    + "AND "
                    + "    PNL.FINISHINGMETHOD_ID = ILP.FINISHINGMETHOD_ID "
                    + "AND "
                    + "     ILA.INVOICELINE_ID = IL.INVOICELINE_ID "
                    + "AND "
                    + "     ILA.REASONCODE_ID = RC.REASONCODE_ID "
                    + "AND "
                    + "     RC.INVENTORYTRIGGER = " + String.valueOf(3)
                    + " ORDER BY PNL.PACKINGNOTELINE_ID DESC";

            stmt = con.prepareStatement(sqlStatement);

            int i = 1;

            stmt.setDate(i++, deliveryDate);
            stmt.setLong(i++, distributionPointID);
            stmt.setLong(i++, customerID);
            stmt.setLong(i++, productID);
            stmt.setLong(i++, sizeDefinitionID);
            stmt.setLong(i++, finishingMethodID);

            long variationAmtSum = 0;
            long lastPackingNoteNumber = 0;
            long lastReasonCodeID = 0;

            rs = stmt.executeQuery();

            // Rows come ordered by line ID descending, so the first row's reason code and note
            // number are those of the newest line. Non-zero values are kept and never overwritten.
            // Variation amounts are summed over all rows. Because of distinct, rows identical in
            // all four columns count only once.
            while (rs.next()) {
                variationAmtSum += rs.getLong(1);
                if (lastReasonCodeID == 0) {
                    lastReasonCodeID = rs.getLong(2);
                }
                if (lastPackingNoteNumber == 0) {
                    lastPackingNoteNumber = rs.getLong(3);
                }
            }

            ArrayList<Long> result = new ArrayList<Long>();
            result.add(Long.valueOf(variationAmtSum));
            result.add(Long.valueOf(lastReasonCodeID));
            result.add(Long.valueOf(lastPackingNoteNumber));

            // Always three entries, in this order: variation sum, reason code ID, note number.
            // When no row matches, all three are 0. On an exception the method returns null
            // instead.
            return result;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    @Override
    public int getQuantityPackingNoteLines(long customerID, long productID, long sizeID,
            long finishingID, Date startDate, Date endDate) throws ServerArchipelException {

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement
                    = "select sum(a.deliveredamount) "
                    + "from packingnoteline a, packingnote b, distributionpoint c, department d, status s "
                    + "where a.packingnote_id = b.packingnote_id "
                    + "and b.distributionpoint_id = c.distributionpoint_id "
                    + "and c.department_id = d.department_id "
                    + "and d.customer_id = ? "
                    + "and b.status_id = s.status_id "
                    + "and a.product_id = ? "
                    + "and a.sizedefinition_id = ? "
                    + "and a.finishingmethod_id = ? "
                    + "and b.deliverydate >= ? "
                    + "and b.deliverydate <= ? "
                    + "and s.code <> ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setLong(4, finishingID);
            stmt.setDate(5, startDate);
            stmt.setDate(6, endDate);
            stmt.setString(7, "40");
            rs = stmt.executeQuery();

            // The sum is SQL null when no line matches, and getInt turns that into 0. Notes with
            // status code "40" are excluded. Both delivery date bounds are inclusive.
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return 0;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    protected void actionsAfterStore(PackingNoteLine po) throws ServerArchipelException {
        actionsAfterStorePO(po);
    }

    @Override
    protected void actionsAfterStorePO(PackingNoteLine po) throws ServerArchipelException {

        PackingNoteLine pnl = po;

        // update delivered amount in packingnotelineperdelscheme
        ArrayList lines = genericLoadAll(pnl.getID(), PackingNoteLinePerDelScheme.class);

        // The delivered quantity is copied only when exactly one per-scheme row exists. With zero
        // or several rows, nothing is updated.
        if (lines != null && lines.size() == 1) {

            PackingNoteLinePerDelScheme pnlds = (PackingNoteLinePerDelScheme) lines.get(0);

            pnlds.setDeliveredQty(pnl.getDeliveredAmount());

            genericStore(pnlds);
        }
        
        boolean createPnlLinePerDelScheme = false;
        
        try
        {
            // If the setting cannot be read, the error is only logged and the flag stays false, so
            // the non-see rows are skipped and the store still goes on.
            createPnlLinePerDelScheme = AppServer.getBooleanSettingValue("CREATEPNLINEPERDELSCHEME"); 
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "can not create CREATEPNLLINEPERDELSCHEME");
        }        
        
        if(createPnlLinePerDelScheme)
        {
            ArrayList linesNonSee = genericLoadAll(pnl.getID(), PnLinePerDelSchemeNonSee.class);
            
            // Same one-row-only rule as above, applied to the non-see per-scheme rows.
            if (linesNonSee != null && linesNonSee.size() == 1) {

                PnLinePerDelSchemeNonSee pnldsNonSee = (PnLinePerDelSchemeNonSee) linesNonSee.get(0);

                pnldsNonSee.setDeliveredQty(pnl.getDeliveredAmount());

                genericStore(pnldsNonSee);
            }
        }
        
        // update bulk packing note line
        if (isBinPackingNoteLine(pnl.getID())) {
            // Recomputes the bulk line from scratch rather than adding a delta, so it stays right
            // when this line's delivered amount has been changed several times.
            long bulkNoteID = getBulkNoteID(pnl.getID());          
            synchronizeBulkPackingNoteLine(bulkNoteID,
                    pnl.getProduct().getID(),
                    pnl.getSizeDefinition().getID(),
                    pnl.getFinishingMethod().getID());
        }
    }

    @Override
    public String getDelSchemeCodeForPackingNoteLine(long customerID, long productID, long sizeID, long finMethID, Date deliveryDate) throws ServerArchipelException {

        Connection con = Transaction.getConnection();

        int delayed = -1;
        String code = "";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement
                    = "select /*+index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ plpc.delayedevenexchange, plpc.productlistpercustomer_id from productlistpercustomer plpc where plpc.customer_id = ? "
                    + "      and plpc.product_id = ? "
                    + "      and plpc.sizedefinition_id = ? "
                    + "      and plpc.finishingmethod_id = ? "
                    + "      and plpc.dateactive <= ? "
                    + "      and plpc.dateinactive >= ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setLong(4, finMethID);
            stmt.setDate(5, deliveryDate);
            stmt.setDate(6, deliveryDate);
            rs = stmt.executeQuery();

            // First looks for a product-list row for the exact size that is active on the delivery
            // date. Only the first row returned is used.
            if (rs.next()) { // via size

                delayed = rs.getInt(1);
                long plpcID = rs.getLong(2);

                // A non-zero delayedevenexchange means no delivery scheme code applies, so an
                // empty string is returned at once.
                if (delayed != 0) {
                    return "";
                }

                // Close the first query's result set and statement before the variables are
                // reused. Otherwise finally would close only the last ones, and these would be
                // left open.
                rs.close();
                stmt.close();

                sqlStatement
                        = "select t.season_id, "
                        + "        (select season.code from season "
                        + "            where season.season_id = t.season_id) season_code, "
                        + "       t.deliveryscheme_id, "
                        + "       (select ds.code from deliveryscheme ds "
                        + "            where ds.deliveryscheme_id = t.deliveryscheme_id) ds_code "
                        + "from standarddeliveryline t "
                        + "where t.productlistpercustomer_id = ? "
                        + "    and t.dateactive <= ? "
                        + "    and t.dateinactive >= ? ";

                stmt = con.prepareStatement(sqlStatement);

                stmt.setLong(1, plpcID);
                stmt.setDate(2, deliveryDate);
                stmt.setDate(3, deliveryDate);
                rs = stmt.executeQuery();

                // Prefers the delivery scheme code, column 4. If that is null it falls back to the
                // season code, column 2, and if both are null it uses an empty string. Only the
                // first matching standard delivery line is used.
                if (rs.next()) {
                    code = rs.getString(4);
                    if (rs.wasNull()) {
                        code = rs.getString(2);
                        if (rs.wasNull()) {
                            code = "";
                        }
                    }
                }

            } else { // via the * size

                rs.close();
                stmt.close();

                sqlStatement
                        = "select /*+index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ plpc.delayedevenexchange, plpc.productlistpercustomer_id from productlistpercustomer plpc, sizedefinition s where plpc.customer_id = ? "
                        + "      and plpc.product_id = ? "
                        + "      and plpc.sizedefinition_id = s.sizedefinition_id and s.code = '*' "
                        + "      and plpc.finishingmethod_id = ? "
                        + "      and plpc.dateactive <= ? "
                        + "      and plpc.dateinactive >= ? ";

                stmt = con.prepareStatement(sqlStatement);

                stmt.setLong(1, customerID);
                stmt.setLong(2, productID);
                stmt.setLong(3, finMethID);
                stmt.setDate(4, deliveryDate);
                stmt.setDate(5, deliveryDate);
                rs = stmt.executeQuery();

                if (rs.next()) {

                    delayed = rs.getInt(1);
                    long plpcID = rs.getLong(2);

                    if (delayed != 0) {
                        return "";
                    }

                    rs.close();
                    stmt.close();

                    sqlStatement
                            = "select t.season_id, "
                            + "        (select season.code from season "
                            + "            where season.season_id = t.season_id) season_code, "
                            + "       t.deliveryscheme_id, "
                            + "       (select ds.code from deliveryscheme ds "
                            + "            where ds.deliveryscheme_id = t.deliveryscheme_id) ds_code "
                            + "from standarddeliveryline t "
                            + "where t.productlistpercustomer_id = ? "
                            + "    and t.dateactive <= ? "
                            + "    and t.dateinactive >= ? ";

                    stmt = con.prepareStatement(sqlStatement);

                    stmt.setLong(1, plpcID);
                    stmt.setDate(2, deliveryDate);
                    stmt.setDate(3, deliveryDate);
                    rs = stmt.executeQuery();

                    if (rs.next()) {
                        code = rs.getString(4);
                        if (rs.wasNull()) {
                            code = rs.getString(2);
                            if (rs.wasNull()) {
                                code = "";
                            }
                        }
                    }

                }

            }

            // Guards against a non-null-flagged null from getString, so callers never receive
            // null.
            if (code == null) {
                code = "";
            }

            return code;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return "";
        } finally {
            DbUtils.close(rs, stmt);
        }

    }

    @Override
    public void updateBulkPackingNoteLine(
            long packingNoteID,
            long productID,
            long sizeID,
            long finMethID,
            int toBeDeliveredAmount,
            int varAmount,
            int standardAmount)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;

        try {

            // Adds deltas to the current column values instead of setting them. Calling this twice
            // with the same amounts counts them twice. TOBEDELIVEREDAMOUNT and ACTUALDELIVERY both
            // get toBeDeliveredAmount, bound at index 1 and index 4. Every line of the note
            // matching product, size and finishing method is changed.
            String sqlStatement
                    = "update PACKINGNOTELINE "
                    + "set TOBEDELIVEREDAMOUNT = TOBEDELIVEREDAMOUNT + ?, "
                    + "VARIATIONAMOUNT = VARIATIONAMOUNT + ?, "
                    + "STANDARDAMOUNT = STANDARDAMOUNT + ?, "
                    + "ACTUALDELIVERY = ACTUALDELIVERY + ?, "
                    + "SYSTEMUSER_ID = ?, "
                    + "TIMESTAMP = ? "
                    + "where PACKINGNOTE_ID = ? "
                    + "and PRODUCT_ID = ? "
                    + "and SIZEDEFINITION_ID = ? "
                    + "and FINISHINGMETHOD_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            stmt.setInt(index++, toBeDeliveredAmount);
            stmt.setInt(index++, varAmount);
            stmt.setInt(index++, standardAmount);
            stmt.setInt(index++, toBeDeliveredAmount);
            stmt.setLong(index++, this.getSysUserID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, packingNoteID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeID);
            stmt.setLong(index++, finMethID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void updateBulkPackingNoteLineWithDelivered(
            long packingNoteID,
            long productID,
            long sizeID,
            long finMethID,
            int toBeDeliveredAmount,
            int varAmount,
            int standardAmount,
            int deliveredAmount)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;

        try {

            // Same delta update as updateBulkPackingNoteLine, but deliveredAmount is also added to
            // DELIVEREDAMOUNT.
            String sqlStatement
                    = "update PACKINGNOTELINE "
                    + "set TOBEDELIVEREDAMOUNT = TOBEDELIVEREDAMOUNT + ?, "
                    + "VARIATIONAMOUNT = VARIATIONAMOUNT + ?, "
                    + "STANDARDAMOUNT = STANDARDAMOUNT + ?, "
                    + "ACTUALDELIVERY = ACTUALDELIVERY + ?, "
                    + "DELIVEREDAMOUNT = DELIVEREDAMOUNT + ?, "
                    + "SYSTEMUSER_ID = ?, "
                    + "TIMESTAMP = ? "
                    + "where PACKINGNOTE_ID = ? "
                    + "and PRODUCT_ID = ? "
                    + "and SIZEDEFINITION_ID = ? "
                    + "and FINISHINGMETHOD_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            stmt.setInt(index++, toBeDeliveredAmount);
            stmt.setInt(index++, varAmount);
            stmt.setInt(index++, standardAmount);
            stmt.setInt(index++, toBeDeliveredAmount);
            stmt.setInt(index++, deliveredAmount);
            stmt.setLong(index++, this.getSysUserID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, packingNoteID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeID);
            stmt.setLong(index++, finMethID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    public boolean isBinPackingNoteLine(long packingnotelineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement =
                    "select b.origin from packingnoteline a,packingnote b "
                    + "where a.packingnote_id = b.packingnote_id "
                    + "and a.packingnoteline_id = ? ";
            
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, packingnotelineID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                // A line counts as a bin line only when its note has origin 7. A missing line
                // returns false.
                return (rs.getInt(1) == 7);
            } 
            else 
            {
                return false;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    public long getBulkNoteID(long packingnotelineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement =
                    "select b.bulkpackingnote_id from packingnoteline a,packingnote b "
                    + "where a.packingnote_id = b.packingnote_id "
                    + "and a.packingnoteline_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, packingnotelineID);

            rs = stmt.executeQuery();

            // Returns 0 when the line does not exist, and also when the stored bulk ID is null.
            if (rs.next()) {
                return rs.getLong(1);
            } else {
                return 0;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    public boolean existLineInBulkNote(
            long bulkNoteID,
            long productID,
            long sizeID,
            long finishingMethodID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {

            String sqlStatement =
                    "select a.packingnoteline_id from packingnoteline a "
                    + "where a.packingnote_id = ? "
                    + "and a.product_id = ? "
                    + "and a.sizedefinition_id = ? "
                    + "and a.finishingmethod_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, bulkNoteID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setLong(4, finishingMethodID);

            rs = stmt.executeQuery();

            // True as soon as one matching line exists in the bulk note. Duplicates are not
            // counted.
            if (rs.next()) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public void synchronizeBulkPackingNoteLine(
            long bulkNoteID,
            long productID,
            long sizeID,
            long finishingMethodID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;

        try {
            
            // Recomputes the bulk note's own line from its child notes, so calling it again gives
            // the same result. Only notes whose bulkpackingnote_id points at this bulk note count.
            // The bulk note's own row is excluded by packingnote_id <> bulkpackingnote_id, so it
            // never adds to itself. Notes with status code "40" are also left out. The outer
            // update touches only rows where packingnote_id is the bulk note ID and product, size
            // and finishing method match. When no child row matches, coalesce writes 0 and not
            // null. For example, two child lines delivering 3 and 5 set the bulk line to 8.
            String sqlStatement =
            "update packingnoteline "
            + "set deliveredamount = coalesce(( "
            + "    select --+index(a XAK2PACKINGNOTELINE) \n sum(a.deliveredamount) "
            + "    from packingnoteline a,packingnote b,status s "
            + "    where a.packingnote_id = b.packingnote_id "
            + "    and b.bulkpackingnote_id = ? "
            + "    and b.packingnote_id <> b.bulkpackingnote_id "
            + "    and b.status_id = s.status_id "
            + "    and s.code <> ? "
            + "    and a.product_id = ? "
            + "    and a.sizedefinition_id = ? "
            + "    and a.finishingmethod_id = ?),0), "
            + "systemuser_id = ?,"
            + "timestamp = ? "
            + "where packingnote_id = ? "
            + "and product_id = ? "
            + "and sizedefinition_id = ? "
            + "and finishingmethod_id = ? ";

            stmt = con.prepareStatement(sqlStatement);

            // The bulk note ID is bound twice, here and at index 8. Product, size and finishing
            // method are also bound twice, because the subquery and the outer where clause each
            // need them.
            stmt.setLong(1, bulkNoteID);
            stmt.setString(2, "40");
            stmt.setLong(3, productID);
            stmt.setLong(4, sizeID);
            stmt.setLong(5, finishingMethodID);
            stmt.setLong(6, this.getSysUserID());
            stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(8, bulkNoteID);
            stmt.setLong(9, productID);
            stmt.setLong(10, sizeID);
            stmt.setLong(11, finishingMethodID);

            stmt.executeUpdate();

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    protected void actionsBeforeRemove(long parentID, PackingNoteLine po) throws ServerArchipelException {
        actionsBeforeRemovePO(po.getID());
    }

    @Override
    protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {

        // load the line to get its product, size and finishing method
        PackingNoteLine pnl = new PackingNoteLine(id);
        // The line must be loaded first, because only its ID is known here and the bulk key needs
        // product, size and finishing method.
        loadInfo(pnl);

        // update bulk packing note line
        if (isBinPackingNoteLine(pnl.getID())) {
            long bulkNoteID = getBulkNoteID(pnl.getID());          
            synchronizeBulkPackingNoteLine(bulkNoteID,
                    pnl.getProduct().getID(),
                    pnl.getSizeDefinition().getID(),
                    pnl.getFinishingMethod().getID());
        }
    }


	/**
	 * Removes packingnoteline rows with amount = 0
	 * @param packingnoteID
	 * @throws ServerArchipelException
	 */
	@Override
	public void removeLinesWithDeliveredAmountZero(long packingnoteID) throws ServerArchipelException {
		// Both deletes run on the connection of the current transaction. The activestockdelivery
		// rows go first because that delete finds its rows through the packingnoteline rows, which
		// the second delete removes.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {

			//delete lines in activeStockDelivery
			stmt = con.prepareStatement("delete from activestockdelivery " +
					"where exists (select pnl.packingnoteline_id from packingnoteline pnl " +
					"\t\t\t\t\t\t\twhere pnl.packingnoteline_id = activestockdelivery.packingnoteline_id and " +
					"\t\t\t\t\t\t\t\t\t\tpnl.packingnote_id = ? and " +
					"\t\t\t\t\t\t\t\t\t\tpnl.deliveredamount = 0 and pnl.standardamount = 0 and pnl.variationamount = 0 and pnl.autoreplacementqty = 0 and pnl.noDeliveryAmount = 0" +
					" and nvl(pnl.nodeliveryamountcog,0) = 0) "
			);
			stmt.setLong(1, packingnoteID);
			stmt.executeUpdate();
			stmt.close();

			//delete packingnoteline rows
			stmt = con.prepareStatement("delete from PACKINGNOTELINE pnl " +
					"where pnl.PACKINGNOTE_ID = ? and " +
					"pnl.DELIVEREDAMOUNT = 0 " +
					"AND pnl.STANDARDAMOUNT = 0 " +
					"AND pnl.VARIATIONAMOUNT = 0 " +
					"AND pnl.AUTOREPLACEMENTQTY = 0 " +
					"AND pnl.NODELIVERYAMOUNT = 0 " +
					"AND NVL(NODELIVERYAMOUNTCOG,0) = 0 " +
					"and not exists (select 1 from deliveryvariations dv " +
							"where dv.packingnote_id = pnl.packingnote_id and " +
							"dv.product_id = pnl.product_id and dv.sizedefinition_id = pnl.sizedefinition_id and " +
							"dv.finishingmethod_id = pnl.finishingmethod_id and " +
							"dv.processed = ? and dv.amount < 0"
					+")"
			);
			stmt.setLong(1, packingnoteID);
			// The processed flag is bound as a parameter, and only variations marked Y protect a
			// line.
			stmt.setString(2, "Y"); // processed
			long rowsDeleted = stmt.executeUpdate();
			logger.debug("removeLinesWithDeliveredAmountZero, rowsDeleted: " + rowsDeleted);


		} catch (Exception e) {
			// Errors go to the shared handler. Whether the method then throws depends on that
			// handler, and the first delete may already have run.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * @return the origin of the packing note, or 0 if the packing note is not found
	 */
	public int getOriginPackingNote(long packingnoteID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select origin from packingnote where packingnote_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				return rs.getInt(1);
			}

			return 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * @return ArrayList of items with property storeActiveStockLocation == Y
	 */
	@Override
	public ArrayList getLinesForActiveStockDelivery(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";
		try {
			sqlStatement = "select b.packingnoteline_id," +
					"a.packingnote_id,"+
					"a.distributionpoint_id," +
					"e.department_id, f.customer_id,f.customerrelated, f.debtor_id, f.masteraccount_id, f.commoncustomer_id, f.othercustomer_id, " +
					"b.product_id, b.sizedefinition_id, b.finishingmethod_id, b.standardamount, b.variationamount, b.putuptype, " +
					"c.typeofmerchandise, c.uniquepoolitem, a.stopnumber," +
					"f.customernumber, f.name, " + 	//customerNo
					"c.code," + getCFsDescriptionSubSelect("b.product_id", "product") + "," +
					"g.code," + getCFsDescriptionSubSelect("b.sizedefinition_id", "sizedefinition") + "," +
					"a.notenumber" +
					" from packingnote a, packingnoteline b, product c ,distributionpoint d,department e,customer f, sizedefinition g, status s" +
					" where a.routecontrol_id = ?" +
					" and a.packingnote_id = b.packingnote_id and b.product_id = c.product_id" +
					" and b.sizedefinition_id = g.sizedefinition_id" +
					" and c.storeactivestocklocation = 'Y'" +
					" and a.distributionpoint_id = d.distributionpoint_id and d.department_id = e.department_id and e.customer_id = f.customer_id" +
					" and a.status_id = s.status_id and (s.code = ? or s.code = ?) ";
			//set-up statement
			stmt = con.prepareStatement(sqlStatement);
			// The first two parameters belong to the description sub-selects, which come before
			// the where clause in the SQL text. The order of the binds has to follow where the
			// placeholders sit in the string.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			// Only packing notes whose status code is 10 or 20 are returned.
			stmt.setLong(3, routeControlID);
			stmt.setString(4, "10");
			stmt.setString(5, "20");

			//execute query
			ArrayList al = new ArrayList();
			rs = stmt.executeQuery();
			// Each row builds a new object graph for note, distribution point, department and
			// customer. Lines on the same packing note do not share objects.
			while (rs.next()) {     //create all requested objects
				PackingNoteLine pnl = new PackingNoteLine(rs.getLong(1));
				pnl.setPackingNote(new PackingNote(rs.getLong(2)));
				pnl.getPackingNote().setDistributionPoint(new DistributionPoint(rs.getLong(3)));
				pnl.getPackingNote().getDistributionPoint().setDepartment(new Department(rs.getLong(4)));
				pnl.getPackingNote().getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(5)));
				pnl.getPackingNote().getDistributionPoint().getDepartment().getCustomer().setCustomerRelated(rs.getInt(6));
				pnl.getPackingNote().getDistributionPoint().getDepartment().getCustomer().setDebtor(new Debtor(rs.getLong(7)));
				pnl.getPackingNote().getDistributionPoint().getDepartment().getCustomer().setMasterAccount(new MasterAccount(rs.getLong(8)));
				pnl.getPackingNote().getDistributionPoint().getDepartment().getCustomer().setCommonCustomer(new Customer(rs.getLong(9)));
				pnl.getPackingNote().getDistributionPoint().getDepartment().getCustomer().setOtherCustomer(new Customer(rs.getLong(10)));
				pnl.setProduct(new Product(rs.getLong(11)));
				pnl.setSizeDefinition(new SizeDefinition(rs.getLong(12)));
				pnl.setFinishingMethod(new FinishingMethod(rs.getLong(13)));
				pnl.setStandardAmount(rs.getInt(14));
				pnl.setVariationAmount(rs.getInt(15));
				pnl.setPutUpType(rs.getInt(16));
				pnl.getProduct().setTypeOfMerchandise(rs.getInt(17));
				// This call throws if uniquepoolitem is null in the database.
				pnl.getProduct().setUniquePoolItem(rs.getString(18).equals("Y"));
				pnl.getPackingNote().setStopNumber(rs.getInt(19));
				pnl.getPackingNote().getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getLong(20));
				pnl.getPackingNote().getDistributionPoint().getDepartment().getCustomer().setName(rs.getString(21));
				pnl.getProduct().setCode(rs.getString(22));
				// Descriptions are tagged with the session language, the same language bound for
				// the sub-selects.
				pnl.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(23)));
				pnl.getSizeDefinition().setCode(rs.getString(24));
				pnl.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(25)));
				pnl.getPackingNote().setNoteNumber(rs.getLong(26));
				al.add(pnl);
			}

			return al;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// On failure this returns null, not an empty list, so callers have to check for null.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * @return ArrayList of items with PutUpType = 4
	 */
	@Override
	public ArrayList getLinesForOutscanPerRoute(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";
		try {
			sqlStatement = "select b.packingnoteline_id," +
					"a.packingnote_id,"+
					"b.product_id, b.sizedefinition_id, b.finishingmethod_id, b.standardamount, b.variationamount," +
					"c.code," + getCFsDescriptionSubSelect("b.product_id", "product") + "," +
					"g.code," + getCFsDescriptionSubSelect("b.sizedefinition_id", "sizedefinition") + "," +
					"s.code " +
					" from packingnote a, packingnoteline b, product c, sizedefinition g, status s" +
					" where a.routecontrol_id = ?" +
					" and a.packingnote_id = b.packingnote_id and b.product_id = c.product_id" +
					" and b.sizedefinition_id = g.sizedefinition_id" +
					" and b.putuptype = 4" +
					" and a.status_id = s.status_id and (s.code = ? or s.code = ?) ";
			//set-up statement
			stmt = con.prepareStatement(sqlStatement);
			// As in getLinesForActiveStockDelivery, the two language binds fill the sub-select
			// placeholders ahead of the route parameter.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			stmt.setLong(3, routeControlID);
			stmt.setString(4, "10");
			stmt.setString(5, "20");

			//execute query
			ArrayList al = new ArrayList();
			rs = stmt.executeQuery();
			while (rs.next()) {     //create all requested objects
				PackingNoteLine pnl = new PackingNoteLine(rs.getLong(1));
				pnl.setPackingNote(new PackingNote(rs.getLong(2)));
				pnl.setProduct(new Product(rs.getLong(3)));
				pnl.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
				pnl.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
				pnl.setStandardAmount(rs.getInt(6));
				pnl.setVariationAmount(rs.getInt(7));
				pnl.getProduct().setCode(rs.getString(8));
				pnl.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(9)));
				pnl.getSizeDefinition().setCode(rs.getString(10));
				pnl.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(11)));
				// Only the status code is loaded into a new Status. The ID of that Status is not
				// read.
				pnl.getPackingNote().setStatus(new Status());
				pnl.getPackingNote().getStatus().setCode(rs.getString(12));
				al.add(pnl);
			}

			return al;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * @return the free of charge reason of the packing note, or null if none is set
	 */
	public ReasonCode getFreeOfChargeReason(long packingnoteID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select freeofchargereason_id from packingnote where packingnote_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				long id = rs.getLong(1);
				// freeofchargereason_id is nullable. getLong returns 0 for SQL NULL, so wasNull
				// separates "no reason" from an ID of 0.
				if( rs.wasNull() ){
					return null;
				}

				return new ReasonCode(id);
			}

			return null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Return query for fetching info for locking and getting update info
	 */
	private static String getLockAndGetUpdateInfo() {
		// The FOR UPDATE locks the line row until the current transaction ends.
		return "select systemuser_id, timestamp from PACKINGNOTELINE where packingnoteline_id = ? for update";
	}

	@Override
	protected void actionsBeforeStore(PackingNoteLine po) throws ServerArchipelException {
		super.actionsBeforeStore(po);
		PackingNoteLine pnl = po;

		// Custom code and description are looked up only when both are empty. A line that has
		// either one set keeps its values.
		if ((pnl.getCustomCode() == null || pnl.getCustomCode().equals("")) && (pnl.getCustomDesc() == null || pnl.getCustomDesc().equals(""))) {
			this.setCustomCodeAndDesc(po);
		}

	}

	/**
	 * Actions that must be performed before the packingnoteline is created.
	 * @throws ServerArchipelException if an error occurs while adding the pnl.
	 * @param obj PackingNoteLine object to be added (create).
	 */
	@Override
	protected void actionsBeforeCreate(PackingNoteLine obj) throws ServerArchipelException {
		this.actionsBeforeCreatePO(obj);
	}

	/**
	 * Actions that must be performed before the packingnoteline is created.
	 * @throws ServerArchipelException if an error occurs while adding the pnl.
	 * @param po PackingNoteLine object to be added (create).
	 */
	@Override
	protected void actionsBeforeCreatePO(PackingNoteLine po) throws ServerArchipelException {
		// This calls the superclass actionsBeforeCreate, not its own override. A call back to
		// this.actionsBeforeCreate would loop forever, since that method delegates here.
		super.actionsBeforeCreate(po);
		PackingNoteLine pnl = po;

		if ((pnl.getCustomCode() == null || pnl.getCustomCode().equals("")) && (pnl.getCustomDesc() == null || pnl.getCustomDesc().equals(""))) {
			this.setCustomCodeAndDesc(po);
		}

		if (pnl.isDetPlantProductSettings() && pnl.getPackingNote() != null && pnl.getPackingNote().getDistributionPoint() != null) {
			// This reassigns pnl with the result of getProductPlantSettings. The checks below use
			// that result, which may be a different object from po.
			pnl = this.getProductPlantSettings(pnl, pnl.getPackingNote().getDistributionPoint().getID());
		}

		//check if user is allowed to add products from catalog in the workstation
		if (getSession().getWorkstation() != null
				&& getSession().getWorkstation().getDelNoteAllowAddProducts().intValue() != 1
				&& getSession().getWorkstation().getDelNoteAllowAddProducts().intValue() != 3
				&& pnl.getPackingNote() != null)
		{

			// The line is loaded when any reference used below is missing. The packing note
			// condition is already known to be non-null at this point.
			if (pnl.getProduct() == null || pnl.getSizeDefinition() == null || pnl.getFinishingMethod() == null || pnl.getPackingNote() == null)
				this.load(pnl);
			long custID = pnl.getPackingNote().getCustomer() == null? -1 : pnl.getPackingNote().getCustomer().getID();
			// A customer ID of -1 (no customer on the note) or 0 skips the product-list validation
			// entirely.
			if (custID > 0) {
				//search for product in productlistpercustomer
				ProductListPerCustomer plpc = pdProductListPerCustomer.isInProductListPerCustomer(-1, pnl.getPackingNote().getCustomer().getID()
						, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(),
						pnl.getFinishingMethod().getID(), pnl.getPackingNote().getDeliveryDate(), true);

				//search for substitute product
				if (plpc == null && pnl.getSubstituteProductID() > 0 && pnl.getSubstituteSizeID() > 0) {
					plpc = pdProductListPerCustomer.isInProductListPerCustomer(-1, pnl.getPackingNote().getCustomer().getID(), pnl.getSubstituteProductID(), pnl.getSubstituteSizeID(),
							pnl.getFinishingMethod().getID(), pnl.getPackingNote().getDeliveryDate(), true);
				}

				// An ID of -1 counts the same as not found. A second lookup then runs without the
				// delivery date filter, using getProductListPerCustomer.
				if (plpc == null || plpc.getID() == -1) {//if product, its size and its substitutes are not found, then disallow the delivery
					plpc = pdProductListPerCustomer.getProductListPerCustomer(null, pnl.getPackingNote().getCustomer().getID(), pnl.getProduct().getID(),
							pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());
					//if product is missing from product list per customer, look for its substitute item
					if(plpc == null){
						// The substitute item fallback runs only when that undated lookup also
						// returns null.
						PackingNoteLine pnl2 = this.getSubstituteItemForPNLProduct(pnl.getProduct().getID(), pnl.getSizeDefinition().getID());

						if(pnl2 != null){
							//search for product in productlistpercustomer
							plpc = pdProductListPerCustomer.isInProductListPerCustomer(-1, pnl.getPackingNote().getCustomer().getID(), pnl2.getProduct().getID(), pnl2.getSizeDefinition().getID(),
									pnl.getFinishingMethod().getID(), pnl.getPackingNote().getDeliveryDate(), true);
						}
					}
					// The message comes from DeliveryNote_Res. It builds product code/size
					// code/finishing code followed by the workstation code.
					if(plpc == null || plpc.getID() == -1)
						throw new ServerArchipelException(getResourceBundle("DeliveryNote_Res").getString("msgRelatedRecord") + " " + pnl.getProduct().getCode() + "/" +
								pnl.getSizeDefinition().getCode() + "/" + pnl.getFinishingMethod().getCode() + " " +
								getResourceBundle("DeliveryNote_Res").getString("msgWorkstationCode") + " " +
								getSession().getWorkstation().getCode() + " " + getResourceBundle("DeliveryNote_Res").getString("msgNotAllowProd")
						);
				}
			}
		}
	}

	/**
	 * Set customcode and customDesc fields in the packingnoteline by looking for information in productlistpercustomer
	 * 	first look for the combination with the exact size
	 *  second look on the general (star) size
	 */
	private void setCustomCodeAndDesc(PersistentObject po) throws ServerArchipelException {

		// The cast runs before the null check, and a null po casts without error. Passing a line
		// of another type throws a ClassCastException.
		PackingNoteLine pnl = (PackingNoteLine) po;
		if (pnl == null)
			return;

		// The star size ID is bound in the second branch of the union as a catch-all size for the
		// product.
		long sizeStarID = pdSizeDefinition.getSizeStarID();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long customerID = -1;
		try {
			// loadInfo is expected to fill the packing note. Nothing checks that it did, so a
			// packing note that is still null makes the next line throw.
			if (pnl.getPackingNote() == null)
				this.loadInfo(pnl);

			// Without a distribution point the customer cannot be resolved, so no custom values
			// are set.
			if (pnl.getPackingNote().getDistributionPoint() == null)
				return;

			if (pnl.getPackingNote().getCustomer() != null)
				customerID = pnl.getPackingNote().getCustomer().getID();
			else
				customerID = pdDistributionPoint.getCustomerOfDistributionPoint(pnl.getPackingNote().getDistributionPoint().getID());

			// The constant column 3 is 1 for an exact-size match and 2 for a star-size match. The
			// order by 3 puts exact matches first, and only the first row is read. Within each
			// group the order is not defined.
			String sqlStatement =
			        "select /*+index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ a.customcode, a.customdescription, 1, \n" +
					"        a.product_id, a.sizedefinition_id, a.finishingmethod_id,\n" +
					"        a.productlistpercustomer_id, a.dateactive, a.dateinactive, a.timestamp\n" +
					"  \t\t\tfrom productlistpercustomer a \n" +
					"  \t\t\twhere a.product_id = ? \n" +
					"  \t\t\t  and a.sizedefinition_id = ? \n" +
					"  \t\t\t  and a.finishingmethod_id = ? \n" +
					"         and a.customer_id = ? \n" +
					"    \t\t  and ? between a.dateactive and a.dateinactive \n" +
					"         and (a.customcode is not null or a.customdescription is not null) \n" +
					"union all \n" +
					"select /*+index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ a.customcode, a.customdescription, 2, \n" +
					"        a.product_id, a.sizedefinition_id, a.finishingmethod_id,\n" +
					"        a.productlistpercustomer_id, a.dateactive, a.dateinactive, a.timestamp\n" +
					"  \t\t\tfrom productlistpercustomer a \n" +
					"  \t\t\twhere a.product_id = ? \n" +
					"  \t\t\t  and a.sizedefinition_id = ? \n" +
					"  \t\t\t  and a.finishingmethod_id = ? \n" +
					"         and a.customer_id = ? \n" +
					"    \t\t  and ? between a.dateactive and a.dateinactive \n" +
					"         and (a.customcode is not null or a.customdescription is not null) \n" +
					"order by 3";

			stmt = con.prepareStatement(sqlStatement);

			// The ten parameters run five per union branch, in the order product, size, finishing,
			// customer and delivery date. The two branches differ only in the size bound.
			int i = 1;
			stmt.setLong(i++, pnl.getProduct().getID());
			stmt.setLong(i++, pnl.getSizeDefinition().getID());
			stmt.setLong(i++, pnl.getFinishingMethod().getID());
			stmt.setLong(i++, customerID);
			// The delivery date must lie between dateactive and dateinactive, both ends inclusive.
			// A null delivery date matches no row.
			stmt.setDate(i++, pnl.getPackingNote().getDeliveryDate());

			stmt.setLong(i++, pnl.getProduct().getID());
			stmt.setLong(i++, sizeStarID);
			stmt.setLong(i++, pnl.getFinishingMethod().getID());
			stmt.setLong(i++, customerID);
			stmt.setDate(i++, pnl.getPackingNote().getDeliveryDate());

			rs = stmt.executeQuery();

			// When nothing matches, the line keeps its empty custom code and description.
			if (rs.next()) {
				pnl.setCustomCode(rs.getString(1));
				pnl.setCustomDesc(rs.getString(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * @return packingnoteline_id or 0 if packingnoteline is not found
	 */
	@Override
	public long getPackingNoteLine(long packingnoteID, long productID, long sizeID, long finishingID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// If several lines share the same product, size and finishing on one note, any one of
			// their IDs may be returned.
			String sqlStatement = "select a.packingnoteline_id from packingnoteline a where a.packingnote_id = ? and a.product_id = ? and a.sizedefinition_id = ? and a.finishingmethod_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			stmt.setLong(4, finishingID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				return rs.getLong(1);
			}

			// 0 means the line was not found. The same 0 is returned when the handler swallows an
			// error.
			return 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}


    @Override
    @SuppressWarnings("unchecked")
    public ArrayList getDeliveryNoteLinesForAsciiPrinting(long packingnoteID, long u_CustLanguageID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        ResultSet rs = null;
        PreparedStatement stmt = null;
        ArrayList result = new ArrayList();

        try
        {
            // The language id is concatenated into the SQL text three times, while the packing
            // note id is bound as the only parameter; the language id is a long, so it is emitted
            // as digits. Each description subselect yields NULL when no description exists for
            // that language.
            String sqlStatement =
                    "select l.packingnoteline_id, " +
                            "l.product_id, " +
                            "pg.productgroup_id, " +
                            "pg.code pg_code, " +
                            "       (select pgd.description" +
                            " from productgroup_desc pgd" +
                            " where pgd.productgroup_id = pg.productgroup_id" +
                            " and       pgd.language_id = "+u_CustLanguageID+") pg_desc, " +
                            "p.code prod_code, " +
                            "l.customcode, " +
                            "l.customdescription, " +
                            "       (select pd.description" +
                            " from product_desc pd" +
                            " where pd.product_id = p.product_id" +
                            " and       pd.language_id = "+u_CustLanguageID+") prod_desc, " +
                            "p.registrationunit_id, ru.code ru_code, " +
                            "       (select rud.description" +
                            " from registrationunit_desc rud" +
                            " where rud.registrationunit_id = ru.registrationunit_id" +
                            " and       rud.language_id = "+u_CustLanguageID+") ru_desc, " +
                            "l.tobedeliveredamount, l.deliveredamount, " +
                            "l.standardamount, l.variationamount, " +
                            "       (select sum(t.amount) from deliveryvariations t " +
                            "          where t.product_id = l.product_id  " +
                            "          and t.sizedefinition_id = l.sizedefinition_id  " +
                            "          and t.finishingmethod_id = l.finishingmethod_id  " +
                            "          and t.origin = 1  " +
                            "          and t.packingnote_id = l.packingnote_id) countAmt, p.pack isPack " +
                            ", (select sum(t.amount) from deliveryvariations t " +
                            "          where t.product_id = l.product_id  " +
                            "          and t.sizedefinition_id = l.sizedefinition_id  " +
                            "          and t.finishingmethod_id = l.finishingmethod_id  " +
                            "          and t.origin = 3  " +
                            "          and t.packingnote_id = l.packingnote_id) countAmt2"+
                            " from packingnoteline l, product p, sizedefinition s, finishingmethod f, " +
                            "     productgroup pg, registrationunit ru" +
                            " where l.product_id = p.product_id " +
                            "      and l.sizedefinition_id = s.sizedefinition_id " +
                            "      and l.finishingmethod_id = f.finishingmethod_id " +
                            "      and pg.productgroup_id = p.productgroup_id " +
                            "      and ru.registrationunit_id = p.registrationunit_id " +

                            "      and l.packingnote_id = ? " +
                            "order by p.code";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, packingnoteID);

            rs = stmt.executeQuery();
            String oldCode = "";
            String newCode = "";
            PackingNoteLine line = null;
            while (rs.next())
            {
                // same product code are shown on one line in the report.
                newCode = rs.getString(6);
                // Rows arrive ordered by p.code, so lines sharing a product code are adjacent;
                // comparing with the previous row's code merges them into the single
                // PackingNoteLine created for the first of them. The first row always lands in the
                // else branch, because codes from the query are compared against the starting
                // empty string, so line is set before it is dereferenced here.
                if(oldCode.equals(newCode)){
                    // set the total amount (adding)
                    line.setToBeDeliveredAmount(line.getToBeDeliveredAmount() + rs.getInt(13));
                    line.setDeliveredAmount(line.getDeliveredAmount() + rs.getInt(14));
                    line.setStandardAmount(line.getStandardAmount() + rs.getInt(15));
                    line.setVariationAmount(line.getVariationAmount() + rs.getInt(16));
                    // Column 17 is countAmt, a sum over deliveryvariations with origin 1; the sum
                    // is NULL when no row matches, and getInt then returns 0, so wasNull is
                    // checked before adding. For example, 2 merged rows with countAmt 5 and NULL
                    // give a replacement qty of 5.
                    int qty = rs.getInt(17);
                    if (!rs.wasNull()) {
                        line.setReplacementQty(line.getReplacementQty() + qty);
                    }
                    // Column 19 is countAmt2, the same sum for origin 3, fed into the
                    // auto-replacement qty. Column 18 sits between the two sums, so these indexes
                    // follow the select list, not the field order.
                    qty = rs.getInt(19);
                    if (!rs.wasNull()) {
                        line.setAutoReplacementQty(line.getAutoReplacementQty() + qty);
                    }

                } else{
                    // create a new line
                    line = new PackingNoteLine(rs.getLong(1));
                    line.setProduct(new Product(rs.getLong(2)));
                    line.getProduct().setProductGroup(new ProductGroup(rs.getLong(3)));
                    line.getProduct().getProductGroup().setCode(rs.getString(4));
                    // Descriptions are added under the customer's language with the 'X' marker, so
                    // only the language that was queried is filled on these objects.
                    line.getProduct().getProductGroup().addDescription(new DescriptionObject('X', new Language(u_CustLanguageID), rs.getString(5)));
                    line.getProduct().setCode(rs.getString(6));
                    line.setCustomCode(rs.getString(7));
                    line.setCustomDesc(rs.getString(8));
                    line.getProduct().addDescription(new DescriptionObject('X', new Language(u_CustLanguageID), rs.getString(9)));
                    line.getProduct().setRegistrationUnit(new RegistrationUnit(rs.getLong(10)));
                    line.getProduct().getRegistrationUnit().setCode(rs.getString(11));
                    line.getProduct().getRegistrationUnit().addDescription(new DescriptionObject('X', new Language(u_CustLanguageID), rs.getString(12)));
                    line.setToBeDeliveredAmount(rs.getInt(13));
                    line.setDeliveredAmount(rs.getInt(14));
                    line.setStandardAmount(rs.getInt(15));
                    line.setVariationAmount(rs.getInt(16));
                    // Only the first row of a merged group sets the base values and the pack
                    // contents; later rows of the same code only add their amounts.
                    int qty = rs.getInt(17);
                    if (!rs.wasNull()) {
                        line.setReplacementQty(qty);
                    } else {
                        line.setReplacementQty(0);
                    }
                    // isPack is read as a string compared with "Y"; a NULL in product.pack would
                    // throw here and end the loop via the catch block.
                    boolean isPack = rs.getString(18).equals("Y");
                    line.getProduct().setPack(isPack);
                    if (isPack) {
                        // Pack contents are loaded by a further query for every pack product,
                        // using the same connection taken from Transaction while this result set
                        // is still open.
                        line.getProduct().setAllPackContents(pdPackContents.getPackContentsForASCIIDeliveryNote(line.getProduct().getID(), u_CustLanguageID));
                    }
                    qty = rs.getInt(19);
                    if (!rs.wasNull()) {
                        line.setAutoReplacementQty(qty);
                    } else {
                        line.setAutoReplacementQty(0);
                    }
                    result.add(line);
                }
                // The code is remembered even for rows that were merged, so a run of any length
                // with one code collapses into one line.
                oldCode = newCode;
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            // The connection comes from Transaction and is not closed here; only the result set
            // and statement are released.
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Resolves packing sequence, bundle qty, max cart qty, packing group and packing product type
     * for a line, trying three lookups in turn: the customer product list with the line's size,
     * the same with the special size, and finally the product's size alone. The line is changed in
     * place and returned.
     */
    @SuppressWarnings("unused")
    private PackingNoteLine old_getProductPlantSettings(PackingNoteLine pnl, long dipID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int index = 0;
        int bundleSize = 0;

        String sqlStatement = null;

        try {

            /*
             *      First the configuration for a product in a customer department (productlistpercustomer
             *      is checked, then for a specfic size on that product (can be defined in the product) and
             *      checking if that size has been linked to the product nor not. ProductListPerCustomer
             */

            sqlStatement =
        	" select" +
                " coalesce((select plantproductsettings.packingsequence from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packingsequence)," +			//1
                " productlistpercustomer.custombundlesize, " +			//2
                " (select productsize.PACKINGAMOUNT from productsize where productsize.product_id = product.product_ID and productsize.sizedefinition_id = ?)," +	//3
                " (select productsize.PACKINGAMOUNT from productsize where productsize.product_id = product.product_ID and productsize.sizedefinition_id = ?)," +	//4
                " coalesce((select plantproductsizesettings.packingamount from plantproductsizesettings where plantproductsizesettings.plant_id = ? and plantproductsizesettings.product_id = ? and plantproductsizesettings.sizedefinition_id = ?), -1)," +  	//5
                " coalesce((select plantproductsizesettings.packingamount from plantproductsizesettings where plantproductsizesettings.plant_id = ? and plantproductsizesettings.product_id = ? and plantproductsizesettings.sizedefinition_id = ?), -1)," +	//6
                " product.packingamount," +				//7
                " coalesce((select plantproductsettings.maxcartqty from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.maxcartqty)," +			//8
                " coalesce((select plantproductsettings.packinggroup from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packinggroup)," +	//9
                " coalesce((select plantproductsettings.packingproducttype from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packingproducttype)" +	//10
                " from product, productlistpercustomer, department, distributionpoint" +
                " where product.product_id = ?" +
                " and productlistpercustomer.customer_id = department.customer_id" +
                " and department.department_id = distributionpoint.department_id" +
                " and distributionpoint.distributionpoint_id = ?" +
                " and productlistpercustomer.product_id = product.product_id" +
                " and productlistpercustomer.sizedefinition_id = ?" +
                " and productlistpercustomer.finishingmethod_id = ?" +
                " and productlistpercustomer.dateinactive >= ?" +
                " and productlistpercustomer.dateactive <= ? ";

            stmt = con.prepareStatement(sqlStatement);

            // The 18 parameters must match the placeholders in text order: plant, line size,
            // special size, then plant, product and size for each subselect, then three plant ids,
            // then the product, the distribution point, size, finishing method and today's date
            // twice for the active window.
            index = 1;
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(index++, pnl.getSizeDefinition().getID());
            stmt.setLong(index++, pdProductListPerCustomer.getSpecialSizeID());
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(index++, pnl.getProduct().getID());
            stmt.setLong(index++, pnl.getSizeDefinition().getID());
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(index++, pnl.getProduct().getID());
            stmt.setLong(index++, pdProductListPerCustomer.getSpecialSizeID());
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(index++, pnl.getProduct().getID());
            stmt.setLong(index++, dipID);
            stmt.setLong(index++, pnl.getSizeDefinition().getID());
            stmt.setLong(index++, pnl.getFinishingMethod().getID());
            stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));
            stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));

            rs = stmt.executeQuery();

            // Only the first matching row is used, if several customer product list entries match.
            if (rs.next()) {		// something found

                pnl.setPackingSequence(rs.getInt(1));

                // Bundle qty precedence: custom bundle size when above 0, then plant size setting
                // for the line's size, then for the special size (0 is accepted there since only
                // -1 means absent), then productsize amounts when above 0, then the product
                // packing amount. For example custom 0, plant settings -1 and 12 give 12.
                bundleSize = rs.getInt(2);
                if (bundleSize > 0) {
                    pnl.setBundleQty(bundleSize);
                } else {
                    bundleSize = rs.getInt(5);
                    if (bundleSize >= 0) {
                        pnl.setBundleQty(bundleSize);
                    } else {
                        bundleSize = rs.getInt(6);
                        if (bundleSize >= 0) {
                            pnl.setBundleQty(bundleSize);
                        } else {
                            bundleSize = rs.getInt(3);
                            if (bundleSize > 0) {
                                pnl.setBundleQty(bundleSize);
                            } else {
                                bundleSize = rs.getInt(4);
                                if(bundleSize > 0){
                                	pnl.setBundleQty(bundleSize);
                                }else{
                                	pnl.setBundleQty(rs.getInt(7));
                                }
                            }
                        }
                    }
                }

                pnl.getProduct().setMaxCartQty(rs.getInt(8));
                pnl.getProduct().setPackingGroup(rs.getInt(9));
                pnl.getProduct().setPackingProductType(rs.getInt(10));

            } else {

                /*
                 *      Next run the same query again with the special size instead of the line's size
                 */

                index = 1;
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, pnl.getSizeDefinition().getID());
                stmt.setLong(index++, pdProductListPerCustomer.getSpecialSizeID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, pnl.getProduct().getID());
                stmt.setLong(index++, pnl.getSizeDefinition().getID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, pnl.getProduct().getID());
                stmt.setLong(index++, pdProductListPerCustomer.getSpecialSizeID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, pnl.getProduct().getID());
                stmt.setLong(index++, dipID);
                stmt.setLong(index++, pdProductListPerCustomer.getSpecialSizeID());
                stmt.setLong(index++, pnl.getFinishingMethod().getID());
                stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));
                stmt.setDate(index++, new java.sql.Date(System.currentTimeMillis()));

                rs = stmt.executeQuery();
                if (rs.next()) {

                    pnl.setPackingSequence(rs.getInt(1));

                    // Same precedence as above, applied to the special size row.
                    bundleSize = rs.getInt(2);
                    if (bundleSize > 0) {
                        pnl.setBundleQty(bundleSize);
                    } else {
                        bundleSize = rs.getInt(5);
                        if (bundleSize >= 0) {
                            pnl.setBundleQty(bundleSize);
                        } else {
                            bundleSize = rs.getInt(6);
                            if (bundleSize >= 0) {
                                pnl.setBundleQty(bundleSize);
                            } else {
                                bundleSize = rs.getInt(3);
                                if(bundleSize > 0){
                                	pnl.setBundleQty(bundleSize);
                                }else{
                                	bundleSize = rs.getInt(4);
                                	if(bundleSize > 0){
	                                	pnl.setBundleQty(bundleSize);
                                	}else{
                                		pnl.setBundleQty(rs.getInt(7));
                                	}
                                }
                            }
                        }
                    }

                    pnl.getProduct().setMaxCartQty(rs.getInt(8));
                    pnl.getProduct().setPackingGroup(rs.getInt(9));
                    pnl.getProduct().setPackingProductType(rs.getInt(10));

                } else {

                    /*
                     *      Then just the size information
                     */

                    stmt.close();
                    sqlStatement =
                        " select" +
                        " coalesce((select plantproductsettings.packingsequence from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packingsequence)," +
                        " productsize.PACKINGAMOUNT, " +
                        " coalesce((select plantproductsizesettings.packingamount from plantproductsizesettings where plantproductsizesettings.plant_id = ? and plantproductsizesettings.product_id = ? and plantproductsizesettings.sizedefinition_id = ?), -1)," +
                        " product.packingamount," +
                        " coalesce((select plantproductsettings.maxcartqty from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.maxcartqty)," +
                        " coalesce((select plantproductsettings.packinggroup from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packinggroup)," +
                        " coalesce((select plantproductsettings.packingproducttype from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packingproducttype)" +
                        " from product, productsize" +
                        " where product.product_id = ?" +
                        " and productsize.product_id = product.product_ID" +
                        " and productsize.sizedefinition_id = ? ";

                    stmt = con.prepareStatement(sqlStatement);

                    // Nine parameters: plant for the sequence, plant, product and size for the
                    // plant size setting, three plant ids for the coalesced product settings, then
                    // product and size for the join.
                    index = 1;
                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, pnl.getProduct().getID());
                    stmt.setLong(index++, pnl.getSizeDefinition().getID());
                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, pnl.getProduct().getID());
                    stmt.setLong(index++, pnl.getSizeDefinition().getID());

                    rs = stmt.executeQuery();
                    if (rs.next()) {

                        pnl.setPackingSequence(rs.getInt(1));
                        // Here the plant size setting comes first, with -1 meaning absent, then
                        // productsize packing amount when above 0, then the product packing
                        // amount.
                        bundleSize = rs.getInt(3);
	                    if (bundleSize >= 0) {	// different from NULL
	                    	pnl.setBundleQty(bundleSize);
	                    } else {
	                        bundleSize = rs.getInt(2);
	                        if(bundleSize > 0){
	                        	pnl.setBundleQty(bundleSize);
	                        }else{
	                        	pnl.setBundleQty(rs.getInt(4));
	                        }
	                    }

                        // Column indexes are 5 to 7 in this query, unlike 8 to 10 in the earlier
                        // two.
                        pnl.getProduct().setMaxCartQty(rs.getInt(5));
                        pnl.getProduct().setPackingGroup(rs.getInt(6));
                        pnl.getProduct().setPackingProductType(rs.getInt(7));

                    }
                }
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Closes only the last result set and statement; the connection stays with the
            // transaction.
            DbUtils.close(rs, stmt);
        }
        return pnl;
    }


    @Override
    public PackingNoteLine getProductPlantSettings(PackingNoteLine pnl, long dipID) throws ServerArchipelException {
        // @TODO Get rid of this hardcoding as soon as possible!
        boolean isCustomerANG = false;
        boolean isCustomerSHL = false;
        // Read once up front because every branch, including the fallbacks, uses it to force
        // single-article bundles.
        boolean hasLoadOptimiser = AppServer.getInstance().hasModule("LOADOPTIMIZER");

        // Find out if we are dealing with customer ANG or SHL
        String customerCode = AppServer.getInstance().getDatabaseCode();
        if (customerCode != null) {
            if ("ANG".equalsIgnoreCase(customerCode)) {
                isCustomerANG = true;
            }
            if ("SHL".equalsIgnoreCase(customerCode)) {
                isCustomerSHL = true;
            }
        }

        // These two database codes keep the older lookup; every other database runs the query
        // below.
        if (isCustomerANG || isCustomerSHL) {
            return old_getProductPlantSettings(pnl, dipID);
        } else {
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            int bundleSize = 0;
            String sqlStatement;

            try {
                // Column order matters to the reads below: 1 sequence, 2 custom bundle, 3 size
                // amount, 4 special-size amount, 5 plant amount for size, 6 plant amount for
                // special size (both -1 when missing), 7 product amount, 8 packing group, 9
                // packing product type, 10 customer usesbundles. Placeholders are bound strictly
                // in textual order, 18 in total.
                sqlStatement =
                        " select coalesce((select plantproductsettings.packingsequence from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packingsequence), productlistpercustomer.custombundlesize, (select productsize.PACKINGAMOUNT from productsize where productsize.product_id = product.product_ID and productsize.sizedefinition_id = ?), (select productsize.PACKINGAMOUNT from productsize where productsize.product_id = product.product_ID and productsize.sizedefinition_id = ?), coalesce((select plantproductsizesettings.packingamount from plantproductsizesettings where plantproductsizesettings.plant_id = ? and plantproductsizesettings.product_id = ? and plantproductsizesettings.sizedefinition_id = ?), -1),"
                        + "coalesce((select plantproductsizesettings.packingamount from plantproductsizesettings where plantproductsizesettings.plant_id = ? and plantproductsizesettings.product_id = ? and plantproductsizesettings.sizedefinition_id = ?), -1), product.packingamount, coalesce((select plantproductsettings.packinggroup from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packinggroup), coalesce((select plantproductsettings.packingproducttype from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packingproducttype), customer.usesbundles from product, productlistpercustomer, department, distributionpoint, customer"
                        + " where product.product_id = ? and productlistpercustomer.customer_id = department.customer_id and department.department_id = distributionpoint.department_id and distributionpoint.distributionpoint_id = ? and productlistpercustomer.product_id = product.product_id and productlistpercustomer.sizedefinition_id = ? and productlistpercustomer.finishingmethod_id = ? and productlistpercustomer.dateinactive >= ? and productlistpercustomer.dateactive <= ? and customer.customer_id = productlistpercustomer.customer_id";

                stmt = con.prepareStatement(sqlStatement);

                int index = 1;
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, pnl.getSizeDefinition().getID());
                stmt.setLong(index++, pdProductListPerCustomer.getSpecialSizeID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, pnl.getProduct().getID());
                stmt.setLong(index++, pnl.getSizeDefinition().getID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, pnl.getProduct().getID());
                stmt.setLong(index++, pdProductListPerCustomer.getSpecialSizeID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, pnl.getProduct().getID());
                stmt.setLong(index++, dipID);
                stmt.setLong(index++, pnl.getSizeDefinition().getID());
                stmt.setLong(index++, pnl.getFinishingMethod().getID());
                // Both date placeholders get today, so only product-list entries active on the
                // current date match.
                stmt.setDate(index++, new Date(System.currentTimeMillis()));
                stmt.setDate(index++, new Date(System.currentTimeMillis()));
                rs = stmt.executeQuery();
                if (!rs.next()) {
                    // edge case: user entered a size/finishingmethod combination that isn't in the product list of the customer
                    index = 1;
                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    // Retry keeps the same statement and placeholder order, but the special-size
                    // placeholders now bind the size-star ID. This includes the
                    // productlistpercustomer size filter, so a customer line entered under the
                    // size star still matches.
                    stmt.setLong(index++, pnl.getSizeDefinition().getID());

                    stmt.setLong(index++, pdSizeDefinition.getSizeStarID());
                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, pnl.getProduct().getID());
                    stmt.setLong(index++, pnl.getSizeDefinition().getID());

                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, pnl.getProduct().getID());
                    stmt.setLong(index++, pdSizeDefinition.getSizeStarID());

                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, pnl.getProduct().getID());

                    stmt.setLong(index++, dipID);
                    stmt.setLong(index++, pdSizeDefinition.getSizeStarID());
                    stmt.setLong(index++, pnl.getFinishingMethod().getID());
                    stmt.setDate(index++, new Date(System.currentTimeMillis()));
                    stmt.setDate(index++, new Date(System.currentTimeMillis()));

                    rs = stmt.executeQuery();
                    // edgiest case: user chose a Product which has no ProductList per Customer at all.
                    if (!rs.next()) {
                        // Reached only when neither the exact size nor the size star is in the
                        // customer's product list. The first statement is closed here because both
                        // stmt and rs are reassigned below.
                        DbUtils.close(rs, stmt);

                        // last resort: get the usesBundles from the customer who has this DIP
                        String customerUsesBundles = null;

                        sqlStatement =
                                "select C.USESBUNDLES\n"
                                + "               from DISTRIBUTIONPOINT DP\n"
                                + "               join DEPARTMENT D\n"
                                + "                 on DP.DEPARTMENT_ID = D.DEPARTMENT_ID\n"
                                + "               join CUSTOMER C\n"
                                + "                 on D.CUSTOMER_ID = C.CUSTOMER_ID\n"
                                + "              where DP.DISTRIBUTIONPOINT_ID = ?";

                        stmt = con.prepareStatement(sqlStatement);
                        index = 1;
                        stmt.setLong(index, dipID);

                        rs = stmt.executeQuery();
                        if (rs.next()) {
                            // index is still 1 here, so this reads the only selected column,
                            // USESBUNDLES. If the distribution point is not found,
                            // customerUsesBundles stays null and the load-optimiser shortcut below
                            // does not apply.
                            customerUsesBundles = rs.getString(index);
                        }
                        DbUtils.close(rs, stmt);

                        sqlStatement =
                                " select coalesce((select plantproductsettings.packingsequence from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packingsequence), productsize.PACKINGAMOUNT, coalesce((select plantproductsizesettings.packingamount from plantproductsizesettings where plantproductsizesettings.plant_id = ? and plantproductsizesettings.product_id = ? and plantproductsizesettings.sizedefinition_id = ?), -1), product.packingamount, coalesce((select plantproductsettings.packinggroup from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packinggroup), coalesce((select plantproductsettings.packingproducttype from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packingproducttype) from product, productsize where product.product_id = ? and productsize.product_id = product.product_ID and productsize.sizedefinition_id = ? ";

                        stmt = con.prepareStatement(sqlStatement);

                        index = 1;
                        stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                        stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                        stmt.setLong(index++, pnl.getProduct().getID());
                        stmt.setLong(index++, pnl.getSizeDefinition().getID());
                        stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                        stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                        stmt.setLong(index++, pnl.getProduct().getID());
                        stmt.setLong(index++, pnl.getSizeDefinition().getID());

                        rs = stmt.executeQuery();
                        if (rs.next()) {
                            pnl.setPackingSequence(rs.getInt(1));

                            // Fallback order: plant size amount (column 3, -1 when absent, so 0
                            // counts as set), then the product-size amount if positive, then the
                            // product amount. For example, plant -1, size 0 and product 6 give a
                            // bundle of 6.
                            if ("N".equals(customerUsesBundles) && hasLoadOptimiser) {
                                pnl.setBundleQty(1);
                            } else {
                                bundleSize = rs.getInt(3);
                                if (bundleSize >= 0) {
                                    pnl.setBundleQty(bundleSize);
                                } else {
                                    bundleSize = rs.getInt(2);

                                    if (bundleSize > 0) {
                                        pnl.setBundleQty(bundleSize);
                                    } else {
                                        pnl.setBundleQty(rs.getInt(4));
                                    }
                                }
                            }
                            pnl.getProduct().setPackingGroup(rs.getInt(5));
                            pnl.getProduct().setPackingProductType(rs.getInt(6));
                        }
                        // If the product has no productsize row for this size either, pnl comes
                        // back unchanged apart from nothing; sequence, bundle and packing fields
                        // are left as they were.
                        return pnl;
                    }
                }

                pnl.setPackingSequence(rs.getInt(1));
                String customerUsesBundles = rs.getString(10);

                // Customers that do not use bundles get a bundle of 1 when the load optimiser
                // module is active, whatever amounts are stored.
                if ("N".equals(customerUsesBundles) && hasLoadOptimiser) {
                    pnl.setBundleQty(1);
                } else {
                    // Fallback order: customer custom bundle (column 2) if positive; plant amount
                    // for this size (5) if set; plant amount for the special size (6) if set;
                    // productsize amount for this size (3) or special size (4) only if above 1;
                    // otherwise product amount (7). For example, custom 0, plants -1/-1, size 1,
                    // special 12 gives 12.
                    bundleSize = rs.getInt(2);
                    if (bundleSize > 0) {
                        pnl.setBundleQty(bundleSize);
                    } else {
                        bundleSize = rs.getInt(5);
                        if (bundleSize >= 0) {
                            pnl.setBundleQty(bundleSize);
                        } else {
                            bundleSize = rs.getInt(6);
                            if (bundleSize >= 0) {
                                pnl.setBundleQty(bundleSize);
                            } else {
                                bundleSize = rs.getInt(3);
                                if (bundleSize > 1) {
                                    pnl.setBundleQty(bundleSize);
                                } else {
                                    bundleSize = rs.getInt(4);
                                    if (bundleSize > 1) {
                                        pnl.setBundleQty(bundleSize);
                                    } else {
                                        pnl.setBundleQty(rs.getInt(7));
                                    }
                                }
                            }
                        }
                    }
                }
                pnl.getProduct().setPackingGroup(rs.getInt(8));
                pnl.getProduct().setPackingProductType(rs.getInt(9));
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            } finally {
                DbUtils.close(rs, stmt);
            }
            return pnl;
        }
    }

    @Override
    public void loadInfoRelatedToMaxCartQty(PackingNoteLine pnl, PackingNote pn, int settingProductTransportArticles) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // A transport article only takes part when the setting is 1 and the packing note has one;
        // -1 switches off all transport-article subqueries and their placeholders.
        long transportArticleID = (settingProductTransportArticles == 1) &&
                pn.getTransportArticle() != null ? pn.getTransportArticle().getID()
                : -1L;

        try {
            // Candidates are ranked 1 to 8, most specific first, and only positive MAXCARTQTY
            // values are kept. The first row after ordering by rank wins. Odd ranks come from
            // transport-article tables, and those subqueries appear only when transportArticleID >
            // 0.
            String sqlStatement =
                    (transportArticleID > 0
                    ? "(select 1, PPSTA.MAXCARTQTY "
                    + "   from PLANTPRODUCTSIZETRANSPARTICLE PPSTA "
                    + "  where PPSTA.PLANT_ID = ? "
                    + "    and PPSTA.PRODUCT_ID = ? "
                    + "    and PPSTA.SIZEDEFINITION_ID = ? "
                    + "    and PPSTA.TRANSPORTARTICLE_ID = ? "
                    + "    and PPSTA.MAXCARTQTY > 0)"
                    + "union all "
                    : "")
                    + "(select 2, PPSS.MAXCARTQTY "
                    + "   from PLANTPRODUCTSIZESETTINGS PPSS "
                    + "  where PPSS.PLANT_ID = ? "
                    + "    and PPSS.PRODUCT_ID = ? "
                    + "    and PPSS.SIZEDEFINITION_ID = ? "
                    + "    and PPSS.MAXCARTQTY > 0) "
                    + "union all "
                    + (transportArticleID > 0
                    ? "(select 3, PSTA.MAXCARTQTY "
                    + "   from PRODUCTSIZETRANSPARTICLE PSTA "
                    + "  where PSTA.PRODUCT_ID = ? "
                    + "    and PSTA.SIZEDEFINITION_ID = ? "
                    + "    and PSTA.TRANSPORTARTICLE_ID = ? "
                    + "    and PSTA.MAXCARTQTY > 0) "
                    + "union all  "
                    : "")
                    + "(select 4, PS.MAXCARTQTY "
                    + "   from PRODUCTSIZE PS "
                    + "  where PS.PRODUCT_ID = ? "
                    + "    and PS.SIZEDEFINITION_ID = ? "
                    + "    and PS.MAXCARTQTY > 0) "
                    + "union all "
                    + (transportArticleID > 0
                    ? "(select 5, PPTA.MAXCARTQTY "
                    + "   from PLANTPRODUCTTRANSPORTARTICLE PPTA "
                    + "  where PPTA.PLANT_ID = ? "
                    + "    and PPTA.PRODUCT_ID = ? "
                    + "    and PPTA.TRANSPORTARTICLE_ID = ? "
                    + "    and PPTA.MAXCARTQTY > 0) "
                    + "union all  "
                    : "")
                    + "(select 6, PP.MAXCARTQTY "
                    + "   from PLANTPRODUCTSETTINGS PP "
                    + "  where PP.PLANT_ID = ? "
                    + "    and PP.PRODUCT_ID = ? "
                    + "    and PP.MAXCARTQTY > 0) "
                    + "union all "
                    + (transportArticleID > 0
                    ? "(select 7, PTA.MAXCARTQTY "
                    + "   from PRODUCTTRANSPORTARTICLE PTA "
                    + "  where PTA.PRODUCT_ID = ? "
                    + "    and PTA.TRANSPORTARTICLE_ID = ? "
                    + "    and PTA.MAXCARTQTY > 0) "
                    + "union all  "
                    : "")
                    + "(select 8, P.MAXCARTQTY "
                    + "   from PRODUCT P "
                    + "  where P.PRODUCT_ID = ? "
                    + "    and P.MAXCARTQTY > 0) "
                    + "order by 1 ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            long plantID = getSession().getCurrentBusinessUnit().getPlant().getID();
            long productID = pnl.getProduct().getID();
            long sizeDefinitionID = pnl.getSizeDefinition().getID();

            // Binding must follow the subquery order exactly. With a transport article there are
            // 4+3+3+2+3+2+2+1=20 placeholders; without one there are 3+2+2+1=8.
            if (transportArticleID > 0) {
                stmt.setLong(index++, plantID);
                stmt.setLong(index++, productID);
                stmt.setLong(index++, sizeDefinitionID);
                stmt.setLong(index++, transportArticleID);
            }

            stmt.setLong(index++, plantID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);

            if (transportArticleID > 0) {
                stmt.setLong(index++, productID);
                stmt.setLong(index++, sizeDefinitionID);
                stmt.setLong(index++, transportArticleID);
            }

            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);

            if (transportArticleID > 0) {
                stmt.setLong(index++, plantID);
                stmt.setLong(index++, productID);
                stmt.setLong(index++, transportArticleID);
            }

            stmt.setLong(index++, plantID);
            stmt.setLong(index++, productID);

            if (transportArticleID > 0) {
                stmt.setLong(index++, productID);
                stmt.setLong(index++, transportArticleID);
            }

            stmt.setLong(index++, productID);

            rs = stmt.executeQuery();

            // When no table has a positive value, maxCartQty and the volume-factor flag are left
            // untouched.
            if (rs.next()) {
                // isOdd on the rank tells whether the winning value came from one of the
                // transport-article tables.
                boolean fromTransportArticleTables = ABSUtil.isOdd(rs.getInt(1));

                int maxCartQty = rs.getInt(2);
                pnl.getProduct().setMaxCartQty(maxCartQty);

                // if bundles => calculate bundles instead of articles!
                if (pnl.getBundleQty() == 0) {
                    pnl.setBundleQty(1);
                }
                // Integer division gives the cart maximum in bundles, rounded down. For example,
                // 50 articles with bundles of 6 gives 8.
                pnl.getProduct().setMaxCartQty(pnl.getProduct().getMaxCartQty() / pnl.getBundleQty());

                // a value taken from a transport article table replaces the transport article's volume factor
                if ((transportArticleID > 0)
                        && fromTransportArticleTables) {
                    pnl.setIgnoreVolumeFactorFromTransportArticle(true);
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList getAllLinesForAverageCalcDelStd(long customerID, Date fromDate, Date toDate, int stdBasedOn, int settingAvgBasedCalc) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {

            try {
                ArrayList result = new ArrayList();

                // stdBasedOn 1 selects year and week in place of daynumber, which shifts the
                // column positions read in the loop. settingAvgBasedCalc 1 uses the delivered
                // amount instead of the to-be-delivered amount, and the same choice drives the > 0
                // filter.
                sqlStatement = "select PACKINGNOTE.DISTRIBUTIONPOINT_ID, PACKINGNOTELINE.PRODUCT_ID, PACKINGNOTELINE.SIZEDEFINITION_ID, PACKINGNOTELINE.FINISHINGMETHOD_ID, " + (stdBasedOn == 1 ? " " : "PACKINGNOTE.DAYNUMBER, ") + (stdBasedOn == 1 ? "PACKINGNOTE.YEAR, " : " ") + (stdBasedOn == 1 ? "PACKINGNOTE.WEEK, " : " ") + (settingAvgBasedCalc == 1 ? "PACKINGNOTELINE.DELIVEREDAMOUNT " : "PACKINGNOTELINE.TOBEDELIVEREDAMOUNT ")
                        + "from PACKINGNOTE, PACKINGNOTELINE, DISTRIBUTIONPOINT, DEPARTMENT, STATUS"
                        + " WHERE PACKINGNOTE.STATUS_ID = STATUS.STATUS_ID AND STATUS.STATUSTYPE = 'PN' AND STATUS.CODE = '30' AND PACKINGNOTE.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID AND DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID"
                        + " AND DEPARTMENT.CUSTOMER_ID = ? AND PACKINGNOTE.DELIVERYDATE BETWEEN ? AND ? AND PACKINGNOTE.PACKINGNOTE_ID = PACKINGNOTELINE.PACKINGNOTE_ID "
                        + (settingAvgBasedCalc == 1 ? "AND PACKINGNOTELINE.DELIVEREDAMOUNT > 0 " : "AND PACKINGNOTELINE.TOBEDELIVEREDAMOUNT > 0 ")
                        + "AND EXISTS (SELECT STANDARDDELIVERYLINE.STANDARDDELIVERYLINE_ID FROM STANDARDDELIVERYLINE, PRODUCTLISTPERDISTRIBPOINT WHERE PRODUCTLISTPERDISTRIBPOINT.DISTRIBUTIONPOINT_ID = PACKINGNOTE.DISTRIBUTIONPOINT_ID"
                        + " AND PRODUCTLISTPERDISTRIBPOINT.PRODUCT_ID = PACKINGNOTELINE.PRODUCT_ID AND PRODUCTLISTPERDISTRIBPOINT.SIZEDEFINITION_ID = PACKINGNOTELINE.SIZEDEFINITION_ID AND PRODUCTLISTPERDISTRIBPOINT.FINISHINGMETHOD_ID = PACKINGNOTELINE.FINISHINGMETHOD_ID"
                        + " AND STANDARDDELIVERYLINE.PRODUCTLISTPERDISTRIBPOINT_ID = PRODUCTLISTPERDISTRIBPOINT.PRODUCTLISTPERDISTRIBPOINT_ID AND STANDARDDELIVERYLINE.AVERAGEBASEDSTANDARD = 'Y'"
                        + " AND STANDARDDELIVERYLINE.DATEACTIVE <= ? AND STANDARDDELIVERYLINE.DATEINACTIVE >= ?) "
                        + "ORDER BY PACKINGNOTE.DISTRIBUTIONPOINT_ID, "
                        + "PACKINGNOTELINE.PRODUCT_ID, PACKINGNOTELINE.SIZEDEFINITION_ID, PACKINGNOTELINE.FINISHINGMETHOD_ID, "
                        + (stdBasedOn == 1 ? " " : "PACKINGNOTE.DAYNUMBER ") + (stdBasedOn == 1 ? "PACKINGNOTE.YEAR, " : " ") + (stdBasedOn == 1 ? "PACKINGNOTE.WEEK " : " ");

                stmt = con.prepareStatement(sqlStatement);

                int index = 1;
                stmt.setLong(index++, customerID);
                stmt.setDate(index++, fromDate);
                stmt.setDate(index++, toDate);
                // The standard delivery line activity check uses toDate for both the active and
                // inactive bounds.
                stmt.setDate(index++, toDate);
                stmt.setDate(index++, toDate);

                rs = stmt.executeQuery();

                while (rs.next()) {
                    index = 1;
                    // The IDs are -1 placeholders; these lines are read-only aggregates and are
                    // not tied to stored rows.
                    PackingNoteLine pnl = new PackingNoteLine(-1L);
                    pnl.setPackingNote(new PackingNote(-1L));
                    pnl.getPackingNote().setDistributionPoint(new DistributionPoint(rs.getLong(index++)));

                    Product product = new Product(rs.getLong(index++));
                    // Loads the product for every row, so this costs one product lookup per result
                    // line.
                    pdProduct.loadInfo(product);
                    pnl.setProduct(product);

                    pnl.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                    pnl.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
                    if (stdBasedOn != 1) {
                        pnl.getPackingNote().setDayNumber(rs.getInt(index++));
                    } else {
                        pnl.getPackingNote().setYear(rs.getInt(index++));
                        pnl.getPackingNote().setWeek(rs.getInt(index++));
                    }
                    if (settingAvgBasedCalc == 1) {
                        pnl.setDeliveredAmount(rs.getInt(index++));
                    } else {
                        pnl.setToBeDeliveredAmount(rs.getInt(index++));
                    }

                    result.add(pnl);
                }
                return result;
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when an exception was handled above; callers get null rather than an empty
        // list.
        return null;
    }


@Override
 public ArrayList getAllLinesForStralforsDelNoteAppendix(long invoiceHeaderID, long parentInvoiceHeaderID, Language lang) throws ServerArchipelException {
  // NO TRANSACTION IS NEEDED - NO DATA IS WRITTEN TO THE DATABASE
  Connection con = Transaction.getConnection();
   PreparedStatement stmt = null;
   ResultSet rs = null;
   String sqlStatement = null;
   try {
      ArrayList result = new ArrayList();
      sqlStatement = "select  pnl.packingnoteline_id, pn.packingnote_id, pn.consignmentnote_id, \n       pn.processbusinessunit_id, bu.code, bu.description, \n       bu.division_id, dv.code, \n       (select dvd.description from division_desc dvd where dvd.division_id = bu.division_id and dvd.language_id = ?), \n       bu.plant_id, pl.phoneno, pl.faxno, \n       c.customernumber, \n       (select e.name from customer cust, employee e where cust.customernumber =  \n          (select min(cu.customernumber) from customer cu where cu.defaultbusinessunit_id = c.defaultbusinessunit_id \n          and cu.serviceemployee_id is not null) \n          and cust.serviceemployee_id = e.employee_id) srv_emp_name, \n       ih.invoiceheader_id, ih.parentinvoiceheader_id, ih.invoicenumber, \n       ih.deltocustomer_link_id, ih.deltocustomernumber, ih.deltocustomername, \n       ih.deltostreet, ih.deltostreet2, ih.deltocity, ih.deltocounty, ih.deltostate, ih.deltozipcode, ih.invoicecomments, \n       ih.splitupcode, ih.splitupdescription, \n       ie.PAYBYCUSTOMER_LINK_ID, ie.formlayoutcode,\n       pn.deliverydate, pn.notenumber, pn.origin, pn.totalamount, pn.totalamountexcludingvat, \n       pnl.customcode, pnl.customdescription, \n       p.product_id, p.code, \n       (select pd.description from product_desc pd where pd.product_id = pnl.product_id and pd.language_id = ?), \n       s.sizedefinition_id, s.code, \n       (select sd.description from sizedefinition_desc sd where sd.sizedefinition_id = pnl.sizedefinition_id and sd.language_id = ?), \n       f.finishingmethod_id, f.code, \n       (select fd.description from finishingmethod_desc fd where fd.finishingmethod_id = pnl.finishingmethod_id and fd.language_id = ?), \n       (case when pnl.pricecog is null then pnl.price else pnl.pricecog end) price,\n       pnl.discount, pnl.deliveredamount, pnl.deliveredcogqty, pnl.amount, pn.remark \nfrom invoiceheader ih, invoiceheaderextrainfo ie, \n     packingnote pn, businessunit bu, division dv, plant pl, \n     distributionpoint dp, department d, customer c, \n     packingnoteline pnl, product p, sizedefinition s, finishingmethod f \n";
      // A positive parent id selects every invoice header under that parent; otherwise only the
      // single header invoiceHeaderID is used. The same choice has to be made again when binding.
      if (parentInvoiceHeaderID > 0){
      sqlStatement += "where pnl.invoiceheader_id = ih.invoiceheader_id \n      and ih.invoiceheader_id = ie.invoiceheader_id\n      and ih.parentinvoiceheader_id = ? \n ";
      }
      else {
      sqlStatement += "where pnl.invoiceheader_id = ih.invoiceheader_id \n      and ih.invoiceheader_id = ie.invoiceheader_id\n      and ih.invoiceheader_id = ? \n ";
      }
      // Only packing notes without a consignment note are listed one by one here; a null
      // consignment id becomes 0 or -1 through nvl, so both forms count as "none". Notes that
      // belong to a consignment note come from the grouped branch below.
      sqlStatement = sqlStatement + "      and pn.processbusinessunit_id = bu.businessunit_id \n      and bu.division_id = dv.division_id \n      and bu.plant_id = pl.plant_id \n      and pn.distributionpoint_id = dp.distributionpoint_id \n      and dp.department_id = d.department_id \n      and d.customer_id = c.customer_id \n      and pn.packingnote_id = pnl.packingnote_id \n      and pnl.product_id = p.product_id \n      and pnl.sizedefinition_id = s.sizedefinition_id \n      and pnl.finishingmethod_id = f.finishingmethod_id \n      and ((nvl(pn.consignmentnote_id,0)= 0) or (nvl(pn.consignmentnote_id,-1)=-1)) \n";
      sqlStatement = sqlStatement + "UNION\n";
      // Both UNION branches must return the same number of columns in the same order, because the
      // reading loop walks them with one running index. This branch returns one row per
      // consignment note and product/size/finishing/price, with -1 for the line and note ids, -1
      // or null for invoice header columns, and summed amounts.
      sqlStatement = sqlStatement + "select  -1, -1, pn.consignmentnote_id, \n       pn.processbusinessunit_id, bu.code, bu.description, \n       bu.division_id, dv.code, \n       (select dvd.description from division_desc dvd where dvd.division_id = bu.division_id and dvd.language_id = ?), \n       bu.plant_id, pl.phoneno, pl.faxno \n       , c.customernumber,\n       (select e.name from customer cust, employee e where cust.customernumber =  \n          (select min(cu.customernumber) from customer cu where cu.defaultbusinessunit_id = c.defaultbusinessunit_id \n          and cu.serviceemployee_id is not null) \n          and cust.serviceemployee_id = e.employee_id) srv_emp_name, \n       MAX(pnl.invoiceheader_id), -1, -1, \n       -1, -1, null,\n       null, null, null, null, null, null, null, \n       null, null, \n       -1, null, \n       CN.deliverydate, CN.Consignmentnotenumber, -1, SUM(pn.totalamount), SUM(pn.totalamountexcludingvat), \n       pnl.customcode, pnl.customdescription, \n       p.product_id, p.code, \n       (select pd.description from product_desc pd where pd.product_id = p.product_id and pd.language_id = ?), \n       s.sizedefinition_id, s.code, \n       (select sd.description from sizedefinition_desc sd where sd.sizedefinition_id = s.sizedefinition_id and sd.language_id = ?), \n       f.finishingmethod_id, f.code, \n       (select fd.description from finishingmethod_desc fd where fd.finishingmethod_id = f.finishingmethod_id and fd.language_id = ?), \n      (case when pnl.deliveredcogqty = pnl.deliveredamount then \n      (case when pnl.pricecog is null then 0 else pnl.pricecog end)\n      else\n      (case when pnl.price is null then 0 else pnl.price end)\n      end) price,\n       SUM(pnl.discount), SUM(pnl.deliveredamount), SUM(pnl.deliveredcogqty), SUM(pnl.amount), null \n       \nfrom packingnote pn, businessunit bu, division dv, plant pl, \n     distributionpoint dp, department d, customer c, \n     packingnoteline pnl, product p, sizedefinition s, finishingmethod f \n     , consignmentnote CN, invoiceheader ih\n";
      if (parentInvoiceHeaderID > 0) {
        sqlStatement += "where  ih.invoiceheader_id = pnl.invoiceheader_id\n      and ih.parentinvoiceheader_id = ? \n ";
      } else {
        sqlStatement += "where  ih.invoiceheader_id = pnl.invoiceheader_id\n      and ih.invoiceheader_id = ? \n ";
      }
      sqlStatement = sqlStatement + "      and pn.processbusinessunit_id = bu.businessunit_id \n      and bu.division_id = dv.division_id \n      and bu.plant_id = pl.plant_id \n      and pn.distributionpoint_id = dp.distributionpoint_id \n      and dp.department_id = d.department_id \n      and d.customer_id = c.customer_id \n      and pn.packingnote_id = pnl.packingnote_id \n      and pnl.product_id = p.product_id \n      and pnl.sizedefinition_id = s.sizedefinition_id \n      and pnl.finishingmethod_id = f.finishingmethod_id \n      and pn.consignmentnote_id = CN.Consignmentnote_Id\n";
      // Every column in the second branch that is not aggregated must appear here, including the
      // full price case expression; the grouped rows only merge lines whose price expression gives
      // the same value.
      sqlStatement = sqlStatement + "group by bu.code, pn.processbusinessunit_id, bu.description, bu.division_id, dv.code, bu.plant_id, pl.phoneno, pl.faxno,\n      c.customernumber, c.defaultbusinessunit_id, \n      CN.deliverydate, CN.Consignmentnotenumber, \n      p.code, p.product_id, pnl.customcode, pnl.customdescription,\n      s.code, s.sizedefinition_id,\n      f.code, f.finishingmethod_id,\n      (case when pnl.deliveredcogqty = pnl.deliveredamount then \n      (case when pnl.pricecog is null then 0 else pnl.pricecog end)\n      else\n      (case when pnl.price is null then 0 else pnl.price end)\n      end),pn.consignmentnote_id ";

      // Positions refer to the select list: 5 is bu.code, 13 is c.customernumber, 32 is
      // pn.notenumber, 33 is pn.origin, 40 is p.code, 43 is s.code and 46 is f.code. Adding,
      // removing or moving a select column in either branch of the UNION shifts these and silently
      // changes the sort order.
      sqlStatement += " \norder by 5,13,32,33,40,43,46";

      stmt = con.prepareStatement(sqlStatement);
      // Bind order must follow the placeholders in the text: four language ids for the first
      // branch's description subqueries (division, product, size, finishing), then the header id,
      // then the same five again for the second branch.
      int idx = 1;
      stmt.setLong(idx++, lang.getID());
      stmt.setLong(idx++, lang.getID());
      stmt.setLong(idx++, lang.getID());
      stmt.setLong(idx++, lang.getID());
      if (parentInvoiceHeaderID > 0) {
        stmt.setLong(idx++, parentInvoiceHeaderID);
      } else {
        stmt.setLong(idx++, invoiceHeaderID);
      }
      stmt.setLong(idx++, lang.getID());
      stmt.setLong(idx++, lang.getID());
      stmt.setLong(idx++, lang.getID());
      stmt.setLong(idx++, lang.getID());
      if (parentInvoiceHeaderID > 0) {
        stmt.setLong(idx++, parentInvoiceHeaderID);
      } else {
        stmt.setLong(idx++, invoiceHeaderID);
      }
      PackingNoteLine pnl = null;
      PackingNote pn = null;
      InvoiceHeader ih = null;
      long id = -1;
      rs = stmt.executeQuery();
      while (rs.next()) {
        idx = 1;
        pnl = new PackingNoteLine(rs.getLong(idx++));
        pnl.setPackingNote(new PackingNote(rs.getLong(idx++)));
        pn = pnl.getPackingNote();
        id = rs.getLong(idx++);
        // Consignment note ids of 0 or below, including SQL null, which getLong returns as 0, are
        // stored as -1.
        if (id > 0) {
          pn.setConsignmentNoteID(id);
        } else {
          pn.setConsignmentNoteID(-1);
        }
        pnl.setInvoiceHeader(new InvoiceHeader());
        ih = pnl.getInvoiceHeader();
        ih.setCustomer(new Customer());
        ih.getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(idx++)));
        ih.getCustomer().getDefaultBU().setCode(rs.getString(idx++));
        ih.getCustomer().getDefaultBU().setDescription(rs.getString(idx++));
        ih.getCustomer().getDefaultBU().setDivision(new Division(rs.getLong(idx++)));
        ih.getCustomer().getDefaultBU().getDivision().setCode(rs.getString(idx++));
        ih.getCustomer().getDefaultBU().getDivision().addDescription(new DescriptionObject('X', lang, rs.getString(idx++)));
        ih.getCustomer().getDefaultBU().setPlant(new Plant(rs.getLong(idx++)));
        ih.getCustomer().getDefaultBU().getPlant().setPhoneNo(rs.getString(idx++));
        ih.getCustomer().getDefaultBU().getPlant().setFaxNo(rs.getString(idx++));
        // The column is skipped, but idx has to advance past it so the following reads stay
        // aligned. The next column, srv_emp_name, is stored as the plant name.
        idx++; // skip c.customernumber
        ih.getCustomer().getDefaultBU().getPlant().setName(rs.getString(idx++));
        ih.setID(rs.getLong(idx++));
        id = rs.getLong(idx++);
        // wasNull is checked right after getLong, because getLong returns 0 for a null parent id;
        // without the check the line would show 0 instead of -1.
        if (rs.wasNull()) {
          ih.setParentInvoiceHeaderID(-1);
        } else {
          ih.setParentInvoiceHeaderID(id);
        }
        ih.setInvoiceNumber(rs.getLong(idx++));
        ih.getCustomer().setID(rs.getLong(idx++));
        ih.getCustomer().setNumber(rs.getLong(idx++));
        ih.getCustomer().setName(rs.getString(idx++));
        ih.setDeliveryAddress(new Address());
        ih.getDeliveryAddress().setStreet(rs.getString(idx++));
        ih.getDeliveryAddress().setStreet2(rs.getString(idx++));
        ih.getDeliveryAddress().setCity(rs.getString(idx++));
        ih.getDeliveryAddress().setCounty(rs.getString(idx++));
        ih.getDeliveryAddress().setState(rs.getString(idx++));
        ih.getDeliveryAddress().setZipCodeNotNull(rs.getString(idx++));
        ih.setInvoiceComments(rs.getString(idx++));
        ih.setSplitUpCode(rs.getString(idx++));
        ih.setSplitUpDesc(rs.getString(idx++));
        id = rs.getLong(idx++);
        if (rs.wasNull()) {
          ih.setPayByCustomer(null);
        } else {
          ih.setPayByCustomer(new Customer(id));
        }
        ih.setFormLayoutCode(rs.getString(idx++));
        // ih is replaced by the header loaded through pdInvoiceHeader, so the fields set on it
        // above are dropped. The result set columns are still read above only to keep idx aligned.
        // This runs one extra lookup for every row returned.
        ih = pdInvoiceHeader.getInvoiceHeaderInfoForStralfors(ih.getID(), lang);
        pn.setDeliveryDate(rs.getDate(idx++));
        pn.setNoteNumber(rs.getLong(idx++));
        pn.setOrigin(rs.getInt(idx++));
        pn.setTotalAmount(rs.getDouble(idx++));
        pn.setTotalAmountExcludingVat(rs.getDouble(idx++));
        pnl.setCustomCode(rs.getString(idx++));
        pnl.setCustomDesc(rs.getString(idx++));
        pnl.setProduct(new Product(rs.getLong(idx++)));
        pnl.getProduct().setCode(rs.getString(idx++));
        pnl.getProduct().addDescription(new DescriptionObject('X', lang, rs.getString(idx++)));
        pnl.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        pnl.getSizeDefinition().setCode(rs.getString(idx++));
        pnl.getSizeDefinition().addDescription(new DescriptionObject('X', lang, rs.getString(idx++)));
        pnl.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
        pnl.getFinishingMethod().setCode(rs.getString(idx++));
        pnl.getFinishingMethod().addDescription(new DescriptionObject('X', lang, rs.getString(idx++)));
        // In the grouped branch a null price has already become 0 in SQL, so only rows from the
        // first branch can end up with a null price.
        double price = rs.getDouble(idx++);
        if (!rs.wasNull()) { // the price is set to null if the column is null
          pnl.setPrice(price);
        } else {
          pnl.setPrice(null);
        }
        // Discount is read as a byte; in grouped rows it is a SUM, so totals outside the byte
        // range would not fit.
        pnl.setDiscount(rs.getByte(idx++));
        pnl.setDeliveredAmount(rs.getInt(idx++));
        pnl.setDeliveredCogQty(rs.getInt(idx++));
        pnl.setAmount(rs.getDouble(idx++));
        pn.setRemark(rs.getString(idx++));
        // the line gets the invoice header loaded by pdInvoiceHeader
        pnl.setInvoiceHeader(ih);
        result.add(pnl);
      }
      return result;
    } catch (Exception e) {
      // Errors are passed to ExceptionHandlerServer; if handle returns without throwing, the
      // method returns null rather than a list.
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return null;
  }

  @Override
  public String getConsignmentNoteConnectedNotes(long invoiceHeaderID, long parentInvoiceHeaderID, long consignmentNoteID, Language lang) throws ServerArchipelException {
    // NO TRANSACTION IS NEEDED - NO DATA IS WRITTEN TO THE DATABASE
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    String result = "";
    try {
      // Select the packing note numbers connected to the consignment note
      sqlStatement = "select distinct(pn.notenumber)\n"
          + "from packingnote pn, packingnoteline pnl, status s, invoiceheader ih\n"
          + "where pn.status_id = s.status_id\n"
          + "   and s.code = ? \n"
          + "   and s.statustype = ? \n"
          + "   and pnl.packingnote_id = pn.packingnote_id\n"
          + "   and ih.invoiceheader_id = pnl.invoiceheader_id\n";
      if (parentInvoiceHeaderID > 0) {
        sqlStatement += "      and ih.parentinvoiceheader_id = ? \n ";
      } else {
        sqlStatement += "      and ih.invoiceheader_id = ? \n ";
      }
      sqlStatement += "   and pn.consignmentnote_id = ?    order by pn.notenumber  ";
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // The status code and type are bound here as strings and must match the placeholder order:
      // status code, status type, header id, consignment note id.
      stmt.setString(idx++, "30");
      stmt.setString(idx++, "PN");
      if (parentInvoiceHeaderID > 0) {
        stmt.setLong(idx++, parentInvoiceHeaderID);
      } else {
        stmt.setLong(idx++, invoiceHeaderID);
      }
      stmt.setLong(idx++, consignmentNoteID);
      rs = stmt.executeQuery();
      StringBuilder resultSB = new StringBuilder();
      while (rs.next()) {
        idx = 1;
        if (resultSB.length() > 0) {
          resultSB.append(",");
        }
        resultSB.append(rs.getLong(idx));
      }
      result += resultSB.toString();
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }

  @Override
  public double getConsignmentNoteTotalAmount(long consignmentNoteID, long invoiceHeaderID, long parentInvoiceHeaderID) throws ServerArchipelException {
    // NO TRANSACTION IS NEEDED - NO DATA IS WRITTEN TO THE DATABASE
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    double result = 0.0d;
    try {
      sqlStatement = "select sum(pn.totalamountexcludingvat)\n"
          + "           from packingnote pn\n"
          + "           where pn.notenumber in (select  distinct pn.notenumber \n"
          + "           from packingnote pn, status s, invoiceheader ih ,  packingnoteline pnl\n"
          + "           where pn.consignmentnote_id = ?\n"
          + "              and pn.status_id = s.status_id \n"
          + "              and s.code = ? \n"
          + "              and s.statustype = ?\n";
      if (parentInvoiceHeaderID > 0) {
        sqlStatement += "      and ih.parentinvoiceheader_id = ? \n ";
      } else {
        sqlStatement += "      and ih.invoiceheader_id = ? \n ";
      }
      sqlStatement += "           and pn.packingnote_id = pnl.packingnote_id\n"
          + "           and pnl.invoiceheader_id = ih.invoiceheader_id)";
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // The consignment note id comes first here, unlike getConsignmentNoteConnectedNotes, because
      // its placeholder comes first in this statement.
      stmt.setLong(idx++, consignmentNoteID);
      stmt.setString(idx++, "30");
      stmt.setString(idx++, "PN");
      if (parentInvoiceHeaderID > 0) {
        stmt.setLong(idx++, parentInvoiceHeaderID);
      } else {
        stmt.setLong(idx++, invoiceHeaderID);
      }
      rs = stmt.executeQuery();
      if (rs.next()) {
        idx = 1;
        result = rs.getDouble(idx);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return 0.0d;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;

  }

  @Override
  public RouteControl getRouteControlPerPackingNoteLine(long pnlID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement =
      "select PN.ROUTECONTROL_ID\n" +
      "        from PACKINGNOTELINE PNL, PACKINGNOTE PN\n" +
      "        where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID AND PN.ROUTECONTROL_ID IS NOT NULL AND  PNL.PACKINGNOTELINE_ID = ?";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, pnlID);
      RouteControl rc = null;
      rs = stmt.executeQuery();
      if (rs.next()) {
        rc = new RouteControl(rs.getLong(1));
      }
      return rc;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return null;
  }


    /**
     * Collects the lines of one route control whose product has finishing code RTSORT, for stops
     * with status 0, 3 or 4, each built with its note, stop, customer, product, group, activity
     * and distribution point.
     */
    @Override
    public ArrayList getLinesForExportMatSortInfo(long routeControl_ID) throws ServerArchipelException {
      Connection con = (Connection)Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList al = new ArrayList();
      try {
            String sqlStatement = 
  "select pcl.packingnoteline_id, coalesce(pnlpd.deliveredqty, coalesce(pnlpdsee.deliveredqty, pcl.deliveredamount)), pc.packingnote_id,s.stop_id, s.stopnumber,c.customer_id, c.customernumber,"+
         "       p.product_id, p.code product, pg.productgroup_id, a.activity_id, a.code activity,  "+
         "coalesce("+ 
         " (select DESCRIPTION from deliveryscheme_DESC where deliveryscheme_DESC.deliveryscheme_ID=pnlpd.deliveryscheme_id and LANGUAGE_ID = ? ), \n" +
         "             coalesce( (select DESCRIPTION from deliveryscheme_DESC where deliveryscheme_DESC.deliveryscheme_ID=pnlpdsee.deliveryscheme_id and LANGUAGE_ID = ?), \n" +
         "             '' ) ), " +
         "pc.distributionpoint_id, dp.distributionpointnumber  "+
  "from routecontrol rc, stop s, packingnote pc, distributionpoint dp, \n" +
         "      packingnoteline pcl left outer join packingnotelineperdelscheme pnlpd on pnlpd.packingnoteline_id = pcl.packingnoteline_id\n"+
         "                          left outer join pnlineperdelschemenonsee pnlpdsee on pnlpdsee.packingnoteline_id = pcl.packingnoteline_id\n"+
         "      , product p, finishingcode fc, \n" +
         "      customer c, productgroup pg, activity a   \n" +
         "   where s.routecontrol_id = rc.routecontrol_id and (s.status in (0,3,4)) and \n" +
         "         pc.stop_id= s.stop_id and pcl.packingnote_id = pc.packingnote_id and \n" +
         "         pcl.product_id = p.product_id and fc.finishingcode_id = p.finishingcode_id \n" +
         "         and fc.finishingcode = 'RTSORT' \n" +
         "         and s.customer_link_id = c.customer_id\n" +
         "         and p.productgroup_id = pg.productgroup_id and pg.activity_id = a.activity_id  \n" +
         "         and pc.distributionpoint_id = dp.distributionpoint_id \n" +
         "         and rc.routecontrol_id = ? \n" +
           "order by s.stopnumber desc, c.customernumber, pc.notenumber desc, p.code  ";

            stmt = con.prepareStatement(sqlStatement); 
            long currentLanguage_ID = getSession().getCurrentLanguage().getID();
            // The language id is bound twice because each scheme-description subquery has its own
            // placeholder; the route control id is the third.
            stmt.setLong(1,currentLanguage_ID);
            stmt.setLong(2,currentLanguage_ID);
            stmt.setLong(3,routeControl_ID);
            rs = stmt.executeQuery();        

            // Rows arrive ordered by stop number descending, then customer number, note number
            // descending and product code, so the list keeps that order for the caller.
            while (rs.next()) {
                PackingNoteLine pnl = new PackingNoteLine(rs.getLong(1));
                // getInt turns a SQL null into 0, but the coalesce already supplies the line
                // amount whenever both per-scheme quantities are missing.
                pnl.setDeliveredAmount(rs.getInt(2));
                pnl.setPackingNote(new PackingNote(rs.getLong(3)));
                pnl.getPackingNote().setStop(new Stop(rs.getLong(4)));
                pnl.getPackingNote().getStop().setStopNumber(rs.getInt(5));
                pnl.getPackingNote().getStop().setCustomer(new Customer(rs.getLong(6)));
                pnl.getPackingNote().getStop().getCustomer().setNumber(rs.getLong(7));
                pnl.setProduct(new Product(rs.getLong(8)));
                pnl.getProduct().setCode(rs.getString(9));
                pnl.getProduct().setProductGroup(new ProductGroup(rs.getLong(10)));
                pnl.getProduct().getProductGroup().setActivity(new Activity(rs.getLong(11)));
                pnl.getProduct().getProductGroup().getActivity().setCode(rs.getString(12));
                // The description is an empty string, not null, when neither scheme has a
                // description in the session language.
                pnl.setDeliverySchemeDesc(rs.getString(13));
                pnl.getPackingNote().setDistributionPoint(new DistributionPoint(rs.getLong(14)));
                pnl.getPackingNote().getDistributionPoint().setDistributionPointNumber(rs.getLong(15));
                al.add(pnl);
            }
            
        return al;
      } catch (Exception e) {
          // On any failure the handler is called and null is returned instead of a list, so
          // callers must tell null apart from an empty result.
          ExceptionHandlerServer.handle(e);
          return null;      
      } finally {
          DbUtils.close(rs, stmt);
      }
    }    

    	@Override
    public ArrayList getLinesForUNIAutoReplacement(long customerID, long productID, long sizeID, Date deliveryDate, long processBuID) throws ServerArchipelException {
	Connection con = null;
        PreparedStatement stmt = null;      
        ResultSet rs = null;      
        con = (Connection) Transaction.getConnection();
        ArrayList result = new ArrayList();                
        try {
            int qtyDelivered = 0, qtyReplace = 0;
            ArrayList lines = new ArrayList();
                                                
            String sqlStatement =
   "SELECT PNL.PACKINGNOTELINE_ID, PNL.DELIVEREDAMOUNT, PNL.AUTOREPLACEMENTQTY \n" + 
   "FROM PACKINGNOTE PN, PACKINGNOTELINE PNL, DISTRIBUTIONPOINT DIP, DEPARTMENT D, STATUS S \n" +
   "WHERE PN.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID \n" + 
   "      AND DIP.DEPARTMENT_ID = D.DEPARTMENT_ID \n" + 
   "      AND D.CUSTOMER_ID = ? \n" + 
   "      AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID \n" + 
   "      AND PNL.PRODUCT_ID = ? AND PNL.SIZEDEFINITION_ID = ? \n" +
   "      AND PN.DELIVERYDATE <= ? \n" +
   "      AND nvl(PNL.INVOICEHEADER_ID, 0) = 0 \n" +
   "      AND PN.PROCESSBUSINESSUNIT_ID = ? \n" +
   "      AND PN.STATUS_ID = S.STATUS_ID \n" +
   "      AND S.STATUSTYPE = 'PN' AND S.CODE IN ('10', '20', '30') " +
   "      AND (PNL.DELIVEREDAMOUNT <> 0 or PNL.AUTOREPLACEMENTQTY <> 0)"; 
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);
            stmt.setDate(4, deliveryDate);
            stmt.setLong(5, processBuID);
            int qty = 0, qty1 = 0;
            long id = 0;
            rs = stmt.executeQuery();
            while(rs.next()){
                id = rs.getLong(1);
                // Ids are added even when both quantities are null, so the id list can be longer
                // than the rows that changed a sum.
                lines.add(id);
                qty = rs.getInt(2);
                // A null column reads as 0 from getInt, so wasNull is checked to leave the sum
                // unchanged; for example, rows with amounts 5, null and 3 give a total of 8.
                if(!rs.wasNull())
                    qtyDelivered += qty;
                qty1 = rs.getInt(3);
                if(!rs.wasNull())
                    qtyReplace += qty1;
            }
            result.add(qtyDelivered);
            result.add(qtyReplace);
            result.add(lines);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // After an exception the list may be empty or partly filled, since the three entries are
        // only added after the loop ends.
        return result;   
    }      

	@Override
    public int updateLinesForUNIAutoReplacement(long routecontrolID, long pID, long sdID, long fmID, long custID, double m_autoReplQty, double m_minimumQty, long pnNumber) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try{

        String sqlStatement = 
           " update packingnoteline \n" +
           " set autoreplacementqty = ?, deliveredamount = ?, variationamount = ?, tobedeliveredamount = ?, " +
           " systemuser_id = ?, timestamp = ? \n" +
           " where packingnoteline_id in " +
   "\t( SELECT packingnoteline_id \n" +         	  
   " FROM PACKINGNOTE PN, PACKINGNOTELINE PNL, DISTRIBUTIONPOINT DIP, DEPARTMENT D \n" +
   " WHERE PN.ROUTECONTROL_ID = ? \n" +
   "       AND PN.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID \n" + 
   "       AND DIP.DEPARTMENT_ID = D.DEPARTMENT_ID \n" + 
   "       AND D.CUSTOMER_ID = ?\n" + 
   "       AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID  \n" + 
   "       AND PNL.PRODUCT_ID = ? \n" +
   "       AND PNL.SIZEDEFINITION_ID = ?    \n" +
   "       AND PNL.FINISHINGMETHOD_ID = ? and  " +
   "       PN.NOTENUMBER = ? )";
   
        stmt = con.prepareStatement(sqlStatement);
        long id = 0;
        // One timestamp is taken before the update so every changed row gets the same time.
        Timestamp cTime = new Timestamp(System.currentTimeMillis());
        stmt.setDouble(1, m_autoReplQty);
        // The same minimum quantity is bound to three columns, so parameters 2 to 4 must stay
        // equal in value.
        stmt.setDouble(2, m_minimumQty);
        stmt.setDouble(3, m_minimumQty);
        stmt.setDouble(4, m_minimumQty);
        stmt.setLong(5, getSysUserID());
        stmt.setTimestamp(6, cTime);
        stmt.setLong(7, routecontrolID);
        stmt.setLong(8,custID);
        stmt.setLong(9,pID);
        stmt.setLong(10,sdID);
        stmt.setLong(11,fmID);
        stmt.setLong(12,pnNumber);
        
        int result = stmt.executeUpdate();
        return result;
        } catch (Exception e) {
          ExceptionHandlerServer.handle(e);
        } finally {
          DbUtils.close(stmt);
        }	
     return 0;
    }

    /**
     * Fetches only the invoice number; if no row matches, the header is returned with just its id
     * set.
     */
    private InvoiceHeader getMinInvoiceHeaderInfo(long ihID) throws ServerArchipelException {
    	Connection con = null;
        PreparedStatement stmt = null;      
        ResultSet rs = null;      
        con = (Connection) Transaction.getConnection();
        InvoiceHeader ih = new InvoiceHeader(ihID);
        try {
            String sqlStatement = 
            "SELECT IH.INVOICENUMBER \n" +
            "FROM INVOICEHEADER IH \n" +
            "WHERE IH.INVOICEHEADER_ID = ?  ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;          
            stmt.setLong(idx++, ihID);
            rs = stmt.executeQuery();
                        
            if (rs.next()) {
                idx = 1;                
                ih.setInvoiceNumber(rs.getLong(idx++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return ih;        
     }     


	/* (non-Javadoc)
	 * @see obvatia.dal.delivery.IPDPackingNoteLine#getStopDeliveryNotesForExportPDS(java.io.BufferedWriter, java.util.Iterator, java.util.ArrayList)
	 */
	@Override
	public ArrayList getStopDeliveryNotesForExportPDS(BufferedWriter bw, Iterator notesIt, ArrayList pnIDs) throws ServerArchipelException
	{
		// Every call runs inside the caller's transaction connection, which is why only the result
		// set and statement are closed at the end and the connection is left open.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList allStops = null;
		long serOutstandingID =
			AppServer.getInstance().getStatusID("SR", "10", this.getSession().getLocale());
		long serProcessedID =
			AppServer.getInstance().getStatusID("SR", "20", this.getSession().getLocale());

		long lastNoteNumber = -1;
		
		try
		{
			String sqlStatement =
				"select pn.notenumber, "
					+ "       pnl.packingnoteline_id, "
					+ "       pnlds.deliveryscheme_id, "
					+ "       p.code, "
					+ "       (select sd.code from sizedefinition sd where sd.sizedefinition_id = pnl.sizedefinition_id), "
					+ "       ("
					+ "               select ds.code "
					+ "         from deliveryscheme ds "
					+ "        where ds.deliveryscheme_id = pnlds.deliveryscheme_id"
					+ "       ), "
					+ "        ("
					+ "               select pd.description "
					+ "         from product_desc  pd"
					+ "        where pd.product_id = pnl.product_id "
					+ "          and pd.language_id = ? "
					+ "       ),"
					+ "        coalesce(pnlds.tobedeliveredqty, "
					+ "                 pnl.tobedeliveredamount), "
					+ "               case when IsStraightEvenReturnProd(dp.customer_id, pnl.product_id, "
					+ "                 pnl.sizedefinition_id, pnl.finishingmethod_id, pn.deliverydate) = 0 "
					+ "            then 0 "
					+ "             else ("
					+ "                 select sum(ser.qtyexpected) "
					+ "                   from straightevenreturn ser, packingnoteline pnl2, packingnote pn2 "
					+ "                  where ser.stop_id = pn.stop_id "
					+ "                    and ser.product_id = pnl.product_id "
					+ "                    and ser.sizedefinition_id = pnl.sizedefinition_id "
					+ "                    and ser.finishingmethod_id = pnl.finishingmethod_id "
					+ "                    and ser.deliveryscheme_id = pnlds.deliveryscheme_id "
					+ "                    and ser.status_id = ? "
					+ "                    and pnl2.packingnoteline_id = ser.packingnoteline_id "
					+ "                    and pnl2.packingnote_id = pn2.packingnote_id "
					+ "                    and pn2.distributionpoint_id = pn.distributionpoint_id "
					+ "            ) "
					+ "            end, "
					+ "       ("
					+ "            select ru.code "
					+ "              from product p, registrationunit ru "
					+ "             where p.product_id = pnl.product_id "
					+ "               and ru.registrationunit_id = p.registrationunit_id "
					+ "       ), "
					+ "       ("
					+ "            select sum(osia.quantity) "
					+ "              from onsiteinventoryadjustment osia, productlistperdistribpoint plpdp "
					+ "             where osia.inventorydate < pn.deliverydate "
					+ "               and osia.productlistperdistribpoint_id = plpdp.productlistperdistribpoint_id "
					+ "               and plpdp.distributionpoint_id = pn.distributionpoint_id "
					+ "               and plpdp.product_id = pnl.product_id "
					+ "               and plpdp.sizedefinition_id = pnl.sizedefinition_id "
					+ "               and plpdp.finishingmethod_id = pnl.finishingmethod_id "
					+ "       ), "
					+ "       case when nvl(pnlds.packingnoteline_id, 0) = 0 then "
					+ "        ( "
					+ "        select sum(pnl2.deliveredamount) "
					+ "          from packingnote pn2, packingnoteline pnl2 "
					+ "         where pn2.packingnote_id = pnl2.packingnote_id "
					+ "           and pn2.distributionpoint_id = pn.distributionpoint_id "
					+ "           and pnl2.product_id = pnl.product_id "
					+ "           and pnl2.sizedefinition_id = pnl.sizedefinition_id "
					+ "           and pnl2.finishingmethod_id = pnl.finishingmethod_id "
					+ "           and pn2.deliverydate = ("
					+ "                              select max(pn3.deliverydate) "
					+ "                                from packingnoteline pnl3, packingnote pn3, packingnotelineperdelscheme pnlpds3"
					+ "                               where pn3.packingnote_id = pnl3.packingnote_id "
					+ "                                 and pn3.distributionpoint_id = pn.distributionpoint_id "
					+ "                                 and pnl3.product_id = pnl.product_id "
					+ "                                 and pnl3.sizedefinition_id = pnl.sizedefinition_id "
					+ "                                 and pnl3.finishingmethod_id = pnl.finishingmethod_id "
					+ "                                 and pnlpds3.packingnoteline_id = pnl3.packingnoteline_id "
					+ "                                 and pnlpds3.deliveryscheme_id = pnlds.deliveryscheme_id "
					+ "                                 and pn3.deliverydate < pn.deliverydate "
					+ "                                  )"
					+ "        ) else ("
					+ "        select sum(pnlpds2.deliveredqty) "
					+ "          from packingnote pn2, packingnoteline pnl2, packingnotelineperdelscheme pnlpds2"
					+ "         where pn2.packingnote_id = pnl2.packingnote_id "
					+ "           and pn2.distributionpoint_id = pn.distributionpoint_id "
					+ "           and pnl2.product_id = pnl.product_id "
					+ "           and pnl2.sizedefinition_id = pnl.sizedefinition_id "
					+ "           and pnl2.finishingmethod_id = pnl.finishingmethod_id "
					+ "           and pnlpds2.packingnoteline_id = pnl2.packingnoteline_id "
					+ "           and pnlpds2.deliveryscheme_id = pnlds.deliveryscheme_id "
					+ "           and pn2.deliverydate = ("
					+ "                              select max(pn3.deliverydate) "
					+ "                                from packingnoteline pnl3, packingnote pn3"
					+ "                               where pn3.packingnote_id = pnl3.packingnote_id "
					+ "                                 and pn3.distributionpoint_id = pn.distributionpoint_id "
					+ "                                 and pnl3.product_id = pnl.product_id "
					+ "                                 and pnl3.sizedefinition_id = pnl.sizedefinition_id "
					+ "                                 and pnl3.finishingmethod_id = pnl.finishingmethod_id "
					+ "                                 and pn3.deliverydate < pn.deliverydate "
					+ "                                  )"
					+ "        ) end, "
					+ "        case when IsStraightEvenReturnProd(dp.customer_id, pnl.product_id, "
					+ "                 pnl.sizedefinition_id, pnl.finishingmethod_id, pn.deliverydate) = 0"
					+ "       then ("
					+ "            select sum(scl.countkeypad) "
					+ "              from soilcount sc, soilcountline scl"
					+ "             where scl.soilcount_id = sc.soilcount_id "
					+ "               and scl.product_link_id = pnl.product_id "
					+ "               and scl.sizedefinition_link_id = pnl.sizedefinition_id "
					+ "               and scl.finishingmethod_id = pnl.finishingmethod_id "
					+ "               and sc.distributionpoint_link_id = pn.distributionpoint_id "
					+ "				and sc.processbusinessunit_id = pn.processbusinessunit_id "
					+ "               and sc.countdate = ("
					+ "                                    select max(sc2.countdate) "
					+ "                                      from soilcount sc2, soilcountline scl2"
					+ "                                     where scl2.soilcount_id = sc2.soilcount_id "
					+ "                                       and scl2.product_link_id = pnl.product_id "
					+ "                                       and scl2.sizedefinition_link_id = pnl.sizedefinition_id "
					+ "                                       and scl2.finishingmethod_id = pnl.finishingmethod_id "
					+ "                                       and sc2.distributionpoint_link_id = pn.distributionpoint_id "
					+ "                                       and sc2.countdate < pn.deliverydate "
					+ "                                  )"
					+ "        ) else ("
					+ "         select sum(ser.qtyreturned)"
					+ "           from straightevenreturn ser"
					+ "          where ser.distributionpoint_id = pn.distributionpoint_id"
					+ "            and ser.processbusinessunit_id = pn.processbusinessunit_id"
					+ "            and ser.product_id = pnl.product_id"
					+ "            and ser.sizedefinition_id = pnl.sizedefinition_id"
					+ "            and ser.finishingmethod_id = pnl.finishingmethod_id"
					+ "            and (ser.deliveryscheme_id = pnlds.deliveryscheme_id or nvl(pnlds.packingnoteline_id, 0) = 0)" 
					+ "            and ser.status_id = ?"
					+ "            and ser.pickupdate = ("
					+ "                                   select max(ser2.pickupdate)"
					+ "                                     from straightevenreturn ser2"
					+ "                                    where ser2.distributionpoint_id = pn.distributionpoint_id"
					+ "                                      and ser2.processbusinessunit_id = pn.processbusinessunit_id" 
					+ "                                      and ser2.product_id = pnl.product_id"
					+ "                                      and ser2.sizedefinition_id = pnl.sizedefinition_id"
					+ "                                      and ser2.finishingmethod_id = pnl.finishingmethod_id" 
					+ "                                      and (ser.deliveryscheme_id = pnlds.deliveryscheme_id or nvl(pnlds.packingnoteline_id, 0) = 0)"
					+ "                                      and ser2.status_id = ?"
					+ "                                      and ser2.pickupdate < pn.deliverydate"
					+ "                                 )"
					+ "        ) end, "
					+ "        case when pnlds.packingnoteline_id is null then "
					+ "          (select sum(pnl2.deliveredamount) / count(DISTINCT pn2.packingnote_id)"
					+ "          from packingnote pn2, packingnoteline pnl2 "
					+ "         where pn2.packingnote_id = pnl2.packingnote_id "
					+ "           and pn2.distributionpoint_id = pn.distributionpoint_id "
					+ "           and pnl2.product_id = pnl.product_id "
					+ "           and pnl2.sizedefinition_id = pnl.sizedefinition_id "
					+ "           and pnl2.finishingmethod_id = pnl.finishingmethod_id "
					+ "           and getabsdaynumber(pn2.deliverydate) = getabsdaynumber(pn.deliverydate) "
					+ "           and (pn.deliverydate - pn2.deliverydate) <= 28 "
					+ "           and (pn.deliverydate - pn2.deliverydate) > 0"
					+ "         ) else ("
					+ "          select sum(pnlpds2.deliveredqty) / count(DISTINCT pn2.packingnote_id)"
					+ "          from packingnote pn2, packingnoteline pnl2, packingnotelineperdelscheme pnlpds2"
					+ "         where pn2.packingnote_id = pnl2.packingnote_id " + "           and pn2.distributionpoint_id = pn.distributionpoint_id "
					+ "           and pnl2.product_id = pnl.product_id " 
					+ "           and pnl2.sizedefinition_id = pnl.sizedefinition_id "
					+ "           and pnl2.finishingmethod_id = pnl.finishingmethod_id "
					+ "           and pnlpds2.packingnoteline_id = pnl2.packingnoteline_id "
					+ "           and pnlpds2.deliveryscheme_id = pnlds.deliveryscheme_id "
					+ "           and getabsdaynumber(pn2.deliverydate) = getabsdaynumber(pn.deliverydate) "
					+ "           and (pn.deliverydate - pn2.deliverydate) <= 28 "
					+ "           and (pn.deliverydate - pn2.deliverydate) > 0" 
					+ "         ) end, "
					+ "        ("
					+ "         select a.code "
					+ "           from product p, productgroup pg, activity a "
					+ "          where p.product_id = pnl.product_id "
					+ "            and p.productgroup_id = pg.productgroup_id "
					+ "            and a.activity_id = pg.activity_id "
					+ "        ),"
					+ "        case when pnlds.packingnoteline_id is null then 0 else "
					+ "               pnl.tobedeliveredamount -"
					+ "               (select sum(pds.tobedeliveredqty)"
					+ "                  from packingnotelineperdelscheme pds"
					+ "                 where pds.packingnoteline_id = pnl.packingnoteline_id"
					+ "               ) end "
					+ " from product p, packingnote pn, deliverypoint dp, packingnoteline pnl "
					+ "   left outer join packingnotelineperdelscheme pnlds on pnlds.packingnoteline_id = pnl.packingnoteline_id "
					+ " where pnl.packingnote_id in (" + this.getParams(pnIDs.size()) + ")"
					+ "    and pn.packingnote_id = pnl.packingnote_id "
					+ "    and pnl.product_id = p.product_id "
					+ "    and dp.deliverypoint_id = pn.deliverypoint_id "
					+ "  order by pnl.packingnote_id ";
			
			// Rows come back ordered by packing note, so all lines of one note arrive together,
			// matching the order of the delivery-note headers in notesIt.
			stmt = con.prepareStatement(sqlStatement);
			
			// Bind order must follow the placeholders as they appear in the SQL: language for the
			// description, the outstanding status for the expected-return sum, then the processed
			// status twice for the returned-quantity sum and its max-pickup subquery, and finally
			// one id per packing note in the IN list.
			int idx = 1;
			stmt.setLong(idx++, this.getSession().getCurrentLanguage().getID());
			stmt.setLong(idx++, serOutstandingID);
			stmt.setLong(idx++, serProcessedID);
			stmt.setLong(idx++, serProcessedID);
			
			// The packing note ids fill the placeholders produced by getParams, so pnIDs must not
			// be empty and its size must match the list used to build the SQL.
			Iterator it = pnIDs.iterator();

			while (it.hasNext())
			{
				Long id = (Long) it.next();
				stmt.setLong(idx++, id.longValue());
			}
			
			rs = stmt.executeQuery();
			allStops = new ArrayList();
			PackingNoteLine pnl;
			Product prod;
			
			//the same product can be found twice in one delivery, once per delivery scheme line
			long lastID = -1;
			
			while (rs.next())
			{
				pnl = new PackingNoteLine();//get every field and add it to the packingnote
				prod = new Product();
				pnl.setProduct(prod);
				idx = 1;
				// Column 1 is the note number, kept in the system user id field so the header loop
				// below can compare it with the number returned for each exported header.
				pnl.setSystemUserID(rs.getLong(idx++));
				pnl.setID(rs.getLong(idx++));
				// A line without a delivery-scheme row comes from the outer join with a null
				// scheme id; -1 marks that case, both in the scanned-bundles field and in the
				// split check below.
				long pnlPerDeliverySchemeID = rs.getLong(idx++);
				if(rs.wasNull())
					pnlPerDeliverySchemeID = -1;
				pnl.setScannedBundles(pnlPerDeliverySchemeID);
				// The size code is read into the legacy product code field and the delivery-scheme
				// code into the custom code field; the export reads them from those fields.
				pnl.getProduct().setCode(rs.getString(idx++));
				pnl.getProduct().setLegacyProductCode(rs.getString(idx++));
				pnl.setCustomCode(rs.getString(idx++));
				prod.addDescription(new DescriptionObject('X', null, rs.getString(idx++)));

				// This is the per-scheme quantity when a scheme row exists, otherwise the whole
				// line quantity, as chosen by the coalesce in the SQL.
				int toBeDelivered = rs.getInt(idx++);
				pnl.setToBeDeliveredAmount(toBeDelivered);
				// For straight-even-return products this is the sum of outstanding expected
				// returns for the stop; for other products it is 0.
				pnl.setStandardAmount(rs.getInt(idx++));
				pnl.getProduct().setABCCode(rs.getString(idx++));
				// Delivered quantity on the latest earlier delivery of the same product, size and
				// finishing method to this distribution point, per scheme when the line has
				// schemes.
				pnl.setDeliveredAmount(rs.getInt(idx++));
				// For products that are not straight-even-return this is the latest soil count
				// before the delivery date; otherwise it is the latest processed return quantity.
				pnl.setVariationAmount(rs.getInt(idx++));
				// Average delivered per note over earlier notes on the same day number within the
				// last 28 days. For example, three such notes delivering 30 in total give 10.
				// Integer reading drops any fraction.
				pnl.setReplacementQty(rs.getInt(idx++));
				pnl.setAmount(rs.getFloat(idx++));
				pnl.setLocation(rs.getString(idx++));
				
				// The quantity of the line that is not assigned to any delivery scheme: the line
				// total minus the sum of its scheme quantities, and always 0 for lines without
				// schemes. For example, a line of 10 split into schemes of 4 and 3 leaves 3.
				int additionalQty = rs.getInt(idx++);
				
				//export the header of this deliverynote
				while (lastNoteNumber != pnl.getSystemUserID())
				{
					lastNoteNumber = ExportPDSProcedure.exportStopDeliveryNote(bw, notesIt);
				}
				
				//first export the non server scannable amount, then export the server scannable amount
				if (pnlPerDeliverySchemeID != -1 && additionalQty > 0 && lastID != pnl.getID())
				{
					//first export the non server scannable amount
					pnl.setScannedBundles(-1);
					pnl.setToBeDeliveredAmount(additionalQty);
					ExportPDSProcedure.exportDeliveryNoteLine(bw, pnl);
					
					//after this export the server scannable amount
					pnl.setScannedBundles(pnlPerDeliverySchemeID);
					pnl.setToBeDeliveredAmount(toBeDelivered);
				}
				
				ExportPDSProcedure.exportDeliveryNoteLine(bw, pnl);
				// This is set after every row so that the next row of the same line skips the
				// remainder export.
				lastID = pnl.getID();
			}
			
		}
		catch (Exception e)
		{
			// Errors are passed to the handler rather than thrown here; whether the caller sees
			// them depends on that handler.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return allStops;
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.delivery.IPDPackingNoteLine#getPackingNoteLinesForMountingOrder(long)
	 */
	@Override
	public ArrayList getPackingNoteLinesForMountingOrder(long pickListLineID) throws ServerArchipelException 
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		try
		{
			// Lines come back ordered so that the one with the most still left to pick comes
			// first.
			String sqlStatement =
				" select PNL.PACKINGNOTELINE_ID "+
				"  FROM PICKLISTLINEORIGIN PLO, PACKINGNOTELINE PNL "+
				"   WHERE PLO.PICKLISTLINE_ID = ? "+
				"  AND PLO.BASELINETABLE_LINK_ID = PNL.Packingnoteline_Id "+
				"  AND PLO.BASELINETYPE =  ? "+
				"  AND PLO.BASELINETABLE =  ? "+
				"           ORDER BY (PLO.QTYTOPICK - PLO.QTYPICKED) DESC";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, pickListLineID);
			// These two values select which kind of origin row is linked to a packing note line;
			// they must match how the origin rows were written.
			stmt.setLong(idx++, 90L);
			stmt.setString(idx++,"PACKINGNOTELINE");
			rs = stmt.executeQuery();
			PackingNoteLine pnl = null;
			while(rs.next())
			{
				pnl = new PackingNoteLine();
				idx = 1;
				pnl.setID(rs.getLong(idx++));
				result.add(pnl);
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
		return result;
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.delivery.IPDPackingNoteLine#getPackingNoteLine(long, long, long)
	 */
	@Override
	public long getPackingNoteLine(long packingnoteID, long productID, long sizeID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement =
				"select a.packingnoteline_id from packingnoteline a where a.packingnote_id = ? and a.product_id = ? and a.sizedefinition_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			rs = stmt.executeQuery();
			// Returns 0 when there is no matching line, and also after a handled error, so 0 means
			// "not found" to callers. When several lines match, only the first row returned is
			// used, and that row is not ordered.
			if (!rs.next())
			{
				return 0;
			}

			return rs.getLong(1);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return 0;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.delivery.IPDPackingNoteLine#getAllORPackingNoteLineContents(long)
	 */
	@Override
	public ArrayList getAllORPackingNoteLineContents(long packingNoteLineID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList list = null;
		try
		{
			// Only contents whose product has pack type 2 are returned.
			String sqlStatement =
				"select PNLC.PRODUCT_ID, PNLC.SIZEDEFINITION_ID, PNLC.FINISHINGMETHOD_ID, PNLC.QUANTITY \n"
					+"from PACKINGNOTELINECONTENT PNLC,PRODUCT P\n"
					+"where PNLC.PACKINGNOTELINE_ID = ?\n"
					+"and P.Product_Id = PNLC.Product_Id\n"
					+"and P.Packtype = 2";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingNoteLineID);
			rs = stmt.executeQuery();
			// The fetch size is used only as a starting capacity for the list. The list stays null
			// if an error occurs before this line.
			list = new ArrayList(rs.getFetchSize());
			while (rs.next())
			{
				PackContents object = new PackContents();
				object.setProduct(new Product(rs.getLong(1)));
				object.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
				object.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
				object.setAmount(rs.getInt(4));
				list.add(object);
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
		return list;
	}

	/**
	 * Loads the delivered quantities and, when one applies, the customer product list entry with
	 * its prices for a single packing note line. Returns null when the line id does not exist.
	 */
	@Override
	public PackingNoteLine loadAdditionalInfoPackingNoteLine(long pnlID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmtPLPC = null;
		ResultSet rs = null;
		PackingNoteLine resultPNL = null;
		String sqlStatement =
			"SELECT pnl.deliveredcogqty, pnl.deliveredamount, pnl.product_id, pnl.sizedefinition_id, pnl.finishingmethod_id, d.customer_id, pn.deliverydate "+
			"  FROM packingnoteline pnl, packingnote pn, distributionpoint dp, department d "+
			" WHERE pnl.packingnote_id = pn.packingnote_id "+
			"   AND pn.distributionpoint_id = dp.distributionpoint_id "+
			"   AND dp.department_id = d.department_id "+
			"   AND pnl.packingnoteline_id = ?"; 			
		
		try
		{
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, pnlID);
			
			rs = stmt.executeQuery();
			long sizeStarID = this.pdSizeDefinition.getSizeStarID();
			
			if (rs.next())
			{
				int index = 1;
				resultPNL = new PackingNoteLine();
				resultPNL.setDeliveredCogQty(rs.getInt(index++));
				resultPNL.setDeliveredAmount(rs.getInt(index++));
				long productID = rs.getLong(index++);
				long sizeID = rs.getLong(index++);
				long finMetID = rs.getLong(index++);
				long customerID = rs.getLong(index++);
				Date deliveryDate = rs.getDate(index++);
				
				// The first statement is closed here because rs is reused for the product-list
				// query and the finally block would otherwise only close the later statement.
				rs.close();
				stmt.close();
				
				//first get productListPerCustomer on exact size
				stmtPLPC = con.prepareStatement("select /*+index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ PRODUCTLISTPERCUSTOMER_ID, CHARGEWASHESONLYFORCOG from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and DATEACTIVE <= ? and DATEINACTIVE >= ? ");
			
				stmtPLPC.setLong(1, customerID);
				stmtPLPC.setLong(2, productID);
				stmtPLPC.setLong(3, sizeID);
				stmtPLPC.setLong(4, finMetID);
				stmtPLPC.setDate(5, deliveryDate);
				stmtPLPC.setDate(6, deliveryDate);
				rs = stmtPLPC.executeQuery();
				
				//if not found get the one for size *
				boolean found = false;
				long sizeFound = -1;
				if (rs.next())
				{
					found = true;
					// The size that matched is remembered so the prices are looked up for that
					// same size, either the exact size or size star.
					sizeFound = sizeID;
					
				}
				else
				{
					// If there is no entry for the exact size, the same prepared statement is run
					// again with only the size parameter changed to the size-star id, which acts
					// as a fallback for all sizes.
					rs.close();
					stmtPLPC.setLong(3, sizeStarID);
					rs = stmtPLPC.executeQuery();
					if (rs.next())
					{
						found = true;
						sizeFound = sizeStarID;
						
					}
				}
				
				if (found)
				{
					// rs still points at the matched row from whichever of the two queries
					// succeeded.
					ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(1));
					this.genericLoadInfo(plpc);
					plpc.setChargeWashesOnlyForCOG(rs.getInt(2));
					
					//get prices for this pnl
					ArrayList prices = null;
					
					prices = this.pdProductListPerCustomer.getPrices(plpc.getID(), productID, sizeFound, finMetID, deliveryDate);
					
					// The price list holds the COG price at index 0 and the normal price at index
					// 1; both are only set when the list is not empty.
					if (prices != null && prices.size() > 0)
					{
						resultPNL.setPriceCOG((Double) prices.get(0));
						resultPNL.setPrice((Double) prices.get(1));
					}
					
					resultPNL.setProductListPerCustomer(plpc);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			// Closing is wrapped in its own handler so that a failure while closing is reported
			// the same way as a failure during the query.
			try
			{
				DbUtils.close(rs, stmt);
				if(stmtPLPC != null) stmtPLPC.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return resultPNL;		
	}


        /**
         * Sums standard and delivered amounts over the distribution point's packing notes for the
         * given delivery date, limited to one product, size and finishing method.
         */
        @Override
        public int[]  computePrevStdAndNormAmounts(    long distributionPointId,
                                                 long productId,
                                                 long sizeId,
                                                 long finishingMethodId,
                                                 Date stockCountDate          ) throws ServerArchipelException {


                Connection          con         = Transaction.getConnection();
                PreparedStatement   stmt        = null;
                ResultSet           rs          = null;
                int                 ret[]       =   new int[2];


                try
                    {
                    String sqlStatement =
                    "SELECT SUM(l.standardamount), SUM(l.deliveredamount) \n" +
                    "FROM packingnote n, status s, packingnoteline l \n" +
                    "WHERE n.packingnote_id = l.packingnote_id \n" +
                    "      AND n.status_id = s.status_id \n" +
                    "      AND n.distributionpoint_id = ? \n" +
                    "      AND n.deliverydate = ? \n" +
                    "      AND s.statustype = ? AND s.code <> ? \n" +
                    "      AND l.product_id = ? \n" +
                    "      AND l.sizedefinition_id = ? \n" +
                    "      AND l.finishingmethod_id = ? ";

                    stmt = con.prepareStatement( sqlStatement );

                    int idx = 1;
                    stmt.setLong( idx++ , distributionPointId  );
                    stmt.setDate( idx++ , stockCountDate  );
                    stmt.setString( idx++ , "PN"  );
                    stmt.setString( idx++ , "40" );

                    
                    stmt.setLong( idx++ , productId  );
                    stmt.setLong( idx++ , sizeId  );
                    stmt.setLong( idx++ , finishingMethodId  );

                    rs = stmt.executeQuery();

                    // An aggregate without GROUP BY always yields one row; when nothing matches
                    // the sums are NULL and getInt turns them into 0, so both entries stay 0.
                    if ( rs.next() )
                            {
                            idx = 1;
                            for ( int i = 0; i < ret.length; i++)
                                ret[i] = rs.getInt( idx++ );
                            }
                    }
                catch (Exception e)
                    {
                    ExceptionHandlerServer.handle( e );
                    }
                finally
                    {
                    DbUtils.close( rs , stmt );
                    }

                // On an error the handler is called and whatever was filled so far is returned, by
                // default {0, 0}.
                return ret;

                }

        /**
         * Loads All the PackingNoteLines along with the associated ProductListPerCustomer according to the Customer Product Size and FinishingMethod
         * of each tuple of the ResultSet
         */
        @Override
        public ArrayList loadAllForPackingAssistant(    long packingNoteID,
                                                        boolean setQtyToDeliver,
                                                        boolean cleanCount,
                                                        boolean onlyActivePLPC)
                        throws ServerArchipelException                                                        
          {

          Connection            con             =   Transaction.getConnection();
          PreparedStatement     stmt            =   null;
          ResultSet             rs              =   null;
          
          PreparedStatement     stmtPLPC        =   null;
          ResultSet             rsPLPC          =   null;
          Date                  pnDate          =   null;

          ArrayList             al              =   null;
          // Language and star size are read once so every row and every fallback lookup uses the
          // same values.
          long                  languageID      =   getSession().getCurrentLanguage().getID();
          long                  sizeStarID      =   pdSizeDefinition.getSizeStarID();


          try
              {        
               // The DECODE falls back to the product's own minimum and maximum when the
               // per-customer value is 0 or NULL, so a customer entry of 0 never means "no
               // quantity" here.
               stmtPLPC = con.prepareStatement(                
              " select /*+index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ " +
              "PLPC.PRODUCTLISTPERCUSTOMER_ID, " +
               "PLPC.CHARGEWASHESONLYFORCOG, " +
               "PLPC.CODEUNIQUELY, " +
               "DECODE( PLPC.MINQTYTODELIVER, 0, P.MINQTYTODELIVER" +
               ", NULL, P.MINQTYTODELIVER" +
               ", PLPC.MINQTYTODELIVER )"
               +
               ", " +
               "DECODE(PLPC.MAXQTYTODELIVER, 0, P.MAXQTYTODELIVER" +
               ", " +
               "NULL, P.MAXQTYTODELIVER" +
               ", PLPC.MAXQTYTODELIVER)"

               + " " +
               " from PRODUCT P, PRODUCTLISTPERCUSTOMER PLPC " +
               "  where PLPC.CUSTOMER_ID = ? and " +
               " PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? " + " and PLPC." +
               "FINISHINGMETHOD_ID = ?" + " AND PLPC.PRODUCT_ID=P.PRODUCT_ID "  +
               ((cleanCount)?"and PLPC.CLEANCOUNT='Y'":"") +
               ((onlyActivePLPC)?" AND PLPC.DATEACTIVE <= ? AND PLPC.DATEINACTIVE > ? ":" ")
               );

              String sqlStatement =
              "SELECT A.PACKINGNOTELINE_ID,"                        +
                        "A.PACKINGSEQUENCE, "                  +
                        "P.PRODUCT_ID,  "                  +
                        "P.CODE, "                        +
                        getCFsDescriptionSubSelect( "P.PRODUCT_ID", "PRODUCT", String.valueOf(languageID) ) + ", " +
                        "S.SIZEDEFINITION_ID, "            +
                        getCFsDescriptionSubSelect( "S.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(languageID) ) + ", " +
                        "F.FINISHINGMETHOD_ID, "          +
                        getCFsDescriptionSubSelect( "F.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(languageID) ) + ", " +
                        " A.TOBEDELIVEREDAMOUNT,  " +
                        "A.DELIVEREDAMOUNT,  " +
                        "C.CUSTOMER_ID,  " +
                        "N.DELIVERYDATE " +

              "FROM PACKINGNOTELINE A, PRODUCT P, SIZEDEFINITION S, " +
                         "FINISHINGMETHOD F, PACKINGNOTE N, CUSTOMER  c, DEPARTMENT  DEP, DISTRIBUTIONPOINT      DP "    +

              "WHERE A.PRODUCT_ID = P.PRODUCT_ID" +
                    " AND A.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID" +
                    " AND A.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID" +
                    " AND A.PACKINGNOTE_ID = N.PACKINGNOTE_ID" +
                    " AND N.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID" +
                    " AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID"    +
                    " AND C.CUSTOMER_ID = DEP.CUSTOMER_ID" +
                    " AND A.PACKINGNOTE_ID= ? ";


              stmt = con.prepareStatement( sqlStatement );

              stmt.setLong( 1, packingNoteID );

              rs = stmt.executeQuery();

              // The fetch size is only a starting capacity for the list, not a row count.
              al = new ArrayList( rs.getFetchSize() );

              while ( rs.next() )
                  {
                  int idx = 1;
                  PackingNoteLine  packingNoteLine = new PackingNoteLine( rs.getLong( idx++ ) );

                packingNoteLine.setPackingSequence( rs.getInt( idx++ ) );

                  packingNoteLine.setProduct( new Product( rs.getLong( idx++ ) ) );
                packingNoteLine.getProduct().setCode( rs.getString( idx++ ) );
                packingNoteLine.getProduct().setAllDescriptions(  getSession().getCurrentLanguage(), rs.getString( idx++ ) );

                  packingNoteLine.setSizeDefinition( new SizeDefinition( rs.getLong( idx++ ) ) );
                packingNoteLine.getSizeDefinition().setAllDescriptions( getSession().getCurrentLanguage(), rs.getString( idx++ ) );

                  packingNoteLine.setFinishingMethod( new FinishingMethod( rs.getLong( idx++ ) ) );
                  packingNoteLine.getFinishingMethod().setAllDescriptions( getSession().getCurrentLanguage(), rs.getString( idx++ ) );

                packingNoteLine.setToBeDeliveredAmount( rs.getInt( idx++ ) );
                  packingNoteLine.setDeliveredAmount( rs.getInt( idx++ ) );

                  packingNoteLine.setPackingNote( new PackingNote( packingNoteID ) );

                  packingNoteLine.getPackingNote().setDistributionPoint( new DistributionPoint() );
                  packingNoteLine.getPackingNote().getDistributionPoint().setDepartment( new Department() );
                  packingNoteLine.getPackingNote().getDistributionPoint().getDepartment().setCustomer(  new Customer( rs.getLong( idx++ )  ) );
                  packingNoteLine.getPackingNote().setDeliveryDate( rs.getDate( idx++ ) );


                  //Now handle PLPC
                  ProductListPerCustomer  plpc = null;
                  // The lookup is tried at most twice: first with the line's own size, then with
                  // the star size; a line whose product is found under neither is left out of the
                  // returned list altogether.
                  int                           index = 1;
                  stmtPLPC.setLong( index++, packingNoteLine.getPackingNote().getDistributionPoint().getDepartment().getCustomer().getID() );
                  stmtPLPC.setLong( index++, packingNoteLine.getProduct().getID() );
                  stmtPLPC.setLong( index++, packingNoteLine.getSizeDefinition().getID() );
                  stmtPLPC.setLong( index++, packingNoteLine.getFinishingMethod().getID() );
                  // The delivery date is bound twice: an entry counts as active when DATEACTIVE is
                  // on or before it and DATEINACTIVE is after it, so an entry ending on the
                  // delivery date is already inactive.
                  if(onlyActivePLPC)
                    {
                        stmtPLPC.setDate(index++,packingNoteLine.getPackingNote().getDeliveryDate());
                        stmtPLPC.setDate(index++,packingNoteLine.getPackingNote().getDeliveryDate());
                    }
                  
                  rsPLPC  =  stmtPLPC.executeQuery();
                  boolean   oneRecordFound = true;

                  if (  !rsPLPC.next() )
                       {
                       oneRecordFound = false;
                        // The same prepared statement is reused with the star size in place of the
                        // line's size; every parameter is bound again because the index restarts
                        // at 1.
                        index = 1;

                        //not found    ProductListPerCustomer try for * size
                        stmtPLPC.setLong( index++, packingNoteLine.getPackingNote().getDistributionPoint().getDepartment().getCustomer().getID() );
                        stmtPLPC.setLong( index++, packingNoteLine.getProduct().getID() );
                        stmtPLPC.setLong( index++, sizeStarID );
                        stmtPLPC.setLong( index++, packingNoteLine.getFinishingMethod().getID() );
                      if(onlyActivePLPC)
                        {
                            stmtPLPC.setDate(index++,packingNoteLine.getPackingNote().getDeliveryDate());
                            stmtPLPC.setDate(index++,packingNoteLine.getPackingNote().getDeliveryDate());
                        }

                      rsPLPC  =  stmtPLPC.executeQuery();
                      if ( !rsPLPC.next() )
                            oneRecordFound = false;
                          else
                              oneRecordFound = true;
                        }

                      // Only a found ProductListPerCustomer lets the line into the result, so the
                      // list can be shorter than the packing note's line count.
                      if ( oneRecordFound )
                            {
                          plpc = new ProductListPerCustomer( rsPLPC.getLong( 1 ) );
                          plpc.setChargeWashesOnlyForCOG(rsPLPC.getInt(2));
                          // CODEUNIQUELY is compared to "Y" by calling equals on the column value,
                          // so a NULL in that column ends the load through the exception handler.
                          plpc.setCodeUniquely( rsPLPC.getString( 3 ).equals( "Y" ) );

                                  // When setQtyToDeliver is false the minimum and maximum stay at
                                  // whatever the new ProductListPerCustomer holds by default;
                                  // wasNull keeps a NULL fallback from being stored as 0.
                                  if ( setQtyToDeliver )
                                        {
                                            int res;
                                            res = rsPLPC.getInt( 4 );
                                                if ( !rsPLPC.wasNull() )
                                                    plpc.setMinQtyToDeliver( res );
                                            res = rsPLPC.getInt( 5 );
                                                if ( !rsPLPC.wasNull() )
                                                    plpc.setMaxQtyToDeliver( res );
                                            }

                                    packingNoteLine.setProductListPerCustomer( plpc );

                                    al.add( packingNoteLine );
                        
                         }

                     } //End of While

                }
            catch (Exception e)
                  {
                  ExceptionHandlerServer.handle( e );
                  }
              finally
                  {
                  // The per-line result set and statement are closed here; result sets from
                  // earlier rows are replaced on the next execute of the same statement.
                  try
                        {
                        DbUtils.close( rs , stmt );
                        if( rsPLPC != null )            rsPLPC.close();
                        if( stmtPLPC != null )          stmtPLPC.close();
                        }
                    catch (Exception e)
                        {
                        ExceptionHandlerServer.handle( e );
                        }
                }

                return al;

        }
        /**
         * Checks if a Packing Note Is Empty
         * @return true if the delivered amounts of the pn's lines and the gross weights of its containers sum to zero
         */
        @Override
        public boolean isPackingNoteEmpty(  long pnID ) throws ServerArchipelException{

               // Stays -1 when no value comes back or it cannot be read, which reports the note as
               // not empty.
               int count = -1;
            
               // The outer join keeps a note that has no lines, so a note without lines and
               // without containers sums to 0; a note id that does not exist gives no row and so
               // counts as not empty.
               String sqlString =  " SELECT NVL(  SUM (PNL.DELIVEREDAMOUNT), 0 )  "+
            			            "\t\t\t\t+  "+
            			            "\t\t\t\tNVL ( ( SELECT SUM (PNC.GROSSWEIGHT)  FROM PACKINGNOTECONTAINER PNC WHERE PNC.PACKINGNOTE_ID = PN.PACKINGNOTE_ID ), 0)  "+
            			            "FROM   PACKINGNOTE PN, PACKINGNOTELINE PNL  WHERE  PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID(+)  AND PN.PACKINGNOTE_ID = " + pnID +" GROUP BY PN.PACKINGNOTE_ID";

               count = ABSUtil.toInt( selectOneColumnGeneric( Transaction.getConnection(),sqlString ), -1);

               // A note counts as empty only when delivered amounts and container gross weights
               // add up to exactly 0.
               return count == 0 ;
                                    
        }
        @Override
        public void updateDeliveredQty( boolean isLOG, int qty, long pnlID, boolean updateByAdding ) throws ServerArchipelException{

               Connection           con           =   Transaction.getConnection();
               PreparedStatement    stmt          =   null;

            try
               {
               String sqlStatement     =     null;
                  // When isLOG is true the COG quantity column is left untouched, and the
                  // parameter list is one shorter to match.
                  if( updateByAdding )
                        sqlStatement = "update packingnoteline pnl set "+( isLOG?"":"deliveredCogQty = deliveredCogQty + ?, " )+"deliveredamount = deliveredamount + ?, actualdelivery = actualdelivery + ?, "+
                        "SYSTEMUSER_ID = ?, TIMESTAMP = ? where pnl.packingnoteline_id = ? ";
                      else
                          sqlStatement = "update packingnoteline pnl set "+( isLOG?"":"deliveredCogQty = ?, " ) +"deliveredamount = ?, actualdelivery = ?, "+
                            "SYSTEMUSER_ID = ?, TIMESTAMP = ? where pnl.packingnoteline_id = ? ";

                      stmt = con.prepareStatement( sqlStatement );

                    int index       = 1;
                    // The same qty feeds the COG quantity (when present), the delivered amount and
                    // the actual delivery, in that order of placeholders.
                    if ( !isLOG )   stmt.setInt ( index++ , qty );                   
                    stmt.setInt ( index++ , qty );
                    stmt.setInt ( index++ , qty );
                    stmt.setLong( index++ , getSysUserID() );
                    // Records who changed the line and when, using the server clock.
                    stmt.setTimestamp (index++, new Timestamp( System.currentTimeMillis() ) );
                    stmt.setLong( index++ , pnlID  );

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
        @Override
        public ArrayList<String> existsWeighingCategoryForPackingNoteLines( ArrayList<Long> packingNotes ) throws ServerArchipelException{
        
                Connection          con     =   Transaction.getConnection();
                PreparedStatement   stmt    =   null;
                ResultSet           rs      =   null;
                
                ArrayList<String> products = new ArrayList<String>();
                // A null or empty list returns null rather than an empty list, so callers must
                // tell the two cases apart.
                if (packingNotes ==  null || packingNotes.isEmpty() ){
                		return null;
                }	

                try
                {
                	String sqlStatement =
                "select distinct p.code,\n"+
                "       p.weighingcategory_id\n"+
                "from packingnoteline pnl,product p\n"+
                "where pnl.product_id = p.product_id\n"+
                "      and pnl.packingnote_id in ( ";
                	
                // The ids are written straight into the IN list, comma separated; for ids 5, 7 and
                // 9 the text ends in "in ( 5,7,9)".
                StringBuilder sqlStatementSB =  new StringBuilder();
                
                for (int i =0 ; i < packingNotes.size() ; i++) {
                	sqlStatementSB.append( packingNotes.get(i).longValue() );
                	if ( i < packingNotes.size() - 1)
                		sqlStatementSB.append( "," );
                }
                sqlStatement += sqlStatementSB.toString() +")";



				stmt = con.prepareStatement( sqlStatement );

				int index       = 1;

                rs = stmt.executeQuery();

                // collects the codes of products that have no weighing category
                while ( rs.next() )
                {
                	String code = rs.getString( 1 );
					// The value is read only so that wasNull can report a product with no weighing
					// category.
					long weighingCategoryID = rs.getLong( 2 );
					
					// Because of DISTINCT on code and category together, each such product code
					// appears once.
					if ( rs.wasNull() )
						products.add( code );
				}

            }
            catch (Exception e)
            {
            	 ExceptionHandlerServer.handle( e );
            }
            finally
            {
            	 DbUtils.close( rs, stmt );
            }
            // On an error the list gathered up to that point is returned.
            return products;	
        
        }
        @Override
        public ArrayList loadLinesForContainerShipping( long packingNoteID ) throws ServerArchipelException {
        
        		Connection          con     =   Transaction.getConnection();
                PreparedStatement   stmt    =   null;
                ResultSet           rs      =   null;
                
                ArrayList list = new ArrayList();
                try
                {
                	String sqlStatement =
                "select   \n"+
                "   pnl.packingnoteline_id,\n"+
                "   pnl.product_id,\n"+
                "   pnl.sizedefinition_id,\n"+
                "   pnl.finishingmethod_id,\n"+
                "   pnl.deliveredamount,\n"+
                "  (select prod.weighingcategory_id from product prod where prod.product_id = pnl.product_id), \n"+
                "  (select prodsize.theoreticalweight\n"+
                "         from productsize prodsize\n"+
                "         where pnl.product_id = prodsize.product_id\n"+
                "         and prodsize.sizedefinition_id = pnl.sizedefinition_id\n"+
                "  )                      \n"+
                "  \n"+
                "from packingnoteline pnl\n"+
                "where pnl.packingnote_id = ?";

				stmt = con.prepareStatement( sqlStatement );
				int idx = 1;

				stmt.setLong( 1, packingNoteID );

                rs = stmt.executeQuery();

                while ( rs.next() )
                {
                    idx = 1;
                    PackingNoteLine line = new PackingNoteLine( rs.getLong( idx++ ) );
                    line.setProduct( new Product( rs.getLong( idx++ ) ) );
                    line.setSizeDefinition( new SizeDefinition( rs.getLong( idx++ ) ) );
                    line.setFinishingMethod( new FinishingMethod( rs.getLong( idx++ ) ) );
                    line.setDeliveredAmount( rs.getInt( idx++ ) );
                    
                    // A missing weighing category is read as 0 and still wrapped in a
                    // WeighingCategory, so callers cannot tell it apart from id 0.
                    line.getProduct().setWeighingCategory( new WeighingCategory( rs.getLong( idx++ ) ) );
                    // The theoretical weight of the product size is stored as the line amount; a
                    // missing product size gives 0.
                    line.setAmount( rs.getDouble( idx++ ) );
                   
                    list.add( line );                        
                } //End of While

            }
            catch (SQLException sqle)
              {
              ExceptionHandlerServer.handle( sqle );
              // Only SQL errors return null here; the list is returned in every other case.
              return null;
              }
          finally
              {
              DbUtils.close( rs , stmt );
            }

            return list;
        
        }


    @Override
    public ArrayList getLinesForExportMatSortInfoPositek(ArrayList routes) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        try {
            // The select list order is a contract with the reading loop below: every column is
            // read by position through idx, so adding, removing or reordering a column here means
            // the same change in the loop.
            String sqlStatement = "select pcl.packingnoteline_id,\n" +
                    "       pc.packingnote_id,\n" +
                    "       s.stop_id,\n" +
                    "       s.stopnumber,\n" +
                    "       c.customer_id,\n" +
                    "       c.customernumber,\n" +
                    "       c.name,\n" +
                    "       prod.product_id,\n" +
                    "       prod.code,\n" + getCFsDescriptionSubSelect("prod.product_id", "product", getSession().getCurrentLanguage().getID() + "") +
                    "       , sz.sizedefinition_id,\n" +
                    "       sz.code,\n" + getCFsDescriptionSubSelect("sz.sizedefinition_id", "sizedefinition", getSession().getCurrentLanguage().getID() + "") +
                    "       , fm.finishingmethod_id,\n" +
                    "       fm.code,\n" + getCFsDescriptionSubSelect("fm.finishingmethod_id", "finishingmethod", getSession().getCurrentLanguage().getID() + "") +
                    ", pcl.tobedeliveredamount " +
                    "     ,  ih.invoiceheader_id,\n" +
                    "       ih.invoicenumber, \n" +
                    "       pg.productgroup_id,\n" +
                    "       a.activity_id,\n" +
                    "       a.code," +
                    "             rc.routecontrol_id,\n" +
                    "            rc.drivingdate,\n" +
                    "             rc.originaldrivingdate,\n" +
                    "             rc.route_id, r.routenumber," +
                    "  r.description " +
                    "  from routecontrol rc\n" +
                    "  left outer join invoiceheader ih on ih.routecontrol_id =\n" +
                    "                                      rc.routecontrol_id,\n" +
                    " route r, customer_link c, stop s,\n" +
                    " packingnote pc, packingnoteline pcl,\n" +
                    " finishingcode fc, product prod,\n" +
                    " finishingmethod fm, sizedefinition sz, productgroup pg, activity a \n" +
                    " where s.routecontrol_id = rc.routecontrol_id\n" +
                    "   and (s.status in (0, 3, 4))\n" +
                    "   and pc.stop_id = s.stop_id\n" +
                    "   and pcl.packingnote_id = pc.packingnote_id\n" +
                    "   and pcl.product_id = prod.product_id\n" +
                    "   and pcl.finishingmethod_id = fm.finishingmethod_id\n" +
                    "   and pcl.sizedefinition_id = sz.sizedefinition_id\n" +
                    "   and fc.finishingcode_id = prod.finishingcode_id\n" +
                    "   and fc.matfinishingcode = 'Y' \n" +
                    "   and rc.route_id = r.route_id\n" +
                    "   and c.customer_id = s.customer_link_id\n" +
                    "   and prod.productgroup_id = pg.productgroup_id" +
                    " \n" +
                    "   and pg.activity_id = a.activity_id " +
                    "   and " + ABSUtil.prepareConditionsForSqlInSplitted("rc.routecontrol_id", routes.size()) +
                    "   order by rc.drivingdate,\n" +
                    "          r.routenumber,\n" +
                    "          s.stopnumber desc,\n" +
                    "          c.customernumber,\n" +
                    "          pc.notenumber desc,\n" +
                    "          prod.code,\n" +
                    "          sz.code,\n" +
                    "          fm.code" +
                    "\n";
            stmt = con.prepareStatement(sqlStatement);
            for (int i = 0; i < routes.size(); i++) {
                // Every element of routes must be a RouteControl, or the cast throws and the whole
                // result becomes null.
                stmt.setLong(i + 1, ((RouteControl) routes.get(i)).getID());
            }
            rs = stmt.executeQuery();
            int idx = 1;
            while (rs.next()) {
                // idx is reset per row because every row is read column by column from the first
                // position.
                idx = 1;
                PackingNoteLine pnl = new PackingNoteLine(rs.getLong(idx++));
                pnl.setPackingNote(new PackingNote(rs.getLong(idx++)));
                pnl.getPackingNote().setStop(new Stop(rs.getLong(idx++)));
                pnl.getPackingNote().getStop().setStopNumber(rs.getInt(idx++));
                pnl.getPackingNote().getStop().setCustomer(new Customer(rs.getLong(idx++)));
                pnl.getPackingNote().getStop().getCustomer().setNumber(rs.getLong(idx++));
                pnl.getPackingNote().getStop().getCustomer().setName(rs.getString(idx++));
                pnl.setProduct(new Product(rs.getLong(idx++)));
                pnl.getProduct().setCode(rs.getString(idx++));
                pnl.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
                pnl.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
                pnl.getSizeDefinition().setCode(rs.getString(idx++));
                pnl.getSizeDefinition().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
                pnl.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
                pnl.getFinishingMethod().setCode(rs.getString(idx++));
                pnl.getFinishingMethod().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
                pnl.setToBeDeliveredAmount(rs.getInt(idx++));
                long id = rs.getLong(idx++);
                // wasNull distinguishes a missing invoice header from id 0. Without an invoice the
                // number column is skipped with idx++, so later columns stay aligned.
                if (!rs.wasNull()) {
                    pnl.setInvoiceHeader(new InvoiceHeader(id));
                    pnl.getInvoiceHeader().setInvoiceNumber(rs.getLong(idx++));
                } else {
                    pnl.setInvoiceHeader(null);
                    idx++;
                }
                pnl.getProduct().setProductGroup(new ProductGroup(rs.getLong(idx++)));
                pnl.getProduct().getProductGroup().setActivity(new Activity(rs.getLong(idx++)));
                pnl.getProduct().getProductGroup().getActivity().setCode(rs.getString(idx++));
                pnl.getPackingNote().setRouteControl(new RouteControl(rs.getLong(idx++)));
                pnl.getPackingNote().getRouteControl().setDrivingDate(rs.getDate(idx++));
                pnl.getPackingNote().getRouteControl().setOriginalDrivingDate(rs.getDate(idx++));
                pnl.getPackingNote().getRouteControl().setRoute(new Route(rs.getLong(idx++)));
                pnl.getPackingNote().getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
                pnl.getPackingNote().getRouteControl().getRoute().setDescription(rs.getString(idx++));
                al.add(pnl);
            }
        } catch (Exception e) {
            // On any failure the handler is called and the method returns null, not an empty list;
            // callers must tell "no lines" (empty) apart from "failed" (null).
            ExceptionHandlerServer.handle(e);
            al = null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public int getDeliveredAmountForExportMatSortInfoPositek(long stopID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // sum() always yields one row, even when the stop has no matching lines; the value is
            // then SQL null and getInt reads it as 0.
            String sqlStatement = "select sum(pnl.tobedeliveredamount)\n" +
                    "          from packingnote     pn,\n" +
                    "               packingnoteline pnl,\n" +
                    "               product         pr,\n" +
                    "               finishingcode   fc\n" +
                    "         where pn.packingnote_id = pnl.packingnote_id\n" +
                    "           and pnl.product_id = pr.product_id\n" +
                    "           and fc.finishingcode_id = pr.finishingcode_id\n" +
                    "           and fc.matfinishingcode = 'Y' \n" +
                    "           and pn.stop_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stopID);
            rs = stmt.executeQuery();
            // Kept as a guard, although an aggregate without group by always returns a row.
            if (!rs.next()) {
                return 0;
            } else {
                return rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    /**
     * Any exception while checking the module is treated as the module being absent.
     */
    public boolean hasInternalCalc() {
        boolean hasInternalCalc = false;
        try {
            hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
        } catch (Exception e) {
            hasInternalCalc = false;
        }
        return hasInternalCalc;
    }

    @Override
    public List<PackingNoteLine> getPackingNoteLinesForSalesOrderDiscount(ArrayList workOrders, Date startDate, Date endDate, ArrayList deliveryNotesIDs) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        List<PackingNoteLine> al = null;
        ResultSet rs = null;
        try {
            // Column order here must match the reading loop: line id, note id, delivery date,
            // product, summed garment sales amount, distribution point, cost center, process
            // business unit, discount percentage.
            String sqlStatement =
                    "select pnl.packingnoteline_id, pnl.packingnote_id, pn.deliverydate, pnl.product_id, sum(gsh.amount), pn.distributionpoint_id, dp.costcenter_id, pn.processbusinessunit_id, wo.discountpercentage\n" +
                            "  from packingnote pn, packingnoteline pnl, garmentsaleshistory gsh, distributionpoint dp, workorder wo\n" +
                            " where pn.packingnote_id = pnl.packingnote_id\n" +
                            " and pn.distributionpoint_id = dp.distributionpoint_id\n" +
                            " and pn.salesnote_id = wo.workorder_id\n" +
                            "   and pn.salesnote_id in (" + PersistenceDelegate.getParams(workOrders.size()) + " )" +
                            "\n";
            // The packing note filter is added only for a non-empty list; null or empty means no
            // restriction by packing note.
            if (deliveryNotesIDs != null && deliveryNotesIDs.size() > 0) {
                sqlStatement = sqlStatement +
                        "   and pn.packingnote_id in (" + PersistenceDelegate.getParams(deliveryNotesIDs.size()) + " )" +
                        "\n";
            }
            sqlStatement = sqlStatement +
                    "   and gsh.packingnoteline_id = pnl.packingnoteline_id\n" +
                    "   and gsh.invoiceheader_id is  null \n" +
                    ((startDate != null && endDate != null) ? (" and pn.deliverydate >= ? and pn.deliverydate <= ? ") : (""))
                    + " group by pnl.packingnoteline_id, pnl.packingnote_id, pn.processbusinessunit_id ,wo.discountpercentage, pnl.product_id, pn.deliverydate, dp.costcenter_id, pn.distributionpoint_id";

            stmt = con.prepareStatement(sqlStatement);
            int j = 0;
            for (j = 0; j < workOrders.size(); j++) {
                // Elements of workOrders and deliveryNotesIDs must be Long; any other type makes
                // the cast fail.
                stmt.setLong(j + 1, (Long) workOrders.get(j));
            }
            // After the loop j equals workOrders.size(); the increment makes it the next free
            // parameter index. Example: 3 work orders bind 1..3, j becomes 3 and then 4.
            j++;
            if (deliveryNotesIDs != null && deliveryNotesIDs.size() > 0) {
                int k = 0;
                for (k = 0; k < deliveryNotesIDs.size(); k++) {
                    stmt.setLong(j++, (Long) deliveryNotesIDs.get(k));
                }
            }
            if (startDate != null && endDate != null) {
                stmt.setDate(j++, startDate);
                stmt.setDate(j++, endDate);
            }
            rs = stmt.executeQuery();
            // The list is created only after the query ran, so a failure returns null rather than
            // an empty list.
            al = new ArrayList<PackingNoteLine>();
            while (rs.next()) {
                int idx = 1;
                PackingNoteLine pnl = new PackingNoteLine(rs.getLong(idx++));
                pnl.setPackingNote(new PackingNote(rs.getLong(idx++)));
                pnl.getPackingNote().setDeliveryDate(rs.getDate(idx++));
                pnl.setProduct(new Product(rs.getLong(idx++)));
                pnl.setAmount(rs.getDouble(idx++));
                pnl.getPackingNote().setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                pnl.getPackingNote().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
                pnl.getPackingNote().setProcessBU(new BusinessUnit(rs.getLong(idx++)));
                // The ninth column, wo.discountpercentage, is stored through setTaxPercentage.
                pnl.setTaxPercentage(rs.getDouble(idx++));
                al.add(pnl);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public void setLinesToInvoicedForSalesOrder(ArrayList<DTOGarmentSalesHistory> arGarmentSalesHistories, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        // The timestamp is taken once, before the update, and written to all affected lines.
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        try {
            // A null or empty list returns without touching the database.
            if (arGarmentSalesHistories == null ||
                    arGarmentSalesHistories.size() == 0) {
                return;
            }
            String sqlIn = "";
            sqlIn += " AND PNL.PACKINGNOTELINE_ID IN\n" +
                    "       (SELECT GSH.PACKINGNOTELINE_ID\n" +
                    "          FROM GARMENTSALESHISTORY GSH\n" +
                    "         WHERE " + ABSUtil.prepareConditionsForSqlInSplitted("GSH.GARMENTSALESHISTORY_ID", arGarmentSalesHistories.size()) + " )";

            // Only lines without an invoice header are updated, so running this again never moves
            // a line already assigned to an invoice.
            sqlStatement = "UPDATE PACKINGNOTELINE PNL \n" +
                    "                      SET PNL.INVOICEHEADER_ID = ? ,\n" +
                    "                          PNL.SYSTEMUSER_ID = ?, " +
                    "                          PNL.TIMESTAMP = ? " +
                    " WHERE PNL.INVOICEHEADER_ID IS NULL \n" + sqlIn;

            stmt = con.prepareStatement(sqlStatement);
            // Parameter order: invoice header, system user, timestamp, then the garment sales
            // history ids from index 4 onwards, matching the placeholders produced for the IN
            // condition.
            int index = 1;
            stmt.setLong(index++, invoiceHeader.getID());
            stmt.setLong(index++, this.getSysUserID());
            stmt.setTimestamp(index++, timestamp);
            for (int i = 0; i < arGarmentSalesHistories.size(); i++) {
                stmt.setLong(index++, ((DTOGarmentSalesHistory) arGarmentSalesHistories.get(i)).getID());
            }
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public int getExtraBagsQty(long pnId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Counts only products flagged as extra bags on the given packing note; the sum is
            // null when there are none and is read as 0.
            String sqlStatement = "select sum(pnl.tobedeliveredamount) " +
                    "  from packingnoteline pnl, product p " +
                    " where pnl.product_id = p.product_id " +
                    "   and pnl.packingnote_id = ? " +
                    "   and p.extrabag = 'Y' ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, pnId);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return 0;
            } else {
                return rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    /**
     * Any exception while checking the module is treated as the module being absent.
     */
    public boolean hasLoadOptimiser() {
        boolean hasLoadOptimiser = false;
        try {
            hasLoadOptimiser = AppServer.getInstance().hasModule("LOADOPTIMIZER");
        } catch (Exception e) {
            hasLoadOptimiser = false;
        }
        return hasLoadOptimiser;
    }

    @Override
    public boolean existsOtherProcessedPNWithAutoReplacement(obvatia.bl.delivery.PackingNoteLine pnl) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Counts other packing notes with the bound status code, the same delivery date and
            // the same distribution point that contain a line with the same product, size and
            // finishing method as the given line and a non-zero auto replacement quantity.
            String sqlStatement =
                    "select count(pn.packingnote_id)\r\n" +
                            "  from packingnote pn\r\n" +
                            "  join status s\r\n" +
                            "    on s.status_id = pn.status_id\r\n" +
                            "   and s.code = ? \r\n" +
                            " where pn.deliverydate = ? \r\n" +
                            "   and pn.packingnote_id <> ? \r\n" +
                            "   and pn.distributionpoint_id = ? \r\n" +
                            "   and exists (select /*+index(pnl XAK2PACKINGNOTELINE)*/\r\n" +
                            "         1\r\n" +
                            "          from packingnoteline pnl, packingnoteline pnl2\r\n" +
                            "         where pnl2.packingnoteline_id = ? \r\n" +
                            "           and pnl.packingnote_id = pn.packingnote_id\r\n" +
                            "           and pnl.product_id = pnl2.product_id\r\n" +
                            "           and pnl.sizedefinition_id = pnl2.sizedefinition_id\r\n" +
                            "           and pnl.finishingmethod_id = pnl2.finishingmethod_id\r\n" +
                            "           and pnl.autoreplacementqty <> 0)";


            stmt = con.prepareStatement(sqlStatement);
            // The status code is bound as a string, since it is compared against s.code.
            stmt.setString(1, "30");
            // The line must carry a packing note with a delivery date and a distribution point; a
            // missing one raises an exception, which is handled and yields false.
            stmt.setDate(2, pnl.getPackingNote().getDeliveryDate());
            stmt.setLong(3, pnl.getPackingNote().getID());
            stmt.setLong(4, pnl.getPackingNote().getDistributionPoint().getID());
            stmt.setLong(5, pnl.getID());
            rs = stmt.executeQuery();
            if (!rs.next())
                return false;

            if (rs.getInt(1) != 0) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    @Override
    public long existsPackingNoteLineForPNAndUI(long pnID, long productID, long sizeDefID, long finMetID) throws ServerArchipelException {
        // -1 means no line matches; when several match, only the first returned id is used.
        long pnlID = -1;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        ResultSet rs = null;
        try {
            sqlStatement = "SELECT PNL.PACKINGNOTELINE_ID\n" +
                    "  FROM PACKINGNOTELINE PNL\n" +
                    " WHERE PNL.PACKINGNOTE_ID = ?\n" +
                    "   AND PNL.PRODUCT_ID = ?\n" +
                    "   AND PNL.SIZEDEFINITION_ID = ?\n" +
                    "   AND PNL.FINISHINGMETHOD_ID = ?\n";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, pnID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeDefID);
            stmt.setLong(4, finMetID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                pnlID = rs.getLong(1);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return pnlID;
    }

    @Override
    public ArrayList getPNLforPackingTS(long pnID, long languageID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // The left outer join keeps products without a description in the given language;
            // their description is then null.
            String sqlStatement = "select p.code, p_desc.description, sd.code, fm.code, count(1)\n" +
                    "  from deliveryscan ds, sizedefinition sd, finishingmethod fm, product p\n" +
                    "  left outer join product_desc p_desc\n" +
                    "    on p_desc.product_id = p.product_id\n" +
                    "    and p_desc.language_id = ?\n" +
                    " where ds.product_link_id = p.product_id\n" +
                    "   and ds.sizedefinition_link_id = sd.sizedefinition_id\n" +
                    "   and ds.finishingmethod_id = fm.finishingmethod_id\n" +
                    "   and ds.packingnote_id = ?\n" +
                    "   group by(p.code,p_desc.description, sd.code, fm.code)\n";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, languageID);
            stmt.setLong(2, pnID);
            rs = stmt.executeQuery();
            // getFetchSize only sets the initial capacity; the list still grows for any number of
            // rows.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                int idx = 1;
                PackingNoteLine pnl = new PackingNoteLine();
                Product p = new Product();
                SizeDefinition sd = new SizeDefinition();
                FinishingMethod fm = new FinishingMethod();
                p.setCode(rs.getString(idx++));
                p.setDescription(rs.getString(idx++));

                pnl.setProduct(p);
                sd.setCode(rs.getString(idx++));
                pnl.setSizeDefinition(sd);
                fm.setCode(rs.getString(idx++));
                pnl.setFinishingMethod(fm);
                // The scan count becomes the delivered amount of the built line.
                pnl.setDeliveredAmount(rs.getInt(idx++));
                // Lines built from delivery scans are marked with origin 2.
                pnl.setOrigin(2);
                al.add(pnl);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    @Override
    public PackingNoteLine getSubstituteItemForPNLProduct(long productID, long sdID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        ResultSet rs = null;
        PackingNoteLine pnl = null;
        try {

            sqlStatement = "select ih.substituteforproduct_id, ih.substituteforsizedefinition_id\n" +
                    "  from DELIVERYSCAN ds, packingnote pn, issuehistory ih\n" +
                    " where ds.packingnote_id = pn.packingnote_id\n" +
                    "   and ds.uniqueitem_link_id = ih.uniqueitem_link_id\n" +
                    "   and ds.customer_link_id = ih.customer_link_id\n" +
                    "   and ih.substituteforproduct_id is not null\n" +
                    "   and ih.substituteforsizedefinition_id is not null\n" +
                    "   and ih.product_link_id = ?\n" +
                    "   and ih.sizedefinition_link_id = ?\n" +
                    " order by ih.issuehistory_id desc ";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sdID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                long substituteProductID = rs.getLong(1);
                long substituteSizeID = rs.getLong(2);
                // Both ids must be positive; otherwise null is returned, the same as when no row
                // is found.
                if (substituteProductID > 0 && substituteSizeID > 0) {
                    pnl = new PackingNoteLine();
                    pnl.setProduct(new Product(substituteProductID));
                    pnl.setSizeDefinition(new SizeDefinition(substituteSizeID));
                }
            }
        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return pnl;
    }


	/**
	 * Adds one content row for the line. Failures go to the exception handler and are not thrown
	 * from here, so a caller cannot tell if the insert happened.
	 */
	@Override
	public void createPackingNoteLineContents(PackingNoteLine pnl,
			long productID, long sizeDefID, long finMethodID, int amount)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final java.sql.Timestamp timestamp = new java.sql.Timestamp(
				System.currentTimeMillis());

		try {
			String sqlStatement = "insert into PACKINGNOTELINECONTENT(PACKINGNOTELINE_ID, PRODUCT_ID, " +
					"SIZEDEFINITION_ID, FINISHINGMETHOD_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP) " +
					"values (?, ?, ?, ?, ?, ?, ?) ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;

			stmt.setLong(index++, pnl.getID());
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefID);
			stmt.setLong(index++, finMethodID);
			stmt.setInt(index++, amount);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, timestamp);

			stmt.execute();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Sets the quantity on content rows matching line, product, size and finishing method. If none
	 * match, nothing is updated and no error is raised.
	 */
	@Override
	public void updatePackingNoteLineContentsQuantity(PackingNoteLine pnl,
			long productID, long sizeDefID, long finMethodID, int quantity)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final java.sql.Timestamp timestamp = new java.sql.Timestamp(
				System.currentTimeMillis());

		try {
			String sqlStatement = "update packingnotelinecontent pnlc\n" +
					"   set pnlc.quantity = ?, pnlc.systemuser_id = ?, pnlc.timestamp = ?\n" +
					" where pnlc.packingnoteline_id = ?\n" +
					"   and pnlc.product_id = ?\n" +
					"   and pnlc.sizedefinition_id = ?\n" +
					"   and pnlc.finishingmethod_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;

			stmt.setInt(index++, quantity);
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, timestamp);
			stmt.setLong(index++, pnl.getID());
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefID);
			stmt.setLong(index++, finMethodID);

			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * True if at least one content row matches all four IDs. On failure it returns false, so an
	 * error looks the same as no match.
	 */
	@Override
	public boolean existsPackingNoteLineContentForPNL(long packingnotelineID,
			long productID, long sizeDefID, long finMethodID)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;

		try {
			String sqlStatement = "select 1\n" +
					" from packingnotelinecontent pnlc " +
					" where pnlc.packingnoteline_id = ?\n" +
					"   and pnlc.product_id = ?\n" +
					"   and pnlc.sizedefinition_id = ?\n" +
					"   and pnlc.finishingmethod_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, packingnotelineID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefID);
			stmt.setLong(index++, finMethodID);

			rs = stmt.executeQuery();
			if (rs.next()) {
				result = true;
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return result;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}

	/**
	 * Reads ASSEMBLEDQUANTITY of the line with this ID. A missing line and a failed query both
	 * return 0. A SQL NULL reads as 0 through getInt.
	 */
	@Override
	public int getAssembledQtyForPNL(long pnId) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "SELECT PNL.ASSEMBLEDQUANTITY\n" +
					"  FROM PACKINGNOTELINE PNL\n" +
					" WHERE PNL.PACKINGNOTELINE_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, pnId);

			rs = stmt.executeQuery();
			if (!rs.next())
				return 0;
			else
				return rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void updateCustomerPNline(PackingNoteLine pnl)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		ResultSet rs = null;

		try {

			// Subtracts this line's amounts from the matching line of its bulk note. Product,
			// size, finishing method and bulk note ID pick the target, so every such line on that
			// note is reduced.
			String sqlUpdate = "update PACKINGNOTELINE"
					+ "\t\t set ACTUALDELIVERY = ACTUALDELIVERY - ?,"
					+ "\t\t \t\t TOBEDELIVEREDAMOUNT = TOBEDELIVEREDAMOUNT - ?,"
					+ "\t\t \t\t STANDARDAMOUNT = STANDARDAMOUNT - ?,"
					+ "\t\t \t\t VARIATIONAMOUNT = VARIATIONAMOUNT - ?,"
					+ "\t\t\t\t SYSTEMUSER_ID = ?, "
					+ "\t\t\t\t TIMESTAMP = ? "
					+ " where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and PACKINGNOTE_ID = ?";

			stmtUpdate = con.prepareStatement(sqlUpdate);
			int idx = 1;
			stmtUpdate.setInt(idx++, pnl.getActualDelivery());
			stmtUpdate.setInt(idx++, pnl.getToBeDeliveredAmount());
			stmtUpdate.setInt(idx++, pnl.getStandardAmount());
			stmtUpdate.setInt(idx++, pnl.getVariationAmount());
			stmtUpdate.setLong(idx++, getSysUserID());
			stmtUpdate.setTimestamp(idx++,
					new Timestamp(System.currentTimeMillis()));
			stmtUpdate.setLong(idx++, pnl.getProduct().getID());
			stmtUpdate.setLong(idx++, pnl.getSizeDefinition().getID());
			stmtUpdate.setLong(idx++, pnl.getFinishingMethod().getID());
			// The target note is the bulk note of pnl's note, not pnl's own note.
			stmtUpdate.setLong(idx++, pnl.getPackingNote().getBulkPackingNoteID());

			stmtUpdate.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmtUpdate != null)
					stmtUpdate.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	// delivered amount/ cog qty is updated from linked PN line
	@Override
	public void updateDeliveredQtyOnLinkedPNline(long pnID)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		ResultSet rs = null;

		try {
			long sizeStarID = pdSizeDefinition.getSizeStarID();
			Date currentDate = new Date(System.currentTimeMillis());

			// Sets each line's delivered amount to its actual delivery, but only on lines of this
			// note that have no delivery scan, whose SCANNEDBUNDLES is 0, and that no active
			// customer product entry marks as coded uniquely.
			String sqlUpdate = "UPDATE PACKINGNOTELINE PNL " +

					"   SET PNL.DELIVEREDAMOUNT = PNL.ACTUALDELIVERY, " +
					"       PNL.DELIVEREDCOGQTY = (coalesce ( " +

					"(SELECT PNL.ACTUALDELIVERY FROM PRODUCTLISTPERCUSTOMER PLPC " +
					" \t\t\t\t\tWHERE PLPC.CUSTOMER_ID =  " +
					"\t\t\t\t\t\t\t\t(SELECT D.CUSTOMER_ID FROM PACKINGNOTE PN, DISTRIBUTIONPOINT DP, DEPARTMENT D " +
					" \t\t\t\t\t \t\t\tWHERE PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID AND PN.DISTRIBUTIONPOINT_ID=DP.DISTRIBUTIONPOINT_ID AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID )"
					+
					"\t\t\t\t\t\tAND PLPC.PRODUCT_ID = PNL.PRODUCT_ID AND PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID " +
					"           AND PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID AND (PLPC.BILLINGMETHOD = ? OR PLPC.BILLINGMETHOD = ?)"
					+
					"\t\t\t\t\t\tAND (PLPC.CHARGEWASHESONLYFORCOG = ? OR PLPC.CHARGEWASHESONLYFORCOG =  ?) AND PLPC.DATEACTIVE <= ? AND PLPC.DATEINACTIVE >= ?) , "
					+
					"\t\t\t\t\t(SELECT PNL.ACTUALDELIVERY FROM PRODUCTLISTPERCUSTOMER PLPC " +
					" \t\t\t\t\t\tWHERE PLPC.CUSTOMER_ID =  " +
					"\t\t\t\t\t\t\t\t\t(SELECT D.CUSTOMER_ID FROM PACKINGNOTE PN, DISTRIBUTIONPOINT DP, DEPARTMENT D " +
					" \t\t\t\t\t \t\t\t\tWHERE PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID AND PN.DISTRIBUTIONPOINT_ID=DP.DISTRIBUTIONPOINT_ID AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID )"
					+
					"\t\t\t\t\t\tAND PLPC.PRODUCT_ID = PNL.PRODUCT_ID AND PLPC.SIZEDEFINITION_ID = ?            " +
					"AND PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID AND (PLPC.BILLINGMETHOD = ? OR PLPC.BILLINGMETHOD = ?) "
					+
					"\t\t\t\t\t\tAND (PLPC.CHARGEWASHESONLYFORCOG = ? OR PLPC.CHARGEWASHESONLYFORCOG =  ?) AND PLPC.DATEACTIVE <= ? AND PLPC.DATEINACTIVE >= ?),  "
					+
					"0) ) , " +
					"       PNL.SYSTEMUSER_ID   = ?, " +
					"       PNL.TIMESTAMP       = ? " +
					" WHERE PNL.PACKINGNOTE_ID = ? " +
					"\t\tAND NOT EXISTS (SELECT 1 " +
					"           FROM DELIVERYSCAN DS " +
					"         WHERE DS.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID " +
					"           AND DS.PRODUCT_LINK_ID = PNL.PRODUCT_ID " +
					"           AND DS.SIZEDEFINITION_LINK_ID = PNL.SIZEDEFINITION_ID " +
					"           AND DS.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID) " +
					"   AND PNL.SCANNEDBUNDLES = ? " +
					"    AND NOT EXISTS (SELECT 1\n" +
					"                   FROM PRODUCTLISTPERCUSTOMER PLPC\n" +
					"                  WHERE PLPC.CUSTOMER_ID =\n" +
					"                        (SELECT D.CUSTOMER_ID\n" +
					"                           FROM PACKINGNOTE       PN,\n" +
					"                                DISTRIBUTIONPOINT DP,\n" +
					"                                DEPARTMENT        D\n" +
					"                          WHERE PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n" +
					"                            AND PN.DISTRIBUTIONPOINT_ID =\n" +
					"                                DP.DISTRIBUTIONPOINT_ID\n" +
					"                            AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID)\n" +
					"                    AND PLPC.PRODUCT_ID = PNL.PRODUCT_ID\n" +
					"                    AND PLPC.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\n" +
					"                    AND PLPC.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID\n" +
					"                    AND PLPC.DATEACTIVE <= ? \n" +
					"                    AND PLPC.DATEINACTIVE >= ? \n" +
					"                    AND PLPC.CODEUNIQUELY = 'Y')";

			stmtUpdate = con.prepareStatement(sqlUpdate);
			int idx = 1;

			// cog qty lookup for the line's own size
			stmtUpdate.setInt(idx++, 3);
			stmtUpdate.setInt(idx++, 4);
			stmtUpdate.setInt(idx++, 1);
			stmtUpdate.setInt(idx++, 3);
			stmtUpdate.setDate(idx++, currentDate);
			stmtUpdate.setDate(idx++, currentDate);

			// cog qty lookup for the star size
			stmtUpdate.setLong(idx++, sizeStarID);
			stmtUpdate.setInt(idx++, 3);
			stmtUpdate.setInt(idx++, 4);
			stmtUpdate.setInt(idx++, 1);
			stmtUpdate.setInt(idx++, 3);
			stmtUpdate.setDate(idx++, currentDate);
			stmtUpdate.setDate(idx++, currentDate);

			stmtUpdate.setLong(idx++, getSysUserID());
			stmtUpdate.setTimestamp(idx++, new Timestamp(
					System.currentTimeMillis()));
			stmtUpdate.setLong(idx++, pnID);
			// The last three values are the SCANNEDBUNDLES filter (0) and the date range for the
			// coded-uniquely exclusion.
			stmtUpdate.setInt(idx++, 0);
			stmtUpdate.setDate(idx++, currentDate);
			stmtUpdate.setDate(idx++, currentDate);

			stmtUpdate.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmtUpdate != null)
					stmtUpdate.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public boolean sameBundleQtyOnAllLinkedNotes(PackingNoteLine pnl)
			throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmtSelect = null;
		ResultSet rs = null;

		try {
			String sqlSelect = "select PNL.BUNDLEQTY, DEP.STANDARDPACKAMOUNT "
					+ " from PACKINGNOTELINE PNL, PACKINGNOTE PN, DISTRIBUTIONPOINT DIP, DEPARTMENT DEP "
					+ " where PN.DISTRIBUTIONPOINT_ID=DIP.DISTRIBUTIONPOINT_ID AND DIP.DEPARTMENT_ID=DEP.DEPARTMENT_ID "
					+ " and PNL.PRODUCT_ID = ? "
					+ " and PNL.SIZEDEFINITION_ID = ? and PNL.FINISHINGMETHOD_ID = ? and "
					+ "PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PN.BULKPACKINGNOTE_ID = ? and PN.ORIGIN <> ? and PN.STATUS_ID <> ? ";
			stmtSelect = con.prepareStatement(sqlSelect);
			int idx = 1;

			stmtSelect.setLong(idx++, pnl.getProduct().getID());
			stmtSelect.setLong(idx++, pnl.getSizeDefinition().getID());
			stmtSelect.setLong(idx++, pnl.getFinishingMethod().getID());
			// The note's own ID is matched against BULKPACKINGNOTE_ID, so this reads the lines of
			// every note linked to it as bulk, leaving out origin 16 and the status found for
			// "PN"/"40".
			stmtSelect.setLong(idx++, pnl.getPackingNote().getID());
			stmtSelect.setInt(idx++, 16);
			stmtSelect.setLong(idx++, Long.valueOf(deliveryService.getStatus("PN", "40")
					.getID()));

			rs = stmtSelect.executeQuery();

			boolean firstPNL = true;
			boolean standardPackAmount = true;
			int prevBundle = 0;
			// Returns false as soon as a row with a bundle quantity above 1 differs from the last
			// such quantity, or has a different standard pack flag than the first row. No rows, or
			// only rows with quantity 0 or 1, give true.
			while (rs.next()) {
				// The first row sets the reference values. A first row with quantity 1 or less
				// leaves prevBundle at 0, so the next row above 1 that has the same standard pack
				// flag returns false.
				if (firstPNL) {
					firstPNL = false;
					if (rs.getInt(1) > 1)
						prevBundle = rs.getInt(1);
					standardPackAmount = "Y".equals(rs.getString(2));
				}

				if (rs.getInt(1) > 1
						&& (prevBundle != rs.getInt(1) || standardPackAmount != "Y"
								.equals(rs.getString(2))))
					return false;
				if (rs.getInt(1) > 1) {
					prevBundle = rs.getInt(1);
				}
			}

		} catch (Exception e) {
			// A failed query falls through to return true.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				if (stmtSelect != null)
					stmtSelect.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return true;

	}

	/**
	 * False unless the app server reports the CUSTOMERPACKINGNOTE module. A failed lookup is only
	 * logged and also gives false.
	 */
	private boolean hasCustomerPackingNote() {
		boolean hasCustomerPackingNote = false;

		try {
			hasCustomerPackingNote = AppServer.getInstance().hasModule(
					"CUSTOMERPACKINGNOTE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,
					getResourceBundle().getString("Generate_packing"));
		}
		return hasCustomerPackingNote;
	}


	/**
	 * Searches and returns a list of packingnote lines based from the given parameters.
	 * If no results found, returns an empty list.
	 */
	@Override
  	public List<PackingNoteLine> getLinesForLinenReduction(long productID, long sizeID, 
		   ArrayList<Long> packingNotesIDs) throws ServerArchipelException
	{
		// Returns early because an IN condition built for zero ids is not valid SQL.
		if (ABSUtil.isEmpty(packingNotesIDs)) {
			return Collections.emptyList();
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PackingNoteLine> lines = null;
		try {
			String sqlStatement =
					  " SELECT PNL.PACKINGNOTELINE_ID,        "
					+ "        PNL.TOBEDELIVEREDAMOUNT,        "
					+ "        PNL.DELIVEREDAMOUNT,        "
					+ "        PNL.ACTUALDELIVERY,        "
					+ "        PNL.DELIVEREDCOGQTY,        "
					+ "        PNL.BUNDLEQTY,        "
					+ "        PNL.PACKINGNOTE_ID,        "
					+ "        PN.NOTENUMBER,        "
					+ "        PN.REDUCEFACTOR,        "
					+ "        PN.DELIVERYDATE, "
					+ "			   DP.DISTRIBUTIONPOINTNUMBER, "
					+ "			   DEP.DEPARTMENTNUMBER, "
					+ "			   DEP.STANDARDPACKAMOUNT, "
					+ "			   C.CUSTOMERNUMBER "
					+ "  FROM PACKINGNOTELINE PNL,        "
					+ "       PACKINGNOTE PN,  "
					+ "			   CUSTOMER C,        "
					+ "       DEPARTMENT DEP,        "
					+ "       DISTRIBUTIONPOINT DP "
					+ " WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID    "
					+ "   AND PNL.PRODUCT_ID = ?    "
					+ "   AND PNL.SIZEDEFINITION_ID = ?    "
					+ "   AND " + ABSUtil.prepareConditionsForSqlInSplitted("PNL.PACKINGNOTE_ID", packingNotesIDs.size())
					+ "   AND PN.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID    "
					+ "   AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID    "
					+ "   AND DEP.CUSTOMER_ID = C.CUSTOMER_ID  "
					+ " FOR UPDATE OF PN.NOTENUMBER";// Request lock until conclusion of transaction

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;

			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeID);

			for (Long id : packingNotesIDs) {
				stmt.setLong(index++, id);
			}

			rs = stmt.executeQuery();
			lines = new ArrayList<PackingNoteLine>();
			while (rs.next()) {
				// Columns are read by position, so this order must match the SELECT list exactly.
				index = 1;
				PackingNoteLine line = new PackingNoteLine(rs.getLong(index++));
				line.setToBeDeliveredAmount(rs.getInt(index++));
				line.setDeliveredAmount(rs.getInt(index++));
				line.setActualDelivery(rs.getInt(index++));
				line.setDeliveredCogQty(rs.getInt(index++));
				line.setBundleQty(rs.getInt(index++));

				line.setPackingNote(new PackingNote(rs.getLong(index++)));
				line.getPackingNote().setNoteNumber(rs.getLong(index++));
				line.getPackingNote().setReduceFactor(rs.getInt(index++));
				line.getPackingNote().setDeliveryDate(rs.getDate(index++));
				line.getPackingNote().setDistributionPoint(new DistributionPoint());
				line.getPackingNote().getDistributionPoint().setDistributionPointNumber(rs.getLong(index++));
				line.getPackingNote().getDistributionPoint().setDepartment(new Department());
				line.getPackingNote().getDistributionPoint().getDepartment().setNumber(rs.getLong(index++));
				// STANDARDPACKAMOUNT holds a flag, and only "Y" counts as true; any other value or
				// NULL is false.
				line.getPackingNote().getDistributionPoint().getDepartment().setStandardPackAmount("Y".equals(rs.getString(index++)));
				line.getPackingNote().getDistributionPoint().getDepartment().setCustomer(new Customer());
				line.getPackingNote().getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getLong(index++));

				lines.add(line);
			}
		} catch(SQLException e) {
			// If the handler returns instead of throwing, lines can still be null here, so callers
			// may get null rather than an empty list.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return lines;
	}

	@Override
	public void updatePNLForLinenSmoothener(PackingNoteLine pnl) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		ResultSet rs = null;

		try {
			// DELIVEREDAMOUNT and ACTUALDELIVERY take the new to-be-delivered amount only when
			// they are already non-zero, so a line with nothing delivered stays at zero.
			// DELIVEREDCOGQTY is cut by the reduce quantity and floored at zero; with a COG qty of
			// 5 and a reduce quantity of 7 it becomes 0, not -2.
			String sqlUpdate =
					  "update PACKINGNOTELINE "
					+ "		 	 set REDUCEQUANTITY = ?, "
					+ "		 	 		TOBEDELIVEREDAMOUNT = ?, "
					+ "		 	 		DELIVEREDAMOUNT = (case"
					+ "                               when DELIVEREDAMOUNT <> 0 then "
					+ "                                ?"
					+ "                               else "
					+ "                                0"
					+ "                             end), "
					+ "		 	 		ACTUALDELIVERY = (case"
					+ "                               when ACTUALDELIVERY <> 0 then "
					+ "                                ?"
					+ "                               else "
					+ "                                0"
					+ "                             end), "
					+ "		 	 		DELIVEREDCOGQTY = (case"
					+ "                               when DELIVEREDCOGQTY <> 0 and DELIVEREDCOGQTY - ? > 0 then "
					+ "                                DELIVEREDCOGQTY - ?"
					+ "                               else "
					+ "                                0"
					+ "                             end), "
					+ "			   		SYSTEMUSER_ID = ?, "
					+ "			   		TIMESTAMP = ?  "
					+ " where PACKINGNOTELINE_ID = ? ";

			stmtUpdate = con.prepareStatement(sqlUpdate);
			int idx = 1;

			// The bind order must follow the placeholders: reduce quantity, then the
			// to-be-delivered amount for the three quantity columns, then the reduce quantity
			// twice for both DELIVEREDCOGQTY placeholders.
			stmtUpdate.setInt(idx++, pnl.getReduceQuantity());
			stmtUpdate.setInt(idx++, pnl.getToBeDeliveredAmount());
			stmtUpdate.setInt(idx++, pnl.getToBeDeliveredAmount());
			stmtUpdate.setInt(idx++, pnl.getToBeDeliveredAmount());
			stmtUpdate.setInt(idx++, pnl.getReduceQuantity());
			stmtUpdate.setInt(idx++, pnl.getReduceQuantity());
			stmtUpdate.setLong(idx++, getSysUserID());
			stmtUpdate.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmtUpdate.setLong(idx++, pnl.getID());

			stmtUpdate.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
		    try {
		    	if (stmtUpdate != null) 
		    		stmtUpdate.close();
		    } catch (Exception e) {
				ExceptionHandlerServer.handle(e);
		    }
		}
	}

	@Override
	public void updateBulkPNLForLinenSmoothener(long bulkPNID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		ResultSet rs = null;

		try {
			// Each bulk line takes the sum of the child lines with the same product, size and
			// finishing method. A bulk line with no matching child line gets NULL from SUM for the
			// reduce and to-be-delivered columns. The delivered columns are recomputed only where
			// they are already non-zero.
			String sqlUpdate = 
					"update PACKINGNOTELINE PNL\r\n" + 
					"   set PNL.REDUCEQUANTITY      = (select sum(L.REDUCEQUANTITY)\r\n" + 
					"                                    from PACKINGNOTELINE L, PACKINGNOTE P\r\n" + 
					"                                   where L.PACKINGNOTE_ID = P.PACKINGNOTE_ID\r\n" + 
					"                                     and P.BULKPACKINGNOTE_ID = ?\r\n" + 
					"                                     and P.PACKINGNOTE_ID <> P.BULKPACKINGNOTE_ID\r\n" + 
					"                                     and L.PRODUCT_ID = PNL.PRODUCT_ID\r\n" + 
					"                                     and L.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"                                     and L.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID),\r\n" + 
					"       PNL.TOBEDELIVEREDAMOUNT = (select sum(L.TOBEDELIVEREDAMOUNT)\r\n" + 
					"                                    from PACKINGNOTELINE L, PACKINGNOTE P\r\n" + 
					"                                   where L.PACKINGNOTE_ID = P.PACKINGNOTE_ID\r\n" + 
					"                                     and P.BULKPACKINGNOTE_ID = ?\r\n" + 
					"                                     and P.PACKINGNOTE_ID <> P.BULKPACKINGNOTE_ID\r\n" + 
					"                                     and L.PRODUCT_ID = PNL.PRODUCT_ID\r\n" + 
					"                                     and L.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"                                     and L.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID),\r\n" + 
					"       PNL.DELIVEREDAMOUNT = (case\r\n" + 
					"                           when PNL.DELIVEREDAMOUNT <> 0 then\r\n" + 
					"                            (select sum(L.DELIVEREDAMOUNT)  \r\n" + 
					"      						 from PACKINGNOTELINE L, PACKINGNOTE P  \r\n" + 
					"     						where L.PACKINGNOTE_ID = P.PACKINGNOTE_ID  \r\n" + 
					"       					  and P.BULKPACKINGNOTE_ID = ?  \r\n" + 
					"									  and P.PACKINGNOTE_ID <> P.BULKPACKINGNOTE_ID  \r\n" + 
					"									  and L.PRODUCT_ID = PNL.PRODUCT_ID  \r\n" + 
					"									  and L.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"									  and L.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID)\r\n" + 
					"                           else\r\n" + 
					"                            0\r\n" + 
					"                         end),\r\n" + 
					"       PNL.ACTUALDELIVERY = (case\r\n" + 
					"                           when PNL.ACTUALDELIVERY <> 0 then\r\n" + 
					"                            (select sum(L.ACTUALDELIVERY)  \r\n" + 
					"   	 					from PACKINGNOTELINE L, PACKINGNOTE P  \r\n" + 
					"  						 where L.PACKINGNOTE_ID = P.PACKINGNOTE_ID  \r\n" + 
					"    						and P.BULKPACKINGNOTE_ID = ?  \r\n" + 
					"									 and P.PACKINGNOTE_ID <> P.BULKPACKINGNOTE_ID  \r\n" + 
					"									 and L.PRODUCT_ID = PNL.PRODUCT_ID  \r\n" + 
					"									 and L.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"									 and L.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID)\r\n" + 
					"                           else\r\n" + 
					"                            0\r\n" + 
					"                         end),\r\n" + 
					"       PNL.DELIVEREDCOGQTY = (case\r\n" + 
					"                           when PNL.DELIVEREDCOGQTY <> 0 then\r\n" + 
					"                            (select sum(L.DELIVEREDCOGQTY)  \r\n" + 
					"   	 					 		 from PACKINGNOTELINE L, PACKINGNOTE P  \r\n" + 
					"  							 where L.PACKINGNOTE_ID = P.PACKINGNOTE_ID  \r\n" + 
					"    							 and P.BULKPACKINGNOTE_ID = ?  \r\n" + 
					"										 and P.PACKINGNOTE_ID <> P.BULKPACKINGNOTE_ID  \r\n" + 
					"										 and L.PRODUCT_ID = PNL.PRODUCT_ID  \r\n" + 
					"										 and L.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\r\n" + 
					"										 and L.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID)\r\n" +
					"                           else\r\n" + 
					"                            0\r\n" + 
					"                         end),\r\n" + 
					"       PNL.SYSTEMUSER_ID       = ?,\r\n" + 
					"       PNL.TIMESTAMP           = ?\r\n" + 
					" where PNL.PACKINGNOTE_ID = ?";
						
			// Every subquery sums only the child notes of this bulk note (rows whose
			// PACKINGNOTE_ID differs from BULKPACKINGNOTE_ID), so the bulk note's own lines never
			// feed back into their own totals.
			stmtUpdate = con.prepareStatement(sqlUpdate);
			int idx = 1;

			// The bulk id is bound five times for the five subqueries, then user and timestamp,
			// and last for the outer WHERE; adding a column or subquery shifts every later index.
			stmtUpdate.setLong(idx++, bulkPNID);
			stmtUpdate.setLong(idx++, bulkPNID);
			stmtUpdate.setLong(idx++, bulkPNID);
			stmtUpdate.setLong(idx++, bulkPNID);
			stmtUpdate.setLong(idx++, bulkPNID);
			stmtUpdate.setLong(idx++, getSysUserID());
			stmtUpdate.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmtUpdate.setLong(idx++, bulkPNID);

			stmtUpdate.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
		    try {
		    	if (stmtUpdate != null) 
		    		stmtUpdate.close();
		    } catch (Exception e) {
				ExceptionHandlerServer.handle(e);
		    }
		}
	}

	/**
	 * Unlike the other methods, SQLException is passed to the caller here instead of going to
	 * ExceptionHandlerServer.
	 */
	@Override
	public void sendIncidentalInventory(long fromCustomerNo, long toCustomerNo, long emailReceiverID, int sortOrder,
			long absLogProcessJobID, boolean exportToFolder) throws SQLException {
		Connection conn = null;
		CallableStatement stmt = null;
		conn = Transaction.getConnection();

		try {
			// When exportToFolder is true the call has seven parameters. Otherwise an eighth is
			// added and bound to NULL, so the number of placeholders and binds must change
			// together.
			stmt = conn.prepareCall("{call pack_incidentalinventory.send_incidental_inv(?, ?, ?, ?, ?, ?, ?"
					+(exportToFolder ? ")}" : ", ?)}"));

			int idx = 1;
			stmt.setLong(idx++, fromCustomerNo);
			stmt.setLong(idx++, toCustomerNo);
			stmt.setLong(idx++, emailReceiverID);
			stmt.setInt(idx++, sortOrder);
			stmt.setLong(idx++, absLogProcessJobID);
			stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(idx++, getSession().getSysUserProfile().getID());
			// Fills only the eighth placeholder, which exists only when exportToFolder is false.
			if (!exportToFolder)
				stmt.setNull(idx++, Types.VARCHAR);

			stmt.execute();
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Removes the pnl lines of the given packing note.
	 * Meant to be invoked on bulk packing notes.
	 */
	@Override
	public void deleteLinesOnBulkPackingNote(PackingNote bulkPackingNote) throws ServerArchipelException {
		// Deletes every line of the given note, whatever kind of note it is; this method does not
		// check that it is a bulk note.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			String sql =
					  " DELETE FROM PACKINGNOTELINE PNL "
					+ "  WHERE PNL.PACKINGNOTE_ID = ?";

			stmt = con.prepareStatement(sql);
			stmt.setLong(1, bulkPackingNote.getID());
			stmt.executeUpdate();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateDeliveredWithOrderedAllPackingNoteLines(PackingNote packingNote) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			// Sets the delivered amount equal to the ordered amount only for lines whose product
			// and finishing method are on the customer's product list, active today and not coded
			// uniquely. The size must match too, unless the line's size code is '*'.
			String sql =
					  	  "UPDATE PACKINGNOTELINE PNL\r\n" + 
						  "   SET PNL.DELIVEREDAMOUNT = PNL.TOBEDELIVEREDAMOUNT\r\n" + 
						  " WHERE PNL.PACKINGNOTELINE_ID IN\r\n" + 
						  "       (SELECT PNL.PACKINGNOTELINE_ID\r\n" + 
						  "          FROM PACKINGNOTELINE        PNL,\r\n" + 
						  "               PRODUCTLISTPERCUSTOMER PLPC,\r\n" + 
						  "               PACKINGNOTE            PN,\r\n" + 
						  "               DISTRIBUTIONPOINT      DP,\r\n" + 
						  "               DEPARTMENT             D,\r\n" + 
						  "               SIZEDEFINITION         SD\r\n" + 
						  "         WHERE PNL.PRODUCT_ID = PLPC.PRODUCT_ID\r\n" + 
						  "           AND PNL.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n" + 
						  "           AND PNL.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID\r\n" + 
						  "           AND PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\r\n" + 
						  "           AND PN.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID\r\n" + 
						  "           AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID\r\n" + 
						  "           AND D.CUSTOMER_ID = PLPC.CUSTOMER_ID\r\n" + 
						  "           AND (PNL.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID OR\r\n" + 
						  "               SD.CODE = '*')\r\n" + 
						  "           AND PLPC.DATEACTIVE <= ?\r\n" + 
						  "           AND PLPC.DATEINACTIVE > ?\r\n" + 
						  "           AND PLPC.CODEUNIQUELY = 'N'\r\n" + 
						  "           AND PNL.PACKINGNOTE_ID = ?)\r\n";

			stmt = con.prepareStatement(sql);
			// The same date is bound to both bounds, so an entry active from today counts and one
			// inactive from today does not.
			Date today = new Date(System.currentTimeMillis());
			stmt.setDate(1, today);
			stmt.setDate(2, today);
			stmt.setLong(3, packingNote.getID());
			stmt.executeUpdate();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateOrderedQuantitiesOnPNL(int quantity, long pnlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {
			// VARIATIONAMOUNT is the new quantity minus the stored standard amount; with a
			// standard amount of 10 and a quantity of 12 it becomes 2.
			String sqlStatement =
					  "UPDATE PACKINGNOTELINE PNL "
					+ "   SET PNL.VARIATIONAMOUNT     = ? - PNL.STANDARDAMOUNT,"
					+ "       PNL.TOBEDELIVEREDAMOUNT = ?,"
					+ "       PNL.TIMESTAMP           = ?,"
					+ "       PNL.SYSTEMUSER_ID       = ? "
					+ " WHERE PNL.PACKINGNOTELINE_ID = ? ";
	
		   stmt = con.prepareStatement(sqlStatement);
	
			int index = 1;
	
			// The quantity is bound twice, once for the variation and once for the to-be-delivered
			// amount.
			stmt.setInt(index++, quantity);
			stmt.setInt(index++, quantity);
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, getSysUserID());

			stmt.setLong(index++, pnlID);

			stmt.executeUpdate();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public PackingNoteLine getNoChargeGDDeliveryForPool(long pnlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		PreparedStatement stmt = null;
		// If no row matches, this empty line is returned, not null.
		PackingNoteLine pnl = new PackingNoteLine();
		
		try{
			String sqlStatement =  
					  " select PNL.PACKINGNOTELINE_ID, PNL.NOCHARGEGDDELIVERYFORPOOL, PNL.NOCHARGEGDDELIVERYFORPOOLCOG \n" + 
					  "   from PACKINGNOTELINE PNL \n" + 
					  "  where PNL.PACKINGNOTELINE_ID = ? ";
	
			stmt =  con.prepareStatement(sqlStatement);
			stmt.setLong(1, pnlID);
	
			rs = stmt.executeQuery();
	
			// PACKINGNOTELINE_ID is the key, so at most one row comes back and the first one is
			// returned.
			while (rs.next()) {
				int index = 1;
				pnl.setID(rs.getLong(index++));
				pnl.setNoChargeGDDeliveryForPool(rs.getInt(index++));
				pnl.setNoChargeGDDeliveryForPoolCOG(rs.getInt(index++));
	
				return pnl;
			}
	   } catch(Exception e) {
		   ExceptionHandlerServer.handle(e);
	   } finally {
			DbUtils.close(rs, stmt);
	   }
	
		return pnl;
	}


    @Override
    public ArrayList<PackingNoteLine> getLinesForExchangeCartPacking(long packingNoteID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PackingNoteLine> lines = null;
        try {
            String sqlStatement =
                    "select PNL.PACKINGNOTELINE_ID, " +
                            getCFsDescriptionSubSelect("PNL.PRODUCT_ID", "PRODUCT") + " prodDesc, " +
                            getCFsDescriptionSubSelect("PNL.SIZEDEFINITION_ID", "SIZEDEFINITION") + " sizeDesc, " +
                            getCFsDescriptionSubSelect("PNL.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " fmDesc,        " +
                            "PNL.CLEANLOADQTY,        " +
                            "PNL.TOBEDELIVEREDAMOUNT,        " +
                            "PNL.SHORTPICKINGQTY   " +
                            "from PACKINGNOTELINE      PNL   " +
                            "left outer join PRODUCTSIZE PS     on PS.PRODUCT_ID = PNL.PRODUCT_ID    and PS.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID  " +
                            "where PNL.PACKINGNOTE_ID = ?  " +
                            "order by PNL.PACKINGSEQUENCE, " +
                            "          prodDesc, " +
                            "          NVL(PS.SEQUENCENUMBER, 0), " +
                            "          sizeDesc, " +
                            "          fmDesc";

            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Three language bindings come first because each getCFsDescriptionSubSelect call adds
            // one placeholder, in the order product, size, finishing method. The packing note ID
            // comes last to match the where clause.
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, getSession().getCurrentLanguage().getID());
            stmt.setLong(index++, packingNoteID);

            rs = stmt.executeQuery();
            lines = new ArrayList<PackingNoteLine>();
            while (rs.next()) {
                index = 1;
                PackingNoteLine pnl = new PackingNoteLine(rs.getLong(index++));
                pnl.setProduct(new Product());
                pnl.getProduct().setDescription(rs.getString(index++));
                pnl.setSizeDefinition(new SizeDefinition());
                pnl.getSizeDefinition().setDescription(rs.getString(index++));
                pnl.setFinishingMethod(new FinishingMethod());
                pnl.getFinishingMethod().setDescription(rs.getString(index++));
                pnl.setCleanLoadQty(rs.getInt(index++));
                pnl.setToBeDeliveredAmount(rs.getInt(index++));
                pnl.setShortPickingQty(rs.getInt(index++));
                lines.add(pnl);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return lines;
    }

    @Override
    public long updatePackingNoteLineForExchangeCartCycle(ExchangeCartCycle exchangeCartCycle, long packingNoteID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlStatement = "UPDATE PACKINGNOTELINE PNL    " +
                    "SET PNL.CLEANLOADQTY = ?,        " +
                    "PNL.TIMESTAMP           = ?,       " +
                    "PNL.SYSTEMUSER_ID       = ?  " +
                    "WHERE PNL.PACKINGNOTE_ID = ? " +
                    "AND PNL.PRODUCT_ID = ? " +
                    "AND PNL.SIZEDEFINITION_ID = ? " +
                    "AND PNL.FINISHINGMETHOD_ID = ? " +
                    "AND ? > 0";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The new clean load quantity is scanned-in plus counted-in. For example, 12 scanned
            // and 3 counted gives 15.
            stmt.setInt(index++, (exchangeCartCycle.getCalculatedScannedIn() + exchangeCartCycle.getCountedIn()));
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSysUserID());
            stmt.setLong(index++, packingNoteID);
            stmt.setLong(index++, exchangeCartCycle.getProduct().getID());
            stmt.setLong(index++, exchangeCartCycle.getSizeDefinition().getID());
            stmt.setLong(index++, exchangeCartCycle.getFinishingMethod().getID());
            // The same sum is bound again for the "? > 0" guard. A zero or negative total updates
            // no row, so the method returns -1 and leaves the stored quantity alone.
            stmt.setInt(index++, (exchangeCartCycle.getCalculatedScannedIn() + exchangeCartCycle.getCountedIn()));
            int rows = stmt.executeUpdate();
            // A return of -1 means no line matched or the guard stopped the update. Otherwise the
            // caller gets the line's to-be-delivered amount, not a row ID.
            if (rows <= 0) {
                return -1;
            } else {
                // The line is found again by packing note, product, size and finishing method. If
                // several lines share that key, the update touches all of them, but only the first
                // row read here is returned.
                return getPNLForExchangeCartCycle(exchangeCartCycle, packingNoteID);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
        // This is reached only after ExceptionHandlerServer.handle returns without throwing. -1
        // then reports the same result as "nothing updated".
        return -1;

    }

    private long getPNLForExchangeCartCycle(ExchangeCartCycle exchangeCartCycle, long packingNoteID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select PNL.TOBEDELIVEREDAMOUNT   " +
                    "from PACKINGNOTELINE PNL  " +
                    "WHERE PNL.PACKINGNOTE_ID = ? " +
                    "AND PNL.PRODUCT_ID = ? " +
                    "AND PNL.SIZEDEFINITION_ID = ? " +
                    "AND PNL.FINISHINGMETHOD_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, packingNoteID);
            stmt.setLong(index++, exchangeCartCycle.getProduct().getID());
            stmt.setLong(index++, exchangeCartCycle.getSizeDefinition().getID());
            stmt.setLong(index++, exchangeCartCycle.getFinishingMethod().getID());
            rs = stmt.executeQuery();
            // A result of -1 means no line with this key exists on the packing note.
            if (rs.next()) {
                return rs.getLong(1);
            } else {
                return -1;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return -1;
    }

    @Override
    public long getLinkedCustomerPackingNoteLineForPoolItem(long customerPackingNoteID, long productID, long sizeDefintionID, long finishingMethodID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long packingNoteLineID = 0;

        String sqlStatement = "select PNL.PACKINGNOTELINE_ID\n" +
                "  from PACKINGNOTE PN, PACKINGNOTELINE PNL\n" +
                " where PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n" +
                "   and PN.BULKPACKINGNOTE_ID <> PN.PACKINGNOTE_ID\n" +
                "   and PN.BULKPACKINGNOTE_ID = ?\n" +
                "   and PNL.PRODUCT_ID = ?\n" +
                "   and PNL.SIZEDEFINITION_ID = ?\n" +
                "   and PNL.FINISHINGMETHOD_ID = ?\n" +
                "   and PN.STATUS_ID <> ?\n" +
                " order by PNL.DELIVEREDAMOUNT / PNL.ACTUALDELIVERY ASC, PNL.ACTUALDELIVERY DESC\n";
        try {
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerPackingNoteID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefintionID);
            stmt.setLong(index++, finishingMethodID);
            // Notes with the "PN" status code "40" are left out of the match.
            stmt.setLong(index++, deliveryService.getStatus("PN", "40").getID());

            rs = stmt.executeQuery();
            if (rs.next()) {
                packingNoteLineID = rs.getLong(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // 0 means no matching line was found, or the query failed and the handler did not throw.
        return packingNoteLineID;
    }

    @Override
    public void updatePackingNoteLineForScannedUniqueBundle(long packingNoteLineID, int deliveredQty, int bundleNo) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update PACKINGNOTELINE PNL " +
                    " set PNL.DELIVEREDAMOUNT = PNL.DELIVEREDAMOUNT + ?," +
                    "      PNL.SCANNEDQTY      = PNL.SCANNEDQTY  + ?," +
                    "      PNL.TIMESTAMP       = ?," +
                    "     PNL.SYSTEMUSER_ID   = ? " +
                    " WHERE PNL.PACKINGNOTELINE_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setInt(index++, deliveredQty);
            // bundleNo is added to SCANNEDQTY, so each call adds to the scanned count rather than
            // setting it.
            stmt.setInt(index++, bundleNo);
            stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
            stmt.setLong(index++, getSysUserID());
            stmt.setLong(index++, packingNoteLineID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public void updateQtyOnCustomerPackingNoteLine(long childPackingNoteID, long productID, long sizeDefintionID, long finishingMethodID, int deliveredQty, int bundleNo) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = "update PACKINGNOTELINE PNL\n" +
                "   set PNL.DELIVEREDAMOUNT = PNL.DELIVEREDAMOUNT + ?,\n" +
                "       PNL.SCANNEDQTY      = PNL.SCANNEDQTY + ?,\n" +
                "       PNL.TIMESTAMP       = ?,\n" +
                "       PNL.SYSTEMUSER_ID   = ?\n" +
                "  where PNL.PACKINGNOTE_ID =\n" +
                "       (select PNCHILD.BULKPACKINGNOTE_ID\n" +
                "          from PACKINGNOTE PNCHILD\n" +
                "         where PNCHILD.PACKINGNOTE_ID = ?)\n" +
                "   and exists (select 1\n" +
                "          from PACKINGNOTE PNCUSTOMER\n" +
                "         where PNCUSTOMER.ORIGIN = ?\n" +
                "           and PNCUSTOMER.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID)\n" +
                "        and PNL.PRODUCT_ID = ?\n" +
                "        and PNL.SIZEDEFINITION_ID = ?\n" +
                "        and PNL.FINISHINGMETHOD_ID = ?\n";
        try {
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setInt(index++, deliveredQty);
            stmt.setInt(index++, bundleNo);
            stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
            stmt.setLong(index++, getSysUserID());
            stmt.setLong(index++, childPackingNoteID);
            // The target note must also have ORIGIN 16, bound here as a literal. Otherwise nothing
            // is changed.
            stmt.setInt(index++, 16);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefintionID);
            stmt.setLong(index++, finishingMethodID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public int getTotalDelivered(long dipID, long productID, long sizeDefintionID,
                                 long finishingMethodID, Date startDate, Date endDate, long statusID)
            throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int totalDelivered = 0;
        Connection conn = Transaction.getConnection();

        try {
            // The sum is delivered quantity minus every no-charge component. The two pool columns
            // are wrapped in nvl because they may be null, and a null in any other term makes that
            // line's contribution null. Oracle's sum skips nulls, and with no rows it returns
            // null, which getInt reads as 0.
            String sqlStatement = "select sum(PNL.DELIVEREDAMOUNT - PNL.NOCHARGEACTIVESEASON - PNL.NOCHARGEFIRSTISSUE - PNL.NOCHARGEFIRSTISSUECOG - " +
                    "         nvl(PNL.NOCHARGEGDDELIVERYFORPOOL, 0) - nvl(PNL.NOCHARGEGDDELIVERYFORPOOLCOG, 0) - PNL.NOCHARGEPREVREJECTED - " +
                    "          PNL.NOCHARGEPREVSHORTAGE - PNL.QTYFREECLEANCHANGE) " +
                    "from PACKINGNOTE PN, PACKINGNOTELINE PNL " +
                    " where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID " +
                    "  and PNL.PRODUCT_ID = ? " +
                    "  and PNL.SIZEDEFINITION_ID = ? " +
                    "  and PNL.FINISHINGMETHOD_ID = ?" +
                    (startDate != null ? "   and PN.DELIVERYDATE >= ?" : "") +
                    "   and PN.DELIVERYDATE <= ?" +
                    "   and PN.STATUS_ID = ?" +
                    "   and PN.ORIGIN not in (5, 6, 11, 12, 13)" +
                    "   and PN.DISTRIBUTIONPOINT_ID =? and nvl(PNL.FREEOFCHARGEREASON_ID, 0) = 0";    //exclude free of charge lines and the listed packing note origins

            stmt = conn.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeDefintionID);
            stmt.setLong(idx++, finishingMethodID);
            // The binding order must match the SQL exactly. The start date takes a placeholder
            // only when it was added to the query, so everything after it shifts by one when it is
            // absent.
            if (startDate != null) {
                stmt.setDate(idx++, startDate);
            }
            stmt.setDate(idx++, endDate);
            stmt.setLong(idx++, statusID);
            stmt.setLong(idx++, dipID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                totalDelivered = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return totalDelivered;

    }

    @Override
    public List<PAPackingNoteLineDTO> getPackingNoteLinesForPASA(long packingNoteID, long customerID, String pnStatus) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<PAPackingNoteLineDTO> lines = new ArrayList<>();

        // If the setting cannot be read, 0 is used, which turns off min/max limits for every line
        // instead of failing the whole read.
        int minMaxQtyToDeliverSetting = 0;
        try {
            minMaxQtyToDeliverSetting = AppServer.getIntSettingValue("MINMAXQTYTODELIVER");
        } catch (Exception ex) {
            minMaxQtyToDeliverSetting = 0;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        try {
            String sqlStatement = "select pnl.packingnoteline_id, " +
                    "       p.product_id, " +
                    "       p.code, " +
                    "       (select pd.description " +
                    "          from product_desc pd " +
                    "         where pd.product_id = pnl.product_id " +
                    "           and pd.language_id = ?), " +
                    "       p.minqtytodeliver, " +
                    "       p.maxqtytodeliver, " +
                    "       pnl.packingsequence, " +
                    "       pnl.deliveredamount, " +
                    "       pnl.tobedeliveredamount, " +
                    "       pnl.bundleqty, " +
                    "       pnl.sizedefinition_id, " +
                    "       pnl.finishingmethod_id" +
                    "   from packingnoteline pnl, product p " +
                    " where pnl.packingnote_id = ? " +
                    "   and pnl.product_id = p.product_id " +
                    "   order by pnl.packingsequence, p.code";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, packingNoteID);

            rs = stmt.executeQuery();
            while (rs.next()) {
                int index = 1;
                PAPackingNoteLineDTO line = new PAPackingNoteLineDTO(rs.getLong(index++));
                line.setProductId(rs.getLong(index++));
                line.setProductCode(rs.getString(index++));
                line.setProductDescription(rs.getString(index++));
                int minQtyToDeliver = rs.getInt(index++);
                int maxQtyToDeliver = rs.getInt(index++);
                line.setPackingSequence(rs.getInt(index++));

                // The delivered quantity is reported only when the packing note status is "20" and
                // is 0 otherwise. The index still has to move past that column so the later
                // columns stay aligned.
                if (pnStatus.equals("20")) {
                    line.setDeliveredQty(rs.getInt(index++));
                } else {
                    line.setDeliveredQty(0);
                    index++;
                }

                line.setToBeDeliveredQty(rs.getInt(index++));
                line.setBundleQty(rs.getInt(index++));
                line.setSizeDefinitionID(rs.getLong(index++));
                line.setFinishingMethodID(rs.getLong(index++));

                // The customer product list is read once per line with today's date, so a note
                // with many lines makes that many extra lookups.
                ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(
                        new Date(System.currentTimeMillis()), customerID, line.getProductId(), line.getSizeDefinitionID(),
                        line.getFinishingMethodID(), -1, false, true);
                // This runs before the uniquely-coded flag is read from plpc. Here plpc is used
                // without a null check, while fillMinMaxQtyToDeliverForPNL allows null.
                fillMinMaxQtyToDeliverForPNL(plpc, minMaxQtyToDeliverSetting, line, minQtyToDeliver, maxQtyToDeliver);

                line.setCodeUniquely(plpc.isCodeUniquely());
                lines.add(line);
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return lines;
    }

    /**
     * The limits apply only when the setting is exactly 1. A positive customer-specific value wins
     * over the product's value, and a zero or negative value falls back to the product. If neither
     * is positive, the DTO field is left unset instead of set to 0.
     */
    private void fillMinMaxQtyToDeliverForPNL(ProductListPerCustomer plpc, int minMaxQtyToDeliverSetting, PAPackingNoteLineDTO line, int minQtyToDeliver, int maxQtyToDeliver) throws ServerArchipelException {
        if (minMaxQtyToDeliverSetting == 1 && plpc != null) {
            if (plpc.getMinQtyToDeliver() > 0) {
                line.setMinQtyToDeliver(plpc.getMinQtyToDeliver());
            } else if (minQtyToDeliver > 0) {
                line.setMinQtyToDeliver(minQtyToDeliver);
            }

            if (plpc.getMaxQtyToDeliver() > 0) {
                line.setMaxQtyToDeliver(plpc.getMaxQtyToDeliver());
            } else if (maxQtyToDeliver > 0) {
                line.setMaxQtyToDeliver(maxQtyToDeliver);
            }
        } else {
            line.setMinQtyToDeliver(0);
            line.setMaxQtyToDeliver(0);
        }
    }

    @Override
    public boolean isPNLForCog(long packingNoteLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // A line counts as COG when at least one COG unit has been delivered on it.
            String sqlStatement = " select 1 from PACKINGNOTELINE PNL " +
                    " where PNL.PACKINGNOTELINE_ID = ? " +
                    " and PNL.DELIVEREDCOGQTY > 0 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteLineID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    @Override
    public boolean existOutstandingLines(long packingNoteID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = " select 1 from PACKINGNOTELINE PNL " +
                    " where PNL.PACKINGNOTE_ID = ? " +
                    " and (PNL.TOBEDELIVEREDAMOUNT - PNL.DELIVEREDAMOUNT > 0) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }


	@Override
	public ArrayList<java.lang.Integer> changePNLFinishingMethod(long distributionPointID, long productID, long sizeID, long sourceFinMethID, long destinationFinMethID) throws ServerArchipelException {
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		int countUpdated = 0;
		int countNotUpdated = 0;
		ResultSet rs = null;
		ArrayList<java.lang.Integer> result = null;
		
		// Shared tail of the update's subquery and the follow-up count, so both see the same
		// candidate set: lines on non-cancelled notes of the distribution point, not yet invoiced,
		// with the given product and source finishing method. The size filter and its bind are
		// added only when sizeID > 0, so zero or negative means any size.
		String sqlSelectStatement = " from PACKINGNOTE PN, PACKINGNOTELINE PNL1\n" + 
				"     where PN.PACKINGNOTE_ID = PNL1.PACKINGNOTE_ID\n" + 
				"       and PN.DISTRIBUTIONPOINT_ID = ?\n" + 
				"       and PN.STATUS_ID != ?\n" + 
				"       and PNL1.INVOICEHEADER_ID is null\n" + 
				"       and PNL1.PRODUCT_ID = ?\n" + 
				(sizeID > 0 ? "           and PNL1.SIZEDEFINITION_ID = ?\n" : "") +
				"       and PNL1.FINISHINGMETHOD_ID = ?";
		
		String sqlStatement = "update PACKINGNOTELINE PNL\n" + 
				"   set PNL.FINISHINGMETHOD_ID = ?, PNL.SYSTEMUSER_ID = ?, PNL.TIMESTAMP = ?\n" + 
				" where PNL.PACKINGNOTELINE_ID in\n" + 
				"       (select PNL1.PACKINGNOTELINE_ID\n" + 
				sqlSelectStatement + ")\n" + 
				
				"   and not exists\n" + 
				" (select 1 from PACKINGNOTELINE PNL2\n" + 
				"         where PNL2.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n" + 
				"           and PNL2.PRODUCT_ID = PNL.PRODUCT_ID\n" + 
				"           and PNL2.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\n" + 
				"           and PNL2.FINISHINGMETHOD_ID = ?)\n";
		
		try {
			// Status "40" of type "PN" is the one excluded by the STATUS_ID != filter; notes in
			// that status are never touched or counted.
			long statusCancelledID = deliveryService.getStatus("PN", "40").getID();
			
			stmt = conn.prepareStatement(sqlStatement);
			
			// Bind order must follow the placeholders in sqlStatement: the three set values, then
			// the subquery filters, then the not-exists method. Adding or removing a placeholder
			// means reordering these calls, including the optional size bind.
			int i=1;
			stmt.setLong(i++, destinationFinMethID);
			stmt.setLong(i++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(i++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(i++, distributionPointID);
			stmt.setLong(i++, statusCancelledID);
			stmt.setLong(i++, productID);
			if (sizeID > 0)
				stmt.setLong(i++, sizeID);
			stmt.setLong(i++, sourceFinMethID);
			stmt.setLong(i++, destinationFinMethID);
			
			countUpdated = stmt.executeUpdate();
			stmt.close();
			
			// Runs after the update with the same filters, so it counts only lines still on the
			// source method, i.e. those the not-exists clause held back.
			stmt = conn.prepareStatement("select count(1)\n" + sqlSelectStatement);
			i=1;
			stmt.setLong(i++, distributionPointID);
			stmt.setLong(i++, statusCancelledID);
			stmt.setLong(i++, productID);
			if (sizeID > 0)
				stmt.setLong(i++, sizeID);
			stmt.setLong(i++, sourceFinMethID);
			
			rs = stmt.executeQuery();
			
			if (rs.next())
				countNotUpdated = rs.getInt(1);
			
			// Result is [updated, not updated]. On any exception the handler is called and null is
			// returned instead of the list.
			result = new ArrayList<java.lang.Integer>(2);
			result.add(countUpdated);
			result.add(countNotUpdated);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void removeInvoiceHeaderForDeliveredWashLines(long invoiceHeaderId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		try {
			Date currentDate = new Date(System.currentTimeMillis());
			// Clears the invoice link from lines of this invoice that were delivered but billed at
			// zero, for lines of invoice line type 2 only.
			String sqlUpdate = 
					"update PACKINGNOTELINE P   set P.INVOICEHEADER_ID = null, P.SYSTEMUSER_ID = ?, P.TIMESTAMP = ?  where P.PACKINGNOTELINE_ID in       (select PNL.PACKINGNOTELINE_ID          from INVOICEHEADER      IH,               INVOICELINEPRODUCT ILP,               INVOICELINE        IL,               PACKINGNOTE        PN,               PACKINGNOTELINE    PNL,               INVOICELINETYPE    ILT         where IL.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID           and IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID           and IL.INVOICELINE_ID = ILP.INVOICELINE_ID           and PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID           and PNL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID           and IH.INVOICEHEADER_ID = ?           and ILT.TYPE = ?           and IL.BILLEDQTY = 0           and ILP.DELIVEREDQTY > 0)";
			
			stmtUpdate = con.prepareStatement(sqlUpdate);
			
			int idx = 1;
			stmtUpdate.setLong(idx++, getSysUserID());
			stmtUpdate.setDate(idx++, currentDate);
			stmtUpdate.setLong(idx++, invoiceHeaderId);
			// Invoice line type 2; must match the value used by
			// updateInvoiceHeaderForDeliveredWashLines so the two calls act on the same kind of
			// line.
			stmtUpdate.setInt(idx++, 2);
			
			stmtUpdate.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				if (stmtUpdate != null)
					stmtUpdate.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public void updateInvoiceHeaderForDeliveredWashLines(long invoiceHeaderId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpdate = null;
		try {
			Date currentDate = new Date(System.currentTimeMillis());
			// Links uninvoiced lines to this invoice when they match an invoice line with billed
			// quantity above zero on product, size and finishing method, belong to a stop of the
			// invoice's delivery customer, and have at least one PACKINGNOTELINEDELIVINV row. The
			// invoice id is bound twice: once as the new value and once as the filter.
			String sqlUpdate = 
					"update PACKINGNOTELINE P    set P.INVOICEHEADER_ID = ?, P.SYSTEMUSER_ID = ?, P.TIMESTAMP = ?  where P.PACKINGNOTELINE_ID in        (select PNL.PACKINGNOTELINE_ID           from INVOICEHEADER      IH,                INVOICELINEPRODUCT ILP,                INVOICELINE        IL,                PACKINGNOTE        PN,                PACKINGNOTELINE    PNL,                STOP               S,                INVOICELINETYPE    ILT          where IL.INVOICELINETYPE_ID = ILT.INVOICELINETYPE_ID            and IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID            and IL.INVOICELINE_ID = ILP.INVOICELINE_ID            and PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID            and S.STOP_ID = PN.STOP_ID            and PNL.PRODUCT_ID = ILP.PRODUCT_LINK_ID            and PNL.SIZEDEFINITION_ID = ILP.SIZEDEFINITION_LINK_ID            and PNL.FINISHINGMETHOD_ID = ILP.FINISHINGMETHOD_ID            and exists          (select 1                   from PACKINGNOTELINEDELIVINV PLD                  where PLD.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID)            and PNL.INVOICEHEADER_ID is null            and IH.INVOICEHEADER_ID = ?            and ILT.TYPE = ?            and IH.DELTOCUSTOMER_LINK_ID = S.CUSTOMER_LINK_ID            and IL.BILLEDQTY > 0) ";
			
			stmtUpdate = con.prepareStatement(sqlUpdate);
			
			int idx = 1;
			stmtUpdate.setLong(idx++, invoiceHeaderId);
			stmtUpdate.setLong(idx++, getSysUserID());
			// The timestamp is stored as a java.sql.Date here, not a Timestamp as in
			// changePNLFinishingMethod.
			stmtUpdate.setDate(idx++, currentDate);
			stmtUpdate.setLong(idx++, invoiceHeaderId);
			stmtUpdate.setInt(idx++, 2);
			
			stmtUpdate.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			try {
				if (stmtUpdate != null)
					stmtUpdate.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public PackingNoteLine getDetailsForInventoryAdjustment(long pnlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PackingNoteLine pnl = null;
		int index = 1;
		
		try {
			// Inner joins: a line whose note, stop or status row is missing yields no row and the
			// method returns null.
			String sqlStatement = "select PN.PACKINGNOTE_ID,\r\n" + 
					"       PN.STATUS_ID,\r\n" + 
					"       ST.CODE,\r\n" + 
					"       PNL.DELIVEREDAMOUNT,"+
					"       PN.DELIVERYDATE,\r\n" + 
					"       PN.STOP_ID,\r\n" + 
					"       S.CUSTOMER_LINK_ID,\r\n" + 
					"       PN.DISTRIBUTIONPOINT_ID,\r\n" + 
					"       PNL.PRODUCT_ID,\r\n" + 
					"       PNL.SIZEDEFINITION_ID,\r\n" + 
					"       PNL.FINISHINGMETHOD_ID,\r\n" + 
					"       PN.NOTENUMBER\r\n" + 
					"  from PACKINGNOTELINE PNL, PACKINGNOTE PN, STOP S, STATUS ST\r\n" + 
					" where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\r\n" + 
					"   and S.STOP_ID = PN.STOP_ID\r\n" + 
					"   and ST.STATUS_ID = PN.STATUS_ID\r\n" + 
					"   and PNL.PACKINGNOTELINE_ID = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, pnlID);
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				// Column reads follow the select list order exactly; inserting a column requires
				// shifting every later read.
				index=1;
				pnl = new PackingNoteLine(pnlID);
				pnl.setPackingNote(new PackingNote(rs.getLong(index++)));
				pnl.getPackingNote().setStatus(new Status(rs.getLong(index++)));
				pnl.getPackingNote().getStatus().setCode(rs.getString(index++));
				// A null DELIVEREDAMOUNT reads as 0 through getInt.
				pnl.setDeliveredAmount(rs.getInt(index++));
				pnl.getPackingNote().setDeliveryDate(rs.getDate(index++));
				pnl.getPackingNote().setStop(new Stop(rs.getLong(index++)));
				pnl.getPackingNote().getStop().setCustomer(new Customer(rs.getLong(index++)));
				pnl.getPackingNote().setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
				pnl.setProduct(new Product(rs.getLong(index++)));
				pnl.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				pnl.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				pnl.getPackingNote().setNoteNumber(rs.getLong(index++));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return pnl;
	}

	/**
	 * True when the packing note has a line whose put-up type is not a bulk put-up (2: bulk put up,
	 * 4: bulk put up scanned per route)
	 */
	@Override
	public boolean hasAnyLinesNotBulk(long pnID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select PACKINGNOTELINE_ID from PACKINGNOTELINE "
					+ "where PACKINGNOTE_ID = ? and nvl(PUTUPTYPE, 0) not in (?, ?)");
			stmt.setLong(1, pnID);
			stmt.setInt(2, 2);
			stmt.setInt(3, 4);
			rs = stmt.executeQuery();
			return rs.next();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The special order is found through its lines, which are linked to the invoice of the
	 * customer that bills it.
	 */
	@Override
	public long getSpecialOrderID(long customerID, Date deliveryDate, String referenceNumber) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select PN.PACKINGNOTE_ID from PACKINGNOTE PN, PACKINGNOTELINE PNL, INVOICEHEADER IH "
					+ "where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PNL.INVOICEHEADER_ID = IH.INVOICEHEADER_ID "
					+ "and IH.DELTOCUSTOMER_LINK_ID = ? and trunc(PN.DELIVERYDATE) = ? and PN.REFERENCENUMBER = ? and PN.INVOICESTATUS = 2");
			stmt.setLong(1, customerID);
			stmt.setDate(2, deliveryDate);
			stmt.setString(3, referenceNumber);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The rows of the reduce quantities grid: one per product and size on the lines of the given
	 * packing notes, with the quantity to deliver and the part of it that may not be reduced (the
	 * lines of notes without a reduce factor). The notes are given by their IDs, so the parent's
	 * criteria narrow nothing further.
	 */
	@Override
	public Collection getReduceQuantitiesForLinenSmoothener(ArrayList<Long> packingNotesIDs, SelectionCriteria parentSc) throws ServerArchipelException {
		ArrayList<DTOLinenSmoothenerQuantities> result = new ArrayList<DTOLinenSmoothenerQuantities>();
		if (ABSUtil.isEmpty(packingNotesIDs))
			return result;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// with the codes and descriptions of the product and size that the grid shows
			String language = String.valueOf(getSession().getCurrentLanguage().getID());
			stmt = con.prepareStatement("select PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID, sum(nvl(PNL.TOBEDELIVEREDAMOUNT, 0)), "
					+ "sum(case when nvl(PN.REDUCEFACTOR, 0) = 0 then nvl(PNL.TOBEDELIVEREDAMOUNT, 0) else 0 end), "
					+ "(select P.CODE from PRODUCT P where P.PRODUCT_ID = PNL.PRODUCT_ID), " + getCFsDescriptionSubSelect("PNL.PRODUCT_ID", "PRODUCT", language)
					+ ", (select S.CODE from SIZEDEFINITION S where S.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID), "
					+ getCFsDescriptionSubSelect("PNL.SIZEDEFINITION_ID", "SIZEDEFINITION", language) + " "
					+ "from PACKINGNOTELINE PNL, PACKINGNOTE PN "
					+ "where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID "
					+ "and " + ABSUtil.prepareConditionsForSqlInSplitted("PNL.PACKINGNOTE_ID", packingNotesIDs.size())
					+ " group by PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID order by PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID");
			int index = 1;
			for (Long id : packingNotesIDs)
				stmt.setLong(index++, id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DTOLinenSmoothenerQuantities dto = new DTOLinenSmoothenerQuantities();
				dto.setProductID(rs.getLong(1));
				dto.setSizeDefinitionID(rs.getLong(2));
				dto.setQtyToDeliver(rs.getInt(3));
				dto.setQtyNotReducible(rs.getInt(4));
				dto.setProductCode(rs.getString(5));
				dto.setProductDescription(rs.getString(6));
				dto.setSizeCode(rs.getString(7));
				dto.setSizeDescription(rs.getString(8));
				result.add(dto);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Cuts the lines of one product and size on the given packing notes down to the available
	 * quantity. The shortage (to deliver minus available, at most what the reducible lines hold) is
	 * spread over the lines of notes with a reduce factor in proportion to their amounts; the pieces
	 * left over go one at a time to the largest lines. Each cut is added to REDUCEQUANTITY and taken
	 * from TOBEDELIVEREDAMOUNT; the processing of the notes hands it on to the delivered amounts.
	 */
	@Override
	public void reduceQuantitiesForLinenSmoothener(ArrayList<Long> packingNotesIDs, DTOLinenSmoothenerQuantities qty) throws ServerArchipelException {
		if (ABSUtil.isEmpty(packingNotesIDs))
			return;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select PNL.PACKINGNOTELINE_ID, nvl(PNL.TOBEDELIVEREDAMOUNT, 0), nvl(PN.REDUCEFACTOR, 0) "
					+ "from PACKINGNOTELINE PNL, PACKINGNOTE PN "
					+ "where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and PNL.PRODUCT_ID = ? and PNL.SIZEDEFINITION_ID = ? "
					+ "and " + ABSUtil.prepareConditionsForSqlInSplitted("PNL.PACKINGNOTE_ID", packingNotesIDs.size())
					+ " order by nvl(PNL.TOBEDELIVEREDAMOUNT, 0) desc, PNL.PACKINGNOTELINE_ID for update");
			int index = 1;
			stmt.setLong(index++, qty.getProductID());
			stmt.setLong(index++, qty.getSizeDefinitionID());
			for (Long id : packingNotesIDs)
				stmt.setLong(index++, id);
			rs = stmt.executeQuery();
			ArrayList<long[]> reducible = new ArrayList<long[]>();
			long toDeliver = 0;
			long reducibleAmount = 0;
			while (rs.next()) {
				long amount = rs.getLong(2);
				toDeliver += amount;
				if (rs.getInt(3) > 0 && amount > 0) {
					reducible.add(new long[] {rs.getLong(1), amount, 0});
					reducibleAmount += amount;
				}
			}
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = null;

			long shortage = Math.min(toDeliver - qty.getQtyAvailable(), reducibleAmount);
			if (shortage <= 0)
				return;
			// line = {ID, amount, cut}; the lines come largest first
			long rest = shortage;
			for (long[] line : reducible) {
				line[2] = line[1] * shortage / reducibleAmount;
				rest -= line[2];
			}
			for (int i = 0; rest > 0; i = (i + 1) % reducible.size()) {
				long[] line = reducible.get(i);
				if (line[2] < line[1]) {
					line[2]++;
					rest--;
				}
			}

			stmt = con.prepareStatement("update PACKINGNOTELINE set REDUCEQUANTITY = nvl(REDUCEQUANTITY, 0) + ?, TOBEDELIVEREDAMOUNT = ?, "
					+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTELINE_ID = ?");
			Timestamp now = new Timestamp(System.currentTimeMillis());
			for (long[] line : reducible) {
				if (line[2] == 0)
					continue;
				stmt.setLong(1, line[2]);
				stmt.setLong(2, line[1] - line[2]);
				stmt.setLong(3, getSysUserID());
				stmt.setTimestamp(4, now);
				stmt.setLong(5, line[0]);
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
