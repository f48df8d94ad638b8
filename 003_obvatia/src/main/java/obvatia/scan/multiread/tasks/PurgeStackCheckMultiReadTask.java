package obvatia.scan.multiread.tasks;

import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.bl.scan.WilgengroepInterfaceRequest;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.ConveyorBeltController;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.MultiReadScanBatchManager;
import obvatia.scan.multiread.StackCheckConveyorBeltController;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.view.ContinuousStackCheckReadingMultiReadPanel;
import obvatia.swing.ABSSettings;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Runs one stack check pass over the scanned list: once no item has been refreshed within the
 * no-stack timeout and the sensor is low, or when the user confirms, it validates size and
 * content, settles the batch and opens the conveyor valves.
 */
public class PurgeStackCheckMultiReadTask implements Runnable {
	
	/**
	 * Answer codes sent to the WInterface; run() itself only ever sends 0, 1 or 2.
	 */
	public static final int NOT_APPLICABLE = 0;
	
	public static final int STACK_CORRECT = 1;
	
	public static final int STACK_SIZE_DOES_NOT_MATCH_OR_HAS_REJECTED_REASON = 2;
	
	public static final int STACK_SIZE_DOES_NOT_MATCH = 3;
	
	public static final int HAS_REJECTED_REASON = 4;

	// ID Code list
	private List<MultiReadStackCheckStackContents> validatedList;
	// number of expected tags
	private int expectedNumberOfTags;
	// if the stack was confirmed by the user when is incorrect
	private boolean confirmStackCheck;

	private ConveyorBeltController conveyorBeltController;

	/**
	 * Stack outcome values; they are not read inside this class.
	 */
	public static final int STACK_APPROVED = 0;

	public static final int STACK_REJECTED = 1;

	/**
	 * Written by the sensor thread through setSysTimeFromSensor and read when the valves open,
	 * hence volatile.
	 */
	private volatile long systime;

	private ContinuousStackCheckReadingMultiReadPanel continuousStackCheckReadingMultiReadPanel;

	private int noStackTimeOutMilliseconds;

	private boolean hasAutoStackCheckInterface;

	private boolean hasWilgengroepInterface;

	private int currentStackCheckMode;

	private int currentStackCheckNumberValue;

	private WilgengroepInterfaceRequest wilgengroepInterfaceRequest;

	private boolean refreshUponRemovedItems;

	private boolean allowConfirmIncompleteStacks;	// in case a stack is incomplete
													// (for example, only one tag
													// is scanned) the user can
													// confirm the stack

	private boolean hasUHFCompleteBundleOutscan;

	private boolean createBundles;

	private boolean createBundlesNoStackSizeCheck;

	private boolean confirmValidStacks;
	
	// in case a combination of create bundles + confirm stack is enabled,
	// the context will set to false
	private boolean batchDeleted = true;

	private boolean sensorLow = true;

	private boolean isStackSizeNotCorrect;

	private boolean valvesAreAlreadyOpened;

	boolean shouldProcessForWInterface;

	private boolean hasRejectedReason;

