package obvatia.bl.scan;

import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The ScanProcesses Class is responsible for scanning of Unique Items.
 */
@Service
@Scope("prototype")
public class ScanProcesses extends ScanProceduresHelper {

	//*****************************************************************************
	/** Processes a Repair Scan.
	 */
	public void processRepairScan(long uiID, ArrayList scanFlags,
			ArrayList repairs, boolean accept,
			boolean fromOutscanSortBatch,
			boolean createScan) throws ServerArchipelException, ScanException {
		UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);
		if (currentUniqueItem == null && getSession().isReconnected()) {
			throw new ScanException(res.getString("msgReconnectedTo")+" "+
					AppServer.getInstance().getHostName()+":"+
					AppServer.getInstance().getPortNumber()+
					". "+res.getString("msgScanAgain"));
		}
		boolean completeCheckConfirm;

		// One timestamp serves the last scan date, stay change date and issue date, so all three
		// agree.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		boolean scanByRoute = isScanByRoute();
		int deliveryDetermination = getDeliveryDetermination();
		Date currentDate = new Date(System.currentTimeMillis());
		boolean hasVariableServices = false;
		// If the module check fails, the error is handled and the scan continues as if the module
		// were absent.
		try {
			hasVariableServices = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(),
					"VARIABLESERVICES");
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// prepare the RepairHistory records; they are only stored when accept == true
		if (repairs != null) {
			Iterator i = repairs.iterator();
			RepairHistory rh;
			boolean insertOne = false;
			int repHistoryStatus = 0;
			while (i.hasNext()) {
				rh = (RepairHistory)i.next();
				// in case we need to update RepairHistory instead of inserting
				// RepairHistory, check the RepHistoryId
				long id =0;
				try{
					// get the id of an existing repairhistory of today
					String[] fieldNames={"REPAIRTYPE_ID","UNIQUEITEM_LINK_ID" ,
							"BUSINESSUNIT_ID" ,
							"TRUNC(REPAIRDATE)",
							"INVOICEHEADER_ID"};
					Object[] values={rh.getRepairType().getID(),currentUniqueItem.getID(),
							currentUniqueItem.getBusinessUnit().getID(),
							ABSUtil.getTruncSysdate(),//has to be the same as the repairhistory date
							null};
					id=HelperService.getIDByCode(
							"REPAIRHISTORY", "REPAIRHISTORY_ID" , 5,fieldNames, values);
					// An existing row of today is merged only when the plant has the
					// VARIABLESERVICES module. Otherwise entries without an ID are inserted as new
					// rows.
					if(  id!=0 && hasVariableServices ) {
						if (fromOutscanSortBatch)  {
							// Rows merged from an outscan sort batch keep their stored values plus
							// this scan's minutes, capped at 99, and always count one more piece.
							// For example, 70 stored minutes plus 40 scanned gives 99, not 110.
							rh.setID(id);
							// add the minutes and quantities to the existing row
							int minutes=rh.getMinutes();
							pdRepairHistory.loadInfo(rh);//load the values
							rh.setMinutes(rh.getMinutes()+minutes);
							//there should never be more than 99 minutes
							if(rh.getMinutes()>99) rh.setMinutes(99);

							rh.setQuantity(rh.getQuantity()+1);//always in variableservices quantity is +1
							rh.setDbFlag('U');
						}else {
							// An entry that already holds an ID is left alone. Only a new entry is
							// merged, adding the user's minutes and quantity without the 99-minute
							// cap.
							if (rh.getID()==-1 ){
								// the existing row will be updated with the quantity input by the user
								rh.setID(id);
								int minutes=rh.getMinutes();
								int quantity=rh.getQuantity();
								pdRepairHistory.loadInfo(rh);//load the values
								rh.setMinutes(rh.getMinutes()+minutes);
								rh.setQuantity(rh.getQuantity()+quantity);
								rh.setDbFlag('U');
							}
						}
					}
				}catch(ServerArchipelException ae){
					// ignored: no existing row to update
				}
				// Only entries still without an ID are built as inserts. Merged entries got the
				// existing ID above and keep flag U.
				if (rh.getID() == -1) {
					rh.setDbFlag('I');
					// no (valid) ID, so create new repairHistory with this key information
					// repairtype-ID and quantity have already been set
					rh.setBusinessUnit(currentUniqueItem.getBusinessUnit());
					if (currentUniqueItem instanceof UniqueItemPool) {
						rh.setUniqueItem(new UniqueItemPool(currentUniqueItem.getID()));
					}
					else {
						rh.setUniqueItem(new UniqueItemNonPool(currentUniqueItem.getID()));
					}
					if (currentUniqueItem.getCustomer() != null) {
						rh.setCustomer(new Customer(currentUniqueItem.getCustomer().getID()));
						// determine the repair charge setting of the customer only once
						if (!insertOne) {
							Customer cust = rh.getCustomer();
							pdCustomer.loadInfo(cust);
							if (currentUniqueItem.isCustomerOwned()) {
								repHistoryStatus = cust.getChargeRepairCog();
							}
							else {
								repHistoryStatus = cust.getChargeRepairs();
							}
							insertOne = true;
						}
					}
					else {
						rh.setCustomer(null);
					}
					boolean isDummyForPool = false;
					boolean hasWearerEmployment = false;
					if (currentUniqueItem instanceof UniqueItemNonPool) {
						UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool)currentUniqueItem;
						if (uniqueItemNonPool.getWearerEmployment() != null) {
							hasWearerEmployment = true;
							if (uniqueItemNonPool.getWearerEmployment().getWearer() != null)
								isDummyForPool = uniqueItemNonPool.getWearerEmployment().getWearer().isDummyForPool();
							if (!isDummyForPool) {
								rh.setWearerEmployment(new WearerEmployment(uniqueItemNonPool.getWearerEmployment().getID()));
								rh.setDistributionPoint(new DistributionPoint(uniqueItemNonPool.getWearerEmployment().getDistributionPoint().getID()));
							}
						}
						// Falls back to the last wearer employment link, so the history still
						// points at the former wearer. Without a link both fields stay empty.
						if (isDummyForPool || !hasWearerEmployment){ // dummy or no employment: use the last link
							if (uniqueItemNonPool.getLastWearerEmploymentLink() != null) {
								rh.setWearerEmployment(new WearerEmployment(uniqueItemNonPool.getLastWearerEmploymentLink().getID()));
								if (uniqueItemNonPool.getLastWearerEmploymentLink().getDistributionPoint()!=null)
									rh.setDistributionPoint(new DistributionPoint(uniqueItemNonPool.getLastWearerEmploymentLink().getDistributionPoint().getID()));
								else
									rh.setDistributionPoint(null);
							}
							else {
								rh.setWearerEmployment(null);
								rh.setDistributionPoint(null);
							}
						}
					}
					else {
						rh.setWearerEmployment(null);
					}
					// Pool is set when the wearer is a dummy for pool or no wearer employment
					// could be attached. For pool items that is always the case.
					if(!isDummyForPool)
						isDummyForPool= (rh.getWearerEmployment() == null) ? true : false;
					rh.setPool(isDummyForPool);
					// Pool items take their current distribution point, else the last linked one.
					if (currentUniqueItem instanceof UniqueItemPool) {
						UniqueItemPool uniqueItemPool = (UniqueItemPool)currentUniqueItem;
						if (uniqueItemPool.getDistributionPoint() != null) {
							rh.setDistributionPoint(new DistributionPoint(uniqueItemPool.getDistributionPoint().getID()));
						}
						else if (uniqueItemPool.getLastDistributionPointLink() != null) {
							rh.setDistributionPoint(new DistributionPoint(uniqueItemPool.getLastDistributionPointLink().getID()));
						}
						else {
							rh.setDistributionPoint(null);
						}
					}
					rh.setProduct(new Product(currentUniqueItem.getProduct().getID()));
					rh.setSupplier(currentUniqueItem.getProduct().getSupplier());
					// Customer charges
					rh.setStatus((repHistoryStatus <= 1) ? 1 : 0);
					rh.setQuantity(rh.getQuantity());
					// Quantity 0 is never stored; the same floor is applied again just before
					// create.
					if(rh.getQuantity()==0){// register at least quantity 1
						rh.setQuantity(1);
					}
				}
				// Set on every entry, including merged and deleted ones.
				rh.setCustomerOwned(currentUniqueItem.isCustomerOwned());
			}
		}
		//***** determine whether to ask CompletenessCheckConfirmations ***/
		// confirmation is needed when a flag outside the completeness check was answered with Y
		completeCheckConfirm = false;
		if (scanFlags != null && scanFlags.size() > 0) {
			Iterator i = scanFlags.iterator();
			ScanFlagVO sf;
			while (i.hasNext()) {
				sf = ScanFlagVO.extractVO(i.next());
				// A single flag outside the completeness check answered exactly "Y" is enough. The
				// planned delivery date is then cleared further down.
				if (!sf.isIncludeInCompletnessCheck() && "Y".equals(sf.getFlagResponse())) {
					completeCheckConfirm = true;
				}
			}
		}
		//**** store on uniqueitems and make scanrecords ****/
		int noRepairs = 0; // net number of repairs added by this scan
		// (used later for adjusting fields on uniqueitem).
		if (accept) {
			currentUniqueItem.setLastScanDate(timestamp);
			if (repairs != null && repairs.size()>0) {
				Iterator i = repairs.iterator();
				RepairHistory rh = null;
				while (i.hasNext()) {
					rh = (RepairHistory)i.next();
					// Deleted entries that were never stored (ID not above 0) are skipped. Each
					// stored one lowers the net count by one; for example, two inserts and one
					// delete add 1 to repairsTotal.
					if (rh.getDbFlag() == 'D') {
						if (rh.getID() > 0){
							if (noRepairs == 0)
								noRepairs = -1;
							else
								noRepairs--;
							pdRepairHistory.remove(rh.getID());
						}
					}
					else if (rh.getDbFlag() == 'U') {
						// Updates change no count because the repair already existed.
						pdRepairHistory.store(rh);
					}
					else if (rh.getDbFlag() == 'I') {
						noRepairs++;
						if(rh.getQuantity()==0){// register at least quantity 1
							rh.setQuantity(1);
						}
						pdRepairHistory.create(rh);
					}
				}
			}
			// adjust fields on uniqueitem and scanrecord
			currentUniqueItem.setRepairsTotal(currentUniqueItem.getRepairsTotal() + noRepairs);
		}
		// register in-control at Repair
		long repairStayID = AppServer.getInstance().getStayID(
				1, 32,
				getSession().getLocale());
		// The previous stay is overwritten only on entering repair, so repeated repair scans keep
		// the stay the item came from.
		if (currentUniqueItem.getStay().getID() != repairStayID) {
			currentUniqueItem.setPrevStay(currentUniqueItem.getStay());
			currentUniqueItem.setStayChangeDate(timestamp);
			currentUniqueItem.setStay(new Stay(repairStayID));
		}
		//***** set up scanrecord ****/
		Scan scan;
		// Accepted scans get transaction type 3 and rejected ones 0. Only type 3 triggers
		// undoOutscan after the scan is created.
		long transactionTypeID = accept ? 3L
				: 0L;
		scan = currentUniqueItem.makeScan(
				getSession().toUserSession(), transactionTypeID
		);
		scan.setIssueDate(new Date(timestamp.getTime()));
		scan.setDaysLate(0);
		scan.setReasonCode(null);
		// adjust repairs_this_issue
		if (accept && currentUniqueItem instanceof UniqueItemNonPool) {
			UniqueItemNonPool uinp = (UniqueItemNonPool)currentUniqueItem;
			uinp.setRepairsThisIssue(uinp.getRepairsThisIssue()+noRepairs);
		}

		/**** determine routing (for ORPacks or SoilPro) ***/
		if(accept){
			if (scanByRoute) {
				// Routing runs only for accepted scans with scan-by-route and a stored route (ID
				// above 0).
				if ( (currentUniqueItem.getUniqueItemRoute()!=null) && (currentUniqueItem.getUniqueItemRoute().getID() > 0)){
					pdUniqueItemRoute.createOrStoreInscan(currentUniqueItem.getUniqueItemRoute());
					Customer customer = null;
					long param_delpoint_id=-1;
					long param_department_id=-1;
					// Customer and delivery point come from the current distribution point, then
					// the last distribution point link, then the related customer. A customer
					// found through the related customer leaves both IDs at -1.
					if (currentUniqueItem instanceof UniqueItemPool) {
						if(((UniqueItemPool)currentUniqueItem).getDistributionPoint()!=null){
							pdDistributionPoint.loadRelatedInfo(
									((UniqueItemPool)currentUniqueItem).getDistributionPoint());
							customer = ((UniqueItemPool)currentUniqueItem).getDistributionPoint().
									getDepartment().getCustomer();
							param_delpoint_id= ((UniqueItemPool)currentUniqueItem).getDistributionPoint().getDeliveryPoint().getID();
							param_department_id= ((UniqueItemPool)currentUniqueItem).getDistributionPoint().getDepartment().getID();
						} else if(((UniqueItemPool)currentUniqueItem).
								getLastDistributionPointLink() != null){
							// The link is filled in so it carries the number, description,
							// department and customer of the loaded distribution point.
							DistributionPoint dip =
									new DistributionPoint(((UniqueItemPool)currentUniqueItem).getLastDistributionPointLink().getID());
							pdDistributionPoint.loadRelatedInfo(dip);
							((UniqueItemPool)currentUniqueItem).getLastDistributionPointLink().setDistributionPointNumber(dip.getDistributionPointNumber());
							((UniqueItemPool)currentUniqueItem).getLastDistributionPointLink().setDescription(dip.getDescription());
							DepartmentLink dept = new DepartmentLink(dip.getDepartment().getID());
							dept.setDepartmentNumber(dip.getDepartment().getNumber());
							dept.setDescription(dip.getDepartment().getDescription());
							customer=dip.getDepartment().getCustomer();
							CustomerLink cust = new CustomerLink(dip.getDepartment().getCustomer().getID());
							cust.setCustomerNumber(dip.getDepartment().getCustomer().getNumber());
							cust.setName(dip.getDepartment().getCustomer().getName());
							dept.setCustomerLink(cust);
							((UniqueItemPool)currentUniqueItem).getLastDistributionPointLink().setDepartmentLink(dept);
							param_delpoint_id= dip.getDeliveryPoint().getID();
							param_department_id= dept.getID();
						} else if(((UniqueItemPool)currentUniqueItem).getRelatedCustomer() != null) {
							customer= ((UniqueItemPool)currentUniqueItem).getRelatedCustomer();
							customer =pdCustomer.getCustomerMinimalInfo(customer.getID());
							((UniqueItemPool)currentUniqueItem).setRelatedCustomer(customer);
						} else {
							customer = null;
						}
					}
					else if (currentUniqueItem instanceof UniqueItemNonPool){
						if(((UniqueItemNonPool)currentUniqueItem).getWearerEmployment()!=null)
							pdWearerEmployment.loadRelatedInfo(((UniqueItemNonPool)currentUniqueItem).getWearerEmployment());
						customer = currentUniqueItem.getCustomer();
						param_delpoint_id= ((UniqueItemNonPool)currentUniqueItem).getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID();
						param_department_id= currentUniqueItem.getDepartment().getID();
					}
					// ORPacks or SOILPro
					if (deliveryDetermination == 1) {
						if (currentUniqueItem.getBusinessUnit().getPlant() == null)
							pdBusinessUnit.load(currentUniqueItem.getBusinessUnit());
						long param_plant_id= currentUniqueItem.getBusinessUnit().getPlant().getID();
						long param_customer_id = (customer != null) ? customer.getID() : -1;
						int param_typeofmerch = currentUniqueItem.getProduct().getTypeOfMerchandise();
						Date param_date = currentDate;
						ProductListPerCustomer plpc = null;
						UniqueORPack uniqueORPack = pdProductORPack.isORPackContents(
								currentUniqueItem.getID(), true);
						// For ORPack contents the plant comes from the processing BU of the
						// product group. The product list entry comes from the pack's product
						// rather than the item's.
						if (uniqueORPack != null) {
							// ORPacks (no pool indicator)
							pdUniqueORPack.load(uniqueORPack);
							// determine the correct BU, with preference for the processing BU
							BusinessUnit bu = pdProduct.getProcessingBUByProductGroup(
									currentUniqueItem.getProduct().getID(), (customer != null) ? customer.getID() : -1
							);
							// Need to load BU's info in order to retrieve the plant
							pdBusinessUnit.loadInfoAndPlant(bu);
							param_plant_id= bu.getPlant().getID();
							//get plpc for the ORPack product
							plpc = pdProductListPerCustomer.getProductListPerCustomer(
									null,
									currentUniqueItem.getCustomer().getID(),
									uniqueORPack.getProduct().getID(),
									uniqueORPack.getSizeDefinition().getID(),
									uniqueORPack.getFinishingMethod().getID());
						}
						else {
							// UniqueItem is E-trol,
							//or unique item is soil
							if (currentUniqueItem.getPoolItem() == 3) {
								//get plpc for soil products
								plpc = pdProductListPerCustomer.getProductListPerCustomer(
										null,
										currentUniqueItem.getCustomer().getID(),
										currentUniqueItem.getProduct().getID(),
										currentUniqueItem.getSizeDefinition().getID(),
										currentUniqueItem.getFinishingMethod().getID());
							}
							else { // all other UI
								//get plpc for eTrollUniqueItems
								plpc = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(
										new Date(System.currentTimeMillis()), currentUniqueItem, -1, false, true);
							}
						}
						// Without a product list entry for the customer the scan is refused.
						if (plpc == null) {
							throw new ScanException(res.getString("msgScanNoPLPC"));
						}
						long param_plpc_id= plpc.getID();
						UniqueItemRoute uniqueitemroute ;
						long param_distributionpoint_id =currentUniqueItem.getDistributionPointID();
						String param_log = "N";

						if (currentUniqueItem.getUniqueItemRoute() == null) {
							uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteSoil(
									param_plant_id, param_customer_id, param_delpoint_id, param_department_id,
									param_typeofmerch, param_date, param_plpc_id, param_distributionpoint_id, param_log);
							// log when no planned out date could be determined
							if (uniqueitemroute.getPlannedOutDate() == null) {
								applicationAccessService.logNoPackdeterminedelivery(
										getSession(),
										"NOPACKDETERMDELIVERY",
										Thread.currentThread().getStackTrace()[1], currentUniqueItem);
							}
							// Fill in the record in UniqueItemRoute
							if (currentUniqueItem instanceof UniqueItemPool) {
								// pool items dont have a planned out date in routing
								currentUniqueItem.getUniqueItemRoute().setLastInRoute(uniqueitemroute.getLastInRoute());
								currentUniqueItem.getUniqueItemRoute().setLastInStop(uniqueitemroute.getLastInStop());
								currentUniqueItem.getUniqueItemRoute().setLastInDate(uniqueitemroute.getLastInDate());
							}
							else {
								// personal uniqueItem
								currentUniqueItem.getUniqueItemRoute().setLastInRoute(uniqueitemroute.getLastInRoute());
								currentUniqueItem.getUniqueItemRoute().setLastInStop(uniqueitemroute.getLastInStop());
								currentUniqueItem.getUniqueItemRoute().setLastInDate(uniqueitemroute.getLastInDate());
								currentUniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
								currentUniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueitemroute.getPlannedOutStop());
								currentUniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueitemroute.getPlannedOutRoute());
							}
							pdUniqueItemRoute.create(currentUniqueItem.getUniqueItemRoute());
						}
						else if (currentUniqueItem.getUniqueItemRoute().getPlannedOutDate() == null
								&& !(currentUniqueItem instanceof UniqueItemPool)) {
							// personal uniqueItems
							// planned out Route and Stop are filled, but there is no planned out date
							Date lastOutDate = currentUniqueItem.getUniqueItemRoute().getLastOutDate();
							// A last out date of today or later is reused as the planned out date.
							// An older or missing one triggers a new determination.
							if (lastOutDate != null
									&& ABSUtil.compareSQLDates(lastOutDate, currentDate) >= 0 ) {
								currentUniqueItem.getUniqueItemRoute().setPlannedOutDate(currentUniqueItem.getUniqueItemRoute().getLastOutDate());
								currentUniqueItem.getUniqueItemRoute().setPlannedOutStop(currentUniqueItem.getUniqueItemRoute().getLastOutStop());
								currentUniqueItem.getUniqueItemRoute().setPlannedOutRoute(currentUniqueItem.getUniqueItemRoute().getLastOutRoute());
							}
							else {
								// last out date is null or older than now:
								// determine the planned out date
								uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteSoil(
										param_plant_id, param_customer_id, param_delpoint_id, param_department_id,
										param_typeofmerch, param_date, param_plpc_id, param_distributionpoint_id, param_log);
								currentUniqueItem.getUniqueItemRoute().setLastInRoute(uniqueitemroute.getLastInRoute());
								currentUniqueItem.getUniqueItemRoute().setLastInStop(uniqueitemroute.getLastInStop());
								currentUniqueItem.getUniqueItemRoute().setLastInDate(uniqueitemroute.getLastInDate());
								currentUniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
								currentUniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueitemroute.getPlannedOutStop());
								currentUniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueitemroute.getPlannedOutRoute());
							}
							pdUniqueItemRoute.store(currentUniqueItem.getUniqueItemRoute());
						}
						else if (currentUniqueItem.getUniqueItemRoute() != null
								// uniqueItemRoute is in the table
								&& currentUniqueItem.getUniqueItemRoute().getPlannedOutDate() != null
								&& currentUniqueItem.getUniqueItemRoute().getPlannedOutDate().before(currentDate)
								&&  !(currentUniqueItem instanceof UniqueItemPool) ) {
							// According to uniqueItemRoute the planned out date is older than now
							// Determine the next planned out date
							uniqueitemroute = pdUniqueItemRoute.determineDeliveryDateRouteClean(
									param_plant_id, param_customer_id, param_delpoint_id, param_department_id,
									param_typeofmerch, param_date, param_plpc_id, param_distributionpoint_id, param_log, false);
							currentUniqueItem.getUniqueItemRoute().setPlannedOutDate(uniqueitemroute.getPlannedOutDate());
							currentUniqueItem.getUniqueItemRoute().setPlannedOutStop(uniqueitemroute.getPlannedOutStop());
							currentUniqueItem.getUniqueItemRoute().setPlannedOutRoute(uniqueitemroute.getPlannedOutRoute());
							pdUniqueItemRoute.createOrStoreInscan(currentUniqueItem.getUniqueItemRoute());
						}
					}
					// The planned delivery date mirrors the route's planned out date here, even
					// when that is null.
					currentUniqueItem.setPlannedDeliveryDate(currentUniqueItem.getUniqueItemRoute().getPlannedOutDate());
					// Fill in record and calculate Routecontrol record
					scan.setRoute(currentUniqueItem.getUniqueItemRoute().getPlannedOutRoute());
					Plant routePlant = null;
					// A route plant is passed only when internal processing BU checking is on and
					// the item is not soil. Otherwise createRouteControl gets null.
					if (checkForInternalProcessingBU && currentUniqueItem.getPoolItem() != 3 ) {
						if (currentUniqueItem.getBusinessUnit().getPlant() != null
								&& currentUniqueItem.getBusinessUnit().getPlant().getID() > 0) {
							routePlant = currentUniqueItem.getBusinessUnit().getPlant();
						}
						else {
							long idPlant = pdPlant.getPlantForBusinessUnit(currentUniqueItem.getBusinessUnit().getID());
							routePlant = new Plant(idPlant);
						}
					}
					createRouteControl(
							currentUniqueItem.getUniqueItemRoute().getPlannedOutRoute(),
							currentUniqueItem.getUniqueItemRoute().getPlannedOutDate(), routePlant
					);
				}
			}
			else {
				// if there is no plannedDeliveryDate
				// set it equal to the planned out date of the uniqueItemRoute (if exist)
				if(currentUniqueItem.getPlannedDeliveryDate()==null && currentUniqueItem.getUniqueItemRoute()!=null) {
					currentUniqueItem.setPlannedDeliveryDate( currentUniqueItem.getUniqueItemRoute().getPlannedOutDate() );
				}
			}
			// no further costs for ORPacks
			if (currentUniqueItem.getPoolItem() == 3 ||
					(pdProductORPack.isORPackContents(currentUniqueItem.getID()))!=null) {
				registerInscanORPack(currentUniqueItem,3);
				Transaction.commit();
				return;
			}

			// Remove planned delivery date because of CompletenessCheck-problems
			if (completeCheckConfirm) {
				currentUniqueItem.setPlannedDeliveryDate(null);
			}
		} // endif (accept)
		// Also stored for rejected scans, which still move the item to the repair stay.
		pdUniqueItem.storeInfo(currentUniqueItem);
		if (accept && currentUniqueItem instanceof UniqueItemNonPool) {
			// adjust field repairs_thisissue
			pdUniqueItemNonPool.storeInfo((UniqueItemNonPool)currentUniqueItem);
		}
		if (accept) {
			getFlagsForMultipleDialogs();
			/**** update flags and repairpointers ***/
			buildFlagsList(currentUniqueItem,flagOptionsPerDialog.get("RepairScan"));
			Flag flagRepairPointer = getAutomaticFlag(3);
			// update AllFlags-List and sort repair pointer behavior
			updateFlagsList(currentUniqueItem, scanFlags, flagOptionsPerDialog.get("RepairScan"),
					flagRepairPointer);
			// A copy, so removing the repair pointer flag does not change the item's own list.
			ArrayList scanFlagsToBeUpdated = (ArrayList)
					currentUniqueItem.getAllUniqueItemFlags().clone();
			// repair pointers contained in the scanned repairs
			ArrayList<RepairHistory> repairPointersToBeDeleted = new ArrayList<RepairHistory>();

			// Repair pointers
			// only delete repair pointer if the comming List does not contain all the repairPointers
			int noOfRepairPointers = pdUniqueItem.getNoOfRepairPointers(currentUniqueItem.getID(),
					(flagRepairPointer != null) ? flagRepairPointer.getID()
							: -1);
			if (repairs != null && repairs.size() > 0) {
				Iterator i = repairs.iterator();
				while (i.hasNext()) {
					RepairHistory rh = (RepairHistory)i.next();
					if (rh.getIsRepairPointer())
						repairPointersToBeDeleted.add(rh);
				}
			}
			// When the stored repair pointers and those in this scan differ in number, the repair
			// pointer flag is left out of the stored flags.
			if (noOfRepairPointers != repairPointersToBeDeleted.size() && flagRepairPointer != null
					&& scanFlagsToBeUpdated != null && scanFlagsToBeUpdated.contains(flagRepairPointer))
				scanFlagsToBeUpdated.remove(flagRepairPointer);
			// Equal counts keep the item's flag list as it is and drop the deletion list. The
			// branch below then clears the item's remaining repair pointers instead.
			if (repairPointersToBeDeleted != null &&
					noOfRepairPointers == repairPointersToBeDeleted.size()) {
				scanFlagsToBeUpdated = currentUniqueItem.getAllUniqueItemFlags();
				// the scanFlagsToBeUpdated is in this case the same Flag list as it is
				// now, we only want to delete the unselected repair pointer,
				// by updating the flag table
				repairPointersToBeDeleted = null;
			}
			/**** check if max-repairs flag must be set: ***/
			long flagMaxRepairsID = pdAutomaticFlag.getFlagIDForEventType(27);
			// The max-repairs flag is considered only when an automatic flag is configured for
			// that event.
			if (flagMaxRepairsID > 0) {
				Flag flagMaxRepairs = new Flag(flagMaxRepairsID);
				pdFlag.load(flagMaxRepairs);
				scanFlagsToBeUpdated = setAutomaticFlagWhenMaxRepairsReached(currentUniqueItem, scanFlagsToBeUpdated,
						flagMaxRepairs);
			}
			pdUniqueItemFlag.storeAll(currentUniqueItem.getID(), scanFlagsToBeUpdated);

			ArrayList repPoint = currentUniqueItem.getAllRepairPointers();
			if ((repairPointersToBeDeleted != null) && (repairPointersToBeDeleted.size() > 0)) {
				pdUniqueItem.updateRepairPointers(currentUniqueItem.getID(),
						flagRepairPointer.getID(), null, repairPointersToBeDeleted);
			}
			// otherwise clear the remaining repair pointers of the unique item
			else if ((repPoint != null) && (repPoint.size() > 0)) {
				pdUniqueItem.updateRepairPointers(currentUniqueItem.getID(),
						flagRepairPointer.getID(), new ArrayList());
			}

			// set end date on temporary rent stops
			contractService.setTemporaryRentStopEndDate(currentUniqueItem, currentDate);

		}
		// Flags are attached to the scan even when it is not accepted.
		scan.setAllFlags(scanFlags);

		// Without createScan the item is updated but no scan record is written.
		if (createScan) {
			pdScan.create(scan);
			if (transactionTypeID == 3L) {
				undoOutscan(currentUniqueItem, transactionTypeID);
			}
		}
	} // end processRepairScan

}
