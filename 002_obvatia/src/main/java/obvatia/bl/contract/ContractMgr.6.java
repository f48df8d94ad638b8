package obvatia.bl.contract;
import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.InheritPriceListFromMAInterface;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResValSchemePerPLPCReasonCode;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDefResidualValueScheme;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDGeneralEmblemPrice;
import obvatia.dal.customer.IPDGeneralInsurancePrice;
import obvatia.dal.customer.IPDGeneralRentPrice;
import obvatia.dal.customer.IPDGeneralRepairPrice;
import obvatia.dal.customer.IPDGeneralReplacementPrice;
import obvatia.dal.customer.IPDGeneralSalesPrice;
import obvatia.dal.customer.IPDGeneralSpecSizeChargePrice;
import obvatia.dal.customer.IPDGeneralSpecialChargePrice;
import obvatia.dal.customer.IPDGeneralWashPrice;
import obvatia.dal.customer.IPDGeneralWeightPrice;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResValSchemePerPLPCReasonCode;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDBusinessUnitActivities;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dto.DTODeliveryDateWithRouteStop;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.dto.garment.DTOWearerProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional 
public class ContractMgr extends GenericManager implements IContractMgr{

	private transient IPDProductGroupPerCustomer pdProductGroupPerCustomer;

	private transient IPDStandardDelivery pdStandardDelivery;

	private transient IPDStandardDeliveryLine pdStandardDeliveryLine;

	private transient IPDProductListPerCustomer pdProductListPerCustomer;

	private transient IPDDeliveryScheme pdDeliveryScheme;

	private transient IPDCustomer pdCustomer;

	private transient IPDProduct pdProduct;
	
	private transient IPDFinishingMethod pdFinishingMethod;
	
	private transient IPDSizeDefinition pdSizeDefinition;
    
    private transient IPDBusinessUnit pdBusinessUnit;
    
    private transient IPDGeneralWashPrice pdGeneralWashPrice;
    

    private transient IPDGeneralRentPrice pdGeneralRentPrice;
    
    
    private transient IPDGeneralReplacementPrice pdGeneralReplacementPrice;
    
    
    private transient IPDGeneralSalesPrice pdGeneralSalesPrice;

    
    private transient IPDGeneralEmblemPrice pdGeneralEmblemPrice;
    
    
    private transient IPDGeneralWeightPrice pdGeneralWeightPrice;
    
    
    private transient IPDGeneralRepairPrice pdGeneralRepairPrice;
    
    
    private transient IPDGeneralInsurancePrice pdGeneralInsurancePrice;
    
    
    private transient IPDWorkOrder pdWorkOrder;
	
    private transient IPDResValSchemePerPLPCReasonCode pdResValSchemePerPLPCReasonCode;
    
    private transient IPDDefResidualValueScheme pdDefResidualValueScheme;
    
    private transient IPDCustomerActivities pdCustomerActivities;
    
    private transient IPDBusinessUnitActivities pdBusinessUnitActivities;
    
    private transient IPDProductGroup pdProductGroup;
    
    private transient IPDGeneralSpecialChargePrice pdGeneralSpecialChargePrice;
    
	private transient IPDGeneralSpecSizeChargePrice pdGeneralSpecSizeChargePrice;

	/**
	 * Returns false for null or empty input.
	 */
	public boolean existsNotCompletedWorkOrders(ArrayList wearerInvetories){
		if((wearerInvetories == null) || (wearerInvetories.size() == 0)) 
			return false;
			
		boolean ret = false;
		try{
			DTOWearerProduct wi = null;
			ArrayList data = null;
			Iterator it = wearerInvetories.iterator();
			// Stops at the first wearer product with open work orders; the rest are not queried.
			while(!ret && it.hasNext()){
				wi = (DTOWearerProduct)it.next();
				data = pdWorkOrder.existsNotCompletedWorkOrders(
						wi.getID(), wi.getProductId(), wi.getSizeId(), wi.getFinshingMethodId());
				ret = (data != null) &&  (data.size() > 0);
			}
			
		}catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		
		return ret;
	}
    
