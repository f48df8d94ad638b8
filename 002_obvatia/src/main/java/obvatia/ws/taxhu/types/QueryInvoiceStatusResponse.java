/*
 * Root element of the answer to a status query: the inherited outcome fields and a wrapper that
 * holds one ProcessingResultType per invoice.
 */
package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The processing results of the invoices of one transaction.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryInvoiceStatusResponse")
@XmlRootElement(name = "QueryInvoiceStatusResponse")
public class QueryInvoiceStatusResponse extends BasicResponseType {

	/**
	 * Null when the answer has no results element, so check it before calling
	 * getProcessingResult(), which creates only the inner list on demand.
	 */
	protected ProcessingResultListType processingResults;

	public ProcessingResultListType getProcessingResults() {
		return processingResults;
	}

	public void setProcessingResults(ProcessingResultListType processingResults) {
		this.processingResults = processingResults;
	}
}
