package obvatia.bl.scan;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDEmblemTemplate;
import obvatia.dal.garment.IPDEmblemTemplateLine;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoomServicingBU;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDEmblemHistory;
import obvatia.dal.scan.IPDUniqueItemEmblem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Scan-time helper that records emblems attached to unique items, books the matching non-unique
 * stock out of stockrooms and writes emblem and sales history.
 */
public class GenericScanProcedures implements MethodObject,IGenericScanProcedures
{
    protected ABSResourceBundle res;

    /** The database processors. */
    protected StockRoomService stockRoomService;
    protected IPDUniqueItemFlag pdUniqueItemFlag;
    protected IPDProduct pdProduct;
    protected IPDProductListPerCustomer pdProductListPerCustomer;
    protected IPDQualityGrade pdQualityGrade;
    protected IPDEmblemHistory         pdEmblemHistory;
    protected IPDGarmentSalesHistory   pdGarmentSalesHistory;
    protected IPDStockReservationPerGrade pdStockReservationPerGrade;
    protected IPDStockRoomServicingBU pdStockRoomServicingBU;
    protected IPDUniqueItemEmblem     pdUniqueItemEmblem;
    protected IPDWorkOrderLineEmblem  pdWorkOrderLineEmblem;
    protected IPDWorkOrderLine        pdWorkOrderLine;
    protected IPDStockQuantity        pdStockQuantity;
    protected IPDStockTransaction     pdStockTransaction;
    protected IPDEmblemTemplate       pdEmblemTemplate;
    protected IPDEmblemTemplateLine   pdEmblemTemplateLine;
    
    protected PlantProcess            plantProcess;
    
     
    /**
     * Return the ALLOWREPAIRSCAN setting , for the current plant
     * @return int
     */
    protected int getAllowRepairScan() throws ServerArchipelException
    {
        try
        {
            // The plant comes from plantProcess when one is set, otherwise from the session's
            // current business unit, so the same code serves plant processes and interactive
            // sessions.
            return AppServer.getInstance().getIntSettingValue(plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant(), "ALLOWREPAIRSCAN");
        }
        catch(Exception ex)
        {
            // The error is passed to the handler instead of being rethrown, so a failed lookup
            // falls through and yields 0.
            ExceptionHandlerServer.handle(ex, res.getString("Scanning"), res.getString("Error_getting1") + " " + "ALLOWREPAIRSCAN" + " " + res.getString("systemsetting_"), false, true);
        }
        
        // Reached only when the setting lookup failed and the handler did not throw.
        return 0;
    }
    
    /**
     * Update the Emblem Data on database, on the UniqueItem, and on the Wearer.
     * Update the non-unique stock count on database, on the stockroom where the garment comes from,
     * if it's a stock issuing.
     * 
     * @param uniqueItemEmblems the Emblems to update, related to this UniqueItem.
     * @param uniqueItem the UniqueItem
     * @param product the Product
     * @param issueHistory the history for this issuing
     * @param customer the customer
     * @param distributionPoint the department (where the extra garment is charged)
     * @param wearer the wearer who got the garment
     * @param reasonCode the code why the extra garment should be added (demand, lost, ...) 
     * @param status the status for the garment(s) (new, repaired, ...)
     * @param qtyToIssue quantity of item requested on the Wearer Order Line, to which this issuing is attached.
     * @param qtyIssued quantity of item issued on the Wearer's Order Line, to which this issuing is attached.
     * @param workOrderLineID the ID of the WorkOrderLineNonPool, to which this issuing is attached.
     * 
     * @see IGenericScanProcedures.updateUIEmblems()
     */
    public void updateUIEmblems(ArrayList uniqueItemEmblems, UniqueItem uniqueItem, Product product, 
                                IssueHistory issueHistory, Customer customer, DistributionPoint distributionPoint,
                                WearerEmployment wearer, ReasonCode reasonCode, int status, int qtyToIssue, int qtyIssued, long workOrderLineID) throws ServerArchipelException
    {
        // Delegates with fromIssueSalesItem set to false, i.e. the Issue Items screen behaviour.
        updateUIEmblems(uniqueItemEmblems, uniqueItem, product, issueHistory, customer, distributionPoint,
                wearer, reasonCode, status, qtyToIssue, qtyIssued, workOrderLineID, false);
    }
    
