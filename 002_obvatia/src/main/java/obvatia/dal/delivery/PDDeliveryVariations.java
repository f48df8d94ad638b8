/*
 * Stores and queries delivery variation rows: signed amounts keyed by distribution point, product,
 * size, finishing method, delivery date and origin. The packing, scrutiny, settlement, web-order,
 * cleanroom and stop-moving flows all use them. The constructor fills the inherited insert,
 * update, delete and lock statements, which create and store bind column by column. The query
 * methods build SQL text with optional clauses and must bind their placeholders in the same order
 * those clauses appear. All work runs on Transaction.getConnection, so it joins the caller's
 * transaction, and several queries hold rows with FOR UPDATE until it ends. Most failures go to
 * ExceptionHandlerServer, after which the method returns an empty, zero, null or partial result.
 */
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
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.WebOrder;
import obvatia.exceptions.NoDataFoundException;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.util.ABSUtil;
import java.util.Iterator;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.customer.CostCenter;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.UniqueConstrainedException;
import java.util.List;

/**
 * Spring repository that supplies the generic PersistenceDelegate base with the DELIVERYVARIATIONS
 * statements, the column binding for insert and update, the loaders and the hooks that run before
 * create and store.
 */
@Repository
public class PDDeliveryVariations
    extends PersistenceDelegate<DeliveryVariations>
    implements IPDDeliveryVariations
{

  /**
   * Price-list delegate. getPrices yields a list whose entries 0 and 1 are Double prices, with -1
   * meaning that price is absent. getPLPCBillingMethod yields the billing method of a customer's
   * product line. It is used by both collection loaders, by loadPrice and by
   * loadAdditionalInfoDeliveryVariations.
   */
  private IPDProductListPerCustomer pdProductListPerCustomer;
  /**
   * Business-unit delegate. Here it is used only to turn a business unit id into its plant id for
   * the plant filters of the scans-and-counts and outscan-sort queries.
   */
  private IPDBusinessUnit pdBusinessUnit;

  /**
   * Only fills the inherited SQL texts. The placeholder order of each statement is fixed here, and
   * create and store must bind in exactly that order.
   */
  public PDDeliveryVariations()
  {
    // Insert of 33 columns with getParams(33) placeholders, one per listed column. create binds
    // them in this order, starting with the id it obtains from getTableNextID, so a column added
    // here needs a bind at the same position in create.
    CREATE = "insert into DELIVERYVARIATIONS " +
        "(deliveryvariations_id, product_id, deliverydate, origin, amount, finishingmethod_id " +
        "	, fixedamount, distributionpoint_id, packingnote_id, sizedefinition_id, reference, processed " +
        "	, causenote_id, updaterentqty, adjustmentreason_id, systemuser_id, timestamp, enddate, soilcountsubtype, deliveryscheme_id, weborderline_id  " +
        ", stockCountQty, normStockLevel, stockCountDate, plantDepartment_id, oldPlantDepartment_id, reasonCode_id, chargeStartDate, soilCountDate, scrutinystatus, addtoexistingpn  " +
        ", productconversioncpl_id, cleanroombatch_id ) " +
        "values (" + getParams(33) + ")";
    // Updates every column except the key. The order differs from CREATE: soilCountDate comes
    // last, inside a CASE that uses its placeholder twice, so store binds 31 plain values, the
    // soil count date twice and the id as the 34th value. A column added here must be bound in
    // store at the same position.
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
    // Delete by primary key, with one placeholder for the id.
    REMOVE = "delete from DELIVERYVARIATIONS where deliveryvariations_id = ?";
    // Statement that locks one row FOR UPDATE and returns its last user and timestamp.
    LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
  }

  /**
   * Binds every STORE placeholder from the object and runs the update. Product, finishing method,
   * distribution point and size definition are read without a null check, so they must be set.
   * Every other link becomes SQL NULL of type NUMERIC when absent. The user column gets the passed
   * sysUserID and the timestamp gets the current server time, whatever the object held.
   */
  @Override
  public void store(PreparedStatement stmt, DeliveryVariations obj, long sysUserID) throws Exception
  {
    DeliveryVariations dv = obj;
    int idx = 1;
    stmt.setLong(idx++, dv.getProduct().getID());
    stmt.setDate(idx++, dv.getDeliveryDate());
    stmt.setInt(idx++, dv.getOrigin());
    stmt.setInt(idx++, dv.getAmount());
    stmt.setLong(idx++, dv.getFinishingMethod().getID());
    // Booleans are stored as the characters 'Y' or 'N'. Every reader in this class turns them back
    // by comparing with "Y", so any other value reads as false.
    stmt.setString(idx++, dv.isFixedAmount() ? "Y" : "N");
    stmt.setLong(idx++, dv.getDistributionPoint().getID());
    // A missing packing note is written as NULL, not as 0. This is why the queries of this class
    // test nvl(PACKINGNOTE_ID, 0) = 0 for "no packing note" and accept both forms.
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
    // The current server time, not the object's own timestamp. The loaders read it back with
    // setTimestamp as the time of the last change.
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
    // The soil count date is bound twice for the CASE, so the stored date is only replaced by an
    // earlier one. Example: stored day 10 and new day 5 give day 5; stored day 10 and new day 12
    // keep day 10. If either date is NULL the comparison is not true and the stored value stays.
    stmt.setDate(idx++, dv.getSoilCountDate());
    stmt.setDate(idx++, dv.getSoilCountDate());
    // The key binds last, matching the trailing "where deliveryvariations_id = ?".
    stmt.setLong(idx++, obj.getID());
    // executeUpdate returns 0 when no row has this id. That case is raised as an SQLException
    // whose vendor code is ExceptionHandlerServer.NO_DATA_FOUND, so the handler can tell a
    // vanished row from other SQL errors.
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
    // The FOR UPDATE lock taken below belongs to this transaction connection and lasts until the
    // caller's transaction commits or rolls back.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<DeliveryVariations> al = null;
    Language lang = null;
    // With a session language, one more column is selected: the product group description from
    // getCFsDescriptionSubSelect. Its language id is also the first bind value. With no language,
    // both the column and the bind are left out, so the column positions and the placeholder count
    // stay aligned.
    if(getSession().getCurrentLanguage() != null)
      lang = getSession().getCurrentLanguage();
    // The session's business unit. Only variations whose customer has the product group's activity
    // processed by this unit are selected.
    long currentBUId = getSession().getCurrentBusinessUnit().getID();
    String additionalWhere = "";
    // Database code BDE adds one more filter further down. Any other code, or no code at all,
    // leaves it out.
    boolean isCustomerBDE = AppServer.getInstance().getDatabaseCode() != null &&
        AppServer.getInstance().getDatabaseCode().equals("BDE");
    // Starts as true and falls back to true when the setting cannot be read. True selects a
    // constant 0 as the last column. False selects the summed rental quantity adjustments for the
    // same distribution point, product line and dates up to the delivery date.
    boolean isAllowDelvarWithoutRQA = true;
    try {
      isAllowDelvarWithoutRQA = AppServer.getBooleanSettingValue("ALLOWDELVARWITHOUTRQA");
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
      isAllowDelvarWithoutRQA = true;
    }
    // Without the scrutiny module every row passes the scrutiny filter at the end of the loop.
    // With the module, the customer's SCRUTINYEXCLUDECHECKDV flag decides: 1 lets every row
    // through, any other value leaves the per-row status check in force.
    boolean excludeDVFromScrutiny = !hasScrutiny();
    try
    {
      // getCustomerScrutinyExcludeCheckDV returns 0 when no customer row is found or the query
      // fails, so in those cases the per-row check applies.
      if(hasScrutiny())
        excludeDVFromScrutiny = (this.getCustomerScrutinyExcludeCheckDV(distributionPointID) == 1);
      // Columns are read back by position in the loop, so their order here must match those reads
      // exactly. The current plant id is concatenated into the PLANTDEP sub-select, not bound.
      // Base filters: rows of this distribution point with no cleanroom batch, no packing note
      // (NULL or 0) and PROCESSED 'N'.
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
      // Keeps a row unless it is negative, has an adjustment reason and updates the rent quantity.
      // Example: amount -2 with an adjustment reason and UPDATERENTQTY 'Y' is left out; amount -2
      // with UPDATERENTQTY 'N' stays, and so does any amount of 0 or more. This clause adds no
      // placeholder.
      if(isCustomerBDE)
        sqlStatement +=  "  (DV.AMOUNT >= 0 or nvl(DV.ADJUSTMENTREASON_ID, 0) = 0 or DV.UPDATERENTQTY = 'N') and ";
      // A null or empty reference adds no filter. Otherwise the reference is compared
      // case-insensitively and its value binds right after the distribution point id.
      if(reference != null && reference.length() > 0) {
        sqlStatement += " UPPER(DV.REFERENCE) = UPPER(?) and ";
      }
      // Keeps rows dated up to and including the given delivery date that are not flagged to be
      // added to an existing packing note. The customer of the distribution point must have the
      // product group's activity processed by the session's unit. This adds three binds in this
      // order: the date, the distribution point id again and the unit id.
      sqlStatement += " DELIVERYDATE <= ? AND DV.ADDTOEXISTINGPN = 'N' " +
      		" and exists (select 1 from CUSTOMERACTIVITIES CA, DISTRIBUTIONPOINT DP, DEPARTMENT D where DP.DISTRIBUTIONPOINT_ID = ? and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and CA.CUSTOMER_ID = D.CUSTOMER_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID and CA.PROCESSBUSINESSUNIT_ID = ?) ";
      // noSoilCountDV takes precedence over forInscan. It drops rows of origins 1, 5 and 7 whose
      // plant department belongs to a plant other than the session's; rows with no plant
      // department, or with any other origin, stay. forInscan alone keeps only origin 1.
      if(noSoilCountDV)
        sqlStatement +=
          " and (nvl(DV.PLANTDEPARTMENT_ID, 0) = 0 or DV.ORIGIN not in (?, ?, ?) or DV.PLANTDEPARTMENT_ID in (select PLANTDEPARTMENT_ID from PLANTDEPARTMENT " +
          " where PLANT_ID = ?)) ";
      else if(forInscan)
        sqlStatement +=
          " and  DV.ORIGIN = ? ";
      // The sort groups rows per product, size and finishing method, puts fixed amounts ('Y')
      // before free ones and puts the newest delivery date first. FOR UPDATE OF DV.TIMESTAMP locks
      // the selected variation rows for the rest of the transaction.
      sqlStatement += "order by DV.PRODUCT_ID asc, DV.SIZEDEFINITION_ID asc, DV.FINISHINGMETHOD_ID asc, DV.FIXEDAMOUNT desc, DV.DELIVERYDATE desc for update of DV.TIMESTAMP";
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // Binds follow the placeholder order in the text: language, distribution point, optional
      // reference, delivery date, distribution point again, unit, then the values for the origin
      // filters.
      if(lang != null)
        stmt.setLong(idx++, lang.getID());
      stmt.setLong(idx++, distributionPointID);
      if(reference != null && reference.length() > 0) {
        stmt.setString(idx++, reference);
      }
      stmt.setDate(idx++, deliveryDate);
      stmt.setLong(idx++, distributionPointID);
      stmt.setLong(idx++, currentBUId);
      if(noSoilCountDV)
      {
        // The three origins of the noSoilCountDV clause, then the current plant id for its plant
        // department sub-select.
        stmt.setInt(idx++, 1);
        stmt.setInt(idx++, 5);
        stmt.setInt(idx++, 7);
        stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
      }
      else if(forInscan)
        stmt.setInt(idx++, 1);

      rs = stmt.executeQuery();
      // The fetch size only gives the list its starting capacity; the list still grows with every
      // row read.
      al = new ArrayList<DeliveryVariations>(rs.getFetchSize());
      long id;
      // One DistributionPoint object, holding only its id, is shared by every returned variation,
      // since the query only returns rows of this point.
      DistributionPoint dip = new DistributionPoint(distributionPointID);
      while(rs.next())
      {
        idx = 1;
        // idx restarts at 1 for each row and walks the columns in select order; the first column
        // is the variation id.
        DeliveryVariations dv = new DeliveryVariations(rs.getLong(idx++));
        id = rs.getLong(idx++);
        // wasNull after getLong tells a NULL link apart from id 0. A NULL cause note leaves the
        // link empty.
        if(rs.wasNull())
          dv.setCauseNote(null);
        else
          dv.setCauseNote(new PackingNote(id));
        dv.setDeliveryDate(rs.getDate(idx++));
        dv.setOrigin(rs.getInt(idx++));
        dv.setAmount(rs.getInt(idx++));
        dv.setFixedAmount(rs.getString(idx++).equals("Y"));
        dv.setReference(rs.getString(idx++));
        dv.setSystemUserID(rs.getLong(idx++));
        dv.setTimestamp(rs.getTimestamp(idx++));
        // Product details come straight from the joined PRODUCT row, so no separate load per
        // product is needed here.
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
        // A present adjustment reason is loaded in full with genericLoadInfo, which costs one
        // extra lookup for each such row.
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
        // PLANTDEP is the packing department defined for the product group in the current plant.
        // NULL means the group has no packing department there, and the group's plant department
        // is then cleared.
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
        // The product group code. The language-specific description column follows only when a
        // language was set above.
        dv.getProduct().getProductGroup().setCode(rs.getString(idx++));
        // the description column is only selected when a language is set
        if(lang != null)
          dv.getProduct().getProductGroup().addDescription(new DescriptionObject('X', lang, rs.getString(idx++)));
        // loading of the delivery scheme
        id = rs.getLong(idx++);
        // Delivery scheme link; a NULL column leaves the variation without a scheme.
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
        dv.getProduct().setMaxCartQty(rs.getInt(idx++));
        long idOldPlantDepartment = rs.getLong(idx++);
        if(rs.wasNull())
          dv.setOldPlantDepartment(null);
        else
          dv.setOldPlantDepartment(new PlantDepartment(idOldPlantDepartment));
        long reasonCodeId = rs.getLong(idx++);
        // Reason codes are loaded in full here because the final filter reads their
        // isExcludeScrutinyCheck flag.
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
        // "Y".equals tolerates a NULL column, which then reads as false.
        dv.setAddToExistingPN("Y".equals(rs.getString(idx++)));

        // set the product conversion if not null
        id = rs.getLong(idx++);
        if (!rs.wasNull())
          dv.setProductConversionCPL(new ProductConversionCPL(id));
        dv.setBillingMethod(rs.getInt(idx++));
        // Statuses 0, 10 and 30 pass, as does a customer that excludes scrutiny or a reason code
        // that excludes the check. Example: module on, customer flag 0, status 11 and no excluding
        // reason code. That row was locked by the query but is not added to the result.
        if (excludeDVFromScrutiny || dv.getScrutinyStatus() == 30 ||
            dv.getScrutinyStatus() == 10 ||
            dv.getScrutinyStatus() == 0 ||
            (dv.getReasonCode() != null && dv.getReasonCode().isExcludeScrutinyCheck())) // only delivery variations that need no further scrutiny check are returned
          al.add(dv);
      }
    }
    catch(SQLException e)
    {
      // SQL errors go to the handler. If it returns normally, the caller gets the rows read so
      // far, or null if the query never ran.
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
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
    // Default form: average quantities are computed when the setting allows, and only unprocessed
    // rows without a packing note are returned.
    return this.getCollection(sc, true, true, true);
  }

    /**
     * Gets the collection of delivery variations according to the selection
     * criteria.
     *
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc,boolean bIntcalculateAvgQty,boolean filterPNnull, boolean filterProcessed) throws ServerArchipelException {
        // All queries share the transaction's connection. stmt1 and rs1 serve the per-row customer
        // lookup used to show billing methods.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
            PreparedStatement stmt1 = null;
        ResultSet rs = null;
            ResultSet rs1 = null;
        ArrayList al = null;
        long id;
        long pnid = 0;
        long cnid = 0;
        // The session language must be set, because its id is written directly into the three
        // description sub-selects of the main query.
        long languageID = getSession().getCurrentLanguage().getID();
        // Average delivered quantities are computed only when the session is not converting, a
        // business unit is set and SHOWAVGDELQTY is true. A failed read is logged and leaves them
        // off.
        boolean calculateAvgQty = false;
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
                // Finds the customer of one variation through its distribution point and
                // department. It is prepared once and run per row only when billing methods are
                // shown.
                String sqlStatement1 = "select d.customer_id\n"
                        + "  from deliveryvariations dv, distributionpoint dp, department d\n"
                        + " where dp.distributionpoint_id = dv.distributionpoint_id\n"
                        + "   and dp.department_id = d.department_id\n"
                        + "   and dv.deliveryvariations_id = ?";

                stmt1 = con.prepareStatement(sqlStatement1);

                // Status id of packing-note code 30 for the session locale. It is bound into the
                // scrutiny sub-select that sums delivered amounts.
                long statusPNProcessed = AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale());
                // A workstation id of 0 or less means there is no workstation, and then no plant
                // comparison is made.
                long workstationId = getSession().getWorkstationID();
                
                SelectionCriteria.ConditionObject co = null;
                // coloredPlantDepartment is only a marker; its value is not used. It is removed
                // from the criteria and, when a workstation is known, triggers the lookup of the
                // plant of that workstation's plant department.
                co = sc.getConditionForField("coloredPlantDepartment");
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
                        // When no row is found, or the plant is NULL, the value stays -1, which
                        // later marks every variation as being of the same plant.
                        if(rs.next()) {
                            plantIdOfWorkstationPlantDepartment = rs.getLong(1);
                            if(rs.wasNull()) {
                                plantIdOfWorkstationPlantDepartment = -1;
                            }
                        }                        
                        // This lookup's result set and statement are closed before stmt is reused
                        // for the main query.
                        rs.close();
                        stmt.close();
                    }
                }
                
                // Positions 1 to 27 are read by fixed index below. Everything after the size
                // sequence number is read with a running index, so optional columns must stay in
                // the order in which they are appended here.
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
                        + "dv.reasonCode_id, dv.chargeStartDate, dv.soilCountDate, dv.addtoexistingpn, dv.productconversioncpl_id,  "
                        + "(select pc.status\r\n"
                        + "    from productconversion pc, \r\n"
                        + "         productconversioncpl pccpl\r\n"
                        + "   where pccpl.productconversion_id = pc.productconversion_id\r\n"
                        + "     and pccpl.productconversioncpl_id = dv.productconversioncpl_id), dv.cleanroombatch_id ";
                // When both flags allow, two columns are added: the quantity delivered for this
                // product, size and finishing method, and the number of distinct delivery days at
                // this point. Both cover the 168 days (24 weeks) up to and including the delivery
                // date. Neither adds a placeholder.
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

                // CalcDelOnPN carries a packing note id. Its sub-select sums that note's
                // to-be-delivered amount for the same product, size and finishing method. Its
                // placeholder is the first one in the statement text, so it binds first.
                boolean calcDelOnPN=false;
                Object calcDelOnPNPackingNoteId = null;
                if(sc!=null){
                    co = sc.getConditionForField("CalcDelOnPN");
                    if(co!=null){
                        calcDelOnPN=true;
                        calcDelOnPNPackingNoteId = co.value;
                        sqlStatement +=" , (select sum (pnl.tobedeliveredAmount)  from packingnoteline pnl where ";
                        sqlStatement += " pnl.packingnote_id = ? and ";
                        sqlStatement += " pnl.product_id = dv.product_id and  pnl.sizedefinition_id = dv.sizedefinition_id and "
                                + " pnl.finishingmethod_id = dv.finishingmethod_id) ";
                        // The marker is removed so that getSQLWhere does not also turn it into a
                        // column condition.
                        sc.removeCondition(sc.getConditionForField("CalcDelOnPN"));
                    }
                }    
                // Adds the count sequence from the distribution point's product list, then the
                // customer's price-list line as "id flag" text, then the plant of the plant
                // department. The price-list line counts when both bound dates (today) fall from
                // DATEACTIVE inclusive up to DATEINACTIVE exclusive.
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
                // With scrutiny, three columns follow: the status; the summed rental adjustments
                // not of origin 2 up to the delivery date; and the amounts delivered on packing
                // notes with the processed status. Those notes must fall on the same weekday
                // within a window of 7 times WEEKAVGCALCPER days, ending at a date the database
                // functions derive from the delivery date and the current week.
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
                
                // fromDeliveryVariations adds the rental quantity adjustments summed up to the
                // delivery date, with 0 when there are none. It adds no placeholder, and the
                // marker is removed from the criteria.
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
                
                // The plant-specific packing sequence for the product, bound to the session's
                // plant id. When positive, it later replaces the product's own packing sequence on
                // the object.
                sqlStatement += " ,(SELECT PPS.PACKINGSEQUENCE FROM PLANTPRODUCTSETTINGS PPS WHERE PPS.PRODUCT_ID = DV.PRODUCT_ID AND PPS.PLANT_ID = ?) PACKINGPRODUCTSEQUENCE ";
                
                // Plant departments are outer-joined, so rows without one survive. filterPNnull
                // adds the no-packing-note filter and filterProcessed the not-processed filter.
                // The PRODUCTSIZE join requires the size to be defined for the product.
                sqlStatement += " FROM DELIVERYVARIATIONS DV "
                        + " left outer join plantdepartment pd on dv.plantdepartment_id=pd.plantdepartment_id "
                        + " left outer join plantdepartment opd on dv.oldplantdepartment_id=opd.plantdepartment_id , PRODUCT P, PRODUCTSIZE PS, SIZEDEFINITION SD, FINISHINGMETHOD FM "
                        + " WHERE "+(filterPNnull ? " nvl(DV.PACKINGNOTE_ID, 0) = 0 AND " : "")
                        + (filterProcessed ? " DV.PROCESSED = 'N' AND " : "")
                        + "       DV.PRODUCT_ID = P.PRODUCT_ID AND DV.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID AND "
                        + "       DV.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID  AND "
                        + "       PS.PRODUCT_ID = P.PRODUCT_ID AND PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID  ";
                // OutstandingAmount keeps positive rows, plus negative rows that the given packing
                // note's to-be-delivered amount still covers. Example: to-be-delivered 5 and
                // amount -3 give 2, so the row is kept; amount -7 gives -2, so it is dropped. With
                // no matching note line the sum is NULL and a negative row is dropped.
                boolean outstandingAmount = false;
                Object outstandingAmountPackingNoteId = null;
                if(sc != null) {
                    co = sc.getConditionForField("OutstandingAmount");
                    if(co != null) {
                        outstandingAmount = true;
                        outstandingAmountPackingNoteId = co.value;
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
                // Built after the special markers were removed, so only real column conditions
                // remain. Its values bind after every placeholder appended earlier.
                String sqlWhere = getSQLWhere(sc);
                if(sqlWhere != null)
                    sqlStatement = sqlStatement.concat(" and " + sqlWhere);

                // Sorted by the product's packing sequence and code, then the size sequence and
                // the size and finishing codes. The plant-specific override applied later does not
                // change this order.
                sqlStatement = sqlStatement.concat(" ORDER BY P.PACKINGSEQUENCE, P.CODE, PS.SEQUENCENUMBER, SD.CODE, FM.CODE");
                stmt = con.prepareStatement(sqlStatement);
                
                // Bind variables in the order their placeholders appear in the statement
                int bindIndex = 1;
                // A null marker value is bound as NUMERIC NULL, which matches no note line, so
                // that sum column reads as 0.
                if(calcDelOnPN) {
                    if(calcDelOnPNPackingNoteId != null)
                        stmt.setObject(bindIndex++, calcDelOnPNPackingNoteId);
                    else
                        stmt.setNull(bindIndex++, Types.NUMERIC);
                }
                // Today, twice, for the validity test of the price-list line in the "id flag"
                // sub-select.
                stmt.setDate(bindIndex++, new Date(System.currentTimeMillis()));
                stmt.setDate(bindIndex++, new Date(System.currentTimeMillis()));
                // Scrutiny binds: the processed packing-note status, then the window length of 7
                // days per configured week. Example: WEEKAVGCALCPER 4 gives a 28-day window.
                if(hasScrutiny()){
                    stmt.setLong(bindIndex++, statusPNProcessed);
                    stmt.setLong(bindIndex++, 7L * getWeekAvgQtyPerDaySystemSetting());
                }
                // Plant id for the plant-specific packing sequence sub-select.
                stmt.setLong(bindIndex++, getSession().getCurrentBusinessUnit().getPlant().getID());
                // The OutstandingAmount note id comes after the plant id because its clause sits
                // in the where part, after every select-list placeholder.
                if(outstandingAmount) {
                    if(outstandingAmountPackingNoteId != null)
                        stmt.setObject(bindIndex++, outstandingAmountPackingNoteId);
                    else
                        stmt.setNull(bindIndex++, Types.NUMERIC);
                }
                
                // Criteria values continue from the next free position.
                if(sqlWhere != null)
                    doBindVariables(bindIndex, stmt, sc);
                
                rs = stmt.executeQuery();
                al = new ArrayList(rs.getFetchSize());
                // Prices are looked up at today's date, the same date bound for choosing the
                // price-list line.
                Date today = new Date(System.currentTimeMillis());
                // Read once here; the same check decided earlier whether the scrutiny columns were
                // selected.
                boolean hasScrutiny = hasScrutiny();
                while(rs.next()) {
                    id = rs.getLong(1);
                    DeliveryVariations dv = new DeliveryVariations();
                    dv.setID(id);
                    pnid = rs.getLong(2);
                    // A NULL packing note and a packing note of 0 both mean none.
                    if(!rs.wasNull() && pnid != 0) {
                        dv.setPackingNote(new PackingNote(pnid));
                    } else
                        dv.setPackingNote(null);
                    dv.setDistributionPoint(new DistributionPoint(rs.getLong(3)));
                    Product product = new Product(rs.getLong(4));
                    // Fixed positions: 20 is the product code, 21 its description, 22 and 23 the
                    // size code and description, 24 and 25 the finishing method's, 26 the packing
                    // sequence and 27 the size sequence number.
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
                    dv.setFixedAmount(rs.getString(10).equals("Y"));
                    dv.setReference(rs.getString(11));
                    dv.setProcessed(rs.getString(12).equals("Y"));
                    cnid = rs.getLong(13);
                    // A cause note that cannot be loaded is dropped from the variation instead of
                    // failing the whole list.
                    if(!rs.wasNull() && cnid != 0) {
                        dv.setCauseNote(new PackingNote(cnid));
                        try {
                            genericLoadInfo(dv.getCauseNote());
                        } catch (Exception ex) {
                            dv.setCauseNote(null);
                        }
                    } else
                        dv.setCauseNote(null);
                    dv.setUpdateRentQty(rs.getString(14).equals("Y"));
                    // A present adjustment reason is loaded in full, one extra lookup per such
                    // row.
                    long id15 = rs.getLong(15);
                    if(rs.wasNull())
                        dv.setAdjustmentReason(null);
                    else {
                        dv.setAdjustmentReason(new ReasonCode(id15));
                        genericLoadInfo(dv.getAdjustmentReason());
                    }
                    dv.setSystemUserID(rs.getLong(16));
                    dv.setTimestamp(rs.getTimestamp(17));
                    dv.setEndDate(rs.getDate(18));
                    dv.setSoilCountSubType(rs.getInt(19));
                    // From column 28 on, columns are optional or come in pairs, so the index is
                    // advanced by hand.
                    int idx = 28;
                    // Web order line, then the web order number. With no line, the number column
                    // is skipped. With a line, the web order is created with id -1 and only its
                    // number set.
                    long weborderLineID = rs.getLong(idx++);
                    if (! rs.wasNull()){
                        long webOrderNumber = rs.getLong(idx++);
                        dv.setWebOrderLine(new WebOrderLine(weborderLineID));
                        dv.getWebOrderLine().setWebOrder(new WebOrder(-1L));
                        dv.getWebOrderLine().getWebOrder().setWebOrderNumber(webOrderNumber);
                    } else {
                        idx++;
                    }
                    // The plant department comes as three columns: id, code and description. When
                    // the id is NULL, the two text columns are skipped.
                    long idPlantDepartment = rs.getLong(idx++);
                    if (rs.wasNull()) {
                        dv.setPlantDepartment(null);
                        idx++;
                        idx++;
                    } else {
                        dv.setPlantDepartment(new PlantDepartment(idPlantDepartment));
                        dv.getPlantDepartment().setCode(rs.getString(idx++));
                        dv.getPlantDepartment().setDescription(rs.getString(idx++));
                    }
                    // The former plant department follows the same three-column rule as the
                    // current one.
                    long idOldPlantDepartment = rs.getLong(idx++);
                    if (rs.wasNull()) {
                        dv.setOldPlantDepartment(null);
                        idx++;
                        idx++;
                    } else {
                        dv.setOldPlantDepartment(new PlantDepartment(idOldPlantDepartment));
                        dv.getOldPlantDepartment().setCode(rs.getString(idx++));
                        dv.getOldPlantDepartment().setDescription(rs.getString(idx++));
                    }
                    // The reason code is loaded in full when present.
                    long reasonCodeId = rs.getLong(idx++);
                    if (!rs.wasNull()) {
                        dv.setReasonCode(new ReasonCode(reasonCodeId));
                        genericLoadInfo(dv.getReasonCode());
                    }
                    dv.setChargeStartDate(rs.getDate(idx++));
                    dv.setSoilCountDate(rs.getDate(idx++));
                    dv.setAddToExistingPN("Y".equals(rs.getString(idx++)));
                    // When a product conversion is present, its remark is fetched by a separate
                    // query with the id concatenated into the text. The conversion status, when
                    // not NULL, goes on a new ProductConversion. When no conversion is present,
                    // the status column is skipped.
                    id = rs.getLong(idx++);
                    if(!rs.wasNull()) {
                        dv.setProductConversionCPL(new ProductConversionCPL(id));
                        // Load the remark
                        String remark = (String) selectOneColumnGeneric("select pccpl.remark " +
                                "  from productconversioncpl pccpl " +
                                " where pccpl.productconversioncpl_id = " + id);
                        dv.getProductConversionCPL().setRemark(remark);
                        int status = rs.getInt(idx++);
                        if (!rs.wasNull()) {
                            dv.getProductConversionCPL().setProductConversion(new ProductConversion());
                            dv.getProductConversionCPL().getProductConversion().setStatus(status);
                        }
                    } else {
                        idx++;
                    }
                    // Cleanroom batch link; a NULL column clears it.
                    id = rs.getLong(idx++);
                    if(!rs.wasNull())
                        dv.setCleanroomBatch(new CleanroomBatch(id));
                    else
                        dv.setCleanroomBatch(null);

                    // Average delivered per delivery day, using integer division. Example: 100
                    // pieces over 7 delivery days give 14. With 0 days no average is set.
                    if(bIntcalculateAvgQty && calculateAvgQty) {
                        int delQty = rs.getInt(idx++);
                        int nrDeliv = rs.getInt(idx++);
                        if (nrDeliv > 0)
                            dv.setAvgDeliveredQty(delQty / nrDeliv);
                    }
                    
                    // The net quantity is the note's to-be-delivered amount plus this variation's
                    // amount. Example: 10 on the note and amount -4 give 6.
                    if(calcDelOnPN){
                        dv.setDelOnPNL(rs.getInt(idx++));
                        dv.setNetQty(dv.getDelOnPNL()+dv.getAmount());
                    }
                    // Count sequence of the distribution point's product list; a NULL column reads
                    // 0.
                    dv.setCountSequence(rs.getShort(idx++));
                    String commonField = rs.getString(idx++);
                    if(commonField != null && commonField.trim().length() > 0) {
                        long plpcID = Long.parseLong(commonField.subSequence(0, commonField.indexOf(' ')).toString());
                        int chargeWashes = Integer.parseInt(commonField.subSequence(commonField.indexOf(' ') + 1, commonField.length()).toString());
                        // Price choice between entry 0 and entry 1, where -1 means absent. Both
                        // absent gives no price. Flag 1 gives -1.0 when both exist, otherwise
                        // whichever exists. Flag 3 takes entry 0, and any other flag takes entry
                        // 1. Example: flag 1 with prices 2.5 and -1 gives 2.5.
                        ArrayList prices = pdProductListPerCustomer.getPrices(plpcID, dv.getProduct().getID(), dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID(), today);
                        if(((Double) prices.get(0)).doubleValue() == -1 && ((Double) prices.get(1)).doubleValue() == -1)
                            dv.setPrice(null);
                        else {
                            if(chargeWashes == 1) {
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
                    // The workstation plant is compared only when it and the row's plant are both
                    // known; otherwise the variation counts as being in the same plant.
                    long plantId = rs.getLong(idx++);
                    if(!rs.wasNull() && plantIdOfWorkstationPlantDepartment >= 0) {
                        dv.setSamePlantAsPlantDepartmentFromWorkstation(plantIdOfWorkstationPlantDepartment == plantId);
                    } else {
                        dv.setSamePlantAsPlantDepartmentFromWorkstation(true);
                    }
                    // Status, permanent circulating inventory, then the rounded average over the
                    // configured weeks. Example: 40 delivered with WEEKAVGCALCPER 4 gives 10.
                    if(hasScrutiny){
                        dv.setScrutinyStatus(rs.getInt(idx++));
                        dv.setPermanentCircInv(rs.getInt(idx++));
                        dv.setAverageLastXWeeks((int)Math.round(rs.getDouble(idx++)/getWeekAvgQtyPerDaySystemSetting()));
                    }
                    // Summed rental adjustments, only present when the fromDeliveryVariations
                    // marker was given.
                    if(fromDeliveryVariations) {
                        dv.setRqaDTO(rs.getInt(idx++));
                    }
                    // A positive plant-specific packing sequence replaces the product's own
                    // sequence. NULL or 0 keeps the product's value.
                    int plantSpecificProductSequence = rs.getInt(idx++);
                    boolean existsPlantSpecificProductSequence = ( ! rs.wasNull());
                    if (existsPlantSpecificProductSequence && plantSpecificProductSequence > 0) {
                        dv.getProduct().setPackingSequence(plantSpecificProductSequence);
                    }
                    
                    // Display the billing method for delivery variations
                    if(isShowDelVarBillingMethodSystemSetting()){
                        // The setting is read again for every row. The customer is found through
                        // the variation's distribution point. Without a customer, or without
                        // product, size, finishing method or delivery date, the billing method
                        // stays as it was.
                        long customerID = -1;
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
                                // A billing-method failure is handled per row, and the row is
                                // still added to the list.
                                ExceptionHandlerServer.handle(ex);
                            }
                            
                            DbUtils.close(rs1);
                        }
                    }
                    
                    al.add(dv);
                }
        } catch(SQLException e) {
            // SQL errors go to the handler. If it returns normally, the rows read so far, or null,
            // are returned.
            ExceptionHandlerServer.handle(e);
        } finally {
            // Both statement pairs are closed here whatever happened, including stmt1, which was
            // prepared before the main query.
            DbUtils.close(rs, stmt);
            DbUtils.close(rs1, stmt1);
        }

        return al;
    }


    /**
     * Reads SHOWDELVARBILLINGMETHOD. Only the value 1 turns billing methods on; a failed read is
     * logged and yields false.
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
     * Reads WEEKAVGCALCPER, the number of weeks in the scrutiny average. A failed read is logged
     * and yields 0, which makes the window 0 days long.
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
     * True only when the SCRUTINY module is active. A failed check is logged and counts as the
     * module being absent.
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

        // Runs in the caller's transaction; the FOR UPDATE added below keeps every returned row
        // locked until it ends.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long pnid = 0;
        long cnid = 0;
        try {
            // Columns are read with a running index, so this list and the reads below must keep
            // the same order.
            String sqlStatement = "SELECT DELIVERYVARIATIONS_ID, PACKINGNOTE_ID, DISTRIBUTIONPOINT_ID,"
                    + " PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVERYDATE, ORIGIN, AMOUNT,"
                    + " FIXEDAMOUNT, REFERENCE, PROCESSED, CAUSENOTE_ID, UPDATERENTQTY, ADJUSTMENTREASON_ID,"
                    + " SYSTEMUSER_ID, TIMESTAMP, SOILCOUNTSUBTYPE, DELIVERYSCHEME_ID, PLANTDEPARTMENT_ID, OLDPLANTDEPARTMENT_ID, ENDDATE,"
                    + " REASONCODE_ID, CHARGESTARTDATE, SOILCOUNTDATE,"
                    + " SCRUTINYSTATUS, ADDTOEXISTINGPN, WEBORDERLINE_ID "
                    + " FROM DELIVERYVARIATIONS ";

            // With no conditions, getSQLWhere gives null. Then no where clause is added, and every
            // row of the table is selected and locked.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" where " + sqlWhere);
            // lock the selected rows until the surrounding transaction ends
            sqlStatement = sqlStatement + " FOR UPDATE ";

            stmt = con.prepareStatement(sqlStatement);
            // The criteria values are bound only when a where clause was built.
            if (sqlWhere != null)
                doBindVariables(stmt, sc);

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                int idx = 1;
                long id = rs.getLong(idx++);
                DeliveryVariations dv = new DeliveryVariations();
                dv.setID(id);
                pnid = rs.getLong(idx++);
                // A NULL packing note and a packing note of 0 both mean none.
                if (!rs.wasNull() && pnid != 0)
                    dv.setPackingNote(new PackingNote(pnid));
                else
                    dv.setPackingNote(null);
                dv.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                Product product = new Product(rs.getLong(idx++));
                // Product, size definition and finishing method are each loaded with
                // genericLoadInfo, which costs three extra lookups per row.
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
                // Adjustment reason and reason code stay bare ids here; they are not loaded.
                if (rs.wasNull())
                    dv.setAdjustmentReason(null);
                else
                    dv.setAdjustmentReason(new ReasonCode(id15));

                dv.setSystemUserID(rs.getLong(idx++));
                dv.setTimestamp(rs.getTimestamp(idx++));
                dv.setSoilCountSubType(rs.getInt(idx++));
                long idScheme = rs.getLong(idx++);
                // The delivery scheme is set only when present; otherwise the object keeps
                // whatever its constructor gave it.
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

                dv.setAddToExistingPN("Y".equals(rs.getString(idx++)));

                id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    dv.setWebOrderLine(new WebOrderLine(id));
                }

                al.add(dv);
            }
        } catch (Exception e) {
            // Any failure goes to the handler, and the rows read so far, or null, are returned.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Locks and returns the variations on packing notes of origin 0 whose status code is 40 and
     * that belong to the given bulk packing note.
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

            // Packing-note origin 0.
            stmt.setInt(1,0);

            // Status id resolved from packing-note code 40 for the session locale.
            stmt.setLong(2, AppServer.getInstance().getStatusID("PN", "40", getSession().getLocale()));

            stmt.setLong(3,bulkPackingNoteID);

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                // Same row mapping as getAllWithPackingNote, without the plant department and end
                // date columns. Product, size and finishing method are again loaded in full for
                // every row.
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
        // Always asks for averages, so the statement passed in must contain the two average
        // columns at their place.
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
        // The statement's placeholders are the scrutiny pair first, when the module is on, and
        // then the id. Its columns must follow loadInfo(obj, boolean)'s layout, including the
        // average pair only when calculateAvgQty is true.
        ResultSet rs = null;
        try {
            int index = 1;
            if (hasScrutiny()) {
                // Status id of packing-note code 30, the same value the collection loaders bind.
                long statusPNProcessed = AppServer.getInstance().getStatusID("PN", "30", getSession().getLocale());
                stmt.setLong(index++, statusPNProcessed);
                stmt.setLong(index++, 7L * getWeekAvgQtyPerDaySystemSetting());
            }
            // The id binds after the optional scrutiny pair, matching the trailing where clause.
            stmt.setLong(index++, dv.getID());

            rs = stmt.executeQuery();
            // When the id finds no row, reload supplies the result set that is read below.
            if (!rs.next()) {
                rs = reload(stmt, dv);
            }
            // Column 1 is the id the object already holds, so reading starts at column 2.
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
            // From column 20 on, the layout depends on the flags, so a running index is used.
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

            // Average delivered per delivery day, using integer division; 0 days leaves it unset.
            if (calculateAvgQty) {
                int delQty = rs.getInt(idx++);
                int nrDeliv = rs.getInt(idx++);
                if (nrDeliv > 0) {
                    dv.setAvgDeliveredQty(delQty / nrDeliv);
                }
            }

            // Status, permanent circulating inventory, and the average over WEEKAVGCALCPER weeks,
            // rounded.
            if (hasScrutiny()) {
                dv.setScrutinyStatus(rs.getInt(idx++));
                dv.setPermanentCircInv(rs.getInt(idx++));
                dv.setAverageLastXWeeks((int) Math.round(rs.getDouble(idx++) / getWeekAvgQtyPerDaySystemSetting()));
            }
            // stocklevel count
            dv.setCountSequence(rs.getShort(idx++));
            // Stock count quantity, norm stock level and stock count date come right after the
            // count sequence.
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

            id = rs.getLong(idx++);
            if (!rs.wasNull())
				dv.setProductConversionCPL(new ProductConversionCPL(id));

            id = rs.getLong(idx++);
            if (!rs.wasNull()) {
                dv.setCleanroomBatch(new CleanroomBatch(id));
            }
            
        } finally {
            // Only the result set is closed here; the statement belongs to the caller.
            if (rs != null) {
                rs.close();
            }
        }
    }


    /**
     * Populates the DeliveryVariations object
     */
    @Override
    public void loadInfo(DeliveryVariations obj, boolean logNoDataFoundException) throws ServerArchipelException {
        // Do not calculate the average delivery qty when the delivery variations are called by archipelConversion
        boolean calculateAvgQty = false;
        // Otherwise SHOWAVGDELQTY decides, and a failed read leaves averages off. The same flag
        // both adds the two columns to the SQL and tells the reader to expect them.
        if (!getSession().isConversion()) {
            try {
                calculateAvgQty = AppServer.getBooleanSettingValue("SHOWAVGDELQTY");
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }

        // Columns 1 to 22 are fixed; the reader switches to a running index at column 20.
        String sql = "select deliveryvariations_id, dv.product_id, dv.deliverydate, dv.origin, dv.amount, dv.finishingmethod_id "
                + " ,"
                + " dv.fixedamount, dv.distributionpoint_id, dv.packingnote_id, dv.sizedefinition_id, dv.reference, dv.processed"
                + "  , dv.causenote_id, dv.updaterentqty, dv.adjustmentreason_id, dv.systemuser_id, dv.timestamp, dv.enddate, dv.soilcountsubtype, "
                + "dv.deliveryscheme_id, dv.addtoexistingpn, dv.weborderline_id ";

        // Over the 168 days up to and including the delivery date. Neither sub-select adds a
        // placeholder.
        if (calculateAvgQty)
            // Sum of the delivered quantities and the number of delivery days up to the delivery date
            sql += ", (select /*+index (a XSPEEDDELIVERYHISTORY)*/ sum(a.amountdelivered) "
                    + "          from deliveryhistory a "
                    + "         where a.distributionpoint_link_id =                dv.Distributionpoint_Id "
                    + "           and a.deliverydate >= dv.Deliverydate - 24 * 7 "
                    + "           and a.deliverydate <= dv.Deliverydate "
                    + "           and a.product_link_id = dv.Product_Id "
                    + "           and a.sizedefinition_link_id =                dv.Sizedefinition_Id "
                    + "           and a.finishingmethod_id = dv.Finishingmethod_Id) delQty, "
                    // Count rows
                    + "       (select /*+index (b XSPEEDDELIVERYHISTORY)*/ count(distinct b.deliverydate) "
                    + "          from deliveryhistory b "
                    + "         where b.distributionpoint_link_id =                dv.Distributionpoint_Id "
                    + "           and b.deliverydate >= dv.Deliverydate - 24 * 7 "
                    + "           and b.deliverydate <= dv.Deliverydate) noDeliveries ";

        // The scrutiny sub-select holds two placeholders, the status and the window length. They
        // come before the id in the text, so they bind first.
        if (hasScrutiny()) {
            // For scrutiny

            sql += " , dv.scrutinystatus, "
                    // For scrutiny
                    + "       (select sum(rqa.quantity) "
                    + "          from rentalqtyadjustment rqa, productlistperdistribpoint plpd "
                    + "         where rqa.adjustmentdate <= dv.deliverydate "
                    + "           and rqa.origin <> 2 "
                    + "           and rqa.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id "
                    + "           and plpd.distributionpoint_id = dv.distributionpoint_id "
                    + "           and plpd.product_id = dv.product_id "
                    + "           and plpd.sizedefinition_id =dv.sizedefinition_id "
                    + "           and plpd.finishingmethod_id=dv.finishingmethod_id), "
                    + "        (SELECT /*+ index( PN XSPEEDPACKINGNOTE)*/ SUM(PNL.DELIVEREDAMOUNT) "
                    + "           FROM PACKINGNOTE PN, PACKINGNOTELINE PNL, DISTRIBUTIONPOINT DP "
                    + "          WHERE PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID "
                    + "            AND PN.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID "
                    + "            AND DP.DISTRIBUTIONPOINT_ID = DV.Distributionpoint_Id "
                    + "            AND PNL.PRODUCT_ID = DV.PRODUCT_ID "
                    + "            AND PNL.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID "
                    + "            AND PNL.FINISHINGMETHOD_ID = DV.FINISHINGMETHOD_ID "
                    + "            AND PN.STATUS_ID = ?"
                    + "            and PN.DELIVERYDATE between "
                    + "(getdateforweekyear(GETABSDAYNUMBER(DV.DELIVERYDATE), cast(to_char(sysdate, 'IW') as numeric), year(sysdate)) - ?) "
                    + "                                       and getdateforweekyear(GETABSDAYNUMBER(DV.DELIVERYDATE), cast(to_char(sysdate, 'IW') as numeric), year(sysdate))"
                    + "            and to_char(PN.DELIVERYDATE, 'D') = to_char(DV.DELIVERYDATE, 'D')) ";
        }

        // Count sequence, stock count data, plant departments, reason code, charge start and soil
        // count dates, product conversion and cleanroom batch close the column list. The last
        // placeholder is the id.
        sql += ", (select /*+index (PLPD XAK2PRODUCTLISTPERDISTRIBPOINT)*/ PLPD.COUNTSEQUENCE from PRODUCTLISTPERDISTRIBPOINT PLPD "
                + "    where PLPD.PRODUCT_ID = DV.PRODUCT_ID "
                + "    AND PLPD.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID "
                + "    AND PLPD.FINISHINGMETHOD_ID = DV.FINISHINGMETHOD_ID  "
                + "    AND PLPD.DISTRIBUTIONPOINT_ID = DV.DISTRIBUTIONPOINT_ID ), "
                + " dv.stockCountQty, dv.normStockLevel, dv.stockCountDate, dv.plantdepartment_id, dv.oldplantdepartment_id, dv.reasonCode_id, "
                + "dv.chargeStartDate, "
                + " dv.soilCountDate, dv.productConversionCPL_id, dv.cleanroombatch_id "
                + " from DELIVERYVARIATIONS dv "
                + " where dv.deliveryvariations_id = ? ";

        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(sql);
            // The reader binds the placeholders and fills the object; the calculateAvgQty flag
            // passed on must equal the one used to build the SQL.
            loadInfo(stmt, obj, calculateAvgQty);
        } catch (SQLException ndfex) {
            // A missing row is handled by the handler when logNoDataFoundException is true. When
            // it is false, the missing row is thrown to the caller as NoDataFoundException with
            // the database-error text and the vendor code.
            if (ndfex.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
                if (logNoDataFoundException) {
                    ExceptionHandlerServer.handle(ndfex);
                } else {
                    throw new NoDataFoundException("\n" + getResourceBundle().getString("msgDatabaseError") + " " + ndfex.getErrorCode() + "."
                            + "", ndfex.getMessage());
                }
            } else {
                ExceptionHandlerServer.handle(ndfex);
            }
        } catch (Exception ex) {
            // Any other failure goes to the handler.
            ExceptionHandlerServer.handle(ex);
        } finally {
            // Closes the statement; the reader has already closed the result set.
            DbUtils.close(stmt);
        }
    }

    /**
     * Populates the prices
     */
    private void loadPrice(DeliveryVariations dv) throws ServerArchipelException {
        // Sets the price of one variation from the first price-list line of its customer that is
        // active today.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Joins the variation to its customer's price-list lines for the same product, size
            // and finishing method that are active today: DATEACTIVE up to today inclusive and
            // DATEINACTIVE after today.
            String sql = "select plpc.productlistpercustomer_id, plpc.chargewashesonlyforcog "
                    + "from deliveryvariations dv "
                    + ", productlistpercustomer plpc, distributionpoint dp, department dep "
                    + "where dv.deliveryvariations_id = ? "
                    + "and dv.product_id = plpc.product_id "
                    + "and dv.sizedefinition_id = plpc.sizedefinition_id "
                    + "and dv.finishingmethod_id = plpc.finishingmethod_id "
                    + "and plpc.dateactive <= ? "
                    + "and ? < plpc.dateinactive "
                    + "and dv.distributionpoint_id = dp.distributionpoint_id "
                    + "and dp.department_id = dep.department_id "
                    + "and dep.customer_id = plpc.customer_id";

            stmt = con.prepareStatement(sql);

            int index = 1;
            stmt.setLong(index++, dv.getID());

            Date today = new Date(System.currentTimeMillis());
            stmt.setDate(index++, today);
            stmt.setDate(index++, today);

            rs = stmt.executeQuery();
            // Only the first matching line is used. With none, the price stays as it was.
            if (rs.next()) {
                int idx = 1;
                long plpcID = rs.getLong(idx++);
                int chargeWashes = rs.getInt(idx++);

                // get the price for this productlistpercustomer
                ArrayList prices = pdProductListPerCustomer.getPrices(plpcID, dv.getProduct().getID(),
                        dv.getSizeDefinition().getID(),
                        dv.getFinishingMethod().getID(),
                        today);


                // Entries 0 and 1 of getPrices, with -1 meaning absent. The charge-washes flag
                // picks between them as the comments below describe.
                if (((Double) prices.get(0)).doubleValue() == -1 && ((Double) prices.get(1)).doubleValue() == -1) {
                    // no price at all
                    dv.setPrice(null);

                } else if (chargeWashes == 1) {
                    // price both
                    if (((Double) prices.get(0)).doubleValue() != -1 && ((Double) prices.get(1)).doubleValue() != -1) {
                        // both prices found
                        dv.setPrice(-1.0);
                    } else if (((Double) prices.get(0)).doubleValue() != -1) {
                        // price to cog
                        dv.setPrice((Double) prices.get(0));
                    } else {
                        // price to cus
                        dv.setPrice((Double) prices.get(1));
                    }
                } else if (chargeWashes == 3) {
                    // onlyCog
                    dv.setPrice((Double) prices.get(0));
                } else {
                    // onlyCustomer
                    dv.setPrice((Double) prices.get(1));
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Obtains the next DELIVERYVARIATIONS id, writes it into the object before binding, binds
     * every CREATE column in order and inserts. The id stays set on the object even if the insert
     * then fails. Required links are read without null checks.
     */
    @Override
    public long create(PreparedStatement stmt, DeliveryVariations obj, long sysUserID) throws Exception {
        DeliveryVariations dv = obj;

        long id = 0;
        	    // The id is requested on the same transaction connection as the insert.
        	    id = this.getTableNextID(Transaction.getConnection(), "DELIVERYVARIATIONS");
        	
        	    int idx = 1;
        	    stmt.setLong(idx++, id);
        	    obj.setID(id);
        	
        	    stmt.setLong(idx++, dv.getProduct().getID());
        	    stmt.setDate(idx++, dv.getDeliveryDate());
        	    stmt.setInt(idx++, dv.getOrigin());
        	    stmt.setInt(idx++, dv.getAmount());
        	    stmt.setLong(idx++, dv.getFinishingMethod().getID());
        	
        	    stmt.setString(idx++, dv.isFixedAmount() ? "Y" : "N");
        	    stmt.setLong(idx++, dv.getDistributionPoint().getID());
        	    if (dv.getPackingNote() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getPackingNote().getID());
        	    }
        	    stmt.setLong(idx++, dv.getSizeDefinition().getID());
        	    stmt.setString(idx++, dv.getReference());
        	    stmt.setString(idx++, dv.isProcessed() ? "Y" : "N");
        	    if (dv.getCauseNote() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getCauseNote().getID());
        	    }
        	    stmt.setString(idx++, dv.isUpdateRentQty() ? "Y" : "N");
        	    if (dv.getAdjustmentReason() != null) {
        	        stmt.setLong(idx++, dv.getAdjustmentReason().getID());
        	    } else {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    }
        	    stmt.setLong(idx++, sysUserID);
        	    // The current server time is stored as the creation timestamp, and the passed user
        	    // id beside it.
        	    stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
        	
        	    stmt.setDate(idx++, dv.getEndDate());
        	    stmt.setInt(idx++, dv.getSoilCountSubType());
        	
        	    if (dv.getDeliveryScheme() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getDeliveryScheme().getID());
        	    }
        	
        	    if (dv.getWebOrderLine() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getWebOrderLine().getID());
        	    }
        	    stmt.setInt(idx++, dv.getStockCountQty());
        	    stmt.setInt(idx++, dv.getNormStockLevel());
        	    stmt.setDate(idx++, dv.getStockCountDate());
        	    if (dv.getPlantDepartment() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getPlantDepartment().getID());
        	    }
        	    if (dv.getOldPlantDepartment() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getOldPlantDepartment().getID());
        	    }
        	    if (dv.getReasonCode() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getReasonCode().getID());
        	    }
        	    stmt.setDate(idx++, dv.getChargeStartDate());
        	    // In CREATE the soil count date sits before the scrutiny status; in STORE it is
        	    // last.
        	    stmt.setDate(idx++, dv.getSoilCountDate());
        	    stmt.setInt(idx++, dv.getScrutinyStatus());
        	    stmt.setString(idx++, dv.isAddToExistingPN() ? "Y" : "N");
        	
        	    if (dv.getProductConversionCPL() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getProductConversionCPL().getID());
        	    }
        	
        	    if (dv.getCleanroomBatch() == null) {
        	        stmt.setNull(idx++, java.sql.Types.NUMERIC);
        	    } else {
        	        stmt.setLong(idx++, dv.getCleanroomBatch().getID());
        	    }
        	
        	    // Returns the id that the object also carries now.
        	    stmt.execute();
        return id;
    }

    /**
     * Check if the DV should be checked for scrutiny
     */
    private boolean checkForScrutiny(long distributionPointID, long reasonCodeID) throws ServerArchipelException {
        // Decides whether a new variation needs scrutiny. The customer of the distribution point
        // must not exclude it (SCRUTINYEXCLUDECHECKDV 0), and a given reason code must not exclude
        // it either (EXCLUDESCRUTINYCHECK 'N'). A missing customer or reason-code row leaves true,
        // and any error is handled and yields false. Example: customer flag 0 with a reason code
        // flagged 'Y' gives false.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = true;

        try {
            try {
                String sqlStatement = "SELECT C.SCRUTINYEXCLUDECHECKDV "
                        + "  FROM DISTRIBUTIONPOINT DP, DEPARTMENT DT, CUSTOMER C "
                        + " WHERE DT.DEPARTMENT_ID = DP.DEPARTMENT_ID "
                        + "   AND DT.CUSTOMER_ID = C.CUSTOMER_ID "
                        + "   AND DP.DISTRIBUTIONPOINT_ID = ? ";

                stmt = con.prepareStatement(sqlStatement);

                stmt.setLong(1, distributionPointID);

                rs = stmt.executeQuery();
                if (rs.next()) {
                    result = rs.getInt(1) == 0;
                }

                if (result) {
                    // A reason code id of 0 or less means none, and no reason-code check is made.
                    if (reasonCodeID > 0) {
                        // The first query's result set and statement are closed before the
                        // variables are reused.
                        DbUtils.close(rs, stmt);
                        sqlStatement = "SELECT RC.EXCLUDESCRUTINYCHECK "
                                + "  FROM REASONCODE RC "
                                + " WHERE RC.REASONCODE_ID = ? ";

                        stmt = con.prepareStatement(sqlStatement);

                        stmt.setLong(1, reasonCodeID);

                        rs = stmt.executeQuery();

                        if (rs.next()) {
                            result = rs.getString(1).equals("N");
                        }
                    }
                }

            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
                // An error is handled and answers false, which the create hook turns into status
                // 10.
                return false;
            }
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * True when the department has at least one internet order with status 3 dated on the given
     * day, reached through its distribution points.
     */
    @Override
    public boolean isStockCountFoundFoundForDepartment(long departmentID, Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        String additionalWhere = "";
        try {
            String sqlStatement = "select COUNT(1) from INTERNETORDER, DISTRIBUTIONPOINT where INTERNETORDER.DISTRIBUTIONPOINT_LINK_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID and DISTRIBUTIONPOINT.DEPARTMENT_ID = ? and INTERNETORDER.ORDERDATE = ? and INTERNETORDER.STATUS = 3";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, departmentID);
            stmt.setDate(2, date);

            rs = stmt.executeQuery();

            if (rs.next()) {
                return rs.getLong(1) > 0;
            } else {
                // No row, or an error, answers false.
                return false;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return false;
    }


  /**
   * Locks and returns, as Long values, the ids of the variations that match a clean-up filter. A
   * customer or distribution point bound of -1 means no bound. For status, quantity and type, the
   * values 1 and 2 each choose one side and any other value adds no filter. The origin flags
   * combine with OR. The department range is checked in Java afterwards.
   */
  @Override
    public ArrayList getCleanUpCollection(Date fromDeliveryDate, Date toDeliveryDate, Date fromCreationDate, Date toCreationDate, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo,  int status, int quantity, int type, boolean origin1, boolean origin2, boolean origin3, boolean origin4, boolean origin5, boolean origin6, boolean origin7, boolean origin8, boolean origin9, boolean origin10, boolean onlyCurrentBUForDataHistory, boolean onlyCurrentBUForCustomer) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        long pnid = 0;
        long cnid = 0;

        try {
              // Optional joins. With onlyCurrentBUForDataHistory, the product's activity must
              // belong to the session's unit. With onlyCurrentBUForCustomer, the customer's
              // default unit or one of its processing units must be the session's unit. Both add
              // placeholders before the four dates. The creation dates are compared with the
              // timestamp truncated to a date.
              String sqlStatement =
                  "SELECT A.DELIVERYVARIATIONS_ID, A.DISTRIBUTIONPOINT_ID, C.DEPARTMENTNUMBER "+
                  " FROM DELIVERYVARIATIONS A , DISTRIBUTIONPOINT B, DEPARTMENT C, CUSTOMER D "+
                    (onlyCurrentBUForDataHistory ? ", product p, productgroup pg, businessunitactivities bua" : "") +
                  " WHERE A.DISTRIBUTIONPOINT_ID = B.DISTRIBUTIONPOINT_ID AND  B.DEPARTMENT_ID = C.DEPARTMENT_ID AND C.CUSTOMER_ID = D.CUSTOMER_ID " +

                  (onlyCurrentBUForDataHistory ? " and a.product_id = p.product_id \n" +
                    "   and p.productgroup_id = pg.productgroup_id \n" +
                    "   and pg.activity_id = bua.activity_id \n" +
                    "   and bua.businessunit_id = ? "
                    : "") + 
                  
                  (onlyCurrentBUForCustomer ? " and (d.defaultbusinessunit_id = ? or\n" +
                    "        exists (select ca.customer_id from customeractivities ca \n" +
                    "                where d.customer_id = ca.customer_id and ca.processbusinessunit_id = ?)) "                    
                    : "") +
                  
                  " AND A.DELIVERYDATE >= ? AND A.DELIVERYDATE <= ? AND  TO_DATE(A.TIMESTAMP) >= ? AND TO_DATE(A.TIMESTAMP) <= ? ";

          String sqlWhere = "";
          // Status 1 keeps unprocessed rows and status 2 processed ones.
          if (status == 1) {
            sqlWhere += " AND PROCESSED = 'N' ";
          } else if (status == 2) {
            sqlWhere += " AND PROCESSED = 'Y' ";
          }
          // Quantity 1 keeps positive amounts and quantity 2 negative ones; zero amounts pass only
          // when no quantity filter is chosen.
          if (quantity == 1) {
            sqlWhere += " AND AMOUNT > 0 ";
          } else if (quantity == 2) {
            sqlWhere += " AND AMOUNT < 0 ";
          }
          if (type == 1) {
            sqlWhere += " AND FIXEDAMOUNT = 'Y' ";
          } else if (type == 2) {
            sqlWhere += " AND FIXEDAMOUNT = 'N' ";
          }
          // The number bounds are longs concatenated into the text, so only digits, or a leading
          // minus sign, can appear there.
          if (minDistributionPointNo != -1) {
            sqlWhere += " and B.DISTRIBUTIONPOINTNUMBER >= " + String.valueOf(minDistributionPointNo);
          }
          if (maxDistributionPointNo != -1) {
            sqlWhere += " and B.DISTRIBUTIONPOINTNUMBER <= " + String.valueOf(maxDistributionPointNo);
          }
          if (minCustomerNo != -1) {
            sqlWhere += " and D.CUSTOMERNUMBER >= " + String.valueOf(minCustomerNo);
          }
          if (maxCustomerNo != -1) {
            sqlWhere += " and D.CUSTOMERNUMBER <= " + String.valueOf(maxCustomerNo);
          }


          // Example: origin1 and origin3 give "AND ( (ORIGIN = 1 AND SOILCOUNTSUBTYPE = 1)  OR
          // ORIGIN = 3)". origin9 and origin10 select origin 1 with soil count subtype 2 and 3.
          if (origin1 || origin2 || origin3 || origin4 || origin5 || origin6 ||
              origin7 || origin8 || origin9 || origin10) {
            sqlWhere += " AND (";
            String additWhere = "";
            if (origin1) {
              additWhere += " (ORIGIN = 1 AND SOILCOUNTSUBTYPE = 1) ";
            }
            if (origin2) {
              if (!additWhere.equals(""))
                additWhere += " OR ";
              additWhere += " ORIGIN = 2";
            }
            if (origin3) {
              if (!additWhere.equals(""))
                additWhere += " OR ";
              additWhere += " ORIGIN = 3";
            }
            if (origin4) {
              if (!additWhere.equals(""))
                additWhere += " OR ";
              additWhere += " ORIGIN = 4";
            }
            if (origin5) {
              if (!additWhere.equals(""))
                additWhere += " OR ";
              additWhere += " ORIGIN = 5";
            }
            if (origin6) {
              if (!additWhere.equals(""))
                additWhere += " OR ";
              additWhere += " ORIGIN = 6";
            }
            if (origin7) {
              if (!additWhere.equals(""))
                additWhere += " OR ";
              additWhere += " ORIGIN = 7";
            }
            if (origin8) {
              if (!additWhere.equals(""))
                additWhere += " OR ";
              additWhere += " ORIGIN = 8";
            }
            if (origin9) {
              if (!additWhere.equals(""))
                additWhere += " OR ";
              additWhere += " (ORIGIN = 1 AND SOILCOUNTSUBTYPE = 2)";
            }
            if (origin10) {
              if (!additWhere.equals(""))
                additWhere += " OR ";
              additWhere += " (ORIGIN = 1 AND SOILCOUNTSUBTYPE = 3)";
            }
            sqlWhere += additWhere + ")";
          }
          sqlStatement += sqlWhere;
          // Locks the matched variation rows for the rest of the transaction.
          sqlStatement += " FOR UPDATE OF A.DELIVERYVARIATIONS_ID ";

          stmt = con.prepareStatement(sqlStatement);
          int idx = 1;
          // Bind order follows the optional joins: the unit once for data history, twice for the
          // customer filter, then delivery from and to, then creation from and to.
          if(onlyCurrentBUForDataHistory) stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
          if(onlyCurrentBUForCustomer) { 
              stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
              stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getID());
          }
            
          stmt.setDate(idx++, fromDeliveryDate);
          stmt.setDate(idx++, toDeliveryDate);
          stmt.setDate(idx++, fromCreationDate);
          stmt.setDate(idx++, toCreationDate);

          rs = stmt.executeQuery();

          al = new ArrayList(rs.getFetchSize());
          int i = 0;
          while (rs.next()) {
              long id=rs.getLong(1);
              long departmentNr=rs.getLong(3);
              // An inclusive department-number range applied in Java. Rows outside it are not
              // returned, though the query has already locked them.
              if(minDepartmentCode <= departmentNr && maxDepartmentCode >= departmentNr) {
                  al.add(id);
                  
              }
          }
         } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return al;
    }

  /**
   * Sums the amounts of variations with the same distribution point, product, size and finishing
   * method, the same packing note or none, the same processed flag and a delivery date up to the
   * object's. Returns 0 when none match or on error.
   */
  @Override
    public int getExistenDeliveryVariationsTotalAmount(PersistentObject po) throws ServerArchipelException {
        DeliveryVariations dv = (DeliveryVariations) po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long id = -1;
        try {
            String sqlStatement =
                "select DELIVERYVARIATIONS_ID, SYSTEMUSER_ID, TIMESTAMP, AMOUNT " +
                " from DELIVERYVARIATIONS " +
                "where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and " +
                "SIZEDEFINITION_ID = ? and  FINISHINGMETHOD_ID = ? and ";
            // Without a packing note, both NULL and 0 match; with one, its id is bound after the
            // finishing method.
            if (dv.getPackingNote() == null) {
                sqlStatement += "nvl(PACKINGNOTE_ID, 0) = 0 and ";
            } else {
                sqlStatement += "PACKINGNOTE_ID = ? and ";
            }

            sqlStatement += "PROCESSED = ? and DELIVERYDATE <= ? ";
             stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setLong(idx++, dv.getDistributionPoint().getID());
            stmt.setLong(idx++, dv.getProduct().getID());
            stmt.setLong(idx++, dv.getSizeDefinition().getID());
            stmt.setLong(idx++, dv.getFinishingMethod().getID());
            if (dv.getPackingNote() != null) {
                stmt.setLong(idx++, dv.getPackingNote().getID());
            }
            stmt.setString(idx++, dv.isProcessed() ? "Y" : "N");
            stmt.setDate(idx++, dv.getDeliveryDate());

            rs = stmt.executeQuery();
            int amount = 0;
            while (rs.next()) {

                amount += rs.getInt(4);
            }
            return amount;
        } catch (Exception ex) {
          ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

  /**
   * Finds a row equal to the object on its full identifying set: keys, packing note, processed
   * flag, date, origin, cause note, reason code, adjustment reason, web order line, reference,
   * UPDATERENTQTY and soil count subtype. On a hit the object takes that row's id, user, timestamp
   * and amount, and the id is returned; otherwise -1.
   */
  @Override
    public long getUnique(DeliveryVariations po) throws ServerArchipelException {
        DeliveryVariations dv =  po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long id = -1;
        try {
            String sqlStatement =
                "select DELIVERYVARIATIONS_ID, SYSTEMUSER_ID, TIMESTAMP, AMOUNT " +
                " from DELIVERYVARIATIONS " +
                "where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and " +
                "SIZEDEFINITION_ID = ? and  FINISHINGMETHOD_ID = ? and ";
            // Each optional link adds either an nvl(..., 0) = 0 test without a bind, or an
            // equality with one bind in the same position further down.
            if (dv.getPackingNote() == null) {
                sqlStatement += "nvl(PACKINGNOTE_ID, 0) = 0 and ";
            } else {
                sqlStatement += "PACKINGNOTE_ID = ? and ";
            }

            sqlStatement += "PROCESSED = ? and DELIVERYDATE = ? and ORIGIN = ? and ";
            if (dv.getCauseNote() == null) {
                sqlStatement += "nvl(CAUSENOTE_ID, 0) = 0 and ";
            } else {
                sqlStatement += "CAUSENOTE_ID = ? and ";
            }
            if (dv.getReasonCode() == null) {
                sqlStatement += "nvl(REASONCODE_ID, 0) = 0 and ";
            } else {
                sqlStatement += "REASONCODE_ID = ? and ";
            }
            if (dv.getAdjustmentReason() == null) {
                sqlStatement += "nvl(ADJUSTMENTREASON_ID, 0) = 0 and ";
            } else {
                sqlStatement += "ADJUSTMENTREASON_ID = ? and ";
            }
            if (dv.getWebOrderLine() == null) {
                sqlStatement += "nvl(WEBORDERLINE_ID, 0) = 0 and ";
            } else {
                sqlStatement += "WEBORDERLINE_ID = ? and ";
            }
            // A null reference matches only NULL. Otherwise both sides are trimmed and
            // lower-cased, so " AB " matches "ab".
            if (dv.getReference() == null) {
                sqlStatement += "REFERENCE is null and ";
            } else {
                sqlStatement += "lower(trim(REFERENCE)) = lower(trim(?)) and ";
            }
            sqlStatement += "UPDATERENTQTY = ? and ";
            sqlStatement += "SOILCOUNTSUBTYPE = ? ";

            stmt = con.prepareStatement(sqlStatement);

            // Binds follow the optional clauses in the same order in which the text was built.
            int idx = 1;
            stmt.setLong(idx++, dv.getDistributionPoint().getID());
            stmt.setLong(idx++, dv.getProduct().getID());
            stmt.setLong(idx++, dv.getSizeDefinition().getID());
            stmt.setLong(idx++, dv.getFinishingMethod().getID());
            if (dv.getPackingNote() != null) {
                stmt.setLong(idx++, dv.getPackingNote().getID());
            }
            stmt.setString(idx++, dv.isProcessed() ? "Y" : "N");
            stmt.setDate(idx++, dv.getDeliveryDate());
            stmt.setInt(idx++, dv.getOrigin());
            if (dv.getCauseNote() != null) {
                stmt.setLong(idx++, dv.getCauseNote().getID());
            }
            if (dv.getReasonCode() != null) {
                stmt.setLong(idx++, dv.getReasonCode().getID());
            }
            if (dv.getAdjustmentReason() != null) {
                stmt.setLong(idx++, dv.getAdjustmentReason().getID());
            }
            if (dv.getWebOrderLine() != null) {
                stmt.setLong(idx++, dv.getWebOrderLine().getID());
            }
            if (dv.getReference() != null) {
                stmt.setString(idx++, dv.getReference());
            }
            stmt.setString(idx++, dv.isUpdateRentQty() ? "Y" : "N");
            stmt.setInt(idx++, dv.getSoilCountSubType());

            rs = stmt.executeQuery();

            if (rs.next()) {

                dv.setID(rs.getLong(1));
                dv.setSystemUserID(rs.getLong(2));
                dv.setTimestamp(rs.getTimestamp(3));
                dv.setAmount(rs.getInt(4));
                id = dv.getID();
            }
            return id;
        } catch (Exception ex) {
          ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return -1;
    }

  /**
   * An origin of -1 searches origin 2 and ignores the soil count subtype.
   */
  @Override
    public long getDeliveryVariationID(PersistentObject po) throws ServerArchipelException {
        return getDeliveryVariationID(po,-1);
    }

  /**
   * Looks for an unprocessed variation without packing note on the object's keys, date, cause note
   * and UPDATERENTQTY. The origin argument only acts as a switch. With -1, origin 2 is searched
   * whatever the object holds. Any other value uses the object's own origin and soil count
   * subtype. On a hit the object takes the id, user and timestamp; 0 is returned when none is
   * found.
   */
  @Override
    public long getDeliveryVariationID(PersistentObject po,long origin) throws ServerArchipelException {
        DeliveryVariations dv =  (DeliveryVariations) po;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long id = 0;
        try {
            String sqlStatement =
                "select DELIVERYVARIATIONS_ID, SYSTEMUSER_ID, TIMESTAMP " +
                " from DELIVERYVARIATIONS " +
                "where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and " +
                "SIZEDEFINITION_ID = ? and  FINISHINGMETHOD_ID = ? and " + "nvl(PACKINGNOTE_ID, 0) = 0 and " +
                "PROCESSED = 'N' and DELIVERYDATE = ? and ORIGIN = ? and " +
                (dv.getCauseNote() != null ?"CAUSENOTE_ID = ? and " : "nvl(CAUSENOTE_ID, 0) = 0 and ") +
                "UPDATERENTQTY = ? " +
                " \n" +
                (origin != -1 ? " and nvl(SOILCOUNTSUBTYPE, 0) = nvl(?, 0) " : " ");

            int index = 1;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, dv.getDistributionPoint().getID());
            stmt.setLong(index++, dv.getProduct().getID());
            stmt.setLong(index++, dv.getSizeDefinition().getID());
            stmt.setLong(index++, dv.getFinishingMethod().getID());
            stmt.setDate(index++, dv.getDeliveryDate());
            // without an explicit origin, origin 2 is searched
            stmt.setInt(index++, ((origin != -1) ? dv.getOrigin() : 2));
            if (dv.getCauseNote() != null) {
                stmt.setLong(index++, dv.getCauseNote().getID());
            }
            stmt.setString(index++, dv.isUpdateRentQty() ? "Y" : "N");
            if (origin != -1){
                stmt.setLong(index++, dv.getSoilCountSubType());
            }

            rs = stmt.executeQuery();
            if (rs.next()) {
                dv.setID(rs.getLong(1));
                dv.setSystemUserID(rs.getLong(2));
                dv.setTimestamp(rs.getTimestamp(3));
                id = dv.getID();
            }
            return id;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

  /**
   * Returns the id of the first variation matching the given keys, or -1. A finishing method of 0
   * or less drops that filter. Packing note and cause note compare through nvl, so 0 means none.
   * An origin of -1 searches origin 3 and ignores the subtype; any other origin is used, with the
   * subtype compared treating NULL as 0.
   */
  @Override
    public long getDeliveryVariationID(long distrPointID, long productID, long sizeDefID, long finMethID, long packingNoteID, boolean processed, Date deliveryDate, int origin, long causeNoteID, boolean updateRentQty,int soilCountSubType) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                "select DELIVERYVARIATIONS_ID from DELIVERYVARIATIONS " + "where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and " +
                "SIZEDEFINITION_ID = ? and " + ((finMethID > 0) ?" FINISHINGMETHOD_ID = ? and " : "") +  "nvl(PACKINGNOTE_ID, 0) = ? and " +
                "PROCESSED = ? and DELIVERYDATE = ? and ORIGIN = ? and nvl(CAUSENOTE_ID, 0) = ? and " +
                "UPDATERENTQTY = ? " +
                " \n" +
                (origin != -1 ? " and nvl(SOILCOUNTSUBTYPE, 0) = nvl(?, 0) " : " ");

            int index = 1;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, distrPointID);
            stmt.setLong(index++, productID);
            stmt.setLong(index++, sizeDefID);
            if (finMethID > 0){stmt.setLong(index++, finMethID);}
            stmt.setLong(index++, packingNoteID);
            stmt.setString(index++, processed ? "Y" : "N");
            stmt.setDate(index++, deliveryDate);
            // without an explicit origin, origin 3 is searched
            stmt.setInt(index++, ((origin != -1) ? origin: 3));
            stmt.setLong(index++, causeNoteID);
            stmt.setString(index++, updateRentQty ? "Y" : "N");
            if (origin != -1){
                stmt.setLong(index++, soilCountSubType);
            }

            rs = stmt.executeQuery();

            if (!rs.next()) {
                return -1;
            }

            return rs.getLong(1);
        } catch (Exception ex) {
          ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return -1;
    }

    /**
     * Finds the processed origin 2 variation without packing or cause note that shares the
     * object's keys, date and UPDATERENTQTY. It copies that row's id, user and timestamp into the
     * object, marks it processed and stores the whole object over that row. When nothing matches,
     * nothing is written.
     */
    public void updateProcessedStockCountDeliveryVariation(PersistentObject po) throws ServerArchipelException {
        DeliveryVariations dvo = (DeliveryVariations) po;
        DeliveryVariations dv =  dvo;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement =
                "select DELIVERYVARIATIONS_ID, SYSTEMUSER_ID, TIMESTAMP " +
                " from DELIVERYVARIATIONS " +
                "where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and " +
                "SIZEDEFINITION_ID = ? and  FINISHINGMETHOD_ID = ? and " +
                "nvl(PACKINGNOTE_ID, 0) = 0 and " +
                "PROCESSED = 'Y' and DELIVERYDATE = ? and ORIGIN = 2 and nvl(CAUSENOTE_ID, 0) = 0 and " +
                "UPDATERENTQTY = ? ";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, dv.getDistributionPoint().getID());
            stmt.setLong(2, dv.getProduct().getID());
            stmt.setLong(3, dv.getSizeDefinition().getID());
            stmt.setLong(4, dv.getFinishingMethod().getID());
            stmt.setDate(5, dv.getDeliveryDate());
            stmt.setString(6, dv.isUpdateRentQty() ? "Y" : "N");
            rs = stmt.executeQuery();
            if(rs.next()) {
              dv.setID(rs.getLong(1));
              dv.setSystemUserID(rs.getLong(2));
              dv.setTimestamp(rs.getTimestamp(3));
              dv.setProcessed(true);
              // The whole object is written, so its other fields replace the row's values.
              this.store(dv);
            }
        } catch (Exception ex) {
          ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


	/**
	 * Takes the unprocessed origin 2 variation that matches the object. The row found is copied
	 * into dvu and handed to updateProcessedStockCountDeliveryVariation, which writes it over a
	 * matching processed row if there is one. The object itself is then stored under the id that
	 * getDeliveryVariationID finds for it, keeping its own amount. When no unprocessed row
	 * matches, nothing happens.
	 */
	@Override
	public void updateNotProcessedStockCountDeliveryVariation(PersistentObject po) throws ServerArchipelException{
	    DeliveryVariations dv = (DeliveryVariations)po;
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
		try {
			String sqlStatement = "select DELIVERYVARIATIONS_ID, PRODUCT_ID, DELIVERYDATE, FINISHINGMETHOD_ID, " +
			        "FIXEDAMOUNT,  DISTRIBUTIONPOINT_ID, SIZEDEFINITION_ID,  REFERENCE, AMOUNT, SYSTEMUSER_ID, " +
			        "TIMESTAMP, UPDATERENTQTY, ADJUSTMENTREASON_ID, PLANTDEPARTMENT_ID, OLDPLANTDEPARTMENT_ID from DELIVERYVARIATIONS " +
			        "where DISTRIBUTIONPOINT_ID = ? and PRODUCT_ID = ? and " +
			        "SIZEDEFINITION_ID = ? and  " +
			        "FINISHINGMETHOD_ID = ? and nvl(PACKINGNOTE_ID, 0) = 0 and PROCESSED = 'N' and DELIVERYDATE = ? and ORIGIN = 2 and " +
			        "nvl(CAUSENOTE_ID, 0) = 0 and UPDATERENTQTY = ? ";
	        stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, dv.getDistributionPoint().getID());
			stmt.setLong(2, dv.getProduct().getID());
			stmt.setLong(3, dv.getSizeDefinition().getID());
			stmt.setLong(4, dv.getFinishingMethod().getID());
			stmt.setDate(5, dv.getDeliveryDate());
            stmt.setString(6, dv.isUpdateRentQty() ? "Y" : "N");
	        rs = stmt.executeQuery();
	        if (rs.next()){
	            // dvu rebuilds the row found, with origin 2 and no packing or cause note.
	            DeliveryVariations dvu = new DeliveryVariations(rs.getLong(1));
	            dvu.setProduct(new Product(rs.getLong(2)));
	            dvu.setPackingNote(null);
	            dvu.setCauseNote(null);
	            dvu.setDeliveryDate(rs.getDate(3));
	            dvu.setOrigin(2);
	            dvu.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
	            dvu.setFixedAmount(rs.getString(5).equals("Y"));
	            dvu.setDistributionPoint(new DistributionPoint(rs.getLong(6)));
	            dvu.setSizeDefinition(new SizeDefinition(rs.getLong(7)));
	            dvu.setReference(rs.getString(8));
	            dvu.setAmount(rs.getInt(9));
	            dvu.setSystemUserID(rs.getLong(10));
	            dvu.setTimestamp(rs.getTimestamp(11));
	            dv.setUpdateRentQty(rs.getString(12).equals("Y"));

				long id13 = rs.getLong(13);
				if (rs.wasNull()){
					dv.setAdjustmentReason(null);
				} else {
					dv.setAdjustmentReason(new ReasonCode(id13));
				}

				long idPlantDepartment = rs.getLong(14);
				if (rs.wasNull()){
					dv.setPlantDepartment(null);
				} else {
					dv.setPlantDepartment(new PlantDepartment(idPlantDepartment));
				}

				long idOldPlantDepartment = rs.getLong(15);
				if (rs.wasNull()){
					dv.setOldPlantDepartment(null);
				} else {
					dv.setOldPlantDepartment(new PlantDepartment(idOldPlantDepartment));
				}

	            // dvu is marked processed so the follow-up searches among processed rows and
	            // stores it as processed.
	            dvu.setProcessed(true);
	            updateProcessedStockCountDeliveryVariation(dvu);
	            int amnt = dv.getAmount();
	            // Without an origin argument the lookup searches unprocessed origin 2 rows. It
	            // returns 0 when none exists, and that 0 becomes the id stored below.
	            long id = getDeliveryVariationID(dv);
	            dv.setID(id);
	            dv.setAmount(amnt);
	            store(dv);
	        }
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
	        DbUtils.close(rs, stmt);
		}
	}

	 /**
	  * Lists variations of one product line at one distribution point that update the rent
	  * quantity and are not to be added to an existing packing note. These are the unprocessed
	  * ones without a note, plus, when settlement is not active, positive ones on notes whose
	  * status code is neither 30 nor 40. Ordered by delivery date.
	  */
	 @Override
	 public ArrayList getFutureAdjustments(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID,
			 				int populateShowOption) throws ServerArchipelException {
	   	    Connection con = Transaction.getConnection();
	   	    PreparedStatement stmt = null;
	   	    ResultSet rs = null;
	   	    ArrayList al = null;
	   	    String additionalWhere = "";
	   	    ArrayList all =new ArrayList();
	   	    try {
	    	        String sqlStatement ="select DV.DELIVERYVARIATIONS_ID, DV.DELIVERYDATE, DV.ADJUSTMENTREASON_ID, " +
	    	        						"DV.AMOUNT, DV.REFERENCE, DV.ORIGIN," +
	    	        						"DV.PACKINGNOTE_ID, PN.NOTENUMBER, DV.SYSTEMUSER_ID, DV.TIMESTAMP, DV.CHARGESTARTDATE " +
	    	        						"FROM DELIVERYVARIATIONS DV " +
	    	                             " left outer join (PACKINGNOTE PN left outer join STATUS on PN.STATUS_ID = STATUS.STATUS_ID) on " +
	    	                             "DV.PACKINGNOTE_ID = PN.PACKINGNOTE_ID" +
	    	                             (populateShowOption == 2 ? ", REASONCODE RC " : "")  + " " + 
	    	                             "WHERE DV.DISTRIBUTIONPOINT_ID = ? AND " +
	    	                             "DV.PRODUCT_ID = ? AND " +
	    	                             "DV.SIZEDEFINITION_ID = ? AND " +
	    	                             "DV.FINISHINGMETHOD_ID = ? AND " +
	    	                              "DV.UPDATERENTQTY = 'Y' AND " +
	    	                              "DV.ADDTOEXISTINGPN = 'N' AND " +
	    	                             "((nvl(DV.PACKINGNOTE_ID, 0) = 0 AND " +
	    	                             "DV.PROCESSED = 'N') ";

	    	        // A failing setting read is caught below and ends the method with the empty
	    	        // list.
	    	        if (!AppServer.getBooleanSettingValue("SETTLEMENTACTIVE")){
	    	            sqlStatement += " OR (DV.PACKINGNOTE_ID IS NOT NULL AND STATUS.CODE <> '30' AND STATUS.CODE <> '40' AND " +
	    	                              "DV.AMOUNT > 0)";
	    	        }
	   	    	sqlStatement += ")";

	    	        // Add populateShowOption to query.
	   	    	switch (populateShowOption) {
	   	    		// Option 1 leaves out reason codes with inventory trigger 3 and option 3 keeps
	   	    		// only them. Option 2 joins REASONCODE and keeps rows without an end date
	   	    		// whose reason code is not a sample issue. Any other value adds nothing.
	   	    		case 1:
    	    				sqlStatement += " AND NOT EXISTS (SELECT 1 FROM REASONCODE RC WHERE RC.REASONCODE_ID = DV.ADJUSTMENTREASON_ID " +
		    				"AND RC.INVENTORYTRIGGER = 3)";
	   	    			break;
	   	    		case 2:
	   	    			sqlStatement += " AND DV.ENDDATE IS NULL AND " +
	   	    				"DV.ADJUSTMENTREASON_ID = RC.REASONCODE_ID AND " +
	   	    				"RC.SAMPLEISSUE = 'N' "; 
	   	    			break;
	   	    		case 3:
	   	    			sqlStatement += " AND EXISTS (SELECT 1 FROM REASONCODE RC WHERE RC.REASONCODE_ID = DV.ADJUSTMENTREASON_ID " +
				    				"AND RC.INVENTORYTRIGGER = 3) ";
	   	    			break;
	   	    		default:
	   	    			break;
	   	    	}

	   	    	sqlStatement += " ORDER BY DV.DELIVERYDATE";
	   	    	stmt = con.prepareStatement(sqlStatement);
	   	    	stmt.setLong(1, distributionPointID);
	            stmt.setLong(2, productID);
	            stmt.setLong(3, sizeDefinitionID);
	            stmt.setLong(4, finishingMethodID);
	            rs = stmt.executeQuery();
	            while (rs.next()){
	            	DeliveryVariations dv = new DeliveryVariations(rs.getLong(1));
	            	dv.setDeliveryDate(rs.getDate(2));
	            	// The adjustment reason is built from column 3 for every row.
	            	dv.setAdjustmentReason(new ReasonCode(rs.getLong(3)));
	            	dv.setAmount(rs.getInt(4));
	            	dv.setReference(rs.getString(5));
	            	dv.setOrigin(rs.getInt(6));
					long id6 = rs.getLong(7);
					// A packing note is set only when present, together with its note number.
					if (rs.wasNull()){
						dv.setPackingNote(null);
					} else {
						dv.setPackingNote(new PackingNote(id6));
						dv.getPackingNote().setNoteNumber(rs.getLong(8));
					}
	            	dv.setSystemUserID(rs.getLong(9));
	            	dv.setTimestamp(rs.getTimestamp(10));
	            	dv.setChargeStartDate(rs.getDate(11));
	            	// The adjustment reason is loaded in full for every row.
	            	genericLoadInfo(dv.getAdjustmentReason());
	            	all.add(dv);
	            }
	   	    } catch (Exception e){
	   	    	ExceptionHandlerServer.handle(e);
	   	    } finally {
   	            DbUtils.close(rs, stmt);
   	    	}
	   	    // The list is returned even after an error, possibly partly filled.
	   	    return all;
	 }

	 /**
	  * Returns the id (Long) and amount (Integer) of the first unprocessed variation without
	  * packing or cause note that matches every given key, the date, the origin and UPDATERENTQTY.
	  * Returns null when none matches or on error.
	  */
	 @Override
	 public ArrayList getDeliveryVariationsQtyForCompleteSettlement(long dipID, long productID, long sizeID, long finishingID,
	 		Date deliveryDate, int origin, boolean updRentQty) throws ServerArchipelException {
	    	Connection con = Transaction.getConnection();
	    	PreparedStatement stmt = null;
	    	ResultSet rs = null;
	    	int qty=0;
	    	long id = 0;
	    	ArrayList al = null;
	    	try {
	    	    String sqlStatement = "select x.deliveryvariations_id, x.amount  " +
	                "from deliveryvariations x  " +
	                "where x.distributionpoint_id = ? " +
	                "   and x.product_id = ? " +
	                "   and x.sizedefinition_id = ? " +
	                "   and x.finishingmethod_id = ? " +
	                "   and x.deliverydate = ? " +
	                "   and x.origin = ? " +
	                "   and x.updaterentqty = ? " +
					"   and x.processed = 'N' and nvl(x.packingnote_id, 0) = 0 and nvl(x.causenote_id, 0) = 0";
	    	    stmt = con.prepareStatement(sqlStatement);
	    	    stmt.setLong(1, dipID);
				stmt.setLong(2, productID);
				stmt.setLong(3, sizeID);
			  	stmt.setLong(4, finishingID);
			  	stmt.setDate(5, deliveryDate);
			  	stmt.setInt(6, origin);
			  	stmt.setString(7, updRentQty ? "Y" : "N");
			  	rs = stmt.executeQuery();
			  	if (!rs.next()){
			   	    return null;
			    }
			    al = new ArrayList(2);
			    id = rs.getLong(1);
			    qty = rs.getInt(2);
			    al.add(Long.valueOf(id));
			    al.add(Integer.valueOf(qty));
			} catch (Exception e){
			   	ExceptionHandlerServer.handle(e);
			} finally {
			   	DbUtils.close(rs, stmt);
			}
			return al;
		}

	    @Override
	    public String getDBColumnByProperty(String property) {
	    	// Maps a property name, compared lower-cased, to the column used in generated where
	    	// clauses. Several names map to DV-qualified columns, so those statements must alias
	    	// the table as DV. An unknown name throws IllegalArgumentException. Example: "Product"
	    	// gives DV.PRODUCT_ID.
	    	property = property.toLowerCase();
	        if (property.equals("distributionpoint_id")) { return "DV.DISTRIBUTIONPOINT_ID"; }
	        if (property.equals("origin")) { return "ORIGIN"; }
	        if (property.equals("packingnote_id")) { return "PACKINGNOTE_ID"; }
	        if (property.equals("causenote_id")) { return "CAUSENOTE_ID"; }
	        if (property.equals("processed")) { return "PROCESSED"; }
	        if (property.equals("dv.processed")) { return "DV.PROCESSED"; }
	        if (property.equals("deliverydate")) { return "DELIVERYDATE"; }
	        if (property.equals("amount")) { return "AMOUNT"; }
	        if (property.equals("updateRentQty".toLowerCase())) return "DV.UPDATERENTQTY";
	        if (property.equals("product".toLowerCase())) return "DV.PRODUCT_ID";
	        if (property.equals("finishingMethod".toLowerCase())) return "DV.FINISHINGMETHOD_ID";
	        if (property.equals("sizeDefinition".toLowerCase())) return "DV.SIZEDEFINITION_ID";
			throw new IllegalArgumentException("Wrong property : " + property);
	    }

	    @Override
	    public int getQuantityOutstandingDeliveryVariations(long customerID, long productID, long sizeID, long finishingID, Date startDate,
	    		Date endDate, long excludingID) throws ServerArchipelException {
	    	// An origin of -1 means any origin.
	    	return getQuantityOutstandingDeliveryVariations(customerID, productID, sizeID, finishingID, startDate, endDate, excludingID, -1);
	    }

		/**
		 * Sums the unprocessed amounts without packing note for one customer's distribution
		 * points, one product line and an inclusive date range. An excludingID or origin above 0
		 * adds its filter. SUM over no rows is NULL, which getInt reads as 0.
		 */
		@Override
		public int getQuantityOutstandingDeliveryVariations(long customerID, long productID, long sizeID, long finishingID, Date startDate,
		    		Date endDate, long excludingID, int origin) throws ServerArchipelException {
		    Connection con = Transaction.getConnection();
		    PreparedStatement stmt = null;
		    ResultSet rs = null;
		    try {
		        String sqlStatement = "select sum(dv.amount)  " +
		    	    "from deliveryvariations dv,distributionpoint b ,department c  " +
		        	"where dv.distributionpoint_id = b.distributionpoint_id " +
		        	" and b.department_id = c.department_id " +
		        	" and c.customer_id = ? " +
		        	" and dv.product_id = ? " +
		        	" and dv.sizedefinition_id = ? " +
				    " and dv.finishingmethod_id = ? " +
				    " and dv.deliverydate >= ? " +
				    " and dv.deliverydate <= ? " +
				    " and dv.processed = 'N' and nvl(dv.packingnote_id, 0) = 0 ";
		        if (excludingID > 0) sqlStatement += " and dv.deliveryvariations_id <> ? ";
		        if (origin > 0) sqlStatement += " and dv.origin = ? ";
		        int i = 1;
		        stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(i++, customerID);
				stmt.setLong(i++, productID);
				stmt.setLong(i++, sizeID);
				stmt.setLong(i++, finishingID);
				stmt.setDate(i++, startDate);
				stmt.setDate(i++, endDate);
				if (excludingID > 0) stmt.setLong(i++, excludingID);
		        if (origin > 0) stmt.setLong(i++, origin);
				rs = stmt.executeQuery();
				if (!rs.next()){
		    	    return 0;
		        }
			    return rs.getInt(1);
			} catch (Exception e){
			    ExceptionHandlerServer.handle(e);
			} finally {
			    DbUtils.close(rs, stmt);
			}
	 		return 0;
	    }

		/**
		 * True when the customer has at least one unprocessed variation, with or without a packing
		 * note.
		 */
		@Override
		public boolean existsOutstandingDeliveryVariations(long customerID) throws ServerArchipelException {
		    Connection con = Transaction.getConnection();
		    PreparedStatement stmt = null;
		    ResultSet rs = null;
		    try {
		        String sqlStatement = "select count(*) " +
		        	            "from DELIVERYVARIATIONS DV, DISTRIBUTIONPOINT DIP, DEPARTMENT DEP " +
		        	            "where DV.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and " +
		        	            "DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and " +
		        	            "DEP.CUSTOMER_ID = ? and " +
		        	            "DV.PROCESSED = 'N' ";
		        stmt = con.prepareStatement(sqlStatement);
		        stmt.setLong(1, customerID);
		        rs = stmt.executeQuery();
		        if (!rs.next()){
		        	// A count without grouping always returns one row, so this branch only guards.
		        	throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
		        }
		        return (rs.getInt(1) != 0);
		    } catch (Exception e){
		        ExceptionHandlerServer.handle(e);
		    } finally {
		        DbUtils.close(rs, stmt);
		    }
		    return false;
		}

		/**
		 * Text of LOCK_AND_GET_UPD_INFO: locks one row by id and returns its user and timestamp.
		 */
		private static String getLockAndGetUpdateInfo(){
		    return "select systemuser_id, timestamp from DELIVERYVARIATIONS where deliveryvariations_id = ? for update";
		}

	/**
	 * Moves a distribution point's variations without packing note, processed or not, from one
	 * finishing method to another, row by row. Returns [updated, not updated] as Integers. Rows
	 * whose move would duplicate a unique key are counted as not updated and stay unchanged. Any
	 * other error closes the statements and ends in the handler, and null is returned.
	 */
	@Override
	public ArrayList changeFinishingMethod(long dipID, long productID, long sizeID,
										   long sourceFinMethID, long destinationFinMethID, long sizeStarID)
			throws ServerArchipelException {


		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmtUpd = null;
		ResultSet rs = null;
		int countUpdated = 0;
		int countNotUpdated = 0;
		ArrayList result = null;

		try {
			// A sizeID equal to sizeStarID means all sizes, so both the size filter and its bind
			// are left out.
			String sqlStatement = "select d.deliveryvariations_id " +
					"\tfrom deliveryvariations d " +
					"\twhere d.distributionpoint_id = ? and " +
					"\t\t\t\td.product_id = ? and " +
					(sizeID != sizeStarID ? "\t\t\t\td.sizedefinition_id = ? and " : "") +
					"\t\t\t\td.finishingmethod_id = ? and " +
					"       nvl(d.packingnote_id, 0) = 0";
			stmt = conn.prepareStatement(sqlStatement);

			sqlStatement = "update deliveryvariations " +
					"\tset finishingmethod_id = ?, " +
					"systemuser_id = ?, " +
					"timestamp = ? " +
					"\twhere deliveryvariations_id = ?";
			stmtUpd = conn.prepareStatement(sqlStatement);

			int i = 1;
			stmt.setLong(i++, dipID);
			stmt.setLong(i++, productID);
			if (sizeID != sizeStarID) {
				stmt.setLong(i++, sizeID);
			}
			stmt.setLong(i++, sourceFinMethID);
			rs = stmt.executeQuery();
			// Each row is updated separately, so that one duplicate does not stop the others. The
			// user and timestamp are stamped on every moved row.
			while (rs.next()) {
				try {
					stmtUpd.setLong(1, destinationFinMethID);
					stmtUpd.setLong(2, this.getSession().getSysUserProfile().getID());
					stmtUpd.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
					stmtUpd.setLong(4, rs.getLong(1));
					stmtUpd.executeUpdate();
					countUpdated++;
				} catch (Exception ex) {
					// Only a duplicate-key error is tolerated; anything else closes the statements
					// and is rethrown to the outer handler.
					if (ex instanceof SQLException && ((SQLException)ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) {
						countNotUpdated++;
					} else {
						DbUtils.close(rs, stmt);
						if (stmtUpd != null)
							stmtUpd.close();
						throw ex;
					}
				}
			}
			result = new ArrayList(2);
			result.add(Integer.valueOf(countUpdated));
			result.add(Integer.valueOf(countNotUpdated));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
			DbUtils.close(stmtUpd);
		}
		return result;
	}

	/**
	 * Counts the distinct delivery days at the distribution point from 168 days before up to the
	 * variation's delivery date. Together with getDeliveredQty it gives an average per delivery.
	 * Example: 120 delivered over 8 days is 15.
	 */
	@Override
	public int getNumberOfDeliveries(DeliveryVariations dv) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// "? - 24*7" subtracts 168 days from the bound date; the same date is bound as the
			// upper end.
			String sqlStatement = "select count(distinct a.deliverydate) " +
										   "from deliveryhistory a " +
										   "where a.distributionpoint_link_id = ? " +
										   	"and a.deliverydate >= ? - 24*7 " +
										   	"and a.deliverydate <= ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, dv.getDistributionPoint().getID());
			stmt.setDate(2, dv.getDeliveryDate());
			stmt.setDate(3, dv.getDeliveryDate());
			rs = stmt.executeQuery();
			if (!rs.next()){
				return 0;
			}
			return rs.getInt(1);
		} catch (Exception ex){
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	@Override
	public int getDeliveredQty(DeliveryVariations dv) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
		// The delivered sum for the variation's product line over the same 168-day window. A NULL
		// sum reads 0.
		String sqlStatement = "select sum(a.amountdelivered) " +
		              "from deliveryhistory a " +
		              "where a.distributionpoint_link_id = ? and " +
		              	"a.deliverydate >= ? - 24*7 and " +
		              	"a.deliverydate <= ? and " +
		              	"a.product_link_id = ? and " +
		              	"a.sizedefinition_link_id = ? and " +
		              	"a.finishingmethod_id = ? ";
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, dv.getDistributionPoint().getID());
		stmt.setDate(2, dv.getDeliveryDate());
		stmt.setDate(3, dv.getDeliveryDate());
		stmt.setLong(4, dv.getProduct().getID());
		stmt.setLong(5, dv.getSizeDefinition().getID());
		stmt.setLong(6, dv.getFinishingMethod().getID());
		rs = stmt.executeQuery();
		if (!rs.next()){
			return 0;
		}
		return rs.getInt(1);
		} catch (Exception ex){
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}


    /**
     * Fills in the product, size, finishing method, cause note and reason codes with full records.
     * The price is loaded only when DVSHOWPRICEINFO is true; a missing or unreadable setting
     * leaves the price unloaded.
     */
    @Override
    public void loadDetails(DeliveryVariations obj) throws ServerArchipelException {
        DeliveryVariations dv = obj;
        genericLoadInfo(dv.getProduct());
        genericLoadInfo(dv.getSizeDefinition());
        genericLoadInfo(dv.getFinishingMethod());

        if (dv.getCauseNote() != null) {
            genericLoadInfo(dv.getCauseNote());
        }
        boolean isDvShowPriceInfo = false;
        try {
            isDvShowPriceInfo = AppServer.getBooleanSettingValue("DVSHOWPRICEINFO");
        } catch (Exception ex) {
      /*does nothing, when no setting specified*/
        }
        if (isDvShowPriceInfo) {
            loadPrice(dv);
        }
        if (dv.getReasonCode() != null) {
            genericLoadInfo(dv.getReasonCode());
        }
        if (dv.getAdjustmentReason() != null) {
            genericLoadInfo(dv.getAdjustmentReason());
        }
    }

    /**
     * Locks records in delivery variations that are strictly part of rent, soil, cleanroom counts
     *
     * @param calledFromScansAndCountsDialog if this method is called from the scans&counts dialog: add to sql statement
     * @throws obvatia.exceptions.ServerArchipelException
     *
     */
    @Override
    public ArrayList getDeliveryVariationsAmount(long distributionPointID, Date date,
                                                 boolean onlySoilCounts, long processingBusinessUnitID, long internalBusinessUnitId,
                                                 boolean hasInternalCalc, long processingPlantDepartmentID, long internalPlantDepartmentId,
                                                 boolean calledFromScansAndCountsDialog, boolean showAllInOutscanSortBatch,
                                                 long productID, long sizeID, long finishingMethodID, long cleanroomBatchID, long cleanroomBatchCustomerID)
            throws ServerArchipelException {
        // Runs in the caller's transaction; the FOR UPDATE at the end keeps the returned rows
        // locked.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList all = new ArrayList();

        try {
            long internalPlantId = -1;
            long processingPlantID = -1;

            // Plant ids are only needed for the dialog's plant filters. Without internal
            // calculation, the internal plant stays -1.
            if (calledFromScansAndCountsDialog) {
                processingPlantID = pdBusinessUnit.getPlantIdForBusinessUnitId(processingBusinessUnitID);
                internalPlantId = hasInternalCalc ? pdBusinessUnit.getPlantIdForBusinessUnitId(internalBusinessUnitId) : -1;
            }

            // Base filter: unprocessed variations without packing note at the distribution point.
            // The cleanroom tables are joined only when a batch customer is given.
            String sqlStatement =
                    "select a.deliveryvariations_id, a.amount, a.origin, a.adjustmentreason_id \n" +
                            "from deliveryvariations a " + ((cleanroomBatchCustomerID > 0) ? ", cleanroombatchcustomer cbc, cleanroombatchcountcontent cc, cleanroombatch c" : "") + "\n" +
                            "where a.distributionpoint_id = ? \n" +
                            "      and nvl(a.packingnote_id, 0) = 0 \n" +
                            "      and a.Processed = 'N' \n";

            // Soil counts take origin 1. Otherwise origins 2 to 8 are taken when the call is not
            // from the dialog and showAllInOutscanSortBatch is set, else origins 5 and 7. In the
            // non-soil case, negative rows that update the rent quantity are left out.
            if (onlySoilCounts) { // depot soil counts
                sqlStatement += "      and a.origin = " + 1 + " \n";
            } else {
                sqlStatement += (!calledFromScansAndCountsDialog && showAllInOutscanSortBatch) ?        // all origins from 2 to 8
                        ("      and a.origin BETWEEN 2 and 8 \n") :
                        ("      and a.origin IN (5, 7) \n");
                sqlStatement += "      and not ( a.Amount < 0 AND a.UpdateRentQty = 'Y') \n";
            }
            sqlStatement += "      and a.product_id = ? \n" +
                    "      and a.sizedefinition_id = ? \n" +
                    "      and a.finishingmethod_id = ? \n";
            // With a cleanroom batch, rows of that batch are taken, optionally only those of one
            // batch customer through the count content. Without a batch, rows dated up to the date
            // that belong to no batch are taken.
            if (cleanroomBatchID > 0) {
                sqlStatement += "      and a.cleanroombatch_id = ? \n";
                if (cleanroomBatchCustomerID > 0) {
                    sqlStatement += "      and a.cleanroombatch_id = c.cleanroombatch_id \n" +
                            "      and a.deliveryvariations_id = cc.deliveryvariation_id \n" +
                            "      and cc.cleanroombatchcustomer_id = cbc.cleanroombatchcustomer_id \n" +
                            "      and cbc.cleanroombatch_id = c.cleanroombatch_id \n" +
                            "      and cbc.cleanroombatchcustomer_id = ? \n";
                }
            } else {
                sqlStatement += "      and a.deliverydate <= ? \n" +
                        "      and a.cleanroombatch_id is null \n";
            }

            // Dialog filters. With internal calculation, the row's plant department must be the
            // internal one, or lie in the internal plant. Without it, rows with no plant
            // department pass, as do those of the processing department or plant. The customer
            // must also have the product's activity processed by the processing unit and, with
            // internal calculation, by the internal unit.
            if (calledFromScansAndCountsDialog) {
                if (hasInternalCalc) {
                    if (internalPlantDepartmentId > 0) {
                        sqlStatement += "      and a.plantdepartment_id = ? \n";
                    } else {
                        sqlStatement += "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = a.plantdepartment_id) \n";
                    }
                } else {
                    if (processingPlantDepartmentID > 0) {
                        sqlStatement += "      and (NVL(a.plantdepartment_id, 0) = 0 OR a.plantdepartment_id = ?) \n";
                    } else {
                        sqlStatement += "      AND (NVL(a.plantdepartment_id, 0) = 0 OR (? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = a.plantdepartment_id)) ) \n";
                    }
                }

                sqlStatement += "      and EXISTS (SELECT ca.processbusinessunit_id \n" +
                        "                  FROM customeractivities ca, distributionpoint dp, department d, productgroup pg, product p \n" +
                        "                  WHERE a.distributionpoint_id = dp.distributionpoint_id \n" +
                        "                        AND dp.department_id = d.department_id \n" +
                        "                        AND d.customer_id = ca.customer_id \n" +
                        "                        AND a.product_id = p.product_id \n" +
                        "                        AND p.productgroup_id = pg.productgroup_id \n" +
                        "                        AND d.customer_id = ca.customer_id \n" +
                        "                        AND pg.activity_id = ca.activity_id \n" +
                        "                        AND ca.processbusinessunit_id = ? \n";
                if (hasInternalCalc) {
                    sqlStatement += "                        AND ca.internalprocessingbu_id = ? \n";
                }
                sqlStatement += "                   ) \n";
            }
            sqlStatement += " for update";
            stmt = con.prepareStatement(sqlStatement);
            // Bind order: distribution point, product, size, finishing method, then batch and
            // batch customer or the date, then the plant filter, the processing unit and the
            // internal unit.
            int idx = 1;
            stmt.setLong(idx++, distributionPointID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeID);
            stmt.setLong(idx++, finishingMethodID);
            if (cleanroomBatchID > 0) {
                stmt.setLong(idx++, cleanroomBatchID);
                if (cleanroomBatchCustomerID > 0) {
                    stmt.setLong(idx++, cleanroomBatchCustomerID);
                }
            } else {
                stmt.setDate(idx++, date);
            }
            if (calledFromScansAndCountsDialog) {
                if (hasInternalCalc) {
                    if (internalPlantDepartmentId > 0) {
                        stmt.setLong(idx++, internalPlantDepartmentId);
                    } else {
                        stmt.setLong(idx++, internalPlantId);
                    }
                } else {
                    if (processingPlantDepartmentID > 0) {
                        stmt.setLong(idx++, processingPlantDepartmentID);
                    } else {
                        stmt.setLong(idx++, processingPlantID);
                    }
                }
                stmt.setLong(idx++, processingBusinessUnitID);
                if (hasInternalCalc) {
                    stmt.setLong(idx++, internalBusinessUnitId);
                }
            }

            rs = stmt.executeQuery();

            DeliveryVariations dv = null;

            while (rs.next()) {
                idx = 1;
                // Only id, amount, origin and adjustment reason are filled; the reason stays a
                // bare id.
                dv = new DeliveryVariations(rs.getLong(idx++));
                dv.setAmount(rs.getInt(idx++));
                dv.setOrigin(rs.getInt(idx++));

                long idRC = rs.getLong(idx++);
                if (rs.wasNull()) {
                    dv.setAdjustmentReason(null);
                } else {
                    dv.setAdjustmentReason(new ReasonCode(idRC));
                }
                all.add(dv);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return all;
    }

    /**
     * For each variation with a packing note id above 0, sets that note, PROCESSED 'Y', the user
     * and the time. If a row with the same identifying values already sits on that note, this
     * variation is merged instead: its amount is added to that row and it is removed.
     */
    @Override
    public void updateSoilCounts(ArrayList soilCounts) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        SelectionCriteria sc = new SelectionCriteria();
        try {
            String sqlStatement = "update deliveryvariations " +
                    "set packingnote_id = ?, processed = 'Y', systemuser_id = ?, timestamp = ? " +
                    "where deliveryvariations_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            for (Iterator it = soilCounts.iterator(); it.hasNext(); ) {
                DeliveryVariations dv = (DeliveryVariations) it.next();
                // Variations whose packing note id is 0 or less are skipped.
                if (!(dv.getPackingNote().getID() > 0))
                    continue;
                // Returns this variation's own amount when a row on the target packing note shares
                // its distribution point, product, size, finishing method, date, origin, cause
                // note, UPDATERENTQTY, soil count subtype, web order line, reference and both
                // reason codes. The packing note id is concatenated into the text.
                String sql = " select dv1.amount from deliveryvariations dv1\n" +
                        "where exists (\n" +
                        "select 1 from  deliveryvariations dv2 " +
                        "where  dv1.DISTRIBUTIONPOINT_ID=dv2.DISTRIBUTIONPOINT_ID " +
                        "and dv1.PRODUCT_ID=dv2.PRODUCT_ID " +
                        "and dv1.SIZEDEFINITION_ID=dv2.SIZEDEFINITION_ID " +
                        "and dv1.FINISHINGMETHOD_ID=dv2.FINISHINGMETHOD_ID " +
                        "and dv2.PACKINGNOTE_ID= " + dv.getPackingNote().getID() + "" +
                        "and dv1.DELIVERYDATE=dv2.DELIVERYDATE " +
                        "and dv1.ORIGIN=dv2.ORIGIN " +
                        "and nvl(dv1.CAUSENOTE_ID, 0 )=nvl(dv2.CAUSENOTE_ID, 0 ) " +
                        "and dv1.UPDATERENTQTY=dv2.UPDATERENTQTY " +
                        "and dv1.SOILCOUNTSUBTYPE=dv2.SOILCOUNTSUBTYPE " +
                        "and nvl(dv1.WEBORDERLINE_ID, 0 )=nvl(dv2.WEBORDERLINE_ID, 0 ) " +
                        "and nvl(dv1.REFERENCE, 0 )=nvl(dv2.REFERENCE, 0 ) " +
                        "and nvl(dv1.ADJUSTMENTREASON_ID, 0 )=nvl(dv2.ADJUSTMENTREASON_ID, 0 ) " +
                        "and nvl(dv1.REASONCODE_ID, 0 )=nvl(dv2.REASONCODE_ID, 0 ) " +
                        ") ";
                sc = new SelectionCriteria();
                // The criteria restrict dv1 to this variation's id.
                sc.addCondition("dv1.deliveryvariations_id", 1, dv.getID(), 9);
                // No row, or a value that cannot be converted, gives 0 and leads to the plain
                // update.
                int amountOfDuplicateRecord = ABSUtil.toInt(selectOneColumnGeneric(sql, sc), 0);
                // The update binds are set for every variation but only run on the plain path.
                stmt.setLong(1, dv.getPackingNote().getID());
                stmt.setLong(2, getSysUserID());
                stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
                stmt.setLong(4, dv.getID());
                // Example: this variation has amount 4 and the matching row on the note has 6.
                // This variation is removed and the other row stored with 10. If that row cannot
                // be found, nothing is written for this variation.
                if (amountOfDuplicateRecord > 0) {// merge into the already processed duplicate record
                    DeliveryVariations dv1 = new DeliveryVariations((dv.getID()));
                    loadInfo(dv1);
                    DeliveryVariations dv2 = getDeliveryVariationsByUniqueIndex(dv1.getDistributionPoint().getID(),
                            dv1.getProduct().getID(),
                            dv1.getSizeDefinition().getID(),
                            dv1.getFinishingMethod().getID(),
                            dv.getPackingNote().getID(),
                            true,
                            dv1.getDeliveryDate(),
                            dv1.getOrigin(),
                            dv1.getCauseNote() != null ? dv1.getCauseNote().getID() : -1,
                            dv1.isUpdateRentQty(),
                            dv1.getSoilCountSubType(),
                            dv1.getReference(),
                            dv1.getWebOrderLine() != null ? dv1.getWebOrderLine().getID() : -1,
                            dv1.getID(),
                            dv1.getReasonCode() != null ? dv1.getReasonCode().getID() : -1,
                            dv1.getAdjustmentReason() != null ? dv1.getAdjustmentReason().getID() : -1);
                    if (dv2 != null) {
                        remove(dv.getID());
                        dv2.setAmount(dv2.getAmount() + amountOfDuplicateRecord);
                        store(dv2);
                    }
                } else {
                    stmt.executeUpdate();
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Marks every unprocessed variation of one distribution point and product line as processed,
     * except origins 1, 3, 6 and 7, and stamps the user and time.
     */
    @Override
    public void updateForImportOrdersTVNO(long distribPointID, long productID, long sizeID, long finMethodID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String strOrigins = " ( 1 , 3 , 6 , 7 ) ";
            String sqlStatement = " update deliveryvariations \n"
                    + "  set processed = 'Y', systemuser_id = ?, timestamp = ? \n"
                    + "  where distributionpoint_id = ? \n"
                    + "       and product_id = ? \n"
                    + "       and sizedefinition_id = ? \n"
                    + "       and finishingmethod_id = ? \n"
                    + "       and origin not in " + strOrigins + " \n"
                    + "       and processed = 'N' ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, distribPointID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeID);
            stmt.setLong(idx++, finMethodID);
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Marks processed the unprocessed variations at the web order's distribution points whose
     * product, size and finishing method appear on one of its lines. Origins 4, 5 and 8 always
     * count, plus origin 2 unless custAllocMethod is 1. Example: custAllocMethod 1 gives "( 4 , 5
     * , 8 )".
     */
    @Override
    public void updateDeliveryVariationsForWebOrder(long custAllocMethod, long webOrderID)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String strOrigins = " ( "
                    + (custAllocMethod != 1
                    ? "2 , "
                    : "")
                    + 4 + " , "
                    + 5 + " , "
                    + 8
                    + " ) ";
            String sqlStatement =
                    " update deliveryvariations dv\n"
                            + "  set processed = 'Y', systemuser_id = ?, timestamp = ? \n"
                            + "  where dv.distributionpoint_id in\n"
                            + "       (select distinct wol.distributionpoint_link_id\n"
                            + "          from weborderline wol\n"
                            + "         where wol.weborder_id = ?) \n"
                            + "      and origin in " + strOrigins + " \n"
                            + "       and processed = 'N'"
                            + "       and exists (\n"
                            + "                    select 1\n"
                            + "                    from weborderline wol\n"
                            + "                    where wol.weborder_id = ?\n"
                            + "                     and dv.product_id = wol.product_link_id\n"
                            + "                     and dv.finishingmethod_id = wol.finishingmethod_id\n"
                            + "                     and dv.sizedefinition_id = wol.sizedefinition_link_id\n"
                            + "                )";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            // The web order id is bound twice: once for the distribution points and once for the
            // line match.
            stmt.setLong(idx++, webOrderID);
            stmt.setLong(idx++, webOrderID);
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Finds another variation that would collide with the given values and loads it in full;
     * returns null when none. Ids of 0 or less mean none and match NULL or 0. A negative soil
     * count subtype matches any subtype, and a null reference matches only NULL. A dvID above 0
     * excludes that row itself.
     */
    @Override
    public DeliveryVariations getDeliveryVariationsByUniqueIndex(long dipID, long productID, long sizeID, long finishingID,
                                                                 long packingNoteID, boolean processed, Date deliveryDate, int origin, long causeNoteID,
                                                                 boolean updRentQty, int soilCountSubtype, String reference, long webOrderLineID, long dvID, long reasonCodeID, long adjustmentReasonID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        DeliveryVariations dv = null;

        try {

            String sqlStatement =
                    " select dv.deliveryvariations_id \n"
                            + "  from deliveryvariations dv \n"
                            + "  where dv.distributionpoint_id = ? \n"
                            + "       and dv.product_id = ? \n"
                            + "       and dv.sizedefinition_id = ? \n"
                            + "       and dv.finishingmethod_id = ? \n "
                            + ((packingNoteID > 0) ? "      and dv.packingnote_id = ? " : "      and nvl(dv.packingnote_id, 0) = 0 ")
                            + " \n       and dv.processed = ? \n"
                            + "       and dv.deliverydate = ? \n"
                            + "       and dv.origin = ? \n "
                            + ((causeNoteID > 0) ? "      and dv.causenote_id = ? " : "      and nvl(dv.causenote_id, 0) = 0 ")
                            + " \n       and dv.updaterentqty = ? ";
            if (soilCountSubtype >= 0) {
                sqlStatement += " and dv.soilcountsubtype = ? ";
            }
            if (reference != null) {
                sqlStatement += " and dv.reference = ?";
            } else {
                sqlStatement += " and dv.reference is null ";
            }

            if (webOrderLineID > 0) {
                sqlStatement += " and dv.weborderline_id = ? ";
            } else {
                sqlStatement += " and nvl(dv.weborderline_id, 0) = 0 ";
            }

            if (dvID > 0) {
                sqlStatement += " and dv.DELIVERYVARIATIONS_ID <> ? ";
            }

            if (reasonCodeID > 0) {
                sqlStatement += "and dv.reasoncode_id = ? ";
            } else {
                sqlStatement += " and nvl ( dv.reasoncode_id , 0) = 0 ";
            }

            if (adjustmentReasonID > 0) {
                sqlStatement += "and dv.adjustmentreason_id = ? ";
            } else {
                sqlStatement += " and nvl ( dv.adjustmentreason_id , 0) = 0 ";
            }

            // Binds follow the optional clauses in text order.
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, dipID);
            stmt.setLong(idx++, productID);
            stmt.setLong(idx++, sizeID);
            stmt.setLong(idx++, finishingID);
            if (packingNoteID > 0) {
                stmt.setLong(idx++, packingNoteID);
            }
            stmt.setString(idx++, (processed) ? "Y" : "N");
            stmt.setDate(idx++, deliveryDate);
            stmt.setInt(idx++, origin);
            if (causeNoteID > 0) {
                stmt.setLong(idx++, causeNoteID);
            }
            stmt.setString(idx++, (updRentQty) ? "Y" : "N");
            if (soilCountSubtype >= 0) {
                stmt.setInt(idx++, soilCountSubtype);
            }
            if (reference != null) {
                stmt.setString(idx++, reference);
            }
            if (webOrderLineID > 0) {
                stmt.setLong(idx++, webOrderLineID);
            }
            if (dvID > 0) {
                stmt.setLong(idx++, dvID);
            }

            if (reasonCodeID > 0) {
                stmt.setLong(idx++, reasonCodeID);
            }

            if (adjustmentReasonID > 0) {
                stmt.setLong(idx++, adjustmentReasonID);
            }

            rs = stmt.executeQuery();

            // Only the first match is taken and loaded through loadInfo.
            if (rs.next()) {
                dv = new DeliveryVariations(rs.getLong(1));
                this.loadInfo(dv);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return dv;
    }


	/**
	* Find out if a 'New', 'Update' or 'Remove' should be done on deliveryvariations for the incoming webmessage.
	* @param dipID long
	* @param productID long
	* @param sizeID long
	* @param finishingID long
	* @param deliveryDate Date
	* @param transactionType String being "New", "Update", "Remove"
	* @return Deliveryvariations object, or null if none was found
	*/
	public DeliveryVariations getDeliveryVariationsForWS( long dipID, long productID, long sizeID, long finishingID, Date deliveryDate, String transactionType ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DeliveryVariations dv = null;
		String sqlStatement = null;
		int idx = 1;
		
    	// Looks up the origin 6 variation for the web-service keys, processed or not.
    	try
    	{
			// search for an existing delivery variation (origin 6) with the given keys
			
			sqlStatement = " select dv.deliveryvariations_id, dv.processed  \n " + 
			               " from deliveryvariations dv \n " + 
			               " where dv.distributionpoint_id = ? \n " + 
			               "      and dv.product_id = ? \n " + 
			               "      and dv.sizedefinition_id = ? \n " + 
			               "      and dv.finishingmethod_id = ? \n " +
			               "      and dv.deliverydate = ? \n " + 
			               "      and dv.origin = ? \n ";
    	
			stmt = con.prepareStatement( sqlStatement ); 
			idx = 1;
			stmt.setLong( idx++, dipID );
		    stmt.setLong( idx++, productID );
		    stmt.setLong( idx++, sizeID );
		    stmt.setLong( idx++, finishingID );
		    stmt.setDate( idx++, deliveryDate );
		    stmt.setInt( idx++, 6 );
			rs = stmt.executeQuery();
			if( rs.next() )
			{
				dv = new DeliveryVariations( rs.getLong(1) );
				
				// For "New", the bare object holding only the id is returned as soon as one
				// exists.
				if( transactionType.equals("New") )
				{
					return dv;//New can be done
				}
			
				// Other transaction types load the full row so that the processed flag can be
				// checked.
				loadInfo( dv );
			}
			
			// When no variation exists, or it is processed, it is returned as is and the caller
			// decides what to do.
			if( dv == null || dv.isProcessed() )
			{
				return dv;
			}
			
			//Update can be done

			if( transactionType.equals("Update") || transactionType.equals("Remove") )
			{
				// Repeats the lookup with PROCESSED 'N'. A hit sets the flag to false; the old
				// result set is closed before the new one replaces it.
				sqlStatement = sqlStatement + " and processed = ? " ;            
				
				stmt.close();
				stmt = con.prepareStatement( sqlStatement ); 
				idx = 1;
				stmt.setLong( idx++, dipID );
			    stmt.setLong( idx++, productID );
			    stmt.setLong( idx++, sizeID );
			    stmt.setLong( idx++, finishingID );
			    stmt.setDate( idx++, deliveryDate );
			    stmt.setInt( idx++, 6 );
			    stmt.setString( idx++, "N" );
			    DbUtils.close( rs );
				rs = stmt.executeQuery();
				if( rs.next() )
				{
					dv.setProcessed(false);
				}
			}
						
			return dv;
			
    	}
    	catch (Exception e)
    	{
    		ExceptionHandlerServer.handle( e );
    		// After an error, whatever was found so far is returned.
    		return dv;
    	}
    	finally
    	{
    		DbUtils.close( rs, stmt );	 
    	}
	}	

	/**
	 * Gets the sum of the amounts for an add to delivery note action
	 * @param distributionPointID long id
	 * @param date Date
	 * @param productID long id
	 * @param sizeID long id
	 * @param finishingMethodID long id
	 * @return a int contains the fixed amount, or else the sum of the amount fields
	 */    
	public int getAmountForAddToDelNote(long distributionPointID, Date date, long productID, long sizeID, 
	                           long finishingMethodID )	throws ServerArchipelException
	{
		String sqlStatement = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
    	int amount = 0;  
    	
		try 
		{	
			// See if there is a delivery variation with fixed amount
			sqlStatement = "select a.amount from deliveryvariations a " + 
						   " where a.distributionpoint_id = ?" +
						   " and nvl(a.packingnote_id, 0) = 0" +
						   " and a.deliverydate <= ?" +
						   " and a.product_id = ?" +
						   " and a.sizedefinition_id = ?" +
						   " and a.finishingmethod_id = ?" +
						   " and a.processed = 'N'" +
						   " and a.fixedamount = 'Y' " ;

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, distributionPointID );
			stmt.setDate( 2, date );
			stmt.setLong( 3, productID );
			stmt.setLong( 4, sizeID );
			stmt.setLong( 5, finishingMethodID );
			rs = stmt.executeQuery();
    		if (rs.next())
    		{
    			// Only the first unprocessed fixed-amount row without packing note up to the date
    			// is read.
    			amount = rs.getInt(1);
    		}

			// if no amount with fixed amount found, check all delivery variations
			if (amount == 0)
			{
				// A fixed amount of 0 also falls through to the sum. Example: with no fixed rows
				// and amounts 3 and -1, the result is 2.
				sqlStatement = "select sum(a.amount) from deliveryvariations a " + 
							   " where a.distributionpoint_id = ?" +
							   " and nvl(a.packingnote_id, 0) = 0" +
							   " and a.deliverydate <= ?" +
							   " and a.product_id = ?" +
							   " and a.sizedefinition_id = ?" +
							   " and a.finishingmethod_id = ?" +
							   " and a.processed = 'N' " ;

				// The first statement and result set are closed before the variables are reused.
				stmt.close();
				stmt = con.prepareStatement( sqlStatement );
				stmt.setLong( 1, distributionPointID );
				stmt.setDate( 2, date );
				stmt.setLong( 3, productID );
				stmt.setLong( 4, sizeID );
				stmt.setLong( 5, finishingMethodID );
				DbUtils.close( rs );
				rs = stmt.executeQuery();
				if (rs.next())
				{
					amount = rs.getInt(1);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
	    finally
	    {
	    	try
	    	{
	    		DbUtils.close( rs, stmt );
	    	}
	    	catch (Exception ex)
	    	{
	    		ExceptionHandlerServer.handle(ex);
	    	}
	    }
	    return amount;
	}

	/**The summation of all Product Amounts (DeliveryVariations) for a customer, a department or a route
	 *
	 */
	public int getAllDeliveryVariationsProductSum(Date date, long customer_id, long department_id, long route_id, long product_id) throws ServerArchipelException
    {
		// Sums unprocessed amounts without packing note dated up to the date, for origins 1 to 8
		// except 7, skipping negative rows that update the rent quantity. The scope is one
		// customer if given, else one department, else the customers of one route, else every
		// distribution point. A product_id above 0 adds a product filter.
		String sqlSelect = "select sum(DV.Amount) ";
		String fromSql = "from deliveryvariations DV, DISTRIBUTIONPOINT ";
		String sqlWhere = "where DV.Origin  between 1 and 8 and DV.Processed = 'N' and DV.Origin != 7 and nvl(DV.PackingNote_ID, 0) = 0 " +
						  "and DV.DeliveryDate <= ? " +
						  "and not ( DV.Amount < 0 AND DV.UpdateRentQty='Y' ) " +
						  "and DV.Distributionpoint_Id = DISTRIBUTIONPOINT.distributionpoint_id ";
		
		if ( product_id > 0 )
        {
            sqlWhere = sqlWhere + "and DV.Product_Id = ? ";
        }
		if ( customer_id != -1 )
		{
			fromSql = fromSql + ",DEPARTMENT ";
			sqlWhere = sqlWhere + "and  DISTRIBUTIONPOINT.department_id = DEPARTMENT.department_id " +
							      " and  DEPARTMENT.customer_id = ? ";
		}
        else if( department_id != -1 )
		{
			sqlWhere = sqlWhere + "and DISTRIBUTIONPOINT.DEPARTMENT_ID = ? ";
		}
        else if( route_id != -1 )
        {
        	fromSql = fromSql + ", DEPARTMENT ";
        	sqlWhere = sqlWhere + " AND DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID " +
        						  " AND DEPARTMENT.CUSTOMER_ID IN (SELECT ROUTESTOP.CUSTOMER_ID" + 
        														    " FROM ROUTESTOP" + 
        														    " WHERE ROUTESTOP.ROUTE_ID = ? ) ";
        }
		sqlSelect = sqlSelect + fromSql + sqlWhere;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
    	int amount = 0;  
    	
		try 
		{			
			stmt = con.prepareStatement( sqlSelect );
			int index = 1;
			// Bind order: date, optional product, then the one scope id chosen by the same
			// precedence as the text.
			stmt.setDate( index++, date );
			if ( product_id > 0 )
            {
                stmt.setLong( index++, product_id );
            }
			if ( customer_id != -1 )
			{
				stmt.setLong( index++, customer_id );
			}
	        else if( department_id != -1 )
			{
				stmt.setLong( index++, department_id );
			}
	        else if( route_id != -1 )
	        {
	     	    stmt.setLong( index++, route_id );
	        }
			rs = stmt.executeQuery();
    		if (rs.next())
    		{
    			amount = rs.getInt(1);
    		}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
	    finally
	    {
	    	try
	    	{
	    		DbUtils.close( rs, stmt );
	    	}
	    	catch (Exception ex)
	    	{
	    		ExceptionHandlerServer.handle(ex);
	    	}
	    }
	    return amount;
    }

	/**
	 * Retrieves all DeliveryVariationScans for a given date, customerID and/or departmentID for Piecescanning 
	 * 
	 * @param date Date value for the deliveryDates
	 * @param customerID long 
	 * @param departmentID long 
	 * @param calledFromScansAndCountsDialog boolean 
	 * @param processingBusinessUnitID long business unit where the uniqueitems are processed
	 * @param processingPlantDepartmentID long plant department where the uniqueitems are processed
	 * @param internalBusinessUnitID long business unit for wich the uniqueitems are processed
	 * @param internalPlantDepartmentID long plant department where the uniqueitems are processed if internalcalc module is enabled
	 * @throws ServerArchipelException
	 * @return ArrayList containing DeliveryScan objects
	 */
    public ArrayList getAllDeliveryVariationScansForOutscanSort( Date date, long customerID, long departmentID,
    		                                                     boolean calledFromScansAndCountsDialog,
    		                                                     long processingBusinessUnitID, long processingPlantDepartmentID,
    		                                                     long internalBusinessUnitID, long internalPlantDepartmentID )
		throws ServerArchipelException
	{

    	// Plant ids are resolved before the SQL is built; the internal plant only with the
    	// INTERNALCALC module.
    	boolean hasInternalCalc = AppServer.getInstance().hasModule( "INTERNALCALC" );
    	long processingPlantID = pdBusinessUnit.getPlantIdForBusinessUnitId( processingBusinessUnitID );
		long internalPlantId = hasInternalCalc ? pdBusinessUnit.getPlantIdForBusinessUnitId( internalBusinessUnitID ) : -1;
    	
		// Unprocessed variations of origins 2 to 8 without packing note, dated up to the date,
		// skipping negative rows that update the rent quantity. Each row comes with its
		// distribution point, department, customer, product and delivery point.
		String sqlStatement = " select d1.customer_id, a1.distributionpoint_id, a1.deliverydate, b1.deliverypoint_id, a1.product_id, \n" +
		                      "        a1.sizedefinition_id, a1.finishingmethod_id, dpy.code, p1.packingsequence, b1.distributionpointnumber, \n" +
		                      "        b1.remarkondeliverynote, b1.remarkonpackingnote, c1.departmentnumber, d1.customernumber, r1.inventorytrigger, a1.deliveryvariations_id \n" +
                              " from deliveryvariations a1 left outer join reasoncode r1 on r1.reasoncode_id = a1.adjustmentreason_id \n" + 
		                      "      , distributionpoint b1, department c1, customer d1, product p1 \n" +  
		                      "      , deliverypoint dpy \n" +
                              " where (a1.origin between 2 and 8) \n" + 
                              "       and nvl(a1.packingnote_id, 0) = 0 \n" +
                              "       and a1.Processed = 'N' \n" +
                              "       and a1.deliverydate <= ? \n" +
                              "       and not ( a1.Amount < 0 AND a1.UpdateRentQty = 'Y') \n" +
                              "       and a1.distributionpoint_id = b1.distributionpoint_id \n" +
                              "       and dpy.deliverypoint_id = b1.deliverypoint_id \n" +
                              "       and b1.department_id = c1.department_id \n" +
                              "       and c1.customer_id = d1.customer_id \n" +
                              "       and a1.product_id = p1.product_id \n" ;

        // Plant department filter on the variation. With INTERNALCALC the internal department
        // applies, otherwise the processing department. When no department is given and the call
        // is from the dialog, the matching plant applies instead.
        if( hasInternalCalc )
        {
            if( internalPlantDepartmentID > 0 )
            {
            	sqlStatement += "                            and a1.plantdepartment_id = ? \n"; 
            }
            else if( calledFromScansAndCountsDialog )
            {
            	sqlStatement += "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = a1.plantdepartment_id) \n";
            }
        }
        else // hasInternalCalc == false
        {
            if( processingPlantDepartmentID > 0 )
            {
            	sqlStatement += "                            and a1.plantdepartment_id = ? \n";
            }
            else if( calledFromScansAndCountsDialog )
            {
            	sqlStatement += "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = a1.plantdepartment_id) \n";
            }
        }
        
        // From the dialog, the customer must have the product group's activity processed by the
        // processing unit, and with INTERNALCALC also by the internal unit.
        if (calledFromScansAndCountsDialog)
        {
        	sqlStatement += " \n" +
        	                "      and EXISTS (SELECT ca.processbusinessunit_id \n" +
        	                "                  FROM customeractivities ca, productgroup pg \n" +
        	                "                  WHERE ca.customer_id = d1.customer_id \n" +
        	             	"                        AND ca.activity_id = pg.activity_id \n" +
        	             	"                        AND pg.productgroup_id = p1.productgroup_id \n" +
        	             	"                        AND ca.processbusinessunit_id = ?" +
        	             	(hasInternalCalc ? "                        AND ca.internalprocessingbu_id = ?" : "") +
        	             	"                 ) \n";
        }
        if (customerID > 0)
        {
        	sqlStatement += "       and d1.customer_id = ? \n" ;
        }
        if (departmentID > 0)
        {
        	sqlStatement += "       and c1.department_id = ? \n" ;
        }
		// Leaves out variations for which an unpacked delivery scan of the same product, size and
		// finishing method exists at the distribution point, in the same unit and plant department
		// or plant.
		sqlStatement += "       AND NOT EXISTS (select 1 from deliveryscan ds, uniqueitem ui where \n" +
		                "                       ds.distributionpoint_link_id = a1.distributionpoint_id \n" +
		                "                       and nvl(ds.packingnote_id, 0) = 0 \n" ;
		if( processingPlantDepartmentID > 0 )
        {
			sqlStatement += "                       and ds.plantdepartment_id = ? \n";
        }
        else if( calledFromScansAndCountsDialog )
        {
        	sqlStatement += "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = ds.plantdepartment_id) \n";
        }
        
		sqlStatement += "                       and ds.businessunit_id = ? \n" +
	                    (calledFromScansAndCountsDialog && hasInternalCalc ?
	                    "                       and ds.internalprocessingbu_id = ? \n" : "") +
		                "                       and ds.uniqueitem_link_id = ui.uniqueitem_id \n" +
		                "                       and ui.product_id = a1.product_id \n" +
		                "                       and ui.sizedefinition_id = a1.sizedefinition_id \n" +
		                "                       and ui.finishingmethod_id = a1.finishingmethod_id) \n";

		ArrayList list = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try 
		{			
			stmt = con.prepareStatement( sqlStatement );
			// Binds in text order: date, variation plant filter, dialog units, customer,
			// department, scan plant filter, scan unit, scan internal unit.
			int index = 1;
			stmt.setDate( index++, date );
			if( hasInternalCalc )
			{
				if( internalPlantDepartmentID > 0 )
				{
					stmt.setLong( index++, internalPlantDepartmentID );
				}
				else if( calledFromScansAndCountsDialog )
				{
					stmt.setLong( index++, internalPlantId );
				}
			}
			else
			{
				if( processingPlantDepartmentID > 0 )
				{
					stmt.setLong( index++, processingPlantDepartmentID );
				}
				else if( calledFromScansAndCountsDialog )
				{
					stmt.setLong( index++, processingPlantID );
				}
			}

			if( calledFromScansAndCountsDialog )
			{
				stmt.setLong( index++, processingBusinessUnitID );
				if( hasInternalCalc )
				{
					stmt.setLong( index++, internalBusinessUnitID );
				}
			}
			
			if( customerID > 0 )
			{
				stmt.setLong( index++, customerID );
			}
			if( departmentID > 0 )
			{
				stmt.setLong( index++, departmentID );
			}
			if( processingPlantDepartmentID > 0 )
			{
				stmt.setLong( index++, processingPlantDepartmentID );
			}
			else if( calledFromScansAndCountsDialog )
			{
				stmt.setLong( index++, processingPlantID );
			}
			stmt.setLong( index++, processingBusinessUnitID );
			
			if( calledFromScansAndCountsDialog && hasInternalCalc )
			{
				stmt.setLong( index++, internalBusinessUnitID );
			}
			
			rs = stmt.executeQuery();
			
			// A fetch size of 0 or less returns null without reading any row.
			int size = rs.getFetchSize();
			if (size <= 0)
			{
				return list;
			}

			list = new ArrayList( rs.getFetchSize() );

			while ( rs.next() )
			{
				int idx = 1;
				// Each row becomes a DeliveryScan with unique item link id 0 and the customer,
				// distribution point and department links. The delivery date is placed in the scan
				// timestamp.
				DeliveryScan ds = new DeliveryScan();

				CustomerLink cl = new CustomerLink( rs.getLong( idx++ ) );
				ds.setUniqueItemLink( new UniqueItemLink( 0L ) );
				ds.setCustomerLink( cl );
				DistributionPointLink dpl = new DistributionPointLink( rs.getLong( idx++ ) );
				ds.setScanTimeStamp( rs.getTimestamp( idx++ ) );
				long id = rs.getLong( idx++ );
				if ( rs.wasNull())
				{
					ds.setDeliveryPointLink( null );
				}
				else
				{
					ds.setDeliveryPointLink( new DeliveryPointLink( id ) );
				}
				ds.setProductLink( new ProductLink( rs.getLong( idx++ ) ) );
				ds.setSizeDefinitionLink( new SizeDefinitionLink( rs.getLong( idx++ ) ) );
				ds.setFinishingMethod( new FinishingMethod( rs.getLong( idx++ ) ) );
				// The delivery point code is set only when the row has a delivery point.
				String code = rs.getString( idx++ );
				if ( ds.getDeliveryPointLink() != null )
				{
					ds.getDeliveryPointLink().setCode( code );
				}
				// The product's packing sequence goes into the total number of pieces. The two
				// remark columns go into the distribution point link's description and legacy
				// number.
				ds.setTotalNumberOfPieces( rs.getInt( idx++ ) );
				dpl.setDistributionPointNumber( rs.getLong( idx++ ) );
				dpl.setDescription( rs.getString( idx++ ) ); //remarkondeliverynote
				dpl.setLegacyDistributionPointNumber( rs.getString( idx++ ) ); //remarkonpackingnote
				DepartmentLink dl = new DepartmentLink( -1L );
				dl.setDepartmentNumber( rs.getLong( idx++ ) );
				cl.setCustomerNumber( rs.getLong( idx++ ) );
				dl.setCustomerLink( cl );
				dpl.setDepartmentLink( dl );
				ds.setDistributionPointLink( dpl );
				// Fixed values for every scan built here: washing charged, not from stock, not
				// customer-owned, no delivery note adjustment (-1), outscan 0 and origin 1.
				ds.setChargeWashing( true );
				ds.setFromStock( false );
				ds.getUniqueItemLink().setCustomerOwned( false );
				ds.setDelNotAdjustment(-1);
				ds.setOutScanNoDelivery(0);
				ds.setOrigin(1);

				// Check if deliveryvariation is for loan to customer (inventory trigger 3)
				int inventoryTrigger = rs.getInt( idx++ );
				// Inventory trigger 3 marks a loan, and the scan then records the variation id.
				// Otherwise that column is skipped.
				if ( !rs.wasNull() && inventoryTrigger == 3 )
				{
					ds.setDeliveryvariationForLoan( true );
					ds.setDeliveryVariationId( rs.getLong( idx++ ) );
				}
				else
				{
					idx++; //skip the deliveryvariations_id column
				}
				
				// Every scan is attributed to the processing business unit.
				ds.setBusinessUnit( new BusinessUnit( processingBusinessUnitID ) );
				
				list.add( ds );
			}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
	    finally
	    {
	    	try
	    	{
	    		DbUtils.close( rs, stmt );
	    	}
	    	catch (Exception ex)
	    	{
	    		ExceptionHandlerServer.handle(ex);
	    	}
	    }
		return list;
	}		


    /**
     * Sums origin 1 amounts without packing note, dated up to the date at the distribution point,
     * that exactly mirror an unrelated loan of the customer. The loan must have the same product
     * and size, a start date equal to the delivery date, a delivered quantity equal to the amount
     * and an expected return date equal to the end date.
     */
    @Override
    public int getDeliveryAmountFromUnrelatedLoan(java.sql.Date deliveryDate, long productID, long sizeDefinitionID, long customerID, long distributionPointID) throws ServerArchipelException {
        String sqlStatement =
                "select sum(dv.amount) from deliveryvariations dv " +
                        "where  dv.sizedefinition_id = ? " +
                        "and dv.product_id = ? " +
                        "and dv.deliverydate <= ? " +
                        "and dv.origin = 1 " +
                        "and nvl(dv.packingnote_id, 0) = 0 " +
                        "and dv.distributionpoint_id = ? " +
                        "and exists ( " +
                        "            select ul.unrelatedloan_id " +
                        "            from UNRELATEDLOAN ul " +
                        "                where ul.product_id = dv.product_id " +
                        "            and ul.sizedefinition_id = dv.sizedefinition_id " +
                        "            and ul.startdate = dv.deliverydate " +
                        "            and ul.deliveredqty = dv.amount " +
                        "            and ul.expectedreturndate = dv.enddate " +
                        "            and customer_id = ? " +
                        "            )";
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, sizeDefinitionID);
            stmt.setLong(2, productID);
            stmt.setDate(3, deliveryDate);
            stmt.setLong(4, distributionPointID);
            stmt.setLong(5, customerID);
            rs = stmt.executeQuery();
            // SUM always yields one row, and NULL reads 0.
            if (rs.next())
                return rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return 0;
    }

    /**
     * Sums processed origin 1 amounts of the given soil count subtype (type) on one packing note
     * for a customer's product and finishing method. A sizeID or costCenterID of -1 drops its
     * filter and its bind.
     */
    @Override
    public int getAllDeliveryVariationsPLPCSum(int type, long productID, long sizeID, long customerID, long finishingMethodID, long packingNoteID, long costCenterID) throws ServerArchipelException {

        String sqlStatement =
                "select sum(DV.Amount)" +
                        "from deliveryvariations DV, DISTRIBUTIONPOINT DP, DEPARTMENT DEP " +
                        "where DV.Origin  = 1 and  " +
                        "DV.Soilcountsubtype = ? \n" +
                        "and DV.Processed = 'Y' \n" +
                        "and DV.PRODUCT_ID = ? \n" +
                        ((sizeID != -1) ? "and DV.SIZEDEFINITION_ID = ? \n" : "") +
                        "and DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID \n" +
                        "and DEP.CUSTOMER_ID = ? \n" +
                        "and DV.FINISHINGMETHOD_ID = ? \n" +
                        "and DV.PackingNote_ID = ? and DV.Distributionpoint_Id = DP.distributionpoint_id \n" +
                        ((costCenterID != -1) ? "and DP.COSTCENTER_ID = ? " : "");
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int deliveryAmountFromAll = 0;
        try {
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setInt(idx++, type);
            stmt.setLong(idx++, productID);
            if (sizeID != -1) {
                stmt.setLong(idx++, sizeID);
            }
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, finishingMethodID);
            stmt.setLong(idx++, packingNoteID);
            if (costCenterID != -1)
                stmt.setLong(idx++, costCenterID);

            rs = stmt.executeQuery();
            if (rs.next()) {
                deliveryAmountFromAll = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return deliveryAmountFromAll;
    }

    @Override
    public int getShortageAndRejectedDeliveryVariationsPLPCSum(long productID, long sizeDefinitionID, long customerID, long finishingMethodID, long packingNoteID, long costcenterID) throws ServerArchipelException {
        int shortageRejectedAmount = 0;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Sums processed origin 1 amounts with soil count subtype 2 or 3 on one packing note.
            // The helper has already bound the values; the binds below repeat the same values at
            // the same positions.
            stmt = prepareSQLStatementForShortandRejectedFromDeliveryVariationsPLPC("select sum(DV.Amount)", productID, sizeDefinitionID, customerID, finishingMethodID, packingNoteID, costcenterID, con);
            int idx = 1;
            stmt.setLong(idx++, productID);
            if (sizeDefinitionID != -1) {
                stmt.setLong(idx++, sizeDefinitionID);
            }
            stmt.setLong(idx++, customerID);
            stmt.setLong(idx++, finishingMethodID);
            stmt.setLong(idx++, packingNoteID);
            if (costcenterID != -1) {
                stmt.setLong(idx++, costcenterID);
            }

            rs = stmt.executeQuery();
            if (rs.next()) {
                shortageRejectedAmount = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return shortageRejectedAmount;
    }

    @Override
    public DeliveryVariations loadAdditionalInfoDeliveryVariations(long deliveryVariationsID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;


        DeliveryVariations dv = null;
        // Picks the customer's price-list line active today for the variation's product line. The
        // outer parentheses only wrap the whole select.
        String sqlStatement =
                "    (select PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.CHARGEWASHESONLYFORCOG, DV.PRODUCT_ID, DV.SIZEDEFINITION_ID, DV.FINISHINGMETHOD_ID, DV.AMOUNT " +
                        "      from DELIVERYVARIATIONS DV, PRODUCTLISTPERCUSTOMER PLPC, DISTRIBUTIONPOINT DP, DEPARTMENT DEP " +
                        "      where DV.PRODUCT_ID = PLPC.PRODUCT_ID AND DV.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID AND" +
                        "              DV.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID AND ? >= PLPC.DATEACTIVE AND PLPC.DATEINACTIVE > ? AND" +
                        "              DV.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID AND DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID AND DEP.CUSTOMER_ID = PLPC.CUSTOMER_ID" +
                        "              and DV.DELIVERYVARIATIONS_ID = ?) " ;
        try {
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            java.sql.Date todayDate = new java.sql.Date(System.currentTimeMillis());
            stmt.setDate(idx++, todayDate);
            stmt.setDate(idx++, todayDate);
            stmt.setLong(idx++, deliveryVariationsID);
            rs = stmt.executeQuery();
            // Builds a new object holding only the price and the amount; its id is not set. Null
            // is returned when no price-list line is active today.
            if (rs.next()) {
                dv = new DeliveryVariations();
                idx =1;
                long productListPerCustomerID = rs.getLong(idx++);
                int toChargeWashesOnlyForCOG = rs.getInt(idx++);
                long productID = rs.getLong(idx++);
                long sizeDefinitionID = rs.getLong(idx++);
                long finishingMethodID = rs.getLong(idx++);
                ArrayList pricesList = pdProductListPerCustomer.getPrices(productListPerCustomerID, productID, sizeDefinitionID, finishingMethodID, todayDate);
                //no price is set when neither the cog price nor the independent wash price exists (both -1)
                if (((Double) pricesList.get(0)).doubleValue() == -1 && ((Double) pricesList.get(1)).doubleValue() == -1) {
                    dv.setPrice(null);
                } else {
                    //price is ok
                    if (toChargeWashesOnlyForCOG == 1) { // for washes and cog with -1
                        if (((Double) pricesList.get(0)).doubleValue() != -1 && ((Double) pricesList.get(1)).doubleValue() != -1)
                            dv.setPrice(-1.0);
                        else {
                            if (((Double) pricesList.get(0)).doubleValue() != -1) {
                                dv.setPrice((Double) pricesList.get(0));
                            } else {
                                dv.setPrice((Double) pricesList.get(1));
                            }
                        }
                    } else {//loan or independent
                        if (toChargeWashesOnlyForCOG == 3) { // cog
                            dv.setPrice((Double) pricesList.get(0));
                        } else {
                            //independentpricewash
                            dv.setPrice((Double) pricesList.get(1));
                        }

                    }
                }
                // Column 6, the variation's amount.
                dv.setAmount(rs.getInt(idx++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return dv;
    }

    @Override
    public boolean isShortageAndRejectedDeliveryVariationsPLPC(long productID, long sizeDefinitionID, long customerID, long finishingMethodID) throws ServerArchipelException {
        boolean isShortageAndRejected = false;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // True when any processed origin 1 row with subtype 2 or 3 exists for the customer's
            // product and finishing method, and for the size when it is not -1.
            stmt = prepareSQLStatementForShortandRejectedFromDeliveryVariationsPLPC("select count(*)", productID, sizeDefinitionID, customerID, finishingMethodID, -1, -1, con);
            rs = stmt.executeQuery();

            if (rs.next()) {
                isShortageAndRejected = (rs.getInt(1) > 0);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return isShortageAndRejected;
    }

    @Override
    public HashMap getShortageAndRejectedPackingNotesFromDeliveryVariationsPLPC(long productID, long sizeDefinitionID, long customerID, long finishingMethodID) throws ServerArchipelException {
        HashMap packingNotes = new HashMap();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The distinct packing note ids of those rows become the map's keys; every value is an
            // empty string.
            stmt = prepareSQLStatementForShortandRejectedFromDeliveryVariationsPLPC("select DISTINCT DV.PackingNote_ID", productID, sizeDefinitionID, customerID, finishingMethodID, -1, -1, con);
            rs = stmt.executeQuery();
            while (rs.next()) {
                packingNotes.put(rs.getLong(1), "");
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return packingNotes;
    }

    /**
     * Builds and binds the shared shortage-and-rejected query with the given select part:
     * processed origin 1 rows with soil count subtype 2 or 3 for a product, customer and finishing
     * method. The caller runs it and must close it.
     */
    private PreparedStatement prepareSQLStatementForShortandRejectedFromDeliveryVariationsPLPC(String selectPart, long productID, long sizeDefinitionID, long customerID, long finishingMethodID, long packingNoteID, long costcenterID, Connection con) throws SQLException {
        // optional filters are left out when their id is -1
        String shortageRejectedDVSQLStatement =
                selectPart +
                        " from deliveryvariations DV, DISTRIBUTIONPOINT DP, DEPARTMENT DEP " +
                        "where DV.Origin  = " + 1 + " and " +
                        " DV.Soilcountsubtype in (2,3)" +
                        " \nand DV.Processed = 'Y' \nand DV.PRODUCT_ID = ? \n" +
                        ((sizeDefinitionID != -1) ? "and DV.SIZEDEFINITION_ID = ? \n" : "") +
                        "and DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID " +
                        "\nand DEP.CUSTOMER_ID = ? " +
                        "\nand DV.FINISHINGMETHOD_ID = ? \n" +
                        ((packingNoteID != -1) ? "and DV.PackingNote_ID = ? \n" : "") +
                        "and DV.Distributionpoint_Id = DP.distributionpoint_id \n" +
                        ((costcenterID != -1) ? "and DP.COSTCENTER_ID = ? " : "");
        PreparedStatement stmt = con.prepareStatement(shortageRejectedDVSQLStatement);
        int idx = 1;
        stmt.setLong(idx++, productID);
        if (sizeDefinitionID != -1) {
            stmt.setLong(idx++, sizeDefinitionID);
        }
        stmt.setLong(idx++, customerID);
        stmt.setLong(idx++, finishingMethodID);
        if (packingNoteID != -1) {
            stmt.setLong(idx++, packingNoteID);
        }
        if (costcenterID != -1) {
            stmt.setLong(idx++, costcenterID);
        }
        return stmt;
    }

    /**
     * Groups, under the key "productID*sizeID*finishingID", the rent-updating variations with an
     * end date and a non-sample adjustment reason. They must sit on the packing notes of the given
     * lines and match those lines' product line. Each list keeps the order reference, delivery
     * date, end date.
     */
    @Override
    public HashMap getAllForPackingNoteLine(ArrayList packingNoteLineIDs) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        HashMap dvHashMap = new HashMap();

        try {
            // prepareConditionsForSqlInSplitted builds the condition on the line ids. One value
            // per id is bound from position 3, after the 'Y' and 'N' flags.
            String where1 =
                    "SELECT DV.DELIVERYVARIATIONS_ID, DV.PACKINGNOTE_ID, DV.DISTRIBUTIONPOINT_ID, DP.COSTCENTER_ID, DV.PRODUCT_ID, DV.SIZEDEFINITION_ID, DV.FINISHINGMETHOD_ID, " +
                            "      DV.AMOUNT, DV.REFERENCE, DV.DELIVERYDATE, DV.ENDDATE " +
                            "FROM DELIVERYVARIATIONS DV, PACKINGNOTELINE PNL, REASONCODE RC, DISTRIBUTIONPOINT DP " +
                            "WHERE DV.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID AND DV.PRODUCT_ID = PNL.PRODUCT_ID AND" +
                            " DV.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID AND DV.FINISHINGMETHOD_ID = PNL.FINISHINGMETHOD_ID AND DV.UPDATERENTQTY = ? AND DV.ENDDATE IS NOT NULL AND" +
                            " DV.ADJUSTMENTREASON_ID IS NOT NULL AND RC.REASONCODE_ID = DV.ADJUSTMENTREASON_ID AND DV.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID" +
                            " AND RC.SAMPLEISSUE = ?" +
                            " AND (" + ABSUtil.prepareConditionsForSqlInSplitted("PNL.PACKINGNOTELINE_ID", packingNoteLineIDs.size()) + ")";
            where1 += " order by DV.REFERENCE, DV.DELIVERYDATE, DV.ENDDATE";
            stmt = con.prepareStatement(where1);

            stmt.setString(1, "Y");
            stmt.setString(2, "N");
            int index = 3;
            Iterator itr = packingNoteLineIDs.iterator();

            while (itr.hasNext()) {
                stmt.setLong(index++, ((Long) itr.next()).longValue());
            }

            rs = stmt.executeQuery();
            ArrayList deliveryVariations = new ArrayList();
            while (rs.next()) {
                int idx = 1;
                long id = rs.getLong(idx++);
                DeliveryVariations dv = new DeliveryVariations();
                dv.setID(id);
                dv.setPackingNote(new PackingNote(rs.getLong(idx++)));
                dv.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
                dv.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
                long productID = rs.getLong(idx++);
                Product product = new Product(productID);
                dv.setProduct(product);
                long sizeDefinitionID = rs.getLong(idx++);
                SizeDefinition sizeDefinition = new SizeDefinition(sizeDefinitionID);
                dv.setSizeDefinition(sizeDefinition);
                long finishingMethodID = rs.getLong(idx++);
                FinishingMethod finishingMethod = new FinishingMethod(finishingMethodID);
                dv.setFinishingMethod(finishingMethod);
                dv.setAmount(rs.getInt(idx++));
                dv.setReference(rs.getString(idx++));
                dv.setDeliveryDate(rs.getDate(idx++));
                dv.setEndDate(rs.getDate(idx++));

                // Example key: product 12, size 3 and finishing method 7 give "12*3*7".
                String key = productID + "*" + sizeDefinitionID + "*" + finishingMethodID;

                if (dvHashMap.containsKey(key)) {
                    deliveryVariations = (ArrayList) dvHashMap.get(key);
                } else
                    deliveryVariations = new ArrayList();

                deliveryVariations.add(dv);

                dvHashMap.put(key, deliveryVariations);

            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return dvHashMap;
    }


    /**
     * Grouped variant of getCollection. Rows equal on the GROUP BY columns become one object whose
     * id is the highest id and whose amount is the sum; multipleDVLines is true when more than one
     * row was merged. Settings, markers and binds work as in getCollection, without the
     * plant-specific packing sequence.
     */
    @Override
    public ArrayList getAllDeliveryVariationssLoadOpt(SelectionCriteria sc, boolean bIntcalculateAvgQty, boolean filterPNnull, boolean filterProcessed) throws ServerArchipelException {
        // Splits the "rqa*circ*count" text of the CircInventory column. Each part must be unsigned
        // digits for the pattern to match.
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

        boolean calculateAvgQty = false;
        if (!getSession().isConversion()) {
            try {
                calculateAvgQty = AppServer.getBooleanSettingValue("SHOWAVGDELQTY");
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }

        boolean isShowDelVarBillingMethod = false;
        try {
            isShowDelVarBillingMethod = (AppServer.getIntSettingValue("SHOWDELVARBILLINGMETHOD") == 1);
        } catch (Exception e) {
            isShowDelVarBillingMethod = false;
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
        try {
            String sqlStatement = "";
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
                            plantIdOfWorkstationPlantDepartment = -1;
                        }
                    }
                    rs.close();
                    stmt.close();
                }
            }

            // Positions follow the reads below. The MAX aggregates give each group one
            // representative id, user, timestamp, cause note and set of links.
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

            // CalcDelOnPN adds the packing note's to-be-delivered sum, and its placeholder binds
            // first.
            boolean calcDelOnPN = false;
            Object calcDelOnPNValue = null;
            if (sc != null) {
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
            // With scrutiny: the status, a constant 0 for the permanent circulating inventory, and
            // the delivered amounts over the same window as in getCollection.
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
            // CircInventory joins three values with '*': the adjustments summed up to the delivery
            // date; the same sum without origin 2 when scrutiny is on, else 0; and the lowest
            // count sequence. Without the marker the text is "0*0*" plus the point's count
            // sequence. The column is added only when criteria are given.
            boolean fromDeliveryVariations = false;
            if (sc != null) {
                co = sc.getConditionForField("fromDeliveryVariations");
                if (co != null) {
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

            // The grouping includes scrutiny status and the fixed-amount flag, so rows that differ
            // in either stay separate.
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
            // Binds in text order: note id, the two price dates, the scrutiny pair, the
            // OutstandingAmount note id, then the criteria.
            if (calcDelOnPN) {
                if (calcDelOnPNValue == null) {
                    stmt.setNull(bindIndex++, Types.NUMERIC);
                } else {
                    stmt.setObject(bindIndex++, calcDelOnPNValue);
                }
            }
            stmt.setDate(bindIndex++, new java.sql.Date(System.currentTimeMillis()));
            stmt.setDate(bindIndex++, new java.sql.Date(System.currentTimeMillis()));
            if (hasScrutiny()) {
                stmt.setLong(bindIndex++, statusPNProcessed);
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
            al = new ArrayList(rs.getFetchSize());
            DeliveryVariations dv;
            Product product;
            ProductSize size;
            FinishingMethod fin;
            Date today = new Date(System.currentTimeMillis());
            while (rs.next()) {
                int i = 1;
                // Example: three rows merged give a count of 3, so multipleDVLines is true and the
                // amount is their sum.
                noDV = rs.getInt(i++);
                id = rs.getLong(i++);
                dv = new DeliveryVariations(id);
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
                // The summed amount is also kept as the original amount.
                dv.setOriginalAmount(dv.getAmount());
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
                // Web order line and number follow the same skip rule as in getCollection.
                long weborderLineID = rs.getLong(i++);
                if (!rs.wasNull()) {
                    long webOrderNumber = rs.getLong(i++);
                    dv.setWebOrderLine((new WebOrderLine(weborderLineID)));
                    dv.getWebOrderLine().setWebOrder((new WebOrder(-1)));
                    dv.getWebOrderLine().getWebOrder().setWebOrderNumber(webOrderNumber);
                } else {
                    i++;
                }
                long idPlantDepartment = rs.getLong(i++); //PLANTDEPARTMENT_ID
                if (rs.wasNull()) {
                    dv.setPlantDepartment(null);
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
                    String remark = (String) selectOneColumnGeneric("SELECT PCCPL.REMARK "
                            + "  FROM PRODUCTCONVERSIONCPL PCCPL "
                            + " WHERE PCCPL.PRODUCTCONVERSIONCPL_ID = " + id);
                    dv.getProductConversionCPL().setRemark(remark);
                }

                if (bIntcalculateAvgQty && calculateAvgQty) {
                    int delQty = rs.getInt(i++);
                    int nrDeliv = rs.getInt(i++);
                    if (nrDeliv > 0) {
                        dv.setAvgDeliveredQty(delQty / nrDeliv);
                    }
                }
                if (calcDelOnPN) {
                    dv.setDelOnPNL(rs.getInt(i++));
                    dv.setNetQty(dv.getDelOnPNL() + dv.getAmount());
                }
                // A constant 0 here, replaced by the CircInventory count sequence when that column
                // parses.
                dv.setCountSequence(rs.getShort(i++));

                // Same "id flag" parsing and price choice as in getCollection.
                String commonField = rs.getString(i++);
                if (commonField != null && commonField.trim().length() > 0) {
                    long plpcID = Long.parseLong(commonField.subSequence(0, commonField.indexOf(' ')).toString());
                    int chargeWashes = Integer.parseInt(commonField.subSequence(commonField.indexOf(' ') + 1, commonField.length()).toString());
                    ArrayList prices = pdProductListPerCustomer.getPrices(plpcID, dv.getProduct().getID(),
                            dv.getSizeDefinition().getID(), dv.getFinishingMethod().getID(), today);
                    if (((Double) prices.get(0)).doubleValue() == -1d && ((Double) prices.get(1)).doubleValue() == -1d) {
                        dv.setPrice(null);
                    } else {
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

                // Same same-plant rule as in getCollection.
                long plantId = rs.getLong(i++);
                if (rs.wasNull() || plantIdOfWorkstationPlantDepartment < 0) {
                    dv.setSamePlantAsPlantDepartmentFromWorkstation(true);
                } else {
                    dv.setSamePlantAsPlantDepartmentFromWorkstation(plantIdOfWorkstationPlantDepartment == plantId);
                }
                if (hasScrutiny()) {
                    dv.setScrutinyStatus(rs.getInt(i++));
                    dv.setPermanentCircInv(rs.getInt(i++));
                    dv.setAverageLastXWeeks((int) Math.round(rs.getDouble(i++) / getWeekAvgQtyPerDaySystemSetting()));
                }
                // Example: "12*8*3" gives rental adjustments 12, permanent circulating inventory 8
                // and count sequence 3. Text that does not match leaves these values unchanged.
                if (fromDeliveryVariations) {
                    int j = i++;
                    String s = rs.getString(j);
                    Matcher m = splitFields.matcher(s);
                    if (m.matches()) {
                        dv.setRqaDTO(ABSUtil.toInt(m.group(1), 0));
                        dv.setPermanentCircInv(ABSUtil.toInt(m.group(2), 0));
                        dv.setCountSequence(Short.parseShort(m.group(3)));
                    }
                }
                // The billing method is looked up per row through the variation's customer, as in
                // getCollection.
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
                            ExceptionHandlerServer.handle(ex);
                        }
                        DbUtils.close(rs1);
                    }
                }
                al.add(dv);
            }
        } catch (SQLException e) {
            // SQL errors go to the handler, and the rows read so far, or null, are returned.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
            DbUtils.close(rs1, stmt1);
        }
        return al;
    }


    /**
     * Marks the given variations processed, writes each one's own id into its reference and stamps
     * the user and time. Each element is cast to String and bound as text.
     */
    @Override
    public void updateProcessedDVNotOnPN(ArrayList idArray) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            StringBuilder result = new StringBuilder();
            Iterator iterator = idArray.iterator();
            while (iterator.hasNext()) {
                iterator.next();
                ABSUtil.concatenateStringsToStringBuilder(result, new String[]{", ", "?"});
            }
            String idString = result.toString();
            // Example: three ids give "(?, ?, ?)" once the leading ", " is cut off. An empty list
            // makes substring fail, and the error is handled.
            idString = "(" + idString.substring(2) + ")";
            String sqlStatement
                    = " update deliveryvariations \n "
                    + " set processed = 'Y', reference = deliveryvariations_id, systemuser_id = ?, timestamp = ? \n "
                    + " where deliveryvariations_id in " + idString;
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, getSysUserID());
            stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            // the ids follow the user and timestamp parameters
            int idx = 3;
            // The ids bind from position 3, after the user and the timestamp.
            for (Object id : idArray) {
                stmt.setString(idx++, (String) id);
            }
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Sets scrutiny status 30 on every unprocessed variation of the point and day, optionally only
     * those with the given reference. Then, for each variation, a stop of a route run on that
     * driving date whose customer and delivery point match is set to 30 once none of its
     * variations remain at 11 or 21. The route run is set to 30 once no stop remains at 11, 20 or
     * 21.
     */
    @Override
    public void approveScrutiny(DistributionPoint dp, Date deliveryDate, boolean onlyWithReference, String reference) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement stmt2 = null;
        PreparedStatement stmt3 = null;
        PreparedStatement stmt4 = null;
        PreparedStatement stmt5 = null;
        PreparedStatement stmtAllDV = null;
        ResultSet rs = null;
        ResultSet rs2 = null;
        ResultSet rsAllDV = null;
        ArrayList<DeliveryVariations> allDeliveryVariations = new ArrayList<DeliveryVariations>();
        String sqlStatementAllDeliveryVariations
                = " SELECT DV.DELIVERYVARIATIONS_ID "
                + "  FROM DELIVERYVARIATIONS DV"
                + " WHERE DV.DISTRIBUTIONPOINT_ID = ? "
                + "   AND DV.PROCESSED = 'N' AND DV.DELIVERYDATE = ? ";

        if (onlyWithReference) {
            sqlStatementAllDeliveryVariations
                    = sqlStatementAllDeliveryVariations + " "
                    + "  AND DV.REFERENCE = ? ";
        }

        try {
            stmtAllDV = con.prepareStatement(sqlStatementAllDeliveryVariations);
            stmtAllDV.setLong(1, dp.getID());
            stmtAllDV.setDate(2, deliveryDate);
            if (onlyWithReference) {
                stmtAllDV.setString(3, reference);
            }
            rsAllDV = stmtAllDV.executeQuery();
            // Only ids are collected; the updates run after this result set is closed.
            while (rsAllDV.next()) {
                DeliveryVariations dv = new DeliveryVariations(rsAllDV.getLong(1));
                allDeliveryVariations.add(dv);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rsAllDV, stmtAllDV);
        }

        String sqlStatementUpdateDV
                = " update deliveryvariations dv "
                + " set dv.scrutinystatus =  30"
                + " where dv.deliveryvariations_id = ? ";
        String sqlStatementSelectRCStopCount
                = " select rc1.routecontrol_id, "
                + "       s1.stop_id, "
                + "       (select count(distinct dv.deliveryvariations_id) "
                + "         from deliveryvariations dv, "
                + "              distributionpoint  dp, "
                + "              department         d, "
                + "              stop               s, "
                + "              routecontrol       rc  "
                + "        where dv.distributionpoint_id = dp.distributionpoint_id "
                + "          and dp.department_id = d.department_id "
                + "          and d.customer_id = s.customer_link_id "
                + "          and (nvl(s.routestop_id, 0) = 0 or "
                + "              (select nvl(rs.deliverypoint_id, 0) "
                + "                  from routestop rs "
                + "                 where rs.routestop_id = s.routestop_id) = 0 or "
                + "              (select nvl(rs.deliverypoint_id, 0) "
                + "                  from routestop rs "
                + "                 where rs.routestop_id = s.routestop_id) = "
                + "              dp.deliverypoint_id) "
                + "          and dv.deliverydate = rc.drivingdate "
                + "          and dv.processed = 'N' "
                + "          and (dv.scrutinystatus = 11 or dv.scrutinystatus = 21) "
                + "          and s.routecontrol_id = rc.routecontrol_id "
                + "          and s.stop_id = s1.stop_id) noDvNotApproved "
                + " from deliveryvariations dv1, "
                + "      distributionpoint  dp1, "
                + "      department         d1, "
                + "      stop               s1, "
                + "      routecontrol       rc1 "
                + " where dv1.distributionpoint_id = dp1.distributionpoint_id "
                + "   and dp1.department_id = d1.department_id "
                + "   and d1.customer_id = s1.customer_link_id "
                + "   and (nvl(s1.routestop_id, 0) = 0 or "
                + "       (select nvl(rs.deliverypoint_id, 0) "
                + "           from routestop rs "
                + "          where rs.routestop_id = s1.routestop_id) = 0 or "
                + "       (select nvl(rs.deliverypoint_id, 0) "
                + "           from routestop rs "
                + "          where rs.routestop_id = s1.routestop_id) = dp1.deliverypoint_id) "
                + "   and dv1.deliverydate = rc1.drivingdate "
                + "   and dv1.processed = 'N' "
                + "   and s1.routecontrol_id = rc1.routecontrol_id "
                + "   and dv1.deliveryvariations_id = ?";
        String sqlStatementUpdateStop
                = " update stop s "
                + " set s.scrutinystatus = 30"
                + " where s.stop_id = ?";
        String sqlStatementCheckRouteControl
                = " select 1 "
                + "   from routecontrol rc "
                + "  where rc.routecontrol_id = ? "
                + "    and not exists "
                + "         (select 1 "
                + "          from stop s "
                + "         where s.routecontrol_id = rc.routecontrol_id "
                + "           and (s.scrutinystatus = 11 or s.scrutinystatus = 21 or s.scrutinystatus = 20))";
        String sqlStatementUpdateRouteControl
                = " update routecontrol rc "
                + " set rc.scrutinystatus = 30"
                + " where rc.routecontrol_id = ?";
        // Each variation is updated before its stops are checked, so it no longer counts as not
        // approved. Errors are handled per variation and the loop goes on.
        for (DeliveryVariations dv : allDeliveryVariations) {

            try {
                stmt = con.prepareStatement(sqlStatementUpdateDV);
                stmt.setLong(1, dv.getID());
                stmt.executeUpdate();
                stmt2 = con.prepareStatement(sqlStatementSelectRCStopCount);
                stmt3 = con.prepareStatement(sqlStatementUpdateStop);
                stmt4 = con.prepareStatement(sqlStatementCheckRouteControl);
                stmt5 = con.prepareStatement(sqlStatementUpdateRouteControl);

                stmt2.setLong(1, dv.getID());
                rs = stmt2.executeQuery();
                while (rs.next()) {
                    // Example: a stop whose variations are at 30, 30 and 11 reports 1 and is left
                    // unchanged.
                    if (rs.getInt(3) == 0) {
                        long routeControlID = rs.getLong(1);
                        long stopID = rs.getLong(2);
                        stmt3.setLong(1, stopID);
                        stmt3.executeUpdate();
                        stmt4.setLong(1, routeControlID);
                        rs2 = stmt4.executeQuery();
                        // Any returned row means no stop of the route run is still open.
                        while (rs2.next()) {
                            stmt5.setLong(1, routeControlID);
                            stmt5.executeUpdate();
                        }
                    }
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            } finally {
                // Every statement of this round is closed before the next variation prepares its
                // own.
                DbUtils.close(rs, stmt2);
                DbUtils.close(rs2);
                DbUtils.close(stmt);
                DbUtils.close(stmt3);
                DbUtils.close(stmt4);
                DbUtils.close(stmt5);

            }
        }
    }

    /**
     * The customer's SCRUTINYEXCLUDECHECKDV for the distribution point; 0 when no row is found or
     * on error.
     */
    private int getCustomerScrutinyExcludeCheckDV(long distributionPointID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int result = 0;
        try {
            String sqlStatement
                    = "SELECT C.SCRUTINYEXCLUDECHECKDV "
                    + "FROM DISTRIBUTIONPOINT DP, DEPARTMENT DT, CUSTOMER C "
                    + "WHERE DP.DEPARTMENT_ID= DT.DEPARTMENT_ID AND DT.CUSTOMER_ID = C.CUSTOMER_ID "
                    + "AND DP.DISTRIBUTIONPOINT_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, distributionPointID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * True when any processed origin 1 variation exists for the point on the planned date.
     */
    @Override
    public boolean areProcessedSoilForBagTag(long distributionPointID, Date bagTagPlannedDeliveryDate) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean processedDV = false;

        try {
            String sqlStatement = "SELECT COUNT(DV.DELIVERYVARIATIONS_ID) "
                    + "FROM DELIVERYVARIATIONS DV "
                    + "WHERE DV.PROCESSED = ? AND DV.ORIGIN = ? AND DV.DISTRIBUTIONPOINT_ID = ? AND DV.DELIVERYDATE = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, "Y");
            stmt.setInt(2, 1);
            stmt.setLong(3, distributionPointID);
            stmt.setDate(4, bagTagPlannedDeliveryDate);
            rs = stmt.executeQuery();
            rs.next();
            processedDV = rs.getInt(1) > 0;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return processedDV;
    }

    @Override
    protected void actionsBeforeCreatePO(DeliveryVariations obj) throws ServerArchipelException {
        DeliveryVariations dv = obj;
        // Sets the scrutiny status before insert. Without the module it is 0; when
        // checkForScrutiny says none is needed it is 10; when scrutiny is needed and the status is
        // still 0 it becomes 11. Any other status is kept.
        boolean checkScrutiny = false;
        if (hasScrutiny()) {
            try {
                checkScrutiny = checkForScrutiny(dv.getDistributionPoint().getID(),
                        (dv.getReasonCode() != null) ? dv.getReasonCode().getID() : -1L);
            } catch (ServerArchipelException e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        if (!hasScrutiny()) {
            dv.setScrutinyStatus(0);
        } else if (!checkScrutiny) {
            dv.setScrutinyStatus(10);
        } else if (dv.getScrutinyStatus() == 0) {
            dv.setScrutinyStatus(11);
        }
        // A rent-updating variation without an adjustment reason takes its reason code as one,
        // which may also be null.
        if (dv.isUpdateRentQty() && dv.getAdjustmentReason() == null) {
            dv.setAdjustmentReason(dv.getReasonCode());
        }
    }

    @Override
    protected void actionsBeforeStorePO(DeliveryVariations obj) throws ServerArchipelException {
        DeliveryVariations dv = obj;
        // The same adjustment-reason default is applied before every update.
        if (dv.isUpdateRentQty() && dv.getAdjustmentReason() == null) {
            dv.setAdjustmentReason(dv.getReasonCode());
        }
    }

    @Override
    public void updateDeliveryVariationsForLoadOptimizer(Date deliveryDate, long deliverySchemeID, long deliveryVariationsID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            // Moves the given variation, and every unprocessed row without packing note equal to
            // it on the grouped loader's GROUP BY columns, to a new date and delivery scheme, so
            // that a group shown as one line moves as a whole. NULL-able columns are compared
            // null-safely.
            String sqlStatement
                    = " update deliveryvariations dv3\n "
                    + "         set dv3.deliverydate = ?, dv3.deliveryscheme_id = ?, dv3.systemuser_id = ?, dv3.timestamp = ?\n "
                    + "         where dv3.deliveryvariations_id in (\n"
                    + "                   select dv.deliveryvariations_id from deliveryvariations dv,deliveryvariations dv2\n"
                    + "                   where DV.PRODUCT_ID = dv2.product_id\n"
                    + "                   and DV.SIZEDEFINITION_ID = dv2.sizedefinition_id\n"
                    + "                   and DV.FINISHINGMETHOD_ID = dv2.finishingmethod_id\n"
                    + "                   and DV.Distributionpoint_Id = dv2.distributionpoint_id\n"
                    + "                   and NVL(DV.PACKINGNOTE_ID, 0) = 0\n"
                    + "                   and DV.PROCESSED = 'N'\n"
                    + "                   and dv2.deliverydate=DV.DELIVERYDATE\n"
                    + "                   and DV.ORIGIN=dv2.origin\n"
                    + "                   and DV.UPDATERENTQTY=dv2.updaterentqty\n"
                    + "                   and DV.SOILCOUNTSUBTYPE = dv2.soilcountsubtype\n"
                    + "                   and ( DV.WEBORDERLINE_ID=dv2.weborderline_id or ( nvl(dv2.weborderline_id,0)=0 and nvl(DV.WEBORDERLINE_ID,0)=0 ))\n"
                    + "                   and ( DV.REFERENCE=dv2.reference or ( dv.reference is null and dv2.reference is null ))\n"
                    + "                   and ( DV.REASONCODE_ID=dv2.reasoncode_id or ( nvl(dv2.reasoncode_id,0)=0 and nvl(dv.reasoncode_id,0)=0 ))\n"
                    + "                   and ( DV.ADJUSTMENTREASON_ID=dv2.adjustmentreason_id or ( nvl(dv2.adjustmentreason_id,0)=0 and nvl(dv.adjustmentreason_id,0)=0 ))\n"
                    + "                   and ( DV.ENDDATE=dv2.enddate or ( dv2.enddate is null and dv.enddate is null ))\n"
                    + "                   and ( DV.CHARGESTARTDATE=dv2.chargestartdate or ( dv2.chargestartdate is null and dv.chargestartdate is null ))\n"
                    + "                   and ( DV.SOILCOUNTDATE=dv2.soilcountdate or ( dv2.soilcountdate is null and dv.soilcountdate is null ))\n"
                    + "                   and DV.FIXEDAMOUNT=dv2.fixedamount\n"
                    + "                   and DV.scrutinystatus=dv2.scrutinystatus \n"
                    + "                   and dv2.deliveryvariations_id=? \n"
                    + "            )";
            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setDate(idx++, deliveryDate);
            // A scheme id of 0 or less clears the scheme.
            if (deliverySchemeID > 0) {
                stmt.setLong(idx++, deliverySchemeID);
            } else {
                stmt.setNull(idx++, Types.NUMERIC);
            }
            stmt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(idx++, deliveryVariationsID);
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    @Override
    public Date getCauseNoteDeliveryDate(long deliveryVarID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Delivery date of the packing note that the variation names as its cause; null when
            // there is none.
            String sqlStatement
                    = "SELECT PN.DELIVERYDATE "
                    + "FROM PACKINGNOTE PN, DELIVERYVARIATIONS DV "
                    + "WHERE PN.PACKINGNOTE_ID = DV.CAUSENOTE_ID "
                    + "AND DV.DELIVERYVARIATIONS_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, deliveryVarID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            return rs.getDate(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    @Override
    public int getQuantityOutstandingDeliveryVariationsPerDP(long distributionPointID, long productID,
            long sizeID,
            long finishingID,
            Date startDate,
            Date endDate,
            int origin)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Like getQuantityOutstandingDeliveryVariations, but for one distribution point and
            // without an exclusion. An origin of 0 or less means any origin.
            String sqlStatement = "select sum(dv.amount) "
                    + " from deliveryvariations dv "
                    + " where dv.distributionpoint_id = ? "
                    + " and dv.product_id = ? "
                    + " and dv.sizedefinition_id = ? "
                    + " and dv.finishingmethod_id = ? "
                    + " and dv.deliverydate >= ? "
                    + " and dv.deliverydate <= ? "
                    + " and dv.processed = 'N' and nvl(dv.packingnote_id, 0) = 0 ";
            if (origin > 0) {
                sqlStatement += " and dv.origin = ? ";
            }
            int i = 1;
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(i++, distributionPointID);
            stmt.setLong(i++, productID);
            stmt.setLong(i++, sizeID);
            stmt.setLong(i++, finishingID);
            stmt.setDate(i++, startDate);
            stmt.setDate(i++, endDate);
            if (origin > 0) {
                stmt.setLong(i++, origin);
            }

            rs = stmt.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt(1);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    @Override
    public int getAmountForAddToCCDPackingNoteLinesCGP(CleanCountDelivery ccd) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int amount = 0;

        try {
            // Sums unprocessed origin 1 amounts without packing note for the clean count
            // delivery's point and product line, within its cleanroom batch when it has one,
            // otherwise on its delivery date.
            String sqlStatement = "select sum(a.amount) "
                    + "from deliveryvariations a "
                    + " where a.distributionpoint_id = ? "
                    + "and nvl(a.packingnote_id, 0) = 0 "
                    + "and a.product_id = ? "
                    + "and a.sizedefinition_id = ? "
                    + "and a.finishingmethod_id = ? "
                    + "and a.processed = 'N' "
                    + "and a.origin = ? ";

            if (ccd.getCleanroomBatch() != null) {
                sqlStatement += " and a.CLEANROOMBATCH_ID = ?";
            } else {
                sqlStatement += "and a.deliverydate = ? ";
            }

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;

            stmt.setLong(idx++, ccd.getDistributionPoint().getID());
            stmt.setLong(idx++, ccd.getProduct().getID());
            stmt.setLong(idx++, ccd.getSizeDefinition().getID());
            stmt.setLong(idx++, ccd.getFinishingMethod().getID());
            stmt.setLong(idx++, 1L);

            if (ccd.getCleanroomBatch() != null) {
                stmt.setLong(idx++, ccd.getCleanroomBatch().getID());
            } else {
                stmt.setDate(idx++, ccd.getDeliveryDate());
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                amount = rs.getInt(1);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return amount;
    }

    @Override
    public void updateDVForCleanCountDeliveriesCGP(CleanCountDelivery ccd, long packingNoteID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            // Puts on the packing note, and marks processed, exactly the rows
            // getAmountForAddToCCDPackingNoteLinesCGP sums, because both use the same filter.
            String sqlStatement = "update deliveryvariations a "
                    + "set a.packingnote_id = ?, a.processed = 'Y',  a.systemuser_id = ?, a.timestamp = ? "
                    + "where a.distributionpoint_id = ? "
                    + "and nvl(a.packingnote_id, 0) = 0 "
                    + "and a.product_id = ? "
                    + "and a.sizedefinition_id = ? "
                    + "and a.finishingmethod_id = ? "
                    + "and a.processed = 'N' "
                    + "and a.origin = ? ";

            if (ccd.getCleanroomBatch() != null) {
                sqlStatement += " and a.cleanroombatch_id = ?";
            } else {
                sqlStatement += "and a.deliverydate = ? ";
            }
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, packingNoteID);
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, ccd.getDistributionPoint().getID());
            stmt.setLong(idx++, ccd.getProduct().getID());
            stmt.setLong(idx++, ccd.getSizeDefinition().getID());
            stmt.setLong(idx++, ccd.getFinishingMethod().getID());
            stmt.setLong(idx++, 1L);

            if (ccd.getCleanroomBatch() != null) {
                stmt.setLong(idx++, ccd.getCleanroomBatch().getID());
            } else {
                stmt.setDate(idx++, ccd.getDeliveryDate());
            }
            stmt.executeUpdate();

        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }


	/**
	 * Toevoegen van de process business unit van de pakbon als verhuurbedrijf op
	 * de plaa bij de klant indien deze nog niet bestaat. Deze toevoeging gebeurt
	 * enkel indien er bij de klant, voor de activiteit van het product, minstens
	 * 2 business units zijn toegekend.
	 * 
	 * @param plpc
	 *            De productoplaag die eventueel aangepast moet worden
	 * @param packingNoteProcessingBuID
	 *            De process business unit identifier op basis waarvan het verhuur
	 *            bedrijf moet gezocht worden
	 * @exception ServerArchipelException
	 *                Een exception bij het aanpassen van de productoplaag
	 */
	@Override
	public void updateRentBusinessUnitFromPLPC(ProductListPerCustomer plpc, long packingNoteProcessingBuID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int numberOfProcessBU = 0;
		int i = 1;
		try {
			// Nothing is done when the price-list line already has a rent unit.
			if (plpc.getRentBusinessUnit() != null) {
				return;
			}
			// Counts the customer's processing units for the activity of the product's group.
			sqlStatement = " select count(ca.processbusinessunit_id) from customeractivities ca where ca.customer_id = ? "
					+ " and ca.activity_id = (select pg.activity_id "
					+ "from product pro, productgroup pg where pro.product_id = ? and pro.productgroup_id = pg.productgroup_id) ";
			i = 1;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(i++, plpc.getCustomer().getID());
			stmt.setLong(i++, plpc.getProduct().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				numberOfProcessBU = rs.getInt(1);
			}
			if (rs != null) {
				rs.close();
			}
			DbUtils.close(stmt);
			// Example: two processing units give a count of 2, so the packing note's unit becomes
			// the rent unit. With one unit nothing changes.
			if (numberOfProcessBU > 1 && plpc.getRentBusinessUnit() == null) {
				sqlStatement = " update productlistpercustomer plpc \n set plpc.rentbusinessunit_id = ? \n"
						+ " where plpc.productlistpercustomer_id = ? ";
				i = 1;
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(i++, packingNoteProcessingBuID);
				stmt.setLong(i++, plpc.getID());
				stmt.executeUpdate();
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Haal de pakbon met de laagste identifier op zoals gezocht bij de
	 * configuratie van de deliveryvariations. Indien er geen pakbon kan gevonden
	 * worden wordt 0 geretourneerd.
	 * 
	 * @param distributionPointID
	 *            identifier van de afleverdplaats
	 * @param buID
	 *            identifier van de businessunit van de pakbon
	 * @param internalBUID
	 *            identifier van de verwerkende bedrijf van de pakbon
	 * @param deliveryDate
	 *            leverdatum zoals gezocht
	 * @exception ServerArchipelException
	 *                Een exception bij het zoekproces van de pakbonnen
	 * @return Een identifier van de opgezochte pakbon
	 */
	@Override
	public long getPNForAddToExisting(long distributionPointID, long buID, long internalBUID, Date deliveryDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int i = 1;
		long packingNoteID = 0;
		try {
			// With INTERNALCALC, the note's internal unit must be the given one and the ordering
			// unit of the mapping; that placeholder comes first.
			boolean hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
			sqlStatement = " select pn.packingnote_id, pn.notenumber, pn.plantdepartment_id\n"
					+ "  from packingnote pn, ordeliverbusinessunit orbu\n"
					+ " where pn.processbusinessunit_id = orbu.delivertobusinessunit_id\n"
					+ (hasInternalCalc ? "   and pn.internalprocessingbu_id = orbu.orbusinessunit_id"
							+ " and pn.internalprocessingbu_id= ? \n"
							: "")
					+ "   and pn.processbusinessunit_id = ?\n" + "   and pn.distributionpoint_id = ?\n"
					+ "   and pn.deliverydate = ?\n" + "   and pn.status_id = ?\n"
					+ "   and pn.plantdepartment_id = nvl(orbu.orplantdepartment_id, pn.plantdepartment_id)"
					+ " order by pn.packingnote_id asc";
			i = 1;
			stmt = con.prepareStatement(sqlStatement);
			if (hasInternalCalc) {
				stmt.setLong(i++, internalBUID);
			}
			stmt.setLong(i++, buID);
			stmt.setLong(i++, distributionPointID);
			stmt.setDate(i++, deliveryDate);
			// Only notes with status code 10 count. Ordering by id makes the first row the lowest
			// id, and 0 is returned when there is none.
			stmt.setLong(i++, AppServer.getInstance().getStatusID("PN", "10", getSession().getLocale()));
			rs = stmt.executeQuery();
			if (rs.next()) {
				packingNoteID = rs.getLong(1);
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
		return packingNoteID;
	}

	/**
	 * Update van de verwerkte deliveryvariations (zijnde deze gegeneerd door de
	 * pakbonnen) naar de nieuwe leverdatum. Indien dit niet kan gebeuren omdat er
	 * gelijkaardige deliveryvariations bestaan, dan worden de nieuwe
	 * deliveryvariations aangapast aan de bestsaande en wordt de oude verwijderd.
	 * 
	 * @param stopID
	 *            De identifier van de stop die verplaatst wordt
	 * @param deliveryDate
	 *            De nieuwe leverdatum
	 * @exception ServerArchipelException
	 */
	@Override
	public void updateProcessedDeliveryVariationsForMoveStop(long stopID, Date deliveryDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int idx = 1;
		try {
			// First tries one bulk update of every processed variation on the stop's packing
			// notes.
			sqlStatement = " update deliveryvariations dv\n" + "    set dv.deliverydate = ?,\n"
					+ "\t       dv.systemuser_id = ?,\n" + "\t       dv.timestamp = ? \n"
					+ "  where dv.processed = ?\n" + "    and dv.packingnote_id in (select pn.packingnote_id\n"
					+ "\t\t\t\t\t\t\t                   from packingnote pn\n"
					+ "\t\t\t\t\t\t\t                  where pn.stop_id = ?) ";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setDate(idx++, deliveryDate);
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setString(idx++, "Y");
			stmt.setLong(idx++, stopID);
			stmt.executeUpdate();
		}
		catch (SQLException sqle) {
			// A duplicate or primary-key error fails the whole statement, so no row has moved. The
			// rows are then moved one by one, merging each collision.
			if ((sqle.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX)
					|| (sqle.getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)) {
				try {
					DbUtils.close(stmt);
					sqlStatement = " select dv.deliveryvariations_id\n" + "   from deliveryvariations dv\n"
							+ "  where dv.processed = ?\n" + "    and dv.packingnote_id in (select pn.packingnote_id\n"
							+ "                                from packingnote pn\n"
							+ "                               where pn.stop_id = ?) ";
					stmt = con.prepareStatement(sqlStatement);
					idx = 1;
					stmt.setString(idx++, "Y");
					stmt.setLong(idx++, stopID);
					rs = stmt.executeQuery();
					updateDeliveryDateWithAddAmount(rs, deliveryDate);
				}
				catch (Exception ex) {
					ExceptionHandlerServer.handle(ex);
				}
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			try {
				DbUtils.close(rs, stmt);
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Update van de NIET verwerkte deliveryvariations naar de nieuwe leverdatum.
	 * Indien dit niet kan gebeuren omdat er gelijkaardige deliveryvariations
	 * bestaan, dan worden de nieuwe deliveryvariations aangapast aan de bestaande
	 * en wordt de oude verwijderd.
	 * 
	 * @param stopID
	 *            De identifier van de stop die verplaatst wordt
	 * @param newDeliveryDate
	 *            De nieuwe leverdatum
	 * @param oldDeliveryDate
	 *            De oude leverdatum
	 * @exception ServerArchipelException
	 */
	@Override
	public void updateNotProcessedDeliveryVariationsForMoveStop(long stopID, Date newDeliveryDate, Date oldDeliveryDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int idx = 1;
		try {
			// Covers unprocessed variations of every origin but 3, dated on the old date, at the
			// stop's distribution points. That means all of the customer's points when the stop
			// has no delivery point, otherwise those of that delivery point.
			sqlStatement = " update deliveryvariations dv\n" + "    set dv.deliverydate = ?,\n"
					+ "        dv.systemuser_id = ?,\n" + "        dv.timestamp = ? \n" + "  where dv.processed = ?\n"
					+ "    and dv.origin <> ?\n" + "    and dv.deliverydate = ?\n"
					+ "    and dv.distributionpoint_id in\n" + "       (select dp.distributionpoint_id\n"
					+ "          from distributionpoint dp, department d, stop s\n" + "         where s.stop_id = ?\n"
					+ "           and d.department_id = dp.department_id\n"
					+ "           and ((s.deliverypoint_id is null and s.customer_link_id = d.customer_id) \n"
					+ "                or\n" + "                (s.deliverypoint_id = dp.deliverypoint_id))) ";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setDate(idx++, newDeliveryDate);
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.setString(idx++, "N");
			stmt.setInt(idx++, 3);
			stmt.setDate(idx++, oldDeliveryDate);
			stmt.setLong(idx++, stopID);
			stmt.executeUpdate();
		}
		catch (SQLException sqle) {
			// On a key collision the same rows are selected and moved one by one, as for the
			// processed ones.
			if ((sqle.getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX)
					|| (sqle.getErrorCode() == ExceptionHandlerServer.PRIMARY_KEY_VIOLATED)) {
				try {
					DbUtils.close(stmt);
					sqlStatement = " select dv.deliveryvariations_id\n" + "   from deliveryvariations dv\n"
							+ "  where dv.processed = ?\n" + "    and dv.origin <> ?\n"
							+ "    and dv.deliverydate = ?\n" + "    and dv.distributionpoint_id in\n"
							+ "       (select dp.distributionpoint_id\n"
							+ "          from distributionpoint dp, department d, stop s\n"
							+ "         where s.stop_id = ?\n"
							+ "           and d.department_id = dp.department_id\n"
							+ "           and ((s.deliverypoint_id is null and s.customer_link_id = d.customer_id) \n"
							+ "                or\n" + "                (s.deliverypoint_id = dp.deliverypoint_id))) ";
					stmt = con.prepareStatement(sqlStatement);
					idx = 1;
					stmt.setString(idx++, "N");
					stmt.setInt(idx++, 3);
					stmt.setDate(idx++, oldDeliveryDate);
					stmt.setLong(idx++, stopID);
					rs = stmt.executeQuery();
					updateDeliveryDateWithAddAmount(rs, newDeliveryDate);
				}
				catch (Exception ex) {
					ExceptionHandlerServer.handle(ex);
				}
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Update van een kolom van de deliveryvariations. Indien dit niet kan omdat er
	 * gelijkaardige deliveryvariations bestaan, dan worden de deliveryvariations
	 * aangapast aan de gelijkaardige en wordt de oude verwijderd.
	 * 
	 * @param rs
	 *            de resultset met de id's van de op te zoeken deliveryvariations
	 * @param deliveryDate
	 *            De nieuwe leverdatum
	 * @exception ServerArchipelException
	 */
	private void updateDeliveryDateWithAddAmount(ResultSet rs, Date deliveryDate) throws ServerArchipelException {
		// A null result set does nothing.
		if (rs == null) {
			return;
		}
		try {
			while (rs.next()) {
				long id = rs.getLong(1);
				try {
					// updateColumn raises UniqueConstrainedException when the new date would
					// duplicate another row.
					updateColumn("deliveryvariations", "deliverydate", id, deliveryDate);
					// dus wel unieke update
				}
				catch (UniqueConstrainedException ex) {
					// dus niet unieke update
					DeliveryVariations var = new DeliveryVariations(id);
					loadInfo(var);
					// The colliding row is found on the unique-index columns with the new date,
					// excluding this row. Example: this row 3 and colliding row 5: the other is
					// stored with 8 and this one removed. When none is found, this row keeps its
					// old date.
					DeliveryVariations duplicateDV = getDeliveryVariationsByUniqueIndex(var.getDistributionPoint().getID(),
							var.getProduct().getID(), var.getSizeDefinition().getID(), var.getFinishingMethod().getID(),
							var.getPackingNote() != null ? var.getPackingNote().getID() : -1, var.isProcessed(),
							deliveryDate, var.getOrigin(), var.getCauseNote() == null ? -1 : var.getCauseNote().getID(),var.isUpdateRentQty(),var.getSoilCountSubType(),
							var.getReference(),var.getWebOrderLine() != null ? var.getWebOrderLine().getID() : -1,var.getID(),
							var.getReasonCode() != null ? var.getReasonCode().getID() : -1, var.getAdjustmentReason() != null ? var.getAdjustmentReason().getID() : -1);
					if (duplicateDV != null) {
						duplicateDV.setAmount(duplicateDV.getAmount() + var.getAmount());
						store((DeliveryVariations) duplicateDV);
						remove(var.getID());
					}
				}
			}
		}
		catch (java.sql.SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Update van een veld "processed" van de deliveryvariations. Indien dit niet
	 * kan omdat er gelijkaardige deliveryvariations bestaan, dan worden de
	 * deliveryvariations aangapast aan de gelijkaardige en wordt de oude
	 * verwijderd.
	 * 
	 * @param rs
	 *            de resultset met de id's van de op te zoeken deliveryvariations
	 * @param processed
	 *            De nieuwe waarde voor het veld "processed"
	 * @exception ServerArchipelException
	 */
	private void updateProcessedWithAddAmount(ResultSet rs, String processed) throws ServerArchipelException {
		if (rs == null) {
			return;
		}
		try {
			while (rs.next()) {
				long id = rs.getLong(1);
				try {
					// updateColumn raises UniqueConstrainedException when the new processed value
					// would duplicate another row.
					updateColumn("deliveryvariations", "processed", id, processed);
				}
				catch (UniqueConstrainedException ex) {
					DeliveryVariations var = new DeliveryVariations(id);
					loadInfo(var);
					// The colliding row is found with the new processed value, excluding this row.
					// Amounts are added into it and this row is removed; when none is found, this
					// row is left as it was.
					DeliveryVariations duplicateDV = getDeliveryVariationsByUniqueIndex(var.getDistributionPoint().getID(),
							var.getProduct().getID(), var.getSizeDefinition().getID(), var.getFinishingMethod().getID(),
							var.getPackingNote() != null ? var.getPackingNote().getID() : -1,
							"Y".equals(processed) ? true : false, var.getDeliveryDate(), var.getOrigin(),
							var.getCauseNote() == null ? -1 : var.getCauseNote().getID(),var.isUpdateRentQty(),var.getSoilCountSubType(),
							var.getReference(),var.getWebOrderLine() != null ? var.getWebOrderLine().getID() : -1, 
									var.getID(),	
									var.getReasonCode() != null ? var.getReasonCode().getID() : -1 , var.getAdjustmentReason() != null ? var.getAdjustmentReason().getID() : -1);
					if (duplicateDV != null) {
						duplicateDV.setAmount(duplicateDV.getAmount() + var.getAmount());
						store((DeliveryVariations) duplicateDV);
						remove(var.getID());
					}
				}
			}
		}
		catch (java.sql.SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Bepaal of er effectief NEGATIEVE variaties bestaan verbonden aan de pakbon.
	 * 
	 * @param pnID
	 *            identifier van de pakbon
	 * @return Is er een negatieve delivery variation verbonden aan de pakbon
	 * @exception ServerArchipelException
	 */
	@Override
	public boolean isNegativeDeliveryVariationLinkedToPN(long pnID) throws ServerArchipelException {
		boolean result = false;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Zero is bound as the amount limit, so any negative amount on the note makes the answer
		// true.
		String sqlStatement = "select 1 from Deliveryvariations dv where dv.packingnote_id =  ? and dv.amount < ?";
		int i = 1;
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(i++, pnID);
			stmt.setLong(i++, 0);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// dus er is wel een link maar het detail hiervan is niet belangrijk
				result = true;
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public DeliveryVariations getDeliveryVariationsForIssuePool(long dipID, long productID, long sizeID,
			long finishingID, Date deliveryDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int idx = 1;
		DeliveryVariations dv = null;

		try {

			// The unprocessed origin 6 variation for the keys and date, loaded in full; null when
			// none.
			sqlStatement = " select dv.deliveryvariations_id, dv.processed  \n" + "  from deliveryvariations dv \n"
					+ "  where dv.distributionpoint_id = ? \n" + "       and dv.product_id = ? \n"
					+ "       and dv.sizedefinition_id = ? \n" + "       and dv.finishingmethod_id = ? \n"
					+ "       and dv.deliverydate = ? \n" + "       and dv.origin = ? \n"
					+ "       and dv.processed = ? ";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, dipID);
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeID);
			stmt.setLong(idx++, finishingID);
			stmt.setDate(idx++, deliveryDate);
			stmt.setInt(idx++, 6);// Origin
			stmt.setString(idx++, "N");// Processed
			rs = stmt.executeQuery();

			if (rs.next()) {
				dv = new DeliveryVariations(rs.getLong(1));
				loadInfo((DeliveryVariations) dv);
			}

		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return dv;
	}

	/**
	 * Haal alle NIET verwerkte deliveryvariations op van een bepaalde
	 * afleverplaats, product, maat en afwerkingswijze met een leverdatum vanaf de
	 * opgegeven leverdatum. Enkel variaties die de huurhoeveelheid niet aanpassen
	 * of een positieve hoeveelheid hebben worden opgehaald.
	 * 
	 * @param distributionPointID
	 *            De identifier van de afleverplaats
	 * @param productID
	 *            De identifier van het product
	 * @param sizeDefinitionID
	 *            De identifier van de maat
	 * @param finishingMethodID
	 *            De identifier van de afwerkingswijze
	 * @param deliveryDate
	 *            leverdatum
	 * @return de lijst met de deliveryvariations die niet verwerkt zijn
	 * @exception ServerArchipelException
	 */
	@Override
	public ArrayList<DeliveryVariations> getNotProcessedDeliveryVariationsForConversion(long distributionPointID,
			long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate)
			throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		ArrayList<DeliveryVariations> result = new ArrayList<DeliveryVariations>();
		int idx = 1;
		try {
			// Keeps rows that do not update the rent quantity or are positive. Example: amount -2
			// with UPDATERENTQTY 'Y' is left out; -2 with 'N' stays.
			sqlStatement = " select dv.deliveryvariations_id, dv.origin, dv.deliverydate, dv.amount, dv.reference,"
					+ " dv.updaterentqty, dv.adjustmentreason_id, dv.reasoncode_id, dv.addtoexistingpn,\n \t\t\t"
					+ " dv.productconversioncpl_id, dv.causenote_id, dv.chargestartdate, dv.enddate, dv.fixedamount, dv.weborderline_id \n   from deliveryvariations dv\n"
					+ "  where dv.processed = ?\n" + "    and (dv.updaterentqty <> ? or dv.amount > ?)\n"
					+ "    and dv.deliverydate >= ?\n" + "    and dv.distributionpoint_id = ?\n"
					+ "     and dv.product_id = ?\n" + "    and dv.sizedefinition_id = ?\n"
					+ "    and dv.finishingmethod_id = ?\n";
			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setString(idx++, "N");
			stmt.setString(idx++, "Y");
			stmt.setInt(idx++, 0);
			stmt.setDate(idx++, deliveryDate);
			stmt.setLong(idx++, distributionPointID);
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeDefinitionID);
			stmt.setLong(idx++, finishingMethodID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				idx = 1;
				DeliveryVariations dv = new DeliveryVariations(rs.getLong(idx++));
				dv.setOrigin(rs.getInt(idx++));
				dv.setDeliveryDate(rs.getDate(idx++));
				dv.setAmount(rs.getInt(idx++));
				dv.setReference(rs.getString(idx++));
				dv.setUpdateRentQty("Y".equals(rs.getString(idx++)));
				long id = rs.getLong(idx++);
				if (!rs.wasNull()) {
					// dus wel een adjustmentreason
					dv.setAdjustmentReason(new ReasonCode(id));
				}
				id = rs.getLong(idx++);
				if (!rs.wasNull()) {
					// dus wel een reasoncode
					dv.setReasonCode(new ReasonCode(id));
				}
				dv.setAddToExistingPN("Y".equals(rs.getString(idx++)));
				id = rs.getLong(idx++);
				if (!rs.wasNull()) {
					// dus dit is een conversie
					dv.setProductConversionCPL(new ProductConversionCPL(id));
				}
				id = rs.getLong(idx++);
				if (!rs.wasNull()) {
					// dus wel een causenote
					dv.setCauseNote(new PackingNote(id));
				}
				dv.setChargeStartDate(rs.getDate(idx++));
				dv.setEndDate(rs.getDate(idx++));
				dv.setFixedAmount("Y".equals(rs.getString(idx++)));
				id = rs.getLong(idx++);
				if (!rs.wasNull()) {
					// dus wel een webordwerline
					dv.setWebOrderLine(new WebOrderLine(id));
				}
				result.add(dv);
			}
		}
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void deleteDeliveryVariations(long cleanroomBatchID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		int i = 1;
		try {
			// Deletes every variation of the cleanroom batch, processed or not.
			sqlStatement = " DELETE FROM DELIVERYVARIATIONS DV " + " where DV.CLEANROOMBATCH_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(i++, cleanroomBatchID);
			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(stmt);
		}

	}


	@Override
	public Date getOldestNegativeDeliveryVariationDate(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		Date oldestNegativeDVDate = null;
		try {
			// The earliest delivery date before the given one among unprocessed negative rows;
			// null when there is none.
			String sqlStatement =
				" select min(DV.DELIVERYDATE) \n" +
				"  from DELIVERYVARIATIONS DV \n" +
				" where DV.PROCESSED = ? \n" +
				"   and DV.DELIVERYDATE < ? \n" +
				"   and DV.DISTRIBUTIONPOINT_ID = ? \n" +
				"   and DV.PRODUCT_ID = ? \n" +
				"   and DV.SIZEDEFINITION_ID = ? \n" +
				"   and DV.FINISHINGMETHOD_ID = ? \n" +
				"   and DV.AMOUNT < 0";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setString(index++, "N");
			stmt.setDate(index++, deliveryDate);
			stmt.setLong(index++, distributionPointID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, finishingMethodID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				oldestNegativeDVDate = rs.getDate(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return oldestNegativeDVDate;
	}

	@Override
	public long getAllDVAmountInInterval(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date fromDate, Date toDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long amount = 0L;
		try {
			// A half-open range, from inclusive to exclusive, summing unprocessed amounts. A NULL
			// sum reads 0.
			String sqlStatement =
				" select sum(DV.AMOUNT) \n" +
				"   from DELIVERYVARIATIONS DV \n" +
				"  where DV.DELIVERYDATE < ? \n" +
				"    and DV.DELIVERYDATE >= ? \n" +
				"    and DV.PROCESSED = ? \n" +
				"    and DV.PRODUCT_ID = ? \n" +
				"    and DV.SIZEDEFINITION_ID = ? \n" +
				"    and DV.FINISHINGMETHOD_ID = ? \n" +
				"    and DV.DISTRIBUTIONPOINT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDate(index++, toDate);
			stmt.setDate(index++, fromDate);
			stmt.setString(index++, "N");
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, finishingMethodID);
			stmt.setLong(index++, distributionPointID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				amount = rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return amount;
	}

	@Override
	public int getAllOutstandingDeliveryVariationsForDeliveryDate(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		int amount = 0;
		try {
			// The sum of unprocessed amounts on exactly that date, with or without a packing note.
			String sqlStatement =
				" select sum(DV.AMOUNT) " +
				"   from DELIVERYVARIATIONS DV " +
				"  where DV.DISTRIBUTIONPOINT_ID = ? " +
				"\t\t and DV.DELIVERYDATE = ? " +
				"\t\t and DV.PROCESSED = ? " +
				"    and DV.PRODUCT_ID = ? " +
				"    and DV.SIZEDEFINITION_ID = ? " +
				"    and DV.FINISHINGMETHOD_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, distributionPointID);
			stmt.setDate(index++, deliveryDate);
			stmt.setString(index++, "N");
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setLong(index++, finishingMethodID);

			rs = stmt.executeQuery();
			if (rs.next()) {
				amount = rs.getInt(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return amount;
	}

	@Override
	public boolean doPackingNotesHaveDeliveryVariations(List<Long> pnIDs) throws ServerArchipelException {
		// An empty list answers false without running a query.
		if (pnIDs.isEmpty()) return false;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		boolean result = true;
		try {
			String sql = "SELECT 1 FROM deliveryvariations dv WHERE dv.packingnote_id IN(";
			// Example: three ids give "IN(?,?,?)"; setLength cuts the trailing comma.
			StringBuffer sb = new StringBuffer(sql);
			pnIDs.stream().forEach( i -> sb.append("?,"));
			sb.setLength(sb.length()-1);
			sb.append(")");
			sql = sb.toString();
			stmt = con.prepareStatement(sql);

			int idx = 1;
			for (Long pnID : pnIDs) {
				stmt.setLong(idx++, pnID);
			}
			rs = stmt.executeQuery();

			if (rs.next()) return true; /*at least 1 found */

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// On error the answer is true.
			return result;
		} finally {
			DbUtils.close(rs, stmt);
		}

		return false;
	}

	@Override
	public void updateDeliveryVariationsAsProcessed(Date dateInactive, long plpcID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// Marks processed every unprocessed variation dated from dateInactive on that belongs to
		// the price-list line's customer and product line, stamping the user and time.
		String sqlStatement =
			" update DELIVERYVARIATIONS DV1 " +
			"set DV1.PROCESSED      = 'Y', " +
			"     DV1.SYSTEMUSER_ID = ?, " +
			"     DV1.TIMESTAMP \t\t = ? " +
			" where DV1.DELIVERYVARIATIONS_ID in " +
			"    (select DV.DELIVERYVARIATIONS_ID " +
			"      from DELIVERYVARIATIONS     DV, " +
			"          DEPARTMENT             D, " +
			"          DISTRIBUTIONPOINT      DP, " +
			"          PRODUCTLISTPERCUSTOMER PLPC " +
			"   where PLPC.CUSTOMER_ID = D.CUSTOMER_ID " +
			"    and DP.DEPARTMENT_ID = D.DEPARTMENT_ID " +
			"    and DP.DISTRIBUTIONPOINT_ID = DV.DISTRIBUTIONPOINT_ID " +
			"    and DV.PRODUCT_ID = PLPC.PRODUCT_ID " +
			"    and DV.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID " +
			"    and DV.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID " +
			"    and DV.DELIVERYDATE >= ? " +
			"    and DV.PROCESSED = 'N' " +
			"    and PLPC.PRODUCTLISTPERCUSTOMER_ID = ?)";
		try {
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setDate(index++, dateInactive);
			stmt.setLong(index++, plpcID);
			stmt.executeUpdate();
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			DbUtils.close(stmt);
		}
	}

}
