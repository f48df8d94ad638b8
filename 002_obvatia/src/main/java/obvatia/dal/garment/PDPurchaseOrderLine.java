/*
 * Persists purchase order lines in PURCHASEORDERLINE and reads them back, both as full business
 * objects and as lighter lists and DTOs for check-in, export and stock screens. Create and store
 * share createOrStore, which binds the line's fields in the column order of the insert and update
 * statements built when the class loads. loadInfo fills one line from a single row, and
 * loadDetails then loads its linked product, size, grade, modifications and supplier terms.
 * getCollection assembles its select from the selection criteria, company and module settings, and
 * reads columns by a running index that must stay in step with that select. Several update methods
 * change cancelled or direct-issue quantities, clamp them at zero and then recompute the header's
 * order amount from all its lines.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.ExpectedDeliveryDateHelper;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.POLineConfirmation;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockTransferLine;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.DTOCode;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Data-access class for purchase order lines as children of a purchase order header. The parent ID
 * passed to create and store is the header's ID, and getParentID reads it back from the line.
 */
@Repository
public final class PDPurchaseOrderLine extends PDPOChild<PurchaseOrderLine> implements IPDPurchaseOrderLine {

  /**
   * Single-row select used by load. Its column order is the order loadInfo reads: no line ID, and
   * user and timestamp come after UNIQUEITEM. Change the two together.
   */
  private static final String LOAD = PDPurchaseOrderLine.getSQLSelectOneRecord();

  /**
   * Used by loadDetails to attach all modification groups of the line's product.
   */
  private IPDProduct pdProduct;
  /**
   * Used by getExportInformation to load the sort address of the work order line's finishing
   * method.
   */
  private IPDFinishingMethod pdFinishingMethod;
  
  /**
   * Used by updateQuantityCancelled to find and adjust the stock reservation that matches a
   * cancelled line.
   */
  private IPDStockReservationPerGrade pdStockReservationPerGrade;
  
  /**
   * The base class receives the insert, update and delete SQL. create and store then get
   * statements whose parameters createOrStore binds in exactly the column order of these strings.
   */
  public PDPurchaseOrderLine() {
    super(PDPurchaseOrderLine.getSQLInsert(), PDPurchaseOrderLine.getSQLUpdate(), PDPurchaseOrderLine.getSQLDelete());
    // LOCK_AND_GET_UPD_INFO is an inherited field. Its query locks the row with FOR UPDATE and
    // returns the user and timestamp last written.
    LOCK_AND_GET_UPD_INFO = PDPurchaseOrderLine.getLockAndGetUpdateInfo();
  }

