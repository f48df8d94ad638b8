/*
 * Builds periodical invoices for one customer and decides whether that customer can be invoiced at
 * all. validateCustomerAndLogInfo runs first and assigns param from the global parameters. It also
 * sets the invoice type: 1 when a cut-off date is given, 4 otherwise. createInvoiceHeaderObject
 * works out the activity groups and the invoice period, then builds invoiceHeader.
 * doGenerateInvoiceLines runs a fixed sequence of line generators on that header, and they pull
 * their source rows through collect by collection name. saveInvoiceHeaderAndLines then hands the
 * header to InvoiceHeaderAndLinesCreator, which splits it into the stored invoices. Every step
 * shares invoiceHeader, invoiceEntities and param, so reordering the calls leaves later steps
 * reading stale or unset state.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.SQMaxItemInCirculation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceGenerationException;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.comparator.ComparatorDistributionPoint;
import obvatia.bl.invgen.comparator.ComparatorPLPC;
import obvatia.bl.invgen.comparator.ComparatorSalesHistoryLines;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import obvatia.bl.invgen.line.InvoiceLineBudget;
import obvatia.bl.invgen.line.InvoiceLineCreditLoss;
import obvatia.bl.invgen.line.InvoiceLineDownPayment;
import obvatia.bl.invgen.line.InvoiceLineEmblem;
import obvatia.bl.invgen.line.InvoiceLineEmblemRent;
import obvatia.bl.invgen.line.InvoiceLineFinanceCharge;
import obvatia.bl.invgen.line.InvoiceLineGarmentInsurancePeriodical;
import obvatia.bl.invgen.line.InvoiceLineLease;
import obvatia.bl.invgen.line.InvoiceLineLockerRent;
import obvatia.bl.invgen.line.InvoiceLineLockerService;
import obvatia.bl.invgen.line.InvoiceLineLossCharge_Garments;
import obvatia.bl.invgen.line.InvoiceLineLossCreditForPool;
import obvatia.bl.invgen.line.InvoiceLineMiscellaneous;
import obvatia.bl.invgen.line.InvoiceLineRemainValue;
import obvatia.bl.invgen.line.InvoiceLineRepair;
import obvatia.bl.invgen.line.InvoiceLineResidentialLabels;
import obvatia.bl.invgen.line.InvoiceLineResidentialRent;
import obvatia.bl.invgen.line.InvoiceLineResidentialWash;
import obvatia.bl.invgen.line.InvoiceLineServiceCost;
import obvatia.bl.invgen.line.InvoiceLineSoilClean_Weighing;
import obvatia.bl.invgen.line.InvoiceLineSpecialCharge;
import obvatia.bl.invgen.line.InvoiceLineStockCharge;
import obvatia.bl.invgen.line.rent.InvoiceLineRentPeriodical;
import obvatia.bl.invgen.line.sales.InvoiceLineSales;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesOrderDiscount;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesOrderPostageTransportCost;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesPeriodical;
import obvatia.bl.invgen.line.wash.InvoiceLineWashGenerator;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDFinanceCharge;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCurrencyExchangeRate;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBudgetDefinition;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.garment.IPDSQWearer;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.scan.IPDUniqueItemLoss;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring build a new instance for each bean request. Per-customer state such
 * as theSameCustomer, generatedInvoices, uiLossCreditForPool and the special-charge note list
 * therefore lives only as long as this one generator object.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGeneratorPeriodical extends AbstractCustomerInvoiceGenerator<Customer> {

	/**
	 * Data-access handles that collect, the validation checks and the period calculation read
	 * from. This class never assigns them itself.
	 */
	private IPDPrintQueue pdPrintQueue;
	private IPDSQWearer pdSQWearer;
	private IPDFinanceCharge pdFinanceCharge;
	/**
	 * Periodical run parameters, cast from globalParam. validateCustomerAndLogInfo assigns it, and
	 * collect assigns it lazily when it is still null. doGenerateInvoiceLines and
	 * createInvoiceHeaderObject read it without a null check.
	 */
	private InvoiceParametersForPeriodicalInvoiceDTO param;
	private IPDCurrency pdCurrency;
	private IPDCityCounty pdCityCounty;
	private IPDStates pdStates;
	private IPDCurrencyExchangeRate pdCurrencyExchangeRate;	
	private IPDClientDeliveryNote pdClientDeliveryNote;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDCustomerBudgetDefinition pdCustomerBudgetDefinition;
	private IPDUniqueItemLoss pdUniqueItemLoss;
	private IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
	private IPDPrintQueueResidentialItem pdPrintQueueResidential;
	private IPDDistributionPoint pdDistributionPoint;

	/**
	 * Separates the fields of each row written to the not-invoiced-customers log: customer number,
	 * name, last invoice date and, in most rows, a reason text.
	 */
	protected static final String LOG_SEPARATOR = ";";

	/**
	 * Guard for validateCustomerAndLogInfo. The first call sets it to true, and later calls on the
	 * same instance return true without validating again. Only setTheSameCustomer can reset it.
	 */
	boolean theSameCustomer;
	/**
	 * Cache for the unique-item loss query shared by the UILOSSFORPOOL and UICREDITFORPOOL
	 * collections. The map is keyed by Integer 37 and 38, and the query runs again whenever the
	 * map is null or empty.
	 */
	HashMap uiLossCreditForPool = new HashMap();
	/**
	 * Holds the invoices from the last save or credit-loss run. It is null until one of them runs,
	 * and each run replaces the list instead of appending to it.
	 */
	private ArrayList<InvoiceHeader> generatedInvoices = null;
	/**
	 * Client delivery notes whose special charges go on the customer invoice.
	 * fillCDNForCustomerSpecialCharge fills it and the CLIENTDELNOTESPCHARGE collection reads it.
	 * It only grows and holds no duplicates.
	 */
	ArrayList<ClientDeliveryNote> cDelNotesForCustomerSpCharges = new ArrayList<ClientDeliveryNote>();
	/**
	 * Set by getCustomerActivitiesForDifferentInvoice from the Boolean at index 0 of the activity
	 * list it builds.
	 */
	private boolean includeNotRelatedCharge;
	
	public ArrayList<InvoiceHeader> getGeneratedInvoices() {
		return generatedInvoices;
	}

	public void setGeneratedInvoices(ArrayList<InvoiceHeader> generatedInvoices) {
		this.generatedInvoices = generatedInvoices;
	}

	/**
	 * Does nothing, so the invoice entities keep their state between the steps of one customer.
	 */
	@Override
	protected void resetInvoiceEntities() {	
	}
	
	/**
	 * Creates a separate credit invoice for the loss credits of the wearer inventories.
	 */
	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException{
		// Clears the per-customer entity state first, so the credit invoice is built from fresh
		// collections and not from those of the main invoice.
		getInvoiceEntities().resetInvoiceEntitiesForCustomer();
		// Runs only when invoice line type 9 is configured, and never on a sales-only run.
		if (isInvoiceLineTypeDefined(9) && !param.isOnlySales()){
			ArrayList<WearerInventory> wearerInvCredits = (ArrayList<WearerInventory>) getInitialCollection(CustomerCollection.WERERINVENTORY_CREDITS);
			// With no wearer inventory carrying a credit, no credit invoice is made and
			// generatedInvoices keeps its earlier value.
			if (wearerInvCredits == null || wearerInvCredits.size() == 0 )
				return;

			// Works on a copy, so the type change and the credit lines don't touch the main
			// invoiceHeader that the other steps still use.
			InvoiceHeader creditLossInvoiceHeader = (InvoiceHeader)invoiceHeader.makeCopy();
			creditLossInvoiceHeader.setInvoiceType(4);
			creditLossInvoiceHeader.setInvoiceNumber(-999l);
			
			InvoiceLineCreditLoss creditLossLine = Main.getBean(InvoiceLineCreditLoss.class);
			// The credit-loss generator adds its lines to the copy, not to invoiceHeader.
			creditLossLine.doGeneratePeriodicalLines(creditLossInvoiceHeader);
			
			InvoiceHeaderAndLinesCreator invoiceHeaderCreator = Main.getBean(InvoiceHeaderAndLinesCreator.class);
			// Turns off special-charge lines on the shared parameters before splitting. Nothing
			// here turns them back on, so later uses of the same parameters object also run
			// without them.
			getParam().setCreateSpecialChargeLines(false);

			// Replaces generatedInvoices with the split result of the credit invoice.
			generatedInvoices = invoiceHeaderCreator.createAndSplitInvoice(this, getParam(),creditLossInvoiceHeader, false);
			if (generatedInvoices != null && generatedInvoices.size()>0 && generatedInvoices.get(0) != null) {
				// Writes one process-log line for each invoice the split produced; the loop
				// variable is not otherwise used.
				for (final Iterator it = generatedInvoices.iterator(); it.hasNext();) {
					InvoiceHeader invoiceHeader = (InvoiceHeader) it.next();
					write_processLOG("\t\tCreate loss credit invoice");
	
				}
			}
		}
	}


	/**
	 * Saves the invoice header with its lines and returns the first generated invoice.
	 */
	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities,
			InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException{
		
		//Check if it runs for the forecast generation
		if (( (InvoiceParametersForPeriodicalInvoiceDTO) getGlobalParam()).isTgForecastGen()) {
			// In forecast mode nothing is split or stored. The unsplit header becomes the only
			// generated invoice and is returned as it is.
			generatedInvoices = new ArrayList<>();
			generatedInvoices.add(invoiceHeader);
			return invoiceHeader;
		}
		
		// Takes the first cost center of the customer as the default for both the parameters and
		// the header, so the customer needs at least one cost center.
		ArrayList costCenters = getInitialCollection(CustomerCollection.COSTCENTERS);
		parameters.setDefaultCostCenter((CostCenter)costCenters.get(0));
		
		invoiceHeader.setCostCenter((CostCenter)costCenters.get(0));
		
		InvoiceHeaderAndLinesCreator ihc = (InvoiceHeaderAndLinesCreator)Main.getBean(InvoiceHeaderAndLinesCreator.class);
		
		
		// The creator may split the header into several invoices; generatedInvoices holds all of
		// them.
		generatedInvoices = ihc.createAndSplitInvoice(this,getParam(),invoiceHeader, false);
		boolean hasInvoicePerActivity = getSettingOrModule().hasModule("INVOICEPERACTIVITY");

		
		if (generatedInvoices != null && !generatedInvoices.isEmpty()){
			// Records the first invoice created for these entities only once, and only when the
			// customer is split per activity under the INVOICEPERACTIVITY module. setRelatedDates
			// skips its not-finalized-invoice check once this value is set.
			if (invoiceEntities.getFirstInvoiceCreated() == null && hasInvoicePerActivity && parameters.getCustomer().isSplitInvoicesPerActivity() && !generatedInvoices.isEmpty()) {
				invoiceEntities.setFirstInvoiceCreated(generatedInvoices.get(0));
			}
			
			// Only invoice-job runs collect every created invoice on the entities; other runs rely
			// on the return value.
			if (param.isRunFromInvoiceJob())
				invoiceEntities.getInvoiceCreated().addAll(generatedInvoices);
			// Callers get the first invoice of the split even when several were made.
			return generatedInvoices.get(0);
		}
		else {
			// When nothing was generated and per-activity invoicing applies, each activity of the
			// customer is added once to the not-invoiced activity list. The customer itself is not
			// counted as not invoiced in this case.
			if (hasInvoicePerActivity  && invoiceHeader.getCustomer().isSplitInvoicesPerActivity()) {
				if (invoiceEntities.getCustomerActivities() != null && invoiceEntities.getCustomerActivities().size()>0) {
					Iterator itA = invoiceEntities.getCustomerActivities().iterator();
					while (itA.hasNext()) {
						Activity activity = ((CustomerActivities)itA.next()).getActivity();
						if (!invoiceEntities.getActivitiesNotInvoiced().contains(activity)){
							invoiceEntities.getActivitiesNotInvoiced().add(activity);
						}
					}
				}
			}
			else {
				// Without per-activity invoicing the customer is logged as not invoiced and the
				// parent's counter goes up by one.
				addToLog(getParentInvoiceGenerator().logNotInvoicedCustomers, 
						invoiceHeader.getCustomer().getNumber() +
						LOG_SEPARATOR + invoiceHeader.getCustomer().getName() +	LOG_SEPARATOR +
						pdCustomer.getLastInvoiceDate(invoiceHeader.getCustomer().getID()), 3);
				getParentInvoiceGenerator().incrementNoOfNotInvoicedCustomers();
			}
			// A null result tells the caller that no invoice was stored for this header.
			return null;
		}
		
	}


	/**
	 * Generates the invoice lines for the forecast generation.
	 * 
	 * @param  po : process object
	 * @throws ServerArchipelException
	 *             exceptions
	 */

	protected void doGenerateInvoiceLinesForecastGen(Customer po) throws ServerArchipelException
	{
		
		// Forecast runs build only rent, wash, weighing and sales lines. Losses, repairs, lockers,
		// residential lines, budgets and down payments are left out.
		AbstractInvoiceLineRentGenerator rentGenerator = Main.getBean(InvoiceLineRentPeriodical.class);
		rentGenerator.doGeneratePeriodicalLines(invoiceHeader);

		InvoiceLineWashGenerator washGenerator = Main.getBean(InvoiceLineWashGenerator.class);
		washGenerator.doGenerateWashPeriodicalLines(invoiceHeader);
		
		InvoiceLineSoilClean_Weighing soilCleanWeighing = Main.getBean(InvoiceLineSoilClean_Weighing.class);
		// The weighing generator runs twice, first with false and then with true. In collect the
		// same flag picks CLEANTICKET (false) or SOILTICKET (true) weighing tickets.
		soilCleanWeighing.doGeneratePeriodicalLines(invoiceHeader,false);
		soilCleanWeighing.doGeneratePeriodicalLines(invoiceHeader,true);

		InvoiceLineSalesPeriodical salesPeriodical = Main.getBean(InvoiceLineSalesPeriodical.class);
		// The four sales generators run in the same order as in the full and sales-only runs, so
		// discounts and postage are added after the sales lines they follow.
		salesPeriodical.createSALESInvoiceLines(invoiceHeader);

		InvoiceLineSales sales = Main.getBean(InvoiceLineSales.class);
		sales.createSALESInvoiceLinesFromWO(invoiceHeader);
		
		InvoiceLineSalesOrderDiscount salesOrderDiscount = Main.getBean(InvoiceLineSalesOrderDiscount.class);
		salesOrderDiscount.doGenerateDirectLines(invoiceHeader);
		
		InvoiceLineSalesOrderPostageTransportCost salesOrderPostageTransportCost = Main.getBean(InvoiceLineSalesOrderPostageTransportCost.class);
		salesOrderPostageTransportCost.doGenerateDirectLines(invoiceHeader);

	}
	/**
	 * Generate invoice lines for process Sales notes.
	 * 
	 * @param  po : process customer object
	 * @throws ServerArchipelException
	 *             exceptions
	 */
	protected void doGenerateInvoiceLinesOnlySales(Customer po) throws ServerArchipelException
	{
		
		// Only the four sales-related generators run here; every other line type is skipped.
		write_debugMessage(1, res.getString("msgOnlySalesNotes"));
		
		// Periodical sales lines come first, then work-order sales, then order discounts, then
		// postage and transport costs.
		InvoiceLineSalesPeriodical salesPeriodical = Main.getBean(InvoiceLineSalesPeriodical.class);
		salesPeriodical.createSALESInvoiceLines(invoiceHeader);

		InvoiceLineSales sales = Main.getBean(InvoiceLineSales.class);
		sales.createSALESInvoiceLinesFromWO(invoiceHeader);

		InvoiceLineSalesOrderDiscount salesOrderDiscount = Main.getBean(InvoiceLineSalesOrderDiscount.class);
		salesOrderDiscount.doGenerateDirectLines(invoiceHeader);

		InvoiceLineSalesOrderPostageTransportCost salesOrderPostageTransportCost = Main.getBean(InvoiceLineSalesOrderPostageTransportCost.class);
		salesOrderPostageTransportCost.doGenerateDirectLines(invoiceHeader);

	}

	@Override
	protected void doGenerateInvoiceLines(Customer po) throws ServerArchipelException
	{
		
		// pwbSelection 0 means only regular lines, 1 means only residential lines, and 2 means
		// both. Any other value turns both flags off, so no lines are generated.
		boolean includeOther = param.getPwbSelection() == 0 || param.getPwbSelection() == 2 ;
		boolean includePWB = param.getPwbSelection() == 1 || param.getPwbSelection() == 2 ;
		
		// The sales-only check comes before the forecast check, so a run that is both sales-only
		// and forecast builds only sales lines.
		if(param.isOnlySales()){
			// generate only Sales
			doGenerateInvoiceLinesOnlySales(po);
			return;
		}
		
		// Forecast generation takes the reduced path and ignores pwbSelection.
		if (( (InvoiceParametersForPeriodicalInvoiceDTO) getGlobalParam()).isTgForecastGen()) {
			doGenerateInvoiceLinesForecastGen(po);
			return;
		}

		// Each generator appends to the same invoiceHeader. The order here sets the order in which
		// line groups are added, starting with loss charges and rent.
		if(includeOther){

			
			InvoiceLineLossCharge_Garments lossChargeGarments = Main.getBean(InvoiceLineLossCharge_Garments.class);
			lossChargeGarments.doGeneratePeriodicalLines(invoiceHeader);
			
			AbstractInvoiceLineRentGenerator rentGenerator = Main.getBean(InvoiceLineRentPeriodical.class);
			rentGenerator.doGeneratePeriodicalLines(invoiceHeader);
			

			InvoiceLineEmblemRent emblemRent = Main.getBean(InvoiceLineEmblemRent.class);
			emblemRent.doGeneratePeriodicalLines(invoiceHeader);
			
			InvoiceLineWashGenerator washGenerator = Main.getBean(InvoiceLineWashGenerator.class);
			washGenerator.doGenerateWashPeriodicalLines(invoiceHeader);
			
			InvoiceLineSoilClean_Weighing soilCleanWeighing = Main.getBean(InvoiceLineSoilClean_Weighing.class);
			soilCleanWeighing.doGeneratePeriodicalLines(invoiceHeader,false);
			soilCleanWeighing.doGeneratePeriodicalLines(invoiceHeader,true);


			InvoiceLineSalesPeriodical salesPeriodical = Main.getBean(InvoiceLineSalesPeriodical.class);
			salesPeriodical.createSALESInvoiceLines(invoiceHeader);
	
			InvoiceLineSales sales = Main.getBean(InvoiceLineSales.class);
			sales.createSALESInvoiceLinesFromWO(invoiceHeader);
			
			InvoiceLineSalesOrderDiscount salesOrderDiscount = Main.getBean(InvoiceLineSalesOrderDiscount.class);
			salesOrderDiscount.doGenerateDirectLines(invoiceHeader);
			
			InvoiceLineSalesOrderPostageTransportCost salesOrderPostageTransportCost = Main.getBean(InvoiceLineSalesOrderPostageTransportCost.class);
			salesOrderPostageTransportCost.doGenerateDirectLines(invoiceHeader);
			

			InvoiceLineRepair repair = Main.getBean(InvoiceLineRepair.class);
			repair.doGeneratePeriodicalLines(invoiceHeader);
			

			InvoiceLineRemainValue remainValue = Main.getBean(InvoiceLineRemainValue.class);
			// The remaining-value and locker-rent generators are given this generator as well as
			// the header, so they can read its collections and state.
			remainValue.doGeneratePeriodicalLines(this,invoiceHeader);
			
			
			InvoiceLineEmblem emblem = Main.getBean(InvoiceLineEmblem.class);
			emblem.doGeneratePeriodicalLines(invoiceHeader);
			
			
			InvoiceLineMiscellaneous miscellaneous = Main.getBean(InvoiceLineMiscellaneous.class);
			miscellaneous.doGeneratePeriodicalLines(invoiceHeader);
			
			
			InvoiceLineLockerRent lockerRent = Main.getBean(InvoiceLineLockerRent.class);
			lockerRent.doGeneratePeriodicalLines(this,invoiceHeader);
			

			InvoiceLineLockerService lockerService = Main.getBean(InvoiceLineLockerService.class);
			lockerService.doGeneratePeriodicalLines(invoiceHeader);
			

			InvoiceLineLease lease = Main.getBean(InvoiceLineLease.class);
			lease.doGeneratePeriodicalLines(invoiceHeader);
			
			
			InvoiceLineStockCharge stockCharge = Main.getBean(InvoiceLineStockCharge.class); 
			stockCharge.doGeneratePeriodicalLines(invoiceHeader);
			

			InvoiceLineFinanceCharge financeCharge = Main.getBean(InvoiceLineFinanceCharge.class);
			financeCharge.doGeneratePeriodicalLines(invoiceHeader);
			

			InvoiceLineGarmentInsurancePeriodical garmentInsurance = Main.getBean(InvoiceLineGarmentInsurancePeriodical.class);
			garmentInsurance.doGeneratePeriodicalLines(invoiceHeader);
		}
		
		// Residential lines are built between the two regular blocks, after rent, sales and the
		// other charges but before service costs and credits.
		if(includePWB){
			
			// Residential rent is skipped on type 4 invoices, the type set when no cut-off date is
			// given. Residential wash, labels and special charges still run.
			if (parameters.getInvoiceType() != 4) {
			InvoiceLineResidentialRent residentialRent = Main.getBean(InvoiceLineResidentialRent.class);
			residentialRent.doGeneratePeriodicalLines(null, invoiceHeader);
			}
			
			InvoiceLineResidentialWash residentialWash = Main.getBean(InvoiceLineResidentialWash.class);
			residentialWash.doGeneratePeriodicalLines(invoiceHeader);

			InvoiceLineResidentialLabels residentialLabels = Main.getBean(InvoiceLineResidentialLabels.class);
			residentialLabels.doGeneratePeriodicalLines(invoiceHeader);
			
			InvoiceLineSpecialCharge specialCharge = Main.getBean(InvoiceLineSpecialCharge.class);
			specialCharge.doGenerateResidetialCustomerLines(invoiceHeader);

		}
		
		// Service cost, pool loss credits, budgets and down-payment credits are added last, after
		// every other line of the invoice.
		if(includeOther){

			InvoiceLineServiceCost serviceCost = Main.getBean(InvoiceLineServiceCost.class);
			serviceCost.doGeneratePeriodicalLines(invoiceHeader);


			InvoiceLineLossCreditForPool lossCreditForPool = Main.getBean(InvoiceLineLossCreditForPool.class);
			lossCreditForPool.doGeneratePeriodicalLines(invoiceHeader);
			
			InvoiceLineBudget budget = Main.getBean(InvoiceLineBudget.class);
			budget.doGeneratePeriodicalLines(invoiceHeader);
			
			// down payments
			InvoiceLineDownPayment downPayment = Main.getBean(InvoiceLineDownPayment.class);
			downPayment.doGenerateCreditLines(invoiceHeader);

		}
		
	}	
	
	
	@Override
	protected InvoiceHeader createInvoiceHeaderObject(
			InvoiceParametersForCustomerDTO parameters, Customer customer,
			InvoiceHeaderCreator invoiceHeaderCreator)
			throws ServerArchipelException {

		// The utility bean is fetched lazily and reused for the rest of this instance's life.
		if (utilityBean == null)
			utilityBean = (CustomerInvoice_UtillityBean) Main.getBean(CustomerInvoice_UtillityBean.class);



		ArrayList custActivitiesWithoutInvoicePerActivity = null;
		// Per-activity invoicing needs both the INVOICEPERACTIVITY module and the customer's own
		// split-per-activity flag.
		boolean isInvoicedPerActivity = hasModule("INVOICEPERACTIVITY") && customer.isSplitInvoicesPerActivity();

			ArrayList customerActivities = invoiceEntities.getCustomerActivities();
			// Handles the list shape built by getCustomerActivitiesForDifferentInvoice, where
			// index 0 holds a Boolean and index 1 the activity list. A list whose second element
			// is itself a list is unwrapped; any other list is used as it is.
			if (customerActivities != null && customerActivities.size() > 1 && customerActivities.get(1) instanceof  ArrayList) {
				custActivitiesWithoutInvoicePerActivity = (ArrayList) customerActivities.get(1);
			}
			else {
			custActivitiesWithoutInvoicePerActivity = customerActivities;
			 }
		
		ArrayList activityGroups = new ArrayList();
		// By default all activities form one group and produce one invoice. Per-activity invoicing
		// on a non-type-4 run clears the start date and regroups the activities through
		// createActivityGroups.
		if (custActivitiesWithoutInvoicePerActivity != null) {
			activityGroups.add(custActivitiesWithoutInvoicePerActivity);
			if (isInvoicedPerActivity && parameters.getInvoiceType() != 4) {
				 this.invoiceEntities.setStartDate(null);
				 activityGroups = createActivityGroups(custActivitiesWithoutInvoicePerActivity);
			}
		}
		else {
			// A type 4 run with no activities still gets one empty group, so its header is built
			// from the parameter dates.
			if(parameters.getInvoiceType()==4) {
				activityGroups.add(new ArrayList());
	
			}
		}

		
		// No group means no invoice. The customer is logged with the reason, counted as not
		// invoiced, and null is returned.
		if (activityGroups.size() == 0){
			parentInvoiceGenerator.writeProcessLOG(
					"No Activity groups for customer : " + customer.getNumber());
			addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, 
					customer.getNumber() +
					LOG_SEPARATOR + customer.getName() +	LOG_SEPARATOR +
					pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR+
					"No Activity groups for customer", 3);
			parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
			return null;
		}
		
		invoiceEntities.getProcessedInvoiceEntities().setCustActivitiesGroups(activityGroups);
		
		 // Each group is checked in turn. The invoicing business unit always comes from the first
		 // customer activity, whichever group is being handled.
		 for (final Iterator itGroup = activityGroups.iterator(); itGroup.hasNext();){
			ArrayList custActivities = (ArrayList) itGroup.next();
			if (customer.getAllCustomerActivities() != null && !customer.getAllCustomerActivities().isEmpty())  {
				BusinessUnit invoicingBUFromCA = ((CustomerActivities)customer.getAllCustomerActivities().get(0)).getInvoiceBusinessUnit();
				param.setInvoiceBU(invoicingBUFromCA);
				
			}

			// For type 1 invoices the period comes from setRelatedDates, which also stores it on
			// invoiceEntities. Every pass overwrites that period, so the header gets the dates of
			// the last group handled.
			if (parameters.getInvoiceType() == 1){
				boolean areRelatedDatesSet = setRelatedDates(customer, custActivities, customerActivities);
			
				// Helper and visit dates are computed even when the period check failed; the early
				// return comes after.
				setHelperDatesAndVisitDates(customer);
				
				//stop when the invoice period could not be determined
				if (!areRelatedDatesSet) {
					return null;
				}
			} else {
				// Type 4 invoices use the from and to dates of the run parameters as the period.
				invoiceEntities.setStartDate(param.getFromDate());
				invoiceEntities.setEndDate(param.getToDate());
			}
		}
		// Puts the ungrouped activity list back, so the entities hold every activity again.
		invoiceEntities.setCustomerActivities(custActivitiesWithoutInvoicePerActivity);
		parameters.setStartDate(invoiceEntities.getStartDate());
		parameters.setEndDate(invoiceEntities.getEndDate());
		parameters.setCluster(param.getCluster());
		parameters.setAlwaysAttachTaxes(false);
		// For direct invoicing of all services, the global invoicing unit fills in only when the
		// customer parameters have none.
		if(param.isDirectInvoiceAllServices() && parameters.getInvoiceBU() == null)
			parameters.setInvoiceBU(((InvoiceParametersForPeriodicalInvoiceDTO)globalParam).getInvoiceBU());
		
		// A null header is treated as a failure and raised as an InvoiceGenerationException with
		// an empty message.
		invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters, param.getInvoiceFrequency());
		if (invoiceHeader == null)
			throw new InvoiceGenerationException("");
		// Revenue invoices get document type 4, which the document type set below keeps.
		if (param.isGenerateRevenueInvoices())
			invoiceHeader.setDocumentType(4);
		
		// The residential flag is 1 for invoice type 7. Customers with residential settings get
		// the pwbSelection value (0, 1 or 2), and all others get 0.
		if (invoiceHeader.getInvoiceType() == 7) {
			invoiceHeader.setContainResidentialService(1);
		}
		else if (customer.getCustomerResidentialSettings() != null){
			invoiceHeader.setContainResidentialService(param.getPwbSelection());
		}
		else {
			invoiceHeader.setContainResidentialService(0);
		}
		
		invoiceHeader.setDocumentType(param.isGenerateRevenueInvoices() ? 4 : 1);
		invoiceHeader.setSplitLevel(customer.getSplitInvoices());
		// The status comes from the status map under key "1", the same entry setRelatedDates uses
		// to look for not-finalized invoices.
		invoiceHeader.setStatus((Status)getInvoiceEntities().getStatusInvoice().get("1"));

		ArrayList costcenters = getInitialCollection(CustomerCollection.COSTCENTERS);
		invoiceHeader.setCostCenter((CostCenter)costcenters.get(0));
		// A run with an in-advance start also bills the next period. The header gets that period's
		// dates and its start week, end week and week count.
		if (param.getFromDateInAdvance() != null) {
			invoiceHeader.setShouldGetInAdvanceLines(true);
			invoiceHeader.setNextPeriodStartDate(param.getFromDateInAdvance());
			invoiceHeader.setNextPeriodEndDate(param.getToDateInAdvance());
			
			// Set weeks of the in-advance period
			Date fromDateInAdvance = (Date)param.getFromDateInAdvance();
			int nextPeriodStartYear = ABSUtil.getYearNumberOfWeek(fromDateInAdvance);
			int nextPeriodStartWeek = ABSUtil.getWeekNumber(fromDateInAdvance);
			Date toDateInAdvance = (Date)param.getToDateInAdvance();
			int nextPeriodEndWeek = ABSUtil.getWeekNumber(toDateInAdvance);
			
			// Applies to BNL customers whose invoice frequency ID lies between 110 and 170, is not
			// 115, and is not a monthly price, and whose rent period is 1 or 2. Their in-advance
			// weeks are snapped to ABS day 7, which counts as the last day of a week.
			if (getSettingOrModule().isCustomerBNL() &&
				(customer.getInvoiceFrequency().getID() >= 110 && customer.getInvoiceFrequency().getID() <= 170
				&& customer.getInvoiceFrequency().getID() != 115 && !isMonthlyPrice1(customer.getInvoiceFrequency().getID())
				&& (customer.getRentPeriod() == 1 || customer.getRentPeriod() == 2))
			)
			{

					int dayOfWeekStartDate = ABSUtil.getABSDayOfWeek(fromDateInAdvance);
					// A start date that is not on day 7 moves forward to the next day 7. A start
					// on ABS day 3, for example, moves 4 days ahead and takes the week number of
					// that date.
					if (dayOfWeekStartDate == 7) // sunday is the start date, include it in the period
						nextPeriodStartWeek = ABSUtil.getWeekNumber(fromDateInAdvance);
					else
						nextPeriodStartWeek = ABSUtil.getWeekNumber(ABSUtil.getDatePlusDays(fromDateInAdvance, 7 - dayOfWeekStartDate));
					
					int dayOfWeekEndDate = ABSUtil.getABSDayOfWeek(toDateInAdvance);
					// An end date that is not on day 7 moves back to the previous day 7. An end on
					// ABS day 3 moves back 3 days, so a partial last week is not counted.
					if (dayOfWeekEndDate == 7) // sunday is the end date, include it in the period
						nextPeriodEndWeek = ABSUtil.getWeekNumber(toDateInAdvance);
					else
						nextPeriodEndWeek = ABSUtil.getWeekNumber(ABSUtil.getDatePlusDays(toDateInAdvance, -dayOfWeekEndDate));
				}
			
			// The week count runs from the start week to the week of the last end-of-week before
			// the in-advance end date. It is computed apart from nextPeriodEndWeek, so the two can
			// differ.
			Date previousEndOfWeek  = ABSUtil.getPrevEndOfWeekBeforeDate(toDateInAdvance);
			int nextEndYear = ABSUtil.getYearNumberOfWeek(previousEndOfWeek);
			int nextEndWeek = ABSUtil.getWeekNumber(previousEndOfWeek);
			int noOfWeeksInBetween = ABSUtil.getNoWeeksInBetween(nextPeriodStartYear, nextPeriodStartWeek, nextEndYear, nextEndWeek);
			
			invoiceHeader.setNextPeriodStartWeek(nextPeriodStartWeek);
			invoiceHeader.setNextPeriodEndWeek(nextPeriodEndWeek);

			invoiceHeader.setNextPeriodNoWeeks(noOfWeeksInBetween);
		}
		try {
			// Looks for unprocessed notes in the header period. An IOException only prints its
			// stack trace, and the header is still returned.
			checkNotProcessedNotes(invoiceHeader.getCustomer(), invoiceHeader.getInvoiceBusinessUnit(), invoiceHeader.getStartDate(),invoiceHeader.getEndDate(),param.isPwbCustomers(),  param.isPwbClients(), false,parameters.isCustomerChanged());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A header without an invoice frequency falls back to the direct-invoice frequency of the
		// entities.
		if (invoiceHeader.getInvoiceFrequency() == null)
			invoiceHeader.setInvoiceFrequency(invoiceEntities.getDirectInvoiceFrequency());
		
		return invoiceHeader;
	}
	
	/**
	 * Validates the customer once per processing and logs the reason when it can't be invoiced.
	 */
	@Override
	protected boolean validateCustomerAndLogInfo(Customer po, Customer customer, Date invoiceDate) throws ServerArchipelException {

		
		// The flag makes this check run once per generator instance; later calls return true
		// without checking currencies or budgets again.
		if (isTheSameCustomer()) {
			return true;
		}
		setTheSameCustomer(true);
		
		// Every later step reads param, so this assignment must happen before line generation or
		// header creation.
		param = (InvoiceParametersForPeriodicalInvoiceDTO) globalParam;
		
		// Runs before the tax authority and currency data of the customer is loaded.
		pdCustomer.lockAndGetUpdateInfo(customer);
	
		// The state, city and county tax authorities are loaded only when the customer references
		// them.
		if (customer.getStates() != null)
		pdStates.loadInfo(customer.getStates());

		if (customer.getCityTaxAuthority() != null)
			pdCityCounty.load(customer.getCityTaxAuthority());

		if (customer.getCountyTaxAuthority() != null)
			pdCityCounty.load(customer.getCountyTaxAuthority());

		// The invoice type chosen here drives the rest of the run. Type 1 uses setRelatedDates for
		// the period, and type 4 uses the parameter dates and skips residential rent.
		parameters.setInvoiceType(param.getCutOffDate() != null ?  1 : 4);
											

		write_Message("Process customer: " + customer.getNumber());

		// Split levels 2 and 4 are only reported, and only on runs that include PWB customers.
		if (customer.getSplitInvoices() == 2 && param.isPwbCustomers())
			write_Message(", invoice will be splitted on cost center");
		else if (customer.getSplitInvoices() == 4 && param.isPwbCustomers())
			write_Message(", invoice will be splitted on cost center group");

		if (customer.isSplitInvoicesPerActivity())
			write_Message(", invoice will be splitted on activity");
		if (hasModule("INVOICECURRENCY")) {
			pdCurrency.load(customer.getCurrency());
		}
		
		try {
			// Garbage collection runs only when the entities ask for it, and any exception it
			// throws is only logged.
			if (invoiceEntities.isRunGarbageCollector()) 
				ABSUtil.runGC();
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}

		if (hasModule("INVOICECURRENCY")) {
			// A customer currency that differs from the currency of the plant's business unit
			// needs an exchange rate on the invoice date. Without one the customer is logged and
			// skipped with false.
			Currency plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(session.getCurrentBusinessUnit().getID());
			if (!plantCountryCurrency.equals(customer.getCurrency())) {
				ArrayList exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(customer
						.getCurrency().getID(), plantCountryCurrency.getID(), invoiceDate);
				if (exchangeRateValues.isEmpty()) {

					parentInvoiceGenerator.writeErrorLOG("No exchangeRate for plantCountryCurrency");

					addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, 
							customer.getNumber() +
							LOG_SEPARATOR + customer.getName() +	LOG_SEPARATOR +
							pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR +
							"No exchangeRate for currency", 3);
					parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
					return false;
				}
			}
			
			// The same check applies between the customer currency and a different invoice
			// currency, and a missing rate again skips the customer.
			if ( customer.getInvoiceCurrency() != null &&  !customer.getInvoiceCurrency().equals(customer.getCurrency()) ) {
				ArrayList exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(customer
						.getCurrency().getID(), customer.getInvoiceCurrency().getID(), invoiceDate);
				if (exchangeRateValues.isEmpty()) {

					parentInvoiceGenerator.writeErrorLOG("No exchangeRate for currency : " + customer.getInvoiceCurrency().getCode());

					addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, 
							customer.getNumber() +
							LOG_SEPARATOR + customer.getName() +	LOG_SEPARATOR +
							pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR +
							"No exchangeRate for currency", 3);
					parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
					return false;
				}
			}
		}

		// A customer split on cost centers, on a PWB run, that has a budget definition is refused.
		// setRelatedDates sets the budget flag when a definition covers the period.
		if(customer.getSplitInvoices() != 0 && param.isPwbCustomers() && customer.isCustomerBudgetDef()){
			write_processLOG("Customer is splitted on cost center and it has at least 1 active customer budget defined. " + res.getString("msgNoInvGen"));

			return false;
		}
		return true;
	}
	
	/**
	 * Returns the source rows for one named collection, using the current header period and the
	 * business-unit and activity filters.
	 */
	@Override
	protected Collection<?> collect(CustomerCollection name) throws ServerArchipelException {

		Customer customer = getParam().getCustomer();
		// Assigns param lazily when collect runs before validation has set it.
		if (param == null)
			param = (InvoiceParametersForPeriodicalInvoiceDTO) globalParam;
	
		Date invoiceDate = param.getInvoiceDate();
		boolean checkInvoicedBU = getSettingOrModule().isCheckInvoicedBU();
		int settingEmblemsOnSalesNote = getSettingOrModule().getSettingEmblemsOnSalesNote();
		boolean hasInvoicePerActivity = getSettingOrModule().hasModule("INVOICEPERACTIVITY");
		// When invoiced business units are not checked, -1 is passed as the unit filter.
		long invoiceBuId = checkInvoicedBU ? param.getInvoiceBU().getID() : -1;
		// The activity filter applies only under per-activity invoicing; otherwise null is passed
		// to the queries.
		ArrayList<CustomerActivities> custActivities = hasModule("INVOICEPERACTIVITY") && customer.isSplitInvoicesPerActivity()?
				getInvoiceEntities().getCustomerActivities() : null;
		int lossForPoolMethod = getSettingOrModule().getLossForPoolMethod();

		// Once the header exists its dates are used; before that, the period stored on the
		// entities.
		Date startDate = invoiceHeader != null ? invoiceHeader.getStartDate() : invoiceEntities.getStartDate();
		Date endDate = invoiceHeader != null ? invoiceHeader.getEndDate() : invoiceEntities.getEndDate();
		Date fromDateStartWeek  = invoiceHeader != null ?  startDate: null;
		// Without helper dates the default week window ends one day before it starts.
		Date toDateEndWeek = invoiceHeader != null ? ABSUtil.getDatePlusDays(startDate, -1)  : null;
		ArrayList helperDates = getInvoiceEntities().getHelperDates();
		// Helper dates widen the window to the full weeks of the period. For helper dates D, D+7
		// and D+14 it runs from D-6 to D+14.
		if(helperDates != null && !helperDates.isEmpty()){
			fromDateStartWeek = ABSUtil.getDatePlusDays((Date)helperDates.get(0), -6);
			toDateEndWeek = (Date)helperDates.get(helperDates.size() - 1);
		}
		Date toDateEndWeekMaxItem = toDateEndWeek;
		// Under BDE with no in-advance period, the max-item window ends at the header end date
		// when that date falls on or after the ABS day mapped from Java day 5. This case reads
		// invoiceHeader, so the header must exist by then.
		if (getSettingOrModule().hasModule("BDE") &&
				invoiceHeader.getNextPeriodStartDate() == null && ABSUtil.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSUtil.fromJavaToABSDayOfWeek(5))
				toDateEndWeekMaxItem = invoiceHeader.getEndDate();
		
		int clientInvoicedBasedOn = getSettingOrModule().getIntSystemSetting("CLIENTINVOICEDBASEDON");
		
		boolean usePrevSQ = false;
		
		
		// Either module makes client delivery notes and lines be read with the capped-client
		// queries.
		boolean customerIsCappedClientInvoice = hasModule("CAPPEDCLIENTINVOICES") || hasModule("CLIENTCEILINGAMOUNT");	
		switch(name){
			case DISTRIBUTIONPOINT:
				ArrayList distributionPoints = null;
					distributionPoints = (ArrayList) pdDistributionPoint
					.getAllActiveDistrbutionPointsForSelection(
							invoiceHeader.getCustomer().getID(), -1l, -1l, -1l, -1l,-1l, -1l,
							-1l, -1l);
				// Distribution points are sorted before they are returned, using
				// ComparatorDistributionPoint.
				Collections.sort(distributionPoints, new ComparatorDistributionPoint());
				return distributionPoints;
			
			case PLPC:
				ArrayList plpcLines = null;
				// Per-activity customers get PLPC lines filtered by activity and run to the
				// in-advance end date when one is set. Invoice frequency ID 5 reads by invoice
				// date alone, and every other case reads the period with the unit filter.
				if (hasModule("INVOICEPERACTIVITY") && customer.isSplitInvoicesPerActivity()){ 
					plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, startDate, 
							param.getFromDateInAdvance() != null ? param.getToDateInAdvance() : endDate,
									invoiceEntities.getPlantLanguage().getID(), invoiceBuId, 
									false, custActivities, endDate, false);
				}
				else if (param.getInvoiceFrequency() != null && param.getInvoiceFrequency().getID() == 5) {
					plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, invoiceDate, getInvoiceEntities().getPlantLanguage().getID());

				} 
				else { 
					plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, startDate, param.getFromDateInAdvance() != null ? param.getToDateInAdvance() : invoiceEntities.getEndDate(),
									invoiceEntities.getPlantLanguage().getID(), invoiceBuId);
				}
				// The PLPC lines are sorted with ComparatorPLPC in every branch before they are
				// returned.
				Collections.sort(plpcLines, new ComparatorPLPC());
				return plpcLines;
			case DELIVERYNOTE:
				ArrayList<ProductListPerCustomer> plpcLinesForDeliveryNotes = new ArrayList<>();
				ArrayList<PackingNote> deliveryNotes = null;
				CustomerInvoice_UtillityBean utility = Main.getBean(CustomerInvoice_UtillityBean.class);
				// Delivery notes depend on the PLPC collection. It is loaded through
				// getInitialCollection and used to prepare the note lines before the notes are
				// returned.
				deliveryNotes = utility.findDeliveryNotesToInvoice(this, invoiceHeader, custActivities);
				plpcLinesForDeliveryNotes.addAll((Collection<? extends ProductListPerCustomer>) getInitialCollection(CustomerCollection.PLPC));
				utility.prepareDeliveryNoteLines(this, plpcLinesForDeliveryNotes, deliveryNotes, true);
				return deliveryNotes;
			case CLIENTS:
				// With allClients both client number bounds become -1. The capped flag is true
				// only when the residential settings exist and their capped value is 1.
				return pdClient.getClientsToInvoice(customer.getID(), param.isAllClients() ? -1: param.getMinClientNo(), param.isAllClients() ? -1: param.getMaxClientNo(), customer.getCustomerResidentialSettings() != null ? customer.getCustomerResidentialSettings().getCappedClientInvoice() == 1 : false);
			case CLEANTICKET:
				// Clean tickets pass false and soil tickets pass true to the same weighing-ticket
				// lookup.
				return utilityBean.findWeighingTicketsToInvoice(this, customer, invoiceHeader.getInvoiceType(), false, 
						startDate, endDate, param.getInvoiceBU(), param.isTgForecastGen(), custActivities);
			case SOILTICKET:
				return utilityBean.findWeighingTicketsToInvoice(this, customer, invoiceHeader.getInvoiceType(), true, startDate, endDate, param.getInvoiceBU(), param.isTgForecastGen(), custActivities);
			case SQSTOCKCHARGE:
				return pdSQStockCharge.getLinesToInvoiceForCustomer(customer.getID(),invoiceBuId, 
						startDate, 
						endDate,
						custActivities);
			case COSTCENTERS:
				return pdCostCenter.getInfoCollection(customer.getID());
			case COSTCENTERGROUPS:
				return pdCostCenterGroup.getInfoCollection(customer.getID());
			case WERERINVENTORY_CREDITS:
				return pdWearerInventory.getAllWearerInventoriesWithCredits(customer.getID());
			case OLD_PLPC:
				
				ArrayList plpcLinesForWearerCharge = null;
				plpcLinesForWearerCharge = pdProductListPerCustomer.getPLPCForLossChargesToInvoice(customer, endDate, getInvoiceEntities().getPlantLanguage().getID(), custActivities);
				Collections.sort(plpcLinesForWearerCharge, new ComparatorPLPC());
				return plpcLinesForWearerCharge;
			case OLD_WEARERINV:
				
				return pdWearerInventory.getOldWearerInvOrWithReplacedItemsToInvoice(customer.getID(), endDate, getSettingOrModule().getWeeksWarnLossCharge(), custActivities);
			case CLIENTDELIVERYNOTE:
			
				// Capped customers use the capped query. The normal query also gets
				// clientInvoicedBasedOn from the CLIENTINVOICEDBASEDON system setting.
				if (customerIsCappedClientInvoice)
					return pdClientDeliveryNote.getNotInvoicedClientDelNotesForCappedClient(
							invoiceBuId, 
							customer.getID(), -1, 
							startDate, endDate, param.isTgForecastGen(), false);
				else
				return pdClientDeliveryNote.getNotInvoicedClientDelNotes(
						invoiceBuId, 
						customer.getID(), -1, 
						startDate, endDate, 0, param.isTgForecastGen(), 
						false, clientInvoicedBasedOn);
			case CLIENTDELIVERYNOTELINES:
			
				if (customerIsCappedClientInvoice)
					return pdClientDeliveryNoteLine.getNotInvoicedLinesForCappedClient(
							invoiceBuId, 
							customer.getID(), -1, 
							startDate, endDate, 
							param.isTgForecastGen(), clientInvoicedBasedOn);
				else 
				return pdClientDeliveryNoteLine.getNotInvoicedLines(
						invoiceBuId, 
						customer.getID(), -1, 
						startDate, endDate,  param.isTgForecastGen(), clientInvoicedBasedOn);
				
			case CLIENTDELNOTESPCHARGE:	
				
					// Reads special charges only for the notes gathered in
					// cDelNotesForCustomerSpCharges. Unless fillCDNForCustomerSpecialCharge ran
					// first, that list is empty.
					return pdClientDeliveryNoteSpecCharge.getLinesToInvoice(
						checkInvoicedBU ? param.getInvoiceBU() : null, cDelNotesForCustomerSpCharges, param.isTgForecastGen(),
						0);
				
			case CDNFORPRINTQUEUELABEL:
			// Label notes are read with the forecast flag off and the last flag on, unlike the
			// CLIENTDELIVERYNOTE read.
			if (customerIsCappedClientInvoice)
				return pdClientDeliveryNote.getNotInvoicedClientDelNotesForCappedClient(
						invoiceBuId,customer.getID(), -1, startDate, endDate, false, true);
			else
			return pdClientDeliveryNote.getNotInvoicedClientDelNotes(
					invoiceBuId, customer.getID(), -1, startDate, endDate, -1, false, true, clientInvoicedBasedOn);

			case PRINTLABELS:
				return pdPrintQueue.getLinesToInvoice(checkInvoicedBU ? param.getInvoiceBU() : null,
						customer,
						startDate, 
						endDate);
			case PRINTRESIDENTIALLABELS:
				// Residential labels depend on the CDNFORPRINTQUEUELABEL collection. A null result
				// there makes this collection null too.
				ArrayList cdnForPrintQueResLabel  = (ArrayList) getInitialCollection(CustomerCollection.CDNFORPRINTQUEUELABEL);
				if (cdnForPrintQueResLabel == null){
					return null;
				}

				// Only the notes that getCDNForLabels keeps are used for the residential
				// print-queue lines.
				ArrayList cDelNotesForLabels = getCDNForLabels(customerIsCappedClientInvoice,
						cdnForPrintQueResLabel);
				
				return pdPrintQueueResidential.getLinesToInvoice(
						checkInvoicedBU ? param.getInvoiceBU() : null,
						cDelNotesForLabels, param.isTgForecastGen());

			case UILOSSFORPOOL:
				// Loss and credit share one query. Whichever of the two collections is asked for
				// first fills the map, and the other reads its own key from it.
				if (uiLossCreditForPool == null  || uiLossCreditForPool.isEmpty())
					uiLossCreditForPool = (HashMap) pdUniqueItemLoss.getUniqueItemLossToInvoice(invoiceHeader.getCustomer().getID(),  startDate, endDate, lossForPoolMethod);
				return (Collection) (uiLossCreditForPool != null ? uiLossCreditForPool.get(Integer.valueOf(37)) : null);

			case UICREDITFORPOOL:
				if (uiLossCreditForPool == null  || uiLossCreditForPool.isEmpty())
					uiLossCreditForPool = (HashMap) pdUniqueItemLoss.getUniqueItemLossToInvoice(invoiceHeader.getCustomer().getID(),  startDate, endDate, lossForPoolMethod);
				return  (Collection) (uiLossCreditForPool != null ? uiLossCreditForPool.get(Integer.valueOf(38)) : null);
				
			case FINANCECHARGES:
				return pdFinanceCharge.getOutstandingFinanceChargesForCustomer(customer.getID(),false);
			case SQWEARERS:
				return pdSQWearer.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), invoiceBuId,
						fromDateStartWeek, toDateEndWeek
						);
			// All three SQ item names return the same lines, read over the week window with the
			// regular or combined subtypes.
			case SQITEMSOTHERS:
			case SQITEMSFOREMBLEM:	
			case SQITEMS:
				ArrayList sqSubTypesRegularOrCombined = getParam().getiLR_InvoiceEntities().getSqSubTypesRegularOrCombined();
			
				ArrayList<DTOSQItemsInCirculation> sqItemLines = pdSQItemInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), 
						checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, fromDateStartWeek, toDateEndWeek, -1, -1, sqSubTypesRegularOrCombined, custActivities);
				
				Date currentDate = new Date(System.currentTimeMillis());
				boolean directInvoiceAllServices = getInvoiceEntities().isDirectInvoiceAllServices();
				

				// Both flags need a header end date later than today. One week end between now and
				// that date sets the moved-route flag, more than one sets the other flag.
				boolean isRouteMovedToNextWeek = ABSUtil.getNoWeeksEndsInBetween(currentDate, invoiceHeader.getEndDate()) == 1
						&& ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), currentDate) > 0;
				boolean ismorethan1week = ABSUtil.getNoWeeksEndsInBetween(currentDate, invoiceHeader.getEndDate()) >1
						&& ABSUtil.compareSQLDates(invoiceHeader.getEndDate(), currentDate) > 0;
				
				// This only applies to direct invoicing of all services with no in-advance period.
				// More than one week ahead only writes a debug message.
				if(invoiceHeader.getNextPeriodEndDate() == null && directInvoiceAllServices ){
											
					if(ismorethan1week) {
						write_debugMessage(1, res.getString("msgMoreThan1Week"));
					}
					else if(isRouteMovedToNextWeek){
						// Lines of the two weeks before the header end date are read and
						// relabelled with the week and year of toDateEndWeek. They are then
						// appended, and the entities are told previous-week items were used.
						ArrayList<DTOSQItemsInCirculation> sqItemLinesPreviousWeek = pdSQItemInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), 
								checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, ABSUtil.getDatePlusWeeks(invoiceHeader.getEndDate(), -2), invoiceHeader.getEndDate(), -1, -1, sqSubTypesRegularOrCombined);
						
						// the lines of the previous week are counted as lines of the last week of the period
						int prevSQWeek = ABSUtil.getWeekNumber(toDateEndWeek);
						int prevSQYear = ABSUtil.getYearNumberOfWeek(toDateEndWeek);
						sqItemLinesPreviousWeek.stream().forEach(t-> t.getStatusQuoHeader().setWeek(prevSQWeek));
						sqItemLinesPreviousWeek.stream().forEach(t-> t.getStatusQuoHeader().setYear(prevSQYear));
						
						sqItemLines.addAll(sqItemLinesPreviousWeek);
						invoiceEntities.setUseSQItemFromPreviousWeek(true);		

					}
				}
				return sqItemLines;
			case EMBLEMHISTORY:
				return pdEmblemHistory.getLinesToInvoice(checkInvoicedBU ? param.getInvoiceBU() : null, customer, startDate, endDate, custActivities); 
			
			
			case SQITEMSINADVCANCE:
				// The in-advance read has no date window. It takes the last year and week of items
				// in circulation and the reference or regular subtypes, whichever
				// isUseReferenceSQItems selects.
				boolean useReference = getParam().getiLR_InvoiceEntities().isUseReferenceSQItems
						(this, invoiceHeader.getInvoiceBusinessUnit(), 
								startDate, endDate, false, invoiceHeader.getInvoiceFrequency());
				
			return pdSQItemInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), 
					checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, null, null, 
					getParam().getiLR_InvoiceEntities().getLastYearSQItemsInCirculation(),
					getParam().getiLR_InvoiceEntities().getLastWeekSQItemsInCirculation(),
					useReference ? 
							getParam().getiLR_InvoiceEntities().getSqSubTypesReferenceOrCombined() :
							getParam().getiLR_InvoiceEntities().getSqSubTypesRegularOrCombined(), 
									custActivities);
				
			case SQMAT:
			ArrayList sqMatInCirculationLines = null;
			sqSubTypesRegularOrCombined = getParam().getiLR_InvoiceEntities().getSqSubTypesRegularOrCombined();
			ArrayList sqSubTypesReferenceOrCombined = getParam().getiLR_InvoiceEntities().getSqSubTypesReferenceOrCombined();
				// Mats are read only when line type 1 is configured and the header has an
				// in-advance start; otherwise the collection is null.
				if (isInvoiceLineTypeDefined(1) && invoiceHeader.getNextPeriodStartDate() != null) {
					if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()){ 
						sqMatInCirculationLines =
								pdSQMatInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), 
								checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, 
								fromDateStartWeek, toDateEndWeek, -1, -1, sqSubTypesRegularOrCombined, custActivities);
					}
					else {
						sqMatInCirculationLines =
								pdSQMatInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), 
								checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, 
								fromDateStartWeek, toDateEndWeek, -1, -1, sqSubTypesRegularOrCombined);
						}
					// The debug line reports the week window, although the read itself uses
					// fromDateStartWeek and toDateEndWeek.
					write_debugMessage(3, "SQMatsInCirculationLines: " + sqMatInCirculationLines.size()
							+ " lines found, start date: " + fromDateStartWeek + " to date " + toDateEndWeek);
				}
				return sqMatInCirculationLines;
				
			case SQMATINADVANCE:
				boolean useReferenceSQMats = getParam().getiLR_InvoiceEntities().isUseReferenceSQItems(
						this, invoiceHeader.getInvoiceBusinessUnit(), 
						invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), usePrevSQ, invoiceHeader.getInvoiceFrequency());
					int lastYearSQMats = getParam().getiLR_InvoiceEntities().getLastYearSQMats();
					int lastWeekSQMats = getParam().getiLR_InvoiceEntities().getLastWeekSQMats();
					ArrayList sqMatInCirculationLinesForAdvance = null;
					sqSubTypesRegularOrCombined = getParam().getiLR_InvoiceEntities().getSqSubTypesRegularOrCombined();
					sqSubTypesReferenceOrCombined = getParam().getiLR_InvoiceEntities().getSqSubTypesReferenceOrCombined();
						// The same guard as SQMAT applies. Lines come from the last year and week
						// of mats rather than a date window.
						if (isInvoiceLineTypeDefined(1) && invoiceHeader.getNextPeriodStartDate() != null) {
							if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()){ 
								sqMatInCirculationLinesForAdvance = 
										pdSQMatInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), 
										checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, 
										null, null, lastYearSQMats, lastWeekSQMats, 
										useReferenceSQMats ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined, custActivities);
							}
							else {
								sqMatInCirculationLinesForAdvance = 
										pdSQMatInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), 
										checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1,
										null, null, lastYearSQMats, lastWeekSQMats, 
										useReferenceSQMats ? sqSubTypesReferenceOrCombined : sqSubTypesRegularOrCombined);
								}
							
							write_debugMessage(3, "SQMatsInCirculationLinesInAdvance: " + sqMatInCirculationLinesForAdvance.size()
									+ " lines found, start date: " + fromDateStartWeek + " to date " + toDateEndWeek);
						}

				return sqMatInCirculationLinesForAdvance;
			case SQSETS:
				ArrayList sqSetLines; 
				getParam().getiLR_InvoiceEntities().isUseReferenceSQItems
						(this, invoiceHeader.getInvoiceBusinessUnit(), 
								startDate, endDate, false, invoiceHeader.getInvoiceFrequency());
				// Sets are read over the week window, filtered by activity when the customer is
				// split per activity.
				if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity()){ 
					sqSetLines = pdSQSetInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), 
							checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1,
							fromDateStartWeek, toDateEndWeek, custActivities);
				}
				else {
					sqSetLines = pdSQSetInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), 
							checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1, 
							fromDateStartWeek, toDateEndWeek);
				}
				if (usePrevSQ && (sqSetLines == null || sqSetLines.size() == 0)){	
					sqSetLines = pdSQSetInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), 
							checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1,
							null, null, null);
				}
				
				else {
					write_debugMessage(3, "SQSetInCirculation: " + sqSetLines.size()
							+ " lines found, start date: " + fromDateStartWeek + " to date " + toDateEndWeek);		
				}
				return sqSetLines;
			case SQMAX:
				ArrayList<SQMaxItemInCirculation> sqMaxItemLines = null;
						// Max-item lines are read only with the BDE or RENTBASEDONMAX module and
						// line type 1. They use the max-item window end worked out above, and null
						// is returned otherwise.
						if ((getSettingOrModule().hasModule("BDE")
								|| getSettingOrModule().hasModule("RENTBASEDONMAX"))  && isInvoiceLineTypeDefined(1) 
								) {
							sqMaxItemLines = pdSQMaxItemInCirculation.getLinesToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), 
								checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit().getID() : -1,
								fromDateStartWeek, toDateEndWeekMaxItem, custActivities);
						write_debugMessage(3, "SQMaxItemInCirculationLines: " + 
											sqMaxItemLines.size() + " lines found, start date: " + 
												fromDateStartWeek + " to date " + toDateEndWeekMaxItem);
							}
				return sqMaxItemLines;
			case BUDGETS:
				return pdCustomerBudgetDefinition.getCustomerBudgetForInvoice(invoiceHeader.getCustomer().getID(), endDate);
		case SALES_CREDIT_NOTELINES:
		case WORKORDERSFORSALES:
			
			// With the TRADE module, sales lines come from sales-order work-order lines; otherwise
			// from sales and credit notes. Emblems on sales notes count only when the setting is
			// 1.
			if (getSettingOrModule().hasModule("TRADE"))
			{
				return pdWorkOrderLine.getLinesToInvoiceForSalesOrder(checkInvoicedBU ? param.getInvoiceBU() : null, 
						customer, -1, 
						settingEmblemsOnSalesNote == 1,
						custActivities,
						startDate, 
						endDate);
			}
			else {
				return pdWorkOrderLine.getLinesToInvoiceForSalesCreditNotes(checkInvoicedBU ? param.getInvoiceBU() : null,
						customer,
						startDate, 
						endDate, param.isTgForecastGen(), custActivities, (settingEmblemsOnSalesNote == 1));
			}
		case ISSUEHISTORY:
			// Issue history uses the EXPORTPROTEUS module flag as an extra query argument.
			return pdIssueHistory.getLinesToInvoice(checkInvoicedBU ? param.getInvoiceBU() : null,
					customer, 
					startDate, 
					endDate,
					custActivities, hasModule("EXPORTPROTEUS"));
		case RESTOCKINGLINES:
			// Restocking lines are out-of-circulation history with charge type 2, while remaining
			// value uses types 1, 4 and 3.
			return pdOutOfCirculationHistory.getLinesToInvoice(checkInvoicedBU ? param.getInvoiceBU() : null,
					customer, 
					startDate, 
					endDate,
					2,
					custActivities);
		case REPAIRLINES:
			return pdRepairHistory.getLinesToInvoice(
					checkInvoicedBU ? invoiceHeader.getInvoiceBusinessUnit() : null,
					customer, 
					startDate, 
					endDate,
					custActivities);
		case SQLEASEITEMSLINES:
			return pdSQLease.getLinesToInvoiceForCustomer(customer.getID(), invoiceBuId, startDate, endDate, custActivities);
		case WEARERINV_INACTIVE_PLPC:
			return pdWearerInventory.getWearerInvToInvoice(customer.getID(), endDate, 
					true, custActivities, true);
			
		case WEIGHINGCATEGORYPERCUSTOMER:			
			return pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, startDate, endDate, custActivities);
		case MISCLINES:
			return pdMiscellaneousCharge.getNotInvoicedLines(customer.getID(), 0, invoiceBuId, startDate, endDate);			
		case REMAINING_VALUE:
			ArrayList<Integer> allowedChargeTypes = new ArrayList<>();
			allowedChargeTypes.add(1);
			allowedChargeTypes.add(4);
			allowedChargeTypes.add(3);

			return pdOutOfCirculationHistory.getLinesToInvoice(checkInvoicedBU ? param.getInvoiceBU() : null,
					customer, 
					startDate, 
					endDate,
					allowedChargeTypes,
					custActivities);
		case SALESHISTORYLINES:
			ArrayList<GarmentSalesHistory> salesHistoryLines =  pdGarmentSalesHistory.getLinesToInvoice(checkInvoicedBU ? param.getInvoiceBU() : null,
					customer,
					startDate, 
					endDate,
					param.isTgForecastGen(),
					custActivities);
			// Sales history lines are sorted with ComparatorSalesHistoryLines before they are
			// returned.
			Collections.sort(salesHistoryLines, new ComparatorSalesHistoryLines());
			return salesHistoryLines;
		default:
			// Any collection name without a case here fails at once rather than returning an empty
			// result.
			throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + getClass().getName() + ".collect method");
		}
	}

	/**
	 * Keeps each distinct client delivery note at most once, deduplicated with contains. Capped
	 * customers keep every note; otherwise a note is kept only when its client's invoice category
	 * has invoiceLabels equal to 0.
	 */
	private ArrayList getCDNForLabels(boolean customerIsCappedClientInvoice,
			ArrayList cdnForPrintQueResLabel) {
		ArrayList cDelNotesForLabels = new ArrayList();
		for (final Iterator it = cdnForPrintQueResLabel.iterator(); it.hasNext();) {
			ClientDeliveryNote cdn = (ClientDeliveryNote) it.next();
			if (customerIsCappedClientInvoice && !cDelNotesForLabels.contains(cdn)){
				cDelNotesForLabels.add(cdn);
				continue;
			}
			if (!cDelNotesForLabels.contains(cdn) && 
					cdn.getClient().getBillingInfo().getInvoiceCategory().getInvoiceLabels() == 0){
				cDelNotesForLabels.add(cdn);
			}
		}
		return cDelNotesForLabels;
	}
	
	/**
	 * Gathers the notes, from both lines and headers, whose client's invoice category has an
	 * invoiceTo other than 1. Each note is added once, and the list is never cleared here, so
	 * repeated calls add to it.
	 */
	public void fillCDNForCustomerSpecialCharge(ArrayList<ClientDeliveryNote> cdnHeaders, ArrayList<ClientDeliveryNoteLine> cdnLines) {
		
		for (final Iterator it = cdnLines.iterator(); it.hasNext();) {
			ClientDeliveryNoteLine cdnl = (ClientDeliveryNoteLine) it.next();
			if (cdnl.getClientDeliveryNote().getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() !=  1 &&
					!cDelNotesForCustomerSpCharges.contains(cdnl.getClientDeliveryNote())){
				cDelNotesForCustomerSpCharges.add(cdnl.getClientDeliveryNote());
			}
		}
		
		for (final Iterator it = cdnHeaders.iterator(); it.hasNext();) {
			ClientDeliveryNote cdn = (ClientDeliveryNote) it.next();
			if (cdn.getClient().getBillingInfo().getInvoiceCategory().getInvoiceTo() !=  1 &&
					!cDelNotesForCustomerSpCharges.contains(cdn)){
				cDelNotesForCustomerSpCharges.add(cdn);
			}
		}
		
	}
	
	/**
	 * Nothing is updated here after an invoice is processed.
	 */
	@Override
	protected void updateProcessedCustomerCollection(
			InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities)
			throws ServerArchipelException {
	}

	/**
	 * Works out the type 1 invoice period and returns false when the customer must not be
	 * invoiced. The finally block stores the start date, end date and invoiceCustomer on the
	 * entities on every return path, the early false returns included.
	 */
	private boolean setRelatedDates(Customer customer, ArrayList custActivities, ArrayList customerActivities) throws ServerArchipelException {

		Date cutOffDate = param.getCutOffDate();
		// startDate stays null until the period start is worked out later in this method; the
		// previousIH comparison runs after that.
		Date startDate = null;
		Date endDate = null;
		boolean checkInvoicedBU = getSettingOrModule().isCheckInvoicedBU();
		boolean hasInvoicePerActivity = hasModule("INVOICEPERACTIVITY");
		boolean isInvoicedPerActivity = hasInvoicePerActivity && customer.isSplitInvoicesPerActivity();
		boolean invoiceCustomer = true;

		// get activities per period - start /end
		try { 
			write_Message("Process Activities for customer : " + customer.getNumber());
			
			// When the caller passes no activities, every activity invoiced by the run's business
			// unit is loaded.
			if (custActivities == null || custActivities.isEmpty()) {				
				custActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(customer.getID(), 
						param.getInvoiceBU().getID(), 
						null, -1, -1);
			}
			
			// Reads any invoice already made for the in-advance period, and the previous invoice,
			// using the activity filter only under per-activity invoicing.
			InvoiceHeader invoiceHeaderInAdvance =  pdInvoiceHeader.getGeneratedInvoiceInAdvance(customer.getID(), 
					checkInvoicedBU ? param.getInvoiceBU().getID() : -1, 
					param.getFromDateInAdvance(), param.getToDateInAdvance(), isInvoicedPerActivity ? custActivities : null);
			
			InvoiceHeader previousIH = pdInvoiceHeader.getPreviousGeneratedInvoice(
					customer.getID(),
					-1,
					null,
					false,
					checkInvoicedBU ? param.getInvoiceBU().getID() : -1,
					isInvoicedPerActivity? custActivities : null
							, true);
			
			invoiceEntities.setPreviousIH(previousIH);
			
			// Stops invoicing when an in-advance invoice already covers the requested in-advance
			// start date, unless the CORRECTIONSINVOICESINADVANCE module allows corrections. The
			// log text shows the end of that in-advance period.
			if (param.getFromDateInAdvance() != null && invoiceHeaderInAdvance != null && 
				invoiceHeaderInAdvance.getNextPeriodStartDate() != null && 
				invoiceHeaderInAdvance.getNextPeriodEndDate() != null &&
						!hasModule("CORRECTIONSINVOICESINADVANCE") &&
						(ABSUtil.compareSQLDates(param.getFromDateInAdvance(),invoiceHeaderInAdvance.getNextPeriodEndDate()) <=0)) {		
				write_processLOG(res.getString("msgNoInvGen") + " " + customer.getNumber()+ ","
						+ res.getString("msgRentInAdvStillB") + " "
						+ invoiceHeaderInAdvance.getNextPeriodEndDate());
				invoiceCustomer = false;
				// PWB client runs go on despite an existing in-advance invoice, with
				// invoiceCustomer false. Otherwise per-activity runs return false without a log
				// entry, and other runs log the customer first.
				if (!param.isPwbClients()) {
					if(hasInvoicePerActivity){
						return invoiceCustomer;
					}
					addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, 
							customer.getNumber() +
							LOG_SEPARATOR + customer.getName() +	LOG_SEPARATOR +
							pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR +
							res.getString("msgRentInAdvStillB") + " " +
							invoiceHeaderInAdvance.getNextPeriodEndDate() , 3);
					parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
					return false;
				}
			}

			boolean defaultBUisProcessBU = false;
			if (custActivities != null) {
				String activitiesCode = "";
				Date activityCutOffDate = null;
				for (final Iterator it = custActivities.iterator(); it.hasNext();) {
					
					CustomerActivities custActivity = (CustomerActivities) it.next();
					
					write_Message("Activities are separated on invoices : " + custActivity.isSeparateInvoice());						
					write_Message("Customer is split by reference : " + (customer.getSplitInvoices() == 5));

					// check if the activity is already invoiced till the cut off date
					if (custActivity.getCutOffDate() != null &&
							(param.isCalledFromCreateCorrectionInvoice() ?  
							 ABSUtil.compareSQLDates(custActivity.getCutOffDate(), cutOffDate) > 0	:
							 ABSUtil.compareSQLDates(custActivity.getCutOffDate(), cutOffDate) >= 0)) {							 
						if (hasModule("CORRECTIONSINVOICESINADVANCE") && 
								(invoiceHeaderInAdvance != null && invoiceHeaderInAdvance.getNextPeriodStartDate() == null || invoiceHeaderInAdvance == null ) &&
								param.getFromDateInAdvance() != null)
						{
							// The period then starts the day after the activity's cut-off, and the
							// in-arrear part of the period is skipped.
							cutOffDate = ABSUtil.getDatePlusDays(custActivity.getCutOffDate(), +1);
							startDate = cutOffDate;
							invoiceEntities.setDoNotProcessInArrearPeriod(true);
						}
						else if(!param.isGenerateRevenueInvoices() && isInvoicedPerActivity && param.getFromDateInAdvance() == null){
							if (custActivity.getCutOffDate() != null && ABSUtil.compareSQLDates(custActivity.getCutOffDate(), cutOffDate) >= 0) {
								activitiesCode = activitiesCode + (activitiesCode.equals("") ? "": ", ")+ custActivity.getActivity().getCode() ;
								if(activityCutOffDate == null )
									activityCutOffDate = custActivity.getCutOffDate();
							}
						}
						else if(!hasInvoicePerActivity || ABSUtil.compareSQLDates(custActivity.getCutOffDate(), cutOffDate) != 0 || param.getFromDateInAdvance() == null){
							// Runs that switch from in-advance to in-arrear don't stop here; every
							// other run logs the customer and returns false.
							if ((!param.isFromInAdvanceToInArrear())) {
							write_processLOG(res.getString("msgCustomerInvTill") + " " +
									custActivity.getCutOffDate() + "; " + res.getString("msgNoInvGen"));
							addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, 
									customer.getNumber() +
									LOG_SEPARATOR + customer.getName() +	LOG_SEPARATOR +
									pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR +
									res.getString("msgCustomerInvTill") + " " +
									custActivity.getCutOffDate() , 3);
							parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
							return false;
							}
						}
						
					} 
					ArrayList allProcessingBU = null;
					// Each activity maps to the processing business units of its customer activity
					// rows, one entry added per row.
					if (!invoiceEntities.getAllProcessingBUPerActivity().containsKey(custActivity.getActivity())) {
						allProcessingBU = new ArrayList();
					}
					else {
						allProcessingBU = (ArrayList) invoiceEntities.getAllProcessingBUPerActivity().get(custActivity.getActivity());
			}
					allProcessingBU.add(custActivity.getProcessBusinessUnit());

					if (!defaultBUisProcessBU && custActivity.getProcessBusinessUnit().getID() == customer.getDefaultBU().getID())
						defaultBUisProcessBU = true;
					
					invoiceEntities.getAllProcessingBUPerActivity().put(custActivity.getActivity(), allProcessingBU);
	
				}
				
				// Any collected activity code stops the customer with a process log message but no
				// not-invoiced log entry.
				if (!activitiesCode.equals("")) {
					write_processLOG(res.getString("msgActivitiesInvoicedTill1") +" "+ 
							activitiesCode + " "+ 
							res.getString("msgActivitiesInvoicedTill2") + " " +
							customer.getNumber() + " "+ 
							res.getString("msgActivitiesInvoicedTill3") +" "+ 
							activityCutOffDate + " "+
							res.getString("msgActivitiesInvoicedTill4"));
					return false;
				}

			} 
			
			if(startDate == null){
				// Without an earlier start, the period begins the day after the smallest
				// invoiced-till date of the activities. An invoiced-till day D gives a start of
				// D+1.
				Date minDate = utilityBean.calculateMinInvoicedTillDate(custActivities);
				if(minDate == null){
					// With no invoiced-till date, the start is the customer's active date. The
					// first activity without a cut-off date stops the customer, and it is counted
					// as not invoiced only without the per-activity module.
					startDate = customer.getDateActive();
					if (custActivities != null) {
						for (final Iterator it = custActivities.iterator(); it.hasNext();) {
							CustomerActivities custActivity = (CustomerActivities) it.next();
							
								
							if (custActivity.getCutOffDate() != null )
								continue;
							
							writeErrorLOG(res.getString("Customer") + " " + 
							customer.getNumber() + ":"+" "+ res.getString("msgActivity") + " "+ custActivity.getActivity().getCode() + " " +
							res.getString("msgNoCutOffDate") );
							if (!hasInvoicePerActivity) {
								addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, 
										customer.getNumber() +
										LOG_SEPARATOR + customer.getName() +	LOG_SEPARATOR +
										pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR +
										"No cut off date defined", 3);
								parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
					}
							return false;
						}
					}
				}
				else {
					write_debugMessage(1, res.getString("Customer") + " " + 
							customer.getNumber() + ":"+" "+ "Min Invoiced Till Date from Customer Activities" + minDate);

					// A correction run whose cut-off equals the smallest invoiced-till date starts
					// on that date rather than the day after.
					if (param.isCalledFromCreateCorrectionInvoice() &&
						ABSUtil.compareSQLDates(cutOffDate, minDate) == 0) {
						startDate = minDate;
					}
					else {
					startDate =  ABSUtil.getDatePlusDays(minDate, +1);
					}
				}
			}			
		
		
			// check if the previousIH is related to the previous invoice period
			if (previousIH != null && ABSUtil.compareSQLDates(previousIH.getNextPeriodEndDate(), startDate) < 0) {
				previousIH = null;
				invoiceEntities.setPreviousIH(previousIH);
			}
		
		    // Setting value 1 or 2, on a type 1 run, with an inactive date before the cut-off
		    // makes the period end at the inactive date. Every other case uses the rules below.
		    int inactiveCustSetting = getSettingOrModule().getIntSystemSetting("INVOICEINACTIVECUSTOMER");
			if (!(inactiveCustSetting == 2 ||
					inactiveCustSetting == 1) || parameters.getInvoiceType()==4 || ABSUtil.compareSQLDates(customer.getDateInactive(), cutOffDate) >=0)
				if (invoiceEntities.isDoNotProcessInArrearPeriod())
					endDate = ABSUtil.getDatePlusDays(cutOffDate, -1); //endDate can be same as start date
				else if(param.getFromDateInAdvance() != null && !getSettingOrModule().isInvoicePerActivity()){
					Date cutOffDateInadvance = ABSUtil.getDatePlusDays(param.getFromDateInAdvance(), -1);
					// With in-advance dates and no per-activity invoicing, the in-arrear part ends
					// the day before the in-advance start. It never ends before the start date.
					endDate = ABSUtil.compareSQLDates(cutOffDateInadvance, startDate) < 0 ? startDate:cutOffDateInadvance;				
				}
				else
					endDate = ABSUtil.compareSQLDates(cutOffDate, startDate) < 0 ? startDate : cutOffDate; //endDate can be same as start date
			else
				endDate = customer.getDateInactive();

			write_Message(res.getString("Invoice_Period_") + startDate + " / " + endDate);
			
			// Under per-activity invoicing a start after the end means the activity is already
			// invoiced past the chosen cut-off, so the customer is skipped.
			if(isInvoicedPerActivity && ABSUtil.compareSQLDates(startDate, endDate) > 0){
				write_processLOG(
						new StringBuilder().append(res.getString("Customer")).append(" ")
						.append(customer.getNumber())
						.append(":")
						.append(" ")
						.append(" is invoiced till ")
						.append(ABSUtil.getDatePlusDays(startDate, -1))
						.append(", but selected cut off date is ")
						.append(endDate)
						.append(": No invoice created! ")
						.toString());
				if (!hasInvoicePerActivity) {
					addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, 
							customer.getNumber() +
							LOG_SEPARATOR + customer.getName() +	LOG_SEPARATOR +
							pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR +
							"Wrong cut off date", 3);
					parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
				}
				return false;				
			}
			
			// Marks the customer as having a budget definition in the period;
			// validateCustomerAndLogInfo refuses cost-center-split PWB customers with this flag.
			if ((hasModule("TEXTILECONTROLLING") || hasModule("BUDGETMGMTINVOICING")) && isInvoiceLineTypeDefined(31)	&& 
					pdCustomerBudgetDefinition.existsCustomerBudgetDefForCust(customer.getID(), startDate, endDate)	)
				customer.setCustomerBudgetDef(true);
			
			// Correction runs skip the overlap check. Any invoice number above -1 means an invoice
			// already covers the period. When the in-arrear part is skipped, only the start date
			// is checked.
			if(!param.isCalledFromCreateCorrectionInvoice()){
			long existingInvoiceHeaderNr = 0;
			if(isInvoicedPerActivity){
				existingInvoiceHeaderNr = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(), 
						checkInvoicedBU ? param.getInvoiceBU().getID() : -1, 
						startDate, invoiceEntities.isDoNotProcessInArrearPeriod()? startDate: endDate, custActivities);
			}
			else {
				existingInvoiceHeaderNr = pdInvoiceHeader.existsGeneratedInvoice(customer.getID(), 
						checkInvoicedBU ? param.getInvoiceBU().getID() : -1, 
						startDate, invoiceEntities.isDoNotProcessInArrearPeriod()? startDate: endDate, null);
			}

			if (existingInvoiceHeaderNr > -1) {
				writeErrorLOG(res.getString("Customer") + " " + 
				customer.getNumber() + ","+ res.getString("no_invoice_created") + ","+
				res.getString("invoice_already") + ": " +
				existingInvoiceHeaderNr);
					invoiceCustomer = false;
					
					if (!param.isPwbClients() && !hasInvoicePerActivity) {
						addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, 
								customer.getNumber() +
								LOG_SEPARATOR + customer.getName()  +	LOG_SEPARATOR  +
								pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR +
								res.getString("invoice_already") , 3);
						parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
					}
					return invoiceCustomer;
				}
			}

				// Searches for invoices of this customer and business unit with the status-map
				// entry "1" and the invoice-type condition. Under per-activity invoicing the run
				// frequency is added as a further condition.
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("customer", 1, Long.valueOf(customer.getID()), 9);
				sc.addCondition("status", 1, Long.valueOf(((Status)invoiceEntities.getStatusInvoice().get("1")).getID()), 9);
				sc.addCondition("invoiceType", 2, Long.valueOf(2L), 9);
				sc.addCondition("invoiceBusinessUnit", 1, Long.valueOf(param.getInvoiceBU().getID()), 9);
				if (isInvoicedPerActivity) {
					sc.addCondition("invoiceFrequency", 1, Long.valueOf(param.getInvoiceFrequency().getID()), 9);					
				}
				
				boolean existNotFinalizedInvoice = pdInvoiceHeader.existsInvoice(sc);
				
				// The check is ignored once saveInvoiceHeaderAndLines has recorded a first invoice
				// for these entities.
				if (existNotFinalizedInvoice && invoiceEntities.getFirstInvoiceCreated() == null) {		
					writeErrorLOG(res.getString("msgNotFinalizedInvoices") + " " + res.getString("msgNoInvGenPerCust"));
					if (!hasInvoicePerActivity) {
						addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, 
								customer.getNumber() +
								LOG_SEPARATOR + customer.getName() +	LOG_SEPARATOR +
								pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR +
								res.getString("msgNotFinalizedInvoices"), 3);
						parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
					}
					invoiceCustomer = false;
					return invoiceCustomer;
				}

				// An unsettled credit on a credited restore invoice also stops the customer. It is
				// logged as not invoiced only on non-PWB-client runs without the per-activity
				// module.
				if(invoiceCustomer && pdInvoiceHeader.existsCreditedRestoreInvWithUnsettledCredit(customer.getID(), checkInvoicedBU ? param.getInvoiceBU().getID() : -1)){
					write_processLOG(res.getString("msgNoInvForCust")+ " " +
							customer.getNumber() +" ! \n" + 
							res.getString("msgTheCreditInv"));
					invoiceCustomer = false;
					if (!param.isPwbClients() && !hasInvoicePerActivity) {
						addToLog(parentInvoiceGenerator.logNotInvoicedCustomers, 
								customer.getNumber() +
								LOG_SEPARATOR + customer.getName() +	LOG_SEPARATOR +
								pdCustomer.getLastInvoiceDate(customer.getID()) + LOG_SEPARATOR +
								res.getString("msgTheCreditInv"), 3);
						parentInvoiceGenerator.incrementNoOfNotInvoicedCustomers();
					}
					return invoiceCustomer;
				}
		} finally{
			invoiceEntities.setStartDate(startDate);
			invoiceEntities.setEndDate(endDate);
			invoiceEntities.setInvoiceCustomer(invoiceCustomer);
			
		}

		invoiceEntities.setStartDate(startDate);
		invoiceEntities.setEndDate(endDate);
		invoiceEntities.setInvoiceCustomer(invoiceCustomer);

		return true;
	}
	
	

	/**
	 * Gets the customer's activities which are not invoiced until the cut of date and then splits in groups them
	 */
	public ArrayList getCustomerActivitiesForDifferentInvoice(ArrayList custActivities, InvoiceEntities invoiceEntities, Date fromDateInAdvance, InvoiceParametersForCustomerDTO custParams) throws ServerArchipelException{
		
		// The result is null unless the invoice type is 1 or revenue invoices are generated, and a
		// cut-off date or a split is found.
		boolean isInvoicedPerActivity = hasModule("INVOICEPERACTIVITY") && custParams.getCustomer().isSplitInvoicesPerActivity();
		// if activities are separated by invoices
		ArrayList customerActivitiesForDifferentInvoice = null; 
		Date cutOffDateCA = null;
		if (custParams.getInvoiceType() == 1 ||
				(
					globalParam!=null &&
					((InvoiceParametersForPeriodicalInvoiceDTO)globalParam).isGenerateRevenueInvoices()
					)
			) {
			// Activities are filtered by the run frequency only under per-activity invoicing;
			// otherwise -1 is passed.
			ArrayList customerActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(custParams.getCustomer().getID(),  
											((InvoiceParametersForPeriodicalInvoiceDTO)globalParam).getInvoiceBU().getID(), null, -1, isInvoicedPerActivity ? ((InvoiceParametersForPeriodicalInvoiceDTO)globalParam).getInvoiceFrequency().getID() :-1);
		// Rebuilds custActivities as [flag, activities]. The flag is true once any activity
		// includes non-activity charges, and false when none does. cutOffDateCA keeps the first
		// non-null cut-off seen before the loop ends or breaks.
		if(customerActivities != null ) {
			custActivities = new ArrayList();
			for (final Iterator it = customerActivities.iterator(); it.hasNext();) {
					CustomerActivities custActivity = (CustomerActivities) it.next();
					if (cutOffDateCA == null)
						cutOffDateCA = custActivity.getCutOffDate();
						if (custActivity.isIncludeNotActivityRelCharges()) {
							custActivities.add(custActivity.isIncludeNotActivityRelCharges());
							break;
						}
			}
			if (custActivities.isEmpty()){
				 custActivities.add(false);
			}
			custActivities.add(customerActivities); // for the common collection
		}
		// Reads the Boolean at index 0 back into includeNotRelatedCharge; it is false when no list
		// is given.
		includeNotRelatedCharge = (custActivities != null ? (boolean)custActivities.get(0) : false);

			// Splits only per-activity runs with a cut-off date and no in-advance start. The
			// iterator removal also shortens the list stored at index 1 of custActivities, since
			// both refer to the same object.
			if (isInvoicedPerActivity && fromDateInAdvance == null &&
					globalParam != null && 
					((InvoiceParametersForPeriodicalInvoiceDTO)globalParam).getCutOffDate() != null &&
					customerActivities != null && customerActivities.size()>0){
				
				customerActivitiesForDifferentInvoice = new ArrayList();
				ArrayList customerActivitiesCombinable = new ArrayList();
				ArrayList custActivitiesForDifferentInvoice = new ArrayList();
				// activities that are not invoiced separately are combined on one invoice
				for (final Iterator it = customerActivities.iterator(); it.hasNext();) {
					CustomerActivities custActivity = (CustomerActivities) it.next();
					if (!custActivity.isSeparateInvoice()) {
						customerActivitiesCombinable.add(custActivity);
						it.remove();	
					}
				}
					
				// Activities that are not invoiced separately share one [flag, activities] group
				// whose flag comes from verifyIncludeNotActivityRelated. For A separate and B, C
				// shared, the result is [[flagBC, [B, C]], [flagA, [A]]].
				if (customerActivitiesCombinable.size() > 0){
					custActivitiesForDifferentInvoice.add(0, verifyIncludeNotActivityRelated(customerActivitiesCombinable));
					custActivitiesForDifferentInvoice.add(1, customerActivitiesCombinable);
					customerActivitiesForDifferentInvoice.add(custActivitiesForDifferentInvoice);
				}
				
				
				for (final Iterator it = customerActivities.iterator(); it.hasNext();) {
					
					// Each remaining activity, all of them separate by now, gets its own group
					// carrying its own include flag.
					custActivitiesForDifferentInvoice = new ArrayList();
					CustomerActivities custActivity = (CustomerActivities) it.next();

					custActivitiesForDifferentInvoice.add(0, custActivity.isIncludeNotActivityRelCharges());
					
					ArrayList ca = new ArrayList();
					ca.add(custActivity);
					custActivitiesForDifferentInvoice.add(1, ca);
					customerActivitiesForDifferentInvoice.add(custActivitiesForDifferentInvoice);
				}
			}
			// Without a split, a found cut-off date yields one group holding the whole [flag,
			// activities] list.
			if (customerActivitiesForDifferentInvoice == null && cutOffDateCA != null) {
				customerActivitiesForDifferentInvoice = new ArrayList();
				customerActivitiesForDifferentInvoice.add(custActivities);
			}

		}
		return customerActivitiesForDifferentInvoice;
	}

	
	public boolean isIncludeNotRelatedCharge() {
		return includeNotRelatedCharge;
	}

	/**
	 * A null list counts as true and an empty one as false. Otherwise the result is true once any
	 * activity includes non-activity charges, and that activity is logged.
	 */
	private boolean verifyIncludeNotActivityRelated(ArrayList activityGroups){
		
		if (activityGroups == null)
				return true;
		if (activityGroups.size() <= 0)
			return false;
				
		for (final Iterator it = activityGroups.iterator(); it.hasNext();) {
			CustomerActivities cua = (CustomerActivities) it.next();
			if (cua.isIncludeNotActivityRelCharges() ) {
				write_processLOG( "Activity code : " + cua.getActivity().getCode() + " has includeNotActivityRelCharges = Y");
				return true;
			}
				
		}
		return false;
	}
	
	
	/**
	 * Each separately invoiced activity becomes its own group in input order, and all other
	 * activities share one group added last. For [A sep, B, C sep] the result is [[A], [C], [B]].
	 * An empty input returns null.
	 */
	private ArrayList createActivityGroups(ArrayList custActivities){
		ArrayList activityGroups = new ArrayList();
		ArrayList activityGroupNonSeparteInvoice = new ArrayList();
		if(custActivities == null || custActivities.size() == 0)
			return null;
		
		for (final Iterator it = custActivities.iterator(); it.hasNext();) {
			ArrayList activityGroupSeparteInvoice = new ArrayList();
			CustomerActivities cua = (CustomerActivities) it.next();
		
			if(cua.isSeparateInvoice()) {
				write_processLOG("Activity code : " + cua.getActivity().getCode() + " is separated invoiced");
				activityGroupSeparteInvoice.add(cua);
				activityGroups.add(activityGroupSeparteInvoice);
			}
			else {
				write_processLOG("Activity code : " + cua.getActivity().getCode() + " is not separated invoiced");
				activityGroupNonSeparteInvoice.add(cua);
			 }
		}
		
		if (activityGroupNonSeparteInvoice != null && activityGroupNonSeparteInvoice.size() > 0 )
			activityGroups.add(activityGroupNonSeparteInvoice);
	
		return activityGroups;
	}


	/**
	 * @return the theSameCustomer
	 */
	public boolean isTheSameCustomer() {
		
		return theSameCustomer;
	}

	/**
	 * @param theSameCustomer the theSameCustomer to set
	 */
	public void setTheSameCustomer(boolean theSameCustomer) {
		this.theSameCustomer = theSameCustomer;
	}

	/**
	 * Calculates the helper week dates and the visit dates of the invoice period.
	 */
	private void setHelperDatesAndVisitDates(Customer customer) {
		// Helper and visit dates are only computed when both period dates are known. collect uses
		// the helper dates to set its week window.
		if(invoiceEntities.getStartDate() != null && invoiceEntities.getEndDate() != null){
			ArrayList helperDates = null;
			// LLG companies use every occurrence of weekday 7 in the period; everyone else uses
			// the end-of-week dates of the period.
			if (getSettingOrModule().isForCompanyLLG()) {
				helperDates = ABSUtil.getWeekDayOccurrencesInInterval(invoiceEntities.getStartDate(), invoiceEntities.getEndDate(), 7);
			}
			else {
			helperDates = ABSUtil.calculateAllEndOfWeekDates(invoiceEntities.getStartDate(), invoiceEntities.getEndDate());
			}
			invoiceEntities.setHelperDates(helperDates);
			ArrayList visitDates = null;
			try {
				// A failure while computing deliveries is only printed. The visit dates then stay
				// null and the delivery count is 0.
				visitDates = utilityBean.calculateDeliveries(this, customer, invoiceEntities.getStartDate(), invoiceEntities.getEndDate());
			} catch (ServerArchipelException e) {
				e.printStackTrace();
			}
			invoiceEntities.setVisitDates(visitDates);

			int noOfDeliveries = 0;
			noOfDeliveries = visitDates == null? 0 : visitDates.size();
			
			write_debugMessage(1, "Number Of Weeks=" + helperDates.size());
			
			write_debugMessage(1, "Number Of Deliveries=" + noOfDeliveries);
			
			 // The number of visit dates is passed on as the delivery count in the customer
			 // parameters.
			 getParam().setNoOfDeliveries(noOfDeliveries);
		}
	}
}
