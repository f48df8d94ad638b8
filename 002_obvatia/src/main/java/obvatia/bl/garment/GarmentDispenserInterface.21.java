package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each caller its own instance, so the session captured when this object is
 * built belongs to the caller that obtained it.
 */
@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject {

	private HelperService helperService;
	/**
	 * Read once at construction, so every delivery scan this instance writes uses this session's
	 * business unit and workstation, even if the current session changes later.
	 */
	private Session session = AppServer.getCurrentSession();

	private IPDWearerEmployment pdWearerEmployment;
	private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	private IPDGarmentDispenser pdGarmentDispenser;
	private IPDUniqueItem pdUniqueItem;
	private IPDWearer pdWearer;
	private IPDScan pdScan;
	private IPDDeliveryScan pdDeliveryScan;

	/**
	 * Handles the outscan of a pool item for a wearer when no regular outscan
	 * is configured for the customer or general pool: links the item and the
	 * scan to the wearer's employment and records a delivery scan.
	 */
	private void processNoRegularOutscan(long wearerNumber,
			UniqueItem uniqueItem,
			CustomerGarmentDispenser customerGarmentDispenser,
			long custID, long dpID, Scan scan)
		throws ServerArchipelException {

		// All three conditions must hold. Outscan processing is on, the matching pool type
		// (customer-related or general) has its no-regular-outscan flag set to 1, and the item is
		// a pool item. Otherwise nothing is stored.
		if (customerGarmentDispenser.isProcessOutscan()
			&& ( (customerGarmentDispenser.isCustomerRelatedPool()
				&& customerGarmentDispenser.getNoRegularOutscanCustPool() == 1)
				||
				(customerGarmentDispenser.isGeneralPool()
				&& customerGarmentDispenser.getNoRegularOutscanGenPool() == 1) )
			&& uniqueItem.getPoolItem() == 1) {

			// Wearer bzw Träger holen
			long wearerID = pdWearer.getWearerByNumber(custID, wearerNumber);
			// Only the employment with the first sequence number is linked. Other employments of
			// the same wearer are never chosen here.
			long wearerEmploymentID = pdWearerEmployment.getFirstSequenceNumberWearerEmploymentForWearer(wearerID);
			WearerEmployment wearerEmployment = new WearerEmployment(wearerEmploymentID);
			pdWearerEmployment.loadInfo(wearerEmployment);

			// The dispenser is only looked up when the customer has one. It stays null otherwise
			// and is not used further in this method.
			GarmentDispenser gd = null;
			if (pdCustomerGarmentDispenser.existsCGDForCustomer(custID, -1))
				gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(custID, dpID);

			// unique item updaten
			uniqueItem.setLastWearerEmploymentLink(new WearerEmploymentLink(wearerEmploymentID));
			// The item is saved before the scan and the delivery scan are written, so its last
			// wearer employment is already set when those records are stored.
			pdUniqueItem.storeInfo(uniqueItem);

			// scan updaten
			scan.setDistributionPointLink(new DistributionPointLink(wearerEmployment.getDistributionPoint().getID()));
			scan.setWearerEmploymentLink(new WearerEmploymentLink(wearerEmploymentID));
			pdScan.storeInfo(scan);

			// delivery scan anlegen
			DeliveryScan deliveryScan = new DeliveryScan();
			deliveryScan.setBusinessUnit(session.getCurrentBusinessUnit());
			deliveryScan.setScanTimeStamp(new Timestamp(System.currentTimeMillis()));
			deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
			deliveryScan.setCustomerLink(new CustomerLink(custID));
			deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(wearerEmploymentID));
			deliveryScan.setDistributionPointLink(new DistributionPointLink(wearerEmployment.getDistributionPoint().getID()));
			deliveryScan.setDeliveryPointLink(new DeliveryPointLink(dpID));
			deliveryScan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
			deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
			deliveryScan.setFinishingMethod(uniqueItem.getFinishingMethod());
			deliveryScan.setRouteControl(null);
			deliveryScan.setPackingNote(null);
			deliveryScan.setPreviousStay(uniqueItem.getPrevStay());
			deliveryScan.setFromStock(false);
			deliveryScan.setReasonCode(null);
			// Uses the first plant department of the current business unit's plant, not a
			// department derived from the scan.
			deliveryScan.setPlantDepartment(new PlantDepartment(helperService.getFirstID("PLANTDEPARTMENT", "PLANTDEPARTMENT_ID", "PLANT_ID", session.getCurrentBusinessUnit().getPlant().getID())));
			deliveryScan.setChargeWashing(true);

			// Taken from the session, not from the incoming scan.
			deliveryScan.setScanStation(session.getWorkstationCode());
			pdDeliveryScan.create(deliveryScan);
		}
	}

}
