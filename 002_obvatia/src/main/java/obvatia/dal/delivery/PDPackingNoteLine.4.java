package obvatia.dal.delivery;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerWashPrice;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine {
    private IPDProduct pdProduct;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDCustomerWashPrice pdCustomerWashPrice;

    @Override
    public ArrayList addDeliveryNoteLinesForCounting(
        long pPackingNoteID,
        long customerID,
        long distributionPointID,
        int sequenceNumber,
        long pInvoiceBusinessUnitID,
        boolean bFromContract,
        Date date,
        int pOrigin,
        long pProcessBusinessUnitID,
        long pInternalProcBusinessUnitID,
        boolean bCheckInvoiceBU,
        boolean pAddRQA,
        long pCorrectionReasonCodeID)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList pnLines = null;
        long invoiceBusinessUnitID = pInvoiceBusinessUnitID;
        BusinessUnit invBU = null;
        // Without a given invoice business unit under internal calculation, a first pass only determines it
        int nn = (hasInternalCalc() && pInvoiceBusinessUnitID < 0) ? 2 : 1;

        try {
            for (int i = 1; i <= nn; i++) {
                String sqlStatement = "";

                if (bFromContract) {
                    sqlStatement = ("select PRODUCTLISTPERCUSTOMER.PRODUCT_ID,  PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID, " +
                            "PRODUCTLISTPERCUSTOMER.FINISHINGMETHOD_ID, (CASE WHEN pps.packingsequence is null THEN PRODUCT.PACKINGSEQUENCE ELSE pps.packingsequence END) seq," +
                            "PRODUCTLISTPERCUSTOMER.PRODUCTLISTPERCUSTOMER_ID, PRODUCTLISTPERCUSTOMER.CHARGEWASHESONLYFORCOG , PRODUCTSIZE.SEQUENCENUMBER, PRODUCT.PACK " +
                            "from PRODUCTLISTPERCUSTOMER, PRODUCTGROUP,SIZEDEFINITION, PRODUCTSIZE, PRODUCT " +
                            "left outer join plantproductsettings pps on (pps.product_id = PRODUCT.PRODUCT_ID and pps.plant_id = ?)" +
                            "where  PRODUCTLISTPERCUSTOMER.PRODUCT_ID = PRODUCT.PRODUCT_ID and PRODUCT.PRODUCTGROUP_ID = PRODUCTGROUP.PRODUCTGROUP_ID " +
                            "and PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID " +
                            "and PRODUCT.TYPEOFMERCHANDISE <> 5 and SIZEDEFINITION.CODE != '*' and ");

                    // Origin 3 also takes products not flagged for clean counting. Every other
                    // origin is limited to CLEANCOUNT = 'Y'.
                    if (pOrigin != 3) {
                        sqlStatement += "CLEANCOUNT = 'Y' and ";
                    }
                    sqlStatement += "CUSTOMER_ID = ? and ? between PRODUCTLISTPERCUSTOMER.DATEACTIVE and PRODUCTLISTPERCUSTOMER.DATEINACTIVE " +
                            "and exists (select 1 from CUSTOMERACTIVITIES where CUSTOMER_ID = ? and ";
                    if (invoiceBusinessUnitID != -1) {
                        sqlStatement += "INVOICEBUSINESSUNIT_ID = ? and ";
                    }
                    // With both process and internal processing units given under internal
                    // calculation, both must match. Otherwise the current business unit may match
                    // any of the alternative columns.
                    if (hasInternalCalc() && pProcessBusinessUnitID > 0 && pInternalProcBusinessUnitID > 0) {
                        sqlStatement += " ( PROCESSBUSINESSUNIT_ID = ? ";
                        sqlStatement += " AND INTERNALPROCESSINGBU_ID = ? ";
                    } else {
                        sqlStatement += " ( PROCESSBUSINESSUNIT_ID = ? ";
                        // The invoice unit is offered as another match for the current unit only
                        // when no invoice unit filter is already set above and the caller asks for
                        // it. The bind list repeats this exact condition.
                        if (invoiceBusinessUnitID <= 0 && bCheckInvoiceBU)
                            sqlStatement += " OR INVOICEBUSINESSUNIT_ID = ? ";
                        if (hasInternalCalc())
                            sqlStatement += " OR INTERNALPROCESSINGBU_ID = ? ";
                    }
                    sqlStatement += " ) ";
                    sqlStatement += " and ACTIVITY_ID = PRODUCTGROUP.ACTIVITY_ID ) and " +
                            " PRODUCTLISTPERCUSTOMER.PRODUCT_ID = PRODUCTSIZE.PRODUCT_ID " +
                            "and " +
                            " PRODUCTLISTPERCUSTOMER.SIZEDEFINITION_ID = PRODUCTSIZE.SIZEDEFINITION_ID ";

                    sqlStatement += " ORDER BY PRODUCT.PACKINGSEQUENCE, PRODUCT.CODE, PRODUCTSIZE.SEQUENCENUMBER ";
                } else {
                    sqlStatement = ("select PRODUCTLISTPERDISTRIBPOINT.PRODUCT_ID, PRODUCTLISTPERDISTRIBPOINT.SIZEDEFINITION_ID, PRODUCTLISTPERDISTRIBPOINT.FINISHINGMETHOD_ID, (CASE WHEN pps.packingsequence is null THEN PRODUCT.PACKINGSEQUENCE ELSE pps.packingsequence END) seq , PRODUCTSIZE.SEQUENCENUMBER, PRODUCT.PACK ");


                    if(pAddRQA){
                        sqlStatement+=", (SELECT (coalesce(sum(RQA.QUANTITY), 0))\n" +
                                "  FROM RENTALQTYADJUSTMENT RQA, PRODUCTLISTPERDISTRIBPOINT PLPD\n" +
                                " WHERE RQA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\n" +
                                "   and PRODUCTLISTPERDISTRIBPOINT.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\n" +
                                "   AND PLPD.DISTRIBUTIONPOINT_ID = STANDARDDELIVERY.DISTRIBUTIONPOINT_ID\n" +
                                "   AND PLPD.PRODUCT_ID = PRODUCT.PRODUCT_ID\n" +
                                "   AND PLPD.SIZEDEFINITION_ID = PRODUCTLISTPERDISTRIBPOINT.SIZEDEFINITION_ID\n" +
                                "   AND PLPD.FINISHINGMETHOD_ID = PRODUCTLISTPERDISTRIBPOINT.FINISHINGMETHOD_ID\n" +
                                "   AND RQA.ADJUSTMENTDATE <= ?) CircInventory ";
                    }

                    sqlStatement += ("from STANDARDDELIVERYLINE, STANDARDDELIVERY, PRODUCTGROUP, PRODUCTLISTPERDISTRIBPOINT, PRODUCTSIZE, PRODUCT\n " +
                            "      left outer join plantproductsettings pps on (pps.product_id = PRODUCT.PRODUCT_ID and pps.plant_id = ? )" +
                            "where STANDARDDELIVERY.DISTRIBUTIONPOINT_ID = ? and  STANDARDDELIVERY.SEQUENCENUMBER = ? and  STANDARDDELIVERYLINE.STANDARDDELIVERY_ID =  " +
                            "STANDARDDELIVERY.STANDARDDELIVERY_ID and PRODUCTLISTPERDISTRIBPOINT.PRODUCTLISTPERDISTRIBPOINT_ID = STANDARDDELIVERYLINE.PRODUCTLISTPERDISTRIBPOINT_ID " +
                            "and ? between STANDARDDELIVERYLINE.DATEACTIVE and STANDARDDELIVERYLINE.DATEINACTIVE and " +
                            "  PRODUCTLISTPERDISTRIBPOINT.PRODUCT_ID = PRODUCT.PRODUCT_ID and " +
                            " PRODUCT.PRODUCTGROUP_ID = PRODUCTGROUP.PRODUCTGROUP_ID and PRODUCT.TYPEOFMERCHANDISE <> ? " +
                            "and exists (select 1 from CUSTOMERACTIVITIES " +
                            "where CUSTOMER_ID = ? and ");

                    if (invoiceBusinessUnitID != -1) {
                        sqlStatement += "INVOICEBUSINESSUNIT_ID = ? and ";
                    }
                    if (hasInternalCalc() && pProcessBusinessUnitID > 0 && pInternalProcBusinessUnitID > 0) {
                        sqlStatement += " ( PROCESSBUSINESSUNIT_ID = ? ";
                        sqlStatement += " AND INTERNALPROCESSINGBU_ID = ? ";
                    } else {
                        sqlStatement += " ( PROCESSBUSINESSUNIT_ID = ? ";
                        if (hasInternalCalc())
                            sqlStatement += " OR INTERNALPROCESSINGBU_ID = ? ";
                    }
                    sqlStatement += " ) ";

                    sqlStatement += " and ACTIVITY_ID = PRODUCTGROUP.ACTIVITY_ID ) and not exists (select 1 from temporarydeliverystop ws " +
                            "            where ws.standarddeliveryline_id = STANDARDDELIVERYLINE.standarddeliveryline_id and " +
                            "                  ((ws.temporarystopstartweek <= ws.temporarystopendweek and" +
                            "                   ? between ws.temporarystopstartweek and ws.temporarystopendweek) or" +
                            "                  (ws.temporarystopstartweek > ws.temporarystopendweek and" +
                            "                   (? > ws.temporarystopstartweek or ? < ws.temporarystopendweek))))" +
                            " and not exists (select 1 from temporarydeliverystop yws " +
                            "            where yws.standarddeliveryline_id = STANDARDDELIVERYLINE.standarddeliveryline_id and " +
                            "                  ((? = yws.temporarystopstartyear and ? >= yws.tempstopstartweekforyear) or ? > yws.temporarystopstartyear) and" +
                            "                  ((? = yws.temporarystopendyear and ? <= yws.tempstopendweekforyear) or ? < yws.temporarystopendyear)) and " +
                            " not exists (select 1 from temporarydeliverystop ws " +
                            "            where ws.standarddeliveryline_id = STANDARDDELIVERYLINE.standarddeliveryline_id " +
                            "              and ws.startdate <= ?" +
                            "              and ws.enddate >= ? ) and " +
                            " PRODUCTLISTPERDISTRIBPOINT.PRODUCT_ID = PRODUCTSIZE.PRODUCT_ID " +
                            "and " +
                            " PRODUCTLISTPERDISTRIBPOINT.SIZEDEFINITION_ID = PRODUCTSIZE.SIZEDEFINITION_ID ";
                    sqlStatement += " ORDER BY PRODUCT.PACKINGSEQUENCE, PRODUCT.CODE, PRODUCTSIZE.SEQUENCENUMBER ";
                }
                DbUtils.close(rs, stmt);
                stmt = con.prepareStatement(sqlStatement);
                // Placeholders are bound strictly in the order the SQL text above was assembled,
                // so every conditional fragment there must have a matching conditional bind here
                // under the same condition, or later values shift into the wrong slots.
                int idx = 1;
                if (bFromContract) {
                    stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(idx++, customerID);
                    stmt.setDate(idx++, date);
                    stmt.setLong(idx++, customerID);

                    if (invoiceBusinessUnitID != -1) {
                        stmt.setLong(idx++, invoiceBusinessUnitID);
                    }
                    if (hasInternalCalc() && pProcessBusinessUnitID > 0 && pInternalProcBusinessUnitID > 0) {
                        stmt.setLong(idx++, pProcessBusinessUnitID);
                        stmt.setLong(idx++, pInternalProcBusinessUnitID);
                    } else {
                        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
                        if (invoiceBusinessUnitID <= 0 && bCheckInvoiceBU)
                            stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
                        if (hasInternalCalc())
                            stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
                    }
                } else {
                    // In the distribution point query the RQA subselect sits in the select list,
                    // so its date placeholder comes before the plant placeholder of the join. For
                    // that reason it is bound first.
                    if (pAddRQA) {
                        stmt.setDate(idx++, date);
                    }
                    stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
                    stmt.setLong(idx++, distributionPointID);
                    stmt.setInt(idx++, sequenceNumber);
                    stmt.setDate(idx++, date);
                    // The same merchandise type excluded as a literal in the contract query, bound
                    // here as a parameter instead.
                    stmt.setInt(idx++, 5);
                    stmt.setLong(idx++, customerID);
                    if (invoiceBusinessUnitID != -1) {
                        stmt.setLong(idx++, invoiceBusinessUnitID);
                    }
                    if (hasInternalCalc() && pProcessBusinessUnitID > 0 && pInternalProcBusinessUnitID > 0) {
                        stmt.setLong(idx++, pProcessBusinessUnitID);
                        stmt.setLong(idx++, pInternalProcBusinessUnitID);
                    } else {
                        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
                        if (hasInternalCalc())
                            stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
                    }
                    // These bind the week and year values of the delivery date for the temporary
                    // stop checks. The order must follow the placeholders in the SQL: three week
                    // values for the week range test (which allows a range that wraps past year
                    // end), then week and year alternating for the year-aware range, then the date
                    // twice for the start and end date range.
                    stmt.setInt(idx++, ABSUtil.getWeekNumber(date));
                    stmt.setInt(idx++, ABSUtil.getWeekNumber(date));
                    stmt.setInt(idx++, ABSUtil.getWeekNumber(date));
                    stmt.setInt(idx++, ABSUtil.getYearNumberOfWeek(date));
                    stmt.setInt(idx++, ABSUtil.getWeekNumber(date));
                    stmt.setInt(idx++, ABSUtil.getYearNumberOfWeek(date));
                    stmt.setInt(idx++, ABSUtil.getYearNumberOfWeek(date));
                    stmt.setInt(idx++, ABSUtil.getWeekNumber(date));
                    stmt.setInt(idx++, ABSUtil.getYearNumberOfWeek(date));
                    stmt.setDate(idx++, date);
                    stmt.setDate(idx++, date);
                }
                rs = stmt.executeQuery();


                // The fetch size is only a capacity hint. The list grows as needed, and it is
                // replaced on each pass, so only the lines built on the last pass are returned.
                pnLines = new ArrayList(rs.getFetchSize());
                PackingNote pn = new PackingNote(pPackingNoteID);
                // A fresh packing note holder is built on each pass, and every line built in that
                // pass shares it.
                pn.setOrigin(getOriginPackingNote(pPackingNoteID));
                pn.setFreeOfChargeReason(getFreeOfChargeReason(pPackingNoteID));
                pn.setDistributionPoint(new DistributionPoint(distributionPointID));
                long depID = HelperService.getIDByCode("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DEPARTMENT_ID", Long.valueOf(distributionPointID));
                pn.getDistributionPoint().setDepartment(new Department(depID));
                pn.getDistributionPoint().getDepartment().setCustomer(new Customer(customerID));
                pn.setDeliveryDate(date);
                PackingNoteLine pnl;
                while (rs.next()) {
                    // On the first of two passes only the first row matters: its product decides
                    // the invoice business unit, and the loop stops there. The second pass then
                    // runs the query again, filtered by that unit, and builds the lines.
                    if (i == 1 && nn == 2) {
                        invBU = pdProduct.getInvoiceBusinessUnit(customerID, rs.getLong(1), false, false, true);
                        // When no invoice business unit is found the ID becomes -1, so on the
                        // second pass the invoice unit filter is left out of the SQL entirely and
                        // is not bound.
                        invoiceBusinessUnitID = ((invBU != null) ? invBU.getID() : -1);
                        pn.setInvoiceBU(invBU);
                        break;
                    }
                    pnl = new PackingNoteLine();
                    pnl.setPackingNote(pn);
                    pnl.setProduct(new Product(rs.getLong(1)));
                    pnl.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
                    pnl.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
                    pnl.setPackingSequence(rs.getInt(4));

                    // Contract rows carry their product list entry directly. Distribution point
                    // rows look it up for the current day and may get null, in which case custom
                    // texts, prices and the pack wash flag are left unset.
                    if (bFromContract) {
                        pnl.setProductListPerCustomer(new ProductListPerCustomer(rs.getLong(5)));
                        pnl.getProductListPerCustomer().setChargeWashesOnlyForCOG(rs.getInt(6));
                    } else {
                        pnl.setProductListPerCustomer(pdProductListPerCustomer.getProductListPerCustomer(new Date(System.currentTimeMillis()), customerID, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), -1, false, true));
                    }

                    if(pnl.getProductListPerCustomer() != null){
                        pnl.setCustomDesc(pnl.getProductListPerCustomer().getCustomDescription());
                        pnl.setCustomCode(pnl.getProductListPerCustomer().getCustomCode());
                    }
                    pnl.setID(0);
                    pnl.setOrigin(pOrigin);
                    pnl.setFreeOfChargeReason(pn.getFreeOfChargeReason());
                    pnl.setPutUpType(pdProductListPerCustomer.getSpecificPutUpTypeByPLPC(pnl.getProductListPerCustomer(), pnl.getProduct().getID()));
                    if (bFromContract) {
                        // Column positions differ between the two queries: PACK is column 8 in the
                        // contract query and 6 in the distribution point query. The size sequence
                        // number is 7 and 5 respectively, and the RQA sum is 7 in the latter.
                        pnl.getProduct().setPack(rs.getString(8).equals("Y"));
                    } else {
                        pnl.getProduct().setPack(rs.getString(6).equals("Y"));
                    }

                    ArrayList prices = null;
                    if (pnl.getProductListPerCustomer() != null) {
                        prices = pdProductListPerCustomer.getPrices(pnl.getProductListPerCustomer().getID(), pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID(), date);
                        // The first price is taken as the COG price and the second as the regular
                        // price. An empty or null result leaves both unset.
                        if (prices != null && prices.size() > 0) {
                            pnl.setPriceCOG((Double) prices.get(0));
                            pnl.setPrice((Double) prices.get(1));
                        }
                        pnl.setPnlIdForPACK(pdCustomerWashPrice.isWashPriceType(pnl.getProductListPerCustomer().getID(), 1, pnl.getProduct().getID(), pnl.getSizeDefinition().getID(), pnl.getFinishingMethod().getID()) ? 1 : 0);
                    }

                    try {
                        // With an existing packing note (positive ID) the line is stored and
                        // reloaded at once, and the note holder is set again afterwards. Otherwise
                        // the line is only marked for insertion and its product, size and
                        // finishing method are loaded for display.
                        if (pPackingNoteID > 0) {
                            create(pnl, false);
                            loadInfo(pnl);
                            pn.setInvoiceBU(invBU);
                            pnl.setPackingNote(pn);
                        } else {
                            pnl.setDbFlag('I');
                            genericLoadInfo(pnl.getProduct());
                            genericLoadInfo(pnl.getSizeDefinition());
                            genericLoadInfo(pnl.getFinishingMethod());
                        }
                        if (!bFromContract && pAddRQA) {
                            pnl.setDtoRQA(new DTONumber(-1L, rs.getInt(7)));
                        }
                        // A correction reason is attached only for a positive reason code ID.
                        if(pCorrectionReasonCodeID > 0) {
                            pnl.setCorrectionReasonCode(new ReasonCode(pCorrectionReasonCodeID));
                            genericLoadInfo(pnl.getCorrectionReasonCode());
                        }
                        pnLines.add(pnl);
                    } catch (Exception e) {
                    }

                    // Each line's product gets a single size entry that carries only this row's
                    // size sequence number, so code reading the product's sizes sees just that
                    // size.
                    ProductSize ps = new ProductSize();
                    ps.setProduct(pnl.getProduct());
                    if (bFromContract) {
                        ps.setSequenceNumber(rs.getShort(7));
                    } else {
                        ps.setSequenceNumber(rs.getShort(5));
                    }
                    ArrayList psa = new ArrayList();
                    psa.add(ps);
                    pnl.getProduct().setAllProductSizes(psa);
                }

            }
        } catch (SQLException e) {
            // SQL errors go to the server exception handler. If that returns, pnLines is whatever
            // was built so far, or null if no query ran.
            ExceptionHandlerServer.handle(e);
        } finally {
            // The result set and statement are closed on every exit. Within the loop, the previous
            // pass's pair is closed before a new statement is prepared.
            DbUtils.close(rs, stmt);
        }

        return pnLines;
    }

    @Override
    protected String getErrorMessage(PersistentObject po) {
        PackingNoteLine packingNoteLine = (PackingNoteLine) po;
        return getResourceBundle("DeliveryNote_Res").getString("Packing_Note_Line") + " " + packingNoteLine.getProduct().getCode();
    }

    @Override
    protected long getParentID(PersistentObject po) {
        PackingNoteLine packingNoteLine = (PackingNoteLine) po;
        return packingNoteLine.getPackingNote().getID();
    }

    @Override
    public String getDBColumnByProperty(String property) {
        // Only the packing note property name is matched without regard to case. The others must
        // match exactly. Any unknown name throws.
        if (property.equalsIgnoreCase("PACKINGNOTE_ID"))
            return "A.PACKINGNOTE_ID";

        if (property.equals("PRODUCT_ID"))
            return "A.PRODUCT_ID";

        if (property.equals("SIZEDEFINITION_ID"))
            return "A.SIZEDEFINITION_ID";

        if (property.equals("FINISHINGMETHOD_ID"))
            return "A.FINISHINGMETHOD_ID";

        if (property.equals("INVOICEHEADER_ID"))
            return "A.INVOICEHEADER_ID";

        throw new IllegalArgumentException("Wrong property : " + property);
    }
}
