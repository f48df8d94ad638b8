package obvatia.dal.garment;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.ExpectedDeliveryDateHelper;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.product.IPDModification;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ReplacementRenewalProcedure implements MethodObject {

    private ResourceBundle res;
    private DeliveryService deliveryService;
    private IPDWorkOrderLine pdWorkOrderLine;
    private IPDEmblemTemplate pdEmblemTemplate;
    private IPDModification pdModification;
    private IPDDepartment pdDepartment;

    protected String charsetName = "";
    private int difCircMethod = 0;

    private boolean hasAdvancedPurchasing;
    private boolean hasExtendedCustomerService;

    /**
     * Merges a new demand of orderedQty into an existing work order line instead of creating a
     * second line.
     */
    protected WorkOrderLine updateExistingWOL(ReserveProductSizeGradeOnStock reserve, WorkOrder wo, WearerInventory wi, int orderedQty, boolean test, WorkOrderLine line) throws ServerArchipelException {

        line.setInstructions(wi.getRemark());
        // Adds to the existing quantity rather than replacing it; when test is true the line is
        // changed in memory only and nothing is stored or reserved.
        line.setQuantityOrdered(line.getQuantityOrdered() + orderedQty);

        if (!test) {
            pdWorkOrderLine.store(line);

            // Runs only after the line is stored, so reservation and back-order sync see the
            // persisted line.
            if (wo.getDeliverFrom() == 2L) {
                // Reservation must cover only the quantity added by this call, so the line is
                // temporarily set to orderedQty with nothing cancelled, then restored. Example: a
                // line already holding 3 that gets 2 more is stored with 5, reserved for 2, and
                // left at 5 with its old cancelled count.
                int prevOrdered = line.getQuantityOrdered();
                int prevCancelled = line.getQuantityCancelled();
                line.setQuantityOrdered(orderedQty);
                line.setQuantityCancelled(0);
                reserve.makeWorkOrderLineReservation(line, wo);
                line.setQuantityOrdered(prevOrdered);
                line.setQuantityCancelled(prevCancelled);
            } else if (hasAdvancedPurchasing && (wo.getDeliverFrom() == 1L)) {
                BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
                backOrderProcessing.synchronizeBackOrderWOLForDirectPurchaseOrder(line);
            }
            // Emblem reservations are re-synchronized after every store, since the ordered
            // quantity of the line has changed.
            ArrayList<WorkOrderLineEmblem> emblems = line.getAllEmblems();
            Iterator<WorkOrderLineEmblem> itEmblem = emblems.iterator();
            WorkOrderLineEmblem emblem;
            while (itEmblem.hasNext()) {
                emblem = itEmblem.next();
                reserve.syncronizeEmblemReservations(emblem);
            }
        }

        return line;
    }

    /**
     * Copies every wearer inventory modification onto the line with its own sequence number;
     * leaves the line untouched when there are none.
     */
    protected void createWOLModifications(WearerInventory wi, WorkOrderLine line) {
        ArrayList modifications = wi.getAllModifications();
        if (modifications == null || modifications.size() <= 0) {
            return;
        }
        ArrayList wolModif = new ArrayList();
        Iterator itModification = modifications.iterator();
        WorkOrderLineModification wolm;
        WearerInventoryModification wim;
        while (itModification.hasNext()) {
            wim = (WearerInventoryModification) itModification.next();
            wolm = new WorkOrderLineModification(wim, wim.getSequenceNumber());
            wolm.setStockWithStandardSize(wim.isStockWithStandardSize());
            wolModif.add(wolm);
        }
        line.setAllWorkOrderLineModification(wolModif);
    }

    /**
     * Builds one work order line emblem per template line. Returns without changes when the
     * inventory has no emblem template or the loaded template has no emblems.
     */
    protected void createWOLEmblems(WearerEmployment we, WearerInventory wi, WorkOrderLine line) throws ServerArchipelException {
        if (wi.getEmblemTemplate() == null) {
            return;
        }
        pdEmblemTemplate.load(wi.getEmblemTemplate());

        ArrayList emblems = wi.getEmblemTemplate().getAllEmblems();
        if (emblems == null) {
            return;
        }

        ArrayList workorderlinesemblems = new ArrayList();
        Iterator itEmblemLine = emblems.iterator();
        EmblemTemplateLine embl;
        WorkOrderLineEmblem wole;

        while (itEmblemLine.hasNext()) {
            embl = (EmblemTemplateLine) itEmblemLine.next();
            wole = new WorkOrderLineEmblem();
            wole.setEmblemTemplateLine(embl);
            wole.setProduct(null);
            wole.setSizeDefinition(null);
            wole.setAttachmentBy(embl.getAttachmentBy());
            // Requested emblem quantity scales with the line, so the ordered quantity must be
            // final before this runs. Example: 2 per garment on a line of 5 requests 10.
            wole.setQtyRequested((embl.getQtyPerGarment() * line.getQuantityOrdered()));
            wole.setQtyIssued(0);
            wole.setPlacement(embl.getPlacement());
            // Marks each emblem for insertion; none is issued yet.
            wole.setDbFlag('I');
            wole.setEmbroideryLettering(embl.isEmbroideryLettering());

            if (embl.isEmbroideryLettering()) {
                // Emblem type 2 takes its lettering from the wearer employment; any other lettered
                // type takes it from the template line.
                if (embl.getEmblemType() == 2) {
                    wole.setEmbroideryLetteringLine1(we.getEmbroideryLetteringLine1());
                    wole.setEmbroideryLetteringLine2(we.getEmbroideryLetteringLine2());
                    wole.setEmbroideryLetteringLine3(we.getEmbroideryLetteringLine3());
                } else {
                    wole.setEmbroideryLetteringLine1(embl.getEmbroideryLetteringLine1());
                    wole.setEmbroideryLetteringLine2(embl.getEmbroideryLetteringLine2());
                    wole.setEmbroideryLetteringLine3(embl.getEmbroideryLetteringLine3());
                }
            }

            workorderlinesemblems.add(wole);
        }
        line.setAllEmblems(workorderlinesemblems);
    }

    /**
     * The two dates are computed independently: a failure in one is passed to the exception
     * handler and does not stop the other, so either date may stay unset.
     */
    protected void calculateAndSetWOLExpectedDateAndShippingDate(Customer customer, WearerEmployment we, WorkOrder wo, WorkOrderLine line) throws ServerArchipelException {

        long stockRoomID = wo.getProcessingStockRoom().getID();
        long customerID = customer.getID();
        long wearerID = we.getWearer().getID();
        // -1 stands for "no business unit" or "no department" in the delivery date calculation.
        long businessUnitID = -1;
        if (wo.getBusinessUnit() != null) {
            businessUnitID = wo.getBusinessUnit().getID();
        }
        long departmentID = (we.getDistributionPoint() != null && we.getDistributionPoint().getDepartment() != null) ? we.getDistributionPoint().getDepartment().getID() : -1;

        int preWash = line.getPrewash();
        // Today is the earliest date either calculation may return.
        long lminimumFutureDate = ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()));
        long productID = line.getProduct().getID();
        int typeOfMerchandise = line.getProduct().getTypeOfMerchandise();
        DTOWorkOrderDelivery dto = null;

        ExpectedDeliveryDateHelper expectedDeliveryDateHelper = Main.getBean(ExpectedDeliveryDateHelper.class);

        try {
            dto = expectedDeliveryDateHelper.calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(stockRoomID, customerID, productID, wearerID, businessUnitID, lminimumFutureDate, false, preWash, departmentID, typeOfMerchandise);
            line.setExpectedDate(dto.getDefaultDeliveryDate());
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handle(e);
        }

        try {
            dto = expectedDeliveryDateHelper.calculateInternalShippingDateForExtendedCustomerServiceForProduct(stockRoomID, customerID, productID, businessUnitID, lminimumFutureDate, preWash);
            line.setInternalShippingDate(dto.getDefaultDeliveryDate());
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handle(e);
        }
    }

    public void setDiffCircMethod(int difCircMethod) {
        this.difCircMethod = difCircMethod;
    }

    /**
     * Logs and reports every modification on the line whose inactive date falls before the
     * reference date. A failure on one modification is handled and the loop continues with the
     * next.
     */
    private void checkInactiveModifications(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, WorkOrderLine wol, Date workOrderNeededDate) throws ServerArchipelException {
        if (wol == null) {
            return;
        }
        ArrayList modificationWorkOrderLines = wol.getAllWorkOrderLineModification();
        if (modificationWorkOrderLines != null) {
            Iterator it = modificationWorkOrderLines.iterator();
            WorkOrderLineModification wolm;
            /*
             * Reference date: the work order needed date when given and
             * compareSQLDates(currentDate, neededDate) returns 1, otherwise the current date.
             */
            Date currentDate = new Date(System.currentTimeMillis());
            // Uses the work order needed date only when it is given and compareSQLDates ranks the
            // current date above it; otherwise the current date.
            Date referenceDate = (workOrderNeededDate != null && ABSUtil.compareSQLDates(currentDate, workOrderNeededDate) == 1) ? workOrderNeededDate : currentDate;

            while (it.hasNext()) {
                wolm = (WorkOrderLineModification) it.next();

                try {
                    pdModification.loadInfo(wolm);
                    if (ABSUtil.compareSQLDates(referenceDate, wolm.getDateInactive()) == 1) {
                        String message = res.getString("msgModification")
                                + " " + wolm.getCode()
                                + " " + res.getString("msgInactive");
                        logFile.addLine(message);
                        proxyPL.setErrorMessage(message);
                    }
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
            }
        }

    }

    /**
     * Per-run log file under the log folder's "processes" subfolder, named from the process name
     * plus a millisecond timestamp. Lines end with CRLF and each write is flushed at once.
     */
    private class ProcessLogFile {

        private String path;
        private String fileName;
        /**
         * The start time is captured when the log object is built, not when start is called.
         */
        private final String startMsg = res.getString("msg_repl_Started_at") + " " + new java.util.Date();
        private OutputStreamWriter fileOutput = null;

        public ProcessLogFile(String processName) throws ServerArchipelException {
            try {
                path = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
                File dir = new File(path);
                // Creates the folder when it is missing; if creation fails the path is kept as
                // built and the failure appears only when the file is opened.
                if (!dir.isDirectory()) {
                    if (dir.mkdirs()) {
                        path = dir.getPath();
                    }
                }
                fileName = processName + "_" + ABSUtil.getTimestampMsToString(new Timestamp(System.currentTimeMillis())) + ".txt";
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }

        /**
         * Must run before addLine or end, since only this opens the writer; the file is
         * overwritten, not appended.
         */
        private void start() throws ServerArchipelException {
            try {
                // The file encoding comes from charsetName, which is empty unless a subclass sets
                // it.
                Charset asciiCharset = Charset.forName(charsetName);
                fileOutput = new OutputStreamWriter(new FileOutputStream(path + File.separatorChar + fileName, false), asciiCharset);
                fileOutput.write(startMsg);
                fileOutput.write("\r\n");
                fileOutput.write("\r\n");
                fileOutput.flush();
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }

        public void end() throws ServerArchipelException {
            try {
                fileOutput.write("\r\n");
                fileOutput.write(res.getString("msg_repl_Finished_at") + " " + new java.util.Date());
                fileOutput.flush();
                fileOutput.close();
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }

        public void addLine(String msg) throws ServerArchipelException {
            try {
                fileOutput.write(msg);
                fileOutput.write("\r\n");
                fileOutput.flush();
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
    }

    /**
     * Falls back to 0 days when the setting cannot be read.
     */
    protected int getSystemSettingDefaultRequestedDeliveryDays() {
        int defaultRequestedDeliveryDays = 0;
        try {
            AppServer.getInstance();
            defaultRequestedDeliveryDays
                    = AppServer.getIntSettingValue("DEFAULTREQUESTEDDELDAYS");
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            defaultRequestedDeliveryDays = 0;
        }
        return defaultRequestedDeliveryDays;
    }

    /**
     * Only with extended customer service and a status other than "05" is a real needed date
     * computed; every other case gets the maximum system date.
     */
    protected Date calculateWONeededDate(long customerID, long wearerEmploymentID, long wearerID, long processingStockRoomID,
            Date wearerInventoryStartDate, String workOrderStatusCode) throws ServerArchipelException {
        if (hasExtendedCustomerService && !"05".equals(workOrderStatusCode)) {
            Date today = Date.valueOf(LocalDate.now());
            // The inventory start date moves the base date earlier only when it is before today.
            Date minFutureDate = ABSUtil.getMinDateAcceptNull(today, wearerInventoryStartDate);
            long departmentID = pdDepartment.getDepartmentIDForWearerEmployment(wearerEmploymentID);
            return deliveryService.getNeededDateForWOrkOrderGeneration(ABSUtil.fromDateToLong(minFutureDate),
                    customerID, departmentID, 2,
                    true, wearerID, processingStockRoomID, getSystemSettingDefaultRequestedDeliveryDays());
        }
        return ABSUtil.getABSMaxDate();
    }

    /**
     * Builds a single-item replacement from a unique item returned to stock, reusing the dates,
     * stock room, reference and remark of its replacement work order.
     */
    public ArrayList<WorkOrder> generateWOReplForItemReturnToStockInBatch(ReasonCode rc, ReasonCode rcFree, long orderPriorityID, int deliverFrom,
            CallbackObject pl, DTOUniqueItemReturnToStock uiDTO, ProxyCallbackProgressListenerWithLogger proxyPL) throws ServerArchipelException {
        UniqueItem ui = uiDTO.getUniqueItem();
        Date orderedDate = ui.getReplacementWorkOrder().getEntryDate();
        Date requestedDate = ui.getReplacementWorkOrder().getRequestDate();
        ReplacementRenewal rr = buildReplacementRenewal(ui, orderedDate);
        ArrayList<ReplacementRenewal> replacementRenewalList = new ArrayList<>();
        replacementRenewalList.add(rr);
        long stockroomID = ui.getReplacementWorkOrder().getProcessingStockRoom().getID();
        String customerReference = ui.getReplacementWorkOrder().getReferenceNumber();
        String remark = ui.getReplacementWorkOrder().getRemark();
        long customerID = ui.getCustomer().getID();
        boolean customerOwned = ui.isCustomerOwned();
        // Counts as related only when a related customer exists with a positive ID.
        boolean customerRelated = (ui.getRelatedCustomer() != null && ui.getRelatedCustomer().getID() > 0);
        ArrayList<WorkOrder> workOrders = replaceSelectionsWithPhasedDelivery(pl, customerID, replacementRenewalList, false, customerReference, orderedDate,
                requestedDate, rc, deliverFrom, customerOwned, customerRelated, 1, remark, false,
                "ReturnToStockOrRagInBatch", stockroomID, false, false, orderPriorityID, -1L, ui.getBusinessUnit(), rcFree, proxyPL);

        return workOrders;
    }

    /**
     * Expects a non-pool unique item; the casts fail for any other kind.
     */
    public ReplacementRenewal buildReplacementRenewal(UniqueItem ui, Date orderedDate) {
        ReplacementRenewal rr = new ReplacementRenewal();
        rr.setWearerEmployment(((UniqueItemNonPool) ui).getWearerEmployment());
        rr.setEmploymentNr(((UniqueItemNonPool) ui).getWearerEmployment().getSequenceNumber());
        rr.setProduct(ui.getProduct());
        rr.setSize(ui.getSizeDefinition());
        rr.setFinishingMethod(ui.getFinishingMethod());
        // -1 marks an item with no wearer inventory.
        rr.setWearerInventoryId((((UniqueItemNonPool) ui).getWearerInventory() != null) ? ((UniqueItemNonPool) ui).getWearerInventory().getID() : -1L);
        rr.addUniqueID(ui.getID());
        rr.setStartDate(orderedDate);
        return rr;
    }
}
