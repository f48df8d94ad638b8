/*
 * Gathers into one serializable object the lists and values tied to a mobile device ID and a
 * system user ID: reference lists such as contact, reason, container, grade and size data;
 * customer-side lists such as customers, wearers, contracts and open invoices; the routes; plant
 * name and address fields; and an error code. Callers fill it through setters, each of which
 * stores the reference it is given. Only customers, routes, configuration, statements,
 * transaction-type reasons, the error code and the device ID can be read back. Serializing it
 * walks every non-null list, so every element type, including the domain classes imported from the
 * bl packages, must itself be serializable.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteTransTypeReasonCode;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.WearerFunction;

public class MobileDeviceDataDTO implements Serializable {

	/**
	 * Java serialization compares this value when reading; a stream written with a different value
	 * fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Free text stored as given; null until setAbssoluteVersion is called.
	 */
	private String abssoluteVersion;
	/**
	 * The contact and container lists are declared as ArrayList, so their setters accept only
	 * ArrayList instances, while fields such as customersList accept any List implementation.
	 */
	private ArrayList<ContactCategoryDTO> contactCategoriesList;
	private ArrayList<ContactCauseDTO> contactCausesList;
	private ArrayList<ContactPersonFunctionDTO> contactPersonFunctionsList;
	private ArrayList<ContactPhraseDTO> contactPhrasesList;
	private ArrayList<ContactResolutionDTO> contactResolutionsList;
	private ArrayList<ContainerDTO> containerList;
	private ArrayList<ContainerTypeDTO> containerTypeList;
	/**
	 * One of the few lists with a getter; getCustomersList hands back the same list object the
	 * setter stored, so a caller's later changes to that list show up here.
	 */
	private List<CustomerDTO> customersList;
	private List<DistributionPointDTO> distributionPointList;
	/**
	 * Null until setErrorCode runs; getErrorCode returns it unchanged, so a reader cannot tell an
	 * unset code from an explicit null.
	 */
	private String errorCode;
	private List<ReasonCodeDTO> reasonCodesList;
	private List<ReliefDriverDTO> reliefDriversList;
	private List<RouteDTO> routeList;
	/**
	 * A primitive long, so it reads 0 rather than null when never set; mobileDeviceID behaves the
	 * same way.
	 */
	private long systemUserID;
	private List<ConsumpPointProdDTO> consumpPointProdList;
	private List<ContactDTO> contactList;
	private List<ContactPersonDTO> contactPersonList;
	/**
	 * Holds bl domain objects directly rather than DTOs, as do wearerFunctionList, statementList,
	 * deliveryPointList, transTypeReasonList, statusList, firstDeliverySchemeList and
	 * deliveryFrequencyList. Serializing this object therefore also serializes whatever those
	 * classes hold.
	 */
	private ArrayList<EmblemTemplate> emblemTemplateList;
	private ArrayList<FinishingMethodDTO> finishingMethodList;
	private List<GradeDTO> gradeList;
	private List<LockerDTO> lockerList;
	private long mobileDeviceID;
	private List<ModificationGroupDTO> modificationGroupList;
	private List<ModificationDTO> modificationList;
	private List<OpenInvoiceDTO> openInvoiceList;
	/**
	 * The plant location is split into four separate strings; each stays null until its own setter
	 * runs.
	 */
	private String plantAddress;
	private String plantCity;
	private String plantName;
	private String plantState;
	private List<StandardInventoryDTO> standardInventoryList;
	private List<UniqueIdConfigurationDTO> uniqueIdConfigList;
	private ArrayList<WearerFunction> wearerFunctionList;
	private List<ConfigurationDTO> configurationList;
	private ArrayList<InvoiceHeader> statementList;
	private ArrayList<DeliveryPoint> deliveryPointList;
	private ArrayList<RouteTransTypeReasonCode> transTypeReasonList;
	private List<DepartmentDTO> departmentList;
	private List<CustomerProductDTO> customerProductList;
	private ArrayList<FlagDTO> flagList;
	private List<WearerDTO> wearersList;
	private List<InactiveWearerDTO> inactiveWearerList;
	private List<GarmentIdDTO> garmentIDList;
	private List<DeliveryPickUpDTO> deliveryPickUpList;
	private ArrayList<Status> statusList;
	private ArrayList<FirstDeliveryScheme> firstDeliverySchemeList;
	private ArrayList<DeliveryScheme> deliveryFrequencyList;
	/**
	 * The first of four contract lists kept side by side; each RSContractsDTO also holds its own
	 * nested list of RSContractProdDTO entries.
	 */
	private List<RSContractsDTO> contractsList;
	private List<RSContractProdChngDTO> contractProdChngList;
	private List<RSContractProdDelFDTO> contractProdDelFList;
	private List<RSContractProdInsPDTO> contractProdInsPList;
	private List<SizeDTO> sizeList;
	private List<ProductSizeDTO> productSizeList;

	/**
	 * Leaves every list null and every number 0. Deserialization does not run this constructor,
	 * because the class implements Serializable directly.
	 */
	public MobileDeviceDataDTO() {
	}

	public void setAbssoluteVersion(String abssoluteVersion) {
		this.abssoluteVersion = abssoluteVersion;
	}

	/**
	 * Stores the reference as is; passing null clears the list.
	 */
	public void setContactCategoriesList(ArrayList<ContactCategoryDTO> contactCategoriesList) {
		this.contactCategoriesList = contactCategoriesList;
	}

	public void setContactCausesList(ArrayList<ContactCauseDTO> contactCausesList) {
		this.contactCausesList = contactCausesList;
	}

	public void setContactPersonFunctionsList(ArrayList<ContactPersonFunctionDTO> contactPersonFunctionsList) {
		this.contactPersonFunctionsList = contactPersonFunctionsList;
	}

	public void setContactPhrasesList(ArrayList<ContactPhraseDTO> contactPhrasesList) {
		this.contactPhrasesList = contactPhrasesList;
	}

	public void setContactResolutionsList(ArrayList<ContactResolutionDTO> contactResolutionsList) {
		this.contactResolutionsList = contactResolutionsList;
	}

	public void setContainerList(ArrayList<ContainerDTO> containerList) {
		this.containerList = containerList;
	}

	public void setContainerTypeList(ArrayList<ContainerTypeDTO> containerTypeList) {
		this.containerTypeList = containerTypeList;
	}

	public List<CustomerDTO> getCustomersList() {
		return customersList;
	}

	public void setCustomersList(List<CustomerDTO> customersList) {
		this.customersList = customersList;
	}

	public void setDistributionPointList(List<DistributionPointDTO> distributionPointList) {
		this.distributionPointList = distributionPointList;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setReasonCodesList(List<ReasonCodeDTO> reasonCodesList) {
		this.reasonCodesList = reasonCodesList;
	}

	public void setReliefDriversList(List<ReliefDriverDTO> reliefDriversList) {
		this.reliefDriversList = reliefDriversList;
	}

	public void setRouteList(List<RouteDTO> routeList) {
		this.routeList = routeList;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public void setConsumpPointProdList(List<ConsumpPointProdDTO> consumpPointProdList) {
		this.consumpPointProdList = consumpPointProdList;
	}

	public void setContactList(List<ContactDTO> contactList) {
		this.contactList = contactList;
	}

	public void setContactPersonList(List<ContactPersonDTO> contactPersonList) {
		this.contactPersonList = contactPersonList;
	}

	public void setEmblemTemplateList(ArrayList<EmblemTemplate> emblemTemplateList) {
		this.emblemTemplateList = emblemTemplateList;
	}

	public void setFinishingMethodList(ArrayList<FinishingMethodDTO> finishingMethodList) {
		this.finishingMethodList = finishingMethodList;
	}

	public void setGradeList(List<GradeDTO> gradeList) {
		this.gradeList = gradeList;
	}

	public void setLockerList(List<LockerDTO> lockerList) {
		this.lockerList = lockerList;
	}

	public void setMobileDeviceID(long mobileDeviceID) {
		this.mobileDeviceID = mobileDeviceID;
	}

	public void setModificationGroupList(List<ModificationGroupDTO> modificationGroupList) {
		this.modificationGroupList = modificationGroupList;
	}

	public void setModificationList(List<ModificationDTO> modificationList) {
		this.modificationList = modificationList;
	}

	public void setOpenInvoiceList(List<OpenInvoiceDTO> openInvoiceList) {
		this.openInvoiceList = openInvoiceList;
	}

	public void setPlantAddress(String plantAddress) {
		this.plantAddress = plantAddress;
	}

	public void setPlantCity(String plantCity) {
		this.plantCity = plantCity;
	}

	public void setPlantName(String plantName) {
		this.plantName = plantName;
	}

	public void setPlantState(String plantState) {
		this.plantState = plantState;
	}

	public void setStandardInventoryList(List<StandardInventoryDTO> standardInventoryList) {
		this.standardInventoryList = standardInventoryList;
	}

	public void setUniqueIdConfigList(List<UniqueIdConfigurationDTO> uniqueIdConfigList) {
		this.uniqueIdConfigList = uniqueIdConfigList;
	}

	public void setWearerFunctionList(ArrayList<WearerFunction> wearerFunctionList) {
		this.wearerFunctionList = wearerFunctionList;
	}

	public void setConfigurationList(List<ConfigurationDTO> configurationList) {
		this.configurationList = configurationList;
	}

	public void setStatementList(ArrayList<InvoiceHeader> statementList) {
		this.statementList = statementList;
	}

	public void setDeliveryPointList(ArrayList<DeliveryPoint> deliveryPointList) {
		this.deliveryPointList = deliveryPointList;
	}

	public void setTransTypeReasonList(ArrayList<RouteTransTypeReasonCode> transTypeReasonList) {
		this.transTypeReasonList = transTypeReasonList;
	}

	public void setDepartmentList(List<DepartmentDTO> departmentList) {
		this.departmentList = departmentList;
	}

	public void setCustomerProductList(List<CustomerProductDTO> customerProductList) {
		this.customerProductList = customerProductList;
	}

	public void setFlagList(ArrayList<FlagDTO> flagList) {
		this.flagList = flagList;
	}

	public void setWearersList(List<WearerDTO> wearersList) {
		this.wearersList = wearersList;
	}

	public void setInactiveWearerList(List<InactiveWearerDTO> inactiveWearerList) {
		this.inactiveWearerList = inactiveWearerList;
	}

	public void setGarmentIDList(List<GarmentIdDTO> garmentIDList) {
		this.garmentIDList = garmentIDList;
	}

	public void setDeliveryPickUpList(List<DeliveryPickUpDTO> deliveryPickUpList) {
		this.deliveryPickUpList = deliveryPickUpList;
	}

	public void setStatusList(ArrayList<Status> statusList) {
		this.statusList = statusList;
	}

	public void setFirstDeliverySchemeList(ArrayList<FirstDeliveryScheme> firstDeliverySchemeList) {
		this.firstDeliverySchemeList = firstDeliverySchemeList;
	}

	public void setDeliveryFrequencyList(ArrayList<DeliveryScheme> deliveryFrequencyList) {
		this.deliveryFrequencyList = deliveryFrequencyList;
	}

	public void setContractsList(List<RSContractsDTO> contractsList) {
		this.contractsList = contractsList;
	}

	public void setContractProdChngList(List<RSContractProdChngDTO> contractProdChngList) {
		this.contractProdChngList = contractProdChngList;
	}

	public void setContractProdDelFList(List<RSContractProdDelFDTO> contractProdDelFList) {
		this.contractProdDelFList = contractProdDelFList;
	}

	public void setContractProdInsPList(List<RSContractProdInsPDTO> contractProdInsPList) {
		this.contractProdInsPList = contractProdInsPList;
	}

	public void setSizeList(List<SizeDTO> sizeList) {
		this.sizeList = sizeList;
	}

	public void setProductSizeList(List<ProductSizeDTO> productSizeList) {
		this.productSizeList = productSizeList;
	}

	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * Returns 0 when setMobileDeviceID was never called, since the field is a primitive long.
	 */
	public long getMobileDeviceID() {
		return mobileDeviceID;
	}

	/**
	 * Returns the stored route list or null; each RouteDTO in it carries its own stop list.
	 */
	public List<RouteDTO> getRouteList() {
		return routeList;
	}

	public List<ConfigurationDTO> getConfigurationList() {
		return configurationList;
	}

	/**
	 * Returns the stored ArrayList itself, typed as ArrayList, so a caller that adds to it changes
	 * this object's contents.
	 */
	public ArrayList<InvoiceHeader> getStatementList() {
		return statementList;
	}

	public ArrayList<RouteTransTypeReasonCode> getTransTypeReasonList() {
		return transTypeReasonList;
	}
}