    /**
     * Returns the next date on or after today, falling on dayOfWeek, in a week that matches one of
     * the route stop's delivery schemes by frequency and week offset.
     */
    public long getNextDeliveryDateForRouteStop(long ldate, long routeStopID, int dayOfWeek, long customerId) throws ServerArchipelException {
        Date date = ABSUtil.fromLongToDate(ldate);
        DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
        ArrayList deliverySchemes = pdDeliveryScheme.getDeliverySchemesPerRouteStop(routeStopID);
        Date startDate = ABSUtil.getNextDayAfterDate(date, dayOfWeek);
        if(deliverySchemes != null && deliverySchemes.size() > 0) {
            Date currentDate = new Date(System.currentTimeMillis());  
            // Loops until a week qualifies. With customerId other than -1 and not positive, no
            // week can ever return, so the loop never ends; a customer never delivered on any
            // scheme week also never ends.
            for (;;) {
                Iterator it = deliverySchemes.iterator();
                while (it.hasNext()) {
                    DeliveryScheme ds = (DeliveryScheme)it.next();
                    int year = ABSUtil.getYearNumberOfWeek(startDate);
                    int week = ABSUtil.getWeekNumber(startDate);
                    if (DeliverySchemeProcedures.isWeekDeliveryWeek (year, week,
                                ds.getFrequency(), ds.getOffsetWeek())) {
                        // The calendar is rebuilt from the ISO-style year and week of startDate
                        // plus the requested weekday; the year comes from getYearNumberOfWeek, not
                        // the plain calendar year, so weeks spanning New Year map to the right
                        // year.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.WEEK_OF_YEAR, week);
                        cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                        // Dates before today are skipped, so a past ldate still yields a future or
                        // current delivery date.
                        if (ABSUtil.compareSQLDates(cal.getTime(), currentDate) >= 0) {
                            long deliveryDate = ABSUtil.fromDateToLong(new Date(cal.getTime().getTime()));
                            // -1 means any customer: the first scheme week not in the past is
                            // returned without checking customer delivery days.
                            if (customerId == -1) {
                                return deliveryDate;
                            } else if (customerId > 0 && customerService.isCustomerDeliveredOnDate(customerId, deliveryDate)) {
                                return deliveryDate;
                            }
                        }
                    }
                }
                // Advances one week at a time from the first matching weekday, so each pass
                // re-tests every scheme against the next calendar week.
                startDate = ABSUtil.getDatePlusWeeks(startDate, 1);
            }
        } else {
            // Without schemes for the route stop, the first given weekday after the start date is
            // returned as is, with no check against today.
            return ABSUtil.fromDateToLong(startDate);
        }
      }
    
    public long getNextDeliveryDateWithRouteStop(long ldate, long customerID, long departmentID, 
    		int typeOfMerchandise, boolean checkNonBusinessDays, long deliveryPointID) throws ServerArchipelException{
    	Date date = ABSUtil.fromLongToDate(ldate);
	    return  ABSUtil.fromDateToLong(contractService.getNextDeliveryDateWithRouteStop(date, 
				customerID, departmentID, typeOfMerchandise, checkNonBusinessDays, deliveryPointID));
    }
	public DTODeliveryDateWithRouteStop getNextDeliveryDateWithRouteStopFromWearer(long ldate, long customerID, 
			long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long wearerID, long plpcID,
			boolean useCustomerPlantWhenNoPlpc) throws ServerArchipelException{
		return contractService.getNextDeliveryDateWithRouteStopFromWearer(ldate, customerID, departmentID, typeOfMerchandise, 
				checkNonBusinessDays,wearerID, plpcID, useCustomerPlantWhenNoPlpc);
	}