  /**
   * The default ordering is by product and then by the size's sequence number from PRODUCTSIZE.
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException { 
    return getCollection(sc, false); 
  }

  /**
   * Builds one select from the criteria and settings and maps each row to a PurchaseOrderLine.
   * Product, size, grade, turnover group, market segment and modifications carry their code and a
   * current-language description; linked supplier objects get only their IDs. The criteria object
   * is modified in place: the justFirstRecord and filterForSupplierProducts conditions are removed
   * before the where clause is built, so a caller reusing sc sees it without them.
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc, boolean orderByLineID) throws ServerArchipelException {
    // isPOS decides, at the end of each row, whether the two reservation sums go into the fin-exp
    // quantity fields. If the company name cannot be read, the error is only logged and the value
    // stays false.
    boolean isPOS = false;
    try {
      isPOS =(CustomerCode.POS.getCode().equalsIgnoreCase((AppServer.getInstance()).getCompanyShortName()));
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex, ""); 
    }  
    
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<PurchaseOrderLine> al = null;
    boolean justFirstRecord = false;
    // These two flags shape the select. The reservation setting adds the reservation sums and the
    // header join. hasPSPOOS adds the out-of-service columns and two extra bind values.
    int settingSHOWWORESERVEDUPONRECEIPT = 0;
    boolean hasPSPOOS = false;
    try {
      try{
          settingSHOWWORESERVEDUPONRECEIPT = AppServer.getIntSettingValue("SHOWWORESERVEDUPONRECEIPT");
          hasPSPOOS = AppServer.getInstance().hasModule("PSPOOS");
      }catch(Exception e) {
        ExceptionHandlerServer.handle(e);
      }
      settingSHOWWORESERVEDUPONRECEIPT = 1;
      // justFirstRecord is a flag, not a filter. It is taken out of sc before getSQLWhere runs, so
      // it never reaches the SQL, and the read loop then stops after one line.
      SelectionCriteria.ConditionObject co = sc.getConditionForField("justFirstRecord");
      if (co != null) {
        sc.removeCondition(co);
        justFirstRecord = true;
      }
      
      // The filterForSupplierProducts condition is likewise removed before getSQLWhere runs, so it
      // does not end up in the generated where clause.
      co = sc.getConditionForField("filterForSupplierProducts");
      if (co != null) {
        sc.removeCondition(co);
        final long agPrID = ((Long) co.value).longValue();
      }
      
      // The current language ID is bound to every description sub-select and to the market-segment
      // join below.
      long currentLanguageId = getSession().getCurrentLanguage().getID();
       
      // The null checks further down treat a null result as "no condition": then no AND clause is
      // appended and no criteria values are bound.
      String sqlWhere = getSQLWhere(sc);
      // Column positions in this select fix the read order in the loop below. With the reservation
      // setting at 1, two sums are added. Each adds up the unique, non-unique and
      // unique-with-modification reserved quantities in the header's stockroom for the line's
      // product and size: the first over grades with new garment 'Y', the second over 'N'.
      // Customer-owned stock counts only when its customer is the header's customer, and non-owned
      // stock only when the header has no customer. Otherwise the constants 0, 0 fill those two
      // positions so nothing shifts.
      String sqlStatement = "SELECT A.PURCHASEORDERLINE_ID, A.PURCHASEORDERHEADER_ID ,A.PRODUCT_LINK_ID,A.SIZEDEFINITION_LINK_ID,A.LASTRECEIVEDDATE,A.QUANTITYORDERED,A.QUANTITYRECEIVED,A.QUANTITYCANCELLED,A.SYSTEMUSER_ID,A.TIMESTAMP, PRODUCT.CODE, SIZEDEFINITION.CODE,  A.SUPPLIERPRODUCTCODE, A.SUPPLIERSIZECODE,  A.QUANTITYORDEREDSTOCK,A.QUANTITYORDEREDDIRECTISSUE, A.QUANTITYRECEIVEDDIRECTISSUE, A.QUANTITYCONFIRMED,A.PURCHASEPRICE, A.CONFIRMEDDATE, A.CONFIRMATIONUSER_ID, A.UNIQUEITEM, PRODUCT.VOLUMEUNITS,PRODUCT.RECORDPASSIVESTOCK, " + PDPurchaseOrderLine.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + ",PRODUCT.TYPEOFMERCHANDISE,  A.REMARK , A.TAXCODE, A.TURNOVERGROUP_ID, TG.CODE , " + PDPurchaseOrderLine.getCFsDescriptionSubSelect("A.TURNOVERGROUP_ID", "TURNOVERGROUP") + ", A.PACKING, A.FINEXPDATE, A.FINEXPQTYORDERED, A.FINEXPQTYCANCELLED,PRODUCT.USEGRADECATEGORYDEFECT , A.REQUESTEDGRADE_ID, QC.CODE, QC.PRIORITY, " + PDPurchaseOrderLine.getCFsDescriptionSubSelect("A.REQUESTEDGRADE_ID", "QUALITYGRADE") + " , PRODUCT.LOTNUMBERREQUIRED  , A.MARKETSEGMENT_ID, MS.CODE, MSD.DESCRIPTION, A.PREWASHBYSUPPLIER, A.MODIFICATION1_ID, M1.CODE, " + PDPurchaseOrderLine.getCFsDescriptionSubSelect("A.MODIFICATION1_ID", "MODIFICATION") + ", A.MODIFICATION2_ID, M2.CODE, " + PDPurchaseOrderLine.getCFsDescriptionSubSelect("A.MODIFICATION2_ID", "MODIFICATION") + ", A.MODIFICATION3_ID, M3.CODE, " + PDPurchaseOrderLine.getCFsDescriptionSubSelect("A.MODIFICATION3_ID", "MODIFICATION") + ", A.AGGSUPPLIERPRODUCTSIZE_ID, A.SUPPLIERORDERINGTERMS_ID, A.SUPPLIERPRICETERMS_ID, A.SUPPLIERDELIVERYDAYS " +
          (settingSHOWWORESERVEDUPONRECEIPT == 1 ? "\n  , (select sum(srg.qtyuniquereserved + srg.qtynonuniquereserved +\n                srg.qtyuniquewiithmodifreserved)\n           from stockdefinitionperitem sdi, stockreservationpergrade srg, qualitygrade q\n          where \n         q.qualitygrade_id=srg.qualitygrade_id \n         and q.newgarment='Y' and \n           sdi.stockdefinitionperitem_id = srg.stockdefinitionperitem_id\n       and PURCHASEORDERHEaDER.stockroom_id = sdi.stockroom_id\n       and sdi.product_id = a.product_link_id                \n       and sdi.sizedefinition_id = a.sizedefinition_link_id\n       and ((sdi.customerowned = 'Y' and sdi.customer_id is not null and\n          sdi.customer_id = PURCHASEORDERHEaDER.customer_link_id) or\n          (sdi.customerowned = 'N' and sdi.customer_id is null and \n          PURCHASEORDERHEaDER.customer_link_id is null)) \n        ), " +
          " (select sum(srg.qtyuniquereserved + srg.qtynonuniquereserved + \n               srg.qtyuniquewiithmodifreserved)\n           from stockdefinitionperitem sdi, stockreservationpergrade srg, qualitygrade q\n          where \n        q.qualitygrade_id=srg.qualitygrade_id \n        and q.newgarment='N' and \n          sdi.stockdefinitionperitem_id = srg.stockdefinitionperitem_id\n       and PURCHASEORDERHEaDER.stockroom_id = sdi.stockroom_id\n       and sdi.product_id = a.product_link_id                \n       and sdi.sizedefinition_id = a.sizedefinition_link_id\n       and ((sdi.customerowned = 'Y' and sdi.customer_id is not null and\n          sdi.customer_id = PURCHASEORDERHEaDER.customer_link_id) or\n          (sdi.customerowned = 'N' and sdi.customer_id is null and \n          PURCHASEORDERHEaDER.customer_link_id is null)) \n        ) " : " , 0, 0 ") + 
         (hasPSPOOS ? 
           " ,(\nselect max( nvl(oosp.status, 0) )\n" + 
           "  from stockdefinitionperitem sdi, stockreservationpergrade srg\n" + 
           "  left outer join outofserviceproduct oosp\n" + 
           "    on srg.stockreservationpergrade_id = oosp.stockreservationpergrade_id,\n" + 
           " qualitygrade q\n" + 
           " WHERE \n" + 
           "    a.requestedgrade_id = q.qualitygrade_id\n" + 
           "   and q.qualitygrade_id = srg.qualitygrade_id\n" + 
           "   and sdi.stockdefinitionperitem_id = srg.stockdefinitionperitem_id\n" + 
           "   and PURCHASEORDERHEADER.stockroom_id = sdi.stockroom_id\n" + 
           "   and sdi.product_id = a.product_link_id\n" + 
           "   and sdi.sizedefinition_id = a.sizedefinition_link_id\n" + 
           "   and ((sdi.customerowned = 'Y' and sdi.customer_id is not null and\n" + 
           "       sdi.customer_id = PURCHASEORDERHEADER.customer_link_id) or\n" + 
           "       (sdi.customerowned = 'N' and sdi.customer_id is null and\n" + 
           "       PURCHASEORDERHEADER.customer_link_id is null))\n" + 
           " and (oosp.sequencenumber is null or\n" + 
           "       oosp.sequencenumber =\n" + 
           "       (select max(oosp1.sequencenumber)\n" + 
           "           from outofserviceproduct oosp1\n" + 
           "          where oosp1.stockreservationpergrade_id =\n" + 
           "                srg.stockreservationpergrade_id))\n" + 
           "   "+ 
           ") " :
           " , 0 "
         ) + 
           (hasPSPOOS ?
           " ,(select oor_desc.description\n" +
           "     from stockroomoosactions sooa, oosrestriction_desc oor_desc\n" +
           "    where sooa.stockroom_id = PURCHASEORDERHEADER.stockroom_id\n" +
           "      and sooa.oosaction_id = ?\n" +
           "      and oor_desc.oosrestriction_id = sooa.oosrestriction_id\n" +
           "      and oor_desc.language_id =?\n) " :
           " , '' ");          
      // The market-segment description join holds the last language placeholder, which is why its
      // binding comes after the optional out-of-service ones. PRODUCTSIZE is outer-joined only for
      // the size sequence used by the default ORDER BY. PRODUCT, SIZEDEFINITION and QC are
      // comma-joined and become inner joins through the WHERE below.
      sqlStatement +=   " FROM PURCHASEORDERLINE A LEFT OUTER JOIN TURNOVERGROUP TG ON TG.TURNOVERGROUP_ID = A.TURNOVERGROUP_ID " + " LEFT OUTER JOIN (MARKETSEGMENT MS LEFT OUTER JOIN MARKETSEGMENT_DESC MSD ON MS.MARKETSEGMENT_ID = MSD.MARKETSEGMENT_ID AND MSD.LANGUAGE_ID = ?) ON A.MARKETSEGMENT_ID = MS.MARKETSEGMENT_ID " + " LEFT OUTER JOIN PRODUCTSIZE PS ON A.PRODUCT_LINK_ID = PS.PRODUCT_ID AND A.SIZEDEFINITION_LINK_ID = PS.SIZEDEFINITION_ID " + " left outer join MODIFICATION M1 on M1.MODIFICATION_ID = A.MODIFICATION1_ID " + " left outer join MODIFICATION M2 on M2.MODIFICATION_ID = A.MODIFICATION2_ID " + " left outer join MODIFICATION M3 on M3.MODIFICATION_ID = A.MODIFICATION3_ID " + 
          ", PRODUCT, SIZEDEFINITION, QUALITYGRADE QC ";

      // PURCHASEORDERHEADER is added when a condition refers to it, or when the reservation
      // setting is 1. The reservation sub-selects read the header's stockroom and customer.
      // Status, customer, stockroom and priority map to header columns in getDBColumnByProperty.
      if((sqlWhere != null && sqlWhere.indexOf("PURCHASEORDERHEADER.") >= 0) || settingSHOWWORESERVEDUPONRECEIPT == 1)
        sqlStatement += ", PURCHASEORDERHEADER ";
      sqlStatement +=
          "WHERE A.PRODUCT_LINK_ID = PRODUCT.PRODUCT_ID AND A.SIZEDEFINITION_LINK_ID = SIZEDEFINITION.SIZEDEFINITION_ID " +
          " AND A.REQUESTEDGRADE_ID = QC.QUALITYGRADE_ID ";
      // The join condition uses the same test as the table above, so the table and its join
      // condition are always added together.
      if((sqlWhere != null && sqlWhere.indexOf("PURCHASEORDERHEADER.") >= 0) || settingSHOWWORESERVEDUPONRECEIPT == 1)
        sqlStatement += " AND A.PURCHASEORDERHEADER_ID = PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID ";
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      if(orderByLineID) {
        sqlStatement = sqlStatement.concat(" ORDER BY A.PURCHASEORDERLINE_ID ");
      } else {      
        sqlStatement = sqlStatement.concat(" ORDER BY A.PRODUCT_LINK_ID, PS.SEQUENCENUMBER ");
      }
      stmt = con.prepareStatement(sqlStatement);

      // Binding order follows placeholder order in the SQL text. First come six language IDs, for
      // the product, turnover group, grade and three modification description sub-selects in the
      // select list. Then come the two out-of-service values when present, then the market-segment
      // language in FROM, and finally the criteria values.
      int idx = 1;
      stmt.setLong(idx++, currentLanguageId);
      stmt.setLong(idx++, currentLanguageId);
      stmt.setLong(idx++, currentLanguageId);
      stmt.setLong(idx++, currentLanguageId);
      stmt.setLong(idx++, currentLanguageId);
      stmt.setLong(idx++, currentLanguageId);
      
      // With PSPOOS the select has two more columns. The first is the highest status, with null
      // read as 0, among the latest out-of-service record of each reservation for the line's
      // requested grade in the header's stockroom. The second is the description of the
      // restriction set up for the receive-items action in that stockroom. Without PSPOOS the
      // constants 0 and '' keep the same positions.
      if(hasPSPOOS){
        stmt.setLong(idx++, OOSAction.ACTION_RECEIVE_ITEMS_ON_STOCK);
        stmt.setLong(idx++, currentLanguageId);
      }
      
      
      
      stmt.setLong(idx++, currentLanguageId);
   
      // doBindVariables gets the next free index and binds the criteria values from there: 8
      // without PSPOOS (seven values bound so far), or 10 with it.
      if (sqlWhere != null)
        doBindVariables(idx++, stmt, sc); 
      
      rs = stmt.executeQuery();
      // The fetch size only sets the list's initial capacity.
      al = new ArrayList<PurchaseOrderLine>(rs.getFetchSize());
      while (rs.next()) {
        // Column 1 is read here for the ID, so the running index steps over it before reading the
        // header link.
        long id = rs.getLong(1);
        idx = 1;
 
        idx++;
 
        PurchaseOrderLine purchaseorderline = new PurchaseOrderLine(id);
         // A null foreign key becomes a null reference. rs.wasNull must be checked right after the
         // getLong it belongs to, before any other column is read.
         long linkID = rs.getLong(idx++);
         if (rs.wasNull()) {
             purchaseorderline.setPurchaseOrderHeader(null);
         } else {
             purchaseorderline.setPurchaseOrderHeader(new PurchaseOrderHeader(linkID));
        }
         linkID = rs.getLong(idx++);
         if (rs.wasNull()) {
             purchaseorderline.setProduct(null);
         } else {
             purchaseorderline.setProduct(new Product(linkID));
        }
         linkID = rs.getLong(idx++);
         if (rs.wasNull()) {
             purchaseorderline.setSizeDefinition(null);
         } else {
             purchaseorderline.setSizeDefinition(new SizeDefinition(linkID));
        }
        purchaseorderline.setLastReceiveDate(rs.getDate(idx++));
        purchaseorderline.setQuantityOrdered(rs.getInt(idx++));
        purchaseorderline.setQuantityReceived(rs.getInt(idx++));
        purchaseorderline.setQuantityCancelled(rs.getInt(idx++));
        purchaseorderline.setSystemUserID(rs.getLong(idx++));
        purchaseorderline.setTimestamp(rs.getTimestamp(idx++));
        // Product and size are never null at this point, because PRODUCT and SIZEDEFINITION are
        // inner-joined. Their codes can therefore be set without checks.
        purchaseorderline.getProduct().setCode(rs.getString(idx++));
        purchaseorderline.getSizeDefinition().setCode(rs.getString(idx++));
        purchaseorderline.setSupplierProductCode(rs.getString(idx++));
        purchaseorderline.setSupplierSizeCode(rs.getString(idx++));
        purchaseorderline.setQuantityOrderedStock(rs.getInt(idx++));
        purchaseorderline.setQuantityOrderedDirrectIssue(rs.getInt(idx++));
        purchaseorderline.setQuantityReceivedDirectIssue(rs.getInt(idx++));
        purchaseorderline.setQuantityConfirmed(rs.getInt(idx++));
        purchaseorderline.setPurchasePrice(rs.getDouble(idx++));
        purchaseorderline.setConfirmedDate(rs.getDate(idx++));
        // A null confirmation user is kept as -999. createOrStore turns -999 back into SQL NULL
        // when the line is written.
        purchaseorderline.setConfirmationUser_id(rs.getLong(idx++));
        if(rs.wasNull())
          purchaseorderline.setConfirmationUser_id(-999L);
        purchaseorderline.setUniqueitem("Y".equals(rs.getString(idx++)));
        purchaseorderline.getProduct().setVolumeUnits(rs.getFloat(idx++));
        purchaseorderline.getProduct().setRecordPassiveStock(rs.getString(idx++).equals("Y"));
        purchaseorderline.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
        purchaseorderline.getProduct().setTypeOfMerchandise(rs.getInt(idx++));
        purchaseorderline.setRemark(rs.getString(idx++));
        purchaseorderline.setTaxCode(rs.getString(idx++));
        // When the turnover group ID is null, its code and description columns are still in the
        // row, so the index steps over both to keep later columns aligned. Market segment and the
        // modifications repeat this pattern. Example: a null TURNOVERGROUP_ID at position n makes
        // PACKING be read at n+3.
        long turnoverGroupID = rs.getLong(idx++);
        if(rs.wasNull()) {
          purchaseorderline.setTurnoverGroup(null);
          idx++;
          idx++;
        } else {
          purchaseorderline.setTurnoverGroup(new TurnoverGroup(turnoverGroupID));
          purchaseorderline.getTurnoverGroup().setCode(rs.getString(idx++));
          purchaseorderline.getTurnoverGroup().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
        }
        purchaseorderline.setPacking(rs.getInt(idx++));
        purchaseorderline.setFinExpDate(rs.getTimestamp(idx++));
        purchaseorderline.setFinExpQtyOrdered(rs.getLong(idx++));
        purchaseorderline.setFinExpQtyCancelled(rs.getLong(idx++));
        purchaseorderline.getProduct().setUseGradeCategoryDefect(rs.getString(idx++).equals("Y"));
        // The grade comes from the inner join with QC on REQUESTEDGRADE_ID, so every returned row
        // carries a grade. Its code, priority and description are read in the else branch.
        linkID =rs.getLong(idx++);
        if(rs.wasNull()) {
          purchaseorderline.setQualityGrade(null);
        } else {
          QualityGrade qualityGrade = new QualityGrade(linkID);
          purchaseorderline.setQualityGrade(qualityGrade);
          purchaseorderline.getQualityGrade().setCode(rs.getString(idx++));
          purchaseorderline.getQualityGrade().setPriority(rs.getInt(idx++));
          purchaseorderline.getQualityGrade().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
        }
        purchaseorderline.getProduct().setLotNumberRequired("Y".equals(rs.getString(idx++)));

        long marketSegmentID = rs.getLong(idx++);
        if(rs.wasNull()) {
          purchaseorderline.setMarketSegment(null);
          idx++;
          idx++;
        } else {
          purchaseorderline.setMarketSegment(new MarketSegment(marketSegmentID));
          purchaseorderline.getMarketSegment().setCode(rs.getString(idx++));
          purchaseorderline.getMarketSegment().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
        }

        purchaseorderline.setPrewashBySupplier(rs.getInt(idx++));

        
        long modificationId1  = rs.getLong(idx++);
        if(rs.wasNull()) {
          purchaseorderline.setModification1(null);
          idx++;
          idx++;
        } else {
          Modification modification1 = new Modification(modificationId1);
          purchaseorderline.setModification1(modification1);
          purchaseorderline.getModification1().setCode(rs.getString(idx++));
          purchaseorderline.getModification1().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
        }
        
        long modificationId2  = rs.getLong(idx++);
        if(rs.wasNull()) {
          purchaseorderline.setModification2(null);
          idx++;
          idx++;
        } else {
          Modification modification2 = new Modification(modificationId2);
          purchaseorderline.setModification2(modification2);
          purchaseorderline.getModification2().setCode(rs.getString(idx++));
          purchaseorderline.getModification2().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
        }
        
        long modificationId3  = rs.getLong(idx++);
        if(rs.wasNull()) {
          purchaseorderline.setModification3(null);
          idx++;
          idx++;
        } else {
          Modification modification3 = new Modification(modificationId3);
          purchaseorderline.setModification3(modification3);
          purchaseorderline.getModification3().setCode(rs.getString(idx++));
          purchaseorderline.getModification3().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(idx++)));
        }

        // Supplier product size and supplier terms get only their IDs here. loadDetails is what
        // fills them, and only for a single loaded line.
        long aggSupplierProductSizeID = rs.getLong(idx++);
        if(rs.wasNull()) {
          purchaseorderline.setAggSupplierProductSize(null);
        } else {
          purchaseorderline.setAggSupplierProductSize(new AggSupplierProductSize(aggSupplierProductSizeID));
        }

        long aggSupplierOrderingTermsID = rs.getLong(idx++);
        if(rs.wasNull()) {
          purchaseorderline.setSupplierOrderingTerms(null);
        } else {
          purchaseorderline.setSupplierOrderingTerms(new AggSupplierOrderingTerms(aggSupplierOrderingTermsID));
        }

        long aggSupplierPriceTermsID = rs.getLong(idx++);
        if(rs.wasNull()) {
          purchaseorderline.setSupplierPriceTerms(null);
        } else {
          purchaseorderline.setSupplierPriceTerms(new AggSupplierPriceTerms(aggSupplierPriceTermsID));
        }

        purchaseorderline.setSupplierDeliveryDays(rs.getInt(idx++));
        
        
        // The two reservation sums come right after SUPPLIERDELIVERYDAYS. Outside the POS company
        // they are written into the fin-exp ordered and cancelled quantities, replacing the values
        // read from FINEXPQTYORDERED and FINEXPQTYCANCELLED earlier in the row. For POS the two
        // columns are stepped over and the stored fin-exp values remain.
        if (!isPOS) {
          purchaseorderline.setFinExpQtyOrdered(rs.getLong(idx++));
          purchaseorderline.setFinExpQtyCancelled(rs.getLong(idx++));
        } else {
          idx += 2;
        }
        // Out-of-service is true only for status 1. A 0, which is also what the select returns
        // without PSPOOS, and any other status read as false.
        purchaseorderline.setOutOfService(1 == rs.getInt(idx++));
        purchaseorderline.setOutOfServiceRestriction(rs.getString(idx++));
        
        
        al.add(purchaseorderline);

        // Only the first record was requested.
        if (justFirstRecord)
          break;
      }
    } catch (SQLException sqle) {
      // SQL errors go to the handler. If it returns, the result is null when the failure came
      // before the list was created; otherwise it holds the lines read so far.
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }

  /**
   * Loads one line by ID using LOAD, then its linked objects. A missing row surfaces as loadInfo's
   * SQLException with the NO_DATA_FOUND code and reaches the handler through the general Exception
   * branch.
   */
  @Override
  public void load(PurchaseOrderLine po)
    throws ServerArchipelException {


    Connection conn  = null;
    PreparedStatement stmt = null;
    try {
      conn = Transaction.getConnection();
      stmt = conn.prepareStatement(LOAD);
      loadInfo(stmt,po);
      loadDetails(po);
    } catch (NoDataFoundException ndfex) {
      ExceptionHandlerServer.handle(ndfex);
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(stmt);
    }
  }
  /**
   * Binds the line ID to a prepared LOAD statement and copies one row into the line, leaving
   * linked objects as ID-only shells for loadDetails. The caller owns stmt and closes it. When
   * there is no row it throws an SQLException carrying NO_DATA_FOUND, the same code createOrStore
   * uses for an update that hits no row.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, PurchaseOrderLine po) throws Exception {
    PurchaseOrderLine purchaseorderline = (PurchaseOrderLine)po;
    stmt.setLong(1,purchaseorderline.getID());
    ResultSet rs = null;

    try {
      rs = stmt.executeQuery();
      if (rs.next()) {
        // Unlike in getCollection the ID is not selected, so column 1 is PURCHASEORDERHEADER_ID.
        int index = 1;
     long linkID = rs.getLong(index++);
     if (rs.wasNull()) {
          purchaseorderline.setPurchaseOrderHeader(null);
        } else {
          purchaseorderline.setPurchaseOrderHeader(new PurchaseOrderHeader(linkID));
        }
     linkID = rs.getLong(index++);
     if (rs.wasNull()) {
          purchaseorderline.setProduct(null);
        } else {
          purchaseorderline.setProduct(new Product(linkID));
        }
     linkID = rs.getLong(index++);
     if (rs.wasNull()) {
          purchaseorderline.setSizeDefinition(null);
        } else {
          purchaseorderline.setSizeDefinition(new SizeDefinition(linkID));
        }
        purchaseorderline.setLastReceiveDate(rs.getDate(index++));
        purchaseorderline.setQuantityOrdered(rs.getInt(index++));
        purchaseorderline.setQuantityReceived(rs.getInt(index++));
        purchaseorderline.setQuantityCancelled(rs.getInt(index++));
        purchaseorderline.setSupplierProductCode(rs.getString(index++));
        purchaseorderline.setSupplierSizeCode(rs.getString(index++));
        purchaseorderline.setQuantityOrderedStock(rs.getInt(index++));
        purchaseorderline.setQuantityOrderedDirrectIssue(rs.getInt(index++));
        purchaseorderline.setQuantityReceivedDirectIssue(rs.getInt(index++));
        purchaseorderline.setQuantityConfirmed(rs.getInt(index++));
        purchaseorderline.setPurchasePrice(rs.getDouble(index++));
        purchaseorderline.setConfirmedDate(rs.getDate(index++));
        purchaseorderline.setConfirmationUser_id(rs.getLong(index++));
        if(rs.wasNull())
          purchaseorderline.setConfirmationUser_id(-999L);
        purchaseorderline.setUniqueitem("Y".equals(rs.getString(index++)));
        // User and timestamp follow UNIQUEITEM here, matching getSQLSelectOneRecord rather than
        // the order used in getCollection.
        purchaseorderline.setSystemUserID(rs.getLong(index++));
        purchaseorderline.setTimestamp(rs.getTimestamp(index++));
        purchaseorderline.setRemark(rs.getString(index++));
        purchaseorderline.setTaxCode(rs.getString(index++));
        long turnoverGroupID = rs.getLong(index++);
        if(rs.wasNull()) {
          purchaseorderline.setTurnoverGroup(null);
        } else {
          purchaseorderline.setTurnoverGroup(new TurnoverGroup(turnoverGroupID));
        }
        purchaseorderline.setPacking(rs.getInt(index++));
        purchaseorderline.setFinExpDate(rs.getTimestamp(index++));
        purchaseorderline.setFinExpQtyOrdered(rs.getInt(index++));
        purchaseorderline.setFinExpQtyCancelled(rs.getInt(index++));
        linkID = rs.getLong(index++);
        if(rs.wasNull()) {
          purchaseorderline.setQualityGrade(null);
        } else {
          purchaseorderline.setQualityGrade(new QualityGrade(linkID));
        }

        long marketSegmentID = rs.getLong(index++);
        if(rs.wasNull()) {
          purchaseorderline.setMarketSegment(null);
        } else {
          purchaseorderline.setMarketSegment(new MarketSegment(marketSegmentID));
        }
        purchaseorderline.setPrewashBySupplier(rs.getInt(index++));

        long modification1 = rs.getLong(index++);
        if(rs.wasNull()) {
          purchaseorderline.setModification1(null);
        } else {
          purchaseorderline.setModification1(new Modification(modification1));
        }
        
        long modification2 = rs.getLong(index++);
        if(rs.wasNull()) {
          purchaseorderline.setModification2(null);
        } else {
          purchaseorderline.setModification2(new Modification(modification2));
        }
        long modification3 = rs.getLong(index++);
        if(rs.wasNull()) {
          purchaseorderline.setModification3(null);
        } else {
          purchaseorderline.setModification3(new Modification(modification3));
        }

        long aggSupplierProductSizeID = rs.getLong(index++);
        if(rs.wasNull()) {
          purchaseorderline.setAggSupplierProductSize(null);
        } else {
          purchaseorderline.setAggSupplierProductSize(new AggSupplierProductSize(aggSupplierProductSizeID));
        }

        long aggSupplierOrderingTermsID = rs.getLong(index++);
        if(rs.wasNull()) {
          purchaseorderline.setSupplierOrderingTerms(null);
        } else {
          purchaseorderline.setSupplierOrderingTerms(new AggSupplierOrderingTerms(aggSupplierOrderingTermsID));
        }

        long aggSupplierPriceTermsID = rs.getLong(index++);
        if(rs.wasNull()) {
          purchaseorderline.setSupplierPriceTerms(null);
        } else {
          purchaseorderline.setSupplierPriceTerms(new AggSupplierPriceTerms(aggSupplierPriceTermsID));
        }

        purchaseorderline.setSupplierDeliveryDays(rs.getInt(index++));
      } else {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);//No data found
      }
    } finally {
      DbUtils.close(rs);
    }
  }
  /**
   * Fills the ID shells set by loadInfo from their own tables. Product and size definition are
   * loaded without a null check, so a line reaching here needs both; the other links are optional.
   * The supplier product is loaded only when the supplier product size has one, and its supplier
   * model only when that product exists.
   */
  @Override
  public void loadDetails(PurchaseOrderLine po)
    throws ServerArchipelException {

    PurchaseOrderLine purchaseorderline = (PurchaseOrderLine)po;
        if(purchaseorderline.getModification1() != null)
          genericLoadInfo(purchaseorderline.getModification1());
        if(purchaseorderline.getModification2() != null)
          genericLoadInfo(purchaseorderline.getModification2());
        if(purchaseorderline.getModification3() != null)
          genericLoadInfo(purchaseorderline.getModification3());
    genericLoadInfo(purchaseorderline.getProduct());
    // The product's modification groups come from pdProduct rather than the generic loader.
    purchaseorderline.getProduct().setAllModificationGroups(pdProduct.loadAllModificationGroups(purchaseorderline.getProduct().getID()));
    genericLoadInfo(purchaseorderline.getSizeDefinition());
    if(purchaseorderline.getQualityGrade() != null)
      genericLoadInfo(purchaseorderline.getQualityGrade());
    if(purchaseorderline.getTurnoverGroup() != null)
      genericLoadInfo(purchaseorderline.getTurnoverGroup());
    if(purchaseorderline.getMarketSegment() != null)
      genericLoadInfo(purchaseorderline.getMarketSegment());
    if (purchaseorderline.getAggSupplierProductSize() != null) {
      genericLoad(purchaseorderline.getAggSupplierProductSize());
      if (purchaseorderline.getAggSupplierProductSize().getAggSupplierProduct()!=null) {
        genericLoadInfo(purchaseorderline.getAggSupplierProductSize().getAggSupplierProduct());
      }
      if (purchaseorderline.getAggSupplierProductSize().getAggSupplierProduct()!=null
          && purchaseorderline.getAggSupplierProductSize().getAggSupplierProduct().getSupplierModel()!=null) {
        genericLoadInfo(purchaseorderline.getAggSupplierProductSize().getAggSupplierProduct().getSupplierModel());
      }
    }
    if (purchaseorderline.getSupplierOrderingTerms() !=null) {
      genericLoadInfo(purchaseorderline.getSupplierOrderingTerms());
    }
    if (purchaseorderline.getSupplierPriceTerms()!=null) {
      genericLoadInfo(purchaseorderline.getSupplierPriceTerms());
    }
    // Details are loaded only when the line already holds a detail list.
    if(purchaseorderline.getAllPurchaseOrderLineDetail() != null)
      genericLoadAll(purchaseorderline.getID(),PurchaseOrderLineDetail.class);

  }
  /**
   * Shared by create and store. On create, binding follows the insert column order: line ID first,
   * then parent. On store it follows the update order: parent first, line ID last for the WHERE.
   * Example: on create PURCHASEORDERHEADER_ID is parameter 2 and SUPPLIERDELIVERYDAYS 37; on store
   * they are 1 and 36, and the ID is 37. Returns the new ID on create and 0 on store.
   */
  public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
    long id = 0;
    Connection conn = stmt.getConnection();
    PurchaseOrderLine purchaseorderline = (PurchaseOrderLine)po;
    int index = 1;
    if(createOperation) {
      // The new ID comes from SEQ_PURCHASEORDERLINE and is put on the object before any binding,
      // so the object carries it from this point on.
      id = getSequenceNextVal(conn, "SEQ_PURCHASEORDERLINE");
      purchaseorderline.setID(id);
      stmt.setLong(index++,purchaseorderline.getID());
    }
    // parentID is the header ID given by the caller; it is not read from the line.
    stmt.setLong(index++,parentID);
    // For product and size the index is advanced after the if/else rather than inside it, so both
    // branches fill the same position.
    if (purchaseorderline.getProduct() == null) {
        stmt.setNull(index,Types.NUMERIC);
      } else  {
        stmt.setLong(index,purchaseorderline.getProduct().getID());
      }
    index++;
    if (purchaseorderline.getSizeDefinition() == null) {
        stmt.setNull(index,Types.NUMERIC);
      } else  {
        stmt.setLong(index,purchaseorderline.getSizeDefinition().getID());
      }
    index++;
    stmt.setDate(index++,purchaseorderline.getLastReceiveDate());
    stmt.setInt(index++,purchaseorderline.getQuantityOrdered());
    stmt.setInt(index++,purchaseorderline.getQuantityReceived());
    stmt.setInt(index++,purchaseorderline.getQuantityCancelled());
    stmt.setString(index++,purchaseorderline.getSupplierProductCode());
    stmt.setString(index++,purchaseorderline.getSupplierSizeCode());
    stmt.setInt(index++,purchaseorderline.getQuantityOrderedStock());
    stmt.setInt(index++,purchaseorderline.getQuantityOrderedDirrectIssue());
    stmt.setInt(index++,purchaseorderline.getQuantityReceivedDirectIssue());
    stmt.setInt(index++,purchaseorderline.getQuantityConfirmed());
    stmt.setDouble(index++,purchaseorderline.getPurchasePrice());
    stmt.setDate(index++,purchaseorderline.getConfirmedDate());
    // -999 is the in-memory form of "no confirmation user" (see getCollection and loadInfo) and is
    // written as NULL.
    if(purchaseorderline.getConfirmationUser_id()!=-999L)
      stmt.setLong(index++,purchaseorderline.getConfirmationUser_id());
    else
      stmt.setNull(index++, Types.NUMERIC);
    stmt.setString(index++,purchaseorderline.isUniqueitem() ? "Y" : "N");
    // SYSTEMUSER_ID and TIMESTAMP are always the caller's user and the current time, never the
    // values held on the object.
    stmt.setLong(index++,sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    stmt.setString(index++,purchaseorderline.getRemark());
    stmt.setString(index++,purchaseorderline.getTaxCode());
    if (purchaseorderline.getTurnoverGroup() == null) {
        stmt.setNull(index++,Types.NUMERIC);
      } else  {
        stmt.setLong(index++,purchaseorderline.getTurnoverGroup().getID());
      }
    stmt.setInt(index++,purchaseorderline.getPacking());
    stmt.setTimestamp(index++,purchaseorderline.getFinExpDate());
    stmt.setLong(index++,purchaseorderline.getFinExpQtyOrdered());
    stmt.setLong(index++, purchaseorderline.getFinExpQtyCancelled());

    if (purchaseorderline.getQualityGrade() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, purchaseorderline.getQualityGrade().getID());
    }

