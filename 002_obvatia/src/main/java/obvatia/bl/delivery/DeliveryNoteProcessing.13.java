package obvatia.bl.delivery;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantService;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDDeliveryNoteRemark;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLineEmblem;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class DeliveryNoteProcessing implements MethodObject { 
	
	private Session session = AppServer.getCurrentSession();

    private GarmentService garmentService;

    private IPDPackingNote pdPackingNote;
    private IPDStandardDelivery pdStandardDelivery;
    private IPDDepartment pdDepartment;
    private IPDDeliveryScan pdDeliveryScan;
    private IPDTransportArticle pdTransportArticle;
    private IPDUniqueItem pdUniqueItem;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDWorkOrder pdWorkOrder;
    private IPDScan pdScan;
    private IPDGarmentSalesHistory pdGarmentSalesHistory;
    private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
    private IPDWorkstation pdWorkstation;
    private IPDUniqueItemNonPool pdUniqueItemNonPool;
    private IPDDeliveryNoteRemark pdDeliveryNoteRemark;
	
	private ABSResourceBundle res;

    public void restoreORPacks(long packingNoteID) throws ServerArchipelException {
        Status statusSterilized = new Status(AppServer.getInstance().getStatusID("OR", 
                                             "30", session.getLocale()));
        Status statusAssembled = new Status(AppServer.getInstance().getStatusID("OR", 
                                            "20", session.getLocale()));
        
        // Each delivery scan on the note is undone for OR packs. The item returns to sterilized if
        // a sterile OR pack exists for it, otherwise to assembled. It then goes back to its
        // previous stay, its delivery scans are removed and a new scan is written.
        ArrayList uiList = pdDeliveryScan.getAllDeliveryScansForRestoreORPacks(packingNoteID, 3);
        UniqueItemNonPool ui = null;
        UniqueItemNonPool uiPack = null;
        DeliveryScan deliveryScan = null;
        Timestamp today = new Timestamp(System.currentTimeMillis());
        for (Iterator it = uiList.iterator(); it.hasNext(); ) {            
            deliveryScan = (DeliveryScan)it.next();
            ui = new UniqueItemNonPool(deliveryScan.getUniqueItemLink().getID());
            pdUniqueItem.load(ui);
            ui.setPrevStatus(ui.getStatus());
            if (pdUniqueItem.existsORPackSterileForUniqueItem(ui.getID())) {
                ui.setStatus(statusSterilized);
            } else {
                ui.setStatus(statusAssembled);
            }
            ui.setStatusChangeDate(today);
            ui.setStay(ui.getPrevStay());
            ui.setStayChangeDate(today);
            // Clearing the wearer's distribution point detaches the item from the delivery
            // destination before it is stored.
            if (ui.getWearerEmployment() != null) {
                ui.getWearerEmployment().setDistributionPoint(null);
            }
            pdUniqueItem.store(ui);
            //update UniqueItemORPack
            pdUniqueItem.updateUniqueItemORPack(ui.getID());
            //delete deliveryscans
            pdDeliveryScan.deleteAllDeliveryScansConectedToUniqueItem(ui.getID(), packingNoteID);
            //insert new scan, create
            createScanForRestoreORPacks(ui, deliveryScan);       
            //orpack content
            List uiListPackContent = pdUniqueItem.getAllUniqueItemForORPackContent(ui.getID());
            Iterator itPack = uiListPackContent.iterator();
            while(itPack.hasNext()) {
                uiPack = (UniqueItemNonPool)itPack.next();
                pdUniqueItem.load(uiPack);
                // Only pack contents with pool item 2 are also loaded as non-pool items before
                // their stay is restored.
                if (uiPack.getPoolItem() == 2) {
                    pdUniqueItemNonPool.load(uiPack);
                }
                uiPack.setStay(uiPack.getPrevStay());
                uiPack.setStayChangeDate(today);
                if (uiPack.getWearerEmployment() != null) {
                    uiPack.getWearerEmployment().setDistributionPoint(null);
                }
                pdUniqueItem.store(uiPack);
                createScanForRestoreORPacks(uiPack, deliveryScan);       
            }

        }
    }

    /**
     * Every scan written here uses transaction type 645. It takes the customer from the delivery
     * scan being undone and has no wearer, reason code or quality grade.
     */
    public void createScanForRestoreORPacks(UniqueItemNonPool ui, DeliveryScan deliveryScan) throws ServerArchipelException {
        long transactionTypeID = 645;
        Scan scan = ui.makeScan(session.toUserSession(), transactionTypeID);
        scan.setSecondaryID(null);
        scan.setCustomerLink(deliveryScan.getCustomerLink());
        scan.setWearerEmploymentLink(null);
        scan.setReasonCode(null);
        scan.setQualityGrade(null);
        scan.setDaysLate(0);
        pdScan.create(scan, false);        
    }

    /**
     * Any error during the module lookup is passed to the handler. If the handler returns without
     * throwing, false is returned, so the module counts as absent.
     */
    private boolean hasExportDelNoteInfo() throws ServerArchipelException{
        boolean ret = false;
        try {
            ret = AppServer.getInstance().hasModule(
                                session.getCurrentBusinessUnit().getPlant().getCode(), "EXPORTDELNOTEINFO");
		} catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        return ret;
    }
    
    private boolean hasExportLCTTransactions() throws ServerArchipelException{
        boolean ret = false;
        try {
            ret = AppServer.getInstance().hasModule(
                session.getCurrentBusinessUnit().getPlant().getCode(), "LCTTRANSACTIONS");
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        return ret;
    }
    
    public ArrayList generateDeliveryNotesFromSalesOrder(ProxyCallbackProgressListener proxyPL, long employeeID, 
            Date deliveryDate, long plantDepartmentID, WorkOrder workOrder, String parcelTracking) throws Exception {        
        ArrayList notes = new ArrayList();
        PlantDepartment plantDepartment = new PlantDepartment(plantDepartmentID);
        // A department ID of -1 means no department was chosen, so the last plant department is
        // used instead. A department from the standard delivery, when it has a positive ID,
        // overrides both.
        if (plantDepartmentID == -1) {
            plantDepartment = getLastPlantDepartment(proxyPL);
        }
        
        //Find Transport Article and Plant Department for the distribution point
        DistributionPoint dPoint = workOrder.getDistributionPoint();
        StandardDelivery stdDelivery = null;
        if (dPoint != null) {
            stdDelivery = pdStandardDelivery.getDeliveryStandard(dPoint.getID(),
                    (byte) 1, true);
            if (stdDelivery != null) {
                stdDelivery.setDistributionPoint(dPoint);
            }            
        }
        TransportArticle ta = stdDelivery != null ? stdDelivery
                .getTransportArticle() : null;

        // The standard delivery's transport article takes priority. The default one is the
        // fallback, and with neither no note can be built.
        if (ta == null) { // use default transport article
            ta = (TransportArticle) pdTransportArticle.getDefaultTransportArticle();
        }
        if (ta == null) {
            throw new Exception(res.getString("msgTransportArticle"));
        }
        if (stdDelivery != null && stdDelivery.getPlantDepartment() != null
                && stdDelivery.getPlantDepartment().getID() > 0) {
            plantDepartment = stdDelivery.getPlantDepartment();
        }
        // The delivery-note sequence lock is taken before any work and released in the finally
        // block, so it is freed on success, on failure and on rollback alike; every step up to the
        // commit runs while it is held.
        try {
            PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
            pdWorkOrder.loadDetails(workOrder);
            // The work order must have at least one line after loadDetails, or get(0) throws and
            // the whole note is rolled back.
            long firstProductID = ((WorkOrderLine)workOrder.getAllWorkOrderLines().get(0)).getProduct().getID();
            long statusPN_ProgressID = AppServer.getInstance().getStatusID("PN", "20", session.getLocale());
            WorkOrderLine workOrderLine = null;
            WorkOrderLineEmblem workOrderLineEmb = null;
            PackingNote pn = null;
            PackingNoteLine pnl = null;
            ArrayList salesLines = pdGarmentSalesHistory.getLinesForPackingNote(workOrder.getID());
            ArrayList workOrderLines = new ArrayList();
            ArrayList workOrderLinesEmblem = new ArrayList();
            GarmentSalesHistory gs = null;
            WorkOrderLine wol = null;
            // Sales history lines are summed per work order line into quantityFilled. Example: two
            // sales lines of 3 and 4 for the same work order line give quantityFilled 7. The first
            // match overwrites any quantity already on the line, and a sales line with no work
            // order line is skipped.
            for (int i = 0; i < salesLines.size(); i++) {
                gs = (GarmentSalesHistory)salesLines.get(i);
                for (int j = 0; j < workOrder.getAllWorkOrderLines().size(); j++) {
                    wol = (WorkOrderLine)workOrder.getAllWorkOrderLines().get(j);
                    if (gs.getWorkOrderLine() != null && gs.getWorkOrderLine().getID() == wol.getID()) {
                        if (workOrderLines.contains(wol)) {
                            wol.setQuantityFilled(wol.getQuantityFilled() + gs.getQuantity());
                        } else {
                            wol.setQuantityFilled(gs.getQuantity());
                            workOrderLines.add(wol);
                        }
                        break;
                    }
                }
            }
            ArrayList workOrderLinesEmblemAll = pdWorkOrderLineEmblem.loadAllWO(workOrder.getID());
            if (proxyPL != null) {
                // The bar counts all emblem lines of the work order, not only those matched to
                // sales lines. It gets one further increment after the note is created.
                proxyPL.setNoOfUnitsBar(workOrderLines.size() + workOrderLinesEmblemAll.size());
            }
            // Same summing as above for emblem lines into qtyIssued. The first match also copies
            // the finishing method from the sales line's emblem onto the emblem's work order line,
            // because the grouping and product list lookup below use that finishing method.
            for (int i = 0; i < salesLines.size(); i++) {
                gs = (GarmentSalesHistory)salesLines.get(i);
                for (int j = 0; j < workOrderLinesEmblemAll.size(); j++) {
                    WorkOrderLineEmblem wole = (WorkOrderLineEmblem)workOrderLinesEmblemAll.get(j);
                    if (gs.getWorkOrderLineEmblem() != null && 
                        gs.getWorkOrderLineEmblem().getID() == wole.getID()) {
                        if (workOrderLinesEmblem.contains(wole)) {
                            wole.setQtyIssued(wole.getQtyIssued() + gs.getQuantity());
                        } else {
                            wole.setQtyIssued(gs.getQuantity());
                            wole.getWorkOrderLine().setFinishingMethod(gs.getWorkOrderLineEmblem().getWorkOrderLine().getFinishingMethod());
                            workOrderLinesEmblem.add(wole);
                        }
                        break;
                    }
                }
            }
            Iterator it  = workOrderLines.iterator();
            Iterator itEmb  = workOrderLinesEmblem.iterator();
            long productID = -1;
            long sizeDefinitionID = -1;
            long finishingMethodID = -1;
            int packSeq = 0;
            int deliveredAmount = 0;
            DeliveryPoint delPoint = workOrder.getDistributionPoint().getDeliveryPoint();
            boolean isActivePLPC = false; 
            ProductListPerCustomer plpc = null;
            // Origin 6 on the work order maps to packing note origin 11, and every other origin
            // maps to 12. The same value is stamped on every packing note line.
            int pnOrigin = (workOrder.getOrigin() == 6) ? 11 : 12; 
            pn = createPackingNote(proxyPL, employeeID, deliveryDate,
                    workOrder.getDistributionPoint().getRemarkOnDeliveryNote(deliveryDate),
					workOrder.getDistributionPoint().getRemarkOnPackingNote(deliveryDate),
					workOrder.getDistributionPoint().getID(), 
					workOrder.getDistributionPoint().getDistributionPointNumber(),
					workOrder.getDistributionPoint().getDepartment().getNumber(),
					workOrder.getCustomer().getNumber(),
					delPoint.getID(), plantDepartment, ta, workOrder.getCustomer().getID(),
					new Status(statusPN_ProgressID), new Date(System.currentTimeMillis()), firstProductID, true, pnOrigin);
            pn.setSequenceNumber((byte)1);
            pn.setParcelTraceCode(parcelTracking);
            pn.setSalesNote(workOrder);
            boolean isEmailDeliveryNote = pdDepartment.isDeliveryNoteEmail(workOrder.getDistributionPoint().getDepartment().getID());
            pn.getDistributionPoint().getDepartment().setDelNoteToEmail(isEmailDeliveryNote);
			if (workOrder.getInvoiceBusinessUnit() != null) {
				pn.setInvoiceBU(workOrder.getInvoiceBusinessUnit());
			} else {
				pn.setInvoiceBU(workOrder.getCustomer().getDefaultInvoiceBU());
			}
            // For origins 6 and 7, transport costs are calculated only if none have been
            // calculated yet for this work order, so they are charged once.
            if(workOrder.getOrigin() == 6 || workOrder.getOrigin() == 7)
                pn.setCalculateTransportCosts(!pdPackingNote.isTransportCostCalculated(workOrder.getID()));
            while (it.hasNext()) {
                workOrderLine = (WorkOrderLine)it.next();
                if (proxyPL != null) {
                    proxyPL.incrementBar();
                }
                // Consecutive lines with the same product, size definition and finishing method
                // are merged into the previous packing note line. This only merges neighbours, so
                // two matching lines separated by a different one produce two packing note lines.
                if (productID == workOrderLine.getProduct().getID() &&
                    sizeDefinitionID == workOrderLine.getSizeDefinition().getID() &&
                    finishingMethodID == workOrderLine.getFinishingMethod().getID()) {
                    //add quantity to the existing packing line
                    pnl.setDeliveredAmount(pnl.getDeliveredAmount() + workOrderLine.getQuantityFilled());
                } else {
                    int counterWash = 0;
                    int counterWashCog = 0;
                    int counterCog = 0;
                    int counterNoDelivery = 0;
                    isActivePLPC = true;
                    // A product list entry valid on the delivery date is preferred. If none is
                    // found, a lookup without a date is used and the product is flagged inactive
                    // on the line.
                    plpc = pdProductListPerCustomer.getProductListPerCustomer(
                                    deliveryDate, workOrder.getCustomer().getID(), 
                                    workOrderLine.getProduct().getID(), 
                                    workOrderLine.getSizeDefinition().getID(),
                                    workOrderLine.getFinishingMethod().getID());
                    if (plpc == null) {
                        plpc = pdProductListPerCustomer.getProductListPerCustomer(
                                        null, workOrder.getCustomer().getID(),
                                        workOrderLine.getProduct().getID(),
                                        workOrderLine.getSizeDefinition().getID(),
                                        workOrderLine.getFinishingMethod().getID());
                        isActivePLPC = false; 
                    }
                    // counterWash, counterWashCog, counterCog and counterNoDelivery are always
                    // zero here. Lines built from sales orders carry only the delivered amount.
                    deliveredAmount = workOrderLine.getQuantityFilled();
                    packSeq = workOrderLine.getProduct().getPackingSequence();
                    pnl = createPackingNoteLine(pn, 
                                            workOrderLine.getProduct().getID(), 
                                            packSeq, 
                                            workOrderLine.getFinishingMethod().getID(), 
                                            workOrderLine.getSizeDefinition().getID(), 
                                            deliveredAmount, 
                                            counterWash, 
                                            counterWashCog,
                                            counterCog,
                                            counterNoDelivery,
                                            null,
                                            null,
                                            null,
                                            true);
                    pnl.setOrigin(pnOrigin);
                    pnl.setCustomDesc((plpc != null) ? plpc.getCustomDescription() : null);
                    pnl.setCustomCode((plpc != null) ? plpc.getCustomCode() : null);
                    pnl.setProductListPerCustomer(plpc);
                    if (plpc != null) {
                        pnl.getProductListPerCustomer().setProductActive(isActivePLPC);
                    }
                    pn.addPackingNoteLine(pnl);
                }
                productID = workOrderLine.getProduct().getID();
                sizeDefinitionID = workOrderLine.getSizeDefinition().getID();
                finishingMethodID = workOrderLine.getFinishingMethod().getID();
                // Every merged work order line ID is recorded on its packing note line, so the
                // updateGarmentSalesHistoryForPackingNote call below can reach all of them.
                pnl.getWorkOrderLineIds().add(Long.valueOf(workOrderLine.getID()));
            }     
            
            PackingNoteLine pnlEmblem = null;
            while (itEmb.hasNext()) {
                workOrderLineEmb = (WorkOrderLineEmblem)itEmb.next();
                if (proxyPL != null) {
                    proxyPL.incrementBar();
                }
                // productID, sizeDefinitionID and finishingMethodID still hold the values of the
                // last work order line, so the first emblem line can match them. In that case
                // pnlEmblem is still null when its amount is read.
                if (productID == workOrderLineEmb.getProduct().getID() &&
                    sizeDefinitionID == workOrderLineEmb.getSizeDefinition().getID() &&
                    finishingMethodID == workOrderLineEmb.getWorkOrderLine().getFinishingMethod().getID()) {
                    //add quantity to the existing packing line
                    pnlEmblem.setDeliveredAmount(pnlEmblem.getDeliveredAmount() + workOrderLineEmb.getQtyIssued());
                } else {
                    int deliveredAmountEmb = workOrderLineEmb.getQtyIssued();
                    packSeq = workOrderLineEmb.getProduct().getPackingSequence();
                    int counterWash = 0;
                    int counterWashCog = 0;
                    int counterCog = 0;
                    int counterNoDelivery = 0;
                    isActivePLPC = true;
                    plpc = pdProductListPerCustomer.getProductListPerCustomer(
                                    deliveryDate, workOrder.getCustomer().getID(), 
                                    workOrderLineEmb.getProduct().getID(), 
                                    workOrderLineEmb.getSizeDefinition().getID(),
                                    workOrderLineEmb.getWorkOrderLine().getFinishingMethod().getID());
                    if (plpc == null) {
                        plpc = pdProductListPerCustomer.getProductListPerCustomer(
									null, workOrder.getCustomer().getID(),
                                    workOrderLineEmb.getProduct().getID(),
                                    workOrderLineEmb.getSizeDefinition().getID(),
                                    workOrderLineEmb.getWorkOrderLine().getFinishingMethod().getID());
                        isActivePLPC = false;
                    }
                    pnlEmblem = createPackingNoteLine(pn,
                                            workOrderLineEmb.getProduct().getID(),
                                            packSeq,
                                            workOrderLineEmb.getWorkOrderLine().getFinishingMethod().getID(),
                                            workOrderLineEmb.getSizeDefinition().getID(),
                                            deliveredAmountEmb,
                                            counterWash,
                                            counterWashCog,
                                            counterCog,
                                            counterNoDelivery,
                                            null,
                                            null,
                                            null,
                                            true);
                    pnlEmblem.setOrigin(pnOrigin);
                    pnlEmblem.setProductListPerCustomer(plpc);
                    if (plpc != null) {
                        pnlEmblem.getProductListPerCustomer().setProductActive(isActivePLPC);
                    }
                    pn.addPackingNoteLine(pnlEmblem);
                }
                productID = workOrderLineEmb.getProduct().getID();
                sizeDefinitionID = workOrderLineEmb.getSizeDefinition().getID();
                finishingMethodID = workOrderLineEmb.getWorkOrderLine().getFinishingMethod().getID();
                pnlEmblem.getWorkOrderLineEmblemIds().add(Long.valueOf(workOrderLineEmb.getID()));
            }
            
            //check the workstation and system setting for automatic processing of the delivery note
            Workstation ws = (Workstation)pdWorkstation.getWorkstation(session.getWorkstationCode(), false);
            boolean allowProcessDeliveryNote = false;
            int ssPROCESSSALESDN = 0;
            // If the setting cannot be read it counts as 0, which allows automatic processing when
            // the workstation permits it.
            try {
				ssPROCESSSALESDN = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "PROCESSSALESDN");
            } catch (Exception ex) {
				ssPROCESSSALESDN = 0;
				ExceptionHandlerServer.handleWithLogOnly(ex, "PROCESSSALESDNerror Reading systemsetting");
			}
            // Processing is automatic only when the workstation value is 1 or 2, and the setting
            // is either 0 or 2. With 2, the customer type must also be 0.
            allowProcessDeliveryNote = (ws.getDelNotePrintAndProcessing() == 1 || 
                            ws.getDelNotePrintAndProcessing() == 2) && 
								(ssPROCESSSALESDN == 0 || (ssPROCESSSALESDN == 2 && workOrder.getCustomer().getCustomerType() == 0)); 
            //process the delivery note directly
            if (allowProcessDeliveryNote) {
                Status status = new Status(AppServer.getInstance().getStatusID("PN", "30", session.getLocale()));
                PackingNoteLine pnlIt = null;
                // Delivery history is written per packing note line before the note is stored,
                // with the product active flag taken as false when no product list entry is set.
                for(Iterator itPnl = pn.getAllPackingNoteLines().iterator(); itPnl.hasNext(); ) {
                    pnlIt = (PackingNoteLine)itPnl.next();
                    garmentService.createOrUpdateDeliveryHistory(deliveryDate, workOrder.getCustomer(), 
                            workOrder.getDistributionPoint().getDepartment(), workOrder.getDistributionPoint(), pnlIt,
                            pnlIt.getProductListPerCustomer(), (pnlIt.getProductListPerCustomer() != null) ? pnlIt.getProductListPerCustomer().isProductActive() : false, 
                            pnlIt.getOrigin());
                }
                pn.setStatus(status);
                long dnrID = pdDeliveryNoteRemark.getActiveDeliveryNoteRemarkForPlantAndDeliveryDate(
                                    session.getCurrentBusinessUnit().getPlant().getID(), pn.getDeliveryDate());
                if (dnrID > 0) {
                    pn.setDeliveryNoteRemark(new DeliveryNoteRemark(dnrID));
                }
            }
            // The note and the sales history update are committed together in one transaction. The
            // listener learns of the note only after the commit.
            pdPackingNote.create(pn); 
            if (proxyPL != null ) {
                proxyPL.setMessage(res.getString("msgCreated_delivery_note") + " " + pn.getNoteNumber() + " " + res.getString("Customer") + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " " + 
                res.getString("department") + " " + pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point")+ " " + pn.getDistributionPoint().getDistributionPointNumber() + ".");
            }  
            if (proxyPL != null ) {
                proxyPL.incrementBar();
            }
            if (proxyPL != null ) {
                proxyPL.setMessage(res.getString("msgProcessPN"));
            }
            pdGarmentSalesHistory.updateGarmentSalesHistoryForPackingNote(pn.getAllPackingNoteLines());
            Transaction.commit();
            if (proxyPL != null) {
                proxyPL.addProcessedObject(pn);
            }
            notes.add(pn);
        }
        catch(Exception e) {
            // A failure is logged and rolled back but not rethrown: the caller gets an empty list
            // and, when a listener is given, an error message naming the work order number.
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            Transaction.rollback();
            if (proxyPL != null ) {
                proxyPL.setErrorMessage("\t  " + res.getString("msgFailWO") + " " + workOrder.getWorkOrderNumber() + "; " + e.getMessage());
            }
        } finally {
			PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_DELIVERYNOTE");
        }
        return notes;
    }
}
