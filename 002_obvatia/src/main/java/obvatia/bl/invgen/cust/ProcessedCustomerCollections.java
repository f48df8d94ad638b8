/*
 * Collects, for one customer, the records gathered during invoice generation, as lists that
 * ParametersCreateInvoice.setDefaultParameters then takes over by reference. Most lists start
 * empty and have only a getter, so they are filled by adding to the returned list rather than by
 * replacing it; a few also have setters that swap the whole list. custActivitiesGroups,
 * outOfCircLines and printLabelLines have no initializer and stay null until set. The class
 * carries no Spring annotation and is created with new; serializing it writes every list with its
 * elements.
 */
package obvatia.bl.invgen.cust;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.garment.SQLease;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.UniqueItemLoss;

public class ProcessedCustomerCollections implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty and has only a getter, so entries are added to the returned list, which
	 * setDefaultParameters then stores as allCdnpInvLines.
	 */
	private ArrayList<CustomerDownPaymentInvLine> allCdpInvLines = new ArrayList<>();
	/**
	 * Null until setCustActivitiesGroups runs, so a reader has to allow for null before iterating
	 * it.
	 */
	private ArrayList custActivitiesGroups;
	private ArrayList deliveryNotesWihoutLines = new ArrayList();
	private ArrayList<EmblemHistory> emblemHistories = new ArrayList<>();
	private ArrayList financeCharges = new ArrayList();
	private ArrayList issueHistories = new ArrayList();
	/**
	 * Kept apart from issueHistories; setDefaultParameters copies only issueHistories, so entries
	 * here do not reach the invoice parameters through that method.
	 */
	private ArrayList issueHistoriesForSpecialSizeCharge = new ArrayList();
	private ArrayList miscLines = new ArrayList();
	private ArrayList onSiteInventoryAdjustment = new ArrayList();
	/**
	 * Null by default, unlike most fields, so getOutOfCircLines returns null and
	 * setDefaultParameters passes that null on until setOutOfCircLines is called.
	 */
	private ArrayList outOfCircLines;
	/**
	 * Also starts null; the invoice parameters receive null for print label lines unless
	 * setPrintLabelLines has run first.
	 */
	private ArrayList printLabelLines;
	/**
	 * The typed lists for client delivery notes, their lines and special charges only accept
	 * elements of the named class at compile time, while the raw lists accept any object.
	 */
	private ArrayList<ClientDeliveryNote> processedCDN = new ArrayList<>();
	private ArrayList<ClientDeliveryNoteLine> processedCDNLines = new ArrayList<>();
	private ArrayList<ClientDeliveryNoteSpecCharge> processedCDNSPCharges = new ArrayList<>();
	/**
	 * Clean and soil weighing tickets share the WeighingTicket type but live in separate lists,
	 * which the invoice parameters store as ccCleanTickets and ccSoilTickets.
	 */
	private ArrayList<WeighingTicket> processedCleanTickets = new ArrayList<>();
	private ArrayList processedDeliveryNotes = new ArrayList();
	private ArrayList<PrintQueueResidentialItem> processedLabelResidential = new ArrayList<>();
	private ArrayList processedLossDecreaseWearerInventories = new ArrayList();
	private ArrayList processedLossWearerInventories = new ArrayList();
	private ArrayList processedLossWearerInventoriesR = new ArrayList();
	/**
	 * The three MBYO lists and the two wearer inventory lists below start empty, are reached only
	 * through their getters and are not among the lists setDefaultParameters takes over.
	 */
	private ArrayList processedNonGarmentItemMBYO = new ArrayList();
	private ArrayList processedNonUniqueItemMBYO = new ArrayList();
	private ArrayList processedOveruseHistory = new ArrayList();
	private ArrayList<WeighingTicket> processedSoilTickets = new ArrayList<>();
	private ArrayList processedUniqueItemMBYO = new ArrayList();
	private ArrayList processedWICredits = new ArrayList();
	private ArrayList processedWearerInventories = new ArrayList();
	private ArrayList processedWearerInventoriesForDeliveredQty = new ArrayList();
	/**
	 * Like salesAndCreditNotesInvoiced, starts empty and has only a getter, so it is filled in
	 * place through the returned list.
	 */
	private ArrayList remainingValueLines = new ArrayList();
	private ArrayList repairLines = new ArrayList();
	private ArrayList restockingLines = new ArrayList();
	private ArrayList salesAndCreditNotesInvoiced = new ArrayList();
	private ArrayList salesHistoryLines = new ArrayList();
	private ArrayList<SQLease> sqLeaseItemsLines = new ArrayList<>();
	private ArrayList sqStockChargeLines = new ArrayList();
	/**
	 * Both UniqueItemLoss lists start empty; setDefaultParameters stores uiLossForPool as
	 * uiLOSSPOOL and uiLossCredit as uiLOSSCREDIT.
	 */
	private ArrayList<UniqueItemLoss> uiLossCredit = new ArrayList<>();
	private ArrayList<UniqueItemLoss> uiLossForPool = new ArrayList<>();

	/**
	 * The field initializers run as part of construction, so each instance gets its own new empty
	 * lists; two instances share a list only if a setter is handed the same one.
	 */
	public ProcessedCustomerCollections() {
	}

	public ArrayList<CustomerDownPaymentInvLine> getAllCdpInvLines() {
		return allCdpInvLines;
	}

	public ArrayList getCustActivitiesGroups() {
		return custActivitiesGroups;
	}

	public void setCustActivitiesGroups(ArrayList custActivitiesGroups) {
		this.custActivitiesGroups = custActivitiesGroups;
	}

	public void setDeliveryNotesWihoutLines(ArrayList deliveryNotesWihoutLines) {
		this.deliveryNotesWihoutLines = deliveryNotesWihoutLines;
	}

	public ArrayList<EmblemHistory> getEmblemHistories() {
		return emblemHistories;
	}

	/**
	 * Replacing a list with a setter after setDefaultParameters has run leaves the invoice
	 * parameters holding the old list, since they kept the reference taken at that time.
	 */
	public void setEmblemHistories(ArrayList<EmblemHistory> emblemHistories) {
		this.emblemHistories = emblemHistories;
	}

	public ArrayList getFinanceCharges() {
		return financeCharges;
	}

	public void setFinanceCharges(ArrayList financeCharges) {
		this.financeCharges = financeCharges;
	}

	public ArrayList getIssueHistories() {
		return issueHistories;
	}

	public void setIssueHistories(ArrayList issueHistories) {
		this.issueHistories = issueHistories;
	}

	public ArrayList getIssueHistoriesForSpecialSizeCharge() {
		return issueHistoriesForSpecialSizeCharge;
	}

	public ArrayList getMiscLines() {
		return miscLines;
	}

	public void setMiscLines(ArrayList miscLines) {
		this.miscLines = miscLines;
	}

	public ArrayList getOnSiteInventoryAdjustment() {
		return onSiteInventoryAdjustment;
	}

	public ArrayList getOutOfCircLines() {
		return outOfCircLines;
	}

	public void setOutOfCircLines(ArrayList outOfCircLines) {
		this.outOfCircLines = outOfCircLines;
	}

	public ArrayList getPrintLabelLines() {
		return printLabelLines;
	}

	public void setPrintLabelLines(ArrayList printLabelLines) {
		this.printLabelLines = printLabelLines;
	}

	public ArrayList<ClientDeliveryNote> getProcessedCDN() {
		return processedCDN;
	}

	public ArrayList<ClientDeliveryNoteLine> getProcessedCDNLines() {
		return processedCDNLines;
	}

	public ArrayList<ClientDeliveryNoteSpecCharge> getProcessedCDNSPCharges() {
		return processedCDNSPCharges;
	}

	public ArrayList<WeighingTicket> getProcessedCleanTickets() {
		return processedCleanTickets;
	}

	public ArrayList getProcessedDeliveryNotes() {
		return processedDeliveryNotes;
	}

	public ArrayList<PrintQueueResidentialItem> getProcessedLabelResidential() {
		return processedLabelResidential;
	}

	public ArrayList getProcessedLossDecreaseWearerInventories() {
		return processedLossDecreaseWearerInventories;
	}

	public ArrayList getProcessedLossWearerInventories() {
		return processedLossWearerInventories;
	}

	public ArrayList getProcessedLossWearerInventoriesR() {
		return processedLossWearerInventoriesR;
	}

	public ArrayList getProcessedNonGarmentItemMBYO() {
		return processedNonGarmentItemMBYO;
	}

	public ArrayList getProcessedNonUniqueItemMBYO() {
		return processedNonUniqueItemMBYO;
	}

	public ArrayList getProcessedOveruseHistory() {
		return processedOveruseHistory;
	}

	public ArrayList<WeighingTicket> getProcessedSoilTickets() {
		return processedSoilTickets;
	}

	public ArrayList getProcessedUniqueItemMBYO() {
		return processedUniqueItemMBYO;
	}

	public ArrayList getProcessedWICredits() {
		return processedWICredits;
	}

	public ArrayList getProcessedWearerInventories() {
		return processedWearerInventories;
	}

	public ArrayList getProcessedWearerInventoriesForDeliveredQty() {
		return processedWearerInventoriesForDeliveredQty;
	}

	public ArrayList getRemainingValueLines() {
		return remainingValueLines;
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

	public ArrayList getSalesAndCreditNotesInvoiced() {
		return salesAndCreditNotesInvoiced;
	}

	public ArrayList getSalesHistoryLines() {
		return salesHistoryLines;
	}

	public ArrayList<SQLease> getSqLeaseItemsLines() {
		return sqLeaseItemsLines;
	}

	public ArrayList getSqStockChargeLines() {
		return sqStockChargeLines;
	}

	public ArrayList<UniqueItemLoss> getUiLossCredit() {
		return uiLossCredit;
	}

	public ArrayList<UniqueItemLoss> getUiLossForPool() {
		return uiLossForPool;
	}
}
