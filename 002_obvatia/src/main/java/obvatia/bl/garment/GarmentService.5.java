package obvatia.bl.garment;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDProductConversionCPL;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.product.IPDPackContents;
import obvatia.exceptions.ConfirmMountingOrderException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

/**
* Provides methods implementation for the Garments component
*/
@Service
public class GarmentService extends GenericService {

    private IPDQualityGrade pdQualityGrade;

    private IPDWorkOrder pdWorkOrder;

    private IPDWorkOrderLine pdWorkOrderLine;

    private IPDProductListPerCustomer pdProductListPerCustomer;

    private IPDStandardDeliveryLine pdStandardDeliveryLine;

    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;

    private IPDDeliveryHistory pdDeliveryHistory;

    private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;

    private IPDPackContents pdPackContents;

    private IPDProductConversionCPL pdProductConversionCPL;


    /**
* Creates or updates delivery <code>DeliveryHistory</code> record
*
* @param deliveryDate delivery date
* @param customer customer
* @param department department
* @param distribPoint distribution point
* @param pnl PackingNoteLine reference
* @param plpc ProductListPerCustomer record
* @param isActivePLPC is PLPC active
* @param pnlOrigin origin of the packing note line
* @exception ServerArchipelException
*/
    public void createOrUpdateDeliveryHistory(Date deliveryDate, Customer customer, Department department, DistributionPoint distribPoint,
                                              PackingNoteLine pnl, ProductListPerCustomer plpc, boolean isActivePLPC, int pnlOrigin)
            throws ServerArchipelException {

        String company = AppServer.getInstance().getCompanyShortName();
        boolean isANG = (company != null && CustomerCode.ANG.getCode().equalsIgnoreCase(company));
        // Packs are recorded with indication 3, every other product with 1.
        short packIndication = 1;
        if (pnl.getProduct().isPack()) {
            packIndication = 3;
        }


        boolean updateExistingRecord = true;
        if (logger.isInfoEnabled()) {
            logger.info("createOrUpdateDeliveryHistory: isANG=" + isANG + ". Look for DH: "
                        + " cust/dep/dip/prod/size/fm/date/bu/parentProd/packIndication: \n"
                        + customer.getID() + "/" + department.getID() + "/" + distribPoint.getID()
                        + "/" + pnl.getProduct().getID() + "/" + pnl.getSizeDefinition().getID()
                        + "/" + pnl.getFinishingMethod().getID() + "/" + deliveryDate + "/"
                        + pnl.getPackingNote().getProcessBU().getID() + "/"
                        + pnl.getProduct().getID() + "/" + packIndication);
        }
        // The product ID is passed twice, as product and as parent product, so a record is matched
        // only when both equal the packing line's product. packIndication is part of the key too,
        // so a pack and a non-pack delivery of the same product on the same date are kept as
        // separate records.
        DeliveryHistory dh =
            (DeliveryHistory)pdDeliveryHistory.getUnique(customer.getID(), department.getID(), distribPoint.getID(),
                                                         pnl.getProduct().getID(),pnl.getSizeDefinition().getID(),
                                                         pnl.getFinishingMethod().getID(),deliveryDate,
                                                         pnl.getPackingNote().getProcessBU().getID(), pnl.getProduct().getID(), packIndication);

        if (dh == null) {
            // create
            if (logger.isInfoEnabled()) {
                logger.info("DH not found, create a new one");
            }
            updateExistingRecord = false;
            dh = new DeliveryHistory();
            dh.setCustomerLink(new CustomerLink(customer.getID()));
            dh.setDepartmentLink(new DepartmentLink(department.getID()));
            dh.setDistributionPointLink(new DistributionPointLink(distribPoint.getID()));
            dh.setProductLink(new ProductLink(pnl.getProduct().getID()));
            dh.getProductLink().setProduct(pnl.getProduct());
            dh.setSizeDefinitionLink(new SizeDefinitionLink(pnl.getSizeDefinition().getID()));
            dh.setFinishingMethod(pnl.getFinishingMethod());
            dh.setCurrency(customer.getCurrency());
            dh.setDeliveryDate(deliveryDate);
            dh.setDayNumber(ABSUtil.getABSDayOfWeek(deliveryDate));
            dh.setWeek(ABSUtil.getWeekNumber(deliveryDate));
            dh.setYear(ABSUtil.getYearNumberOfWeek(deliveryDate));
            dh.setPrice(0);
            dh.setDiscount(0);
            dh.setInternalPrice(0);
            dh.setProcessBusinessUnit(pnl.getPackingNote().getProcessBU());
            dh.setInvoiceBusinessUnit(pnl.getPackingNote().getInvoiceBU());
            dh.setPackIndication(packIndication);
            dh.setParentProductID(pnl.getProduct().getID());
            dh.setParentPackProductID(pnl.getProduct().getID());

            // insert piece weight only for ANG
            if (isANG) {
                if (plpc != null && isActivePLPC) {
                    dh.setPieceWeight(plpc.getSoilWeight());
                } else {
                    dh.setPieceWeight(pnl.getProduct().getTheoreticalWeight());
                }
            } else {
                dh.setPieceWeight(0);
            }
            dh.setAmountOrdered(0);
            dh.setAmountDelivered(0);
            dh.setAmountShortage(0);
            dh.setAmountStandard(0);
        }

        //update
        dh.setAmountOrdered(dh.getAmountOrdered() + pnl.getStandardAmount() + pnl.getVariationAmount());
        dh.setAmountDelivered(dh.getAmountDelivered() + pnl.getDeliveredAmount());
        // shortage is not counted for lines of origin 12
        if (pnlOrigin != 12) {
            if (pnl.getDeliveredAmount() < pnl.getToBeDeliveredAmount()){
                dh.setAmountShortage(dh.getAmountShortage() + pnl.getToBeDeliveredAmount() -
                                     pnl.getDeliveredAmount());
            } else {
                dh.setAmountShortage(dh.getAmountShortage() + 0);
            }
        }
        dh.setAmountStandard(dh.getAmountStandard() + pnl.getStandardAmount());
        // Holds only the most recent packing line merged into this record; earlier line IDs are
        // overwritten.
        dh.setPackingNoteLineID(pnl.getID());
        // store() is used for a record found by getUnique and create() for a new one. Calling the
        // wrong one for a record's state would update a missing row or insert a duplicate key.
        if(updateExistingRecord) {
            // update
            pdDeliveryHistory.store(dh);
        } else {
            // create
            pdDeliveryHistory.create(dh);
        }
    }


