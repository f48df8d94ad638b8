/*
 * Records one business unit's part in an invoice job: an email address, generation and simulation
 * flags, the first and last invoice numbers, counts of created and child invoices, and totals
 * excluding and including VAT. It links back to its InvoiceJob, and setting that link does not
 * change the job's business-unit list. Fields are plain stored values, and no count or total is
 * derived from another.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.IScheduledProcessLogFile;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.BusinessUnit;

public class InvoiceJobBusinessUnit extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private String emailAddress;
	private IScheduledProcessLogFile fileLogOk;
	/**
	 * First and last invoice numbers are independent longs; nothing here keeps firstInvNo at or
	 * below lastInvNo, and both are 0 until set.
	 */
	private long firstInvNo;
	private boolean generationRun;
	private InvoiceJob invoiceJob;
	private long lastInvNo;
	private int noOfChildInvoices;
	private int noOfInvoiceCreated;
	private Object noOfInvoiceFailed;
	private boolean simulationRun;
	/**
	 * Totals for this unit alone; they are stored as given and not recomputed from the invoice
	 * counts.
	 */
	private double totalAmountExclVATforBU;
	private double totalAmountInclVATforBU;
	/**
	 * Starts as a space character rather than the char zero default; the meaning of each flag
	 * value is left to the code that reads it.
	 */
	private char dbFlag = ' ';

	/**
	 * Leaves every field at its default except dbFlag.
	 */
	public InvoiceJobBusinessUnit() {
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public IScheduledProcessLogFile getFileLogOk() {
		return fileLogOk;
	}

	public void setFileLogOk(ScheduledProcessLogFile fileLogOk) {
		// no field of this type
	}

	public long getFirstInvNo() {
		return firstInvNo;
	}

	public void setFirstInvNo(long firstInvNo) {
		this.firstInvNo = firstInvNo;
	}

	public boolean isGenerationRun() {
		return generationRun;
	}

	public void setGenerationRun(boolean generationRun) {
		this.generationRun = generationRun;
	}

	public void setInvoiceJob(InvoiceJob invoiceJob) {
		this.invoiceJob = invoiceJob;
	}

	public long getLastInvNo() {
		return lastInvNo;
	}

	public void setLastInvNo(long lastInvNo) {
		this.lastInvNo = lastInvNo;
	}

	public int getNoOfChildInvoices() {
		return noOfChildInvoices;
	}

	public void setNoOfChildInvoices(int noOfChildInvoices) {
		this.noOfChildInvoices = noOfChildInvoices;
	}

	public int getNoOfInvoiceCreated() {
		return noOfInvoiceCreated;
	}

	public void setNoOfInvoiceCreated(int noOfInvoiceCreated) {
		this.noOfInvoiceCreated = noOfInvoiceCreated;
	}

	public Object getNoOfInvoiceFailed() {
		return noOfInvoiceFailed;
	}

	public boolean isSimulationRun() {
		return simulationRun;
	}

	public void setSimulationRun(boolean simulationRun) {
		this.simulationRun = simulationRun;
	}

	public double getTotalAmountExclVATforBU() {
		return totalAmountExclVATforBU;
	}

	public void setTotalAmountExclVATforBU(double totalAmountExclVATforBU) {
		this.totalAmountExclVATforBU = totalAmountExclVATforBU;
	}

	public double getTotalAmountInclVATforBU() {
		return totalAmountInclVATforBU;
	}

	public void setTotalAmountInclVATforBU(double totalAmountInclVATforBU) {
		this.totalAmountInclVATforBU = totalAmountInclVATforBU;
	}

	public InvoiceJob getInvoiceJob() {
		return invoiceJob;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
}
