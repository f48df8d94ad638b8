/*
 * Validates one scanned pool unique item against a packing note line and, if every check passes,
 * books it as an outscan on that note. A caller first hands over the request DTO and plant through
 * initComponents, then calls validateAndProcessIDCode. That method loads the packing note, its
 * line, distribution point and department into fields that the later checks read. The checks run
 * in a fixed order: ID range, existence, item rules, wash limits, then item flags. The first
 * failure throws a WebServicesException with an error code, so the delivered amount changes and
 * the outscan is booked only after all checks pass.
 */
package obvatia.bl.webservices.pa;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ConfigurationService;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.ScanProceduresHelper;
import obvatia.bl.scan.ScanProcesses;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.scan.UniqueItemScanInfo;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.pa.PAUniqueItemPoolValidationAndProcessingDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
public class PAUniqueItemPoolScan {

	private ConfigurationService configurationService;
	/**
	 * Request data holding the packing note ID, line ID, scanned ID code and workstation code; set
	 * only by initComponents.
	 */
	private PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool;
	private IPDPackingNote pdPackingNote;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDDepartment pdDepartment;
	/**
	 * Filled by validateAndProcessIDCode and read by every later private check, so none of those
	 * checks can run before it.
	 */
	private PackingNote packingNote;
	private PackingNoteLine packingNoteLine;
	private IPDUniqueItem pdUniqueItem;
	private IPDCustomer pdCustomer;
	private IPDProduct pdProduct;
	private IPDUniqueItemFlag pdUniqueItemFlag;
	private IPDStay pdStay;
	private Plant plant;

	/**
	 * Must be called before validateAndProcessIDCode; otherwise uniqueItemPool is null and the
	 * first getter call there fails.
	 */
	public void initComponents(PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool, Plant plant)
			throws ServerArchipelException {
		this.uniqueItemPool = uniqueItemPool;
		this.plant = plant;
	}

	public void validateAndProcessIDCode(ScanProceduresHelper scanProceduresHelper) throws ServerArchipelException, WebServicesException, Exception {

		// The note is loaded first because the distribution point and department are reached
		// through it. Later checks also use its process business unit and customer.
		packingNote = new PackingNote(uniqueItemPool.getPnID());
		pdPackingNote.loadInfo(packingNote);
		packingNoteLine = new PackingNoteLine(uniqueItemPool.getPackingNoteLineID());
		pdPackingNoteLine.loadInfo(packingNoteLine);
		pdDistributionPoint.loadInfo(packingNote.getDistributionPoint());
		pdDepartment.loadInfo(packingNote.getDistributionPoint().getDepartment());

		// The range check comes before the lookup so that a code outside every configured format
		// (ERR_UI_001) is reported apart from a well-formed but unknown code (ERR_UI_002).
		if (!isInValidRange())
			throw new WebServicesException("ERR_UI_001");
		if (!existsIDCode())
			throw new WebServicesException("ERR_UI_002");
		// Validation throws on its first failure, so processUniqueItemScan only ever runs for an
		// item that passed every check.
		validateUniqueItem(scanProceduresHelper);
		processUniqueItemScan(scanProceduresHelper);
	}

	private boolean isInValidRange() throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Limits the configurations to the note's process business unit and package type 1.
		sc.addCondition("businessUnit", 1, packingNote.getProcessBU().getID(), 9);
		sc.addCondition("packageType", 1, 1, 9);
		List<UniqueIdConfiguration> idCodeRanges = configurationService.getAllUniqueIdConfigurations(sc);
		// With no configuration found the code counts as out of range, not as accepted.
		if ((idCodeRanges == null) || (idCodeRanges.isEmpty()))
			return false;

		// The loop returns on the first configuration whose format matches the scanned code.
		for (UniqueIdConfiguration uiConf : idCodeRanges) {
			if (uiConf.doesMatchConfiguration(uiConf.getFormat(), uniqueItemPool.getUniqueItemIdCode()))
				return true;
		}

