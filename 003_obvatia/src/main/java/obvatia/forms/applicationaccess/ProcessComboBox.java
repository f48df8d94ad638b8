/*
 * Fills a Swing combo box with application processes, filtered down to those the selected plant
 * may use. setPlant builds a ModulesForProcessComboBox for the plant, and its compute method makes
 * a series of server lookups for modules, settings and company or database codes. setPlant then
 * turns those flags into conditions that exclude process ids, fetches the remaining active
 * processes in a single genericGetAll call, and gives the result to the model.
 * refreshForProcessLog instead fills the same model with the server's process-log list for a start
 * date. Both paths report server failures through ExceptionHandler instead of throwing. Besides
 * the model's rows, currentPlant is the only state kept between calls.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.customer.CustomerCode;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;

public class ProcessComboBox extends JABSComboBox {
	/**
	 * The same model object that was passed to super. setPlant and refreshForProcessLog replace
	 * its data through this reference.
	 */
	private ProcessComboModel cmbModel;
	/**
	 * The plant whose list was last requested, null before the first setPlant. It is compared with
	 * equals, so an equal but distinct Plant object also skips the reload.
	 */
	private Plant currentPlant;
	
	/**
	 * Private, so instances come only from createComboBox, which builds the model first and hands
	 * the one object to both super and cmbModel.
	 */
	private ProcessComboBox(ProcessComboModel cmbModel) {
		super(cmbModel);
		this.cmbModel = cmbModel;
	}
	
	/**
	 * Creates the model with a null argument and wraps it. Rows are supplied later by setPlant or
	 * refreshForProcessLog, each of which replaces the model's data.
	 */
	public static ProcessComboBox createComboBox() {
		ProcessComboModel model = new ProcessComboModel(null);
		return new ProcessComboBox(model);
	}
	
	
	/**
	 * Reloads the list for plant unless it equals currentPlant. plant must not be null, because
	 * equals is called on it. Every flag lookup is a synchronous server call made inside this
	 * method, and the criteria are built only after all of them have finished.
	 */
	public void setPlant(Plant plant) {
		// The early return avoids repeating the whole round of lookups in compute when the same
		// plant is chosen again. refreshForProcessLog does not touch currentPlant, so a later
		// setPlant with the same plant also returns here and leaves the process-log list in place.
		if (plant.equals(currentPlant)) return;
		// currentPlant is set before the query runs. If the query then fails, it is cleared again,
		// so choosing the same plant again retries.
		currentPlant = plant;
		String plantCode = plant.getCode();
		
		// compute performs every lookup and returns the same helper instance, so construction and
		// lookup happen in one expression. plantCode is plant.getCode(), so the lookups that use
		// plantCode and those that call plant.getCode() query the same code.
		ModulesForProcessComboBox modulesForProcessComboBox = new ModulesForProcessComboBox(plant, plantCode).compute();
		// These locals copy the helper's fields one to one. The conditions below read them, except
		// the SMG and average-based checks, which call the helper's accessors directly.
		boolean isANG = modulesForProcessComboBox.isIsANG();
		boolean moduleTURNOVERFORECAST = modulesForProcessComboBox.isModuleTURNOVERFORECAST();
		boolean hasCONTRACTPO = modulesForProcessComboBox.isHasCONTRACTPO();
		boolean moduleCRMInterface = modulesForProcessComboBox.isModuleCRMInterface();
		boolean moduleRESIDUALVALUEHISTORY = modulesForProcessComboBox.isModuleRESIDUALVALUEHISTORY();
		boolean moduleEASYMOBIDIKActive = modulesForProcessComboBox.isModuleEASYMOBIDIKActive();
		boolean settlementActive = modulesForProcessComboBox.isSettlementActive();
		boolean moduleExpStock = modulesForProcessComboBox.isModuleExpStock();
		boolean isBNL = modulesForProcessComboBox.isIsBNL();
		boolean hasEXPORTINVOICESSMG = modulesForProcessComboBox.isHasEXPORTINVOICESSMG();
		boolean moduleDocuware = modulesForProcessComboBox.isModuleDocuware();
		boolean isTVN =modulesForProcessComboBox.isIsTVN();
		boolean moduleAvgBasedStd = modulesForProcessComboBox.isModuleAvgBasedStd();
		boolean hasPrintPickOrder = modulesForProcessComboBox.isHasPrintPickOrder();
		boolean moduleStralfors = modulesForProcessComboBox.isModuleStralfors();
		boolean hasInvoicePdfArchive = modulesForProcessComboBox.isHasInvoicePdfArchive();
		boolean moduleWISBASIS = modulesForProcessComboBox.isModuleWISBASIS();
		boolean isBDE = modulesForProcessComboBox.isIsBDE();
		boolean moduleKNT = modulesForProcessComboBox.isModuleKNT();
		boolean moduleRouteAssistantPDS = modulesForProcessComboBox.isModuleRouteAssistantPDS();
		boolean moduleInterfaceDW = modulesForProcessComboBox.isModuleInterfaceDW();
		boolean hasOMDINTERFACE = modulesForProcessComboBox.isHasOMDINTERFACE();
		boolean hasCIWModule = modulesForProcessComboBox.isHasCIWModule();
		boolean moduleEDIFAKTOIO = modulesForProcessComboBox.isModuleEDIFAKTOIO();
		boolean moduleWearerGarmentBudget = modulesForProcessComboBox.isModuleWearerGarmentBudget();
		boolean moduleRAS = modulesForProcessComboBox.isModuleRAS();
		boolean moduleKUAActive = modulesForProcessComboBox.isModuleKUAActive();
		boolean moduleHTSStockTrans = modulesForProcessComboBox.isModuleHTSStockTrans();
		boolean modulePBA = modulesForProcessComboBox.isModulePBA();
		boolean exportInvoicesEtra = modulesForProcessComboBox.isExportInvoicesEtra();
		boolean moduleLEEFLINECARDSActive = modulesForProcessComboBox.isModuleLEEFLINECARDSActive();
		boolean moduleAxaptaWorkOrder = modulesForProcessComboBox.isModuleAxaptaWorkOrder();
		boolean hasSOILCOUNTSIZESPLIT = modulesForProcessComboBox.isHasSOILCOUNTSIZESPLIT();
		boolean hasScrutiny = modulesForProcessComboBox.isHasScrutiny();
		boolean hasWebPlannedData = modulesForProcessComboBox.isHasWebPlannedData();
		boolean moduleMASTERACCOUNTMANAGEMENT = modulesForProcessComboBox.isModuleMASTERACCOUNTMANAGEMENT();
		boolean moduleSOILSCANINTERFACE = modulesForProcessComboBox.isModuleSOILSCANINTERFACE();
		boolean isLLG = modulesForProcessComboBox.isIsLLG();
		boolean moduleBKLBASIS = modulesForProcessComboBox.isModuleBKLBASIS();
		boolean moduleCommission = modulesForProcessComboBox.isModuleCommission();
		boolean moduleBusinessIntelligence = modulesForProcessComboBox.isModuleBusinessIntelligence();
		boolean moduleSORTINGSYSTEMDVT = modulesForProcessComboBox.isModuleSORTINGSYSTEMDVT();
		boolean hasFaxLicense = modulesForProcessComboBox.isHasFaxLicense();
		boolean hasWmuWebSales  = modulesForProcessComboBox.isHasWmuWebSales();
		boolean moduleINTERFACEINDAUT = modulesForProcessComboBox.isModuleINTERFACEINDAUT();
		boolean moduleWASHROOM = modulesForProcessComboBox.isModuleWASHROOM();
		boolean moduleSAMPLE = modulesForProcessComboBox.isModuleSAMPLE();
		boolean moduleCobra = modulesForProcessComboBox.isModuleCobra();
		boolean moduleHL7 = modulesForProcessComboBox.isModuleHL7();
		boolean hasRENTBASEDONMAX = modulesForProcessComboBox.isHasRENTBASEDONMAX();
		boolean hasORS = modulesForProcessComboBox.isHasORS();
		boolean moduleFinInterfacePos = modulesForProcessComboBox.isModuleFinInterfacePos();
		boolean moduleSOILCOUNTINTERFACEActive = modulesForProcessComboBox.isModuleSOILCOUNTINTERFACEActive();
		boolean hasCreditCardInterface = modulesForProcessComboBox.isHasCreditCardInterface();
		boolean hasExportInvoicesItella = modulesForProcessComboBox.isHasExportInvoicesItella();    
		boolean moduleMAG = modulesForProcessComboBox.isModuleMAG();
		boolean tempMoveGarment = modulesForProcessComboBox.isTempMoveGarment();
		boolean hasInvoicePerActivity = modulesForProcessComboBox.isHasInvoicePerActivity();
		boolean hasLossForPool = modulesForProcessComboBox.isHasLossForPool();
		boolean hasLctTransactions = modulesForProcessComboBox.isHasLctTransactions();
		boolean hasReferenceWeighing = modulesForProcessComboBox.isHasReferenceWeighing();
		boolean hasPDAPerlInterface = modulesForProcessComboBox.isHasPDAPerlInterface();
		boolean hasCustomerEfficiencyCheck = modulesForProcessComboBox.isHasCustomerEfficiencyCheck();
		boolean hasChargeToProduct = modulesForProcessComboBox.isHasChargeToProduct();
		boolean hasUHFBuffer = modulesForProcessComboBox.isHasUHFBuffer();
		boolean hasPWBBASIS = modulesForProcessComboBox.isHasPWBBASIS();
		boolean hasFAKT = modulesForProcessComboBox.isHasFAKT();
		boolean hasCREDITCARDPORTAL = modulesForProcessComboBox.isHasCREDITCARDPORTAL();
		boolean isAMM = modulesForProcessComboBox.isIsAMM();
		boolean hasAverageDelivery = modulesForProcessComboBox.isHasAverageDelivery();
		boolean hasChippingRate = modulesForProcessComboBox.hasChippingRate();
		boolean hasHUTaxExportSettings = modulesForProcessComboBox.hasHUTaxExportSettings();
		boolean hasGUARANTEEDMINIMUMDELIVERY = modulesForProcessComboBox.hasGuaranteedMinimumDelivery();
		// Unboxed from the Integer getter, which wraps an int field, so it is never null here.
		// compute leaves it at 0 when the setting cannot be read.
		int creditCardGateway = modulesForProcessComboBox.getCreditcardGateway();

		// Stays null if anything in the try block throws, and in that case null is what the model
		// receives further down.
		ArrayList processes = null;
		try {
			// only active processes, minus those whose module is not available for this plant
			SelectionCriteria sc = new SelectionCriteria();
			// All exclusions below share the form ("process_id", 2, id, 9). A new feature-gated
			// process id follows that same pattern, inside the flag check that should hide it.
			sc.addCondition("active", 1, Boolean.valueOf(true), 9);
			// Easymobidik 16
			if (!moduleEASYMOBIDIKActive) {
				// Most blocks here add their exclusions when a flag is false, so a failed lookup,
				// which compute turns into false, hides the related processes instead of showing
				// them.
				sc.addCondition("process_id", 2, new Long(16), 9);
			}
			// Leefline Card 17
			if (!moduleLEEFLINECARDSActive) {
				sc.addCondition("process_id", 2, new Long(17), 9);
			}
			// KUA 19, 20
			if (!moduleKUAActive) {
				sc.addCondition("process_id", 2, new Long(19), 9);
				sc.addCondition("process_id", 2, new Long(20), 9);
			}
			// Soilcount
			if (!moduleSOILCOUNTINTERFACEActive) {
				sc.addCondition("process_id", 2, new Long(18), 9);
			}
			// Fax Module 28, 26, 27
			if (!hasFaxLicense) {
				// One license flag controls three ids, so a plant without FAXMODULE loses 26, 27
				// and 28 together.
				sc.addCondition("process_id", 2, new Long(28), 9);
				sc.addCondition("process_id", 2, new Long(26), 9);			
				sc.addCondition("process_id", 2, new Long(27), 9);
			}
			// Sorting System 32 DVT
			if (!moduleSORTINGSYSTEMDVT) {
				sc.addCondition("process_id", 2, new Long(32), 9); 
			}
			if (!moduleTURNOVERFORECAST) {
				sc.addCondition("process_id", 2, new Long(35), 9);
			}
			
			if (!moduleBKLBASIS) {
				sc.addCondition("process_id", 2, new Long(33), 9);
			}
			
			if (!moduleKNT) {
				sc.addCondition("process_id", 2, new Long(34), 9);
				// KNT controls 130 as well as 34, so both appear or disappear together.
				sc.addCondition("process_id", 2, new Long(130), 9);
			}
			
			if (!modulePBA) {
				sc.addCondition("process_id", 2, new Long(36), 9);
			}
			
			if (!moduleCRMInterface) {
				sc.addCondition("process_id", 2, new Long(44), 9);
			}
			
			if (!moduleAxaptaWorkOrder) {
				sc.addCondition("process_id", 2, new Long(45), 9);
			}
			
			if (!moduleExpStock) {
				sc.addCondition("process_id", 2, new Long(47), 9);
			}
			
			// isANG depends on the company short name and not on the plant passed in, so ids 40 to
			// 42 are shown or hidden alike for every plant. The same holds for isBNL, isTVN,
			// isLLG, isSMG and isAMM.
			if (!isANG) {
				sc.addCondition("process_id", 2, new Long(41), 9);
				sc.addCondition("process_id", 2, new Long(42), 9);
				sc.addCondition("process_id", 2, new Long(40), 9);
			}
			
			if (!isBNL) {
				sc.addCondition("process_id", 2, new Long(49), 9);
			}
			
			// Process 7 stays when either flag is true. For example, isBDE false and
			// hasRENTBASEDONMAX true keeps it, and only both false removes it.
			if (!(isBDE || hasRENTBASEDONMAX)) {
				sc.addCondition("process_id", 2, new Long(7), 9);
			}			
			
			if (!tempMoveGarment) {
				sc.addCondition("process_id", 2, new Long(50), 9);
			}
			
			if (!moduleCommission) {
				sc.addCondition("process_id", 2, new Long(51), 9);
			}
			
			if (!moduleDocuware) {
				sc.addCondition("process_id", 2, new Long(52), 9);
			}
			
			if (!moduleAvgBasedStd) {
				sc.addCondition("process_id", 2, new Long(53), 9);
			}
			
			if (!moduleCobra) {
				sc.addCondition("process_id", 2, new Long(54), 9);
			}

			// settlementActive is a plant setting, not a module, and compute falls back to true,
			// so process 31 stays visible when the setting cannot be read.
			if (!settlementActive) {
				sc.addCondition("process_id", 2, new Long(31), 9);
			}
			
			// Stralfors module
			if (!moduleStralfors) {
				sc.addCondition("process_id", 2, new Long(55), 9);
			}
			
			if (!moduleWearerGarmentBudget) {
				sc.addCondition("process_id", 2, new Long(56), 9);
			}
			
			if (!moduleFinInterfacePos) {
				// Six ids, 58 through 63, all depend on the single FININTERFACEPOS module.
				sc.addCondition("process_id", 2, new Long(58), 9);
				sc.addCondition("process_id", 2, new Long(59), 9);
				sc.addCondition("process_id", 2, new Long(60), 9);
				sc.addCondition("process_id", 2, new Long(61), 9);
				sc.addCondition("process_id", 2, new Long(62), 9);
				sc.addCondition("process_id", 2, new Long(63), 9);
			}
				
			// Fakt Interface
			if (!moduleEDIFAKTOIO) {
				sc.addCondition("process_id", 2, new Long(57), 9);	// Export an Fakt
			}
			
			if (!moduleMASTERACCOUNTMANAGEMENT) {
				sc.addCondition("process_id", 2, new Long(64), 9);	// Export an extern
				sc.addCondition("process_id", 2, new Long(65), 9);	// Import von extern
			}
			
			if (!isTVN) {
				sc.addCondition("process_id", 2, new Long(66), 9);	// Export an EDIFAKT
				sc.addCondition("process_id", 2, new Long(68), 9);	// Import von EDIFAKT
			}
   
			if (!moduleHL7) {
				sc.addCondition("process_id", 2, new Long(67), 9);	// Import von Spirently
			}
			
			if (!moduleRAS) {
				sc.addCondition("process_id", 2, new Long(105), 9);	// Export Account an RAS
				sc.addCondition("process_id", 2, new Long(106), 9);	// Import von RAS
				sc.addCondition("process_id", 2, new Long(147), 9);	// ExportExcludedArticlesToRAS
				sc.addCondition("process_id", 2, new Long(114), 9);	// ExportFinancialAccountingDetailsToRAS
			}

			// LIBERO
			if (!moduleInterfaceDW) {
				sc.addCondition("process_id", 2, new Long(69), 9);	// Export an Liberro
			}
			
			// remove preset
			if (!(moduleBKLBASIS || moduleWISBASIS)) {
				sc.addCondition("process_id", 2, new Long(74), 9);
			}
			
			// remove DAUT
			if (!moduleMAG) {
				// 73 needs MAG alone, while 76 below needs both MAG and WASHROOM. So a plant with
				// MAG but without WASHROOM keeps 73 and loses 76.
				sc.addCondition("process_id", 2, new Long(73), 9);
			}
			// remove Move Mode articles from DAUT
			if (!(moduleMAG && moduleWASHROOM)) {
				sc.addCondition("process_id", 2, new Long(76), 9);
			}
			
			// remove DAUT
			if (!moduleINTERFACEINDAUT) {
				sc.addCondition("process_id", 2, new Long(77), 9);
				sc.addCondition("process_id", 2, new Long(78), 9);
			}
			
			// remove SOIL SCAN
			if (!moduleSOILSCANINTERFACE) {
				sc.addCondition("process_id", 2, new Long(79), 9);
			}
			
			// remove SAMPLE
			if (!moduleSAMPLE) {
				sc.addCondition("process_id", 2, new Long(80), 9);
			}
			
			
			
			// remove HTS
			if (!moduleHTSStockTrans) {
				sc.addCondition("process_id", 2, new Long(83), 9);	// HTSEXPORTBILLINGOUT
				sc.addCondition("process_id", 2, new Long(84), 9);	// HTSEXPORTBILLINGIN
			}
			
			// remove ROUTE
			if (!moduleRouteAssistantPDS) {
				sc.addCondition("process_id", 2, new Long(81), 9);	// RouteAssist
			}
			
			if (!moduleBusinessIntelligence) {
				sc.addCondition("process_id", 2, new Long(88), 9);	// MeasurementReportOut
				sc.addCondition("process_id", 2, new Long(87), 9);	// Export an business intelligence
			}
			
			if (!exportInvoicesEtra) {
				sc.addCondition("process_id", 2, new Long(91), 9);
			}
			
			if (!hasExportInvoicesItella) { // Itella - Transfer Invoices Files 
				sc.addCondition("process_id", 2, new Long(94), 9);
			}
			
			
			
			if (!hasInvoicePerActivity) {
				sc.addCondition("process_id", 2, new Long(95), 9);	// Invoices per Activity
			}
			
			if (!hasLctTransactions) {
				sc.addCondition("process_id", 2, new Long(96), 9);	// LCT Stammdaten
			}
			// The three credit-card ids are removed together when the interface is missing. The
			// two checks that follow only apply when it is present.
			if (!hasCreditCardInterface) {
				sc.addCondition("process_id", 2, new Long(99), 9);	// Importiere Anfragen an CC
				sc.addCondition("process_id", 2, new Long(98), 9);	// Exportiere Geschaeftsvorfall an CC
				sc.addCondition("process_id", 2, new Long(145), 9);	// Exportiere Reservierungen an CC
			}
			
			// With the interface present, the gateway setting picks which ids stay. Gateway 0
			// (also the fallback when the setting cannot be read) removes 145 and keeps 98 and 99.
			// Gateway 1 removes 98 and 99 and keeps 145. Any other value, for example 2, keeps all
			// three.
			if (hasCreditCardInterface && (creditCardGateway == 0)) {
				sc.addCondition("process_id", 2, new Long(145), 9);	// Exportiere Reservierungen an CC
			}
			if (hasCreditCardInterface && (creditCardGateway == 1)) {
				sc.addCondition("process_id", 2, new Long(99), 9);	// Importiere Anfragen an CC
				sc.addCondition("process_id", 2, new Long(98), 9);	// Exportiere Geschaeftsvorfall an CC
			}
			
			if (!hasWmuWebSales) {
				sc.addCondition("process_id", 2, new Long(92), 9);	// SalesRateOut
				sc.addCondition("process_id", 2, new Long(93), 9);	// SalesRateIn

			}
			
			
			if (!hasLossForPool) {
				sc.addCondition("process_id", 2, new Long(104), 9);	// Exportiere Loss in ERP 

			}
			if (!hasPrintPickOrder) {
				sc.addCondition("process_id", 2, new Long(103), 9);	// Exportiere Auftrag zum Drucken

			}
			if (!hasCIWModule) {
				sc.addCondition("process_id", 2, new Long(107), 9);	// CIWFLAGIN
				sc.addCondition("process_id", 2, new Long(109), 9);	// CIWARTICLECOUNTOUT
				sc.addCondition("process_id", 2, new Long(110), 9);	// CIWARTICLECOUNTIN
				sc.addCondition("process_id", 2, new Long(111), 9);	// CIWSIZEANDARTICLEOUT
				sc.addCondition("process_id", 2, new Long(112), 9);	// CIWXMLLABELPRINTIN
			}
			if (!hasInvoicePdfArchive) {
				sc.addCondition("process_id", 2, new Long(108), 9);
			}
			if (!hasEXPORTINVOICESSMG) {
				sc.addCondition("process_id", 2, new Long(113), 9);	// EXPORTINVOICESSMGOUT
			}
			
			if (!hasOMDINTERFACE) {
				sc.addCondition("process_id", 2, new Long(115), 9);	// OMDINTERFACE
			}
			
			if (!hasSOILCOUNTSIZESPLIT) {
				sc.addCondition("process_id", 2, new Long(116), 9);	// SOILCOUNTSIZESPLIT
			}
			
			if (!isLLG) {
				sc.addCondition("process_id", 2, new Long(118), 9);	// EXTRACTFILEFORLLG
			}
			
			if (!hasScrutiny) {
				sc.addCondition("process_id", 2, new Long(119), 9);	// IMPORTSCRUTINY
			}
			
			if (!hasORS) {
				sc.addCondition("process_id", 2, new Long(122), 9);	// MEASUREMENTREPORTSD
				sc.addCondition("process_id", 2, new Long(123), 9);	// MEASUREMENTREPORTSDGI
			}
			
			// This check is the reverse of its neighbours: process 5 is removed when
			// RESIDUALVALUEHISTORY is present, and kept when the module is absent or its lookup
			// failed.
			if (moduleRESIDUALVALUEHISTORY) {
				sc.addCondition("process_id", 2, new Long(5), 9);
			}
			
			// Process 125 depends on CONTRACTPO alone, while 137 below also looks at the company
			// code.
			if (!hasCONTRACTPO) {
				sc.addCondition("process_id", 2, new Long(125), 9);
			}
			
			if (!isAMM) {
				// Process 137 is removed only when the company is not AMM and CONTRACTPO is
				// missing. Either condition on its own keeps it. For example, an AMM company
				// without CONTRACTPO still shows it.
				if (!hasCONTRACTPO) sc.addCondition("process_id", 2, new Long(137), 9);	// CALCSALESFIGURE
			}
			
			if (!hasWebPlannedData) {
				sc.addCondition("process_id", 2, new Long(126), 9);	// WEBPLANNEDPICKINGPOOL
			}
			
			// Both a company check and a module lookup must hold to keep 127. For example, an SMG
			// company whose plant lacks AVERAGEBASEDNORMSTOCK loses it.
			if (!(modulesForProcessComboBox.isSMG() && modulesForProcessComboBox.isHasAverageBasedNormStock())) {
					sc.addCondition("process_id", 2, new Long(127), 9);	// EXTRACTFILEFORAVGBASEDNORMSTOCKS
			}
			// hasAverageBasedStandards queries the same module key as moduleAvgBasedStd, so when
			// both lookups succeed, 128 needs SMG plus the same module that keeps 53 above.
			if (!(modulesForProcessComboBox.isSMG() && modulesForProcessComboBox.isHasAverageBasedStandards())) {
				sc.addCondition("process_id", 2, new Long(128), 9);	// EXTRACTANALYSEPDS
			}
			
			if (!hasReferenceWeighing) {
				sc.addCondition("process_id", 2, new Long(129), 9);	// IMPORTREFERENCEWEIGHING
			}
			
			if (!hasCREDITCARDPORTAL) { // INTERFACECREDITCARDPORTAL
				sc.addCondition("process_id", 2, new Long(135), 9);	// INTERFACECREDITCARDPORTAL
			}
			if (!hasPDAPerlInterface) { // Perl Sript, transfer Overview Donate Activities by PDA
				sc.addCondition("process_id", 2, new Long(131), 9);	// PDAPerlInterface
			}
			
			if (!hasCustomerEfficiencyCheck) {
				sc.addCondition("process_id", 2, new Long(132), 9);	// CustomerEfficiencyCheck
			}
			if (!hasChargeToProduct) {
				sc.addCondition("process_id", 2, new Long(133), 9);
				sc.addCondition("process_id", 2, new Long(134), 9);
			}
			
			if (!hasUHFBuffer) { // UHFSENDTOERP15
				sc.addCondition("process_id", 2, new Long(136), 9);
			}
			
			// 138 needs both PWBBASIS and FAKT, while 140 below needs PWBBASIS alone. So PWBBASIS
			// without FAKT keeps 140 and drops 138.
			if (!(hasPWBBASIS&&hasFAKT)) {
				sc.addCondition("process_id", 2, new Long(138), 9);	// PDSTOFAKTWB
			}
			
			if (!hasPWBBASIS) {
				sc.addCondition("process_id", 2, new Long(140), 9);	// PWBPROCESSING
			}
			if (!hasAverageDelivery) { // Average Delivery Transaction
				sc.addCondition("process_id", 2, new Long(139), 9);
			}
			if (!hasChippingRate) { // Chipping-Rate files to ERP
				sc.addCondition("process_id", 2, new Long(141), 9);
				sc.addCondition("process_id", 2, new Long(142), 9);
			}
			
			if (!hasHUTaxExportSettings) { 
				sc.addCondition("process_id", 2, new Long(146), 9);
			}
			
			if (!hasGUARANTEEDMINIMUMDELIVERY) { 
				sc.addCondition("process_id", 2, new Long(148), 9);
			}
			
			// One server call receives the whole criteria together with the Process class and
			// returns the matching rows as a raw ArrayList.
			processes = ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(sc, obvatia.bl.applicationaccess.Process.class);
		}
		catch (Exception ex) {
			// Only criteria building and the fetch are guarded here. Lookup failures were already
			// absorbed inside compute and never reach this catch.
			ExceptionHandler.handle(ex);
			currentPlant = null;
		}
		// Runs after both success and failure. On failure it passes null, so the previous plant's
		// array is not kept as the model's data.
		cmbModel.setDataArray(processes);
	}

	/**
	 * Replaces the list with the processes the server returns for the process log from fromDate.
	 * None of the plant-based module filtering from setPlant applies to this list.
	 */
	public void refreshForProcessLog(Timestamp fromDate){
		try {
			// The fetch and the model update are one statement, so the model is only changed if
			// the server call returns.
			cmbModel.setDataArray(ProxyAppServer.getInstance().getApplicationAccessMgr().getProcessesForProcessLog(fromDate));
		}catch(Exception ex) {
			ExceptionHandler.handle(ex);
			// On failure the rows are removed, where setPlant passes null instead. currentPlant is
			// left as it was.
			cmbModel.removeAllRows();
		}
	}
	
    /**
     * Holds one plant's feature flags. setPlant creates a new instance per reload, compute fills
     * it once, and after that it is only read through its accessors. Before compute runs, every
     * field holds its Java default (false or 0).
     */
    private class ModulesForProcessComboBox {
        
        /**
         * plant and plantCode describe the same plant. The first few lookups in compute use
         * plantCode, later ones call plant.getCode(), and the two getSettingValue calls need the
         * Plant object itself.
         */
        private Plant plant;
        private String plantCode;
        private boolean moduleEASYMOBIDIKActive;
        private boolean moduleLEEFLINECARDSActive;
        private boolean moduleKUAActive;
        private boolean moduleSOILCOUNTINTERFACEActive;
        private boolean hasFaxLicense;
        private boolean moduleSORTINGSYSTEMDVT;
        private boolean moduleTURNOVERFORECAST;
        private boolean moduleBKLBASIS;
        private boolean moduleKNT;
        private boolean modulePBA;
        private boolean moduleCRMInterface;
        private boolean moduleAxaptaWorkOrder;
        private boolean moduleExpStock;
        /**
         * The isANG, isLLG, isSMG and isAMM flags compare the company short name, and isBNL and
         * isTVN compare the database code. None of these flags is read from the plant.
         */
        private boolean isANG;
        private boolean isBNL;
        private boolean isBDE;
        private boolean tempMoveGarment;
        private boolean moduleCommission;
        private boolean moduleDocuware;
        private boolean moduleAvgBasedStd;
        private boolean moduleCobra;
        /**
         * The only flag whose fallback in compute is true rather than false.
         */
        private boolean settlementActive;
        private boolean moduleStralfors;
        private boolean moduleWearerGarmentBudget;
        private boolean moduleFinInterfacePos;
        private boolean moduleEDIFAKTOIO;
        private boolean moduleMASTERACCOUNTMANAGEMENT;
        private boolean isTVN;
        private boolean moduleHL7;
        private boolean moduleRAS;
        private boolean moduleInterfaceDW;
        private boolean moduleWISBASIS;
        private boolean moduleMAG;
        private boolean hasRENTBASEDONMAX;
        private boolean moduleINTERFACEINDAUT;
        private boolean moduleSOILSCANINTERFACE;
        private boolean moduleSAMPLE;
        private boolean moduleWASHROOM;
        private boolean moduleHTSStockTrans;
        private boolean moduleRouteAssistantPDS;
        private boolean moduleBusinessIntelligence;
        private boolean exportInvoicesEtra;
        private boolean hasExportInvoicesItella;
        private boolean hasInvoicePerActivity;
        private boolean hasLctTransactions;
        private boolean hasCreditCardInterface;
        private boolean hasWmuWebSales;
        private boolean hasLossForPool;
        private boolean hasPrintPickOrder;
        private boolean hasCIWModule;
        private boolean hasInvoicePdfArchive;
        private boolean hasEXPORTINVOICESSMG;
        private boolean hasOMDINTERFACE;
        private boolean hasSOILCOUNTSIZESPLIT;
        private boolean isLLG;
        private boolean hasScrutiny;
        private boolean hasORS;
        private boolean moduleRESIDUALVALUEHISTORY;
        private boolean hasCONTRACTPO;
        private boolean hasWebPlannedData;
        private boolean hasAverageBasedNormStock;
        private boolean hasAverageBasedStandards;
        private boolean hasReferenceWeighing;
        private boolean isSMG;
        private boolean hasPDAPerlInterface;
        private boolean hasCustomerEfficiencyCheck;
        private boolean hasChargeToProduct;
        private boolean hasUHFBuffer;
        private boolean hasPWBBASIS;
        private boolean hasFAKT;
        private boolean hasCREDITCARDPORTAL;
        private boolean isAMM;
		private boolean hasAverageDelivery;
		private boolean hasChippingRate;
		private boolean hasHUTaxExportSettings;
		private boolean hasGuaranteedMinimumDelivery;
		/**
		 * Set from the CREDITCARDGATEWAY setting. 0 is both its default and its fallback when the
		 * setting cannot be read.
		 */
		private int creditcardGateway;

		/**
		 * Only stores its arguments. No server call happens until compute is called.
		 */
		public ModulesForProcessComboBox(Plant plant, String plantCode) {
            this.plant = plant;
            this.plantCode = plantCode;
        }

        /**
         * Boxes the int field, so it never returns null.
         */
        public Integer getCreditcardGateway() {
        	return creditcardGateway;
        }

        /**
         * The Integer argument is unboxed into an int field, so passing null throws
         * NullPointerException.
         */
        public void setCreditcardGateway(Integer creditcardGateway) {
        	this.creditcardGateway = creditcardGateway;
        }

        /**
         * The accessors from here on return whatever compute stored. Called before compute, they
         * return false.
         */
        public boolean isHasLctTransactions() {
            return hasLctTransactions;
        }

        public boolean isHasLossForPool() {
            return hasLossForPool;
        }

        public boolean isHasInvoicePerActivity() {
            return hasInvoicePerActivity;
        }

        public boolean isTempMoveGarment() {
            return tempMoveGarment;
        }

        public boolean isModuleMAG() {
            return moduleMAG;
        }

        public boolean isHasExportInvoicesItella() {
            return hasExportInvoicesItella;
        }

        public boolean isHasCreditCardInterface() {
            return hasCreditCardInterface;
        }

        public boolean isModuleSOILCOUNTINTERFACEActive() {
            return moduleSOILCOUNTINTERFACEActive;
        }

        public boolean isModuleFinInterfacePos() {
            return moduleFinInterfacePos;
        }

        public boolean isHasORS() {
            return hasORS;
        }

        public boolean isHasRENTBASEDONMAX() {
            return hasRENTBASEDONMAX;
        }

        public boolean isModuleHL7() {
            return moduleHL7;
        }

        public boolean isModuleCobra() {
            return moduleCobra;
        }

        public boolean isModuleSAMPLE() {
            return moduleSAMPLE;
        }

        public boolean isModuleWASHROOM() {
            return moduleWASHROOM;
        }

        public boolean isModuleINTERFACEINDAUT() {
            return moduleINTERFACEINDAUT;
        }

        public boolean isHasWmuWebSales() {
            return hasWmuWebSales;
        }

        public boolean isHasFaxLicense() {
            return hasFaxLicense;
        }

        public boolean isModuleSORTINGSYSTEMDVT() {
            return moduleSORTINGSYSTEMDVT;
        }

        public boolean isModuleBusinessIntelligence() {
            return moduleBusinessIntelligence;
        }

        public boolean isModuleCommission() {
            return moduleCommission;
        }

        public boolean isModuleBKLBASIS() {
            return moduleBKLBASIS;
        }

        public boolean isIsLLG() {
            return isLLG;
        }

        public boolean isModuleSOILSCANINTERFACE() {
            return moduleSOILSCANINTERFACE;
        }

        public boolean isModuleMASTERACCOUNTMANAGEMENT() {
            return moduleMASTERACCOUNTMANAGEMENT;
        }

        public boolean isHasWebPlannedData() {
            return hasWebPlannedData;
        }

        public boolean isHasScrutiny() {
            return hasScrutiny;
        }

        public boolean isHasSOILCOUNTSIZESPLIT() {
            return hasSOILCOUNTSIZESPLIT;
        }

        public boolean isModuleAxaptaWorkOrder() {
            return moduleAxaptaWorkOrder;
        }

        public boolean isModuleLEEFLINECARDSActive() {
            return moduleLEEFLINECARDSActive;
        }

        public boolean isExportInvoicesEtra() {
            return exportInvoicesEtra;
        }

        public boolean isModulePBA() {
            return modulePBA;
        }

        public boolean isModuleHTSStockTrans() {
            return moduleHTSStockTrans;
        }

        public boolean isModuleKUAActive() {
            return moduleKUAActive;
        }

        public boolean isModuleRAS() {
            return moduleRAS;
        }

        public boolean isModuleWearerGarmentBudget() {
            return moduleWearerGarmentBudget;
        }

        public boolean isModuleEDIFAKTOIO() {
            return moduleEDIFAKTOIO;
        }

        public boolean isHasCIWModule() {
            return hasCIWModule;
        }

        public boolean isHasOMDINTERFACE() {
            return hasOMDINTERFACE;
        }

        public boolean isModuleInterfaceDW() {
            return moduleInterfaceDW;
        }

        public boolean isModuleRouteAssistantPDS() {
            return moduleRouteAssistantPDS;
        }

        public boolean isModuleKNT() {
            return moduleKNT;
        }

        public boolean isIsBDE() {
            return isBDE;
        }

        public boolean isModuleWISBASIS() {
            return moduleWISBASIS;
        }

        public boolean isHasInvoicePdfArchive() {
            return hasInvoicePdfArchive;
        }

        public boolean isModuleStralfors() {
            return moduleStralfors;
        }

        public boolean isHasPrintPickOrder() {
            return hasPrintPickOrder;
        }

        public boolean isModuleAvgBasedStd() {
            return moduleAvgBasedStd;
        }

        public boolean isIsTVN() {
            return isTVN;
        }

        public boolean isModuleDocuware() {
            return moduleDocuware;
        }

        public boolean isHasEXPORTINVOICESSMG() {
            return hasEXPORTINVOICESSMG;
        }

        public boolean isIsBNL() {
            return isBNL;
        }

        public boolean isModuleExpStock() {
            return moduleExpStock;
        }

        public boolean isSettlementActive() {
            return settlementActive;
        }

        public boolean isModuleEASYMOBIDIKActive() {
            return moduleEASYMOBIDIKActive;
        }

        public boolean isModuleRESIDUALVALUEHISTORY() {
            return moduleRESIDUALVALUEHISTORY;
        }

        public boolean isModuleCRMInterface() {
            return moduleCRMInterface;
        }

        public boolean isHasCONTRACTPO() {
            return hasCONTRACTPO;
        }

        public boolean isModuleTURNOVERFORECAST() {
            return moduleTURNOVERFORECAST;
        }

        public boolean isIsANG() {
            return isANG;
        }

        public boolean isHasAverageBasedNormStock() {
            return hasAverageBasedNormStock;
        }

        public boolean isHasAverageBasedStandards() {
            return hasAverageBasedStandards;
        }

        public boolean isHasReferenceWeighing() {
            return hasReferenceWeighing;
        }

        public boolean isHasPDAPerlInterface() {
            return hasPDAPerlInterface;
        }

        public boolean isHasCustomerEfficiencyCheck() {
            return hasCustomerEfficiencyCheck;
        }

        public boolean isSMG() {
            return isSMG;
        }

        public boolean isHasChargeToProduct() {
            return hasChargeToProduct;
        }

        public boolean isHasUHFBuffer() {
            return hasUHFBuffer;
        }

        public boolean isHasPWBBASIS() {
            return hasPWBBASIS;
        }

        public boolean isHasFAKT() {
            return hasFAKT;
        }

        public boolean isHasCREDITCARDPORTAL() {
            return hasCREDITCARDPORTAL;
        }

        public boolean isIsAMM() {
            return isAMM;
        }

		public boolean isHasAverageDelivery() {
			return hasAverageDelivery;
		}

		/**
		 * These last three accessors drop the isHas prefix, and setPlant calls them under these
		 * names.
		 */
		public boolean hasChippingRate() {
			return hasChippingRate;
		}

		public boolean hasHUTaxExportSettings() {
			return hasHUTaxExportSettings;
		}

		public boolean hasGuaranteedMinimumDelivery() {
			return hasGuaranteedMinimumDelivery;
		}

		/**
		 * Fills every field with its own guarded server lookup, so a failure affects only that
		 * flag, which keeps its fallback while later lookups still run. Returns this so setPlant
		 * can chain it onto the constructor.
		 */
		private ModulesForProcessComboBox compute() {
			// Almost every block resets its field to the fallback before the try, so the field
			// holds that fallback if the call throws before assigning.
			moduleEASYMOBIDIKActive = false;
			try {
				moduleEASYMOBIDIKActive = ProxyAppServer.getInstance().hasModule(plantCode, "EASYMOBIDIK");
			}
			catch (Exception ex) {
				// The first four lookups report failures through ExceptionHandler.handle. Most
				// later ones drop the exception and only reset the flag, and the final two log
				// through handleWithLogOnly.
				ExceptionHandler.handle(ex);
			}

			moduleLEEFLINECARDSActive = false;
			try { // prüft ob module LEEFLINECARDS verwendet wird
				moduleLEEFLINECARDSActive = ProxyAppServer.getInstance().hasModule(plantCode, "LEEFLINECARDS");
			}
			catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}

			moduleKUAActive = false;
			try { // prüft ob module KUA verwendet wird
				moduleKUAActive = ProxyAppServer.getInstance().hasModule(plantCode, "KUA");
			}
			catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}

			moduleSOILCOUNTINTERFACEActive = false;
			try { // SOILCOUNT
				moduleSOILCOUNTINTERFACEActive = ProxyAppServer.getInstance().hasModule(plantCode, "SOILCOUNTINTERFACE");
			}
			catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}

			hasFaxLicense = false;
	        try { // prüft ob ein FaxLicense hinterlegt ist
	        	hasFaxLicense = ProxyAppServer.getInstance().hasModule(plantCode, "FAXMODULE");
	        }
	        catch (Exception ex) {
	        	// The fax lookup swallows its exception, unlike the four lookups above.
	        	hasFaxLicense = false;
	        }

	        moduleSORTINGSYSTEMDVT = false;
	        try {
	        	// Two calls: the module must be present, and then its value must equal "DVT"
	        	// exactly, case-sensitive. A null value makes equals throw and is caught as false,
	        	// and a value such as "dvt" also gives false.
	        	if (ProxyAppServer.getInstance().hasModule(plant.getCode(), "SORTINGSYSTEM")) {
	        		moduleSORTINGSYSTEMDVT = ProxyAppServer.getInstance().getModuleValue(plant.getCode(), "SORTINGSYSTEM").equals("DVT");
	        	}
			} catch (Exception e) {
				moduleSORTINGSYSTEMDVT = false;
			}

	        moduleTURNOVERFORECAST = false;
	        try {
	        	moduleTURNOVERFORECAST = ProxyAppServer.getInstance().hasModule(plant.getCode(), "TURNOVERFORECAST");
			} catch (Exception e) {
				moduleTURNOVERFORECAST = false;
			}

	        moduleBKLBASIS = false;
	        try {
	        	moduleBKLBASIS = ProxyAppServer.getInstance().hasModule(plant.getCode(), "BKLBASIS");
			} catch (Exception e) {
				moduleBKLBASIS = false;
			}

	        moduleKNT = false;
	        try {
	        	moduleKNT = ProxyAppServer.getInstance().hasModule(plant.getCode(), "KNT");
			} catch (Exception e) {
				moduleKNT = false;
			}

	        modulePBA = false;
	        try {
	        	modulePBA = ProxyAppServer.getInstance().hasModule(plant.getCode(), "PBA");
			} catch (Exception e) {
				modulePBA = false;
			}

	        moduleCRMInterface = false;
	        try {
	        	moduleCRMInterface = ProxyAppServer.getInstance().hasModule(plant.getCode(), "CRMINTERFACE");
			} catch (Exception e) {
				moduleCRMInterface = false;
			}

	        moduleAxaptaWorkOrder = false;
	        try {
	        	moduleAxaptaWorkOrder = ProxyAppServer.getInstance().hasModule(plant.getCode(), "AXAPTAWORKORDER");
			} catch (Exception e) {
				moduleAxaptaWorkOrder = false;
			}

	        moduleExpStock = false;
	        try {
	        	moduleExpStock = ProxyAppServer.getInstance().hasModule(plant.getCode(), "EXACTSTOCKTRANSACTIONS");
			} catch (Exception e) {
				moduleExpStock = false;
			}

	        isANG = false;
	        try {
	        	// Calling equalsIgnoreCase on the constant's code means a null short name gives
	        	// false instead of an exception.
	        	isANG = CustomerCode.ANG.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getCompanyShortName());
	        }
	        catch (Exception e) {
	            isANG = false;
	        }

	        isBNL = false;
	        try {
				// Compared from the constant's side and ignoring case, so a null database code
				// gives false.
				isBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
			}
	        catch (Exception e) {
				isBNL = false;
			}

	        isBDE = false;
	        try {
				 isBDE = ProxyAppServer.getInstance().hasModule(plant.getCode(), "BDE");
			}
	        catch (Exception e) {
				 isBDE = false;
			}

	        tempMoveGarment = false;
	        try {
	        	// The catch is empty, so on failure the flag stays false from the line above.
	        	tempMoveGarment = ProxyAppServer.getInstance().hasModule(plant.getCode(), "TEMPMOVEGARMENT");
			} catch (Exception e) {
			}

	        moduleCommission=false;
	        try {
	        	moduleCommission = ProxyAppServer.getInstance().hasModule(plant.getCode(), "COMMISSION");
			} catch (Exception e) {
				moduleCommission = false;
			}

	        moduleDocuware = false;
	        try {
	        	moduleDocuware = ProxyAppServer.getInstance().hasModule(plant.getCode(), "EXPORTDOCUWARE");
			} catch (Exception e) {
				moduleDocuware = false;
			}

	        moduleAvgBasedStd=false;
	        try {
	        	moduleAvgBasedStd = ProxyAppServer.getInstance().hasModule(plant.getCode(), "AVERAGEBASEDSTANDARDS");
			} catch (Exception e) {
				moduleAvgBasedStd = false;
			}

	        moduleCobra = false;
	        try {
	        	moduleCobra = ProxyAppServer.getInstance().hasModule(plant.getCode(), "EXPORTTOCOBRA");
			} catch (Exception e) {
				moduleCobra = false;
			}

	        settlementActive=true;
	        try {
					// The cast to Boolean followed by unboxing throws when the setting is null or
					// not a Boolean. Both cases end in the catch, which keeps true, so process 31
					// stays listed.
					settlementActive = (Boolean)(ProxyAppServer.getInstance().getSettingValue(plant, "SETTLEMENTACTIVE"));
			}
	        catch (Exception e) {
				settlementActive=true;
			}

	        moduleStralfors=false;
	        try {
	        	moduleStralfors = ProxyAppServer.getInstance().hasModule(plant.getCode(), "EXTINVOICESTRALFORS");
			} catch (Exception e) {
				moduleStralfors = false;
			}

	        moduleWearerGarmentBudget=false;
	        try {
	        	moduleWearerGarmentBudget = ProxyAppServer.getInstance().hasModule(plant.getCode(), "WEARERGARMENTSBUDGET");
			} catch (Exception e) {
				moduleWearerGarmentBudget = false;
			}

	        moduleFinInterfacePos=false;
	        try {
	        	moduleFinInterfacePos = ProxyAppServer.getInstance().hasModule(plant.getCode(), "FININTERFACEPOS");
			} catch (Exception e) {
				moduleFinInterfacePos = false;
			}

	        moduleEDIFAKTOIO=false;
	        try {
	        	moduleEDIFAKTOIO = ProxyAppServer.getInstance().hasModule(plant.getCode(), "EDIFAKTOIO");
			} catch (Exception e) {
				moduleEDIFAKTOIO = false;
			}

	        moduleMASTERACCOUNTMANAGEMENT=false;
	        try {
	        	moduleMASTERACCOUNTMANAGEMENT = ProxyAppServer.getInstance().hasModule(plant.getCode(), "MASTERACCOUNTMANAGEMENT");
			} catch (Exception e) {
				moduleMASTERACCOUNTMANAGEMENT = false;
			}

	        isTVN=false;
	        try {
	        	// Case-sensitive, and called on the returned code, so a null database code throws
	        	// and is caught as false. isBNL above ignores case and compares from the
	        	// constant's side.
	        	isTVN = ProxyAppServer.getInstance().getDatabaseCode().equals("TVN");
			} catch (Exception e) {
				isTVN = false;
			}

	        moduleHL7=false;
	        try {
	        	moduleHL7 = ProxyAppServer.getInstance().hasModule(plant.getCode(), "HL7");
			} catch (Exception e) {
				moduleHL7 = false;
			}

	        moduleRAS=false;
	        try {
	        	moduleRAS = ProxyAppServer.getInstance().hasModule(plant.getCode(), "RAS");
			} catch (Exception e) {
				moduleRAS = false;
			}

	        moduleInterfaceDW=false;
	        try {
	        	moduleInterfaceDW = ProxyAppServer.getInstance().hasModule(plant.getCode(), "INTERFACEDW");
			} catch (Exception e) {
				moduleInterfaceDW = false;
			}

	        moduleWISBASIS=false;
	        try {
	        	moduleWISBASIS = ProxyAppServer.getInstance().hasModule(plant.getCode(), "WISBASIS");
			} catch (Exception e) {
				moduleWISBASIS = false;
			}

	        moduleMAG=false;
	        try {
	        	// MAG feeds two checks in setPlant: on its own for 73, and together with WASHROOM
	        	// for 76.
	        	moduleMAG=ProxyAppServer.getInstance().hasModule(plant.getCode(), "MAG");
			} catch (Exception e) {
				moduleMAG=false;
			}

	        hasRENTBASEDONMAX = false;
	        try {
				hasRENTBASEDONMAX = ProxyAppServer.getInstance().hasModule(plant.getCode(), "RENTBASEDONMAX");
			} catch (Exception e) {
				hasRENTBASEDONMAX = false;
			}

	        moduleINTERFACEINDAUT=false;
	        try {
	        	moduleINTERFACEINDAUT=ProxyAppServer.getInstance().hasModule(plant.getCode(), "INTERFACEINDAUT");
			} catch (Exception e) {
				moduleINTERFACEINDAUT=false;
			}
	        moduleSOILSCANINTERFACE=false;
	        try {
	        	moduleSOILSCANINTERFACE=ProxyAppServer.getInstance().hasModule(plant.getCode(), "SOILSCANINTERFACE");
			} catch (Exception e) {
				moduleSOILSCANINTERFACE=false;
			}

	        moduleSAMPLE=false;
	        try {
	        	moduleSAMPLE = ProxyAppServer.getInstance().hasModule(plant.getCode(), "SAMPLE");
			} catch (Exception e) {
				moduleSAMPLE=false;
			}

	        moduleWASHROOM=false;
	        try {
	        	moduleWASHROOM = ProxyAppServer.getInstance().hasModule(plant.getCode(), "WASHROOM");
			} catch (Exception e) {
				moduleWASHROOM=false;
			}

	        moduleHTSStockTrans=false;
	        try {
	        	moduleHTSStockTrans = ProxyAppServer.getInstance().hasModule(plant.getCode(), "HTSSTOCKTRANSACTIONS");
			} catch (Exception e) {
				moduleHTSStockTrans=false;
			}

	        moduleRouteAssistantPDS=false;
	        try {
	        	moduleRouteAssistantPDS = ProxyAppServer.getInstance().hasModule(plant.getCode(), "ROUTEASSISTANTPDS");
			} catch (Exception e) {
				moduleRouteAssistantPDS=false;
			}

	        moduleBusinessIntelligence=false;
	        try {
	        	moduleBusinessIntelligence = ProxyAppServer.getInstance().hasModule(plant.getCode(), "BUSINESSINTELLIGENCE");
			} catch (Exception e) {
				moduleBusinessIntelligence=false;
			}

	        exportInvoicesEtra=false;
	        try {
	        	exportInvoicesEtra = ProxyAppServer.getInstance().hasModule(plant.getCode(), "EXPORTINVOICESETRA");
			} catch (Exception e) {
				exportInvoicesEtra=false;
			}

	        hasExportInvoicesItella=false;
	        try {
	        	hasExportInvoicesItella = ProxyAppServer.getInstance().hasModule(plant.getCode(), "EXPORTINVOICESITELLA");
			} catch (Exception e) {
				hasExportInvoicesItella=false;
			}

	        hasInvoicePerActivity=false;
	        try {
	        	hasInvoicePerActivity = ProxyAppServer.getInstance().hasModule(plant.getCode(), "INVOICEPERACTIVITY");
			} catch (Exception e) {
				hasInvoicePerActivity=false;
			}

	        hasLctTransactions=false;
	        try {
	        	hasLctTransactions = ProxyAppServer.getInstance().hasModule(plant.getCode(), "LCTTRANSACTIONS");
			} catch (Exception e) {
				hasLctTransactions=false;
			}

	        hasCreditCardInterface=false;
	        try {
	        	// When true, setPlant also consults creditcardGateway, read near the end of this
	        	// method.
	        	hasCreditCardInterface = ProxyAppServer.getInstance().hasModule(plant.getCode(), "CREDITCARDINTERFACE");
			} catch (Exception e) {
				hasCreditCardInterface=false;
			}

	        hasWmuWebSales=false;
	        try {
	        	hasWmuWebSales = ProxyAppServer.getInstance().hasModule(plant.getCode(), "WMUWEBSALES");
			} catch (Exception e) {
				hasWmuWebSales=false;
			}

	        hasLossForPool=false;
	        try {
	        	hasLossForPool = ProxyAppServer.getInstance().hasModule(plant.getCode(), "LOSSFORPOOL");
			} catch (Exception e) {
				hasLossForPool=false;
			}

	        hasPrintPickOrder=false;
	        try {
	        	hasPrintPickOrder = ProxyAppServer.getInstance().hasModule(plant.getCode(), "PRINTPICKORDER");
			} catch (Exception e) {
				hasPrintPickOrder=false;
			}

	        hasCIWModule=false;
	        try {
	        	hasCIWModule = ProxyAppServer.getInstance().hasModule(plant.getCode(), "CIWINTEGRATION");
			} catch (Exception e) {
				hasCIWModule=false;
			}

	        hasInvoicePdfArchive=false;
	        try {
	        	hasInvoicePdfArchive = ProxyAppServer.getInstance().hasModule(plant.getCode(), "INVOICEPDFARCHIVE");
			} catch (Exception e) {
				hasInvoicePdfArchive=false;
			}

	        hasEXPORTINVOICESSMG=false;
	        try {
	        	hasEXPORTINVOICESSMG = ProxyAppServer.getInstance().hasModule(plant.getCode(), "EXPORTINVOICESSMG");
			} catch (Exception e) {
				hasEXPORTINVOICESSMG=false;
			}

	        hasOMDINTERFACE=false;
	        try {
	        	hasOMDINTERFACE = ProxyAppServer.getInstance().hasModule(plant.getCode(), "OMDINTERFACE");
			} catch (Exception e) {
				hasOMDINTERFACE=false;
			}

	        hasSOILCOUNTSIZESPLIT=false;
	        try {
	        	hasSOILCOUNTSIZESPLIT = ProxyAppServer.getInstance().hasModule(plant.getCode(), "SOILCOUNTSIZESPLIT");
			} catch (Exception e) {
				hasSOILCOUNTSIZESPLIT=false;
			}

	        isLLG=false;
	        try {
	        	// Here the short name is the receiver, so a null name throws and is caught as
	        	// false, which is the same outcome as isANG's null case.
	        	isLLG = ProxyAppServer.getInstance().getCompanyShortName().equalsIgnoreCase(CustomerCode.LLG.getCode());
			} catch (Exception e) {
				isLLG=false;
			}

	        hasScrutiny=false;
	        try {
	        	hasScrutiny = ProxyAppServer.getInstance().hasModule(plant.getCode(), "SCRUTINY");
			} catch (Exception e) {
				hasScrutiny=false;
			}

	        hasORS = false;
	        try {
	        	hasORS = ProxyAppServer.getInstance().hasModule(plant.getCode(), "ORS");
			} catch (Exception e) {
				hasORS = false;
			}

	        moduleRESIDUALVALUEHISTORY = false;
	        try {
	        	moduleRESIDUALVALUEHISTORY = ProxyAppServer.getInstance().hasModule(plant.getCode(), "RESIDUALVALUEHISTORY");
			} catch (Exception e) {
				moduleRESIDUALVALUEHISTORY = false;
			}

	        hasCONTRACTPO = false;
	        try {
	        	hasCONTRACTPO = ProxyAppServer.getInstance().hasModule(plant.getCode(), "CONTRACTPO");
			} catch (Exception e) {
				hasCONTRACTPO = false;
			}

	        hasWebPlannedData = false;
	        try {
	        	hasWebPlannedData = ProxyAppServer.getInstance().hasModule(plant.getCode(), "WEBPLANNEDDATA");
			} catch (Exception e) {
				hasWebPlannedData = false;
			}

	        hasAverageBasedNormStock = false;
	        try {
	        	hasAverageBasedNormStock = ProxyAppServer.getInstance().hasModule(plant.getCode(), "AVERAGEBASEDNORMSTOCK");
			} catch (Exception e) {
				hasAverageBasedNormStock = false;
			}

	        hasAverageBasedStandards = false;
	        try {
	        	// Same module key as moduleAvgBasedStd, queried a second time, so the two flags
	        	// differ only if one of the two calls fails.
	        	hasAverageBasedStandards = ProxyAppServer.getInstance().hasModule(plant.getCode(), "AVERAGEBASEDSTANDARDS");
			} catch (Exception e) {
				hasAverageBasedStandards = false;
			}

	        hasReferenceWeighing = false;
	        try {
	        	hasReferenceWeighing = ProxyAppServer.getInstance().hasModule(plant.getCode(), "REFERENCEWEIGHING");
			} catch (Exception e) {
				hasReferenceWeighing = false;
			}

	        isSMG = false;
	        try {
	        	// Company check that setPlant combines with the two average-based module flags for
	        	// ids 127 and 128.
	        	isSMG = ProxyAppServer.getInstance().getCompanyShortName().equalsIgnoreCase(CustomerCode.SMG.getCode());
			} catch (Exception e) {
				isSMG = false;
			}

	        hasPDAPerlInterface = false;
	        try {
	        	hasPDAPerlInterface = ProxyAppServer.getInstance().hasModule(plant.getCode(), "PDAPERLINTERFACE");
			} catch (Exception e) {
				hasPDAPerlInterface = false;
			}

	        hasCustomerEfficiencyCheck = false;
	        try {
	        	hasCustomerEfficiencyCheck = ProxyAppServer.getInstance().hasModule(plant.getCode(), "CUSTOMEREFFICIENCYCHECK");
			} catch (Exception e) {
				hasCustomerEfficiencyCheck = false;
			}

	        hasChargeToProduct = false;
	        try {
	        	hasChargeToProduct = ProxyAppServer.getInstance().hasModule(plant.getCode(), "CHARGETOPRODUCT");
			} catch (Exception e) {
				hasChargeToProduct = false;
			}

	        hasUHFBuffer = false;
	        try {
	        	hasUHFBuffer = ProxyAppServer.getInstance().hasModule(plant.getCode(), "UHFBUFFER");
			} catch (Exception e) {
				hasUHFBuffer = false;
			}

	        hasPWBBASIS = false;
	        try {
	        	hasPWBBASIS = ProxyAppServer.getInstance().hasModule(plant.getCode(), "PWBBASIS");
			} catch (Exception e) {
				hasPWBBASIS = false;
			}

	        hasFAKT = false;
	        try {
	        	hasFAKT = ProxyAppServer.getInstance().hasModule(plant.getCode(), "FAKT");
			} catch (Exception e) {
				hasFAKT = false;
			}

	        hasCREDITCARDPORTAL = false;
	        try {
	        	hasCREDITCARDPORTAL = ProxyAppServer.getInstance().hasModule(plant.getCode(), "CREDITCARDPORTAL");
			} catch (Exception e) {
				hasCREDITCARDPORTAL = false;
			}

	        isAMM = false;
	        try {
	        	// Read only in combination with hasCONTRACTPO, to decide whether process 137
	        	// stays.
	        	isAMM = ProxyAppServer.getInstance().getCompanyShortName().equalsIgnoreCase(CustomerCode.AMM.getCode());
			} catch (Exception e) {
				isAMM = false;
			}

	        hasAverageDelivery = false;
	        try {
	        	hasAverageDelivery = ProxyAppServer.getInstance().hasModule(plant.getCode(), "AVERAGEDELIVERY");
			} catch (Exception e) {
				hasAverageDelivery = false;
			}

	        hasChippingRate = false;
	        try {
	        	hasChippingRate = ProxyAppServer.getInstance().hasModule(plant.getCode(), "CHIPPINGRATE");
			} catch (Exception e) {
				hasChippingRate = false;
			}

	        creditcardGateway = 0;
            try{
            	// A null or non-Integer setting throws on unboxing or casting and falls back to 0.
            	// With the interface present, setPlant treats 0 as the gateway that hides process
            	// 145.
            	creditcardGateway = (Integer)ProxyAppServer.getInstance().getSettingValue(plant, "CREDITCARDGATEWAY");
            }
            catch (Exception e) {
            	creditcardGateway = 0;
            }
            
            try{
            	// Unlike the earlier blocks, there is no reset before the try. The field is still
            	// false from construction, because compute runs once on each new instance.
            	hasHUTaxExportSettings = ProxyAppServer.getInstance().hasModule(plant.getCode(), "HUNTAXEXPORT");
                	
            }	
            catch (Exception e) {
            	// Logs the exception with an empty message argument and then sets the flag to
            	// false.
            	ExceptionHandler.handleWithLogOnly(e,"");
            	hasHUTaxExportSettings = false;
            }
            
            try{
        		// Same pattern as the block above: no reset before the try, and a failure is
        		// logged and the flag set to false.
        		hasGuaranteedMinimumDelivery = ProxyAppServer.getInstance().hasModule(plant.getCode(), "GUARANTEEDMINIMUMDELIVERY");
             	
             }	
             catch (Exception e) {
             	ExceptionHandler.handleWithLogOnly(e,"");
             	hasGuaranteedMinimumDelivery = false;
             }
			
			// The helper returns itself so the caller can construct it and read its flags in one
			// expression.
			return this;
		}
    }
}
