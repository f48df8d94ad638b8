/*
 * Describes a wearer function for a customer. It holds a code and description, label layouts, web
 * ordering settings, budget amounts, the default dispense credit and inventories, a range of
 * quality grades, a dummy wearer for pool use and the fixed wearer prices. Each member stores or
 * returns its field and none checks another, so the minimum and maximum grades, for example, are
 * not compared here. The budget figures are ints and start at 0.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

public class WearerFunction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed by the IPOPrice interface, so any implementing price object can be stored here.
	 */
	private IPOPrice actualPrice;
	/**
	 * A raw list with no element type; readers must cast each entry.
	 */
	private ArrayList wearerPrices;
	private int addAnnualBudget;
	/**
	 * An int here while Wearer keeps allowOrderingViaWeb as a long, so copying from a function to
	 * a wearer widens without loss, but the reverse needs a cast.
	 */
	private int allowOrderingViaWeb;
	private int allowOrderingViaWebMode;
	private int annualWearerBudget;
	private String code;
	private LabelLayout codeLabelLayout;
	private int contractCompliancyRule;
	private long contractConnectedID;
	private Customer customer;
	private int defaultDispenseCredit;
	/**
	 * The wildcard lets a list of any StandardInventory subtype be stored, but code holding the
	 * returned list can only read entries as StandardInventory and cannot add to it except null.
	 */
	private ArrayList<? extends StandardInventory> defaultInventories;
	private String description;
	/**
	 * A Wearer referenced directly, so changes to it through the function or elsewhere are shared.
	 */
	private Wearer dummyForPoolWearer;
	private int eanNumber;
	private String exportGDCode;
	private int initialWearerBudget;
	private boolean keepWearerBudget;
	private LabelLayout nameLabelLayout;
	/**
	 * The maximum and minimum grades are set independently; nothing here keeps them in order.
	 */
	private QualityGrade specialMaximumGrade;
	private QualityGrade specialMinimumGrade;

	public WearerFunction() {
	}

	/**
	 * Passes the id to PersistentObject; everything else keeps its default, with budgets at 0 and
	 * the customer null.
	 */
	public WearerFunction(long id) {
		super(id);
	}

	public int getAddAnnualBudget() {
		return addAnnualBudget;
	}

	public void setAddAnnualBudget(int addAnnualBudget) {
		this.addAnnualBudget = addAnnualBudget;
	}

	public int getAllowOrderingViaWeb() {
		return allowOrderingViaWeb;
	}

	public void setAllowOrderingViaWeb(int allowOrderingViaWeb) {
		this.allowOrderingViaWeb = allowOrderingViaWeb;
	}

	public int getAllowOrderingViaWebMode() {
		return allowOrderingViaWebMode;
	}

	public int getAnnualWearerBudget() {
		return annualWearerBudget;
	}

	public void setAnnualWearerBudget(int annualWearerBudget) {
		this.annualWearerBudget = annualWearerBudget;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public LabelLayout getCodeLabelLayout() {
		return codeLabelLayout;
	}

	public void setCodeLabelLayout(LabelLayout codeLabelLayout) {
		this.codeLabelLayout = codeLabelLayout;
	}

	public int getContractCompliancyRule() {
		return contractCompliancyRule;
	}

	public long getContractConnectedID() {
		return contractConnectedID;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getDefaultDispenseCredit() {
		return defaultDispenseCredit;
	}

	public ArrayList<? extends StandardInventory> getDefaultInventories() {
		return defaultInventories;
	}

	/**
	 * Stores the passed list itself, so later changes made through that list show up here.
	 */
	public void setDefaultInventories(ArrayList<? extends StandardInventory> defaultInventories) {
		this.defaultInventories = defaultInventories;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Wearer getDummyForPoolWearer() {
		return dummyForPoolWearer;
	}

	public void setDummyForPoolWearer(Wearer dummyForPoolWearer) {
		this.dummyForPoolWearer = dummyForPoolWearer;
	}

	public int getEANNumber() {
		return eanNumber;
	}

	public void setEANNumber(int eanNumber) {
		this.eanNumber = eanNumber;
	}

	public String getExportGDCode() {
		return exportGDCode;
	}

	public int getInitialWearerBudget() {
		return initialWearerBudget;
	}

	public void setInitialWearerBudget(int initialWearerBudget) {
		this.initialWearerBudget = initialWearerBudget;
	}

	public boolean isKeepWearerBudget() {
		return keepWearerBudget;
	}

	public void setKeepWearerBudget(boolean keepWearerBudget) {
		this.keepWearerBudget = keepWearerBudget;
	}

	public LabelLayout getNameLabelLayout() {
		return nameLabelLayout;
	}

	public void setNameLabelLayout(LabelLayout nameLabelLayout) {
		this.nameLabelLayout = nameLabelLayout;
	}

	public QualityGrade getSpecialMaximumGrade() {
		return specialMaximumGrade;
	}

	public void setSpecialMaximumGrade(QualityGrade specialMaximumGrade) {
		this.specialMaximumGrade = specialMaximumGrade;
	}

	public QualityGrade getSpecialMinimumGrade() {
		return specialMinimumGrade;
	}

	public void setSpecialMinimumGrade(QualityGrade specialMinimumGrade) {
		this.specialMinimumGrade = specialMinimumGrade;
	}

	public void setAllowOrderingViaWebMode(int allowOrderingViaWebMode) {
		this.allowOrderingViaWebMode = allowOrderingViaWebMode;
	}

	public void setContractCompliancyRule(int contractCompliancyRule) {
		this.contractCompliancyRule = contractCompliancyRule;
	}

	public void setContractConnectedID(long contractConnectedID) {
		this.contractConnectedID = contractConnectedID;
	}

	public void setExportGDCode(String exportGDCode) {
		this.exportGDCode = exportGDCode;
	}

	public void setDefaultDispenseCredit(int defaultDispenseCredit) {
		this.defaultDispenseCredit = defaultDispenseCredit;
	}

	/** The fixed wearer price that applies today. */
	public void setActualPrice(IPOPrice actualPrice) {
		this.actualPrice = actualPrice;
	}

	/** The fixed wearer prices per start date, stored with the function. */
	public void setWearerPrices(ArrayList wearerPrices) {
		this.wearerPrices = wearerPrices;
	}
}
