package obvatia.bl.contract;

import obvatia.bl.AmountPerDay;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomerTableRowHelper;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.InternetOrder;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.product.ProductSize;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.customer.ProductListPerCustomerPDHelper;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {
    private           transient IPDStandardDelivery pdStandardDelivery;
    private           transient IPDStandardDeliveryLine pdStandardDeliveryLine;
    private           transient IPDProductListPerCustomer pdProductListPerCustomer;
    private           transient IPDDeliveryScheme pdDeliveryScheme;
    private           transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
    private           transient IPDDistributionPoint pdDistributionPoint;
    private           transient IPDDepartment pdDepartment;
    private           transient IPDCustomer pdCustomer;
    private           transient IPDInternetOrder pdInternetOrder;
    private           transient IPDProduct pdProduct;
    private           transient IPDStraightEvenReturn pdStraightEvenReturn;

    public PersistentObject getStandardDeliveryForConsumptionPoint(long id, long customerID) throws ServerArchipelException{
        StandardDelivery standardDelivery = new StandardDelivery();
        standardDelivery.setID(id);
        // Only the ID is set before loading; the details are filled in for the given customer.
        pdStandardDelivery.loadDetailsForConsumptionPoint(standardDelivery, customerID);
        return standardDelivery;
    }

    @AbsTransactional(doCommit=true)
    public long addStandardDelivery(StandardDelivery obj) throws ServerArchipelException{
        long id = pdStandardDelivery.create(obj);
        return id;
    }

    @AbsTransactional(doCommit=true)
    public void updateStandardDelivery(StandardDelivery obj, boolean updatePLPDforPlannedData, boolean updateSDLforRecalcMinStockQty, boolean updateSDLforRecalcStdDelQty) throws ServerArchipelException{
        pdStandardDelivery.store(obj);

        // Each flag triggers its own follow-up update after the standard delivery is stored.
        if (updatePLPDforPlannedData){
            pdProductListPerDistributionPoint.updatePLPDForPlannedData(obj.getID());
        }

        // Resets the recalculate-minimum-stock marker to N on all lines of this standard delivery.
        if (updateSDLforRecalcMinStockQty)
            pdStandardDeliveryLine.updateColumn("STANDARDDELIVERYLINE", "STANDARDDELIVERY_ID", obj.getID(), "RECALCULATEMINSTOCKQTY", "N", Types.VARCHAR);

        // Resets the recalculate-standard-delivery-quantity marker to N on all lines of this
        // standard delivery.
        if (updateSDLforRecalcStdDelQty)
            pdStandardDeliveryLine.updateColumn("STANDARDDELIVERYLINE", "STANDARDDELIVERY_ID", obj.getID(), "RECALCULATESTDDELIVERYQTY", "N", Types.VARCHAR);
    }

    @AbsTransactional(doCommit=true)
    public void deleteStandardDelivery(long id) throws ServerArchipelException{
        pdStandardDelivery.remove(id);
    }

    public ArrayList getAllSequencesStandardDelivery(long distributionpoint_id) throws ServerArchipelException{
        return pdStandardDelivery.getAllSequences(distributionpoint_id);
    }

    public StandardDelivery getStandardDelivery(long distributionpoint_id, byte sequence) throws ServerArchipelException{
        return pdStandardDelivery.getDeliveryStandard(distributionpoint_id, sequence);
    }

    public PersistentObject getStandardDeliveryLine(long id) throws ServerArchipelException{
        StandardDeliveryLine standardDeliveryLine = new StandardDeliveryLine();
        standardDeliveryLine.setID(id);
		pdStandardDeliveryLine.load(standardDeliveryLine);
		// The standard delivery, distribution point and department are loaded in this order, since
		// each call reads the object filled by the one before.
		pdStandardDelivery.loadInfo(standardDeliveryLine.getStandardDelivery());
		pdDistributionPoint.loadInfo(standardDeliveryLine.getStandardDelivery().getDistributionPoint());
		pdDepartment.loadInfo(standardDeliveryLine.getStandardDelivery().getDistributionPoint().getDepartment());
		
		if(standardDeliveryLine.getDeliveryScheme() !=null){
		    pdDeliveryScheme.loadInfo(standardDeliveryLine.getDeliveryScheme());
		}
		
		// Links the line's distribution-point product entry to the fully loaded distribution
		// point.
		standardDeliveryLine.getProductListPerDistrPoint().setDistributionPoint(standardDeliveryLine.getStandardDelivery().getDistributionPoint());
        return standardDeliveryLine;
    }

    @AbsTransactional(doCommit=true)
    public long addStandardDeliveryLine(StandardDeliveryLine obj, boolean logUniqueConstrainedException, long routeAssistantTransaction_ID) throws ServerArchipelException{
    	return contractService.addStandardDeliveryLine(obj, logUniqueConstrainedException, routeAssistantTransaction_ID);    	
    }

    @AbsTransactional(doCommit=true)
    public void updateStandardDeliveryLine(final StandardDeliveryLine sdl, final boolean updateStraightEvenReturnRecords, final long oldDeliverySchemeID) throws ServerArchipelException{
    	boolean hasFixedDeliveryAdjustCirc=false;
    	// A failed module lookup is treated as the module being absent, so the update still
    	// proceeds.
    	try{
    		hasFixedDeliveryAdjustCirc = AppServer.getInstance().hasModule("FIXEDDELIVERYADJUSTCIRC");
    	} catch (Exception e){
    		hasFixedDeliveryAdjustCirc = false;
    	}    	
    	// The line's distribution-point product entry is stored only when bit 1 of the change
    	// flags is set, or always when the FIXEDDELIVERYADJUSTCIRC module is present; it is stored
    	// before the line itself.
    	if ((sdl.getChangeFlags() & 1) != 0 || hasFixedDeliveryAdjustCirc){
    		pdProductListPerDistributionPoint.store(sdl.getProductListPerDistrPoint());
    	}
    	
    	pdStandardDeliveryLine.store(sdl);
    	
    	if (updateStraightEvenReturnRecords){
    		Date pickUpDate = null;
    		DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
    		
    		// The pick-up date is the next delivery date from today under the line's current
    		// scheme, looked up for the owning customer.
    		pickUpDate = deliverySchemesProcedures.getNextDeliveryDate(new Date(System.currentTimeMillis()), sdl.getDeliveryScheme() , sdl, true, sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getCustomer().getID(), false);
    		
	    	// Outstanding straight-even returns for this business unit, distribution point,
	    	// product, size and finishing method are moved from the old scheme to the line's
	    	// current scheme.
	    	pdStraightEvenReturn.updateOutstandingStraightEvenReturns(getSession().getCurrentBusinessUnit().getID(), 
	    			sdl.getProductListPerDistrPoint().getDistributionPoint().getID(), 
	    			sdl.getProductListPerDistrPoint().getProduct().getID(), 
	    			sdl.getProductListPerDistrPoint().getSizeDefinition().getID(), 
	    			sdl.getProductListPerDistrPoint().getFinishingMethod().getID(), sdl.getDeliveryScheme().getID(), oldDeliverySchemeID, pickUpDate);
    	}
    	
    	//after update of sdl, update related internetOrderLines STANDARDDELIVERYAMOUNT
    	
    	//load all unprocessed internet orders of the distribution point
		ArrayList<InternetOrder> internetOrders = pdInternetOrder.getNotProcessedForDistrPoint(sdl.getProductListPerDistrPoint().getDistributionPoint().getID());
    	
    	// Without unprocessed internet orders for the distribution point there is nothing to
    	// refresh.
    	if (internetOrders == null || internetOrders.isEmpty())
    		return;
    	
    	//if there are unprocessed orders
    	Iterator<InternetOrder> it = internetOrders.iterator();
    	// The customer's language is loaded once, on the first order that passes the date checks;
    	// -1 marks it as not yet loaded.
    	long languageID = -1;
    	while (it.hasNext()){
    		InternetOrder io = it.next();
    		// Orders dated outside the line's active period, or on days the entry is not counted,
    		// keep their lines untouched.
    		if (!sdl.isActive(io.getDate()))
    			continue;
    		
    		// skip dates on which the line is not counted
    		if (!sdl.getProductListPerDistrPoint().isCounted(io.getDate()))
    			continue;
    		
    		// The customer product list is reloaded for every order, which supplies the customer
    		// ID used in the amount recalculation.
    		ProductListPerCustomer plpc = new ProductListPerCustomer(sdl.getProductListPerCustomerID());
			pdProductListPerCustomer.loadInfo(plpc);
    		
            if (languageID == -1){
            	pdCustomer.loadInfo(plpc.getCustomer());
            	languageID = plpc.getCustomer().getLanguage().getID();
            }
    		
    		pdInternetOrder.load(io);
    		
    		Iterator<InternetOrderLine> itIOL = io.getInternetOrderLines() != null ? io.getInternetOrderLines().iterator() : null;
    		if(itIOL != null){
	    		while (itIOL.hasNext()){
	    			InternetOrderLine iol = itIOL.next();
	    			
	    			// a line matching the sdl takes its amount for the order's weekday
	    			if (iol.getProduct().getID() == sdl.getProductListPerDistrPoint().getProduct().getID()
	    					&& iol.getSizeDefinition().getID() == sdl.getProductListPerDistrPoint().getSizeDefinition().getID()
	    					&& iol.getFinishingMethod().getID() == sdl.getProductListPerDistrPoint().getFinishingMethod().getID()
	    					&& iol.getType() == sdl.getProductListPerDistrPoint().getOrderingMethod()
	    					&& sdl.getAllAmounts() != null){
		    			//load amounts
		    			Iterator<AmountPerDay> itAmt = sdl.getAllAmounts().iterator();
		    			while (itAmt.hasNext()){
		    				AmountPerDay amount = itAmt.next();
		    				// Only the amount whose day number matches the order date's weekday is
		    				// copied; if several match, the last one wins, and if none match the
		    				// line keeps its previous amount.
		    				if (amount.getDayNumber() == ABSUtil.getABSDayOfWeek(io.getDate())){
		    					iol.setStandardDeliveryAmount(amount.getAmount());
		    				}    					
		    			}	    				
	    			}
	    			
	    			//recalculate the Amount
	    			if (sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment() == null){
	    				// The department is needed below for the amount lookup, so it is loaded
	    				// when the distribution point lacks it.
	    				pdDistributionPoint.loadDepartmentInfo(sdl.getProductListPerDistrPoint().getDistributionPoint());
	    			}
	    			
	    			int stdAmount = 0;
	    			// Only a positive standard amount is recalculated; a null or non-positive
	    			// amount leaves the result at 0.
	    			if (iol.getStandardDeliveryAmount() != null && iol.getStandardDeliveryAmount().intValue() > 0)
	    				stdAmount = pdInternetOrder.returnStdAmount(sdl.getID(), io.getDate(), plpc.getCustomer().getID(), sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getID(), iol.getStandardDeliveryAmount());
	    			// A result of 0 overwrites the line's amount with 0; a nonzero result is not
	    			// written back to the line.
	    			if (stdAmount == 0)
	    				iol.setStandardDeliveryAmount(stdAmount);
	    			
	    			try {
	    				// Every line of the order is stored again, matching or not, and a failure
	    				// on one line does not stop the others or the transaction.
	    				pdInternetOrder.createOrStoreLine(io.getID(), iol, false);
	    			}catch (Exception e){/* lines that cannot be stored are skipped */}
	    		}
    		}
    	}
    	
    }
    
    
    @AbsTransactional(doCommit=true)
    public void deleteStandardDeliveryLine(long id) throws ServerArchipelException{
    	StandardDeliveryLine sdl = new StandardDeliveryLine(id);
    	pdStandardDeliveryLine.load(sdl);		
        pdStandardDeliveryLine.remove(sdl.getID());
        // The distribution-point product entry is removed only once no other standard delivery
        // line depends on it, which is why the line is loaded before it is removed.
        if (pdProductListPerDistributionPoint.getNoOfDependentSDL(sdl.getProductListPerDistrPoint().getID()) == 0){
    		pdProductListPerDistributionPoint.remove(sdl.getProductListPerDistrPoint().getID());
    	}
        
		//after delete of sdl, delete related internetorderlines
		if (ABSUtil.compareSQLDates(sdl.getDateInactive(), new Date(System.currentTimeMillis())) >= 0){
			pdInternetOrder.deleteNotProcessedForDistrPoint(sdl.getProductListPerDistrPoint().getDistributionPoint().getID(), sdl.getProductListPerDistrPoint().getProduct().getID(),
					sdl.getProductListPerDistrPoint().getSizeDefinition().getID(), sdl.getProductListPerDistrPoint().getFinishingMethod().getID());
		}
    }

    public ArrayList getAllStandardDeliveryLinesForPLPC(long plpcID) throws ServerArchipelException{
    	DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
    	sdlLoadDTO.setId(plpcID);
    	sdlLoadDTO.setLine(true);
    	sdlLoadDTO.setLoadAditional(true);
        return pdStandardDeliveryLine.loadAll(sdlLoadDTO);
    }

    public ArrayList getAllStandardDeliveryLinesForPLPCEndDate(long plpcID, long customerID) throws ServerArchipelException{
    	
    	// initialize parameters
    	DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
    	sdlLoadDTO.setId(plpcID);
    	sdlLoadDTO.setLine(true);
    	// A null date, language -1 and the end-of-list flag select the lines up to the product
    	// list's end date for this customer.
    	sdlLoadDTO.setDate(null);
    	
    	sdlLoadDTO.setWebUserLanguageID(-1);
    	sdlLoadDTO.setCustID(customerID);
    	sdlLoadDTO.setLoadAditional(true);
    	sdlLoadDTO.setEndPLPC(true);
    	
        return pdStandardDeliveryLine.loadAll(sdlLoadDTO);
    }
    
    public ArrayList getAllStandardDeliveryLinesForSD(long sdID) throws ServerArchipelException{
    	DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
    	sdlLoadDTO.setId(sdID);
    	sdlLoadDTO.setLoadAditional(true);
        return pdStandardDeliveryLine.loadAll(sdlLoadDTO);
    }

    @AbsTransactional(doCommit=true)
    public void saveAllStandardDeliveryLines(ArrayList<StandardDeliveryLine> lines) throws ServerArchipelException{
    	// An empty or null list stores nothing; otherwise all lines are stored under the standard
    	// delivery of the first line.
    	if (lines == null || lines.size() == 0) {
            return;
        }
        StandardDeliveryLine sdl = lines.get(0);
        pdStandardDeliveryLine.storeAll(sdl.getStandardDelivery().getID(), lines);
    }
    
	public StandardDeliveryLine loadInfoBDE(StandardDeliveryLine sdl) throws ServerArchipelException {
		return pdStandardDelivery.loadInfoBDE(sdl);
	}

    public ArrayList getAllActiveProductsPerCustomer(long customerID, long languageID, boolean budgetRelevant) throws ServerArchipelException{
        return pdProductListPerCustomer.getAllProductsPerCustomer(customerID, languageID, true, budgetRelevant);
    }

    public ProductListPerCustomer existsConvertedPlpc(long plpcId) throws ServerArchipelException{
        return pdProductListPerCustomer.existsConvertedPlpc(plpcId);
    }

    public ArrayList getAllProductContractSizes(final long customerID, final long productID, final boolean takeSizesFromProductWhenSizeStar, final long distributionPointID,
														final boolean excludeConvertedPlpc, final long fmID, java.util.Map<Long, ProductSize> productSizesMap) throws ServerArchipelException{
    	 // Sizes are taken as of today, given as a long date.
    	 return contractService.getAllProductContractSizes(customerID, productID, takeSizesFromProductWhenSizeStar, distributionPointID,
    			excludeConvertedPlpc, fmID,  ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())), productSizesMap);
    }

    public ArrayList getAllProductContractSizes(final long customerID, final long productID, final boolean takeSizesFromProductWhenSizeStar, final long distributionPointID,
    		final boolean excludeConvertedPlpc, final long fmID, final long deliveryDate) throws ServerArchipelException{
    	return contractService.getAllProductContractSizes(customerID, productID, takeSizesFromProductWhenSizeStar, distributionPointID, excludeConvertedPlpc, fmID, deliveryDate, null);
    }
    
    
    public ArrayList getProdContractSizeDefInPriceListPerCustomer(long customerID, long productID,
    		                                                      long filterForPriceListPerCustomer_CustomerID,long filterForPriceListPerCustomer_FinMethodID) throws ServerArchipelException{
    	 return pdProductListPerCustomer.getProdContractSizesInPriceListPerCustomer(customerID, productID, filterForPriceListPerCustomer_CustomerID, filterForPriceListPerCustomer_FinMethodID);
    }

	public ArrayList getDetailsAllProductListsPerCustomer(SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, boolean loadRentalQuantity,boolean loadFixedQuantity, String visibleColumn) throws ServerArchipelException{
		return getDetailsAllProductListsPerCustomer(sc, customerID, onlyActive, loadPrices, loadRentalQuantity, loadFixedQuantity, visibleColumn, null, false);
		}

	public ArrayList getDetailsAllProductListsPerCustomer(SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, boolean loadRentalQuantity,
											 boolean loadFixedQuantity, String visibleColumn, ITableRowHelper tableRowHelper, boolean enableRentOnStockAtCustomerLevel) throws ServerArchipelException{
		// Without visible columns the plain collection is loaded; otherwise the helper builds rows
		// for the named columns only.
		if (visibleColumn == null || visibleColumn.equals("")) {
			return pdProductListPerCustomer.dynamicGetCollection(sc, customerID, onlyActive, loadPrices, loadRentalQuantity, loadFixedQuantity, new Date(System.currentTimeMillis()) , loadFixedQuantity);
		} 
		ProductListPerCustomerPDHelper pdProductListPerCustomerHelper = Main.getBean(ProductListPerCustomerPDHelper.class);
		return pdProductListPerCustomerHelper.dynamicGetCollection(getSession(), sc, customerID, onlyActive, loadPrices, loadRentalQuantity, loadFixedQuantity, new Date(System.currentTimeMillis()) , loadFixedQuantity, visibleColumn, (PDProductListPerCustomer) pdProductListPerCustomer, tableRowHelper, enableRentOnStockAtCustomerLevel);
	}
	
	/**
	 * Returns the product lists of the given customer.
	 *
	 *
	 * @return the product lists per customer
	 */
	@Override
	public ArrayList getAllProductListsPerCustomer(SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, String visibleColumns, boolean enableRentOnStockAtCustomerLevel) throws ServerArchipelException {

		// A missing or unreadable UNDERUSEMETHOD setting falls back to 0.
		int underusemethod = 0;
		try {
			underusemethod = AppServer.getIntSettingValue("UNDERUSEMETHOD");
		} catch (Exception e) {
			underusemethod = 0;
		}
		
		// Charging changes per week applies only when CHARGEWASHCOGCHG/WEEK is on and
		// CHANGESWEEKRELATEDTOMAX equals 2.
		boolean ssCOGEnabled = AppServer.getBooleanSettingValue("CHARGEWASHCOGCHG/WEEK") && AppServer.getIntSettingValue("CHANGESWEEKRELATEDTOMAX")==2;
		ITableRowHelper tableRowHelper = new ProductListPerCustomerTableRowHelper(AppServer.getInstance(), 
    			getSession().getCurrentLanguage(), 
    			AppServer.getInstance().hasModule("UNDERUSE"),
    			AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET"),
    			AppServer.getInstance().hasModule("CENTRALSTOCK"),
    			AppServer.getInstance().hasModule("BUDGETCONTROL"), underusemethod,
    			AppServer.getInstance().hasModule("RELATEDLOANBILLING"),
    			AppServer.getInstance().hasModule("TEXTILECONTROLLING"),
    			AppServer.getInstance().hasModule("SELFPAYINGCLIENTS"),
    			AppServer.getInstance().hasModule("COMMISSION"),
    			this, AppServer.getInstance().hasModule("BUDGETMGMTINVOICING"),
    			AppServer.getInstance().hasModule("WEBPORTALBI"),ssCOGEnabled,
    			AppServer.getInstance().hasModule("MINRESIDUALVALUEAMOUNT"),
    			AppServer.getInstance().hasModule("CHARGESPECIALSIZE"),
    			AppServer.getInstance().hasModule("CONTRACTMANAGEMENT"),
    			AppServer.getInstance().hasModule("CONTRACTMANAGEMENTBRAND"));
		
		// Rental and fixed quantities are always loaded for this view.
		return getDetailsAllProductListsPerCustomer(sc, customerID, onlyActive, loadPrices, true, true, visibleColumns, tableRowHelper, enableRentOnStockAtCustomerLevel);
	}
	
	@AbsTransactional(doCommit=true)
    public long addProductListPerCustomerAndSDL(ProductListPerCustomer plpc, ArrayList sdlLines, MatOrderingInfo matInfo, long routeAssistantTransaction_ID, boolean updateActualCostReportPrice, boolean loadContractCode) throws ServerArchipelException{
    	return contractService.addProductListPerCustomerAndSDL(plpc, sdlLines, matInfo, routeAssistantTransaction_ID, updateActualCostReportPrice, loadContractCode);
    }

    @AbsTransactional(doCommit=true)
    public long addProductListPerCustomer(ProductListPerCustomer productListPerCustomer, boolean createPgpcAndCustomerActivities) throws ServerArchipelException{
    	long id = 0;
    	// The customer must be loaded before the product group and customer activities are created
    	// from it.
    	if (createPgpcAndCustomerActivities){
    		pdCustomer.loadInfo(productListPerCustomer.getCustomer());
    		pdProduct.createPgpcAndCustomerActivities(productListPerCustomer.getProduct(), productListPerCustomer.getCustomer());
    	}
    	long standardPLPCID;

		// When the new entry is flagged as the standard product (value 1), the existing standard
		// entry for the same customer and product loses that status first, so only one standard
		// remains.
		if (productListPerCustomer.getClientFilterStandardProductFm()==1){
    		standardPLPCID=pdProductListPerCustomer.getExistingStandardProduct(productListPerCustomer.getCustomer().getID(), productListPerCustomer.getProduct().getID());
    		if(standardPLPCID>0){
    			pdProductListPerCustomer.removeStandardFromProduct(standardPLPCID);
    		}
    	}
        id = pdProductListPerCustomer.create(productListPerCustomer);
        return id;
    }

    @AbsTransactional(doCommit=true)
    public void updateProductListPerCustomer(ProductListPerCustomer obj, boolean updateUnderlyingSDLEndDate, boolean quitMat, boolean updateActualCostReportPrice) throws ServerArchipelException{
    	contractService.updateProductListPerCustomer(obj, updateUnderlyingSDLEndDate, quitMat, updateActualCostReportPrice);
    }

	public int getFixedRentQuantity(long ldate, long customerID, long productID, long sizeID, long finMethodID, boolean checkAlsoForDate) throws ServerArchipelException {
		// The date arrives as a long and is converted before the lookup.
		Date date = ABSUtil.fromLongToDate(ldate);
		return pdProductListPerCustomer.getFixedRentQuantity(date, customerID, productID, sizeID, finMethodID, checkAlsoForDate);
	}

}
