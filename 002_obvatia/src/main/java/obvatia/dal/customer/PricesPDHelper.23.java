package obvatia.dal.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PricesPDHelper implements IPricesPDHelper, MethodObject {

    ABSResourceBundle resServer = null;
    private PlantProcess plantProcess;

    /**
     * Collects the customer wash prices of the plpc that start on or before the date, keeping the latest price of
     * each price type.
     *
     * @param plpc
     * @param date
     * @param priority
     * @param result
     * @return
     * @throws ServerArchipelException
     */
    private ArrayList findCustomerWashPrices(ProductListPerCustomer plpc, Date date, int priority, ArrayList result) throws ServerArchipelException {
        // Customer wash prices are read only when COG is enabled and the billing method is not 1.
        // Otherwise null is returned, not an empty list.
        if (plpc.isCOGEnabled(hasSsCogEnabled()) && plpc.getBillingMethod() != 1) {
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
                Connection con = Transaction.getConnection();

                String sqlStatement = "select " +
                        "CUSTOMERWASHPRICE_ID, " +
                        "PRICETYPE, " +
                        "PRICE, " +
                        "STARTDATE, " +
                        "SYSTEMUSER_ID, " +
                        "TIMESTAMP " +
                        "from CUSTOMERWASHPRICE " +
                        "where PRODUCTLISTPERCUSTOMER_ID = ? " +
                        "and STARTDATE <= ? " +
                        "order by STARTDATE desc ";
                stmt = con.prepareStatement(sqlStatement);

                stmt.setLong(1, plpc.getID());
                stmt.setDate(2, date);
                rs = stmt.executeQuery();
                // The passed-in result is replaced, not appended to, so any prices the caller
                // collected before are not part of what this returns.
                result = new ArrayList();
                while (rs.next()) {
                    CustomerWashPrice crp = new CustomerWashPrice(rs.getLong(1));
                    crp.setPriceType(rs.getInt(2));
                    crp.setPrice(rs.getDouble(3));
                    crp.setStartDate(rs.getDate(4));
                    crp.setProductListPerCustomer(plpc);
                    crp.setSystemUserID(rs.getLong(5));
                    crp.setTimestamp(rs.getTimestamp(6));
                    // The rows arrive newest first, so the first row of each price type is the one
                    // that is in effect on the date. Older rows of the same type are dropped.
                    if (!isWashPriceFound(crp, result)) {
                        crp.setPriority(priority);
                        result.add(crp);
                    }
                }
                return result;
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                return null;
            } finally {
                // The result set and statement are closed on every path. The connection stays open
                // because it belongs to the transaction.
                DbUtils.close(rs, stmt);
            }
        }
        return null;
    }

    /**
     * Collects the product-size-finishing general prices of the plpc in the price list. Price types not found yet are
     * then searched with special size - normal finishing, with normal size - special finishing and with special size -
     * special finishing.
     *
     * @param priceDiscountList
     * @param plpc
     * @param date
     * @param priority
     * @param result
     * @return
     * @throws ServerArchipelException
     */
    private ArrayList findGeneralWashPrices(PersistentObject priceDiscountList, ProductListPerCustomer plpc, Date date, int priority, ArrayList result) throws ServerArchipelException {
        // Returns null, not the passed-in list, when COG is disabled, so callers lose any prices
        // they had accumulated.
        if (!plpc.isCOGEnabled(hasSsCogEnabled())) {
            return null;
        }
        // Uses the plant of the plant process when one is set, otherwise the plant of the
        // session's current business unit.
        Plant plant = plantProcess == null ? getSession().getCurrentBusinessUnit().getPlant() : plantProcess.getPlant();
        int bill3PriceType = 0;

        // If the setting cannot be read, the error is only logged and bill3PriceType stays 0,
        // which turns split pricing off.
        try {
            bill3PriceType = AppServer.getInstance().getIntSettingValue(plant, "BILL3PRICETYPE");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, resServer.getString("Prices"));
        }

        // Split pricing applies only when BILL3PRICETYPE is non-zero and the plpc price usage is
        // 1. This flag flips the price type filter below between "= 4" and "!= 4", so exactly one
        // of the two families of price types is collected.
        boolean findSplitPrice = bill3PriceType != 0 && plpc.getPriceUsage() == 1;

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // A null result is replaced by a new list so the found checks and adds below always have a
        // list to work on.
        if (result == null) {
            result = new ArrayList();
        }

        try {
            String sqlStatement = "select "
                    + "GENERALWASHPRICE_ID, "
                    + "PRICE, "
                    + "PRICETYPE, "
                    + "STARTDATE, "
                    + "SYSTEMUSER_ID, "
                    + "TIMESTAMP "
                    + "from GENERALWASHPRICE "
                    + "where GENERALPRICELIST_ID = ? "
                    + "and PRODUCT_ID = ? "
                    + "and SIZEDEFINITION_ID = ? "
                    + "and FINISHINGMETHOD_ID = ? "
                    + "and STARTDATE <= ? "
                    + "and PRICETYPE " + (findSplitPrice ? "=" : " != ") + " ? "
                    + "order by STARTDATE desc";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, priceDiscountList.getID());
            stmt.setLong(2, plpc.getProduct().getID());
            stmt.setLong(3, plpc.getSizeDefinition().getID());
            stmt.setLong(4, plpc.getFinishingMethod().getID());
            stmt.setDate(5, date);
            // This bound value is the 4 compared in the PRICETYPE filter. It is not reset before
            // the later queries, so it applies unchanged to all four searches.
            stmt.setInt(6, 4);
            rs = stmt.executeQuery();
            while (rs.next()) {
                GeneralWashPrice grp = new GeneralWashPrice(rs.getLong(1));
                grp.setPrice(rs.getDouble(2));
                grp.setPriceType(rs.getInt(3));
                grp.setStartDate(rs.getDate(4));
                grp.setProduct(plpc.getProduct());
                grp.setSizeDefinition(plpc.getSizeDefinition());
                grp.setFinishingMethod(plpc.getFinishingMethod());
                grp.setGeneralPriceList((GeneralPriceList) priceDiscountList);
                grp.setSystemUserID(rs.getLong(5));
                grp.setTimestamp(rs.getTimestamp(6));
                // The result may already hold prices from an earlier, higher-ranked source passed
                // in by the caller. A type already present is kept, and later sources only fill
                // the gaps.
                if (!isWashPriceFound(grp, result)) {
                    grp.setPriority(priority);
                    result.add(grp);
                }
            }

            //SPECIAL SIZE - NORMAL FINISHING
            rs.close();
            stmt.setLong(1, priceDiscountList.getID());
            stmt.setLong(2, plpc.getProduct().getID());
            stmt.setLong(3, getSpecialSizeStarID());
            stmt.setLong(4, plpc.getFinishingMethod().getID());
            stmt.setDate(5, date);
            rs = stmt.executeQuery();

            while (rs.next()) {
                GeneralWashPrice grp = new GeneralWashPrice(rs.getLong(1));
                grp.setPrice(rs.getDouble(2));
                grp.setPriceType(rs.getInt(3));
                grp.setStartDate(rs.getDate(4));
                grp.setProduct(plpc.getProduct());
                // The price is filed under the plpc's own size and finishing even when it came
                // from the special size or special finishing row.
                grp.setSizeDefinition(plpc.getSizeDefinition());
                grp.setFinishingMethod(plpc.getFinishingMethod());
                grp.setGeneralPriceList((GeneralPriceList) priceDiscountList);
                grp.setSystemUserID(rs.getLong(5));
                grp.setTimestamp(rs.getTimestamp(6));
                if (!isWashPriceFound(grp, result)) {
                    grp.setPriority(priority);
                    result.add(grp);
                }
            }

            //NORMAL SIZE - SPECIAL FINISHING
            rs.close();
            stmt.setLong(1, priceDiscountList.getID());
            stmt.setLong(2, plpc.getProduct().getID());
            stmt.setLong(3, plpc.getSizeDefinition().getID());
            stmt.setLong(4, getSpecialFinishingMethodID());
            stmt.setDate(5, date);
            rs = stmt.executeQuery();

            while (rs.next()) {
                GeneralWashPrice grp = new GeneralWashPrice(rs.getLong(1));
                grp.setPrice(rs.getDouble(2));
                grp.setPriceType(rs.getInt(3));
                grp.setStartDate(rs.getDate(4));
                grp.setProduct(plpc.getProduct());
                grp.setSizeDefinition(plpc.getSizeDefinition());
                grp.setFinishingMethod(plpc.getFinishingMethod());
                grp.setGeneralPriceList((GeneralPriceList) priceDiscountList);
                grp.setSystemUserID(rs.getLong(5));
                grp.setTimestamp(rs.getTimestamp(6));
                if (!isWashPriceFound(grp, result)) {
                    grp.setPriority(priority);
                    result.add(grp);
                }
            }

            rs.close();

            //SPECIAL SIZE - SPECIAL FINISHING
            stmt.setLong(1, priceDiscountList.getID());
            stmt.setLong(2, plpc.getProduct().getID());
            stmt.setLong(3, getSpecialSizeStarID());
            stmt.setLong(4, getSpecialFinishingMethodID());
            stmt.setDate(5, date);
            rs = stmt.executeQuery();

            while (rs.next()) {
                GeneralWashPrice grp = new GeneralWashPrice(rs.getLong(1));
                grp.setPrice(rs.getDouble(2));
                grp.setPriceType(rs.getInt(3));
                grp.setStartDate(rs.getDate(4));
                grp.setProduct(plpc.getProduct());
                grp.setSizeDefinition(plpc.getSizeDefinition());
                grp.setFinishingMethod(plpc.getFinishingMethod());
                grp.setGeneralPriceList((GeneralPriceList) priceDiscountList);
                grp.setSystemUserID(rs.getLong(5));
                grp.setTimestamp(rs.getTimestamp(6));
                if (!isWashPriceFound(grp, result)) {
                    grp.setPriority(priority);
                    result.add(grp);
                }
            }

            return result;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Matches on price type alone, so at most one price of each type can be in the list. A null
     * list counts as empty.
     */
    private boolean isWashPriceFound(GenericWashPrice gwp, ArrayList result) {
        if (result == null) {
            return false;
        }
        Iterator it = result.iterator();
        while (it.hasNext()) {
            GenericWashPrice gwp1 = (GenericWashPrice) it.next();
            if (gwp1.getPriceType() == gwp.getPriceType()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Find customer wash price by passed criteria. If priceType is 4, it is replaced by 2 when priceCOG is true,
     * otherwise by 1.
     *
     * @param priceType
     * @param customerID customer ID
     * @param productID product ID
     * @param sizeDefinitionID size definition ID
     * @param finishingMethodID finishing method ID
     * @param date date on or prior to which the price must start
     * @param searchPriorTo true if the method must just find the last price prior to the passed date, otherwise false
     * @param searchAny true if the method may search the special size price when the exact size price is missing, otherwise false
     * @return CustomerWashPrice
     *
     * @throws ServerArchipelException
     */
    public GenericWashPrice findCustomerWashPrice(int priceType, long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date, boolean searchPriorTo, boolean searchAny, boolean priceCOG, long plpcID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // A price type of 4 is never searched directly here: it is mapped to 2 when priceCOG
            // is true and to 1 otherwise, and the mapped value is also the type stored on the
            // returned price.
            if (priceType == 4) {
                priceType = priceCOG ? 2 : 1;
            }
            Connection con = Transaction.getConnection();

            String sqlStatement = "select "
                    + "CWP.CUSTOMERWASHPRICE_ID, "
                    + "CWP.PRICE, "
                    + "CWP.STARTDATE, "
                    + "CWP.SYSTEMUSER_ID, "
                    + "CWP.TIMESTAMP, "
                    + "PLPC.PRODUCTLISTPERCUSTOMER_ID "
                    + "from PRODUCTLISTPERCUSTOMER PLPC, CUSTOMERWASHPRICE CWP "
                    + "where PLPC.CUSTOMER_ID = ? "
                    + "and PLPC.PRODUCT_ID = ? "
                    + "and PLPC.SIZEDEFINITION_ID = ? "
                    + "and PLPC.FINISHINGMETHOD_ID = ? "
                    + "and PLPC.PRODUCTLISTPERCUSTOMER_ID = CWP.PRODUCTLISTPERCUSTOMER_ID "
                    + "and " + (plpcID > -1 ? "PLPC.PRODUCTLISTPERCUSTOMER_ID = ? and " : " \n")
                    + "CWP.PRICETYPE = ? ";
            // Without searchPriorTo, every start date matches, so the newest price is returned
            // even if it starts after the date.
            if (searchPriorTo) {
                sqlStatement += "and CWP.STARTDATE <= ? ";
            }
            sqlStatement += "order by CWP.STARTDATE desc ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setLong(index++, finishingMethodID);
            if (plpcID > -1) {
                stmt.setLong(index++, plpcID);
            }
            stmt.setInt(index++, priceType);
            if (searchPriorTo) {
                stmt.setDate(index++, date);
            }

            rs = stmt.executeQuery();

            if (!rs.next()) {
                //SPECIAL SIZE - NORMAL FINISHING
                rs.close();
                // The special size fallback is tried only when searchAny is true. There is no
                // special finishing fallback here, unlike for general prices.
                if (!searchAny) {
                    return null;
                }
                // The fallback rebinds every parameter in the same order as the first query, so
                // the placeholder positions still line up with the same SQL text.
                stmt.clearParameters();
                index = 1;
                stmt.setLong(index++, customerID);
                stmt.setLong(index++, productID);
                stmt.setLong(index++, getSpecialSizeStarID());
                stmt.setLong(index++, finishingMethodID);
                if (plpcID > -1) {
                    stmt.setLong(index++, plpcID);
                }
                stmt.setInt(index++, priceType);
                if (searchPriorTo) {
                    stmt.setDate(index++, date);
                }

                rs = stmt.executeQuery();
                if (!rs.next()) {
                    return null;
                }
            }

            // Only the first row, the one with the latest start date, is used.
            CustomerWashPrice cwp = new CustomerWashPrice(rs.getLong(1));
            cwp.setPrice(rs.getDouble(2));
            cwp.setStartDate(rs.getDate(3));
            cwp.setPriceType(priceType);
            cwp.setSystemUserID(rs.getLong(4));
            cwp.setTimestamp(rs.getTimestamp(5));
            cwp.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(6)));
            return cwp;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Find general wash price by passed criteria.
     *
     * @param priceType
     * @param priceList general price list
     * @param productID product ID
     * @param sizeDefinitionID size definition ID
     * @param finishingMethodID finishing method ID
     * @param date date on or prior to which the price must start
     * @return general wash price
     * @throws ServerArchipelException
     */
    private GeneralWashPrice findGeneralWashPrice(int priceType, GeneralPriceList priceList, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select "
                    + "GENERALWASHPRICE_ID, "
                    + "PRICE, "
                    + "STARTDATE, "
                    + "SYSTEMUSER_ID, "
                    + "TIMESTAMP, "
                    + "1 "
                    + "from GENERALWASHPRICE "
                    + "where GENERALPRICELIST_ID = ? "
                    + "and PRODUCT_ID = ? "
                    + "and SIZEDEFINITION_ID = ? "
                    + "and FINISHINGMETHOD_ID = ? "
                    + "and PRICETYPE = ? "
                    + "and STARTDATE <= ? "
                    + " UNION ALL "
                    + "select "
                    + "GENERALWASHPRICE_ID, "
                    + "PRICE, "
                    + "STARTDATE, "
                    + "SYSTEMUSER_ID, "
                    + "TIMESTAMP, "
                    + "2 "
                    + "from GENERALWASHPRICE "
                    + "where GENERALPRICELIST_ID = ? "
                    + "and PRODUCT_ID = ? "
                    + "and SIZEDEFINITION_ID = ? "
                    + "and FINISHINGMETHOD_ID = ? "
                    + "and PRICETYPE = ? "
                    + "and STARTDATE <= ? "
                    + " UNION ALL "
                    + "select "
                    + "GENERALWASHPRICE_ID, "
                    + "PRICE, "
                    + "STARTDATE, "
                    + "SYSTEMUSER_ID, "
                    + "TIMESTAMP, "
                    + "3 "
                    + "from GENERALWASHPRICE "
                    + "where GENERALPRICELIST_ID = ? "
                    + "and PRODUCT_ID = ? "
                    + "and SIZEDEFINITION_ID = ? "
                    + "and FINISHINGMETHOD_ID = ? "
                    + "and PRICETYPE = ? "
                    + "and STARTDATE <= ? "
                    + " UNION ALL "
                    + "select "
                    + "GENERALWASHPRICE_ID, "
                    + "PRICE, "
                    + "STARTDATE, "
                    + "SYSTEMUSER_ID, "
                    + "TIMESTAMP, "
                    + "4 "
                    + "from GENERALWASHPRICE "
                    + "where GENERALPRICELIST_ID = ? "
                    + "and PRODUCT_ID = ? "
                    + "and SIZEDEFINITION_ID = ? "
                    + "and FINISHINGMETHOD_ID = ? "
                    + "and PRICETYPE = ? "
                    + "and STARTDATE <= ? "
                    + "order by 6 asc, 3 desc ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, priceList.getID());
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setLong(index++, finishingMethodID);
            stmt.setInt(index++, priceType);
            stmt.setDate(index++, date);

            //SPECIAL SIZE - NORMAL FINISHING
            stmt.setLong(index++, priceList.getID());
            stmt.setLong(index++, productID);
            stmt.setLong(index++, getSpecialSizeStarID());
            stmt.setLong(index++, finishingMethodID);
            stmt.setInt(index++, priceType);
            stmt.setDate(index++, date);

            //NORMAL SIZE - SPECIAL FINISHING
            stmt.setLong(index++, priceList.getID());
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setLong(index++, getSpecialFinishingMethodID());
            stmt.setInt(index++, priceType);
            stmt.setDate(index++, date);

            //SPECIAL SIZE - SPECIAL FINISHING
            stmt.setLong(index++, priceList.getID());
            stmt.setLong(index++, productID);
            stmt.setLong(index++, getSpecialSizeStarID());
            stmt.setLong(index++, getSpecialFinishingMethodID());
            stmt.setInt(index++, priceType);
            stmt.setDate(index++, date);

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return null;
            }
            GeneralWashPrice gwp = new GeneralWashPrice(rs.getLong(1));
            gwp.setPrice(rs.getDouble(2));
            gwp.setStartDate(rs.getDate(3));
            // The returned price carries the requested size and finishing ids even when a special
            // size or special finishing row matched.
            gwp.setProduct(new Product(productID));
            gwp.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
            gwp.setFinishingMethod(new FinishingMethod(finishingMethodID));
            gwp.setGeneralPriceList(priceList);
            gwp.setPriceType(priceType);
            gwp.setSystemUserID(rs.getLong(4));
            gwp.setTimestamp(rs.getTimestamp(5));
            return gwp;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Find image care price that is active at specified date
     *
     * @param customerID customer ID
     * @param productID product ID
     * @param sizeDefinitionID size definition ID
     * @param date prices valid prior or on the date are searched
     * @return price
     * @throws ServerArchipelException
     */
    public GenericPrice findImageCarePrice(long customerID, long productID, long sizeDefinitionID, Date date) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection con = Transaction.getConnection();

            String sqlStatement = "select "
                    + " CP.PRICE \n"
                    + "from CUSTOMERIMAGECAREPRICE CP\n"
                    + "where CP.CUSTOMER_ID = ?\n"
                    + "AND CP.PRODUCT_ID = ?\n"
                    + "AND CP.SIZEDEFINITION_ID = ?\n"
                    + "AND CP.STARTDATE <= ? \n"
                    + "ORDER BY CP.STARTDATE DESC";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setDate(index++, date);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            // The returned price has id -1, which means it is not tied to a stored price row. Only
            // the newest price on or before the date is taken.
            GenericPrice cp = new GenericPrice(-1);
            cp.setPrice(rs.getDouble(1));
            return cp;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Find general insurance price that is active at specified date
     *
     * @param customerID customer ID
     * @param productID product ID
     * @param sizeDefinitionID size definition ID
     * @param finishingMethodID finishing method ID
     * @param date prices valid prior or on the date are searched
     * @return price with its general price list
     * @throws ServerArchipelException
     */
    private GenericPrice findGeneralInsurancePrice(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, Date date) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection con = Transaction.getConnection();

            String sqlStatement = "SELECT GIP.PRICE, GIP.GENERALPRICELIST_ID \n"
                    + "    FROM GENERALINSURANCEPRICE GIP, GENERALPRICELIST GPL\n"
                    + "    JOIN PRICELISTPERCUSTOMER PRLPC ON PRLPC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\n"
                    + "    WHERE GPL.PRICETYPE = ? \n"
                    + "    AND GIP.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\n"
                    + "    AND PRLPC.CUSTOMER_ID = ? \n"
                    + "    AND GIP.PRODUCT_ID = ? \n"
                    + "    AND GIP.SIZEDEFINITION_ID = ? \n"
                    + "    AND GIP.FINISHINGMETHOD_ID = ? \n"
                    + "    AND GIP.STARTDATE <= ?     "
                    + "order by GIP.STARTDATE desc ";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // Only general price lists whose PRICETYPE is 9 are searched for insurance prices.
            stmt.setLong(index++, 9L);
            stmt.setLong(index++, customerID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            stmt.setLong(index++, finishingMethodID);
            stmt.setDate(index++, date);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            GenericPrice cp = new GenericPrice(-1);
            cp.setPrice(rs.getDouble(1));
            // The general price list id is attached so callers know which list supplied the price.
            cp.setGeneralPriceList(new GeneralPriceList(rs.getLong(2)));
            return cp;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Find general budget protection price that is active at specified date
     *
     * @param customerID customer ID
     * @param productID product ID
     * @param sizeDefinitionID size definition ID
     * @param date prices valid prior or on the date are searched
     * @return price with its general price list
     * @throws ServerArchipelException
     */
    private GenericPrice findGeneralBudgetProtectionPrice(long customerID, long productID, long sizeDefinitionID, int priceComponent, Date date) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            Connection con = Transaction.getConnection();

            String sqlStatement = " select GIP.PRICE, GIP.GENERALPRICELIST_ID \n"
                    + "  from GENERALBGPROTECTIONPRICE GIP \n"
                    + "  join PRICELISTPERCUSTOMER PRLPC \n"
                    + "    on PRLPC.GENERALPRICELIST_ID = GIP.GENERALPRICELIST_ID \n"
                    + " where PRLPC.CUSTOMER_ID = ? \n"
                    + "   and GIP.PRODUCT_ID = ? \n"
                    + "   and GIP.SIZEDEFINITION_ID = ? \n"
                    + "   and GIP.PRICECOMPONENT = ? \n"
                    + "   and GIP.STARTDATE <= ? \n"
                    + " order by GIP.STARTDATE desc";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, customerID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);
            // priceComponent picks which budget protection price part is read. Together with the
            // customer's price lists it selects the newest matching price on or before the date.
            stmt.setLong(index++, priceComponent);
            stmt.setDate(index++, date);

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            GenericPrice cp = new GenericPrice(-1);
            cp.setPrice(rs.getDouble(1));
            cp.setGeneralPriceList(new GeneralPriceList(rs.getLong(2)));
            return cp;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    /**
     * Returns number of prices with a start date outside of a contract's lifespan
     *
     * @param plpc
     * @param rent             true for rental prices, false for wash prices
     * @return
     * @throws ServerArchipelException
     */
    @Override
    public int getNoOfPricesOutsidePLPCLifespan(ProductListPerCustomer plpc, boolean rent) throws ServerArchipelException {
        Connection con;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            con = Transaction.getConnection();

            // The table name is built from the flag: CUSTOMERRENTPRICE when rent is true,
            // otherwise CUSTOMERWASHPRICE.
            String sqlStatement = "select " +
                    "count(*) " +
                    "from CUSTOMER" + (rent ? "RENT" : "WASH") + "PRICE CWP " +
                    "where CWP.PRODUCTLISTPERCUSTOMER_ID = ? " +
                    "and (CWP.STARTDATE < ? or CWP.STARTDATE > ?) ";
            stmt = con.prepareStatement(sqlStatement);

            int index = 1;
            stmt.setLong(index++, plpc.getID());
            stmt.setDate(index++, plpc.getDateActive());
            stmt.setDate(index++, plpc.getDateInactive());

            rs = stmt.executeQuery();
            // A count query always returns one row, so the row is read without a check.
            rs.next();
            return rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only after a handled exception, so a failure reports 0 prices outside the
        // lifespan.
        return 0;
    }
}
