/*
 * Receives scanned ID codes into a stock room against a purchase order line, through the
 * application server's stock room manager. The three overridden hooks differ only in the
 * validate/process flags they pass to processIDCodes: both flags for validate-and-process, process
 * only, or validate only. Each hook then logs the result count, flags the event as an issue
 * validation and stores the returned rows in its issue data. All receipt attributes, such as stock
 * room, product, size, supplier and the order and line IDs, come from the shared fixed-parameters
 * map, which must be populated before a hook runs.
 */
package obvatia.scan.multiread.tasks;

import obvatia.bl.customer.Customer;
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

public class ValidateAndProcessTaskReceiveItemsFromPurchaseOrder extends ValidateAndProcessTask {
	public ValidateAndProcessTaskReceiveItemsFromPurchaseOrder(int screen, TaskOperationType operationType,
			Set<MultiReadScanEvent> events) {
		super(screen, operationType, events);
	}
	
	@Override
	protected void doValidateAndProcess(MultiReadValidationEvent event, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
		// Flags true, true ask the server to validate the receipt and then apply it, in one call.
		final List<MultiReadDirectIssuePoolBatchContents> allValidated = processIDCodes(multiReadDTO, true, true);
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTaskReceiveItemsFromPurchaseOrder] -> doValidateAndProcess() allValidated.size() = "
				+ (allValidated != null ? allValidated.size() : 0));
		event.setIssueValidation(true);
		event.getIssueData().setAllValidated(allValidated);
	}

	@Override
	protected void doProcess(MultiReadValidationEvent event, MultiReadScanBatch batch, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
		// Flags false, true skip validation and apply the receipt directly.
		final List<MultiReadDirectIssuePoolBatchContents> allValidated = processIDCodes(multiReadDTO, false, true);
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTaskReceiveItemsFromPurchaseOrder] -> doProcess() allValidated.size() = "
				+ (allValidated != null ? allValidated.size() : 0));
		event.setIssueValidation(true);
		event.getIssueData().setAllValidated(allValidated);
	}

	@Override
	protected void doValidate(MultiReadValidationEvent event, MultiReadDTO multiReadDTO) throws ServerArchipelException {
		// Flags true, false only check the codes, and nothing is received.
		final List<MultiReadDirectIssuePoolBatchContents> allValidated = processIDCodes(multiReadDTO, true, false);
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTaskReceiveItemsFromPurchaseOrder] -> doValidate() allValidated.size() = "
				+ (allValidated != null ? allValidated.size() : 0));
		event.setIssueValidation(true);
		event.getIssueData().setAllValidated(allValidated);
	}
	
	private List<MultiReadDirectIssuePoolBatchContents> processIDCodes(MultiReadDTO multiReadDTO, boolean validate,boolean process) throws ServerArchipelException {
		final Map<String, Object> params = MultiReadFixedParametersManager.getInstance().getParams();
		// The scanned codes are passed further down as the unique-ID list; an empty code set
		// yields an empty list.
		final ArrayList<String> idCodeList = multiReadDTO.getIdcodes().stream().collect(Collectors.toCollection(ArrayList::new));
		
		// The customer is optional; when it is absent, -1 is sent as the customer ID instead of
		// dereferencing null.
		final Customer customer = (Customer) params.get(HeaderInfoKeys.CUSTOMER.name());
		
		// A quantity list holding the single value 1 is sent, whatever the number of scanned
		// codes.
		final ArrayList<Object> quantities = new ArrayList<>();
		quantities.add(1);
				
		// Grade and reason fall back to -1 when the map lacks them, because the ternary's type is
		// long and would otherwise unbox null. The other Long and Boolean entries are cast and
		// passed as they are, so a missing one arrives as null. For example, an absent GRADE_ID
		// sends -1 as idGrade.
		final List<MultiReadDirectIssuePoolBatchContents> allValidated = ProxyAppServer.getInstance().getStockRoomMgr().receiveIdCodesIntoStockPO(
				true, // generateUniqueIDInternally
				false, // generateUniqueIDExternally
				(Long)params.get(HeaderInfoKeys.STOCKROOM_ID.name()), // idStockRoom
				(Long)params.get(HeaderInfoKeys.PRODUCT_ID.name()), // idProduct
				(Long)params.get(HeaderInfoKeys.SIZE_ID.name()), // idProductSize,
				params.get(HeaderInfoKeys.GRADE_ID.name()) != null ? (Long)params.get(HeaderInfoKeys.GRADE_ID.name()) : -1L, // idGrade
				params.get(HeaderInfoKeys.REASON_ID.name()) != null ? (Long)params.get(HeaderInfoKeys.REASON_ID.name()) : -1L, // idReasonCode,
				(Boolean)params.get(HeaderInfoKeys.CUSTOMER_OWNED.name()), // isCustomerOwned,
				customer != null ? customer.getID() : -1L, // customerID
				(ArrayList)params.get(HeaderInfoKeys.STOCKROOM_LOCATION_IDs.name()), // stockLocationLIST,
				quantities, // quantityLIST,
				(Boolean)params.get(HeaderInfoKeys.IS_TEMPORARY_ID.name()), // isTemporarySTOCK,
				null, // userNotePO,
				(Long) params.get(HeaderInfoKeys.SUPPLIER_ID.name()), // supplierID,
				(Boolean)params.get(HeaderInfoKeys.IS_PASSIVE_STOCK_OWNED.name()), // isPassiveStockUSED
				(Long) params.get(HeaderInfoKeys.PO_ID.name()), // poId
				(Long) params.get(HeaderInfoKeys.POL_ID.name()), // polId
				(Boolean)params.get(HeaderInfoKeys.UPDATING_TRANSFER_STOCK.name()), // isUpdatingTransferStock
				null, // stockTransferHeaderNote
				idCodeList, // generatedUniqueIDList
				validate, // doValidate
				process);

		// Returns the server's rows unchanged, possibly null; each hook logs a size of 0 in that
		// case.
		return allValidated;
	}
}