    if(purchaseorderline.getMarketSegment() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, purchaseorderline.getMarketSegment().getID());
    }
    stmt.setInt(index++, purchaseorderline.getPrewashBySupplier());

    if (purchaseorderline.getModification1() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, purchaseorderline.getModification1().getID());
    }
    if (purchaseorderline.getModification2() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, purchaseorderline.getModification2().getID());
    }
    if (purchaseorderline.getModification3() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, purchaseorderline.getModification3().getID());
    }

    if(purchaseorderline.getAggSupplierProductSize() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, purchaseorderline.getAggSupplierProductSize().getID());
    }
    if(purchaseorderline.getSupplierOrderingTerms() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, purchaseorderline.getSupplierOrderingTerms().getID());
    }
    if(purchaseorderline.getSupplierPriceTerms() == null) {
      stmt.setNull(index++, Types.NUMERIC);
    } else {
      stmt.setLong(index++, purchaseorderline.getSupplierPriceTerms().getID());
    }
    stmt.setInt(index++, purchaseorderline.getSupplierDeliveryDays());
    // Only updates bind the ID, as the 37th parameter, for the WHERE clause.
    if(!createOperation)
      stmt.setLong(index++,purchaseorderline.getID());
    int rows = stmt.executeUpdate();
    // An update that touches no row means the line is gone, and it is reported with the
    // NO_DATA_FOUND code. An insert's row count is not checked.
    if(!createOperation && rows == 0)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);//No data found
    return id;
  }
  @Override
  public long create(PreparedStatement stmt, long parentID, PurchaseOrderLine po, long sysUserID) throws SQLException {
    return createOrStore(stmt, parentID, po, sysUserID, true);
  }
  @Override
  public void store(PreparedStatement stmt, long parentID, PurchaseOrderLine po, long sysUserID) throws SQLException {
    createOrStore(stmt, parentID, po, sysUserID, false);
  }

  /**
   * Runs after a line is stored. With ADVANCEDPURCHASING, the line's confirmations are stored
   * under its ID and the expected delivery date is recomputed. With TRANSFERSTOCK, the matching
   * stock transfer line is compared with the purchase line, and each differing quantity is logged
   * and copied across: shipped from ordered, accepted from received, rejected from cancelled.
   */
  @Override
  public void actionsAfterStore(PurchaseOrderLine po) throws ServerArchipelException{
    PurchaseOrderLine pol = po;
    if(AppServer.getInstance().hasModule("ADVANCEDPURCHASING")) {
      ArrayList<POLineConfirmation> poLineConfirmations =  po.getPoLineConfirmations();
      genericStoreAll(po.getID(), poLineConfirmations);
      
     Main.getBean(ExpectedDeliveryDateHelper.class).updateExpectedDateForPOLConfirmationAdvancedPurchasing(pol);
    }
    // Any failure in the transfer check is only logged, so the store itself never fails because of
    // it.
    try {
      boolean hasTransfer = AppServer.getInstance().hasModule("TRANSFERSTOCK");
      if (hasTransfer){
        StockTransferLine stl = getCollectionForStockTransferHeader_Product_Size(pol);
        if (stl!=null){
          // A grade mismatch also sets shipped to the ordered quantity. The next check then finds
          // the two equal and does not log again.
          if (pol.getQualityGrade().getID()!=stl.getQualityGrade().getID()){
            ExceptionHandlerServer.addToLog("Purchase OrderLineID :"+ pol.getID()+", PurchaseOrderID : "+ pol.getPurchaseOrderHeader().getID()+ " Pol.qualityGrade = "+ pol.getQualityGrade().getID()+" pol.user/timestamp : "+ pol.getSystemUserID()+" / "+pol.getTimestamp()+ " StockTransferLine: "+ stl.getID()+ " StockLineTransfer.qualityGrade : "+ stl.getQualityGrade().getID());
            stl.setQtyShipped(pol.getQuantityOrdered());
          }
          if (pol.getQuantityOrdered()!=stl.getQtyShipped()){
            ExceptionHandlerServer.addToLog("Purchase OrderLineID :"+ pol.getID()+", PurchaseOrderID : "+ pol.getPurchaseOrderHeader().getID()+ " Pol.qtyReceived = "+ pol.getQuantityOrdered()+" pol.user/timestamp : "+ pol.getSystemUserID()+" / "+pol.getTimestamp()+ " StockTransferLine: "+ stl.getID()+ " StockLineTransfer.qtyAccepted() : "+ stl.getQtyShipped());
            stl.setQtyShipped(pol.getQuantityOrdered());
          }
          if (pol.getQuantityReceived()!=stl.getQtyAccepted()){
            ExceptionHandlerServer.addToLog("Purchase OrderLineID :"+ pol.getID()+", PurchaseOrderID : "+ pol.getPurchaseOrderHeader().getID()+ " Pol.qtyReceived = "+ pol.getQuantityReceived()+" pol.user/timestamp : "+ pol.getSystemUserID()+" / "+pol.getTimestamp()+ " StockTransferLine: "+ stl.getID()+ " StockLineTransfer.qtyAccepted() : "+ stl.getQtyAccepted());
            stl.setQtyAccepted(pol.getQuantityReceived());
          }
          if (pol.getQuantityCancelled()!=stl.getQtyRejected()){
            ExceptionHandlerServer.addToLog("Purchase OrderLineID :"+ pol.getID()+", PurchaseOrderID : "+ pol.getPurchaseOrderHeader().getID()+ " Pol.qtyReceived = "+ pol.getQuantityCancelled()+" pol.user/timestamp : "+ pol.getSystemUserID()+" / "+pol.getTimestamp()+ " StockTransferLine: "+ stl.getID()+ " StockLineTransfer.qtyAccepted() : "+ stl.getQtyRejected());
            stl.setQtyRejected(pol.getQuantityCancelled());
          }        
        }
      }
    } catch (Exception e){
      ExceptionHandlerServer.addToLog(e.getMessage());
    }
  }

  /**
   * After creation only the confirmations are stored. Unlike actionsAfterStore there is no
   * delivery-date update and no transfer check.
   */
  @Override
  protected void actionsAfterCreate(PurchaseOrderLine po) throws ServerArchipelException {
    super.actionsAfterCreate(po);
    if(AppServer.getInstance().hasModule("ADVANCEDPURCHASING")) {
      ArrayList<POLineConfirmation> poLineConfirmations =  po.getPoLineConfirmations();
      genericStoreAll(po.getID(), poLineConfirmations);
    } 
  }  

  /**
   * The header must be set on the line, because it supplies the parent ID.
   */
  @Override
  public long getParentID(PersistentObject po) {
    PurchaseOrderLine purchaseorderline = (PurchaseOrderLine)po;

    return purchaseorderline.getPurchaseOrderHeader().getID();
  }
  @Override
  public String getErrorMessage(PersistentObject po) {
    PurchaseOrderLine purchaseorderline = (PurchaseOrderLine)po;

    return purchaseorderline.toString();
  }
  private static String getSQLSelectOneRecord() {
    return "select PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, LASTRECEIVEDDATE, QUANTITYORDERED, QUANTITYRECEIVED, QUANTITYCANCELLED, SUPPLIERPRODUCTCODE, SUPPLIERSIZECODE, QUANTITYORDEREDSTOCK, QUANTITYORDEREDDIRECTISSUE, QUANTITYRECEIVEDDIRECTISSUE, QUANTITYCONFIRMED, PURCHASEPRICE, CONFIRMEDDATE, CONFIRMATIONUSER_ID, UNIQUEITEM,  SYSTEMUSER_ID, TIMESTAMP, REMARK,  TAXCODE, TURNOVERGROUP_ID,  PACKING, FINEXPDATE, FINEXPQTYORDERED, FINEXPQTYCANCELLED, REQUESTEDGRADE_ID, MARKETSEGMENT_ID, PREWASHBYSUPPLIER, MODIFICATION1_ID, MODIFICATION2_ID, MODIFICATION3_ID, AGGSUPPLIERPRODUCTSIZE_ID, SUPPLIERORDERINGTERMS_ID, SUPPLIERPRICETERMS_ID, SUPPLIERDELIVERYDAYS from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = ? ";
  }
  /**
   * getParams(37) supplies the value list for the 37 listed columns. Their order is what
   * createOrStore binds on create.
   */
  private static String getSQLInsert() {
    return "insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, LASTRECEIVEDDATE, QUANTITYORDERED, QUANTITYRECEIVED, QUANTITYCANCELLED, SUPPLIERPRODUCTCODE, SUPPLIERSIZECODE, QUANTITYORDEREDSTOCK, QUANTITYORDEREDDIRECTISSUE, QUANTITYRECEIVEDDIRECTISSUE, QUANTITYCONFIRMED, PURCHASEPRICE, CONFIRMEDDATE, CONFIRMATIONUSER_ID, UNIQUEITEM, SYSTEMUSER_ID, TIMESTAMP, REMARK, TAXCODE, TURNOVERGROUP_ID, PACKING,  FINEXPDATE, FINEXPQTYORDERED, FINEXPQTYCANCELLED, REQUESTEDGRADE_ID, MARKETSEGMENT_ID, PREWASHBYSUPPLIER, MODIFICATION1_ID, MODIFICATION2_ID, MODIFICATION3_ID, AGGSUPPLIERPRODUCTSIZE_ID, SUPPLIERORDERINGTERMS_ID, SUPPLIERPRICETERMS_ID, SUPPLIERDELIVERYDAYS ) values ( "
           + getParams(37) + " )";
  }
  /**
   * 36 SET columns plus the ID in the WHERE make 37 parameters, the last being the line ID.
   */
  private static String getSQLUpdate() {
    return "update PURCHASEORDERLINE set PURCHASEORDERHEADER_ID = ?, PRODUCT_LINK_ID = ?, SIZEDEFINITION_LINK_ID = ?, LASTRECEIVEDDATE = ?, QUANTITYORDERED = ?, QUANTITYRECEIVED = ?, QUANTITYCANCELLED = ?, SUPPLIERPRODUCTCODE = ?, SUPPLIERSIZECODE = ?, QUANTITYORDEREDSTOCK = ?, QUANTITYORDEREDDIRECTISSUE = ?, QUANTITYRECEIVEDDIRECTISSUE = ?, QUANTITYCONFIRMED = ?, PURCHASEPRICE = ?, CONFIRMEDDATE = ?, CONFIRMATIONUSER_ID = ?, UNIQUEITEM = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, REMARK = ?,  TAXCODE = ? , TURNOVERGROUP_ID = ? , PACKING = ? , FINEXPDATE = ? , FINEXPQTYORDERED = ? , FINEXPQTYCANCELLED = ?, REQUESTEDGRADE_ID = ?, MARKETSEGMENT_ID = ?,   PREWASHBYSUPPLIER = ?, MODIFICATION1_ID = ?, MODIFICATION2_ID = ?, MODIFICATION3_ID = ?, AGGSUPPLIERPRODUCTSIZE_ID = ?, SUPPLIERORDERINGTERMS_ID = ?, SUPPLIERPRICETERMS_ID = ?, SUPPLIERDELIVERYDAYS = ?  where PURCHASEORDERLINE_ID = ? ";
  }
  private static String getSQLDelete() {
    return "delete from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = ? ";
  }

  /**
   * The FOR UPDATE row lock is held until the surrounding transaction ends.
   */
  private static String getLockAndGetUpdateInfo() {
    return "select SYSTEMUSER_ID, TIMESTAMP from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = ? for update ";
  }
  /**
   * Maps criteria property names to SQL columns by exact, case-sensitive match. Columns prefixed
   * A. use the line alias of getCollection. Columns prefixed PURCHASEORDERHEADER. are what the
   * header-join tests in getCollection and getSumOrderedNotDirect look for. An unknown name throws
   * IllegalArgumentException.
   */
  @Override
  public String getDBColumnByProperty(String property) {
    if (property.equals("purchaseOrderHeader"))
      return "A.PURCHASEORDERHEADER_ID";
    if (property.equals("product"))
      return "A.PRODUCT_LINK_ID";
    if (property.equals("sizeDefinition"))
      return "A.SIZEDEFINITION_LINK_ID";
    if (property.equals("status"))
      return "PURCHASEORDERHEADER.STATUS_ID";
    if (property.equals("customer"))
      return "PURCHASEORDERHEADER.CUSTOMER_LINK_ID";
    if (property.equals("stockRoom"))
      return "PURCHASEORDERHEADER.STOCKROOM_ID";
    if (property.equals("taxcode"))
      return "A.TAXCODE";
    if (property.equals("turnovergroup_id"))
      return "A.TURNOVERGROUP_ID";
    if (property.equals("packing"))
      return "A.PACKING";
    if (property.equals("finexpdate"))
      return "A.FINEXPDATE";
    if (property.equals("finexpqtyordered"))
      return "A.FINEXPQTYORDERED";
    if (property.equals("finexpqtycancelled"))
      return "A.FINEXPQTYCANCELLED";
    if (property.equals("priority"))
      return "PURCHASEORDERHEADER.PRIORITY";
    if (property.equals("requestedgrade_id"))
      return "A.REQUESTEDGRADE_ID";
    if(property.equals("uniqueitem")) {
      return "A.UNIQUEITEM";
    }
    if(property.equals("purchaseorderline_id")) {
      return "A.PURCHASEORDERLINE_ID";
    }
    if (property.equals("prewashbysupplier"))
      return "A.PREWASHBYSUPPLIER";
    if (property.equals("modification1"))
      return "A.MODIFICATION1_ID";
    if (property.equals("modification2"))
      return "A.MODIFICATION2_ID";
    if (property.equals("modification3"))
      return "A.MODIFICATION3_ID";
    throw new IllegalArgumentException("Wrong property : " + property);
  }
  /**
   * Loads all lines of one header through getCollection, so they come with codes and descriptions
   * and in product and size-sequence order.
   */
  @Override
  public ArrayList loadAll(long parentID) throws ServerArchipelException {
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("purchaseOrderHeader", 1, Long.valueOf(parentID), 9);
    return getCollection(sc);
  }

  /**
   * Reads, for export, the work order line linked to this purchase order line, with its work
   * order, customer, visit address, route, wearer, department, reason code, finishing method and
   * grade. Only the first matching row is used. No row, or an error the handler returns from,
   * gives null. The route gets its ID and driving day only when the row has them.
   */
  @Override
  public WorkOrderLine getExportInformation(long purchaseOrderLineID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      stmt = con.prepareStatement("select c.workorder_id,c.workordernumber,b.workorderline_id" +
                                  ",c.customer_link_id,c.requestdate,d.routenumber,e.code," + 
                                  " f.customernumber,f.searchname,f.name,f.customermarkinggarment," +
                                  " g.street,g.city,g.zipcode, h.wearernumber,h.wearername," +
                                  " j.departmentnumber,g.state,l.code,b.product_link_id," +
                                  " b.sizedefinition_link_id, b.finishingmethod_id,b.codeuniquely, m.finishingcode_id" + 
                                  ",f.debtor_id, d.route_id, d.drivingday_id, f.dateactive " +
                                  ", qg.qualitygrade_id, qg.code, b.instructions, c.remark, w.emblemname" + 
                                  " from purchaseorderline a,workorderline b " +
                                  " ,workorder c " +
                                  "     left outer join route d on c.route_id = d.route_id " +
                                  "    left outer join " +
                                  "             (weareremployment_link h left outer join distributionpoint_link i " +
                                  "                      on h.distributionpoint_link_id = i.distributionpoint_link_id " +
                                  "                          left outer join weareremployment k left outer join wearer w " + 
                                  "                                           on k.wearer_id = w.wearer_id " +
                                  "            on h.weareremployment_id = k.weareremployment_id) " +
                                  "          on c.weareremployment_link_id = h.weareremployment_link_id " +
                                  ", reasoncode e, customer f, address g " +
                                  ", department_link j, finishingmethod l, product m, qualitygrade qg where a.purchaseorderline_id = ?" +
                                  " and a.purchaseorderline_id = b.purchaseorderline_id " +
                                  " and b.workorder_id = c.workorder_id " + 
                                  " and b.reasoncode_id = e.reasoncode_id " +
                                  " and c.customer_link_id = f.customer_id " +
                                  " and f.visitaddress_id = g.address_id " +
                                  " and i.department_link_id = j.department_link_id " + 
                                  " and b.finishingmethod_id = l.finishingmethod_id " +
                                  " and b.product_link_id = m.product_id " +
                                  " and b.requestedgrade_id = qg.qualitygrade_id ");
      stmt.setLong(1, purchaseOrderLineID);
      rs = stmt.executeQuery();
      if (rs.next()) {
        int idx = 1;
        WorkOrder wo = new WorkOrder(rs.getLong(idx++));
        wo.setWorkOrderNumber(rs.getLong(idx++));
        WorkOrderLine wol = new WorkOrderLine(rs.getLong(idx++));
        wo.setCustomer(new Customer(rs.getLong(idx++)));
        wo.setRequestDate(rs.getDate(idx++));
        wo.setRoute(new Route());
        // The route number is read with getInt, so a missing route gives 0. The route ID and
        // driving day below are set only when not null.
        wo.getRoute().setRouteNumber(rs.getInt(idx++));
        wol.setReasonCode(new ReasonCode());
        wol.getReasonCode().setCode(rs.getString(idx++));
        wo.getCustomer().setNumber(rs.getLong(idx++));
        wo.getCustomer().setSearchName(rs.getString(idx++));
        wo.getCustomer().setName(rs.getString(idx++));
        wo.getCustomer().setMarkingGarment(rs.getString(idx++));
        wo.getCustomer().setVisitAddress(new Address());
        wo.getCustomer().getVisitAddress().setStreet(rs.getString(idx++));
        wo.getCustomer().getVisitAddress().setCity(rs.getString(idx++));
        wo.getCustomer().getVisitAddress().setZipCodeNotNull(rs.getString(idx++));
        wo.setWearerEmployment(new WearerEmployment());
        wo.getWearerEmployment().setWearer(new Wearer());
        wo.getWearerEmployment().getWearer().setWearerNumber(rs.getLong(idx++));
        // The wearer name column goes into the wearer's first name.
        wo.getWearerEmployment().getWearer().setFirstName(rs.getString(idx++));
        wo.getWearerEmployment().setDistributionPoint(new DistributionPoint());
        wo.getWearerEmployment().getDistributionPoint().setDepartment(new Department());
        wo.getWearerEmployment().getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
        wo.getCustomer().getVisitAddress().setState(rs.getString(idx++));
        wol.setFinishingMethod(new FinishingMethod());
        wol.getFinishingMethod().setCode(rs.getString(idx++));
        wol.setProduct(new Product(rs.getLong(idx++))); 
        wol.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
        // The finishing method ID is set first, so that loadSortAddress is called with a method
        // that carries its ID.
        wol.getFinishingMethod().setID(rs.getLong(idx++));
        pdFinishingMethod.loadSortAddress(wol.getFinishingMethod());
        wol.setCodeUniquely(rs.getString(idx++).equals("Y"));
        
        long finishingCodeID = rs.getLong(idx++);
        if (rs.wasNull()) {
          wol.getProduct().setFinishingCode(null);
        } else {
          wol.getProduct().setFinishingCode(new FinishingCode(finishingCodeID));
        }
        wo.getCustomer().setDebtor(new Debtor(rs.getLong(idx++)));
        long routeID = rs.getLong(idx++);
        if (!rs.wasNull()) {
          wo.getRoute().setID(routeID);
        }
        long drivingDayID = rs.getLong(idx++);
        if (!rs.wasNull()) {
          wo.getRoute().setDrivingDay(new Day(drivingDayID));
        }
        wo.getCustomer().setDateActive(rs.getDate(idx++));
        wol.setRequestedGrade(new QualityGrade(rs.getLong(idx++)));
        wol.getRequestedGrade().setCode(rs.getString(idx++));
        wol.setInstructions(rs.getString(idx++));
        // Null instructions and a null work order remark become empty strings for the export.
        if (wol.getInstructions() == null) {
          wol.setInstructions("");
        }
        wol.setWorkOrder(wo);
        wol.getWorkOrder().setRemark(rs.getString(idx++));
        if (wol.getWorkOrder().getRemark() == null) {
          wol.getWorkOrder().setRemark("");
        }
        wol.getWorkOrder().getWearerEmployment().getWearer().setEmblemName(rs.getString(idx++));
        return wol;
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return null;
  }  

  /**
   * Sums ordered minus direct-issue quantity over the lines that match the criteria. WHERE 0=0
   * lets every added condition start with AND. A SUM over no rows is SQL NULL, which getLong reads
   * as 0, the same value returned after a handled error.
   */
  @Override
  public long getSumOrderedNotDirect(SelectionCriteria sc) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlWhere = getSQLWhere(sc);
      String sqlStatement = "SELECT SUM(A.QUANTITYORDERED - A.QUANTITYORDEREDDIRECTISSUE) FROM PURCHASEORDERLINE A ";

      if(sqlWhere != null && sqlWhere.indexOf("PURCHASEORDERHEADER.") >= 0)
        sqlStatement += ", PURCHASEORDERHEADER ";
      sqlStatement += " WHERE 0=0";
      if(sqlWhere != null && sqlWhere.indexOf("PURCHASEORDERHEADER.") >= 0)
        sqlStatement += " AND A.PURCHASEORDERHEADER_ID = PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID ";
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      stmt = con.prepareStatement(sqlStatement);

      if (sqlWhere != null)
        doBindVariables(stmt, sc);

      rs = stmt.executeQuery();
      if (rs.next()) {
        return rs.getLong(1);
      }
    } catch (Exception sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return 0;
  }  

  /**
   * True when any line of the order still has an open quantity. Example: ordered 10, received 6,
   * cancelled 4 is complete; ordered 10, received 6, cancelled 3 is open. COUNT always yields one
   * row, so the final true is reached only after a handled error: an order that could not be
   * checked counts as not completed.
   */
  @Override
  public boolean existsLinesNotCompleted(long purchaseOrderID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {

      stmt = con.prepareStatement("select count(*) from purchaseorderline where purchaseorderheader_id = ? and quantityordered > (quantityreceived + quantitycancelled)");
      stmt.setLong(1, purchaseOrderID);
      rs = stmt.executeQuery();
      if (rs.next()) {
        return rs.getInt(1) > 0;
      }

    } catch (Exception sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return true;
  }

  /**
   * Adds qty to the line's cancelled quantity, kept between 0 and ordered minus received. It then
   * lowers the ordered direct-issue quantity by the amount actually applied, never below 0,
   * refreshes the header's order amount, and returns that applied amount.
   */
  @Override
  public int updateQuantityOrderedDirectIssue(long purchaseOrderLineID, int qty) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    int quantityCancelled = 0;
    int qtyCancelledForUpdateOrdered = qty;
    long pohID = -1L;
    try {
      String sqlStatement = "select QuantityCancelled, QuantityOrdered - QuantityReceived, PURCHASEORDERHEADER_ID " +
          " from PurchaseOrderLine where purchaseorderline_id = ?";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, purchaseOrderLineID);
      rs = stmt.executeQuery();
      if (rs.next()) {
        // Example: cancelled 2, ordered 10, received 4, qty 5. The total 7 exceeds 6, so cancelled
        // becomes 6 and the applied amount is 6 - 2 = 4. With qty -5, cancelled floors at 0 but
        // the applied amount stays -5, so the direct-issue update below raises that quantity by 5.
        quantityCancelled = rs.getInt(1) + qty;
        int orderedMinusReceived = rs.getInt(2);
        if (quantityCancelled <= 0)
          quantityCancelled = 0;
        else if (quantityCancelled > orderedMinusReceived) {
          quantityCancelled = orderedMinusReceived;
          qtyCancelledForUpdateOrdered = orderedMinusReceived - rs.getInt(1);
        }
        // If the line does not exist, pohID stays -1 and both updates below match no row.
        pohID = rs.getLong(3);
      }
      sqlStatement = " update purchaseorderline " +
          "set quantityordereddirectissue = (case when (quantityordereddirectissue-?)<=0 then 0 when " +
              "(quantityordereddirectissue-?)>0 then quantityordereddirectissue-? end), " + 
              " quantitycancelled = ?, "+ 
              " timestamp = ?, systemuser_id = ? "+
              " where purchaseorderline_id = ? ";

      // The select statement is closed before the variable is reused; rs itself stays open until
      // the finally block.
      DbUtils.close(stmt);

      stmt = con.prepareStatement(sqlStatement);

      // All three direct-issue placeholders take the applied amount, and the CASE floors the
      // result at 0. Example: direct issue 5 minus 4 gives 1; 3 minus 4 gives 0.
      stmt.setInt(1, qtyCancelledForUpdateOrdered);
      stmt.setInt(2, qtyCancelledForUpdateOrdered);
      stmt.setInt(3, qtyCancelledForUpdateOrdered);
      stmt.setInt(4, quantityCancelled);
      stmt.setDate(5, new java.sql.Date(System.currentTimeMillis()));
      stmt.setLong(6, getSession().getSysUserProfile().getID());
      stmt.setLong(7, purchaseOrderLineID);

      stmt.executeUpdate();

      // ORDERAMOUNT is rebuilt from all lines of the header as the sum of (ordered - cancelled) *
      // price, so it reflects the cancellation just written. Example: lines at 10 - 6 for 2.5 and
      // 4 - 0 for 1.0 give 14.0.
      sqlStatement =
          " UPDATE PURCHASEORDERHEADER POH_1 " +
          "  SET POH_1.ORDERAMOUNT = " + 
          " ( SELECT SUM ( ( POL.QUANTITYORDERED - POL.QUANTITYCANCELLED ) * POL.PURCHASEPRICE ) " + 
          "  FROM PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL " + 
          "   WHERE POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID " + 
          "   AND POH.PURCHASEORDERHEADER_ID = POH_1.PURCHASEORDERHEADER_ID ) " + 
          "  WHERE POH_1.PURCHASEORDERHEADER_ID = ? ";
      
      DbUtils.close(stmt);

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, pohID);
          
      stmt.executeUpdate();          

    } catch (Exception sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return qtyCancelledForUpdateOrdered;
  }

  /**
   * Before a line is deleted, work order lines pointing at it are unlinked, so none keeps a
   * reference to the removed row.
   */
  @Override
  protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
    //Remove pol from workorderlines
    Connection con = null;
    PreparedStatement stmt = null;
    try {
      con = Transaction.getConnection();
      String sqlStatement = "update workorderline set purchaseorderline_id = null where purchaseorderline_id = ? ";
     
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, id);
      stmt.executeUpdate();
      DbUtils.close(stmt);
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(stmt);
    }
  }
  
  /**
   * Returns one entry per supplier product code and size code, with the summed
   * ordered-minus-cancelled quantity. Only orders whose supplier has electronic data transfer 1
   * and the given file layout qualify, and fully cancelled lines are left out. Example: two lines
   * with the same codes at 10 - 2 and 5 - 0 give one entry of 13. Entries carry no line ID.
   * fileLayout is a byte and is placed in the SQL text as a number.
   */
  @Override
  public ArrayList<PurchaseOrderLine> getLinesForRedKapVFastExport(long purchaseOrderID, byte fileLayout) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<PurchaseOrderLine> lines = new ArrayList<PurchaseOrderLine>();
    try {
      String sqlStatement = "select h.purchaseorderheader_id, h.purchaseordernumber," +
      " sum(l.quantityordered - l.quantitycancelled) qty, l.supplierproductcode, " +
      " l.suppliersizecode from purchaseorderheader h, purchaseorderline l, supplier s " +
      "where s.supplier_id = h.supplier_id" +
      "       and h.purchaseorderheader_id = l.purchaseorderheader_id" +
      "       and s.electronicdatatransfer = 1" +
      "       and s.filelayout = " + fileLayout +
      "       and l.quantityordered > l.quantitycancelled" +
      "       and h.purchaseorderheader_id = ? " +
      "group by h.purchaseorderheader_id, h.purchaseordernumber," +
      "       l.supplierproductcode,  l.suppliersizecode ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, purchaseOrderID);
      rs = stmt.executeQuery();
      while (rs.next()) {
        PurchaseOrderLine l = new PurchaseOrderLine();
        l.setPurchaseOrderHeader(new PurchaseOrderHeader(rs.getLong(1)));
        l.getPurchaseOrderHeader().setPurchaseOrderNumber(rs.getLong(2));
        l.setQuantityOrdered(rs.getInt(3));
        l.setSupplierProductCode(rs.getString(4));
        l.setSupplierSizeCode(rs.getString(5));
        lines.add(l);
      }

    } catch (Exception sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return lines;
  }

  /**
   * Looks up the IDs of status codes 05, 40 and 50 of type PO. It then reports whether any line
   * for a product and size linked to the supplier product sits on an order with a different
   * status.
   */
  @Override
  public boolean existsActivePOLForSupplierProduct(long supplierProductID) throws ServerArchipelException {
    AppServer as = AppServer.getInstance();
    long statusWaiting = as.getStatusID("PO", "05", getSession().getLocale());
    long statusCompleted = as.getStatusID("PO", "40", getSession().getLocale());
    long statusCancelled = as.getStatusID("PO", "50", getSession().getLocale());

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement =
          "SELECT A.PURCHASEORDERLINE_ID " + 
          "FROM PURCHASEORDERLINE A, PRODUCTSIZEPERSUPPRODUCT pspsp, PURCHASEORDERHEADER poh " + 
          "WHERE A.PRODUCT_LINK_ID = pspsp.PRODUCT_ID AND A.SIZEDEFINITION_LINK_ID = pspsp.SIZEDEFINITION_ID " + 
          " AND pspsp.SUPPLIERPRODUCT_ID = ? and A.PURCHASEORDERHEADER_ID = poh.PURCHASEORDERHEADER_ID and " +
          " poh.STATUS_ID <> ? and poh.STATUS_ID <> ? and poh.STATUS_ID <> ? ";

      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, supplierProductID);
      stmt.setLong(2, statusWaiting);
      stmt.setLong(3, statusCompleted);
      stmt.setLong(4, statusCancelled);

      rs = stmt.executeQuery();
      // The first row decides. A row whose line ID is 0 or less is treated like no row.
      if (rs.next() && rs.getLong(1) > 0) {
        return true;
      }

    } catch (Exception sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;
  }

  @Override
  public void updateTaxeCodes(ArrayList pol_taxes) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmtUptTaxNull = null;
    PreparedStatement stmtUpt = null;
    String taxCode="";
    int idx=1;
    
    try {
        stmtUptTaxNull = con.prepareStatement(" update purchaseorderline " +
                "set taxcode = null, "+
                " timestamp = ?, systemuser_id = ? "+
                " where purchaseorderline_id = ? ");
        stmtUpt = con.prepareStatement(" update purchaseorderline " + 
        "set taxcode = ?, "+
        " timestamp = ?, systemuser_id = ? "+
        " where purchaseorderline_id = ? ");

        for (Iterator itPOL = pol_taxes.iterator(); itPOL.hasNext();){
          idx = 1;
          long polID = ((Long)itPOL.next()).longValue();
          // Each iteration consumes two elements. An odd-length list makes this next() throw, and
          // the catch hands the error to the handler after the earlier pairs have already been
          // written.
          taxCode = (String)itPOL.next();
          
          if (taxCode!= null && !taxCode.equals("")){
            stmtUpt.setString(idx++, taxCode);
            stmtUpt.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
            stmtUpt.setLong(idx++, getSession().getSysUserProfile().getID());
            stmtUpt.setLong(idx++, polID);
            stmtUpt.executeUpdate();
          } else {
            stmtUptTaxNull.setDate(idx++, new java.sql.Date(System.currentTimeMillis()));
            stmtUptTaxNull.setLong(idx++, getSession().getSysUserProfile().getID());
            stmtUptTaxNull.setLong(idx++, polID);
            stmtUptTaxNull.executeUpdate();
          }
        }
    } catch (Exception sqle) {
        ExceptionHandlerServer.handle(sqle);
    } finally {
        DbUtils.close(stmtUpt);
        DbUtils.close(stmtUptTaxNull);
  }
  }  

  /**
   * Writes only the line's fin-exp date and quantities, plus the current user and time; every
   * other column is left as it is.
   */
  @Override
  public void updatePOLForPosExport(PurchaseOrderLine pol) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    long sysUserID = getSession().getSysUserProfile().getID();
    Timestamp timeStamp = new Timestamp(System.currentTimeMillis());

    try {
      String sqlStatement =
          " UPDATE PURCHASEORDERLINE " +
          " SET FINEXPDATE = ?, FINEXPQTYORDERED = ? , FINEXPQTYCANCELLED = ? , SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
          " WHERE PURCHASEORDERLINE_ID = ? ";
      
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setTimestamp(index++, pol.getFinExpDate());
      stmt.setLong(index++, pol.getFinExpQtyOrdered());
      stmt.setLong(index++, pol.getFinExpQtyCancelled());
      stmt.setLong(index++, sysUserID);
      stmt.setTimestamp(index++, timeStamp);
      stmt.setLong(index++, pol.getID());
      stmt.executeUpdate();
    } catch (Exception sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(stmt);
    }
  }


  /**
   * Returns one entry per open line of the given order, for active products that record passive
   * stock and have positive volume units. Legacy product and size codes are used when present. The
   * open quantity, ordered minus cancelled minus received, is stored in quantityOrdered: 10 - 2 -
   * 5 gives 3, and lines at 0 or below are left out. Order is by product code, then size code.
   */
  @Override
  public ArrayList getPurchaseOrderLinesForExportKardexShuttle(long poID) throws ServerArchipelException {
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = new ArrayList();
    Product pr = null;
    SizeDefinition sz = null;
    try {
      Connection con= Transaction.getConnection();

      String sqlStatement= "select coalesce(pr.legacyproductcode,pr.code), coalesce(sz.legacysizecode,sz.code)," +
      " pol.quantityordered - pol.quantitycancelled - pol.quantityreceived , \n" +
      "						(select prd.description \n" +
      "                       from product_desc prd\n" +
      "                       where prd.product_id=pr.product_id\n" +
      "                       and prd.language_id = ? ) \n" + 
      " 						from purchaseorderline pol, purchaseorderheader po, product pr, sizedefinition sz\n" +
      "						where pol.purchaseorderheader_id=po.purchaseorderheader_id\n" +
      "						and po.purchaseorderheader_id = ? \n" +
      "						and pr.product_id=pol.product_link_id \n" +
      "						and pr.recordpassivestock = 'Y' \n" +
      "						and pr.active = 'Y' \n" +
      "						and pr.volumeunits > 0 \n" +
      "						and pol.quantityordered - pol.quantitycancelled - pol.quantityreceived > 0\n" +
      "						and pol.sizedefinition_link_id=sz.sizedefinition_id\n" +
      "						order by po.purchaseordernumber, pr.code, sz.code";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1,getSession().getCurrentLanguage().getID());
      stmt.setLong(2,poID);
      rs = stmt.executeQuery();      
      while (rs.next()) {
        int idx = 1;
        PurchaseOrderLine pol= new PurchaseOrderLine();
        pr = new Product();
        sz = new SizeDefinition();
        pr.setCode(rs.getString(idx++));
        sz.setCode(rs.getString(idx++));
        pol.setQuantityOrdered(rs.getInt(idx++));
        pr.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(idx++));
        pol.setProduct(pr);
        pol.setSizeDefinition(sz);
        al.add(pol);
      }
    } catch(Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return al;
  }
  
  /**
   * Applies a cancellation coming from a work order line to the purchase order line behind it. The
   * match goes through a work order of origin 8 whose reference number, converted to a number,
   * equals the order number, and then by product, size, grade and uniqueness. Only the first match
   * is used; with no match nothing changes.
   */
  @Override
  public void updateQuantityCancelled(long workOrderLineID, int qty) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = 
          " SELECT " +
          "	POL.PURCHASEORDERLINE_ID, POL.QUANTITYCANCELLED, " + 
          "				POH.STOCKROOM_ID, POL.PRODUCT_LINK_ID, " + 
          "					POL.SIZEDEFINITION_LINK_ID, POH.CUSTOMER_LINK_ID, " + 
          "					POL.REQUESTEDGRADE_ID, POL.UNIQUEITEM, " + 
          "					POL.QUANTITYORDERED, POL.QUANTITYCANCELLED, " + 
          "					POL.QUANTITYORDEREDDIRECTISSUE, POH.PURCHASEORDERHEADER_ID " +
          "	FROM WORKORDER WO, PURCHASEORDERHEADER POH, WORKORDERLINE WOL, PURCHASEORDERLINE POL " + 
          " WHERE WO.ORIGIN = 8 " + 
          "  AND TO_NUMBER(WO.REFERENCENUMBER) = POH.PURCHASEORDERNUMBER " + 
          "  AND WO.WORKORDER_ID = WOL.WORKORDER_ID" + 
          " AND POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID " + 
          "  AND WOL.PRODUCT_LINK_ID = POL.PRODUCT_LINK_ID " + 
          "  AND WOL.SIZEDEFINITION_LINK_ID = POL.SIZEDEFINITION_LINK_ID " + 
          "  AND WOL.REQUESTEDGRADE_ID = POL.REQUESTEDGRADE_ID " + 
          "  AND WOL.CODEUNIQUELY = POL.UNIQUEITEM " + 
          "  AND WOL.WORKORDERLINE_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, workOrderLineID);
      rs = stmt.executeQuery();
      if (rs.next()) {
        long polID = rs.getLong(1);
        int qty1 = rs.getInt(2);
        
        // The new cancelled total floors at 0. Example: cancelled 3 with qty -5 gives 0; with qty
        // 4 it gives 7.
        int qtyCanc = (qty + qty1) > 0 ? qty + qty1 : 0;
        int m_cancelled = qty;
        
        // Column 11 is QUANTITYORDEREDDIRECTISSUE; column 10 repeats QUANTITYCANCELLED. The
        // direct-issue share of a positive cancellation is capped by it: qty 4 with direct issue 2
        // gives 2. A negative qty gives 0.
        int m_cancelledDirectIssue = m_cancelled >= 0 ? Math.min(m_cancelled, rs.getInt(11)) : 0;
        long stockRoomID = rs.getLong(3);
        long productID = rs.getLong(4);
        long sizeID = rs.getLong(5);
        long customerId = rs.getLong(6);
        // A null header customer is kept as -1, which also tells the reservation lookup that the
        // stock is not customer-owned.
        if(rs.wasNull()) customerId = -1L;
        long gradeID = rs.getLong(7);
        boolean isUnique = "Y".equals(rs.getString(8));
        long purchaseOrderHeaderID = rs.getLong(12);
        
        sqlStatement = "UPDATE PURCHASEORDERLINE POL " +
            "SET POL.QUANTITYCANCELLED = ? " + 
            "WHERE POL.PURCHASEORDERLINE_ID = ?";
        
        DbUtils.close(stmt);
        stmt = con.prepareStatement(sqlStatement);
        stmt.setInt(1, qtyCanc);
        stmt.setLong(2, polID);
        stmt.executeUpdate();
        
        // The reservation's ordered counts, unique or non-unique by the line's flag, are lowered
        // by the cancelled amounts and never go below 0. Example: unique ordered 10 and direct 5,
        // with m_cancelled 4 and direct share 2, give 6 and 3. A negative qty raises the ordered
        // count instead: 10 - (-2) = 12.
        StockReservationPerGrade srg = (StockReservationPerGrade)pdStockReservationPerGrade.getStockReservationPerGrade(stockRoomID, productID, sizeID, customerId != -1L, customerId, gradeID);
        if (srg != null) {
          if (isUnique) {
            srg.setQtyUniqueOrdered(Math.max(srg.getQtyUniqueOrdered() - m_cancelled, 0L));
            srg.setQtyUniqueOrderedDirectIssue(Math.max(srg.getQtyUniqueOrderedDirectIssue() - m_cancelledDirectIssue, 0L));
          } else {
            srg.setQtyNonUniqueOrdered(Math.max(srg.getQtyNonUniqueOrdered() - m_cancelled, 0L));
            srg.setQtyNonUniqueOrderedDirectIssue(Math.max(srg.getQtyNonUniqueOrderedDirectIssue() - m_cancelledDirectIssue, 0L));
          }
          genericStore(srg);
        }
        // The header's order amount is then rebuilt the same way as in
        // updateQuantityOrderedDirectIssue.
        sqlStatement =
            " UPDATE PURCHASEORDERHEADER POH_1 " +
            "  SET POH_1.ORDERAMOUNT = " + 
            " ( SELECT SUM ( ( POL.QUANTITYORDERED - POL.QUANTITYCANCELLED ) * POL.PURCHASEPRICE ) " + 
            "  FROM PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL " + 
            "   WHERE POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID " + 
            "   AND POH.PURCHASEORDERHEADER_ID = POH_1.PURCHASEORDERHEADER_ID ) " + 
            "  WHERE POH_1.PURCHASEORDERHEADER_ID = ? ";
        
        
        DbUtils.close(stmt);
        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, purchaseOrderHeaderID);
        stmt.executeUpdate();
        
      }
    } catch (Exception sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      // Errors while closing are passed to the handler as well.
      try {
        DbUtils.close(rs, stmt);
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }
  
  /**
   * Sums ordered quantity on lines of priority-1 orders whose status is not code 40 or 50 of type
   * PO, for the stockroom, product, size and grade of the given reservation. The reservation ID is
   * added as a condition on the SRG alias. The single value goes through ABSUtil.toInt with 0 as
   * default, then is returned as a long.
   */
  @Override
  public long getQtyOrderedWithPriorityForSRPG(long srpgID) throws ServerArchipelException {
    
    String sqlString = 
      " SELECT SUM(POL.QUANTITYORDERED) " + 
      " FROM PURCHASEORDERLINE POL, PURCHASEORDERHEADER PO, " +
      "	STOCKDEFINITIONPERITEM SDI, STOCKRESERVATIONPERGRADE SRG " +
      " WHERE PO.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID " +
	    " AND PO.STATUS_ID NOT IN	(SELECT T.STATUS_ID FROM STATUS T WHERE T.STATUSTYPE = 'PO' AND T.CODE IN ('40','50') ) " +
	    " AND PO.PRIORITY = 1 AND SDI.STOCKROOM_ID = PO.STOCKROOM_ID AND SDI.PRODUCT_ID = POL.PRODUCT_LINK_ID AND SDI.SIZEDEFINITION_ID = POL.SIZEDEFINITION_LINK_ID " +
	    " AND SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID AND SRG.QUALITYGRADE_ID = POL.REQUESTEDGRADE_ID ";
      
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("SRG.STOCKRESERVATIONPERGRADE_ID", 1, Long.valueOf(srpgID), 9);
    return ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc),0);
  }

  
  /**
   * Uses the same clamp as updateQuantityOrderedDirectIssue: cancelled becomes old cancelled plus
   * qty, kept between 0 and ordered minus received, and the applied amount is returned. Unlike
   * that method, the ordered direct-issue quantity is left alone. The header's order amount is
   * then recomputed. Example: cancelled 1, ordered 8, received 3, qty 6: 7 > 5, so cancelled
   * becomes 5 and 4 is returned.
   */
  @Override
  public int updateQuantityCancelledDeliverFromStock(long purchaseOrderLineID, int qty) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    PreparedStatement stmtSelect = null;
    ResultSet rs = null;

    int quantityCancelled = 0;
    int qtyCancelledForUpdateOrdered = qty;
    long pohID = -1L;
    try {
      String sqlString = "select QuantityCancelled, QuantityOrdered - QuantityReceived, PURCHASEORDERHEADER_ID " +
          " from PurchaseOrderLine where purchaseorderline_id = ?";
      stmtSelect = con.prepareStatement(sqlString);
      stmtSelect.setLong(1, purchaseOrderLineID);
      rs = stmtSelect.executeQuery();
      if (rs.next()) {
        quantityCancelled = rs.getInt(1) + qty;
        int orderedMinusReceived = rs.getInt(2);
        if (quantityCancelled <= 0)
          quantityCancelled = 0;
        else if (quantityCancelled > orderedMinusReceived) {
          quantityCancelled = orderedMinusReceived;
          qtyCancelledForUpdateOrdered = orderedMinusReceived - rs.getInt(1);
        }
        pohID = rs.getLong(3);
      }
      String sqlStatement = " update purchaseorderline " +
          "set quantitycancelled = ?, "+ 
          " timestamp = ?, systemuser_id = ? "+
          " where purchaseorderline_id = ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setInt(1, quantityCancelled);
      stmt.setDate(2, new java.sql.Date(System.currentTimeMillis()));
      stmt.setLong(3, getSession().getSysUserProfile().getID());
      stmt.setLong(4, purchaseOrderLineID);

      stmt.executeUpdate();

      sqlStatement =
          " UPDATE PURCHASEORDERHEADER POH_1 " +
          "  SET POH_1.ORDERAMOUNT = " + 
          " ( SELECT SUM ( ( POL.QUANTITYORDERED - POL.QUANTITYCANCELLED ) * POL.PURCHASEPRICE ) " + 
          "  FROM PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL " + 
          "   WHERE POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID " + 
          "   AND POH.PURCHASEORDERHEADER_ID = POH_1.PURCHASEORDERHEADER_ID ) " + 
          "  WHERE POH_1.PURCHASEORDERHEADER_ID = ? ";
      
      DbUtils.close(stmt);

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, pohID);
          
      stmt.executeUpdate();          

    } catch (Exception sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      try {
        DbUtils.close(rs, stmt);
        // The select has its own statement here, so it is closed separately from stmt.
        if (stmtSelect != null) {
          stmtSelect.close();
        }
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
    return qtyCancelledForUpdateOrdered;
  }
  
  /**
   * Returns the header number of the line. The value goes through ABSUtil.toInt with 0 as default,
   * so the initial -1 is replaced whenever the lookup returns.
   */
  @Override
  public long getPurchaseOrderNumber(long lineID) throws ServerArchipelException {  
    long pohNumber = -1;
    String sqlString =
        " SELECT POH.PURCHASEORDERNUMBER FROM PURCHASEORDERHEADER POH, PURCHASEORDERLINE POL " +
        " WHERE POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID ";
    
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("pol.purchaseorderline_id", 1, Long.valueOf(lineID), 9);
    pohNumber = ABSUtil.toInt(selectOneColumnGeneric(Transaction.getConnection(), sqlString, sc),0);
    return pohNumber;
  }
  
  /**
   * Update Quantity depends of Column
   * @param purchaseOrderLineID
   * @param qty
   */
  
  @Override
  public void updateQuantity(long purchaseOrderLineID, String column, int qty) throws ServerArchipelException {
    // column is placed into the SQL text, not bound, so it must name a numeric PURCHASEORDERLINE
    // column chosen by the caller. The three placeholders before the timestamp all take qty. The
    // column grows by qty and floors at 0: a value of 5 with qty -7 becomes 0, and with qty 3 it
    // becomes 8.
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    String sqlStatement = null; 
    try {
      
      // Update Quantity 
      sqlStatement = " update purchaseorderline " +
          "set " + column + " =  (case when  " + column + " + ?  <= 0 then 0 " +
          " when  " + column + " + ?  > 0 then " + column + " + ? end ) , "+ 
          " timestamp = ?, systemuser_id = ? "+
          " where purchaseorderline_id = ? ";

      DbUtils.close(stmt);
      stmt = con.prepareStatement(sqlStatement);

      stmt.setInt(1, qty);
      stmt.setInt(2, qty);
      stmt.setInt(3, qty);
      stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(5, getSysUserID());
      stmt.setLong(6, purchaseOrderLineID);

      stmt.executeUpdate();
      
    } catch (Exception sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
  }
  
  /**
   * Reads stock transfer lines of the newest non-accepted transfer header for the line's order,
   * which must be of purchase order type 1. The lines are limited to products and sizes present on
   * that order. Returns the first whose shipped quantity equals the line's ordered quantity and
   * whose grade equals the line's grade. If none matches, the last row read is returned, or null
   * when there are no rows.
   */
  public StockTransferLine getCollectionForStockTransferHeader_Product_Size(PurchaseOrderLine pol) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    StockTransferLine stl = null;
    
    try {
      String sqlStatement = 
        " select s.STOCKTRANSFERLINE_ID,\n" +
        "       S.QTYACCEPTED, S.QTYREJECTED, S.QTYSHIPPED, s.QUALITYGRADE_ID \n" +
        "       \n" +
        "  from STOCKTRANSFERLINE s, purchaseorderline pol, purchaseorderheader poh\n" +
        " where s.STOCKTRANSFERHEADER_ID = (select max(STOCKTRANSFERHEADER_ID)\n" +
        "                                  from STOCKTRANSFERHEADER STH\n" +
        "                                 where STH.INTERNALPURCHASEORDERHEADER_ID =  poh.purchaseorderheader_id \n" +
        "                                   and STH.ACCEPTED = 'N')\n" +
        "   AND s.PRODUCT_LINK_ID = pol.product_link_id\n" +
        "   AND s.SIZEDEFINITION_LINK_ID = pol.sizedefinition_link_id\n" +
        "   AND pol.purchaseorderheader_id = poh.purchaseorderheader_id\n" +
        "   AND  poh.purchaseorderheader_id = ?    and poh.purchaseordertype = 1";
      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, pol.getPurchaseOrderHeader().getID());
      
      rs = stmt.executeQuery();
      int count = 0;
      while (rs.next()) {
        stl = new StockTransferLine(rs.getLong(1));
        stl.setQtyAccepted(rs.getLong(2));
        stl.setQtyRejected(rs.getLong(3));
        stl.setQtyShipped(rs.getLong(4));
        stl.setQualityGrade(new QualityGrade(rs.getLong(5)));
        if (stl.getQtyShipped() == pol.getQuantityOrdered() && pol.getQualityGrade().getID() == stl.getQualityGrade().getID()){          
          return stl;
        }
        count++;
      }
      // The debug message is written only when no exact match was found.
      if (pol.getPurchaseOrderHeader()!=null && pol.getPurchaseOrderHeader().getPurchaseorderType()==1){
        logger.debug(" Count ="+ count+". No stocktransaction found to match  pol.getQuantityOrdered() &&  pol.getQualityGrade().getID()" + pol.getID());
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return stl;
  }
  
  /**
   * True only when the line exists and its UNIQUEITEM is 'Y'. A missing line or a handled error
   * gives false.
   */
  @Override
  public boolean isPOlineUnique(long lineID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sqlStatement = "SELECT pol.uniqueitem FROM purchaseorderline pol WHERE pol.purchaseorderline_id = ?";

      stmt = con.prepareStatement(sqlStatement);

      stmt.setLong(1, lineID);

      rs = stmt.executeQuery();
      if (rs.next() && "Y".equals(rs.getString(1))) {
        return true;
      }

    } catch (Exception sqle) {
      ExceptionHandlerServer.handle(sqle);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return false;
  }
  
  /**
   * Returns check-in rows for a supplier order. Each row carries product, size, grade and up to
   * three modifications as ID, code and current-language description, plus quantities and audit
   * fields. With showIncomplete false, only lines with an open quantity are returned. A null
   * modification gives a DTOCode with ID 0 and a null code and description.
   */
  @Override
  public List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromPO(long purchaseOrderHeaderID, boolean showIncomplete) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // If an error occurs before the query runs, the immutable empty list is what gets returned.
    List<DTOPurchaseOrderLine> result = Collections.emptyList();
    try {
      String sqlStatement = "select pol.purchaseorderline_id,\r\n" + 
      		"       p.product_id,\r\n" + 
      		"       p.code,\r\n" + 
      		PDPOChild.getCFsDescriptionSubSelect("p.product_id", "product") + ",\r\n" + 
      		"       sd.sizedefinition_id,\r\n" + 
      		"       sd.code,\r\n" + 
      		PDPOChild.getCFsDescriptionSubSelect("sd.sizedefinition_id", "sizedefinition") + ",\r\n" + 
      		"       qg.qualitygrade_id,\r\n" + 
      		"       qg.code,\r\n" + 
      		PDPOChild.getCFsDescriptionSubSelect("qg.qualitygrade_id", "qualitygrade") + ",\r\n" + 
      		"       pol.uniqueitem,\r\n" + 
      		"       pol.prewashbysupplier,\r\n" + 
          "				pol.modification1_id,\r\n" +
          "       (select m.code\r\n" +  
          "          from modification m\r\n" + 
          "         where m.modification_id = pol.modification1_id),\r\n" +
          PDPOChild.getCFsDescriptionSubSelect("pol.modification1_id", "modification") + ",\r\n" +
          "				pol.modification2_id,\r\n" +
          "       (select m.code\r\n" +  
          "          from modification m\r\n" + 
          "         where m.modification_id = pol.modification2_id),\r\n" +
          PDPOChild.getCFsDescriptionSubSelect("pol.modification2_id", "modification") + ",\r\n" +
          "				pol.modification3_id,\r\n" +
          "       (select m.code\r\n" +  
          "          from modification m\r\n" + 
          "         where m.modification_id = pol.modification3_id),\r\n" +
          PDPOChild.getCFsDescriptionSubSelect("pol.modification3_id", "modification") + ",\r\n" +
      		"       pol.quantityordered,\r\n" + 
      		"       pol.quantityreceived,\r\n" + 
      		"       pol.quantitycancelled,\r\n" + 
      		"       pol.quantityconfirmed,\r\n" + 
      		"       pol.confirmationuser_id,\r\n" + 
      		"       pol.confirmeddate,\r\n" + 
      		"       pol.remark,\r\n" + 
      		"       pol.timestamp,\r\n" + 
      		"       pol.systemuser_id\r\n" + 
      		"  from purchaseorderline pol, \r\n" + 
      		"       product p, \r\n" + 
      		"       sizedefinition sd, \r\n" + 
      		"       qualitygrade qg\r\n" + 
      		" where pol.purchaseorderheader_id =?\r\n" + 
      		"   and pol.product_link_id = p.product_id\r\n" + 
      		"   and pol.sizedefinition_link_id = sd.sizedefinition_id\r\n" + 
      		"   and pol.requestedgrade_id = qg.qualitygrade_id\r\n";
      if (!showIncomplete) {
        sqlStatement += " and pol.quantityordered > (pol.quantitycancelled + POL.quantityreceived) ";
      }
      stmt = con.prepareStatement(sqlStatement);
      
      // Six language IDs are bound in select-list order: product, size, grade, then the three
      // modifications. The header ID comes last.
      int index = 1;
      long languageID = getSession().getCurrentLanguage().getID();
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);

      stmt.setLong(index++, purchaseOrderHeaderID);
      rs = stmt.executeQuery();
      result = new ArrayList<DTOPurchaseOrderLine>();
      while(rs.next()) {
        index = 1;
        DTOPurchaseOrderLine line = new DTOPurchaseOrderLine();
        line.setID(rs.getLong(index++));
        line.setProduct(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
        line.setSize(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
        line.setGrade(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
        line.setUniqueItem("Y".equals(rs.getString(index++)));
        line.setPrewashedBySupplier(1 == rs.getInt(index++));
        line.setModification1(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
        line.setModification2(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
        line.setModification3(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
        line.setQuantityOrdered(rs.getInt(index++));
        line.setQuantityReceived(rs.getInt(index++));
        line.setQuantityCancelled(rs.getInt(index++));
        line.setQuantityConfirmed(rs.getInt(index++));
        // A null confirmation user reads as 0 here, not as the -999 used by getCollection.
        line.setConfirmationUserID(rs.getLong(index++));
        line.setConfirmedDate(rs.getDate(index++));
        line.setRemark(rs.getString(index++));
        line.setTimestamp(rs.getTimestamp(index++));
        line.setSystemUserID(rs.getLong(index++));
        result.add(line);
      }
  
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }
  
  /**
   * Returns check-in rows for an internal order. The grade is taken from the stock reservations of
   * the work order stock transactions linked through IPOLINESDOLINE, and rows are grouped per line
   * and grade, so a line shipped in two grades yields two rows. The quantity-ordered slot holds
   * the shipped quantity, the negated sum of transaction quantities (-3 and -2 give 5). Quantity
   * received is the receive-in-stock history of this line in the same grade.
   */
  @Override
  public List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromInternalPO(long purchaseOrderHeaderID, boolean showIncomplete) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    List<DTOPurchaseOrderLine> result = Collections.emptyList();
    try {
      String sqlStatement = "SELECT POL.PURCHASEORDERLINE_ID,\r\n" + 
          "      POL.PRODUCT_LINK_ID,\r\n" + 
          "       (SELECT P.CODE\r\n" + 
          "          FROM PRODUCT P\r\n" + 
          "         WHERE P.PRODUCT_ID = POL.PRODUCT_LINK_ID),\r\n" + 
          PDPOChild.getCFsDescriptionSubSelect("POL.PRODUCT_LINK_ID", "PRODUCT") + ",\r\n" +
          "        POL.SIZEDEFINITION_LINK_ID,\r\n" + 
          "       (SELECT SD.CODE\r\n" + 
          "          FROM SIZEDEFINITION SD\r\n" + 
          "         WHERE SD.SIZEDEFINITION_ID = POL.SIZEDEFINITION_LINK_ID),\r\n" + 
          PDPOChild.getCFsDescriptionSubSelect("POL.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION")  + ",\r\n" +
          "      SRG.QUALITYGRADE_ID,\r\n" + 
          "       (SELECT QG.CODE\r\n" + 
          "          FROM QUALITYGRADE QG\r\n" + 
          "         WHERE QG.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID),\r\n" + 
          PDPOChild.getCFsDescriptionSubSelect("SRG.QUALITYGRADE_ID", "QUALITYGRADE") + ",\r\n" + 
          "       POL.UNIQUEITEM,\r\n" + 
          "       POL.PREWASHBYSUPPLIER,\r\n" + 
          "       POL.MODIFICATION1_ID,\r\n" +
          "       (SELECT M.CODE\r\n" + 
          "          FROM MODIFICATION M\r\n" + 
          "         WHERE M.MODIFICATION_ID = POL.MODIFICATION1_ID),\r\n" +
          PDPOChild.getCFsDescriptionSubSelect("POL.MODIFICATION1_ID", "MODIFICATION") + ",\r\n" +
          "				POL.MODIFICATION2_ID,\r\n" +
          "       (SELECT M.CODE\r\n" + 
          "          FROM MODIFICATION M\r\n" + 
          "         WHERE M.MODIFICATION_ID = POL.MODIFICATION2_ID),\r\n" +
          PDPOChild.getCFsDescriptionSubSelect("POL.MODIFICATION2_ID", "MODIFICATION") + ",\r\n" +
          "				POL.MODIFICATION3_ID,\r\n" +
          "       (SELECT M.CODE\r\n" + 
          "          FROM MODIFICATION M\r\n" + 
          "         WHERE M.MODIFICATION_ID = POL.MODIFICATION3_ID),\r\n" +
          PDPOChild.getCFsDescriptionSubSelect("POL.MODIFICATION3_ID", "MODIFICATION") + ",\r\n" +
          "       -SUM(WOST.QUANTITY) SHIPQTY,\r\n" + 
          "       (SELECT SUM(RSH.QUANTITY)\r\n" +
          "  				 FROM RECEIVEINSTOCKHISTORY RSH, STOCKRESERVATIONPERGRADE SRGLOC\r\n" + 
          "        WHERE RSH.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID\r\n" + 
          "  				AND RSH.STOCKRESERVATIONPERGRADE_ID = SRGLOC.STOCKRESERVATIONPERGRADE_ID\r\n" + 
          "  				AND SRGLOC.QUALITYGRADE_ID = SRG.QUALITYGRADE_ID),\r\n" + 
          "       POL.QUANTITYCANCELLED,\r\n" + 
          "       POL.QUANTITYCONFIRMED,\r\n" + 
          "       POL.CONFIRMATIONUSER_ID,\r\n" + 
          "       POL.CONFIRMEDDATE,\r\n" + 
          "       POL.REMARK,\r\n" + 
          "       POL.TIMESTAMP,\r\n" + 
          "       POL.SYSTEMUSER_ID\r\n" + 
          "  FROM PURCHASEORDERHEADER       POH,\r\n" + 
          "       PURCHASEORDERLINE         POL,\r\n" + 
          "       IPOLINESDOLINE            IPOL,\r\n" + 
          "       WORKORDERLINE             WOL,\r\n" + 
          "       WORKORDERSTOCKTRANSACTION WOST,\r\n" + 
          "       STOCKTRANSACTION          ST,\r\n" + 
          "       STOCKRESERVATIONPERGRADE  SRG\r\n" + 
          " WHERE POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID\r\n" + 
          "   AND IPOL.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID\r\n" + 
          "   AND IPOL.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\r\n" + 
          "   AND WOST.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID\r\n" + 
          "   AND WOST.STOCKTRANSACTION_ID = ST.STOCKTRANSACTION_ID\r\n" + 
          "   AND ST.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID\r\n" + 
          "   AND POH.PURCHASEORDERTYPE = ?\r\n" + 
          "   AND POH.PURCHASEORDERHEADER_ID = ?\r\n";
      // With showIncomplete false, only lines where ordered still exceeds cancelled plus received
      // are kept.
      if (!showIncomplete) {
        sqlStatement += " AND POL.QUANTITYORDERED > (POL.QUANTITYCANCELLED + POL.QUANTITYRECEIVED) ";
      }
      sqlStatement += " GROUP BY POH.PURCHASEORDERHEADER_ID,\r\n" + 
          "          POL.PURCHASEORDERLINE_ID,\r\n" + 
          "          POL.UNIQUEITEM,\r\n" + 
          "          POL.PREWASHBYSUPPLIER,\r\n" + 
          "          SRG.QUALITYGRADE_ID,\r\n" + 
          "          POL.PRODUCT_LINK_ID,\r\n" + 
          "          POL.SIZEDEFINITION_LINK_ID,\r\n" + 
          "          POL.REQUESTEDGRADE_ID,\r\n" + 
          "          POL.UNIQUEITEM,\r\n" + 
          "          POL.PREWASHBYSUPPLIER,\r\n" + 
          "          POL.MODIFICATION1_ID,\r\n" +
          "          POL.MODIFICATION2_ID,\r\n" +
          "          POL.MODIFICATION3_ID,\r\n" +
          "          POL.QUANTITYRECEIVED,\r\n" + 
          "          POL.QUANTITYCANCELLED,\r\n" + 
          "          POL.QUANTITYCONFIRMED,\r\n" + 
          "          POL.CONFIRMATIONUSER_ID,\r\n" + 
          "          POL.CONFIRMEDDATE,\r\n" + 
          "          POL.REMARK,\r\n" + 
          "          POL.TIMESTAMP,\r\n" + 
          "          POL.SYSTEMUSER_ID\r\n";
            
      stmt = con.prepareStatement(sqlStatement);
      
      int index = 1;
      long languageID = getSession().getCurrentLanguage().getID();
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      // The order type bound here is 1, the same type tested in
      // getCollectionForStockTransferHeader_Product_Size.
      stmt.setInt(index++, 1);
      stmt.setLong(index++, purchaseOrderHeaderID);

      rs = stmt.executeQuery();
      result = new ArrayList<DTOPurchaseOrderLine>();
      while (rs.next()) {
        index = 1;
        DTOPurchaseOrderLine line = new DTOPurchaseOrderLine();
        line.setID(rs.getLong(index++));
        line.setProduct(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
        line.setSize(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
        line.setGrade(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
        line.setUniqueItem("Y".equals(rs.getString(index++)));
        line.setPrewashedBySupplier(1 == rs.getInt(index++));
        line.setModification1(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
        line.setModification2(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
        line.setModification3(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
        line.setQuantityOrdered(rs.getInt(index++));
        line.setQuantityReceived(rs.getInt(index++));
        line.setQuantityCancelled(rs.getInt(index++));
        line.setQuantityConfirmed(rs.getInt(index++));
        line.setConfirmationUserID(rs.getLong(index++));
        line.setConfirmedDate(rs.getDate(index++));
        line.setRemark(rs.getString(index++));
        line.setTimestamp(rs.getTimestamp(index++));
        line.setSystemUserID(rs.getLong(index++));
        result.add(line);
      }

    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }
  
  /**
   * Returns light lines of one header. Ordered minus cancelled is stored in quantityOrderedStock:
   * 10 ordered with 3 cancelled gives 7. Product, size and grade carry ID and code. Modifications
   * carry only IDs and are null when not set.
   */
  @Override
  public ArrayList<PurchaseOrderLine> getPurchaseOrderLineForPOH(long pohID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList<PurchaseOrderLine> result = new ArrayList<PurchaseOrderLine>();
    try {
      String sqlStatement = "SELECT POL.PURCHASEORDERLINE_ID,\r\n" + 
          "       POL.PRODUCT_LINK_ID,\r\n" + 
          "       (SELECT P.CODE\r\n" + 
          "          FROM PRODUCT P\r\n" + 
          "         WHERE POL.PRODUCT_LINK_ID = P.PRODUCT_ID),\r\n" + 
          "       POL.SIZEDEFINITION_LINK_ID,\r\n" + 
          "       (SELECT SD.CODE\r\n" + 
          "          FROM SIZEDEFINITION SD\r\n" + 
          "         WHERE POL.SIZEDEFINITION_LINK_ID = SD.SIZEDEFINITION_ID),\r\n" +
          "       POL.REQUESTEDGRADE_ID,\r\n" + 
          "       (SELECT QG.CODE\r\n" + 
          "          FROM QUALITYGRADE QG\r\n" + 
          "         WHERE POL.REQUESTEDGRADE_ID = QG.QUALITYGRADE_ID), \r\n" + 
          "				POL.UNIQUEITEM,\r\n" + 
          "       POL.QUANTITYORDERED - POL.QUANTITYCANCELLED,\r\n" + 
          "       POL.REMARK,\r\n" + 
          "       POL.PREWASHBYSUPPLIER,\r\n" + 
          "       POL.MODIFICATION1_ID,\r\n" + 
          "       POL.MODIFICATION2_ID,\r\n" + 
          "       POL.MODIFICATION3_ID\r\n" + 
          "  FROM PURCHASEORDERLINE POL\r\n" + 
          " WHERE POL.PURCHASEORDERHEADER_ID = ?";
            
      stmt = con.prepareStatement(sqlStatement);
      
      stmt.setLong(1, pohID);

      rs = stmt.executeQuery();
      while (rs.next()) {
        int index = 1;
        PurchaseOrderLine pol = new PurchaseOrderLine(rs.getLong(index++));
        pol.setProduct(new Product(rs.getLong(index++)));
        pol.getProduct().setCode(rs.getString(index++));
        pol.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
        pol.getSizeDefinition().setCode(rs.getString(index++));
        pol.setQualityGrade(new QualityGrade(rs.getLong(index++)));
        pol.getQualityGrade().setCode(rs.getString(index++));
        pol.setUniqueitem("Y".equals(rs.getString(index++)));
        pol.setQuantityOrderedStock(rs.getInt(index++));
        pol.setRemark(rs.getString(index++));
        pol.setPrewashBySupplier(rs.getInt(index++));
        long modification1 = rs.getLong(index++);
        if(rs.wasNull()) {
          pol.setModification1(null);
        } else {
          pol.setModification1(new Modification(modification1));
        }
        long modification2 = rs.getLong(index++);
        if(rs.wasNull()) {
          pol.setModification2(null);
        } else {
          pol.setModification2(new Modification(modification2));
        }
        long modification3 = rs.getLong(index++);
        if(rs.wasNull()) {
          pol.setModification3(null);
        } else {
          pol.setModification3(new Modification(modification3));
        }
        result.add(pol);
      }
  
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return result;
  }
  
  /**
   * Fills in codes only for modification slots already set on pol. A slot whose code comes back
   * null keeps its current code. rs.wasNull is tested right after each getString, before the next
   * column is read.
   */
  @Override
  public void loadModificationsForPOL(PurchaseOrderLine pol) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = "select (select MD1.CODE \n" +
        "          from MODIFICATION MD1 \n" +
        "         where MD1.MODIFICATION_ID = POL.MODIFICATION1_ID), \n" +
        "       (select MD2.CODE \n" +
        "          from MODIFICATION MD2 \n" +
        "         where MD2.MODIFICATION_ID = POL.MODIFICATION2_ID), \n" +
        "       (select MD3.CODE \n" +
        "          from MODIFICATION MD3 \n" +
        "         where MD3.MODIFICATION_ID = POL.MODIFICATION3_ID) \n" +
        "  from PURCHASEORDERLINE POL \n" +
        " where POL.PURCHASEORDERLINE_ID = ? \n ";
            
      stmt = con.prepareStatement(sqlStatement);
      
      stmt.setLong(1, pol.getID());

      rs = stmt.executeQuery();
      while (rs.next()) {
        int index = 1;
        String modification_1 = rs.getString(index++);
        if(pol.getModification1() != null && !rs.wasNull()) {
          pol.getModification1().setCode(modification_1);
        } 
        String modification_2 = rs.getString(index++);
        if(pol.getModification2() != null && !rs.wasNull()) {
          pol.getModification2().setCode(modification_2);
        } 
        String modification_3 = rs.getString(index++);
        if(pol.getModification3() != null && !rs.wasNull()) {
          pol.getModification3().setCode(modification_3);
        }
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * The oldest purchase order line received for the product, size and grade (a line without a
   * requested grade takes any grade) of the related customer's orders (-1: orders without a
   * customer), whose received quantity is not yet all booked on unique items; -1 when none.
   */
  @Override
  public long getPurchaseOrderLineForFIFO(long relatedCustomerID, long productID, long sizeID, long qualityGradeID)
      throws ServerArchipelException {
    // Lines are sorted by last received date, with line ID breaking ties, and the first row is
    // returned. A line qualifies while its received quantity exceeds the number of fixed
    // unique-item records pointing at it: received 5 with 5 records drops out. Errors give -1
    // after the handler.
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = " SELECT POL.PURCHASEORDERLINE_ID FROM PURCHASEORDERLINE POL, PURCHASEORDERHEADER POH " +
          " WHERE POH.PURCHASEORDERHEADER_ID = POL.PURCHASEORDERHEADER_ID " +
          " AND POL.PRODUCT_LINK_ID = ? AND POL.SIZEDEFINITION_LINK_ID = ? " +
          " AND (POL.REQUESTEDGRADE_ID IS NULL OR POL.REQUESTEDGRADE_ID = ?) " +
          " AND NVL(POH.CUSTOMER_LINK_ID, -1) = ? " +
          " AND NVL(POL.QUANTITYRECEIVED, 0) > (SELECT COUNT(*) FROM UNIQUEITEMFIXEDINFO FI WHERE FI.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID) " +
          " AND POL.LASTRECEIVEDDATE IS NOT NULL " +
          " ORDER BY POL.LASTRECEIVEDDATE, POL.PURCHASEORDERLINE_ID ";
      stmt = Transaction.getConnection().prepareStatement(sqlStatement);
      stmt.setLong(1, productID);
      stmt.setLong(2, sizeID);
      stmt.setLong(3, qualityGradeID);
      stmt.setLong(4, relatedCustomerID);
      rs = stmt.executeQuery();
      return rs.next() ? rs.getLong(1) : -1;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return -1;
    } finally {
      DbUtils.close(rs, stmt);
    }
  }
}
