/*
 * Runs the residential item scan workflow for one session. Lookups for presort, inscan and outscan
 * check an ID code and build a URIScanInfo for the scanner; the matching process calls then store
 * the item's new stay, its client delivery note and line, the line-scan link and a
 * ResidentialItemScan record. initialize reads plant settings and module flags once, and every
 * later call uses them, while the session taken at construction gives business unit, user and
 * language. createClientDeliveryNote and the route helpers set delivery date, route and stop for
 * new notes. getFlagsList and updateFlagsList filter and store item flags on each scan.
 */
package obvatia.bl.pwb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.PackingNoteGenerator;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.ScanFlag;
import obvatia.bl.scan.ScanFlagVO;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.SpecialScan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDBatchColor;
import obvatia.dal.pwb.IPDBatchPickUp;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientBillingInfo;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDClientDeliveryNoteLineScan;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDLTXSortingStation;
import obvatia.dal.pwb.IPDPresortBatch;
import obvatia.dal.pwb.IPDRaggedResidentialItem;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemFlag;
import obvatia.dal.pwb.IPDUniqueResidentialItemProduct;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UnknownIDCodeException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every bean lookup a new instance, so the session captured in the field
 * below and the settings read in initialize belong to the session that was current when that
 * instance was created.
 */
@Service
@Scope("prototype")
public class PWBProcedures implements IPWBProcedures, MethodObject {

    private ScanService scanService;
    private ApplicationAccessService applicationAccessService;
    private PwbService pwbService;

    /**
     * Captured once when the instance is built; every business unit, plant, user, locale and
     * language lookup in this class goes through this session.
     */
    private Session session = AppServer.getCurrentSession();
    private IPDBatch pdBatch;
    private IPDPresortBatch pdPresortBatch;
    private IPDBatchPickUp pdBatchPickUp;
    private IPDBatchColor pdBatchColor;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDClient pdClient;
    private IPDClientDeliveryNote pdClientDeliveryNote;
    private IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
    private IPDClientDeliveryNoteLineScan pdClientDeliveryNoteLineScan;
    private IPDCustomer pdCustomer;
    private IPDCustomerActivities pdCustomerActivities;
    private IPDCustomerResidentialSettings pdCustomerResidentialSettings;
    private IPDDay pdDay;
    private IPDFlag pdFlag;
    private IPDProduct pdProduct;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDStatus pdStatus;
    private IPDStay pdStay;
    private IPDFinishingMethod pdFinishingMethod;
    private IPDRaggedResidentialItem pdRaggedResidentialItem;
    private IPDResidentialItemScan pdResidentialItemScan;
    private IPDRoute pdRoute;
    private IPDRouteStop pdRouteStop;
    private IPDUniqueResidentialItemFlag pdUniqueResidentialItemFlag;
    private IPDUniqueResidentialItem pdUniqueResidentialItem;
    private IPDUniqueResidentialItemProduct pdUniqueResidentialItemProduct;
    private IPDWashingProcess pdWashingProcess;
    private IPDProductGroup pdProductGroup;
    private IPDLTXSortingStation pdLTXSortingStation;
    private IPDClientBillingInfo pdClientBillingInfo;
    private IPDUniqueItemRoute pdUniqueItemRoute;
    private IPDPlant pdPlant;
    private IPDRouteControl pdRouteControl;

    private DeliveryService deliveryService;
    /**
     * Defaults to false until initialize overwrites it; when true, note creation copies or
     * computes route and stop, and outscan lookups resolve the next route for the client.
     */
    private boolean pwbScanByRoute = false;
    /**
     * Only the value 1 makes note creation copy, pick or create a route control and stop; any
     * other value leaves both untouched.
     */
    private int pwbRouteControlCreation;
    /**
     * A nonzero value, together with pwbScanByRoute, sends delivery-date calculation through
     * computeRouteInfoUsingPackDeliveryBasics instead of the weekday rules in
     * getNextDeliveryDateAtOutscan and getNextDeliveryDateAtInscan.
     */
    private int pwbDelDateDetermination;
    /**
     * The 1000 is replaced by the plant setting in initialize; the value is passed to
     * Batch.isBatchFull wherever a batch is tested for room.
     */
    private int batchMaxWashes = 1000;
    /**
     * Passed to Batch.getBatchProductionCode to build the batch code shown to the operator and
     * used in error messages.
     */
    private int batchUsage;
    /**
     * Minimum hours between two inscans of the same item; zero or less switches the repeat-inscan
     * check in getURIforINSCAN off.
     */
    private int inscanHours;
    /**
     * Minimum hours between two outscans of the same item; zero or less switches the
     * repeat-outscan check in getURIforOUTSCAN off.
     */
    private int outscanHours;
    /**
     * True when the plant has the RESIDENTDELNOTE module; it gates presort numbers on notes and
     * the creation of presort batches.
     */
    boolean hasRESIDENTDELNOTE;
    /**
     * True when the plant has the INTERNALCALC module; it makes notes carry an internal processing
     * business unit and may replace the process business unit.
     */
    boolean hasINTERNALCALC;
    /**
     * Set in initialize by comparing the company short name, ignoring case, with the SMG customer
     * code; it changes when createClientDeliveryNote recomputes the delivery date.
     */
    boolean isSMG = false;

    /**
     * Message bundle in the session locale; every operator-facing exception text in this class is
     * read from it.
     */
    private ABSResourceBundle res;

    /**
     * When this equals 1, createClientDeliveryNote recomputes the delivery date even if another
     * note for the customer already exists in the batch.
     */
    private int settingBatchPickUp;