	public DTORouteDeliveryDateInfo getNextDeliveryDateAndRouteStop(long startDateL, long processingPlantID, long customerID, 
	 		 int typeOfMerchandise, boolean checkNonBusinessDays, long deliveryPointID) throws ServerArchipelException{
		 Date startDate = ABSUtil.fromLongToDate(startDateL);
		 DTORouteDeliveryDateInfo dto=null;
		 dto = contractService.getNextDeliveryDateAndRouteStop(startDate, processingPlantID, customerID, 
				 typeOfMerchandise, checkNonBusinessDays, deliveryPointID);
		 return dto;
	 }
	    
	    @AbsTransactional(doCommit = true)
	    public void copyPLPCFromPriceList(long customerID, long generalPriceListID, long startDate) throws ServerArchipelException {
	    	pdProductListPerCustomer.copyPLPCFromPriceList(customerID, generalPriceListID, ABSUtil.fromLongToDate(startDate));
	    }

	    public ArrayList loadAllPriceLines(GeneralPriceList generalpricelist, SelectionCriteria sc) throws ServerArchipelException {
	    	// Price types 8 and 11, and any other code, have no table here and yield null, so
	    	// callers must handle a null list.
	    	switch (generalpricelist.getPriceType()) {
	        case 2: {
	        	return pdGeneralRentPrice.loadAll(generalpricelist.getID(), sc);
	        }

	        case 1: {
	        	return pdGeneralWashPrice.loadAll(generalpricelist.getID(), sc);
	        }

	        case 3: {
	        	return pdGeneralReplacementPrice.loadAll(generalpricelist.getID(), sc);
	        }

	        case 4: {
	        	return pdGeneralSalesPrice.loadAll(generalpricelist.getID(), sc);
	        }

	        case 5: {
	        	return pdGeneralWeightPrice.loadAll(generalpricelist.getID(), sc);
	        }

	        case 6: {
	        	return pdGeneralRepairPrice.loadAll(generalpricelist.getID(), sc);
	        }

	        case 7: {
	        	return pdGeneralEmblemPrice.loadAll(generalpricelist.getID(), sc);
	        }

	        case 9: {
	        	return pdGeneralInsurancePrice.loadAll(generalpricelist.getID(), sc);
	        }
	        
	        case 10: {
	        	return pdGeneralSpecialChargePrice.loadAll(generalpricelist.getID(), sc);
	        }
	        
	        case 12: {
	        	return pdGeneralSpecSizeChargePrice.loadAll(generalpricelist.getID(), sc);
	        }

	        default: return null;
	        }
	    }	    
	    
	    
	    public void inheritPriceListMA(CallbackObject pl, boolean add, boolean update, boolean delete, 
						               PriceListPerCustomer plpcOld, PriceListPerCustomer plpc) throws ServerArchipelException{
	    	Main.getBean(InheritPriceListFromMAInterface.class).inheritPriceListMA(add, update, delete, pl, plpcOld, plpc);
	    }
	    
	    @AbsTransactional(doCommit = true)
	    public long addResValSchemePerPLPCReasonCode(ResValSchemePerPLPCReasonCode obj) throws ServerArchipelException {
	    	return pdResValSchemePerPLPCReasonCode.create(obj);
	    }
	    
	    @AbsTransactional(doCommit = true)
	    public void updateResValSchemePerPLPCReasonCode(ResValSchemePerPLPCReasonCode obj)  throws ServerArchipelException{
	    	pdResValSchemePerPLPCReasonCode.store(obj);
	    }
	    
	    public PersistentObject getResValSchemePerPLPCReasonCode(long id) throws ServerArchipelException{
	    	ResValSchemePerPLPCReasonCode obj = new ResValSchemePerPLPCReasonCode();
	    	obj.setID(id);
	    	pdResValSchemePerPLPCReasonCode.load(obj);
	    	return obj;
	    }
	    
