/*
 * Carries, as a persistent bean of plain getters and setters, the data for one garment replacement
 * or renewal. It holds current settings (product, size, finishing method, maximum inventory)
 * beside dest counterparts, plus the wearer, employment, department, dates, counters, prices and
 * two lists of item IDs. No method reads another field or checks a value, so callers must fill in
 * what later steps need. Each field starts as null, zero or false. The three date setters that
 * take java.util.Date keep a new java.sql.Date, and the ID lists are created lazily by the add
 * methods.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Season;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class ReplacementRenewal extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/** the modifications of the destination, one per slot; see getDestModification */
	private Modification[] destModifications = new Modification[3];
	/**
	 * Raw list whose element type is decided by whoever calls setAllPrices; nothing in this class
	 * reads or checks its elements.
	 */
	private ArrayList allPrices;
	/**
	 * Kept as a plain long ID rather than an object reference, and stays 0 until its setter is
	 * called.
	 */
	private long alternativePhaseInDestEmblemTemplateID;
	private long alternativePhaseInDestSizeID;
	private Department department;
	private int destChangesPerWeek;
	private int destDispenseCredit;
	private EmblemTemplate destEmblemTemplate;
	private java.sql.Date destEndDate;
	private FinishingMethod destFinishingMethod;
	private int destMaxInventory;
	private WearerInvPrice destPrice;
	private Product destProduct;
	private Season destSeason;
	private SizeDefinition destSize;
	private QualityGrade destSpecialGrade;
	private java.sql.Date destStartDate;
	private int employmentNr;
	private boolean endContractInPast;
	private FinishingMethod finishingMethod;
	private WearerFunction function;
	private java.sql.Date issuedBefore;
	private int maxInventory;
	/**
	 * Null until setNonUniqueIDs or the first addNonUniqueID call; elements added here are Long
	 * values.
	 */
	private java.util.ArrayList nonUniqueIDs;
	private int nrChanges;
	private int nrWashes;
	private int nrWeeks;
	private boolean nullPrice;
	private Product product;
	private boolean replaceOnlyQty;
	private int replaceOption;
	private SizeDefinition size;
	private java.sql.Date startDate;
	/**
	 * Null until setUniqueIDs or the first addUniqueID call, so callers of getUniqueIDs must
	 * handle null.
	 */
	private ArrayList uniqueIDs;
	private Wearer wearer;
	private WearerEmployment wearerEmployment;
	private long wearerInventoryId;

	public ReplacementRenewal() {
	}

	/**
	 * Returns the stored list itself, so a caller that edits it changes this object's prices too.
	 */
	public ArrayList getAllPrices() {
		return allPrices;
	}

	/**
	 * Keeps the caller's list reference, not a copy.
	 */
	public void setAllPrices(ArrayList allPrices) {
		this.allPrices = allPrices;
	}

	public long getAlternativePhaseInDestEmblemTemplateID() {
		return alternativePhaseInDestEmblemTemplateID;
	}

	public void setAlternativePhaseInDestEmblemTemplateID(long alternativePhaseInDestEmblemTemplateID) {
		this.alternativePhaseInDestEmblemTemplateID = alternativePhaseInDestEmblemTemplateID;
	}

	public long getAlternativePhaseInDestSizeID() {
		return alternativePhaseInDestSizeID;
	}

	public void setAlternativePhaseInDestSizeID(long alternativePhaseInDestSizeID) {
		this.alternativePhaseInDestSizeID = alternativePhaseInDestSizeID;
	}

	public Department getDepartment() {
		return department;
	}

	public int getDestChangesPerWeek() {
		return destChangesPerWeek;
	}

	public void setDestChangesPerWeek(int destChangesPerWeek) {
		this.destChangesPerWeek = destChangesPerWeek;
	}

	public int getDestDispenseCredit() {
		return destDispenseCredit;
	}

	public EmblemTemplate getDestEmblemTemplate() {
		return destEmblemTemplate;
	}

	public void setDestEmblemTemplate(EmblemTemplate destEmblemTemplate) {
		this.destEmblemTemplate = destEmblemTemplate;
	}

	/**
	 * Returns the stored java.sql.Date object, which is mutable, so changing it changes this
	 * field.
	 */
	public java.sql.Date getDestEndDate() {
		return destEndDate;
	}

	/**
	 * Copies the millisecond value into a new java.sql.Date, so the caller's object is not shared
	 * and any java.util.Date subtype is accepted; null clears the field instead of throwing.
	 */
	public void setDestEndDate(Date destEndDate) {
		this.destEndDate = destEndDate == null ? null : new java.sql.Date(destEndDate.getTime());
	}

	public FinishingMethod getDestFinishingMethod() {
		return destFinishingMethod;
	}

	public void setDestFinishingMethod(FinishingMethod destFinishingMethod) {
		this.destFinishingMethod = destFinishingMethod;
	}

	public int getDestMaxInventory() {
		return destMaxInventory;
	}

	public void setDestMaxInventory(int destMaxInventory) {
		this.destMaxInventory = destMaxInventory;
	}

	/** @return the destination modification of slot index (0 to 2) */
	public Modification getDestModification(int index) {
		// An index outside 0 to 2 throws ArrayIndexOutOfBoundsException; an unfilled slot returns
		// null.
		return destModifications[index];
	}

	public void setDestModification(int index, Modification modification) {
		// Overwrites whatever the slot held; passing null empties it again, and an index outside 0
		// to 2 throws ArrayIndexOutOfBoundsException.
		destModifications[index] = modification;
	}

	public WearerInvPrice getDestPrice() {
		return destPrice;
	}

	public void setDestPrice(WearerInvPrice destPrice) {
		this.destPrice = destPrice;
	}

	public Product getDestProduct() {
		return destProduct;
	}

	public void setDestProduct(Product destProduct) {
		this.destProduct = destProduct;
	}

	public Season getDestSeason() {
		return destSeason;
	}

	public SizeDefinition getDestSize() {
		return destSize;
	}

	public void setDestSize(SizeDefinition destSize) {
		this.destSize = destSize;
	}

	public QualityGrade getDestSpecialGrade() {
		return destSpecialGrade;
	}

	public void setDestSpecialGrade(QualityGrade destSpecialGrade) {
		this.destSpecialGrade = destSpecialGrade;
	}

	public java.sql.Date getDestStartDate() {
		return destStartDate;
	}

	public void setDestStartDate(Date destStartDate) {
		// Same copy and null handling as setDestEndDate.
		this.destStartDate = destStartDate == null ? null : new java.sql.Date(destStartDate.getTime());
	}

	public int getEmploymentNr() {
		return employmentNr;
	}

	public void setEmploymentNr(int employmentNr) {
		// no field of this type
	}

	public boolean isEndContractInPast() {
		return endContractInPast;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public WearerFunction getFunction() {
		return function;
	}

	public void setFunction(WearerFunction function) {
		this.function = function;
	}

	public java.sql.Date getIssuedBefore() {
		return issuedBefore;
	}

	public int getMaxInventory() {
		return maxInventory;
	}

	public void setMaxInventory(int maxInventory) {
		this.maxInventory = maxInventory;
	}

	/**
	 * Returns null if neither setNonUniqueIDs nor addNonUniqueID has been called.
	 */
	public java.util.ArrayList getNonUniqueIDs() {
		return nonUniqueIDs;
	}

	public int getNrChanges() {
		return nrChanges;
	}

	public void setNrChanges(int nrChanges) {
		this.nrChanges = nrChanges;
	}

	public int getNrWashes() {
		return nrWashes;
	}

	public int getNrWeeks() {
		return nrWeeks;
	}

	public boolean isNullPrice() {
		return nullPrice;
	}

	public void setNullPrice(boolean nullPrice) {
		this.nullPrice = nullPrice;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public boolean isReplaceOnlyQty() {
		return replaceOnlyQty;
	}

	public int getReplaceOption() {
		return replaceOption;
	}

	public SizeDefinition getSize() {
		return size;
	}

	public void setSize(SizeDefinition size) {
		this.size = size;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		// Copies into a new java.sql.Date as setDestEndDate does; null clears the start date.
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	public ArrayList getUniqueIDs() {
		return uniqueIDs;
	}

	public Wearer getWearer() {
		return wearer;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public long getWearerInventoryId() {
		return wearerInventoryId;
	}

	public void setWearerInventoryId(long wearerInventoryId) {
		this.wearerInventoryId = wearerInventoryId;
	}

	public void addUniqueID(long uniqueID) {
		// Lazy creation lets this work whether or not setUniqueIDs was called first; if that
		// setter installed a caller's list, the ID is appended to that shared list.
		if (uniqueIDs == null)
			uniqueIDs = new ArrayList();
		// The long is autoboxed to a Long, and duplicates are appended again, so calling
		// addUniqueID(5) twice on a fresh object leaves the list as [5, 5].
		uniqueIDs.add(uniqueID);
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public void setDestDispenseCredit(int destDispenseCredit) {
		this.destDispenseCredit = destDispenseCredit;
	}

	public void setDestSeason(Season destSeason) {
		this.destSeason = destSeason;
	}

	public void setEndContractInPast(boolean endContractInPast) {
		this.endContractInPast = endContractInPast;
	}

	/**
	 * Unlike the other date setters, this one takes a java.sql.Date and stores the given reference
	 * without copying it.
	 */
	public void setIssuedBefore(java.sql.Date issuedBefore) {
		this.issuedBefore = issuedBefore;
	}

	public void setNonUniqueIDs(java.util.ArrayList nonUniqueIDs) {
		// Replacing the list drops IDs added before; passing null makes the next addNonUniqueID
		// start a fresh list.
		this.nonUniqueIDs = nonUniqueIDs;
	}

	public void setNrWashes(int nrWashes) {
		this.nrWashes = nrWashes;
	}

	public void setNrWeeks(int nrWeeks) {
		this.nrWeeks = nrWeeks;
	}

	public void setReplaceOnlyQty(boolean replaceOnlyQty) {
		this.replaceOnlyQty = replaceOnlyQty;
	}

	public void setReplaceOption(int replaceOption) {
		this.replaceOption = replaceOption;
	}

	public void setUniqueIDs(ArrayList uniqueIDs) {
		// Same replace-and-reset behaviour as setNonUniqueIDs: earlier added IDs are dropped, and
		// null lets addUniqueID start over.
		this.uniqueIDs = uniqueIDs;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	/** adds a non uniquely coded item (its ID) to the items that the replacement or renewal is for */
	public void addNonUniqueID(long nonUniqueID) {
		// Mirrors addUniqueID: the list is built on first use and duplicates are kept;
		// Long.valueOf gives the same Long element that autoboxing gives there.
		if (nonUniqueIDs == null)
			nonUniqueIDs = new java.util.ArrayList();
		nonUniqueIDs.add(Long.valueOf(nonUniqueID));
	}
}
