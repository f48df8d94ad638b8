package obvatia.dal.delivery;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductConversionCPL;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WebOrderLine;
import obvatia.bl.session.AppServer;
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
public class PDDeliveryVariations extends PersistenceDelegate<DeliveryVariations> implements IPDDeliveryVariations {

    /**
     * Reads the SHOWDELVARBILLINGMETHOD setting; only a value of 1 turns it on, and any failure to
     * read it is logged and treated as off.
     */
    private boolean isShowDelVarBillingMethodSystemSetting() {
        boolean isShowDelVarBillingMethod = false;
        try {
            isShowDelVarBillingMethod = (AppServer.getIntSettingValue("SHOWDELVARBILLINGMETHOD") == 1);
        } catch (Exception e) {
            isShowDelVarBillingMethod = false;

            ExceptionHandlerServer.handleWithLogOnly((e),"");
        }
        return isShowDelVarBillingMethod;
    }


    /**
     * Reads WEEKAVGCALCPER. If the setting cannot be read, the failure is logged and 0 is
     * returned, so callers must cope with a zero divisor or multiplier.
     */
    private int getWeekAvgQtyPerDaySystemSetting() {

        int weekAvgQtyPerDay = 0;
        try {
            weekAvgQtyPerDay = AppServer.getIntSettingValue("WEEKAVGCALCPER");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly((e),"");
        }
        return weekAvgQtyPerDay;
    }

    /**
     * Reports whether the SCRUTINY module is present. loadInfo calls this twice and relies on both
     * calls agreeing, because the answer decides both the bind positions and the result column
     * positions.
     */
    private boolean hasScrutiny() {
        boolean hasScrutiny = false;
        try {
            hasScrutiny = AppServer.getInstance().hasModule("SCRUTINY");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly((ex),"Error");
        }
        return hasScrutiny;
    }

