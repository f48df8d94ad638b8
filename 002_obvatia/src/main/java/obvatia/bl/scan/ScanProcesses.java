package obvatia.bl.scan;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import obvatia.bl.HelperService;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GarmentBatchScan;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.CleanroomBatchContent;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.IntegrityConstraintException;
import obvatia.util.ABSUtil;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.FinishingMethod;
import obvatia.util.SelectionCriteria;
import java.math.BigDecimal;
import java.util.Iterator;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.garment.CustomerGarmentDispenser;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.exceptions.UniqueConstrainedException;
import java.sql.SQLException;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.delivery.ContainerScan;
import obvatia.bl.garment.PickList;
import obvatia.bl.garment.PickListGenerator;
import obvatia.bl.product.QualityTestType;
import obvatia.dal.Transaction;
import obvatia.bl.delivery.SortBatch;
import obvatia.bl.delivery.SortBatchContents;
import obvatia.bl.delivery.SortBatchDefinition;
import obvatia.bl.garment.WearerTempAssignment;
import obvatia.exceptions.ExhaustedResultSetException;
import java.util.Calendar;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.bl.product.WebOrderLine;
import java.text.SimpleDateFormat;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.product.Product;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.NoDataFoundException;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.StringTokenizer;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineLocation;
import obvatia.bl.garment.PickListStockTransaction;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.applicationaccess.SendOnSiteSoilScanByEmail;
import obvatia.bl.billing.RALogFile;
import obvatia.bl.garment.MoveStockProcess;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Supplier;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.util.SendReportsFromServer;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.DeliveryNoteProcessing;

/**
 * Prototype scope gives each injection point its own instance, so per-instance state such as
 * useBatchJob is not shared. Primary, so that a lookup of ScanProcesses does not also match its
 * subclass ScanProcedures.
 */
@Service
@Primary
@Scope("prototype")
public class ScanProcesses extends ScanProceduresHelper {

	public void processGDOutScan(UniqueItem uniqueItem, boolean incTimestamp, BusinessUnit delBU, Timestamp importedTimestamp, long newWearerEmploymentID) throws ServerArchipelException {
		// The returned scan is discarded. Flags are null and updated, the scan is accepted, the
		// transaction type is 0 and the scan type -1.
		processOutScan(uniqueItem, null, true, incTimestamp, delBU, importedTimestamp, newWearerEmploymentID, true, 0L, -1);
	}

	public DeliveryScan processOutScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp, long transactionTypeID, int scanType) throws ServerArchipelException {
		// No delivery business unit, imported timestamp or new wearer employment (-1) is passed,
		// and flags are always updated.
		return processOutScan(uniqueItem, scanFlags, accept, incTimestamp, null, null, -1, true, transactionTypeID, scanType);
	}

	public DeliveryScan processOutScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp, long transactionTypeID, String cleanroomBatchNumber, int scanType, long outgoingRouteID, Date outgoingDate, long outgoingStopId, String container, double weight, long deliveryLoadID) throws ServerArchipelException {
		return processOutScan(uniqueItem, scanFlags, accept, incTimestamp, null, null, -1, true, transactionTypeID, cleanroomBatchNumber, false, null, -1, scanType, outgoingRouteID, outgoingDate, outgoingStopId, false, container, weight, deliveryLoadID);
	}

	public DeliveryScan processOutScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp, long transactionTypeID, String cleanroomBatchNumber, int scanType) throws ServerArchipelException {
		return processOutScan(uniqueItem, scanFlags, accept, incTimestamp, null, null, -1, true, transactionTypeID, cleanroomBatchNumber, scanType);
	}

	public DeliveryScan processOutScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp, long transactionTypeID, String cleanroomBatchNumber, Date outscanDate, int scanType) throws ServerArchipelException {
		return processOutScan(uniqueItem, scanFlags, accept, incTimestamp, null, null, -1, true, transactionTypeID, cleanroomBatchNumber, false, outscanDate, -1, scanType);
	}

	public DeliveryScan processOutScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp, BusinessUnit delBU, Timestamp importedTimestamp, long newWearerEmploymentID, int scanType) throws ServerArchipelException {
		// Unlike the transaction-type overloads, this one always passes transaction type 0.
		return processOutScan(uniqueItem, scanFlags, accept, incTimestamp, delBU, importedTimestamp, newWearerEmploymentID, true, 0, scanType);
	}

	public DeliveryScan processOutScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp, BusinessUnit delBU, Timestamp importedTimestamp, long newWearerEmploymentID, int scanType, boolean fromMakeUniqueCOG) throws ServerArchipelException {		
		// The casts on the null arguments pick the full overload, since several overloads share
		// the leading parameters.
		return processOutScan(uniqueItem, scanFlags, accept, incTimestamp, delBU, importedTimestamp, newWearerEmploymentID, true, 0, (String)null, false, (Date)null, -1, scanType, -1, null, -1, fromMakeUniqueCOG, null, 0, -1);
	}

	public DeliveryScan processOutScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp, BusinessUnit delBU, Timestamp importedTimestamp, long newWearerEmploymentID, boolean updateFlags, long transactionTypeID, int scanType) throws ServerArchipelException {
		return processOutScan(uniqueItem, scanFlags, accept, incTimestamp, delBU, importedTimestamp, newWearerEmploymentID, updateFlags, transactionTypeID, (String)null, scanType);
	}

	protected void createInscanForOutscanSortBatch(UniqueItem uniqueItem) throws ServerArchipelException {
		long stayID = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());
		// Runs only when batch jobs are enabled, a current batch job exists, and the item's stay
		// equals the stay ID looked up with these arguments; otherwise nothing happens.
		if (useBatchJob && getSession().getCurrentBatchJob() != null && uniqueItem.getStay().getID() == (stayID)) {
			DeliveryPoint delPoint = null;
			// The item must be a UniqueItemNonPool here, or the cast throws.
			WearerEmployment wEmp = ((UniqueItemNonPool) uniqueItem).getWearerEmployment();
			if (wEmp.getDeliveryPoint() != null) {
				delPoint = wEmp.getDeliveryPoint();
			} else if (wEmp.getGarmentDispenser() != null) {
				delPoint = wEmp.getGarmentDispenser().getDeliveryPoint();
			} else if (wEmp.getLocker() != null) {
				delPoint = wEmp.getLocker().getDeliveryPoint();
			}
			// fillInRoute needs a route to fill, so one keyed by the item ID is created first.
			if (uniqueItem.getUniqueItemRoute() == null) {
				uniqueItem.setUniqueItemRoute(new UniqueItemRoute(uniqueItem.getID()));
			}
			RouteStop rs = fillInRoute(uniqueItem);
			// The planned outgoing route must be set before the inscan below, which runs with no
			// flags, a transaction type of 0 and -1 for the remaining IDs.
			fillPlannedOutRoute(uniqueItem, rs);
			processInScan(uniqueItem, null, true, null, null, false, true, null, null, 0, -1, -1);
		}
	}

	public DeliveryScan processOutScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp, BusinessUnit delBU, Timestamp importedTimestamp, long newWearerEmploymentID, boolean updateFlags, long transactionTypeID, String cleanroomBatchNumber, int scanType) throws ServerArchipelException{
		return processOutScan(uniqueItem, scanFlags, accept, incTimestamp, delBU, importedTimestamp, newWearerEmploymentID, updateFlags, transactionTypeID, cleanroomBatchNumber, false, scanType);
	}

	public DeliveryScan processOutScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp, BusinessUnit delBU, Timestamp importedTimestamp, long newWearerEmploymentID, boolean updateFlags, long transactionTypeID, String cleanroomBatchNumber, boolean fromIndaut, int scanType) throws ServerArchipelException {
		return processOutScan(uniqueItem, scanFlags, accept, incTimestamp, delBU, importedTimestamp, newWearerEmploymentID, updateFlags, transactionTypeID, cleanroomBatchNumber, fromIndaut, null, -1, scanType);
	}

	public DeliveryScan processOutScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp, BusinessUnit delBU, Timestamp importedTimestamp, long newWearerEmploymentID, boolean updateFlags, long transactionTypeID, String cleanroomBatchNumber, boolean fromIndaut, Date outscanDate, long reasonCodeID, int scanType) throws ServerArchipelException {
		// Outgoing route, stop and delivery load use -1 for none, date and container null, weight
		// 0, and the COG flag false.
		return processOutScan(uniqueItem, scanFlags, accept, incTimestamp, delBU, importedTimestamp, newWearerEmploymentID, updateFlags, transactionTypeID, cleanroomBatchNumber, fromIndaut, outscanDate, reasonCodeID, scanType, -1, null, -1, false, null, 0, -1);
	}


	/**
	 * Record the outscan and return the delivery scan.
	 * 
	 * @param uniqueItem            unique item to be scanned out
	 * @param scanFlags             array with flags from outscan dialog
	 * @param accept                switch for accept/reject outscan
	 * @param incTimestamp          switch if the time of scan has to be changed
	 * @param delBU                 Business Unit to be inserted into the DeliveryScan records
	 * @param importedTimestamp     timestamp imported from remote station
	 * @param newWearerEmploymentID new WearerEmployment if outscan is needed into different place
	 * @param updateFlags           if reuse of flags from current outscan only is required
	 * @param transactionTypeID     type of transaction
	 * 
	 * @return the delivery scan, or null if the outscan is rejected
	 * @throws ServerArchipelException 
	 */
    public DeliveryScan processOutScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp,
                                       BusinessUnit delBU, Timestamp importedTimestamp, long newWearerEmploymentID,
                                       boolean updateFlags, long transactionTypeID, String cleanroomBatchNumber,
                                       boolean fromIndaut, Date outscanDate, long reasonCodeID, int scanType,
                                       long outgoingRouteID, Date outgoingRouteDate, long outgoingStopId,
                                       boolean fromMakeUniqueCOG, String container, double productWeight,
                                       long deliveryLoadID) throws ServerArchipelException {    	
    	
    	//logging scan time for each moment
    	DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd-MMM-YYYY HH:mm:ss.SSS");

        // This map holds only the UNIQUEITEM columns changed by this scan. It is written in a
        // single updateColumns call. Null values are kept as entries, so they clear the column.
        HashMap uniqueItemUpdatableFields = new HashMap<>();
        java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

        // id of the web service transaction, linked to the scan later on
        long webServiceTransactionID = -1;

        // planned delivery date for the unique item, taken from its route if it has one
        Date lastOutScanDate;

        // This is set only when a route row exists. It later decides whether the garment batch
        // delivery date must be recalculated.
        Stop plannedOutStop = null;

        // The planned out date of the item's route takes precedence over the item's planned
        // delivery date. The garment batch scan uses this date unless it is recalculated.
        if (pdUniqueItemRoute.existsUniqueItemRouteForUI(uniqueItem.getID())) {
            UniqueItemRoute uniqueItemRoute = new UniqueItemRoute(uniqueItem.getID());
            pdUniqueItemRoute.loadInfo(uniqueItemRoute);
            lastOutScanDate = uniqueItemRoute.getPlannedOutDate();
            plannedOutStop = uniqueItemRoute.getPlannedOutStop();
        } else {
            lastOutScanDate = uniqueItem.getPlannedDeliveryDate();
        }

        // create inscan for outscan sort batch
        createInscanForOutscanSortBatch(uniqueItem);

        // if we use batch job, we need the lastoutscandate from previous batch_job only
        if (useBatchJob) {
            // Captured before the accepted branch overwrites LastOutScanDate, so these fields keep
            // the item's values from before this scan.
            m_lastoutscandate = uniqueItem.getLastOutScanDate();
            m_planneddeliverydate = uniqueItem.getPlannedDeliveryDate();

            // batchnumber is refreshed only when a batch job is current. Otherwise it keeps its
            // value from this instance's earlier state.
            if (getSession().getCurrentBatchJob() != null) {
                batchnumber = String.valueOf(getSession().getCurrentBatchJob().getBatchnumber());
            }
        }

        // flag to determine if the washcount needs to be increased (initialy disabled)
        m_increaseWashes = false;

        // find the wearer employment from the dialog
        WearerEmployment delScanWE = new WearerEmployment(newWearerEmploymentID);

        // get flag for max washes
        Flag flagMaxWashes = getAutomaticFlag(1);

        // see when we need to count the washes
        char countWashesAt = getCountWashesAt();

        // interval used when the countwashes is set to I
        int outscanAllowHourInterval = getOutscanAllowHourInterval();

        // Route-based scanning is considered only when there is no plant process.
        boolean scanByRoute = (plantProcess == null) ? isScanByRoute() : false;

        // if the outscan is accepted
        if (accept) {
            // get system timestamp in case import timestamp is not given
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());

            // determine timestamp
            Date importedDate = currentDate;
            if (importedTimestamp != null)
                importedDate = new java.sql.Date(importedTimestamp.getTime());

            // Read once, before DeliveryFromStock is forced to false further down. All later stock
            // decisions (previous stay, reason code, charge washing) use this original value.
            boolean fromStock = uniqueItem.isDeliveryFromStock();
            boolean status_change = false, updateuniqueitemnonpool = false;
            // An imported timestamp from a remote station takes precedence over server time.
            // LastOutScanDate, LastScanDate, Timestamp and StayChangeDate therefore all carry the
            // same instant.
            if (importedTimestamp != null) {
                uniqueItem.setLastOutScanDate(importedTimestamp);
                uniqueItem.setLastScanDate(importedTimestamp);
                uniqueItem.setTimestamp(importedTimestamp);
            } else {
                uniqueItem.setLastOutScanDate(timestamp);
                uniqueItem.setLastScanDate(timestamp);
                uniqueItem.setTimestamp(timestamp);
            }
            uniqueItemUpdatableFields.put("LastOutScanDate", uniqueItem.getLastOutScanDate());
            uniqueItemUpdatableFields.put("LastScanDate", uniqueItem.getLastScanDate());
            uniqueItemUpdatableFields.put("Timestamp", uniqueItem.getTimestamp());
            uniqueItemUpdatableFields.put("SystemUser_ID", (getSession()).getSysUserProfile().getID());

            // cleanup active stock location
            uniqueItem.setActiveStockLocation(null);
            uniqueItemUpdatableFields.put("ActiveStockLocation_ID", null);

            // set the previous stay to current before changing the stay
            uniqueItem.setPrevStay(uniqueItem.getStay());
            uniqueItemUpdatableFields.put("PrevStay_ID", uniqueItem.getPrevStay().getID());

            uniqueItem.setStayChangeDate((importedTimestamp != null) ? importedTimestamp : timestamp);
            uniqueItemUpdatableFields.put("StayChangeDate", uniqueItem.getStayChangeDate());

            // get internal id for stay
            long stayID = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());
            uniqueItem.setStay(new Stay(stayID));
            uniqueItemUpdatableFields.put("Stay_ID", stayID);

            // set the batch number according to the scan mode
            if (scanMode == 2 && scanType != -1) {
                // If outscan for garment in Garment STB window
                uniqueItem.setBatchNumber(String.valueOf(currentGarmentBatch.getGarmentBatchNumber()));
            } else if (scanMode == 3) {
                uniqueItem.setBatchNumber(batchnumber);
            } else if (usePrintCrSticker) {
                uniqueItem.setBatchNumber(cleanroomBatchNumber);
                // Zero expiration days means no expiration date. For example, 30 days gives
                // currentDate plus 30.
                if (uniqueItem.getExpirationDays() == 0)
                    uniqueItem.setExpirationDate(null);
                else
                    uniqueItem.setExpirationDate(ABSUtil.getDatePlusDays(currentDate, uniqueItem.getExpirationDays()));
                uniqueItemUpdatableFields.put("BatchNumber", uniqueItem.getBatchNumber());
                uniqueItemUpdatableFields.put("ExpirationDate", uniqueItem.getExpirationDate());
            }
            // A wash is counted in two cases. With countWashesAt 'O', the item must not be from
            // stock, or it must already have been issued more than once. With countWashesAt 'I',
            // the hour interval must be positive and the previous stay must already equal the out
            // stay. For any other countWashesAt value no wash is counted.
            if ((countWashesAt == 'O' && ((!fromStock) ||
                 (uniqueItem.getUniqueItemFixedInfo() != null &&
                  uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() > 1))) ||
                 (countWashesAt == 'I' &&
                  outscanAllowHourInterval > 0 && uniqueItem.getPrevStay().getID() == stayID)) { // count the wash at this
                // scan
                uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);
                uniqueItemUpdatableFields.put("WashesTotal", (long) uniqueItem.getWashesTotal());
                m_increaseWashes = true;

                // see if we have flag for max washes reached
                int maxWashes = getMaxWashes(uniqueItem, null);
                // The max-washes flag is added only when the total exactly reaches the limit. A
                // maxWashes of 0 means no limit. With a limit of 50, the flag is added on the 50th
                // counted wash only, not on later ones.
                if (maxWashes != 0 && maxWashes == uniqueItem.getWashesTotal() && flagMaxWashes != null) {
                    // add the flag to the unique item
                    UniqueItemFlag uif = new UniqueItemFlag(flagMaxWashes.getID());
                    uif.setFlagType((short) 1);
                    uif.setStartDate(currentDate);
                    uif.setDbFlag('I');
                    if (uniqueItem.getAllUniqueItemFlags() == null) uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());

                    // The flag is added only when no equal flag is already in the list, so a
                    // repeated outscan does not add a duplicate.
                    if (!uniqueItem.getAllUniqueItemFlags().contains(uif)) {
                        uniqueItem.getAllUniqueItemFlags().add(uif);
                    }
                }
            }
            // if unique item is non-pooled
            UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueItem.makeCopy();
            // The wearer employment is copied as well, so loading and filling it below does not
            // change the objects held by uniqueItem.
            uinp.setWearerEmployment((WearerEmployment)uinp.getWearerEmployment().makeCopy());

            // This repeats the exact wash condition used above, so WashesThisIssue moves in step
            // with WashesTotal for non-pool items.
            if (uniqueItem instanceof UniqueItemNonPool) {
                // set WashesThisIssue
                if ((countWashesAt == 'O' && ((!fromStock) ||
                     (uniqueItem.getUniqueItemFixedInfo() != null &&
                      uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() > 1))) ||
                     (countWashesAt == 'I' &&
                      outscanAllowHourInterval > 0 && uniqueItem.getPrevStay().getID() == stayID)) {
                    uinp.setWashesThisIssue(uinp.getWashesThisIssue() + 1);
                    updateuniqueitemnonpool = true;
                }
                // reset deposit stock location
                uinp.setDepositStockLocation("");
                updateuniqueitemnonpool = true;
            }
            // With a plant process, unless the scan comes from Indaut, the planned delivery date
            // is cleared here. Route control and packing note are also left null further down.
            if (plantProcess != null && !fromIndaut) {
                uniqueItem.setPlannedDeliveryDate(null);
                uniqueItemUpdatableFields.put("PlannedDeliveryDate", null);
            }

            // declare and instantiate delivery scan
            DeliveryScan deliveryScan = new DeliveryScan();

            // assign business unit
            deliveryScan.setBusinessUnit((delBU != null) ? delBU : uniqueItem.getBusinessUnit());

            // set scan timestamp
            deliveryScan.setScanTimeStamp((importedTimestamp == null) ? timestamp : importedTimestamp);

            // assign unique item link
            deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));

            // assign customer link

            // if we don't have plant process just take the customer from the unique item
            if (plantProcess == null) {
                // Without a plant process the customer comes from the item. With one, the customer
                // of a non-pool item comes from its wearer.
                deliveryScan.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID()));

                // assign wearer employment link
                deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(uinp.getWearerEmployment().getID()));

                if (uinp.getWearerEmployment().getDistributionPoint() == null) {
                    uinp.getWearerEmployment().setDistributionPoint(
                            new DistributionPoint(HelperService.getIDByCode("WEAREREMPLOYMENT", "WEAREREMPLOYMENT_ID", "DISTRIBUTIONPOINT_ID", uinp.getWearerEmployment().getID())));
                } else {
                    deliveryScan.setDistributionPointLink(new DistributionPointLink(uinp.getWearerEmployment().getDistributionPoint().getID()));
                }

                pdDistributionPoint.loadRelatedInfoLink(deliveryScan.getDistributionPointLink());
            } else {
                if (uniqueItem instanceof UniqueItemNonPool) {
                    deliveryScan.setCustomerLink(new CustomerLink(uinp.getWearerEmployment().getWearer().getCustomer().getID()));
                } else {
                    deliveryScan.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID()));
                }


                // if we are in multiple customer scan and the wearer is already selected
                if (newWearerEmploymentID != -1) {

                    // load the wearer employment
                    try {
                    	// A load failure is only logged. The scan continues with whatever data
                    	// delScanWE already holds.
                    	pdWearerEmployment.loadJustInfo(delScanWE);
                    } catch (Exception nfe) {
                        ExceptionHandlerServer.handle(nfe);
                    }

                    // load the included objects
                    pdDistributionPoint.loadInfo(delScanWE.getDistributionPoint());
                    if (delScanWE.getWearer() != null)
                    	pdWearer.loadInfo(delScanWE.getWearer());
                    if (delScanWE.getGarmentDispenser() != null)
                        pdGarmentDispenser.loadInfo(delScanWE.getGarmentDispenser());
                    if (delScanWE.getLocker() != null)
                        pdLocker.loadInfo(delScanWE.getLocker());

                    // set wearer employment link
                    deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(newWearerEmploymentID));

                    // set distribution point
                    deliveryScan.setDistributionPointLink(new DistributionPointLink(delScanWE.getDistributionPoint().getID()));
                    long distribPointNumber = delScanWE.getDistributionPoint().getDistributionPointNumber();
                    deliveryScan.getDistributionPointLink().setDistributionPointNumber(distribPointNumber);

                    // set delivery point
                    if (delScanWE.getDeliveryPoint() != null) {
                        // The delivery point is chosen in this order: the employment's own
                        // delivery point, then the garment dispenser's, then the locker's.
                        deliveryScan.setDeliveryPointLink(new DeliveryPointLink(delScanWE.getDeliveryPoint().getID()));
                    } else if (delScanWE.getGarmentDispenser() != null) {
                          deliveryScan.setDeliveryPointLink(new DeliveryPointLink(delScanWE.getGarmentDispenser().getDeliveryPoint().getID()));
                    } else if (delScanWE.getLocker() != null) {
                        deliveryScan.setDeliveryPointLink(new DeliveryPointLink(delScanWE.getLocker().getDeliveryPoint().getID()));
                    }

                } else {

                    // no other wearer employment was given, use the one of the unique item

                    // load the wearer employment
                    try {
                    	pdWearerEmployment.loadJustInfo(uinp.getWearerEmployment());
                    } catch (Exception nfe) {
                        ExceptionHandlerServer.handle(nfe);
                    }

                    // load the included objects
                    pdDistributionPoint.loadInfo(uinp.getWearerEmployment().getDistributionPoint());
                    if (uinp.getWearerEmployment().getWearer() != null)
                    	pdWearer.loadInfo(uinp.getWearerEmployment().getWearer());
                    if (uinp.getWearerEmployment().getGarmentDispenser() != null)
                        pdGarmentDispenser.loadInfo(uinp.getWearerEmployment().getGarmentDispenser());
                    if (uinp.getWearerEmployment().getLocker() != null)
                        pdLocker.loadInfo(uinp.getWearerEmployment().getLocker());

                    // set wearer employment link
                    deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(uinp.getWearerEmployment().getID()));

                    // set distribution point
                    deliveryScan.setDistributionPointLink(new DistributionPointLink(uinp.getWearerEmployment().getDistributionPoint().getID()));
                    deliveryScan.getDistributionPointLink().setDistributionPointNumber(uinp.getWearerEmployment().getDistributionPoint().getDistributionPointNumber());

                }
            }

            // assign delivery point
            if (newWearerEmploymentID == -1 || deliveryScan.getDeliveryPointLink() == null) {
            	
                if (uinp.getWearerEmployment().getDeliveryPoint() != null) {
                    deliveryScan.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getDeliveryPoint().getID()));
                } else if (uinp.getWearerEmployment().getGarmentDispenser() != null && uinp.getWearerEmployment().getGarmentDispenser().getDeliveryPoint() != null) {
                    deliveryScan.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getGarmentDispenser().getDeliveryPoint().getID()));
                } else if (uinp.getWearerEmployment().getLocker() != null && uinp.getWearerEmployment().getLocker().getDeliveryPoint() != null) {
                    deliveryScan.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getLocker().getDeliveryPoint().getID()));
                }
            }

            // This is the last fallback: the distribution point's own delivery point. A delivery
            // point link is required from here on, because its ID is used for the code lookup and
            // the stop search.
            if (deliveryScan.getDeliveryPointLink() == null) {
            // if we've searched everywhere and there isn't any delivery point, take it from distribution point
                deliveryScan.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID()));
            }

            // We have the deliveryPointID at this time but we need to get the code (contract code)
            String deliveryPointCode = retrieveDeliveryPointCode(deliveryScan.getDeliveryPointLink().getID());
            deliveryScan.getDeliveryPointLink().setCode(deliveryPointCode);

            // assign products link
            deliveryScan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));

            // assign size definition link
            deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));

            // set finishing method
            deliveryScan.setFinishingMethod(uniqueItem.getFinishingMethod());

            CleanroomBatch cleanroomBatch = null;
            Date deliveryDateForBatch = null;
            long deliveryRouteID = -1;
            Map<Date,Long> routeAndDate = null;
            //If scanmode is 5 (Clean room scanning)
            if(scanMode == 5 && scanType == 2) {
                // batchnumber must parse as a long here. The session business unit is used unless
                // it is absent or has ID -1; in that case the item's business unit is used.
                cleanroomBatch = pdCleanroomBatch.getCleanroomBatchIDAndStatusByNumber(Long.parseLong(batchnumber), (getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getID() != -1L) ? getSession().getCurrentBusinessUnit().getID() : uniqueItem.getBusinessUnit().getID());
                routeAndDate = scanService.getRouteAndDateForUniqueItemOutscan(cleanroomBatch.getID(), uniqueItem);
                if (routeAndDate != null) {
                    deliveryDateForBatch = getDeliveryDateForCleanroomBatch(uniqueItem, routeAndDate);
                    deliveryRouteID = getDeliveryRouteForCleanroomBatch(uniqueItem, routeAndDate);

                    // Update stop for unique item too
                    setStopForUniqueItemRoute(uniqueItem);
                }
            }

            // set last out route
            if (routeAndDate == null && outgoingRouteID != -1 && outgoingRouteDate != null && uniqueItem.getUniqueItemRoute() != null) {
                uniqueItem.getUniqueItemRoute().setLastOutDate(outgoingRouteDate);
                uniqueItem.getUniqueItemRoute().setLastOutRoute(new Route(outgoingRouteID));
                // set last out stop for unique item
                if (outgoingStopId > 0) {
                    uniqueItem.getUniqueItemRoute().setLastOutStop(new Stop(outgoingStopId));
                } else {
                    uniqueItem.getUniqueItemRoute().setLastOutStop(null);
                }
                // check if there is already a unique_item_route for this item
                if (uniqueItem.getUniqueItemRoute().getID() <= 0) {
                    // set the id to be the id of the unique item
                    uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
                }

                if (pdUniqueItemRoute.existsUniqueItemRouteForUI(uniqueItem.getID())) {
                	pdUniqueItemRoute.store(uniqueItem.getUniqueItemRoute());
                } else {
                	pdUniqueItemRoute.create(uniqueItem.getUniqueItemRoute());
                }
            }



            // determine the internal processing BU for the product. A null is not acceptable,
            // null might be when the item is created using a batchfile import for example.
            deliveryScan.setInternalProcessingBU(pdCustomerActivities.getInternalBUForProduct(deliveryScan.getCustomerLink().getID(), deliveryScan.getProductLink().getID(),
                                                                                                           deliveryScan.getBusinessUnit().getID()));
            // if no internal processing BU was found, fall back to the business unit of the session
            if (deliveryScan.getInternalProcessingBU() == null && getSession().getCurrentBusinessUnit() != null) {
                deliveryScan.setInternalProcessingBU(getSession().getCurrentBusinessUnit());
            }


            // assign route control link and packing note
            // specifically for Optima if plant process, route control will be
            // null
            if (plantProcess != null && !fromIndaut) {
                deliveryScan.setRouteControl(null);
                deliveryScan.setPackingNote(null);
            } else {
                if ((scanByRoute || fromIndaut) && uniqueItem.getUniqueItemRoute() != null
                        && uniqueItem.getUniqueItemRoute().getLastOutRoute() != null) {
                    Plant routePlant = null;
                    if (checkForInternalProcessingBU && uniqueItem.getPoolItem() != 3) {
                        if (uniqueItem.getBusinessUnit().getPlant() != null && uniqueItem.getBusinessUnit().getPlant().getID() > 0) {
                            routePlant = uniqueItem.getBusinessUnit().getPlant();
                        } else {
                            long idPlant = pdPlant.getPlantForBusinessUnit(uniqueItem.getBusinessUnit().getID());
                            routePlant = new Plant(idPlant);
                        }
                    }


                    // If route control creation fails, the error is logged and the scan continues
                    // without route control. The stop lookup below is then skipped.
                    try {
                        // create a route control based on the route id from the route in the unique item
                        if(AppServer.getInstance().isScansExtraloggingEnabled())
                        		ExceptionHandlerServer.addToLog("BEFORE setting/creating routecontrol: " + " TIME: " + LocalDateTime.now().format(dateFormat));
                        deliveryScan.setRouteControl(createRouteControl(uniqueItem.getUniqueItemRoute().getLastOutRoute(), uniqueItem.getUniqueItemRoute().getLastOutDate(), routePlant));
                        if(AppServer.getInstance().isScansExtraloggingEnabled())	
                        		ExceptionHandlerServer.addToLog("AFTER setting/creating routecontrol: " + " TIME: " + LocalDateTime.now().format(dateFormat));
                        
                    } catch (Exception ex) {
                        ExceptionHandlerServer.handle(ex);
                        deliveryScan.setRouteControl(null);
                        System.out.println("Problems creating routecontrol using route id = " + uniqueItem.getUniqueItemRoute().getID());
                    }

                  
                    // The last out stop is filled in only when none was set from outgoingStopId.
                    // The route's first route stop is the reference. The first stop with the same
                    // stop number is chosen, or else the first stop returned.
                    if (deliveryScan.getRouteControl() != null
                            && uniqueItem.getUniqueItemRoute() != null
                            && uniqueItem.getUniqueItemRoute().getLastOutStop() == null
                            && uniqueItem.getUniqueItemRoute().getLastOutRoute() != null) {

                        RouteStop rs = null;
                        if (uniqueItem.getUniqueItemRoute().getLastOutRoute().getAllRouteStops() != null
                                && uniqueItem.getUniqueItemRoute().getLastOutRoute().getAllRouteStops().size() > 0) {
                            rs = (RouteStop) uniqueItem.getUniqueItemRoute().getLastOutRoute().getAllRouteStops().get(0);
                        }

                        Stop fStop = null;
                        if (rs != null) {
                            ArrayList<Stop> allStops = pdStop.getStopsPerRouteStop(rs.getID(), deliveryScan.getRouteControl().getID(), deliveryScan.getCustomerLink().getID(), deliveryScan.getDeliveryPointLink().getID());
                            if (allStops != null && allStops.size() > 0) {
                                for (Stop s : allStops) {
                                    if (s.getStopNumber() == rs.getStopNumber()) {
                                        fStop = s;
                                        break;
                                    }
                                }
                                if (fStop == null) { // if we cannot find the same stop number, take the first stop
                                    fStop = allStops.get(0);
                                }
                            }
                        }

                        if (fStop != null) {
                            uniqueItem.getUniqueItemRoute().setLastOutStop(fStop);
                        }

                    }
                }
            }

            // here we will handle the fromStock field and set it properly to the
            // Deliveryscan
            if (fromStock) {
                // fromstock is true, so set previous stay to null
                deliveryScan.setFromStock(true);
                deliveryScan.setPreviousStay(null);


            } else {
                // fromStock = false, set previous stay properly
                deliveryScan.setPreviousStay(uniqueItem.getPrevStay());

            }

            // if the UniqueItem is fromStock, and an uniqueItemFixedInfo exists for that item, set reaseson code
            deliveryScan.setReasonCode((fromStock && uniqueItem.getUniqueItemFixedInfo() != null) ? uniqueItem.getUniqueItemFixedInfo().getReasonCode() : null);

            // We should have plant department set for OutscanSorting batch
            if (useBatchJob && scanType == 22 && getSession().getCurrentBatchJob() != null ) {
                deliveryScan.setPlantDepartment(getSession().getCurrentBatchJob().getPlantDepartment());
            }  else {
                // set Plant Department
                deliveryScan.setPlantDepartment( new PlantDepartment( getPlantDepartmentID()));
            }
            // charge wash
            if (fromMakeUniqueCOG) {
                deliveryScan.setChargeWashing(uniqueItem.getCustomer().isChargeWashFirstIssue());
            } else {
                boolean noRegularOutscan = false;
                if ((uniqueItem instanceof UniqueItemNonPool) && pdCustomerGarmentDispenser.isNoRegularOutscan(uinp.getWearerEmployment().getID())) {
                    noRegularOutscan = true;
                }
                // Washing is charged for pool item type 1, for any item not from stock, or when
                // the customer charges the first issue. It is never charged when the wearer
                // employment has no regular outscan.
                deliveryScan.setChargeWashing((uniqueItem.getPoolItem() == 1 || !deliveryScan.isFromStock() || uniqueItem.getCustomer().isChargeWashFirstIssue())
                    && !noRegularOutscan);
            }


            // assign locker
            deliveryScan.setLocker(uinp.getWearerEmployment().getLocker());

            if (reasonCodeID != -1) deliveryScan.setReasonCode(new ReasonCode(reasonCodeID));

            if (transactionTypeID <= 0) transactionTypeID = 2L; // outscan

            Scan scan = null;
            if (plantProcess == null) {
                //make scan
                scan = uniqueItem.makeScan((getSession()).toUserSession(), transactionTypeID);

                // The scan is pushed 2000 ms past its base time. For example, a base of
                // 10:00:00.000 becomes 10:00:02.000.
                if (incTimestamp) {
                    long value = (importedTimestamp != null) ? importedTimestamp.getTime() : System.currentTimeMillis();
                    scan.setScanTimestamp(new Timestamp(value + 2000L));
                } else if (importedTimestamp != null) {
                    scan.setScanTimestamp(importedTimestamp);
                }

                // When a batch job is running, an imported timestamp replaces the time set above,
                // including the 2-second offset.
                if(getSession().getCurrentBatchJob() != null) {
                    if(importedTimestamp != null) {
                        scan.setScanTimestamp(importedTimestamp);
                    }

                }

                // days late etc apply only to outscans
                if (scanByRoute && uniqueItem.getUniqueItemRoute() != null
                        && uniqueItem.getUniqueItemRoute().getPlannedOutDate() != null
                        && ABSUtil.compareSQLDates(uniqueItem.getUniqueItemRoute().getPlannedOutDate(), uniqueItem.getUniqueItemRoute().getLastOutDate()) < 0) {
                    scan.setDaysLate(ABSUtil.getDaysBetween(uniqueItem.getUniqueItemRoute().getPlannedOutDate(), uniqueItem.getUniqueItemRoute().getLastOutDate()));
                }


                // Without route scanning, the planned delivery date is compared with today's
                // server date.
                if (!scanByRoute && uniqueItem.getPlannedDeliveryDate() != null
                        && ABSUtil.compareSQLDates(uniqueItem.getPlannedDeliveryDate(), currentDate) < 0) {
                    scan.setDaysLate(ABSUtil.getDaysBetween(uniqueItem.getPlannedDeliveryDate(), currentDate));
                }

                // quality grade
                scan.setQualityGrade(null);

                // PlannedDeliveryDate is cleared only after it has been used to compute days late,
                // so this must stay below that calculation.
                uniqueItem.setPlannedDeliveryDate(null);
                uniqueItemUpdatableFields.put("PlannedDeliveryDate", null);

                // set the route on the new outscan
                if (scanByRoute && uniqueItem.getUniqueItemRoute() != null) {
                    scan.setRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
                }
            } else {

                //make scan
                scan = uniqueItem.makeScan(null, transactionTypeID);

                // assign the given business unit to the scan
                scan.setBusinessUnit(delBU);
                if (fromIndaut) {
                    scan.setScanStation(getSession().getWorkstationCode());
                }

                // set timestamp
                scan.setScanTimestamp(new Timestamp(importedTimestamp.getTime()));

                // use the customer of the wearer for this scan
                scan.setCustomerLink(new CustomerLink(uinp.getWearerEmployment().getWearer().getCustomer().getID()));

                // use the wearer employment provided if it exists
                if (newWearerEmploymentID != -1) {

                    scan.setWearerEmploymentLink(new WearerEmploymentLink(newWearerEmploymentID));
                    if (delScanWE.getDistributionPoint() != null) {
                        scan.setDistributionPointLink(new DistributionPointLink(delScanWE.getDistributionPoint().getID()));
                    }
                } else {
                    // take it from the uinp/uniqueItem
                    scan.setWearerEmploymentLink(new WearerEmploymentLink(uinp.getWearerEmployment().getID()));
                }

                // no days late
                scan.setDaysLate(0);

                // in case we miss that in the uniqueItem code, we will set the week, dayno and year here from the
                // importScan times
                scan.setYear(ABSUtil.getYearNumberOfWeek(importedDate));
                scan.setWeek(ABSUtil.getWeekNumber(importedDate));
                scan.setDayNo(ABSUtil.getABSDayOfWeek(importedDate));

            }
            // set stay to "out"
            scan.setStay(new Stay(AppServer.getInstance().getStayID(1, 20, getSession().getLocale())));
            //set issue date
            scan.setIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
            
            // The scan keeps its reason code only for a stock delivery where the item's stay is 7
            // or its previous stay is 1. In every other case the reason code is cleared. Stay was
            // already switched to the out stay above, so this check sees the new stay, not the one
            // before the scan.
            if (!fromStock || (uniqueItem.getStay().getID() != 7L && uniqueItem.getPrevStay().getID() != 1L)) {
                scan.setReasonCode(null);
                uniqueItem.setDeliveryFromStock(false);
                   
            }
            // After an accepted outscan the item is never marked as a delivery from stock.
            uniqueItem.setDeliveryFromStock(false);
            uniqueItemUpdatableFields.put("DeliveryFromStock", uniqueItem.isDeliveryFromStock());

            // For scanType 22, a getReturnDeliveryScan value of 0 clears the item's batch number.
            // Any other value stores the batch number.
            if (scanType == 22) {
                scan.setBatchnumber(batchnumber);
                if (getReturnDeliveryScan() == 0) {
                    uniqueItem.setBatchNumber(null);
                    uniqueItemUpdatableFields.put("BATCHNUMBER", null);
                } else {
                    uniqueItem.setBatchNumber(batchnumber);
                    uniqueItemUpdatableFields.put("BATCHNUMBER", batchnumber);
                }
            }
            // These assignments run after the scanType 22 block, so for these modes they replace
            // the scan's batch number.
            if (scanMode == 2 && scanType != -1) {
                scan.setBatchnumber(String.valueOf(currentGarmentBatch.getGarmentBatchNumber()));
                deliveryScan.setBatchNumber(String.valueOf(currentGarmentBatch.getGarmentBatchNumber()));

                // set the garment batch -> we need this for xml generation
                deliveryScan.setGarmentBatch(currentGarmentBatch);
            } else if (scanMode == 3) {
                scan.setBatchnumber(batchnumber);

                deliveryScan.setBatchNumber(batchnumber);
            } else if (usePrintCrSticker) {
                scan.setBatchnumber(cleanroomBatchNumber);
            }
            //For clean room scanning
            if(scanMode == 5 && scanType==2) {
                scan.setBatchnumber(batchnumber);

                deliveryScan.setBatchNumber(batchnumber);
            }

            // update the changed unique item columns
            try {
				// A failed column update is only logged. The web service transaction, the scans
				// and the other writes below still go ahead.
				helperService.updateColumns("UNIQUEITEM", "UNIQUEITEM_ID", uniqueItem.getID(), uniqueItemUpdatableFields);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}

            // always need to write the unique item records
            webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1);

            // if the unique item is nonpool then update that too, if applies
            if (updateuniqueitemnonpool) {
            	pdUniqueItemNonPool.storeInfo((UniqueItemNonPool) uniqueItem);
            }

            if (status_change) {
            	pdUniqueItemFixedInfo.updateLastIssueDate(uniqueItem.getID(), uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
            }

            // If a route row exists but the item has no route in memory, it is loaded now. A load
            // failure leaves the item without a route.
            if (pdUniqueItemRoute.existsUniqueItemRouteForUI(uniqueItem.getID())) {
                if (uniqueItem.getUniqueItemRoute() == null) {
                    // this shouldn't happen
                    UniqueItemRoute uir = new UniqueItemRoute(uniqueItem.getID());
                    try {
                        pdUniqueItemRoute.loadInfo(uir, false);
                        uniqueItem.setUniqueItemRoute(uir);
                    } catch (Exception e2) {
                        // the unique item doesn't have a route anyway
                        uniqueItem.setUniqueItemRoute(null);
                    }
                }
            }

            // clear the planned out route of the unique item route and store it
            if ((scanByRoute && uniqueItem.getUniqueItemRoute() != null) || (fromIndaut && uniqueItem.getUniqueItemRoute() != null)) {
                if (uniqueItem.getUniqueItemRoute().getID() > 0
                        && pdUniqueItemRoute.existsUniqueItemRouteForUI(uniqueItem.getUniqueItemRoute().getID())) {
                    uniqueItem.getUniqueItemRoute().setPlannedOutRoute(null);
                    uniqueItem.getUniqueItemRoute().setPlannedOutDate(null);
                    uniqueItem.getUniqueItemRoute().setPlannedOutStop(null);

                    pdUniqueItemRoute.store(uniqueItem.getUniqueItemRoute());
                } else {
                    uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
                    pdUniqueItemRoute.create(uniqueItem.getUniqueItemRoute());
                }
            }

            if(fromIndaut &&  uniqueItem.getUniqueItemRoute() != null)
            {
                scan.setRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
            }

            // do not use flags when scan comes from list indaut
            if (updateFlags) {
                if (plantProcess == null) {
                    getFlagsForMultipleDialogs();
                    if (useBatchJob && getSession().getCurrentBatchJob() != null) {
                        updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScanSortBatch"));
                    } else {
                        updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"), true);
                    }
                }

                pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
            }

            // assign plant department link
            if (fromIndaut && getSession().getWorkstation() != null && getSession().getWorkstation().getPlantDepartment() != null) {
                deliveryScan.setPlantDepartment(getSession().getWorkstation().getPlantDepartment());
            }

            deliveryScan.setScanStation(getSession().getWorkstationCode());

            //write the deliveryScan
            try {

                // With the NODELIVERYREASONS module, a running batch job and a plant department,
                // existing rows from a rejected outscan sort batch are updated. A new delivery
                // scan is created only when no row was updated.
                if (hasModuleNODELIVERYREASONS && getSession().getCurrentBatchJob() != null && getSession().getCurrentBatchJob().getPlantDepartment() != null) {

                    int rows = pdDeliveryScan.updateDeliveryScansForRejectedOutscanSortBatch(uniqueItem, deliveryScan);

                    if (rows == 0) {
                        pdDeliveryScan.create(deliveryScan);
                    }

                } else {
                    pdDeliveryScan.create(deliveryScan);
                }
            } catch (IntegrityConstraintException ice) {

                ExceptionHandlerServer.handleWithLogOnly(ice, "Internal Processing Bu is set to getSession().bu:, due to the SQLIntegrityConstra+intViolationException InternalProcessingBU_id = " + ((deliveryScan.getInternalProcessingBU() != null) ? deliveryScan.getInternalProcessingBU().getID() : "")
                        + " getSession().bu_id = " + ((getSession().getCurrentBusinessUnit() != null) ? getSession().getCurrentBusinessUnit().getID() : " ") + " getSession().getWorkstation().getBusinessUnit() = "
                        + ((getSession().getWorkstation() != null) ? ((getSession().getWorkstation().getBusinessUnit() != null) ? getSession().getWorkstation().getBusinessUnit().getID() : "") : null));

                BusinessUnit bu = null;
                if ((getSession().getCurrentBusinessUnit() != null) && (getSession().getCurrentBusinessUnit().getID() != -1)) {
                    bu = getSession().getCurrentBusinessUnit();
                } else if (getSession().getWorkstation() != null
                    && (getSession().getWorkstation().getBusinessUnit() != null) && (getSession().getWorkstation().getBusinessUnit().getID() != -1)) {
                    bu = getSession().getWorkstation().getBusinessUnit();
                }
                deliveryScan.setInternalProcessingBU(bu);
                pdDeliveryScan.create(deliveryScan);
            } // end catch


            // set the flags on the scan before inserting it in the SCAN table
            if (plantProcess == null && updateFlags) {
                scan.setAllFlags(scanFlags);
            }
            
            pdScan.create(scan);

            // link the web service transaction to the scan
            pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());

            // Each unique item has one content row per cleanroom batch. If the row exists, only
            // its outscan record is updated; otherwise a new row is created with no inscan record.
            if(scanMode == 5 && scanType==2) {
                List<CleanroomBatchContent> crbc = getCleanroomBatchContentRecords(uniqueItem, cleanroomBatch.getID());
                CleanroomBatchContent cleanroomBatchContent = null;
                if (crbc.isEmpty()) {
                    cleanroomBatchContent = new CleanroomBatchContent();
                    cleanroomBatchContent.setCleanroomBatch(cleanroomBatch);
                    cleanroomBatchContent.setUniqueItem(uniqueItem);
                    cleanroomBatchContent.setScanningWorkstation(getSession().getWorkstation());
                    cleanroomBatchContent.setInscanRecord(null);
                    cleanroomBatchContent.setOutscanRecord(scan);
                    CleanroomBatchCustomer crbcust = new CleanroomBatchCustomer();
                    // A customer record is linked only when a delivery date is known. The
                    // cleanroom route and date take precedence over the outgoing route and date
                    // passed in.
                    if (deliveryDateForBatch != null || outgoingRouteDate != null) {
                        Date deliveryDate = (deliveryDateForBatch != null) ? deliveryDateForBatch : outgoingRouteDate;
                        long delRouteId = (deliveryRouteID == -1) ? outgoingRouteID : deliveryRouteID;
                        crbcust = pdCleanroomBatchCust.getCleanroomBatchCustomer(uniqueItem.getDistributionPointID(), cleanroomBatch.getID(), delRouteId, deliveryDate);
                        if(crbcust == null) {
                            crbcust = createCleanroomBatchCustomerRecord(uniqueItem, cleanroomBatch.getID(), deliveryDate, delRouteId, null);
                        }
                    }
                    cleanroomBatchContent.setProductWeight(productWeight);
                    cleanroomBatchContent.setCleanroomBatchCustomer(crbcust);
                    cleanroomBatchContent.setCustomerContainer(container);
                    pdCleanroomBatchContent.create(cleanroomBatchContent);
                }
                else {
                    cleanroomBatchContent = crbc.get(0);
                    updateCleanroomBatchContentOutscanColumn(scan, cleanroomBatchContent);
                }

                if(cleanroomBatch.getBatchStatus() != 8) {
                    cleanroomBatch.setBatchStatus(8);
                    pdCleanroomBatch.changeCleanroomBatchStatus(cleanroomBatch);
                }
            }

            if (useBatchJob) {
                if (getSession().getCurrentBatchJob() != null) {

                    // This path casts to UniqueItemNonPool, so a running batch job requires a
                    // non-pool item.
                    Department dep = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint().getDepartment();

                    Date deliveryDate = null;
                    try {
                        // The next delivery date is searched from tomorrow. If the search fails,
                        // the date stays null and the error is only logged.
                        deliveryDate = contractService.getNextDeliveryDateWithRouteStop(ABSUtil.getDatePlusDays(currentDate, 1), dep.getCustomer().getID(), dep.getID(), 0, true,
                            ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID());
                    } catch (Exception e) {
                        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                    }

                    try {
                        // A given outscanDate takes precedence over the computed delivery date and
                        // is passed with the true switch.
                        if (outscanDate != null) {
                            createBatchJobContentAndCpl(dep, outscanDate, uniqueItem, true, scanType, deliveryScan);
                        } else {
                            createBatchJobContentAndCpl(dep, deliveryDate, uniqueItem, false, scanType, deliveryScan);
                        }
                    } catch (Exception e) {
                        ExceptionHandlerServer.handle(e);
                    }
                }

                // create optima history for weight and washes
                createOptimaHistory(uniqueItem.getProduct(), 1.0, true);

            }

            if (useDVTSortingSystem && !"NAF".equals(AppServer.getInstance().getDatabaseCode())) {
                pdSortBatch.updateSortBatchForOutscan(uniqueItem.getID(), true);
            }
            
            if (hasSortingSupport) {
                pdSortBatch.updateSortBatchForOutscan(uniqueItem.getID(), false);
            }

            // save link with garment batch & determine optimal delivery date
            if (scanMode == 2 && scanType != -1) {
                // create the garment batch sort if it is new
                if (currentGarmentBatch.getCurrentGarmentBatchSort().getID() == -1) {
                    pdGarmentBatchSort.create(currentGarmentBatch.getCurrentGarmentBatchSort());
                }

                // unless the planned out stop is a stop of the customer for today, work out the delivery date
                if (plannedOutStop == null || !pdStop.existsStopForCustomer(uniqueItem.getCustomer() != null?uniqueItem.getCustomer().getID():-1, plannedOutStop.getID(), currentDate,currentDate)) {
                    Department dep = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint().getDepartment();
                    // in local methode work out deliveryscan for individual unique item
                    try {
                        int deliveryDetermination = getDeliveryDetermination();

                        // A deliveryDetermination of 0 uses the contract's next delivery from
                        // tomorrow. Any other value uses the product-list route calculation, which
                        // needs a product list entry for the customer. A missing entry or any
                        // other error is only logged, and lastOutScanDate keeps its earlier value.
                        if (deliveryDetermination == 0) {
                            lastOutScanDate = contractService.getNextDeliveryDateWithRouteStop(ABSUtil.getDatePlusDays(currentDate, 1), dep.getCustomer().getID(), dep.getID(), 0, true,
                                ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID());
                        } else {
                            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate, uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(),
                                uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());

                            if (plpc == null) throw new ScanException(res.getString("msgScanNoPLPC"));

                            long param_plpc_id = plpc.getID();
                            String param_log = "N";

                            UniqueItemRoute uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteClean(((UniqueItemNonPool) uniqueItem).getBusinessUnit().getPlant().getID(),
                                ((UniqueItemNonPool) uniqueItem).getCustomer().getID(), ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDeliveryPoint().getID(),
                                ((UniqueItemNonPool) uniqueItem).getDepartment().getID(), ((UniqueItemNonPool) uniqueItem).getProduct().getTypeOfMerchandise(), currentDate, param_plpc_id,
                                ((UniqueItemNonPool) uniqueItem).getDistributionPointID(), param_log, false);

                            lastOutScanDate = uniqueitemroute.getPlannedOutDate();

                        }
                    } catch (Exception e) {
                        ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                    }
                }
                // An ID of -1 marks a new record. A failure to create it is only logged.
                GarmentBatchScan gbsc = new GarmentBatchScan(-1);

                gbsc.setGarmentBatch(currentGarmentBatch);
                gbsc.setGarmentBatchSort(currentGarmentBatch.getCurrentGarmentBatchSort());
                gbsc.setUniqueItem(uniqueItem);
                gbsc.setDeliveryDate(lastOutScanDate);
                gbsc.setScanType(1); // outscan
                gbsc.setRouteControl(deliveryScan.getRouteControl());
                try {
                    pdGarmentBatchScan.create(gbsc);
                } catch (Exception ex) {
                    ExceptionHandlerServer.addToLogOnly(ex.getMessage());
                }


                // reload the current garment batch and take the earliest delivery date of its garments
                pdGarmentBatch.load(currentGarmentBatch);
                // While the batch status is below 3, the batch keeps the earliest delivery date of
                // its garments and then moves to status 3. For example, a stored 12th and a
                // scanned 10th give the 10th.
                if (currentGarmentBatch.getBatchStatus() < 3)
 {
                    if ((currentGarmentBatch.getDeliveryDate() == null)
                    || ABSUtil.compareSQLDates(currentGarmentBatch.getDeliveryDate(), gbsc.getDeliveryDate()) > 0) {
                    currentGarmentBatch.setDeliveryDate(gbsc.getDeliveryDate());
                    }

                    currentGarmentBatch.setBatchStatus(3);
                    pdGarmentBatch.store(currentGarmentBatch);
                }
            }

            //If  stop is defined for temporary rent in2out contract then update planned end date to be yesterday
            contractService.setTemporaryRentStopEndDate(uniqueItem, currentDate);

            if (this.hasGuaranteedMinimumDelivery && deliveryLoadID > 0) {
            	
                DeliveryLoadDetailScan dlds = new DeliveryLoadDetailScan();

                dlds.setDeliveryLoadDetail(pdDeliveryLoadDetail.getDeliveryLoadDetailByDeliveryLoadAndUniqueItem(deliveryLoadID, uniqueItem.getID()));

                dlds.setUniqueItem(uniqueItem);
                dlds.setScanType(0);
                dlds.setScanTimestamp(
                    (importedTimestamp != null) ? ABSUtil.fromTimestampToLong(importedTimestamp) : ABSUtil.fromTimestampToLong(timestamp));
                pdDeliveryLoadDetailScan.create(dlds);

                pdDeliveryLoad.updateDeliveryLoadStatus(deliveryLoadID);
                DeliveryLoad dl = new DeliveryLoad(deliveryLoadID);
                pdDeliveryLoad.loadInfo(dl);
                // batch number is the load code without spaces, at most 15 characters
                String loadCode = dl.getCode().replaceAll(" ", "");
                deliveryScan.setBatchNumber(loadCode.substring(0, Math.min(15, loadCode.length())));
            }
            return deliveryScan;
        }
        // if outscan rejected
        else {
            // make the object of type Scan
            Scan scan = uniqueItem.makeScan((getSession()).toUserSession(), 0);

            // quality grade and reason code are null since we don't have a good scan
            scan.setQualityGrade(null);
            scan.setReasonCode(null);

            if (updateFlags) {
                // make the list of flags
                if (useBatchJob && getSession().getCurrentBatchJob() != null) {
                    updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScanSortBatch"));
                } else {
                    updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
                }
                scan.setAllFlags(scanFlags);
            }

            // if the flag to increase timestamp is true
            if (incTimestamp) {
                long value = (importedTimestamp != null) ? importedTimestamp.getTime() : System.currentTimeMillis();
                scan.setScanTimestamp(new Timestamp(value));
            }

            pdScan.create(scan);

            return null;
        } // end rejected
    }


    /**
     * Only a load in status 2 moves to status 3 and is stored; any other status is left as it is
     * and nothing is written.
     */
    private void updateDeliveryLoad(long deliveryLoadID) throws ServerArchipelException {
        DeliveryLoad deliveryLoad = new DeliveryLoad(deliveryLoadID);
        pdDeliveryLoad.loadInfo(deliveryLoad);
        if (deliveryLoad.getStatus() == 2) {
            deliveryLoad.setStatus(3);
            pdDeliveryLoad.store(deliveryLoad);
        }
    }

    public List<CleanroomBatchContent> getCleanroomBatchContentRecords(UniqueItem uniqueItem, long cleanroomBatchId) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("CLEANROOMBATCH", 1, Long.valueOf(cleanroomBatchId), 9);
        sc.addCondition("UNIQUEITEM", 1, Long.valueOf(uniqueItem.getID()), 9);
        return pdCleanroomBatchContent.getCollection(sc);
    }

    public void updateCleanroomBatchContentOutscanColumn(Scan scan, CleanroomBatchContent cleanroomBatchContent) throws ServerArchipelException {
        // Two separate column writes: the outscan record, then the workstation of the current
        // session.
        pdCleanroomBatchContent.updateColumn("CleanroomBatchContent", "OUTSCANRECORD_ID", cleanroomBatchContent.getID(), Long.valueOf(scan.getID()));
        pdCleanroomBatchContent.updateColumn("CleanroomBatchContent", "SCANNINGWORKSTATION_ID", cleanroomBatchContent.getID(), Long.valueOf(getSession().getWorkstation().getID()));
    }

    public CleanroomBatchCustomer createCleanroomBatchCustomerRecord(UniqueItem uniqueItem, long cleanroomBatchId,
                                                                     Date deliveryDate, long delRouteId, Date sterilizationDate) throws ServerArchipelException {
        CleanroomBatchCustomer crbcust = new CleanroomBatchCustomer();
        crbcust.setDistributionPoint(new DistributionPoint(uniqueItem.getDistributionPointID()));
        crbcust.setDeliveryDate(deliveryDate);
        crbcust.setCleanroomBatch(new CleanroomBatch(cleanroomBatchId));
        // A route ID of -1 means no route, and the delivery route is then left unset.
        if (delRouteId != -1) crbcust.setDeliveryRoute(new Route(delRouteId));
        crbcust.setRequiredSterilizationDate(sterilizationDate);
        pdCleanroomBatchCust.create(crbcust);
        return crbcust;
    }

    private void setStopForUniqueItemRoute(UniqueItem uniqueItem) throws ServerArchipelException {
        Stop stop = null;
        // The delivery point is looked up even when no stop query follows.
        long deliveryPointID = pdDistributionPoint.getDeliveryPointForDistributionPoint(uniqueItem.getDistributionPointID());

        // A stop is searched only when the item has a route with a last out route.
        if (uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getLastOutRoute() != null) {
            stop = pdStop.getStopForCustomerForRoute(uniqueItem.getCustomer().getID(),
                    uniqueItem.getUniqueItemRoute().getLastOutRoute().getID(),
                    uniqueItem.getUniqueItemRoute().getLastOutDate(), deliveryPointID);
        }

        // With no stop found, any previous stop is cleared so it does not outlive a route change;
        // without a route nothing is touched.
        if (stop != null) {
            uniqueItem.getUniqueItemRoute().setLastOutStop(stop);
        } else if (uniqueItem.getUniqueItemRoute() != null) {
            uniqueItem.getUniqueItemRoute().setLastOutStop(null);
        }
    }

    private long getDeliveryRouteForCleanroomBatch(UniqueItem uniqueItem, Map<Date, Long> routeAndDate) {
        long routeDeliveryID = -1;
        // The last non-null route in the map's iteration order wins and becomes the last out
        // route. An empty or all-null map returns -1 and leaves the item's route unchanged.
        for (Long routeID : routeAndDate.values()) {
            if (routeID != null) {
                routeDeliveryID = routeID;
                if (uniqueItem.getUniqueItemRoute() != null) {
                    uniqueItem.getUniqueItemRoute().setLastOutRoute(new Route(routeID));
                }
            }
        }

        return routeDeliveryID;
    }

    private Date getDeliveryDateForCleanroomBatch(UniqueItem uniqueItem, Map<Date, Long> routeAndDate) {
        // Only the first key in iteration order is used; an empty map returns null and leaves the
        // last out date unchanged.
        Iterator iterator = routeAndDate.keySet().iterator();
        if (iterator.hasNext()) {
            Date deliveryDate = (Date) iterator.next();
            if (uniqueItem.getUniqueItemRoute() != null) {
                uniqueItem.getUniqueItemRoute().setLastOutDate(deliveryDate);
            }

            return deliveryDate;
        }

        return null;
    }

    // Cache of delivery point codes by delivery point link id
    private HashMap<Long, String> htDelPointCodes = new HashMap<Long, String>();

    private String retrieveDeliveryPointCode(long deliveryPointLinkId) throws ServerArchipelException {

        Long key = deliveryPointLinkId;
        String code = htDelPointCodes.get(key);
        if (code == null) {
            code = (String) pdDeliveryPoint.selectOneColumnGeneric("SELECT d.code FROM deliverypoint_link d WHERE d.deliverypoint_link_id = " + deliveryPointLinkId + " ");
            // A missing code is cached as an empty string so the query is not repeated for that
            // ID.
            if (code == null) code = "";
            htDelPointCodes.put(key, code);
        }

        return code;
    }

    // Cache of distribution point numbers by distribution point link id
    private HashMap<Long, Long> htDistribPointNumbers = new HashMap<Long, Long>();

    private long retrieveDistribPointNumber(long distributionPointId) throws ServerArchipelException {

        Long key = distributionPointId;
        Long number = htDistribPointNumbers.get(key);
        if (number == null) {
            BigDecimal bigNr = (BigDecimal) pdDistributionPoint.selectOneColumnGeneric(" SELECT d.distributionpointnumber FROM distributionpoint_link d WHERE d.distributionpoint_link_id = " + distributionPointId + " ");
            // Any fractional part of the database value is dropped by longValue.
            number = bigNr == null ? null : Long.valueOf(bigNr.longValue());
            // A missing number is cached as -1 so the lookup is not repeated.
            if (number == null) number = (long) -1;
            htDistribPointNumbers.put(key, number);
        }

        return number;
    }

    public HashMap<Long, ArrayList<PrintQueue>> processOutScanOnDeliveryNote(long uiID, ArrayList scanFlags, boolean accept, long customerID, PackingNoteLine pnl, boolean statusChanged, long pnID) throws ServerArchipelException, ScanException {
        // Defaults: transaction type 2, and the packing note line is updated.
        return processOutScanOnDeliveryNote(uiID, scanFlags, accept, customerID, pnl, statusChanged, 2, true, null, null, null, null,pnID);
    }

    public HashMap<Long, ArrayList<PrintQueue>> processOutScanOnDeliveryNote(long uiID, ArrayList scanFlags, boolean accept, long customerID, PackingNoteLine pnl, boolean statusChanged) throws ServerArchipelException, ScanException {
        // A packing note ID of -1 means the line's own packing note is used.
        return processOutScanOnDeliveryNote(uiID, scanFlags, accept, customerID, pnl, statusChanged, 2, true, null, null, null, null,-1);
    }

    public HashMap<Long, ArrayList<PrintQueue>> processOutScanOnDeliveryNote(long uiID, ArrayList scanFlags, boolean accept, long customerID, PackingNoteLine pnl, boolean statusChanged, long transactionTypeID, boolean updatePackingNoteLine) throws ServerArchipelException, ScanException {
        return processOutScanOnDeliveryNote(uiID, scanFlags, accept, customerID, pnl, statusChanged, transactionTypeID, updatePackingNoteLine, null, null, null, null,-1);
    }

    public HashMap<Long, ArrayList<PrintQueue>> processOutScanOnDeliveryNote(long uiID, ArrayList scanFlags, boolean accept, long customerID,
                                                                             PackingNoteLine pnl, boolean statusChanged, long transactionTypeID, boolean updatePackingNoteLine, Timestamp timestamp, Date currentDate, DistributionPoint importDP, FinishingMethod importFM,long pnID) throws ServerArchipelException, ScanException {
        return processOutScanOnDeliveryNote(uiID, scanFlags, accept, customerID, pnl, statusChanged, transactionTypeID, updatePackingNoteLine, timestamp, currentDate, importDP, importFM,pnID,false);
    }

    public HashMap<Long, ArrayList<PrintQueue>> processOutScanOnDeliveryNote(long uiID, ArrayList scanFlags, boolean accept, long customerID,
                                                                             PackingNoteLine pnl, boolean statusChanged, long transactionTypeID, boolean updatePackingNoteLine, Timestamp timestamp, Date currentDate,
                                                                             DistributionPoint importDP, FinishingMethod importFM,long pnID,boolean setPutUpType) throws ServerArchipelException, ScanException {
        // An explicit packing note ID takes precedence over the one on the line.
        long id = pnID != -1 ?  pnID : pnl.getPackingNote().getID();
        PackingNote pn = loadPackingNoteOrAddToCache(id);

        pnl.setPackingNote(pn);

        updatePackingNoteStatus(pnl, statusChanged, pn);

        boolean parentStatusChanged = false;
        long parentPackingNoteID = -1;
        long parentPackingNoteLineID = -1;
        // Origin 16: the outscan is moved to the linked customer packing note line
        if (pn.getOrigin() == 16) {
            // The parent note and line IDs are kept so the parent can be updated afterwards;
            // outside origin 16 they stay -1.
            parentStatusChanged = statusChanged;
            parentPackingNoteID = pn.getID();
            parentPackingNoteLineID = pnl.getID();

            // This repoints pnl to the linked customer line, reloads it and adds 1 to its
            // delivered amount in memory.
            calculateChildCustomerPackingNoteToAddOutscan(pnl);

            // The parent status is read before pn is replaced by the child note. The outscan then
            // counts as a status change only if the child's status differs, and the child takes
            // the parent's status.
            Status parentPNStatus = pn.getStatus();
            pn = loadPackingNoteOrAddToCache(pnl.getPackingNote().getID());
            statusChanged = parentPNStatus.getID() != pn.getStatus().getID();
            pn.setStatus(parentPNStatus);

            pnl.setPackingNote(pn);
        }

        HashMap<Long, ArrayList<PrintQueue>> result = processOutScanOnDeliveryNote(uiID, scanFlags, accept, customerID, pnl, statusChanged, transactionTypeID, updatePackingNoteLine, timestamp, currentDate, importDP, importFM,pn,setPutUpType);

        // One item is counted as delivered, with bundle number 0.
        updateDeliveredQtyAndAvailableForOutscanOnPN(pn, pnl, parentStatusChanged, parentPackingNoteID, parentPackingNoteLineID, 1,0);

        return result;
    }

    private void updatePackingNoteStatus(PackingNoteLine pnl, boolean statusChanged, PackingNote pn) throws ServerArchipelException {
        if (statusChanged) {

            // The PN status with code "20" is resolved for the session locale and set on both the
            // note and the line's note.
            Status st = new Status(AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale()));
            pn.setStatus(st);
            pnl.getPackingNote().setStatus(st);
        }
    }

    private void calculateChildCustomerPackingNoteToAddOutscan(PackingNoteLine pnl) throws ServerArchipelException {
        long packingNoteLineID = pdPackingNoteLine.getLinkedCustomerPackingNoteLineForPoolItem(
                pnl.getPackingNote().getID(),
                pnl.getProduct().getID(),
                pnl.getSizeDefinition().getID(),
                pnl.getFinishingMethod().getID());

        pnl.setID(packingNoteLineID);

        pdPackingNoteLine.loadInfo(pnl);
        pnl.setDeliveredAmount(pnl.getDeliveredAmount() + 1);
    }

    private PackingNote loadPackingNoteOrAddToCache(long id) throws ServerArchipelException {
        // A packing note already held by the scan procedures is reused. Otherwise it is loaded
        // once and registered, so later scans share the same object.
        PackingNote pn = this.scanService.getScanProcedures().getCurrentPackingNote(id);
        if (pn == null) {
            pn = new PackingNote(id);
            pdPackingNote.load(pn);
            addPN(pn);
        }
        return pn;
    }

    private void updateDeliveredQtyAndAvailableForOutscanOnPN(PackingNote pn, PackingNoteLine pnl, boolean parentStatusChanged,
                                                              long parentPackingNoteID, long parentPackingNoteLineID,int deliveredQty,int bundleNo) throws ServerArchipelException {
        // Without the CUSTOMERPACKINGNOTE module for the session plant, no quantities or outscan
        // blocks are written.
        if (AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "CUSTOMERPACKINGNOTE")) {
            // A positive parent ID exists only after the origin 16 redirect. The parent takes the
            // new status only if it changed, all linked notes are blocked, and the parent line is
            // updated. Otherwise this note is blocked and its line is matched by product, size and
            // finishing method.
            if (parentPackingNoteID > 0) {
                if (parentStatusChanged)
                    pdPackingNote.updatePackingNoteStatus(parentPackingNoteID, pn.getStatus().getID());

                pdPackingNote.blockOutscanForAllLinkedToCustomerPackingNote(parentPackingNoteID);
                pdPackingNoteLine.updatePackingNoteLineForScannedUniqueBundle(parentPackingNoteLineID, deliveredQty, bundleNo);
            }
            else {
                pdPackingNote.blockOutscanForCustomerPackingNote(pn.getID());
                pdPackingNoteLine.updateQtyOnCustomerPackingNoteLine(pn.getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), deliveredQty, bundleNo);
            }
        }
    }


	//Out-scan on delivery note
	public HashMap<Long,ArrayList<PrintQueue>> processOutScanOnDeliveryNote(long uiID, ArrayList scanFlags, boolean accept,						
			long customerID, PackingNoteLine pnl, boolean statusChanged, long transactionTypeID, 
			boolean updatePackingNoteLine, Timestamp timestamp, Date currentDate,
			DistributionPoint importDP, FinishingMethod importFM, PackingNote pn,boolean setPutUpType) throws ServerArchipelException, ScanException {
		
		// Out-scans a pool item on a delivery note. Returns one entry: the packing note line ID
		// written (-1 if none) mapped to the labels queued for printing. When accept is false,
		// only a type-0 scan is recorded.
		HashMap<Long, ArrayList<PrintQueue>> hm = new HashMap();
		long webServiceTransactionID = -1;
		
		UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
		ArrayList<PrintQueue> labelsList = new ArrayList<PrintQueue>();
			
		// After a reconnect the item is not loaded, so the user is asked to scan again. Any other
		// missing or non-pool item falls through to the exception at the end.
		if(currentUniqueItem==null && getSession().isReconnected()) {
			throw new ScanException(res.getString("msgReconnectedTo")+" "+AppServer.getInstance().getHostName()+":"
					+ AppServer.getInstance().getPortNumber()+". "+res.getString("msgScanAgain"));
		}
		DeliverySchemeProcedures deliverySchemeProcedures= Main.getBean(DeliverySchemeProcedures.class);
		//main procedure starts here
		if ((currentUniqueItem instanceof UniqueItemPool)) {
			// Route control applies only when no plant process is set.
			boolean scanByRoute =  plantProcess==null? isScanByRoute():false;
			
			char countWashesAt = getCountWashesAt();
			int outscanAllowHourInterval = getOutscanAllowHourInterval();			
																		
			// automatic flag for reaching the maximum number of washes
			Flag flagMaxWashes = getAutomaticFlag(1);
	
			UniqueItemPool uniqueItem = (UniqueItemPool) currentUniqueItem;		
			pdUniqueItem.loadInfo(uniqueItem);
										
			if (accept) {
				DistributionPoint dp = uniqueItem.getDistributionPoint();	
				//create garment dispenser transactions unless the dispenser uses interface 6						
				int m_GeneralPoolOrdering = 0;
				// General pool ordering stays 0 unless the item has no related customer and its
				// distribution point's customer has a general pool dispenser. The value later
				// decides whether a delivery variation is skipped.
				if (uniqueItem.getRelatedCustomer() == null && dp != null) {
					pdDistributionPoint.loadRelatedInfo(dp);
					//get gar. disp. of dp
					GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(
							dp.getDepartment().getCustomer().getID(), dp.getDeliveryPoint().getID());
					if (gd != null && pdCustomerGarmentDispenser.
							isGeneralPoolCustomerGarmentDispenser(dp.getDepartment().getCustomer().getID())) {
						CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(
								dp.getDepartment().getCustomer().getID());
						pdCustomerGarmentDispenser.loadInfo(cgd);
						m_GeneralPoolOrdering = cgd.getGeneralPoolOrdering();
						if (cgd.getInterfaceI() != 6) {
							createGDTransaction(uniqueItem, dp, gd);
						}
					}
				}
				
				// Missing times default to now, so every date field set below shares one value.
				if (timestamp == null) {
					timestamp = new Timestamp(System.currentTimeMillis());
				}
				if (currentDate == null) {
					currentDate = new Date(System.currentTimeMillis());
				}				
					
				// This is read before it is cleared below, because the wash count and the delivery
				// scan still need the old value.
				boolean fromStock = uniqueItem.isDeliveryFromStock();
				boolean status_change = false;
				boolean updateuniqueitemnonpool = false;
				uniqueItem.setLastOutScanDate(timestamp);
				uniqueItem.setLastScanDate(timestamp);
										
				uniqueItem.setActiveStockLocation(null);
				// The previous stay is kept for the wash count and on-site inventory checks below.
				uniqueItem.setPrevStay(uniqueItem.getStay());
				uniqueItem.setStayChangeDate(timestamp);
				long stayID = 0;
				// Pool item type 3 looks up its stay with 3 instead of 1. The same type also gets
				// status OR/40 below, and it is the only type handled as a pack later on.
				if (uniqueItem.getPoolItem() == 3) {
					stayID = AppServer.getInstance().getStayID(3, 20, getSession().getLocale());
				} else {
					stayID = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());
				}										
				uniqueItem.setStay(new Stay(stayID));		
				
				if(uniqueItem.getPoolItem() == 3) {
					uniqueItem.setPrevStatus(uniqueItem.getStatus());
					long statusID = AppServer.getInstance().getStatusID("OR", "40", 
							getSession().getLocale());
					Status status = new Status(statusID);
					status.setStatusType("OR");
					status.setCode("40");
					uniqueItem.setStatus(status);
					uniqueItem.setStatusChangeDate(timestamp);
				}
				
				// && binds tighter than ||. Washes therefore count in two cases. With 'O', they
				// count when the item is not from stock or has more than one issue. With 'I', they
				// count when the hour interval is positive and the item was already in the new
				// stay.
				if ((countWashesAt == 'O')
						&& (!fromStock || (uniqueItem.getUniqueItemFixedInfo() != null && 
						uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() > 1))
						|| (countWashesAt == 'I'
						&& outscanAllowHourInterval > 0 && uniqueItem.getPrevStay().getID() == stayID)) {
					uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);
					// A maximum of 0 means no limit. The flag is added only when the total reaches
					// the maximum exactly. With the treatment check on and the BUNDLESORT module
					// present, the treatment check runs instead.
					int maxWashes = getMaxWashes(uniqueItem, null);
					
					if(getUseTreatmentCheck() == 1 && 
							AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().
									getPlant().getCode(), "BUNDLESORT")) {
						UniqueItemScanInfo uisi = new UniqueItemScanInfo();
						fromUniqueItemToUniqueBundleScanInfo(uniqueItem,uisi);
						treatmentCheckNeeded(uisi);
					} else if (maxWashes != 0 && maxWashes == uniqueItem.getWashesTotal() && 
							flagMaxWashes != null) {						
						UniqueItemFlag uif = new UniqueItemFlag(flagMaxWashes.getID());
						uif.setFlagType((short) 1);
						uif.setStartDate(currentDate);
						uif.setDbFlag('I');
						if (uniqueItem.getAllUniqueItemFlags() == null) {											
							uniqueItem.setAllUniqueItemFlags(new ArrayList());
						}
						
						// Avoids a second max-washes flag when the list already holds an equal
						// one.
						if (!uniqueItem.getAllUniqueItemFlags().contains(uif)) {
							uniqueItem.getAllUniqueItemFlags().add(uif);
						}
					}
				}
				uniqueItem.setDeliveryFromStock(false);
				uniqueItem.setPlannedDeliveryDate(null);
				
				// This runs before the distribution point is replaced below, so the last link
				// holds where the item was before this scan. The on-site inventory block relies on
				// that.
				if (uniqueItem.getDistributionPoint() != null) {
					uniqueItem.setLastDistributionPointLink(
							new DistributionPointLink(uniqueItem.getDistributionPoint().getID()));
				}				

												
				long finishingMethodPLPC = pdProductListPerCustomer.getFinishingMethodForProductSizeFM(customerID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),(uniqueItem.getFinishingMethod()!=null?uniqueItem.getFinishingMethod().getID():-1L));
				int ssAllowChangeFMForPool = AppServer.getInstance().getIntSettingValue(getSession().
						getCurrentBusinessUnit().getPlant(),"ALLOWCHANGEFMFORPOOL");
				
				// With ALLOWCHANGEFMFORPOOL at 0, the product list finishing method wins. The
				// line's method is only a fallback when none is found (a negative ID). Otherwise
				// the line's method wins and is filled from the product list when missing. Without
				// a line, the import distribution point is used.
				if(ssAllowChangeFMForPool==0) {
					if (finishingMethodPLPC < 0 && pnl!=null && pnl.getFinishingMethod()!=null) {
						finishingMethodPLPC = pnl.getFinishingMethod().getID();
					}
					
					if(pnl!=null) {
						uniqueItem.setDistributionPoint(new DistributionPoint(pnl.getPackingNote().getDistributionPoint().getID()));
						pdDistributionPoint.loadInfo(uniqueItem.getDistributionPoint());
						pdDepartment.loadInfo(uniqueItem.getDistributionPoint().getDepartment());
						uniqueItem.setFinishingMethod(new FinishingMethod(finishingMethodPLPC));
					}else {
						uniqueItem.setDistributionPoint(importDP);
						uniqueItem.setFinishingMethod(importFM);
					}		
				}else {
					
					if(pnl!=null) {
						if(pnl.getFinishingMethod()==null) {
							pnl.setFinishingMethod(new FinishingMethod(finishingMethodPLPC));
						}
						uniqueItem.setFinishingMethod(pnl.getFinishingMethod());
						uniqueItem.setDistributionPoint(new DistributionPoint(pnl.getPackingNote().getDistributionPoint().getID()));
						pdDistributionPoint.loadInfo(uniqueItem.getDistributionPoint());
						pdDepartment.loadInfo(uniqueItem.getDistributionPoint().getDepartment());
						
					}else {
						finishingMethodPLPC = pdProductListPerCustomer.getFinishingMethodForProductSizeFM(customerID, uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(),(uniqueItem.getFinishingMethod()!=null?uniqueItem.getFinishingMethod().getID():-1L));
						uniqueItem.setFinishingMethod(new FinishingMethod(finishingMethodPLPC));
						uniqueItem.setDistributionPoint(importDP);
					}
				}
				// Closes the loan the item was on: one more is returned, dated today, and the loan
				// is detached. A loan for an origin-5 packing note line may be attached next.
				if (uniqueItem.getUnrelatedLoan() != null) {
					UnrelatedLoan unrelatedLoan = uniqueItem.getUnrelatedLoan();
					pdUnrelatedLoan.loadInfo(unrelatedLoan);
					unrelatedLoan.setReturnedQty(1 + unrelatedLoan.getReturnedQty());
					unrelatedLoan.setReturnDate(currentDate);
					pdUnrelatedLoan.storeInfo(unrelatedLoan);
					uniqueItem.setUnrelatedLoan(null);
				}
				
				//----------------------------UnrelatedLoan set In uniqueItem------------------ 
				if(pnl !=null && pnl.getPackingNote().getOrigin() == 5) {
					UnrelatedLoan unrelatedLoan = (UnrelatedLoan) pdUnrelatedLoan.getUnrelatedLoanForPackingNoteLine(pnl.getID());
					if(unrelatedLoan!=null) {
						uniqueItem.setUnrelatedLoan(unrelatedLoan);
					}
				}
				DeliveryScan deliveryScan = fillDeliveryScan(uniqueItem, pnl, timestamp, customerID, 
						importDP, fromStock);
				
				//check and fix distribution point from delivery scan based on packing note
				if(deliveryScan.getDistributionPointLink().getID() != pn.getDistributionPoint().getID()) {
					ExceptionHandlerServer.addToLogOnly("--processOutScanOnDeliveryNote, find ds.distrpoint!=pn.distrpoint. Fixed by updating ds with pn.distributionpoint: "+
							pn.getDistributionPoint().getID());
					deliveryScan.setDistributionPointLink(new DistributionPointLink(pn.getDistributionPoint().getID()));
				}
				
				
				
				// set route control
				if (importDP!= null && scanByRoute) {
					Route outgoingRoute = null;
					Date routeDate = currentDate;
													
					try {					
						DeliveryPoint delPoint = new DeliveryPoint(deliveryScan.getDeliveryPointLink().getID());
						// The plant comes from the plant process when set, otherwise from the
						// session's business unit.
						boolean hasStops = pdRouteStop.getNoOfRouteStopsForCustomer(customerID, delPoint.getID(), (plantProcess==null?getSession().getCurrentBusinessUnit().getPlant().getID():plantProcess.getPlant().getID())) != 0; 
						for (int count = 0; hasStops && count < 365 && outgoingRoute == null; count++) {
							routeDate = deliverySchemeProcedures.getNextDeliveryDate(routeDate, customerID, -1, 
									2, false);
							RouteStop routeStop = deliverySchemeProcedures.getRouteStopForCustomer(routeDate, 
									customerID, delPoint.getID(), plantProcess==null?null:plantProcess.getPlant(), 0);
							if (routeStop != null) {
								outgoingRoute = routeStop.getRoute();
								ArrayList rs = new ArrayList();
								rs.add(routeStop);
								outgoingRoute.setAllRouteStops(rs);
							} else {
								routeDate = ABSUtil.getDatePlusDays(routeDate, 1);	
							}
						}
					} catch (Exception e) {
						ExceptionHandlerServer.handle(e);
					}				
					if (outgoingRoute != null) {
						deliveryScan.setRouteControl(pdRouteControl.getRouteControlForRouteAndDate(outgoingRoute.getID(), routeDate));
					}
				}		
								
				// Order matters here. The item is stored and its web service transaction created
				// first, and that transaction is linked to the scan only once the scan has been
				// created.
				Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 
						transactionTypeID);
				fillScan(scan, uniqueItem, pnl, timestamp, customerID, importDP);	
	            pdUniqueItem.storeInfo(uniqueItem);									
	            webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1);
	            
	            // This uses the server's current date, not currentDate.
	            pdUniqueItemLoss.updateReturnedDateForInscan(uniqueItem.getID(),
	            		new Date(System.currentTimeMillis()));
			
				//create flags
				 getFlagsForMultipleDialogs();
		         updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
					
				 pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
				 
				 //create scan
				 pdDeliveryScan.create(deliveryScan);
				 scan.setAllFlags(scanFlags);
				
				 pdScan.create(scan);
				 pdWebServiceTransaction.updateScanID(webServiceTransactionID,scan.getID());
												
				if (uniqueItem.getPoolItem() == 3) {
					updatePackContentsForOutscanDeliveyNotes(uniqueItem.getID(), finishingMethodPLPC, customerID, 
							pnl, pn, currentDate, timestamp, importDP, transactionTypeID, webServiceTransactionID);
				}
				// A failure reading the setting counts as off.
				int settingPackLabelPrinting = 0;
				try {
					settingPackLabelPrinting = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "PACKLABELPRINTING");
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
					settingPackLabelPrinting = 0;
				}
				UniqueORPack up = null;
				// A pack assembled on another packing note line is moved to this one. If this line
				// already has its full amount assembled, an undelivered pack of this line is
				// swapped to the other line, so both counts stay unchanged. Otherwise one is taken
				// from the other line's count, never below zero, and added to this line's.
				if (settingPackLabelPrinting > 0 && uniqueItem.getPoolItem() == 3) {					
					up = new UniqueORPack(uniqueItem.getID());						
					pdUniqueORPack.load(up);
					if (up.getAssemblePackingNoteLine() != null) {
						PackingNoteLine pnlAssembled = up.getAssemblePackingNoteLine();
						pdPackingNoteLine.load(pnlAssembled);						
						if (pnl.getID() != pnlAssembled.getID()) {
							if (pnl.getAssembledQuantity() >= pnl.getToBeDeliveredAmount()) {
								long m_SwapPACK_ID = pdUniqueORPack.findNotDeliveredUniqueORPackIdForPackingNoteLine(pnl.getID()); 
								if (m_SwapPACK_ID > 0) {   	    			
				    	    		// change the assemble pnl for the unique_or_packs that exist
				    	    		pdUniqueORPack.updateColumn("UNIQUEORPACK", 
				    	    				"UNIQUEITEM_ID", m_SwapPACK_ID, 
				    	    				"ASSEMBLYPACKINGNOTELINE_ID", pnlAssembled.getID(), 
				    	    				2);
				    	    	} else {	    	    		
				    	    		if (pnlAssembled.getAssembledQuantity() > 0) {
				    	    			pnlAssembled.setAssembledQuantity(pnlAssembled.getAssembledQuantity() - 1);
				    	    			pdPackingNoteLine.store(pnlAssembled);
				    	    		}
				    	    		pnl.setAssembledQuantity(pnl.getAssembledQuantity() + 1);
				    	    	}
							} else {
								if (pnlAssembled.getAssembledQuantity() > 0) {
									pnlAssembled.setAssembledQuantity(pnlAssembled.getAssembledQuantity() - 1);
									pdPackingNoteLine.store(pnlAssembled);
								}
								pnl.setAssembledQuantity(pnl.getAssembledQuantity() + 1);
							}
							up.setAssemblePackingNoteLine(pnl);
						}
					}
				}					
				
				// Looked up with the packing note's customer and the finishing method settled
				// above.
				ProductListPerCustomer plpc=pdProductListPerCustomer.getProductListPerCustomer(currentDate, 
						pn.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.
						getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(),
						-1, false, true);
				
				// record pack contents
				long id=-1;
				// id stays -1 unless the packing note line is written here. It becomes the key of
				// the returned map.
				if (updatePackingNoteLine) {					
					if(setPutUpType) {
						pnl.setPutUpType( pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(pn.getDeliveryDate(),pn.getCustomer().getID(),
								pnl.getProduct().getID(),pnl.getSizeDefinition().getID(),pnl.getFinishingMethod().getID()));	
					}

					if(plpc!=null) {
						fillPNLNoChargeGDPool(pnl,uniqueItem,deliveryScan.isChargeWashing(),plpc.getBillingMethod(),plpc.getChargeWashesOnlyForCOG());
					}
					
					// A line with a positive ID already exists and is updated. A new line first
					// gets its delivery scheme values and then takes its ID from create.
					if(pnl.getID()>0){
						pdPackingNoteLine.store(pnl);
						id=pnl.getID();
					} else {						
						deliveryService.createPackingNoteLinePerDeliveryScheme(pnl, pnl.getPackingNote());
						id=pdPackingNoteLine.create(pnl);
					}
					
					pdPackContents.createPNLContentForORPack(pnl, uniqueItem);
					
					if (statusChanged) {
						//update pn status
						pdPackingNote.updatePackingNoteStatus(pnl.getPackingNote().getID(), pnl.getPackingNote().getStatus().getID());
						}
														
				}
				// This is stored before the same pack is loaded again as up2 below.
				if(up!=null) {
					pdUniqueORPack.storeInfo(up);
				}
				// Stamps the delivery on the pack. With pack label printing on and a stored line,
				// the pack is tied to that line.
				if (uniqueItem.getPoolItem() == 3) {
					UniqueORPack up2 = new UniqueORPack(uniqueItem.getID());
					pdUniqueORPack.loadInfo(up2);

					up2.setDeliveryTimestamp(new Timestamp(System.currentTimeMillis()));
					up2.setDeliveryEmployee(pn.getEmployee());
					if(settingPackLabelPrinting > 0 && id>0) {
						up2.setAssemblePackingNoteLine(new PackingNoteLine(id));
					}
					pdUniqueORPack.storeInfo(up2);
				}
				
				boolean recOnSiteInv = AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(),
						"RECORDONSITEINVENTORY");
				// Delivery labels print only for type 3 pool items whose product list entry has a
				// delivery label layout, and only on a workstation with label printers. A failure
				// is logged and the out-scan still completes.
				if((uniqueItem.getPoolItem() == 3) && 
						plpc != null &&
						plpc.getDeliveryLabelLayout() != null && getSession().getWorkstation().getWorkstationLabelPrinters() != null &&
						getSession().getWorkstation().getWorkstationLabelPrinters().size() > 0) {
					try {
						long labelLayoutID = -1;
						if (plpc.getDeliveryLabelLayout() != null) {
							labelLayoutID = plpc.getDeliveryLabelLayout().getID();
						}
						long labelPrinterID = scanService.getConfiguredLabelPrinterID(labelLayoutID);
						if (labelPrinterID != -1 && labelLayoutID != -1) {
						uniqueItem.setRelatedCustomer(new Customer(customerID));
						pdCustomer.loadInfo(uniqueItem.getRelatedCustomer());
						pdFinishingMethod.loadInfo(uniqueItem.getFinishingMethod());
						pdDeliveryPoint.loadInfo(uniqueItem.getDistributionPoint().getDeliveryPoint());
						pdProduct.load(uniqueItem.getProduct());
						
						if (uniqueItem.getBusinessUnit().getPlant() != null) {
							pdPlant.loadInfo(uniqueItem.getBusinessUnit().getPlant());
						} else {
							pdBusinessUnit.load(uniqueItem.getBusinessUnit());
							pdPlant.loadInfo(uniqueItem.getBusinessUnit().getPlant());
						}	
						labelsList.add(applicationAccessService.createPrinterQueueRecord(uniqueItem, 7, labelPrinterID, 
								labelLayoutID, 1, null, 0, null,false, false));
					}
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}
			}

			// CREATE ON SITE INVENTORY
			if (uniqueItem.getPrevStay().getID() == uniqueItem.getStay().getID() && 
					uniqueItem.getLastDistributionPointLink() != null) {
				DistributionPoint dip = new DistributionPoint(uniqueItem.getLastDistributionPointLink().getID());
				Customer cust = new Customer(pdDistributionPoint.getCustomerOfDistributionPoint(dip.getID()));
				if(recOnSiteInv) {
					pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(
							currentDate, 							
							cust.getID(), 
							dip.getID(), 
							uniqueItem.getProduct().getID(), 
							uniqueItem.getSizeDefinition().getID(), 
							uniqueItem.getFinishingMethod().getID(), 
							5, null, -1);
				}
				plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate, cust.getID(), 
						uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.
						getFinishingMethod().getID(), -1, false, true);
				
				DistributionPoint packingNoteDistributionPoint = pnl.getPackingNote().getDistributionPoint();
				// A delivery variation of one is booked only when delayed even exchange is on and
				// the item moves to a different distribution point. It is skipped when general
				// pool ordering is 1 and the item already has an issue scan.
				if (plpc != null && plpc.getDelayedEvenExchange() > 0 && packingNoteDistributionPoint != null &&
						packingNoteDistributionPoint.getID() != uniqueItem.getLastDistributionPointLink().getID() 
						&& !(m_GeneralPoolOrdering == 1 && 
						pdScan.ExistsIssueScanPool(uniqueItem.getID()))) {
					DeliveryVariations delVars = new DeliveryVariations(-1);
					delVars.setDistributionPoint(dip);
					delVars.setProduct(uniqueItem.getProduct());

					delVars.setSizeDefinition(uniqueItem.getSizeDefinition());
					delVars.setFinishingMethod(uniqueItem.getFinishingMethod());
					delVars.setDeliveryDate(pnl.getPackingNote().getDeliveryDate());
					delVars.setAmount(1);
					delVars.setFixedAmount(false);
					delVars.setProcessed(false);
					delVars.setCauseNote(pnl.getPackingNote());
					delVars.setOrigin(1);
					delVars.setUpdateRentQty(false);
					try {
						pdDeliveryVariations.create(delVars);
					} catch (Exception e) {
						// if items exists, update quantity
						if ((e instanceof UniqueConstrainedException) || (e instanceof SQLException && 
								(((SQLException)e).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX || 
										((SQLException)e).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))) {
							DeliveryVariations delVar = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(
									delVars.getDistributionPoint().getID(), 
									delVars.getProduct().getID(),
				    				delVars.getSizeDefinition().getID(), 
				    				delVars.getFinishingMethod().getID(),
				    				-1, 
				    				false, 
				    				delVars.getDeliveryDate(), 
				    				delVars.getOrigin(), 
				    				delVars.getCauseNote().getID(), 
				    				delVars.isUpdateRentQty(),
				    				delVars.getSoilCountSubType(),
				    				delVars.getReference(),
				    				delVars.getWebOrderLine()==null?-1:delVars.getWebOrderLine().getID(),
				    				-1,
				    				-1,
				    				-1);
							if (delVar != null) {
								delVar.setAmount(delVar.getAmount() + 1);
								pdDeliveryVariations.store(delVar);
							} else {
								ExceptionHandlerServer.handle(e);
							}
						} else {
							ExceptionHandlerServer.handle(e);
						}
					}					
				}
			}
			//use batch job for Optima
			if (useBatchJob) {
				pdProduct.loadInfo(uniqueItem.getProduct());				
				PlantDepartment plantDepartment = new PlantDepartment(getSession().getWorkstation().
						getPlantDepartment().getID());
				pdPlantDepartment.load(plantDepartment);
				createOptimaHistory(uniqueItem.getProduct(), 1, true, plantDepartment);
			}
			hm.put(id,labelsList);
			return hm;
		} 
		
		//case accept==false
		Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 0);
		scan.setQualityGrade(null);
		scan.setReasonCode(null);
		updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
	    
	    scan.setAllFlags(scanFlags);
	    pdScan.create(scan);	    
	    long id = -1;
	    hm.put(id,labelsList);
	    
    	return hm;  
	} else
			throw new ScanException(res.getString("msgUnique_item_is_not"));
	}


    /**
     * Records a dispenser transaction of type 21 for the item with every counter set to zero.
     */
    protected void createGDTransaction(UniqueItemPool uniqueItem, DistributionPoint dp, GarmentDispenser gd) throws ServerArchipelException {
        long gdTransactionStatusID = AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale());
        Timestamp now = new Timestamp(System.currentTimeMillis());
        GDTransaction gdTransaction = new GDTransaction();
        gdTransaction.setCustomer(dp.getDepartment().getCustomer());
        gdTransaction.setGdTransactionType(21);
        gdTransaction.setCreationDate(now);
        gdTransaction.setStatus(new Status(gdTransactionStatusID));
        gdTransaction.setGarmentDispenserCode(gd.getCode());
        gdTransaction.setPrimaryID(uniqueItem.getPrimaryID());
        // An item never outscanned takes today as its last issue date.
        gdTransaction.setLastIssueDate(uniqueItem.getLastOutScanDate() == null ? ABSUtil.fromTimestampToDate(now) : ABSUtil.fromTimestampToDate(uniqueItem.getLastOutScanDate()));
        gdTransaction.setProductCode(uniqueItem.getProduct().getCode());
        gdTransaction.setSizeCode(uniqueItem.getSizeDefinition().getCode());
        gdTransaction.setNumberOfWashings(0L);
        gdTransaction.setBusinessUnit(uniqueItem.getBusinessUnit());
        gdTransaction.setChangesPerWeek(0);
        gdTransaction.setPersonalizedItem(false);
        gdTransaction.setCredit(0);
        gdTransaction.setCustomerOwned(false);

        pdGDTransaction.create(gdTransaction);
    }

    /**
     * Updates every item returned for this ID as delivered on the packing note and writes its
     * delivery scan, scan and item rows in batches.
     */
    private void updatePackContentsForOutscanDeliveyNotes(long uniqueItemID, long finishingMethodPLPC, long customerID, PackingNoteLine pnl, PackingNote pn, Date currentDate, Timestamp timestamp, DistributionPoint importDP, long transactionTypeID, long webServiceTransactionID) throws ServerArchipelException {
        ArrayList uniqueItems = pdUniqueORPack.getUniqueItemsFromUPUC(uniqueItemID);
        UniqueItemPool ui = null;
        UniqueORPack up = null;
        Iterator it = uniqueItems.iterator();
        ArrayList<DeliveryScan> deliveryScans = null;
        ArrayList<Scan> scans = null;
        while (it.hasNext()) {
            ui = (UniqueItemPool) it.next();
            pdUniqueItem.loadInfo(ui);
            finishingMethodPLPC = pdProductListPerCustomer.getFinishingMethodForProductSizeFM(customerID, ui.getProduct().getID(), ui.getSizeDefinition().getID(), ui.getFinishingMethod().getID());

            // When the lookup gives a negative ID, the packing note line's own finishing method is
            // used if it has one.
            if ((finishingMethodPLPC < 0) && (pnl != null) && (pnl.getFinishingMethod() != null)) {
                finishingMethodPLPC = pnl.getFinishingMethod().getID();
            }
            // Pool item 3 is treated as a pack: its own delivery data and status are set, then the
            // items under it are handled by the recursive call.
            if (ui.getPoolItem() == 3) {
                up = new UniqueORPack(ui.getID());
                pdUniqueORPack.loadInfo(up);
                up.setDeliveryTimestamp(new Timestamp(currentDate.getTime()));
                up.setDeliveryEmployee(pn.getEmployee());
                pdUniqueORPack.storeInfo(up);
                ui.setPrevStay(ui.getStay());
                ui.setStayChangeDate(timestamp);
                long stayId = AppServer.getInstance().getStayID(3, 20, getSession().getLocale());
                ui.setStay(new Stay(stayId));
                ui.setPrevStatus(ui.getStatus());
                long statusId = AppServer.getInstance().getStatusID("OR", "40", getSession().getLocale());
                Status s = new Status(statusId);
                s.setStatusType("OR");
                s.setCode("40");
                ui.setStatus(s);
                ui.setStatusChangeDate(timestamp);
                // Recursion depth follows how deeply items are nested under this ID; each level
                // writes its own batch, so inner items are stored before the items of the calling
                // level.
                updatePackContentsForOutscanDeliveyNotes(ui.getID(), finishingMethodPLPC, customerID, pnl, pn, currentDate, timestamp, importDP, transactionTypeID, webServiceTransactionID); // recursive function
            } else {
                ui.setPrevStay(ui.getStay());
                long stayId = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());
                ui.setStayChangeDate(timestamp);
                ui.setStay(new Stay(stayId));
                ui.setPrevStatus(ui.getStatus());
                ui.setLastScanDate(timestamp);
                ui.setLastOutScanDate(timestamp);
                ui.setLastDeliveryNoteNumber(pn.getNoteNumber());
                // Washes are counted here only when counting is set to outscan.
                if (getCountWashesAt() == 'O') {
                    ui.setWashesTotal(ui.getWashesTotal() + 1);
                }
                ui.setDeliveryFromStock(false);
                ui.setPlannedDeliveryDate(null);
                if (pnl != null) {
                    ui.setFinishingMethod(new FinishingMethod(finishingMethodPLPC));
                } else {
                    long plpcFinMet = pdProductListPerCustomer.getPLPCFinishingMethod(customerID, ui.getProduct().getID(), ui.getSizeDefinition().getID());
                    if (plpcFinMet > 0) {
                        ui.setFinishingMethod(new FinishingMethod(plpcFinMet));
                    }
                }
                ui.setActiveStockLocation(null);
                pdUniqueItemFlag.deleteUPUCRemovableFlags(ui.getID());
            }
            // The current distribution point is saved as the last one before it is replaced from
            // the packing note below.
            if (ui.getDistributionPoint() != null) {
                ui.setLastDistributionPointLink(new DistributionPointLink(ui.getDistributionPoint().getID()));
            }
            if (pn != null) {
                ui.setDistributionPoint(new DistributionPoint(pn.getDistributionPoint().getID()));
                pdDistributionPoint.loadInfo(ui.getDistributionPoint());
                pdDepartment.loadInfo(ui.getDistributionPoint().getDepartment());
            }
            // Fixed info is loaded fresh for every item because fillScan reads the last issue date
            // from it.
            UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo(ui.getID());
            ui.setUniqueItemFixedInfo(uniqueItemFixedInfo);
            pdUniqueItemFixedInfo.loadInfo(uniqueItemFixedInfo);
            if (ui.getRelatedCustomer() != null) {
                ui.setRelatedCustomer(pdCustomer.getCustomerMinimalInfo(ui.getRelatedCustomer().getID()));
            }
            // The distribution point must already be set, since fillDeliveryScan reads its ID.
            DeliveryScan ds = fillDeliveryScan(ui, pnl, timestamp, customerID, importDP, ui.isDeliveryFromStock());
            if (deliveryScans == null) {
                deliveryScans = new ArrayList<>();
            }
            deliveryScans.add(ds);
            Scan s = ui.makeScan(getSession().toUserSession(), transactionTypeID);
            fillScan(s, ui, pnl, timestamp, customerID, importDP);
            if (scans == null) {
                scans = new ArrayList<>();
            }
            scans.add(s);
        }
        // Both lists are created together on the first item, so an empty item list writes nothing,
        // not even the batch update of the items.
        if ((scans != null) && (deliveryScans != null)) {
            pdDeliveryScan.batchInsertDeliveryScans(deliveryScans);
            pdScan.batchInsertScans(scans, webServiceTransactionID);
            pdUniqueItem.batchUpdate(uniqueItems);
            // Only the last scan of this level is linked to the web service transaction, and only
            // when its ID is positive.
            if (webServiceTransactionID > 0 && scans.get(scans.size() - 1).getID() > 0) {
                pdWebServiceTransaction.updateScanID(webServiceTransactionID, scans.get(scans.size() - 1).getID());
            }
        }
    }

    /**
     * Builds the delivery scan for one item; the caller must have set the item's distribution
     * point.
     */
    private DeliveryScan fillDeliveryScan(UniqueItemPool uniqueItem, PackingNoteLine pnl, Timestamp timestamp, long customerID, DistributionPoint importDP, boolean fromStock) throws ServerArchipelException {
        DeliveryScan deliveryScan = new DeliveryScan();
        deliveryScan.setBusinessUnit(getSession().getCurrentBusinessUnit());
        deliveryScan.setScanTimeStamp(timestamp);
        deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
        deliveryScan.setCustomerLink(new CustomerLink(customerID));
        deliveryScan.setWearerEmploymentLink(null);
        deliveryScan.setDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPoint().getID()));
        if (pnl != null) {
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(pnl.getPackingNote().getDeliveryPoint().getID()));
        }
        if (importDP != null) {
            // Set after the packing note line's delivery point, so an import distribution point
            // overrides it.
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(importDP.getDeliveryPoint().getID()));
        }
        deliveryScan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
        deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
        deliveryScan.setFinishingMethod(uniqueItem.getFinishingMethod());
        // A delivery from stock records no previous stay.
        if (fromStock) {
            deliveryScan.setFromStock(true);
            deliveryScan.setPreviousStay(null);
        } else {
            deliveryScan.setPreviousStay(uniqueItem.getPrevStay());
        }
        deliveryScan.setReasonCode(null);
        deliveryScan.setPlantDepartment(new PlantDepartment(getPlantDepartmentID()));

        // Called once the fields above are set, because it receives the filled delivery scan.
        deliveryScan.setChargeWashing(determineDeliveryScanChargeWashing(deliveryScan, uniqueItem));
        if (pnl != null) {
            deliveryScan.setPackingNote(pnl.getPackingNote());
        }
        // Uses the customer, product and business unit already on the scan, so it must follow
        // those setters.
        deliveryScan.setInternalProcessingBU(pdCustomerActivities.getInternalBUForProduct(deliveryScan.getCustomerLink().getID(), deliveryScan.getProductLink().getID(), deliveryScan.getBusinessUnit().getID()));
        deliveryScan.setScanStation(getSession().getWorkstationCode());
        return deliveryScan;
    }

    /**
     * Fills a scan made by makeScan with stay, issue date, note number, route and customer.
     */
    public void fillScan(Scan scan, UniqueItemPool uniqueItem, PackingNoteLine pnl, Timestamp timestamp, long customerID, DistributionPoint importDP) throws ServerArchipelException {
        scan.setStay(new Stay(AppServer.getInstance().getStayID(uniqueItem.getPoolItem(), 20, getSession().getLocale())));
        // Requires the item's fixed info to be set; a null here fails the scan.
        scan.setIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
        scan.setQualityGrade(null);
        scan.setReasonCode(null);
        if (pnl != null) {
            scan.setLastDeliveryNoteNumber(pnl.getPackingNote().getNoteNumber());
        }
        // The route stays null when there is no packing note line or its note has no route.
        if ((pnl != null) && (pnl.getPackingNote().getRoute() != null)) {
            scan.setRoute(pnl.getPackingNote().getRoute());
        } else {
            scan.setRoute(null);
        }
        scan.setCustomerLink(new CustomerLink(customerID));
        // The scan time is overridden only for imports; otherwise makeScan's timestamp stays.
        if (importDP != null) {
            scan.setScanTimestamp(timestamp);
        }
    }

    public ArrayList processActiveStockOutScan(UniqueItemPool uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp) throws ServerArchipelException {
        return processActiveStockOutScan(uniqueItem, scanFlags, true, true, false);
    }

    /**
     * Outscans one item from active stock against the current active stock delivery; returns the
     * print queue records created for its label.
     */
    public ArrayList processActiveStockOutScan(UniqueItemPool uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp, boolean alternativeProcedure) throws ServerArchipelException {
        long webServiceTransactionID = -1;
        Flag flagMaxWashes = getAutomaticFlag(1);
        char countWashesAt = getCountWashesAt();
        int outscanAllowHourInterval = getOutscanAllowHourInterval();
        if (accept) {
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            Date currentDate = new Date(System.currentTimeMillis());
            // The delivered quantity is raised and stored before any item change, on every
            // accepted scan.
            activeStockDelivery.setQuantityDelivered(activeStockDelivery.getQuantityDelivered() + 1);
            pdActiveStockDelivery.storeInfo(activeStockDelivery);
            if (!alternativeProcedure) {
                // A scan without a detail record creates one with detail info 1; an existing
                // detail is changed to 5 instead.
                if (activeStockDeliveryDetail == null) {
                    ActiveStockDeliveryDetail asdd = new ActiveStockDeliveryDetail();
                    asdd.setActiveStockDelivery(activeStockDelivery);
                    asdd.setUniqueID(uniqueItem.getPrimaryID());
                    asdd.setActiveStockLocation(uniqueItem.getActiveStockLocation());
                    asdd.setDetailInfo(1);
                    pdActiveStockDeliveryDetail.create(asdd);
                } else {
                    activeStockDeliveryDetail.setDetailInfo(5);
                    pdActiveStockDeliveryDetail.store(activeStockDeliveryDetail);
                }
            }
            uniqueItem.setActiveStockLocation(null);
            uniqueItem.setLastOutScanDate(timestamp);
            uniqueItem.setLastScanDate(timestamp);
            uniqueItem.setPrevStay(uniqueItem.getStay());
            uniqueItem.setStayChangeDate(timestamp);
            long stayID = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());
            uniqueItem.setStay(new Stay(stayID));
            // The wash rule reads the previous stay set just above, so that assignment must stay
            // first; with 'I', a wash is counted only when the item was already in the target
            // stay.
            if ((countWashesAt == 'O' && (!uniqueItem.isDeliveryFromStock() || (uniqueItem.getUniqueItemFixedInfo() != null && (uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() > 1))))
                    || (countWashesAt == 'I' && outscanAllowHourInterval > 0 && uniqueItem.getPrevStay().getID() == stayID)) {
                uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);
                int maxWashes = getMaxWashes(uniqueItem, null);
                // A limit of 0 means no flag is ever added.
                if (maxWashes != 0) {            // not unlimited
                    // Equality, not greater-or-equal, so the flag is added once, on the scan that
                    // reaches the limit; an item already past the limit gets no new flag.
                    if (maxWashes == uniqueItem.getWashesTotal()) {
                        if (flagMaxWashes != null) {
                            UniqueItemFlag uif = new UniqueItemFlag(flagMaxWashes.getID());
                            uif.setFlagType((short) 1);
                            uif.setStartDate(currentDate);
                            uif.setDbFlag('I');
                            if (uniqueItem.getAllUniqueItemFlags() == null) {
                                uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
                            }
                            // Relies on UniqueItemFlag equality so that a repeated outscan does
                            // not add the same flag twice.
                            if (uniqueItem.getAllUniqueItemFlags().contains(uif) == false) {
                                uniqueItem.getAllUniqueItemFlags().add(uif);
                            }
                        }
                    }
                }
            }
            uniqueItem.setDeliveryFromStock(false);
            uniqueItem.setPlannedDeliveryDate(null);
            uniqueItem.setFinishingMethod(activeStockDelivery.getPackingNoteLine().getFinishingMethod());
            // The old distribution point is kept as the last link before the packing note's point
            // replaces it; with none, the link is cleared.
            if (uniqueItem.getDistributionPoint() != null) {
                uniqueItem.setLastDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPoint().getID()));
            } else {
                uniqueItem.setLastDistributionPointLink(null);
            }
            uniqueItem.setDistributionPoint(activeStockDelivery.getPackingNoteLine().getPackingNote().getDistributionPoint());
            pdUniqueItem.storeInfo(uniqueItem);
            // Created after the item is stored; its ID is tied to the scan once the scan exists.
            webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1L);
            DeliveryScan deliveryScan = new DeliveryScan();
            deliveryScan.setBusinessUnit(getSession().getCurrentBusinessUnit());
            deliveryScan.setScanTimeStamp(timestamp);
            deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
            deliveryScan.setCustomerLink(new CustomerLink(activeStockDelivery.getCustomer().getID()));
            deliveryScan.setWearerEmploymentLink(null);
            deliveryScan.setDistributionPointLink(new DistributionPointLink(activeStockDelivery.getPackingNoteLine().getPackingNote().getDistributionPoint().getID()));
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(activeStockDelivery.getPackingNoteLine().getPackingNote().getDeliveryPoint().getID()));
            deliveryScan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
            deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
            deliveryScan.setFinishingMethod(uniqueItem.getFinishingMethod());
            deliveryScan.setRouteControl(activeStockDelivery.getRouteControl());
            deliveryScan.setPackingNote(activeStockDelivery.getPackingNoteLine().getPackingNote());
            deliveryScan.setFromStock(false);
            deliveryScan.setPreviousStay(uniqueItem.getPrevStay());
            deliveryScan.setReasonCode(null);
            deliveryScan.setPlantDepartment(activeStockDelivery.getPackingNoteLine().getPackingNote().getPlantDepartment());
            deliveryScan.setChargeWashing(true);
            deliveryScan.setInternalProcessingBU(pdCustomerActivities.getInternalBUForProduct(deliveryScan.getCustomerLink().getID(), deliveryScan.getProductLink().getID(), deliveryScan.getBusinessUnit().getID()));
            deliveryScan.setScanStation(getSession().getWorkstationCode());

            pdDeliveryScan.create(deliveryScan);

            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 8L);
            if (incTimestamp) {
                // Puts the scan two seconds after the current time, e.g. 10:00:00 becomes
                // 10:00:02.
                scan.setScanTimestamp(new Timestamp(System.currentTimeMillis() + 2000));
            }
            scan.setCustomerLink(new CustomerLink(activeStockDelivery.getCustomer().getID()));
            scan.setWearerEmploymentLink(null);
            scan.setDaysLate(0);
            scan.setQualityGrade(null);
            scan.setReasonCode(null);
            scan.setRoute(activeStockDelivery.getRouteControl().getRoute());
            scan.setAllFlags(scanFlags);
            pdScan.create(scan);
            pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());

            uniqueItem.getUniqueItemRoute().setPlannedOutRoute(activeStockDelivery.getRouteControl().getRoute());
            uniqueItem.getUniqueItemRoute().setPlannedOutDate(activeStockDelivery.getRouteControl().getDrivingDate());
            // An ID of 0 means no route row exists yet, so one is created under the item's own ID.
            if (uniqueItem.getUniqueItemRoute().getID() == 0) {
                uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
                pdUniqueItemRoute.create(uniqueItem.getUniqueItemRoute());
            } else {
                pdUniqueItemRoute.store(uniqueItem.getUniqueItemRoute());
            }
            // Loads the per-dialog flag options read on the next line.
            getFlagsForMultipleDialogs();
            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
            pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
            PackingNoteLine pnl = activeStockDelivery.getPackingNoteLine();
            pdStatus.loadInfo(pnl.getPackingNote().getStatus());
            // The packing note status is moved on only from code "10"; any other status is left as
            // it is.
            if (pnl.getPackingNote().getStatus().getCode().equals("10")) {
                long statusID = AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale());
                pdPackingNote.updatePackingNoteStatus(pnl.getPackingNote().getID(), statusID);
            }
            // The packing status is only raised to 3, never lowered.
            if (activeStockDelivery.getRouteControl().getPackingstatus() < 3) {
                activeStockDelivery.getRouteControl().setPackingstatus(3);
                pdRouteControl.store(activeStockDelivery.getRouteControl());
            }
            pnl.setDeliveredAmount(pnl.getDeliveredAmount() + 1);
            if (uniqueItem.isCustomerOwned()) {
                pnl.setDeliveredCogQty(pnl.getDeliveredCogQty() + 1);
            }
            // The line is stored with the system user and timestamp read under the lock.
            POUpdateInfo po = pdPackingNoteLine.lockAndGetUpdateInfo(pnl);
            pnl.setSystemUserID(po.getSystemUserID());
            pnl.setTimestamp(po.getTimestamp());
            pdPackingNoteLine.store(pnl);
        } else {
            // A rejected scan records only a scan with its flags; delivery counts, the item and
            // its route are not changed.
            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 0L);
            scan.setQualityGrade(null);
            scan.setReasonCode(null);
            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
            scan.setAllFlags(scanFlags);
            pdScan.create(scan);
        }
        ArrayList printQueuesToReturn = new ArrayList();
        // No label is queued for the alternative procedure, for company "HUE", or when the
        // business unit has no active stock label layout.
        if (!alternativeProcedure && !companyName.equals("HUE")
                && getSession().getCurrentBusinessUnit().getLabelLayoutActiveStock() != null) {
            try {
                long labelLayoutID = getSession().getCurrentBusinessUnit().getLabelLayoutActiveStock().getID();
                long labelPrinterID = scanService.getConfiguredLabelPrinterID(labelLayoutID);
                // -1 means no printer or layout is configured, so no queue record is made.
                if (labelPrinterID != -1 && labelLayoutID != -1) {
                    printQueuesToReturn.add(applicationAccessService.createPrinterQueueRecord(uniqueItem, 1, labelPrinterID, labelLayoutID, 1, false));
                }
            } catch (Exception e) {
                // A printing failure goes to the exception handler; the method still returns the
                // list, which may be empty.
                ExceptionHandlerServer.handle(e);
            }
        }
        return printQueuesToReturn;
    }


    // Process Quit Mat flag
    private void procedureQuitMat(UniqueItem uniqueItem) throws ServerArchipelException {
        // Auto flag of the current plant
        Flag flag = null;
        try {
            // Plant ID is -1 when the session has no business unit or plant. Any failure here is
            // handled and leaves the flag null, which skips the whole quit-mat procedure rather
            // than failing the scan.
            flag = AppServer.getInstance().getAutoFlag(13, getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1L);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        // Determine the distribution point
        DistributionPoint dip = null;
        // Pool items use the last distribution point link and non-pool items use the wearer's
        // distribution point. Any other item type leaves dip null, so nothing is flagged.
        if (uniqueItem instanceof UniqueItemPool) {
            if (((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null) {
                dip = new DistributionPoint(((UniqueItemPool) uniqueItem).getLastDistributionPointLink().getID());
            }
        } else {
            if (uniqueItem instanceof UniqueItemNonPool) {
                dip = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint();
            }
        }
        // Only when mat storage is used
        if (useMatStorage && flag != null
                && uniqueItem.getProduct().isStoreActiveStockLocation()
                && uniqueItem.getRelatedCustomer() != null && dip != null) {

            // -1 stands for "no finishing method" in both product-list lookups below.
            long fmID = -1;
            if (uniqueItem.getFinishingMethod() != null) {
                fmID = uniqueItem.getFinishingMethod().getID();
            }
            // Find ProductListPerDistributionPoint
            long plpdpID = pdProductListPerDistributionPoint.getPLPDPID(dip.getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), fmID);
            // Fallback when the item's own distribution point has no product-list entry: take the
            // first entry for the customer. The distribution point then switches to that entry's
            // point, so both stay consistent.
            if (plpdpID <= 0) {
                ArrayList all = pdProductListPerDistributionPoint.getAllPLPDP(uniqueItem.getRelatedCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), fmID);
                if (all != null && all.size() > 0) {
                    plpdpID = ((ProductListPerDistributionPoint) all.get(0)).getID();
                    dip = ((ProductListPerDistributionPoint) all.get(0)).getDistributionPoint();
                }
            }
            if (plpdpID > 0) {
                // Rental quantity adjustment
                RentalQuantityAdjustment adj = pdRentalQuantityAdjustment.getRentalQuantityAdjustment(plpdpID);
                if (adj != null) {
                    // Missing mats, flagged should be needed and less flagged than needed
                    if (adj.getQuitMatsFlagged() < adj.getQuitMatsToBeFlagged()) {
                        // Quantity to be delivered
                        int qtyToBeDelivered = pdStandardDeliveryLine.getQtyToBeDeliveredForInscan(plpdpID);
                        // Quantity in laundry
                        int qtyInLaundry = (int) pdUniqueItem.countUniqueItemsInLaundry(uniqueItem.getRelatedCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), fmID,uniqueItem.getID());
                        // Flag only when the laundry holds at least the quantity to be delivered
                        if (qtyInLaundry >= qtyToBeDelivered) {
                            // Auto flag the item
                            UniqueItemFlag uif = new UniqueItemFlag(flag.getID());
                            uif.setStartDate(new Date(System.currentTimeMillis()));
                            uif.setDbFlag('I');
                            ArrayList flags = new ArrayList();
                            flags.add(uif);
                            // No exception allowed
                            try {
                                // The flag is stored before the counter is raised. If the flag
                                // already exists, the unique-constraint exception skips the
                                // increment, so one item is not counted twice.
                                pdUniqueItemFlag.storeAll(uniqueItem.getID(), flags);
                                adj.setQuitMatsFlagged(adj.getQuitMatsFlagged() + 1);
                                pdRentalQuantityAdjustment.store(adj);
                            } catch (UniqueConstrainedException uce) {
                                // Not a problem to be nicely caught, already exists
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a scan time, the current time is used for the stay change and last scan date.
     */
    public void processCheckPointScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, long qualityTestType_ID) throws ServerArchipelException {
        processCheckPointScan(uniqueItem, scanFlags, accept, qualityTestType_ID, null);
    }

    /**
     * Scan on a Workstation or checkpoint in process
     *
     * @param accept has the scan been accepted
     * @param qualityTestType_ID specifies which kind of quality test the scan
     * relates to. -1 means no quality test.
     */
    public void processCheckPointScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, long qualityTestType_ID, Timestamp scanTime) throws ServerArchipelException {
        boolean scanByRoute = isScanByRoute();
        int deliveryDetermination = getDeliveryDetermination();
        Date currentDate = new Date(System.currentTimeMillis());
        if (accept) {
            // Pool type 3 items and OR pack contents are only given a delivery route and an
            // inscan. They are committed and returned early, so no checkpoint scan, flag update,
            // OR pack status update or temporary-assignment release happens for them.
            UniqueORPack uniqueORPack = pdProductORPack.isORPackContents(uniqueItem.getID(), true);
            Timestamp timestamp = null;
            if (uniqueItem.getPoolItem() == 3
                    || uniqueORPack != null) {
                // Determine route for the future delivery
                if (deliveryDetermination == 0) {
                    if (uniqueItem.getUniqueItemRoute() != null
                            && uniqueItem.getUniqueItemRoute().getLastOutDate() != null
                            && ABSUtil.compareSQLDates(uniqueItem.getUniqueItemRoute().getLastOutDate(), currentDate) >= 0) {
                        // Take out date equal to last delivery date if at least equal to current date
                        uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueItem.getUniqueItemRoute().getLastOutDate());
                    }
                } else {
                    // The other mode re-determines the route only when the planned out date has
                    // already passed.
                    if (uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getPlannedOutDate() != null && uniqueItem.getUniqueItemRoute().getPlannedOutDate().before(currentDate)) {
                        long param_plant_id = uniqueItem.getBusinessUnit().getPlant().getID();
                        long param_customer_id = uniqueItem.getCustomer().getID();
                        long param_delpoint_id = (((UniqueItemPool) uniqueItem).getLastDistributionPoint() != null ? ((UniqueItemPool) uniqueItem).getLastDistributionPoint().getID() : (((UniqueItemPool) uniqueItem).getDistributionPoint() != null ? ((UniqueItemPool) uniqueItem).getDistributionPoint().getID() : -1));
                        long param_department_id = uniqueItem.getDepartment().getID();
                        int param_typeofmerch = uniqueItem.getProduct().getTypeOfMerchandise();
                        Date param_date = currentDate;
                        ProductListPerCustomer plpc = null;
                        // OR pack contents take their plant from the business unit that processes
                        // the product group for the customer. They are priced by the pack's
                        // product, size and finishing method rather than the item's own.
                        if (uniqueORPack != null) {
                            // Load pack and take the plant of the BU that processes the product group for the customer
                            pdUniqueORPack.load(uniqueORPack);
                            BusinessUnit bu = pdProduct.getProcessingBUByProductGroup(uniqueItem.getProduct().getID(), uniqueItem.getCustomer().getID());
                            pdBusinessUnit.loadInfoAndPlant(bu);
                            param_plant_id = bu.getPlant().getID();
                            plpc = pdProductListPerCustomer.getProductListPerCustomer(null, uniqueItem.getCustomer().getID(), uniqueORPack.getProduct().getID(), uniqueORPack.getSizeDefinition().getID(), uniqueORPack.getFinishingMethod().getID());
                        } else {
                            plpc = pdProductListPerCustomer.getProductListPerCustomer(null, uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
                        }
                        // A missing customer product list aborts the scan before anything is
                        // stored in this branch.
                        if (plpc == null) {
                            throw new ServerArchipelException(res.getString("msgScanNoPLPC"));
                        }
                        long param_plpc_id = plpc.getID();
                        long param_distributionpoint_id = uniqueItem.getDistributionPointID();
                        String param_log = "N";
                        // Select output route
                        UniqueItemRoute uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteClean(param_plant_id, param_customer_id, param_delpoint_id, param_department_id, param_typeofmerch,
                                param_date, param_plpc_id, param_distributionpoint_id, param_log, false);
                        uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
                    }
                }
                // Creating an inscan for rentals to be registered here
                registerInscanORPack(uniqueItem, 6);
                // The early return skips the common commit path, so the inscan must be committed
                // here.
                Transaction.commit();
                return;
            } else {
                if (scanTime != null) {
                    timestamp = scanTime;
                } else {
                    timestamp = new Timestamp(System.currentTimeMillis());
                }
                // The previous stay must be taken before the stay is replaced, or the history
                // would show the new stay twice.
                uniqueItem.setPrevStay(uniqueItem.getStay());
                uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, 33, getSession().getLocale())));
                uniqueItem.setStayChangeDate(timestamp);
                uniqueItem.setLastScanDate(timestamp);

                // The item moves to the session's business unit only when that unit differs and
                // services OR packs.
                if (uniqueItem.getBusinessUnit() != null && (uniqueItem.getBusinessUnit().getID() != getSession().getCurrentBusinessUnit().getID()) && getSession().getCurrentBusinessUnit().isOrServicingBU()) {
                    // Without internal calculation, or for articles that allow OR pack contents
                    if (!AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC") || uniqueItem.getProduct().getOrPackContentsAllowed() != 0) {
                        uniqueItem.setBusinessUnit(getSession().getCurrentBusinessUnit());
                    }
                }

                pdUniqueItem.storeInfo(uniqueItem);
            }

            long transactionTypeID;
            // -1 means no quality test, so a plain checkpoint scan (6) is recorded; otherwise a
            // quality test scan (63) is recorded.
            if (qualityTestType_ID == -1) {
                transactionTypeID = 6L;
            } else {
                transactionTypeID = 63L;
            }
            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
            // Washes total is kept up to date only for this database code.
            if("SGS".equals(AppServer.getInstance().getDatabaseCode())){
                pdUniqueItem.updateWashesTotal(uniqueItem.getID(), scan.getScanTimestamp());
            }

            if (qualityTestType_ID != -1) {
                scan.setQualityTestType(new QualityTestType(qualityTestType_ID));
            }

            scan.setReasonCode(null);

            // For pool items the scan's customer link is rebuilt from the last customer and stays
            // cleared when there is none.
            if (uniqueItem instanceof UniqueItemPool) {
                scan.setCustomerLink(null);
                DistributionPointLink distributionPointLink = ((UniqueItemPool) uniqueItem).getLastDistributionPointLink();
                Customer customer = ((UniqueItemPool) uniqueItem).getLastCustomer();
                if (customer != null) {
                    scan.setCustomerLink(new CustomerLink(customer.getID()));
                }
                scan.setDistributionPointLink(distributionPointLink);
            } else {
                ((UniqueItemNonPool) uniqueItem).setDepositStockLocation("");
                pdUniqueItemNonPool.storeInfo((UniqueItemNonPool) uniqueItem);
            }

            if (uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getPlannedOutRoute() != null) {
                scan.setRoute(uniqueItem.getUniqueItemRoute().getPlannedOutRoute());
            }

            if (scanByRoute) {
                logger.debug("processCheckPointScan: is scan by route");
                if (uniqueItem.getUniqueItemRoute() == null) {
                    uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
                    pdUniqueItemRoute.create(uniqueItem.getUniqueItemRoute());
                } else {
                    logger.debug("processCheckPointScan: route not null");
                    uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
                    long idPlannedRoute = 0;
                    // Any lookup failure leaves 0, which is treated the same as "no planned
                    // route".
                    try {
                        idPlannedRoute = HelperService.getIDByCode("UNIQUEITEMROUTE", "UNIQUEITEM_ID", "PLANNEDOUTROUTE_ID", Long.valueOf(uniqueItem.getID()));
                    } catch (Exception e) {
                    }
                    // Non-pool items without a planned route inherit the last delivery's date,
                    // stop and route, but only when that date is today or later.
                    if(idPlannedRoute == 0 && !(uniqueItem instanceof UniqueItemPool) ){
                        // Check last delivery, for Non-Pools
                        Date lastOutDate = uniqueItem.getUniqueItemRoute().getLastOutDate();
                        if (lastOutDate != null && ABSUtil.compareSQLDates(lastOutDate, currentDate) >= 0) {
                            // Take out date equal to last delivery date AND also delivery route AND delivery stop if at least equal to current date
                            uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueItem.getUniqueItemRoute().getLastOutDate());
                            uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueItem.getUniqueItemRoute().getLastOutStop());
                            uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
                        }
                        pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());
                    } else {
                        // Determine route for the future delivery again (date may have become due!)
                        if (deliveryDetermination == 1 && (!(uniqueItem instanceof UniqueItemPool)) && (uniqueItem.getUniqueItemRoute().getPlannedOutDate().before(currentDate))) {
                            // Load BU if necessary
                            if (uniqueItem.getBusinessUnit().getPlant() == null) {
                                pdBusinessUnit.load(uniqueItem.getBusinessUnit());
                            }
                            long param_plant_id = uniqueItem.getBusinessUnit().getPlant().getID();
                            long param_customer_id = uniqueItem.getCustomer().getID();
                            long param_delpoint_id = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDeliveryPoint().getID();
                            long param_department_id = uniqueItem.getDepartment().getID();
                            int param_typeofmerch = uniqueItem.getProduct().getTypeOfMerchandise();
                            Date param_date = currentDate;
                            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate, uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(), -1, false, true);
                            if (plpc == null) {
                                throw new ServerArchipelException(res.getString("msgScanNoPLPC"));
                            }
                            long param_plpc_id = plpc.getID();
                            long param_distributionpoint_id = uniqueItem.getDistributionPointID();
                            String param_log = "N";
                            // Select output route
                            UniqueItemRoute uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteClean(param_plant_id, param_customer_id, param_delpoint_id, param_department_id, param_typeofmerch,
                                    param_date, param_plpc_id, param_distributionpoint_id, param_log, false);
                            uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
                            uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueitemroute.getPlannedOutStop());
                            uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueitemroute.getPlannedOutRoute());
                            uniqueItem.getUniqueItemRoute().setPlannedOutRS(uniqueitemroute.getPlannedOutRS());

                            pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());
                        }
                    }
                    
                }
            }
            // This must run before updateFlagsList, which reads the per-dialog flag options it
            // fills.
            getFlagsForMultipleDialogs();

            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("CheckPointScan"));

            // Flags are stored on the item first, then copied onto the scan record.
            pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
            scan.setAllFlags(scanFlags);
            scan.setScanTimestamp(timestamp);
            pdScan.create(scan);

            // Only a plain checkpoint scan reverses the outscan. Quality test scans leave it in
            // place.
            if (transactionTypeID == 6L) {
                undoOutscan(uniqueItem, transactionTypeID);
            }
            pdSortBatch.updateSortBatchForCheckPointScan(uniqueItem.getID());
            contractService.setTemporaryRentStopEndDate(uniqueItem, currentDate);
        } else {
            // A rejected scan is logged with transaction type 0. The item's stay, route and flags
            // in the database are not changed.
            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 0L);
            scan.setQualityGrade(null);
            scan.setReasonCode(null);

            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("CheckPointScan"));
            scan.setAllFlags(scanFlags);

            pdScan.create(scan);
        }
        // Runs for both accepted and rejected scans, but not for the early-returned OR path.
        pdUniqueItem.updateORPackStatus(uniqueItem);
        pdWearerTempAssignment.disconnectPoolGarmentFromTemporaryAssignment(uniqueItem.getID());
    }

    /**
     * Confirm picking for a pick list line
     *
     * @param isPickedWithDifferences flag indicates whether the line is picked
     * with differences
     * @param IDCode garment ID code for a serialized garment
     * @param quantity total picked quantity for a non-serialized garment
     * @param pickListID pick list ID
     * @param pickListLineID pick list line ID
     * @param pickListLineLocationID pick list line location ID
     * @param calledFromCompletePicking flag indicates whether this method was
     * called from complete picking process
     * @throws ServerArchipelException
     */
    public void processConfirmPicking(boolean isPickedWithDifferences, String IDCode, int quantity, long pickListID,
            long pickListLineID, long pickListLineLocationID, boolean calledFromCompletePicking) throws ServerArchipelException {
        try {
            PickListGenerator pickListGenerator = Main.getBean(PickListGenerator.class);
            // A garment ID code selects the serialized path; otherwise the confirmation works on
            // quantity and the reservations.
            if (!IDCode.equals("")) {
                UniqueItem ui = getUniqueItemForPickingScan(getSession().getCurrentBusinessUnit().getID(), IDCode, pickListID);
                processPickingScan(ui, null, false, pickListID);
            } else {
                pickListGenerator.updateWorkOrderLineReservationsForMountingOrder(pickListID, quantity, isPickedWithDifferences, pickListLineID);

                pickListGenerator.processConfirmPickingNonUniqueAll(isPickedWithDifferences, quantity, pickListID, pickListLineID, pickListLineLocationID, calledFromCompletePicking);
            }
            // The confirmation check returns 0 when every line of the pick list is confirmed.
            boolean pickListIsConfirmed = pdPickList.isPickListCompletelyConfirmed(pickListID) == 0;
            // Set new status for pick list depending on whether it is completely confirmed or not
            PickList pl = new PickList(pickListID);
            pdPickList.loadInfo(pl);

            // Type 2 pick lists also push picked quantities back to their originating work order
            // lines.
            if (pl.getPickListType() == 2) {
                pickListGenerator.updatePickedQtysForOriginatingWOLines(pickListID, pickListLineID,
                        pickListLineLocationID, quantity);
            }

            // A partly confirmed list is set to status "20"; a complete one gets status "30" with
            // the picking user and completion date.
            if (!pickListIsConfirmed) {
                long statusIDPickListInProgress = AppServer.getInstance().getStatusID("PL", "20", getSession().getLocale());
                pl.setStatus(new Status(statusIDPickListInProgress));
                pdPickList.store(pl);
            } else {
                Date currentDate = new Date((new Timestamp(System.currentTimeMillis())).getTime());
                long statusIDPickListConfirmed = AppServer.getInstance().getStatusID("PL", "30", getSession().getLocale());
                pl.setStatus(new Status(statusIDPickListConfirmed));
                pl.setPickUser(getSession().getSysUserProfile());
                pl.setCompletionDate(currentDate);

                // The work order is confirmed before the pick list is stored with its final
                // status.
                pdWorkOrder.confirmWorkOrderForPickListLine(pickListID, -1);
                pdPickList.store(pl);
            }
        } catch (ScanException ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    /**
     * Basic function for processing a container scan.
     *
     * @param transactionTypeID type of container scan (warehouse in/
     * warehouse out/ in process etc.)
     * @param tareWeight the tare weight of the container if relevant
     * @throws ServerArchipelException
     */
    public void processContainerScan(long transactionTypeID, double tareWeight) throws ServerArchipelException {
        Timestamp currentDate = new Timestamp(System.currentTimeMillis());
        Stay stay = new Stay(AppServer.getInstance().getStayID(2, 10, getSession().getLocale()));
        // The current business unit and distribution point must be copied to the "last" fields
        // before they are overwritten or cleared below.
        currentContainer.setLastBusinessUnit(currentContainer.getBusinessUnit());
        currentContainer.setBusinessUnit(getSession().getCurrentBusinessUnit());
        if (currentContainer.getDistributionPoint() != null) {
            currentContainer.setLastDistributionPoint(new DistributionPointLink(currentContainer.getDistributionPoint().getID()));
            if (currentContainer.getLastOutScanDate() != null) {
                // Days at the customer accumulate across visits and are counted only when an out
                // scan date exists.
                currentContainer.setNumberOfDaysAtCustPrev(currentContainer.getNumberOfDaysAtCustPrev() + ABSUtil.getDaysBetween(new Date(currentDate.getTime()), new Date(currentContainer.getLastOutScanDate().getTime())));
            }
        }
        // Clearing the distribution point marks the container as back in the plant.
        currentContainer.setDistributionPoint(null);
        // The previous stay must be saved before the new stay is set.
        currentContainer.setPrevStay(currentContainer.getStay());
        currentContainer.setStay(stay);
        currentContainer.setStayChangeDate(currentDate);
        currentContainer.setLastInScanDate(currentDate);
        currentContainer.setTareWeight(tareWeight);
        pdContainer.store(currentContainer);
        // The scan is made after the container is stored, so it records the updated business unit
        // and stay.
        ContainerScan scan = currentContainer.makeScan(getSession().toUserSession(), transactionTypeID);
        pdContainerScan.create(scan);
    }

    /**
     * Scan items into deposit stock
     *
     * @param accept has the scan been accepted
     */
    private void processDepositStockScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept) throws ServerArchipelException {
        if (accept) {
            // Rentals to be returned
            if (uniqueItem.getPoolItem() == 1 && uniqueItem.getStay().getID() == AppServer.getInstance().getStayID(1, 20, getSession().getLocale())) {
                // Creating an inscan for rentals to be registered here
                registerInscanORPack(uniqueItem, 18);
                Transaction.commit();
                return;
            } else {
                Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                uniqueItem.setLastScanDate(timestamp);
                uniqueItem.setPrevStay(uniqueItem.getStay());
                uniqueItem.setStayChangeDate(timestamp);
                uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, 37, getSession().getLocale())));
            }

            long transactionTypeID = 62L;
            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);

            scan.setReasonCode(null);
            // A deposit stock scan never counts as late.
            scan.setDaysLate(0);

            if (uniqueItem.getUniqueItemRoute() != null) {
                // The deposit stock scan is tied to the route of the last delivery, not the
                // planned one.
                scan.setRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
            }

            pdUniqueItem.storeInfo(uniqueItem);
            if (uniqueItem instanceof UniqueItemNonPool) {
                pdUniqueItemNonPool.storeInfo((UniqueItemNonPool) uniqueItem);
            }
            getFlagsForMultipleDialogs();

            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("DepositStockScan"));

            pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
            scan.setAllFlags(scanFlags);
            pdScan.create(scan);
        } else {
            // A rejected deposit scan is logged with type 0 and leaves the item's stay unchanged.
            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 0L);
            scan.setQualityGrade(null);
            scan.setReasonCode(null);
            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("DepositStockScan"));

            scan.setAllFlags(scanFlags);

            pdScan.create(scan);
        }
    }

    /**
     * Scan items into warehouse
     *
     * @param uniqueItem the scanned garment
     * @param delBU the business unit that processes the delivery note
     */
    public void processGDInScan(UniqueItem uniqueItem, BusinessUnit delBU,Timestamp importedTimestamp) throws ServerArchipelException {
        // Warehouse inscans are always accepted and carry no flags, reason or weight.
        processInScan(uniqueItem, null, true, delBU, importedTimestamp,null,null,0.0);

    }


	/**
	 * Defaults to no delivery business unit, no import timestamp, no pool import, no outscan sort
	 * batch, and -1 for sterilization date and distribution point.
	 */
	public void processInScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, CleanroomBatch cleanroomBatch, String container, double productWeight) throws ServerArchipelException {
		processInScan(uniqueItem, scanFlags, accept, null, null, cleanroomBatch, container, productWeight);
	}

	private void processInScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, BusinessUnit delBU, Timestamp importedTimestamp, CleanroomBatch cleanroomBatch, String container, double productWeight) throws ServerArchipelException {
		processInScan(uniqueItem, scanFlags, accept, delBU, importedTimestamp, false, cleanroomBatch, container, productWeight);
	}

	/**
	 * This method executes the inscan for green-scan and for import pool garment
	 */
	public void processInScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, BusinessUnit delBU, Timestamp importedTimestamp, boolean importPoolInscan, CleanroomBatch cleanroomBatch,  String container, double productWeight) throws ServerArchipelException {
		processInScan(uniqueItem, scanFlags, accept, delBU, importedTimestamp, importPoolInscan, false, cleanroomBatch, container, productWeight, -1, -1);
	}

	/**
	 * This method executes the inscan for green-scan and for import pool garment
	 * 
	 * @param uniqueItem
	 * @param scanFlags
	 * @param accept
	 * @param delBU
	 * @param importedTimestamp
	 * @param importPoolInscan
	 * @param fromOutscanSortBatch
	 * @param cleanroomBatch
	 * @param productWeight 
	 * @param container 
	 * @throws ServerArchipelException 
	 */
	public void processInScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, BusinessUnit delBU, Timestamp importedTimestamp, boolean importPoolInscan, boolean fromOutscanSortBatch, CleanroomBatch cleanroomBatch, String container, double productWeight, long sterilizationDate, long dpForPool) throws ServerArchipelException {
		// added variables to avoid db updates directly after another
		HashMap uniqueItemUpdatableFields = new HashMap();
		
		// Only items whose pool marker is not 3 and which are not OR pack contents take the full
		// inscan. The others only register the OR pack inscan and write the collected fields.
		if (uniqueItem.getPoolItem() != 3 && pdProductORPack.isORPackContents(uniqueItem.getID())  == null) {
			Scan scan = null;

			long webServiceTransactionID = -1;
			
			boolean scanByRoute = isScanByRoute();
			
			char countWashesAt = getCountWashesAt();
			
			int inscanAllowHourInterval = getInscanAllowHourInterval();
			
			long ragStatusID = AppServer.getInstance().getStatusID("UI", "40", getSession().getLocale());
			// True only when the previous status matches the ("UI","40") status and the reissue
			// field is set. The field is reset to false at the end of every full inscan.
			boolean reissueRag = ((uniqueItem.getPrevStatus() != null) && (uniqueItem.getPrevStatus().getID() == ragStatusID) && reissue);
			
			// For pool imports, both the timestamp and the date used for price list lookups follow
			// the imported moment instead of now.
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			Date today = new Date(timestamp.getTime());
			
			if (importPoolInscan) {	
				timestamp = importedTimestamp;
				today = new Date(importedTimestamp.getTime());
			}
			
			Flag flagMaxWashes = getAutomaticFlag(1);
			
			
			
			//load UniqueItemFixedInfo
			UniqueItemFixedInfo uifi = new UniqueItemFixedInfo(uniqueItem.getID());
			// Fixed info must be loaded before the wash-count check, which reads the first issue
			// date, and before the scan copies the last issue date.
			pdUniqueItemFixedInfo.loadInfo(uifi);
			uniqueItem.setUniqueItemFixedInfo(uifi);


		
			Customer customer = uniqueItem.getCustomer();
			DistributionPoint initialdip = null;
			if (uniqueItem instanceof UniqueItemPool){
				initialdip = ((UniqueItemPool)uniqueItem).getDistributionPoint();
			}
			
			// The -1 default skips this. A positive dpForPool moves the pool item to that
			// distribution point. The customer then switches to that point's customer, so the
			// price list and sort batch use it. initialdip still holds the point from before the
			// change.
			if (uniqueItem instanceof UniqueItemPool && dpForPool > 0){
				setDistributionPointForPoolInCleanroomBatch(uniqueItem, dpForPool);
				if (((UniqueItemPool)uniqueItem).getDistributionPoint() != null)
					customer = ((UniqueItemPool)uniqueItem).getDistributionPoint().getDepartment().getCustomer();
				
				// added to avoid update later
				uniqueItemUpdatableFields.put("LASTDISTRIBUTIONPOINT_LINK_ID", ((UniqueItemPool)uniqueItem).getLastDistributionPoint() == null ? null : ((UniqueItemPool)uniqueItem).getLastDistributionPoint().getID());
				uniqueItemUpdatableFields.put("DISTRIBUTIONPOINT_ID", dpForPool);				
			}

			ProductListPerCustomer plpc = null;

			if (customer != null) {
				if (uniqueItem instanceof UniqueItemPool && scanMode == 5) {
					plpc = getPLPCForPoolInscanInCleanroombatch(uniqueItem, today, customer);
				} else {
					plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(today, uniqueItem, -1, false, true);
				}
								
				// The customer is replaced by its minimal info only after the price list lookup.
				// The sort batch section below uses this reloaded object.
				customer  = 	pdCustomer.getCustomerMinimalInfo(customer.getID());
			}



			// scanflags incl noflag to message if plant process without importing the pool items
			boolean completeCheckConfirm = false; //used to see if the unique item is confirmed by user incl check
			if(plantProcess == null && !importPoolInscan && scanFlags!=null){
				for (Iterator it = scanFlags.iterator(); it.hasNext();) {
					ScanFlagVO sf = ScanFlagVO.extractVO(it.next());
					if (!sf.isIncludeInCompletnessCheck() && "Y".equals(sf.getFlagResponse())) {
						completeCheckConfirm = true;
					}
				}
			}


			uniqueItem.setLastInScanDate(timestamp);
			uniqueItemUpdatableFields.put("LastInScanDate", timestamp);

			uniqueItem.setLastScanDate(timestamp);
			uniqueItemUpdatableFields.put("LastScanDate", timestamp);

			// An inscan date set earlier is kept; otherwise it is taken from the clock. Even for
			// imported scans it is not derived from importedTimestamp.
			if (m_inscanDate == null){
				m_inscanDate = new Date(Calendar.getInstance().getTime().getTime());
			}

			long stayID = AppServer.getInstance().getStayID(1, 30, getSession().getLocale());
			if (!reissueRag) {
				// The previous stay must be copied before the stay is overwritten. The wash-count
				// check below compares the previous stay with stayID. For a rag reissue, the stay
				// fields stay as loaded.
				uniqueItem.setPrevStay(uniqueItem.getStay());
				uniqueItemUpdatableFields.put("PrevStay_ID", uniqueItem.getPrevStay().getID());
				
				uniqueItem.setStayChangeDate(new Timestamp(m_inscanDate.getTime()));
				uniqueItemUpdatableFields.put("StayChangeDate", new Timestamp(m_inscanDate.getTime()));
				
				uniqueItem.setStay(new Stay(stayID));
				uniqueItemUpdatableFields.put("Stay_ID", stayID);
			}
				// With 'I', every inscan counts a wash. With 'O', a wash counts only when the hour
				// interval is positive, the item was already in the inscan stay, and the first
				// issue date is not the inscan date. The same condition is repeated for
				// WashesThisIssue at 256, so keep both in step.
				if (countWashesAt == 'I' 
						||  (countWashesAt == 'O' && inscanAllowHourInterval > 0 && uniqueItem.getPrevStay().getID() == stayID && ABSUtil.compareSQLDates(uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate(),
								m_inscanDate) != 0)) {
					uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);
					uniqueItemUpdatableFields.put("WashesTotal", (long) uniqueItem.getWashesTotal());

					int maxWashes = getMaxWashes(uniqueItem, plpc);

					// A maxWashes of 0 means no limit. For example, with a maximum of 50, the flag
					// is added on the inscan that takes the total from 49 to 50, and on every
					// later one. The contains check skips adding an equal flag twice. The flag is
					// persisted by storeAll at 415.
					if ((maxWashes <= uniqueItem.getWashesTotal()) && (maxWashes != 0) && (flagMaxWashes != null)) {
						UniqueItemFlag uif = new UniqueItemFlag(flagMaxWashes, new Date(System.currentTimeMillis()), "");
						uif.setDbFlag('I');
						if(uniqueItem.getAllUniqueItemFlags()==null)
							uniqueItem.setAllUniqueItemFlags(new ArrayList());
						if(!uniqueItem.getAllUniqueItemFlags().contains(uif)){
							uniqueItem.getAllUniqueItemFlags().add(uif);
						}
					}
				}
			

			int bringInCircAtInscan = AppServer.getInstance().getIntSettingValue((plantProcess == null) ? (getSession()
					.getCurrentBusinessUnit().getPlant()) : plantProcess.getPlant(), "BRINGINCIRCATINSCAN");
			boolean putInCircForAssignedDelivered = false;
			if (bringInCircAtInscan == 1 && uniqueItem.getStatus().equals(getStatus("30")) && uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate() == null && uniqueItem.getStartRentFrom() == 3 && uniqueItem instanceof UniqueItemNonPool  && ((UniqueItemNonPool)uniqueItem).getWearerEmployment() != null){ 
				putInCircForAssignedDelivered = pdDeliveryScan.isUniqueItemDelivered(uniqueItem.getID(), ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getID());
			}
			// Status "30" moves to "20" when the setting is 0. With setting 1, it moves only when
			// a delivery scan was found above. Any other setting value leaves the status
			// unchanged. The previous status is taken before the status is replaced.
			if (uniqueItem.getStatus().equals(getStatus("30")) && (bringInCircAtInscan == 0 //if only assigned goes to circulation
					|| putInCircForAssignedDelivered)) { // or if a delivery scan for this uniqueitem is realised

				uniqueItem.setPrevStatus((uniqueItem.getStatus()));
				uniqueItemUpdatableFields.put("PrevStatus_id", uniqueItem.getPrevStatus().getID());
				
				uniqueItem.setStatus(getStatus("20"));
				uniqueItemUpdatableFields.put("Status_ID", uniqueItem.getStatus().getID());
				
				uniqueItem.setStatusChangeDate(new Timestamp(m_inscanDate.getTime()));
				uniqueItemUpdatableFields.put("StatusChangeDate", uniqueItem.getStatusChangeDate());
				
				if(accept) {
					putAssignedInCirculation(uniqueItem, today, (plantProcess == null) ? timestamp : importedTimestamp, 26L,  m_inscanDate);
				}
				
				uniqueItem.setStartRentFrom(1);
				uniqueItemUpdatableFields.put("StartRentFrom", uniqueItem.getStartRentFrom());
				
				if((uniqueItem.getUniqueItemFixedInfo() != null) && (uniqueItem.getUniqueItemFixedInfo().getIssuedByWorkOrder() != null) && isReplacementWorkOrder(uniqueItem.getUniqueItemFixedInfo().getIssuedByWorkOrder().getID())){
					pdUniqueItemFlag.updateUniqueItemFlagWhenReplaced(-1, uniqueItem.getUniqueItemFixedInfo().getIssuedByWorkOrder().getID(), -1, true);
				}
				// free text replacement flags done if (future) replacement item is in circ
				if(uniqueItem.getUniqueItemFixedInfo().getIssuedByWorkOrder() != null){
					pdUniqueItemFlag.removeUniqueItemFlagWhenReplaced(uniqueItem.getUniqueItemFixedInfo().getIssuedByWorkOrder().getID(), -1, -1, false);
				}
			}

			//show flag on replacement?
			try{
				Flag flagShowOnRepl = AppServer.getInstance().getAutoFlag(20, getSession() == null || getSession().getCurrentBusinessUnit() == null || getSession().getCurrentBusinessUnit().getPlant() == null ? -1 : getSession().getCurrentBusinessUnit().getPlant().getID());
				String freeText = pdUniqueItemFlag.getFreeTextReplacementFlagFutureDate(uniqueItem.getID());
				if(flagShowOnRepl != null && freeText != null){
					ArrayList allflags = new ArrayList();
					UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagShowOnRepl.getID());
					uniqueItemFlag.setCode(flagShowOnRepl.getCode());
					uniqueItemFlag.setAllDescriptions(flagShowOnRepl.getAllDescriptions());
					uniqueItemFlag.setStartDate(new Date(System.currentTimeMillis()));
					uniqueItemFlag.setSystemUserID(getSession().getSysUserProfile().getID());
					uniqueItemFlag.setTimestamp(new Timestamp( System.currentTimeMillis())); 
					uniqueItemFlag.setUniqueItemID(uniqueItem.getID());
					uniqueItemFlag.setDbFlag('I');
					uniqueItemFlag.setFreeText(freeText);
					allflags.add(uniqueItemFlag);
					pdUniqueItemFlag.storeAll(uniqueItem.getID(), allflags);
				}
			}
			catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}

			if (uniqueItem instanceof UniqueItemNonPool) {

				UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueItem;

				if (countWashesAt == 'I' 
						|| (countWashesAt == 'O'  && inscanAllowHourInterval > 0 && uniqueItem.getPrevStay().getID() == stayID && ABSUtil.compareSQLDates(uniqueItem.getUniqueItemFixedInfo().getFirstIssueDate(),
								m_inscanDate) != 0))
					uinp.setWashesThisIssue(uinp.getWashesThisIssue() + 1);

				// reset deposit stock location
				
				uinp.setDepositStockLocation("");
			}


			//unrelated loan
			if (uniqueItem.getUnrelatedLoan() != null){
				UnrelatedLoan unrelatedLoan = uniqueItem.getUnrelatedLoan();
				pdUnrelatedLoan.loadInfo(unrelatedLoan);
				unrelatedLoan.setReturnedQty(1 + unrelatedLoan.getReturnedQty());	
				unrelatedLoan.setReturnDate(today);
				pdUnrelatedLoan.storeInfo(unrelatedLoan);	
				uniqueItem.setUnrelatedLoan(null);
				uniqueItemUpdatableFields.put("UnrelatedLoan_ID", null);
			}

			//make scan
			long transactionTypeID = (accept) ? ((reissueRag) ? 27L : 1L) : 0L;
			
			if (plantProcess == null) {
				scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
				scan.setIssueDate(uifi.getLastIssueDate());
				
				// clear reason code
				scan.setReasonCode(null);
			} else {
				scan = uniqueItem.makeScan(null, transactionTypeID);
				scan.setBusinessUnit(delBU);
				// Plant-process scans are stamped 2000 ms after the import time. When
				// importPoolInscan is set, the line at 311 overwrites this with the plain import
				// time, so the 2 second shift only survives for plant processes without a pool
				// import.
				scan.setScanTimestamp(new Timestamp(importedTimestamp.getTime() + 2000));
				scan.setIssueDate(uifi.getLastIssueDate());
				// clear reason code
				scan.setReasonCode(null);
				if(scanMode == 3)
					scan.setQualityGrade(null);
			}

			if (m_bIsSetInscanDate) { // inscan date override
				scan.setScanDateOffset(ABSUtil.getNegDaysBetween(m_inscanDate, new Date(timestamp.getTime())));
			} else {
				scan.setScanDateOffset(0);
			}
			if (reissueRag) {
				scan.setReasonCode(null);
			}
			scan.setDaysLate(0);
			if (uniqueItem.getUniqueItemRoute() != null) {
				scan.setRoute(uniqueItem.getUniqueItemRoute().getLastInRoute());
			}
			if (importPoolInscan) {
				scan.setScanTimestamp(timestamp);
			}
			// This runs after the other timestamp assignments, so it wins over both the import
			// time and the plant shift. 7080000 ms is 118 minutes.
			if (fromOutscanSortBatch) {
				scan.setScanTimestamp(new Timestamp(timestamp.getTime() - 7080000L));//minus 1 hour 58 minutes
			}
			if ((scanMode == 1 //normal scan
							|| scanMode == 3 ) || scanMode == 5) { //given batchnumber 
				scan.setBatchnumber(batchnumber);
			}
				
			if (scanMode == 2) {
				scan.setBatchnumber(currentGarmentBatch.getGarmentBatchNumber() + "");
			}

           if (scanMode == 4 && cleanroomBatch != null) {
                scan.setBatchnumber(cleanroomBatch.getCleanRoomBatchNumber()+"");
            }

			if (uniqueItem instanceof UniqueItemPool) {
				UniqueItemPool uip = (UniqueItemPool) uniqueItem;
				if (uip.getDistributionPoint() != null) {
					// The current distribution point is kept as the last one before it is cleared.
					// Mode 5 keeps the point set at 119. On-site inventory at 429 reads this link.
					uip.setLastDistributionPointLink(new DistributionPointLink(uip
							.getDistributionPoint().getID()));
				}
				
				if (scanMode != 5)
					uip.setDistributionPoint(null);
				
				pdUniqueItemLoss.updateReturnedDateForInscan(uip.getID(), new Date(System.currentTimeMillis()));
				
			}
										
			if(accept){
				if(plantProcess == null && scanMode != 5 && ! skipDVCreation(uniqueItem)){
					createDeliveryVariation(uniqueItem, plpc, initialdip, false, null);
				}
				
				//determine route or delivery date
				if (scanMode == 5 && uniqueItem instanceof UniqueItemPool) {
					// Route or delivery date errors are logged, not thrown. In this branch
					// PlannedDeliveryDate is not queued for the column update.
					try {
						int deliveryDetermination = getDeliveryDetermination();

						if (deliveryDetermination == 0) {
							determineAndFillRoute(uniqueItem, importPoolInscan, m_inscanDate, plpc);
						} else if (deliveryDetermination == 1) {
            				determineDeliveryDateInscan(uniqueItem, m_inscanDate, plpc, false);
						}
						uniqueItem.setPlannedDeliveryDate(uniqueItem.getUniqueItemRoute().getPlannedOutDate());
					} catch (Exception e) {
						ExceptionHandlerServer.handle(e);
					}
				} else{
					updateUniqueItemRouteInfoForInscan(uniqueItem, scanByRoute);
					uniqueItemUpdatableFields.put("PlannedDeliveryDate", uniqueItem.getPlannedDeliveryDate());
				}
				uniqueItem.setUniqueBundle(null);
				uniqueItemUpdatableFields.put("CURRENTUNIQUEBUNDLE_ID", null);
				// The item's batch number is set differently from the scan's. Mode 4 and mode 5
				// leave an empty string here, even though their scan carried a batch number. Mode
				// 5 writes its numeric batch number separately at 669.
				if (scanMode == 1 ||  scanMode == 3 ) {
					uniqueItem.setBatchNumber(batchnumber);
				}else if (scanMode == 2) {
					uniqueItem.setBatchNumber(currentGarmentBatch.getGarmentBatchNumber() + "");
				}else{
					uniqueItem.setBatchNumber("");
				}
				uniqueItemUpdatableFields.put("BATCHNUMBER", uniqueItem.getBatchNumber());

				//set correct bu in case of ORS
				if(uniqueItem.getBusinessUnit() != null && uniqueItem.getBusinessUnit().getID() != getSession().getCurrentBusinessUnit().getID()
						&&  getSession().getCurrentBusinessUnit().isOrServicingBU()){
									
					// The business unit is switched to the OR servicing unit only when the plant
					// lacks INTERNALCALC or the product allows OR pack contents.
					if(!AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "INTERNALCALC")
							|| uniqueItem.getProduct().getOrPackContentsAllowed() != 0){
					uniqueItem.setBusinessUnit(getSession().getCurrentBusinessUnit());
					uniqueItemUpdatableFields.put("BUSINESSUNIT_ID", uniqueItem.getBusinessUnit().getID());

					}
				}
				
				// do actions upon store of uniqueItem
				try {
					// The collected fields reach the database only here, inside the accept branch.
					// A failure is logged and the scan, web service transaction and flags are
					// still created afterwards.
					helperService.updateColumns("UNIQUEITEM", "UNIQUEITEM_ID", uniqueItem.getID(), uniqueItemUpdatableFields);
				} catch (Exception e) {
					ExceptionHandlerServer.handle(e);
				}
				
				// Stays -1 when accept is false, and updateScanID at 421 is then called with -1.
				webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1);
				
				
				// do actions upon store of uniqueItem
				if (uniqueItem instanceof UniqueItemNonPool){
					pdUniqueItemNonPool.storeInfo((UniqueItemNonPool) uniqueItem);
				}
				
				// create delivery scan in green scan (if flag on workstation)
				if (useBatchInscan && getSession().getWorkstation() != null && getSession().getWorkstation().isCreateDelScanAtInscan() && uniqueItem instanceof UniqueItemNonPool) {
					UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueItem;
					createDeliveryScanAtInscan(uniqueItem, fromOutscanSortBatch, scanByRoute, timestamp, scan, uinp);
				}
			}// end if(accept)
 			if (plantProcess == null && !importPoolInscan) {
 				getFlagsForMultipleDialogs();
				updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("InScan"));
			}			
//				do action upon store of uniqueItemFlag, to be called at end of uniqueItem store actions
				pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());

			if (plantProcess == null) {
				scan.setAllFlags(scanFlags);
			}
			pdScan.create(scan);
			pdWebServiceTransaction.updateScanID(webServiceTransactionID,scan.getID());
			
			boolean recOnSiteInv = AppServer.getInstance().getBooleanSettingValue((plantProcess == null) ? getSession()
					.getCurrentBusinessUnit().getPlant() : plantProcess.getPlant(), "RECORDONSITEINVENTORY");
			if (recOnSiteInv) {
				DistributionPoint dip = null;
				Customer cust = null;
				if (uniqueItem instanceof UniqueItemPool) {
					if (((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null) {
						dip = new DistributionPoint(((UniqueItemPool) uniqueItem)
								.getLastDistributionPointLink().getID());
						pdDistributionPoint.loadRelatedInfo(dip);
						cust = dip.getDepartment().getCustomer();
					}
				} else if (uniqueItem instanceof UniqueItemNonPool) {
					dip = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint();
					cust = uniqueItem.getCustomer();
				}
				if (dip != null) {
					pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(m_inscanDate, cust.getID(), dip
							.getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem
							.getFinishingMethod().getID(), 5, null, -1, true, uniqueItem);
				}
			}

			//inscan at temp rent stop date
			contractService.setTemporaryRentStopEndDate(uniqueItem, m_inscanDate);
			
			
			procedureQuitMat(uniqueItem);
			
			//to be written to SortBatchContent
			if ((useSortingSystem || hasSortingSupport) && isScanByRoute() && 
				(customer != null && customer.isInscanBasedForecast() || hasSortingSupport)) {

				if (outgoingRouteStop != null) {
					long sortBatchDefinitionID = 0;
					
					if (outgoingRouteStop.getSpecificSortBatchDefinition() != null) {
						sortBatchDefinitionID = outgoingRouteStop.getSpecificSortBatchDefinition().getID();
					}
					
					// The route's definition is used only when the route stop has no specific one.
					if (outgoingRouteStop.getRoute() != null && sortBatchDefinitionID <= 0) {
						if (outgoingRouteStop.getRoute().getSortBatchDefinition() != null) {
							sortBatchDefinitionID = outgoingRouteStop.getRoute().getSortBatchDefinition().getID();
						}
					}
			
					if (sortBatchDefinitionID > 0) {//has to exist 
						SortBatchDefinition sortBatchDefinition = new SortBatchDefinition(sortBatchDefinitionID);
						pdSortBatchDefinition.loadInfo(sortBatchDefinition);
						
						Date sortBatchDate = (uniqueItem.getUniqueItemRoute() != null ? uniqueItem.getUniqueItemRoute().getPlannedOutDate() : null);
												
						SortBatch sortBatch = pdSortBatch.getSortBatchForInscan(sortBatchDefinitionID, sortBatchDate); 
						
						// Reusing an open batch clears its closing and outscan times, so a batch
						// closed earlier is reopened by this inscan.
						if (sortBatch != null) {
							//increment numberofgarmentsinscan
							
							sortBatch.setNumberOfGarmentsInscan(sortBatch.getNumberOfGarmentsInscan() + 1);
							
							sortBatch.setClosingTime(null);
							sortBatch.setOutscanTime(null);
							pdSortBatch.store(sortBatch);
						} else { //create sortbatch
							sortBatch = new SortBatch();
							sortBatch.setPlant(getSession().getCurrentBusinessUnit().getPlant());
							sortBatch.setStatus(0);
							sortBatch.setDay(sortBatchDefinition.getDay());
							sortBatch.setBatchNumber(sortBatchDefinition.getBatchNumber());
							sortBatch.setDescription(sortBatchDefinition.getDescription());
							sortBatch.setSharedBufferRail(sortBatchDefinition.isSharedBufferRail());
							sortBatch.setByPasssorting(sortBatchDefinition.isByPasssorting());
							sortBatch.setBatchDate(sortBatchDate); //from uniqueitemroute
							
							sortBatch.setNumberOfGarmentsInscan(1);
							
							sortBatch.setClosingTime(null);
														
							sortBatch.setOutscanTime(null);
							
							sortBatch.setColor(sortBatchDefinition.getColor());
							sortBatch.setSortBatchDefinition(sortBatchDefinition);
							
							sortBatch.setID(pdSortBatch.create(sortBatch));
						}
						
						//create or update sortbatchcontent
						SortBatchContents sortBatchContents = pdSortBatchContents.getSortBatchContentsForInscan(sortBatch.getID(), uniqueItem.getID());
						if (sortBatchContents != null) { //update
							sortBatchContents.setRouteStop(outgoingRouteStop);
							
							sortBatchContents.setExpectationLevel(2);
							sortBatchContents.setLastScanTime(timestamp);
							sortBatchContents.setAltSortPackingSequence(uniqueItem.getProduct().getPackingSequence());
							pdSortBatchContents.store(sortBatchContents);
						} else {
							//create
							sortBatchContents = new SortBatchContents();
							sortBatchContents.setSortBatch(sortBatch);
							sortBatchContents.setIdCode(uniqueItem.getPrimaryID());
							sortBatchContents.setRouteStop(outgoingRouteStop);
							sortBatchContents.setCustomer(customer);
							sortBatchContents.setSortString(determineSortString(customer, uniqueItem, outgoingRouteStop));
							sortBatchContents.setSequenceNumber(pdSortBatchContents.getNextSequenceNumber(sortBatch.getID()));
							sortBatchContents.setAltSortPackingSequence(uniqueItem.getProduct().getPackingSequence());
							sortBatchContents.setExpectationLevel(2);
							sortBatchContents.setLastScanTime(timestamp);
							sortBatchContents.setUniqueItemID(uniqueItem.getID());
							sortBatchContents.setWearer(uniqueItem instanceof UniqueItemNonPool ? ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getWearer(): null);
							//while scanning the tag, position can be unknown unless there is a locator
							sortBatchContents.setPosition(0);//no location info
							pdSortBatchContents.create(sortBatchContents);
						}
					}
				}
			}
			//update batchjobcontents
			if (useBatchJob && uniqueItem instanceof UniqueItemNonPool && getSession().getCurrentBatchJob() != null && !AppServer.getInstance().isBatchJobLockedByAnotherSession(getSession().getCurrentBatchJob(), getSession())){				pdBatchJob.load(getSession().getCurrentBatchJob());//reload (be sure status is up to date)
				if(getSession().getCurrentBatchJob().getStatus() != 3){
					Department dep = ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDistributionPoint().getDepartment();
					long id = 0;
					try {
						id = HelperService.getIDByCode("BATCHJOBCONTENT", 
								"BATCHJOBCONTENT_ID", "BATCHJOB_ID", new Long(getSession().getCurrentBatchJob().getID()),
								"DEPARTMENT_LINK_ID",	new Long(dep.getID()));
					} catch(ExhaustedResultSetException e){}
					BatchJobContent bjc = new BatchJobContent();
					// add new batchjobcontent if no was yet created
					if(id <= 0){
						bjc.setBatchJob(getSession().getCurrentBatchJob());
						bjc.setDepartment(dep);
						bjc.setBulk(false); // not in BulkMode
												
						Date currentDate = new Date(System.currentTimeMillis());
						Date delDate = uniqueItem.getPlannedDeliveryDate(); //first determine from uniqueitem
						Date startDate = m_inscanDate;
						// Coming from an outscan sort batch, planning starts tomorrow and ignores
						// the item's own planned delivery date.
						if(fromOutscanSortBatch){
							startDate = ABSUtil.getDatePlusDays(currentDate, 1);
							delDate = null;
						}
						
						if (delDate == null) {
							delDate = contractService.getNextDeliveryDateWithRouteStop(startDate, dep.getCustomer().getID(), dep.getID(), 0, true, ((UniqueItemNonPool)uniqueItem).getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID());
						} 
						bjc.setPlannedDeliveryDate(delDate);
						bjc.setStatus(1);
						id = pdBatchJobContent.create(bjc);
					}
					dep.setBatchJobContentID(id);
					//update workstation+update
					if (useWsp && getSession().getCurrentBatchJob() != null && getSession().getCurrentBatchJob().getWorkstation() == null){
						if (getSession().getWorkstation() != null){
							// set workstation
							getSession().getCurrentBatchJob().setWorkstation(getSession().getWorkstation());
						}
						pdBatchJob.store(getSession().getCurrentBatchJob());
					}
				}else{
					ExceptionHandlerServer.addToLog("current batch job "+getSession().getCurrentBatchJob().getBatchnumber()+" has status closed, please check it ! ", 2);
				}
			}
			
			//GB
			if (scanMode == 2) {
				// An ID of -1 means the current sort is not stored yet. It must be created before
				// the GarmentBatchScan refers to it.
				if (currentGarmentBatch.getCurrentGarmentBatchSort().getID() == -1) {
					pdGarmentBatchSort.create(currentGarmentBatch.getCurrentGarmentBatchSort());
				}

				// create GarmentBatchScan
				GarmentBatchScan gbsc = new GarmentBatchScan(-1);
				gbsc.setGarmentBatch(currentGarmentBatch);
				gbsc.setGarmentBatchSort(currentGarmentBatch.getCurrentGarmentBatchSort());
				gbsc.setUniqueItem(uniqueItem);
				gbsc.setDeliveryDate(uniqueItem.getPlannedDeliveryDate());
				gbsc.setScanType(0);
				pdGarmentBatchScan.create(gbsc);
				
				// The batch delivery date is moved to the item's planned date when compareSQLDates
				// reports the batch date as later.
				if (ABSUtil.compareSQLDates(currentGarmentBatch.getDeliveryDate(), uniqueItem.getPlannedDeliveryDate()) > 0) {
					pdGarmentBatch.load(currentGarmentBatch);
					currentGarmentBatch.setDeliveryDate(uniqueItem.getPlannedDeliveryDate());
					pdGarmentBatch.store(currentGarmentBatch);
				}
			}
			// set OR/PACK status
			pdUniqueItem.updateORPackStatus(uniqueItem);
			
			//removing from temprary rent assignment
			if ((uniqueItem.getPoolItem() == 1) ||
				pdUniqueItem.existsDummyForPoolWearer(uniqueItem.getID())) {
			
				pdWearerTempAssignment.disconnectPoolGarmentFromTemporaryAssignment(uniqueItem.getID());
			}
			
					
			
			if(uniqueItem instanceof UniqueItemPool && scanMode != 5 && uniqueItem.getLastDistributionPoint() != null){
				
				pdUniqueItem.updateDistributionPointForPoolItems(uniqueItem.getID(),uniqueItem.getLastDistributionPoint().getID());
								
				if(uniqueItem.getRelatedCustomer() == null){
					DistributionPoint dp = uniqueItem.getLastDistributionPoint();
					pdDistributionPoint.loadRelatedInfo(dp);
					
					GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(dp.getDepartment().getCustomer().getID(), dp.getDeliveryPoint().getID());
					if(gd != null && pdCustomerGarmentDispenser.isGeneralPoolCustomerGarmentDispenser(dp.getDepartment().getCustomer().getID())){
						CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(dp.getDepartment().getCustomer().getID());
						pdCustomerGarmentDispenser.loadInfo(cgd);
						
						if(cgd.getInterfaceI() != 6){
							//create gdtransaction creation
							long gdTransactionStatusID = AppServer.getInstance().getStatusID("GD", "10", getSession().getLocale());
							Timestamp now = new Timestamp(System.currentTimeMillis());
							
							GDTransaction gdTransaction = new GDTransaction();
							gdTransaction.setCustomer(dp.getDepartment().getCustomer());
							gdTransaction.setGdTransactionType(21);
							gdTransaction.setCreationDate(now);
							gdTransaction.setStatus(new Status(gdTransactionStatusID));
							gdTransaction.setGarmentDispenserCode(gd.getCode());
							gdTransaction.setPrimaryID(uniqueItem.getPrimaryID());
							// Falls back to today when the item has never been out-scanned.
							gdTransaction.setLastIssueDate((uniqueItem.getLastOutScanDate() == null ? ABSUtil.fromTimestampToDate(now) : ABSUtil.fromTimestampToDate(uniqueItem.getLastOutScanDate())));
							gdTransaction.setProductCode(uniqueItem.getProduct().getCode());
							gdTransaction.setSizeCode(uniqueItem.getSizeDefinition().getCode());
							gdTransaction.setNumberOfWashings(0);
							gdTransaction.setBusinessUnit(uniqueItem.getBusinessUnit());
							gdTransaction.setChangesPerWeek(0);
							gdTransaction.setPersonalizedItem(false);
							gdTransaction.setCredit(0);
							gdTransaction.setCustomerOwned(false);
							pdGDTransaction.create(gdTransaction);
						}//end CustomerGarmentDispenser
					}//end GarmentDispenser
				}		
			}
			
			//CLEANROOM WITH SCANMODE ->InScan SubProcess
			if (cleanroomBatch != null){
				
				CleanroomBatchContent cleanroomBatchContent = new CleanroomBatchContent();
				cleanroomBatchContent.setCleanroomBatch(cleanroomBatch);
				cleanroomBatchContent.setUniqueItem(uniqueItem);
				cleanroomBatchContent.setScanningWorkstation(getSession().getWorkstation());
				pdCleanroomBatchContent.create(cleanroomBatchContent);
				
			}
			
			if(scanMode == 5) {
				// Mode 5 requires batchnumber to be numeric; otherwise Long.parseLong throws
				// NumberFormatException.
				pdUniqueItem.updateBatchNumber(uniqueItem.getID(), Long.parseLong(batchnumber)) ;
				long cleanroomBatchId = pdCleanroomBatch.getCleanroomBatchID(Long.parseLong(batchnumber), getSession().getCurrentBusinessUnit() != null ? getSession().getCurrentBusinessUnit().getID() : -1);
				CleanroomBatchCustomer crbcust = createOrUpdateCleanroomBatchCustomer(uniqueItem, sterilizationDate, cleanroomBatchId);
				createCleanroomBatchContent(uniqueItem, container, productWeight, sterilizationDate, scan, cleanroomBatchId, crbcust);
			}
			
			//inscan at wearer dispense
			if (hasItemDispense){
				//just upgrade the last left possession transaction for the given item
				Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
				WearerTempAssignment wearerTempAssignment = pdWearerTempAssignment.getHighestCleanedLowerThanSoiled(uniqueItem.getID(), currentTimestamp);
				if (wearerTempAssignment != null){
					pdWearerTempAssignment.updateWearerTempAssignment(wearerTempAssignment.getID(), transactionTypeID, currentTimestamp );
				}
			}
			
			
 			// Resetting here keeps the next item scanned by this instance from inheriting the
 			// reissue. The OR pack branch does not reset it.
 			reissue = false;
			

		} else { // isORPack
			registerInscanORPack(uniqueItem, 1);
			
			
			// added to avoid separate db update direct after except from washestotal (needed for other methods because of + 1)
			uniqueItemUpdatableFields.put("WashesTotal", (long) (uniqueItem.getWashesTotal()+1));

			helperService.updateColumns("UNIQUEITEM", "UNIQUEITEM_ID", uniqueItem.getID(), uniqueItemUpdatableFields);
			
		}
	}


	//create delivery scan at inscanning for a non-pool unique item
    public void createDeliveryScanAtInscan(UniqueItem uniqueItem, boolean fromOutscanSortBatch, boolean scanByRoute, Timestamp timestamp, Scan scan, UniqueItemNonPool uinp) throws ServerArchipelException {
        DeliveryScan ds = new DeliveryScan(); 
        ds.setBusinessUnit(uniqueItem.getBusinessUnit());
        ds.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
        ds.setScanTimeStamp(timestamp); 
        ds.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID())); 
        ds.setWearerEmploymentLink(new WearerEmploymentLink(uinp.getWearerEmployment().getID())); 
        ds.setDistributionPointLink(new DistributionPointLink(uinp.getWearerEmployment().getDistributionPoint().getID()));
        // Delivery point precedence: the wearer employment's own point, then its garment
        // dispenser's point, then its locker's point. The distribution point's default point is
        // used only when none of these applies.
        if (uinp.getWearerEmployment().getDeliveryPoint()!=null)
        {
        	ds.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getDeliveryPoint().getID()));
        }
        else
        {
        	if (uinp.getWearerEmployment().getGarmentDispenser()!=null)
        	{
        		ds.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getGarmentDispenser().getDeliveryPoint().getID()));
        	}    
        	else
        	{
        	   if (uinp.getWearerEmployment().getLocker()!=null)
        	   {        	     	
        	       ds.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getLocker().getDeliveryPoint().getID()));
        	   }        		
        	}
        }
        //if delivery point have not been set then set it to distribution point's default delivery point
        if (ds.getDeliveryPointLink()==null)
        {
        	ds.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID()));
        }
        ds.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
        ds.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
        ds.setFinishingMethod(uniqueItem.getFinishingMethod());    
        if (scanByRoute)//scan by route
        {
            if (uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getPlannedOutRoute() != null)
            {
                ds.setRouteControl  (pdRouteControl.getRouteControlForRouteAndDate(uniqueItem.getUniqueItemRoute().getPlannedOutRoute().getID(), uniqueItem.getUniqueItemRoute().getPlannedOutDate()));
            }
        }
        ds.setFromStock(false); 
        /*The previous stay of the unique item before it's former delivery scan at another location. 
         * This field is not null only when the unique item was in stock before*/
        ds.setPreviousStay(uniqueItem.getPrevStay());
        ds.setPlantDepartment(new PlantDepartment(getPlantDepartmentID()));
        ds.setChargeWashing(true);    
        // The cast requires uniqueItem to be a UniqueItemNonPool, otherwise a ClassCastException
        // is thrown.
        ds.setLocker(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getLocker());
        /*if DeliveryScan is to be created for a UniqueItem scanned in an OUT_SCAN_SORT_BATCH as *
         * part of the OR Batches processing functionality, the delivery scan will take the same *
         * timestamp of the scanning that took place in the sort batch                           */
        if (fromOutscanSortBatch)
        {
        	ds.setScanTimeStamp(scan.getScanTimestamp());
        }
        // Only scan modes 1 and 3 carry a batch number.
        if (this.scanMode == 1 || this.scanMode == 3)//delivery batch procedure
        {
           ds.setBatchNumber(this.batchnumber);
        }
        // The customer, product and business unit must already be set on ds, because the lookup
        // reads them back from it.
        ds.setInternalProcessingBU(pdCustomerActivities.getInternalBUForProduct(ds.getCustomerLink().getID(), 
        		  ds.getProductLink().getID(), ds.getBusinessUnit().getID()));
        ds.setScanStation(getSession().getWorkstationCode());
        pdDeliveryScan.create(ds);     
    }

    /**
     * Returns true only for a pool item whose last distribution point has a garment dispenser on
     * its delivery point, whose customer's dispenser is a general pool one with
     * generalPoolOrdering = 1, and which already has an issue scan. Otherwise it returns false.
     */
    public boolean skipDVCreation (UniqueItem uniqueItem) throws ServerArchipelException
    {
    	/*skip DV creation if the pool unique item has an issue scan and the customer garment dispenser
    	* of its last distribution point's customer has generalPoolOrdering = 1*/
    	boolean skipDVCreation = false;
        if (uniqueItem instanceof UniqueItemPool)
        {
        	UniqueItemPool uip = (UniqueItemPool)uniqueItem;
        	DistributionPoint dp = uip.getLastDistributionPoint(); 
        	if (dp != null)
        	{
        		pdDistributionPoint.loadRelatedInfo(dp);
        		// Stays 0 when the distribution point has no department or customer.
        		long custID = 0;
            	if ( dp.getDepartment() != null && dp.getDepartment().getCustomer() != null)
            	{
            		custID = dp.getDepartment().getCustomer().getID();
            	}
        		GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(custID, dp.getDeliveryPoint().getID());   	
        		if (gd != null && pdCustomerGarmentDispenser.isGeneralPoolCustomerGarmentDispenser(dp.getDepartment().getCustomer().getID())) 
        		{
        			CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(custID);
        			pdCustomerGarmentDispenser.load(customerGarmentDispenser);
        			if (customerGarmentDispenser.getGeneralPoolOrdering() == 1)
        			{
        				if (pdScan.ExistsIssueScanPool(uniqueItem.getID()))
        				{
        					skipDVCreation = true;
        				}
        			}
        		}
        	}
        }
        return skipDVCreation; 
    }

    public void setDistributionPointForPoolInCleanroomBatch (UniqueItem uniqueItem, long dpForPool) throws ServerArchipelException
    {
        // Loads the distribution point and its department before assigning it. The cast requires a
        // UniqueItemPool.
        DistributionPoint dipForPool = new DistributionPoint(dpForPool); 
        if (dipForPool !=null)
        {
        	pdDistributionPoint.loadInfo(dipForPool); 
        	pdDepartment.loadInfo(dipForPool.getDepartment());
            ((UniqueItemPool)uniqueItem).setDistributionPoint(dipForPool);
        }   
    }

    public CleanroomBatchCustomer createOrUpdateCleanroomBatchCustomer (UniqueItem uniqueItem, long sterilizationDate, long cleanroomBatchId) throws ServerArchipelException
    {
    	/*create CleanroomBatchCustomer(PRODUCT LOGISTICS - MOVE) record if not exists yet, else
    	update tb_cleanroombatchcustomer.requiredsterilizationdate to reflect the most recent dateSt 
    	coming from Customer*/

    	long delRouteId = uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getPlannedOutRoute() != null?uniqueItem.getUniqueItemRoute().getPlannedOutRoute().getID():-1;
    	CleanroomBatchCustomer crbcust = pdCleanroomBatchCust.getCleanroomBatchCustomer(uniqueItem.getDistributionPointID(),cleanroomBatchId,delRouteId, uniqueItem.getPlannedDeliveryDate());
    	if (crbcust == null) 
    	{

    		crbcust = createCleanroomBatchCustomerRecord(uniqueItem, cleanroomBatchId,  uniqueItem.getPlannedDeliveryDate(), delRouteId, ABSUtil.fromLongToDate(sterilizationDate));
    	}
    	else
    	{
    		// -999 means no sterilization date was supplied, and the existing record then keeps
    		// its stored date. The create branch above converts the value without this check.
    		if (sterilizationDate != -999)
    		{
    			pdCleanroomBatchCust.updateColumn("CleanroomBatchCustomer","REQUIREDSTERILIZATIONDATE",crbcust.getID(),ABSUtil.fromLongToDate(sterilizationDate)); 
    		}
    	}
    	return crbcust;
    }

    public DTORouteDeliveryDateInfo getDeliveryRouteAndDate (long dipID, long depId, long customerId) throws ServerArchipelException
    {
    	DTORouteDeliveryDateInfo dtoRouteDeliveryDate = getOutgoingRoute(dipID,customerId,depId);
    	// When the outgoing-route search yields no positive ID, the delivery date is recalculated
    	// from today using the delivery scheme alone.
    	if (dtoRouteDeliveryDate.getID() <= 0)
    	{
    		calculateDeliveryDateForCustomer (depId,customerId,dtoRouteDeliveryDate);
    	}
    	return dtoRouteDeliveryDate;
    }

    public DTORouteDeliveryDateInfo getOutgoingRoute (long dipID, long customerID, long department) throws ServerArchipelException
	{
		Route outgoingRoute = null;
		Date routeDate = new Date(System.currentTimeMillis());
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		DistributionPoint distrPoint = new DistributionPoint(dipID); 
		pdDistributionPoint.load(distrPoint);
		DeliveryPoint delPoint = new DeliveryPoint(distrPoint.getDeliveryPoint().getID());
		int count = 0;
		// Use the plant of the plant process when one is set, otherwise the plant of the session's
		// current business unit.
		Plant plant = (this.plantProcess==null) ? getSession().getCurrentBusinessUnit().getPlant() : this.plantProcess.getPlant();
		boolean hasStops = pdRouteStop.getNoOfRouteStopsForCustomer(customerID,delPoint.getID(),plant.getID())!=0;
		
		//search at most one year ahead for a delivery date with a route stop
		while (hasStops && count<365 && outgoingRoute == null) 
		{
			routeDate = deliverySchemeProcedures.getNextDeliveryDate(routeDate,  customerID , department, 2, false); // 2=order
			RouteStop routeStop = deliverySchemeProcedures.getRouteStopForCustomer(routeDate, customerID, delPoint.getID(), plant,0);
			if (routeStop != null) 
			{
				outgoingRoute = routeStop.getRoute(); 
			}
			else
			{
				// Move one day past a date that had no stop, so the next search starts from the
				// following day.
				routeDate = ABSUtil.getDatePlusDays(routeDate, 1);
			}
			count++;
		}
	
		return new DTORouteDeliveryDateInfo(outgoingRoute,routeDate);
	}

    public void calculateDeliveryDateForCustomer (long depId, long customerId, DTORouteDeliveryDateInfo dtoRouteDeliveryDate) throws ServerArchipelException
    {
		Date currentDate = new Date(System.currentTimeMillis());
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		dtoRouteDeliveryDate.setDeliveryDate(deliverySchemeProcedures.getNextDeliveryDate(currentDate, customerId, depId, 2, false)); //2=order 
    }

	//Creates a record in CleanroomBatchContent(PRODUCT LOGISTICS - CONTENT)
    public void createCleanroomBatchContent(UniqueItem uniqueItem, String container, double productWeight, long sterilizationDate,Scan scan, long cleanroomBatchId, CleanroomBatchCustomer crbcust) throws ServerArchipelException
    {
    	 CleanroomBatchContent cleanroomBatchContent = new CleanroomBatchContent();
    	 // The batch is referenced by ID only and is not loaded.
    	 CleanroomBatch cb = new CleanroomBatch(cleanroomBatchId);
    	 cleanroomBatchContent.setCleanroomBatch(cb);
    	 cleanroomBatchContent.setUniqueItem(uniqueItem);
    	 cleanroomBatchContent.setScanningWorkstation(getSession().getWorkstation());
    	 cleanroomBatchContent.setInscanRecord(scan);
    	 cleanroomBatchContent.setProductWeight(productWeight);
    	 cleanroomBatchContent.setCleanroomBatchCustomer(crbcust);
    	 cleanroomBatchContent.setCustomerContainer(container);
    	 cleanroomBatchContent.setRequiredSterilizationDate(ABSUtil.fromLongToDate(sterilizationDate));
    	 pdCleanroomBatchContent.create(cleanroomBatchContent);
    }

    //registers the OR pack inscan without a web order line and scan station
    protected void registerInscanORPack (UniqueItem uniqueItem, int scanType) throws ServerArchipelException
    {
    	// Delegates with no web order line and no scan station.
    	registerInscanORPack(uniqueItem, scanType, null, null);
    }


	protected void registerInscanORPack(UniqueItem uniqueItem, int scanType, WebOrderLine wol,String scanStation) throws ServerArchipelException
	{
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
		long transactionTypeID = 1L;
		Stay stayOR = new Stay(AppServer.getInstance().getStayID(3, 50, this.getSession().getLocale()));
		Stay scanStay = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		if(AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" ITEM SCANNED registerInscanORPack  TIME: " + sdf.format(new java.util.Date(System.currentTimeMillis())));

		// Each scan type maps to a transaction type and a stay: 18 records transaction 62 and 27
		// records 650. Any other scan type keeps transaction type 1 and leaves scanStay null, so
		// an item whose pool type is not 3 is stored with a null stay.
		switch (scanType)
		{
		case 1:
			transactionTypeID = 1L;
			scanStay = new Stay(AppServer.getInstance().getStayID(1, 30, this.getSession().getLocale()));
			break;

		case 3:
			transactionTypeID = 3L;
			scanStay = new Stay(AppServer.getInstance().getStayID(1, 32, this.getSession().getLocale()));
			break;

		case 4:
			transactionTypeID = 4L;
			scanStay = new Stay(AppServer.getInstance().getStayID(1, 31, this.getSession().getLocale()));
			break;

		case 6:
			transactionTypeID = 6L;
			scanStay = new Stay(AppServer.getInstance().getStayID(1, 33, this.getSession().getLocale()));
			break;

		case 18:
			transactionTypeID = 62L;
			scanStay = new Stay(AppServer.getInstance().getStayID(1, 37, this.getSession().getLocale()));
			break;
		case 27:
			transactionTypeID = 650L;
			scanStay = new Stay(AppServer.getInstance().getStayID(1, 30, this.getSession().getLocale()));
			break;
		default:
			break;
		}

		DistributionPoint lastDP = null;
		if(uniqueItem instanceof UniqueItemPool)
		{
			lastDP = ((UniqueItemPool) uniqueItem).getDistributionPoint();
			if(lastDP != null)
				((UniqueItemPool) uniqueItem).setLastDistributionPointLink(new DistributionPointLink(lastDP.getID()));
			else
				lastDP = ((UniqueItemPool) uniqueItem).getLastDistributionPoint();
		}
		else if(uniqueItem instanceof UniqueItemNonPool)
		{
			lastDP = new DistributionPoint(uniqueItem.getDistributionPointID());
		}
		// The previous status is captured before it is overwritten, because the delivery-variation
		// check further down reads it to see whether the item was already at status 50 or 60.
		uniqueItem.setPrevStatus(uniqueItem.getStatus());
		if(uniqueItem.getPoolItem() == 3)
		{
			Status used = new Status();
			used.setStatusType("OR");
			used.setCode("50");
			this.pdStatus.loadByUniqueIndex(used);
			uniqueItem.setStatus(used);
			uniqueItem.setStay(stayOR);
		}
		else
		{
			uniqueItem.setStatus(getStatus("20"));
			uniqueItem.setStay(scanStay);
		}
		// The status and stay change dates use the in-scan date, while the last in-scan and last
		// scan dates use the current time.
		uniqueItem.setStatusChangeDate(new java.sql.Timestamp(m_inscanDate.getTime()));
		uniqueItem.setPrevStay(uniqueItem.getStay());
		uniqueItem.setStayChangeDate(new java.sql.Timestamp(m_inscanDate.getTime()));

		uniqueItem.setLastInScanDate(timestamp);
		uniqueItem.setLastScanDate(timestamp);

		// The pool item's current distribution point is cleared only after it was copied into
		// lastDP and the last-distribution-point link. Moving this above that block would lose the
		// point the item came back from.
		if(uniqueItem instanceof UniqueItemPool)
			((UniqueItemPool) uniqueItem).setDistributionPoint(null);

		UniqueItemFixedInfo uifi = new UniqueItemFixedInfo(uniqueItem.getID());
		this.pdUniqueItemFixedInfo.loadInfo(uifi);
		uniqueItem.setUniqueItemFixedInfo(uifi);
		this.pdUniqueItem.store(uniqueItem);

		Customer customer = null;
		if(lastDP != null)
		{
			this.pdDistributionPoint.loadRelatedInfo(lastDP);
			customer = lastDP.getDepartment().getCustomer();
		}

		ProductListPerCustomer plpc = uniqueItem.getPlpc();
		UniqueORPack uniqueORPack = null;
		if(customer != null)
		{
			uniqueORPack = this.pdProductORPack.isORPackContents(uniqueItem.getID(), true);
			if(AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" BEFORE LOAD PLPC(scanprocess):  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));

			if(uniqueORPack != null)
			{

				this.pdUniqueORPack.load(uniqueORPack);
				long finishingMethodID = uniqueORPack.getFinishingMethod() != null ? uniqueORPack.getFinishingMethod().getID() : -1;
				plpc = this.pdProductListPerCustomer.getProductListPerCustomer(null, customer.getID(), uniqueORPack.getProduct().getID(),
						uniqueORPack.getSizeDefinition().getID(), finishingMethodID);
			}
			else
			{

				long finishingMethodID = uniqueItem.getFinishingMethod() != null ? uniqueItem.getFinishingMethod().getID() : -1;
				// Pool type 3 items are looked up without a date. Other items are looked up for
				// today with the extra arguments.
				if(uniqueItem.getPoolItem() == 3)
					plpc = this.pdProductListPerCustomer.getProductListPerCustomer(null, customer.getID(), uniqueItem.getProduct().getID(), uniqueItem
							.getSizeDefinition().getID(), finishingMethodID);
				else
					plpc = this.pdProductListPerCustomer.getProductListPerCustomer(today, customer.getID(), uniqueItem.getProduct().getID(), uniqueItem
							.getSizeDefinition().getID(), finishingMethodID, -1, false, true);

			}
			if(AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" AFTER LOAD PLPC(scanprocess):  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));
		}
		if(plantProcess == null)
		{

			// The OR pack was looked up above only when a customer was found, so it is loaded here
			// for items without one.
			if(uniqueORPack == null)
			{
				if(AppServer.getInstance().isScansExtraloggingEnabled())
					ExceptionHandlerServer.addToLog(" BEFORE LOAD UNIQUE OR PACK(scanprocess):  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));
				uniqueORPack = this.pdProductORPack.isORPackContents(uniqueItem.getID(), true);
				if(uniqueORPack != null)
					this.pdUniqueORPack.load(uniqueORPack);
				if(AppServer.getInstance().isScansExtraloggingEnabled())
					ExceptionHandlerServer.addToLog(" AFTER LOAD UNIQUE OR PACK(scanprocess): "+uniqueItem.getPrimaryID()+" TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));
			}
			if(AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" BEFORE CREATE DELIVERY VAR:  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));
			// This check is separate from the pool-type check below, so one scan can create two
			// delivery variations.
			if(uniqueORPack != null && uniqueORPack.getStatus().getCode().equals("40"))
				createDeliveryVariation(uniqueItem, plpc, lastDP, true, wol);

			if((((uniqueItem.getPoolItem() == 3))
					&& !(uniqueItem.getPrevStatus().getCode().equals("50")))
					&& !(uniqueItem.getPrevStatus().getCode().equals("60")))
				createDeliveryVariation(uniqueItem, plpc, lastDP, true, wol);
			
			if(AppServer.getInstance().isScansExtraloggingEnabled())
				ExceptionHandlerServer.addToLog(" AFTER CREATE DELIVERY VAR:  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));
		}
		if(AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" BEFORE CREATION OF SCAN RECORD  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));
        Scan scan = null;
        // Only an interactive session attaches the user to the scan. Plant processes pass null.
        if(plantProcess == null)
        	scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
        else
        	scan = uniqueItem.makeScan(null, transactionTypeID);
		scan.setIssueDate(today);
		scan.setReasonCode(null);
		// When an in-scan date was set, the offset is the negative day count from it to today. For
		// example, an in-scan date two days back gives -2. Otherwise it is 0.
		if(m_bIsSetInscanDate)
			scan.setScanDateOffset(ABSUtil.getNegDaysBetween(m_inscanDate, new java.sql.Date(timestamp.getTime())));
		else
			scan.setScanDateOffset(0);

		scan.setDaysLate(0);
		if(uniqueItem.getUniqueItemRoute() != null)
			scan.setRoute(uniqueItem.getUniqueItemRoute().getLastInRoute());
		scan.setScanTimestamp(timestamp);
		// A type 27 scan records the item's customer and the station, and clears the issue date
		// and quality grade set on the scan.
		if(scanType == 27)
		{
			scan.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID()));
			scan.setScanStation(scanStation);
			scan.setIssueDate(null);
			scan.setQualityGrade(null);
		}

		this.pdScan.create(scan);
		if(AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" AFTER CREATION OF SCAN RECORD  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));
		if(AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" BEFORE DECREASE ON SITE INVENTORY  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));

		boolean recOnSiteInv = AppServer.getInstance().getBooleanSettingValue(
				plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant(), "RECORDONSITEINVENTORY");
		// customer is taken from lastDP's department above, so this depends on that department
		// having a customer.
		if(recOnSiteInv && lastDP !=null)
		{
			long finishingMethodID = uniqueItem.getFinishingMethod() != null ? uniqueItem.getFinishingMethod().getID() : -1;
			// adjustment type: 5 for a plain in-scan, 13 for an in-scan from a web order
			this.pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(m_inscanDate, customer.getID(), lastDP.getID(), uniqueItem.getProduct()
					.getID(), uniqueItem.getSizeDefinition().getID(), finishingMethodID, wol == null ? 5 : 13,
					null, -1);

		}
		if(AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" AFTER DECREASE ON SITE INVENTORY  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));
		// The OR pack status is updated for every scan except a type 1 scan whose stay matches
		// stay (1, 20).
		if(!(((scanType == 1) && (uniqueItem.getStay().getID() == AppServer.getInstance().getStayID(1, 20, this.getSession()
				.getLocale())))))
		{
			this.pdUniqueItem.updateORPackStatus(uniqueItem);
		}
		
		if(AppServer.getInstance().isScansExtraloggingEnabled())
			ExceptionHandlerServer.addToLog(" END registerInscanORPack:  TIME: " + sdf.format(new java.sql.Date(System.currentTimeMillis())));


	}

	public void processLateScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept) throws ServerArchipelException
	{
	    // A rejected late scan returns before anything is read or stored.
	    if (!accept)
	    	return;

		boolean scanByRoute = isScanByRoute();
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		UniqueItemFixedInfo uifi = new UniqueItemFixedInfo(uniqueItem.getID());
		this.pdUniqueItemFixedInfo.loadInfo(uifi);
		uniqueItem.setUniqueItemFixedInfo(uifi);
		uniqueItem.setLastOutScanDate(timestamp);
		uniqueItem.setLastScanDate(timestamp);
		uniqueItem.setPrevStay(uniqueItem.getStay());
		uniqueItem.setStayChangeDate(timestamp);
		uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, 36, this.getSession().getLocale())));

		// A late scan is recorded as transaction type 5, with the item moved to stay (1, 36).
		Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 5L);
		scan.setStay(uniqueItem.getStay());
		scan.setIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
		scan.setDaysLate(0);
		scan.setQualityGrade(null);
		scan.setReasonCode(null);
		if(scanByRoute && (uniqueItem.getUniqueItemRoute() != null))
			scan.setRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());

		this.pdUniqueItem.storeInfo(uniqueItem);
		if(scanByRoute)
		{
			// A route ID of 0 means no route row exists yet, so one is created under the item's
			// own ID. Otherwise the existing row is updated.
			if(uniqueItem.getUniqueItemRoute().getID() == 0L)
			{
				uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
				this.pdUniqueItemRoute.create(uniqueItem.getUniqueItemRoute());
			}
			else
			{
				this.pdUniqueItemRoute.store(uniqueItem.getUniqueItemRoute());
			}
		}
		// This call comes before flagOptionsPerDialog is read for the "OutScan" options.
		getFlagsForMultipleDialogs();
		updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
		this.pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());

		// The flags are attached after updateFlagsList has run on this list and before the scan is
		// created.
		scan.setAllFlags(scanFlags);

		this.pdScan.create(scan);

	}

	public void processRepairScan(long uiID, ArrayList scanFlags, ArrayList repairs, boolean accept) throws ServerArchipelException, ScanException 
	{
		processRepairScan(uiID, scanFlags, repairs, accept, false, true);
		
	}


	/** Processes a Repair Scan.
	 */
	public void processRepairScan(long uiID, ArrayList scanFlags,
			ArrayList repairs, boolean accept,
			boolean fromOutscanSortBatch,
			boolean createScan) throws ServerArchipelException, ScanException {
		UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
		if (currentUniqueItem == null && getSession().isReconnected()) {
			throw new ScanException(res.getString("msgReconnectedTo")+" "+
					AppServer.getInstance().getHostName()+":"+
					AppServer.getInstance().getPortNumber()+
					". "+res.getString("msgScanAgain"));
		}
		boolean completeCheckConfirm;

		// One timestamp serves the last scan date, stay change date and issue date, so all three
		// agree.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		boolean scanByRoute = isScanByRoute();
		int deliveryDetermination = getDeliveryDetermination();
		Date currentDate = new Date(System.currentTimeMillis());
		boolean hasVariableServices = false;
		// If the module check fails, the error is handled and the scan continues as if the module
		// were absent.
		try {
			hasVariableServices = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(),
					"VARIABLESERVICES");
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// prepare the RepairHistory records; they are only stored when accept == true
		if (repairs != null) {
			Iterator i = repairs.iterator();
			RepairHistory rh;
			boolean insertOne = false;
			int repHistoryStatus = 0;
			while (i.hasNext()) {
				rh = (RepairHistory)i.next();
				// in case we need to update RepairHistory instead of inserting
				// RepairHistory, check the RepHistoryId
				long id =0;
				try{
					// get the id of an existing repairhistory of today
					String[] fieldNames={"REPAIRTYPE_ID","UNIQUEITEM_LINK_ID" ,
							"BUSINESSUNIT_ID" ,
							"TRUNC(REPAIRDATE)",
							"INVOICEHEADER_ID"};
					Object[] values={rh.getRepairType().getID(),currentUniqueItem.getID(),
							currentUniqueItem.getBusinessUnit().getID(),
							ABSUtil.getTruncSysdate(),//has to be the same as the repairhistory date
							null};
					id=HelperService.getIDByCode(
							"REPAIRHISTORY", "REPAIRHISTORY_ID" , 5,fieldNames, values);
					// An existing row of today is merged only when the plant has the
					// VARIABLESERVICES module. Otherwise entries without an ID are inserted as new
					// rows.
					if(  id!=0 && hasVariableServices ) {
						if (fromOutscanSortBatch)  {
							// Rows merged from an outscan sort batch keep their stored values plus
							// this scan's minutes, capped at 99, and always count one more piece.
							// For example, 70 stored minutes plus 40 scanned gives 99, not 110.
							rh.setID(id);
							// add the minutes and quantities to the existing row
							int minutes=rh.getMinutes();
							pdRepairHistory.loadInfo(rh);//load the values
							rh.setMinutes(rh.getMinutes()+minutes);
							//there should never be more than 99 minutes
							if(rh.getMinutes()>99) rh.setMinutes(99);

							rh.setQuantity(rh.getQuantity()+1);//always in variableservices quantity is +1
							rh.setDbFlag('U');
						}else {
							// An entry that already holds an ID is left alone. Only a new entry is
							// merged, adding the user's minutes and quantity without the 99-minute
							// cap.
							if (rh.getID()==-1 ){
								// the existing row will be updated with the quantity input by the user
								rh.setID(id);
								int minutes=rh.getMinutes();
								int quantity=rh.getQuantity();
								pdRepairHistory.loadInfo(rh);//load the values
								rh.setMinutes(rh.getMinutes()+minutes);
								rh.setQuantity(rh.getQuantity()+quantity);
								rh.setDbFlag('U');
							}
						}
					}
				}catch(ServerArchipelException ae){
					// ignored: no existing row to update
				}
				// Only entries still without an ID are built as inserts. Merged entries got the
				// existing ID above and keep flag U.
				if (rh.getID() == -1) {
					rh.setDbFlag('I');
					// no (valid) ID, so create new repairHistory with this key information
					// repairtype-ID and quantity have already been set
					rh.setBusinessUnit(currentUniqueItem.getBusinessUnit());
					if (currentUniqueItem instanceof UniqueItemPool) {
						rh.setUniqueItem(new UniqueItemPool(currentUniqueItem.getID()));
					}
					else {
						rh.setUniqueItem(new UniqueItemNonPool(currentUniqueItem.getID()));
					}
					if (currentUniqueItem.getCustomer() != null) {
						rh.setCustomer(new Customer(currentUniqueItem.getCustomer().getID()));
						// determine the repair charge setting of the customer only once
						if (!insertOne) {
							Customer cust = rh.getCustomer();
							pdCustomer.loadInfo(cust);
							if (currentUniqueItem.isCustomerOwned()) {
								repHistoryStatus = cust.getChargeRepairCog();
							}
							else {
								repHistoryStatus = cust.getChargeRepairs();
							}
							insertOne = true;
						}
					}
					else {
						rh.setCustomer(null);
					}
					boolean isDummyForPool = false;
					boolean hasWearerEmployment = false;
					if (currentUniqueItem instanceof UniqueItemNonPool) {
						UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool)currentUniqueItem;
						if (uniqueItemNonPool.getWearerEmployment() != null) {
							hasWearerEmployment = true;
							if (uniqueItemNonPool.getWearerEmployment().getWearer() != null)
								isDummyForPool = uniqueItemNonPool.getWearerEmployment().getWearer().isDummyForPool();
							if (!isDummyForPool) {
								rh.setWearerEmployment(new WearerEmployment(uniqueItemNonPool.getWearerEmployment().getID()));
								rh.setDistributionPoint(new DistributionPoint(uniqueItemNonPool.getWearerEmployment().getDistributionPoint().getID()));
							}
						}
						// Falls back to the last wearer employment link, so the history still
						// points at the former wearer. Without a link both fields stay empty.
						if (isDummyForPool || !hasWearerEmployment){ // dummy or no employment: use the last link
							if (uniqueItemNonPool.getLastWearerEmploymentLink() != null) {
								rh.setWearerEmployment(new WearerEmployment(uniqueItemNonPool.getLastWearerEmploymentLink().getID()));
								if (uniqueItemNonPool.getLastWearerEmploymentLink().getDistributionPoint()!=null)
									rh.setDistributionPoint(new DistributionPoint(uniqueItemNonPool.getLastWearerEmploymentLink().getDistributionPoint().getID()));
								else
									rh.setDistributionPoint(null);
							}
							else {
								rh.setWearerEmployment(null);
								rh.setDistributionPoint(null);
							}
						}
					}
					else {
						rh.setWearerEmployment(null);
					}
					// Pool is set when the wearer is a dummy for pool or no wearer employment
					// could be attached. For pool items that is always the case.
					if(!isDummyForPool)
						isDummyForPool= (rh.getWearerEmployment() == null) ? true : false;
					rh.setPool(isDummyForPool);
					// Pool items take their current distribution point, else the last linked one.
					if (currentUniqueItem instanceof UniqueItemPool) {
						UniqueItemPool uniqueItemPool = (UniqueItemPool)currentUniqueItem;
						if (uniqueItemPool.getDistributionPoint() != null) {
							rh.setDistributionPoint(new DistributionPoint(uniqueItemPool.getDistributionPoint().getID()));
						}
						else if (uniqueItemPool.getLastDistributionPointLink() != null) {
							rh.setDistributionPoint(new DistributionPoint(uniqueItemPool.getLastDistributionPointLink().getID()));
						}
						else {
							rh.setDistributionPoint(null);
						}
					}
					rh.setProduct(new Product(currentUniqueItem.getProduct().getID()));
					rh.setSupplier(currentUniqueItem.getProduct().getSupplier());
					// Customer charges
					rh.setStatus((repHistoryStatus <= 1) ? 1 : 0);
					rh.setQuantity(rh.getQuantity());
					// Quantity 0 is never stored; the same floor is applied again just before
					// create.
					if(rh.getQuantity()==0){// register at least quantity 1
						rh.setQuantity(1);
					}
				}
				// Set on every entry, including merged and deleted ones.
				rh.setCustomerOwned(currentUniqueItem.isCustomerOwned());
			}
		}
		//***** determine whether to ask CompletenessCheckConfirmations ***/
		// confirmation is needed when a flag outside the completeness check was answered with Y
		completeCheckConfirm = false;
		if (scanFlags != null && scanFlags.size() > 0) {
			Iterator i = scanFlags.iterator();
			ScanFlagVO sf;
			while (i.hasNext()) {
				sf = ScanFlagVO.extractVO(i.next());
				// A single flag outside the completeness check answered exactly "Y" is enough. The
				// planned delivery date is then cleared further down.
				if (!sf.isIncludeInCompletnessCheck() && "Y".equals(sf.getFlagResponse())) {
					completeCheckConfirm = true;
				}
			}
		}
		//**** store on uniqueitems and make scanrecords ****/
		int noRepairs = 0; // net number of repairs added by this scan
		// (used later for adjusting fields on uniqueitem).
		if (accept) {
			currentUniqueItem.setLastScanDate(timestamp);
			if (repairs != null && repairs.size()>0) {
				Iterator i = repairs.iterator();
				RepairHistory rh = null;
				while (i.hasNext()) {
					rh = (RepairHistory)i.next();
					// Deleted entries that were never stored (ID not above 0) are skipped. Each
					// stored one lowers the net count by one; for example, two inserts and one
					// delete add 1 to repairsTotal.
					if (rh.getDbFlag() == 'D') {
						if (rh.getID() > 0){
							if (noRepairs == 0)
								noRepairs = -1;
							else
								noRepairs--;
							pdRepairHistory.remove(rh.getID());
						}
					}
					else if (rh.getDbFlag() == 'U') {
						// Updates change no count because the repair already existed.
						pdRepairHistory.store(rh);
					}
					else if (rh.getDbFlag() == 'I') {
						noRepairs++;
						if(rh.getQuantity()==0){// register at least quantity 1
							rh.setQuantity(1);
						}
						pdRepairHistory.create(rh);
					}
				}
			}
			// adjust fields on uniqueitem and scanrecord
			currentUniqueItem.setRepairsTotal(currentUniqueItem.getRepairsTotal() + noRepairs);
		}
		// register in-control at Repair
		long repairStayID = AppServer.getInstance().getStayID(
				1, 32,
				getSession().getLocale());
		// The previous stay is overwritten only on entering repair, so repeated repair scans keep
		// the stay the item came from.
		if (currentUniqueItem.getStay().getID() != repairStayID) {
			currentUniqueItem.setPrevStay(currentUniqueItem.getStay());
			currentUniqueItem.setStayChangeDate(timestamp);
			currentUniqueItem.setStay(new Stay(repairStayID));
		}
		//***** set up scanrecord ****/
		Scan scan;
		// Accepted scans get transaction type 3 and rejected ones 0. Only type 3 triggers
		// undoOutscan after the scan is created.
		long transactionTypeID = accept ? 3L
				: 0L;
		scan = currentUniqueItem.makeScan(
				getSession().toUserSession(), transactionTypeID
		);
		scan.setIssueDate(new Date(timestamp.getTime()));
		scan.setDaysLate(0);
		scan.setReasonCode(null);
		// adjust repairs_this_issue
		if (accept && currentUniqueItem instanceof UniqueItemNonPool) {
			UniqueItemNonPool uinp = (UniqueItemNonPool)currentUniqueItem;
			uinp.setRepairsThisIssue(uinp.getRepairsThisIssue()+noRepairs);
		}

		/**** determine routing (for ORPacks or SoilPro) ***/
		if(accept){
			if (scanByRoute) {
				// Routing runs only for accepted scans with scan-by-route and a stored route (ID
				// above 0).
				if ( (currentUniqueItem.getUniqueItemRoute()!=null) && (currentUniqueItem.getUniqueItemRoute().getID() > 0)){
					pdUniqueItemRoute.createOrStoreInscan(currentUniqueItem.getUniqueItemRoute());
					Customer customer = null;
					long param_delpoint_id=-1;
					long param_department_id=-1;
					// Customer and delivery point come from the current distribution point, then
					// the last distribution point link, then the related customer. A customer
					// found through the related customer leaves both IDs at -1.
					if (currentUniqueItem instanceof UniqueItemPool) {
						if(((UniqueItemPool)currentUniqueItem).getDistributionPoint()!=null){
							pdDistributionPoint.loadRelatedInfo(
									((UniqueItemPool)currentUniqueItem).getDistributionPoint());
							customer = ((UniqueItemPool)currentUniqueItem).getDistributionPoint().
									getDepartment().getCustomer();
							param_delpoint_id= ((UniqueItemPool)currentUniqueItem).getDistributionPoint().getDeliveryPoint().getID();
							param_department_id= ((UniqueItemPool)currentUniqueItem).getDistributionPoint().getDepartment().getID();
						} else if(((UniqueItemPool)currentUniqueItem).
								getLastDistributionPointLink() != null){
							// The link is filled in so it carries the number, description,
							// department and customer of the loaded distribution point.
							DistributionPoint dip =
									new DistributionPoint(((UniqueItemPool)currentUniqueItem).getLastDistributionPointLink().getID());
							pdDistributionPoint.loadRelatedInfo(dip);
							((UniqueItemPool)currentUniqueItem).getLastDistributionPointLink().setDistributionPointNumber(dip.getDistributionPointNumber());
							((UniqueItemPool)currentUniqueItem).getLastDistributionPointLink().setDescription(dip.getDescription());
							DepartmentLink dept = new DepartmentLink(dip.getDepartment().getID());
							dept.setDepartmentNumber(dip.getDepartment().getNumber());
							dept.setDescription(dip.getDepartment().getDescription());
							customer=dip.getDepartment().getCustomer();
							CustomerLink cust = new CustomerLink(dip.getDepartment().getCustomer().getID());
							cust.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
							cust.setName(dip.getDepartment().getCustomer().getName());
							dept.setCustomerLink(cust);
							((UniqueItemPool)currentUniqueItem).getLastDistributionPointLink().setDepartmentLink(dept);
							param_delpoint_id= dip.getDeliveryPoint().getID();
							param_department_id= dept.getID();
						} else if(((UniqueItemPool)currentUniqueItem).getRelatedCustomer() != null) {
							customer= ((UniqueItemPool)currentUniqueItem).getRelatedCustomer();
							customer =pdCustomer.getCustomerMinimalInfo(customer.getID());
							((UniqueItemPool)currentUniqueItem).setRelatedCustomer(customer);
						} else {
							customer = null;
						}
					}
					else if (currentUniqueItem instanceof UniqueItemNonPool){
						if(((UniqueItemNonPool)currentUniqueItem).getWearerEmployment()!=null)
							pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)currentUniqueItem).getWearerEmployment());
						customer = currentUniqueItem.getCustomer();
						param_delpoint_id= ((UniqueItemNonPool)currentUniqueItem).getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID();
						param_department_id= currentUniqueItem.getDepartment().getID();
					}
					// ORPacks or SOILPro
					if (deliveryDetermination == 1) {
						if (currentUniqueItem.getBusinessUnit().getPlant() == null)
							pdBusinessUnit.load(currentUniqueItem.getBusinessUnit());
						long param_plant_id= currentUniqueItem.getBusinessUnit().getPlant().getID();
						long param_customer_id = (customer != null) ? customer.getID() : -1;
						int param_typeofmerch = currentUniqueItem.getProduct().getTypeOfMerchandise();
						Date param_date = currentDate;
						ProductListPerCustomer plpc = null;
						UniqueORPack uniqueORPack = pdProductORPack.isORPackContents(
								currentUniqueItem.getID(), true);
						// For ORPack contents the plant comes from the processing BU of the
						// product group. The product list entry comes from the pack's product
						// rather than the item's.
						if (uniqueORPack != null) {
							// ORPacks (no pool indicator)
							pdUniqueORPack.load(uniqueORPack);
							// determine the correct BU, with preference for the processing BU
							BusinessUnit bu = pdProduct.getProcessingBUByProductGroup(
									currentUniqueItem.getProduct().getID(), (customer != null) ? customer.getID() : -1
							);
							// Need to load BU's info in order to retrieve the plant
							pdBusinessUnit.loadInfoAndPlant(bu);
							param_plant_id= bu.getPlant().getID();
							//get plpc for the ORPack product
							plpc = pdProductListPerCustomer.getProductListPerCustomer(
									null,
									currentUniqueItem.getCustomer().getID(),
									uniqueORPack.getProduct().getID(),
									uniqueORPack.getSizeDefinition().getID(),
									uniqueORPack.getFinishingMethod().getID());
						}
						else {
							// UniqueItem is E-trol,
							//or unique item is soil
							if (currentUniqueItem.getPoolItem() == 3) {
								//get plpc for soil products
								plpc = pdProductListPerCustomer.getProductListPerCustomer(
										null,
										currentUniqueItem.getCustomer().getID(),
										currentUniqueItem.getProduct().getID(),
										currentUniqueItem.getSizeDefinition().getID(),
										currentUniqueItem.getFinishingMethod().getID());
							}
							else { // all other UI
								//get plpc for eTrollUniqueItems
								plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(
										new Date(System.currentTimeMillis()), currentUniqueItem, -1, false, true);
							}
						}
						// Without a product list entry for the customer the scan is refused.
						if (plpc == null) {
							throw new ScanException(res.getString("msgScanNoPLPC"));
						}
						long param_plpc_id= plpc.getID();
						UniqueItemRoute uniqueitemroute ;
						long param_distributionpoint_id =currentUniqueItem.getDistributionPointID();
						String param_log = "N";

						if (currentUniqueItem.getUniqueItemRoute() == null) {
							uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteSoil(
									param_plant_id, param_customer_id, param_delpoint_id, param_department_id,
									param_typeofmerch, param_date, param_plpc_id, param_distributionpoint_id, param_log);
							// log when no planned out date could be determined
							if (uniqueitemroute.getPlannedOutDate() == null) {
								applicationAccessService.logNoPackdeterminedelivery(
										getSession(),
										"NOPACKDETERMDELIVERY",
										Thread.currentThread().getStackTrace()[1], currentUniqueItem);
							}
							// Fill in the record in UniqueItemRoute
							if (currentUniqueItem instanceof UniqueItemPool) {
								// pool items dont have a planned out date in routing
								currentUniqueItem.getUniqueItemRoute().setLastInRoute(uniqueitemroute.getLastInRoute());
								currentUniqueItem.getUniqueItemRoute().setLastInStop(uniqueitemroute.getLastInStop());
								currentUniqueItem.getUniqueItemRoute().setLastInDate(uniqueitemroute.getLastInDate());
							}
							else {
								// personal uniqueItem
								currentUniqueItem.getUniqueItemRoute().setLastInRoute(uniqueitemroute.getLastInRoute());
								currentUniqueItem.getUniqueItemRoute().setLastInStop(uniqueitemroute.getLastInStop());
								currentUniqueItem.getUniqueItemRoute().setLastInDate(uniqueitemroute.getLastInDate());
								currentUniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
								currentUniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueitemroute.getPlannedOutStop());
								currentUniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueitemroute.getPlannedOutRoute());
							}
							pdUniqueItemRoute.create(currentUniqueItem.getUniqueItemRoute());
						}
						else if (currentUniqueItem.getUniqueItemRoute().getPlannedOutDate() == null
								&& !(currentUniqueItem instanceof UniqueItemPool)) {
							// personal uniqueItems
							// planned out Route and Stop are filled, but there is no planned out date
							Date lastOutDate = currentUniqueItem.getUniqueItemRoute().getLastOutDate();
							// A last out date of today or later is reused as the planned out date.
							// An older or missing one triggers a new determination.
							if (lastOutDate != null
									&& ABSUtil.compareSQLDates(lastOutDate, currentDate) >= 0 ) {
								currentUniqueItem.getUniqueItemRoute().setPlannedOutDate(currentUniqueItem.getUniqueItemRoute().getLastOutDate());
								currentUniqueItem.getUniqueItemRoute().setPlannedOutStop(currentUniqueItem.getUniqueItemRoute().getLastOutStop());
								currentUniqueItem.getUniqueItemRoute().setPlannedOutRoute(currentUniqueItem.getUniqueItemRoute().getLastOutRoute());
							}
							else {
								// last out date is null or older than now:
								// determine the planned out date
								uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteSoil(
										param_plant_id, param_customer_id, param_delpoint_id, param_department_id,
										param_typeofmerch, param_date, param_plpc_id, param_distributionpoint_id, param_log);
								currentUniqueItem.getUniqueItemRoute().setLastInRoute(uniqueitemroute.getLastInRoute());
								currentUniqueItem.getUniqueItemRoute().setLastInStop(uniqueitemroute.getLastInStop());
								currentUniqueItem.getUniqueItemRoute().setLastInDate(uniqueitemroute.getLastInDate());
								currentUniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
								currentUniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueitemroute.getPlannedOutStop());
								currentUniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueitemroute.getPlannedOutRoute());
							}
							pdUniqueItemRoute.store(currentUniqueItem.getUniqueItemRoute());
						}
						else if (currentUniqueItem.getUniqueItemRoute() != null
								// uniqueItemRoute is in the table
								&& currentUniqueItem.getUniqueItemRoute().getPlannedOutDate() != null
								&& currentUniqueItem.getUniqueItemRoute().getPlannedOutDate().before(currentDate)
								&&  !(currentUniqueItem instanceof UniqueItemPool) ) {
							// According to uniqueItemRoute the planned out date is older than now
							// Determine the next planned out date
							uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteClean(
									param_plant_id, param_customer_id, param_delpoint_id, param_department_id,
									param_typeofmerch, param_date, param_plpc_id, param_distributionpoint_id, param_log, false);
							currentUniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
							currentUniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueitemroute.getPlannedOutStop());
							currentUniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueitemroute.getPlannedOutRoute());
							pdUniqueItemRoute.createOrStoreInscan(currentUniqueItem.getUniqueItemRoute());
						}
					}
					// The planned delivery date mirrors the route's planned out date here, even
					// when that is null.
					currentUniqueItem.setPlannedDeliveryDate(currentUniqueItem.getUniqueItemRoute().getPlannedOutDate());
					// Fill in record and calculate Routecontrol record
					scan.setRoute(currentUniqueItem.getUniqueItemRoute().getPlannedOutRoute());
					Plant routePlant = null;
					// A route plant is passed only when internal processing BU checking is on and
					// the item is not soil. Otherwise createRouteControl gets null.
					if (checkForInternalProcessingBU && currentUniqueItem.getPoolItem() != 3 ) {
						if (currentUniqueItem.getBusinessUnit().getPlant() != null
								&& currentUniqueItem.getBusinessUnit().getPlant().getID() > 0) {
							routePlant = currentUniqueItem.getBusinessUnit().getPlant();
						}
						else {
							long idPlant = pdPlant.getPlantForBusinessUnit(currentUniqueItem.getBusinessUnit().getID());
							routePlant = new Plant(idPlant);
						}
					}
					createRouteControl(
							currentUniqueItem.getUniqueItemRoute().getPlannedOutRoute(),
							currentUniqueItem.getUniqueItemRoute().getPlannedOutDate(), routePlant
					);
				}
			}
			else {
				// if there is no plannedDeliveryDate
				// set it equal to the planned out date of the uniqueItemRoute (if exist)
				if(currentUniqueItem.getPlannedDeliveryDate()==null && currentUniqueItem.getUniqueItemRoute()!=null) {
					currentUniqueItem.setPlannedDeliveryDate( currentUniqueItem.getUniqueItemRoute().getPlannedOutDate() );
				}
			}
			// no further costs for ORPacks
			if (currentUniqueItem.getPoolItem() == 3 ||
					(pdProductORPack.isORPackContents(currentUniqueItem.getID()))!=null) {
				registerInscanORPack(currentUniqueItem,3);
				Transaction.commit();
				return;
			}

			// Remove planned delivery date because of CompletenessCheck-problems
			if (completeCheckConfirm) {
				currentUniqueItem.setPlannedDeliveryDate(null);
			}
		} // endif (accept)
		// Also stored for rejected scans, which still move the item to the repair stay.
		pdUniqueItem.storeInfo(currentUniqueItem);
		if (accept && currentUniqueItem instanceof UniqueItemNonPool) {
			// adjust field repairs_thisissue
			pdUniqueItemNonPool.storeInfo((UniqueItemNonPool)currentUniqueItem);
		}
		if (accept) {
			getFlagsForMultipleDialogs();
			/**** update flags and repairpointers ***/
			buildFlagsList(currentUniqueItem,flagOptionsPerDialog.get("RepairScan"));
			Flag flagRepairPointer = getAutomaticFlag(3);
			// update AllFlags-List and sort repair pointer behavior
			updateFlagsList(currentUniqueItem, scanFlags, flagOptionsPerDialog.get("RepairScan"),
					flagRepairPointer);
			// A copy, so removing the repair pointer flag does not change the item's own list.
			ArrayList scanFlagsToBeUpdated = (ArrayList)
					currentUniqueItem.getAllUniqueItemFlags().clone();
			// repair pointers contained in the scanned repairs
			ArrayList<RepairHistory> repairPointersToBeDeleted = new ArrayList<RepairHistory>();

			// Repair pointers
			// only delete repair pointer if the comming List does not contain all the repairPointers
			int noOfRepairPointers = pdUniqueItem.getNoOfRepairPointers(currentUniqueItem.getID(),
					(flagRepairPointer != null) ? flagRepairPointer.getID()
							: -1);
			if (repairs != null && repairs.size() > 0) {
				Iterator i = repairs.iterator();
				while (i.hasNext()) {
					RepairHistory rh = (RepairHistory)i.next();
					if (rh.getIsRepairPointer())
						repairPointersToBeDeleted.add(rh);
				}
			}
			// When the stored repair pointers and those in this scan differ in number, the repair
			// pointer flag is left out of the stored flags.
			if (noOfRepairPointers != repairPointersToBeDeleted.size() && flagRepairPointer != null
					&& scanFlagsToBeUpdated != null && scanFlagsToBeUpdated.contains(flagRepairPointer))
				scanFlagsToBeUpdated.remove(flagRepairPointer);
			// Equal counts keep the item's flag list as it is and drop the deletion list. The
			// branch below then clears the item's remaining repair pointers instead.
			if (repairPointersToBeDeleted != null &&
					noOfRepairPointers == repairPointersToBeDeleted.size()) {
				scanFlagsToBeUpdated = currentUniqueItem.getAllUniqueItemFlags();
				// the scanFlagsToBeUpdated is in this case the same Flag list as it is
				// now, we only want to delete the unselected repair pointer,
				// by updating the flag table
				repairPointersToBeDeleted = null;
			}
			/**** check if max-repairs flag must be set: ***/
			long flagMaxRepairsID = pdAutomaticFlag.getFlagIDForEventType(27);
			// The max-repairs flag is considered only when an automatic flag is configured for
			// that event.
			if (flagMaxRepairsID > 0) {
				Flag flagMaxRepairs = new Flag(flagMaxRepairsID);
				pdFlag.load(flagMaxRepairs);
				scanFlagsToBeUpdated = setAutomaticFlagWhenMaxRepairsReached(currentUniqueItem, scanFlagsToBeUpdated,
						flagMaxRepairs);
			}
			pdUniqueItemFlag.storeAll(currentUniqueItem.getID(), scanFlagsToBeUpdated);

			ArrayList repPoint = currentUniqueItem.getAllRepairPointers();
			if ((repairPointersToBeDeleted != null) && (repairPointersToBeDeleted.size() > 0)) {
				pdUniqueItem.updateRepairPointers(currentUniqueItem.getID(),
						flagRepairPointer.getID(), null, repairPointersToBeDeleted);
			}
			// otherwise clear the remaining repair pointers of the unique item
			else if ((repPoint != null) && (repPoint.size() > 0)) {
				pdUniqueItem.updateRepairPointers(currentUniqueItem.getID(),
						flagRepairPointer.getID(), new ArrayList());
			}

			// set end date on temporary rent stops
			contractService.setTemporaryRentStopEndDate(currentUniqueItem, currentDate);

		}
		// Flags are attached to the scan even when it is not accepted.
		scan.setAllFlags(scanFlags);

		// Without createScan the item is updated but no scan record is written.
		if (createScan) {
			pdScan.create(scan);
			if (transactionTypeID == 3L) {
				undoOutscan(currentUniqueItem, transactionTypeID);
			}
		}
	}

    /**
     * Adds the max-repairs flag to the item's own flag list and returns that list. It returns the
     * passed list unchanged when no flag is added.
     */
    private ArrayList setAutomaticFlagWhenMaxRepairsReached(UniqueItem currentUniqueItem, ArrayList scanFlagsToBeUpdated,Flag flagMaxRepairs) throws ServerArchipelException {

        int maxRepairs = getMaxRepairs(currentUniqueItem);

        // A maximum of 0 means no limit. The check is "at or above" the maximum. For example, with
        // a maximum of 5, items with 5 or 6 repairs both qualify.
        boolean setAutomaticFlag = maxRepairs <= currentUniqueItem.getRepairsTotal() && maxRepairs != 0 && flagMaxRepairs != null;

        if (setAutomaticFlag) {
            UniqueItemFlag uif = new UniqueItemFlag(flagMaxRepairs, new Date(System.currentTimeMillis()), "");
            uif.setDbFlag('I');

            if (currentUniqueItem.getAllUniqueItemFlags() == null) {
                currentUniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
            }

            // The flag is skipped if an equal one is already present, so repeated scans do not add
            // it twice.
            if (!currentUniqueItem.getAllUniqueItemFlags().contains(uif)) {

                currentUniqueItem.getAllUniqueItemFlags().add(uif);
                // From here the caller holds the item's own list, not a copy, so later edits to it
                // change the item.
                scanFlagsToBeUpdated = currentUniqueItem.getAllUniqueItemFlags();
            }
        }
        return scanFlagsToBeUpdated;
    }

    /**
     * Each line must hold exactly four comma-separated fields: line number, ID code, date and
     * time. A malformed line ends the whole import, but lines already imported stay imported.
     * Errors on single items are only reported, and the loop goes on.
     */
    public void processOfflineScan(CallbackObject pl,ArrayList allLines) throws ServerArchipelException {

        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        String display = null;

        try {

                proxyPL.startProcess();
                for (Iterator it = allLines.iterator(); it.hasNext();) {

                    String line =  (String)it.next();

                    StringTokenizer st = new StringTokenizer(line,",");

                    // StringTokenizer drops empty fields, so "a,,b,c,d" also counts as four
                    // tokens.
                    if (st.countTokens() != 4) {
                        proxyPL.setErrorMessage("Wrong line " + line);
                        return;
                    }

                    st.nextToken(); // Skip line nr.
                    String IDCode = st.nextToken();

                    // Date and time are joined and parsed as one value: 8 digits plus 6 digits
                    // give the 14-character pattern. SimpleDateFormat is lenient by default, so
                    // out-of-range fields roll over instead of failing.
                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss");
                    java.util.Date dDate = null;
                    Timestamp timestamp = null;
                    try
                    {
                         dDate = sdfDate.parse(st.nextToken() + st.nextToken());
                         timestamp = new Timestamp(dDate.getTime());
                    }
                    catch (ParseException pe)
                    {
                        proxyPL.setErrorMessage("Cannot parse date/time " + line);
                        return;
                    }

                    int outscanAllowHourInterval = getOutscanAllowHourInterval();
                    Date currentDate = new Date(System.currentTimeMillis());


                    try {

                        display = DateFormat.getDateTimeInstance().format(timestamp) + " " + IDCode;
                        UniqueItem ui = getUniqueItemForOutScan(getSession().getCurrentBusinessUnit().getID(), IDCode);
                        // The interval is measured from the last outscan to now, not to the file's
                        // timestamp. It applies only to items in stay number 20.
                        if (ui.getLastOutScanDate() != null &&
                            ui.getStay().getStayNr() == 20 &&
                            ABSUtil.getNoHoursInBetween(ui.getLastOutScanDate(), new Timestamp(currentDate.getTime())) < outscanAllowHourInterval)throw new ScanHourIntervalException("Not imported, already exist scans within defined time interval.");
                        processOutScan(ui, null, true, false, getSession().getCurrentBusinessUnit(), timestamp, -1L, false, 0L, -1);
                        removeUI(ui);
                        proxyPL.setMessage(display + " " + "> Import Ok.  Customer" + " " + ui.getCustomer().getNumber() + " " + ui.getCustomer().getName() + "\n");

                    }
                    catch (NoDataFoundException ndfe) {
                        proxyPL.setErrorMessage(display + " " + "ID Code not found.");
                    }
                    catch (UniqueConstrainedException uce) {
                        proxyPL.setWarningMessage(display + " " + "Outscan already exists.");
                    }
                    catch (ScanHourIntervalException e)
                    {
                        proxyPL.setWarningMessage(display + " " + e.getMessage());
                    }
                    catch (ScanException se)
                    {
                        proxyPL.setErrorMessage(display + " " + se.getMessage());
                    }
                    catch (ServerArchipelException sae)
                    {
                        proxyPL.setErrorMessage(display + " " + sae.getMessage());
                    }
                    catch (Exception ex)
                    {
                        proxyPL.setErrorMessage(ex.getMessage());
                    }

                }

        }
        catch (ProcessCancelledException pce) {
             proxyPL.setErrorMessage(pce.getMessage());
        }
        catch (ServerArchipelException sae)
        {
             proxyPL.setErrorMessage(sae.getMessage());
        }
        finally {
            // Runs on every exit, including the early returns for bad lines.
            proxyPL.endProcess(getSession());
        }
    }

    /**
     * Sets the bundle field that the other overload reads. That overload must not be called before
     * a bundle is set.
     */
    public ArrayList processOutScanBundleOnDeliveryNote(UniqueBundle uniqueBundle,long customerID,PackingNoteLine pnl, boolean statusChanged) throws ServerArchipelException,ScanException {
        this.uniqueBundle = uniqueBundle;
        return processOutScanBundleOnDeliveryNote(customerID, pnl,statusChanged);
    }

    public ArrayList processOutScanBundleOnDeliveryNote(long customerID,PackingNoteLine pnl, boolean statusChanged) throws ServerArchipelException,ScanException {

        long id = 0;
        ArrayList array_Returned = new ArrayList();
        boolean parentStatusChanged;
        PackingNote pn = null;
        long parentPackingNoteID;
        long parentPackingNoteLineID;

        // Bundles of unique items outscan every linked item. Other bundles only update the packing
        // note line counters.
        if(uniqueBundle.getContentsType().equals("U"))
        {
            // Reuses the note already held by the scan procedures so all updates hit one instance.
            // Otherwise it loads the note and registers it.
            pn = scanService.getScanProcedures().getCurrentPackingNote(pnl.getPackingNote().getID());
            if(pn == null)
            {
                pn = new PackingNote(pnl.getPackingNote().getID());
                pdPackingNote.load(pn);
                addPN(pn);
            }
            pnl.setPackingNote(pn);
            updatePackingNoteStatus(pnl, statusChanged,pn);


            // Parent note and line IDs are captured before the line is switched to the linked
            // customer line. They are -1 when the origin is not 16.
            parentStatusChanged = (pn.getOrigin() == 16 && statusChanged) ?  true : false;
            parentPackingNoteID = (pn.getOrigin() == 16) ? pn.getID() : -1;
            parentPackingNoteLineID = (pn.getOrigin() == 16) ? pnl.getID() : -1;

            if(pn.getOrigin() ==16 )
            {
                // The pool line is replaced by the customer line for the same product, size and
                // finishing method. The bundle quantity is then added to that line's delivered
                // amount.
                long packingNoteLineID = pdPackingNoteLine.getLinkedCustomerPackingNoteLineForPoolItem(pnl.getPackingNote().getID(),pnl.getProduct().getID(),pnl.getSizeDefinition().getID(),pnl.getFinishingMethod().getID());
                pnl.setID(packingNoteLineID);
                pdPackingNoteLine.loadInfo(pnl);
                pnl.setDeliveredAmount(pnl.getDeliveredAmount() + uniqueBundle.getQuantity());
                // The parent status is kept, the line's note is looked up again, and statusChanged
                // is recomputed against it. The parent status is then copied onto that note.
                Status pnStatus = pn.getStatus();
                pn = scanService.getScanProcedures().getCurrentPackingNote(pnl.getPackingNote().getID());
                if(pn == null)
                {
                    pn = new PackingNote(pnl.getPackingNote().getID());
                    pdPackingNote.load(pn);
                    addPN(pn);
                }
                statusChanged = (pnStatus.getID() != pn.getStatus().getID()) ? true : false;
                pn.setStatus(pnStatus);
                pnl.setPackingNote(pn);


            }

            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("uniqueBundle",1,Long.valueOf(uniqueBundle.getID()),9);
            ArrayList content = pdUniqueBundleItemLink.getCollection(sc);
            Iterator it = content.iterator();
            // Counted once per bundle, before any item is processed.
            pnl.setScannedBundles(pnl.getScannedBundles() + 1);
            int i = 0;
            while (it.hasNext())
            {
                i++;
                UniqueBundleItemLink ubil = (UniqueBundleItemLink)it.next();
                // Every linked item is cast to UniqueItemPool. Any other type throws
                // ClassCastException.
                UniqueItem uniqueItem = getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), ubil.getUniqueItem().getPrimaryID(),false);
                UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uniqueItem.getID());
                pdUniqueItemFixedInfo.loadInfo(uif);
                uniqueItem.setUniqueItemFixedInfo(uif);

                if(((UniqueItemPool)uniqueItem).getDistributionPoint()!=null)
                {
                    pdDistributionPoint.loadRelatedInfo(((UniqueItemPool)uniqueItem).getDistributionPoint());
                }
                else if(((UniqueItemPool)uniqueItem).getLastDistributionPointLink()!=null)
                {
                    DistributionPoint dip= new DistributionPoint(((UniqueItemPool)uniqueItem).getLastDistributionPointLink().getID());
                    pdDistributionPoint.loadRelatedInfo(dip);
                    ((UniqueItemPool)uniqueItem).getLastDistributionPointLink().setDistributionPointNumber(dip.getDistributionPointNumber());
                    ((UniqueItemPool)uniqueItem).getLastDistributionPointLink().setDescription(dip.getDescription());
                }
                // With a related customer, the distribution point is replaced by a bare object
                // holding only its ID. This drops the info loaded just above.
                if(((UniqueItemPool)uniqueItem).getRelatedCustomer()!=null && ((UniqueItemPool)uniqueItem).getDistributionPoint() != null)
                {
                    ((UniqueItemPool)uniqueItem).setDistributionPoint(new DistributionPoint(((UniqueItemPool)uniqueItem).getDistributionPoint().getID()));
                }

                pdProduct.loadInfo(uniqueItem.getProduct());
                addUI(uniqueItem);
                // Reset so an empty result leaves -1. With several entries, the last key iterated
                // wins, and HashMap order is unspecified.
                id=-1;
                // Only the last item passes true. For 3 items the values are false, false, true.
                HashMap<Long, ArrayList<PrintQueue>> hm = processOutScanOnDeliveryNote(uniqueItem.getID(), null, true, customerID, pnl, statusChanged, 96L, (i==content.size()) ? true : false, null,null,null,null,pn,true);
                Iterator iter = hm.entrySet().iterator();
                while(iter.hasNext())
                {
                    Map.Entry<Long,ArrayList> entry = (Map.Entry)iter.next();
                    id=entry.getKey();
                }

                // Inserting at 0, 1 and 2 pushes earlier entries back. After 2 items the list has
                // 6 entries, and indices 0 to 2 hold the latest item.
                array_Returned.add(0,id);
                array_Returned.add(1,pnl.getScannedBundles());
                array_Returned.add(2,pnl.getFinishingMethod().getID());
            }
            // Note totals are updated once per bundle, using the bundle quantity.
            updateDeliveredQtyAndAvailableForOutscanOnPN(pn,pnl,parentStatusChanged,parentPackingNoteID,parentPackingNoteLineID,uniqueBundle.getQuantity(),1);
        }
        else{
            // An existing line is stored with its count raised by one. A new line is created with
            // a count of 1.
            if(pnl.getID()>0)
            {
                pnl.setScannedBundles(pnl.getScannedBundles()+1);
                pdPackingNoteLine.store(pnl);
                id = pnl.getID();
            }
            else
            {
                deliveryService.createPackingNoteLinePerDeliveryScheme(pnl, pnl.getPackingNote());
                pnl.setScannedBundles(1);
                id = pdPackingNoteLine.create(pnl);
            }
            if(statusChanged==true)
            {
                pdPackingNote.store(pnl.getPackingNote());
            }
            array_Returned.add(0,id);
            array_Returned.add(1,pnl.getScannedBundles());
            array_Returned.add(2,pnl.getFinishingMethod().getID());
        }

        // Both branches end with the bundle marked as outscanned and stored.
        uniqueBundle.setStatus(new Status(AppServer.getInstance().getStatusID("BN", "20", getSession().getLocale())));
        uniqueBundle.setStay(new Stay(AppServer.getInstance().getStayID(4,20,getSession().getLocale())));
        uniqueBundle.setOutscanDate(new Date(System.currentTimeMillis()));
        uniqueBundle.setDeliveryNoteNumber(pnl.getPackingNote().getNoteNumber());
        uniqueBundle.setDistributionPoint(pnl.getPackingNote().getDistributionPoint());
        pdUniqueBundle.store(uniqueBundle);

        return array_Returned;
    }

    /**
     * When not accepted, only a scan with code 0 and the flags is recorded. Stock, counters and
     * stay are left untouched.
     */
    public void processOutScanPerRoute(UniqueItemPool uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp) throws ServerArchipelException {

        long webServiceTransactionID = -1;
        Flag flagMaxWashes = getAutomaticFlag(1);
        char countWashesAt = getCountWashesAt();
        int outscanAllowHourInterval = getOutscanAllowHourInterval();
        boolean scanByRoute = isScanByRoute();

        if (accept) {

            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            Date currentDate = new Date(System.currentTimeMillis());

            if(normalOutscanPerRoute)
                activeStockDelivery.setQuantityDelivered(activeStockDelivery.getQuantityDelivered() + 1);
            else
                activeStockDelivery.setQuantitySubstituted(activeStockDelivery.getQuantitySubstituted()+1);

            pdActiveStockDelivery.store(activeStockDelivery);

            // Re-reads user and timestamp after the store so the in-memory object matches the
            // stored row for the next store.
            POUpdateInfo po = pdActiveStockDelivery.lockAndGetUpdateInfo(activeStockDelivery);
            activeStockDelivery.setSystemUserID(po.getSystemUserID());
            activeStockDelivery.setTimestamp(po.getTimestamp());

            ActiveStockDeliveryDetail asdd = new ActiveStockDeliveryDetail();
            asdd.setActiveStockDelivery(activeStockDelivery);
            asdd.setUniqueID(uniqueItem.getPrimaryID());
            asdd.setActiveStockLocation(uniqueItem.getActiveStockLocation());

            if(normalOutscanPerRoute)
                asdd.setDetailInfo(1);
            else
            {
                asdd.setDetailInfo(3);
                asdd.setSubstrProduct(uniqueItem.getProduct());
                asdd.setSubstrSizedefinition(uniqueItem.getSizeDefinition());
            }

            pdActiveStockDeliveryDetail.create(asdd);

            uniqueItem.setActiveStockLocation(null);
            uniqueItem.setLastOutScanDate(timestamp);
            uniqueItem.setLastScanDate(timestamp);

            // The previous stay must be saved before the stay changes, because the wash rule below
            // compares against it.
            uniqueItem.setPrevStay(uniqueItem.getStay());
            uniqueItem.setStayChangeDate(timestamp);
            long stayID = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());
            uniqueItem.setStay(new Stay(stayID));

            // 'O' counts a wash at every outscan, except stock deliveries with at most one issue.
            // 'I' counts only when an interval is set and the item was already in the outscan
            // stay.
            if ((countWashesAt == 'O' && (!uniqueItem.isDeliveryFromStock() || (uniqueItem.getUniqueItemFixedInfo() != null && uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() > 1))) 
                || (countWashesAt == 'I' && outscanAllowHourInterval > 0 && uniqueItem.getPrevStay().getID() == stayID)) {
                
                uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);

                int maxWashes = getMaxWashes(uniqueItem, null);

                // Equality, not "at or above": with a maximum of 50, the flag is set on the 50th
                // wash only.
                if (maxWashes != 0 && maxWashes == uniqueItem.getWashesTotal() && flagMaxWashes != null) {
                    UniqueItemFlag uif = new UniqueItemFlag(flagMaxWashes.getID());
                    uif.setFlagType((short) 1);
                    uif.setStartDate(currentDate);
                    uif.setDbFlag('I');

                    if (uniqueItem.getAllUniqueItemFlags() == null) {
                        uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
                    }

                    if (!uniqueItem.getAllUniqueItemFlags().contains(uif)) {
                        uniqueItem.getAllUniqueItemFlags().add(uif);
                    }
                }
            }

            uniqueItem.setDeliveryFromStock(false);
            uniqueItem.setPlannedDeliveryDate(null);
            uniqueItem.setFinishingMethod(activeStockDelivery.getFinishingMethod());
            // The point is copied into the last link before it is cleared. Swapping these lines
            // loses it.
            if(uniqueItem.getDistributionPoint() != null)
            {
                uniqueItem.setLastDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPoint().getID()));
            }
            uniqueItem.setDistributionPoint(null);

            pdUniqueItem.storeInfo(uniqueItem);
            // The transaction is created before the scan exists. Its scan ID is filled in once the
            // scan is created.
            webServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "U", -1);

            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 9L);
            if (incTimestamp) {
                // Puts the scan timestamp 2000 ms after the current time.
                scan.setScanTimestamp(new Timestamp(System.currentTimeMillis() + 2000L));
            }
            
            scan.setWearerEmploymentLink(null);
            scan.setDaysLate(0);
            scan.setQualityGrade(null);
            scan.setReasonCode(null);

            // Set route for scan
            scan.setRoute(activeStockDelivery.getRouteControl().getRoute());

            // Set flags for scan
            scan.setAllFlags(scanFlags);
            pdScan.create(scan);

            pdWebServiceTransaction.updateScanID(webServiceTransactionID, scan.getID());

            uniqueItem.getUniqueItemRoute().setPlannedOutRoute(activeStockDelivery.getRouteControl().getRoute());
            uniqueItem.getUniqueItemRoute().setPlannedOutDate(activeStockDelivery.getRouteControl().getDrivingDate());
            if(scanByRoute)
            {
                // The route row is updated when it exists. Otherwise it is created using the
                // item's ID as its ID.
                if (uniqueItem.getUniqueItemRoute().getID() > 0 && pdUniqueItemRoute.existsUniqueItemRouteForUI(uniqueItem.getUniqueItemRoute().getID())) {
                   pdUniqueItemRoute.store(uniqueItem.getUniqueItemRoute());
                } else {
                    uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
                    pdUniqueItemRoute.create(uniqueItem.getUniqueItemRoute());
                }
            }
            // Fills flagOptionsPerDialog, which the next call reads.
            getFlagsForMultipleDialogs();

            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
            pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());

            // Packing status is only raised to 3, never lowered.
            if (activeStockDelivery.getRouteControl().getPackingstatus() < 3) {
                    activeStockDelivery.getRouteControl().setPackingstatus(3);
                    pdRouteControl.store(activeStockDelivery.getRouteControl());
            }
        }
        else
        {
            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 0L);

            scan.setDistributionPointLink(null);
            scan.setQualityGrade(null);
            scan.setReasonCode(null);

            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
            scan.setAllFlags(scanFlags);
            pdScan.create(scan);
        }
    }


    /**
     *  Operations done for a Picking Scan:
     * <OL>
     * <LI> generate a StockTransaction (pooling or truck load pick list)
     * <LI> Delete from StockQuantity
     * <LI> Change UNIQUEITEM.Status and Stay to Picked
     * <LI> Add record in UNIQUEITEMFLAG
     * <LI> Add record in SCAN
     * <LI> Update the status of the PickList and its WorkOrders
     * </OL>
     *
     * @param uniqueItem the unique item being picked
     * @param scanFlags the flags selected for the scan
     * @param pickListID the pick list the item is picked for
     */
    private void processPickingScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, long pickListID) throws ServerArchipelException
    {

        PickList pickList = new PickList(pickListID);
        pdPickList.loadInfo(pickList);
        boolean hasModuleHTSSTOCKTRANSACTIONS = false;
        try {
            // Module lookup errors are only logged. The flag then stays false, and transactions
            // get a null marker instead of "C" or "U".
            hasModuleHTSSTOCKTRANSACTIONS = AppServer.getInstance().hasModule(plantProcess==null? this.getSession().getCurrentBusinessUnit().getPlant().getCode() :plantProcess.getPlant().getCode(), "HTSSTOCKTRANSACTIONS");
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }


        // A null modification list counts as no modifications.
        boolean hasModifications = uniqueItem.getAllUniqueItemModifications() != null
                && uniqueItem.getAllUniqueItemModifications().size() > 0;

        //stock type of the pick list line: with or without modifications
        int stockType = hasModifications? 3 : 2;

        // One timestamp is shared by status, stay and scan dates. The stock transactions each take
        // a fresh one.
        Timestamp currentTimestamp= new Timestamp(System.currentTimeMillis());
        Date currentDate=new Date( currentTimestamp.getTime());

        //Über StockDefinitionPerItem lesen
        //ohne zugehörigen Customer kommt -1 rein
        StockDefinitionPerItem sdi = (StockDefinitionPerItem) pdStockDefinitionPerItem.getStockDefinitionPerItem(pickList.getProcessingStockroom().getID(),
                                             uniqueItem.getProduct().getID(),
                                             uniqueItem.getSizeDefinition().getID(),
                                             uniqueItem.isCustomerOwned(),
                                             (uniqueItem.getRelatedCustomer()==null)? -1 : uniqueItem.getRelatedCustomer().getID());

        // This is checked before any store. The stockroom is loaded only to put its code into the
        // message.
        if (sdi == null) {
            pdStockRoom.loadInfo(pickList.getProcessingStockroom());
            throw new ServerArchipelException(res.getString("msg_Product_not_found") + " "
                                              + pickList.getProcessingStockroom().getCode() + ". " +
                                              res.getString("msg_please_add"));
        }
        //read the stockReservation...
        StockReservationPerGrade srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(sdi.getID(),
                                                                                  uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getID());

        PickListLine pickListLine = pdPickListLine.getUnique(pickList.getID(), srg.getID(), stockType, true);

        PickListLineLocation pickListLineLocation = pdPickListLineLocation.getUnique(pickListLine.getID(), uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation().getID(), true);

        // This runs before anything is stored, so a missing location leaves no partial counts.
        if (pickListLineLocation == null) {
            throw new ServerArchipelException ("Cannot find related PickListLocation record!");
        }
        pickListLineLocation.setQtyPicked(pickListLineLocation.getQtyPicked()+1);
        pdPickListLineLocation.store(pickListLineLocation);

        pickListLine.setQtyPicked(pickListLine.getQtyPicked() + 1);
        // The test uses >= so an over-pick still confirms the line.
        if (pickListLine.getQtyPicked() >= pickListLine.getQtyToPick()) {
            pickListLine.setConfirmedCompletely(true);
        }
        pdPickListLine.store(pickListLine);

        //delete the one item from stockQuantity
        try {
            //read
            StockQuantity sq = new StockQuantity();
            sq.setStockReservationPerGrade(srg);
            sq.setStockRoomLocation(uniqueItem.getUniqueItemFixedInfo().getStockRoomLocation());
            pdStockQuantity.loadInfo(sq);
            if (hasModifications)
                sq.setQtyUniqueWithModifications(sq.getQtyUniqueWithModifications() - 1);
            else
                sq.setQtyUnique(sq.getQtyUnique() - 1);
            pdStockQuantity.store(sq);
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex,"Cannot update StockQuantity!");
        }

        //set ReasonCode
        String reasonCode = null;
        // If the setting cannot be read, the error is reported and the reason code stays null. If
        // the id lookup fails, reasonCodeID stays -1, and that value then reaches the
        // StockTransaction and the Scan.
        try {
            reasonCode = AppServer.getInstance()
                                   .getStringSettingValue((plantProcess==null)?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant(), "REASONCODEFORPICKING");
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, res.getString("Scanning"), res.getString("Error_getting1") + " " +
                            "REASONCODEFORPICKING" + " " + res.getString("systemsetting_"), false, true);
            reasonCode = null;
        }

        long reasonCodeID = -1;
        try {
            reasonCodeID = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", reasonCode);
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }

        // Origins 1 and 2 are handled separately. Any other origin, or origin 2 without a route
        // control, writes no StockTransaction and no PickListStockTransaction, yet the item is
        // still picked.
        if (pickList.getOrigin() == 1) {
            //store StockTransaction
            long stockTransactionID = stockRoomService.createOrStoreStockTransaction(pickListLine.getStockReservationPerGrade().getID(),
                                                 reasonCodeID,
                                                 1, //qty

                                                 true,  //decrease
                                                 410L,
                                                 false, // plus material usage
                                                 currentDate,
                                                 new Timestamp(System.currentTimeMillis()),
                                                 pickListLineLocation.getStockRoomLocation().getID(),
                                                 -1, //vendorLink
                                                 4,
                                                 pickList.getPicklistNumber(),
                                                 hasModuleHTSSTOCKTRANSACTIONS? "C" : null,
                                                 0, 0.0, //usage Qty and price
                                                 uniqueItem.getID(),
                                                 -1, "" //no supplier link
                                                 );
            //update transaction link type and link ids
            pdStockTransaction.updateStockTransaction(stockTransactionID, 410L, pickListLine.getStockReservationPerGrade().getID(), pickList.getPicklistNumber(), 4);
            //store PickListStockTransaction
            PickListStockTransaction pickListStockTransaction = new PickListStockTransaction();
            pickListStockTransaction.setPickListLine(pickListLine);
            pickListStockTransaction.setStockTransaction(new StockTransaction(stockTransactionID));
            pickListStockTransaction.setQuantity(1);
            pdPickListStockTransaction.create(pickListStockTransaction);
          }

          if (pickList.getOrigin() == 2
                  && pickList.getRouteControl() != null) {
                // A result of -1 or below skips adding the item to the truck location, but the
                // truck transaction is still attempted.
                long stockRoomLocationID = pdTruck.getStockRoomLocationFromTruck(pickList.getRouteControl().getID());

                //update stockQuantity
                if (stockRoomLocationID > -1) {
                  try {
                      new StockQuantity();
                      stockRoomService.createOrStoreStockQuantity(srg.getID(), stockRoomLocationID, 1, !hasModifications);
                  }
                  catch (Exception ex) {
                      ExceptionHandlerServer.handle(ex,"Cannot update StockQuantity!");
                  }
                }

                long transactionTypeID = -1;
                // Every grade yields one of the two types, so in practice only a missing reason
                // code can skip the transaction below.
                if (srg.getQualityGrade().isNewGarment())
                    transactionTypeID = 405L;

                else
                    transactionTypeID = 406L;

                long reasonCodeIDTruck = -1;
                String code = null;
                try {
                    // This uses the session plant even when plantProcess is set, unlike the
                    // picking reason code above. A failure here aborts the scan, although pick
                    // quantities and stock quantity were already stored by then.
                    code = AppServer.getInstance().
                                     getStringSettingValue(this.getSession().getCurrentBusinessUnit().getPlant(), "REASONCODEFORTRUCKLOAD");
                }
                catch (Exception ex) {
                    String errMsg = "Error when determine reasoncode based on REASONCODEFORTRUCKLOAD system setting for plant " + this.getSession().getCurrentBusinessUnit().getPlant().getCode() + ", please check!";
                    throw new ServerArchipelException(errMsg);
                }

                // A null setting leaves the id at -1. Then no truck StockTransaction is written
                // and the gap is only logged.
                try {
                    if (code != null)
                        reasonCodeIDTruck = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", code);
                }
                catch (Exception ex) {
                    ExceptionHandlerServer.handle(ex);
                }

                //store StockTransaction
                if (transactionTypeID > -1 && reasonCodeIDTruck > -1) {
                    long stockTransactionID = stockRoomService.createOrStoreStockTransaction(srg.getID(),
                            reasonCodeIDTruck,
                            1, //qty
                            true, //decrease
                            transactionTypeID,
                            false, // plus material usage
                            currentDate,
                            new Timestamp(System.currentTimeMillis()),
                            pickListLineLocation.getStockRoomLocation().getID(),
                            -1, //vendorLink
                            5,
                            pickList.getPicklistNumber(),
                            hasModuleHTSSTOCKTRANSACTIONS? "U" : null,
                            0,
                            0.0, //usage Qty and price
                            uniqueItem.getID(),
                            -1, "" //no supplier link
                            );

                    //update transaction link type and link ids
                    pdStockTransaction.updateStockTransaction(stockTransactionID, transactionTypeID, srg.getID(), pickList.getPicklistNumber(), 5);

                    //store PickListStockTransaction
                    PickListStockTransaction pickListStockTransaction = new PickListStockTransaction();
                    pickListStockTransaction.setPickListLine(pickListLine);
                    pickListStockTransaction.setStockTransaction(new StockTransaction(stockTransactionID));
                    pickListStockTransaction.setQuantity(1);
                    pdPickListStockTransaction.create(pickListStockTransaction);
                }
                else {
                    logger.error(
                            "Error on creating StockTransaction: " +
                            (transactionTypeID == -1 ? " Transaction type not found " : "") +
                            (reasonCodeIDTruck == -1 ?
                             " reasonCode based on REASONCODEFORTRUCKLOAD system setting not found" :
                             ""));

                }

            }

        //update stockReservation
        if (hasModifications)
            srg.setQtyUniqueWithModifReserved(srg.getQtyUniqueWithModifReserved() - 1);
        else
            srg.setQtyUniqueReserved(srg.getQtyUniqueReserved() - 1);
        pdStockReservationPerGrade.store(srg);

        //update UniqueItem

        long statusIDPicked = AppServer.getInstance().getStatusID("UI", "25",getSession().getLocale());
        long stayIDPicked = AppServer.getInstance().getStayID(1,11,getSession().getLocale());
        // The previous status and stay must be copied before they are overwritten.
        uniqueItem.setPrevStatus(uniqueItem.getStatus());
        uniqueItem.setStatus(new Status(statusIDPicked));
        uniqueItem.setStatusChangeDate(currentTimestamp);
        uniqueItem.setPrevStay(uniqueItem.getStay());
        uniqueItem.setStay(new Stay(stayIDPicked));
        uniqueItem.setStayChangeDate(currentTimestamp);
        // Picking takes the item out of the pool and resets its rent start.
        uniqueItem.setPoolItem(0); // not from pool any more
        uniqueItem.setStartRentFrom(0);
        uniqueItem.setLastScanDate(currentTimestamp);
        uniqueItem.setItemInfoUpdateDate(currentDate);

        pdUniqueItem.store(uniqueItem);

        //store Scan
        Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 410L);
        scan.setSecondaryID(null);
        // The customer link is set only when the item has a related customer. Otherwise it is
        // null.
        scan.setCustomerLink((uniqueItem.getRelatedCustomer() == null) ? null :
                             new CustomerLink(uniqueItem.getRelatedCustomer().getID()));
        scan.setWearerEmploymentLink(null);
        scan.setDistributionPointLink(null);
        scan.setWearerEmploymentLink(null);
        scan.setIssueDate(null);
        scan.setDaysLate(0);
        scan.setReasonCode(new ReasonCode(reasonCodeID));
        scan.setRoute(null);
        pdScan.create(scan);

        //store UNIQUEITEMFLAG
        getFlagsForMultipleDialogs();
        updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("PickingScan"));
        pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());

        // update Status of WorkOrder and of PickList
        int noOfWorkOrdersUpdated = 0;

        // The count is read after this line's picked quantity and confirmed flag were stored
        // above. The extra test still treats the pick list as done when exactly one line is
        // reported open and that line is the one just completed.
        int no_ofPLLnotConfirmed= pdPickList.isPickListCompletelyConfirmed(pickList.getID());
        // the current line counts as confirmed once all of its quantity is picked
        boolean pickListIsConfirmed = no_ofPLLnotConfirmed == 0 || (no_ofPLLnotConfirmed == 1 && pickListLine.getQtyPicked() >= pickListLine.getQtyToPick());

        // A partial pick list gets the in-progress status. Work orders, pick user and completion
        // date are touched only once every line is confirmed.
        if (!pickListIsConfirmed) {
            // update status of PickList to „In-Bearbeitung“
            long statusIDPickListInProgress = AppServer.getInstance().getStatusID("PL", "20", getSession().getLocale());

            pickList.setStatus(new Status(statusIDPickListInProgress));
            pdPickList.store(pickList);
        }
        else {
            // confirm the associated work orders
            noOfWorkOrdersUpdated = pdWorkOrder.confirmWorkOrderForPickListLine(pickListID,pickList.getOrigin());

            //update status of PickList to „Erledigt“
            long statusIDPickListConfirmed = AppServer.getInstance().getStatusID("PL", "30", getSession().getLocale());

            pickList.setStatus(new Status(statusIDPickListConfirmed));
            pickList.setPickUser(getSession().getSysUserProfile());
            pickList.setCompletionDate(currentDate);
            pdPickList.store(pickList);

        }

        //update work order line reservations (for mountingOrder)
        PickListGenerator pickListGenerator = Main.getBean(PickListGenerator.class);
        // This runs whether or not the pick list is now confirmed, and it is passed the line just
        // picked.
        pickListGenerator.updateWorkOrderLineReservationsForMountingOrder(pickList.getID(), 1,
                                                                   true, pickListLine.getID());

    }


    private void processRewashScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept, long rewashEmployeeID, long washingProcessID) throws ServerArchipelException {
        boolean scanByRoute = this.isScanByRoute();
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        Date currentDate = new Date(timestamp.getTime());
        int deliveryDetermination = this.getDeliveryDetermination();
        Flag flagMaxWashes = this.getAutomaticFlag(1);
        UniqueItemFixedInfo uifi = new UniqueItemFixedInfo(uniqueItem.getID());
        pdUniqueItemFixedInfo.loadInfo(uifi);

        uniqueItem.setUniqueItemFixedInfo(uifi);
        boolean completeCheckConfirm = false;

        if (scanFlags != null) {
            for (Iterator it = scanFlags.iterator(); it.hasNext();) {
                ScanFlagVO sf = ScanFlagVO.extractVO(it.next());

                // Any flag that is outside the completeness check and answered "Y" clears the
                // planned delivery date further down.
                if (!sf.isIncludeInCompletnessCheck() && "Y".equals(sf.getFlagResponse())) {
                    completeCheckConfirm = true;
                }
            }
        }

        uniqueItem.setLastScanDate(timestamp);
        // The previous stay must be saved before the stay is overwritten.
        uniqueItem.setPrevStay(uniqueItem.getStay());
        uniqueItem.setStayChangeDate(timestamp);
        uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, 31, this.getSession().getLocale())));
        uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);

        int maxWashes = this.getMaxWashes(uniqueItem, null);
        
        // The washes total was already raised above, so the scan that reaches the maximum is the
        // one that adds the flag. With a maximum of 50 and 49 washes, this scan makes 50 and flags
        // the item. A maximum of 0 never flags.
        if ((maxWashes <= uniqueItem.getWashesTotal()) && (maxWashes != 0) && (flagMaxWashes != null)) {
            UniqueItemFlag uif = new UniqueItemFlag(flagMaxWashes, new Date(System.currentTimeMillis()), "");
            uif.setDbFlag('I');
            if (uniqueItem.getAllUniqueItemFlags() == null) {
                uniqueItem.setAllUniqueItemFlags(new ArrayList<>());
            }
            // Skip adding when an equal flag is already listed, so repeated rewashes do not stack
            // copies.
            if (!uniqueItem.getAllUniqueItemFlags().contains(uif)) {
                uniqueItem.getAllUniqueItemFlags().add(uif);
            }
        }

        uniqueItem.setRewashTotal(uniqueItem.getRewashTotal() + 1);

        if (completeCheckConfirm) {
            uniqueItem.setPlannedDeliveryDate(null);
        }

        // Type 4 marks an accepted rewash; only that type undoes the outscan after the scan is
        // stored.
        long transactionTypeID = accept ? 4L : 0L;
        Scan scan = uniqueItem.makeScan(this.getSession().toUserSession(), transactionTypeID);
        scan.setDaysLate(0); // 'not late'
        if (uniqueItem.getUniqueItemRoute() != null) {
            scan.setRoute(uniqueItem.getUniqueItemRoute().getLastInRoute());
        }

        scan.setReasonCode(null);
        scan.setQualityGrade(null);
        // Customer link precedence for pool items: the current distribution point's customer, then
        // the last distribution point link, then the related customer, else none. Non-pool scans
        // keep the link makeScan gave them.
        if (uniqueItem instanceof UniqueItemPool) {
            UniqueItemPool uip = (UniqueItemPool) uniqueItem;
            if ((uip.getDistributionPoint() != null) && (uip.getDistributionPoint().getDepartment() != null) && (uip.getDistributionPoint().getDepartment().getCustomer() != null)) {
                scan.setCustomerLink(new CustomerLink(uip.getDistributionPoint().getDepartment().getCustomer().getID()));
            } else if ((uip.getLastDistributionPointLink() != null) && (uip.getLastDistributionPointLink().getDepartmentLink() != null) && (uip.getLastDistributionPointLink().getDepartmentLink().getCustomerLink() != null)) {
                scan.setCustomerLink(uip.getLastDistributionPointLink().getDepartmentLink().getCustomerLink());
            } else if (uip.getRelatedCustomer() != null) {
                scan.setCustomerLink(new CustomerLink(uip.getRelatedCustomer().getID()));
            } else {
                scan.setCustomerLink(null);
            }
        }

        // The rewash employee is recorded only at an OR-servicing unit, for products that allow OR
        // pack contents, and for a positive employee ID.
        if (this.getSession().getCurrentBusinessUnit().isOrServicingBU() && (uniqueItem.getProduct().getOrPackContentsAllowed() != 0) && (rewashEmployeeID > 0)) {
            pdUniqueItemFixedInfo.updateRewashEmployeeID(uniqueItem.getID(), rewashEmployeeID);
        }

        if (accept) {
            // Only non-pool items keep per-issue wash counters
            if (uniqueItem instanceof UniqueItemNonPool) {
                UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueItem;
                // Loaded first, so the per-issue counters are raised from their stored values.
                pdUniqueItemNonPool.loadInfo(uinp);
                uinp.setWashesThisIssue(uinp.getWashesThisIssue() + 1);
                uinp.setRewashThisIssue(uinp.getRewashThisIssue() + 1);
                pdUniqueItemNonPool.store(uinp);
            }
            // When scanning by route, the existing route's inscan is stored before delivery
            // determination may change the route again.
            if (scanByRoute && uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getID() > 0) {
                pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());
            }

            // Stored and then reloaded, so the customer and route lookups below read the persisted
            // item.
            pdUniqueItem.storeInfo(uniqueItem);
            pdUniqueItem.load(uniqueItem);
            Customer customer = null;
            // -1 stands for no delivery point or department, and is passed on as such when none is
            // found.
            long param_delpoint_id = -1;
            long param_department_id = -1;

            if (uniqueItem instanceof UniqueItemPool) {
                if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
                    pdDistributionPoint.loadRelatedInfo(((UniqueItemPool) uniqueItem).getDistributionPoint());
                    customer = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDepartment().getCustomer();
                    param_delpoint_id = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDeliveryPoint().getID();
                    param_department_id = ((UniqueItemPool) uniqueItem).getDistributionPoint().getDepartment().getID();
                } else if (((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null) {
                    // Only the link's ID is known here, so the distribution point is loaded by it.
                    // The link, department link and customer link are then filled from the loaded
                    // data.
                    DistributionPoint dip = new DistributionPoint(((UniqueItemPool) uniqueItem).getLastDistributionPointLink().getID());
                    pdDistributionPoint.loadRelatedInfo(dip);
                    ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDistributionPointNumber(dip.getDistributionPointNumber());
                    ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDescription(dip.getDescription());
                    DepartmentLink dept = new DepartmentLink(dip.getDepartment().getID());
                    dept.setDepartmentNumber(dip.getDepartment().getNumber());
                    dept.setDescription(dip.getDepartment().getDescription());
                    customer = dip.getDepartment().getCustomer();
                    CustomerLink cust = new CustomerLink(dip.getDepartment().getCustomer().getID());
                    cust.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
                    cust.setName(dip.getDepartment().getCustomer().getName());
                    dept.setCustomerLink(cust);
                    ((UniqueItemPool) uniqueItem).getLastDistributionPointLink().setDepartmentLink(dept);
                    param_delpoint_id = dip.getDeliveryPoint().getID();
                    param_department_id = dept.getID();
                } else if (((UniqueItemPool) uniqueItem).getRelatedCustomer() != null) {
                    customer = ((UniqueItemPool) uniqueItem).getRelatedCustomer();
                    // Replaced by the minimal customer info loaded by ID, and written back to the
                    // item.
                    customer = pdCustomer.getCustomerMinimalInfo(customer.getID());
                    ((UniqueItemPool) uniqueItem).setRelatedCustomer(customer);
                } else {
                    customer = null;
                }

            } else if (uniqueItem instanceof UniqueItemNonPool) {
                if (((UniqueItemNonPool) uniqueItem).getWearerEmployment() != null) {
                    pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
                    param_delpoint_id = ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID();
                    param_department_id = uniqueItem.getDepartment().getID();
                }
                customer = uniqueItem.getCustomer();
            }

            if (deliveryDetermination == 1) {
                // The plant is needed for the route and is loaded only when absent.
                if (uniqueItem.getBusinessUnit().getPlant() == null) {
                    pdBusinessUnit.loadInfoAndPlant(uniqueItem.getBusinessUnit());
                }
                long param_plant_id = uniqueItem.getBusinessUnit().getPlant().getID();
                long param_customer_id = (customer != null ? customer.getID() : -1);
                int param_typeofmerch = uniqueItem.getProduct().getTypeOfMerchandise();
                Date param_date = currentDate;

                ProductListPerCustomer plpc = null;
                // For OR pack contents, the plant comes from the processing unit of the product
                // group. The product list entry is looked up by the pack's product, size and
                // finishing method instead of the item's.
                UniqueORPack uniqueORPack = pdProductORPack.isORPackContents(uniqueItem.getID(), true);
                if (uniqueORPack != null) {
                    pdUniqueORPack.load(uniqueORPack);
                    BusinessUnit bu = pdProduct.getProcessingBUByProductGroup(uniqueItem.getProduct().getID(), param_customer_id);
                    pdBusinessUnit.loadInfoAndPlant(bu);
                    param_plant_id = bu.getPlant().getID();
                    plpc = pdProductListPerCustomer.getProductListPerCustomer(null, param_customer_id, uniqueORPack.getProduct().getID(), uniqueORPack.getSizeDefinition().getID(), uniqueORPack.getFinishingMethod().getID(), -1, false, true);
                } else if (uniqueItem.getPoolItem() == 3) {
                    plpc = pdProductListPerCustomer.getProductListPerCustomer(null, uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(), -1, false, true);
                } else {
                    plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(new Date(System.currentTimeMillis()), uniqueItem, -1, false, true);
                }
                // Without a product list entry no delivery can be determined, so the scan is
                // aborted before any route is stored.
                if (plpc == null) {
                    throw new ServerArchipelException(res.getString("msgScanNoPLPC"));
                }
                long param_plpc_id = plpc.getID();

                long param_distributionpoint_id = uniqueItem.getDistributionPointID();
                String param_log = "N";

                if (uniqueItem.getUniqueItemRoute() != null && uniqueItem.getUniqueItemRoute().getID() > 0) {
                    System.out.println("uniqueItem.getUniqueItemRoute().getPlannedOutDate() = " + uniqueItem.getUniqueItemRoute().getPlannedOutDate() + ", " + (uniqueItem instanceof UniqueItemPool));
                    // With an existing route, only non-pool items are replanned. If there is no
                    // planned out date, the last out date is reused when it is today or later;
                    // otherwise a fresh soil determination is made. A planned out date already in
                    // the past gets a clean determination. Pool items, and items whose planned
                    // date is today or later, keep the route as it is.
                    if (uniqueItem.getUniqueItemRoute().getPlannedOutDate() == null && !(uniqueItem instanceof UniqueItemPool)) {
                        Date lastOutDate = uniqueItem.getUniqueItemRoute().getLastOutDate();
                        if (lastOutDate != null && ABSUtil.compareSQLDates(lastOutDate, currentDate) >= 0) {
                            uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueItem.getUniqueItemRoute().getLastOutDate());
                            uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueItem.getUniqueItemRoute().getLastOutStop());
                            uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueItem.getUniqueItemRoute().getLastOutRoute());
                        } else {
                            UniqueItemRoute uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteSoil(param_plant_id, param_customer_id, param_delpoint_id, param_department_id, param_typeofmerch, param_date, param_plpc_id, param_distributionpoint_id, param_log);
                            uniqueItem.getUniqueItemRoute().setLastInRoute(uniqueitemroute.getLastInRoute());
                            uniqueItem.getUniqueItemRoute().setLastInStop(uniqueitemroute.getLastInStop());
                            uniqueItem.getUniqueItemRoute().setLastInDate(uniqueitemroute.getLastInDate());
                            uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
                            uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueitemroute.getPlannedOutStop());
                            uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueitemroute.getPlannedOutRoute());
                        }
                        pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());

                    } else if (uniqueItem.getUniqueItemRoute().getPlannedOutDate() != null && ABSUtil.compareSQLDates(uniqueItem.getUniqueItemRoute().getPlannedOutDate(), currentDate) < 0 && !(uniqueItem instanceof UniqueItemPool)) {
                        UniqueItemRoute uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteClean(param_plant_id, param_customer_id, param_delpoint_id, param_department_id,
                                param_typeofmerch, param_date, param_plpc_id, param_distributionpoint_id, param_log, false);
                        uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
                        uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueitemroute.getPlannedOutStop());
                        uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueitemroute.getPlannedOutRoute());

                        pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());
                    }
                } else {
                    // Reached when the item has no route or its route ID is not positive. Pool
                    // items take only the last-in fields; non-pool items also take the planned out
                    // date, stop and route.
                    UniqueItemRoute uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteSoil(param_plant_id, param_customer_id, param_delpoint_id, param_department_id,
                            param_typeofmerch, param_date, param_plpc_id, param_distributionpoint_id, param_log);
                    // A missing planned out date is logged but does not stop the scan.
                    if (uniqueitemroute.getPlannedOutDate() == null) {
                        // Element 1 of the stack trace is this method's frame, so the log entry
                        // points at the rewash scan.
                        applicationAccessService.logNoPackdeterminedelivery(this.getSession(),  "NOPACKDETERMDELIVERY", Thread.currentThread().getStackTrace()[1], uniqueItem);
                    }
                    if (uniqueItem instanceof UniqueItemPool) {
                        uniqueItem.getUniqueItemRoute().setLastInRoute(uniqueitemroute.getLastInRoute());
                        uniqueItem.getUniqueItemRoute().setLastInStop(uniqueitemroute.getLastInStop());
                        uniqueItem.getUniqueItemRoute().setLastInDate(uniqueitemroute.getLastInDate());
                    } else {
                        uniqueItem.getUniqueItemRoute().setLastInRoute(uniqueitemroute.getLastInRoute());
                        uniqueItem.getUniqueItemRoute().setLastInStop(uniqueitemroute.getLastInStop());
                        uniqueItem.getUniqueItemRoute().setLastInDate(uniqueitemroute.getLastInDate());
                        uniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
                        uniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueitemroute.getPlannedOutStop());
                        uniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueitemroute.getPlannedOutRoute());
                    }
                    // The route is given the item's ID before create, so it is stored under the
                    // item's key.
                    uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
                    pdUniqueItemRoute.create(uniqueItem.getUniqueItemRoute());
                }
            }
            // For OR pack contents or pool item type 3, an accepted scan registers an OR pack
            // inscan, commits and returns here. Flag storage, scan creation, the outscan undo and
            // the rent stop update below never run on that path.
            if (uniqueItem.getPoolItem() == 3 || pdProductORPack.isORPackContents(uniqueItem.getID()) != null) {
                this.registerInscanORPack(uniqueItem, 4);
                Transaction.commit();
                return;
            }

        }

        // Loads the flag options per dialog that the next line reads under "RewashScan".
        this.getFlagsForMultipleDialogs();
        this.updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("RewashScan"));
        // Stores the flags, including any max-washes flag marked 'I' above, before the scan is
        // created.
        pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());

        scan.setAllFlags(scanFlags);
        // Set the reference to the passed WashingProcess, if available.
        if (washingProcessID > 0) {
            scan.setWashingProcess(new WashingProcess(washingProcessID));
        }

        pdScan.create(scan);
        
        // Undo the Outscan if available (on the rewashing scan).
        if (transactionTypeID == 4L) {
            this.undoOutscan(uniqueItem, transactionTypeID);
        }
        
        // Runs for every scan that reaches this point, accepted or not.
        contractService.setTemporaryRentStopEndDate(uniqueItem, currentDate);
    }

    /**
     * A non-empty list inserts the automatic repair flag. An empty list deletes it only if
     * pointers are recorded. A null list touches no flag. The pointers themselves are always
     * updated at the end.
     */
    public void processRepairPointers(long uniqueItemID, ArrayList repairPointers) throws ServerArchipelException, ScanException {
        Flag flagRepair = this.getAutomaticFlag(3);

        if (flagRepair == null) {
            // With no automatic repair flag configured, nothing can be recorded.
            throw new ScanException(res.getString("msgAuto_flag_for_repair"));
        }

        ArrayList al = new ArrayList();
        UniqueItemFlag uif = new UniqueItemFlag(flagRepair, new Date(System.currentTimeMillis()), res.getString("msgSee_Picture"));
        try {
            if (repairPointers != null && repairPointers.size() > 0) {

                // Free text is taken only from the first entry, and only when it is a
                // RepairPointerInfo; otherwise the default picture hint stays.
                if (repairPointers.get(0) instanceof RepairPointerInfo) {
                    uif.setFreeText(((RepairPointerInfo) repairPointers.get(0)).getFreeText());
                }
                uif.setDbFlag('I');
                al.add(uif);
                pdUniqueItemFlag.storeAll(uniqueItemID, al);
            }
            if (repairPointers != null && repairPointers.size() == 0) {
                // for deleting existing pointers.......
                if (pdUniqueItem.getNoOfRepairPointers(uniqueItemID, flagRepair.getID()) != 0) {
                    uif.setDbFlag('D');
                    al.add(uif);
                    pdUniqueItemFlag.storeAll(uniqueItemID, al);
                }
            }
        } catch (UniqueConstrainedException uce) {
            // The flag already exists, so store it as an update instead
            uif.setDbFlag('U');
            // al still holds the same flag object, so storing it again sends it as an update.
            pdUniqueItemFlag.storeAll(uniqueItemID, al);
        }
        pdUniqueItem.updateRepairPointers(uniqueItemID, flagRepair.getID(), repairPointers);
    }


  /**
   * Dispatches one scan of an item by scan type. If the item is not found and the session was not
   * reconnected, nothing is processed and an empty list is returned. An unknown scan type throws
   * IllegalArgumentException.
   */
  public ArrayList processScan(long uiID, ArrayList scanFlags, int scantype, boolean accept, String cleanroomBatchNumber,
      Date inscanDate, long qualityTestType_ID, long pickListID, long employeeID, long washingProcessID, Date outscanDate, long outgoingRouteID,
      Date outgoingRouteDate, long outgoingStopId, CleanroomBatch cleanroomBatch, final String customerContainer, final double productWeight, final long sterilizationDate, final long dpForPool, final long deliveryLoadID) throws ServerArchipelException, ScanException {
    ArrayList printQueuesToReturn = new ArrayList();
    try {
        DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("dd-MMM-yyyy HH:mm:ss.SSS");
        if (AppServer.getInstance().isScansExtraloggingEnabled()) {
            ExceptionHandlerServer.addToLog("START PROCESS SCAN: " + uiID + " SCAN TYPE: " + scantype
                    + " TIME: " + LocalDateTime.now().format(dateFormat));
        }
        UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
        // After a reconnect, a missing item is reported with the host and port and a request to
        // scan again, instead of being skipped silently.
        if ((currentUniqueItem == null) && getSession().isReconnected()) {
            throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber()
                                           + ". " + res.getString("msgScanAgain"));
        }
        if (currentUniqueItem == null) {
            return printQueuesToReturn;
        }
        
        ArrayList allFlags = pdUniqueItemFlag.loadAll(uiID, true);
        currentUniqueItem.setAllUniqueItemFlags(allFlags);

        switch (scantype) {
            case 1:
                setInscanDate(inscanDate);
                this.processInScan(currentUniqueItem, scanFlags, accept, null, null, false,
                                   false, cleanroomBatch, customerContainer, productWeight, sterilizationDate, dpForPool);
                // The caller's inscan date applies to this one inscan only. It is then reset to
                // now, so later scans on this instance don't reuse it.
                setInscanDate(new Date(Calendar.getInstance().getTime().getTime()));
                break;
            case 2:
                processOutScan(currentUniqueItem, scanFlags, accept, false, 0L, cleanroomBatchNumber, 2, 
                               outgoingRouteID, outgoingRouteDate, outgoingStopId, customerContainer, productWeight, deliveryLoadID);
                break;
            // These types do no processing here. They differ only in whether the item is removed
            // afterwards.
            case 3:
            case 14:
            case 23:
            case 25:
            case 26:
                break;
            case 4:
                processRewashScan(currentUniqueItem, scanFlags, accept, employeeID, washingProcessID);
                break;
            case 5:
                processLateScan(currentUniqueItem, scanFlags, accept);
                break;
            case 6:
                processCheckPointScan(currentUniqueItem, scanFlags, accept, qualityTestType_ID);
                break;
            case 10:
                processRepairPointers(uiID, scanFlags);
                break;
            case 15:
                // Only type 15 fills the returned print queues; every other type returns an empty
                // list. Types 15, 16, 39 and 40 cast to UniqueItemPool, so a non-pool item throws
                // ClassCastException there.
                printQueuesToReturn = processActiveStockOutScan((UniqueItemPool) currentUniqueItem, scanFlags, accept, false);  
                break;
            case 16:
                processOutScanPerRoute((UniqueItemPool) currentUniqueItem, scanFlags, accept, false);
                break;
            case 17:
                processBundleSortScan(currentUniqueItem, scanFlags, accept);
                break;
            case 18:
                processDepositStockScan(currentUniqueItem, scanFlags, accept);
                break;
            case 22:
                processOutScan(currentUniqueItem, scanFlags, accept, false, 0L, null, outscanDate, 22);
                break;
            case 24:
                processPickingScan(currentUniqueItem, scanFlags, accept, pickListID);
                break;
            case 39:
                processOutscanBulkPutUpByRoute((UniqueItemPool) currentUniqueItem, scanFlags, accept, false);
                break;
            case 40:
                processOutscanFullLoad((UniqueItemPool) currentUniqueItem);
                break;
            default:
                throw new IllegalArgumentException("Scan Type " + scantype + " not known !!!");
        }

        // Types 15, 14, 18, 25 and 26 keep the item. Every other type, including the no-op types 3
        // and 23, passes it to removeUI after processing.
        if ((scantype != 15)
                && (scantype != 14)
                && (scantype != 18)
                && (scantype != 25)
                && (scantype != 26)) {
            removeUI(currentUniqueItem);
        }

        if (AppServer.getInstance().isScansExtraloggingEnabled()) {
            ExceptionHandlerServer.addToLog("END PROCESS SCAN: " + currentUniqueItem.getPrimaryID() + " SCAN TYPE: " + scantype
                    + " TIME: " + LocalDateTime.now().format(dateFormat));
            ExceptionHandlerServer.addToLog("=====================================================================");
        }
      } catch (ServerArchipelException ex) {
        ExceptionHandlerServer.handle(ex);
      }
    return printQueuesToReturn;
  }

  /**
   * Same dispatch as processScan but for fewer scan types; 17, 39 and 40 throw here. Returns the
   * item's route, creating and loading one if the item has none, or null if no item is found.
   */
  public UniqueItemRoute processScanforHolidayLogistics(long uiID, ArrayList scanFlags, int scantype, boolean accept, String cleanroomBatchNumber,
      Date inscanDate, String primaryID) throws ServerArchipelException, ScanException {
    // These fixed values are passed to the handlers in place of the parameters that processScan
    // receives.
    long qualityTestType_ID=-1;
    long pickListID=-1;
    long employeeID=-1;
    long washingProcessID=-1;
    Date outscanDate=null;
    long outgoingRouteID=-1;
    Date outgoingRouteDate=null;
    long outgoingStopId=-1;
    UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
    if ((currentUniqueItem == null) && getSession().isReconnected()) {
      throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber()
                                     + ". " + res.getString("msgScanAgain"));
    }
    if (currentUniqueItem == null) {
      // Falls back to a lookup by primary ID in the current business unit. For non-pool items,
      // their non-pool data is loaded as well.
      currentUniqueItem = getUniqueItemByIDCode(getSession().getCurrentBusinessUnit().getID(), primaryID, false, true, false);
      if(currentUniqueItem instanceof UniqueItemNonPool) pdUniqueItemNonPool.load((UniqueItemNonPool) currentUniqueItem);
    }
    // The item is reloaded for this scan type by primary ID, replacing whichever instance was
    // found above.
    currentUniqueItem = getUniqueItemForScan(currentUniqueItem.getPrimaryID(), getSession().getCurrentBusinessUnit().getID(), scantype, -1L);
    if(currentUniqueItem!=null && currentUniqueItem.getUniqueItemRoute()==null){
      currentUniqueItem.setUniqueItemRoute(new UniqueItemRoute(currentUniqueItem.getID()));
      pdUniqueItemRoute.load(currentUniqueItem.getUniqueItemRoute());
    }
      
    ArrayList allFlags = pdUniqueItemFlag.loadAll(uiID, true);
    // Existing flags are kept when loadAll returns null.
    if (allFlags != null) {
        currentUniqueItem.setAllUniqueItemFlags(allFlags);
    }
    switch (scantype) {
        case 1:
            setInscanDate(inscanDate);
            this.processInScan(currentUniqueItem, scanFlags, accept, null, null, 0.0);
            setInscanDate(new Date(Calendar.getInstance().getTime().getTime()));
            break;
        case 2:
            processOutScan(currentUniqueItem, scanFlags, accept, false, 0L, cleanroomBatchNumber, 2, outgoingRouteID, outgoingRouteDate, outgoingStopId, null, 0.0, -1L);
            break;
        case 3:
        case 14:
        case 23:
        case 25:
        case 26:
            break;
        case 4:
            processRewashScan(currentUniqueItem, scanFlags, accept, employeeID, washingProcessID);
            break;
        case 5:
            processLateScan(currentUniqueItem, scanFlags, accept);
            break;
        case 6:
            processCheckPointScan(currentUniqueItem, scanFlags, accept, qualityTestType_ID);
            break;
        case 10:
            processRepairPointers(uiID, scanFlags);
            break;
        case 15:
            processActiveStockOutScan((UniqueItemPool) currentUniqueItem, scanFlags, accept, false);
            break;
        case 16:
            processOutScanPerRoute((UniqueItemPool) currentUniqueItem, scanFlags, accept, false);
            break;
        case 18:
            processDepositStockScan(currentUniqueItem, scanFlags, accept);
            break;
        case 22:
            this.processOutScan(currentUniqueItem, scanFlags, accept, false, 0L, null, outscanDate, 22);
            break;
        case 24:
            processPickingScan(currentUniqueItem, scanFlags, accept, pickListID);
            break;
        default:
            throw new IllegalArgumentException("Scan Type " + scantype + " not known !!!");
    }

    if (scantype != 15 && scantype != 14 && scantype != 18 && scantype != 25 && scantype != 26) {
        removeUI(currentUniqueItem);
    }

    if(currentUniqueItem!=null) return currentUniqueItem.getUniqueItemRoute(); else return null;
  }

  /**
   * Records a stock correction scan with the given reason. If the item is not found and the
   * session was not reconnected, nothing happens.
   */
  public void processStockCorrectionUnique(long uiID, boolean changeLocation, ReasonCode reason) throws Exception {
    UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
    if ((currentUniqueItem == null) && getSession().isReconnected()) {
      throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber()
                                     + ". " + res.getString("msgScanAgain"));
    }
    if (currentUniqueItem != null) {
      currentUniqueItem.setLastScanDate(new Timestamp(System.currentTimeMillis()));
      long transactionTypeID = 84L;
      Scan scan = currentUniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
      scan.setReasonCode(reason);

      // Modifications are loaded before the copy so the old snapshot shares the same list.
      currentUniqueItem.setAllUniqueItemModifications(pdUniqueItem.loadAllModifications(currentUniqueItem.getID()));
      if (changeLocation) {
        // The current item gets the new location. The copy gets its own fixed info reset to the
        // old location, so the stock room service sees both the before and after state.
        currentUniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(stockRoomLocation);
        UniqueItem oldUniqueItem = (UniqueItem) currentUniqueItem.makeCopy();
        oldUniqueItem.setAllUniqueItemModifications(currentUniqueItem.getAllUniqueItemModifications());
        oldUniqueItem.setUniqueItemFixedInfo((UniqueItemFixedInfo) currentUniqueItem.getUniqueItemFixedInfo().makeCopy());
        oldUniqueItem.getUniqueItemFixedInfo().setStockRoomLocation(currentStockRoomLocation);

        stockRoomService.updateStockInfoForUniqueItem(oldUniqueItem, currentUniqueItem, transactionTypeID, reason, true);
      }
      scan.setScanTimestamp(new Timestamp(System.currentTimeMillis() + 1000L)); // one second ahead of the current time
      pdScan.create(scan);
      pdUniqueItem.storeInfo(currentUniqueItem);
      // Fixed info is stored only when the location changed.
      if (changeLocation) {
        pdUniqueItemFixedInfo.storeInfo(currentUniqueItem.getUniqueItemFixedInfo());
      }
    }
  }

  /**
   * Moves the item into the active stock location with stay (1, 34), records a scan with
   * transaction type 7, and finishes with procedureQuitMat.
   */
  public void processStorageScan(long uiID, ArrayList scanFlags, ActiveStockLocation activeStockLocation)
          throws ServerArchipelException, ScanException {
    UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
    if ((currentUniqueItem == null) && getSession().isReconnected()) {
      throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber()
                                     + ". " + res.getString("msgScanAgain"));
    }
    Timestamp currentDate = new Timestamp(System.currentTimeMillis());
    long uniqueItemActualStayID = AppServer.getInstance().getStayID(1, 34, getSession().getLocale());
    Stay stay = new Stay(uniqueItemActualStayID);
    currentUniqueItem.setActiveStockLocation(activeStockLocation);
    currentUniqueItem.setLastScanDate(currentDate);
    // The previous stay must be saved before the stay is overwritten, because the scan below
    // copies both.
    currentUniqueItem.setPrevStay(currentUniqueItem.getStay());
    currentUniqueItem.setStay(stay);
    currentUniqueItem.setStayChangeDate(currentDate);
    pdUniqueItem.store(currentUniqueItem);
   if (currentUniqueItem.getUniqueItemRoute() != null) {
       // Storing clears the planned outgoing route and date.
       currentUniqueItem.getUniqueItemRoute().setPlannedOutRoute(null);
       currentUniqueItem.getUniqueItemRoute().setPlannedOutDate(null);
       pdUniqueItemRoute.store(currentUniqueItem.getUniqueItemRoute());
    }
        // store flags
    getFlagsForMultipleDialogs(); //fill the flagOptionsPerDialog HashMap
    // Flags are updated with the options of the "CheckPointScan" dialog.
    updateFlagsList(currentUniqueItem, scanFlags, flagOptionsPerDialog.get("CheckPointScan"));
    pdUniqueItemFlag.storeAll(currentUniqueItem.getID(), currentUniqueItem.getAllUniqueItemFlags());

    // add the scan
    Scan scan = new Scan();
    scan.setScanTimestamp(currentDate);
    scan.setBusinessUnit(currentUniqueItem.getBusinessUnit());
    scan.setPrimaryID(currentUniqueItem.getPrimaryID());
    scan.setUniqueItemLink(new UniqueItemLink(currentUniqueItem.getID()));
    scan.setSecondaryID(currentUniqueItem.getSecondaryID());
    if (currentUniqueItem.getRelatedCustomer() != null) {
      scan.setCustomerLink(new CustomerLink(currentUniqueItem.getRelatedCustomer().getID()));
    }
    scan.setProductLink(new ProductLink(currentUniqueItem.getProduct().getID()));
    scan.setSizeDefinitionLink(new SizeDefinitionLink(currentUniqueItem.getSizeDefinition().getID()));
    scan.setStay(currentUniqueItem.getStay());
    scan.setPrevStay(currentUniqueItem.getPrevStay());
    scan.setScanStation(getSession().getWorkstationCode());
    scan.setStatus(currentUniqueItem.getStatus());
    scan.setIssueDate(currentUniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
    scan.setTransactionType(new TransactionType(7L));
    if (currentUniqueItem.getUniqueItemRoute() != null) {
      scan.setRoute(currentUniqueItem.getUniqueItemRoute().getLastInRoute());
    }
    scan.setCustomerOwned(currentUniqueItem.isCustomerOwned());
    scan.setQualityGrade(currentUniqueItem.getUniqueItemFixedInfo().getQualityGrade());
    java.util.Date today = new java.util.Date(System.currentTimeMillis());
    // The week-based year is used so that year and week stay consistent around the turn of the
    // year.
    scan.setYear(ABSUtil.getYearNumberOfWeek(today));
    scan.setWeek(ABSUtil.getWeekNumber(today));
    scan.setDayNo(ABSUtil.getABSDayOfWeek(today));
    scan.setAllFlags(scanFlags);
    pdScan.create(scan);

    // Runs last, after the item, route, flags and scan have been stored.
    procedureQuitMat(currentUniqueItem);
  }

  public void processTreatmentScan(long uiID, boolean accept, ArrayList scanFlags, ArrayList registeredTreatments, String batchNumber, Date treatmentDate) throws ServerArchipelException, ScanException {
    UniqueItem uniqueItem = getCurrentUniqueItem(uiID);
    if (uniqueItem == null && getSession().isReconnected()) {
      throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber()
              + ". " + res.getString("msgScanAgain"));
    }
    boolean scanByRoute = this.isScanByRoute();
    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    if (uniqueItem != null) {
      if (accept) {
          // The stay moves to the treated stay. The exception is company code POS with the item
          // already in stay (1, 20): there the stay and stay change date are left as they are. The
          // last scan date is updated either way.
          if (!CustomerCode.POS.getCode().equals(companyCode) || uniqueItem.getStay().getID() != AppServer.getInstance().getStayID(1, 20, getSession().getLocale())) {
              uniqueItem.setPrevStay(uniqueItem.getStay());

              uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID(1, 38, getSession().getLocale())));

              uniqueItem.setStayChangeDate(timestamp);
          }
          uniqueItem.setLastScanDate(timestamp);

          pdUniqueItem.storeInfo(uniqueItem);

          // add the scan        
          Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 63L);

          scan.setQualityTestType(null);
          scan.setReasonCode(null);
          // For pool items, the customer link is replaced by the last customer, or left null if
          // there is none. Non-pool items have their deposit stock location cleared instead.
          if (uniqueItem instanceof UniqueItemPool) {
            scan.setCustomerLink(null);
            DistributionPointLink distributionPointLink = ((UniqueItemPool) uniqueItem).getLastDistributionPointLink();
            Customer customer = ((UniqueItemPool) uniqueItem).getLastCustomer();
            if (customer != null) {
              scan.setCustomerLink(new CustomerLink(customer.getID()));
            }
            scan.setDistributionPointLink(distributionPointLink);
          } else {
            ((UniqueItemNonPool) uniqueItem).setDepositStockLocation("");
            pdUniqueItemNonPool.storeInfo((UniqueItemNonPool) uniqueItem);
          }

          if (uniqueItem.getUniqueItemRoute() != null) {
            scan.setRoute(uniqueItem.getUniqueItemRoute().getPlannedOutRoute());

          }

          // The route's ID must equal the item ID before createOrStoreInscan is called.
          if (scanByRoute && uniqueItem.getUniqueItemRoute() != null) {
            uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
            pdUniqueItemRoute.createOrStoreInscan(uniqueItem.getUniqueItemRoute());
          }
          getFlagsForMultipleDialogs(); //fill the flagOptionsPerDialog HashMap

          updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("TreatmentScan"));
          pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
          scan.setAllFlags(scanFlags);

          scan.setBatchnumber(batchNumber);

          // Each registered treatment gets its own scan row, carrying that treatment type.
          // Afterwards, the item's flags for all of those treatment type IDs are removed in one
          // call. A null or empty list produces a single scan with no treatment type.
          if (registeredTreatments != null && registeredTreatments.size() > 0) {
            ArrayList toBeRemoved = new ArrayList();
            Iterator it = registeredTreatments.iterator();
            TreatmentScan ts = null;
            while (it.hasNext()) {
              ts = (TreatmentScan) it.next();
              scan.setTreatmentType(ts.getTreatmentType());
              // The same Scan object is reused for every treatment, and its ID is overwritten on
              // each pass. The treatment scan must therefore be linked and created in this same
              // iteration, before the next create changes the ID.
              scan.setID(pdScan.create(scan));

              ts.setScan(scan);
              pdTreatmentScan.create(ts);

              // Collected IDs are passed to removeForTreatmentTypeIDs after the loop.
              toBeRemoved.add(Long.valueOf(ts.getTreatmentType().getID()));
            }

            pdUniqueItemFlag.removeForTreatmentTypeIDs(uiID, toBeRemoved);
          } else {
            // add the scan
            scan.setTreatmentType(null);
            scan.setID(pdScan.create(scan));
          }

      } else {
        // add the scan
        Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 0);
        scan.setQualityGrade(null);
        scan.setReasonCode(null);
        updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("TreatmentScan"));
        scan.setAllFlags(scanFlags);
        pdScan.create(scan);
      }
    }
  }


    /**
     * Adds the scanned unique item to the current bundle, or records a not accepted scan.
     *
     * @param uiID     the unique item ID
     * @param scanFlags the flags on the item
     * @param accept   true if the outscan must be accepted
     * @param maxQuantity maximum quantity
     * @param customerID the customer of the bundle
     * @throws ServerArchipelException if a database operation fails
     * @throws ScanException           if there is an exception found during the outscan process
     */
    public void processUniqueBundle(long uiID, ArrayList scanFlags, boolean accept, int maxQuantity, long customerID) throws ServerArchipelException, ScanException {
        UniqueItem uniqueItem = getCurrentUniqueItem(uiID);

        // A reconnected session no longer holds the unique item, so the user is asked to scan
        // again instead of continuing.
        if (uniqueItem == null && getSession().isReconnected()) {
            throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber() + ". " + res.getString("msgScanAgain"));
        }

        char countWashesAt = getCountWashesAt();
        // stayIDPrev is read here, before the stay is changed to BUNDLED below, so the INSCAN
        // BUNDLE block at the end sees the stay the item had before this scan.
        long stayIDPrev = uniqueItem.getStay().getID();
        long stayIDOutscan = AppServer.getInstance().getStayID(1, 20, getSession().getLocale()); // OUTSCAN

        int settingInscanBundle = getInscanBundle();

        if (accept) {
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            Date currentDate = new Date(System.currentTimeMillis());

            // Each business unit and workstation has at most one open bundle, stored under the
            // pseudo code "Dummy" plus the workstation code. It is reused before a new one is
            // created.
            if (currentUniqueBundle == null) {
                currentUniqueBundle = pdUniqueBundle.getUniqueBundleIDCode(getSession().getCurrentBusinessUnit().getID(), "Dummy" + getSession().getWorkstationCode());
            }

            if (currentUniqueBundle == null) {
                // Pseudo idcode instead of a real id (unknown at this point)
                currentUniqueBundle = new UniqueBundle();
                currentUniqueBundle.setBusinessUnit(getSession().getCurrentBusinessUnit());
                currentUniqueBundle.setPrimaryID("Dummy" + getSession().getWorkstationCode());
                currentUniqueBundle.setCreationDate(currentDate);
                if (customerID > 0) currentUniqueBundle.setCustomer(new Customer(customerID));
                currentUniqueBundle.setStatus(new Status(AppServer.getInstance().getStatusID("BN", "10", getSession().getLocale())));
                currentUniqueBundle.setStay(new Stay(AppServer.getInstance().getStayID(4, 10, getSession().getLocale())));
                currentUniqueBundle.setProduct(uniqueItem.getProduct());
                currentUniqueBundle.setSizeDefinition(uniqueItem.getSizeDefinition());
                currentUniqueBundle.setFinishingMethod(uniqueItem.getFinishingMethod());
                currentUniqueBundle.setContentsType("U");
                currentUniqueBundle.setQuantity(1);
                currentUniqueBundle.setMaxQuantity(maxQuantity);
                // The ID returned by create is stored on the bundle so that the item link created
                // below points to the stored bundle.
                currentUniqueBundle.setID(pdUniqueBundle.create(currentUniqueBundle));
            } else { // update quantity
                // Each accepted item adds one to the bundle quantity. The max quantity is
                // overwritten with the value passed on this call.
                currentUniqueBundle.setQuantity(currentUniqueBundle.getQuantity() + 1);
                currentUniqueBundle.setMaxQuantity(maxQuantity);
                pdUniqueBundle.storeInfo(currentUniqueBundle);
            }

            currentUniqueBundle.addUniqueItem(uniqueItem);

            UniqueBundleItemLink ubil = new UniqueBundleItemLink();
            ubil.setUniqueBundle(currentUniqueBundle);
            ubil.setUniqueItem(uniqueItem);
            ubil.setBundleScanDate(timestamp);
            pdUniqueBundleItemLink.create(ubil);

            long stayID = AppServer.getInstance().getStayID(1, 39, getSession().getLocale()); // BUNDLED

            uniqueItem.setLastScanDate(timestamp);
            uniqueItem.setUniqueBundle(currentUniqueBundle);

            // The previous stay must be saved before the stay is replaced, because the washes
            // check below reads it.
            uniqueItem.setPrevStay(uniqueItem.getStay());
            uniqueItem.setStay(new Stay(stayID)); // BUNDLED
            uniqueItem.setStayChangeDate(timestamp);
            // A pool item leaves its distribution point when bundled. The point is kept as the
            // last distribution point link, which the on site inventory step below reads.
            if (uniqueItem instanceof UniqueItemPool) {
                if (((UniqueItemPool) uniqueItem).getDistributionPoint() != null) {
                    ((UniqueItemPool) uniqueItem).setLastDistributionPointLink(new DistributionPointLink(((UniqueItemPool) uniqueItem).getDistributionPoint().getID()));
                }
                ((UniqueItemPool) uniqueItem).setDistributionPoint(null);
            }

            // A wash is counted only when washes are counted at inscan ('I') and the item comes
            // back from the outscan stay.
            if (uniqueItem.getPrevStay().getID() == stayIDOutscan && countWashesAt == 'I') {
                uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);
            }

            Scan scan = null;
            scan = uniqueItem.makeScan(getSession().toUserSession(), 61L);
            scan.setReasonCode(null);
            pdUniqueItem.storeInfo(uniqueItem);
            // The dialog flag options must be loaded before updateFlagsList reads the "OutScan"
            // entry.
            getFlagsForMultipleDialogs();
            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
            // The item flags are stored after the list has been updated from the scanned flags.
            pdUniqueItemFlag.storeAll(uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags());
            scan.setAllFlags(scanFlags);
            pdScan.create(scan);

        } else {
            // Outscan not accepted: record the scan without quality grade and reason code

            Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 0L);
            scan.setQualityGrade(null);
            scan.setReasonCode(null);
            updateFlagsList(uniqueItem, scanFlags, flagOptionsPerDialog.get("OutScan"));
            scan.setAllFlags(scanFlags);
            pdScan.create(scan);
        }

        //To create a positive entry in on site inventory adjustment when INSCAN BUNDLE is set
        if (settingInscanBundle == 1) {
            // This block runs whether or not the scan was accepted, but only for items whose stay
            // before this call was the outscan stay.
            if (stayIDPrev == stayIDOutscan) {
                boolean recOnSiteInv = AppServer.getInstance().getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");
                Date today = new Date(System.currentTimeMillis());
                if (recOnSiteInv) {
                    DistributionPoint dip = null;
                    Customer cust = null;
                    // For accepted scans the link read here is the one just set above. Non pool
                    // items, or pool items without a last link, get no on site adjustment.
                    if (uniqueItem instanceof UniqueItemPool && ((UniqueItemPool) uniqueItem).getLastDistributionPointLink() != null) {
                        dip = new DistributionPoint(((UniqueItemPool) uniqueItem).getLastDistributionPointLink().getID());
                        pdDistributionPoint.loadRelatedInfo(dip);
                        cust = dip.getDepartment().getCustomer();
                    }
                    if (dip != null) {
                        pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(today, cust.getID(), dip.getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(), 5, null, -1);
                    }
                }
                // Keep track of difference in nr of items delivered to a cost center/workstation
                // and actually shipped out on a route
                Customer customer = uniqueItem.getCustomer();
                DistributionPoint initialdip = null;
                if (uniqueItem instanceof UniqueItemPool) {
                    initialdip = ((UniqueItemPool) uniqueItem).getLastDistributionPoint();
                }

                ProductListPerCustomer plpc = null;
                // When the item has no customer, the customer of the last distribution point's
                // department is used instead.
                if (customer == null && initialdip != null) {
                    pdDistributionPoint.loadRelatedInfo(initialdip);
                    if (initialdip.getDepartment() != null && initialdip.getDepartment().getCustomer() != null) {
                        customer = initialdip.getDepartment().getCustomer();
                    }
                }
                if (customer != null) plpc = pdProductListPerCustomer.getProductListPerCustomer(today, customer.getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID(), -1, false, true);

                // plpc stays null when no customer could be found.
                createDeliveryVariation(uniqueItem, plpc, initialdip, false, null);
            }
        }
    }

    /**
     * Executes the check part of the chip code for contents process of the issue bag.
     *
     * @param uniqueItemID the updated unique item ID
     * @param idCode       the input ID-Code
     * @param wi           the current wearer inventory.
     * @throws ServerArchipelException if a database operation fails
     */
    public void processChipCodeForIssuebagContentsScan(long uniqueItemID, String idCode, WearerInventory wi) throws ServerArchipelException {

        // update the circulation inventory
        pdWearerInventory.updateWearerInventoryForIssuebagContentsScan(getSession().getCurrentBusinessUnit().getID(), idCode, wi);

        // A value of -1 means no item has this ID code. An existing item is removed so the new non
        // pool item can be created with the same code.
        long uiID = pdUniqueItem.getUniqueItemID(idCode);
        if (uiID != -1) {
            // remove the unknown garment
            pdUniqueItem.remove(uiID);
            // remove the unknown non pool garment
            try {
                // The item may be a pool item without a non pool row, so a failing remove is
                // ignored.
                pdUniqueItemNonPool.remove(uiID);
            } catch (ServerArchipelException se) {
                // no non pool item for this id 
            }
        }

        //make the new uniqueitem
        makeUniqueItemForIssueBagContentsScan(idCode, wi);

        // circinv +1
        pdWearerInventory.loadInfo(wi);
        wi.setCircInventory(wi.getCircInventory() + 1);
        pdWearerInventory.storeInfo(wi);
    }

    /**
     * Creates a unique item (non pool item) for the scanned idcode.
     * Puts this id-code in the wearerinventory
     *
     * @param idCode the id-code of the scanned un-known item.
     * @param wi     the wearer Inventory.
     * @throws ServerArchipelException if a database operation fails
     */
    public void makeUniqueItemForIssueBagContentsScan(String idCode, WearerInventory wi) throws ServerArchipelException {
        Timestamp todayTimestamp = new Timestamp(System.currentTimeMillis());
        Status statusInCirc = new Status(AppServer.getInstance().getStatusID("UI", "20", getSession().getLocale()));
        Stay stayInStock = new Stay(AppServer.getInstance().getStayID(1, 30, getSession().getLocale()));
        Date todayDate = new Date(System.currentTimeMillis());

        // -1L is a placeholder ID until create stores the item.
        UniqueItem uniqueItem = new UniqueItemNonPool(-1L);

        BusinessUnit bu = new BusinessUnit(pdCustomerActivities.getProcessBUForProduct(wi.getWearerEmployment().getWearer().getCustomer().getID(), wi.getProduct().getID()));

        uniqueItem.setBusinessUnit(bu);
        uniqueItem.setPrimaryID(idCode);
        uniqueItem.setStatus(statusInCirc);
        uniqueItem.setPrevStatus(null);
        uniqueItem.setStatusChangeDate(todayTimestamp);
        uniqueItem.setStay(stayInStock);
        uniqueItem.setPrevStay(null);
        uniqueItem.setStayChangeDate(todayTimestamp);
        uniqueItem.setPlannedDeliveryDate(null);
        uniqueItem.setLastInScanDate(null);
        uniqueItem.setLastOutScanDate(null);
        uniqueItem.setLastScanDate(todayTimestamp);
        uniqueItem.setProduct(wi.getProduct());
        uniqueItem.setSizeDefinition(wi.getSizeDefinition());
        uniqueItem.setFinishingMethod(wi.getFinishingMethod());
        uniqueItem.setPoolItem(2);
        uniqueItem.setWashesTotal(0);
        uniqueItem.setRepairsTotal(0);
        uniqueItem.setRewashTotal(0);
        uniqueItem.setCustomerOwned(false);
        uniqueItem.setRelatedCustomer(null);
        uniqueItem.setDeliveryFromStock(false);
        uniqueItem.setStartRentFrom(0);
        uniqueItem.setResidualValue(0d);
        uniqueItem.setSubstituteProduct(null);
        uniqueItem.setSubstituteSizeDefinition(null);
        uniqueItem.setBatchNumber(wi.getRemark());
        uniqueItem.setIdCodeSequenceNumber(1);

        UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo();

        uniqueItemFixedInfo.setPurchaseDate(todayDate);
        uniqueItemFixedInfo.setLastOnStockDate(null);
        uniqueItemFixedInfo.setFirstIssueDate(todayDate);
        uniqueItemFixedInfo.setLastIssueDate(todayDate);
        uniqueItemFixedInfo.setNumberOfIssues(1);
        uniqueItemFixedInfo.setEndDateFullRent(ABSUtil.getABSMaxDate());
        uniqueItemFixedInfo.setQualityGrade(pdQualityGrade.getQualityGradeForHighPriority(true, false));
        uniqueItemFixedInfo.setDaysInCircPrevIssue(0);
        uniqueItemFixedInfo.setDaysInStockPrevious(0);

        Supplier defaultSupplier = null;
        // With the ADVANCEDPURCHASING module, the supplier comes from the stock room service.
        // Otherwise the product's own supplier is used.
        if (hasAdvancedPurchasing(bu)) {
            defaultSupplier = stockRoomService.getProductDefaultSupplierForAdvancePurchasing(bu.getID());
        } else {
            defaultSupplier = wi.getProduct().getSupplier();
        }
        uniqueItemFixedInfo.setSupplier(defaultSupplier);
        uniqueItemFixedInfo.setPurchasePrice(0d);
        // The currency is always taken from the product's supplier, even when a different default
        // supplier was chosen above.
        uniqueItemFixedInfo.setCurrency(wi.getProduct().getSupplier().getCurrency());
        uniqueItemFixedInfo.setIssuedByWorkOrder(null);
        uniqueItemFixedInfo.setReasonCode(new ReasonCode(pdReasonCode.getDefaultReasonForGarment()));
        uniqueItemFixedInfo.setRemark(null);
        uniqueItemFixedInfo.setTemporaryID(true);

        uniqueItem.setUniqueItemFixedInfo(uniqueItemFixedInfo);

        ((UniqueItemNonPool) uniqueItem).setWearerEmployment(wi.getWearerEmployment());
        ((UniqueItemNonPool) uniqueItem).setWearerInventory(wi);
        ((UniqueItemNonPool) uniqueItem).setGarmentSequenceNumber(scanService.getNextSequenceWI(wi.getID()));

        pdUniqueItem.create(uniqueItem);

        Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 71L);
        scan.setWearerEmploymentLink(new WearerEmploymentLink(wi.getWearerEmployment().getID()));
        scan.setDistributionPointLink(new DistributionPointLink(wi.getWearerEmployment().getDistributionPoint().getID()));
        scan.setBatchnumber(wi.getRemark());

        pdScan.create(scan);
    }

    /**
     * A failed module lookup is logged and treated as the module being absent.
     */
    private boolean hasAdvancedPurchasing(BusinessUnit bu) {

        boolean hasADVANCEDPURCHASING = false;
        try {
            hasADVANCEDPURCHASING = AppServer.getInstance().hasModule(bu.getPlant().getCode(), "ADVANCEDPURCHASING");
        } catch (Exception ex) {
            hasADVANCEDPURCHASING = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        return hasADVANCEDPURCHASING;
    }

    /**
     * Executes the outscan part of the container scan process.
     *
     * @param transactionTypeID the values of the transaction type ID.
     * @param last_pnNumber    the value of last note number.
     * @param distribPointID    the value of distribution point.
     * @throws ServerArchipelException if a database operation fails
     */
    public void processContainerScanForOutscan(long transactionTypeID, long last_pnNumber, long distribPointID) throws ServerArchipelException {
        // Any failure here is passed to ExceptionHandlerServer.handle instead of being thrown
        // directly from this method.
        try {
            //set the current date/time from the system.
            Timestamp currentDate = new Timestamp(System.currentTimeMillis());
            Stay stay = new Stay(AppServer.getInstance().getStayID(2, 20, getSession().getLocale()));

            //set all value for the current container instance.

            currentContainer.setLastBusinessUnit(currentContainer.getBusinessUnit());
            currentContainer.setBusinessUnit(getSession().getCurrentBusinessUnit());

            if (currentContainer.getDistributionPoint() != null) {
                currentContainer.setLastDistributionPoint(new DistributionPointLink(currentContainer.getDistributionPoint().getID()));
            }
            // The previous stay is saved before the stay is replaced, so the comparison below
            // reads the stay the container had before this outscan.
            currentContainer.setPrevStay(currentContainer.getStay());
            currentContainer.setStay(stay);
            currentContainer.setStayChangeDate(currentDate);
            currentContainer.setLastOutScanDate(currentDate);

            if (currentContainer.getPrevStay().getID() == stay.getID()) {
                currentContainer.setNumberOfDaysAtCustPrev(currentContainer.getNumberOfDaysAtCustPrev() + ABSUtil.getDaysBetween(new Date(currentDate.getTime()), new Date(currentContainer.getLastOutScanDate().getTime())));
            }

            currentContainer.setLastNoteNumber(last_pnNumber);
            currentContainer.setDistributionPoint(new DistributionPoint(distribPointID));
            // Every outscan counts as one more shipment.
            currentContainer.setNumberOfShipments(currentContainer.getNumberOfShipments() + 1);

            //store the current container instance with changeed values.
            pdContainer.storeInfo(currentContainer);

            ContainerScan scan = currentContainer.makeScan(getSession().toUserSession(), transactionTypeID);
            pdContainerScan.create(scan);

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    /**
     * Records a stock inventory scan for the unique item, or moves it to the INSPECT location
     * when it is found in another location.
     *
     * @param ui    the scanned unique item
     * @param srlID the stock room location being counted
     * @throws Exception if the processing fails
     */
    public void processUniqueItemForStockInventory(UniqueItem ui, long srlID) throws Exception {
        ArrayList uniqueItemList = new ArrayList();
        uniqueItemList.add(ui.getID());

        // The INSPECT location is looked up inside the item's current stock room, so the item is
        // moved within that stock room only.
        long srlInspectID = pdStockRoomLocation.getStockRoomLocationID(ui.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID(), "INSPECT", "INSPECT");
        long reasonCodeID = ui.getUniqueItemFixedInfo().getReasonCode().getID();

        // Items already in an INSPECT location are left as they are, and no scan is recorded.
        if (pdStockRoomLocation.checkLocationTypeForStockRoomLocation(ui.getUniqueItemFixedInfo().getStockRoomLocation().getID(), "INSPECT")) {
            return;
        }

        boolean sameLocation = srlID == ui.getUniqueItemFixedInfo().getStockRoomLocation().getID();
        if (!sameLocation) {
            Date today = new Date(System.currentTimeMillis());
            // The item is moved only when its location's last inventory check is later than 90
            // days before today. For example, a check 30 days ago leads to a move. A check 120
            // days ago, or none at all, records nothing.
            if (ui.getUniqueItemFixedInfo().getStockRoomLocation().getDateLastInvCheck() != null && ABSUtil.compareSQLDates(ui.getUniqueItemFixedInfo().getStockRoomLocation().getDateLastInvCheck(), ABSUtil.getDatePlusDays(today, -90)) > 0) {
                String outputFilePath = MoveStockProcess.getOutputFilePath();
                OutputStreamWriter log = null;
                try {
                    // Only write(String) is overridden. Each call adds CRLF and flushes, so lines
                    // already written stay in the file if the move fails partway.
                    log = new OutputStreamWriter(new FileOutputStream(outputFilePath), StandardCharsets.UTF_8) {
                        @Override
                        public void write(String text) throws IOException {
                            super.write(text);
                            super.write("\r\n");
                            flush();
                        }
                    };

                    // The source and target stock room are the same. The item moves from its
                    // current location to INSPECT, and the move uses the same transaction type,
                    // 65, as the inventory scan below.
                    Main.getBean(MoveStockProcess.class).processUniqueStock(null, ui.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID(), ui.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getID(), ui.getUniqueItemFixedInfo().getStockRoomLocation().getID(), srlInspectID, " ", "ZZZZZZZZZZZZ", " ", "ZZZZZZ", 1, 3, false, false, -1L, false, false, false, false, -1L, reasonCodeID, false, log, true, false, uniqueItemList, ui.getUniqueItemFixedInfo().getStockRoomLocation(), false, null, false, false, 65L);

                } catch (Exception e) {
                    ExceptionHandlerServer.handle(e);
                } finally {
                    // The log file is closed even when the move throws.
                    try {
                        if (log != null) {
                            log.close();
                        }
                    } catch (IOException ex) {
                        ExceptionHandlerServer.handle(ex);
                    }
                }

            }
        } else {
            // In the counted location, only an inventory scan is recorded. Customer, wearer,
            // distribution point, issue date and route are cleared on it.
            Scan scan = ui.makeScan(getSession().toUserSession(), 65L);
            scan.setReasonCode(new ReasonCode(reasonCodeID));
            scan.setCustomerLink(null);
            scan.setWearerEmploymentLink(null);
            scan.setDistributionPointLink(null);
            scan.setStatus(ui.getStatus());
            scan.setStay(ui.getStay());
            scan.setIssueDate(null);
            scan.setRoute(null);
            scan.setCustomerOwned(ui.isCustomerOwned());

            try {
                // A failure to store the scan is handled here and not thrown to the caller.
                pdScan.create(scan, false);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Executes soil scan process for unique items from Onsite Service Software
     *
     * @param log   logger instance
     * @param idCodes  unique ID code list
     * @param stopID the stop of the scans
     * @param MobileDeviceCode the code of the mobile device
     * @throws ServerArchipelException if a database operation fails
     */
    public void processOnSiteSoilScan(RALogFile log, ArrayList idCodes, long stopID, String MobileDeviceCode) throws ServerArchipelException {
        // msg holds the current stage, so a ServerArchipelException is logged with the step that
        // failed.
        String msg = "";
        try {
            boolean ret = false;
            msg = "Error while processing on site soil scans.Please check ServerErrorLog file.";

            ret = scanUniqueItemsByIDCodeRouteAssistant(log, idCodes, stopID, MobileDeviceCode);

            // Commit comes after the scans and before the PDF, so the scans stay stored even if
            // the PDF or the email fails.
            Transaction.commit();

            // A PDF is made only when the scans succeeded, and the email is sent only when the PDF
            // was made.
            if (ret) {
                msg = "Error while creating PDF file.Please check ServerErrorLog file.";
                ret = onsiteSoilScanListPDF(getSession().getCurrentBusinessUnit().getPlant(), stopID);
            }
            if (ret == true) {
                SendOnSiteSoilScanByEmail sendReportsByEmail = Main.getBean(SendOnSiteSoilScanByEmail.class);

                // When no email bean is available, the email is skipped.
                if (sendReportsByEmail != null) {
                    sendReportsByEmail.setLogError(log);

                    ArrayList<Long> stopIdL = new ArrayList<>(1);
                    stopIdL.add(stopID);
                    sendReportsByEmail.sendReportsByEmail(getSession().getCurrentBusinessUnit().getPlant(), null, stopIdL);
                }
            }
        } catch (ServerArchipelException ex) {
            // Neither branch rethrows. Failures reach the caller only through the log at level 3.
            writeInLog(log, msg, 3);
        } catch (Exception e) {
            writeInLog(log, e.getMessage(), 3);
        }
    }


    /**
     * Each element of idCodes is a list holding the ID code at index 0 and a six-digit time string
     * at index 1. The return value reflects the last item that either completed or raised a
     * ScanException. Items skipped with continue leave it unchanged.
     */
    public boolean scanUniqueItemsByIDCodeRouteAssistant(RALogFile log, ArrayList idCodes, long stopID, String MobileDeviceCode) throws ServerArchipelException
    {
        boolean result = false;
        UniqueItem uniqueItem = null;
        Iterator it = idCodes.iterator();
        String wsCode = "";
        try
        {
            // If the lookup fails, wsCode stays empty and the scans carry an empty scan station.
            wsCode = pdMobileDevice.getWorkstationCodeForMobileDevice(stopID, MobileDeviceCode);
        }
        catch (ServerArchipelException e1)
        {
        }
        int inscanAllowHourInterval = getInscanAllowHourInterval();
        int onSiteSoilScan = 0;
        // A missing setting counts as 0, which turns off the extra in-scan processing below.
        try {
            onSiteSoilScan = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "ONSITESOILSCAN");
        } catch (Exception ex)
        {
            ExceptionHandlerServer.addToLogOnly("System setting ONSITESOILSCAN not found !");
            onSiteSoilScan = 0;
        }
        Timestamp currentDate = new Timestamp(System.currentTimeMillis());
        writeInLog(log, "ID Code    Message      ", 1);
        while (it.hasNext())
        {
            ArrayList ll = (ArrayList)(it.next());
            String IDCode = (String)ll.get(0);
            // An empty time means midnight.
            String time = ((String)ll.get(1)).equals("") ? "000000" : (String)ll.get(1);
            // The date comes from the current timestamp and the time comes from the device. The
            // first eight characters are reordered as positions 6-7, 4-5, 0-3, and the time is
            // appended. A yyyyMMdd prefix therefore becomes ddMMyyyy followed by the time.
            String scanDateStr1 = ABSUtil.getTimestampToString(currentDate).substring(0, 8),
                   scanDateStr = scanDateStr1.substring(6) + scanDateStr1.substring(4, 6) + scanDateStr1.substring(0, 4) + time;
            Timestamp scanDate = null;
            try
            {
                scanDate = ABSUtil.getTimestampFromString(scanDateStr);
            } catch (Exception e)
            {
                ExceptionHandlerServer.addToLogOnly("date !");
            }
            m_inscanDate = new Date(scanDate.getTime());
            try
            {
                // Unknown ID codes are logged and skipped without affecting result.
                uniqueItem = pdUniqueItem.getUniqueItemByIDCodeRouteAssistant(IDCode, stopID);
            } catch (ServerArchipelException e)
            {
                writeInLog(log, IDCode + "     " + "ID Code not found", 2);
                continue;
            }
            try
            {
                pdStatus.loadInfo(uniqueItem.getStatus());
                // Only items in status 20 or 30, or pool items of kind 3, can be scanned in here.
                if ((uniqueItem.getStatus().equals(getStatus("20")) || uniqueItem.getStatus().equals(getStatus("30")) ||
                     uniqueItem.getPoolItem() == 3) == false)
                {
                    writeInLog(log, IDCode + "    " + res.getString("msgItem_is_not_in"), 2);
                    continue;
                }
                pdStay.loadInfo(uniqueItem.getStay());
                // The item is skipped whenever it is in stay 30 with a last in-scan date and a
                // non-zero interval. The warning is written only when that last in-scan is less
                // than the interval in hours before this scan.
                if (uniqueItem.getStay().getStayNr() == 30 && uniqueItem.getLastInScanDate() != null && inscanAllowHourInterval != 0)
                {
                    if (ABSUtil.getNoHoursInBetween(uniqueItem.getLastInScanDate(), scanDate) < inscanAllowHourInterval)
                        writeInLog(log, IDCode + "    " + res.getString("msgID_Code_was_scanned") + inscanAllowHourInterval + res.getString("msghours_before_"), 2);
                    continue;
                }
                if (uniqueItem instanceof UniqueItemPool == false || uniqueItem.getPoolItem() == 3)
                {
                    if (uniqueItem instanceof UniqueItemNonPool)
                        pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)uniqueItem).getWearerEmployment());
                } else
                {
                    // A pool item with no distribution point that is already in stay 30 has been
                    // scanned in before.
                    if (((UniqueItemPool)uniqueItem).getDistributionPoint() == null &&
                        uniqueItem.getStay().getStayNr() == 30)
                    {
                        writeInLog(log, IDCode + "    " + res.getString("msgAlreadyScanIn"), 2);
                        continue;
                    }
                    if (((UniqueItemPool)uniqueItem).getDistributionPoint() != null)
                        pdDistributionPoint.loadRelatedInfo(((UniqueItemPool)uniqueItem).getDistributionPoint());
                }
                WearerInventory wi = null;
                if (uniqueItem instanceof UniqueItemNonPool)
                    wi = pdWearerInventory.loadInfoOutscanWearerInventory(((UniqueItemNonPool)uniqueItem).getWearerEmployment().getID(), uniqueItem.getProduct().getID(),
                            uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod() == null ? 0 : uniqueItem.getFinishingMethod().getID());
                if (uniqueItem.getCustomer() != null)
                {
                    uniqueItem.getCustomer().setDefaultBU(new BusinessUnit(HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "DEFAULTBUSINESSUNIT_ID", uniqueItem.getCustomer().getID())));
                    uniqueItem.getCustomer().setGarmentDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 2));
                    uniqueItem.getCustomer().setLinenDeliveryDays(pdCustomer.getAllDeliveryDays(uniqueItem.getCustomer().getID(), 1));
                }
                pdProduct.loadInfo(uniqueItem.getProduct());
                ProductListPerCustomer plpc = null;
                if (uniqueItem.getCustomer() != null)
                    plpc = pdProductListPerCustomer.getProductListPerCustomer(new Date(System.currentTimeMillis()), uniqueItem.getCustomer().getID(), uniqueItem.getProduct().getID(), uniqueItem.getSizeDefinition().getID(), uniqueItem.getFinishingMethod().getID());
                // In case no image for Article and Variant
                if(plantProcess == null && uniqueItem.getProduct().getImage() == null && uniqueItem.getProduct().isModel())
                {
                    pdProduct.loadInfo(uniqueItem.getProduct().getParentProduct());
                    uniqueItem.getProduct().setImage(uniqueItem.getProduct().getParentProduct().getImage());
                }
                determineAndFillRoute(uniqueItem, false, uniqueItem.getLastInScanDate(), plpc);
                long transactionTypeID = 75L;
                Scan scan = null;
                // Under plant processing the scan is made without a user session.
                if(plantProcess == null)
                    scan = uniqueItem.makeScan(getSession().toUserSession(), transactionTypeID);
                else
                    scan = uniqueItem.makeScan(null, transactionTypeID);
                scan.setScanTimestamp(scanDate);
                scan.setScanStation(wsCode);
                // The session workstation is set only once, from the first non-empty workstation
                // code, and never replaced afterwards.
                if (wsCode != null && !wsCode.equals("") && getSession().getWorkstation() == null)
                    getSession().setWorkstation((Workstation)pdWorkstation.getWorkstation(wsCode));
                // The batch number ties the scan to the stop; for example, stop 512 gives
                // "ONSITE512".
                scan.setBatchnumber("ONSITE" + stopID);
                pdScan.create(scan);
                // With ONSITESOILSCAN set, the item is also fully in-scanned. If that fails, the
                // scan created above remains, the error is logged, and result is left as it was.
                if (onSiteSoilScan != 0)
                {
                    try
                    {
                        processInScan(uniqueItem, null, true, null, new Timestamp(scanDate.getTime()), true, null, null, 0.0);
                        pdScan.updateScanForOnSiteScan(uniqueItem.getPrimaryID(), getSession().getCurrentBusinessUnit().getID(), scanDate, 1L, stopID, wsCode);
                        result = true;
                    } catch (Exception e)
                    {
                        ExceptionHandlerServer.handleWithLogOnly(e, "Process Import Inscan");
                        writeInLog(log, IDCode + "    " + e.getMessage(), 2);
                        continue;
                    }
                }
                else
                    result = true;
                writeInLog(log, IDCode + "    " + "OK", 1);
            } catch (ScanException ex)
            {
                writeInLog(log, "Error while processing ID Code " + IDCode + ". Please check ServerErrorLog file", 3);
                result = false;
            }
        }
        return result;
    }

    /**
     * Writing is skipped when log is null. Callers here use priority 1 for OK lines, 2 for
     * per-item messages and 3 for errors.
     */
    public void writeInLog(RALogFile log, String msg, int priority)
    {
        if (log != null)
            log.write(msg, priority);
    }

    /**
     * Returns false when the plant has no email setting for document type 13, or when any step
     * throws. The exception is handled here and not rethrown.
     */
    private boolean onsiteSoilScanListPDF(Plant plant, long stopID) throws Exception
    {
        try
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("documentType", 1, Integer.valueOf(13), 9);
            sc.addCondition("PLANT_ID", 1, Long.valueOf(plant.getID()), 9);
            ArrayList emailSettings = helperService.genericGetAll(sc, EmailSetting.class);
            if(emailSettings == null || emailSettings.size() == 0)
                return false;
            String pdfExportPath = AppServer.getInstance().getStringSettingValue(plant, "PDFEXPORTPATH");
            SendReportsFromServer sendReports = Main.getBean(SendReportsFromServer.class);
            sendReports.initialize(pdfExportPath, 2);
            Stop stop = new Stop(stopID);
            pdStop.load(stop);
            sendReports.exportOnsiteSoilScanList(plant, stopID, stop.getCustomer().getNumber());
            return true;
        } catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return false;
        }
    }

    /*
    * Outscan for bulk put-up by route.
    * The stay changes to outscan if a planned out route control exists, otherwise to on-shelf.
    */
    public void processOutscanBulkPutUpByRoute(UniqueItemPool uniqueItem, ArrayList scanFlags, boolean accept, boolean incTimestamp) throws ServerArchipelException
    {
        char countWashesAt = getCountWashesAt();
        long stayOutscanID = AppServer.getInstance().getStayID(1, 20, getSession().getLocale());
        long stayOnShelfID = AppServer.getInstance().getStayID(1, 40, getSession().getLocale());
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        ActiveStockDelivery stockDelivery = null;
        if (uniqueItem.getActiveStockDeliveryID() > 0)
        {
            stockDelivery = new ActiveStockDelivery(uniqueItem.getActiveStockDeliveryID());
            pdActiveStockDelivery.load(stockDelivery);
            // A delivery with a product counts as delivered; one without a product counts as
            // substituted. The cancel method reverses the same counter.
            if(stockDelivery.getProduct() != null)
                stockDelivery.setQuantityDelivered(stockDelivery.getQuantityDelivered() + 1);
            else
                stockDelivery.setQuantitySubstituted(stockDelivery.getQuantitySubstituted() + 1);
            pdActiveStockDelivery.store(stockDelivery);
            // Copies the user ID and timestamp of the stored row back onto the in-memory delivery.
            POUpdateInfo po = pdActiveStockDelivery.lockAndGetUpdateInfo(stockDelivery);
            stockDelivery.setSystemUserID(po.getSystemUserID());
            stockDelivery.setTimestamp(po.getTimestamp());
            ActiveStockDeliveryDetail asdd = new ActiveStockDeliveryDetail();
            asdd.setActiveStockDelivery(stockDelivery);
            asdd.setUniqueID(uniqueItem.getPrimaryID());
            asdd.setDetailInfo(1);
            pdActiveStockDeliveryDetail.create(asdd);
        }

        uniqueItem.setActiveStockLocation(null);
        uniqueItem.setLastOutScanDate(timestamp);
        uniqueItem.setLastScanDate(timestamp);
        // The previous stay must be captured before the stay is overwritten below.
        uniqueItem.setPrevStay(uniqueItem.getStay());
        uniqueItem.setStayChangeDate(timestamp);
        if(uniqueItem.getUniqueItemRoute().getPlannedOutRouteControl() != null)
            uniqueItem.setStay(new Stay(stayOutscanID));
        else
            uniqueItem.setStay(new Stay(stayOnShelfID));
        // With 'O', washes are counted at outscan, so each outscan adds one wash.
        if(countWashesAt == 'O')
            uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);
        //Reset delivery from the stock. This item not in the stock anymore
        uniqueItem.setDeliveryFromStock(false);
        // The distribution point is remembered as the last link before it is cleared.
        uniqueItem.setPlannedDeliveryDate(null);
        if(uniqueItem.getDistributionPoint() != null)
            uniqueItem.setLastDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPoint().getID()));
        uniqueItem.setDistributionPoint(null);
        pdUniqueItem.storeInfo(uniqueItem);
        Scan scan = uniqueItem.makeScan(getSession().toUserSession(), 9L);
        // Puts the scan two seconds after the current time.
        if (incTimestamp)
            scan.setScanTimestamp(new Timestamp(System.currentTimeMillis() + 2000));
        scan.setWearerEmploymentLink(null);
        scan.setDaysLate(0);
        scan.setQualityGrade(null);
        scan.setReasonCode(null);
        if(stockDelivery != null)
            scan.setRoute(stockDelivery.getRouteControl().getRoute());
        pdScan.create(scan);
        if (stockDelivery != null)
        {
            uniqueItem.getUniqueItemRoute().setPlannedOutRoute(stockDelivery.getRouteControl().getRoute());
            uniqueItem.getUniqueItemRoute().setPlannedOutDate(stockDelivery.getRouteControl().getDrivingDate());
        }
        // A route without a planned date and without a planned route is not kept. An unsaved one
        // is dropped from the item, and a saved one is deleted. Otherwise a new route row is
        // created with the item's ID as its key.
        if (uniqueItem.getUniqueItemRoute().getPlannedOutDate() == null && uniqueItem.getUniqueItemRoute().getPlannedOutRoute() == null)
        {
            if (uniqueItem.getUniqueItemRoute().getID() == 0)
                uniqueItem.setUniqueItemRoute(null);
            else
                pdUniqueItemRoute.remove(uniqueItem.getID());
        } else
            if (uniqueItem.getUniqueItemRoute().getID() == 0)
            {
                uniqueItem.getUniqueItemRoute().setID(uniqueItem.getID());
                pdUniqueItemRoute.create(uniqueItem.getUniqueItemRoute());
            } else
                pdUniqueItemRoute.store(uniqueItem.getUniqueItemRoute());
        if (stockDelivery != null)
        {
            // Packing status is raised to at least 3 and never lowered.
            if (stockDelivery.getRouteControl().getPackingstatus() < 3)
                stockDelivery.getRouteControl().setPackingstatus(3);
            // When the route becomes complete, one connected user is released and the route is
            // flagged as completed. The route control is stored in both cases so the packing
            // status change is kept.
            boolean routeCompleted = pdActiveStockDelivery.isRouteCompleted(stockDelivery.getRouteControl().getID());
            if(routeCompleted)
            {
                stockDelivery.getRouteControl().setNoOfConnectedUsers(stockDelivery.getRouteControl().getNoOfConnectedUsers()-1);
                stockDelivery.getRouteControl().setBulkPutUpRouteCompleted(true);
            }
            pdRouteControl.store(stockDelivery.getRouteControl());
        }
    }

    public void cancelOutscanBulkPutUpByRoute(long activeStockDeliveryID, String primaryID, long uniqueItemID) throws ServerArchipelException, ScanException
    {
        long stayOnShelfID = AppServer.getInstance().getStayID(1, 40, getSession().getLocale());
        ActiveStockDelivery stockDelivery = null;
        if (activeStockDeliveryID > 0)
        {
            stockDelivery = new ActiveStockDelivery(activeStockDeliveryID);
            pdActiveStockDelivery.load(stockDelivery);
            if(stockDelivery.getProduct() != null)
                stockDelivery.setQuantityDelivered(stockDelivery.getQuantityDelivered() - 1);
            else
                stockDelivery.setQuantitySubstituted(stockDelivery.getQuantitySubstituted() - 1);
            pdActiveStockDelivery.store(stockDelivery);
            pdActiveStockDeliveryDetail.removeActiveStockDetail(primaryID, activeStockDeliveryID);
            pdRouteControl.loadInfo(stockDelivery.getRouteControl());
            if(stockDelivery.getRouteControl().isBulkPutUpRouteCompleted())
            {
                // Invoice generation status 2 blocks the cancel for a completed route. The message
                // names the route and its driving date.
                if(stockDelivery.getRouteControl().getInvoicesGenStatus() == 2)
                {
                    pdRoute.load(stockDelivery.getRouteControl().getRoute());
                    throw new ScanException(res.getString("errorInvoiceGeneration") + stockDelivery.getRouteControl().getRoute().getRouteNumber() + " " + stockDelivery.getRouteControl().getRoute().getDescription() + " - " + stockDelivery.getRouteControl().getDrivingDate().toString() + ". "
                                            + res.getString("errorTryAgainLater"));
                }
                // The completed flag is cleared only when the route is no longer complete after
                // this cancellation.
                boolean routeCompleted = pdActiveStockDelivery.isRouteCompleted(stockDelivery.getRouteControl().getID());
                if (routeCompleted == false)
                {
                    stockDelivery.getRouteControl().setBulkPutUpRouteCompleted(false);
                    pdRouteControl.store(stockDelivery.getRouteControl());
                }
            }
        }
        // The route row is removed by item ID. The item then goes back to the on-shelf stay.
        pdUniqueItemRoute.remove(uniqueItemID);
        UniqueItem ui = pdUniqueItem.getUniqueItemByIDCodeCheckForORBU(getSession().getCurrentBusinessUnit().getID(), primaryID, false, false, false, false);
        Scan scan = ui.makeScan(getSession().toUserSession(), 0L);
        scan.setQualityGrade(null);
        scan.setReasonCode(null);
        scan.setScanTimestamp(new Timestamp(System.currentTimeMillis() + 2000));
        pdScan.create(scan);
        ui.setStay(new Stay(stayOnShelfID));
        pdUniqueItem.storeInfo(ui);
    }

    public void processOutscanFullLoad(UniqueItemPool uniqueItem) throws ServerArchipelException
    {
        // Looks up the existing delivery for the item's product, size and planned out route
        // control. If none exists, a new one is created. The stop number is always set to -1.
        ActiveStockDelivery activeStock = pdActiveStockDelivery.getDeliveryByProductForPackers(uniqueItem.getProduct().getID(),
                                                                                               uniqueItem.getSizeDefinition().getID(),
                                                                                               uniqueItem.getUniqueItemRoute().getPlannedOutRouteControl().getID());
        if (activeStock == null)
        {
            activeStock = new ActiveStockDelivery(-1);
            activeStock.setRouteControl(uniqueItem.getUniqueItemRoute().getPlannedOutRouteControl());
            activeStock.setProduct(uniqueItem.getProduct());
            activeStock.setSizeDefinition(uniqueItem.getSizeDefinition());
            activeStock.setFinishingMethod(null);
            activeStock.setBusinessUnit(getSession().getCurrentBusinessUnit());
            activeStock.setDeliverFrom(4);
            activeStock.setQuantityDelivered(uniqueItem.getWashesTotal());
            activeStock.setStopNumber(-1);
            pdActiveStockDelivery.create(activeStock);
        } else
        {
            activeStock.setQuantityDelivered(activeStock.getQuantityDelivered() + uniqueItem.getWashesTotal());
            activeStock.setStopNumber(-1);
            pdActiveStockDelivery.store(activeStock);
        }
    }

    /**
     * Passing -1 as currentBatchID creates a new CGP batch. The batch ID is returned so the caller
     * can reuse it for the next scans. A ServerArchipelException is handled here and not rethrown,
     * and the batch ID is still returned.
     */
    public long processCGPScan(long uiID, int scanType, ArrayList scanFlags, boolean accept, long currentBatchID, Date inscanDate, int cartNumber, int batchNumber) throws ServerArchipelException, ScanException
    {
        try
        {
            UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
            // A missing item on a reconnected session means the item was lost with the old
            // connection, so the user is asked to scan again.
            if (currentUniqueItem == null && getSession().isReconnected())
                throw new ScanException(res.getString("msgReconnectedTo") + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber() + ". " + res.getString("msgScanAgain"));
            ArrayList allFlags = pdUniqueItemFlag.loadAll(uiID, true);
            currentUniqueItem.setAllUniqueItemFlags(allFlags);
            // Only type 41 does any work. Types 42 and 43 are accepted without action, and any
            // other type throws IllegalArgumentException.
            switch(scanType)
            {
                case 41:
                            if(currentBatchID == -1)
                                currentBatchID = createCGPBatch(cartNumber, batchNumber);
                            setScanMode(3, String.valueOf(currentBatchID), null);
                            setInscanDate(inscanDate);
                            processInScan(currentUniqueItem, scanFlags, accept, null, null, 0.0);
                            processCGPSoilReceivingScan(currentUniqueItem, accept, currentBatchID);
                            removeUI(currentUniqueItem);
                            break;
                case 42:
                case 43:
                            break;
                default: throw new IllegalArgumentException("Scan Type " + scanType + " not known !!!");
            }
        }catch(ServerArchipelException ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        return currentBatchID;
    }

    /**
     * Only accepted scans add batch contents. An entry that already exists is ignored via the
     * unique constraint.
     */
    private void processCGPSoilReceivingScan(UniqueItem uniqueItem, boolean accept, long cgpBatchID) throws ServerArchipelException
    {
        CGPBatch cgpBatch = new CGPBatch(cgpBatchID);
        if(accept)
        {
            CGPBatchContents cgpBatchContents = new CGPBatchContents();
            cgpBatchContents.setCgpBatch(cgpBatch);
            // An item without a customer gets a null customer link.
            cgpBatchContents.setCustomerLink(uniqueItem.getCustomer() == null ? null : new CustomerLink(uniqueItem.getCustomer().getID()));
            cgpBatchContents.setRoute(uniqueItem.getUniqueItemRoute().getPlannedOutRoute());
            cgpBatchContents.setDeliveryDate(uniqueItem.getUniqueItemRoute().getPlannedOutDate());
            try
            {
                pdCGPBatchContents.create(cgpBatchContents);
            }catch(UniqueConstrainedException e)
            {
                // nothing ...entry already exist
            }
        }
    }


    /**
     * Processes CGP CleanSortScan scan
     *
     * @param uiID
     * @param scantype                   - one of the scantypes.
     * @param scanFlags                  - flags that are not under control of option definitions (so-called ScanFlags,
     *                                   i.e. regular and cost flags)
     * @param currentBatchID
     * @param cgpBatchContentsUniqueItem
     * @return a SortBox in which uniqueitem has been placed.
     */
    public CGPSortBox processCGPCleanSortScan(
            long uiID,
            int scantype,
            ArrayList scanFlags,
            long currentBatchID,
            CGPBatchContents cgpBatchContentsUniqueItem
    ) throws ServerArchipelException, ScanException {
        int boxNumber = -1;
        try {
            UniqueItem uniqueItem = getCurrentUniqueItem(uiID);
            if ( uniqueItem == null && getSession().isReconnected() ) {
                throw new ScanException( res.getString( "msgReconnectedTo" ) + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber() + ". " + res.getString( "msgScanAgain" ) );
            }
            ArrayList allFlags = pdUniqueItemFlag.loadAll( uiID, true );
            uniqueItem.setAllUniqueItemFlags( allFlags );
            long stayIDSorted = AppServer.getInstance().getStayID( 1, 34, getSession().getLocale() );

            // A rescan of an item already in the sorted stay returns its existing box and writes
            // nothing. If no box is linked, the scan is processed again as new.
            if ( uniqueItem.getStay().getID() == stayIDSorted ) {
                // if the uniqueitem is already in sorted(CGP) stay, return the box where it is, and do not update anything
                CGPSortBox sb = pdCGPSortBox.getSortBoxForUniqueItem( uniqueItem.getID() );
                if ( sb != null ) {
                    return sb;
                }
            }
            HashMap uniqueItemUpdatableFields = new HashMap();
            // The route-plan record is only considered when no plant process is set.
            boolean scanByRoute = plantProcess == null ? isScanByRoute() : false;
            Timestamp timestamp = new Timestamp( System.currentTimeMillis() );
            //Collect updatable fields
            uniqueItem.setPrevStay( uniqueItem.getStay()); // sets current stay to previous stay
            uniqueItemUpdatableFields.put( "PrevStay_ID", uniqueItem.getPrevStay().getID() );
            uniqueItem.setStay(new Stay(stayIDSorted));
            uniqueItemUpdatableFields.put("Stay_ID", stayIDSorted);
            uniqueItem.setStayChangeDate(timestamp);
            uniqueItemUpdatableFields.put("StayChangeDate", uniqueItem.getStayChangeDate());
            uniqueItem.setLastScanDate(timestamp);
            uniqueItemUpdatableFields.put("LastScanDate", uniqueItem.getLastScanDate());
            uniqueItem.setBatchNumber( String.valueOf(currentBatchID) );
            uniqueItemUpdatableFields.put("BatchNumber", uniqueItem.getBatchNumber());
            uniqueItem.setPlannedDeliveryDate( cgpBatchContentsUniqueItem.getDeliveryDate() );
            uniqueItemUpdatableFields.put("PlannedDeliveryDate", uniqueItem.getPlannedDeliveryDate());

            // Only the columns in the map are written. Other in-memory changes to the item are not
            // saved here.
            helperService.updateColumns( "UNIQUEITEM", "UNIQUEITEM_ID", uniqueItem.getID(), uniqueItemUpdatableFields );
            // This runs before the "OutScan" options are read on the next line.
            getFlagsForMultipleDialogs();
            updateFlagsList( uniqueItem, scanFlags, flagOptionsPerDialog.get( "OutScan" ), true );
            pdUniqueItemFlag.storeAll( uniqueItem.getID(), uniqueItem.getAllUniqueItemFlags() );

            if ( scanByRoute ) {
                if ( uniqueItem.getUniqueItemRoute() == null ) {
                    // The route record shares the unique item's ID. It is created when absent and
                    // stored otherwise.
                    UniqueItemRoute uir = new UniqueItemRoute( uniqueItem.getID() );
                    uniqueItem.setUniqueItemRoute( uir );
                    uniqueItem.getUniqueItemRoute().setID( uniqueItem.getID() );
                    uniqueItem.getUniqueItemRoute().setPlannedOutRoute( cgpBatchContentsUniqueItem.getRoute() );
                    uniqueItem.getUniqueItemRoute().setPlannedOutDate( cgpBatchContentsUniqueItem.getDeliveryDate() );
                    pdUniqueItemRoute.create( uniqueItem.getUniqueItemRoute() );
                } else {
                    uniqueItem.getUniqueItemRoute().setPlannedOutRoute( cgpBatchContentsUniqueItem.getRoute() );
                    uniqueItem.getUniqueItemRoute().setPlannedOutDate( cgpBatchContentsUniqueItem.getDeliveryDate() );
                    pdUniqueItemRoute.store( uniqueItem.getUniqueItemRoute() );
                }
            }

            Scan scan = uniqueItem.makeScan( getSession().toUserSession(), 60L );
            // scan daysLate
            scan.setDaysLate( 0 );
            scan.setReasonCode( null );
            scan.setRoute( cgpBatchContentsUniqueItem.getRoute() );
            scan.setQualityGrade( null );
            scan.setBatchnumber( String.valueOf(currentBatchID) );
            scan.setScanDateOffset( 0 );
            scan.setAllFlags(scanFlags);
            pdScan.create( scan );

            // Sealed customers get no sort box. Stay and scan are already saved at this point.
            if (uniqueItem.getCustomer() != null && uniqueItem.getCustomer().getCgpSeal() == 1) {
                // if customer seal than unique items to be sort in a box on location
                return null;
            }
            CGPSortBox sortBox = null;
            // otherwise the unique items will be sort in a  sort box
            if (uniqueItem.getCustomer() != null) {
                String sortString = getSortingSystemStringForCGP(uniqueItem);
                // check the sort string with dimension
                boxNumber = pdCGPSortBox.getMinBoxNumberWhereThisFits(uniqueItem.getCustomer().getID(),
                        sortString, uniqueItem.getProduct().getVolumeUnits());
                // 0 means no box of this customer with this sort string has room for the item's
                // volume, so a new box is made. Its number is one above the highest existing
                // number, e.g. 41 gives 42.
                if (boxNumber == 0) {
                    // if not exist create new
                    CGPSortBox sb = new CGPSortBox();
                    sb.setWorkstation(getSession().getWorkstation());
                    sb.setCustomer(uniqueItem.getCustomer());
                    sb.setCustomerNumber( uniqueItem.getCustomer().getNumber() );
                    sb.setRoute( cgpBatchContentsUniqueItem.getRoute() );
                    sb.setRouteNumber( cgpBatchContentsUniqueItem.getRoute().getRouteNumber() );
                    sb.setDeliveryDate( cgpBatchContentsUniqueItem.getDeliveryDate() );
                    Stop s = pdStop.getStopForCustomerForRoute( uniqueItem.getCustomer().getID(), cgpBatchContentsUniqueItem.getRoute().getID(), cgpBatchContentsUniqueItem.getDeliveryDate() );
                    // -1 marks that no stop exists for this customer, route and delivery date.
                    sb.setStopNumber(s == null ? -1 : s.getStopNumber());
                    sb.setSortString(sortString);
                    sb.setStatus(0);
                    sb.setVolume(uniqueItem.getProduct().getVolumeUnits());
                    boxNumber = 1 + pdCGPSortBox.getMaxBoxNumber();
                    sb.setBoxNumber(boxNumber);
                    sb.setCgpBatch( new CGPBatch( currentBatchID ));
                    pdCGPSortBox.create(sb);
                } else {
                    // An extra bag overrides the box chosen by volume with the one holding the
                    // fewest extra bags. For sort definitions 6 and 7 a null sort string makes any
                    // box of the customer eligible. The volume below is added to whichever box was
                    // chosen last.
                    if ( uniqueItem.getProduct().isExtraBag() ) {
                        // if uniqueitem is extrabag, find the best for extrabags
                        // for sort definitions 6 and 7 the sortstring is not considered for extrabags
                        boolean skipSortStringCondition = uniqueItem.getCustomer().getCgpSortDefinition() == 6 || uniqueItem.getCustomer().getCgpSortDefinition() == 7;
                        boxNumber = pdCGPSortBox.getBoxNumberWithFewestExtraBags(uniqueItem.getCustomer().getID(), skipSortStringCondition ? null : sortString);
                    }
                    if ( uniqueItem.getProduct().getVolumeUnits() > 0 ) {
                        pdCGPSortBox.updateVolume( uniqueItem.getProduct().getVolumeUnits(), boxNumber );
                    }
                }
                // The box is looked up again by workstation and box number to get its ID and
                // details. The box object built above is not reused.
                sortBox = new CGPSortBox();
                sortBox.setWorkstation( getSession().getWorkstation() );
                sortBox.setBoxNumber( boxNumber );
                long sortBoxID = pdCGPSortBox.getUnique( sortBox );
                sortBox.setID( sortBoxID );

                pdCGPSortBox.loadInfo( sortBox );

                // connection between sort box and unique item
                CGPSortBoxUniqueItem sbui = new CGPSortBoxUniqueItem();
                sbui.setCgpSortBox( sortBox );
                sbui.setUniqueItem( uniqueItem );
                pdCGPSortBoxUniqueItem.create( sbui );
            }
            removeUI( uniqueItem );  // clear uniqueItem
            return sortBox;
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handle(ex);
        }
        return null;
    }

    /**
     * Force to create a packing note for a unique item (for manco identified)
     *
     * @param uiID
     * @param scantype                   - one of the scantypes.
     * @param scanFlags                  - flags that are not under control of option definitions (so-called ScanFlags,
     *                                   i.e. regular and cost flags)
     * @param currentBatchID
     * @param cgpBatchContentsUniqueItem
     * @return the packing note created for the unique item, or null.
     */
    public PackingNote processCGPCleanSortScanForManco(
            long uiID,
            int scantype,
            ArrayList scanFlags,
            long currentBatchID,
            CGPBatchContents cgpBatchContentsUniqueItem
    ) throws ServerArchipelException {
        PackingNote pn = null;
        ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
        scanProcedures.initialize(null);
        try {
            UniqueItem uniqueItem = getCurrentUniqueItem(uiID);
            if ( uniqueItem == null && getSession().isReconnected() ) {
                throw new ScanException( res.getString( "msgReconnectedTo" ) + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber() + ". " + res.getString( "msgScanAgain" ) );
            }
            ArrayList allFlags = pdUniqueItemFlag.loadAll( uiID, true );
            uniqueItem.setAllUniqueItemFlags(allFlags);
            ArrayList<DeliveryScan> deliveryScans = new ArrayList<DeliveryScan>(1);
            // force a packing note for manco item
            setScanMode( 3, String.valueOf(currentBatchID), null );
            deliveryScans.add(processOutScan(uniqueItem, scanFlags, true, false, 2L, scantype));
            if (deliveryScans != null && deliveryScans.size() > 0) {
                DeliveryScan ds = (DeliveryScan) deliveryScans.get(0);
                // The delivery scan's link is replaced by a new one built from the loaded
                // distribution point, its department and the batch's customer. This gives the
                // packing note their numbers.
                DistributionPoint dp = new DistributionPoint(ds.getDistributionPointLink().getID());
                pdDistributionPoint.load(dp);
                DistributionPointLink dpl = new DistributionPointLink(ds.getDistributionPointLink().getID());
                dpl.setDistributionPointNumber(dp.getDistributionPointNumber());
                DepartmentLink depLink = new DepartmentLink(dp.getDepartment().getID());
                depLink.setDepartmentNumber(dp.getDepartment().getNumber());
                // A customer number of 0 or less means the link is not filled yet, so it is loaded
                // first.
                if (cgpBatchContentsUniqueItem.getCustomerLink().getCustomerNumber() <= 0) {
                    pdCustomer.loadInfoLink(cgpBatchContentsUniqueItem.getCustomerLink());
                }
                CustomerLink custLink = new CustomerLink(cgpBatchContentsUniqueItem.getCustomerLink().getID());
                custLink.setCustomerNumber( cgpBatchContentsUniqueItem.getCustomerLink().getCustomerNumber() );
                depLink.setCustomerLink( custLink );
                dpl.setDepartmentLink(depLink);
                ds.setDistributionPointLink(dpl);
            }

            // -1 is used as the route ID when the batch has no route.
            RouteControl rc = pdRouteControl.getRouteControlForRouteAndDate(cgpBatchContentsUniqueItem.getRoute() == null ? -1 : cgpBatchContentsUniqueItem.getRoute().getID(),
                    cgpBatchContentsUniqueItem.getDeliveryDate());
            PlantDepartment plantDepartment = getSession().getWorkstation().getPlantDepartment();
            long plantDepartmentID = plantDepartment.getID();
            long processBU = getSession().getCurrentBusinessUnit().getID();
            ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener();
            ArrayList notes = null;

            DeliveryNoteProcessing dnp = Main.getBean(DeliveryNoteProcessing.class);
            dnp.initialize(false, null);
            notes = dnp.processDeliveryScansToPN(deliveryScans, proxyPL, -1L, cgpBatchContentsUniqueItem.getDeliveryDate(), plantDepartment,
                    rc,
                    plantDepartmentID, null, new ArrayList(), false,
                    false, processBU, -1L, false, -1L, false, 1, -1L, -1L, scanProcedures);
            // take as created packingnote the first one of the list
            if (notes != null && notes.size() > 0) {
                pn = (PackingNote) notes.get(0);
                if (pn != null) {
                    // origin for the new packing note is cgp
                    pn.setOrigin(1);
                    // update the new record
                    pdPackingNote.storeInfo(pn);
                    dnp.processDeliveryNote(pn.getID(), getSession().getWorkstation().getPlant(), false, false);
                    pdPackingNote.load(pn);
                }
            }
            removeUI( uniqueItem );  // clear uniqueItem
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        return pn;

    }

    /**
     * Processes CGP disconnect from box
     *
     * @param uiID
     * @param volumeUnits
     * @param boxNumber
     * @param stayNr
     */
    public void cgpDisconnectFromSortBoxAndUpdateScan( long uiID, float volumeUnits, int boxNumber, int stayNr, long transactionTypeID ) throws ServerArchipelException {
        // update former sort box
        if ( volumeUnits > 0 ) {
            // Negative volume takes back what sorting added to this box. For example, 2.5 units
            // lowers the box volume by 2.5. The same > 0 guard is used on the sort side, so
            // nothing is subtracted that was never added.
            pdCGPSortBox.updateVolume( - volumeUnits, boxNumber );
        }
        // The box is found by the current workstation and the given number, so the number must
        // belong to this workstation's boxes.
        CGPSortBox sb = new CGPSortBox();
        sb.setWorkstation( getSession().getWorkstation() );
        sb.setBoxNumber( boxNumber );
        long sortBoxID = pdCGPSortBox.getUnique( sb );
        sb.setID( sortBoxID );

        // The link row must be removed before removeIfEmpty, or the box would still hold this item
        // and never count as empty.
        pdCGPSortBoxUniqueItem.removeRecords("CGPSORTBOXUNIQUEITEM", "CGPSORTBOX_ID", Long.valueOf(sortBoxID), "UNIQUEITEM_ID", Long.valueOf(uiID));

        // if sortbox is empty remove it
        pdCGPSortBox.removeIfEmpty( sortBoxID );

        HashMap updatableFields = new HashMap();
        long stayID = AppServer.getInstance().getStayID( 1, stayNr, getSession().getLocale() );
        updatableFields.put("Stay_ID", stayID);
        // update stay of disconnectUnique item
        helperService.updateColumns( "UNIQUEITEM", "UNIQUEITEM_ID", uiID, updatableFields );
        // update info on scantable
        long lastScanId = pdScan.getLastScanForUniqueItemCGP( uiID );
        updatableFields = new HashMap();
        updatableFields.put("Stay_ID", stayID);
        updatableFields.put("TransactionType_ID", transactionTypeID);
        helperService.updateColumns( "SCAN", "SCAN_ID", lastScanId, updatableFields );
    }

    /**
     * Process Bundle-sort scan
     *
     * @param uiID
     * @param scanFlags: scanflags that are not under the control of options
     * @param accept:    true(first time scan, otherwise after open dialog)
     */
    public UniqueItem processBundleSortScan(long uiID, ArrayList scanFlags, boolean accept) throws ServerArchipelException, ScanException {

        UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
        if (currentUniqueItem == null && getSession().isReconnected()){
            throw new ScanException( res.getString( "msgReconnectedTo" ) + " " + AppServer.getInstance().getHostName() + ":" + AppServer.getInstance().getPortNumber() + ". " + res.getString( "msgScanAgain" ) );
        }
        // Without a current item, nothing is processed and null is returned.
        if (currentUniqueItem ==null) {
          return null;
        }
        // load the flags before processing the scan
        ArrayList allFlags = pdUniqueItemFlag.loadAll( uiID, true );
        currentUniqueItem.setAllUniqueItemFlags( allFlags );
        return processBundleSortScan(currentUniqueItem, scanFlags, accept );
    }

    public UniqueItem processBundleSortScan(UniqueItem uniqueItem, ArrayList scanFlags, boolean accept ) throws ServerArchipelException {


        Date currentDate = new Date( System.currentTimeMillis() );
        Timestamp timestamp = new Timestamp( System.currentTimeMillis() );
        uniqueItem.setPrevStay( uniqueItem.getStay());
        uniqueItem.setStay(new Stay(AppServer.getInstance().getStayID( 1, 39, getSession().getLocale())));
        uniqueItem.setStayChangeDate(timestamp );
        uniqueItem.setLastScanDate(timestamp );

        // Washes are counted here only when counting is set to 'I' and the item comes from the
        // stay numbered 20.
        long stayID = AppServer.getInstance().getStayID( 1, 20, getSession().getLocale() );
        char countWashesAt = getCountWashesAt();
        if ( countWashesAt == 'I' ) {
            if ( uniqueItem.getPrevStay().getID() == stayID ) {
                uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);
            }
        }
        pdUniqueItem.storeInfo(uniqueItem);
        Scan scan = uniqueItem.makeScan( getSession().toUserSession(), 61L );
        // The item must be a UniqueItemPool, or this cast fails.
        DistributionPointLink distributionPointLink = ((UniqueItemPool) uniqueItem).getLastDistributionPointLink();
        scan.setDistributionPointLink(distributionPointLink);
        scan.setScanTimestamp( timestamp);
        pdScan.create(scan );

        // The setting is read for the plant of plantProcess when one is set, otherwise for the
        // session business unit's plant.
        boolean recOnSiteInv = AppServer.getInstance().getBooleanSettingValue(plantProcess == null?getSession().getCurrentBusinessUnit().getPlant():plantProcess.getPlant(),
                "RECORDONSITEINVENTORY");
        // The customer is resolved only when a distribution point link exists. Both uses below are
        // guarded by the same check.
        Customer cust = null;
        if ( distributionPointLink != null ) {
            cust = new Customer( pdDistributionPoint.getCustomerOfDistributionPoint( distributionPointLink.getID() ) );
        }

        if ( recOnSiteInv && distributionPointLink != null ) {
            pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(currentDate, cust.getID(), distributionPointLink .getID(),
                    uniqueItem.getProduct().getID(),
                    uniqueItem.getSizeDefinition().getID(),
                    uniqueItem.getFinishingMethod().getID(),
                    5, null, -1 );
        }

        if ( distributionPointLink != null ) {
            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate,
                    cust.getID(),
                    uniqueItem.getProduct().getID(),
                    uniqueItem.getSizeDefinition().getID(),
                    uniqueItem.getFinishingMethod().getID(),
                    -1, false, true);
            // A delivery variation of one piece is recorded only when the customer's product list
            // has a delayed even exchange.
            if (plpc != null && plpc.getDelayedEvenExchange() > 0) {
                DeliveryVariations delVars = new DeliveryVariations( - 1L );
                delVars.setDistributionPoint( new DistributionPoint( distributionPointLink.getID() ));
                delVars.setProduct(uniqueItem.getProduct());
                delVars.setSizeDefinition(uniqueItem.getSizeDefinition());
                delVars.setFinishingMethod(uniqueItem.getFinishingMethod());
                delVars.setDeliveryDate(currentDate);
                delVars.setAmount(1);
                delVars.setFixedAmount(false);
                delVars.setProcessed(false);
                delVars.setOrigin( 1 );
                delVars.setUpdateRentQty(false);
                try {
                    pdDeliveryVariations.create(delVars);
                } catch (Exception e) {
                    // A duplicate insert, whether by unique constraint, duplicate index or primary
                    // key, means a row for the same key already exists. That row's amount is
                    // raised by one instead, for example from 3 to 4. Any other error, or a
                    // duplicate whose row can't be found, goes to the handler and the scan still
                    // completes.
                    if (e instanceof UniqueConstrainedException ||
                            (e instanceof SQLException && (((SQLException) e).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX ||
                                    ((SQLException) e).getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED))) {
                        DeliveryVariations delVar = pdDeliveryVariations.getDeliveryVariationsByUniqueIndex(delVars.getDistributionPoint().getID(), delVars.getProduct().getID(),
                                delVars.getSizeDefinition().getID(), delVars.getFinishingMethod().getID(), -1L, false, delVars.getDeliveryDate(), delVars.getOrigin(), -1L, delVars.isUpdateRentQty(),
                                delVars.getSoilCountSubType(), delVars.getReference(), delVars.getWebOrderLine() == null ? -1L : delVars.getWebOrderLine() .getID() , -1L, -1L, -1L);
                        if (delVar != null) {
                            delVar.setAmount(delVar.getAmount() + 1);
                            pdDeliveryVariations.store(delVar);
                        } else {
                            ExceptionHandlerServer.handle(e);
                        }
                    } else {
                        ExceptionHandlerServer.handle(e);
                    }
                }
            }
        }
        // The result of this call is not used.
        pdBundleSortBox.getBundleSortBoxForScan(uniqueItem, -1L );
        return uniqueItem;
    }

    /**
     * The from-stock state is read before the delivery scans are removed below, since the removal
     * would take that state with it. It is then written back to the unique item as
     * DELIVERYFROMSTOCK.
     */
    private void undoOutscan(UniqueItem uniqueItem, long transactionTypeID) throws ServerArchipelException {
        boolean isFromStock = pdDeliveryScan.isFromStock( uniqueItem .getID());
        // Delivery scans and cleanroom batch content are removed only when return delivery scans
        // are set to 1.
        if ( getReturnDeliveryScan() == 1 ) {// only remove deliveryscans for returns
            //Physical
            pdDeliveryScan.removeDeliveryScanNoPackingNote( uniqueItem .getID());

            //Logical
            pdCleanroomBatchContent.deleteCleanroomBatchContentForUniqueItem( uniqueItem.getID() );
        }
        if ( isFromStock ) {
            HashMap updatableFields = new HashMap();
            updatableFields.put("DELIVERYFROMSTOCK", true);
            helperService.updateColumns( "UNIQUEITEM", "UNIQUEITEM_ID", uniqueItem.getID(), updatableFields );
        }
    }

    private boolean determineDeliveryScanChargeWashing(DeliveryScan deliveryScan, UniqueItemPool uniqueItem) throws ServerArchipelException {

        // A non-pool item issued from stock is not charged unless the customer charges washing on
        // first issue.
        if (uniqueItem.getPoolItem() != 1 &&
                deliveryScan.isFromStock() &&
                !uniqueItem.getCustomer().isChargeWashFirstIssue()) {
            return false;
        }

        boolean shouldChargeWashing = true;
        // A pool item is not charged when the customer's dispenser setup has no regular outscan
        // pool for this delivery point. Everything else is charged.
        if (uniqueItem.getPoolItem() == 1 &&
                pdCustomerGarmentDispenser.isNoRegularOutscanPool(uniqueItem.getCustomer().getID(), uniqueItem.getDistributionPoint().getDeliveryPoint().getID())
                ) {
            shouldChargeWashing = false;
        }
        return shouldChargeWashing;
    }

    private void fillPNLNoChargeGDPool(PackingNoteLine pnl, UniqueItemPool uniqueItem, boolean chargeWashing, int billingMethod, int chargeWashesOnlyForCOG) throws ServerArchipelException {
        // Only pool items without a washing charge are counted. Customer-owned items go to the COG
        // counter, others to the general pool counter.
        if (uniqueItem.getPoolItem() != 1 ||
                chargeWashing) {
            return;// For all other cases, noChargeGDDelivery should not be set!
        }
        if (uniqueItem.isCustomerOwned()) {
            int productTypeOfMerchandise = pdProduct.getTypeOfMerchandise(uniqueItem.getProduct().getID());
            fillPNLNoChargeGDPoolCOG(pnl, productTypeOfMerchandise, billingMethod, chargeWashesOnlyForCOG);
        } else {
            fillPNLNoChargeGDPoolGeneral(pnl);
        }
    }

    private void fillPNLNoChargeGDPoolCOG(PackingNoteLine pnl, int productTypeOfMerchandise, int billingMethod, int chargeWashesOnlyForCOG) throws ServerArchipelException {
        boolean ssCOGEnabled = AppServer.getBooleanSettingValue( "CHARGEWASHCOGCHG/WEEK" );
        boolean isLinenOrGarment = productTypeOfMerchandise == 1 || productTypeOfMerchandise == 2;
        boolean chargeWashesForCOG = chargeWashesOnlyForCOG == 1 || chargeWashesOnlyForCOG == 3;
        // No charge applies for billing method 3 or 5, for method 1 with the setting on, and for
        // method 4 on merchandise types 1 or 2 with chargeWashesOnlyForCOG 1 or 3.
        boolean shouldNotChargePoolCOG =
                (billingMethod == 1 && ssCOGEnabled) ||
                        billingMethod == 3 ||
                        (billingMethod == 4 && isLinenOrGarment && chargeWashesForCOG) ||
                        billingMethod == 5;
        if (shouldNotChargePoolCOG) {
            // Each call adds one piece, so two such items on a line give 2.
            pnl.setNoChargeGDDeliveryForPoolCOG(pnl.getNoChargeGDDeliveryForPoolCOG() + 1);
        }
    }

    private void fillPNLNoChargeGDPoolGeneral(PackingNoteLine pnl) {
        pnl.setNoChargeGDDeliveryForPool(pnl.getNoChargeGDDeliveryForPool() + 1);
    }

}
