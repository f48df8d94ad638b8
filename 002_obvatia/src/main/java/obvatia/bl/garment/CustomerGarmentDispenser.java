/*
 * Stores the dispenser interface settings for one customer. These cover which pools and scan
 * directions are processed, how imported transactions are identified and which reason codes they
 * get, plus figures recorded for the last export and import. Every field goes through a plain
 * accessor, and the only logic is useWearerNumber, which reads useWearerIDField. Booleans start
 * false, ints 0 and references null until set.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.scan.RagReason;

public class CustomerGarmentDispenser extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * customerRelatedPool and generalPool are independent flags, and nothing here stops both being
	 * true or both being false.
	 */
	private boolean customerRelatedPool;
	private boolean enhanced;
	private boolean exportToGD;
	private boolean generalPool;
	/**
	 * A plain int whose values are interpreted by the code that reads it.
	 */
	private int generalPoolOrdering;
	private boolean importGarmTrans;
	/**
	 * Only stored; nothing in this class trims or pads imported codes to this length.
	 */
	private int importIDCodeLength;
	/**
	 * An import RagReason and an import ReasonCode are kept side by side, and each stays null
	 * until set.
	 */
	private RagReason importRagReason;
	private ReasonCode importReasonCode;
	private boolean importWearerTrans;
	private int interfaceI;
	/**
	 * lastExport and lastImport are stored and returned as the same Date objects that were passed
	 * in.
	 */
	private Date lastExport;
	private Date lastImport;
	/**
	 * Three separate outscan counts. noRegularOutscan is not computed from the customer pool and
	 * general pool counts.
	 */
	private int noRegularOutscan;
	private int noRegularOutscanCustPool;
	private int noRegularOutscanGenPool;
	/**
	 * Set by the caller after a run; nothing here increments or resets these counts.
	 */
	private int numberErrors;
	private int numberTransExported;
	private int numberTransImported;
	private boolean processInscan;
	private boolean processOutscan;
	private String remark;
	/**
	 * Null until setStartInterface is called.
	 */
	private java.util.Date startInterface;
	private boolean useDispenserObligated;
	/**
	 * Defaults to 0, so a newly built object reports true from useWearerNumber until another value
	 * is set.
	 */
	private int useWearerIDField;

	public CustomerGarmentDispenser() {
	}

	/**
	 * Hands the id to PersistentObject.
	 */
	public CustomerGarmentDispenser(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public boolean isCustomerRelatedPool() {
		return customerRelatedPool;
	}

	public boolean isEnhanced() {
		return enhanced;
	}

	public boolean isExportToGD() {
		return exportToGD;
	}

	public boolean isGeneralPool() {
		return generalPool;
	}

	public int getGeneralPoolOrdering() {
		return generalPoolOrdering;
	}

	public void setGeneralPoolOrdering(int generalPoolOrdering) {
		this.generalPoolOrdering = generalPoolOrdering;
	}

	public boolean isImportGarmTrans() {
		return importGarmTrans;
	}

	public void setImportGarmTrans(boolean importGarmTrans) {
		this.importGarmTrans = importGarmTrans;
	}

	public int getImportIDCodeLength() {
		return importIDCodeLength;
	}

	public void setImportIDCodeLength(int importIDCodeLength) {
		this.importIDCodeLength = importIDCodeLength;
	}

	public RagReason getImportRagReason() {
		return importRagReason;
	}

	public void setImportRagReason(RagReason importRagReason) {
		this.importRagReason = importRagReason;
	}

	public ReasonCode getImportReasonCode() {
		return importReasonCode;
	}

	public void setImportReasonCode(ReasonCode importReasonCode) {
		this.importReasonCode = importReasonCode;
	}

	public boolean isImportWearerTrans() {
		return importWearerTrans;
	}

	public void setImportWearerTrans(boolean importWearerTrans) {
		this.importWearerTrans = importWearerTrans;
	}

	public int getInterfaceI() {
		return interfaceI;
	}

	public Date getLastExport() {
		return lastExport;
	}

	public void setLastExport(Date lastExport) {
		this.lastExport = lastExport;
	}

	public Date getLastImport() {
		return lastImport;
	}

	public void setLastImport(Date lastImport) {
		this.lastImport = lastImport;
	}

	public int getNoRegularOutscan() {
		return noRegularOutscan;
	}

	public void setNoRegularOutscan(int noRegularOutscan) {
		this.noRegularOutscan = noRegularOutscan;
	}

	public int getNoRegularOutscanCustPool() {
		return noRegularOutscanCustPool;
	}

	public void setNoRegularOutscanCustPool(int noRegularOutscanCustPool) {
		this.noRegularOutscanCustPool = noRegularOutscanCustPool;
	}

	public int getNoRegularOutscanGenPool() {
		return noRegularOutscanGenPool;
	}

	public void setNoRegularOutscanGenPool(int noRegularOutscanGenPool) {
		this.noRegularOutscanGenPool = noRegularOutscanGenPool;
	}

	public int getNumberErrors() {
		return numberErrors;
	}

	public void setNumberErrors(int numberErrors) {
		this.numberErrors = numberErrors;
	}

	public int getNumberTransExported() {
		return numberTransExported;
	}

	public void setNumberTransExported(int numberTransExported) {
		this.numberTransExported = numberTransExported;
	}

	public int getNumberTransImported() {
		return numberTransImported;
	}

	public void setNumberTransImported(int numberTransImported) {
		this.numberTransImported = numberTransImported;
	}

	public boolean isProcessInscan() {
		return processInscan;
	}

	public boolean isProcessOutscan() {
		return processOutscan;
	}

	public String getRemark() {
		return remark;
	}

	public java.util.Date getStartInterface() {
		return startInterface;
	}

	public boolean isUseDispenserObligated() {
		return useDispenserObligated;
	}

	public int getUseWearerIDField() {
		return useWearerIDField;
	}

	/** true when the dispenser identifies wearers by their wearer number (ID field 0) */
	public boolean useWearerNumber() {
		// Any non-zero value, such as 1 or -1, gives false.
		return useWearerIDField == 0;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setCustomerRelatedPool(boolean customerRelatedPool) {
		this.customerRelatedPool = customerRelatedPool;
	}

	public void setEnhanced(boolean enhanced) {
		this.enhanced = enhanced;
	}

	public void setExportToGD(boolean exportToGD) {
		this.exportToGD = exportToGD;
	}

	public void setGeneralPool(boolean generalPool) {
		this.generalPool = generalPool;
	}

	public void setInterfaceI(int interfaceI) {
		this.interfaceI = interfaceI;
	}

	public void setProcessInscan(boolean processInscan) {
		this.processInscan = processInscan;
	}

	public void setProcessOutscan(boolean processOutscan) {
		this.processOutscan = processOutscan;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStartInterface(java.util.Date startInterface) {
		this.startInterface = startInterface;
	}

	public void setUseDispenserObligated(boolean useDispenserObligated) {
		this.useDispenserObligated = useDispenserObligated;
	}

	public void setUseWearerIDField(int useWearerIDField) {
		this.useWearerIDField = useWearerIDField;
	}
}