    /**
     * Get all DeliveryVariations with a Packing note.<br>
     *
     * @param sc A SelectionCriteria to exactly define what should the query return
     * @return An ArrayList of all DeliveryVariations that are connected through a Packing note.
     * @throws ServerArchipelException When the query fails
     */
    @Override
    public ArrayList getAllWithPackingNote(SelectionCriteria sc) throws ServerArchipelException {

        // The statement runs on the connection of the current transaction and is not closed here.
        // The FOR UPDATE locks therefore last until that transaction commits or rolls back.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long pnid = 0;
        long cnid = 0;
        try {
            String sqlStatement = "SELECT DELIVERYVARIATIONS_ID, PACKINGNOTE_ID, DISTRIBUTIONPOINT_ID,"
                    + " PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVERYDATE, ORIGIN, AMOUNT,"
                    + " FIXEDAMOUNT, REFERENCE, PROCESSED, CAUSENOTE_ID, UPDATERENTQTY, ADJUSTMENTREASON_ID,"
                    + " SYSTEMUSER_ID, TIMESTAMP, SOILCOUNTSUBTYPE, DELIVERYSCHEME_ID, PLANTDEPARTMENT_ID, OLDPLANTDEPARTMENT_ID, ENDDATE,"
                    + " REASONCODE_ID, CHARGESTARTDATE, SOILCOUNTDATE,"
                    + " SCRUTINYSTATUS, ADDTOEXISTINGPN, WEBORDERLINE_ID "
                    + " FROM DELIVERYVARIATIONS ";

            // With no where clause, every delivery variation row is selected and locked.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" where " + sqlWhere);
            // lock the selected rows until the surrounding transaction ends
            sqlStatement = sqlStatement + " FOR UPDATE ";

            // Variables are bound only when a where clause was added, because the statement has no
            // placeholders otherwise.
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null)
                doBindVariables(stmt, sc);

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                // Columns are read by position, so this sequence must follow the SELECT list
                // exactly. Adding or reordering a column means changing both places.
                int idx = 1;
                long id = rs.getLong(idx++);
                DeliveryVariations dv = new DeliveryVariations();
                dv.setID(id);
                pnid = rs.getLong(idx++);
                // A packing note id of 0 is treated the same as NULL, so no PackingNote is
                // attached.
                if (!rs.wasNull() && pnid != 0)
                    dv.setPackingNote(new PackingNote(pnid));
                else
                    dv.setPackingNote(null);
                dv.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                Product product = new Product(rs.getLong(idx++));
                // Product, size and finishing method are always created, even when their column is
                // NULL (getLong gives 0), and each is then loaded.
                genericLoadInfo(product);
                dv.setProduct(product);
                SizeDefinition size = new SizeDefinition(rs.getLong(idx++));
                genericLoadInfo(size);
                dv.setSizeDefinition(size);
                FinishingMethod fin = new FinishingMethod(rs.getLong(idx++));
                genericLoadInfo(fin);
                dv.setFinishingMethod(fin);
                dv.setDeliveryDate(rs.getDate(idx++));
                dv.setOrigin(rs.getInt(idx++));
                dv.setAmount(rs.getInt(idx++));
                // These "Y" checks call equals on the column value, so FIXEDAMOUNT, PROCESSED and
                // UPDATERENTQTY are expected to be non-null.
                dv.setFixedAmount((rs.getString(idx++)).equals("Y"));
                dv.setReference(rs.getString(idx++));
                dv.setProcessed((rs.getString(idx++)).equals("Y"));
                cnid = rs.getLong(idx++);
                // As with the packing note, a cause note id of 0 counts as no cause note.
                if (!rs.wasNull() && cnid != 0)
                    dv.setCauseNote(new PackingNote(cnid));
                else
                    dv.setCauseNote(null);
                dv.setUpdateRentQty((rs.getString(idx++)).equals("Y"));
                long id15 = rs.getLong(idx++);
                if (rs.wasNull())
                    dv.setAdjustmentReason(null);
                else
                    dv.setAdjustmentReason(new ReasonCode(id15));

                dv.setSystemUserID(rs.getLong(idx++));
                dv.setTimestamp(rs.getTimestamp(idx++));
                dv.setSoilCountSubType(rs.getInt(idx++));
                long idScheme = rs.getLong(idx++);
                // With a NULL scheme, no DeliveryScheme is set here, so the object keeps whatever
                // its default is. The same holds for the reason code and the web order line below.
                if (!rs.wasNull())
                    dv.setDeliveryScheme(new DeliveryScheme(idScheme));
                long idPlantDepartment = rs.getLong(idx++);

                if (rs.wasNull())
                    dv.setPlantDepartment(null);
                else
                    dv.setPlantDepartment(new PlantDepartment(idPlantDepartment));
                long idOldPlantDepartment = rs.getLong(idx++);
                if (rs.wasNull())
                    dv.setOldPlantDepartment(null);
                else
                    dv.setOldPlantDepartment(new PlantDepartment(idOldPlantDepartment));
                dv.setEndDate(rs.getDate(idx++));


                long reasonCodeId = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    dv.setReasonCode(new ReasonCode(reasonCodeId));
                }
                dv.setChargeStartDate(rs.getDate(idx++));
                dv.setSoilCountDate(rs.getDate(idx++));

                dv.setScrutinyStatus(rs.getInt(idx++));

                // This is written as "Y".equals, so a NULL ADDTOEXISTINGPN reads as false.
                dv.setAddToExistingPN("Y".equals(rs.getString(idx++)));

