package obvatia.bl.billing;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CGPCountButtonDTO;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDGenericInvoiceHeaderForExport;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransTypeReasonCode;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDCleanCountDelivery;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.billing.DTORouteInfoCGP;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Controller class for Billing
 */

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMgr extends GenericManager implements IBillingMgr{

	//declare pd objects
	private transient IPDRouteControl pdRouteControl;
	private transient IPDInvoiceLine pdInvoiceLine ;
	private transient IPDARTransaction pdARTransaction;
	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDSoilCount pdSoilCount;
	private transient IPDSoilCountLine pdSoilCountLine;
	private transient IPDCustomerActivities pdCustomerActivities;
	private transient IPDStop pdStop;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDGenericInvoiceHeaderForExport pdGenericInvoiceHeaderForExport;

	private transient IPDDistributionPoint pdDistributionPoint;

	private transient IPDDeliveryVariations pdDeliveryVariations;
	private transient IPDCleanCountDelivery pdCleanCountDelivery;
    private transient IPDRouteTransTypeReasonCode pdRouteTransTypeReasonCode;
    private transient IPDRouteTransaction pdRouteTransaction;

 @AbsTransactional (doCommit = true)
    public void exportToFinanceSun(          CallbackObject pl,
                                             ArrayList arTransactions,
                                             int period,
                                             int bookKeepingSystem)
            throws ServerArchipelException {
        // The listener is created before the try block so that the finally block can always end
        // the process, even when an error occurs.
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        try {
            proxyPL.startProcess();
            proxyPL.setNoOfUnitsBar(1);
            // When the session has no system user profile, -1 is passed as the user id.
            long systemUser_ID = (getSession().getSysUserProfile()!=null)?getSession().getSysUserProfile().getID():-1;
            // The exported flag is reset for the given transactions before the export runs, so
            // that they are picked up again by this run.
            pdARTransaction.resetExportedFlagOther(arTransactions, 7);
            Map<Integer, Object> map = null;
            // Book-keeping system 11 is exported through the BGG routine; every other value goes
            // to the Sun finance export with the same user and period.
            if (bookKeepingSystem == 11) {
                map = pdGenericInvoiceHeaderForExport.exportToBGG(systemUser_ID, period);
            } else {
                map = pdGenericInvoiceHeaderForExport.exportToFinanceSun(systemUser_ID, period);
            }
            // Keys 4 and 5 of the export result hold the status code and the message text; a
            // missing key 4 makes the unboxing throw a NullPointerException before the progress
            // bar moves.
            int result = ((Integer)map.get(4)).intValue();
            if (proxyPL != null) {
                proxyPL.setMessage((String)map.get(5));
            }
            // Any non-zero status undoes the whole export, including the exported-flag reset done
            // just before; a zero status leaves the work for the commit that the method-level
            // transaction performs.
            if (result != 0) { //rollback only in case of an error
            	Transaction.rollback();
            }
            proxyPL.incrementBar();
        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            proxyPL.endProcess(getSession());
        }

    }

	 public Timestamp getTimestampFromPLPC(long plpcID) throws ServerArchipelException {
		return pdProductListPerCustomer.getTimestampFromPLPC(plpcID);
	}

    @AbsTransactional(doCommit = true)
    public Map<DistributionPoint, List> getCGPCountButtonsForSoil(long customerID) throws ServerArchipelException {
        List resList = null;
        Map<DistributionPoint, List> result = null;
        Date today = new Date(System.currentTimeMillis());
        //list of all distribution points for this customer per department environment
        int setting = AppServer.getIntSettingValue("DEFAULTSOILPRODUCTS");
        List<DistributionPoint> distributionPoints = null;
        // Setting 1 uses all distribution points of the customer and setting 2 only the first one;
        // any other value leaves the list null, so the method returns null.
        if (setting == 1) {
            distributionPoints = pdDistributionPoint.getAllDistributionPointsForCustomer(customerID);
        } else if (setting == 2) {
            distributionPoints = new ArrayList<DistributionPoint>(1);
            // A null first distribution point is still added here, so the size check below does
            // not catch it.
            distributionPoints.add(pdDistributionPoint.getFirstDistributionPointOfCustomer(customerID));
        }
        if (distributionPoints == null || distributionPoints.size() == 0) return null;
        //create Map that will be returned to client
        result = new HashMap<DistributionPoint, List>(distributionPoints.size());
        //iterate each DP; each returned record will become a button on UI
        Iterator<DistributionPoint> it = distributionPoints.iterator();
        while (it.hasNext()) {
            DistributionPoint dp = it.next();
            //load the department info of the dp
            pdDistributionPoint.loadDepartmentInfo(dp);
            //each DP will then get its buttons...(DP buttons)
            List<CGPCountButtonDTO> buttonDTOsPerDP = billingService.loadCGPCountButtonsBase(customerID, dp.getID(), true);
            // Distribution points without buttons get no entry in the result map.
            if (buttonDTOsPerDP == null || buttonDTOsPerDP.size() == 0) continue; //ignore this dp and proceed with next
            resList = new ArrayList();
            //firstly let me load or create the head record for this DP
            SoilCount sc = new SoilCount();
            sc.setDistributionPoint(dp);
            sc.setCountDate(today);
            sc.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
            long scId = pdSoilCount.getUnique(sc);
            // The head record is unique per distribution point, today's date and the current
            // process business unit; it is created only when the lookup returns no positive id.
            if (scId <= 0) { 	//need to create it
                scId = pdSoilCount.create(sc);
            }
            sc.setID(scId);
            if (scId > 0) {
                pdSoilCount.load(sc);
            }
            //each button will be connected to a single soil count line (taken with unique function)
            Iterator<CGPCountButtonDTO> itDTO = buttonDTOsPerDP.iterator();
            while (itDTO.hasNext()) {
                CGPCountButtonDTO cb = itDTO.next();
                cb.setSoilCountId(scId);
                // A soil count head that could neither be found nor created leaves the button with
                // that id but with no count line and no values.
                if (scId <= 0) continue;
                SoilCountLine scl = new SoilCountLine();
                scl.setSoilCount(sc);
                scl.setProduct(cb.getProduct());
                scl.setSizeDefinition(cb.getSizeDefinition());
                scl.setFinishingMethod(cb.getFinishingMethod());
                scl.setDelayedEvenExchange(cb.getDelayedEvenExchange());
                scl.setUnrelatedLoan(cb.isUnrelatedLoan());
                long sclId = pdSoilCountLine.getUnique(scl);
                // A newly created line is also added to the head's in-memory line list, which is
                // created on first use; lines that already existed are not added.
                if (sclId <= 0) {
                    sclId = pdSoilCountLine.create(scl);
                    if (sc.getAllSoilLines() == null) {
                        sc.setAllSoilLines(new ArrayList());
                    }
                    sc.getAllSoilLines().add(scl);
                }
                cb.setSoilCountLineId(sclId);
                if (sclId > 0) { 	//and it should...
                    scl.setID(sclId);
                    pdSoilCountLine.loadInfo(scl);
                    //-999 means not counted
                    cb.setSoilCountValue((scl.getCountKeyPad() == -999)?0:scl.getCountKeyPad());
                    cb.setProcessedCountValue(scl.getProcessedSoilCount());
                }
            }
            // Each map value is a two-element list: index 0 is the SoilCount head and index 1 is
            // the list of button DTOs.
            resList.add(sc);
            //then add the button list...
            resList.add(buttonDTOsPerDP);
            result.put(dp, resList);
        }
        return result;
    }

    /**
     * @param customerID
     * @param deliveryDate
     * @param isRouteCollection
     * @return
     * @throws ServerArchipelException
     */
    public Map<DistributionPoint, List> getCGPCountButtonsForClean(long customerID,
                                                               long deliveryDate,
                                                               boolean isRouteCollection)
        throws ServerArchipelException {
        Map<DistributionPoint, List> result = null;
        //list of all distribution points for this customer per department environment
        int setting = AppServer.getIntSettingValue("DEFAULTSOILPRODUCTS");
        List<DistributionPoint> distributionPoints = null;
        if (setting == 1) {
            distributionPoints = pdDistributionPoint.getAllDistributionPointsForCustomer(customerID);
        } else if (setting == 2) {
            distributionPoints = new ArrayList<DistributionPoint>(1);
            distributionPoints.add(pdDistributionPoint.getFirstDistributionPointOfCustomer(customerID));
        }
        if (distributionPoints == null || distributionPoints.size() == 0) return null;
        //create Map that will be returned to client
        result = new HashMap<DistributionPoint, List>(distributionPoints.size());
        //iterate each DP; each returned record will become a button on UI
        Iterator<DistributionPoint> it = distributionPoints.iterator();
        while (it.hasNext()) {
            DistributionPoint dp = it.next();
            //load the department info of the dp
            pdDistributionPoint.loadDepartmentInfo(dp);
            //each DP will then get its buttons...(DP buttons)
            List<CGPCountButtonDTO> buttonDTOsPerDP = billingService.loadCGPCountButtonsBase(customerID, dp.getID(), false);
            if (buttonDTOsPerDP == null || buttonDTOsPerDP.size() == 0) continue; //ignore this dp and proceed with next
            Iterator<CGPCountButtonDTO> itDTO = buttonDTOsPerDP.iterator();
            while (itDTO.hasNext()) {
                CGPCountButtonDTO cb = itDTO.next();

                // The soil count value shows the outstanding delivery variation quantity for this
                // product, size and finishing method; the same delivery date is passed as both the
                // start and the end of the range.
                int value = pdDeliveryVariations.getQuantityOutstandingDeliveryVariationsPerDP(dp.getID(),
                		cb.getProduct().getID(),
                		cb.getSizeDefinition().getID(),
                		cb.getFinishingMethod().getID(),
                		ABSUtil.fromLongToDate(deliveryDate),
                		ABSUtil.fromLongToDate(deliveryDate), 1);
                cb.setSoilCountValue(value);

                // The clean count and the processed count call the same sum with different flags:
                // false and false for the clean value, true and true for the processed value.
                value = pdCleanCountDelivery.getSumForDP(dp.getID(),
                		cb.getProduct().getID(),
                		cb.getSizeDefinition().getID(),
                		cb.getFinishingMethod().getID(),
                		ABSUtil.fromLongToDate(deliveryDate), false, false);
                cb.setCleanCountValue(value);

                value = pdCleanCountDelivery.getSumForDP(dp.getID(),
                		cb.getProduct().getID(),
                		cb.getSizeDefinition().getID(),
                		cb.getFinishingMethod().getID(),
                		ABSUtil.fromLongToDate(deliveryDate), true, true);
                cb.setProcessedCountValue(value);


                CleanCountDelivery ccd = new CleanCountDelivery();
                ccd.setDistributionPoint(dp);
                ccd.setProduct(cb.getProduct());
                ccd.setSizeDefinition(cb.getSizeDefinition());
                ccd.setFinishingMethod(cb.getFinishingMethod());
                ccd.setDeliveryDate(ABSUtil.fromLongToDate(deliveryDate));
                ccd.setWorkstation(getSession().getWorkstation());
                // Only an existing clean count delivery is looked up here, keyed also on the
                // session's workstation; nothing is created in this method.
                long id = pdCleanCountDelivery.getUnique(ccd);
                cb.setCleanCountDeliveryId(id);
            }
            // Unlike the soil variant, the map value here is the button list itself, without a
            // head record.
            result.put(dp, buttonDTOsPerDP);
        }
        return result;
    }
    @AbsTransactional(doCommit = true)
    public void updateCleanCountDelivery(long id, int qty) throws ServerArchipelException {
    	// The quantity is added to the stored value rather than replacing it, so a negative qty
    	// lowers the count.
    	pdCleanCountDelivery.updateByAddingToColumn("CLEANCOUNTDELIVERY", "CLEANCOUNTDELIVERY_ID", id, "QUANTITY", qty);
    }


    @AbsTransactional(doCommit = true)
	public void updateNotConnectedNotes(long routeControlId) throws ServerArchipelException {
    	ArrayList<RouteControl> ret = null;
    	pdRouteControl.updateNotConnectedNotes(routeControlId);
	}


    @AbsTransactional(doCommit = true)
	public void updateRouteControlPackingStatus(long routeControlId, int packingStatus) throws ServerArchipelException {
    	ArrayList<RouteControl> ret = null;
    	pdRouteControl.updateRouteControlPackingStatus(routeControlId, packingStatus);
	}


    public DTORouteInfoCGP getRouteInfoCGPRouteCollection(long routeControlId) throws ServerArchipelException {
    	return pdRouteControl.getRouteInfoCGPRouteCollection(routeControlId);
	}

	public ArrayList<RouteControl> getAllRoutesForCgpRouteCollection(SelectionCriteria sc) throws ServerArchipelException {
		return pdRouteControl.getAllRoutesForCgpRouteCollection(sc);
	}

	@AbsTransactional(doCommit = true)
	public void updateRoutesControlCollectWorkstation(long districtID, long workstationID, ArrayList routeControls) throws ServerArchipelException {
		 pdRouteControl.updateRoutesControlCollectWorkstation(districtID, workstationID, routeControls);
	}

	@AbsTransactional(doCommit = true)
    public void exportToPocWin4(  CallbackObject pl, ArrayList arTransactions, String exportCustomers, String exportInvoices)
                                 throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
        try {
            proxyPL.startProcess();
            proxyPL.setNoOfUnitsBar(1);
            long systemUser_ID = (getSession().getSysUserProfile()!=null)?getSession().getSysUserProfile().getID():-1;
            // Flag value 8 is used for this export, while the Sun and BGG export uses 7.
            pdARTransaction.resetExportedFlagOther(arTransactions, 8);
            pdGenericInvoiceHeaderForExport.exportToPocWin4(systemUser_ID, exportCustomers ,exportInvoices);
            proxyPL.incrementBar();
        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
            return;
        } finally {
            proxyPL.endProcess(getSession());
        }
	}

	/**
	 * Returns the line for Autotreplacement for the specific invoice, products and size group and FinishingMethod.
	 */
	public InvoiceLineProduct getInvoiceLineProductTypeAutoReplacement(
			long invoiceHeaderID, long productID, long sizeID, long fmID, int lineNumber) throws ServerArchipelException {
			InvoiceLineProduct autoReplacementLine = pdInvoiceLine.getInvoiceLineProductTypeAutoReplacement(
					invoiceHeaderID, productID, sizeID, fmID, lineNumber);
			// Special charges are loaded only when the line has none yet, so a list that is
			// already present is kept.
			if (autoReplacementLine!=null && autoReplacementLine.getAllSpecialCharges()==null){
				autoReplacementLine.setAllSpecialCharges(getSpecialChargeCollection(autoReplacementLine));
			}
			return autoReplacementLine;
	}


	/**
	 * When the customer has no separate invoice business unit (-1), the debtor id itself is loaded
	 * as a business unit id.
	 */
	public BusinessUnit getInvoiceBUForCustomer(long debtorID) throws ServerArchipelException{
		long invoiceBUID = pdCustomerActivities.getInvoiceBUForCustomer(debtorID);
		if (invoiceBUID != -1) {
			return pdBusinessUnit.loadMinimalInfoWithDescription(invoiceBUID);
		} else {
			return pdBusinessUnit.loadMinimalInfoWithDescription(debtorID);
		}
	}


	public ArrayList getAvailableReasonCodesForRouteTrans(long routeTransactionType_ID) throws ServerArchipelException {
		return pdRouteTransTypeReasonCode.getAvailableReasonCodesForRouteTrans(routeTransactionType_ID);
	}

    public ArrayList getReasonCodesForSpecificRouteTransactionType(long routeTransactionType_ID) throws ServerArchipelException {
        return pdRouteTransTypeReasonCode.getReasonCodesForSpecificRouteTransactionType(routeTransactionType_ID);
    }

	/**
	 * This method returns the routeControl records for the check-in screen.
	 */
	public ArrayList getRoutesForCheckInScreen(SelectionCriteria conditions) throws  ServerArchipelException {
		return pdRouteControl.getRoutesForCheckInScreen(conditions);
	}

	public ArrayList getStopsPerRouteForCheckInScreen(SelectionCriteria conditions) throws  ServerArchipelException {
		return pdStop.getStopsPerRouteForCheckInScreen(conditions);
	}

	public ArrayList getInvoiceAdjustmentsTransactionsForCheckInScreen(SelectionCriteria conditions) throws  ServerArchipelException {
		return pdRouteTransaction.getInvoiceAdjustmentsTransactionsForCheckInScreen(conditions);
	}
	public ArrayList<RouteTransaction> getContractAdjustmentsTransactionsForCheckInScreen(SelectionCriteria conditions) throws  ServerArchipelException {
		return pdRouteTransaction.getContractAdjustmentsTransactionsForCheckInScreen(conditions);
	}

	/** Single entity variant which uses the plural getter */
	public RouteTransaction getContractAdjustmentsTransaction(long routeControlID, long routeTransactionID) throws  ServerArchipelException {
		RouteTransaction rt = null;
		SelectionCriteria conditions = new SelectionCriteria();
		// The arguments after the column name are passed as they stand to the selection criteria.
		conditions.addCondition("ROUTECONTROL_ID", 1, Long.valueOf(routeControlID), 9);
		conditions.addCondition("route_transaction_ID", 1, Long.valueOf(routeTransactionID), 9);
		ArrayList<RouteTransaction> rtList =  pdRouteTransaction.getContractAdjustmentsTransactionsForCheckInScreen(conditions);
		if (rtList!=null && !rtList.isEmpty()){
			rt = rtList.get(0);
		}
		return rt;
	}
	public ArrayList getCollectionForRouteDistrictManagerCombo(SelectionCriteria conditions)
	throws ServerArchipelException {
		return pdRouteControl.getCollectionForRouteDistrictManagerCombo(conditions);
	}

	public void exportInvoicesOIOUBL(CallbackObject pl, ArrayList selectedInvoices)
	throws ServerArchipelException{
		long absLogProcessJobPartID = -1;
		long absLogProcessJobID = -1;
		int settingLogDestination = -1;
		ScheduledProcessLogFile logProcessing = null;
		String folderName = null;
		Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());

		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);

		try{
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(1);

			settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
			folderName = AppServer.getStringSettingValue("FINEXPORTDIRECTORY");

			//create the log process job and its part
			LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
			ContextAbsLogProcessJobCreation contextAbsLogprocess =  new ContextAbsLogProcessJobCreation("MaintainInvoices") ;
			AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);

			if(absLogProcessJob!=null){
				// Without a created job the id stays -1 and is still passed to the log file.
				absLogProcessJobID = absLogProcessJob.getID();
			}
			try {
				// A failure to create the log file is only logged, which leaves logProcessing
				// null, and the next line then throws a NullPointerException.
				logProcessing = new ScheduledProcessLogFile("Export OIOUBL", String.valueOf(startTimestamp), null, 0,
					absLogProcessJobID, settingLogDestination, folderName);
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			absLogProcessJobPartID = logProcessing.getAbsLogProcessJobPartID();
			//get the selected invoices to send again via oioubl.
			if (selectedInvoices!=null && selectedInvoices.size()>0){
				pdGenericInvoiceHeaderForExport.updateInvoiceHeaderEdiInfoForResendOIOUBL(selectedInvoices);
			}
			pdGenericInvoiceHeaderForExport.exportInvoicesOIOUBL(absLogProcessJobPartID);
			proxyPL.incrementBar();
			// This method commits explicitly because it does not carry the commit annotation that
			// the other export methods use.
			Transaction.commit();
			return;
		}catch (ProcessCancelledException e) {
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return;
		} finally {
			proxyPL.endProcess(getSession());
		}
	}
}
