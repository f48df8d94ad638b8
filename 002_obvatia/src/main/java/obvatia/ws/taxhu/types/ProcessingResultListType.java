package obvatia.ws.taxhu.types;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The processing results of a transaction, one per invoice.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessingResultListType")
public class ProcessingResultListType {

	protected List<ProcessingResultType> processingResult;

	/** @return the live list, never null */
	public List<ProcessingResultType> getProcessingResult() {
		if (processingResult == null) {
			processingResult = new ArrayList<ProcessingResultType>();
		}
		return processingResult;
	}
}
