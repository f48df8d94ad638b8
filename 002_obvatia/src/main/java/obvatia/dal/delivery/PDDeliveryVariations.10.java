package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductConversionCPL;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.WebOrder;
import obvatia.bl.product.WebOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryVariations
        extends PersistenceDelegate<DeliveryVariations>
        implements IPDDeliveryVariations {

    private IPDProductListPerCustomer pdProductListPerCustomer;

    @Override
    public ArrayList getAllDeliveryVariationssLoadOpt(SelectionCriteria sc, boolean bIntcalculateAvgQty, boolean filterPNnull, boolean filterProcessed) throws ServerArchipelException {
        // Matches the CircInventory column built below as three numbers joined by '*', for example
        // "12*5*3".
        Pattern splitFields = Pattern.compile("(\\d+)\\*(\\d+)\\*(\\d+)");
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null, stmt1 = null;
        ResultSet rs = null, rs1 = null;
        ArrayList al = null;

        long id = 0;
        int noDV = 0;
        long pnid = 0;
        long cnid = 0;
        long languageID = getSession().getCurrentLanguage().getID();

        // The average-quantity columns are added only when the caller asks for them and the
        // SHOWAVGDELQTY setting is on; during conversion that setting is not read at all.
        boolean calculateAvgQty = false;
        if (!getSession().isConversion()) {
            try {
                calculateAvgQty = AppServer.getBooleanSettingValue("SHOWAVGDELQTY");
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }

        boolean isShowDelVarBillingMethod = false;
        // When the setting cannot be read, the billing method column is simply not filled.
        try {
            isShowDelVarBillingMethod = (AppServer.getIntSettingValue("SHOWDELVARBILLINGMETHOD") == 1);
        } catch (Exception e) {
            isShowDelVarBillingMethod = false;
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        try {
            String sqlStatement = "";
            // Prepared once and executed again for every row when the billing method is shown.
            String sqlStatement1 = "select d.customer_id\n"
                    + "  from deliveryvariations dv, distributionpoint dp, department d\n"
                    + " where dp.distributionpoint_id = dv.distributionpoint_id\n"
                    + "   and dp.department_id = d.department_id\n"
                    + "   and dv.deliveryvariations_id = ?";
            stmt1 = con.prepareStatement(sqlStatement1);
            long customerID;

            long statusPNProcessed = AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale());
            long workstationId = getSession().getWorkstationID();
            SelectionCriteria.ConditionObject co = null;
            // This condition only marks rows by plant; it is taken out of the criteria so it does
            // not reach the generic where clause.
            co = sc.getConditionForField("coloredPlantDepartment");
            long plantIdOfWorkstationPlantDepartment = -1;
            if (co != null) {
                sc.removeCondition(co);
                if (workstationId > 0) {
                    sqlStatement = "SELECT pd.plant_id \n"
                            + "FROM workstation w, plantdepartment pd \n"
                            + "WHERE w.workstation_id = ? \n"
                            + "      AND w.plantdepartment_id = pd.plantdepartment_id ";
                    stmt = con.prepareStatement(sqlStatement);
                    stmt.setLong(1, workstationId);
                    rs = stmt.executeQuery();
                    if (rs.next()) {
                        plantIdOfWorkstationPlantDepartment = rs.getLong(1);
                        if (rs.wasNull()) {
                            // -1 means "no plant known", which later treats every row as belonging
                            // to the same plant.
                            plantIdOfWorkstationPlantDepartment = -1;
                        }
                    }
                    rs.close();
                    stmt.close();
                }
            }

            // Rows are grouped by everything except id, amount and audit fields, so several
            // variation lines collapse into one with their amounts summed and the highest id kept.
            // The count is used to flag such merged lines.
            sqlStatement = "SELECT COUNT(DV.DELIVERYVARIATIONS_ID), "
                    + "MAX(DV.DELIVERYVARIATIONS_ID), "
                    + "DV.PACKINGNOTE_ID, "
                    + "DV.DISTRIBUTIONPOINT_ID, "
                    + "DV.PRODUCT_ID, "
                    + "DV.SIZEDEFINITION_ID, "
                    + "DV.FINISHINGMETHOD_ID, "
                    + "DV.DELIVERYDATE, "
                    + "DV.ORIGIN, "
                    + "SUM(DV.AMOUNT), "
                    + "DV.FIXEDAMOUNT, "
                    + "DV.REFERENCE, "
                    + "DV.PROCESSED, "
                    + "MAX(DV.CAUSENOTE_ID), "
                    + "DV.UPDATERENTQTY, "
                    + "DV.ADDTOEXISTINGPN, "
                    + "DV.ADJUSTMENTREASON_ID, "
                    + "MAX(DV.SYSTEMUSER_ID), "
                    + "MAX(DV.TIMESTAMP), "
                    + " DV.ENDDATE, "
                    + "DV.SOILCOUNTSUBTYPE, "
                    + " P.CODE, "
                    + getCFsDescriptionSubSelect("DV.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + ", "
                    + " SD.CODE, "
                    + getCFsDescriptionSubSelect("DV.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(languageID)) + ", "
                    + " FM.CODE, "
                    + getCFsDescriptionSubSelect("DV.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(languageID)) + ", "
                    + " MAX(P.PACKINGSEQUENCE), "
                    + "MAX(PS.SEQUENCENUMBER), "
                    + "MAX(DV.weborderline_id), "
                    + " (SELECT WO.WEBORDERNUMBER "
                    + "FROM WEBORDER WO "
                    + "WHERE WO.WEBORDER_ID = (SELECT WOL.WEBORDER_ID "
                    + "FROM WEBORDERLINE WOL "
                    + "WHERE WOL.WEBORDERLINE_ID=DV.WEBORDERLINE_ID))  "
                    + ",MAX(DV.PLANTDEPARTMENT_ID), "
                    + "PD.CODE, "
                    + "PD.DESCRIPTION, "
                    + " MAX(DV.OLDPLANTDEPARTMENT_ID), "
                    + "OPD.CODE, "
                    + "OPD.DESCRIPTION, "
                    + " DV.REASONCODE_ID, "
                    + "DV.CHARGESTARTDATE, "
                    + "DV.SOILCOUNTDATE, "
                    + "DV.PRODUCTCONVERSIONCPL_ID ";
            if (bIntcalculateAvgQty && calculateAvgQty) {
                // The window goes back 24 * 7 = 168 days before the delivery date; both the
                // delivered total and the number of distinct delivery days are read, and the
                // average is their quotient.
                sqlStatement += ", (SELECT /*+ index(A XSPEEDDELIVERYHISTORY) */ "
                        + "SUM(A.AMOUNTDELIVERED) "
                        + "          FROM DELIVERYHISTORY A "
                        + "         WHERE A.DISTRIBUTIONPOINT_LINK_ID = DV.DISTRIBUTIONPOINT_ID "
                        + "           AND A.DELIVERYDATE >= DV.DELIVERYDATE - 24 * 7 "
                        + "           AND A.DELIVERYDATE <= DV.DELIVERYDATE "
                        + "           AND A.PRODUCT_LINK_ID = DV.PRODUCT_ID "
                        + "           AND A.SIZEDEFINITION_LINK_ID = DV.SIZEDEFINITION_ID "
                        + "           AND A.FINISHINGMETHOD_ID = DV.FINISHINGMETHOD_ID) DELQTY, "
                        + "       (SELECT COUNT(DISTINCT B.DELIVERYDATE) "
                        + "          FROM DELIVERYHISTORY B "
                        + "         WHERE B.DISTRIBUTIONPOINT_LINK_ID = DV.DISTRIBUTIONPOINT_ID "
                        + "           AND B.DELIVERYDATE >= DV.DELIVERYDATE - 24 * 7 "
                        + "           AND B.DELIVERYDATE <= DV.DELIVERYDATE) NODELIVERIES ";
            }

            boolean calcDelOnPN = false;
            Object calcDelOnPNValue = null;
            if (sc != null) {
                // Like the other pseudo-fields below, CalcDelOnPN adds a select column and a bind
                // value and is then removed from the criteria so getSQLWhere does not turn it into
                // a condition.
                co = sc.getConditionForField("CalcDelOnPN");
                if (co != null) {
                    calcDelOnPN = true;
                    calcDelOnPNValue = co.value;
                    sqlStatement += " , (SELECT SUM (PNL.TOBEDELIVEREDAMOUNT) "
                            + " FROM PACKINGNOTELINE PNL WHERE ";
                    sqlStatement += " PNL.PACKINGNOTE_ID = ? AND ";
                    sqlStatement += " PNL.PRODUCT_ID = DV.PRODUCT_ID AND "
                            + " PNL.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID AND "
                            + " PNL.FINISHINGMETHOD_ID = DV.FINISHINGMETHOD_ID) ";

                    sc.removeCondition(sc.getConditionForField("CalcDelOnPN"));
                }
            }

            // price list line id and charge-washes flag, separated by a blank
            sqlStatement += ", 0 COUNTSEQUENCE, "
                    + "    (SELECT PLPC.PRODUCTLISTPERCUSTOMER_ID ||' '|| PLPC.CHARGEWASHESONLYFORCOG  "
                    + "      FROM PRODUCTLISTPERCUSTOMER PLPC, DISTRIBUTIONPOINT DP, DEPARTMENT DEP"
                    + "      WHERE DV.PRODUCT_ID = PLPC.PRODUCT_ID "
                    + "AND DV.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID "
                    + "AND DV.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID "
                    + "AND ? >= PLPC.DATEACTIVE "
                    + "AND PLPC.DATEINACTIVE > ? "
                    + "      AND DV.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND DEP.CUSTOMER_ID = PLPC.CUSTOMER_ID)  "
                    + ", PD.PLANT_ID ";
            // The scrutiny block adds three columns: status, a 0 placeholder for permanent
            // circulating inventory, and the delivered sum over the last weeks on the same
            // weekday; it also adds two bind values.
            if (hasScrutiny()) {
                sqlStatement += " , dv.scrutinystatus, "
                        + " 0, "
                        + "        (SELECT /*+ index( PN XSPEEDPACKINGNOTE)*/ "
                        + "               SUM(PNL.DELIVEREDAMOUNT) "
                        + "           FROM PACKINGNOTE PN, PACKINGNOTELINE PNL, DISTRIBUTIONPOINT DP "
                        + "          WHERE PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID "
                        + "            AND PN.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID "
                        + "            AND DP.DISTRIBUTIONPOINT_ID = DV.Distributionpoint_Id "
                        + "            AND PNL.PRODUCT_ID = DV.PRODUCT_ID "
                        + "            AND PNL.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID "
                        + "            AND PNL.FINISHINGMETHOD_ID = DV.FINISHINGMETHOD_ID "
                        + "            AND PN.STATUS_ID = ?"
                        + "            and PN.DELIVERYDATE between (getdateforweekyear(GETABSDAYNUMBER(DV.DELIVERYDATE), cast(to_char(sysdate, 'IW') as numeric), year(sysdate)) - ?) "
                        + "                                       and getdateforweekyear(GETABSDAYNUMBER(DV.DELIVERYDATE), cast(to_char(sysdate, 'IW') as numeric), year(sysdate)) "
                        + "           and to_char(PN.DELIVERYDATE, 'D') = to_char(DV.DELIVERYDATE, 'D')) ";
            }
            boolean fromDeliveryVariations = false;
            if (sc != null) {
                co = sc.getConditionForField("fromDeliveryVariations");
                if (co != null) {
                    // When coming from delivery variations, the column concatenates the summed
                    // rental adjustments up to the delivery date, the part not of origin 2 (only
                    // with scrutiny, otherwise 0) and the lowest count sequence.
                    sqlStatement += ", (SELECT (coalesce(sum(R.QUANTITY), 0) " // circ inv
                            + " ) || '*' || "
                            + (hasScrutiny() ? " coalesce(sum ( \n"
                            + "   case when r.origin <> 2 then r.quantity \n"
                            + "   \t\t\telse 0\n"
                            + "   end\n"
                            + "  ), 0 ) " : "0")
                            + " || '*' || coalesce (min(PLPD.Countsequence), 0)\n"
                            + "          FROM PRODUCTLISTPERDISTRIBPOINT PLPD left outer join RENTALQTYADJUSTMENT R on\n"
                            + "               R.PRODUCTLISTPERDISTRIBPOINT_ID =  PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\n"
                            + "           WHERE  PLPD.DISTRIBUTIONPOINT_ID = dv.distributionpoint_id\n"
                            + "           AND PLPD.PRODUCT_ID = DV.PRODUCT_ID\n"
                            + "           AND PLPD.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID\n"
                            + "           AND PLPD.FINISHINGMETHOD_ID = DV.FINISHINGMETHOD_ID\n"
                            + "           and R.ADJUSTMENTDATE <= DV.DELIVERYDATE) "
                            + "CircInventory ";
                    sc.removeCondition(sc.getConditionForField("fromDeliveryVariations"));
                    fromDeliveryVariations = true;
                } else {
                    // Otherwise the first two fields are fixed to 0 so the same three-part pattern
                    // still applies. When sc is null neither column is added and the result is not
                    // parsed.
                    sqlStatement += ", 0 || '*' || 0 || '*' "
                            + " || (SELECT coalesce(PLPD.COUNTSEQUENCE, 0) "
                            + "FROM PRODUCTLISTPERDISTRIBPOINT PLPD "
                            + "  WHERE PLPD.PRODUCT_ID = DV.PRODUCT_ID "
                            + "    AND PLPD.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID "
                            + "    AND PLPD.FINISHINGMETHOD_ID = DV.FINISHINGMETHOD_ID "
                            + "     AND PLPD.DISTRIBUTIONPOINT_ID = DV.DISTRIBUTIONPOINT_ID ) "
                            + "CircInventory ";
                }
            }

            sqlStatement += " FROM DELIVERYVARIATIONS DV "
                    + " LEFT OUTER JOIN PLANTDEPARTMENT PD ON DV.PLANTDEPARTMENT_ID=PD.PLANTDEPARTMENT_ID "
                    + " LEFT OUTER JOIN PLANTDEPARTMENT OPD ON DV.OLDPLANTDEPARTMENT_ID=OPD.PLANTDEPARTMENT_ID "
                    + ", PRODUCT P, PRODUCTSIZE PS, SIZEDEFINITION SD, FINISHINGMETHOD FM "
                    + " WHERE " + (filterPNnull ? " NVL(DV.PACKINGNOTE_ID, 0) = 0 AND " : "")
                    + (filterProcessed ? " DV.PROCESSED = 'N' AND " : "")
                    + "       DV.PRODUCT_ID = P.PRODUCT_ID "
                    + "AND DV.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID "
                    + "AND        DV.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID  AND"
                    + "        PS.PRODUCT_ID = P.PRODUCT_ID AND PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID  ";

            boolean filterOutstandingAmount = false;
            Object outstandingAmountValue = null;
            if (sc != null) {
                co = sc.getConditionForField("OutstandingAmount");
                if (co != null) {
                    filterOutstandingAmount = true;
                    outstandingAmountValue = co.value;
                    // Positive lines always pass; negative lines pass only if the packing note
                    // quantity for the same product, size and finishing method still covers them,
                    // for example 10 to deliver and an amount of -4 gives 6.
                    sqlStatement += " AND (DV.AMOUNT > 0 OR "
                            + " (DV.AMOUNT < 0 AND "
                            + "  (SELECT (SUM(PNL.TOBEDELIVEREDAMOUNT) ) "
                            + "  FROM PACKINGNOTELINE PNL WHERE "
                            + " PNL.PACKINGNOTE_ID = ? AND "
                            + "PNL.PRODUCT_ID = DV.PRODUCT_ID AND "
                            + " PNL.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID AND "
                            + " PNL.FINISHINGMETHOD_ID = DV.FINISHINGMETHOD_ID)"
                            + "+ DV.AMOUNT >= 0)" + ") ";

                    sc.removeCondition(sc.getConditionForField("OutstandingAmount"));
                }
            }
            String sqlWhere = getSQLWhere(sc);

            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }

            // Every non-aggregated select column must appear here, including dv.scrutinystatus
            // even when the scrutiny column itself is not selected.
            sqlStatement = sqlStatement.concat(" GROUP BY DV.DISTRIBUTIONPOINT_ID, DV.PRODUCT_ID, DV.SIZEDEFINITION_ID, "
                    + "DV.FINISHINGMETHOD_ID, DV.PACKINGNOTE_ID, DV.PROCESSED, DV.DELIVERYDATE, DV.ORIGIN, DV.UPDATERENTQTY, DV.ADDTOEXISTINGPN, "
                    + "DV.SOILCOUNTSUBTYPE, DV.WEBORDERLINE_ID, DV.REFERENCE, DV.REASONCODE_ID, DV.ADJUSTMENTREASON_ID, DV.ENDDATE, "
                    + "DV.CHARGESTARTDATE, DV.SOILCOUNTDATE, DV.PRODUCTCONVERSIONCPL_ID, P.CODE, PD.CODE, PD.DESCRIPTION, "
                    + "OPD.CODE, OPD.DESCRIPTION ,SD.CODE,FM.CODE, PD.PLANT_ID,P.PACKINGSEQUENCE,PS.SEQUENCENUMBER, DV.FIXEDAMOUNT, dv.scrutinystatus ");

            sqlStatement = sqlStatement.concat(" ORDER BY P.PACKINGSEQUENCE, P.CODE, "
                    + "PS.SEQUENCENUMBER, SD.CODE, FM.CODE");
            stmt = con.prepareStatement(sqlStatement);

            // parameters are bound in the order they appear in the statement text
            int bindIndex = 1;
            if (calcDelOnPN) {
                if (calcDelOnPNValue == null) {
                    stmt.setNull(bindIndex++, Types.NUMERIC);
                } else {
                    stmt.setObject(bindIndex++, calcDelOnPNValue);
                }
            }
            // The same day is bound twice: the price list line must be active from DATEACTIVE and
            // inactive only after today.
            stmt.setDate(bindIndex++, new java.sql.Date(System.currentTimeMillis()));
            stmt.setDate(bindIndex++, new java.sql.Date(System.currentTimeMillis()));
            if (hasScrutiny()) {
                stmt.setLong(bindIndex++, statusPNProcessed);
                // The day span that the scrutiny average is later divided by.
                stmt.setLong(bindIndex++, 7L * getWeekAvgQtyPerDaySystemSetting());
            }
            if (filterOutstandingAmount) {
                if (outstandingAmountValue == null) {
                    stmt.setNull(bindIndex++, Types.NUMERIC);
                } else {
                    stmt.setObject(bindIndex++, outstandingAmountValue);
                }
            }
            if (sqlWhere != null) {
                doBindVariables(bindIndex, stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size is only used as a starting capacity for the list.
            al = new ArrayList(rs.getFetchSize());
            DeliveryVariations dv;
            Product product;
            ProductSize size;
            FinishingMethod fin;
            Date today = new Date(System.currentTimeMillis());
            while (rs.next()) {
                // Columns are read strictly by position, so every optional column block below must
                // be consumed in the same order it was appended to the select, and skipped columns
                // must still advance i.
                int i = 1;
                noDV = rs.getInt(i++);
                id = rs.getLong(i++);
                dv = new DeliveryVariations(id);
                // More than one grouped line means the id shown is just the highest of several.
                dv.setMultipleDVLines(noDV > 1);
                pnid = rs.getLong(i++);
                if (rs.wasNull() || pnid == 0) {
                    dv.setPackingNote(null);
                } else {
                    dv.setPackingNote(new PackingNote(pnid));
                }
                dv.setDistributionPoint(new DistributionPoint(rs.getLong(i++)));
                product = new Product(rs.getLong(i++));
                size = new ProductSize(rs.getLong(i++));
                fin = new FinishingMethod(rs.getLong(i++));
                dv.setDeliveryDate(rs.getDate(i++));
                dv.setOrigin(rs.getInt(i++));
                dv.setAmount(rs.getInt(i++));
                // Kept so the amount as loaded can be compared with later edits.
                dv.setOriginalAmount(dv.getAmount());
                // FIXEDAMOUNT and PROCESSED are read without a null check, unlike the other Y/N
                // flags below.
                dv.setFixedAmount(rs.getString(i++).equals("Y"));
                dv.setReference(rs.getString(i++));
                dv.setProcessed(rs.getString(i++).equals("Y"));
                cnid = rs.getLong(i++);
                if (rs.wasNull() || cnid == 0) {
                    dv.setCauseNote(null);
                } else {
                    dv.setCauseNote(new PackingNote(cnid));
                    genericLoadInfo(dv.getCauseNote());
                }
                dv.setUpdateRentQty("Y".equals(rs.getString(i++)));
                dv.setAddToExistingPN("Y".equals(rs.getString(i++)));
                long id15 = rs.getLong(i++);
                if (rs.wasNull()) {
                    dv.setAdjustmentReason(null);
                } else {
                    dv.setAdjustmentReason(new ReasonCode(id15));
                    genericLoadInfo(dv.getAdjustmentReason());
                }
                dv.setSystemUserID(rs.getLong(i++));
                dv.setTimestamp(rs.getTimestamp(i++));
                dv.setEndDate(rs.getDate(i++));
                dv.setSoilCountSubType(rs.getInt(i++));
                // product info
                product.setCode(rs.getString(i++));
                product.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
                // size
                size.setCode(rs.getString(i++));
                size.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
                // fin
                fin.setCode(rs.getString(i++));
                fin.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(i++)));
                dv.setFinishingMethod(fin);
                product.setPackingSequence(rs.getInt(i++));
                dv.setProduct(product);
                size.setSequenceNumber(rs.getShort(i++));
                dv.setSizeDefinition(size);
                long weborderLineID = rs.getLong(i++);
                if (!rs.wasNull()) {
                    long webOrderNumber = rs.getLong(i++);
                    dv.setWebOrderLine((new WebOrderLine(weborderLineID)));
                    dv.getWebOrderLine().setWebOrder((new WebOrder(-1)));
                    dv.getWebOrderLine().getWebOrder().setWebOrderNumber(webOrderNumber);
                } else {
                    // The web order number column is always present in the select, so it is
                    // skipped here to keep i aligned when there is no web order line.
                    i++;
                }
                long idPlantDepartment = rs.getLong(i++); //PLANTDEPARTMENT_ID
                if (rs.wasNull()) {
                    dv.setPlantDepartment(null);
                    // Code and description columns are still in the row even when the plant
                    // department id is null, so both positions are skipped.
                    i++;// code
                    i++;// descr
                } else {
                    dv.setPlantDepartment((new PlantDepartment(idPlantDepartment)));
                    dv.getPlantDepartment().setCode(rs.getString(i++));
                    dv.getPlantDepartment().setDescription(rs.getString(i++));//descr
                }
                long idOldPlantDepartment = rs.getLong(i++);//oldPLANTDEPARTMENT_ID
                if (rs.wasNull()) {
                    dv.setOldPlantDepartment(null);
                    // Same skipping rule as for the plant department: two columns follow the id
                    // whatever its value.
                    i++;// code
                    i++;// descr
                } else {
                    dv.setOldPlantDepartment((new PlantDepartment(idOldPlantDepartment)));
                    dv.getOldPlantDepartment().setCode(rs.getString(i++));
                    dv.getOldPlantDepartment().setDescription(rs.getString(i++));//descr
                }

                long reasonCodeId = rs.getLong(i++);//REASONCODE_ID
                if (!rs.wasNull()) {
                    dv.setReasonCode(new ReasonCode(reasonCodeId));
                    genericLoadInfo(dv.getReasonCode());

                }
                dv.setChargeStartDate(rs.getDate(i++));
                dv.setSoilCountDate(rs.getDate(i++));
                id = rs.getLong(i++); //PRODUCTCONVERSIONCPL_ID
                if (!rs.wasNull()) {
                    dv.setProductConversionCPL(new ProductConversionCPL(id));
                    // The remark is read with one extra query per row that has a conversion.
                    String remark = (String) selectOneColumnGeneric("SELECT PCCPL.REMARK "
                            + "  FROM PRODUCTCONVERSIONCPL PCCPL "
                            + " WHERE PCCPL.PRODUCTCONVERSIONCPL_ID = " + id);
                    dv.getProductConversionCPL().setRemark(remark);
                }

                if (bIntcalculateAvgQty && calculateAvgQty) {
                    int delQty = rs.getInt(i++);
                    int nrDeliv = rs.getInt(i++);
                    if (nrDeliv > 0) {
                        // Integer division, so 25 delivered over 4 days gives 6; without
                        // deliveries the average is not set.
                        dv.setAvgDeliveredQty(delQty / nrDeliv);
                    }
                }
                if (calcDelOnPN) {
                    dv.setDelOnPNL(rs.getInt(i++));
                    // Net quantity is the packing note quantity plus the (possibly negative)
                    // variation amount.
                    dv.setNetQty(dv.getDelOnPNL() + dv.getAmount());
                }
                // Always reads the constant 0 COUNTSEQUENCE column; when the circulating inventory
                // string matches, the value is overwritten further down.
                dv.setCountSequence(rs.getShort(i++));

                // The subselect yields "<productlistpercustomer id> <charge washes flag>", so the
                // text is split on the first blank; a null result means no active price list line
                // for today and leaves the price untouched.
                String commonField = rs.getString(i++);
                if (commonField != null && commonField.trim().length() > 0) {
                    long plpcID = Long.parseLong(commonField.subSequence(0, commonField.indexOf(' ')).toString());
                    int chargeWashes = Integer.parseInt(commonField.subSequence(commonField.indexOf(' ') + 1, commonField.length()).toString());
                    ArrayList prices = pdProductListPerCustomer.getPrices(plpcID, dv.getProduct().getID(),
                            dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID(), today);
                    // A price of -1 in either slot means no price of that kind; when both are -1
                    // the price is cleared.
                    if (((Double) prices.get(0)).doubleValue() == -1d && ((Double) prices.get(1)).doubleValue() == -1d) {
                        dv.setPrice(null);
                    } else {
                        // With flag 1 either price may apply: if both exist the price is set to
                        // -1, otherwise whichever one exists is used. Flag 3 takes the first price
                        // and any other flag the second.
                        if (chargeWashes == 1) {

                            if (((Double) prices.get(0)).doubleValue() != -1d && ((Double) prices.get(1)).doubleValue() != -1d) {
                                dv.setPrice(-1d);
                            } else {
                                if (((Double) prices.get(0)).doubleValue() != -1d) {
                                    dv.setPrice((Double) prices.get(0));
                                } else {
                                    dv.setPrice((Double) prices.get(1));
                                }
                            }
                        } else {
                            if (chargeWashes == 3) {
                                dv.setPrice((Double) prices.get(0));
                            } else {
                                dv.setPrice((Double) prices.get(1));
                            }
                        }
                    }
                }

                long plantId = rs.getLong(i++);
                // Rows without a plant, or a workstation without a plant department plant (or
                // without the coloredPlantDepartment condition), count as the same plant.
                if (rs.wasNull() || plantIdOfWorkstationPlantDepartment < 0) {
                    dv.setSamePlantAsPlantDepartmentFromWorkstation(true);
                } else {
                    dv.setSamePlantAsPlantDepartmentFromWorkstation(plantIdOfWorkstationPlantDepartment == plantId);
                }
                if (hasScrutiny()) {
                    dv.setScrutinyStatus(rs.getInt(i++));
                    dv.setPermanentCircInv(rs.getInt(i++));
                    // The scrutiny sum covers 7 * setting days of processed packing notes on the
                    // same weekday, so dividing by the setting gives a rounded per-week average;
                    // for a setting of 4 and a sum of 30, the average is 8.
                    dv.setAverageLastXWeeks((int) Math.round(rs.getDouble(i++) / getWeekAvgQtyPerDaySystemSetting()));
                }
                if (fromDeliveryVariations) {
                    // The column holds "circ inventory*permanent circ inventory*count sequence",
                    // for example "12*5*3"; a value that does not match the pattern leaves the
                    // earlier values in place.
                    int j = i++;
                    String s = rs.getString(j);
                    Matcher m = splitFields.matcher(s);
                    if (m.matches()) {
                        dv.setRqaDTO(ABSUtil.toInt(m.group(1), 0));
                        dv.setPermanentCircInv(ABSUtil.toInt(m.group(2), 0));
                        dv.setCountSequence(Short.parseShort(m.group(3)));
                    }
                }
                // One extra query per row looks up the customer of the delivery variation; the
                // billing method is set only when a customer is found and the product, size,
                // finishing method and delivery date are all known.
                if (isShowDelVarBillingMethod) {
                    customerID = -1;
                    stmt1.setLong(1, dv.getID());
                    rs1 = stmt1.executeQuery();
                    if (rs1.next()) {
                        customerID = rs1.getLong(1);
                    }
                    if ((dv.getProduct() == null || dv.getSizeDefinition() == null
                            || dv.getFinishingMethod() == null || dv.getDeliveryDate() == null) || (customerID == -1)) {
                    } else {
                        try {
                            int billingMethod = pdProductListPerCustomer.getPLPCBillingMethod(customerID,
                                    dv.getProduct().getID(), dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID(),
                                    dv.getDeliveryDate());
                            dv.setBillingMethod(billingMethod);
                        } catch (Exception ex) {
                            // A failure for one row is handled here so the remaining rows are
                            // still loaded.
                            ExceptionHandlerServer.handle(ex);
                        }
                        DbUtils.close(rs1);
                    }
                }
                al.add(dv);
            }
        } catch (SQLException e) {
            // On an SQL error the handler is called and al may be null or hold only the rows read
            // so far.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
            DbUtils.close(rs1, stmt1);
        }
        return al;
    }


}
