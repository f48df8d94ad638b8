package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.AppServer;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prices Helper class
 * Finds all prices based on priority
 * Facade for findCustomerPrice and
 * findGeneralPrice for all types of price
 */
@Service
@Scope(value="prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {

	private IPDSizeDefinition pdSizeDefinition;
	private boolean hasChargeSpecialSize;

	@Override
	public GenericPrice findPrice(int priceType, ArrayList priceLists, PersistentObject po, Date date) throws ServerArchipelException {
		return findPrice(priceType, priceLists, po, date, false);
	}
	
	/**
	 * Price lists are tried in the given order, and the first one that yields a price wins. The
	 * winning list's priority is stamped onto the price. A null or empty list, or a price type not
	 * applicable to po, gives null.
	 */
	@Override
    public GenericPrice findPrice(int priceType, ArrayList priceLists, PersistentObject po, Date date, boolean exactMatchPLPC) throws ServerArchipelException {
    	GenericPrice price = null;
    	if (priceLists == null || priceLists.isEmpty()) return null;

    	if (!isPriceApplicable(priceType, po)) return null;
    	
        for (final Iterator it = priceLists.iterator(); it.hasNext();) {
        	PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
        	price = null;
        	// A price list with no general price list means the customer's own prices. Otherwise
        	// the general price list it names is searched.
        	if (priceListPerCustomer.getGeneralPriceList() == null) {
        		price = findCustomerPrice(priceType, po, date, exactMatchPLPC, true);
        	} else {
        		price = findGeneralPrice(priceType, priceListPerCustomer.getGeneralPriceList(),
        				po, date, true, false);
        	}
        	if (price != null) {
        		price.setPriority(priceListPerCustomer.getPriority());
        		return price;
        	} 
        }
        return null;
    }

    /**
     * Looks up a price starting on dateNext. When date is given, each list is first tried at date,
     * and dateNext is only the fallback. When date is null, the dateNext lookup requires an exact
     * start-date match.
     */
    @Override
    public GenericPrice findFuturePrice(int priceType, ArrayList priceLists, PersistentObject po, 
    		Date dateNext, boolean exactMatchPLPC, Date date) throws ServerArchipelException {

    	// A null date means only a price starting exactly on dateNext qualifies.
    	boolean exactMatchStartDate = date == null ? true:false;
    	
    	GenericPrice price = null;
    	if (priceLists == null || priceLists.size() == 0) return null;

    	if (!isPriceApplicable(priceType, po)) return null;
    	
        for (final Iterator it = priceLists.iterator(); it.hasNext();) {
        	PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
        	price = null;
        	if (priceListPerCustomer.getGeneralPriceList() == null) {
        		if (date != null) price = findCustomerPrice(priceType, po,
        				date, exactMatchPLPC, true, false);
        		if (price == null) {
        			price = findCustomerPrice(priceType, po,
    					dateNext, exactMatchPLPC, false, exactMatchStartDate);
        		}
        	} else {
        		if (date != null) price = findGeneralPrice(priceType, priceListPerCustomer.getGeneralPriceList(),
        				po, date, true, false);
        		if (price == null) {
        			price = findGeneralPrice(priceType, priceListPerCustomer.getGeneralPriceList(),
        				po, dateNext, false, exactMatchStartDate);
        		}
        	}
        	if (price != null) {
        		price.setPriority(priceListPerCustomer.getPriority());
        		return price;
        	} 
        }
        return null;
    }    
    
    /**
     * Same first-match-by-list-order rule as findPrice, for repair prices. No applicability check
     * is made here.
     */
    @Override
    public GenericRepairPrice findRepairPrice(ArrayList priceLists, RepairType repairType, Customer customer, Date date) throws ServerArchipelException {
    	GenericRepairPrice price = null;
    	if (priceLists == null || priceLists.size() == 0) return null;
    	
        for (final Iterator it = priceLists.iterator(); it.hasNext();) {
        	PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
        	price = null;
        	if (priceListPerCustomer.getGeneralPriceList() == null) {
        		price = findCustomerRepairPrice(repairType, customer, date);
        	} else {
        		price = findGeneralRepairPrice(priceListPerCustomer.getGeneralPriceList(), repairType, date);
        	}
        	
        	if (price != null) {
        		price.setPriority(priceListPerCustomer.getPriority());
        		return price;
        	} 
        }
        return null;
    }
    
	@Override
	public ArrayList findChangesPerWeekPrices(ProductListPerCustomer po, Date date) throws ServerArchipelException {
		return findChangesPerWeekPrices(po, date, false);
	}

	/**
	 * findChangesPerWeekPrices whether to check product list frequency or not
	 */
	@Override
    public ArrayList findChangesPerWeekPrices(ProductListPerCustomer po, Date date, boolean checkFreq) throws ServerArchipelException {
		return findChangesPerWeekPrices(po, date, checkFreq, false);
	}

	/**
	 * @param po
	 * @param date
	 * @param checkFreq whether to check product list frequency or not
	 * @param matchExactCustomerFrequency
	 */
	@Override
    public ArrayList findChangesPerWeekPrices(ProductListPerCustomer po, Date date, boolean checkFreq, boolean matchExactCustomerFrequency) throws ServerArchipelException {
		// 2 is the price type passed for rent prices throughout this class, and 1 for wash.
		if (!isPriceApplicable(2, po)) return null;
    	
		Customer customer = new Customer(po.getCustomerID());
		ArrayList priceLists = getAllActivePriceLists(customer, 2, date, true);
		
    	return findChangesPerWeekPrices(priceLists, po, date, checkFreq, matchExactCustomerFrequency);
	}

	@Override
	public GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int noOfChanges, 
			long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date,
			boolean useSysSettingSetPricePerChange) throws ServerArchipelException{
		return findChangesPerWeekPrice(typeOfRent, noOfChanges, 
				customerID, productID, sizeDefinitionID, finishingMethodID, date, false, useSysSettingSetPricePerChange);
	}

	@Override
	public GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int noOfChanges, 
			long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException{
		return findChangesPerWeekPrice(typeOfRent, noOfChanges, 
				customerID, productID, sizeDefinitionID, finishingMethodID, date, false, false);
	}

    @Override
	public GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int noOfChanges, 
			long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date,
			boolean findBestFitPriceForGivenNoOfChanges, boolean useSysSettingSetPricePerChange) throws ServerArchipelException {
    	return findChangesPerWeekPrice(typeOfRent, noOfChanges, 
    			customerID, productID, sizeDefinitionID, finishingMethodID, date, findBestFitPriceForGivenNoOfChanges, useSysSettingSetPricePerChange, false);
    }
    
	@Override
	public GenericRentPrice findChangesPerWeekPrice(int typeOfRent, int noOfChanges, 
    		long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date,
    		boolean findBestFitPriceForGivenNoOfChanges, boolean useSysSettingSetPricePerChange, boolean fromWearerInv) throws ServerArchipelException {
    	// In best-fit mode, a price whose changes per week differs from noOfChanges (and is not
    	// -1) is held back. Scanning goes on, and the held-back price with the highest changes per
    	// week wins. A price that matches exactly, or is -1, is returned at once with its list's
    	// priority.
    	GenericRentPrice price = null;
    	GenericRentPrice bestFitRentPrice = null;
    	Customer customer = new Customer(customerID);
		ArrayList priceLists = getAllActivePriceLists(customer, 2, date, true);
		if ((priceLists == null) || (priceLists.size() == 0)) return null;

		Iterator it = priceLists.iterator();
		// The caller's flag counts only if the system setting also enables set price per change.
		useSysSettingSetPricePerChange = useSysSettingSetPricePerChange && isSetPricePerChange();

    	int changesPerWeekPricing = 0;
    	// Any failure reading the CHANGESPERWEEKPRICING setting counts as 0. With 0, the fallback
    	// lookups below pass true in the argument they are given, so they also try the looser
    	// frequency-based match.
    	try {
    		changesPerWeekPricing = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "CHANGESPERWEEKPRICING");
    	} catch(Exception ex) {
    		changesPerWeekPricing = 0;
    	}
    	
        while (it.hasNext()) {
        	PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
        	price = null;
        	
        	if (priceListPerCustomer.getGeneralPriceList() == null) {

        		if (this.hasChargeSpecialSize() && shouldChargeSpecialRentPrice(customerID)) {
	        		price = findCustomerChangesPerWeekRentPriceBySizeBillingGroup(typeOfRent, noOfChanges, customerID, 
	            			productID, sizeDefinitionID, 
	            			finishingMethodID, date, false, useSysSettingSetPricePerChange);
	        		
	        		//*for price books with 'APPLY TO ALL SIZES = N'
	            	if ((price == null) && (typeOfRent == 2) && (sizeDefinitionID == pdSizeDefinition.getSizeStarID())) {
	            		price = findCustomerChangesPerWeekRentPriceBySizeBillingGroup(typeOfRent, noOfChanges, customerID, 
		            			productID, sizeDefinitionID, 
		            			finishingMethodID, date, (changesPerWeekPricing == 0), useSysSettingSetPricePerChange);
	            	}
            	} else {
            		price = findCustomerCWPrice(typeOfRent, noOfChanges, customerID, 
            				productID, sizeDefinitionID, 
            			finishingMethodID, date, true, true, true, false, useSysSettingSetPricePerChange);
            		
            		// From wearer inventory, the fallback runs for any size. Otherwise it is
            		// limited to the star size.
            		if (fromWearerInv) {
	            		//* special case: from wearer inventory - where we do not care whether the price is based
	            		//* on products.frequency or changesPerWeek					
	                	if ((price == null) && (typeOfRent == 2)) {
	                		price = findCustomerCWPrice(typeOfRent, noOfChanges, customerID, 
		                			productID, sizeDefinitionID, 
		                			finishingMethodID, date, true, true, true, (changesPerWeekPricing == 0), useSysSettingSetPricePerChange);
	                	}
            		} else {
	                	//* for price books with specific size configured
	                	if ((price == null) && (typeOfRent == 2) && (sizeDefinitionID == pdSizeDefinition.getSizeStarID())) {
	                		price = findCustomerCWPrice(typeOfRent, noOfChanges, customerID, 
		                			productID, sizeDefinitionID, 
		                			finishingMethodID, date, true, true, true, (changesPerWeekPricing == 0), useSysSettingSetPricePerChange);
	                	}
            		}
            	}
        	} else {
				if (this.hasChargeSpecialSize()) {
		    		if(shouldChargeSpecialRentPrice(customerID)) {
			    		price = findGeneralChangesPerWeekRentPriceBySizeBillingGroup(
			            		typeOfRent, noOfChanges, priceListPerCustomer.getGeneralPriceList(), productID, sizeDefinitionID, 
			            		finishingMethodID, date, true, (changesPerWeekPricing == 0), useSysSettingSetPricePerChange, false);
		    		} else {
			    		price = findGeneralChangesPerWeekStandardRentPriceBySizeBillingGroup(
			            		typeOfRent, noOfChanges, priceListPerCustomer.getGeneralPriceList(), productID, sizeDefinitionID, 
			            		finishingMethodID, date, true, (changesPerWeekPricing == 0), useSysSettingSetPricePerChange, false);
		    		}
    		    } else {
    		    	//Consider ChangesPerWeek as well as Rental Frequency for General PriceList if  no proper match found
            		price = findGeneralCWPrice(
                		typeOfRent, noOfChanges, priceListPerCustomer.getGeneralPriceList(), productID, sizeDefinitionID, 
                		finishingMethodID, date, true, (changesPerWeekPricing == 0), useSysSettingSetPricePerChange, false);
    		    }
        	}
        	
        	if (findBestFitPriceForGivenNoOfChanges) {
        		if (price != null) {
	        		if ((price.getChangesPerWeek() != noOfChanges) && (price.getChangesPerWeek() != -1)) {
	        			//decide later, which is best fit price based on no of changes
	        			if (bestFitRentPrice == null) {
	        				bestFitRentPrice = price;
	        			} else {
	        				// Only a strictly higher changes-per-week value replaces the held-back
	        				// candidate. On ties the price list iterated first is kept, e.g.
	        				// candidates of 3, 5 and 5 keep the first 5.
	        				if (price.getChangesPerWeek() > bestFitRentPrice.getChangesPerWeek()) {
	        					bestFitRentPrice = price;
	        				}
	        			}
	        			// Skips setPriority, so a best-fit price returned after the loop keeps
	        			// whatever priority it came with, not that of its price list.
	        			continue;
	        		}
	        		price.setPriority(priceListPerCustomer.getPriority());
	        		return price;
	        	}
        	} else {
        		if (price != null) {
	        		price.setPriority(priceListPerCustomer.getPriority());
	        		return price;
        		}
        	}
        }
		// Without best-fit mode nothing is ever held back, so a miss on every list returns null.
		if (!findBestFitPriceForGivenNoOfChanges) {
			return null;
		}
        return bestFitRentPrice;
    }

	/**
	 * Future rent-price variant. priceLists must not be null, because it is iterated without a
	 * check. For general lists, a miss at dateNext is retried with the alternate flags, but only
	 * when CHANGESPERWEEKPRICING is 0.
	 */
	@Override
    public GenericRentPrice findChangesPerWeekFuturePrice(int typeOfRent, int noOfChanges, long customerID, long productID,
            long sizeDefinitionID, long finishingMethodID, Date dateNext, ArrayList priceLists, Date date) throws ServerArchipelException {

		GenericRentPrice price = null;

		Iterator it = priceLists.iterator();
    	// A null date restricts the general-list fallback to prices starting exactly on dateNext.
    	boolean exactMatchStartDate = date == null ? true:false;
    	int changesPerWeekPricing = 0;
    	try {
    		changesPerWeekPricing = AppServer.getInstance().getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "CHANGESPERWEEKPRICING");
    	} catch(Exception ex) {
    		changesPerWeekPricing = 0;
    	}

        while (it.hasNext()) {
        	PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
        	price = null;
        	
        	if (priceListPerCustomer.getGeneralPriceList() == null) {
        		if (date != null) price = findCustomerCWPrice(typeOfRent, noOfChanges, customerID,
        			productID, sizeDefinitionID, finishingMethodID, date, true, true, true, false, false, false);
        		if (price == null) {
    	    		price = findCustomerCWPrice(typeOfRent, noOfChanges, customerID,
        					productID, sizeDefinitionID, finishingMethodID, dateNext, true, true, false, (changesPerWeekPricing == 0), false, false);
        		}
        	} else {
        		if (date != null) price = findGeneralCWPrice(
            		typeOfRent, noOfChanges, priceListPerCustomer.getGeneralPriceList(), productID, sizeDefinitionID,
            		finishingMethodID, date, true);
        		if (price == null) {
    	            price = findGeneralCWPrice(
    	            		typeOfRent, noOfChanges, priceListPerCustomer.getGeneralPriceList(), productID, sizeDefinitionID,
    	            		finishingMethodID, dateNext, true, false, false, exactMatchStartDate);
                	if ((price == null) && (changesPerWeekPricing == 0)) {
        	            price = findGeneralCWPrice(
        	            		typeOfRent, noOfChanges, priceListPerCustomer.getGeneralPriceList(), productID, sizeDefinitionID,
        	            		finishingMethodID, dateNext, false, true, false, exactMatchStartDate);
                	}
        		}
        	}
        	if (price != null) {
        		price.setPriority(priceListPerCustomer.getPriority());
        		return price;
        	}
        }
        return null;
    }
    
    @Override
    public ArrayList findChangesPerWeekPrice(int typeOfRent, int noOfChanges, 
    		long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, Date endDate) throws ServerArchipelException{
    	return findChangesPerWeekPrice(typeOfRent, noOfChanges, 
    			customerID, productID, sizeDefinitionID, finishingMethodID, date, endDate, false);
    }
    
    /**
     * Collects prices from every price list rather than stopping at the first one. Each price
     * keeps its own list's priority. Active lists are taken as of endDate, not date.
     */
    @Override
    public ArrayList findChangesPerWeekPrice(int typeOfRent, int noOfChanges, 
    		long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, Date endDate,
    		boolean useSysSettingSetPricePerChange) throws ServerArchipelException {

    	Customer customer = new Customer(customerID);
		ArrayList priceLists = getAllActivePriceLists(customer, 2, endDate, true);
		if ((priceLists == null) || (priceLists.size() == 0)) return null;

    	PriceListPerCustomer priceListPerCustomer = null;
    	ArrayList allPrices = new ArrayList();
    	ArrayList prices = null;
    	GenericRentPrice gp = null;
    	
        Iterator it = priceLists.iterator();
        useSysSettingSetPricePerChange = useSysSettingSetPricePerChange && isSetPricePerChange();
        while (it.hasNext()) {
        	priceListPerCustomer = (PriceListPerCustomer)it.next();
        	if (priceListPerCustomer.getGeneralPriceList() == null) {
        		prices = findCustomerCWPrice(typeOfRent, noOfChanges, customerID, 
        			productID, sizeDefinitionID, finishingMethodID, date, true, true, endDate, priceListPerCustomer.getPriority(), false, useSysSettingSetPricePerChange);
        	} else {
        		prices = findGeneralCWPrice(
                		typeOfRent, noOfChanges, priceListPerCustomer.getGeneralPriceList(),
                		productID, sizeDefinitionID, finishingMethodID, date, endDate, priceListPerCustomer.getPriority(), useSysSettingSetPricePerChange);
        	}

        	// Lists that yield nothing are skipped, so the result can be empty but is never null
        	// once lists exist.
        	if (prices == null || prices.size() <=0) continue;

        	Iterator itp = prices.iterator();
        	while (itp.hasNext()) {
        		gp = (GenericRentPrice)itp.next();
        		// Duplicates are removed by the prices' equals, and the first occurrence keeps its
        		// position.
        		if (!allPrices.contains(gp)) allPrices.add(gp);
        	}
            
        }

        return allPrices;
    }
    
    /**
     * @param priceLists
     * @param po
     * @param date
     * @return ArrayList
     * @throws ServerArchipelException 
     */
    @Override
    public ArrayList findChangesPerWeekPrices(ArrayList priceLists, ProductListPerCustomer po, Date date) throws ServerArchipelException {
    	return findChangesPerWeekPrices(priceLists, po, date, false);
    }

    public ArrayList findChangesPerWeekPrices(ArrayList priceLists, ProductListPerCustomer po, Date date, boolean checkFreq) throws ServerArchipelException {
    	return findChangesPerWeekPrices(priceLists, po, date, checkFreq, false);
    }

    /**
     * @param priceLists
     * @param po
     * @param date
     * @param checkFreq whether to check product list frequency or not
     * @param matchExactCustomerFrequency
     * @throws ServerArchipelException
     */
    public ArrayList findChangesPerWeekPrices(ArrayList priceLists, ProductListPerCustomer po, Date date, 
    		boolean checkFreq, boolean matchExactCustomerFrequency) throws ServerArchipelException{
    	
    	if ((priceLists == null) || (priceLists.size() == 0)) return null;
    	
    	if (!isPriceApplicable(2, po)) return null;

		// A product list that is none of changes-per-week, rent-frequency or invoice-frequency
		// rent has no rent prices here.
		if (!po.isChangesPerWeek() && !po.isRentPriceFrequency() && !po.isInvoiceFreqRelatedRentPrice()) return null;
    	
    	Iterator it = priceLists.iterator();
    	ArrayList result = new ArrayList();
    	// Stops at the first price list that yields a non-empty result. It also stops if a lookup
    	// returns null, and that null is then returned.
    	while (it.hasNext() && (result != null) && (result.isEmpty()) ) {
    		PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
    		if (priceListPerCustomer.getGeneralPriceList() == null) {
    			if (this.hasChargeSpecialSize()) {
    				if (shouldChargeSpecialRentPrice(po.getCustomer().getID())) {
    					// The previous, still empty result is passed in and replaced by the
    					// returned list.
    					result = findCustomerChangesPerWeekPrices(po, date, priceListPerCustomer.getPriority(), result, checkFreq, true);
    				} else {
    					result = findCustomerChangesPerWeekPrices(po, date, priceListPerCustomer.getPriority(), result, checkFreq, false);
    				}
    			} else {
    				result = findCustomerChangesPerWeekPrices(po, date, priceListPerCustomer.getPriority(), result, checkFreq, false);
    			}
    		} else {
    			if (this.hasChargeSpecialSize()) {
				    if(shouldChargeSpecialRentPrice(po.getCustomer().getID())) {
    					result = findGeneralChangesPerWeekRentPricesBySizeBillingGroup(priceListPerCustomer, po, date, priceListPerCustomer.getPriority());
				    } else {
					    result = findGeneralChangesPerWeekStandardRentPricesBySizeBillingGroup(priceListPerCustomer, po, date, priceListPerCustomer.getPriority());
				    }
				} else {
					//* Freq.related rental prices; general pricelist
					result = findGeneralChangesPerWeekPrices(priceListPerCustomer.getGeneralPriceList(), po, date, priceListPerCustomer.getPriority(), result, matchExactCustomerFrequency);
				}
    		}
    	}
    	return result;
    }
	
    @Override
	public GenericWashPrice findWashPrice(int priceType, long customerID, long productID, long sizeDefinitionID, 
			long finishingMethodID, Date date, long plpcID) throws ServerArchipelException {
		return findWashPrice(priceType, customerID, productID, sizeDefinitionID, finishingMethodID, date, false, plpcID);
	}
	
    @Override
	public GenericWashPrice findWashPrice(int priceType, long customerID, long productID, long sizeDefinitionID, 
			long finishingMethodID, Date date, boolean priceCOG, long plpcID) throws ServerArchipelException {
		
		GenericWashPrice price = null;
		
		Customer customer = new Customer(customerID);
		ArrayList priceLists = getAllActivePriceLists(customer, 1, date, true);
		if ((priceLists == null) || (priceLists.size() == 0)) return null;

        for (Iterator it = priceLists.iterator(); it.hasNext();) {
        	PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
        	price = null;
        	if (priceListPerCustomer.getGeneralPriceList() == null) {
        		price = findCustomerWashPrice(priceType, customerID, productID, sizeDefinitionID, 
        				finishingMethodID, date, true, true, priceCOG, plpcID);
        	} else {
        		price = findGeneralWashPrice(priceType, priceListPerCustomer.getGeneralPriceList(),
        				productID, sizeDefinitionID, finishingMethodID, date);
        	}
        	if (price != null) {
        		price.setPriority(priceListPerCustomer.getPriority());
        		return price;
        	}
        }
        return null;
	}

	@Override
	public ArrayList findWashPrices(ProductListPerCustomer po, Date date) throws ServerArchipelException {
		
    	if (!isPriceApplicable(1, po)) return null;
    	
		Customer customer = new Customer(po.getCustomerID());
		ArrayList priceLists = getAllActivePriceLists(customer, 1, date, true);
    	return findWashPrices(priceLists, po, date);
	}
	
	/**
	 * @param priceLists
	 * @param po
	 * @param date
	 * @return ArrayList
	 * @throws ServerArchipelException 
	 */
	@Override
	public ArrayList findWashPrices(ArrayList priceLists, ProductListPerCustomer po, Date date) throws ServerArchipelException{
    	
    	if ((priceLists == null) || (priceLists.size() == 0)) return null;
    	
    	if (!isPriceApplicable(1, po)) return null;
    	
    	// Wash prices apply only when COG is enabled for this product list, given the system COG
    	// setting.
    	if(!po.isCOGEnabled(hasSsCogEnabled())) return null;
    	
    	Iterator it = priceLists.iterator();
    	ArrayList result = new ArrayList();
    	// Unlike the rent variant, every list is visited, and each lookup receives the running
    	// result, so it can accumulate across lists.
    	while (it.hasNext() ) {
    		PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer)it.next();
    		if (priceListPerCustomer.getGeneralPriceList() == null) {
    			result = findCustomerWashPrices(po, date, priceListPerCustomer.getPriority(), result);
    		} else {
    			result = findGeneralWashPrices(priceListPerCustomer.getGeneralPriceList(), po, date, priceListPerCustomer.getPriority(), result);
    		}
    	}
    	return result;
    }
	
}
