package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SortingColor;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.cache.CacheManager;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDShipmentListLine;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.scan.IPDBatchJob;
import obvatia.dal.scan.IPDBatchJobContent;
import obvatia.dal.scan.IPDCustomerProcessList;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each run its own instance. This matters because the object keeps per-run
 * state in fields: session, lastPN, errorsAdded and the request parameters.
 */
@Service
@Scope("prototype")
public class DeliveryNoteProcessing implements MethodObject {

	// --- Fields ---

	private Session session = AppServer.getCurrentSession();

	// --- Injected Services ---

	private DeliveryService deliveryService;
	private ContractService contractService;

	// --- Request Parameters ---

	private boolean fromBatchDeliveryNote;
	private String dialogCode;
	private boolean startedFromScansAndCounts;

	// --- Persistence Delegates ---

	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDPackingNoteContainer pdPackingNoteContainer;
	private IPDDeliveryVariations pdDeliveryVariations;
	private IPDRouteControl pdRouteControl;
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private IPDStandardDelivery pdStandardDelivery;
	private IPDDepartment pdDepartment;
	private IPDDeliveryScan pdDeliveryScan;
	private IPDRoute pdRoute;
	private IPDPlantDepartment pdPlantDepartment;
	private IPDStop pdStop;
	private IPDCustomerProcessList pdCustomerProcessList;
	private IPDBatchJobContent pdBatchJobContent;
	private IPDWorkstation pdWorkstation;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDShipmentListLine pdShipmentListLine;
	private IPDBatchJob pdBatchJob;

	// --- Other Fields ---

	private ABSResourceBundle res;
	/**
	 * The packing note last handled by processDeliveryScans. It is cleared before and after each
	 * customer's scans, so the loan handling never reads a note left over from another customer.
	 */
	private PackingNote lastPN = null;
	/**
	 * Set when a finalized packing note has been added to the result list. It is reset at the end
	 * of the run because the instance may be reused.
	 */
	private boolean errorsAdded = false;

/*
Create delivery notes and/or packing lists for the given selection.

deliveryScans -
delivery scans that are processed for the dialog "OutscanDeliveryLot" (for this dialog no delivery scans are loaded per distribution point);
must be consistent with the other parameters.

 */

	public ArrayList generateDeliveryNotesFromDeliveryScans(ProxyCallbackProgressListenerWithLogger proxyPL, long employeeID,
		ArrayList routeControls, ArrayList customers, ArrayList departments, ArrayList distributionPoints, Date deliveryDate, long processingPlantDepartmentID, BatchJobContent bjc,
		boolean showallOutscanSort, long processBU, long internalBusinessUnitId, long internalPlantDepartmentId, HashMap<Long, ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed,
		int deliveryDateSelectionMode, boolean finalizePackingNotes, int plantDepartmentSelection, Date deliveryScansReferenceDate, HashMap<Long,
			HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerAndRouteControlId, long garmentBatchID, ArrayList shipmentListIDs, int noOfColli, ArrayList<DeliveryScan> deliveryScans)
			throws ServerArchipelException, Exception {

		// ScanProcedures is initialized here and passed down to processDeliveryScans. It is also
		// used at the end to release sorting colors.
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);

		scanProcedures.initialize(null);

		// The return list is mixed. It holds error message strings and finalized PackingNote
		// objects, and later steps tell them apart with instanceof.
		ArrayList errors = new ArrayList();

		// Caching starts before the try block, and the finally block always stops it, including on
		// the early returns.
		Transaction.startCaching(CacheManager.BATCHDELIVERYNOTES);

		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

