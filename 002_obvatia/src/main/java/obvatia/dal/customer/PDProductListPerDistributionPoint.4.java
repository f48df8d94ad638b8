package obvatia.dal.customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.customer.TemporaryRentStop;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public final class PDProductListPerDistributionPoint
        extends PersistenceDelegate<ProductListPerDistributionPoint>
        implements IPDProductListPerDistributionPoint {

    private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
    private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
    private IPDProductListPerCustomer pdProductListPerCustomer;

    @Override
    public ArrayList changeFinishingMethod(long dipID, long productID, long sizeID, long sourceFinMethID, long destinationFinMethID, String destinationFinMethCode, long sizeStarID, long plpcOldID, long plpcNewID, long reasonCodeID) throws ServerArchipelException {
        Connection conn = Transaction.getConnection();
        PreparedStatement stmt = null; // for searching the ProductListPerDistributionPointID with the selected finishing method
        PreparedStatement stmtSDL = null; // for searching the corresponding StandardDeliveryLines
        PreparedStatement stmtUpd = null;
        PreparedStatement stmtUpdSDL = null; // for closing current SDLs (set DateInactive = yesterday)
        PreparedStatement stmtMax = null;
        PreparedStatement stmtDelStop = null;
        PreparedStatement stmtRentStop = null;
        ResultSet rs = null;
        ResultSet rsSDL = null;
        ResultSet rsMax = null;
        ResultSet rsStop = null;
        int countUpdated = 0;
        int countNotUpdated = 0;
        ArrayList result = null;
        ABSResourceBundle resPLPC = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
        try {
            // The size filter is added only when sizeID differs from sizeStarID, so passing the
            // size star ID selects every size of the product at this distribution point with the
            // source finishing method; the parameter indexes below must follow the same condition.
            String sqlStatement = "select plpdp.productlistperdistribpoint_id " +
                    "from productlistperdistribpoint plpdp " +
                    "where plpdp.distributionpoint_id = ? and " +
                    "		plpdp.product_id = ? and " +
                    ((sizeID != sizeStarID) ? "		plpdp.sizedefinition_id = ? and " : "") +
                    "		plpdp.finishingmethod_id = ?";
            stmt = conn.prepareStatement(sqlStatement);
            // Scroll-insensitive so the result can be rewound with beforeFirst after the first
            // next() call was used only to test for rows. Matches lines active today or starting
            // later; the same date is bound to both placeholders.
            stmtSDL = conn.prepareStatement("select standarddeliveryline_id " +
                    "  from standarddeliveryline " +
                    "where productlistperdistribpoint_id = ? and " +
                    "		productlistpercustomer_id = ? and " +
                    "		(? between dateactive and dateinactive or ? < dateactive)",
                    ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);
            stmtUpdSDL = conn.prepareStatement("update standarddeliveryline " +
                    "set dateinactive = ?, " +
                    "systemuser_id = ?, " +
                    "timestamp = ? " +
                    "where standarddeliveryline_id = ?");
            stmtDelStop = conn.prepareStatement("select t.temporarydeliverystop_id " +
                    " from temporarydeliverystop t where t.standarddeliveryline_id = ?");
            stmtRentStop = conn.prepareStatement("select t.temporaryrentstop_id " +
                    " from temporaryrentstop t where t.standarddeliveryline_id = ?");
            // Parameter index is counted rather than fixed because the size placeholder is
            // optional; with the size star, finishing method becomes parameter 3 instead of 4.
            int i = 1;
            stmt.setLong(i++, dipID);
            stmt.setLong(i++, productID);
            if (sizeID != sizeStarID)
                stmt.setLong(i++, sizeID);
            stmt.setLong(i++, sourceFinMethID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Each matching row is handled in its own try so a duplicate-key error skips only
                // that row and is counted as not updated, while any other error closes the
                // statements and is rethrown.
                try {
                    long plpdipOldID = rs.getLong(1);
                    ProductListPerDistributionPoint plpdip = new ProductListPerDistributionPoint(plpdipOldID);
                    loadInfo(plpdip);
                    // Both quantities stay 0 when reasonCodeID is 0 or negative, so no adjustments
                    // are written and no quantity moves to the new finishing method.
                    int qty = 0, onSiteQty = 0;
                    // If the RQA-table must be updated with negative RQA's
                    if (reasonCodeID > 0) {
                        qty = pdRentalQuantityAdjustment.getRentAmountPerPLPDip(plpdipOldID);
                        onSiteQty = pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPDP(plpdipOldID, new java.sql.Date(System.currentTimeMillis()));
                    }


                    // insert negative rqa to completely zero the current ProductListPerDistributionPoint
                    if (qty > 0) {
                        RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
                        rqa.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpdipOldID));
                        rqa.setReasonCode(new ReasonCode(reasonCodeID));
                        rqa.setQuantity(-qty);
                        rqa.setQuantityFirstDelivery(-qty); // set quantity first delivery to the same value
                        rqa.setQualityGrade(null);
                        rqa.setSampleItem(false); // set sample item to false
                        rqa.setExpirationDate(ABSUtil.getABSMaxDate());
                        rqa.setSalesPrice(null);
                        rqa.setSalesItem(false); // set sales item to false
                        rqa.setToBeMounted(false); // set to be mounted to false
                        rqa.setStartService(false); // set start service to false
                        rqa.setAutoBillOnExpirationDate(false); // set auto bill on expiration date to false
                        rqa.setAutoProcessed(false); // set auto processed to false
                        rqa.setSalesEmployee2(null);
                        rqa.setMountingOrder(null);
                        rqa.setOrigin(0); // set origin to 0
                        genericCreate(rqa);
                    }
                    // Tested with != 0 rather than > 0, so a negative on-site quantity is also
                    // reversed, with the sign flipped.
                    if (onSiteQty != 0) {
                        OnSiteInventoryAdjustment osia = new OnSiteInventoryAdjustment();
                        osia.setProductListPerDistribPoint(new ProductListPerDistributionPoint(plpdipOldID));
                        // The message text is cut to 29 minus the code length before a space and
                        // the code are appended, presumably to keep the reference near a fixed
                        // width; for a 4-character code the text is cut with argument 25.
                        osia.setReference(ABSUtil.substr(resPLPC.getString("msgChangeFM_to"), 29 - destinationFinMethCode.length()) + " " + destinationFinMethCode);
                        osia.setQuantity(-onSiteQty);
                        osia.setOrigin(1);
                        genericCreate(osia);
                    }

                    /*
                    The finishing method of this PLPDP changes, so the CountSequences in this DP change too
                    */
                    changeCountSequenceForDistribPoint(dipID, plpdip.getCountSequence(), -1, 1);

                    // change the finishing method ...
                    plpdip.setFinishingMethod(new FinishingMethod(destinationFinMethID));

                    // create a new PLPDP with the new finishing method. If it already exists, no quantities are moved
                    long plpdipNewID;
                    try {
                        plpdipNewID = create(plpdip, false);
                        // insert positive rqa to completely restore the quantity of the new ProductListPerDistributionPoint
                        if (qty > 0) {
                            RentalQuantityAdjustment rqa = new RentalQuantityAdjustment();
                            rqa.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpdipNewID));
                            rqa.setReasonCode(new ReasonCode(reasonCodeID));
                            rqa.setQuantity(qty);
                            rqa.setQuantityFirstDelivery(qty); // set quantity first delivery to the same value
                            rqa.setQualityGrade(null);
                            rqa.setSampleItem(false); // set sample item to false
                            rqa.setExpirationDate(ABSUtil.getABSMaxDate());
                            rqa.setSalesPrice(null);
                            rqa.setSalesItem(false); // set sales item to false
                            rqa.setToBeMounted(false); // set to be mounted to false
                            rqa.setStartService(false); // set start service to false
                            rqa.setAutoBillOnExpirationDate(false); // set auto bill on expiration date to false
                            rqa.setAutoProcessed(false); // set auto processed to false
                            rqa.setSalesEmployee2(null);
                            rqa.setMountingOrder(null);
                            rqa.setOrigin(0); // set origin to 0
                            genericCreate(rqa);
                            // it's necessary to update the future rqa
                            pdRentalQuantityAdjustment.updateFutureRQA(plpdipOldID, plpdipNewID);
                        }
                        if (onSiteQty != 0) {
                            OnSiteInventoryAdjustment osia = new OnSiteInventoryAdjustment();
                            osia.setProductListPerDistribPoint(new ProductListPerDistributionPoint(plpdipNewID));
                            osia.setReference(ABSUtil.substr(resPLPC.getString("msgChangeFM_to"), 29 - destinationFinMethCode.length()) + " " + destinationFinMethCode);
                            osia.setQuantity(onSiteQty);
                            osia.setOrigin(1);
                            genericCreate(osia);
                            // it's necessary to update the future OnSiteAdjustment
                            pdOnSiteInventoryAdjustment.updateFutureOSIA(plpdipOldID, plpdipNewID);
                        }
                    } catch (UniqueConstrainedException ux) {
                        // the PLPDP with the new finishing method already exists
                    }

                    //Also disable all standard delivery lines after updating the finishing method

                    // first retrieve the current and future StandardDeliveryLine ID's of the old PLPDP
                    stmtSDL.setLong(1, plpdipOldID);
                    stmtSDL.setLong(2, plpcOldID);
                    stmtSDL.setDate(3, new java.sql.Date(System.currentTimeMillis()));
                    stmtSDL.setDate(4, new java.sql.Date(System.currentTimeMillis()));
                    rsSDL = stmtSDL.executeQuery();
                    // When no line is found for plpcOldID the query is repeated for the size star
                    // root, but only if existsSizeStarForProductListPerCustomer returns 2;
                    // otherwise the empty result is used and no lines are changed.
                    if (!rsSDL.next()) {
                        // no results found for original ProductListPerCustomer.
                        // try it again for the size star root
                        ProductListPerCustomer plpcForSizeStar = new ProductListPerCustomer(plpcOldID);
                        genericLoadInfo(plpcForSizeStar);
                        long exists = pdProductListPerCustomer.existsSizeStarForProductListPerCustomer(plpcForSizeStar, new java.sql.Date(System.currentTimeMillis()));
                        if (exists == 2L) {
                            // replace plpc ID by the size star root ID
                            stmtSDL.setLong(2, plpcForSizeStar.getID());
                            rsSDL = stmtSDL.executeQuery();
                        }
                    }
                    // Rewinds past the row consumed by the emptiness test above so the loop sees
                    // every line, including the first.
                    rsSDL.beforeFirst();
                    //now we have a list of SDL of plpcs with the old finishing method
                    while (rsSDL.next()) {
                        //retrieve current standard deliveryline
                        long sdlOldID = rsSDL.getLong(1);
                        StandardDeliveryLine sdl = new StandardDeliveryLine(sdlOldID);
                        genericLoad(sdl);
                        //get yesterday date
                        java.sql.Date yesterday = ABSUtil.getDatePlusDays(new java.sql.Date(System.currentTimeMillis()), -1);

                        //If the new SDL will insert with dateactive -> current date
                        //then the old SDL should be set 1 day in the past
                        stmtUpdSDL.setDate(1, yesterday); // dateinactive 
                        stmtUpdSDL.setLong(2, getSession().getSysUserProfile().getID()); // set SYSUSER_ID of current user
                        stmtUpdSDL.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                        stmtUpdSDL.setLong(4, sdlOldID);
                        stmtUpdSDL.executeUpdate();

                        java.sql.Date today = new java.sql.Date(System.currentTimeMillis());
                        // Only a line active today gets a replacement; a line that starts in the
                        // future is closed without a copy.
                        if ((ABSUtil.compareSQLDates(sdl.getDateActive(), today) <= 0) &&
                                (ABSUtil.compareSQLDates(today, sdl.getDateInactive()) <= 0)) {

                            //The new sdl starts today and gets copies of the temporary stops of the old one
                            sdl.setProductListPerDistrPoint(plpdip);
                            sdl.setProductListPerCustomerID(plpcNewID);
                            sdl.setDateActive(new java.sql.Date(System.currentTimeMillis()));
                            sdl.setDateInactive(ABSUtil.getABSMaxDate());
                            genericCreate(sdl);

                            //Checking for TemporaryDeliveryStops
                            stmtDelStop.setLong(1, sdlOldID);
                            rsStop = stmtDelStop.executeQuery();
                            while (rsStop.next()) {
                                long tmpDelStopId = rsStop.getLong(1);
                                TemporaryDeliveryStop tds = new TemporaryDeliveryStop(tmpDelStopId);
                                genericLoad(tds);
                                tds.setStandardDeliveryLine(sdl);
                                tmpDelStopId = genericCreate(tds);
                            }
                            //Checking for TemporaryRentStops
                            stmtRentStop.setLong(1, sdlOldID);
                            rsStop = stmtRentStop.executeQuery();
                            while (rsStop.next()) {
                                long tmpRentStopId = rsStop.getLong(1);
                                TemporaryRentStop trs = new TemporaryRentStop(tmpRentStopId);
                                genericLoad(trs);
                                trs.setStandardDeliveryLine(sdl);
                                tmpRentStopId = genericCreate(trs);
                            }
                        }
                    }
                    // count successful updated
                    countUpdated++;
                } catch (Exception ex) {
                    // A duplicate-value SQL error marks this row as not updated and moves on to
                    // the next one; the transaction state is left as the database left it.
                    if (ex instanceof SQLException) {
                        // Dup_Val_On_Index
                        int sqlError = ((SQLException) ex).getErrorCode();
                        if (sqlError == ExceptionHandlerServer.DUP_VAL_ON_INDEX) {
                            countNotUpdated++;
                            continue;
                        }
                    }
                    // something went wrong .. close all statements & resultsets and rethrow
                    // the exception
                    DbUtils.close(stmt);
                    if (stmtSDL != null)
                        stmtSDL.close();
                    if (stmtUpd != null)
                        stmtUpd.close();
                    if (stmtUpdSDL != null)
                        stmtUpdSDL.close();
                    if (rsMax != null)
                        rsMax.close();
                    if (stmtMax != null)
                        stmtMax.close();
                    if (stmtDelStop != null)
                        stmtDelStop.close();
                    if (stmtRentStop != null)
                        stmtRentStop.close();
                    throw ex;
                }
            }

            // compose ArrayList to return number successful changes and unsuccessful changes
            result = new ArrayList(2);
            result.add(Integer.valueOf(countUpdated));
            result.add(Integer.valueOf(countNotUpdated));

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
                if (rsSDL != null)
                    rsSDL.close();
                if (rsStop != null)
                    rsStop.close();
                if (stmtSDL != null)
                    stmtSDL.close();
                if (stmtUpd != null)
                    stmtUpd.close();
                if (stmtUpdSDL != null)
                    stmtUpdSDL.close();
                if (rsMax != null)
                    rsMax.close();
                if (stmtMax != null)
                    stmtMax.close();
                if (stmtDelStop != null)
                    stmtDelStop.close();
                if (stmtRentStop != null)
                    stmtRentStop.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return result;
    } // end changeFinishingMethod


    @Override
    public ArrayList getLinesToRecordLostCustomer(long customerID, java.sql.Date lostDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList lines = new ArrayList();
        ProductListPerDistributionPoint plpdp;
        try {
            // Sums the rental adjustments up to and including lostDate per product and size over
            // all distribution points of the customer's departments. Zero adjustments are
            // excluded, but a group whose sum is zero is still returned.
            String sqlStatement = "select PLPDP.PRODUCT_ID, PRODUCT.CODE, PLPDP.SIZEDEFINITION_ID, SUM(RQA.QUANTITY) " +
                    "from PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP, DEPARTMENT, PRODUCT, RENTALQTYADJUSTMENT RQA " +
                    "where " +
                    "PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
                    "and DIP.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID " +
                    "and DEPARTMENT.CUSTOMER_ID = ? " +
                    "AND RQA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID " +
                    "AND RQA.ADJUSTMENTDATE <= ? " +
                    "and PRODUCT.PRODUCT_ID = PLPDP.PRODUCT_ID " +
                    "and RQA.QUANTITY != 0 " +
                    "group by PLPDP.PRODUCT_ID, PRODUCT.CODE, PLPDP.SIZEDEFINITION_ID " +
                    "order by PRODUCT.CODE";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setDate(2, lostDate);
            rs = stmt.executeQuery();
            while (rs.next()) {
                plpdp = new ProductListPerDistributionPoint();
                plpdp.setProduct(new Product(rs.getLong(1)));
                plpdp.getProduct().setCode(rs.getString(2));
                plpdp.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
                // The summed rent quantity is stored in the on-site quantity field of the returned
                // object.
                plpdp.setOnSiteQuantity(rs.getInt(4));
                lines.add(plpdp);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return lines;
    }

    @Override
    public Map<Long, Long> getProductAllSizesListPerDistributionPoint(long productID,
                                                                      long distributionpointID) throws
            ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<Long, Long> sizeDefDistributionPointMap = new HashMap<Long, Long>();
        try {
            // Maps each size definition ID to the number of rows for this product at the
            // distribution point, one per finishing method. The map is empty when there are none
            // or an error occurred.
            String sqlStatement =
                    "SELECT SIZEDEFINITION_ID,count(*)  FROM PRODUCTLISTPERDISTRIBPOINT  "
                            + " WHERE DISTRIBUTIONPOINT_ID = ? AND PRODUCT_ID = ?  group by SIZEDEFINITION_ID ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distributionpointID);
            stmt.setLong(2, productID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                sizeDefDistributionPointMap.put(rs.getLong(1), rs.getLong(2));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return sizeDefDistributionPointMap;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return sizeDefDistributionPointMap;
    }

    @Override
    public boolean existsProductListPerDistributionPoint(long productID, long sizeID,
                                                         long distributionpointID) throws
            ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                    "SELECT count(*)  FROM PRODUCTLISTPERDISTRIBPOINT  "
                            + " WHERE DISTRIBUTIONPOINT_ID = ? AND PRODUCT_ID = ? AND SIZEDEFINITION_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, distributionpointID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);

            rs = stmt.executeQuery();

            // count(*) always yields one row, so the false branch guards only against an
            // unexpected empty result.
            if (!rs.next())
                return false;
            else
                return rs.getInt(1) > 0;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    // Finds the max countsequence for the given distributionpoint
    @Override
    public short getMaxCountSequence(long distributionpointID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select max(p.countsequence) from productlistperdistribpoint p where p.distributionpoint_id = ?";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, distributionpointID);
            rs = stmt.executeQuery();
            // max over no rows gives SQL NULL, which getShort reads as 0, so an empty distribution
            // point returns 0, not -1; -1 comes only from an error.
            if (!rs.next())
                return -1;
            else
                return rs.getShort(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    @Override
    public long getFirstFinishingMethod(long distribPointID, long productID, long sizeID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // With several finishing methods for the same product and size, the first row returned
            // is used; no order by is given, so which one is not fixed.
            String sqlStatement = "select plpd.finishingmethod_id from productlistperdistribpoint plpd where "
                    + "plpd.distributionpoint_id = ? and "
                    + " plpd.product_id = ? "
                    + "and plpd.sizedefinition_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distribPointID);
            stmt.setLong(2, productID);
            stmt.setLong(3, sizeID);

            rs = stmt.executeQuery();
            // -1 means no row was found or an SQL error occurred.
            if (!rs.next())
                return -1;
            else
                return rs.getLong(1);
        } catch (SQLException sqle) {
            ExceptionHandlerServer.handle(sqle);
            return -1;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }



}
