package obvatia.dal.garment;

import obvatia.bl.garment.OOSAction;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.ProductSize;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public final class PDStockRoom extends PersistenceDelegate<StockRoom>
implements
	IPDStockRoom
{

	private IPDProduct pdProduct;
	private IPDProductSize pdProductSize;

	/**
	 * Computes the physical stock and the reserved stock.
	 * 
	 * @param customerID
	 *            the customer ID
	 * @param customerOwned
	 *            if the physical stock must be searched only within product owned by the customer
	 * @param productID
	 *            the product ID
	 * @param sizeDefinitionID
	 *            the size definition ID
	 * @param priority
	 *            the highest quality grade priority to include
	 * @param addUnique
	 *            if we should compute or not unique stock and reserved stock
	 * @param storeNonUnique
	 *            if the non-unique quantities in picking locations are added to the physical stock
	 * @param stockroomID
	 *            the stock room ID, or -1 for all stock rooms servicing the current business unit
	 * @param settingAlternativeSizeReservation
	 *            if we are attempting to set an alternative size reservation
	 * @param checkAlternativeSizes
	 *            if alternative and standard sizes are taken into account
	 * @return a list holding the physical stock and the reserved stock, in that order
	 * @throws ServerArchipelException
	 *             if an exception occurs
	 */
	private ArrayList computePhysicalAndReservedStock(
		final long customerID,
		final boolean customerOwned,
		final long productID,
		final long sizeDefinitionID,
		final int priority,
		final boolean addUnique,
		final boolean storeNonUnique,
		final long stockroomID,
		final boolean settingAlternativeSizeReservation,
		final boolean checkAlternativeSizes,
		final boolean lineHasModification,
		final boolean condOnCustId,
		final boolean condOnCustOwned,
		final boolean hasPSPOOS,
		final boolean runningForPhaseInProduct)
		throws
		ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long standardSizeID = -1;
		long physicalStock = 0;
		long reservedStock = 0;
		try
		{
			// Requires both flags plus the product setting; when true, every alternative size of
			// the requested size is also counted.
			final boolean isAlternativeSizeReservation =
				settingAlternativeSizeReservation
					&& checkAlternativeSizes
					&& pdProduct.isAlternativeSizeReservation(productID);
			// The standard size is looked up whenever both flags are set, even if the product has
			// no alternative size reservation; standardSizeID stays -1 when none is found.
			if(settingAlternativeSizeReservation
					&& checkAlternativeSizes)
			{
				final ProductSize standardSize =
					pdProductSize.getStandardSizeForProductSize(productID, sizeDefinitionID);
				if(standardSize != null)
				{
					standardSizeID = standardSize.getID();
				}
			}
			String sqlStatement =
				"SELECT sum(srpg.qtynonuniquereserved),sum(SRPG.QTYNONUNIQUE) "
					+ (addUnique ? ",sum(srpg.qtyuniquereserved + srpg.qtyuniquewiithmodifreserved) " : "");
			if(storeNonUnique)
			{
				sqlStatement += ", sum(sq.qtynonunique) ";
			}
			sqlStatement += "FROM STOCKDEFINITIONPERITEM SDPI, QUALITYGRADE QG ";
			if(stockroomID == -1)
			{
				sqlStatement += ", STOCKROOMSSERVICINGBU SRBU ";
			}
			sqlStatement += ", STOCKRESERVATIONPERGRADE SRPG ";
			if(storeNonUnique)
			{
				// Left outer joins keep reservation rows that have no stock quantity, so the
				// non-unique reserved and physical sums are not lost. Non-picking locations still
				// join SQ, though, so sum(sq.qtynonunique) is not itself limited to picking
				// locations.
				sqlStatement +=
					" left outer join STOCKQUANTITY SQ on SRPG.STOCKRESERVATIONPERGRADE_ID = SQ.STOCKRESERVATIONPERGRADE_ID "
						+ " left outer join STOCKROOMLOCATION SL on SQ.STOCKROOMLOCATION_ID = SL.STOCKROOMLOCATION_ID "
						+ " left outer join LOCATIONTYPE LT on SL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID AND LT.PICKINGLOCATION = 'Y' ";
			}
			sqlStatement += " WHERE ";
			if(stockroomID == -1)
			{
				sqlStatement += " SRBU.BUSINESSUNIT_ID = ? AND SDPI.STOCKROOM_ID = SRBU.STOCKROOM_ID AND ";
			}
			else
			{
				sqlStatement += " SDPI.STOCKROOM_ID = ? AND ";
			}
			sqlStatement +=
				" SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND SDPI.PRODUCT_ID = ? AND ((SDPI.SIZEDEFINITION_ID = ?) ";
			// The unfinished-size alternative is only added when no standard size is being
			// substituted, so the standard size and the unfinished size are never both matched in
			// the same query.
			if(!settingAlternativeSizeReservation
					|| standardSizeID <= 0)
			{
				sqlStatement +=
					" OR ( SDPI.SIZEDEFINITION_ID =  "
						+ "(select ss.unfinishedsizedefinition_id from sizedefinition ss where ss.sizedefinition_id =  ?)) ";
			}
			if(isAlternativeSizeReservation)
			{
				sqlStatement +=
					" OR (SDPI.SIZEDEFINITION_ID IN  "
						+ "(SELECT A.ALTERNATIVESIZEDEFINITION_ID FROM ALTERNATIVESIZEDEFINITION A WHERE A.SIZEDEFINITION_ID = ?))";
			}
			if(settingAlternativeSizeReservation
					&& standardSizeID > 0)
			{
				sqlStatement += " OR (SDPI.SIZEDEFINITION_ID = ?) ";
			}
			sqlStatement += ") ";
			// With a customer and condOnCustId, stock owned by that customer counts, as does
			// unowned stock of a new, non-defective grade. Without a customer, or with
			// condOnCustId and customerID <= 0, only unowned stock counts. With a customer but no
			// condOnCustId, no customer filter is applied.
			if(condOnCustId
					&& customerID > 0)
			{
				sqlStatement +=
					" AND ((nvl(SDPI.CUSTOMER_ID, 0) = 0 and qg.newgarment = 'Y' and qg.defectitem = 'N') OR SDPI.CUSTOMER_ID = ?)";
			}
			else if(customerID <= 0
					|| condOnCustId)
			{
				sqlStatement += " AND (nvl(SDPI.CUSTOMER_ID, 0) = 0)";
			}
			sqlStatement +=
				(condOnCustOwned ? " AND SDPI.CUSTOMEROWNED = ? " : " ")
					+ "AND SRPG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID AND QG.PRIORITY <= ? ";
			// A grade row is excluded only when its latest out-of-service record has the status
			// bound here and the stock room also has the reserve-items restriction configured;
			// either condition missing keeps the row.
			if(hasPSPOOS)
			{
				sqlStatement +=
					" AND (NOT exists\n"
						+ "        (SELECT osp.status\n"
						+ "           FROM outofserviceproduct osp\n"
						+ "          WHERE osp.status = ? AND osp.stockreservationpergrade_id =\n"
						+ "                SRPG.stockreservationpergrade_id\n"
						+ "            AND osp.sequencenumber =\n"
						+ "                (SELECT max(osp.sequencenumber)\n"
						+ "                   FROM outofserviceproduct osp\n"
						+ "                  WHERE osp.stockreservationpergrade_id =\n"
						+ "                        SRPG.stockreservationpergrade_id)) OR not exists\n"
						+ "        (SELECT sa.oosrestriction_id\n"
						+ "           FROM stockroomoosactions sa\n"
						+ "          WHERE sa.stockroom_id = SDPI.stockroom_id\n"
						+ "            AND sa.oosaction_id =  ?\n"
						+ "            AND sa.oosrestriction_id = ?)) ";
			}
			stmt = con.prepareStatement(sqlStatement);
			// Placeholders are bound in the exact order the SQL fragments were appended above;
			// every branch here must mirror its counterpart in the statement text, or parameters
			// shift onto the wrong columns.
			int index = 1;
			if(stockroomID == -1)
			{
				stmt.setLong(index++, this.getSession().getCurrentBusinessUnit().getID());
			}
			else
			{
				stmt.setLong(index++, stockroomID);
			}
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			if(!settingAlternativeSizeReservation
					|| standardSizeID <= 0)
			{
				stmt.setLong(index++, sizeDefinitionID);
			}
			if(isAlternativeSizeReservation)
			{
				stmt.setLong(index++, sizeDefinitionID);
			}
			if(settingAlternativeSizeReservation
					&& standardSizeID > 0)
			{
				stmt.setLong(index++, standardSizeID);
			}
			if(condOnCustId
					&& customerID > 0)
			{
				stmt.setLong(index++, customerID);
			}
			if(condOnCustOwned)
			{
				stmt.setString(index++, customerOwned ? "Y" : "N");
			}
			stmt.setInt(index++, priority);
			if(hasPSPOOS)
			{
				stmt.setLong(index++, 1L);
				stmt.setLong(index++, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
				stmt.setLong(index++, 2L);
			}
			rs = stmt.executeQuery();
			// The aggregate always yields one row; SUM over no rows is NULL, and getLong returns 0
			// for it, so missing stock reads as zero.
			if(rs.next())
			{
				reservedStock = rs.getLong(1);
				physicalStock = rs.getLong(2);
				// Optional columns follow the two fixed ones in the order they were selected:
				// unique reserved first, then picking non-unique.
				int i = 3;
				if(addUnique)
				{
					reservedStock += rs.getLong(i++);
				}
				if(storeNonUnique)
				{
					physicalStock += rs.getLong(i);
				}
			}
			// Adds the unique quantities held in the stock room locations to the physical stock.
			if(addUnique)
			{
				// The unique-with-modifications quantity is only counted as physical stock when
				// the line itself carries a modification.
				sqlStatement =
					"SELECT sum(SQ.QTYUNIQUE "
						+ (lineHasModification ? "+ SQ.QTYUNIQUEWITHMODIFICATIONS) " : ") ")
						+ "FROM STOCKROOMLOCATION SRL "
						+ ",STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG, STOCKQUANTITY SQ, QUALITYGRADE QG ";
				if(stockroomID == -1)
				{
					sqlStatement += " , STOCKROOMSSERVICINGBU SRBU ";
				}
				if(storeNonUnique)
				{
					sqlStatement += " , LOCATIONTYPE LT ";
				}
				sqlStatement += "WHERE ";
				if(stockroomID == -1)
				{
					sqlStatement += " SRBU.BUSINESSUNIT_ID = ? AND SDPI.STOCKROOM_ID = SRBU.STOCKROOM_ID ";
				}
				else
				{
					sqlStatement += " SDPI.STOCKROOM_ID = ? ";
				}
				sqlStatement +=
					" AND SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID "
						+ "AND SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND  SDPI.STOCKROOM_ID = SRL.STOCKROOM_ID AND  "
						+ "SDPI.PRODUCT_ID = ? "
						+ "AND ((SDPI.SIZEDEFINITION_ID = ?) ";
				if(!settingAlternativeSizeReservation
						|| standardSizeID <= 0)
				{
					sqlStatement +=
						" OR ( SDPI.SIZEDEFINITION_ID =  "
							+ "(select ss.unfinishedsizedefinition_id from sizedefinition ss where ss.sizedefinition_id =  ?)) ";
				}
				if(isAlternativeSizeReservation)
				{
					sqlStatement +=
						" OR (SDPI.SIZEDEFINITION_ID IN  "
							+ "(SELECT A.ALTERNATIVESIZEDEFINITION_ID FROM ALTERNATIVESIZEDEFINITION A WHERE A.SIZEDEFINITION_ID = ?))";
				}
				if(settingAlternativeSizeReservation
						&& standardSizeID > 0)
				{
					sqlStatement += " OR (SDPI.SIZEDEFINITION_ID = ?) ";
				}
				sqlStatement +=
					") "
						+ "AND SQ.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID AND SRPG.QUALITYGRADE_ID = QG.QUALITYGRADE_ID  ";
				if(condOnCustId
						&& customerID > 0)
				{
					sqlStatement +=
						" AND ((nvl(SDPI.CUSTOMER_ID, 0) = 0 and qg.newgarment = 'Y' and qg.defectitem = 'N') OR SDPI.CUSTOMER_ID = ?)";
				}
				else if(customerID <= 0
						|| condOnCustId)
				{
					sqlStatement += " AND (nvl(SDPI.CUSTOMER_ID, 0) = 0)";
				}
				sqlStatement +=
					(condOnCustOwned ? " AND SDPI.CUSTOMEROWNED = ?  " : " ")
						+ " AND QG.PRIORITY <= ? ";
				// Here the picking-location filter is an inner join condition, so only unique
				// quantities in picking locations are added. In the first query the outer join
				// condition only affects LT.
				if(storeNonUnique) // only picking locations are counted
				{
					sqlStatement +=
						" AND SRL.LOCATIONTYPE_ID = LT.LOCATIONTYPE_ID  AND LT.PICKINGLOCATION = 'Y' ";
				}
				if(hasPSPOOS)
				{
					sqlStatement +=
						" AND (NOT exists\n"
							+ "        (SELECT osp.status\n"
							+ "           FROM outofserviceproduct osp\n"
							+ "          WHERE osp.status = ? AND osp.stockreservationpergrade_id =\n"
							+ "                SRPG.stockreservationpergrade_id\n"
							+ "            AND osp.sequencenumber =\n"
							+ "                (SELECT max(osp.sequencenumber)\n"
							+ "                   FROM outofserviceproduct osp\n"
							+ "                  WHERE osp.stockreservationpergrade_id =\n"
							+ "                        SRPG.stockreservationpergrade_id)) OR not exists\n"
							+ "        (SELECT sa.oosrestriction_id\n"
							+ "           FROM stockroomoosactions sa\n"
							+ "          WHERE sa.stockroom_id = SDPI.stockroom_id\n"
							+ "            AND sa.oosaction_id =  ?\n"
							+ "            AND sa.oosrestriction_id = ?)) ";
				}
				// The first statement is closed before it is replaced, because the finally block
				// only closes the last one.
				DbUtils.close(stmt);
				stmt = con.prepareStatement(sqlStatement);
				index = 1;
				if(stockroomID == -1)
				{
					stmt.setLong(index++, this.getSession().getCurrentBusinessUnit().getID());
				}
				else
				{
					stmt.setLong(index++, stockroomID);
				}
				stmt.setLong(index++, productID);
				stmt.setLong(index++, sizeDefinitionID);
				if(!settingAlternativeSizeReservation
						|| standardSizeID <= 0)
				{
					stmt.setLong(index++, sizeDefinitionID);
				}
				if(isAlternativeSizeReservation)
				{
					stmt.setLong(index++, sizeDefinitionID);
				}
				if(settingAlternativeSizeReservation
						&& standardSizeID > 0)
				{
					stmt.setLong(index++, standardSizeID);
				}
				if(condOnCustId
						&& customerID > 0)
				{
					stmt.setLong(index++, customerID);
				}
				if(condOnCustOwned)
				{
					stmt.setString(index++, customerOwned ? "Y" : "N");
				}
				stmt.setInt(index++, priority);
				if(hasPSPOOS)
				{
					stmt.setLong(index++, 1L);
					stmt.setLong(index++, OOSAction.ACTION_RESERVE_ITEMS_FROM_STOCKROOM);
					stmt.setLong(index++, 2L);
				}
				rs = stmt.executeQuery();
				if(rs.next())
				{
					physicalStock += rs.getLong(1);
				}
			}
		}
		catch(final SQLException e)
		{
			// SQL errors go to the handler; if it returns, the totals gathered so far are
			// returned.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		// Index 0 holds physical stock and index 1 reserved stock; callers rely on this order.
		final ArrayList<Long> result = new ArrayList<Long>();
		result.add(physicalStock);
		result.add(reservedStock);
		return result;
	}

	/**
	 * Reports whether the stock room services emblems. An unknown stock room, or any value other
	 * than "Y", gives false.
	 */
	public boolean isStockRoomServiceEmblems(final long stockRoomID)
		throws
		ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			final String sqlStatement =
				"SELECT SERVICEEMBLEM " +
					"FROM STOCKROOM " +
					"WHERE STOCKROOM_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, stockRoomID);
			rs = stmt.executeQuery();
			if(!rs.next())
			{
				return false;
			}
			return "Y".equals(rs.getString(1));
		}
		catch(final Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * Picks an emblem-servicing stock room of the current business unit. The union gives every
	 * such room a zero-quantity row, plus a row with its non-unique quantity for the item.
	 * Ordering by quantity descending, then servicing priority ascending, puts the room holding
	 * the most stock first. Among empty rooms, the one with the lowest priority number wins.
	 */
	@Override
	public StockRoom getDefaultStockroomForReturnEmblem(
		final long productID,
		final long sizeID,
		final long qualitygradeID)
		throws
		ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			final String sqlStatement =
				"select 0, b.priority, a.stockroom_id "
					+ "from stockroom a, stockroomsservicingbu b "
					+ "where a.serviceemblem = 'Y' and a.stockroom_id = b.stockroom_id and b.businessunit_id = ? "
					+ "union "
					+ "select c.qtynonunique, b.priority, a.stockroom_id "
					+ "from stockroom a, stockroomsservicingbu b, stockreservationpergrade c, stockdefinitionperitem d "
					+ "where a.serviceemblem = 'Y' and a.stockroom_id = b.stockroom_id and b.businessunit_id = ? and "
					+ "c.stockdefinitionperitem_id = d.stockdefinitionperitem_id and c.qualitygrade_id = ? and d.stockroom_id = a.stockroom_id and "
					+ "d.product_id = ? and d.sizedefinition_id = ? and nvl(d.customer_id, 0) = 0 and d.customerowned = 'N' "
					+ "order by 1 desc ,2 asc ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, this.getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(2, this.getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(3, qualitygradeID);
			stmt.setLong(4, productID);
			stmt.setLong(5, sizeID);
			rs = stmt.executeQuery();
			// Null means no emblem stock room services the current business unit.
			if(!rs.next())
			{
				return null;
			}
			return new StockRoom(rs.getLong(3));
		}
		catch(final Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Returns null when no matching reservation row exists, so "no stock records" can be told
	 * apart from zero available. A size of 0 or less sums over all sizes of the product.
	 */
	@Override
	public Long getTotalAvailableStock(final long productID, final long sizeDefinitionID)
		throws
		ServerArchipelException
	{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Long actualStock = null;

		long stockNU = 0;
		long stockU = 0;

		try
		{
			String sqlStatement =
				"SELECT SRPG.QTYNONUNIQUE-srpg.qtynonuniquereserved FROM STOCKROOMSSERVICINGBU SRBU ,"
					+ "STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG"
					+ " WHERE SRBU.BUSINESSUNIT_ID = ? AND SDPI.STOCKROOM_ID = SRBU.STOCKROOM_ID AND "
					+ "SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND SDPI.PRODUCT_ID = ? "
					+ (sizeDefinitionID > 0 ? " AND SDPI.SIZEDEFINITION_ID = ? " : "");

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, this.getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(index++, productID);
			if(sizeDefinitionID > 0)
			{
				stmt.setLong(index++, sizeDefinitionID);
			}

			rs = stmt.executeQuery();
			while(rs.next())
			{
				// Negative free quantities, where reserved exceeds on hand, are skipped rather
				// than subtracted. For example, 5 and -3 give 5, not 2.
				if(rs.getLong(1) > 0)
				{
					stockNU += rs.getLong(1);
				}
				// Once a non-null row is seen the result becomes non-null, even if it is zero.
				if(!rs.wasNull())
				{
					actualStock = stockNU;
				}
			}

			rs.close();
			stmt.close();

			// Unique stock is grouped per reservation row, so each row's reserved counts are
			// subtracted only once from its summed location quantities. For example, locations of
			// 4 + 3 with 2 + 1 reserved give 4.
			sqlStatement =
				"SELECT srpg.stockreservationpergrade_id,sum(SQ.QTYUNIQUE + SQ.QTYUNIQUEWITHMODIFICATIONS),srpg.qtyuniquereserved "
					+ ",srpg.qtyuniquewiithmodifreserved "
					+ "FROM STOCKROOMLOCATION SRL, STOCKROOMSSERVICINGBU SRBU ,STOCKDEFINITIONPERITEM SDPI, STOCKRESERVATIONPERGRADE SRPG,"
					+ " STOCKQUANTITY SQ "
					+ "WHERE SRBU.BUSINESSUNIT_ID = ? AND SRL.STOCKROOM_ID = SRBU.STOCKROOM_ID AND "
					+ "SRL.STOCKROOMLOCATION_ID = SQ.STOCKROOMLOCATION_ID AND "
					+ "   SRPG.STOCKDEFINITIONPERITEM_ID = SDPI.STOCKDEFINITIONPERITEM_ID AND  SDPI.STOCKROOM_ID = SRL.STOCKROOM_ID AND "
					+ "SDPI.PRODUCT_ID = ? "
					+ (sizeDefinitionID > 0 ? " AND SDPI.SIZEDEFINITION_ID = ? " : "")
					+ " AND SQ.STOCKRESERVATIONPERGRADE_ID = SRPG.STOCKRESERVATIONPERGRADE_ID ";

			DbUtils.close(stmt);
			stmt = con.prepareStatement(sqlStatement + " group by srpg.stockreservationpergrade_id,srpg.qtyuniquereserved "
				+ ",srpg.qtyuniquewiithmodifreserved ");

			index = 1;
			stmt.setLong(index++, this.getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(index++, productID);
			if(sizeDefinitionID > 0)
			{
				stmt.setLong(index++, sizeDefinitionID);
			}

			rs = stmt.executeQuery();
			while(rs.next())
			{
				long qty = rs.getLong(2);
				if(!rs.wasNull())
				{
					// Any rows whose available quantity is zero or below add nothing, but they
					// still make the result non-null.
					qty = rs.getLong(2) - rs.getLong(3) - rs.getLong(4);
					if(qty > 0)
					{
						stockU += qty;
					}
					actualStock = stockNU + stockU;
				}
			}

		}
		catch(final Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return actualStock;
	}
}