		try {

			boolean scanByRoute = false;

			try {

				// system setting SCANBYROUTE of the plant:

				scanByRoute = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SCANBYROUTE");

				} catch (Exception ex) {

					// If the setting cannot be read, the run goes on as if scanning is not done by
					// route. The failure is only logged.
					scanByRoute = false;

					ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_getting1") + " " + "SCANBYROUTE" + " " + res.getString("systemsetting_"));

				}

			if (proxyPL!=null) {

				proxyPL.setMessage("(" + (finalizePackingNotes ? res.getString("msgFinalizePackingNote3") : res.getString("msgFinalizePackingNote4")) + ") " + res.getString("msgRetrieveDeliveryScans") + "...");

			}

			// shipment managements:

			List<Long> shipmentListLineIDs = null;

			if (shipmentListIDs!=null && !shipmentListIDs.isEmpty()) {

				// shipment list lines of all departments are loaded once:

				shipmentListLineIDs = pdShipmentListLine.getShipmentListLineListFromShipmentListWorkOrderLine(shipmentListIDs);

			}

			PlantDepartment plantDepartment = null;

			// An explicit processing plant department wins. Otherwise the department comes from
			// the workstation, or as a last resort from the plant.
			if (processingPlantDepartmentID>0) {

				plantDepartment = new PlantDepartment(processingPlantDepartmentID);

			} else {

				try {

					Workstation ws = (Workstation) pdWorkstation.getWorkstation(session.getWorkstationCode(), false);

					plantDepartment = ws.getPlantDepartment();

					// no plant department at the workstation: take the first plant department of the plant:

					if (plantDepartment==null) {

						// plant of the current business unit:

						long plantId = session.getCurrentBusinessUnit().getPlant().getID();

						// With a business unit to process, its plant replaces the session's plant.
						// If the lookup fails, the error is only logged and the session's plant is
						// kept.
						if (processBU>0) {

							try {

								// plant of the business unit to process:

								plantId = ((Long) HelperService.getObjectByCode("BUSINESSUNIT", "PLANT_ID", 1, new String[]{"BUSINESSUNIT_ID"}, new Object[] {processBU})).longValue();

							} catch (Exception ex) {

								ExceptionHandlerServer.handleWithLogOnly(ex, "");

							}

						}

						ArrayList a = pdPlantDepartment.loadAll(plantId);

						// A plant without any plant department ends the run. The error message is
						// returned and no notes are created.
						if (a==null || a.size()==0) {

							if (proxyPL!=null) {

								proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage4"));

							}

							errors.add(res.getString(" proxyPL_ErrorMessage4"));

							return errors;

						}

						Iterator ita = a.iterator();

						// Only the first plant department returned by loadAll is used.
						if (ita.hasNext()) {

							plantDepartment = (PlantDepartment) ita.next();

						}

					}

				} catch (Exception ex) {

					if (proxyPL!=null) {

						proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage5"));

						proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage6") + " " + ex.getMessage());

					}

					errors.add(res.getString(" proxyPL_ErrorMessage5"));

					errors.add(res.getString(" proxyPL_ErrorMessage6") + " " + ex.getMessage());

					return errors;

				}

			}

			Iterator itRC = routeControls.iterator();
			if (routeControls!=null && routeControls.size()>0 && proxyPL!=null) {
			    proxyPL.setNoOfUnitsBar(routeControls.size());
			}

			boolean ret = false;

			Iterator itCust = null;

			RouteControl rcOrig = null;

			long routeControlID = -1;

			RouteControl rc = null;

			SelectionCriteria sc = new SelectionCriteria();
			// For TSPacking, the selection criteria carry a TSPacking condition into every
			// delivery scan query.
			if (dialogCode!=null && dialogCode.equals("TSPacking")) {
	           	sc.addCondition("TSPacking", -1,  null, -1);
	        }

			// For TSPacking the loop body runs even when there are no route controls. In that case
			// the customers list is used, and the break at the end of the body limits the loop to
			// one pass.
			while (itRC.hasNext() || (dialogCode!=null && dialogCode.equals("TSPacking"))) {

				if (itRC.hasNext()) {

					rcOrig = (RouteControl) itRC.next();

					routeControlID = rcOrig.getID();

					// reload the route control together with its route:

					if (routeControlID>0) {

						rc = new RouteControl(routeControlID);

						pdRouteControl.loadInfo(rc);

						pdRoute.loadInfo(rc.getRoute());

						if (proxyPL!=null) {

							proxyPL.setMessage("   ");

							proxyPL.setMessage(res.getString("msgRoute") + " " + rc.getRoute().getRouteNumber());

							proxyPL.setMessage(res.getString("msgRetrieveDeliveryScans"));

						}

					}

				// A route control's own customer list takes precedence. The customers parameter is
				// used only when that list is empty.
				itCust = rcOrig.getCustomerIDList().size()>0? rcOrig.getCustomerIDList().iterator() : customers.iterator();

				} else {

					itCust = customers.iterator();

				}

				CustomerLink cust = null;
				boolean deliveryDateWasNull = false;
				Date nextDeliveryDate=null;
				while (itCust.hasNext()) {
				    cust = (CustomerLink) itCust.next();
				    long customerID = cust.getID();
					boolean processCustomer = true;

					// A null delivery date, or the maximum date, means "next delivery date". It is
					// then worked out per customer and reset after that customer.
					if(deliveryDate==null || ABSUtil.fromDateToLong(deliveryDate)==ABSUtil.fromDateToLong(ABSUtil.getABSMaxDate())){
						deliveryDateWasNull=true;
	                    deliveryDate = contractService.getNextDeliveryDateWithinTrans(nextDeliveryDate, customerID, -1, 2, true, false, 0L, -2);
					}
					if(fromBatchDeliveryNote && customerID>-1){
						try {
							if(deliveryDate == null || deliveryDate.equals(ABSUtil.getABSMaxDate())){
								deliveryDateWasNull = true;
								deliveryDate = contractService.getNextDeliveryDateWithinTrans(deliveryDate, customerID, -1, 2, true, false, 0L, -2);
							}
							// A customer who was not visited is still processed if a stop exists
							// for that customer on the delivery date.
							boolean custVisited = deliverySchemeProcedures.isCustomerVisitedOrHasMovedInStop(deliveryDate, customerID, true);
							if(!custVisited){
								processCustomer = pdStop.getStopForCustomerForDate(customerID, deliveryDate, false) != null;
							}
							// The not-visited warning and the skip apply only when the date was
							// derived, the customer was not visited, and the route control's plant
							// number equals the customer ID.
							if((!processCustomer || !scanByRoute) && !custVisited && deliveryDateWasNull && rcOrig!=null && rcOrig.getDTOPlant()!=null
									&& rcOrig.getDTOPlant().getNumber()==customerID){
								if(proxyPL!=null){
									proxyPL.setMessage(res.getString("Warning_Mgs") + ": " + res.getString("msgCustomer2") + " "  + cust.getCustomerNumber()
										+ " " + res.getString("msgNotVisited")
										+ " " + res.getString("msgOnDate") + deliveryDate.toString());
								}
								processCustomer = false;
							}
						} catch(ProcessCancelledException ex){
							if(proxyPL!=null){
								proxyPL.setErrorMessage(res.getString(" proxyPL_ErrorMessage6") + " " +  res.getString("msgNoDeliveryDate") + cust.getCustomerNumber() + ">");
							}
							errors.add(res.getString(" proxyPL_ErrorMessage6") + " " +  res.getString("msgNoDeliveryDate") + cust.getCustomerNumber() + ">");
							processCustomer = false;
						}
					}

					// Tracks, per department, the distribution points whose scans are already
					// loaded, so that scans of one customer are not loaded twice.
					HashMap<Long, ArrayList<Long>> departmentsCheckedForDelVars = new HashMap();

					if (processCustomer) {

						ArrayList scans = new ArrayList();

						Iterator it = departments.iterator();
						ArrayList loanVariationLines = new ArrayList();
						while (it.hasNext()) {

							long departmentID = ((DepartmentLink) it.next()).getID();

							boolean calledFromScansAndCountsDialog = "ComplenenessCheckScansAndCounts".equals(dialogCode);

							boolean calledFromBatchDNDialog = "BatchDeliveryNote".equals(dialogCode);

							boolean calledFromOutscanDialog = "OutScan".equals(dialogCode);

							// delivery points to process for this route control and customer (may be null):

							ArrayList<Long> deliveryPoints = null;

							boolean useRouteDateOnly = false;

							// When delivery points are given per route control, only the route
							// date is used for selecting scans. The delivery points for this
							// customer may still be null.
							if (deliveryPointsPerCustomerAndRouteControlId!=null && routeControlID>0) {

								useRouteDateOnly = true;

								HashMap<Long, ArrayList<Long>> deliveryPointsPerCustomerId = deliveryPointsPerCustomerAndRouteControlId.get(routeControlID);

								deliveryPoints = deliveryPointsPerCustomerId!=null ? deliveryPointsPerCustomerId.get(customerID) : null;

							}

							// retreive scans for each distribution point of current department:

							ArrayList scans2 = new ArrayList();

							// distribution points from department for which scans are already loaded:

							ArrayList<Long> distrPointsCheckedForDelVars = new ArrayList();

							Iterator itDisp = distributionPoints.iterator();

							long distributionPointID = -1;

							// The department's list from the map is reused, so distribution points
							// added now also count for later iterations.
							if (departmentsCheckedForDelVars.containsKey(departmentID))

								distrPointsCheckedForDelVars = departmentsCheckedForDelVars.get(departmentID);

							while(itDisp.hasNext()){
								DistributionPointLink dispIter=(DistributionPointLink)itDisp.next();
								distributionPointID = dispIter.getID();

								// skip distribution points that are not of the current department:
								if (departmentID!=-1 && distributionPointID!=-1){
									DepartmentLink dispDepartment = dispIter.getDepartmentLink();

									if (dispDepartment==null) {
										// department not loaded: log it and continue with the next distribution point

										String msgError = (res.getString("msgGeneratePNDepartmentNotLoaded01") + " " + dispIter.getDistributionPointNumber() +
											" | " + dispIter.getDescription() + " " +
											res.getString("msgGeneratePNDepartmentNotLoaded02"));

										StringBuilder sbStackTrace = new StringBuilder();

										StackTraceElement[] stElements = Thread.currentThread().getStackTrace();

										// Starting at index 1 leaves out the getStackTrace frame
										// itself. The first frame written is labeled "Stack
										// trace:".
										for (int i=1; i<stElements.length ;) {

											sbStackTrace.append("\n\t" + ((i==1) ? "Stack trace: " : "at ") + stElements[i++]);

										}

										ExceptionHandlerServer.addToLog(Calendar.getInstance().getTime()

											+ " " + "GenerateDeliveryNotes process has been affected by: " + msgError

											+ sbStackTrace

											, false);

										continue;

									} else if (dispDepartment.getID()!=departmentID) {

										// distribution point not for the current department:

										continue;

									}

								}

								// shipment overview:

								SelectionCriteria.ConditionObject shipmentListLineIDsCondition = sc.getConditionForField("shipmentlistline_id");

								// The shipment list line condition is removed first, so each
								// distribution point's query carries only its own lines, not those
								// of the previous point.
								if(shipmentListLineIDsCondition!=null) {

									sc.removeCondition(shipmentListLineIDsCondition);

								}

								if (shipmentListLineIDs!=null && !shipmentListLineIDs.isEmpty()) {

									// shipment list line for department:

									List<Long> shipmentListLines = pdShipmentListLine.getShipmentListLineForDepartment(shipmentListLineIDs, departmentID, distributionPointID);

									sc.addCondition("shipmentlistline_id", 1, shipmentListLines, 9);

								}

								boolean fromOSB = false;

								// Scans count as coming from OSB only when the batch job content
								// has a persisted batch job, meaning an ID above 0.
								if(bjc!=null){

									if(bjc.getBatchJob()!=null){

										if(bjc.getBatchJob().getID()>0){

											fromOSB = true;

										}

									}

								}

								// Scans are loaded once per distribution point within a
								// department, however often the point appears.
								if(!distrPointsCheckedForDelVars.contains(distributionPointID)){

									try {

										// The scans reference date defaults to the delivery date.
										Date referenceDate = (deliveryScansReferenceDate==null ? deliveryDate : deliveryScansReferenceDate);

										ArrayList scans3 = new ArrayList();

										// For OutscanDeliveryLot no scans are queried. The
										// deliveryScans parameter supplies them once all
										// departments have been looped.
										if (!"OutscanDeliveryLot".equals(dialogCode)) {

											scans3 = pdDeliveryScan.getDeliveryScansForDeliveryNote(processBU>0? processBU : session.getCurrentBusinessUnit().getID(),
													customerID, departmentID, distributionPointID,
													routeControlID, processingPlantDepartmentID, calledFromScansAndCountsDialog, calledFromBatchDNDialog, calledFromOutscanDialog, -1, bjc!=null, referenceDate, internalBusinessUnitId, internalPlantDepartmentId, plantDepartmentSelection, deliveryDateSelectionMode, deliveryPoints, useRouteDateOnly, garmentBatchID, sc, fromOSB, -1);

										}

										scans2.addAll(scans3);

										distrPointsCheckedForDelVars.add(distributionPointID);

									} catch (ResourceBusyException rbe) {

										if (proxyPL!=null) {

											proxyPL.setErrorMessage(res.getString("AnotherUserGeneratesDeliveryNotes"));

										}

										errors.add(res.getString("AnotherUserGeneratesDeliveryNotes"));

										return errors;

									}

								}

							}

							// update map with current distribution points checked for current department:

							departmentsCheckedForDelVars.put(departmentID, distrPointsCheckedForDelVars);

							// add standard delivery and delivery variation lines as delivery scans:

							if (showallOutscanSort) {

								ArrayList standardLines = pdStandardDelivery.getAllStandardDeliveryScansForOutscanSort(deliveryDate, customerID, departmentID,
												processingPlantDepartmentID, session.getCurrentBusinessUnit().getID());

								addListDeliveryScans(scans2, standardLines);

								ArrayList variationLines = pdDeliveryVariations.getAllDeliveryVariationScansForOutscanSort(deliveryDate, customerID, departmentID,
										calledFromScansAndCountsDialog, processBU>0? processBU : session.getCurrentBusinessUnit().getID(),
										processingPlantDepartmentID, internalBusinessUnitId, internalPlantDepartmentId);
								addListDeliveryScans(scans2, variationLines);
								// Loan delivery variation lines are kept so they can be booked
								// after the packing notes have been generated.
								for (int i =0; i< variationLines.size(); i++){
									DeliveryScan varScan =  (DeliveryScan)variationLines.get(i);
									if(varScan.isDeliveryvariationForLoan()){
										loanVariationLines.add(varScan);
									}
								}

							}

							if (scans2!=null && scans2.size()>0)

								scans.addAll(scans2);

						}

						if ("OutscanDeliveryLot".equals(dialogCode)){
							scans.addAll(deliveryScans);
						}

						if (scans.size()>0) {

							// generate packing notes if there are delivery scans:

							lastPN = null;

							if (scans!=null) {

								// Scans are sorted before processing. processDeliveryScans
								// receives them in comparator order.
								Collections.sort(scans, new MyDeliveryScanComparator());

							}

							// The call stands before "|| ret", so it runs for every customer. ret
							// becomes true once any call returns true.
							ret = processDeliveryScans(scans, proxyPL, employeeID, deliveryDate, plantDepartment, rc, processingPlantDepartmentID, bjc, errors, true, showallOutscanSort, processBU,

								internalBusinessUnitId, finalizePackingNotes, internalPlantDepartmentId, noOfColli, scanProcedures) || ret;
							for(int i=0;i<loanVariationLines.size();i++){
								DeliveryScan varScan =  (DeliveryScan)loanVariationLines.get(i);
								// The fulfilled quantity is read from lastPN, as left by the
								// processDeliveryScans call above.
								int fullFilledQty = (int) this.getPackingNoteLineFullfilledQty(lastPN, varScan);
								if(varScan.isDeliveryvariationForLoan()){
									DeliveryVariations dv= new DeliveryVariations(varScan.getDeliveryVariationId());
									pdDeliveryVariations.loadInfo(dv);
									// fill DeliveryVariations
									PackingNoteGenerator pnGenerator=null;
									pnGenerator = Main.getBean(PackingNoteGenerator.class);
									DeliveryVariations tempLoandv = pnGenerator.fillDeliveryVariationsForTemporaryLoan(dv);
								   // Only variations of origin 3 with a nonzero temporary loan
								   // amount are written.
								   if(tempLoandv.getAmount()!=0 && dv.getOrigin() ==(byte)3){
										try {
											tempLoandv.setUpdateRentQty(false);
											pdDeliveryVariations.create(tempLoandv,false);
										} catch (UniqueConstrainedException ex) {
											int amountR = tempLoandv.getAmount();
											long idDelR = pdDeliveryVariations.getUnique(tempLoandv);
											tempLoandv.setID(idDelR);
											tempLoandv.setAmount(tempLoandv.getAmount()+ amountR);
											pdDeliveryVariations.store(tempLoandv);
										}

										long plpdpID = pdProductListPerDistributionPoint.getPLPDPID(varScan.getDistributionPointLink().getID(), varScan.getProductLink().getID(), varScan.getSizeDefinitionLink().getID(), varScan.getFinishingMethod().getID());
										// With no product list entry for this distribution point,
										// product, size and finishing method, one is created. It
										// gets the next count sequence, so a maximum of 5 gives 6,
										// and a standard delivery line is added.
										if(plpdpID==-1){
											ProductListPerDistributionPoint plpdp =  new ProductListPerDistributionPoint();
											plpdp.setProduct(new Product(varScan.getProductLink().getID()));
											plpdp.setSizeDefinition(new SizeDefinition(varScan.getSizeDefinitionLink().getID()));
											plpdp.setFinishingMethod(varScan.getFinishingMethod());
											plpdp.setDistributionPoint(new DistributionPoint(varScan.getDistributionPointLink().getID()));
											plpdp.setOrderingMethod((byte) 2);
											plpdp.setHolydayUsageFactor(100);
											int seq= pdProductListPerDistributionPoint.getMaxSequenceForDistributionPoint(plpdp.getDistributionPoint().getID())+1;
											plpdp.setCountSequence((short) seq);
											pdProductListPerDistributionPoint.create(plpdp);
											plpdpID = plpdp.getID();
											pdStandardDeliveryLine.createNotExistingSDL(plpdpID, plpdp.getProduct().getID(), plpdp.getSizeDefinition().getID(),
												plpdp.getFinishingMethod().getID());
										}
										// A fulfilled quantity of zero writes no rental quantity
										// adjustment.
										if(fullFilledQty!=0){
											RentalQuantityAdjustment rentalQtyAdjustment= new RentalQuantityAdjustment();
											rentalQtyAdjustment.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpdpID));
											rentalQtyAdjustment.setAdjustmentDate(deliveryDate);
											rentalQtyAdjustment.setQuantity(fullFilledQty);
											rentalQtyAdjustment.setReasonCode(dv.getAdjustmentReason());
											rentalQtyAdjustment.setRemark(dv.getReference());
											rentalQtyAdjustment.setDeliveryVariation(dv);
											long rqaID = pdRentalQuantityAdjustment.getUnique(rentalQtyAdjustment);
											// An existing adjustment has the fulfilled quantity
											// added to its stored quantity. For example, stored 3
											// plus fulfilled 2 gives 5.
											if(rqaID>0){
												// existing adjustment: add the fulfilled quantity
												rentalQtyAdjustment.setID(rqaID);
												pdRentalQuantityAdjustment.loadInfo(rentalQtyAdjustment);
												rentalQtyAdjustment.setQuantity(fullFilledQty+ rentalQtyAdjustment.getQuantity());
												rentalQtyAdjustment.setDeliveryVariation(dv);
												rentalQtyAdjustment.setRemark(dv.getReference());
												pdRentalQuantityAdjustment.storeInfo(rentalQtyAdjustment);
											} else {
												pdRentalQuantityAdjustment.create(rentalQtyAdjustment);
											}

										}

									}
								}
							}
							lastPN = null;
						} else {

							if (proxyPL!=null) {

								proxyPL.setMessage(res.getString("msgNoDeliveryScans"));

							}

						}

						// Finalizing is skipped when the run comes from the batch delivery note.
						if (finalizePackingNotes && !fromBatchDeliveryNote) {

						    if (proxyPL!=null) {

								proxyPL.setMessage(" ");

							}

							// get all distribution points for customer:

							ArrayList<DistributionPoint> distributionPointsList = getDistinctDistributionPoints(cust.getID(), deliveryDate, routeControlID, customerDeliverypointsToBeProcessed, departments, distributionPoints,
								processBU>0? processBU : session.getCurrentBusinessUnit().getID());
							// check the collected packing notes for empty ones:

							ArrayList<Long> pnEmptyIDs = new ArrayList();

							// Only PackingNote entries that are not yet processed are checked. The
							// message strings in the list are skipped.
							Iterator<PackingNote> itPnErr = errors.iterator();

							while (itPnErr.hasNext()) {

								Object pn = itPnErr.next();

								if (pn instanceof PackingNote && !((PackingNote) pn).isProcessed()) {

									if (((PackingNote) pn).getAllPackingNoteLines()==null || ((PackingNote) pn).getAllPackingNoteLines().isEmpty()) {
									((PackingNote) pn).setAllPackingNoteLines(pdPackingNoteLine.loadAll(((PackingNote) pn).getID()));
									}

									if (((PackingNote) pn).getAllPNContainers()==null || ((PackingNote) pn).getAllPNContainers().isEmpty()) {
									((PackingNote) pn).setAllPNContainers(pdPackingNoteContainer.loadAll(((PackingNote) pn).getID()));
									}

									// A note is empty only when it has neither lines nor
									// containers. Lines and containers are loaded from the
									// database first if they are missing in memory.
									if (((((PackingNote) pn).getAllPackingNoteLines()==null || ((PackingNote) pn).getAllPackingNoteLines().isEmpty()) &&

										(((PackingNote) pn).getAllPNContainers()==null || ((PackingNote) pn).getAllPNContainers().isEmpty()))) {

										pnEmptyIDs.add(((PackingNote) pn).getID());

										if (proxyPL!=null) {

											proxyPL.setMessage(res.getString("msgPackingNote1") + " " + ((PackingNote) pn).getNoteNumber() + " " + res.getString("msgPackingNote2"));

										}

								    }

									boolean isEmailDeliveryNote = pdDepartment.isDeliveryNoteEmail(((PackingNote) pn).getDistributionPoint().getDepartment().getID());

									((PackingNote) pn).setEmailMayBeSent(isEmailDeliveryNote);

									((PackingNote) pn).getDistributionPoint().getDepartment().setDelNoteToEmail(true);

									((PackingNote) pn).setProcessed(true);

								}

							}

							// All empty notes get their status updated in one call.
							if (!pnEmptyIDs.isEmpty()) {

								// update the status of the empty packing notes:

								pdPackingNote.updateStatusEmptyPackingNotes(pnEmptyIDs);

							}

							// finalize the packing note in progress of each distribution point:

							if (distributionPointsList!=null && distributionPointsList.size()>0) {

								long distributionPointID = -1;

								long delPointID = -1;

								DistributionPoint distribPoint = null;

								Iterator<DistributionPoint> itDip2 = distributionPointsList.iterator();

								while (itDip2.hasNext()) {

									distribPoint = itDip2.next();

									distributionPointID = distribPoint.getID();

									distributionPointID = distribPoint.getID();

									delPointID = distribPoint.getDeliveryPoint()!=null ? distribPoint.getDeliveryPoint().getID() : -1;

									// Only a packing note still in progress for the distribution
									// point, delivery point and date is finalized.
									long packingNoteId = pdPackingNote.getPackingNoteInProgress(distributionPointID, delPointID,
											processBU>0? processBU : session.getCurrentBusinessUnit().getID(), deliveryDate, -1, internalBusinessUnitId, startedFromScansAndCounts);

									if (packingNoteId>0) {

										PackingNote pn = pdPackingNote.loadInfoForErrorMessage(packingNoteId);

										if (proxyPL!=null) {

											proxyPL.setMessage(res.getString("msgFinalizePackingNote1") + " " + pn.getNoteNumber() + " " + res.getString("msgFinalizePackingNote2") + " " +

												pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " " + res.getString("department") + " " +

												pn.getDistributionPoint().getDepartment().getNumber() + " " + res.getString("distribution_point") + " " +

												pn.getDistributionPoint().getDistributionPointNumber() + ".");

										}

										// The note is processed first. It is only cancelled
										// afterwards if it has still not been processed and has no
										// lines or containers.
										processDeliveryNote(packingNoteId, session.getCurrentBusinessUnit().getPlant(), false, true);

										if (!pn.isProcessed()) {

											// before cancelling packing note, check if there are lines or containers:

											ArrayList lines = pn.getAllPackingNoteLines();

											if (lines==null || lines.isEmpty()) {

												lines = pdPackingNoteLine.loadAll(packingNoteId);

											}

											if (pn.getAllPNContainers()==null || pn.getAllPNContainers().isEmpty()) {

												pn.setAllPNContainers(pdPackingNoteContainer.loadAll(pn.getID()));

											}

											if ((lines==null || lines.isEmpty()) && (pn.getAllPNContainers()==null || pn.getAllPNContainers().isEmpty())) {

												// no information - cancel...

												try {

													// A failure to cancel is only logged. The note is
													// still marked as processed and returned.
													pdPackingNote.updateColumn("PACKINGNOTE", "STATUS_ID", pn.getID(), Long.valueOf(deliveryService.getStatus("PN", "40").getID()), 2);

													if (proxyPL!=null) {

														proxyPL.setMessage(res.getString("msgPackingNote1") + " " + pn.getNoteNumber() + " " + res.getString("msgPackingNote2"));

													}

												} catch (Exception e) {

													ExceptionHandlerServer.addToLog ("error when cancelling Packing note: " + e.getMessage());

												}

										    }

											boolean isEmailDeliveryNote = pdDepartment.isDeliveryNoteEmail(pn.getDistributionPoint().getDepartment().getID());

											pn.setEmailMayBeSent(isEmailDeliveryNote);

											pn.setProcessed(true);

											pn.getDistributionPoint().getDepartment().setDelNoteToEmail(true);

									    }

										if (proxyPL!=null) {

											proxyPL.addProcessedObject(pn);

										}

										// Finalized notes go into the returned list. The loop
										// after the route controls commits each of them.
										errors.add(pn);

										errorsAdded = true;

									}

								}

							}

						}

					}

					// A derived delivery date is cleared, so the next customer gets a date of its
					// own.
					if (deliveryDateWasNull) {
						deliveryDateWasNull = false;
						deliveryDate = null;
					}
				} // for each customer

