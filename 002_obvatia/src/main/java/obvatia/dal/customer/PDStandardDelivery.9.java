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
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDStandardDelivery extends PersistenceDelegate<StandardDelivery> implements IPDStandardDelivery {

  private IPDDepartment pdDepartment;

  @Override
  public int getLinenReduction(long distributionPointID, int sequenceNumber) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = "SELECT SD.LINENREDUCTION "
          + "  FROM STANDARDDELIVERY SD "
          + "WHERE SD.DISTRIBUTIONPOINT_ID = ? "
          + "AND SD.SEQUENCENUMBER = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, distributionPointID);
      stmt.setInt(2, sequenceNumber);

      rs = stmt.executeQuery();
      // Returns 0 when there is no standard delivery for this distribution point and sequence
      // number, and also when an exception is handled without rethrowing. Callers cannot tell
      // these cases from a stored reduction of 0.
      if (!rs.next())
        return 0;
      return rs.getInt(1);
    }

    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return 0;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }
  
  
  @Override
  public int getStandardDeliveryAmountForIOL(long distributionPointID, int dayID, 
      InternetOrderLine internetOrderLine)
  throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int amount = 0;
    String sqlStatement = "select sum(SVA.AMOUNT)\r\n" + 
    		"  from STANDARDDELIVERYAMOUNT     SVA,\r\n" + 
    		"       STANDARDDELIVERYLINE       SVL,\r\n" + 
    		"       STANDARDDELIVERY           SV,\r\n" + 
    		"       PRODUCTLISTPERDISTRIBPOINT PD\r\n" + 
    		" where SV.DISTRIBUTIONPOINT_ID = ?\r\n" + 
    		"   and SVA.DAY_ID = ?\r\n" + 
    		"   and PD.DISTRIBUTIONPOINT_ID = SV.DISTRIBUTIONPOINT_ID\r\n" + 
    		"   and SVL.PRODUCTLISTPERDISTRIBPOINT_ID = PD.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" + 
    		"   and SVA.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID\r\n" + 
    		"   and SVL.STANDARDDELIVERY_ID = SV.STANDARDDELIVERY_ID\r\n" + 
    		"   and PD.PRODUCT_ID = ?\r\n" + 
    		"   and PD.SIZEDEFINITION_ID = ?\r\n" + 
    		"   and PD.FINISHINGMETHOD_ID = ? ";
    try {
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, distributionPointID);
      stmt.setInt(index++, dayID);
      // The order line's product, size definition and finishing method must all be non-null.
      // Otherwise the exception is handled and 0 is returned.
      stmt.setLong(index++, internetOrderLine.getProduct().getID());
      stmt.setLong(index++, internetOrderLine.getSizeDefinition().getID());
      stmt.setLong(index++, internetOrderLine.getFinishingMethod().getID());
      
      rs = stmt.executeQuery();
      // sum() always returns one row; when nothing matches, the sum is NULL and getInt yields 0,
      // so the result is 0 both for no data and for handled errors.
      if (rs.next()) 
        amount = rs.getInt(1);  
    }
    catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } 
    finally {
      DbUtils.close(rs, stmt);
    }

    return amount;
  }

  @Override
  public TransportArticle getTransportArticleForOutscanPool(long uniqueItemID)
      throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    TransportArticle transportArticle = null;
    try {
      String sqlStatement = " select ta.code, "
          + getCFsDescriptionSubSelect("ta.TRANSPORTARTICLE_ID","TRANSPORTARTICLE")
          + " from standarddelivery  sd,"
          + "       transportarticle  ta, "
          + "       distributionpoint dp,"
          + "       uniqueitem ui"
          + "  where sd.transportarticle_id = ta.transportarticle_id"
          + "        and dp.distributionpoint_id = sd.distributionpoint_id"        
          + "        and ui.distributionpoint_id = dp.distributionpoint_id"
          + "        and ui.uniqueitem_id = ?";
      
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // The first placeholder belongs to the description sub-select in the column list, so the
      // language ID must be bound before the unique item ID.
      stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
      stmt.setLong(idx++, uniqueItemID);
      rs = stmt.executeQuery();
      // Only the first matching row is used. If nothing matches, or a SQLException is handled
      // without rethrowing, the method returns null.
      if (rs.next()) {
        transportArticle = new TransportArticle();
        transportArticle.setCode(rs.getString(1));
        transportArticle.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(2)));
      }
    }
    catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    return transportArticle;

  }

  @Override
  public ArrayList dynamicGetCollection(long customerID, boolean onlyActive, boolean activeDeps,
      long webUserID, int fromWeb, SelectionCriteria sc)
  throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList resultArrayList = null;
    String sqlStatement = null;
    try {
      // The numbered comments give each column's position in the result set. The reads below
      // depend on these positions.
      String sqlColumns = "STANDARDDELIVERY.STANDARDDELIVERY_ID, " // 1
          + "STANDARDDELIVERY.SEQUENCENUMBER, " // 2
          + "STANDARDDELIVERY.DELIVERSTERILE, " // 3
          + "STANDARDDELIVERY.CLEANRETURN, " // 4
          + "STANDARDDELIVERY.GENERATEZEROLINES, " // 5
          + "STANDARDDELIVERY.NUMBEROFTRANSPORTARTICLES, " // 6
          + "STANDARDDELIVERY.LASTPACKINGDATE, " // 7
          + "STANDARDDELIVERY.CORRECTSHORTAGES, " // 8
          + "STANDARDDELIVERY.CORRECTOVERDELIVERIES, " // 9
          + "STANDARDDELIVERY.TRUCKLOADPOSITION, " // 10
          + "STANDARDDELIVERY.SYSTEMUSER_ID, " // 11
          + "STANDARDDELIVERY.TIMESTAMP, " // 12
          + "STANDARDDELIVERY.PLANTDEPARTMENT_ID SDPLANTDEP_ID, " // 13
          + "PLANTDEPARTMENT.CODE PDCODE, " // 14
          + "PLANTDEPARTMENT.DESCRIPTION PDDESC, " // 15
          + "STANDARDDELIVERY.TRANSPORTARTICLE_ID, " // 16
          + "TRANSPORTARTICLE.CODE TACODE, " // 17
          + getCFsDescriptionSubSelect("STANDARDDELIVERY.TRANSPORTARTICLE_ID","TRANSPORTARTICLE") + " TADESC, " // 18
          + "STANDARDDELIVERY.DISTRIBUTIONPOINT_ID, " // 19
          + "DISTRIBUTIONPOINT.DISTRIBUTIONPOINTNUMBER, " // 20
          + "DISTRIBUTIONPOINT.DESCRIPTION DPDESC," // 21
          + "DISTRIBUTIONPOINT.DEPARTMENT_ID , " // 22
          + "WEIGHINGCATEGORY.WEIGHINGCATEGORY_id, " // 23
          + "WEIGHINGCATEGORY.CODE WCCODE, " // 24
          + "DISTRIBUTIONPOINT.ACTIVE DPACTIVE, " // 25
          + "DEPARTMENT.DEPARTMENTNUMBER, " // 26
          + "DEPARTMENT.DESCRIPTION DDESC, " // 27
          + "DEPARTMENT.COSTCENTER_ID DCC_ID, " // 28
          + "DEPARTMENT.CONTACTPERSON_ID, " // 29
          + "DEPARTMENT.OCCUPANCY," // 30
          + "DEPARTMENT.STANDARDPACKAMOUNT, " // 31
          + "DEPARTMENT.ACTIVE DACTIVE, " // 32
          + "DEPARTMENT.DELNOTETOEMAIL, "     //33
          + "DEPARTMENT.LEGACYDEPARTMENTCODE, " //34
          + "DEPARTMENT.BULKDELIVERIESDEPT, "   //35
          + "DEPARTMENT.EXCLUDEFROMBULKDELIVERY, "  //36
          + "DEPARTMENT.PLANTDEPARTMENT_ID, "   //37
          + "DEPARTMENT.SORTADDRESS, "          //38
          + "DEPARTMENT.EXPORTDATE, "           //39
          + "STANDARDDELIVERY.ALLOWRECALCPLANNEDDATA, "    //40
          + "STANDARDDELIVERY.COMBINEDTRANSPORTATIONNR, "  //41
          + "DISTRIBUTIONPOINT.COSTCENTER_ID,"             //42
          + "COSTCENTER.CODE CCCDOE, " + "COSTCENTER.DESCRIPTION CCDESC, " + "COSTCENTER.BUDGETRELEVANT, "
          + "COSTCENTERGROUP.COSTCENTERGROUP_ID, "
          + "COSTCENTERGROUP.CODE CCGCODE, " + "COSTCENTERGROUP.DESCRIPTION CCGDESC ";
      sqlStatement = "FROM STANDARDDELIVERY left outer join PLANTDEPARTMENT on STANDARDDELIVERY.PLANTDEPARTMENT_ID = PLANTDEPARTMENT.PLANTDEPARTMENT_ID "
          + "    left outer join  WEIGHINGCATEGORY on STANDARDDELIVERY.WEIGHINGCATEGORY_ID = WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID "
          + ", DISTRIBUTIONPOINT, DEPARTMENT, TRANSPORTARTICLE "
          + "      , COSTCENTER \n    left outer join COSTCENTERGROUP ON COSTCENTERGROUP.COSTCENTERGROUP_ID = COSTCENTER.COSTCENTERGROUP_ID "
          + "WHERE STANDARDDELIVERY.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID "
          + "AND STANDARDDELIVERY.TRANSPORTARTICLE_ID = TRANSPORTARTICLE.TRANSPORTARTICLE_ID "
          + "AND DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID "
          + "AND DISTRIBUTIONPOINT.COSTCENTER_ID = COSTCENTER.COSTCENTER_ID "
          + "AND DEPARTMENT.CUSTOMER_ID = ? ";

      if (onlyActive)
        sqlStatement += "AND DISTRIBUTIONPOINT.ACTIVE = 'Y' AND DEPARTMENT.ACTIVE = 'Y' ";
      if (activeDeps) sqlStatement += " AND DEPARTMENT.ACTIVE = 'Y' ";

      // The web user ID is bound only when positive; 0 or a negative value skips the rights
      // restriction and its placeholder.
      if (webUserID > 0) // restrict according to webuser rights
        sqlStatement += " and exists (select 1 from WEBUSERDEPARTMENT WDEP, "
            + "WEBUSERCUSTOMER WCUST where WDEP.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID and "
            + "WCUST.WEBUSER_ID = ? and WCUST.CUSTOMER_ID = DEPARTMENT.CUSTOMER_ID and WDEP.WEBUSERCUSTOMER_ID = WCUST.WEBUSERCUSTOMER_ID) ";
      // 1 keeps only standard deliveries with a currently active line that has delivery amounts
      // for an active product. 2 asks instead for norm stock amounts on products with ordering
      // method 1. 3 keeps only sequence number 1 with recalculation allowed. Any other value adds
      // no filter.
      if (fromWeb == 1) {
        sqlStatement = sqlStatement
            + "\n   AND EXISTS (SELECT 1 FROM STANDARDDELIVERYLINE SDL, STANDARDDELIVERYAMOUNT SDA, PRODUCTLISTPERDISTRIBPOINT PLPD, PRODUCT P \n" + 
              "\t\t\t       WHERE SDL.STANDARDDELIVERY_ID = STANDARDDELIVERY.STANDARDDELIVERY_ID\n" + 
              "\t\t\t       AND SDL.DATEACTIVE <= SYSDATE AND SDL.DATEINACTIVE >= SYSDATE\n" + 
              "\t\t\t       AND SDL.STANDARDDELIVERYLINE_ID = SDA.STANDARDDELIVERYLINE_ID\n" +
              "   AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\n" + 
              "   AND PLPD.PRODUCT_ID = P.PRODUCT_ID\n" + 
              "   AND P.ACTIVE = 'Y' )\n";
      }
      else if (fromWeb == 2) {
        sqlStatement = sqlStatement
            + "\n   AND EXISTS (SELECT 1 FROM STANDARDDELIVERYLINE SDL, NORMSTOCKAMOUNT NA, PRODUCTLISTPERDISTRIBPOINT PLPD, PRODUCT P \n" + 
              "     WHERE SDL.STANDARDDELIVERY_ID = STANDARDDELIVERY.STANDARDDELIVERY_ID\n" + 
              "     AND SDL.DATEACTIVE <= SYSDATE AND SDL.DATEINACTIVE >= SYSDATE\n" + 
              "     AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = NA.PRODUCTLISTPERDISTRIBPOINT_ID\n" + 
              "   AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\n" + 
              "   AND PLPD.PRODUCT_ID = P.PRODUCT_ID\n" + 
              "   AND P.ACTIVE = 'Y'\n" + 
              "   AND PLPD.ORDERINGMETHOD = " + 1 + " ) \n";        
      }  
      
      if (fromWeb == 3) {
        sqlStatement = sqlStatement
            + "\n   AND STANDARDDELIVERY.SEQUENCENUMBER = 1\n" + 
              "   AND STANDARDDELIVERY.ALLOWRECALCPLANNEDDATA = 1";
      }      

      String sqlWhere = null;
      if (sc != null) {
        sqlWhere = getSQLWhere(sc);
        if (sqlWhere != null)
          sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      sqlStatement = sqlStatement + " ORDER BY DEPARTMENT.DEPARTMENTNUMBER, DISTRIBUTIONPOINT.DISTRIBUTIONPOINTNUMBER ";
      // sc is dereferenced here even though the null check above treats it as optional, so a null
      // sc ends in the catch block and the method returns null. Clearing the ordered columns
      // leaves the fixed ORDER BY by department and distribution point number in charge, and the
      // delivery-day caching below relies on that order.
      sc.setOrderedColumns(null);
      
      String sqlToExecute =
          persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, sqlColumns, "STANDARDDELIVERY.STANDARDDELIVERY_ID", this);
      stmt = con.prepareStatement(sqlToExecute);

      int index = 1;
      // Bind order must follow placeholder order in the final SQL. The language ID feeds the
      // description sub-select in the column list, which a count select leaves out, so it is bound
      // only for data selects. After that come the customer ID, the optional web user ID, then the
      // selection-criteria variables.
      if (!isCountSelect(sc))
        stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      stmt.setLong(index++, customerID);

      if (webUserID > 0)
        stmt.setLong(index++, webUserID);

      if (sqlWhere != null)
        doBindVariables(index++, stmt, sc);
      doBindRowLoadVariables(stmt, sc);

      rs = stmt.executeQuery();
      // getFetchSize is only a driver hint, used here as the starting capacity; the list grows as
      // rows are added.
      resultArrayList = new ArrayList(rs.getFetchSize());

      // A count select returns a single-element list holding the row count as a Long. If the count
      // query yields no row, execution falls through to the row loop, which finds nothing and
      // returns an empty list.
      if (isCountSelect(sc)) {
        if (rs.next()) {
          resultArrayList.add(Long.valueOf(rs.getLong(1)));
          return resultArrayList;
        }
      }
      long depNr = -1;
      while (rs.next()) {
        StandardDelivery sd = new StandardDelivery(rs.getLong(1));
        sd.setSequenceNumber(rs.getByte(2));
        // The Y/N flag columns are compared with equals on the returned string, so a NULL in any
        // of them throws, and the whole call ends in the catch block with a null result.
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
        // wasNull is checked right after getLong because getLong returns 0 for SQL NULL. Any other
        // read between the two calls would make the check refer to the wrong column.
        if (rs.wasNull())
          sd.setPlantDepartment(null);
        else {
          sd.setPlantDepartment(new PlantDepartment(id));
          sd.getPlantDepartment().setCode(rs.getString(14));
          sd.getPlantDepartment().setDescription(rs.getString(15));
        }
        sd.setTransportArticle(new TransportArticle(rs.getLong(16)));
        sd.getTransportArticle().setCode(rs.getString(17));
        sd.getTransportArticle().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(18)));

        sd.setDistributionPoint(new DistributionPoint(rs.getLong(19)));
        sd.getDistributionPoint().setDistributionPointNumber(rs.getLong(20));
        sd.getDistributionPoint().setDescription(rs.getString(21));
        sd.getDistributionPoint().setDepartment(new Department(rs.getLong(22)));
        sd.getDistributionPoint().setActive(rs.getString(25).equalsIgnoreCase("Y"));

        id = rs.getLong(23);
        if (rs.wasNull())
          sd.setWeighingCategory(null);
        else {
          sd.setWeighingCategory(new WeighingCategory(id));
          sd.getWeighingCategory().setCode(rs.getString(24));
        }
        // From column 26 on, reads use a running index, so reordering or inserting columns in
        // sqlColumns from DEPARTMENTNUMBER onward shifts every later read. Columns 1 to 25 are
        // read by fixed position and must keep their numbers.
        int idx = 26;
        sd.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
        sd.getDistributionPoint().getDepartment().setDescription(rs.getString(idx++));
        sd.getDistributionPoint().getDepartment().setCostCenter(new CostCenter(rs.getLong(idx++)));
        long cpID = rs.getLong(idx++);
        sd.getDistributionPoint().getDepartment().setContactPerson(rs.wasNull() ? null : new ContactPerson(cpID));
        sd.getDistributionPoint().getDepartment().setOccupancy(rs.getShort(idx++));
        sd.getDistributionPoint().getDepartment().setStandardPackAmount(rs.getString(idx++).equals("Y"));
        // The current standard-pack flag is also stored as the previous value so later changes can
        // be detected against what was loaded.
        sd.getDistributionPoint().getDepartment().setPreviousStandardPackAmount(sd.getDistributionPoint().getDepartment().isStandardPackAmount());
        sd.getDistributionPoint().getDepartment().setActive(rs.getString(idx++).equals("Y"));
        sd.getDistributionPoint().getDepartment().setCustomer(new Customer(customerID));
        
        sd.getDistributionPoint().getDepartment().setDelNoteToEmail(rs.getString(idx++).equals("Y"));
        sd.getDistributionPoint().getDepartment().setLegacyDepartmentCode(rs.getString(idx++));
        sd.getDistributionPoint().getDepartment().setBulkDeliveries(rs.getString(idx++).equals("Y"));
        sd.getDistributionPoint().getDepartment().setExcludeFromBulkDelivery(rs.getString(idx++).equals("Y"));
        long idPD = rs.getLong(idx++);
        if (rs.wasNull())
          sd.getDistributionPoint().getDepartment().setPlantDepartment(null);
        else 
          sd.getDistributionPoint().getDepartment().setPlantDepartment(new PlantDepartment(idPD));
        
        sd.getDistributionPoint().getDepartment().setSortAddress(rs.getString(idx++));
        sd.getDistributionPoint().getDepartment().setExportDate(rs.getDate(idx++));
        // Delivery days are loaded only when the department number changes from the previous row.
        // Rows come sorted by department number, so each department is loaded once per run of
        // rows. Any row whose department number matches the one before it keeps the delivery days
        // unset.
        if (depNr != sd.getDistributionPoint().getDepartment().getNumber()) {
          depNr = sd.getDistributionPoint().getDepartment().getNumber();
          sd.getDistributionPoint().getDepartment().setAllDeliveryDays(pdDepartment.loadDeliveryDays(sd.getDistributionPoint().getDepartment().getID()));
        }

        // Columns 40 onward follow the delivery-day check. That check reads no column, so idx is
        // still 40 here.
        sd.setAllowRecalcPlannedData(rs.getInt(idx++));
        int nr = rs.getInt(idx++);
        // -999 marks a missing combined transportation number, since getInt returns 0 for SQL NULL
        // and 0 could not be told apart from a real value.
        if (rs.wasNull())
          sd.setCombinedTransportationNr(-999);
        else
          sd.setCombinedTransportationNr(nr);
        sd.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
        sd.getDistributionPoint().getCostCenter().setCode(rs.getString(idx++));
        sd.getDistributionPoint().getCostCenter().setDescription(rs.getString(idx++));
        sd.getDistributionPoint().getCostCenter().setBudgetRelevant(rs.getString(idx++).equals("Y"));
        long costCenterGroupId = rs.getLong(idx++);
        // The group code and description columns are always present in the result. When the group
        // ID is null they still have to be skipped so idx stays aligned with any columns added
        // after them.
        if (rs.wasNull()) {
          sd.getDistributionPoint().getCostCenter().setCostCenterGroup(null);
          idx++; // code;
          idx++; // description
        }
        else {
          sd.getDistributionPoint().getCostCenter().setCostCenterGroup(new CostCenterGroup(costCenterGroupId));
          sd.getDistributionPoint().getCostCenter().getCostCenterGroup().setCode(rs.getString(idx++));
          sd.getDistributionPoint().getCostCenter().getCostCenterGroup().setDescription(rs.getString(idx++));
        }


        resultArrayList.add(sd);
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    return resultArrayList;
  }


 
}
