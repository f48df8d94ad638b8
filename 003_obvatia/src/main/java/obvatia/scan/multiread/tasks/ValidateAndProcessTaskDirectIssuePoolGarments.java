/*
 * Validates and/or issues pool garments read on the direct-issue screen. Each mode calls the
 * shared helper with a pair of flags: validate (true, false), process (false, true), or both
 * (true, true). The helper reads the header values from the fixed-parameter map and sends them
 * with the barcodes to the scan manager. The returned list is stored in the event's issue data,
 * and the event is flagged as an issue validation.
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

public class ValidateAndProcessTaskDirectIssuePoolGarments extends ValidateAndProcessTask {

	public ValidateAndProcessTaskDirectIssuePoolGarments(int screen, TaskOperationType operationType,
			Set<MultiReadScanEvent> events) {
		super(screen, operationType, events);
	}

	@Override
	protected void doValidateAndProcess(MultiReadValidationEvent event, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {

		// The flags are validate=true and process=true, so the server both checks and issues these
		// items in one call.
		List<MultiReadDirectIssuePoolBatchContents> allValidated = processIDCodes(multiReadDTO, true, true);
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTaskDirectIssuePoolGarments] -> doValidateAndProcess() allValidated.size() = "
				+ (allValidated != null ? allValidated.size() : 0));
		// Every mode sets this flag, so listeners treat the event as carrying issue data whichever
		// operation ran.
		event.setIssueValidation(true);
		event.getIssueData().setAllValidated(allValidated);
	}

	@Override
	protected void doProcess(MultiReadValidationEvent event, MultiReadScanBatch batch, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
		List<MultiReadDirectIssuePoolBatchContents> allValidated = processIDCodes(multiReadDTO, false, true);
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTaskDirectIssuePoolGarments] -> doProcess() allValidated.size() = "
				+ (allValidated != null ? allValidated.size() : 0));
		event.setIssueValidation(true);
		event.getIssueData().setAllValidated(allValidated);
	}

	@Override
	protected void doValidate(MultiReadValidationEvent event, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
		List<MultiReadDirectIssuePoolBatchContents> allValidated = processIDCodes(multiReadDTO, true, false);
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTaskDirectIssuePoolGarments] -> doValidate() allValidated.size() = "
				+ (allValidated != null ? allValidated.size() : 0));
		event.setIssueValidation(true);
		event.getIssueData().setAllValidated(allValidated);
	}

	private List<MultiReadDirectIssuePoolBatchContents> processIDCodes(MultiReadDTO multiReadDTO, boolean validate,
			boolean process) throws ServerArchipelException {
		// This reads the raw Object map, unlike the string copy that the base class placed in the
		// DTO.
		Map<String, Object> params = MultiReadFixedParametersManager.getInstance().getParams();
		// If no customer is present, -1 is passed as the customer ID.
		Customer customer = (Customer) params.get(HeaderInfoKeys.CUSTOMER.name());
		// The ID codes are copied into an ArrayList because the scan manager takes a list; the
		// order follows the set's iteration and is not defined.
		ArrayList<String> idCodeList = multiReadDTO.getIdcodes().stream()
				.collect(Collectors.toCollection(ArrayList::new));
		// Each (long) and (boolean) cast unboxes an Object. A missing key throws
		// NullPointerException and a wrong type throws ClassCastException, and both reach the base
		// class's exception handler. A missing rent end date is replaced by the maximum date from
		// ABSUtil. ITEM_WILL_BE_SOLD is passed in two positions. This variant passes Boolean.TRUE
		// and a literal false where the stock-issue variant passes FALSE and IS_UNIQUE_STOCK.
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
						false, (boolean) params.get(HeaderInfoKeys.ITEM_WILL_BE_SOLD.name()), idCodeList, Boolean.TRUE,
						false, validate, process,
						(PurchaseOrderLine) params.get(HeaderInfoKeys.PURCHASE_ORDER_LINE.name()));
		return allValidated;
	}
}