				if (proxyPL!=null) {
					proxyPL.incrementBar();
				}
				if(dialogCode!=null && dialogCode.equals("TSPacking")){
					break;
				}
			}

			// remove used color and delete CPL rows only for batch job content with created deliveries:

			if (bjc!=null && bjc.getID()>0 && ret) {

				// The loop variable replaces bjc, so after this loop bjc refers to the last
				// content handled.
				ArrayList contents = pdBatchJobContent.getAllBatchJobContentsForDeliveryNote(bjc.getDepartment().getID(), bjc.getPlannedDeliveryDate());

				Iterator it3 = contents.iterator();

				while (it3.hasNext()) {

					bjc = (BatchJobContent) it3.next();

					bjc.setStatus(4);

					pdBatchJobContent.updateColumn("BATCHJOBCONTENT", "STATUS", bjc.getID(), Integer.valueOf(4), 2);

					// The batch job is set to status 3 only when no other content of it remains.
					if (!pdBatchJobContent.hasAnotherBatchJobContent(bjc.getBatchJob().getID())) {

						pdBatchJob.updateColumn("BATCHJOB", "STATUS", bjc.getBatchJob().getID(), Integer.valueOf(3), 2);

					}

					// The sorting color is read before the customer process list rows are deleted,
					// and released after.
					SortingColor color =  pdCustomerProcessList.getSortingColorOfBJC(bjc.getID());

					// cpl-delete:

					pdCustomerProcessList.deleteCPLForBatchJobContent(bjc.getID());

					scanProcedures.removeUsedColor(color);

				}

			}

			// When no finalized note was added, the bar is advanced once so the progress still
			// moves.
			if (proxyPL!=null && !errorsAdded) {
				proxyPL.incrementBar();
			}
			errorsAdded = false;
			int nrDN = 0;

			Iterator it = errors.iterator();

			while (it.hasNext()) {

				Object obj = it.next();

				if (obj instanceof PackingNote) {

					PackingNote pn = (PackingNote) obj;

					// update packing status of the route control and commit per packing note:

					pdRouteControl.updateRouteControlPackingStatus(pn.getRouteControl());

					Transaction.commit();

					nrDN++;
					if (proxyPL!=null) {
						proxyPL.incrementBar();
					}
				}

			}

			if (proxyPL!=null) {

				proxyPL.setMessage("   ");

				proxyPL.setMessage(res.getString("msgTotalOf") + " " + nrDN + " " + res.getString("msgDeliverynotesCreated"));

			}

		} catch (Exception e) {

			// Exceptions are handled here and not rethrown. Callers receive whatever has been
			// collected up to that point.
			ExceptionHandlerServer.handle (e);

		} finally {

			Transaction.stopCaching();

		}

		return errors;

	}

}
