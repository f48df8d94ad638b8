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
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.customer.Address;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import java.sql.Timestamp;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.ProductPerStock;
import obvatia.bl.product.Supplier;
import obvatia.bl.garment.ProductSizePerStock;
import obvatia.bl.plant.Plant;
import obvatia.util.ABSUtil;
import obvatia.bl.garment.StockRoomSupplier;
import java.sql.Date;
import obvatia.bl.Main;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.ProductSize;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.garment.LocationType;
import obvatia.bl.garment.LocationTypePerStockroom;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.DescriptionObject;
import obvatia.bl.garment.StockValueDTO;
import obvatia.bl.garment.ProductSizeQuality;
import obvatia.bl.garment.StockLabels;
import obvatia.bl.garment.POSplitCriterionStockroom;
import obvatia.bl.garment.POSplitCriterionType;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.StockroomOOSActions;
import java.sql.CallableStatement;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.DTOStockRoom;
import obvatia.dto.plant.DTOBusinessUnit;
import java.util.List;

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

	/**
	 * Column order here must match the bind order in insertUpdateLocationType. The two key columns
	 * come first, then the seven values the update statement also sets, in the same order.
	 */
	private static final String INSERT_LOCTYPE = "insert into LOCATIONTYPEPERSTOCKROOM " +
			"(stockroom_id, locationtype_id, defaultlocation, pickinglocation, " +
			"valuecontribution, priority, systemuser_id, timestamp, useforpurchreqcalculation) values " +
			"("+ getParams(9) + ")";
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


  @Override
  public ArrayList<StockRoom> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<StockRoom> al = null;    
    String sqlWhere =null;
    try {
      boolean checkServicingBU = false;
      // Each special key is read and then removed from the criteria, so getSQLWhere later turns
      // only the remaining conditions into generic SQL.
      if (sc != null) {
        SelectionCriteria.ConditionObject co = sc.getConditionForField("checkServicingBU");
        if (co != null) {
          checkServicingBU = true;
          sc.removeCondition(co);
        }
      }
      // -1 means no filter. The supplier filter is applied only for ids greater than 0.
      long supplierID = -1;
      if (sc != null) {
        SelectionCriteria.ConditionObject co = sc.getConditionForField("checkSupplier");
        if (co != null) {
          // The value must be a Long, or the cast throws and is handled by the catch below.
          supplierID = ((Long) co.value).longValue();
          sc.removeCondition(co);
        }
      }
      boolean orderByPrio = false;
      if (sc != null) {
        SelectionCriteria.ConditionObject co = sc.getConditionForField("orderByPrio");
        if (co != null) {
          orderByPrio = ((Boolean) co.value).booleanValue();
          sc.removeCondition(co);
        }
      }
      // -1 means no filter. Any other value joins STOCKROOMSSERVICINGBU and adds the
      // customer-activity subquery.
      long servicingBUOfCustomer = -1;
      if (sc != null) {
        SelectionCriteria.ConditionObject co = sc.getConditionForField("checkServicingBUOfCustomer");
        if (co != null) {
          servicingBUOfCustomer = ((Long) co.value).longValue();
          sc.removeCondition(co);
        }
      }    
      // Column order here fixes the read order in the loop below. Columns added or moved here must
      // be moved there too, including the optional SRBU.PRIORITY, which comes last and is never
      // read.
      String sqlStatement = "select distinct A.STOCKROOM_ID,\n" + 
          "       A.CODE,\n" + 
          "       A.NAME,\n" + 
          "       A.MANAGEDBYBU_ID,\n" + 
          "       A.RESPONSIBLEEMPLOYEE_ID,\n" + 
          "       A.REMARK,\n" + 
          "       A.SERVICETOOTHERBU,\n" + 
          "       A.VOLUMECHECK,\n" + 
          "       A.SERVICEGARMENT,\n" + 
          "       A.SERVICENONGARMENT,\n" + 
          "       A.SERVICEEMBLEM,\n" + 
          "       A.SERVICEDISPOSIBLE,\n" + 
          "       A.SYSTEMUSER_ID,\n" + 
          "       A.TIMESTAMP,\n" + 
          "       B.CODE,\n" + 
          "       B.DESCRIPTION,\n" + 
          "       C.NAME,\n" + 
          "       A.PASSWORDAPPROVEPO,\n" + 
          "       A.PASSWORDAPPROVEWO,\n" + 
          "       A.DELIVERYADDRESS_ID,\n" + 
          "       A.USEGRADECATEGORYDEFECT,\n" + 
          "       A.INTERNALSUPPLIER,\n" + 
          "       A.INTERNALCUSTOMER,\n" + 
          "       A.REGISTERPICKINGFROMSTOCK,\n" + 
          "       A.REGISTERPICKINGFORWORKORDER,\n" + 
          "       A.REGISTERPICKINGFORGENERALPOOL,\n" + 
          "       A.REGISTERPICKINGFORCUSTOMERPOOL,\n" + 
          "       A.REGISTERPICKINGFORSALESNOTE,\n" + 
          "       A.REGISTERPICKINGFORSTOCKDELIVER,\n" + 
          "       A.REGISTERPICKINGFORMOUNTING,\n" + 
          "       A.CREATEPICKLISTPERAREA,\n" + 
          "       A.PICKGROUPMINBATCHQTY,\n" + 
          "       A.PICKGROUPMAXBATCHQTY,\n" + 
          "       A.PRINTPICKLISTFROMPDA,\n" + 
          "       A.LOCKEDFORPURCHREQGENERATION_ID,\n" + 
          "       A.LEGALENTITY_ID,\n" + 
          "       L.CODE,\n" + 
          "       L.NAME,\n" + 
          "       L.LEGALNAME,\n" + 
          "       L.EXTRANAME1,\n" + 
          "       L.EXTRANAME2,\n" + 
          "       L.ADDRESS_ID,\n" + 
          "       A.SUPPLYCHAINPERGRADECATEGORY,\n" +
          "       A.DETERMINEATP,\n" +
          "       A.WMSINTERFACEACTIVE,\n" +
          "       A.BACKORDERSINAVAILABLECALC,\n" +
          "       A.ALLOWLINKPREQTOREPLENISHMENTPO,\n"+
          "       A.ALLOWPREQALTERNATIVESUPPLIER\n" +
          (orderByPrio ? "\t\t, SRBU.PRIORITY\n" : "") +  "  from STOCKROOM A\n" + 
          (orderByPrio ? " join STOCKROOMSSERVICINGBU SRBU"+ "\r\n"
              + "    on SRBU.STOCKROOM_ID = A.STOCKROOM_ID"+ "\r\n"
              + "   and SRBU.BUSINESSUNIT_ID = A.MANAGEDBYBU_ID " : "") +  
          "  left join LEGALENTITY L\n" + 
          "    on A.LEGALENTITY_ID = L.LEGALENTITY_ID, BUSINESSUNIT B, EMPLOYEE C\n" + (!checkServicingBU &&  servicingBUOfCustomer == -1 ? "":", STOCKROOMSSERVICINGBU SSBU ") +
          " where A.MANAGEDBYBU_ID = B.BUSINESSUNIT_ID and A.RESPONSIBLEEMPLOYEE_ID = C.EMPLOYEE_ID " + (!checkServicingBU &&  servicingBUOfCustomer == -1 ? "":"and SSBU.STOCKROOM_ID = A.STOCKROOM_ID ");
      // When a customer's servicing BUs are requested, that filter on SSBU replaces the current-BU
      // filter, and only one of the two is applied.
      if (checkServicingBU && servicingBUOfCustomer == -1) {
        sqlStatement += " and SSBU.BUSINESSUNIT_ID = ? ";
      }
      if (supplierID > 0) {
        sqlStatement += "and exists (select 1\r\n" + "          from STOCKROOMSUPPLIER SSPL\r\n" + "         where SSPL.STOCKROOM_ID = A.STOCKROOM_ID\r\n" +
          "           and SSPL.SUPPLIER_ID = ? )\r\n"; 

      }
      // business unit values are bound as parameters, not concatenated into the statement
      boolean hasRelatedBU = false;
      Object relatedBUValue = null;
      boolean hasManagedBU = false;
      Object managedBUValue = null;
      if (sc != null) {
        SelectionCriteria.ConditionObject co = sc.getConditionForField("relatedBU");
        if (co != null) {
          Object value = co.value;
          hasRelatedBU = true;
          relatedBUValue = value;
          // Unqualified MANAGEDBYBU_ID and SERVICETOOTHERBU resolve to STOCKROOM, the only joined
          // table with those columns.
          sqlStatement += " and (MANAGEDBYBU_ID =  ? or SERVICETOOTHERBU = 'Y')";
          sc.removeCondition(co);
        }
        co = sc.getConditionForField("managedBU");
        if (co != null) {
          Object value = co.value;
          hasManagedBU = true;
          managedBUValue = value;
          sqlStatement += " and MANAGEDBYBU_ID =  ? ";
          sc.removeCondition(co);
        }
      }
      // add optional "managed by or servicing Business Unit" condition
      SelectionCriteria.ConditionObject managedOrServicingBUCondition = sc == null ? null : sc.getConditionForField("MANAGEDBYBUorSERVICINGBU");
      if(managedOrServicingBUCondition != null) {
        long buID = ((Long) managedOrServicingBUCondition.value).longValue();
        // The business unit id is written into the text, not bound, so it adds no placeholder and
        // needs no bind below.
        sqlStatement= sqlStatement + " and ((A.MANAGEDBYBU_ID = "+buID
            +") or       (exists (select ssb.stockroom_id from stockroomsservicingbu ssb                where ssb.stockroom_id = A.Stockroom_Id and ssb.businessunit_id = "
            +buID+"))     )";
        sc.removeCondition(managedOrServicingBUCondition);
      }
      
      // add optional filter Business Unit/usergroup condition
      SelectionCriteria.ConditionObject co = sc == null ? null : sc.getConditionForField("filterOnBU");
      // -1 means no usergroup filter, so a usergroup id of -1 cannot be requested.
      long filterOnBU = -1;
      if(co != null){
        filterOnBU = ((Long) co.value).longValue();
        sqlStatement += " AND A.managedbybu_id in (select bu.businessunit_id from businessunitsperusergroup bu where bu.usergroup_id = ?)";
        filterOnBU = ((Long) co.value).longValue();
        sc.removeCondition(co);
      }
      // add optional flag for internal supplier
      SelectionCriteria.ConditionObject internalSupplierCondition = sc == null ? null : sc.getConditionForField("internalSupplier");
      boolean intSupp = false;
      if(internalSupplierCondition != null){
        // The flag is bound as 'Y' or 'N'. Either way, stockrooms already used as a supplying
        // stockroom are excluded.
        sqlStatement += " AND A.INTERNALSUPPLIER = ? AND NOT EXISTS (SELECT * FROM supplier su WHERE su.supplyingstockroom_id = A.stockroom_id ) ";
        intSupp = ((Boolean) internalSupplierCondition.value).booleanValue();
        sc.removeCondition(internalSupplierCondition);
      }
      co = sc == null ? null : sc.getConditionForField("notLinkedToIntCust");
      if(co != null){
        long custID = ((Long) co.value).longValue();
        // The customer id is written into the text, not bound, so it adds no placeholder.
        sqlStatement += " AND NOT EXISTS (SELECT CUSTOMER_ID FROM CUSTOMER CU WHERE CU.CUSTOMERTYPE = 1 AND CU.ORDERINGSTOCKROOM_ID  = A.STOCKROOM_ID AND CU.CUSTOMER_ID != "+custID+")";
        sc.removeCondition(co);
      }
      co = sc == null ? null : sc.getConditionForField("garmetORnongarment");
      if(co != null){
        sqlStatement += " AND (A.SERVICENONGARMENT = 'Y' OR A.SERVICEGARMENT = 'Y')";
        sc.removeCondition(co);
      }
      
      // add optional servicing business units
      if (servicingBUOfCustomer != -1) {
        sqlStatement += " and SSBU.BUSINESSUNIT_ID IN (select distinct CA.PROCESSBUSINESSUNIT_ID\n" + 
                        "                                from CUSTOMERACTIVITIES CA\n" + 
                        "                               where CA.CUSTOMER_ID = ?)";
      }
      // Runs after all special keys are removed, so those keys never reach the generic clause.
      sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null) {
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      if (orderByPrio) {
        sqlStatement = sqlStatement.concat(" order by SRBU.PRIORITY ASC ");
      }
      // Placeholders are bound below in the order they were appended to the text: servicing BU,
      // supplier, relatedBU, managedBU, filterOnBU, internalSupplier, customer, then the generic
      // where clause. Moving one append without moving its bind shifts every later parameter.
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // Must repeat the condition used when the placeholder was appended, or the parameter count
      // will not match.
      if (checkServicingBU && servicingBUOfCustomer == -1) {
        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
      }
      if (supplierID > 0) {
        stmt.setLong(idx++, supplierID);
      }
      if (hasRelatedBU) {
        // A null value is bound as a NUMERIC null, so the equality never matches and only rows
        // with SERVICETOOTHERBU 'Y' qualify.
        if (relatedBUValue == null) {
          stmt.setNull(idx++, Types.NUMERIC);
        } else {
          stmt.setObject(idx++, relatedBUValue);
        }
      }
      if (hasManagedBU) {
        if (managedBUValue == null) {
          stmt.setNull(idx++, Types.NUMERIC);
        } else {
          stmt.setObject(idx++, managedBUValue);
        }
      }
      if (filterOnBU != -1){
        stmt.setLong(idx++, filterOnBU);
      }
      if (internalSupplierCondition != null) {
        stmt.setString(idx++, intSupp ? "Y" : "N");
      }

      if (servicingBUOfCustomer != -1) {
        stmt.setLong(idx++, servicingBUOfCustomer);
      }
      // Generic criteria are bound last, starting at the next free index. With a supplier and a
      // managedBU set, idx is 3 here.
      if (sqlWhere != null) {
        doBindVariables(idx, stmt, sc);
      }
      rs = stmt.executeQuery();
      // The fetch size is only the initial capacity, and the list still grows as rows are read.
      al = new ArrayList<StockRoom>(rs.getFetchSize());
      while (rs.next()) {
        long id = rs.getLong(1);
        // Column 1 holds the id, already read, so reading starts at column 2.
        int index = 1;
        index++;
        StockRoom stockroom = new StockRoom(id);
        stockroom.setCode(rs.getString(index++));
        stockroom.setName(rs.getString(index++));
        // MANAGEDBYBU_ID
        long managedByBUId = rs.getLong(index++);
        if (rs.wasNull()) {
          stockroom.setManagedByBU(null);
        } else {
          stockroom.setManagedByBU(new BusinessUnit(managedByBUId));
        }
        // RESPONSIBLEEMPLOYEE_ID
        long responsibleEmployeeId = rs.getLong(index++);
        if (rs.wasNull()) {
          stockroom.setResponsibleEmployee(null);
        } else {
          stockroom.setResponsibleEmployee(new Employee(responsibleEmployeeId));
        }
        stockroom.setRemark(rs.getString(index++));
        stockroom.setServiceToOtherBU(("Y".equals(rs.getString(index++))));
        stockroom.setVolumeCheck(("Y".equals(rs.getString(index++))));
        stockroom.setServiceGarment(("Y".equals(rs.getString(index++))));
        stockroom.setServiceNonGarment(("Y".equals(rs.getString(index++))));
        stockroom.setServiceEmblem(("Y".equals(rs.getString(index++))));
        stockroom.setServiceDisposible(("Y".equals(rs.getString(index++))));
        // SYSTEMUSER_ID
        stockroom.setSystemUserID(rs.getLong(index++));
        // TIMESTAMP
        stockroom.setTimestamp(rs.getTimestamp(index++));
        // Uses the BusinessUnit and Employee set above. Because of the inner joins with B and C,
        // rows reaching here have both ids.
        stockroom.getManagedByBU().setCode(rs.getString(index++));
        stockroom.getManagedByBU().setDescription(rs.getString(index++));
        stockroom.getResponsibleEmployee().setName(rs.getString(index++));
        // PASSWORDAPPROVEPO
        stockroom.setPasswordApprovePo(rs.getString(index++));
        // PASSWORDAPPROVEWO
        stockroom.setPasswordApproveWo(rs.getString(index++));
        // DELIVERYADDRESS_ID
        stockroom.setDeliveryAddress(new Address(rs.getLong(index++)));
        // USEGRADECATEGORYDEFECT
        stockroom.setUseGradecategoryDefect(("Y".equalsIgnoreCase(rs.getString(index++))));
        // INTERNALSUPPLIER
        stockroom.setInternalSupplier(("Y".equalsIgnoreCase(rs.getString(index++))));
        // INTERNALCUSTOMER
        stockroom.setInternalCustomer(("Y".equalsIgnoreCase(rs.getString(index++))));
        // REGISTERPICKINGFROMSTOCK
        stockroom.setRegisterPickingFromStock(("Y".equalsIgnoreCase(rs.getString(index++))));
        // REGISTERPICKINGFORWORKORDER
        stockroom.setRegisterPickingForWorkorder(("Y".equalsIgnoreCase(rs.getString(index++))));
        // REGISTERPICKINGFORGENERALPOOL
        stockroom.setRegisterPickingForGeneralPool(("Y".equalsIgnoreCase(rs.getString(index++))));
        // REGISTERPICKINGFORCUSTOMERPOOL
        stockroom.setRegisterPickingForCustomerPool(("Y".equalsIgnoreCase(rs.getString(index++))));
        // REGISTERPICKINGFORSALESNOTE
        stockroom.setRegisterPickingForSalesNote(("Y".equalsIgnoreCase(rs.getString(index++))));
        // REGISTERPICKINGFORSTOCKDELIVER
        stockroom.setRegisterPickingForStockDeliver(("Y".equalsIgnoreCase(rs.getString(index++))));
        // REGISTERPICKINGFORMOUNTING
        stockroom.setRegisterPickingForMounting(("Y".equalsIgnoreCase(rs.getString(index++))));
        // CREATEPICKLISTPERAREA
        stockroom.setCreatePickListPerArea((rs.getInt(index++)));        
        // PICKGROUPMINBATCHQTY
        stockroom.setPickGroupMinBatchQty((rs.getInt(index++)));        
        // PICKGROUPMAXBATCHQTY
        stockroom.setPickGroupMaxBatchQty((rs.getInt(index++)));   
        // PRINTPICKLISTFROMPDA
        stockroom.setPrintPickListFromPDA((rs.getInt(index++)));        
        // LOCKEDFORPURCHREQGENERATION_ID
        long workstationId = rs.getLong(index++);
        if (!rs.wasNull()) {
          stockroom.setLockedForPurchReqGeneration(new Workstation(workstationId));
        }
        // LEGALENTITY_ID
        long legalEntityID = rs.getLong(index++);
        // The six legal entity columns are read only when the left join found a match, or skipped
        // otherwise, so the following columns keep the same position either way.
        if (!rs.wasNull()) {
          stockroom.setLegalEntity( new LegalEntity(legalEntityID));        
          stockroom.getLegalEntity().setCode(rs.getString(index++));
          stockroom.getLegalEntity().setName(rs.getString(index++));
          stockroom.getLegalEntity().setLegalName(rs.getString(index++));
          stockroom.getLegalEntity().setExtraName1(rs.getString(index++));
          stockroom.getLegalEntity().setExtraName2(rs.getString(index++));
          // ADDRESS_ID
          long legalEntityAddressID = rs.getLong(index++);
          if (!rs.wasNull()) {
            stockroom.getLegalEntity().setAddress( new Address(legalEntityAddressID));
            genericLoadInfo(stockroom.getLegalEntity().getAddress());
          }
        } else {
          // skip the six legal entity columns
          index += 6;
        }
        stockroom.setSupplyChainPerGradeCategory(rs.getInt(index++));
        stockroom.setDetermineATP(rs.getInt(index++));
        stockroom.setWmsInterfaceActive(rs.getInt(index++));
        stockroom.setBackOrdersInAvailableCalc(rs.getInt(index++));
        stockroom.setAllowLinkPreqToReplenishmentPO(rs.getInt(index++));
        stockroom.setAllowPreqAlternativeSupplier(rs.getInt(index++));
        genericLoadInfo(stockroom.getDeliveryAddress());        
        al.add(stockroom);
      }
    } catch (Exception e) {
      // Errors are passed to the handler and the list built so far is returned. It is null if the
      // failure came before the query ran.
      ExceptionHandlerServer.handle(e);
      return al;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  /**
   * Expects a statement whose single parameter is the stockroom id, with columns in the order read
   * here. This order differs from getCollection: it has PO delivery term, transit and
   * receive-shipment locations, and check-in areas, but no BU, employee or legal entity details.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, StockRoom po) throws Exception {
    int index = 1;
    StockRoom stockroom = po;
    stmt.setLong(1, stockroom.getID());
    index++;
    ResultSet rs = null;
    try {
      rs = stmt.executeQuery();
      if (!rs.next()) {
        // No row for the id is reported as NO_DATA_FOUND through the SQLException vendor code.
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      // Column 1 is the id, already known from po.
      index = 2;
      stockroom.setCode(rs.getString(index++));
      stockroom.setName(rs.getString(index++));
      // MANAGEDBYBU_ID
      long managedByBUId = rs.getLong(index++);
      if (rs.wasNull()) {
        stockroom.setManagedByBU( null);
      } else {
        stockroom.setManagedByBU(new BusinessUnit(managedByBUId));
      }
      // RESPONSIBLEEMPLOYEE_ID
      long responsibleEmployeeId = rs.getLong(index++);
      if (rs.wasNull()) {
        stockroom.setResponsibleEmployee(null);
      } else {
        stockroom.setResponsibleEmployee(new Employee(responsibleEmployeeId));
      }
      stockroom.setRemark(rs.getString(index++));
      stockroom.setServiceToOtherBU(("Y".equals(rs.getString(index++))));
      stockroom.setVolumeCheck(("Y".equals(rs.getString(index++))));
      stockroom.setServiceGarment(("Y".equals(rs.getString(index++))));
      stockroom.setServiceNonGarment(("Y".equals(rs.getString(index++))));
      stockroom.setServiceEmblem(("Y".equals(rs.getString(index++))));
      stockroom.setServiceDisposible(("Y".equals(rs.getString(index++))));
      // SYSTEMUSER_ID
      stockroom.setSystemUserID(rs.getLong(index++));
      // TIMESTAMP
      stockroom.setTimestamp(rs.getTimestamp(index++));
      stockroom.setPasswordApprovePo(rs.getString(index++));
      stockroom.setPasswordApproveWo(rs.getString(index++));
      stockroom.setDeliveryAddress(new Address(rs.getLong(index++)));
      // USEGRADECATEGORYDEFECT
      stockroom.setUseGradecategoryDefect(("Y".equalsIgnoreCase(rs.getString(index++))));
      // INTERNALSUPPLIER
      stockroom.setInternalSupplier(("Y".equalsIgnoreCase(rs.getString(index++))));
      // INTERNALCUSTOMER
      stockroom.setInternalCustomer(("Y".equalsIgnoreCase(rs.getString(index++))));
      // REGISTERPICKINGFROMSTOCK
      stockroom.setRegisterPickingFromStock(("Y".equalsIgnoreCase(rs.getString(index++))));
      // REGISTERPICKINGFORWORKORDER
      stockroom.setRegisterPickingForWorkorder(("Y".equalsIgnoreCase(rs.getString(index++))));
      // REGISTERPICKINGFORGENERALPOOL
      stockroom.setRegisterPickingForGeneralPool(("Y".equalsIgnoreCase(rs.getString(index++))));
      // REGISTERPICKINGFORCUSTOMERPOOL
      stockroom.setRegisterPickingForCustomerPool(("Y".equalsIgnoreCase(rs.getString(index++))));
      // REGISTERPICKINGFORSALESNOTE
      stockroom.setRegisterPickingForSalesNote(("Y".equalsIgnoreCase(rs.getString(index++))));
      // REGISTERPICKINGFORSTOCKDELIVER
      stockroom.setRegisterPickingForStockDeliver(("Y".equalsIgnoreCase(rs.getString(index++))));
      // REGISTERPICKINGFORMOUNTING
      stockroom.setRegisterPickingForMounting(("Y".equalsIgnoreCase(rs.getString(index++))));
      // CREATEPICKLISTPERAREA
      stockroom.setCreatePickListPerArea((rs.getInt(index++)));        
      // PICKGROUPMINBATCHQTY
      stockroom.setPickGroupMinBatchQty((rs.getInt(index++)));        
      // PICKGROUPMAXBATCHQTY
      stockroom.setPickGroupMaxBatchQty((rs.getInt(index++)));   
      // PRINTPICKLISTFROMPDA
      stockroom.setPrintPickListFromPDA((rs.getInt(index++)));        
      long workstationId = rs.getLong(index++);
      if (!rs.wasNull()) {
        stockroom.setLockedForPurchReqGeneration(new Workstation(workstationId));
      }
      // These columns come before LEGALENTITY_ID in this statement, unlike in the getCollection
      // select.
      stockroom.setPoDeliveryTerm((rs.getInt(index++)));        
      stockroom.setMoveItemsIntoTransit((rs.getInt(index++)));
      long transitLocationId = rs.getLong(index++);
      if (!rs.wasNull()) {
        stockroom.setTransitLocation(new StockRoomLocation(transitLocationId));
      }
      stockroom.setUsePoSplitForGarments((rs.getInt(index++)));        
      long id = rs.getLong(index++);
      if (!rs.wasNull()) {
        stockroom.setReceiveShipmentLocation(new StockRoomLocation(id));
      }
      id = rs.getLong(index++);
      if (!rs.wasNull()) {
        // Only the legal entity id is set here, with no code, names or address.
        stockroom.setLegalEntity(new LegalEntity(id));
      }
      stockroom.setSupplyChainPerGradeCategory(rs.getInt(index++));
      stockroom.setDetermineATP(rs.getInt(index++));
      stockroom.setWmsInterfaceActive(rs.getInt(index++));
      stockroom.setBackOrdersInAvailableCalc(rs.getInt(index++));
      stockroom.setCheckinAreaCust(rs.getString(index++));
      stockroom.setCheckinAreaSpec(rs.getString(index++));
      stockroom.setAllowLinkPreqToReplenishmentPO(rs.getInt(index++));
      stockroom.setAllowPreqAlternativeSupplier(rs.getInt(index++));
  
    } finally {
      // Only the result set is closed, because the statement belongs to the caller.
      DbUtils.close(rs);
    }
  }


    @Override
    public void loadDetails(StockRoom po) throws ServerArchipelException {
        // The module check defaults to false, and any failure to query it is treated as the module
        // being absent, so supply chain rules are then simply not loaded.
        boolean hasADVANCEDPURCHASING=false;
        try {
            hasADVANCEDPURCHASING = AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
        }catch (Exception ex) {
            hasADVANCEDPURCHASING=false;
        }
        StockRoom stockroom = po;
        // The delivery address is loaded unconditionally, so it must be set on every stockroom
        // passed in.
        genericLoadInfo(stockroom.getDeliveryAddress());

        if (stockroom.getLegalEntity() != null) {
            genericLoad(stockroom.getLegalEntity());
        }

        stockroom.setAllSuppliers(getAllSuppliers(stockroom.getID()));

        if (stockroom.getResponsibleEmployee() != null) {
            genericLoadInfo(stockroom.getResponsibleEmployee());
        }

        stockroom.setAllLocationTypes(getAllLocationTypesStockroom(stockroom.getID()));

        if (stockroom.getManagedByBU() != null) {
            genericLoadInfo(stockroom.getManagedByBU());
        }
        // Area codes are looked up separately by location ID; a failed lookup is ignored and
        // leaves the area code as it was, so loading never fails on these two locations.
        if (stockroom.getTransitLocation() != null) {
            try {
                String areaCode = (String) HelperService.getObjectByCode("STOCKROOMLOCATION", "AREACODE", 1, new String[] {"STOCKROOMLOCATION_ID"}, new Object[] {stockroom.getTransitLocation().getID()});
                stockroom.getTransitLocation().setAreaCode(areaCode);
            } catch (Exception e) {}
        }
        if (stockroom.getReceiveShipmentLocation() != null) {
            try {
                String areaCode = (String) HelperService.getObjectByCode("STOCKROOMLOCATION", "AREACODE", 1, new String[] {"STOCKROOMLOCATION_ID"}, new Object[] {stockroom.getReceiveShipmentLocation().getID()});
                stockroom.getReceiveShipmentLocation().setAreaCode(areaCode);
            } catch (Exception e) {}
        }
        // Splitting criteria are loaded per type code, 2 for garments and 4 for emblems, into
        // separate lists.
        stockroom.setAllPoSplittingCriteriaGarments(getAllPoSplittingCriteria(stockroom.getID(), 2));
        stockroom.setAllPoSplittingCriteriaEmblems(getAllPoSplittingCriteria(stockroom.getID(), 4));

        if (hasADVANCEDPURCHASING) {
            SelectionCriteria scSupplyChainRules = new SelectionCriteria();
            // Restricts the rules to this stockroom's ID; they are only loaded when the
            // ADVANCEDPURCHASING module is present.
            scSupplyChainRules.addCondition("STOCKROOM", 1, stockroom.getID(), 9);
            stockroom.setAllSupplyChainRules(genericGetAll(scSupplyChainRules, SupplyChainRules.class));
        }
    }

    /**
     * Shared binder for insert and update; parameters are bound strictly in sequence, so the order
     * here must mirror the SQL of both statements.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0L;
        int index = 1;
        StockRoom stockroom = (StockRoom) po;
        if (createOperation) {
            // The new ID is taken from the table's sequence before binding and written back onto
            // the object, so callers see it even though store returns 0.
            id = getTableNextID(Transaction.getConnection(), "STOCKROOM");
            stmt.setLong(index++, id);
            po.setID(id);
        }
        stmt.setString(index++, stockroom.getCode());
        stmt.setString(index++, stockroom.getName());
        if (stockroom.getManagedByBU() == null) {
            stmt.setNull(index, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index, stockroom.getManagedByBU().getID());
        }
        // For nullable foreign keys the index is advanced after the if/else so both branches
        // consume exactly one placeholder; any added column must keep this count in step with the
        // SQL.
        index++;
        if (stockroom.getResponsibleEmployee() == null) {
            stmt.setNull(index, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index, stockroom.getResponsibleEmployee().getID());
        }
        index++;
        stmt.setString(index++, stockroom.getRemark());
        // Boolean flags are stored as "Y"/"N" strings here, while the pick-list flags further down
        // use 1/0 integers; each must match its column's convention.
        stmt.setString(index++, stockroom.isServiceToOtherBU() ? "Y" : "N");
        stmt.setString(index++, stockroom.isVolumeCheck() ? "Y" : "N");
        stmt.setString(index++, stockroom.isServiceGarment() ? "Y" : "N");
        stmt.setString(index++, stockroom.isServiceNonGarment() ? "Y" : "N");
        stmt.setString(index++, stockroom.isServiceEmblem() ? "Y" : "N");
        stmt.setString(index++, stockroom.isServiceDisposible() ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        // The modification timestamp is taken from the application server clock, not the database.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setString(index++, stockroom.getPasswordApprovePo());
        stmt.setString(index++, stockroom.getPasswordApproveWo());
        // The delivery address is required: a stockroom without one fails here with a
        // NullPointerException before any row is written.
        stmt.setLong(index++, stockroom.getDeliveryAddress().getID());
        stmt.setString(index++, stockroom.isUseGradecategoryDefect() ? "Y" : "N");
        stmt.setString(index++, stockroom.isInternalSupplier() ? "Y" : "N");
        stmt.setString(index++, stockroom.isInternalCustomer() ? "Y" : "N");
        stmt.setString(index++, stockroom.isRegisterPickingFromStock() ? "Y" : "N");
        stmt.setString(index++, stockroom.isRegisterPickingForWorkorder() ? "Y" : "N");
        stmt.setString(index++, stockroom.isRegisterPickingForGeneralPool() ? "Y" : "N");
        stmt.setString(index++, stockroom.isRegisterPickingForCustomerPool() ? "Y" : "N");
        stmt.setString(index++, stockroom.isRegisterPickingForSalesNote() ? "Y" : "N");
        stmt.setString(index++, stockroom.isRegisterPickingForStockDeliver() ? "Y" : "N");
        stmt.setString(index++, stockroom.isRegisterPickingForMounting() ? "Y" : "N");
        stmt.setInt(index++, stockroom.isCreatePickListPerArea() ? 1 : 0);
        stmt.setInt(index++, stockroom.getPickGroupMinBatchQty());
        stmt.setInt(index++, stockroom.getPickGroupMaxBatchQty());
        stmt.setInt(index++, stockroom.isPrintPickListFromPDA() ? 1 : 0);
        if (stockroom.getLockedForPurchReqGeneration() == null) {
            stmt.setNull(index, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index, stockroom.getLockedForPurchReqGeneration().getID());
        }
        index++;
        stmt.setInt(index++, stockroom.getPoDeliveryTerm());
        stmt.setInt(index++, stockroom.getMoveItemsIntoTransit());
        if (stockroom.getTransitLocation() == null) {
            stmt.setNull(index, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index, stockroom.getTransitLocation().getID());
        }
        index++;
        stmt.setInt(index++, stockroom.getUsePoSplitForGarments());
        if (stockroom.getReceiveShipmentLocation() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, stockroom.getReceiveShipmentLocation().getID());
        }
        if (stockroom.getLegalEntity() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, stockroom.getLegalEntity().getID());
        }
        stmt.setInt(index++, stockroom.getSupplyChainPerGradeCategory());
        stmt.setInt(index++, stockroom.getDetermineATP());
        stmt.setInt(index++, stockroom.getWmsInterfaceActive());
        stmt.setInt(index++, stockroom.getBackOrdersInAvailableCalc());
        if (stockroom.getCheckinAreaCust() == null)
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        else stmt.setString(index++, stockroom.getCheckinAreaCust());
        if (stockroom.getCheckinAreaSpec() == null)
            stmt.setNull(index++, java.sql.Types.VARCHAR);
        else stmt.setString(index++, stockroom.getCheckinAreaSpec());
        stmt.setInt(index++, stockroom.getAllowLinkPreqToReplenishmentPO());
        stmt.setInt(index++, stockroom.getAllowPreqAlternativeSupplier());

        // On update the ID is the last parameter, binding the WHERE clause; on create it was bound
        // first instead, so both statements must list columns in exactly this order.
        if (!createOperation) stmt.setLong(index++, po.getID());

        int rows = stmt.executeUpdate();

        // An update that matches no row means the record was removed since it was loaded, so this
        // is raised as a no-data-found SQLException rather than silently succeeding; creates skip
        // the check.
        if (!createOperation && rows == 0) { // PO does not longer exists!
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, StockRoom po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, StockRoom po, long sysUserID) throws Exception {
       createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public ArrayList getAllProductsPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, boolean allProducts) throws ServerArchipelException {
        return getAllProductsPerStockRoom(stockroomID, laundryOwned, customerRelatedID, sc, 0, allProducts);
    }

    /**
     * Convenience overload for one product, always with allProducts set to false.
     */
    public ArrayList getAllProductsPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, long productID) throws ServerArchipelException {
        return getAllProductsPerStockRoom(stockroomID, laundryOwned, customerRelatedID, sc, productID, false);
    }


 public ArrayList getAllProductsPerStockRoom(
   long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, long productID, boolean allProducts)
   throws ServerArchipelException {

  boolean singleSelection = false;
  if (productID > 0) singleSelection = true;
  Connection con = Transaction.getConnection();
  PreparedStatement stmt = null;
  ResultSet rs = null;
  ArrayList al = new ArrayList();
  getSession().getCurrentLanguage().getID();

  // code for advanced purchasing starts here
  boolean hasAdvancedPurchasing = false;
  try {
   // If the module lookup fails the error is handled and the method continues as if the module
   // were absent.
   hasAdvancedPurchasing = AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
  } catch (Exception ex) {
   ExceptionHandlerServer.handle(ex);
  }
  // ends here

  boolean inquiryStockShowPicked = false;
  boolean inquiryStockShowTransitIn = false;
  boolean inquiryStockShowTransit = false;
  boolean inquiryStockShowDefect = false;

  try {
   inquiryStockShowPicked = AppServer.getBooleanSettingValue("INQUIRYSTOCKSHOWPICKED");
   inquiryStockShowTransitIn = AppServer.getBooleanSettingValue("INQUIRYSTOCKSHOWTRANSITIN");
   inquiryStockShowTransit = AppServer.getBooleanSettingValue("INQUIRYSTOCKSHOWTRANSIT");
   inquiryStockShowDefect = AppServer.getBooleanSettingValue("INQUIRYSTOCKSHOWDEFECT");


   Customer customer = null;
   // The customer is looked up once up front so each matching row can reuse it rather than joining
   // customer data into the main query.
   if (customerRelatedID > 0) {
    String sqlCustomer = "SELECT C.CUSTOMERNUMBER, C.NAME FROM CUSTOMER C WHERE C.CUSTOMER_ID = ? ";
    stmt = con.prepareStatement(sqlCustomer);
    stmt.setLong(1, customerRelatedID);
    rs = stmt.executeQuery();

    if (rs.next()) {
     customer = new Customer(customerRelatedID);
     customer.setNumber(rs.getLong(1));
     customer.setName(rs.getString(2));
    }
    rs.close();
    stmt.close();
   }


   // Read before the main query; only the value 1 turns allocations into an availability
   // deduction.
   int backOrdersInAvailabilityCalculation = getBackOrdersInAvailabilityCalculation(stockroomID);
   String sqlResults = "select "
     + "table1.product_id, " //1
     + "table1.codep, " //2
     + "(select description from product_desc where product_desc.product_id = table1.product_id and language_id = ?) descp, " //3
     + "table1.modelp, " //4
     + "(select FABRIC.CODE from FABRIC where FABRIC.FABRIC_ID = TABLE1.FABRIC_ID ) CODEF,"//5
     + "table1.fabric_id, " //6
     + "(select description from fabric_desc where fabric_desc.fabric_id = table1.fabric_id and language_id = ?) descf, " //7
     + "(select COLOR.CODE from COLOR where COLOR.COLOR_ID = TABLE1.COLOR_ID ) CODEC, " //8
     + "table1.color_id, " //9
     + "(select description from color_desc where color_desc.color_id = table1.color_id and language_id =?) descc, " //10  
     + "table1.newgarment, " //11
     + "table1.defectitem, " //12
     + "table1.customer_id, " //13
     + "sum(table1.suma1) suma1, " //14
     + "sum(table1.suma2) suma2, " //15
     + "sum(table1.suma3) suma3, " //16
     + "sum(table1.sumtransin) sumtransin, " //17
     + "sum(table1.sumtransout) sumtransout, " //18
     + "sum(table1.sumpick) sumpick, " //19
     + "sum(table1.qtynonunique) sumnonunique, " //20
     + "sum(table1.qtynonuniquereserved + table1.qtyuniquereserved + table1.qtyuniquewiithmodifreserved) sumreserv, " //21
     + "sum(table1.qtynonuniqueordered + table1.qtyuniqueordered - table1.qtyuniqueordereddirectissue - table1.qtynonuniqueordereddirectissue) sumordered "; //22


   if (singleSelection)
    sqlResults = sqlResults + " , table1.stockdefinitionperitem_id ";// 23
   // Without advanced purchasing the supplier columns are selected, joined and grouped; with it
   // the allocation sum is selected instead. The three places must change together or the GROUP BY
   // will not match the select list.
   if (!hasAdvancedPurchasing) {
    sqlResults = sqlResults + " ,table1.defaultsupplier_id , table1.suppliernumber, table1.suppliertype, table1.names ";
   } else { // code for advanced purcases module starts here
    sqlResults += " , sum(table1.sumallocations + table1.sumallocationsemblems) sumallocations ";
    // end advanced purchasing
   }
   sqlResults = sqlResults + "from (select\n a.customer_id, a.product_id, a.defaultsupplier_id, b.qtynonunique, b.qtynonuniquereserved, b.qtyuniquereserved, b.qtyuniquewiithmodifreserved, b.qtynonuniqueordered, b.qtyuniqueordered, a.stockdefinitionperitem_id, b.qtyuniqueordereddirectissue, b.qtynonuniqueordereddirectissue, " +
     "(select q.newgarment from qualitygrade q where q.qualitygrade_id = b.qualitygrade_id) newgarment, " +
     "(select q.defectitem from qualitygrade q where q.qualitygrade_id = b.qualitygrade_id) defectitem, " +
     "(select sum(c.qtyunique + c.qtyuniquewithmodifications + c.qtynonunique)from stockquantity c " +
     "where b.stockreservationpergrade_id = c.stockreservationpergrade_id) suma1, ";
   // Location and transit quantities are costly subqueries and are computed only for a single
   // product; the list view gets literal zeros so the outer query keeps the same column count and
   // names.
   if (singleSelection) {
    sqlResults = sqlResults + "(select sum(c.qtyunique + c.qtyuniquewithmodifications + c.qtynonunique)from stockquantity c, stockroomlocation sl where b.stockreservationpergrade_id = c.stockreservationpergrade_id and c.stockroomlocation_id = sl.stockroomlocation_id and sl.locationtype_id = ?) suma2, " +
      "(select sum(c.qtyunique + c.qtyuniquewithmodifications + c.qtynonunique) from stockquantity c, stockroomlocation sl where b.stockreservationpergrade_id = c.stockreservationpergrade_id and c.stockroomlocation_id = sl.stockroomlocation_id and sl.locationtype_id = ?) suma3, " +
      "(select sum(stl.qtyshipped - stl.qtyaccepted - stl.qtyrejected) from stocktransferline stl, stocktransferheader sth where stl.stocktransferheader_id = sth.stocktransferheader_id and stl.qualitygrade_id = b.qualitygrade_id and stl.product_link_id = a.product_id and stl.sizedefinition_link_id = a.sizedefinition_id and stl.customerowned = a.customerowned ";
    // The customer condition is appended to both transit subqueries, which is why the customer id
    // is bound twice after the two location types.
    if (customerRelatedID > 0) sqlResults += " and stl.customer_link_id = ? ";
    // Laundry-owned stock without a customer filter restricts transit lines to those with no
    // customer; nvl maps a null customer to 0 for this test.
    if (laundryOwned && singleSelection && customerRelatedID <= 0)
     sqlResults += " and nvl(stl.customer_link_id, 0) = 0 ";
    sqlResults +=
      "and sth.targetstockroom_id = a.stockroom_id) sumtransin, " +
        "(select sum(stl.qtyshipped - stl.qtyaccepted - stl.qtyrejected) from stocktransferline stl, stocktransferheader sth where  stl.stocktransferheader_id = sth.stocktransferheader_id and stl.qualitygrade_id = b.qualitygrade_id and stl.product_link_id = a.product_id and stl.sizedefinition_link_id = a.sizedefinition_id and stl.customerowned = a.customerowned ";
    if (customerRelatedID > 0) sqlResults += " and stl.customer_link_id = ? ";
    if (laundryOwned && singleSelection && customerRelatedID <= 0)
     sqlResults += " and nvl(stl.customer_link_id, 0) = 0 ";
    sqlResults +=
      "and sth.sourcestockroom_id = a.stockroom_id) sumtransout, " +
        "greatest ( "
          + "(select  sum(pll.qtypicked - (select sum(greatest(PLO.QTYISSUED, plo.qtypicked) + plo.qtycancelled) from  picklistlineorigin plo where  pll.picklistline_id = plo.picklistline_id)) from picklistline pll "
          + "where pll.stockreservationpergrade_id = b.stockreservationpergrade_id), 0 ) sumpick, ";

    //code for advanced purchasing starts here
    if (hasAdvancedPurchasing) {
     sqlResults +=
       " nvl((select sum(boawol.quantityallocated) " +
         "  from backorderallocationwol boawol " +
         " where boawol.stockreservationpergrade_id = b.stockreservationpergrade_id), 0) sumallocations, ";
     sqlResults +=
       " nvl((select sum(boawole.quantityallocated) " +
         "  from backorderallocationwole boawole " +
         " where boawole.stockreservationpergrade_id = b.stockreservationpergrade_id), 0) sumallocationsemblems, ";

     //end advanced purchasing
    }

   } else {
    sqlResults = sqlResults + " 0 suma2, 0 suma3, 0 sumtransin, 0 sumtransout, 0 sumpick, ";
    if (hasAdvancedPurchasing) {
     sqlResults = sqlResults + "0 sumallocations, 0 sumallocationsemblems, ";
    }
   }

   sqlResults +=
     " product.code codep, product.model modelp, product.fabric_id, product.color_id ";
   if (!hasAdvancedPurchasing)
    sqlResults += ", supplier.name names , supplier.suppliernumber suppliernumber, supplier.suppliertype suppliertype  ";
   sqlResults +=
     " from stockdefinitionperitem a " +
       " left outer join stockreservationpergrade b on a.stockdefinitionperitem_id = b.stockdefinitionperitem_id " +
       " join product on a.product_id = product.product_id ";
   // An inner join, so stock definitions without a matching default supplier are left out when the
   // module is absent.
   if (!hasAdvancedPurchasing)
    sqlResults += " join supplier on a.defaultsupplier_id = supplier.supplier_id ";

   sqlResults +=
     "where  a.stockroom_id = ? and a.customerowned = ? and product.recordpassivestock = ?";
   if (customerRelatedID > 0) sqlResults += " and a.customer_id = ? ";

   if (laundryOwned && singleSelection && customerRelatedID <= 0)
    sqlResults += " and nvl(a.customer_id, 0) = 0 ";

   if (productID > 0) sqlResults += " and a.product_id = ? ";

   String sqlWhere = getSQLWhere(sc);
   // The criteria clause is appended inside the derived table, so it may only refer to its columns
   // and aliases; its binds go last.
   if (sqlWhere != null) sqlResults = sqlResults.concat(" and " + sqlWhere);
   sqlResults += ") table1 ";


   sqlResults +=
     " group by table1.product_id,table1.newgarment, table1.defectitem, table1.codep, table1.modelp, table1.fabric_id, table1.color_id, table1.customer_id ";
   if (!hasAdvancedPurchasing)
    sqlResults += ", table1.defaultsupplier_id,table1.names , table1.suppliernumber, table1.suppliertype ";
   if (singleSelection)
    sqlResults += " , table1.stockdefinitionperitem_id ";
   sqlResults += "order  by table1.codep";

   // Placeholders are bound in the order they appear in the SQL text: three language ids, then,
   // for a single selection only, two location types and a customer id each for the transit-in and
   // transit-out subqueries, then stockroom, ownership flag, passive-stock flag, customer, product
   // and finally the criteria variables. Adding a conditional clause means adding its bind at the
   // same position here.
   stmt = con.prepareStatement(sqlResults);
   int i = 1;
   stmt.setLong(i++, getSession().getCurrentLanguage().getID());
   stmt.setLong(i++, getSession().getCurrentLanguage().getID());
   stmt.setLong(i++, getSession().getCurrentLanguage().getID());

   if (singleSelection) {
    // Location types for suma2 and suma3, in that order; those sums end up as blocked and truck
    // quantities.
    stmt.setLong(i++, 11L);
    stmt.setLong(i++, 8L);
    if (customerRelatedID > 0) stmt.setLong(i++, customerRelatedID);
    if (customerRelatedID > 0) stmt.setLong(i++, customerRelatedID);
   }

   stmt.setLong(i++, stockroomID);

   // to check if is Customer Owned
   stmt.setString(i++, laundryOwned ? ("N") : ("Y"));
   // only products that record passive stock
   stmt.setString(i++, "Y");

   if (customerRelatedID > 0) stmt.setLong(i++, customerRelatedID);

   if (productID > 0) stmt.setLong(i++, productID);

   if (sqlWhere != null) doBindVariables(i, stmt, sc);


   rs = stmt.executeQuery();

   long prevProductID = 0;
   long productID1 = 0;
   long qtyInStock = 0;

   long notCustomerRelated = 0;
   long customerRelated = 0;

   long qtyNew = 0;
   long qtyUsed = 0;
   long qtyNewReserved = 0;
   long qtyUsedReserved = 0;
   long qtyNewOrdered = 0;
   long qtyUsedOrdered = 0;

   ProductPerStock pps = null;

   long blockedNew = 0;
   long blockedUsed = 0;
   long pickedNew = 0;
   long pickedUsed = 0;
   long transitInNew = 0;
   long transitInUsed = 0;
   long transitOutNew = 0;
   long transitOutUsed = 0;
   long truckNew = 0;
   long truckUsed = 0;
   long stockDefect = 0;
   long qtyDefectReserved = 0;
   long qtyDefectOrdered = 0;
   long blockedDefect = 0;
   long pickedDefect = 0;
   long transitInDefect = 0;
   long transitOutDefect = 0;
   long truckDefect = 0;
   long allocationsNew = 0;
   long allocationsUsed = 0;
   long allocationsDefect = 0;


   while (rs.next()) {
    productID1 = rs.getLong(1);

    // Rows arrive ordered by product code, and each product id may span several rows (new, used,
    // defect, per customer). Totals are flushed into the previous ProductPerStock when the id
    // changes, so this relies on all rows of one product being adjacent.
    if (prevProductID != productID1) {
     // change of product
     if (prevProductID != 0) {
      pps.setTotalQtyInStock(qtyInStock);
      pps.setNotCustomerRelated(notCustomerRelated);
      pps.setCustomerRelated(customerRelated);
      pps.setQtyNew(qtyNew);
      pps.setQtyUsed(qtyUsed);
      pps.setQtyNewReserved(qtyNewReserved);
      pps.setQtyUsedReserved(qtyUsedReserved);
      pps.setQtyNewOrdered(qtyNewOrdered);
      pps.setQtyUsedOrdered(qtyUsedOrdered);
      pps.setCustomerID(customerRelatedID);
      pps.setBlockedNew(blockedNew);
      pps.setBlockedUsed(blockedUsed);
      // Back-order allocations reduce availability only when the advanced purchasing module is
      // present and the stockroom setting equals 1. Example: 50 new in stock, 10 reserved, 5
      // blocked, 3 on truck, 4 allocated gives 28 available with the setting, 32 without.
      if (hasAdvancedPurchasing && backOrdersInAvailabilityCalculation == 1) {
       pps.setAvailableNew(qtyNew - qtyNewReserved - blockedNew - truckNew - allocationsNew);
       pps.setAvailableUsed(qtyUsed - qtyUsedReserved - blockedUsed - truckUsed - allocationsUsed);
      } else {
       pps.setAvailableNew(qtyNew - qtyNewReserved - blockedNew - truckNew);
       pps.setAvailableUsed(qtyUsed - qtyUsedReserved - blockedUsed - truckUsed);
      }
      pps.setTruckNew(truckNew);
      pps.setTruckUsed(truckUsed);
      // Transit, picked and defect breakdowns are set only when the matching inquiry setting is
      // on; otherwise the ProductPerStock keeps whatever its own default is.
      if (inquiryStockShowTransitIn) {
       pps.setTransitInNew(transitInNew);
       pps.setTransitInUsed(transitInUsed);
       if (inquiryStockShowDefect) {
        pps.setTransitInDefect(transitInDefect);
       }
      }
      if (inquiryStockShowTransit) {
       pps.setTransitOutNew(transitOutNew);
       pps.setTransitOutUsed(transitOutUsed);
       if (inquiryStockShowDefect) {
        pps.setTransitOutDefect(transitOutDefect);
       }
      }
      if (inquiryStockShowPicked) {
       pps.setPickedNew(pickedNew);
       pps.setPickedUsed(pickedUsed);
       if (inquiryStockShowDefect) {
        pps.setPickedDefect(pickedDefect);
       }
      }
      pps.setStockDefect(stockDefect);
      pps.setQtyDefectReserved(qtyDefectReserved);
      pps.setQtyDefectOrdered(qtyDefectOrdered);
      pps.setBlockedDefect(blockedDefect);
      if (hasAdvancedPurchasing && backOrdersInAvailabilityCalculation == 1) {
       pps.setAvailableDefect(stockDefect - qtyDefectReserved - blockedDefect - truckDefect - allocationsDefect);
      } else {
       pps.setAvailableDefect(stockDefect - qtyDefectReserved - blockedDefect - truckDefect);
      }
      pps.setTruckDefect(truckDefect);
      if (hasAdvancedPurchasing) {
       pps.setAllocationsNew(allocationsNew);
       pps.setAllocationsUsed(allocationsUsed);
       if (inquiryStockShowDefect) {
        pps.setAllocationsDefect(allocationsDefect);
       }
      }

      al.add(pps);
     }

     pps = new ProductPerStock(
       productID1, rs.getString(2), rs.getString(3), rs.getString(4).equals("Y"),
       rs.getString(5), // fabric code
       rs.getString(8), // color code
       rs.getString(11), // new garment
       rs.getString(10), // color description
       rs.getString(7)); // fabric description


     prevProductID = productID1;
     qtyInStock = 0;
     notCustomerRelated = 0;
     customerRelated = 0;

     qtyNew = 0;
     qtyUsed = 0;
     qtyNewReserved = 0;
     qtyUsedReserved = 0;
     qtyNewOrdered = 0;
     qtyUsedOrdered = 0;

     blockedNew = 0;
     blockedUsed = 0;
     pickedNew = 0;
     pickedUsed = 0;
     transitInNew = 0;
     transitInUsed = 0;
     transitOutNew = 0;
     transitOutUsed = 0;
     truckNew = 0;
     truckUsed = 0;
     stockDefect = 0;
     qtyDefectReserved = 0;
     qtyDefectOrdered = 0;
     blockedDefect = 0;
     pickedDefect = 0;
     transitInDefect = 0;
     transitOutDefect = 0;
     truckDefect = 0;
     allocationsNew = 0;
     allocationsUsed = 0;
     allocationsDefect = 0;

    }

    // Columns 1 to 22 are fixed; optional columns start at 23. With a single selection column 23
    // is the stock definition id and the supplier or allocation columns shift to 24 and up, so
    // index is advanced in exactly the order the select list adds them.
    int index = 23;

    rs.getLong(13);
    boolean isCustomerRelated = !rs.wasNull();


    pps.setProductID(productID1);
    pps.setProductCode(rs.getString(2));
    pps.setProductDescription(rs.getString(3));
    pps.setModel(rs.getString(4).equals("Y"));

    qtyInStock += rs.getLong(14);
    // Stock without a customer is counted as not customer related only when no customer filter is
    // given; with a filter every row is expected to carry that customer.
    if (!isCustomerRelated && customerRelatedID <= 0)
     notCustomerRelated += rs.getLong(14);
    if (isCustomerRelated)
     customerRelated += rs.getLong(14);
    // A row with no quality grade (from the outer join) has a null newgarment value and is counted
    // as new.
    String newGarm = rs.getString(11);
    if (newGarm == null) newGarm = "Y";
    boolean newGarment = newGarm.equals("Y");
    // The three branches are exclusive: new wins regardless of the defect flag, so a grade marked
    // both new and defect is counted as new.
    boolean defectItem = "Y".equals(rs.getString(12));
    if (newGarment) {
     qtyNew += rs.getLong(14);
     qtyNewReserved += rs.getLong(21);
     qtyNewOrdered += rs.getLong(22);
     blockedNew += rs.getLong(15);
     truckNew += rs.getLong(16);
     transitInNew += rs.getLong(17);
     transitOutNew += rs.getLong(18);
     pickedNew += rs.getLong(19);
    } else if (!newGarment && !defectItem) {
     qtyUsed += rs.getLong(14);
     qtyUsedReserved += rs.getLong(21);
     qtyUsedOrdered += rs.getLong(22);
     blockedUsed += rs.getLong(15);
     truckUsed += rs.getLong(16);
     transitInUsed += rs.getLong(17);
     transitOutUsed += rs.getLong(18);
     pickedUsed += rs.getLong(19);
    } else if (!newGarment && defectItem) {
     stockDefect += rs.getLong(14);
     qtyDefectReserved += rs.getLong(21);
     qtyDefectOrdered += rs.getLong(22);
     blockedDefect += rs.getLong(15);
     truckDefect += rs.getLong(16);
     transitInDefect += rs.getLong(17);
     transitOutDefect += rs.getLong(18);
     pickedDefect += rs.getLong(19);
    }


    // The customer is filled only when a customer id was given and found, so this attaches the
    // same customer to every customer-related row of the product.
    if (isCustomerRelated && customer != null) {
     pps.setCustomerNr(customer.getNumber());
     pps.setCustomerName(customer.getName());
     pps.addCustomer(customer);
    }

    if (singleSelection) {
     pps.addStockDefinitionItem(rs.getLong(index++));
    }

    if (!hasAdvancedPurchasing) {
     // For laundry-owned stock without a customer filter, supplier columns from customer-related
     // rows are skipped, but index is then not advanced past them, which matters only if further
     // columns are added after them.
     if (laundryOwned && customerRelatedID <= 0) {
      // Inside the loop prevProductID has already been set to the current id, so this test always
      // holds here and the supplier comes from every row that has no customer; the last such row
      // wins.
      if (prevProductID == productID1 && !isCustomerRelated) {
       pps.setSupplier(new Supplier(rs.getLong(index++)));
       pps.setSupplierNumber(rs.getLong(index++));
       pps.getSupplier().setSupplierType(rs.getInt(index++));
       pps.setSupplierName(rs.getString(index++));
      }
     } else {
      pps.setSupplier(new Supplier(rs.getLong(index++)));
      pps.setSupplierNumber(rs.getLong(index++));
      pps.getSupplier().setSupplierType(rs.getInt(index++));
      pps.setSupplierName(rs.getString(index++));
     }
    } else {// code for advanced purchasing starts here
     if (newGarment) {
      allocationsNew += rs.getLong(index++);
     } else if (!newGarment && !defectItem) {
      allocationsUsed += rs.getLong(index++);
     } else if (!newGarment && defectItem) {
      allocationsDefect += rs.getLong(index++);
     }
     // end advanced purchasing
    }


    pps.setNewGarment(newGarment);
    pps.setDefectItem(defectItem);
   }

   // The loop flushes a product only when the next one starts, so the last product is flushed
   // here. With no rows pps stays null and nothing is added.
   if (pps != null) {
    pps.setTotalQtyInStock(qtyInStock);
    pps.setNotCustomerRelated(notCustomerRelated);
    pps.setCustomerRelated(customerRelated);
    pps.setQtyNew(qtyNew);
    pps.setQtyUsed(qtyUsed);
    pps.setQtyNewReserved(qtyNewReserved);
    pps.setQtyUsedReserved(qtyUsedReserved);
    pps.setQtyNewOrdered(qtyNewOrdered);
    pps.setQtyUsedOrdered(qtyUsedOrdered);
    pps.setCustomerID(customerRelatedID);
    pps.setBlockedNew(blockedNew);
    pps.setBlockedUsed(blockedUsed);
    if (hasAdvancedPurchasing && backOrdersInAvailabilityCalculation == 1) {
     pps.setAvailableNew(qtyNew - qtyNewReserved - blockedNew - truckNew - allocationsNew);
     pps.setAvailableUsed(qtyUsed - qtyUsedReserved - blockedUsed - truckUsed - allocationsUsed);
    } else {
     pps.setAvailableNew(qtyNew - qtyNewReserved - blockedNew - truckNew);
     pps.setAvailableUsed(qtyUsed - qtyUsedReserved - blockedUsed - truckUsed);
    }
    pps.setTruckNew(truckNew);
    pps.setTruckUsed(truckUsed);
    if (inquiryStockShowTransitIn) {
     pps.setTransitInNew(transitInNew);
     pps.setTransitInUsed(transitInUsed);
     if (inquiryStockShowDefect) {
      pps.setTransitInDefect(transitInDefect);
     }
    }
    if (inquiryStockShowTransit) {
     pps.setTransitOutNew(transitOutNew);
     pps.setTransitOutUsed(transitOutUsed);
     if (inquiryStockShowDefect) {
      pps.setTransitOutDefect(transitOutDefect);
     }
    }
    if (inquiryStockShowPicked) {
     pps.setPickedNew(pickedNew);
     pps.setPickedUsed(pickedUsed);
     if (inquiryStockShowDefect) {
      pps.setPickedDefect(pickedDefect);
     }
    }
    pps.setStockDefect(stockDefect);
    pps.setQtyDefectReserved(qtyDefectReserved);
    pps.setQtyDefectOrdered(qtyDefectOrdered);
    pps.setBlockedDefect(blockedDefect);
    if (hasAdvancedPurchasing && backOrdersInAvailabilityCalculation == 1) {
     pps.setAvailableDefect(stockDefect - qtyDefectReserved - blockedDefect - truckDefect - allocationsDefect);
    } else {
     pps.setAvailableDefect(stockDefect - qtyDefectReserved - blockedDefect - truckDefect);
    }
    pps.setTruckDefect(truckDefect);

    // code for advanced purchasing starts here
    if (hasAdvancedPurchasing) {
     pps.setAllocationsNew(allocationsNew);
     pps.setAllocationsUsed(allocationsUsed);
     if (inquiryStockShowDefect) {
      pps.setAllocationsDefect(allocationsDefect);
     }
     // end advanced purchasing
    }

    al.add(pps);

   }

   // Other products are appended after the sorted stock rows, so the result is not sorted as a
   // whole.
   if (allProducts) {
    al.addAll(getAllAvailableProducts(stockroomID, laundryOwned, customerRelatedID, sc));
   }


  } catch (ServerArchipelException | SQLException e) {
   ExceptionHandlerServer.handle(e);
  } finally {
   // Closes only the last statement and result set; the customer query closed its own above.
   DbUtils.close(rs, stmt);
  }

  return al;
 }


    /**
     * Returns a respective product per stockroom
     */
    @Override
    public PersistentObject getProductPerStockRoom(long stockroomID, boolean laundryOwned, long customerRelatedID, long productID) throws ServerArchipelException {
        // Passes null for the fourth filter, so only stock room, ownership, customer and product
        // narrow the search; the first match wins and null is returned when there is none.
        ArrayList data = getAllProductsPerStockRoom(stockroomID, laundryOwned, customerRelatedID, null, productID);

        if (data != null && data.size() != 0) {
            return (ProductPerStock) data.get(0);
        }

        return null;
    }

    /**
     * Maps a UI/filter property name to the SQL column or subselect used in stock room queries.
     * Matching is exact and case sensitive; an unknown name throws IllegalArgumentException, and a
     * null name fails on equals.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("stockroom_id")) {
            return "STOCKROOM_ID";
        }
        if (property.equals("managedByBU")) {
            return "A.MANAGEDBYBU_ID";
        }
        if (property.equals("code")) {
            return "product.code";
        }
        if (property.equals("model")) {
            return "product.model";
        }
        if (property.equals("fabric")) {
            return "(select F.CODE from FABRIC F where F.FABRIC_ID = PRODUCT.FABRIC_ID)";
        }
        if (property.equals("color")) {
            return "(select C.CODE from COLOR C where C.COLOR_ID = PRODUCT.COLOR_ID)";
        }
        if (property.equals("supplier")) {
            return "supplier.name";
        }
        if (property.equals("internalCustomer")) {
            return "A.INTERNALCUSTOMER";
        }
        if (property.equals("productGroup")) {
            return "Product.PRODUCTGROUP_ID";
        }
        if (property.equals("serviceNonGarment")) {
            return "A.SERVICENONGARMENT";
        }
        if (property.equals("serviceGarment")) {
            return "A.SERVICEGARMENT";
        }
        if (property.equals("serviceDisposible")) {
            return "A.SERVICEDISPOSIBLE";
        }
        if (property.equals("serviceEmblem")) {
            return "A.SERVICEEMBLEM";
        }
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * perGrade chooses between one row per quality grade and the new/used variant; both take the
     * same list of stock definition item ids.
     */
    @Override
    public ArrayList getAllSizesPerStockRoom(ArrayList stockDefinitionItems, boolean perGrade) throws ServerArchipelException {
        if (perGrade) {
            return getAllSizesPerStockRoomPerGrade(stockDefinitionItems);
        } else {
            return getAllSizesPerStockRoomPerNewUsed(stockDefinitionItems);
        }
    }

    /**
     * Returns a two-element list: index 0 holds one ProductSizePerStock per grade row, index 1
     * holds those rows summed per size, new/used and defect flag. The ids must be Long; any other
     * type fails the cast and ends in the exception handler. On any error the handler is called
     * and an empty list is returned instead.
     */
    public ArrayList getAllSizesPerStockRoomPerGrade(ArrayList stockDefinitionItems) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();
        ArrayList result = new ArrayList();
        getSession().getCurrentLanguage().getID();

        try {
            try {
                AppServer.getBooleanSettingValue("INQUIRYSTOCKSHOWPICKED");
            } catch (Exception e) {
            }

            boolean hasAdvancedPurchasing = false;
            try {
                hasAdvancedPurchasing = AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
            } catch (ServerArchipelException e) {
                ExceptionHandlerServer.addToLogOnly("Error loading module ADVANCEDPURCHASING. " + e.getMessage());
            }
            String sqlStatement =
                    "select a.product_id,"
                    + "d.sizedefinition_id, d.code coded,"
                    + getCFsDescriptionSubSelect("d.sizedefinition_id", "SIZEDEFINITION")
                    + ", qualitygrade.qualitygrade_id,qualitygrade.code,"
                    + "qualitygrade.newgarment,b.qtynonunique,b.qtynonuniquereserved, b.qtyuniquereserved, "
                    + "b.qtyuniquewiithmodifreserved, b.qtyuniqueordered,b.qtynonuniqueordered, "
                    + "a.minqtynew,a.minqtyused, "
                    + "a.maxqtynew,a.maxqtyused, "
                    + "(select sum(qtyunique + qtyuniquewithmodifications + qtynonunique) from stockquantity where stockquantity.stockreservationpergrade_id = b.stockreservationpergrade_id),"
                    + "a.stockdefinitionperitem_id, "
                    + "b.qtyuniqueordereddirectissue ,"
                    + "b.qtynonuniqueordereddirectissue , "
                    // quantity in blocked locations
                    + "(select sum(c.qtyunique+c.qtyuniquewithmodifications+c.qtynonunique) from stockquantity c, stockroomlocation sl, stockreservationpergrade srg1 where srg1.stockreservationpergrade_id = c.stockreservationpergrade_id and b.stockreservationpergrade_id = srg1.stockreservationpergrade_id and c.stockroomlocation_id = sl.stockroomlocation_id and sl.locationtype_id =  " + 11 + " and srg1.qualitygrade_id = qualitygrade.qualitygrade_id), "
                    // quantity in truck locations
                    + "(select sum(c.qtyunique+c.qtyuniquewithmodifications+c.qtynonunique) from stockquantity c, stockroomlocation sl, stockreservationpergrade srg1 where srg1.stockreservationpergrade_id = c.stockreservationpergrade_id and b.stockreservationpergrade_id = srg1.stockreservationpergrade_id and c.stockroomlocation_id = sl.stockroomlocation_id and sl.locationtype_id = " + 8 + " and srg1.qualitygrade_id = qualitygrade.qualitygrade_id) , "
                    + "a.stockroom_id, qualitygrade.defectitem, "
                    + "  (SELECT SUM(STL.QTYSHIPPED - STL.QTYACCEPTED - STL.QTYREJECTED)"
                    + "        FROM STOCKTRANSFERLINE STL, STOCKTRANSFERHEADER STH"
                    + "        WHERE STL.STOCKTRANSFERHEADER_ID = STH.STOCKTRANSFERHEADER_ID "
                    + "              AND STL.QUALITYGRADE_ID = QUALITYGRADE.QUALITYGRADE_ID "
                    + "              AND STL.PRODUCT_LINK_ID = A.PRODUCT_ID "
                    + "              AND STH.TARGETSTOCKROOM_ID = A.STOCKROOM_ID "
                    + "            AND STL.SIZEDEFINITION_LINK_ID = A.SIZEDEFINITION_ID "
                    + "             AND STL.CUSTOMEROWNED = A.CUSTOMEROWNED "
                    + "             AND ((nvl(A.CUSTOMER_ID, 0) = 0 AND nvl(STL.CUSTOMER_LINK_ID, 0) = 0) OR( STL.CUSTOMER_LINK_ID = A.CUSTOMER_ID))"
                    + ") "
                    + "SUMTRANSIN, "
                    + "  (SELECT SUM(STL.QTYSHIPPED - STL.QTYACCEPTED - STL.QTYREJECTED)"
                    + "       FROM STOCKTRANSFERLINE STL, STOCKTRANSFERHEADER STH "
                    + "       WHERE STL.STOCKTRANSFERHEADER_ID = STH.STOCKTRANSFERHEADER_ID "
                    + "            AND STL.QUALITYGRADE_ID = QUALITYGRADE.QUALITYGRADE_ID"
                    + "            AND STL.PRODUCT_LINK_ID = A.PRODUCT_ID "
                    + "            AND STH.SOURCESTOCKROOM_ID =A.STOCKROOM_ID "
                    + "            AND STL.SIZEDEFINITION_LINK_ID = A.SIZEDEFINITION_ID "
                    + "             AND STL.CUSTOMEROWNED = A.CUSTOMEROWNED "
                    + "             AND ((nvl(A.CUSTOMER_ID, 0) = 0 AND nvl(STL.CUSTOMER_LINK_ID, 0) = 0) OR( STL.CUSTOMER_LINK_ID = A.CUSTOMER_ID))"
                    + ") "
                    + "SUMTRANSOUT, "
                    + "  greatest ( "
                    + "(SELECT SUM(PLL.QTYPICKED - (SELECT SUM(greatest(PLO.QTYISSUED, plo.qtypicked) + PLO.QTYCANCELLED) FROM PICKLISTLINEORIGIN PLO WHERE PLL.PICKLISTLINE_ID = PLO.PICKLISTLINE_ID)) "
                    + "      FROM PICKLISTLINE PLL "
                    + "      WHERE PLL.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID) ,"
                    + " 0 ) "
                    + "SUMPICK "
                    + " ,qualitygrade.STOCKVALUATIONMETHOD, "
                    + "a.productconsumptionranking, "
                    + " oosp.STOCKRESERVATIONPERGRADE_ID,\n"
                    + " oosp.outofservicedate,\n"
                    + " oosp.sequencenumber,\n"
                    + " oosp.status,\n"
                    + " oosp.remark,\n"
                    + " oosp.systemuser_id \n"
                    + (hasAdvancedPurchasing
                    ? ", NVL((SELECT SUM(BOAWOL.QUANTITYALLOCATED) "
                    + "         FROM BACKORDERALLOCATIONWOL BOAWOL "
                    + "        WHERE BOAWOL.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID), 0) "
                    + " +  "
                    + " NVL((SELECT SUM(BOAWOLE.QUANTITYALLOCATED) "
                    + "         FROM BACKORDERALLOCATIONWOLE BOAWOLE "
                    + "        WHERE BOAWOLE.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID), 0)"
                    + " SUMALLOCATIONS "
                    : "")
                    + "from stockdefinitionperitem a, stockreservationpergrade b left outer join outofserviceproduct oosp on b.stockreservationpergrade_id=oosp.stockreservationpergrade_id,"//join for OutOfService products
                    + "sizedefinition d,"
                    + "qualitygrade "
                    + "where a.sizedefinition_id = d.sizedefinition_id and "
                    + " a.stockdefinitionperitem_id = b.stockdefinitionperitem_id "
                    + " and "
                    //outofserviceproducts
                    + " (oosp.sequencenumber is null or oosp.sequencenumber=( select max(oosp1.sequencenumber) from outofserviceproduct oosp1\n"
                    + "                                                                where oosp1.stockreservationpergrade_id=b.stockreservationpergrade_id)) \n"
                    + "   and b.qualitygrade_id = qualitygrade.qualitygrade_id and ";


            // the ids are split into IN lists of at most 1000 entries each
            Iterator it = stockDefinitionItems.iterator();
            // Oracle rejects IN lists longer than 1000 entries, so the ids are emitted as several
            // IN groups joined by OR inside one parenthesis. With 2500 ids this gives groups of
            // 1000, 1000 and 500.
            int j = 0;
            StringBuffer sqlWhere = new StringBuffer("");
            StringBuffer sbSqlStatement = new StringBuffer(sqlStatement);
            while (it.hasNext()) {
                if (j == 0) {
                    sbSqlStatement.append(" ( ");
                } else {
                    sbSqlStatement.append(" or ");
                }
                // j is reset per group; the j == 0 test above is true only before the first group,
                // because every finished group leaves j above zero.
                j = 0;
                sqlWhere.setLength(0);
                sbSqlStatement.append(" a.stockdefinitionperitem_id in (");
                while (it.hasNext() && j < 1000) {
                    j++;
                    if (!sqlWhere.toString().equals("")) {
                        sqlWhere.append(",");
                    }
                    sqlWhere.append(((Long) it.next()).longValue());
                }
                sbSqlStatement.append(sqlWhere);
                sbSqlStatement.append(")");
            }
            sqlStatement = sbSqlStatement.toString() + ")";
            // The second branch adds rows for items that have no stock reservation per grade at
            // all, using only the priority 1 grade, zero quantities and 999 as min and max. Its
            // column count and order must stay identical to the first select, including the
            // optional SUMALLOCATIONS column, or UNION ALL fails.
            sqlStatement += " union all "
                    + " select "
                    + "       a.product_id, "
                    + "       d.sizedefinition_id, "
                    + "       d.code coded, "
                    + "       (select DESCRIPTION "
                    + "          from SIZEDEFINITION_DESC "
                    + "         where SIZEDEFINITION_DESC.SIZEDEFINITION_ID = d.sizedefinition_id "
                    + "           and LANGUAGE_ID = ?), "
                    + "       qualitygrade.qualitygrade_id, "
                    + "       qualitygrade.code, "
                    + "       'Y', " //new Garment
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       999, "
                    + "       999, "
                    + "       0, "
                    + "       a.stockdefinitionperitem_id, "
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       a.stockroom_id, "
                    + "       'N', " //defectItem
                    + "       0, "
                    + "       0, "
                    + "       0, "
                    + "       qualitygrade.STOCKVALUATIONMETHOD, "
                    + "       a.productconsumptionranking,  0,\n null,\n 0,\n 0,\n null,\n 0 \n"
                    + (hasAdvancedPurchasing ? ", 0 SUMALLOCATIONS " : "")
                    + "  from stockdefinitionperitem a,"
                    + "        sizedefinition d,"
                    + "        qualitygrade "
                    + "  where  ";

            // The same id list is walked again to build the identical IN groups for the second
            // branch.
            it = stockDefinitionItems.iterator();
            j = 0;
            sqlWhere = new StringBuffer("");
            StringBuffer sbSqlStatment = new StringBuffer(sqlStatement);
            while (it.hasNext()) {
                if (j == 0) {
                    sbSqlStatment.append(" ( ");
                } else {
                    sbSqlStatment.append(" or ");
                }
                j = 0;
                sqlWhere = new StringBuffer("");
                sbSqlStatment.append(" a.stockdefinitionperitem_id in (");
                while (it.hasNext() && j < 1000) {
                    j++;
                    if (!sqlWhere.toString().equals("")) {
                        sqlWhere.append(",");
                    }
                    sqlWhere.append(((Long) it.next()).longValue());
                }
                sbSqlStatment.append(sqlWhere);
                sbSqlStatment.append(")");
            }
            sqlStatement = sbSqlStatment.toString() + ")";
            sqlStatement += " and a.sizedefinition_id = d.sizedefinition_id "
                    + "       and a.stockdefinitionperitem_id not in (select srg.stockdefinitionperitem_id from stockreservationpergrade srg ) "
                    + "       and qualitygrade.priority = 1 ";
            // The loop below merges consecutive rows with the same size, new flag and defect flag,
            // so this ordering must keep those rows adjacent; changing it splits groups into
            // separate entries.
            sqlStatement += " order by coded, "
                    + "         newgarment, "
                    + "         defectitem, "
                    + "          qualitygrade_id ";
            // The language id is bound once per placeholder in statement order; adding a
            // placeholder anywhere requires another bind in the right position.
            int j1 = 1;
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(j1++, getSession().getCurrentLanguage().getID());
            stmt.setLong(j1++, getSession().getCurrentLanguage().getID());

            rs = stmt.executeQuery();

            long prevSizeID = 0, sizeID = 0;
            boolean prevNewItem = false, newItem = false;
            long qtyInStock = 0, qtyReserved = 0, qtyEconomic = 0;
            long transitIn = 0, transitOut = 0, picked = 0, blocked = 0, truck = 0, available = 0,
             allocations = 0;
            boolean prevDefectItem = false, defectItem = false;
            ProductSizePerStock ps1 = null;
            ArrayList al1 = new ArrayList();
            //OutOfService
            long oosSRG;
            boolean existsOOS = false;

            while (rs.next()) {
                ProductSizePerStock pps = new ProductSizePerStock();
                //product
                pps.setProductID(rs.getLong(1));
                //set sizedefinition_id
                pps.setSizeID(rs.getLong(2));
                // set sizedefinition code
                pps.setSizeCode(rs.getString(3));
                //set sizedefinition description
                pps.setSizeDescription(rs.getString(4));
                //setting grades
                pps.setQualityGradeID(rs.getLong(5));
                pps.setGradeCode(rs.getString(6));
                pps.setNewGarment("Y".equals(rs.getString(7)));
                // Column 18 is the summed stock quantity; a SQL null sum reads as 0.
                pps.setInStock(rs.getLong(18));
                // Reserved is non-unique plus unique plus unique-with-modifications reservations.
                pps.setReservedQty(rs.getLong(9) + rs.getLong(10) + rs.getLong(11));
                // Economic stock adds both ordered quantities and subtracts reservations and both
                // direct-issue orders. Example: in stock 10, ordered 3 and 2, reserved 4, direct
                // issue 1 and 0 gives 10 + 5 - 4 - 1 = 10.
                pps.setEconomicQty(pps.getInStock() + rs.getLong(12) + rs.getLong(13) - pps.getReservedQty() - rs.getLong(20) - rs.getLong(21));
                // Min and max come from the new or used columns depending on the grade's
                // new-garment flag.
                if (pps.isNewGarment()) {
                    pps.setMinQty(rs.getLong(14));
                    pps.setMaxQty(rs.getLong(16));
                } else {
                    pps.setMinQty(rs.getLong(15));
                    pps.setMaxQty(rs.getLong(17));
                }
                pps.setStockDefinitionPerItemID(rs.getLong(19));
                pps.setBlocked(rs.getLong(22));
                pps.setTruck(rs.getLong(23));
                // Available excludes reservations and stock in blocked and truck locations.
                // Example: in stock 10, reserved 4, blocked 1, truck 2 gives 3.
                pps.setAvailable((pps.getInStock() - pps.getReservedQty() - pps.getBlocked() - pps.getTruck()));
                long stockroomID = rs.getLong(24);
                pps.setDefectItem("Y".equals(rs.getString(25)));
                pps.setTransitIn(rs.getLong(26));
                pps.setTransitOut(rs.getLong(27));
                pps.setPicked(rs.getLong(28));
                pps.setStockValMethod(rs.getInt(29));
                pps.setProductConsumptionRanking(rs.getInt(30));

                oosSRG = rs.getLong(31);
                // getLong returns 0 for a SQL null, so wasNull decides whether a record was
                // joined. Rows from the second union branch select 0 here, not null, and so count
                // as having out-of-service data with id 0.
                existsOOS = !rs.wasNull();
                if (existsOOS) {
                    pps.setOOSstockReservationPerGradeID(oosSRG);
                    pps.setOOSDate(rs.getDate(32));
                    pps.setOOSsequencenumber(rs.getInt(33));
                    pps.setOOSstatus(rs.getInt(34));
                    pps.setOOSremark(rs.getString(35));
                    pps.setOOSSystemUserID(rs.getLong(36));
                }

                // Column 37 exists only when the module is active, because the SQL adds
                // SUMALLOCATIONS under the same flag.
                if (hasAdvancedPurchasing) {//alloc
                    pps.setAllocations(rs.getLong(37));

                    // The setting is read per row for the row's stock room; only the value 1 makes
                    // allocations reduce economic and available quantities.
                    int backOrdersInAvailabilityCalculation = getBackOrdersInAvailabilityCalculation(stockroomID);
                    if (backOrdersInAvailabilityCalculation == 1) {
                        pps.setEconomicQty(pps.getEconomicQty() - pps.getAllocations());
                        pps.setAvailable(pps.getAvailable() - pps.getAllocations());
                    }
                }
                al.add(pps);
                sizeID = pps.getSizeID();
                newItem = pps.isNewGarment();
                defectItem = pps.isDefectItem();
                // A change in size, new flag or defect flag closes the current group and starts a
                // new one.
                if (prevSizeID != sizeID || prevNewItem != newItem || prevDefectItem != defectItem) {
                    //don't add the first time
                    if (prevSizeID != 0) {
                        al1.add(ps1);
                    }
                    prevSizeID = sizeID;
                    prevNewItem = newItem;
                    prevDefectItem = defectItem;
                    //reset product per size
                    ps1 = new ProductSizePerStock();
                    qtyInStock = 0;
                    qtyReserved = 0;
                    qtyEconomic = 0;
                    transitIn = 0;
                    transitOut = 0;
                    picked = 0;
                    blocked = 0;
                    truck = 0;
                    available = 0;
                    allocations = 0;
                }
                //populate global product per size
                ps1.setProductID(pps.getProductID());
                ps1.setSizeID(pps.getSizeID());
                ps1.setSizeCode(pps.getSizeCode());
                ps1.setSizeDescription(pps.getSizeDescription());
                ps1.setNewGarment(newItem);
                ps1.setDefectItem(defectItem);
                //add quantities
                qtyInStock += pps.getInStock();
                qtyReserved += pps.getReservedQty();
                qtyEconomic += pps.getEconomicQty();
                transitIn += pps.getTransitIn();
                transitOut += pps.getTransitOut();
                picked += pps.getPicked();
                blocked += pps.getBlocked();
                truck += pps.getTruck();
                available += pps.getAvailable();
                allocations += pps.getAllocations();
                // Quantities are running sums over the group, while ids, min, max, valuation
                // method, ranking and out-of-service fields are overwritten, so the group keeps
                // the last row's values for them.
                ps1.setStockDefinitionPerItemID(pps.getStockDefinitionPerItemID());
                ps1.setInStock(qtyInStock);
                ps1.setReservedQty(qtyReserved);
                ps1.setEconomicQty(qtyEconomic);
                ps1.setMinQty(pps.getMinQty());
                ps1.setMaxQty(pps.getMaxQty());
                ps1.setTransitIn(transitIn);
                ps1.setTransitOut(transitOut);
                ps1.setPicked(picked);
                ps1.setStockValMethod(pps.getStockValMethod());
                ps1.setBlocked(blocked);
                ps1.setTruck(truck);
                ps1.setAvailable(available);
                ps1.setProductConsumptionRanking(pps.getProductConsumptionRanking());
                //OOS
                ps1.setOOSstockReservationPerGradeID(pps.getOOSstockReservationPerGradeID());
                ps1.setOOSDate(pps.getOOSDate());
                ps1.setOOSsequencenumber(pps.getOOSsequencenumber());
                ps1.setOOSstatus(pps.getOOSstatus());
                ps1.setOOSremark(pps.getOOSremark());
                ps1.setOOSSystemUserID(pps.getOOSSystemUserID());
                ps1.setAllocations(allocations);
            }
            // The loop only stores a group when the next one starts, so the last group is added
            // here; with no rows ps1 stays null and the second list is empty.
            if (ps1 != null) {
                al1.add(ps1);
            }
            // Callers read the per-grade list at index 0 and the aggregated list at index 1.
            result.add(0, al);
            result.add(1, al1);

        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally { //close resources
            // Closes result set and statement even after a failure; the connection belongs to the
            // transaction and is left open.
            DbUtils.close(rs, stmt);
        }

        return result;
    }


	public ArrayList getAllSizesPerStockRoomPerNewUsed(ArrayList stockDefinitionItems) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList<>();
        getSession().getCurrentLanguage().getID();
        try {
            String sqlStatement = "select a.product_id,d.sizedefinition_id, d.code,"
                + PersistenceDelegate.getCFsDescriptionSubSelect("d.sizedefinition_id", "SIZEDEFINITION")
                + ", qualitygrade.newgarment,"
                + "b.qtynonunique,b.qtynonuniquereserved, b.qtyuniquereserved, b.qtyuniquewiithmodifreserved, b.qtyuniqueordered,"
                + "b.qtynonuniqueordered, a.minqtynew,a.minqtyused, a.maxqtynew,a.maxqtyused, "
                + "(select sum(qtyunique+qtyuniquewithmodifications+qtynonunique) from stockquantity where stockquantity.stockreservationpergrade_id = b.stockreservationpergrade_id),"
                + "a.stockdefinitionperitem_id, b.qtyuniqueordereddirectissue "
                + ",b.qtynonuniqueordereddirectissue  "
                + " ,qualitygrade.stockvaluationmethod , "
                + "(select sum(c.qtyunique+c.qtyuniquewithmodifications+c.qtynonunique) from stockquantity c, stockroomlocation sl, stockreservationpergrade srg1 where srg1.stockreservationpergrade_id = c.stockreservationpergrade_id "
                + "and b.stockreservationpergrade_id = srg1.stockreservationpergrade_id and c.stockroomlocation_id = sl.stockroomlocation_id "
                + "and sl.locationtype_id =  " + 11 + " and srg1.qualitygrade_id = qualitygrade.qualitygrade_id), "
                + "(select sum(c.qtyunique+c.qtyuniquewithmodifications+c.qtynonunique) from stockquantity c, stockroomlocation sl, stockreservationpergrade srg1 where srg1.stockreservationpergrade_id = c.stockreservationpergrade_id "
                + "and b.stockreservationpergrade_id = srg1.stockreservationpergrade_id and c.stockroomlocation_id = sl.stockroomlocation_id "
                + "and sl.locationtype_id =  " + 8 + " and srg1.qualitygrade_id = qualitygrade.qualitygrade_id) , "
                + "a.stockroom_id,"
                + "qualitygrade.qualitygrade_id ,"
                + "qualitygrade.defectitem ,"
                /*TRANSFER QUANTITIES*/
                //sum transfer in
                + "  (SELECT SUM(STL.QTYSHIPPED - STL.QTYACCEPTED - STL.QTYREJECTED)"
                + "        FROM STOCKTRANSFERLINE STL, STOCKTRANSFERHEADER STH"
                + "        WHERE STL.STOCKTRANSFERHEADER_ID = STH.STOCKTRANSFERHEADER_ID"
                + "               AND STL.QUALITYGRADE_ID = QUALITYGRADE.QUALITYGRADE_ID"
                + "               AND STL.PRODUCT_LINK_ID = A.PRODUCT_ID"
                + "               AND STH.TARGETSTOCKROOM_ID = A.STOCKROOM_ID"
                + "             AND STL.SIZEDEFINITION_LINK_ID = A.SIZEDEFINITION_ID "
                + "             AND STL.CUSTOMEROWNED = A.CUSTOMEROWNED "
                + "             AND ((nvl(A.CUSTOMER_ID, 0) = 0 AND nvl(STL.CUSTOMER_LINK_ID, 0) = 0)"
                + " OR( STL.CUSTOMER_LINK_ID = A.CUSTOMER_ID))) SUMTRANSIN,"
                /*TRANSFER QUANTITIES*/
                //sum transfer out
                + "   (SELECT SUM(STL.QTYSHIPPED - STL.QTYACCEPTED - STL.QTYREJECTED) "
                + "      FROM STOCKTRANSFERLINE STL, STOCKTRANSFERHEADER STH "
                + "       WHERE STL.STOCKTRANSFERHEADER_ID = STH.STOCKTRANSFERHEADER_ID "
                + "            AND STL.QUALITYGRADE_ID = QUALITYGRADE.QUALITYGRADE_ID "
                + "           AND STL.PRODUCT_LINK_ID = A.PRODUCT_ID "
                + "            AND STH.SOURCESTOCKROOM_ID =A.STOCKROOM_ID "
                + "            AND STL.SIZEDEFINITION_LINK_ID = A.SIZEDEFINITION_ID "
                + "             AND STL.CUSTOMEROWNED = A.CUSTOMEROWNED "
                + "             AND ((nvl(A.CUSTOMER_ID, 0) = 0 AND nvl(STL.CUSTOMER_LINK_ID, 0) = 0) "
                + "OR( STL.CUSTOMER_LINK_ID = A.CUSTOMER_ID))) SUMTRANSOUT, "
                + "  (SELECT SUM(PLL.QTYPICKED - (SELECT SUM(PLO.QTYPICKED + PLO.QTYCANCELLED) FROM PICKLISTLINEORIGIN PLO "
                + "WHERE PLL.PICKLISTLINE_ID = PLO.PICKLISTLINE_ID)) "
                + "      FROM PICKLISTLINE PLL "
                + "      WHERE PLL.STOCKRESERVATIONPERGRADE_ID = B.STOCKRESERVATIONPERGRADE_ID) SUMPICK,"
                + "    a.productconsumptionranking "
                + " from stockdefinitionperitem a, stockreservationpergrade b, sizedefinition d,qualitygrade  where a.sizedefinition_id = d.sizedefinition_id and "
                + " a.stockdefinitionperitem_id = b.stockdefinitionperitem_id and "
                + " b.qualitygrade_id = qualitygrade.qualitygrade_id and "
                + " a.stockdefinitionperitem_id in (";

            Iterator it = stockDefinitionItems.iterator();
            StringBuffer sqlWhere = new StringBuffer("");
            while (it.hasNext()) {
                if (!sqlWhere.toString().equals("")) {
                    sqlWhere.append(",");
                }
                sqlWhere.append(((Long) it.next()).longValue());
            }
            sqlStatement += sqlWhere.toString() + ")";
            
            sqlStatement = sqlStatement + " order by d.code, qualitygrade.newgarment, qualitygrade.defectitem";

            // The only bind parameter is the one inside the description subselect; the id list is
            // inlined as numbers, so an empty stockDefinitionItems list yields "in ()" and the
            // statement fails, ending in the catch with an empty list.
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, getSession().getCurrentLanguage().getID());

            rs = stmt.executeQuery();
            long prevSizeID = 0;
            long sizeID = 0;

            String prevGarment = "";
            String garment = "";
            ProductSizePerStock pps = null;
            long qtyInStock = 0;
            long qtyReserved = 0;
            long qtyEconomic = 0;
            long minQty = 0;
            long maxQty = 0;
            long transitIn = 0;
            long transitOut = 0;
            long picked = 0;
            String prevDefectItem = "";
            String defectItem = "";
            while (rs.next()) {
                sizeID = rs.getLong(2);
                
                // one item per size, new/used garment and defect flag
                garment = rs.getString(5);
                defectItem = rs.getString(25);
                // Rows arrive ordered by size code, new/used flag and defect flag, so all rows of
                // one group are adjacent; a change in any of the three closes the current group.
                // Rows of one group can come from several stock definition items or grades and
                // their quantities are summed.
                if ( (prevSizeID != sizeID) || (!prevGarment.equals(garment)) || (!prevDefectItem.equals(defectItem)) ) { 
                	
                	// Zero marks "no group yet"; the first row only opens a group. A real size id
                	// of 0 would keep the first group from being flushed.
                	if (prevSizeID != 0) {
                		pps.setInStock(qtyInStock);
                		pps.setReservedQty(qtyReserved);
                		pps.setEconomicQty(qtyEconomic);
                		pps.setMinQty(minQty);
                		pps.setMaxQty(maxQty);
                		pps.setTransitIn(transitIn);
                		pps.setTransitOut(transitOut);
                		pps.setPicked(picked);
                		al.add(pps);
                	}
                		prevSizeID = sizeID; 
                		prevGarment = garment;
                		prevDefectItem = defectItem;
                		pps = new ProductSizePerStock();
                		qtyInStock = 0;
                		qtyReserved = 0;
                		qtyEconomic = 0;
                		minQty = 0;
                		maxQty = 0;
                		transitIn = 0;
                		transitOut = 0;
                		picked = 0;
                	
                }

                pps.setProductID(rs.getLong(1));
                pps.setSizeID(sizeID);
                pps.setSizeCode(rs.getString(3));
                pps.setSizeDescription(rs.getString(4));
                pps.setNewGarment(garment.equals("Y") ? true : false);
                pps.setDefectItem(defectItem.equals("Y") ? true : false);
                qtyInStock = qtyInStock + rs.getLong(16);
                qtyReserved = qtyReserved + rs.getLong(7) + rs.getLong(8) + rs.getLong(9);
                // Economic quantity is stock plus ordered quantities (columns 10 and 11) minus the
                // three reserved columns and minus direct-issue orders (18 and 19). For example
                // stock 50, ordered 10 and 5, reserved 8, direct issue 2 gives 50 + 15 - 8 - 2 =
                // 55.
                qtyEconomic = qtyEconomic + rs.getLong(16) + rs.getLong(10) + rs.getLong(11) - rs.getLong(7) - rs.getLong(8) - rs.getLong(9) - rs.getLong(18) - rs.getLong(19);
                // Null sums from the subselects read as 0 through getLong, so a size with no
                // transfers or picks adds nothing.
                transitIn = transitIn + rs.getLong(26); // 26
                transitOut = transitOut + rs.getLong(27);// 27
                picked = picked + rs.getLong(28);// 28
                
                // Min and max are not summed; the last row of the group wins. Used defect items
                // keep 0 unless an earlier row of the same group set them.
                if (pps.isNewGarment()) {
                	minQty = rs.getLong(12);
                    maxQty = rs.getLong(14);
                    
                } else {
                	if (!pps.isDefectItem()) {
                    minQty = rs.getLong(13);
                    maxQty = rs.getLong(15);
                	}
                }
                pps.setStockDefinitionPerItemID(rs.getLong(17));
                pps.setStockValMethod(rs.getInt(20));
                pps.setBlocked(rs.getLong(21));
                pps.setTruck(rs.getLong(22));
                // getInStock and getReservedQty still hold the values from the previous flush (or
                // defaults on a new object) because the running totals are only written at the
                // flush, so this available figure is computed from them, not from this row's
                // totals.
                pps.setAvailable(pps.getInStock() - pps.getReservedQty() - pps.getBlocked());
                pps.setProductConsumptionRanking(rs.getInt(29));
                    
            } 
            
        	// Flushes the last open group, which the loop never closes; pps is null only when the
        	// query returned no rows.
        	if (pps != null) {
        		pps.setInStock(qtyInStock);
        		pps.setReservedQty(qtyReserved);
        		pps.setEconomicQty(qtyEconomic);
        		pps.setMinQty(minQty);
        		pps.setMaxQty(maxQty);
        		pps.setTransitIn(transitIn);
        		pps.setTransitOut(transitOut);
        		pps.setPicked(picked);
        		al.add(pps);
        	}

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

	 @Override
	 public long getActualStock(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean storeNonUniquePerLocation, boolean onlyNotUnique) throws ServerArchipelException {
	        Connection con = Transaction.getConnection();
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        ArrayList al = new ArrayList();
	        long actualStock = 0;
	        long nonUniqueStock = 0;

	        try {
	            String sqlStatement = "SELECT sum(SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS) , sum(SQ.QTYNONUNIQUE) FROM STOCKROOMLOCATION SRL, STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG, STOCKQUANTITY SQ "
	                + "WHERE SRL.STOCKROOM_ID = ? AND SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID AND        "
	                + "SQ.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID AND SRPG.QUALITYGRADE_ID = ? AND     "
	                + "SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND  "
	                + "SDPI.STOCKROOM_ID = SRL.STOCKROOM_ID AND     "
	                + "SDPI.PRODUCT_ID = ? AND SDPI.SIZEDEFINITION_ID = ?";
	            stmt = con.prepareStatement(sqlStatement);
	            stmt.setLong(1, stockRoomID);
	            stmt.setLong(2, qualityGradeID);
	            stmt.setLong(3, productID);
	            stmt.setLong(4, sizeDefinitionID);
	            rs = stmt.executeQuery();
	            // Aggregates without group by always return one row; empty sums read as 0.
	            if (rs.next()) {
	                actualStock = rs.getLong(1);
	                nonUniqueStock = rs.getLong(2);
	            }

	            // non-unique quantity kept on the reservation per grade
	            sqlStatement = "SELECT  sum(SRPG.QTYNONUNIQUE) FROM STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG "
	                + "WHERE SDPI.STOCKROOM_ID = ? AND SRPG.QUALITYGRADE_ID = ? AND     SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND     "
	                + "SDPI.PRODUCT_ID = ? AND SDPI.SIZEDEFINITION_ID = ?";
	            // The first result set is not closed before rs is replaced; only the second one is
	            // closed in finally.
	            DbUtils.close(stmt);
	            stmt = con.prepareStatement(sqlStatement);
	            stmt.setLong(1, stockRoomID);
	            stmt.setLong(2, qualityGradeID);
	            stmt.setLong(3, productID);
	            stmt.setLong(4, sizeDefinitionID);
	            rs = stmt.executeQuery();
	            if (rs.next()) {
	                if (storeNonUniquePerLocation) {
	                    actualStock = (onlyNotUnique ? nonUniqueStock : actualStock + nonUniqueStock);
	                } else {
	                    // Example: unique 12, grade non-unique 4 gives 16, or 4 with
	                    // onlyNotUnique.
	                    actualStock = (onlyNotUnique ? rs.getLong(1) : actualStock + rs.getLong(1));
	                }

	            }

	        } catch (Exception e) {
	            ExceptionHandlerServer.handle(e);
	            // Any failure reports 0 stock, indistinguishable from an empty stock room.
	            return 0;
	        } finally {
	            DbUtils.close(rs, stmt);
	        }

	        return actualStock;
	    }

	    /**
	     * Returns one above the current highest priority, so a new entry goes last. With no rows
	     * max is null, getInt gives 0 and the result is 1.
	     */
	    public int getHighestPriority(long businessUnitID)  throws ServerArchipelException {
	    	Connection con = Transaction.getConnection();
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        
	        try {
	        	 String sqlStatement = "SELECT max(priority) FROM STOCKROOMSSERVICINGBU WHERE BUSINESSUNIT_ID = ? ";
	        	 stmt = con.prepareStatement(sqlStatement);
	        	 stmt.setLong(1, businessUnitID);
	
		         rs = stmt.executeQuery();
		         if (rs.next()) {
		        	 // This branch is always taken, since max() always returns one row.
		        	 return rs.getInt(1)+1;
		         }
		         else {
		        	
		        	 return 1;
		         }
	        } catch (Exception e) {
	            ExceptionHandlerServer.handle(e);
	        } finally {
	            DbUtils.close(rs, stmt);
	        }
	        return 1;
	    	
	    }

	    @Override
	    public long getMinCustomerLinkID()  throws ServerArchipelException {
	    	Connection con = Transaction.getConnection();
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        
	        try {
	        	 String sqlStatement = "select min(customer_id) from customer_link";
	        	 stmt = con.prepareStatement(sqlStatement);
	         
		         rs = stmt.executeQuery();
		         if (rs.next()) {
		        	 return rs.getLong(1);
		         }
		         else {
		        	
		        	 return -1;
		         }
	        } catch (Exception e) {
	            ExceptionHandlerServer.handle(e);
	        } finally {
	            DbUtils.close(rs, stmt);
	        }
	        return -1;
	    	
	    }

	    @Override
	    public StockRoom getStockRoomWithHighestPriorityForBusinessUnit(long businessUnitID)  throws ServerArchipelException {
	    	Connection con = Transaction.getConnection();
	        PreparedStatement stmt = null;
	        ResultSet rs = null;
	        StockRoom sr = null;
	        
	        try {
	        	 String sqlStatement = "select ssbu.stockroom_id \n" +
	        	 					   "from stockroomsservicingbu ssbu \n" +
	        	 					   "where ssbu.businessunit_id = ? \n" +
	        	 					   "order by ssbu.priority asc ";
	        	 stmt = con.prepareStatement(sqlStatement);
	        	 stmt.setLong(1, businessUnitID);
	
		         rs = stmt.executeQuery();
		         if (rs.next()) {
		        	 sr = new StockRoom(rs.getLong(1));
		             loadInfo(sr);
		         }
	        } catch (Exception e) {
	            ExceptionHandlerServer.handle(e);
	            sr = null;
	        } finally {
	            DbUtils.close(rs, stmt);
	        }
	        
	        return sr;
	    	
	    }

	    @Override
	    public ArrayList getAllStockRoomsServiceOneBUForCombo(BusinessUnit bu) throws ServerArchipelException {
	            Connection con = Transaction.getConnection();
	            PreparedStatement stmt = null;
	            ResultSet rs = null;            

	            try {            
	                ArrayList stockrooms = new ArrayList();
	            String sqlStatement = "select s.stockroom_id, s.code, s.name, "
	                    + "(select count(businessunit_id) from stockroomsservicingbu sb where sb.stockroom_id = s.stockroom_id) serv_all, "
	                    + "(select count(businessunit_id) from stockroomsservicingbu sb where sb.stockroom_id = s.stockroom_id and sb.businessunit_id = ?) serv_bu," +
	                    "s.usegradecategorydefect "
	                    + "from stockroom s ";

	                stmt = con.prepareStatement(sqlStatement);

	                // -1 matches no business unit, so serv_bu is 0 for every stock room when bu is
	                // null.
	                long businessUnitID = -1;
	                if (bu != null) {
	                    businessUnitID = bu.getID();
	                }
	                stmt.setLong(1, businessUnitID);

	                rs = stmt.executeQuery();

	                while (rs.next()) {
	                    StockRoom sr = new StockRoom(rs.getLong(1), rs.getString(2), rs.getString(3));
	                    int serv_all = rs.getInt(4);
	                    int serv_bu = rs.getInt(5);
	                    sr.setUseGradecategoryDefect("Y".equalsIgnoreCase(rs.getString(6)));

	                    // Without a business unit only stock rooms serving no more than one
	                    // business unit are listed; with one, only those serving exactly that
	                    // business unit and no other.
	                    if (bu == null) {
	                        if (serv_all <= 1) {
	                            stockrooms.add(sr);
	                        }
	                    } else {
	                        if ((serv_all <= 1) && (serv_bu == 1)) {
	                            stockrooms.add(sr);
	                        }
	                    }                
	                    
	                }
	                
	                return stockrooms;
	                
	            }catch (Exception e) {
	                ExceptionHandlerServer.handle(e);
	                // Callers get null on failure rather than an empty list.
	                return null;
	             }
	             finally {
	                 DbUtils.close(rs, stmt);
	             }
	     }


    @Override
    public ArrayList<StockRoom> getAllStockRoomsServicedByBUForCombo(BusinessUnit bu, boolean serviceEmblems, boolean fromWorkOrder) throws ServerArchipelException {
        String sqlStatement;
        ArrayList<StockRoom> stockrooms;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stockrooms = new ArrayList<StockRoom>();
            sqlStatement = " select distinct st.stockroom_id, st.code, st.name,st.usegradecategorydefect ";
            if (bu != null) {
                sqlStatement = sqlStatement + ", sbu.priority ";
            }
            // Column order here must match the read order in the loop below: optional priority
            // after usegradecategorydefect, then the picking flags, legal entity, delivery
            // address, and the managing BU id, BU code and plant code only when fromWorkOrder is
            // set.
            sqlStatement = sqlStatement + " ,st.registerpickingfromstock,  st.registerpickingforworkorder,  st.registerpickingforgeneralpool,  st.registerpickingforcustomerpool,  st.registerpickingforsalesnote,  st.registerpickingforstockdeliver, st.backordersinavailablecalc,  st.registerpickingformounting, st.legalentity_id, st.deliveryaddress_id " + (fromWorkOrder ? ", bu.businessunit_id , bu.code, pl.code" : "");
            sqlStatement = sqlStatement + " from stockroom st, stockroomsservicingbu sbu " + (fromWorkOrder ? ", businessunit bu, plant pl" : "") + " where st.stockroom_id = sbu.stockroom_id  ";
            if (bu != null) {
                sqlStatement = sqlStatement + "       and sbu.businessunit_id = ? ";
            }
            if (serviceEmblems) {
                sqlStatement = sqlStatement + " and st.serviceemblem = 'Y' ";
            }
            if (fromWorkOrder) {
                sqlStatement = sqlStatement + " and st.managedbybu_id = bu.businessunit_id and bu.plant_id = pl.plant_id";
            }
            stmt = con.prepareStatement(sqlStatement);
            if (bu != null) {
                stmt.setLong(1, bu.getID());
            }
            StockRoom sr;
            rs = stmt.executeQuery();
            int idx;
            long id;
            while (rs.next()) {
                // The read index restarts at 1 for every row and advances past the priority column
                // only when bu was given, so the positions stay aligned with the columns selected
                // above.
                idx = 1;
                sr = new StockRoom(rs.getLong(idx++));
                sr.setCode(rs.getString(idx++));
                sr.setName(rs.getString(idx++));
                sr.setUseGradecategoryDefect("Y".equalsIgnoreCase(rs.getString(idx++)));
                if (bu != null) {
                    sr.setPriorityPerBu(rs.getInt(idx++));
                }
                // These flags are compared with equals on the column value, so a NULL in any
                // picking column throws and the whole call ends in the catch, returning null
                // instead of a partial list.
                sr.setRegisterPickingFromStock(rs.getString(idx++).equals("Y"));
                sr.setRegisterPickingForWorkorder(rs.getString(idx++).equals("Y"));
                sr.setRegisterPickingForGeneralPool(rs.getString(idx++).equals("Y"));
                sr.setRegisterPickingForCustomerPool(rs.getString(idx++).equals("Y"));
                sr.setRegisterPickingForSalesNote(rs.getString(idx++).equals("Y"));
                sr.setRegisterPickingForStockDeliver(rs.getString(idx++).equals("Y"));
                sr.setBackOrdersInAvailableCalc(rs.getInt(idx++));
                sr.setRegisterPickingForMounting(rs.getString(idx++).equals("Y"));
                id = rs.getLong(idx++);
                // A legal entity id of 0 (also what getLong yields for SQL NULL) means no legal
                // entity, so the stock room gets null rather than an entity loaded for id 0.
                if (id > 0) {
                    LegalEntity le = new LegalEntity(id);
                    genericLoad(le);
                    sr.setLegalEntity(le);
                } else {
                    sr.setLegalEntity(null);
                }
                // Unlike the legal entity, the delivery address is built and loaded for every row,
                // including when the column holds 0 or NULL.
                Address deliveryAddress = new Address(rs.getLong(idx++));
                this.genericLoadInfo(deliveryAddress);
                sr.setDeliveryAddress(deliveryAddress);
                if (fromWorkOrder) {
                    // When fromWorkOrder is set, the extra tables are joined through
                    // st.managedbybu_id, so this is the managing business unit with only its id,
                    // code and plant code filled in.
                    BusinessUnit buLocal = new BusinessUnit(rs.getLong(idx++));
                    buLocal.setCode(rs.getString(idx++));
                    Plant pl = new Plant();
                    pl.setCode(rs.getString(idx++));
                    buLocal.setPlant(pl);
                    sr.setManagedByBU(buLocal);
                }
                stockrooms.add(sr);
            }
        } catch (Exception e) {
            // Any failure, including SQL errors, is passed to the handler and the caller gets
            // null, not an empty list; callers must tell the two apart.
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return stockrooms;
    }

    @Override
    public StockRoom getStockRoomWithHigherPriorityForWOL(long buID, long workOrderLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select distinct st.stockroom_id, st.code, st.name, sbu.priority,st.usegradecategorydefect \n"
                    + "   from stockroom st, stockroomsservicingbu sbu, workorderlinereservation wolr,\n"
                    + "   stockreservationpergrade srpg, stockdefinitionperitem sdpi  \n"
                    + "   where st.stockroom_id = sbu.stockroom_id  and \n"
                    + "         sbu.businessunit_id = ? and wolr.workorderline_id = ? and\n"
                    + "         wolr.stockreservationpergrade_id = srpg.stockreservationpergrade_id and\n"
                    + "         srpg.stockdefinitionperitem_id = sdpi.stockdefinitionperitem_id and\n"
                    + "         wolr.stocktype = ? and\n"
                    + "         sdpi.stockroom_id = st.stockroom_id \n"
                    + "    order by sbu.priority desc";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, buID);
            stmt.setLong(2, workOrderLineID);
            // Only reservations with stock type 1 are considered.
            stmt.setInt(3, 1);
            StockRoom sr;
            rs = stmt.executeQuery();
            // Rows are ordered by sbu.priority descending, so only the first row, the
            // highest-priority stock room, is used; null means no stock room serving this BU has a
            // matching reservation for the work order line.
            if (!rs.next()) {
                return null;
            } else {
                // Column 4 (priority) is selected only for the ordering and is not copied onto the
                // result.
                sr = new StockRoom(rs.getLong(1));
                sr.setCode(rs.getString(2));
                sr.setName(rs.getString(3));
                sr.setUseGradecategoryDefect("Y".equalsIgnoreCase(rs.getString(5)));
            }
            return sr;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID) throws ServerArchipelException {
        // A null business unit selects the query that filters only on the user's group, not on a
        // servicing BU.
        return getAllStockRoomsServicedByUserGroupForCombo(userID, null);
    }

    @Override
    public ArrayList getAllStockRoomsServicedByUserGroupForCombo(long userID, BusinessUnit bu) throws ServerArchipelException {
        String sqlStatement;
        ArrayList stockrooms;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stockrooms = new ArrayList();
            // Without a BU, stock rooms are limited to those managed by a business unit in the
            // user's group; with a BU, they must also service that BU, and the parameter order
            // changes to BU id first, then user id.
            if (bu == null) {
                sqlStatement = " select distinct st.stockroom_id, st.code, st.name, st.managedbybu_id,st.usegradecategorydefect  from stockroom st "
                        + "  where st.managedbybu_id in "
                        + " (select b.businessunit_id from businessunitsperusergroup b, "
                        + " usergroup u, systemuser s where b.usergroup_id = s.usergroup_id and "
                        + " s.usergroup_id = u.usergroup_id  and s.systemuser_id = ?) ";
            } else {
                sqlStatement = " select distinct st.stockroom_id, st.code, st.name, st.managedbybu_id,st.usegradecategorydefect  from stockroom st "
                        + " , stockroomsservicingbu sbu "
                        + " where st.stockroom_id = sbu.stockroom_id and "
                        + "  sbu.businessunit_id = ? "
                        + " and  st.managedbybu_id in "
                        + " (select b.businessunit_id from businessunitsperusergroup b, "
                        + " usergroup u, systemuser s where b.usergroup_id = s.usergroup_id and "
                        + " s.usergroup_id = u.usergroup_id  and s.systemuser_id = ?) ";
            }
            stmt = con.prepareStatement(sqlStatement);
            if (bu == null) {
                stmt.setLong(1, userID);
            } else {
                stmt.setLong(1, bu.getID());
                stmt.setLong(2, userID);
            }
            StockRoom sr;
            rs = stmt.executeQuery();
            while (rs.next()) {
                sr = new StockRoom(rs.getLong(1));
                sr.setCode(rs.getString(2));
                sr.setName(rs.getString(3));
                sr.setManagedByBU(new BusinessUnit(rs.getLong(4)));
                sr.setUseGradecategoryDefect("Y".equalsIgnoreCase(rs.getString(5)));
                stockrooms.add(sr);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return stockrooms;
    }

    @Override
    public ArrayList getAllStockRoomsLinkedToPlantAndUserForCombo(String fromPlantCode, String toPlantCode, long userID) throws ServerArchipelException {
        String sqlStatement;
        ArrayList stockrooms;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stockrooms = new ArrayList();
            sqlStatement = " select distinct st.stockroom_id,\n"
                    + "                st.code,\n"
                    + "                st.name,\n"
                    + "                st.managedbybu_id,\n"
                    + "                st.usegradecategorydefect\n"
                    + "  from stockroomsservicingbu s, stockroom st\n"
                    + " where s.stockroom_id = st.stockroom_id\n"
                    + "   and s.businessunit_id in\n"
                    + "       (select b.businessunit_id\n"
                    + "          from businessunitsperusergroup b,\n"
                    + "               businessunit              bu,\n"
                    + "               usergroup                 u,\n"
                    + "               systemuser                s\n"
                    + "         where b.usergroup_id = s.usergroup_id\n"
                    + "           and s.usergroup_id = u.usergroup_id\n"
                    + "           and bu.businessunit_id = b.businessunit_id\n"
                    + "           and bu.plant_id in (select pl.plant_id from plant pl where pl.code between ? and ? )\n"
                    + "           and s.systemuser_id = ?) ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setString(idx++, fromPlantCode);
            stmt.setString(idx++, toPlantCode);
            stmt.setLong(idx++, userID);

            StockRoom sr;
            rs = stmt.executeQuery();
            while (rs.next()) {
                sr = new StockRoom(rs.getLong(1));
                sr.setCode(rs.getString(2));
                sr.setName(rs.getString(3));
                sr.setManagedByBU(new BusinessUnit(rs.getLong(4)));
                sr.setUseGradecategoryDefect("Y".equalsIgnoreCase(rs.getString(5)));
                stockrooms.add(sr);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return stockrooms;
    }

    @Override
    public ArrayList getAllStockRoomsLinkedToPlant(Plant plant, int typeOfMerchandise) throws ServerArchipelException {
        String sqlStatement;
        ArrayList stockrooms;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stockrooms = new ArrayList();
            sqlStatement = " select distinct st.stockroom_id, st.code, st.name\n"
                    + "  from stockroom st, stockroomsservicingbu sbu\n"
                    + " where st.stockroom_id = sbu.stockroom_id\n";
            if (plant != null) {
                sqlStatement = sqlStatement + "and sbu.businessunit_id in\n"
                        + "       (select bu.businessunit_id\n"
                        + "          from businessunit bu, plant p\n"
                        + "         where p.plant_id = bu.plant_id\n"
                        + "           and p.plant_id = ?) ";
            }
            switch (typeOfMerchandise) {
                case 1:
                    // Each fragment starts with "and" and relies on the preceding where clause
                    // ending in a newline or a space.
                    sqlStatement = sqlStatement + "and st.servicenongarment = 'Y'";
                    break;
                case 2:
                    sqlStatement = sqlStatement + "and st.servicegarment = 'Y'";
                    break;
                case 3:
                    sqlStatement = sqlStatement + "and (st.servicenongarment = 'Y' or st.servicegarment = 'Y')";
                    break;
                case 4:
                    sqlStatement = sqlStatement + "and st.serviceemblem = 'Y'";
                    break;
                case 5:
                    sqlStatement = sqlStatement + "and (st.servicenongarment = 'Y' or st.servicegarment = 'Y')";
                    break;
                default:
                    break;
            }
            stmt = con.prepareStatement(sqlStatement);
            if (plant != null) {
                stmt.setLong(1, plant.getID());
            }
            StockRoom sr;
            rs = stmt.executeQuery();
            while (rs.next()) {
                sr = new StockRoom(rs.getLong(1));
                sr.setCode(rs.getString(2));
                sr.setName(rs.getString(3));
                stockrooms.add(sr);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return stockrooms;
    }

    @Override
    public ArrayList getAllStockRoomsServicedByUserGroupAndStockroomForCombo(long userID, long stockRoomID) throws ServerArchipelException {
        String sqlStatement;
        ArrayList stockrooms;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stockrooms = new ArrayList();
            sqlStatement = "select distinct st.stockroom_id, st.code, st.name,st.usegradecategorydefect \n"
                    + " from stockroom st \n"
                    + " where st.managedbybu_id in \n"
                    + "           (select distinct sbu.businessunit_id from stockroomsservicingbu sbu where sbu.stockroom_id = ?) \n"
                    + "    and st.managedbybu_id in \n"
                    + "       (select b.businessunit_id from businessunitsperusergroup b, usergroup u, systemuser s \n"
                    + "        where b.usergroup_id = s.usergroup_id and s.usergroup_id = u.usergroup_id and s.systemuser_id = ?) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);
            stmt.setLong(2, userID);
            StockRoom sr;
            rs = stmt.executeQuery();
            while (rs.next()) {
                sr = new StockRoom(rs.getLong(1));
                sr.setCode(rs.getString(2));
                sr.setName(rs.getString(3));
                sr.setUseGradecategoryDefect("Y".equalsIgnoreCase(rs.getString(4)));
                stockrooms.add(sr);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return stockrooms;
    }

    @Override
    public long getActualStockPerStandardLocation(long stockRoomLocationID, long productID, boolean customerOwned, long customerID) throws ServerArchipelException {
        String sqlStatement;
        // Results are cached per transaction in cache 4 under a key built from all four arguments,
        // e.g. location 12, product 7, not customer-owned, customer 0 gives "#12#7#false#0".
        Object cacheKey = null;
        try {
            cacheKey = "#" + stockRoomLocationID + "#" + productID + "#" + customerOwned + "#" + customerID;
            if (Transaction.isCaching()) {
                if (AppServer.getCurrentTransaction().getCacheManager().getCache(4).isCached(cacheKey)) {
                    Long actualStockFromCache = (Long) AppServer.getCurrentTransaction().getCacheManager().getCache(4).get(cacheKey);
                    return ABSUtil.toLong(actualStockFromCache, 0L);
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.addToLogOnly(ex.toString());
        }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The list is created and discarded.
        new ArrayList();
        long actualStock = 0;
        boolean storeNonUnique = false;
        try {

            storeNonUnique = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");

            // without per-location storage the non-unique quantity is kept on the reservation per grade
            String extraColumn = !storeNonUnique ? "b.qtynonunique" : "c.qtynonunique";
            // When both productID and customerID are 0 or less and the non-unique quantity is kept
            // per location, the item and reservation tables are left out and the sum covers every
            // quantity on the location; otherwise b holds the non-unique quantity and is joined.
            boolean allOnLocation = productID <= 0 && customerID <= 0 && storeNonUnique;
            sqlStatement = "select sum(c.qtyunique + c.qtyuniquewithmodifications + " + extraColumn + ") from "
                    + (allOnLocation ? "" : "stockdefinitionperitem a, stockreservationpergrade b,")
                    + " stockquantity c, stockroomlocation d where c.stockroomlocation_id = d.stockroomlocation_id and d.stockroomlocation_id = ? "
                    + (allOnLocation ? "" : "and a.stockroom_id = d.stockroom_id and a.stockdefinitionperitem_id = b.stockdefinitionperitem_id and b.stockreservationpergrade_id = c.stockreservationpergrade_id ");
            if (productID > 0) {
                sqlStatement += "and a.product_id = ? ";
            }
            if (customerID > 0) {
                sqlStatement += " and a.customer_id = ? ";
                // The customer-owned flag is only applied when a customer id is given; with
                // customerID 0 it has no effect on the query, though it still takes part in the
                // cache key.
                if (customerOwned) {
                    sqlStatement += " and a.customerowned = 'Y' ";
                } else {
                    sqlStatement += " and a.customerowned = 'N' ";
                }
            }
            // Parameters are bound in the order the placeholders were appended: location, then
            // product if positive, then customer if positive.
            stmt = con.prepareStatement(sqlStatement);
            int i = 1;
            stmt.setLong(i++, stockRoomLocationID);
            if (productID > 0) {
                stmt.setLong(i++, productID);
            }
            if (customerID > 0) {
                stmt.setLong(i++, customerID);
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                // SUM over no rows returns NULL, which getLong reads as 0, so an empty location
                // reports 0 stock.
                actualStock = rs.getLong(1);
            }
        } catch (Exception e) {
            // On a database error the exception is handled but not returned as a failure; 0 is
            // still cached and returned.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        try {
            if (Transaction.isCaching()) {
                // The value is cached even when the query failed, so later calls in the same
                // transaction see that 0.
                AppServer.getCurrentTransaction().getCacheManager().getCache(4).addToCache(cacheKey, actualStock);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.addToLogOnly(ex.toString());
        }

        return actualStock;
    }

    @Override
    public String getStockType(long stockRoomLocationID) throws ServerArchipelException {
        boolean customerrelated;
        boolean customerowned;
        boolean laundryowned;
        boolean general;
        String sqlStatement;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        new ArrayList();
        try {
            laundryowned = false;
            customerrelated = false;
            customerowned = false;
            general = false;

            // eigen voorraad
            sqlStatement = "select a.stockroom_id from stockdefinitionperitem a, stockreservationpergrade b, stockquantity c, stockroomlocation d where a.stockroom_id = d.stockroom_id and d.stockroomlocation_id = ? and a.stockdefinitionperitem_id = b.stockdefinitionperitem_id and b.stockreservationpergrade_id = c.stockreservationpergrade_id and c.stockroomlocation_id = d.stockroomlocation_id and a.customerowned = 'N' and nvl(a.customer_id, 0) = 0 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomLocationID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                laundryowned = true;
            }
            // The result set and statement are closed before being reused; the finally block only
            // closes the last pair.
            rs.close();
            stmt.close();

            // klant voorraad
            sqlStatement = "select a.customer_id from stockdefinitionperitem a, stockreservationpergrade b, stockquantity c, stockroomlocation d where a.stockroom_id = d.stockroom_id and d.stockroomlocation_id = ? and a.stockdefinitionperitem_id = b.stockdefinitionperitem_id and b.stockreservationpergrade_id = c.stockreservationpergrade_id and c.stockroomlocation_id = d.stockroomlocation_id and a.customerowned = 'N' and a.customer_id is not null ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomLocationID);
            rs = stmt.executeQuery();
            long customerID = 0;
            while (rs.next()) {
                customerrelated = true;
                // A second, different customer id makes the location general and stops the scan;
                // repeated rows for the same customer are allowed.
                if (customerID > 0 && customerID != rs.getLong(1)) {
                    general = true;
                    break;
                } else {
                    customerID = rs.getLong(1);
                }
            }
            rs.close();
            stmt.close();

            // klant eigendom
            sqlStatement = "select a.customer_id from stockdefinitionperitem a, stockreservationpergrade b, stockquantity c, stockroomlocation d where a.stockroom_id = d.stockroom_id and d.stockroomlocation_id = ? and a.stockdefinitionperitem_id = b.stockdefinitionperitem_id and b.stockreservationpergrade_id = c.stockreservationpergrade_id and c.stockroomlocation_id = d.stockroomlocation_id and a.customerowned = 'Y' and a.customer_id is not null ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomLocationID);
            rs = stmt.executeQuery();
            long customerID2 = 0;
            while (rs.next()) {
                customerowned = true;
                if (customerID2 > 0 && customerID2 != rs.getLong(1)) {
                    general = true;
                    break;
                } else {
                    customerID2 = rs.getLong(1);
                }
            }

            // Any two of the three categories on one location also count as general.
            general = general || (laundryowned && customerrelated) || (laundryowned && customerowned) || (customerrelated && customerowned);
            if (general) {
                return "";
            }
            if (laundryowned) {
                return "";
            }
            if (customerrelated) {
                return "N" + String.valueOf(customerID);
            }
            if (customerowned) {
                return "Y" + String.valueOf(customerID2);
            }

            return "E";

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return "E";
    }


	@Override
	@SuppressWarnings("unchecked")
	public ArrayList getAllSuppliers(long stockroomID) throws ServerArchipelException{
	  Connection con=Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  ArrayList al=null;;	  
	  try{
	   String sqlStatement = "select A.STOCKROOM_ID,A.SUPPLIER_ID,A.BUYERCODE,A.SYSTEMUSER_ID,A.TIMESTAMP, B.SUPPLIERNUMBER,B.NAME,B.sendpurchaseorder,B.SUPPLIERTYPE, B.DATEACTIVE, B.DATEINACTIVE  from STOCKROOMSUPPLIER A,SUPPLIER B where STOCKROOM_ID =  ? AND A.SUPPLIER_ID = B.SUPPLIER_ID ";
	   stmt = con.prepareStatement(sqlStatement);
	   stmt.setLong(1,stockroomID);
	   rs = stmt.executeQuery();
	   // The fetch size is only a capacity hint; the list grows as rows are added.
	   al=new ArrayList(rs.getFetchSize());
	   while (rs.next()){
		   StockRoomSupplier srs=new StockRoomSupplier();
		   srs.setStockroom(new StockRoom(stockroomID));
		   srs.setSupplier(new Supplier(rs.getLong(2)));
		   srs.setBuyercode(rs.getString(3));
		   srs.setSystemUserID(rs.getLong(4));
		   srs.setTimestamp(rs.getTimestamp(5));
		   srs.getSupplier().setSupplierNumber(rs.getInt(6));
		   srs.getSupplier().setName(rs.getString(7));
		   srs.getSupplier().setSendPurchaseOrder(rs.getInt(8));
		   srs.getSupplier().setSupplierType(rs.getInt(9));
		   srs.getSupplier().setDateactive(rs.getDate(10));
		   srs.getSupplier().setDateinactive(rs.getDate(11));
		   // wasNull refers only to the last column read, DATEINACTIVE, so a supplier with no
		   // inactive date gets type -1, overwriting the type read just above.
		   if(rs.wasNull())
			   srs.getSupplier().setSupplierType(-1);
		   al.add(srs);
	   } 
	  }catch (Exception e ){
	      ExceptionHandlerServer.handle(e);
	  }finally {
	      DbUtils.close(rs, stmt);  
	  }
	 // If the handler returns instead of throwing, the result is null when the failure came before
	 // the list was created.
	 return al;
	}

	public void insertUpdateSupplier( PersistentObject po, long parentID,  boolean insert   ) throws ServerArchipelException{
	  StockRoomSupplier srs = (StockRoomSupplier) po;
	  Connection conn   = null;	  
	  PreparedStatement stmt = null;	
	  try{
	   conn = Transaction.getConnection();
	   long sysUserID = getSysUserID();
	   
	   // The update puts the key columns last, so the bind order differs between insert (keys
	   // first) and update (keys after the data); index follows that order.
	   stmt = conn.prepareStatement( insert ? INSERT_SUPPL: "update STOCKROOMSUPPLIER set BUYERCODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKROOM_ID = ? and SUPPLIER_ID = ? " );
	   int index = 1;
	   if ( insert ){
	    stmt.setLong( index++, parentID);
	    stmt.setLong( index++, srs.getSupplier().getID() );
	   }
	   stmt.setString(index++,srs.getBuyercode() );
	   stmt.setLong( index++, sysUserID );
	   // The timestamp and user are always taken from the server at write time, never from the
	   // supplier object.
	   stmt.setTimestamp( index++, new Timestamp( System.currentTimeMillis()));	  
	   if ( !insert ){
		stmt.setLong( index++, parentID);  
		stmt.setLong( index++, srs.getSupplier().getID() );
	   }
	   stmt.execute();
	  }catch (Exception ex){	  
	   ExceptionHandlerServer.handle( ex );
	  }finally{  
	   DbUtils.close(stmt);
	  }
	}

	@Override
	public void removeSupplier(  long stockRoomID,  long supplierID ) throws ServerArchipelException{
		Connection conn   = null;	  
	    PreparedStatement stmt = null;	
	    try{
	     conn = Transaction.getConnection();
	     stmt = conn.prepareStatement( "delete from STOCKROOMSUPPLIER where STOCKROOM_ID=? and SUPPLIER_ID=? " );
	     stmt.setLong( 1, stockRoomID );
	     stmt.setLong( 2, supplierID );
	     // Deleting a pair that does not exist is reported as NO_DATA_FOUND through the handler
	     // rather than passing silently.
	     int rows = stmt.executeUpdate();
	     if(rows == 0)
	      throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	    }catch (Exception ex){	  
	     ExceptionHandlerServer.handle( ex );
	    }finally{  
	     DbUtils.close(stmt);
	    }
	}

	/**
	 * Applies each supplier's pending change by its db flag: 'D' deletes, 'I' inserts, 'U'
	 * updates, any other flag is skipped. A null supplier list does nothing.
	 */
	protected void storeAllSuppliers( PersistentObject po) throws ServerArchipelException{
		StockRoom stockroom = (StockRoom)po;
	    if ( stockroom.getAllSuppliers() != null)
	    { 
	       Iterator it = stockroom.getAllSuppliers().iterator();   
	       while ( it.hasNext() ){
	    	  StockRoomSupplier srs = (StockRoomSupplier)it.next();
	          if ( srs.getDbFlag() == 'D' )
	        	  removeSupplier( stockroom.getID(), srs.getSupplier().getID() );
	          if ( srs.getDbFlag() == 'I' )
	        	  insertUpdateSupplier(srs, stockroom.getID(),  true);          	
	          if ( srs.getDbFlag() == 'U' )
	        	 insertUpdateSupplier( srs, stockroom.getID(),  false);
	       }  
	    }
    } 

	// returns a non-zero code telling what still refers to the supplier of the stockroom, 0 if nothing does
	@Override
	public int canDeleteStockRoomSupplier( long stockRoomID, long supplierID ) throws ServerArchipelException{
	  Connection con=Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  int retVal = 0;
	  try{
	   String sqlStatement = "select a.stockroom_id from purchaseorderheader a ,status s where a.stockroom_id = ? and a.supplier_id = ? and a.status_id = s.status_id and s.code <> ? and s.code <> ? ";
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   // Purchase orders in status codes 40 and 50 do not block deletion; any other status does.
	   stmt.setString( 3, "40");	 
	   stmt.setString( 4, "50");	 
	   rs = stmt.executeQuery();
	   // Returning from inside the try still runs the finally block, which closes the open result
	   // set and statement.
	   if ( rs.next() ){
		  retVal = 1; // "PURCHASE ORDERS";
		  return retVal;
	   }
	   rs.close();
	   stmt.close();
	   
	   sqlStatement = "select a.customer_id from stockdefinitionperitem a where a.stockroom_id = ? and a.defaultsupplier_id = ? ";
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 2; // "STOCK DEFINITION"
	     return retVal;
	   }
	   rs.close();
	   stmt.close();

	   sqlStatement = "SELECT 1 " + 
                      " FROM SUPPLYCHAINRULES SCR " +
                      "WHERE SCR.STOCKROOM_ID = ? " + 
                      "  AND SCR.PREFERREDEXTERNALSUPPLIER_ID = ? " + 
                      "  AND SCR.DEFINITIONLEVEL = ?" ;
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   // Level 1 rules hold the stockroom directly; levels 2 and 3 reach it through the stockroom
	   // product or the stock definition per item, hence the joins below.
	   stmt.setInt( 3, 1 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 3; // "SUPPLY CHAIN RULE DEFINITIONS"
	     return retVal;
	   }
	   rs.close();
	   stmt.close();
	   
	   sqlStatement = "SELECT 1 " + 
        " FROM SUPPLYCHAINRULES SCR, STOCKROOMPRODUCT SRP " +
        "WHERE SCR.STOCKROOMPRODUCT_ID = SRP.STOCKROOMPRODUCT_ID " + 
        "  AND SRP.STOCKROOM_ID = ? " +
        "  AND SCR.PREFERREDEXTERNALSUPPLIER_ID = ? " +
        "  AND SCR.DEFINITIONLEVEL = ?";
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   stmt.setInt( 3, 2 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 4;// "SUPPLY CHAIN RULE DEFINITIONS"
	     return retVal;
	   }
	   rs.close();
	   stmt.close();

	   sqlStatement = 
		   "SELECT 1 " +
	       " FROM SUPPLYCHAINRULES SCR, STOCKDEFINITIONPERITEM SDPI " +
	       "WHERE SCR.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID " +
	       "  AND SDPI.STOCKROOM_ID = ? " + 
	       "  AND SCR.PREFERREDEXTERNALSUPPLIER_ID = ? " +
	       "  AND SCR.DEFINITIONLEVEL = ?";
	   
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   stmt.setInt( 3, 3 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 5;// "SUPPLY CHAIN RULE DEFINITIONS"
	     return retVal;
	   }
	   rs.close();
	   stmt.close();

	   sqlStatement = "SELECT 1 " + 
                      " FROM SUPPLYCHAINRULES SCR " +
                      "WHERE SCR.STOCKROOM_ID = ? " + 
                      "  AND SCR.PREFERREDINTERNALSUPPLIER_ID = ? " + 
                      "  AND SCR.DEFINITIONLEVEL = ?" ;
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   stmt.setInt( 3, 1 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 6;//"SUPPLY CHAIN RULE DEFINITIONS";
	     return retVal;
	   }
	   rs.close();
	   stmt.close();
	   
	   sqlStatement = "SELECT 1 " + 
        " FROM SUPPLYCHAINRULES SCR, STOCKROOMPRODUCT SRP " +
        "WHERE SCR.STOCKROOMPRODUCT_ID = SRP.STOCKROOMPRODUCT_ID " + 
        "  AND SRP.STOCKROOM_ID = ? " +
        "  AND SCR.PREFERREDINTERNALSUPPLIER_ID = ? " +
        "  AND SCR.DEFINITIONLEVEL = ?";
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   stmt.setInt( 3, 2 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 7;//"SUPPLY CHAIN RULE DEFINITIONS";
	     return retVal;
	   }
	   rs.close();
	   stmt.close();

	   sqlStatement = 
		   "SELECT 1 " +
	       " FROM SUPPLYCHAINRULES SCR, STOCKDEFINITIONPERITEM SDPI " +
	       "WHERE SCR.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID " +
	       "  AND SDPI.STOCKROOM_ID = ? " + 
	       "  AND SCR.PREFERREDINTERNALSUPPLIER_ID = ? " +
	       "  AND SCR.DEFINITIONLEVEL = ?";
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   stmt.setInt( 3, 3 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 8;//"SUPPLY CHAIN RULE DEFINITIONS";
	     return retVal;
	   }
	   rs.close();
	   stmt.close();

	   
	   sqlStatement = "SELECT 1 " + 
                      " FROM INTERNALSUPPLYCHAIN ISC " +
                      "WHERE ISC.STOCKROOM_ID = ? " + 
                      "  AND ISC.SUPPLIER_ID = ? " + 
                      "  AND ISC.DEFINITIONLEVEL = ?" ;
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   stmt.setInt( 3, 1 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 9;//"INTERNAL SUPPLY CHAIN";
	     return retVal;
	   }
	   rs.close();
	   stmt.close();
	   
	   sqlStatement = "SELECT 1 " + 
        " FROM INTERNALSUPPLYCHAIN ISC, STOCKROOMPRODUCT SRP " +
        "WHERE ISC.STOCKROOMPRODUCT_ID = SRP.STOCKROOMPRODUCT_ID " + 
        "  AND SRP.STOCKROOM_ID = ? " +
        "  AND ISC.SUPPLIER_ID = ? " +
        "  AND ISC.DEFINITIONLEVEL = ?";
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   stmt.setInt( 3, 2 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 10;//"INTERNAL SUPPLY CHAIN";
	     return retVal;
	   }
	   rs.close();
	   stmt.close();

	   sqlStatement = 
		   "SELECT 1 " +
	       " FROM INTERNALSUPPLYCHAIN ISC, STOCKDEFINITIONPERITEM SDPI " +
	       "WHERE ISC.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID " +
	       "  AND SDPI.STOCKROOM_ID = ? " + 
	       "  AND ISC.SUPPLIER_ID = ? " +
	       "  AND ISC.DEFINITIONLEVEL = ?";
	   stmt = con.prepareStatement( sqlStatement );
	   stmt.setLong( 1,stockRoomID );
	   stmt.setLong( 2, supplierID );
	   stmt.setInt( 3, 3 );
	   rs = stmt.executeQuery();
	   if ( rs.next() ){	     
	     retVal = 11;//"INTERNAL SUPPLY CHAIN";
	     return retVal;
	   }
	   rs.close();
	   stmt.close();
	   
 	  }catch (Exception e ){
	      ExceptionHandlerServer.handle(e);
	  }finally {
	      DbUtils.close(rs, stmt);  
	  }
	 return retVal;
	}

    // returns the suppliers that provide the input product
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList getStockRoomSuppliersPerProduct( long stockRoomID, long productID ) throws ServerArchipelException{
	  Connection con=Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  ArrayList al=null;;	  
	  try{
	   // Supplier c is not joined to a or b, so each matching row is combined with every supplier;
	   // the stockroom and product filters apply only to a and b.
	   String sqlStatement = "select c.supplier_id,c.suppliernumber, c.name from stockroomsupplier a, supplierproduct b, supplier c where a.stockroom_id = ? and a.supplier_id = b.supplier_id and b.product_id = ? ";
	   stmt = con.prepareStatement(sqlStatement);
	   
	   stmt.setLong(1,stockRoomID);
	   stmt.setLong( 2,productID );
	   rs = stmt.executeQuery();
	   al=new ArrayList(rs.getFetchSize());
	   while(rs.next()){
	    Supplier supplier = new Supplier(rs.getLong(1));
		supplier.setSupplierNumber(rs.getInt(2));
		supplier.setName(rs.getString(3));
	    al.add(supplier);
	   } 
	  }catch (Exception e ){
	      ExceptionHandlerServer.handle(e);
	  }finally {
	      DbUtils.close(rs, stmt);  
	  }
	 return al;
	}

	/**
	 * One row per size of the product, in size sequence, each a list of 26 values: 0 product ID,
	 * 1 whether the stockroom has a stock definition for the size and owner, 2 size code,
	 * 3 size sequence, 4 min qty new, 5 max qty new, 6 min qty used, 7 max qty used, 8 non-unique
	 * quantity in stock, 9 non-unique quantity reserved, 10 default supplier name, 11 supplier type,
	 * 12 customer owned (Y/N), 13 customer ID, 14 supply chain definition, 15 consumption type,
	 * 16 consumption ranking, 17 supplier number (0 for none), 18 length, 19 width, 20 standard
	 * length, 21 stockroom product ID, 22 size definition ID, 23 default supplier ID (0 for none),
	 * 24 and 25 stock definition ID (null without a stock definition).
	 */
	public ArrayList getSizesPerStockRoomDefineSupp(long stockroomID, long productID, boolean laundryOwned, long customerRelatedID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();
		try {
			String sqlStatement = "select ps.product_id, sdi.stockdefinitionperitem_id, sd.code, ps.sequencenumber, "
					+ "sdi.minqtynew, sdi.maxqtynew, sdi.minqtyused, sdi.maxqtyused, "
					+ "(select sum(srpg.qtynonunique) from stockreservationpergrade srpg where srpg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id), "
					+ "(select sum(srpg.qtynonuniquereserved) from stockreservationpergrade srpg where srpg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id), "
					+ "s.name, s.suppliertype, sdi.customerowned, sdi.customer_id, sdi.supplychaindefinition, "
					+ "sdi.productconsumptiontype, sdi.productconsumptionranking, nvl(s.suppliernumber, 0), "
					+ "sd.length, sd.width, ps.standardlength, sdi.stockroomproduct_id, sd.sizedefinition_id, "
					+ "nvl(sdi.defaultsupplier_id, 0) "
					+ "from productsize ps "
					+ "join sizedefinition sd on sd.sizedefinition_id = ps.sizedefinition_id "
					+ "left outer join stockdefinitionperitem sdi on sdi.product_id = ps.product_id "
					+ "and sdi.sizedefinition_id = ps.sizedefinition_id and sdi.stockroom_id = ? "
					+ "and sdi.customerowned = ? and nvl(sdi.customer_id, -1) = ? "
					+ "left outer join supplier s on s.supplier_id = sdi.defaultsupplier_id "
					+ "where ps.product_id = ? "
					+ "order by ps.sequencenumber";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockroomID);
			stmt.setString(2, laundryOwned ? "N" : "Y");
			stmt.setLong(3, customerRelatedID > 0 ? customerRelatedID : -1L);
			stmt.setLong(4, productID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ArrayList row = new ArrayList(26);
				row.add(Long.valueOf(rs.getLong(1)));
				long sdiID = rs.getLong(2);
				Long sdi = rs.wasNull() ? null : Long.valueOf(sdiID);
				row.add(Boolean.valueOf(sdi != null));
				row.add(rs.getString(3));
				row.add(Long.valueOf(rs.getLong(4)));
				for (int col = 5; col <= 10; col++) {
					long value = rs.getLong(col);
					row.add(rs.wasNull() ? null : Long.valueOf(value));
				}
				row.add(rs.getString(11));
				int supplierType = rs.getInt(12);
				row.add(rs.wasNull() ? null : Integer.valueOf(supplierType));
				row.add(rs.getString(13));
				for (int col = 14; col <= 17; col++) {
					long value = rs.getLong(col);
					row.add(rs.wasNull() ? null : Long.valueOf(value));
				}
				row.add(Long.valueOf(rs.getLong(18)));
				row.add(rs.getString(19));
				row.add(rs.getString(20));
				row.add(Boolean.valueOf("Y".equals(rs.getString(21))));
				long srp = rs.getLong(22);
				row.add(rs.wasNull() ? null : Long.valueOf(srp));
				row.add(Long.valueOf(rs.getLong(23)));
				row.add(Long.valueOf(rs.getLong(24)));
				row.add(sdi);
				row.add(sdi);
				al.add(row);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	// returns the products available for the input stockroom, being or customer related
	@SuppressWarnings("unchecked")
	public ArrayList getAllAvailableProducts( long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc ) throws ServerArchipelException{
	  
	  Connection con=Transaction.getConnection();
	  PreparedStatement stmt = null;
	  ResultSet rs = null;
	  ArrayList al = new ArrayList();
	  getSession().getCurrentLanguage().getID();
	  boolean hasAdvancedPurchasing = false;
	  
	  // check if advanced purchasing is in use
	  try{
		 // A failure to read the module flag is handed to the handler; if that returns, the query
		 // is built as if advanced purchasing were off.
		 hasAdvancedPurchasing = AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
	  }catch (Exception ex ){
		  ExceptionHandlerServer.handle(ex);
	  }
	  
	  try{
	   // Descriptions come from three sub-selects, each taking the current language id as a bind
	   // variable.
	   String sqlStatement = "select product.product_id, product.code," + getCFsDescriptionSubSelect("product.PRODUCT_ID", "PRODUCT") + ", product.model,fabric.code, color.code," + getCFsDescriptionSubSelect("COLOR.COLOR_ID", "COLOR") + ", " + getCFsDescriptionSubSelect("FABRIC.FABRIC_ID", "FABRIC") ;
	   if ( !hasAdvancedPurchasing )
		   sqlStatement +=	   	", supplier.supplier_id, supplier.name ";
	   sqlStatement +=	   	"from  product";
	   
	   if ( !hasAdvancedPurchasing )
		   sqlStatement += " join supplier on product.supplier_id = supplier.supplier_id ";
	   sqlStatement +=	    " , fabric, color ";
	   sqlStatement += " where product.recordpassivestock = 'Y' and product.fabric_id = fabric.fabric_id and product.color_id = color.color_id " +
	                   "and not exists (select 1 from stockdefinitionperitem a where a.stockroom_id = ? and a.customerowned = ? and a.product_id = product.product_id ";

	   // A positive customerRelatedID closes the not-exists with a customer match and adds a
	   // product-list check valid today; zero or negative closes it bare, so the bind count
	   // changes with it (four extra binds versus none).
	   if ( customerRelatedID  > 0 )
	     sqlStatement += " and a.customer_id = ? ) and exists (select 1 from productlistpercustomer b where b.customer_id = ? and b.product_id = product.product_id  and b.dateactive <= ? and b.dateinactive >= ? and b.customerrelated = 'Y') "; 
	   else
		 sqlStatement += ")";
	   
	   // Laundry-owned rows without a customer drop typeofmerchandise 4 only when the stockroom is
	   // not a service-emblems room; every other case always drops it.
	   if ( customerRelatedID <= 0 && laundryOwned ){
		  boolean serviceEmblems = isStockRoomServiceEmblems( stockroomID );	
	      if ( !serviceEmblems )
		      sqlStatement += " and product.typeofmerchandise <> 4" ;
	   }
	   else	   
	      sqlStatement += " and product.typeofmerchandise <> 4" ;
	   
	   // Extra filter conditions from the selection criteria are appended with AND and bound after
	   // all fixed parameters.
	   String sqlWhere = getSQLWhere( sc );
	   if ( sqlWhere != null )
		   sqlStatement = sqlStatement.concat(" AND " + sqlWhere );
	   
	   sqlStatement += " order by product.code";
	  
	   stmt = con.prepareStatement(sqlStatement);
	   int i = 1;
	   // Three language binds come first because the three description sub-selects precede every
	   // other placeholder; the stockroom, ownership, customer and criteria binds must follow in
	   // the same order as the SQL text.
	   stmt.setLong( i++, getSession().getCurrentLanguage().getID() );
	   stmt.setLong( i++, getSession().getCurrentLanguage().getID() );
	   stmt.setLong( i++, getSession().getCurrentLanguage().getID() );
	   stmt.setLong(i++,stockroomID);
	   // The ownership flag is inverted: laundry-owned asks to exclude products already defined
	   // with CUSTOMEROWNED = 'N', otherwise those with 'Y'.
	   stmt.setString(i++,laundryOwned ? "N" : "Y");
	   if ( customerRelatedID  > 0 ){
	     stmt.setLong( i++, customerRelatedID );
	     stmt.setLong( i++, customerRelatedID );
	     stmt.setDate( i++, new Date( System.currentTimeMillis()));
	     stmt.setDate( i++, new Date( System.currentTimeMillis()));
	   }
	   if ( sqlWhere != null )
		   doBindVariables(i, stmt, sc);
	   rs = stmt.executeQuery();
	   long prevProductID = 0;
	   long productID = 0;
	   int idx; 
	   ProductPerStock pps = null;
	   // Rows for one product are merged into a single ProductPerStock, starting a new one
	   // whenever the product id changes; this relies on consecutive rows of the same product,
	   // which the order by product.code gives when codes are unique per product.
	   while(rs.next()){
		idx = 1;
	    productID = rs.getLong(idx++);
	    if (  prevProductID != productID){
	          // A product id of 0 is treated as "no previous product", so the first row never
	          // appends a null entry.
	          if ( prevProductID != 0 ){
	        	 pps.setCustomerID(customerRelatedID);
		     al.add(pps); 
	          }
	          pps = new ProductPerStock();
	          pps.setAssignedProduct(false);
		 
		 prevProductID = productID;
	    }
	    pps.setProductID( productID );
	    pps.setProductCode(rs.getString(idx++));
	    pps.setProductDescription(rs.getString(idx++));
	    pps.setModel("Y".equals(rs.getString(idx++)));
	    pps.setFabricCode(rs.getString(idx++));
	    pps.setColorCode(rs.getString(idx++));
	    pps.setColorDescription(rs.getString(idx++));
	    pps.setFabricDescription(rs.getString(idx++));
	    // Supplier columns are read only when they were selected; with advanced purchasing the
	    // query has no supplier join and the supplier is left null.
	    if ( !hasAdvancedPurchasing ){
	    	pps.setSupplier( new Supplier(rs.getLong(idx++)));
	 	    pps.setSupplierName(rs.getString(idx++));
	    }else{
		    pps.setSupplier( null );
	    }
	    	
	   } 
	   // The last product is appended after the loop, since the loop only appends on a change of
	   // id; with no rows pps stays null and the list is empty.
	   if ( pps  !=null ){
		   pps.setCustomerID(customerRelatedID);
		   al.add(pps);
	   }
	  }catch (SQLException e ){
	      ExceptionHandlerServer.handle(e);
	  }finally {
	      DbUtils.close(rs, stmt);  
	  }
	  return al;
	}

	@Override
	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, 
								  boolean onlyNonUnique, boolean addModif,
			                      boolean isBillToCustomer, long prefferedStockroomID) throws ServerArchipelException {
		 // Delegates with -999 and true for the two extra arguments of the longer overload.
		 return getAvailableStock(customerID,
				 				customerOwned, 
				 				productID, 
				 				sizeDefinitionID, 
				 				priority, 
				 				onlyNonUnique, 
				 				addModif,
				 				isBillToCustomer, 
				 				prefferedStockroomID,
				 				-999,
				 				true);
	}


    @Override
    public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority,
       boolean onlyNonUnique, boolean addModif, boolean isBillToCustomer, long prefferedStockroomID, int originWO, boolean woForWearers) throws ServerArchipelException {
    	Connection con = Transaction.getConnection();
        PreparedStatement stmt	= null;
        ResultSet rs 			= null;
        long actualStock 		= 0;
        long actualStockNU 		= 0;
        long actualStockReserved = 0;
        int index = 1;
        boolean usePickingLocation = false;
        boolean useStockroomPriority = false;
        // -1 means no fixed stockroom, so the queries cover every stockroom servicing the current
        // business unit; otherwise they are limited to one stockroom.
        long stockroomID = -1;
        long standardSizeID = -1;
        boolean hasPSPOOS = false;
        try {
            hasPSPOOS = AppServer.getInstance().hasModule("PSPOOS");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }        
        try {
        	usePickingLocation = AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");		
        	useStockroomPriority = AppServer.getBooleanSettingValue("USESTOCKROOMPRIORITY");
        	// Origins 8 and 9 always ignore stockroom priority, so a preferred stockroom given
        	// with them is used.
        	if (originWO == 8 || originWO == 9)
        		useStockroomPriority = false;
            boolean settingAlternativeSizeReservation = AppServer.getBooleanSettingValue("ALLOWALTERNATIVESIZES");
            boolean isAlternativeSizeReservation = settingAlternativeSizeReservation 
            			&& pdProduct.isAlternativeSizeReservation(productID)
            			&& woForWearers;
            if (settingAlternativeSizeReservation) {
            	ProductSize standardSize = pdProductSize.getStandardSizeForProductSize(productID, sizeDefinitionID);
            	if (standardSize != null)
            		standardSizeID = standardSize.getID();
            }
            // A preferred stockroom applies only when stockroom priority is off; with priority on,
            // all servicing stockrooms are summed.
            if (!useStockroomPriority && prefferedStockroomID > 0)
        		stockroomID = prefferedStockroomID;
            
            if (usePickingLocation == true || !onlyNonUnique) {
        	    String sqlStatement = 
        		"SELECT sum(SQ.QTYUNIQUE" 
                    + (addModif ? " + SQ.QTYUNIQUEWITHMODIFICATIONS) " : ")") 
                    + " , sum(SQ.QTYNONUNIQUE) " 
        		+ " FROM STOCKROOMLOCATION SRL, STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG, STOCKQUANTITY SQ, QUALITYGRADE QG ";
        	    // Check upon a priori warehouse or not
			   	if (stockroomID == -1)
				   	sqlStatement += ", STOCKROOMSSERVICINGBU SRBU ";
					   
				if (usePickingLocation)
					   sqlStatement += " , LOCATIONTYPE LT ";
			   
				sqlStatement += "WHERE ";
				
				if (stockroomID == -1)
					sqlStatement += " SRBU.BUSINESSUNIT_ID = ? AND SRL.STOCKROOM_ID = SRBU.STOCKROOM_ID  ";
				else
					sqlStatement += " SRL.STOCKROOM_ID = ? ";
				        	   
			   	sqlStatement += " AND SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID AND SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND  SDPI.STOCKROOM_ID = SRL.STOCKROOM_ID AND SDPI.PRODUCT_ID = ?  AND ((SDPI.SIZEDEFINITION_ID = ?) ";
			   	
			   	// Without a standard size, also match the unfinished size
			   	if (!settingAlternativeSizeReservation || standardSizeID <= 0)
			   		sqlStatement += " OR ( SDPI.SIZEDEFINITION_ID = " +
					   				" (select ss.unfinishedsizedefinition_id" +
					   				" from sizedefinition ss" +
					   				" where ss.sizedefinition_id = " +
					   				" ?)) ";
			   	
			   	if (isAlternativeSizeReservation)
			   		sqlStatement += " OR (SDPI.SIZEDEFINITION_ID IN " +
			   						" (SELECT A.ALTERNATIVESIZEDEFINITION_ID FROM ALTERNATIVESIZEDEFINITION A WHERE A.SIZEDEFINITION_ID = ?))";
			   	
			   	// A standard size found for the product size is matched as well as the requested
			   	// size.
			   	if (settingAlternativeSizeReservation && standardSizeID > 0)
			   		sqlStatement += " OR (SDPI.SIZEDEFINITION_ID = ?) ";
			   	sqlStatement +=") AND SQ.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID AND SRPG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID" +
					" AND (nvl(SDPI.CUSTOMER_ID, 0) = 0 " + (isBillToCustomer ? " OR SDPI.CUSTOMER_ID = ?) " : ")") + 
					"AND QG.PRIORITY <= ? ";
			   	if (usePickingLocation)
			   		sqlStatement += " AND SRPG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID " +
			   						" AND SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID " +
			   						" AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID " +
			   						" AND LT.PICKINGLOCATION = 'Y'";
			   	
			   	  // With the out-of-service module, a grade is excluded only when its latest
			   	  // out-of-service status matches and its stockroom has the matching restriction
			   	  // for reserving items. Either condition failing keeps it.
			   	  if (hasPSPOOS)
		              sqlStatement += " AND (NOT exists\n" +
							        "        (SELECT osp.status\n" +
							        "           FROM outofserviceproduct osp\n" +
							        "          WHERE osp.status = ? AND osp.stockreservationpergrade_id =\n" +
							        "                SRPG.stockreservationpergrade_id\n" +
							        "            AND osp.sequencenumber =\n" +
							        "                (SELECT max(osp.sequencenumber)\n" +
							        "                   FROM outofserviceproduct osp\n" +
							        "                  WHERE osp.stockreservationpergrade_id =\n" +
							        "                        SRPG.stockreservationpergrade_id)) OR NOT exists\n" +
							        "        (SELECT sa.oosrestriction_id\n" +
							        "           FROM stockroomoosactions sa\n" +
							        "          WHERE sa.stockroom_id = SDPI.stockroom_id\n" +
							        "            AND sa.oosaction_id = ?\n" +
							        "            AND sa.oosrestriction_id = ?))";                            		
			   	  stmt = con.prepareStatement(sqlStatement);
			   	  index = 1;
			   	  // Binds must follow the placeholder order of the SQL above exactly: location,
			   	  // product, size, unfinished size, alternative sizes, standard size, customer,
			   	  // priority, then the three out-of-service values. Adding or reordering a
			   	  // fragment without doing the same here shifts every later parameter.
			   	  if (stockroomID == -1)
			   		  stmt.setLong(index ++, getSession().getCurrentBusinessUnit().getID()); 
			   	  else
			   		  stmt.setLong(index ++, stockroomID);
			   	  stmt.setLong(index ++, productID);
			   	  stmt.setLong(index ++, sizeDefinitionID);
			   	  if (!settingAlternativeSizeReservation || standardSizeID <= 0)
			   		  stmt.setLong(index ++, sizeDefinitionID);
			   	  
			   	  if (isAlternativeSizeReservation)
			   		  stmt.setLong(index ++, sizeDefinitionID);
			   	  if (settingAlternativeSizeReservation && standardSizeID > 0) 
			   		  stmt.setLong(index ++, standardSizeID);
			   	  
			   	  if (isBillToCustomer)
				   stmt.setLong(index ++, customerID);
			   	  stmt.setInt(index ++, priority);
			   	  if (hasPSPOOS) {
				    stmt.setLong(index ++, 1);
				    stmt.setLong(index ++, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
				    stmt.setLong(index ++, 2);
			      }
			   	  rs = stmt.executeQuery();
			   	  if (rs.next()) {
			   		// Column 1 (unique stock) counts only when unique items are wanted, and column
			   		// 2 only when non-unique stock is kept per picking location.
			   		if (!onlyNonUnique)
			   			actualStock = rs.getLong(1);
				    if (usePickingLocation)
					    actualStockNU = rs.getLong(2);
			   	  }
            }
       	    // Reserved
    	   	if (rs != null)
    		   rs.close();
    	   	DbUtils.close(stmt);
    	   	
       	    String sqlStatement = 
				"SELECT sum(SRPG.QTYNONUNIQUE-srpg.qtynonuniquereserved " + (onlyNonUnique ? "" : "-srpg.qtyuniquereserved ") 
				+ (addModif ? "-srpg.qtyuniquewiithmodifreserved " : "") + ") " +
				" , sum(-srpg.qtynonuniquereserved " + (onlyNonUnique ? "" : "-srpg.qtyuniquereserved ") 
				+ (addModif ? "-srpg.qtyuniquewiithmodifreserved " : "") + ")" +
				" FROM STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG, QUALITYGRADE QG ";
			   	// Check upon a priori warehouse or not
			   	if (stockroomID == -1)
				   sqlStatement += ", STOCKROOMSSERVICINGBU SRBU ";
			   	
			   	sqlStatement += "WHERE ";
			   	if (stockroomID == -1)
				   sqlStatement += " SRBU.BUSINESSUNIT_ID = ? AND SDPI.STOCKROOM_ID = SRBU.STOCKROOM_ID  ";
			   	else
				   sqlStatement += " SDPI.STOCKROOM_ID = ? ";    
			   	
			   	sqlStatement += " AND SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND SDPI.PRODUCT_ID = ?  AND ((SDPI.SIZEDEFINITION_ID = ?) ";
			    
			   	// Without a standard size, also match the unfinished size
			   	if (!settingAlternativeSizeReservation || standardSizeID <= 0)
    			   	sqlStatement += " OR ( SDPI.SIZEDEFINITION_ID = " +
			   						" (select ss.unfinishedsizedefinition_id" +
			   						" from sizedefinition ss" +
			   						" where ss.sizedefinition_id = " +
			   						" ?)) ";    
    		  	if (isAlternativeSizeReservation)
    		  		sqlStatement += " OR (SDPI.SIZEDEFINITION_ID IN " +
    		  						" (SELECT A.ALTERNATIVESIZEDEFINITION_ID FROM ALTERNATIVESIZEDEFINITION A WHERE A.SIZEDEFINITION_ID = ?))";
    		  	
    		  	if (settingAlternativeSizeReservation && standardSizeID > 0)
    		  		sqlStatement += " OR (SDPI.SIZEDEFINITION_ID = ?) ";
    		  	
    		  	sqlStatement +=")  AND (nvl(SDPI.CUSTOMER_ID, 0) = 0 " + (isBillToCustomer ? " OR SDPI.CUSTOMER_ID = ?) " : ")") +
			   		"AND SRPG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID AND QG.PRIORITY <= ? ";
			   	if (hasPSPOOS)
		              sqlStatement += " AND (NOT exists\n" +
							        "        (SELECT osp.status\n" +
							        "           FROM outofserviceproduct osp\n" +
							        "          WHERE osp.status = ? AND osp.stockreservationpergrade_id =\n" +
							        "                SRPG.stockreservationpergrade_id\n" +
							        "            AND osp.sequencenumber =\n" +
							        "                (SELECT max(osp.sequencenumber)\n" +
							        "                   FROM outofserviceproduct osp\n" +
							        "                  WHERE osp.stockreservationpergrade_id =\n" +
							        "                        SRPG.stockreservationpergrade_id)) OR NOT exists\n" +
							        "        (SELECT sa.oosrestriction_id\n" +
							        "           FROM stockroomoosactions sa\n" +
							        "          WHERE sa.stockroom_id = SDPI.stockroom_id\n" +
							        "            AND sa.oosaction_id = ?\n" +
							        "            AND sa.oosrestriction_id = ?))";
			   	stmt = con.prepareStatement(sqlStatement);
			   	index = 1;
			   	// Same bind order as the first query; the two statements share placeholders, so a
			   	// fragment changed in one query must be changed in the other and in both bind
			   	// blocks.
			   	if (stockroomID == -1)
					stmt.setLong(index ++, getSession().getCurrentBusinessUnit().getID());
			   	else
			   		stmt.setLong(index ++, stockroomID);
			   	stmt.setLong(index ++, productID);
			   	stmt.setLong(index ++, sizeDefinitionID);
			   	if (!settingAlternativeSizeReservation || standardSizeID <= 0)
    			  	stmt.setLong(index ++, sizeDefinitionID);    		  	
    		  	
    		  	if (isAlternativeSizeReservation)
    		  		stmt.setLong(index ++, sizeDefinitionID);
    		  	if (settingAlternativeSizeReservation && standardSizeID > 0) 
    		  		stmt.setLong(index ++, standardSizeID);
    		  	
    		  	if (isBillToCustomer)
    		  		stmt.setLong(index ++, customerID);    		  	
    		   stmt.setInt(index ++, priority);
    		   if (hasPSPOOS) {
				 stmt.setLong(index ++, 1);
				 stmt.setLong(index ++, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
				 stmt.setLong(index ++, 2);
			   }
    		   rs = stmt.executeQuery();
    		   if (rs.next()) {
    		  	// Without picking locations, the first column is the non-unique stock left after
    		  	// reservations, added to the unique total. If onlyNonUnique is set, actualStock is
    		  	// still 0 here, so only this column counts.
    		  	if (!usePickingLocation)
    			   actualStock += rs.getLong(1);
    		  	else {
    		  		// With picking locations, the second column holds only the reserved quantities
    		  		// with a negative sign. The total is unique stock plus picking-location
    		  		// non-unique stock plus that negative value, e.g. 5 + 10 + (-3) = 12.
    		  		actualStockReserved = rs.getLong(2);
				    actualStock = actualStock + actualStockNU + actualStockReserved;
    		  	}
    		   }
            
    	   	} catch (Exception e) {
    	   		// Any failure, including a failure to read settings, makes the method report no
    	   		// available stock.
    	   		ExceptionHandlerServer.handle(e);
    	   		return 0;
    	   	} 
    	   	finally {
	    	   	 DbUtils.close(rs,stmt);
    	   	}    		     	   	
    	   	return actualStock;
    }

    @Override
    public ArrayList getPhysicalAndReservedStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority,
        boolean addUnique, long processingStockRoomID, long workorderLineID)
        throws ServerArchipelException {
    	// Callers read index 0 and 1. If an exception is thrown before the computation returns,
    	// the list stays empty.
    	ArrayList<Long> result = new ArrayList<>();
        boolean storeNonUnique = false;
        boolean useStockroomPriority = false;
        long stockroomID = -1;
        boolean settingAlternativeSizeReservation = false;
        boolean lineHasModification = false;
        
        // For the AMM company, customer stock that is not customer-owned is handled the same way
        // as customer-owned stock.
        boolean isAMM =	CustomerCode.AMM.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
        // condOnCustId and condOnCustOwned are exact complements for any customerID and flag
        // combination, so exactly one applies.
        boolean condOnCustId = customerID > 0 && !customerOwned && !isAMM;
        boolean condOnCustOwned = customerID <= 0 || 
									(customerID > 0 && customerOwned) || 
									(customerID > 0 && !customerOwned && isAMM);
        boolean hasPSPOOS = false;
        // A failed module lookup is handled and treated as the module being absent, so
        // availability is still computed.
        try {
            hasPSPOOS = AppServer.getInstance().hasModule("PSPOOS");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        boolean hasPHASEINOUTPLPC = false;
        try {
        	hasPHASEINOUTPLPC = AppServer.getInstance().hasModule("PHASEINOUTPLPC");
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        
        try {
            lineHasModification = pdWorkOrderLine.existsWorkOrderLineModification(workorderLineID);
        	storeNonUnique =  AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");		
        	useStockroomPriority = AppServer.getBooleanSettingValue("USESTOCKROOMPRIORITY");
        	if (!useStockroomPriority && processingStockRoomID > 0)
        		stockroomID = processingStockRoomID;
        	  
        	settingAlternativeSizeReservation = AppServer.getBooleanSettingValue("ALLOWALTERNATIVESIZES");
        	WorkOrder wo = null;
        	boolean checkAlternativeSizes = false;
        	// The work order is loaded only when alternative sizes or phase-in/out may apply.
        	// Otherwise wo stays null and alternative sizes are not checked.
        	if (settingAlternativeSizeReservation || hasPHASEINOUTPLPC) {
        		wo = pdWorkOrder.getMinimumInfoForAvailability(workorderLineID);
        		// Alternative sizes are considered only for work orders with a wearer employment.
        		checkAlternativeSizes = wo.getWearerEmployment() != null;
        	}
        	result = computePhysicalAndReservedStock(customerID, 
											customerOwned, 
											productID, 
											sizeDefinitionID, 
											priority, 
											addUnique, 
											storeNonUnique, 
											stockroomID, 
											settingAlternativeSizeReservation, 
											checkAlternativeSizes,
											lineHasModification, 
											condOnCustId, 
											condOnCustOwned, 
											hasPSPOOS,
											false);
            // With phase-in/out, stock of the conversion's destination product and size is added
            // to both totals, so the caller sees old and new product together.
            if (hasPHASEINOUTPLPC && wo != null) {
       	  	   ReserveProductSizeGradeOnStock reserveProduct = Main.getBean(ReserveProductSizeGradeOnStock.class);
       	  	   reserveProduct.initialize(getSession().getCurrentBusinessUnit().getPlant());
	       	   ProductConversionSize pcs = reserveProduct.getProductConversionSize(wo, workorderLineID, productID);
	       	   if (pcs != null) {
	            	ArrayList<Long> resultPhaseIn = computePhysicalAndReservedStock(customerID, 
	    											customerOwned, 
	    											pcs.getProductConversion().getDestinationProduct().getID(), 
	    											pcs.getDestinationSizeDefinition().getID(), 
	    											priority, 
	    											addUnique, 
	    											storeNonUnique, 
	    											stockroomID, 
	    											settingAlternativeSizeReservation, 
	    											checkAlternativeSizes,
	    											lineHasModification, 
	    											condOnCustId, 
	    											condOnCustOwned, 
	    											hasPSPOOS,
	    											true);
	            	// Both lists are indexed the same way, and the destination figures are added
	            	// element by element.
	            	result.set(0, result.get(0) + resultPhaseIn.get(0));
	            	result.set(1, result.get(1) + resultPhaseIn.get(1));
	       	   }
            }
    	} catch (Exception e) {
    		ExceptionHandlerServer.handle(e);
    	}
    	return result;
    }


	/**
	 * Computes the physical stock and the reserved stock.
	 * 
	 * @param customerID
	 *            the customer ID
	 * @param customerOwned
	 *            if the physical stock must be searched only within product owned by the customer
	 * @param productID
	 *            the product ID
	 * @param sizeDefinitionID
	 *            the size definition ID
	 * @param priority
	 *            the highest quality grade priority to include
	 * @param addUnique
	 *            if we should compute or not unique stock and reserved stock
	 * @param storeNonUnique
	 *            if the non-unique quantities in picking locations are added to the physical stock
	 * @param stockroomID
	 *            the stock room ID, or -1 for all stock rooms servicing the current business unit
	 * @param settingAlternativeSizeReservation
	 *            if we are attempting to set an alternative size reservation
	 * @param checkAlternativeSizes
	 *            if alternative and standard sizes are taken into account
	 * @return a list holding the physical stock and the reserved stock, in that order
	 * @throws ServerArchipelException
	 *             if an exception occurs
	 */
	private ArrayList computePhysicalAndReservedStock(
		final long customerID,
		final boolean customerOwned,
		final long productID,
		final long sizeDefinitionID,
		final int priority,
		final boolean addUnique,
		final boolean storeNonUnique,
		final long stockroomID,
		final boolean settingAlternativeSizeReservation,
		final boolean checkAlternativeSizes,
		final boolean lineHasModification,
		final boolean condOnCustId,
		final boolean condOnCustOwned,
		final boolean hasPSPOOS,
		final boolean runningForPhaseInProduct)
		throws
		ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long standardSizeID = -1;
		long physicalStock = 0;
		long reservedStock = 0;
		try
		{
			// Requires both flags plus the product setting; when true, every alternative size of
			// the requested size is also counted.
			final boolean isAlternativeSizeReservation =
				settingAlternativeSizeReservation
					&& checkAlternativeSizes
					&& pdProduct.isAlternativeSizeReservation(productID);
			// The standard size is looked up whenever both flags are set, even if the product has
			// no alternative size reservation; standardSizeID stays -1 when none is found.
			if(settingAlternativeSizeReservation
					&& checkAlternativeSizes)
			{
				final ProductSize standardSize =
					pdProductSize.getStandardSizeForProductSize(productID, sizeDefinitionID);
				if(standardSize != null)
				{
					standardSizeID = standardSize.getID();
				}
			}
			String sqlStatement =
				"SELECT sum(srpg.qtynonuniquereserved),sum(SRPG.QTYNONUNIQUE) "
					+ (addUnique ? ",sum(srpg.qtyuniquereserved + srpg.qtyuniquewiithmodifreserved) " : "");
			if(storeNonUnique)
			{
				sqlStatement += ", sum(sq.qtynonunique) ";
			}
			sqlStatement += "FROM STOCKDEFINITIONPERITEM SDPI, QUALITYGRADE QG ";
			if(stockroomID == -1)
			{
				sqlStatement += ", STOCKROOMSSERVICINGBU SRBU ";
			}
			sqlStatement += ", STOCKRESERVATIONPERGRADE SRPG ";
			if(storeNonUnique)
			{
				// Left outer joins keep reservation rows that have no stock quantity, so the
				// non-unique reserved and physical sums are not lost. Non-picking locations still
				// join SQ, though, so sum(sq.qtynonunique) is not itself limited to picking
				// locations.
				sqlStatement +=
					" left outer join STOCKQUANTITY SQ on SRPG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID "
						+ " left outer join STOCKROOMLOCATION SL on SQ.STOCKROOMLOCATION_ID = SL.STOCKROOMLOCATION_ID "
						+ " left outer join LOCATIONTYPE LT on SL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID AND LT.PICKINGLOCATION = 'Y' ";
			}
			sqlStatement += " WHERE ";
			if(stockroomID == -1)
			{
				sqlStatement += " SRBU.BUSINESSUNIT_ID = ? AND SDPI.STOCKROOM_ID = SRBU.STOCKROOM_ID AND ";
			}
			else
			{
				sqlStatement += " SDPI.STOCKROOM_ID = ? AND ";
			}
			sqlStatement +=
				" SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND SDPI.PRODUCT_ID = ? AND ((SDPI.SIZEDEFINITION_ID = ?) ";
			// The unfinished-size alternative is only added when no standard size is being
			// substituted, so the standard size and the unfinished size are never both matched in
			// the same query.
			if(!settingAlternativeSizeReservation
					|| standardSizeID <= 0)
			{
				sqlStatement +=
					" OR ( SDPI.SIZEDEFINITION_ID =  "
						+ "(select ss.unfinishedsizedefinition_id from sizedefinition ss where ss.sizedefinition_id =  ?)) ";
			}
			if(isAlternativeSizeReservation)
			{
				sqlStatement +=
					" OR (SDPI.SIZEDEFINITION_ID IN  "
						+ "(SELECT A.ALTERNATIVESIZEDEFINITION_ID FROM ALTERNATIVESIZEDEFINITION A WHERE A.SIZEDEFINITION_ID = ?))";
			}
			if(settingAlternativeSizeReservation
					&& standardSizeID > 0)
			{
				sqlStatement += " OR (SDPI.SIZEDEFINITION_ID = ?) ";
			}
			sqlStatement += ") ";
			// With a customer and condOnCustId, stock owned by that customer counts, as does
			// unowned stock of a new, non-defective grade. Without a customer, or with
			// condOnCustId and customerID <= 0, only unowned stock counts. With a customer but no
			// condOnCustId, no customer filter is applied.
			if(condOnCustId
					&& customerID > 0)
			{
				sqlStatement +=
					" AND ((nvl(SDPI.CUSTOMER_ID, 0) = 0 and qg.newgarment = 'Y' and qg.defectitem = 'N') OR SDPI.CUSTOMER_ID = ?)";
			}
			else if(customerID <= 0
					|| condOnCustId)
			{
				sqlStatement += " AND (nvl(SDPI.CUSTOMER_ID, 0) = 0)";
			}
			sqlStatement +=
				(condOnCustOwned ? " AND SDPI.CUSTOMEROWNED = ? " : " ")
					+ "AND SRPG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID AND QG.PRIORITY <= ? ";
			// A grade row is excluded only when its latest out-of-service record has the status
			// bound here and the stock room also has the reserve-items restriction configured;
			// either condition missing keeps the row.
			if(hasPSPOOS)
			{
				sqlStatement +=
					" AND (NOT exists\n"
						+ "        (SELECT osp.status\n"
						+ "           FROM outofserviceproduct osp\n"
						+ "          WHERE osp.status = ? AND osp.stockreservationpergrade_id =\n"
						+ "                SRPG.stockreservationpergrade_id\n"
						+ "            AND osp.sequencenumber =\n"
						+ "                (SELECT max(osp.sequencenumber)\n"
						+ "                   FROM outofserviceproduct osp\n"
						+ "                  WHERE osp.stockreservationpergrade_id =\n"
						+ "                        SRPG.stockreservationpergrade_id)) OR not exists\n"
						+ "        (SELECT sa.oosrestriction_id\n"
						+ "           FROM stockroomoosactions sa\n"
						+ "          WHERE sa.stockroom_id = SDPI.stockroom_id\n"
						+ "            AND sa.oosaction_id =  ?\n"
						+ "            AND sa.oosrestriction_id = ?)) ";
			}
			stmt = con.prepareStatement(sqlStatement);
			// Placeholders are bound in the exact order the SQL fragments were appended above;
			// every branch here must mirror its counterpart in the statement text, or parameters
			// shift onto the wrong columns.
			int index = 1;
			if(stockroomID == -1)
			{
				stmt.setLong(index++, this.getSession().getCurrentBusinessUnit().getID());
			}
			else
			{
				stmt.setLong(index++, stockroomID);
			}
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			if(!settingAlternativeSizeReservation
					|| standardSizeID <= 0)
			{
				stmt.setLong(index++, sizeDefinitionID);
			}
			if(isAlternativeSizeReservation)
			{
				stmt.setLong(index++, sizeDefinitionID);
			}
			if(settingAlternativeSizeReservation
					&& standardSizeID > 0)
			{
				stmt.setLong(index++, standardSizeID);
			}
			if(condOnCustId
					&& customerID > 0)
			{
				stmt.setLong(index++, customerID);
			}
			if(condOnCustOwned)
			{
				stmt.setString(index++, customerOwned ? "Y" : "N");
			}
			stmt.setInt(index++, priority);
			if(hasPSPOOS)
			{
				stmt.setLong(index++, 1L);
				stmt.setLong(index++, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
				stmt.setLong(index++, 2L);
			}
			rs = stmt.executeQuery();
			// The aggregate always yields one row; SUM over no rows is NULL, and getLong returns 0
			// for it, so missing stock reads as zero.
			if(rs.next())
			{
				reservedStock = rs.getLong(1);
				physicalStock = rs.getLong(2);
				// Optional columns follow the two fixed ones in the order they were selected:
				// unique reserved first, then picking non-unique.
				int i = 3;
				if(addUnique)
				{
					reservedStock += rs.getLong(i++);
				}
				if(storeNonUnique)
				{
					physicalStock += rs.getLong(i);
				}
			}
			// Adds the unique quantities held in the stock room locations to the physical stock.
			if(addUnique)
			{
				// The unique-with-modifications quantity is only counted as physical stock when
				// the line itself carries a modification.
				sqlStatement =
					"SELECT sum(SQ.QTYUNIQUE "
						+ (lineHasModification ? "+ SQ.QTYUNIQUEWITHMODIFICATIONS) " : ") ")
						+ "FROM STOCKROOMLOCATION SRL "
						+ ",STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG, STOCKQUANTITY SQ, QUALITYGRADE QG ";
				if(stockroomID == -1)
				{
					sqlStatement += " , STOCKROOMSSERVICINGBU SRBU ";
				}
				if(storeNonUnique)
				{
					sqlStatement += " , LOCATIONTYPE LT ";
				}
				sqlStatement += "WHERE ";
				if(stockroomID == -1)
				{
					sqlStatement += " SRBU.BUSINESSUNIT_ID = ? AND SDPI.STOCKROOM_ID = SRBU.STOCKROOM_ID ";
				}
				else
				{
					sqlStatement += " SDPI.STOCKROOM_ID = ? ";
				}
				sqlStatement +=
					" AND SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID "
						+ "AND SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND  SDPI.STOCKROOM_ID = SRL.STOCKROOM_ID AND  "
						+ "SDPI.PRODUCT_ID = ? "
						+ "AND ((SDPI.SIZEDEFINITION_ID = ?) ";
				if(!settingAlternativeSizeReservation
						|| standardSizeID <= 0)
				{
					sqlStatement +=
						" OR ( SDPI.SIZEDEFINITION_ID =  "
							+ "(select ss.unfinishedsizedefinition_id from sizedefinition ss where ss.sizedefinition_id =  ?)) ";
				}
				if(isAlternativeSizeReservation)
				{
					sqlStatement +=
						" OR (SDPI.SIZEDEFINITION_ID IN  "
							+ "(SELECT A.ALTERNATIVESIZEDEFINITION_ID FROM ALTERNATIVESIZEDEFINITION A WHERE A.SIZEDEFINITION_ID = ?))";
				}
				if(settingAlternativeSizeReservation
						&& standardSizeID > 0)
				{
					sqlStatement += " OR (SDPI.SIZEDEFINITION_ID = ?) ";
				}
				sqlStatement +=
					") "
						+ "AND SQ.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID AND SRPG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID  ";
				if(condOnCustId
						&& customerID > 0)
				{
					sqlStatement +=
						" AND ((nvl(SDPI.CUSTOMER_ID, 0) = 0 and qg.newgarment = 'Y' and qg.defectitem = 'N') OR SDPI.CUSTOMER_ID = ?)";
				}
				else if(customerID <= 0
						|| condOnCustId)
				{
					sqlStatement += " AND (nvl(SDPI.CUSTOMER_ID, 0) = 0)";
				}
				sqlStatement +=
					(condOnCustOwned ? " AND SDPI.CUSTOMEROWNED = ?  " : " ")
						+ " AND QG.PRIORITY <= ? ";
				// Here the picking-location filter is an inner join condition, so only unique
				// quantities in picking locations are added. In the first query the outer join
				// condition only affects LT.
				if(storeNonUnique) // only picking locations are counted
				{
					sqlStatement +=
						" AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID  AND LT.PICKINGLOCATION = 'Y' ";
				}
				if(hasPSPOOS)
				{
					sqlStatement +=
						" AND (NOT exists\n"
							+ "        (SELECT osp.status\n"
							+ "           FROM outofserviceproduct osp\n"
							+ "          WHERE osp.status = ? AND osp.stockreservationpergrade_id =\n"
							+ "                SRPG.stockreservationpergrade_id\n"
							+ "            AND osp.sequencenumber =\n"
							+ "                (SELECT max(osp.sequencenumber)\n"
							+ "                   FROM outofserviceproduct osp\n"
							+ "                  WHERE osp.stockreservationpergrade_id =\n"
							+ "                        SRPG.stockreservationpergrade_id)) OR not exists\n"
							+ "        (SELECT sa.oosrestriction_id\n"
							+ "           FROM stockroomoosactions sa\n"
							+ "          WHERE sa.stockroom_id = SDPI.stockroom_id\n"
							+ "            AND sa.oosaction_id =  ?\n"
							+ "            AND sa.oosrestriction_id = ?)) ";
				}
				// The first statement is closed before it is replaced, because the finally block
				// only closes the last one.
				DbUtils.close(stmt);
				stmt = con.prepareStatement(sqlStatement);
				index = 1;
				if(stockroomID == -1)
				{
					stmt.setLong(index++, this.getSession().getCurrentBusinessUnit().getID());
				}
				else
				{
					stmt.setLong(index++, stockroomID);
				}
				stmt.setLong(index++, productID);
				stmt.setLong(index++, sizeDefinitionID);
				if(!settingAlternativeSizeReservation
						|| standardSizeID <= 0)
				{
					stmt.setLong(index++, sizeDefinitionID);
				}
				if(isAlternativeSizeReservation)
				{
					stmt.setLong(index++, sizeDefinitionID);
				}
				if(settingAlternativeSizeReservation
						&& standardSizeID > 0)
				{
					stmt.setLong(index++, standardSizeID);
				}
				if(condOnCustId
						&& customerID > 0)
				{
					stmt.setLong(index++, customerID);
				}
				if(condOnCustOwned)
				{
					stmt.setString(index++, customerOwned ? "Y" : "N");
				}
				stmt.setInt(index++, priority);
				if(hasPSPOOS)
				{
					stmt.setLong(index++, 1L);
					stmt.setLong(index++, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
					stmt.setLong(index++, 2L);
				}
				rs = stmt.executeQuery();
				if(rs.next())
				{
					physicalStock += rs.getLong(1);
				}
			}
		}
		catch(final SQLException e)
		{
			// SQL errors go to the handler; if it returns, the totals gathered so far are
			// returned.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		// Index 0 holds physical stock and index 1 reserved stock; callers rely on this order.
		final ArrayList<Long> result = new ArrayList<Long>();
		result.add(physicalStock);
		result.add(reservedStock);
		return result;
	}

	/**
	 * Reports whether the stock room services emblems. An unknown stock room, or any value other
	 * than "Y", gives false.
	 */
	public boolean isStockRoomServiceEmblems(final long stockRoomID)
		throws
		ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			final String sqlStatement =
				"SELECT SERVICEEMBLEM " +
					"FROM STOCKROOM " +
					"WHERE STOCKROOM_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockRoomID);
			rs = stmt.executeQuery();
			if(!rs.next())
			{
				return false;
			}
			return "Y".equals(rs.getString(1));
		}
		catch(final Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Picks an emblem-servicing stock room of the current business unit. The union gives every
	 * such room a zero-quantity row, plus a row with its non-unique quantity for the item.
	 * Ordering by quantity descending, then servicing priority ascending, puts the room holding
	 * the most stock first. Among empty rooms, the one with the lowest priority number wins.
	 */
	@Override
	public StockRoom getDefaultStockroomForReturnEmblem(
		final long productID,
		final long sizeID,
		final long qualitygradeID)
		throws
		ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			final String sqlStatement =
				"select 0, b.priority, a.stockroom_id "
					+ "from stockroom a, stockroomsservicingbu b "
					+ "where a.serviceemblem = 'Y' and a.stockroom_id = b.stockroom_id and b.businessunit_id = ? "
					+ "union "
					+ "select c.qtynonunique, b.priority, a.stockroom_id "
					+ "from stockroom a, stockroomsservicingbu b, stockreservationpergrade c, stockdefinitionperitem d "
					+ "where a.serviceemblem = 'Y' and a.stockroom_id = b.stockroom_id and b.businessunit_id = ? and "
					+ "c.stockdefinitionperitem_id = d.stockdefinitionperitem_id and c.qualitygrade_id = ? and d.stockroom_id = a.stockroom_id and "
					+ "d.product_id = ? and d.sizedefinition_id = ? and nvl(d.customer_id, 0) = 0 and d.customerowned = 'N' "
					+ "order by 1 desc ,2 asc ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, this.getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(2, this.getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(3, qualitygradeID);
			stmt.setLong(4, productID);
			stmt.setLong(5, sizeID);
			rs = stmt.executeQuery();
			// Null means no emblem stock room services the current business unit.
			if(!rs.next())
			{
				return null;
			}
			return new StockRoom(rs.getLong(3));
		}
		catch(final Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Returns null when no matching reservation row exists, so "no stock records" can be told
	 * apart from zero available. A size of 0 or less sums over all sizes of the product.
	 */
	@Override
	public Long getTotalAvailableStock(final long productID, final long sizeDefinitionID)
		throws
		ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Long actualStock = null;

		long stockNU = 0;
		long stockU = 0;

		try
		{
			String sqlStatement =
				"SELECT SRPG.QTYNONUNIQUE-srpg.qtynonuniquereserved FROM STOCKROOMSSERVICINGBU SRBU ,"
					+ "STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG"
					+ " WHERE SRBU.BUSINESSUNIT_ID = ? AND SDPI.STOCKROOM_ID = SRBU.STOCKROOM_ID AND "
					+ "SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND SDPI.PRODUCT_ID = ? "
					+ (sizeDefinitionID > 0 ? " AND SDPI.SIZEDEFINITION_ID = ? " : "");

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, this.getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(index++, productID);
			if(sizeDefinitionID > 0)
			{
				stmt.setLong(index++, sizeDefinitionID);
			}

			rs = stmt.executeQuery();
			while(rs.next())
			{
				// Negative free quantities, where reserved exceeds on hand, are skipped rather
				// than subtracted. For example, 5 and -3 give 5, not 2.
				if(rs.getLong(1) > 0)
				{
					stockNU += rs.getLong(1);
				}
				// Once a non-null row is seen the result becomes non-null, even if it is zero.
				if(!rs.wasNull())
				{
					actualStock = stockNU;
				}
			}

			rs.close();
			stmt.close();

			// Unique stock is grouped per reservation row, so each row's reserved counts are
			// subtracted only once from its summed location quantities. For example, locations of
			// 4 + 3 with 2 + 1 reserved give 4.
			sqlStatement =
				"SELECT srpg.stockreservationpergrade_id,sum(SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS),srpg.qtyuniquereserved "
					+ ",srpg.qtyuniquewiithmodifreserved "
					+ "FROM STOCKROOMLOCATION SRL, STOCKROOMSSERVICINGBU SRBU ,STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG,"
					+ " STOCKQUANTITY SQ "
					+ "WHERE SRBU.BUSINESSUNIT_ID = ? AND SRL.STOCKROOM_ID = SRBU.STOCKROOM_ID AND "
					+ "SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID AND "
					+ "   SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND  SDPI.STOCKROOM_ID = SRL.STOCKROOM_ID AND "
					+ "SDPI.PRODUCT_ID = ? "
					+ (sizeDefinitionID > 0 ? " AND SDPI.SIZEDEFINITION_ID = ? " : "")
					+ " AND SQ.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID ";

			DbUtils.close(stmt);
			stmt = con.prepareStatement(sqlStatement + " group by srpg.stockreservationpergrade_id,srpg.qtyuniquereserved "
				+ ",srpg.qtyuniquewiithmodifreserved ");

			index = 1;
			stmt.setLong(index++, this.getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(index++, productID);
			if(sizeDefinitionID > 0)
			{
				stmt.setLong(index++, sizeDefinitionID);
			}

			rs = stmt.executeQuery();
			while(rs.next())
			{
				long qty = rs.getLong(2);
				if(!rs.wasNull())
				{
					// Any rows whose available quantity is zero or below add nothing, but they
					// still make the result non-null.
					qty = rs.getLong(2) - rs.getLong(3) - rs.getLong(4);
					if(qty > 0)
					{
						stockU += qty;
					}
					actualStock = stockNU + stockU;
				}
			}

		}
		catch(final Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return actualStock;
	}


    @Override
    public boolean getReservationForStock(long stockRoomID, String minProductCode,
            String maxProductCode, String minSizeCode, String maxSizeCode, int stockGrade,
            boolean bStockCustRelated, boolean bStockCustOwned, long stockCustomerNo)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";
        String sqlTables = "";
        String sqlWhere = "";
        try {
            sqlStatement = "select sum(srg.qtyuniquereserved + srg.qtyuniquewiithmodifreserved) ";
            sqlTables = " from stockreservationpergrade srg, stockdefinitionperitem sdi, qualitygrade q, product p, sizedefinition s ";
            sqlWhere = " where  "
                    + "  srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id "
                    + " and  sdi.stockroom_id = " + String.valueOf(stockRoomID)
                    + "  and srg.qualitygrade_id = q.qualitygrade_id  "
                    + " and p.product_id = sdi.product_id  "
                    + " and s.sizedefinition_id = sdi.sizedefinition_id ";

            // A single space in minProductCode means no product range; the max code is then
            // ignored. A null code throws before any SQL is built.
            if (!minProductCode.equals(" ")) {
                sqlWhere += " and  p.code >= ? and p.code <= ?";
            }
            // A single space in minSizeCode means no size range; the range check looks only at the
            // min code, so the max code is bound without a check of its own.
            if (!minSizeCode.equals(" ")) {
                sqlWhere += " and s.code >= ? and s.code <= ?";
            }

            // grade 3 means no grade filter, grade 1 means new garments
            if (stockGrade != 3) {
                if (stockGrade == 1) {
                    sqlWhere += " and q.newgarment  ='Y'";
                } else {
                    sqlWhere += " and q.newgarment  ='N'";
                }
            }

            // CUSTOMER RELATED
            if (bStockCustRelated) {
                sqlWhere += " and sdi.customer_id  = " + String.valueOf(stockCustomerNo);
                String stockCustOwned = "N";
                if (bStockCustOwned) {
                    stockCustOwned = "Y";
                }
                sqlWhere += " and sdi.customerowned = '" + stockCustOwned + "'";
            } else {
                // Stock that is not customer related is the stock with no customer (null or 0)
                // that the customer does not own.
                sqlWhere += " and nvl(sdi.customer_id, 0) = 0 "
                        + "and sdi.customerowned = 'N' ";
            }

            sqlStatement = sqlStatement + sqlTables + sqlWhere;

            stmt = con.prepareStatement(sqlStatement);

            // bind the code ranges in the order they were added to the where clause
            int paramIndex = 1;
            // These checks must match the ones that built the where clause exactly, or the
            // placeholder count and the bound values fall out of step.
            if (!minProductCode.equals(" ")) {
                stmt.setString(paramIndex++, minProductCode);
                stmt.setString(paramIndex++, maxProductCode);
            }
            if (!minSizeCode.equals(" ")) {
                stmt.setString(paramIndex++, minSizeCode);
                stmt.setString(paramIndex++, maxSizeCode);
            }

            rs = stmt.executeQuery();

            // The sum is null when no reservation line matches, which getDouble reads as 0, so an
            // empty match also returns false.
            if (rs.next() && rs.getDouble(1) > 0) {
                // there is reservation
                return true;
            } else {
                // there is no reservation
                return false;
            }

        } catch (Exception e) {
            // The handler gets the exception; if it returns instead of throwing, the method falls
            // through and answers false.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    @Override
    public StockQuantity decreaseUniqueStock(long uiID) throws ServerArchipelException {
        return decreaseUniqueStock(uiID, false);
    }

    /**
     * Takes one unit off the stock quantity line of the location holding the unique item, and
     * deletes that line when nothing could be taken off and its other quantities are zero. Returns
     * the line's keys, or null when the item matches no line.
     */
    @Override
    public StockQuantity decreaseUniqueStock(long uiID, boolean isCWS)
            throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtUpdate1 = null;
        PreparedStatement stmtUpdate2 = null;
        PreparedStatement stmtDelete = null;
        ResultSet rs = null;
        String sqlStr = "";
        java.sql.Timestamp timestamp = new java.sql.Timestamp(System.currentTimeMillis());

        try {
            // The join matches the item to its stock definition by product, size, customer
            // ownership and quality grade. An item without a related customer matches any
            // customer's definition; with distinct, only the first row found is handled.
            sqlStr = " select distinct sq.stockreservationpergrade_id "
                    + ", sq.stockroomlocation_id, sq.qtyuniquewithmodifications, sq.qtyunique,"
                    + " srg.qtynonunique,srg.qtyuniquewiithmodifreserved, "
                    + " (select min(m.modification_id) from uniqueitemmodification uim "
                    + ", modification m where uim.uniqueitem_id = ui.uniqueitem_id  "
                    + "and  m.modification_id = uim.modification_id and m.stockwithstandardsize = 'N')  "
                    + " from  uniqueitem ui, uniqueitemfixedinfo uif, stockquantity sq, "
                    + " stockreservationpergrade srg , stockdefinitionperitem sdi "
                    + " where sq.stockroomlocation_id = uif.stockroomlocation_id and "
                    + " uif.uniqueitem_id = ui.uniqueitem_id and srg.qualitygrade_id = "
                    + "uif.qualitygrade_id and srg.stockdefinitionperitem_id = "
                    + "sdi.stockdefinitionperitem_id and  sdi.product_id = ui.product_id "
                    + "and sdi.sizedefinition_id = ui.sizedefinition_id and "
                    + "(sdi.customer_id = ui.relatedcustomer_id  or nvl(ui.relatedcustomer_id, 0) = 0 ) "
                    + "and   sdi.customerowned = ui.customerowned and sq.stockreservationpergrade_id = "
                    + "srg.stockreservationpergrade_id and ui.uniqueItem_id = ?";
            stmt = con.prepareStatement(sqlStr);
            stmtUpdate1 = con.prepareStatement("update  stockquantity "
                    + "set qtyuniquewithmodifications = ? , SYSTEMUSER_ID = ? ,TIMESTAMP = ? "
                    + "where stockreservationpergrade_id = ? and stockroomlocation_id = ? ");
            stmtUpdate2 = con.prepareStatement("update  stockquantity set qtyunique = ? "
                    + ", SYSTEMUSER_ID = ? ,TIMESTAMP = ? "
                    + "where stockreservationpergrade_id = ? and stockroomlocation_id = ? ");

            stmtDelete = con.prepareStatement("delete from stockquantity "
                    + "where stockreservationpergrade_id = ? and stockroomlocation_id = ? ");

            stmt.setLong(1, uiID);
            rs = stmt.executeQuery();
            if (rs.next()) {

                StockQuantity sq = new StockQuantity();
                sq.setStockReservationPerGrade(new StockReservationPerGrade(rs
                        .getLong(1)));
                sq.setStockRoomLocation(new StockRoomLocation(rs.getLong(2)));

                boolean update = false;
                // Found on location

                // column 7 is the lowest modification id with a non-standard size;
                // when the item has such a modification the modified stock is
                // decreased, otherwise the plain unique stock
                rs.getLong(7);
                // wasNull reports on the getLong just read from column 7, so that read must come
                // directly before this check.
                if (!rs.wasNull()) {
                    // A quantity under 1 is left unchanged, so the stock never goes negative;
                    // update then stays false and the delete check below applies.
                    if (rs.getDouble(3) >= 1) {
                        // decrease the stock
                        stmtUpdate1.setDouble(1, rs.getDouble(3) - 1);
                        stmtUpdate1.setLong(2, this.getSysUserID());
                        stmtUpdate1.setTimestamp(3, timestamp);
                        stmtUpdate1.setLong(4, rs.getLong(1));
                        stmtUpdate1.setLong(5, rs.getLong(2));
                        stmtUpdate1.executeUpdate();
                        update = true;
                    }
                } else {
                    if (rs.getDouble(4) >= 1) {
                        // decrease the stock
                        stmtUpdate2.setDouble(1, rs.getDouble(4) - 1);
                        stmtUpdate2.setLong(2, this.getSysUserID());
                        stmtUpdate2.setTimestamp(3, timestamp);
                        stmtUpdate2.setLong(4, rs.getLong(1));
                        stmtUpdate2.setLong(5, rs.getLong(2));
                        stmtUpdate2.executeUpdate();
                        update = true;
                    }
                }

                // For CWS the line is deleted only when all four quantity columns are 0. Otherwise
                // only the non-unique and reserved modified quantities are checked, so the line
                // can be deleted while unique stock remains on it.
                if (isCWS) {
                    //delete stock quantity line if nothing was decreased and
                    //all quantity columns are 0
                    if (!update && rs.getDouble(6) == 0 && rs.getDouble(5) == 0
                            && rs.getDouble(4) == 0 && rs.getDouble(3) == 0) {
                        // delete line
                        stmtDelete.setLong(1, rs.getLong(1));
                        stmtDelete.setLong(2, rs.getLong(2));
                        stmtDelete.executeUpdate();
                    }

                } else {

                    //delete stock quantity line if nothing was decreased and
                    // the non-unique and reserved modified quantities are 0
                    if (!update && rs.getDouble(6) == 0 && rs.getDouble(5) == 0) {
                        // delete line
                        stmtDelete.setLong(1, rs.getLong(1));
                        stmtDelete.setLong(2, rs.getLong(2));
                        stmtDelete.executeUpdate();
                    }

                }

                // The returned object holds only the reservation and location ids, not the
                // quantities.
                return sq;
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Each statement is closed separately because the close helper takes only one
            // statement; a close failure goes to the same handler.
            try {
                DbUtils.close(rs, stmt);
                if (stmtUpdate1 != null) {
                    stmtUpdate1.close();
                }
                if (stmtUpdate2 != null) {
                    stmtUpdate2.close();
                }
                if (stmtDelete != null) {
                    stmtDelete.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return null;
    }

    /**
     * Only the target location id is checked, not the grade or the product, so any stock quantity
     * line on that location counts.
     */
    public boolean isAlreadyStoredToLocation(long fromStockRoomID, long toStockRoomID,
            long maxLocationTo) throws ServerArchipelException {
        /*
         * true when both stock rooms are the same and a stock quantity line
         * exists on the target location
         */
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";

        try {
            if (fromStockRoomID != toStockRoomID) {
                // from and to stockroom are different
                return false;
            } else {
                //check the  locationTo
                sqlStatement = " select sq.stockroomlocation_id from stockquantity sq "
                        + "where sq.stockroomlocation_id = "
                        + String.valueOf(maxLocationTo);
                stmt = con.prepareStatement(sqlStatement);

                rs = stmt.executeQuery();
                if (rs.next()) {
                    return true;
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Counts the locations per reservation line (one per grade) and returns true as soon as any
     * count is above 1. For example, counts of 1 and 2 give true, and counts of 1 and 1 give
     * false.
     */
    @Override
    public boolean isStoredInMultipleLocation(long prodID, long sizeID)
            throws ServerArchipelException {
        /* for any reservationID (means any grade too)is the product + size stored more
         than 1 location ? */
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";

        try {
            sqlStatement = "select sq.stockreservationpergrade_id, count(sq.stockroomlocation_id ) "
                    + " from stockdefinitionperitem sdi, qualitygrade q, "
                    + "stockreservationpergrade srg , stockquantity sq "
                    + " where srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id "
                    + "and  q.qualitygrade_id = srg.qualitygrade_id "
                    + "and   sq.stockreservationpergrade_id = srg.stockreservationpergrade_id "
                    + "and   sdi.product_id = " + String.valueOf(prodID)
                    + " and sdi.sizedefinition_id =  " + String.valueOf(sizeID)
                    + " group by sq.stockreservationpergrade_id";
            stmt = con.prepareStatement(sqlStatement);

            rs = stmt.executeQuery();
            if (rs.next()) {
                do {
                    // Column 1 is read but not used; the decision rests on the count in column 2.
                    rs.getLong(1);
                    long reservID1 = rs.getLong(2);
                    if (reservID1 > 1) {
                        // for reservId there is more than  1 location for 
                        // product prodID and  size sizeID
                        return true;
                    }
                } while (rs.next());

            } else {
                // product + size is not stored. nothing to do
                return false;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * True when at least one stock definition row exists for the product and size; the case
     * expression adds a column but is not read, so no row is dropped when it is null.
     */
    @Override
    public boolean isValidLocation(long prodID, long sizeID, long maxLocationTo,
            boolean bChangeStockCustRelated, long changeCustomerNo)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";
        String sqlTables = "";
        String sqlWhere = "";
        String sqlString = "";
        String sqlStringCase = "";
        String sqlStringCaseYes = "";
        String sqlStringCaseNo = "";
        String sqlStringSize = "";

        try {
            sqlStatement = " select sdi.stockdefinitionperitem_id "
                    + ", srg.stockreservationpergrade_id, q.newgarment ";
            sqlTables = "  from stockdefinitionperitem sdi, "
                    + "qualitygrade q, stockreservationpergrade srg  ";

            sqlWhere = "  where srg.stockdefinitionperitem_id "
                    + "= sdi.stockdefinitionperitem_id and "
                    + "  q.qualitygrade_id = srg.qualitygrade_id and "
                    + "  sdi.product_id = " + String.valueOf(prodID)
                    + " and sdi.sizedefinition_id =  " + String.valueOf(sizeID);

            // New garments need a standard location that allows grade N or B, and other grades
            // need one that allows U or B. Both branches share the product, customer and size
            // conditions.
            sqlStringCase = ", case when q.newgarment ='Y' then ";
            sqlString = " (select slp.standardlocationperproduct_id from "
                    + "standardlocationperproduct slp where "
                    + " slp.stockroomlocation_id = " + String.valueOf(maxLocationTo)
                    + " and slp.product_id =  sdi.product_id "
                    + " and slp.active = 'Y' ";

            // customer stock related?....
            if (bChangeStockCustRelated) {
                // This condition depends only on the change customer number; it does not use the
                // customer of the stock definition.
                sqlString += " and slp.customer_id = " + String.valueOf(changeCustomerNo);
                String custOwned = "N";
                if (bChangeStockCustRelated) {
                    custOwned = "Y";
                }

                sqlString += " and slp.customerowned = '" + custOwned + "'";

            } else {
                // An equals compare with null never matches, so definitions with no customer find
                // no standard location on this path.
                sqlString += " and slp.customer_id = sdi.customer_id and "
                        + "slp.customerowned = sdi.customerowned ";
            }

            sqlStringCaseYes = " and (slp.allowedgrade = 'N' or slp.allowedgrade = 'B') ";
            sqlStringCaseNo = " and (slp.allowedgrade = 'U' or slp.allowedgrade = 'B') ";

            // A location defined per size must list this size. A location not defined per size
            // accepts every size.
            sqlStringSize = " and ( ( slp.definepersize = 'Y'  "
                    + "and exists (select * from   standardlocationpersize sls "
                    + "where  slp.standardlocationperproduct_id = sls.standardlocationperproduct_id and "
                    + "sls.sizedefinition_id = sdi.sizedefinition_id))   "
                    + "or (slp.definepersize = 'N') ) ) ";

            // sqlString is used twice, once for each branch of the case, so it must be complete
            // before this line; the closing bracket in sqlStringSize ends the subselect.
            sqlString = sqlStringCase + sqlString + sqlStringCaseYes + sqlStringSize
                    + " else " + sqlString + sqlStringCaseNo + sqlStringSize + " end ";

            sqlStatement = sqlStatement + sqlString + sqlTables + sqlWhere;
            stmt = con.prepareStatement(sqlStatement);

            rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
            } else {
                // there is no allowed location
                return false;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }

    /**
     * Lists product and size pairs with stock on one location of the source stock room, ordered by
     * product code and then size code. The reserved non-unique sum goes into maxQtyUsed, and the
     * non-unique quantity goes into maxQtyNew.
     */
    @Override
    public ArrayList getProductsForProcessNonUniqueStock(long fromStockRoomID,
            long toStockRoomID, long minLocationID, long maxLocationTo,
            String minProductCode, String maxProductCode, String minSizeCode,
            String maxSizeCode, int stockGrade, boolean bStockCustRelated,
            boolean bStockCustOwned, long stockCustomerNo, boolean bOverflowLocation,
            boolean bChangeStockCustRelated, boolean bChangeStockCustOwned,
            long changeCustomerNo, boolean isStoreNonUniqueQtyPerLocationSysSetting)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";
        String sqlTables = "";
        String sqlWhere = "";

        ArrayList aResult = new ArrayList();
        try {
            // With the per-location setting, the non-unique quantity comes from the location line
            // and is added to the group by, so a product and size can appear once for each
            // distinct value. Without it, the grade lines are summed.
            sqlStatement = " select  sdi.product_id, sdi.sizedefinition_id, p.code, s.code, "
                    + "sum(srg.qtynonuniquereserved )," +
                    (isStoreNonUniqueQtyPerLocationSysSetting
                            ? " sq.qtynonunique "
                            : " sum( srg.qtynonunique)");

            sqlTables = "  from stockreservationpergrade srg, "
                    + "stockquantity sq , stockdefinitionperitem sdi, "
                    + "product p, sizedefinition s, "
                    + "  qualitygrade q ";

            sqlWhere = "  where "
                    + "srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id "
                    + "and   p.product_id = sdi.product_id "
                    + "and srg.qualitygrade_id = q.qualitygrade_id "
                    + "  and s.sizedefinition_id = sdi.sizedefinition_id "
                    + "and sq.stockreservationpergrade_id = srg.stockreservationpergrade_id "
                    + "and  sq.stockroomlocation_id = " + String.valueOf(minLocationID)
                    + " and  sdi.stockroom_id =" + String.valueOf(fromStockRoomID);

            if (!minProductCode.equals(" ")) {
                sqlWhere += " and  p.code >= ? and p.code <= ?";
            }
            if (!minSizeCode.equals(" ")) {
                sqlWhere += " and s.code >= ? and s.code <= ?";
            }

            // grade 3 means no grade filter, grade 1 means new garments
            if (stockGrade != 3) {
                if (stockGrade == 1) {
                    sqlWhere += " and q.newgarment  ='Y'";
                } else {
                    sqlWhere += " and q.newgarment  ='N'";
                }
            }

            // CUSTOMER RELATED
            if (bStockCustRelated) {
                sqlWhere += " and sdi.customer_id  = " + String.valueOf(stockCustomerNo);
                String stockCustOwned = "N";
                if (bStockCustOwned) {
                    stockCustOwned = "Y";
                }

                sqlWhere += " and sdi.customerowned = '" + stockCustOwned + "'";
            } else {
                // The positive stock filter is applied only when the stock is not customer
                // related; customer related stock rows are listed even when their quantity is
                // zero.
                sqlWhere += " and nvl(sdi.customer_id, 0) = 0 "
                        + "and sdi.customerowned = 'N' "
                        + (isStoreNonUniqueQtyPerLocationSysSetting
                                ? " and ( sq.qtynonunique + sq.qtyuniquewithmodifications ) > 0 "
                                : " and( ( srg.qtynonunique + srg.qtyuniquewiithmodifreserved )> 0) "
                        );
            }
            sqlStatement = sqlStatement + sqlTables + sqlWhere
                    + " group by sdi.product_id, sdi.sizedefinition_id, p.code, s.code "
                    + (isStoreNonUniqueQtyPerLocationSysSetting ? " , sq.qtynonunique " : "")
                    + "order by p.code, s.code  ";

            stmt = con.prepareStatement(sqlStatement);

            // bind the code ranges in the order they were added to the where clause
            int paramIndex = 1;
            // These checks must mirror the where clause above, so the placeholders are bound in
            // the same order.
            if (!minProductCode.equals(" ")) {
                stmt.setString(paramIndex++, minProductCode);
                stmt.setString(paramIndex++, maxProductCode);
            }
            if (!minSizeCode.equals(" ")) {
                stmt.setString(paramIndex++, minSizeCode);
                stmt.setString(paramIndex++, maxSizeCode);
            }

            rs = stmt.executeQuery();
            while (rs.next()) {
                StockDefinitionPerItem sdi = new StockDefinitionPerItem();
                Product p = new Product(rs.getLong(1));
                p.setCode(rs.getString(3));
                sdi.setProduct(p);
                SizeDefinition s = new SizeDefinition(rs.getLong(2));
                s.setCode(rs.getString(4));

                sdi.setSizeDefinition(s);
                sdi.setMaxQtyNew(rs.getLong(6));
                sdi.setMaxQtyUsed(rs.getLong(5));
                aResult.add(sdi);
            }

            return aResult;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when the handler returns instead of throwing, so callers can get null
        // rather than an empty list.
        return null;
    }


	/**
	 * Gets all stock reservations for processing a non-unique stock
	 * @throws ServerArchipelException
	 * @return list of stock reservations per grade, or null on error
	 */
	@Override
	public ArrayList getStockResForProcessNonUniqueStock(long fromStockRoomID, long toStockRoomID, long minLocationID, long maxLocationTo, String minProductCode, String maxProductCode,
																												String minSizeCode, String maxSizeCode, int stockGrade, boolean bStockCustRelated, boolean bStockCustOwned, long stockCustomerNo, boolean bOverflowLocation, boolean bChangeStockCustRelated, boolean bChangeStockCustOwned, 
																												long changeCustomerNo, boolean isStoreNonUniqueQtyPerLocation) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StockReservationPerGrade srg;		
		StockDefinitionPerItem sdi;
		Product p;
		SizeDefinition s;
		
		String sqlWhere;
		
		ArrayList aResult = new ArrayList();
		try {
			String sqlStatement = " select srg.stockdefinitionperitem_id, srg.stockreservationpergrade_id, sdi.product_id, sdi.sizedefinition_id," +
							"srg.qtynonunique, srg.qtyuniquewiithmodifreserved,"+
							"  srg.qualitygrade_id, sdi.defaultsupplier_id  "+
							((isStoreNonUniqueQtyPerLocation) ? ", sq.qtynonunique " : ", 0 ");
			String sqlTables =	" " +
											 		" from stockreservationpergrade srg, stockquantity sq , stockdefinitionperitem sdi, qualitygrade q, product p, sizedefinition s " ;

			sqlWhere = " " +
							 " where srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id"+
							 " and   p.product_id = sdi.product_id"+
							 " and srg.qualitygrade_id = q.qualitygrade_id " +
							 "  and s.sizedefinition_id = sdi.sizedefinition_id" +
							 " and sq.stockreservationpergrade_id = srg.stockreservationpergrade_id and " +
							 " sq.stockroomlocation_id = " + String.valueOf(minLocationID) +
							 " and  sdi.stockroom_id =  " +	String.valueOf(fromStockRoomID);

			// code bounds are bound as statement parameters in the order they are added
			ArrayList<String> sqlParams = new ArrayList<>();
			// A single space means no product filter. Both bounds are inclusive string comparisons
			// on the code, and the max bound is only applied when a min bound is given.
			if(!minProductCode.equals(" ")){
				sqlWhere += " and  p.code >= ?" +  			
									" and p.code <= ?";
				sqlParams.add(minProductCode);
				sqlParams.add(maxProductCode);
			}
			// Same rule as the product range: a single space skips the size filter.
			if(!minSizeCode.equals(" ")){
				sqlWhere += " and s.code >= ?" + 
									" and s.code <= ?";
				sqlParams.add(minSizeCode);
				sqlParams.add(maxSizeCode);
			}
			// 3 selects every grade, 1 only new-garment grades, and any other value only grades
			// whose newgarment flag is 'N'.
			if(stockGrade == 3){
				//all grades
			}else if(stockGrade == 1){
				sqlWhere += " and q.newgarment  ='Y'";
			}else{
				sqlWhere += " and q.newgarment  ='N'";
			}

			// Customer-related stock is filtered on the given customer and owned flag, with no
			// quantity condition. Otherwise only stock without a customer is taken, where a null
			// customer counts as 0, and only rows with a positive quantity. That quantity comes
			// from the location row or from the reservation, depending on
			// isStoreNonUniqueQtyPerLocation.
			if(bStockCustRelated){
				sqlWhere += " and sdi.customer_id  = " + String.valueOf(stockCustomerNo);
				String stockCustOwned = "N";
				if(bStockCustOwned){
					stockCustOwned = "Y";					
				}
				sqlWhere += " and sdi.customerowned = '"+stockCustOwned+"'";
			}else{
				sqlWhere += " and nvl(sdi.customer_id, 0) = 0 and sdi.customerowned = 'N'   " +
				((isStoreNonUniqueQtyPerLocation) ? " and (sq.qtynonunique+sq.qtyuniquewithmodifications)>0 " : " and( ( srg.qtynonunique + srg.qtyuniquewiithmodifreserved )> 0)");
			}
			sqlStatement +=sqlTables + sqlWhere;
			stmt = con.prepareStatement( sqlStatement );
			// Placeholders are numbered in the order the filters were appended, product bounds
			// before size bounds. Example: with both filters, 1 and 2 are the product codes and 3
			// and 4 are the size codes.
			for (int i = 0; i < sqlParams.size(); i++) {
				stmt.setString(i + 1, sqlParams.get(i));
			}
			rs =  stmt.executeQuery();
			while ( rs.next() ){
				srg =  new StockReservationPerGrade(rs.getLong(2));
				sdi = new StockDefinitionPerItem(rs.getLong(1));
				p = new Product(rs.getLong(1));
				p.setCode(rs.getString(2));
				sdi.setProduct(p);
				s = new SizeDefinition(rs.getLong(3));
				s.setCode(rs.getString(4));
				sdi.setSizeDefinition(s);
				srg.setStockDefinitionPerItem(sdi);
				srg.setQtyNonUnique(rs.getLong(5));
				srg.setQtyUniqueWithModifReserved(rs.getLong(6));
				srg.setQualityGrade(new QualityGrade(rs.getLong(7)));
				sdi.setDefaultSupplier(new Supplier(rs.getLong(8)));
				srg.setQtyOnStock(rs.getLong(9));
				aResult.add(srg);
			}
		}catch (Exception e){
			// On any error the handler is called and null is returned, never a partial list.
			ExceptionHandlerServer.handle(e);
			return null;
		}finally{
			DbUtils.close(rs, stmt);
		}
		return aResult;
	}

	/**
	 * Gets the stockrooms managed by the business unit, or servicing it when the user's group
	 * has access to the business unit
	 * @throws ServerArchipelException
	 * @return list of stockrooms, or null on error
	 */
	@Override
	public ArrayList getAllStockRoomsServicedByOrManagedByBU(long userID, BusinessUnit bu) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StockRoom sr;
		ArrayList stockrooms;
		try {
			stockrooms = new ArrayList();
			// Returns stockrooms managed by the business unit. It also returns stockrooms
			// servicing that unit, but only when the user's group has access to the unit.
			String sqlStatement = 
								 " SELECT * FROM STOCKROOM SR WHERE  SR.MANAGEDBYBU_ID = ? OR (" +
								 " SR.STOCKROOM_ID in ( " + 
								" SELECT SBU.STOCKROOM_ID "+ 
								" FROM STOCKROOMSSERVICINGBU SBU, BUSINESSUNIT BU "+
								" WHERE BU.BUSINESSUNIT_ID = SBU.BUSINESSUNIT_ID " + 
								"        AND BU.BUSINESSUNIT_ID=? )"+ 
								"  "+
								" AND EXISTS " + 
								"  (SELECT BUUG.BUSINESSUNIT_ID"+
								" FROM BUSINESSUNITSPERUSERGROUP BUUG, "+
								"   USERGROUP UG, SYSTEMUSER S "+
								"WHERE BUUG.USERGROUP_ID = S.USERGROUP_ID"+
								" AND     S.USERGROUP_ID = UG.USERGROUP_ID "+
								"    AND S.SYSTEMUSER_ID = ?"+
								"    AND BUUG.BUSINESSUNIT_ID=?)" + 
								"  )  "+ 
								"  ";

			
			stmt = con.prepareStatement( sqlStatement );
			// The business unit id is bound three times, at placeholders 1, 2 and 4, and the user
			// id at 3. Their order must follow the placeholders in the text.
			stmt.setLong(1, bu.getID());
			stmt.setLong(2, bu.getID());
			stmt.setLong(3, userID);
			stmt.setLong(4, bu.getID());
			rs =  stmt.executeQuery();
			while ( rs.next() ){
				// SELECT * is read by position, so these indexes depend on the physical column
				// order of STOCKROOM.
				sr =  new StockRoom(rs.getLong(1));		
				sr.setCode(rs.getString(2));
				sr.setName(rs.getString(3));
				sr.setManagedByBU(new BusinessUnit(rs.getLong(4)));
				sr.setServiceToOtherBU(rs.getString(5).equals("Y"));
				sr.setUseGradecategoryDefect("Y".equalsIgnoreCase(rs.getString(6)));
				stockrooms.add(sr );
			}
		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
			return null;
		}finally{
			DbUtils.close(rs, stmt);
		}
		return stockrooms;
	}

	/**
	 * Gets the stockrooms managed by bu
	 * @throws ServerArchipelException
	 * @return list of stockrooms, or null on error
	 */
	@Override
	public ArrayList getAllStockRoomsManagedByBU(BusinessUnit bu) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StockRoom sr;
		ArrayList stockrooms;
		try {
			stockrooms = new ArrayList();
			String sqlStatement = " SELECT DISTINCT SR.STOCKROOM_ID, SR.CODE, SR.NAME FROM STOCKROOM SR WHERE SR.MANAGEDBYBU_ID = ?";
								  
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong(1, bu.getID());
			rs =  stmt.executeQuery();
			while ( rs.next() ){
				sr =  new StockRoom(rs.getLong(1));		
				sr.setCode(rs.getString(2));
				sr.setName(rs.getString(3));
				// The passed-in unit is set on every stockroom, so they all share that one
				// instance.
				sr.setManagedByBU(bu);
				stockrooms.add(sr );
			}

		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
			return null;
		}finally{
			DbUtils.close(rs, stmt);
		}
		return stockrooms;
	}

	/**
	 * Gets all location types for the stockroom
	* @param stockroomID 
	* @return list of the location types for the stockroom
   	* @throws ServerArchipelException
	 */
	@Override
	public ArrayList getAllLocationTypesStockroom(long stockroomID)throws ServerArchipelException {
		Connection con = Transaction.getConnection ();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		LocationTypePerStockroom lts ;
		ArrayList al = null;
		try {
			String sqlStatement =
			"select  A.STOCKROOM_ID,A.LOCATIONTYPE_ID ,A.PICKINGLOCATION,A.PRIORITY,"+
			" A.DEFAULTLOCATION,B.CODE,B.ACTIVE, B.FACTORYDESCRIPTION, A.USEFORPURCHREQCALCULATION "+
			" from LOCATIONTYPEPERSTOCKROOM A,LOCATIONTYPE B"+
			" where A.STOCKROOM_ID =  ? AND A.LOCATIONTYPE_ID=B.LOCATIONTYPE_ID ";

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong(1, stockroomID);
			rs =  stmt.executeQuery();
			// The fetch size is only an initial capacity hint for the list. It does not limit how
			// many rows are read.
			al = new ArrayList(rs.getFetchSize());
			while(rs.next()){
				// Reading starts at column 2 because column 1 is the stockroom id, which is
				// already known from the parameter.
				int ii = 2;
				lts = new LocationTypePerStockroom();
				lts.setStockroom(new StockRoom(stockroomID));
				lts.setLocationType(new LocationType(rs.getLong(ii++)));
				lts.setPickingLocation("Y".equals(rs.getString(ii++)));
				lts.setPriority(rs.getInt(ii++));
				lts.setDefaultLocation("Y".equals(rs.getString(ii++)));
				lts.getLocationType().setCode(rs.getString(ii++));
				lts.getLocationType().setActive("Y".equals(rs.getString(ii++)));
				lts.getLocationType().setAllDescriptions(pdDescriptionObject.loadDescriptions(lts.getID()));
				lts.getLocationType().setFactoryDescription(rs.getString(ii++));
				lts.setUseForPurchReqCalculation(rs.getInt(ii++));
				
				al.add(lts);
			}

		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
			// On error the rows read so far are returned. The result is null only if the failure
			// came before the list was created.
			return al;
		}finally{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Inserts or update a location type 
	* @param po a PersistentObject containing the location type
	* @param parentID the stockroom id
	* @param insert true to insert, false to update
	* @param stockStore true when storing the whole stockroom, which skips resetting other default locations
   	* @throws ServerArchipelException
	 * @return the location type id
	 */
	@Override
	public long insertUpdateLocationType(PersistentObject po , long parentID , boolean insert, boolean stockStore ) 
			throws ServerArchipelException {
			LocationTypePerStockroom lts = (LocationTypePerStockroom) po;
			Connection conn = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;
			boolean hasDefault = false;
			long idDefaultLocation = 0;
			long id = 0;
			try {
				conn = Transaction.getConnection();
				long sysUserID = getSysUserID();
				id = lts.getLocationType().getID();
				stmt = conn.prepareStatement(insert
								? INSERT_LOCTYPE
								:
							"update LOCATIONTYPEPERSTOCKROOM set defaultlocation = ?, pickinglocation = ?, valuecontribution = ?, "+
							" priority = ?, systemuser_id = ?, timestamp = ?, useforpurchreqcalculation = ? where stockroom_id = ? and locationtype_id = ? ");
				// One running index serves both statements. On insert the two keys are bound
				// first, and on update they are bound last to fill the WHERE clause. Adding a
				// column means changing INSERT_LOCTYPE, the update text and this sequence
				// together.
				int index = 1;
				if (insert) {
					stmt.setLong(index++, parentID);
					stmt.setLong(index++, lts.getLocationType().getID());
				}
				stmt.setString(index++, (lts.isDefaultLocation() ? "Y" : "N"));
				stmt.setString(index++, (lts.isPickingLocation() ? "Y" : "N"));
				stmt.setString(index++, (lts.isValueContribution() ? "Y" : "N"));
				stmt.setInt(index++, lts.getPriority());
				stmt.setLong(index++, sysUserID);
				stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
				stmt.setInt(index++, lts.isUseForPurchReqCalculation());
				if (!insert) {
					stmt.setLong(index++, parentID);
					stmt.setLong(index++, lts.getLocationType().getID());
				}
				
				stmt.execute();
				stmt.close();
				// When one location type is saved as default, the previous default of the same
				// stockroom is set to 'N', so the stockroom keeps a single default. This is
				// skipped when the whole stockroom is stored, because each row then carries its
				// own flag. Only the first other default the query returns is reset.
				if (!stockStore && lts.isDefaultLocation()) {
					String sqlStatement =
					"select LOCATIONTYPE_ID from LOCATIONTYPEPERSTOCKROOM A where A.STOCKROOM_ID =  ? "+
					"AND A.LOCATIONTYPE_ID<> ? AND A.DEFAULTLOCATION = 'Y'  ";

					stmt = conn.prepareStatement( sqlStatement );
					stmt.setLong(1, parentID);
					stmt.setLong(2, lts.getLocationType().getID());
					rs =  stmt.executeQuery();
					if (rs.next()) {
						idDefaultLocation = rs.getLong(1);
						hasDefault = true;
					}
					rs.close();
					stmt.close();
					if (idDefaultLocation != 0 && idDefaultLocation != lts.getLocationType().getID()) {
						sqlStatement = "update LOCATIONTYPEPERSTOCKROOM A set A.DEFAULTLOCATION = 'N' where A.STOCKROOM_ID =  ? AND A.LOCATIONTYPE_ID= ?  ";
						stmt = conn.prepareStatement( sqlStatement);
						stmt.setLong(1, parentID);
						stmt.setLong(2, idDefaultLocation);
						stmt.executeUpdate();
						stmt.close();					
					}
				}
			}catch (Exception ex){
				// The returned id is the location type id read from the object, not a generated
				// key. It is returned even when the handler has processed an error.
				ExceptionHandlerServer.handle(ex);
			}finally{
				try{
					DbUtils.close(rs, stmt);
				}catch (Exception ex){
					ExceptionHandlerServer.handle(ex);
				}
			}
		return id;        
	}

	/**
	 * Removes the location type record for this stockroom and, when no default location
	 * remains, marks one of the remaining location types as default
	* @param stockRoomID 
	* @param locationTypeID 
   	* @throws ServerArchipelException
	 */
	@Override
	public void removeLocationTypeStockroom(long stockRoomID, long locationTypeID) 
			throws ServerArchipelException
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement("delete from LOCATIONTYPEPERSTOCKROOM "+
			"where stockroom_id = ? and locationtype_id = ?");
			
			stmt.setLong(1, stockRoomID);
			stmt.setLong(2, locationTypeID);
			int rows = stmt.executeUpdate();
			// A delete that matches no row is turned into a NO_DATA_FOUND SQLException, so the
			// caller's handler sees a missing record instead of silent success.
			if(rows == 0){
				throw new SQLException("","", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			stmt.close();
			String sqlStatement =
			"select LOCATIONTYPE_ID from LOCATIONTYPEPERSTOCKROOM A where A.STOCKROOM_ID =  ? "+
			"AND A.DEFAULTLOCATION = 'Y'  ";

			stmt = conn.prepareStatement( sqlStatement );
			stmt.setLong(1, stockRoomID);
			rs =  stmt.executeQuery();
			// No default is left after the delete, so one remaining row is promoted. ROWNUM = 1
			// picks whichever row the database returns first, not a chosen one. If the stockroom
			// has no location types left, the update changes nothing.
			if (!rs.next()) {
				stmt.close();
				sqlStatement = "update LOCATIONTYPEPERSTOCKROOM A set A.DEFAULTLOCATION = 'Y' where A.STOCKROOM_ID =  ? "+
				"AND ROWNUM = 1  ";
				stmt = conn.prepareStatement( sqlStatement);
				stmt.setLong(1, stockRoomID);
				stmt.executeUpdate();
			}
		}catch (Exception ex){
			// Errors go to the server handler and are not rethrown from here, so the method
			// returns normally after the handler runs.
			ExceptionHandlerServer.handle(ex);
		}finally{
			try{
				DbUtils.close(rs, stmt);
			}catch (Exception ex){
				ExceptionHandlerServer.handle(ex);
			}
		}		

	}

	/**
	* Gets one location type assigned to this stockroom
	* @param stockroomID 
	* @param locationtypeID 
	* @return LocationTypePerStockroom
   	* @throws ServerArchipelException
	 */
   @Override
   public LocationTypePerStockroom getLocationTypeStockroom(long stockroomID, long locationtypeID) throws ServerArchipelException {
      	
		Connection con = Transaction.getConnection ();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		LocationTypePerStockroom lts = null;
      	try {
      		String sqlStatement =
      			"SELECT DISTINCT A.STOCKROOM_ID, A.LOCATIONTYPE_ID , A.PICKINGLOCATION, A.PRIORITY, "+
      			"A.DEFAULTLOCATION, A.VALUECONTRIBUTION, B.CODE, B.FACTORYDESCRIPTION, C.CODE, "+
      			"C.NAME, C.MANAGEDBYBU_ID, D.CODE, D.DESCRIPTION, A.USEFORPURCHREQCALCULATION "+
				"FROM LOCATIONTYPEPERSTOCKROOM A, LOCATIONTYPE B, "+
				"STOCKROOM C, BUSINESSUNIT D "+
				"WHERE A.LOCATIONTYPE_ID = B.LOCATIONTYPE_ID AND "+
				"A.STOCKROOM_ID = C.STOCKROOM_ID "+
				"AND C.MANAGEDBYBU_ID = D.BUSINESSUNIT_ID "+
				"AND A.STOCKROOM_ID =  ? AND A.LOCATIONTYPE_ID = ? ";
      			
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong(1, stockroomID);
			stmt.setLong(2, locationtypeID);
      		rs =  stmt.executeQuery();
      		if(rs.next()){
				// The index starts at 2 for the same reason as in getAllLocationTypesStockroom.
				// Following columns fill the location type, then the stockroom, then its managing
				// unit.
				int ii = 2;
				lts = new LocationTypePerStockroom();
				lts.setStockroom( new StockRoom(stockroomID));
				lts.setLocationType (new LocationType(rs.getLong(ii ++) ));
				lts.setPickingLocation("Y".equals(rs.getString(ii ++)) );
				lts.setPriority(rs.getInt(ii ++) );
				lts.setDefaultLocation("Y".equals(rs.getString(ii ++))  );
				lts.setValueContribution("Y".equals(rs.getString(ii ++)) );
				lts.getLocationType().setCode(rs.getString(ii ++) );
				lts.getLocationType().setFactoryDescription(rs.getString(ii ++) );
				lts.getLocationType().setAllDescriptions(pdDescriptionObject.loadDescriptions(lts.getID()));
				lts.getStockroom().setCode(rs.getString(ii ++) );
				lts.getStockroom().setName(rs.getString(ii ++) );
				lts.getStockroom().setManagedByBU(new BusinessUnit(rs.getLong(ii ++)));
				lts.getStockroom().getManagedByBU().setCode(rs.getString(ii ++));
				lts.getStockroom().getManagedByBU().setDescription(rs.getString(ii ++));
				lts.setUseForPurchReqCalculation(rs.getInt(ii ++));
      		}
      		rs.close();
			stmt.close();
		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
			// The result is null when no row matches or when an error occurs before the row is
			// read.
			return lts;
		}finally{
			DbUtils.close(rs, stmt);
		}
		return lts;
   }

   /**
	* Stores all location types belonging to this object
	*/
	protected void storeAllLocationTypes(PersistentObject po) throws ServerArchipelException{
		// A null location type collection is treated as nothing to store.
		StockRoom stockroom = (StockRoom) po;
		LocationTypePerStockroom lts;
		
		if(stockroom.getAllLocationTypes() != null){
			Iterator it = stockroom.getAllLocationTypes().iterator();
			while(it.hasNext()){
				lts = (LocationTypePerStockroom)it.next();
				// Every location type is written with insert = true, so each must not already
				// exist for this stockroom. stockStore = true keeps the default flags exactly as
				// they are on the objects.
				insertUpdateLocationType(lts, stockroom.getID(), true, true);
			}
		}
	}


    @Override
	public ArrayList getAvailableLocationTypesStockroom(long stockroomID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		
		try {
			
			// Active location types that are not yet linked to the given stock room, i.e. the ones
			// that can still be added to it.
			String sqlStatement = "SELECT A.LOCATIONTYPE_ID, A.CODE, A.PICKINGLOCATION, " + 
			" A.VALUECONTRIBUTION, A.PRIORITY, A.FACTORYDESCRIPTION, " + 
			" A.USEFORPURCHREQCALCULATION  " + 
			" FROM LOCATIONTYPE A " + 
			" WHERE  A.ACTIVE = 'Y'  " +
			" AND A.LOCATIONTYPE_ID NOT IN (" + 
			" SELECT LOCATIONTYPE_ID  " +
			" FROM LOCATIONTYPEPERSTOCKROOM  " +
			" WHERE STOCKROOM_ID =?)"; 
			
			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, stockroomID );	

			rs = stmt.executeQuery();			

			// The fetch size is only used as the initial capacity. The list still grows as rows
			// are added.
			al = new ArrayList( rs.getFetchSize() );
			LocationType lts;
			// The helper is set up for the LOCATIONTYPE_DESC table and loads all descriptions per
			// location type, which is one extra lookup per row.
			DescriptionObjectPDHelper pdDescriptionObject = Main.getBean(DescriptionObjectPDHelper.class);
	        pdDescriptionObject.initialize("LOCATIONTYPE_DESC");

                        
			while( rs.next() ){
				int ii = 1;
				lts = new LocationType();
				lts.setID(rs.getLong(ii++));
				lts.setCode((rs.getString(ii++)));
				// Any value other than exactly "Y", including null, maps to false.
				lts.setPickingLocation(("Y".equals(rs.getString(ii++)) ? true : false));
				lts.setValueContribution(("Y".equals(rs.getString(ii++)) ? true : false));
				lts.setPriority(rs.getInt(ii++));
				lts.setFactoryDescription(rs.getString(ii++));
				lts.setUseForPurchReqCalculation(rs.getInt(ii++));

				lts.setAllDescriptions(pdDescriptionObject.loadDescriptions(lts.getID()));
				al.add(lts);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}	finally {
			DbUtils.close(rs, stmt);
		}
		
		return( al );
	}

	@Override
	public boolean isBUServicingStockroom(long stockRoomID, long businessUnitID) throws ServerArchipelException{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			String sqlStatement = 
				" select sbu.stockroom_id " +
				" from stockroomsservicingbu sbu " +
				" where sbu.stockroom_id = ? " +
				" and sbu.businessunit_id = ? ";
			stmt = con.prepareStatement( sqlStatement );
			int idx = 1;
			stmt.setLong( idx++, stockRoomID );
			stmt.setLong( idx++, businessUnitID );
			rs = stmt.executeQuery();
			// A single link row is enough for the business unit to count as servicing the stock
			// room.
			if( !rs.next() ) {
				return( false );
			} else {
				return( true );
			}

		} catch (Exception e) {
            ExceptionHandlerServer.handle(e);
		}	finally {
			DbUtils.close(rs, stmt);
		}

		// Reached only after an exception was handled, so a failed lookup reports the stock room
		// as not servicing the business unit.
		return( false );

	}

	@Override
	public ArrayList getAllLocationTypesPerStockroom(long stockroomID)
								throws ServerArchipelException {
		
		// Without the flag, location types of every code are returned.
		return( getAllLocationTypesPerStockroom(stockroomID, false) );
		
	}

    @Override
	public ArrayList getAllLocationTypesPerStockroom(long stockroomID, boolean locationOverflowPick)
								throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		ArrayList al = null;
		
		// A failed module check counts as the module being absent. The INSPECT placeholder is then
		// neither added nor bound, so the placeholder count and the bindings stay in step.
		boolean hasModuleStockInventoryScan = false;
		try {
			hasModuleStockInventoryScan = AppServer.getInstance().hasModule( "STOCKINVENTORYSCAN" );
		} catch (Exception ex) {
			hasModuleStockInventoryScan = false;
		}
		try {
			String sqlStatement = 
				" SELECT LT.LOCATIONTYPE_ID, LT.CODE, LT.FACTORYDESCRIPTION " + 
				"        , (SELECT LTD.DESCRIPTION " +
				"           FROM LOCATIONTYPE_DESC LTD " + 
				"           WHERE LTD.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID " + 
				"                 AND LTD.LANGUAGE_ID = ?) " +
				" FROM LOCATIONTYPEPERSTOCKROOM T, LOCATIONTYPE LT " +
				" WHERE T.STOCKROOM_ID = ? " + 
				"       AND LT.LOCATIONTYPE_ID = T.LOCATIONTYPE_ID ";
			// The extra code filter is appended after the join conditions. Its values are bound in
			// the same order below: OVERFLOW, PICK, then INSPECT.
			if( locationOverflowPick ) {
				sqlStatement += "AND (LT.CODE = ? " +
				                " OR LT.CODE = ? " +
				                (hasModuleStockInventoryScan ? " OR LT.CODE = ? ":" ") +
				                ")"; // Only overflow and pick location types (and inspect with the scan module)
			}
			stmt = con.prepareStatement( sqlStatement );
			int idx = 1;
			// The language is bound first because the description subselect's placeholder comes
			// before the stock room's in the SQL text.
			stmt.setLong( idx++, getSession().getCurrentLanguage().getID() );
			stmt.setLong( idx++, stockroomID );
			if( locationOverflowPick ) {
				stmt.setString( idx++, "OVERFLOW" );
				stmt.setString( idx++, "PICK" );
				if(hasModuleStockInventoryScan){
					stmt.setString( idx++, "INSPECT" );
				}
			}
			rs = stmt.executeQuery();			

			al = new ArrayList( rs.getFetchSize() );
			LocationType lts = null; 
			
			while( rs.next() ){
				
				idx = 1;
				lts = new LocationType();
				lts.setID( rs.getLong( idx++ ) );
				lts.setCode( rs.getString( idx++ ) );
				lts.setFactoryDescription( rs.getString( idx++ ) );
				// The description is null when the location type has no row for the current
				// language.
				lts.addDescription( new DescriptionObject( 'X', 
						                                   getSession().getCurrentLanguage(), 
				                                           rs.getString( idx++ ) ) );

				al.add( lts );
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}	finally {
			DbUtils.close(rs, stmt);
		}
		
		return( al );
	}

	@Override
	public boolean existDefectItemsInStock(long stockRoomID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
        // Counts only defect-grade stock whose unique, modified-unique and non-unique quantities
        // do not add up to zero.
        String sqlStatement = 
			"SELECT * " + 
			"FROM STOCKDEFINITIONPERITEM A, STOCKRESERVATIONPERGRADE B, STOCKQUANTITY C," + 
			"QUALITYGRADE Q " + 
			"WHERE A.STOCKROOM_ID = ? " +
			"AND A.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID " +
			"AND B.STOCKRESERVATIONPERGRADE_ID = C.STOCKRESERVATIONPERGRADE_ID " +
			"AND B.QUALITYGRADE_ID = Q.QUALITYGRADE_ID " +
			"AND UPPER(Q.DEFECTITEM) = 'Y' " +
			"AND C.QTYUNIQUE + C.QTYUNIQUEWITHMODIFICATIONS + B.QTYNONUNIQUE <> 0 ";
		
		try {

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, stockRoomID );
			
			rs = stmt.executeQuery();
			
			// True as soon as one such row exists.
			return rs.next();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
	    }	finally {
			DbUtils.close(rs, stmt);
		}
		
		// Reached only after an exception was handled, so a failed check reports defect stock as
		// present.
		return true;
	}

	@Override
	public boolean canDeleteStockRoomLocationType(long stockRoomID, long locationTypeID) 
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{

            String sqlStatement = 
                "SELECT A.STOCKROOM_ID "    + 
                "FROM STOCKROOMLOCATION A " +
                "WHERE A.STOCKROOM_ID = ? " + 
                "AND A.LOCATIONTYPE_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockRoomID);
			stmt.setLong(2, locationTypeID);
			rs = stmt.executeQuery();

			// Any existing location of this type in the stock room blocks deletion of the type.
			if(rs.next()){
				return(false);
			}
			else{
				rs.close();
				stmt.close();
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// When the check fails, deletion is reported as allowed.
			return(true);
		}	finally {
			DbUtils.close(rs, stmt);
		}
		return( true );
	}

	@Override
	public ArrayList getAllStockRoomsByPriorities(SelectionCriteria sc, BusinessUnit bu, boolean justFirstRecord) 
				throws ServerArchipelException {
					
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;		
		ArrayList al = null;
		
		// A null business unit becomes 0, which leaves out the business-unit filter and returns
		// every servicing pair.
		long idBU = bu != null ? bu.getID() : 0;
		
		try {
			String sqlStatement = 
				" SELECT A.STOCKROOM_ID,A.CODE,A.NAME,A.MANAGEDBYBU_ID,A.RESPONSIBLEEMPLOYEE_ID, A.REMARK, " +
				" A.SERVICETOOTHERBU,A.VOLUMECHECK,A.SERVICEGARMENT,A.SERVICENONGARMENT,A.SERVICEEMBLEM,A.SERVICEDISPOSIBLE, " + 
				" A.SYSTEMUSER_ID,A.TIMESTAMP,B.DESCRIPTION, C.NAME,A.PASSWORDAPPROVEPO,A.PASSWORDAPPROVEWO, " + 
				" A.DELIVERYADDRESS_ID, "+
				" A.USEGRADECATEGORYDEFECT ,A.INTERNALSUPPLIER, A.INTERNALCUSTOMER, " +
				" A.REGISTERPICKINGFROMSTOCK, A.REGISTERPICKINGFORWORKORDER, A.REGISTERPICKINGFORGENERALPOOL, " +
				" A.REGISTERPICKINGFORCUSTOMERPOOL, A.REGISTERPICKINGFORSALESNOTE, A.REGISTERPICKINGFORSTOCKDELIVER, " +
				" A.REGISTERPICKINGFORMOUNTING, A.CREATEPICKLISTPERAREA,  A.PICKGROUPMINBATCHQTY, A.PICKGROUPMAXBATCHQTY, D.PRIORITY " +
				" FROM STOCKROOM A, BUSINESSUNIT B, EMPLOYEE C, STOCKROOMSSERVICINGBU D " +
				" WHERE A.MANAGEDBYBU_ID = B.BUSINESSUNIT_ID " +
				" AND A.RESPONSIBLEEMPLOYEE_ID = C.EMPLOYEE_ID " +
				" AND A.STOCKROOM_ID = D.STOCKROOM_ID " +
				" AND B.BUSINESSUNIT_ID = D.BUSINESSUNIT_ID ";
			if ( idBU > 0 ) {
				sqlStatement += " AND B.BUSINESSUNIT_ID = " + idBU;
			}
			// Rows come sorted by the priority each business unit gives the stock room, so the
			// first row is the preferred stock room.
			sqlStatement += " ORDER BY D.PRIORITY";

			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();

			al = new ArrayList( rs.getFetchSize() );
			int index;

			while( rs.next() ){

				// Column 1 is read here, so the running index starts at column 2.
				long id = rs.getLong(1); index= 1; index++;

				StockRoom stockroom = new StockRoom(id);

				
				stockroom.setCode(rs.getString(index++));
				stockroom.setName(rs.getString(index++));


				long id99 = rs.getLong(index++);
				if(rs.wasNull())
					stockroom.setManagedByBU((BusinessUnit)null);
				else
					stockroom.setManagedByBU(new BusinessUnit(id99));

				long id100 = rs.getLong(index++);
				if(rs.wasNull())
					stockroom.setResponsibleEmployee((Employee)null);
				else
					stockroom.setResponsibleEmployee(new Employee(id100));
				
				stockroom.setRemark(rs.getString(index++));
				stockroom.setServiceToOtherBU("Y".equals(rs.getString(index++)) ? true : false);
				stockroom.setVolumeCheck("Y".equals(rs.getString(index++)) ? true : false);
				stockroom.setServiceGarment("Y".equals(rs.getString(index++)) ? true : false);
				stockroom.setServiceNonGarment("Y".equals(rs.getString(index++)) ? true : false);
				stockroom.setServiceEmblem("Y".equals(rs.getString(index++)) ? true : false);
				stockroom.setServiceDisposible("Y".equals(rs.getString(index++)) ? true : false);
				stockroom.setSystemUserID(rs.getLong(index++));
				stockroom.setTimestamp(rs.getTimestamp(index++));
				
				stockroom.getManagedByBU().setDescription(rs.getString(index++));
				stockroom.getResponsibleEmployee().setName(rs.getString(index++));
				stockroom.setPasswordApprovePo(rs.getString(index++));
				stockroom.setPasswordApproveWo(rs.getString(index++));
				
				stockroom.setDeliveryAddress(new Address(rs.getLong(index++)));
				
				// These flags accept "Y" in any case. The flags above need an exact "Y". A null
				// column gives false in both styles.
				stockroom.setUseGradecategoryDefect("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setInternalSupplier("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setInternalCustomer("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setRegisterPickingFromStock("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setRegisterPickingForWorkorder("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setRegisterPickingForGeneralPool("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setRegisterPickingForCustomerPool("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setRegisterPickingForSalesNote("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setRegisterPickingForStockDeliver("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setRegisterPickingForMounting("Y".equalsIgnoreCase(rs.getString((index++))));
				stockroom.setCreatePickListPerArea((int)rs.getInt(index++));
				stockroom.setPickGroupMinBatchQty((int)rs.getInt(index++));
				stockroom.setPickGroupMaxBatchQty((int)rs.getInt(index++));
				stockroom.setPriorityPerBu((int)rs.getInt(index++));
				
				genericLoadInfo(stockroom.getDeliveryAddress());
				
				al.add(stockroom);

				// With justFirstRecord set, only the highest-priority row is returned.
				if (justFirstRecord) {
					break;
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}	finally {
			DbUtils.close(rs, stmt);
		}
		
		return( al );
	}

	@Override
	public long getTransitInOut(
			long stockRoomID
			,long customerRelatedID
			,long productID
			,long sizeID
			,long qualityGradeID
			,boolean newItem
			,boolean in
			,int unique
			,boolean defectItem
			)  throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
			
		try {

			// The amount still in transit per line is shipped minus accepted minus rejected.
			// Shipped 10, accepted 6 and rejected 1 leaves 3 in transit.
			String sqlStatement = 
					" SELECT SUM(STL.QTYSHIPPED - STL.QTYACCEPTED - STL.QTYREJECTED) "
					+ " FROM STOCKTRANSFERLINE STL, STOCKTRANSFERHEADER STH, QUALITYGRADE QG "
					+ " WHERE STL.STOCKTRANSFERHEADER_ID = STH.STOCKTRANSFERHEADER_ID " 
					+ " AND STL.QUALITYGRADE_ID = QG.QUALITYGRADE_ID ";
			// Only 0 and 2 narrow the query on UNIQUELYCODED. Any other value counts lines of both
			// kinds.
			if ( unique ==2 || unique == 0 ) {
				sqlStatement += " AND STL.UNIQUELYCODED =  " + unique;
			}
			
			if ( in ) {
				sqlStatement += " AND STH.TARGETSTOCKROOM_ID = ? ";
			} else {
				sqlStatement += " AND STH.SOURCESTOCKROOM_ID = ? ";
			}
			if ( customerRelatedID > 0 ) {
				sqlStatement += " AND STL.CUSTOMER_LINK_ID = ? ";
			}
			if ( sizeID > 0 ) {
				sqlStatement += " AND STL.SIZEDEFINITION_LINK_ID = ? ";
			}
			sqlStatement += " AND STL.PRODUCT_LINK_ID = ? ";
			if ( qualityGradeID > 0 ) {
				sqlStatement += " AND STL.QUALITYGRADE_ID = ? ";
			}

			sqlStatement += " AND QG.NEWGARMENT = ? AND QG.DEFECTITEM = ? ";
			
			stmt = con.prepareStatement( sqlStatement );

			// Binding order must follow the order in which the placeholders were appended above:
			// stock room, then optional customer, optional size, product, optional grade,
			// new-garment flag, defect flag.
			int i=1;  
			stmt.setLong( i++, stockRoomID );
			if( customerRelatedID > 0 ) {
				 stmt.setLong( i++, customerRelatedID );
			}
			if( sizeID > 0 ) {
				stmt.setLong( i++, sizeID );
			}
			stmt.setLong( i++, productID );
			if( qualityGradeID > 0 ) {
				stmt.setLong( i++, qualityGradeID );
			}
			stmt.setString( i++, newItem ? "Y" : "N" );
			stmt.setString( i++, defectItem ? "Y" : "N" );
			
			rs = stmt.executeQuery();
		
			long sum = 0;
			
			if ( rs.next() ) {	
				rs.getString( 1 );
				// SUM over no matching rows gives SQL NULL, which getLong reads as 0.
				sum = rs.getLong( 1 );
			}

			return( sum ); 
			
		}catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}	finally {
			DbUtils.close(rs, stmt);
		}
		
		// Reached only after an exception was handled, so a failed lookup reports no transit
		// quantity.
		return( 0 );
	}

	@Override
	public StockValueDTO getProductValue(ArrayList prodList, long defaultSupplierID) throws ServerArchipelException {
		// Delegates with the third argument set to false.
		return getProductValue(prodList, defaultSupplierID, false);
	}


    @Override
    public StockValueDTO getProductValue(ArrayList prodList, long defaultSupplierID, boolean determineValuationMethod)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StockValueDTO valueDTO = new StockValueDTO();
        int valMethod = 0;
        double value = 0.0;
        double valueTotal = 0.0;
        String sqlStatement = "";
        long qualityGrade_ID = 0;
        long sdi_ID = 0;
        ProductSizeQuality psq;

        try {
            if (prodList.size() > 0) {
                Iterator it = prodList.iterator();

                while (it.hasNext()) {
                    psq = (ProductSizeQuality) it.next();
                    qualityGrade_ID = psq.getQualityGradeId();

                    if (determineValuationMethod) {
                        sqlStatement = " SELECT QG.STOCKVALUATIONMETHOD, QG.QUALITYGRADE_ID "
                                + " FROM STOCKRESERVATIONPERGRADE SRG, QUALITYGRADE QG "
                                + " WHERE SRG.QUALITYGRADE_ID=QG.QUALITYGRADE_ID "
                                + " AND SRG.STOCKRESERVATIONPERGRADE_ID = ? ";

                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setLong(1, psq.getStockReservationPerGrade_ID());

                        rs = stmt.executeQuery();

                        if (rs.next()) {
                            valMethod = rs.getInt(1);
                        }

                        rs.close();
                        stmt.close();
                    } else {
                        valMethod = psq.getValuationMethod();
                    }

                    // A stock definition id of 0 means the item carries only its reservation id.
                    // Both the definition id and the quality grade are then read from that
                    // reservation row, overriding the grade taken from the item.
                    if (psq.getStockDefinitionPerItem_ID() == 0) {
                        sqlStatement = " SELECT STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID "
                                + "  FROM STOCKRESERVATIONPERGRADE "
                                + " WHERE STOCKRESERVATIONPERGRADE_ID = ?";
                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setLong(1, psq.getStockReservationPerGrade_ID());

                        rs = stmt.executeQuery();

                        if (rs.next()) {
                            sdi_ID = rs.getLong(1);
                            qualityGrade_ID = rs.getLong(2);
                        }

                        rs.close();
                        stmt.close();
                    } else {
                        sdi_ID = psq.getStockDefinitionPerItem_ID();
                    }

                    if (defaultSupplierID < 0) {
                        sqlStatement = " SELECT DEFAULTSUPPLIER_ID "
                                + " FROM STOCKDEFINITIONPERITEM "
                                + " WHERE STOCKDEFINITIONPERITEM_ID = ?";
                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setLong(1, sdi_ID);

                        rs = stmt.executeQuery();

                        if (rs.next()) {
                            // Once a supplier has been found here, defaultSupplierID is no longer
                            // negative, so later items in the same call reuse this supplier
                            // without looking it up again.
                            defaultSupplierID = rs.getLong(1);
                        }

                        rs.close();
                        stmt.close();
                    }

                    switch (valMethod) {
                        case 0: //Purchaseprice
                            sqlStatement = " SELECT F_PURCHASEPRICE(?, SDI.PRODUCT_ID,SDI.SIZEDEFINITION_ID,SYSDATE) "
                                    + " FROM STOCKDEFINITIONPERITEM SDI "
                                    + " WHERE SDI.STOCKDEFINITIONPERITEM_ID = ? ";
                            stmt = con.prepareStatement(sqlStatement);
                            stmt.setLong(1, defaultSupplierID);
                            stmt.setLong(2, sdi_ID);

                            rs = stmt.executeQuery();

                            if (rs.next()) {
                                // Variables such as value, valMethod, sdi_ID and defaultSupplierID
                                // keep their values across loop iterations. If a lookup returns no
                                // row, the value left over from the previous item is used instead.
                                value = rs.getDouble(1);
                            }
                            break;

                        case 1: // FIFO		
                                // transaction types 13 and 16 are valued by recalculation
                                if (psq.getTransactionTypeId() == ABSUtil.toLong(Long.valueOf(13L), -1)
                                        || psq.getTransactionTypeId() == ABSUtil.toLong(Long.valueOf(16L), -1))
                                {
                                    //berekent de waarde
                                    value = recalculateStockValueFIFO(psq.getStockTransactionId(), psq.getStockReservationPerGrade_ID());
                                } else {
                                    // DECODE returns 0 when the total quantity is 0, which avoids
                                    // a division by zero. Otherwise the result is the
                                    // quantity-weighted average piece value, so 2 pieces at 10 and
                                    // 3 pieces at 20 give (20 + 60) / 5 = 16.
                                    sqlStatement = " SELECT DECODE (SUM(SF.QTYACTUALSTOCK), 0 , 0, SUM(SF.QTYACTUALSTOCK * SF.PIECEVALUE) / SUM(SF.QTYACTUALSTOCK)) "
                                            + " FROM STOCKVALUEFIFO SF,STOCKRESERVATIONPERGRADE SRG "
                                            + " WHERE SF.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID "
                                            + " AND SRG.STOCKDEFINITIONPERITEM_ID = ? "
                                            + " AND SRG.QUALITYGRADE_ID = ?";
                                    stmt = con.prepareStatement(sqlStatement);
                                    stmt.setLong(1, sdi_ID);
                                    stmt.setLong(2, qualityGrade_ID);
                                    rs = stmt.executeQuery();

                                    if (rs.next()) {
                                        value = rs.getDouble(1);
                                    }
                                }
                            break;

                        case 2: //Averageprice
                            sqlStatement = " SELECT  F_GETAVGPURCHASEPRICE(SRG.STOCKRESERVATIONPERGRADE_ID) "
                                    + " FROM STOCKRESERVATIONPERGRADE SRG "
                                    + " WHERE SRG.STOCKDEFINITIONPERITEM_ID = ? "
                                    + " AND SRG.QUALITYGRADE_ID = ?";
                            stmt = con.prepareStatement(sqlStatement);
                            stmt.setLong(1, sdi_ID);
                            stmt.setLong(2, qualityGrade_ID);
                            rs = stmt.executeQuery();

                            if (rs.next()) {
                                value = rs.getDouble(1);
                            }
                            break;

                        case 3: //FixedPrice
                            sqlStatement = " SELECT  F_GetFixedSettlePrice(srg.StockReservationPerGrade_ID) "
                                    + " FROM StockReservationPerGrade srg "
                                    + " WHERE srg.StockDefinitonPerItem_ID = ? "
                                    + " AND srg.QualityGrade_ID = ?";
                            stmt = con.prepareStatement(sqlStatement);
                            stmt.setLong(1, sdi_ID);
                            stmt.setLong(2, qualityGrade_ID);
                            rs = stmt.executeQuery();

                            if (rs.next()) {
                                // The fixed price is read as a long, so any fractional part is
                                // dropped before it is stored in the double.
                                value = rs.getLong(1);
                            }
                            value += 0;
                            break;
                    }

                    // Each branch of the switch leaves its statement and result set open, and they
                    // are closed here. When determineValuationMethod is set and no branch matches,
                    // these refer to objects that were already closed earlier in this iteration.
                    if (rs != null) {
                        rs.close();
                    }

                    if (stmt != null) {
                        stmt.close();
                    }

                    valueTotal += value;
                }

                // The sum is divided by the list size, so the result is the plain mean of the
                // per-item values, not weighted by quantity. For example, two items valued 10.0
                // and 20.0 give 15.0.
                valueTotal = valueTotal / prodList.size();
            }

            // When several items are valued, only the valuation method of the last item processed
            // ends up on the DTO. An empty list leaves it at 0.
            valueDTO.setStockValuationMethod(valMethod);
            valueDTO.setCalculationPrice(valueTotal);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Returning from finally discards any exception that was still propagating, so this
            // method always hands back a DTO, even when a query failed before the first item was
            // valued.
            DbUtils.close(rs, stmt);
            valueDTO.setCalculationPrice(valueTotal);
            return valueDTO;
        }
    }

    @Override
    public long getPicked(long stockRoomID,
            long customerRelatedID,
            long productID,
            long sizeID,
            long qualityGradeID,
            boolean newItem,
            int unique,
            boolean defectItem) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int i = 1;
        try {
            // For each picklist line, the quantity already issued or picked (whichever is greater)
            // plus the cancelled quantity is subtracted from the picked quantity. The total is
            // floored at 0, so over-issued lines never produce a negative result.
            String sqlStatement = " SELECT greatest( SUM(PLL.QTYPICKED - (SELECT SUM(greatest(PLO.QTYISSUED, plo.qtypicked) + PLO.QTYCANCELLED) FROM PICKLISTLINEORIGIN PLO WHERE PLL.PICKLISTLINE_ID = PLO.PICKLISTLINE_ID)), 0 ) "
                    + " FROM PICKLISTLINE PLL, QUALITYGRADE QG, STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG "
                    + " WHERE PLL.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID "
                    + " AND SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
                    + " AND SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID ";

            // A value of 2 restricts the query to stock types 2 and 3, and 0 restricts it to type
            // 1. Any other value adds no stock type filter, so all types are counted.
            if (unique == 2) {
                sqlStatement += " AND PLL.STOCKTYPE IN (2,3) "; //Both
            }

            if (unique == 0) {
                sqlStatement += " AND PLL.STOCKTYPE = 1 ";
            }

            sqlStatement += " AND SDI.STOCKROOM_ID = ? ";

            // The conditions below append placeholders in a fixed order, and the setLong calls
            // that follow must add their parameters in exactly the same order and under the same
            // conditions. Otherwise the parameter indexes will not line up with the placeholders.
            if (customerRelatedID > 0) {
                sqlStatement += " AND SDI.CUSTOMER_ID = ? ";
            } else {
                // Without a customer, only stock definitions that have no customer (a null or 0
                // customer id) are counted.
                sqlStatement += " AND nvl(SDI.CUSTOMER_ID, 0) = 0 ";
            }

            // A size or quality grade of 0 or less means no filter, so all sizes or all grades are
            // summed together.
            if (sizeID > 0) {
                sqlStatement += " AND SDI.SIZEDEFINITION_ID = ? ";
            }

            sqlStatement += " AND SDI.PRODUCT_ID = ? ";

            if (qualityGradeID > 0) {
                sqlStatement += " AND SRG.QUALITYGRADE_ID = ? ";
            }

            sqlStatement += " AND QG.NEWGARMENT = ? AND QG.DEFECTITEM = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(i++, stockRoomID);

            if (customerRelatedID > 0) {
                stmt.setLong(i++, customerRelatedID);
            }

            if (sizeID > 0) {
                stmt.setLong(i++, sizeID);
            }

            stmt.setLong(i++, productID);

            if (qualityGradeID > 0) {
                stmt.setLong(i++, qualityGradeID);
            }

            // The quality grade flags are stored as the strings "Y" and "N".
            stmt.setString(i++, newItem ? "Y" : "N");

            stmt.setString(i++, defectItem ? "Y" : "N");

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return 0;
            }

            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return 0;
    }

    @Override
    public long getAllocations(long stockRoomID,
            long customerRelatedID,
            long productID,
            long sizeID,
            long qualityGradeID,
            boolean newItem,
            boolean unique,
            boolean defectItem) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int i = 1;

        try {
            // Each allocation table is summed separately and defaulted to 0 with NVL, so that a
            // reservation with no rows in one table still counts the allocations from the other
            // table.
            String sqlStatement = " SELECT NVL((SELECT SUM(BOAWOL.QUANTITYALLOCATED) "
                    + "           FROM BACKORDERALLOCATIONWOL BOAWOL "
                    + "          WHERE BOAWOL.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID"
                    + (unique ? " AND BOAWOL.STOCKTYPE IN (2,3) " : " AND BOAWOL.STOCKTYPE = 1 ")
                    + "), 0) "
                    + " + NVL((SELECT SUM(BOAWOLE.QUANTITYALLOCATED) "
                    + "           FROM BACKORDERALLOCATIONWOLE BOAWOLE "
                    + "          WHERE BOAWOLE.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID"
                    + (unique ? " AND BOAWOLE.STOCKTYPE IN (2,3) " : " AND BOAWOLE.STOCKTYPE = 1 ")
                    + "), 0) "
                    + " FROM QUALITYGRADE QG, STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG "
                    + " WHERE SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID "
                    + " AND SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID ";

            sqlStatement += " AND SDI.STOCKROOM_ID = ? ";

            if (customerRelatedID > 0) {
                sqlStatement += " AND SDI.CUSTOMER_ID = ? ";
            } else {
                sqlStatement += " AND nvl(SDI.CUSTOMER_ID, 0) = 0 ";
            }

            if (sizeID > 0) {
                sqlStatement += " AND SDI.SIZEDEFINITION_ID = ? ";
            }

            sqlStatement += " AND SDI.PRODUCT_ID = ? ";

            if (qualityGradeID > 0) {
                sqlStatement += " AND SRG.QUALITYGRADE_ID = ? ";
            }

            sqlStatement += " AND QG.NEWGARMENT = ? AND QG.DEFECTITEM = ? ";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(i++, stockRoomID);

            if (customerRelatedID > 0) {
                stmt.setLong(i++, customerRelatedID);
            }

            if (sizeID > 0) {
                stmt.setLong(i++, sizeID);
            }

            stmt.setLong(i++, productID);

            if (qualityGradeID > 0) {
                stmt.setLong(i++, qualityGradeID);
            }

            stmt.setString(i++, newItem ? "Y" : "N");

            stmt.setString(i++, defectItem ? "Y" : "N");

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return 0;
            }

            // The query returns one row per matching reservation, but only the first row is read
            // here. If more than one row matches, the allocations of the remaining rows are not
            // included.
            return rs.getLong(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return 0;
    }

    @Override
    public boolean isBUManagedByStockroom(long stockRoomID, long buID) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        String sql = " select count (*) from stockroom a "
                + "    where 1 = 1 ";

        sc.addCondition("A.MANAGEDBYBU_ID", 1, Long.valueOf(buID), 9);
        sc.addCondition("A.STOCKROOM_ID", 1, Long.valueOf(stockRoomID), 9);

        // selectOneColumnGeneric is given the criteria separately, and they are expected to be
        // appended after the "where 1 = 1" clause. A result that cannot be converted becomes -1,
        // which is reported as false.
        int count = ABSUtil.toInt(selectOneColumnGeneric(sql, sc), -1);

        return count > 0 ? true : false;
    }

    @Override
    public String getStockroomPassword(long stockRoomID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "SELECT  S.PASSWORDAPPROVEWO FROM STOCKROOM S "
                    + "					   WHERE S.STOCKROOM_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);

            rs = stmt.executeQuery();

            // If the stockroom does not exist or an error occurs, an empty string is returned
            // rather than null.
            if (!rs.next()) {
                return "";
            }

            return rs.getString(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return "";
    }

    @Override
    public ArrayList getAllStockRoomsTOM(int typeOfMerchandise, long plantID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList stockrooms;
        StockRoom sr;
        try {
            stockrooms = new ArrayList();
            String sqlStatement = "select s.stockroom_id,s.code,s.name\n"
                    + "                from stockroom s\n"
                    + "                where s.managedbybu_id in (select bu.businessunit_id from businessunit bu where bu.plant_id = ?)\n";

            // Each case adds one "Y" placeholder, and case 3 adds two. The parameter binding below
            // depends on this numbering.
            switch (typeOfMerchandise) {
                case 1: // non-garment
                    sqlStatement += "and s.servicenongarment = ? ";
                    break;

                case 2: // garment
                    sqlStatement += "and s.servicegarment = ? ";
                    break;

                case 3: // both
                    sqlStatement += "and (s.servicenongarment = ? or s.servicegarment = ?)";
                    break;

                case 4: // emblem
                    sqlStatement += "and s.serviceemblem = ? ";
                    break;
            }

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, plantID);

            // other types add no filter and therefore no second parameter
            if (typeOfMerchandise >= 1 && typeOfMerchandise <= 4) {
                stmt.setString(2, "Y");
            }

            if (typeOfMerchandise == 3) {
                stmt.setString(3, "Y");
            }

            rs = stmt.executeQuery();

            while (rs.next()) {
                sr = new StockRoom(rs.getLong(1));
                sr.setCode(rs.getString(2));
                sr.setName(rs.getString(3));

                stockrooms.add(sr);
            }

            return stockrooms;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        // This point is reached only after an exception has been passed to the handler, so callers
        // can receive null instead of an empty list.
        return null;
    }

    @Override
    public StockRoom getDefaultStockroomForPLPC(long customerID,
            long productID,
            long sizeID,
            long finishingMethodID,
            long reasonCodeID,
            boolean checkAlsoPLPC) throws ServerArchipelException {

        // The extra argument -1 is passed to the overload that takes one more parameter.
        return getDefaultStockroomForPLPC(customerID, productID, sizeID, finishingMethodID, reasonCodeID, checkAlsoPLPC, -1);
    }


	@Override
	public StockRoom getDefaultStockroomForPLPC(long customerID, long productID, long sizeID, long finishingMethodID,
			long reasonCodeID, boolean checkAlsoPLPC, long businessUnitID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmtStockRoom = null;
		PreparedStatement stmtReasonCode = null;
		PreparedStatement stmtCustomerActivities = null;
		ResultSet rs = null;
		ResultSet rsStockRoom = null;
		ResultSet rsReasonCode = null;
		ResultSet rsCustomerActivities = null;

		StockRoom defaultStockroom = null;
		Date currentDate = new Date(System.currentTimeMillis());
		long defaultStockroomID = -1;
		// Si la reception stickers demarre depuis un stockroom specifique
		// alors prendre les infos correspondantes a ce stockroom ,
		// sinon travailler selon le currentbusintessunit.

		businessUnitID = (businessUnitID == -1) ? getSession().getCurrentBusinessUnit().getID() : businessUnitID;
		int i = 10;
		// Niveau selon l'ordre des colonnes de la requete
		// 10 PRODUCTLISTPERCUSTOMER
		// 9 PRODUCTGROUPPERCUSTOMER
		// 8 PLANTPRODUCTSIZESETTINGS
		// 7 PRODUCTSIZE
		// 6 PLANTPRODUCTSETTINGS
		// 5 PRODUCT
		// 4 PLANTPRODUCTGROUPSETTINGS
		// 3 PRODUCTGROUP
		// 1 ordering stockroom du CUSTOMER

		try {
			// Default Stockroom from PRODUCTLISTPERCUSTOMER
			if (checkAlsoPLPC) {
				stmt = getStatementForDefaultStockroomForPLPC(currentDate, customerID, productID, sizeID,
						finishingMethodID, reasonCodeID, checkAlsoPLPC);
				rs = stmt.executeQuery();

				if (rs.next()) {
					int index = 1;
					// Columns come in pairs (stockroom id, fixed flag) ordered from most specific
					// level 10 down to 3, then a lone customer ordering stockroom at level 1; the
					// first non-null id wins and stops the scan.
					for (i = 10; i > 0;) {
						defaultStockroomID = rs.getLong(index++);
						if (rs.wasNull()) {
							// Skips the fixed-flag column of an empty pair so index stays on the
							// next id column. At level 1 there is no flag column, so this
							// overshoots, but the loop ends there anyway.
							index++;// ignorer Line Field Stockroom
							switch (i) {
							case 1:
								i--;
								break;
							// Falls through into default on purpose: from level 3 the level
							// becomes 2 then 1, so level 2 is never used and the next column read
							// is the customer ordering stockroom at level 1.
							case 3:
								i = 2;
							default:
								i--;
								break;
							}
						} else {
							defaultStockroom = new StockRoom(defaultStockroomID);
							// Level 1, the customer ordering stockroom, has no fixed-flag column,
							// so the flag stays at the StockRoom default.
							if (i > 1) {
								defaultStockroom.setFixedStockroom("Y".equals(rs.getString(index++)));
							}
							defaultStockroom.setStockroomDefinedAtLevel(i);
							defaultStockroom.setStockroomIsNotOfPLPC(i != 10);
							break;
						}
					}
				}
			}

			// Si n'existe pas dans PRODUCTLISTPERCUSTOMER ou
			// si trouve seulement au niveau du customer
			if (!checkAlsoPLPC || (checkAlsoPLPC && defaultStockroom == null) || i == 1) {
				// Default Stockroom from other tables
				i = 10;

				// Only the statement is closed here; rs is overwritten below and the first result
				// set is not closed by the finally block.
				DbUtils.close(stmt);
				stmt = getStatementForDefaultStockroomForPLPC(currentDate, customerID, productID, sizeID,
						finishingMethodID, reasonCodeID, false);

				rs = stmt.executeQuery();
				if (rs.next()) {
					int index = 1;
					// Without PRODUCTLISTPERCUSTOMER the select starts at the group-per-customer
					// pair, so the scan starts at level 9; level 10 cannot be reported from this
					// query.
					for (i = 9; i > 0;) {
						defaultStockroomID = rs.getLong(index++);
						if (rs.wasNull()) {
							index++;// ignorer Line Field Stockroom
							switch (i) {
							case 1:
								i--;
								break;
							case 3:
								i = 2;
							default:
								i--;
								break;
							}
						} else {
							defaultStockroom = new StockRoom(defaultStockroomID);
							if (i > 1) {
								defaultStockroom.setFixedStockroom("Y".equals(rs.getString(index++)));
							}
							defaultStockroom.setStockroomDefinedAtLevel(i);
							defaultStockroom.setStockroomIsNotOfPLPC(i != 10);
							break;
						}
					}
				}
			}

			// Default Stockroom From StockroomPerReasonCode
			// si aucun stockroom trouve ou seulement au niveau du customer
			if ((defaultStockroom == null || i == 1) && reasonCodeID > 0) {
				String sqlStatementReasonCode = "select spr.defaultstockroom_id, spr.fixedstockroom"
						+ " from stockroomsperreasoncode spr" + " join reasoncode rc on spr.reasoncode_id ="
						+ " rc.reasoncode_id and spr.businessunit_id = ? " + " where rc.reasoncode_id = ?";
				stmtReasonCode = con.prepareStatement(sqlStatementReasonCode);

				stmtReasonCode.setLong(1, businessUnitID);
				stmtReasonCode.setLong(2, reasonCodeID);

				rsReasonCode = stmtReasonCode.executeQuery();
				if (rsReasonCode.next()) {
					long defaultStockroomIDrc = rsReasonCode.getLong(1);
					// A zero or null id (getLong returns 0 for NULL) leaves the earlier result in
					// place.
					if (defaultStockroomIDrc > 0) {
						defaultStockroomID = defaultStockroomIDrc;
						defaultStockroom = new StockRoom(defaultStockroomID);
						defaultStockroom.setFixedStockroom("Y".equals(rsReasonCode.getString(2)));
					}
				}
			}
			// Select stockroom name and code
			if (defaultStockroom != null) {
				// The priority column and the business unit join exist only when a reason code is
				// given, so both parameter binding and the read of column 3 must follow the same
				// reasonCodeID > 0 test.
				String sqlStatementStockRoom = "select s.code, s.name "
						+ (reasonCodeID > 0 ? ", sbu.priority " : "") + " from stockroom s "
						+ (reasonCodeID > 0
								? "left outer join stockroomsservicingbu sbu on sbu.stockroom_id = s.stockroom_id and sbu.businessunit_id = ? "
								: "")
						+ " where s.stockroom_id = ?";
				stmtStockRoom = con.prepareStatement(sqlStatementStockRoom);

				int idx = 1;

				if (reasonCodeID > 0) {
					stmtStockRoom.setLong(idx++, businessUnitID);
				}

				// idx is 1 or 2 depending on whether the business unit parameter was bound before
				// it.
				stmtStockRoom.setLong(idx, defaultStockroomID);

				rsStockRoom = stmtStockRoom.executeQuery();

				if (rsStockRoom.next()) {
					defaultStockroom.setCode(rsStockRoom.getString(1));
					defaultStockroom.setName(rsStockRoom.getString(2));
					if (reasonCodeID > 0) {
						// getInt returns 0 when the outer join finds no row for this business
						// unit.
						defaultStockroom.setPriorityPerBu(rsStockRoom.getInt(3));
					}
				}
			}

			// Si une fois calcule il ya encore pas de stockroom
			// selectionner le premier de la liste du customeractivities
			// ordonne par priorite
			if (defaultStockroom == null) {
				// Last fallback: ordered by priority ascending, so the first row is the
				// highest-priority stockroom serving the customer's activity for this product; it
				// is marked level 0.
				String sqlStatementCustomerActivities = "select distinct st.stockroom_id, st.code, st.name, sbu.priority "
						+ " from stockroom st, stockroomsservicingbu sbu, customeractivities ca, productgroup pg, product p "
						+ " where st.stockroom_id = sbu.stockroom_id and pg.productgroup_id = p.productgroup_id and pg.activity_id = ca.activity_id "
						+ " and ca.customer_id = ? and ca.processbusinessunit_id = sbu.businessunit_id and p.product_id = ?"
						+ " order by sbu.priority asc";
				stmtCustomerActivities = con.prepareStatement(sqlStatementCustomerActivities);

				stmtCustomerActivities.setLong(1, customerID);
				stmtCustomerActivities.setLong(2, productID);

				rsCustomerActivities = stmtCustomerActivities.executeQuery();
				if (rsCustomerActivities.next()) {
					long defaultStockroomIDca = rsCustomerActivities.getLong(1);
					if (defaultStockroomIDca > 0) {
						defaultStockroom = new StockRoom(defaultStockroomIDca);
						defaultStockroomID = defaultStockroomIDca;

						defaultStockroom = new StockRoom(defaultStockroomID);
						defaultStockroom.setCode(rsCustomerActivities.getString(2));
						defaultStockroom.setName(rsCustomerActivities.getString(3));
						defaultStockroom.setStockroomDefinedAtLevel(0);
						defaultStockroom.setStockroomIsNotOfPLPC(true);
					}
				}
			}

		} catch (SQLException e) {
			// On SQL errors the handler is called and whatever was resolved so far, possibly null,
			// is returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
				if (rsStockRoom != null)
					rsStockRoom.close();
				if (stmtStockRoom != null)
					stmtStockRoom.close();
				if (rsReasonCode != null)
					rsReasonCode.close();
				if (stmtReasonCode != null)
					stmtReasonCode.close();
				if (rsCustomerActivities != null)
					rsCustomerActivities.close();
				if (stmtCustomerActivities != null)
					stmtCustomerActivities.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		// Null when no level, reason code or customer activity supplies a stockroom.
		return defaultStockroom;
	}

	@Override
	public ArrayList getAllStockRoomsServicedByBUForCustomerProduct(long customerID, long productID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Rows may contain the same stockroom more than once if code or name differ; distinct
			// covers the full selected triple.
			ArrayList stockrooms = new ArrayList();

			String sqlStatement = "select distinct st.stockroom_id, st.code, st.name "
					+ " from stockroom st, stockroomsservicingbu sbu, customeractivities ca, productgroup pg, product p "
					+ " where st.stockroom_id = sbu.stockroom_id and pg.productgroup_id = p.productgroup_id and pg.activity_id = ca.activity_id "
					+ " and ca.customer_id = ? and ca.processbusinessunit_id = sbu.businessunit_id and p.product_id = ?";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);

			rs = stmt.executeQuery();
			while (rs.next()) {
				int idx = 1;
				StockRoom sr = new StockRoom(rs.getLong(idx++));
				sr.setCode(rs.getString(idx++));
				sr.setName(rs.getString(idx++));
				stockrooms.add(sr);
			}
			return stockrooms;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when an exception was handled; callers get null, not an empty list.
		return null;
	}

	@Override
	public StockRoom getCodeAndName(long stockroomID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// GEt Stockroom name et code
		StockRoom defaultStockroom = null;
		try {
			String sqlStatement = "select s.code, s.name from stockroom s where s.stockroom_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockroomID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				defaultStockroom = new StockRoom(stockroomID);
				defaultStockroom.setCode(rs.getString(1));
				defaultStockroom.setName(rs.getString(2));
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Null when the id does not exist or the query failed.
		return defaultStockroom;
	}

	/**
	 * Builds the level query whose column order must match the level numbers scanned by the
	 * caller: with PLPC the pairs are at 1-2, 3-4 and so on, the customer ordering stockroom is
	 * column 17, and the union tag is column 18; without PLPC every position shifts down by 2.
	 */
	public PreparedStatement getStatementForDefaultStockroomForPLPC(Date currentDate, long customerID, long productID,
			long sizeID, long finishingMethodID, long reasonCodeID, boolean checkAlsoPLPC)
			throws ServerArchipelException, SQLException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		String sqlSelect = "select " + (checkAlsoPLPC ? "  plpc.defaultstockroom_id, plpc.fixedstockroom, " : " ")
				+ "  pgpc.defaultstockroom_id, pgpc.fixedstockroom, "
				+ " ppss.defaultstockroom_id, ppss.fixedstockroom, " + " ps.defaultstockroom_id, ps.fixedstockroom, "
				+ " pps.defaultstockroom_id, pps.fixedstockroom, " + " p.defaultstockroom_id, p.fixedstockroom, "
				+ " case"
				+ "   when ps.specialsize = 'Y' and ppgs.specialsdefaultstockroom_id is not null then"
				+ "    ppgs.specialsdefaultstockroom_id" + "  else"
				+ "    ppgs.defaultstockroom_id" + "  end case, "
				+ "   case"
				+ "   when ps.specialsize = 'Y' and ppgs.specialsdefaultstockroom_id is not null then"
				+ "    ppgs.specialsfixedstockroom" + "  else"
				+ "    ppgs.fixedstockroom" + "  end case, "
				+ "   case"
				+ "   when ps.specialsize = 'Y' and pg.specialsdefaultstockroom_id is not null then"
				+ "    pg.specialsdefaultstockroom_id" + "  else"
				+ "    pg.defaultstockroom_id" + "  end case, "
				+ "   case"
				+ "   when ps.specialsize = 'Y' and pg.specialsdefaultstockroom_id is not null then"
				+ "    pg.specialsfixedstockroom" + "  else"
				+ "    pg.fixedstockroom" + "  end case, " + "   c.orderingstockroom_id, ";

		String sqlWhere = " from " + (checkAlsoPLPC ? "productlistpercustomer plpc, " : "")
				+ "  productgrouppercustomer pgpc, " + "  productsize ps"
				+ " left outer join plantproductsizesettings ppss on"
				+ "               ps.product_id = ppss.product_id and ps.sizedefinition_id = ppss.sizedefinition_id and ppss.plant_id = ?, "
				+ "  product p"
				+ " left outer join plantproductsettings pps on p.product_id = pps.product_id and pps.plant_id = ?, "
				+ " productgroup pg"
				+ " left outer join plantproductgroupsettings ppgs on pg.productgroup_id = ppgs.productgroup_id and ppgs.plant_id = ?, "
				+ " customer c where " + (checkAlsoPLPC ? "plpc.product_id = p.product_id and" : "")
				+ "      p.productgroup_id = pg.productgroup_id and"
				+ "      pgpc.productgroup_id = pg.productgroup_id and" + (checkAlsoPLPC ? "      pgpc.customer_id = plpc.customer_id and" : "")
				+ "      ps.product_id = p.product_id and"
				+ (checkAlsoPLPC
						? "      ((ps.sizedefinition_id = plpc.sizedefinition_id) or (plpc.sizedefinition_id = (select s.sizedefinition_id from sizedefinition s where s.code = '*'))) and"
						: "")
				+ "      c.customer_id = pgpc.customer_id  and"
				+ "      pgpc.customer_id = ? and"
				+ "       p.product_id = ? and"
				+ "      ps.sizedefinition_id = ? " + (checkAlsoPLPC
						? "  and plpc.finishingmethod_id = ? and"
						+ "      plpc.dateactive <= ? and"
						+ "      plpc.dateinactive >= ?" : "");

		// The literal 1 tags rows for the requested size; the optional branch tagged 2 repeats the
		// query for the '*' size so a size-specific row sorts first and the caller reads only the
		// first row.
		String sqlStatement = sqlSelect + " 1 " + sqlWhere;
		if (reasonCodeID > 0) {
			sqlStatement += " UNION "
					+ (sqlSelect + " 2 " + sqlWhere + " ORDER BY " + (checkAlsoPLPC ? "18" : "16"));
		}
		stmt = con.prepareStatement(sqlStatement);

		// Parameters must be bound in the order the placeholders appear: three plant ids in the
		// joins, then customer, product, size, then the PLPC finishing method and date window.
		int sqlIndex = 1;

		// Plantsizesettings
		stmt.setLong(sqlIndex++, getSession().getCurrentBusinessUnit().getPlant().getID());
		// Plantproductsettings
		stmt.setLong(sqlIndex++, getSession().getCurrentBusinessUnit().getPlant().getID());
		// Plantproductgroupsettings
		stmt.setLong(sqlIndex++, getSession().getCurrentBusinessUnit().getPlant().getID());
		// Customer
		stmt.setLong(sqlIndex++, customerID);
		// Product
		stmt.setLong(sqlIndex++, productID);
		// Product size
		stmt.setLong(sqlIndex++, sizeID);
		if (checkAlsoPLPC) {
			// Productlist
			stmt.setLong(sqlIndex++, finishingMethodID);
			stmt.setDate(sqlIndex++, currentDate);
			stmt.setDate(sqlIndex++, currentDate);
		}
		// The union branch repeats the same binding sequence with the star size id in place of
		// sizeID.
		if (reasonCodeID > 0) {
			// Plantsizesettings
			stmt.setLong(sqlIndex++, getSession().getCurrentBusinessUnit().getPlant().getID());
			// Plantproductsettings
			stmt.setLong(sqlIndex++, getSession().getCurrentBusinessUnit().getPlant().getID());
			// Plantproductgroupsettings
			stmt.setLong(sqlIndex++, getSession().getCurrentBusinessUnit().getPlant().getID());
			// Customer
			stmt.setLong(sqlIndex++, customerID);
			// Product
			stmt.setLong(sqlIndex++, productID);
			// Product size
			stmt.setLong(sqlIndex++, pdSizeDefinition.getSizeStarID());
			if (checkAlsoPLPC) {
				// Productlist
				stmt.setLong(sqlIndex++, finishingMethodID);
				stmt.setDate(sqlIndex++, currentDate);
				stmt.setDate(sqlIndex++, currentDate);
			}
		}

		return stmt;
	}

	@Override
	public ArrayList getAllStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList al = null;
		try {
			String sqlStatement = "select prs.dialog_id, d.code, prs.typeofmerchandise, spr.autoprint, spr.systemuser_id, spr.timestamp\n"
					+ "  from printingreceptionstickers prs\n"
					+ "  left outer join stockroomprintingstickers spr\n"
					+ "    on prs.printingreceptionstickers_id = spr.printingreceptionstickers_id,\n"
					+ " dialogs d\n" + " where prs.dialog_id = d.dialog_id\n" + "   and prs.new = ?\n"
					+ "   and (spr.stockroom_id = ? or spr.stockroom_id is null)\n"
					+ " order by prs.dialog_id, prs.typeofmerchandise";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, (isNew ? "Y" : "N"));
			stmt.setLong(2, stockRoomID);

			rs = stmt.executeQuery();
			// The fetch size is only used as an initial capacity hint; the list grows as rows are
			// added.
			al = new ArrayList(rs.getFetchSize());
			int idx = 0;
			// The starting StockLabels is never added; it only lets the first row differ by id,
			// assuming no real dialog id equals its default id.
			StockLabels stockLabels = new StockLabels();
			while (rs.next()) {
				long id = rs.getLong(1);
				// Rows are sorted by dialog id, so consecutive rows with the same id are folded
				// into one StockLabels with one flag per type of merchandise.
				if (stockLabels.getID() != id) {
					stockLabels = new StockLabels(id);
					al.add(stockLabels);
				}
				stockLabels.setDialogName(rs.getString(2));
				int tom = rs.getInt(3);
				String autoP = rs.getString(4);
				boolean autoPrint;
				// A missing stockroomprintingstickers row gives a null autoprint, treated as not
				// printing automatically.
				if (rs.wasNull()) {
					autoPrint = false;
				} else {
					autoPrint = "Y".equals(autoP);
				}
				// Type of merchandise
				switch (tom) {
					case 1:
						stockLabels.setGeneral(autoPrint);
						break;
					case 2:
						stockLabels.setGarments(autoPrint);
						break;
					case 3:
						stockLabels.setEmblems(autoPrint);
						break;
					case 4:
						stockLabels.setSales(autoPrint);
						break;
					default:
						break;
				}
				// User and timestamp come from the last row of each dialog; for a null joined row
				// getLong gives 0 and getTimestamp gives null.
				stockLabels.setSystemUserID(rs.getLong(5));
				stockLabels.setTimestamp(rs.getTimestamp(6));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Null if the query failed before the list was created.
		return al;
	}

	@Override
	public ArrayList getEmptyStockLabels(boolean isNew, long stockRoomID) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList list = new ArrayList();
		try {
			con = Transaction.getConnection();

			String sqlPRS = "SELECT D.CODE\n" + "  FROM PRINTINGRECEPTIONSTICKERS PRS, DIALOGS D\n"
					+ " WHERE PRS.DIALOG_ID = D.DIALOG_ID\n" + " AND PRS.NEW = ?\n"
					+ "GROUP BY PRS.DIALOG_ID, D.CODE";

			stmt = con.prepareStatement(sqlPRS);

			stmt.setString(1, (isNew ? "Y" : "N"));
			rs = stmt.executeQuery();

			StockLabels stockLabels = null;

			while (rs.next()) {
				// Id 0 with all flags off and the current user and time, one per dialog, as
				// placeholder rows for a stockroom with no saved settings.
				stockLabels = new StockLabels(0L);
				stockLabels.setDialogName(rs.getString(1));
				stockLabels.setStockRoomID(stockRoomID);
				stockLabels.setGeneral(false);
				stockLabels.setGarments(false);
				stockLabels.setSales(false);
				stockLabels.setEmblems(false);
				stockLabels.setSystemUserID(getSysUserID());
				stockLabels.setTimestamp(new Timestamp(System.currentTimeMillis()));
				list.add(stockLabels);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return list;
	}


    @Override
    public void fillTable(boolean isNew, long stockRoomID) throws ServerArchipelException {

        Connection con = null;
        PreparedStatement stmt = null;
        PreparedStatement stmtPrintingReceptionStickers = null;
        ResultSet rs = null;

        try {
            con = Transaction.getConnection();

            String sqlStockroomPrintingStickers = 
                  "INSERT INTO STOCKROOMPRINTINGSTICKERS"
                + "(PRINTINGRECEPTIONSTICKERS_ID, STOCKROOM_ID, AUTOPRINT, "
                +      "SYSTEMUSER_ID, TIMESTAMP"
                + ") "
                + "VALUES(?, ?, 'N', ?, ?)";
            
            // This selects every sticker definition for the given grade ("Y" for new, "N"
            // otherwise). Each one gets a stockroom row with autoprint 'N'.
            String sqlPRS = "SELECT PRS.PRINTINGRECEPTIONSTICKERS_ID\n"
                    + "  FROM PRINTINGRECEPTIONSTICKERS PRS\n"
                    + " WHERE PRS.NEW = ?";

            stmtPrintingReceptionStickers = con.prepareStatement(sqlPRS);
            stmtPrintingReceptionStickers.setString(1, (isNew ? "Y" : "N"));
            rs = stmtPrintingReceptionStickers.executeQuery();
            ArrayList printingReceptionStickers = new ArrayList();

            while (rs.next())
                printingReceptionStickers.add(Long.valueOf(rs.getLong(1)));
                     
            if (rs != null) {
                rs.close();
                rs = null;
            }
            // The lookup statement is closed and nulled here so the finally block does not close
            // it a second time after the insert loop.
            if (stmtPrintingReceptionStickers != null) {
                stmtPrintingReceptionStickers.close();
                stmtPrintingReceptionStickers =  null;
            }
           
            stmt = con.prepareStatement(sqlStockroomPrintingStickers);
            
            for(int i = 0;i<printingReceptionStickers.size();i++)
            {
                stmt.setLong(1, ((Long)printingReceptionStickers.get(i)).longValue());
                stmt.setLong(2, stockRoomID);
                stmt.setLong(3, getSysUserID());
                stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
                // Each sticker row is committed on its own, so the rows inserted before a later
                // failure stay in place even when a later insert throws.
                try
                {
                     stmt.execute();
                     Transaction.commit(); 
                }
                catch(SQLException sqle)
                {

                   //we need to continue as it may be the case that it exists
                   if(sqle.getErrorCode() != ExceptionHandlerServer.DUP_VAL_ON_INDEX &&
                      sqle.getErrorCode() != ExceptionHandlerServer.PRIMARY_KEY_VIOLATED )
                   {
                      // Any SQL error other than a duplicate key or primary key violation stops
                      // the loop and goes to the outer handler; rows committed earlier are kept.
                      throw sqle;
                   }          
                   // A row that already exists for this sticker and stockroom is skipped: the
                   // failed insert is rolled back and the loop moves on to the next sticker.
                   Transaction.rollback();
                }  
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            try {
                DbUtils.close(rs, stmt);
                if(stmtPrintingReceptionStickers!=null){
                    stmtPrintingReceptionStickers.close();
                }
            }
            catch (Exception e) {
            	ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public void updateStockLabels(ArrayList stockLabels) throws ServerArchipelException {

        Connection con = null;
        PreparedStatement stmt = null;

        try {

            con = Transaction.getConnection();
            
            // The subquery must return at most one sticker definition per dialog, grade and
            // merchandise type; otherwise the database rejects the single-row comparison.
            String sqlStockroomPrintingStickers = 
                  "update stockroomprintingstickers spr\n" 
                + "   set spr.autoprint = ?, systemuser_id = ?, timestamp = ?\n"
                + " where spr.printingreceptionstickers_id =\n" 
                + "       (select prs.printingreceptionstickers_id\n"  
                + "          from printingreceptionstickers prs\n"     
                + "         where prs.dialog_id = ?\n"       
                + "           and prs.new = ?\n"       
                + "           and prs.typeofmerchandise = ?)\n"        
                + " and spr.stockroom_id = ?";

            stmt = con.prepareStatement(sqlStockroomPrintingStickers);
                      
             Iterator it = stockLabels.iterator();   
             StockLabels stockLabel;
             while (it.hasNext())
             {
                 stockLabel = (StockLabels)it.next();
                 
                 // one row per type of merchandise
                 for (int i=1;i<=4;i++)
                 {
                     // Only parameters 1 and 6 change per type. The rest are set again on each
                     // pass with the same values, apart from the timestamp.
                     switch (i)
                     {
                         case 1 :
                             stmt.setString(1,(stockLabel.isGeneral()?"Y":"N"));
                             stmt.setInt(6,1);
                             break;
                         case 2 :
                             stmt.setString(1,(stockLabel.isGarments()?"Y":"N"));
                             stmt.setInt(6,2); 
                             break;
                         case 3 :
                             stmt.setString(1,(stockLabel.isSales()?"Y":"N")); 
                             stmt.setInt(6,3); 
                             break;
                         case 4 :
                             stmt.setString(1,(stockLabel.isEmblems()?"Y":"N")); 
                             stmt.setInt(6,4); 
                             break;
                     }
                     stmt.setLong(2, getSysUserID());
                     stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                     // getID is bound as the dialog id of the sticker definition that the subquery
                     // matches.
                     stmt.setLong(4, stockLabel.getID());
                     stmt.setString(5, (stockLabel.isNew()?"Y":"N"));
                     stmt.setLong(7, stockLabel.getStockRoomID());
                
                     stmt.execute();
                 }
             }
            
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            try {
                DbUtils.close(stmt);
            }
            catch (Exception e) {
            	ExceptionHandlerServer.handle(e);
            }
        }
    }

    @Override
    public boolean isAutoPrintStockReceptionSticker(long stockRoomID, String dialogCode, int typeOfMerchandise, boolean isGradeNew) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        // If the dialog code cannot be resolved, the failure is only logged and -1 is used as the
        // id, which normally matches no rows, so the query returns false.
        long dialogID = -1;
        try
        {
              dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", dialogCode);
        }
        catch(Exception ex){
        	ExceptionHandlerServer.handleWithLogOnly(ex, "Dialog Code " + dialogCode + " was not found into database");
        }

        try
        {
            String sqlStatement =
               "select 1\n" +
               "  from printingreceptionstickers prs, stockroomprintingstickers sps\n" +
               " where prs.printingreceptionstickers_id = sps.printingreceptionstickers_id\n" +
               "   and sps.stockroom_id = ?\n" +
               "   and prs.dialog_id = ?\n" +
               "   and prs.typeofmerchandise = ?\n" +
               "   and prs.new = ?\n" +
               "   and sps.autoprint = 'Y'";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, stockRoomID);
            stmt.setLong(idx++, dialogID);
            stmt.setInt(idx++, typeOfMerchandise);
            stmt.setString(idx++, isGradeNew ? "Y" : "N");

            rs = stmt.executeQuery();
            if (!rs.next())
            {
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
        	ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

        // Reached only when the query throws and the handler returns without rethrowing.
        return false;
    }

    @Override
    public long getPlantForStockroom(long stockroomID) throws ServerArchipelException
    {
        long plantID = -1;
        String sqlString      = 
            " SELECT BU.PLANT_ID" +
            " FROM STOCKROOM S, BUSINESSUNIT BU" +
            " WHERE S.MANAGEDBYBU_ID=BU.BUSINESSUNIT_ID ";
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("S.STOCKROOM_ID", 1, Long.valueOf(stockroomID), 9);  
		// An empty or unconvertible result becomes -1; a plant id is read through an int
		// conversion, so ids beyond the int range do not survive.
		plantID = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(),sqlString,sc), -1);
        return plantID;
    }

    @Override
    public boolean supplierProductDefined(long supplierID, long productID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try
        {
            stmt = con.prepareStatement("select 1 from SUPPLIERPRODUCT,PRODUCTSIZEPERSUPPRODUCT WHERE " +
                                        "  SUPPLIERPRODUCT.SUPPLIERPRODUCT_ID = PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID " +
                                        "      and SUPPLIERPRODUCT.ACTIVE = 'Y' "  +
					                    "\t\t\t\t\t    and PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID = ? " +
					                    "  and SUPPLIERPRODUCT.SUPPLIER_ID = ?          ");

	        stmt.setLong(1, productID);
	        stmt.setLong(2,supplierID);
	        
	        rs = stmt.executeQuery();
            
            if(!rs.next())
                return false;
            
            return true;
        }
        catch (Exception e)
        {
        	ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        
        return false;
    }

    @Override
    public ArrayList<StockLabels> getAutoPrintPerStockroom(long stockRoomID, String dialogCode) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        // As in the autoprint check, an unknown dialog code is only logged and -1 is used as the
        // id.
        long dialogID = -1;
        try
        {
            dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", dialogCode);
        }
        catch(Exception ex){
        	ExceptionHandlerServer.handleWithLogOnly(ex, "Dialog Code " + dialogCode + " was not found into database");
        }

        try
        {
            String sqlStatement =
               "select prs.TYPEOFMERCHANDISE, sps.autoprint, prs.NEW" +
               "   from printingreceptionstickers prs, stockroomprintingstickers sps" +
               "   where prs.printingreceptionstickers_id = sps.printingreceptionstickers_id" +
               "   and sps.stockroom_id = ?" +
               "   and prs.dialog_id = ?" +
               "   order by prs.NEW DESC ";
            
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, stockRoomID);
            stmt.setLong(idx++, dialogID);

            rs = stmt.executeQuery();
            boolean autoPrint;

            al = new ArrayList(2);
            StockLabels stockLabels = new StockLabels();
            
            while (rs.next())
            {
                // When the first row is already a used-grade row, no new-grade rows exist; an
                // empty StockLabels is added first so that index 0 always stands for the new
                // grade.
                if(al.size() == 0 && !rs.getString(3).equals("Y"))
                {
                    al.add(stockLabels);
                    stockLabels = new StockLabels();
                }

                autoPrint = rs.getString(2).equals("Y");
             
                // The type codes match the ones written in updateStockLabels: 1 general, 2
                // garments, 3 sales, 4 emblems. Unknown codes are ignored.
                switch (rs.getInt(1)) {
	                case 3 :
	                     stockLabels.setEmblems(autoPrint);
	                     break; 
	                case 1 :
	                	stockLabels.setGeneral(autoPrint);
	                     break; 
	                case 2 :
	                	stockLabels.setGarments(autoPrint);
	                     break;
	                case 4 :
	                	stockLabels.setSales(autoPrint);
	                     break;
                }
                stockLabels.setNew(rs.getString(3).equals("Y"));
              
            }
            // The entry being filled is always appended, even when no rows came back, so a
            // successful call returns at least one element. Used-grade rows that follow new-grade
            // ones are merged into the same entry, because the list only splits when it is empty.
            al.add(stockLabels);              
                        
        }
        catch (Exception e)
        {
        	ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        // Stays null if the query fails before the list is created and the handler does not
        // rethrow.
        return al;
    }

    @Override
    public ArrayList getStockRoomAreaCodes(long stockRoomID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();

        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList areas = new ArrayList();
        
        try {
            String sqlStatement = "select distinct srl.areacode from stockroomlocation srl where srl.stockroom_id = ? order by srl.areacode";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                String code = rs.getString(1);
                // Null area codes from the distinct query are left out of the result.
                if(code != null)
                    areas.add(code);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }

        return areas;
    }

    @Override
    public long getDefaultStockRoomIDForPickListForPlant(long plantID, long mobileDeviceID) throws ServerArchipelException{
    	Connection con = Transaction.getConnection();

        PreparedStatement stmtWork = null, stmtStock = null;
        ResultSet rsWork = null, rsStock = null;
        
        try {
            String sqlStatement;

        	sqlStatement = 
          "select ws.stockroom_id\n" +
        	"  from mobiledevice md, workstation ws\n" +
          " where ws.plant_id = md.plant_id\n" + 
          "   and ws.workstation_id = md.packingassistantworkstation_id\n" + 
          "   and md.plant_id = ?\n" +
          "   and md.mobiledevice_id = ?\n" +
          "  and ws.stockroom_id is not null";

            stmtWork = con.prepareStatement(sqlStatement);
            stmtWork.setLong(1, plantID);       
            stmtWork.setLong(2, mobileDeviceID);
            rsWork = stmtWork.executeQuery();

            // A stockroom set on the packing-assistant workstation of the mobile device takes
            // precedence over the plant-wide default.
            if(rsWork.next())
            {
               return rsWork.getLong(1);                
            }

            // The fallback picks, among picking-enabled stockrooms of the plant, the business unit
            // with the lowest code. Within that unit it takes the stockroom servicing it with the
            // lowest priority. If several tie, whichever row comes first is returned.
            sqlStatement = 
            "select ssb.stockroom_id\n" +
            "  from businessunit b, stockroom s, stockroomsservicingbu ssb\n" +
            " where s.managedbybu_id = b.businessunit_id\n" +
            "   and ssb.businessunit_id = b.businessunit_id\n" +
            "   and ssb.stockroom_id = s.stockroom_id\n" +                            
            "   and s.registerpickingfromstock = 'Y'\n" +          
            "   and b.plant_id = ?\n" +            
            "   and b.code =\n" +
            "       (select min(b.code)\n" +
            "          from businessunit b, stockroom s, stockroomsservicingbu ssb\n" +
            "         where s.managedbybu_id = b.businessunit_id\n" +
            "           and ssb.businessunit_id = b.businessunit_id\n" +
            "           and ssb.stockroom_id = s.stockroom_id\n" +                            
            "           and s.registerpickingfromstock = 'Y'\n" +          
            "           and b.plant_id = ?)\n" +
            "   and ssb.priority =\n" +
            "       (select min(ssb.priority)\n" +
            "          from businessunit b, stockroom s, stockroomsservicingbu ssb\n" +
            "         where s.managedbybu_id = b.businessunit_id\n" +
            "           and ssb.businessunit_id = b.businessunit_id\n" +
            "           and ssb.stockroom_id = s.stockroom_id\n" +                            
            "           and s.registerpickingfromstock = 'Y'\n" +          
            "           and b.plant_id = ?\n" +            
            "           and b.code =\n" +
            "               (select min(b.code)\n" +
            "                  from businessunit b, stockroom s, stockroomsservicingbu ssb\n" +
            "                 where s.managedbybu_id = b.businessunit_id\n" +
            "                   and ssb.businessunit_id = b.businessunit_id\n" +
            "                   and ssb.stockroom_id = s.stockroom_id\n" +                            
            "                   and s.registerpickingfromstock = 'Y'\n" +          
            "                   and b.plant_id = ?))";
                                
            // All four placeholders are the same plant id: the outer query and its three nested
            // subqueries.
            stmtStock = con.prepareStatement(sqlStatement);
            stmtStock.setLong(1,plantID);            
            stmtStock.setLong(2,plantID);
            stmtStock.setLong(3,plantID);  
            stmtStock.setLong(4,plantID);
            rsStock = stmtStock.executeQuery();

            if(rsStock.next())
                return rsStock.getLong(1);
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            try{
                if(rsWork != null){
                    rsWork.close();
                }
                if(stmtWork != null){
                    stmtWork.close();
                }
                if(rsStock != null){
                    rsStock.close();
                }
                if(stmtStock != null){
                    stmtStock.close();
                }
            }catch(Exception e){
                ExceptionHandlerServer.handle(e);
            }
        }
        
        // -1 means neither the workstation nor the plant fallback produced a stockroom, or the
        // lookup failed.
        return -1;
    } 

    @Override
    public ArrayList getStockRoomsForPickListForPlant(long plantID)throws ServerArchipelException
    {
    
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        ArrayList stocks = new ArrayList();
        try
        {
            String sqlStatement = 
               " select s.stockroom_id, s.code, s.name, s.createpicklistperarea\n" +
               "   from businessunit b, stockroom s\n" +
               "  where s.managedbybu_id = b.businessunit_id\n" +
               "    and s.registerpickingfromstock = 'Y'\n" +          
               "    and b.plant_id = ?\n" +
               "  order by s.code";
        
            stmt = con.prepareStatement(sqlStatement);          
            stmt.setLong(1,plantID);
            rs = stmt.executeQuery();
        
            int index = 1;
            StockRoom stock = null;
            
            while(rs.next())
            {
                // The column index is reset for each row because the columns are read positionally
                // in the order of the select list.
                index= 1;
                stock = new StockRoom(rs.getLong(index++));
                stock.setCode( rs.getString(index++) ); 
                stock.setName( rs.getString(index++) ); 
                stock.setCreatePickListPerArea(rs.getInt(index++));
                
                stocks.add(stock);
            }
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs,stmt);
        }        
        return stocks;  
    }


    //--------------------------------------------------------------------------
    @Override
    public Workstation getPRGenLockingWorkstation(long stockRoomID, long workstationId) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmtUpdateStockroom = null;
        ResultSet rs = null;
        long lockingWsId = 0;
        Timer timer = new Timer();
        final AtomicBoolean attemptLocking = new AtomicBoolean(true);

        
        try
        {                        
        	// Delay in seconds after which the locking attempts stop
			int pReqLockingDelay = AppServer.getIntSettingValue("PREQLOCKINGDELAY");
            String sqlStatement = "select s.lockedforpurchreqgeneration_id from stockroom s where s.stockroom_id = ? for update";

            stmt = con.prepareStatement(sqlStatement);

            String sqlStatementUpdateStockroom = "update stockroom s set s.lockedforpurchreqgeneration_id = ? where s.stockroom_id = ?";
            stmtUpdateStockroom = con.prepareStatement(sqlStatementUpdateStockroom);
            
            stmt.setLong(1, stockRoomID);

            // Schedule a timer that will stop the locking at the maximum delay
            timer.schedule(new TimerTask() {            	
				@Override
				public void run() {
					attemptLocking.set(false);
				}
			}, pReqLockingDelay * 1000);
        	 
        	
        	// Poll until the row is free or this workstation already holds it, or until the timer
        	// clears the flag after PREQLOCKINGDELAY seconds. With a delay of 5, polling stops
        	// after 5000 ms. If no row exists for the stockroom, the loop keeps spinning until the
        	// timer fires.
        	while (attemptLocking.get()) {        		        		
        		// Try to get lock
        		rs = stmt.executeQuery();
        		
        		if (rs.next())
                {
        			lockingWsId = rs.getLong(1);
        				
        			// A null lock column, or one that already holds this workstation's id, counts
        			// as acquired. Any other id means the stockroom belongs to another
        			// workstation.
        			if ( !rs.wasNull() && lockingWsId != workstationId)
        			{
        				// Locked by another workstation: release and retry
        				rs.close();
        				// Rolling back releases the select-for-update row lock, so the holder can
        				// finish before the next poll.
        				Transaction.rollback();
        			}else{
                            attemptLocking.set(false);
                            //we have a lock! set the workstation ID in the transaction information
                            stmtUpdateStockroom.setLong(1, workstationId);
                            stmtUpdateStockroom.setLong(2, stockRoomID);
                            stmtUpdateStockroom.execute();
                            // The commit makes the lock owner visible to other sessions and ends
                            // the row lock taken by the select.
                            Transaction.commit();
                            lockingWsId = workstationId;
        			}
                }
            }                                   
            
        }                
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {        
            // Cancel the timer so its thread does not outlive the call, on success and on failure.
            timer.cancel();
            DbUtils.close(rs, stmt);
            DbUtils.close(stmtUpdateStockroom);
        }
        
        // If the timeout ends the polling, the returned workstation is the one found holding the
        // lock; if no row was found, it is 0. Callers compare the result with their own id to
        // learn whether they won.
        return new Workstation(lockingWsId);
    }

    //--------------------------------------------------------------------------
    @Override
    public void releaseStockRoomForPRGeneration(long stockRoomID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        
        try
        {
            String sqlStatement = "update stockroom s set s.lockedforpurchreqgeneration_id = null where s.stockroom_id = ?";             

            stmt = con.prepareStatement(sqlStatement);            
           
            stmt.setLong(1, stockRoomID);                        
            
            stmt.execute();                        
        }        
        catch(Exception e)
        {            
            ExceptionHandlerServer.handle(e);            
            // On failure the statement is still closed by finally; no commit is done here, so
            // clearing the lock depends on the surrounding transaction.
            return;
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    //-------------------------------------------------------------------------
    @Override
    public boolean isStockRegisterPicking(long srgID) throws ServerArchipelException
    {
        SelectionCriteria sc = new SelectionCriteria();
        String sql = " select st.registerpickingfromstock from stockroom st, stockdefinitionperitem sdi, stockreservationpergrade srg\n" +
                      " where st.stockroom_id=sdi.stockroom_id\n" +
                      " and sdi.stockdefinitionperitem_id=srg.stockdefinitionperitem_id\n ";
        sc.addCondition("SRG.STOCKRESERVATIONPERGRADE_ID", 1, Long.valueOf(srgID), 9);
        
        // Only the exact value "Y" counts as picking; null or any other value gives false.
        return "Y".equals(selectOneColumnGeneric(sql, sc));

    }

     /**
     * this method gets all PoSplittingCritera for a stockroom as ArrayList
     *
     * @param stockroomID The id of the stockroom
     * @param type the item type of the splitting criteria
     * @return ArrayList with POSplitCriterionStockroom objects
     */
    public ArrayList getAllPoSplittingCriteria(long stockroomID, long type) throws
            ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        
        try
        {
            String sqlStatement =
                    " select PSCS.POSPLITCRITERIONSTOCKROOM_ID, " +
                    "PSCS.ITEMTYPE, PSCS.STOCKROOM_ID, " +
                    "PSCS.POSPLITCRITERIONTYPE_ID, " +
                    " pst.code, " +
                    " nvl( (select DESCRIPTION \n" +
            "             from posplitcriteriontype_DESC " +
                    "            where posplitcriteriontype_DESC.posplitcriteriontype_id = " +
                    "                  pst.posplitcriteriontype_id " +
                    "              and LANGUAGE_ID = ?)," +
                    "           pst.factorydescription) , " +
                    " PSCS.SYSTEMUSER_ID, PSCS.TIMESTAMP " +                             
                    " from POSPLITCRITERIONSTOCKROOM PSCS, posplitcriteriontype pst " +
                    " where pscs.POSPLITCRITERIONTYPE_ID = pst.posplitcriteriontype_id " +
                    " and STOCKROOM_ID = ? and pst.itemtype = ? ";
            
            stmt = con.prepareStatement(sqlStatement);
            long languageID = getSession().getCurrentLanguage().getID();
            
            stmt.setLong(1, languageID);
            stmt.setLong(2, stockroomID);
            stmt.setLong(3, type);

            rs = stmt.executeQuery();
            // getFetchSize is only a driver hint used as the starting capacity; the list still
            // grows as rows are added.
            al = new ArrayList(rs.getFetchSize());
            
            while (rs.next())
            {   
                long id = rs.getLong(1);
                // Column 1, the id, is read above, so reading continues from column 2.
                int index = 1;
                index++;
                POSplitCriterionStockroom posplitcriterionstockroom = new POSplitCriterionStockroom(id);
                posplitcriterionstockroom.setPoSplitCriterionStockroom_ID(id);
                posplitcriterionstockroom.setItemType(rs.getInt(index++));
                posplitcriterionstockroom.setStockroom(new StockRoom(rs.getLong(index++)));

                posplitcriterionstockroom.setPoSplitCriterionType(new POSplitCriterionType(rs.getLong(index++)));
                posplitcriterionstockroom.getPoSplitCriterionType().setCode(rs.getString(index++));
                
                ArrayList descrType = new ArrayList(1);
                DescriptionObject dobType = new DescriptionObject();
                dobType.setLanguage(getSession().getCurrentLanguage());
                dobType.setDescription(rs.getString(index++));
                descrType.add(dobType);
                posplitcriterionstockroom.getPoSplitCriterionType().setAllDescriptions(descrType);
                posplitcriterionstockroom.setSystemUserID(rs.getLong(index++));
                posplitcriterionstockroom.setTimestamp(rs.getTimestamp(index++));                
                
                al.add(posplitcriterionstockroom);               

            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }

		// Returns null if the query failed before the list was created.
		return al;
    }

    protected void storeAllPOSplitCriterionStockroom(PersistentObject po) throws ServerArchipelException
	{
        StockRoom stockroom = (StockRoom) po;           
        if(stockroom.getAllPoSplittingCriteriaGarments() != null ) 
        {
            Iterator it = stockroom.getAllPoSplittingCriteriaGarments().iterator();                                                
            
            while(it.hasNext())
            {
                POSplitCriterionStockroom psc = (POSplitCriterionStockroom)it.next();                                    
                
                // The flags are checked one after another; a criterion is removed for 'D', created
                // for 'I' and stored for 'U'. Any other flag leaves it unchanged.
                if (psc.getDbFlag() == 'D')
                {
                    pdPOSplitCriterionStockroom.removePoSplitCriterionStockroom(stockroom.getID(), psc.getPoSplitCriterionType().getID());
                }
                if ( psc.getDbFlag() == 'I')
                {
                    insertUpdatePOSplitCriterionStockroom(psc, stockroom.getID(), true);
                }
                if( psc.getDbFlag() == 'U' )
                {
                	insertUpdatePOSplitCriterionStockroom(psc, stockroom.getID(), false);
                }
            } // while
        }           
        
        if(stockroom.getAllPoSplittingCriteriaEmblems() != null )
        {
			Iterator it = stockroom.getAllPoSplittingCriteriaEmblems().iterator();

			while(it.hasNext())
			{
	        	POSplitCriterionStockroom psc = (POSplitCriterionStockroom)it.next();

                if (psc.getDbFlag() == 'D')
                {
                    pdPOSplitCriterionStockroom.removePoSplitCriterionStockroom(stockroom.getID(), psc.getPoSplitCriterionType().getID());
                }
                if ( psc.getDbFlag() == 'I')
				{
                	insertUpdatePOSplitCriterionStockroom(psc, stockroom.getID(), true);
				}
                if( psc.getDbFlag() == 'U' )
                {
                	insertUpdatePOSplitCriterionStockroom(psc, stockroom.getID(), false);
				}
			}
        }
   }

 /**
   * With this method the posplitcriterionstockroom can be inserted or updated in the database
   *  
   * @param po The POSplitCriterionStockroom
   * @param parentID The ID of the stockroom
   * @param insert If insert=true then insert the posplitcriterionstockroom to the database else update
   */
   public void insertUpdatePOSplitCriterionStockroom(POSplitCriterionStockroom po, long parentID, boolean insert) throws
			ServerArchipelException
   {		
   		if (insert)
		{
            genericCreate(po);
                  			
   		}
		else
		{
    		genericStore(po);
		}
   }

   //--------------------------------------------------------------------------
   @Override
   public ArrayList getProdPerStockRoomDefineSupp(long stockroomID, boolean laundryOwned, long customerRelatedID, SelectionCriteria sc, long productID, boolean allProducts) throws  ServerArchipelException
   {
   		
		// If selection for one product, also get stockdefinitionperitem
		boolean singleSelection = false;
		if (productID > 0)
		{
			singleSelection = true;
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;        

		ArrayList al = new ArrayList();

		// The return value is discarded; the language is fetched again when the parameters are
		// bound.
		getSession().getCurrentLanguage().getID();

		try
		{
			Customer customer = null;
			if (customerRelatedID > 0)
			{
				// Customer or division
				String sqlCustomer = "SELECT C.CUSTOMERNUMBER, C.NAME FROM CUSTOMER C WHERE C.CUSTOMER_ID = ? ";
				stmt = con.prepareStatement(sqlCustomer);
				stmt.setLong(1, customerRelatedID);

				rs = stmt.executeQuery();

				if (rs.next())
				{
					customer = new Customer(customerRelatedID);
					customer.setNumber(rs.getLong(1));
					customer.setName(rs.getString(2));
				}

				rs.close();
				stmt.close();
			}

			// Get flag for advanced purchasing to decide if suppliers must be retrieved
			boolean hasAdvancedPurchasing = false;
			try
			{
				hasAdvancedPurchasing = AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}                                        									
			
			String sqlResults = "select table1.product_id, table1.codep, " +
					"(select description from product_desc where product_desc.product_id = table1.product_id and language_id = ?) descp, " +
					"table1.modelp, table1.codef, table1.fabric_id, (select description from fabric_desc where fabric_desc.fabric_id = table1.fabric_id and language_id = ?) descf, " +
					"table1.codec, table1.color_id, (select description from color_desc where color_desc.color_id = table1.color_id and language_id =?) descc, " +
					"table1.newgarment, table1.defectitem, table1.customer_id, " +
					"sum(table1.sum1) totalQty, " +
					"sum(table1.qtynonuniquereserved + table1.qtyuniquereserved + table1.qtyuniquewiithmodifreserved) sumreserv, " +
					"sum(table1.qtynonuniqueordered + table1.qtyuniqueordered - table1.qtyuniqueordereddirectissue - table1.qtynonuniqueordereddirectissue) sumordered ";
			
			// The stockdefinitionperitem_id column is only selected and grouped when one product
			// is requested. The row reader below reads it under the same flag, so the column
			// positions stay aligned.
			if (singleSelection)
			{
				sqlResults += " , table1.stockdefinitionperitem_id ";
			}

			// The supplier columns come after the optional stockdefinitionperitem column. The read
			// order further down, which reads the definition id first and then the supplier
			// fields, depends on this.
			if (!hasAdvancedPurchasing)
			{
				sqlResults += ", table1.defaultsupplier_id , table1.names, table1.suppliernumber, table1.suppliertype, table1.suppNo ";
			}

			// The hint comment is part of the SQL text; it must stay directly after select, inside
			// this subquery.
			sqlResults += "from (select --+ordered index(a XIF1STOCKDEFINITIONPERITEM) index(b XIF1STOCKRESERVATIONPERGRADE)\n" +
					" a.customer_id, a.product_id, a.defaultsupplier_id, b.qtynonuniquereserved, b.qtyuniquereserved, b.qtyuniquewiithmodifreserved, " +
					"b.qtynonuniqueordered, b.qtyuniqueordered, a.stockdefinitionperitem_id, b.qtyuniqueordereddirectissue, b.qtynonuniqueordereddirectissue, " +
					"(select q.newgarment from qualitygrade q where q.qualitygrade_id = b.qualitygrade_id) newgarment, " +
					"(select q.defectitem from qualitygrade q where q.qualitygrade_id = b.qualitygrade_id) defectitem, " +
					"(select sum(c.qtyunique + c.qtyuniquewithmodifications + c.qtynonunique)" +
					"from stockquantity c where b.stockreservationpergrade_id = c.stockreservationpergrade_id) sum1, ";
			
			sqlResults += " product.code codep, product.model modelp, product.fabric_id, product.color_id, fabric.code codef, color.code codec ";
			
			if (!hasAdvancedPurchasing)
			{
				sqlResults += ", supplier.name names , " +
						"supplier.suppliernumber suppliernumber, supplier.suppliertype suppliertype,  " +
						" (select count(distinct supp.supplier_id) from supplier supp, stockdefinitionperitem sd where supp.supplier_id = sd.defaultsupplier_id and " +
						" sd.product_id = a.product_id and sd.stockroom_id = a.stockroom_id and sd.customerowned = ? ";

				if (customerRelatedID > 0)
				{
					sqlResults += " and sd.customer_id = a.customer_id ";
				}

				sqlResults += ") suppNo ";

			}
			
			sqlResults += "from stockdefinitionperitem a " +
					" left outer join stockreservationpergrade b on a.stockdefinitionperitem_id = b.stockdefinitionperitem_id " +
					" join (product join fabric on product.fabric_id = fabric.fabric_id " +
					"        join color on product.color_id = color.color_id) on a.product_id = product.product_id ";

			/*
			* only supplier declared in stockdefinitionperitem_id can be defined for computing order quantity
			*/
			if (!hasAdvancedPurchasing)
			{
				sqlResults += " join supplier on a.defaultsupplier_id = supplier.supplier_id ";
			}

			// add where clause
			sqlResults += "where  a.stockroom_id = ? and a.customerowned = ? and product.recordpassivestock = ?";

			if (customerRelatedID > 0)
			{
				sqlResults += " and a.customer_id = ? ";
			}

			// For laundry-owned stock on a single product with no customer given, only definitions
			// without a customer are kept; nvl treats a null customer_id the same as 0.
			if (laundryOwned && singleSelection && customerRelatedID <= 0)
			{
				sqlResults += " and nvl(a.customer_id, 0) = 0 ";
			}

			if (productID > 0)
			{
				sqlResults += " and a.product_id = ? ";
			}

			// add selectedcriteria
			String sqlWhere = getSQLWhere(sc);

			if (sqlWhere != null)
			{
				sqlResults = sqlResults.concat(
						" and " + sqlWhere);
			}

			// close the subquery, group per product and order by product code
			sqlResults += ") table1 ";
			sqlResults += " group by table1.product_id,table1.newgarment, table1.defectitem, table1.codep, table1.modelp, table1.fabric_id, " +
					"table1.color_id, table1.customer_id, table1.codef, table1.codec ";

			if (!hasAdvancedPurchasing)
			{
				sqlResults += ", table1.defaultsupplier_id,table1.names , table1.suppliernumber, table1.suppliertype,table1.suppNo ";
			}
			
			if (singleSelection)
			{
				sqlResults += " , table1.stockdefinitionperitem_id ";
			}
			
			sqlResults += "order  by table1.codep";
			            

			stmt = con.prepareStatement(sqlResults);            
			
			int i=1;

			// Languages for description columns
			stmt.setLong(i++, getSession().getCurrentLanguage().getID());
			stmt.setLong(i++, getSession().getCurrentLanguage().getID());
			stmt.setLong(i++, getSession().getCurrentLanguage().getID());

			if (!hasAdvancedPurchasing)
			{
				// laundryOwned maps to customerowned 'N'. This value must equal the one bound for
				// the outer filter so that the supplier count looks at the same set of
				// definitions.
				stmt.setString(i++, laundryOwned ? "N" : "Y");
			}                    

			stmt.setLong(i++, stockroomID);
			stmt.setString(i++, laundryOwned ? "N" : "Y");
			stmt.setString(i++, "Y");
			
			if (customerRelatedID > 0)
			{
				stmt.setLong(i++, customerRelatedID);
			}
			
			if (productID > 0)
			{
				stmt.setLong(i++, productID);
			}

			// adding selection criteria
			if (sqlWhere != null)
			{   
				// Binding of the selection criteria starts at the next free index, i, once the
				// fixed parameters above are bound.
				doBindVariables(i, stmt, sc);                
			}

			rs = stmt.executeQuery();

			long prevProductID = 0;
			long currentProductID;  

			long qtyInStock = 0;
			long notCustomerRelated = 0;
			long customerRelated = 0;
			long qtyNew = 0;
			long qtyUsed = 0;			
			long qtyNewReserved = 0;
			long qtyUsedReserved = 0;
			long qtyNewOrdered = 0;
			long qtyUsedOrdered = 0;

			ProductPerStock pps = null;           
			
			while (rs.next())
			{

				int idx = 1;
								
				// Check if product changed
				currentProductID = rs.getLong(idx++);                    
				
				if (prevProductID != currentProductID)
				{
					// Group per product
					if (prevProductID != 0)
					{
						// Flush the finished product's running totals before a new ProductPerStock
						// is started; this relies on the rows arriving grouped by product. The
						// query orders by product code, so two products that share a code could
						// interleave and split into several entries.
						pps.setTotalQtyInStock(qtyInStock);                                
						pps.setNotCustomerRelated(notCustomerRelated);
						pps.setCustomerRelated(customerRelated);
						pps.setQtyNew(qtyNew);
						pps.setQtyUsed(qtyUsed);                                
						pps.setQtyNewReserved(qtyNewReserved);
						pps.setQtyUsedReserved(qtyUsedReserved);
						pps.setQtyNewOrdered(qtyNewOrdered);
						pps.setQtyUsedOrdered(qtyUsedOrdered);
						pps.setCustomerID(customerRelatedID);                                
					}

					pps = new ProductPerStock();
					al.add(pps);
					prevProductID = currentProductID;                          

					qtyInStock = 0;
					notCustomerRelated = 0;
					customerRelated = 0;             
					qtyNew = 0;
					qtyUsed = 0;                   
					qtyNewReserved = 0;
					qtyUsedReserved = 0;
					qtyNewOrdered = 0;
					qtyUsedOrdered = 0;                    
				}

				pps.setProductID(currentProductID);
				pps.setProductCode(rs.getString(idx++));
				pps.setProductDescription(rs.getString(idx++));
				// The model column must not be null, since equals is called on the value read.
				pps.setModel(rs.getString(idx++).equals("Y"));
				pps.setFabricCode(rs.getString(idx++));
				// fabric ID, not used
				idx++;
				pps.setFabricDescription(rs.getString(idx++));                    
				pps.setColorCode(rs.getString(idx++));
				// color ID, not used
				idx++;
				pps.setColorDescription(rs.getString(idx++));

				// A null newgarment grade, for example a definition with no reservation row from
				// the left outer join, counts as a new garment. wasNull refers to the column just
				// read, so it must stay right after this getString.
				boolean newGarment = "Y".equals(rs.getString(idx++)) || rs.wasNull();
				boolean defectGarment = "Y".equals(rs.getString(idx++));
				// customerID, not used to display but to determine if customer related
				rs.getLong(idx++);
				// wasNull must follow the getLong on customer_id directly; any read placed in
				// between would change which column the null test applies to.
				boolean isCustomerRelated = !rs.wasNull();                   
				long qtyTotal = rs.getLong(idx++); 
				long qtyReserved = rs.getLong(idx++);
				long qtyOrdered = rs.getLong(idx++);

				if (singleSelection)
				{
					pps.addStockDefinitionItem(rs.getLong(idx++));
				}
				
				if (!hasAdvancedPurchasing)
				{
					pps.setSupplier(new Supplier(rs.getLong(idx++)));
					pps.setSupplierName(rs.getString(idx++));
					pps.setSupplierNumber(rs.getLong(idx++));
					pps.getSupplier().setSupplierType(rs.getInt(idx++));
					int suppNo = rs.getInt(idx++);
					// More than one distinct default supplier for the product means no single
					// supplier can be shown, so the supplier fields are cleared and the supplier
					// number is set to -1.
					if (suppNo > 1)
					{
						pps.setSupplier(null);
						pps.setSupplierName(null);
						pps.setSupplierNumber(-1);
					}
				}
				else
				{
					pps.setSupplier(null);
				}

				qtyInStock += qtyTotal;

				// When the caller gives a customer, non-customer rows are not added to
				// notCustomerRelated. They still count toward qtyInStock, because this filter is
				// only applied here.
				if (!isCustomerRelated && customerRelatedID <= 0)
				{
					notCustomerRelated += qtyTotal;
				}

				if (isCustomerRelated)
				{
					customerRelated += qtyTotal;
				}

				if (newGarment){
					qtyNew += qtyTotal;                 
					qtyNewReserved += qtyReserved;
					qtyNewOrdered += qtyOrdered;
				}
				else if (!newGarment && !defectGarment){
					qtyUsed += qtyTotal;                    
					qtyUsedReserved += qtyReserved;
					qtyUsedOrdered += qtyOrdered;
				}
				
				if (isCustomerRelated && customer != null)
				{
					// Add customer
					pps.setCustomerNr(customer.getNumber());
					pps.setCustomerName(customer.getName());
					pps.addCustomer(customer);
				}
				
				pps.setNewGarment(newGarment);

				if (pps != null)
				{                      
					// The totals are written back after every row, so the last product is complete
					// when the loop ends without a separate flush after it. The flush at the top
					// of the loop is therefore repeated work for every product except the last.
					pps.setTotalQtyInStock(qtyInStock);                                
					pps.setNotCustomerRelated(notCustomerRelated);
					pps.setCustomerRelated(customerRelated);
					pps.setQtyNew(qtyNew);
					pps.setQtyUsed(qtyUsed);                                
					pps.setQtyNewReserved(qtyNewReserved);
					pps.setQtyUsedReserved(qtyUsedReserved);
					pps.setQtyNewOrdered(qtyNewOrdered);
					pps.setQtyUsedOrdered(qtyUsedOrdered);	
					pps.setCustomerID(customerRelatedID);
				}              

			}                
			
			// If all supplied, get products not in stock and just add to ArrayList 
			if (allProducts)
			{
				// Products with no stock come after the stocked ones and are not merged with them,
				// so the caller gets a list with two parts.
				al.addAll(
						getAllAvailableProducts(stockroomID, laundryOwned, customerRelatedID, sc));
			}

		}
		catch (SQLException e)
		{            
			ExceptionHandlerServer.handle(e);            
		}
		finally
		{
			DbUtils.close(rs, stmt);
            
		}
        
		return al;

   }


    @Override
    public ArrayList getAllSizesPerStockPerNewUsedDefSupp(ArrayList stockDefinitionItems) throws ServerArchipelException{
    	Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList sizes = new ArrayList<>();

        int idx;
        // Getting the selected language
        getSession().getCurrentLanguage().getID();
        boolean hasAdvancedPurchasing = false;
        try
        {
            // A failure while checking the module is handled and the flag stays false, so the
            // query then includes the supplier join.
            hasAdvancedPurchasing = AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
        }
        catch(Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        try
        {
            String sqlStatement = "select d.sizedefinition_id, " +
                    " d.code, " +
                    PersistenceDelegate.
                            getCFsDescriptionSubSelect("d.sizedefinition_id", "SIZEDEFINITION") +
                    ", " +                            
                    " a.product_id, " +
                    " qualitygrade.newgarment, " +
                    " qualitygrade.defectitem, " +
                    " b.qtynonunique, " +
                    " b.qtynonuniquereserved + b.qtyuniquereserved + b.qtyuniquewiithmodifreserved, " +
                    " b.qtyuniqueordered + b.qtynonuniqueordered, " +
                    " (select sum(qtyunique+qtyuniquewithmodifications+qtynonunique)" +
                    " from  stockquantity" +
                    " where stockquantity.stockreservationpergrade_id = b.stockreservationpergrade_id)," +                    
                    " a.stockdefinitionperitem_id, a.supplychaindefinition "+
                    ((!hasAdvancedPurchasing)? " ,supplier.name names, supplier.suppliernumber suppliernumber, supplier.supplier_id, supplier.suppliertype suppliertype  " : "");
            sqlStatement += " from stockdefinitionperitem a";
            if (!hasAdvancedPurchasing)
                sqlStatement += " inner join supplier on a.defaultsupplier_id = supplier.supplier_id ";
            sqlStatement += ", stockreservationpergrade b, "+
                    " sizedefinition d, qualitygrade "+
                    " where a.sizedefinition_id = d.sizedefinition_id and "+
                    " a.stockdefinitionperitem_id = b.stockdefinitionperitem_id and "+
                    " b.qualitygrade_id = qualitygrade.qualitygrade_id and "+
                    " a.stockdefinitionperitem_id in (";
            // Each element must be a Long or the cast throws; an empty list yields "in ()", which
            // the database rejects, and the handler then returns the list as built so far.
            Iterator it = stockDefinitionItems.iterator();
            final StringBuffer sqlWhere = new StringBuffer("");
            while (it.hasNext())
            {
                // A comma goes before every ID except the first, e.g. [4, 7] becomes "4,7".
                if (!sqlWhere.toString().equals(""))
                    sqlWhere.append(",");
                sqlWhere.append(((Long)it.next()).longValue());
            }
            sqlStatement += sqlWhere.toString() + ")";
            sqlStatement += " order by d.code, qualitygrade.newgarment, qualitygrade.defectitem";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            rs = stmt.executeQuery();
            long prevSizeID = 0;
            long sizeID = 0;
            long qtyInStock = 0;
            long notCustomerRelated = 0;
            long customerRelated = 0;
            long qtyNew = 0;
            long qtyUsed = 0;
            long qtyNewReserved = 0;
            long qtyUsedReserved = 0;
            long qtyNewOrdered = 0;
            long qtyUsedOrdered = 0;
            ProductPerStock pps = null;
            while (rs.next())
            {
                idx = 1;
                sizeID = rs.getLong(idx++);
                // Rows arrive ordered by size code, so all rows of one size are adjacent; a change
                // of sizeDefinition ID closes the previous ProductPerStock and starts a fresh one
                // with zeroed totals.
                if (prevSizeID != sizeID)
                {
                    // update latest product per stock
                    if (prevSizeID != 0)
                    {
                        // Only this flush writes notCustomerRelated and customerRelated; both stay
                        // zero throughout, so the objects end up with zero for these two fields.
                        pps.setTotalQtyInStock(qtyInStock);
                        pps.setNotCustomerRelated(notCustomerRelated);
                        pps.setCustomerRelated(customerRelated);
                        pps.setQtyNew(qtyNew);
                        pps.setQtyUsed(qtyUsed);
                        pps.setQtyNewReserved(qtyNewReserved);
                        pps.setQtyUsedReserved(qtyUsedReserved);
                        pps.setQtyNewOrdered(qtyNewOrdered);
                        pps.setQtyUsedOrdered(qtyUsedOrdered);
                    }
                    // new product per stock of current sizeID
                    pps = new ProductPerStock();
                    prevSizeID = sizeID;
                    qtyInStock = 0;
                    notCustomerRelated = 0;
                    customerRelated = 0;
                    qtyNew = 0;
                    qtyUsed = 0;
                    qtyNewReserved = 0;
                    qtyUsedReserved = 0;
                    qtyNewOrdered = 0;
                    qtyUsedOrdered = 0;
                    sizes.add(pps);
                }
                // fill product per stock with info from this row
                pps.setSizeID(sizeID);
                pps.setSizeCode(rs.getString(idx++));
                pps.setSizeDescription(rs.getString(idx++));
                pps.setProductID(rs.getLong(idx++));
                // wasNull refers to the newgarment column just read; a null grade flag counts as
                // new stock.
                boolean newGarment = "Y".equals(rs.getString(idx++)) || (rs.wasNull());  // if null then treat as if "Y"
                boolean defectGarment = "Y".equals(rs.getString(idx++));
                long qtyTotal = rs.getLong(idx++);
                long qtyReserved = rs.getLong(idx++);
                long qtyOrdered = rs.getLong(idx++);
                // Adds the summed stockquantity sub-select to qtynonunique; e.g. 3 non-unique plus
                // 5 from stockquantity gives qtyTotal 8.
                qtyTotal += rs.getLong(idx++);
                qtyInStock += qtyTotal;
                // Defect grades that are not new add to qtyInStock only, never to the new or used
                // buckets.
                if (newGarment)
                {
                    qtyNew += qtyTotal;
                    qtyNewReserved += qtyReserved;
                    qtyNewOrdered += qtyOrdered;
                }
                else if (!newGarment && !defectGarment)      // Used
                {
                    qtyUsed += qtyTotal;
                    qtyUsedReserved += qtyReserved;
                    qtyUsedOrdered += qtyOrdered;
                }
                pps.setNewGarment(newGarment);
                pps.setSdiID(rs.getLong(idx++));
                pps.setSupplyChainDefinition(rs.getInt(idx++) > 0);
                // Supplier columns are selected only without ADVANCEDPURCHASING, so they are read
                // only then; otherwise idx would run past the last column.
                if (!hasAdvancedPurchasing)
                {
                    pps.setSupplierName(rs.getString(idx++));
                    pps.setSupplierNumber(rs.getLong(idx++));
                    pps.setSupplier(new Supplier(rs.getLong(idx++)));
                    pps.getSupplier().setSupplierType(rs.getInt(idx++));
                }
                else
                    pps.setSupplier(null);
                // set the total quantity calculated for the current item
                if (pps != null)
                {
                    pps.setTotalQtyInStock(qtyInStock);
                    pps.setQtyNew(qtyNew);
                    pps.setQtyUsed(qtyUsed);
                    pps.setQtyNewReserved(qtyNewReserved);
                    pps.setQtyUsedReserved(qtyUsedReserved);
                    pps.setQtyNewOrdered(qtyNewOrdered);
                    pps.setQtyUsedOrdered(qtyUsedOrdered);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return sizes;
    }

    @Override
    public boolean existsLowerGradeRequest(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean addUnique, long processingStockRoomID, long workorderLineID, ArrayList workOrderIds) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String woList = "";
        // The IDs are joined with ", " and the leading separator is cut off, e.g. [10, 11] gives
        // "10, 11"; with null or empty input the workorder filter is left out entirely.
        if (workOrderIds != null && workOrderIds.size() > 0)
        {
        	StringBuffer woIdsList = new StringBuffer();
        	for (int i = 0; i < workOrderIds.size(); i++)
        		woIdsList.append(", " + workOrderIds.get(i));
        	woList = woIdsList.substring(2);
        }
        try
        {
            final String sqlStatement = 
                "select qg.priority " +
                "  from qualitygrade qg, workorderline wol " +
                " where " +
                ((woList.length() > 0)? " wol.workorder_id in (" + woList + ") and " : "") +
                "   wol.requestedgrade_id = qg.qualitygrade_id " +
                "   and qg.priority > ? " +
                "   and wol.product_link_id = ? " +        // productID
                "   and wol.sizedefinition_link_id = ? " + // sizeDefinitionID
                "order by qg.priority";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setInt(1, priority);
            stmt.setLong(2, productID);              // set productID
            stmt.setLong(3, sizeDefinitionID);       // set sizeDefinitionID
            rs = stmt.executeQuery();
            long physicalQty;
            long reservedQty;
            ArrayList physicalAndReserverQty;
            
            // Grades are visited from the lowest priority value above the given one upward; the
            // first grade whose reservations exceed physical stock answers true, and no later
            // grade is checked.
            while (rs.next())
            {
                final int prio = rs.getInt(1);   // get priority of lower grade
                physicalAndReserverQty =  getPhysicalAndReservedStock(customerID, customerOwned, productID , sizeDefinitionID, prio, addUnique, processingStockRoomID, workorderLineID);
                // getPhysicalAndReservedStock must return physical qty at index 0 and reserved qty
                // at index 1, both as Long.
                physicalQty = ((Long)physicalAndReserverQty.get(0)).longValue();    // get physical qty
                reservedQty = ((Long)physicalAndReserverQty.get(1)).longValue();    // get reserved qty
                // if the reserved qty is larger than the physical qty, there is a barrier for selecting this request.
                if (reservedQty > physicalQty)          // exists lower grade request
                    return true;
            }
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        // Also reached after a handled exception, so a failed query reads as "no lower grade
        // request".
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ArrayList<StockroomOOSActions> getAllStockroomOOSActions(long stockRoomID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Stays null if the query fails before the list is created, so callers may get null, not
        // an empty list.
        ArrayList actions = null;
        try
        {
            final String sqlStatement =
                "select soos.stockroomoosactions_id, soos.stockroom_id, \n" +
                "soos.oosaction_id, \n" +
                "nvl(" + PersistenceDelegate.getCFsDescriptionSubSelect("soos.oosaction_id", "OOSACTION") + ", oosa.factorydescription) action_desc, \n" +
                "soos.oosrestriction_id, \n" +
                "nvl(" + PersistenceDelegate.getCFsDescriptionSubSelect("soos.oosrestriction_id", "OOSRESTRICTION") +", oosr.factorydescription) restriction_desc, \n" +
                "soos.systemuser_id, soos.timestamp \n" +
                "from stockroomoosactions soos \n" +
                "left outer join oosaction oosa on oosa.oosaction_id = soos.oosaction_id \n" +
                "left outer join oosrestriction oosr on oosr.oosrestriction_id = soos.oosrestriction_id \n" +
                "where soos.stockroom_id = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, getSession().getCurrentLanguage().getID());
            stmt.setLong(3, stockRoomID);
            rs = stmt.executeQuery();
            // The fetch size is only a capacity hint; the list still grows with every row read.
            actions = new ArrayList<>(rs.getFetchSize());
            StockroomOOSActions soosaction = null;
            int idx;
            long id;
            while (rs.next())
            {
                idx = 1;
                id = rs.getLong(idx++);
                soosaction = new StockroomOOSActions(id);
                soosaction.setStockRoom(new StockRoom(rs.getLong(idx++)));
                long actId = rs.getLong(idx++); 
                soosaction.setOOSAction(new OOSAction(actId));
                soosaction.getOOSAction().setDescription(rs.getString(idx++));
                long resId = rs.getLong(idx++);
                soosaction.setOOSRestriction(new OOSRestriction(resId));
                soosaction.getOOSRestriction().setDescription(rs.getString(idx++));
                soosaction.setSystemUserID(rs.getLong(idx++));
                soosaction.setTimestamp(rs.getTimestamp(idx++));
                // 'X' marks rows loaded unchanged; updateStockroomOOSActions skips them in update
                // mode.
                soosaction.setDbFlag('X');
                actions.add(soosaction);
            }
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return actions;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ArrayList getEmptyStockroomOOSActions(long stockRoomID) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList list = new ArrayList();
        try
        {
            final String sqlStmt = 
                "select  oosa.oosaction_id, nvl(" +
                    PersistenceDelegate.getCFsDescriptionSubSelect("oosa.oosaction_id", "OOSACTION") +
                    ", oosa.factorydescription) action_desc,\n" +
                "oosr.oosrestriction_id, nvl(" +
                    PersistenceDelegate.getCFsDescriptionSubSelect("oosr.oosrestriction_id", "OOSRESTRICTION") +
                    ", oosr.factorydescription) restriction_desc\n" +
                "from oosaction oosa, oosrestriction oosr\n" +
                "where oosr.oosrestriction_id = ?\n";
            stmt = con.prepareStatement(sqlStmt);
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, getSession().getCurrentLanguage().getID());
            stmt.setLong(3, 1L);
            rs = stmt.executeQuery();
            StockroomOOSActions soosaction = null;
            int idx = 1;
            while(rs.next())
            {
                idx = 1;
                // ID -1 and flag 'I' mark these as new; the real ID is assigned only when they are
                // inserted.
                soosaction = new StockroomOOSActions(-1L);

                soosaction.setStockRoom(new StockRoom(stockRoomID));        // initialized with current stockroom
                long actId = rs.getLong(idx++); 
                soosaction.setOOSAction(new OOSAction(actId));
                soosaction.getOOSAction().setDescription(rs.getString(idx++));
                long resId = rs.getLong(idx++);
                soosaction.setOOSRestriction(new OOSRestriction(resId));
                soosaction.getOOSRestriction().setDescription(rs.getString(idx++));

                soosaction.setSystemUserID(getSysUserID());
                soosaction.setTimestamp(new Timestamp(System.currentTimeMillis()));
                soosaction.setDbFlag('I');
                list.add(soosaction);
            }
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return list;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ArrayList<OOSRestriction> getAllRestrictions(long actionID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList list = new ArrayList();
        try
        {
            final String sqlStmt = 
                "select oosar.oosrestriction_id, \n" +
                "nvl(" + PersistenceDelegate.getCFsDescriptionSubSelect("oosr.oosrestriction_id", "OOSRESTRICTION") +", oosr.factorydescription) restriction_desc\n" +
                "from oosactionrestriction oosar, oosrestriction oosr\n" +
                "where oosar.oosaction_id = ? and oosar.oosrestriction_id = oosr.oosrestriction_id";
            stmt = con.prepareStatement(sqlStmt);	
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, actionID);
            rs = stmt.executeQuery();
            OOSRestriction oosrestriction = null;
            long id;
            while (rs.next())
            {
                id = rs.getLong(1);
                oosrestriction = new OOSRestriction(id);
                oosrestriction.setDescription(rs.getString(2));
                list.add(oosrestriction);
            }
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return list;
    }

    @Override
    public void updateStockroomOOSActions(ArrayList stockOOSActions, boolean addMode) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try
        {
            String sqlStmt;
            // The same prepared statement is reused for every element, so addMode applies to the
            // whole list; the list cannot mix inserts and updates.
            if (addMode)
                sqlStmt = "INSERT INTO STOCKROOMOOSACTIONS (STOCKROOMOOSACTIONS_ID, STOCKROOM_ID, OOSACTION_ID, OOSRESTRICTION_ID, SYSTEMUSER_ID, TIMESTAMP) " +
                          "VALUES(?, ?, ?, ?, ?, ?)";
            else
                sqlStmt = "UPDATE STOCKROOMOOSACTIONS SET OOSRESTRICTION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE STOCKROOMOOSACTIONS_ID = ?";
            stmt = con.prepareStatement(sqlStmt);
            Iterator it = stockOOSActions.iterator();
            StockroomOOSActions soosa;
            int idx;
            while (it.hasNext())
            {
                idx = 1;
                soosa = (StockroomOOSActions)it.next();
                if (addMode)
                {
                    // A new key is drawn per row, and user and time always come from the current
                    // session and clock, ignoring the values held by the object.
                    stmt.setLong(idx++, getTableNextID("STOCKROOMOOSACTIONS"));
                    stmt.setLong(idx++, soosa.getStockRoom().getID());
                    stmt.setLong(idx++, soosa.getOOSAction().getID());
                    stmt.setLong(idx++, soosa.getOOSRestriction().getID());
                    stmt.setLong(idx++, getSysUserID());
                    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
                }
                else
                {
                    // skip unchanged entries
                    if (soosa.getDbFlag() == 'X')
                        continue;


                    stmt.setLong(idx++, soosa.getOOSRestriction().getID());
                    stmt.setLong(idx++, getSysUserID());
                    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
                    stmt.setLong(idx++, soosa.getID());
                }
                // Each row runs on its own; if one fails, later rows are not sent, and earlier
                // ones stay in the current transaction.
                stmt.execute();
            }
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    public int getServiceDaysForWO(long stockroomID, long businessUnitID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Stays 0 when no servicing link exists for the stockroom and business unit, or when the
        // query fails.
        int serviceDays = 0;           // default 0 days
        try
        {
            final String sqlStatement = 
                "\tselect sbu.servicedays " +
                " from stockroomsservicingbu sbu  " +
                "where sbu.stockroom_id = ? " +     // stockroom ID
                " and sbu.businessunit_id = ? ";	// businessUnit ID
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockroomID);
            stmt.setLong(2, businessUnitID);
            rs = stmt.executeQuery();
            // Only the first matching row is used.
            if (rs.next())
            {
                serviceDays = rs.getInt(1);
            }
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs,stmt);
        }
        return serviceDays;
    }

    @Override
    public void resetPOBoxQuantityCorrections(long stockRoom_id) throws SQLException
    {
        final Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try
        {
            // Any SQLException from the procedure reaches the caller, unlike the query methods
            // above; only errors while closing are just logged.
            stmt = conn.prepareCall("{call aus_export_dc_workorders.reset_po_boxqty_corrections(?)}");
            stmt.setLong(1, stockRoom_id);
            stmt.execute();
        }
        finally
        {
            try { DbUtils.close(stmt); } catch (Exception e) {ExceptionHandlerServer.handleWithLogOnly(e, "");}
        }
    }

    @Override
    public void recalculatePrWoLinks() throws SQLException
    {
        final Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try
        {
            stmt = conn.prepareCall("{call aus_export_dc_workorders.recalculateprwolinks()}");
            stmt.execute();
        }
        finally
        {
            try { DbUtils.close(stmt); } catch (Exception e) {ExceptionHandlerServer.handleWithLogOnly(e, "");}
        }
    }

    @Override
    public double determineCurrentAveragePurchasePrice(long srpgId) throws SQLException
    {
        final Connection conn = Transaction.getConnection();
        CallableStatement stmt = null;
        try
        {
            // Parameter 1 is the function result, so srpgId binds to index 2.
            stmt = conn.prepareCall("{? = call f_getavgpurchaseprice( ? )}");
            stmt.registerOutParameter(1, Types.DOUBLE);
            stmt.setLong(2, srpgId);
            stmt.execute();
            return stmt.getDouble(1);
        }
        finally
        {
            DbUtils.close(stmt);
        }
    }

    @Override
    public long getStockroomOOSRestrictionForOOSAction(long stockRoomID, long oosActionID) throws ServerArchipelException
    {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList restrictions = null;
        // -1 is returned when the stockroom has no entry for this action or the query fails.
        long oosRestrictionID  = -1;
        try
        {
            final String sqlStatement =
                " SELECT SOOSA.OOSRESTRICTION_ID " +
                "   FROM STOCKROOMOOSACTIONS SOOSA " +
                "  WHERE SOOSA.STOCKROOM_ID = ? " +
                "    AND SOOSA.OOSACTION_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);
            stmt.setLong(2, oosActionID);
            rs = stmt.executeQuery();
            // If several rows match, the last one read wins.
            while (rs.next())
                oosRestrictionID  = rs.getLong(1);
        }
        catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
        return oosRestrictionID;
    }


   @Override
   public long getStockroomLegalEntity(long stockRoomID) throws ServerArchipelException 
   {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = " SELECT S.LEGALENTITY_ID FROM STOCKROOM S " +
                              " WHERE S.STOCKROOM_ID = ?\t ";
        // 0 is returned both when the stockroom has no row and when the query fails, so callers
        // cannot tell those cases apart.
        long legalEntityID = 0;
        try 
        {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);
            rs = stmt.executeQuery();
            if (rs.next())
                legalEntityID = rs.getLong(1);

        } catch (Exception e) 
        {
            ExceptionHandlerServer.handle(e); 
            return legalEntityID;
        }
        finally 
        {
            DbUtils.close(rs, stmt);
        }
        return legalEntityID;
    }    

	@Override
	public DTOStockRoom getStockroomInfoForWOReplenishment(long stockRoomID) throws ServerArchipelException 
	{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = 
        " SELECT SR.BACKORDERSINAVAILABLECALC, SR.MANAGEDBYBU_ID,(SELECT BU.CODE FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID =  SR.MANAGEDBYBU_ID) " +
        " FROM STOCKROOM SR " +
        "WHERE SR.STOCKROOM_ID = ?";            
        // Null means no stockroom row or a failed query. The business unit code comes from a
        // subselect and is null when the managing unit has no matching row.
        DTOStockRoom dtoStockRoom = null;
         try 
        {
            stmt = con.prepareStatement(sqlStatement);            
            stmt.setLong(1, stockRoomID);
            rs = stmt.executeQuery();
            if(rs.next()) 
             {               
              int i = 1;
              dtoStockRoom = new DTOStockRoom();
              dtoStockRoom.setBackOrdersInAvailableCalc(rs.getInt(i++));
              dtoStockRoom.setManagedByBUID(rs.getLong(i++));
              dtoStockRoom.setBusinessUnitCode(rs.getString(i++));
              // The id is copied from the argument because the query does not select it.
              dtoStockRoom.setStockRoomID(stockRoomID);
             }
              
        } catch (Exception e) 
        {	
            ExceptionHandlerServer.handle(e); 
            return dtoStockRoom;
        }
        finally 
        {
            DbUtils.close(rs, stmt);
        }
        
        return dtoStockRoom;
    } 

    /**
     * Method returns an ArrayList with all StockroomOOSActions objects for a
     * given stock room except the "allocate items for backorders" and the
     * "order items for stock replenishment" actions.
     * 
     * @param stockRoomID id of StockRoom
     *
     * @exception ServerArchipelException
     */
    @Override
    public ArrayList<StockroomOOSActions> getAllStockroomOOSActionsWithoutAdvancedPurchasing(long stockRoomID)
            throws ServerArchipelException 
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // This stays null until the query has run, so a failure during prepare or execute returns
        // null.
        ArrayList al = null;
        try 
        {

            String sqlStatement =
                "select soos.stockroomoosactions_id, soos.stockroom_id, " + "\n" +
                "soos.oosaction_id, " + "\n" +
                " nvl(" + PersistenceDelegate.getCFsDescriptionSubSelect("soos.oosaction_id", "OOSACTION") 
                	+ ", oosa.factorydescription) action_desc, " + "\n" +
                "soos.oosrestriction_id, " + "\n" +
                "nvl(" + PersistenceDelegate.getCFsDescriptionSubSelect("soos.oosrestriction_id", "OOSRESTRICTION")
                	+ ", oosr.factorydescription) restriction_desc," + "\n" +
                "soos.systemuser_id, " + "\n" +
                "soos.timestamp " + "\n" +
                "from stockroomoosactions soos " + "\n" +
                "left outer join oosaction oosa on oosa.oosaction_id = soos.oosaction_id " + "\n" +
                "left outer join oosrestriction oosr on oosr.oosrestriction_id = soos.oosrestriction_id" + "\n" +
                "where soos.stockroom_id = ? " + "\n" +
                "and soos.oosaction_id not in (?, ?)";
            stmt = con.prepareStatement(sqlStatement);
            // The two language placeholders come first because the description subselects sit in
            // the select list, ahead of the where clause. If the SQL text changes, this binding
            // order has to change with it.
            stmt.setLong(1, this.getSession().getCurrentLanguage().getID());
            stmt.setLong(2, this.getSession().getCurrentLanguage().getID());
            stmt.setLong(3, stockRoomID);
            stmt.setLong(4, OOSAction.ACTION_ALLOCATE_ITEMS_FOR_BACKORDERS);
            stmt.setLong(5, OOSAction.ORDER_ITEMS_FOR_STOCK_REPLENISHMENT);
            rs = stmt.executeQuery();
            // The fetch size is only a driver hint, so it serves here as the initial capacity and
            // not as a row count. If an exception occurs before this line, the caller gets null
            // instead of an empty list.
            al = new ArrayList(rs.getFetchSize());

            StockroomOOSActions soosaction = null;
            while (rs.next()) 
            {
                // Columns are read by a running index in select order, so any new column must be
                // inserted into the select and into this sequence at the same position.
                int idx = 1;

                long id = rs.getLong(idx++);
                soosaction = new StockroomOOSActions(id);

                soosaction.setStockRoom(
                    new StockRoom(
                        rs.getLong(idx++)));

                long actId = rs.getLong(idx++);
                soosaction.setOOSAction(new OOSAction(actId));

                soosaction.getOOSAction().setDescription(rs.getString(idx++));

                long resId = rs.getLong(idx++);
                soosaction.setOOSRestriction(new OOSRestriction(resId));

                soosaction.getOOSRestriction().setDescription(
                    rs.getString(idx++));

                soosaction.setSystemUserID(rs.getLong(idx++));
				soosaction.setTimestamp(rs.getTimestamp(idx++));
				
				soosaction.setDbFlag('X');

                al.add(soosaction);

            }

        } 
        catch (Exception e) 

        {
            ExceptionHandlerServer.handle(e); 
            return al;
        }
        finally 
        {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Method returns true if there is a standard location defined for the specified ship to and false otherwise.
     * 
     * @param stockroomID
     * @param shipTo ship-to type code
     * @return true if such a location exists
     * @throws ServerArchipelException 
     */
    @Override
    public boolean hasCheckInLocation(long stockroomID, int shipTo) throws ServerArchipelException 
    {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		try
		{
			
      // For shipTo 0 and 1, the check uses the standard check-in location flag. For 2 it uses the
      // stockroom's customer check-in area, and for 3 its special check-in area. Any other value
      // leaves the statement null, so prepareStatement throws and the catch path returns false.
      switch(shipTo)
      {
        case 0 :
        case 1 :
            sqlStatement = 
                            "select srl.stockroomlocation_id " + 
              "  from stockroomlocation srl " +
              " where srl.stockroom_id = ? " + 
              "   and srl.standardcheckinlocation = 'Y' ";

             break;

        case 2 :
                        sqlStatement = 
                            "select s.checkinareacust " + 
              "  from stockroom s " +
              " where s.stockroom_id = ? " + 
              "   and s.checkinareacust is not null ";     
          break;
          
        case 3 :
          sqlStatement = 
              "select s.checkinareaspec " + 
              "  from stockroom s " +
              " where s.stockroom_id = ? " + 
              "   and s.checkinareaspec is not null ";                         
          break;
         default :
                      break;
      }
			
			// The single placeholder is the stockroom id in every branch, so one binding serves
			// all the queries.
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockroomID);
			rs = stmt.executeQuery();
			
			if(rs.next())
				return true;
			else				
				return false;
		} 
		catch (Exception e)
		{
			 ExceptionHandlerServer.handle(e); 
	            return false;
		} 
        finally 
        {
            DbUtils.close(rs, stmt);
        }
	}

    /**
     * Method loads the given stockroom and returns an ArrayList holding the stockroom,
     * its standard check-in / prewash / WMS locations and a flag telling whether
     * blocked-item locations exist.
     *
     * @param stockRoom
     *
     * @return list of stockroom, locations and flag
     * @throws ServerArchipelException 
     */
    @Override
    public ArrayList loadStockRoomForScreen(StockRoom stockRoom)
            throws ServerArchipelException 
   {
		// The result holds three positions that callers rely on: 0 is the loaded stockroom, 1 is
		// the list of standard check-in, prewash and WMS locations, and 2 is the Boolean flag.
		ArrayList loactionInfoList = new ArrayList(3);
		// The stockroom is filled in place before it is stored, so callers receive the same
		// instance they passed in.
		load(stockRoom);
		loactionInfoList.add(0, stockRoom);

		ArrayList<StockRoomLocation> stockRoomLocations = pdStockRoomLocation.getStandardStockLocationsCheckInPrewashWMS(stockRoom.getID());		
		loactionInfoList.add(1, stockRoomLocations);

		// A non-empty location list is enough to set the flag, and in that case the location type
		// lookup below is skipped.
		Boolean existsBlockLocations = (stockRoomLocations != null && !stockRoomLocations.isEmpty()) ? true : false; 
		
		if(!existsBlockLocations) 
		{
			// location type 11: items for recheck
			existsBlockLocations = pdLocationType.existStockroomLocation(11L);
		}
		
		// The flag is stored as a Boolean object, not a primitive, so callers cast position 2
		// accordingly.
		loactionInfoList.add(2, existsBlockLocations); 
		
		return loactionInfoList; 
	}

    @Override
    public int getSupplyChainPerGradeCategory(long stockRoomID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // 0 is both the "no" value and the result for a missing stockroom or a failed query.
        int supplyChainPerGradeCategory = 0;
        try {

            String sqlStatement =
                "SELECT SUPPLYCHAINPERGRADECATEGORY FROM STOCKROOM WHERE STOCKROOM_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, stockRoomID);

            rs = stmt.executeQuery();

            if (rs.next()) {
                supplyChainPerGradeCategory = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e); 
            return supplyChainPerGradeCategory;
        }
        finally 
        {
            DbUtils.close(rs, stmt);
        }
        return supplyChainPerGradeCategory;
    }

      @Override
      public StockRoom getOrderingStockRoomForCustomer(long customerID) throws ServerArchipelException 
      {
              Connection con = Transaction.getConnection();
              PreparedStatement stmt = null;
              ResultSet rs = null;
              // Null covers a customer without an ordering stockroom, an unknown customer, and a
              // query failure. The inner join drops customers whose ordering stockroom id does not
              // match any stockroom.
              StockRoom sr = null;
              try 
              {
         
                  String sqlStatement = "SELECT SR.STOCKROOM_ID, SR.CODE, SR.NAME\r\n" + 
                  		"  FROM CUSTOMER C, STOCKROOM SR\r\n" + 
                  		" WHERE C.ORDERINGSTOCKROOM_ID = SR.STOCKROOM_ID\r\n" + 
                  		"   AND C.CUSTOMER_ID = ? ";
         
                  stmt = con.prepareStatement(sqlStatement);
                  stmt.setLong(1, customerID);
                  rs = stmt.executeQuery();
                  if (rs.next()) 
                  {
                	  
                     sr = new StockRoom(rs.getLong(1));
                     sr.setCode(rs.getString(2));
                     sr.setName(rs.getString(3));
                      
                  }
              } catch (Exception e) 
              {
                  ExceptionHandlerServer.handle(e); 
                  sr = null;
                  return sr;
              }
              finally 
              {
              DbUtils.close(rs, stmt);
              }
              return sr;
          }

      /**
       * Method returns the business unit (with its plant) that manages the given stockroom
       * 
       * @param stockRoomID
       * @return the managing business unit, or null if none
       * @throws ServerArchipelException
       */
      @Override
      public DTOBusinessUnit getManagedByBUForStockRoom(long stockRoomID) throws ServerArchipelException 
      {
             Connection con = Transaction.getConnection();
             PreparedStatement stmt = null;
             ResultSet rs = null;
             String sqlStatement = 
             " SELECT SR.MANAGEDBYBU_ID, " +
                       "       (SELECT BU.PLANT_ID FROM BUSINESSUNIT BU WHERE BU.BUSINESSUNIT_ID = SR.MANAGEDBYBU_ID) " +
              "  FROM STOCKROOM SR " +
              " WHERE SR.STOCKROOM_ID = ? ";            
             // The plant id comes from a subselect. When the managing unit has no business unit
             // row, getLong turns the SQL null into 0.
             DTOBusinessUnit dtoBusinessUnit = null;
             try 
             {            
                 stmt = con.prepareStatement(sqlStatement);            
                 stmt.setLong(1, stockRoomID);
                 rs = stmt.executeQuery();
         
              if(rs.next()) 
              {               
                 int index = 1;
                 dtoBusinessUnit = new DTOBusinessUnit(rs.getLong(index++)); // id
                 dtoBusinessUnit.setPlantId(rs.getLong(index++));            // plant id
                   
              }                
                  
             } 
             catch (Exception e) 
             {	
                 ExceptionHandlerServer.handle(e); 
                 return dtoBusinessUnit;
             }
             finally 
             {
                 DbUtils.close(rs, stmt);
             }                
             return dtoBusinessUnit;
      }

  public int getBackOrdersInAvailabilityCalculation(long stockroomID) throws ServerArchipelException 
  {
     Connection con = Transaction.getConnection();
     PreparedStatement stmt = null;
     ResultSet rs = null;
     
      try 
      {
                  
          String sqlStatement =  
             "SELECT S.BACKORDERSINAVAILABLECALC \n" +
             "  FROM STOCKROOM S \n" +
             " WHERE S.STOCKROOM_ID = ?";
          
          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, stockroomID);
          
          rs = stmt.executeQuery(); 
          
           // A missing stockroom yields 0, the same value as a failure.
           if (!rs.next())   
             return 0;
          
          return rs.getInt(1);
                   
      } catch (Exception e) 
      {
          ExceptionHandlerServer.handle(e); 
          return 0;            
      }
      finally 
       {
           DbUtils.close(rs, stmt);
       }
  }

       @Override
       public List<ProductPerStock> getAllSizesNotInStockPerNewUsedDefSuppForExistingProduct(long productID, long stockroomID) throws ServerArchipelException 
       {

           Connection con = Transaction.getConnection();
           PreparedStatement stmt = null;
           ResultSet rs = null;
           List<ProductPerStock> list = new ArrayList<ProductPerStock>();
           try {
               String sqlStatement =
                   "SELECT SD.SIZEDEFINITION_ID, \n" +
                   "       SD.CODE, \n" +
                   PersistenceDelegate.getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION")+"\n" +
                   "   FROM PRODUCTSIZE PS \n" + 
                   "  JOIN SIZEDEFINITION SD \n" + 
                   "    ON PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID \n" +
                   "  LEFT JOIN STOCKDEFINITIONPERITEM SDI \n" +
                   "    ON (SDI.STOCKROOM_ID = ? AND SDI.PRODUCT_ID = PS.PRODUCT_ID AND SDI.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID) \n" +
                   " WHERE PS.PRODUCT_ID = ? \n" + 
                   "   AND SD.SIZEDEFINITION_ID <> ? \n" +
                   "   AND SDI.STOCKDEFINITIONPERITEM_ID IS NULL ";
               stmt = con.prepareStatement(sqlStatement);
               // Placeholder order follows the SQL text: the language for the description
               // subselect in the select list, then the stockroom in the join condition, then the
               // product, then the excluded size.
               int index = 1;               
               stmt.setLong(index++, this.getSession().getCurrentLanguage().getID());
               stmt.setLong(index++, stockroomID);
               stmt.setLong(index++, productID);
               // The star size is excluded, so it never appears among the missing sizes.
               stmt.setLong(index++, pdSizeDefinition.getSizeStarID());
               rs = stmt.executeQuery();
               while (rs.next()) {
                   index = 1;
                   SizeDefinition sd = new SizeDefinition(rs.getLong(index++));
                   sd.setCode(rs.getString(index++));
                   // The description is attached for the current language only, and the lookup
                   // below reads it back under that same language.
                   sd.addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(index++)));
                   ProductPerStock pps = new ProductPerStock();
                   // Every returned entry is flagged as a new garment and as not assigned. Sizes
                   // are listed only for the one product passed in.
                   pps.setNewGarment(true);
                   pps.setSizeID(sd.getID());
                   pps.setSizeCode(sd.getCode());
                   pps.setSizeDescription(sd.getDescription(this.getSession().getCurrentLanguage()).getDescription());
                   pps.setProductID(productID);
                   pps.setStockroomID(stockroomID);
                   pps.setAssignedProduct(false);
                   list.add(pps);

               }

           } catch (Exception e) 
           {
               ExceptionHandlerServer.handle(e); 
               return list;
           }
           finally 
           {
               DbUtils.close(rs, stmt);
           }
           return list;
       }

          /**
           * Method returns stockRoom PK according to the given stockRoom Code
           * @param stockRoomCode
           * @return the stockroom id, or -1 if not found
           * @throws ServerArchipelException
           */
          @Override
          public long getStockRoomByCode (String stockRoomCode) throws ServerArchipelException 
          {
              Connection con = Transaction.getConnection();
              PreparedStatement stmt = null;
              ResultSet rs = null;
              // -1 marks "not found". It is also returned when the query fails.
              long stockRoomID = -1;
              try 
              {
                  // Matching on code takes the first row returned. If several stockrooms share a
                  // code, which id comes back is not fixed.
                  String sqlStatement = "SELECT STOCKROOM_ID FROM STOCKROOM WHERE CODE = ? ";
                  stmt = con.prepareStatement(sqlStatement);
                  stmt.setString(1, stockRoomCode);
                  rs = stmt.executeQuery();
                  if (rs.next()) 
                  {
                      stockRoomID = rs.getLong(1);
                  }
              } catch (Exception e) 
              {
                  ExceptionHandlerServer.handle(e); 
                  return stockRoomID;
              }
              finally 
              {
                  DbUtils.close(rs, stmt);
              }
              return stockRoomID;
          }

	public double recalculateStockValueFIFO(long stockTransactionID , long stockReservationPerGradeID) throws ServerArchipelException {		
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// When no row matches, price 0 and currency id 0 are passed on to the conversion.
		double purchasePrice = 0;
		long currencyID = 0;
		
		try
		{			
			String sqlStatement = "select uif.purchaseprice, sup.currency_id \n" +
								  " from stocktransaction st join \n" +
								  "   uniqueitem ui on ui.uniqueitem_id = st.uniqueitem_link_id\n" +
								  "  join uniqueitemfixedinfo uif on uif.uniqueitem_id = ui.uniqueitem_id\n" +
								  "  join stockreservationpergrade srg on srg.stockreservationpergrade_id = st.stockreservationpergrade_id\n"+
								  " join stockdefinitionperitem sdi on srg.stockdefinitionperitem_id = sdi.stockdefinitionperitem_id\n" +
								  " join supplier sup on sup.supplier_id = sdi.defaultsupplier_id and st.stocktransaction_id = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockTransactionID);
			
			rs = stmt.executeQuery();
			if(rs.next())
			{
				purchasePrice = rs.getDouble(1);
				currencyID = rs.getLong(2);				
			}
			// The result set and statement are closed before the currency conversion call, so they
			// are not held open while it runs. The finally block closes them again.
			rs.close();
			stmt.close();
			// The price is converted from the default supplier's currency into the plant currency.
			// The second parameter is not used by this method.
			purchasePrice = stockRoomService.convertToPlantCurrency(purchasePrice , new Currency(currencyID)); 
		} 
		catch (Exception e) 
		{
			// If the failure happens after the row was read, the returned price is the unconverted
			// purchase price.
			ExceptionHandlerServer.handle(e);
			return purchasePrice;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return purchasePrice;
	}

}
