/*
 * Generates invoice lines one ProductListPerCustomer entry at a time. doGenerateDirectLines loads
 * the entry list once and sets up the run-wide data. For each entry it then resets the per-entry
 * invoice entities and loads the price, discount, special charges, standard delivery lines, tax
 * group and delivered amounts into protected fields. Last, it calls the abstract per-entry
 * doGenerateDirectLines that subclasses implement. Entries whose size definition code is not "*"
 * go first, then those with "*", then any extra entries from getDummyPLPCList. The protected
 * fields are state shared between these steps and the subclass, and hold the values of the entry
 * being processed; createEmptyPInvoiceLine gives subclasses a line prefilled with defaults and a
 * rounded amount.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractInvoiceLineGenerator_PLPCbased extends AbstractInvoiceLineGenerator {

	

	/**
	 * Entry list that drives the loop; it is loaded only while null, so a list set earlier by
	 * setOLDPlpcs or by a previous call is reused.
	 */
	protected ArrayList<ProductListPerCustomer> plpcs;
	protected ArrayList<WearerInventory> wearerInventoriesCopyForWash;
	protected ArrayList<StandardDeliveryLine> standardDeliveryLines;
	protected ArrayList<PackingNote> deliveryNotes;
	protected ArrayList<PackingNote> deliveryNotesWihoutLines;
	/**
	 * Per-entry amounts keyed by AMOUNTS, copied into the double fields below by
	 * initializePLPCData.
	 */
	protected HashMap<AMOUNTS, Double> deliveredAmounts;

	protected HashMap<SpecialCharge, Double> custSpecChargeAmounts;
	protected ArrayList<SpecialCharge> specialCharges;

	// calculation amounts
	protected double deliveredAmount;
	protected double autoReplaceAmount;
	protected double deliveredAmountCOG;
	protected double amountToMinus;
	protected double replaceAmount;
	protected double deliveredAmountIncludingNoCharge;
	protected double deliveredQtyPerInventory;

	protected Customer customer;
	/**
	 * Price and discount of the current entry; createEmptyPInvoiceLine takes its price as an
	 * argument but its discount percentage from this field.
	 */
	protected double price;
	protected double discount;
	protected boolean bExtend;
	protected boolean firstLineExtend;
	public static enum AMOUNTS {DELIVEREDAMOUNT, DELIVEREDAMOUNTCOG, REPLACEAMOUNT, REPLACEAMOUNTLOSS, AUTOREPLACEAMOUNT, DELIVEREDAMOUNTINCLUDINGNOCHARGE, DELIVEREDQTYPERINVENTORY, AMOUNTTOMINUS};

	protected String delSchemeCode = "";
	protected TaxGroup taxGroup;
	/**
	 * Bounds of the week that holds the invoice date, set by initializeMainData through ABSUtil.
	 */
	protected Date startDayOfWeek;
	protected Date endDayOfWeek;
	protected boolean isDeliveredQtyPerInventory;

	protected int invoiceInsuranceMethod;
	protected int bm2TemporaryStopRentSetting;

    boolean hasImageCare;
	boolean hasEasyCare;
	
	protected AbstractInvoiceLineGenerator_PLPCbased(int invoiceLineType, int lineSubType) {
		super(invoiceLineType, lineSubType);
	}

    
    @Override
    public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    	//To check if line type is defined in the parameters, skip otherwise
    	if (!isLineDefined()) {
        	// A generator whose line type is not defined for the run produces no lines and leaves
        	// plpcs unloaded.
        	return;
        }    
    	
    	custInvGen.write_debugMessage(2, "Generate lines : " + getClassName());
    	if (plpcs == null) {
    		plpcs = (ArrayList<ProductListPerCustomer>) custInvGen.getInitialCollection(CustomerCollection.PLPC);
      	}
    	//data used commonly
    	initializeMainData(invoiceHeader);
    	
    	//first the lines which have set Size Definition code, then the dummy one
    	for(ProductListPerCustomer plpc  : plpcs){
    		// The two passes use complementary tests on the same code, so every entry is processed
    		// exactly once.
    		if(!plpc.getSizeDefinition().getCode().equals("*")){
    			createDetailsAndGenerateDirectLines(invoiceHeader,plpc);
    		}
    	}
    	for(ProductListPerCustomer plpc  : plpcs){
    		if(plpc.getSizeDefinition().getCode().equals("*")){
    			createDetailsAndGenerateDirectLines(invoiceHeader,plpc);
    		}
    	}
    	
    	    	    	
    	// Extra entries are processed after both passes with the same per-entry steps and the same
    	// run-wide data.
    	ArrayList<ProductListPerCustomer> dummyPLPCs = getDummyPLPCList(invoiceHeader);
    	
    	if(dummyPLPCs != null && !dummyPLPCs.isEmpty())
    	{
	    	//process remaining delivery note lines and products which are not in PLPC
    		custInvGen.write_debugMessage(3,"Process  remaining delivery note lines and products which are not in PLPC");
			for(ProductListPerCustomer dummyPLPC : dummyPLPCs){
		    	createDetailsAndGenerateDirectLines(invoiceHeader,dummyPLPC);
			}
    	}
    	custInvGen.write_debugMessage(2, "End lines : " + getClassName()+"\n \n");
    }

    protected boolean isLineDefined() throws ServerArchipelException {
    	// Asks the invoice generator whether this generator's line type is set up for the current
    	// run.
    	return custInvGen.isInvoiceLineTypeDefined(invoiceLineType);
	}

	// no dummy PLPCs by default
	protected ArrayList<ProductListPerCustomer> getDummyPLPCList(	InvoiceHeader invoiceHeader) throws ServerArchipelException {
		return null;
	}

	private void createDetailsAndGenerateDirectLines(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) throws ServerArchipelException {
		// Per-entry sequence: log the entry, reset the invoice entities' per-entry state, reload
		// the entry fields, then hand the entry to the subclass.
		loggingPLPCDetails(invoiceHeader,plpc);
		invoiceEntities.resetInvoiceEntitiesFor_PLPC();
		//data used for each PLPC
		initializePLPCData(plpc, invoiceHeader);
		doGenerateDirectLines(plpc,invoiceHeader);
	}

	protected boolean initializePeriodicalMainData(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Default hook that does no work and reports success.
		return true;
	}
    
    public void setOLDPlpcs(InvoiceParametersForCustomerDTO param) throws ServerArchipelException {
    	// Replaces the entry list with the OLD_PLPC collection; called before
    	// doGenerateDirectLines, it makes that run use this list, because the PLPC list is loaded
    	// only while plpcs is null.
    	plpcs = (ArrayList<ProductListPerCustomer>) custInvGen.getInitialCollection(CustomerCollection.OLD_PLPC);
    }
    

	abstract protected String getClassName();

	protected void initializeMainData(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Runs once per doGenerateDirectLines call, before any entry: it reads the delivery notes,
		// customer and module settings that all entries share, and resets firstLineExtend and
		// delSchemeCode.
		deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		customer = invoiceHeader.getCustomer();
		firstLineExtend = true;
		delSchemeCode = "";
		startDayOfWeek = ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate());
		endDayOfWeek = ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate());
		// Customer special charge amounts are fetched once per run, for the customer and the
		// invoice date.
		custSpecChargeAmounts = (HashMap<SpecialCharge, Double>) invoiceEntities.getCustSpecChargeAmounts(customer, invoiceHeader.getInvoiceDate());
		hasImageCare = settingsAndModules.isModuleImageCare();
		hasEasyCare = settingsAndModules.isModuleEasyCare();
		invoiceInsuranceMethod = settingsAndModules.getInvoiceInsuranceMethod();
		bm2TemporaryStopRentSetting = settingsAndModules.getBm2TemporaryStopRentSetting();
	}
	/**
	 * Initialise the data for the current PLPC
	 */
	private void initializePLPCData(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader)  throws ServerArchipelException{
		// bExtend is reset to true for each entry, unlike in the wash-price variant below.
		bExtend = true;
		price = plpc.getCurrentPriceValue(2);
		discount = plpc.getCurrentDiscountValue(2);
		specialCharges = invoiceEntities.getSpecialCharges(custInvGen, invoiceHeader, plpc); 
		standardDeliveryLines = invoiceEntities.getStandardDeliveryLines(custInvGen, invoiceHeader, plpc);
		// True only when the delivered-quantity-per-inventory module is on, the product's
		// merchandise type is 2, the billing method is 1 and the entry changes per week.
		isDeliveredQtyPerInventory = settingsAndModules.isModuleDeliveredQtyPerInventory() && plpc.getProduct().getTypeOfMerchandise() == 2 && plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek();
		// The utility bean is fetched from the container on first use and reused for later
		// entries.
		if(iL_UtilityBean == null){
			iL_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
		}
		taxGroup = iL_UtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, 2,plpc.getProduct().getID());
		
		// Each of the seven amounts read below must be present in the map, because unboxing a
		// missing Double throws NullPointerException.
		deliveredAmounts = invoiceEntities.getCalculatedAmounts_perPLPC(custInvGen, deliveryNotes,plpc);
		deliveredAmount = deliveredAmounts.get(AMOUNTS.DELIVEREDAMOUNT);
		autoReplaceAmount = deliveredAmounts.get(AMOUNTS.AUTOREPLACEAMOUNT);
		deliveredAmountCOG = deliveredAmounts.get(AMOUNTS.DELIVEREDAMOUNTCOG);
		amountToMinus = deliveredAmounts.get(AMOUNTS.AMOUNTTOMINUS);
		replaceAmount = deliveredAmounts.get(AMOUNTS.REPLACEAMOUNT);
		deliveredAmountIncludingNoCharge = deliveredAmounts.get(AMOUNTS.DELIVEREDAMOUNTINCLUDINGNOCHARGE);
		deliveredQtyPerInventory = deliveredAmounts.get(AMOUNTS.DELIVEREDQTYPERINVENTORY);
	}

	/**
	 * Initialise the data for the current PLPC
	 */
	private void initializePLPCWashPriceDates(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader)  throws ServerArchipelException{
			// Loads the same per-entry data as initializePLPCData, except that bExtend keeps its
			// current value.
			price = plpc.getCurrentPriceValue(2);
			discount = plpc.getCurrentDiscountValue(2);
			specialCharges = invoiceEntities.getSpecialCharges(custInvGen, invoiceHeader, plpc);
			standardDeliveryLines = invoiceEntities.getStandardDeliveryLines(custInvGen, invoiceHeader, plpc);
			isDeliveredQtyPerInventory = settingsAndModules.isModuleDeliveredQtyPerInventory() && plpc.getProduct().getTypeOfMerchandise() == 2 && plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek();
			if(iL_UtilityBean == null){
				iL_UtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
			}
			taxGroup = iL_UtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, 2,plpc.getProduct().getID());
			
			deliveredAmounts = invoiceEntities.getCalculatedAmounts_perPLPC(custInvGen, deliveryNotes,plpc);
			deliveredAmount = deliveredAmounts.get(AMOUNTS.DELIVEREDAMOUNT);
			autoReplaceAmount = deliveredAmounts.get(AMOUNTS.AUTOREPLACEAMOUNT);
			deliveredAmountCOG = deliveredAmounts.get(AMOUNTS.DELIVEREDAMOUNTCOG);
			amountToMinus = deliveredAmounts.get(AMOUNTS.AMOUNTTOMINUS);
			replaceAmount = deliveredAmounts.get(AMOUNTS.REPLACEAMOUNT);
			deliveredAmountIncludingNoCharge = deliveredAmounts.get(AMOUNTS.DELIVEREDAMOUNTINCLUDINGNOCHARGE);
			deliveredQtyPerInventory = deliveredAmounts.get(AMOUNTS.DELIVEREDQTYPERINVENTORY);
		
	}
	
	//Initial Direct Line
	protected InvoiceLineProduct createEmptyPInvoiceLine(InvoiceLineType lineType, Object object, String description,
			InvoiceHeader invoiceHeader, double price, int billedQty, boolean firstLineExtend, String code,
			HashMap<SpecialCharge, Double> custSpecChargeAmounts, long processBU_ID) throws ServerArchipelException {
		// Builds a line of this generator's own line type, with product, size, finishing, grouping
		// and tax references left null and quantities and adjustments zeroed, then applies the
		// current entry's special charges.
		InvoiceLineProduct invoiceLine = new InvoiceLineProduct();
		
		//initializing invoice
		invoiceLine.setInvoiceHeader(invoiceHeader);
		invoiceLine.setLineNumber(0);
		
		//setting InvoiceLineType
		InvoiceLineType invLineType = new InvoiceLineType(invoiceLineType);
		// The line type's details are loaded before it is attached, because subjectToMinimum below
		// reads isIncludeInMinimumCalc from it.
		pdInvoiceLineType.loadInfo(invLineType);
		invoiceLine.setInvoiceLineType(invLineType);
		invoiceLine.setInvoiceLineSubType(0L);
		
		
		invoiceLine.setProduct(null);
		invoiceLine.setSizeDefinition(null);
		invoiceLine.setFinishingMethod(null);
		invoiceLine.setWearerEmployment(null);
		invoiceLine.setWeighingCategory(null);
		invoiceLine.setCode(code);
		invoiceLine.setDescription(description);
		invoiceLine.setDeliveredQty(-999);
		invoiceLine.setBilledQty(billedQty);
		invoiceLine.setInventoryQty(0);
		invoiceLine.setInvoiceQtyColumn(0L);
		invoiceLine.setAdjustmentBilledQty(0);
		invoiceLine.setAdjustmentPrice(0);
		invoiceLine.setAdjustmentAmount(0);
		
		invoiceLine.setAdjustmentReason(null);
		invoiceLine.setSubjectToMinimum((invoiceLine.getInvoiceLineType().isIncludeInMinimumCalc()));
		invoiceLine.setBillingMethod(0);
		invoiceLine.setSoilCountMethod(0);
		invoiceLine.setSoilQuantity(0L);
		invoiceLine.setAbusedQuantity(0L);
		invoiceLine.setProductGroup(null);
		invoiceLine.setTurnoverGroup(null);
		invoiceLine.setTaxGroup(null);
		invoiceLine.setExtend(true);
		invoiceLine.setPrice(price);
		invoiceLine.setDiscountPercentage(discount);
		
		invoiceLine.setGenerated(true);
		
		//setting amount
				double notRoundAmount = 0;
				// A price of -999 leaves the amount at 0. Otherwise amount = billedQty × price ×
				// (100 − discount) / 100 before rounding, e.g. 3 × 9.99 × 85 / 100 = 25.4745,
				// which becomes 25.47 with two invoice decimals.
				if (invoiceLine.getPrice() != -999) {
					//get not rounded value to avoid rounding mistake
					notRoundAmount = ((invoiceLine.getBilledQty() * invoiceLine
							.getPrice()) * (100 - invoiceLine
							.getDiscountPercentage())) / 100;
				}
				//round the amount respecting invoice currency decimals
				invoiceLine.setAmount(ABSUtil
						.round(notRoundAmount, invoiceHeader
								.getCurrency().getInvoiceAmountDecimals()));
				// The processing business unit is a new BusinessUnit built from the given ID
				// alone.
				invoiceLine.setProcessingBusinessUnit(new BusinessUnit(
						processBU_ID));
				
				// Uses the specialCharges field of the current entry together with the amounts
				// passed in; iL_UtilityBean must already be set, as initializePLPCData ensures.
				iL_UtilityBean.addSpecialChargesToInvLine(invoiceLine, specialCharges, custSpecChargeAmounts);
		return invoiceLine;
		
	}
	
	abstract protected void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	protected void createListsAndLinesForAllPLPCs(ArrayList<ProductListPerCustomer> plpcLines,
			InvoiceEntities invoiceEntities, InvoiceHeader invoiceHeader,
			InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO, ArrayList<?> deliveryNotes) throws ServerArchipelException {
		
	}
	
	protected void loggingEUPLPCDetails(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) {
		// Writes one level-2 debug line with the entry's product, size definition and finishing
		// codes plus its billing, date, inventory and depreciation values; product, size
		// definition and finishing method must be non-null.
		custInvGen.write_debugMessage(2,"PROCESS "
				+ plpc.getProduct().getCode() 
				+ ", "
				+ plpc.getSizeDefinition().getCode() 
				+ ", " 
				+ plpc.getFinishingMethod().getCode() 
				+ ", " 
				+ "billingMeth=" 
				+ plpc.getBillingMethod() 
				+ ", "
				+ "dateActive=" 
				+ plpc.getDateActive() 
				+ ", "
				+ "dateInactive=" 
				+ plpc.getDateInactive() 
				+ ", " 
				+ "merchType=" 
				+ plpc.getProduct().getTypeOfMerchandise() 
				+ ", " 
				+ "changesPerWeek=" 
				+ plpc.isChangesPerWeek() 
				+ ", " 
				+ "invBillingType=" 
				+ plpc.getInventoryBillingType() 
				+ ", " 
				+ "invInCirc=" 
				+ plpc.getInventoryInCirc()
				+ ", "
				+ "qtyReturned=" + plpc.getQuantityReturned()
				+ ", percAfterDepreciation =" + plpc.getPercentageAfterDepreciation()
				+ ", chargeRentNoReturnPoolAfterWeeks =" + plpc.getChargeRentNoReturnPoolAfterWeeks());
	}

	
	
}