	    public ArrayList loadAllResValSchemePerPLPCReasonCode(long plpcID) throws ServerArchipelException{
	    	return pdResValSchemePerPLPCReasonCode.loadAllResValSchemePerPLPCReasonCodes(plpcID);
	    }

	    @AbsTransactional(doCommit = true)
	    public void deleteResValSchemePerPLPCReasonCode(long id) throws ServerArchipelException{
	    	pdResValSchemePerPLPCReasonCode.remove(id);
	    }
	    
	    public ResidualValueScheme getResidualValSchemeForPLPCReasonCode(long plpcID, long reasonCodeID) throws ServerArchipelException{
	    	return pdResValSchemePerPLPCReasonCode.getResidualValSchemeForPLPCReasonCode(plpcID, reasonCodeID);
	    }

	    public boolean isWashCOGPriceDefined() throws ServerArchipelException{
	    	return Main.getBean(PricesPDHelper.class).isWashCOGPriceDefined();
	    }
	    
	    public ArrayList getAllProductsWithCOGPrice() throws ServerArchipelException{
	    	return Main.getBean(PricesPDHelper.class).getAllProductsWithCOGPrice();
	    }
	    
	    public ArrayList getAllSizesWithCOGPrice(long productID) throws ServerArchipelException{
	    	return Main.getBean(PricesPDHelper.class).getAllSizesWithCOGPrice(productID);
	    }

	    public ArrayList getAllFinMethodsWithCOGPrice(long productID, long sizeDefID) throws ServerArchipelException{
	    	return Main.getBean(PricesPDHelper.class).getAllFinMethodsWithCOGPrice(productID, sizeDefID);
	    }
	    
	    public ArrayList getAllProductListPerCustomer(long customerID, long businessUnitID, long invoiceBusinessUnitID,
	    											  long internalProcessingBUID, Boolean onlyActive, ArrayList allowedMerchandizeTypes, 
	    											  ArrayList allowedBillingMethods, String uniquePoolProducts, boolean replaceSizeStartWithRealSizes,
	    											  boolean loadProcessingBU, boolean useCogAllowedOnlyPLPCExt) throws ServerArchipelException{
	    	return pdProductListPerCustomer.getAllProductListPerCustomer(customerID, businessUnitID, invoiceBusinessUnitID, 
	    															 internalProcessingBUID, onlyActive, allowedMerchandizeTypes, allowedBillingMethods,
	    															 uniquePoolProducts, replaceSizeStartWithRealSizes, loadProcessingBU, useCogAllowedOnlyPLPCExt);	   
	    }
	    
