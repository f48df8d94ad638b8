package obvatia.bl.pwb;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.garment.Stay;
import obvatia.bl.scan.ScanFlagVO;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.AppServer;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;

/**
 * Checks residential items against their open outscan note at delivery: an item is looked up
 * with the counts of the notes being checked, then accepted or taken back from its note.
 */
@Service
@Scope("prototype")
public class ResidentialDeliveryScanningProcess extends GenericService {

	/** the outscan dialog, whose flag options the delivery scan uses */
	private static final int OUTSCAN_DIALOG = 20;

	private IPDClientDeliveryNote pdClientDeliveryNote;
	private IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
	private IPDResidentialItemScan pdResidentialItemScan;
	private IPDUniqueResidentialItem pdUniqueResidentialItem;
	private IPDUniqueResidentialItemProduct pdUniqueResidentialItemProduct;

	/**
	 * The item with this ID code, with its product and the note of its last outscan. An unknown
	 * code is refused.
	 */
	public UniqueResidentialItem getURIForScan(String idCode, ArrayList<Long> cdnIDlist) throws ServerArchipelException {
		long id = pdUniqueResidentialItem.getUniqueResidentialItemID(idCode);
		if (id <= 0) {
			throw new ServerArchipelException(getResourceBundle("PWB_Res").getString("ID_Code") + " " + idCode + " "
					+ getResourceBundle("PWB_Res").getString("msghas_not_been_found_"), "");
		}
		UniqueResidentialItemProduct urip = loadItem(id);
		urip.setLastOutscanDelNote(pdClientDeliveryNote.getClientDelNoteForURI(id));
		return urip;
	}

	/** Outscanned quantities per product of the notes. */
	public ArrayList getResidentialScansForCdnList(ArrayList<Long> cdnIDlist, long languageID) throws ServerArchipelException {
		return pdClientDeliveryNote.getProductCountsForCDNList(cdnIDlist, languageID);
	}

	/** Number of items inscanned on the notes that are not yet outscanned elsewhere. */
	public int getResidentialInscans(ArrayList<Long> cdnIDlist) throws ServerArchipelException {
		return pdClientDeliveryNote.getResidentialInscansForCDNList(cdnIDlist);
	}

	/**
	 * Stores the flags scanned with the item, with the flag options of the outscan dialog (20) as
	 * PWBMgr.getURIforOUTSCAN uses them. A rejected item is taken back from its open outscan note
	 * (PDClientDeliveryNoteLine.updateCDNLineAndLineScan) and returns to the inscan stay.
	 */
	public void doScan(UniqueResidentialItem uri, ArrayList<ScanFlagVO> scanFlags, boolean accept) throws ServerArchipelException {
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		Main.getBean(PWBProcedures.class).updateFlagsList(uri.getID(), scanFlags, scanProcedures.getShowFlagsPerDialog(OUTSCAN_DIALOG));
		if (!accept) {
			takeBackFromOutscanNote(uri);
		}
	}

	/**
	 * An item returned for rewash or repair: it is taken back from its open outscan note and, when
	 * it carries a product and size, a scan of the given transaction type is written.
	 */
	public void processURIForRewashRepair(UniqueResidentialItem uri, long transactionType) throws ServerArchipelException {
		takeBackFromOutscanNote(uri);
		UniqueResidentialItemProduct urip = loadItem(uri.getID());
		if (urip.getProduct() != null && urip.getSizeDefinition() != null) {
			ResidentialItemScan scan = urip.makeScan(getSession().toUserSession(), new TransactionType(transactionType));
			scan.setBatch(null);
			scan.setBatchNumber(null);
			scan.setClientDeliveryNoteLine(null);
			scan.setClientDeliveryNoteNumber(null);
			pdResidentialItemScan.create(scan);
		}
	}

	/**
	 * Undoes the outscan on the item's last outscan note when that note is still open, and puts
	 * the item back on the inscan stay (5/10).
	 */
	private void takeBackFromOutscanNote(UniqueResidentialItem uri) throws ServerArchipelException {
		if (uri.getLastOutscanDelNote() == null) {
			uri.setLastOutscanDelNote(pdClientDeliveryNote.getClientDelNoteForURI(uri.getID()));
		}
		if (uri.getLastOutscanDelNote() == null || uri.getLastOutscanDelNote().getClosingDate() != null) {
			return;
		}
		pdClientDeliveryNoteLine.updateCDNLineAndLineScan(uri);
		UniqueResidentialItem item = new UniqueResidentialItem(uri.getID());
		pdUniqueResidentialItem.loadInfo(item);
		pdUniqueResidentialItem.lockAndGetUpdateInfo(item);
		item.setLastStay(item.getStay());
		item.setStay(new Stay(AppServer.getInstance().getStayID(5, 10, getSession().getLocale())));
		item.setLastStayDate(new Timestamp(System.currentTimeMillis()));
		item.setLastChangeDate(new Date(System.currentTimeMillis()));
		pdUniqueResidentialItem.storeInfo(item);
	}

	private UniqueResidentialItemProduct loadItem(long id) throws ServerArchipelException {
		UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct(id);
		pdUniqueResidentialItem.load(urip);
		try {
			pdUniqueResidentialItemProduct.loadInfo(urip);
		} catch (NoDataFoundException ndf) {
			ExceptionHandlerServer.handleWithLogOnly(ndf, "ResidentialDeliveryScanningProcess: no product assigned to item " + id);
		}
		return urip;
	}
}
