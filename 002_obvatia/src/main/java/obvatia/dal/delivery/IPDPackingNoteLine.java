/*
 * Declares the data access contract for packing note lines as a child delegate (IPDPOChild). It
 * covers loading lines for a packing note, selecting lines for invoicing, delivery scans, loans
 * and exports, and updating delivered, ordered and bulk quantities. Most methods identify data by
 * plain long ids for packing note, line, customer, product, size definition and finishing method,
 * with dates as java.sql.Date. Many methods return raw ArrayList, which leaves element types
 * unchecked at compile time.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.ExchangeCartCycle;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.DTOGarmentSalesHistory;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPDPOChild;
import obvatia.dto.pa.PAPackingNoteLineDTO;
import obvatia.exceptions.ServerArchipelException;

import java.io.BufferedWriter;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import obvatia.util.SelectionCriteria;
import java.util.Collection;
import obvatia.dto.delivery.DTOLinenSmoothenerQuantities;

/**
 * Data access of PackingNoteLine objects, implemented by PDPackingNoteLine.
 */
public interface IPDPackingNoteLine extends IPDPOChild<PackingNoteLine> {

	/**
	 * Two loadAll overloads: this one takes a parent id and a String, and the next adds a boolean,
	 * a customer id and a delivery date. Both return a raw ArrayList.
	 */
	public ArrayList loadAll(long parentID, String selectAll) throws ServerArchipelException;

