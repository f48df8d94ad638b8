/*
 * Declares the scan-step operations on unique residential items: looking an item up by its id code
 * for presort, inscan, outscan and a sort device session, processing that scan against a client
 * delivery note, changing the item's product, generating labels and exporting to the sort device.
 * Lookups return URIScanInfo, while the process calls take the item as a long uriID along with raw
 * ArrayLists of scan flags and allowed flags. All methods but deleteFiles declare
 * ServerArchipelException.
 */
package obvatia.bl.pwb;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.SpecialScan;
import obvatia.exceptions.ServerArchipelException;
import java.io.File;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * The scan steps of the private laundry (residential items): presort, inscan and outscan of the
 * items, their client delivery notes, labels and the export to the sort device.
 */
public interface IPWBProcedures {

	/**
	 * Three overloads share these sixteen leading parameters; the later ones add a processing
	 * BusinessUnit and a create flag, then a Product, so a call is resolved by how many trailing
	 * arguments it passes.
	 */
	ClientDeliveryNote createClientDeliveryNote(Batch batch, Client client, String name, Address address, String remark, WeighingCategory weighingCategory, double grossWeight, double tareWeight, int weightDecimals, String weightSequenceNr, Timestamp weightTimestamp, RouteStop routeStop, int origin, boolean fromOutscan, boolean outscanInBulk, boolean presort) throws ServerArchipelException;

	ClientDeliveryNote createClientDeliveryNote(Batch batch, Client client, String name, Address address, String remark, WeighingCategory weighingCategory, double grossWeight, double tareWeight, int weightDecimals, String weightSequenceNr, Timestamp weightTimestamp, RouteStop routeStop, int origin, boolean fromOutscan, boolean outscanInBulk, boolean presort, BusinessUnit processBu, boolean create) throws ServerArchipelException;

	ClientDeliveryNote createClientDeliveryNote(Batch batch, Client client, String name, Address address, String remark, WeighingCategory weighingCategory, double grossWeight, double tareWeight, int weightDecimals, String weightSequenceNr, Timestamp weightTimestamp, RouteStop routeStop, int origin, boolean fromOutscan, boolean outscanInBulk, boolean presort, BusinessUnit processBu, boolean create, Product product) throws ServerArchipelException;

	/**
	 * Two overloads: one takes the Client object, the other the department, distribution point and
	 * delivery point as long ids; both take the ClientDeliveryNote as the last argument.
	 */
	void computeRouteInfoUsingPackDeliveryBasics(Batch batch, Client client, boolean fromOutscan, ClientDeliveryNote cdn) throws ServerArchipelException;

	void computeRouteInfoUsingPackDeliveryBasics(Batch batch, long departmentID, long distributionPointID, long deliveryPointID, boolean fromOutscan, ClientDeliveryNote cdn) throws ServerArchipelException;

	/**
	 * Returns a java.sql.Date and takes a Department, unlike IPWBMgr.getNextDeliveryDateAtOutscan,
	 * which takes only the customer and batch and returns a long.
	 */
	Date getNextDeliveryDateAtOutscan(Customer customer, Batch batch, Department department) throws ServerArchipelException;

	URIScanInfo getURIforPRESORT(String idCode, ArrayList allowedFlags) throws ServerArchipelException;

	/**
	 * The full form; the one-argument getURIforINSCAN(String) at the end of the interface takes
	 * only the id code.
	 */
	URIScanInfo getURIforINSCAN(String idCode, long batchID, boolean bulkScan, ArrayList allowedFlags, boolean shouldTriggerUnknownIDException) throws ServerArchipelException;

	void processURIforPRESORT(long uriID, ArrayList allScanFlags, ArrayList allowedFlags) throws ServerArchipelException;

	void processURIforSpecialScan(long uriID, ArrayList allScanFlags, ArrayList allowedFlags, SpecialScan specialScan) throws ServerArchipelException;

