/*
 * Declares PackContents persistence as children of a parent record through IPDPOChild. It adds
 * loading by parent, reference date and pack type, aggregate and delivery-note views, and checks
 * on a product's role in packs. It also creates and removes contents tied to packing note lines.
 * Several loaders take a java.sql.Date, so the date passed can change what they return. Many
 * methods return a raw ArrayList, which leaves the element type to the implementation, and every
 * method declares ServerArchipelException.
 */
package obvatia.dal.product;

import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.PackContents;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Data access of PackContents objects, implemented by PDPackContents.
 */
public interface IPDPackContents extends IPDPOChild<PackContents> {

	public ArrayList<PackContents> loadAllPackContents(long parentID, Date mReferenceDate, int packType)
			throws ServerArchipelException;

	public boolean isProductaPackContent(long productID) throws ServerArchipelException;

	public ArrayList getAggregateContent(long productID) throws ServerArchipelException;

	public ArrayList getAggregateContent(long productID, Date deliveryDate) throws ServerArchipelException;

	/**
	 * Takes both the PackingNoteLine and the UniqueItem objects, so both must already be loaded
	 * before the call; removeAllPNLContents works from the packing note line ID alone.
	 */
	public void createPNLContentForORPack(PackingNoteLine pnl, UniqueItem uniqueItem) throws ServerArchipelException;

	public void removeAllPNLContents(long packingnoteline_id) throws ServerArchipelException;

	public ArrayList getUniqueORPackContents(long packID) throws ServerArchipelException;

	public ArrayList getPackContentsForASCIIDeliveryNote(long packID, long custLanguageID) throws ServerArchipelException;

	public ArrayList getPackContentsWithNoPLPC(long packID, long customerID) throws ServerArchipelException;

	public int getMaxSequenceNumber(long packID, long prodID, long sizeID, long finID) throws ServerArchipelException;

	public ArrayList<PackContents> loadAllActive(long parentID, Date mReferenceDate, int packType)
			throws ServerArchipelException;

	/**
	 * The one-argument overload has no sortPackContent flag; the two-argument form and
	 * getPackContentForLabelPrinting let the caller choose whether contents are sorted.
	 */
	public ArrayList getCollectionForAssembleOrPack(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getCollectionForAssembleOrPack(SelectionCriteria sc, boolean sortPackContent)
			throws ServerArchipelException;

	public ArrayList<PackContents> getCollectionForAssembleOrPackGroupByProduct(SelectionCriteria sc)
			throws ServerArchipelException;

	public ArrayList getCollectionForQuickLoad(String firstUniqueItemID) throws ServerArchipelException;

	public boolean isParentPack(long productID, long packID) throws ServerArchipelException;

	public ArrayList getPackContentsForScanUniqueItemInGivenPack(long packID, long uniqueItemID)
			throws ServerArchipelException;

	public boolean packHasOnlyUniquelyCodedItems(long productPackID) throws ServerArchipelException;

	/**
	 * Works on every content of one parent ID, whereas removeAllPNLContents targets the contents
	 * of a single packing note line.
	 */
	public void removeAllContents(long parentID) throws ServerArchipelException;

	public double getMTheoreticalWeightForPack(long packID, long prodID, long sizeID, Date mReferenceDate)
			throws ServerArchipelException;

	public boolean isFMDefinedInPackContents(long packContentsID, long uiID) throws ServerArchipelException;

	public ArrayList<PackContents> getPackContentForLabelPrinting(SelectionCriteria sc, boolean sortPackContent)
			throws ServerArchipelException;
}
