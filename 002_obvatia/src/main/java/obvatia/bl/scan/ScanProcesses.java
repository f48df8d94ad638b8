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
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each injection point its own instance, so per-instance state such as
 * useBatchJob is not shared.
 */
@Service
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

}
