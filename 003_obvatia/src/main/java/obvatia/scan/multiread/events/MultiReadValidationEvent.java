package obvatia.scan.multiread.events;

import obvatia.bl.scan.MultiReadDirectIssuePoolBatchContents;
import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.comm.MultiReadScanEvent;

import java.util.Set;

/**
 * The result of one validation task: the scans it was given, whether they were processed too,
 * for the issue screens the validated batch contents, and for the stack check screen the stack's
 * contents and exceptions.
 */
public class MultiReadValidationEvent
{
	private Set<MultiReadScanEvent> scanEvents;
	private boolean processing;
	private boolean issueValidation;
	private final MultiReadValidationEventData<MultiReadDirectIssuePoolBatchContents> issueData = new MultiReadValidationEventData<>();
	private final MultiReadValidationEventData<MultiReadStackCheckStackContents> stackCheckData = new MultiReadValidationEventData<>();

	public Set<MultiReadScanEvent> getScanEvents()
	{
		return scanEvents;
	}

	public void setScanEvents(Set<MultiReadScanEvent> scanEvents)
	{
		this.scanEvents = scanEvents;
	}

	/** @return whether the scans were processed, not only validated */
	public boolean isProcessing()
	{
		return processing;
	}

	public void setProcessing(boolean processing)
	{
		this.processing = processing;
	}

	public boolean isIssueValidation()
	{
		return issueValidation;
	}

	public void setIssueValidation(boolean issueValidation)
	{
		this.issueValidation = issueValidation;
	}

	public MultiReadValidationEventData<MultiReadDirectIssuePoolBatchContents> getIssueData()
	{
		return issueData;
	}

	public MultiReadValidationEventData<MultiReadStackCheckStackContents> getStackCheckData()
	{
		return stackCheckData;
	}
}
