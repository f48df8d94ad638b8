package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionCPL;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.CleanroomBatch;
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
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for delivery variations. Loads delivery variations with their
 * related products, sizes, finishing methods, plant departments, prices and optional
 * scrutiny and rental figures.
 */
@Repository
public class PDDeliveryVariations extends PersistenceDelegate<DeliveryVariations> implements IPDDeliveryVariations {

    private IPDProductListPerCustomer pdProductListPerCustomer;
    
    /**
     * Gets the collection of delivery variations according to the selection
     * criteria.
     *
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc,boolean bIntcalculateAvgQty,boolean filterPNnull, boolean filterProcessed) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
            PreparedStatement stmt1 = null;
        ResultSet rs = null;
            ResultSet rs1 = null;
        ArrayList al = null;
        long id;
        long pnid = 0;
        long cnid = 0;
        // The language id selects the localised descriptions for product, size and finishing
        // method.
        long languageID = getSession().getCurrentLanguage().getID();
        boolean calculateAvgQty = false;
        // Average quantities are never shown in conversion sessions. A failure reading the setting
        // is only logged, and the flag stays false.
        if (!getSession().isConversion()) {
            try {
                    if (getSession().getCurrentBusinessUnit() != null)
                    calculateAvgQty = AppServer.getBooleanSettingValue("SHOWAVGDELQTY");
                } catch(Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "");
                }
        }
        try {
                String sqlStatement = "";
                String sqlStatement1 = "select d.customer_id\n"
                        + "  from deliveryvariations dv, distributionpoint dp, department d\n"
                        + " where dp.distributionpoint_id = dv.distributionpoint_id\n"
                        + "   and dp.department_id = d.department_id\n"
                        + "   and dv.deliveryvariations_id = ?";

                stmt1 = con.prepareStatement(sqlStatement1);

                // This is the processed packing note status, used by the scrutiny subselect.
                long statusPNProcessed = AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale());
                long workstationId = getSession().getWorkstationID();
                
                SelectionCriteria.ConditionObject co = null;
                // This condition is a marker only. It is taken out of the criteria so getSQLWhere
                // does not turn it into SQL, and it switches on the workstation plant lookup.
                co = sc.getConditionForField("coloredPlantDepartment");
                // -1 means the workstation's plant is unknown; in that case every row is treated
                // as the same plant further down.
                long plantIdOfWorkstationPlantDepartment = -1;
                if(co != null) {
                    sc.removeCondition(co);
                    
                    if(workstationId > 0) {
                        sqlStatement = "SELECT pd.plant_id \n" +
                                        "FROM workstation w, plantdepartment pd \n" +
                                        "WHERE w.workstation_id = ? \n" +
                                        "      AND w.plantdepartment_id = pd.plantdepartment_id ";
                        stmt = con.prepareStatement(sqlStatement);
                        stmt.setLong(1, workstationId);
                        rs = stmt.executeQuery();
                        if(rs.next()) {
                            plantIdOfWorkstationPlantDepartment = rs.getLong(1);
                            // getLong returns 0 for NULL, so wasNull is needed to tell a missing
                            // plant apart from id 0.
                            if(rs.wasNull()) {
                                plantIdOfWorkstationPlantDepartment = -1;
                            }
                        }                        
                        rs.close();
                        stmt.close();
                    }
                }
                
                sqlStatement = "SELECT "
                        + "DV.DELIVERYVARIATIONS_ID, DV.PACKINGNOTE_ID, DV.DISTRIBUTIONPOINT_ID, DV.PRODUCT_ID, DV.SIZEDEFINITION_ID, DV.FINISHINGMETHOD_ID, "
                        + "DV.DELIVERYDATE, DV.ORIGIN, DV.AMOUNT, DV.FIXEDAMOUNT, DV.REFERENCE, DV.PROCESSED, DV.CAUSENOTE_ID, DV.UPDATERENTQTY, DV.ADJUSTMENTREASON_ID, DV.SYSTEMUSER_ID, DV.TIMESTAMP,  DV.ENDDATE, DV.SOILCOUNTSUBTYPE,  P.CODE, "
                        + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf(languageID)) + ",  SD.CODE, "
                        + getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION", String.valueOf(languageID)) + ",  FM.CODE, "
                        + getCFsDescriptionSubSelect("FM.FINISHINGMETHOD_ID", "FINISHINGMETHOD", String.valueOf(languageID)) + ",  "
                        + "P.PACKINGSEQUENCE,  PS.SEQUENCENUMBER, DV.weborderline_id, "
                        + " (select wo.webordernumber from weborder wo where wo.weborder_id = (select wol.weborder_id from weborderline wol where wol.weborderline_id=DV.WEBORDERLINE_ID))\n "
                        + ",dv.plantdepartment_id, pd.code, pd.description,  \n"
                        + " dv.oldplantdepartment_id, opd.code, opd.description,  "
                        + "dv.reasonCode_id, dv.chargeStartDate, dv.soilCountDate, dv.addtoexistingpn, dv.productconversioncpl_id, dv.cleanroombatch_id,  "
                        + "(select pc.status\r\n"
                        + "    from productconversion pc, \r\n"
                        + "         productconversioncpl pccpl\r\n"
                        + "   where pccpl.productconversion_id = pc.productconversion_id\r\n"
                        + "     and pccpl.productconversioncpl_id = dv.productconversioncpl_id) ";
                // The averages look back 24 * 7 = 168 days, up to and including the delivery date.
                if(bIntcalculateAvgQty && calculateAvgQty) {
                    sqlStatement += ", "
                            + "(select /*+index(a xspeeddeliveryhistory))*/ "
                            + "         sum(a.amountdelivered) "
                            + "          from deliveryhistory a "
                            + "         where a.distributionpoint_link_id = "
                            + "               DV.Distributionpoint_Id "
                            + "           and a.deliverydate >= DV.Deliverydate - 24 * 7 "
                            + "           and a.deliverydate <= DV.Deliverydate "
                            + "           and a.product_link_id = DV.Product_Id "
                            + "           and a.sizedefinition_link_id = "
                            + "               DV.Sizedefinition_Id "
                            + "           and a.finishingmethod_id = DV.Finishingmethod_Id) delQty, "
                            + "       (select count(distinct b.deliverydate) "
                            + "          from deliveryhistory b "
                            + "         where b.distributionpoint_link_id = "
                            + "               DV.Distributionpoint_Id "
                            + "           and b.deliverydate >= DV.Deliverydate - 24 * 7 "
                            + "           and b.deliverydate <= DV.Deliverydate) noDeliveries ";
                }

                boolean calcDelOnPN=false;
                Object calcDelOnPNPackingNoteId = null;
                if(sc!=null){
                    // CalcDelOnPN carries a packing note id for the subselect bound first. It is
                    // removed so it is not also emitted as a filter.
                    co = sc.getConditionForField("CalcDelOnPN");
                    if(co!=null){
                        calcDelOnPN=true;
                        calcDelOnPNPackingNoteId = co.value;
                        sqlStatement +=" , (select sum (pnl.tobedeliveredAmount)  from packingnoteline pnl where ";
                        sqlStatement += " pnl.packingnote_id = ? and ";
                        sqlStatement += " pnl.product_id = dv.product_id and  pnl.sizedefinition_id = dv.sizedefinition_id and "
                                + " pnl.finishingmethod_id = dv.finishingmethod_id) ";
                        sc.removeCondition(sc.getConditionForField("CalcDelOnPN"));
                    }
                }    
                // The customer price subselect joins the id and a flag with a space, and is parsed
                // during row reading. Its two "?" are both today's date, bounding the active
                // period.
                sqlStatement +=  ", (select PLPD.COUNTSEQUENCE from PRODUCTLISTPERDISTRIBPOINT PLPD " +
                      "  where PLPD.PRODUCT_ID = DV.PRODUCT_ID " +
                      "    AND PLPD.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID " +
                            "\t\t AND PLPD.FINISHINGMETHOD_ID = DV.FINISHINGMETHOD_ID   " +
   		"\t AND PLPD.DISTRIBUTIONPOINT_ID = DV.DISTRIBUTIONPOINT_ID " +
                      "), " +
                    "    (select PLPC.PRODUCTLISTPERCUSTOMER_ID ||' '|| PLPC.CHARGEWASHESONLYFORCOG " +
                    "      from deliveryvariations dv2, PRODUCTLISTPERCUSTOMER PLPC, DISTRIBUTIONPOINT DP, DEPARTMENT DEP " +
                    "      where dv2.PRODUCT_ID = PLPC.PRODUCT_ID AND dv2.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID AND dv2.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID AND ? >= PLPC.DATEACTIVE AND PLPC.DATEINACTIVE > ? AND dv2.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND DEP.CUSTOMER_ID = PLPC.CUSTOMER_ID and dv2.deliveryvariations_id = dv.deliveryvariations_id) "
                    +" , pd.plant_id";
                // The scrutiny window runs over the N * 7 days before the date in the current ISO
                // week with the same weekday as the delivery date, where N is the week-average
                // setting.
                if(hasScrutiny()){
                    sqlStatement +=  ", " +
                        " DV.scrutinystatus " +
                        ", " +
                        "        (select sum(rqa.quantity) " +
                        "          from rentalqtyadjustment rqa, productlistperdistribpoint plpd " +
                        "         where rqa.adjustmentdate <= DV.deliverydate " +
                        "           and rqa.origin <> 2 " +
                        "           and rqa.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id " +
                        "           and plpd.distributionpoint_id = DV.distributionpoint_id " +
                        "           and plpd.product_id = DV.product_id " +
                        "           and plpd.sizedefinition_id =DV.sizedefinition_id " +
                        "           and plpd.finishingmethod_id=DV.finishingmethod_id), " +
                        "        (SELECT  /*+ index( PN XSPEEDPACKINGNOTE)*/ " +
                        "            SUM(PNL.DELIVEREDAMOUNT) " +
                        "           FROM PACKINGNOTE PN, PACKINGNOTELINE PNL, DISTRIBUTIONPOINT DP " +
                        "          WHERE PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID " +
                        "            AND PN.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID " +
                        "            AND DP.DISTRIBUTIONPOINT_ID = DV.Distributionpoint_Id " +
                        "            AND PNL.PRODUCT_ID = DV.PRODUCT_ID " +
                        "            AND PNL.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID " +
                        "            AND PNL.FINISHINGMETHOD_ID = DV.FINISHINGMETHOD_ID " +
                        "            AND PN.STATUS_ID = ? " +
                        "           and PN.DELIVERYDATE between (getdateforweekyear(GETABSDAYNUMBER(DV.DELIVERYDATE), cast(to_char(sysdate, 'IW') as numeric), year(sysdate)) - ?) " +
                        "                                       and getdateforweekyear(GETABSDAYNUMBER(DV.DELIVERYDATE), cast(to_char(sysdate, 'IW') as numeric), year(sysdate)) " +
                        "           and to_char(PN.DELIVERYDATE, 'D') = to_char(DV.DELIVERYDATE, 'D')) ";
                }
                
                // fromDeliveryVariations is a marker condition; it only adds a rental adjustment
                // total, which coalesce makes 0 rather than null.
                boolean fromDeliveryVariations = false;
                if(sc != null) {
                    co = sc.getConditionForField("fromDeliveryVariations");
                    if(co != null) {
                        fromDeliveryVariations = true;
                        
                        sqlStatement +=  ", (SELECT (coalesce(sum(R.QUANTITY), 0)) FROM RENTALQTYADJUSTMENT R, PRODUCTLISTPERDISTRIBPOINT PLPD \n"
                                        + "            WHERE R.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID   \n"
                                        + "                  AND PLPD.DISTRIBUTIONPOINT_ID = dv.distributionpoint_id   \n"
                                        + "                  AND PLPD.PRODUCT_ID = DV.PRODUCT_ID AND PLPD.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID AND PLPD.FINISHINGMETHOD_ID = DV.FINISHINGMETHOD_ID   \n"
                                        + "                  AND R.ADJUSTMENTDATE <= DV.DELIVERYDATE) ";
                        
                        sc.removeCondition(sc.getConditionForField("fromDeliveryVariations"));
                    }
                }
                
                // This plant-specific sequence is bound to the session's current business unit
                // plant, which must be set here.
                sqlStatement += " ,(SELECT PPS.PACKINGSEQUENCE FROM PLANTPRODUCTSETTINGS PPS WHERE PPS.PRODUCT_ID = DV.PRODUCT_ID AND PPS.PLANT_ID = ?) PACKINGPRODUCTSEQUENCE ";
                
                sqlStatement += " FROM DELIVERYVARIATIONS DV "
                        + " left outer join plantdepartment pd on dv.plantdepartment_id=pd.plantdepartment_id "
                        + " left outer join plantdepartment opd on dv.oldplantdepartment_id=opd.plantdepartment_id , PRODUCT P, PRODUCTSIZE PS, SIZEDEFINITION SD, FINISHINGMETHOD FM "
                        + " WHERE "+(filterPNnull ? " nvl(DV.PACKINGNOTE_ID, 0) = 0 AND " : "")
                        + (filterProcessed ? " DV.PROCESSED = 'N' AND " : "")
                        + "       DV.PRODUCT_ID = P.PRODUCT_ID AND DV.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID AND "
                        + "       DV.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID  AND "
                        + "       PS.PRODUCT_ID = P.PRODUCT_ID AND PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID  ";
                boolean outstandingAmount = false;
                Object outstandingAmountPackingNoteId = null;
                if(sc != null) {
                    co = sc.getConditionForField("OutstandingAmount");
                    if(co != null) {
                        outstandingAmount = true;
                        outstandingAmountPackingNoteId = co.value;
                        // A negative variation is kept only if the given packing note has enough
                        // to be delivered for it. For example, 5 on the note and -3 passes, while
                        // -6 does not.
                        sqlStatement += " and (DV.AMOUNT > 0 OR "
                                + " (DV.AMOUNT < 0 AND "
                                + " (select (sum(pnl.tobedeliveredAmount) ) "
                                + "  from packingnoteline pnl where "
                                + " pnl.packingnote_id = ?"
                                + " and pnl.product_id = dv.product_id and "
                                + " pnl.sizedefinition_id = dv.sizedefinition_id and "
                                + " pnl.finishingmethod_id = dv.finishingmethod_id)"
                                + "+ dv.amount >= 0) ) ";
                        sc.removeCondition(sc.getConditionForField("OutstandingAmount"));

                    }
                }
                String sqlWhere = getSQLWhere(sc);
                if(sqlWhere != null)
                    sqlStatement = sqlStatement.concat(" and " + sqlWhere);

                // The ordering matches the packing order; a plant sequence can replace the
                // product's sequence only after sorting.
                sqlStatement = sqlStatement.concat(" ORDER BY P.PACKINGSEQUENCE, P.CODE, PS.SEQUENCENUMBER, SD.CODE, FM.CODE");
                stmt = con.prepareStatement(sqlStatement);
                
                // Bind variables in the order their placeholders appear in the statement
                int bindIndex = 1;
                if(calcDelOnPN) {
                    if(calcDelOnPNPackingNoteId != null)
                        stmt.setObject(bindIndex++, calcDelOnPNPackingNoteId);
                    else
                        stmt.setNull(bindIndex++, Types.NUMERIC);
                }
                // The same current date is bound to both the DATEACTIVE and DATEINACTIVE
                // placeholders.
                stmt.setDate(bindIndex++, new Date(System.currentTimeMillis()));
                stmt.setDate(bindIndex++, new Date(System.currentTimeMillis()));
                if(hasScrutiny()){
                    stmt.setLong(bindIndex++, statusPNProcessed);
                    // The window length is in days: 7 times the week-average setting.
                    stmt.setLong(bindIndex++, 7L * getWeekAvgQtyPerDaySystemSetting());
                }
                stmt.setLong(bindIndex++, getSession().getCurrentBusinessUnit().getPlant().getID());
                if(outstandingAmount) {
                    if(outstandingAmountPackingNoteId != null)
                        stmt.setObject(bindIndex++, outstandingAmountPackingNoteId);
                    else
                        stmt.setNull(bindIndex++, Types.NUMERIC);
                }
                
                // The criteria bindings follow the fixed ones, so doBindVariables starts at the
                // next free index.
                if(sqlWhere != null)
                    doBindVariables(bindIndex, stmt, sc);
                
                rs = stmt.executeQuery();
                al = new ArrayList(rs.getFetchSize());
                Date today = new Date(System.currentTimeMillis());
                boolean hasScrutiny = hasScrutiny();
                while(rs.next()) {
                    id = rs.getLong(1);
                    DeliveryVariations dv = new DeliveryVariations();
                    dv.setID(id);
                    pnid = rs.getLong(2);
                    // A packing note id of null or 0 both mean the variation is not on a packing
                    // note.
                    if(!rs.wasNull() && pnid != 0) {
                        dv.setPackingNote(new PackingNote(pnid));
                    } else
                        dv.setPackingNote(null);
                    dv.setDistributionPoint(new DistributionPoint(rs.getLong(3)));
                    Product product = new Product(rs.getLong(4));
                    product.setCode(rs.getString(20));
                    product.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(21)));
                    int productPackingSequence = rs.getInt(26);
                    product.setPackingSequence(productPackingSequence);
                    dv.setProduct(product);
                    ProductSize size = new ProductSize(rs.getLong(5));
                    size.setCode(rs.getString(22));
                    size.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(23)));
                    size.setSequenceNumber(rs.getShort(27));
                    dv.setSizeDefinition(size);
                    FinishingMethod fin = new FinishingMethod(rs.getLong(6));
                    fin.setCode(rs.getString(24));
                    fin.addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(25)));
                    dv.setFinishingMethod(fin);
                    dv.setDeliveryDate(rs.getDate(7));
                    dv.setOrigin(rs.getInt(8));
                    dv.setAmount(rs.getInt(9));
                    // These "Y" checks throw if the column is null, so FIXEDAMOUNT, PROCESSED and
                    // UPDATERENTQTY must be non-null.
                    dv.setFixedAmount(rs.getString(10).equals("Y"));
                    dv.setReference(rs.getString(11));
                    dv.setProcessed(rs.getString(12).equals("Y"));
                    cnid = rs.getLong(13);
                    if(!rs.wasNull() && cnid != 0) {
                        dv.setCauseNote(new PackingNote(cnid));
                        // A cause note that cannot be loaded is dropped rather than failing the
                        // whole list.
                        try {
                            genericLoadInfo(dv.getCauseNote());
                        } catch (Exception ex) {
                            dv.setCauseNote(null);
                        }
                    } else
                        dv.setCauseNote(null);
                    dv.setUpdateRentQty(rs.getString(14).equals("Y"));
                    long id15 = rs.getLong(15);
                    if(rs.wasNull())
                        dv.setAdjustmentReason(null);
                    else {
                        dv.setAdjustmentReason(new ReasonCode(id15));
                        // Unlike the cause note, a failure here is not caught and ends the whole
                        // load.
                        genericLoadInfo(dv.getAdjustmentReason());
                    }
                    dv.setSystemUserID(rs.getLong(16));
                    dv.setTimestamp(rs.getTimestamp(17));
                    dv.setEndDate(rs.getDate(18));
                    dv.setSoilCountSubType(rs.getInt(19));
                    // Columns from 28 on are read by a running index, because the optional columns
                    // shift positions. Every branch must advance idx by exactly as many columns as
                    // it skips, even when a value is null, or every later read lands on the wrong
                    // column.
                    int idx = 28;
                    long weborderLineID = rs.getLong(idx++);
                    if (! rs.wasNull()){
                        long webOrderNumber = rs.getLong(idx++);
                        dv.setWebOrderLine(new WebOrderLine(weborderLineID));
                        // Only the web order number is known here, so the web order gets the id
                        // -1.
                        dv.getWebOrderLine().setWebOrder(new WebOrder(-1L));
                        dv.getWebOrderLine().getWebOrder().setWebOrderNumber(webOrderNumber);
                    } else {
                        // No web order line means its web order number column is still present;
                        // step past it to keep idx aligned.
                        idx++;
                    }
                    long idPlantDepartment = rs.getLong(idx++);
                    if (rs.wasNull()) {
                        dv.setPlantDepartment(null);
                        // With no plant department, its code and description columns are still in
                        // the row, so skip both.
                        idx++;
                        idx++;
                    } else {
                        dv.setPlantDepartment(new PlantDepartment(idPlantDepartment));
                        dv.getPlantDepartment().setCode(rs.getString(idx++));
                        dv.getPlantDepartment().setDescription(rs.getString(idx++));
                    }
                    long idOldPlantDepartment = rs.getLong(idx++);
                    if (rs.wasNull()) {
                        dv.setOldPlantDepartment(null);
                        // The same skip as for the plant department: the old plant department's
                        // code and description are two more columns.
                        idx++;
                        idx++;
                    } else {
                        dv.setOldPlantDepartment(new PlantDepartment(idOldPlantDepartment));
                        dv.getOldPlantDepartment().setCode(rs.getString(idx++));
                        dv.getOldPlantDepartment().setDescription(rs.getString(idx++));
                    }
                    long reasonCodeId = rs.getLong(idx++);
                    if (!rs.wasNull()) {
                        dv.setReasonCode(new ReasonCode(reasonCodeId));
                        genericLoadInfo(dv.getReasonCode());
                    }
                    dv.setChargeStartDate(rs.getDate(idx++));
                    dv.setSoilCountDate(rs.getDate(idx++));
                    dv.setAddToExistingPN("Y".equals(rs.getString(idx++)));
                    id = rs.getLong(idx++);
                    if(!rs.wasNull()) {
                        dv.setProductConversionCPL(new ProductConversionCPL(id));
                        // Load the remark
                        String remark = (String) selectOneColumnGeneric("select pccpl.remark " +
                                "  from productconversioncpl pccpl " +
                                " where pccpl.productconversioncpl_id = " + id);
                        dv.getProductConversionCPL().setRemark(remark);
                        // The conversion status is read only after the conversion line id proved
                        // non-null; the status subselect can still be null if no conversion row
                        // matches.
                        int status = rs.getInt(idx++);
                        if (!rs.wasNull()) {
                            dv.getProductConversionCPL().setProductConversion(new ProductConversion());
                            dv.getProductConversionCPL().getProductConversion().setStatus(status);
                        }
                    } else {
                        // Without a conversion line, the conversion status column is still
                        // selected and has to be skipped.
                        idx++;
                    }
                    id = rs.getLong(idx++);
                    if(!rs.wasNull())
                        dv.setCleanroomBatch(new CleanroomBatch(id));
                    else
                        dv.setCleanroomBatch(null);

                    // These two columns exist only when the caller asked for averages and the
                    // SHOWAVGDELQTY setting is on. The same condition must be used as when the SQL
                    // was built.
                    if(bIntcalculateAvgQty && calculateAvgQty) {
                        int delQty = rs.getInt(idx++);
                        int nrDeliv = rs.getInt(idx++);
                        // Integer division of the summed amount by the number of distinct delivery
                        // days. For example, 50 over 4 days gives 12. With no deliveries the
                        // average is left unset.
                        if (nrDeliv > 0)
                            dv.setAvgDeliveredQty(delQty / nrDeliv);
                    }
                    
                    if(calcDelOnPN){
                        dv.setDelOnPNL(rs.getInt(idx++));
                        // Net quantity is what the packing note already holds plus this variation.
                        // For example, 10 on the note and an amount of -3 gives 7.
                        dv.setNetQty(dv.getDelOnPNL()+dv.getAmount());
                    }
                    dv.setCountSequence(rs.getShort(idx++));
                    String commonField = rs.getString(idx++);
                    // The column is "<plpc id> <chargewashesonlyforcog>" joined with a space. It
                    // is null when no product list line is active today for the customer, and then
                    // no price is set.
                    if(commonField != null && commonField.trim().length() > 0) {
                        long plpcID = Long.parseLong(commonField.subSequence(0, commonField.indexOf(' ')).toString());
                        int chargeWashes = Integer.parseInt(commonField.subSequence(commonField.indexOf(' ') + 1, commonField.length()).toString());
                        ArrayList prices = pdProductListPerCustomer.getPrices(plpcID, dv.getProduct().getID(), dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID(), today);
                        // getPrices reports a missing price as -1 in both positions 0 and 1; with
                        // neither present the price is cleared.
                        if(((Double) prices.get(0)).doubleValue() == -1 && ((Double) prices.get(1)).doubleValue() == -1)
                            dv.setPrice(null);
                        else {
                            if(chargeWashes == 1) {
                                // When the flag is 1 and both prices exist, the price is set to
                                // -1.0 rather than to one of them; otherwise whichever price
                                // exists is used.
                                if(((Double) prices.get(0)).doubleValue() != -1 && ((Double) prices.get(1)).doubleValue() != -1)
                                    dv.setPrice(-1.0);
                                else if(((Double) prices.get(0)).doubleValue() != -1)
                                    dv.setPrice((Double) prices.get(0));
                                else
                                    dv.setPrice((Double) prices.get(1));
                            } else if(chargeWashes == 3)
                                dv.setPrice((Double) prices.get(0));
                            else
                                dv.setPrice((Double) prices.get(1));
                        }
                    }
                    long plantId = rs.getLong(idx++);
                    // The plant check applies only when the workstation's plant was found and the
                    // department has a plant; otherwise the row counts as same plant.
                    if(!rs.wasNull() && plantIdOfWorkstationPlantDepartment >= 0) {
                        dv.setSamePlantAsPlantDepartmentFromWorkstation(plantIdOfWorkstationPlantDepartment == plantId);
                    } else {
                        dv.setSamePlantAsPlantDepartmentFromWorkstation(true);
                    }
                    if(hasScrutiny){
                        dv.setScrutinyStatus(rs.getInt(idx++));
                        dv.setPermanentCircInv(rs.getInt(idx++));
                        // The scrutiny sum covers 7 * N days, so dividing by N gives a per-week
                        // figure. For example, 210 over N = 3 gives 70.
                        dv.setAverageLastXWeeks((int)Math.round(rs.getDouble(idx++)/getWeekAvgQtyPerDaySystemSetting()));
                    }
                    // This column is present only when the fromDeliveryVariations condition was
                    // removed from the criteria above.
                    if(fromDeliveryVariations) {
                        dv.setRqaDTO(rs.getInt(idx++));
                    }
                    int plantSpecificProductSequence = rs.getInt(idx++);
                    boolean existsPlantSpecificProductSequence = ( ! rs.wasNull());
                    // A plant-specific packing sequence replaces the product's own sequence only
                    // when it is present and positive.
                    if (existsPlantSpecificProductSequence && plantSpecificProductSequence > 0) {
                        dv.getProduct().setPackingSequence(plantSpecificProductSequence);
                    }
                    
                    // Display the billing method for delivery variations
                    if(isShowDelVarBillingMethodSystemSetting()){
                        long customerID = -1;
                        // stmt1 is prepared once and run again for each row to find the customer
                        // of the distribution point.
                        stmt1.setLong(1, dv.getID());
                        rs1 = stmt1.executeQuery();
                        if(rs1.next()){
                            customerID = rs1.getLong(1);
                        }
                        
                        if(dv.getProduct() != null && dv.getSizeDefinition() != null &&
                                    dv.getFinishingMethod() != null && dv.getDeliveryDate() != null &&
                                    customerID != -1 
                                ){
                            try{
                                int billingMethod = pdProductListPerCustomer.getPLPCBillingMethod(customerID, dv.getProduct().getID(),
                                        dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID(), dv.getDeliveryDate());

                                dv.setBillingMethod(billingMethod);
                                
                            }catch(Exception ex){
                                ExceptionHandlerServer.handle(ex);
                            }
                            
                            // rs1 is closed only inside this branch; the finally block closes
                            // whatever was left open.
                            DbUtils.close(rs1);
                        }
                    }
                    
                    al.add(dv);
                }
        } catch(SQLException e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
            DbUtils.close(rs1, stmt1);
        }

        return al;
    }
}
