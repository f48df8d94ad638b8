package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.garment.DTOStockReservationPerGradeForProductsInStock;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.product.OutOfServiceProduct;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStockReservationPerGrade extends PersistenceDelegate<StockReservationPerGrade>
        implements IPDStockReservationPerGrade {

    /**
     * Returns one DTO per stock reservation per grade that the session user can see, with stock,
     * availability and the latest out-of-service record. Returns null if an exception reaches the
     * handler before the list is created. Conditions removed from the caller's criteria stay
     * removed.
     */
    @Override
    public ArrayList getProductsInStockForGrid(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        // Collects the plant conditions, which are applied inside the business unit sub-select
        // rather than the main WHERE clause.
        SelectionCriteria scPlant = new SelectionCriteria();
        // "-1" means no stockroom filter was given, so the sub-select gets no stockroom condition.
        String internalSupplyChainStockroomIDList = "-1";

        try {
            SelectionCriteria.ConditionObject co;
            co = sc.getConditionForField("PLCODE");
            if (co != null) {
                scPlant.addCondition(co);
                sc.removeCondition(co);
            }
            co = sc.getConditionForField("PLCODE");
            if (co != null) {
                scPlant.addCondition(co);
                sc.removeCondition(co);
            }

            // The value is a comma-separated list of stockroom ids, such as "3, 7,12". It is
            // removed from the criteria so that getSQLWhere does not render it as a column
            // condition.
            co = sc.getConditionForField("INTERNALSUPPLYCHAINSTOCKROOMS");
            if (co != null) {
                internalSupplyChainStockroomIDList = co.value.toString();
                sc.removeCondition(co);
            }

            long languageID = getSession().getCurrentLanguage().getID();
            String sqlWhere = getSQLWhere(sc);
            String sqlWherePlant = getSQLWhere(scPlant);
            String sqlWhereInternalSupplyChainStockrooms = null;
            ArrayList<Long> internalSupplyChainStockroomIDs = new ArrayList<>();

            // An empty list produces a condition on stockroom id -1 instead of an empty "in ()".
            if (internalSupplyChainStockroomIDList.isEmpty()) {
                sqlWhereInternalSupplyChainStockrooms = " s.stockroom_id = -1 ";
            } else if (!"-1".equals(internalSupplyChainStockroomIDList)) {
                StringBuilder placeholders = new StringBuilder();
                // Each id becomes one placeholder, so "3, 7,12" gives "in (?,?,?)" and binds 3, 7
                // and 12. A non-numeric entry throws NumberFormatException, which goes to the
                // exception handler.
                for (String stockroomID : internalSupplyChainStockroomIDList.split(",")) {
                    internalSupplyChainStockroomIDs.add(Long.parseLong(stockroomID.trim()));
                    if (placeholders.length() > 0) {
                        placeholders.append(',');
                    }
                    placeholders.append('?');
                }
                sqlWhereInternalSupplyChainStockrooms = " s.stockroom_id in ("
                        + placeholders + ") ";
            }

            // Column order in MAIN_PROD_STOCK and OOS_RECENT must match the positional reads in
            // the result loop. Adding, removing or moving a column shifts every index after it.
            String sqlStatement = "select distinct MAIN_PROD_STOCK.*,  OOS_RECENT.outofserviceproduct_id,\n"
                    + " OOS_RECENT.outofservicedate,\n"
                    + " OOS_RECENT.sequencenumber,\n"
                    + " OOS_RECENT.status,\n"
                    + " OOS_RECENT.remark,\n"
                    + " OOS_RECENT.systemuser_id, \n"
                    + " OOS_RECENT.timestamp  from \n"
                    + " (    SELECT SRG.STOCKRESERVATIONPERGRADE_ID,          "
                    + "  SDI.STOCKDEFINITIONPERITEM_ID,  "
                    + "         P.PRODUCT_ID,  "
                    + "         SD.SIZEDEFINITION_ID,  "
                    + "         PG.PRODUCTGROUP_ID,  "
                    + "         QG.QUALITYGRADE_ID,  "
                    + "         S.STOCKROOM_ID,  "
                    + "         S.MANAGEDBYBU_ID,  "
                    + "         PL.PLANT_ID,  "
                    + "         C.CUSTOMER_ID,  "
                    + "         P.CODE prodcode, "
                    + getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT")
                    + " proddesc,  "
                    + "         SD.CODE sizecode, "
                    + getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION")
                    + "sizedesc,  "
                    + "         PG.CODE pgcode, "
                    + getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP")
                    + "pgdesc,  "
                    + "         QG.CODE qgcode,  "
                    + "         PL.CODE plcode,  "
                    + "         PL.NAME plname,  "
                    + "         S.CODE scode,  "
                    + "         S.NAME sname,  "
                    + "         SDI.CUSTOMEROWNED,  "
                    + "         C.CUSTOMERNUMBER,  "
                    + "         C.NAME,  "
                    + "         nvl((  "
                    + "                select sum(sq.qtyunique + sq.qtyuniquewithmodifications + sq.qtynonunique)  "
                    + "                from stockquantity sq  "
                    + "                where sq.stockreservationpergrade_id = SRG.STOCKRESERVATIONPERGRADE_ID  "
                    + "             ), 0) M_QTY_ON_STOCK"
                    + ",(SRG.QTYNONUNIQUERESERVED + SRG.QTYUNIQUERESERVED + SRG.QTYUNIQUEWIITHMODIFRESERVED) M_RESERVED, "
                    + "				nvl((select sum(sq.qtyunique + sq.qtyuniquewithmodifications  +                     "
                    + "                     sq.qtynonunique)                     "
                    + "            from stockquantity sq, STOCKROOMLOCATION SRL, locationtype lt                   "
                    + "           where sq.stockreservationpergrade_id = SRG.STOCKRESERVATIONPERGRADE_ID                 "
                    + " and sq.stockroomlocation_id=srl.stockroomlocation_id                 "
                    + " and srl.locationtype_id=lt.locationtype_id                 "
                    + " and lt.locationtype_id= ?                    ),        "
                    + "  			  0) M_BLOCKED, "
                    + "nvl((select sum(sq.qtyunique + sq.qtyuniquewithmodifications  +                     "
                    + "                     sq.qtynonunique)                     "
                    + "            from stockquantity sq, STOCKROOMLOCATION SRL, locationtype lt                   "
                    + "           where sq.stockreservationpergrade_id = SRG.STOCKRESERVATIONPERGRADE_ID                 "
                    + " and sq.stockroomlocation_id=srl.stockroomlocation_id                 "
                    + " and srl.locationtype_id=lt.locationtype_id                 "
                    + " and lt.locationtype_id = ?                                      )"
                    + " ,         "
                    + " 		         0) M_TRUCK,               "
                    + " NVL((SELECT SUM(SQ.QTYNONUNIQUE)\r\n"
                    + "                     FROM STOCKQUANTITY SQ\r\n"
                    + "                    WHERE SQ.STOCKRESERVATIONPERGRADE_ID =\r\n"
                    + "                          SRG.STOCKRESERVATIONPERGRADE_ID),\r\n"
                    + "                   0) M_QTYSTOCK_NU,\r\n"
                    + "               SRG.QTYNONUNIQUERESERVED M_RESERVED_NU,\r\n"
                    + "               NVL((SELECT SUM(SQ.QTYNONUNIQUE)\r\n"
                    + "                     FROM STOCKQUANTITY     SQ,\r\n"
                    + "                          STOCKROOMLOCATION SRL,\r\n"
                    + "                          LOCATIONTYPE      LT\r\n"
                    + "                    WHERE SQ.STOCKRESERVATIONPERGRADE_ID =\r\n"
                    + "                          SRG.STOCKRESERVATIONPERGRADE_ID\r\n"
                    + "                      AND SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID\r\n"
                    + "                      AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID\r\n"
                    + "                      AND LT.LOCATIONTYPE_ID = ?),\r\n"
                    + "                   0) M_BLOCKED_NU,\r\n"
                    + "               NVL((SELECT SUM(SQ.QTYNONUNIQUE)\r\n"
                    + "                     FROM STOCKQUANTITY     SQ,\r\n"
                    + "                          STOCKROOMLOCATION SRL,\r\n"
                    + "                          LOCATIONTYPE      LT\r\n"
                    + "                    WHERE SQ.STOCKRESERVATIONPERGRADE_ID =\r\n"
                    + "                          SRG.STOCKRESERVATIONPERGRADE_ID\r\n"
                    + "                      AND SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID\r\n"
                    + "                      AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID\r\n"
                    + "                      AND LT.LOCATIONTYPE_ID = ?),\r\n"
                    + "                   0) M_TRUCK_NU,\r\n"
                    + "               NVL((SELECT SUM(SQ.QTYUNIQUE)\r\n"
                    + "                     FROM STOCKQUANTITY SQ\r\n"
                    + "                    WHERE SQ.STOCKRESERVATIONPERGRADE_ID =\r\n"
                    + "                          SRG.STOCKRESERVATIONPERGRADE_ID),\r\n"
                    + "                   0) M_QTYSTOCK_U,\r\n"
                    + "               SRG.QTYUNIQUERESERVED M_RESERVED_U,\r\n"
                    + "               NVL((SELECT SUM(SQ.QTYUNIQUE)\r\n"
                    + "                     FROM STOCKQUANTITY     SQ,\r\n"
                    + "                          STOCKROOMLOCATION SRL,\r\n"
                    + "                          LOCATIONTYPE      LT\r\n"
                    + "                    WHERE SQ.STOCKRESERVATIONPERGRADE_ID =\r\n"
                    + "                          SRG.STOCKRESERVATIONPERGRADE_ID\r\n"
                    + "                      AND SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID\r\n"
                    + "                      AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID\r\n"
                    + "                      AND LT.LOCATIONTYPE_ID = ?),\r\n"
                    + "                   0) M_BLOCKED_U,\r\n"
                    + "               NVL((SELECT SUM(SQ.QTYUNIQUE)\r\n"
                    + "                     FROM STOCKQUANTITY     SQ,\r\n"
                    + "                          STOCKROOMLOCATION SRL,\r\n"
                    + "                          LOCATIONTYPE      LT\r\n"
                    + "                    WHERE SQ.STOCKRESERVATIONPERGRADE_ID =\r\n"
                    + "                          SRG.STOCKRESERVATIONPERGRADE_ID\r\n"
                    + "                      AND SQ.STOCKROOMLOCATION_ID = SRL.STOCKROOMLOCATION_ID\r\n"
                    + "                      AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID\r\n"
                    + "                      AND LT.LOCATIONTYPE_ID = ?),\r\n"
                    + "                   0) M_TRUCK_U"
                    + "        FROM STOCKRESERVATIONPERGRADE SRG,"
                    + "        QUALITYGRADE             QG, "
                    + "        STOCKDEFINITIONPERITEM   SDI,"
                    + "        PRODUCT                  P, "
                    + "        STOCKROOM                S,"
                    + "        Businessunit             bum,"
                    + "        PLANT                    PL,"
                    + " stockroomsservicingbu SBU,"
                    + "        SIZEDEFINITION        SD,"
                    + "       sizegroupingcode SGC,"
                    + "        CUSTOMER              C, "
                    + " PRODUCTGROUP PG"
                    + " WHERE SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID"
                    + "   AND SDI.STOCKDEFINITIONPERITEM_ID = SRG.STOCKDEFINITIONPERITEM_ID"
                    + "   AND SDI.PRODUCT_ID = P.PRODUCT_ID"
                    + "   AND SDI.STOCKROOM_ID = S.STOCKROOM_ID"
                    + "   and s.stockroom_id = sbu.stockroom_id"
                    + "   and s.managedbybu_id=bum.businessunit_id"
                    + "   and bum.plant_id=pl.plant_id";

            // The main criteria's placeholders follow the nine fixed ones in the statement text,
            // so their bind position depends on this order.
            if (sqlWhere != null) {
                sqlStatement += " AND " + sqlWhere;
            }

            // Restricts results to business units linked to the session user's user group. Plant
            // and stockroom filters apply to those business units.
            sqlStatement += "   and sbu.businessunit_id in"
                    + "       (select bt.businessunit_id"
                    + "          from businessunitsperusergroup bt,"
                    + "               businessunit              but join plant plm on but.plant_id = plm.plant_id,"
                    + "               usergroup                 ut,"
                    + "               systemuser                st"
                    + "         where bt.usergroup_id = st.usergroup_id"
                    + "           and st.usergroup_id = ut.usergroup_id"
                    + "           and but.businessunit_id = bt.businessunit_id"
                    + "           and st.systemuser_id = \n" + getSession().getSysUserProfile().getID()
                    + "           and but.plant_id = plm.plant_id "
                    + ((sqlWherePlant != null) ? " AND " + sqlWherePlant : " ")
                    + " "
                    + ((sqlWhereInternalSupplyChainStockrooms != null)
                            ? " AND " + sqlWhereInternalSupplyChainStockrooms : " ")
                    + " )"
                    + "   AND SDI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID"
                    + "   AND P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID(+)"
                    + "   AND SDI.CUSTOMER_ID = C.CUSTOMER_ID(+) "
                    + "	AND sd.sizegroupingcode_id = SGC.sizegroupingcode_id(+) \n";

            // join the most recent out-of-service record per stock reservation
            sqlStatement = sqlStatement.concat(
                    "  )          MAIN_PROD_STOCK\n"
                    + "\n"
                    + "left outer join  \n"
                    + "(\n"
                    + "WITH TT AS\n"
                    + " (SELECT outofserviceproduct_id,\n"
                    + "         outofservicedate,\n"
                    + "         sequencenumber,\n"
                    + "         oosp.stockreservationpergrade_id,\n"
                    + "         status,\n"
                    + "         oosp.remark,\n"
                    + "         oosp.systemuser_id,  \t\t\t\toosp.timestamp, \n"
                    + "         ROW_NUMBER() \n"
                    + "         OVER(PARTITION BY oosp.stockreservationpergrade_id ORDER BY oosp.sequencenumber DESC) AS N\n"
                    + "    FROM outofserviceproduct oosp\n"
                    + "    )\n"
                    + "SELECT tt.*\n"
                    + "  FROM TT \n"
                    + " WHERE N = 1\n"
                    + "\n"
                    + ") OOS_RECENT\n"
                    + "\n"
                    + "on MAIN_PROD_STOCK.STOCKRESERVATIONPERGRADE_ID=OOS_RECENT.stockreservationpergrade_id\n");

            // Placeholders are bound by position in text order. This order is the three
            // description sub-selects, the six location type sub-selects, the main criteria, the
            // plant criteria, then the stockroom ids.
            stmt = con.prepareStatement(sqlStatement);

            int i = 1;

            stmt.setLong(i++, languageID); // language for the description sub-selects
            stmt.setLong(i++, languageID); // language for the description sub-selects
            stmt.setLong(i++, languageID); // language for the description sub-selects
            // The blocked and truck values alternate because the sub-selects alternate
            // M_BLOCKED/M_TRUCK for total, non-unique and unique quantities.
            stmt.setLong(i++, 11); // bind for locationtype blocked
            stmt.setLong(i++, 8); // bind for locationtype truck
            stmt.setLong(i++, 11); // bind for locationtype blocked
            stmt.setLong(i++, 8); // bind for locationtype truck
            stmt.setLong(i++, 11); // bind for locationtype blocked
            stmt.setLong(i++, 8); // bind for locationtype truck

            // The count is taken after the plant and stockroom conditions were removed, so it
            // covers only what getSQLWhere(sc) rendered.
            int j = sc.getNoConditions();
            if (sqlWhere != null) {
                doBindVariables(i, stmt, sc);
            }
            // plant conditions are bound after the main criteria's variables
            i = i + j;
            // Each bind call starts at the index computed here, because doBindVariables does not
            // advance i in this method.
            if (sqlWherePlant != null) {
                this.doBindVariables(i, stmt, scPlant);
            }
            // internal supply chain stockroom ids are bound after the plant conditions
            i = i + scPlant.getNoConditions();
            // Stockroom ids come last because their condition is the last text in the business
            // unit sub-select. The list is empty when no stockroom filter was given.
            for (Long stockroomID : internalSupplyChainStockroomIDs) {
                stmt.setLong(i++, stockroomID);
            }
            rs = stmt.executeQuery();
            al = new ArrayList<>();
            while (rs.next()) {
                // Column index restarts for each row. Ids that are not stored are still skipped so
                // the following reads stay aligned.
                i = 1;
                DTOStockReservationPerGradeForProductsInStock dtoSRG = new DTOStockReservationPerGradeForProductsInStock(
                        rs.getLong(i++));
                dtoSRG.setStockDefinitionPerItemId(rs.getLong(i++)); // SDI
                i++; // P
                dtoSRG.setSizeID(rs.getLong(i++)); // SD

                // Product group is outer-joined, so a null id means the product has no group.
                rs.getLong(i++); // PG
                boolean existsPG = !rs.wasNull(); // PG

                i++; // QG
                i++; // S
                i++; // MANAGEDBYBU
                i++; // PL
                // Customer is outer-joined, so a null id means the item is not linked to a
                // customer.
                rs.getLong(i++); // C
                boolean existsCustomer = !rs.wasNull(); // C

                dtoSRG.setProductCode(rs.getString(i++));
                dtoSRG.setProductDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(),
                        rs.getString(i++)));
                dtoSRG.setSizeCode(rs.getString(i++));
                dtoSRG.setSizeDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(),
                        rs.getString(i++)));

                // Without a product group, its code and description columns are skipped, and the
                // DTO fields keep their defaults.
                if (!existsPG) { // PG
                    i += 2;
                } else {
                    dtoSRG.setProductGroupCode(rs.getString(i++));
                    dtoSRG.setProductGroupDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(),
                            rs.getString(i++)));
                }
                dtoSRG.setQualityGradeCode(rs.getString(i++));
                dtoSRG.setPlantCode(rs.getString(i++));
                dtoSRG.setPlantName(rs.getString(i++));
                dtoSRG.setStockRoomCode(rs.getString(i++));
                dtoSRG.setStockRoomName(rs.getString(i++));
                dtoSRG.setCustomerOwned(rs.getString(i++).equals("Y"));
                // Without a customer, the customer number and name columns are skipped.
                if (!existsCustomer) { // C
                    i += 2;
                } else {
                    dtoSRG.setCustomerNumber(rs.getLong(i++));
                    dtoSRG.setCustomerName(rs.getString(i++));
                }

                dtoSRG.setQtyOnStock(rs.getLong(i++)); // M_QTY_ON_STOCK
                // Available on stock = on stock minus reserved, blocked and truck. For example, 20
                // on stock, 5 reserved, 3 blocked and 2 on truck give 10. The three reads run left
                // to right as M_RESERVED, M_BLOCKED, M_TRUCK.
                dtoSRG.setQtyAvailableOnStock(dtoSRG.getQtyOnStock()
                        - ((rs.getLong(i++) + rs.getLong(i++) + rs.getLong(i++)))); // M_RESERVED + M_BLOCKED + M_TRUCK
                // The same subtraction is applied to non-unique quantities. For example, 8 in
                // stock minus 2 reserved, 1 blocked and 1 on truck gives 4.
                dtoSRG.setQtyAvailableNonUnique(rs.getLong(i++)
                        - ((rs.getLong(i++) + rs.getLong(i++) + rs.getLong(i++)))); // M_QTYSTOCK_NU - reserved/blocked/truck
                dtoSRG.setQtyAvailableUnique(rs.getLong(i++)
                        - ((rs.getLong(i++) + rs.getLong(i++) + rs.getLong(i++)))); // M_QTYSTOCK_U - reserved/blocked/truck
                // Derived as the remainder rather than read. For example, 10 available overall
                // minus 4 non-unique and 5 unique leaves 1 with modifications.
                dtoSRG.setQtyAvailableUniqueWithModifications(dtoSRG.getQtyAvailableOnStock()
                        - dtoSRG.getQtyAvailableNonUnique() - dtoSRG.getQtyAvailableUnique());

                // most recent out-of-service record, if any
                long idOOS = rs.getLong(i++);
                // A null out-of-service id means the left join found no record. The six remaining
                // OOS columns are then skipped.
                boolean existsOOS = !rs.wasNull();
                if (!existsOOS) { // OOS
                    i += 6;
                } else {
                    dtoSRG.setOutOfServiceProduct(new OutOfServiceProduct(idOOS));
                    dtoSRG.getOutOfServiceProduct().setOutOfServiceDate(rs.getDate(i++));
                    dtoSRG.getOutOfServiceProduct().setSequencenumber(rs.getInt(i++));
                    dtoSRG.getOutOfServiceProduct().setStatus(rs.getInt(i++));
                    // The previous status starts equal to the loaded status.
                    dtoSRG.getOutOfServiceProduct().setStatusPrev(dtoSRG.getOutOfServiceProduct().getStatus());
                    dtoSRG.getOutOfServiceProduct().setRemark(rs.getString(i++));
                    dtoSRG.getOutOfServiceProduct().setSystemUserID(rs.getLong(i++));
                    dtoSRG.getOutOfServiceProduct().setTimestamp(rs.getTimestamp(i++));
                }

                al.add(dtoSRG);
            }

        } catch (Exception ex) {
            // Any SQL, parsing or mapping exception is passed to the handler. A row failure stops
            // the loop, and the partly filled list is then returned.
            ExceptionHandlerServer.handle(ex);
        } finally {
            // Closes the result set and statement only. The connection belongs to the Transaction.
            DbUtils.close(rs, stmt);
        }
        return al;
    }
}
