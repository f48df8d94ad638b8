package obvatia.dal.pwb;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * Database access for client delivery notes.
 */
@Repository
public final class PDClientDeliveryNote extends PersistenceDelegate<ClientDeliveryNote> implements IPDClientDeliveryNote
{

	@Override
	public int getSpecialChargeQty(long specialChargeID, long deliveryNoteID, int clientInvoicedBasedOn) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int count = 0;
		try
		{
			try
			{
				// clientInvoicedBasedOn 0 sums the outgoing scanned and counted quantities. Any
				// other value sums the incoming ones. Both halves of the union select the same
				// expression, so the column stays consistent.
				String sqlStatement = "select " + (clientInvoicedBasedOn == 0 ? "cdnl.qtyscannedout + cdnl.qtycountedout\n" : "cdnl.qtyscannedin + cdnl.qtycountedin\n") + "from clientdeliverynoteline cdnl, clientdeliverynote dn, productgroupcharge pgc, \n" + "product p\n" + "where cdnl.product_link_id = p.product_id\n" + "and p.productgroup_id = pgc.productgroup_id  \n" + "and dn.clientdeliverynote_id = cdnl.clientdeliverinote_id\n" + "and dn.clientdeliverynote_id = ? \n" + "and pgc.specialcharge_id = ? \n" + "union \n" + "select " + (clientInvoicedBasedOn == 0 ? "cdnl.qtyscannedout + cdnl.qtycountedout\n" : "cdnl.qtyscannedin + cdnl.qtycountedin\n") + "from clientdeliverynoteline cdnl, clientdeliverynote dn,productfinishingmethodcharge pfc\n" + "where dn.clientdeliverynote_id = cdnl.clientdeliverinote_id\n" + "and  pfc.product_id = cdnl.product_link_id\n" + "and pfc.finishingmethod_id = cdnl.finishingmethod_id\n" + "and dn.clientdeliverynote_id = ? \n" + "and pfc.specialcharge_id = ? \n";
				stmt = con.prepareStatement(sqlStatement);
				// The four placeholders come in the order note, charge, note, charge. That is one
				// pair for the product group branch and one pair for the finishing method branch.
				int idx = 1;
				stmt.setLong(idx++, deliveryNoteID);
				stmt.setLong(idx++, specialChargeID);
				stmt.setLong(idx++, deliveryNoteID);
				stmt.setLong(idx++, specialChargeID);
				rs = stmt.executeQuery();

				// Each row is one line's quantity from either branch. The result is the total, and
				// it is 0 when nothing matches.
				while (rs.next())
				{
					// add the scanned and counted quantity of the line
					count += rs.getInt(1);
				}
			}
			catch (Exception e)
			{
				// If the handler returns instead of throwing, the method returns whatever was
				// counted before the failure.
				ExceptionHandlerServer.handle(e);
			}
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return count;
	}

