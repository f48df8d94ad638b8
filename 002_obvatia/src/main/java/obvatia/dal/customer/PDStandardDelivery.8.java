package obvatia.dal.customer;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDStandardDelivery extends
PersistenceDelegate<StandardDelivery> implements IPDStandardDelivery {

    private IPDSizeDefinition pdSizeDefinition;

    @Override
    public int getAmountStandardDelivery(long distributionPointID, Date date,
            long productID, long sizeID, long finishingMethodID) throws ServerArchipelException
            {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs=null;
        int amount = 0;
        // The query matches the amount for the weekday of the given date.
        int day_id = ABSUtil.getABSDayOfWeek(date);
        String sqlStatement =
                "select  sum(SVA.Amount) " +
                        "from standarddeliveryamount SVA, standarddeliveryline SVL, standarddelivery SV,PRODUCTLISTPERDISTRIBPOINT pd " +
                        "where SV.distributionpoint_id = ? " +
                        "  and SVA.Day_Id = ? " +
                        "AND PD.DISTRIBUTIONPOINT_ID = SV.distributionpoint_id " +
                        "and svl.Productlistperdistribpoint_Id = PD.PRODUCTLISTPERDISTRIBPOINT_ID " +
                        "and SVA.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID " +
                        "and SVL.STANDARDDELIVERY_ID = SV.STANDARDDELIVERY_ID " +
                        "and PD.PRODUCT_ID =? " +
                        "and pd.Sizedefinition_Id =? " +
                        "and PD.FINISHINGMETHOD_ID =? " +

                        // and not exists of a packing note with the same
                        // product+sizedef+finishingmethod & deliverydate
                        "and not exists (select /*+ index(PN XIE13PACKINGNOTE) index(PNL XAK2PACKINGNOTELINE) */ 1 from packingnote PN,Packingnoteline PNL " +
                        "                 where PNL.Product_Id = PD.PRODUCT_ID " +
                        "                 and PNL.STANDARDAMOUNT > 0 " +
                        "                 AND pnl.Sizedefinition_Id = pd.Sizedefinition_Id " +
                        "                 AND PNL.FINISHINGMETHOD_ID = PD.FINISHINGMETHOD_ID " +
                        "                 and PNL.Packingnote_Id = PN.Packingnote_Id " +
                        "                 and PN.Deliverydate between ? and ? " +
                        "                 and PN.Distributionpoint_Id = SV.Distributionpoint_Id " +
                "                 ) ";
        try {
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++,distributionPointID);
            stmt.setInt(index++,day_id);
            stmt.setLong(index++,productID);
            stmt.setLong(index++,sizeID);
            stmt.setLong(index++,finishingMethodID);

            // Alle packing notes van die afgelope 12 maande ingesluit
            stmt.setDate(index++, ABSUtil.getDatePlusYears(date, -1));
            stmt.setDate(index++, date);

            rs = stmt.executeQuery();
            // A sum over no rows is SQL NULL, which getInt returns as 0, so no match and a zero
            // total look the same to callers.
            if (rs.next()) {
                amount = rs.getInt(1);
                if (amount == 0){
                    return amount;

                }
            }

        }
        catch (Exception ex) {
            // On failure the amount stays 0 unless the handler throws.
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(rs,stmt);
        }
        return amount;
            }

    /**
     * updateStandardDeliveryPlantDepartmentForCustomer(long custID, long plantDepartmentID)
     *         Zet de plantDepartment_ID van alle S.V. van de klant op de gegeven waarde (leeg bij -1).
     */
    @Override
    public void updateStandardDeliveryPlantDepartmentForCustomer(long custID,
            long plantDepartmentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        String sqlStatement =
                " update STANDARDDELIVERY " +
                        " set plantDepartment_ID = ? , " +
                        " systemUser_ID = ? , " +
                        " timestamp = ? " +
                        " where STANDARDDELIVERY_ID in " +
                        " (SELECT distinct STANDARDDELIVERY_ID " +
                        " from STANDARDDELIVERY, DISTRIBUTIONPOINT, DEPARTMENT " +
                        " where STANDARDDELIVERY.distributionpoint_id = " +
                        " DISTRIBUTIONPOINT.distributionpoint_id " +
                        " and DISTRIBUTIONPOINT.department_id = DEPARTMENT.department_id " +
                " and DEPARTMENT.customer_id = ?) ";

        int index =1;
        try {
            stmt = con.prepareStatement(sqlStatement);
            // -1 means the plant department is cleared to NULL for every standard delivery of the
            // customer.
            if (plantDepartmentID !=-1){
                stmt.setLong(index,plantDepartmentID);
            }
            else
            {
                stmt.setNull(index,Types.INTEGER);
            }
            index++;



            // Every update stamps the session user and the current time.
            stmt.setLong(index++,getSysUserID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(index++,custID);

            stmt.executeUpdate();
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(stmt);
        }

    }

    /* (non-Javadoc)
     * @see obvatia.dal.customer.IPDStandardDelivery#getInfoForLog(long)
     */
    @Override
    public ArrayList getInfoForLog(long stdDeliveryID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        String sqlStatement =
                "SELECT dep.departmentnumber, dp.distributionpointnumber\n" +
                        "  FROM standarddelivery sd, distributionpoint dp, department dep\n" +
                        " WHERE sd.distributionpoint_id = dp.distributionpoint_id\n" +
                        "   AND dp.department_id = dep.department_id\n" +
                        "   AND sd.standarddelivery_id = ?";
        int index = 1;
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++,stdDeliveryID);
            rs = stmt.executeQuery();
            // The list holds department number then distribution point number; it stays null when
            // the standard delivery is not found.
            if (rs.next())
            {
                index = 1;
                al = new ArrayList();
                al.add(Long.valueOf(rs.getLong(index++)));
                al.add(Long.valueOf(rs.getLong(index++)));
            }
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(stmt);
        }
        return al;
    }
    
    private boolean hasLoadOptimiser()
    {
        boolean hasLoadOptimiser = false;
        try {
            // Any failure to look up the module counts as not having it.
            hasLoadOptimiser =  AppServer.getInstance().hasModule("LOADOPTIMIZER");
        } catch (Exception ex)
        {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Cannot create DeliverySchemeProcedures");
        }
        return hasLoadOptimiser;
    }

    /** {@inheritDoc} */
    @Override
    public PersistentObject getDeliveryStandardforPLPD(long plpd_id) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StandardDelivery sd = null;

        String sqlStatement = null;

        try{
            // Several lines may share one PLPD; only the first row read is used, and which one
            // that is is not fixed by the query.
            sqlStatement = "SELECT SD.STANDARDDELIVERY_ID, SD.CORRECTOVERDELIVERIES, SD.CORRECTSHORTAGES " +
                    " FROM STANDARDDELIVERY SD, STANDARDDELIVERYLINE SDL " +
                    " WHERE SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID " +
                    " AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpd_id);

            rs = stmt.executeQuery();
            int i = 1;

            if (rs.next()){
                sd = new StandardDelivery(rs.getLong(i++));
                // Only an exact "Y" means true; any other value is false.
                sd.setCorrectOverDeliveries(rs.getString(i++).equals("Y")?true:false);
                sd.setCorrectShortages(rs.getString(i++).equals("Y")?true:false);
            }

        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }
        finally{
            DbUtils.close(rs,stmt);
        }

        return sd;
    }

    /**
     * Only standard deliveries of a customer whose own allowrecalcplanneddata is 0 are switched
     * off; rows already at 0 are left alone so their user and timestamp stay unchanged.
     */
    @Override
    public void updateSDForPlannedData(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try{
            String sqlStatement = "update standarddelivery sd\n" +
                    "   set sd.allowrecalcplanneddata = 0,\n" +
                    "       sd.systemuser_id          = ?,\n" +
                    "       sd.timestamp              = ?\n" +
                    " where sd.allowrecalcplanneddata <> 0\n" +
                    "   and sd.distributionpoint_id in\n" +
                    "       (select dp.distributionpoint_id\n" +
                    "          from distributionpoint dp, \n" +
                    "               department dep, \n" +
                    "               customer c\n" +
                    "         where dp.department_id = dep.department_id\n" +
                    "           and dep.customer_id = c.customer_id\n" +
                    "           and c.customer_id = ?\n" +
                    "           and c.allowrecalcplanneddata = 0)";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, customerID);
            stmt.executeUpdate();

        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        finally
        {
            DbUtils.close(stmt);
        }

    }


    @Override
    public ArrayList<StandardDelivery> retrieveAllDeliveryStandards(	long distributionpoint_id,
            Date date,
            long businessunit_id,
            boolean excludeTM3,
            int plpcToBeSkipped,
            ReasonCode reasonCode,
            boolean addRQA)
                    throws ServerArchipelException{

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<StandardDelivery> result = null;

        String sqlStatement = null;
        long id = 0;
        // All descriptions in the result use the session's current language.
        long languageID = this.getSession().getCurrentLanguage().getID();
        boolean calculateAvgQty = false;

        try{
            // When the setting cannot be read the average columns are left out of both the select
            // list and the bindings.
            calculateAvgQty = AppServer.getBooleanSettingValue("SHOWAVGDELQTY");
        } catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        try{
            sqlStatement = "select A.STANDARDDELIVERY_ID,\r\n" +
"B.STANDARDDELIVERYLINE_ID,\r\n" +
"B.DATEACTIVE,\r\n" +
"B.DATEINACTIVE,\r\n" +
"PS.SEQUENCENUMBER,\r\n";
            if (calculateAvgQty)
            {
                // Both subqueries look back 24 * 7 = 168 days from the given date. Their four date
                // placeholders come before all others and are bound first.
                sqlStatement = sqlStatement +
                        " (select /*+ index(a XSPEEDDELIVERYHISTORY) */ sum(a.amountdelivered)"
                        + "           from deliveryhistory a"
                        + "          where a.distributionpoint_link_id = PLPDP.DISTRIBUTIONPOINT_ID"
                        + "            and a.deliverydate >= ? - 24 * 7"
                        + "            and a.deliverydate <= ?"
                        + "            and a.product_link_id = PLPDP.Product_Id"
                        + "            and a.sizedefinition_link_id = PLPDP.Sizedefinition_Id"
                        + "            and a.finishingmethod_id = PLPDP.Finishingmethod_Id) delQty,"
                        + "        (select count(distinct b.deliverydate)"
                        + "           from deliveryhistory b"
                        + "          where b.distributionpoint_link_id = plpdp.DISTRIBUTIONPOINT_ID"
                        + "            and b.deliverydate >= ? - 24 * 7"
                        + "            and b.deliverydate <= ?) noDeliveries, ";
            }

            if (addRQA)
                sqlStatement = sqlStatement + "f_get_rqa_forRelLoanBilling(b.productlistpercustomer_id, ?) CIRCINVENTORY,";
            sqlStatement = sqlStatement + 
                    "       B.PRODUCTLISTPERCUSTOMER_ID,\r\n" +
                    "       PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID,\r\n" +
                    "       PLPDP.PRODUCT_ID,\r\n" +
                    "       P.CODE,\r\n" +
                    "       PD.Description as PRODDESC,\r\n" +
                    "       (select PPS.PACKINGSEQUENCE\r\n" +
                    "          from PLANTPRODUCTSETTINGS PPS\r\n" +
                    "          where PPS.PRODUCT_ID = P.PRODUCT_ID\r\n" +
                    "          and PPS.PLANT_ID = ?) PACKINGPRODUCTSEQUENCE,\r\n" +
                    "       SD.SIZEDEFINITION_ID,\r\n" +
                    "         sd.code SIZECODE,\r\n" +
                    "       (select DESCRIPTION\r\n" +
                    "          from SIZEDEFINITION_DESC\r\n" +
                    "          where SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n" +
                    "          and LANGUAGE_ID = ?) as SIZEDESC,\r\n" +
                    "       FM.FINISHINGMETHOD_ID,\r\n" +
                    "       FM.CODE FINISHMETHCODE,\r\n" +
                    "       (select DESCRIPTION\r\n" +
                    "          from FINISHINGMETHOD_DESC\r\n" +
                    "          where FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\r\n" +
                    "          and LANGUAGE_ID = ?) as FINISHMETHDESC,\r\n" +
                    "       PLPDP.COUNTSEQUENCE\r\n" +
                    "from STANDARDDELIVERY           A,\r\n" +
                    "     STANDARDDELIVERYLINE       B,\r\n" +
                    "     DISTRIBUTIONPOINT          E,\r\n" +
                    "     PRODUCTLISTPERDISTRIBPOINT PLPDP,\r\n" +
                    "     DEPARTMENT                 D,\r\n" +
                    "     PRODUCTLISTPERCUSTOMER     PLPC,\r\n" +
                    "     PRODUCT                    P,\r\n" +
                    "     SIZEDEFINITION SD,\r\n" +
                    "     FINISHINGMETHOD FM,\r\n" +
                    "     PRODUCTSIZE PS,\r\n" +
                    "     PRODUCT_DESC PD\r\n" +
                    "where A.DISTRIBUTIONPOINT_ID = ?\r\n" +
                    "   and E.Distributionpoint_Id = ?\r\n" +
                    "   and plpdp.distributionpoint_id = ? \r\n" +
                    "   and E.DEPARTMENT_ID = D.DEPARTMENT_ID\r\n" +
                    "   and A.STANDARDDELIVERY_ID = B.STANDARDDELIVERY_ID\r\n" +
                    "   and B.PRODUCTLISTPERDISTRIBPOINT_ID =  PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" +
                    "   and P.PRODUCT_ID = PLPDP.PRODUCT_ID\r\n" +
                    "   and PLPC.PRODUCT_ID = PLPDP.PRODUCT_ID\r\n" +
                    "   and PS.PRODUCT_ID = P.PRODUCT_ID\r\n" +
                    "   and PD.PRODUCT_ID = P.PRODUCT_ID\r\n" +
                    "   and PLPC.CUSTOMER_ID = D.CUSTOMER_ID\r\n" +
                    "   and PLPC.FINISHINGMETHOD_ID = PLPDP.FINISHINGMETHOD_ID\r\n" +
                    "   and PLPDP.Finishingmethod_Id=FM.FINISHINGMETHOD_ID\r\n" +
                    "   and PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n" +
                    "   and PLPDP.Sizedefinition_Id=sd.sizedefinition_id\r\n" +
                    "   and (PD.LANGUAGE_ID = ?)\r\n" +
                    "   and exists\r\n" +
                    "   (select 1\r\n" +
                    "          from  PRODUCTGROUP PG, CUSTOMERACTIVITIES CA\r\n" +
                    "          where P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID\r\n" +
                    "          and CA.CUSTOMER_ID = D.CUSTOMER_ID\r\n" +
                    "          and CA.PROCESSBUSINESSUNIT_ID = ?\r\n" +
                    "          and CA.ACTIVITY_ID = PG.ACTIVITY_ID)";

            if (reasonCode != null){
                if (excludeTM3)
                    sqlStatement += " AND P.TYPEOFMERCHANDISE <> ?";
                else
                    sqlStatement +=	" AND P.TYPEOFMERCHANDISE = ? ";
            }

            // A customer product line matches either on the exact size definition of the
            // distribution point line or on the size star definition bound further down.
            sqlStatement += "   and (PLPC.SIZEDEFINITION_ID = PLPDP.SIZEDEFINITION_ID or\r\n" +
                    "       (PLPC.SIZEDEFINITION_ID = ? ";
            // plpcToBeSkipped of -1 adds no Bm4allowsales filter; 0 keeps rows where it differs
            // from 1, any other value keeps rows equal to 1. The same test is added again after
            // the date range, so each non -1 case binds the value 1 twice.
            if (plpcToBeSkipped != -1)
                sqlStatement += " AND PLPC.Bm4allowsales "+((plpcToBeSkipped == 0)?" <> ":" = ")+" ? \n";
            sqlStatement +=  ")) \r\n" ;
            sqlStatement += "   AND PLPC.Dateactive <= ? \r\n" +
                    "   and PLPC.Dateinactive >= ? \r\n";

            if (plpcToBeSkipped != -1){
                if (plpcToBeSkipped==0)
                    sqlStatement += " and PLPC.Bm4allowsales <> ? \r\n";
                else
                    sqlStatement += " and PLPC.Bm4allowsales = ? \r\n";
            }

            stmt = con.prepareStatement(sqlStatement);


            // Binding order must follow the placeholders as the SQL was built: average-quantity
            // dates, the RQA date, plant, two language IDs, three distribution point IDs,
            // language, business unit, then the optional merchandise type, size star, optional
            // Bm4allowsales, both dates, optional Bm4allowsales. Adding a clause without adding
            // its bind here shifts every later value.
            int idx = 1;

            if (calculateAvgQty)
            {
                stmt.setDate(idx++, date);
                stmt.setDate(idx++, date);
                stmt.setDate(idx++, date);
                stmt.setDate(idx++, date);
            }


            if (addRQA)
            {
                stmt.setDate(idx++, date);
            }

            stmt.setLong(idx++, this.getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++,distributionpoint_id);
            stmt.setLong(idx++,distributionpoint_id);
            stmt.setLong(idx++,distributionpoint_id);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++,businessunit_id);


            if (reasonCode != null){
                // The literal 3 fills the TYPEOFMERCHANDISE placeholder, so with a reason code the
                // query keeps type 3 only or drops it, depending on excludeTM3.
                stmt.setInt(idx++,3);
            }
            stmt.setLong(idx++,pdSizeDefinition.getSizeStarID());
            if (plpcToBeSkipped != -1)
                stmt.setInt(idx++,1);
            stmt.setDate(idx++, date );
            stmt.setDate(idx++, date);
            if (plpcToBeSkipped != -1)
                stmt.setInt(idx++,1);

            rs = stmt.executeQuery();
            result = new ArrayList<StandardDelivery>();
            StandardDelivery sd = new StandardDelivery();
            // Rows must arrive grouped by STANDARDDELIVERY_ID for this grouping to work; the SQL
            // has no ORDER BY, so a delivery whose rows are split would be added to the result
            // more than once.
            while(rs.next()){
                idx = 1;
                // a new standard delivery starts whenever the id changes; its lines follow
                if (rs.getLong(idx) != id){
                    id = rs.getLong(idx++);
                    StandardDelivery sd1 = new StandardDelivery(id);
                    sd=sd1;
                    result.add(sd);
                }else
                    idx++;

                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(idx++));
                sdl.setDateActive(rs.getDate(idx++));
                sdl.setDateInactive(rs.getDate(idx++));
                // The fifth column is PS.SEQUENCENUMBER; it is stored as the active week of the
                // line.
                sdl.setDateActiveWeek(rs.getInt(idx++));
                if (calculateAvgQty)
                {
                    int delQty = rs.getInt(idx++);
                    int nrDeliv = rs.getInt(idx++);

                    // The average is integer division of delivered quantity by the number of
                    // distinct delivery dates, e.g. 95 pieces over 4 dates gives 23. With no
                    // deliveries the value is left unset instead of dividing by zero.
                    if (nrDeliv > 0)
                        sdl.setNoShifts(delQty/nrDeliv);
                }
                
                if (addRQA)
                    sdl.setRqaDTO(rs.getInt(idx++));
                sdl.setProductListPerCustomerID(rs.getLong(idx++));
                ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint(rs.getLong(idx++));
                Product prod = new Product(rs.getLong(idx++));
                prod.setCode(rs.getString(idx++));
                prod.setAllDescriptions(new Language(languageID), rs.getString(idx++));
                // A null packing sequence reads as 0, so wasNull tells a plant specific value
                // apart from none; the product keeps its own sequence when there is none.
                int plantSpecificProductSequence = rs.getInt(idx++);
                boolean existsPlantSpecificProductSequence = !rs.wasNull();
                if (existsPlantSpecificProductSequence)
                {
                    prod.setPackingSequence(plantSpecificProductSequence);
                }

                plpd.setProduct(prod);
                SizeDefinition sizeDef = new SizeDefinition(rs.getLong(idx++));
                sizeDef.setCode(rs.getString(idx++));
                sizeDef.setAllDescriptions(new Language(languageID), rs.getString(idx++));
                plpd.setSizeDefinition(sizeDef);
                FinishingMethod fm = new FinishingMethod(rs.getLong(idx++));
                fm.setCode(rs.getString(idx++));
                fm.setAllDescriptions(new Language(languageID), rs.getString(idx++));
                plpd.setFinishingMethod(fm);
                plpd.setCountSequence(rs.getShort(idx++));
                sdl.setProductListPerDistrPoint(plpd);
                sd.addStandardDeliveryLine(sdl);

            }

        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }
        finally{
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    // counts the other standard deliveries of the customer on active distribution points with the same CombinedTransportationNr
    @Override
    public int noOfCPSameCombinedTransportationNr(long custID, int combinedTransportationNr, long standarddeliveryID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            // The given standard delivery is excluded and only active distribution points are
            // counted, so 0 means no other delivery shares the number.
            String sqlStatement = "select count(*) from standarddelivery sd, distributionpoint dp, department dep where sd.distributionpoint_id = dp.distributionpoint_id and dp.department_id=dep.department_id and dep.customer_id = ? and sd.combinedtransportationnr = ? and dp.active = 'Y' and sd.standarddelivery_id <> ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, custID);
            stmt.setInt(2, combinedTransportationNr);
            stmt.setLong(3, standarddeliveryID);

            rs = stmt.executeQuery();
            if (rs.next())
                return rs.getInt(1);
            else
                return 0;

        }
        catch (Exception e)
        {
            // Returns 0 on error when the handler does not throw, the same as finding no other
            // deliveries.
            ExceptionHandlerServer.handle(e);
            return 0;
        }
        finally
        {
            DbUtils.close(rs, stmt);
        }
    }
}
