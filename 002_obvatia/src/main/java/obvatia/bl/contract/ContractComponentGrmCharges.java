/*
 * Collects a contract's garment charge settings. These are boolean switches for loss, preparation,
 * residual value, custom garment, merchandise buyout, special size and size-surcharge pricing; int
 * settings for repairs, rent specification and variable services; the list of preparation charge
 * prices; and a link to a ContractComponentBgProtection. Fields are only stored and returned, and
 * no method here uses one field to decide another.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

public class ContractComponentGrmCharges extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds a reference to a separate ContractComponentBgProtection object and stays null until
	 * set. The setter stores the object passed, so changes made to it through other holders show
	 * up here.
	 */
	private ContractComponentBgProtection budgetProtectionComponent;
	private boolean chargeLossCharge;
	private boolean chargePrepCharge;
	/**
	 * This is a raw ArrayList, so the compiler checks no element type and callers must cast what
	 * getAllPrepChargePrices returns. It starts null rather than empty, so check for null before
	 * iterating.
	 */
	private java.util.ArrayList allPrepChargePrices;
	/**
	 * chargeRepairs, chargeRepairsCOG, garmentRentSpecification and variableServices are int codes
	 * rather than booleans like the other switches, so each can hold more than two values. Each
	 * defaults to 0.
	 */
	private int chargeRepairs;
	private int chargeRepairsCOG;
	private boolean chargeResidualValue;
	private boolean customGarmentCharge;
	private int garmentRentSpecification;
	private boolean merchandiseBuyoutCharge;
	private boolean specialSizeCharge;
	private boolean useProdSizeSurchargePricing;
	private int variableServices;

	public ContractComponentGrmCharges() {
	}

	/**
	 * Passes the id to PersistentObject, while the no-arg constructor relies on PersistentObject's
	 * no-arg constructor.
	 */
	public ContractComponentGrmCharges(long id) {
		super(id);
	}

	public ContractComponentBgProtection getBudgetProtectionComponent() {
		return budgetProtectionComponent;
	}

	public void setBudgetProtectionComponent(ContractComponentBgProtection budgetProtectionComponent) {
		this.budgetProtectionComponent = budgetProtectionComponent;
	}

	public boolean isChargeLossCharge() {
		return chargeLossCharge;
	}

	public boolean isChargePrepCharge() {
		return chargePrepCharge;
	}

	public int getChargeRepairs() {
		return chargeRepairs;
	}

	public int getChargeRepairsCOG() {
		return chargeRepairsCOG;
	}

	public boolean isChargeResidualValue() {
		return chargeResidualValue;
	}

	public boolean isCustomGarmentCharge() {
		return customGarmentCharge;
	}

	public int getGarmentRentSpecification() {
		return garmentRentSpecification;
	}

	public void setGarmentRentSpecification(int garmentRentSpecification) {
		this.garmentRentSpecification = garmentRentSpecification;
	}

	public boolean isMerchandiseBuyoutCharge() {
		return merchandiseBuyoutCharge;
	}

	public void setMerchandiseBuyoutCharge(boolean merchandiseBuyoutCharge) {
		this.merchandiseBuyoutCharge = merchandiseBuyoutCharge;
	}

	public boolean isSpecialSizeCharge() {
		return specialSizeCharge;
	}

	public void setSpecialSizeCharge(boolean specialSizeCharge) {
		this.specialSizeCharge = specialSizeCharge;
	}

	public boolean isUseProdSizeSurchargePricing() {
		return useProdSizeSurchargePricing;
	}

	public void setUseProdSizeSurchargePricing(boolean useProdSizeSurchargePricing) {
		this.useProdSizeSurchargePricing = useProdSizeSurchargePricing;
	}

	public int getVariableServices() {
		return variableServices;
	}

	public void setChargePrepCharge(boolean chargePrepCharge) {
		this.chargePrepCharge = chargePrepCharge;
	}

	public void setChargeRepairs(int chargeRepairs) {
		this.chargeRepairs = chargeRepairs;
	}

	public void setChargeRepairsCOG(int chargeRepairsCOG) {
		this.chargeRepairsCOG = chargeRepairsCOG;
	}

	public void setVariableServices(int variableServices) {
		this.variableServices = variableServices;
	}

	public void setChargeResidualValue(boolean chargeResidualValue) {
		this.chargeResidualValue = chargeResidualValue;
	}

	public void setChargeLossCharge(boolean chargeLossCharge) {
		this.chargeLossCharge = chargeLossCharge;
	}

	public void setCustomGarmentCharge(boolean customGarmentCharge) {
		this.customGarmentCharge = customGarmentCharge;
	}

	/** the contract's general preparation charge prices (ContractPrice), stored with the charges */
	public java.util.ArrayList getAllPrepChargePrices() {
		return allPrepChargePrices;
	}

	public void setAllPrepChargePrices(java.util.ArrayList allPrepChargePrices) {
		this.allPrepChargePrices = allPrepChargePrices;
	}
}
