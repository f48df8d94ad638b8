/*
 * Reads and writes exchange carts in a relational database over JDBC, building each cart from
 * joined container, stay, distribution point, department and replacement rows. The constructor
 * stores insert, update, delete, single-row load and lock SQL in fields inherited from
 * PersistenceDelegate, and loadInfo, create and store work on a PreparedStatement passed in rather
 * than one they prepare. The other query methods prepare their own statements on the connection
 * from Transaction.getConnection and close them in finally blocks. Many queries match a cart to
 * its container by equal IDs or through NVL(ECR.CONTAINER_ID, EC.EXCHANGECART_ID), so a
 * replacement container stands in for its cart. getCustomersForDate drives the per-customer
 * helpers, which reuse the two customer-and-day list queries and count scanned-in carts by stay
 * number.
 */
package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerScan;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.delivery.ExchangeCart;
import obvatia.bl.delivery.ExchangeCartDeliveryStop;
import obvatia.bl.delivery.ExchangeCartSchedule;
import obvatia.bl.garment.Stay;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.MultiReadExchangeCartCleanReturn;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dto.DTONumber;
import obvatia.dto.delivery.DTOCustomerPerExchangeCarts;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for ExchangeCart; the suppressed raw-type warnings come from the raw
 * ArrayList casts handed to genericStoreAll in actionsAfterCreatePO.
 */
@Repository
@SuppressWarnings({"rawtypes", "unchecked"})
public final class PDExchangeCart extends PersistenceDelegate<ExchangeCart> implements IPDExchangeCart
{

    // Distribution point delegate, used only by loadDetails to fill in related info of a cart's
    // distribution point.
    private IPDDistributionPoint pdDistributionPoint;