	public PurgeStackCheckMultiReadTask() {

		// Every setting is read once here, so a configuration change only takes effect for a new
		// task instance.
		noStackTimeOutMilliseconds = ConfigurationFactory.getConfigurationManager().getStackCheckProperties()
				.getNoStackTimeOutMilliseconds();

		// If the module lookup fails the flag stays false and the task runs without that module.
		try {
			hasAutoStackCheckInterface = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "AUTOSTACKCHECKINTERFACE");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		try {
			hasUHFCompleteBundleOutscan = ProxyAppServer.getInstance().hasModule(
					ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "UHFCOMPLETEBUNDLEOUTSCAN");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		hasWilgengroepInterface = ConfigurationFactory.getConfigurationManager().getStackCheckProperties()
				.isWilgengroepInterface();
		refreshUponRemovedItems = ConfigurationFactory.getConfigurationManager().getStackCheckProperties()
				.isRefreshUponRemovedItems();
		allowConfirmIncompleteStacks = ConfigurationFactory.getConfigurationManager().getStackCheckProperties()
				.isAllowConfirmIncompleteStacks();

		createBundles = ConfigurationFactory.getConfigurationManager().getStackCheckProperties().isCreateBundles();
		createBundlesNoStackSizeCheck = ConfigurationFactory.getConfigurationManager().getStackCheckProperties()
				.isCreateBundlesNoStackSizeCheck();
		confirmValidStacks = ConfigurationFactory.getConfigurationManager().getStackCheckProperties()
				.isConfirmValidStacks();
	}

	@Override
	public void run() {
		// check if the timestamp of the record is the same now

		if (validatedList == null || validatedList.size() == 0)
			return;
		
		//in peds functionality case 
		if (continuousStackCheckReadingMultiReadPanel.isPEDfunctionality()) {
			// In PED mode the mode and size are refreshed before shouldProcess is computed,
			// because the PED condition reads isStackSizeNotCorrect.
			refreshCurrentStackCheckModeAndValue();
			calculateStackSize(validatedList);
		}

		

		boolean purgeList = true;
		boolean haveIterated = false;

		// The list is purged only if every item is older than the timeout; one recent item, e.g.
		// seen 200 ms ago with a 1000 ms timeout, keeps the stack open.
		for (Iterator<MultiReadStackCheckStackContents> iterator = validatedList.iterator(); iterator.hasNext();) {
			MultiReadStackCheckStackContents next = iterator.next();
			haveIterated = true;

			if (next.getTimestamp() >= (System.currentTimeMillis() - noStackTimeOutMilliseconds)) {
				purgeList = false;
				break;
			}
		}
		
		boolean shouldProcess = false;
		if (continuousStackCheckReadingMultiReadPanel.isPEDfunctionality()) {
			// PED stacks go ahead only when the sensor is low, content and size are both valid,
			// and no inspection, pending conveyor confirmation or exception is showing.
			shouldProcess = sensorLow && !validateContent(validatedList)&& !isStackSizeNotCorrect() && !continuousStackCheckReadingMultiReadPanel.isInspectionMode() && 
					!continuousStackCheckReadingMultiReadPanel.isBtnConfirmationForConveyorVisible()&&
					!continuousStackCheckReadingMultiReadPanel.hasExceptions();
		}else {
			// A user confirmation forces processing even while tags are still arriving or the
			// sensor is high.
			shouldProcess = (purgeList && haveIterated && sensorLow) || confirmStackCheck;
		}
		
		if (shouldProcess) {	

			//in order to not mixed with the previous update
			refreshCurrentStackCheckModeAndValue();
			
			// Reset before recalculating so that a stale error from the last stack cannot leak
			// into this one.
			isStackSizeNotCorrect = false;
			int answerForWInterface = NOT_APPLICABLE;

			// the Stack size must be calculated : its value is stored in the
			// isStackSizeNotCorrect variable
			boolean stackComplete = calculateStackSize(validatedList);
			hasRejectedReason = validateContent(validatedList);

			/*
			 * calculate answer for the WInterface and send it
			 */
			if (shouldProcessForWInterface) {
				if (!isStackSizeNotCorrect && !hasRejectedReason) {
					// 2 means the WInterface count was met exactly, 1 means valid but with a
					// different count, and 0 is sent whenever size or content is wrong.
					answerForWInterface = stackComplete ? 2 : 1;
				}

				continuousStackCheckReadingMultiReadPanel.sendMessageToWInterface(answerForWInterface);

			}			
		
			/*
			 * end of the code that handles interaction between the reader and
			 * the WInterface
			 */

			int noOfScannedElements = ((validatedList != null) && (validatedList.size() > 0))
					? validatedList.get(0).getStackSize()
					: 0;

			// With confirm of incomplete stacks in mode 2, the count sent is raised to the
			// expected tag count; a positive fixed stack size below overrides it.
			if (allowConfirmIncompleteStacks && (validatedList != null) && (noOfScannedElements < expectedNumberOfTags)
					&& confirmStackCheck && (currentStackCheckMode == 2))
				noOfScannedElements = expectedNumberOfTags;

			if (allowConfirmIncompleteStacks && (validatedList != null) && (noOfScannedElements < expectedNumberOfTags)
					&& confirmStackCheck && (currentStackCheckNumberValue > 0))
				noOfScannedElements = currentStackCheckNumberValue;

			// if batch is null and the number of tables greater than 0, then
			// i have an issue
			if (MultiReadScanBatchManager.getInstance().get() != null) {
				try {
					// Without the bundle outscan plus create bundles combination, the batch is
					// simply closed and replaced by a new empty record.
					if (!(hasUHFCompleteBundleOutscan && createBundles)) {
						MultiReadScanBatchManager.getInstance().createNewMultiReadScanBatchRecord();
						continuousStackCheckReadingMultiReadPanel.getController().clearBarcodeSet();
						setBatchDeleted(true);
						//all situation on production site, so just clean the table.
						//if peds, just complete aka without exceptions
						if (!continuousStackCheckReadingMultiReadPanel.isPEDfunctionality() || (
								continuousStackCheckReadingMultiReadPanel.isPEDfunctionality() && 
									(
										(!isStackSizeNotCorrect && purgeList)|| 
										isStackSizeNotCorrect && confirmStackCheck
									)
								)
							) {
							clearTableData();
						}
					} else {
						// if confirmValidStacks = false
						// or when confirmValidStacks = true but with the
						// confirmation from the user, everything is fine

						boolean result = false;

						// the results depend on hasUHFCompleteBundleOutscan,
						// createBundlesNoStackSizeCheck,
						// and if the stack size matches
						if ((!confirmValidStacks)
								|| ((confirmValidStacks) && (confirmStackCheck) && (hasUHFCompleteBundleOutscan))) {
							// true if stackcheckmode is by remove stackcheck
							// and
							// createBundlesNoStackSizeCheck is false
							// otherwise, it is decided by the existence of
							// Exceptions or rejected reason;
							if ((currentStackCheckMode == 1) && !createBundlesNoStackSizeCheck)
								result = true;
							else
								result = hasRejectedReason || isStackSizeNotCorrect;

							// If in case now we want to display and print just
							// the rejected reason
							if (refreshUponRemovedItems) {
								// remove the scanned contents from the batch
								deleteBatchContent();
								clearTableData();
							}
							// The server receives the scanned count and a 1 or 0 flag for the
							// result; batchDeleted is set false afterwards so the context knows
							// the batch was kept.
							stackCheckProcessing(noOfScannedElements, result);
							setBatchDeleted(false);
						}

						// A stack that ends without the confirmation that confirmValidStacks asks
						// for is cleared unprocessed; a confirmed stack, processed above, is kept
						// (unless refreshUponRemovedItems cleared it) until a later pass where it ends.
						if (!confirmValidStacks || ((confirmValidStacks) && (!confirmStackCheck))) {
							// if the valid stacks do not be confirmed by the
							// user and the scanning entire stack reading option
							// is on, do not clear anything
							// but if the scanning entire stack reading option
							// is off, then i want to clear everything when the
							// stack is complete or incomplete.
							if (!continuousStackCheckReadingMultiReadPanel.isPEDfunctionality()
									|| (continuousStackCheckReadingMultiReadPanel.isPEDfunctionality() && ((!isStackSizeNotCorrect
											&& !this.hasRejectedReason)
											|| (isStackSizeNotCorrect && confirmStackCheck)))) {
								clearTableData();
								MultiReadScanBatchManager.getInstance().createNewMultiReadScanBatchRecord();
								continuousStackCheckReadingMultiReadPanel.getController().clearBarcodeSet();
								setBatchDeleted(true);
							}
						}

						// A confirmation is consumed by exactly one pass.
						confirmStackCheck = false;
					}

					if ((hasUHFCompleteBundleOutscan && createBundles) && (confirmValidStacks))
						continuousStackCheckReadingMultiReadPanel.disableStackConfirmationButton();
				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}

			// open valves
			openValves();
			continuousStackCheckReadingMultiReadPanel.setSensorScanInProgress(false);
		}
	
	}

	/**
	 * In PED mode valves open only once until setValvesAreAlreadyOpened(false) is called; the
	 * reject flag includes panel exceptions there.
	 */
	public void openValves() {
		// open valve for conveyor-belt;
		if (conveyorBeltController != null) {
			if(continuousStackCheckReadingMultiReadPanel.isPEDfunctionality()) {
				// the valves are opened only once until the flag is reset
				if(!valvesAreAlreadyOpened) {
					openValveForConveyorBelt((hasRejectedReason || continuousStackCheckReadingMultiReadPanel.hasExceptions()));
					valvesAreAlreadyOpened = true;
				}
			}else {
				openValveForConveyorBelt(hasRejectedReason);
			}
		}
	}

	/**
	 * Requires a current batch; a positive virtual bundle id is shown before the next label is
	 * printed.
	 */
	public void stackCheckProcessing(int noOfScannedElements, boolean result) throws Exception {
		long virtualBundleId = ProxyAppServer.getInstance().getScanMgr()
				.doStackCheckProcessing(MultiReadScanBatchManager.getInstance().get().getID(), noOfScannedElements,
						result ? 1 : 0);

		if (virtualBundleId > 0)
			continuousStackCheckReadingMultiReadPanel.setVirtualBundleMessage(virtualBundleId);

		continuousStackCheckReadingMultiReadPanel.printNextLabel();
	}

	/**
	 * Precondition: list is not empty, since get(0) throws otherwise. Packs skip the customer,
	 * product and size comparison with the first item, but other products, mixed customers or an
	 * exception on any item still reject. The result is stored in hasRejectedReason as a side
	 * effect.
	 */
	public boolean validateContent(List<MultiReadStackCheckStackContents> list ) {
		boolean hasRejectedReason = false;
		MultiReadStackCheckStackContents first = null;
		
		// Comparisons use !=, which is value equality only if these IDs are primitives.
		first= list.get(0);

		for (MultiReadStackCheckStackContents mrsc : list) {

			// packs are not checked
			if (!mrsc.isPack()) {
				if (first !=null && mrsc.getCustomerID() != first.getCustomerID()) {
					hasRejectedReason = true;
				}

				if (first !=null && mrsc.getProductID() != first.getProductID()) {
					hasRejectedReason = true;
				}

				if (first !=null && mrsc.getSizeDefinitionID() != first.getSizeDefinitionID()) {
					hasRejectedReason = true;
				}
			}

			if (mrsc.getOtherProductsQuantity() > 0)
				hasRejectedReason = true;

			if (mrsc.getMixedCustomers() > 0)
				hasRejectedReason = true;

			if (mrsc.getMultiReadExceptionID() > 0)
				hasRejectedReason = true;
		}
		
		this.hasRejectedReason = hasRejectedReason;
		return hasRejectedReason;

	}

	/**
	 * Sets isStackSizeNotCorrect and shouldProcessForWInterface as side effects; it returns true
	 * only when the WInterface is in use and the tag count equals the stack size of the first
	 * item.
	 */
	public boolean calculateStackSize(List<MultiReadStackCheckStackContents> list) {
		boolean stackComplete = false;

		/*
		 * first check if there are wilgengroep messages to be processed
		 * shouldProcessForWInterface indicates this :
		 */
		shouldProcessForWInterface = hasAutoStackCheckInterface && hasWilgengroepInterface
				&& (wilgengroepInterfaceRequest != null && currentStackCheckMode == 2);

		// A positive fixed stack size wins over the mode: it counts list entries when refreshing
		// on removal, otherwise the total pieces, e.g. pieces 3+2 against 5 is correct.
		if (currentStackCheckNumberValue > 0) {
			if (refreshUponRemovedItems) {
				isStackSizeNotCorrect = (list.size() != currentStackCheckNumberValue);
				if (allowConfirmIncompleteStacks && (list.size() < currentStackCheckNumberValue) && confirmStackCheck) {
					isStackSizeNotCorrect = false;
				}
			} else {
				isStackSizeNotCorrect = list.stream().mapToInt(x -> x.getNoPieces())
						.sum() != currentStackCheckNumberValue;
				if (allowConfirmIncompleteStacks
						&& (list.stream().mapToInt(x -> x.getNoPieces()).sum() < currentStackCheckNumberValue)
						&& confirmStackCheck) {
					isStackSizeNotCorrect = false;
				}
			}
		} else {
			if (currentStackCheckMode == 2) {
				// Mode 2 takes the expected count from the stack size of the first item; an empty
				// list throws here.
				expectedNumberOfTags = list.get(0).getStackSize();

				// if should process for Wilgengroep, get the expected number
				// from the request message
				if (shouldProcessForWInterface) {
					// the timeout does not apply here
					continuousStackCheckReadingMultiReadPanel.setSendMessageTimeoutForWInterface(false);
					stackComplete = (list.size() == expectedNumberOfTags);
					// stackComplete is computed before this overwrite, so it compares against the
					// stack size, not the request count; a request without RFID expects 0.
					expectedNumberOfTags = wilgengroepInterfaceRequest.hasRFID()
							? wilgengroepInterfaceRequest.getNoOfItems()
							: 0;
				}

				if (refreshUponRemovedItems) {
					isStackSizeNotCorrect = (list.size() != expectedNumberOfTags);
				} else {
					isStackSizeNotCorrect = ((list.stream().filter(l -> l.getMissingQuantity() != 0).count() > 0)
							|| list.stream().mapToInt(x -> x.getNoPieces()).sum() != expectedNumberOfTags);
				}

				if (allowConfirmIncompleteStacks
						&& list.stream().mapToInt(x -> x.getNoPieces()).sum() < expectedNumberOfTags
						&& confirmStackCheck) {
					isStackSizeNotCorrect = false;
				}
			} else {
				// In any mode other than 1 or 2 with no fixed size, the previous value of
				// isStackSizeNotCorrect is kept.
				if (currentStackCheckMode == 1) {
					isStackSizeNotCorrect = false;
				}
			}
		}
		return stackComplete;
	}

	private void refreshCurrentStackCheckModeAndValue() {
		// Throws if either parameter is missing, because a null cannot be unboxed to int.
		currentStackCheckMode = (int) MultiReadFixedParametersManager.getInstance().getParams().get("stackmode");
		currentStackCheckNumberValue = (int) MultiReadFixedParametersManager.getInstance().getParams().get("stacksize");
	}

	/**
	 * Assumes the controller is a StackCheckConveyorBeltController; any other type throws
	 * ClassCastException.
	 */
	private void openValveForConveyorBelt(boolean hasRejectedReason) {
		((StackCheckConveyorBeltController) conveyorBeltController).openValvesFromProduction(hasRejectedReason,
				isStackSizeNotCorrect, systime);
	}

	private void clearTableData() {

		try {
			// Blocks the worker until the EDT has cleared the screen, so the list is empty before
			// the batch continues; calling this on the EDT itself throws.
			SwingUtilities.invokeAndWait(() -> {
				clearScreen();
			});
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	private void clearScreen() {
		continuousStackCheckReadingMultiReadPanel.clearScreen();

		if (validatedList != null)
			validatedList.clear();

		// try to update here the current stack check mode and number value in
		// case the previous number value was -1
		continuousStackCheckReadingMultiReadPanel.refreshCurrentStackCheckModeAndValueWhenPrevNo();
	}

	private void deleteBatchContent() {
		if ((validatedList == null) || (validatedList.size() == 0))
			return;

		try {
			// Removes the scanned ID codes from the current batch on the server; a failure is
			// handled and the run carries on.
			ArrayList<String> idCodes = new ArrayList<String>();
			for (MultiReadStackCheckStackContents m : validatedList)
				idCodes.add(m.getIDCode());

			ProxyAppServer.getInstance().getScanMgr().deleteContentsForBatch(
					MultiReadScanBatchManager.getInstance().get().getID(), idCodes);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	public void setWilgengroepMessageRequest(WilgengroepInterfaceRequest event) {
		this.wilgengroepInterfaceRequest = event;
	}

	public void setExpectedNumberOfTags(int expectedNumberOfTags) {
		this.expectedNumberOfTags = expectedNumberOfTags;
	}

	public void setConfirmStackCheck(boolean confirmStackCheck) {
		this.confirmStackCheck = confirmStackCheck;
	}

	public void setSysTimeFromSensor(long systime) {
		this.systime = systime;
	}

	public void setStackCheckMultiReadPanel(ContinuousStackCheckReadingMultiReadPanel continuousStackCheckReadingMultiReadPanel) {
		this.continuousStackCheckReadingMultiReadPanel = continuousStackCheckReadingMultiReadPanel;
	}

	public void setValidatedList(List<MultiReadStackCheckStackContents> validatedList) {
		this.validatedList = validatedList;
	}

	public List<MultiReadStackCheckStackContents> getValidatedList() {
		return validatedList;
	}

	public void setConveyorBeltController(ConveyorBeltController conveyorBeltController) {
		this.conveyorBeltController = conveyorBeltController;
	}

	public boolean isConfirmStackCheck() {
		return confirmStackCheck;
	}

	public boolean isBatchDeleted() {
		return batchDeleted;
	}

	public void setBatchDeleted(boolean batchDeleted) {
		this.batchDeleted = batchDeleted;
	}

	public void setSensorLow(boolean sensorLow) {
		this.sensorLow = sensorLow;
	}

	public boolean isStackSizeNotCorrect() {
		return isStackSizeNotCorrect;
	}

	public void setValvesAreAlreadyOpened(boolean valvesAreAlreadyOpened) {
		this.valvesAreAlreadyOpened = valvesAreAlreadyOpened;
	}

	public boolean isValvesAreAlreadyOpened() {
		return valvesAreAlreadyOpened;
	}

	public boolean isHasRejectedReason() {
		return hasRejectedReason;
	}
	
	
}
