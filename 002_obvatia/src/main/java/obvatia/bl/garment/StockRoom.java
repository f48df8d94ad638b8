/*
 * Configures one stockroom as a mutable persistent bean. It holds the stockroom's code, name and
 * remark; links to a legal entity, managing business unit, responsible employee and delivery
 * address; the transit and receiving locations; and child lists for location types, suppliers,
 * servicing units, supply chain rules and PO splitting criteria. Many switches cover picking,
 * purchasing and service types. Most switches are booleans, but several are ints, and two of those
 * are read back as booleans that are true only for 1. All other accessors read or write one field
 * without checks.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.Address;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;

public class StockRoom extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The raw lists do not enforce an element type. Getters return the stored list object itself,
	 * so a caller's changes are seen by every holder of this stockroom.
	 */
	private ArrayList allLocationTypes;
	private ArrayList allPoSplittingCriteriaEmblems;
	private ArrayList allPoSplittingCriteriaGarments;
	/**
	 * Typed list of servicing entries. serviceToOtherBU is a separate flag and is not derived from
	 * whether this list is empty.
	 */
	private ArrayList<StockRoomServicingBU> allStockRoomServicingBUs;
	private ArrayList allSuppliers;
	/**
	 * Same element type as the list in StockDefinitionPerItem, but this class does not link the
	 * two lists.
	 */
	private ArrayList<SupplyChainRules> allSupplyChainRules;
	/**
	 * The int settings from here down accept any value, including negatives. Only
	 * createPickListPerArea and printPickListFromPDA have a boolean reading; the rest are returned
	 * exactly as stored.
	 */
	private int allowLinkPreqToReplenishmentPO;
	private int allowPreqAlternativeSupplier;
	private int backOrdersInAvailableCalc;
	private String checkinAreaCust;
	private String checkinAreaSpec;
	private String code;
	/**
	 * Has a setter taking an int but no int getter. Its only reading is isCreatePickListPerArea.
	 */
	private int createPickListPerArea;
	private Address deliveryAddress;
	private int determineATP;
	/**
	 * fixedStockroom, internalCustomer and internalSupplier are independent booleans that default
	 * to false.
	 */
	private boolean fixedStockroom;
	private boolean internalCustomer;
	private boolean internalSupplier;
	private LegalEntity legalEntity;
	/**
	 * Holds a Workstation object rather than a boolean. Setting and clearing it are plain field
	 * writes with no locking logic in this class.
	 */
	private Workstation lockedForPurchReqGeneration;
	private BusinessUnit managedByBU;
	private int moveItemsIntoTransit;
	private String name;
	private String passwordApprovePo;
	private String passwordApproveWo;
	/**
	 * The minimum and maximum batch quantities are separate ints, with no check that the minimum
	 * stays at or below the maximum.
	 */
	private int pickGroupMaxBatchQty;
	private int pickGroupMinBatchQty;
	private int poDeliveryTerm;
	/**
	 * Like createPickListPerArea, this is written as an int and read only through its boolean
	 * getter.
	 */
	private int printPickListFromPDA;
	private int priorityPerBu;
	/**
	 * The receive and transit locations are set independently. Nothing here checks that they
	 * belong to this stockroom or that they differ.
	 */
	private StockRoomLocation receiveShipmentLocation;
	/**
	 * The registerPicking flags are independent booleans, so setting one never changes another.
	 */
	private boolean registerPickingForCustomerPool;
	private boolean registerPickingForGeneralPool;
	private boolean registerPickingForMounting;
	private boolean registerPickingForSalesNote;
	private boolean registerPickingForStockDeliver;
	private boolean registerPickingForWorkorder;
	private boolean registerPickingFromStock;
	private String remark;
	private Employee responsibleEmployee;
	/**
	 * The four service flags can all be true or all be false at once. No rule here makes them
	 * exclusive.
	 */
	private boolean serviceDisposible;
	private boolean serviceEmblem;
	private boolean serviceGarment;
	private boolean serviceNonGarment;
	private boolean serviceToOtherBU;
	/**
	 * An int code stored with no range check.
	 */
	private int stockroomDefinedAtLevel;
	private boolean stockroomIsNotOfPLPC;
	private int supplyChainPerGradeCategory;
	private StockRoomLocation transitLocation;
	private boolean useGradecategoryDefect;
	/**
	 * Stored apart from allPoSplittingCriteriaGarments. Setting this int does not fill or clear
	 * that list.
	 */
	private int usePoSplitForGarments;
	private boolean volumeCheck;
	private int wmsInterfaceActive;

	public StockRoom() {
	}

	public StockRoom(long id) {
		super(id);
	}

	/**
	 * Sets code and name after the base class's id constructor runs, so a stockroom can be built
	 * with its identity in one call. Every other field keeps its default: null references, false
	 * booleans and zero ints.
	 */
	public StockRoom(long id, String code, String name) {
		super(id);
		this.code = code;
		this.name = name;
	}

	public ArrayList getAllLocationTypes() {
		return allLocationTypes;
	}

	public void setAllLocationTypes(ArrayList allLocationTypes) {
		this.allLocationTypes = allLocationTypes;
	}

	public ArrayList getAllPoSplittingCriteriaEmblems() {
		return allPoSplittingCriteriaEmblems;
	}

	public void setAllPoSplittingCriteriaEmblems(ArrayList allPoSplittingCriteriaEmblems) {
		this.allPoSplittingCriteriaEmblems = allPoSplittingCriteriaEmblems;
	}

	public ArrayList getAllPoSplittingCriteriaGarments() {
		return allPoSplittingCriteriaGarments;
	}

	public void setAllPoSplittingCriteriaGarments(ArrayList allPoSplittingCriteriaGarments) {
		this.allPoSplittingCriteriaGarments = allPoSplittingCriteriaGarments;
	}

	public ArrayList<StockRoomServicingBU> getAllStockRoomServicingBUs() {
		return allStockRoomServicingBUs;
	}

	public void setAllStockRoomServicingBUs(ArrayList<StockRoomServicingBU> allStockRoomServicingBUs) {
		this.allStockRoomServicingBUs = allStockRoomServicingBUs;
	}

	public ArrayList getAllSuppliers() {
		return allSuppliers;
	}

	public void setAllSuppliers(ArrayList allSuppliers) {
		this.allSuppliers = allSuppliers;
	}

	public ArrayList<SupplyChainRules> getAllSupplyChainRules() {
		return allSupplyChainRules;
	}

	public void setAllSupplyChainRules(ArrayList<SupplyChainRules> allSupplyChainRules) {
		this.allSupplyChainRules = allSupplyChainRules;
	}

	public int getAllowLinkPreqToReplenishmentPO() {
		return allowLinkPreqToReplenishmentPO;
	}

	public void setAllowLinkPreqToReplenishmentPO(int allowLinkPreqToReplenishmentPO) {
		this.allowLinkPreqToReplenishmentPO = allowLinkPreqToReplenishmentPO;
	}

	public int getAllowPreqAlternativeSupplier() {
		return allowPreqAlternativeSupplier;
	}

	public void setAllowPreqAlternativeSupplier(int allowPreqAlternativeSupplier) {
		this.allowPreqAlternativeSupplier = allowPreqAlternativeSupplier;
	}

	public int getBackOrdersInAvailableCalc() {
		return backOrdersInAvailableCalc;
	}

	public void setBackOrdersInAvailableCalc(int backOrdersInAvailableCalc) {
		this.backOrdersInAvailableCalc = backOrdersInAvailableCalc;
	}

	public String getCheckinAreaCust() {
		return checkinAreaCust;
	}

	public void setCheckinAreaCust(String checkinAreaCust) {
		this.checkinAreaCust = checkinAreaCust;
	}

	public String getCheckinAreaSpec() {
		return checkinAreaSpec;
	}

	public void setCheckinAreaSpec(String checkinAreaSpec) {
		this.checkinAreaSpec = checkinAreaSpec;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isCreatePickListPerArea() {
		// Compares with exactly 1 rather than testing for non-zero, so a stored 1 gives true while
		// 0, 2 or -1 all give false.
		return createPickListPerArea == 1;
	}

	public void setCreatePickListPerArea(int createPickListPerArea) {
		this.createPickListPerArea = createPickListPerArea;
	}

	public Address getDeliveryAddress() {
		return deliveryAddress;
	}

	public int getDetermineATP() {
		return determineATP;
	}

	public void setDetermineATP(int determineATP) {
		this.determineATP = determineATP;
	}

	public boolean isFixedStockroom() {
		return fixedStockroom;
	}

	public void setFixedStockroom(boolean fixedStockroom) {
		this.fixedStockroom = fixedStockroom;
	}

	public boolean isInternalCustomer() {
		return internalCustomer;
	}

	public void setInternalCustomer(boolean internalCustomer) {
		this.internalCustomer = internalCustomer;
	}

	public boolean isInternalSupplier() {
		return internalSupplier;
	}

	public void setInternalSupplier(boolean internalSupplier) {
		this.internalSupplier = internalSupplier;
	}

	public LegalEntity getLegalEntity() {
		return legalEntity;
	}

	public void setLegalEntity(LegalEntity legalEntity) {
		this.legalEntity = legalEntity;
	}

	public Workstation getLockedForPurchReqGeneration() {
		return lockedForPurchReqGeneration;
	}

	public void setLockedForPurchReqGeneration(Workstation lockedForPurchReqGeneration) {
		this.lockedForPurchReqGeneration = lockedForPurchReqGeneration;
	}

	public BusinessUnit getManagedByBU() {
		return managedByBU;
	}

	public void setManagedByBU(BusinessUnit managedByBU) {
		this.managedByBU = managedByBU;
	}

	public int getMoveItemsIntoTransit() {
		return moveItemsIntoTransit;
	}

	public void setMoveItemsIntoTransit(int moveItemsIntoTransit) {
		this.moveItemsIntoTransit = moveItemsIntoTransit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPasswordApprovePo() {
		return passwordApprovePo;
	}

	public void setPasswordApprovePo(String passwordApprovePo) {
		this.passwordApprovePo = passwordApprovePo;
	}

	public String getPasswordApproveWo() {
		return passwordApproveWo;
	}

	public void setPasswordApproveWo(String passwordApproveWo) {
		this.passwordApproveWo = passwordApproveWo;
	}

	public int getPickGroupMaxBatchQty() {
		return pickGroupMaxBatchQty;
	}

	public void setPickGroupMaxBatchQty(int pickGroupMaxBatchQty) {
		this.pickGroupMaxBatchQty = pickGroupMaxBatchQty;
	}

	public int getPickGroupMinBatchQty() {
		return pickGroupMinBatchQty;
	}

	public void setPickGroupMinBatchQty(int pickGroupMinBatchQty) {
		this.pickGroupMinBatchQty = pickGroupMinBatchQty;
	}

	public int getPoDeliveryTerm() {
		return poDeliveryTerm;
	}

	public void setPoDeliveryTerm(int poDeliveryTerm) {
		this.poDeliveryTerm = poDeliveryTerm;
	}

	public boolean isPrintPickListFromPDA() {
		// Uses the same exact-1 test, so setPrintPickListFromPDA(2) makes this return false.
		return printPickListFromPDA == 1;
	}

	public void setPrintPickListFromPDA(int printPickListFromPDA) {
		this.printPickListFromPDA = printPickListFromPDA;
	}

	public void setPriorityPerBu(int priorityPerBu) {
		this.priorityPerBu = priorityPerBu;
	}

	public StockRoomLocation getReceiveShipmentLocation() {
		return receiveShipmentLocation;
	}

	public void setReceiveShipmentLocation(StockRoomLocation receiveShipmentLocation) {
		this.receiveShipmentLocation = receiveShipmentLocation;
	}

	public boolean isRegisterPickingForCustomerPool() {
		return registerPickingForCustomerPool;
	}

	public void setRegisterPickingForCustomerPool(boolean registerPickingForCustomerPool) {
		this.registerPickingForCustomerPool = registerPickingForCustomerPool;
	}

	public boolean isRegisterPickingForGeneralPool() {
		return registerPickingForGeneralPool;
	}

	public void setRegisterPickingForGeneralPool(boolean registerPickingForGeneralPool) {
		this.registerPickingForGeneralPool = registerPickingForGeneralPool;
	}

	public boolean isRegisterPickingForMounting() {
		return registerPickingForMounting;
	}

	public void setRegisterPickingForMounting(boolean registerPickingForMounting) {
		this.registerPickingForMounting = registerPickingForMounting;
	}

	public boolean isRegisterPickingForSalesNote() {
		return registerPickingForSalesNote;
	}

	public void setRegisterPickingForSalesNote(boolean registerPickingForSalesNote) {
		this.registerPickingForSalesNote = registerPickingForSalesNote;
	}

	public boolean isRegisterPickingForStockDeliver() {
		return registerPickingForStockDeliver;
	}

	public void setRegisterPickingForStockDeliver(boolean registerPickingForStockDeliver) {
		this.registerPickingForStockDeliver = registerPickingForStockDeliver;
	}

	public boolean isRegisterPickingForWorkorder() {
		return registerPickingForWorkorder;
	}

	public void setRegisterPickingForWorkorder(boolean registerPickingForWorkorder) {
		this.registerPickingForWorkorder = registerPickingForWorkorder;
	}

	public boolean isRegisterPickingFromStock() {
		return registerPickingFromStock;
	}

	public void setRegisterPickingFromStock(boolean registerPickingFromStock) {
		this.registerPickingFromStock = registerPickingFromStock;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Employee getResponsibleEmployee() {
		return responsibleEmployee;
	}

	public void setResponsibleEmployee(Employee responsibleEmployee) {
		this.responsibleEmployee = responsibleEmployee;
	}

	public boolean isServiceDisposible() {
		return serviceDisposible;
	}

	public void setServiceDisposible(boolean serviceDisposible) {
		this.serviceDisposible = serviceDisposible;
	}

	public boolean isServiceEmblem() {
		return serviceEmblem;
	}

	public void setServiceEmblem(boolean serviceEmblem) {
		this.serviceEmblem = serviceEmblem;
	}

	public boolean isServiceGarment() {
		return serviceGarment;
	}

	public void setServiceGarment(boolean serviceGarment) {
		this.serviceGarment = serviceGarment;
	}

	public boolean isServiceNonGarment() {
		return serviceNonGarment;
	}

	public void setServiceNonGarment(boolean serviceNonGarment) {
		this.serviceNonGarment = serviceNonGarment;
	}

	public boolean isServiceToOtherBU() {
		return serviceToOtherBU;
	}

	public void setServiceToOtherBU(boolean serviceToOtherBU) {
		this.serviceToOtherBU = serviceToOtherBU;
	}

	public int getStockroomDefinedAtLevel() {
		return stockroomDefinedAtLevel;
	}

	public void setStockroomDefinedAtLevel(int stockroomDefinedAtLevel) {
		this.stockroomDefinedAtLevel = stockroomDefinedAtLevel;
	}

	public void setStockroomIsNotOfPLPC(boolean stockroomIsNotOfPLPC) {
		this.stockroomIsNotOfPLPC = stockroomIsNotOfPLPC;
	}

	public int getSupplyChainPerGradeCategory() {
		return supplyChainPerGradeCategory;
	}

	public void setSupplyChainPerGradeCategory(int supplyChainPerGradeCategory) {
		this.supplyChainPerGradeCategory = supplyChainPerGradeCategory;
	}

	public StockRoomLocation getTransitLocation() {
		return transitLocation;
	}

	public void setTransitLocation(StockRoomLocation transitLocation) {
		this.transitLocation = transitLocation;
	}

	public boolean isUseGradecategoryDefect() {
		return useGradecategoryDefect;
	}

	public void setUseGradecategoryDefect(boolean useGradecategoryDefect) {
		this.useGradecategoryDefect = useGradecategoryDefect;
	}

	public int getUsePoSplitForGarments() {
		return usePoSplitForGarments;
	}

	public void setUsePoSplitForGarments(int usePoSplitForGarments) {
		this.usePoSplitForGarments = usePoSplitForGarments;
	}

	public boolean isVolumeCheck() {
		return volumeCheck;
	}

	public void setVolumeCheck(boolean volumeCheck) {
		this.volumeCheck = volumeCheck;
	}

	public int getWmsInterfaceActive() {
		return wmsInterfaceActive;
	}

	public void setWmsInterfaceActive(int wmsInterfaceActive) {
		this.wmsInterfaceActive = wmsInterfaceActive;
	}

	/**
	 * Stores the Address reference as given, so later changes to that object show through
	 * getDeliveryAddress.
	 */
	public void setDeliveryAddress(Address deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}
}
