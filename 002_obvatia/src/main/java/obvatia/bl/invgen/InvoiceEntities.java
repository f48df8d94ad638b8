package obvatia.bl.invgen;

import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.bl.Main;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDARTransactionType;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.plant.IPDPlant;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.ProcessedCustomerCollections;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;

public class InvoiceEntities extends ProcessedCustomerCollections {

	private static final long serialVersionUID = 1L;

	private HashSet<Object> activitiesNotInvoiced;
	private final HashMap allProcessingBUPerActivity = new HashMap();
	private java.util.Hashtable allInventoryCategory;
	private int lastLineNumber;
	private final HashMap<Long, Product> products = new HashMap<>();
	private final HashMap<Long, SizeDefinition> sizeDefinitions = new HashMap<>();
	private final HashMap<Long, FinishingMethod> finishingMethods = new HashMap<>();
	private Client client;
	private boolean correctionInvoice;
	private boolean createTaxInvoiceLines;
	private ArrayList customerActivities;
	private ArrayList deliveryDatesAlreadyInvoicedForSC;
	private boolean directInvoiceAllServices;
	private boolean doNotProcessInArrearPeriod;
	private java.sql.Date endDate;
	public InvoiceHeader firstInvoiceCreated;
	private boolean fromInAdvToInArrear;
	private ArrayList helperDates;
	private ARTransactionType invARTransactionType;
	private ArrayList invoiceCreated;
	private boolean invoiceCustomer;
	/** the frequency of direct invoices: 0, or 5 for direct invoices of all services */
	private InvoiceFrequency invoiceFrequency = new InvoiceFrequency(0L);
	private Map<Integer, InvoiceLineType> invoiceLineTypes;
	private int[] invoiceLineSequences;
	private ArrayList<Object> packingNotesAlreadyInvoicedForSC = new ArrayList<>();
	private Language plantLanguage;
	private InvoiceHeader previousIH;
	private ProcessedCustomerCollections processedInvoiceEntities;
	private boolean runGarbageCollector;
	private boolean simulationJob;
	private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm;
	private boolean skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	private boolean skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	private java.sql.Date startDate;
	private HashMap<String, Status> statusInvoice;
	private HashMap<String, Status> statusWeighingTicket;
	private TurnoverGroup tgCreditSqueeze;
	private boolean update;
	private boolean useSQItemFromPreviousWeek;
	private ArrayList visitDates;
	/** the customer's wearer inventories under a temporary rent stop on the invoice date: no rent is charged for them */
	private ArrayList<Long> rentStoppedWearerInventoryIDs = new ArrayList<>();
	private ArrayList custSpecialCharges;
	private long custSpecialChargesCustomerID;
	private ArrayList<SpecialCharge> plpcSpecialCharges;
	private long plpcSpecialChargesID;
	private boolean plpcSpecialChargesLoaded;

	public InvoiceEntities() {
	}

	public HashSet<Object> getActivitiesNotInvoiced() {
		return activitiesNotInvoiced;
	}

	public void setActivitiesNotInvoiced(HashSet<Object> activitiesNotInvoiced) {
		this.activitiesNotInvoiced = activitiesNotInvoiced;
	}

	/** the processing business units per activity, filled while the customers are processed */
	public HashMap getAllProcessingBUPerActivity() {
		return allProcessingBUPerActivity;
	}

	/** the inventory categories used for invoicing of the customer (capped client invoices) */
	public java.util.Hashtable getAllInventoryCategory() {
		return allInventoryCategory;
	}

	public void setAllInventoryCategory(java.util.Hashtable allInventoryCategory) {
		this.allInventoryCategory = allInventoryCategory;
	}

	/** the next line number of the customer's invoice: one more than the last one handed out */
	public int getAndIncrementLastLineNumber() {
		return ++lastLineNumber;
	}

