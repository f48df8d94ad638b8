package obvatia.bl.billing;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.contract.EDI_O_Invoice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDEDI_O_Invoice;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.plant.IPDEmployee;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope( "prototype" )
public class SettlementAndSoilCountProcessing implements  MethodObject{
    private BillingService billingService;
    IPDRouteControl pdRouteControl;
    IPDRoute pdRoute;
    IPDInvoiceHeader pdInvoiceHeader;
    IPDDeliveryVariations pdDeliveryVariations;
    IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    IPDStop pdStop;
    IPDProductListPerCustomer pdProductListPerCustomer;
    IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
    IPDSoilCountLine pdSoilCountLine;
    IPDBagTag pdBagTag;
    IPDEmployee pdEmployee;
    IPDContract pdContract;
    IPDContractProduct pdContractProduct;
    IPDContractCustomer pdContractCustomer;
    private void createEdiRecordForInvoiceLine(IPDEDI_O_Invoice pdEDI_O_Invoice, InvoiceHeader invoice, InvoiceLine il) throws ServerArchipelException {
        EDI_O_Invoice edi_O_Invoice = new EDI_O_Invoice();
        // The header and line records share supplier, transaction set and shipment ID; record type
        // 1 marks the header and 2 marks each line.
        edi_O_Invoice.setSupplierId(19723535);
        edi_O_Invoice.setTransactionSetID(870);
        edi_O_Invoice.setRecordTypeID(2);
        edi_O_Invoice.setShipmentID(invoice.getInvoiceNumber());
        edi_O_Invoice.setInvoiceNumber(invoice.getInvoiceNumber());
        edi_O_Invoice.setContractNumber("3CMROP-13-B-0019");
        edi_O_Invoice.setContractLineNumber(0);
        edi_O_Invoice.setUspsOrderNumber(il.getContractPO().getPurchaseOrderNumber());
        edi_O_Invoice.setSupplierOrderNumber(String.valueOf(invoice.getInvoiceNumber()));
        edi_O_Invoice.setUspsOrderLine(il.getContractPOLine().getLineNumber());
        edi_O_Invoice.setUnitOfMeasure("EA");
        edi_O_Invoice.setInvoiceQuantity(il.getBilledQty());
        edi_O_Invoice.setInvoiceAmount(il.getAmount());
        if (il instanceof InvoiceLineProduct){
            // Shipment quantity is only set for product lines; other line types leave it unset.
            edi_O_Invoice.setShipmentQuantity(((InvoiceLineProduct) il).getDeliveredQty());
        }
        edi_O_Invoice.setShipmentTax(0);
        edi_O_Invoice.setShipmentFreight(0);
        edi_O_Invoice.setItemSerialNumber("");
        edi_O_Invoice.setPropertyControlNo("");
        pdEDI_O_Invoice.create(edi_O_Invoice);
    }

    private void createEdiRecordForInvoiceHeader(IPDEDI_O_Invoice pdEDI_O_Invoice, InvoiceHeader invoice) throws ServerArchipelException {
        EDI_O_Invoice edi_O_Invoice = new EDI_O_Invoice();
        edi_O_Invoice.setSupplierId(19723535);
        edi_O_Invoice.setTransactionSetID(870);
        edi_O_Invoice.setRecordTypeID(1);
        edi_O_Invoice.setShipmentID(invoice.getInvoiceNumber());
        edi_O_Invoice.setShipmentCity(invoice.getCustomer().getInvoiceAddress().getCity());
        // The zip code field is filled from the invoice address state.
        edi_O_Invoice.setShipmentZipCode(invoice.getCustomer().getInvoiceAddress().getState());
        edi_O_Invoice.setTrackingNumber("");
        edi_O_Invoice.setBillofLadingNumber("");
        edi_O_Invoice.setCarrierInvoiceNumber("");
        edi_O_Invoice.setCarrierId("");
        edi_O_Invoice.setShipDate(ABSUtil.fromDateToLong(invoice.getInvoiceDate()));
        edi_O_Invoice.setFedstripNumber(invoice.getCustomer().getCustomerExtraInfo().getStoreNumber());
        edi_O_Invoice.setTransactionStatus("P");
        pdEDI_O_Invoice.create(edi_O_Invoice);
    }

