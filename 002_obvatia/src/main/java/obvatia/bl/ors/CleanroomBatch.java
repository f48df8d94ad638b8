/*
 * Records a cleanroom batch through its life, from creation and closing through washing, drying,
 * folding and leaving the cleanroom to rejection or cancellation. For each step it keeps when the
 * step happened and who did it, as an Employee, as a long user ID, or as both. The integer batch
 * status becomes display text through the static getStatusDescription, which reads the STATUS_KEYS
 * table and a resource bundle. Two nested enums name the outcomes of item and customer checks. The
 * other members are plain accessors that neither validate values nor keep related fields in step.
 */
package obvatia.bl.ors;

import obvatia.util.ABSResourceBundle;
import java.sql.Timestamp;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.MachineCompartment;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * A cleanroom batch. Its closing user is a user ID and its
 * closing date a timestamp, unlike the batches of the PWB domain.
 */
public class CleanroomBatch extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Printing the batch card is tracked by a timestamp and an Employee only, with no user ID.
	 */
	private Timestamp batchCardPrintedDate;
	private Employee batchCardPrintedEmployee;
	/**
	 * An index into STATUS_KEYS from 0 to 10; getStatusDescription turns it into text, for example
	 * 1 into the text under statusClosed.
	 */
	private int batchStatus;
	/**
	 * Kept apart from cleanRoomBatchNumber below; the two numbers have separate setters and
	 * nothing ties one to the other.
	 */
	private long batchNumber;
	private Timestamp cancelledDate;
	private Employee cancelledEmployee;
	private String characteristicsFile;
	private long cleanRoomBatchNumber;
	/**
	 * Points at another batch of the same class, so a clone of a clone forms a chain that can be
	 * followed back through this getter.
	 */
	private CleanroomBatch clonedFromBatch;
	private BusinessUnit businessUnit;
	private Timestamp closingDate;
	private long closingUser;
	private String remark;
	/**
	 * Closing is held both as the user ID above and as this Employee. The setters are independent,
	 * so code that changes one must set the other itself.
	 */
	private Employee closingEmployee;
	private Workstation closingWorkstation;
	private Timestamp completionDate;
	/**
	 * Completion has a user ID and a workstation but no Employee.
	 */
	private long completionUser;
	private Workstation completionWorkstation;
	private Timestamp creationDate;
	private Employee creationEmployee;
	/**
	 * Creation, like closing, carries both an Employee and this user ID, each set separately.
	 */
	private long creationUser;
	private Timestamp driedDate;
	/**
	 * Drying, folding, washing and leaving the cleanroom each carry only a timestamp and a long
	 * user ID.
	 */
	private long driedUser;
	private Timestamp foldedDate;
	private long foldedUser;
	/**
	 * Cart has its own cleanroomBatch field, and setting the cart here does not set it. Both sides
	 * must be set when they are meant to point at each other.
	 */
	private Cart internalCart;
	/**
	 * One of four workstation links, beside the closing, completion and plain workstation fields,
	 * each set on its own.
	 */
	private Workstation lastUpdatedWorkstation;
	private MachineCompartment machineCompartment;
	private Timestamp outOfCleanroomDate;
	private long outOfCleanroomUser;
	private PlantDepartment plantDepartment;
	private Timestamp rejectedDate;
	private Employee rejectedEmployee;
	/**
	 * Rejection is the only step here that carries a reason code besides its date and employee.
	 */
	private ReasonCode rejectionReasonCode;
	/**
	 * False until set, so a freshly built batch counts as not a repair batch.
	 */
	private boolean repairBatch;
	private TreatmentType treatmentType;
	/**
	 * Kept as text, not a number, unlike the batch numbers.
	 */
	private String washCycleNumber;
	private Timestamp washedDate;
	private long washedUser;
	private WashingProcess washingProcess;
	private Workstation workstation;

	/**
	 * Builds a batch without an ID; the constructor below passes one to PersistentObject.
	 */
	public CleanroomBatch() {
	}

	public CleanroomBatch(long id) {
		super(id);
	}

	public Timestamp getBatchCardPrintedDate() {
		return batchCardPrintedDate;
	}

	public void setBatchCardPrintedDate(Timestamp batchCardPrintedDate) {
		this.batchCardPrintedDate = batchCardPrintedDate;
	}

	public Employee getBatchCardPrintedEmployee() {
		return batchCardPrintedEmployee;
	}

	public void setBatchCardPrintedEmployee(Employee batchCardPrintedEmployee) {
		this.batchCardPrintedEmployee = batchCardPrintedEmployee;
	}

	public int getBatchStatus() {
		return batchStatus;
	}

	public void setBatchStatus(int batchStatus) {
		this.batchStatus = batchStatus;
	}

	public Timestamp getCancelledDate() {
		return cancelledDate;
	}

	public void setCancelledDate(Timestamp cancelledDate) {
		this.cancelledDate = cancelledDate;
	}

	public Employee getCancelledEmployee() {
		return cancelledEmployee;
	}

	public void setCancelledEmployee(Employee cancelledEmployee) {
		this.cancelledEmployee = cancelledEmployee;
	}

	public String getCharacteristicsFile() {
		return characteristicsFile;
	}

	public void setCharacteristicsFile(String characteristicsFile) {
		this.characteristicsFile = characteristicsFile;
	}

	public long getCleanRoomBatchNumber() {
		return cleanRoomBatchNumber;
	}

	public void setCleanRoomBatchNumber(long cleanRoomBatchNumber) {
		this.cleanRoomBatchNumber = cleanRoomBatchNumber;
	}

	public CleanroomBatch getClonedFromBatch() {
		return clonedFromBatch;
	}

	public void setClonedFromBatch(CleanroomBatch clonedFromBatch) {
		this.clonedFromBatch = clonedFromBatch;
	}

	public Employee getClosingEmployee() {
		return closingEmployee;
	}

	public void setClosingEmployee(Employee closingEmployee) {
		this.closingEmployee = closingEmployee;
	}

	public Workstation getClosingWorkstation() {
		return closingWorkstation;
	}

	public void setClosingWorkstation(Workstation closingWorkstation) {
		this.closingWorkstation = closingWorkstation;
	}

	public Timestamp getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(Timestamp completionDate) {
		this.completionDate = completionDate;
	}

	public long getCompletionUser() {
		return completionUser;
	}

	public void setCompletionUser(long completionUser) {
		this.completionUser = completionUser;
	}

	public Workstation getCompletionWorkstation() {
		return completionWorkstation;
	}

	public void setCompletionWorkstation(Workstation completionWorkstation) {
		this.completionWorkstation = completionWorkstation;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public Employee getCreationEmployee() {
		return creationEmployee;
	}

	public void setCreationEmployee(Employee creationEmployee) {
		this.creationEmployee = creationEmployee;
	}

	public long getCreationUser() {
		return creationUser;
	}

	public void setCreationUser(long creationUser) {
		this.creationUser = creationUser;
	}

	public Timestamp getDriedDate() {
		return driedDate;
	}

	public void setDriedDate(Timestamp driedDate) {
		this.driedDate = driedDate;
	}

	public long getDriedUser() {
		return driedUser;
	}

	public void setDriedUser(long driedUser) {
		this.driedUser = driedUser;
	}

	public Timestamp getFoldedDate() {
		return foldedDate;
	}

	public void setFoldedDate(Timestamp foldedDate) {
		this.foldedDate = foldedDate;
	}

	public long getFoldedUser() {
		return foldedUser;
	}

	public void setFoldedUser(long foldedUser) {
		this.foldedUser = foldedUser;
	}

	public Cart getInternalCart() {
		return internalCart;
	}

	public void setInternalCart(Cart internalCart) {
		this.internalCart = internalCart;
	}

	public Workstation getLastUpdatedWorkstation() {
		return lastUpdatedWorkstation;
	}

	public void setLastUpdatedWorkstation(Workstation lastUpdatedWorkstation) {
		this.lastUpdatedWorkstation = lastUpdatedWorkstation;
	}

	public MachineCompartment getMachineCompartment() {
		return machineCompartment;
	}

	public void setMachineCompartment(MachineCompartment machineCompartment) {
		this.machineCompartment = machineCompartment;
	}

	public Timestamp getOutOfCleanroomDate() {
		return outOfCleanroomDate;
	}

	public void setOutOfCleanroomDate(Timestamp outOfCleanroomDate) {
		this.outOfCleanroomDate = outOfCleanroomDate;
	}

	public long getOutOfCleanroomUser() {
		return outOfCleanroomUser;
	}

	public void setOutOfCleanroomUser(long outOfCleanroomUser) {
		this.outOfCleanroomUser = outOfCleanroomUser;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public Timestamp getRejectedDate() {
		return rejectedDate;
	}

	public void setRejectedDate(Timestamp rejectedDate) {
		this.rejectedDate = rejectedDate;
	}

	public Employee getRejectedEmployee() {
		return rejectedEmployee;
	}

	public void setRejectedEmployee(Employee rejectedEmployee) {
		this.rejectedEmployee = rejectedEmployee;
	}

	public ReasonCode getRejectionReasonCode() {
		return rejectionReasonCode;
	}

	public void setRejectionReasonCode(ReasonCode rejectionReasonCode) {
		this.rejectionReasonCode = rejectionReasonCode;
	}

	public boolean isRepairBatch() {
		return repairBatch;
	}

	public void setRepairBatch(boolean repairBatch) {
		this.repairBatch = repairBatch;
	}

	/** @return the text of a batch status; the number itself for a status without a text */
	public static String getStatusDescription(int status) {
		// Checks the bounds before indexing, so a status outside 0 to 10 returns its digits
		// instead of throwing. A null entry does the same: 9 gives "9", -1 gives "-1" and 11 gives
		// "11".
		if (status < 0 || status >= STATUS_KEYS.length || STATUS_KEYS[status] == null)
			return String.valueOf(status);
		// STATUS_KEYS is declared further down but, as a static field, it is filled when the class
		// is initialised, before this method can run. The bundle is fetched on each call, and
		// status 10, for example, yields the text under statusCancelled.
		return ABSResourceBundle.getBundle("CleanRoomBatchStatusControl_Res").getString(STATUS_KEYS[status]);
	}

	public TreatmentType getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(TreatmentType treatmentType) {
		this.treatmentType = treatmentType;
	}

	public String getWashCycleNumber() {
		return washCycleNumber;
	}

	public void setWashCycleNumber(String washCycleNumber) {
		this.washCycleNumber = washCycleNumber;
	}

	public Timestamp getWashedDate() {
		return washedDate;
	}

	public void setWashedDate(Timestamp washedDate) {
		this.washedDate = washedDate;
	}

	public long getWashedUser() {
		return washedUser;
	}

	public void setWashedUser(long washedUser) {
		this.washedUser = washedUser;
	}

	public WashingProcess getWashingProcess() {
		return washingProcess;
	}

	public void setWashingProcess(WashingProcess washingProcess) {
		this.washingProcess = washingProcess;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	/** the resource keys of the batch statuses 0 to 10 (9 has none) */
	private static final String[] STATUS_KEYS = { "statusOpen", "statusClosed", "statusComplete", "statusRejected",
			"statusWashed", "statusDried", "statusFolded", "statusOutOfCleanRoom", "statusPackingInProgress", null,
			"statusCancelled" };

	/** the outcome of checking an outscanned item against a cleanroom batch */
	public enum ItemValidation {
		/**
		 * Ordinals follow this order, from ITEM_OK at 0 to ERROR at 5; adding a value at the end
		 * leaves the existing ordinals unchanged.
		 */
		ITEM_OK, CUSTOMER_NOT_IN_BATCH, DIFFERENT_BATCH, STERILIZATION_REQUIRED, UNEXPECTED_ITEM, ERROR
	}

	/** the outcome of checking whether a customer may go into a cleanroom batch */
	public enum CustomerValidation {
		/**
		 * NO_ERROR, at ordinal 0, is the one value without ERROR in its name; the other three name
		 * distinct error cases.
		 */
		NO_ERROR, ERROR_FOR_OWN_BATCH, ERROR_FOR_MARKET_SEGMENT, ERROR_FOR_ALREADY_EXIST_OWNBATCHCUSTOMER_IN_BATCH
	}

	/**
	 * The business unit, closing date, closing user, remark and batch number accessors below are
	 * plain gets and sets with no checks.
	 */
	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Timestamp getClosingDate() {
		return closingDate;
	}

	public void setClosingDate(Timestamp closingDate) {
		this.closingDate = closingDate;
	}

	public long getClosingUser() {
		return closingUser;
	}

	public void setClosingUser(long closingUser) {
		this.closingUser = closingUser;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}
}
