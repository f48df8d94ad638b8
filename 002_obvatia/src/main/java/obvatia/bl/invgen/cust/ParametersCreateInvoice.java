/*
 * Gathers the flags and line collections that one customer invoice run works from, so they can be
 * handed around as a single object. setDefaultParameters fills it in one step. It copies the
 * switches and invoice type from the customer's invoice parameters and takes each list by
 * reference from the generator's processed customer collections. Because every setter stores the
 * given list itself and every getter hands that same list back, a list changed through this object
 * is the list the source collections hold. Spring's prototype scope gives a fresh instance for
 * each lookup or injection, so separate runs do not share these fields.
 */
package obvatia.bl.invgen.cust;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;

/**
 * Serialization only succeeds if the elements of every list are serializable too, since an
 * ArrayList is written out with its contents.
 */
@Service
@Scope("prototype")
public class ParametersCreateInvoice implements Serializable {

	/** whether the run is the end of year invoicing (null when the run does not say) */
	public Boolean isEndOfYearInvoicing;

	private static final long serialVersionUID = 1L;

	/**
	 * Filled from the source collections' allCdpInvLines; the two spellings differ by one letter,
	 * so search for both when tracing this list.
	 */
	private ArrayList allCdnpInvLines;
	/**
	 * This flag, createMinInvAmountLines, createSpecialChargeLines, excludeSPforSplitByReference,
	 * direct and invoiceType have getters but no setters, so outside this class they change only
	 * when setDefaultParameters copies them from the invoice parameters; until then they are false
	 * or zero.
	 */
	private boolean alwaysAttachTaxes;
	private ArrayList ccCleanTickets;
	private ArrayList ccSoilTickets;
	private ArrayList cdNotes;
	private ArrayList clientDelNoteSpCharges;
	private boolean createMinInvAmountLines;
	private boolean createSpecialChargeLines;
	/** tax lines are made wherever the tax line type is defined */
	private boolean createTaxInvoiceLines = true;
	private boolean createTransactions;
	/**
	 * Typed as Object, so whatever the invoice parameters return for delivery dates is held
	 * unchanged, and a reader has to cast it to the type it expects.
	 */
	private Object deliveryDates;
	private ArrayList deliveryNote;
	/**
	 * Declared as Collection rather than ArrayList and not filled by setDefaultParameters; it
	 * changes only through its own setter.
	 */
	private Collection deliveryNotesWihoutLines;
	private boolean direct;
	private ArrayList emblemHistories;
	private boolean excludeSPforSplitByReference;
	private ArrayList financeCharges;
	private boolean generateRevenueInvoices;
	private ArrayList gshForSalesOrderLineEmblemsInvoiced;
	private ArrayList<DTOGarmentSalesHistory> gshForSalesOrderLinesInvoiced;
	private int invoiceType;
	private ArrayList issueLines;
	private ArrayList miscLines;
	private ArrayList onSiteInventoryForUpdate;
	private ArrayList outOfCircLines;
	private ArrayList overuseHistories;
	private ArrayList printLabelLines;
	private ArrayList printResidentialLabelLines;
	private ArrayList processedCDNLines;
	private ArrayList processedDecreaseWINV;
	private ArrayList processedLossWINVLines;
	private ArrayList processedWINVCredits;
	private ArrayList processedWINVLinesR;
	private ArrayList repairLines;
	private ArrayList restockingLines;
	private ArrayList salesHistoryLines;
	private ArrayList sqLeaseItemsLines;
	private ArrayList sqStockChargeLines;
	private Object transferDeliveryNotes;
	private ArrayList uiLOSSCREDIT;
	private ArrayList uiLOSSPOOL;

	/**
	 * Does no setup, so every list field is null until setDefaultParameters or a setter runs,
	 * while createTaxInvoiceLines already starts as true.
	 */
	public ParametersCreateInvoice() {
	}

