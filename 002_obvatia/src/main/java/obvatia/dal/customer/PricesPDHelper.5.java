package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.contract.ContractEmbTemp;
import obvatia.bl.contract.ContractEmbTempLine;
import obvatia.bl.contract.ContractEmbTempLinePrice;
import obvatia.bl.contract.ContractEmbTempPrice;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerWeightDiscount;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.DiscountListPerCustomer;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDCustomerEasyCarePrice;
import obvatia.dal.billing.IPDCustomerImageCarePrice;
import obvatia.dal.billing.IPDCustomerMinResValueAmount;
import obvatia.dal.billing.IPDPLPCInsurancePrice;
import obvatia.dal.contract.IPDContractEmbTempLinePrice;
import obvatia.dal.contract.IPDContractEmbTempPrice;
import obvatia.dal.garment.IPDEmblemTemplateLinePrice;
import obvatia.dal.garment.IPDEmblemTemplatePrice;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {
    private IPDGeneralPriceList pdGeneralPriceList;
    private IPDGeneralDiscountList pdGeneralDiscountList;
    private IPDCustomerWashPrice pdCustomerWashPrice;
    private IPDCustomerRentPrice pdCustomerRentPrice;
    private IPDCustomerReplacementPrice pdCustomerReplacementPrice;
    private IPDCustomerSalesPrice pdCustomerSalesPrice;
    private IPDCustomerWeightPrice pdCustomerWeightPrice;
    private IPDCustomerWashDiscount pdCustomerWashDiscount;
    private IPDCustomerRentDiscount pdCustomerRentDiscount;
    private IPDCustomerWeightDiscount pdCustomerWeightDiscount;
    private IPDEmblemTemplateLinePrice pdEmblemTemplateLinePrice;
    private IPDEmblemTemplatePrice pdEmblemTemplatePrice;
    private IPDCustomerImageCarePrice pdCustomerImageCarePrice;
    private IPDCustomerEasyCarePrice pdCustomerEasyCarePrice;
    private IPDPLPCInsurancePrice pdPLPCInsurancePrice;
    private IPDCustomerBgProtectionPrice pdCustomerBgProtectionPrice;
    private IPDCustomerSpecialChargePrice pdCustomerSpecialChargePrice;
    private IPDCustomerResidentialRentPrice pdCustomerResidentialRentPrice;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDCustomerMinResValueAmount pdCustomerMinResValueAmount;
    private boolean hasUnderUse;
    private boolean hasPriceRatification;
    private IPDGeneralSalesPrice pdGeneralSalesPrice;
    private IPDContractEmbTempPrice pdContractEmbTempPrice;
    private IPDContractEmbTempLinePrice pdContractEmbTempLinePrice;
    private IPDGeneralEmblemPrice pdGeneralEmblemPrice;

    // //////////////////////////////////////////////////////
    // PRICE GET & DELETE METHODS //
    // //////////////////////////////////////////////////////
    @Override
    public ArrayList getAllCustomerPrices(int priceType, PersistentObject parent) throws ServerArchipelException {
        // Price types that do not apply to the parent give null, not an empty list, and so do
        // types that no case handles.
        if (!isPriceApplicable(priceType, parent)) {
            return null;
        }
        switch (priceType) {
        case 1:
            return getAllCustomerWashPriceDiscounts((ProductListPerCustomer) parent, true);
        case 2:
            ProductListPerCustomer plpc = (ProductListPerCustomer) parent;
            // Rent types 2 and 4 are priced per changes per week and type 8 per invoice frequency;
            // every other rent type uses the ordinary rent price and discount rows.
            if ((plpc.getRentType(hasUnderUse()) == 2) || (plpc.getRentType(hasUnderUse()) == 4)) {
                return getAllCustomerChangesPerWeekPrices((ProductListPerCustomer) parent);
            } else if (plpc.getRentType(hasUnderUse()) == 8) {
                return getAllCustomerInvoiceFrequencyPrices((ProductListPerCustomer) parent);
            }
            return getAllCustomerRentPriceDiscounts((ProductListPerCustomer) parent, true);
        case 3:
            return getAllCustomerReplacementSalesPrice((ProductListPerCustomer) parent, true);
        case 4:
            // A contract emblem line linked to a type 4 general price list takes its sales prices
            // from the first list returned; otherwise it falls back to the customer sales prices
            // below.
            if (parent instanceof ContractEmbTempLine) {
                // check if it has link to artikls-preis
                long contractID = ((ContractEmbTempLine) parent).getContractEmbTemp().getContractID();
                ArrayList<GeneralPriceList> generalpriceLists = pdGeneralPriceList.getAllGeneralPriceListForCombo(contractID, 4);
                if (generalpriceLists != null && generalpriceLists.size() > 0) {
                    return getAllGeneralEmblemSalesPrices(generalpriceLists.get(0), (ContractEmbTempLine)parent, null);
                }
            }
            if(parent instanceof EmblemTemplateLine) {
                //customers
                return getAllCustomerSalesPrice((EmblemTemplateLine) parent);
            }
            // Anything that is neither a contract emblem line with a general list nor an emblem
            // template line must be a ProductListPerCustomer, or this cast throws.
            return getAllCustomerReplacementSalesPrice((ProductListPerCustomer) parent, false);
        case 5:
            return getAllCustomerWeighPriceDiscounts((WeighingCategoryPerCustomer) parent, true);
        case 7:
            if (parent instanceof ContractEmbTempLine) {
                // Only product-bound contract emblem lines use a general type 7 list, and they
                // return null when none exists; lines without a product keep their own contract
                // prices.
                if (((ContractEmbTempLine) parent).getProduct() != null) {
                    long contractID = ((ContractEmbTempLine) parent).getContractEmbTemp().getContractID();
                    ArrayList<GeneralPriceList> generalpriceLists = pdGeneralPriceList.getAllGeneralPriceListForCombo(contractID, 7);
                    if (generalpriceLists != null && generalpriceLists.size() > 0) {
                        return getAllGeneralEmblemPrices(generalpriceLists.get(0),
                                                         (ContractEmbTempLine) parent,
                                                         null);
                    }
                    return null;
                } else {
                    return getAllContractEmbTempLinePrices((ContractEmbTempLine) parent);
                }
            }
            return getAllCustomerEmblemPrices((EmblemTemplateLine) parent);
        case 8:
            // A contract emblem template keeps its own prices; any other parent must be an
            // EmblemTemplate.
            if (parent instanceof ContractEmbTemp) {
                return getAllContractEmbTempPrices((ContractEmbTemp) parent);
            }
            return getAllCustomerEmblemTemplatePrices((EmblemTemplate) parent);
        case 9:
            return getAllInsurancePrices(parent);
        case 10:
            return getAllCustomerSpecialChargePrices((CustomerSpecialCharge) parent);
        case 104:
            return getAllCustomerLoanPrices((ProductListPerCustomer) parent);
        case 105:
            // Types 105 and 1000 both read wash prices, filtered by sub-type 5 and 3 respectively.
            return getAllCustomerWashPricesType((ProductListPerCustomer) parent, 5);
        case 106:
            return getAllCustomerResidentialRentPrices((ResidentialRent) parent);
        case 108:
            return getAllCustomerMinResValueAmounts((ProductListPerCustomer) parent);
        case 1000:
            return getAllCustomerWashPricesType((ProductListPerCustomer) parent, 3);
        }
        return null;
    }

    @Override
    public ArrayList getAllBudgetProtectionCustomerPrices(PersistentObject parent, int priceComponent) throws ServerArchipelException {
        return pdCustomerBgProtectionPrice.getAllCustomerBgProtectionPrices((ProductListPerCustomer) parent, priceComponent);
    }

    private ArrayList getAllInsurancePrices(PersistentObject parent) throws ServerArchipelException {
        // The checks run in a fixed order, so when several insurance products are enabled, image
        // care wins over easy care and easy care over the per-product insurance price.
        // getPricePDForType uses the same order, so reads and deletes hit the same table.
        if (hasImageCare()) {
            return pdCustomerImageCarePrice.getAllCustomerImageCarePrices((ProductListPerCustomer) parent);
        }
        if (hasEasyCare()) {
            return pdCustomerEasyCarePrice.getAllCustomerEasyCarePrices((ProductListPerCustomer) parent);
        }
        if (hasCustomerInsurancePriceProduct()) {
            return pdPLPCInsurancePrice.getAllPLPCInsurancePrices((ProductListPerCustomer) parent);
        }
        return null;
    }

    @Override
    public ArrayList getAllCustomerDiscounts(int priceType, PersistentObject parent) throws ServerArchipelException {
        if (!isPriceApplicable(priceType, parent)) {
            return null;
        }
        switch (priceType) {
        case 1:
            return getAllCustomerWashPriceDiscounts((ProductListPerCustomer) parent, false);
        case 2:
            return getAllCustomerRentPriceDiscounts((ProductListPerCustomer) parent, false);
        case 5:
            return getAllCustomerWeighPriceDiscounts((WeighingCategoryPerCustomer) parent, false);
        }
        return null;
    }

    @Override
    public void deleteCustomerPrice(int priceType, GenericPrice price) throws ServerArchipelException {
        // The price class decides over the type: general emblem, general sales and contract
        // template prices are removed through their own delegate whatever priceType says.
        IPersistenceDelegate<? extends GenericPrice> pd = getPricePDForType(priceType);
        if (price instanceof GeneralEmblemPrice) {
            pd = pdGeneralEmblemPrice;
        }
        if (price instanceof GeneralSalesPrice) {
            pd = pdGeneralSalesPrice;
        }
        if (price instanceof ContractEmbTempPrice) {
            pd = pdContractEmbTempPrice;
        }
        if (price instanceof ContractEmbTempLinePrice) {
            pd = pdContractEmbTempLinePrice;
        }
        // A type with no delegate, for example an unknown number, deletes nothing and raises no
        // error.
        if (pd != null) {
            pd.remove(price.getID());
        }
    }

    @Override
    public void deleteCustomerDiscount(int priceType, GenericDiscount discount) throws ServerArchipelException {
        IPersistenceDelegate pd = getDiscountPDForType(priceType);
        // Only types 1, 2 and 5 have a discount delegate; any other type leaves pd null and the
        // remove call throws a NullPointerException.
        pd.remove(discount.getID());
    }

    @Override
    public Hashtable getSpecificPriceListPriorities(long customerID, Date date) throws ServerArchipelException {
        return getSpecificListPriorities(customerID, date, true);
    }

    @Override
    public Hashtable getSpecificDiscountListPriorities(long customerID, Date date) throws ServerArchipelException {
        return getSpecificListPriorities(customerID, date, false);
    }

    @Override
    public double findCustomerProductPrice(long customerID, long productID, Date date) throws ServerArchipelException {
        // Looks up the first finishing method of the product for the customer on the date; -1
        // means the customer does not carry the product.
        long finishingMethodID = pdProductListPerCustomer.getFirstFinishingMethodForProduct(customerID, productID, date, 3, true);
        if (finishingMethodID == -1) {
            // -999.0 is the "no price" marker for callers, both for a missing product and for a
            // missing rent price, and is never a real price here.
            return -999.0d;
        }
        // Builds a transient per-customer line only as a search key for a type 2 rent price, using
        // the special size, billing method 1 and no changes per week.
        ProductListPerCustomer plpc = new ProductListPerCustomer();
        plpc.setCustomer(new Customer(customerID));
        plpc.setProduct(new Product(productID));
        plpc.setSizeDefinition(new SizeDefinition(getSpecialSizeStarID()));
        plpc.setFinishingMethod(new FinishingMethod(finishingMethodID));
        plpc.setBillingMethod(1);
        plpc.setChangesPerWeek(false);
        GenericPrice gp = findPrice(2, plpc, date);
        if (gp == null) {
            return -999.0d;
        }
        return gp.getPrice();
    }

    private Hashtable getSpecificListPriorities(long customerID, Date date, boolean price) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Hashtable hashtable = null;
        String text = price ? "PRICE" : "DISCOUNT";
        try {
            // Only customer-specific lists are counted: rows linked to a general list are filtered
            // out by the nvl check, and only lists active on the date qualify.
            String sqlStatement = "select distinct PRICETYPE, PRIORITY from " + text + "LISTPERCUSTOMER where CUSTOMER_ID = ? "
                    + "and nvl(GENERAL" + text + "LIST_ID, 0) = 0 " + "and DATEACTIVE <= ? and DATEINACTIVE >= ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setDate(2, date);
            stmt.setDate(3, date);
            rs = stmt.executeQuery();
            hashtable = new Hashtable();
            while (rs.next()) {
                // Maps price type to priority; when one type has several distinct priorities, the
                // last row read overwrites the earlier ones.
                hashtable.put(rs.getInt(1), rs.getInt(2));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On error the table may be null or only partly filled, so callers must handle both.
            return hashtable;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return hashtable;
    }

    // ///////////////////////////////////
    // / PD MAPS ///
    // ///////////////////////////////////
    private IPersistenceDelegate<? extends GenericPrice> getPricePDForType(int priceType) {
        switch (priceType) {
        case 1:
        case 100:
        case 105:
            return pdCustomerWashPrice;
        case 2:
        case 104:
            return pdCustomerRentPrice;
        case 3:
            return pdCustomerReplacementPrice;
        case 4:
            return pdCustomerSalesPrice;
        case 5:
            return pdCustomerWeightPrice;
        case 7:
            return pdEmblemTemplateLinePrice;
        case 8:
            return pdEmblemTemplatePrice;
        case 9:
            if (hasImageCare()) {
                return pdCustomerImageCarePrice;
            }
            if (hasEasyCare()) {
                return pdCustomerEasyCarePrice;
            }
            if (hasCustomerInsurancePriceProduct()) {
                return pdPLPCInsurancePrice;
            }
            // Budget protection is checked only here; getAllInsurancePrices never returns budget
            // protection prices, which are read through getAllBudgetProtectionCustomerPrices
            // instead.
            if (hasBudgetProtection()) {
                return pdCustomerBgProtectionPrice;
            }
            // no insurance product: falls through to the special charge delegate
        case 10:
            return pdCustomerSpecialChargePrice;
        case 106:
            return pdCustomerResidentialRentPrice;
        case 108:
            return pdCustomerMinResValueAmount;
        }
        return null;
    }

    private IPersistenceDelegate getDiscountPDForType(int priceType) {
        switch (priceType) {
        case 1:
            return pdCustomerWashDiscount;
        case 2:
            return pdCustomerRentDiscount;
        case 5:
            return pdCustomerWeightDiscount;
        }
        return null;
    }

    // ///////////////////////////////////////////
    // / METHODS FOR PRICE/DISCOUNT LISTS ///
    // ///////////////////////////////////////////
    @Override
    public ArrayList getAllActivePriceLists(Customer customer, int priceType, Date date, boolean price) throws ServerArchipelException {
        if (customer == null) {
            return null;
        }
        // Type 100 shares the wash price lists of type 1, matching getPricePDForType, which maps
        // 100 to the wash delegate.
        if (priceType == 100) {
            priceType = 1;
        }
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;
        String sqlStatement = null;
        String text = price ? "PRICE" : "DISCOUNT";
        try {
            sqlStatement = "select " + text + "LISTPERCUSTOMER_ID, PRIORITY, DATEACTIVE, DATEINACTIVE, GENERAL" + text + "LIST_ID from " + text + "LISTPERCUSTOMER "
                    + "where CUSTOMER_ID = ? and PRICETYPE = ? and DATEACTIVE <= ? and DATEINACTIVE >= ? order by PRIORITY asc";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customer.getID());
            stmt.setInt(2, priceType);
            // inactive customer lists can't be used for prices
            stmt.setDate(3, date);
            stmt.setDate(4, date);
            rs = stmt.executeQuery();
            // getFetchSize is only a driver hint and can be 0; it only sets the starting capacity,
            // never limits the rows read.
            resultArrayList = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                if (price) {
                    PriceListPerCustomer priceList = new PriceListPerCustomer(rs.getLong(1), (short) priceType, rs.getShort(2), rs.getDate(3), rs.getDate(4), customer);
                    long generalListID = rs.getLong(5);
                    // Price lists treat a general list ID of 0 as "no general list", but discount
                    // lists below only test for SQL null, so a 0 there still triggers a general
                    // list lookup.
                    if (!rs.wasNull() && (generalListID > 0)) {
                        priceList.setGeneralPriceList(new GeneralPriceList(generalListID));
                        // A linked general list has to be loaded before isActive can be tested; a
                        // customer list that points to an inactive general list is left out of the
                        // result.
                        pdGeneralPriceList.loadInfo(priceList.getGeneralPriceList());
                        // inactive generalPriceList is not counted
                        if (priceList.getGeneralPriceList().isActive()) {
                            resultArrayList.add(priceList);
                        }
                    } else {
                        resultArrayList.add(priceList);
                    }
                } else {
                    DiscountListPerCustomer discountList = new DiscountListPerCustomer(rs.getLong(1),
                                                                                       (short) priceType,
                                                                                       rs.getShort(2),
                                                                                       rs.getDate(3),
                                                                                       rs.getDate(4),
                                                                                       customer);
                    long generalListID = rs.getLong(5);
                    if (!rs.wasNull()) {
                        discountList.setGeneralDiscountList(new GeneralDiscountList(generalListID));
                        pdGeneralDiscountList.loadInfo(discountList.getGeneralDiscountList());
                        // inactive generalDiscountList is not counted
                        if (discountList.getGeneralDiscountList().isActive()) {
                            resultArrayList.add(discountList);
                        }
                    } else {
                        resultArrayList.add(discountList);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Rows read before the failure are still returned, so a partial list can reach the
            // caller.
            return resultArrayList;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return resultArrayList;
    }

    // ///////////////////////////////////////////////////
    // / WEIGHT PRICE/DISCOUNT ///
    // ///////////////////////////////////////////////////
    private ArrayList findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weighCategPerCustomer, Date date, boolean price, Date endDate)
            throws ServerArchipelException {
        // Delegates with searchPriorTo set to true.
        return findCustomerWeightPriceDiscount(weighCategPerCustomer, date, price, true, endDate);
    }

    /**
     * Returns the weight price or weight discount for a specific weighing category.
     */
    private PersistentObject findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weighCategPerCustomer, Date date, boolean price)
            throws ServerArchipelException {
        return findCustomerWeightPriceDiscount(weighCategPerCustomer, date, price, true);
    }

    private PreparedStatement selectCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weighCategPerCustomer, Date date, boolean price, boolean searchPriorTo,
            boolean soil) throws ServerArchipelException {
        PreparedStatement stmt = null;
        Connection con = Transaction.getConnection();
        String text = price ? "PRICE" : "DISCOUNT";
        try {
            // ratification columns are only selected when price ratification is enabled
            String sqlStatement = "select CUSTOMERWEIGHT" + text + "_ID, " + text + ", STARTDATE, SYSTEMUSER_ID, TIMESTAMP  , CREATIONUSER_ID \n , CREATIONTIMESTAMP \n"
                    + (hasPriceRatification() ? " , RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP " : "")
                    + "from CUSTOMERWEIGHT" + text + " where WEIGHINGCATEGPERCUSTOMER_ID = ? ";
            if (searchPriorTo) {
                sqlStatement += "and STARTDATE <= ? ";
            }
            sqlStatement += "and SOIL = ? ";
            // Newest start date first, so the caller that reads only the first row gets the price
            // in force on the date (or the latest one overall when searchPriorTo is false).
            sqlStatement += "order by STARTDATE desc ";
            stmt = con.prepareStatement(sqlStatement);
            // Parameter indexes are counted so the optional STARTDATE bind does not shift the SOIL
            // bind; with searchPriorTo false SOIL is parameter 2, otherwise 3.
            int i = 1;
            stmt.setLong(i++, weighCategPerCustomer.getID());
            if (searchPriorTo) {
                stmt.setDate(i++, date);
            }
            stmt.setString(i++, soil ? "Y" : "N");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // On a failure the caller gets null and its executeQuery call then throws, which its
            // own catch turns into a null result.
            return null;
        }
        return stmt;
    }

    @Override
    public PersistentObject findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weighCategPerCustomer, Date date, boolean price, boolean searchPriorTo)
            throws ServerArchipelException {
        ResultSet rs = null;
        PreparedStatement stmt = null;
        // invoice methods 2 and 4 are priced on soil weight
        boolean soil = (weighCategPerCustomer.getInvoiceMethod() == 2) || (weighCategPerCustomer.getInvoiceMethod() == 4);
        try {
            stmt = selectCustomerWeightPriceDiscount(weighCategPerCustomer, date, price, searchPriorTo, soil);
            rs = stmt.executeQuery();
            // No row for the category and date gives null, not a zero price.
            if (!rs.next()) {
                return null;
            }
            PersistentObject po = null;
            if (price) {
                // The ten-argument constructor reads columns 8 to 10, which the select only
                // contains when hasPriceRatification() is true, so both checks must read the same
                // setting or the result set lookup fails.
                if (hasPriceRatification()) {
                    po = new CustomerWeightPrice(rs.getLong(1),
                                                 rs.getDouble(2),
                                                 rs.getDate(3),
                                                 weighCategPerCustomer,
                                                 soil,
                                                 rs.getLong(6),
                                                 rs.getTimestamp(7),
                                                 rs.getDate(8),
                                                 rs.getLong(9),
                                                 rs.getTimestamp(10));
                } else {
                    po = new CustomerWeightPrice(rs.getLong(1),
                                                 rs.getDouble(2),
                                                 rs.getDate(3),
                                                 weighCategPerCustomer,
                                                 soil,
                                                 rs.getLong(6),
                                                 rs.getTimestamp(7));
                }
            } else {
                if (hasPriceRatification()) {
                    po = new CustomerWeightDiscount(rs.getLong(1),
                                                    rs.getDouble(2),
                                                    rs.getDate(3),
                                                    weighCategPerCustomer,
                                                    soil,
                                                    rs.getLong(6),
                                                    rs.getTimestamp(7),
                                                    rs.getDate(8),
                                                    rs.getLong(9),
                                                    rs.getTimestamp(10));
                } else {
                    po = new CustomerWeightDiscount(rs.getLong(1),
                                                    rs.getDouble(2),
                                                    rs.getDate(3),
                                                    weighCategPerCustomer,
                                                    soil,
                                                    rs.getLong(6),
                                                    rs.getTimestamp(7));
                }
            }
            // Columns 4 and 5 always exist whatever the ratification setting, because the optional
            // ratification columns are appended after CREATIONTIMESTAMP and start at index 8.
            po.setSystemUserID(rs.getLong(4));
            po.setTimestamp(rs.getTimestamp(5));
            return po;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Any SQL or mapping failure is passed to the exception handler and reported as "no
            // price" with null.
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

}
