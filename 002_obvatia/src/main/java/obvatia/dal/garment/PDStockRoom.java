package obvatia.dal.garment;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.bl.garment.SupplyChainRules;
import obvatia.bl.session.AppServer;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom> implements IPDStockRoom
{


	private StockRoomService stockRoomService;
	private IPDStockRoomServicingBU pdStockRoomServicingBU;
	private IPDProduct pdProduct;
	private final DescriptionObjectPDHelper pdDescriptionObject;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDProductSize pdProductSize;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDWorkOrder pdWorkOrder;
	private IPDPOSplitCriterionStockroom pdPOSplitCriterionStockroom;
	private IPDStockRoomLocation pdStockRoomLocation;
	private IPDLocationType pdLocationType;

	@Autowired
	public PDStockRoom(final DescriptionObjectPDHelper pdDescriptionObject){
		this.pdDescriptionObject = pdDescriptionObject;
		// The column list has 46 entries and must stay aligned with getParams(46), with STORE (the
		// same 46 columns minus the ID, plus the trailing where-ID) and with LOAD's select order.
		CREATE = "insert into STOCKROOM (stockroom_id, code, name, managedbybu_id, responsibleemployee_id, remark \t, servicetootherbu, volumecheck, servicegarment, servicenongarment, serviceemblem, servicedisposible \t, systemuser_id, timestamp, passwordapprovepo, passwordapprovewo, deliveryaddress_id , usegradecategorydefect, internalsupplier, internalcustomer, registerpickingfromstock, registerpickingforworkorder, registerpickingforgeneralpool, registerpickingforcustomerpool,  registerpickingforsalesnote, registerpickingforstockdeliver, registerpickingformounting, createpicklistperarea, pickgroupminbatchqty,  pickgroupmaxbatchqty, printpicklistfrompda, LOCKEDFORPURCHREQGENERATION_ID, podeliveryterm ,moveitemsintotransit,transitlocation_id, useposplitforgarments, receiveshipmentlocation_id, legalentity_id, supplychainpergradecategory,  determineatp, wmsinterfaceactive, backordersinavailablecalc,  checkinAreaCust, checkinAreaSpec, allowlinkpreqtoreplenishmentpo, allowpreqalternativesupplier)  values ("
				+ getParams(46) + ")";
		STORE = "update STOCKROOM set code = ?, name = ?, managedbybu_id = ?, responsibleemployee_id = ?,  \tremark = ?, servicetootherbu = ?, volumecheck = ?, servicegarment = ?, servicenongarment = ?, serviceemblem = ?,  \tservicedisposible = ?, systemuser_id = ?, timestamp = ?, passwordapprovepo = ?, passwordapprovewo = ?, deliveryaddress_id = ?  , usegradecategorydefect = ?, internalsupplier = ?, internalcustomer = ?  , registerpickingfromstock = ?, registerpickingforworkorder = ?, registerpickingforgeneralpool = ?, registerpickingforcustomerpool = ? \t, registerpickingforsalesnote = ?, registerpickingforstockdeliver = ?, registerpickingformounting = ?, createpicklistperarea = ?  , pickgroupminbatchqty = ?, pickgroupmaxbatchqty = ?, printpicklistfrompda = ?, LOCKEDFORPURCHREQGENERATION_ID = ?  , podeliveryterm = ?,moveitemsintotransit = ?, transitlocation_id = ?, useposplitforgarments = ?, receiveshipmentlocation_id = ?, legalentity_id = ?  , supplychainpergradecategory = ?, determineatp = ?, wmsinterfaceactive = ?,  backordersinavailablecalc = ?,   checkinAreaCust = ?, checkinAreaSpec = ?, allowlinkpreqtoreplenishmentpo = ?, allowpreqalternativesupplier = ?  where stockroom_id = ? ";
		LOAD = "select stockroom_id, code, name, managedbybu_id, responsibleemployee_id, remark \t, servicetootherbu, volumecheck, servicegarment, servicenongarment, serviceemblem, servicedisposible \t, systemuser_id, timestamp, passwordapprovepo, passwordapprovewo, deliveryaddress_id  , usegradecategorydefect, internalsupplier, internalcustomer  , registerpickingfromstock, registerpickingforworkorder, registerpickingforgeneralpool, registerpickingforcustomerpool  , registerpickingforsalesnote, registerpickingforstockdeliver, registerpickingformounting, createpicklistperarea, pickgroupminbatchqty  , pickgroupmaxbatchqty, printpicklistfrompda, LOCKEDFORPURCHREQGENERATION_ID , podeliveryterm ,moveitemsintotransit,transitlocation_id, useposplitforgarments, receiveshipmentlocation_id, legalentity_id, supplychainpergradecategory  , determineatp, wmsinterfaceactive, backordersinavailablecalc,  checkinAreaCust, checkinAreaSpec, allowlinkpreqtoreplenishmentpo, allowpreqalternativesupplier  from STOCKROOM where stockroom_id = ? ";
		REMOVE = "delete from STOCKROOM where stockroom_id = ?";
		// The row is locked with "for update" while its last user and timestamp are read, so a
		// concurrent save of the same stockroom waits instead of overwriting unseen changes.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from STOCKROOM where stockroom_id = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// The description helper must be bound to LOCATIONTYPE_DESC once injection is complete,
		// before any delegate method relies on it.
		pdDescriptionObject.initialize("LOCATIONTYPE_DESC");

	}


	/**
	 * Supplier and location-type child rows are keyed by stockroom ID plus supplier or
	 * location-type ID. Update and delete statements bind those two keys last.
	 */
	private static final String INSERT_SUPPL = "insert into STOCKROOMSUPPLIER( STOCKROOM_ID, SUPPLIER_ID, BUYERCODE, SYSTEMUSER_ID," +
	"TIMESTAMP ) values ("+ getParams(5)+") ";
	private static final String UPDATE_SUPPL = "update STOCKROOMSUPPLIER set BUYERCODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
	"where STOCKROOM_ID = ? and SUPPLIER_ID = ? ";
	private static final String REMOVE_SUPPL = "delete from STOCKROOMSUPPLIER where STOCKROOM_ID=? and SUPPLIER_ID=? ";

	private static final String INSERT_LOCTYPE = "insert into LOCATIONTYPEPERSTOCKROOM (stockroom_id, locationtype_id"+
		", defaultlocation, pickinglocation, valuecontribution, priority, systemuser_id, timestamp, useforpurchreqcalculation) values ("+ getParams(9)+")";
	private static final String UPDATE_LOCTYPE = "update LOCATIONTYPEPERSTOCKROOM " +
	"set defaultlocation = ?, pickinglocation = ?, valuecontribution = ?,  priority = ?, systemuser_id = ?, timestamp = ?, useforpurchreqcalculation = ? " +
	"where stockroom_id = ? and locationtype_id = ? ";
	private static final String REMOVE_LOCTYPE = "delete from LOCATIONTYPEPERSTOCKROOM " +
	"where stockroom_id = ? and locationtype_id = ?";

	@Override
	protected void actionsBeforeCreatePO(final StockRoom po) throws ServerArchipelException{
		StockRoom stockroom = po;
		// An ID above zero marks an address that already exists and is updated. Zero or negative
		// means a new address that must be inserted before the stockroom row, which references it
		// through deliveryaddress_id.
		if (stockroom.getDeliveryAddress().getID()>0){
			genericStore(stockroom.getDeliveryAddress());
		} else {
			genericCreate(stockroom.getDeliveryAddress());
		}
	}

	@Override
	protected void actionsBeforeStorePO(final StockRoom po) throws ServerArchipelException{
		// Store reuses the create preparation, so the delivery address is saved the same way on
		// both paths.
		actionsBeforeCreatePO(po);
	}





	@Override
	protected void actionsAfterCreatePO(final StockRoom obj) throws ServerArchipelException{
		StockRoom stockroom = obj;
		// Every new stockroom starts out served by its own managing unit. The servicing row is
		// created before the supplier, split-criterion and location-type children are stored.
		StockRoomServicingBU srbu = new StockRoomServicingBU(stockroom.getID());
		srbu.setBusinessUnit(stockroom.getManagedByBU());
		srbu.setPriority(getHighestPriority(stockroom.getManagedByBU().getID()));
		genericCreate(srbu);
		storeAllSuppliers(stockroom);
		storeAllPOSplitCriterionStockroom(stockroom);
		// Location types are stored only on create. The store path below does not call
		// storeAllLocationTypes.
		storeAllLocationTypes(stockroom);
		boolean hasADVANCEDPURCHASING = false;
		// A failed module lookup counts as the module being absent, so supply chain rules are
		// silently skipped rather than failing the create.
		try {
			hasADVANCEDPURCHASING =  AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
		} catch (Exception ex) {
			hasADVANCEDPURCHASING = false;
		}
		if (hasADVANCEDPURCHASING) {
			ArrayList<SupplyChainRules> supplyChainRules = stockroom.getAllSupplyChainRules();
			for (SupplyChainRules supplyChainRule : supplyChainRules) {
				// Rules marked 'X' keep their stockroom untouched. Other rules still holding a
				// negative, not-yet-assigned stockroom ID get the newly created stockroom's ID
				// before they are stored.
				if ((supplyChainRule.getDbFlag() != 'X') && (supplyChainRule.getStockroom().getID() < 0)) {
					supplyChainRule.getStockroom().setID(stockroom.getID());
				}
			}
			genericStoreAll(stockroom.getID(), supplyChainRules);
		}
	}

	@Override
	protected void actionsAfterStorePO(final StockRoom obj) throws ServerArchipelException{
		StockRoom stockroom = obj;
		// A stockroom that does not serve other units must keep exactly one servicing row, the one
		// for its managing unit. Every other unit's row is deleted and the managing unit's row is
		// created if absent.
		if (!stockroom.isServiceToOtherBU()) {
			ArrayList allBU = pdStockRoomServicingBU.loadAllBU(stockroom.getID());
			boolean findBU = false;
			if (allBU != null) {
				Iterator it = allBU.iterator();
				while (it.hasNext()){
					StockRoomServicingBU ssb = (StockRoomServicingBU)it.next();
					if (ssb.getBusinessUnit().getID() == stockroom.getManagedByBU().getID()) {
						findBU = true;
					} else {
						pdStockRoomServicingBU.removeStockRoomServicingBU(ssb.getBusinessUnit().getID(), stockroom.getID());
					}
				}
			}
			if (!findBU) {
				StockRoomServicingBU srbu = new StockRoomServicingBU(stockroom.getID());
				srbu.setBusinessUnit(stockroom.getManagedByBU());
				srbu.setPriority(getHighestPriority(stockroom.getManagedByBU().getID()));
				genericCreate(srbu);
			}
		}

		// Re-read after the pruning above, so when the stockroom serves only its own unit this
		// list holds just the managing unit's row.
		ArrayList allBU = pdStockRoomServicingBU.loadAllBU(stockroom.getID());
		if ((allBU != null) && (stockroom.getAllStockRoomServicingBUs() != null)) {
			boolean hasEXTENDEDCUSTOMERSERVICE = false, hasSHIPMENTLIST  = false;
			// Each module lookup is guarded separately, so a failure in one leaves the other
			// flag's result intact.
			try {
				hasEXTENDEDCUSTOMERSERVICE =  AppServer.getInstance().hasModule("EXTENDEDCUSTOMERSERVICE");
			} catch (Exception ex) {
				hasEXTENDEDCUSTOMERSERVICE = false;
			}
			try {
				hasSHIPMENTLIST =  AppServer.getInstance().hasModule("SHIPMENTLIST");
			} catch (Exception ex) {
				hasSHIPMENTLIST = false;
			}
			Iterator it = allBU.iterator();
			while (it.hasNext()){
				StockRoomServicingBU ssb = (StockRoomServicingBU)it.next();
				for(StockRoomServicingBU srbuToUpdate: stockroom.getAllStockRoomServicingBUs()) {
					// A stored row is updated only when both the unit code and the row ID match an
					// incoming row. Rows matching by code alone are left untouched.
					if ((ssb.getBusinessUnit().getCode().equals(srbuToUpdate.getBusinessUnit().getCode()))
					&& (ssb.getID() == srbuToUpdate.getID())) {
						boolean somethingChanged = false;
						if (hasSHIPMENTLIST) {
							if (ssb.isCustomsDeclaration() != srbuToUpdate.isCustomsDeclaration()) {
								ssb.setCustomsDeclaration(srbuToUpdate.isCustomsDeclaration());
								somethingChanged = true;
							}
							// Only the stored row's customs employee is checked for null. A null
							// customs employee on the incoming row reaches getID() and throws once
							// the stored one is set.
							if ((ssb.getCustomsEmployee() != null) && (ssb.getCustomsEmployee().getID()  != srbuToUpdate.getCustomsEmployee().getID())) {
								ssb.setCustomsEmployee(srbuToUpdate.getCustomsEmployee());
								somethingChanged = true;
							}
						}
						if (hasEXTENDEDCUSTOMERSERVICE) {
							if (ssb.getServiceDays() != srbuToUpdate.getServiceDays()) {
								ssb.setServiceDays(srbuToUpdate.getServiceDays());
								somethingChanged = true;
							}
							if (ssb.getLogicalDaysDay1() != srbuToUpdate.getLogicalDaysDay1()) {
								ssb.setLogicalDaysDay1(srbuToUpdate.getLogicalDaysDay1());
								somethingChanged = true;
							}
							if (ssb.getLogicalDaysDay2() != srbuToUpdate.getLogicalDaysDay2()) {
								ssb.setLogicalDaysDay2(srbuToUpdate.getLogicalDaysDay2());
								somethingChanged = true;
							}
							if (ssb.getLogicalDaysDay3() != srbuToUpdate.getLogicalDaysDay3()) {
								ssb.setLogicalDaysDay3(srbuToUpdate.getLogicalDaysDay3());
								somethingChanged = true;
							}
							if (ssb.getLogicalDaysDay4() != srbuToUpdate.getLogicalDaysDay4()) {
								ssb.setLogicalDaysDay4(srbuToUpdate.getLogicalDaysDay4());
								somethingChanged = true;
							}
							if (ssb.getLogicalDaysDay5() != srbuToUpdate.getLogicalDaysDay5()) {
								ssb.setLogicalDaysDay5(srbuToUpdate.getLogicalDaysDay5());
								somethingChanged = true;
							}
							if (ssb.getLogicalDaysDay6() != srbuToUpdate.getLogicalDaysDay6()) {
								ssb.setLogicalDaysDay6(srbuToUpdate.getLogicalDaysDay6());
								somethingChanged = true;
							}
							if (ssb.getLogicalDaysDay7() != srbuToUpdate.getLogicalDaysDay7()) {
								ssb.setLogicalDaysDay7(srbuToUpdate.getLogicalDaysDay7());
								somethingChanged = true;
							}
						}
						// The row is written only when a field guarded by an active module
						// differs, so saving an unchanged stockroom issues no servicing-unit
						// updates.
						if (somethingChanged) {
							genericStoreInfo(ssb);
						}
					}
				}

			}
		}

		storeAllSuppliers(stockroom);
		storeAllPOSplitCriterionStockroom(stockroom);
		boolean hasADVANCEDPURCHASING = false;
		try {
			hasADVANCEDPURCHASING =  AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
		} catch (Exception ex) {
			hasADVANCEDPURCHASING = false;
		}
		if (hasADVANCEDPURCHASING) {
			ArrayList<SupplyChainRules> supplyChainRules = stockroom.getAllSupplyChainRules();
			// After a store every rule already carries its stockroom, so -1 is passed instead of
			// the stockroom ID used after create.
			genericStoreAll(-1L, supplyChainRules);
		}
	}

}