	/**
	 * The quantities of the delivery note lines of the product list entry (product or its
	 * substitute, size, "*" or substitute size, finishing method), as the old mechanism counts
	 * them: the billable delivered quantity is the delivered one less the no-charge, free clean
	 * change and clean load quantities; AMOUNTTOMINUS is that difference.
	 */
	public HashMap<AMOUNTS, Double> getCalculatedAmounts_perPLPC(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, ArrayList<PackingNote> arrayList, ProductListPerCustomer productListPerCustomer) {
		ProductListPerCustomer plpc = productListPerCustomer;
		double delivered = 0, deliveredAll = 0, cog = 0, replace = 0, replaceLoss = 0, autoReplace = 0;
		for (PackingNote packingNote : arrayList == null ? new ArrayList<PackingNote>() : arrayList) {
			if (packingNote.getAllPackingNoteLines() == null) {
				continue;
			}
			for (Object o : packingNote.getAllPackingNoteLines()) {
				PackingNoteLine pnLine = (PackingNoteLine) o;
				if ((plpc.getProduct().getID() == pnLine.getProduct().getID() || plpc.getProduct().getID() == pnLine.getSubstituteProductID())
						&& (plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID() || plpc.getSizeDefinition().getCode().equals("*")
								|| plpc.getSizeDefinition().getID() == pnLine.getSubstituteSizeID())
						&& plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID()) {
					deliveredAll += pnLine.getDeliveredAmount();
					delivered += pnLine.getDeliveredAmount() - pnLine.getNoChargeFirstIssue() - pnLine.getNoChargeActiveSeason()
							- pnLine.getNoChargeFirstIssueCog() - pnLine.getNoChargePrevRejected() - pnLine.getNoChargePrevShortage()
							- pnLine.getQtyFreeCleanChange() - pnLine.getNoChargeGDDeliveryForPool() - pnLine.getNoChargeGDDeliveryForPoolCOG()
							- pnLine.getCleanLoadQty();
					cog += pnLine.getDeliveredCogQty() - pnLine.getNoChargeFirstIssueCog() - pnLine.getNoChargePrevRejected()
							- pnLine.getNoChargePrevShortage();
					replace += pnLine.getReplacementQty();
					replaceLoss += pnLine.getReplacementLossQty();
					autoReplace += pnLine.getAutoReplacementQty();
				}
			}
		}
		HashMap<AMOUNTS, Double> amounts = new HashMap<>();
		amounts.put(AMOUNTS.DELIVEREDAMOUNT, delivered);
		amounts.put(AMOUNTS.DELIVEREDAMOUNTINCLUDINGNOCHARGE, deliveredAll);
		amounts.put(AMOUNTS.AMOUNTTOMINUS, deliveredAll - delivered);
		amounts.put(AMOUNTS.DELIVEREDAMOUNTCOG, cog);
		amounts.put(AMOUNTS.REPLACEAMOUNT, replace);
		amounts.put(AMOUNTS.REPLACEAMOUNTLOSS, replaceLoss);
		amounts.put(AMOUNTS.AUTOREPLACEAMOUNT, autoReplace);
		// the quantity per inventory is the billable delivered quantity of the entry
		amounts.put(AMOUNTS.DELIVEREDQTYPERINVENTORY, delivered);
		return amounts;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public boolean isCorrectionInvoice() {
		return correctionInvoice;
	}

	public void setCorrectionInvoice(boolean correctionInvoice) {
		this.correctionInvoice = correctionInvoice;
	}

	public boolean isCreateTaxInvoiceLines() {
		return createTaxInvoiceLines;
	}

	public void setCreateTaxInvoiceLines(boolean createTaxInvoiceLines) {
		this.createTaxInvoiceLines = createTaxInvoiceLines;
	}

	/** the customer's special charges with the amount of each that is active on the date */
	public Object getCustSpecChargeAmounts(Customer customer, Date date) throws ServerArchipelException {
		HashMap<SpecialCharge, Double> amounts = new HashMap<>();
		java.sql.Date day = date == null ? null : new java.sql.Date(date.getTime());
		for (Object o : getCustomerSpecialCharges(customer.getID())) {
			SpecialCharge specialCharge = (SpecialCharge) o;
			amounts.put(specialCharge, specialCharge.getActiveAmount(day));
		}
		return amounts;
	}

	/** the customer's special charges, loaded once per customer */
	private ArrayList getCustomerSpecialCharges(long customerID) throws ServerArchipelException {
		if (custSpecialCharges == null || custSpecialChargesCustomerID != customerID) {
			ArrayList loaded = Main.getBean(IPDCustomerSpecialCharge.class).loadAll(customerID, false, false, true);
			custSpecialCharges = loaded != null ? loaded : new ArrayList();
			custSpecialChargesCustomerID = customerID;
		}
		return custSpecialCharges;
	}

	public ArrayList getCustomerActivities() {
		return customerActivities;
	}

	public void setCustomerActivities(ArrayList customerActivities) {
		this.customerActivities = customerActivities;
	}

	public void setDeliveryDatesAlreadyInvoicedForSC(ArrayList deliveryDatesAlreadyInvoicedForSC) {
		this.deliveryDatesAlreadyInvoicedForSC = deliveryDatesAlreadyInvoicedForSC;
	}

	public boolean isDirectInvoiceAllServices() {
		return directInvoiceAllServices;
	}

	public void setDirectInvoiceAllServices(boolean directInvoiceAllServices) {
		this.directInvoiceAllServices = directInvoiceAllServices;
	}

	public InvoiceFrequency getDirectInvoiceFrequency() {
		return invoiceFrequency;
	}

	public boolean isDoNotProcessInArrearPeriod() {
		return doNotProcessInArrearPeriod;
	}

	public void setDoNotProcessInArrearPeriod(boolean doNotProcessInArrearPeriod) {
		this.doNotProcessInArrearPeriod = doNotProcessInArrearPeriod;
	}

	public java.sql.Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate == null ? null : new java.sql.Date(endDate.getTime());
	}

