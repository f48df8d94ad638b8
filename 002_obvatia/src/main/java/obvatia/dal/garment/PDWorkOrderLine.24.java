package obvatia.dal.garment;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.DTOWorkOrderLineApproval;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine
{

  @Override
  public List<DTOWorkOrderLineApproval> getCollectionForApproval(SelectionCriteria conditions,
      boolean loadAvailableQty) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    List<DTOWorkOrderLineApproval> result = new ArrayList<>();

    Language language = getSession().getCurrentLanguage();
    long languageID = language.getID();
    try
    {

      // STATUS_ID for Waiting for Approval
      long woStatusWaitingForApproval = AppServer.getInstance()
          .getStatusID("WO", "05", getSession().getLocale());

      // conditions filter on the Ship To Customer and the Merchandise Activity
      SelectionCriteria.ConditionObject co = conditions.getAndRemoveCondition("shipToCustomer");
      long shipToCustomerID = 0;
      if (co != null)
      {
        // A ship-to customer or activity value of 0 means no filter, because only values above 0
        // add a clause and a bind.
        shipToCustomerID = (long) co.value;
      }
      co = conditions.getAndRemoveCondition("activity");
      long activityID = 0;
      if (co != null)
      {
        activityID = (long) co.value;
      }

      // Filter to have only the workorderlines with/without modifications
      co = conditions.getAndRemoveCondition("modifications");
      boolean withModifications = false;
      boolean filterOnModifications = false;
      if (co != null)
      {
        filterOnModifications = true;
        withModifications = (boolean) co.value;
      }

      String sqlStatement =
          "select WOL.WORKORDERLINE_ID, \n" + "       POH.PURCHASEORDERHEADER_ID, \n" +
          "       POH.PURCHASEORDERNUMBER, \n" + "       WO.WORKORDER_ID, \n" +
          "       WO.WORKORDERNUMBER, \n" +
          "       (select RC.CODE \n" + "          from REASONCODE RC \n" +
          "         where RC.REASONCODE_ID = WO.REASONCODE_ID), \n" +
          getCFsDescriptionSubSelect("WO.REASONCODE_ID", "REASONCODE") +
          ",        WO.REQUESTDATE, \n" + "       WO.NEEDEDDATE, \n" + "       WO.ENTRYDATE, \n" +
          "       WO.EXPECTEDCOMPLETEDATE, \n" + "       WO.INTERNALSHIPPINGDATE, \n" +
          "       (select S.CODE \n" + "          from STOCKROOM S \n" +
          "         where S.STOCKROOM_ID = " + "POH.STOCKROOM_ID) as " +
          "POH_ORDERING_STOCKROOM_CODE, \n" + "       (select S.NAME \n" +
          "          from STOCKROOM S \n" + "         where S.STOCKROOM_ID = " +
          "POH.STOCKROOM_ID) as " + "POH_ORDERING_STOCKROOM_NAME, \n" +
          "       POH.SHIPTO, \n" + "       (select S.CODE \n" + "          from STOCKROOM S \n" +
          "         where S.STOCKROOM_ID = " + "POH.SHIPTOSTOCKROOM_ID \n" +
          "           and POH.SHIPTO = ?) as " + "POH_SHIP_TO_STOCKROOM_CODE, \n" +
          "       (select S.NAME \n" + "          from STOCKROOM S \n" +
          "         where S.STOCKROOM_ID = " + "POH.SHIPTOSTOCKROOM_ID \n" +
          "           and POH.SHIPTO = ?) as " + "POH_SHIP_TO_STOCKROOM_NAME, \n" +
          "       DP.CODE, \n" + "       DP.DESCRIPTION, \n" +
          "       (select C.CUSTOMERNUMBER \n" + "          from CUSTOMER C \n" +
          "         where C.CUSTOMER_ID = DP.CUSTOMER_ID \n" +
          "           and POH.SHIPTO = ?) as " + "POH_SHIP_TO_CUSTOMER_NUMBER, \n" +
          "       (select C.NAME \n" + "          from CUSTOMER C \n" +
          "         where C.CUSTOMER_ID = DP.CUSTOMER_ID \n" +
          "           and POH.SHIPTO = ?) as " + "POH_SHIP_TO_CUSTOMER_NAME, \n" +
          "       P.PRODUCT_ID, \n" + "       P.CODE, \n" +
          getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") + ",        P.TYPEOFMERCHANDISE, \n" +
          "       SD.SIZEDEFINITION_ID, \n" + "       SD.CODE, \n" +
          getCFsDescriptionSubSelect("SD.SIZEDEFINITION_ID", "SIZEDEFINITION") +
          ",        QG.QUALITYGRADE_ID, \n" + "       QG.CODE, \n" +
          getCFsDescriptionSubSelect("QG.QUALITYGRADE_ID", "QUALITYGRADE") +
          ",        WOL.CODEUNIQUELY, \n" + "       WOL.PREWASH, \n" +
          "       WOL.QUANTITYORDERED, \n" + "       WOL.QUANTITYCANCELLED, \n";

      if (loadAvailableQty)
      {
        // Available quantity is the sum of two parts. Each part is the stock quantity outside the
        // excluded location types minus the reserved quantities of the matching reservation per
        // grade. The first part uses stock definitions without a customer, the second uses those
        // of the work order's customer, and only when the work order has a customer. For example,
        // stock 40 with 15 reserved in the general definition, and stock 10 with 4 reserved in the
        // customer definition, gives 25 + 6 = 31. Each missing part counts as 0.
        sqlStatement +=
            "     nvl((select -(SRG.QTYNONUNIQUERESERVED + SRG.QTYUNIQUERESERVED + \n" +
            "               SRG.QTYUNIQUEWIITHMODIFRESERVED) + \n" +
            "               NVL((select sum(SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS + \n" +
            "                              SQ.QTYNONUNIQUE) \n" +
            "                     from STOCKROOMLOCATION SRL, \n" +
            "                          LOCATIONTYPE      LT, \n" +
            "                          STOCKQUANTITY     SQ \n" +
            "                    where SQ.STOCKRESERVATIONPERGRADE_ID = \n" +
            "                          SRG.STOCKRESERVATIONPERGRADE_ID \n" +
            "                      and SQ.STOCKROOMLOCATION_ID = " +
            "SRL.STOCKROOMLOCATION_ID \n" +
            "                      and SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID \n" +
            "                      and LT.LOCATIONTYPE_ID not in (?, ?) \n" +
            "                    group by SRG.STOCKRESERVATIONPERGRADE_ID), \n" +
            "                   0) \n" +
            "          from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI \n" +
            "         where SDI.STOCKDEFINITIONPERITEM_ID = " + "SRG.STOCKDEFINITIONPERITEM_ID \n" +
            "           and WO.PROCESSINGSTOCKROOM_ID = SDI.STOCKROOM_ID \n" +
            "           and WOL.PRODUCT_LINK_ID = SDI.PRODUCT_ID \n" +
            "           and WOL.SIZEDEFINITION_LINK_ID = SDI.SIZEDEFINITION_ID \n" +
            "           and WOL.REQUESTEDGRADE_ID = SRG.QUALITYGRADE_ID \n" +
            "           and NVL(SDI.CUSTOMER_ID, 0) = 0) , 0) + " +
            "      nvl((select -(SRG.QTYNONUNIQUERESERVED + SRG.QTYUNIQUERESERVED + \n" +
            "               SRG.QTYUNIQUEWIITHMODIFRESERVED) + \n" +
            "               NVL((select sum(SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS + \n" +
            "                              SQ.QTYNONUNIQUE) \n" +
            "                     from STOCKROOMLOCATION SRL, \n" +
            "                          LOCATIONTYPE      LT, \n" +
            "                          STOCKQUANTITY     SQ \n" +
            "                    where SQ.STOCKRESERVATIONPERGRADE_ID = \n" +
            "                          SRG.STOCKRESERVATIONPERGRADE_ID \n" +
            "                      and SQ.STOCKROOMLOCATION_ID = " +
            "SRL.STOCKROOMLOCATION_ID \n" +
            "                      and SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID \n" +
            "                      and LT.LOCATIONTYPE_ID not in (?, ?) \n" +
            "                    group by SRG.STOCKRESERVATIONPERGRADE_ID), \n" +
            "                   0) \n" +
            "          from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI \n" +
            "         where SDI.STOCKDEFINITIONPERITEM_ID = " + "SRG.STOCKDEFINITIONPERITEM_ID \n" +
            "           and WO.PROCESSINGSTOCKROOM_ID = SDI.STOCKROOM_ID \n" +
            "           and WOL.PRODUCT_LINK_ID = SDI.PRODUCT_ID \n" +
            "           and WOL.SIZEDEFINITION_LINK_ID = SDI.SIZEDEFINITION_ID \n" +
            "           and WOL.REQUESTEDGRADE_ID = SRG.QUALITYGRADE_ID \n" +
            "           and NVL(WO.CUSTOMER_LINK_ID, 0) > 0 and NVL(SDI.CUSTOMER_ID, 0) = NVL(WO.CUSTOMER_LINK_ID, 0)) , 0)   qty_available_on_stock, \n";
      }

      sqlStatement += "       POHOP.SEQUENCENUMBER, \n" + "       POHOP.PRIORITYCODE, \n" +
          getCFsDescriptionSubSelect("POHOP.ORDERPRIORITY_ID", "ORDERPRIORITY") +
          ",        POHOP.PRIORITYCOLOR, \n" + "       POHOP.PURCHASECATEGORY, \n" +
          "       WOOP.SEQUENCENUMBER, \n" + "       WOOP.PRIORITYCODE, \n" +
          getCFsDescriptionSubSelect("WOOP.ORDERPRIORITY_ID", "ORDERPRIORITY") +
          ",        WOOP.PRIORITYCOLOR, \n" +
          "       (select SGC.CODE \n" + "          from SIZEGROUPINGCODE SGC \n" +
          "         where SGC.SIZEGROUPINGCODE_ID = " + "SD.SIZEGROUPINGCODE_ID), \n" +
          "       (select SGC.DESCRIPTION \n" + "          from SIZEGROUPINGCODE SGC \n" +
          "         where SGC.SIZEGROUPINGCODE_ID = " + "SD.SIZEGROUPINGCODE_ID), \n" +
          "       WOL.TIMESTAMP, \n" + "       WOL.SYSTEMUSER_ID, \n" + "       WO.CUSTOMER_LINK_ID, \n" +
          "        QG.PRIORITY, \n" + "        WO.CUSTOMEROWNED, \n" +
          "       WOL.FINISHINGMETHOD_ID, \n" + "       WO.ORIGIN, \n" +
          "       WO.WEAREREMPLOYMENT_LINK_ID, \n" + "       (select C.COMMONCUSTOMER_ID \n" +
          "         from CUSTOMER C \n" + "         where C.CUSTOMER_ID= WO.CUSTOMER_LINK_ID), \n" +
          "        (select C.OTHERCUSTOMER_ID \n" + "         from CUSTOMER C \n" +
          "         where C.CUSTOMER_ID= WO.CUSTOMER_LINK_ID) \n" +
          "  from WORKORDER           WO, \n" + "       WORKORDERLINE       WOL, \n" +
          "       PRODUCT             P ";
      // product group is only joined when filtering on the activity
      if (activityID > 0L)
      {
        // This must stay directly after PRODUCT in the from list, because the ANSI left join binds
        // to the table before it. The activity filter further down refers to PG and needs this
        // join.
        sqlStatement += "  left join PRODUCTGROUP PG \n" +
            "    on P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID ";
      }

      sqlStatement +=
          ", \n" + "       SIZEDEFINITION      SD, \n" + "       QUALITYGRADE        QG, \n" +
              "       IPOLINESDOLINE      IPSD, \n" + "       PURCHASEORDERLINE   POL, \n" +
              "       PURCHASEORDERHEADER POH left join DELIVERYPOINT DP \n" +
              "    on POH.DELIVERYPOINT_LINK_ID = DP.DELIVERYPOINT_ID, \n" +
              "       ORDERPRIORITY       POHOP, \n" + "       ORDERPRIORITY       WOOP \n" +
              " where WO.WORKORDER_ID = WOL.WORKORDER_ID \n" +
              "   and P.PRODUCT_ID = WOL.PRODUCT_LINK_ID \n" +
              "   and SD.SIZEDEFINITION_ID = WOL.SIZEDEFINITION_LINK_ID \n" +
              "   and QG.QUALITYGRADE_ID = WOL.REQUESTEDGRADE_ID \n" +
              "   and WOL.WORKORDERLINE_ID = IPSD.WORKORDERLINE_ID \n" +
              "   and IPSD.PURCHASEORDERLINE_ID = POL.PURCHASEORDERLINE_ID \n" +
              "   and POL.PURCHASEORDERHEADER_ID = POH.PURCHASEORDERHEADER_ID \n" +
              "   and POH.ORDERPRIORITY_ID = POHOP.ORDERPRIORITY_ID \n" +
              "   and WO.ORDERPRIORITY_ID = WOOP.ORDERPRIORITY_ID \n" +
              "   and WOL.QUANTITYORDERED > WOL.QUANTITYCANCELLED \n" + "   and WO.ORIGIN = ? \n" +
              "   and WO.STATUS_ID = ? \n" + "   and WOL.APPROVALSTATUS = ? \n";

      // The where text is built before the ship-to and activity filters are appended, but it goes
      // last in the SQL, so its binds start after every fixed and optional placeholder.
      String sqlWhere = getSQLWhere(conditions);

      // filter on the Ship To Customer
      if (shipToCustomerID > 0L)
      {
        sqlStatement += " AND DP.CUSTOMER_ID = ? \n";
      }

      // filter on the Merchandise Activity
      if (activityID > 0L)
      {
        // Only valid when the PRODUCTGROUP join above was added, and both use the same activityID
        // > 0 test.
        sqlStatement += " AND PG.ACTIVITY_ID = ? \n";
      }

      if (filterOnModifications)
      {
        // With the modifications flag true, only lines with at least one modification are kept;
        // with false, only lines with none. Without the condition, both kinds are returned.
        sqlStatement += "  and " + (withModifications ? "" : " not ") +
            "exists \n" + "       (select 1 \n" + "          from WORKORDERLINEMODIFICATION WOLM \n" +
            "         where WOLM.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID)";
      }
      if (sqlWhere != null)
      {
        sqlStatement += " AND " + sqlWhere;
      }

      // Placeholders are bound strictly in text order: language for the reason code description,
      // ship-to 1,1 then 2,2 for the stockroom and customer sub-selects, then three languages for
      // product, size and grade. Any column added to the select text must have its binds inserted
      // at the matching position here.
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      stmt.setLong(index++, 1);
      stmt.setLong(index++, 1);
      stmt.setLong(index++, 2);
      stmt.setLong(index++, 2);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);

      // Four binds match the two "not in (?, ?)" lists, one in each available-quantity sub-select;
      // they must be skipped when that block is not in the SQL.
      if (loadAvailableQty)
      {
        // location types excluded from the available quantity
        stmt.setLong(index++, 11L);
        stmt.setLong(index++, 8L);
        stmt.setLong(index++, 11L);
        stmt.setLong(index++, 8L);
      }

      // These bind the languages for the two order priority descriptions, which come after the
      // available-quantity block in the select list.
      stmt.setLong(index++, languageID);
      stmt.setLong(index++, languageID);

      // work order origin
      stmt.setInt(index++, 8);

      // Waiting for Approval Status
      stmt.setLong(index++, woStatusWaitingForApproval);

      // line approval status
      stmt.setInt(index++, 0);

      // These optional binds have to follow the same order as the AND clauses added above, ship-to
      // customer first, then activity.
      if (shipToCustomerID > 0L)
      {
        stmt.setLong(index++, shipToCustomerID);
      }

      if (activityID > 0L)
      {
        stmt.setLong(index++, activityID);
      }

      if (sqlWhere != null)
      {
        doBindVariables(index, stmt, conditions);
      }

      rs = stmt.executeQuery();

      while (rs.next())
      {
        index = 1;
        DTOWorkOrderLineApproval dto = new DTOWorkOrderLineApproval(rs.getLong(index++));
        dto.setPurchaseOrderID(rs.getLong(index++));
        dto.setPurchaseOrderNumber(rs.getLong(index++));
        dto.setWorkOrderID(rs.getLong(index++));
        dto.setWorkOrderNumber(rs.getLong(index++));
        dto.setReasonCode(rs.getString(index++));
        dto.setReasonCodeDescription(rs.getString(index++));
        dto.setWoRequestDate(rs.getDate(index++));
        dto.setWoNeededDate(rs.getDate(index++));
        dto.setWoEntryDate(rs.getDate(index++));
        dto.setWoExpectedCompleteDate(rs.getDate(index++));
        dto.setWoInternalShippingDate(rs.getDate(index++));
        dto.setOrderingStockroomCode(rs.getString(index++));
        dto.setOrderingStockroomName(rs.getString(index++));
        dto.setPohShipTo(rs.getInt(index++));
        // Purchase Order header ship to = 1 so we need stockroom code and
        // name
        if (dto.getPohShipTo() == 1)
        {
          dto.setPohShipToStockroomCode(rs.getString(index++));
          dto.setPohShipToStockroomName(rs.getString(index++));
        }
        // Purchase Order header ship to = (A number different from 1) we
        // don't need stockroom data
        else
        {
          // Both stockroom columns are still in every row; skipping two keeps the index aligned
          // with the select list when ship to is not 1.
          index += 2;
        }
        // Purchase Order header ship to = 2 customer we need customer
        // number and name
        if (dto.getPohShipTo() == 2)
        {
          dto.setPohDeliveryPointCode(rs.getString(index++));
          dto.setPohDeliveryPointDescription(rs.getString(index++));
          dto.setPohShipToCustomerNumber(rs.getLong(index++));
          dto.setPohShipToCustomerName(rs.getString(index++));
        }
        // Purchase Order header ship to = (A number different from 2) we
        // don't need customer data
        else
        {
          // Skips delivery point code, description, customer number and name, four columns in all,
          // so product columns still start at the right index. The two customer sub-selects
          // already return null unless ship to is 2, but the delivery point columns do not.
          index += 4;
        }
        dto.setProductID(rs.getLong(index++));
        dto.setProductCode(rs.getString(index++));
        dto.setProductDescription(rs.getString(index++));
        dto.setTypeOfMerchandise(rs.getInt(index++));
        dto.setSizeID(rs.getLong(index++));
        dto.setSizeCode(rs.getString(index++));
        dto.setSizeDescription(rs.getString(index++));
        dto.setQualityGradeID(rs.getLong(index++));
        dto.setQualityGradeCode(rs.getString(index++));
        dto.setQualityGradeDescription(rs.getString(index++));

        // This runs one extra query per returned row while the result set stays open, so a list of
        // 500 lines makes 500 modification queries. The index is not touched here, so the column
        // reads after this still continue from the quality grade description.
        ArrayList<WorkOrderLineModification> modifications =
            this.loadAllModifications(dto.getWolID());
        if (modifications != null && !modifications.isEmpty())
        {
          for (WorkOrderLineModification wolModif : modifications)
          {
            // Only sequence numbers 1 to 3 are copied to the dto; any other sequence number is
            // silently ignored. A missing description in the session language becomes an empty
            // string, never null.
            switch (wolModif.getSequenceNumber())
            {
              case 1:
                dto.setModification1Code(wolModif.getCode());
                dto.setModification1Description((wolModif.getDescription(language) != null
                    ? wolModif.getDescription(language).getDescription()
                    : ""));
                break;
              case 2:
                dto.setModification2Code(wolModif.getCode());
                dto.setModification2Description((wolModif.getDescription(language) != null
                    ? wolModif.getDescription(language).getDescription()
                    : ""));
                break;
              case 3:
                dto.setModification3Code(wolModif.getCode());
                dto.setModification3Description((wolModif.getDescription(language) != null
                    ? wolModif.getDescription(language).getDescription()
                    : ""));
                break;
            }
          }
        }
        // Reading resumes at CODEUNIQUELY, which comes right after the quality grade description
        // in the select list.
        dto.setWolCodeUniquely("Y".equals(rs.getString(index++)));
        dto.setWolPrewash((rs.getInt(index++)) == 1);
        dto.setRequestedQty(rs.getInt(index++));
        dto.setCancelledQty(rs.getInt(index++));

        // The available quantity column only exists in the select when loadAvailableQty is set, so
        // the read must follow the same flag or every later column shifts by one.
        if (loadAvailableQty)
        {
          dto.setAvailableQty(rs.getInt(index++));
        }

        dto.setIpoPrioritySequenceNumber(rs.getShort(index++));
        dto.setIpoPriorityCode(rs.getString(index++));
        dto.setIpoPriorityDescription(rs.getString(index++));
        dto.setIpoPriorityColor(rs.getString(index++));
        dto.setIpoPriorityCategory(rs.getInt(index++));

        dto.setSdoPrioritySequenceNumber(rs.getShort(index++));
        dto.setSdoPriorityCode(rs.getString(index++));
        dto.setSdoPriorityDescription(rs.getString(index++));
        dto.setSdoPriorityColor(rs.getString(index++));

        dto.setSizeGroupCode(rs.getString(index++));
        dto.setSizeGroupDescription(rs.getString(index++));

        dto.setTimestamp(rs.getTimestamp(index++));
        dto.setSystemUserID(rs.getLong(index++));

        dto.setCustomerId(rs.getLong(index++));
        dto.setQualityGradePriority(rs.getInt(index++));
        dto.setCustomerOwned(rs.getString(index++));
        dto.setProductFinishingMethodId(rs.getLong(index++));
        dto.setOrigin(rs.getInt(index++));
        dto.setWearerEmploymentLinkId(rs.getInt(index++));
        dto.setCommonCustomerId(rs.getLong(index++));
        dto.setOtherCustomerId(rs.getLong(index++));

        result.add(dto);
      }

    }
    catch (SQLException e)
    {
      // On a database error the caller gets null instead of a list, so null and an empty list mean
      // different things.
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }

    return result;
  }

  @Override
  public boolean areAllWorkOrderLinesApproved(long workOrderID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    boolean allLinesApproved = false;

    try
    {
      // A single line still waiting for approval (status 0) makes this return a row. A work order
      // with no lines counts as fully approved.
      String sqlStatement = " select 1 \n" + "  from WORKORDERLINE WOL \n" +
          " where WOL.APPROVALSTATUS = ? \n" + "   and WOL.WORKORDER_ID = ? \n";

      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setInt(index++, 0);
      stmt.setLong(index, workOrderID);

      rs = stmt.executeQuery();

      // when no result is returned, means all workorderlines are approved
      allLinesApproved = !rs.next();
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }

    return allLinesApproved;
  }

  @Override
  public long getCorrectedQty(long workOrderLineID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    WorkOrderLine wol = null;
    try
    {

      // Sums the quantities of this line's stock transactions of the two listed transaction types.
      // When no rows match, the sum is null and NVL turns it into -1, so -1 means there is no
      // correction; a real total of -1 would look the same.
      String sqlStatement =
          " select NVL(sum(WOST.QUANTITY),-1)\r\n" + "  from WORKORDERLINE WOL\r\n" +
              "  join WORKORDERSTOCKTRANSACTION WOST\r\n" +
              "    on WOL.WORKORDERLINE_ID = WOST.WORKORDERLINE_ID\r\n" +
              " where WOL.WORKORDERLINE_ID = ?\r\n" + "   and exists\r\n" +
              " (select 1\r\n" + "          from STOCKTRANSACTION ST\r\n" +
              "         where ST.STOCKTRANSACTION_ID = WOST.STOCKTRANSACTION_ID\r\n" +
              "           and ST.TRANSACTIONTYPE_ID in (?, ?))\r\n";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, workOrderLineID);
      stmt.setLong(idx++, 1030L);
      stmt.setLong(idx++, 1031L);
      rs = stmt.executeQuery();

      if (!rs.next())
      {
        // An aggregate always gives one row, so this branch is only a guard; -1 is kept as the "no
        // correction" value.
        return -1;
      }

      return rs.getLong(1);
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
      // Errors also come back as -1, the same value as no correction.
      return -1;
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }

}
