/*
 * Runs work-order generation on the garment manager as a Runnable that is configured through a
 * fluent builder. Callers get an instance from build, chain the setters, then call init, which
 * shows a progress dialog and starts a CallbackThread for it. run passes that dialog's callback
 * object to the server, so init, or setProgressDlg with a prepared dialog, must come before run.
 * doGenerate chooses one of three server calls from fromWearerFunction and shouldPrint. Any
 * exception closes the progress dialog and shows an error dialog.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WorkOrder;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;

import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public final class GenerateWorkOrderRunnable implements Runnable {
	
	/**
	 * run uses this for the error title, so it must be set by init or setRes before run.
	 */
	private ABSResourceBundle res;
	private JGenerationProgress progressDlg;
	private ABSProcessListener processListener;
	private int startRent;
	private Date startRentDate;
	private long stockRoomID;
	private boolean makeReservation;
	private boolean workOrderExpress;
	private boolean createWoPerInventoryLine;
	private ReasonCode reasonCode;
	private boolean fromWearerFunction;
	private boolean shouldPrint;
	private long priorityID;
	private long workOrderReferenceID;
	private String opportunity;
	private long wearerFunctionID;
	private long productID;
	private String txtCustomerReference; 
	private long businessUnitID;
	private String logForScreen;
	private ArrayList<?> wearerInventories;
	private Date expectedDate;
	private Date orderedByCustomerDate;
	private Date requestedDate;
	private int deliverFrom;
	private boolean allowPhasedDelivery;
	private ReasonCode reasonCodeFreeOfCharge;
	private String remark;
	private Wearer wearer;
	
	/**
	 * Private, so build is the only way to create an instance.
	 */
	private GenerateWorkOrderRunnable() throws RemoteException {}

	public void run() {
		try {
			doGenerate();
		} catch (Exception ex) {
			// If progressDlg was never set, doGenerate fails on it first, and this check stops the
			// handler from failing a second time.
			if (progressDlg != null) {
				progressDlg.dispose();
			}
			ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
		}
	}

	private void doGenerate() throws Exception {
		List<WorkOrder> results = null;
		
		// Wearer-function path: it uses wearerFunctionID and productID and ignores wearer,
		// wearerInventories, logForScreen, businessUnitID, opportunity and expectedDate.
		if (this.fromWearerFunction) {
			results = ProxyAppServer.getInstance().getGarmentMgr().
					generateWorkOrders(progressDlg.getCallbackObject(),
					wearerFunctionID,
					productID,
					txtCustomerReference, 
					ABSUtil.fromDateToLong(orderedByCustomerDate),
					ABSUtil.fromDateToLong(requestedDate),
					reasonCode,
					deliverFrom,
					false,
					false,
					allowPhasedDelivery,
					reasonCodeFreeOfCharge,
					makeReservation,
					remark,
					startRent,
					ABSUtil.fromDateToLong(startRentDate),
					stockRoomID,
					workOrderExpress,
					priorityID,
					workOrderReferenceID,
					createWoPerInventoryLine);
					
					// In this path the returned list is printed locally only when shouldPrint is
					// set.
					if (shouldPrint) {
						GenerateWorkOrderForm.printWorkOrders(results);
					}
		} else {
			// Wearer path: printing selects generateAndPrintWorkOrders, whose returned list is
			// printed below.
			if (shouldPrint) {
				results = ProxyAppServer.getInstance().getGarmentMgr().
							generateAndPrintWorkOrders(progressDlg.getCallbackObject(),
							logForScreen,
							wearer,
							txtCustomerReference, 
							ABSUtil.fromDateToLong(orderedByCustomerDate),
							ABSUtil.fromDateToLong(requestedDate),
							reasonCode,
							deliverFrom,
							false,
							false,
							allowPhasedDelivery,
							reasonCodeFreeOfCharge,
							makeReservation,
							remark,
							startRent,
							ABSUtil.fromDateToLong(startRentDate),
							wearerInventories,
							stockRoomID,
							workOrderExpress,
							priorityID,
							workOrderReferenceID,
							businessUnitID,
							opportunity,
							ABSUtil.fromDateToLong(expectedDate),
							createWoPerInventoryLine);
				
			} else {
				// The return value is not kept, so results stays null and the print step below is
				// skipped.
				ProxyAppServer.getInstance().getGarmentMgr().
						generateWorkOrders(progressDlg.getCallbackObject(),
						logForScreen,
						wearer,
						txtCustomerReference, 
						ABSUtil.fromDateToLong(orderedByCustomerDate),
						ABSUtil.fromDateToLong(requestedDate),
						reasonCode,
						deliverFrom,
						false,
						false,
						allowPhasedDelivery,
						reasonCodeFreeOfCharge,
						makeReservation,
						remark,
						startRent,
						ABSUtil.fromDateToLong(startRentDate),
						wearerInventories,
						stockRoomID,
						workOrderExpress,
						priorityID,
						workOrderReferenceID,
						businessUnitID,
						opportunity,
						ABSUtil.fromDateToLong(expectedDate),
						createWoPerInventoryLine);
			}
			
			// Prints only a non-empty list. For example, 3 work orders returned by
			// generateAndPrintWorkOrders are printed here, while an empty list prints nothing.
			if ((results != null) && !results.isEmpty()) {
				GenerateWorkOrderForm.printWorkOrders(results);
			}
		}
	}

	public static GenerateWorkOrderRunnable build() throws RemoteException {
		return new GenerateWorkOrderRunnable();
	}

	/**
	 * Overwrites any processListener or res set earlier through the setters.
	 */
	public void init(ABSProcessListener processListener, ABSResourceBundle res) throws RemoteException {
		this.processListener = processListener;
		this.res = res;
		progressDlg = new JGenerationProgress(res.getString("titleGenerate_Work_Orders"));
		
		progressDlg.setSize(600, 300);
		progressDlg.setVisible(true);
		progressDlg.addABSProcessListener(this.processListener);
		
		// The callback object is named with this runnable's hash code as a string.
		CallbackObject callbackObj = new CallbackObject(String.valueOf(this.hashCode()));
		progressDlg.setCallbackObject(callbackObj);
		
		// Started here, before run, so the thread already links the progress dialog to the
		// callback object when the server call begins.
		CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
		callbackThread.start();
	}

	public GenerateWorkOrderRunnable setRes(ABSResourceBundle res) {
		this.res = res;
		return this;
	}

	/**
	 * Alternative to init that neither shows the dialog nor starts a callback thread. run still
	 * reads the callback object from this dialog.
	 */
	public GenerateWorkOrderRunnable setProgressDlg(JGenerationProgress progressDlg) {
		this.progressDlg = progressDlg;
		return this;
	}

	public GenerateWorkOrderRunnable setProcessListener(ABSProcessListener processListener) {
		this.processListener = processListener;
		return this;
	}

	public GenerateWorkOrderRunnable setStartRent(int startRent) {
		this.startRent = startRent;
		return this;
	}

	public GenerateWorkOrderRunnable setStartRentDate(Date startRentDate) {
		this.startRentDate = startRentDate;
		return this;
	}

	public GenerateWorkOrderRunnable setStockRoomID(long stockRoomID) {
		this.stockRoomID = stockRoomID;
		return this;
	}

	public GenerateWorkOrderRunnable setMakeReservation(boolean makeReservation) {
		this.makeReservation = makeReservation;
		return this;
	}

	public GenerateWorkOrderRunnable setWorkOrderExpress(boolean workOrderExpress) {
		this.workOrderExpress = workOrderExpress;
		return this;
	}

	public GenerateWorkOrderRunnable setCreateWoPerInventoryLine(boolean createWoPerInventoryLine) {
		this.createWoPerInventoryLine = createWoPerInventoryLine;
		return this;
	}

	public GenerateWorkOrderRunnable setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
		return this;
	}

	/**
	 * Selects the wearer-function path in doGenerate.
	 */
	public GenerateWorkOrderRunnable setFromWearerFunction(boolean fromWearerFunction) {
		this.fromWearerFunction = fromWearerFunction;
		return this;
	}

	/**
	 * Controls printing in both paths. In the wearer path it also chooses which server call is
	 * made.
	 */
	public GenerateWorkOrderRunnable setShouldPrint(boolean shouldPrint) {
		this.shouldPrint = shouldPrint;
		return this;
	}

	public GenerateWorkOrderRunnable setPriorityID(long priorityID) {
		this.priorityID = priorityID;
		return this;
	}

	public GenerateWorkOrderRunnable setWorkOrderReferenceID(long workOrderReferenceID) {
		this.workOrderReferenceID = workOrderReferenceID;
		return this;
	}

	public GenerateWorkOrderRunnable setOpportunity(String opportunity) {
		this.opportunity = opportunity;
		return this;
	}

	/**
	 * Used only in the wearer-function path, together with productID.
	 */
	public GenerateWorkOrderRunnable setWearerFunctionID(long wearerFunctionID) {
		this.wearerFunctionID = wearerFunctionID;
		return this;
	}

	public GenerateWorkOrderRunnable setProductID(long productID) {
		this.productID = productID;
		return this;
	}

	public GenerateWorkOrderRunnable setTxtCustomerReference(String txtCustomerReference) {
		this.txtCustomerReference = txtCustomerReference;
		return this;
	}

	public GenerateWorkOrderRunnable setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
		return this;
	}

	/**
	 * Used only in the wearer path, like wearer, wearerInventories, businessUnitID, opportunity
	 * and expectedDate.
	 */
	public GenerateWorkOrderRunnable setLogForScreen(String logForScreen) {
		this.logForScreen = logForScreen;
		return this;
	}

	public GenerateWorkOrderRunnable setWearerInventories(ArrayList<?> wearerInventories) {
		this.wearerInventories = wearerInventories;
		return this;
	}

	public GenerateWorkOrderRunnable setExpectedDate(Date expectedDate) {
		this.expectedDate = expectedDate;
		return this;
	}

	public GenerateWorkOrderRunnable setOrderedByCustomerDate(Date orderedByCustomerDate) {
		this.orderedByCustomerDate = orderedByCustomerDate;
		return this;
	}

	public GenerateWorkOrderRunnable setRequestedDate(Date requestedDate) {
		this.requestedDate = requestedDate;
		return this;
	}

	/**
	 * Passed unchanged to all three server calls.
	 */
	public GenerateWorkOrderRunnable setDeliverFrom(int deliverFrom) {
		this.deliverFrom = deliverFrom;
		return this;
	}

	public GenerateWorkOrderRunnable setAllowPhasedDelivery(boolean allowPhasedDelivery) {
		this.allowPhasedDelivery = allowPhasedDelivery;
		return this;
	}

	public GenerateWorkOrderRunnable setReasonCodeFreeOfCharge(ReasonCode reasonCodeFreeOfCharge) {
		this.reasonCodeFreeOfCharge = reasonCodeFreeOfCharge;
		return this;
	}

	public GenerateWorkOrderRunnable setRemark(String remark) {
		this.remark = remark;
		return this;
	}

	public GenerateWorkOrderRunnable setWearer(Wearer wearer) {
		this.wearer = wearer;
		return this;
	}
	
}
