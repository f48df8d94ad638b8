/*
 * Validates and/or issues pool items taken from stock, using the same three-mode flag scheme as
 * the direct-issue garment task. Validate passes (true, false), process passes (false, true), and
 * validate-and-process passes (true, true) to the shared helper. The result list lands in the
 * event's issue data with the issue-validation flag set. The helper differs from the direct-issue
 * version only in two call arguments, described at the call.
 */
package obvatia.scan.multiread.tasks;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.comm.MultiReadScanEvent;
import obvatia.dto.multiread.MultiReadDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.scan.HeaderInfoKeys;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.events.MultiReadValidationEvent;
import obvatia.util.ABSUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ValidateAndProcessTaskIssuePoolItemsFromStock extends ValidateAndProcessTask {

	public ValidateAndProcessTaskIssuePoolItemsFromStock(int screen, TaskOperationType operationType,
			Set<MultiReadScanEvent> events) {
		super(screen, operationType, events);
	}

	@Override
	protected void doValidateAndProcess(MultiReadValidationEvent event, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
		// Both flags are true, so checking and issuing happen in one server call.
		List<MultiReadDirectIssuePoolBatchContents> allValidated = processIDCodes(multiReadDTO, true, true);
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTaskIssuePoolItemsFromStock] -> doValidateAndProcess() allValidated.size() = "
				+ (allValidated != null ? allValidated.size() : 0));
		event.setIssueValidation(true);
		event.getIssueData().setAllValidated(allValidated);
	}

	@Override
	protected void doProcess(MultiReadValidationEvent event, MultiReadScanBatch batch, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
		// Process alone skips validation on the server side but still stores the returned list as
		// validated data.
		List<MultiReadDirectIssuePoolBatchContents> allValidated = processIDCodes(multiReadDTO, false, true);
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTaskIssuePoolItemsFromStock] -> doProcess() allValidated.size() = "
				+ (allValidated != null ? allValidated.size() : 0));
		event.setIssueValidation(true);
		event.getIssueData().setAllValidated(allValidated);
	}

	@Override
	protected void doValidate(MultiReadValidationEvent event, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
		// Validation only: the server checks the codes without issuing them.
		List<MultiReadDirectIssuePoolBatchContents> allValidated = processIDCodes(multiReadDTO, true, false);
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTaskIssuePoolItemsFromStock] -> doValidate() allValidated.size() = "
				+ (allValidated != null ? allValidated.size() : 0));
		// This flag marks the event as an issue result for listeners, as in the other two modes.
		event.setIssueValidation(true);
		event.getIssueData().setAllValidated(allValidated);
	}

	private List<MultiReadDirectIssuePoolBatchContents> processIDCodes(MultiReadDTO multiReadDTO, boolean validate,
			boolean process) throws ServerArchipelException {
		// The header values come from the raw Object map, not from the DTO's string copy.
		Map<String, Object> params = MultiReadFixedParametersManager.getInstance().getParams();
		// If no customer is present, -1 is sent as the customer ID.
		Customer customer = (Customer) params.get(HeaderInfoKeys.CUSTOMER.name());
		ArrayList<String> idCodeList = multiReadDTO.getIdcodes().stream()
				.collect(Collectors.toCollection(ArrayList::new));
		// The unboxing casts throw on a missing or mistyped key, and those exceptions reach the
		// base class handler. A missing rent end date is replaced by the maximum date from
		// ABSUtil. This variant passes Boolean.FALSE where the direct-issue task passes TRUE, and
		// passes IS_UNIQUE_STOCK from the parameters where that task passes false. IS_UNIQUE_STOCK
		// must therefore be present as a Boolean on this screen.
		ArrayList<MultiReadDirectIssuePoolBatchContents> allValidated = ProxyAppServer.getInstance().getScanMgr()
				.processIDCodes(customer != null ? customer.getID() : -1,
						(long) params.get(HeaderInfoKeys.WO_ID.name()),
						(long) params.get(HeaderInfoKeys.WOL_ID.name()),
						(long) params.get(HeaderInfoKeys.PRODUCT_ID.name()),
						(long) params.get(HeaderInfoKeys.SIZE_ID.name()),
						(long) params.get(HeaderInfoKeys.FIN_MET_ID.name()),
						(long) params.get(HeaderInfoKeys.REASON_ID.name()),
						(long) params.get(HeaderInfoKeys.GRADE_ID.name()),
						(long) params.get(HeaderInfoKeys.ISSUED_GRADE_ID.name()), 
						null,
						params.get(HeaderInfoKeys.END_DATE_RENT.name()) != null ?
						ABSUtil.fromDateToLong((java.sql.Date)params.get(HeaderInfoKeys.END_DATE_RENT.name())) :
							ABSUtil.fromDateToLong(ABSUtil.getABSMaxDate()), 
							(boolean) params.get(HeaderInfoKeys.ITEM_WILL_BE_SOLD.name()),
						false, 
						(boolean) params.get(HeaderInfoKeys.ITEM_WILL_BE_SOLD.name()), 
						idCodeList, 
						Boolean.FALSE,
						(boolean) params.get(HeaderInfoKeys.IS_UNIQUE_STOCK.name()), 
						validate, process,
						(PurchaseOrderLine) params.get(HeaderInfoKeys.PURCHASE_ORDER_LINE.name()));
		// The list is returned as received; the callers' debug lines treat null as size 0.
		return allValidated;
	}

}
