package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.ProcessAutomaticRenewalFOCA;
import obvatia.bl.delivery.ProcessChippingRate;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.invgen.InvoiceGeneratorTurnoverForecast;
import obvatia.bl.invgen.InvoiceParametersForTurnoverDTO;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.pwb.PWBMgr;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class ApplicationAccessService extends GenericService {


    private IPDReportParam pdReportParam;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;
    private IPDLabelPrinter pdLabelPrinter;
    private IPDCustomer pdCustomer;
    private IPDClient pdClient;
    private IPDCustomerActivities pdCustomerActivities;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDCustomerResidentialSettings pdCustomerResidentialSettings;
    private IPDLabelLayout pdLabelLayout;


    /**
     * Generic process that checks if the options configured for a specific
     * credit card gateway in the settings do not fit the process. In that
     * case, process should not run.
     *
     * @param plantprocess
     * @return true if everything is ok or false if the process should be stopped
     * @throws ServerArchipelException
     */
    public boolean checkCreditCardSettings(PlantProcess plantprocess) throws ServerArchipelException {
        // checks the credit card gateway setting against the process
        int creditCardGateway = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "CREDITCARDGATEWAY");
        long processId = plantprocess.getProcess().getID();

        ABSResourceBundle res = ABSResourceBundle.getBundle("CreditCardTransaction_Res", getSession().getLocale());

        // Process IDs 99 and 98 cannot run when CREDITCARDGATEWAY is 1; the failure is logged at
        // level 3 and the plant process status is set to 3 before returning false.
        if (((processId == 99L) || (processId == 98L))
                && creditCardGateway == 1) {
            // credit card setting does not fit this process
            ScheduledProcessLogFile logProcessing = null;
            long absLogProcessJobID = -1;
            int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());
            // A log job ID is attached only when the log destination setting is zero or greater
            // and is not 1. Otherwise the ID stays -1.
            if ((settingLogDestination > -1) && (settingLogDestination != 1)) {
                AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
                if (absLogProcessJob != null)
                    absLogProcessJobID = absLogProcessJob.getID();
            }
            // The log file takes its name from the process and is stamped with the process's last
            // run time.
            logProcessing = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),
                    ABSUtil.getTimestampToString(plantprocess.getLastRun()), null, 0, absLogProcessJobID, settingLogDestination);
            logProcessing.addMessageLinePlusNewLine(res.getString("msgInvalidCreditCardSetting"), 3);
            plantprocess.setStatus(3);
            return false;
        }

        // Process 145 is the reverse case and cannot run when CREDITCARDGATEWAY is 0. Any other
        // process ID, or any other gateway value, falls through and returns true.
        if ((processId == 145L) && (creditCardGateway == 0)) {
            // credit card setting does not fit this process
            ScheduledProcessLogFile logProcessing = null;
            long absLogProcessJobID = -1;
            int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());
            if ((settingLogDestination > -1) && (settingLogDestination != 1)) {
                AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
                if (absLogProcessJob != null)
                    absLogProcessJobID = absLogProcessJob.getID();
            }
            logProcessing = new ScheduledProcessLogFile(plantprocess.getProcess().getLogFileName(),
                    ABSUtil.getTimestampToString(plantprocess.getLastRun()), null, 0, absLogProcessJobID, settingLogDestination);
            logProcessing.addMessageLinePlusNewLine(res.getString("msgInvalidCreditCardSetting"), 3);
            plantprocess.setStatus(3);
            return false;
        }

        return true;
    }

    private void processAutomaticRenewalFOCA(PlantProcess plantprocess) throws ServerArchipelException {
        boolean hasModule = AppServer.getInstance().hasModule("WISBASIS")
                || AppServer.getInstance().hasModule("BKLBASIS");
        boolean freeOfChargeInCplPerDate = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(), "FREEOFCHARGEINCPLPERDATE");
        int freeOfChargeCpl = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "FREEOFCHARGECPL");
        int overuseContractRenewal = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "OVERUSECONTRACTRENEWAL");

        // The renewal runs only when all four conditions hold: one of the WISBASIS or BKLBASIS
        // modules is present, free-of-charge per date is on, FREEOFCHARGECPL equals 2, and
        // OVERUSECONTRACTRENEWAL is not 0. If any one is missing, the method returns without doing
        // anything.
        boolean isProcessAvailable = (hasModule && freeOfChargeInCplPerDate && (freeOfChargeCpl == 2) && (overuseContractRenewal != 0));

        if (!isProcessAvailable) {
            return;
        }

        ProcessAutomaticRenewalFOCA process = Main.getBean(ProcessAutomaticRenewalFOCA.class);
        // The renewal setting value is passed through to the renewal as it is.
        process.renewContract(plantprocess, overuseContractRenewal);
    }

    /**
     * Generate turnover forecast from plant context.
     *
     * @param plant
     * @param year
     * @param fromWeekNo
     * @param toWeekNo
     * @param skip
     * @param absLogProcessJob
     * @throws ServerArchipelException
     */
    public void generateTurnoverForecast_New(Plant plant, int year, int fromWeekNo, int toWeekNo, boolean skip,
                                         AbsLogProcessJob absLogProcessJob) throws ServerArchipelException {
        InvoiceGeneratorTurnoverForecast invoiceGeneratorTurnoverForecast = Main.getBean(InvoiceGeneratorTurnoverForecast.class);
        InvoiceParametersForTurnoverDTO invoiceParamForTurnoverDTO = new InvoiceParametersForTurnoverDTO();
        invoiceParamForTurnoverDTO.setYear(year);
        invoiceParamForTurnoverDTO.setFromWeekNo(fromWeekNo);
        invoiceParamForTurnoverDTO.setToWeekNo(toWeekNo);
        invoiceParamForTurnoverDTO.setSkip(skip);
        // This value is replaced for each business unit inside the loop. It only remains in effect
        // if the plant has no business units, and in that case the method returns before
        // generating anything.
        invoiceParamForTurnoverDTO.setBusinessUnit(getSession().getCurrentBusinessUnit());
        invoiceParamForTurnoverDTO.setForecastDate(new Date(System.currentTimeMillis()));
        invoiceParamForTurnoverDTO.setProcessingFileName("GenerateTurnoverForecast");

        SelectionCriteria sc = new SelectionCriteria();
        // Only business units belonging to the given plant are selected.
        sc.addCondition("plantID", 1, Long.valueOf(plant.getID()), 9);

        ArrayList businessUnits = pdBusinessUnit.getCollection(sc);

        if ((businessUnits == null) || (businessUnits.size() == 0)) {
            return;
        }

        BusinessUnit bu = null;
        Iterator it = businessUnits.iterator();

        while (it.hasNext()) {
            bu = (BusinessUnit) it.next();
            // The plant object is reattached to each unit. The unit is also made the session's
            // business unit, so the session is left pointing at the last unit processed.
            bu.setPlant(plant);

            getSession().setBusinessUnit(bu);
            invoiceParamForTurnoverDTO.setBusinessUnit(bu);

            new ProxyCallbackProgressListener(null);

            // The call uses the upper bound 999999999999 together with the lower bound 0 and this
            // unit's business unit.
            ArrayList customers = pdCustomer.getCustomersToInvoice(-1, 0, 999999999999L, false, false, null, bu, false);

            invoiceGeneratorTurnoverForecast.doGenerate(customers, invoiceParamForTurnoverDTO);
        }
    }

    /**
     * Chipping rate formula selector 2 is the deviating formula. 1, used below, is the standard
     * formula.
     */
    private void procesCalculateChippingRateDeviatingFormula(PlantProcess plantprocess) throws ServerArchipelException {
        ProcessChippingRate processChippingRate = Main.getBean(ProcessChippingRate.class);
        processChippingRate.calculateChippingPercentage(plantprocess, 2);
    }

    private void procesCalculateChippingRateStandardFormula(PlantProcess plantprocess) throws ServerArchipelException {
        ProcessChippingRate processChippingRate = Main.getBean(ProcessChippingRate.class);
        processChippingRate.calculateChippingPercentage(plantprocess, 1);
    }

    private int processLossForPoolItems(long plantProcessId) throws SQLException {
        return pdInvoiceHeader.processLossForPoolItems(plantProcessId);
    }

    private int processWmuWebSales(boolean isImportProcess, long plantProcessId) throws SQLException {
        return pdInvoiceHeader.processWmuWebSales(isImportProcess, plantProcessId);
    }

    private int genericPurge(long plantId, long plantProcessId) throws ServerArchipelException {
        return pdInvoiceHeader.genericPurge(plantId, plantProcessId);
    }

    /**
     *
     * @param reportParams
     * @return the id returned on creation or -1
     *
     */
    public long createReportParams(ArrayList<ReportParam> reportParams) throws ServerArchipelException {
        // A null or empty list is not sent to storage and returns -1. A failure during creation is
        // also handled and returns -1 rather than throwing.
        if ((reportParams != null) && (reportParams.size() > 0)) {
            try {
                return pdReportParam.createReportParams(reportParams);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
                return -1;
            }
        }
        return -1;
    }

    public void updateCDNResidentialPrinterQueueRecord(long uiID, long clientDeliveryNoteID) throws ServerArchipelException {
        pdPrintQueueResidentialItem.updateClientDeliveryNote(uiID, clientDeliveryNoteID);
    }

    /**
     *
     * @param po
     * @param labelPrinterID
     * @param labelLayoutID
     * @param clientDeliveryNoteID
     * @param quantity
     * @param isReprint
     * @param userSaysToInvoice     (invoice window)
     * @return PrintQueueResidentialItem
     * @throws ServerArchipelException
     */
    public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity,
                                                                         boolean isReprint, boolean userSaysToInvoice, boolean userSaysToChargePatching) throws ServerArchipelException {
        // The workstation code of the current session becomes the station number.
        return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity, isReprint, userSaysToInvoice, userSaysToChargePatching, getSession().getWorkstationCode());
    }

    /**
     *
     * @param po
     * @param labelPrinterID
     * @param labelLayoutID
     * @param clientDeliveryNoteID
     * @param quantity
     * @param isReprint
     * @param userSaysToInvoice    (invoice window)
     * @return PrintQueueResidentialItem
     * @throws ServerArchipelException
     */
    public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity,
                                                                         boolean isReprint, boolean userSaysToInvoice) throws ServerArchipelException {
        return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity, isReprint, userSaysToInvoice, getSession().getWorkstationCode());
    }

    public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity,
                                                                         boolean isReprint, boolean userSaysToInvoice, String stationNumber) throws ServerArchipelException {
        // This overload never charges patching.
        return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity, isReprint, userSaysToInvoice, false, stationNumber);
    }

    /**
     *
     * @param po
     * @param labelPrinterID
     * @param labelLayoutID
     * @param clientDeliveryNoteID
     * @param quantity
     * @param isReprint
     * @param userSaysToInvoice     (invoice window)
     * @param userSaysToChargePatching
     * @param stationNumber
     * @return PrintQueueResidentialItem
     * @throws ServerArchipelException
     */
    public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity,
                                                                         boolean isReprint, boolean userSaysToInvoice, boolean userSaysToChargePatching, String stationNumber) throws ServerArchipelException {
        // This overload treats the request as not coming from the web app.
        return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID, clientDeliveryNoteID, quantity, isReprint, userSaysToInvoice, userSaysToChargePatching, stationNumber, false);
    }
    
    public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity,
            boolean isReprint, boolean userSaysToInvoice, boolean userSaysToChargePatching, String stationNumber, boolean fromWebApp) throws ServerArchipelException {

        int chargeResidentialLabels;
        try {
            // values 0 to 5
            chargeResidentialLabels = AppServer.getIntSettingValue("CHARGERESIDENTIALLABELS");
        } catch (Exception ex) {
            // If the setting cannot be read, it defaults to 1, meaning free labels are used first
            // and then labels are charged.
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting CHARGERESIDENTIALLABELS");
            chargeResidentialLabels = 1;
        }

        // The setting is read before the null check, so a null item still triggers the setting
        // lookup before returning null.
        if (po == null) {
            return null;
        }

        UniqueResidentialItem uri = (UniqueResidentialItem) po;

        Client client = pdClient.getClientByID(uri.getClient().getID());
        pdClient.loadDetails(client); // load client's details
        pdCustomer.loadInfo(client.getCustomer());
        // The client is loaded and locked before its free-label counter may be decremented and
        // stored below.
        pdClient.lockAndGetUpdateInfo(client);

        // attach the customer's residential settings to the customer
        CustomerResidentialSettings crs = new CustomerResidentialSettings(client.getCustomer().getID());
        // The residential settings must be attached to the customer before the print business unit
        // is calculated from that customer.
        pdCustomerResidentialSettings.load(crs);
        client.getCustomer().setCustomerResidentialSettings(crs);

        Product product = null;
        // A product is passed on only for product items. For other items it stays null, and the
        // same instanceof test also sets the preprinted flag.
        if (uri instanceof UniqueResidentialItemProduct) {
            product = ((UniqueResidentialItemProduct) uri).getProduct();
        }

        BusinessUnit businessUnitForPrintCalculated = Main.getBean(PWBMgr.class).calculateBusinessUnitForPrintingLabels(client.getCustomer(), product);

        BusinessUnit invoicedBU = null;
        long invoicedBU_ID = -1;
        invoicedBU_ID = pdCustomerActivities.getInvoicedBUForPrintQueueResidentialLabels(client.getCustomer().getID(), getSession().getCurrentBusinessUnit().getID());
        // Any ID of zero or greater from the customer activities is used as the invoiced business
        // unit. Otherwise the session's current business unit is used.
        if (invoicedBU_ID > -1) {
            invoicedBU = new BusinessUnit(invoicedBU_ID);
        } else {
            invoicedBU = getSession().getCurrentBusinessUnit();
        }

        boolean chargeLabel = true;
        boolean decrFreeOfCharge = false;
        boolean existsFreeOfChargeLabels = false;

        // Labels are only charged with the FAKT module; free labels come from the client's billing info
        boolean hasModuleFakt = AppServer.getInstance().hasModule("FAKT");

        // Without FAKT, free labels are never decremented, and the record is never chargeable,
        // because the chargeable flag below also requires FAKT.
        if (hasModuleFakt) {

            if (client != null && client.getBillingInfo() != null) {
                // The free-label check needs a count above zero. A missing billing info counts as
                // having no free labels.
                existsFreeOfChargeLabels = client.getBillingInfo().getLabelsFreeOfCharge() > 0;
            }

            // Decide whether a free label is used up and whether the label is charged
            switch (chargeResidentialLabels) { // values 0 to 5
                case 0:
                    decrFreeOfCharge = false;
                    chargeLabel = false; // NO CHARGE
                    break;
                case 1:
                    // free labels are used first, then labels are charged
                    decrFreeOfCharge = existsFreeOfChargeLabels;
                    chargeLabel = !existsFreeOfChargeLabels;
                    break;
                case 2:
                    // No free of charge
                    decrFreeOfCharge = false;
                    // Under setting 2, only reprints are charged.
                    chargeLabel = isReprint;
                    break;
                case 3:
                    // A reprint is charged and does not use a free label.
                    // Otherwise a free label is used; without free labels it is charged if the user says to invoice
                    decrFreeOfCharge = !isReprint && existsFreeOfChargeLabels;
                    // Under setting 3, a reprint is charged and does not use a free label.
                    // Otherwise a free label is used if one exists; if none exists, the label is
                    // charged only if the user says to invoice.
                    chargeLabel = isReprint || (!existsFreeOfChargeLabels && userSaysToInvoice);
                    break;
                case 4:
                    // Under setting 4, reprints are never charged. A first print uses a free label
                    // if one exists, and is charged otherwise.
                    decrFreeOfCharge = !isReprint && existsFreeOfChargeLabels;
                    chargeLabel = !isReprint && !existsFreeOfChargeLabels;
                    break;
                case 5:
                    decrFreeOfCharge = !isReprint && existsFreeOfChargeLabels;
                    // Setting 5 follows setting 4, except that a first print with no free labels
                    // is charged only when the user says to invoice. A setting outside 0 to 5
                    // leaves the defaults in place, so the label is charged and no free label is
                    // used.
                    chargeLabel = !isReprint && !existsFreeOfChargeLabels && userSaysToInvoice;
                    break;

            }

            // The free-label count is decremented and stored immediately, before the queue record
            // is created. If the record creation fails afterwards, the decrement has already been
            // stored.
            if (decrFreeOfCharge) {
                // use up one free label
                client.getBillingInfo().setLabelsFreeOfCharge(client.getBillingInfo().getLabelsFreeOfCharge() - 1);
                pdClient.store(client);
            }

        }

        // Web app requests are never charged, but any free label consumed above stays consumed.
        if (fromWebApp) {
            chargeLabel = false;
        }

        PrintQueueResidentialItem printQueue = new PrintQueueResidentialItem();

        LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
        pdLabelPrinter.load(labelPrinter);

        printQueue.setLabelPrinter(labelPrinter);
        printQueue.setCreationDate(new Timestamp(
                System.currentTimeMillis()));
        LabelLayout labelLayout = new LabelLayout(labelLayoutID);
        pdLabelLayout.loadInfo(labelLayout);

        printQueue.setLabelLayout(labelLayout);
        printQueue.setProcessed(false);
        printQueue.setUniqueResidentialItem(uri);
        printQueue.setClient(client);
        printQueue.setStationNumber(stationNumber);
        printQueue.setQuantity(quantity);

        printQueue.setBusinessUnit(businessUnitForPrintCalculated);
        printQueue.setInvoicedBusinessUnit(invoicedBU);

        // The invoice line and price start empty and the amount starts at 0 when the record is
        // created.
        printQueue.setInvoiceLine(null);
        printQueue.setPrice(null);
        printQueue.setAmount(0);

        printQueue.setClientDeliveryNoteID(clientDeliveryNoteID);

        printQueue.setChargeable(hasModuleFakt && chargeLabel);
        printQueue.setPreprinted(uri instanceof UniqueResidentialItemProduct);
        // Patching is stored as 1 or 0.
        printQueue.setPatching(userSaysToChargePatching ? 1 : 0);


        // The record is created first, so the queue item has its ID before the print line is built
        // or the label is printed on the server.
        printQueue.setID(pdPrintQueueResidentialItem.create(printQueue));

        // Generate-print-file values 1 and 2 keep the line to print on the returned queue object.
        // Every other value prints the label on the server.
        if ((labelPrinter.getGeneratePrintFile() == 1) || labelPrinter.getGeneratePrintFile() == 2) {
            // No print on server: the line to print is kept on the queue record
            StringBuffer strBuff = getLineToPrintLabel(printQueue);
            printQueue.setStringBufferToPrint(strBuff);
        } else {
            // print the label on the server
            Main.getBean(LabelPrintersManager.class).printLabelOnServer(printQueue, labelPrinter, false);
        }
        return printQueue;
    }


    /**
     * Generate/export all appendixes found for the specified Invoice Header.
     * Return ArrayList with 2 elements:
     * arrayList[0] = total pages
     * arrayList[1] = list of "file names" generated
     * <p>
     * If no pages could be generated, then pages count =[0]
     * Appendixes that could not be generated are left out of the file names
     */
    public ArrayList<?> exportInvoiceAppendixes(Plant plant, SendReportsFromServer sendReportsFromServer,
                                                InvoiceHeader ih, Language language, boolean filterOnCustomerLanguage, int copyNumber,
                                                String sysSettingWeighingUnit) {
        ArrayList<Object> returnedData = new ArrayList<Object>(2);

        int totalPages = 0;
        int aPages;
        String aFileName;
        ArrayList<String> allPdfFiles = new ArrayList<String>();

        ArrayList<InvoiceAppendix> appendixes = null;
        InvoiceAppendix invoiceAppendix = null;
        Iterator<InvoiceAppendix> itIa;

        // Retrieve appendixes
        try {
            // A failure while retrieving the appendixes is only logged and treated as having no
            // appendixes. The result is then 0 pages and an empty file list.
            appendixes = retrieveInvoiceAppendixes(ih.getID());
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            appendixes = null;
        }

        // Generate/export appendixes
        if ((appendixes != null) && (appendixes.size() > 0)) {
            itIa = appendixes.iterator();
            while (itIa.hasNext()) {
                invoiceAppendix = itIa.next();
                // Appendix type 18 is skipped when copyNumber is above 0, which marks a reprint.
                if ((invoiceAppendix.getInvoiceAppendixType() == 18) &&
                        (copyNumber > 0)) { // if copyNumber bigger than 0 -> reprint
                    continue;
                }
                try {
                    aFileName = sendReportsFromServer.exportInvoiceAppendix(plant, ih, invoiceAppendix,
                            language, filterOnCustomerLanguage, ih.getDebtor().getNumber(),
                            sysSettingWeighingUnit, null);
                    // A null or blank file name is skipped, and its pages are not counted. The
                    // page count is read from the exporter right after the export that produced
                    // it.
                    if ((aFileName != null) && !"".equalsIgnoreCase(aFileName.trim())) {
                        aPages = sendReportsFromServer.getPageCount();

                        // Increase total pages
                        totalPages += aPages;

                        // Record file name generated
                        allPdfFiles.add(aFileName);
                    }
                } catch (Exception e) {
                    // A failed appendix is logged and skipped, and the remaining appendixes are
                    // still exported.
                    ExceptionHandlerServer.handleWithLogOnly(e, "");
                }
            } // end while
        } // end if

        // Store total pages
        returnedData.add(0, Integer.valueOf(totalPages));

        // Store file names generated
        returnedData.add(1, allPdfFiles);

        return returnedData;
    }

    private ArrayList<InvoiceAppendix> retrieveInvoiceAppendixes(long invoiceId) throws ServerArchipelException {
        ArrayList<InvoiceAppendix> cachedInvoiceAppendixes = null;

        // Retrieve only the list of appendixes that should be printed
        SelectionCriteria sc = new SelectionCriteria();
        // Only appendixes whose reporttype matches 2 are selected.
        sc.addCondition("reporttype", 2,
                Integer.valueOf(2), 9);
        cachedInvoiceAppendixes = pdInvoiceHeader.getAppendixesToPrintForInvoiceWithSC(invoiceId, sc, true, false, false);

        return cachedInvoiceAppendixes;
    }
}