	public ArrayList getAllCdnpInvLines() {
		return allCdnpInvLines;
	}

	public void setAllCdnpInvLines(ArrayList allCdnpInvLines) {
		this.allCdnpInvLines = allCdnpInvLines;
	}

	public boolean isAlwaysAttachTaxes() {
		return alwaysAttachTaxes;
	}

	public ArrayList getCcCleanTickets() {
		return ccCleanTickets;
	}

	public void setCcCleanTickets(ArrayList ccCleanTickets) {
		this.ccCleanTickets = ccCleanTickets;
	}

	public ArrayList getCcSoilTickets() {
		return ccSoilTickets;
	}

	public void setCcSoilTickets(ArrayList ccSoilTickets) {
		this.ccSoilTickets = ccSoilTickets;
	}

	public ArrayList getCdNotes() {
		return cdNotes;
	}

	public void setCdNotes(ArrayList cdNotes) {
		this.cdNotes = cdNotes;
	}

	public ArrayList getClientDelNoteSpCharges() {
		return clientDelNoteSpCharges;
	}

	public void setClientDelNoteSpCharges(ArrayList clientDelNoteSpCharges) {
		this.clientDelNoteSpCharges = clientDelNoteSpCharges;
	}

	public boolean isCreateMinInvAmountLines() {
		return createMinInvAmountLines;
	}

	public boolean isCreateSpecialChargeLines() {
		return createSpecialChargeLines;
	}

	public boolean isCreateTaxInvoiceLines() {
		return createTaxInvoiceLines;
	}

	public boolean isCreateTransactions() {
		return createTransactions;
	}

	/**
	 * The lines, notes and tickets of the whole customer invoice: everything processed for the
	 * customer (the split invoices then replace these by the part of one cost center or activity
	 * group), with the delivery dates of the customer parameters.
	 */
	public void setDefaultParameters(AbstractCustomerInvoiceGenerator cig, InvoiceParametersForCustomerDTO invParam) {
		// Throws a NullPointerException if the generator has no invoice entities or those have no
		// processed collections, because the chain is followed without checks.
		ProcessedCustomerCollections processed = cig.getInvoiceEntities().getProcessedInvoiceEntities();
		// The flags are copied as values, so later changes to invParam do not reach this object,
		// unlike the lists below.
		createMinInvAmountLines = invParam.isCreateMinInvAmountLines();
		createSpecialChargeLines = invParam.isCreateSpecialChargeLines();
		alwaysAttachTaxes = invParam.isAlwaysAttachTaxes();
		excludeSPforSplitByReference = invParam.isExcludeSPforSplitByReference();
		direct = invParam.isDirect();
		invoiceType = invParam.getInvoiceType();
		// From here each list is stored by reference, not copied: adding to or removing from
		// getDeliveryNote() later also changes the processed customer collections. Calling this
		// method again points every field at whatever lists the source holds at that moment.
		setDeliveryNote(processed.getProcessedDeliveryNotes());
		setCcSoilTickets(processed.getProcessedSoilTickets());
		setCcCleanTickets(processed.getProcessedCleanTickets());
		setSalesHistoryLines(processed.getSalesHistoryLines());
		setRepairLines(processed.getRepairLines());
		// outOfCircLines and printLabelLines start out null in the source collections, so both
		// stay null here unless the generator has set them first.
		setOutOfCircLines(processed.getOutOfCircLines());
		setRestockingLines(processed.getRestockingLines());
		// Several targets have other names than their sources, for example issueLines from
		// issueHistories, ccSoilTickets from processedSoilTickets and processedLossWINVLines from
		// processedLossWearerInventories.
		setIssueLines(processed.getIssueHistories());
		setMiscLines(processed.getMiscLines());
		setSqLeaseItemsLines(processed.getSqLeaseItemsLines());
		setSqStockChargeLines(processed.getSqStockChargeLines());
		setPrintLabelLines(processed.getPrintLabelLines());
		// The only value in this run of assignments taken from invParam instead of the processed
		// collections; it is kept as a plain Object.
		setDeliveryDates(invParam.getDeliveryDates());
		setProcessedLossWINVLines(processed.getProcessedLossWearerInventories());
		setProcessedWINVCredits(processed.getProcessedWICredits());
		setCdNotes(processed.getProcessedCDN());
		setProcessedCDNLines(processed.getProcessedCDNLines());
		setPrintResidentialLabelLines(processed.getProcessedLabelResidential());
		// The R and decrease variants of the loss wearer inventories go to processedWINVLinesR and
		// processedDecreaseWINV respectively.
		setProcessedWINVLinesR(processed.getProcessedLossWearerInventoriesR());
		setProcessedDecreaseWINV(processed.getProcessedLossDecreaseWearerInventories());
		setClientDelNoteSpCharges(processed.getProcessedCDNSPCharges());
		setEmblemHistories(processed.getEmblemHistories());
		setFinanceCharges(processed.getFinanceCharges());
		setOnSiteInventoryForUpdate(processed.getOnSiteInventoryAdjustment());
		// uiLOSSPOOL comes from uiLossForPool and uiLOSSCREDIT from uiLossCredit; these, like the
		// emblem histories and client delivery note lists, are typed lists in the source but are
		// held here as raw ArrayList.
		setUiLOSSPOOL(processed.getUiLossForPool());
		setUiLOSSCREDIT(processed.getUiLossCredit());
		setAllCdnpInvLines(processed.getAllCdpInvLines());
		// The order of these calls has no effect on the result, because each one writes a
		// different field.
		setOveruseHistories(processed.getProcessedOveruseHistory());
	}

