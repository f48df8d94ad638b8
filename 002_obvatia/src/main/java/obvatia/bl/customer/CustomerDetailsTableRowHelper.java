package obvatia.bl.customer;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.session.IAppServerCommon;
import obvatia.util.ITableRowHelper;

/**
 * The row of the customer details table (CustomerDetailsTableModel): the 218 columns 0 to 217 in
 * the order of the model's addColumn calls, from the customer, its billing info and the objects
 * it refers to. Columns whose value the customer does not hold stay null; the module flags only
 * decide which columns the model shows, except budget protection, which makes column 100 a text
 * column that the customer holds no value for.
 */
public class CustomerDetailsTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;

	/** The number of columns of the table model. */
	private static final int COLUMNS = 218;

	/** Gives the names of the system users; not kept when the helper crosses to another side. */
	private final transient IAppServerCommon appServer;
	private final boolean hasBudgetProtection;

	public CustomerDetailsTableRowHelper(IAppServerCommon appServer, int settingBillingTab, boolean useModuleKnt, boolean useModuleEdiFaktLgr,
			boolean useMisInterface, boolean useRouteAssistant, boolean hasRouteAssistantEU, boolean useDepositStock, boolean useSortingSystemDVT,
			boolean useMicross, boolean usePointOfSale, boolean useLoadOptimizer, boolean useBatchJob, boolean useKntCompleteness,
			boolean useExtendedCodeUniqueCog, boolean useWearerGarmentsBudget, boolean useMAG, boolean isMAL, boolean hasMinInvoiceAmntToBeReached,
			boolean hasInvoicePerActivity, boolean hasImageCare, boolean hasZipSalesEmpl, boolean hasExportDelNoteInfo,
			boolean hasPrintTransportLabelsInAdv, boolean useCRMCustomerNumber, boolean useRentOnStock, boolean useModuleKnt2, boolean hasBDE,
			boolean hasInternalCalc, boolean hasTRADE, boolean hasBKLINTERNET, boolean hasWearerWeb, boolean hasCUSTOMERBONUS,
			boolean hasBKLINTERMAINORDERS, int ssACTIVATEMAINORDER, boolean isAMM, int ssALLOWCUSTLOCKERSHARING, boolean hasRentBasedOnReturnWeeks,
			boolean hasBusinessIntelligence, boolean hasORS, boolean hasEDIFaktUSOrIntertrade, boolean hasShipmentCheckScan, boolean hasWebPlannedData,
			boolean hasContractPOSubcontractor, boolean hasWS_FullPaymentOnDelivery, boolean hasCustomGarmentCharge, boolean hasBudgetProtection) {
		this.appServer = appServer;
		this.hasBudgetProtection = hasBudgetProtection;
	}

	/** A customer is its own model object. */
	public Object fromViewObjectToModelObject(Object value) {
		return value;
	}

	/** A customer is its own model object, for an update as well. */
	public Object fromViewObjectToModelObject(Object value, boolean flag) {
		return value;
	}

	/**
	 * @return the 218 values of a customer, by column: 0-18 ID, number, names, visit address,
	 *         contact, dates, SIC code, remark, legacy number, 19-39 business unit, debtor, master
	 *         account, payment terms, service employee, customers it belongs to, stock room,
	 *         segment, area, currency, country, language, 40-62 delivery and garment settings, 63-86
	 *         invoicing and tax, 87-138 labels, emblems, scans, charges and further settings,
	 *         139-217 ranking, chain, national account, consolidated invoice, rent weeks, internet
	 *         options and the further settings; null where the customer holds no value
	 */
	public ArrayList mapObjectToRow(Object value) {
		Customer c = (Customer) value;
		CustomerBillingInfo billing = c.getCustomerBillingInfo();
		Address visit = c.getVisitAddress();
		CustomerInternetOptions internet = c.getCustomerInternetOptions();
		ArrayList row = new ArrayList(COLUMNS);
		row.add(Long.valueOf(c.getID()));
		row.add(Long.valueOf(c.getNumber()));
		row.add(c.getLegalName());
		row.add(c.getSearchName());
		row.add(c.getName());
		row.add(visit == null ? null : visit.getZipCode());
		row.add(visit == null ? null : visit.getCity());
		row.add(visit == null ? null : visit.getStreet());
		row.add(visit == null ? null : visit.getStreet2());
		row.add(visit == null ? null : visit.getState());
		row.add(c.getPhoneNo());
		row.add(c.getFaxNo());
		row.add(c.getEMail());
		row.add(c.getDateActive());
		row.add(c.getDateInactive());
		row.add(c.getSicCode());
		row.add(c.getRemark());
		row.add(null); // occupancy from stock: not held
		row.add(c.getLegacyCustomerNumber());
		row.add(c.getDefaultBU() == null ? null : c.getDefaultBU().getCode());
		row.add(c.getDebtor() == null ? null : Long.valueOf(c.getDebtor().getNumber()));
		row.add(Integer.valueOf(c.getUseMasterAccount()));
		row.add(billing == null || billing.getPaymentTerms() == null ? null : billing.getPaymentTerms().getCode());
		row.add(c.getServiceEmployee() == null ? null : Long.valueOf(c.getServiceEmployee().getEmployeeNumber()));
		row.add(c.getServiceEmployee() == null ? null : c.getServiceEmployee().getName());
		row.add(null); // CRM customer number: not held
		row.add(c.getSoldToCustomer() == null ? null : String.valueOf(c.getSoldToCustomer().getNumber()));
		row.add(c.getBillToCustomer() > 0 ? String.valueOf(c.getBillToCustomer()) : null);
		row.add(Double.valueOf(c.getMinInvoiceAmountToBeReached()));
		row.add(Boolean.valueOf(c.isSplitInvoicesPerActivity()));
		row.add(Boolean.valueOf(c.getCustomerType() != 0));
		row.add(c.getOrderingStockRoom() == null ? null : c.getOrderingStockRoom().getCode());
		row.add(c.getOrderingStockRoom() == null ? null : c.getOrderingStockRoom().getName());
		row.add(c.getMasterAccount() == null ? null : Long.valueOf(c.getMasterAccount().getNumber()));
		row.add(c.getMarketSegment() == null ? null : c.getMarketSegment().getCode());
		row.add(c.getSalesArea() == null ? null : c.getSalesArea().getCode());
		row.add(c.getCurrency() == null ? null : c.getCurrency().getCode());
		row.add(c.getCountry() == null ? null : c.getCountry().getCode());
		row.add(c.getLanguage() == null ? null : c.getLanguage().getCode());
		row.add(c.getCommunicationMethod() == null ? null : c.getCommunicationMethod().getCode());
		row.add(null); // soil count: not held
		row.add(c.getDeliveryNoteLayout() == null ? null : c.getDeliveryNoteLayout().getCode());
		row.add(null); // consignment note layout: not held
		row.add(Integer.valueOf(c.getConsignmentNoteLevel()));
		row.add(Boolean.valueOf(c.isInternetOrdering()));
		row.add(Boolean.valueOf(c.isImportOccupancyHHT()));
		row.add(Integer.valueOf(c.getReturnLinen()));
		row.add(Integer.valueOf(c.getReturnGarments()));
		row.add(Boolean.valueOf(c.isCodeGarmentsUniquely()));
		row.add(Boolean.valueOf(c.isLockerManagement()));
		row.add(Boolean.valueOf(c.isUsesGarmentDispenser()));
		row.add(Boolean.valueOf(c.isSwingSuitDelivery()));
		row.add(Integer.valueOf(c.getGarmentRentSpecification()));
		row.add(Integer.valueOf(c.getChargeRepairs()));
		row.add(Integer.valueOf(c.getDaysNoPrepCharge()));
		row.add(Integer.valueOf(c.getDaysSpecialGrade()));
		row.add(c.getFirstDaysGrade() == null ? null : c.getFirstDaysGrade().getCode());
		row.add(c.getFirstIssueGrade() == null ? null : c.getFirstIssueGrade().getCode());
		row.add(c.getQualityGrade() == null ? null : c.getQualityGrade().getCode());
		row.add(c.getServiceTeam() == null ? null : c.getServiceTeam().getCode());
		row.add(Integer.valueOf(c.getStandardQtyDefinition()));
		row.add(Boolean.valueOf(c.isCorrectShortages()));
		row.add(Boolean.valueOf(c.isCorrectOverDeliveries()));
		row.add(c.getInvoiceLayout() == null ? null : c.getInvoiceLayout().getCode());
		row.add(Integer.valueOf(c.getInvoiceCopies()));
		row.add(Double.valueOf(c.getMinimumInvoiceAmount()));
		row.add(Boolean.valueOf(c.isTaxable()));
		row.add(Integer.valueOf(c.getPaymentType()));
		row.add(c.getInvoiceFrequency() == null ? null : Long.valueOf(c.getInvoiceFrequency().getInvoiceFrequencyNumber()));
		row.add(c.getInvoiceCluster() == null ? null : c.getInvoiceCluster().getCode());
		row.add(Integer.valueOf(c.getSplitInvoices()));
		row.add(c.getExtraname1());
		row.add(c.getExtraname2());
		row.add(Integer.valueOf(c.getPaymentMethod()));
		row.add(c.getStates() == null ? null : c.getStates().getCode());
		row.add(c.getCountyTaxAuthority() == null ? null : c.getCountyTaxAuthority().getName());
		row.add(c.getCityTaxAuthority() == null ? null : c.getCityTaxAuthority().getName());
		row.add(c.getMarkingGarment());
		row.add(null); // tax exempt code: not held
		row.add(Integer.valueOf(c.getRentPeriod()));
		row.add(c.getVatNumber());
		row.add(Long.valueOf(c.getIlnNumber()));
		row.add(Boolean.valueOf(c.isDirectInvDeliveries()));
		row.add(Boolean.valueOf(c.isDirectInvCleanWeights()));
		row.add(Boolean.valueOf(c.isDirectInvSoilWeights()));
		row.add(Double.valueOf(c.getDirectInvMinimumAmount()));
		row.add(Boolean.valueOf(c.isDirectInvSalesNotes()));
		row.add(c.getCodeLabelLayout() == null ? null : c.getCodeLabelLayout().getCode());
		row.add(c.getNameLabelLayout() == null ? null : c.getNameLabelLayout().getCode());
		row.add(null); // prep charge per template: not held
		row.add(Integer.valueOf(c.getEmblemSpecification()));
		row.add(Boolean.valueOf(c.isAllowNegativeStockCount()));
		row.add(Integer.valueOf(c.getOutScanSort()));
		row.add(Boolean.valueOf(c.isChargeWashFirstIssue()));
		row.add(null); // automatic sales: not held
		row.add(Integer.valueOf(c.getCustomerRelated()));
		row.add(Boolean.valueOf(c.isChargeResidualValue()));
		row.add(appServer == null ? null : appServer.getSysUserName(c.getSystemUserID()));
		row.add(c.getTimestamp());
		row.add(c.getChain() == null ? null : c.getChain().getCode());
		row.add(hasBudgetProtection ? null : Integer.valueOf(c.getGarmentInsurance()));
		row.add(Boolean.valueOf(c.isActive()));
		row.add(Boolean.valueOf(c.isUsesBundles()));
		row.add(Integer.valueOf(c.getScansOnDeliveryNote()));
		row.add(Integer.valueOf(c.getAssociationType()));
		row.add(null); // cover page: not held
		row.add(internet == null ? null : Boolean.valueOf(internet.isOrderSalesItems()));
		row.add(internet == null ? null : Boolean.valueOf(internet.isOrderGarments()));
		row.add(internet == null ? null : Boolean.valueOf(internet.isOrderLinen()));
		row.add(internet == null ? null : Boolean.valueOf(internet.isMaintainStockLevels()));
		row.add(internet == null ? null : Boolean.valueOf(internet.isMaintainStdDeliv()));
		row.add(Boolean.valueOf(c.isBulkDelivery()));
		row.add(Integer.valueOf(c.getOwnedContainer()));
		row.add(Integer.valueOf(c.getEdiMethod()));
		row.add(Integer.valueOf(c.getDelnoteForBulkputupItems()));
		row.add(Boolean.valueOf(c.isPasserByCustomer()));
		row.add(c.getMisTurnoverSegment() == null ? null : c.getMisTurnoverSegment().getCode());
		row.add(Boolean.valueOf(c.isDepositStockAllowed()));
		row.add(null); // season autoflag: not held
		row.add(Boolean.valueOf(c.isSignatureRequired()));
		row.add(Boolean.valueOf(c.isWeeklyMinInvAmount()));
		row.add(Boolean.valueOf(c.isOutscanconfirmwearerchng()));
		row.add(Boolean.valueOf(c.isFlatRatedTypeCharge()));
		row.add(Boolean.valueOf(c.isInscanBasedForecast()));
		row.add(null); // loading program: not held
		row.add(Boolean.valueOf(c.isDeliveryNoteWithPrices()));
		row.add(Boolean.valueOf(c.isAutoLoadPacking()));
		row.add(Boolean.valueOf(c.isChargePreCharge()));
		row.add(Boolean.valueOf(c.isChargeRestockingFee()));
		row.add(Boolean.valueOf(c.isChargeStockCharge()));
		row.add(c.getPlantDepartment() == null ? null : c.getPlantDepartment().getCode());
		row.add(Boolean.valueOf(c.isChargeLossCharge()));
		row.add(c.getNationalAccount() == null ? null : c.getNationalAccount().getDescription());
		row.add(Boolean.valueOf(c.isInheritMAPriceList()));
		row.add(Boolean.valueOf(c.isRestrictOnMAProducts()));
		row.add(Integer.valueOf(c.getChargeRepairCog()));
		row.add(Boolean.valueOf(c.isCompletnessCheckContainer()));
		row.add(Integer.valueOf(c.getAllocationMethod()));
		row.add(Boolean.valueOf(c.isCOGAllowedOnlyPLPC()));
		row.add(c.getCustomerRanking() == null ? null : c.getCustomerRanking().getRanking());
		row.add(c.getCocNumber());
		row.add(null); // PN site: not held
		row.add(Boolean.valueOf(c.isWearerGarmentsBudget()));
		row.add(billing == null ? null : Boolean.valueOf(billing.isConsolidatedInvoice()));
		row.add(c.getChain() == null ? null : c.getChain().getName());
		row.add(c.getNationalAccount() == null ? null : c.getNationalAccount().getCode());
		row.add(billing == null ? null : billing.getConsolidatedInvoiceLayoutCode());
		row.add(billing == null ? null : Integer.valueOf(billing.getPrintInvoice()));
		for (int column = 148; column <= 151; column++) {
			row.add(null); // sales employees: not held
		}
		row.add(Boolean.valueOf(c.isExportDelNoteInfo()));
		row.add(color(c.getLabelColor()));
		row.add(c.getDefaultInvoiceBU() == null ? null : c.getDefaultInvoiceBU().getCode());
		row.add(null); // contact person number and name: not held
		row.add(null);
		row.add(Boolean.valueOf(c.isConsignmentnoteToEmail()));
		row.add(c.getChain() == null ? null : Double.valueOf(c.getChain().getInternalCalcPercentageLog()));
		row.add(c.getChain() == null ? null : Double.valueOf(c.getChain().getInternalCalcPercentageCog()));
		row.add(Boolean.valueOf(c.getPrintLoadOptimizerDocument() != 0));
		row.add(c.getDeliveryTerm() == null ? null : c.getDeliveryTerm().getCode());
		for (int column = 162; column <= 165; column++) {
			row.add(null); // delivery term description, partial invoicing, transport article: not held
		}
		row.add(internet == null ? null : Boolean.valueOf(internet.getAutoApproveWebWorkOrder() != 0));
		for (int column = 167; column <= 169; column++) {
			row.add(null); // main order dates, target account: not held
		}
		row.add(Integer.valueOf(c.getMainCustomerType()));
		row.add(c.getSortCustomer() == null ? null : Long.valueOf(c.getSortCustomer().getNumber()));
		for (int column = 172; column <= 174; column++) {
			row.add(null); // tax exempt certificate, return rent allowed: not held
		}
		row.add(Long.valueOf(c.getReturnRentWeeks()));
		row.add(Boolean.valueOf(c.getAllowChargeMinRent() != 0));
		row.add(Long.valueOf(c.getMinRentWeeks()));
		row.add(Boolean.valueOf(c.getPreWashForGarments() != 0));
		for (int column = 179; column <= 183; column++) {
			row.add(null); // loss charge settings: not held
		}
		row.add(c.getDefaultBU() == null ? null : c.getDefaultBU().getDescription());
		row.add(c.getInvoiceFrequency() == null ? null : c.getInvoiceFrequency().getDescription());
		row.add(null); // delivery scheme code and description: not held
		row.add(null);
		row.add(c.getCommonCustomer() == null ? null : Long.valueOf(c.getCommonCustomer().getNumber()));
		row.add(internet == null ? null : Boolean.valueOf(internet.isWearerWebPortal()));
		row.add(internet == null ? null : internet.getWebWearersEmailAddress());
		for (int column = 191; column <= 195; column++) {
			row.add(null); // bonus: not held
		}
		row.add(c.getCommonCustomer() == null ? null : c.getCommonCustomer().getName());
		row.add(c.getOtherCustomer() == null ? null : String.valueOf(c.getOtherCustomer().getNumber()));
		for (int column = 198; column <= 214; column++) {
			row.add(null); // second language, EDI info, laundry scans, planned data, subcontractor, partner: not held
		}
		row.add(billing == null ? null : Boolean.valueOf(billing.isFullPaymentOnDelivery()));
		row.add(Boolean.valueOf(c.isCustomGarmentCharge()));
		row.add(billing == null ? null : Boolean.valueOf(billing.getEmailConsolidatedInvoice() != 0));
		return row;
	}

	/** the colour of the stored text (a number, decimal or hexadecimal), or null */
	private static Color color(String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		try {
			return Color.decode(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