	/*
	 * The getInvoiceNumber retrieves the invoiceNumber(s) of a delivery note. If more than one invoiceNumber is linked to the deliveryNote, the invoiceNumbers are separated with ,
	 * @param clientDeliveryNoteID the ID of the clientDeliveryNote
	 * @return String with the invoiceNumber(s)
	 * @throws ServerArchipelException
	 */
	public String getInvoiceNumber(long clientDeliveryNoteID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		/*
		 * The query retrieves the invoices linked via the lines, via the note itself and via printqueue residential items
		 */
		String invoiceNumbers = "";
		try
		{
			// The three union branches find invoices linked through the note's lines, through the
			// note itself and through print queue residential items. Each branch takes the same
			// note ID, so all three placeholders get the same value.
			stmt = con.prepareStatement("select distinct " + "ih.invoicenumber " + "from clientdeliverynoteline cdnl, " + "invoiceline il, " + "invoiceheader ih " + "where cdnl.clientdeliverinote_id = ? " + "and cdnl.invoiceline_id = il.invoiceline_id " + "and il.invoiceheader_id = ih.invoiceheader_id " + "union " + "select " + "ih.invoicenumber " + "from clientdeliverynote cdn, " + "invoiceline il, " + "invoiceheader ih " + "where cdn.clientdeliverynote_id = ? " + "and cdn.invoiceline_id = il.invoiceline_id " + "and il.invoiceheader_id = ih.invoiceheader_id " + "union        \n" + "select ih.invoicenumber  \n" + "from clientdeliverynote cdn, printqueueresidentialitem pri, invoiceheader ih, invoiceline il \n" + "where cdn.clientdeliverynote_id = ? and  \n" + "pri.clientdeliverynote_id = cdn.clientdeliverynote_id and\n" + "il.invoiceline_id = pri.invoiceline_id and  \n" + "il.invoiceheader_id = ih.invoiceheader_id");

			stmt.setLong(1, clientDeliveryNoteID);
			stmt.setLong(2, clientDeliveryNoteID);
			stmt.setLong(3, clientDeliveryNoteID);

			rs = stmt.executeQuery();
			// invoiceNumber is a long
			StringBuilder builder = new StringBuilder(invoiceNumbers);

			// Every number is written with a leading ", ". For two invoices the builder holds ",
			// 1001, 1002".
			while (rs.next())
			{
				ABSUtil.concatenateStringsToStringBuilder(builder, new String[] { ", ", "" + rs.getLong(1) });
			}
			invoiceNumbers = builder.toString();
			rs.close();

			// remove the leading separator (", ")
			if (invoiceNumbers.length() > 2)
			{
				invoiceNumbers = invoiceNumbers.substring(2);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return invoiceNumbers;
	}

	/**
	 * Retrieves the client delivery notes found for a capped consumption client.
	 * @param businessUnitID
	 * @param customerID
	 * @param clientID
	 * @param startDate
	 * @param endDate
	 * @return ArrayList with the clientdeliverynote objects that were found for a capped consumption client, null on error
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getNotInvoicedClientDelNotesForCappedClient(long businessUnitID, long customerID, long clientID, Date startDate, Date endDate, boolean tgForecastGen, boolean printQueResidentialLabel) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = new ArrayList();
		try
		{
			try
			{
				// The placeholders are present only when their fragment is included. The optional
				// business unit comes first, then customer, status, origin, start date, end date
				// and useforinvoicing. The bind sequence below must follow this same order
				// whenever a fragment is added or moved.
				String sqlStatement = " select cdn.clientdeliverynote_id," + "       cdn.client_link_id," + "       cdn.weighingcategory_link_id," + "       cdn.grossweight," + "       cdn.tareweight," + "       cdn.deliverydate," + "       cdn.clientdeliverynotenumber, " + "       cic.clientinvoicecategory_id, cdn.processbusinessunit_id, cdn.packingnote_id " + " from clientdeliverynote cdn," + "       clientresident cr, clientbillinginfo cbi, clientinvoicecategory cic " + " where " + (businessUnitID > 0 ? "(cdn.invoicebusinessunit_id = ? or nvl(cdn.invoicebusinessunit_id, 0) = 0) and " : "") + "   cdn.customer_link_id = ? and " + "   cdn.client_link_id = cbi.client_id and " + "   cbi.clientinvoicecategory_id = cic.clientinvoicecategory_id "
						+ (!tgForecastGen && !printQueResidentialLabel ? " and nvl(cdn.invoiceline_id, 0) = 0 " : "") + "   and cdn.closingdate is not null and cdn.status <> ?" + (printQueResidentialLabel ? "" : " and cdn.weighingcategory_link_id is not null") + "   and (cdn.origin = ? or cdn.deliverydate >= ?) " + "   and cdn.deliverydate <= ? " + "   and cr.client_id = cdn.client_link_id"
						+ (clientID == -1 ? " and ((cic.invoiceto = 0) or " + 
						" (cic.invoiceto = 2 and "
								+ " 	(cr.clientcategory_id = (select cci.clientcategory_id "  
								+  		             " from clientcategoryinventory cci, inventorycategory ic"  + 
								" 		             where cci.clientcategory_id = cr.clientcategory_id "  
								+  		            " and (cci.invoiceto = 1 ) " +     
								" 		            and ic.customer_id = cdn.customer_link_id and ic.useforinvoicing = ? " 
								+  	" and cci.inventorycategory_id = ic.inventorycategory_id) " 
								+ "or exists (select 1 from CLIENTINVOICECATEGORYCHARGE CICC " 
								+ "where CICC.INVOICETO = 0 and CICC.CLIENTINVOICECATEGORY_ID = CBI.CLIENTINVOICECATEGORY_ID)) "
						    + "  ) )" : " and ((cic.invoiceto = 1) or " +
								" (cic.invoiceto = 2      " +
								"and (cr.clientcategory_id = (select cci.clientcategory_id " +  
                " from clientcategoryinventory cci, inventorycategory ic  " +    
                " where cci.clientcategory_id = cr.clientcategory_id " +  
                " and (cci.invoiceto = 0 or  cci.invoiceto = 2) " +    
                "   and ic.customer_id = cdn.customer_link_id and ic.useforinvoicing = ? " +  
                "  and cci.inventorycategory_id = ic.inventorycategory_id) or cr.clientcategory_id is null  ))) " );

				if (clientID != -1)
				{
					sqlStatement += " and cdn.client_link_id = ? ";
					// Column 6 is deliverydate, so a single client's notes come newest first. When
					// clientID is -1 the row order is not defined.
					sqlStatement += " order by 6 desc ";
				}
				if (!tgForecastGen || !printQueResidentialLabel)
				{
					// This locks the selected note rows until the surrounding transaction ends.
					sqlStatement += " for update of cdn.clientdeliverynote_id ";
				}
				stmt = con.prepareStatement(sqlStatement);

				// Each index must match the placeholder order built above. The business unit is
				// bound only when it was added to the SQL, because it appears only for IDs above
				// 0.
				int index = 1;
				if (businessUnitID > 0)
				{
					stmt.setLong(index++, businessUnitID);
				}
				stmt.setLong(index++, customerID);
				stmt.setInt(index++, 1);
				stmt.setInt(index++, 8);
				stmt.setDate(index++, startDate);
				stmt.setDate(index++, endDate);
				// The value bound to useforinvoicing depends on printQueResidentialLabel. The
				// second query below always binds 4.
				stmt.setInt(index++, printQueResidentialLabel?2:4);
				if (clientID != -1)
				{
					stmt.setLong(index++, clientID);
				}
				rs = stmt.executeQuery();

				while (rs.next())
				{
					ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
					cdn.setClient(new Client(rs.getLong(2)));
					cdn.setWeighingCategory(new WeighingCategory(rs.getLong(3)));
					// getLong returns 0 for a null weighing category, so wasNull is the only way
					// to tell a missing category from ID 0.
					if (rs.wasNull())
					{
						cdn.setWeighingCategory(null);
					}
					cdn.setGrossWeight(rs.getDouble(4));
					cdn.setTareWeight(rs.getDouble(5));
					cdn.setDeliveryDate(rs.getDate(6));
					cdn.setNoteNumber(rs.getLong(7));
					// The billing info is keyed by the client ID from column 2, which is the same
					// key used in the clientbillinginfo join.
					cdn.getClient().setBillingInfo(new ClientBillingInfo(rs.getLong(2)));
					cdn.getClient().getBillingInfo().setInvoiceCategory(new ClientInvoiceCategory(rs.getLong(8)));
					cdn.setProcessBU(new BusinessUnit(rs.getLong(9)));
					// A null packing note is kept as null rather than as a PackingNote with ID 0.
					long id = rs.getLong(10);
					if (rs.wasNull())
					{
						cdn.setPackingNote(null);
					}
					else
					{
						cdn.setPackingNote(new PackingNote(id));
					}
					al.add(cdn);
				}
				rs.close();
				stmt.close();

				// This second pass adds notes that have neither an invoice business unit nor a
				// weighing category. The first query already requires a weighing category unless
				// printQueResidentialLabel is set, so this pass runs only when that flag is off.
				if (!printQueResidentialLabel)
				{
					// notes without invoice business unit and without weighing category
					sqlStatement = " select cdn.clientdeliverynote_id, cdn.client_link_id, cdn.weighingcategory_link_id, cdn.grossweight, cdn.tareweight, cdn.deliverydate, cdn.clientdeliverynotenumber, cic.clientinvoicecategory_id, cdn.processbusinessunit_id, cdn.packingnote_id from clientdeliverynote cdn, clientbillinginfo cbi, clientinvoicecategory cic, clientresident cr where nvl(cdn.invoicebusinessunit_id, 0) = 0 and cdn.client_link_id = cbi.client_id and cbi.clientinvoicecategory_id = cic.clientinvoicecategory_id and cdn.customer_link_id = ? and " + (tgForecastGen ? "" : "nvl(cdn.invoiceline_id, 0) = 0 and ") + "cdn.closingdate is not null and cdn.status <> ? and nvl(cdn.weighingcategory_link_id, 0) = 0 and (cdn.origin = ? or cdn.deliverydate >= ?) and cdn.deliverydate <= ? " + "   and cr.client_id = cdn.client_link_id"
							 + (clientID == -1 ? " and ((cic.invoiceto = 0) or " +
												" (cic.invoiceto = 2 and "
														+ " 	(cr.clientcategory_id = (select cci.clientcategory_id"  
														+  		             " from clientcategoryinventory cci, inventorycategory ic" + 
												" 		             where cci.clientcategory_id = cr.clientcategory_id "  
														+  		            " and cci.invoiceto = 1 " +     
												" 		            and ic.customer_id = cdn.customer_link_id and ic.useforinvoicing = ? " 
														+  	" and cci.inventorycategory_id = ic.inventorycategory_id)" 
														+ " or exists (select 1 from CLIENTINVOICECATEGORYCHARGE CICC " 
														+ "where CICC.INVOICETO = 0 and CICC.CLIENTINVOICECATEGORY_ID = CBI.CLIENTINVOICECATEGORY_ID)) "
												    + "  ) )" : " and ((cic.invoiceto = 1) or " +
														"(cic.invoiceto = 2      " +
														"and (cr.clientcategory_id = (select cci.clientcategory_id " +  
                                        " from clientcategoryinventory cci, inventorycategory ic  " +    
                                        " where cci.clientcategory_id = cr.clientcategory_id " +  
                                        " and cci.invoiceto = 0  "+  
                      " and ic.customer_id = cdn.customer_link_id and ic.useforinvoicing = ? " +   
                                       " and cci.inventorycategory_id = ic.inventorycategory_id) or  cr.clientcategory_id is null )))");

					if (clientID != -1)
					{
						sqlStatement += " and cdn.client_link_id = ? ";
					}
					stmt = con.prepareStatement(sqlStatement);
					// There is no business unit placeholder here, so binding starts at customer.
					// The rest follows the same order as the first query.
					index = 1;
					stmt.setLong(index++, customerID);
					stmt.setInt(index++, 1);
					stmt.setInt(index++, 8);
					stmt.setDate(index++, startDate);
					stmt.setDate(index++, endDate);
					stmt.setInt(index++, 4);
					if (clientID != -1)
					{
						stmt.setLong(index++, clientID);
					}
					rs = stmt.executeQuery();

					while (rs.next())
					{
						ClientDeliveryNote cdn = new ClientDeliveryNote(rs.getLong(1));
						cdn.setClient(new Client(rs.getLong(2)));
						// This query keeps only rows with a weighing category of 0 or null, so the
						// category is always null here.
						cdn.setWeighingCategory(null);
						cdn.setGrossWeight(rs.getDouble(4));
						cdn.setTareWeight(rs.getDouble(5));
						cdn.setDeliveryDate(rs.getDate(6));
						cdn.setNoteNumber(rs.getLong(7));
						cdn.getClient().setBillingInfo(new ClientBillingInfo(rs.getLong(2)));
						cdn.getClient().getBillingInfo().setInvoiceCategory(new ClientInvoiceCategory(rs.getLong(8)));
						cdn.setProcessBU(new BusinessUnit(rs.getLong(9)));
						long id = rs.getLong(10);
						if (rs.wasNull())
						{
							cdn.setPackingNote(null);
						}
						else
						{
							cdn.setPackingNote(new PackingNote(id));
						}
						al.add(cdn);
					}
				}
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
				// The caller sees null on failure, as opposed to an empty list when nothing
				// matched.
				return null;

			}
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/* Easy checker to determine whether the sort capacity for a client delivery note is fully used.
	 * @param clientDeliveryNoteID
	 * @param maxSort
	 * @return  boolean
	 * @throws ServerArchipelException
	 */

	@Override
	public boolean exceedsMaxSort(long clientDeliveryNoteID, long finishingMethodID, long maxSort) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int index = 1;
		boolean isFull = true;

		try
		{
			//returns a row when the sorted quantity reaches maxSort
			sqlStatement = "select 1\n" + "  from dual\n" + " where ? <= (select sum(cdnl.qtyscannedin + cdnl.qtycountedin)\n" + "               from clientdeliverynoteline cdnl\n" + "              where cdnl.clientdeliverinote_id = ?\n" + "                and cdnl.finishingmethod_id = ?)";

			stmt = con.prepareStatement(sqlStatement);
			index = 1;

			stmt.setLong(index++, maxSort);
			stmt.setLong(index++, clientDeliveryNoteID);
			stmt.setLong(index++, finishingMethodID);

			rs = stmt.executeQuery();

			if (rs.next())
			{
				isFull = true;
			}
			else
			{
				isFull = false;
			}

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			// On error this reports false, the same answer as "not full".
			return false;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return isFull;
	}

	/* Determines an additional client delivery note of the given note for the finishing method:
	 * the first one whose sorted quantity is below maxSort, otherwise the last one found.
	 * @param clientDeliveryNoteID
	 * @param maxSort
	 * @return  the additional client delivery note, or null if none is found
	 * @throws ServerArchipelException
	 */

	@Override
	public ClientDeliveryNote determineAdditionalClientDeliveryNote(long clientDeliveryNoteID, long finishingMethodID, long maxSort) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int index = 1;
		ClientDeliveryNote note = null;

		try
		{
			//query the sum of qtys of the additional delivery notes
			sqlStatement = "select sum(cdnl.qtyscannedin + cdnl.qtycountedin),\n" + "       cdnl.clientdeliverinote_id\n" + "  from clientdeliverynote cdn, clientdeliverynoteline cdnl\n" + " where cdn.clientdeliverynote_id = cdnl.clientdeliverinote_id\n" + "   and cdn.additionaltonote_id = ?\n" + "   and cdnl.finishingmethod_id = ?\n" + " group by cdnl.clientdeliverinote_id\n";

			stmt = con.prepareStatement(sqlStatement);
			index = 1;

			stmt.setLong(index++, clientDeliveryNoteID);
			stmt.setLong(index++, finishingMethodID);

			rs = stmt.executeQuery();

			long sum = -1;
			long cdnID = -1;
			// The loop keeps the first note whose sum is below maxSort. If none is below, the last
			// row read remains. For example, with maxSort 50 and sums 60 then 40, the second note
			// is chosen.
			while (rs.next())
			{
				sum = rs.getLong(1);
				cdnID = rs.getLong(2);
				if (sum < maxSort)
				{
					break;
				}
			}

			// cdnID stays -1 when no additional note has lines for the finishing method, and then
			// null is returned.
			if (cdnID > 0L)
			{
				note = new ClientDeliveryNote(cdnID);
			}

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return note;
	}

	/* Finds the first client delivery note (the note itself, then its additional notes) whose sort capacity is not fully used yet.
	 * return a map with that clientdeliverynote and its current sorted quantity
	* @param clientDeliveryNoteID
	* @param maxSort
	* @return  the map, or null if no such note is found
	* @throws ServerArchipelException
	*/

	@Override
	public HashMap<ClientDeliveryNote, Long> getNotFullCDN(long clientDeliveryNoteID, long finishingMethodID, long maxSort) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int index = 1;
		HashMap<ClientDeliveryNote, Long> deliveryNotes = null;

		try
		{

			//query the sum of qtys of the note and its additional delivery notes
			sqlStatement = "select note_and_count.sumcount, note_and_count.note_id\n" + "  from (select nvl((select sum(cdnl.qtyscannedin + cdnl.qtycountedin)\n" + "                     from clientdeliverynoteline cdnl\n" + "                    where cdnl.clientdeliverinote_id = ?\n" + "                      and cdnl.finishingmethod_id = ?\n" + "                    group by cdnl.clientdeliverinote_id),\n" + "                   0) sumcount,\n" + "               ? note_id,\n" + "               1 prio\n" + "          from dual\n" + "        union\n" + "        select sum(cdnl.qtyscannedin + cdnl.qtycountedin) sumcount,\n" + "               cdnl.clientdeliverinote_id note_id,\n" + "               2 prio\n" + "          from clientdeliverynote cdn, clientdeliverynoteline cdnl\n" + "         where cdn.clientdeliverynote_id = cdnl.clientdeliverinote_id\n" + "           and cdn.additionaltonote_id = ?\n" + "           and cdnl.finishingmethod_id = ?\n" + "         group by cdnl.clientdeliverinote_id) note_and_count\n" + " where note_and_count.sumcount < ?\n" + " order by prio";

			stmt = con.prepareStatement(sqlStatement);
			index = 1;

			// The six placeholders are, in order: note and method for the note's own sum, note as
			// the returned ID, note and method for the additional notes, then maxSort.
			stmt.setLong(index++, clientDeliveryNoteID);
			stmt.setLong(index++, finishingMethodID);
			stmt.setLong(index++, clientDeliveryNoteID);
			stmt.setLong(index++, clientDeliveryNoteID);
			stmt.setLong(index++, finishingMethodID);
			stmt.setLong(index++, maxSort);

			rs = stmt.executeQuery();

			long sum = -1;
			long cdnID = -1;
			// Only the first qualifying row is used, so the map holds exactly one entry.
			if (rs.next())
			{
				sum = rs.getLong(1);
				cdnID = rs.getLong(2);
			}
			else
			{
				// No note below maxSort gives null, which is the same value returned on error.
				return null;
			}
			deliveryNotes = new HashMap<>();
			deliveryNotes.put(new ClientDeliveryNote(cdnID), sum);

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return deliveryNotes;
	}

}
