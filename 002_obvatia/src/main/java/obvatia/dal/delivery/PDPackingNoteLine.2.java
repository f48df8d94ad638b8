package obvatia.dal.delivery;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.bl.delivery.PnLinePerDelSchemeNonSee;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerWashPrice;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistent Delegate for Packing Note Line
 * 
 */
@SuppressWarnings("unchecked")
@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine {

  private IPDSizeDefinition pdSizeDefinition;
  private IPDProductSize pdProductSize;
  private IPDProductListPerCustomer pdProductListPerCustomer;
  private IPDCustomerWashPrice pdCustomerWashPrice;

  /**
   * Retrieves a collection of PackingNoteLines
   * 
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
    // A database connection to use
    Connection con = Transaction.getConnection();

    // Will contain the SQL code which must be executed
    String sqlStatement = null;

    // Prepared SQL statement which will be executed
    PreparedStatement stmt=null;
    PreparedStatement stmtPLPC=null;

    // Rows returned by the query
    ResultSet rs = null;
    ResultSet rsPLPC = null;

    // Lines in the packingnote
    PackingNoteLine packingNoteLine;

    // The packing note date, used when the ProductListPerCustomer and its prices are retrieved
    Date pnDate = null;

    // The customerID. Used when ProductListPerCustomer must be retrieved
    long customerID = -1;

    // Determines wether a ProductListPerCustomer must be loaded
    boolean loadPLPC = false;
    
    //Determines wether the product size packing amount has to be loaded as well
    boolean loadProductSizePackAmount = false;

    //Determines wether the presence of packing note line details has to be loaded as well
    boolean hasPackingNoteLineDetails = false;

    //Determines wether the wash price type info has to be loaded as well
    boolean loadWashPriceTypeInfo = false;

    /* Determines wether the circulating inventory is loaded instead of
       the correction reason code. */
    boolean fromDeliveryNote = false;

    //Determines wether the lines must be retrieved in a fixed sequence
    boolean isSortingFixed = false;


    //Get star definition ID;
    long sizeStarID = pdSizeDefinition.getSizeStarID();
    ArrayList al = null;

    // Control keys are taken out of the criteria before getSQLWhere runs, so they switch behaviour
    // on and are not turned into column filters. Only their presence counts, except for customerID
    // and pnDate, whose values are used.
    if (sc !=null) {

      SelectionCriteria.ConditionObject co = sc.getConditionForField("loadPLPC");
      if (co != null) {
        loadPLPC = true;

        // Remove it from SelectionCriteria
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("customerID");
      if (co != null) {
        // The value must be a Long, and for pnDate a java.sql.Date, or the cast fails.
        customerID = ((Long)co.value).longValue();

        // Remove it from SelectionCriteria
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("pnDate");
      if (co != null) {
        pnDate = (Date)co.value;

        // Remove it from SelectionCriteria
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("load_product_size");
      if (co != null) {
        loadProductSizePackAmount = true;

        // Remove it from SelectionCriteria
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("hasPackingNoteLineDetails");
      if (co != null) {
        hasPackingNoteLineDetails = true;

        // Remove it from SelectionCriteria
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("loadWashPriceTypeInfo");
      if (co != null) {
        loadWashPriceTypeInfo = true;

        // Remove it from SelectionCriteria
        sc.removeCondition(co);
      }

      co = sc.getConditionForField("fromDeliveryNote");
      if (co != null) {
       fromDeliveryNote = true;

       // Remove it from SelectionCriteria
       sc.removeCondition(co);
      }

      co = sc.getConditionForField("isSortingFixed");
      if (co != null) {
       isSortingFixed = true;

       // Remove it from SelectionCriteria
       sc.removeCondition(co);
      }
    }

    try {
      if (loadPLPC) {
        // This statement is prepared once, outside the row loop, and rebound for every packing
        // note line.
        stmtPLPC = con.prepareStatement ("select /*+index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ PRODUCTLISTPERCUSTOMER_ID, " +
                                                "CHARGEWASHESONLYFORCOG, CODEUNIQUELY, " +
                                                "MINQTYTODELIVER, MAXQTYTODELIVER " +
                                         "from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? " +
                                                "and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? " +
                                                "and FINISHINGMETHOD_ID = ? and DATEACTIVE <= ? " +
                                                "and DATEINACTIVE >= ? ");
      }
        //prepare the basis sql statement
        sqlStatement = "SELECT A.PACKINGNOTELINE_ID, A.PACKINGNOTE_ID, A.PRODUCT_ID, A.SIZEDEFINITION_ID, " +
            "A.FINISHINGMETHOD_ID, A.PACKINGSEQUENCE, A.STANDARDAMOUNT, A.VARIATIONAMOUNT, " +
            "A.DELIVEREDAMOUNT, A.PRICE, A.DISCOUNT, A.LOCATION, A.REMARKFORPACKINGINSTRUCTIONS, " +
            "A.SYSTEMUSER_ID, A.TIMESTAMP, A.TOBEDELIVEREDAMOUNT, A.UPDATERENTQTY, " +
            "A.ADJUSTMENTREASON_ID, A.ORIGIN, A.PUTUPTYPE, " +
            "A.FREEOFCHARGEREASON_ID,A.NOCHARGEFIRSTISSUE,A.NOCHARGEACTIVESEASON," +
            "A.DeliveredCogQty, amount, taxgroupcode, a.customcode, a.customdescription, a.replacementqty,"+
            " a.autoreplacementqty, a.bundleqty, A.NOCHARGEFIRSTISSUECOG , A.SCANNEDBUNDLES, A.PRICECOG, A.INVOICEHEADER_ID, " +
            "nvl((select PS.SEQUENCENUMBER from PRODUCTSIZE PS \n " +
            "      where PS.PRODUCT_ID = P.PRODUCT_ID \n " +
            "      and PS.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID),0) SEQUENCENUMBER, A.NODELIVERYAMOUNT, A.NOCHARGEPREVREJECTED, A.NOCHARGEPREVSHORTAGE, A.CREATIONTIMESTAMP, A.CREATIONSYSTEMUSER_ID " +
                  ", A.stockCountQty, A.normStockLevel, A.prevDeliveredQty, A.prevStandardQty, A.deliveredExclExcessQty, A.heavySoilQty " +
                  ", A.QTYSOLD, A.REPLACEMENTLOSSQTY, A.assembledQuantity, A.qtyFreeCleanChange, PG.CODE, A.chargereturnedfromcirc, A.actualDelivery " +
                  ", A.NODELIVERYAMOUNTCOG, A.NOCHARGEGDDELIVERYFORPOOL, A.NOCHARGEGDDELIVERYFORPOOLCOG " +
            (hasPackingNoteLineDetails
              ? ", case (select  count(1)\n" +
                "from PACKINGNOTELINEDETAILS \n" +
                "where PACKINGNOTELINE_ID = a.PACKINGNOTELINE_ID) when 0 then 'N'" +
                "                    else 'Y' end "
              : " ");

          // The circulating inventory is the sum of all rental quantity adjustments for the note's
          // distribution point and the same product, size and finishing method, up to the delivery
          // date, with 0 when there are none.
          if (fromDeliveryNote) {
            sqlStatement += ", (SELECT (coalesce(sum(RQA.QUANTITY), 0)) FROM RENTALQTYADJUSTMENT RQA, " +
                             "PRODUCTLISTPERDISTRIBPOINT PLPD \n " +
                           "           WHERE RQA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID \n  " +
                           "                 AND PLPD.DISTRIBUTIONPOINT_ID = N.DISTRIBUTIONPOINT_ID  \n  " +
                           "                 AND PLPD.PRODUCT_ID = A.PRODUCT_ID AND PLPD.SIZEDEFINITION_ID = A.SIZEDEFINITION_ID " +
                           "AND PLPD.FINISHINGMETHOD_ID = A.FINISHINGMETHOD_ID   \n " +
                           "                 AND RQA.ADJUSTMENTDATE <= N.Deliverydate) CircInventory ";
          } else {
            sqlStatement += ", A.CORRECTIONREASONCODE_ID ";
          }

        sqlStatement += "FROM PACKINGNOTELINE A, PRODUCT P, PRODUCTGROUP PG, SIZEDEFINITION S, FINISHINGMETHOD F, PACKINGNOTE N " +
                        "WHERE A.PRODUCT_ID = P.PRODUCT_ID AND  PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID AND " +
                        "A.SIZEDEFINITION_ID = S.SIZEDEFINITION_ID AND A.FINISHINGMETHOD_ID = F.FINISHINGMETHOD_ID AND " +
                        "A.PACKINGNOTE_ID = N.PACKINGNOTE_ID ";

      //get the result from the selection criteria
      String sqlWhere = getSQLWhere(sc);

      //only when there is a filter also add the where clause
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

      // Add order-by clause in case of loading the packing note lines in a fixed sequence.
      if (isSortingFixed) {
        // SEQUENCENUMBER is the alias of the PRODUCTSIZE subquery in the select list, so lines
        // sort by packing sequence, then product code, then size order within the product.
        sqlStatement += " ORDER BY A.PACKINGSEQUENCE, P.CODE, SEQUENCENUMBER";
      }

      //prepare the statement
      stmt = con.prepareStatement(sqlStatement);

      //The where clause asked values for the filter, so set these value
      //for the query
      if (sqlWhere != null)
        doBindVariables(stmt, sc);

      // Bind variables are set only when there is a where clause, because without criteria the
      // statement has no placeholders.
      rs = stmt.executeQuery();

      al = new ArrayList();
      // The loop leaves only through the break when no row is left; ArrayList.add always returns
      // true, so the while condition just appends the line built in this pass and continues.
      do {
        if (!rs.next()) break;
        long id = rs.getLong(1);
        packingNoteLine = new PackingNoteLine(id);

        id = rs.getLong(2);
        packingNoteLine.setPackingNote(new PackingNote(id));

        id = rs.getLong(3);
        packingNoteLine.setProduct(new Product(id));

        id = rs.getLong(4);
        packingNoteLine.setSizeDefinition(new SizeDefinition(id));

        id = rs.getLong(5);
        packingNoteLine.setFinishingMethod(new FinishingMethod(id));

        packingNoteLine.setPackingSequence(rs.getInt(6));
        packingNoteLine.setStandardAmount(rs.getInt(7));
        packingNoteLine.setVariationAmount(rs.getInt(8));
        packingNoteLine.setDeliveredAmount(rs.getInt(9));

        double price = rs.getDouble(10);
        // A price of zero is treated the same as no price and stored as null.
        if (rs.wasNull() || price == 0) packingNoteLine.setPrice(null);
        else packingNoteLine.setPrice(price);

        packingNoteLine.setDiscount(rs.getByte(11));
        packingNoteLine.setLocation(rs.getString(12));
        packingNoteLine.setRemarkForPackingInstructions(rs.getString(13));
        packingNoteLine.setSystemUserID(rs.getLong(14));
        packingNoteLine.setTimestamp(rs.getTimestamp(15));
        packingNoteLine.setToBeDeliveredAmount(rs.getInt(16));
        packingNoteLine.setUpdateRentQty(rs.getInt(17));

        id = rs.getLong(18);
        if (rs.wasNull()) packingNoteLine.setAdjustmentReason(null);
        else packingNoteLine.setAdjustmentReason(new ReasonCode(id));

        packingNoteLine.setOrigin(rs.getInt(19));

        packingNoteLine.setPutUpType(rs.getInt(20));

        long freeOfChargeId = rs.getLong(21);
        if (rs.wasNull()) packingNoteLine.setFreeOfChargeReason(null);
        else packingNoteLine.setFreeOfChargeReason(new ReasonCode(freeOfChargeId));

        packingNoteLine.setNoChargeFirstIssue(rs.getInt(22));
        packingNoteLine.setNoChargeActiveSeason(rs.getInt(23));

        packingNoteLine.setDeliveredCogQty(rs.getInt(24));

        packingNoteLine.setAmount(rs.getDouble(25));
        packingNoteLine.setTaxGroupCode(rs.getString(26));
        packingNoteLine.setCustomCode(rs.getString(27));
        packingNoteLine.setCustomDesc(rs.getString(28));
        packingNoteLine.setReplacementQty(rs.getInt(29));
        packingNoteLine.setAutoReplacementQty(rs.getInt(30));
        packingNoteLine.setBundleQty(rs.getInt(31));

        packingNoteLine.setNoChargeFirstIssueCog(rs.getInt(32));

        // Load product info
        genericLoadInfo(packingNoteLine.getProduct());

        // Load sizedefinition info
        genericLoadInfo(packingNoteLine.getSizeDefinition());

        // Load finishingmethod info
        genericLoadInfo(packingNoteLine.getFinishingMethod());

        // Load FOC Reason info
        if (packingNoteLine.getFreeOfChargeReason() != null)
          genericLoadInfo(packingNoteLine.getFreeOfChargeReason());

        // Load the delivery schemes
        packingNoteLine.setAllDeliverySchemes(
        genericLoadAll(packingNoteLine.getID(), PackingNoteLinePerDelScheme.class));

        // Load the NON-SEE delivery schemes
        packingNoteLine.setAllDeliverySchemesNonSee(
        genericLoadAll(packingNoteLine.getID(), PnLinePerDelSchemeNonSee.class));

        // Load Scanned bundles
        packingNoteLine.setScannedBundles(rs.getLong(33));

        // Load COG price
        double priceCOG  = rs.getDouble(34);
        // A null COG price in the row stays null rather than becoming 0.
        if (!rs.wasNull()) packingNoteLine.setPriceCOG(priceCOG);
        else packingNoteLine.setPriceCOG(null);

        // Load Invoiceheader
        long ihID = rs.getLong(35);
        if (!rs.wasNull()) packingNoteLine.setInvoiceHeader(getMinInvoiceHeaderInfo(ihID));
        else packingNoteLine.setInvoiceHeader(null);

        // Load ProductSize info
        ProductSize ps = new ProductSize();
        ps.setProduct(packingNoteLine.getProduct());
        ps.setSequenceNumber(rs.getShort(36));

        // Load packing amount
        if (loadProductSizePackAmount) {
        // The bundle size is fetched per line, which adds a query for every row when requested.
        int packAmount = pdProductSize.getBundleSize(packingNoteLine.getProduct().getID(),packingNoteLine.getSizeDefinition().getID());
        ps.setPackingAmount(packAmount);
        }

        ArrayList psa = new ArrayList();
        psa.add(ps);
        packingNoteLine.getProduct().setAllProductSizes(psa);

        // NoDeliveryAmount
        packingNoteLine.setNoDeliveryAmount(rs.getInt(37));

        // NoChargePrevRejected
        packingNoteLine.setNoChargePrevRejected(rs.getInt(38));

        // NoChargePrevShortage
        packingNoteLine.setNoChargePrevShortage(rs.getInt(39));

        // CreationTimestamp
        packingNoteLine.setCreationTimestamp(rs.getTimestamp(40));

        // CreationSystemUserID
        packingNoteLine.setCreationSystemUserId(rs.getLong(41));

        // From column 42 on, the index is counted rather than fixed, because the last one or two
        // columns depend on the flags. Reads must stay in select-list order: the fixed columns,
        // then the details flag if requested, then either CircInventory or
        // CORRECTIONREASONCODE_ID.
        int idx = 42;

        packingNoteLine.setStockCountQty(rs.getInt(idx++));

        packingNoteLine.setNormStockLevel(rs.getInt(idx++));

        packingNoteLine.setPrevDeliveredQty(rs.getInt(idx++));

        packingNoteLine.setPrevStandardQty(rs.getInt(idx++));

        packingNoteLine.setDeliveredExclExcessQty(rs.getInt(idx++));

        packingNoteLine.setHeavySoilQty(rs.getInt(idx++));

        packingNoteLine.setQtySold(rs.getInt(idx++));

        packingNoteLine.setReplacementLossQty(rs.getInt(idx++));

        packingNoteLine.setAssembledQuantity(rs.getInt(idx++));

        packingNoteLine.setQtyFreeCleanChange(rs.getInt(idx++));

        packingNoteLine.getProduct().setProductGroup(new ProductGroup());
        packingNoteLine.getProduct().getProductGroup().setCode(rs.getString(idx++));

        packingNoteLine.setChargeReturnFromCirc(rs.getInt(idx++)); //chargereturnedfromcirc

        packingNoteLine.setActualDelivery(rs.getInt(idx++));

        packingNoteLine.setNoDeliveryAmountCOG(rs.getInt(idx++));

        // Null pool no-charge quantities are stored as 0.
        int noChargeGDForPool = rs.getInt(idx++);
        if (!rs.wasNull()) packingNoteLine.setNoChargeGDDeliveryForPool(noChargeGDForPool);
        else packingNoteLine.setNoChargeGDDeliveryForPool(0);

        int noChargeGDForPoolCOG = rs.getInt(idx++);
        if (!rs.wasNull()) packingNoteLine.setNoChargeGDDeliveryForPoolCOG(noChargeGDForPoolCOG);
        else packingNoteLine.setNoChargeGDDeliveryForPoolCOG(0);

        // Checked for every line; when true, the bundle quantity is compared across linked notes.
        if (hasCustomerPackingNote()) {
          packingNoteLine.setSameBundleQtyOnAllLinkedNotes(sameBundleQtyOnAllLinkedNotes(packingNoteLine));
        }

        // This column exists only when the details subquery was added to the select list; reading
        // it otherwise would take the next column's value.
        if (hasPackingNoteLineDetails) {
          packingNoteLine.setHasPackingNoteLineDetails("Y".equals(rs.getString(idx++)));
        }

        // The column at this position is CircInventory when fromDeliveryNote is set, otherwise the
        // correction reason ID, matching the branch that built the select list.
        if (fromDeliveryNote) {
          packingNoteLine.setDtoRQA(new DTONumber(-1L,rs.getInt(idx++)));
        } else {
          long idRC = rs.getLong(idx++);
        if (!rs.wasNull()) {
          packingNoteLine.setCorrectionReasonCode(new ReasonCode(idRC));
          genericLoadInfo(packingNoteLine.getCorrectionReasonCode());
          }
        else packingNoteLine.setCorrectionReasonCode(null);
        }

        /**************************************************************************/
        /*********************BUSINESS RULE LOADING PLPC***************************/
        /**************************************************************************/
        if (loadPLPC) {
          ProductListPerCustomer plpc = null;
          int index = 1;
          // customerID defaults to -1 when not given in the criteria; the query then matches no
          // rows for that customer.
          stmtPLPC.setLong(index++, customerID);
          stmtPLPC.setLong(index++, packingNoteLine.getProduct().getID());
          stmtPLPC.setLong(index++, packingNoteLine.getSizeDefinition().getID());
          stmtPLPC.setLong(index++, packingNoteLine.getFinishingMethod().getID());
          // The same date is bound twice: the entry must be active on or before it and still
          // active on or after it.
          stmtPLPC.setDate(index++,pnDate);
          stmtPLPC.setDate(index++,pnDate);
          rsPLPC = stmtPLPC.executeQuery();

          boolean oneRecordFound = true;
          // No list entry for the exact size: retry with the star size definition as a catch-all
          // for the product. With product 10 and size 7 not listed, the second query looks for
          // product 10 with size sizeStarID. All six parameters are set again because the same
          // statement is reused.
          if (!rsPLPC.next()) {
            oneRecordFound = false;
            //check the record for the star size definition
            index = 1;
            stmtPLPC.setLong(index++, customerID);
            stmtPLPC.setLong(index++, packingNoteLine.getProduct().getID());
            stmtPLPC.setLong(index++, sizeStarID);
            stmtPLPC.setLong(index++, packingNoteLine.getFinishingMethod().getID());
            stmtPLPC.setDate(index++,pnDate);
            stmtPLPC.setDate(index++,pnDate);
            rsPLPC = stmtPLPC.executeQuery();

            if (!rsPLPC.next())
              oneRecordFound = false;
            else
              oneRecordFound = true;
          }

          // At most the first matching row is used; further rows for the same key and date are
          // ignored.
          if (oneRecordFound) {
            plpc = new ProductListPerCustomer(rsPLPC.getLong(1));
            plpc.setChargeWashesOnlyForCOG(rsPLPC.getInt(2));
            // CODEUNIQUELY is compared as a string, so a null value in that column would throw
            // here.
            plpc.setCodeUniquely(rsPLPC.getString(3).equals("Y"));
            int res = rsPLPC.getInt(4);
            // A missing minimum or maximum quantity is stored as -1, so -1 means no limit has been
            // set.
            if (rsPLPC.wasNull()) plpc.setMinQtyToDeliver(-1);
            else plpc.setMinQtyToDeliver(res);
            res = rsPLPC.getInt(5);
            if (rsPLPC.wasNull()) plpc.setMaxQtyToDeliver(-1);
            else plpc.setMaxQtyToDeliver(res);

          }
          packingNoteLine.setProductListPerCustomer(plpc);
          if (loadWashPriceTypeInfo && plpc != null) {
            // The flag is stored as 1 or 0 and is only looked up when a product list entry exists;
            // otherwise it keeps whatever the line already had.
            packingNoteLine.setPnlIdForPACK(pdCustomerWashPrice.isWashPriceType(plpc.getID(), 1,
                    packingNoteLine.getProduct().getID(),packingNoteLine.getSizeDefinition().getID(),packingNoteLine.getFinishingMethod().getID())?1L:0L);
          }
        }
        /**************************************************************************/

        /**************************************************************************/
        /*********************BUSINESS RULE PRICEFILL******************************/
        /**************************************************************************/
        ArrayList prices = null;
        // When a customer product list entry was found, its prices for the packing note date
        // replace the PRICE and PRICECOG read from the line. Element 0 is the COG price and
        // element 1 the normal price. An empty or null result keeps the values from the row.
        if (packingNoteLine.getProductListPerCustomer() != null) {
          // pnDate stays null unless given in the criteria, so callers that set loadPLPC are
          // expected to pass pnDate and customerID as well.
          prices = pdProductListPerCustomer.getPrices(packingNoteLine.getProductListPerCustomer().getID(),
                                                  packingNoteLine.getProduct().getID(),
                                                  packingNoteLine.getSizeDefinition().getID(),
                                                  packingNoteLine.getFinishingMethod().getID(),
                                                  pnDate);
          if (prices != null && prices.size() > 0) {
            packingNoteLine.setPriceCOG((Double)prices.get(0));
            packingNoteLine.setPrice((Double)prices.get(1));
          }
        }
        /**************************************************************************/
      }
      while (al.add(packingNoteLine)) ;
    }
    catch (SQLException e) {
      // SQL errors are passed to the handler; al is still returned, holding the lines read so far,
      // or null if the failure came before it was created.
      ExceptionHandlerServer.handle(e);
    } finally {
      try {
        // Both result sets and both statements are closed here, whether the loop ended normally or
        // not.
        DbUtils.close(rs, stmt);
        if (rsPLPC != null) rsPLPC.close();
        if (stmtPLPC != null) stmtPLPC.close();
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }
    return al;
  }

  @Override
  public void load(PackingNoteLine po) throws ServerArchipelException {
    // Load info
    loadInfoGeneric(po, false);

    // Load details
    loadDetails(po);
  }

  /**
   * Loads info for PackingNoteLine 'po' as needed by the delivery note dialog.
   *
   * @param po The PackingNoteLine to load
   */
  @Override
  public void loadInfoFromDeliveryNoteDialog(PersistentObject po) throws ServerArchipelException {
    // Unlike load, this path loads the info in delivery-note mode and does not load the details.
    loadInfoGeneric(po, true);
  }

  @Override
  public void loadInfo(PreparedStatement stmt, PackingNoteLine po) throws Exception {
    // Load info
    loadInfoGeneric(po, false);
  }

}
