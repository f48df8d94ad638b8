package obvatia.dal.garment;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine
{
	@Override
	public ArrayList getLinesToInvoiceForSalesOrder(BusinessUnit invoiceBU, Customer customer, 
	                                                ArrayList arDeliveryNoteIDs, 
	                                                boolean loadWOLE) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList arWol = new ArrayList<>();

		try
		{
			String sqlIn = "";
			StringBuilder sb = new StringBuilder(sqlIn);

			// Packing note IDs are written as literals into an IN list, with a comma after every
			// entry but the last, e.g. " AND PN.PACKINGNOTE_ID IN (4, 7) ". A null or empty list
			// adds no filter, and then all qualifying packing notes of the customer are used. Each
			// element must be a Long, or the cast fails.
			if (arDeliveryNoteIDs != null && arDeliveryNoteIDs.size() > 0)
			{
				ABSUtil.concatenateStringsToStringBuilder(sb,
				                                          new String[] {" AND PN.PACKINGNOTE_ID IN ("});

				for (int i = 0; i < arDeliveryNoteIDs.size(); i++)
					ABSUtil.concatenateStringsToStringBuilder(sb,
					                                          new String[] {(((Long) arDeliveryNoteIDs.get(i)).longValue()) +
					                                                                        (i == arDeliveryNoteIDs.size() - 1 ?
								                                                                        "" :
								                                                                         ", ")});

				ABSUtil.concatenateStringsToStringBuilder(sb, new String[] {") "});
			}

			sqlIn = sb.toString();
			// Lines of partially invoiceable work orders (ALLOWPARTIALINVOICING = 'Y') are
			// selected here: every uninvoiced sales history row on a packing note with the given
			// status. Column order must match the idx reads below; column 16 is
			// WO.BUSINESSUNIT_ID.
			String sqlStatement = "SELECT WOL.WORKORDERLINE_ID," + "\n" + 
			                             "               WOL.PRODUCT_LINK_ID," +
			                             "\n" +
			             "               WOL.SIZEDEFINITION_LINK_ID," + "\n" +
			             "               WOL.FINISHINGMETHOD_ID," + "\n" +
			             "               WOL.DISCOUNTPERCENTAGE," + "\n" +
			             "               WOL.SALESPRICE," + "\n" +
			                             "               WO.WORKORDER_ID," +
			                             "\n" +
			             "               WO.COMPLETIONDATE," + "\n" +
			             "               WO.ORIGIN," + "\n" +
			             "               WO.DISTRIBUTIONPOINT_LINK_ID," + "\n" +
			             "               (SELECT DP.COSTCENTER_ID" + "\n" +
			             "                  FROM DISTRIBUTIONPOINT DP" + "\n" +
			             "                 WHERE DP.DISTRIBUTIONPOINT_ID = WO.DISTRIBUTIONPOINT_LINK_ID)," +
			             "\n" +
			                             "               WO.WORKORDERNUMBER," +
			                             "\n" +
			             "               WO.BUSINESSUNIT_ID," + "\n" +
			             "               WO.DISCOUNTPERCENTAGE," + "\n" +
			             "               WO.DELIVERYTERM_ID," + "\n" +
			             "               WO.THEORETICALWEIGHT, WO.TRANSPORTCOSTS, " +
			                             "               GSH.GARMENTSALESHISTORY_ID," +
			                             "\n" +
			                             "               GSH.QUANTITY" + "\n" +
			                             "          FROM GARMENTSALESHISTORY GSH," +
			                             "\n" +
			                             "               WORKORDER           WO," +
			                             "\n" +
			                             "               PACKINGNOTELINE     PNL," +
			                             "\n" +
			                             "               PACKINGNOTE         PN," +
			                             "\n" +
			                             "               WORKORDERLINE       WOL" +
			                             "\n" +
			                             "         WHERE GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID" + "\n" +
			                             "           AND WO.WORKORDER_ID = WOL.WORKORDER_ID" + "\n" +
			                             "           AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID" + "\n" +
			                             "           AND PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID" + "\n" +
			                             "           AND PN.STATUS_ID = ? " + "\n" +
			                             "           AND NVL(GSH.INVOICEHEADER_ID, 0) = 0" +
			                             "\n" +
			                             "           AND NVL(PNL.INVOICEHEADER_ID, 0) = 0" +
			                             "\n" +
			        "           AND WO.CUSTOMER_LINK_ID = ? " + "\n" +
			            (invoiceBU != null ?
							"           AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR" +
			             "\n" + "               WO.INTERNALPROCESSINGBU_ID = ?) " +
			             "\n" :
							"") + "           AND WO.ALLOWPARTIALINVOICING = \'Y\'" + "\n" +
			                             sqlIn +
			                             "         ORDER BY 1, 16" + "\n" +
			                             "           FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";

			// The number of parameters depends on invoiceBU. The order is: packing note status,
			// customer, then three times the business unit only when invoiceBU is given. The SQL
			// must keep the same order.
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;

			stmt.setLong(index++,
			             AppServer.getInstance()
			                      .getStatusID("PN", "30", getSession().getLocale()));
			stmt.setLong(index++, customer.getID());

			if (invoiceBU != null)
			{
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
				stmt.setLong(index++, invoiceBU.getID());
			} 
			
				// The FOR UPDATE clause locks the selected sales history rows until the current
				// transaction ends, so other invoicing runs over the same rows wait.
				rs = stmt.executeQuery();

				int billedQty = 0;
				long prevWolID = -1;
				WorkOrderLine wol = null;

				while (rs.next())
				{
					int idx = 1;
					long wolID = rs.getLong(idx++);

					// Rows arrive ordered by WORKORDERLINE_ID first, so all sales history rows of
					// one line are consecutive. A new WorkOrderLine is made only when the ID
					// changes; the following rows add to the same object.
					if (wolID != prevWolID)
						wol = new WorkOrderLine(wolID);

					wol.setProduct(new Product(rs.getLong(idx++)));
					wol.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
					wol.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
					wol.setDiscount(rs.getDouble(idx++));
					wol.setSalesPrice(rs.getDouble(idx++));
					wol.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
					wol.getWorkOrder().setCompletionDate(rs.getDate(idx++));

					int origin = rs.getInt(idx++);

					wol.getWorkOrder().setOrigin(origin);
					wol.getWorkOrder()
					   .setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
					wol.getWorkOrder()
					   .getDistributionPoint()
					   .setCostCenter(new CostCenter(rs.getLong(idx++)));

					wol.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
					// Customer and invoice business unit are taken from the arguments, not from
					// the row. invoiceBU may be null here.
					wol.getWorkOrder().setCustomer(customer);
					wol.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
					wol.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
					wol.getWorkOrder().setDiscountPercentage(rs.getDouble(idx++));
					wol.getWorkOrder().setDeliveryTerms(new DeliveryTerm(rs.getLong(idx++)));

					double weight = rs.getDouble(idx++);

					// wasNull must be checked right after the getDouble for the same column,
					// because getDouble returns 0 for SQL NULL. -999.0 marks a missing theoretical
					// weight, so a real 0 stays distinct.
					if (!rs.wasNull())
						wol.getWorkOrder().setTheoreticalWeight(weight);
					else
						wol.getWorkOrder().setTheoreticalWeight(-999.0);

					double transportCost = rs.getDouble(idx++);

					// -999.0 marks a missing transport cost, the same way as the weight.
					if (!rs.wasNull())
						wol.getWorkOrder().setTransportCosts(transportCost);
					else
						wol.getWorkOrder().setTransportCosts(-999.0);

					long gshID = rs.getLong(idx++);

					wol.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));

					int gshQty = rs.getInt(idx++);

					// Quantities of consecutive rows for one line are summed. Example: three rows
					// for line 42 with quantities 5, 3 and 2 leave billedQty at 10 on the shared
					// object. Any reordering of the SQL that splits a line's rows would reset the
					// sum.
					if (prevWolID == wolID)
						billedQty += gshQty;
					else
						billedQty = gshQty;

					// Origin 6 puts the summed quantity in QuantityFilled; every other origin puts
					// it in QuantityReturned.
					if (origin == 6)
						wol.setQuantityFilled(billedQty);
					else
						wol.setQuantityReturned(billedQty);

					// Emblems are cleared on every row. They are loaded only by the emblem query
					// when loadWOLE is true.
					wol.setAllEmblems(null);
					prevWolID = wolID;

					// The same object is seen once per sales history row, so contains() keeps it
					// from being added more than once. Equality is decided by WorkOrderLine, so a
					// matching line from the second query may also not be added.
					if (!arWol.contains(wol))
						arWol.add(wol);
				} 
				
			// The first statement is closed before stmt and rs are reassigned, since the finally
			// block closes only the last pair.
			rs.close();
			stmt.close();

			String sqlIn1 = "";
			StringBuilder sb1 = new StringBuilder(sqlIn1);

			// This builds the same ID list as above, but filters on PNL because the second query
			// does not join PACKINGNOTE in its FROM clause.
			if (arDeliveryNoteIDs != null && arDeliveryNoteIDs.size() > 0)
			{
				ABSUtil.concatenateStringsToStringBuilder(sb1,
				                                          new String[] {" AND PNL.PACKINGNOTE_ID IN ("});

				for (int i = 0; i < arDeliveryNoteIDs.size(); i++)
					ABSUtil.concatenateStringsToStringBuilder(sb1,
					                                          new String[] {(((Long) arDeliveryNoteIDs.get(i)).longValue()) +
					                                                                        (i == arDeliveryNoteIDs.size() - 1 ?
								                                                                        "" :
								                                                                         ", ")});

				ABSUtil.concatenateStringsToStringBuilder(sb1, new String[] {") "});
			}

			sqlIn1 = sb1.toString();
			// Work orders that do not allow partial invoicing are loaded here, and only when the
			// order itself is uninvoiced and has the given status. NOT EXISTS keeps a line only if
			// its packing note has that packing note status, so an order is billed as a whole.
			sqlStatement = "SELECT WOL.WORKORDERLINE_ID, " +
			"\n" +
			                             "                     WOL.PRODUCT_LINK_ID, " +
			                             "\n" +
			             "                     WOL.SIZEDEFINITION_LINK_ID, " +
			             "\n" +
			             "                     WOL.FINISHINGMETHOD_ID, " +
			             "\n" +
			             "                     WOL.DISCOUNTPERCENTAGE, " +
			             "\n" +
			             "                     WOL.SALESPRICE, " + "\n" +
			             "                     WO.WORKORDER_ID, " + "\n" +
			             "                     WO.COMPLETIONDATE, " + "\n" +
			             "                     WO.ORIGIN, " + "\n" +
			             "                     WO.DISTRIBUTIONPOINT_LINK_ID, " +
			             "\n" +
			             "                     (SELECT DP.COSTCENTER_ID " +
			             "\n" +
			             "                        FROM DISTRIBUTIONPOINT DP " +
			             "\n" +
			             "                       WHERE DP.DISTRIBUTIONPOINT_ID = WO.DISTRIBUTIONPOINT_LINK_ID), " +
			             "\n" +
			             "                     WO.WORKORDERNUMBER, " + "\n" +
			             "                     WO.BUSINESSUNIT_ID, " + "\n" +
			             "                     WO.DISCOUNTPERCENTAGE, " +
			             "\n" +
			             "                     WO.DELIVERYTERM_ID," + "\n" +
			                             "                     WO.THEORETICALWEIGHT, WO.TRANSPORTCOSTS, " +
			                             "                     GSH.GARMENTSALESHISTORY_ID, " +
			                             "\n" +
			                             "                     GSH.QUANTITY " + "\n" +
			                             "                FROM GARMENTSALESHISTORY GSH, " +
			                             "\n" +
			                             "                     WORKORDER           WO, " +
			                             "\n" +
			                             "                     PACKINGNOTELINE     PNL, " +
			                             "\n" +
			                             "                     WORKORDERLINE       WOL " +
			                             "\n" +
			                             "               WHERE GSH.WORKORDERLINE_ID = WOL.WORKORDERLINE_ID " +
			                             "\n" +
			                             "                 AND WO.WORKORDER_ID = WOL.WORKORDER_ID " +
			                             "\n" +
			                             "                 AND GSH.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID " +
			                             "\n" +
			                             "                 AND NOT EXISTS " +
			                             "\n" +
			                             "               (SELECT PN.PACKINGNOTE_ID " +
			                             "\n" +
			             "                        FROM PACKINGNOTE PN " +
			             "\n" +
			                             "                       WHERE PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID " +
			                             "\n" +
			                             "                         AND PN.STATUS_ID <> ?) " +
			                             "\n" +
			                             "                 AND NVL(GSH.INVOICEHEADER_ID, 0) = 0 " +
			                             "\n" +
			                             "                 AND NVL(PNL.INVOICEHEADER_ID, 0) = 0 " +
			                             "\n" +
			                             "                 AND NVL(WO.INVOICEHEADER_ID, 0) = 0 " +
			                             "\n" +
			        "                 AND WO.CUSTOMER_LINK_ID = ?  " +
			            "\n" +
			            (invoiceBU != null ?
							"                 AND (WO.INVOICEBUSINESSUNIT_ID = ? OR WO.BUSINESSUNIT_ID = ? OR " +
			             "\n" + "                     WO.INTERNALPROCESSINGBU_ID = ?) " +
			             "\n" :
							"") +
			                             "                 AND WO.STATUS_ID = ?  " +
			                             "\n" +
			                             "                 AND WO.ALLOWPARTIALINVOICING = \'N\' " +
			                             "\n" +
			                             sqlIn1 +
			                             "               ORDER BY 1, 16 " +
			                             "\n" +
			                             "                 FOR UPDATE OF GSH.GARMENTSALESHISTORY_ID";
			stmt = con.prepareStatement(sqlStatement);

			int index1 = 1;

			stmt.setLong(index1++,
			             AppServer.getInstance()
			                      .getStatusID("PN", "30", getSession().getLocale()));
			stmt.setLong(index1++, customer.getID());

			if (invoiceBU != null)
			{
				stmt.setLong(index1++, invoiceBU.getID());
				stmt.setLong(index1++, invoiceBU.getID());
				stmt.setLong(index1++, invoiceBU.getID());
			}

			// The work order status is the last placeholder, after the optional business unit
			// ones, so it has to be bound last.
			stmt.setLong(index1++,
			             AppServer.getInstance()
			                      .getStatusID("WO", "30", getSession().getLocale()));
			rs = stmt.executeQuery();

			int billedQty1 = 0;
			long prevWolID1 = -1;
			WorkOrderLine wol1 = null;

			while (rs.next())
			{
				int idx = 1;
				long wolID = rs.getLong(idx++);

				if (wolID != prevWolID1)
					wol1 = new WorkOrderLine(wolID);

				wol1.setProduct(new Product(rs.getLong(idx++)));
				wol1.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
				wol1.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
				wol1.setDiscount(rs.getDouble(idx++));
				wol1.setSalesPrice(rs.getDouble(idx++));
				wol1.setWorkOrder(new WorkOrder(rs.getLong(idx++)));
				wol1.getWorkOrder().setCompletionDate(rs.getDate(idx++));

				int origin = rs.getInt(idx++);

				wol1.getWorkOrder().setOrigin(origin);
				wol1.getWorkOrder()
				    .setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
				wol1.getWorkOrder()
				    .getDistributionPoint()
				    .setCostCenter(new CostCenter(rs.getLong(idx++)));

				wol1.getWorkOrder().setWorkOrderNumber(rs.getLong(idx++));
				wol1.getWorkOrder().setCustomer(customer);
				wol1.getWorkOrder().setInvoiceBusinessUnit(invoiceBU);
				wol1.getWorkOrder().setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
				wol1.getWorkOrder().setDiscountPercentage(rs.getDouble(idx++));
				wol1.getWorkOrder().setDeliveryTerms(new DeliveryTerm(rs.getLong(idx++)));

				double weight = rs.getDouble(idx++);

				if (!rs.wasNull())
					wol1.getWorkOrder().setTheoreticalWeight(weight);
				else
					wol1.getWorkOrder().setTheoreticalWeight(-999.0);

				double transportCost = rs.getDouble(idx++);

				if (!rs.wasNull())
					wol1.getWorkOrder().setTransportCosts(transportCost);
				else
					wol1.getWorkOrder().setTransportCosts(-999.0);

				long gshID = rs.getLong(idx++);

				wol1.getGarmentSalesHistoryIDs().add(Long.valueOf(gshID));

				int gshQty = rs.getInt(idx++);

				if (prevWolID1 == wolID)
					billedQty1 += gshQty;
				else
					billedQty1 = gshQty;

				if (origin == 6)
					wol1.setQuantityFilled(billedQty1);
				else
					wol1.setQuantityReturned(billedQty1);

				wol1.setAllEmblems(null);
				prevWolID1 = wolID;

				if (!arWol.contains(wol1))
					arWol.add(wol1);
			}

			// With loadWOLE set, the collected lines are handed to the emblem loader along with
			// the same filters, and its result is returned instead of arWol.
			if (loadWOLE == false)
				return arWol;
			else
				return getLinesWithEmblemsAttachedToInvoiceForSalesOrder(invoiceBU,
				                                                         customer,
				                                                         arDeliveryNoteIDs,
				                                                         arWol);
		}
		catch (Exception e)
		{
			// Any exception, including one while building the SQL, is passed to the handler. If
			// the handler returns, the method ends with null rather than a partial list.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return null;
	}

}
