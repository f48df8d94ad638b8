/*
 * Receives scanned ID codes into stock through the application server's scan manager. The three
 * hooks call processIDCodes with a single validate flag. Only doValidate passes true, while
 * doValidateAndProcess and doProcess both pass false, so those two send identical requests. Each
 * hook logs the result count, marks the event as an issue validation and stores the returned rows
 * in its issue data. The receipt attributes come from the shared fixed-parameters map, which must
 * be filled before a hook runs. They include product, size, grade, age, wash count, modifications,
 * label layout, lot number and transfer settings.
 */
package obvatia.scan.multiread.tasks;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.product.Modification;
import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.comm.MultiReadScanEvent;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.scan.HeaderInfoKeys;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.events.MultiReadValidationEvent;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ValidateAndProcessTaskReceiveItemsInStock extends ValidateAndProcessTask {
	public ValidateAndProcessTaskReceiveItemsInStock(int screen, TaskOperationType operationType,
			Set<MultiReadScanEvent> events) {
		super(screen, operationType, events);
	}

	@Override
	protected void doValidateAndProcess(MultiReadValidationEvent event, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
		// Passes false even on the validate-and-process path; the server call has no separate
		// process flag, so this request is the same as the one from doProcess.
		final List<MultiReadDirectIssuePoolBatchContents> allValidated = processIDCodes(multiReadDTO, false);
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTaskReceiveItemsInStock] -> doValidateAndProcess() allValidated.size() = "
				+ (allValidated != null ? allValidated.size() : 0));
		event.setIssueValidation(true);
		event.getIssueData().setAllValidated(allValidated);
	}

	@Override
	protected void doProcess(MultiReadValidationEvent event, MultiReadScanBatch batch, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
		final List<MultiReadDirectIssuePoolBatchContents> allValidated = processIDCodes(multiReadDTO, false);
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTaskReceiveItemsInStock] -> doProcess() allValidated.size() = "
				+ (allValidated != null ? allValidated.size() : 0));
		event.setIssueValidation(true);
		event.getIssueData().setAllValidated(allValidated);
	}

	@Override
	protected void doValidate(MultiReadValidationEvent event, MultiReadDTO multiReadDTO) throws ServerArchipelException {
		// This is the only hook that passes true, which requests validation from the server.
		final List<MultiReadDirectIssuePoolBatchContents> allValidated = processIDCodes(multiReadDTO, true);
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTaskReceiveItemsInStock] -> doValidate() allValidated.size() = "
				+ (allValidated != null ? allValidated.size() : 0));
		event.setIssueValidation(true);
		event.getIssueData().setAllValidated(allValidated);
	}
	
	private List<MultiReadDirectIssuePoolBatchContents> processIDCodes(MultiReadDTO multiReadDTO, boolean validate
			) throws ServerArchipelException {
		final Map<String, Object> params = MultiReadFixedParametersManager.getInstance().getParams();
		// Copies the codes into an ArrayList for the server call; an empty code set gives an empty
		// list.
		final ArrayList<String> idCodeList = multiReadDTO.getIdcodes().stream().collect(Collectors.toCollection(ArrayList::new));
		
		// The customer is optional, and a missing one is sent as ID -1 in the call below.
		final Customer customer = (Customer) params.get(HeaderInfoKeys.CUSTOMER.name());
		
		// Holds the single quantity 1, which is sent whatever the number of scanned codes.
		final ArrayList<Object> quantities = new ArrayList<>();
		quantities.add(1);
		
		// Attributes
		Long idStockRoom = (Long)params.get(HeaderInfoKeys.STOCKROOM_ID.name());
		// Each attribute is a plain cast of its map entry with no default. A missing key becomes
		// null, and a value of another type throws ClassCastException here rather than inside the
		// server call.
		Long idProduct = (Long)params.get(HeaderInfoKeys.PRODUCT_ID.name());
		Long idProductSize = (Long)params.get(HeaderInfoKeys.SIZE_ID.name());
		Long idGrade = (Long)params.get(HeaderInfoKeys.GRADE_ID.name());
		Integer inAgeInWeeks = (Integer)params.get(HeaderInfoKeys.AGE_IN_WEEKS.name());
		Integer inNumberOfLaundering = (Integer)params.get(HeaderInfoKeys.NO_OF_WASHES.name());
		Long idReasonCode = (Long)params.get(HeaderInfoKeys.REASON_ID.name());
		Boolean isCustomerOwned = (Boolean)params.get(HeaderInfoKeys.CUSTOMER_OWNED.name());
		// A raw ArrayList, so its element type is not checked at this point.
		ArrayList stockLocationLIST = (ArrayList)params.get(HeaderInfoKeys.STOCKROOM_LOCATION_IDs.name());
		Boolean isTemporarySTOCK = (Boolean)params.get(HeaderInfoKeys.IS_TEMPORARY_ID.name());
		Modification modificationAttribute1 = (Modification) params.get(HeaderInfoKeys.MODIFICATION1.name());
		Modification modificationAttribute2 = (Modification) params.get(HeaderInfoKeys.MODIFICATION2.name());
		Modification modificationAttribute3 = (Modification) params.get(HeaderInfoKeys.MODIFICATION3.name());
		LabelLayout customerLabelLayout = (LabelLayout) params.get(HeaderInfoKeys.CODE_LABEL_ID.name());
		Long stockTransferHeaderID = (Long) params.get(HeaderInfoKeys.STOCK_TRANSFER_HEADER.name());
		Boolean isUpdatingTransferStock = (Boolean) params.get(HeaderInfoKeys.UPDATING_TRANSFER_STOCK.name());
		String lotNumberCriteria = (String) params.get(HeaderInfoKeys.LOT_NUMBER.name());
		Boolean undoPickAndReturnToStock = (Boolean) params.get(HeaderInfoKeys.UNDO_PICK_AND_RETURN_TO_STOCK.name());
		Boolean isOverAllUniqueID = (Boolean)params.get(HeaderInfoKeys.IS_OVER_ALL_UNIQUE_ID.name());
		
		// Apart from the customer ID, the leading true/false flags and the two -1 values are the
		// same for every call from this task. The first -1 is the purchase order line delivery ID,
		// as noted inline.
		final List<MultiReadDirectIssuePoolBatchContents> allValidated = ProxyAppServer.getInstance().getScanMgr().
				receiveItemIntoStockMultiRead(
						true,
						false,
						idCodeList, 
						-1L,  // po line delivery id
						idStockRoom, 
						idProduct, 
						idProductSize, 
						idGrade, 
						inAgeInWeeks, 
						inNumberOfLaundering, 
						idReasonCode, 
						isCustomerOwned,
						customer != null ? customer.getID() : -1L, 
						stockLocationLIST, 
						quantities, 
						isTemporarySTOCK, 
						modificationAttribute1, 
						modificationAttribute2, 
						modificationAttribute3, 
						customerLabelLayout, 
						stockTransferHeaderID, 
						isUpdatingTransferStock, 
						lotNumberCriteria, 
						-1L, 
						undoPickAndReturnToStock, 
						isOverAllUniqueID,
						validate);
		
		// Returns the server's rows unchanged, possibly null; each hook then logs a size of 0 but
		// still stores the null.
		return allValidated;
	}
}