	// Builds the inherited SQL strings once per instance; the static builders fix the placeholder
	// order that loadInfo and createOrStore bind by position, so the two sides must change
	// together.
	public PDExchangeCart()
	{
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	// Lists a customer's carts whose container is at stay 10 or 11 with stay type 2 and whose stay
	// changed today, skipping containers that have a substitute cart set. The inner joins on
	// schedule and delivery scheme drop carts with no schedule row, and DISTINCT folds the
	// duplicates that several schedule rows would give. Each row yields an ExchangeCart that
	// shares container type, IDs and stay with a minimal Container built alongside it.
	@Override
	public List<ExchangeCart> getExchangeCartsForCustomer(long customerId) throws ServerArchipelException
	{
		// The connection belongs to Transaction and is not closed here; the finally block closes
		// only the result set and statement.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ExchangeCart> list = new ArrayList<ExchangeCart>();
		try
		{
			String sqlStatement = "SELECT Distinct con.container_id," + "\n                EC.EXCHANGECART_ID," + "\n                CT.DESCRIPTION," + "\n                CON.PRIMARYID,"
					+ "\n                SCON.SECONDARYID," + "\n                CON.STAY_ID, "
					+ "\n\t\t\t\t\t\t\t\t(select ST.STAYNR from STAY ST where ST.STAY_ID = CON.STAY_ID and ((ST.STAYNR = 10"
					+ " and ST.STAYTYPE = 2) or " + "(ST.STAYNR = 11 and ST.STAYTYPE = 2"
					+ ")))," + "\n                DP.DISTRIBUTIONPOINT_ID," + "\n                DP.DESCRIPTION," + "\n                DEPT.DEPARTMENT_ID," + "\n                DEPT.DESCRIPTION,"
					+ "\n                (Select count(1)" + "\n                   from EXCHANGECARTDELIVERYSTOP ECDS" + "\n                  WHERE ECDS.EXCHANGECART_ID = EC.EXCHANGECART_ID"
					+ "\n                    AND ECDS.STARTDATE <= SYSDATE" + "\n                    AND ECDS.ENDDATE > SYSDATE)" + " \n  FROM CONTAINER CON" + "\n  LEFT OUTER JOIN SECONDARYCONTAINER SCON"
					+ "\n    ON SCON.CONTAINER_ID = CON.CONTAINER_ID" + "\n  join EXCHANGECART EC" + "\n    on EC.CONTAINER_ID = CON.CONTAINER_ID" + "\n  join CONTAINERTYPE_DESC CT"
					+ "\n    on CT.CONTAINERTYPE_ID = CON.CONTAINERTYPE_ID" + "\n    and CT.LANGUAGE_ID = ? " + "\n  join DISTRIBUTIONPOINT DP"
					+ "\n    on DP.DISTRIBUTIONPOINT_ID = EC.DISTRIBUTIONPOINT_ID" + "\n  join DEPARTMENT DEPT" + "\n    on DEPT.DEPARTMENT_ID = DP.DEPARTMENT_ID"
					+ "\n  join EXCHANGECARTSCHEDULE ECS" + "\n    on ECS.EXCHANGECART_ID = EC.EXCHANGECART_ID" + "\n  join DELIVERYSCHEME DS"
					+ "\n    on DS.DELIVERYSCHEME_ID = ECS.DELIVERYSCHEME_ID" + "\n where DEPT.CUSTOMER_ID = ?" + "\n  and CON.SUBSTEXCHANGECART_ID is null" + "\nand (CON.STAY_ID  "
					+ "in (select ST.STAY_ID from STAY ST where (ST.STAYNR = 10 and ST.STAYTYPE = 2) or (ST.STAYNR = "
					+ "11 and ST.STAYTYPE = 2))" + "\n\t\tand (TRUNC(TO_DATE(CON.STAYCHANGEDATE,'DD-MON-YY'))=\n"
					+ "                    TRUNC(TO_DATE(sysdate,'DD-MON-YY'))))";
			stmt = con.prepareStatement(sqlStatement);
			// Placeholder 1 picks the language of the container type description; placeholder 2 is
			// the customer.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, customerId);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				// Columns are read strictly left to right through index, so adding a column to the
				// select shifts every read after it.
				int index = 1;
				Container container = new Container(rs.getLong(index++));
				ExchangeCart ec = new ExchangeCart(rs.getLong(index++));
				container.setContainerType(new ContainerType());
				// Only the description in the current language is attached; the container type
				// gets no ID here.
				container.getContainerType().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
				String primaryID = rs.getString(index++);
				container.setPrimaryID(primaryID);
				// Primary and secondary IDs are copied to both the container and the cart; the
				// secondary ID is null when the outer join to SECONDARYCONTAINER finds nothing.
				ec.setPrimaryID(primaryID);
				String secondaryID = rs.getString(index++);
				container.setSecondaryID(secondaryID);
				ec.setSecondaryID(secondaryID);

				Stay stay = new Stay(rs.getLong(index++));
				// The STAYNR subselect returns a number only for the two accepted stays, which the
				// WHERE clause already requires of the container.
				stay.setStayNr(rs.getInt(index++));
				// Stay type is fixed to 2 because the WHERE clause only accepts stays of that
				// type.
				stay.setStayType((short) 2);
				container.setStay(stay);

				DistributionPoint dp = new DistributionPoint(rs.getLong(index++));
				dp.setDescription(rs.getString(index++));
				Department dep = new Department(rs.getLong(index++));
				dep.setDescription(rs.getString(index++));
				dp.setDepartment(dep);

				ec.setContainerType(container.getContainerType());
				ec.setStay(stay);
				ec.setDistributionPoint(dp);
				list.add(ec);
			}

		}
		catch (Exception e)
		{
			// Failures go to ExceptionHandlerServer; if it returns instead of throwing, the rows
			// collected so far are returned.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return list;
	}

	// Counts a distribution point's active containers per stay number and packs two counts into
	// one DTONumber, using its ID and Number as two counters. Mode 0 takes stay 20 on any date
	// plus stay 10 changed today; mode 1 takes stay 10 plus stay 11 changed today and joins only
	// replacement rows of type 2; mode 2 takes stays 10, 11 and 42 on any date.
	@Override
	public DTONumber getCountedInAndScannedInExchangeCartsForDistrPoint(long distrPointId, Date pickupaDate, int exchangeCartStay)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DTONumber countedInScannedInDTO = new DTONumber();
		// Both counters start at 0, so a stay with no containers reads as zero instead of being
		// left unset.
		countedInScannedInDTO.setID(0L);
		countedInScannedInDTO.setNumber(0L);
		// stayCondition ends the query and must also close the parentheses opened by "and
		// (CON.STAY_ID in (select ... where"; its placeholders are bound from index 3 on.
		String stayCondition = "";
		String replacementType = "";
		switch (exchangeCartStay)
		{
			case 0:
				stayCondition = "(ST.STAYNR = ? and ST.STAYTYPE = 2)\n             or ((ST.STAYNR = ? and ST.STAYTYPE = 2"
						+ ") and\n                (TRUNC(TO_DATE(CON.STAYCHANGEDATE, 'DD-MON-YY')) =\n                TRUNC(TO_DATE(sysdate, 'DD-MON-YY'))))))\n";
				break;
			case 1:
				stayCondition = "(ST.STAYNR = ? and ST.STAYTYPE = 2)\n             or ((ST.STAYNR = ? and ST.STAYTYPE = 2"
						+ ") and\n                (TRUNC(TO_DATE(CON.STAYCHANGEDATE, 'DD-MON-YY')) =\n                TRUNC(TO_DATE(sysdate, 'DD-MON-YY'))))))\n";
				// The type filter sits in the outer join's ON clause, so replacement rows of other
				// types count as absent instead of removing the container from the count.
				replacementType = "and ECR.REPLACEMENTTYPE = 2";
				break;
			case 2:
				stayCondition = "(ST.STAYNR = ? and ST.STAYTYPE = 2)\n             or (ST.STAYNR = ? and ST.STAYTYPE = 2"
						+ ")\n             or (ST.STAYNR = ? and ST.STAYTYPE = 2)))\n";
				break;
			default:
				break;

		}
		try
		{
			// A container matches the point through its own cart or, when it has none, through the
			// cart it replaces: NVL falls back to the point of the cart reached via
			// ECR.EXCHANGECART_ID. Grouping by stay number yields one row per stay found.
			String sqlStatement = "select S.STAYNR, count(CON.CONTAINER_ID)\n" + "  from CONTAINER CON\n" + "  left outer join SECONDARYCONTAINER SCON\n"
					+ "    on CON.CONTAINER_ID = SCON.CONTAINER_ID\n" + "  left outer join EXCHANGECART EC\n" + "    on " + "  EC.EXCHANGECART_ID = CON.CONTAINER_ID "
					+ "  left outer join EXCHANGECARTREPLACEMENT ECR\n" + "    on (ECR.CONTAINER_ID = CON.CONTAINER_ID  " + replacementType + "),\n" + "CONTAINERTYPE_DESC CT, STAY S,"
					+ " DEPARTMENT D, DISTRIBUTIONPOINT DP \n" + " where CT.CONTAINERTYPE_ID = CON.CONTAINERTYPE_ID\n" + "   and DP.DISTRIBUTIONPOINT_ID = ?\n"
					+ "   and DP.DEPARTMENT_ID = D.DEPARTMENT_ID " + "  and CT.LANGUAGE_ID = ?\n" + "   and NVL(EC.DISTRIBUTIONPOINT_ID,"
					+ "\n           (select EXCHCART.DISTRIBUTIONPOINT_ID" + "\n              from EXCHANGECART EXCHCART" + "\n             where EXCHCART.EXCHANGECART_ID = ECR.EXCHANGECART_ID)) = DP.DISTRIBUTIONPOINT_ID \n"
					+ "   and D.ACTIVE = 'Y'" + "\n   and DP.ACTIVE = 'Y'" + "\n   and CON.DATEACTIVE <= sysdate\n" + "   and CON.DATEINACTIVE > sysdate " + "  and S.STAY_ID = CON.STAY_ID\n"
					+ "   and (CON.STAY_ID in\n" + "       (select ST.STAY_ID\n" + "           from STAY ST\n" + "          where " + stayCondition + " group by S.STAYNR";
			stmt = con.prepareStatement(sqlStatement);
			// The distribution point and language placeholders come first in the text, ahead of
			// the stay placeholders.
			stmt.setLong(1, distrPointId);
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			// The stay numbers bound here must match the placeholders in stayCondition: two for
			// modes 0 and 1, three for mode 2.
			switch (exchangeCartStay)
			{
				case 0:
					stmt.setInt(3, 20);
					stmt.setInt(4, 10);
					break;
				case 1:
					stmt.setInt(3, 10);
					stmt.setInt(4, 11);
					break;
				case 2:
					stmt.setInt(3, 10);
					stmt.setInt(4, 11);
					stmt.setInt(5, 42);
					break;
				default:
					break;
			}
			rs = stmt.executeQuery();
			int containersNo = 0;
			while (rs.next())
			{
				switch (exchangeCartStay)
				{
					// Mode 0 puts the stay 10 count in Number and the stay 20 count in ID.
					case 0:
						if (rs.getInt(1) == 10)
						{
							countedInScannedInDTO.setNumber(rs.getInt(2));
						}
						if (rs.getInt(1) == 20)
						{
							countedInScannedInDTO.setID(rs.getInt(2));
						}
						break;
					// Mode 1 puts the stay 10 count in ID and the stay 11 count in Number.
					case 1:
						if (rs.getInt(1) == 10)
						{
							countedInScannedInDTO.setID(rs.getInt(2));
						}
						if (rs.getInt(1) == 11)
						{
							countedInScannedInDTO.setNumber(rs.getInt(2));
						}
						break;
					// Mode 2 puts the stay 42 count in Number, and every other row overwrites ID;
					// with rows (10, 3), (11, 5), (42, 2) arriving in that order the result is ID
					// 5 and Number 2, and the grouped rows have no ORDER BY.
					case 2:
						if (rs.getInt(1) == 42)
						{
							countedInScannedInDTO.setNumber(rs.getInt(2));
						}
						else
						{
							containersNo = rs.getInt(2);
							countedInScannedInDTO.setID(containersNo);
						}
						break;
					default:
						break;
				}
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
		return countedInScannedInDTO;
	}

	// Loads full carts filtered by SelectionCriteria: owner, dates, replacement, type code and
	// description, stay, last scan time, and whether a unique ID configuration exists for the
	// session business unit. The "distributionpoint" and "exchangecart" conditions are taken out
	// of sc and turned into fixed SQL with their own placeholders, so getSQLWhere no longer
	// renders them and the caller's criteria object is changed by this call.
	@Override
	public List<ExchangeCart> getCollectionForExchangeCart(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ExchangeCart> al = null;
		try
		{
			String sqlStatement = getSQLSelectAllForExchangeCart();

			SelectionCriteria.ConditionObject co = null;
			// -1 marks an absent filter, so a condition holding -1 behaves as if it were not
			// given; the condition value must be a Long for the cast.
			long distributionPointID = -1;
			co = sc.getConditionForField("distributionpoint");
			if (co != null)
			{
				distributionPointID = (Long) co.value;
				sc.removeCondition(co);
			}
			if (distributionPointID != -1)
			{
				sqlStatement += " AND EC.DISTRIBUTIONPOINT_ID = ? ";
			}

			long exchangeCartId = -1;
			co = sc.getConditionForField("exchangecart");
			if (co != null)
			{
				exchangeCartId = (Long) co.value;
				sc.removeCondition(co);
			}
			if (exchangeCartId != -1)
			{
				sqlStatement += " AND EC.EXCHANGECART_ID = ? ";
			}

			// The remaining conditions are appended after the fixed ones, and their variables are
			// bound starting at the next free index i.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
			{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			// Bind order follows the text: two language IDs for the two description subselects,
			// the package type, the business unit, then the optional point and cart IDs, then the
			// remaining criteria.
			int i = 1;
			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(i++, languageID);
			stmt.setLong(i++, languageID);
			// package type of the unique ID configuration
			stmt.setLong(i++, 3L);
			stmt.setLong(i++, getSession().getCurrentBusinessUnit().getID());
			if (distributionPointID != -1)
			{
				stmt.setLong(i++, distributionPointID);
			}
			if (exchangeCartId != -1)
			{
				stmt.setLong(i++, exchangeCartId);
			}
			if (sqlWhere != null)
			{
				doBindVariables(i, stmt, sc);
			}
			rs = stmt.executeQuery();
			// getFetchSize only sets the initial capacity; the list grows as rows are added.
			al = new ArrayList<ExchangeCart>(rs.getFetchSize());
			while (rs.next())
			{
				int index = 1;
				long id = rs.getLong(index++);
				ExchangeCart exchangecart = new ExchangeCart(id);
				exchangecart.setPrimaryID(rs.getString(index++));
				// A null owner reads as 0 and leaves the owner unset.
				long customerOwnedID = rs.getLong(index++);
				if (customerOwnedID > 0)
				{
					exchangecart.setOwnerCustomer(new Customer(customerOwnedID));
				}
				exchangecart.setDateActive(rs.getDate(index++));
				exchangecart.setDateInactive(rs.getDate(index++));
				exchangecart.setTimestamp(rs.getTimestamp(index++));
				exchangecart.setSystemUserID(rs.getLong(index++));
				// wasNull tells a null replacement type apart from a stored 0; -1 marks a cart
				// with no replacement row.
				int replacementAction = rs.getInt(index++);
				if (!rs.wasNull())
				{
					exchangecart.setReplacementType(replacementAction);
				}
				else
					exchangecart.setReplacementType(-1);
				String replacementContainerIDCode = rs.getString(index++);
				if (!rs.wasNull())
				{
					exchangecart.setReplacementPrimaryID(replacementContainerIDCode);
				}
				exchangecart.setSecondaryID(rs.getString(index++));
				exchangecart.setContainerType(new ContainerType());
				exchangecart.getContainerType().setCode(rs.getString(index++));
				exchangecart.setContainerScan(new ContainerScan());
				exchangecart.getContainerScan().setScanTimestamp(rs.getTimestamp(index++));
				exchangecart.getContainerType().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
				exchangecart.setStay(new Stay());
				exchangecart.getStay().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
				exchangecart.getStay().setStayNr(rs.getInt(index++));
				// The count covers configurations for the session business unit and those with no
				// business unit; any positive count sets the flag.
				long uniqueIdConfigurationCount = rs.getLong(index++);
				if (uniqueIdConfigurationCount > 0)
				{
					exchangecart.setUniqueConfigurationDefined(true);
				}
				else
					exchangecart.setUniqueConfigurationDefined(false);
				// Each row issues further queries, one for the schedule list and one generic load
				// of delivery stops, so the cost grows with the number of carts.
				setScheduleForExchangeCart(exchangecart);
				exchangecart.setExchangeCartDeliveryStopList(genericLoadAll(exchangecart.getID(), ExchangeCartDeliveryStop.class));
				al.add(exchangecart);
			}

		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * returns the exchange cart ID
	 * */
	@Override
	public long getExchangeCartId(long containerId) throws ServerArchipelException
	{
		// Looks the cart up by its CONTAINER_ID column and returns the first match, or -1 when no
		// row exists.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement = "select EC.EXCHANGECART_ID from EXCHANGECART EC where EC.CONTAINER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, containerId);
			rs = stmt.executeQuery();
			if (!rs.next())
			{
				return -1;
			}
			return rs.getLong(1);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		// Reached only after a failure that ExceptionHandlerServer handled without rethrowing.
		return -1;
	}

	// Reads only the cart's own columns (ID, distribution point ID, user, timestamp) for rows
	// matching the criteria; the distribution point gets just its ID.
	@Override
	public ArrayList<ExchangeCart> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ExchangeCart> al = null;
		try
		{
			String sqlStatement = getSQLSelectAll();

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
			{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null)
			{
				// Uses the doBindVariables overload without a start index, since the base query
				// has no placeholders of its own.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			al = new ArrayList<ExchangeCart>(rs.getFetchSize());
			while (rs.next())
			{
				int index = 1;
				long id = rs.getLong(index++);
				ExchangeCart exchangecart = new ExchangeCart(id);

				exchangecart.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));

				exchangecart.setSystemUserID(rs.getLong(index++));

				exchangecart.setTimestamp(rs.getTimestamp(index++));

				al.add(exchangecart);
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
		return al;
	}

	// Fills a cart from the LOAD query built by getSQLSelectOneRecord, on a statement passed in by
	// the caller. The two language IDs are bound before the cart ID because the description
	// subselects come before the WHERE clause. No row raises SQLException with NO_DATA_FOUND for
	// the caller to handle.
	@Override
	public void loadInfo(PreparedStatement stmt, ExchangeCart exchangecart) throws Exception
	{
		int index = 1;
		ResultSet rs = null;
		try
		{
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			stmt.setLong(3, exchangecart.getID());

			rs = stmt.executeQuery();
			if (!rs.next())
			{
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 repeats the cart ID, so reading starts at column 2.
			index = 2;
			// Fields below that this call may also set end up with the row's value, because they
			// are set afterwards.
			genericLoad(exchangecart, Container.class);

			exchangecart.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));

			exchangecart.setSystemUserID(rs.getLong(index++));
			exchangecart.setTimestamp(rs.getTimestamp(index++));

			exchangecart.setContainerType(new ContainerType(rs.getLong(index++)));

			exchangecart.getContainerType().setCode(rs.getString(index++));
			exchangecart.setPrimaryID(rs.getString(index++));
			int replacementAction = rs.getInt(index++);
			if (!rs.wasNull())
			{
				exchangecart.setReplacementType(replacementAction);
			}
			else
				exchangecart.setReplacementType(-1);
			String replacementContainerIDCode = rs.getString(index++);
			if (!rs.wasNull())
			{
				exchangecart.setReplacementPrimaryID(replacementContainerIDCode);
			}

			exchangecart.getContainerType().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
			exchangecart.setStay(new Stay());

			exchangecart.getStay().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));

			// Delivery stops and schedules are loaded generically here; setScheduleForExchangeCart
			// then replaces the schedule list with its own query at the end.
			exchangecart.setExchangeCartDeliveryStopList(genericLoadAll(exchangecart.getID(), ExchangeCartDeliveryStop.class));
			exchangecart.setExchangeCartScheduleList(genericLoadAll(exchangecart.getID(), ExchangeCartSchedule.class));
			// The stay number and scan time are read after the generic loads; the cursor has not
			// moved, so the columns are still on the same row.
			exchangecart.getStay().setStayNr(rs.getInt(index++));
			exchangecart.setContainerScan(new ContainerScan());
			exchangecart.getContainerScan().setScanTimestamp(rs.getTimestamp(index++));

			setScheduleForExchangeCart(exchangecart);
		}
		finally
		{
			// Only the result set is closed; the statement belongs to the caller.
			DbUtils.close(rs);
		}
	}

	// Does nothing when the cart has no distribution point.
	@Override
	public void loadDetails(ExchangeCart exchangecart) throws ServerArchipelException
	{
		if(exchangecart.getDistributionPoint() != null)
		{
			pdDistributionPoint.loadRelatedInfo(exchangecart.getDistributionPoint());
		}
	}

	// Shared by create and store. Insert binds the ID first, matching its column list (ID, point,
	// user, timestamp); update binds the ID last, for the WHERE clause. The timestamp is the
	// current time on every call and the cart must have a distribution point. An update touching
	// no row throws SQLException with NO_DATA_FOUND; otherwise the cart's existing ID is returned,
	// as nothing is generated here.
	public long createOrStore(PreparedStatement stmt, ExchangeCart exchangecart, long sysUserID, boolean createOperation) throws Exception
	{
		int index = 1;
		if (createOperation)
		{
			stmt.setLong(index++, exchangecart.getID());
		}

		stmt.setLong(index++, exchangecart.getDistributionPoint().getID());

		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation)
		{
			stmt.setLong(index++, exchangecart.getID());
		}

		int rows = stmt.executeUpdate();

		if ((!createOperation) && (rows == 0))
		{
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		else
		{
			return exchangecart.getID();
		}

	}

	// The cart ID must be set before the call; the insert uses it as given.
	@Override
	public long create(PreparedStatement stmt, ExchangeCart exchangecart, long sysUserID) throws Exception
	{
		return createOrStore(stmt, exchangecart, sysUserID, true);
	}

	// A missing row is reported only through the exception from createOrStore.
	@Override
	public void store(PreparedStatement stmt, ExchangeCart exchangecart, long sysUserID) throws Exception
	{
		createOrStore(stmt, exchangecart, sysUserID, false);
	}

	// Ends in "where 0=0" so criteria can always be appended with " AND ".
	private static String getSQLSelectAll()
	{
		return " select EXCHANGECART_ID, DISTRIBUTIONPOINT_ID, SYSTEMUSER_ID, " + "TIMESTAMP " + " from EXCHANGECART " + " where 0=0";
	}

	// Three placeholders in text order: language for the container type description, language for
	// the stay description, cart ID. The container is found by C.CONTAINER_ID =
	// EC.EXCHANGECART_ID, and the outer joins give a null replacement type and code when no
	// replacement row exists; several replacement rows give several rows, of which loadInfo reads
	// only the first.
	private static String getSQLSelectOneRecord()
	{
		return " select EC.EXCHANGECART_ID,  EC.DISTRIBUTIONPOINT_ID, EC.SYSTEMUSER_ID, EC.TIMESTAMP,"
					+ " CT.CONTAINERTYPE_ID, CT.CODE, C.PRIMARYID,  ECR.REPLACEMENTTYPE, CC.PRIMARYID replacementIDCode,  "
					 + getCFsDescriptionSubSelect("C.CONTAINERTYPE_ID", "CONTAINERTYPE", String.valueOf("?")) + ","
					 + getCFsDescriptionSubSelect("C.STAY_ID", "STAY", String.valueOf("?"))
				+ ", (select S.STAYNR from STAY S where C.STAY_ID = S.STAY_ID), " + " (select max(CS.SCANTIMESTAMP) from CONTAINERSCAN CS where CS.CONTAINER_ID = C.CONTAINER_ID)"
				+ "  from CONTAINER C, CONTAINERTYPE CT, EXCHANGECART EC left outer join EXCHANGECARTREPLACEMENT ECR on ECR.EXCHANGECART_ID = EC.EXCHANGECART_ID left outer join CONTAINER CC on CC.CONTAINER_ID = ECR.CONTAINER_ID"
				+ "  where EC.EXCHANGECART_ID = ? " + " and C.CONTAINER_ID = EC.EXCHANGECART_ID and C.CONTAINERTYPE_ID = CT.CONTAINERTYPE_ID";
	}

	// The column order here fixes the bind order that createOrStore uses on create.
	private static String getSQLInsert()
	{
		return " insert into EXCHANGECART " + " (EXCHANGECART_ID, DISTRIBUTIONPOINT_ID, SYSTEMUSER_ID, TIMESTAMP ) " + " values ( " + getParams(4) + " )";
	}

	// The ID in the WHERE clause is the fourth placeholder, bound last by createOrStore.
	private static String getSQLUpdate()
	{
		return " update EXCHANGECART " + " set " + " DISTRIBUTIONPOINT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " + " where EXCHANGECART_ID = ? ";
	}

	private static String getSQLDelete()
	{
		return " delete from EXCHANGECART where EXCHANGECART_ID = ? ";
	}

	// FOR UPDATE holds a lock on the cart row until the surrounding transaction ends.
	private static String getLockAndGetUpdateInfo()
	{
		return " select SYSTEMUSER_ID, TIMESTAMP from EXCHANGECART where EXCHANGECART_ID = ? for update ";
	}

	// Four placeholders in text order: two language IDs, the package type and the business unit.
	// Callers append further AND conditions after the final join condition, and the scalar
	// subselects give null when no secondary container, type or scan exists.
	private static String getSQLSelectAllForExchangeCart()
	{
		return " select EC.EXCHANGECART_ID, C.PRIMARYID, C.OWNERCUSTOMER_ID, C.DATEACTIVE, C.DATEINACTIVE, EC.TIMESTAMP, "
				+ " EC.SYSTEMUSER_ID, ECR.REPLACEMENTTYPE, CC.PRIMARYID replacementIDCode,  "
				+ " (select SC.SECONDARYID from SECONDARYCONTAINER SC where SC.CONTAINER_ID = C.CONTAINER_ID), "
				+ " (select CT.CODE from CONTAINERTYPE CT where CT.CONTAINERTYPE_ID = C.CONTAINERTYPE_ID), " 
				+ " (select max(CS.SCANTIMESTAMP) from CONTAINERSCAN CS where CS.CONTAINER_ID = C.CONTAINER_ID), "
				+ getCFsDescriptionSubSelect("C.CONTAINERTYPE_ID", "CONTAINERTYPE", String.valueOf("?")) + ","
				+ getCFsDescriptionSubSelect("C.STAY_ID", "STAY", String.valueOf("?")) + ","
				+ " (select S.STAYNR from STAY S where C.STAY_ID = S.STAY_ID),"
				+ " "
				+ "(select count(*)" + "  from UNIQUEIDCONFIGURATION UIC " + "  where UIC.PACKAGETYPE = ? and (UIC.BUSINESSUNIT_ID = ? or "
				+ " UIC.BUSINESSUNIT_ID is null))" + "  from CONTAINER C, " + "EXCHANGECART EC left outer join EXCHANGECARTREPLACEMENT ECR"
				+ " on ECR.EXCHANGECART_ID = EC.EXCHANGECART_ID "
				+ " left outer join CONTAINER CC on CC.CONTAINER_ID = ECR.CONTAINER_ID"
				+ "  where C.CONTAINER_ID = EC.EXCHANGECART_ID";
	}

	/**
	 * Checks if there is already a record in Exchange Cart table related to
	 * this container
	 */
	@Override
	public boolean alreadyExistsExchangeCartForContainer(final long containerID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			try
			{
				// The container ID is compared with EXCHANGECART_ID, matching the joins here that
				// give a cart the same ID as its container.
				String sqlStatement = "select EC.EXCHANGECART_ID " + "  from EXCHANGECART EC " + " where" + "  "
						+ "  EC.EXCHANGECART_ID = ?";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, containerID);
				rs = stmt.executeQuery();
				if (!rs.next())
				{
					return false;
				}
				return true;
			}
			catch (SQLException e)
			{
				// A handled SQL failure reports false, the same as no row.
				ExceptionHandlerServer.handle(e);
				return false;
			}
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	// Runs after the cart row is created and stores its schedule list and then its delivery stop
	// list under the cart's ID. Both lists must be ArrayList instances because of the casts.
	@Override
	protected void actionsAfterCreatePO(ExchangeCart exchangeCart) throws ServerArchipelException
	{
		genericStoreAll(exchangeCart.getID(), (ArrayList) exchangeCart.getExchangeCartScheduleList());
		genericStoreAll(exchangeCart.getID(), (ArrayList) exchangeCart.getExchangeCartDeliveryStopList());

	}

	// Rebuilds the cart's schedule list from EXCHANGECARTSCHEDULE, replacing whatever list the
	// cart held, with an empty list when no rows exist. Each day is fully loaded through an extra
	// genericLoadInfo call per row, while the delivery scheme keeps only its ID.
	private void setScheduleForExchangeCart(ExchangeCart exchangeCart) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ExchangeCartSchedule> exchangeCartScheduleList = new ArrayList<ExchangeCartSchedule>();
		try
		{
			String sqlStatement = "select ECS.DAY_ID, ECS.DELIVERYSCHEME_ID, ECS.ACTION " + "  from EXCHANGECARTSCHEDULE ECS " + " where" + "  "
					+ "  ECS.EXCHANGECART_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, exchangeCart.getID());
			rs = stmt.executeQuery();
			while (rs.next())
			{
				int index = 1;
				ExchangeCartSchedule exchangeCartSchedule = new ExchangeCartSchedule();
				Day scheduledDay = new Day(rs.getLong(index++));
				genericLoadInfo(scheduledDay);
				exchangeCartSchedule.setDay(scheduledDay);

				DeliveryScheme scheduledDeliveryScheme = new DeliveryScheme(rs.getLong(index++));
				exchangeCartSchedule.setDeliveryScheme(scheduledDeliveryScheme);

				exchangeCartSchedule.setAction(rs.getLong(index++));
				exchangeCartScheduleList.add(exchangeCartSchedule);
			}
			// The list is set only after all rows are read, so a handled failure leaves the
			// previous list in place.
			exchangeCart.setExchangeCartScheduleList(exchangeCartScheduleList);
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	// Lists a customer's active containers with stay type 2 that belong to exchange carts, as of
	// the "selectedDate" (java.sql.Date) and "CUSTOMER_ID" (Long) conditions, which are removed
	// from sc and default to null and -1. Action 2 joins only replacement rows of type 2 and needs
	// stay 10, or 11 changed on the selected date; action 1 leaves out carts with a delivery stop
	// covering the date; other values add neither filter.
	@Override
	public List<ExchangeCart> getExchangeCartsForCustomerAndDay(SelectionCriteria sc, long exchangeCartAction) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = Transaction.getConnection();
		List<ExchangeCart> pickedUpContainerList = new ArrayList<ExchangeCart>();
		try
		{
			SelectionCriteria.ConditionObject co = null;

			Date selectedDate = null;
			co = sc.getConditionForField("selectedDate");
			if (co != null)
			{
				selectedDate = (Date) co.value;
				sc.removeCondition(co);
			}
			long customerId = -1;
			co = sc.getConditionForField("CUSTOMER_ID");
			if (co != null)
			{
				customerId = (Long) co.value;
				sc.removeCondition(co);
			}

			// NVL(ECR.CONTAINER_ID, EC.EXCHANGECART_ID) makes the row describe the replacement
			// container when a joined replacement row exists and the cart's own container
			// otherwise. The extra ON condition for action 2 sits before the comma that ends the
			// join, so both branches of that ternary must keep the comma.
			String sqlStatement = " select distinct CON.CONTAINER_ID," + "\t\t\t\tCT.CONTAINERTYPE_ID, " + "      CT.DESCRIPTION, "
					+ "      DEPT.DEPARTMENT_ID, " + "      DEPT.DEPARTMENTNUMBER, " + "      DEPT.DESCRIPTION, " + "      DP.DISTRIBUTIONPOINT_ID, "
					+ "      DP.DISTRIBUTIONPOINTNUMBER, " + "      DP.DESCRIPTION, " + "      CON.PRIMARYID, " + "      SCON.SECONDARYID, "
					+ "      S.STAYNR," + getCFsDescriptionSubSelect("S.STAY_ID", "STAY", String.valueOf("?"))
					+ ", " + "\t\t\tNVL(ECR.REPLACEMENTTYPE, 0) replacementType, "
					+ "\t\t\tNVL(ECR.EXCHANGECART_ID, 0) exchangeCartID,"
					+ "     (select NVL(count(ECDS.EXCHANGECART_ID), 0)" + "        from EXCHANGECARTDELIVERYSTOP ECDS" + "       where ECDS.EXCHANGECART_ID = EC.EXCHANGECART_ID "
					+ "        and ECDS.STARTDATE <= ?" + "         and ECDS.ENDDATE >= ?) exchangeCartDeliveryStops " + " from CONTAINER CON "
					+ "  left outer join SECONDARYCONTAINER SCON" + "     on CON.CONTAINER_ID = SCON.CONTAINER_ID, " + "    EXCHANGECART EC "
					+ "  left outer join EXCHANGECARTREPLACEMENT ECR " + "    on EC.EXCHANGECART_ID = ECR.EXCHANGECART_ID "
					+ (exchangeCartAction == 2L ? "AND ECR.REPLACEMENTTYPE = ?, " : ",") + "   "
					+ " CONTAINERTYPE_DESC CT, " + "    DEPARTMENT DEPT, " + "    DISTRIBUTIONPOINT DP, " + "    CUSTOMER CUST, " + "    STAY S " + "  where NVL("
					+ "ECR.CONTAINER_ID, EC.EXCHANGECART_ID) = CON.CONTAINER_ID" + "   " + " and DP.DISTRIBUTIONPOINT_ID = EC.DISTRIBUTIONPOINT_ID"
					+ "   and DEPT.DEPARTMENT_ID = DP.DEPARTMENT_ID " + "  and CUST.CUSTOMER_ID = DEPT.CUSTOMER_ID" + "   and DEPT.ACTIVE = 'Y'" + "   and DP.ACTIVE = 'Y'"
					+ "   and CUST.DATEACTIVE <= ?" + "   and CUST.DATEINACTIVE > ?" + "   and DEPT.CUSTOMER_ID = ?" + "   and CON.DATEACTIVE <= ?"
					+ "   and CON.DATEINACTIVE > ? " + "  and CT.CONTAINERTYPE_ID = CON.CONTAINERTYPE_ID" + "   and CT.LANGUAGE_ID = ?" + "   and S.STAY_ID = CON.STAY_ID"
					+ "   and S.STAYTYPE = ?"
					+ (exchangeCartAction == 2L
							? "   and (S.STAYNR = ? or (S.STAYNR = ? and TRUNC(CON.STAYCHANGEDATE) = ?)) " : "")
					+ (exchangeCartAction == 1L ? "" + "   and not exists ("
							+ "select 1" + " from EXCHANGECARTDELIVERYSTOP ECDS" + " where ECDS.EXCHANGECART_ID = EC.EXCHANGECART_ID" + "   and ECDS.STARTDATE <= ?"
							+ " and ECDS.ENDDATE >= ?" + ")" : "");

			// Binds follow the text: language, two dates for the stop count, the replacement type
			// for action 2, customer dates, customer, container dates, language, stay type, then
			// the action's stay numbers or stop dates. Changing a conditional SQL piece means
			// changing its binds the same way.
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setDate(index++, selectedDate);
			stmt.setDate(index++, selectedDate);
			if (exchangeCartAction == 2L)
			{
				stmt.setInt(index++, 2);
			}
			stmt.setDate(index++, selectedDate);
			stmt.setDate(index++, selectedDate);
			stmt.setLong(index++, customerId);
			stmt.setDate(index++, selectedDate);
			stmt.setDate(index++, selectedDate);
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, 2L);
			if (exchangeCartAction == 2L)
			{
				stmt.setLong(index++, 10L);
				stmt.setLong(index++, 11L);
				stmt.setDate(index++, selectedDate);
			}
			if (exchangeCartAction == 1L)
			{
				stmt.setDate(index++, selectedDate);
				stmt.setDate(index++, selectedDate);
			}

			rs = stmt.executeQuery();
			while (rs.next())
			{
				index = 1;
				// The first column is the container ID; it is swapped below when the row comes
				// from a replacement.
				ExchangeCart exchangeCart = new ExchangeCart(rs.getLong(index++));
				exchangeCart.setContainerType(new ContainerType(rs.getLong(index++)));
				// genericLoad adds one more load per row for the container type.
				genericLoad(exchangeCart.getContainerType(), ContainerType.class);
				exchangeCart.getContainerType().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
				Department dep = new Department(rs.getLong(index++));
				dep.setNumber(rs.getLong(index++));
				dep.setDescription(rs.getString(index++));
				DistributionPoint dp = new DistributionPoint(rs.getLong(index++));
				dp.setDistributionPointNumber(rs.getLong(index++));
				dp.setDescription(rs.getString(index++));
				dp.setDepartment(dep);
				exchangeCart.setDistributionPoint(dp);
				exchangeCart.setPrimaryID(rs.getString(index++));
				final String secondaryID = rs.getString(index++);
				if (rs.wasNull())
				{
					exchangeCart.setSecondaryID(null);
				}
				else
				{
					exchangeCart.setSecondaryID(secondaryID);
				}
				Stay stay = new Stay();
				stay.setStayNr(rs.getInt(index++));
				stay.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
				// NVL turns a missing replacement into type 0 here, unlike the -1 used by the
				// other loaders.
				int replacementType = rs.getInt(index++);
				exchangeCart.setReplacementType(replacementType);
				exchangeCart.setStay(stay);
				// For a replaced cart the IDs are swapped: cart 500 replaced by container 812
				// reads as container 812 with exchangeCartID 500, giving ID 500 and ReplacementID
				// 812. Without a replacement ReplacementID is -1 and ID stays the container's.
				long exchangeCartIDForReplacement = rs.getLong(index++);
				if (exchangeCartIDForReplacement != 0)
				{
					exchangeCart.setReplacementID(exchangeCart.getID());
					exchangeCart.setID(exchangeCartIDForReplacement);
				}
				else
				{
					exchangeCart.setReplacementID(-1L);
				}
				// The delivery stop list is only a flag: an empty list when at least one stop
				// covers the selected date, null when none does; no stops are loaded.
				int deliveryStops = rs.getInt(index++);
				if (deliveryStops > 0)
				{
					exchangeCart.setExchangeCartDeliveryStopList(new ArrayList<>());
				}
				else
				{
					exchangeCart.setExchangeCartDeliveryStopList(null);
				}
				pickedUpContainerList.add(exchangeCart);

			}
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return pickedUpContainerList;
	}

	// Lists customers of the session business unit, by default unit or by activity, with active
	// departments and points, who on selectedDate's weekday have a cart scheduled with the given
	// action under a delivery scheme, its container active on that date with stay type 2. Dialog
	// name "TSExchangeCartCleanReturn" switches to clean-return mode: no replacement-type filter
	// in the join and only stays 10 or 20. Otherwise action 2 adds the stay 10, or 11 changed that
	// day, filter; action 1 excludes carts with a covering delivery stop in both modes.
	@Override
	public List<DTOCustomerPerExchangeCarts> getCustomersForDate(SelectionCriteria sc, long exchangeCartAction, String dialogName) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = Transaction.getConnection();
		SelectionCriteria selectionCriteria = null;
		List<DTOCustomerPerExchangeCarts> customersList = new ArrayList<DTOCustomerPerExchangeCarts>();
		try
		{
			SelectionCriteria.ConditionObject co = null;

			Date selectedDate = null;
			co = sc.getConditionForField("selectedDate");
			if (co != null)
			{
				selectedDate = (Date) co.value;
				sc.removeCondition(co);
			}
			// The day number from ABSUtil is matched against DAY.DAYNUMBER, so both must use the
			// same numbering.
			int dayNumber = ABSUtil.getABSDayOfWeek(selectedDate);
			boolean fromCleanReturn = "TSExchangeCartCleanReturn".equals(dialogName);
			// DISTINCT runs over customer and delivery scheme columns, so a customer reached
			// through schemes of different frequency or week offset yields one DTO per such pair.
			String sqlStatement = " select distinct CUS.CUSTOMER_ID, CUS.CUSTOMERNUMBER, CUS.NAME, ADR.CITY, DS.FREQUENCY, DS.OFFSETWEEK"
					+ " from CUSTOMER        CUS, " + "ADDRESS              ADR, " + "DEPARTMENT           DEP, "
					+ "DISTRIBUTIONPOINT    DP, " + "DELIVERYSCHEME       DS, " + "DAY       \t\t\t\t\t D "
					+ "where (CUS.DEFAULTBUSINESSUNIT_ID = ? " + "or (exists (select 1 " + "        from CUSTOMERACTIVITIES CA "
					+ "        where CA.CUSTOMER_ID = CUS.CUSTOMER_ID " + "        and CA.PROCESSBUSINESSUNIT_ID = ?))) "
					+ "and DEP.CUSTOMER_ID = CUS.CUSTOMER_ID " + "and DP.DEPARTMENT_ID = DEP.DEPARTMENT_ID " + "and DEP.ACTIVE = 'Y' " + "and DP.ACTIVE = 'Y' "
					+ "and CUS.DATEACTIVE <= ? " + "and CUS.DATEINACTIVE > ? " + "and D.DAYNUMBER = ? " + "and ADR.ADDRESS_ID = CUS.VISITADDRESS_ID "
					+ "and exists (select 1" 
					+ " from  CONTAINER CON, EXCHANGECART  EC "
					+ "   left outer join EXCHANGECARTREPLACEMENT ECR " + "  on EC.EXCHANGECART_ID = ECR.EXCHANGECART_ID" + (!fromCleanReturn ? " AND ECR.REPLACEMENTTYPE = ?," : ",") + "     "
					+ " EXCHANGECARTSCHEDULE ECS, " + "STAY S " + "   where NVL(ECR.CONTAINER_ID, EC.EXCHANGECART_ID) = CON.CONTAINER_ID  "
					+ "   and EC.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID  " + "   and ECS.EXCHANGECART_ID = EC.EXCHANGECART_ID  "
					+ "   and ECS.ACTION = ?  " + "   and ECS.DAY_ID = D.DAY_ID   " + "   and ECS.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID  "
					+ "   and CON.DATEACTIVE <= ?  " + "   and CON.DATEINACTIVE >  ? " + "  and  S.STAY_ID = CON.STAY_ID" + " and S.STAYTYPE = ?   "
					+ (!fromCleanReturn && exchangeCartAction == 2L
							? "     and (S.STAYNR = ? or (S.STAYNR = ? and TRUNC(CON.STAYCHANGEDATE) = ?))" : "")
					+ (fromCleanReturn ? "     and S.STAYNR IN  (? , ?)" : "")
					+ (exchangeCartAction == 1L ? "   and not exists ("
							+ "select 1 from EXCHANGECARTDELIVERYSTOP ECDS" + " where ECDS.EXCHANGECART_ID = EC.EXCHANGECART_ID"
							+ "   and ECDS.STARTDATE<= ? and ECDS.ENDDATE >= ?)" : "") + ")";

			// Bind order follows the text; the conditional binds below mirror the conditional SQL
			// pieces and must change with them.
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			stmt.setDate(index++, selectedDate);
			stmt.setDate(index++, selectedDate);
			stmt.setLong(index++, dayNumber);
			if (!fromCleanReturn)
			{
				stmt.setLong(index++, 2L);
			}
			stmt.setLong(index++, exchangeCartAction);
			stmt.setDate(index++, selectedDate);
			stmt.setDate(index++, selectedDate);
			stmt.setLong(index++, 2L);
			if (!fromCleanReturn && exchangeCartAction == 2L)
			{
				stmt.setLong(index++, 10L);
				stmt.setLong(index++, 11L);
				stmt.setDate(index++, selectedDate);
			}
			if(fromCleanReturn)
			{
				stmt.setLong(index++, 10L);
				stmt.setLong(index++, 20L);
			}
			if (exchangeCartAction == 1L)
			{
				stmt.setDate(index++, selectedDate);
				stmt.setDate(index++, selectedDate);
			}
			rs = stmt.executeQuery();
			while (rs.next())
			{
				index = 1;
				// The DTO carries the customer ID; the Customer object inside gets number and name
				// but no ID.
				DTOCustomerPerExchangeCarts customerDto = new DTOCustomerPerExchangeCarts(rs.getLong(index++));
				customerDto.setCustomer(new Customer());
				customerDto.getCustomer().setNumber(rs.getLong(index++));
				customerDto.getCustomer().setName(rs.getString(index++));
				Address address = new Address();
				customerDto.setAddress(address);
				customerDto.getAddress().setCity(rs.getString(index++));

				DeliveryScheme ds = new DeliveryScheme();
				ds.setFrequency(rs.getInt(index++));
				ds.setOffsetWeek(rs.getInt(index++));
				ArrayList<DeliveryScheme> dsList = new ArrayList<DeliveryScheme>();
				dsList.add(ds);
				// Only the matching scheme's frequency and week offset are kept, as a one-element
				// list.
				customerDto.getCustomer().setAllDeliverySchemes(dsList);
				// Each customer row triggers a second query for its containers, from which the
				// container count and scanned-in count are set.
				List<ExchangeCart> containersList = setContainersList(exchangeCartAction, selectedDate, customerDto, fromCleanReturn);
				int scannedIn = calculateScannedInContainers(exchangeCartAction, selectedDate, fromCleanReturn, containersList);
				customerDto.setScannedInContainers(scannedIn);
				customersList.add(customerDto);

			}
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return customersList;
	}

	// Counts carts by stay number according to mode: clean return counts stay 10; otherwise action
	// 2 counts stay 11, action 1 counts stay 42 and other actions count nothing. Example: a
	// clean-return list with stays 10, 20, 10 gives 2.
	private int calculateScannedInContainers(long exchangeCartAction, Date selectedDate, boolean fromCleanReturn, List<ExchangeCart> containersList)
			throws ServerArchipelException
	{
		int scannedIn = 0;
		for (ExchangeCart exchangeCart : containersList)
		{
			if (!fromCleanReturn)
			{
				if (exchangeCartAction == 2L && exchangeCart.getStay().getStayNr() == 11)
				{
					scannedIn++;
				}
				else if (exchangeCartAction == 1L
						&& exchangeCart.getStay().getStayNr() == 42)
				{
					scannedIn++;
				}
			}
			else
			{
				if (exchangeCart.getStay().getStayNr() == 10)
				{
					scannedIn++;
				}
			}
		}
		return scannedIn;
	}

	// Builds fresh criteria under the field names "CUSTOMER_ID" and "selectedDate", which the two
	// list queries take out of their criteria, then runs the clean-return or the action-based
	// query. Both queries start from an empty list, so a customer without matches gets a container
	// count of 0.
	private List<ExchangeCart> setContainersList(long exchangeCartAction, Date selectedDate, DTOCustomerPerExchangeCarts customerDto, boolean fromCleanReturn)
			throws ServerArchipelException
	{
		SelectionCriteria selectionCriteria;
		selectionCriteria = new SelectionCriteria();
		selectionCriteria.addCondition("CUSTOMER_ID", 1, Long.valueOf(customerDto.getID()), 9);
		selectionCriteria.addCondition("selectedDate", 1, selectedDate, 9);
		List<ExchangeCart> containersList = null;
		if (fromCleanReturn)
		{
			containersList = getExchangeCartsForCustomerAndDayCleanReturn(selectionCriteria);
		}
		else
		{
			containersList = getExchangeCartsForCustomerAndDay(selectionCriteria, exchangeCartAction);
		}
		customerDto.setContainersNumber(containersList.size());
		return containersList;
	}

	// Lists the products expected for a cart's clean return: each product, size and finishing
	// combination on an active standard delivery line of the cart's distribution point, with par 0
	// and its open scanned-in total, plus open cycle rows whose combination is not on such a line,
	// marked by product list ID -1 and keeping their own par and scan count. Open cycle rows are
	// those with no delivery date.
	@Override
	public List<MultiReadExchangeCartCleanReturn> getProductsForExchangeCartCleanReturn(long containerId) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<MultiReadExchangeCartCleanReturn> list = new ArrayList<MultiReadExchangeCartCleanReturn>();
		try
		{
			// The cart is found by NVL(ECR.CONTAINER_ID, EC.EXCHANGECART_ID), so once a
			// replacement row exists only the replacement container's ID matches. NVL also turns a
			// missing scan sum into 0, and the second branch maps CODEUNIQUELY 1 to 'Y' so both
			// branches give Y/N text. Ordering by list ID puts the -1 rows before rows with larger
			// IDs.
			String sqlStatement = "select X.PRODUCTLISTPERDISTRIBPOINT_ID,\n"
					+ "       X.PRODUCT_ID,\n"
					+ "       X.PRODDESC,\n"
					+ "       X.SIZEDEFINITION_ID,\n"
					+ "       X.SZDESC, \n"
					+ "        X.FINISHINGMETHOD_ID,\n"
					+ "       X.FMDESC,\n"
					+ "       X.PAR,\n"
					+ "       X.CODEUNIQUELY, "
					+ " X.SCANNED\n"
					+ "  from (select PLDP.PRODUCTLISTPERDISTRIBPOINT_ID,\n"
					+ "               PLDP.PRODUCT_ID,\n"
					+ "               PRODUCT_DESC.DESCRIPTION           PRODDESC,\n"
					+ "               PLDP.SIZEDEFINITION_ID,\n"
					+ "               SIZEDEFINITION_DESC.DESCRIPTION    SZDESC,\n"
					+ "               PLDP.FINISHINGMETHOD_ID,\n"
					+ "               FINISHINGMETHOD_DESC.DESCRIPTION   FMDESC,\n"
					+ "               0                                  as PAR,\n"
					+ "               (select PLPC.CODEUNIQUELY from PRODUCTLISTPERCUSTOMER PLPC where SDL.PRODUCTLISTPERCUSTOMER_ID =\n"
					+ "               PLPC.PRODUCTLISTPERCUSTOMER_ID)CODEUNIQUELY, "
					+ "                                         nvl(( select sum(ECC.REALSCANNEDIN) from EXCHANGECARTCYCLE ECC where ECC.EXCHANGECART_ID=EC.EXCHANGECART_ID\n"
					+ "       and ECC.PRODUCT_LINK_ID= PLDP.PRODUCT_ID and ECC.SIZEDEFINITION_LINK_ID=PLDP.SIZEDEFINITION_ID\n"
					+ "       and ECC.FINISHINGMETHOD_ID=PLDP.FINISHINGMETHOD_ID  and ECC.DELIVERYDATE is null),0)"
					+ "      as SCANNED\n"
					+ "          from STANDARDDELIVERYLINE SDL,\n"
					+ "               PRODUCT,\n"
					+ "               PRODUCT_DESC,\n"
					+ "               SIZEDEFINITION,\n"
					+ "               FINISHINGMETHOD,\n"
					+ "               FINISHINGMETHOD_DESC,\n"
					+ "               SIZEDEFINITION_DESC,\n"
					+ "               EXCHANGECART         EC\n"
					+ "          left outer join EXCHANGECARTREPLACEMENT ECR\n"
					+ "            on ECR.EXCHANGECART_ID = EC.EXCHANGECART_ID,\n"
					+ "         PRODUCTLISTPERDISTRIBPOINT PLDP\n"
					+ "         where NVL(ECR.CONTAINER_ID, EC.EXCHANGECART_ID) = ?\n"
					+ "           and PLDP.DISTRIBUTIONPOINT_ID = EC.DISTRIBUTIONPOINT_ID\n"
					+ "           and SDL.PRODUCTLISTPERDISTRIBPOINT_ID =\n"
					+ "               PLDP.PRODUCTLISTPERDISTRIBPOINT_ID\n"
					+ "           and SDL.DATEACTIVE <= sysdate\n"
					+ "           and SDL.DATEINACTIVE > sysdate\n"
					+ "           and PRODUCT.PRODUCT_ID = PLDP.PRODUCT_ID\n"
					+ "           and PRODUCT_DESC.PRODUCT_ID = PLDP.PRODUCT_ID\n"
					+ "           and PRODUCT_DESC.LANGUAGE_ID = ?\n"
					+ "           and SIZEDEFINITION.SIZEDEFINITION_ID = PLDP.SIZEDEFINITION_ID\n"
					+ "           and SIZEDEFINITION_DESC.SIZEDEFINITION_ID =\n"
					+ "               PLDP.SIZEDEFINITION_ID\n"
					+ "           and SIZEDEFINITION_DESC.LANGUAGE_ID = ?\n"
					+ "           and FINISHINGMETHOD.FINISHINGMETHOD_ID = PLDP.FINISHINGMETHOD_ID\n"
					+ "           and FINISHINGMETHOD_DESC.FINISHINGMETHOD_ID =\n"
					+ "               PLDP.FINISHINGMETHOD_ID\n"
					+ "           and FINISHINGMETHOD_DESC.LANGUAGE_ID = ?\n"
					+ "        union all\n"
					+ "        select -1,\n"
					+ "               ECC.PRODUCT_LINK_ID,\n"
					+ "               PRODUCT_DESC.DESCRIPTION,\n"
					+ "               ECC.SIZEDEFINITION_LINK_ID,\n"
					+ "               SIZEDEFINITION_DESC.DESCRIPTION,\n"
					+ "               ECC.FINISHINGMETHOD_ID,\n"
					+ "               FINISHINGMETHOD_DESC.DESCRIPTION,\n"
					+ "               ECC.PAR as PAR,\n"
					+ "               case when ECC.CODEUNIQUELY = 1 then 'Y' else 'N' end  as CODEUNIQUELY, "
					+ "                ECC.REALSCANNEDIN as SCANNED\n"
					+ "          from EXCHANGECARTCYCLE    ECC,\n"
					+ "               PRODUCT,\n"
					+ "               PRODUCT_DESC,\n"
					+ "               SIZEDEFINITION,\n"
					+ "               FINISHINGMETHOD,\n"
					+ "               FINISHINGMETHOD_DESC,\n"
					+ "               SIZEDEFINITION_DESC,\n"
					+ "               EXCHANGECART         EC\n"
					+ "          left outer join EXCHANGECARTREPLACEMENT ECR\n"
					+ "            on ECR.EXCHANGECART_ID = EC.EXCHANGECART_ID,\n"
					+ "         PRODUCTLISTPERDISTRIBPOINT PLDP\n"
					+ "         where NVL(ECR.CONTAINER_ID, EC.EXCHANGECART_ID) = ?\n"
					+ "           and ECC.DELIVERYDATE is null\n"
					+ "           and ECC.EXCHANGECART_ID = EC.EXCHANGECART_ID\n"
					+ "           and PRODUCT.PRODUCT_ID = ECC.PRODUCT_LINK_ID\n"
					+ "           and PRODUCT_DESC.PRODUCT_ID = ECC.PRODUCT_LINK_ID\n"
					+ "           and PRODUCT_DESC.LANGUAGE_ID = ?\n"
					+ "           and SIZEDEFINITION.SIZEDEFINITION_ID = ECC.SIZEDEFINITION_LINK_ID\n"
					+ "           and SIZEDEFINITION_DESC.SIZEDEFINITION_ID =\n"
					+ "               ECC.SIZEDEFINITION_LINK_ID\n"
					+ "           and SIZEDEFINITION_DESC.LANGUAGE_ID = ?\n"
					+ "           and FINISHINGMETHOD.FINISHINGMETHOD_ID = ECC.FINISHINGMETHOD_ID\n"
					+ "           and FINISHINGMETHOD_DESC.FINISHINGMETHOD_ID =\n"
					+ "               ECC.FINISHINGMETHOD_ID\n"
					+ "           and FINISHINGMETHOD_DESC.LANGUAGE_ID = ?\n"
					+ "           and not exists\n"
					+ "         (select 1\n"
					+ "                  from PRODUCTLISTPERDISTRIBPOINT PLPD,\n"
					+ "                       STANDARDDELIVERYLINE       SDL "
					+ "\n                 where PLPD.DISTRIBUTIONPOINT_ID = EC.DISTRIBUTIONPOINT_ID\n"
					+ "                   and SDL.PRODUCTLISTPERDISTRIBPOINT_ID =\n"
					+ "                       PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\n"
					+ "                   and SDL.DATEACTIVE <= sysdate\n"
					+ "                   and SDL.DATEINACTIVE > sysdate\n"
					+ "                   and PLPD.PRODUCT_ID = ECC.PRODUCT_LINK_ID\n"
					+ "                   and ECC.SIZEDEFINITION_LINK_ID = PLPD.SIZEDEFINITION_ID\n"
					+ "                   and PLPD.FINISHINGMETHOD_ID = ECC.FINISHINGMETHOD_ID))  X\n"
					+ " order by X.PRODUCTLISTPERDISTRIBPOINT_ID, X.PRODDESC, X.SZDESC, X.FMDESC";

			// Placeholders are the container ID followed by three language IDs, once per branch of
			// the UNION ALL.
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, containerId);
			stmt.setLong(2, getSession().getCurrentLanguage().getID());
			stmt.setLong(3, getSession().getCurrentLanguage().getID());
			stmt.setLong(4, getSession().getCurrentLanguage().getID());
			stmt.setLong(5, containerId);
			stmt.setLong(6, getSession().getCurrentLanguage().getID());
			stmt.setLong(7, getSession().getCurrentLanguage().getID());
			stmt.setLong(8, getSession().getCurrentLanguage().getID());
			rs = stmt.executeQuery();
			while (rs.next())
			{
				int index = 1;
				MultiReadExchangeCartCleanReturn multiReadExchangeCartCleanReturn = new MultiReadExchangeCartCleanReturn();
				multiReadExchangeCartCleanReturn.setProductListPerDistributionPoint(rs.getLong(index++));
				Product product = new Product(rs.getLong(index++));
				product.setDescription(rs.getString(index++));
				multiReadExchangeCartCleanReturn.setProduct(product);
				SizeDefinition sizeDefinition = new SizeDefinition(rs.getLong(index++));
				sizeDefinition.setDescription(rs.getString(index++));
				multiReadExchangeCartCleanReturn.setSizeDefinition(sizeDefinition);
				FinishingMethod finishingMethod = new FinishingMethod(rs.getLong(index++));
				finishingMethod.setDescription(rs.getString(index++));
				multiReadExchangeCartCleanReturn.setFinishingMethod(finishingMethod);
				multiReadExchangeCartCleanReturn.setPar(rs.getInt(index++));
				// Only "Y" becomes true; 'N' or null gives false.
				multiReadExchangeCartCleanReturn.setCodeUniquely("Y".equals(rs.getString(index++)));
			
				multiReadExchangeCartCleanReturn.setScanned(rs.getInt(index++));

				list.add(multiReadExchangeCartCleanReturn);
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

	// True when the cart row exists and no replacement row links it to the given container; false
	// when the cart does not exist or a handled SQL failure occurs.
	@Override
	public boolean isExchangeCartNotReplacedWithContainer(long containerID, long exchangeCartID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			try
			{
				String sqlStatement = "select EC.EXCHANGECART_ID " + "  from EXCHANGECART EC " + " where" + "    EC.EXCHANGECART_ID = ?"
						+ "    and not exists " + "(select * " + " from EXCHANGECARTREPLACEMENT ECR " + " where ECR.EXCHANGECART_ID = EC.EXCHANGECART_ID"
						+ "  and ECR.CONTAINER_ID = ?)";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, exchangeCartID);
				stmt.setLong(2, containerID);
				rs = stmt.executeQuery();
				if (!rs.next())
				{
					return false;
				}
				return true;
			}
			catch (SQLException e)
			{
				ExceptionHandlerServer.handle(e);
				return false;
			}
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	// Selects the same EXCHANGECART_ID it filters on, so it returns the given ID when at least one
	// replacement row exists for the cart and -1 otherwise; the replacing container's ID is not
	// returned.
	@Override
	public long getReplacementForExchangeCart(long exchangeCartID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement = "select ECR.EXCHANGECART_ID " + " from EXCHANGECARTREPLACEMENT ECR" + "  where" + " ECR.EXCHANGECART_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, exchangeCartID);
			rs = stmt.executeQuery();
			if (!rs.next())
			{
				return -1;
			}
			return rs.getLong(1);
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	// Counterpart of isExchangeCartNotReplacedWithContainer using EXISTS; a missing cart gives
	// false in both, so the two are not exact opposites.
	@Override
	public boolean isExchangeCartSwappedForContainer(long containerID, long exchangeCartID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			try
			{
				String sqlStatement = "select EC.EXCHANGECART_ID " + "  from EXCHANGECART EC " + " where" + "    EC.EXCHANGECART_ID = ?" + "    and exists "
						+ "(select * " + " from EXCHANGECARTREPLACEMENT ECR " + " where ECR.EXCHANGECART_ID = EC.EXCHANGECART_ID"
						+ "  and ECR.CONTAINER_ID = ?)";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, exchangeCartID);
				stmt.setLong(2, containerID);
				rs = stmt.executeQuery();
				if (!rs.next())
				{
					return false;
				}
				return true;
			}
			catch (SQLException e)
			{
				ExceptionHandlerServer.handle(e);
				return false;
			}
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	// Clean-return variant of getExchangeCartsForCustomerAndDay with the same columns and row
	// mapping, limited to stay type 2 and stays 20 or 10. The first branch joins only type 2
	// replacement rows, so a cart with a type 1 replacement appears there as its own container,
	// while the second branch inner-joins type 1 replacement rows and lists the replacement
	// container; UNION ALL keeps both rows.
	@Override
	public List<ExchangeCart> getExchangeCartsForCustomerAndDayCleanReturn(SelectionCriteria sc) throws ServerArchipelException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection con = Transaction.getConnection();
		List<ExchangeCart> pickedUpContainerList = new ArrayList<ExchangeCart>();
		try
		{
			SelectionCriteria.ConditionObject co = null;

			Date selectedDate = null;
			co = sc.getConditionForField("selectedDate");
			if (co != null)
			{
				selectedDate = (Date) co.value;
				sc.removeCondition(co);
			}
			long customerId = -1;
			co = sc.getConditionForField("CUSTOMER_ID");
			if (co != null)
			{
				customerId = (Long) co.value;
				sc.removeCondition(co);
			}

			// carts kept in the first part, carts reached through a replacement container in the second part
			String sqlStatement = " select distinct CON.CONTAINER_ID," + "\t\t\t\tCT.CONTAINERTYPE_ID, " + "      CT.DESCRIPTION, "
					+ "      DEPT.DEPARTMENT_ID, " + "      DEPT.DEPARTMENTNUMBER, " + "      DEPT.DESCRIPTION, " + "      DP.DISTRIBUTIONPOINT_ID, "
					+ "      DP.DISTRIBUTIONPOINTNUMBER, " + "      DP.DESCRIPTION, " + "      CON.PRIMARYID, " + "      SCON.SECONDARYID, "
					+ "      S.STAYNR," + getCFsDescriptionSubSelect("S.STAY_ID", "STAY", String.valueOf("?"))
					+ ", " + "\t\t\tNVL(ECR.REPLACEMENTTYPE, 0) replacementType, "
					+ "\t\t\tNVL(ECR.EXCHANGECART_ID, 0) exchangeCartID," + "     (select NVL(count(ECDS.EXCHANGECART_ID), 0)"
					+ "        from EXCHANGECARTDELIVERYSTOP ECDS" + "       where ECDS.EXCHANGECART_ID = EC.EXCHANGECART_ID "
					+ "        and ECDS.STARTDATE <= ?" + "         and ECDS.ENDDATE >= ?) exchangeCartDeliveryStops "
					+ " from CONTAINER CON " + "  left outer join SECONDARYCONTAINER SCON" + "     on CON.CONTAINER_ID = SCON.CONTAINER_ID, "
					+ "    EXCHANGECART EC " + "  left outer join EXCHANGECARTREPLACEMENT ECR "
					+ "    on (EC.EXCHANGECART_ID = ECR.EXCHANGECART_ID AND ECR.REPLACEMENTTYPE = ?), " + "    CONTAINERTYPE_DESC CT, "
					+ "    DEPARTMENT DEPT, " + "    DISTRIBUTIONPOINT DP, " + "    CUSTOMER CUST, " + "    STAY S " + "  where NVL("
					+ "ECR.CONTAINER_ID, EC.EXCHANGECART_ID) = CON.CONTAINER_ID" + "   " + " and DP.DISTRIBUTIONPOINT_ID = EC.DISTRIBUTIONPOINT_ID"
					+ "   and DEPT.DEPARTMENT_ID = DP.DEPARTMENT_ID " + "  and CUST.CUSTOMER_ID = DEPT.CUSTOMER_ID" + "   and DEPT.ACTIVE = 'Y'"
					+ "   and DP.ACTIVE = 'Y'" + "   and CUST.DATEACTIVE <= ?" + "   and CUST.DATEINACTIVE > ?" + "   and DEPT.CUSTOMER_ID = ?"
					+ "   and CON.DATEACTIVE <= ?" + "   and CON.DATEINACTIVE > ? " + "  and CT.CONTAINERTYPE_ID = CON.CONTAINERTYPE_ID"
					+ "   and CT.LANGUAGE_ID = ?" + "   and S.STAY_ID = CON.STAY_ID" + "   and S.STAYTYPE = ?" + "   and S.STAYNR in (?,?) "
					+ " UNION ALL" + 
					" select distinct CON.CONTAINER_ID," + "\t\t\t\tCT.CONTAINERTYPE_ID, " + "      CT.DESCRIPTION, " + "      DEPT.DEPARTMENT_ID, "
					+ "      DEPT.DEPARTMENTNUMBER, " + "      DEPT.DESCRIPTION, " + "      DP.DISTRIBUTIONPOINT_ID, "
					+ "      DP.DISTRIBUTIONPOINTNUMBER, " + "      DP.DESCRIPTION, " + "      CON.PRIMARYID, " + "      SCON.SECONDARYID, "
					+ "      S.STAYNR," + getCFsDescriptionSubSelect("S.STAY_ID", "STAY", String.valueOf("?"))
					+ ", " + "\t\t\tNVL(ECR.REPLACEMENTTYPE, 0) replacementType, "
					+ "\t\t\tNVL(ECR.EXCHANGECART_ID, 0) exchangeCartID," + "     (select NVL(count(ECDS.EXCHANGECART_ID), 0)"
					+ "        from EXCHANGECARTDELIVERYSTOP ECDS" + "       where ECDS.EXCHANGECART_ID = EC.EXCHANGECART_ID "
					+ "        and ECDS.STARTDATE <= ?" + "         and ECDS.ENDDATE >= ?) exchangeCartDeliveryStops "
					+ " from CONTAINER CON " + "  left outer join SECONDARYCONTAINER SCON" + "     on CON.CONTAINER_ID = SCON.CONTAINER_ID, "
					+ "    EXCHANGECART EC, " + "\t\t EXCHANGECARTREPLACEMENT ECR, " + "   CONTAINERTYPE_DESC CT, "
					+ "    DEPARTMENT DEPT, " + "    DISTRIBUTIONPOINT DP, " + "    CUSTOMER CUST, " + "    STAY S  " + " where " + " " 
					+ "\t\tCON.CONTAINER_ID = ECR.CONTAINER_ID" + "\t\tand ECR.REPLACEMENTTYPE = ? " + "\t\tand EC.EXCHANGECART_ID = ECR.EXCHANGECART_ID" + "  "
					 + " and DP.DISTRIBUTIONPOINT_ID = EC.DISTRIBUTIONPOINT_ID"
					+ "   and DEPT.DEPARTMENT_ID = DP.DEPARTMENT_ID " + "  and CUST.CUSTOMER_ID = DEPT.CUSTOMER_ID" + "   and DEPT.ACTIVE = 'Y'"
					+ "   and DP.ACTIVE = 'Y'" + "   and CUST.DATEACTIVE <= ?" + "   and CUST.DATEINACTIVE > ?" + "   and DEPT.CUSTOMER_ID = ?"
					+ "   and CON.DATEACTIVE <= ?" + "   and CON.DATEINACTIVE > ? " + "  and CT.CONTAINERTYPE_ID = CON.CONTAINERTYPE_ID"
					+ "   and CT.LANGUAGE_ID = ?" + "   and S.STAY_ID = CON.STAY_ID" + "   and S.STAYTYPE = ?" + "   and S.STAYNR in ( ?, ?) ";

			stmt = con.prepareStatement(sqlStatement);

			// Each branch binds the same thirteen values in the same order except the replacement
			// type, 2 for the first branch and 1 for the second.
			int index = 1;
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setDate(index++, selectedDate);
			stmt.setDate(index++, selectedDate);
			stmt.setInt(index++, 2);
			stmt.setDate(index++, selectedDate);
			stmt.setDate(index++, selectedDate);
			stmt.setLong(index++, customerId);
			stmt.setDate(index++, selectedDate);
			stmt.setDate(index++, selectedDate);
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, 2L);
			stmt.setLong(index++, 20L);
			stmt.setLong(index++, 10L);

			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setDate(index++, selectedDate);
			stmt.setDate(index++, selectedDate);
			stmt.setInt(index++, 1);
			stmt.setDate(index++, selectedDate);
			stmt.setDate(index++, selectedDate);
			stmt.setLong(index++, customerId);
			stmt.setDate(index++, selectedDate);
			stmt.setDate(index++, selectedDate);
			stmt.setLong(index++, getSession().getCurrentLanguage().getID());
			stmt.setLong(index++, 2L);
			stmt.setLong(index++, 20L);
			stmt.setLong(index++, 10L);
			
			rs = stmt.executeQuery();
			while (rs.next())
			{
				index = 1;
				ExchangeCart exchangeCart = new ExchangeCart(rs.getLong(index++));
				exchangeCart.setContainerType(new ContainerType(rs.getLong(index++)));
				genericLoad(exchangeCart.getContainerType(), ContainerType.class);
				exchangeCart.getContainerType().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
				Department dep = new Department(rs.getLong(index++));
				dep.setNumber(rs.getLong(index++));
				dep.setDescription(rs.getString(index++));
				DistributionPoint dp = new DistributionPoint(rs.getLong(index++));
				dp.setDistributionPointNumber(rs.getLong(index++));
				dp.setDescription(rs.getString(index++));
				dp.setDepartment(dep);
				exchangeCart.setDistributionPoint(dp);
				exchangeCart.setPrimaryID(rs.getString(index++));
				final String secondaryID = rs.getString(index++);
				if (rs.wasNull())
				{
					exchangeCart.setSecondaryID(null);
				}
				else
				{
					exchangeCart.setSecondaryID(secondaryID);
				}
				Stay stay = new Stay();
				stay.setStayNr(rs.getInt(index++));
				stay.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
				int replacementType = rs.getInt(index++);
				exchangeCart.setReplacementType(replacementType);
				exchangeCart.setStay(stay);
				// Rows from the second branch always come with a replacement row and take the swap
				// path whenever its cart ID is nonzero; in the first branch only rows with a type
				// 2 replacement do.
				long exchangeCartIDForSwap = rs.getLong(index++);
				if (exchangeCartIDForSwap != 0)
				{
					exchangeCart.setReplacementID(exchangeCart.getID());
					exchangeCart.setID(exchangeCartIDForSwap);
				}
				else
				{
					exchangeCart.setReplacementID(-1L);
				}
				// As in the other list query, the stop list is only a flag: empty when a stop
				// covers the date, null otherwise.
				int deliveryStops = rs.getInt(index++);
				if (deliveryStops > 0)
				{
					exchangeCart.setExchangeCartDeliveryStopList(new ArrayList<>());
				}
				else
				{
					exchangeCart.setExchangeCartDeliveryStopList(null);
				}
				pickedUpContainerList.add(exchangeCart);

			}
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return pickedUpContainerList;
	}

	/**
	 * Checks if the delivery scheme is used in the schedule of an exchange cart of the customer's
	 * distribution points
	 */
	@Override
	public boolean isDeliverySchemeInUseForExchangeCart(long deliverySchemeId, long customerID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// Links the scheme to the customer through schedule, cart, distribution point and
			// department.
			String sqlStatement = "select ECS.EXCHANGECART_ID " + "  from EXCHANGECARTSCHEDULE ECS, EXCHANGECART EC, DISTRIBUTIONPOINT DP, DEPARTMENT D "
					+ " where ECS.DELIVERYSCHEME_ID = ?" + "   and EC.EXCHANGECART_ID = ECS.EXCHANGECART_ID"
					+ "   and DP.DISTRIBUTIONPOINT_ID = EC.DISTRIBUTIONPOINT_ID" + "   and D.DEPARTMENT_ID = DP.DEPARTMENT_ID"
					+ "   and D.CUSTOMER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, deliverySchemeId);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			// Any row means the scheme is in use; only the first row is read.
			return rs.next();
		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);
			return false;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}
}