                // The row id variable is reused here to hold the web order line id. It has already
                // been stored on dv.
                id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    dv.setWebOrderLine(new WebOrderLine(id));
                }

                al.add(dv);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Loads and locks the delivery variations whose packing note belongs to the given bulk packing
     * note, with origin 0 and the status found under code "PN"/"40". Plant department and end date
     * are not selected here, so they stay unset.
     */
    @Override
    public ArrayList getAllWithBulkPackingNote(long bulkPackingNoteID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long pnid = 0;
        long cnid = 0;

        try {
            String sqlStatement = "SELECT DELIVERYVARIATIONS_ID, dv.PACKINGNOTE_ID, dv.DISTRIBUTIONPOINT_ID, PRODUCT_ID, "
                    +" SIZEDEFINITION_ID, FINISHINGMETHOD_ID, dv.DELIVERYDATE, dv.ORIGIN, AMOUNT, FIXEDAMOUNT, "
                    +" REFERENCE, PROCESSED, CAUSENOTE_ID, UPDATERENTQTY, ADJUSTMENTREASON_ID, dv.SYSTEMUSER_ID, dv.TIMESTAMP, dv.soilcountsubtype, dv.DELIVERYSCHEME_ID, "
		            + " DV.REASONCODE_ID, DV.CHARGESTARTDATE, DV.SOILCOUNTDATE, DV.SCRUTINYSTATUS, DV.ADDTOEXISTINGPN, DV.WEBORDERLINE_ID "
                    + " FROM DELIVERYVARIATIONS dv , PACKINGNOTE pn "
                    +" WHERE dv.PACKINGNOTE_ID = PN.PACKINGNOTE_ID AND  "
                    +" \t  \t\tpn.ORIGIN = ? AND        pn.STATUS_ID = ? AND "
                    +" \t\t  \tpn.BULKPACKINGNOTE_ID = ? "
                    +" FOR UPDATE";

            stmt = con.prepareStatement(sqlStatement);

            // Parameter 1 is the packing note origin, 2 is the status id and 3 is the bulk packing
            // note id, in the same order as the placeholders.
            stmt.setInt(1,0);

            stmt.setLong(2, AppServer.getInstance().getStatusID("PN", "40", getSession().getLocale()));

            stmt.setLong(3,bulkPackingNoteID);

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                // Same positional mapping as in getAllWithPackingNote, but without the plant
                // department and end date columns. From DELIVERYSCHEME_ID onward the indexes
                // therefore differ between the two methods.
                int idx = 1;
                long id = rs.getLong(idx++);
                DeliveryVariations dv = new DeliveryVariations();
                dv.setID(id);
                pnid = rs.getLong(idx++);
                if (!rs.wasNull() && pnid != 0)
                    dv.setPackingNote(new PackingNote(pnid));
                else
                    dv.setPackingNote(null);
                dv.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                Product product = new Product(rs.getLong(idx++));
                genericLoadInfo(product);
                dv.setProduct(product);
                SizeDefinition size = new SizeDefinition(rs.getLong(idx++));
                genericLoadInfo(size);
                dv.setSizeDefinition(size);
                FinishingMethod fin = new FinishingMethod(rs.getLong(idx++));
                genericLoadInfo(fin);
                dv.setFinishingMethod(fin);
                dv.setDeliveryDate(rs.getDate(idx++));
                dv.setOrigin(rs.getInt(idx++));
                dv.setAmount(rs.getInt(idx++));
                dv.setFixedAmount((rs.getString(idx++)).equals("Y"));
                dv.setReference(rs.getString(idx++));
                dv.setProcessed((rs.getString(idx++)).equals("Y"));
                cnid = rs.getLong(idx++);
                if (!rs.wasNull() && cnid != 0)
                    dv.setCauseNote(new PackingNote(cnid));
                else
                    dv.setCauseNote(null);
                dv.setUpdateRentQty((rs.getString(idx++)).equals("Y"));
                long id15 = rs.getLong(idx++);
                if (rs.wasNull())
                    dv.setAdjustmentReason(null);
                else
                    dv.setAdjustmentReason(new ReasonCode(id15));

                dv.setSystemUserID(rs.getLong(idx++));
                dv.setTimestamp(rs.getTimestamp(idx++));
                dv.setSoilCountSubType(rs.getInt(idx++));
                long idScheme = rs.getLong(idx++);
                if (!rs.wasNull())
                    dv.setDeliveryScheme(new DeliveryScheme(idScheme));
                long reasonCodeId = rs.getLong(idx++);

                if (!rs.wasNull()) {
                    dv.setReasonCode(new ReasonCode(reasonCodeId));
                }
                dv.setChargeStartDate(rs.getDate(idx++));
                dv.setSoilCountDate(rs.getDate(idx++));
                dv.setScrutinyStatus(rs.getInt(idx++));
                dv.setAddToExistingPN("Y".equals(rs.getString(idx++)));

                id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    dv.setWebOrderLine(new WebOrderLine(id));
                }

                al.add(dv);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;

    }


    /**
     * Load a Delivery Variation from the database given a prepared statement executing the query
     * driven by the id of the Delivery Variation.<br>
     *
     * @param stmt       A PreparedStatement that queries for a Delivery Variation
     * @param dv         The Delivery Variation to load the content from the Database onto as an empty Object
     * @throws Exception All exceptions causing the loading of the Delivery Variation to fail
     * @deprecated use loadInfo(stmt, dv, true) instead
     */
    @Override
    @Deprecated
    public void loadInfo(PreparedStatement stmt, DeliveryVariations dv) throws Exception {
        // Always calculates the average, so the statement must supply the delivered quantity and
        // delivery count columns.
        loadInfo(stmt, dv, true);
    }

    /**
     * Load a Delivery Variation from the database given a prepared statement executing the query
     * driven by the id of the Delivery Variation.<br>
     *
     * @param stmt       A PreparedStatement that queries for a Delivery Variation
     * @param dv         The Delivery Variation to load the content from the Database onto as an empty Object
     * @param calculateAvgQty Specify whether or not the calculation of the "avgDeliveredQty" needs
     *                        to be done
     * @throws Exception All exceptions causing the loading of the Delivery Variation to fail
     */
    public void loadInfo(PreparedStatement stmt, DeliveryVariations dv, boolean calculateAvgQty) throws Exception {
        // Bind order: when scrutiny is present, the status id found under "PN"/"30" and the day
        // count come first, and the delivery variation id comes last. The statement's placeholders
        // must match this.
        ResultSet rs = null;
        try {
            int index = 1;
            if (hasScrutiny()) {
                long statusPNProcessed = AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale());
                stmt.setLong(index++, statusPNProcessed);
                // The setting counts weeks, so it is converted to days. For example, a setting of
                // 4 binds 28.
                stmt.setLong(index++, 7L * getWeekAvgQtyPerDaySystemSetting());
            }
            stmt.setLong(index++, dv.getID());

            rs = stmt.executeQuery();
            // If the first query returns no row, reload supplies the result set that is read from
            // here on.
            if (!rs.next()) {
                rs = reload(stmt, dv);
            }
            // Columns 2 to 19 are at fixed positions. From column 20 onward, positions shift
            // depending on calculateAvgQty and hasScrutiny.
            long idProduct = rs.getLong(2);
            if (rs.wasNull())
                dv.setProduct(null);
            else
                dv.setProduct(new Product(idProduct));
            dv.setDeliveryDate(rs.getDate(3));
            dv.setOrigin(rs.getInt(4));
            dv.setAmount(rs.getInt(5));
            long idFinishingMethod = rs.getLong(6);
            if (rs.wasNull())
                dv.setFinishingMethod(null);
            else
                dv.setFinishingMethod(new FinishingMethod(idFinishingMethod));
            // A NULL FIXEDAMOUNT or PROCESSED would fail on equals, so these columns are expected
            // to be filled.
            dv.setFixedAmount((rs.getString(7)).equals("Y"));
            long idDistributionPoint = rs.getLong(8);
            if (rs.wasNull())
                dv.setDistributionPoint(null);
            else
                dv.setDistributionPoint(new DistributionPoint(idDistributionPoint));
            long idPackingNote = rs.getLong(9);
            if (rs.wasNull())
                dv.setPackingNote(null);
            else
                dv.setPackingNote(new PackingNote(idPackingNote));
            long idSizeDefinition = rs.getLong(10);
            if (rs.wasNull())
                dv.setSizeDefinition(null);
            else
                dv.setSizeDefinition(new ProductSize(idSizeDefinition));
            dv.setReference(rs.getString(11));
            dv.setProcessed((rs.getString(12)).equals("Y"));
            long id = rs.getLong(13);
            if (rs.wasNull())
                dv.setCauseNote(null);
            else
                dv.setCauseNote(new PackingNote(id));
            dv.setUpdateRentQty((rs.getString(14)).equals("Y"));
            long id15 = rs.getLong(15);
            if (rs.wasNull())
                dv.setAdjustmentReason(null);
            else
                dv.setAdjustmentReason(new ReasonCode(id15));
            dv.setSystemUserID(rs.getLong(16));
            dv.setTimestamp(rs.getTimestamp(17));
            dv.setEndDate(rs.getDate(18));
            dv.setSoilCountSubType(rs.getInt(19));
            int idx = 20;
            long idDelivScheme = rs.getLong(idx++);
            if (rs.wasNull()) {
                dv.setDeliveryScheme(null);
            } else {
                dv.setDeliveryScheme(new DeliveryScheme(idDelivScheme));
            }


            dv.setAddToExistingPN("Y".equals(rs.getString(idx++)));


            long idWebOrderLine = rs.getLong(idx++);
            if (rs.wasNull()) {
                dv.setWebOrderLine(null);
            } else {
                dv.setWebOrderLine(new WebOrderLine(idWebOrderLine));
            }

            // The two quantity columns are consumed only when the flag is set. The statement must
            // include them exactly in that case, or every later column is read one position off.
            if (calculateAvgQty) {
                int delQty = rs.getInt(idx++);
                int nrDeliv = rs.getInt(idx++);
                // With zero or negative deliveries, the average is left unset rather than divided.
                // Integer division truncates: 10 delivered over 4 deliveries gives 2.
                if (nrDeliv > 0) {
                    dv.setAvgDeliveredQty(delQty / nrDeliv);
                }
            }

            // These three scrutiny columns exist only when the module is present, and they come
            // before the stock count columns.
            if (hasScrutiny()) {
                dv.setScrutinyStatus(rs.getInt(idx++));
                dv.setPermanentCircInv(rs.getInt(idx++));
                // The summed quantity is divided by the week setting and rounded. For example,
                // 45.0 over 4 weeks gives 11.25, stored as 11.
                dv.setAverageLastXWeeks((int) Math.round(rs.getDouble(idx++) / getWeekAvgQtyPerDaySystemSetting()));
            }
            // stocklevel count
            dv.setCountSequence(rs.getShort(idx++));
            dv.setStockCountQty(rs.getInt(idx++));
            dv.setNormStockLevel(rs.getInt(idx++));
            dv.setStockCountDate(rs.getDate(idx++));
            long idPlantDepartment = rs.getLong(idx++);

            if (rs.wasNull())
                dv.setPlantDepartment(null);
            else
                dv.setPlantDepartment(new PlantDepartment(idPlantDepartment));

            long idOldPlantDepartment = rs.getLong(idx++);
            if (rs.wasNull())
                dv.setOldPlantDepartment(null);
            else
                dv.setOldPlantDepartment(new PlantDepartment(idOldPlantDepartment));


            long reasonCodeId = rs.getLong(idx++);
            if (!rs.wasNull()) {
                dv.setReasonCode(new ReasonCode(reasonCodeId));
            }

            dv.setChargeStartDate(rs.getDate(idx++));
            dv.setSoilCountDate(rs.getDate(idx++));

            // The id variable is reused here for the product conversion, and then for the
            // cleanroom batch below.
            id = rs.getLong(idx++);
            if (!rs.wasNull())
				dv.setProductConversionCPL(new ProductConversionCPL(id));

            id = rs.getLong(idx++);
            if (!rs.wasNull()) {
                dv.setCleanroomBatch(new CleanroomBatch(id));
            }
            
        } finally {
            // Only the result set is closed here. The statement belongs to the caller.
            if (rs != null) {
                rs.close();
            }
        }
    }
}
