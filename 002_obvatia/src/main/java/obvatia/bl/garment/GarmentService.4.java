package obvatia.bl.garment;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.bl.delivery.PnLinePerDelSchemeNonSee;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.PlantProductSizeSettings;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDMatOrderingInfo;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDPlantProductSizeSettings;
import obvatia.dal.product.IPDProductSize;
import obvatia.exceptions.ConfirmMountingOrderException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
@SuppressWarnings("unchecked")
public class GarmentService extends GenericService  {

	// BEAN PROPERTIES /////////////////////////
	/** Property pdPurchaseOrderLine */
	private IPDPurchaseOrderLine pdPurchaseOrderLine;

	/** Property pdProductListPerCustomer */
	private IPDProductListPerCustomer pdProductListPerCustomer;

	/** Property pdProductSize */
	private IPDProductSize pdProductSize;

	/** Property pdStandardDeliveryLine */
	private IPDStandardDeliveryLine	pdStandardDeliveryLine;
	
	/** Property pdPlantProductSettings */
	private IPDPlantProductSettings pdPlantProductSettings;

	/** Property pdPlantProductSizeSettings */
	private IPDPlantProductSizeSettings pdPlantProductSizeSettings;

	/** Property pdPackingNote */
	private IPDPackingNote pdPackingNote;

	/** Property pdPackingNoteLine */
	private IPDPackingNoteLine pdPackingNoteLine;

	/** Property pdOnSiteInventoryAdjustment */
	private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment; 
	
	/** Property pdPackContents */
	private IPDPackContents pdPackContents;

	/** Property pdStraightEvenReturn */
	private IPDStraightEvenReturn pdStraightEvenReturn;
	
	/** Property pdMatOrderingInfo */
	private IPDMatOrderingInfo pdMatOrderingInfo;

	/** Property pdTemporaryDeliveryStop */
	private IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;


	public long existsPOL(PurchaseOrderLine pol)  throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Finds another purchase order line with the same header, product, size, grade and unique
		// flag. Operator 2 on the own ID leaves the line itself out of the match.
		sc.addCondition("purchaseOrderHeader", 1, Long.valueOf(pol.getPurchaseOrderHeader().getID()), 9);
		sc.addCondition("product", 1, Long.valueOf(pol.getProduct().getID()), 9);
		sc.addCondition("sizeDefinition", 1, Long.valueOf(pol.getSizeDefinition().getID()), 9);
		sc.addCondition("requestedgrade_id", 1, Long.valueOf(pol.getQualityGrade().getID()), 9);
		sc.addCondition("uniqueitem", 1, pol.isUniqueitem()?"Y":"N", 9);
		sc.addCondition("purchaseorderline_id", 2,  Long.valueOf(pol.getID()), 9);
		
		boolean hasAdvancedPurchasing = false;
		// If the module check fails, this falls back to the basic match without the advanced
		// purchasing conditions.
		try{
			hasAdvancedPurchasing = AppServer.getInstance().hasModule("ADVANCEDPURCHASING");
		}catch(Exception ex){
			hasAdvancedPurchasing = false;
		}
		
		// With advanced purchasing, the prewash value and any modifications that are set are added
		// to the match as well.
		if(hasAdvancedPurchasing){
			sc.addCondition("prewashbysupplier", 2, Integer.valueOf(pol.getPrewashBySupplier()), 9);
		   if(pol.getModification1() != null)	sc.addCondition("modification1", 2, Long.valueOf(pol.getModification1().getID()), 9);
		   if(pol.getModification2() != null)	sc.addCondition("modification2", 2, Long.valueOf(pol.getModification2().getID()), 9);
		   if(pol.getModification3() != null)	sc.addCondition("modification3", 2, Long.valueOf(pol.getModification3().getID()), 9);
		}
			
