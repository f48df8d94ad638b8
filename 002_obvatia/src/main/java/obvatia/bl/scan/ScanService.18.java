package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.StockTransferLine;
import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.SubstituteProduct;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockTransferLine;
import obvatia.dal.garment.IPDStockTransferUniqueItem;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService {

    private IPDCustomer pdCustomer;

    private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
    private IPDPackingNoteLine pdPackingNoteLine;
    private IPDStockTransferHeader pdStockTransferHeader;
    private IPDStockTransferLine pdStockTransferLine;
    private IPDStockTransferUniqueItem pdStockTransferUniqueItem;


    /***************************************************************************
     * validate the unique item provided. Throw warnings based on various parameters.
     * @throws ServerArchipelException
     **************************************************************************/
    public UniqueItemScanInfo validateDeliveryNote_UniqueItemWithinTrans(String IDCode, long customerID, long debtorID, long masterAccountID, int customerRelatedTo, long packingNoteID, int type) throws ServerArchipelException {
        UniqueItemScanInfo uisi = null;
        try {
            // A customerID of zero or less is passed on as -1.
            uisi = getScanProcedures().getUniqueItemInfoForScan(IDCode, type, -1L, customerID > 0 ? customerID : -1L);
        } catch (Exception ex) {
            // Lookup failures are always rethrown as ExhaustedResultSetException. If the cause
            // carries an original message, that message is kept and the scan-not-accepted text is
            // added to it.
            if ((ex instanceof ServerArchipelException) && ((ServerArchipelException) ex).getOriginalMessage() != null) {
                if (uisi == null) {
                    throw new ExhaustedResultSetException(((ServerArchipelException) ex).getOriginalMessage() + "\n" + getResourceBundle().getString("msgScan_not_accepted_VD3"));
                } else {
                    throw new ExhaustedResultSetException(ex.getMessage() + "\n" + ((ServerArchipelException) ex).getOriginalMessage());
                }
            } else {
                throw new ExhaustedResultSetException(ex.getMessage());
            }
        }
        // Type 27 skips every check below: the customer relation, the packing note line match and
        // the duplicate scan check. Any other type with a found item runs all three.
        if (uisi != null && type != 27) {
            // reject items related to another customer, unless the debtor or master account relation matches
            if (uisi.getRelatedCustomerID() > 0 && (customerID != uisi.getRelatedCustomerID())
                    && customerID > 0
                    && (customerRelatedTo <= 1
                    || customerRelatedTo == 2 && debtorID != uisi.getRelatedCustomerID()
                    || customerRelatedTo == 3 && masterAccountID != uisi.getRelatedCustomerID())) {
                throw new WarningException(getResourceBundle().getString("msgScan_not_accepted_VD"), "") ; 
            }
            int pnOrigin = (int) HelperService.getIDByCode("PACKINGNOTE", "PACKINGNOTE_ID", "ORIGIN", packingNoteID);
            // Only packing notes with origin 16 require an existing packing note line. That line
            // must match the item's product, size and finishing method.
            if (pnOrigin == 16) {
                // check if this unique item can be on this packing note
                long pnlId = pdPackingNoteLine.existsPackingNoteLineForPNAndUI(packingNoteID, uisi.getProductID(), uisi.getSizeID(), uisi.getFinishingMethodID());
                if (pnlId <= 0) {
                    throw new WarningException(getResourceBundle().getString("msgScanNotAcceptedOnCustomerPackingNote"), "");
                }
            }

            // validate if this ID was already scanned
            checkIfIdCodeWasAlreadyScanned(packingNoteID, uisi);
            
            
            
        }
        return uisi;
    }

    /**
     * Throws a warning when this unique item already has a delivery scan on the same packing note.
     * An exhausted lookup means no scan exists and passes.
     */
    private void checkIfIdCodeWasAlreadyScanned(long packingNoteID, UniqueItemScanInfo uisi) throws ServerArchipelException {
        long existingID = -1L;
        try {
            // An ID above zero means a DELIVERYSCAN row already links this unique item to this
            // packing note.
            existingID = HelperService.getIDByCode("DELIVERYSCAN", "BUSINESSUNIT_ID", "UNIQUEITEM_LINK_ID", uisi.getId(), "PACKINGNOTE_ID", packingNoteID);
        } catch (ExhaustedResultSetException e) {
            existingID = 0L;
        }
        if (existingID > 0L) {
            throw new WarningException(getResourceBundle().getString("msgScan_not_accepted_VD2"), "");
        }
    }

    /***************************************************************************
     * Makes a stock delivery by delegating to IssueStockDeliveryProcessing.
     **************************************************************************/
    public long issueStockDelivery(long workOrderLineID, long destinationWorkOrderID, long reasonCodeID, long processingGradeIDIssued, String IDCode, int quantity, boolean calledFromReceiveItemsFromPO, SubstituteProduct substProduct, ArrayList<StockReservationPerGrade> reservations, boolean isGeneratedQty, long pickListId, long pickListLineOriginId, PickListLine pll, int reference, String referenceImmediateIssue) throws ServerArchipelException {
        // This overload does not pass the back order and reservation flags.
        return Main.getBean(IssueStockDeliveryProcessing.class).issueStockDelivery(workOrderLineID, destinationWorkOrderID, reasonCodeID, processingGradeIDIssued, IDCode, quantity, calledFromReceiveItemsFromPO, substProduct, reservations, isGeneratedQty, pickListId, pickListLineOriginId, pll, reference, referenceImmediateIssue);
    }

    public long issueStockDelivery(long workOrderLineID, long destinationWorkOrderID, long reasonCodeID, long processingGradeIDIssued, String IDCode, int quantity, boolean calledFromReceiveItemsFromPO, SubstituteProduct substProduct, ArrayList<StockReservationPerGrade> reservations, boolean isGeneratedQty, long pickListId, long pickListLineOriginId, PickListLine pll, int reference, String referenceImmediateIssue, boolean issueFromBackOrders, boolean issueFromReservations) throws ServerArchipelException {
        return Main.getBean(IssueStockDeliveryProcessing.class).issueStockDelivery(workOrderLineID, destinationWorkOrderID, reasonCodeID, processingGradeIDIssued, IDCode, quantity, calledFromReceiveItemsFromPO, substProduct, reservations, isGeneratedQty, pickListId, pickListLineOriginId, pll, reference, referenceImmediateIssue, issueFromBackOrders, issueFromReservations);
    }




    /***************************************************************************
     * Creates or updates the stock transfer header, lines and unique items for
     * an issue on a work order line. Returns the stock transfer header ID.
     **************************************************************************/
    public long createOrStoreStockTransferObjects(WorkOrderLine wol, long issuedGradeID, String IDCode, int qtyIssued, long uiID, ArrayList reservations, boolean issueFromBackOrders) throws ServerArchipelException {
        //create or update stock delivery header and line
        long stockTransferHeaderID = 0;
        long stockTransferHeaderAcceptedID = 0;
        PurchaseOrderHeader poh = null;
        long stockTransferLineID = 0;
        WorkOrder sourceWorkOrder = wol.getWorkOrder();
        // Null and empty codes both mean a quantity issue without a unique item.
        boolean bIssueUnique = (IDCode != null && !"".equals(IDCode));// control if a unique code has been issued or not
        long currencyCountryID = -1;
        Customer cust = null;
        try {
            // Any ServerArchipelException in this block, including one from the currency lookup,
            // leaves the header ID at 0. A new header is then created below.
            currencyCountryID = HelperService.getIDByCode("COUNTRY", "COUNTRY_ID", "DEFAULTCURRENCY_ID", getSession().getCurrentBusinessUnit().getPlant().getCountry().getID());
            // For origin 8 the header is matched on the work order and its purchase order header.
            // For other origins it is matched on the work order alone, and the customer supplies
            // the target stockroom and business unit.
            if (sourceWorkOrder.getOrigin() == 8) {
                poh = pdPurchaseOrderHeader.getPOHForStockTransHeader(sourceWorkOrder);
                // mark the currently accepted header as not accepted

                String[] fieldNames = {"STOCKDELIVERYWORKORDER_ID", "INTERNALPURCHASEORDERHEADER_ID", "ACCEPTED"};
                // The header that is currently accepted for this work order and purchase order is
                // set to not accepted first. Then an unaccepted header for the same pair is looked
                // up for reuse.
                Object[] values = {sourceWorkOrder.getID(), poh.getID(), "Y"};
                try {
                    stockTransferHeaderAcceptedID = HelperService.getIDByCode("STOCKTRANSFERHEADER", "STOCKTRANSFERHEADER_ID", 3, fieldNames, values);
                } catch (Exception e) {
                    stockTransferHeaderAcceptedID = 0;
                }
                if (stockTransferHeaderAcceptedID > 0) {
                    StockTransferHeader sthAccepted = new StockTransferHeader(stockTransferHeaderAcceptedID);
                    pdStockTransferHeader.loadInfo(sthAccepted);
                    sthAccepted.setAccepted(false);
                    pdStockTransferHeader.store(sthAccepted);
                }

                String[] fieldNamesNA = {"STOCKDELIVERYWORKORDER_ID", "INTERNALPURCHASEORDERHEADER_ID", "ACCEPTED"};
                Object[] valuesNA = {sourceWorkOrder.getID(), poh.getID(), "N"};
                stockTransferHeaderID = HelperService.getIDByCode("STOCKTRANSFERHEADER", "STOCKTRANSFERHEADER_ID", 3, fieldNamesNA, valuesNA);

            } else {
                cust = pdCustomer.getCustomerMinimalInfo(sourceWorkOrder.getCustomer().getID());
                String[] fieldNames = {"STOCKDELIVERYWORKORDER_ID", "ACCEPTED"};
                Object[] values = {sourceWorkOrder.getID(), "N"};
                stockTransferHeaderID = HelperService.getIDByCode("STOCKTRANSFERHEADER", "STOCKTRANSFERHEADER_ID", 2, fieldNames, values);
            }
        } catch (ServerArchipelException ex) {
            stockTransferHeaderID = 0;
        }
        // A new header is created only when no unaccepted header was found. Later issues for the
        // same work order then add to that header.
        if (stockTransferHeaderID <= 0) {
            // create stockdeliveryheader
            StockTransferHeader sth = new StockTransferHeader();
            sth.setStockDeliveryWorkOrder(sourceWorkOrder);
            // poh is null for origins other than 8. The target then falls back to the customer's
            // ordering stockroom and default business unit, or to null when neither is set.
            sth.setInternalPurchaseOrderHeader(poh);
            sth.setSourceStockroom(sourceWorkOrder.getProcessingStockRoom());
            sth.setSourceBusinessUnit(sourceWorkOrder.getBusinessUnit());
            sth.setTargetStockroom((poh != null ? poh.getStockRoom() : cust != null ? cust.getOrderingStockRoom() : null));
            sth.setTargetBusinessUnit((poh != null ? poh.getBusinessUnit() : cust != null ? cust.getDefaultBU() : null));
            //TODO: check this next piece, it is always setting to INTERNAL TRANSFER
            sth.setTransferType(2L);
            sth.setAccepted(false);
            sth.setDateCreated(new java.sql.Date(System.currentTimeMillis()));
            // use the max date instead of empty dates
            sth.setDateCancelled(ABSUtil.getABSMaxDate());
            sth.setDateAccepted(ABSUtil.getABSMaxDate());
            sth.setDateDelivered(ABSUtil.getABSMaxDate());
            sth.setDateRejected(ABSUtil.getABSMaxDate());

            sth.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()) );
            sth.setCreationUser(getSession().getSysUserProfile());
            sth.setSystemUserID(getSession().getSysUserProfile().getID());
            stockTransferHeaderID = pdStockTransferHeader.create(sth,true);
        }
        Long uniquelyCoded = 0L;
        boolean createSTUI = false;
        // The field order must match the order of the values arrays passed with it.
        String[] fieldNames = {"STOCKTRANSFERHEADER_ID", "PRODUCT_LINK_ID", "SIZEDEFINITION_LINK_ID", "QUALITYGRADE_ID", "CUSTOMER_LINK_ID", "CUSTOMEROWNED", "UNIQUELYCODED"};
        try {
            if (bIssueUnique) {
                // A unique issue always counts as one piece, whatever qtyIssued was passed. It is
                // marked with uniquelyCoded 2 so it matches only uniquely coded lines.
                uniquelyCoded =2L;
                qtyIssued =1;
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("stocktransferheader_id", 1, stockTransferHeaderID, 9);
                sc.addCondition("primary_id", 1, IDCode, 9);
                ArrayList<StockTransferUniqueItem> rs = pdStockTransferUniqueItem.getCollection(sc);
                // When the code is already on this header and has a line, that line is reused and
                // its quantity raised by one further down. createSTUI stays false, so no second
                // unique item record is written. If the code exists but has no line, a new unique
                // item record is still created.
                if (rs != null && rs.size()>0) {
                    StockTransferLine ss = ((StockTransferUniqueItem) rs.get(0)).getStockTransferLine();
                    if (ss != null) {
                        stockTransferLineID = ss.getID();
                    } else {
                        createSTUI =true;
                    }
                } else
                    createSTUI =true;
            } 
            // Without a reused line, a unique issue looks up a line by all seven fields. The
            // customer field is null for origins other than 8.
            if (stockTransferLineID <=0 && bIssueUnique) {
                if (sourceWorkOrder.getOrigin() == 8) {
                    // This lookup uses poh.getCustomer() without checking poh for null.
                    Object[] values = {stockTransferHeaderID, wol.getProduct().getID(), wol.getSizeDefinition().getID(), issuedGradeID, ((poh.getCustomer() != null) ? poh.getCustomer().getID() : null), "N", uniquelyCoded};
                    stockTransferLineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 7, fieldNames, values);
                } else {
                    Object[] values = {stockTransferHeaderID, wol.getProduct().getID(), wol.getSizeDefinition().getID(), issuedGradeID, null, "N", uniquelyCoded};
                    stockTransferLineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 7, fieldNames, values);
                }
            }
        } catch (ServerArchipelException ex) {
            stockTransferLineID = 0;
        }
        // Reaching this point means no existing line was found for a unique issue, or a quantity
        // issue is being made. Quantity issues never look up a line before this point.
        if (stockTransferLineID <= 0) {


            // Each reservation grade gets its own line, or adds to an existing one. After the
            // loop, stockTransferLineID holds the line of the last reservation. That line is the
            // one a new unique item is attached to.
            if (reservations != null && !reservations.isEmpty()) {
                Iterator it = reservations.iterator();
                while (it.hasNext()) {
                    StockReservationPerGrade srg = (StockReservationPerGrade) it.next();

                    try {
                        if (sourceWorkOrder.getOrigin() == 8) {
                            Object[] values = {stockTransferHeaderID, wol.getProduct().getID(), wol.getSizeDefinition().getID(), srg.getQualityGrade().getID(), ((poh != null && poh.getCustomer() != null) ? poh.getCustomer().getID() : null), "N", uniquelyCoded};
                            stockTransferLineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 7, fieldNames, values);
                        } else {
                            Object[] values = {stockTransferHeaderID, wol.getProduct().getID(), wol.getSizeDefinition().getID(), srg.getQualityGrade().getID(), null, "N", uniquelyCoded};
                            stockTransferLineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 7, fieldNames, values);
                        }
                    } catch (ServerArchipelException ex) {
                        stockTransferLineID = 0;
                    }
                    if (stockTransferLineID <= 0) {
                        StockTransferLine stl = new StockTransferLine();
                        stl.setStockTransferHeader(new StockTransferHeader(stockTransferHeaderID));
                        stl.setProductLink(wol.getProduct());
                        stl.setSizeDefinitionLink(wol.getSizeDefinition());
                        stl.setQualityGrade(srg.getQualityGrade());
                        stl.setCustomerLink((poh != null ? poh.getCustomer() : null));
                        stl.setCustomerOwned(false);
                        stl.setUniquelyCoded(uniquelyCoded.intValue());
                        stl.setPieceValue(0);
                        // The non-unique ordered quantity is used when it is positive, otherwise
                        // the unique ordered quantity. For example, non-unique 0 and unique 3 ship
                        // 3, while non-unique 5 ships 5. qtyIssued is not used on this path.
                        stl.setQtyShipped((srg.getQtyNonUniqueOrdered() > 0 ? (double) srg.getQtyNonUniqueOrdered() : srg.getQtyUniqueOrdered()));
                        stl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()) );
                        stl.setSystemUserID(getSession().getSysUserProfile().getID());
                        stl.setShippingUser(getSession().getSysUserProfile());
                        // todo: check in order to change this currency
                        Currency cc = new Currency(currencyCountryID);
                        stl.setPieceValueCurrency(cc);
                        stockTransferLineID = pdStockTransferLine.create(stl);
                    } else {
                        // update the quantity shipped if exists
                        StockTransferLine stl = new StockTransferLine(stockTransferLineID);
                        pdStockTransferLine.load(stl);
                        stl.setQtyShipped(stl.getQtyShipped() + (srg.getQtyNonUniqueOrdered() > 0 ? (double) srg.getQtyNonUniqueOrdered() : srg.getQtyUniqueOrdered()));
                        stl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()) );
                        stl.setSystemUserID(getSession().getSysUserProfile().getID());
                        pdStockTransferLine.store(stl);
                    }
                }
            } else{
                // Back order issues first look for a line in the work order line's requested
                // grade. A new line, however, is created with the issued grade.
                if (issueFromBackOrders) {
                    try {
                        if (sourceWorkOrder.getOrigin() == 8) {
                            Object[] values = {stockTransferHeaderID, wol.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getRequestedGrade().getID(), ((poh != null && poh.getCustomer() != null) ? poh.getCustomer().getID() : null), "N", uniquelyCoded};
                            stockTransferLineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 7, fieldNames, values);
                        } else {
                            Object[] values = {stockTransferHeaderID, wol.getProduct().getID(), wol.getSizeDefinition().getID(), wol.getRequestedGrade().getID(), null, "N", uniquelyCoded};
                            stockTransferLineID = HelperService.getIDByCode("STOCKTRANSFERLINE", "STOCKTRANSFERLINE_ID", 7, fieldNames, values);
                        }
                    } catch (ServerArchipelException e) {
                        stockTransferLineID = 0;
                    }
                    if (stockTransferLineID <= 0) {
                        StockTransferLine stl = new StockTransferLine();
                        stl.setStockTransferHeader(new StockTransferHeader(stockTransferHeaderID));
                        stl.setProductLink(wol.getProduct());
                        stl.setSizeDefinitionLink(wol.getSizeDefinition());
                        stl.setQualityGrade(new QualityGrade(issuedGradeID));
                        stl.setCustomerLink((poh != null ? poh.getCustomer() : null));
                        stl.setCustomerOwned(false);
                        stl.setUniquelyCoded(uniquelyCoded.intValue());
                        stl.setPieceValue(0);
                        stl.setQtyShipped(qtyIssued);
                        stl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()) );
                        stl.setSystemUserID(getSession().getSysUserProfile().getID());
                        stl.setShippingUser(getSession().getSysUserProfile());
                        // todo: check in order to change this currency
                        Currency cc = new Currency(currencyCountryID);
                        stl.setPieceValueCurrency(cc);
                        stockTransferLineID = pdStockTransferLine.create(stl);
                    } else {
                        // update the quantity shipped if exists
                        StockTransferLine stl = new StockTransferLine(stockTransferLineID);
                        pdStockTransferLine.load(stl);
                        // The quantity issued is added to the amount already shipped on the
                        // existing line. For example, 4 already shipped plus 2 issued gives 6.
                        stl.setQtyShipped(stl.getQtyShipped() + qtyIssued);
                        stl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()) );
                        stl.setSystemUserID(getSession().getSysUserProfile().getID());
                        pdStockTransferLine.store(stl);
                    }
                }
                // This runs when there are no reservations and no line was found or made for back
                // orders. The issued grade and qtyIssued are used.
                if (stockTransferLineID <= 0) {
                    StockTransferLine stl = new StockTransferLine();
                    stl.setStockTransferHeader(new StockTransferHeader(stockTransferHeaderID));
                    stl.setProductLink(wol.getProduct());
                    stl.setSizeDefinitionLink(wol.getSizeDefinition());
                    stl.setQualityGrade(new QualityGrade(issuedGradeID));
                    stl.setCustomerLink((poh != null ? poh.getCustomer() : null));
                    stl.setCustomerOwned(false);
                    stl.setUniquelyCoded(uniquelyCoded.intValue());
                    stl.setPieceValue(0);
                    stl.setQtyShipped(qtyIssued);
                    stl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()) );
                    stl.setSystemUserID(getSession().getSysUserProfile().getID());
                    stl.setShippingUser(getSession().getSysUserProfile());
                    // todo: check in order to change this currency
                    Currency cc = new Currency(currencyCountryID);
                    stl.setPieceValueCurrency(cc);
                    stockTransferLineID = pdStockTransferLine.create(stl);
                }
            }
            // A unique code that reached this branch always gets a unique item record on the line
            // just found or created.
            if (bIssueUnique) 
                createSTUI =true;
        } else {
            // get current quantity and update qtyShipped
            StockTransferLine stl = new StockTransferLine(stockTransferLineID);
            pdStockTransferLine.load(stl);
            stl.setQtyShipped(stl.getQtyShipped() + qtyIssued);
            stl.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()) );
            stl.setSystemUserID(getSession().getSysUserProfile().getID());
            pdStockTransferLine.store(stl);
        }
        // The unique item links the header, the line and the pool entry uiID under the scanned
        // primary ID.
        if (createSTUI) {
            // add unique item for this stock delivery
            StockTransferUniqueItem stui = new StockTransferUniqueItem();
            stui.setStockTransferHeader(new StockTransferHeader(stockTransferHeaderID));
            stui.setStockTransferLine(new StockTransferLine(stockTransferLineID));
            stui.setUniqueItemLink(new UniqueItemPool(uiID));
            stui.setPrimaryId(IDCode);
            stui.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()) );
            stui.setSystemUserID(getSession().getSysUserProfile().getID());
            pdStockTransferUniqueItem.create(stui);
        }
        return stockTransferHeaderID;
    }



    } // end of Scan Service
