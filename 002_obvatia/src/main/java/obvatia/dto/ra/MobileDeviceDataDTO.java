package obvatia.dto.ra;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Mobile Device Data DTO of the ra domain, as its callers use it.
 */
public class MobileDeviceDataDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String abssoluteVersion;
	private ArrayList<ContactCategoryDTO> contactCategoriesList;
	private ArrayList<ContactCauseDTO> contactCausesList;
	private ArrayList<ContactPersonFunctionDTO> contactPersonFunctionsList;
	private ArrayList<ContactPhraseDTO> contactPhrasesList;
	private ArrayList<ContactResolutionDTO> contactResolutionsList;
	private ArrayList<ContainerDTO> containerList;
	private ArrayList<ContainerTypeDTO> containerTypeList;
	private List<CustomerDTO> customersList;
	private List<DistributionPointDTO> distributionPointList;
	private String errorCode;
	private List<ReasonCodeDTO> reasonCodesList;
	private List<ReliefDriverDTO> reliefDriversList;
	private List<RouteDTO> routeList;
	private long systemUserID;

	public MobileDeviceDataDTO() {
	}

	public void setAbssoluteVersion(String abssoluteVersion) {
		this.abssoluteVersion = abssoluteVersion;
	}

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
}
