package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.PriceTypeBySSChargeSpecialSize;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject{

    ABSResourceBundle resServer = null;
    private PlantProcess plantProcess;
    private IPDSizeBillingGroup pdSizeBillingGroup;
    private boolean hasUnderUse;
    private boolean washCOGPriceSeparate = false;
    private boolean washCOGPrice = false;
    private boolean hasChargeSpecialSize;

    @Override
    public GenericPrice findInsurancePrice(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean hasImageCare) throws ServerArchipelException {
        Customer customer = new Customer(customerID);

        // Only the active price lists of type 9 at the given date are fetched. The lists are
        // walked in the order they are returned, and the first price found wins and takes that
        // list's priority.
        ArrayList priceLists = getAllActivePriceLists(customer, 9, date, true);
        if (priceLists != null && priceLists.size() != 0) {
            Iterator it = priceLists.iterator();
            while (it.hasNext()) {
                PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) it.next();
                GenericPrice price = null;
                // A price list without a general price list is the customer's own list. Its price
                // then comes from the first matching source in this order: image care when
                // requested, easy care, and then the customer insurance product. Each attempt
                // falls back to the special size "star" ID when the exact size gives no price.
                if (priceListPerCustomer.getGeneralPriceList() == null) {
                    if (hasImageCare) {
                        price = findImageCarePrice(customerID, productID, sizeDefinitionID, date);
                        if (price == null) {
                            price = findImageCarePrice(customerID, productID, getSpecialSizeStarID(), date);
                        }
                    } else if (hasEasyCare()) {
                        price = findEasyCarePrice(customerID, productID, sizeDefinitionID, finishingMethodID, date);
                        if (price == null) {
                            price = findEasyCarePrice(customerID, productID, getSpecialSizeStarID(), finishingMethodID, date);
                        }
                    } else if (hasCustomerInsurancePriceProduct()) {
                        price = findPLPCInsurancePrice(customerID, productID, sizeDefinitionID, finishingMethodID, date);
                        if (price == null) {
                            price = findPLPCInsurancePrice(customerID, productID, getSpecialSizeStarID(), finishingMethodID, date);
                        }
                    }
                } else {
                    price = findGeneralInsurancePrice(customerID, productID, sizeDefinitionID, finishingMethodID, date);
                    if (price == null) {
                        price = findGeneralInsurancePrice(customerID, productID, getSpecialSizeStarID(), finishingMethodID, date);
                    }
                }

                if (price != null) {
                    price.setPriority(priceListPerCustomer.getPriority());
                    return price;
                }
            }
            // No list gave a price, and the empty or null list case below also yields null, so
            // callers cannot tell these two cases apart.
            return null;
        }
        return null;
    }

    @Override
    public GenericPrice findBudgetProtectionPrice(long customerID, long productID, long sizeDefinitionID, int priceComponent, Date date) throws ServerArchipelException {

        Customer customer = new Customer(customerID);

        ArrayList priceLists = getAllActivePriceLists(customer, 9, date, true);
        if (priceLists == null || priceLists.isEmpty()) {
            return null;
        } else {
            Iterator it = priceLists.iterator();
            while (it.hasNext()) {
                PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) it.next();
                GenericPrice price = null;
                // The customer's own budget protection price is tried only with the exact size,
                // with no fallback to the special size star. The general list lookup does fall
                // back to it.
                if (priceListPerCustomer.getGeneralPriceList() == null) {
                    price = findCustomerBudgetProtectionPrice(customerID, productID, sizeDefinitionID, priceComponent, date);

                } else {
                    price = findGeneralBudgetProtectionPrice(customerID, productID, sizeDefinitionID, priceComponent, date);
                    if (price == null) {
                        price = findGeneralBudgetProtectionPrice(customerID, productID, getSpecialSizeStarID(), priceComponent, date);
                    }
                }

                if (price != null) {
                    price.setPriority(priceListPerCustomer.getPriority());
                    return price;
                }
            }
            return null;
        }
    }

    /**
     * This tells whether a price type applies to the given object. The first four object kinds
     * delegate to the object's own rule with the under-use and COG settings. The remaining kinds
     * each accept exactly one fixed type, and any other object gets false.
     */
    private boolean isPriceApplicable(int priceType, PersistentObject po) {
        boolean ssChargeWashChgWeek = false;
        try {
            // A failure while reading the plant setting is only logged, and the flag then stays
            // false. The plant is taken from the process when one is set and from the current
            // session's business unit otherwise.
            Plant plant = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant();
            ssChargeWashChgWeek = AppServer.getInstance().getBooleanSettingValue(plant, "CHARGEWASHCHG/WEEK");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices"));
        }
        if (po instanceof WeighingCategoryPerCustomer) {
            // Weighing categories only ever take price type 5, so any other type is rejected
            // before their own rule is consulted.
            if (priceType != 5) {
                return false;
            }
            WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer) po;

            return wcpc.isPriceApplicable(priceType, hasUnderUse(), hasSsCogEnabled());

        } else if (po instanceof ProductListPerCustomer) {
            ProductListPerCustomer plpc = (ProductListPerCustomer) po;

            // Only product list entries treat the plant's weekly wash-charge setting as equivalent
            // to SS COG being enabled.
            return plpc.isPriceApplicable(priceType, hasUnderUse(), hasSsCogEnabled() || ssChargeWashChgWeek);

        } else if (po instanceof EmblemTemplateLine) {
            EmblemTemplateLine etl = (EmblemTemplateLine) po;

            return etl.isPriceApplicable(priceType, hasUnderUse(), hasSsCogEnabled());

        } else if (po instanceof EmblemTemplate) {
            EmblemTemplate etl = (EmblemTemplate) po;

            return etl.isPriceApplicable(priceType, hasUnderUse(), hasSsCogEnabled());

        } else if (po instanceof CustomerProdSizeFM) {
            return priceType == 9;
        } else if (po instanceof CustomerSpecialCharge) {
            return priceType == 10;
        } else if (po instanceof ResidentialRent) {
            return priceType == 106;
        } else if (po instanceof IssueHistory) {
            return priceType == 12;
        }

        return false;
    }

    private Session getSession() {
        return AppServer.getCurrentSession();
    }

    /**
     * This private overload always searches any matching price, passing searchAny as true.
     */
    private ArrayList findCustomerPrice(int priceType, PersistentObject po, Date date, Date endDate) throws ServerArchipelException {
        return findCustomerPrice(priceType, po, date, true, endDate);
    }

    @Override
    public ArrayList findCustomerPrice(int priceType, PersistentObject po, Date date, boolean searchAny, Date endDate) throws ServerArchipelException {
        // Types not listed here, such as 6 and any value of 10 or more, return null and not an
        // empty list.
        switch (priceType) {
            case 1:
                ProductListPerCustomer plpc = (ProductListPerCustomer) po;
                int priceType1 = 1;
                // A COG-enabled product without LOG looks up wash type 2 instead of 1.
                if (plpc.isCOGEnabled(hasSsCogEnabled()) && !plpc.isLOGEnabled()) {
                    priceType1 = 2;
                }
                return findCustomerWashPriceDiscount(plpc, date, true, true, searchAny, priceType1, endDate);
            case 2:
                return findCustomerRentPriceDiscount((ProductListPerCustomer) po, date, true, true, searchAny, endDate);
            case 3:
                return findCustomerReplacementSalesPrice((ProductListPerCustomer) po, date, true, true, searchAny, endDate);
            case 4:
                return findCustomerReplacementSalesPrice((ProductListPerCustomer) po, date, false, true, searchAny, endDate);
            case 5:
                return findCustomerWeightPriceDiscount((WeighingCategoryPerCustomer) po, date, true, endDate);
            case 7:
                return findCustomerEmblemPrice((EmblemTemplateLine) po, date, endDate);
            case 8:
                return findCustomerEmblemTemplatePrice((EmblemTemplate) po, date, endDate);
            case 9:
                return findCustomerImageCarePrice((ProductListPerCustomer) po, date, true, true, endDate);
        }

        return null;
    }

    @Override
    public GenericPrice findCustomerPrice(int priceType, PersistentObject po, Date date) throws ServerArchipelException {
        return findCustomerPrice(priceType, po, date, false, false);
    }

    @Override
    public GenericPrice findCustomerPrice(int priceType, PersistentObject po, Date date, boolean exactMatchPLPC, boolean orderStartDateDesc) throws ServerArchipelException {
        return findCustomerPrice(priceType, po, date, exactMatchPLPC, orderStartDateDesc, false);
    }

    
    /**
     * This dispatches single-price lookups by price type, and unknown types return null. Each case
     * casts po to the class it expects, so passing the wrong object for a type throws
     * ClassCastException.
     */
    public GenericPrice findCustomerPrice(int priceType, PersistentObject po, Date date, boolean exactMatchPLPC, boolean orderStartDateDesc, boolean exactMatchStartDate) throws ServerArchipelException {

        switch (priceType) {

            case 1:
                ProductListPerCustomer plpc = (ProductListPerCustomer) po;
                int priceType1 = 1;
                if (plpc.isCOGEnabled(hasSsCogEnabled()) && !plpc.isLOGEnabled()) {
                    priceType1 = 2;
                }
                // The first attempt uses the COG wash type only when COG is on and LOG is off. If
                // that finds nothing, the lookup is repeated with type 2 whenever COG is on,
                // whatever LOG says. When both COG and LOG are enabled, that second pass moves
                // from type 1 to type 2; in every other case it repeats the first query.
                GenericPrice gp = (GenericPrice) findCustomerWashPriceDiscount(plpc, date, true, true, true, priceType1, exactMatchPLPC);
                if (gp != null) {
                    return gp;
                } else {
                    if (plpc.isCOGEnabled(hasSsCogEnabled())) {
                        priceType1 = 2;
                    }
                    return (GenericPrice) findCustomerWashPriceDiscount(plpc, date, true, true, true, priceType1, exactMatchPLPC);
                }
            case 2:
                if (hasChargeSpecialSize() && shouldChargeSpecialRentPrice(((ProductListPerCustomer) po).getCustomerID())) {
                    return findCustomerRentPriceBySizeBillingGroup((ProductListPerCustomer) po, date, exactMatchPLPC, orderStartDateDesc, exactMatchStartDate);
                }
                return (GenericPrice) findCustomerRentPriceDiscount((ProductListPerCustomer) po, date, true, true, true, exactMatchPLPC, orderStartDateDesc, exactMatchStartDate);
            case 3:
                if (hasChargeSpecialSize() && shouldChargeSpecialReplacementPrice(((ProductListPerCustomer) po).getCustomer().getID())) {
                    return findCustomerReplacementSalesPriceBySizeBillingGroup((ProductListPerCustomer) po, date, true, true, true);
                } else {
                    return findCustomerReplacementSalesPrice((ProductListPerCustomer) po, date, true);
                }
            case 4:
                // Sales prices, type 4, are served for either product list entries or emblem
                // template lines. An emblem line yields a price only when both its product and its
                // size are set.
                if (po instanceof ProductListPerCustomer) {
                    if (hasChargeSpecialSize() && shouldChargeSpecialSalesPrice(((ProductListPerCustomer) po).getCustomer().getID())) {
                        return findCustomerReplacementSalesPriceBySizeBillingGroup((ProductListPerCustomer) po, date, false, true, true);
                    } else {
                        return findCustomerReplacementSalesPrice((ProductListPerCustomer) po, date, false);
                    }
                } else {
                    if (((EmblemTemplateLine) po).getProduct() != null && ((EmblemTemplateLine) po).getSizeDefinition() != null) {
                        return (GenericPrice) findCustomerEmblemSalesPrice((EmblemTemplateLine) po, date);
                    } else {
                        return null;
                    }
                }

            case 5:
                return (GenericPrice) findCustomerWeightPriceDiscount((WeighingCategoryPerCustomer) po, date, true);
            case 7:
                return (GenericPrice) findCustomerEmblemPrice((EmblemTemplateLine) po, date);
            case 8:
                return (GenericPrice) findCustomerEmblemTemplatePrice((EmblemTemplate) po, date);
            case 9:
                // When image care is on, the image care price is used and the other branches are
                // not reached. Otherwise product list entries try easy care first and then the
                // customer insurance product.
                if (hasImageCare()) {
                    return findCustomerImageCarePrice((ProductListPerCustomer) po, date, true, true);
                } else if (po instanceof ProductListPerCustomer) {
                    // Each missing reference is passed on as -1 rather than failing.
                    long customerID = ((ProductListPerCustomer) po).getCustomer() != null ? ((ProductListPerCustomer) po).getCustomer().getID() : (long) -1;
                    long productID = ((ProductListPerCustomer) po).getProduct() != null ? ((ProductListPerCustomer) po).getProduct().getID() : (long) -1;
                    long sizeDefinitionID = ((ProductListPerCustomer) po).getSizeDefinition() != null ? ((ProductListPerCustomer) po).getSizeDefinition().getID() : (long) -1;
                    long finishingMethodID = ((ProductListPerCustomer) po).getFinishingMethod() != null ? ((ProductListPerCustomer) po).getFinishingMethod().getID() : (long) -1;
                    if (hasEasyCare()) {
                        return findEasyCarePrice(customerID, productID, sizeDefinitionID, finishingMethodID, date);
                    } else if (hasCustomerInsurancePriceProduct()) {
                        return findPLPCInsurancePrice(customerID, productID, sizeDefinitionID, finishingMethodID, date);
                    }
                }
                // A CustomerProdSizeFM retries with the special size star ID when the exact size
                // has no insurance price. The product list branch above makes no such retry.
                if (po instanceof CustomerProdSizeFM && hasCustomerInsurancePriceProduct()) {
                    CustomerProdSizeFM customerProdSizeFM = (CustomerProdSizeFM) po;
                    GenericPrice price = findPLPCInsurancePrice(customerProdSizeFM.getCustomer().getID(),
                            customerProdSizeFM.getProduct().getID(),
                            customerProdSizeFM.getSizeDefinition().getID(),
                            customerProdSizeFM.getFinishingMethod().getID(),
                            date);
                    if (price == null) {
                        price = findPLPCInsurancePrice(customerProdSizeFM.getCustomer().getID(),
                                customerProdSizeFM.getProduct().getID(),
                                getSpecialSizeStarID(),
                                customerProdSizeFM.getFinishingMethod().getID(),
                                date);
                    }
                    return price;
                }
                return null;
            case 10:
                return findCustomerSpecialChargePrice((CustomerSpecialCharge) po, ((CustomerSpecialCharge) po).getCustomer(), date);
            case 100:
                return (GenericPrice) findCustomerWashPriceDiscount((ProductListPerCustomer) po, date, true, true, true, 2, exactMatchPLPC);
            case 104:
                return findCustomerLoanPrice((ProductListPerCustomer) po, date);
            case 105:
                return (GenericPrice) findCustomerWashPriceDiscount((ProductListPerCustomer) po, date, true, true, true, 5, exactMatchPLPC);
            case 106:
                return findCustomerResidentialRentPrice((ResidentialRent) po, date);
            case 108:
                return findCustomerMinResValueAmount((ProductListPerCustomer) po, date, true);
            case 1000:
                return (GenericPrice) findCustomerWashPriceDiscount((ProductListPerCustomer) po, date, true, true, true, 3, exactMatchPLPC);
        }
        return null;
    }

    @Override
    public GenericDiscount findCustomerDiscount(int priceType, PersistentObject po, Date date) throws ServerArchipelException {

        // Discounts exist only for wash (1), rent (2) and weight (5) prices, and every other type
        // gives null.
        switch (priceType) {

            case 1:
                return (GenericDiscount) findCustomerWashPriceDiscount((ProductListPerCustomer) po, date, false, 0);
            case 2:
                return (GenericDiscount) findCustomerRentPriceDiscount((ProductListPerCustomer) po, date, false);
            case 5:
                return (GenericDiscount) findCustomerWeightPriceDiscount((WeighingCategoryPerCustomer) po, date, false);
        }
        return null;
    }

    public ArrayList findGeneralPrice(int priceType, GeneralPriceList priceList, PersistentObject po, Date date, Date endDate) throws ServerArchipelException {
        return findGeneralPrice(priceType, priceList, po, date, endDate, true, false);
    }

    @Override
    public ArrayList findGeneralPrice(int priceType, PersistentObject priceList, PersistentObject po, Date date, Date endDate, boolean price, boolean forContractProduct) throws ServerArchipelException {
        switch (priceType) {
            case 1:
                return findGeneralWashPriceDiscount(priceList, (ProductListPerCustomer) po, date, price, endDate, forContractProduct);
            case 2:
                return findGeneralRentPriceDiscount(priceList, (ProductListPerCustomer) po, date, price, endDate, forContractProduct);
            case 3:
                return findGeneralReplacementSalesPrice((GeneralPriceList) priceList, (ProductListPerCustomer) po, date, price, endDate, forContractProduct);
            case 4:
                return findGeneralReplacementSalesPrice((GeneralPriceList) priceList, (ProductListPerCustomer) po, date, false, endDate, forContractProduct);
            case 5:
                return findGeneralWeightPriceDiscount(priceList, (WeighingCategoryPerCustomer) po, date, price, endDate);
            case 7:
                return findGeneralEmblemPrice((GeneralPriceList) priceList, (EmblemTemplateLine) po, date, endDate);
            case 9:
                // With no price list, type 9 breaks out of the switch and returns null.
                if (priceList != null) {
                    if (po instanceof ProductListPerCustomer) {
                        // A product list entry is copied into a CustomerProdSizeFM with the last
                        // argument set to 0, so the same general insurance lookup serves both
                        // kinds of object.
                        CustomerProdSizeFM custProdFM = new CustomerProdSizeFM(((ProductListPerCustomer) po).getCustomer(),
                                ((ProductListPerCustomer) po).getProduct(),
                                ((ProductListPerCustomer) po).getSizeDefinition(),
                                ((ProductListPerCustomer) po).getFinishingMethod(), 0);
                        return findGeneralInsurancePriceForGPL((GeneralPriceList) priceList, custProdFM, date, endDate);
                    } else if (po instanceof CustomerProdSizeFM) {
                        return findGeneralInsurancePriceForGPL((GeneralPriceList) priceList, (CustomerProdSizeFM) po, date, endDate);
                    }
                }
                break;
        }
        return null;
    }

    @Override
    public GenericPrice findGeneralPrice(int priceType, GeneralPriceList priceList, PersistentObject po, Date date, boolean orderStartDateDesc, boolean exactMatchStartDate) throws ServerArchipelException {
        switch (priceType) {
            case 1:
                ProductListPerCustomer plpc = (ProductListPerCustomer) po;
                int priceType1 = 1;
                // washCOGPrice is a field read further down the wash lookup, so it is raised only
                // for the span of this one call and lowered again afterwards. The condition is
                // evaluated twice and must stay the same in both places, or the flag can be left
                // raised for every later lookup on this prototype-scoped instance.
                if (plpc.isCOGEnabled(hasSsCogEnabled()) && !plpc.isLOGEnabled() && washCOGPriceSeparate) {
                    washCOGPrice = true;
                }
                GenericPrice gp = (GenericPrice) findGeneralWashPriceDiscount(priceList, (ProductListPerCustomer) po, date, true);
                if (plpc.isCOGEnabled(hasSsCogEnabled()) && !plpc.isLOGEnabled() && washCOGPriceSeparate) {
                    washCOGPrice = false;
                }
                return gp;
            case 2:
                long custId = ((ProductListPerCustomer) po).getCustomer().getID();
                // This resolves to -1 when there is no standard size billing group, and that -1 is
                // then passed as the group ID to the narrowed rent lookups.
                long standardSizeBillingGroupID = pdSizeBillingGroup.getStandardSizeBillingGroup() != null
                        ? pdSizeBillingGroup.getStandardSizeBillingGroup().getID() : (long) -1;
                if (hasChargeSpecialSize()) {
                    // A customer ID of zero or less, as when no real customer is attached, is
                    // treated the same as a customer charged special sizes, so the lookup is not
                    // narrowed to the standard billing group.
                    if (custId <= 0 || shouldChargeSpecialRentPrice(custId)) {
                        return findGeneralRentPriceBySizeBillingGroup(priceList, (ProductListPerCustomer) po, date, orderStartDateDesc, exactMatchStartDate);
                    }
                    return findGeneralRentPriceBySizeBillingGroup(priceList, (ProductListPerCustomer) po, date, orderStartDateDesc, exactMatchStartDate, standardSizeBillingGroupID);
                }
                return findGeneralRentPriceBySizeBillingGroup(priceList, (ProductListPerCustomer) po, date, orderStartDateDesc, exactMatchStartDate, standardSizeBillingGroupID);
            case 3:
                // The size-billing-group lookup is used only when special size charging is on and
                // the SS options select this price type.
                if (hasChargeSpecialSize() && PriceTypeBySSChargeSpecialSize.isForReplacementPrice(getSSSizeSpecialChargeOptions())) {
                    return findGeneralReplacementSalesPriceBySizeBillingGroup(priceList, (ProductListPerCustomer) po, date, true);
                }               
                return findGeneralReplacementSalesPrice(priceList, (ProductListPerCustomer) po, date, true);				
            case 4:
                if (po instanceof ProductListPerCustomer) {                    
                    if (hasChargeSpecialSize() && PriceTypeBySSChargeSpecialSize.isForSalesPrice(getSSSizeSpecialChargeOptions())) {
                        return findGeneralReplacementSalesPriceBySizeBillingGroup(priceList, (ProductListPerCustomer) po, date, false);
                    }
                    return findGeneralReplacementSalesPrice(priceList, (ProductListPerCustomer) po, date, false);
                } else {
                    if (((EmblemTemplateLine) po).getProduct() != null && ((EmblemTemplateLine) po).getSizeDefinition() != null) {
                        return findGeneralEmblemSalesPrice(priceList, (EmblemTemplateLine) po, date);
                    } else {
                        return null;
                    }
                } 
            case 5:
                return (GenericPrice) findGeneralWeightPriceDiscount(priceList, (WeighingCategoryPerCustomer) po, date, true);
            case 7:
                return findGeneralEmblemPrice(priceList, (EmblemTemplateLine) po, date);
            case 9:
                if (po instanceof ProductListPerCustomer) {
                    CustomerProdSizeFM custProdFM = new CustomerProdSizeFM(((ProductListPerCustomer) po).getCustomer(),
                            ((ProductListPerCustomer) po).getProduct(),
                            ((ProductListPerCustomer) po).getSizeDefinition(),
                            ((ProductListPerCustomer) po).getFinishingMethod(), 0);
                    return findGeneralInsurancePriceForGPL(priceList, custProdFM, date);
                } else if (po instanceof CustomerProdSizeFM) {
                    return findGeneralInsurancePriceForGPL(priceList, (CustomerProdSizeFM) po, date);
                }
                // any other object continues with the special charge lookup
            case 10:
                return findGeneralSpecialChargePrice(priceList, (CustomerSpecialCharge) po, date);
            case 100:
                // Price type 100 always asks for the COG wash price, but the flag is only raised
                // when the COG price is held separately. It is reset straight after the lookup so
                // later calls on this instance see the default.
                if (washCOGPriceSeparate) {
                    washCOGPrice = true;
                }
                gp = (GenericPrice) findGeneralWashPriceDiscount(priceList, (ProductListPerCustomer) po, date, true);
                if (washCOGPriceSeparate) {
                    washCOGPrice = false;
                }
                return gp;
            case 104:
                return findGeneralLoanRentPrice(priceList, (ProductListPerCustomer) po, date);
            case 105:
                return (GenericPrice) findGeneralWashPriceDiscount(priceList, (ProductListPerCustomer) po, date, true, 5);
            case 106:
                return findGeneralResidentialRentPrice(priceList, (ResidentialRent) po, date);
            case 12:
                return findGeneralSpecialSizeChargeRentPrice(priceList, (IssueHistory) po, date);
            default:
                return null;
        }
    }
}
