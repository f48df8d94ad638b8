package obvatia.dal.customer;

import obvatia.bl.AmountPerDay;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.webservice.LinenAssist.PrdU;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;

import org.springframework.stereotype.Repository;

@Repository
public final class PDProductListPerDistributionPoint extends PersistenceDelegate<ProductListPerDistributionPoint>
        implements IPDProductListPerDistributionPoint {
    private IPDSizeDefinition pdSizeDefinition;
    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private IPDFreeOfChargeAdjustment pdFreeOfChargeAdjustment;

    @Override
    public long getPLPDPID(long distrPointID, long productID, long sizeDefID, long finMethID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // A finishing method ID of zero or less drops that filter, so any finishing method
            // matches and only the first row found is returned.
            final String sqlStatement = "select PRODUCTLISTPERDISTRIBPOINT_ID from"
                    + " PRODUCTLISTPERDISTRIBPOINT"
                    + " where DISTRIBUTIONPOINT_ID = ? " + "and PRODUCT_ID = ? "
                    + "and SIZEDEFINITION_ID = ? "
                    + (finMethID > 0 ? "and FINISHINGMETHOD_ID = ? " : "");

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distrPointID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeDefID);

            // This bind exists only when the fourth placeholder was added above, so the two
            // conditions must stay the same.
            if (finMethID > 0) {
                stmt.setLong(4, finMethID);
            }

            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getLong(1);
            } else {
                // -1 means no matching row. After the exception handler returns, -1 is also
                // returned.
                return -1;
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList<ProductListPerDistributionPoint> getAllPLPDPForInternetOrder(long distributionpointID,
            long customerID, Date date, boolean orders, boolean stockCounts, int[] allowedTypeOfMerch,
            boolean sortAndLoadProduct, long languageID1, long languageID2) throws ServerArchipelException {
        // With neither flag set no ordering method could match, so this returns null instead of an
        // empty list.
        if (!stockCounts && !orders) {
            return null;
        }
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<ProductListPerDistributionPoint> plpdpCol = null;
        Hashtable products = new Hashtable();

        // allowedTypeOfMerch must have at least one element. For {3,5} this builds "(3,5)" for the
        // IN clause.
        StringBuilder builderInClause = new StringBuilder("(" + allowedTypeOfMerch[0]);
        for (int i = 1; i < allowedTypeOfMerch.length; i++) {
            ABSUtil.concatenateStringsToStringBuilder(builderInClause,
                    new String[]{",", String.valueOf(allowedTypeOfMerch[i])});
        }
        ABSUtil.concatenateStringsToStringBuilder(builderInClause, new String[]{")"});

        String inClause = builderInClause.toString();
        try {
            // The special size is the fallback in the coalesce below. Rows with this size are left
            // out of the distribution point list itself.
            long specialSizeID = this.pdSizeDefinition.getSizeStarID();
            // The coalesce prefers the customer product row with the exact size. If there is none,
            // it uses the row with the special size for the same product and finishing method. The
            // dayAmount sum is null when no norm stock exists for that weekday.
            String sqlStatement = " select x.countsequence, x.orderingmethod, x.product_id, x.sizedefinition_id, x.finishingmethod_id, "
                    + "\n        l.productlistpercustomer_id, x.code, l.customcode, l.customdescription, "
                    + "\n        x.productlistperdistribpoint_id, x.dayAmount "
                    + "\n  from   productlistpercustomer l, "
                    + "\n        (select plpdp.countsequence, plpdp.orderingmethod, plpdp.product_id, plpdp.sizedefinition_id, "
                    + "\n                 plpdp.finishingmethod_id, "
                    + "\n                (coalesce ( "
                    + "\n                   (select a.productlistpercustomer_id "
                    + "\n                           from   productlistpercustomer a "
                    + "\n                           where  a.customer_id = " + customerID + " AND "
                    + "\n                                  a.product_id = plpdp.product_id AND "
                    + "\n                                  a.sizedefinition_id = plpdp.sizedefinition_id AND "
                    + "\n                                  a.finishingmethod_id = plpdp.finishingmethod_id "
                    + "\n                                  AND a.dateactive <= ? AND a.dateinactive >= ? "
                    + "\n                                  ) "
                    + "\n                  , "
                    + "\n                   (select b.productlistpercustomer_id "
                    + "\n                      from   productlistpercustomer b "
                    + "\n                      where  b.customer_id = " + customerID + " AND "
                    + "\n                             b.product_id = plpdp.product_id AND "
                    + "\n                             b.sizedefinition_id = " + specialSizeID + " AND "
                    + "\n                             b.finishingmethod_id = plpdp.finishingmethod_id "
                    + "\n                             AND b.dateactive <= ? AND b.dateinactive >= ? "
                    + "\n                              ) "
                    + "\n                  )) productlistpercustomer_id, "
                    + "\n                  product.code, plpdp.productlistperdistribpoint_id "
                    + "\n                  , (select SUM(NSA.AMOUNT) "
                    + "\n                          from   normstockamount nsa, day "
                    + "\n                          where  nsa.productlistperdistribpoint_id = plpdp.productlistperdistribpoint_id AND "
                    + "\n                                 nsa.day_id = day.day_id AND day.daynumber = ?) dayAmount "
                    + "\n          from   productlistperdistribpoint plpdp, product "
                    + "\n          where  plpdp.distributionpoint_id = " + distributionpointID + " AND "
                    + "\n                 plpdp.product_id = product.product_id AND "
                    + "\n                 product.TYPEOFMERCHANDISE in " + inClause + " AND "
                    + "\n                 exists (select sdl.standarddeliveryline_id "
                    + "\n                          from   standarddeliveryline sdl "
                    + "\n                          where  sdl.productlistperdistribpoint_id = plpdp.productlistperdistribpoint_id AND "
                    + "\n                                 sdl.dateactive <= ? AND sdl.dateinactive >= ?) AND "
                    + "\n                 exists (select nsa.productlistperdistribpoint_id "
                    + "\n                          from   normstockamount nsa, day "
                    + "\n                          where  nsa.productlistperdistribpoint_id = plpdp.productlistperdistribpoint_id AND "
                    + "\n                                 nsa.day_id = day.day_id AND day.daynumber = ?) "
                    + "\n ";

            // ordering method 1 = stock count, 2 = order
            if (stockCounts || orders) {
                if (stockCounts && orders) {
                    sqlStatement = sqlStatement + " AND PLPDP.ORDERINGMETHOD in ( "
                            + 1 + ","
                            + 2 + ") ";
                } else if (orders) {
                    sqlStatement = sqlStatement + " AND PLPDP.ORDERINGMETHOD = "
                            + 2;
                } else {
                    sqlStatement = sqlStatement + " AND PLPDP.ORDERINGMETHOD = "
                            + 1;
                }
            }

            // This closes the inline view x. ORDER BY 1 sorts by count sequence.
            sqlStatement = sqlStatement + "             AND plpdp.sizedefinition_id != " + specialSizeID + ") x "
                    + "\n  WHERE l.productlistpercustomer_id = x.productlistpercustomer_id "
                    + "\n        AND l.customer_id = " + customerID + " " + "\n        "
                    + "AND l.dateactive <= ? AND l.dateinactive >= ? " + "\n  ORDER BY 1 ";

            stmt = con.prepareStatement(sqlStatement);

            // The binds follow the placeholder order: two dates each for the exact and fallback
            // subselects, the weekday for dayAmount, two dates for the delivery line check, the
            // weekday for the norm stock check, then two dates for the outer customer product row.
            // Reordering the SQL means reordering these.
            int idx = 1;

            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(date));
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setInt(idx++, ABSUtil.getABSDayOfWeek(date));
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);

            Product prod = new Product();
            rs = stmt.executeQuery();
            // The fetch size only sets the starting capacity. The list grows as rows are added.
            plpdpCol = new ArrayList(rs.getFetchSize());
            String description = null;
            String customCode = null;
            String customDescription = null;
            while (rs.next()) {
                ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint(rs.getLong(10));
                plpdp.setCountSequence(rs.getShort(1));
                plpdp.setOrderingMethod(rs.getByte(2));
                plpdp.setProduct(new Product(rs.getLong(3)));
                plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
                plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
                plpdp.setPlpcID(rs.getLong(6));
                plpdp.getProduct().setCode(rs.getString(7));
                customCode = rs.getString(8);
                customDescription = rs.getString(9);

                // Each item gets exactly one amount, for the weekday of the given date. A null sum
                // reads as 0.
                ArrayList amts = new ArrayList();
                AmountPerDay amountPerDay = new AmountPerDay(new Day(ABSUtil.getABSDayOfWeek(date)), 0);
                amountPerDay.setDayNumber((byte) ABSUtil.getABSDayOfWeek(date));
                amountPerDay.setAmount(rs.getInt(11));
                amts.add(amountPerDay);
                plpdp.setAllAmounts(amts);

                // Products are loaded once per product ID and shared by every row of that product.
                // This is why the custom code and description are applied again below for each
                // row.
                if (sortAndLoadProduct) {
                    prod = (Product) products.get(plpdp.getProduct().getID());
                    if (prod == null) {
                        prod = new Product(plpdp.getProduct().getID());
                        this.genericLoadInfo(prod);
                        if (customCode != null) {
                            prod.setCode(customCode);
                        }
                        if (customDescription != null) {
                            prod.addDescription(new DescriptionObject('X', null, customDescription));
                        } else {
                            // The description falls back from the first language to the second. It
                            // is stored under 'X' and can still be null if neither language has
                            // one.
                            description = prod.getDescription(new Language(languageID1)) != null
                                    ? prod.getDescription(new Language(languageID1)).getDescription()
                                    : null;

                            if (description == null) {
                                description = prod.getDescription(new Language(languageID2)) != null
                                        ? prod.getDescription(new Language(languageID2)).getDescription()
                                        : null;
                            }

                            prod.addDescription(new DescriptionObject('X', null, description));
                        }

                        products.put(prod.getID(), prod);
                    }

                    // The custom values of the current row override those left on the shared
                    // product by an earlier row.
                    if (customCode != null) {
                        prod.setCode(customCode);
                    }

                    if (customDescription != null) {
                        prod.addDescription(new DescriptionObject('X', null, customDescription));
                    }

                    plpdp.setProduct(prod);
                }

                plpdpCol.add(plpdp);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // The cache lives only for this call.
            products.clear();
            DbUtils.close(rs, stmt);
        }

        // This is null if an exception happened before the list was created. Otherwise it holds
        // the rows read so far.
        return plpdpCol;
    }

    @Override
    public int getMaxSequenceForDistributionPoint(long distributionpoint_id) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int maxSeq = 0;
        try {
            final String sqlStatement = "SELECT MAX(COUNTSEQUENCE) "
                    + " FROM PRODUCTLISTPERDISTRIBPOINT " + " WHERE DISTRIBUTIONPOINT_ID = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distributionpoint_id);

            rs = stmt.executeQuery();
            if (rs.next()) {
                maxSeq = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return maxSeq;

    }

    /**
     * Sums norm stock over every size and finishing method row of the product at this distribution
     * point, for one day ID. Returns 0 when nothing matches.
     */
    @Override
    public int getTotalAmountForDay(PersistentObject po, long day_id)
            throws ServerArchipelException {

        ProductListPerDistributionPoint plpdp = (ProductListPerDistributionPoint) po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            final String sqlStatement = "select a.AMOUNT" + " from PRODUCTLISTPERDISTRIBPOINT n,"
                    + " NORMSTOCKAMOUNT a " + " where n.productlistperdistribpoint_id= a.productlistperdistribpoint_id and "
                    + " n.PRODUCT_ID = ? " + "and n.DISTRIBUTIONPOINT_ID = ? " + "and a.DAY_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpdp.getProduct().getID());
            stmt.setLong(2, plpdp.getDistributionPoint().getID());
            stmt.setLong(3, day_id);

            rs = stmt.executeQuery();
            int amount = 0;
            while (rs.next()) {
                amount = amount + rs.getInt(1);
            }

            return amount;

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return 0;
    }

    /**
     * Returns only the first row for the product at the distribution point, whatever its size or
     * finishing method. Returns null when there is none.
     */
    @Override
    public PersistentObject getNormStockForDipAndProduct(long distributionpoint_id, long product_id)
            throws ServerArchipelException {
        ProductListPerDistributionPoint plpdp = null;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            final String sqlStatement = "select PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, "
                    + " SIZEDEFINITION_ID, FINISHINGMETHOD_ID, COUNTSEQUENCE,  "
                    + " HOLIDAYUSAGEFACTOR, ORDERINGMETHOD, " + " SYSTEMUSER_ID, TIMESTAMP"
                    + " from PRODUCTLISTPERDISTRIBPOINT " + " where PRODUCT_ID = ? "
                    + "and DISTRIBUTIONPOINT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, product_id);
            stmt.setLong(2, distributionpoint_id);

            rs = stmt.executeQuery();
            if (rs.next()) {
                plpdp = new ProductListPerDistributionPoint();
                plpdp.setID(rs.getLong(1));
                plpdp.setDistributionPoint(new DistributionPoint(rs.getLong(2)));
                plpdp.setProduct(new Product(rs.getLong(3)));
                plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(4)));
                plpdp.setFinishingMethod(new FinishingMethod(rs.getLong(5)));
                plpdp.setCountSequence(rs.getShort(6));
                plpdp.setHolydayUsageFactor(rs.getInt(7));
                plpdp.setOrderingMethod(rs.getByte(8));
                plpdp.setSystemUserID(rs.getLong(9));
                plpdp.setTimestamp(rs.getTimestamp(10));
            }

            return plpdp;

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return plpdp;
    }

    /**
     * dayNo is bound to DAY_ID. The first matching amount is returned, or 0 when none exists.
     */
    @Override
    public int getNormStockAmount(long distrPointID, long productID, long sizeDefID, long finMethID, int dayNo)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            final String sqlStatement = "select NSA.AMOUNT from PRODUCTLISTPERDISTRIBPOINT PLPDP, NORMSTOCKAMOUNT NSA where PLPDP.DISTRIBUTIONPOINT_ID = ? and PLPDP.PRODUCT_ID = ? and PLPDP.SIZEDEFINITION_ID = ? and PLPDP.FINISHINGMETHOD_ID = ? and PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID = NSA.PRODUCTLISTPERDISTRIBPOINT_ID and NSA.DAY_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distrPointID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeDefID);
            stmt.setLong(4, finMethID);
            stmt.setInt(5, dayNo);

            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return 0;
    }

    @Override
    public int getNoOfDependentSDL(long ID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // COUNT(*) always yields one row, so a zero count still returns through the branch
            // below.
            final String sqlStatement = "select COUNT(*) from STANDARDDELIVERYLINE SDL where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, ID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }

            // After the handler processes this exception, 0 is returned.
            throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return 0;

    }

    /**
     * The query order picks the lowest department number and, within it, the highest distribution
     * point number. Only that first row is used.
     */
    @Override
    public ProductListPerDistributionPoint getLastPLPDP(long customerID, long productID, long sizeDefID, long finMethID)
            throws ServerArchipelException {
        String sqlStatement = "SELECT PRODUCTLISTPERDISTRIBPOINT_ID, B.DISTRIBUTIONPOINT_ID, "
                + " B.DISTRIBUTIONPOINTNUMBER, B.DESCRIPTION, "
                + " C.DEPARTMENT_ID, C.DEPARTMENTNUMBER, C.DESCRIPTION, "
                + " D.CUSTOMERNUMBER, D.NAME from "
                + " PRODUCTLISTPERDISTRIBPOINT A, DISTRIBUTIONPOINT B, DEPARTMENT C, CUSTOMER D where "
                + " A.DISTRIBUTIONPOINT_ID = B.DISTRIBUTIONPOINT_ID and B.DEPARTMENT_ID = C.DEPARTMENT_ID and "
                + " D.CUSTOMER_ID = C.CUSTOMER_ID and C.CUSTOMER_ID = ? and "
                + " A.PRODUCT_ID = ? and A.SIZEDEFINITION_ID = ? and A.FINISHINGMETHOD_ID = ? "
                + " order by C.DEPARTMENTNUMBER, B.DISTRIBUTIONPOINTNUMBER DESC ";

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ProductListPerDistributionPoint lastPLPDP = null;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeDefID);
            stmt.setLong(4, finMethID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                lastPLPDP = new ProductListPerDistributionPoint(rs.getLong(1));

                DistributionPoint dp = new DistributionPoint(rs.getLong(2));
                dp.setDistributionPointNumber(rs.getLong(3));
                dp.setDescription(rs.getString(4));

                Department dept = new Department(rs.getLong(5));
                dept.setNumber(rs.getLong(6));
                dept.setDescription(rs.getString(7));

                // The customer ID comes from the argument. The customer join guarantees it matches
                // the department's customer.
                Customer cust = new Customer(customerID);
                cust.setNumber(rs.getLong(8));
                cust.setName(rs.getString(9));

                dept.setCustomer(cust);
                dp.setDepartment(dept);
                lastPLPDP.setDistributionPoint(dp);
                // Rental and free-of-charge quantities come from their own delegates and are read
                // only for the chosen row.
                lastPLPDP.setRentalQuantity(this.pdRentalQuantityAdjustment.getRentAmountPerPLPDip(lastPLPDP.getID()));
                lastPLPDP.setFreeOfChargeQuantity(
                        this.pdFreeOfChargeAdjustment.getFreeOfChargeAmountPerPLPDip(lastPLPDP.getID()));
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return lastPLPDP;
    }

    @Override
    public void changeCountSequenceForDistribPoint(PrdU[] productParams, int seq, boolean usePrevVal)
            throws ServerArchipelException {
        PreparedStatement stmt = null;
        String s;
        try {
            // All rows changed in one call share a single timestamp.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            Connection con = Transaction.getConnection();

            // With usePrevVal, every row whose sequence is at least the absolute value of seq is
            // moved by seq. A negative seq moves them down. Otherwise each product gets its own
            // consecutive value.
            if (usePrevVal) {
                s = " update PRODUCTLISTPERDISTRIBPOINT "
                        + "   set COUNTSEQUENCE =  COUNTSEQUENCE  + ?, " + "    SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                        + "where    COUNTSEQUENCE >= ? ";
            } else {
                s = " update PRODUCTLISTPERDISTRIBPOINT "
                        + "   set COUNTSEQUENCE = ?," + "    SYSTEMUSER_ID = ?, TIMESTAMP = ? "
                        + "where    PRODUCTLISTPERDISTRIBPOINT_ID = ?  ";
            }

            stmt = con.prepareStatement(s);
            if (!usePrevVal) {
                // Products receive seq, seq+1, seq+2 and so on in array order. A null array
                // updates nothing.
                for (int p = 0; (productParams != null) && (p < productParams.length); p++) {
                    int index = 1;
                    stmt.setInt(index++, seq + p);
                    stmt.setLong(index++, getSysUserID());
                    stmt.setTimestamp(index++, now);
                    stmt.setLong(index++, productParams[p].getI());

                    stmt.execute();
                }
            } else {
                stmt.setInt(1, seq);
                stmt.setLong(2, getSysUserID());
                stmt.setTimestamp(3, now);
                // The threshold is |seq|. For example, seq = -2 lowers every row at 2 or above by
                // 2.
                stmt.setLong(4, Math.abs(seq));

                stmt.execute();
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

}