	/**
	 * The one instance of the finishingmethod kept for the run: the given one the first time its ID is
	 * asked for, the kept one later (null stays null).
	 */
	public FinishingMethod getFinishingMethodFromList(FinishingMethod finishingMethod) {
		if (finishingMethod == null) {
			return null;
		}
		FinishingMethod kept = finishingMethods.putIfAbsent(finishingMethod.getID(), finishingMethod);
		return kept != null ? kept : finishingMethod;
	}

	public InvoiceHeader getFirstInvoiceCreated() {
		return firstInvoiceCreated;
	}

	public void setFirstInvoiceCreated(InvoiceHeader firstInvoiceCreated) {
		this.firstInvoiceCreated = firstInvoiceCreated;
	}

	public boolean isFromInAdvToInArrear() {
		return fromInAdvToInArrear;
	}

	public ArrayList getHelperDates() {
		return helperDates;
	}

	public void setHelperDates(ArrayList helperDates) {
		this.helperDates = helperDates;
	}

	/** the AR transaction type of invoices (debit, number 1), loaded the first time */
	public ARTransactionType getInvARTransactionType() {
		if (invARTransactionType == null) {
			invARTransactionType = (ARTransactionType) load(() -> Main.getBean(IPDARTransactionType.class).getARTransactionType("D", 1));
		}
		return invARTransactionType;
	}

	public ArrayList getInvoiceCreated() {
		return invoiceCreated;
	}

	public boolean isInvoiceCustomer() {
		return invoiceCustomer;
	}