	/**
	 * Accepts any object, including null, with no check on its type.
	 */
	public void setDeliveryDates(Object deliveryDates) {
		this.deliveryDates = deliveryDates;
	}

	public ArrayList getDeliveryNote() {
		return deliveryNote;
	}

	public void setDeliveryNote(ArrayList deliveryNote) {
		this.deliveryNote = deliveryNote;
	}

	public Collection getDeliveryNotesWihoutLines() {
		return deliveryNotesWihoutLines;
	}

	public void setDeliveryNotesWihoutLines(Collection deliveryNotesWihoutLines) {
		this.deliveryNotesWihoutLines = deliveryNotesWihoutLines;
	}

	public boolean isDirect() {
		return direct;
	}

	public ArrayList getEmblemHistories() {
		return emblemHistories;
	}

	public void setEmblemHistories(ArrayList emblemHistories) {
		this.emblemHistories = emblemHistories;
	}

	public boolean isExcludeSPforSplitByReference() {
		return excludeSPforSplitByReference;
	}

	public ArrayList getFinanceCharges() {
		return financeCharges;
	}

	public void setFinanceCharges(ArrayList financeCharges) {
		this.financeCharges = financeCharges;
	}

	public boolean isGenerateRevenueInvoices() {
		return generateRevenueInvoices;
	}

	public ArrayList getGshForSalesOrderLineEmblemsInvoiced() {
		return gshForSalesOrderLineEmblemsInvoiced;
	}