	void processURIforINSCANClient(long uriID, long cdnID, ArrayList allScanFlags, ArrayList allowedFlags, boolean updateLabel, long newClientID) throws ServerArchipelException;

	void processURIforINSCANBulk(long uriID, long batchID, long customerID, long routeID, long cdnID, ArrayList allScanFlags, ArrayList allowedFlags, boolean updateLabel, long newClientID) throws ServerArchipelException;

	ClientDeliveryNote getClientDeliveryNoteForBulk(long clientID, long masterBatchID, long routeID) throws ServerArchipelException;

	/**
	 * Differs from getURIforOUTSCANSORTDEVICE in its last argument: a throwUnknownIDException flag
	 * here, a long sortSessionID there.
	 */
	URIScanInfo getURIforOUTSCAN(String idCode, long batchID, boolean bulkScan, boolean late, int presortNumber, ArrayList allowedFlags, boolean throwUnknownIDException) throws ServerArchipelException;

	URIScanInfo getURIforOUTSCANSORTDEVICE(String IDCode, long batchID, boolean bulkScan, boolean late, int presortNumber, ArrayList allowedFlags, long sortSessionID) throws ServerArchipelException;

	/**
	 * Three overloads, each adding trailing arguments: a cdnIDToUse with the reopenPresortBatch
	 * flag, then a moveToClientID; all return the ClientDeliveryNote.
	 */
	ClientDeliveryNote processURIForOUTSCAN(long uriID, long batchID, boolean accept, ArrayList scanFlags, boolean late, boolean updateLabel, ArrayList allowedFlags) throws ServerArchipelException;

	ClientDeliveryNote processURIForOUTSCAN(long uriID, long batchID, boolean accept, ArrayList scanFlags, boolean late, boolean updateLabel, ArrayList allowedFlags, long cdnIDToUse, boolean reopenPresortBatch) throws ServerArchipelException;

	ClientDeliveryNote processURIForOUTSCAN(long uriID, long batchID, boolean accept, ArrayList scanFlags, boolean late, boolean updateLabel, ArrayList allowedFlags, long cdnIDToUse, boolean reopenPresortBatch, long moveToClientID) throws ServerArchipelException;

	Client getClientToMove(long uriID, boolean late) throws ServerArchipelException;

	/**
	 * The six long ids after uiID share one type, so the compiler does not check their order;
	 * modifyProduct adds a note id and an outscan flag to what assignProduct takes.
	 */
	void modifyProduct(long uiID, long productID, long sizeDefinitionID, long finMethID, long wpID, long colorID, long cdnID, boolean outscan) throws ServerArchipelException;

	void assignProduct(long uiID, long productID, long sizeDefinitionID, long finMethID, long wpID, long colorID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList; dialogType is an int and IDCode a String at the end of a long run
	 * of ids.
	 */
	ArrayList generateLabel(long labelPrinterID, long clientID, long productID, long sizeDefinitionID, long finMethID, long washProcessID, long colorID, long cdnID, boolean userSaysToInvoice, String IDCode, int dialogType) throws ServerArchipelException;

	ClientDeliveryNoteLine updateProductionInfoForResidentialItem(long uniqueResidentialItem_ID, Product newProduct, SizeDefinition newSize, FinishingMethod newFinishingMethod) throws ServerArchipelException;

	ClientDeliveryNoteLine updateProductionInfoForResidentialItem(long uniqueResidentialItem_ID, Product newProduct, SizeDefinition newSize, FinishingMethod newFinishingMethod, boolean outscan) throws ServerArchipelException;

	byte checkExportPathForLCTSort(String path) throws ServerArchipelException;

	/**
	 * The only method here that declares no exception.
	 */
	void deleteFiles(File parent);

	void exportLCTSort(URIScanInfo uisi, String path, String charset) throws ServerArchipelException;

	void cancelSortDeviceScan(long uriID) throws ServerArchipelException;

	URIScanInfo getURIforINSCAN(String idCode) throws ServerArchipelException;
}