    /**
     * Update the Emblem Data on database, on the UniqueItem, and on the Wearer.
     * Update the non-unique stock count on database, on the stockroom where the garment comes from,
     * if it's a stock issuing.
     * 
     * @param uniqueItemEmblems the Emblems to update, related to this UniqueItem.
     * @param uniqueItem the UniqueItem
     * @param product the Product
     * @param issueHistory the history for this issuing
     * @param customer the customer
     * @param distributionPoint the department (where the extra garment is charged)
     * @param wearer the wearer who got the garment
     * @param reasonCode the code why the extra garment should be added (demand, lost, ...) 
     * @param status the status for the garment(s) (new, repaired, ...)
     * @param qtyToIssue quantity of item requested on the Wearer Order Line, to which this issuing is attached.
     * @param qtyIssued quantity of item issued on the Wearer's Order Line, to which this issuing is attached.
     * @param workOrderLineID the ID of the WorkOrderLineNonPool, to which this issuing is attached.
     * @param fromIssueSalesItem false from Issue Items , true from Issue Sales Items screen.
     */
    public void updateUIEmblems(ArrayList uniqueItemEmblems, UniqueItem uniqueItem, Product product, 
                                IssueHistory issueHistory, Customer customer, DistributionPoint distributionPoint,
                                WearerEmployment wearer, ReasonCode reasonCode, int status, int qtyToIssue, int qtyIssued, long workOrderLineID,
                                boolean fromIssueSalesItem) throws ServerArchipelException
    {
        // A null list means nothing to attach, so no stock, history or flag is touched, not even
        // the missing emblem flag.
        if (uniqueItemEmblems == null) return;
        
        // The transaction type depends on whether the issuing belongs to a work order line: 22
        // with a line, 23 without. The sales item screen with a line overrides this with 50.
        long transactionID = ((workOrderLineID > 0) ? 22L : 23L);
        if(fromIssueSalesItem && workOrderLineID > 0){
            transactionID = 50L;
        }
        
        // The reservation helper is initialized for the same plant choice as getAllowRepairScan,
        // so reservations are reduced in the plant doing the work.
        ReserveProductSizeGradeOnStock reservePSGOnStock = Main.getBean(ReserveProductSizeGradeOnStock.class);
        reservePSGOnStock.initialize(plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant());

        // Both settings are read once per call, not per emblem, and always from the session's
        // plant, even when plantProcess is set.
        boolean storeNonUniquePerLocation = AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "STORENONUNIQUEPERLOCATION");
        int settingEmblemsOnSalesNote = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "EMBLEMSONSALESNOTE");

        // Stays true only while every emblem so far is fully attached. The flag check at the end
        // of each pass sees only the emblems handled up to then.
        boolean allDone = true;
        for (Iterator it = uniqueItemEmblems.iterator(); it.hasNext(); )
        {
            UniqueItemEmblem uie = (UniqueItemEmblem)it.next();

            EmblemHistory embHistory = null;
            if (uniqueItem != null)
            {
                // Every emblem is linked to the item before it is created or stored, so the stored
                // rows point to this unique item.
                uie.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
                if( uie.getEmblemTemplateLine() != null )
                {
                    // The template line is reloaded so its placement, product and lettering are
                    // current before they are copied onto the emblem.
                    pdEmblemTemplateLine.loadInfo(uie.getEmblemTemplateLine());
                    if( uie.getEmblemTemplateLine().getPlacement() != null )
                        uie.setPlacement(uie.getEmblemTemplateLine().getPlacement());
                }
            }

            // Fully attached means quantity now plus quantity attached before reaches the
            // requested quantity. For example, requested 3, before 1, now 1 leaves one missing and
            // clears allDone.
            if (uie.getRequestedQty() > (uie.getQuantity() + uie.getAttachedBeforeQty())) allDone = false;

            // For non-pool items, qty can be capped below by the wearer's emblem template, and
            // that capped value is written back to the emblem further on.
            long qty = uie.getQuantity();
            if (uniqueItem instanceof UniqueItemNonPool)
            {
                int qtyDefault = -1;
                ArrayList ar = ((((UniqueItemNonPool)uniqueItem).getWearerInventory() != null) && (((UniqueItemNonPool)uniqueItem).getWearerInventory().getEmblemTemplate() != null)) ? ((UniqueItemNonPool)uniqueItem).getWearerInventory().getEmblemTemplate().getAllEmblems() : null;

                // An empty or absent emblem list on the wearer's template triggers a reload from
                // the database before the lookup is tried again.
                if (((ar == null) || (ar.size() == 0)) && (((UniqueItemNonPool)uniqueItem).getWearerInventory() != null))
                {
                    pdEmblemTemplate.loadInfo(((UniqueItemNonPool)uniqueItem).getWearerInventory().getEmblemTemplate());
                    pdEmblemTemplate.loadDetails(((UniqueItemNonPool)uniqueItem).getWearerInventory().getEmblemTemplate());
                    if ( ((UniqueItemNonPool)uniqueItem).getWearerInventory().getEmblemTemplate() != null)
                        ar = ((UniqueItemNonPool)uniqueItem).getWearerInventory().getEmblemTemplate().getAllEmblems();
                }

                if ((ar != null) && (ar.size() > 0))
                {
                    for (Iterator ite = ar.iterator(); ite.hasNext(); )
                    {
                        EmblemTemplateLine e = (EmblemTemplateLine)ite.next();

                        // The first template line with the same emblem type gives the per garment
                        // quantity. Later lines of that type are ignored.
                        if (e.getEmblemType() == uie.getEmblemType())
                        {
                            qtyDefault = e.getQtyPerGarment();
                            break;
                        }
                    }
                }

                // -1 means no matching template line was found, so no cap applies. For example,
                // qty 4 with qtyPerGarment 2 becomes 2.
                if ((qty > qtyDefault) && (qtyDefault > -1)) qty = qtyDefault;
            }

            if (uie.getProduct() == null)
            {
                // Emblems without a product are kept as one row holding the full quantity. The
                // loop repeats the same create or update qty times.
                for (int i=0; i < qty; i++)
                {
                    if (uie.getID() == -1)
                    {
                        // ID -1 marks an emblem not yet stored. After create, later passes take
                        // the update branch.
                        initializerEmbroideryLettering(uie, uie.getEmblemTemplateLine());
                        pdUniqueItemEmblem.create(uie);
                    }
                    else
                    {
                        //  The uniqueItemEmbl can already been there
                        pdUniqueItemEmblem.loadInfo(uie);
                        initializerEmbroideryLettering(uie, uie.getEmblemTemplateLine());
                        // The stored quantity is set to what was attached before plus this scan,
                        // not increased per pass, so repeating the pass does not change the
                        // result.
                        uie.setQuantity(uie.getAttachedBeforeQty() + qty);
                        if (uie.getQuantity() == 0)
                        {
                            // A total of zero removes the row instead of storing an empty emblem.
                            pdUniqueItemEmblem.remove(uie.getID());
                        }
                        else
                        {
                            pdUniqueItemEmblem.storeInfo(uie);
                        }
                    }
                }
            }
            else
            {
                // Emblems with a product are stored one row per piece, each with quantity 1.
                for (int i=0; i < qty; i++)
                {
                    uie.setQuantity(1);
                    if (uie.getID() == -1){
                        initializerEmbroideryLettering(uie, uie.getEmblemTemplateLine());
                        pdUniqueItemEmblem.create(uie);
                        // The ID is reset to -1 after each create, so the next pass creates
                        // another row instead of updating this one.
                        uie.setID(-1);  
                    }
                    else{
                        initializerEmbroideryLettering(uie, uie.getEmblemTemplateLine());
                        pdUniqueItemEmblem.storeInfo(uie);
                    }
                }
            }
            // The per row quantity of 1 is replaced by the total again, because the stock, history
            // and work order steps below read getQuantity().
            uie.setQuantity(qty);           

            // With neither a return stockroom nor a location there is nothing to take stock from,
            // so the emblem is treated as not from stock.
            if( uie.getReturnStockRoom() == null && uie.getStockRoomLocation() == null )
                uie.setFromStock(false);
            if (uie.getProduct() != null && uie.getProduct().isRecordPassiveStock() && uie.isFromStock())
            {
                ArrayList stockRooms = new ArrayList();
                // With per-location stock and a known return stockroom, only that room is used.
                // Otherwise every stockroom serving the business unit for emblems is tried in the
                // order returned.
                if( storeNonUniquePerLocation && uie.getReturnStockRoom() != null ) 
                    stockRooms.add( uie.getReturnStockRoom() );
                else
                    stockRooms = pdStockRoomServicingBU.loadAllForEmblems(getSession().getCurrentBusinessUnit().getID());

                // Get ID of Quality Grade
                SelectionCriteria sc = new SelectionCriteria();
                // Stock is booked against the grade with priority 1. Without such a grade the
                // issue stops before any stock is changed.
                sc.addCondition("priority", 1, Long.valueOf(1L), 9);
                ArrayList qualityGrades = pdQualityGrade.getCollection(sc);
                long qualityGradeID = -1;
                if (qualityGrades != null && qualityGrades.size() > 0)
                {
                    qualityGradeID = ((QualityGrade)qualityGrades.get(0)).getID();
                }
                else
                {
                    throw new ServerArchipelException("No quality grade with priority 1 !!!");
                }

                if (stockRooms != null && stockRooms.size() > 0)
                {
                    // rest is the quantity still to book. Stockrooms are used in turn until it
                    // reaches 0, and running out of rooms first raises an error.
                    long rest = uie.getQuantity();
                    Iterator itSR = stockRooms.iterator();
                    while (rest > 0){
                        if (itSR.hasNext())
                        {
                            StockRoom stockRoom = (StockRoom)itSR.next();
                            StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(
                                    stockRoom.getID(), uie.getProduct().getID(), uie.getSizeDefinition().getID(),
                                    false, -1, qualityGradeID);
        
                            long qtyNonUnique = srg.getQtyNonUnique();
                            // With per-location stock, the available amount is taken from the
                            // emblem's location instead of the reservation total. This assumes
                            // that location is set.
                            if( storeNonUniquePerLocation  )
                            {
                                StockQuantity sq = new StockQuantity();
                                sq.setStockReservationPerGrade(srg);
                                if( uie.getStockRoomLocation() != null )
                                {
                                    sq.setStockRoomLocation( uie.getStockRoomLocation() );
                                    pdStockQuantity.loadInfo(sq);
                                    qtyNonUnique = sq.getQtyNonUnique();
                                }
                            }
                            long stockTransactionID = -1;
                            
                            // When the room holds less than is still needed, it is emptied and the
                            // remainder carries on to the next room. For example, rest 5 and 3 on
                            // stock books 3 here and leaves rest 2.
                            if (rest > qtyNonUnique){
                                
                                embHistory = createEmblemHistory(uniqueItem, customer, distributionPoint, 
                                        wearer, uie, product, (!fromIssueSalesItem) ? issueHistory : null, status, qtyNonUnique, stockRoom, reasonCode);
                                                            
                                // STOCK UPDATE (STOCKTRANSACTION + STOCKQUANTITY)
                                // Update stock quantity of reservation per grade, and the corresponding stock
                                rest -= qtyNonUnique;
                                if( !storeNonUniquePerLocation )
                                    pdStockReservationPerGrade.updateQtyNONUnique(srg.getID(), 0);
                                else
                                {
                                    StockRoomLocation srl = uie.getStockRoomLocation();
                                    pdStockQuantity.existsStockQuantityPerLocation( srl.getID(), srg.getID());
                                    pdStockQuantity.updateQtyNONUniqueSQ(srg.getID(), 0, srl.getID(), false );
                                }
                                
                                // The stock transaction quantity is negative because stock is
                                // issued out of the room.
                                stockTransactionID = stockRoomService.createOrStoreStockTransaction(srg.getID(), reasonCode.getID(), -1 * qtyNonUnique, false, transactionID);
                                if( workOrderLineID > 0 )
                                    stockRoomService.createOrStoreWorkOrderStockTransaction( stockTransactionID, workOrderLineID, -1 * qtyNonUnique );
                            }
                            else{
                                embHistory = createEmblemHistory(uniqueItem, customer, distributionPoint, 
                                        wearer, uie, product, (!fromIssueSalesItem) ? issueHistory : null, status, rest, stockRoom, reasonCode);
                               
                                // The room has enough, so its stock drops by rest. For example, 3
                                // on stock and rest 2 leaves 1. The narrowing to int assumes the
                                // difference fits.
                                if( !storeNonUniquePerLocation )
                                    pdStockReservationPerGrade.updateQtyNONUnique(srg.getID(), (int)(qtyNonUnique - rest) );
                                else
                                {
                                    StockRoomLocation srl = uie.getStockRoomLocation();
                                    pdStockQuantity.existsStockQuantityPerLocation( srl.getID(), srg.getID());
                                    pdStockQuantity.updateQtyNONUniqueSQ(srg.getID(), (int)(qtyNonUnique - rest), srl.getID(), false);
                                }   
                                
                                long time = System.currentTimeMillis();                                
                                
                                // One timestamp is taken for both the date and time fields so they
                                // agree.
                                stockTransactionID = stockRoomService.createOrStoreStockTransaction(srg.getID(), reasonCode.getID(), -1 * rest, false, transactionID,
                                        false, new java.sql.Date(time), (new java.sql.Timestamp(time)), 
                                      (storeNonUniquePerLocation ? uie.getStockRoomLocation().getID() : -1), -1, -1, "");
                                if( workOrderLineID > 0 )
                                    stockRoomService.createOrStoreWorkOrderStockTransaction( stockTransactionID, workOrderLineID, -1 * rest );  
                                
                                rest = 0;
                            }
                            
                            // Each room's transaction is given a fixed type and the parent work
                            // order number when there is a line, otherwise the local type and
                            // -999.
                            pdStockTransaction.updateStockTransaction(stockTransactionID,
                                   (workOrderLineID > 0) ? ABSUtil.toLong( Long.valueOf(100122L), -1) : transactionID,
                                   srg.getID(),
                                  (workOrderLineID > 0) ? pdWorkOrderLine.getParentWONumber(workOrderLineID) : -999,
                                  3);
                            
                                  
                        }else if(rest > 0){
                            // Reached only when every room has been used and quantity is still
                            // left: the scan fails instead of issuing more than stock.
                            String msg = res.getString("msgIssueNoEmblems") + " " +
                            uie.getProduct().getCode() + " " + res.getString("msgIssueInStock");
                            throw new ServerArchipelException(msg);
                        }                 
                    }
                }
                else
                {
                    // No stockroom serves emblems for this business unit, so stock-recorded
                    // emblems cannot be issued.
                    String msg = res.getString("msgIssueNoEmblems") + " " +
                            uie.getProduct().getCode() + " " + res.getString("msgIssueInStock");
                    throw new ServerArchipelException(msg);
                }
            }
            else
            {
                // Emblems not taken from stock get a history entry with no stockroom for their
                // full quantity.
                embHistory = createEmblemHistory(uniqueItem, customer, distributionPoint, wearer, uie, product, (!fromIssueSalesItem) ? issueHistory : null, status, uie.getQuantity(), null, reasonCode);
                
            }

            // Update qty issued on emblem workorderline
            if (uie.getWOEmblemLineID() != -999)
            {
                // -999 means the emblem has no work order emblem line.
                WorkOrderLineEmblem wole = new WorkOrderLineEmblem(uie.getWOEmblemLineID());
                pdWorkOrderLineEmblem.loadInfo(wole);

                // TODO: something when qtyissued > qtyrequested ?? set qtyrequested = qtyissued ?
                int qtyToIssueEmbl = wole.getQtyRequested() - wole.getQtyIssued();

                if (uie.getProduct() != null && uie.getProduct().isRecordPassiveStock()){
                    reservePSGOnStock.decreaseWorkOrderLineEmblemReservation( uie.getWOEmblemLineID(), qtyToIssueEmbl, qtyIssued );
                }

                // Update qty issued
                wole.setQtyIssued( wole.getQtyIssued() + (int)uie.getQuantity());
                pdWorkOrderLineEmblem.storeInfo(wole);
            }
            
            // Sales history is written only when EMBLEMSONSALESNOTE is 1 and an issue history
            // exists. It also needs customer and reasonCode to be set.
            if (settingEmblemsOnSalesNote == 1 && issueHistory != null){
                WorkOrderLineEmblem wole = null;
                Product workorderLineEmblemProd = null;
                SizeDefinition workorderLineEmblemSizeDef = null;

                if (uie.getWOEmblemLineID() != -999)
                {
                    wole = new WorkOrderLineEmblem(uie.getWOEmblemLineID());
                    pdWorkOrderLineEmblem.loadInfo(wole);
                    workorderLineEmblemProd = wole.getProduct();
                    workorderLineEmblemSizeDef = wole.getSizeDefinition();
            }               
            
                // set emblems on sales note if there are salesprices on workorderline or reasoncodes emblems
                Date today = new Date(System.currentTimeMillis());
                boolean isAutomaticSales = pdProductListPerCustomer.isAutomaticSales(customer.getID(), 
                        issueHistory.getProduct().getID(), issueHistory.getSizeDefinition().getID(), today);
                int origin = 0;
                if ((wole!= null) && (wole.getWorkOrderLine() != null))
                    origin = pdWorkOrderLine.getParentOrigin(wole.getWorkOrderLine().getID());
                // An emblem needs a product and size from its work order line, or a product on its
                // template line, before it can be sold.
                if     (((workorderLineEmblemProd != null) && (workorderLineEmblemSizeDef != null))
                    || (uie.getEmblemTemplateLine().getProduct() != null)
                    ) 
                if ( (origin == 6) || (reasonCode.getInventoryTrigger() == 9)
                        || isAutomaticSales){
                   
                    GarmentSalesHistory gsh = new GarmentSalesHistory();
                    
                    // set in garmentsaleshistory
                    gsh.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
                    gsh.setInvoiceBusinessUnit(pdProduct.getInvoiceBusinessUnit(customer.getID(), issueHistory.getProduct().getID()));
                    gsh.setCustomer(issueHistory.getCustomer());
                    // With a distribution point on the issue history the department and point come
                    // from it, otherwise from the wearer's employment.
                    if (issueHistory.getDistributionPoint() != null) 
                    { // personal issuing
                        gsh.setDepartment(issueHistory.getDistributionPoint().getDepartment());
                    } else { // general issuing
                        gsh.setDepartment(issueHistory.getWearerEmployment().getDistributionPoint().getDepartment());
                    }
                    if (issueHistory.getDistributionPoint() != null) 
                    { // personal issuing
                        gsh.setDistributionPoint(issueHistory.getDistributionPoint());
                    } else { // general issuing
                        gsh.setDistributionPoint(issueHistory.getWearerEmployment().getDistributionPoint());
                    }
                    gsh.setWearerEmployment(issueHistory.getWearerEmployment());
                    if(workorderLineEmblemProd != null)
                        gsh.setProduct(workorderLineEmblemProd);
                    else
                        gsh.setProduct(uie.getEmblemTemplateLine().getProduct());
                    if(workorderLineEmblemSizeDef != null)
                        gsh.setSizeDefinition(workorderLineEmblemSizeDef);
                    else
                        gsh.setSizeDefinition(uie.getEmblemTemplateLine().getSizeDefinition());

                    gsh.setQualityGrade(pdQualityGrade.getQualityGradeForHighPriority(true, false));
                    gsh.setUniqueItem(uniqueItem);
                    gsh.setInvoiceHeader(null);
                    gsh.setSalesdate(new Timestamp(System.currentTimeMillis()));
                    gsh.setCustomerRelated(false);
                    gsh.setResValPercentage(0.0);      
                    // Origin 6 reaches this point only with a work order emblem line, whose price
                    // is used. Other cases have price 0, with the status taken from the issue only
                    // for charged emblem reasons.
                    if (origin == 6){
                        gsh.setSalesPrice(wole.getSalesPrice());
                        gsh.setStatus(1);
                    }
                    else{
                        gsh.setSalesPrice(0.0);
                        gsh.setStatus((reasonCode.isChargeEmblem() ? issueHistory.getIssueStatus() : 1)); 
                    }
                    gsh.setYear(ABSUtil.getYearNumber(today));
                    gsh.setWeek(ABSUtil.getWeekNumber(today));
                    gsh.setDay(ABSUtil.getABSDayOfWeek(today));
                    gsh.setCurrency(customer.getCurrency());
                    int quantity = (int)uie.getQuantity();
                    gsh.setQuantity(quantity);
                    if (uniqueItem != null)
                        gsh.setPrimaryID(uniqueItem.getPrimaryID());
                    // The amount is quantity times the line price, rounded to the currency's
                    // invoice decimals. For example, 2 × 3.455 with 2 decimals gives 6.91.
                    if(wole != null && (wole.getSalesPrice() != 0))
                        gsh.setAmount(ABSUtil.round((quantity*wole.getSalesPrice()), customer.getCurrency().getInvoiceAmountDecimals()));
                    else
                        gsh.setAmount(0.0);
                    gsh.setStockRoom(uie.getReturnStockRoom());
                    gsh.setReasonCode(reasonCode);
                    if ((wole!= null) && (wole.getWorkOrderLine() != null))
                        gsh.setDiscountPercentage(wole.getWorkOrderLine().getDiscount());
                    gsh.setWorkOrderLineEmblem(wole);
                    pdGarmentSalesHistory.create(gsh);
                    
                    // This assumes a history entry was created above. It links the sale to that
                    // entry and stores the link.
                    embHistory.setGarmentSalesHistory(gsh);
                    pdEmblemHistory.store(embHistory);
                }
            }

            // Clear the missing emblem flag once all emblems are attached
            if (allDone && uniqueItem != null)
            {
                Flag missingEmblemFlag = null;
                try
                {
                    // The flag lookup errors are handled here, so a failure only skips clearing
                    // the flag and does not stop the scan.
                    missingEmblemFlag = AppServer.getInstance().getAutoFlag(11,
                            (getSession().getCurrentBusinessUnit() != null) && (getSession().getCurrentBusinessUnit().getPlant() != null)
                            ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1);
                }
                catch (Exception e)
                {
                    ExceptionHandlerServer.handle(e);
                }


                if (missingEmblemFlag != null)
                {
                    // Remove missing emblem flag
                    UniqueItemFlag uif = pdUniqueItemFlag.getUniqueItemFlag(uniqueItem.getID(), missingEmblemFlag.getID());
                    if (uif != null)
                    {
                        pdUniqueItemFlag.removeUniqueItemFlag(uniqueItem.getID(), uif.getID());
                    }
                }
            }
        }
    }
    
    /**
     * Initialize the attributes relating to embroidery lettering from the template line,
     * when the template line has embroidery lettering.
     */
    private void initializerEmbroideryLettering(UniqueItemEmblem uie, EmblemTemplateLine etl) {
        // Lettering is copied only when the template line has it, so existing lettering on the
        // emblem is never cleared.
        if( uie != null && etl!=null )
            if( etl.isEmbroideryLettering() )
            {
                uie.setEmbroideryLettering( etl.isEmbroideryLettering() );
                uie.setEmbroideryLetteringLine1( etl.getEmbroideryLetteringLine1() );                    
                uie.setEmbroideryLetteringLine2( etl.getEmbroideryLetteringLine2() );                    
                uie.setEmbroideryLetteringLine3( etl.getEmbroideryLetteringLine3() );
            }
    }
    
}