	public ArrayList loadAll(long parentID, String selectAll, boolean loadPLPC, long customerID, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * Takes the base PersistentObject type and returns nothing, so any effect must land on that
	 * object or on stored data.
	 */
	public void loadInfoFromDeliveryNoteDialog(PersistentObject po) throws ServerArchipelException;

	/**
	 * Thirteen parameters, several of them adjacent longs and booleans. Swapping two ids of the
	 * same type still compiles, so callers must keep the declared order.
	 */
	public ArrayList addDeliveryNoteLinesForCounting(long pPackingNoteID, long customerID, long distributionPointID, int sequenceNumber, long pInvoiceBusinessUnitID, boolean bFromContract, Date date, int pOrigin, long pProcessBusinessUnitID, long pInternalProcBusinessUnitID, boolean bCheckInvoiceBU, boolean pAddRQA, long pCorrectionReasonCodeID)
			throws ServerArchipelException;

	/**
	 * This overload takes a raw list of allowed statuses, a route control id and a last delivery
	 * date. The next overload takes a single status as a long and a start and end date instead.
	 */
	public ArrayList getLinesToInvoice(long i_customer, ArrayList i_allowedStatusList, long i_invoiceBusinessUnitID, long i_routeControlID, java.sql.Date i_lastDeliveryDate)
			throws ServerArchipelException;

	public ArrayList getLinesToInvoice(long i_customer, long i_allowedStatus, long i_invoiceBusinessUnitID, java.sql.Date i_startDate, java.sql.Date i_endDate)
			throws ServerArchipelException;

	/**
	 * Returns nothing and takes the list itself, so any result must be applied to the given list
	 * or its elements. The second overload adds a raw list of activities.
	 */
	public void fillLinesToInvoice(ArrayList al) throws ServerArchipelException;

	public void fillLinesToInvoice(ArrayList al, ArrayList activitiesToInvoice) throws ServerArchipelException;

	/**
	 * Four overloads, each extending the previous parameter list. The second adds i_counter, the
	 * third adds internal and invoice business unit ids and bfindBUFromFirstDS, and the fourth
	 * adds fromCheckIn. In the third, the customer and date parameters are named i_customer and
	 * i_deliveryDate, but their positions and types match the other overloads.
	 */
	public ArrayList getLinesFromDeliveryScans(long i_businessUnitID, long i_distributionPointID, long i_deliveryPointID, long i_routeControlID, long i_packingNoteID, long i_plantDepartmentID, long i_customerID, int i_weekNo, java.sql.Date i_currentDate)
			throws ServerArchipelException;

	public ArrayList getLinesFromDeliveryScans(long i_businessUnitID, long i_distributionPointID, long i_deliveryPointID, long i_routeControlID, long i_packingNoteID, long i_plantDepartmentID, long i_customerID, int i_weekNo, java.sql.Date i_currentDate, boolean i_counter)
			throws ServerArchipelException;

	public ArrayList getLinesFromDeliveryScans(long i_businessUnitID, long i_distributionPointID, long i_deliveryPointID, long i_routeControlID, long i_packingNoteID, long i_plantDepartmentID, long i_customer, int i_weekNo, java.sql.Date i_deliveryDate, boolean i_counter, long i_internalBusinessUnitID, long i_invoiceBusinessUnit, boolean bfindBUFromFirstDS)
			throws ServerArchipelException;

	public ArrayList getLinesFromDeliveryScans(long i_businessUnitID, long i_distributionPointID, long i_deliveryPointID, long i_routeControlID, long i_packingNoteID, long i_plantDepartmentID, long i_customerID, int i_weekNo, java.sql.Date i_currentDate, boolean i_counter, long i_internalBusinessUnitID, long i_invoiceBusinessUnit, boolean bfindBUFromFirstDS, boolean fromCheckIn)
			throws ServerArchipelException;

	/**
	 * Returns an int, not a boolean, despite the has prefix; the next method has the same shape.
	 */
	public int hasPackingNoteLineUniqueItems(long packingNoteLineID) throws ServerArchipelException;

	public int hasPackingNoteLineUniqueItemsForDeliveryNote(long packingNoteLineID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, while createRelatedLoan below returns ArrayList<Long>. The inputs
	 * also differ: a packing note id, header id and Product and SizeDefinition objects here,
	 * against a date and plain ids there.
	 */
	public ArrayList createUnrelatedLoan(long packingNoteId, long headerID, Product product, SizeDefinition sizeDefinition)
			throws ServerArchipelException;

	public ArrayList<Long> createRelatedLoan(Date deliveryDate, long distributionPointID, long customerID, long productID, long sizeDefinitionID, long finishingMethodID)
			throws ServerArchipelException;

	public int getQuantityPackingNoteLines(long customerID, long productID, long sizeID, long finishingID, Date startDate, Date endDate)
			throws ServerArchipelException;

	public String getDelSchemeCodeForPackingNoteLine(long customerID, long productID, long sizeID, long finMethID, Date deliveryDate)
			throws ServerArchipelException;

	/**
	 * The WithDelivered variant below takes the same seven parameters plus a trailing
	 * deliveredAmount.
	 */
	public void updateBulkPackingNoteLine(long packingNoteID, long productID, long sizeID, long finMethID, int toBeDeliveredAmount, int varAmount, int standardAmount)
			throws ServerArchipelException;

	public void updateBulkPackingNoteLineWithDelivered(long packingNoteID, long productID, long sizeID, long finMethID, int toBeDeliveredAmount, int varAmount, int standardAmount, int deliveredAmount)
			throws ServerArchipelException;

	public void synchronizeBulkPackingNoteLine(long bulkNoteID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException;

	public void removeLinesWithDeliveredAmountZero(long packingnoteID) throws ServerArchipelException;

	public ArrayList getLinesForActiveStockDelivery(long routeControlID) throws ServerArchipelException;

	public ArrayList getLinesForOutscanPerRoute(long routeControlID) throws ServerArchipelException;

	/**
	 * Overloaded further down without the finishing id; both versions return a long.
	 */
	public long getPackingNoteLine(long packingnoteID, long productID, long sizeID, long finishingID)
			throws ServerArchipelException;

	public ArrayList getDeliveryNoteLinesForAsciiPrinting(long packingnoteID, long u_CustLanguageID)
			throws ServerArchipelException;

	/**
	 * Takes a PackingNoteLine and also returns one, so callers should use the returned reference.
	 * This signature does not fix whether it is the same instance as pnl.
	 */
	public PackingNoteLine getProductPlantSettings(PackingNoteLine pnl, long dipID) throws ServerArchipelException;

	/**
	 * Void, so it can only act on the given line and note or on stored data.
	 */
	public void loadInfoRelatedToMaxCartQty(PackingNoteLine pnl, PackingNote pn, int settingProductTransportArticles)
			throws ServerArchipelException;

	public ArrayList getAllLinesForAverageCalcDelStd(long customerID, Date fromDate, Date toDate, int stdBasedOn, int settingAvgBasedCalc)
			throws ServerArchipelException;

	public ArrayList getAllLinesForStralforsDelNoteAppendix(long invoiceHeaderID, long parentInvoiceHeaderID, Language lang)
			throws ServerArchipelException;

	public String getConsignmentNoteConnectedNotes(long invoiceHeaderID, long parentInvoiceHeaderID, long consignmentNoteID, Language lang)
			throws ServerArchipelException;

	public double getConsignmentNoteTotalAmount(long consignmentNoteID, long invoiceHeaderID, long parentInvoiceHeaderID)
			throws ServerArchipelException;

	public RouteControl getRouteControlPerPackingNoteLine(long pnlID) throws ServerArchipelException;

	public ArrayList getLinesForExportMatSortInfo(long routeControl_ID) throws ServerArchipelException;

	public ArrayList getLinesForUNIAutoReplacement(long customerID, long productID, long sizeID, Date deliveryDate, long processBuID)
			throws ServerArchipelException;

	public int updateLinesForUNIAutoReplacement(long routecontrolID, long pID, long sdID, long fmID, long custID, double m_autoReplQty, double m_minimumQty, long pnNumber)
			throws ServerArchipelException;

	/**
	 * Takes a caller-supplied BufferedWriter, a raw Iterator and a raw list, and returns a raw
	 * ArrayList. None of their element types are checked at compile time.
	 */
	public ArrayList getStopDeliveryNotesForExportPDS(BufferedWriter bw, Iterator notesIt, ArrayList pnIDs)
			throws ServerArchipelException;

	public ArrayList getPackingNoteLinesForMountingOrder(long pickListLineID) throws ServerArchipelException;

	/**
	 * Same lookup as the overload above but without the finishing id.
	 */
	public long getPackingNoteLine(long packingnoteID, long productID, long sizeID) throws ServerArchipelException;

	public ArrayList getAllORPackingNoteLineContents(long packingNoteLineID) throws ServerArchipelException;

	public PackingNoteLine loadAdditionalInfoPackingNoteLine(long pnlID) throws ServerArchipelException;

	/**
	 * Returns a primitive int array rather than an object, so callers read the amounts by index.
	 */
	public int[] computePrevStdAndNormAmounts(long distributionPointId, long productId, long sizeId, long finishingMethodId, Date stockCountDate)
			throws ServerArchipelException;

	public ArrayList loadAllForPackingAssistant(long packingNoteID, boolean setQtyToDeliver, boolean cleanCount, boolean onlyActivePLPC)
			throws ServerArchipelException;

	public boolean isPackingNoteEmpty(long pnID) throws ServerArchipelException;

	/**
	 * Two booleans bracket the quantity and the line id, and the compiler cannot catch the two
	 * booleans being swapped with each other.
	 */
	public void updateDeliveredQty(boolean isLOG, int qty, long pnlID, boolean updateByAdding)
			throws ServerArchipelException;

	/**
	 * Takes and returns typed lists: Long packing note ids in, String values out.
	 */
	public ArrayList<String> existsWeighingCategoryForPackingNoteLines(ArrayList<Long> packingNotes)
			throws ServerArchipelException;

	public ArrayList loadLinesForContainerShipping(long packingNoteID) throws ServerArchipelException;

	public ArrayList getLinesForExportMatSortInfoPositek(ArrayList routes) throws ServerArchipelException;

	public int getDeliveredAmountForExportMatSortInfoPositek(long stopID) throws ServerArchipelException;

	/**
	 * Returns a typed List while taking three raw ArrayList arguments.
	 */
	public List<PackingNoteLine> getPackingNoteLinesForSalesOrderDiscount(ArrayList workOrders, Date startDate, Date endDate, ArrayList deliveryNotesIDs)
			throws ServerArchipelException;

	public void setLinesToInvoicedForSalesOrder(ArrayList<DTOGarmentSalesHistory> arGarmentSalesHistories, InvoiceHeader invoiceHeader)
			throws ServerArchipelException;

	public int getExtraBagsQty(long pnId) throws ServerArchipelException;

	/**
	 * Uses the fully qualified PackingNoteLine name although the type is already imported; it
	 * refers to the same class.
	 */
	public boolean existsOtherProcessedPNWithAutoReplacement(obvatia.bl.delivery.PackingNoteLine pnl)
			throws ServerArchipelException;

	/**
	 * Returns a long despite the exists prefix.
	 */
	public long existsPackingNoteLineForPNAndUI(long pnID, long productID, long sizeDefID, long finMetID)
			throws ServerArchipelException;

	public ArrayList getPNLforPackingTS(long pnID, long languageID) throws ServerArchipelException;

	public PackingNoteLine getSubstituteItemForPNLProduct(long productID, long sdID) throws ServerArchipelException;

	public void createPackingNoteLineContents(PackingNoteLine pnl, long productID, long sizeDefID, long finMethodID, int amount)
			throws ServerArchipelException;

	public void updatePackingNoteLineContentsQuantity(PackingNoteLine pnl, long productID, long sizeDefID, long finMethodID, int quantity)
			throws ServerArchipelException;

	public boolean existsPackingNoteLineContentForPNL(long packingnotelineID, long productID, long sizeDefID, long finMethodID)
			throws ServerArchipelException;

	public int getAssembledQtyForPNL(long pnId) throws ServerArchipelException;

	public void updateCustomerPNline(PackingNoteLine pnl) throws ServerArchipelException;

	public void updateDeliveredQtyOnLinkedPNline(long pnID) throws ServerArchipelException;

	public boolean sameBundleQtyOnAllLinkedNotes(PackingNoteLine pnl) throws ServerArchipelException;

	public List<PackingNoteLine> getLinesForLinenReduction(long productID, long sizeID, ArrayList<Long> packingNotesIDs)
			throws ServerArchipelException;

	public void updatePNLForLinenSmoothener(PackingNoteLine pnl) throws ServerArchipelException;

	public void updateBulkPNLForLinenSmoothener(long bulkPNID) throws ServerArchipelException;

	/**
	 * This is the only method here declaring SQLException instead of ServerArchipelException. A
	 * caller's handler for ServerArchipelException therefore does not cover it.
	 */
	public void sendIncidentalInventory(long fromCustomerNo, long toCustomerNo, long emailReceiverID, int sortOrder, long absLogProcessJobID, boolean exportToFolder)
			throws SQLException;

	public void deleteLinesOnBulkPackingNote(PackingNote bulkPackingNote) throws ServerArchipelException;

	public void updateDeliveredWithOrderedAllPackingNoteLines(PackingNote packingNote) throws ServerArchipelException;

	public void updateOrderedQuantitiesOnPNL(int quantity, long pnlID) throws ServerArchipelException;

	public PackingNoteLine getNoChargeGDDeliveryForPool(long pnlID) throws ServerArchipelException;

	public ArrayList<PackingNoteLine> getLinesForExchangeCartPacking(long packingNoteID) throws ServerArchipelException;

	public long updatePackingNoteLineForExchangeCartCycle(ExchangeCartCycle exchangeCartCycle, long packingNoteID)
			throws ServerArchipelException;

	public long getLinkedCustomerPackingNoteLineForPoolItem(long customerPackingNoteID, long productID, long sizeDefintionID, long finishingMethodID)
			throws ServerArchipelException;

	public void updatePackingNoteLineForScannedUniqueBundle(long packingNoteLineID, int deliveredQty, int bundleNo)
			throws ServerArchipelException;

	public void updateQtyOnCustomerPackingNoteLine(long childPackingNoteID, long productID, long sizeDefintionID, long finishingMethodID, int deliveredQty, int bundleNo)
			throws ServerArchipelException;

	public int getTotalDelivered(long dipID, long productID, long sizeDefintionID, long finishingMethodID, Date startDate, Date endDate, long statusID)
			throws ServerArchipelException;

	public List<PAPackingNoteLineDTO> getPackingNoteLinesForPASA(long packingNoteID, long customerID, String pnStatus)
			throws ServerArchipelException;

	public boolean isPNLForCog(long packingNoteLineID) throws ServerArchipelException;

	public boolean existOutstandingLines(long packingNoteID) throws ServerArchipelException;

	public ArrayList<java.lang.Integer> changePNLFinishingMethod(long distributionPointID, long productID, long sizeID, long sourceFinMethID, long destinationFinMethID)
			throws ServerArchipelException;

	/**
	 * Paired with updateInvoiceHeaderForDeliveredWashLines below; both take only an invoice header
	 * id and return nothing.
	 */
	public void removeInvoiceHeaderForDeliveredWashLines(long invoiceHeaderId) throws ServerArchipelException;

	public void updateInvoiceHeaderForDeliveredWashLines(long invoiceHeaderId) throws ServerArchipelException;

	public PackingNoteLine getDetailsForInventoryAdjustment(long pnlID) throws ServerArchipelException;

	/**
	 * Declared without public, as are the next two methods and getSpecialOrderID, but interface
	 * members are implicitly public. It returns a raw Collection rather than a List, so callers
	 * can rely only on Collection operations.
	 */
	Collection getReduceQuantitiesForLinenSmoothener(ArrayList<Long> packingNotesIDs, SelectionCriteria parentSc) throws ServerArchipelException;

	boolean hasAnyLinesNotBulk(long pnID) throws ServerArchipelException;

	/**
	 * Takes the same list of packing note ids as getReduceQuantitiesForLinenSmoothener, with a
	 * quantities DTO in place of the selection criteria.
	 */
	void reduceQuantitiesForLinenSmoothener(ArrayList<Long> packingNotesIDs, DTOLinenSmoothenerQuantities qty) throws ServerArchipelException;

	/** the packing note of the customer's special order (invoice status 2) of the delivery date with the reference; 0 if none */
	long getSpecialOrderID(long customerID, Date deliveryDate, String referenceNumber) throws ServerArchipelException;
}
