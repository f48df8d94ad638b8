package obvatia.dal.customer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDStandardDelivery extends PersistenceDelegate<StandardDelivery> implements IPDStandardDelivery {

    private IPDSizeDefinition pdSizeDefinition;

    /**
     * Get all standard delivery lines for a specified distribution point and customer (business unit) optional for a
     * sequence number.
     *
     * @param businessunit_id: this is the business unit of the customer.<br>
     * @param sequence: If 0 then all sequences are taken.
     *
     * @throws ServerArchipelException
     */
    @Override
    @SuppressWarnings("unchecked")
    public ArrayList getAllDeliveryStandardsFor(long distributionpoint_id, int sequence,
                                                Date date, long businessunit_id, boolean excludeTM3, int plpcToBeSkipped, ReasonCode reasonCode, boolean addRQA) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList resultArrayList = null;
        String sqlStatement = null;
        long id = 0;

        boolean calculateAvgQty = false;

        try
        {
            // If the setting cannot be read, the failure is only logged and average quantities are
            // left out.
            calculateAvgQty = AppServer.getBooleanSettingValue("SHOWAVGDELQTY");
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        try
        {
            sqlStatement = "SELECT A.STANDARDDELIVERY_ID," +
                    "B.STANDARDDELIVERYLINE_ID, (select ps.sequencenumber " +
                    "          from productsize ps" +
                    "          where ps.product_id = plpdp.product_id" +
                    "            and ps.sizedefinition_id = plpdp.sizedefinition_id) sequencenumber ";
            if (calculateAvgQty) {
                sqlStatement += ",(select /*+ index(a XSPEEDDELIVERYHISTORY) */ sum(a.amountdelivered)" +
                        "           from deliveryhistory a" +
                        "          where a.distributionpoint_link_id = PLPDP.DISTRIBUTIONPOINT_ID" +
                        "            and a.deliverydate >= ? - 24 * 7" +
                        "            and a.deliverydate <= ?" +
                        "            and a.product_link_id = PLPDP.Product_Id" +
                        "            and a.sizedefinition_link_id = PLPDP.Sizedefinition_Id" +
                        "            and a.finishingmethod_id = PLPDP.Finishingmethod_Id) delQty," +
                        "        (select count(distinct b.deliverydate)" +
                        "           from deliveryhistory b" +
                        "          where b.distributionpoint_link_id = plpdp.DISTRIBUTIONPOINT_ID" +
                        "            and b.deliverydate >= ? - 24 * 7" +
                        "            and b.deliverydate <= ?) noDeliveries ";
            }

            if (addRQA) {
                // RQA are included
                sqlStatement += ", (SELECT (coalesce(sum(R.QUANTITY), 0)) FROM RENTALQTYADJUSTMENT R, PRODUCTLISTPERDISTRIBPOINT PLPD \n" +
                        "                          WHERE R.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID    \n" +
                        "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t AND PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = R.PRODUCTLISTPERDISTRIBPOINT_ID \n" +
                        "                                AND PLPD.DISTRIBUTIONPOINT_ID = PLPDP.DISTRIBUTIONPOINT_ID\n" +
                        "                                AND PLPD.PRODUCT_ID = PLPDP.PRODUCT_ID AND PLPD.SIZEDEFINITION_ID = PLPDP.SIZEDEFINITION_ID AND PLPD.FINISHINGMETHOD_ID = PLPDP.FINISHINGMETHOD_ID  \n" +
                        "                                AND R.ADJUSTMENTDATE <= ?) CircInventory ";
            }

            // Plant specific packing sequence
            sqlStatement += " ,(SELECT PPS.PACKINGSEQUENCE FROM PLANTPRODUCTSETTINGS PPS WHERE PPS.PRODUCT_ID = PLPDP.PRODUCT_ID AND PPS.PLANT_ID = ?) PACKINGPRODUCTSEQUENCE ";

            sqlStatement += " FROM STANDARDDELIVERY A," +
                    "STANDARDDELIVERYLINE B, " +
                    "DISTRIBUTIONPOINT E, " +
                    "PRODUCTLISTPERDISTRIBPOINT PLPDP, DEPARTMENT D, PRODUCTLISTPERCUSTOMER " +
                    "    PLPC ";

            sqlStatement += " WHERE A.DISTRIBUTIONPOINT_ID = ? and A.DISTRIBUTIONPOINT_ID = E.DISTRIBUTIONPOINT_ID AND E.DEPARTMENT_ID = D.DEPARTMENT_ID ";

            String aditWhere = " and A.STANDARDDELIVERY_ID = B.STANDARDDELIVERY_ID " +
                    " and B.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and " +
                    "NOT EXISTS (SELECT DELIVERYVARIATIONS_ID FROM DELIVERYVARIATIONS F WHERE F.DISTRIBUTIONPOINT_ID = A.DISTRIBUTIONPOINT_ID and F.PRODUCT_ID = PLPDP.PRODUCT_ID and F.SIZEDEFINITION_ID = PLPDP.SIZEDEFINITION_ID and F.FINISHINGMETHOD_ID = PLPDP.FINISHINGMETHOD_ID and nvl(F.PACKINGNOTE_ID, 0) = 0 and F.ORIGIN = 3 AND F.PROCESSED = 'N' and F.DELIVERYDATE = ? ) " +
                    "and exists(select 1" +
                    "           from product " +
                    "           p," +
                    "                productgroup       pg," +
                    "                customeractivities ca" +
                    "          where p.product_id = plpdp.product_id" +
                    "            and p.productgroup_id = pg.productgroup_id" +
                    "            and ca.customer_id = d.customer_id" +
                    "            and e.department_id = d.department_id" +
                    "            and ca.processbusinessunit_id = ?" +
                    "            and p.productgroup_id = pg.productgroup_id" +
                    "            and ca.activity_id = pg.activity_id) ";

            // A sequence of 0 means all sequences. The parameter is then neither added to the SQL
            // nor bound.
            if (sequence != 0) {
                // This is appended before aditWhere, so its bind comes before the variation date
                // and the business unit.
                sqlStatement += " AND A.SEQUENCENUMBER = ? ";
            }

            // The TM3 filter is added only when a reason code is given. excludeTM3 then decides
            // whether TM3 products are dropped or are the only ones kept.
            if (reasonCode != null) {
                // Filter out, or select only, the TM3 products
                if (excludeTM3) {
                    aditWhere += " AND (SELECT P.TYPEOFMERCHANDISE FROM PRODUCT P WHERE P.PRODUCT_ID = PLPDP.PRODUCT_ID) <> ? ";
                } else {
                    aditWhere += " AND (SELECT P.TYPEOFMERCHANDISE FROM PRODUCT P WHERE P.PRODUCT_ID = PLPDP.PRODUCT_ID) = ? ";
                }
            }

            sqlStatement += aditWhere;

            sqlStatement += "   and PLPC.Customer_Id = D.CUSTOMER_ID" +
                    "    and PLPC.Product_Id = PLPDP.Product_Id" +
                    "    and (PLPC.Sizedefinition_Id = PLPDP.Sizedefinition_Id \n" +
                    "         OR \n" +
                    "        (PLPC.Sizedefinition_Id = ? AND NOT EXISTS (SELECT 1 FROM productlistpercustomer plpc2 WHERE plpc2.customer_id = d.customer_id \n" +
                    "                                                    AND plpc2.product_id = PLPDP.product_id AND plpc2.sizedefinition_id = plpdp.sizedefinition_id \n" +
                    "                                                    AND plpc2.finishingmethod_id = PLPDP.Finishingmethod_Id \n" +
                    "                                                    AND PLPC2.Dateactive <= ? AND PLPC2.Dateinactive >= ? \n" +
                    ((plpcToBeSkipped != -1) ? "                                                    AND PLPC.Bm4allowsales " + ((plpcToBeSkipped == 0) ? " <> " : " = ") + " ? \n" : "") +
                    "                                                    ) \n" +
                    "        ) \n" +
                    "      ) \n" +
                    "   and PLPC.FINISHINGMETHOD_ID = PLPDP.Finishingmethod_Id" +
                    "    AND PLPC.Dateactive <= ?" +
                    "    and PLPC.Dateinactive >= ?" +
                    (plpcToBeSkipped != -1 ? ((plpcToBeSkipped == 0) ? "   and PLPC.Bm4allowsales <> ?" : "   and PLPC.Bm4allowsales = ?") : "");

            stmt = con.prepareStatement(sqlStatement);

            // Bind order must follow the order in which the clauses were appended to the SQL:
            // avg-qty dates, RQA date, plant, distribution point, sequence, variation date,
            // business unit, TM3, size star and PLPC dates. Adding or moving a clause without
            // moving its bind shifts every later index.
            int idx = 1;
            if (calculateAvgQty) {
                stmt.setDate(idx++, date);
                stmt.setDate(idx++, date);
                stmt.setDate(idx++, date);
                stmt.setDate(idx++, date);
            }
            if (addRQA) {
                stmt.setDate(idx++, date);
            }
            stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(idx++, distributionpoint_id);

            if (sequence != 0) {
                stmt.setInt(idx++, sequence);
            }

            stmt.setDate(idx++, date);
            stmt.setLong(idx++, businessunit_id);

            if (reasonCode != null) {
                // Type of merchandise TM3
                stmt.setInt(idx++, 3);
            }

            stmt.setLong(idx++, pdSizeDefinition.getSizeStarID());

            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            if (plpcToBeSkipped != -1) {
                stmt.setInt(idx++, 1);
            }
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            if (plpcToBeSkipped != -1) {
                stmt.setInt(idx++, 1);
            }

            rs = stmt.executeQuery();

            // The list is created only after the query succeeds. If handle(e) returns instead of
            // throwing, the caller receives null.
            resultArrayList = new ArrayList();

            //Loop over all standard delivery records of this customer.
            StandardDelivery sd = new StandardDelivery();
            while (rs.next()) {
                // Get the PRIMARY KEY from the STANDARD.
                idx = 1;
                // Rows are grouped by STANDARDDELIVERY_ID. A new StandardDelivery is started only
                // when the id changes, so rows with the same id must arrive together. With no
                // ORDER BY this relies on the row order the database returns.
                if (rs.getLong(idx) != id) {
                    id = rs.getLong(idx++);
                    StandardDelivery sd1 = new StandardDelivery(id);
                    sd = sd1;
                    resultArrayList.add(sd);
                } else {
                    // Skip the id column so the index points at STANDARDDELIVERYLINE_ID in both
                    // branches.
                    idx++;
                }

                // Set product and other information fro the resulting ResultSet.
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(idx++));
                genericLoad(sdl);
                genericLoadInfo(sdl.getProductListPerDistrPoint().getSizeDefinition());
                // Column 3 is the product size sequence number from the scalar subquery. It is
                // stored as the active week.
                sdl.setDateActiveWeek(rs.getInt(idx++));
                if (calculateAvgQty) {
                    int delQty = rs.getInt(idx++);
                    int nrDeliv = rs.getInt(idx++);
                    if (nrDeliv > 0) {
                        // Integer division of 24 weeks of delivered quantity by the number of
                        // distinct delivery days. For example 250 over 12 days gives 20. The
                        // setting is skipped when there were no deliveries, which avoids division
                        // by zero.
                        sdl.setNoShifts(delQty / nrDeliv);
                    }
                }

                if (addRQA) {
                    // sets rental quantity adjustment
                    sdl.setRqaDTO(rs.getInt(idx++));
                }

                sd.addStandardDeliveryLine(sdl);

                // Set the plant specific packing sequence
                int plantSpecificProductSequence = rs.getInt(idx++);
                // getInt returns 0 for NULL, so wasNull is needed to tell "no plant setting" apart
                // from a real sequence of 0. The product keeps its own sequence unless the plant
                // has one.
                boolean existsPlantSpecificProductSequence = !rs.wasNull();
                if (existsPlantSpecificProductSequence) {
                    sdl.getProductListPerDistrPoint().getProduct().setPackingSequence(plantSpecificProductSequence);
                }
            }
        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }

        return (resultArrayList);
    }

    @Override
    public ArrayList getAllSequences(long distributionpoint_id) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList sequences = null;
        String sqlStatement = null;

        try {
            sqlStatement = "SELECT SEQUENCENUMBER FROM STANDARDDELIVERY WHERE DISTRIBUTIONPOINT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, distributionpoint_id);

            rs = stmt.executeQuery();

            // The fetch size is used only as an initial capacity hint.
            sequences = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                // Sequence numbers are read as bytes. Values outside -128..127 would not fit into
                // a byte.
                byte seq = rs.getByte(1);
                sequences.add(Byte.valueOf(seq));
            }
        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return (sequences);
    }
}