	public void setInvoiceCustomer(boolean invoiceCustomer) {
		this.invoiceCustomer = invoiceCustomer;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	/** the plant's invoice line types per type number, loaded the first time */
	public Map<Integer, InvoiceLineType> getInvoiceLineTypes() {
		if (invoiceLineTypes == null) {
			InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
			invoiceLineTypes = load(() -> utilityBean.retrievePlantInvoiceLineTypes(utilityBean.getAllPlantInvoiceLineTypes()));
		}
		return invoiceLineTypes;
	}

	public ArrayList<Object> getPackingNotesAlreadyInvoicedForSC() {
		return packingNotesAlreadyInvoicedForSC;
	}

	public void setPackingNotesAlreadyInvoicedForSC(ArrayList<Object> packingNotesAlreadyInvoicedForSC) {
		this.packingNotesAlreadyInvoicedForSC = packingNotesAlreadyInvoicedForSC;
	}

	/** the plant's sequence number of each invoice line type (by type number), loaded the first time */
	public int[] getInvoiceLineSequences() {
		if (invoiceLineSequences == null) {
			InvoiceUtilityBean utilityBean = Main.getBean(InvoiceUtilityBean.class);
			invoiceLineSequences = utilityBean.retrievePlantInvoiceLineSequences(load(() -> utilityBean.getAllPlantInvoiceLineTypes()));
		}
		return invoiceLineSequences;
	}

	/** the language of the plant of the session's business unit */
	public Language getPlantLanguage() {
		if (plantLanguage == null) {
			obvatia.bl.plant.Plant plant = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
			// the session's business unit may carry its plant by ID only
			if (plant.getLanguage() == null)
				load(() -> { Main.getBean(IPDPlant.class).loadInfo(plant); return plant; });
			plantLanguage = plant.getLanguage();
		}
		return plantLanguage;
	}

	public void setPreviousIH(InvoiceHeader previousIH) {
		this.previousIH = previousIH;
	}

	/** the lines and notes processed for the current customer */
	public ProcessedCustomerCollections getProcessedInvoiceEntities() {
		if (processedInvoiceEntities == null) {
			processedInvoiceEntities = new ProcessedCustomerCollections();
		}
		return processedInvoiceEntities;
	}

	/**
	 * The one instance of the product kept for the run: the given one the first time its ID is
	 * asked for, the kept one later (null stays null).
	 */
	public Product getProductFromList(Product product) {
		if (product == null) {
			return null;
		}
		Product kept = products.putIfAbsent(product.getID(), product);
		return kept != null ? kept : product;
	}

	public boolean isRunGarbageCollector() {
		return runGarbageCollector;
	}

	public boolean isSimulationJob() {
		return simulationJob;
	}

	public void setSimulationJob(boolean simulationJob) {
		this.simulationJob = simulationJob;
	}

	/**
	 * The one instance of the sizedefinition kept for the run: the given one the first time its ID is
	 * asked for, the kept one later (null stays null).
	 */
	public SizeDefinition getSizeDefinitionFromList(SizeDefinition sizeDefinition) {
		if (sizeDefinition == null) {
			return null;
		}
		SizeDefinition kept = sizeDefinitions.putIfAbsent(sizeDefinition.getID(), sizeDefinition);
		return kept != null ? kept : sizeDefinition;
	}

	public boolean isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES() {
		return skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	}

	public boolean isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm() {
		return skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm;
	}

	public boolean isSkipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES() {
		return skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	}

	public boolean isSkipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES() {
		return skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	}

	public void setSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES(boolean skip) {
		this.skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES = skip;
	}

	public void setSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm(boolean skip) {
		this.skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm = skip;
	}

	public void setSkipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES(boolean skip) {
		this.skipRepairLinesAccordingTo_DIRECTINVHANDLINGCHARGES = skip;
	}

	public void setSkipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES(boolean skip) {
		this.skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = skip;
	}

	/**
	 * The special charges of the product and finishing method of the entry that the customer has
	 * (null when none), kept for the entry until resetInvoiceEntitiesFor_PLPC.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<SpecialCharge> getSpecialCharges(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceHeader invoiceHeader, ProductListPerCustomer productListPerCustomer) throws ServerArchipelException {
		if (plpcSpecialChargesLoaded && plpcSpecialChargesID == productListPerCustomer.getID()) {
			return plpcSpecialCharges;
		}
		ArrayList custCharges = getCustomerSpecialCharges(invoiceHeader.getCustomer().getID());
		ArrayList related = Main.getBean(IPDProductFinishingMethod.class).loadRelatedSpecialCharges(productListPerCustomer.getProduct().getID(),
				productListPerCustomer.getFinishingMethod().getID(), 0, abstractCustomerInvoiceGenerator.getSettingOrModule().isSpecialChargeDelPerPieceRent());
		ArrayList<SpecialCharge> applicable = new ArrayList<>();
		if (related != null) {
			for (Object o : related) {
				if (custCharges.contains(o)) {
					applicable.add((SpecialCharge) o);
				}
			}
		}
		plpcSpecialCharges = applicable.isEmpty() ? null : applicable;
		plpcSpecialChargesID = productListPerCustomer.getID();
		plpcSpecialChargesLoaded = true;
		return plpcSpecialCharges;
	}

	/**
	 * The standard delivery lines of the product list entry that fall in the invoice's period, with
	 * those of inactive entries only where the settings invoice them.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<StandardDeliveryLine> getStandardDeliveryLines(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceHeader invoiceHeader, ProductListPerCustomer productListPerCustomer) throws ServerArchipelException {
		IPDStandardDeliveryLine pdStandardDeliveryLine = Main.getBean(IPDStandardDeliveryLine.class);
		return pdStandardDeliveryLine.getSDLToInvoice(productListPerCustomer.getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), false,
				abstractCustomerInvoiceGenerator.getSettingOrModule().getInvoiceInactiveCPLProducts());
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate == null ? null : new java.sql.Date(startDate.getTime());
	}

	/** the invoice statuses (type IN) per code: "1" generated, "2" final */
	public HashMap<String, Status> getStatusInvoice() {
		if (statusInvoice == null) {
			statusInvoice = load(() -> loadStatuses("IN", "1", "2"));
		}
		return statusInvoice;
	}

	/** the weighing ticket statuses (type WN) per code: "20" in progress, "30" printed */
	public HashMap<String, Status> getStatusWeighingTicket() {
		if (statusWeighingTicket == null) {
			statusWeighingTicket = load(() -> loadStatuses("WN", "20", "30"));
		}
		return statusWeighingTicket;
	}

	private interface Loader<V> {
		V get() throws ServerArchipelException;
	}

	/** the plant data are needed to go on: a failure to load them stops the run */
	private static <V> V load(Loader<V> loader) {
		try {
			return loader.get();
		} catch (ServerArchipelException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static HashMap<String, Status> loadStatuses(String type, String... codes) throws ServerArchipelException {
		IPDStatus pdStatus = Main.getBean(IPDStatus.class);
		HashMap<String, Status> statuses = new HashMap<>();
		for (String code : codes) {
			Status status = new Status();
			status.setStatusType(type);
			status.setCode(code);
			pdStatus.loadByUniqueIndex(status);
			statuses.put(code, status);
		}
		return statuses;
	}

	/** the turnover group of the credit squeeze of the session's business unit, loaded the first time */
	public TurnoverGroup getTgCreditSqueeze() {
		if (tgCreditSqueeze == null) {
			tgCreditSqueeze = load(() -> Main.getBean(IPDPlant.class).creditSqueezeTGOfBU(AppServer.getCurrentSession().getCurrentBusinessUnit().getID()));
		}
		return tgCreditSqueeze;
	}

	/** whether the invoice being saved is stored again (update) rather than created */
	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}

	public void setUseSQItemFromPreviousWeek(boolean useSQItemFromPreviousWeek) {
		this.useSQItemFromPreviousWeek = useSQItemFromPreviousWeek;
	}

	public void setVisitDates(ArrayList visitDates) {
		this.visitDates = visitDates;
	}

	public ArrayList<Long> getRentStoppedWearerInventoryIDs() {
		return rentStoppedWearerInventoryIDs;
	}

	public void setRentStoppedWearerInventoryIDs(ArrayList<Long> rentStoppedWearerInventoryIDs) {
		this.rentStoppedWearerInventoryIDs = rentStoppedWearerInventoryIDs;
	}

	/** a new customer's invoice numbers its lines from 1 again */
	public void resetInvoiceEntitiesForCustomer() {
		lastLineNumber = 0;
		processedInvoiceEntities = null;
	}

	/** forgets what was kept for the previous product list entry */
	public void resetInvoiceEntitiesFor_PLPC() {
		plpcSpecialCharges = null;
		plpcSpecialChargesLoaded = false;
	}
}
