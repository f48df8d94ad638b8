package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductConversionCPL;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WebOrderLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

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
public class PDDeliveryVariations
    extends PersistenceDelegate<DeliveryVariations>
    implements IPDDeliveryVariations
{

  private IPDProductListPerCustomer pdProductListPerCustomer;
  private IPDBusinessUnit pdBusinessUnit;

  public PDDeliveryVariations()
  {
    // The column list and getParams(33) must match in count and order, since store binds by
    // position. This layout is shared with STORE.
    CREATE = "insert into DELIVERYVARIATIONS " +
        "(deliveryvariations_id, product_id, deliverydate, origin, amount, finishingmethod_id " +
        "	, fixedamount, distributionpoint_id, packingnote_id, sizedefinition_id, reference, processed " +
        "	, causenote_id, updaterentqty, adjustmentreason_id, systemuser_id, timestamp, enddate, soilcountsubtype, deliveryscheme_id, weborderline_id  " +
        ", stockCountQty, normStockLevel, stockCountDate, plantDepartment_id, oldPlantDepartment_id, reasonCode_id, chargeStartDate, soilCountDate, scrutinystatus, addtoexistingpn  " +
        ", productconversioncpl_id, cleanroombatch_id ) " +
        "values (" + getParams(33) + ")";
    // The parameter order here is the order that store binds. soilCountDate is kept last, before
    // the id, because it takes two parameters.
    STORE = "update DELIVERYVARIATIONS set " +
        "product_id = ?, deliverydate = ?, origin = ?, amount = ?, " +
        " "+
        "	finishingmethod_id = ?, fixedamount = ?, distributionpoint_id = ?, packingnote_id = ?, sizedefinition_id = ?, reference = ?, " +
        " "+
        "	processed = ?, causenote_id = ?, updaterentqty = ?, adjustmentreason_id = ?, systemuser_id = ?, timestamp = ?, enddate = ?, soilcountsubtype = ?, " +
        " deliveryscheme_id = ?, weborderline_id = ?, stockCountQty = ?, normStockLevel = ?, stockCountDate = ?, plantDepartment_id = ?, oldPlantDepartment_id = ?, " +
        " "+
        "reasonCode_id = ?, chargeStartDate = ?, scrutinystatus = ?, addtoexistingpn = ?, productconversioncpl_id = ?, cleanroombatch_id = ?, " +
        " soilCountDate = (case when ? < soilCountDate then ? else soilCountDate end)   where deliveryvariations_id = ?";
    REMOVE = "delete from DELIVERYVARIATIONS where deliveryvariations_id = ?";
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }

  @Override
  public void store(PreparedStatement stmt, DeliveryVariations obj, long sysUserID) throws Exception
  {
    // Every reference that is not guarded by a null check (product, finishing method, distribution
    // point, size definition) must be set, or binding fails.
    DeliveryVariations dv = obj;
    int idx = 1;
    stmt.setLong(idx++, dv.getProduct().getID());
    stmt.setDate(idx++, dv.getDeliveryDate());
    stmt.setInt(idx++, dv.getOrigin());
    stmt.setInt(idx++, dv.getAmount());
    stmt.setLong(idx++, dv.getFinishingMethod().getID());
    stmt.setString(idx++, dv.isFixedAmount() ? "Y" : "N");
    stmt.setLong(idx++, dv.getDistributionPoint().getID());
    if(dv.getPackingNote() == null)
      stmt.setNull(idx++, Types.NUMERIC);
    else
      stmt.setLong(idx++, dv.getPackingNote().getID());
    stmt.setLong(idx++, dv.getSizeDefinition().getID());
    stmt.setString(idx++, dv.getReference());
    stmt.setString(idx++, dv.isProcessed() ? "Y" : "N");
    if(dv.getCauseNote() == null)
      stmt.setNull(idx++, Types.NUMERIC);
    else
      stmt.setLong(idx++, dv.getCauseNote().getID());
    stmt.setString(idx++, dv.isUpdateRentQty() ? "Y" : "N");
    if(dv.getAdjustmentReason() != null)
      stmt.setLong(idx++, dv.getAdjustmentReason().getID());
    else
      stmt.setNull(idx++, Types.NUMERIC);
    stmt.setLong(idx++, sysUserID);
    // The row timestamp is always set to the server's current time and ignores any timestamp held
    // on the object.
    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
    stmt.setDate(idx++, dv.getEndDate());
    stmt.setInt(idx++, dv.getSoilCountSubType());
    if(dv.getDeliveryScheme() == null)
      stmt.setNull(idx++, Types.NUMERIC);
    else
      stmt.setLong(idx++, dv.getDeliveryScheme().getID());
    if(dv.getWebOrderLine() == null)
      stmt.setNull(idx++, Types.NUMERIC);
    else
      stmt.setLong(idx++, dv.getWebOrderLine().getID());
    stmt.setInt(idx++, dv.getStockCountQty());
    stmt.setInt(idx++, dv.getNormStockLevel());
    stmt.setDate(idx++, dv.getStockCountDate());
    if(dv.getPlantDepartment() == null)
      stmt.setNull(idx++, Types.NUMERIC);
    else
      stmt.setLong(idx++, dv.getPlantDepartment().getID());
    if(dv.getOldPlantDepartment() == null)
      stmt.setNull(idx++, Types.NUMERIC);
    else
      stmt.setLong(idx++, dv.getOldPlantDepartment().getID());
    if(dv.getReasonCode() == null)
      stmt.setNull(idx++, Types.NUMERIC);
    else
      stmt.setLong(idx++, dv.getReasonCode().getID());
    stmt.setDate(idx++, dv.getChargeStartDate());
    stmt.setInt(idx++, dv.getScrutinyStatus());
    stmt.setString(idx++, dv.isAddToExistingPN() ? "Y" : "N");
    if(dv.getProductConversionCPL() == null)
      stmt.setNull(idx++, Types.NUMERIC);
    else
      stmt.setLong(idx++, dv.getProductConversionCPL().getID());
    if(dv.getCleanroomBatch() == null)
      stmt.setNull(idx++, Types.NUMERIC);
    else
      stmt.setLong(idx++, dv.getCleanroomBatch().getID());
    // The soil count date is bound twice because the CASE in STORE compares against it and then
    // assigns it. The stored soilCountDate therefore only ever moves to an earlier date and never
    // later. A null here makes the comparison unknown, so the existing value is kept.
    stmt.setDate(idx++, dv.getSoilCountDate());
    stmt.setDate(idx++, dv.getSoilCountDate());
    stmt.setLong(idx++, obj.getID());
    // Zero updated rows means the id no longer exists. This is reported as NO_DATA_FOUND rather
    // than being ignored.
    int rows = stmt.executeUpdate();
    if(rows == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
  }

  /**
   * Locks all Delivery variations that aren't yet processed into a packing note
   * "processed = N".
   * "packingnote_id = null"
   * The selection is based on the distributionpointID, reference and the packingdate
   * After the selection is made, the delivery variations are sorted
   */
  @Override
  public ArrayList<DeliveryVariations> lockNotProcessedDeliveryVariations(long distributionPointID, Date deliveryDate,
      String reference, boolean noSoilCountDV, boolean forInscan) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<DeliveryVariations> al = null;
    Language lang = null;
    // A null language leaves out the description column and its bind parameter.
    if(getSession().getCurrentLanguage() != null)
      lang = getSession().getCurrentLanguage();
    // The current business unit must be set in the session, or this call fails before the query
    // runs.
    long currentBUId = getSession().getCurrentBusinessUnit().getID();
    String additionalWhere = "";
    boolean isCustomerBDE = AppServer.getInstance().getDatabaseCode() != null &&
        AppServer.getInstance().getDatabaseCode().equals("BDE");
    // The default is true, and any failure to read the setting also falls back to true. In that
    // case a constant 0 is selected instead of the summed rental quantity adjustments.
    boolean isAllowDelvarWithoutRQA = true;
    try {
      isAllowDelvarWithoutRQA = AppServer.getBooleanSettingValue("ALLOWDELVARWITHOUTRQA");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
      isAllowDelvarWithoutRQA = true;
    }
    // Without scrutiny every row passes the filter below. With scrutiny, the customer setting for
    // this distribution point decides the outcome, and a value of 1 means exclude.
    boolean excludeDVFromScrutiny = !hasScrutiny();
    try
    {
      if(hasScrutiny())
        excludeDVFromScrutiny = (this.getCustomerScrutinyExcludeCheckDV(distributionPointID) == 1);
      String sqlStatement =
        "select DV.DELIVERYVARIATIONS_ID, DV.CAUSENOTE_ID, DV.DELIVERYDATE, DV.ORIGIN, DV.AMOUNT, " +
        "DV.FIXEDAMOUNT, DV.REFERENCE, DV.SYSTEMUSER_ID, DV.TIMESTAMP, " +
        "DV.PRODUCT_ID, PROD.PACKINGSEQUENCE, PROD.PACKINGAMOUNT, PROD.OCCUPANCYRELATED, DV.SIZEDEFINITION_ID, " +
        "(SELECT SD.CODE from SIZEDEFINITION SD where SD.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID), " +
        "DV.FINISHINGMETHOD_ID, (SELECT FM.CODE from FINISHINGMETHOD FM where FM.FINISHINGMETHOD_ID = DV.FINISHINGMETHOD_ID), " +
        "DV.UPDATERENTQTY, DV.ADJUSTMENTREASON_ID, " +
        "PROD.PACK, PROD.UNIQUEPOOLITEM, PROD.PRODUCTGROUP_ID, PROD.CODE, "+
        // the department definition
        "(select PLANTDEPARTMENT_ID from PACKINGDEPARTMENTDEFINITION where PRODUCTGROUP_ID = PROD.PRODUCTGROUP_ID and PLANT_ID = " +
        getSession().getCurrentBusinessUnit().getPlant().getID()+" ) PLANTDEP, " +
        " PROD.PUTUPTYPE, PROD.maxcartqty, DV.enddate, PROD.TYPEOFMERCHANDISE, DV.SOILCOUNTSUBTYPE, " +
        " PG.CODE " + (lang != null ? "," + getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP") : "") +
        ", " +
        " DV.DELIVERYSCHEME_ID, DV.STOCKCOUNTQTY, DV.NORMSTOCKLEVEL, DV.STOCKCOUNTDATE, DV.PLANTDEPARTMENT_ID, PROD.PACKINGGROUP, PROD.PACKINGPRODUCTTYPE, PROD.MAXCARTQTY, DV.OLDPLANTDEPARTMENT_ID, " +
        " DV.REASONCODE_ID, DV.CHARGESTARTDATE, DV.SOILCOUNTDATE, DV.WEBORDERLINE_ID, DV.SCRUTINYSTATUS, DV.ADDTOEXISTINGPN, DV.PRODUCTCONVERSIONCPL_ID " +
        (!isAllowDelvarWithoutRQA ? // if false then the summed rental qty adjustments are selected
            " ,(select nvl(sum(QUANTITY), 0 ) from RENTALQTYADJUSTMENT RQA , productlistperdistribpoint pldp\n" +
                " where  \n" +
                " rqa.productlistperdistribpoint_id=pldp.productlistperdistribpoint_id\n" +
                " and pldp.DISTRIBUTIONPOINT_ID=dv.distributionpoint_id \n" +
                " and pldp.PRODUCT_ID=dv.product_id\n" +
                " and pldp.SIZEDEFINITION_ID=dv.sizedefinition_id\n" +
                " and pldp.FINISHINGMETHOD_ID=dv.finishingmethod_id\n" +
                " and RQA.ADJUSTMENTDATE <= dv.deliverydate\n" +
                " ) " :
            ", 0 ") +
        " from DELIVERYVARIATIONS DV " +
        ", PRODUCT PROD, PRODUCTGROUP PG " +
        " where DV.DISTRIBUTIONPOINT_ID = ? and DV.PRODUCT_ID = PROD.PRODUCT_ID and DV.CLEANROOMBATCH_ID is null and nvl(PACKINGNOTE_ID, 0) = 0 and PROCESSED = 'N' " +
        "and PG.PRODUCTGROUP_ID = PROD.PRODUCTGROUP_ID and ";
      // For database code BDE, a negative amount is only picked up when it has no adjustment
      // reason or does not update the rental quantity.
      if(isCustomerBDE)
        sqlStatement +=  "  (DV.AMOUNT >= 0 or nvl(DV.ADJUSTMENTREASON_ID, 0) = 0 or DV.UPDATERENTQTY = 'N') and ";
      // An empty reference is treated like null: no reference filter is applied and no parameter
      // is bound.
      if(reference != null && reference.length() > 0) {
        sqlStatement += " UPPER(DV.REFERENCE) = UPPER(?) and ";
      }
      sqlStatement += " DELIVERYDATE <= ? AND DV.ADDTOEXISTINGPN = 'N' " +
      		" and exists (select 1 from CUSTOMERACTIVITIES CA, DISTRIBUTIONPOINT DP, DEPARTMENT D where DP.DISTRIBUTIONPOINT_ID = ? and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and CA.CUSTOMER_ID = D.CUSTOMER_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID and CA.PROCESSBUSINESSUNIT_ID = ?) ";
      // noSoilCountDV takes precedence over forInscan, so when both are true only the soil count
      // clause is added. The origin values bound for these placeholders must stay in step with
      // this branch.
      if(noSoilCountDV)
        sqlStatement +=
          " and (nvl(DV.PLANTDEPARTMENT_ID, 0) = 0 or DV.ORIGIN not in (?, ?, ?) or DV.PLANTDEPARTMENT_ID in (select PLANTDEPARTMENT_ID from PLANTDEPARTMENT " +
          " where PLANT_ID = ?)) ";
      else if(forInscan)
        sqlStatement +=
          " and  DV.ORIGIN = ? ";
      // The sort keeps all rows of one product, size and finishing method together, with fixed
      // amounts before non-fixed ones and the newest delivery date first within each group. "for
      // update of DV.TIMESTAMP" row-locks every selected variation until the surrounding
      // transaction ends, so two callers cannot pick up the same unprocessed rows.
      sqlStatement += "order by DV.PRODUCT_ID asc, DV.SIZEDEFINITION_ID asc, DV.FINISHINGMETHOD_ID asc, DV.FIXEDAMOUNT desc, DV.DELIVERYDATE desc for update of DV.TIMESTAMP";
      stmt = con.prepareStatement(sqlStatement);
      // Bind order must follow the placeholders in the SQL text. The language id comes first
      // because the optional description subselect sits in the select list, ahead of the where
      // clause.
      int idx = 1;
      if(lang != null)
        stmt.setLong(idx++, lang.getID());
      stmt.setLong(idx++, distributionPointID);
      if(reference != null && reference.length() > 0) {
        stmt.setString(idx++, reference);
      }
      stmt.setDate(idx++, deliveryDate);
      stmt.setLong(idx++, distributionPointID);
      stmt.setLong(idx++, currentBUId);
      // These binds must mirror the branch chosen above: three origins plus the plant id, or a
      // single origin for inscan.
      if(noSoilCountDV)
      {
        stmt.setInt(idx++, 1);
        stmt.setInt(idx++, 5);
        stmt.setInt(idx++, 7);
        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
      }
      else if(forInscan)
        stmt.setInt(idx++, 1);

      rs = stmt.executeQuery();
      // The fetch size is only a capacity hint, and the list grows as rows are added.
      al = new ArrayList<DeliveryVariations>(rs.getFetchSize());
      long id;
      // One DistributionPoint instance is shared by every returned variation.
      DistributionPoint dip = new DistributionPoint(distributionPointID);
      while(rs.next())
      {
        // Columns are read strictly by position. Adding or moving a column in the select list
        // means shifting every read that follows it.
        idx = 1;
        DeliveryVariations dv = new DeliveryVariations(rs.getLong(idx++));
        id = rs.getLong(idx++);
        // An id is checked with wasNull because getLong returns 0 for SQL NULL, and 0 would
        // otherwise become a reference to id 0.
        if(rs.wasNull())
          dv.setCauseNote(null);
        else
          dv.setCauseNote(new PackingNote(id));
        dv.setDeliveryDate(rs.getDate(idx++));
        dv.setOrigin(rs.getInt(idx++));
        dv.setAmount(rs.getInt(idx++));
        // This assumes the FIXEDAMOUNT column is never null. A null value would throw here.
        dv.setFixedAmount(rs.getString(idx++).equals("Y"));
        dv.setReference(rs.getString(idx++));
        dv.setSystemUserID(rs.getLong(idx++));
        dv.setTimestamp(rs.getTimestamp(idx++));
        dv.setProduct(new Product(rs.getLong(idx++)));
        dv.getProduct().setPackingSequence(rs.getInt(idx++));
        dv.getProduct().setPackingAmount(rs.getShort(idx++));
        dv.getProduct().setOccupancyRelated(rs.getString(idx++).equals("Y"));
        dv.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        dv.getSizeDefinition().setCode(rs.getString(idx++));
        dv.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
        dv.getFinishingMethod().setCode(rs.getString(idx++));
        dv.setUpdateRentQty(rs.getString(idx++).equals("Y"));
        // load the adjustmentreason if not null
        long adjustmentReasonId = rs.getLong(idx++);
        if(rs.wasNull())
          dv.setAdjustmentReason(null);
        else
        {
          dv.setAdjustmentReason(new ReasonCode(adjustmentReasonId));
          genericLoadInfo(dv.getAdjustmentReason());
        }
        dv.getProduct().setPack(rs.getString(idx++).equals("Y"));
        dv.getProduct().setUniquePoolItem(rs.getString(idx++).equals("Y"));
        dv.getProduct().setProductGroup(new ProductGroup(rs.getLong(idx++)));
        dv.getProduct().setCode(rs.getString(idx++));
        // the department
        long pdID = rs.getLong(idx++);
        if(rs.wasNull())
          dv.getProduct().getProductGroup().setPlantDepartment(null);
        else
          dv.getProduct().getProductGroup().setPlantDepartment(new PlantDepartment(pdID));
        dv.setDistributionPoint(dip);
        dv.getProduct().setPutUpType(rs.getInt(idx++));
        dv.getProduct().setMaxCartQty(rs.getInt(idx++));
        dv.setEndDate(rs.getDate(idx++));
        dv.getProduct().setTypeOfMerchandise(rs.getInt(idx++));
        dv.setSoilCountSubType(rs.getInt(idx++));
        dv.getProduct().getProductGroup().setCode(rs.getString(idx++));
        // the description column is only selected when a language is set
        if(lang != null)
          dv.getProduct().getProductGroup().addDescription(new DescriptionObject('X', lang, rs.getString(idx++)));
        // loading of the delivery scheme
        id = rs.getLong(idx++);
        if(rs.wasNull())
          dv.setDeliveryScheme(null);
        else
          dv.setDeliveryScheme(new DeliveryScheme(id));
        dv.setStockCountQty(rs.getInt(idx++));
        dv.setNormStockLevel(rs.getInt(idx++));
        dv.setStockCountDate(rs.getDate(idx++));
        long idPlantDepartment = rs.getLong(idx++);
        if(rs.wasNull())
          dv.setPlantDepartment(null);
        else
          dv.setPlantDepartment(new PlantDepartment(idPlantDepartment));
        dv.getProduct().setPackingGroup(rs.getInt(idx++));
        dv.getProduct().setPackingProductType(rs.getInt(idx++));
        // MAXCARTQTY is selected twice, and this second read overwrites the value set earlier with
        // the same column.
        dv.getProduct().setMaxCartQty(rs.getInt(idx++));
        long idOldPlantDepartment = rs.getLong(idx++);
        if(rs.wasNull())
          dv.setOldPlantDepartment(null);
        else
          dv.setOldPlantDepartment(new PlantDepartment(idOldPlantDepartment));
        long reasonCodeId = rs.getLong(idx++);
        if(!rs.wasNull())
        {
          dv.setReasonCode(new ReasonCode(reasonCodeId));
          genericLoadInfo(dv.getReasonCode());
        }
        dv.setChargeStartDate(rs.getDate(idx++));
        dv.setSoilCountDate(rs.getDate(idx++));
        long webOrderlineID = rs.getLong(idx++);
        if(!rs.wasNull())
          dv.setWebOrderLine(new WebOrderLine(webOrderlineID));
        dv.setScrutinyStatus(rs.getInt(idx++));
        dv.setAddToExistingPN("Y".equals(rs.getString(idx++)));

        // set the product conversion if not null
        id = rs.getLong(idx++);
        if (!rs.wasNull())
          dv.setProductConversionCPL(new ProductConversionCPL(id));
        dv.setBillingMethod(rs.getInt(idx++));
        // Only rows that pass the scrutiny filter are returned, even though every fetched row is
        // still locked. A row passes when scrutiny is excluded for this distribution point, its
        // status is 30, 10 or 0, or its reason code is flagged to skip the scrutiny check.
        if (excludeDVFromScrutiny || dv.getScrutinyStatus() == 30 ||
            dv.getScrutinyStatus() == 10 ||
            dv.getScrutinyStatus() == 0 ||
            (dv.getReasonCode() != null && dv.getReasonCode().isExcludeScrutinyCheck())) // only delivery variations that need no further scrutiny check are returned
          al.add(dv);
      }
    }
    catch(SQLException e)
    {
      // SQL errors are passed to the handler. If the handler returns without throwing, the method
      // returns null or a partly filled list.
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      // The connection belongs to the transaction and is left open. Only the result set and
      // statement are closed here.
      DbUtils.close(rs, stmt);
    }
    return al;
  }
  /**
   * Get all delivery variations for the given criteria
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
  {
    // This delegates with all three flags set to true.
    return this.getCollection(sc, true, true, true);
  }
}
