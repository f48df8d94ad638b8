package obvatia.dal.garment;

import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine  {


    /**
     * Returns the Work order line objects in the result set
     * @param rs result set positioned before the first work order line
     * @return list of work order lines
     * @throws java.sql.SQLException
     */
    private ArrayList getWOLinesFromRS(ResultSet rs,
                                       Customer customer,
                                       BusinessUnit invoiceBU,
                                       boolean loadExtended,
                                       boolean loadWOLE) throws SQLException, ServerArchipelException {
        // The fetch size only sets the list's starting capacity. The list still grows with every
        // row read.
        ArrayList al = new ArrayList(rs.getFetchSize());
        WorkOrderLine wol;
        long id;
        ArrayList allEmblems = null;
        while (rs.next()) {
            // Column positions are fixed: id, product, size, finishing method, quantity filled,
            // price, work order, distribution point, cost center, origin, completion date, work
            // order number, quantity returned (13) and remark (14). The select list must keep this
            // order.
            wol = new WorkOrderLine(rs.getLong(1));
            wol.setProduct(new Product(rs.getLong(2)));
            wol.setSizeDefinition(new SizeDefinition(rs.getLong(3)));
            wol.setFinishingMethod(new FinishingMethod(rs.getLong(4)));
            wol.setQuantityFilled(rs.getInt(5));
            wol.setSalesPrice(rs.getDouble(6));
            wol.setWorkOrder(new WorkOrder(rs.getLong(7)));
            wol.getWorkOrder().setDistributionPoint(new DistributionPoint(rs.getLong(8)));
            wol.getWorkOrder().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(9)));
            wol.getWorkOrder().setOrigin(rs.getInt(10));
            wol.getWorkOrder().setCompletionDate(rs.getDate(11));
            wol.getWorkOrder().setWorkOrderNumber(rs.getLong(12));
            // Every line in the result shares the same customer and invoice business unit
            // instances passed in by the caller.
            wol.getWorkOrder().setCustomer(customer);
            wol.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
            wol.getWorkOrder().setRemark(rs.getString(14));
            wol.setQuantityReturned(rs.getInt(13));

            int index = 15;
            if (loadExtended) {
                // Route control, mounting order and processing stock room are set only when their
                // column is not NULL. Otherwise the work order keeps no reference at all.
                id = rs.getLong(15); //RC
                if (!rs.wasNull()) //if something was read from the db
                    wol.getWorkOrder().setRouteControl(new RouteControl(id));
                id = rs.getLong(16); //mounting order
                if (!rs.wasNull()) //if something was read from the db
                    wol.getWorkOrder().setMountingOrder(new WorkOrder(id));
                //add the processing stock room
                id = rs.getLong(17);
                if (!rs.wasNull())
                    wol.getWorkOrder().setProcessingStockRoom(new StockRoom(id));
                //add the quality grade
                wol.setRequestedGrade(new QualityGrade(rs.getLong(18)));
                // Only "Y" in any case counts as true. Every other value gives false.
                wol.setCodeUniquely(rs.getString(19).equalsIgnoreCase("Y"));
                wol.setReasonCode(new ReasonCode(rs.getLong(20)));
                wol.getWorkOrder().setNeededDate(rs.getDate(21));
                wol.getWorkOrder().setDriverSales(rs.getString(22).equalsIgnoreCase("Y"));
                // Any exception while reading columns 23 and 24 is discarded here. The line then
                // keeps whatever picked flag and deliver-from value it already had, and the loop
                // goes on with the next columns.
                try {
                    wol.getWorkOrder().setWorkOrderPicked(
                        "Y".equalsIgnoreCase(
                        rs.getString(23)));
                    wol.getProduct().setDeliverFromOnPickListRSCSN(rs.getInt(24));
                } catch (Exception e) {
                }
                index = 25;
            }
            // index is 15 when the extended columns were skipped and 25 when they were read. So
            // discount and business unit come from columns 15 and 16 in the short layout, or 25
            // and 26 in the extended one. The query must match the loadExtended flag.
            wol.setDiscount(rs.getDouble(index++));

            wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
            // Each result row adds exactly one emblem, built from the four columns that follow the
            // business unit. Several emblems per line therefore only build up if the same
            // WorkOrderLine object were reused across rows. Here a new one is created for each
            // row.
            if (loadWOLE) {
                allEmblems = wol.getAllEmblems();
                if (allEmblems == null)
                   allEmblems = new ArrayList();
                // The emblem is built with id -1 and is not read from any id column. Only product,
                // size, quantity issued and price come from the row.
                WorkOrderLineEmblem wole = new WorkOrderLineEmblem(-1L);
                // A NULL emblem product or size is stored as an explicit null rather than as an
                // object with id 0.
                id = rs.getLong(index++); //emblem product id
                if (!rs.wasNull()) //if something was read from the db
                    wole.setProduct(new Product(id));
                else
                    wole.setProduct(null);
                id = rs.getLong(index++); //emblem size definition id
                if (!rs.wasNull()) //if something was read from the db
                    wole.setSizeDefinition(new SizeDefinition(id));
                else
                    wole.setSizeDefinition(null);
                wole.setQtyIssued(rs.getInt(index++));
                wole.setSalesPrice(rs.getDouble((index++)));
                allEmblems.add(wole);
                wol.setAllEmblems(allEmblems);
            }
            al.add(wol);
        }
        return al;
    }

   /**
    * This method gets MIN(PRIORITY) from WORKORDERLINERESERVATION/STOCKRESERVATIONPERGRADE/QUALITYGRADE
    * For a given id of the work order line.
    * @param workOrderLineID id of the work order line
    * @return the min. priority of the quality grade as int
    * @throws ServerArchipelException
    */
    @Override
    public int getHighestPriorityReserved(long workOrderLineID) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;
        try {
            sqlStatement = "select min(QG.PRIORITY) "
                    + "from WORKORDERLINERESERVATION WOLR, STOCKRESERVATIONPERGRADE SRG, QUALITYGRADE QG "
                    + "where WOLR.WORKORDERLINE_ID = ? and WOLR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID and SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workOrderLineID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                // An aggregate without GROUP BY always returns one row. When the line has no
                // reservations, MIN is NULL and getInt yields 0, so the else branch is reached
                // only if the driver returns no row.
                return rs.getInt(1);
            } else {
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Reached only after the handler returns from an exception, so callers get 0 in that case
        // as well.
        return 0;
    }

   /**
    * @param woNumber work order number
    * @param productCode code of the product
    * @param sizeCode code of the size
    * @param modifCode code of the modification
    * @param reasonCode code of the reason code
    * @param slaDeliveryDate new date of the SLA delivery
    * @param expectedCompletedDate new expected date, left unchanged when null
    * @return number of updated rows
    * @throws ServerArchipelException
    */
    @Override
    public int updateWorkOrderLineFromAxapta(long woNumber, String productCode,
            String sizeCode, String modifCode, String reasonCode, java.sql.Date slaDeliveryDate, java.sql.Date expectedCompletedDate)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = "";
        int rows = 0;
        try {
            // A modification code of "" or "0" means the line is matched without a modification.
            // Any other code selects the line through its modification with sequence number 3.
            // Exactly one of the two statements is built.
            if (!modifCode.equals("") && !modifCode.equals("0")) {
                sqlStatement = "update workorderline set workorderline.sladeliverydate = ?, "
                        + (expectedCompletedDate!=null?"workorderline.expecteddate = ?, ":"")
                        + "     systemuser_id = ?, timestamp = ? where workorderline_id in (select wol.workorderline_id"
                        + "                            from workorder wo, workorderline wol, workorderlinemodification wolm,"
                        + "                                  product p, sizedefinition s, modification m, reasoncode r"
                        + "                            where wo.workorder_id = wol.workorder_id and"
                        + "                            \t\t\twol.workorderline_id = wolm.workorderline_id and"
                        + "                            \t\t\twol.product_link_id = p.product_id and"
                        + "                            \t\t\twol.sizedefinition_link_id = s.sizedefinition_id and"
                        + "                            \t\t\twolm.modification_id = m.modification_id and"
                        + "                            \t\t\twol.reasoncode_id = r.reasoncode_id and"
                        + "                            \t\t\two.workordernumber = ? and"
                        + "                            \t\t\tp.code = ? and"
                        + "                            \t\t\ts.code = ? and"
                        + "                            \t\t\tr.code = ? and"
                        + "                            \t\t\tm.code = ? and"
                        + "                            \t\t\twolm.sequencenumber = 3)";
            }
            // This matches lines that have no modification at all, or none with sequence number 3.
            // Lines carrying a sequence-3 modification are left to the other statement.
            if (modifCode.equals("") || modifCode.equals("0")) {
                sqlStatement = "update workorderline set workorderline.sladeliverydate = ?, "
                        + (expectedCompletedDate!=null?"workorderline.expecteddate = ?, ":"")
                        + "     systemuser_id = ?, timestamp = ? where workorderline_id in (select wol.workorderline_id"
                        + "                            from workorder wo, workorderline wol,"
                        + "                             \t\t\tproduct p, sizedefinition s, reasoncode r"
                        + "                            where wo.workorder_id = wol.workorder_id and"
                        + "                            \t\t\twol.product_link_id = p.product_id and"
                        + "                            \t\t\twol.sizedefinition_link_id = s.sizedefinition_id and"
                        + "                            \t\t\twol.reasoncode_id = r.reasoncode_id and"
                        + "                            \t\t\two.workordernumber = ? and"
                        + "                            \t\t\tp.code = ? and"
                        + "                            \t\t\ts.code = ? and"
                        + "                            \t\t\tr.code = ? and"
                        + "                            \t\t\t(not exists (select wolm.workorderline_id from workorderlinemodification wolm"
                        + "                            \t\t\t              where wolm.workorderline_id = wol.workorderline_id) or"
                        + "                            \t\t\t not exists (select wolm.workorderline_id from workorderlinemodification wolm"
                        + "                            \t\t\t              where wolm.workorderline_id = wol.workorderline_id and"
                        + "                            \t\t\t                    wolm.sequencenumber = 3) ) )";
            }

            stmt = con.prepareStatement(sqlStatement);
            // The bind order must mirror the SQL text: SLA date, then the expected date only when
            // it is non-null, then user, timestamp, work order number, product, size and reason.
            // The modification code comes last and only for the first statement.
            int i = 1;
            stmt.setDate(i++, slaDeliveryDate);
            if(expectedCompletedDate != null)
               stmt.setDate(i++, expectedCompletedDate);
            stmt.setLong(i++, getSession().getSysUserProfile().getID());
            stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(i++, woNumber);
            stmt.setString(i++, productCode);
            stmt.setString(i++, sizeCode);
            stmt.setString(i++, reasonCode);
            if (!modifCode.equals("") && !modifCode.equals("0")) {
                stmt.setString(i++, modifCode);
            }
            rows = stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e1) {
                ExceptionHandlerServer.handle(e1);
            }
        }
        // Stays 0 when the update fails and the handler returns.
        return rows;
    }

    /**
     * Get Work Order line with the RentalQuantityAdjustmentID field filled
     * @param workOrderID
     * @param rentalQuantityAdjustmentID
     * @return Work Order Line with RentalQuantityAdjustmentID field filled
     * @throws ServerArchipelException
     */
    @Override
    public WorkOrderLine getWorkOrderLineForRentalQuantityAdjustment(
            long workOrderID, long rentalQuantityAdjustmentID)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement;
        WorkOrderLine wol = null;
        try {
            sqlStatement = "select wol.workorderline_id, "
                    + "wol.quantitymounted, "
                    + "wol.quantityordered, "
                    + "wol.quantityfirstdelivery, "
                    + "p.product_id, "
                    + "p.percentagefirstdelivery "
                    + "from workorderline wol, product p "
                    + "where wol.product_link_id=p.product_id and "
                    + "\t\t\t wol.workorder_id = ?       and "
                    + "wol.rentalqtyadjustment_id = ? ";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, workOrderID);
            stmt.setLong(idx++, rentalQuantityAdjustmentID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                idx = 1;
                // Only the first matching row is used. The result is null when no line carries
                // this adjustment id or the query fails.
                wol = new WorkOrderLine(rs.getLong(idx++));
                wol.setQtyMounted(rs.getInt(idx++));
                wol.setQuantityOrdered(rs.getInt(idx++));
                wol.setQtyFirstDelivery(rs.getInt(idx++));
                wol.setProduct(new Product(rs.getLong(idx++)));
                wol.getProduct().setPercentageFirstDelivery(rs.getInt(idx++));
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return wol;
    }

   /**
    * Returns true if the work order line is sold automatically for the customer
    * or if the reason code corresponds to a sales item
    * @param reasonCodeID id of the reason code for this item
    * @param wolID id of the work order line for this item
    * @return boolean
    * @throws ServerArchipelException
    */
   @Override
   public boolean isSales(long reasonCodeID, long wolID) throws ServerArchipelException{
      final Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String sqlStatement = null;
      boolean resultOk = false;
      // The same date is bound to both bounds, so a price list row is active when dateactive <=
      // today <= dateinactive, inclusive on both ends.
      java.sql.Date today = new java.sql.Date(System.currentTimeMillis());

      try {
            sqlStatement = " select plpc.automaticsales "
               + "  from productlistpercustomer plpc , workorderline wol   , "
               + "  workorder wo, sizedefinition sd "
               + "  where plpc.product_id = wol.product_link_id and "
               + " (sd.sizedefinition_id = wol.sizedefinition_link_id or sd.code='*' ) and "
               + "  plpc.finishingmethod_id = wol.finishingmethod_id and "
               + " plpc.sizedefinition_id=sd.sizedefinition_id and "
               + "  wol.workorder_id = wo.workorder_id and wo.customer_link_id = plpc.customer_id and plpc.dateactive <= ? and plpc.dateinactive >= ? and "
               + "  plpc.automaticsales = 'Y' and wol.workorderline_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setDate(1, today);
            stmt.setDate(2, today);
            stmt.setLong(3, wolID);

            rs = stmt.executeQuery();
         if (rs.next()){
            // The query already filters on automaticsales = 'Y', so any returned row makes this
            // true.
            resultOk = rs.getString(1) != null && rs.getString(1).equals("Y");
         }

         //if not yet ok, check by using the inventory trigger code 9 in ReasonCode table
         if (!resultOk) {
             //close the result set and the statement to reuse
            DbUtils.close(rs, stmt);

            stmt = con.prepareStatement(" select rc.inventorytrigger from reasoncode rc where rc.reasoncode_id = ? ");
            stmt.setLong(1, reasonCodeID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                resultOk = rs.getInt(1) == 9;
            }
         }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
         // Any failure in either query is reported through the handler and the line is treated as
         // not a sale.
         return false;
      } finally {
         DbUtils.close(rs, stmt);
      }
      return resultOk;
   }


   /**
    * Updates the sales price and the discount of the given work order line
    * @param wol the work order line to be modified
    * @throws ServerArchipelException
    */
   @Override
   public void updatePriceAndDiscount(WorkOrderLine wol) throws ServerArchipelException{
      // The update has no effect when the id matches no row. Any failure is passed to the handler
      // and nothing is returned to the caller.
      final Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      String sqlStatement;

      try {
         sqlStatement = " UPDATE WORKORDERLINE SET "
             + " SALESPRICE = ?, "
             + " DISCOUNTPERCENTAGE= ?, "
             + " WORKORDERLINE.TIMESTAMP = ?, "
             + " WORKORDERLINE.SYSTEMUSER_ID = ? "
             + " WHERE WORKORDERLINE.WORKORDERLINE_ID = ?";
         stmt = con.prepareStatement(sqlStatement);
         stmt.setDouble(1, wol.getSalesPrice());
         stmt.setDouble(2, wol.getDiscount());
         stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
         stmt.setLong(4, getSession().getSysUserProfile().getID());
         stmt.setLong(5, wol.getID());
         stmt.execute();
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         try {
            DbUtils.close(stmt);
         } catch (Exception e1) {
            ExceptionHandlerServer.handle(e1);
         }
      }
   }

   /**
    * @param wolID
    * @return int for the origin of the parent work order, -1 if not found
    * @throws  ServerArchipelException
    */
  @Override
  public int getParentOrigin(long wolID) throws ServerArchipelException{
      final Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String sqlStatement = null;
      // Stays -1 when the line does not exist or the query fails.
      int origin = -1;

      try {
            sqlStatement = " select wo.origin " +
                           "  from workorderline wol, workorder wo " +
                           "  where wol.workorder_id = wo.workorder_id " +
                           "  and wol.workorderline_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wolID);
            rs = stmt.executeQuery();
         if (rs.next()){
            origin = rs.getInt(1);
         }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return origin;
   }

   /**
    * Returns the work order lines linked to the given pick list line through PICKLISTLINEORIGIN,
    * each filled only with id, first-delivery quantity, reason code, work order with origin,
    * ordered and cancelled quantity. The list is empty when nothing matches or the query fails.
    */
   @Override
   public ArrayList getWorkOrderLinesForMountingOrder(long pickListLineID) throws ServerArchipelException{
      final Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String sqlStatement = null;
      ArrayList result = new ArrayList();

      try {
         // The origin type stored on the pick list origin row must equal the work order's origin.
         // Rows are sorted by quantity still to pick (QTYTOPICK - QTYPICKED), largest first.
         sqlStatement = " SELECT WOL.WORKORDERLINE_ID, WOL.QUANTITYFIRSTDELIVERY, WOL.REASONCODE_ID, WO.WORKORDER_ID,  " +
                        "\t\t\t\tWO.ORIGIN, WOL.QUANTITYORDERED, WOL.QUANTITYCANCELLED " +
                        " FROM PICKLISTLINEORIGIN PLO, WORKORDERLINE WOL, WORKORDER WO , PICKLISTLINE PL, PICKLIST P " +
                        " WHERE PLO.PICKLISTLINE_ID = ? " +
                        "        AND PLO.BASELINETABLE = ? " +
                        "        AND PLO.BASELINETABLE_LINK_ID = WOL.WORKORDERLINE_ID " +
                        "        AND PL.PICKLISTLINE_ID = PLO.PICKLISTLINE_ID " +
                        "        AND PL.PICKLIST_ID = P.PICKLIST_ID " +
                        "        AND PLO.BASELINETYPE = WO.ORIGIN " +
                        "        AND WO.ORIGIN IN( 10, 6 )   " +
                        "\t\t\tAND P.ORIGIN =  2 " +
                        "       AND WO.WORKORDER_ID = WOL.WORKORDER_ID " +
                        " ORDER BY (PLO.QTYTOPICK - PLO.QTYPICKED) DESC";
         stmt = con.prepareStatement(sqlStatement);
         int idx = 1;
         stmt.setLong(idx++, pickListLineID);
         // The base line table name is bound as a parameter and compared as text, so it must match
         // the stored value exactly.
         stmt.setString(idx++, "WORKORDERLINE");
         rs = stmt.executeQuery();

         WorkOrderLine wol = null;
         while (rs.next()) {
             wol = new WorkOrderLine();
             int index = 1;
             wol.setID(rs.getLong(index++));
             wol.setQtyFirstDelivery(rs.getInt(index++));
             wol.setReasonCode(new ReasonCode(rs.getLong(index++)));
             wol.setWorkOrder(new WorkOrder(rs.getLong(index++)));
             wol.getWorkOrder().setOrigin(rs.getInt(index++));
             wol.setQuantityOrdered(rs.getInt(index++));
             wol.setQuantityCancelled(rs.getInt(index++));
             result.add(wol);
         }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
      return result;
   }


   @Override
   public ArrayList getWOLsForRegisterStockMovements(long woID) throws ServerArchipelException{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		String sqlStatement;

		try {
                        // The truck is joined with a left outer join, so a route control without a
                        // matching truck still returns its lines, with a NULL stock room location.
                        // A line yields one row per pick list origin row of base line type 10.
                        sqlStatement = "select t.stockroomlocation_id, " +
                                                 "       pl.stockreservationpergrade_id, " + //reservation.id
                                                 "       wol.workorderline_id, " +
                                                 "       wol.quantityfirstdelivery, " +
                                                 "       wol.reasoncode_id, " +
                                                 "       wol.codeuniquely, "+
   												 "\t\t\t\twol.salesitem,"+
   												 "\t\t\t\twol.quantitymounted"+
                                                 "   from workorder wo, workorderline wol, picklistlineorigin po, picklistline pl, route r, routecontrol rc " +
												 "  left outer join truck t on t.code = rc.truckcode "+
												 "                         and t.plant_id = rc.plant_id"+
                                                 "  where wo.workorder_id = ?"+
                                                 "    and wol.workorder_id = wo.workorder_id"+
                                                 "    and rc.routecontrol_id = wo.routecontrol_id" +
                                                 "    and r.route_id = rc.route_id"+
                                                 "    and po.baselinetype = 10"+
                                                 "   and po.baselinetable_link_id=wol.workorderline_id"+
                                                 "    and po.baselinetable='WORKORDERLINE'" +
                                                 "    and pl.picklistline_id = po.picklistline_id ";


			stmt = con.prepareStatement(sqlStatement);
                   int idx = 1;
                   stmt.setLong(idx++, woID);

                   rs = stmt.executeQuery();

            WorkOrderLine wol = null;
            while (rs.next()) {
               wol = new WorkOrderLine();
               int index = 1;
               // With no truck location the size definition is left unset, and callers see no
               // location.
               long locID = rs.getLong(index++);
               if (!rs.wasNull())
                  wol.setSizeDefinition(new SizeDefinition(locID)); // stock room location id carried in the size definition

               // The pick list line's stock reservation id is carried in the finishing method's
               // id.
               wol.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
               wol.setID(rs.getLong(index++));
               wol.setQtyFirstDelivery(rs.getInt(index++));
               wol.setReasonCode(new ReasonCode(rs.getLong(index++)));
               // codeuniquely and salesitem count as true only for "Y" in any case.
               wol.setCodeUniquely(rs.getString(index++).equalsIgnoreCase("Y"));
               wol.setSalesItem(rs.getString(index++).equalsIgnoreCase("Y"));
    		   wol.setQtyMounted(rs.getInt(index++));

               result.add(wol);
            }
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      } finally {
         DbUtils.close(rs, stmt);
      }
		return result;
	}
}
