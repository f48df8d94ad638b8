package obvatia.dal.delivery;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDDeliveryVariations extends PersistenceDelegate<DeliveryVariations> implements IPDDeliveryVariations {

  /**
   * Returns the IDs (as Long) of delivery variations matching the filters and locks the selected
   * rows FOR UPDATE within the current transaction. A -1 for a distribution point or customer
   * bound means that side is unbounded. A status, quantity or type value other than 1 or 2 adds no
   * filter for that field.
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
              // The optional business-unit joins and conditions come before the date conditions.
              // The bind order further down must follow the same sequence: business-unit IDs
              // first, then the four dates.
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
          if (status == 1) {
            sqlWhere += " AND PROCESSED = 'N' ";
          } else if (status == 2) {
            sqlWhere += " AND PROCESSED = 'Y' ";
          }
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
          // These values are longs concatenated directly into the SQL text rather than bound, so
          // they add no placeholders to the index count.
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


          // The origin flags are OR-ed together inside one parenthesised group, so they widen
          // rather than narrow each other. Flags 1, 9 and 10 all select ORIGIN 1 and differ only
          // by SOILCOUNTSUBTYPE (1, 2 and 3). For example, origin2 and origin9 yield " AND (
          // ORIGIN = 2 OR  (ORIGIN = 1 AND SOILCOUNTSUBTYPE = 2))". With no flag set, no origin
          // filter is added at all.
          if (origin1 || origin2 || origin3 || origin4 || origin5 || origin6 ||
              origin7 || origin8 || origin9 || origin10) {
            sqlWhere += " AND (";
            String additWhere = "";
            if (origin1) {
              additWhere += " (ORIGIN = 1 AND SOILCOUNTSUBTYPE = 1) ";
            }
            if (origin2) {
              // The separator is added only once a term exists, so the group never starts with OR.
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
          sqlStatement += " FOR UPDATE OF A.DELIVERYVARIATIONS_ID ";

          stmt = con.prepareStatement(sqlStatement);
          int idx = 1;
          // Placeholder order is one ID for the data-history filter, then two for the customer
          // filter (default business unit, then the customeractivities subquery), then the
          // delivery and creation date ranges.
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

          // The fetch size only serves as an initial capacity hint; the list grows as needed.
          al = new ArrayList(rs.getFetchSize());
          int i = 0;
          while (rs.next()) {
              long id=rs.getLong(1);
              long departmentNr=rs.getLong(3);
              // The department range is applied in Java, not SQL, and has no -1 sentinel. Both
              // bounds are inclusive, so callers must pass a range covering all departments to
              // disable it. Rows outside the range were still selected by the locking query.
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
            // A null packing note matches rows whose PACKINGNOTE_ID is either null or 0. A packing
            // note that is present adds a placeholder, which the binding below must mirror.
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
            // Each optional reference that is null is matched as null-or-0 without a placeholder.
            // The setLong calls below skip exactly the same ones, so the condition order here and
            // there must stay identical.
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
            if (dv.getReference() == null) {
                sqlStatement += "REFERENCE is null and ";
            } else {
                // References are compared after trimming and lower-casing on both sides, so " AB "
                // matches "ab".
                sqlStatement += "lower(trim(REFERENCE)) = lower(trim(?)) and ";
            }
            sqlStatement += "UPDATERENTQTY = ? and ";
            sqlStatement += "SOILCOUNTSUBTYPE = ? ";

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

  @Override
    public long getDeliveryVariationID(PersistentObject po) throws ServerArchipelException {
        return getDeliveryVariationID(po,-1);
    }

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
     * Finds an already processed ORIGIN 2 row without packing or cause note for dv's key and
     * delivery date. If one exists, dv takes over its ID, user and timestamp, is marked processed
     * and stored under that ID. Without a match nothing is written.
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
              this.store(dv);
            }
        } catch (Exception ex) {
          ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
}
