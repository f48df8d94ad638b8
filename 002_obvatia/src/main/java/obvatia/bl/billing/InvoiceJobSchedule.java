/*
 * Holds one scheduled run of an invoice job: the period dates and the next period's dates, the
 * cut-off, invoice and processing dates, option flags, priority, status and run type, counts of
 * created and failed invoices, and VAT totals. Date setters take any java.util.Date and store a
 * new java.sql.Date built from its millisecond value, so the stored date is never the caller's
 * object; a null argument stores null. Start and end timestamps are kept as plain Objects, and no
 * field is checked against another.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;

public class InvoiceJobSchedule extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean autoScheduleNextRun;
	private boolean clientInvoices;
	private boolean corrections;
	/**
	 * Each java.sql.Date field is assigned only through its setter's copy; the getter hands out
	 * the stored instance itself, so a caller that mutates it changes this schedule.
	 */
	private java.sql.Date cutOffDate;
	/**
	 * Untyped, unlike the date fields: the setter stores the given object as is, with no copy or
	 * conversion.
	 */
	private Object endTimestamp;
	private boolean exportRevenue;
	private java.sql.Date fromDate;
	/**
	 * The next-period dates are set on their own; nothing here derives them from fromDate and
	 * toDate or from weeksInAdvance.
	 */
	private java.sql.Date fromDateNextPeriod;
	private boolean generateCreditInvoice;
	/**
	 * Counts and totals are stored as given; invoiceCreated and invoiceFailed are checked against
	 * nothing, and the totals are not derived from the counts.
	 */
	private int invoiceCreated;
	private java.sql.Date invoiceDate;
	private int invoiceFailed;
	private InvoiceJob invoiceJob;
	/**
	 * Priority, status and typeRun are small integer codes whose values this class leaves
	 * undefined; all are 0 until set.
	 */
	private short priority;
	private java.sql.Date processingDate;
	private int residentialServices;
	private Object startTimestamp;
	private byte status;
	private java.sql.Date toDate;
	private java.sql.Date toDateNextPeriod;
	private double totalValueExclVAT;
	private double totalValueInclVAT;
	private byte typeRun;
	private boolean weekStatistics;
	/**
	 * A short, so values above 32767 cannot be held; it is 0 until set.
	 */
	private short weeksInAdvance;

	public InvoiceJobSchedule() {
	}

	/**
	 * Passes the id to PersistentObject.
	 */
	public InvoiceJobSchedule(long id) {
		super(id);
	}

	public boolean isAutoScheduleNextRun() {
		return autoScheduleNextRun;
	}

	public void setAutoScheduleNextRun(boolean autoScheduleNextRun) {
		this.autoScheduleNextRun = autoScheduleNextRun;
	}

	public boolean isClientInvoices() {
		return clientInvoices;
	}

	public void setClientInvoices(boolean clientInvoices) {
		this.clientInvoices = clientInvoices;
	}

	public boolean isCorrections() {
		return corrections;
	}

	public void setCorrections(boolean corrections) {
		this.corrections = corrections;
	}

	public java.sql.Date getCutOffDate() {
		return cutOffDate;
	}

	public void setCutOffDate(Date cutOffDate) {
		// Rewrapping the millis also copies a java.sql.Date argument, so later changes to the
		// caller's date do not reach the schedule. The java.sql.Date(long) constructor keeps the
		// full millisecond value, so any time of day on the argument stays in the stored date.
		this.cutOffDate = cutOffDate == null ? null : new java.sql.Date(cutOffDate.getTime());
	}

	public Object getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(Object endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public boolean isExportRevenue() {
		return exportRevenue;
	}

	public void setExportRevenue(boolean exportRevenue) {
		this.exportRevenue = exportRevenue;
	}

	public java.sql.Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate == null ? null : new java.sql.Date(fromDate.getTime());
	}

	public java.sql.Date getFromDateNextPeriod() {
		return fromDateNextPeriod;
	}

	public void setFromDateNextPeriod(Date fromDateNextPeriod) {
		this.fromDateNextPeriod = fromDateNextPeriod == null ? null : new java.sql.Date(fromDateNextPeriod.getTime());
	}

	public boolean isGenerateCreditInvoice() {
		return generateCreditInvoice;
	}

	public void setGenerateCreditInvoice(boolean generateCreditInvoice) {
		this.generateCreditInvoice = generateCreditInvoice;
	}

	public int getInvoiceCreated() {
		return invoiceCreated;
	}

	public void setInvoiceCreated(int invoiceCreated) {
		this.invoiceCreated = invoiceCreated;
	}

	public java.sql.Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate == null ? null : new java.sql.Date(invoiceDate.getTime());
	}

	public int getInvoiceFailed() {
		return invoiceFailed;
	}

	public void setInvoiceFailed(int invoiceFailed) {
		this.invoiceFailed = invoiceFailed;
	}

	public InvoiceJob getInvoiceJob() {
		return invoiceJob;
	}

	public void setInvoiceJob(InvoiceJob invoiceJob) {
		this.invoiceJob = invoiceJob;
	}

	public short getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public java.sql.Date getProcessingDate() {
		return processingDate;
	}

	public void setProcessingDate(Date processingDate) {
		this.processingDate = processingDate == null ? null : new java.sql.Date(processingDate.getTime());
	}

	public int getResidentialServices() {
		return residentialServices;
	}

	public void setResidentialServices(int residentialServices) {
		this.residentialServices = residentialServices;
	}

	public Object getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Object startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public byte getStatus() {
		return status;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public java.sql.Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate == null ? null : new java.sql.Date(toDate.getTime());
	}

	public java.sql.Date getToDateNextPeriod() {
		return toDateNextPeriod;
	}

	public void setToDateNextPeriod(Date toDateNextPeriod) {
		this.toDateNextPeriod = toDateNextPeriod == null ? null : new java.sql.Date(toDateNextPeriod.getTime());
	}

	public double getTotalValueExclVAT() {
		return totalValueExclVAT;
	}

	public void setTotalValueExclVAT(double totalValueExclVAT) {
		this.totalValueExclVAT = totalValueExclVAT;
	}

	public double getTotalValueInclVAT() {
		return totalValueInclVAT;
	}

	public void setTotalValueInclVAT(double totalValueInclVAT) {
		this.totalValueInclVAT = totalValueInclVAT;
	}

	public byte getTypeRun() {
		return typeRun;
	}

	public void setTypeRun(byte typeRun) {
		this.typeRun = typeRun;
	}

	public boolean isWeekStatistics() {
		return weekStatistics;
	}

	public void setWeekStatistics(boolean weekStatistics) {
		this.weekStatistics = weekStatistics;
	}

	public short getWeeksInAdvance() {
		return weeksInAdvance;
	}

	public void setWeeksInAdvance(short weeksInAdvance) {
		this.weeksInAdvance = weeksInAdvance;
	}
}
