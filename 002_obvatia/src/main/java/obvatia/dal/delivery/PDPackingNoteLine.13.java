package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.ExportPDSProcedure;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.io.BufferedWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDPackingNoteLine extends PDPOChild<PackingNoteLine> implements IPDPackingNoteLine
{
	
	private IPDSizeDefinition pdSizeDefinition;
	
	private IPDProductListPerCustomer pdProductListPerCustomer;
	
	/* (non-Javadoc)
	 * @see obvatia.dal.delivery.IPDPackingNoteLine#getStopDeliveryNotesForExportPDS(java.io.BufferedWriter, java.util.Iterator, java.util.ArrayList)
	 */
	@Override
	public ArrayList getStopDeliveryNotesForExportPDS(BufferedWriter bw, Iterator notesIt, ArrayList pnIDs) throws ServerArchipelException
	{
		// Every call runs inside the caller's transaction connection, which is why only the result
		// set and statement are closed at the end and the connection is left open.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList allStops = null;
		long serOutstandingID =
			AppServer.getInstance().getStatusID("SR", "10", this.getSession().getLocale());
		long serProcessedID =
			AppServer.getInstance().getStatusID("SR", "20", this.getSession().getLocale());

		long lastNoteNumber = -1;
		
		try
		{
			String sqlStatement =
				"select pn.notenumber, "
					+ "       pnl.packingnoteline_id, "
					+ "       pnlds.deliveryscheme_id, "
					+ "       p.code, "
					+ "       (select sd.code from sizedefinition sd where sd.sizedefinition_id = pnl.sizedefinition_id), "
					+ "       ("
					+ "               select ds.code "
					+ "         from deliveryscheme ds "
					+ "        where ds.deliveryscheme_id = pnlds.deliveryscheme_id"
					+ "       ), "
					+ "        ("
					+ "               select pd.description "
					+ "         from product_desc  pd"
					+ "        where pd.product_id = pnl.product_id "
					+ "          and pd.language_id = ? "
					+ "       ),"
					+ "        coalesce(pnlds.tobedeliveredqty, "
					+ "                 pnl.tobedeliveredamount), "
					+ "               case when IsStraightEvenReturnProd(dp.customer_id, pnl.product_id, "
					+ "                 pnl.sizedefinition_id, pnl.finishingmethod_id, pn.deliverydate) = 0 "
					+ "            then 0 "
					+ "             else ("
					+ "                 select sum(ser.qtyexpected) "
					+ "                   from straightevenreturn ser, packingnoteline pnl2, packingnote pn2 "
					+ "                  where ser.stop_id = pn.stop_id "
					+ "                    and ser.product_id = pnl.product_id "
					+ "                    and ser.sizedefinition_id = pnl.sizedefinition_id "
					+ "                    and ser.finishingmethod_id = pnl.finishingmethod_id "
					+ "                    and ser.deliveryscheme_id = pnlds.deliveryscheme_id "
					+ "                    and ser.status_id = ? "
					+ "                    and pnl2.packingnoteline_id = ser.packingnoteline_id "
					+ "                    and pnl2.packingnote_id = pn2.packingnote_id "
					+ "                    and pn2.distributionpoint_id = pn.distributionpoint_id "
					+ "            ) "
					+ "            end, "
					+ "       ("
					+ "            select ru.code "
					+ "              from product p, registrationunit ru "
					+ "             where p.product_id = pnl.product_id "
					+ "               and ru.registrationunit_id = p.registrationunit_id "
					+ "       ), "
					+ "       ("
					+ "            select sum(osia.quantity) "
					+ "              from onsiteinventoryadjustment osia, productlistperdistribpoint plpdp "
					+ "             where osia.inventorydate < pn.deliverydate "
					+ "               and osia.productlistperdistribpoint_id = plpdp.productlistperdistribpoint_id "
					+ "               and plpdp.distributionpoint_id = pn.distributionpoint_id "
					+ "               and plpdp.product_id = pnl.product_id "
					+ "               and plpdp.sizedefinition_id = pnl.sizedefinition_id "
					+ "               and plpdp.finishingmethod_id = pnl.finishingmethod_id "
					+ "       ), "
					+ "       case when nvl(pnlds.packingnoteline_id, 0) = 0 then "
					+ "        ( "
					+ "        select sum(pnl2.deliveredamount) "
					+ "          from packingnote pn2, packingnoteline pnl2 "
					+ "         where pn2.packingnote_id = pnl2.packingnote_id "
					+ "           and pn2.distributionpoint_id = pn.distributionpoint_id "
					+ "           and pnl2.product_id = pnl.product_id "
					+ "           and pnl2.sizedefinition_id = pnl.sizedefinition_id "
					+ "           and pnl2.finishingmethod_id = pnl.finishingmethod_id "
					+ "           and pn2.deliverydate = ("
					+ "                              select max(pn3.deliverydate) "
					+ "                                from packingnoteline pnl3, packingnote pn3, packingnotelineperdelscheme pnlpds3"
					+ "                               where pn3.packingnote_id = pnl3.packingnote_id "
					+ "                                 and pn3.distributionpoint_id = pn.distributionpoint_id "
					+ "                                 and pnl3.product_id = pnl.product_id "
					+ "                                 and pnl3.sizedefinition_id = pnl.sizedefinition_id "
					+ "                                 and pnl3.finishingmethod_id = pnl.finishingmethod_id "
					+ "                                 and pnlpds3.packingnoteline_id = pnl3.packingnoteline_id "
					+ "                                 and pnlpds3.deliveryscheme_id = pnlds.deliveryscheme_id "
					+ "                                 and pn3.deliverydate < pn.deliverydate "
					+ "                                  )"
					+ "        ) else ("
					+ "        select sum(pnlpds2.deliveredqty) "
					+ "          from packingnote pn2, packingnoteline pnl2, packingnotelineperdelscheme pnlpds2"
					+ "         where pn2.packingnote_id = pnl2.packingnote_id "
					+ "           and pn2.distributionpoint_id = pn.distributionpoint_id "
					+ "           and pnl2.product_id = pnl.product_id "
					+ "           and pnl2.sizedefinition_id = pnl.sizedefinition_id "
					+ "           and pnl2.finishingmethod_id = pnl.finishingmethod_id "
					+ "           and pnlpds2.packingnoteline_id = pnl2.packingnoteline_id "
					+ "           and pnlpds2.deliveryscheme_id = pnlds.deliveryscheme_id "
					+ "           and pn2.deliverydate = ("
					+ "                              select max(pn3.deliverydate) "
					+ "                                from packingnoteline pnl3, packingnote pn3"
					+ "                               where pn3.packingnote_id = pnl3.packingnote_id "
					+ "                                 and pn3.distributionpoint_id = pn.distributionpoint_id "
					+ "                                 and pnl3.product_id = pnl.product_id "
					+ "                                 and pnl3.sizedefinition_id = pnl.sizedefinition_id "
					+ "                                 and pnl3.finishingmethod_id = pnl.finishingmethod_id "
					+ "                                 and pn3.deliverydate < pn.deliverydate "
					+ "                                  )"
					+ "        ) end, "
					+ "        case when IsStraightEvenReturnProd(dp.customer_id, pnl.product_id, "
					+ "                 pnl.sizedefinition_id, pnl.finishingmethod_id, pn.deliverydate) = 0"
					+ "       then ("
					+ "            select sum(scl.countkeypad) "
					+ "              from soilcount sc, soilcountline scl"
					+ "             where scl.soilcount_id = sc.soilcount_id "
					+ "               and scl.product_link_id = pnl.product_id "
					+ "               and scl.sizedefinition_link_id = pnl.sizedefinition_id "
					+ "               and scl.finishingmethod_id = pnl.finishingmethod_id "
					+ "               and sc.distributionpoint_link_id = pn.distributionpoint_id "
					+ "				and sc.processbusinessunit_id = pn.processbusinessunit_id "
					+ "               and sc.countdate = ("
					+ "                                    select max(sc2.countdate) "
					+ "                                      from soilcount sc2, soilcountline scl2"
					+ "                                     where scl2.soilcount_id = sc2.soilcount_id "
					+ "                                       and scl2.product_link_id = pnl.product_id "
					+ "                                       and scl2.sizedefinition_link_id = pnl.sizedefinition_id "
					+ "                                       and scl2.finishingmethod_id = pnl.finishingmethod_id "
					+ "                                       and sc2.distributionpoint_link_id = pn.distributionpoint_id "
					+ "                                       and sc2.countdate < pn.deliverydate "
					+ "                                  )"
					+ "        ) else ("
					+ "         select sum(ser.qtyreturned)"
					+ "           from straightevenreturn ser"
					+ "          where ser.distributionpoint_id = pn.distributionpoint_id"
					+ "            and ser.processbusinessunit_id = pn.processbusinessunit_id"
					+ "            and ser.product_id = pnl.product_id"
					+ "            and ser.sizedefinition_id = pnl.sizedefinition_id"
					+ "            and ser.finishingmethod_id = pnl.finishingmethod_id"
					+ "            and (ser.deliveryscheme_id = pnlds.deliveryscheme_id or nvl(pnlds.packingnoteline_id, 0) = 0)" 
					+ "            and ser.status_id = ?"
					+ "            and ser.pickupdate = ("
					+ "                                   select max(ser2.pickupdate)"
					+ "                                     from straightevenreturn ser2"
					+ "                                    where ser2.distributionpoint_id = pn.distributionpoint_id"
					+ "                                      and ser2.processbusinessunit_id = pn.processbusinessunit_id" 
					+ "                                      and ser2.product_id = pnl.product_id"
					+ "                                      and ser2.sizedefinition_id = pnl.sizedefinition_id"
					+ "                                      and ser2.finishingmethod_id = pnl.finishingmethod_id" 
					+ "                                      and (ser.deliveryscheme_id = pnlds.deliveryscheme_id or nvl(pnlds.packingnoteline_id, 0) = 0)"
					+ "                                      and ser2.status_id = ?"
					+ "                                      and ser2.pickupdate < pn.deliverydate"
					+ "                                 )"
					+ "        ) end, "
					+ "        case when pnlds.packingnoteline_id is null then "
					+ "          (select sum(pnl2.deliveredamount) / count(DISTINCT pn2.packingnote_id)"
					+ "          from packingnote pn2, packingnoteline pnl2 "
					+ "         where pn2.packingnote_id = pnl2.packingnote_id "
					+ "           and pn2.distributionpoint_id = pn.distributionpoint_id "
					+ "           and pnl2.product_id = pnl.product_id "
					+ "           and pnl2.sizedefinition_id = pnl.sizedefinition_id "
					+ "           and pnl2.finishingmethod_id = pnl.finishingmethod_id "
					+ "           and getabsdaynumber(pn2.deliverydate) = getabsdaynumber(pn.deliverydate) "
					+ "           and (pn.deliverydate - pn2.deliverydate) <= 28 "
					+ "           and (pn.deliverydate - pn2.deliverydate) > 0"
					+ "         ) else ("
					+ "          select sum(pnlpds2.deliveredqty) / count(DISTINCT pn2.packingnote_id)"
					+ "          from packingnote pn2, packingnoteline pnl2, packingnotelineperdelscheme pnlpds2"
					+ "         where pn2.packingnote_id = pnl2.packingnote_id " + "           and pn2.distributionpoint_id = pn.distributionpoint_id "
					+ "           and pnl2.product_id = pnl.product_id " 
					+ "           and pnl2.sizedefinition_id = pnl.sizedefinition_id "
					+ "           and pnl2.finishingmethod_id = pnl.finishingmethod_id "
					+ "           and pnlpds2.packingnoteline_id = pnl2.packingnoteline_id "
					+ "           and pnlpds2.deliveryscheme_id = pnlds.deliveryscheme_id "
					+ "           and getabsdaynumber(pn2.deliverydate) = getabsdaynumber(pn.deliverydate) "
					+ "           and (pn.deliverydate - pn2.deliverydate) <= 28 "
					+ "           and (pn.deliverydate - pn2.deliverydate) > 0" 
					+ "         ) end, "
					+ "        ("
					+ "         select a.code "
					+ "           from product p, productgroup pg, activity a "
					+ "          where p.product_id = pnl.product_id "
					+ "            and p.productgroup_id = pg.productgroup_id "
					+ "            and a.activity_id = pg.activity_id "
					+ "        ),"
					+ "        case when pnlds.packingnoteline_id is null then 0 else "
					+ "               pnl.tobedeliveredamount -"
					+ "               (select sum(pds.tobedeliveredqty)"
					+ "                  from packingnotelineperdelscheme pds"
					+ "                 where pds.packingnoteline_id = pnl.packingnoteline_id"
					+ "               ) end "
					+ " from product p, packingnote pn, deliverypoint dp, packingnoteline pnl "
					+ "   left outer join packingnotelineperdelscheme pnlds on pnlds.packingnoteline_id = pnl.packingnoteline_id "
					+ " where pnl.packingnote_id in (" + this.getParams(pnIDs.size()) + ")"
					+ "    and pn.packingnote_id = pnl.packingnote_id "
					+ "    and pnl.product_id = p.product_id "
					+ "    and dp.deliverypoint_id = pn.deliverypoint_id "
					+ "  order by pnl.packingnote_id ";
			
			// Rows come back ordered by packing note, so all lines of one note arrive together,
			// matching the order of the delivery-note headers in notesIt.
			stmt = con.prepareStatement(sqlStatement);
			
			// Bind order must follow the placeholders as they appear in the SQL: language for the
			// description, the outstanding status for the expected-return sum, then the processed
			// status twice for the returned-quantity sum and its max-pickup subquery, and finally
			// one id per packing note in the IN list.
			int idx = 1;
			stmt.setLong(idx++, this.getSession().getCurrentLanguage().getID());
			stmt.setLong(idx++, serOutstandingID);
			stmt.setLong(idx++, serProcessedID);
			stmt.setLong(idx++, serProcessedID);
			
			// The packing note ids fill the placeholders produced by getParams, so pnIDs must not
			// be empty and its size must match the list used to build the SQL.
			Iterator it = pnIDs.iterator();

			while (it.hasNext())
			{
				Long id = (Long) it.next();
				stmt.setLong(idx++, id.longValue());
			}
			
			rs = stmt.executeQuery();
			allStops = new ArrayList();
			PackingNoteLine pnl;
			Product prod;
			
			//the same product can be found twice in one delivery, once per delivery scheme line
			long lastID = -1;
			
			while (rs.next())
			{
				pnl = new PackingNoteLine();//get every field and add it to the packingnote
				prod = new Product();
				pnl.setProduct(prod);
				idx = 1;
				// Column 1 is the note number, kept in the system user id field so the header loop
				// below can compare it with the number returned for each exported header.
				pnl.setSystemUserID(rs.getLong(idx++));
				pnl.setID(rs.getLong(idx++));
				// A line without a delivery-scheme row comes from the outer join with a null
				// scheme id; -1 marks that case, both in the scanned-bundles field and in the
				// split check below.
				long pnlPerDeliverySchemeID = rs.getLong(idx++);
				if(rs.wasNull())
					pnlPerDeliverySchemeID = -1;
				pnl.setScannedBundles(pnlPerDeliverySchemeID);
				// The size code is read into the legacy product code field and the delivery-scheme
				// code into the custom code field; the export reads them from those fields.
				pnl.getProduct().setCode(rs.getString(idx++));
				pnl.getProduct().setLegacyProductCode(rs.getString(idx++));
				pnl.setCustomCode(rs.getString(idx++));
				prod.addDescription(new DescriptionObject('X', null, rs.getString(idx++)));

				// This is the per-scheme quantity when a scheme row exists, otherwise the whole
				// line quantity, as chosen by the coalesce in the SQL.
				int toBeDelivered = rs.getInt(idx++);
				pnl.setToBeDeliveredAmount(toBeDelivered);
				// For straight-even-return products this is the sum of outstanding expected
				// returns for the stop; for other products it is 0.
				pnl.setStandardAmount(rs.getInt(idx++));
				pnl.getProduct().setABCCode(rs.getString(idx++));
				// Delivered quantity on the latest earlier delivery of the same product, size and
				// finishing method to this distribution point, per scheme when the line has
				// schemes.
				pnl.setDeliveredAmount(rs.getInt(idx++));
				// For products that are not straight-even-return this is the latest soil count
				// before the delivery date; otherwise it is the latest processed return quantity.
				pnl.setVariationAmount(rs.getInt(idx++));
				// Average delivered per note over earlier notes on the same day number within the
				// last 28 days. For example, three such notes delivering 30 in total give 10.
				// Integer reading drops any fraction.
				pnl.setReplacementQty(rs.getInt(idx++));
				pnl.setAmount(rs.getFloat(idx++));
				pnl.setLocation(rs.getString(idx++));
				
				// The quantity of the line that is not assigned to any delivery scheme: the line
				// total minus the sum of its scheme quantities, and always 0 for lines without
				// schemes. For example, a line of 10 split into schemes of 4 and 3 leaves 3.
				int additionalQty = rs.getInt(idx++);
				
				//export the header of this deliverynote
				while (lastNoteNumber != pnl.getSystemUserID())
				{
					lastNoteNumber = ExportPDSProcedure.exportStopDeliveryNote(bw, notesIt);
				}
				
				//first export the non server scannable amount, then export the server scannable amount
				if (pnlPerDeliverySchemeID != -1 && additionalQty > 0 && lastID != pnl.getID())
				{
					//first export the non server scannable amount
					pnl.setScannedBundles(-1);
					pnl.setToBeDeliveredAmount(additionalQty);
					ExportPDSProcedure.exportDeliveryNoteLine(bw, pnl);
					
					//after this export the server scannable amount
					pnl.setScannedBundles(pnlPerDeliverySchemeID);
					pnl.setToBeDeliveredAmount(toBeDelivered);
				}
				
				ExportPDSProcedure.exportDeliveryNoteLine(bw, pnl);
				// This is set after every row so that the next row of the same line skips the
				// remainder export.
				lastID = pnl.getID();
			}
			
		}
		catch (Exception e)
		{
			// Errors are passed to the handler rather than thrown here; whether the caller sees
			// them depends on that handler.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return allStops;
	}
	
	
	
	/* (non-Javadoc)
	 * @see obvatia.dal.delivery.IPDPackingNoteLine#getPackingNoteLinesForMountingOrder(long)
	 */
	@Override
	public ArrayList getPackingNoteLinesForMountingOrder(long pickListLineID) throws ServerArchipelException 
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		try
		{
			// Lines come back ordered so that the one with the most still left to pick comes
			// first.
			String sqlStatement =
				" select PNL.PACKINGNOTELINE_ID "+
				"  FROM PICKLISTLINEORIGIN PLO, PACKINGNOTELINE PNL "+
				"   WHERE PLO.PICKLISTLINE_ID = ? "+
				"  AND PLO.BASELINETABLE_LINK_ID = PNL.Packingnoteline_Id "+
				"  AND PLO.BASELINETYPE =  ? "+
				"  AND PLO.BASELINETABLE =  ? "+
				"           ORDER BY (PLO.QTYTOPICK - PLO.QTYPICKED) DESC";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, pickListLineID);
			// These two values select which kind of origin row is linked to a packing note line;
			// they must match how the origin rows were written.
			stmt.setLong(idx++, 90L);
			stmt.setString(idx++,"PACKINGNOTELINE");
			rs = stmt.executeQuery();
			PackingNoteLine pnl = null;
			while(rs.next())
			{
				pnl = new PackingNoteLine();
				idx = 1;
				pnl.setID(rs.getLong(idx++));
				result.add(pnl);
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
		return result;
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.delivery.IPDPackingNoteLine#getPackingNoteLine(long, long, long)
	 */
	@Override
	public long getPackingNoteLine(long packingnoteID, long productID, long sizeID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement =
				"select a.packingnoteline_id from packingnoteline a where a.packingnote_id = ? and a.product_id = ? and a.sizedefinition_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);
			stmt.setLong(2, productID);
			stmt.setLong(3, sizeID);
			rs = stmt.executeQuery();
			// Returns 0 when there is no matching line, and also after a handled error, so 0 means
			// "not found" to callers. When several lines match, only the first row returned is
			// used, and that row is not ordered.
			if (!rs.next())
			{
				return 0;
			}

			return rs.getLong(1);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return 0;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	
	/* (non-Javadoc)
	 * @see obvatia.dal.delivery.IPDPackingNoteLine#getAllORPackingNoteLineContents(long)
	 */
	@Override
	public ArrayList getAllORPackingNoteLineContents(long packingNoteLineID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList list = null;
		try
		{
			// Only contents whose product has pack type 2 are returned.
			String sqlStatement =
				"select PNLC.PRODUCT_ID, PNLC.SIZEDEFINITION_ID, PNLC.FINISHINGMETHOD_ID, PNLC.QUANTITY \n"
					+"from PACKINGNOTELINECONTENT PNLC,PRODUCT P\n"
					+"where PNLC.PACKINGNOTELINE_ID = ?\n"
					+"and P.Product_Id = PNLC.Product_Id\n"
					+"and P.Packtype = 2";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingNoteLineID);
			rs = stmt.executeQuery();
			// The fetch size is used only as a starting capacity for the list. The list stays null
			// if an error occurs before this line.
			list = new ArrayList(rs.getFetchSize());
			while (rs.next())
			{
				PackContents object = new PackContents();
				object.setProduct(new Product(rs.getLong(1)));
				object.setSizeDefinition(new SizeDefinition(rs.getLong(2)));
				object.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
				object.setAmount(rs.getInt(4));
				list.add(object);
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
		return list;
	}
	
	/**
	 * Loads the delivered quantities and, when one applies, the customer product list entry with
	 * its prices for a single packing note line. Returns null when the line id does not exist.
	 */
	@Override
	public PackingNoteLine loadAdditionalInfoPackingNoteLine(long pnlID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmtPLPC = null;
		ResultSet rs = null;
		PackingNoteLine resultPNL = null;
		String sqlStatement =
			"SELECT pnl.deliveredcogqty, pnl.deliveredamount, pnl.product_id, pnl.sizedefinition_id, pnl.finishingmethod_id, d.customer_id, pn.deliverydate "+
			"  FROM packingnoteline pnl, packingnote pn, distributionpoint dp, department d "+
			" WHERE pnl.packingnote_id = pn.packingnote_id "+
			"   AND pn.distributionpoint_id = dp.distributionpoint_id "+
			"   AND dp.department_id = d.department_id "+
			"   AND pnl.packingnoteline_id = ?"; 			
		
		try
		{
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, pnlID);
			
			rs = stmt.executeQuery();
			long sizeStarID = this.pdSizeDefinition.getSizeStarID();
			
			if (rs.next())
			{
				int index = 1;
				resultPNL = new PackingNoteLine();
				resultPNL.setDeliveredCogQty(rs.getInt(index++));
				resultPNL.setDeliveredAmount(rs.getInt(index++));
				long productID = rs.getLong(index++);
				long sizeID = rs.getLong(index++);
				long finMetID = rs.getLong(index++);
				long customerID = rs.getLong(index++);
				Date deliveryDate = rs.getDate(index++);
				
				// The first statement is closed here because rs is reused for the product-list
				// query and the finally block would otherwise only close the later statement.
				rs.close();
				stmt.close();
				
				//first get productListPerCustomer on exact size
				stmtPLPC = con.prepareStatement("select /*+index(PRODUCTLISTPERCUSTOMER XAK2PRODUCTLISTPERCUSTOMER)*/ PRODUCTLISTPERCUSTOMER_ID, CHARGEWASHESONLYFORCOG from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and FINISHINGMETHOD_ID = ? and DATEACTIVE <= ? and DATEINACTIVE >= ? ");
			
				stmtPLPC.setLong(1, customerID);
				stmtPLPC.setLong(2, productID);
				stmtPLPC.setLong(3, sizeID);
				stmtPLPC.setLong(4, finMetID);
				stmtPLPC.setDate(5, deliveryDate);
				stmtPLPC.setDate(6, deliveryDate);
				rs = stmtPLPC.executeQuery();
				
				//if not found get the one for size *
				boolean found = false;
				long sizeFound = -1;
				if (rs.next())
				{
					found = true;
					// The size that matched is remembered so the prices are looked up for that
					// same size, either the exact size or size star.
					sizeFound = sizeID;
					
				}
				else
				{
					// If there is no entry for the exact size, the same prepared statement is run
					// again with only the size parameter changed to the size-star id, which acts
					// as a fallback for all sizes.
					rs.close();
					stmtPLPC.setLong(3, sizeStarID);
					rs = stmtPLPC.executeQuery();
					if (rs.next())
					{
						found = true;
						sizeFound = sizeStarID;
						
					}
				}
				
				if (found)
				{
					// rs still points at the matched row from whichever of the two queries
					// succeeded.
					ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(1));
					this.genericLoadInfo(plpc);
					plpc.setChargeWashesOnlyForCOG(rs.getInt(2));
					
					//get prices for this pnl
					ArrayList prices = null;
					
					prices = this.pdProductListPerCustomer.getPrices(plpc.getID(), productID, sizeFound, finMetID, deliveryDate);
					
					// The price list holds the COG price at index 0 and the normal price at index
					// 1; both are only set when the list is not empty.
					if (prices != null && prices.size() > 0)
					{
						resultPNL.setPriceCOG((Double) prices.get(0));
						resultPNL.setPrice((Double) prices.get(1));
					}
					
					resultPNL.setProductListPerCustomer(plpc);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			// Closing is wrapped in its own handler so that a failure while closing is reported
			// the same way as a failure during the query.
			try
			{
				DbUtils.close(rs, stmt);
				if(stmtPLPC != null) stmtPLPC.close();
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return resultPNL;		
	}
}