    public void updateContractCustomerInstallDateAndContractDates(final boolean settingSettlementActive, final InvoiceHeader invoice) throws ServerArchipelException {
        // Install dates and contract dates are set from the invoice date only when settlement is
        // active and the customer still has an active contract customer with no install date.
        if (settingSettlementActive && pdContractCustomer.existsActiveContractCustomerWithoutInstallDate(invoice.getCustomer().getID())) {
            int ssContractStartDateControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "CONTRACTSTARTDATECONTROL");
            int ssContractEndDateControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "CONTRACTENDDATECONTROL");
            Map<Long, Long> contractCustomerList = pdInvoiceHeader.getContractCustomersForCustomerID(invoice.getCustomer().getID());
            // Failures for one contract customer are printed and skipped so the remaining contract
            // customers are still processed.
            contractCustomerList.entrySet().forEach(contractCustomerInfo -> {
                try {
                    pdContractCustomer.updateInstallDate(contractCustomerInfo.getKey(), ABSUtil.fromDateToLong(invoice.getInvoiceDate()));
                    // Contract dates are only touched when no other customer of the contract
                    // already has an install date, so the first customer installed sets the
                    // contract dates.
                    if (!pdContract.hasOtherCustomersWithInstallDate(contractCustomerInfo.getKey(), contractCustomerInfo.getValue())) {
                        ContractDTO contract = pdContract.getContractMinimalInfo(contractCustomerInfo.getValue());
                        if (contract != null) {
                            // The end-date flag passed here is always true, since the call is
                            // guarded by the same condition.
                            if (ssContractEndDateControl == 1) {
                                pdContractProduct.updateContractProductsEndDates(contract, ABSUtil.fromDateToLong(invoice.getInvoiceDate()), ssContractEndDateControl == 1);
                            }
                            if (ssContractStartDateControl == 1 || ssContractEndDateControl == 1) {
                                pdContract.updateContractDates(contract, ABSUtil.fromDateToLong(invoice.getInvoiceDate()), ssContractStartDateControl == 1, ssContractEndDateControl == 1);
                            }
                        }
                    }
                } catch (ServerArchipelException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    // Sums the line amounts per turnover group and processing business unit
    private ArrayList getTotalAdjustedAmountPerTurnoverGroupAndBU(ArrayList invoicelines, BusinessUnit arTransBU) {
        // Returns null, not an empty list, when there are no invoice lines.
        ArrayList arDetails = null;
        if (invoicelines != null && invoicelines.size() > 0) {
            arDetails = new ArrayList();
            InvoiceLine line;
            Iterator it = invoicelines.iterator();
            while (it.hasNext()) {
                line = (InvoiceLine) it.next();
                // Lines without a turnover group or not marked for extension are left out of the
                // totals.
                if ((line.getTurnoverGroup() != null) && line.isExtend()) {
                    // When a line has an adjustment reason, the adjustment amount replaces the
                    // line amount in the total instead of being added to it.
                    double amount = line.getAdjustmentReason() != null ? line.getAdjustmentAmount() : line.getAmount();
                    boolean exists = false;
                    if (arDetails != null && arDetails.size() > 0) {
                        ARTransactionDetail detail;
                        Iterator itd = arDetails.iterator();
                        while (itd.hasNext()) {
                            detail = (ARTransactionDetail) itd.next();
                            // Lines with no processing business unit are grouped under the AR
                            // transaction business unit, so both fall into the same detail when
                            // the IDs match.
                            BusinessUnit bu = line.getProcessingBusinessUnit() != null ? line.getProcessingBusinessUnit() : arTransBU;
                            if (detail.getTurnoverGroup().getID() == line.getTurnoverGroup().getID()
                                    && detail.getBusinessUnit().getID() == bu.getID()) {
                                exists = true;
                                detail.setAmount(amount + detail.getAmount());
                                break;
                            }
                        }
                    }
                    if (!exists) {
                        ARTransactionDetail detail = new ARTransactionDetail();
                        detail.setTurnoverGroup(line.getTurnoverGroup());
                        detail.setAmount(amount);
                        detail.setDbFlag('I');
                        detail.setBusinessUnit(line.getProcessingBusinessUnit() != null ? line.getProcessingBusinessUnit() : arTransBU);
                        arDetails.add(detail);
                    }
                }
            }
        }
        return arDetails;
    }

    /**
     * Returns null when no reason code in the list has the given ID.
     */
    private ReasonCode getReasonCode(ArrayList reasonCodes, long reasonCodeID) {
        ReasonCode r;
        Iterator it = reasonCodes.iterator();
        while (it.hasNext()) {
            r = (ReasonCode) it.next();
            if (r.getID() == reasonCodeID) {
                return r;
            }
        }
        return null;
    }

    public ArrayList getRentalQtyAdjustmentQty(long plpdpID, Date adjDate) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("productListPerDistributionPoint", 1, Long.valueOf(plpdpID), 9);
        sc.addCondition("adjustmentDate", 1, adjDate, 9);
        return pdRentalQuantityAdjustment.getCollection(sc);
    }

    public void updateRentalQtyAdjustment(RentalQuantityAdjustment rentQty) throws ServerArchipelException {
        try {
            // A unique-constraint failure means a record for the same key already exists, so the
            // handler below merges into it instead of inserting.
            pdRentalQuantityAdjustment.create(rentQty, false);
        } catch (UniqueConstrainedException ex) {
            // load the existing record

            ArrayList al = getRentalQtyAdjustmentQty(rentQty.getProductListPerDistributionPoint().getID(),
                    rentQty.getAdjustmentDate());
            if (al != null && al.size() > 0) {
                Iterator it = al.iterator();
                // Only the first match for this distribution point and date is merged; any further
                // matches are left untouched.
                RentalQuantityAdjustment existingRentQty = (RentalQuantityAdjustment) it.next();
                long id = existingRentQty.getID();
                int q = existingRentQty.getQuantity();
                rentQty.setID(id);
                // Quantities accumulate: a new adjustment of 4 on a day that already holds 6 is
                // stored as 10 on the existing record's ID.
                rentQty.setQuantity(rentQty.getQuantity() + q);
                rentQty.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
                rentQty.setSystemUserID(AppServer.getCurrentSysUserID());
                try {
                    pdRentalQuantityAdjustment.store(rentQty);
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
            }
        }
    }

    public void updateDeliveryVariations(DeliveryVariations delVar) throws ServerArchipelException {
        try {
            // As with rental adjustments, a duplicate key turns the insert into an update of the
            // existing aggregated record.
            pdDeliveryVariations.create(delVar, false);
        } catch (UniqueConstrainedException ex) {
            // load the existing record

            ArrayList al = pdDeliveryVariations.getDeliveryVariationsQtyForCompleteSettlement(delVar.getDistributionPoint().getID(),
                    delVar.getProduct().getID(), delVar.getSizeDefinition().getID(), delVar.getFinishingMethod().getID(),
                    delVar.getDeliveryDate(), delVar.getOrigin(),
                    delVar.isUpdateRentQty());
            if (al != null && al.size() > 0) {
                // The result list is positional: element 0 holds the existing record ID and
                // element 1 its quantity; the casts fail if that layout changes.
                long id = (Long) al.get(0);
                int q = (Integer) al.get(1);
                delVar.setID(id);
                // The merged record takes origin 8 whatever origin the incoming variation had, and
                // its amount becomes the sum of both amounts, for example 3 new plus 5 existing
                // stored as 8.
                delVar.setOrigin(8); // origin for aggregated delivery variations records
                delVar.setAmount(delVar.getAmount() + q);
                delVar.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
                delVar.setSystemUserID(AppServer.getCurrentSysUserID());

                try {
                    pdDeliveryVariations.storeInfo(delVar);
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
            }
        }
    }

    public void processCompleteSoilTicket(long routeControlID, SoilTicket soilTicket,
                                          boolean setNotExitForNotVistingDate) throws ServerArchipelException {
        boolean recordOnSiteInventory = false;
        try {
            recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }

        // The route control row is locked before it is loaded, so concurrent processing of the
        // same route control waits instead of working from stale data.
        pdRouteControl.lockRouteControl(routeControlID);
        RouteControl routeControl = new RouteControl(routeControlID);
        pdRouteControl.loadInfo(routeControl);
        processCompleteSoilHeader(routeControl.getRoute().getID(), soilTicket, recordOnSiteInventory,
                setNotExitForNotVistingDate);
    }

    public Date processCompleteSoilCount(SoilCount soilCount, boolean setNotExitForNotVistingDate) throws ServerArchipelException {
        boolean recordOnSiteInventory = false;
        try {
            recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit().getPlant(),
                    "RECORDONSITEINVENTORY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        // -999 is passed as the route ID when the count does not come from a route.
        Date date = processCompleteSoilHeader(-999L, soilCount, recordOnSiteInventory, false, -1L, null,
                setNotExitForNotVistingDate, null);
        return date;

    }


    public Date processCompleteSoilCount(SoilCount soilCount, boolean futureDeliveryDate, long cleanroomBatchID,
                                         String customerContainer, boolean setNotExitForNotVistingDate, Date requiredSterilizationDate) throws ServerArchipelException {
        boolean recordOnSiteInventory = false;
        try {
            recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(getActualBusinessUnit().getPlant(),
                    "RECORDONSITEINVENTORY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        Date date = processCompleteSoilHeader(-999L, soilCount, recordOnSiteInventory, futureDeliveryDate,
                false, cleanroomBatchID, customerContainer, setNotExitForNotVistingDate, requiredSterilizationDate);
        return date;
    }

    public Date processCompleteSoilHeader(long routeID, SoilHeader soilHeader, boolean recordOnSiteInventory,
                                          boolean setNotExitForNotVistingDate) throws ServerArchipelException {
        return processCompleteSoilHeader(routeID, soilHeader, recordOnSiteInventory, false, -1L,
                null, setNotExitForNotVistingDate, null);
    }

    public Date processCompleteSoilHeader(boolean isFromRouteAssistant, long routeID, SoilHeader soilHeader,
                                          boolean recordOnSiteInventory, boolean setNotExitForNotVistingDate)
            throws ServerArchipelException {
        return processCompleteSoilHeader(routeID, soilHeader, recordOnSiteInventory, false,
                isFromRouteAssistant, -1L, null, setNotExitForNotVistingDate, null);
    }

    public void processCompleteSoilHeaderBagTag(long routeID, SoilCount soilHeader, boolean recordOnSiteInventory, long customerID) throws ServerArchipelException {
        long dipID = soilHeader.getDistributionPoint().getID();
        if (soilHeader.getBagTag() != null) {
            pdBagTag.load(soilHeader.getBagTag());
        }
        SoilCountLine soilLine;
        ArrayList soilLines = soilHeader.getAllSoilLines();
        if (soilLines != null && soilLines.size() > 0) {
            int M_SoilCount, M_CleanReturn, M_HeavySoil;
            Iterator itl = soilLines.iterator();
            l1:
            while (itl.hasNext()) {
                soilLine = (SoilCountLine) itl.next();
                pdSoilCountLine.load(soilLine);
                M_SoilCount = soilLine.getCountKeyPad() - soilLine.getProcessedSoilCount();
                // The -999 check applies to the difference, not the raw count, so it only fires
                // when keypad minus processed comes out at exactly -999; that result is then
                // treated as no change instead of a negative count.
                if (M_SoilCount == -999) {
                    M_SoilCount = 0;
                }
                M_HeavySoil = soilLine.getCountHeavySoil() - soilLine.getProcessedHeavySoil();
                M_CleanReturn = soilLine.getCountCleanReturn() - soilLine.getProcessedCleanReturn();
                // Lines with no new soil, heavy soil or clean returns since the last processing
                // are skipped entirely.
                if (M_SoilCount == 0 && M_HeavySoil == 0 && M_CleanReturn == 0) {
                    continue l1;
                }
                int qtySoil = M_SoilCount + M_HeavySoil + M_CleanReturn;
                try {
                    writeUpdateSoilHistory(soilHeader, soilLine, customerID, dipID, qtySoil, 0, M_HeavySoil, M_CleanReturn, 0);
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
                long plpcID = pdProductListPerCustomer.getMostRecentInactivePLPC(customerID,
                        soilLine.getProduct().getID(), soilLine.getSizeDefinition().getID(),
                        soilLine.getFinishingMethod().getID(), soilHeader.getCountDate());
                // A negative ID means no inactive product list entry matches; the returned
                // quantity is then recorded nowhere on the customer list.
                if (plpcID > -1) {
                    ProductListPerCustomer plpc = new ProductListPerCustomer(plpcID);
                    pdProductListPerCustomer.loadInfo(plpc);
                    plpc.setQuantityReturned(plpc.getQuantityReturned() + qtySoil);
                    pdProductListPerCustomer.storeInfo(plpc);
                }
                try {
                    writeDeliveryVariationsSoilCountBagTag(soilHeader, soilLine, M_SoilCount, M_HeavySoil, M_CleanReturn);
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
                //Record on site inventory adjustment
                if (recordOnSiteInventory && qtySoil != 0) {
                    try {
                        pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(
                                soilHeader.getCountDate(), customerID, dipID, soilLine.getProduct().getID(),
                                soilLine.getSizeDefinition().getID(), soilLine.getFinishingMethod().getID(),
                                4//origin
                                , null, -qtySoil);
                    } catch (Exception e) {
                        ExceptionHandlerServer.handle(e);
                    }
                }
            }
        }

        // Updating the processed counts
        SoilCountLine scl;
        Iterator it = soilHeader.getAllSoilLines().iterator();
        while (it.hasNext()) {
            scl = (SoilCountLine) it.next();
            // Processed counts are set to the current counts for every line, including lines
            // skipped above, so the next run only sees increments made after this one. For
            // example, a keypad count of 12 with 10 already processed yields 2 now and 0 on a
            // rerun.
            scl.setProcessedSoilCount(scl.getCountKeyPad());
            scl.setProcessedHeavySoil(scl.getCountHeavySoil());
            scl.setProcessedCleanReturn(scl.getCountCleanReturn());
            scl.setDbFlag('U');
        }

        try {
            pdSoilCountLine.storeAll(soilHeader.getID(), soilHeader.getAllSoilLines());
        } catch (RecordChangedException ex) {
            // On a concurrent change the lines are reloaded from the database rather than stored,
            // so the processed counts set above are not persisted in that case.
            ArrayList newSoilCountLines = pdSoilCountLine.loadAll(soilHeader.getID());
            BillingService.reloadSoilLines(newSoilCountLines, soilHeader.getAllSoilLines(), soilHeader, 0, true);
        }
        if (soilHeader.getBagTag() != null) {
            BagTag bt = soilHeader.getBagTag();
            pdBagTag.updateColumn("BAGTAG", "STATUS", bt.getID(),
                    Integer.valueOf(1));
            if (bt.getStop() != null) {
                int nrBags = pdBagTag.getNumberOfBagsAttachedToStop(bt.getStop().getID());
                // Only when the last bag of the stop is processed does the stop, and then its
                // route control, get sorting and soil count status 3.
                if (nrBags == 0) {
                    pdStop.updateColumn("STOP", "SORTINGSTATUS", bt.getStop().getID(),
                            Integer.valueOf(3));
                    if (bt.getStop().getRouteControl() != null) {
                        RouteControl routeControl = bt.getStop().getRouteControl();
                        pdRouteControl.updateColumn("ROUTECONTROL", "SOILCOUNTSTATUS", routeControl.getID(),
                                Integer.valueOf(3));
                        pdRouteControl.loadInfo(routeControl);
                        pdRoute.loadInfo(routeControl.getRoute());
                        if (routeControl.getRoute().getDriver() != null) {
                            pdEmployee.loadInfo(routeControl.getRoute().getDriver());
                        }
                        int settingRouteControl = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(),
                                "ROUTECONTROLCREATION");
                        // Settings 3 and 4 roll the same route control forward by seven days with
                        // all statuses reset to 1 and all totals cleared, so it can be inserted as
                        // a new record.
                        if (settingRouteControl == 3 || settingRouteControl == 4) {
                            // create the route control for the same route one week later
                            routeControl.setDrivingDate(ABSUtil.getDatePlusDays(routeControl.getOriginalDrivingDate(), 7));
                            routeControl.setOriginalDrivingDate(ABSUtil.getDatePlusDays(routeControl.getOriginalDrivingDate(),
                                    7));
                            routeControl.setDriver(routeControl.getRoute().getDriver());
                            routeControl.setPackingstatus(1);
                            routeControl.setSettlementstatus(1);
                            routeControl.setSoilcountstatus(1);
                            routeControl.setInvoicesGenStatus(1);
                            routeControl.setSoilTicketPrinted(false);
                            routeControl.setRouteListPrinted(false);
                            routeControl.setStartTime(null);
                            routeControl.setReturnDate(null);
                            routeControl.setReturnTime(null);
                            routeControl.setTotalChargePreBilled(0);
                            routeControl.setTotalChargeMinusAdj(0);
                            routeControl.setTotalChargePlusAdj(0);
                            routeControl.setTotalChargeUndelivered(0);
                            routeControl.setTotalChargePayThisAmnt(0);
                            routeControl.setTotalCodPreBilled(0);
                            routeControl.setTotalCodMinusAdj(0);
                            routeControl.setTotalCodPlusAdj(0);
                            routeControl.setTotalCodUndelivered(0);
                            routeControl.setTotalCodPayThisAmnt(0);
                            routeControl.setTotalCodDelayed(0);
                            routeControl.setTotalCashCollected(0);
                            routeControl.setVoucherAmount(0);
                            routeControl.setOverageAmount(0);
                            routeControl.setTotalChargeCollections(0);
                            routeControl.setPocketPCStatus(0);
                            routeControl.setStraightEvenReturnStatus(0);
                            try {
                                // If next week's route control already exists, the duplicate
                                // insert is ignored.
                                pdRouteControl.create(routeControl, false);
                            } catch (UniqueConstrainedException e) {
                                // Do nothing
                            }
                        }
                    }
                }
            }
        }
    }

}
