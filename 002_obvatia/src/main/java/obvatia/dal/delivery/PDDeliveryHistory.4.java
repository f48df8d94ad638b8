package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDPackContents;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryHistory extends PersistenceDelegate<DeliveryHistory> implements IPDDeliveryHistory {

    private IPDPackContents pdPackContents;
    
    /**
     * Adjusts the delivered amount on the customer's bulk delivery rows by quantity, which may be
     * positive, negative or zero. Returns the id of the first matching bulk row, or -1 if there is
     * none.
     */
    @Override
    public long updateBulkDeliveries(long custID, Date date, long prodID, long sizeID, long finMethID, long quantity) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";
        ArrayList al = new ArrayList();
        long bulkDhID = -1;
        try {
            // Only rows of the customer's bulk deliveries department for this date, product, size
            // and finishing method are matched. Rows with pack indication 2 are excluded.
            sqlStatement = "select DH.DELIVERYHISTORY_ID, DH.AMOUNTORDERED, DH.AMOUNTDELIVERED, DH.AMOUNTSHORTAGE, DH.AMOUNTSTANDARD " +
                    "from DELIVERYHISTORY DH, DEPARTMENT DEP " +
                    "where DH.DELIVERYDATE = ? and DEP.CUSTOMER_ID = ? and " +
                    "      DH.DEPARTMENT_LINK_ID = DEP.DEPARTMENT_ID and " +
                    "       DEP.BULKDELIVERIESDEPT = 'Y' and " +
                    "       DH.PRODUCT_LINK_ID = ? and " +
                    "DH.SIZEDEFINITION_LINK_ID = ? and " +
                    "DH.FINISHINGMETHOD_ID = ? and " +
                    "       DH.PACKINDICATION <> 2 ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, date);
            stmt.setLong(2, custID);
            stmt.setLong(3, prodID);
            stmt.setLong(4, sizeID);
            stmt.setLong(5, finMethID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                DeliveryHistory dh = new DeliveryHistory(rs.getLong(1));
                // Remembers the first matching row's id. This is the return value whichever branch
                // runs, and -1 means no bulk row exists.
                if (bulkDhID < 0) {
                    bulkDhID = dh.getID();
                }
                dh.setAmountDelivered(rs.getLong(3));
                dh.setAmountOrdered(rs.getLong(2));
                dh.setAmountShortage(rs.getLong(4));
                dh.setAmountStandard(rs.getLong(5));

                al.add(dh);
            }
            // A zero quantity changes nothing and only reports the first matching bulk row, or -1
            // if there is none.
            if (quantity == 0) {
                return bulkDhID;
            }
            if (al != null && al.size() > 0) {
                // A positive quantity is added in full to the first matching row only. Rows are
                // not split when adding.
                if (quantity > 0) {
                    DeliveryHistory dh = (DeliveryHistory) al.get(0);
                    // The select statement and result set are closed before the statement variable
                    // is reused for the update. Otherwise they would leak, because the finally
                    // block closes only the last ones.
                    DbUtils.close(stmt);
                    DbUtils.close(rs);

                    sqlStatement = "update deliveryhistory " +
                            "set amountdelivered = amountdelivered + ?, " +
                            "SYSTEMUSER_ID = ?, " +
                            "TIMESTAMP = ? " +
                            "where deliveryhistory_id = ? ";
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(1, quantity);
                    stmt.setLong(2, getSysUserID());
                    stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                    stmt.setLong(4, dh.getID());
                    stmt.executeUpdate();
                    // Reloads the row after the update so the pack contents are stored from
                    // current data and its product link.
                    loadInfo(dh);
                    ArrayList contents = pdPackContents.getAggregateContent(dh.getProductLink().getID());
                    storePackContents(dh, contents);
                } else {
                    long lastDhID = -1;
                    sqlStatement = "update deliveryhistory " +
                            "set amountdelivered = amountdelivered + ?, " +
                            "SYSTEMUSER_ID = ?, " +
                            "TIMESTAMP = ? " +
                            "where deliveryhistory_id = ? ";
                    long qty = quantity;
                    long toUpdate;
                    // Walks the bulk rows in query order, pulling the negative quantity out of
                    // each until it is used up. Each row is lowered at most to zero delivered.
                    // Example: quantity -7 and rows delivered 5 and 4 give updates of -5, then -2,
                    // so qty ends at 0.
                    for (Iterator it = al.iterator(); it.hasNext() && qty != 0;) {
                        DeliveryHistory dh = (DeliveryHistory) it.next();

                        toUpdate = 0;

                        // If this row cannot absorb the whole remaining reduction, only its
                        // delivered amount is taken off, so its delivered amount ends at zero,
                        // never below.
                        if (dh.getAmountDelivered() + qty < 0) {
                            toUpdate = -1 * dh.getAmountDelivered();
                        } else {
                            toUpdate = qty;
                        }
                        DbUtils.close(stmt);
                        DbUtils.close(rs);
                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setLong(1, toUpdate);
                        stmt.setLong(2, getSysUserID());
                        stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                        stmt.setLong(4, dh.getID());
                        stmt.executeUpdate();
                        // qty is negative and toUpdate has the same sign, so subtracting moves qty
                        // toward zero. Example: qty -7, toUpdate -5 leaves qty -2.
                        qty -= toUpdate;

                        lastDhID = dh.getID();
                        loadInfo(dh);
                        ArrayList contents = pdPackContents.getAggregateContent(dh.getProductLink().getID());
                        storePackContents(dh, contents);
                    }
                    // sanity check: if not all quantity is processed and there has been done
                    // at least one update: update last record
                    if (lastDhID != -1 && qty != 0) {
                        DbUtils.close(stmt);
                        DbUtils.close(rs);
                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setLong(1, qty);
                        stmt.setLong(2, getSysUserID());
                        stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                        stmt.setLong(4, lastDhID);
                        stmt.executeUpdate();

                        // reload the last record and store its pack contents
                        DeliveryHistory h = new DeliveryHistory(lastDhID);
                        loadInfo(h);
                        ArrayList contents = pdPackContents.getAggregateContent(h.getProductLink().getID());
                        storePackContents(h, contents);
                    }

                }
            }
        } catch (Exception e) {
            // Errors go to the shared handler and are not rethrown here. The method then returns
            // bulkDhID as it stood when the error happened.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return bulkDhID;
    }

    /**
     * get deliveries to allocate to the DIP
     *
     * <P><b>@param</b> custID [IN] customer
     * <b>@param</b> languageID [IN] customer language
     * <b>@param</b> date [IN] date to deliver
     * <b>@param</b> fromDipID [IN] DipID to deliver from
     * <b>@param</b> toDipID [IN] DipID to deliver to
     * <b>@param</b> replenishmentScheduleID [IN] replenishment schedule
     * <b>@return</b> list of deliveries
     * <b>@throws</b> ServerArchipelException exception
     */
    @Override
    public ArrayList getDeliveriesToAllocate(long custID, long languageID, Date date, long fromDipID, long toDipID, long replenishmentScheduleID, boolean isFromNewWeb) throws ServerArchipelException {
        // Always uses the newer query path. The old variant below is not called from here.
        return getDeliveriesToAllocateNew(custID, languageID, date, fromDipID, toDipID, replenishmentScheduleID, isFromNewWeb);
    }

    /**
     * Builds one DeliveryHistory per product, size and finishing method combination. It merges
     * rows for the distribution point, rows for the department, and standard delivery lines that
     * have no delivery yet for the date.
     */
    public ArrayList getDeliveriesToAllocateOld(long custID, long languageID, Date date, long fromDepID, long toDipID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "";
        ArrayList al = new ArrayList();
        int idx = 0;
        try {

            // Loaded once before the loop so each combination's count sequence can be looked up
            // without another query.
            ArrayList allCountSeqNr = getAllCountSeqNumbers(toDipID); //fill the cache for this DIP

            sqlStatement = "";
            String sql1 = "select 1, min(h.deliveryhistory_id), " +
                    //product		
                    "       P.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("H.PRODUCT_LINK_ID", "PRODUCT") + " d1, " +
                    "       h.product_link_id, " +
                    // size		
                    "       S.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("H.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION") + " d2, " +
                    "       h.sizedefinition_link_id, " +
                    //finishingmethod		
                    "       F.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("H.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " d3, " +
                    "       h.finishingmethod_id, " +
                    //amounts		
                    "       sum(h.amountordered), sum(h.amountdelivered), 0 " +
                    //order by	
                    "       , -1 seqNr " +
                    "       , (SELECT MAX(PD.PRODUCTLISTPERDISTRIBPOINT_ID) FROM STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PD  " +
                    "          WHERE PD.DISTRIBUTIONPOINT_ID = ? " +
                    "             AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PD.PRODUCTLISTPERDISTRIBPOINT_ID " +
                    "             AND SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ? " +
                    "             AND PD.PRODUCT_ID = H.PRODUCT_LINK_ID " +
                    "             AND PD.SIZEDEFINITION_ID = H.SIZEDEFINITION_LINK_ID " +
                    "             AND PD.FINISHINGMETHOD_ID = H.FINISHINGMETHOD_ID) plpdID " +
                    "from deliveryhistory h, " +
                    "      PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F " +
                    "where h.distributionpoint_link_id = ? " +
                    "      and h.product_link_id = p.product_id " +
                    "      and h.sizedefinition_link_id = s.sizedefinition_id " +
                    "      and h.finishingmethod_id = f.finishingmethod_id " +
                    "      and h.deliverydate = ? group by h.distributionpoint_link_id, P.CODE, h.product_link_id, " +
                    "         S.CODE, h.sizedefinition_link_id, F.CODE, h.finishingmethod_id";

            // Department rows feed only the shortage column, and their ordered and delivered
            // amounts are 0. So for a combination, shortage is what the department received.
            String sql2 = "select 2, min(h.deliveryhistory_id), " +
                    //product		
                    "       P.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("H.PRODUCT_LINK_ID", "PRODUCT") + " d1, " +
                    "       h.product_link_id, " +
                    //size		
                    "       S.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("H.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION") + " d2, " +
                    "       h.sizedefinition_link_id, " +
                    //finishingmethod		
                    "       F.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("H.FINISHINGMETHOD_ID", "FINISHINGMETHOD") + " d3, " +
                    "       h.finishingmethod_id, " +
                    //amounts		
                    "       0, 0, sum(h.amountdelivered) " +
                    //order by	
                    "       , -1 seqNr " +
                    "       , (SELECT MAX(PD.PRODUCTLISTPERDISTRIBPOINT_ID) FROM STANDARDDELIVERYLINE SDL, PRODUCTLISTPERDISTRIBPOINT PD  " +
                    "          WHERE PD.DISTRIBUTIONPOINT_ID = ? " +
                    "             AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PD.PRODUCTLISTPERDISTRIBPOINT_ID " +
                    "             AND SDL.DATEACTIVE <= ? AND SDL.DATEINACTIVE >= ? " +
                    "             AND PD.PRODUCT_ID = H.PRODUCT_LINK_ID " +
                    "             AND PD.SIZEDEFINITION_ID = H.SIZEDEFINITION_LINK_ID " +
                    "             AND PD.FINISHINGMETHOD_ID = H.FINISHINGMETHOD_ID) plpdID " +
                    "from deliveryhistory h, " +
                    "      PRODUCT P, SIZEDEFINITION S, FINISHINGMETHOD F " +
                    "where h.department_link_id = ? " +
                    "      and h.product_link_id = p.product_id " +
                    "      and h.sizedefinition_link_id = s.sizedefinition_id " +
                    "      and h.finishingmethod_id = f.finishingmethod_id " +
                    "      and h.deliverydate = ? group by h.department_link_id, P.CODE, h.product_link_id, " +
                    "         S.CODE, h.sizedefinition_link_id, F.CODE, h.finishingmethod_id";


            // standard delivery lines, sorted by count sequence
            String sql3 = "SELECT /*+index(l XIF799STANDARDDELIVERYLINE)*/ distinct 3, -1, " +
                    //product		
                    "       (select p.code from product p where plpd.product_id = p.product_id) productcode, " +
                    PersistenceDelegate.getCFsDescriptionSubSelect("PLPD.product_id", "PRODUCT") + " d1, " +
                    "       PLPD.product_id, " +
                    //size		
                    "       (select s.code from sizedefinition s where plpd.sizedefinition_id = s.sizedefinition_id) sizecode, " +
                    PersistenceDelegate.getCFsDescriptionSubSelect("PLPD.sizedefinition_id", "SIZEDEFINITION") + " d2, " +
                    "       PLPD.sizedefinition_id, " +
                    //finishingmethod		
                    "       (select f.code from finishingmethod f where plpd.finishingmethod_id = f.finishingmethod_id) finishingmethodcode, " +
                    PersistenceDelegate.getCFsDescriptionSubSelect("PLPD.finishingmethod_id", "FINISHINGMETHOD") + " d3, " +
                    "       PLPD.finishingmethod_id, " +
                    //amounts		
                    "       0, 0, 0 " +
                    //order by
                    "       , plpd.countsequence seqNr " +
                    "       , (case when dp.distributionpoint_id = ? then plpd.productlistperdistribpoint_id else null end) plpdID " +
                    "FROM STANDARDDELIVERYLINE L, PRODUCTLISTPERDISTRIBPOINT PLPD, distributionpoint dp, department d " +
                    "WHERE L.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID " +
                    "      and plpd.distributionpoint_id = dp.distributionpoint_id " +
                    "      and dp.department_id = d.department_id " +
                    "      AND D.CUSTOMER_ID = ? " +
                    "      AND l.dateactive <= ? " +
                    "      AND l.dateinactive >= ? " +
                    // exclude those where a delivery already exists
                    "      and (select  count(1) " +
                    "                       from deliveryhistory h " +
                    "                       where h.deliverydate = ? " +
                    "                         AND H.PRODUCT_LINK_ID = PLPD.PRODUCT_ID " +
                    "                         AND H.SIZEDEFINITION_LINK_ID = PLPD.SIZEDEFINITION_ID " +
                    "                         AND H.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID " +
                    "                         and H.PACKINDICATION <> 2 " +
                    "                         and h.department_link_id = ?) = 0 " +
                    "      and  (select count(1) " +
                    "                        from deliveryhistory h " +
                    "                       where h.deliverydate = ? " +
                    "                         AND H.PRODUCT_LINK_ID = PLPD.PRODUCT_ID " +
                    "                         AND H.SIZEDEFINITION_LINK_ID = PLPD.SIZEDEFINITION_ID " +
                    "                         AND H.FINISHINGMETHOD_ID = PLPD.FINISHINGMETHOD_ID " +
                    "                         and H.PACKINDICATION <> 2 " +
                    "                         and h.distributionpoint_link_id = ?) = 0";

            // Sorting by product, size and finishing method code brings rows of the same
            // combination next to each other, which the change detection in the loop relies on.
            // Sorting by the source number 1 to 3 next puts distribution point rows first.
            sqlStatement = sql1 + " UNION ALL " + sql2 + " UNION ALL " + sql3 + "ORDER BY 3, 6, 9, 1 ";
            stmt = con.prepareStatement(sqlStatement);
            // Placeholders are bound strictly in text order across the three unions. Each part
            // starts with three language ids for the description subselects, then the plpd
            // subselect's distribution point and two dates. Changing any SQL part means
            // re-counting these.
            idx = 1;
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, toDipID);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setLong(idx++, toDipID);
            stmt.setDate(idx++, date);

            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, toDipID);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            // The department id is the only value that differs from the first part's parameters.
            stmt.setLong(idx++, fromDepID);
            stmt.setDate(idx++, date);

            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, toDipID);
            stmt.setLong(idx++, custID);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            stmt.setLong(idx++, fromDepID);
            stmt.setDate(idx++, date);
            // The last two bindings belong to the two "no delivery exists" subqueries in the third
            // part.
            stmt.setLong(idx++, toDipID);

            int sqlType = 0;
            long id = -1L;
            long prodID = -1L;
            long sizeID = -1L;
            long finMethID = -1L;
            long prevProdID = -1L;
            long prevSizeID = -1L;
            long prevFinMethID = -1L;
            boolean prodChanged = true;
            long qty = 0L;
            int seqNr = -999;
            ProductListPerDistributionPoint plpd = null;
            String description = "";
            DeliveryHistory dh = null;

            rs = stmt.executeQuery();
            while (rs.next()) {
                sqlType = rs.getInt(1);

                id = rs.getLong(2);
                // Standard delivery lines select -1 as their id. A null id is also treated as -1
                // so later rows can tell there is no real delivery id.
                if (rs.wasNull()) {
                    id = -1;
                }
                prodID = rs.getLong(5);

                sizeID = rs.getLong(8);

                finMethID = rs.getLong(11);

                // A row belongs to the current object only when all three ids match the previous
                // row. This depends on the ORDER BY keeping the combination's rows together.
                if (prodID == prevProdID && sizeID == prevSizeID && finMethID == prevFinMethID) {
                    prodChanged = false;
                } else {
                    prodChanged = true;
                    prevProdID = prodID;
                    prevSizeID = sizeID;
                    prevFinMethID = finMethID;
                }

                seqNr = rs.getInt(15);

                if (prodChanged) {
                    dh = new DeliveryHistory();
                    dh.setID(id);
                    dh.setProductLink(new ProductLink(prodID));
                    dh.getProductLink().setCode(rs.getString(3));
                    description = rs.getString(4);
                    // If there is no description in the requested language, it is fetched in the
                    // session language and tagged with that language instead.
                    if (description == null) {
                        description = DescriptionObjectPDHelper.getDescription("PRODUCT", dh.getProductLink().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                        dh.getProductLink().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), description));
                    } else {
                        dh.getProductLink().addDescription(new DescriptionObject('X', new Language(languageID), description));
                    }

                    dh.setSizeDefinitionLink(new SizeDefinitionLink(sizeID));
                    dh.getSizeDefinitionLink().setCode(rs.getString(6));
                    description = rs.getString(7);
                    if (description == null) {
                        description = DescriptionObjectPDHelper.getDescription("SIZEDEFINITION", dh.getSizeDefinitionLink().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                        dh.getSizeDefinitionLink().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), description));
                    } else {
                        dh.getSizeDefinitionLink().addDescription(new DescriptionObject('X', new Language(languageID), description));
                    }

                    dh.setFinishingMethod(new FinishingMethod(finMethID));
                    dh.getFinishingMethod().setCode(rs.getString(9));
                    description = rs.getString(10);
                    if (description == null) {
                        description = DescriptionObjectPDHelper.getDescription("FINISHINGMETHOD", dh.getFinishingMethod().getID(), getSession().getCurrentLanguage().getID(), getSession().getLocale());
                        dh.getFinishingMethod().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), description));
                    } else {
                        dh.getFinishingMethod().addDescription(new DescriptionObject('X', new Language(languageID), description));
                    }

                    // The day number field holds the source part (1 distribution point, 2
                    // department, 3 standard line), not a weekday.
                    dh.setDeliveryDate(date);
                    dh.setDayNumber(sqlType);
                    dh.setAmountOrdered(0L);
                    dh.setAmountDelivered(0L);
                    dh.setAmountShortage(0L);
                } else {
                    // A later row with a real id replaces the id and source of a combination. So
                    // the object ends up carrying the last real id in sort order.
                    if (id != -1) {
                        dh.setID(id);
                        dh.setDayNumber(sqlType);
                    }
                }

                long plpdid = rs.getLong(16);
                if (rs.wasNull()) {
                    plpdid = -1;
                }
                // A positive plpd id means the combination is on the distribution point's active
                // product list. Once set, the flag is never cleared by later rows.
                if (plpdid > 0) {
                    dh.setFromPlpd(true);
                }

                //process fields
                qty = rs.getLong(12);
                if (rs.wasNull()) {
                    qty = 0;
                }
                dh.setAmountOrdered(dh.getAmountOrdered() + qty);

                qty = rs.getLong(13);
                if (rs.wasNull()) {
                    qty = 0L;
                }
                dh.setAmountDelivered(dh.getAmountDelivered() + qty);

                qty = rs.getLong(14);
                if (rs.wasNull()) {
                    qty = 0L;
                }
                dh.setAmountShortage(dh.getAmountShortage() + qty);

                if (prodChanged) {
                    // The sequence number comes from the ProductListPerDistributionPoint of the DIP;
                    // it is looked up in the list of all count sequence numbers loaded for this DIP
                    // and stored in the system user id for sorting.
                    plpd = new ProductListPerDistributionPoint();
                    plpd.setProduct(new Product(dh.getProductLink().getID()));
                    plpd.setSizeDefinition(new SizeDefinition(dh.getSizeDefinitionLink().getID()));
                    plpd.setFinishingMethod(new FinishingMethod(dh.getFinishingMethod().getID()));
                    seqNr = getSeqNr(plpd, allCountSeqNr);
                    // The system user id field is reused to hold the count sequence, and the
                    // comparator below sorts on it.
                    dh.setSystemUserID(seqNr);

                    al.add(dh);
                }
            }
            if (al != null && al.size() > 0) {
                // The final order is the count sequence order, replacing the code order from the
                // SQL.
                Collections.sort(al, new MyDummyComparator());
            }
        } catch (SQLException e) {
            // SQL errors are handled and not rethrown, so a failure can return a partial list.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }
}
