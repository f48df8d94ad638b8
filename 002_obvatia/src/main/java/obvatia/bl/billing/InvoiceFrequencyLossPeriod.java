package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;

/**
 * Invoice Frequency Loss Period of the billing domain, as its callers use it.
 */
public class InvoiceFrequencyLossPeriod extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Date cutOffDate;
	private Date endDate;
	private InvoiceFrequency invoiceFrequency;
	private int period;
	private int year;

	public InvoiceFrequencyLossPeriod() {
	}

	public Date getCutOffDate() {
		return cutOffDate;
	}

	public void setCutOffDate(Date cutOffDate) {
		this.cutOffDate = cutOffDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
