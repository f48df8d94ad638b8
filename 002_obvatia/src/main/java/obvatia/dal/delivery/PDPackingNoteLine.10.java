package obvatia.dal.delivery;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine {

    private IPDProduct pdProduct;

    private IPDSizeDefinition pdSizeDefinition;

    private IPDProductListPerCustomer pdProductListPerCustomer;

    @Override
    public PackingNoteLine getProductPlantSettings(PackingNoteLine pnl, long dipID) throws ServerArchipelException {
        // @TODO Get rid of this hardcoding as soon as possible!
        boolean isCustomerANG = false;
        boolean isCustomerSHL = false;
        // Read once up front because every branch, including the fallbacks, uses it to force
        // single-article bundles.
        boolean hasLoadOptimiser = AppServer.getInstance().hasModule("LOADOPTIMIZER");

        // Find out if we are dealing with customer ANG or SHL
        String customerCode = AppServer.getInstance().getDatabaseCode();
        if (customerCode != null) {
            if ("ANG".equalsIgnoreCase(customerCode)) {
                isCustomerANG = true;
            }
            if ("SHL".equalsIgnoreCase(customerCode)) {
                isCustomerSHL = true;
            }
        }

        // These two database codes keep the older lookup; every other database runs the query
        // below.
        if (isCustomerANG || isCustomerSHL) {
            return old_getProductPlantSettings(pnl, dipID);
        } else {
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            int bundleSize = 0;
            String sqlStatement;

            try {
                // Column order matters to the reads below: 1 sequence, 2 custom bundle, 3 size
                // amount, 4 special-size amount, 5 plant amount for size, 6 plant amount for
                // special size (both -1 when missing), 7 product amount, 8 packing group, 9
                // packing product type, 10 customer usesbundles. Placeholders are bound strictly
                // in textual order, 18 in total.
                sqlStatement =
                        " select coalesce((select plantproductsettings.packingsequence from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packingsequence), productlistpercustomer.custombundlesize, (select productsize.PACKINGAMOUNT from productsize where productsize.product_id = product.product_ID and productsize.sizedefinition_id = ?), (select productsize.PACKINGAMOUNT from productsize where productsize.product_id = product.product_ID and productsize.sizedefinition_id = ?), coalesce((select plantproductsizesettings.packingamount from plantproductsizesettings where plantproductsizesettings.plant_id = ? and plantproductsizesettings.product_id = ? and plantproductsizesettings.sizedefinition_id = ?), -1),"
                        + "coalesce((select plantproductsizesettings.packingamount from plantproductsizesettings where plantproductsizesettings.plant_id = ? and plantproductsizesettings.product_id = ? and plantproductsizesettings.sizedefinition_id = ?), -1), product.packingamount, coalesce((select plantproductsettings.packinggroup from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packinggroup), coalesce((select plantproductsettings.packingproducttype from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packingproducttype), customer.usesbundles from product, productlistpercustomer, department, distributionpoint, customer"
                        + " where product.product_id = ? and productlistpercustomer.customer_id = department.customer_id and department.department_id = distributionpoint.department_id and distributionpoint.distributionpoint_id = ? and productlistpercustomer.product_id = product.product_id and productlistpercustomer.sizedefinition_id = ? and productlistpercustomer.finishingmethod_id = ? and productlistpercustomer.dateinactive >= ? and productlistpercustomer.dateactive <= ? and customer.customer_id = productlistpercustomer.customer_id";

                stmt = con.prepareStatement(sqlStatement);

                int index = 1;
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, pnl.getSizeDefinition().getID());
                stmt.setLong(index++, pdProductListPerCustomer.getSpecialSizeID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, pnl.getProduct().getID());
                stmt.setLong(index++, pnl.getSizeDefinition().getID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, pnl.getProduct().getID());
                stmt.setLong(index++, pdProductListPerCustomer.getSpecialSizeID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                stmt.setLong(index++, pnl.getProduct().getID());
                stmt.setLong(index++, dipID);
                stmt.setLong(index++, pnl.getSizeDefinition().getID());
                stmt.setLong(index++, pnl.getFinishingMethod().getID());
                // Both date placeholders get today, so only product-list entries active on the
                // current date match.
                stmt.setDate(index++, new Date(System.currentTimeMillis()));
                stmt.setDate(index++, new Date(System.currentTimeMillis()));
                rs = stmt.executeQuery();
                if (!rs.next()) {
                    // edge case: user entered a size/finishingmethod combination that isn't in the product list of the customer
                    index = 1;
                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    // Retry keeps the same statement and placeholder order, but the special-size
                    // placeholders now bind the size-star ID. This includes the
                    // productlistpercustomer size filter, so a customer line entered under the
                    // size star still matches.
                    stmt.setLong(index++, pnl.getSizeDefinition().getID());

                    stmt.setLong(index++, pdSizeDefinition.getSizeStarID());
                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, pnl.getProduct().getID());
                    stmt.setLong(index++, pnl.getSizeDefinition().getID());

                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, pnl.getProduct().getID());
                    stmt.setLong(index++, pdSizeDefinition.getSizeStarID());

                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(index++, pnl.getProduct().getID());

                    stmt.setLong(index++, dipID);
                    stmt.setLong(index++, pdSizeDefinition.getSizeStarID());
                    stmt.setLong(index++, pnl.getFinishingMethod().getID());
                    stmt.setDate(index++, new Date(System.currentTimeMillis()));
                    stmt.setDate(index++, new Date(System.currentTimeMillis()));

                    rs = stmt.executeQuery();
                    // edgiest case: user chose a Product which has no ProductList per Customer at all.
                    if (!rs.next()) {
                        // Reached only when neither the exact size nor the size star is in the
                        // customer's product list. The first statement is closed here because both
                        // stmt and rs are reassigned below.
                        DbUtils.close(rs, stmt);

                        // last resort: get the usesBundles from the customer who has this DIP
                        String customerUsesBundles = null;

                        sqlStatement =
                                "select C.USESBUNDLES\n"
                                + "               from DISTRIBUTIONPOINT DP\n"
                                + "               join DEPARTMENT D\n"
                                + "                 on DP.DEPARTMENT_ID = D.DEPARTMENT_ID\n"
                                + "               join CUSTOMER C\n"
                                + "                 on D.CUSTOMER_ID = C.CUSTOMER_ID\n"
                                + "              where DP.DISTRIBUTIONPOINT_ID = ?";

                        stmt = con.prepareStatement(sqlStatement);
                        index = 1;
                        stmt.setLong(index, dipID);

                        rs = stmt.executeQuery();
                        if (rs.next()) {
                            // index is still 1 here, so this reads the only selected column,
                            // USESBUNDLES. If the distribution point is not found,
                            // customerUsesBundles stays null and the load-optimiser shortcut below
                            // does not apply.
                            customerUsesBundles = rs.getString(index);
                        }
                        DbUtils.close(rs, stmt);

                        sqlStatement =
                                " select coalesce((select plantproductsettings.packingsequence from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packingsequence), productsize.PACKINGAMOUNT, coalesce((select plantproductsizesettings.packingamount from plantproductsizesettings where plantproductsizesettings.plant_id = ? and plantproductsizesettings.product_id = ? and plantproductsizesettings.sizedefinition_id = ?), -1), product.packingamount, coalesce((select plantproductsettings.packinggroup from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packinggroup), coalesce((select plantproductsettings.packingproducttype from plantproductsettings where plantproductsettings.plant_id = ? and plantproductsettings.product_id = product.product_id), product.packingproducttype) from product, productsize where product.product_id = ? and productsize.product_id = product.product_ID and productsize.sizedefinition_id = ? ";

                        stmt = con.prepareStatement(sqlStatement);

                        index = 1;
                        stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                        stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                        stmt.setLong(index++, pnl.getProduct().getID());
                        stmt.setLong(index++, pnl.getSizeDefinition().getID());
                        stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                        stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
                        stmt.setLong(index++, pnl.getProduct().getID());
                        stmt.setLong(index++, pnl.getSizeDefinition().getID());

                        rs = stmt.executeQuery();
                        if (rs.next()) {
                            pnl.setPackingSequence(rs.getInt(1));

                            // Fallback order: plant size amount (column 3, -1 when absent, so 0
                            // counts as set), then the product-size amount if positive, then the
                            // product amount. For example, plant -1, size 0 and product 6 give a
                            // bundle of 6.
                            if ("N".equals(customerUsesBundles) && hasLoadOptimiser) {
                                pnl.setBundleQty(1);
                            } else {
                                bundleSize = rs.getInt(3);
                                if (bundleSize >= 0) {
                                    pnl.setBundleQty(bundleSize);
                                } else {
                                    bundleSize = rs.getInt(2);

                                    if (bundleSize > 0) {
                                        pnl.setBundleQty(bundleSize);
                                    } else {
                                        pnl.setBundleQty(rs.getInt(4));
                                    }
                                }
                            }
                            pnl.getProduct().setPackingGroup(rs.getInt(5));
                            pnl.getProduct().setPackingProductType(rs.getInt(6));
                        }
                        // If the product has no productsize row for this size either, pnl comes
                        // back unchanged apart from nothing; sequence, bundle and packing fields
                        // are left as they were.
                        return pnl;
                    }
                }

                pnl.setPackingSequence(rs.getInt(1));
                String customerUsesBundles = rs.getString(10);

                // Customers that do not use bundles get a bundle of 1 when the load optimiser
                // module is active, whatever amounts are stored.
                if ("N".equals(customerUsesBundles) && hasLoadOptimiser) {
                    pnl.setBundleQty(1);
                } else {
                    // Fallback order: customer custom bundle (column 2) if positive; plant amount
                    // for this size (5) if set; plant amount for the special size (6) if set;
                    // productsize amount for this size (3) or special size (4) only if above 1;
                    // otherwise product amount (7). For example, custom 0, plants -1/-1, size 1,
                    // special 12 gives 12.
                    bundleSize = rs.getInt(2);
                    if (bundleSize > 0) {
                        pnl.setBundleQty(bundleSize);
                    } else {
                        bundleSize = rs.getInt(5);
                        if (bundleSize >= 0) {
                            pnl.setBundleQty(bundleSize);
                        } else {
                            bundleSize = rs.getInt(6);
                            if (bundleSize >= 0) {
                                pnl.setBundleQty(bundleSize);
                            } else {
                                bundleSize = rs.getInt(3);
                                if (bundleSize > 1) {
                                    pnl.setBundleQty(bundleSize);
                                } else {
                                    bundleSize = rs.getInt(4);
                                    if (bundleSize > 1) {
                                        pnl.setBundleQty(bundleSize);
                                    } else {
                                        pnl.setBundleQty(rs.getInt(7));
                                    }
                                }
                            }
                        }
                    }
                }
                pnl.getProduct().setPackingGroup(rs.getInt(8));
                pnl.getProduct().setPackingProductType(rs.getInt(9));
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            } finally {
                DbUtils.close(rs, stmt);
            }
            return pnl;
        }
    }

    @Override
    public void loadInfoRelatedToMaxCartQty(PackingNoteLine pnl, PackingNote pn, int settingProductTransportArticles) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // A transport article only takes part when the setting is 1 and the packing note has one;
        // -1 switches off all transport-article subqueries and their placeholders.
        long transportArticleID = (settingProductTransportArticles == 1) &&
                pn.getTransportArticle() != null ? pn.getTransportArticle().getID()
                : -1L;

        try {
            // Candidates are ranked 1 to 8, most specific first, and only positive MAXCARTQTY
            // values are kept. The first row after ordering by rank wins. Odd ranks come from
            // transport-article tables, and those subqueries appear only when transportArticleID >
            // 0.
            String sqlStatement =
                    (transportArticleID > 0
                    ? "(select 1, PPSTA.MAXCARTQTY "
                    + "   from PLANTPRODUCTSIZETRANSPARTICLE PPSTA "
                    + "  where PPSTA.PLANT_ID = ? "
                    + "    and PPSTA.PRODUCT_ID = ? "
                    + "    and PPSTA.SIZEDEFINITION_ID = ? "
                    + "    and PPSTA.TRANSPORTARTICLE_ID = ? "
                    + "    and PPSTA.MAXCARTQTY > 0)"
                    + "union all "
                    : "")
                    + "(select 2, PPSS.MAXCARTQTY "
                    + "   from PLANTPRODUCTSIZESETTINGS PPSS "
                    + "  where PPSS.PLANT_ID = ? "
                    + "    and PPSS.PRODUCT_ID = ? "
                    + "    and PPSS.SIZEDEFINITION_ID = ? "
                    + "    and PPSS.MAXCARTQTY > 0) "
                    + "union all "
                    + (transportArticleID > 0
                    ? "(select 3, PSTA.MAXCARTQTY "
                    + "   from PRODUCTSIZETRANSPARTICLE PSTA "
                    + "  where PSTA.PRODUCT_ID = ? "
                    + "    and PSTA.SIZEDEFINITION_ID = ? "
                    + "    and PSTA.TRANSPORTARTICLE_ID = ? "
                    + "    and PSTA.MAXCARTQTY > 0) "
                    + "union all  "
                    : "")
                    + "(select 4, PS.MAXCARTQTY "
                    + "   from PRODUCTSIZE PS "
                    + "  where PS.PRODUCT_ID = ? "
                    + "    and PS.SIZEDEFINITION_ID = ? "
                    + "    and PS.MAXCARTQTY > 0) "
                    + "union all "
                    + (transportArticleID > 0
                    ? "(select 5, PPTA.MAXCARTQTY "
                    + "   from PLANTPRODUCTTRANSPORTARTICLE PPTA "
                    + "  where PPTA.PLANT_ID = ? "
                    + "    and PPTA.PRODUCT_ID = ? "
                    + "    and PPTA.TRANSPORTARTICLE_ID = ? "
                    + "    and PPTA.MAXCARTQTY > 0) "
                    + "union all  "
                    : "")
                    + "(select 6, PP.MAXCARTQTY "
                    + "   from PLANTPRODUCTSETTINGS PP "
                    + "  where PP.PLANT_ID = ? "
                    + "    and PP.PRODUCT_ID = ? "
                    + "    and PP.MAXCARTQTY > 0) "
                    + "union all "
                    + (transportArticleID > 0
                    ? "(select 7, PTA.MAXCARTQTY "
                    + "   from PRODUCTTRANSPORTARTICLE PTA "
                    + "  where PTA.PRODUCT_ID = ? "
                    + "    and PTA.TRANSPORTARTICLE_ID = ? "
                    + "    and PTA.MAXCARTQTY > 0) "
                    + "union all  "
                    : "")
                    + "(select 8, P.MAXCARTQTY "
                    + "   from PRODUCT P "
                    + "  where P.PRODUCT_ID = ? "
                    + "    and P.MAXCARTQTY > 0) "
                    + "order by 1 ";

            stmt = con.prepareStatement(sqlStatement);

            int index = 1;

            long plantID = getSession().getCurrentBusinessUnit().getPlant().getID();
            long productID = pnl.getProduct().getID();
            long sizeDefinitionID = pnl.getSizeDefinition().getID();

            // Binding must follow the subquery order exactly. With a transport article there are
            // 4+3+3+2+3+2+2+1=20 placeholders; without one there are 3+2+2+1=8.
            if (transportArticleID > 0) {
                stmt.setLong(index++, plantID);
                stmt.setLong(index++, productID);
                stmt.setLong(index++, sizeDefinitionID);
                stmt.setLong(index++, transportArticleID);
            }

            stmt.setLong(index++, plantID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);

            if (transportArticleID > 0) {
                stmt.setLong(index++, productID);
                stmt.setLong(index++, sizeDefinitionID);
                stmt.setLong(index++, transportArticleID);
            }

            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefinitionID);

            if (transportArticleID > 0) {
                stmt.setLong(index++, plantID);
                stmt.setLong(index++, productID);
                stmt.setLong(index++, transportArticleID);
            }

            stmt.setLong(index++, plantID);
            stmt.setLong(index++, productID);

            if (transportArticleID > 0) {
                stmt.setLong(index++, productID);
                stmt.setLong(index++, transportArticleID);
            }

            stmt.setLong(index++, productID);

            rs = stmt.executeQuery();

            // When no table has a positive value, maxCartQty and the volume-factor flag are left
            // untouched.
            if (rs.next()) {
                // isOdd on the rank tells whether the winning value came from one of the
                // transport-article tables.
                boolean fromTransportArticleTables = ABSUtil.isOdd(rs.getInt(1));

                int maxCartQty = rs.getInt(2);
                pnl.getProduct().setMaxCartQty(maxCartQty);

                // if bundles => calculate bundles instead of articles!
                if (pnl.getBundleQty() == 0) {
                    pnl.setBundleQty(1);
                }
                // Integer division gives the cart maximum in bundles, rounded down. For example,
                // 50 articles with bundles of 6 gives 8.
                pnl.getProduct().setMaxCartQty(pnl.getProduct().getMaxCartQty() / pnl.getBundleQty());

                // a value taken from a transport article table replaces the transport article's volume factor
                if ((transportArticleID > 0)
                        && fromTransportArticleTables) {
                    pnl.setIgnoreVolumeFactorFromTransportArticle(true);
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public ArrayList getAllLinesForAverageCalcDelStd(long customerID, Date fromDate, Date toDate, int stdBasedOn, int settingAvgBasedCalc) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {

            try {
                ArrayList result = new ArrayList();

                // stdBasedOn 1 selects year and week in place of daynumber, which shifts the
                // column positions read in the loop. settingAvgBasedCalc 1 uses the delivered
                // amount instead of the to-be-delivered amount, and the same choice drives the > 0
                // filter.
                sqlStatement = "select PACKINGNOTE.DISTRIBUTIONPOINT_ID, PACKINGNOTELINE.PRODUCT_ID, PACKINGNOTELINE.SIZEDEFINITION_ID, PACKINGNOTELINE.FINISHINGMETHOD_ID, " + (stdBasedOn == 1 ? " " : "PACKINGNOTE.DAYNUMBER, ") + (stdBasedOn == 1 ? "PACKINGNOTE.YEAR, " : " ") + (stdBasedOn == 1 ? "PACKINGNOTE.WEEK, " : " ") + (settingAvgBasedCalc == 1 ? "PACKINGNOTELINE.DELIVEREDAMOUNT " : "PACKINGNOTELINE.TOBEDELIVEREDAMOUNT ")
                        + "from PACKINGNOTE, PACKINGNOTELINE, DISTRIBUTIONPOINT, DEPARTMENT, STATUS"
                        + " WHERE PACKINGNOTE.STATUS_ID = STATUS.STATUS_ID AND STATUS.STATUSTYPE = 'PN' AND STATUS.CODE = '30' AND PACKINGNOTE.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID AND DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID"
                        + " AND DEPARTMENT.CUSTOMER_ID = ? AND PACKINGNOTE.DELIVERYDATE BETWEEN ? AND ? AND PACKINGNOTE.PACKINGNOTE_ID = PACKINGNOTELINE.PACKINGNOTE_ID "
                        + (settingAvgBasedCalc == 1 ? "AND PACKINGNOTELINE.DELIVEREDAMOUNT > 0 " : "AND PACKINGNOTELINE.TOBEDELIVEREDAMOUNT > 0 ")
                        + "AND EXISTS (SELECT STANDARDDELIVERYLINE.STANDARDDELIVERYLINE_ID FROM STANDARDDELIVERYLINE, PRODUCTLISTPERDISTRIBPOINT WHERE PRODUCTLISTPERDISTRIBPOINT.DISTRIBUTIONPOINT_ID = PACKINGNOTE.DISTRIBUTIONPOINT_ID"
                        + " AND PRODUCTLISTPERDISTRIBPOINT.PRODUCT_ID = PACKINGNOTELINE.PRODUCT_ID AND PRODUCTLISTPERDISTRIBPOINT.SIZEDEFINITION_ID = PACKINGNOTELINE.SIZEDEFINITION_ID AND PRODUCTLISTPERDISTRIBPOINT.FINISHINGMETHOD_ID = PACKINGNOTELINE.FINISHINGMETHOD_ID"
                        + " AND STANDARDDELIVERYLINE.PRODUCTLISTPERDISTRIBPOINT_ID = PRODUCTLISTPERDISTRIBPOINT.PRODUCTLISTPERDISTRIBPOINT_ID AND STANDARDDELIVERYLINE.AVERAGEBASEDSTANDARD = 'Y'"
                        + " AND STANDARDDELIVERYLINE.DATEACTIVE <= ? AND STANDARDDELIVERYLINE.DATEINACTIVE >= ?) "
                        + "ORDER BY PACKINGNOTE.DISTRIBUTIONPOINT_ID, "
                        + "PACKINGNOTELINE.PRODUCT_ID, PACKINGNOTELINE.SIZEDEFINITION_ID, PACKINGNOTELINE.FINISHINGMETHOD_ID, "
                        + (stdBasedOn == 1 ? " " : "PACKINGNOTE.DAYNUMBER ") + (stdBasedOn == 1 ? "PACKINGNOTE.YEAR, " : " ") + (stdBasedOn == 1 ? "PACKINGNOTE.WEEK " : " ");

                stmt = con.prepareStatement(sqlStatement);

                int index = 1;
                stmt.setLong(index++, customerID);
                stmt.setDate(index++, fromDate);
                stmt.setDate(index++, toDate);
                // The standard delivery line activity check uses toDate for both the active and
                // inactive bounds.
                stmt.setDate(index++, toDate);
                stmt.setDate(index++, toDate);

                rs = stmt.executeQuery();

                while (rs.next()) {
                    index = 1;
                    // The IDs are -1 placeholders; these lines are read-only aggregates and are
                    // not tied to stored rows.
                    PackingNoteLine pnl = new PackingNoteLine(-1L);
                    pnl.setPackingNote(new PackingNote(-1L));
                    pnl.getPackingNote().setDistributionPoint(new DistributionPoint(rs.getLong(index++)));

                    Product product = new Product(rs.getLong(index++));
                    // Loads the product for every row, so this costs one product lookup per result
                    // line.
                    pdProduct.loadInfo(product);
                    pnl.setProduct(product);

                    pnl.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                    pnl.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
                    if (stdBasedOn != 1) {
                        pnl.getPackingNote().setDayNumber(rs.getInt(index++));
                    } else {
                        pnl.getPackingNote().setYear(rs.getInt(index++));
                        pnl.getPackingNote().setWeek(rs.getInt(index++));
                    }
                    if (settingAvgBasedCalc == 1) {
                        pnl.setDeliveredAmount(rs.getInt(index++));
                    } else {
                        pnl.setToBeDeliveredAmount(rs.getInt(index++));
                    }

                    result.add(pnl);
                }
                return result;
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only when an exception was handled above; callers get null rather than an empty
        // list.
        return null;
    }

}