	    /**
	     * Creates a customer product line for today through the maximum date, then makes sure the
	     * product group and activity are linked to the customer, adding them when missing.
	     */
	    @AbsTransactional(doCommit = true)
		public ProductListPerCustomer createPLPC(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException{
	    	Date date = new Date(System.currentTimeMillis());
	    	Customer customer = new Customer(customerID);
	    	pdCustomer.loadInfo(customer);
	    	Product product = new Product(productID);
	    	pdProduct.loadInfo(product);
	    	pdProductGroup.loadInfo(product.getProductGroup());
	    	ProductListPerCustomer plpc = new ProductListPerCustomer();
            plpc.setCustomer(customer);
            plpc.setProduct(product);
            SizeDefinition sizeDefinition = new SizeDefinition(sizeDefinitionID);
            pdSizeDefinition.loadInfo(sizeDefinition);
            plpc.setSizeDefinition(sizeDefinition);
            FinishingMethod finishingMethod = new FinishingMethod(finishingMethodID);
            pdFinishingMethod.loadInfo(finishingMethod);
            plpc.setFinishingMethod(finishingMethod);
            plpc.setDateActive(date);
            plpc.setDateInactive(ABSUtil.getABSMaxDate());
            plpc.setCodeUniquely(true);
            plpc.setBillingMethod(4);
            plpc.setDelayedEvenExchange(customer.getReturnGarments());
            plpc.setCustomerRelated(customer.getCustomerRelated() != 0);
    		// The default residual value scheme depends on the customer's market segment and the
    		// product group; an id of zero or less leaves the scheme unset.
    		long rvsID = pdDefResidualValueScheme.getDefaultResidualValueID(customer.getMarketSegment().getID(),
    					product.getProductGroup().getID());
    		if (rvsID > 0)
    			plpc.setResidualValueScheme(new ResidualValueScheme(rvsID));
            plpc.setOnSiteInventoryCount(false);
            plpc.setPercentageAfterDepreciation(0.0F);
            plpc.setSoilCountMethod(0); 	            
            plpc.setInventoryBillingType(1); 	            
            plpc.setReturnStockAllowed(false);
            plpc.setChargeWashesOnlyForCOG(3);	            
	        pdProductListPerCustomer.create(plpc);
	    	ProductGroupPerCustomer pgpc = new ProductGroupPerCustomer();
	    	pgpc.setCustomer(customer);
	    	pgpc.setProductGroup(product.getProductGroup());
	        // The product group link is created only when loading it throws NoDataFoundException,
	        // so an existing link is kept untouched.
	        try {
	        	pdProductGroupPerCustomer.loadInfo(pgpc, false);
	        }
	        catch(NoDataFoundException ndfe){
	        	pgpc.setActive(true);
	        	pdProductGroupPerCustomer.create(pgpc);
	        }
	        CustomerActivities ca = new CustomerActivities();
	        ca.setCustomer(customer);
	        ca.setActivity(product.getProductGroup().getActivity());
	        ca.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
	        // The customer activity is keyed on the current session business unit; when missing,
	        // it needs that unit's activity set-up to pick the invoicing unit.
	        try {
	        	pdCustomerActivities.loadInfo(ca);
	        }
	        catch(NoDataFoundException ndfe){
	            BusinessUnitActivities bua = (BusinessUnitActivities)pdBusinessUnitActivities.loadBUA(product.getProductGroup().getActivity().getID(), getSession().getCurrentBusinessUnit().getID()); 
	            // The exception is thrown after the product line has been created, inside the
	            // committing transaction.
	            if (bua == null)
	            	throw new ServerArchipelException("Plpc not created, business unit activity not defined for activity ID " + product.getProductGroup().getActivity().getID());
	            ca.setInvoiceBusinessUnit(bua.getInvoicedbyBussinesUnit());
	            ca.setCutOffDate(null);
	            ca.setFinalInvoiceCreated(false);
	        	pdCustomerActivities.create(ca);
	        }
            // Reloaded after the related records exist so the returned object carries stored
            // values.
            pdProductListPerCustomer.load(plpc);	        
	        if (contractService.hasModuleContactManager()){
	        	BusinessUnit businessUnit = new BusinessUnit(getSession().getCurrentBusinessUnit().getID());
	        	pdBusinessUnit.loadInfo(businessUnit);
	        	// Soil count contacts are created only for create-contact settings 2 and 3 and
	        	// only when the contact manager module is present.
	        	if (businessUnit.getCreateContactCOG() == 2 || businessUnit.getCreateContactCOG() == 3){
	        		billingService.createContactForSoilCount(businessUnit, plpc.getCustomer(), date, plpc.getProduct().getCode(), 
	        				plpc.getSizeDefinition().getCode(), plpc.getFinishingMethod().getCode(), 1, 1);
	        	}
	        }
    		return plpc;
	    }

		/**
		 * Loads a standard delivery with its lines for the web, replacing product codes and
		 * descriptions with the customer's custom values where set.
		 */
		public PersistentObject getStandardDeliveryMinInfoForWeb(long id, long languageID, boolean onlyForNormStock) throws ServerArchipelException {
	    	Date cDate =  new Date(System.currentTimeMillis());
	    	StandardDelivery standardDelivery = (StandardDelivery)pdStandardDelivery.getStandardDeliveryMinInfoForWeb(id);
	    	DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
	    	sdlLoadDTO.setId(id);
	    	sdlLoadDTO.setDate(cDate);
	    	sdlLoadDTO.setWebUserLanguageID(languageID);
	    	sdlLoadDTO.setEndPLPC(true);
	    	standardDelivery.setAllStandardDeliveryHistories(pdStandardDeliveryLine.loadAll(sdlLoadDTO));
	    	if (standardDelivery.getAllStandardDeliveryHistories() != null){
	    		Iterator it = standardDelivery.getAllStandardDeliveryHistories().iterator();
	    		StandardDeliveryLine sdl = null;
	    		ProductListPerCustomer plpc = null;
	    		while (it.hasNext()){
	    			sdl = (StandardDeliveryLine)it.next();
	    			// With onlyForNormStock, lines whose ordering method is not 1 are removed
	    			// before any customer lookup.
	    			if (onlyForNormStock){
	    				if (sdl.getProductListPerDistrPoint().getOrderingMethod() != 1){
	    					it.remove();
	    					continue;
	    				}
	    			}
	    			// A stored link to a customer product line is used directly; otherwise the
	    			// line active today for this customer, product, size and finishing method is
	    			// looked up, and it may be absent.
	    			if (sdl.getProductListPerCustomerID() > 0){
	    				plpc = new ProductListPerCustomer(sdl.getProductListPerCustomerID());
	    				pdProductListPerCustomer.loadInfo(plpc);
	    			}
	    			else plpc = pdProductListPerCustomer.getProductListPerCustomer(cDate,
											standardDelivery.getDistributionPoint().getDepartment().getCustomer().getID(), sdl.getProductListPerDistrPoint().getProduct().getID(),
											sdl.getProductListPerDistrPoint().getSizeDefinition().getID(), sdl.getProductListPerDistrPoint().getFinishingMethod().getID());
    				if (plpc != null){
    					if (plpc.getCustomCode() != null)
    						sdl.getProductListPerDistrPoint().getProduct().setCode(plpc.getCustomCode());
    					if (plpc.getCustomDescription() != null){
    						// A custom description replaces all existing descriptions with a
    						// single one in the web user's language.
    						sdl.getProductListPerDistrPoint().getProduct().removeAllDescriptions();
    						sdl.getProductListPerDistrPoint().getProduct().addDescription(new DescriptionObject('X', new Language(languageID), plpc.getCustomDescription()));
    					}
    				}
	    		}
	    		// Keeps only the first line per product list per distribution point, in load
	    		// order, so later duplicates are dropped.
	    		if (onlyForNormStock){
	    			//remove the entries of the same product list per distribution point
	    			ArrayList allLines = standardDelivery.getAllStandardDeliveryHistories();
	    			if (allLines == null)
	    				allLines = new ArrayList();
	    			ArrayList newLines = new ArrayList();
	    			it = allLines.iterator();
	    			while (it.hasNext()){
	    				sdl = (StandardDeliveryLine)it.next();
	    				if (newLines.contains(sdl.getProductListPerDistrPoint().getID())){
	    					it.remove();
	    					continue;
	    				}
	    				newLines.add(sdl.getProductListPerDistrPoint().getID());
	    			}
	    			// An empty result is stored as null, matching how an empty load is shown
	    			// elsewhere in this method.
	    			if (allLines.size() == 0)
	    				allLines = null;
	    			standardDelivery.setAllStandardDeliveryHistories(allLines);
	    		}
	    	}
	    	return standardDelivery;
		}
    
	    public boolean isPLPCUniqueCoded(long custID) throws ServerArchipelException{
	    	return pdProductListPerCustomer.isPLPCUniqueCoded(custID);
	    }
}
