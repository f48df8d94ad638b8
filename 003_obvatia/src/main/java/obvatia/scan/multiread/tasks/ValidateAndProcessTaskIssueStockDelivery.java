/*
 * Issues scanned ID codes from stock against a work order, through the application server's scan
 * manager, in one of three modes. Each of the three overridden hooks calls processIDCodes with a
 * different pair of validate/process flags. Each then logs how many result rows came back, marks
 * the event as an issue validation and stores the rows in the event's issue data. processIDCodes
 * reads the work-order, reason, grade, customer and origin values from the shared fixed-parameters
 * map, so that map must be filled before any hook runs.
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
import obvatia.swing.ABSSettings;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ValidateAndProcessTaskIssueStockDelivery extends ValidateAndProcessTask {

	public ValidateAndProcessTaskIssueStockDelivery(int screen, TaskOperationType operationType,
			Set<MultiReadScanEvent> events) {
		super(screen, operationType, events);
	}

	@Override
	protected void doValidateAndProcess(MultiReadValidationEvent event, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
		// With both flags true, a single server call checks the codes and also carries out the
		// issue.
		final List<MultiReadDirectIssuePoolBatchContents> allValidated = processIDCodes(multiReadDTO, true, true);
		// The server may return null; the log then reports 0, but the null list is still handed to
		// the event below.
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTaskIssueStockDelivery] -> doValidateAndProcess() allValidated.size() = "
				+ (allValidated != null ? allValidated.size() : 0));
		event.setIssueValidation(true);
		event.getIssueData().setAllValidated(allValidated);
	}

	@Override
	protected void doProcess(MultiReadValidationEvent event, MultiReadScanBatch batch, MultiReadDTO multiReadDTO)
			throws ServerArchipelException {
		// With flags false, true, the server processes the codes without the validation step.
		final List<MultiReadDirectIssuePoolBatchContents> allValidated = processIDCodes(multiReadDTO, false, true);
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTaskIssueStockDelivery] -> doProcess() allValidated.size() = "
				+ (allValidated != null ? allValidated.size() : 0));
		event.setIssueValidation(true);
		event.getIssueData().setAllValidated(allValidated);
	}

	@Override
	protected void doValidate(MultiReadValidationEvent event, MultiReadDTO multiReadDTO) throws ServerArchipelException {
		// With flags true, false, the server only checks the codes and issues nothing.
		final List<MultiReadDirectIssuePoolBatchContents> allValidated = processIDCodes(multiReadDTO, true, false);
		logger.debug("[" + LocalDateTime.now() + "] [ " + Thread.currentThread()
				+ "] [ValidateAndProcessTaskIssueStockDelivery] -> doValidate() allValidated.size() = "
				+ (allValidated != null ? allValidated.size() : 0));
		event.setIssueValidation(true);
		event.getIssueData().setAllValidated(allValidated);
	}
	
	private List<MultiReadDirectIssuePoolBatchContents> processIDCodes(MultiReadDTO multiReadDTO, boolean validate,boolean process) throws ServerArchipelException {
		// Values are looked up by enum name and cast. An entry of another type throws
		// ClassCastException, and a missing entry is passed on as null.
		final Map<String, Object> params = MultiReadFixedParametersManager.getInstance().getParams();
		// Copies the DTO's codes into a fresh ArrayList, the list type the server call takes; an
		// empty code set gives an empty list.
		final ArrayList<String> idCodeList = multiReadDTO.getIdcodes().stream().collect(Collectors.toCollection(ArrayList::new));
		
		// Only the business unit comes from the client session instead of the parameter map. The
		// literal flags, the quantity 1 and the -1 IDs are the same for every call from this task.
		final List<MultiReadDirectIssuePoolBatchContents> allValidated = ProxyAppServer.getInstance().getScanMgr().processIDCodesIssueFromStock(
					idCodeList, 
					(Long) params.get(HeaderInfoKeys.WOL_ID.name()), 
					(Long) params.get(HeaderInfoKeys.WO_ID.name()), 
					ABSSettings.getCurrentBusinessUnit().getID(), 
					(Long) params.get(HeaderInfoKeys.REASON_ID.name()), 
					(Long) params.get(HeaderInfoKeys.ISSUED_GRADE_ID.name()),
					(Long) params.get(HeaderInfoKeys.GRADE_ID.name()),
					false, 
					1, 
					false, 
					null, 
					null, // damageExtent
					false, 
					-1L, // ID of the stock location (only used for scrapping a WIP item)
					-1L, // ID of the stock room, from where stock should be picked (only used for scrapping a WIP item)
					null, // purchaseOrderID for uniquePOS
					-1, // poSequence for uniquePOS
					(Customer) params.get(HeaderInfoKeys.CUSTOMER.name()),
					(Integer) params.get(HeaderInfoKeys.WORK_ORDER_ORIGIN.name()),
					validate,
					process);
		
		
		return allValidated;
	}

}
