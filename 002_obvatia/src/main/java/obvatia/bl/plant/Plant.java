/*
 * Holds a plant's master data: identity (code, number, name, active flag), contact and address
 * data, regional settings (country, language, timezone and an hour difference), billing defaults
 * such as payment terms, turnover groups and a finance charge percentage, and image data. It also
 * carries lists of child records: departments, depots, district plants, companies, service teams,
 * scrutiny checks, PDF exports and statement handling prices. These lists start null and are
 * filled through setters; only plant departments can also be added one at a time, through
 * addPlantDepartment. Its head office is another Plant, so plants can link to a parent of the same
 * type.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObjectDesc;
import java.sql.Time;

import obvatia.bl.IPOActive;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.MyUniformAssistantImage;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.PaymentTerms;
import obvatia.util.InternalImage;

public class Plant extends PersistentObjectDesc implements IPOActive, obvatia.bl.IMyUniformAssistantImage {

	private static final long serialVersionUID = 1L;

	/** the prices of handling a statement, by start date */
	private ArrayList allStmtHandlingPrices;

	private ArrayList plantPDFExports;

	private boolean active;
	private Address address;
	/**
	 * These collections are raw ArrayLists, so their element types are not checked at compile time
	 * and readers must cast what they take out. Each one is null until its setter runs.
	 */
	private java.util.ArrayList allDepots;
	private java.util.ArrayList allDistrictPlants;
	private java.util.ArrayList allPlantCompanies;
	private ArrayList allPlantDepartments;
	private java.util.ArrayList allServiceTeams;
	private String code;
	private Country country;
	private TurnoverGroup creditSqueezeTurnoverGroup;
	private PaymentTerms defaultDownPaymentTerms;
	private FirstDeliveryScheme defaultFirstDeliveryScheme;
	private String eMail;
	private String faxNo;
	/**
	 * A double stored exactly as given, with no range check in this class.
	 */
	private double financeChargePercentage;
	/**
	 * Points to another Plant and is null until set; IPlantMgr.getAllHeadOffices returns a list of
	 * head offices.
	 */
	private Plant headOffice;
	/**
	 * Two separate image fields exist. image wraps the data passed to setImage(byte[]), which
	 * writes into the existing InternalImage rather than replacing it; imageData is a raw array
	 * set by setImageData. Setting one leaves the other unchanged.
	 */
	private InternalImage image = new InternalImage();
	private byte[] imageData;
	/**
	 * Both invoice remark dates are stored as given; nothing here checks the start date against
	 * the end date.
	 */
	private Date invoiceRemarkEndDate;
	private Date invoiceRemarkStartDate;
	private int keywordFileFormat;
	private Language language;
	/** the plant's image of the uniform assistant, which the plant form stores and shows; none yet (-1) */
	private MyUniformAssistantImage myUniformAssistantImage = new MyUniformAssistantImage(-1);
	private String name;
	private long number;
	private String phoneNo;
	private ArrayList plantScrutinyChecks;
	private Time rbLimitTime;
	private TurnoverGroup roundAmntTurnoverGroup;
	/**
	 * subcontractor is an int, not a boolean, and subcontractorChanged is a separate flag.
	 * setSubcontractor does not raise that flag, so code that changes the subcontractor must set
	 * it explicitly if the change should be seen.
	 */
	private int subcontractor;
	private boolean subcontractorChanged;
	private String timezone;
	/**
	 * A whole number of hours kept apart from the timezone string; setTimezone does not update it,
	 * so the two agree only if callers set both.
	 */
	private int timezoneHrsDiff;
	private String webSite;

	public Plant() {
	}

	public Plant(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Address getAddress() {
		return address;
	}

	public java.util.ArrayList getAllDepots() {
		return allDepots;
	}


	public java.util.ArrayList getAllDistrictPlants() {
		return allDistrictPlants;
	}

	public java.util.ArrayList getAllPlantCompanies() {
		return allPlantCompanies;
	}

	public ArrayList getAllPlantDepartments() {
		return allPlantDepartments;
	}

	/**
	 * Replaces the whole list and accepts null; a later addPlantDepartment then starts a fresh
	 * list.
	 */
	public void setAllPlantDepartments(ArrayList allPlantDepartments) {
		this.allPlantDepartments = allPlantDepartments;
	}

	public java.util.ArrayList getAllServiceTeams() {
		return allServiceTeams;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Country getCountry() {
		return country;
	}

	public TurnoverGroup getCreditSqueezeTurnoverGroup() {
		return creditSqueezeTurnoverGroup;
	}

	public PaymentTerms getDefaultDownPaymentTerms() {
		return defaultDownPaymentTerms;
	}

	public FirstDeliveryScheme getDefaultFirstDeliveryScheme() {
		return defaultFirstDeliveryScheme;
	}

	public String getEMail() {
		return eMail;
	}

	public String getFaxNo() {
		return faxNo;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}

	public double getFinanceChargePercentage() {
		return financeChargePercentage;
	}

	public Plant getHeadOffice() {
		return headOffice;
	}

	public void setHeadOffice(Plant headOffice) {
		this.headOffice = headOffice;
	}

	public InternalImage getImage() {
		return image;
	}

	public byte[] getImageData() {
		return imageData;
	}

	public Date getInvoiceRemarkEndDate() {
		return invoiceRemarkEndDate;
	}

	public void setInvoiceRemarkEndDate(Date invoiceRemarkEndDate) {
		this.invoiceRemarkEndDate = invoiceRemarkEndDate;
	}

	public Date getInvoiceRemarkStartDate() {
		return invoiceRemarkStartDate;
	}

	public void setInvoiceRemarkStartDate(Date invoiceRemarkStartDate) {
		this.invoiceRemarkStartDate = invoiceRemarkStartDate;
	}

	public int getKeywordFileFormat() {
		return keywordFileFormat;
	}

	public Language getLanguage() {
		return language;
	}

	public MyUniformAssistantImage getMyUniformAssistantImage() {
		return myUniformAssistantImage;
	}

	/** @return the ID of the plant's image of the uniform assistant, -1 when it has none */
	public long getMyUniformAssistantImageID() {
		// Guards against a null image object, because setMyUniformAssistantImage accepts null. For
		// example, after setMyUniformAssistantImage(null) this returns -1 instead of throwing a
		// NullPointerException.
		return myUniformAssistantImage == null ? -1 : myUniformAssistantImage.getID();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getNumber() {
		return number;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public ArrayList getPlantScrutinyChecks() {
		return plantScrutinyChecks;
	}

	public void setPlantScrutinyChecks(ArrayList plantScrutinyChecks) {
		this.plantScrutinyChecks = plantScrutinyChecks;
	}

	public Time getRbLimitTime() {
		return rbLimitTime;
	}

	public TurnoverGroup getRoundAmntTurnoverGroup() {
		return roundAmntTurnoverGroup;
	}

	public int getSubcontractor() {
		return subcontractor;
	}

	public void setSubcontractor(int subcontractor) {
		this.subcontractor = subcontractor;
	}

	public boolean isSubcontractorChanged() {
		return subcontractorChanged;
	}

	public void setSubcontractorChanged(boolean subcontractorChanged) {
		this.subcontractorChanged = subcontractorChanged;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public int getTimezoneHrsDiff() {
		return timezoneHrsDiff;
	}

	public String getWebSite() {
		return webSite;
	}

	/**
	 * Creates the list on the first call, so a Plant whose departments were never set can still
	 * take them one at a time; a new Plant holds a one-element list after its first call.
	 * Duplicates are not checked, so adding the same department twice stores it twice.
	 */
	public void addPlantDepartment(PlantDepartment plantDepartment) {
		if (allPlantDepartments == null)
			allPlantDepartments = new ArrayList();
		allPlantDepartments.add(plantDepartment);
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	/**
	 * These setters keep the list passed in, not a copy, so later changes the caller makes to that
	 * list show through the getters.
	 */
	public void setAllDepots(java.util.ArrayList allDepots) {
		this.allDepots = allDepots;
	}

	public void setAllDistrictPlants(java.util.ArrayList allDistrictPlants) {
		this.allDistrictPlants = allDistrictPlants;
	}

	public void setAllPlantCompanies(java.util.ArrayList allPlantCompanies) {
		this.allPlantCompanies = allPlantCompanies;
	}

	public void setAllServiceTeams(java.util.ArrayList allServiceTeams) {
		this.allServiceTeams = allServiceTeams;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public void setCreditSqueezeTurnoverGroup(TurnoverGroup creditSqueezeTurnoverGroup) {
		this.creditSqueezeTurnoverGroup = creditSqueezeTurnoverGroup;
	}

	public void setDefaultDownPaymentTerms(PaymentTerms defaultDownPaymentTerms) {
		this.defaultDownPaymentTerms = defaultDownPaymentTerms;
	}

	public void setDefaultFirstDeliveryScheme(FirstDeliveryScheme defaultFirstDeliveryScheme) {
		this.defaultFirstDeliveryScheme = defaultFirstDeliveryScheme;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public void setFinanceChargePercentage(double financeChargePercentage) {
		this.financeChargePercentage = financeChargePercentage;
	}

	/**
	 * Depends on image being non-null. The field is created at construction and no setter replaces
	 * it, so this call never meets a null image.
	 */
	public void setImage(byte[] data) {
		image.setImage(data);
	}

	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public void setKeywordFileFormat(int keywordFileFormat) {
		this.keywordFileFormat = keywordFileFormat;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public void setMyUniformAssistantImage(MyUniformAssistantImage myUniformAssistantImage) {
		this.myUniformAssistantImage = myUniformAssistantImage;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public void setRbLimitTime(Time rbLimitTime) {
		this.rbLimitTime = rbLimitTime;
	}

	public void setRoundAmntTurnoverGroup(TurnoverGroup roundAmntTurnoverGroup) {
		this.roundAmntTurnoverGroup = roundAmntTurnoverGroup;
	}

	public void setTimezoneHrsDiff(int timezoneHrsDiff) {
		this.timezoneHrsDiff = timezoneHrsDiff;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public ArrayList getPlantPDFExports() {
		return plantPDFExports;
	}

	public void setPlantPDFExports(ArrayList plantPDFExports) {
		this.plantPDFExports = plantPDFExports;
	}

	public ArrayList getAllStmtHandlingPrices() {
		return allStmtHandlingPrices;
	}

	public void setAllStmtHandlingPrices(ArrayList allStmtHandlingPrices) {
		this.allStmtHandlingPrices = allStmtHandlingPrices;
	}
}