		try {
			ArrayList polList = pdPurchaseOrderLine.getCollection(sc);
		
			if (polList != null && polList.size() > 0) {
				PurchaseOrderLine returnedPOL = (PurchaseOrderLine) polList.get(0);
				return returnedPOL.getID();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

		// Returns -1 when no other line matches or when the lookup failed; the failure has already
		// gone to the exception handler.
		return -1;
	}

	/**
	 * Creates one packing note for all lines of the mounting work order, then a packing note line,
	 * delivery histories, straight even returns and on-site inventory records for each line. Sales
	 * items count only when they are straight even exchange logo mats.
	 */
	public void createPackingNoteAndDeliveryHistoriesForConfirmMountingOrder(Date mountingDate, WorkOrder wo, long invoiceBusinessUnitID,
			StandardDelivery stdDeliv) throws ServerArchipelException {

		// aanmaken pakbon
		// steeds alle werkbon-lijnen in één pakbon

		boolean createPnlLinePerDelScheme = AppServer.getBooleanSettingValue("CREATEPNLINEPERDELSCHEME");
		int pickupStrEvenAtTempStop = AppServer.getIntSettingValue("PICKUPSTREVENATTEMPSTOP"); 
		
		// The note is created before its lines, so each line can point to a stored note.
		PackingNote pn = new PackingNote();
		pn.setNoteNumber(pdPackingNote.getNoteNumber(getSession().getCurrentBusinessUnit().getCode()));
		pn.setProductionDate(mountingDate);
		pn.setDeliveryDate(mountingDate);
		pn.setOriginalDate(mountingDate);
		pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale())));
		pn.setDistributionPoint(wo.getDistributionPoint());
		pn.setDeliveryPoint(wo.getDistributionPoint().getDeliveryPoint());
		pn.setPlantDepartment(stdDeliv.getPlantDepartment());
		pn.setTransportArticle(stdDeliv.getTransportArticle());
		pn.setSequenceNumber((byte) 1);
		pn.setOccupancy(wo.getDepartment().getOccupancy());
		pn.setEmployee(null);
		pn.setProcessBU(getSession().getCurrentBusinessUnit());
		pn.setInvoiceBU(new BusinessUnit(invoiceBusinessUnitID));
		pn.setRoute(wo.getRoute());
		// The deadline is taken from the same instant as the mounting date.
		pn.setDeadline(new Time(mountingDate.getTime()));
		pn.setRemark(wo.getDistributionPoint().getRemarkOnDeliveryNote(mountingDate));
		pn.setDeliveryRemark(false);
		pn.setOrigin(10);
		pn.setRouteControl(wo.getRouteControl());
		pn.setConsignmentNoteID(-1);
		pn.setStraightEvenReturn(false);
		pn.setShowOnInvoiceAppendix(false);
		pn.setStop(wo.getStop());
		
		if(logger.isInfoEnabled()){
			logger.info("create apcking note with number "+pn.getNoteNumber());	
		}
		
		pdPackingNote.create(pn);
		
		boolean pnUpdatedForStraightEvenReturn = false; 
		
		// werkbon-lijn --> pakbon-lijn
		if (wo.getAllWorkOrderLines() != null && wo.getAllWorkOrderLines().size() > 0) {
			
			boolean recordOnSiteInventory = AppServer.getBooleanSettingValue("RECORDONSITEINVENTORY"); 

			PackingNoteLine pnl = null;
			PackingNoteLinePerDelScheme pnlds = null;
			PnLinePerDelSchemeNonSee pnldsNonSee = null;
			
			WorkOrderLine wol = null;
			PlantProductSettings pps = null;
			PlantProductSizeSettings ppss = null;
			int productSizeBundleSize = 0;
			ProductListPerCustomer plpc = null;
			
			long prevProductID = -1, prevSizeID = -1, prevFinMethID = -1;
			boolean isActivePLPC = false;
			
			DeliverySchemeProcedures dsProcedures = Main.getBean(DeliverySchemeProcedures.class);
			ArrayList deliveryschemes = null;

			pn.setAllPackingNoteLines(new ArrayList());
			Iterator it = wo.getAllWorkOrderLines().iterator();
			while (it.hasNext()) {
				wol = (WorkOrderLine) it.next();

				isActivePLPC = true;
				
				// The plpc valid on the mounting date is preferred. When none is valid, one
				// without a date is used and isActivePLPC turns false, which goes on to the
				// delivery history. If neither is found, the whole confirmation stops with an
				// exception.
				plpc = pdProductListPerCustomer.getProductListPerCustomer(mountingDate, wo.getCustomer().getID(), wol.getProduct().getID(), 
						    wol.getSizeDefinition().getID(), wol.getFinishingMethod().getID());
			
				if(plpc == null){
					if(logger.isInfoEnabled()){
						logger.info("active plpc not found, loog for inactive plpc");	
					}
					isActivePLPC = false;
					plpc = pdProductListPerCustomer.getProductListPerCustomer(null, wo.getCustomer().getID(), wol.getProduct().getID(), 
						    wol.getSizeDefinition().getID(), wol.getFinishingMethod().getID());
				}
				
				if(plpc == null){
						throw new ConfirmMountingOrderException("", "", 2, wo.getWorkOrderNumber(), 
								wol.getProduct().getCode(), wol.getSizeDefinition().getCode(), wol.getFinishingMethod().getCode());
				}

				// sales-items: only process straight even exchange logo mats
				if (wol.isSalesItem()) {

					if (!plpc.isStraightEvenExchange() || !pdMatOrderingInfo.isLogoMat(plpc.getID())) {
						continue;
					}
				}

				if(logger.isInfoEnabled()){
					logger.info("processing wol.id " +wol.getID()+", wol.getQtyFirstDelivery()="+wol.getQtyFirstDelivery());	
				}
				
				// Settings lookups are cached across consecutive lines with the same product, size
				// and finishing method. This only saves work when the work order lines come
				// grouped by that key, since the previous IDs track only the line just before.
				if (prevProductID != wol.getProduct().getID() || prevSizeID != wol.getSizeDefinition().getID()
						|| prevFinMethID != wol.getFinishingMethod().getID()) {

					if(logger.isInfoEnabled()){
						logger.info("prod/size/finMeth changed look for plpc ");	
					}
					
					
					if(logger.isInfoEnabled()){
						logger.info("found PLPC with ID "+plpc.getID()+
								", billingMethod:"+plpc.getBillingMethod()+
								", ChargeWashesOnlyForCOG:"+plpc.getChargeWashesOnlyForCOG()+
								", ChargeRentInactiveSeason:"+plpc.isChargeRentInactiveSeason()+
								", seasonType ID:"+(plpc.getSeasonType()==null?-1:plpc.getSeasonType().getID())+"");	
					}
					
					// afleverstops enkel ophalen bij straight even exchange of pakbonlijnen per afleverstop
					if (plpc.isStraightEvenExchange() || createPnlLinePerDelScheme) {
						// When neither condition holds, deliveryschemes keeps the list from an
						// earlier product, or null for the first one.
						deliveryschemes = pdStandardDeliveryLine.getAllDeliverySchemes(plpc.getID());
					}
					
					if (prevProductID != wol.getProduct().getID()) {
						// eerst naar de PlantProductSettings kijken
						if(logger.isInfoEnabled()){
							logger.info("look for PlantProductSettings for product ID " +wol.getProduct().getID());	
						}
						pps = pdPlantProductSettings.getUnique(getSession().getCurrentBusinessUnit().getPlant().getID(), wol.getProduct().getID());
					}
	
					// The size settings are looked up only when the plpc has no custom bundle
					// size. ppss and productSizeBundleSize then keep their values from the last
					// product/size that looked them up, and the precedence below can still reach
					// them, so a stale value can apply to a later line.
					if ((prevProductID != wol.getProduct().getID() || prevSizeID != wol.getSizeDefinition().getID()) && plpc.getCustomBundleSize() <= 0){
						// eerst naar de PlantProductSizeSettings kijken
						if(logger.isInfoEnabled()){
							logger.info("look for PlantProductSizeSettings for product/size " +wol.getProduct().getID()+"/" +wol.getSizeDefinition().getID() );	
						}
						ppss = pdPlantProductSizeSettings.getUnique(getSession().getCurrentBusinessUnit().getPlant().getID(), wol.getProduct().getID(), wol.getSizeDefinition().getID());
						if(ppss == null || ppss.getPackingAmount()== null){
							if(logger.isInfoEnabled()){
								logger.info("look for ProductSize for product/size " +wol.getProduct().getID()+"/" +wol.getSizeDefinition().getID() );	
							}
							 productSizeBundleSize = pdProductSize.getBundleSize(wol.getProduct().getID(), wol.getSizeDefinition().getID());
						}
					}
				}

				prevProductID = wol.getProduct().getID();
				prevSizeID = wol.getSizeDefinition().getID();
				prevFinMethID = wol.getFinishingMethod().getID();

				pnl = new PackingNoteLine();
				pnl.setDbFlag('I');
				pnl.setPackingNote(pn);
				pnl.setMountingOrderLine(wol);
				pnl.setProduct(wol.getProduct());
				if (pps != null && pps.getPackingSequence() != null)
					pnl.setPackingSequence(pps.getPackingSequence());
				else
					pnl.setPackingSequence(wol.getProduct().getPackingSequence());
				pnl.setStandardAmount(0);
				pnl.setVariationAmount(0);
				pnl.setFinishingMethod(wol.getFinishingMethod());
				pnl.setDeliveredAmount(wol.getQtyMounted());
				pnl.setNoChargeFirstIssue(0);
				pnl.setNoChargeFirstIssueCog(0);
				pnl.setNoChargeActiveSeason(0);
				
				// Omdat klanteigendom alleen in de betreffende producten zit; daarom ook direct dataveld deliveredCogQty vullen
				// als dit voor de betreffende plpc de bedoeling is

				if(
						wo.isCustomerOwned() 
						&& (
							  plpc.getChargeWashesOnlyForCOG() == 1 || plpc.getChargeWashesOnlyForCOG() == 3
							)
						&& (	plpc.getBillingMethod() == 1
								|| plpc.getBillingMethod() == 3 
								|| plpc.getBillingMethod() == 5
								|| (
										plpc.getBillingMethod() == 4 && (
																wol.getProduct().getTypeOfMerchandise() == 1 
															|| wol.getProduct().getTypeOfMerchandise() == 2
															)
									)
							)
					)
					pnl.setDeliveredCogQty(wol.getQtyMounted());
				else
					pnl.setDeliveredCogQty(0);

				pnl.setPrice(null);
				pnl.setPriceCOG(null);
				pnl.setDiscount((byte) 0);
				pnl.setSizeDefinition(wol.getSizeDefinition());
				pnl.setLocation(null);
				pnl.setRemarkForPackingInstructions(null);
				pnl.setToBeDeliveredAmount(0);
				pnl.setCustomDesc(plpc.getCustomDescription());
				pnl.setCustomCode(plpc.getCustomCode());
				pnl.setAutoReplacementQty(0);
				pnl.setReplacementQty(0);
				pnl.setUpdateRentQty(0);
				pnl.setAdjustmentReason(null);
				pnl.setOrigin(10);

				// Bundle size precedence, first match wins: a positive custom bundle size on the
				// plpc, then the plant size packing amount, then the product size bundle size,
				// then the product's packing amount. Example: custom 0, ppss null, size bundle 10
				// gives 10.
				if (plpc.getCustomBundleSize() > 0)
					pnl.setBundleQty(plpc.getCustomBundleSize());
				else if (ppss != null && ppss.getPackingAmount() != null)
					pnl.setBundleQty(ppss.getPackingAmount().intValue());
				else if (productSizeBundleSize > 0)
					pnl.setBundleQty(productSizeBundleSize);
				else
					pnl.setBundleQty(wol.getProduct().getPackingAmount());

				pnl.setScannedBundles(0L);
				if(logger.isInfoEnabled()){
					logger.info("create PackingNoteLine for prod/size/finmeth id: " +wol.getProduct().getID()+"/"+wol.getSizeDefinition().getID()+"/"+wol.getFinishingMethod().getID()  );	
				}
			
				// per afleverstop
				deliveryService.createPackingNoteLinePerDeliveryScheme(plpc, deliveryschemes, pnl, pn);	
				// per equivalente afleverstop
				deliveryService.createPackingNoteLinePerDeliverySchemeNoSER(dsProcedures, createPnlLinePerDelScheme, deliveryschemes, plpc, pnl, pn);

				// The packing note is rewritten at most once, when the first line with delivery
				// schemes appears. After that the flag keeps it from being stored again.
				if(pnl.getAllDeliverySchemes() != null && pnl.getAllDeliverySchemes().size() > 0 && !pnUpdatedForStraightEvenReturn) {
					
					pn.setStraightEvenReturn(true);
					pdPackingNote.storeInfo(pn);
					pnUpdatedForStraightEvenReturn = true;
				}
				
				// The line is created only after the per-scheme children are attached, and the
				// generated ID is put back on it, so the straight even return and the delivery
				// history below can refer to a stored line.
				pnl.setID(pdPackingNoteLine.create(pnl)); 
				pn.getAllPackingNoteLines().add(pnl);

				if (plpc.isStraightEvenExchange()) {
				
					// For straight even exchange the first delivery scheme entry decides the
					// expected return. This assumes the per-scheme calls above filled at least one
					// entry; an empty list makes get(0) throw.
					int qty = ((PackingNoteLinePerDelScheme) pnl.getAllDeliverySchemes().get(0)).getDeliveredQty();
					if(qty > 0){
					   StraightEvenReturn straightevenreturn = new StraightEvenReturn();
					   straightevenreturn.setProcessBusinessUnit(pn.getProcessBU());
					   straightevenreturn.setDistributionPoint(pn.getDistributionPoint());
					   straightevenreturn.setProduct(pnl.getProduct());
					   straightevenreturn.setSizeDefinition(pnl.getSizeDefinition());
					   straightevenreturn.setFinishingMethod(pnl.getFinishingMethod());
					   straightevenreturn.setDeliveryScheme(((PackingNoteLinePerDelScheme) pnl.getAllDeliverySchemes().get(0)).getDeliveryScheme());
					   straightevenreturn.setPickUpDate(mountingDate);
							straightevenreturn.setQtyExpected(qty);
							straightevenreturn.setEndContract(false);
							// With soil count method 2 the delivered amount counts as already
							// returned; otherwise nothing is returned yet.
							straightevenreturn.setQtyReturned(plpc.getSoilCountMethod() == 2 ? pnl.getDeliveredAmount() : 0 );
							straightevenreturn.setPackingNoteLine(pnl);
							straightevenreturn.setStop(pn.getStop());
							straightevenreturn.setStatus(new Status(AppServer.getInstance().getStatusID("SR", "10", getSession()
									.getLocale())));
							
							// The return is flagged as falling in a yearly stop only when the
							// setting is 2 or 3 and some delivery scheme line has a year-week stop
							// on the mounting date. The scan stops at the first hit, so temporary
							// stops of later lines stay unloaded.
							Iterator itDel = deliveryschemes.iterator();
							boolean hasYearlyStop = false;
							while(itDel.hasNext()){
								StandardDeliveryLine sdl = (StandardDeliveryLine)itDel.next(); 
								sdl.setTemporaryDeliveryStops(pdTemporaryDeliveryStop.loadAll(sdl.getID()));
								if(sdl.getYearWeekStop(mountingDate) != null){
									hasYearlyStop = true;
									break;
								}
							}
							straightevenreturn.setInYearlyStop((pickupStrEvenAtTempStop == 2 || pickupStrEvenAtTempStop == 3 ) && hasYearlyStop);
						
						pdStraightEvenReturn.create(straightevenreturn);
					}
				}

				createOrUpdateDeliveryHistory(mountingDate, wo.getCustomer(), wo.getDepartment(), wo.getDistributionPoint(),
						pnl, plpc, isActivePLPC, -1);

				// Lines with zero delivered amount leave the on-site inventory untouched.
				if (recordOnSiteInventory && pnl.getDeliveredAmount() != 0 ) {

					// aanmaken van een on site voorraadmutatie voor registratie voorraad op klantlocatie
					// dus: deliveryDate, custID, dipID, prodID, 
					//        sizeDefID, finMethID, 2 (levering), pn.getNoteNumber(), pnl.getDeliveredAmount
					
					if(logger.isInfoEnabled()){
						logger.info("updateOnSiteInventoryAdjustment for date/custID/dipID/prodId/sizeId/fmID/reference/amount: "+
								pn.getDeliveryDate()+"/"+
								wo.getCustomer().getID()+"/"+
								wo.getDistributionPoint().getID()+"/"+
								pnl.getProduct().getID()+"/"+
								pnl.getSizeDefinition().getID()+"/"+
								pnl.getFinishingMethod().getID()+"/"+
								String.valueOf(pn.getNoteNumber())+"/"+
								pnl.getDeliveredAmount());	
					}
					
					pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(
							pn.getDeliveryDate(),
							wo.getCustomer().getID(),
							wo.getDistributionPoint().getID(),
							pnl.getProduct().getID(),
							pnl.getSizeDefinition().getID(),
							pnl.getFinishingMethod().getID(),
							2,
							String.valueOf(pn.getNoteNumber()),
							pnl.getDeliveredAmount(),
							false,
							null);

					// check als er pack contents zijn; zo ja; dan die verwerken ook voor voorraad...
					
					ArrayList pnlc = pdPackContents.getAggregateContent(pnl.getProduct().getID(), pn.getDeliveryDate()); 
					
					if(pnlc != null && pnlc.size() > 0){
						
						PackContents pc = null;
						Iterator itc = pnlc.iterator();
						while(itc.hasNext()){
							pc = (PackContents)itc.next();
							
							if(logger.isInfoEnabled()){
								logger.info("updateOnSiteInventoryAdjustment for PackContents date/custID/dipID/prodId/sizeId/fmID/reference/amount: "+
										pn.getDeliveryDate()+"/"+
										wo.getCustomer().getID()+"/"+
										wo.getDistributionPoint().getID()+"/"+
										pc.getProduct().getID()+"/"+
										pc.getSizeDefinition().getID()+"/"+
										pc.getFinishingMethod().getID()+"/"+
										String.valueOf(pn.getNoteNumber())+"/"+
										pnl.getDeliveredAmount() * pc.getAmount());	
							}
							
							// Each pack component is booked as delivered quantity times the
							// component amount. Example: 4 packs with 3 pieces each book 12.
							pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(
									pn.getDeliveryDate(),
									wo.getCustomer().getID(),
									wo.getDistributionPoint().getID(),
									pc.getProduct().getID(),  
									pc.getSizeDefinition().getID(),
									pc.getFinishingMethod().getID(),
									2,
									String.valueOf(pn.getNoteNumber()),
									pnl.getDeliveredAmount() * pc.getAmount(),
									false,
									null);
							
						} // wend
					}
					
				}
			}
		}
		
	}
	
	

}
