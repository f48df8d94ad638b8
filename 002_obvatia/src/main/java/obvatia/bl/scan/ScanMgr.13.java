package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.DeliveryNoteProcessing;
import obvatia.bl.delivery.Route;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.SortingColor;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDOptimaHistory;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.scan.IPDBatchJob;
import obvatia.dal.scan.IPDBatchJobContent;
import obvatia.dal.scan.IPDCustomerProcessList;
import obvatia.dal.scan.IPDCustomerProcessListDetail;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.dto.scan.DTOScansAndCountsPerRouteDate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr {
	
	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDUniqueItemNonPool pdUniqueItemNonPool;
	private transient IPDCustomer pdCustomer;
	private transient IPDBatchJob pdBatchJob;
	private transient IPDBatchJobContent pdBatchJobContent;
	private transient IPDCustomerProcessList pdCustomerProcessList;
	private transient IPDCustomerProcessListDetail pdCustomerProcessListDetail;
	private transient IPDOptimaHistory pdOptimaHistory;
	private transient IPDUniqueItemRoute pdUniqueItemRoute;
	private transient IPDRoute pdRoute;
	private transient IPDDay pdDay;
	private transient IPDBusinessUnit pdBusinessUnit;

	@AbsTransactional(doCommit=true)
	public CleanroomBatch createNewCleanroomBatchForTreatmentScan(PlantDepartment pd, Workstation creationWorkstation, String remark, TreatmentType treatmentType, long cleanroomBatchNumber) throws ServerArchipelException {
		CleanroomBatch cleanroomBatch = null;
		try {
			cleanroomBatch = scanService.createNewCleanroomBatchForTreatmentScan(pd, creationWorkstation, remark, treatmentType, cleanroomBatchNumber);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		return cleanroomBatch;
	}

	public long getNextCleanroomBatchNumber() throws ServerArchipelException{
		// This stays -1 when neither the first fetch nor the retry yields a number.
		long batchNumber = -1;
		try {
			batchNumber = scanService.getNextCleanroomBatchNumber();
		} catch (Exception e) {
			try {
				// The sequence is created only after the first fetch throws, so any failure there
				// counts as a missing sequence. It is made for the current business unit, starting
				// at 1 with an upper bound of 99999999999999, and the fetch is retried once.
				pdBusinessUnit.createSequence("SEQ_CLEANROOMBATCHNR", getSession().getCurrentBusinessUnit().getCode(), 1L, 99999999999999L);
				// The commit must come before the retry so that the new sequence can be read. If
				// the retry also fails, the error goes to the handler and the method returns -1.
				Transaction.commit();
				batchNumber = scanService.getNextCleanroomBatchNumber();
			} catch (Exception e2) {
				ExceptionHandlerServer.handle(e2);
			}
		}
		return batchNumber;
	}

	public ArrayList getAllBatchJobContentsForDepartment(long departmentID) throws ServerArchipelException {
		return pdBatchJobContent.getAllBatchJobContentsForDepartment(departmentID);
	}

	@AbsTransactional(doCommit = true)
	public ArrayList getAllBatchJobs(SelectionCriteria sc) throws ServerArchipelException {
		// Batch jobs that are unused and not closed are removed before the list is read. That is
		// why this read commits.
		pdBatchJob.cleanUpNotUsedAndNotClosedBatchJobs();
		return pdBatchJob.getCollection(sc);
	}

	public ArrayList getAllBatchJobsForInscan(SelectionCriteria sc) throws ServerArchipelException {
        return pdBatchJob.loadAllBatchJobs(sc);
    }

	public ArrayList<CleanroomBatch> getAllCleanroomBatches(SelectionCriteria sc) throws ServerArchipelException {
		return scanService.getAllCleanroomBatches(sc);
	}

	public ArrayList getAllBatchJobContents(long parentID) throws ServerArchipelException {
		return pdBatchJobContent.loadAll(parentID);
	}

	public void lockBatchJob(BatchJob batchJob) throws ServerArchipelException {
		// The session's current batch job is cleared first. If the lock check or the closed check
		// throws, the session is then left with no current batch job.
		getSession().setCurrentBatchJob(null);
		AppServer.getInstance().checkIfBatchJobIsLockedByAnotherSession(batchJob, getSession());
		pdBatchJob.load(batchJob);
		// Status 3 marks a closed batch job. A closed job is never set as current, and the user
		// gets the batch-closed message.
		if (batchJob.getStatus() != 3){
			getSession().setCurrentBatchJob(batchJob);
		} else {
			throw new ServerArchipelException(getResourceBundle().getString("msgErrBatchClosed1"), getResourceBundle().getString("msgErrBatchClosed2"));
		}
	}

	@AbsTransactional(doCommit=true)
	public void releaseBatchJob(boolean fromInscan) throws ServerArchipelException {
		// The current batch job is only closed when the release comes from inscan. In every case
		// the session's current batch job is cleared at the end.
		if ((getSession().getCurrentBatchJob() != null) && (fromInscan == true)){
			ArrayList childs = pdBatchJobContent.loadAll(getSession().getCurrentBatchJob().getID());
			// A batch job that still has contents is left open. A null or empty content list
			// counts as empty.
			if ((childs == null) || (childs.size() == 0)){
                /*close the empty batch job only when no other session holds its lock*/
                if(!AppServer.getInstance().isBatchJobLockedByAnotherSession(getSession().getCurrentBatchJob(), getSession())){
				    // The job is reloaded before status 3 is set, so the store writes over the
				    // latest row and not the session copy.
				    pdBatchJob.load(getSession().getCurrentBatchJob());
                    getSession().getCurrentBatchJob().setStatus(3);
                    pdBatchJob.store(getSession().getCurrentBatchJob());
                }
			}
		}
		getSession().setCurrentBatchJob(null);
	}

	public SortingColor getLastSortingColor() throws ServerArchipelException{
		ScanProcedures sp =getScanProcedures();
        try {
            // A failed synchronize is logged only. The last colour is then read from whatever
            // state remains.
            sp.synchronizeSortingColorsForBatchJob();
        } catch ( Exception ex){
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
        }
		return sp.getLastSortingColor();
	}

	/**
	 * Any failure here is logged only and null is returned. The comment below says this must never
	 * be a fatal error.
	 */
	public SortingColor getLastSortingColor (Department dep) throws ServerArchipelException {
        /*dit mag nooit een fatale fout opleveren*/
        try {
            ScanProcedures sp = getScanProcedures();
            sp.synchronizeSortingColorsForBatchJob();
            return sp.getLastSortingColor(dep);
        } catch (Exception ex){
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            return null;
        }
	}

	public ArrayList<CustomerProcessListDetail> getAllCustomerProcessListDetails(SelectionCriteria sc, long batchJobId) throws ServerArchipelException {
		return pdCustomerProcessListDetail.getCollection(sc, batchJobId);
	}

	@AbsTransactional(doCommit = true)
	public void actionReleaseCustomerProcessList(PersistentObject po) throws ServerArchipelException{
		String companyShortName = AppServer.getInstance().getCompanyShortName();
		CustomerProcessListDetail cpld = (CustomerProcessListDetail)po;
        SortingColor color = cpld.getCustomerProcessList().getSortingcolor();
        CustomerProcessList cpl = cpld.getCustomerProcessList();
        // The sorting colour is captured from the detail before loadInfo, so the colour released
        // at the end is the one the caller saw, even though the list's colour is cleared here.
        pdCustomerProcessList.loadInfo(cpl);
        // The list is only stored when a colour is actually set, which avoids a needless write.
        if (cpl.getSortingcolor() != null){
            cpl.setSortingcolor(null);
            pdCustomerProcessList.store(cpl);
        }
        ArrayList bjcToUpdate = pdBatchJobContent.getAllBatchJobContentsForCPL(cpld);
		if ((bjcToUpdate != null) && (!bjcToUpdate.isEmpty())){
			Iterator it = bjcToUpdate.iterator();
			while (it.hasNext()) {
				BatchJobContent bjc = (BatchJobContent) it.next();
                pdBatchJobContent.loadInfo(bjc);
                bjc.setStatus(3);
                pdBatchJobContent.store(bjc);
				// Only for the BDE company is the parent batch job closed, by setting STATUS to 3,
				// and only once none of its contents are new or in progress. The check runs again
				// after each content is stored.
				if ((CustomerCode.BDE.getCode().equalsIgnoreCase(companyShortName)) && (pdBatchJob.hasBatchJobContentsNewOrInProgress(bjc.getBatchJob().getID()) == false)){
					pdBatchJob.updateColumn("BATCHJOB", "STATUS", bjc.getBatchJob().getID(),
                        Integer.valueOf(3), 2);
				}
			}
		}
        ScanProcedures sp= getScanProcedures();
        // The colours are synchronized before the captured colour is released, so the release
        // works on the current colour state.
        sp.synchronizeSortingColorsForBatchJob();
        sp.releaseColor(color);
	}

	@AbsTransactional(doCommit = true)
	public void deleteCPLForBatchContents(ArrayList<CustomerProcessListDetail> contents) throws ServerArchipelException{
		for (CustomerProcessListDetail cpld : contents) {
			ArrayList bjcToUpdate = pdBatchJobContent.getAllBatchJobContentsForCPL(cpld);
			if ((bjcToUpdate != null) && (bjcToUpdate.size() > 0)){
				Iterator it = bjcToUpdate.iterator();
				while (it.hasNext()) {
					BatchJobContent bjc = (BatchJobContent) it.next();
					// The process lists are deleted for each batch job content that is linked to
					// each detail. A detail with no contents is skipped.
					pdCustomerProcessList.deleteCPLForBatchJobContent(bjc.getID());
				}
			}
		}
	}

	@AbsTransactional(doCommit=true)
	public int undoOutscan(String idCode) throws  ServerArchipelException{
		// This overload passes 0 for outScanNoDelivery.
		return undoOutscan(idCode, 0);
	}

	@AbsTransactional(doCommit=true)
	public int undoOutscan(String idCode, int outScanNoDelivery) throws  ServerArchipelException{
		return scanService.undoOutscanSortBatch(idCode, outScanNoDelivery);
	}

	public void setCurrentPlantDepartment(long plantDepartmentID) throws ServerArchipelException {
		getSession().setCurrentPlantDepartmentID(plantDepartmentID);
	}

	@AbsTransactional(doCommit=true, throwToCaller =ScanException.class)
	public int rewashFromOutscanSortBatch (String idCode) throws ServerArchipelException, ScanException{
		ScanProcedures scanProcedures = getScanProcedures();
		// The sort-batch outscan is undone before the rewash scan is processed. The returned value
		// is passed back to the caller unchanged.
		int ret = scanProcedures.undoOutscanSortBatch(idCode, null, false, 0, true, 4);
		UniqueItem ui = scanProcedures.getUniqueItemForRewashScan(getSession().getCurrentBusinessUnit().getID(), idCode);
		try {
			scanProcedures.addUI(ui);
			scanProcedures.processScan(ui.getID(), null, 4, true, null, new java.sql.Date(Calendar.getInstance().getTime().getTime()), -1, -1, -1, -1, null, -1, null, -1, null, null, 0, -1, -1, -1);
		} finally {
			// The item is always removed from the scan procedures, even when processing throws, so
			// it does not stay registered.
			scanProcedures.removeUI(ui.getID());
		}
		return ret;
	}

	@AbsTransactional(doCommit=true, throwToCaller =ScanException.class)
	public int repairFromOutscanSortBatch (ArrayList repairs, String idCode) throws ServerArchipelException, ScanException {
		ScanProcedures scanProcedures = getScanProcedures();
		// Passing 3 instead of 0 depends on the no-delivery-reasons module being present.
		int ret = scanProcedures.undoOutscanSortBatch(idCode, scanService.hasModuleNoDeliveryReasons() ? 3 : 0);
		UniqueItem ui = scanProcedures.getUniqueItemForRepairScan(getSession().getCurrentBusinessUnit().getID(), idCode);
		try {
			scanProcedures.addUI(ui);
			// The last argument is true whenever the undo did not return 1.
			scanProcedures.processRepairScan(ui.getID(), null, repairs, true, true, ret != 1);
		} finally {
			// The item is removed again in finally, the same as in the rewash path.
			scanProcedures.removeUI(ui.getID());
		}
		return ret;
	}

	public void canCreateDeliveryNoteFromOutscanSortBatch(CustomerProcessListDetail cpld, BatchJobContent bjc) throws ServerArchipelException{
		long departmentID=0;
		long bjcID=0;
		long cpldID=0;
		java.sql.Date date = null;
		// A non-null cpld takes priority and its IDs come through its batch job content. Otherwise
		// bjc must be non-null, and cpldID stays 0.
		if (cpld != null){
			departmentID = cpld.getBatchJobContent().getDepartment().getID();
			bjcID = cpld.getBatchJobContent().getID();
			date = cpld.getBatchJobContent().getPlannedDeliveryDate();
			cpldID = cpld.getID();
		}else{
			departmentID = bjc.getDepartment().getID();
			bjcID = bjc.getID();
			date = bjc.getPlannedDeliveryDate();
		}

		if (pdCustomerProcessList.existsAnotherCPL(departmentID, bjcID, cpldID, date)){
			throw new ServerArchipelException(getResourceBundle().getString("msgDeliveryNoteCannotBeCreated"));
		}
		String check = pdBatchJobContent.getOtherBatchLinkedToDepartment(bjcID, departmentID, date);
		// An empty string means no other batch is linked. Any other value is added to the error
		// message.
		if (!check.equals("")){
			throw new ServerArchipelException(getResourceBundle().getString("msgDeliveryNoteCannotBeCreated2") + " " + check);		
		}			
	}

	public ArrayList getOptimaStationLineInformation() throws ServerArchipelException {
		ArrayList info = new ArrayList();
		// The first entry is the rounded line value for true and the second is the value for
		// false, both as Long.
		info.add(Long.valueOf(Math.round(pdOptimaHistory.getOptimaStationLine(true))));
		info.add(Long.valueOf(Math.round(pdOptimaHistory.getOptimaStationLine(false))));
		return info;
	}

	public String useAtAnotherWorkstation (long departmentID) throws ServerArchipelException{
		return pdBatchJobContent.useAtAnotherWorkstation(departmentID);
	}

	@AbsTransactional(doCommit = true)
	public void processOfflineScan (CallbackObject pl, ArrayList allLines) throws ServerArchipelException {
		getScanProcedures().processOfflineScan(pl, allLines);
	}

	@AbsTransactional(doCommit=true)
	public void actionReleaseBatchJobContent(PersistentObject po) throws ServerArchipelException{
		String companyShortName = AppServer.getInstance().getCompanyShortName();
		BatchJobContent bjc = (BatchJobContent)po;
		// The content is stored as released with status 3 without being reloaded first. The
		// BDE-only rule below then closes the parent batch job.
		bjc.setStatus(3);
		pdBatchJobContent.store(bjc);
		if ((CustomerCode.BDE.getCode().equalsIgnoreCase(companyShortName)) && (pdBatchJob.hasBatchJobContentsNewOrInProgress(bjc.getBatchJob().getID()) == false)){
			pdBatchJob.updateColumn("BATCHJOB", "STATUS", bjc.getBatchJob().getID(),
                Integer.valueOf(3), 2);
		}
	}

	
	public void convertItemsOwnedProperty(CallbackObject pl, int convertFrom, int action, int convertItems, int customerRelated, long customerID, 
			long minWearerNr, long maxWearerNr, String minFunction, String maxFunction, String minProduct, String maxProduct, String minSize,
			String maxSize, String minFinMeth, String maxFinMeth, boolean convertInactiveWearers, boolean putFlag, long reasonCodeID, long flagID)throws ServerArchipelException{
		Main.getBean(ConvertItemsOwnedProperty.class).convertItems(pl, convertFrom, action, convertItems, customerRelated, customerID, minWearerNr, maxWearerNr, minFunction, maxFunction, minProduct, maxProduct, minSize, maxSize, minFinMeth, maxFinMeth, convertInactiveWearers, putFlag, reasonCodeID, flagID);
	}

	public long getCurrentBatchJobNumber() throws ServerArchipelException {
		if (getSession().getCurrentBatchJob() != null){
			return getSession().getCurrentBatchJob().getBatchnumber();
		}else{
			// 0 is returned when no batch job is current.
			return 0;
		}
	}

	@AbsTransactional(doCommit = true)
	public void moveGarmentToAnotherCustomer(long uniqueItemID, long customerID, boolean temporary) throws ServerArchipelException{
		getScanProcedures().moveGarmentToAnotherCustomer(uniqueItemID, customerID, temporary);		
	}

	public ArrayList<DTOScansAndCountsPerRouteDate> getScansAndCountsPerRouteDate(SelectionCriteria conditions) throws ServerArchipelException{
		return pdUniqueItem.getScansAndCountsPerRouteDate(conditions);
	}

	public ArrayList<DTOScansAndCountsPerRouteDate> getScansAndCountsPerRouteDateDetails(long[] routeControlIDs, SelectionCriteria conditions) throws ServerArchipelException{
		return pdUniqueItem.getScansAndCountsPerRouteDateDetails(routeControlIDs, conditions);
	}

	public ArrayList getScansAndCountsPerRoute(SelectionCriteria conditions) throws ServerArchipelException{
		return pdUniqueItem.getScansAndCountsPerRoute(conditions);
	}

	public ArrayList getScansAndCountsPerCustomer(SelectionCriteria conditions) throws ServerArchipelException{
		return pdUniqueItem.getScansAndCountsPerCustomer(conditions);
	}

	public ArrayList getScansAndCountsPerDistributionPoint(SelectionCriteria conditions) throws ServerArchipelException{
		return pdUniqueItem.getScansAndCountsPerDistributionPoint(conditions);
	}

	@AbsTransactional(doCommit=true)
	public void outScanWorkOrdersInBatch(CallbackObject pl, long customerID, long minWearer, long maxWearer, long minWorkOrder, long maxWorkOrder, long minAssignDate, long maxAssignDate, long deliveryDate, long employeeID) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			Customer customer = pdCustomer.getCustomerMinimalInfo(customerID);
			proxyPL.startProcess();
			proxyPL.setMessage (getResourceBundle().getString("msgOutscanWorkOrdersInBatch"));
			proxyPL.setMessage (getResourceBundle().getString("msgSPDateTime") + " : " + new java.sql.Timestamp(System.currentTimeMillis()));
			proxyPL.setMessage (getResourceBundle().getString("msgSystemUser") + " : " + getSession().getSysUserProfile().getName());
			proxyPL.setMessage ("");
			proxyPL.setMessage (getResourceBundle().getString("Customer") + " : " + customer.getNumber() + " " + customer.getName());
			// A minWearer of 0 or less, or a minWorkOrder of 0 or less, is reported as "All". In
			// the same way, -999 means "All" for the assign dates.
			if (minWearer <= 0){
				proxyPL.setMessage (getResourceBundle().getString("proxyPL_Message2") + getResourceBundle().getString("All"));			
			}else{
				proxyPL.setMessage (getResourceBundle().getString("proxyPL_Message2") + minWearer + " " + getResourceBundle().getString("to") + " " + maxWearer);
			}
			if (minWorkOrder <= 0){
				proxyPL.setMessage (getResourceBundle().getString("msgFromWorkOrder") + " : " + getResourceBundle().getString("All"));			
			}else{
				proxyPL.setMessage (getResourceBundle().getString("msgFromWorkOrder") + " : " + minWorkOrder + " " + getResourceBundle().getString("to") + " " + maxWorkOrder);
			}
			if (minAssignDate == -999){
				proxyPL.setMessage (getResourceBundle().getString("msgFromAssignDate") + " : " + getResourceBundle().getString("All"));			
			}else{
				proxyPL.setMessage (getResourceBundle().getString("msgFromAssignDate") + " : " + minAssignDate + " " + getResourceBundle().getString("to") + " " + maxAssignDate);
			}
			// A deliveryDate of -999 means no delivery date. In that case delivery scans are still
			// generated, but no delivery notes are made.
			if (!(deliveryDate == -999)){
				proxyPL.setMessage (getResourceBundle().getString("Delivery_date") + " : " + deliveryDate);			
			}
			ArrayList items = pdUniqueItemNonPool.getUniqueItemsForOutscanWorkOrdersInBatch(customerID, minWearer, maxWearer, minWorkOrder, maxWorkOrder, null, null, ABSUtil.fromLongToDate(minAssignDate), ABSUtil.fromLongToDate(maxAssignDate));
			if(items!= null && items.size() > 0){
				ArrayList deliveryScans = scanService.generateDeliveryScanForOutScanWorkOrdersInBatch(proxyPL, items, customerID, ABSUtil.fromLongToDate(deliveryDate));
				Thread.sleep(1);
				ArrayList customers = new ArrayList();
				customers.add(new CustomerLink(customerID));
				ArrayList departments = new ArrayList();
				// A link ID of -1 is passed for department, distribution point and route control.
				// Only the customer has a real ID.
				departments.add(new DepartmentLink(-1));
				ArrayList distributionPoints = new ArrayList();
				distributionPoints.add(new DistributionPointLink(-1));
				ArrayList routeControls = new ArrayList();
				routeControls.add(new RouteControl(-1));
				if (!(deliveryDate == -999)){
					proxyPL.setMessage(getResourceBundle().getString("msgPackingNotes"));
					DeliveryNoteProcessing dnp = Main.getBean(DeliveryNoteProcessing.class);
					dnp.initialize(false,  null);
					// The delivery note processing and the scan procedures come as fresh beans and
					// are initialized before use.
					ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
					scanProcedures.initialize(null);
					dnp.generateDeliveryNotesFromDeliveryScans(proxyPL, employeeID, deliveryScans, ABSUtil.fromLongToDate(deliveryDate), scanProcedures);
				}
			}
			else {
				proxyPL.setMessage (getResourceBundle().getString("msgNoGarmentsFound"));
			}
		} catch (Exception e) {
			proxyPL.setErrorMessage(e.getMessage());
			ExceptionHandlerServer.handle(e);
			return;
		} finally{
			proxyPL.endProcess(getSession());
		}
	}

	public PersistentObject getRouteItemInformation(long uniqueID) throws ServerArchipelException {
		UniqueItemRoute uir = new UniqueItemRoute(uniqueID);
		Route r = null;
		try {
			// After each route is loaded, the route object is set back on uir. Any failure while
			// loading is logged only, and uir is returned as far as it was filled.
			pdUniqueItemRoute.loadInfo(uir, false);
			if (uir.getLastOutRoute() != null) {
				r = uir.getLastOutRoute();
				pdRoute.loadInfo(uir.getLastOutRoute());
				// A route's driving day is loaded together with the route itself.
				pdDay.loadInfo(uir.getLastOutRoute().getDrivingDay());
				uir.setLastOutRoute(r);
			}
			if (uir.getPlannedOutRoute() != null) {
				r = uir.getPlannedOutRoute();
				pdRoute.loadInfo(uir.getPlannedOutRoute());
				pdDay.loadInfo(uir.getPlannedOutRoute().getDrivingDay());
				uir.setPlannedOutRoute(r);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		return uir;
	}

}
