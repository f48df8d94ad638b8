package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProductSize;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStockReservationPerGrade extends PersistenceDelegate<StockReservationPerGrade> implements IPDStockReservationPerGrade
{
	private IPDProductSize pdProductSize;

	/**
	 * Sums the non-unique quantity the current business unit can draw on for a product and size,
	 * counting only grades whose priority is at or below priorityGrade. Pass -1 for
	 * unfinishedSizeID or stockroomId to leave that filter out. A customerID of 0 or less counts
	 * only stock with no customer. Errors are passed to the handler, which returns 0.
	 */
	@Override
	public long getNUQuantityOnStock(long productID, long sizeID, long customerID, int priorityGrade,long unfinishedSizeID, boolean addAlternativeSizes, long stockroomId) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long standardSizeID = -1;
		try
		{
			if (addAlternativeSizes)
			{
				// If there is no standard size, standardSizeID stays -1. The "= ?" test then
				// matches no size, and only the alternatives of sizeID are added.
				ProductSize standardSize = this.pdProductSize.getStandardSizeForProductSize(productID, sizeID);

				if (standardSize != null)
				{
					standardSizeID = standardSize.getID();
				}
			}

            // When non-unique stock is kept per location, quantities are summed from STOCKQUANTITY
            // rows instead of the grade row. A grade with no location rows then adds nothing to
            // the total.
            boolean nonUniquePerLocation=isStoreNonUniquePerLocation();

            String sqlStatement = "select " + (nonUniquePerLocation?" SUM(SQ.QTYNONUNIQUE) ":" sum(SRG.QTYNONUNIQUE) ")
                                  + "from STOCKRESERVATIONPERGRADE SRG, STOCKDEFINITIONPERITEM SDI, QUALITYGRADE QG, SIZEDEFINITION SD, STOCKROOM SR, STOCKROOMSSERVICINGBU SRBU "+( nonUniquePerLocation?" , STOCKQUANTITY SQ " : "" )+
                                  "where SRG.STOCKDEFINITIONPERITEM_ID = SDI.STOCKDEFINITIONPERITEM_ID and SDI.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID and SDI.STOCKROOM_ID = SR.STOCKROOM_ID and SRBU.BUSINESSUNIT_ID = ? AND SDI.STOCKROOM_ID = SRBU.STOCKROOM_ID and SDI.PRODUCT_ID = ? and (SDI.SIZEDEFINITION_ID IN (?"+(unfinishedSizeID>-1?" , ? ":"")+
                                 	") ";
			if (addAlternativeSizes)
			{
				sqlStatement += " or " +
				"(SDI.SIZEDEFINITION_ID IN (SELECT ASD.ALTERNATIVESIZEDEFINITION_ID FROM ALTERNATIVESIZEDEFINITION ASD WHERE ASD.SIZEDEFINITION_ID = ?) OR SDI.SIZEDEFINITION_ID = ? )";
			}
			// Placeholder order must match the SQL text: business unit, product, size, optional
			// unfinished size, then two alternative-size values, optional customer, priority,
			// optional stockroom. Adding or moving a condition means moving its setLong call to
			// the same relative spot.
			sqlStatement += ") and (nvl(SDI.CUSTOMER_ID, 0) = 0 "+(customerID>0?" or SDI.CUSTOMER_ID = ? ":"")+") and  SRG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID and QG.PRIORITY <= ? "+
                                   ( nonUniquePerLocation?" AND SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID ":"" )+
                                    (stockroomId>-1?"AND SR.STOCKROOM_ID = ?":"");

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, this.getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeID);
			if (unfinishedSizeID>-1)
              stmt.setLong(index++, unfinishedSizeID);
			if(addAlternativeSizes)
			{
				stmt.setLong(index++, sizeID);
				stmt.setLong(index++, standardSizeID);
			}
			if(customerID>0)
				stmt.setLong(index++, customerID);
			stmt.setInt(index++, priorityGrade);
			if (stockroomId>-1)
				stmt.setLong(index++, stockroomId);

			rs = stmt.executeQuery();
			// SUM over no rows returns a single NULL row, and getLong reads it as 0, so the result
			// is 0 either way.
			if (!rs.next())
				return 0;
			else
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

	/**
	 * Non-unique quantity on the grade rows reserved by one work-order line. It is read with
	 * getInt, so totals beyond the int range do not fit.
	 */
	@Override
	public int getAvailableNUQuantityForWO(long workOrderLineID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
            String sqlStatement = "select "+( isStoreNonUniquePerLocation()?" SUM(SQ.QTYNONUNIQUE) ":" sum(SRG.QTYNONUNIQUE) ")+
                                  "from WORKORDERLINERESERVATION WOR, STOCKRESERVATIONPERGRADE SRG "+(isStoreNonUniquePerLocation()?" , STOCKQUANTITY SQ ":"")+
			                      "where WOR.WORKORDERLINE_ID = ? and WOR.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID "+
			                      (isStoreNonUniquePerLocation()?" AND SQ.STOCKRESERVATIONPERGRADE_ID = SRG.STOCKRESERVATIONPERGRADE_ID ":"" );
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, workOrderLineID);

			rs = stmt.executeQuery();
			if (!rs.next())
				return 0;
			else
				return rs.getInt(1);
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

	/**
	 * Overwrites the non-unique quantity with an absolute value (not a delta) and stamps the
	 * current user and time.
	 */
	@Override
	public void updateQtyNONUnique(long stockReservationPerGradeID, int quantity) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			String sqlStatement = "update STOCKRESERVATIONPERGRADE set QTYNONUNIQUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKRESERVATIONPERGRADE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setInt(1, quantity);
			stmt.setLong(2, this.getSysUserID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, stockReservationPerGradeID);

			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Applies signed deltas to the non-unique and unique reserved counters, each as its own
	 * statement.
	 */
	@Override
    public void updateQtyNONUniqueReserved(long stockReservationPerGradeID, long quantity_nu, long quantity_u) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try
		{
			if(quantity_nu!=0)
			{
				// Only a row whose reserved quantity is at least the delta is updated, and the
				// DECODE puts a result of zero or below to 0. For example, reserved 5 with delta 3
				// gives 8. If no row matches, executeUpdate changes nothing and no error is
				// raised.
				stmt = con.prepareStatement(" update STOCKRESERVATIONPERGRADE set   qtynonuniquereserved = decode(sign(qtynonuniquereserved + ?),1, qtynonuniquereserved + ?,0),   SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKRESERVATIONPERGRADE_ID = ? and qtynonuniquereserved >= ?");

				int idx = 1;
				// The same delta is bound three times: for the sign test, for the addition and for
				// the WHERE guard.
				stmt.setLong(idx++, quantity_nu);
				stmt.setLong(idx++, quantity_nu);
				stmt.setLong(idx++, this.getSysUserID());
				stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(idx++, stockReservationPerGradeID);
				stmt.setLong(idx++, quantity_nu);

				stmt.executeUpdate();
				// The first statement is closed here because the stmt variable is reused for the
				// unique update, and the finally block closes only the last statement.
				stmt.close();
			}
			// A zero delta skips its update entirely, so calling with both deltas zero touches no
			// row and does not refresh SYSTEMUSER_ID or TIMESTAMP.
			if(quantity_u!=0)
			{

				stmt = con.prepareStatement(" update STOCKRESERVATIONPERGRADE set   qtyuniquereserved = decode(sign(qtyuniquereserved + ?),1,qtyuniquereserved + ?,0),   SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKRESERVATIONPERGRADE_ID = ? and qtyuniquereserved >= ?");
				int idx = 1;
				stmt.setLong(idx++, quantity_u);
				stmt.setLong(idx++, quantity_u);
				stmt.setLong(idx++, this.getSysUserID());
				stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(idx++, stockReservationPerGradeID);
				stmt.setLong(idx++, quantity_u);

				stmt.executeUpdate();
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList getSizesReserved(long stockRoomID,long productID,boolean customerOwned,long customerID,boolean storeNonUniqueLoc, boolean notEmptyOnly) throws ServerArchipelException
	{
		return getSizesReserved(stockRoomID, productID,customerOwned,customerID,storeNonUniqueLoc,-1,-1,notEmptyOnly);
	}
	@Override
	public ArrayList getSizesReserved(SelectionCriteria sc, long stockRoomID,long productID,boolean customerOwned,long customerID,boolean storeNonUniqueLoc, boolean notEmptyOnly) throws ServerArchipelException
	{
		return getSizesReserved(sc, stockRoomID, productID,customerOwned,customerID,storeNonUniqueLoc,-1,-1,notEmptyOnly);
	}
	@Override
	public ArrayList getSizesReserved(long stockRoomID,long productID,boolean customerOwned,long customerID,boolean storeNonUniqueLoc, long sizeDefinitionID,long qualityGradeID) throws ServerArchipelException
	{
		return getSizesReserved(stockRoomID, productID,customerOwned,customerID,storeNonUniqueLoc,sizeDefinitionID,qualityGradeID,false);
	}
	@Override
	public ArrayList getSizesReserved(long stockRoomID, long productID, boolean customerOwned, long customerID,boolean storeNonUniqueLoc, long sizeDefinitionID, long qualityGradeID, boolean notEmptyOnly) throws ServerArchipelException
	{
		return getSizesReserved(null, stockRoomID, productID, customerOwned, customerID,storeNonUniqueLoc, sizeDefinitionID, qualityGradeID,notEmptyOnly);
	}

	/**
	 * Lists one StockReservationPerGrade per grade row, ordered by grade priority. When
	 * storeNonUniqueLoc is set, there is one row per stock location and the quantity is taken from
	 * STOCKQUANTITY. Any failure is passed to the exception handler, and whatever rows were read
	 * up to that point are returned.
	 */
	@Override
	public ArrayList getSizesReserved(SelectionCriteria sc, long stockRoomID, long productID, boolean customerOwned, long customerID,boolean storeNonUniqueLoc, long sizeDefinitionID, long qualityGradeID, boolean notEmptyOnly) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		long languageID = this.getSession().getCurrentLanguage().getID();

		String sqlWhere = null;
		if (sc != null)
			sqlWhere = getSQLWhere(sc);

		String sqlStatement = "";
		try
		{
			if(!storeNonUniqueLoc)
			{
				sqlStatement = "select s.stockdefinitionperitem_id,a.stockreservationpergrade_id,b.sizedefinition_id,b.code,"+
                        PersistenceDelegate.getCFsDescriptionSubSelect("b.sizedefinition_id", "SIZEDEFINITION")+
				        ", e.qualitygrade_id,e.code,"+PersistenceDelegate.getCFsDescriptionSubSelect("e.qualitygrade_id", "QUALITYGRADE")+
					", e.newgarment,a.qtynonunique,a.qtynonuniquereserved from stockdefinitionperitem s," +
					"stockreservationpergrade a, sizedefinition b, product c, qualitygrade e where s.stockroom_id = ? " +
					"and s.product_id = ? and s.customerowned = ? and s.product_id = c.product_id and s.sizedefinition_id = " +
					"b.sizedefinition_id and s.stockdefinitionperitem_id = a.stockdefinitionperitem_id and a.qualitygrade_id = e.qualitygrade_id "+
					(notEmptyOnly ? "and a.qtynonunique > 0 " :" and (a.qtynonunique > 0 or exists (select 1 from productsize d where d.product_id = c.product_id and d.sizedefinition_id = b.sizedefinition_id))");
				// A positive customer ID limits the list to that customer's stock; otherwise only
				// rows with no customer (null or 0) are returned.
				if(customerID>0)
					sqlStatement+=" and s.customer_id = ? ";
				else
					sqlStatement+=" and nvl(s.customer_id, 0) = 0 ";
				// The size and grade IDs are concatenated into the SQL instead of bound, so they
				// add no placeholders and do not shift the bind index.
				if(sizeDefinitionID >0)
					sqlStatement+=" and s.sizedefinition_id = "+sizeDefinitionID+" ";
				if(qualityGradeID >0)
					sqlStatement+=" and e.qualitygrade_id = "+qualityGradeID+" ";
			}
			else
			{
				sqlStatement = "select s.stockdefinitionperitem_id,a.stockreservationpergrade_id,b.sizedefinition_id,b.code,"+
                        PersistenceDelegate.getCFsDescriptionSubSelect("b.sizedefinition_id", "SIZEDEFINITION")+
				        ", e.qualitygrade_id,e.code,"+PersistenceDelegate.getCFsDescriptionSubSelect("e.qualitygrade_id", "QUALITYGRADE")+
					", e.newgarment,sq.qtynonunique,a.qtynonuniquereserved,sl.rowcode, sl.locationcode,sl.stockroomlocation_id from stockdefinitionperitem s,stockreservationpergrade a, sizedefinition b, product c, qualitygrade e, stockquantity sq, stockroomlocation sl " +
						"where sq.stockreservationpergrade_id = a.stockreservationpergrade_id and sq.stockroomlocation_id = sl.stockroomlocation_id" +
						" and s.stockroom_id = ? " +
					"and s.product_id = ? and s.customerowned = ? and s.product_id = c.product_id and s.sizedefinition_id = " +
					"b.sizedefinition_id and s.stockdefinitionperitem_id = a.stockdefinitionperitem_id and a."+
						"qualitygrade_id = e.qualitygrade_id " +
						(notEmptyOnly ? "and sq.qtynonunique > 0 " :"and (sq.qtynonunique > 0 or exists (select 1 from productsize d where d.product_id = c.product_id and d.sizedefinition_id = b.sizedefinition_id))")+
						"and sl.stockroom_id= ? ";
				if(customerID>0)
					sqlStatement+=" and s.customer_id = ? ";
				else
					sqlStatement+=" and nvl(s.customer_id, 0) = 0 ";
				if(sizeDefinitionID >0)
					sqlStatement+=" and s.sizedefinition_id = "+sizeDefinitionID+" ";
				if(qualityGradeID >0)
					sqlStatement+=" and e.qualitygrade_id = "+qualityGradeID+" ";
			}

			if(sqlWhere!=null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			// The appended criteria text is followed directly by "order by" with no space added
			// here, so it must end so that the join stays valid.
			sqlStatement+="order by e.priority ";

			int i = 1;
			stmt = con.prepareStatement(sqlStatement);

			// The language ID is bound twice, once for each description sub-select (size
			// definition, then quality grade). These sub-selects come before the WHERE
			// placeholders in the SQL, so they must be bound first.
			stmt.setLong(i++, this.getSession().getCurrentLanguage().getID());
			stmt.setLong(i++, this.getSession().getCurrentLanguage().getID());
			stmt.setLong(i++, stockRoomID);
			stmt.setLong(i++, productID);
			stmt.setString(i++, customerOwned ? "Y" : "N");
			// Only the location variant has the extra "sl.stockroom_id = ?" placeholder. It sits
			// after customerowned and before the customer filter.
			if(storeNonUniqueLoc)
				stmt.setLong(i++, stockRoomID);
			if (customerID > 0)
				stmt.setLong(i++, customerID);

			// The selection-criteria values are bound last because their WHERE text is appended
			// after every fixed condition.
			if (sqlWhere != null)
				doBindVariables(i, stmt, sc);

			rs = stmt.executeQuery();
			while (rs.next())
			{
				StockDefinitionPerItem sdi = new StockDefinitionPerItem(rs.getLong(1));
				StockReservationPerGrade srg = new StockReservationPerGrade(rs.getLong(2));
				sdi.setSizeDefinition(new  SizeDefinition(rs.getLong(3)));
				sdi.getSizeDefinition().setCode(rs.getString(4));

				DescriptionObject dobj = new DescriptionObject();

				dobj.setDescription(rs.getString(5));
				dobj.setLanguage(new Language(languageID));
				sdi.getSizeDefinition().addDescription(dobj);

				srg.setQualityGrade(new QualityGrade(rs.getLong(6)));
				srg.getQualityGrade().setCode(rs.getString(7));

				DescriptionObject dobj2 = new DescriptionObject();

				dobj2.setDescription(rs.getString(8));
				dobj2.setLanguage(new Language(languageID));
				srg.getQualityGrade().addDescription(dobj2);

				// A null newgarment value would throw here; it would be caught below, ending the
				// list early.
				srg.getQualityGrade().setNewGarment(rs.getString(9).equals("Y") ? true : false);
				srg.setQtyNonUnique(rs.getLong(10));
				srg.setQtyNonUniqueReserved(rs.getLong(11));
				srg.setStockDefinitionPerItem(sdi);
				if(storeNonUniqueLoc)
				{
					srg.setRowCode(rs.getString(12));
					srg.setLocationCode(rs.getString(13));
					srg.setLocationID(rs.getLong(14));
				}
				result.add(srg);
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
}