    /**
     * Runs once after construction. Each setting is read for the plant of the session's current
     * business unit, so an instance built for one business unit keeps that plant's values for its
     * whole life.
     */
    @PostConstruct
    private void initialize() throws ServerArchipelException{
        pwbScanByRoute = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "PWBSCANBYROUTE");
        pwbRouteControlCreation = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "PWBROUTECONTROLCREATION");
        batchMaxWashes = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "BATCHMAXWASHES");
        batchUsage = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "BATCHCODEUSAGE");
        outscanHours = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "PWBOUTSCANHOURS");
        inscanHours = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "PWBINSCANHOURS");
        settingBatchPickUp = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "BATCHPICKUP");
        pwbDelDateDetermination = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "PWBDELDATEDETERMNATION");

        // A failed module lookup is treated as "module absent" instead of stopping bean creation.
        try {
            hasRESIDENTDELNOTE = AppServer.getInstance().
                    hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "RESIDENTDELNOTE");
        } catch (Exception ex) {
            hasRESIDENTDELNOTE = false;
        }

        try {
            hasINTERNALCALC = AppServer.getInstance().
                    hasModule(session.getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC");
        } catch (Exception ex) {
            hasINTERNALCALC = false;
        }
        isSMG = CustomerCode.SMG.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());

        res = ABSResourceBundle.getBundle("TSPWB_Res", session.getLocale());

    }

    // **********************  PROGRAM CALLS  **********************

    // CREATE NEW Client Delivery Note
    public ClientDeliveryNote createClientDeliveryNote(Batch batch, Client client, String name,
            Address address, String remark, WeighingCategory weighingCategory, double grossWeight, double tareWeight,
            int weightDecimals, String weightSequenceNr, Timestamp weightTimestamp, RouteStop routeStop,
            int origin, boolean fromOutscan, boolean outscanInBulk, boolean presort) throws ServerArchipelException {
        // Convenience overload: processes in the session's current business unit and stores the
        // note at once.
        return createClientDeliveryNote(batch, client, name,
                address, remark, weighingCategory, grossWeight, tareWeight, weightDecimals,
                weightSequenceNr, weightTimestamp, routeStop, origin, fromOutscan, outscanInBulk, presort,
                session.getCurrentBusinessUnit(), true);
    }

    public ClientDeliveryNote createClientDeliveryNote(Batch batch, Client client, String name,
            Address address, String remark, WeighingCategory weighingCategory, double grossWeight, double tareWeight,
            int weightDecimals, String weightSequenceNr, Timestamp weightTimestamp, RouteStop routeStop,
            int origin, boolean fromOutscan, boolean outscanInBulk, boolean presort, BusinessUnit processBu, boolean create
        ) throws ServerArchipelException {
        // Adds no product, so the internal and process business units below come from the
        // customer's PWB product settings.
        return createClientDeliveryNote(batch, client, name,
                address, remark, weighingCategory, grossWeight, tareWeight, weightDecimals,
                weightSequenceNr, weightTimestamp, routeStop, origin, fromOutscan, outscanInBulk, presort, processBu, create, null);
    }

    /**
     * Builds a note for one client in a batch, fills address, delivery date, route, box and
     * sequence numbers, and stores it when create is true. When the customer already has a note in
     * the batch, that note's delivery date and route data are copied, unless the rules further
     * down force a new calculation. Storing retries on the two named database conflicts, and a
     * presort batch is ensured afterwards.
     */
    public ClientDeliveryNote createClientDeliveryNote(Batch batch, Client client, String name,
            Address address, String remark, WeighingCategory weighingCategory,
            double grossWeight, double tareWeight, int weightDecimals,
            String weightSequenceNr, Timestamp weightTimestamp, RouteStop routeStop,
            int origin, boolean fromOutscan, boolean outscanInBulk, boolean presort,
            BusinessUnit processBu, boolean create, Product product) throws ServerArchipelException {

        // The note number starts at 0; this method never assigns a real note number itself.
        ClientDeliveryNote cdn = new ClientDeliveryNote();
        cdn.setProcessBU(processBu);
        cdn.setNoteNumber(0);
        cdn.setBatch(batch);
        cdn.setCustomer(client.getCustomer());
        cdn.setClient(client);
        cdn.setName(name);
        cdn.setStreet(address == null ? null : address.getStreet());

        // A known address with no zip code gives an empty zip string, while a missing address
        // gives null; street and city stay null in both cases.
        cdn.setZipCode(address == null ? null : address.getZipCode()!=null ? address.getZipCode() : "");
        cdn.setCity(address == null ? null : address.getCity());
        cdn.setRemark(remark);
        cdn.setRoomNumber(null);
        // With internal calculation, the internal business unit comes from the product when one is
        // given, otherwise from the customer's PWB product setting.
        if (hasINTERNALCALC) {
            BusinessUnit internalProcessingBU = null;
            if (product != null) {
                internalProcessingBU = pdCustomerActivities.getInternalBUForProduct(client.getCustomer().getID(), product.getID());
            } else {
                internalProcessingBU = pdCustomerActivities.getInternalProcessBUForPWBProduct(client.getCustomer().getID());
            }
            cdn.setInternalProcessingBU(internalProcessingBU);
            // The process business unit is only replaced when the caller gave none or gave the
            // current one; a lookup result of -1 keeps the caller's value, for example processBu
            // itself or null.
            if (processBu == null || processBu.equals(session.getCurrentBusinessUnit())) {
                long processingBU = -1;
                if (product != null) {
                    processingBU = pdCustomerActivities.getProcessBUForProduct(client.getCustomer().getID(), product.getID());
                } else {
                    processingBU = pdCustomerActivities.getProcessBUForPWBProduct(client.getCustomer().getID());
                }
                cdn.setProcessBU(processingBU != -1 ? new BusinessUnit(processingBU) : processBu);
            }
        }

        long idOld = -1;
        ClientDeliveryNote cdnOld = null;

        Department department = null;

        // Private persons and residents without a loaded department get their invoicing extras
        // loaded first; other clients fall back to the department ID stored for the client.
        if (client.getDepartmentByTypeOfClient() == null && (client instanceof ClientPrivatePerson || client instanceof ClientResident)) {
            pdClient.loadClientExtraInfoForInvoicing(client);
            department = client.getDepartmentByTypeOfClient();
        } else {
            department = cdn.getClient().getDepartmentByTypeOfClient() != null ? cdn.getClient().getDepartmentByTypeOfClient() : new Department(pdClient.getClientDepartmentID(cdn.getClient().getID()));
        }
        // Missing department is passed on as -1 to the note lookup below.
        long departmentID = department != null ? department.getID() : -1;

        // Any earlier note of this customer in the same batch and department supplies delivery
        // date and, with scan-by-route, route and stop number (plus route control and stop when
        // setting 1). Lookup errors are only logged, leaving idOld at -1 so a fresh date is
        // computed.
        try {
            idOld = pdClientDeliveryNote.getAnyClientDelNoteIDInBatch(
                    client.getCustomer().getID(),
                    batch.getID(), departmentID);
            if (idOld > 0) {
                cdnOld = new ClientDeliveryNote(idOld);
                pdClientDeliveryNote.loadInfo(cdnOld);
                cdn.setDeliveryDate(cdnOld.getDeliveryDate());
                if (pwbScanByRoute) {
                    cdn.setRoute(cdnOld.getRoute());
                    cdn.setStopNumber(cdnOld.getStopNumber());
                    if (pwbRouteControlCreation == 1) {
                        cdn.setRouteControl(cdnOld.getRouteControl());
                        cdn.setStop(cdnOld.getStop());
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        // Applies only to an SMG company with the RESIDENTDELNOTE module during an outscan into a
        // presort batch, for a client with a presort number, when the copied delivery date is
        // later than today.
        boolean reuseForSMG = isSMG && hasRESIDENTDELNOTE && fromOutscan
                && batch.isPresortBatch() && client.getPresortNumber() > 0
                && ABSUtil.compareSQLDates(cdn.getDeliveryDate(), new java.sql.Date(System.currentTimeMillis())) > 0;
        // The date is recomputed when: SMG without the reuse case above; no earlier note was
        // found; or an earlier note exists but BATCHPICKUP is 1. Example: idOld 55, setting 0, not
        // SMG keeps the copied date; the same with setting 1 recomputes it.
        if ((isSMG && !reuseForSMG) || idOld == -1 || (idOld != -1 && settingBatchPickUp == 1)) {
            if (pwbScanByRoute && pwbDelDateDetermination != 0) {
                computeRouteInfoUsingPackDeliveryBasics(batch, client, fromOutscan, cdn);
            } else {
                // Without route-based determination the weekday rules are used: outscan and inscan
                // each have their own helper, and inscan passes the return route of the route stop
                // when one was given.
                if (fromOutscan) {
                    cdn.setDeliveryDate(getNextDeliveryDateAtOutscan(client.getCustomer(), batch, department));
                } else {
                    cdn.setDeliveryDate(getNextDeliveryDateAtInscan(client.getCustomer(), batch,
                            (routeStop == null ? null : routeStop.getReturnRoute()),
                            client, department));
                }
                // The delivery point must be set before updateDeliveryDateAndRouteInfoOnCDN runs,
                // since that call receives the note as its first argument.
                cdn.setDeliveryPoint(client.getDeliveryPointByTypeOfClient());
                Main.getBean(ClientDeliveryNoteProcessing.class).updateDeliveryDateAndRouteInfoOnCDN(
                    cdn, cdn.getDeliveryDate(), null, true, false);
            }
        }
        // Stored after every date branch above, so the original date matches the date the note is
        // created with.
        cdn.setOriginalDeliveryDate(cdn.getDeliveryDate());
        cdn.setOrigin(origin);
        cdn.setStartInscan(null);
        cdn.setStartOutscan(fromOutscan ? new Timestamp(System.currentTimeMillis()) : null);
        cdn.setCreationDate(new Timestamp(System.currentTimeMillis()));
        cdn.setCreationUserID(session.getSysUserProfile().getID());
        cdn.setClosingDate(null);
        cdn.setClosingUserID(null);
        // Origin 4 or an outscan that is not done in bulk gets the next box number in the batch,
        // counted within the client's presort number or within 0 when not presorted. Example:
        // highest box 7 gives 8. Every other case gets box 0.
        if ((origin == 4 || fromOutscan) && outscanInBulk == false) {
            cdn.setBoxNumber(pdClientDeliveryNote.getHighestBoxNumberInBatch(batch.getID(), 
                presort ? client.getPresortNumber() : 0) + 1);
        } else {
            cdn.setBoxNumber(0);
        }
        cdn.setWeighingCategory(weighingCategory);
        cdn.setGrossWeight(grossWeight);
        cdn.setTareWeight(tareWeight);
        cdn.setWeightDecimals(weightDecimals);
        cdn.setWeightSequenceNumber(weightSequenceNr);
        cdn.setWeighingTimestamp(weightTimestamp);
        if (weighingCategory != null) {
            // The invoicing business unit is derived from the weighing category; without a
            // category none is set.
            cdn.setInvoiceBU(pwbService.getInvoiceBusinessUnit(weighingCategory));
        } else {
            cdn.setInvoiceBU(null);
        }
        // The next free sequence number in the batch, for example 12 after a highest of 11; a
        // conflict on create is handled in the retry loop below.
        cdn.setSequenceNumber(pdClientDeliveryNote.getHighestSequenceNumberInBatch(batch.getID()) + 1);
        // The presort number is copied only when the module is present and the customer is a
        // presort customer; otherwise it is cleared to null.
        if (hasRESIDENTDELNOTE && client.getCustomer().getCustomerResidentialSettings().isPresortCustomer()) {
            cdn.setPresortNumber(client.getPresortNumber());
        } else {
            cdn.setPresortNumber(null);
        }
        cdn.setPackingNote(null);
        if (create) {
            // Repeats until create succeeds. A conflict on the XAK2CLIENTDELIVERYNOTE key re-reads
            // the highest sequence number, a CHECK_BOXNR_AFTER_CREATE_CDN error re-reads the
            // highest box number, and any other error is rethrown to the caller.
            for (;;) {
                try {
                    pdClientDeliveryNote.create(cdn);
                    break;
                } catch (ServerArchipelException e) {
                    if (e.getOriginalMessage().contains("XAK2CLIENTDELIVERYNOTE")) {
                        cdn.setSequenceNumber(pdClientDeliveryNote.getHighestSequenceNumberInBatch(batch.getID()) + 1);
                    } else if (e.getOriginalMessage().contains("CHECK_BOXNR_AFTER_CREATE_CDN")) {
                        cdn.setBoxNumber(pdClientDeliveryNote.getHighestBoxNumberInBatch(batch.getID(), 
                            presort ? client.getPresortNumber() : 0) + 1);
                    } else {
                        throw e;
                    }
                }
            }
            // Origin 7 notes are excluded; other stored presort notes make sure a presort batch
            // exists for their batch and number.
            if (cdn.getPresortNumber() != null && origin != 7) {
                createPresortBatchIfNotExists(batch.getID(), cdn.getPresortNumber(), cdn.getDeliveryDate());
            }
        }

        return cdn;
    }

    /**
     * Gathers the department, distribution point and delivery point IDs for the client, each -1
     * when the data layer returns none, and passes them to the overload that does the route
     * calculation. A null client leaves the note unchanged.
     */
    public void computeRouteInfoUsingPackDeliveryBasics(Batch batch, Client client, boolean fromOutscan, ClientDeliveryNote cdn) throws ServerArchipelException {
        if (client == null) return;

        long departmentID = -1;
        long distributionPointID = -1;
        long deliveryPointID = -1;

        if (client instanceof Client) {
            DistributionPoint dip = pdClient.getDipAndCC(client.getID());
            departmentID = dip != null && dip.getDepartment() != null ? dip.getDepartment().getID() : -1;
            distributionPointID = dip != null ? dip.getID() : -1;
            DeliveryPoint dp = pdClient.getClientDeliveryPoint(client.getID());
            deliveryPointID = dp != null ? dp.getID() : -1;
        } else {
            pdClient.loadDetails(client);
            departmentID = client.getDepartmentByTypeOfClient().getID();
            distributionPointID = client.getDistributionPointByTypeOfClient().getID();
            deliveryPointID = client.getDeliveryPointByTypeOfClient().getID();
        }

        computeRouteInfoUsingPackDeliveryBasics(batch, departmentID,
                distributionPointID, deliveryPointID, fromOutscan, cdn);
    }

    /**
     * Sets delivery date, route, stop number and, with route control setting 1, the route control
     * and stop on the note, from the unique-item route determination. The plant is that of the
     * note's process business unit under internal calculation, otherwise the session's plant. A
     * null note returns at once.
     */
    public void computeRouteInfoUsingPackDeliveryBasics(Batch batch, long departmentID,
            long distributionPointID, long deliveryPointID, boolean fromOutscan, ClientDeliveryNote cdn) throws ServerArchipelException {
        if (cdn == null) return;
        
        long plantID = hasINTERNALCALC ? pdPlant.getPlantForBusinessUnit(cdn.getProcessBU().getID())
                : session.getCurrentBusinessUnit().getPlant().getID();
        // A pickup date found for batch and customer overrides the reference date chosen below;
        // lookup errors are only logged and leave it null.
        Date tsPickUpDayDate = null;
        try {
            tsPickUpDayDate = pdBatchPickUp.determinePickUpDateForBPU(batch.getID(), cdn.getCustomer().getID());
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
        }
        Date sysDate = new java.sql.Date(System.currentTimeMillis());
        Date aDate = null;
        // Outscan starts from the later of today and the batch date, inscan from the batch date;
        // the pickup date replaces either.
        if (fromOutscan) {
            aDate = ABSUtil.getMaxDateNoMessage(sysDate, batch.getBatchDate());
        } else {
            aDate = batch.getBatchDate();
        }
        if (tsPickUpDayDate != null) {
            aDate = tsPickUpDayDate;
        }
        UniqueItemRoute uir = null;
        // Outscan uses the clean delivery determination and then reads the stop number of the
        // planned stop or, failing that, of the planned route stop straight from the database,
        // with 0 when no value comes back.
        if (fromOutscan) {
            uir = pdUniqueItemRoute.determineDeliveryDateRouteClean(plantID,
                    cdn.getCustomer().getID(),
                    deliveryPointID,
                    departmentID,
                    5,
                    aDate,
                    -1L,
                    distributionPointID,
                    "N", false);
            uir.setPlannedOutStop(uir.getLastOutStop());
            if (uir.getPlannedOutStop() != null) {
                uir.getPlannedOutStop().setStopNumber(ABSUtil.toInt(pdUniqueItemRoute.selectOneColumnGeneric("select stopnumber from stop where stop_id = " + uir.getPlannedOutStop().getID()), 0));
            } else if (uir.getPlannedOutRS() != null) {
                uir.getPlannedOutRS().setStopNumber(ABSUtil.toInt(pdUniqueItemRoute.selectOneColumnGeneric("select stopnumber from routestop where routestop_id = " + uir.getPlannedOutRS().getID()), 0));
            }
        } else {
            uir = pdUniqueItemRoute.determineDeliveryDatePWBSoil(plantID,
                    cdn.getCustomer().getID(),
                    deliveryPointID,
                    departmentID,
                    aDate,
                    distributionPointID,
                    "N", false);
        }

        // Without a planned out date the note is due today.
        if (uir.getPlannedOutDate() != null) {
            cdn.setDeliveryDate(uir.getPlannedOutDate());
        } else {
            cdn.setDeliveryDate(new java.sql.Date(System.currentTimeMillis()));
        }

        // Route fields are only touched when a planned route stop or stop exists; the stop number
        // prefers the planned stop over the route stop.
        if (uir.getPlannedOutRS() != null || uir.getPlannedOutStop() != null) {
            cdn.setRoute(uir.getPlannedOutRoute());
            cdn.setStopNumber(uir.getPlannedOutStop() != null ? uir.getPlannedOutStop().getStopNumber() : uir.getPlannedOutRS().getStopNumber());
            if (pwbRouteControlCreation == 1) {
                // No planned route control: with a control found for route and date, a stop 0 is
                // created on the first control for the planned route stop; with none found, a new
                // route control is created and a stop is determined for it, and both are cleared
                // again if no stored stop results.
                if (uir.getPlannedOutRouteControl() == null) {
                    List<RouteControl> a = null;
                    if (uir.getPlannedOutRoute() != null && uir.getPlannedOutDate() != null) {
                        a = getRcForRouteAndDate(uir.getPlannedOutRoute().getID(), uir.getPlannedOutDate());
                    }
                    if (a != null && !a.isEmpty()) {
                        if (uir.getPlannedOutRS() != null) {
                            RouteControl rc = a.get(0);
                            RouteStop rs = uir.getPlannedOutRS();

                            pdRouteStop.loadInfo(rs);

                            cdn.setRouteControl(rc);
                            cdn.setStop(createStopZeroForRSandRC(rs, rc));
                            cdn.setStopNumber(0);

                        }
                    } else {
                        RouteControl routeControl = PackingNoteGenerator.createNewRouteControl(session, pdRouteControl,
                                uir.getPlannedOutRoute(), uir.getPlannedOutDate(), new Plant(plantID), 1, false);
                        cdn.setDeliveryPoint(new DeliveryPoint(deliveryPointID));
                        Stop stop = deliveryService.determineStop(null, cdn, routeControl, false, uir.getPlannedOutRS());
                        if (stop != null && stop.getID() > 0) {
                            cdn.setRouteControl(routeControl);
                            cdn.setStop(stop);
                        } else {
                            cdn.setRouteControl(null);
                            cdn.setStop(null);
                        }

                    }
                } else {
                    // A planned route control without a planned stop clears both route control and
                    // stop on the note.
                    if (uir.getPlannedOutStop() == null) {
                        cdn.setRouteControl(null);
                        cdn.setStop(null);
                    } else {
                        cdn.setRouteControl(uir.getPlannedOutRouteControl());
                        cdn.setStop(uir.getPlannedOutStop());
                    }
                }
            }
        }
     }

    /**
     * Looks up the route controls of one route for the given driving date; the caller takes the
     * first entry of the list.
     */
    private List<RouteControl> getRcForRouteAndDate(long routeID, Date outDate) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addEqualCondition("route_id", routeID);
        sc.addCondition("drivingDate", 1, outDate, 9);
        return pdRouteControl.getAvailableRouteControl(sc);
    }

    /**
     * Creates and stores stop number 0 for a route stop under a route control, copying times, fee,
     * container, delivery point, contact and stop type from the route stop. The route stop passed
     * in is changed too: its stop number becomes 0.
     */
    private Stop createStopZeroForRSandRC(RouteStop rs, RouteControl rc) throws ServerArchipelException {
        Stop stop = new Stop();

        stop.setRouteControl(rc);
        rs.setStopNumber(0);
        stop.setRouteStop(rs);
        stop.setCustomer(rs.getCustomer());
        stop.setStopNumber(0);
        stop.setArrivalTime(null);
        stop.setDepartureTime(null);
        stop.setTravelMinutes(rs.getTravelMinutes());
        stop.setVisitMinutes(rs.getServiceMinutes());
        stop.setRouteListInstructions(rs.getRoutListInstructions());
        stop.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
        stop.setMoveToStop(null);
        stop.setStatus(0);
        stop.setDeliveryFee(rs.getDeliveryFee());
        stop.setReasonCode(null);
        stop.setContainerNumber(rs.getContainerNumber());
        stop.setSoilCountStartDate(null);
        stop.setInscanStartDate(null);

        stop.setDeliveryPoint(rs.getDeliveryPoint());
        stop.setContactPerson(rs.getContactPerson());
        stop.setStopType(rs.getStopType());
        stop.setDeliveryFee(rs.getDeliveryFee());

        // The stored ID is written back so the caller can put the stop on a note.
        stop.setID(pwbService.genericCreate(stop));

        return stop;
    }

    /**
     * Returns the presort batch ID for batch and presort number, creating an open one with the
     * given delivery date when none exists. Without the RESIDENTDELNOTE module nothing is looked
     * up and -1 is returned.
     */
    public long createPresortBatchIfNotExists(long batchId, int presortNumber, Date deliveryDate) throws ServerArchipelException {
        if (!hasRESIDENTDELNOTE) {
            return -1;
        }

        long presortBatchId = pdPresortBatch.getUniquePresortBatch(batchId, presortNumber);

        // A lookup result of 0 or below counts as missing, so a new record is created with
        // rdnCreated 0.
        if (presortBatchId <= 0) {
            PresortBatch pb = new PresortBatch();
            pb.setBatch(new Batch(batchId));
            pb.setClosed(false);
            pb.setDeliveryDate(deliveryDate);
            pb.setPresortNumber(presortNumber);
            pb.setRdnCreated(0);
            presortBatchId = pdPresortBatch.create(pb);
            pb.setID(presortBatchId);
        }

        return presortBatchId;
    }

    /**
     * Finds the first delivery day after the later of today and the batch date, or after the
     * pickup date when one exists. Delivery days come from the department's visit days when a
     * department is known, otherwise from all the customer's delivery days.
     */
    public Date getNextDeliveryDateAtOutscan(Customer customer, Batch batch, Department department) throws ServerArchipelException {
        // delivery days
        ArrayList deliveryDays = null;
        if (department != null && department.getID() > 0) {
            deliveryDays = ABSUtil.fromIntegerToDay(pdCustomer.getVisitDaysOfCustomer(
                    customer.getID(),
                    department.getID(),
                    5));
        } else {
            deliveryDays = pdCustomer.getAllDeliveryDays(customer.getID(), 5);
        }
        // check if pickup exists
        Date tsPickUpDayDate = null;
        try {
            tsPickUpDayDate = pdBatchPickUp.determinePickUpDateForBPU(batch.getID(), customer.getID());
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
        }

        Date sysDate = new java.sql.Date(System.currentTimeMillis());
        Date aDate = ABSUtil.getMaxDateNoMessage(sysDate, batch.getBatchDate());
        if (tsPickUpDayDate != null) {
            aDate = tsPickUpDayDate;
        }

        // next delivery date
        Date result = getNextDeliveryDateAfterADate(deliveryDays, aDate);

        // A result equal to today happens only when the reference date lies before today, as with
        // an old pickup date; the search then restarts one day later so the item is not due on the
        // scan day.
        if (ABSUtil.compareSQLDates(sysDate, result) == 0) {
            aDate = ABSUtil.getDatePlusDays(aDate, 1);
            result = getNextDeliveryDateAfterADate(deliveryDays, aDate);
        }
        
        return result;
    }

    /**
     * Works out the delivery date for an inscan from the customer's return-items setting: 1 takes
     * the next delivery day, 2 takes one week after receipt, 3 follows the return route's driving
     * day. Without residential settings, or for any other setting, it returns null.
     */
    public Date getNextDeliveryDateAtInscan(Customer customer, Batch batch, Route retRoute, Client client, Department department) throws ServerArchipelException {
        // delivery days
        ArrayList deliveryDays = null;
        if (client != null && department != null && department.getID() > 0) {
            deliveryDays = ABSUtil.fromIntegerToDay(pdCustomer.getVisitDaysOfCustomer(
                    customer.getID(),
                    department.getID(),
                    5));
        } else {
            deliveryDays = pdCustomer.getAllDeliveryDays(customer.getID(), 5);
        }
        // check if pickup exists
        Date tsPickUpDayDate = null;
        try {
            tsPickUpDayDate = pdBatchPickUp.determinePickUpDateForBPU(batch.getID(), customer.getID());
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
        }

        // The client's delivery point narrows the route search below; without a client -1 is
        // passed.
        DeliveryPoint deliveryPoint = null;
        if (client != null) {
            deliveryPoint = pdClient.getClientDeliveryPoint(client.getID());
        }

        Date sysDate = new java.sql.Date(System.currentTimeMillis());
        RouteStop routeStop = null;
        Route returnRoute = retRoute;
        ArrayList al = null;
        // A pickup date always looks up the last inbound route stop for that date and takes its
        // return route; otherwise the lookup runs for today only when the caller gave no return
        // route. Element 2 of the returned list is the route stop.
        if (tsPickUpDayDate != null) {
            al = pdRoute.getLastInRouteAndRouteStopAndDateOfCustomer(
                    customer.getID(), tsPickUpDayDate, 5,
                    deliveryPoint != null ? deliveryPoint.getID() : -1);
            routeStop = (RouteStop) al.get(2);
            if (routeStop != null) {
                returnRoute = routeStop.getReturnRoute();
            }
        } else {
            if (returnRoute == null) {
                al = pdRoute.getLastInRouteAndRouteStopAndDateOfCustomer(
                        customer.getID(), sysDate, 5,
                        deliveryPoint != null ? deliveryPoint.getID() : -1);
                routeStop = (RouteStop) al.get(2);
                if (routeStop != null) {
                    returnRoute = routeStop.getReturnRoute();
                }
            }
        }

        // The receive date is the delivery day on or before the pickup date, or before the batch
        // date when there is no pickup.
        Date receiveDate = getReceiveDate((tsPickUpDayDate != null
                ? tsPickUpDayDate : batch.getBatchDate()), deliveryDays);
        if (customer.getCustomerResidentialSettings() == null) {
            return null;
        }
        switch (customer.getCustomerResidentialSettings().getReturnItems()) {
            case 1: {
                // rule delivery date = first delivery date after batch date
                Date aDate = ABSUtil.getMaxDateNoMessage(sysDate, batch.getBatchDate());
                if (tsPickUpDayDate != null) {
                    aDate = tsPickUpDayDate;
                }
                // next delivery date
                return getNextDeliveryDateAfterADate(deliveryDays, aDate);
            }
            // Without pickup, the date is moved in whole weeks until it is after today. Example:
            // receive date day 0, today day 10: day 7 is not after day 10, so day 14 is returned.
            case 2: {
                // rule delivery date = first delivery date after one week after received date
                if (tsPickUpDayDate != null) {
                    return ABSUtil.getNextDayAfterDate(tsPickUpDayDate, 7);
                }
                Date aDate = ABSUtil.getDatePlusDays(receiveDate, 7);
                while (ABSUtil.compareSQLDates(sysDate, aDate) >= 0) {
                    aDate = ABSUtil.getDatePlusDays(aDate, 7);
                }
                return aDate;
            }
            // With a return route, the date is the route's driving weekday on or after the later
            // of tomorrow and the pickup date or the day after the batch date. Without one, the
            // pickup case returns the receive date and otherwise the next delivery day after the
            // later of today and the batch date is used.
            case 3: {
                if (returnRoute != null) {
                    // return route in inscan tablet
                    Date tomorrowDate = ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()),
                            1);
                    Date referenceDate = ABSUtil.getMaxDateNoMessage(tomorrowDate,
                            (tsPickUpDayDate != null
                            ? tsPickUpDayDate
                            : ABSUtil.getDatePlusDays(batch.getBatchDate(), 1)));
                    return ABSUtil.getNextDayAfterDate(referenceDate,
                            ABSUtil.fromABSToJavaDayOfWeek(
                            (int) returnRoute.getDrivingDay().getID()));
                } else {
                    if (tsPickUpDayDate != null) {
                        return receiveDate;
                    } else {
                        return getNextDeliveryDateAfterADate(deliveryDays,
                                ABSUtil.getMaxDateNoMessage(sysDate, batch.getBatchDate()));
                    }
                }
            }
            default:
                break;
        }

        return null;
    }

    /**
     * Starts from the weekday after aDate, wrapping 7 to 1, asks Day for the next delivery weekday
     * from there and converts it to the Java weekday for the date search. Example: aDate on day 7
     * starts the search at day 1.
     */
    private Date getNextDeliveryDateAfterADate(ArrayList deliveryDays, Date aDate) {
        int dayOfWeek = ABSUtil.getABSDayOfWeek(aDate);
        dayOfWeek++;
        if (dayOfWeek > 7) {
            dayOfWeek = 1;
        }
        int nextday = Day.getNextDeliveryDay(dayOfWeek, deliveryDays);
        nextday = ABSUtil.fromABSToJavaDayOfWeek(nextday);
        return ABSUtil.getNextDayAfterDate(aDate, nextday);
    }

    /**
     * Returns the date itself when it falls on a delivery day, otherwise the last earlier date on
     * the previous delivery weekday.
     */
    public Date getReceiveDate(Date date, ArrayList deliveryDays) {
        int absDayOfWeek = ABSUtil.getABSDayOfWeek(date);
        int day = Day.getPreviousDeliveryDay(absDayOfWeek, deliveryDays);
        if (day == absDayOfWeek) {
            return date;
        }
        return ABSUtil.getPrevDayBeforeDate(
                date, ABSUtil.fromABSToJavaDayOfWeek(day));
    }

    /**
     * Looks up an item for presort, checking in order: this business unit, another business unit,
     * taken-out items, then ADDUNKNOWNIDCODE. Only setting 2 raises UnknownIDCodeException, which
     * lets the caller treat the code as new; other values raise a plain not-found error.
     */
    public URIScanInfo getURIforPRESORT(String idCode, ArrayList allowedFlags) throws ServerArchipelException {
        long id = pdUniqueResidentialItem.getUniqueResidentialItemID(idCode);
        if (id == -1) {
            // check if belongs to another bu
            id = pdUniqueResidentialItem.getUniqueResidentialItemID(idCode, false, true, true);
            if (id != -1) {
                throw new ServerArchipelException(res.getString("IDCode_belongs_diff_BU"));
            }
            // check ragged residential items - items that has been taken out
            id = pdRaggedResidentialItem.getRaggedResidentialItemID(idCode);
            if (id != -1) {
                throw new ServerArchipelException(res.getString("ItemIsTakenOut"));
            }
            int addUnknownUniqueItem = AppServer.getInstance().getIntSettingValue(
                    session.getCurrentBusinessUnit().getPlant(), "ADDUNKNOWNIDCODE");
            if (addUnknownUniqueItem != 2) {
                throw new ServerArchipelException(res.getString("IDCodeNotFound"));
            }
            
            throw new UnknownIDCodeException(res.getString("IDCodeNotFound"));
        }
        // load uninque residential item
        UniqueResidentialItem uri = new UniqueResidentialItemProduct(id);
        try {
            pdUniqueResidentialItemProduct.loadInfo((UniqueResidentialItemProduct) uri);
        } catch (NoDataFoundException ndfe) {
            uri = new UniqueResidentialItem(id);
        }
        pdUniqueResidentialItem.loadInfo(uri);
        // load unique residential item details, especially flags
        pdUniqueResidentialItem.loadDetails(uri);
        pdStay.loadInfo(uri.getStay());
        pdStatus.loadInfo(uri.getStatus());
        if (uri instanceof UniqueResidentialItemProduct) {
            UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
            pdProduct.loadInfo(urip.getProduct());
            pdSizeDefinition.loadInfo(urip.getSizeDefinition());
            pdFinishingMethod.loadInfo(urip.getFinishingMethod());
            // check if item has already reached maximum washings
            if ((urip.getProduct().getMaxWashes() > 0) && (urip.getNumberOfWashes() > urip.getProduct().getMaxWashes())) {
                throw new ServerArchipelException(res.getString("ItemHasReachedMaximum"));
            }
        }

        // customer & presort number
        Client client = pdClient.getClientByID(uri.getClient().getID());
        pdClient.loadDetails(client);
        // Department number, description and room are copied from the client onto the item, so the
        // scan info below can show them.
        uri.setDepNumber(ABSUtil.safeLongToInt(client.getDepartmentByTypeOfClient().getNumber()));
        uri.setDepDescription(client.getDepartmentByTypeOfClient().getDescription());
        if ((client instanceof ClientResident) && ((ClientResident) client).getDepartmentRoom() != null) {
            uri.setDepRoomNumber(((ClientResident) client).getDepartmentRoom().getRoomNumber());
        }
        uri.setClient(client);
        pdCustomer.loadInfo(client.getCustomer());
        CustomerResidentialSettings crs = new CustomerResidentialSettings(client.getCustomer().getID());
        pdCustomerResidentialSettings.loadInfo(crs);

        // get batch
        Batch batch = null;
        // Stay numbers 20 and 90 have no inscan line, so the batch is found only for customers
        // allowed to inscan in bulk, as the newest batch of the client up to today. Other stays
        // follow the production record back through the inscan line to its note and batch.
        if ((uri.getStay().getStayNr() == 20) || (uri.getStay().getStayNr() == 90)) {
            // outscanned, or created with label
            if (crs.getInscanBulkAllowed() != 0) {
                // look if customer is inscanned in bulk
                // get newest batch for customer
                batch = pdClientDeliveryNote.getBatchForPresort(uri.getClient().getID(),
                        new java.sql.Date(System.currentTimeMillis()));
            }
        } else {
            // look for batch via the inscan line
            ClientDeliveryNoteLineScan oldcds = pdUniqueResidentialItem.getProductionInformation(uri.getID());
            if (oldcds != null) {
                ClientDeliveryNoteLine cdl = oldcds.getInscanClientDeliveryNoteLine();
                if (cdl != null) {
                    pdClientDeliveryNoteLine.loadInfo(cdl);
                    pdClientDeliveryNote.loadInfo(cdl.getClientDeliveryNote());
                    pdBatch.load(cdl.getClientDeliveryNote().getBatch());
                    batch = cdl.getClientDeliveryNote().getBatch();
                }
            }
        }

        if (batch != null) {
            pdBatchColor.loadInfo(batch.getBatchColor());
        }

        URIScanInfo uisi = new URIScanInfo();
        uisi.setId(uri.getID());
        uisi.setCustomerID(uri.getClient().getCustomer().getID());
        uisi.setCustomerNumber(uri.getClient().getCustomer().getNumber());
        uisi.setCustomerName(uri.getClient().getCustomer().getName());
        uisi.setClientID(uri.getClient().getID());
        uisi.setClientNumber(uri.getClient().getClientNumber());
        uisi.setClientName(uri.getClient().getFirstName() == null ? uri.getClient().getName()
                : uri.getClient().getName() + ", " + uri.getClient().getFirstName());
        uisi.setDepartmentNo(uri.getDepNumber());
        uisi.setDepartmentDescription(uri.getDepDescription());
        uisi.setRoomNo(uri.getDepRoomNumber());
        if (uri instanceof UniqueResidentialItemProduct) {
            UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
            uisi.setProductID(urip.getProduct().getID());
            uisi.setProductCode(urip.getProduct().getCode());
            DescriptionObject dObj = urip.getProduct().getDescription(session.getCurrentLanguage());
            uisi.setProductDescription(dObj == null ? null : dObj.getDescription());
            uisi.setSizeID(urip.getSizeDefinition().getID());
            uisi.setSizeCode(urip.getSizeDefinition().getCode());
            dObj = urip.getSizeDefinition().getDescription(session.getCurrentLanguage());
            uisi.setSizeDescription(dObj == null ? null : dObj.getDescription());
            uisi.setFinishingMethodID(urip.getFinishingMethod().getID());
            uisi.setFinishingMethodCode(urip.getFinishingMethod().getCode());
            dObj = urip.getFinishingMethod().getDescription(session.getCurrentLanguage());
            uisi.setFinishingMethodDescr(dObj == null ? null : dObj.getDescription());
        } else {
            uisi.setProductID(-1L);
            uisi.setProductCode(null);
            uisi.setProductDescription(null);
            uisi.setSizeID(-1L);
            uisi.setSizeCode(null);
            uisi.setSizeDescription(null);
            uisi.setFinishingMethodID(-1L);
            uisi.setFinishingMethodCode(null);
            uisi.setFinishingMethodDescr(null);
        }
        DescriptionObject dObj = uri.getStatus().getDescription(session.getCurrentLanguage());
        uisi.setStatusDescription(dObj == null ? null : dObj.getDescription());
        uisi.setStayNr(uri.getStay().getStayNr());
        dObj = uri.getStay().getDescription(session.getCurrentLanguage());
        uisi.setStayDescription(dObj == null ? null : dObj.getDescription());
        uisi.setStayChangeDate(uri.getLastStayDate());
        // Sorting info 1 stays empty without a batch; with one it holds the batch production code
        // and the batch colour.
        uisi.setSortingInfo1("");
        if (crs.isPresortCustomer()) {
            uisi.setSortingInfo2("" + client.getPresortNumber());
        }
        if (batch != null) {
            uisi.setSortingInfo1(batch.getBatchProductionCode(batchUsage));
            uisi.setSortingInfoColor(batch.getBatchColor().getScreenColor());
            uisi.setBatchProductionCode(uisi.getSortingInfo1());
            uisi.setBatchYear(batch.getYear());
            uisi.setBatchWeek(batch.getWeek());
            uisi.setBatchColorNumber(batch.getBatchColor().getBatchColorNumber());
            uisi.setBatchColorDescription(batch.getBatchColor().getDescription());
            pdDay.loadInfo(batch.getDay());
            dObj = batch.getDay().getDescription(session.getCurrentLanguage());
            uisi.setBatchDayDescription(dObj == null ? null : dObj.getDescription());
        }

        // Status code "20" is the only one reported as not assigned.
        uisi.setAssigned((!uri.getStatus().getCode().equals("20")));

        ArrayList flags = getFlagsList(id, allowedFlags);

        // The client's own flag is marked as a client flag, added first when the item does not
        // already carry it, and the list is re-sorted by the allowed-flag order.
        if (client.getFlag() != null) {
            pdFlag.loadInfo(client.getFlag());
            client.getFlag().setClientFlag(true);

            if (!flags.contains(client.getFlag())) {
                flags.add(0, client.getFlag());
            }
            Collections.sort(flags, new ABSUtil.MyFlagComparator(allowedFlags));
        }

        uisi.setFlags(flags);

        return uisi;
    }

    /**
     * Checks an item for inscan into the given batch and returns its scan info. Taken-out items
     * are refused. An unknown code is refused when ADDUNKNOWNIDCODE is 0, and otherwise raises
     * UnknownIDCodeException only when shouldTriggerUnknownIDException is true.
     */
    public URIScanInfo getURIforINSCAN(String idCode, long batchID, boolean bulkScan, ArrayList allowedFlags, boolean shouldTriggerUnknownIDException)
            throws ServerArchipelException {
        long id = pdUniqueResidentialItem.getUniqueResidentialItemID(idCode);
        if (id == -1) {
            // check ragged residential items - items that has been taken out
            id = pdRaggedResidentialItem.getRaggedResidentialItemID(idCode);
            if (id != -1) {
                throw new ServerArchipelException(res.getString("ItemIsTakenOut"));
            }
            int addUnknownUniqueItem = AppServer.getInstance().getIntSettingValue(
                    session.getCurrentBusinessUnit().getPlant(), "ADDUNKNOWNIDCODE");
            if (addUnknownUniqueItem == 0) {
                throw new ServerArchipelException(res.getString("IDCodeNotFound"));
            }
            
            if (shouldTriggerUnknownIDException) {
                throw new UnknownIDCodeException(res.getString("IDCodeNotFound"));
            }
        }

        // load uninque residential item
        UniqueResidentialItem uri = new UniqueResidentialItemProduct(id);
        // A missing product row is logged as a warning with the calling stack frame and the item
        // is reloaded as a plain item.
        try {
            pdUniqueResidentialItemProduct.loadInfo((UniqueResidentialItemProduct) uri, false);
        } catch (NoDataFoundException ndfe) {
            ExceptionHandlerServer.addToLogOnly(String.format("%s %s: No UniqueResidentialItemProduct found for [id= %d] / [code.Line= %s]",
                    ABSUtil.getCurrentDateTimeToString(),
                    "No data found Exception Warning",
                    id,
                    Thread.currentThread().getStackTrace()[1]));
            uri = new UniqueResidentialItem(id);
        }
        pdUniqueResidentialItem.loadInfo(uri);
        // load unique residential item details, especially flags
        pdUniqueResidentialItem.loadDetails(uri);
        // load stay
        pdStay.loadInfo(uri.getStay());
        // load department
        Client client = pdClient.getClientByID(uri.getClient().getID());
        pdClient.loadDetails(client);
        uri.setDepNumber(ABSUtil.safeLongToInt(client.getDepartmentByTypeOfClient().getNumber()));
        uri.setDepDescription(client.getDepartmentByTypeOfClient().getDescription());
        if ((client instanceof ClientResident) && ((ClientResident) client).getDepartmentRoom() != null) {
            uri.setDepRoomNumber(((ClientResident) client).getDepartmentRoom().getRoomNumber());
        }
        uri.setClient(client);

        if (uri instanceof UniqueResidentialItemProduct) {
            UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
            pdProduct.loadInfo(urip.getProduct());
            pdSizeDefinition.loadInfo(urip.getSizeDefinition());
            pdFinishingMethod.loadInfo(urip.getFinishingMethod());
        }

        // Only items in stay type 5, number 10 go through the two repeat checks below. Example:
        // inscanHours 4 and a last inscan 3 hours ago throws; after 5 hours it passes. Both
        // exceptions carry the scan info so the operator still sees the item.
        if ((uri.getStay().getStayType() == 5) && (uri.getStay().getStayNr() == 10)) {
            if (inscanHours > 0 && uri.getLastInScanDate() != null && 
                    ABSUtil.getNoHoursInBetween(uri.getLastInScanDate(), new java.util.Date()) < inscanHours) {
                PWBException ex = new PWBException(res.getString("ItemWasScannedLess") + " " 
                        + inscanHours + " " + res.getString("HoursAgo"));
                ex.setURIScanInfo(fillScanInfoForInscan(
                        uri, id, bulkScan, allowedFlags));
                throw ex;
            }
            if (pdBatch.isUIScannedInBatch(batchID, uri.getID())) {
                PWBException ex = new PWBException(res.getString("ItemAlreadyScannedIn"));
                ex.setURIScanInfo(fillScanInfoForInscan(uri, id, bulkScan, allowedFlags));
                throw ex;
            }
        }

        if (uri instanceof UniqueResidentialItemProduct) {
            UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
            // check if item has already reached maximum washings
            if ((urip.getProduct().getMaxWashes() > 0) && (urip.getNumberOfWashes() > urip.getProduct().getMaxWashes())) {
                throw new ServerArchipelException(res.getString("ItemHasReachedMaximum"));
            }
        }

        Batch batch = new Batch(batchID);
        pdBatch.load(batch);
        // A batch that belongs to one customer accepts only items of that customer.
        if (batch.getCustomer() != null && batch.getCustomer().getID() != uri.getClient().getCustomer().getID()) {
            throw new ServerArchipelException(res.getString("ItemNotScannedThis"));
        }
        // A full batch still accepts a single (non-bulk) scan when the client already has a note
        // in it, since no new note is needed.
        if (batch.isBatchFull(batchMaxWashes)) {
            if (bulkScan == false) {
                long idCDN = pdClientDeliveryNote.getClientDelNoteIDInBatch(uri.getClient().getID(),
                        batch.getID(), -1);
                if (idCDN == -1) {
                    throw new ServerArchipelException(res.getString("BatchIsFullIt"));
                }
            }
        }

        URIScanInfo uisi = fillScanInfoForInscan(uri, id, bulkScan, allowedFlags);

        return uisi;
    }

    /**
     * Builds the inscan scan info: customer, client, department, product, stay, status, batch
     * info, washing-process sorting info and flags. It is also used to attach scan info to the
     * repeat-scan exceptions in getURIforINSCAN.
     */
    private URIScanInfo fillScanInfoForInscan(UniqueResidentialItem uri, long id, boolean bulkScan, ArrayList allowedFlags) throws ServerArchipelException {
        // load customer
        pdCustomer.loadInfo(uri.getClient().getCustomer());
        pdStatus.loadInfo(uri.getStatus());
        URIScanInfo uisi = new URIScanInfo();
        uisi.setId(uri.getID());
        pdUniqueResidentialItem.loadBatchInfo(uisi);
        uisi.setCustomerID(uri.getClient().getCustomer().getID());
        uisi.setCustomerNumber(uri.getClient().getCustomer().getNumber());
        uisi.setCustomerName(uri.getClient().getCustomer().getName());
        uisi.setClientID(uri.getClient().getID());
        uisi.setClientNumber(uri.getClient().getClientNumber());
        uisi.setClientName(uri.getClient().getFirstName() == null ? uri.getClient().getName()
                : uri.getClient().getName() + ", " + uri.getClient().getFirstName());
        uisi.setDepartmentNo(uri.getDepNumber());
        uisi.setDepartmentDescription(uri.getDepDescription());
        uisi.setRoomNo(uri.getDepRoomNumber());
        if (uri instanceof UniqueResidentialItemProduct) {
            UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
            uisi.setProductID(urip.getProduct().getID());
            uisi.setProductCode(urip.getProduct().getCode());
            DescriptionObject dObj = urip.getProduct().getDescription(session.getCurrentLanguage());
            uisi.setProductDescription(dObj == null ? null : dObj.getDescription());
            uisi.setSizeID(urip.getSizeDefinition().getID());
            uisi.setSizeCode(urip.getSizeDefinition().getCode());
            dObj = urip.getSizeDefinition().getDescription(session.getCurrentLanguage());
            uisi.setSizeDescription(dObj == null ? null : dObj.getDescription());
            uisi.setFinishingMethodID(urip.getFinishingMethod().getID());
            uisi.setFinishingMethodCode(urip.getFinishingMethod().getCode());
            dObj = urip.getFinishingMethod().getDescription(session.getCurrentLanguage());
            uisi.setFinishingMethodDescr(dObj == null ? null : dObj.getDescription());
        } else {
            uisi.setProductID(-1L);
            uisi.setProductCode(null);
            uisi.setProductDescription(null);
            uisi.setSizeID(-1L);
            uisi.setSizeCode(null);
            uisi.setSizeDescription(null);
            uisi.setFinishingMethodID(-1L);
            uisi.setFinishingMethodCode(null);
            uisi.setFinishingMethodDescr(null);
        }
        DescriptionObject dObj = uri.getStatus().getDescription(session.getCurrentLanguage());
        uisi.setStatusDescription(dObj == null ? null : dObj.getDescription());
        uisi.setStayNr(uri.getStay().getStayNr());
        dObj = uri.getStay().getDescription(session.getCurrentLanguage());
        uisi.setStayDescription(dObj == null ? null : dObj.getDescription());
        uisi.setStayChangeDate(uri.getLastStayDate());

        // The item's own washing process wins over the product's; its code, description and colour
        // become the sorting info.
        if (uri instanceof UniqueResidentialItemProduct) {
            UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
            WashingProcess wp = urip.getSpecificWashingProcess();
            if (wp == null) {
                wp = urip.getProduct().getWashingProcess();
            }
            pdWashingProcess.loadInfo(wp);
            dObj = wp.getDescription(session.getCurrentLanguage());
            uisi.setSortingInfo1(wp.getCode());
            uisi.setSortingInfo2(dObj == null ? null : dObj.getDescription());
            uisi.setSortingInfoColor(wp.getColor());
        } else {
            uisi.setSortingInfo1(null);
            uisi.setSortingInfo2(null);
            uisi.setSortingInfoColor(null);
        }


        uisi.setAssigned((!uri.getStatus().getCode().equals("20")));

        ArrayList flags = getFlagsList(id, allowedFlags);
        Client client = uri.getClient();
        // The client flag is added only once its start date is today or earlier, but the list is
        // re-sorted whenever the client has a flag.
        if (client.getFlag() != null) {
            pdFlag.loadInfo(client.getFlag());
            client.getFlag().setClientFlag(true);
            if (ABSUtil.compareSQLDates(client.getFlagStartDate(),
                    new java.sql.Date(System.currentTimeMillis())) <= 0) {
                if (!flags.contains(client.getFlag())) {
                    flags.add(0, client.getFlag());
                }
            }
            Collections.sort(flags, new ABSUtil.MyFlagComparator(allowedFlags));
        }

        uisi.setFlags(flags);
        uisi.setClientPresortNumber(uri.getClient().getPresortNumber());

        return uisi;
    }

    /**
     * Registers a presort scan: locks the item, moves it to stay type 5 number 30, stores its
     * flags and records transaction 6. Batch and note data are attached only when the status code
     * is not "20" and an inscan line can be found.
     */
    public void processURIforPRESORT(long uriID,
            ArrayList allScanFlags, ArrayList allowedFlags) throws ServerArchipelException {

        UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct(uriID);
        pdUniqueResidentialItemProduct.loadInfo(urip);
        pdUniqueResidentialItem.loadInfo(urip);
        // The lock and update info are taken after both loads, so the later storeInfo writes
        // against the locked row.
        pdUniqueResidentialItem.lockAndGetUpdateInfo(urip);
        urip.setClient(pdClient.getClientByID(urip.getClient().getID()));
        pdStatus.loadInfo(urip.getStatus());

        java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());

        // set stay and date
        urip.setLastStay(urip.getStay());
        urip.setStay(new Stay(AppServer.getInstance().getStayID(5, 30, session.getLocale())));
        urip.setLastStayDate(now);
        pdUniqueResidentialItem.storeInfo(urip);

        // create residentialitemscan record
        ResidentialItemScan ris = new ResidentialItemScan(session.toUserSession(),
                urip, null, new TransactionType(6));

        // add batch and note info if item has already been inscanned and not outscanned
        if (!urip.getStatus().getCode().equals("20")) {
            ClientDeliveryNoteLineScan oldcds = pdUniqueResidentialItem.getProductionInformation(urip.getID());
            if (oldcds != null) {
                ClientDeliveryNoteLine cdl = oldcds.getInscanClientDeliveryNoteLine();
                if (cdl != null) {
                    pdClientDeliveryNoteLine.loadInfo(cdl);
                    pdClientDeliveryNote.loadInfo(cdl.getClientDeliveryNote());
                    pdBatch.load(cdl.getClientDeliveryNote().getBatch());
                    Batch batch = cdl.getClientDeliveryNote().getBatch();
                    ris.setBatchNumber(batch.getBatchNumber());
                    ris.setBatch(batch);
                    ris.setClientDeliveryNoteNumber(cdl.getClientDeliveryNote().getNoteNumber());
                    ris.setClientDeliveryNoteLine(cdl);
                }
            }
        }

        updateFlagsList(urip.getID(), allScanFlags, allowedFlags);
        ris.setAllFlags(allScanFlags);
        pdResidentialItemScan.create(ris);
    }

    /**
     * Registers a special scan: the item takes the stay and transaction type defined by the
     * SpecialScan and gets a scan record with its flags; no note or batch is touched.
     */
    public void processURIforSpecialScan(long uriID,
            ArrayList allScanFlags, ArrayList allowedFlags, SpecialScan specialScan) throws ServerArchipelException {

        UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct(uriID);
        pdUniqueResidentialItemProduct.loadInfo(urip);
        pdUniqueResidentialItem.loadInfo(urip);
        pdUniqueResidentialItem.lockAndGetUpdateInfo(urip);
        urip.setClient(pdClient.getClientByID(urip.getClient().getID()));
        pdStatus.loadInfo(urip.getStatus());

        java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());

        // set stay and date
        urip.setLastStay(urip.getStay());
        urip.setStay(specialScan.getStay());
        urip.setLastStayDate(now);
        pdUniqueResidentialItem.storeInfo(urip);

        // create residentialitemscan record
        ResidentialItemScan ris = new ResidentialItemScan(session.toUserSession(),
                urip, null, new TransactionType(specialScan.getTransactionType().getID()));

        updateFlagsList(urip.getID(), allScanFlags, allowedFlags);
        ris.setAllFlags(allScanFlags);
        pdResidentialItemScan.create(ris);
    }

    /**
     * Inscans an item into a client note. A newClientID above -1 reassigns the item before
     * locking. When the finishing method has a max sort and the note exceeds it, an existing
     * additional note is used or a copy is created. The note is then locked and stored and
     * processInscan adds the line and scan records.
     */
    public void processURIforINSCANClient(long uriID, long cdnID,
            ArrayList allScanFlags, ArrayList allowedFlags, boolean updateLabel, long newClientID) throws ServerArchipelException {

        UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct(uriID);
        pdUniqueResidentialItemProduct.loadInfo(urip);
        pdUniqueResidentialItem.loadInfo(urip);
        if (newClientID > -1) {
            urip.setClient(pdClient.getClientByID(newClientID));
            pdUniqueResidentialItem.store(urip);
        }
        pdUniqueResidentialItem.lockAndGetUpdateInfo(urip);
        urip.setClient(pdClient.getClientByID(urip.getClient().getID()));

        // check maximum sort
        ClientDeliveryNote cdn = new ClientDeliveryNote(cdnID);
        // Errors in the max-sort handling are passed to the exception handler and processing goes
        // on with whichever note was chosen up to that point.
        try {
            long finishingMethodMaxSort = HelperService.
                    getIDByCode("finishingmethod", "finishingmethod_id", "maxsort",
                    urip.getFinishingMethod().getID());
            ClientDeliveryNote additionalClientDeliveryNote = null;
            boolean exceedsMaxSort = false;
            if (finishingMethodMaxSort > 0L) {
                exceedsMaxSort = pdClientDeliveryNote.exceedsMaxSort(cdnID,
                        urip.getFinishingMethod().getID(), finishingMethodMaxSort);
                if (exceedsMaxSort) {
                    // look if additional client delivery note already exists
                    additionalClientDeliveryNote = pdClientDeliveryNote.determineAdditionalClientDeliveryNote(cdnID,
                            urip.getFinishingMethod().getID(), finishingMethodMaxSort);
                }
            }
            if (additionalClientDeliveryNote != null) {
                cdn = additionalClientDeliveryNote;
            }
            pdClientDeliveryNote.loadInfo(cdn);
            if (finishingMethodMaxSort > 0L && exceedsMaxSort && additionalClientDeliveryNote == null) {
                // create new cdn
                additionalClientDeliveryNote = (ClientDeliveryNote) cdn.makeCopy();
                additionalClientDeliveryNote.setID(-1L);
                additionalClientDeliveryNote.setNoteNumber(pdClientDeliveryNote.getNoteNumber(
                        session.getCurrentBusinessUnit().getCode()));
                additionalClientDeliveryNote.setSequenceNumber(
                        pdClientDeliveryNote.getHighestSequenceNumberInBatch(cdn.getBatch().getID()) + 1);
                additionalClientDeliveryNote.setAdditionalToNote(cdn);
                if (hasINTERNALCALC) {
                    BusinessUnit internalProcessingBU = pdCustomerActivities.getInternalBUForProduct(urip.getClient().getCustomer().getID(), urip.getProduct().getID());
                    additionalClientDeliveryNote.setInternalProcessingBU(internalProcessingBU);
                }
                if (urip.getClient().getCustomer().getCustomerResidentialSettings() == null) {
                    urip.getClient().getCustomer().setCustomerResidentialSettings(
                            new CustomerResidentialSettings(urip.getClient().getCustomer().getID()));
                }
                pdCustomerResidentialSettings.loadInfo(urip.getClient().getCustomer().getCustomerResidentialSettings());
                if (hasRESIDENTDELNOTE && urip.getClient().getCustomer().getCustomerResidentialSettings().isPresortCustomer()) {
                    additionalClientDeliveryNote.setPresortNumber(urip.getClient().getPresortNumber());
                } else {
                    additionalClientDeliveryNote.setPresortNumber(null);
                }
                additionalClientDeliveryNote.setPackingNote(null);
                pdClientDeliveryNote.create(additionalClientDeliveryNote);
                if (additionalClientDeliveryNote.getBatch() != null && additionalClientDeliveryNote.getPresortNumber() != null) {
                    createPresortBatchIfNotExists(additionalClientDeliveryNote.getBatch().getID(),
                            additionalClientDeliveryNote.getPresortNumber(),
                            additionalClientDeliveryNote.getDeliveryDate());
                }
                cdn = additionalClientDeliveryNote;
            }
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handle(e);
        }

        pdClientDeliveryNote.lockAndGetUpdateInfo(cdn);
        pdBatch.load(cdn.getBatch());

        java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());

        if (cdn.getStartInscan() == null) {
            cdn.setStartInscan(now);
        }

        // Under internal calculation, the first line of a note without an internal business unit
        // decides the process and internal business units from the item's product and draws the
        // note number from that process business unit. Errors while numbering are handled without
        // stopping the scan.
        if (hasINTERNALCALC && cdn.getInternalProcessingBU() == null) {
            ArrayList lines = pdClientDeliveryNoteLine.loadAll(cdn.getID());
            if (lines == null || lines.size() == 0) {
                BusinessUnit processingBU = null;
                processingBU = pdBusinessUnit.getBusinessUnitCodeAndDesc(
                        pdCustomerActivities.getProcessBUForProduct(cdn.getCustomer().getID(), urip.getProduct().getID()));
                if (processingBU != null) {
                    cdn.setProcessBU(processingBU);
                }
                BusinessUnit internalProcessingBU = null;
                internalProcessingBU = pdCustomerActivities.getInternalBUForProduct(cdn.getCustomer().getID(), urip.getProduct().getID());
                cdn.setInternalProcessingBU(internalProcessingBU);
                try {
                    cdn.setNoteNumber(pdClientDeliveryNote.getNoteNumber(processingBU.getCode()));
                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                }
            }
        }

        pdClientDeliveryNote.storeInfo(cdn);

        processInscan(urip, cdn, now, today, allScanFlags,
                allowedFlags, updateLabel, newClientID);
    }

    /**
     * Inscans an item in bulk into a batch. The batch is locked first; the note goes through the
     * same max-sort handling as the client variant, and then the batch header is claimed or
     * checked before processInscan records the scan.
     */
    public void processURIforINSCANBulk(long uriID, long batchID, long customerID, long routeID, long cdnID,
            ArrayList allScanFlags, ArrayList allowedFlags, boolean updateLabel, long newClientID) throws ServerArchipelException {

        java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());

        UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct(uriID);
        pdUniqueResidentialItemProduct.loadInfo(urip);
        pdUniqueResidentialItem.loadInfo(urip);
        if (newClientID > -1) {
            urip.setClient(pdClient.getClientByID(newClientID));
            pdUniqueResidentialItem.store(urip);
        }
        pdUniqueResidentialItem.lockAndGetUpdateInfo(urip);
        urip.setClient(pdClient.getClientByID(urip.getClient().getID()));

        Batch batch = new Batch(batchID);
        pdBatch.load(batch);
        pdBatch.lockAndGetUpdateInfo(batch);

        // check maximum sort
        ClientDeliveryNote cdn = new ClientDeliveryNote(cdnID);
        try {
            long finishingMethodMaxSort = HelperService.
                    getIDByCode("finishingmethod", "finishingmethod_id", "maxsort",
                    urip.getFinishingMethod().getID());
            ClientDeliveryNote additionalClientDeliveryNote = null;
            boolean exceedsMaxSort = false;
            if (finishingMethodMaxSort > 0L) {
                exceedsMaxSort = pdClientDeliveryNote.exceedsMaxSort(cdnID,
                        urip.getFinishingMethod().getID(), finishingMethodMaxSort);
                if (exceedsMaxSort) {
                    // look if additional client delivery note already exists
                    additionalClientDeliveryNote = pdClientDeliveryNote.determineAdditionalClientDeliveryNote(cdnID,
                            urip.getFinishingMethod().getID(), finishingMethodMaxSort);
                }
            }
            if (additionalClientDeliveryNote != null) {
                cdn = additionalClientDeliveryNote;
            }
            pdClientDeliveryNote.loadInfo(cdn);
            // A note without a batch takes the batch being scanned, so the copy below and
            // processInscan have one to use.
            if (cdn.getBatch() == null) {
                cdn.setBatch(batch);
            } else {
                pdBatch.load(cdn.getBatch());
            }
            if (finishingMethodMaxSort > 0L && exceedsMaxSort && additionalClientDeliveryNote == null) {
                // create new cdn
                additionalClientDeliveryNote = (ClientDeliveryNote) cdn.makeCopy();
                additionalClientDeliveryNote.setID(-1L);
                additionalClientDeliveryNote.setNoteNumber(pdClientDeliveryNote.getNoteNumber(
                        session.getCurrentBusinessUnit().getCode()));
                additionalClientDeliveryNote.setSequenceNumber(
                        pdClientDeliveryNote.getHighestSequenceNumberInBatch(cdn.getBatch().getID()) + 1);
                additionalClientDeliveryNote.setAdditionalToNote(cdn);
                if (hasINTERNALCALC) {
                    BusinessUnit internalProcessingBU = pdCustomerActivities.getInternalBUForProduct(urip.getClient().getCustomer().getID(), urip.getProduct().getID());
                    additionalClientDeliveryNote.setInternalProcessingBU(internalProcessingBU);
                }
                if (urip.getClient().getCustomer().getCustomerResidentialSettings() == null) {
                    urip.getClient().getCustomer().setCustomerResidentialSettings(
                            new CustomerResidentialSettings(urip.getClient().getCustomer().getID()));
                }
                pdCustomerResidentialSettings.loadInfo(urip.getClient().getCustomer().getCustomerResidentialSettings());
                if (hasRESIDENTDELNOTE && urip.getClient().getCustomer().getCustomerResidentialSettings().isPresortCustomer()) {
                    additionalClientDeliveryNote.setPresortNumber(urip.getClient().getPresortNumber());
                } else {
                    additionalClientDeliveryNote.setPresortNumber(null);
                }
                additionalClientDeliveryNote.setPackingNote(null);
                pdClientDeliveryNote.create(additionalClientDeliveryNote);
                if (additionalClientDeliveryNote.getBatch() != null && additionalClientDeliveryNote.getPresortNumber() != null) {
                    createPresortBatchIfNotExists(additionalClientDeliveryNote.getBatch().getID(),
                            additionalClientDeliveryNote.getPresortNumber(),
                            additionalClientDeliveryNote.getDeliveryDate());
                }
                cdn = additionalClientDeliveryNote;
            }
        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handle(e);
        }

        pdClientDeliveryNote.lockAndGetUpdateInfo(cdn);

        CustomerResidentialSettings crs = new CustomerResidentialSettings(urip.getClient().getCustomer().getID());
        pdCustomerResidentialSettings.loadInfo(crs);


        // The first scan into a batch with status 0 sets status 2, makes the batch its own bulk
        // master, assigns the route when one is given and, for presort or outscan-bulk customers,
        // the customer. A batch already in use accepts an outscan-bulk customer only when it is
        // that customer's batch.
        if (batch.getStatus() == 0) {
            batch.setStatus(2); // scanned
            batch.setBulkMasterBatch(batch);
            if (crs.isPresortCustomer() || crs.isOutscanBulk()) {
                batch.setCustomer(urip.getClient().getCustomer());
            }
            if (routeID != -1L) {
                batch.setRoute(new Route(routeID));
            }
            pdBatch.storeInfo(batch);
        } else if (crs.isOutscanBulk()) {
            if (batch.getCustomer() == null || batch.getCustomer().getID() != urip.getClient().getCustomer().getID()) {
                throw new ServerArchipelException(res.getString("CustomerIsScannedAlready"));
            }
        }

        // The start of inscan is stored only on the first item of the note.
        if (cdn.getStartInscan() == null) {
            cdn.setStartInscan(now);
            pdClientDeliveryNote.storeInfo(cdn);
        }

        processInscan(urip, cdn, now, today, allScanFlags,
                allowedFlags, updateLabel, newClientID);
    }

    /**
     * Returns the client's note in the bulk batch family of the master batch, or creates one with
     * origin 3 in the first batch with room. BatchNotFoundException is thrown when every batch in
     * the family is full.
     */
    public ClientDeliveryNote getClientDeliveryNoteForBulk(long clientID, long masterBatchID, long routeID)
            throws ServerArchipelException {

        long cdnID = pdClientDeliveryNote.getClientDelNoteIDInBulkBatch(clientID, masterBatchID);
        if (cdnID != -1) {
            ClientDeliveryNote cdn = new ClientDeliveryNote(cdnID);
            pdClientDeliveryNote.loadInfo(cdn);
            return cdn;
        }

        Batch batch = getNotFullBatch(masterBatchID);
        if (batch == null) {
            throw new BatchNotFoundException();
        }

        Route route = routeID == -1 ? null : new Route(routeID);
        RouteStop rs = null;
        Client client = pdClient.getClientByID(clientID);
        // With a route, the customer's route stop on it and its return route are loaded, so the
        // inscan delivery date can use the return route.
        if (route != null) {
            rs = pdRouteStop.getRouteStopForCustomerForRoute(client.getCustomer().getID(), route.getID());
            if (rs != null) {
                pdRouteStop.loadInfo(rs);
                if (rs.getReturnRoute() != null) {
                    pdRoute.loadInfo(rs.getReturnRoute());
                }
            }
        }

        CustomerResidentialSettings crs = new CustomerResidentialSettings(client.getCustomer().getID());
        pdCustomerResidentialSettings.loadInfo(crs);
        client.getCustomer().setCustomerResidentialSettings(crs);
        pdClient.loadClientExtraInfoForInvoicing(client);

        ClientDeliveryNote cdn = createClientDeliveryNote(batch, client,
                null, null, null, null, 0, 0, 0,
                null, null, rs,
                3, false, false, false);

        return cdn;
    }

    /**
     * The master batch is used while its status is 0 or while it has room; otherwise the batches
     * that name it as bulk master are searched in list order and the first one with room is
     * returned. Null means none has room.
     */
    private Batch getNotFullBatch(long masterBatchID) throws ServerArchipelException {
        Batch mb = new Batch(masterBatchID);
        pdBatch.load(mb);

        if (mb.getStatus() == 0) {
            return mb;
        }
        if (!mb.isBatchFull(batchMaxWashes)) {
            return mb;
        }
        SelectionCriteria sc = new SelectionCriteria();
        sc.addEqualCondition("bulkMasterBatch", masterBatchID);
        ArrayList al = pdBatch.getCollection(sc);
        if (al == null || al.size() == 0) {
            return null;
        }
        Iterator it = al.iterator();
        while (it.hasNext()) {
            Batch b = (Batch) it.next();
            // Customer residential settings are attached to each batch's customer before
            // isBatchFull is asked.
            if (b.getCustomer() != null && b.getCustomer().getCustomerResidentialSettings() == null) {
                b.setCustomer(pdCustomer.getCustomerMinimalInfo(b.getCustomer().getID()));
                CustomerResidentialSettings crs = new CustomerResidentialSettings(b.getCustomer().getID());
                pdCustomerResidentialSettings.loadInfo(crs);
                b.getCustomer().setCustomerResidentialSettings(crs);
            }
            if (!b.isBatchFull(batchMaxWashes)) {
                return b;
            }
        }
        return null;
    }

    /**
     * updateLine is called with fixed quantities 1, 0, 0, 0 for the note, product, size and
     * finishing method; -1 means no line exists, and only then is a new origin 2 line created with
     * the quantities passed in, an invoice business unit and the self payment.
     */
    private ClientDeliveryNoteLine createOrUpdateCDNLine(ClientDeliveryNote cdn, Product p, SizeDefinition s,
            FinishingMethod f, int scannedIN, int countedIN, int scannedOUT, int countedOUT) throws ServerArchipelException {
        long cdnlID = pdClientDeliveryNoteLine.updateLine(cdn.getID(), p.getID(), s.getID(), f.getID(), 1, 0, 0, 0);
        ClientDeliveryNoteLine cdnl = null;

        if (cdnlID == -1) {
            cdnl = new ClientDeliveryNoteLine();
            cdnl.setClientDeliveryNote(cdn);
            cdnl.setOrigin(2); // from inscan procedure
            cdnl.setProduct(p);
            cdnl.setSizeDefinition(s);
            cdnl.setFinishingMethod(f);
            cdnl.setQtyScannedIn(scannedIN);
            cdnl.setQtyCountedIn(countedIN);
            cdnl.setQtyScannedOut(scannedOUT);
            cdnl.setQtyCountedOut(countedOUT);
            cdnl.setInvoiceBusinessUnit(pdProduct.getInvoiceBusinessUnit(cdn.getCustomer().getID(), p.getID()));
            updateSelfPaymentOnClientDeliveryNoteLine(cdnl, cdn.getCustomer().getID(), cdn.getClient().getID());
            pdClientDeliveryNoteLine.create(cdnl);
        } else {
            cdnl = new ClientDeliveryNoteLine(cdnlID);
        }

        return cdnl;
    }

    /**
     * A client self payment above 0 from the billing info wins; otherwise the product-list value
     * for customer, product, size and finishing method is used. Incomplete input (IDs not above 0
     * or missing product, size or finishing method) leaves the line unchanged.
     */
    private void updateSelfPaymentOnClientDeliveryNoteLine(ClientDeliveryNoteLine cdnl, long customerId, long clientId)
            throws ServerArchipelException {
        if (!(customerId > 0 && clientId > 0 && cdnl != null
                && cdnl.getProduct() != null
                && cdnl.getSizeDefinition() != null
                && cdnl.getFinishingMethod() != null)) {
            return;
        }
        ClientBillingInfo cbi = new ClientBillingInfo(clientId);
        pdClientBillingInfo.loadInfo(cbi);
        if (cbi != null && cbi.getSelfPayment() > 0) {
            cdnl.setSelfPayment(cbi.getSelfPayment());
        } else {
            int sp = pdProductListPerCustomer.getPLPCSelfPayment(customerId, cdnl.getProduct().getID(), cdnl.getSizeDefinition().getID(), cdnl.getFinishingMethod().getID());
            cdnl.setSelfPayment(sp);
        }
    }

    /**
     * Adds the inscan to a note: when the item's client differs from the note's client, a note for
     * that client in the same batch is found or copied (origin 6), if the customer accepts other
     * clients or moves inactive clients to a pool client. It then updates the line, creates the
     * line scan, sets stay type 5 number 10 and records the scan.
     */
    private void processInscan(UniqueResidentialItemProduct urip, ClientDeliveryNote cdn,
            Timestamp now, Date today, ArrayList allScanFlags, ArrayList allowedFlags,
            boolean updateLabel, long newClientID) throws ServerArchipelException {
        boolean changedClient = false;
        ClientDeliveryNote cdn1 = null;
        long id = -1;
        // The client counts as inactive when comparing its inactive date with today gives less
        // than 1.
        boolean uriClientInactive = ABSUtil.compareSQLDates(urip.getClient().getDateInactive(), new java.sql.Date(System.currentTimeMillis())) < 1;
        if (cdn.getClient().getID() != urip.getClient().getID()) {
            // check if customer allows to scan into other clients
            CustomerResidentialSettings crs = new CustomerResidentialSettings(urip.getClient().getCustomer().getID());
            pdCustomerResidentialSettings.loadInfo(crs);
            // Setting 2 for accepting other clients or, for an inactive client, for allowing
            // inactive clients, enables the copy; otherwise the item is booked on the note as
            // passed in.
            if (crs.getAcceptOtherClients() == 2 || (uriClientInactive && crs.getAllowInactiveClients() == 2)) {
                if (uriClientInactive && crs.getAllowInactiveClients() == 2) {
                    Client poolClient = pdClient.getPoolClient(crs, urip.getClient());
                    if (poolClient != null) {
                        urip.setClient(poolClient);
                        changedClient = true;
                    }
                }
                // look if a copy or inscan already exists
                id = pdClientDeliveryNote.getClientDelNoteIDInBatch(urip.getClient().getID(), cdn.getBatch().getID(), 6);
                if (id == -1 && changedClient) {
                    id = pdClientDeliveryNote.getClientDelNoteIDInBatch(urip.getClient().getID(), cdn.getBatch().getID(), 2);
                }
                if (id == -1) {
                    cdn1 = (ClientDeliveryNote) cdn.makeCopy();
                    cdn1.setNoteNumber(0);
                    cdn1.setClient(urip.getClient());
                    cdn1.setCustomer(urip.getClient().getCustomer());
                    cdn1.setOrigin(6);
                    cdn1.setSequenceNumber(pdClientDeliveryNote.getHighestSequenceNumberInBatch(cdn1.getBatch().getID()) + 1);
                    if (hasINTERNALCALC) {
                        BusinessUnit internalProcessingBU = pdCustomerActivities.getInternalBUForProduct(urip.getClient().getCustomer().getID(), urip.getProduct().getID());
                        cdn1.setInternalProcessingBU(internalProcessingBU);
                    }
                    if (urip.getClient().getCustomer().getCustomerResidentialSettings() == null) {
                        urip.getClient().getCustomer().setCustomerResidentialSettings(
                                new CustomerResidentialSettings(urip.getClient().getCustomer().getID()));
                    }
                    pdCustomerResidentialSettings.loadInfo(urip.getClient().getCustomer().getCustomerResidentialSettings());
                    if (hasRESIDENTDELNOTE && urip.getClient().getCustomer().getCustomerResidentialSettings().isPresortCustomer()) {
                        cdn1.setPresortNumber(urip.getClient().getPresortNumber());
                    } else {
                        cdn1.setPresortNumber(null);
                    }
                    cdn1.setPackingNote(null);
                    pdClientDeliveryNote.create(cdn1);
                    if (cdn1.getBatch() != null && cdn1.getPresortNumber() != null) {
                        createPresortBatchIfNotExists(cdn1.getBatch().getID(), cdn1.getPresortNumber(), cdn1.getDeliveryDate());
                    }
                    // update CDN file name
                    if (updateLabel && cdn1 != null) {
                        try {
                            applicationAccessService.updateCDNResidentialPrinterQueueRecord(urip.getID(), cdn1.getID());
                        } catch (ServerArchipelException e) {
                            // do nothing
                        }
                    }

                } else {
                    if (updateLabel) {
                        try {
                            applicationAccessService.updateCDNResidentialPrinterQueueRecord(urip.getID(), id);
                        } catch (ServerArchipelException e) {
                            // do nothing
                        }
                    }
                }
            }
        } else {
            // update CDN file name
            if (updateLabel && cdn != null) {
                try {
                    applicationAccessService.updateCDNResidentialPrinterQueueRecord(urip.getID(), cdn.getID());
                } catch (ServerArchipelException e) {
                    // do nothing
                }
            }
        }


        // Only a pool-client switch moves the line onto the other client's note; otherwise the
        // line stays on the note passed in even when a copy was made.
        if (changedClient) {
            if (cdn1 != null) {
                cdn = cdn1;
            } else {
                cdn = new ClientDeliveryNote(id);
                pdClientDeliveryNote.load(cdn);
            }
        }

        ClientDeliveryNoteLine cdnl = createOrUpdateCDNLine(cdn, urip.getProduct(), urip.getSizeDefinition(),
                urip.getFinishingMethod(), 1, 0, 0, 0);

        ClientDeliveryNoteLineScan cdnls = new ClientDeliveryNoteLineScan();
        cdnls.setUniqueResidentialItem(urip);
        cdnls.setInscanClientDeliveryNoteLine(cdnl);
        cdnls.setOutscanClientDeliveryNoteLine(null);
        cdnls.setInscanTimestamp(now);
        cdnls.setOutscanTimestamp(null);
        cdnls.setDelayed(false);
        pdClientDeliveryNoteLineScan.create(cdnls);

        // update the unique residential item
        urip.setLastStay(urip.getStay());
        urip.setStay(new Stay(AppServer.getInstance().getStayID(5, 10, session.getLocale())));
        urip.setLastStayDate(now);
        urip.setLastInScanDate(now);
        pdUniqueResidentialItem.storeInfo(urip);
        updateFlagsList(urip.getID(), allScanFlags, allowedFlags);
        // create residentialitemscan record
        ResidentialItemScan ris;
        // A newClientID of 0 or below records transaction type 1; a reassigned item records 83.
        if (newClientID <= 0) {
            ris = new ResidentialItemScan(session.toUserSession(),
                    urip, cdn.getRoute(), new TransactionType(1));
        } else {
            ris = new ResidentialItemScan(session.toUserSession(),
                    urip, cdn.getRoute(), new TransactionType(83));
        }
        ris.setBatchNumber(cdn.getBatch().getBatchNumber());
        ris.setBatch(cdn.getBatch());
        ris.setClientDeliveryNoteNumber(cdn.getNoteNumber());
        ris.setClientDeliveryNoteLine(cdnl);
        ris.setAllFlags(allScanFlags);
        pdResidentialItemScan.create(ris);
    }

    /**
     * Checks an item for outscan into a batch, or late mode, and returns its scan info. The checks
     * run in this order: unknown or taken-out code, wash limit, inscan batch, rescan, batch
     * customer, out registration, bulk and presort rules, repeat-scan hours, full batch, closed
     * presort batch. Exceptions that the operator may confirm carry the scan info.
     */
    public URIScanInfo getURIforOUTSCAN(String idCode, long batchID,
            boolean bulkScan, boolean late, int presortNumber,
            ArrayList allowedFlags, boolean throwUnknownIDException) throws ServerArchipelException {

        long id = pdUniqueResidentialItem.getUniqueResidentialItemID(idCode);
        if (id == -1) {
            // check ragged residential items - items that has been taken out
            id = pdRaggedResidentialItem.getRaggedResidentialItemID(idCode);
            if (id != -1) {
                throw new ServerArchipelException(res.getString("ItemIsTakenOut"));
            }

            int addUnknownUniqueItem = AppServer.getInstance().getIntSettingValue(
                    session.getCurrentBusinessUnit().getPlant(), "ADDUNKNOWNIDCODE");

            // UnknownIDCodeException is only raised when the caller asks for it and
            // ADDUNKNOWNIDCODE is 2; otherwise a code found in another business unit reports that
            // business unit, and anything else is not found.
            if (throwUnknownIDException && addUnknownUniqueItem == 2) {
                throw new UnknownIDCodeException(res.getString("IDCodeNotFound"));
            }

            id = pdUniqueResidentialItem.getUniqueResidentialItemID(idCode, false);
            if (id > 0) {
                String bu = pdUniqueResidentialItem.getBusinessUnit(id);
                throw new ServerArchipelException(res.getString("ItemBelongsToBusiness")
                        + " " + bu);
            }

            // idcode not found
            throw new ServerArchipelException(res.getString("IDCodeNotFound"));
        }
        // load uninque residential item
        UniqueResidentialItem uri = new UniqueResidentialItemProduct(id);
        try {
            pdUniqueResidentialItemProduct.loadInfo((UniqueResidentialItemProduct) uri, false);
        } catch (NoDataFoundException ndfe) {
            uri = new UniqueResidentialItem(id);
        }
        pdUniqueResidentialItem.loadInfo(uri);

        // customer & presort number
        Client client = pdClient.getClientByID(uri.getClient().getID());
        uri.setClient(client);
        CustomerResidentialSettings crs = new CustomerResidentialSettings(client.getCustomer().getID());
        pdCustomerResidentialSettings.loadInfo(crs);
        client.getCustomer().setCustomerResidentialSettings(crs);

        if (uri instanceof UniqueResidentialItemProduct) {
            UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
            pdProduct.loadInfo(urip.getProduct());
            if (urip.getProduct().getProductGroup() != null) {
                pdProductGroup.loadInfo(urip.getProduct().getProductGroup());
            }

            pdSizeDefinition.loadInfo(urip.getSizeDefinition());
            pdFinishingMethod.loadInfo(urip.getFinishingMethod());
            // check if item has already reached maximum washings
            if ((urip.getProduct().getMaxWashes() > 0) && (urip.getNumberOfWashes() > urip.getProduct().getMaxWashes())) {
                throw new ServerArchipelException(res.getString("ItemHasReachedMaximum"));
            }
        }

        pdStay.loadInfo(uri.getStay());

        Batch batch = null;
        long idCDN = 0;
        boolean loadScanInfo = false;
        boolean askReopenPresortBatch = false;

        if (!late) {

            batch = new Batch(batchID);
            pdBatch.load(batch);

            idCDN = pdClientDeliveryNote.getClientDelNoteIDInBatch(uri.getClient().getID(),
                    batch.getID(), -1);

            Batch inscanBatch = pdClientDeliveryNoteLineScan.getInscanBatch(uri.getID());
            if (inscanBatch != null) {
                pdBatch.load(inscanBatch);
            }

            // An item inscanned into another batch must be outscanned through that batch unless
            // that batch has status 4.
            if (uri.getStay().getStayType() == 5 && uri.getStay().getStayNr() == 10) {
                if (inscanBatch != null && inscanBatch.getID() != batchID) {
                    if (inscanBatch.getStatus() != 4) {
                        throw new ServerArchipelException(res.getString("ItemMustBeScanned") + " "
                                + inscanBatch.getBatchProductionCode(batchUsage));
                    }
                }
            }

            // an item already outscanned in this batch is reported as rescanned;
            // otherwise a customer scanned in bulk must be sorted via its inscan batch
            if (uri.getStay().getStayType() == 5 && uri.getStay().getStayNr() == 20) {
                // Rescanning in its own inscan batch is offered for confirmation via PWBException
                // with itemAlreadyScannedOut set; outscan data is loaded first so it is not loaded
                // again below.
                if (inscanBatch != null && inscanBatch.getID() == batchID) {
                    // ask yes/no
                    PWBException ex = new PWBException(res.getString("ItemHasAlreadyBeen"));
                    ex.setItemAlreadyScannedOut(true);
                    try {
                        pdUniqueResidentialItem.loadInfoForOUTSCAN(uri);
                        loadScanInfo = true;
                    } catch (Exception e) {
                        throw new ServerArchipelException(res.getString("CouldNotLoadINFO"));
                    }
                    URIScanInfo uisi = fillScanInfoForOutscan(uri, late, idCDN, batch, allowedFlags, bulkScan, null, true, true);
                    ex.setURIScanInfo(uisi);
                    throw ex;
                } else {
                    if (crs.getInscanBulkAllowed() != 0 && inscanBatch != null
                            && inscanBatch.getStatus() != 4) {
                        throw new ServerArchipelException(res.getString("PleaseSortViaBatch") + " "
                                + inscanBatch.getBatchProductionCode(batchUsage));
                    }
                }
            }

            if (batch.getCustomer() != null && batch.getCustomer().getID() != uri.getClient().getCustomer().getID()) {
                throw new ServerArchipelException(res.getString("ItemBelongsToDifferent"));
            }

            if (crs.getOutRegistration() == 1) {
                throw new ServerArchipelException(res.getString("notRegisteredOut"));
            }

            if (batch.getCustomer() == null && crs.isOutscanBulk()) {
                throw new ServerArchipelException(res.getString("CustomerIsScannedOut"));
            }

            if (batch.getCustomer() == null && crs.isPresortCustomer()) {
                throw new ServerArchipelException(res.getString("CustomerIsPresortedMust"));
            }

            // A wrong presort number is refused, except for a deceased resident with the module, a
            // batch customer and a presort customer, whose existing note already carries the
            // scanned presort number.
            if (crs.isPresortCustomer() && client.getPresortNumber() != presortNumber) {
                boolean error = true;
                if (hasRESIDENTDELNOTE && batch.getCustomer() != null && crs.isPresortCustomer()) {
                    if (client instanceof ClientResident && ((ClientResident) client).getDeceseadDate() != null) {
                        Object[] cdnObjects = computeClientDeliveryNote(uri, batchID);
                        if (cdnObjects[0] != null) {
                            ClientDeliveryNote cdn = (ClientDeliveryNote) cdnObjects[0];
                            if (cdn != null && cdn.getPresortNumber()!=presortNumber) {
                                throw new ServerArchipelException(res.getString("ClientBelongsToPresort")
                                    + " " + cdn.getPresortNumber());
                            }
                            if (cdn != null && cdn.getPresortNumber()==presortNumber) {
                                error = false;
                            }
                        }
                    }
                }
                if (error) {
                    throw new ServerArchipelException(res.getString("ClientBelongsToPresort")
                            + " " + client.getPresortNumber());
                }
            }

            // Example: outscanHours 6 and a last outscan 2 hours ago raises a confirmable
            // exception. The scan info is marked as rescanned in the inscan batch only when the
            // last outscan line belongs to this batch.
            if (outscanHours > 0 && uri.getLastOutScanDate() != null && 
                    ABSUtil.getNoHoursInBetween(uri.getLastOutScanDate(), new java.util.Date()) < outscanHours) {
                PWBException ex = new PWBException(res.getString("ItemWasScannedLess") + " " 
                        + outscanHours + " " + res.getString("HoursAgo"));
                ex.setItemAlreadyScannedOut(true);
                try {
                    pdUniqueResidentialItem.loadInfoForOUTSCAN(uri);
                    loadScanInfo = true;
                } catch (Exception e) {
                    throw new ServerArchipelException(res.getString("CouldNotLoadINFO"));
                }
                URIScanInfo uisi = null;
                ClientDeliveryNoteLineScan cdnls = pdUniqueResidentialItem.getProductionInformation(uri.getID());
                if (cdnls != null && cdnls.getOutscanClientDeliveryNoteLine() != null && cdnls.getOutscanClientDeliveryNoteLine().getClientDeliveryNote() != null &&
                        cdnls.getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch() != null &&
                        cdnls.getOutscanClientDeliveryNoteLine().getClientDeliveryNote().getBatch().getID() == batchID) {
                    uisi = fillScanInfoForOutscan(uri, late, idCDN, batch, allowedFlags, bulkScan, null, true, true);
                } else {
                    uisi = fillScanInfoForOutscan(
                        uri, late, idCDN, batch, allowedFlags, bulkScan, true);
                }
                ex.setURIScanInfo(uisi);
                throw ex;
            }

            // A full batch refuses a client without a note here, except for the client's own
            // inscan batch when the customer's accept-other-clients setting is 1.
            if (batch.isBatchFull(batchMaxWashes) && idCDN == -1
                    && (inscanBatch== null || inscanBatch.getID() != batchID || crs.getAcceptOtherClients()!=1)) {
                throw new ServerArchipelException(res.getString("BatchIsFullIt"));
            }

            // check if presort batch is closed
            // allow repeated scanning at same client, as long as rdn hasn't been created yet
            if (hasRESIDENTDELNOTE && batch.getCustomer() != null && crs.isPresortCustomer()) {
                long idPb = pdPresortBatch.getUniquePresortBatch(batchID, presortNumber);
                if (idPb > 0) {
                    PresortBatch pb = new PresortBatch(idPb);
                    pdPresortBatch.loadInfo(pb);
                    if (pb.isClosed() && pb.getRdnCreated() == 2) {
                        throw new ServerArchipelException(res.getString("BatchClosedForPresort")
                                + " " + presortNumber + ". " + res.getString("ItemNotAccepted"));
                    } else if (pb.isClosed() && pb.getRdnCreated() != 2) {
                        askReopenPresortBatch = true;
                    }
                }
            }
        }

        // Late mode skips the batch checks; a batch ID of 0 or below leaves batch null, and items
        // in stay type 5 are accepted only in stay number 60.
        if (late) {
            if (batchID > 0) {
                batch = new Batch(batchID);
            } else {
                batch = null;
            }
            if (uri.getStay().getStayType() == 5 && uri.getStay().getStayNr() != 60) {
                throw new ServerArchipelException(res.getString("ItemIs") + " "
                        + uri.getStay().getDescription(session.getCurrentLanguage()));
            }
        }

        Route routeInfo = null;
        // The route shown is that of the next route stop for the customer from today at the
        // client's delivery point.
        if (pwbScanByRoute) {
            // route info. -- route + route stop
            DeliveryPoint delp = pdClient.getClientDeliveryPoint(client.getID());
            RouteStop rs = null;
            java.sql.Date dateD = new java.sql.Date(System.currentTimeMillis());
            DeliverySchemeProcedures delSchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
            rs = delSchemeProcedures.getNextRouteStopForCustomer(dateD,
                    client.getCustomer().getID(), -1, 5, false, delp == null ? -1 : delp.getID());
            if (rs != null) {
                routeInfo = rs.getRoute();
             }
        }

        if (!loadScanInfo) {
            try {
                pdUniqueResidentialItem.loadInfoForOUTSCAN(uri);
            } catch (Exception e) {
                throw new ServerArchipelException(res.getString("CouldNotLoadINFO"));
            }
        }

        URIScanInfo uisi = fillScanInfoForOutscan(
                uri, late, idCDN, batch, allowedFlags, bulkScan, routeInfo);
        if (uisi != null && askReopenPresortBatch) {
            uisi.setWarning(String.valueOf(1));
        }
        return uisi;
    }
    
    /**
     * Outscan lookup for a sort device: unknown codes never raise UnknownIDCodeException here, and
     * the sort session must cover the client's location before row and position codes are added to
     * the info.
     */
    public URIScanInfo getURIforOUTSCANSORTDEVICE(String IDCode, long batchID, boolean bulkScan, boolean late, int presortNumber, ArrayList allowedFlags, long sortSessionID) throws ServerArchipelException {
        URIScanInfo usi = getURIforOUTSCAN(IDCode, batchID, bulkScan, late, presortNumber, allowedFlags, false);
        pdLTXSortingStation.checkSortSessionLocationForClient(sortSessionID, usi.getClientID());
        pdLTXSortingStation.loadRowCodeAndPositionCode(usi, sortSessionID);
        return usi;
    }

    /**
     * The overloads below fill in null route, isRescanned false and rescannedInInscanBatch false
     * as defaults.
     */
    private URIScanInfo fillScanInfoForOutscan(UniqueResidentialItem uri, boolean late, long idCDN, Batch batch, ArrayList allowedFlags, boolean bulkScan, boolean isRescanned) throws ServerArchipelException {
        return fillScanInfoForOutscan(uri, late, idCDN, batch, allowedFlags, bulkScan, null, isRescanned);
    }

    private URIScanInfo fillScanInfoForOutscan(UniqueResidentialItem uri, boolean late, long idCDN, Batch batch, ArrayList allowedFlags, boolean bulkScan, Route routeInfo) throws ServerArchipelException {
        return fillScanInfoForOutscan(uri, late, idCDN, batch, allowedFlags, bulkScan, routeInfo, false);
    }

    private URIScanInfo fillScanInfoForOutscan(UniqueResidentialItem uri, boolean late, long idCDN, Batch batch, ArrayList allowedFlags, boolean bulkScan, Route routeInfo, boolean isRescanned) throws ServerArchipelException {
        return fillScanInfoForOutscan(uri, late, idCDN, batch, allowedFlags, bulkScan, routeInfo, isRescanned, false);
    }
    
    /**
     * Builds the outscan scan info: address, customer, client, product data, stay, status, flags,
     * route and sorting data. rescanned is reported only when both rescan flags are true.
     */
    private URIScanInfo fillScanInfoForOutscan(UniqueResidentialItem uri, boolean late, long idCDN, Batch batch, ArrayList allowedFlags, boolean bulkScan, Route routeInfo, boolean isRescanned, boolean rescannedInInscanBatch) throws ServerArchipelException {
        URIScanInfo uisi = new URIScanInfo();
        pdStatus.loadInfo(uri.getStatus());

        uisi.setId(uri.getID());
        uisi.setUriPrimaryID(uri.getPrimaryid());
        uisi.setCustomerAddressCity(uri.getClient().getCustomer().getVisitAddress().getCity());
        uisi.setCustomerAddressStreet(uri.getClient().getCustomer().getVisitAddress().getStreet());
        uisi.setCustomerAddressZIP(uri.getClient().getCustomer().getVisitAddress().getZipCode()!=null ? uri.getClient().getCustomer().getVisitAddress().getZipCode():"");
        uisi.setDepartmentNo(uri.getDepNumber());
        uisi.setDepartmentDescription(uri.getDepDescription());
        uisi.setRoomNo(uri.getDepRoomNumber());
        pdCustomer.loadInfo(uri.getClient().getCustomer());
        pdCustomerResidentialSettings.loadInfo(uri.getClient().getCustomer().getCustomerResidentialSettings());
        uisi.setCustomerID(uri.getClient().getCustomer().getID());
        uisi.setCustomerNumber(uri.getClient().getCustomer().getNumber());
        uisi.setCustomerName(uri.getClient().getCustomer().getName());
        uisi.setClientID(uri.getClient().getID());
        uisi.setClientNumber(uri.getClient().getClientNumber());
        uisi.setClientName(uri.getClient().getFirstName() == null ? uri.getClient().getName()
                : uri.getClient().getName() + ", " + uri.getClient().getFirstName());
        if ((uri instanceof UniqueResidentialItemProduct)) {
            // The warning is set when this wash reaches the limit. Example: 49 washes and a limit
            // of 50 gives 49 + 1 = 50 and warns.
            if ((((UniqueResidentialItemProduct) uri).getNumberOfWashes() + 1) == ((UniqueResidentialItemProduct) uri).getProduct().getMaxWashes()) {
                uisi.setWarning("Item has reached maximum washings.");
            }
            UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
            uisi.setProductID(urip.getProduct().getID());
            uisi.setProductCode(urip.getProduct().getCode());
            DescriptionObject dObj = urip.getProduct().getDescription(session.getCurrentLanguage());
            uisi.setProductDescription(dObj == null ? null : dObj.getDescription());
            uisi.setSizeID(urip.getSizeDefinition().getID());
            uisi.setSizeCode(urip.getSizeDefinition().getCode());
            dObj = urip.getSizeDefinition().getDescription(session.getCurrentLanguage());
            uisi.setSizeDescription(dObj == null ? null : dObj.getDescription());
            if (urip.getProduct().getProductGroup() != null) {
                uisi.setProductGroupCode(urip.getProduct().getProductGroup().getCode());
                dObj = urip.getProduct().getProductGroup().getDescription(session.getCurrentLanguage());
                uisi.setProductGroupDescription(dObj == null ? null : dObj.getDescription());
            }
            uisi.setFinishingMethodID(urip.getFinishingMethod().getID());
            uisi.setFinishingMethodCode(urip.getFinishingMethod().getCode());
            dObj = urip.getFinishingMethod().getDescription(session.getCurrentLanguage());
            uisi.setFinishingMethodDescr(dObj == null ? null : dObj.getDescription());
            uisi.setFinishingMethodPrintStickerAtOutscan(urip.getFinishingMethod().isPrintStickerAtOutscan());
        } else {
            uisi.setProductID(-1L);
            uisi.setProductCode(null);
            uisi.setProductDescription(null);
            uisi.setSizeID(-1L);
            uisi.setSizeCode(null);
            uisi.setSizeDescription(null);
            uisi.setFinishingMethodID(-1L);
            uisi.setFinishingMethodCode(null);
            uisi.setFinishingMethodDescr(null);
            uisi.setFinishingMethodPrintStickerAtOutscan(false);
        }
        DescriptionObject dObj = uri.getStatus().getDescription(session.getCurrentLanguage());
        uisi.setStatusDescription(dObj == null ? null : dObj.getDescription());
        uisi.setStayNr(uri.getStay().getStayNr());
        dObj = uri.getStay().getDescription(session.getCurrentLanguage());
        uisi.setStayDescription(dObj == null ? null : dObj.getDescription());
        uisi.setStayChangeDate(uri.getLastStayDate());
        uisi.setAssigned((!uri.getStatus().getCode().equals("20")));

        // For customers allowed to inscan in bulk, when this client has no note and neither the
        // customer nor an origin 4 batch has one, the marker "xxx" is appended to the warning.
        if (!late) {
            if (idCDN <= 0 && uri.getClient().getCustomer().getCustomerResidentialSettings().getInscanBulkAllowed() != 0) {
                if (batch == null || batch.getOrigin() != 4) { 
                    long idCDN2 = pdClientDeliveryNote.getAnyClientDelNoteIDInBatch(uri.getClient().getCustomer().getID(),
                            batch ==null ? 0 : batch.getID(), -1);
                    if (idCDN2 <= 0) {
                        uisi.setWarning(uisi.getWarning() + "xxx");
                    }
                }
            }
        }

        ArrayList flags = getFlagsList(uri.getID(), allowedFlags);

        if (uri.getClient().getFlag() != null) {
            // The client flag is added only from its start date on, but the list is re-sorted
            // whenever the client has a flag.
            if (ABSUtil.compareSQLDates(uri.getClient().getFlagStartDate(),
                    new java.sql.Date(System.currentTimeMillis())) <= 0) {
                pdFlag.loadInfo(uri.getClient().getFlag());
                uri.getClient().getFlag().setClientFlag(true);
                if (!flags.contains(uri.getClient().getFlag())) {
                    flags.add(0, uri.getClient().getFlag());
                }
            }
            Collections.sort(flags, new ABSUtil.MyFlagComparator(allowedFlags));
        }

        uisi.setFlags(flags);

        uisi.setRouteNumber(routeInfo != null ? routeInfo.getRouteNumber() : 0);
        uisi.setRouteDescription(routeInfo != null ? routeInfo.getDescription() : null);
        fillSortingInfoForOutscan(uri, uisi, batch ==null ? 0 : batch.getID(), isRescanned);
        uisi.setRescanned(isRescanned && rescannedInInscanBatch);
        return uisi;
    }

    /**
     * Sets the sorting fields from the customer's outscan sort type. Private persons get sorting
     * text only for types 3 to 6. Types 1, 2, 4 and 5 put the client sorting text in field 1, type
     * 7 puts it in field 2, type 6 uses the client number, and other types leave both empty.
     */
    private void fillSortingInfoForOutscan(UniqueResidentialItem uri, URIScanInfo uisi, long batchID, boolean isRescanned) throws ServerArchipelException {
        int outScanSortBatchInfoType = uri.getClient().getCustomer().getCustomerResidentialSettings().getOutScanSort();
        Client client = uri.getClient();

        uisi.setSortingInfo(outScanSortBatchInfoType); 

        if (client instanceof ClientPrivatePerson && outScanSortBatchInfoType != 6 && outScanSortBatchInfoType != 5 && outScanSortBatchInfoType != 4 && outScanSortBatchInfoType != 3) {
            return;
        }
        String str1 = null;
        String str2 = null;

        switch (outScanSortBatchInfoType) {
            case 1:
            case 2:
            case 4:
            case 5: {
                String hlp = pdClient.getClientSortingInfo(outScanSortBatchInfoType, client.getID(), client instanceof ClientPrivatePerson);
                str1 = hlp;
                str2 = null;
                break;
            }
            case 3:
            case 7: {
                if (outScanSortBatchInfoType == 7) {
                    str2 = pdClient.getClientSortingInfo(outScanSortBatchInfoType, client.getID(), client instanceof ClientPrivatePerson);
                    str1 = null;
                } else {
                    str1 = null;
                    str2 = null;
                }
                break;
            }
            case 6: {
                str1 = "" + client.getClientNumber();
                str2 = null;
                break;
            }
            default: {
                str1 = null;
                str2 = null;
            }
        }
        
        // A rescanned item shows the box number of its note or, without one, the next free box
        // number in the batch for the client's presort number.
        if (isRescanned) {
            ClientDeliveryNote cdn = null;
            int boxNumber = 0;
            Object[] cdnObjects = computeClientDeliveryNote(uri, batchID);
            if (cdnObjects[0] != null) {
                cdn = (ClientDeliveryNote) cdnObjects[0];
                boxNumber = cdn.getBoxNumber();
            } else {
                boolean presort = uri.getClient().getCustomer().getCustomerResidentialSettings().isPresortCustomer();
                boxNumber = pdClientDeliveryNote.getHighestBoxNumberInBatch(batchID, 
                        presort ? client.getPresortNumber() : 0) + 1;
            }
            uisi.setBoxNumber(boxNumber);
        }

        uisi.setSortingInfo1(str1);
        uisi.setSortingInfo2(str2);
    }

    /**
     * Returns note, line and line scan in that order; any of them may be null. Items in stay 10 or
     * 15 use their inscan line; others, or an inscan note that is closed or belongs to another
     * client when the customer does not accept other clients (setting 1), fall back to a note in
     * the batch.
     */
    private Object[] computeClientDeliveryNote(UniqueResidentialItem uri, long batchID) throws ServerArchipelException {
        ClientDeliveryNote cdn = null;
        ClientDeliveryNoteLine cdnl = null;
        ClientDeliveryNoteLineScan cdnls = null;

        if (uri.getStay().getStayNr() != 10 && uri.getStay().getStayNr() != 15) {
            cdn = getClientDeliveryNoteFromIdBatch(uri, batchID);
        } else {
            // inscanned or inscan ok
            cdnls = pdClientDeliveryNoteLineScan.getClientDeliveryNoteLineScan(uri.getID());
            if (cdnls == null) {
                cdn = getClientDeliveryNoteFromIdBatch(uri, batchID);
            } else {
                cdnl = cdnls.getInscanClientDeliveryNoteLine();
                pdClientDeliveryNoteLine.loadInfo(cdnl);
                cdn = cdnl.getClientDeliveryNote();
                pdClientDeliveryNote.loadInfo(cdn);
                // check if correct cdn
                if (cdn.getClient().getID() != uri.getClient().getID()
                        && uri.getClient().getCustomer().getCustomerResidentialSettings().getAcceptOtherClients() != 1) {
                    cdn = null;
                    cdnl = null;
                    cdn = getClientDeliveryNoteFromIdBatch(uri, batchID);
                } else if (cdn.getClosingDate() != null) {
                    // a closed cdn is not reused; use another cdn, if one exists
                    cdn = null;
                    cdnl = null;
                    cdn = getClientDeliveryNoteFromIdBatch(uri, batchID);
                }
            }
        }

        return new Object[]{cdn, cdnl, cdnls};
    }

    /**
     * A note this item was outscanned on in the batch is preferred; otherwise the client's note in
     * the batch is used. Null when neither exists.
     */
    private ClientDeliveryNote getClientDeliveryNoteFromIdBatch(UniqueResidentialItem uri, long batchID) throws ServerArchipelException {
        ClientDeliveryNote cdn = null;
        long idCDN = -1;
        idCDN = pdClientDeliveryNote.getClientDelNoteIDInBatchFromOutscan(batchID,
                uri.getID());
        if (idCDN < 0) {
            idCDN = pdClientDeliveryNote.getClientDelNoteIDInBatch(uri.getClient().getID(),
                    batchID, -1, true);
        }
        if (idCDN > 0) {
            cdn = new ClientDeliveryNote(idCDN);
            pdClientDeliveryNote.loadInfo(cdn);
        }
        return cdn;
    }

    public ClientDeliveryNote processURIForOUTSCAN(long uriID, long batchID, boolean accept,
            ArrayList scanFlags, boolean late, boolean updateLabel, ArrayList allowedFlags) throws ServerArchipelException {
        // Passes -1 for cdnIDToUse and does not reopen a presort batch.
        return processURIForOUTSCAN(uriID, batchID, accept, scanFlags, late, updateLabel, allowedFlags, -1, false);
    }

    public ClientDeliveryNote processURIForOUTSCAN(long uriID, long batchID, boolean accept, ArrayList scanFlags,
            boolean late, boolean updateLabel, ArrayList allowedFlags, long cdnIDToUse, boolean reopenPresortBatch) throws ServerArchipelException {
        // Passes -1 for moveToClientID, so no move to another client takes place.
        return processURIForOUTSCAN(uriID, batchID, accept, scanFlags, late, updateLabel,
                allowedFlags, cdnIDToUse, reopenPresortBatch, -1);
    }

    /**
     * Outscans an item: it finds or creates a note, updates the line and line scan, sets stay 5/20
     * with one more wash, removes type 20 flags and records transaction 2 (accept) or 0. Late mode
     * only sets stay 5/70 with transaction 5 or 0. moveToClientID is not passed on by the shorter
     * overloads, and cdnIDToUse only by the nine-argument one.
     */
    public ClientDeliveryNote processURIForOUTSCAN(long uriID, long batchID, boolean accept, ArrayList scanFlags,
            boolean late, boolean updateLabel, ArrayList allowedFlags, long cdnIDToUse, boolean reopenPresortBatch, long moveToClientID) throws ServerArchipelException {
        // The product row is optional; without it the item is handled as a plain item.
        UniqueResidentialItem uri = new UniqueResidentialItemProduct(uriID);
        try {
            pdUniqueResidentialItemProduct.loadInfo((UniqueResidentialItemProduct) uri);
        } catch (NoDataFoundException ndfe) {
            uri = new UniqueResidentialItem(uriID);
        }
        Batch batch = null;
        if (batchID > 0) {
            batch = new Batch(batchID);
            pdBatch.load(batch);
        }

        pdUniqueResidentialItem.loadInfo(uri);
        Client client = pdClient.getClientByID(uri.getClient().getID());
        pdCustomer.loadInfo(client.getCustomer());
        uri.setClient(client);
        CustomerResidentialSettings crs = new CustomerResidentialSettings(client.getCustomer().getID());
        pdCustomerResidentialSettings.loadInfo(crs);
        client.getCustomer().setCustomerResidentialSettings(crs);

        ClientDeliveryNote cdn = null;
        ClientDeliveryNoteLine cdnl = null;
        ClientDeliveryNoteLineScan cdnls = null;
        if (!late) {
            pdStay.loadInfo(uri.getStay());

            // A caller-given note ID wins over the note search.
            if (cdnIDToUse != -1) {
                cdn = new ClientDeliveryNote(cdnIDToUse);
                pdClientDeliveryNote.loadInfo(cdn);
            } else {
                Object[] cdnObjects = computeClientDeliveryNote(uri, batchID);
                if (cdnObjects[0] != null) {
                    cdn = (ClientDeliveryNote) cdnObjects[0];
                }
                if (cdnObjects[1] != null) {
                    cdnl = (ClientDeliveryNoteLine) cdnObjects[1];
                }
                if (cdnObjects[2] != null) {
                    cdnls = (ClientDeliveryNoteLineScan) cdnObjects[2];
                }
            }

            // Without a note, a new one is created with origin 4 from outscan. For a resident who
            // died before today, a moveToClientID above -1 books it on that client while keeping
            // the customer and its settings.
            if (cdn == null) {
                if (moveToClientID > -1 && uri.getClient() instanceof ClientResident
                        && ((ClientResident) uri.getClient()).getDeceseadDate() != null
                        && ((ClientResident) uri.getClient()).getDeceseadDate().before(new java.sql.Date(System.currentTimeMillis()))
                        && uri.getClient().getCustomer() != null && crs != null) {

                    Customer cs = uri.getClient().getCustomer();
                    cs.setCustomerResidentialSettings(crs);
                    client = pdClient.getClientByID(moveToClientID);
                    pdClient.loadClientExtraInfoForInvoicing(client);
                    client.setCustomer(cs);
                    uri.setClient(client);
                } else {
                    pdClient.loadClientExtraInfoForInvoicing(uri.getClient());
                }
                cdn = createClientDeliveryNote(batch, uri.getClient(),
                        "", null, "", null, 0, 0, 0, "", null, null,
                        4, true, uri.getClient().getCustomer().getCustomerResidentialSettings().isOutscanBulk(),
                        uri.getClient().getCustomer().getCustomerResidentialSettings().isPresortCustomer());
            } else {
                // An existing note gets its outscan start time and, when not outscanned in bulk, a
                // box number if it still has 0; it is stored only when one of these changed.
                boolean somethingChanged = false;
                somethingChanged = updateCDNStartOutscanDate(cdn);
                // update boxnumber if not outscan in bulk
                if (!uri.getClient().getCustomer().getCustomerResidentialSettings().isOutscanBulk()) {
                    if (cdn.getBoxNumber() == 0) {
                        cdn.setBoxNumber(pdClientDeliveryNote.getHighestBoxNumberInBatch(batch.getID(), 
                                uri.getClient().getCustomer().getCustomerResidentialSettings().isPresortCustomer() ? 
                                client.getPresortNumber() : 0) + 1);
                        somethingChanged = true;
                    }
                }
                if (somethingChanged) {
                    pdClientDeliveryNote.store(cdn);
                }
            }

            UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;

            if (hasINTERNALCALC) {
                BusinessUnit internalProcessingBU = pdCustomerActivities.getInternalBUForProduct(urip.getClient().getCustomer().getID(), urip.getProduct().getID());
                cdn.setInternalProcessingBU(internalProcessingBU);
            }
            // The presort number is refreshed only for clients with a number above 0.
            if (urip.getClient().getPresortNumber() > 0) {
                if (hasRESIDENTDELNOTE && urip.getClient().getCustomer() != null
                        && urip.getClient().getCustomer().getCustomerResidentialSettings().isPresortCustomer()) {
                    cdn.setPresortNumber(urip.getClient().getPresortNumber());
                } else {
                    cdn.setPresortNumber(null);
                }
            }
            pdClientDeliveryNote.storeInfo(cdn);
            // For a customer batch and a presort client, a missing presort batch is created open,
            // and a closed one is reopened with the note's delivery date when reopenPresortBatch
            // is set.
            if (hasRESIDENTDELNOTE && batch.getCustomer() != null && client.getCustomer().getCustomerResidentialSettings().isPresortCustomer()) {
                if (client.getPresortNumber() > 0) {
                    long pbID = pdPresortBatch.getUniquePresortBatch(batch.getID(), client.getPresortNumber());
                    if (pbID == 0) {
                        PresortBatch pb = new PresortBatch();
                        pb.setBatch(batch);
                        pb.setClosed(false);
                        pb.setDeliveryDate(cdn.getDeliveryDate());
                        pb.setPresortNumber(client.getPresortNumber());
                        pdPresortBatch.create(pb);
                    } else if (reopenPresortBatch) {
                        PresortBatch pb = new PresortBatch(pbID);
                        pdPresortBatch.loadInfo(pb);
                        pb.setClosed(false);
                        pb.setDeliveryDate(cdn.getDeliveryDate());
                        pdPresortBatch.store(pb);
                    }
                }
            }

            // Line, line scan and item are updated in this order, since the line scan links to the
            // line and the item update changes the stay the line scan reads.
            cdnl = createUpdateClientDeliveryNoteLineForOutscan(cdn, cdnl, urip);

            createUpdateClientDNLScanForOutscan(uri, cdn, cdnl, cdnls);

            updateResidentialItemAtOutscan(uri);

            updateFlagsList(uri.getID(), scanFlags, allowedFlags);

            // solve comment at inscan tablet

            pdUniqueResidentialItemFlag.removeFlags(uri.getID(), new Date(System.currentTimeMillis()), 20);

            // Accept records transaction type 2, otherwise 0.
            long transactionTypeID = accept ? 2 : 0;
            makeResidentialItemScan(uri, cdn, cdnl, batch, transactionTypeID, scanFlags);
        } else {
            // Late mode only moves the item to stay type 5 number 70, updates its flags, removes
            // type 20 flags and records transaction 5 or 0 without note or batch.
            long stayID = AppServer.getInstance().getStayID(5, 70, session.getLocale());
            uri.setLastStay(uri.getStay());
            uri.setStay(new Stay(stayID));
            uri.setLastStayDate(
                    new Timestamp(System.currentTimeMillis()));
            pdUniqueResidentialItem.store(uri);

            long transactionTypeID = accept ? 5 : 0;
            updateFlagsList(uri.getID(), scanFlags, allowedFlags);
            pdUniqueResidentialItemFlag.removeFlags(uri.getID(), new Date(System.currentTimeMillis()), 20);
            makeResidentialItemScan(uri, null, null, null, transactionTypeID, scanFlags);
        }

        // update CDN file name
        if (updateLabel && cdn != null) {
            try {
                applicationAccessService.updateCDNResidentialPrinterQueueRecord(uriID, cdn.getID());
            } catch (ServerArchipelException e) {
                // do nothing
            }
        }

        // fill in the route number
        if (cdn != null && cdn.getRoute() != null) {
            // The route number is read from the route table; on error it is set to -1 and the note
            // is still returned.
            try {
                long nr = HelperService.getIDByCode("ROUTE", "ROUTE_ID", "ROUTENUMBER", cdn.getRoute().getID());
                cdn.getRoute().setRouteNumber((int) nr);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
                cdn.getRoute().setRouteNumber(-1);
            }
        }
        
        return cdn;
    }

    /**
     * Returns true only when the note had no outscan start yet, so the caller knows to store it.
     */
    public boolean updateCDNStartOutscanDate(ClientDeliveryNote cdn) {
        if (cdn.getStartOutscan() == null) {
            cdn.setStartOutscan(new java.sql.Timestamp(System.currentTimeMillis()));
            return true;
        }
        return false;
    }

    /**
     * Moves the item to stay type 5 number 20, stamps last stay and last outscan with now, adds
     * one wash and stores it. Example: 12 washes become 13.
     */
    protected void updateResidentialItemAtOutscan(UniqueResidentialItem uri) throws ServerArchipelException {
        long stayID = AppServer.getInstance().getStayID(5, 20, session.getLocale());

        uri.setLastStay(uri.getStay());
        uri.setStay(new Stay(stayID));
        uri.setLastStayDate(
                new Timestamp(System.currentTimeMillis()));
        uri.setLastOutScanDate(
                new Timestamp(System.currentTimeMillis()));
        uri.setNumberOfWashes(uri.getNumberOfWashes() + 1);
        pdUniqueResidentialItem.store(uri);
    }

    /**
     * An existing line scan gets the outscan line added; otherwise a new outscan-only line scan is
     * created.
     */
    protected void createUpdateClientDNLScanForOutscan(UniqueResidentialItem uri,
            ClientDeliveryNote cdn, ClientDeliveryNoteLine cdnl, ClientDeliveryNoteLineScan cdnls) throws ServerArchipelException {
        cdnls = getClientDNLScanForOutscan(uri, cdnls);
        if (cdnls == null) {
            createClientDNLScanForOutscan(uri, cdn, cdnl);
        } else {
            updateClientDNLScanForOutscan(uri, cdn, cdnl, cdnls);
        }
    }

    protected ClientDeliveryNoteLineScan getClientDNLScanForOutscan(UniqueResidentialItem uri,
            ClientDeliveryNoteLineScan cdnls) throws ServerArchipelException {
        // The line scan is looked up only when none was passed and the stay number is neither 10
        // nor 20.
        if ((cdnls == null) && (uri.getStay().getStayNr() != 10) && (uri.getStay().getStayNr() != 20)) {
            cdnls = pdClientDeliveryNoteLineScan.getClientDeliveryNoteLineScan(uri.getID());
        }
        return cdnls;
    }

    protected void createClientDNLScanForOutscan(UniqueResidentialItem uri,
            ClientDeliveryNote cdn, ClientDeliveryNoteLine cdnl) throws ServerArchipelException {
        ClientDeliveryNoteLineScan cdnls = new ClientDeliveryNoteLineScan();
        cdnls.setUniqueResidentialItem(uri);
        cdnls.setOutscanClientDeliveryNoteLine(cdnl);
        cdnls.setOutscanTimestamp(new Timestamp(System.currentTimeMillis()));
        // Stay numbers 60 and 70 mark the outscan as delayed; the note's emptied value becomes the
        // box load.
        if ((uri.getStay().getStayNr() == 60) || (uri.getStay().getStayNr() == 70)) {
            cdnls.setDelayed(true);
        } else {
            cdnls.setDelayed(false);
        }
        cdnls.setBoxLoad(cdn.getEmptied());
        pdClientDeliveryNoteLineScan.create(cdnls);
    }

    protected void updateClientDNLScanForOutscan(UniqueResidentialItem uri, ClientDeliveryNote cdn,
            ClientDeliveryNoteLine cdnl, ClientDeliveryNoteLineScan cdnls) throws ServerArchipelException {
        cdnls.setOutscanClientDeliveryNoteLine(cdnl);
        cdnls.setOutscanTimestamp(new Timestamp(System.currentTimeMillis()));
        if ((uri.getStay().getStayNr() == 60) || (uri.getStay().getStayNr() == 70)) {
            cdnls.setDelayed(true);
        } else {
            cdnls.setDelayed(false);
        }
        cdnls.setBoxLoad(cdn.getEmptied());
        pdClientDeliveryNoteLineScan.store(cdnls);
    }

    /**
     * Counts one more outscanned item on the line and stores it.
     */
    protected void updateClientDeliveryNoteLineForOutscan(ClientDeliveryNoteLine cdnl) throws ServerArchipelException {
        cdnl.setQtyScannedOut(
                cdnl.getQtyScannedOut() + 1);
        pdClientDeliveryNoteLine.store(cdnl);
    }

    protected ClientDeliveryNoteLine createClientDeliveryNoteLineForOutscan(ClientDeliveryNote cdn,
            UniqueResidentialItemProduct urip) throws ServerArchipelException {
        ClientDeliveryNoteLine cdnl = new ClientDeliveryNoteLine();
        cdnl.setClientDeliveryNote(cdn);
        cdnl.setOrigin(4); // from outscan procedure
        cdnl.setProduct(urip.getProduct());
        cdnl.setSizeDefinition(urip.getSizeDefinition());
        cdnl.setFinishingMethod(urip.getFinishingMethod());
        cdnl.setQtyScannedOut(1);
        cdnl.setInvoiceBusinessUnit(pdProduct.getInvoiceBusinessUnit(urip.getClient().getCustomer().getID(), urip.getProduct().getID()));
        updateSelfPaymentOnClientDeliveryNoteLine(cdnl, urip.getClient().getCustomer().getID(), urip.getClient().getID());
        cdnl.setID(pdClientDeliveryNoteLine.create(cdnl));
        return cdnl;
    }

    /**
     * Uses the line passed in when there is one; otherwise finds the note's line for product, size
     * and finishing method and increments it, or creates a new one with one outscanned item.
     */
    protected ClientDeliveryNoteLine createUpdateClientDeliveryNoteLineForOutscan(ClientDeliveryNote cdn,
            ClientDeliveryNoteLine cdnl, UniqueResidentialItemProduct urip) throws ServerArchipelException {
        if (cdnl == null) {
            // check if exists
            long cdnlID = pdClientDeliveryNoteLine.getUniqueClientDeliveryNoteLine(cdn.getID(),
                    urip.getProduct().getID(), urip.getSizeDefinition().getID(), urip.getFinishingMethod().getID());
            if (cdnlID > 0) {
                cdnl = new ClientDeliveryNoteLine(cdnlID);
                pdClientDeliveryNoteLine.loadInfo(cdnl);
                updateClientDeliveryNoteLineForOutscan(cdnl);
            } else {
                cdnl = createClientDeliveryNoteLineForOutscan(cdn, urip);
            }
        } else {
            updateClientDeliveryNoteLineForOutscan(cdnl);
        }

        return cdnl;
    }

    /**
     * For a non-late outscan of a resident who died before today, returns the first client of the
     * customer found by the criteria below, or Client(-1) when none is found. Every other case
     * returns null.
     */
    public Client getClientToMove(long uriID, boolean late) throws ServerArchipelException {
        UniqueResidentialItem uri = new UniqueResidentialItemProduct(uriID);
        try {
            pdUniqueResidentialItemProduct.loadInfo((UniqueResidentialItemProduct) uri);
        } catch (NoDataFoundException ndfe) {
            uri = new UniqueResidentialItem(uriID);
        }
        pdUniqueResidentialItem.loadInfo(uri);
        Client client = pdClient.getClientByID(uri.getClient().getID());
        pdCustomer.loadInfo(client.getCustomer());
        uri.setClient(client);
        CustomerResidentialSettings crs = new CustomerResidentialSettings(client.getCustomer().getID());
        pdCustomerResidentialSettings.loadInfo(crs);
        client.getCustomer().setCustomerResidentialSettings(crs);
        if (!late) {
            pdStay.loadInfo(uri.getStay());
            if ((uri.getClient() instanceof ClientResident) && ((ClientResident) uri.getClient()).getDeceseadDate() != null
                    && ((ClientResident) uri.getClient()).getDeceseadDate().before(new java.sql.Date(System.currentTimeMillis()))) {
                ArrayList clients = new ArrayList();
                try {
                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("customer", 1, uri.getClient().getCustomer().getID(), 9);
                    sc.addCondition("clientType", 1, 1, 9);
                    sc.addCondition("dateInactive", 3, new java.sql.Date(System.currentTimeMillis()), 9);
                    sc.addCondition("dateActive", 6, new java.sql.Date(System.currentTimeMillis()), 9);
                    clients = pdClient.getCollectionForCombo(sc);
                } catch (Exception ex) {
                    ExceptionHandler.handle(ex);
                }
                if (clients.size() > 0) {
                    return (Client) clients.get(0);
                } else {
                    return new Client(-1);
                }
            }
        } 
        return null;
    }

    /**
     * Records a scan with the item's business unit, primary ID, customer, client, room, product
     * data, status, stay, workstation and the current year, week and day. Note, line and batch may
     * be null, as in late mode.
     */
    void makeResidentialItemScan(UniqueResidentialItem uri, ClientDeliveryNote cdn, ClientDeliveryNoteLine cdnl,
            Batch batch, long transactionTypeID, ArrayList scanFlags) throws ServerArchipelException {
        // create residentialitemscan record
        ResidentialItemScan ris = new ResidentialItemScan();
        ris.setScanTimestamp(
                new java.sql.Timestamp(System.currentTimeMillis()));
        ris.setUniqueResidentialItem(uri);
        ris.setBusinessUnit(uri.getBusinessunit());
        ris.setPrimaryID(uri.getPrimaryid());
        ris.setCustomer(uri.getClient().getCustomer());
        ris.setClient(uri.getClient());
        if (uri.getClient() instanceof ClientResident) {
            ris.setDepartmentRoom(((ClientResident) uri.getClient()).getDepartmentRoom());
        }
        if ((uri instanceof UniqueResidentialItemProduct)) {
            UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct) uri;
            ris.setProduct(urip.getProduct());
            ris.setSizeDefinition(urip.getSizeDefinition());
            ris.setFinishingMethod(urip.getFinishingMethod());
        }
        ris.setStatus(uri.getStatus());
        ris.setStay(uri.getStay());
        ris.setScanStation(session.getWorkstationCode());
        if (cdn != null) {
            ris.setRoute(cdn.getRoute());
        }
        ris.setYear(ABSUtil.getYearNumber(new java.sql.Date(System.currentTimeMillis())));
        ris.setWeek(ABSUtil.getWeekNumber(new java.sql.Date(System.currentTimeMillis())));
        ris.setDayNo(ABSUtil.getABSDayOfWeek(new java.sql.Date(System.currentTimeMillis())));
        ris.setTransactionType(new TransactionType(transactionTypeID));
        ris.setBatch(batch);
        if (batch != null) {
            ris.setBatchNumber(batch.getBatchNumber());
        }
        if (cdn != null) {
            ris.setClientDeliveryNoteNumber(cdn.getNoteNumber());
        }
        ris.setClientDeliveryNoteLine(cdnl);

        ris.setAllFlags(scanFlags);

        pdResidentialItemScan.create(ris);
    }

    // **********************  FLAG UTILITY PROCS  **********************
    /**
     * This method returns a list of flags belonging to a unique residential
     * item, minus the flags that should not be seen by this user according to
     * the list of allowed flags
     *
     */
    public ArrayList getFlagsList(long uniqueItemID, ArrayList allowedFlags) throws ServerArchipelException {

        // A null result from the data layer becomes an empty list; a null allowedFlags keeps every
        // flag.
        ArrayList allFlags = pdUniqueResidentialItemFlag.loadAll(uniqueItemID, true);
        if (allFlags == null) {
            allFlags = new ArrayList();
        } // remove all the flags that the user may not see
        Iterator it = allFlags.iterator();
        while (it.hasNext()) {
            Flag flag = (Flag) it.next();
            if (allowedFlags != null && !allowedFlags.contains(flag)) {
                it.remove();
            }
        }

        Collections.sort(allFlags, new ABSUtil.MyFlagComparator(allowedFlags));

        return allFlags;
    }

    /**
     * Adds the item's non-confirm flags to the scan flags, marks removable
     * flags for deletion and stores the item's flags.
     *
     * @param uiID
     * @param scanFlags
     * @param allowedFlags
     * @throws ServerArchipelException
     */
    public void updateFlagsList(long uiID, ArrayList scanFlags,
            ArrayList allowedFlags) throws ServerArchipelException {
        // A null allowedFlags becomes an empty list, so every flag is then dropped and an empty
        // list is stored.
        if (allowedFlags == null) {
            allowedFlags = new ArrayList();
        }
        ArrayList uiFlags = getFlagsList(uiID, allowedFlags);
        if (uiFlags != null && uiFlags.size() != 0) {
            Iterator it = uiFlags.iterator();
            while (it.hasNext()) {
                Flag flag = (Flag) it.next();
                //get corresponding options
                int index = allowedFlags.indexOf(flag);
                if (index != -1) {
                    FlagOptions fo = (FlagOptions) allowedFlags.get(allowedFlags.indexOf(flag));
                    // if not a confirm flag then add to list of flags to display at outone
                    if (!fo.isConfirm()) {
                        if (scanFlags == null) {
                            scanFlags = new ArrayList();
                        }
                        if (!scanFlags.contains(flag)) {
                            scanFlags.add(new ScanFlag(flag, null));
                        }
                    }
                    if (((Object) flag) instanceof UniqueResidentialItemFlag) {
                        UniqueResidentialItemFlag uiFlag = (UniqueResidentialItemFlag) (Object) flag;
                        // A removable non-confirm flag is deleted directly; a removable confirm
                        // flag is deleted only when the scan response for it is "Y".
                        if (fo.isRemove()) {
                            if (!fo.isConfirm()) {
                                uiFlag.setDbFlag('D');
                            } else {
                                if (scanFlags != null) {
                                    int sIndex = scanFlags.indexOf(flag);
                                    if (sIndex != -1) {
                                        ScanFlagVO sFlag = ScanFlagVO.extractVO(
                                                scanFlags.get(sIndex));
                                        if ("Y".equals(sFlag.getFlagResponse())) {
                                            uiFlag.setDbFlag('D');
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Flags that are not item flags, or not allowed, are taken out of the list
                        // before storeAll.
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }
            pdUniqueResidentialItemFlag.storeAll(uiID, uiFlags);
        }
    }

    // **********************  OTHER MODIFICATIONS  **********************
    public void modifyProduct(long uiID, long productID, long sizeDefinitionID, long finMethID,
            long wpID, long colorID, long cdnID, boolean outscan) throws ServerArchipelException {
        UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct(uiID);
        pdUniqueResidentialItem.loadInfo(urip);
        pdUniqueResidentialItemProduct.loadInfo(urip);
        pdUniqueResidentialItem.lockAndGetUpdateInfo(urip);
        urip.setClient(pdClient.getClientByID(urip.getClient().getID()));
        // Changes are detected before the new values overwrite the old ones.
        boolean productChange = urip.getProduct().getID() != productID;
        boolean sizeChange = urip.getSizeDefinition().getID() != sizeDefinitionID;
        boolean fmChange = urip.getFinishingMethod().getID() != finMethID;

        urip.setProduct(new Product(productID));
        urip.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
        urip.setFinishingMethod(new FinishingMethod(finMethID));
        if (wpID != -1) {
            urip.setSpecificWashingProcess(new WashingProcess(wpID));
        } else {
            urip.setSpecificWashingProcess(null);
        }
        if (colorID != -1) {
            urip.setSpecificColor(new Color(colorID));
        } else {
            urip.setSpecificColor(null);
        }
        pdUniqueResidentialItemProduct.storeInfo(urip);


        ClientDeliveryNote cdn = null;
        if (cdnID != -1) {
            cdn = new ClientDeliveryNote(cdnID);
            pdClientDeliveryNote.loadInfo(cdn);
            pdBatch.load(cdn.getBatch());
        }

        ClientDeliveryNoteLine cdnl = null;
        if (productChange || sizeChange || fmChange) {
            cdnl = updateProductionInfoForResidentialItem(urip.getID(),
                    urip.getProduct(), urip.getSizeDefinition(), urip.getFinishingMethod(), outscan);
            // Without a given note, the note of the adjusted line is used for the scan record.
            if (cdnl != null && cdn == null) {
                pdClientDeliveryNoteLine.loadInfo(cdnl);
                cdn = cdnl.getClientDeliveryNote();
                pdClientDeliveryNote.loadInfo(cdn);
                pdBatch.load(cdn.getBatch());
            }
        }

        // create residentialitemscan record
        long transType = 80;
        if (productChange) {
            transType = 81;
        } else if (sizeChange) {
            transType = 82;
        }
        ResidentialItemScan ris = new ResidentialItemScan(session.toUserSession(),
                urip, cdn != null ? cdn.getRoute() : null, new TransactionType(transType));
        ris.setBatchNumber(cdn == null ? null : (long) cdn.getBatch().getBatchNumber());
        ris.setBatch(cdn == null ? null : cdn.getBatch());
        ris.setClientDeliveryNoteNumber(cdn == null ? null : (long) cdn.getNoteNumber());
        ris.setClientDeliveryNoteLine(cdnl);
        pdResidentialItemScan.create(ris);
    }

    /**
     * Assigns a product to an item: sets status UR 10 with today's assign date, stores it, then
     * creates the product row and records transaction 34. Washing process and colour are only set
     * when not -1.
     */
    public void assignProduct(long uiID, long productID, long sizeDefinitionID, long finMethID,
            long wpID, long colorID) throws ServerArchipelException {

        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());

        // set status assigned
        UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct(uiID);
        pdUniqueResidentialItem.loadInfo(urip);
        pdUniqueResidentialItem.lockAndGetUpdateInfo(urip);
        urip.setClient(pdClient.getClientByID(urip.getClient().getID()));
        urip.setLastChangeDate(today);
        urip.setLastStatus(urip.getStatus());
        urip.setStatus(new Status(AppServer.getInstance().getStatusID("UR", "10",
                session.getLocale())));
        urip.setStatusChangeDate(now);
        urip.setAssignDate(today);
        pdUniqueResidentialItem.storeInfo(urip);

        // set product info
        urip.setProduct(new Product(productID));
        urip.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
        urip.setFinishingMethod(new FinishingMethod(finMethID));
        if (wpID != -1) {
            urip.setSpecificWashingProcess(new WashingProcess(wpID));
        }
        if (colorID != -1) {
            urip.setSpecificColor(new Color(colorID));
        }

        pdUniqueResidentialItemProduct.create(urip);

        // create residentialitemscan record
        ResidentialItemScan ris = new ResidentialItemScan(session.toUserSession(),
                urip, null, new TransactionType(34));
        pdResidentialItemScan.create(ris);
    }

    /**
     * Creates a new labelled item for a client and returns a list with its primary ID and, for
     * generated codes, the print queue result. The business unit is the customer's process
     * business unit for the product when found, otherwise the session's.
     */
    public ArrayList generateLabel(long labelPrinterID, long clientID, long productID,
            long sizeDefinitionID, long finMethID, long washProcessID, long colorID, long cdnID, boolean userSaysToInvoice, String IDCode, int dialogType) throws ServerArchipelException {

        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
        Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
        Client client = pdClient.getClientByID(clientID);

        UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct();
        long buID = -1;
        if (productID > 0 && client.getCustomer() != null) {
            buID = pdCustomerActivities.getProcessBUForProduct(client.getCustomer().getID(), productID);
        }
        if (buID > 0) {
            urip.setBusinessunit(pdBusinessUnit.getBusinessUnitCodeAndDesc(buID));
        } else {
            urip.setBusinessunit(session.getCurrentBusinessUnit());
        }

        // A null IDCode generates a new code for the business unit; a given code is used as is and
        // no print job is queued.
        if (IDCode == null) {
            urip.setPrimaryid(scanService.generateIdCodeBU(5,
                    urip.getBusinessunit().getID(), urip.getBusinessunit().getCode()));
        } else {
            urip.setPrimaryid(IDCode);
        }
        urip.setSequenceNumber(1);
        urip.setClient(client);
        urip.setPrintDate(today);
        urip.setStatus(new Status(AppServer.getInstance().getStatusID("UR", "10", session.getLocale())));
        urip.setStatusChangeDate(now);
        urip.setLastStatus(null);

        // Dialog type 20 with a given code places the item in stay 60, every other case in stay
        // 90.
        int stayNr = dialogType==20 && IDCode != null ? 60 : 90;
        urip.setStay(new Stay(AppServer.getInstance().getStayID(5, stayNr, session.getLocale())));
        urip.setLastStayDate(now);
        urip.setLastStay(null);

        urip.setLastChangeDate(today);
        urip.setProduct(new Product(productID));
        urip.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
        urip.setFinishingMethod(new FinishingMethod(finMethID));
        if (washProcessID != -1) {
            urip.setSpecificWashingProcess(new WashingProcess(washProcessID));
        }
        if (colorID != -1) {
            urip.setSpecificColor(new Color(colorID));
        }
        urip.setAssignDate(today);

        pdUniqueResidentialItem.create(urip);

        ArrayList IDCodeAndPrintQueue = new ArrayList();
        IDCodeAndPrintQueue.add(urip.getPrimaryid());

        if (IDCode == null) {
            CustomerResidentialSettings crs = new CustomerResidentialSettings(client.getCustomer().getID());
            pdCustomerResidentialSettings.loadInfo(crs);
            IDCodeAndPrintQueue.add(applicationAccessService.createResidentialPrinterQueueRecord(urip, labelPrinterID,
                    crs.getLabelLayout().getID(), cdnID, 1, false, userSaysToInvoice, true));
        }

        return IDCodeAndPrintQueue;
    }

    /**
     * Moves one item on a note line to a new product, size and finishing method. It returns null
     * when the note is closed or when the line is rewritten in place, otherwise the line that now
     * holds the item.
     */
    public ClientDeliveryNoteLine updateClientDeliveryNoteLineForProductionInfo(ClientDeliveryNoteLine cdl, Product newProduct,
            SizeDefinition newSize, FinishingMethod newFinishingMethod, boolean updateInscan,
            boolean outscan) throws ServerArchipelException {

        // check if cdn has been closed
        if (cdl.getClientDeliveryNote().getClosingDate() != null) {
            return null;
        }

        // check if there is already another line for new product
        ClientDeliveryNoteLine newCdl = pdClientDeliveryNoteLine.getClientDeliveryNoteLine(
                cdl.getClientDeliveryNote().getID(),
                newProduct.getID(), newSize.getID(), newFinishingMethod.getID());

        // In-place rewrite needs a line with only this one scanned item, nothing counted and no
        // existing line for the new product. Example: scanned in 1, out 0, counted 0 qualifies for
        // inscan.
        boolean sameLine = (cdl.getQtyCountedIn() == 0) && (cdl.getQtyCountedOut() == 0);
        if (updateInscan) {
            sameLine = (cdl.getQtyScannedIn() == 1) && (cdl.getQtyScannedOut() == 0) && sameLine;
        } else {
            sameLine = (cdl.getQtyScannedOut() == 1) && (cdl.getQtyScannedIn() == 0) && sameLine;
        }
        sameLine = sameLine && (newCdl == null);

        if (sameLine) {
            cdl.setProduct(newProduct);
            cdl.setSizeDefinition(newSize);
            cdl.setFinishingMethod(newFinishingMethod);
            pdClientDeliveryNoteLine.store(cdl);
            return null;
        }

        // decrease line
        if (updateInscan) {
            if (cdl.getQtyScannedIn() > 0) {
                cdl.setQtyScannedIn(cdl.getQtyScannedIn() - 1);
                pdClientDeliveryNoteLine.store(cdl);
            }
        } else {
            if (cdl.getQtyScannedOut() > 0) {
                cdl.setQtyScannedOut(cdl.getQtyScannedOut() - 1);
                pdClientDeliveryNoteLine.store(cdl);
            }
        }

        // add to existing line if it exists
        if (newCdl != null) {
            pdClientDeliveryNote.loadInfo(newCdl.getClientDeliveryNote());
            pdBatch.load(newCdl.getClientDeliveryNote().getBatch());
            if (outscan && !updateInscan) {
                newCdl.setQtyScannedOut(newCdl.getQtyScannedOut() + 1);
            } else {
                newCdl.setQtyScannedIn(newCdl.getQtyScannedIn() + 1);
            }
            pdClientDeliveryNoteLine.store(newCdl);
        } else {
            newCdl = (ClientDeliveryNoteLine) cdl.makeCopy();
            pdClientDeliveryNoteLine.loadInfo(newCdl);
            pdClientDeliveryNote.loadInfo(newCdl.getClientDeliveryNote());
            pdBatch.load(newCdl.getClientDeliveryNote().getBatch());
            newCdl.setID(-1);
            newCdl.setProduct(newProduct);
            newCdl.setSizeDefinition(newSize);
            newCdl.setFinishingMethod(newFinishingMethod);
            if (outscan && !updateInscan) {
                newCdl.setQtyScannedIn(0);
                newCdl.setQtyScannedOut(1);
            } else {
                newCdl.setQtyScannedIn(1);
                newCdl.setQtyScannedOut(0);
            }
            newCdl.setQtyCountedIn(0);
            newCdl.setQtyCountedOut(0);
            newCdl.setInvoiceBusinessUnit(pdProduct.getInvoiceBusinessUnit(newCdl.getClientDeliveryNote().getCustomer().getID(),
                    newProduct.getID()));
            updateSelfPaymentOnClientDeliveryNoteLine(newCdl, newCdl.getClientDeliveryNote().getCustomer().getID(),
                    newCdl.getClientDeliveryNote().getClient().getID());
            pdClientDeliveryNoteLine.create(newCdl);
        }

        return newCdl;
    }

    public ClientDeliveryNoteLine updateProductionInfoForResidentialItem(long uniqueResidentialItem_ID, Product newProduct,
            SizeDefinition newSize, FinishingMethod newFinishingMethod) throws ServerArchipelException {
        return updateProductionInfoForResidentialItem(uniqueResidentialItem_ID, newProduct,
                newSize, newFinishingMethod, false);
    }

    /**
     * Moves the item's inscan and outscan lines to the new product data, points the line scan at
     * the new lines, deletes lines that became empty and re-links scan records. Returns the new
     * line, or the existing inscan or outscan line, or null without production data.
     */
    public ClientDeliveryNoteLine updateProductionInfoForResidentialItem(long uniqueResidentialItem_ID, Product newProduct,
            SizeDefinition newSize, FinishingMethod newFinishingMethod, boolean outscan) throws ServerArchipelException {

        ClientDeliveryNoteLineScan oldcds = pdUniqueResidentialItem.getProductionInformation(uniqueResidentialItem_ID);
        ClientDeliveryNoteLine newCdl = null;
        ClientDeliveryNoteLineScan cds = null;
        if (oldcds != null) {
            String primaryID = oldcds.getUniqueResidentialItem() != null ? 
                    oldcds.getUniqueResidentialItem().getPrimaryid() : null;
            // inscan line
            ClientDeliveryNoteLine cdi = oldcds.getInscanClientDeliveryNoteLine();
            if (cdi != null) {
                pdClientDeliveryNoteLine.loadInfo(cdi);
                pdClientDeliveryNote.loadInfo(cdi.getClientDeliveryNote());
                pdBatch.load(cdi.getClientDeliveryNote().getBatch());
                newCdl = updateClientDeliveryNoteLineForProductionInfo(cdi, newProduct, newSize, newFinishingMethod, true, outscan);
                if (newCdl != null) {
                    cds = (ClientDeliveryNoteLineScan) oldcds.makeCopy();
                    pdClientDeliveryNoteLineScan.loadInfo(cds);
                    cds.setInscanClientDeliveryNoteLine(newCdl);
                    cds.setDelayed(false);
                    cds.setInscanTimestamp(new Timestamp(System.currentTimeMillis()));
                    pdClientDeliveryNoteLineScan.store(cds);
                    if (cdi.getQtyScannedIn() == 0 && cdi.getQtyScannedOut() == 0
                            && cdi.getQtyCountedIn() == 0 && cdi.getQtyCountedOut() == 0) {
                        pdClientDeliveryNoteLine.remove(cdi.getID());
                    }
                }
                pdResidentialItemScan.updateResidentialItemScanClientDeliveryNoteLine(cdi.getID(), primaryID);
            }

            // outscan line
            ClientDeliveryNoteLine cdo = oldcds.getOutscanClientDeliveryNoteLine();
            if (cdo != null) {
                pdClientDeliveryNoteLine.loadInfo(cdo);
                pdClientDeliveryNote.loadInfo(cdo.getClientDeliveryNote());
                pdBatch.load(cdo.getClientDeliveryNote().getBatch());
                newCdl = updateClientDeliveryNoteLineForProductionInfo(cdo, newProduct, newSize, newFinishingMethod, false, true);
                if (newCdl != null) {
                    cds = (ClientDeliveryNoteLineScan) oldcds.makeCopy();
                    pdClientDeliveryNoteLineScan.loadInfo(cds);
                    cds.setOutscanClientDeliveryNoteLine(newCdl);
                    cds.setDelayed(false);
                    cds.setOutscanTimestamp(new Timestamp(System.currentTimeMillis()));
                    pdClientDeliveryNoteLineScan.store(cds);
                    if (cdo.getQtyScannedIn() == 0 && cdo.getQtyScannedOut() == 0
                            && cdo.getQtyCountedIn() == 0 && cdo.getQtyCountedOut() == 0) {
                        pdClientDeliveryNoteLine.remove(cdo.getID());
                    }
                }
                pdResidentialItemScan.updateResidentialItemScanClientDeliveryNoteLine(cdo.getID(), primaryID);
            }

            return newCdl != null ? newCdl : (cdi != null ? cdi : cdo);
        }

        return null;
    }

    /**
     * Returns a bit mask: 1 when the path is not empty and exists, plus 2 when it holds files.
     * Example: an existing directory with files gives 3.
     */
    public byte checkExportPathForLCTSort(String path) throws ServerArchipelException {
        byte result = (byte) 0;
        try {
            File file = new File(path);
            if (!path.equals("") && file.exists()) {
                result |= (byte) 1;
                if (hasFiles(file)) {
                    result |= (byte) 2;
                }
            }
        } catch (Exception e) {
            throw new ServerArchipelException(e.getMessage());
        }
        return result;
    }

    /**
     * Checks for existing files at the sort export path
     *
     * @param parent the directory to be verified
     * @return true if the directory has files false otherwise
     */
    public boolean hasFiles(File parent) {
        // A null directory or one whose listing is null reports no files.
        if (parent == null) {
            return false;
        }
        if (parent.listFiles() == null) {
            return false;
        }
        return ((parent.listFiles() != null) && (parent.listFiles().length > 0));
    }

    /**
     * Deletes files in a directory.
     *
     *
     * @param parent directory which files will be deleted.
     */
    public void deleteFiles(File parent) {
        // Deletes each entry of the directory; delete results are not checked and any exception is
        // only logged.
        try {
            File[] lf = parent.listFiles();
            if (lf.length > 0) {
                boolean b = false;
                for (int i = 0; i < lf.length; i++) {
                    b = lf[i].delete();
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }

    }

    /**
     * Writes basic information about the URI to a file
     *
     * @param uisi the scan info to export
     * @param path the export directory
     * @param charset the charset of the file
     */
    public void exportLCTSort(URIScanInfo uisi, String path, String charset) throws ServerArchipelException {
        // Writes one text file named after the current time, one value per CRLF line in fixed
        // order. Only the product group, product and size fields write empty text for null.
        File f = null;
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;

        try {
            // "SS" prints milliseconds with two or more digits, so the text is cut to 8
            // characters. Example: 14:05:09.123 gives "140509123", cut to "14050912".
            SimpleDateFormat sdfLogAndExportFile = new SimpleDateFormat("HHmmssSS");
            String timeMask = sdfLogAndExportFile.format(Calendar.getInstance().getTime());
            timeMask = timeMask.substring(0, 8);

            f = new File(new File(path), timeMask + ".txt");
            fos = new FileOutputStream(f);
            osw = new OutputStreamWriter(fos, charset);

            osw.write("P" + "\r\n");
            osw.write(uisi.getUriPrimaryID() + "\r\n");
            osw.write(uisi.getCustomerNumber() + "\r\n");
            osw.write(uisi.getCustomerName() + "\r\n");
            osw.write(uisi.getCustomerAddressStreet() + "\r\n");
            osw.write(uisi.getCustomerAddressZIP() + "\r\n");
            osw.write(uisi.getCustomerAddressCity() + "\r\n");
            osw.write(uisi.getDepartmentNo() + "\r\n");
            osw.write(uisi.getDepartmentDescription() + "\r\n");
            osw.write(uisi.getClientNumber() + "\r\n");
            osw.write(uisi.getClientName() + "\r\n");
            osw.write(uisi.getRoomNo() + "\r\n");
            osw.write((uisi.getProductGroupCode()!=null ? uisi.getProductGroupCode() : "")  + "\r\n");
            osw.write((uisi.getProductGroupDescription()!=null ? uisi.getProductGroupDescription() : "")  + "\r\n");
            osw.write((uisi.getProductCode()!=null ? uisi.getProductCode() : "")  + "\r\n");
            osw.write((uisi.getProductDescription() != null ? uisi.getProductDescription() : "") + "\r\n");
            osw.write((uisi.getSizeCode()!=null ? uisi.getSizeCode() : "")  + "\r\n");
        } catch (FileNotFoundException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        } catch (IOException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        } finally {
            // Both the writer and the stream are closed; errors while writing or closing are only
            // logged.
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }

    /**
     * Undoes a sort device outscan: removes or clears the line scan, reduces the line's
     * scanned-out count, not below zero, deletes an emptied line, restores the last stay, removes
     * one wash and deletes the last scan record. Any error is only logged.
     */
    public void cancelSortDeviceScan(long uriID) throws ServerArchipelException {
        try {
            UniqueResidentialItem uri = new UniqueResidentialItemProduct(uriID);
            pdUniqueResidentialItem.loadInfo(uri);
            ClientDeliveryNoteLineScan cdls = pdClientDeliveryNoteLineScan.getClientDeliveryNoteLineScanForSortDeviceScan(uriID);
            // A line scan without an inscan line is deleted; otherwise only its outscan part is
            // cleared.
            if (cdls != null) {
                if (cdls.getInscanClientDeliveryNoteLine() == null) {
                    pdClientDeliveryNoteLineScan.remove(cdls.getID());
                } else {
                    cdls.setOutscanTimestamp(null);
                    cdls.setOutscanClientDeliveryNoteLine(null);
                    pdClientDeliveryNoteLineScan.store(cdls);
                }
            }
            if (cdls != null && cdls.getInscanClientDeliveryNoteLine() != null) {
                cdls.getInscanClientDeliveryNoteLine().setQtyScannedOut(cdls.getInscanClientDeliveryNoteLine().getQtyScannedOut() > 0 ? cdls.getInscanClientDeliveryNoteLine().getQtyScannedOut() - 1 : 0);
                if (cdls.getInscanClientDeliveryNoteLine().getQtyCountedIn() == 0 && cdls.getInscanClientDeliveryNoteLine().getQtyCountedOut() == 0
                        && cdls.getInscanClientDeliveryNoteLine().getQtyScannedIn() == 0 && cdls.getInscanClientDeliveryNoteLine().getQtyScannedOut() == 0) {
                    pdClientDeliveryNoteLine.remove(cdls.getInscanClientDeliveryNoteLine());
                } else {
                    pdClientDeliveryNote.updateColumn("CLIENTDELIVERYNOTELINE", "CLIENTDELIVERYNOTELINE_ID",
                            cdls.getInscanClientDeliveryNoteLine().getID(), "QTYSCANNEDOUT",
                            cdls.getInscanClientDeliveryNoteLine().getQtyScannedOut(), 2);
                }
            } else if (cdls != null && cdls.getOutscanClientDeliveryNoteLine() != null) {
                cdls.getOutscanClientDeliveryNoteLine().setQtyScannedOut(cdls.getOutscanClientDeliveryNoteLine().getQtyScannedOut() > 0 ? cdls.getOutscanClientDeliveryNoteLine().getQtyScannedOut() - 1 : 0);
                if (cdls.getOutscanClientDeliveryNoteLine().getQtyCountedIn() == 0 && cdls.getOutscanClientDeliveryNoteLine().getQtyCountedOut() == 0
                        && cdls.getOutscanClientDeliveryNoteLine().getQtyScannedIn() == 0 && cdls.getOutscanClientDeliveryNoteLine().getQtyScannedOut() == 0) {
                    pdClientDeliveryNoteLine.remove(cdls.getOutscanClientDeliveryNoteLine());
                } else {
                    pdClientDeliveryNote.updateColumn("CLIENTDELIVERYNOTELINE", "CLIENTDELIVERYNOTELINE_ID",
                            cdls.getOutscanClientDeliveryNoteLine().getID(), "QTYSCANNEDOUT",
                            cdls.getOutscanClientDeliveryNoteLine().getQtyScannedOut(), 2);
                }
            }
            // The wash count is lowered by one but not below zero.
            uri.setStay(uri.getLastStay());
            uri.setNumberOfWashes(uri.getNumberOfWashes() > 0 ? uri.getNumberOfWashes() - 1 : 0);
            pdUniqueResidentialItem.storeInfo(uri);
            ResidentialItemScan residentialItemScan = null;
            // The scan record removed is the one at the item's last scan time for this business
            // unit and primary ID.
            Timestamp time = pdResidentialItemScan.getLastResidentialItemScanDate(uri.getID());
            long residentialItemScanID = pdResidentialItemScan.getResidentialItemScanDate(session.getCurrentBusinessUnit().getID(), uri.getPrimaryid(), time);
            if (residentialItemScanID > 0) {
                residentialItemScan = new ResidentialItemScan(residentialItemScanID);
                pdResidentialItemScan.remove(residentialItemScan.getID());
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
    }

    /**
     * Short inscan lookup: the same not-found handling as presort, then client, department, room,
     * batch info and customer data; no stay, product or flag checks are done.
     */
    public URIScanInfo getURIforINSCAN(String idCode) throws ServerArchipelException {
        long id = pdUniqueResidentialItem.getUniqueResidentialItemID(idCode);
        if (id == -1) {
            // check if belongs to another bu
            id = pdUniqueResidentialItem.getUniqueResidentialItemID(idCode, false, true, true);
            if (id != -1) {
                throw new ServerArchipelException(res.getString("IDCode_belongs_diff_BU"));
            }
            // check ragged residential items - items that has been taken out
            id = pdRaggedResidentialItem.getRaggedResidentialItemID(idCode);
            if (id != -1) {
                throw new ServerArchipelException(res.getString("ItemIsTakenOut"));
            }
            int addUnknownUniqueItem = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "ADDUNKNOWNIDCODE");
            if (addUnknownUniqueItem != 2) {
                throw new ServerArchipelException(res.getString("IDCodeNotFound"));
            }
            throw new UnknownIDCodeException(res.getString("IDCodeNotFound"));
        }
        UniqueResidentialItem uri = new UniqueResidentialItem(id);

        pdUniqueResidentialItem.loadInfo(uri);
        pdUniqueResidentialItem.loadDetails(uri);
        Client client = pdClient.getClientByID(uri.getClient().getID());
        pdClient.loadDetails(client);
        uri.setDepNumber(ABSUtil.safeLongToInt(client.getDepartmentByTypeOfClient().getNumber()));
        uri.setDepDescription(client.getDepartmentByTypeOfClient().getDescription());
        if ((client instanceof ClientResident) && ((ClientResident) client).getDepartmentRoom() != null) {
            uri.setDepRoomNumber(((ClientResident) client).getDepartmentRoom().getRoomNumber());
        }
        uri.setClient(client);
        URIScanInfo uisi = new URIScanInfo();
        uisi.setId(uri.getID());
        uisi.setUriPrimaryID(uri.getPrimaryid());
        pdUniqueResidentialItem.loadBatchInfo(uisi);
        uisi.setClientID(uri.getClient().getID());
        uisi.setClientNumber(uri.getClient().getClientNumber());
        uisi.setClientName(uri.getClient().getFirstName() == null ? uri.getClient().getName()
                : uri.getClient().getName() + ", " + uri.getClient().getFirstName());

        uisi.setClientPresortNumber(uri.getClient().getPresortNumber());
        uisi.setCustomerID(uri.getClient().getCustomer().getID());
        uisi.setCustomerNumber(uri.getClient().getCustomer().getNumber());
        uisi.setCustomerName(uri.getClient().getCustomer().getName());
        
        return uisi;
    }

}
