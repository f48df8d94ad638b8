package obvatia.bl.scan;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.dal.scan.IPDMultiReadScanBatch;
import obvatia.exceptions.ServerArchipelException;

/**
 * The processes of the stack check: a new stack gets a label that no other stack has, the next
 * number of the sequence SEQ_STACKLABEL.
 */
@Service
@Scope("prototype")
public class StackCheckProcesses {

	private IPDMultiReadScanBatch pdMultiReadScanBatch;

	public String getNewStackLabel() throws ServerArchipelException {
		return String.valueOf(pdMultiReadScanBatch.getSequenceNextVal("SEQ_STACKLABEL"));
	}
}