	/**
	 * The one generically typed list in this class; neither it nor the emblem list above it has a
	 * setter here.
	 */
	public ArrayList<DTOGarmentSalesHistory> getGshForSalesOrderLinesInvoiced() {
		return gshForSalesOrderLinesInvoiced;
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public ArrayList getIssueLines() {
		return issueLines;
	}

	public void setIssueLines(ArrayList issueLines) {
		this.issueLines = issueLines;
	}

	public ArrayList getMiscLines() {
		return miscLines;
	}

	public void setMiscLines(ArrayList miscLines) {
		this.miscLines = miscLines;
	}

	public ArrayList getOnSiteInventoryForUpdate() {
		return onSiteInventoryForUpdate;
	}

	public void setOnSiteInventoryForUpdate(ArrayList onSiteInventoryForUpdate) {
		this.onSiteInventoryForUpdate = onSiteInventoryForUpdate;
	}

	public ArrayList getOutOfCircLines() {
		return outOfCircLines;
	}

	public void setOutOfCircLines(ArrayList outOfCircLines) {
		this.outOfCircLines = outOfCircLines;
	}

	public ArrayList getOveruseHistories() {
		return overuseHistories;
	}

	public void setOveruseHistories(ArrayList overuseHistories) {
		this.overuseHistories = overuseHistories;
	}

	public ArrayList getPrintLabelLines() {
		return printLabelLines;
	}

	public void setPrintLabelLines(ArrayList printLabelLines) {
		this.printLabelLines = printLabelLines;
	}

	public ArrayList getPrintResidentialLabelLines() {
		return printResidentialLabelLines;
	}

	public void setPrintResidentialLabelLines(ArrayList printResidentialLabelLines) {
		this.printResidentialLabelLines = printResidentialLabelLines;
	}

	public ArrayList getProcessedCDNLines() {
		return processedCDNLines;
	}

	public void setProcessedCDNLines(ArrayList processedCDNLines) {
		this.processedCDNLines = processedCDNLines;
	}

	public ArrayList getProcessedDecreaseWINV() {
		return processedDecreaseWINV;
	}

	public void setProcessedDecreaseWINV(ArrayList processedDecreaseWINV) {
		this.processedDecreaseWINV = processedDecreaseWINV;
	}

	public ArrayList getProcessedLossWINVLines() {
		return processedLossWINVLines;
	}

	public void setProcessedLossWINVLines(ArrayList processedLossWINVLines) {
		this.processedLossWINVLines = processedLossWINVLines;
	}

	public ArrayList getProcessedWINVCredits() {
		return processedWINVCredits;
	}

	public void setProcessedWINVCredits(ArrayList processedWINVCredits) {
		this.processedWINVCredits = processedWINVCredits;
	}

	public ArrayList getProcessedWINVLinesR() {
		return processedWINVLinesR;
	}

	public void setProcessedWINVLinesR(ArrayList processedWINVLinesR) {
		this.processedWINVLinesR = processedWINVLinesR;
	}

	public ArrayList getRepairLines() {
		return repairLines;
	}

	public void setRepairLines(ArrayList repairLines) {
		this.repairLines = repairLines;
	}

	public ArrayList getRestockingLines() {
		return restockingLines;
	}

	public void setRestockingLines(ArrayList restockingLines) {
		this.restockingLines = restockingLines;
	}

	public ArrayList getSalesHistoryLines() {
		return salesHistoryLines;
	}

	public void setSalesHistoryLines(ArrayList salesHistoryLines) {
		this.salesHistoryLines = salesHistoryLines;
	}

	public ArrayList getSqLeaseItemsLines() {
		return sqLeaseItemsLines;
	}

	public void setSqLeaseItemsLines(ArrayList sqLeaseItemsLines) {
		this.sqLeaseItemsLines = sqLeaseItemsLines;
	}

	public ArrayList getSqStockChargeLines() {
		return sqStockChargeLines;
	}

	public void setSqStockChargeLines(ArrayList sqStockChargeLines) {
		this.sqStockChargeLines = sqStockChargeLines;
	}

	public Object getTransferDeliveryNotes() {
		return transferDeliveryNotes;
	}

	public ArrayList getUiLOSSCREDIT() {
		return uiLOSSCREDIT;
	}

	public void setUiLOSSCREDIT(ArrayList uiLOSSCREDIT) {
		this.uiLOSSCREDIT = uiLOSSCREDIT;
	}

	public ArrayList getUiLOSSPOOL() {
		return uiLOSSPOOL;
	}

	public void setUiLOSSPOOL(ArrayList uiLOSSPOOL) {
		this.uiLOSSPOOL = uiLOSSPOOL;
	}
}