		return false;
	}

	private boolean existsIDCode() throws ServerArchipelException, WebServicesException {
		// The lookup is scoped to the note's process business unit; a result of -1 means no item
		// was found.
		long uniqueItemID = pdUniqueItem.getUniqueItemID(uniqueItemPool.getUniqueItemIdCode(), true, false, true, false,
				packingNote.getProcessBU().getID());
		return (uniqueItemID != -1);
	}

	private void validateUniqueItem(ScanProceduresHelper scanProceduresHelper) throws ServerArchipelException, WebServicesException {
		int outscanAllowHourInterval = scanProceduresHelper.getOutscanAllowHourInterval();
		UniqueItem uniqueItem = pdUniqueItem.getUniqueItemByIDCodeCheckForORBU(packingNote.getProcessBU().getID(),
				uniqueItemPool.getUniqueItemIdCode(), false,
				AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID(), false, false);
		// Only items with poolItem 1 are accepted, and the next check requires the item's product
		// to equal the line's product.
		if (uniqueItem.getPoolItem() != 1)
			throw new WebServicesException("ERR_UI_003");
		if (uniqueItem.getProduct().getID() != packingNoteLine.getProduct().getID())
			throw new WebServicesException("ERR_UI_010");
		long statusUniqueItemInCirc = pdUniqueItem.getStatusInCirculationID();
		if (uniqueItem.getStatus().getID() != statusUniqueItemInCirc)
			throw new WebServicesException("ERR_UI_004");
		// The stay is loaded before its stay number is read below.
		pdStay.loadInfo(uniqueItem.getStay());
		// Rejects an item in stay 20 that was outscanned less than outscanAllowHourInterval hours
		// ago. For example, with an interval of 24, an item outscanned 10 hours ago throws and one
		// outscanned 30 hours ago passes.
		if ((uniqueItem.getLastOutScanDate() != null) && (uniqueItem.getStay().getStayNr() == 20)
				&& (ABSUtil.getNoHoursInBetween(uniqueItem.getLastOutScanDate(), new Date()) < outscanAllowHourInterval))
			throw new WebServicesException("ERR_UI_005");
		// The related-customer rules apply only when the item has a related customer and belongs
		// to a customer other than the note's. An item of the note's own customer skips them.
		if ((uniqueItem.getRelatedCustomer() != null) && (uniqueItem.getCustomer().getID() != packingNote.getCustomer().getID())) {
			pdCustomer.loadInfo(uniqueItem.getRelatedCustomer());
			if (belongsToAnotherRelatedCustomer(uniqueItem))
				throw new WebServicesException("ERR_UI_006");
		}
		// An item that already belongs to a unique bundle cannot be delivered on its own.
		if (uniqueItem.getUniqueBundle() != null)
			throw new WebServicesException("ERR_UI_007");
		checkMaxNumberOfWashes(outscanAllowHourInterval, uniqueItem, scanProceduresHelper);
	}

	private void checkMaxNumberOfWashes(int outscanAllowHourInterval, UniqueItem uniqueItem,
			ScanProceduresHelper scanProceduresHelper) throws ServerArchipelException, WebServicesException {
		char ssCountWashesAt = scanProceduresHelper.getCountWashesAt();
		pdProduct.loadInfo(uniqueItem.getProduct());
		int maxWashes = uniqueItem.getProduct().getMaxWashes();
		// The first branch applies when the treatment check is off and washes are counted at 'O',
		// or when they are counted at 'I' with a positive interval and the item is in stay 20. It
		// counts the coming wash through isMaxWashReached. A maxWashes of 0 or below passes in
		// every branch.
		if (((getUseTreatmentCheck() == 0) && (ssCountWashesAt == 'O'))
				|| ((ssCountWashesAt == 'I') && (outscanAllowHourInterval > 0)
						&& (uniqueItem.getStay().getStayNr() == 20))) {
			if (isMaxWashReached(uniqueItem, maxWashes))
				throw new WebServicesException("ERR_UI_008");
		} else if ((ssCountWashesAt != 'O') && (maxWashes > 0)
				&& (maxWashes < uniqueItem.getWashesTotal())) {
			throw new WebServicesException("ERR_UI_008");
		} else if (isMaxWashReached(uniqueItem, maxWashes))
			throw new WebServicesException("ERR_UI_008");

	}

	private void processUniqueItemScan(ScanProceduresHelper scanProceduresHelper)
			throws ServerArchipelException, ScanException, WebServicesException {
		// get ui from pool
		ScanProcesses scanProcesses = Main.getBean(ScanProcesses.class);
		// The scan processes bean is initialized before the pool item lookup uses it.
		scanProcesses.initialize(null);
		UniqueItemPool uiPool = (UniqueItemPool) scanProcesses.getUniqueItemForPoolOutScan(
				packingNote.getProcessBU().getID(), uniqueItemPool.getUniqueItemIdCode(), null, -1);
		// create UniqueItemScanInfo
		UniqueItemScanInfo uisi = new UniqueItemScanInfo();
		// The scan info built here is what checkUIFlags passes to treatmentCheckNeeded.
		loadUniqueItemScanInfoFromUIPool(uiPool, uisi);
		// check UI flags
		checkUIFlags(scanProceduresHelper, uiPool, uisi);
		// make outscan
		String oldWsCode = AppServer.getCurrentSession().getWorkstation().getCode();
		// The session workstation code is swapped to the scanning device's code so the outscan is
		// booked against it; it is restored afterwards, also when addUI or
		// processOutScanOnDeliveryNote throws.
		AppServer.getCurrentSession().getWorkstation().setCode(uniqueItemPool.getWsCode());
		try {
		scanProcesses.addUI(uiPool);
		// Tells processOutScanOnDeliveryNote whether the note still has the "PN"/"10" status.
		long statusPackingNoteNew = AppServer.getInstance().getStatusID("PN", "10",
				AppServer.getCurrentSession().getLocale());
		// The in-memory line count is raised by one before the line object is passed to the
		// outscan processing.
		packingNoteLine.setDeliveredAmount(packingNoteLine.getDeliveredAmount() + 1);
		scanProcesses.processOutScanOnDeliveryNote(uiPool.getID(), null, true, packingNote.getCustomer().getID(),
				packingNoteLine, (packingNote.getStatus().getID() == statusPackingNoteNew), packingNote.getID());
		} finally {
			AppServer.getCurrentSession().getWorkstation().setCode(oldWsCode);
		}
	}

	private void checkUIFlags(ScanProceduresHelper scanProceduresHelper, UniqueItemPool uiPool,
			UniqueItemScanInfo uisi) throws ServerArchipelException,
			WebServicesException {
		// check flags on UI
		// get the flags into the uiPool
		ArrayList<UniqueItemFlag> flagList = uiPool.getAllUniqueItemFlags();
		// When USETREATMENTCHECK is 1, the flags are reloaded by item ID and replace the pool's
		// flags. The scan info receives them only when a treatment check is needed and the list is
		// not empty.
		if (getUseTreatmentCheck() == 1) {
			int treatmentCheckNeeded = scanProceduresHelper.treatmentCheckNeeded(uisi);
			flagList = pdUniqueItemFlag.loadAll(uisi.getId(), false);
			if (treatmentCheckNeeded == 0) {
				// nothing to do
			} else if ((flagList == null) || flagList.isEmpty()) {
				// nothing to do
			} else {
				// if needed, set the flags in the scan info object
				uisi.setFlags(flagList);
			}
		}
		// get the flags per dialog to define the display order
		ArrayList<UniqueItemFlag> allFlagsOutscan = scanProceduresHelper.getShowFlagsPerDialog(2);
		if (flagList != null) {
			// sort using the flag list of the outscan flags
			Collections.sort(flagList, new ABSUtil.MyFlagComparator(allFlagsOutscan));
			for (UniqueItemFlag uiFlag : flagList) {
				// Any flag that prohibits delivery rejects the whole scan with ERR_UI_009,
				// whatever its position after sorting.
				if (uiFlag.isProhibitDelivery()) {
					throw new WebServicesException("ERR_UI_009");
				}
			}
		}
	}

	/**
	 * The check counts the wash still to come. With maxWashes 50, a washesTotal of 49 passes (50 <
	 * 50 is false) and 50 is rejected (50 < 51); a maxWashes of 0 never triggers.
	 */
	private boolean isMaxWashReached(UniqueItem uniqueItem, int maxWashes) {
		return (maxWashes > 0) && (maxWashes < (uniqueItem.getWashesTotal() + 1));
	}

	private boolean belongsToAnotherRelatedCustomer(UniqueItem uniqueItem) {
		// The item belongs to another related customer when the check for the note customer's
		// relation type (2 to 5) finds a mismatch.
		return (isUIForAnotherDebtor(uniqueItem) || isUIForAnotherMaster(uniqueItem)
				|| isUIForAnotherCommonCustomer(uniqueItem) || isUIForAnotherCustomer(uniqueItem));
	}

	private boolean isUIForAnotherCustomer(UniqueItem uniqueItem) {
		// For type 5, a missing other customer makes this check false instead of failing.
		return ((packingNote.getCustomer().getCustomerRelated() == 5)
				&& (packingNote.getCustomer().getOtherCustomer() != null)
				&& (packingNote.getCustomer().getOtherCustomer().getID() != uniqueItem.getCustomer().getID()));
	}

	private boolean isUIForAnotherCommonCustomer(UniqueItem uniqueItem) {
		return ((packingNote.getCustomer().getCustomerRelated() == 4)
				&& (packingNote.getCustomer().getCommonCustomer() != null)
				&& (packingNote.getCustomer().getCommonCustomer().getID() != uniqueItem.getCustomer().getID()));
	}

	/**
	 * For type 3 the master account is read without a null check.
	 */
	private boolean isUIForAnotherMaster(UniqueItem uniqueItem) {
		return ((packingNote.getCustomer().getCustomerRelated() == 3)
				&& (packingNote.getCustomer().getMasterAccount().getID() != uniqueItem.getCustomer().getID()));
	}

	private boolean isUIForAnotherDebtor(UniqueItem uniqueItem) {
		return ((packingNote.getCustomer().getCustomerRelated() == 2)
				&& (packingNote.getCustomer().getDebtor().getID() != uniqueItem.getCustomer().getID()));
	}

	private int getUseTreatmentCheck() throws ServerArchipelException {
		int useTreatmentCheck = 0;
		// Any error reading the setting is only logged, and the method returns 0, so the treatment
		// check counts as off.
		try {
			useTreatmentCheck = AppServer.getInstance().getIntSettingValue(plant,
					"USETREATMENTCHECK");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		return useTreatmentCheck;
	}

	public void loadUniqueItemScanInfoFromUIPool(UniqueItemPool uiPool, UniqueItemScanInfo uisi) {
		// poolItem 1 maps to true. A missing finishing method or related customer is stored as -1.
		uisi.setPoolItem(uiPool.getPoolItem() == 1);
		uisi.setId(uiPool.getID());
		uisi.setProductID(uiPool.getProduct().getID());
		uisi.setSizeID(uiPool.getSizeDefinition().getID());
		uisi.setFinishingMethodID(uiPool.getFinishingMethod() != null ? uiPool.getFinishingMethod().getID() : -1);
		uisi.setRelatedCustomerID(uiPool.getRelatedCustomer() != null ? uiPool.getRelatedCustomer().getID() : -1);
		uisi.setPlantID(uiPool.getBusinessUnit().getPlant().getID());
	}

}
