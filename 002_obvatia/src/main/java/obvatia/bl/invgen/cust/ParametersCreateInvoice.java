package obvatia.bl.invgen.cust;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;

/**
 * Parameters Create Invoice of the cust domain, as its callers use it.
 */
public class ParametersCreateInvoice implements Serializable {

	public static final String isEndOfYearInvoicing = "isEndOfYearInvoicing";

	private static final long serialVersionUID = 1L;

	private ArrayList allCdnpInvLines;
	private boolean alwaysAttachTaxes;
	private Object ccCleanTickets;
	private Object ccSoilTickets;
	private ArrayList cdNotes;
	private ArrayList clientDelNoteSpCharges;
	private boolean createMinInvAmountLines;
	private boolean createSpecialChargeLines;
	private boolean createTaxInvoiceLines;
	private boolean createTransactions;
	private Object deliveryDates;
	private ArrayList deliveryNote;
	private Collection deliveryNotesWihoutLines;
	private boolean direct;
	private ArrayList emblemHistories;
	private boolean excludeSPforSplitByReference;
	private Object financeCharges;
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
	private Object sqStockChargeLines;
	private Object transferDeliveryNotes;
	private ArrayList uiLOSSCREDIT;
	private ArrayList uiLOSSPOOL;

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

	public Object getCcCleanTickets() {
		return ccCleanTickets;
	}

	public void setCcCleanTickets(Object ccCleanTickets) {
		this.ccCleanTickets = ccCleanTickets;
	}

	public Object getCcSoilTickets() {
		return ccSoilTickets;
	}

	public void setCcSoilTickets(Object ccSoilTickets) {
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

	public void setDefaultParameters(AbstractCustomerInvoiceGenerator abstractCustomerInvoiceGenerator, InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO) {
		// GENERATED: needs its rule
	}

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

	public Object getFinanceCharges() {
		return financeCharges;
	}

	public boolean isGenerateRevenueInvoices() {
		return generateRevenueInvoices;
	}

	public ArrayList getGshForSalesOrderLineEmblemsInvoiced() {
		return gshForSalesOrderLineEmblemsInvoiced;
	}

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

	public Object getSqStockChargeLines() {
		return sqStockChargeLines;
	}

	public void setSqStockChargeLines(Object sqStockChargeLines) {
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
