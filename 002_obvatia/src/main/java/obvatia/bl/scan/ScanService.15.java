package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDActiveStockDelivery;
import obvatia.dal.scan.IPDActiveStockDeliveryDetail;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService {
	
	private IPDUniqueItem pdUniqueItem;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDCustomer pdCustomer;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDProduct pdProduct;
	private IPDDepartment pdDepartment;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDPackingNote pdPackingNote;
	private IPDActiveStockDelivery pdActiveStockDelivery;
	private IPDActiveStockDeliveryDetail pdActiveStockDeliveryDetail;
	private IPDRouteControl pdRouteControl;
	private IPDRouteStop pdRouteStop;
	private IPDTransportArticle pdTransportArticle;
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;	
	
	public ArrayList generateActiveStockDelivery(long routeControlID, boolean quitMatsAlso) throws ServerArchipelException {
		ArrayList all = new ArrayList();
		// Requested quantities are updated in storage before the lines are read, so a reused row
		// starts from the stored value that the loop then adds to.
		pdActiveStockDelivery.updateQuantityRequested(routeControlID);
		// When quit mats are included, packing notes and lines are created first so those mats
		// show up in getLinesForActiveStockDelivery below.
		if (quitMatsAlso) insertPackingNotesForActiveOutscan(routeControlID);
		String companyName = AppServer.getInstance().getModuleValue("MATSTORAGE");
		ArrayList pnLines = pdPackingNoteLine.getLinesForActiveStockDelivery(routeControlID);
		String[] fieldNames = new String[] { "ROUTECONTROL_ID", "PACKINGNOTELINE_ID", "PRODUCT_LINK_ID", "SIZEDEFINITION_LINK_ID", "FINISHINGMETHOD_ID", "DELIVERFROM" };
		if (pnLines != null) {
			Iterator it = pnLines.iterator();
			while (it.hasNext()) {
				PackingNoteLine pnl = (PackingNoteLine)it.next();
				ActiveStockDelivery asd = new ActiveStockDelivery();
				Object[] values = new Object[] { new Long(routeControlID), new Long(pnl.getID()), new Long(pnl.getProduct().getID()), new Long(pnl.getSizeDefinition().getID()), new Long(pnl.getFinishingMethod().getID()), new Integer(1) };
				long id = 0;
				try {
					// The lookup key is the six columns in fieldNames, matched in order against
					// values, ending with DELIVERFROM 1. When no row matches, the
					// ExhaustedResultSetException is swallowed, so id stays 0 and the else branch
					// creates a new row.
					id = helperService.getIDByCode("ACTIVESTOCKDELIVERY", "ACTIVESTOCKDELIVERY_ID", 6, fieldNames, values);
				} catch (ExhaustedResultSetException ers) {}
				ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(new Date(System.currentTimeMillis()), pnl.getPackingNote().getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());
				// If no current product list entry is found, an older one is used. plpc may still
				// be null, which skips the related-customer assignment and the second delivery
				// source.
				if (plpc == null) plpc = pdProductListPerCustomer.getOldProductListPerCustomer(new Date(System.currentTimeMillis()), pnl.getPackingNote().getCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID());
				if (id > 0) {
					asd.setID(id);
					pdActiveStockDelivery.load(asd);
					if (quitMatsAlso) asd.setAllQuitMats(pdActiveStockDeliveryDetail.loadAll(asd.getID(), true));
					asd.setProduct(pnl.getProduct());
					asd.setSizeDefinition(pnl.getSizeDefinition());
					asd.setCustomer(pdCustomer.getCustomerMinimalInfo(asd.getCustomer().getID()));
					if (asd.getRelatedCustomer() != null) asd.setRelatedCustomer(pdCustomer.getCustomerMinimalInfo(asd.getRelatedCustomer().getID()));
					asd.setStopNumber(pnl.getPackingNote().getStopNumber());
					// An existing ACTIVESTOCKDELIVERY row for the same route, line, product, size
					// and finishing method is topped up, not replaced. A stored 4 plus standard 3
					// and variation 1 becomes 8.
					asd.setQuantityRequested(asd.getQuantityRequested() + pnl.getStandardAmount() + pnl.getVariationAmount());
					pdActiveStockDelivery.store(asd);
				} else {
					asd.setBusinessUnit(getSession().getCurrentBusinessUnit());
					asd.setRouteControl(new RouteControl(routeControlID));
					asd.setStopNumber(pnl.getPackingNote().getStopNumber());
					asd.setPackingNoteLine(pnl);
					asd.setCustomer(pnl.getPackingNote().getCustomer());
					Customer customer = pnl.getPackingNote().getCustomer();
					boolean allowCommonCustomer = false;
					allowCommonCustomer = AppServer.getInstance().hasModule("BDE") || AppServer.getInstance().hasModule("BUSINESSINTELLIGENCE") || AppServer.getInstance().getDatabaseCode().equals("AMM");
					if (plpc != null && plpc.isCustomerRelated()) {
						// getCustomerRelated selects which customer the stock is tied to. Case 4
						// applies only when one of the listed modules or database code is present;
						// otherwise no related customer is set.
						switch (customer.getCustomerRelated()) {
							case 1: asd.setRelatedCustomer(customer); break;
							case 2:	asd.setRelatedCustomer(customer.getDebtor()); break;
							case 3: asd.setRelatedCustomer(customer.getMasterAccount()); break;
							case 4: 
								if (allowCommonCustomer)
									asd.setRelatedCustomer(customer.getCommonCustomer());
								break;
							case 5: asd.setRelatedCustomer(customer.getOtherCustomer()); break;
							default: break;
						}
					}
					asd.setProduct(pnl.getProduct());
					asd.setSizeDefinition(pnl.getSizeDefinition());
					asd.setFinishingMethod(pnl.getFinishingMethod());
					asd.setDeliverFrom(1);
					asd.setQuantityRequested(pnl.getStandardAmount() + pnl.getVariationAmount());
					asd.setID(pdActiveStockDelivery.create(asd));
				}
				if (quitMatsAlso) {
					ArrayList quitMats = pdUniqueItem.getQuitMatUniqueItemsForActiveOutscan(routeControlID, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getPackingNote().getCustomer().getID());
					if (quitMats != null) {
						ArrayList all2 = new ArrayList();
						Iterator it2 = quitMats.iterator();
						while (it2.hasNext()) {
							UniqueItem ui = (UniqueItem)it2.next();
							ActiveStockDeliveryDetail asdd = new ActiveStockDeliveryDetail();
							asdd.setActiveStockDelivery(asd);
							asdd.setUniqueID(ui.getPrimaryID());
							asdd.setActiveStockLocation(ui.getActiveStockLocation());
							asdd.setDetailInfo(6);
							pdActiveStockDeliveryDetail.create(asdd);
							all2.add(asdd);
						}
						asd.setAllQuitMats(all2);
					}
				}

				// Only lines with quantity still open, or with quit mats attached, are returned.
				// Requested 10 and delivered 10 with no quit mats drops the line. indexOf relies
				// on ActiveStockDelivery equality, so an entry already in the list is moved to the
				// end instead of appearing twice.
				if ((asd.getQuantityRequested() - asd.getQuantityDelivered()) > 0 || asd.hasQuitMats()) {
					int i = all.indexOf(asd);
					if (i >= 0) all.remove(i);
					all.add(asd);
				}

				// For the HUE storage company only, a qualifying line also gets a second delivery
				// row with DELIVERFROM 3. It must be merchandise type 1, a unique pool item, coded
				// uniquely, not customer related, with put-up type 1. companyName must be non-null
				// here or equals throws.
				if (companyName.equals(CustomerCode.HUE.getCode()) && pnl.getProduct().getTypeOfMerchandise() == 1
					&& pnl.getProduct().isUniquePoolItem() && plpc != null && plpc.isCodeUniquely() && !plpc.isCustomerRelated() && pnl.getPutUpType() == 1) {
					asd = new ActiveStockDelivery();
					Object[] values2 = new Object[] { new Long(routeControlID), new Long(pnl.getID()), new Long(pnl.getProduct().getID()), new Long(pnl.getSizeDefinition().getID()), new Long(pnl.getFinishingMethod().getID()), new Integer(3) };
					id = 0;
					try {
						id = helperService.getIDByCode("ACTIVESTOCKDELIVERY", "ACTIVESTOCKDELIVERY_ID", 6, fieldNames, values2);
					} catch (ExhaustedResultSetException ers) {}
					if (id > 0) {
						asd.setID(id);
						pdActiveStockDelivery.load(asd);
						asd.setProduct(pnl.getProduct());
						asd.setSizeDefinition(pnl.getSizeDefinition());
						asd.setCustomer(pdCustomer.getCustomerMinimalInfo(asd.getCustomer().getID()));
						asd.setStopNumber(pnl.getPackingNote().getStopNumber());
						asd.setQuantityRequested(asd.getQuantityRequested() + pnl.getStandardAmount() + pnl.getVariationAmount());
						pdActiveStockDelivery.store(asd);
					} else {
						asd.setBusinessUnit(getSession().getCurrentBusinessUnit());
						asd.setRouteControl(new RouteControl(routeControlID));
						asd.setStopNumber(pnl.getPackingNote().getStopNumber());
						asd.setPackingNoteLine(pnl);
						asd.setCustomer(pnl.getPackingNote().getCustomer());
						asd.setProduct(pnl.getProduct());
						asd.setSizeDefinition(pnl.getSizeDefinition());
						asd.setFinishingMethod(pnl.getFinishingMethod());
						asd.setDeliverFrom(3);
						asd.setQuantityRequested(pnl.getStandardAmount() + pnl.getVariationAmount());
						asd.setID(pdActiveStockDelivery.create(asd));
					}
					if ((asd.getQuantityRequested() - asd.getQuantityDelivered()) > 0) {
						int i = all.indexOf(asd);
						if (i >= 0) all.remove(i);
						all.add(asd);
					}
				}
			}
		}
		// Runs after every line has been added to, so rows left with zero quantity for this route
		// control are removed at the end.
		pdActiveStockDelivery.removeAllZeroQuantities(routeControlID);
		return all;
	}
	
	/**
	 * Creates at most one packing note line per related customer, product and size for quit mats
	 * on this route control. Rows are lists of [UniqueItem, packing note ID, packing note line
	 * ID].
	 */
	public void insertPackingNotesForActiveOutscan(long routeControlID) throws ServerArchipelException {
		ArrayList quitMats = pdUniqueItem.getQuitMatUniqueItemsForActiveOutscan(routeControlID);
		if (quitMats != null && quitMats.size() > 0) {
			RouteControl rc = new RouteControl(routeControlID);
			pdRouteControl.loadInfo(rc);
			Iterator it = quitMats.iterator();
			long prevCustomerID = 0;
			long prevProductID = 0;
			long prevSizeID = 0;
			long prevPNID = 0;
			// Falls back to the plant's first department when the workstation has none. pd can
			// still be null if the plant has no departments.
			PlantDepartment pd = getSession().getWorkstation().getPlantDepartment();
			if (pd == null) {
				ArrayList departments = getSession().getCurrentBusinessUnit().getPlant().getAllPlantDepartments();
				if (departments != null && departments.size() > 0) pd = (PlantDepartment)departments.get(0);
			}
			while (it.hasNext()) {
				ArrayList row = (ArrayList)it.next();
				UniqueItem ui = (UniqueItem)row.get(0);
				// Skips consecutive rows with the same customer, product and size. This only
				// removes duplicates when the query returns rows grouped by those keys.
				if (ui.getRelatedCustomer().getID() == prevCustomerID && ui.getProduct().getID() == prevProductID && ui.getSizeDefinition().getID() == prevSizeID) continue;
				long pnID = ((Long)row.get(1)).longValue();
				long pnlID = ((Long)row.get(2)).longValue();
				// A positive line ID means a line already exists, so nothing is created for this
				// row.
				if (pnlID > 0) continue;
				RouteStop rs = pdRouteStop.getRouteStopForCustomerForRoute(ui.getRelatedCustomer().getID(), rc.getRoute().getID(), rc.getDrivingDate());
				pdRouteStop.load(rs);
				long dpID = 0;
				if (rs.getDeliveryPoint() != null) dpID = rs.getDeliveryPoint().getID();
				DistributionPoint dip = pdDistributionPoint.getFirstDistributionPointOfCustomer(ui.getRelatedCustomer().getID(), false, dpID);
				pdDepartment.loadInfo(dip.getDepartment());
				PackingNote pn = null;
				PackingNoteLine pnl = null;
				if (pnlID == 0) {
					// A new note is created only when there is no packing note yet and the
					// customer changed from the previous row. Otherwise the note just created for
					// this customer (prevPNID) is reused for the next product.
					if (pnID == 0 && ui.getRelatedCustomer().getID() != prevCustomerID) {
						pn = new PackingNote();
						pn.setProductionDate(new Date(System.currentTimeMillis()));
						pn.setDeliveryDate(rc.getDrivingDate());
						pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale())));
						pn.setRemark(dip.getRemarkOnPackingNote());
						pn.setDistributionPoint(dip);
						pn.setDeliveryPoint(dip.getDeliveryPoint());
						pn.setPlantDepartment(pd);
						pn.setTransportArticle((TransportArticle)pdTransportArticle.getDefaultTransportArticle());
						pn.setProcessBU(getSession().getCurrentBusinessUnit());
						pn.setRoute(rc.getRoute());
						pn.setStop(billingService.getStopForRouteControlAndCustomer(ui.getRelatedCustomer(), rc, rs));
						pn.setSequenceNumber((byte)1);
						pn.setOccupancy(dip.getDepartment().getOccupancy());
						pn.setInvoiceBU(pdProduct.getInvoiceBusinessUnit(ui.getRelatedCustomer().getID(), ui.getProduct().getID()));
						pn.setOrigin(2);
						pn.setRouteControl(rc);
						pn.setOriginalDate(rc.getDrivingDate());
						pn.setStopNumber(rs.getStopNumber());
						pn.setDayNumber(ABSUtil.getABSDayOfWeek(rc.getDrivingDate()));
						pn.setID(pdPackingNote.create(pn));
						pnID = pn.getID();
						prevPNID = pnID;
					} else {
						if (pnID != 0) pn = new PackingNote(pnID);
						else if (prevPNID != 0) pn = new PackingNote(prevPNID);
						if (pn != null) pdPackingNote.loadInfo(pn);
					}
					if (pn != null) {
						// Now insert line
						ProductListPerCustomer plpc = null;
						if (ui.getCustomer() != null) plpc = pdProductListPerCustomer.getPLPCWithFirstFinishingMethod(ui.getCustomer().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID());
						long finMethodID = pdProductListPerDistributionPoint.getFirstFinishingMethod(pn.getDistributionPoint().getID(), ui.getProduct().getID(), ui.getSizeDefinition().getID());
						pnl = new PackingNoteLine();
						pnl.setPackingNote(pn);
						pnl.setPackingSequence(ui.getProduct().getPackingSequence());
						pnl.setProduct(ui.getProduct());
						pnl.setSizeDefinition(ui.getSizeDefinition());
						// The distribution point's finishing method takes precedence; -1 means
						// none was found, and the customer product list is used instead.
						if (finMethodID != -1) pnl.setFinishingMethod(new FinishingMethod(finMethodID));
						else if (plpc != null) pnl.setFinishingMethod(plpc.getFinishingMethod());
						if (plpc != null) {
							pnl.setCustomDesc(plpc.getCustomDescription());
							pnl.setCustomCode(plpc.getCustomCode());
						}
						pnl.setOrigin(2);
						pnl.setID(pdPackingNoteLine.create(pnl));
						pnlID = pnl.getID();
					}
				}
				prevCustomerID = ui.getRelatedCustomer().getID();
				prevProductID = ui.getProduct().getID();
				prevSizeID = ui.getSizeDefinition().getID();
			}
		}
	}	
	
	
	/**
	 * Returns -999 internally as the "no price found" marker. The contract price is tried first.
	 * Any exception is only logged and treated as no price.
	 */
	public double determinePriceForResValueWearerReport(long customerID, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod, long lresValueDate, boolean useGeneralPriceList) throws ServerArchipelException {
		ProductListPerCustomer plpc = new ProductListPerCustomer();
		double price=-999;
		try {
			plpc.setCustomer(new Customer(customerID));
			plpc.setProduct(product);
			plpc.setSizeDefinition(sizeDefinition);
			plpc.setFinishingMethod(finishingMethod);
			
			GenericPrice genPrice = contractService.findPrice(3, plpc, ABSUtil.fromLongToDate(lresValueDate));
			price = (genPrice != null) ? genPrice.getPrice() : -999;
			
		} catch (Exception e) {
			ExceptionHandlerServer.addToLogOnly(new java.sql.Timestamp(System.currentTimeMillis()) + "--getReportParamsForResValuePerWearerReport, linearDepreciation=true--" + e.getMessage()); 
			price = -999;
		}	
		// With no contract price, the general price list is used only if requested; otherwise the
		// price is 0, so -999 is returned only if the general lookup returns it.
		if (price == -999) {
			if(useGeneralPriceList) {
				price = pdProductListPerCustomer.determinePriceForResValueWearerReport(customerID, product, sizeDefinition, finishingMethod, lresValueDate, useGeneralPriceList);
			} else {
				price = 0;
			}
		}
		return price;
	}	
	
	/**
	 * Returns [amount as Double, percentage as Long]. After the end of the full-rent period the
	 * value is 0.
	 */
	public ArrayList getResidualValueWithLinearDepreciation(UniqueItem ui, java.sql.Date resValueDate) throws ServerArchipelException{
		java.sql.Date cDate = resValueDate;
		long percentage = 0;
		double price = 0;
		double amount = 0;
		
		if (ABSUtil.compareSQLDates(ui.getUniqueItemFixedInfo().getEndDateFullRent(), cDate) < 0) {
			percentage = 0;
			price = 0;
		} else {
			// Weeks are rounded up. For example, 30 days issued gives 5 weeks, and a 100-day rent
			// gives 15 weeks, so the percentage is 100 - 100*5/15 = 66.67, rounded to 67.
			double d1 = ABSUtil.getNoDaysInBetween(cDate, ui.getUniqueItemFixedInfo().getFirstIssueDate());
			d1 = d1 / 7;
			double issueWeeks = ABSUtil.roundUp(d1);
		
			d1 = ABSUtil.getNoDaysInBetween(ui.getUniqueItemFixedInfo().getEndDateFullRent(), ui.getUniqueItemFixedInfo().getFirstIssueDate());
			d1 = d1 / 7;
			double rentWeeks = ABSUtil.roundUp(d1);
			if (rentWeeks != 0) {
				d1 = 100 - (100 * (issueWeeks / rentWeeks));
				percentage = (long)ABSUtil.round(d1, 0);
				// Clamped at 0 when issued weeks exceed rent weeks; a zero-week rent period also
				// yields 0 to avoid division by zero.
				if (percentage < 0) percentage = 0;
			} else	percentage = 0;						
		}			
		// The price is fetched only for a non-zero percentage. Amount = price * percentage / 100,
		// e.g. 30.0 at 67% gives 20.1.
		if (percentage != 0) price = pdProductListPerCustomer.getResidualValueWithLinearDepreciationPrice(ui, resValueDate);
		else price = 0;
		
		amount = (price * percentage) / 100;
		
		ArrayList result = new ArrayList(2);
		result.add(new Double(amount));
		result.add(new Long(percentage));
		
		return result;
	}
	
	
}
