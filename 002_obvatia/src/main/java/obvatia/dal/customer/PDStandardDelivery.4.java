package obvatia.dal.customer;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Loads standard deliveries together with their distribution point, department, transport article,
 * weighing category and cost center in one joined query. The result-set readers below depend on
 * the exact column order of that query.
 */
@Repository
public class PDStandardDelivery extends PersistenceDelegate<StandardDelivery> implements IPDStandardDelivery {

    private IPDDepartment pdDepartment;

    /**
     * Returns the customer's standard deliveries, sorted by department number and then
     * distribution point number. The flags, the web user and the selection criteria only narrow
     * the rows. Any exception goes to ExceptionHandlerServer, so the result can be null if the
     * failure happens before the list is created.
     */
    @Override
    public List<StandardDelivery> getCollection(long customerID,
                                                boolean onlyActive,
                                                boolean activeDeps,
                                                long webUserID,
                                                int fromWeb,
                                                SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<StandardDelivery> resultArrayList = null;
        String sqlStatement = null;
        try {
            // The transport article description sub-select brings its own language placeholder
            // ahead of DEPARTMENT.CUSTOMER_ID. That is why the language is bound to parameter 1
            // and the customer to parameter 2 below. Adding any placeholder earlier in this text
            // shifts every later bind index.
            sqlStatement =
                    "SELECT STANDARDDELIVERY.STANDARDDELIVERY_ID, STANDARDDELIVERY.SEQUENCENUMBER, " +
                            "STANDARDDELIVERY.DELIVERSTERILE, STANDARDDELIVERY.CLEANRETURN, " +
                            "STANDARDDELIVERY.GENERATEZEROLINES, STANDARDDELIVERY.NUMBEROFTRANSPORTARTICLES, " +
                            "STANDARDDELIVERY.LASTPACKINGDATE, STANDARDDELIVERY.CORRECTSHORTAGES, " +
                            "STANDARDDELIVERY.CORRECTOVERDELIVERIES, STANDARDDELIVERY.TRUCKLOADPOSITION, " +
                            "STANDARDDELIVERY.SYSTEMUSER_ID, STANDARDDELIVERY.TIMESTAMP, " +
                            "STANDARDDELIVERY.PLANTDEPARTMENT_ID, PLANTDEPARTMENT.CODE, PLANTDEPARTMENT.DESCRIPTION, " +
                            "STANDARDDELIVERY.TRANSPORTARTICLE_ID, TRANSPORTARTICLE.CODE, " +
                            getCFsDescriptionSubSelect("STANDARDDELIVERY.TRANSPORTARTICLE_ID", "TRANSPORTARTICLE") + ", " +
                            "STANDARDDELIVERY.DISTRIBUTIONPOINT_ID, DISTRIBUTIONPOINT.DISTRIBUTIONPOINTNUMBER, DISTRIBUTIONPOINT.DESCRIPTION," +
                            "DISTRIBUTIONPOINT.DEPARTMENT_ID , " +
                            "WEIGHINGCATEGORY.WEIGHINGCATEGORY_id, WEIGHINGCATEGORY.CODE, " +
                            "DISTRIBUTIONPOINT.ACTIVE, " +
                            "DEPARTMENT.DEPARTMENTNUMBER, DEPARTMENT.DESCRIPTION, " +
                            "DEPARTMENT.COSTCENTER_ID, DEPARTMENT.CONTACTPERSON_ID, " +
                            "DEPARTMENT.OCCUPANCY," +
                            "DEPARTMENT.STANDARDPACKAMOUNT, " +
                            "DEPARTMENT.ACTIVE, DEPARTMENT.DELNOTETOEMAIL, " +
                            "DEPARTMENT.LEGACYDEPARTMENTCODE, DEPARTMENT.BULKDELIVERIESDEPT, " +
                            "DEPARTMENT.EXCLUDEFROMBULKDELIVERY, DEPARTMENT.PLANTDEPARTMENT_ID, " +
                            "DEPARTMENT.SORTADDRESS, DEPARTMENT.EXPORTDATE, " +
                            "STANDARDDELIVERY.ALLOWRECALCPLANNEDDATA, STANDARDDELIVERY.COMBINEDTRANSPORTATIONNR, " +
                            "DISTRIBUTIONPOINT.COSTCENTER_ID," +
                            "COSTCENTER.CODE, \n" +
                            "COSTCENTER.DESCRIPTION, \n" +
                            "COSTCENTER.BUDGETRELEVANT, \n" +
                            "COSTCENTERGROUP.COSTCENTERGROUP_ID, \n" +
                            "COSTCENTERGROUP.CODE, \n" +
                            "COSTCENTERGROUP.DESCRIPTION " +
                            "FROM STANDARDDELIVERY left outer join PLANTDEPARTMENT on STANDARDDELIVERY.PLANTDEPARTMENT_ID = PLANTDEPARTMENT.PLANTDEPARTMENT_ID " +
                            "    left outer join  WEIGHINGCATEGORY on " +
                            "STANDARDDELIVERY.WEIGHINGCATEGORY_ID = WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID , DISTRIBUTIONPOINT, DEPARTMENT, TRANSPORTARTICLE  " +
                            "     , COSTCENTER \n" +
                            "    left outer join COSTCENTERGROUP ON COSTCENTERGROUP.COSTCENTERGROUP_ID = COSTCENTER.COSTCENTERGROUP_ID " +
                            "WHERE STANDARDDELIVERY.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID " +
                            "AND STANDARDDELIVERY.TRANSPORTARTICLE_ID = TRANSPORTARTICLE.TRANSPORTARTICLE_ID " +
                            "AND DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID " +
                            "AND DISTRIBUTIONPOINT.COSTCENTER_ID = COSTCENTER.COSTCENTER_ID " +
                            "AND DEPARTMENT.CUSTOMER_ID = ? ";

            // This overlaps with activeDeps on DEPARTMENT.ACTIVE. Setting both flags only repeats
            // the same condition.
            if (onlyActive) {
                sqlStatement = sqlStatement.concat(
                        "AND DISTRIBUTIONPOINT.ACTIVE = 'Y' AND DEPARTMENT.ACTIVE = 'Y' ");
            }
            if (activeDeps) {
                sqlStatement = sqlStatement.concat(" AND DEPARTMENT.ACTIVE = 'Y' ");
            }

            // This adds the third placeholder. Any selection criteria values then start at index 4
            // instead of 3.
            if (webUserID > 0) {
                sqlStatement = sqlStatement
                        + " and exists (select 1 from WEBUSERDEPARTMENT WDEP, WEBUSERCUSTOMER WCUST "
                        + "where WDEP.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID and WCUST.WEBUSER_ID = ? "
                        + "and WCUST.CUSTOMER_ID = DEPARTMENT.CUSTOMER_ID "
                        + "and WDEP.WEBUSERCUSTOMER_ID = WCUST.WEBUSERCUSTOMER_ID) ";
            }

            // Value 1 keeps deliveries that have a line active today with a standard delivery
            // amount for an active product.
            if (fromWeb == 1) {
                sqlStatement = sqlStatement +
                        "\n   AND EXISTS (SELECT 1 FROM STANDARDDELIVERYLINE SDL, STANDARDDELIVERYAMOUNT SDA, PRODUCTLISTPERDISTRIBPOINT PLPD, PRODUCT P \n" +
                        "\t\t\t       WHERE SDL.STANDARDDELIVERY_ID = STANDARDDELIVERY.STANDARDDELIVERY_ID\n" +
                        "\t\t\t       AND SDL.DATEACTIVE <= SYSDATE AND SDL.DATEINACTIVE >= SYSDATE\n" +
                        "\t\t\t       AND SDL.STANDARDDELIVERYLINE_ID = SDA.STANDARDDELIVERYLINE_ID\n" +
                        "   AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\n" +
                        "   AND PLPD.PRODUCT_ID = P.PRODUCT_ID\n" +
                        "   AND P.ACTIVE = 'Y' )\n";
            } else if (fromWeb == 2) {
                // Value 2 asks for a norm stock amount instead, and only for products whose
                // ordering method is 1.
                sqlStatement = sqlStatement +
                        "\n   AND EXISTS (SELECT 1 FROM STANDARDDELIVERYLINE SDL, NORMSTOCKAMOUNT NA, PRODUCTLISTPERDISTRIBPOINT PLPD, PRODUCT P \n" +
                        "     WHERE SDL.STANDARDDELIVERY_ID = STANDARDDELIVERY.STANDARDDELIVERY_ID\n" +
                        "     AND SDL.DATEACTIVE <= SYSDATE AND SDL.DATEINACTIVE >= SYSDATE\n" +
                        "     AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = NA.PRODUCTLISTPERDISTRIBPOINT_ID\n" +
                        "   AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\n" +
                        "   AND PLPD.PRODUCT_ID = P.PRODUCT_ID\n" +
                        "   AND P.ACTIVE = 'Y'\n" +
                        "   AND PLPD.ORDERINGMETHOD = " + 1 + " ) \n";
            }
            // This is a separate if rather than another else branch. Value 3 cannot match 1 or 2,
            // so it only ever adds its own filter.
            if (fromWeb == 3) {
                sqlStatement = sqlStatement + "\n   AND STANDARDDELIVERY.SEQUENCENUMBER = 1\n" +
                        "   AND STANDARDDELIVERY.ALLOWRECALCPLANNEDDATA = 1";
            }
            String sqlWhere = null;
            if (sc != null) {
                sqlWhere = getSQLWhere(sc);
                if (sqlWhere != null) {
                    sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
                }
            }
            // The department-number ordering is required by the depNr check in the read loop
            // below.
            sqlStatement = sqlStatement + " ORDER BY DEPARTMENT.DEPARTMENTNUMBER, " +
                    "DISTRIBUTIONPOINT.DISTRIBUTIONPOINTNUMBER ";

            // Prepare the statement
            stmt = con.prepareStatement(sqlStatement);
            // Set the language ID of the current language
            stmt.setLong(1, getSession().getCurrentLanguage().getID());

            // Set the second ? to the ID of the customer
            stmt.setLong(2, customerID);

            // Fill other sql statement variables.
            if (webUserID > 0) {
                stmt.setLong(3, webUserID);
            }
            if (sqlWhere != null) {
                // Criteria values follow the web user parameter when there is one. For example,
                // with a web user they bind from index 4, so the sequence is language, customer,
                // web user, criteria.
                doBindVariables(webUserID > 0 ? 4 : 3, stmt, sc);
            }

            rs = stmt.executeQuery();

            // fetch all standard deliveries from the result set of the query
            resultArrayList = new ArrayList<>(rs.getFetchSize());
            long depNr = -1;
            // Reads by position. Every index must match the SELECT list above. Flag columns are
            // read with equals("Y") and so are expected to be non-null.
            while (rs.next()) {
                StandardDelivery sd = new StandardDelivery(rs.getLong(1));
                sd.setSequenceNumber(rs.getByte(2));
                sd.setDeliverSterile(rs.getString(3).equals("Y"));
                sd.setCleanReturn(rs.getString(4).equals("Y"));
                sd.setGeneratingZeroLines(rs.getString(5).equals("Y"));
                sd.setNumberOfTransportArticles(rs.getByte(6));
                sd.setLastPackingDate(rs.getDate(7));
                sd.setCorrectShortages(rs.getString(8).equals("Y"));
                sd.setCorrectOverDeliveries(rs.getString(9).equals("Y"));
                sd.setTruckLoadPosition(rs.getString(10));
                sd.setSystemUserID(rs.getLong(11));
                sd.setTimestamp(rs.getTimestamp(12));
                long id = rs.getLong(13);
                // getLong returns 0 for SQL NULL, so wasNull is what tells a missing plant
                // department apart from ID 0.
                if (rs.wasNull()) {
                    sd.setPlantDepartment(null);
                } else {
                    sd.setPlantDepartment(new PlantDepartment(id));
                    sd.getPlantDepartment().setCode(rs.getString(14));
                    sd.getPlantDepartment().setDescription(rs.getString(15));
                }
                sd.setTransportArticle(new TransportArticle(rs.getLong(16)));
                sd.getTransportArticle().setCode(rs.getString(17));
                // The description comes from the language sub-select, so it is attached under the
                // session's current language.
                sd.getTransportArticle().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(18)));
                sd.setDistributionPoint(new DistributionPoint(rs.getLong(19)));
                sd.getDistributionPoint().setDistributionPointNumber(rs.getLong(20));

                sd.getDistributionPoint().setDescription(rs.getString(21));
                // Column 22 is the department ID. Columns 23 and 24 (weighing category) and 25
                // (distribution point active) are read out of order, but they still follow the
                // SELECT list.
                sd.getDistributionPoint().setDepartment(new Department(rs.getLong(22)));
                sd.getDistributionPoint().setActive(rs.getString(25).equalsIgnoreCase("Y"));
                id = rs.getLong(23);
                if (rs.wasNull()) {
                    sd.setWeighingCategory(null);
                } else {
                    sd.setWeighingCategory(new WeighingCategory(id));
                    sd.getWeighingCategory().setCode(rs.getString(24));
                }
                // Department columns start at 26. From here on, idx must advance exactly once per
                // selected column, including columns that are skipped.
                int idx = 26;
                sd.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
                sd.getDistributionPoint().getDepartment().setDescription(rs.getString(idx++));
                sd.getDistributionPoint().getDepartment().setCostCenter(new CostCenter(rs.getLong(idx++)));
                long cpID = rs.getLong(idx++);
                // A NULL contact person leaves the department without one, rather than creating a
                // ContactPerson with ID 0.
                sd.getDistributionPoint().getDepartment().setContactPerson(rs.wasNull() ? null : new ContactPerson(cpID));
                sd.getDistributionPoint().getDepartment().setOccupancy(rs.getShort(idx++));
                sd.getDistributionPoint().getDepartment().setStandardPackAmount(rs.getString(idx++).equals("Y"));
                // This stores the loaded value as the previous value, so later code can see
                // whether the flag was changed.
                sd.getDistributionPoint().getDepartment().setPreviousStandardPackAmount(
                        sd.getDistributionPoint().getDepartment().isStandardPackAmount());
                sd.getDistributionPoint().getDepartment().setActive(rs.getString(idx++).equals("Y"));
                // The customer is not selected. It is filled from the parameter, which the WHERE
                // clause guarantees is the department's customer.
                sd.getDistributionPoint().getDepartment().setCustomer(new Customer(customerID));
                sd.getDistributionPoint().getDepartment().setDelNoteToEmail(rs.getString(idx++).equals("Y"));
                sd.getDistributionPoint().getDepartment().setLegacyDepartmentCode(rs.getString(idx++));
                sd.getDistributionPoint().getDepartment().setBulkDeliveries(rs.getString(idx++).equals("Y"));
                sd.getDistributionPoint().getDepartment().setExcludeFromBulkDelivery(rs.getString(idx++).equals("Y"));
                long idPD = rs.getLong(idx++);
                if (rs.wasNull()) {
                    sd.getDistributionPoint().getDepartment().setPlantDepartment(null);
                } else {
                    sd.getDistributionPoint().getDepartment().setPlantDepartment(new PlantDepartment(idPD));
                }
                sd.getDistributionPoint().getDepartment().setSortAddress(rs.getString(idx++));
                sd.getDistributionPoint().getDepartment().setExportDate(rs.getDate(idx++));
                // Delivery days are loaded only for the first row of each run of equal department
                // numbers. This relies on the ORDER BY. Starting depNr at -1 ensures the first row
                // always triggers a load.
                if (depNr != sd.getDistributionPoint().getDepartment().getNumber()) {
                    depNr = sd.getDistributionPoint().getDepartment().getNumber();
                    sd.getDistributionPoint().getDepartment().setAllDeliveryDays(
                            pdDepartment.loadDeliveryDays(sd.getDistributionPoint().getDepartment().getID()));
                }
                // This read still has to follow the department columns even though the
                // delivery-day load sits in between.
                sd.setAllowRecalcPlannedData(rs.getInt(idx++));
                int nr = rs.getInt(idx++);
                if (rs.wasNull()) {
                    // -999 stands in for a NULL combined transportation number, since an int field
                    // cannot hold NULL.
                    sd.setCombinedTransportationNr(-999);
                } else {
                    sd.setCombinedTransportationNr(nr);
                }
                sd.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
                sd.getDistributionPoint().getCostCenter().setCode(rs.getString(idx++));
                sd.getDistributionPoint().getCostCenter().setDescription(rs.getString(idx++));
                sd.getDistributionPoint().getCostCenter().setBudgetRelevant(rs.getString(idx++).equals("Y"));
                // COSTCENTERGROUP is outer joined, so its ID may be NULL.
                long costCenterGroupId = rs.getLong(idx++);
                if (rs.wasNull()) {
                    sd.getDistributionPoint().getCostCenter().setCostCenterGroup(null);
                    // The code and description columns are still present in the row. idx is
                    // stepped past them so that the positions stay aligned if more columns are
                    // added after them.
                    idx++;  // move past the code element
                    idx++; // move past the description element
                } else {
                    sd.getDistributionPoint().getCostCenter().setCostCenterGroup(new CostCenterGroup(costCenterGroupId));
                    sd.getDistributionPoint().getCostCenter().getCostCenterGroup().setCode(rs.getString(idx++));
                    sd.getDistributionPoint().getCostCenter().getCostCenterGroup().setDescription(rs.getString(idx++));
                }

                resultArrayList.add(sd);
            } // while rs

        } // try

        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } // catch

        finally {
            DbUtils.close(rs, stmt);
        }

        // This is null when an exception was handled before the list was created. Otherwise it is
        // a list that may be empty.
        return resultArrayList;
    } // getCollection

    /**
     * Uses the default of not excluding TM3.
     */
    @Override
    public ArrayList getAllDeliveryStandardsFor(
            long distributionpoint_id,
            int sequence,
            java.sql.Date date,
            long businessunit_id
    ) throws ServerArchipelException {
        return getAllDeliveryStandardsFor(distributionpoint_id, sequence, date, businessunit_id, false);
    } //getAllDeliveryStandardsFor

    /**
     * Uses the defaults of 0 for plpcToBeSkipped and no reason code.
     */
    @Override
    public ArrayList getAllDeliveryStandardsFor(
            long distributionpoint_id,
            int sequence,
            Date date,
            long businessunit_id,
            boolean excludeTM3
    ) throws ServerArchipelException {
        return getAllDeliveryStandardsFor(
                distributionpoint_id,
                sequence, date,
                businessunit_id,
                excludeTM3,
                0,
                null/* no reason code */);
    } // getAllDeliveryStandardsFor


    /**
     * Passes false as the final flag of the fullest overload.
     */
    @Override
    public ArrayList getAllDeliveryStandardsFor(
            long distributionpoint_id,
            int sequence,
            Date date,
            long businessunit_id,
            boolean excludeTM3,
            int plpcToBeSkipped,
            ReasonCode reasonCode
    ) throws ServerArchipelException {
        return getAllDeliveryStandardsFor(distributionpoint_id, sequence, date, businessunit_id, excludeTM3,
                plpcToBeSkipped, reasonCode, false);
    }

}