    public void createSalesNoteForConfirmMountingOrder(Date date, WorkOrder mountingOrder) throws ServerArchipelException {

        ArrayList<WorkOrderLine> linesForSalesNote = pdWorkOrder.getLinesForSalesNoteConfirmMountingOrder(mountingOrder.getID());

        if (logger.isInfoEnabled()) {
            logger.info("SalesNote for workOrderID:" + mountingOrder.getID() + ", linesForSalesNote size=" +
                        (linesForSalesNote != null ? linesForSalesNote.size() : -1));
        }

        if (linesForSalesNote != null && linesForSalesNote.size() > 0) {

            String reasonCode = null;
            // A failure to read the setting is logged, not rethrown. The null reason code then
            // leads to the error-7 exception below.
            try {
                reasonCode = AppServer.getStringSettingValue("REASONCODEFORMOSALES");
            } catch (Exception ex) {
                ExceptionHandlerServer.addToLog("Error when determine reasoncode based on REASONCODEFORMOSALES system setting for plantID = " +
                                          getSession().getCurrentBusinessUnit().getPlant().getID() + " please check !");
                ExceptionHandlerServer.handle(ex);
                reasonCode = null;
            }

            long reasonCodeID = -1;
            try {
                if (reasonCode != null) {
                    reasonCodeID = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", reasonCode);
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.addToLog(ex.getMessage());
                reasonCodeID = -1;
            }

            // reasonCodeID stays -1 when the setting is missing, cannot be read, or has no
            // matching REASONCODE row. All three cases end here with error 7 for this mounting
            // order.
            if (reasonCodeID <= 0) {
                throw new ConfirmMountingOrderException("", "", 7,
                                                        mountingOrder.getWorkOrderNumber());
            }

            if (logger.isInfoEnabled()) {
                logger.info("use ReasonCode code/id: "+reasonCode+"/"+reasonCodeID);
            }

            AppServer.getIntSettingValue("PICKUPSTREVENATTEMPSTOP");

            //insert corresponding sales note (header and lines)
            WorkOrder sn = new WorkOrder();
            // -999 is the work order number the sales note is given before pdWorkOrder.create. The
            // error-2 exception below reports this value, not the mounting order's number.
            sn.setWorkOrderNumber(-999);
            sn.setMountingOrder(mountingOrder);
            sn.setBusinessUnit(mountingOrder.getBusinessUnit());
            sn.setOrigin(6);
            sn.setDeliverFrom(2L);

            // When the customer has direct invoicing for sales notes, this overrides the
            // MOSALESNOTEDIRECTINVOICE system setting. Otherwise the setting decides.
            if (mountingOrder.getCustomer().isDirectInvSalesNotes()) {
                sn.setDirectInvoice(true);
            } else {
                sn.setDirectInvoice(AppServer.getBooleanSettingValue("MOSALESNOTEDIRECTINVOICE"));
            }

            sn.setStatus(new Status(AppServer.getInstance().getStatusID("WO", "30",
                                                                        getSession().getLocale())));

            //date = completion date of mounting order
            sn.setCompletionDate(date);
            sn.setRequestDate(date);
            //entry date = today
            sn.setEntryDate(new Date(System.currentTimeMillis()) );
            //neededdate = same as completiondate of mounting order
            sn.setNeededDate(date);
            //expected mounted date, mounting date and mounted date = same as MO ('in reference to MO')
            sn.setExpectedMountingDate(mountingOrder.getExpectedMountingDate());
            //expected complete date = same as completion date mounting order
            sn.setExpectedCompleteDate(date);
            //confirmation date = confirmation date of mounting order
            sn.setConfirmationDate(mountingOrder.getConfirmationDate());

            sn.setMountingDate(mountingOrder.getMountingDate());

            sn.setCustomer(mountingOrder.getCustomer());
            sn.setCustomerOwned(mountingOrder.isCustomerOwned());
            sn.setDistributionPoint(mountingOrder.getDistributionPoint());
            sn.setProcessingStockRoom(mountingOrder.getProcessingStockRoom());
            sn.setReasonCode(new ReasonCode(reasonCodeID));
            sn.setOrderPriority(mountingOrder.getOrderPriority());
            sn.setDriverSales(false);
            sn.setMountingOrderSales(true);
            sn.setInvoiceBusinessUnit(mountingOrder.getBusinessUnit());
            sn.setAllWorkOrderLines(new ArrayList<WorkOrderLine>());

            WorkOrderLine snl = null;
            WorkOrderLine wol = null;
            Iterator it = linesForSalesNote.iterator();
            ProductListPerCustomer plpc = null;
            long prevProductID = -1;
            long prevSizeID = -1;
            long prevFinMethID = -1;
            StandardDeliveryLine sdl = null;

            while (it.hasNext()) {

                wol = (WorkOrderLine)it.next();
                if (logger.isInfoEnabled()) {
                    logger.info("process wol ID: " + wol.getID());
                }

                // The PLPC lookup is repeated only when product, size or finishing method differs
                // from the previous line. Consecutive lines with the same combination reuse the
                // PLPC found earlier, so grouping the lines by that combination keeps lookups to
                // one per group.
                if (prevProductID != wol.getProduct().getID() ||
                    prevSizeID != wol.getSizeDefinition().getID() ||
                    prevFinMethID != wol.getFinishingMethod().getID()) {

                    if (logger.isInfoEnabled()) {
                        logger.info("prod/size/finMeth changed look for plpc ");
                    }

                    //lookup plpc for product/size/fm /today
                    plpc =pdProductListPerCustomer.getProductListPerCustomer(new Date(System.currentTimeMillis()), sn.getCustomer().getID(),
                                                                             wol.getProduct().getID(), wol.getSizeDefinition().getID(),
                                                                             wol.getFinishingMethod().getID());

                    //if not found: lookup inactive plpc and use this one
                    if (plpc == null) {
                        if (logger.isInfoEnabled()) {
                            logger.info("active plpc not found, loog for inactive plpc");
                        }

                        // Passing null as the date repeats the lookup without the active-on-today
                        // condition, so an inactive PLPC is accepted when no active one exists.
                        plpc =pdProductListPerCustomer.getProductListPerCustomer(null, sn.getCustomer().getID(),
                                                                             wol.getProduct().getID(), wol.getSizeDefinition().getID(),
                                                                             wol.getFinishingMethod().getID());
                    }

                    // A line whose product, size and finishing method have no PLPC, active or
                    // inactive, aborts the whole sales note. Nothing has been created yet, because
                    // the note is only stored after the loop.
                    if (plpc == null) {
                        throw new ConfirmMountingOrderException("", "", 2, sn.getWorkOrderNumber(), wol.getProduct().getCode(),
                                                                wol.getSizeDefinition().getCode(), wol.getFinishingMethod().getCode());
                    }

                    prevProductID = wol.getProduct().getID();
                    prevSizeID = wol.getSizeDefinition().getID();
                    prevFinMethID = wol.getFinishingMethod().getID();
                }

                snl = new WorkOrderLine();
                snl.setWorkOrder(sn);
                snl.setDbFlag('I');
                snl.setProduct(wol.getProduct());
                snl.setSizeDefinition(wol.getSizeDefinition());
                snl.setFinishingMethod(wol.getFinishingMethod());
                snl.setRequestedGrade(wol.getRequestedGrade());
                snl.setReasonCode(wol.getReasonCode());
                snl.setQuantityOrdered(wol.getQuantityOrdered());
                // Each line's completion date comes from the mounting order itself, while the
                // header's completion date is the date argument.
                snl.setCompletionDate(mountingOrder.getCompletionDate());

                snl.setSalesItem(wol.isSalesItem());
                snl.setSalesPrice(wol.getSalesPrice());
                snl.setStartService(wol.isStartService());
                snl.setToBeMounted(wol.isToBeMounted());
                snl.setQtyFirstDelivery(wol.getQtyFirstDelivery());
                snl.setQtyMounted(wol.getQtyMounted());
                snl.setRentalQuantityAdjustment(wol.getRentalQuantityAdjustment());

                // The sales note line is created as fully filled: quantity filled equals the
                // quantity ordered on the mounting order line.
                snl.setQuantityFilled(wol.getQuantityOrdered());

                snl.setSalesEmployee1(wol.getSalesEmployee1());
                snl.setSalesEmployee2(wol.getSalesEmployee2());

                sn.getAllWorkOrderLines().add(snl);
            }

            if (logger.isInfoEnabled()) {
                logger.info("create SalesNote and lines");
            }

            //store sales note and lines
            pdWorkOrder.create(sn);
        }
    }


    /**
* Updates rental quantities records (RentalQuantityAdjustment) based on provided mounting order
*
* @param workOrderID work order (mounting order/dismounting order) ID
* @param mountingDate confirmation date or date provided by user entry
* @param workOrderNumber work order (mounting order/dismounting order) number
* @param isDismountingOrder is dismounting order
* @exception ServerArchipelException
*/
    public void updateRentalQuantitiesForConfirmMountingOrder(long workOrderID, Date mountingDate, long workOrderNumber,
                                                              boolean isDismountingOrder) throws ServerArchipelException {

        //retrieve RQA records that belong to MO
        if (logger.isInfoEnabled()) {
            logger.info("determine RQA records to update" +
                        (isDismountingOrder?" for dismounting order":" for mounting order") + " ID:" + workOrderID);
        }

        ArrayList rqaList = pdRentalQuantityAdjustment.getRentalQuantitiesForConfirmMountingOrder(workOrderID);
        // Having no RQA records for the work order is an error (code 1), unlike the on-site
        // inventory update, which accepts an empty list.
        if (rqaList != null && rqaList.size() > 0) {
            // if rqa count>0

            RentalQuantityAdjustment rqa = null;
            WorkOrderLine wol = null;
            int qty = 0;
            Iterator it = rqaList.iterator();

            long prevPlpdID = -1;
            int qtyRQAPLPD = 0;

            while (it.hasNext()) {

                rqa = (RentalQuantityAdjustment)it.next();

                if (isDismountingOrder) {
                    //if qtyRQA for previous PLPD < 0 raise ex
                    if (rqa.getProductListPerDistributionPoint().getID() != prevPlpdID) {
                        //difference in RQA records list: check previous PLPD
                        if (prevPlpdID != -1) {
                            //not at first
                            //qtyRQA per plpd
                            qtyRQAPLPD = pdRentalQuantityAdjustment.getRentalQuantitiesForDismounting(prevPlpdID, mountingDate);
                        }
                    // On the first record prevPlpdID is -1 and qtyRQAPLPD is still 0, so no
                    // exception is raised before any PLPD has been queried.
                    if (isDismountingOrder && qtyRQAPLPD < 0) {
                        ConfirmMountingOrderException cfEx = new ConfirmMountingOrderException("", "", 8);
                            cfEx.setDate(rqa.getAdjustmentDate());
                            throw cfEx;
                        }
                       //set prev
                        prevPlpdID =  rqa.getProductListPerDistributionPoint().getID();
                    }

                }

                // With no matching work order line the relative quantity is 0, and the first
                // delivery quantity is reset to 0.
                wol = pdWorkOrderLine.getWorkOrderLineForRentalQuantityAdjustment(workOrderID, rqa.getID());
                if (logger.isInfoEnabled()) {
                    logger.info("processing RQA id:" + rqa.getID() + ", isStartService:" + rqa.isStartService() +
                                ", wol ID=" + (wol==null?-1:wol.getID()));
                }

                // calculate 'relative' qty = 100 * (qtyMounted - qtyFirstDelivery) / percentageFirstDelivery
                if (wol != null) {
                    // Integer division by the product's first-delivery percentage, so the result
                    // truncates toward zero and a percentage of 0 throws ArithmeticException.
                    // Example: mounted 12, first delivery 10, percentage 50 gives 100 * 2 / 50 =
                    // 4; with percentage 30 it gives 200 / 30 = 6.
                    qty = 100 * (wol.getQtyMounted() - wol.getQtyFirstDelivery()) / wol.getProduct().getPercentageFirstDelivery();
                } else {
                    qty = 0;
                }

                // Only start-service records take the mounting date as their adjustment date.
                // Other records keep their own date.
                if (rqa.isStartService()) {
                    rqa.setAdjustmentDate(mountingDate);
                }
                rqa.setQuantity(rqa.getQuantity() + qty);
                //first delivery quantity = quantity mounted on the work order line
                rqa.setQuantityFirstDelivery((wol != null ? wol.getQtyMounted() : 0));
                pdRentalQuantityAdjustment.store(rqa);

                //in case of start service, update the start date of the standard delivery lines of this PLPD
                if (rqa.isStartService() && ! isDismountingOrder) {
                    //do not update sdl startdate when dismounting
                    if (logger.isInfoEnabled()) {
                        logger.info("updateStartDateForConfirmMountingOrder for PLPD id:" +
                                    rqa.getProductListPerDistributionPoint().getID());
                    }
                    pdStandardDeliveryLine.updateStartDateForConfirmMountingOrder(
                        rqa.getProductListPerDistributionPoint().getID(), mountingDate);
                }
            }

            //check for dismounting for last PLPD
            if (isDismountingOrder) {
                // The loop only checks a PLPD once the next one starts, so the last PLPD in the
                // list is checked here after the loop.
                if (prevPlpdID != -1) {
                    //not at first
                    //qtyRQA per plpd
                    qtyRQAPLPD = pdRentalQuantityAdjustment.getRentalQuantitiesForDismounting(prevPlpdID, mountingDate);
                }
                if (isDismountingOrder && qtyRQAPLPD < 0) {
                    ConfirmMountingOrderException cfEx = new ConfirmMountingOrderException("", "", 8);
                    // rqa is the last record processed, so the exception carries that record's
                    // adjustment date, which may already have been set to mountingDate by the
                    // start-service step.
                    cfEx.setDate(rqa.getAdjustmentDate());
                    throw cfEx;
                }
            }

         } else {
            //no RQA records found: no update
            throw new ConfirmMountingOrderException("", "", 1, workOrderNumber);
        }

    }


    public void updateOnSiteInventoryForDismountingOrder(WorkOrder wo, Date mountingDate) throws ServerArchipelException {

        // The whole update is skipped unless on-site inventory recording is switched on.
        boolean recordOnSiteInventory = AppServer.getBooleanSettingValue("RECORDONSITEINVENTORY");
        if (!recordOnSiteInventory) {
            return;
        }

        ArrayList woLines = pdWorkOrder.getLinesForUpdatingOnSiteInventory(wo.getID());
        if (woLines != null && woLines.size() != 0) {

            Iterator it = woLines.iterator();
            WorkOrderLine wol = null;
            ArrayList pnlc = null;
            PackContents pc = null;

            while (it.hasNext()) {
                wol = (WorkOrderLine)it.next();

                if (logger.isInfoEnabled()) {
                    logger.info("processing WOL id=" + wol.getID() + ", qtyMounted=" + wol.getQtyMounted());
                }

                //book the mounted quantity off the on-site inventory
                if (wol.getQtyMounted() > 0) {

                    if (logger.isInfoEnabled()) {
                        logger.info("updateOnSiteInventoryAdjustment for date/custID/dipID/prodId/sizeId/fmID/reference/amount: " +
                                    mountingDate + "/" + wo.getCustomer().getID() + "/" + wo.getDistributionPoint().getID() + "/" +
                                    wol.getProduct().getID() + "/" + wol.getSizeDefinition().getID() + "/" +
                                    wol.getFinishingMethod().getID() + "/" +  String.valueOf(wo.getWorkOrderNumber()) + "/" +  (-1 * wol.getQtyMounted()));
                    }
                    pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(mountingDate,
                        wo.getCustomer().getID(), wo.getDistributionPoint().getID(),
                        wol.getProduct().getID(), wol.getSizeDefinition().getID(),
                        wol.getFinishingMethod().getID(), 1, String.valueOf(wo.getWorkOrderNumber()),
                        (- 1 * wol.getQtyMounted()), false, null);

                    //update pack components
                    //retrieve all pack contents of the product
                    pnlc = pdPackContents.getAggregateContent(wol.getProduct().getID(), mountingDate);
                    if (pnlc != null && pnlc.size() > 0) {
                        Iterator itc = pnlc.iterator();
                        while (itc.hasNext()) {
                            pc = (PackContents)itc.next();

                            //update on-site-inventory
                            if (logger.isInfoEnabled()) {
                                logger.info("updateOnSiteInventoryAdjustment for PackContents date/custID/dipID/prodId/sizeId/fmID/reference/amount: " +
                                            mountingDate + "/" + wo.getCustomer().getID() + "/" +
                                            wo.getDistributionPoint().getID() + "/" + wol.getProduct().getID() + "/" +
                                            wol.getSizeDefinition().getID() + "/" + wol.getFinishingMethod().getID() + "/" +
                                            String.valueOf(wo.getWorkOrderNumber()) + "/" + (-1 * wol.getQtyMounted() * pc.getAmount()));
                            }

                            pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(mountingDate,
                                wo.getCustomer().getID(), wo.getDistributionPoint().getID(),
                                pc.getProduct().getID(), pc.getSizeDefinition().getID(),
                                pc.getFinishingMethod().getID(), 1, String.valueOf(wo.getWorkOrderNumber()),
                                (- 1 * wol.getQtyMounted() * pc.getAmount()), false, null);
                        }
                    }
                }
                // Removes the processed line from the list returned by
                // getLinesForUpdatingOnSiteInventory, so that list is empty after the loop.
                it.remove();
            }
        } else {
            //no work order lines found: no update
            //nothing to do - no error!
        }
    }

    /**
* Checks whether the phase-in products of a product conversion are not garments.
*
* @param productConversionId product conversion ID
* @return 0 = ok
* 1 = a rental quantity adjustment record exists for the phase-in products
* 4 = a standard delivery line amount exists for the phase-in products
* @exception ServerArchipelException
*/
    public int checksForPhaseInProductsThatAreNotGarments(long productConversionId) throws ServerArchipelException {

        //Check if package content has a RQA Record
        boolean hasRQA = pdProductConversionCPL.existsRQAForPhaseInProducts(productConversionId);

        // RQA presence is checked first. When both conditions hold, the result is 1, and the SDL
        // amount is never queried.
        if (hasRQA) {
            return 1;
        } else {
            //Check if Product is stored in SDL as Percentage Package
            boolean hasSDLAmount = pdProductConversionCPL.existsSDLAmountForPhaseInProducts(productConversionId);

            if (hasSDLAmount) {
                return 4;
            }
        }
        return 0;
    }


    /**
* Retrieves the quality grade used for new garments
*
* @return the first quality grade marked as new garment
* @exception ServerArchipelException if no such quality grade is found
*/
    public QualityGrade getQualityGradeForNewGarment() throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        // Selects quality grades flagged as new garment. Only the first one returned is used, so
        // if several are flagged, which one is picked depends on the collection's order.
        sc.addCondition("newGarment", 1, "Y", 9);
        ArrayList qualityGrades = pdQualityGrade.getCollection(sc);

        if (qualityGrades != null && qualityGrades.size() > 0) {
            return (QualityGrade)qualityGrades.get(0);
        }
        throw new ServerArchipelException(getResourceBundle().getString("msgQualityGradeNotFound"));
    }
    public long getDefaultNewWearerNumber(long customerID) throws ServerArchipelException {
        // Delegates with false as the second argument.
        long defaultWearer = getDefaultNewWearerNumber(customerID, false);
        return defaultWearer;
}
}
