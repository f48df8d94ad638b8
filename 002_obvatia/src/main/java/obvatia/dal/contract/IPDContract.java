/*
 * Declares contract data access beyond the generic delegate: collection searches, single-contract
 * lookups, yes-no checks, and updates taking IDs or whole contracts. Every method declares
 * ServerArchipelException. Dates arrive either as java.sql.Date or as long parameters named with a
 * DateLong suffix, and callers must pass the form each method declares.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractDTO;
import obvatia.callback.CallbackObject;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.plant.DTOEmployee;
import obvatia.dto.ra.RSContractsDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access of Contract objects, implemented by PDContract.
 */
public interface IPDContract extends IPersistenceDelegate<Contract> {

	/**
	 * Takes the same criteria type as getCollection, but is typed as a list of Contract.
	 */
	public ArrayList<Contract> getCollectionForMasterAgreement(SelectionCriteria sc) throws ServerArchipelException;

	public void loadEmployeeData(PersistentObject po) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList; the element type is left to the implementation.
	 */
	public ArrayList getCollectionForSearchField(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Takes a PlantProcess rather than a contract or an ID, as automaticExtendContracts does.
	 */
	public void updateContractPrices(PlantProcess plantprocess) throws ServerArchipelException;

	public void automaticExtendContracts(PlantProcess plantprocess) throws ServerArchipelException;

	/**
	 * This method and the next four each take the whole Contract rather than its ID.
	 */
	public void endContractPriceList(Contract contract) throws ServerArchipelException;

	public void updateGeneralPriceListWhenContractPriceListEnded(Contract contract) throws ServerArchipelException;

	public void endContractCustomers(Contract contract) throws ServerArchipelException;

	public void endContractAmendments(Contract contract) throws ServerArchipelException;

	public void endPriceListPerCustomers(Contract contract) throws ServerArchipelException;

	public Contract loadContractForSearchField(String contractCode) throws ServerArchipelException;

	/**
	 * artDate is a java.sql.Date, and the contracts come back as a raw ArrayList.
	 */
	public ArrayList getContractsForCommissionExtension(long customerID, Date artDate) throws ServerArchipelException;

	public void updateContractForReplacedPerson(long contactPersonID, long replaceContactPersonID)
			throws ServerArchipelException;

	/**
	 * The old end date is a long here and in the next method, but a java.sql.Date in
	 * updateContractsWithNewScheduledEndDate.
	 */
	public boolean existsContractsWithOldScheduledEndDate(long masterAgreementID, long oldScheduledEndDateLong)
			throws ServerArchipelException;

	public boolean existsActiveContractsWithOldScheduledEndDate(long masterAgreementID, long oldScheduledEndDateLong)
			throws ServerArchipelException;

	public void updateContractsWithNewScheduledEndDate(long masterAgreementID, Date oldScheduledEndDate, Date scheduledEndDate)
			throws ServerArchipelException;

	/**
	 * Every date here is a long, and the new duration is an int.
	 */
	public void updateExtendedContract(long contractID, long contractStartDateLong, int newDuration, long newEndDateLong, long renegotiatedDateLong)
			throws ServerArchipelException;

	/**
	 * Dates are longs, and the lost reason code and competitor are passed as IDs.
	 */
	public void updateTerminatedContract(long contractID, long contractStartDateLong, long lostReasonCodeID, long lostCompetitorID, long newTerminationDateLong)
			throws ServerArchipelException;

	public void updateContractForComponentsProducts(long contractID, boolean allowNonContractProducts)
			throws ServerArchipelException;

	public void updateContractForEmblemTemplate(long contractID, boolean allowNonContractEmbTemp)
			throws ServerArchipelException;

	public boolean isSystemUserInMaintenanceGroup(long contractID, long systemUserID) throws ServerArchipelException;

	/**
	 * Returns a whole Contract rather than a long.
	 */
	public Contract getActiveBillingOrAllInclusiveContractIDForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Shares its parameters and result type with getRSContractsFromPlantForRA.
	 */
	public List<RSContractsDTO> getAllRSContractsForRA(List<Long> customerIDList, Date routeDate, long plantID)
			throws ServerArchipelException;

	public List<RSContractsDTO> getRSContractsFromPlantForRA(List<Long> customerIDList, Date routeDate, long plantID)
			throws ServerArchipelException;

	public String getContractDescriptionFromProductContractID(long contractProductID) throws ServerArchipelException;

	public String getContractDescriptionFromProductPLPC_ID(long plpcID) throws ServerArchipelException;

	/**
	 * This method and the next two return lists of Booleans whose positions the signatures leave
	 * undefined; each takes a different ID.
	 */
	public ArrayList<Boolean> getEditableValuesFromContractForContractAdjustmentOnRouteCheckIn(long contract_ID)
			throws ServerArchipelException;

	public ArrayList<Boolean> getEditableValuesFromPLPCForContractAdjustmentOnRouteCheckIn(long plpc_id)
			throws ServerArchipelException;

	public ArrayList<Boolean> getEditableValuesFromPLDPForContractAdjustmentOnRouteCheckIn(long pldp_id)
			throws ServerArchipelException;

	public boolean isContractAllowNotContractProductsForPLPC(long customerID) throws ServerArchipelException;

	public boolean customerHasBrandedContract(long customerID) throws ServerArchipelException;

	/**
	 * Returns the category as an int.
	 */
	public int getContractCategory(long contractID) throws ServerArchipelException;

	public ContractDTO getContractMinimalInfo(long id) throws ServerArchipelException;

	public ArrayList<DTOEmployee> getSalesLeadsForContract(long contractID) throws ServerArchipelException;

	/**
	 * Deleting and adding leads are separate calls, and addSalesLeads takes the employees as
	 * DTOEmployee objects.
	 */
	public void deleteSalesLeads(long contractID) throws ServerArchipelException;

	public void addSalesLeads(long contractID, List<DTOEmployee> employeeList) throws ServerArchipelException;

	public int getPurchaseOrderTypeForCustomer(long customerID) throws ServerArchipelException;

	public boolean isContractUsingSurchargePricing(long customerID) throws ServerArchipelException;

	public boolean isContractAllowNonContractProducts(long customerID) throws ServerArchipelException;

	public boolean isContractNotAllowNonContractEmbTemp(long customerID) throws ServerArchipelException;

	/**
	 * Returns an int rule value for the given ID, as the wearer-function counterpart does.
	 */
	public int getCompliancyAttributeRuleForContractEmblemTemplate(long id) throws ServerArchipelException;

	public boolean isContractNotAllowNonContractWearerFunc(long customerID) throws ServerArchipelException;

	public int getCompliancyAttributeRuleForContractWearerFunction(long id) throws ServerArchipelException;

	public void updateContractForWearerFunctions(long contractID, boolean allowNonContractWearerFunction)
			throws ServerArchipelException;

	public boolean isInvoiceCommentFromContractAndIsEnforced(long customerId) throws ServerArchipelException;

	public boolean isStatementCommentFromContractAndIsEnforced(long customerId) throws ServerArchipelException;

	public boolean hasOtherCustomersWithInstallDate(long contractCustomerID, long contractID)
			throws ServerArchipelException;

	/**
	 * Takes a ContractDTO rather than a Contract, the first invoice date as a long, and two flags.
	 */
	public void updateContractDates(ContractDTO contract, long firstInvoiceDateLong, boolean updateStartDate, boolean updateEndRenegotiationDates)
			throws ServerArchipelException;
}
