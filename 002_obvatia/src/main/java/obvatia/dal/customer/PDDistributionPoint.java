/*
 * Reads and writes rows of the DISTRIBUTIONPOINT table and mirrors each point into
 * distributionpoint_link. Each point is returned as a DistributionPoint with nested Department,
 * Customer, CostCenter and DeliveryPoint objects that hold only the columns each query selects.
 * The constructor hands the insert, update and delete statements to PDPOChild. create and store
 * fill those statements through setStoreCreate, then write the link row through createLink or
 * storeLink on the same connection. The after-create and after-store hooks keep the background
 * protection record and the dialog flex fields in step. Every finder builds its SQL, binds
 * parameters by position in the order the placeholders appear, maps rows by column position, and
 * closes its result set and statement in a finally block.
 */
package obvatia.dal.customer;

import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DialogFlexFields;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DepartmentStockForWeb;
import obvatia.bl.customer.DistribPointBgProtection;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dto.id.ItemDispenseDistributionPointDTO;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.dto.la.LAConsumptionPointDTO;
import obvatia.dto.ra.ConsumpPointProdDTO;
import obvatia.dto.ra.ConsumpPointProdDelDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Data Access for distributionpoint table.
 */
@Repository
public final class PDDistributionPoint
		extends
			PDPOChild<DistributionPoint> implements IPDDistributionPoint
{
	/**
	 * Supplies the default code label layout in loadRelatedInfo when the customer row has no label
	 * layout ID.
	 */
	private IPDLabelLayout			pdLabelLayout;
	/**
	 * Used by load to read a point's flex fields, and by updateFlexFields to delete them before
	 * they are written again.
	 */
	private IPDDialogFlexFields		pdDialogFlexFields;

	/**
	 * The insert names 22 columns with the ID first. The update sets 21 columns and binds the ID
	 * as parameter 22 in its where clause. setStoreCreate depends on this layout: it starts at
	 * index 2 for a create and at index 1 for a store.
	 */
	public PDDistributionPoint()
	{
		super(
				"insert into DISTRIBUTIONPOINT ( distributionpoint_id, distributionpointnumber, "
						+ " description, remarkonpackingnote, remarkondeliverynote, packremarkenddate \t, deliverremarkenddate, active, department_id, deliverypoint_id, costcenter_id, legacydistributionpointnumber \t, systemuser_id, timestamp, proofofvisitbarcode, driverinstruction, labelcolor, internalRemarkForTranspLabel, transpLabInternalRemarkEndDate, externalRemarkForTranspLabel, transpLabExternalRemarkEndDate,  NoOfTransportLabels    )  values ("
						+ getParams(22) + ")",
				"update DISTRIBUTIONPOINT set   distributionpointnumber = ?, description = ?, remarkonpackingnote = ?, remarkondeliverynote = ?,  \tpackremarkenddate = ?, deliverremarkenddate = ?, active = ?, department_id = ?, deliverypoint_id = ?, costcenter_id = ?,  \tlegacydistributionpointnumber = ?, systemuser_id = ?, timestamp = ?,  proofofvisitbarcode = ? ,  driverinstruction = ?, labelcolor = ?,   internalRemarkForTranspLabel = ?, transpLabInternalRemarkEndDate = ? , externalRemarkForTranspLabel = ? ,  transpLabExternalRemarkEndDate = ?, noOfTransportLabels =?  where distributionpoint_id = ? ",
				" delete from DISTRIBUTIONPOINT where distributionpoint_id = ? ");

		// readDataIntoObject reads columns by position in exactly this order. A new column must be
		// added here, to the insert and update statements, to setStoreCreate and to
		// readDataIntoObject together, or the values shift into the wrong fields.
		TABLE_FIELDS = " distributionpoint_id, distributionpointnumber, description, remarkonpackingnote, remarkondeliverynote, packremarkenddate  \t \t, deliverremarkenddate, active, department_id, deliverypoint_id, costcenter_id, legacydistributionpointnumber  \t\t , systemuser_id, timestamp, proofofvisitbarcode , driverinstruction, labelcolor,    internalRemarkForTranspLabel, transpLabInternalRemarkEndDate, externalRemarkForTranspLabel,     transpLabExternalRemarkEndDate, noOfTransportLabels ";
		// Shared by load and getInfo. It selects one row by its primary key.
		LOAD = "select  " + TABLE_FIELDS
				+ " from DISTRIBUTIONPOINT where distributionpoint_id = ? ";
		// Reads the last user and timestamp of one row, and "for update" locks that row until the
		// current transaction ends.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from DISTRIBUTIONPOINT where distributionpoint_id = ? for update";
	}

	/**
	 * @return the distribution points that the criteria select by their columns (e.g. the department), in the order
	 *         of their numbers, each with its department's number and description and its delivery point, as the
	 *         container stickers grid lists them
	 */
	@Override
	public ArrayList<DistributionPoint> getCollection(SelectionCriteria sc)
			throws ServerArchipelException
	{
		// A null result from getSQLWhere means the criteria set no filter. The statement then has
		// no where clause and no variables are bound.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DistributionPoint> result = new ArrayList<DistributionPoint>();
		try
		{
			// Rows come back ordered by distribution point number, so the caller's list keeps that
			// order.
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from DISTRIBUTIONPOINT"
					+ (sqlWhere == null ? "" : " where " + sqlWhere) + " order by distributionpointnumber");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				DistributionPoint dp = new DistributionPoint();
				// The row's columns start at index 1 and follow TABLE_FIELDS, which is what
				// readDataIntoObject expects.
				readDataIntoObject(rs, dp, 1);
				result.add(dp);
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
		// The department and delivery point lookups run only after the first result set and
		// statement are closed. Each follow-up query therefore runs without this cursor still
		// open.
		for (DistributionPoint dp : result)
		{
			// Replaces the point's Department with one that carries its number and description,
			// and reloads the point's own number and description from the database.
			loadDepartmentInfo(dp);
			// readDataIntoObject always creates a DeliveryPoint, so the getter is not null here. A
			// delivery point column that reads as 0, for example from SQL NULL, skips the extra
			// lookup.
			if (dp.getDeliveryPoint().getID() > 0)
				genericLoadInfo(dp.getDeliveryPoint());
		}
		return result;
	}

	// Parent childID params. order must be respected
	private static final String	CREATELINK	=
													"insert into distributionpoint_link ( "
															+ "\t\tdistributionpoint_link_id,  "
															+ "\t\tdistributionpoint_id,  "
															+ "\t\tdepartment_link_id,  "
															+ "\t\tdistributionpointnumber,  "
															+ "\t\tdescription,  "
															+ "\t\tlegacydistributionpointnumber,  "
															+ "\t\tsystemuser_id,  "
															+ "\t\ttimestamp) "
															+ "\tvalues ( ? , ? , ? , ? , ? , ? , ? , ? )";

	/**
	 * Binds in the order storeLink(PreparedStatement, ...) uses: 1 number, 2 description, 3 user,
	 * 4 timestamp, 5 legacy number, 6 distribution point ID. The where clause matches on
	 * distributionpoint_id, so every link row that points at this distribution point is updated.
	 */
	private static final String	STORELINK	=
													"update distributionpoint_link "
															+ "\t\t\tset distributionpointnumber = ?, description = ?,            SYSTEMUSER_ID = ?, TIMESTAMP = ?, LEGACYDISTRIBUTIONPOINTNUMBER = ? "
															+ "\t\t\twhere distributionpoint_id = ? ";

	/**
	 * stmt must hold the update statement from the constructor. Parameters 1 to 21 come from
	 * setStoreCreate and the ID goes last, as parameter 22.
	 */
	@Override
	public void store(PreparedStatement stmt, long departmentID, DistributionPoint obj,
			long sysUserID) throws SQLException
	{
		DistributionPoint dp = (DistributionPoint) obj;
		setStoreCreate(stmt, departmentID, dp, sysUserID, 1);
		// Parameter 22 is the "where distributionpoint_id = ?" of the update statement. If it is
		// bound at another index, the wrong row is matched or the statement fails.
		stmt.setLong(22, dp.getID());
		int rows = stmt.executeUpdate();
		// Zero updated rows means no row with this ID exists. The SQLException carries
		// ExceptionHandlerServer.NO_DATA_FOUND as its vendor code, with an empty reason and SQL
		// state.
		if (rows == 0)
		{
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		PreparedStatement stmtLink = null;
		try
		{
			// The link statement is prepared on stmt's own connection, so the link update runs in
			// the same transaction as the main update.
			stmtLink = stmt.getConnection().prepareStatement(STORELINK);
			// storeLink closes stmtLink itself. Under JDBC, the second close in the finally block
			// has no effect on a statement that is already closed.
			storeLink(stmtLink, dp, sysUserID);
		}
		finally
		{
			if (stmtLink != null)
			{
				stmtLink.close();
			}
		}
	}

	/**
	 * Reads the 22 TABLE_FIELDS columns starting at idx and returns the next free index. For
	 * example, idx 1 returns 23, so a caller with extra joined columns can continue reading from
	 * there.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, DistributionPoint po, int idx) throws SQLException
	{
		DistributionPoint dp = (DistributionPoint) po;

		dp.setID(rs.getLong(idx++));
		dp.setDistributionPointNumber(rs.getLong(idx++));
		dp.setDescription(rs.getString(idx++));
		dp.setRemarkOnPackingNote(rs.getString(idx++));
		dp.setRemarkOnDeliveryNote(rs.getString(idx++));
		dp.setPackRemarkEndDate(rs.getDate(idx++));
		dp.setDeliverRemarkEndDate(rs.getDate(idx++));
		// Only the exact string "Y" counts as active. "N" and any other value give false.
		dp.setActive((rs.getString(idx++)).equals("Y"));
		// The department, delivery point and cost center objects carry only their IDs here.
		// Callers such as load or getCollection fill in their other fields later.
		dp.setDepartment(new Department(rs.getLong(idx++)));
		dp.setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
		dp.setCostCenter(new CostCenter(rs.getLong(idx++)));
		dp.setLegacyDistributionPointNumber(rs.getString(idx++));
		dp.setSystemUserID(rs.getLong(idx++));
		dp.setTimestamp(rs.getTimestamp(idx++));
		dp.setProofOfVisitBarcode(rs.getString(idx++));
		dp.setDriverInstruction(rs.getString(idx++));
		dp.setLabelColor(rs.getString(idx++));
		dp.setInternalRemarkForTranspLabel(rs.getString(idx++));
		dp.setTransLabInternalRemarkEndDate(rs.getDate(idx++));
		dp.setExternalRemarkForTranspLabel(rs.getString(idx++));
		dp.setTransLabExternalRemarkEndDate(rs.getDate(idx++));
		// getInt returns 0 for a SQL NULL, so a point with no stored label count reads as 0
		// transport labels.
		dp.setNoOfTransportLabels(rs.getInt(idx++));

		return idx;
	}

	@Override
	public void load(DistributionPoint obj) throws ServerArchipelException
	{
		DistributionPoint dp = (DistributionPoint) obj;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, dp.getID());
			rs = stmt.executeQuery();

			// Only one row can match the primary key. After mapping it, the cost center and
			// delivery point are completed with their own lookups.
			if (rs.next())
			{
				readDataIntoObject(rs, dp, 1);

				genericLoadInfo(dp.getCostCenter());
				genericLoadInfo(dp.getDeliveryPoint());
				// Flex fields are read only when the FLEXFIELDS module is present. The dialog code
				// "Distributionpoint" is the same code that updateFlexFields uses when it writes
				// them.
				if (hasFlexFields())
				{
					dp.setAllDialogFlexFields(pdDialogFlexFields.loadAll(dp.getID(),
							"Distributionpoint"));
				}
			}
			else
				// statement did not find a resultSet
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/** a distribution point read by its own ID, as load reads it */
	@Override
	public void loadInfo(DistributionPoint obj, boolean logNoDataFoundException) throws ServerArchipelException
	{
		// Delegates to load, so a point read through loadInfo also gets its cost center, delivery
		// point and flex fields.
		load(obj);
	}

	/**
	 * This method will set the field in the preparedStatement. It's a common method for the Store
	 * and the Create. It's important to note that the id field is at the end of the stmt if it's a
	 * store. It's the first field in the stmt if it's a create
	 */
	private void setStoreCreate(PreparedStatement stmt, long departmentID, DistributionPoint dp,
			long sysUserID, int idx) throws SQLException
	{
		// Fills 21 parameters in a row, starting at idx. Starting at 2 for an insert ends at 22.
		// Starting at 1 for an update ends at 21 and leaves 22 for the ID.
		stmt.setLong(idx++, dp.getDistributionPointNumber());
		stmt.setString(idx++, dp.getDescription());
		stmt.setString(idx++, dp.getRemarkOnPackingNote());
		stmt.setString(idx++, dp.getRemarkOnDeliveryNote());
		stmt.setDate(idx++, dp.getPackRemarkEndDate());
		stmt.setDate(idx++, dp.getDeliverRemarkEndDate());
		stmt.setString(idx++, dp.isActive() ? "Y" : "N");
		// The department comes from the caller's departmentID, not from dp.getDepartment(). The
		// stored parent can therefore differ from the department object the point carries.
		stmt.setLong(idx++, departmentID);
		stmt.setLong(idx++, dp.getDeliveryPoint().getID());
		stmt.setLong(idx++, dp.getCostCenter().getID());
		stmt.setString(idx++, dp.getLegacyDistributionPointNumber());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server's current time at binding, not dp's timestamp, so each
		// create or store stamps a new value.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.setString(idx++, dp.getProofOfVisitBarcode());
		stmt.setString(idx++, dp.getDriverInstruction());
		// A missing label color is stored as the hex code of black. The default is also written
		// back into dp, so the caller's object matches the row.
		if (dp.getLabelColor() == null)
		{
			dp.setLabelColor(ABSUtil.getHexaCodeColor(Color.BLACK));
		}
		stmt.setString(idx++, dp.getLabelColor());
		stmt.setString(idx++, dp.getInternalRemarkForTranspLabel());
		// A missing internal remark end date becomes ABSUtil.getABSMaxDate and is written back
		// into dp. The external remark end date below follows the same rule.
		if (dp.getTransLabInternalRemarkEndDate() == null)
		{
			dp.setTransLabInternalRemarkEndDate(ABSUtil.getABSMaxDate());
		}
		stmt.setDate(idx++, dp.getTransLabInternalRemarkEndDate());
		stmt.setString(idx++, dp.getExternalRemarkForTranspLabel());
		if (dp.getTransLabExternalRemarkEndDate() == null)
		{
			dp.setTransLabExternalRemarkEndDate(ABSUtil.getABSMaxDate());
		}
		stmt.setDate(idx++, dp.getTransLabExternalRemarkEndDate());
	    stmt.setInt(idx++, dp.getNoOfTransportLabels());  
	}

	@Override
	public long create(PreparedStatement stmt, long departmentID, DistributionPoint obj,
			long sysUserID) throws SQLException
	{
		DistributionPoint dp = (DistributionPoint) obj;
		long id = 0;
		try
		{
			// The new ID comes from the table's ID generator on the transaction's connection. Any
			// failure is turned into an SQLException whose message is the msgFail_to_get_nextID
			// resource.
			id = this.getTableNextID(Transaction.getConnection(), "DISTRIBUTIONPOINT");
		}
		catch (Exception ex)
		{
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
		}

		// The ID is parameter 1 of the insert statement, so setStoreCreate is started at index 2.
		stmt.setLong(1, id);
		// The ID is set on the object before the link row is created, because createLink binds
		// dp.getID() as both the link ID and the distribution point ID.
		obj.setID(id);
		setStoreCreate(stmt, departmentID, dp, sysUserID, 2);

		stmt.execute();
		PreparedStatement stmtLink = null;
		try
		{
			// Prepared on the insert statement's connection, so the new link row belongs to the
			// same transaction as the new point.
			stmtLink = stmt.getConnection().prepareStatement(CREATELINK);
			createLink(stmtLink, dp, sysUserID);
		}
		finally
		{
			if (stmtLink != null)
			{
				stmtLink.close();
			}
		}

		// dp and obj are the same object, so this returns the generated ID.
		return dp.getID();
	}

	/**
	 * Returns one more than the highest number used in the department. With numbers 1, 2 and 7 it
	 * returns 8. If the department has no points, max gives NULL, getLong reads it as 0, and the
	 * method returns 1.
	 */
	@Override
	public long getNextAvailableDistributionPointNumber(long departmentID)
			throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		long id = 0;

		sqlStatement = "select max(t.distributionpointnumber) from distributionpoint t where t.department_id = ?";
		try
		{
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, departmentID);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				id = rs.getLong(1);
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
		return ++id;
	}

	/**
	 * Returns an array List of all Distribution Point Objects for a department gets all active and
	 * inactive records
	 */
	@Override
	public ArrayList<DistributionPoint> loadAll(long departmentID, boolean onlyActive)
			throws ServerArchipelException
	{
		// Loads cost center and delivery point details for each row, and includes the standard
		// delivery columns.
		return loadAll(departmentID, onlyActive, true);
	}

	/**
	 * Returns an array List of all Distribution Points Objects for a department gets all active and
	 * inactive records.
	 */
	@Override
	public ArrayList<DistributionPoint> loadAll(long departmentID, boolean onlyActive,
			boolean bLoadMore) throws ServerArchipelException
	{
		// Includes the standard delivery join, because fromSalesOrder is false.
		return loadAll(departmentID, onlyActive, bLoadMore, false);
	}

	/**
	 * Returns an array List of all Distribution Points Objects for a department gets all active and
	 * inactive records.
	 */
	@Override
	public ArrayList<DistributionPoint> loadAll(long departmentID, boolean onlyActive,
			boolean bLoadMore, boolean fromSalesOrder) throws ServerArchipelException
	{
		// The query and the row mapping change with fromSalesOrder. When it is false, columns 20
		// and 21 come from the standard delivery join and are read only in that case.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList<DistributionPoint> resultArrayList = null;
		String sqlStatement = null;

		try
		{
			// The column order differs from TABLE_FIELDS. For example, the pack remark end date
			// comes before the delivery remark, and the department columns follow. The rows are
			// therefore mapped by position below, not through readDataIntoObject.
			sqlStatement ="SELECT DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION, DP.REMARKONPACKINGNOTE, DP.PACKREMARKENDDATE, DP.REMARKONDELIVERYNOTE, DP.DELIVERREMARKENDDATE, DP.ACTIVE,  DP.DELIVERYPOINT_ID, DP.COSTCENTER_ID, DP.LEGACYDISTRIBUTIONPOINTNUMBER, DP.SYSTEMUSER_ID, DP.TIMESTAMP, DP.DRIVERINSTRUCTION, D.DEPARTMENT_ID, D.DEPARTMENTNUMBER, D.DESCRIPTION, DP.LABELCOLOR, DP.NOOFTRANSPORTLABELS ";
			
			if (!fromSalesOrder)
			{
				// Appends the standard delivery ID and combined transport number as columns 20 and
				// 21.
				sqlStatement += ", sd.standarddelivery_id, sd.combinedtransportationnr ";
			}
			
			sqlStatement +="FROM DISTRIBUTIONPOINT DP JOIN DEPARTMENT D ON DP.DEPARTMENT_ID = D.DEPARTMENT_ID ";
			
			if (!fromSalesOrder)
			{
				// Joining standarddelivery this way makes it an inner join. Points without a
				// standard delivery row are left out, and a point with several rows appears once
				// per row.
				sqlStatement +=",standarddelivery sd ";
			}
			
			// The department ID is the only bound parameter, whichever optional clauses are added.
			sqlStatement +=" WHERE DP.DEPARTMENT_ID = ? ";
			
			 if (!fromSalesOrder)
				{
					sqlStatement +=" AND dp.distributionpoint_id = sd.distributionpoint_id "; 
				}
			
			// The leading space of the previous clause keeps "AND" separate from the text before
			// it.
			if (onlyActive)
			{
				sqlStatement = sqlStatement.concat("AND DP.ACTIVE = 'Y' ");
			}
			
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, departmentID);
			rs = stmt.executeQuery();
			// getFetchSize is only the driver's fetch hint. It serves as the starting capacity and
			// does not limit the number of rows.
			resultArrayList = new ArrayList<DistributionPoint>(rs.getFetchSize());

			while (rs.next())
			{

				DistributionPoint dp = new DistributionPoint(rs.getLong(1));
				dp.setDistributionPointNumber(rs.getLong(2));
				dp.setDescription(rs.getString(3));
				dp.setRemarkOnPackingNote(rs.getString(4));
				dp.setPackRemarkEndDate(rs.getDate(5));
				dp.setRemarkOnDeliveryNote(rs.getString(6));
				dp.setDeliverRemarkEndDate(rs.getDate(7));
				dp.setActive((rs.getString(8)).equals("Y"));

				dp.setDeliveryPoint(new DeliveryPoint(rs.getLong(9)));
				dp.setCostCenter(new CostCenter(rs.getLong(10)));
				dp.setLegacyDistributionPointNumber(rs.getString(11));
				dp.setSystemUserID(rs.getLong(12));
				dp.setTimestamp(rs.getTimestamp(13));
				dp.setDriverInstruction(rs.getString(14));
				dp.setDepartment(new Department(rs.getLong(15)));
				dp.getDepartment().setNumber(rs.getLong(16));
				dp.getDepartment().setDescription(rs.getString(17));
				dp.setLabelColor(rs.getString(18));
				dp.setNoOfTransportLabels(rs.getInt(19));

				// Columns 20 and 21 exist only when the standard delivery join was added. Reading
				// them otherwise would go past the select list.
				if (!fromSalesOrder)
				{
					dp.setStandardDeliveryID(rs.getLong(20));
					int nr = rs.getInt(21);
					// wasNull reports on column 21, which was just read. A NULL combined transport
					// number leaves the point's field as it was, instead of setting 0.
					if (!rs.wasNull())
					{
						dp.setCombinedTransportationNr(nr);
					}
				}

				// Each extra lookup runs while this result set is still open, once per row, so
				// bLoadMore adds two queries for each point returned.
				if (bLoadMore)
				{
					genericLoadInfo(dp.getCostCenter());
					genericLoadInfo(dp.getDeliveryPoint());
				}

				resultArrayList.add(dp);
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

		return resultArrayList;
	}

	/**
	 * Returns an array List of all Distribution Point Objects for a department gets all active and
	 * inactive records
	 */
	@Override
	public ArrayList<DistributionPoint> loadAll(long departmentID) throws ServerArchipelException
	{
		// Returns active and inactive points, with details and standard delivery data, through the
		// three-flag overload.
		return loadAll(departmentID, false);
	}

	/**
	 * Same columns as loadAll with a standard delivery, up to column 20, but without the combined
	 * transport number and for several departments in one query.
	 */
	@Override
	public ArrayList<DistributionPoint> getDistributionPointsforMultipleDepartments(
			ArrayList departmentIDs, boolean onlyActive, boolean bLoadMore)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList<DistributionPoint> resultArrayList = null;
		String sqlStatement = null;

		try
		{

			// The "in" list gets one placeholder per department ID. Inner joining standarddelivery
			// keeps only points that have a standard delivery row.
			sqlStatement = "SELECT DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION, DP.REMARKONPACKINGNOTE, DP.PACKREMARKENDDATE, DP.REMARKONDELIVERYNOTE, DP.DELIVERREMARKENDDATE, DP.ACTIVE,  DP.DELIVERYPOINT_ID, DP.COSTCENTER_ID, DP.LEGACYDISTRIBUTIONPOINTNUMBER, DP.SYSTEMUSER_ID, DP.TIMESTAMP, DP.DRIVERINSTRUCTION, D.DEPARTMENT_ID, D.DEPARTMENTNUMBER, D.DESCRIPTION, DP.LABELCOLOR, DP.NOOFTRANSPORTLABELS, sd.standarddelivery_id FROM DISTRIBUTIONPOINT DP JOIN DEPARTMENT D ON DP.DEPARTMENT_ID = D.DEPARTMENT_ID ,"
					+ "standarddelivery sd WHERE DP.DEPARTMENT_ID in (" + getParams(departmentIDs.size()) + ") AND dp.distributionpoint_id = sd.distributionpoint_id ";

			if (onlyActive)
				sqlStatement = sqlStatement.concat("AND DP.ACTIVE = 'Y' ");

			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			// Each element is converted through toString and Long.parseLong. Long, Integer and
			// numeric String values all work; any other value throws NumberFormatException.
			for (Object departmentID : departmentIDs){
			    stmt.setLong(index++, Long.parseLong(departmentID.toString()));
			}
			rs = stmt.executeQuery();
			resultArrayList = new ArrayList<DistributionPoint>(rs.getFetchSize());

			while (rs.next())
			{
				int idx = 1;
				DistributionPoint dp = new DistributionPoint(rs.getLong(idx++));
				dp.setDistributionPointNumber(rs.getLong(idx++));
				dp.setDescription(rs.getString(idx++));
				dp.setRemarkOnPackingNote(rs.getString(idx++));
				dp.setPackRemarkEndDate(rs.getDate(idx++));
				dp.setRemarkOnDeliveryNote(rs.getString(idx++));
				dp.setDeliverRemarkEndDate(rs.getDate(idx++));
				dp.setActive((rs.getString(idx++)).equals("Y"));

				dp.setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
				dp.setCostCenter(new CostCenter(rs.getLong(idx++)));
				dp.setLegacyDistributionPointNumber(rs.getString(idx++));
				dp.setSystemUserID(rs.getLong(idx++));
				dp.setTimestamp(rs.getTimestamp(idx++));
				dp.setDriverInstruction(rs.getString(idx++));
				dp.setDepartment(new Department(rs.getLong(idx++)));
				dp.getDepartment().setNumber(rs.getLong(idx++));
				dp.getDepartment().setDescription(rs.getString(idx++));
				dp.setLabelColor(rs.getString(idx++));
				dp.setNoOfTransportLabels(rs.getInt(idx++));
				dp.setStandardDeliveryID(rs.getLong(idx++));



				if (bLoadMore)
				{
					genericLoadInfo(dp.getCostCenter());
					genericLoadInfo(dp.getDeliveryPoint());
				}

				resultArrayList.add(dp);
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

		return resultArrayList;

	}

	@Override
	protected String getErrorMessage(PersistentObject po)
	{
		DistributionPoint dp = (DistributionPoint) po;
		// Resource text followed by the point number, for example "<msgDistributionPoint text>
		// 12".
		return getResourceBundle().getString("msgDistributionPoint") + " "
				+ dp.getDistributionPointNumber();
	}

	@Override
	protected long getParentID(PersistentObject po)
	{
		DistributionPoint dp = (DistributionPoint) po;
		// The department is the parent of a distribution point in the PDPOChild structure.
		return dp.getDepartment().getID();
	}

	/**
	 * This method returns the ID of the first Distribution Point of a department. The order of the
	 * Distribution Points is based on the DistributionPointNumber
	 * 
	 * @param departmentID the department ID
	 * @param checkActive only consider active distribution points
	 * @return the distribution point ID
	 * @throws ServerArchipelException
	 */
	@Override
	public long getFirstDistributionPointOfDepartment(long departmentID, boolean checkActive)
			throws ServerArchipelException
	{
		// Returns the ID of the point with the lowest number. With checkActive, inactive points
		// are skipped.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		long id = 0;

		try
		{
			// The ORDER BY on the number makes the first fetched row the lowest-numbered point.
			sqlStatement = "SELECT DISTRIBUTIONPOINT_ID FROM DISTRIBUTIONPOINT WHERE DEPARTMENT_ID = ? "
					+ (checkActive ? "and DISTRIBUTIONPOINT.ACTIVE ='Y' " : "")
					+ "ORDER BY DISTRIBUTIONPOINTNUMBER ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, departmentID);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				id = rs.getLong(1);
			}
			else
			{
				// With no points, an ExhaustedResultSetException with the No_data_found text is
				// raised and passed to the handler below.
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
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

		return id;
	}

	/**
	 * Reads the distribution points from the link tables. Uses select distinct because the same
	 * record can appear more than once.
	 */
	@Override
	public ArrayList getAllLinkDistributionPointsForDepartment(long customerNumber,
			long departmentNumber) throws ServerArchipelException
	{
		// Reads from the link tables by customer number and department number, not by IDs, so the
		// Department objects returned carry department link IDs.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		// -1 marks "no number seen yet". Points have non-negative numbers, so the first row is
		// always added.
		long lastDip = -1;
		try
		{
			// COSTCENTER has no join condition, so each link row repeats once per cost center.
			// DISTINCT collapses these repeats.
			String sqlStatement =
					"SELECT DISTINCT DIP.DISTRIBUTIONPOINT_ID, DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION, DIP.DEPARTMENT_LINK_ID, D.DEPARTMENTNUMBER, D.DESCRIPTION  "
							+ " FROM DISTRIBUTIONPOINT_LINK DIP, DEPARTMENT_LINK D, CUSTOMER_LINK C, COSTCENTER CC "
							+ "WHERE DIP.DEPARTMENT_LINK_ID = D.DEPARTMENT_LINK_ID "
							+ "AND D.CUSTOMER_LINK_ID = C.CUSTOMER_LINK_ID "
							+ "    AND C.CUSTOMERNUMBER = ?  AND D.DEPARTMENTNUMBER = ? "
							+ "ORDER BY DIP.DISTRIBUTIONPOINTNUMBER ASC ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerNumber);
			stmt.setLong(2, departmentNumber);
			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());
			while (rs.next())
			{
				DistributionPoint dip = new DistributionPoint(rs.getLong(1));
				dip.setDistributionPointNumber((rs.getLong(2)));
				dip.setDescription(rs.getString(3));
				dip.setDepartment(new Department(rs.getLong(4)));
				dip.getDepartment().setNumber(rs.getLong(5));
				dip.getDepartment().setDescription(rs.getString(6));
				// Rows are sorted by number, so equal numbers are adjacent and only the first row
				// for each number is kept. Numbers 1, 1, 2 give two entries.
				if (lastDip != dip.getDistributionPointNumber())
				{
					al.add(dip);
					lastDip = dip.getDistributionPointNumber();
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

		return al;
	}

	/**
	 * Selects the customer's points whose department has no delivery day on the date's weekday and
	 * no non-business day on the date. Optional filters narrow the result by scanned variations
	 * and by department or point number ranges.
	 */
	@Override
	public ArrayList buildDistributionPointsList(long customerID, Date date, boolean skipSCNotReceived,
			long minDepartmentNumber, long maxDepartmentNumber, long minDistributionPointNo ,long maxDistributionPointNo)
			throws ServerArchipelException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList al = null;

		try
		{
			con = Transaction.getConnection();
			stmt = null;
			rs = null;
			String sqlStatement = "select DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID, DISTRIBUTIONPOINT.DISTRIBUTIONPOINTNUMBER, DISTRIBUTIONPOINT.DELIVERYPOINT_ID, DISTRIBUTIONPOINT.REMARKONPACKINGNOTE, DISTRIBUTIONPOINT.DEPARTMENT_ID, DEPARTMENT.DEPARTMENTNUMBER"
					+ " , DEPARTMENT.OCCUPANCY "
					+ " from DISTRIBUTIONPOINT, DEPARTMENT, DELIVERYPOINT "
					+ "where DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID and "
					+ "DEPARTMENT.CUSTOMER_ID = ? and DISTRIBUTIONPOINT.DELIVERYPOINT_ID = DELIVERYPOINT.DELIVERYPOINT_ID and "
					+ "not exists (select * from DELIVERYDAY, DAY where DELIVERYDAY.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID and "
					+ "DELIVERYDAY.DAY_ID = DAY.DAY_ID and DAY.DAYNUMBER = ?) "
					+ "and not exists (select * from NONBUSINESSDAY where NONBUSINESSDAY.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID and NONBUSINESSDAY = ?) ";

			// Keeps only departments that have an unprocessed variation on the date with no
			// packing note and origin 2, for any of the department's points.
			if (skipSCNotReceived)
			{
				sqlStatement += " and exists (select * from DELIVERYVARIATIONS, DISTRIBUTIONPOINT "
						+ "where DELIVERYVARIATIONS.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID and "
						+ "DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID and nvl(DELIVERYVARIATIONS.PACKINGNOTE_ID, 0) = 0 and "
						+ "DELIVERYVARIATIONS.PROCESSED = 'N' and DELIVERYVARIATIONS.DELIVERYDATE = ? and DELIVERYVARIATIONS.ORIGIN = 2)";
			}

			// -1 turns the range filter off. If minimum and maximum are equal, one department is
			// filtered by a point number range. Otherwise only the department range applies, and
			// the point number bounds are not used.
			if (minDepartmentNumber != -1)
			{
				if ( minDepartmentNumber == maxDepartmentNumber )
				{
					sqlStatement += " and DEPARTMENT.DEPARTMENTNUMBER = ?  and DISTRIBUTIONPOINT.DISTRIBUTIONPOINTNUMBER >= ?  and DISTRIBUTIONPOINT.DISTRIBUTIONPOINTNUMBER <= ? ";
				}
				else
				{
					sqlStatement += " and DEPARTMENT.DEPARTMENTNUMBER >= ?  and DEPARTMENT.DEPARTMENTNUMBER <= ? ";
				}
			}

			// Sorted by delivery point code first, so the points of one delivery point are grouped
			// together.
			sqlStatement += " order by DELIVERYPOINT.CODE, DEPARTMENT.DEPARTMENTNUMBER, DISTRIBUTIONPOINT.DISTRIBUTIONPOINTNUMBER ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			// The day of week comes from ABSUtil.getABSDayOfWeek and is matched against
			// DAY.DAYNUMBER.
			stmt.setLong(2, ABSUtil.getABSDayOfWeek(date));
			stmt.setDate(3, date);

			// The next placeholder depends on which optional clauses were appended. For example,
			// skipSCNotReceived with a single department 5 binds the date at 4, then 5, the
			// minimum point number and the maximum point number at 5, 6 and 7.
			int nextBind = 4;
			if (skipSCNotReceived)
			{
				stmt.setDate(4, date);
				nextBind = 5;
			}
			if (minDepartmentNumber != -1)
			{
				if ( minDepartmentNumber == maxDepartmentNumber )
				{
					stmt.setLong(nextBind, minDepartmentNumber);
					nextBind++;
					stmt.setLong(nextBind, minDistributionPointNo);
					nextBind++;
					stmt.setLong(nextBind, maxDistributionPointNo);
					nextBind++;
				}
				else
				{
					stmt.setLong(nextBind, minDepartmentNumber);
					nextBind++;
					stmt.setLong(nextBind, maxDepartmentNumber);
					nextBind++;
				}
			}

			rs = stmt.executeQuery();

			// One Customer object holding only the ID is shared by all returned departments. A
			// change made through one point is seen through all of them.
			Customer customer = new Customer(customerID);
			al = new ArrayList(rs.getFetchSize());
			while (rs.next())
			{
				DistributionPoint dip = new DistributionPoint(rs.getLong(1));
				dip.setDistributionPointNumber((rs.getLong(2)));
				dip.setDeliveryPoint(new DeliveryPoint(rs.getLong(3)));
				dip.setRemarkOnPackingNote(rs.getString(4));
				dip.setDepartment(new Department(rs.getLong(5)));
				dip.getDepartment().setNumber(rs.getLong(6));
				dip.getDepartment().setOccupancy(rs.getShort(7));
				dip.getDepartment().setCustomer(customer);
				al.add(dip);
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

	/**
	 * Gets all active distribution points in a Stock count Schedule, ordered by count sequence.
	 */
	@Override
	public ArrayList getAllActiveDistrPointsInSCS(long stockCountScheduleID, long webUserID)
			throws ServerArchipelException
	{
		// Sorted by count sequence, with no department range.
		return getAllActiveDistrPointsInSCS(stockCountScheduleID, webUserID, false);
	}

	@Override
	public ArrayList getAllActiveDistrPointsInSCS(long stockCountScheduleID, long webUserID,
			boolean sortOnDepDip) throws ServerArchipelException
	{
		// -1 for both bounds means no department range.
		return getAllActiveDistrPointsInSCS(stockCountScheduleID, webUserID, sortOnDepDip, -1, -1);
	}

	@Override
	public ArrayList getAllActiveDistrPointsInSCS(long stockCountScheduleID, long webUserID,
			boolean sortOnDepDip, long fromDepartmentNo, long toDepartmentNo)
			throws ServerArchipelException
	{

		// Returns active points of active departments in the stock count schedule, optionally
		// limited to a web user's departments and to a department number range. Each point carries
		// its customer's internet options.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try
		{

			String sqlStatement =
					"select DIP.DISTRIBUTIONPOINT_ID, DIP.DISTRIBUTIONPOINTNUMBER, "
							+ "DIP.DESCRIPTION, DIP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, DEP.OCCUPANCY, "
							+ "C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, C.STANDARDQTYDEFINITION, CIO.ORDERSALESITEMS, CIO.ORDERGARMENTS, CIO.ORDERLINEN, "
							+ "CIO.MAINTAINSTOCKLEVELS, CIO.MAINTAINSTDDEL, CIO.GARMENTSUSEFUNCTIONS " + "from DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, "
							+ "STOCKCOUNTSCHEDULEDIST SCSDEP, CUSTOMER C LEFT OUTER JOIN "
							+ "CUSTOMERINTERNETOPTIONS CIO ON CIO.CUSTOMER_ID = C.CUSTOMER_ID where "
							+ "DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and " + "DIP.ACTIVE = 'Y' and "
							+ "SCSDEP.STOCKCOUNTSCHEDULE_ID = ? and "
							+ "DIP.DISTRIBUTIONPOINT_ID = SCSDEP.DISTRIBUTIONPOINT_ID and "
							+ "DEP.ACTIVE = 'Y' and dep.customer_id = c.customer_id ";

			// -1 means no web user filter. Otherwise only departments linked to that web user
			// under the department's customer are kept.
			if (webUserID != -1)
			{
				sqlStatement += " and exists (select * from WEBUSERDEPARTMENT WDEP, "
						+ "WEBUSERCUSTOMER WCUST where WDEP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and WCUST.WEBUSER_ID = ? and "
						+ "WCUST.CUSTOMER_ID = DEP.CUSTOMER_ID and WDEP.WEBUSERCUSTOMER_ID = WCUST.WEBUSERCUSTOMER_ID) ";
			}
			if (fromDepartmentNo != -1)
				sqlStatement += " and DEP.DEPARTMENTNUMBER >= ? ";
			if (toDepartmentNo != -1)
				sqlStatement += " and DEP.DEPARTMENTNUMBER <= ? ";

			// By default the schedule's count sequence decides the order, with the point number
			// breaking ties.
			if (sortOnDepDip)
			{
				sqlStatement += " order by DEP.DEPARTMENTNUMBER, DIP.DISTRIBUTIONPOINTNUMBER ";
			}
			else
			{
				sqlStatement += " order by SCSDEP.COUNTSEQUENCE, DIP.DISTRIBUTIONPOINTNUMBER ";
			}

			stmt = con.prepareStatement(sqlStatement);
			// The parameters are bound in the same order as their clauses were appended: schedule,
			// then web user, then the two bounds, each only when used.
			int idx = 1;
			stmt.setLong(idx++, stockCountScheduleID);
			if (webUserID != -1)
				stmt.setLong(idx++, webUserID);
			if (fromDepartmentNo != -1)
				stmt.setLong(idx++, fromDepartmentNo);
			if (toDepartmentNo != -1)
				stmt.setLong(idx++, toDepartmentNo);

			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());
			while (rs.next())
			{
				DistributionPoint dip = new DistributionPoint(rs.getLong(1));
				dip.setDistributionPointNumber((rs.getLong(2)));
				dip.setDescription(rs.getString(3));
				dip.setDepartment(new Department(rs.getLong(4)));
				dip.getDepartment().setNumber(rs.getLong(5));
				dip.getDepartment().setDescription(rs.getString(6));
				dip.getDepartment().setOccupancy(rs.getShort(7));
				dip.getDepartment().setCustomer(new Customer(rs.getLong(8)));
				dip.getDepartment().getCustomer().setNumber(rs.getLong(9));
				dip.getDepartment().getCustomer().setName(rs.getString(10));
				dip.getDepartment().getCustomer().setStandardQtyDefinition(rs.getInt(11));
				// The options come from a left outer join. A customer without an options row reads
				// NULL in all six columns, and each flag then defaults to true.
				CustomerInternetOptions co = new CustomerInternetOptions();
				co.setID(dip.getDepartment().getCustomer().getID());
				String s = rs.getString(12);
				if (rs.wasNull())
					co.setOrderSalesItems(true);
				else
					co.setOrderSalesItems(s.equals("Y"));

				s = rs.getString(13);
				if (rs.wasNull())
					co.setOrderGarments(true);
				else
					co.setOrderGarments(s.equals("Y"));

				s = rs.getString(14);
				if (rs.wasNull())
					co.setOrderLinen(true);
				else
					co.setOrderLinen(s.equals("Y"));

				s = rs.getString(15);
				if (rs.wasNull())
					co.setMaintainStockLevels(true);
				else
					co.setMaintainStockLevels(s.equals("Y"));

				s = rs.getString(16);
				if (rs.wasNull())
					co.setMaintainStdDeliv(true);
				else
					co.setMaintainStdDeliv(s.equals("Y"));

				s = rs.getString(17);
				if (rs.wasNull())
					co.setGarmentsUseFunctions(true);
				else
					co.setGarmentsUseFunctions(s.equals("Y"));

				dip.getDepartment().getCustomer().setCustomerInternetOptions(co);

				al.add(dip);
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

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID)
			throws ServerArchipelException
	{
		// Not limited to budget-relevant cost centers, ordered by numbers, with no department
		// range and no stock filter.
		return getAllActiveDistrPointsForCust(customerID, webUserID, false, false);
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID,
			boolean onlyBudgetRelevant) throws ServerArchipelException
	{
		return getAllActiveDistrPointsForCust(customerID, webUserID, onlyBudgetRelevant, false);
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID,
			boolean onlyBudgetRelevant, boolean sortOnDescription)
			throws ServerArchipelException
	{
		return getAllActiveDistrPointsForCust(customerID, webUserID, onlyBudgetRelevant, sortOnDescription, -1, -1, false);
	}

	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID,
			boolean onlyBudgetRelevant, boolean sortOnDescription, boolean stockRelevant)
			throws ServerArchipelException
	{
		return getAllActiveDistrPointsForCust(customerID, webUserID, onlyBudgetRelevant, sortOnDescription, -1, -1, stockRelevant);
	}

	@Override
	public ArrayList getAllDistrPontsForCustomerAndDepartment(long customerID, long departmentId) throws ServerArchipelException
	{
		// Active points and departments only, with -1 meaning no cost center filter.
		return getAllDistrPontsForCustomerAndDepartment(customerID, departmentId, -1, true);
	}

	@Override
	public ArrayList getAllDistrPontsForCustomerAndDepartment(long customerID, long departmentId, long costCenterID, boolean activeOnly) throws ServerArchipelException
	{
		ArrayList al = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			// A negative department, customer or cost center ID drops that filter. The
			// placeholders appear in the order department, customer, cost center, which is the
			// order bound below.
			String sqlStatement =
					"select DIP.DISTRIBUTIONPOINT_ID, DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION, CC.COSTCENTER_ID, CC.CODE,DIP.DELIVERYPOINT_ID "
							+ " FROM DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, COSTCENTER CC "
							+ "WHERE DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID "
							+ "AND CC.COSTCENTER_ID = DIP.COSTCENTER_ID "
							+ (departmentId >= 0 ? "AND DIP.DEPARTMENT_ID = ? " : "")
							+ (activeOnly ? "AND DIP.ACTIVE = 'Y' " : "")
							+ (customerID >= 0 ? "AND DEP.CUSTOMER_ID = ?  " : "")
							+ (activeOnly ? "AND DEP.ACTIVE = 'Y' " : "")
							+ (costCenterID >= 0 ? " AND CC.COSTCENTER_ID = ?" : "")
							+ " order by DIP.DISTRIBUTIONPOINTNUMBER";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// With department -1, customer 10 and cost center 3, the values 10 and 3 are bound at
			// indexes 1 and 2.
			if (departmentId >= 0)
			{
				stmt.setLong(idx++, departmentId);
			}
			if (customerID >= 0)
			{
				stmt.setLong(idx++, customerID);
			}
			if (costCenterID >= 0)
			{
				stmt.setLong(idx++, costCenterID);
			}
			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());
			while (rs.next())
			{
				DistributionPoint dip = new DistributionPoint(rs.getLong(1));
				dip.setDistributionPointNumber((rs.getLong(2)));
				dip.setDescription(rs.getString(3));

				// Only the cost center ID and code are filled. These points carry no department
				// object.
				dip.setCostCenter(new CostCenter(rs.getLong(4)));
				dip.getCostCenter().setCode(rs.getString(5));
				dip.setDeliveryPoint(new DeliveryPoint(rs.getLong(6)));
				al.add(dip);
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

	@Override
	public ArrayList<DistributionPoint> getAllDistrPontsForCustomerAndDepartmentForWeb(long customerID, long departmentId, long webUserId,
			long costCenterId) throws ServerArchipelException
	{
		ArrayList al = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			// All four IDs are required. The department must belong to the customer of the web
			// user. The last block lets the user see the department if it is linked to the user,
			// or if the user has no department links for this customer.
			String sqlStatement =
					"select dp.distributionpoint_id, dp.distributionpointnumber, dp.description, cc.costcenter_id, cc.code \n"
							+ "  from distributionpoint dp, webusercustomer wuc, department dpt, costcenter cc \n"
							+ " where dpt.customer_id = wuc.customer_id\n"
							+ "   and dp.department_id = dpt.department_id\n"
							+ " and cc.costcenter_id = dp.costcenter_id "
							+ "  and dpt.active = 'Y'\n"
							+ "   and dp.active = 'Y'\n"
							+ "   and wuc.customer_id = ?\n"
							+ "   and wuc.webuser_id = ?\n"
							+ "   and dpt.department_id = ?\n"
							+ "   and cc.costcenter_id = ?\n"
							+ "   and ((dpt.department_id in\n"
							+ "       (select wd.department_id\n"
							+ "            from webusercustomer wc, webuserdepartment wd\n"
							+ "           where wd.webusercustomer_id = wc.webusercustomer_id\n"
							+ "             and wc.customer_id = ?\n"
							+ "             and wc.webuser_id = ?))\n"
							+ "   or  (not exists (select 1\n"
							+ "                      from webusercustomer wc, webuserdepartment wd\n"
							+ "                     where wd.webusercustomer_id = wc.webusercustomer_id\n"
							+ "                       and wc.customer_id = ?\n"
							+ "                       and wc.webuser_id = ?)))\n";

			// The eight parameters follow the placeholders in order. The customer and web user
			// pairs appear three times: in the main filter and in each subquery.
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, webUserId);
			stmt.setLong(idx++, departmentId);
			stmt.setLong(idx++, costCenterId);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, webUserId);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, webUserId);
			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());
			while (rs.next())
			{
				DistributionPoint dip = new DistributionPoint(rs.getLong(1));
				dip.setDistributionPointNumber((rs.getLong(2)));
				dip.setDescription(rs.getString(3));
				dip.setCostCenter(new CostCenter(rs.getLong(4)));
				dip.getCostCenter().setCode(rs.getString(5));
				al.add(dip);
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

	/**
	 * Returns all active distribution points of a customer, optionally restricted to a web user,
	 * a department number range, budget relevant cost centers and stock relevant products. Ordered
	 * by department and distribution point number, or by description.
	 */
	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForCust(long customerID, long webUserID,
			boolean onlyBudgetRelevant, boolean sortOnDescription, long fromDepartmentNo, long toDepartmentNo, boolean stockRelevant) throws ServerArchipelException
	{
		// Column 16 comes from a scalar subquery that joins the customer's six internet option
		// flags with '&'. A customer without an options row gives NULL.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DistributionPoint> al = null;

		try
		{
			String sqlStatement = "select DIP.DISTRIBUTIONPOINT_ID, DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION, DIP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, DEP.OCCUPANCY, " +
					"DEP.BULKDELIVERIESDEPT, DIP.COSTCENTER_ID, CC.CODE, CC.DESCRIPTION, C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, C.STANDARDQTYDEFINITION, "
					+"(SELECT CIO.ORDERSALESITEMS ||'&'|| "
					+"CIO.ORDERGARMENTS ||'&'|| "
					+"CIO.ORDERLINEN ||'&'|| "
					+"CIO.MAINTAINSTOCKLEVELS ||'&'|| "
					+"CIO.MAINTAINSTDDEL ||'&'|| "
					+"CIO.GARMENTSUSEFUNCTIONS "
					+" FROM CUSTOMERINTERNETOPTIONS CIO"
					+" WHERE CIO.CUSTOMER_ID = C.CUSTOMER_ID )"
					+"from DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, COSTCENTER CC, CUSTOMER C " +

					" where DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID " +
					"and DIP.COSTCENTER_ID = CC.COSTCENTER_ID " +
					"and DIP.ACTIVE = 'Y' " +
					"and DEP.CUSTOMER_ID = ? " +
					"and DEP.CUSTOMER_ID = C.CUSTOMER_ID " +
					"and DEP.ACTIVE = 'Y' ";

			// Keeps only points whose cost center is flagged as budget relevant.
			if (onlyBudgetRelevant)
			{
				sqlStatement += " AND CC.BUDGETRELEVANT = 'Y' ";
			}

			// Unlike getAllDistrPontsForCustomerAndDepartmentForWeb, this keeps only departments
			// linked to the web user. A user without department links gets no rows.
			if (webUserID != -1)
			{
				sqlStatement += " and exists (select * from WEBUSERDEPARTMENT WDEP, "
						+ "WEBUSERCUSTOMER WCUST where WDEP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and WCUST.WEBUSER_ID = ? and "
						+ "WCUST.CUSTOMER_ID = DEP.CUSTOMER_ID and WDEP.WEBUSERCUSTOMER_ID = WCUST.WEBUSERCUSTOMER_ID) ";
			}
			if (fromDepartmentNo != -1)
			{
				sqlStatement += " and DEP.DEPARTMENTNUMBER >= ? ";
			}
			if (toDepartmentNo != -1)
			{
				sqlStatement += " and DEP.DEPARTMENTNUMBER <= ? ";
			}
			// Keeps points with a product list entry whose ordering method is 2, or whose ordering
			// method is 1 and which has a norm stock amount.
			if (stockRelevant)
			{
				sqlStatement += "and exists\n"
						+ " (SELECT 1\n"
						+ "          FROM productlistperdistribpoint plpd,\n"
						+ "               product                    p,\n"
						+ "               sizedefinition             s,\n"
						+ "               finishingmethod            fm\n"
						+ "         WHERE plpd.distributionpoint_id = DIP.Distributionpoint_Id\n"
						+ "           AND plpd.product_id = p.product_id\n"
						+ "           AND plpd.sizedefinition_id = s.sizedefinition_id\n"
						+ "           AND plpd.finishingmethod_id = fm.finishingmethod_id\n"
						+ "           AND ((plpd.orderingmethod = 2) OR\n"
						+ "               ((plpd.orderingmethod = 1) AND\n"
						+ "               (EXISTS (SELECT 1\n"
						+ "                            FROM normstockamount n\n"
						+ "                           WHERE n.productlistperdistribpoint_id =\n"
						+ "                                 plpd.productlistperdistribpoint_id)))))\n";
			}
			if (sortOnDescription)
			{
				sqlStatement += " order by DEP.DESCRIPTION, DIP.DESCRIPTION ";
			}
			else
			{
				sqlStatement += " order by DEP.DEPARTMENTNUMBER, DIP.DISTRIBUTIONPOINTNUMBER ";
			}

			stmt = con.prepareStatement(sqlStatement);
			// Bound in clause order: customer, then web user, then the department bounds, each
			// only when used. The budget and stock clauses add no parameters.
			int idx = 1;
			stmt.setLong(idx++, customerID);
			if (webUserID != -1)
			{
				stmt.setLong(idx++, webUserID);
			}
			if (fromDepartmentNo != -1)
			{
				stmt.setLong(idx++, fromDepartmentNo);
			}
			if (toDepartmentNo != -1)
			{
				stmt.setLong(idx++, toDepartmentNo);
			}

			rs = stmt.executeQuery();

			al = new ArrayList<DistributionPoint>(rs.getFetchSize());
			while (rs.next())
			{
				DistributionPoint dip = new DistributionPoint(rs.getLong(1));
				dip.setDistributionPointNumber((rs.getLong(2)));
				dip.setDescription(rs.getString(3));
				dip.setDepartment(new Department(rs.getLong(4)));
				dip.getDepartment().setNumber(rs.getLong(5));
				dip.getDepartment().setDescription(rs.getString(6));
				dip.getDepartment().setOccupancy(rs.getShort(7));
				// Only the exact string "Y" marks a bulk deliveries department.
				dip.getDepartment().setBulkDeliveries(rs.getString(8).equals("Y") ? true : false);
				dip.setCostCenter(new CostCenter(rs.getLong(9)));
				dip.getCostCenter().setCode(rs.getString(10));
				dip.getCostCenter().setDescription(rs.getString(11));
				dip.getDepartment().setCustomer(new Customer(rs.getLong(12)));
				dip.getDepartment().getCustomer().setNumber(rs.getLong(13));
				dip.getDepartment().getCustomer().setName(rs.getString(14));
				dip.getDepartment().getCustomer().setStandardQtyDefinition(rs.getInt(15));
				CustomerInternetOptions co = new CustomerInternetOptions();
				co.setID(dip.getDepartment().getCustomer().getID());

				// With no options row the string is NULL, and the flags stay as a new
				// CustomerInternetOptions sets them. They are not forced to true, unlike
				// getAllActiveDistrPointsInSCS.
				String s = rs.getString(16);
				if (!rs.wasNull())
				{
					// The flags are read by position in the order the subquery concatenates them.
					// "Y&N&Y&Y&N&Y" gives order sales items true, garments false, linen true,
					// stock levels true, standard delivery false, and functions true.
					String[] customerInternetOptions = s.split("&");
					if (customerInternetOptions != null && customerInternetOptions.length > 0)
					{
						co.setOrderSalesItems("Y".equals(customerInternetOptions[0]) ? true : false);
						co.setOrderGarments("Y".equals(customerInternetOptions[1]) ? true : false);
						co.setOrderLinen("Y".equals(customerInternetOptions[2]) ? true : false);
						co.setMaintainStockLevels("Y".equals(customerInternetOptions[3]) ? true : false);
						co.setMaintainStdDeliv("Y".equals(customerInternetOptions[4]) ? true : false);
						co.setGarmentsUseFunctions("Y".equals(customerInternetOptions[5]) ? true : false);

					}
				}

				dip.getDepartment().getCustomer().setCustomerInternetOptions(co);

				al.add(dip);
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

	/**
	 * Loads the department info for a distribution point that only has its ID set.
	 */
	@Override
	public void loadDepartmentInfo(DistributionPoint dip) throws ServerArchipelException
	{
		// A null point is ignored. If no row matches the ID, the point is left unchanged.
		if (dip == null)
		{
			return;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String sqlStatement = "select DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION, \n"
					+ "       DIP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION \n"
					+ "from DISTRIBUTIONPOINT DIP, DEPARTMENT DEP \n"
					+ "where DIP.DISTRIBUTIONPOINT_ID = ? \n"
					+ "      and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, dip.getID());
			rs = stmt.executeQuery();

			if (rs.next())
			{
				int idx = 1;
				dip.setDistributionPointNumber(rs.getLong(idx++));
				dip.setDescription(rs.getString(idx++));
				// Replaces any existing Department object, so fields set on the previous
				// department, such as its customer, are not kept.
				dip.setDepartment(new Department(rs.getLong(idx++)));
				dip.getDepartment().setNumber(rs.getLong(idx++));
				dip.getDepartment().setDescription(rs.getString(idx++));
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
	}

	/**
	 * Loads the related info for a distribution point that only has its ID set. All the
	 * information about the department and the customer is set using this method.
	 */
	@Override
	public void loadRelatedInfo(DistributionPoint dip) throws ServerArchipelException
	{
		// One query fills the point, its department, and the customer with its label layout,
		// language, activity flags and dates. A null point or an unknown ID leaves the point
		// unchanged.
		if (dip == null)
		{
			return;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String sqlStatement =
					"select DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION, DIP.DEPARTMENT_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, "
							+
							// 1-5
							"DEP.CUSTOMER_ID, CUST.CUSTOMERNUMBER, CUST.NAME, CUST.RETURNGARMENTS, "
							+ // 6-9
							"CUST.CODELABELLAYOUT_ID, LLCUSTCODE.CODE, LLCUSTCODE.DESCRIPTION, "
							+ // 10-12
							"DIP.DELIVERYPOINT_ID, CUST.GARMENTINSURANCE, CUST.DELNOTEFORBULKPUTUPITEMS, "
							+ // 13-15
							"CUST.LANGUAGE_ID, CUST.VARIABLESERVICES, DEP.ACTIVE, DIP.ACTIVE, CUST.ACTIVE, CUST.DATEACTIVE, CUST.DATEINACTIVE "
							+ // 16-22

							" from DISTRIBUTIONPOINT DIP, DEPARTMENT DEP , CUSTOMER CUST left outer join "
							+ " LABELLAYOUT LLCUSTCODE on LLCUSTCODE.LABELLAYOUT_ID = CUST.CODELABELLAYOUT_ID "
							+ "where DIP.DISTRIBUTIONPOINT_ID = ? and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and "
							+ "DEP.CUSTOMER_ID = CUST.CUSTOMER_ID ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, dip.getID());
			rs = stmt.executeQuery();
			if (rs.next())
			{

				dip.setDistributionPointNumber(rs.getLong(1));
				dip.setDescription(rs.getString(2));
				dip.setDepartment(new Department(rs.getLong(3)));
				dip.getDepartment().setNumber(rs.getLong(4));
				dip.getDepartment().setDescription(rs.getString(5));
				dip.getDepartment().setCustomer(new Customer(rs.getLong(6)));
				dip.getDepartment().getCustomer().setNumber(rs.getLong(7));
				dip.getDepartment().getCustomer().setName(rs.getString(8));
				dip.getDepartment().getCustomer().setReturnGarments(rs.getInt(9));
				LabelLayout codeLabelLayout = null;
				// wasNull on column 10 is true when the customer has no code label layout ID. If
				// the ID is set but no layout row matches, the outer join still yields the ID, and
				// the layout gets a NULL code and description.
				long id = rs.getLong(10);
				if (!rs.wasNull())
					codeLabelLayout = new LabelLayout(id, rs.getString(11), rs.getString(12));
				// When the customer has no layout, the default layout returned for argument 1 is
				// used, so the customer always gets a code label layout.
				if (codeLabelLayout == null)
					// Not found when was introduced or not defined. This is a not possible case
					// from the view of the dataintegrity. But is possible.
					codeLabelLayout = pdLabelLayout.getDefaultLabelLayout(1);
				dip.getDepartment().getCustomer().setCodeLabelLayout(codeLabelLayout);

				// Columns are read by index, so reading 14 before 13 changes nothing.
				dip.getDepartment().getCustomer().setGarmentInsurance(rs.getInt(14));
				dip.setDeliveryPoint(new DeliveryPoint(rs.getLong(13)));
				dip.getDepartment().getCustomer().setDelnoteForBulkputupItems(rs.getInt(15));

				dip.getDepartment().getCustomer().setLanguage(new Language(rs.getLong(16)));
				dip.getDepartment().getCustomer().setVariableServices(rs.getInt(17));

				// "Y".equals returns false for NULL, so a missing active flag reads as inactive
				// without an exception.
				dip.getDepartment().setActive("Y".equals(rs.getString(18)));
				dip.setActive("Y".equals(rs.getString(19)));
				dip.getDepartment().getCustomer().setActive("Y".equals(rs.getString(20)));
				dip.getDepartment().getCustomer().setDateActive(rs.getDate(21));
				dip.getDepartment().getCustomer().setDateInactive(rs.getDate(22));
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
	}

	/**
	 * Loads the related info for a distribution point link that only has its ID set. All the
	 * information about the department link and the customer link is set using this method.
	 */
	@Override
	public void loadRelatedInfoLink(DistributionPointLink dipLink) throws ServerArchipelException
	{
		// Fills a link object from the link tables. Variable services come from an outer-joined
		// CUSTOMER row whose ID equals the customer link ID. If no such customer exists, getInt
		// reads 0.
		if (dipLink == null)
		{
			return;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement = "select DIP.DISTRIBUTIONPOINT_LINK_ID, DIP.DISTRIBUTIONPOINTNUMBER, "
					+ "DIP.DESCRIPTION, DIP.DEPARTMENT_LINK_ID, DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, "
					+ "DEP.CUSTOMER_LINK_ID, CUST.CUSTOMERNUMBER, CUST.NAME, CUSTOMER.GARMENTINSURANCE "
					+ " , CUSTOMER.VARIABLESERVICES "
					+ "from DISTRIBUTIONPOINT_LINK DIP, DEPARTMENT_LINK DEP , CUSTOMER_LINK CUST "
					+ "left outer join CUSTOMER on CUSTOMER.CUSTOMER_ID = CUST.CUSTOMER_LINK_ID "
					+ "where DIP.DISTRIBUTIONPOINT_LINK_ID  = ? and DIP.DEPARTMENT_LINK_ID = "
					+ "DEP.DEPARTMENT_LINK_ID and DEP.CUSTOMER_LINK_ID = CUST.CUSTOMER_LINK_ID  ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, dipLink.getID());
			rs = stmt.executeQuery();

			if (rs.next())
			{
				dipLink.setDistributionPointNumber(rs.getLong(2));
				dipLink.setDescription(rs.getString(3));
				DepartmentLink deptLink = new DepartmentLink(rs.getLong(4));
				deptLink.setDepartmentNumber(rs.getLong(5));
				deptLink.setDescription(rs.getString(6));
				CustomerLink custLink = new CustomerLink(rs.getLong(7));
				custLink.setCustomerNumber(rs.getLong(8));
				custLink.setName(rs.getString(9));
				custLink.setVariableServices(rs.getInt(11));
				deptLink.setCustomerLink(custLink);
				dipLink.setDepartmentLink(deptLink);
			}
			else
			{
				// An unknown link ID raises ExhaustedResultSetException with the No_data_found
				// text, and it is passed to the handler below.
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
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
	}

	/**
	 * Actions that are taken before removing the PO data.
	 */
	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException
	{
		// A point may be removed only if its department has at least one other point. Before
		// removal, its link rows are detached so they remain without a reference to the deleted
		// row.
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			// Self-join on the same department: any row returned is a different point of that
			// department.
			stmt = conn
					.prepareStatement("select b.distributionpoint_id "
							+ "\tfrom distributionpoint a, distributionpoint b "
							+ "\twhere a.distributionpoint_id != b.distributionpoint_id and "
							+ "\t\t\t\ta.department_id = b.department_id and  "
							+ "\t\t\t\ta.distributionpoint_id = ?");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();

			if (rs.next())
			{
				// There at least another distributionpoint by the department of the
				// offered DistributionPoint. Change the PO
				rs.getLong(1);
				// Not in use, only there was looking if was at least one
				rs.close();
				// The first statement is closed before stmt is reused for the update. The finally
				// block later closes the last statement again.
				stmt.close();

				// Setting distributionpoint_id to null, instead of deleting, keeps the link rows
				// and records who detached them and when.
				String sqlStatement =
						"update distributionpoint_link set distributionpoint_id = null, SYSTEMUSER_ID = ? , TIMESTAMP = ? where distributionpoint_id = ?";
				stmt = conn.prepareStatement(sqlStatement);
				stmt.setLong(1, getSysUserID());
				stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(3, id);
				stmt.executeUpdate();
				stmt.close();
			}

			else
			{
				// For the last point of a department, removal is refused with the
				// msgError_delete_DIP message.
				throw new ExhaustedResultSetException(
						getResourceBundle().getString("msgError_delete_DIP"));
			}
		}
		catch (ExhaustedResultSetException erse)
		{
			// This exception is rethrown directly, so the caller gets the refusal itself rather
			// than passing it through the handler.
			throw erse;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Returns the number of active and inactive distribution points for a customer.
	 */
	@Override
	public int getNoDistrPointsPerCustomer(long customerID) throws ServerArchipelException
	{
		// Counts active and inactive points.
		return getNoDistrPointsPerCustomer(customerID, false);
	}

	@Override
	public int getNoDistrPointsPerCustomer(long customerID, boolean isDistrPointActive)
			throws ServerArchipelException
	{
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;

		try
		{
			// count(*) without GROUP BY always returns one row, so a customer with no points gives
			// 0 through the first branch.
			sqlStatement = "select count(*) " + "\tfrom DISTRIBUTIONPOINT, DEPARTMENT "
					+ "\twhere DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID and "
					+ "\t\t\t\tDEPARTMENT.CUSTOMER_ID = ?";

			if (isDistrPointActive)
			{
				sqlStatement += " AND DISTRIBUTIONPOINT.ACTIVE = 'Y' ";
			}

			stmt = conn.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();

			if (rs.next())
			{
				return rs.getInt(1);
			}
			else
			{
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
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

		return 0;

	}

	/**
	 * Returns the first Distribution Point PO of a customer.
	 */
	@Override
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID)
			throws ServerArchipelException
	{
		// Sorted by numbers, with no delivery point filter and inactive points included.
		return getFirstDistributionPointOfCustomer(customerID, false, 0);
	}

	@Override
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID, boolean noSorting)
			throws ServerArchipelException
	{
		return getFirstDistributionPointOfCustomer(customerID, noSorting, 0);
	}

	@Override
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID, boolean noSorting,
			long deliveryPointID) throws ServerArchipelException
	{
		return getFirstDistributionPointOfCustomer(customerID, noSorting, deliveryPointID, false);
	}

	@Override
	public DistributionPoint getFirstDistributionPointOfCustomer(long customerID, boolean noSorting,
			long deliveryPointID, boolean onlyActive) throws ServerArchipelException
	{

		// The first row of the query is loaded in full. With noSorting there is no ORDER BY, so
		// "first" is whichever row the database returns first.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;

		try
		{

			sqlStatement = "SELECT DISTRIBUTIONPOINT_ID "
					+ "FROM DISTRIBUTIONPOINT, DEPARTMENT "
					+ "WHERE DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID "
					+ "AND DEPARTMENT.CUSTOMER_ID = ? ";
			// A delivery point ID above 0 adds a filter bound at index 2. Since the other clauses
			// bind nothing, the customer is always parameter 1.
			if (deliveryPointID > 0)
			{
				sqlStatement += " AND DISTRIBUTIONPOINT.DELIVERYPOINT_ID = ? ";
			}

			// Requires both the point and its department to be active.
			if (onlyActive)
			{
				sqlStatement += " AND DISTRIBUTIONPOINT.ACTIVE = 'Y' AND DEPARTMENT.ACTIVE = 'Y' ";
			}
			if(!noSorting)
			{
				sqlStatement += "ORDER BY DEPARTMENTNUMBER, DISTRIBUTIONPOINTNUMBER ";
			}

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			if (deliveryPointID > 0)
			{
				stmt.setLong(2, deliveryPointID);
			}

			rs = stmt.executeQuery();

			if (rs.next())
			{
				// gets first distribution point only, load all the info and return the DistribPoint
				// object
				DistributionPoint dip = new DistributionPoint(rs.getLong(1));
				// loadInfo runs while this result set is still open. The statement and result set
				// are closed in finally after the return.
				loadInfo(dip);
				return dip;
			}
			return null;
		}
		catch (Exception e)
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
	 * Returns the customer ID of a distribution point
	 */
	@Override
	public long getCustomerOfDistributionPoint(long dipID) throws ServerArchipelException
	{
		// Returns -1 when no point has the given ID.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long customerID = -1;

		try
		{
			stmt = con.prepareStatement("select dep.customer_id from distributionpoint dip, department dep "
							+ " where dip.department_id = dep.department_id and dip.distributionpoint_id = ?");
			stmt.setLong(1, dipID);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				customerID = rs.getLong(1);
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
		return customerID;
	}

	public void storeLink(DistributionPoint dp) throws ServerArchipelException
	{
		// Uses the transaction's connection and the session's user.
		storeLink(Transaction.getConnection(), dp, getSysUserID());
	}

	/**
	 * SQL errors are passed to ExceptionHandlerServer.handle instead of being thrown as
	 * SQLException, unlike store, which lets them propagate.
	 */
	public void storeLink(Connection con, DistributionPoint dp, long sysUserID)
			throws ServerArchipelException
	{

		PreparedStatement stmt = null;

		try
		{
			stmt = con.prepareStatement(STORELINK);
			storeLink(stmt, dp, sysUserID);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				DbUtils.close(stmt);
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * This method will set the field in the preparedStatement. It's important to note that the id
	 * field is at the end of the stmt
	 */
	public void storeLink(PreparedStatement stmt, DistributionPoint dp, long sysUserID)
			throws SQLException
	{
		// Bound in STORELINK order, with the distribution point ID last as parameter 6.
		stmt.setLong(1, dp.getDistributionPointNumber());
		stmt.setString(2, dp.getDescription());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.setString(5, dp.getLegacyDistributionPointNumber());
		stmt.setLong(6, dp.getID());

		// The update count is not checked, so a point without link rows updates nothing and raises
		// no error.
		stmt.executeUpdate();
		// Closes the statement the caller passed in, so that statement cannot be executed again
		// afterwards.
		stmt.close();
	}

	/**
	 * This creates a new distribution point into the link tables. Should be used if the distibution
	 * point is created from a module where there is no link table information
	 */
	public void createLink(DistributionPoint dp) throws ServerArchipelException
	{
		// Uses the transaction's connection and the session's user.
		createLink(Transaction.getConnection(), dp, getSysUserID());
	}

	/**
	 * This creates a new distribution point into the link tables. Should be used if the
	 * distibution point is created from a module where there is no link table information
	 */
	public void createLink(Connection con, DistributionPoint dp, long sysUserID)
			throws ServerArchipelException
	{
		// SQL errors are passed to ExceptionHandlerServer.handle, unlike create, which lets them
		// propagate.
		PreparedStatement stmt = null;

		try
		{
			stmt = con.prepareStatement(CREATELINK);
			createLink(stmt, dp, sysUserID);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				DbUtils.close(stmt);
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	public void createLink(PreparedStatement stmt, DistributionPoint dp, long sysUserID)
			throws SQLException
	{
		// The link row gets the distribution point's own ID as its link ID, and the department ID
		// is bound as the department link ID. The link tables thus reuse the main tables' IDs.
		stmt.setLong(1, dp.getID());
		stmt.setLong(2, dp.getID());
		stmt.setLong(3, dp.getDepartment().getID());
		stmt.setLong(4, dp.getDistributionPointNumber());
		stmt.setString(5, dp.getDescription());
		stmt.setString(6, dp.getLegacyDistributionPointNumber());
		stmt.setLong(7, sysUserID);
		stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));

		stmt.executeUpdate();
		// Like storeLink, closes the statement the caller passed in.
		stmt.close();
	}

	/**
	 * Get first active distribution point
	 */
	@Override
	public DistributionPoint getFirstActiveDistrbutionPoints(long customerID)
			throws ServerArchipelException
	{
		// The active point of an active department with the lowest department number and then the
		// lowest point number, or null if there is none.
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String sqlStatement = "select dip.distributionpoint_id, dip.distributionpointnumber, "
					+ "dep.department_id, dep.departmentnumber, dip.costcenter_id, dip.deliverypoint_id "
					+ " from department dep, distributionpoint dip "
					+ " where dep.department_id = dip.department_id and "
					+ "       dep.active = 'Y' and dip.active = 'Y' and "
					+ "       dep.customer_id = ? "
					+ " order by dep.departmentnumber, dip.distributionpointnumber ";

			stmt = conn.prepareStatement(sqlStatement);
			int i = 1;
			stmt.setLong(i++, customerID);

			rs = stmt.executeQuery();

			if (rs.next())
			{
				DistributionPoint dip = new DistributionPoint(rs.getLong(1));
				dip.setDistributionPointNumber(rs.getLong(2));
				dip.setDepartment(new Department(rs.getLong(3)));
				dip.getDepartment().setNumber(rs.getLong(4));
				dip.setCostCenter(new CostCenter(rs.getLong(5)));
				dip.setDeliveryPoint(new DeliveryPoint(rs.getLong(6)));
				return dip;
			}
			else
			{
				return null;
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

		return null;
	}

	/**
	 * Get all active distribution points for a selection of department and distribution point
	 * numbers
	 */
	@Override
	public ArrayList getAllActiveDistrbutionPointsForSelection(long customerID, long minDepID,
			long maxDepID, long minDepCode, long maxDepCode, long minDipID, long maxDipID,
			long minDipCode, long maxDipCode) throws ServerArchipelException
	{
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try
		{
			// The ID arguments only switch a range on. The bound values are the codes. minDepID 0
			// and maxDepID 4 with codes 10 and 20 give "departmentnumber between 10 and 20", which
			// includes both ends.
			String sqlStatement =
					"select dip.distributionpoint_id, dip.distributionpointnumber, dep.department_id, dep.departmentnumber, dip.costcenter_id, dip.deliverypoint_id "
 + "\tfrom department dep, distributionpoint dip "
							+ "\twhere dep.department_id = dip.department_id and "
							+ "\t\t\t\tdep.active = 'Y' and dip.active = 'Y' and "
							+ "\t\t\t\tdep.customer_id = ? "
							+ (minDepID > -1 && maxDepID > -1 ? "and dep.departmentnumber between ? and ? " : "")
							+ (minDipID > -1 && maxDipID > -1 ? "and dip.distributionpointnumber between ? and ? " : "")
							+ "\torder by dep.departmentnumber, dip.distributionpointnumber";

			stmt = conn.prepareStatement(sqlStatement);
			int i = 1;
			stmt.setLong(i++, customerID);
			if (minDepID > -1 && maxDepID > -1)
			{
				stmt.setLong(i++, minDepCode);
				stmt.setLong(i++, maxDepCode);
			}
			if (minDipID > -1 && maxDipID > -1)
			{
				stmt.setLong(i++, minDipCode);
				stmt.setLong(i++, maxDipCode);
			}

			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());

			while (rs.next())
			{
				DistributionPoint dip = new DistributionPoint(rs.getLong(1));
				dip.setDistributionPointNumber(rs.getLong(2));
				dip.setDepartment(new Department(rs.getLong(3)));
				dip.getDepartment().setNumber(rs.getLong(4));
				dip.setCostCenter(new CostCenter(rs.getLong(5)));
				dip.setDeliveryPoint(new DeliveryPoint(rs.getLong(6)));
				al.add(dip);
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

	/**
	 * Get all active distribution points for route control - PL
	 */
	@Override
	public ArrayList<DistributionPoint> getAllActiveDistrPointsForRouteControl(long routeControlID,
			long stop_id) throws ServerArchipelException
	{
		// Returns active points of the customers of open stops on a route control, with the stop
		// status 0 or 3. A stop with a route stop covers the points of its own delivery point, or
		// all of the customer's points when it has no delivery point. A stop without a route stop
		// covers all of the customer's points.
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DistributionPoint> al = null;

		try
		{
			String sqlStatement = "select distinct dip.distributionpoint_id, dip.distributionpointnumber, dep.department_id, dep.departmentnumber, dep.customer_id, "
					+ "       dep.description, dip.description, dip.deliverypoint_id "
					+ " from department dep, distributionpoint dip, stop, routestop "
					+ " where dep.department_id = dip.department_id and "
					+ "       dep.active = 'Y' and dip.active = 'Y' and "
					+ "       dep.customer_id = stop.customer_link_id and stop.ROUTECONTROL_ID = ? and "
					+ "      ((STOP.STATUS = 0) or "
					+ "       (STOP.STATUS = 3)) and "
					+ "       stop.routestop_id = routestop.routestop_id and "
					+ "       (stop.deliverypoint_id = dip.deliverypoint_id or nvl(stop.deliverypoint_id, 0) = 0) ";
			// stop_id is a long, so it is appended as a number literal. -1 means all stops of the
			// route control.
			if (stop_id != -1)
				sqlStatement += " and stop.stop_id = " + stop_id;
			sqlStatement = sqlStatement + " union all select distinct dip.distributionpoint_id, dip.distributionpointnumber, dep.department_id, dep.departmentnumber, dep.customer_id, "
								+ "       dep.description, dip.description, dip.deliverypoint_id "
								+ " from department dep, distributionpoint dip, stop "
								+ " where dep.department_id = dip.department_id and "
								+ "       dep.active = 'Y' and dip.active = 'Y' and "
								+ "       dep.customer_id = stop.customer_link_id and stop.ROUTECONTROL_ID = ? and "
								+ "      ((STOP.STATUS = 0) or "
								+ "       (STOP.STATUS = 3)) and nvl(stop.routestop_id, 0) = 0 ";
			if (stop_id != -1)
				sqlStatement += " and stop.stop_id = " + stop_id;

			// Positions 5, 4 and 2 sort by customer ID, department number and point number.
			sqlStatement = sqlStatement + " order by 5, 4, 2 ";
			
			stmt = conn.prepareStatement(sqlStatement);
			int i = 1;
			// Both branches of the union bind the route control ID.
			stmt.setLong(i++, routeControlID);
			stmt.setLong(i++, routeControlID);
			
			rs = stmt.executeQuery();
			al = new ArrayList<DistributionPoint>(rs.getFetchSize());

			while (rs.next())
			{
				DistributionPoint dip = new DistributionPoint(rs.getLong(1));
				// Skips a point that equals one already listed, as DistributionPoint defines
				// equals. The two union branches can return the same point.
				if(al.contains(dip))
					continue;
				
				dip.setDistributionPointNumber(rs.getLong(2));
				dip.setDepartment(new Department(rs.getLong(3)));
				dip.getDepartment().setNumber(rs.getLong(4));
				dip.getDepartment().setCustomer(new Customer(rs.getLong(5)));
				dip.getDepartment().setDescription(rs.getString(6));
				dip.setDescription(rs.getString(7));
				dip.setDeliveryPoint(new DeliveryPoint(rs.getLong(8)));
				al.add(dip);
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

	@Override
	public long getDistributionPointForPDA(long stopID, long deptNr, long distributionpointNr)
			throws ServerArchipelException
	{
		// Returns the link ID of the point with the given department number and point number,
		// under the customer linked to the stop, or -1 if there is none.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;

		try
		{
			sqlStatement = " SELECT  DISTINCT   DPL.DISTRIBUTIONPOINT_LINK_ID "
					+ " FROM DISTRIBUTIONPOINT DP, DISTRIBUTIONPOINT_LINK DPL, "
					+ " DEPARTMENT DPT, DEPARTMENT_LINK DPTL, STOP S "
					+ " WHERE  "
					+ " DP.DISTRIBUTIONPOINT_ID = DPL.DISTRIBUTIONPOINT_ID AND  "
					+ " DP.DEPARTMENT_ID = DPT.DEPARTMENT_ID AND  "
					+ "  DPTL.DEPARTMENT_ID = DPT.DEPARTMENT_ID AND    "
					+ "    DPL.DEPARTMENT_LINK_ID = DPTL.DEPARTMENT_LINK_ID AND  "
					+ " S.CUSTOMER_LINK_ID = DPTL.CUSTOMER_LINK_ID AND  "
					+ " DP.DISTRIBUTIONPOINTNUMBER = ? AND  "
					+ " DPT.DEPARTMENTNUMBER = ? AND  "
					+ " S.STOP_ID = ?   ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, distributionpointNr);
			stmt.setLong(2, deptNr);
			stmt.setLong(3, stopID);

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
		return -1;
	}

	@Override
	public DistributionPoint getDistributionPointForProofOfVisitBarcode(String barcode,
			boolean onlyActive) throws ServerArchipelException
	{

		// Returns the point with the barcode, along with its department and customer, or null if
		// none matches. With several matches and no ORDER BY, the database decides which row is
		// first.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		DistributionPoint dip = null;
		try
		{

			sqlStatement = "select dp.distributionpoint_id, dp.distributionpointnumber, dp.description, \n"
					+ "       d.department_id, d.departmentnumber, d.description, \n"
					+ "       c.customer_id, c.customernumber, c.name \n"
					+ "from distributionpoint dp, department d, customer c \n"
					+ "where dp.department_id = d.department_id \n"
					+ "      and d.customer_id = c.customer_id \n"
					+ (onlyActive ? "      and dp.active = 'Y' \n" : "")
					+ "      and dp.proofofvisitbarcode = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, barcode);
			rs = stmt.executeQuery();

			if (rs.next())
			{
				int idx = 1;
				dip = new DistributionPoint(rs.getLong(idx++));
				dip.setDistributionPointNumber(rs.getLong(idx++));
				dip.setDescription(rs.getString(idx++));
				dip.setDepartment(new Department(rs.getLong(idx++)));
				dip.getDepartment().setNumber(rs.getLong(idx++));
				dip.getDepartment().setDescription(rs.getString(idx++));
				dip.getDepartment().setCustomer(new Customer(rs.getLong(idx++)));
				dip.getDepartment().getCustomer().setNumber(rs.getLong(idx++));
				dip.getDepartment().getCustomer().setName(rs.getString(idx++));

			}
			return dip;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			dip = null;
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return dip;
	}

	/**
	 * Gets all distribution points for customer and, if given, a delivery point
	 */
	@Override
	public ArrayList getDistributionPointForCustomerDelivPoint(long custID, long delivPointID,
			boolean onlyActive, boolean bLoadMore) throws ServerArchipelException
	{

		// Returns all points of a customer, optionally for one delivery point (ID above 0), with
		// the delivery point code read as column 10.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList resultArrayList = null;
		String sqlStatement = null;

		try
		{
			// The inner join to deliverypoint leaves out points whose delivery point row does not
			// exist.
			sqlStatement = "SELECT DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION \n"
					+ "       , DP.REMARKONPACKINGNOTE, DP.PACKREMARKENDDATE, DP.REMARKONDELIVERYNOTE, DP.DELIVERREMARKENDDATE \n"
					+ "       , DP.ACTIVE, DP.DELIVERYPOINT_ID, dpy.code, DP.COSTCENTER_ID, DP.LEGACYDISTRIBUTIONPOINTNUMBER \n"
					+ "       , DP.SYSTEMUSER_ID, DP.TIMESTAMP, DP.DRIVERINSTRUCTION, DP.DEPARTMENT_ID, D.DEPARTMENTNUMBER, D.DESCRIPTION \n"
					+ "FROM DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER C, deliverypoint dpy \n"
					+ "WHERE DP.DEPARTMENT_ID = D.DEPARTMENT_ID \n"
					+ "      AND D.CUSTOMER_ID = C.CUSTOMER_ID \n"
					+ "      AND C.CUSTOMER_ID = ? \n"
					+ "      AND dp.deliverypoint_id = dpy.deliverypoint_id \n"
					+ (delivPointID > 0 ? "      AND DP.DELIVERYPOINT_ID = ? \n" : " ");

			if (onlyActive)
				sqlStatement = sqlStatement.concat("      AND DP.ACTIVE = 'Y' \n");

			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;

			stmt.setLong(idx++, custID);
			if (delivPointID > 0)
				stmt.setLong(idx++, delivPointID);

			rs = stmt.executeQuery();
			resultArrayList = new ArrayList(rs.getFetchSize());

			DistributionPoint dp = null;
			while (rs.next())
			{
				idx = 1;
				dp = new DistributionPoint(rs.getLong(idx++));
				dp.setDistributionPointNumber((rs.getLong(idx++)));
				dp.setDescription(rs.getString(idx++));
				dp.setRemarkOnPackingNote(rs.getString(idx++));
				dp.setPackRemarkEndDate(rs.getDate(idx++));
				dp.setRemarkOnDeliveryNote(rs.getString(idx++));
				dp.setDeliverRemarkEndDate(rs.getDate(idx++));
				dp.setActive((rs.getString(idx++)).equals("Y"));

				dp.setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
				dp.getDeliveryPoint().setCode(rs.getString(idx++));
				dp.setCostCenter(new CostCenter(rs.getLong(idx++)));
				dp.setLegacyDistributionPointNumber(rs.getString(idx++));
				dp.setSystemUserID(rs.getLong(idx++));
				dp.setTimestamp(rs.getTimestamp(idx++));
				dp.setDriverInstruction(rs.getString(idx++));
				dp.setDepartment(new Department(rs.getLong(idx++)));
				dp.getDepartment().setNumber(rs.getLong(idx++));
				dp.getDepartment().setDescription(rs.getString(idx++));

				// The extra lookups run once per row while the result set is open.
				if (bLoadMore)
				{
					genericLoadInfo(dp.getCostCenter());
					genericLoadInfo(dp.getDeliveryPoint());
				}

				resultArrayList.add(dp);

			} // while of rs loop
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return resultArrayList;

	}

	@Override
	public ArrayList getAllDistrPointsForPLPC(ProductListPerCustomer plpc)
			throws ServerArchipelException
	{

		// Returns the customer's points that have a product list entry for the same product, size
		// and finishing method as plpc. A point appears once per matching entry.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try
		{

			String sqlStatement = "select DIP.DISTRIBUTIONPOINT_ID, "
					+ "DIP.COSTCENTER_ID from PRODUCTLISTPERDISTRIBPOINT PLPDP, DISTRIBUTIONPOINT DIP, DEPARTMENT DEP "
					+ " where PLPDP.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID and "
					+ "DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and "
					+ "DEP.CUSTOMER_ID = ? and PLPDP.PRODUCT_ID = ? and PLPDP.SIZEDEFINITION_ID = ? "
					+ "and PLPDP.FINISHINGMETHOD_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plpc.getCustomerID());
			stmt.setLong(2, plpc.getProduct().getID());
			stmt.setLong(3, plpc.getSizeDefinition().getID());
			stmt.setLong(4, plpc.getFinishingMethod().getID());

			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());
			while (rs.next())
			{
				DistributionPoint dip = new DistributionPoint(rs.getLong(1));
				dip.setCostCenter(new CostCenter(rs.getLong(2)));
				al.add(dip);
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

	/***
	 * Returns all DistributionPoints and department for costcenter.
	 * 
	 * @param costCenterID
	 *            the costcenter ID
	 * @param onlyActive
	 *            Boolean to search only active distribution points, or not
	 * @return an ArrayList containing the DistributionPoint Objects
	 * @exception ServerArchipelException
	 */
	@Override
	public ArrayList getAllDistributionPointPerCostCenter(long costCenterID, boolean onlyActive)
			throws ServerArchipelException
	{

		// Returns the points of a cost center, with extra department fields. There is no ORDER BY,
		// so the order is whatever the database returns.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList resultArrayList = null;
		String sqlStatement = null;

		try
		{
			sqlStatement = "SELECT DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, "
					+ "DP.DESCRIPTION,  DP.DEPARTMENT_ID,  DP.ACTIVE,  DP.DELIVERYPOINT_ID, "
					// 6
					+ "D.DEPARTMENTNUMBER, D.DESCRIPTION,  "
					// 8
					+ " D.OCCUPANCY, D.STANDARDPACKAMOUNT, D.ACTIVE, D.LEGACYDEPARTMENTCODE " // 9-12
					+ ", D.SORTADDRESS "
					// 13
					+ " FROM DISTRIBUTIONPOINT DP , DEPARTMENT D "
					+ " WHERE DP.COSTCENTER_ID = ? " + "AND DP.DEPARTMENT_ID = D.DEPARTMENT_ID ";

			if (onlyActive)
				sqlStatement = sqlStatement.concat("AND DP.ACTIVE = 'Y' ");

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, costCenterID);

			rs = stmt.executeQuery();
			resultArrayList = new ArrayList(rs.getFetchSize());

			while (rs.next())
			{
				DistributionPoint dp = new DistributionPoint(rs.getLong(1));
				dp.setDistributionPointNumber(rs.getLong(2));
				dp.setDescription(rs.getString(3));
				dp.setDepartment(new Department(rs.getLong(4)));
				dp.setActive((rs.getString(5)).equals("Y"));

				dp.setDeliveryPoint(new DeliveryPoint(rs.getLong(6)));
				dp.getDepartment().setNumber(rs.getLong(7));
				dp.getDepartment().setDescription(rs.getString(8));
				dp.getDepartment().setOccupancy(rs.getShort(9));
				// The standard pack amount column is read as a flag that is true only for "Y".
				dp.getDepartment().setStandardPackAmount((rs.getString(10)).equals("Y"));
				dp.getDepartment().setActive((rs.getString(11)).equals("Y"));
				dp.getDepartment().setLegacyDepartmentCode(rs.getString(12));
				dp.getDepartment().setSortAddress(rs.getString(13));

				resultArrayList.add(dp);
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

		return resultArrayList;
	}

	/**
	 * Get all distribution points for delivery scan, for specific date, delivery point and
	 * customer ID
	 */
	@Override
	public ArrayList getDistributionPointForDeliveryScan(long custID, long delivPointID,
			Date drivingDate, long routecontrolId, long processingBusinessUnitId)
			throws ServerArchipelException
	{

		// Returns the link points of the delivery scans for a customer, delivery point and
		// business unit. The scans come from route controls driven on or before the date,
		// optionally on the route of the given route control.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList resultArrayList = null;
		String sqlStatement = null;

		try
		{
			// The status ID is looked up by the type "PN" and code "20" in the session locale. It
			// is then bound for the packing note subquery.
			long statusPackingNoteInProgress = AppServer.getInstance().getStatusID("PN",
					"20", getSession().getLocale());

			DeliveryPoint deliveryPoint = new DeliveryPoint(delivPointID);
			// The delivery point is loaded once and the same object is shared by every point
			// returned.
			genericLoadInfo(deliveryPoint);

			// A scan qualifies if it has no packing note, or if its packing note has the looked-up
			// status and origin 2, belongs to the same link point and delivery point, and is dated
			// on the driving date.
			sqlStatement = "select \n" + "   distinct DELIVERYSCAN.DISTRIBUTIONPOINT_LINK_ID, "
					+ "DIPL.DISTRIBUTIONPOINTNUMBER, DIPL.DESCRIPTION "
					+ "          , DIPL.DEPARTMENT_LINK_ID, DEPL.DEPARTMENTNUMBER, DEPL.DESCRIPTION \n"
					+ "    FROM DELIVERYSCAN, routecontrol rc \n"
					+ "         , DISTRIBUTIONPOINT_LINK DIPL, DEPARTMENT_LINK DEPL \n"
					+ "   WHERE DELIVERYSCAN.routecontrol_id = rc.routecontrol_id \n"
					+ "     and rc.drivingdate <= ? \n"
					+ (routecontrolId > 0 ? " and rc.route_id = (select route_id from routecontrol where routecontrol_id = ?) \n"
							: " ")
					+ "     AND ( NVL(DELIVERYSCAN.PACKINGNOTE_ID, 0) IN \n"
					+ "           (select 0 from dual \n"
					+ "             UNION ALL \n"
					+ "            SELECT PN2.PACKINGNOTE_ID FROM PACKINGNOTE PN2 WHERE PN2.STATUS_ID = ? \n"
					+ "                 AND PN2.ORIGIN = 2 \n"
					+ "                 AND PN2.DISTRIBUTIONPOINT_ID = DELIVERYSCAN.distributionpoint_link_id \n"
					+ "                 AND PN2.DELIVERYPOINT_ID = DELIVERYSCAN.DELIVERYPOINT_LINK_ID \n"
					+ "                 AND PN2.DELIVERYDATE = ?) \n"
					+ "         ) \n"
					+ "     AND deliveryscan.businessunit_id = ? \n"
					+ "     and DELIVERYSCAN.CUSTOMER_LINK_ID = ? \n"
					+ "     AND DELIVERYSCAN.DELIVERYPOINT_LINK_ID = ? \n"
					+ "     AND DELIVERYSCAN.DISTRIBUTIONPOINT_LINK_ID = DIPL.DISTRIBUTIONPOINT_LINK_ID \n"
					+ "     AND DIPL.DEPARTMENT_LINK_ID = DEPL.DEPARTMENT_LINK_ID ";

			stmt = con.prepareStatement(sqlStatement);

			// The driving date is bound twice: once for the route control date and once for the
			// packing note date. The route control ID is bound only when it is above 0.
			int idx = 1;
			stmt.setDate(idx++, drivingDate);
			if (routecontrolId > 0)
			{
				stmt.setLong(idx++, routecontrolId);
			}
			stmt.setLong(idx++, statusPackingNoteInProgress);
			stmt.setDate(idx++, drivingDate);
			stmt.setLong(idx++, processingBusinessUnitId);
			stmt.setLong(idx++, custID);
			stmt.setLong(idx++, delivPointID);

			rs = stmt.executeQuery();
			resultArrayList = new ArrayList(rs.getFetchSize());

			DistributionPoint dp = null;
			while (rs.next())
			{
				idx = 1;
				// The returned IDs are distribution point link IDs and department link IDs, not
				// IDs of the main tables.
				dp = new DistributionPoint(rs.getLong(idx++));
				dp.setDistributionPointNumber((rs.getLong(idx++)));
				dp.setDescription(rs.getString(idx++));
				dp.setDepartment(new Department(rs.getLong(idx++)));
				dp.getDepartment().setNumber(rs.getLong(idx++));
				dp.getDepartment().setDescription(rs.getString(idx++));
				dp.setDeliveryPoint(deliveryPoint);

				resultArrayList.add(dp);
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

		return resultArrayList;
	}

	/**
	 * Returns the department ID of a distribution point
	 */
	@Override
	public long getDepartmentOfDistributionPoint(long dipID) throws ServerArchipelException
	{
		// Returns -1 when no point has the given ID.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long depID = -1;

		try
		{
			stmt = con.prepareStatement("select dip.department_id from distributionpoint dip "
							+ " where  dip.distributionpoint_id = ?");
			stmt.setLong(1, dipID);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				depID = rs.getLong(1);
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
		return depID;
	}

	/**
	 * This methods returns a list of all distribution points for a delivery point.
	 */
	@Override
	public ArrayList getAllDistributionPointsForDeliveryPoint(long deliveryPointID)
			throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		long lastDip = -1;
		try
		{
			String sqlStatement =
					"SELECT DIP.DISTRIBUTIONPOINT_ID, DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION \n"
							+ "FROM DISTRIBUTIONPOINT DIP\n" + "WHERE DIP.DELIVERYPOINT_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, deliveryPointID);
			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());
			int idx = 1;
			while (rs.next())
			{
				// idx is reset for each row so that every row is read from column 1.
				idx = 1;
				DistributionPoint dip = new DistributionPoint(rs.getLong(idx++));
				dip.setDistributionPointNumber((rs.getLong(idx++)));
				dip.setDescription(rs.getString(idx++));
				al.add(dip);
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

	@Override
	public ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerID)
			throws ServerArchipelException
	{
		// No description filter, and inactive departments are included.
		return getAllDistributionPointsForCustomer(customerID, null, false);
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerID,
			String departemntDesc) throws ServerArchipelException
	{
		return getAllDistributionPointsForCustomer(customerID, departemntDesc, false);
	}

	@Override
	public ArrayList<DistributionPoint> getAllDistributionPointsForCustomer(long customerID,
			String departemntDesc, boolean onlyFromActiveDepartment) throws ServerArchipelException
	{
		// Returns the customer's points with delivery point, barcode, driver instruction and
		// department. There is no ORDER BY.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DistributionPoint> al = null;

		try
		{
			String sqlStatement =
					"SELECT DIP.DISTRIBUTIONPOINT_ID,\n"
							+ "       DIP.DISTRIBUTIONPOINTNUMBER,\n"
							+ "       DIP.DESCRIPTION,\n"
							+ "       DIP.DEPARTMENT_ID,\n"
							+ "       DIP.DELIVERYPOINT_ID,\n"
							+ "       DIP.PROOFOFVISITBARCODE,\n"
							+ "       DIP.DRIVERINSTRUCTION,\n"
							+ "       DIP.ACTIVE, D.DEPARTMENTNUMBER, D.DESCRIPTION \n"
							+ "  FROM DISTRIBUTIONPOINT DIP, DEPARTMENT D\n"
							+ " WHERE DIP.DEPARTMENT_ID = D.DEPARTMENT_ID\n"
							+ "   AND D.CUSTOMER_ID = ?\n"
							+ (onlyFromActiveDepartment ? " AND D.ACTIVE = 'Y'  " : " ")
							+ (departemntDesc == null ? "" : " and UPPER(d.description) like UPPER(?)");
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			// The description is matched case-insensitively as a substring: "ward" is bound as
			// "%ward%" and compared in upper case. Placeholder 2 exists only when a description is
			// given.
			if (departemntDesc != null)
			{
				stmt.setString(2, "%" + departemntDesc + "%");
			}
			rs = stmt.executeQuery();
			al = new ArrayList<DistributionPoint>(rs.getFetchSize());
			int idx = 1;
			while (rs.next())
			{
				idx = 1;
				DistributionPoint dip = new DistributionPoint(rs.getLong(idx++));
				dip.setDistributionPointNumber((rs.getLong(idx++)));
				dip.setDescription(rs.getString(idx++));
				dip.setDepartment(new Department(rs.getLong(idx++)));
				dip.setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
				dip.setProofOfVisitBarcode(rs.getString(idx++));
				dip.setDriverInstruction(rs.getString(idx++));
				dip.setActive("Y".equals(rs.getString(idx++)));
				dip.getDepartment().setNumber(rs.getLong(idx++));
				dip.getDepartment().setDescription(rs.getString(idx++));
				al.add(dip);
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

	@Override
	public ArrayList<LAConsumptionPointDTO> getDepartmentsForLA(long customerID)
			throws ServerArchipelException {
		// Returns active points of active departments of a customer as consumption point DTOs.
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LAConsumptionPointDTO> al = new ArrayList<LAConsumptionPointDTO>();

		try {
			// The scan ID code is the department number padded to five digits followed by the
			// point number padded to three. Department 42 with point 7 gives "00042007".
			String sqlStatement = "select dp.distributionpoint_id conspoint_id,\n"
					+ "       d.customer_id,\n"
					+ "       dp.department_id,\n"
					+ "       d.departmentnumber,\n"
					+ "       d.description departmentname,\n"
					+ "       dp.distributionpointnumber conspointnumber,\n"
					+ "       dp.description conspointname,\n"
					+ "       to_char(d.departmentnumber,'FM00000') || to_char(dp.distributionpointnumber,'FM000') Scan_ID_Code,\n"
					+ "       d.bulkdeliveriesdept isbulkdepartmentYN\n"
					+ " from distributionpoint dp, \n"
					+ "      department d\n"
					+ "where d.department_id = dp.department_id\n"
					+ "  and dp.active='Y'\n"
					+ "  and d.active='Y'\n"
					+ "  and d.customer_id = ?";

			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);

			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				LAConsumptionPointDTO consumptionPoint = new LAConsumptionPointDTO();
				consumptionPoint.setConsumptionPointID(rs.getLong(index++));
				consumptionPoint.setCustomerID(rs.getLong(index++));
				consumptionPoint.setDepartmentID(rs.getLong(index++));
				consumptionPoint.setDepartmentNumber(rs.getLong(index++));
				consumptionPoint.setDepartmentName(rs.getString(index++));
				consumptionPoint.setConsumptionPointNumber(rs.getLong(index++));
				consumptionPoint.setConsumptionPointName(rs.getString(index++));
				consumptionPoint.setScanIDCode(rs.getString(index++));
				// The bulk flag accepts "Y" in either case.
				consumptionPoint.setBulkDepartmentYN("Y".equalsIgnoreCase(rs.getString(index++)) ? true : false);
				al.add(consumptionPoint);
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
	
	@Override
	public DistributionPoint getDistributionPointForUniqueItemCRBL(long uniqueItemID)
			throws ServerArchipelException {
		// Returns the point of the wearer employment that holds the unique item, fully loaded, or
		// null if there is none.
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DistributionPoint dip = null;

		try {
			String sqlStatement = 
					"select dp.distributionpoint_id\n"
							+ "  from distributionpoint dp, uniqueitemnonpool ui, weareremployment we\n"
							+ " where we.weareremployment_id = ui.weareremployment_id\n"
							+ "   and we.distributionpoint_id = dp.distributionpoint_id\n"
							+ "   and ui.uniqueitem_id =\n"
							+ "       (select ui.uniqueitem_id\n"
							+ "          from uniqueitem ui\n"
							+ "         where ui.uniqueitem_id = ?)\n";
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, uniqueItemID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// Only the first matching row is used, and load reads it completely while this
				// result set is still open.
				dip = new DistributionPoint(rs.getLong(1));
				load(dip);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return dip;
	}

	@Override
	public ArrayList getDistributionPointAndCustomerForDeliveryPoint(long departmentID) throws ServerArchipelException 
	{
		// The parameter is a department ID. The list holds either nothing or two entries: the
		// first point of the department, fully loaded, and a Customer with only its ID. Callers
		// read them by position and cast them.
		Connection conn = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = null;

		try {
			String sqlStatement = 
					"select dp.distributionpoint_id, d.customer_id\n"
					+ "  from department d, distributionpoint dp\n"
					+ " where d.department_id = dp.department_id\n"
					+ "   and d.department_id = ?\n";
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setLong(1, departmentID);
			rs = stmt.executeQuery();
			result = new ArrayList<>();
			if (rs.next()) {
				DistributionPoint dip = new DistributionPoint(rs.getLong(1));
				load(dip);
				result.add(dip);

				Customer c = new Customer(rs.getLong(2));
				result.add(c);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}


	@Override
	public ArrayList<DepartmentStockForWeb> getDistribPointsForWebStockCount (long stockCountID, long customerID, long webUserID, Date orderdate) throws ServerArchipelException
	{
		// Returns the active points in a stock count schedule that, on the order date, have an
		// internet order with at least one line, and that have a product list. The returned
		// records carry the order's status, extended deadline and skipped flag.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList<DepartmentStockForWeb> al = new ArrayList<DepartmentStockForWeb>();

		try
		{
			Connection con = Transaction.getConnection();
			// The status, deadline and skipped subqueries each return a single value, so each
			// expects at most one internet order per point and order date.
			String sqlStatement = "select dep.department_id, "
					+ "      dp.distributionpoint_id, "
					+ "      dep.departmentnumber, "
					+ "      dep.description, "
					+ "      dep.occupancy, "
					+ "      dp.distributionpointnumber, "
					+ "      dp.description, "
					+ "      (select io.status "
					+ "          from internetorder io "
					+ "         where io.distributionpoint_link_id = dp.distributionpoint_id "
					+ "          and io.orderdate = ?) orderStatus, "
					+ "      (select io.EXTENDEDORDERDEADLINE from internetorder io where io.orderdate = ? " +  
					"      \t\t     and io.distributionpoint_link_id = dp.distributionpoint_id) extendedorderdeadline, " 
					+ "       (select io.skippedorder "
					+ "          from internetorder io "
					+ "         where io.distributionpoint_link_id = dp.distributionpoint_id "
					+ "          and io.orderdate = ?) skippedorder, scsd.countsequence "  
					+ " from department dep, stockcountscheduledist scsd, distributionpoint dp " 
					+ " where dp.distributionpoint_id = scsd.distributionpoint_id " +
					" and dp.department_id = dep.department_id " +
					" and dp.active = 'Y' " +
					" and scsd.stockcountschedule_id = ? " +
					" and exists " +
					" (select 1 " +
					"          from internetorder io " +
					"         where io.orderdate = ? " +
					"           and io.distributionpoint_link_id = dp.distributionpoint_id " +
					"           and exists " +
					"         (select 1 " +
					"                  from internetorderline iol " +
					"                 where iol.internetorder_id = io.internetorder_id))" +
					"    and exists " +
					" (select 1 " +
					"          from productlistperdistribpoint plpd " +
					"         where plpd.distributionpoint_id = dp.distributionpoint_id)\n";
			// With a web user ID above 0, only the departments linked to that user for the
			// customer are kept. Otherwise the rows are kept unless department links exist for the
			// bound ID and customer.
			if (webUserID > 0){
				sqlStatement += "   and dep.department_id in\n       (select wud.department_id\n          from webuserdepartment wud, webusercustomer wuc\n         where wud.webusercustomer_id = wuc.webusercustomer_id\n           and wuc.webuser_id = ?\n           and wuc.customer_id = ?)\n";
			}
			else
			{
				sqlStatement += "   and not exists\n (select wud.department_id\n          from webuserdepartment wud, webusercustomer wuc\n         where wud.webusercustomer_id = wuc.webusercustomer_id\n           and wuc.webuser_id = ?\n           and wuc.customer_id = ?)\n";
			}
			// Positions 9 and 6 order by the extended order deadline, then by the point number.
			sqlStatement += "      ORDER BY 9, 6";
			stmt  = con.prepareStatement(sqlStatement);
			// The order date fills placeholders 1, 2, 3 and 5, around the schedule at 4. The web
			// user and customer at 6 and 7 are bound in both branches.
			stmt.setDate(1,orderdate);
			stmt.setDate(2,orderdate);
			stmt.setDate(3,orderdate);
			stmt.setLong(4,stockCountID);
			stmt.setDate(5,orderdate);
			stmt.setLong(6, webUserID);
			stmt.setLong(7, customerID);

			rs = stmt.executeQuery();
			int ID = 1;
			while (rs.next())
			{
				int idx = 1;
				DepartmentStockForWeb dep = new DepartmentStockForWeb();
				// The ID is a running row number starting at 1, not a database key.
				dep.setID(ID++);
				dep.setDepartmentID(rs.getLong(idx++));
				dep.setDistributionPointID(rs.getLong(idx++));
				dep.setDepartmentNumber(rs.getLong(idx++));
				dep.setDepartmentDescription(rs.getString(idx++));
				dep.setOccupancy(rs.getInt(idx++));
				dep.setDistributionNumber(rs.getLong(idx++));
				dep.setDistributionDescription(rs.getString(idx++));
				int sta = rs.getInt(idx++);
				// A NULL status, meaning no order, leaves the record's status and description
				// unset. The local -1 is not stored.
				if (rs.wasNull())
				{
					sta = -1;
				}
				else
				{
					dep.setStatus(sta);
					// The description comes from the resource key "internetOrderStatus_" plus the
					// status, for example "internetOrderStatus_3".
					dep.setStatusDescription(getResourceBundle("WebApplicationResources_Res").getString("internetOrderStatus_" + sta));
				}
				dep.setOrderingExtendedDeadlineTime(rs.getTime(idx++));
				// Skipped is true only for 1. A NULL reads as 0 and gives false.
				dep.setSkipped(rs.getInt(idx++) == 1);
				al.add(dep);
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
	
	@Override
	public ArrayList<DepartmentStockForWeb> getAllActiveDistrPointsForCustWithAllocationStatus(long customerID, long stockCountScheduleId, Date allocationDate) throws ServerArchipelException
	{
	    // The three status texts are read once, before the query, and shared by all rows.
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList<DepartmentStockForWeb> al = null;

	    String statusToDo = getResourceBundle("WebApplicationResources_Res").getString("column.allocatedeliveries.statusToDo");
	    String statusInProgress = getResourceBundle("WebApplicationResources_Res").getString("column.allocatedeliveries.statusInProgress");
	    String statusDone = getResourceBundle("WebApplicationResources_Res").getString("column.allocatedeliveries.statusDone");
	    try
	    {
		// The allocation status and web user are outer joined, so points without an allocation on
		// the date are still returned, with NULL status and user.
		String sqlStatement = "select DIP.DISTRIBUTIONPOINT_ID, " + 
				      "      DIP.DISTRIBUTIONPOINTNUMBER, " + 
				      "      DIP.DESCRIPTION, " + 
				      "      DIP.DEPARTMENT_ID, " +  
				      "      DEP.DEPARTMENTNUMBER, " +
				      "      DEP.DESCRIPTION," + 
				      "\t\t\t\tDEP.BULKDELIVERIESDEPT, " + 
				      "\t\t\t\tAL.WEBUSER_ID, "+
				      "       W.LOGINNAME, " + 
				      "      AL.status, " + 
				      "      SCSD.stockcountschedule_id " +
				      "  from DISTRIBUTIONPOINT      DIP," + 
				      "       DEPARTMENT             DEP," + 
				      "       STOCKCOUNTSCHEDULEDIST SCSD" + 
				      "  left join ALLOCATIONSTATUS AL " +               
				      "   on AL.stockcountschedule_link_id = SCSD.stockcountschedule_id " +
				      "   and al.distributionpoint_link_id = scsd.distributionpoint_id " +
				      "    and al.allocationdate = ? " +	
				      "   left join WEBUSER W " +
				      "   on AL.WEBUSER_ID = W.Webuser_Id " +
				      "  and AL.distributionpoint_link_id = SCSD.distributionpoint_id " +
				      "where DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID " + 
				      "   and DIP.distributionpoint_id = SCSD.distributionpoint_id " +  
				      "   and DIP.ACTIVE = 'Y' " + 
				      "   and DEP.CUSTOMER_ID = ? " + 
				      "   and DEP.ACTIVE = 'Y' ";

	     // With a schedule ID above 0, both the schedule filter and the exists check bind it, and
	     // rows follow the count sequence. Otherwise a point appears once per schedule entry it
	     // has.
	     if (stockCountScheduleId > 0)
		sqlStatement += " and scsd.stockcountschedule_id = ? " +
				" and exists" +
				" (select 1" +
			        "          from stockcountscheduledist scsd" +
			        "         where scsd.stockcountschedule_id = ?" +
			       	"           and scsd.distributionpoint_id = dip.distributionpoint_id) order by scsd.countsequence";
	     else 
		 sqlStatement  += " order by DEP.DEPARTMENTNUMBER, DIP.DISTRIBUTIONPOINTNUMBER ";
	
	    stmt = con.prepareStatement(sqlStatement);
	    int idx = 1;
	    // The allocation date comes first because its placeholder sits in the join clause, before
	    // the where clause.
	    stmt.setDate(idx++, allocationDate);
	    stmt.setLong(idx++, customerID);
	    if (stockCountScheduleId > 0)
	    {
	     	stmt.setLong(idx++, stockCountScheduleId);
	     	stmt.setLong(idx++, stockCountScheduleId);
	   }

	    rs = stmt.executeQuery();
	    	    
	    al = new ArrayList<DepartmentStockForWeb>(rs.getFetchSize());
	    while (rs.next())
	    {
		DepartmentStockForWeb dip = new DepartmentStockForWeb();
		dip.setDistributionPointID(rs.getLong(1));
		dip.setDistributionNumber(rs.getLong(2));
		dip.setDistributionDescription(rs.getString(3));
		dip.setDepartmentID(rs.getLong(4));
		dip.setDepartmentNumber(rs.getLong(5));
		dip.setDepartmentDescription(rs.getString(6));
		dip.setBulkDeliveriesDept(rs.getString(7).equals("Y") ?  true : false);
		dip.setWebUserId(rs.getLong(8));
		dip.setWebUserLoginName(rs.getString(9));
		dip.setStatus(rs.getInt(10));
		
		// A missing allocation reads status 0 and shows "to do". Status 1 shows "in progress" and
		// 2 shows "done". Any other positive status gets no description.
		if (dip.getStatus() > 0)
		{
		    if (dip.getStatus() == 1)
			dip.setStatusDescription(statusInProgress);
		    if (dip.getStatus() == 2)
		       dip.setStatusDescription(statusDone);	
		}
		else
		{
		    dip.setStatusDescription(statusToDo);
		}
		
		if (stockCountScheduleId > 0)
	        {
	             // Column 11 is read only when a schedule was given.
	             dip.setStockCountScheduleId(rs.getLong(11));
	        }
	    	
		al.add(dip);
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

	@Override
    public List<Long> getAllActiveDistrPointIdsAndUpdateWebUser(ItemDispenseWebUserDTO webUserDTO) throws ServerArchipelException {
        // Returns the IDs of active points visible to the web user. A point is visible if the user
        // is linked to its department, or if the user has no department links for the customer.
        // The department must be active, unless the point is the user's item dispense default. As
        // a side effect, the same points are stored on webUserDTO.
        List<ItemDispenseDistributionPointDTO> activeDistrPoints = new ArrayList<ItemDispenseDistributionPointDTO>();
        List<Long> distributionPointIds = new ArrayList<Long>();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            String sqlStatement = "select DIP.DISTRIBUTIONPOINT_ID, WUC.CUSTOMER_ID, DIP.DESCRIPTION \r\n" +
                    "  from DISTRIBUTIONPOINT DIP, DEPARTMENT DEP, WEBUSERCUSTOMER WUC, WEBUSER WU \r\n" +
                    " where DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID \r\n" +
                    "   and DEP.CUSTOMER_ID = WUC.CUSTOMER_ID \r\n" +
                    "   and ((exists (select 1 \r\n" +
                    "                   from WEBUSERDEPARTMENT WUD \r\n" +
                    "                  where WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID \r\n" +
                    "                    and WUD.DEPARTMENT_ID = DEP.DEPARTMENT_ID)) or \r\n" +
                    "       (not exists \r\n" +
                    "        (select 1 \r\n" +
                    "            from WEBUSERDEPARTMENT WUD \r\n" +
                    "           where WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID))) \r\n" +
                    "   and DIP.ACTIVE = ? \r\n" +
                    "   and (DEP.ACTIVE = ? OR WU.ITEMDISPENSEDEFAULTDP_ID = DIP.DISTRIBUTIONPOINT_ID) \r\n" +
                    "   and WUC.WEBUSER_ID = ? \r\n" +
                    "   AND WU.WEBUSER_ID = WUC.WEBUSER_ID \r\n" +
                    " order by DIP.DISTRIBUTIONPOINT_ID, DIP.DESCRIPTION \r\n";

            stmt = con.prepareStatement(sqlStatement);

            stmt.setString(1, String.valueOf('Y'));
            stmt.setString(2, String.valueOf('Y'));
            stmt.setLong(3, webUserDTO.getWebUserID());

            rs = stmt.executeQuery();

            while (rs.next()) {
                ItemDispenseDistributionPointDTO distrPoint = new ItemDispenseDistributionPointDTO();
                distrPoint.setId(rs.getLong(1));
                distrPoint.setCustomerId(rs.getLong(2));
                distrPoint.setDescription(rs.getString(3));
                activeDistrPoints.add(distrPoint);
                // The returned IDs are in the same order as the list stored on the DTO.
                distributionPointIds.add(distrPoint.getId());
            }

            webUserDTO.setDistributionPointList(activeDistrPoints);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return distributionPointIds;
    }

	@Override
	public List<DistributionPoint> getCollectionForSearchField(
			SelectionCriteria sc) throws ServerArchipelException {
		// The SQL-building block and the binding block check the same fields in the same order.
		// Placeholders are positional, so a new condition must be added to both, at the same
		// place.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<DistributionPoint> list = new ArrayList<DistributionPoint>();
		DistributionPoint dp = null;
		
		String sqlSelect = "select DP.DISTRIBUTIONPOINT_ID, DP.DISTRIBUTIONPOINTNUMBER, DP.DESCRIPTION, C.CUSTOMERNUMBER, C.NAME, D.DEPARTMENTNUMBER, D.DESCRIPTION, C.CUSTOMER_ID, D.DEPARTMENT_ID \n";
		String sqlFrom = " from DISTRIBUTIONPOINT DP, DEPARTMENT D, CUSTOMER C \n";
		// A customer qualifies if its default business unit is the session's current one, or if it
		// has an activity processed by that unit. The unit is bound twice, as parameters 1 and 2.
		String sqlWhere = " where DP.DEPARTMENT_ID = D.DEPARTMENT_ID \n"+
			   "   and D.CUSTOMER_ID = C.CUSTOMER_ID \n"+
			   "   and (C.DEFAULTBUSINESSUNIT_ID = ? or exists \n"+
			   "        (select 1 \n"+
			   "           from CUSTOMERACTIVITIES CA \n"+
			   "          where CA.CUSTOMER_ID = C.CUSTOMER_ID \n"+
			   "            and CA.PROCESSBUSINESSUNIT_ID = ? \n"+
			   "         ))";
			
			if(sc != null)
			{
				SelectionCriteria.ConditionObject co = null;
				
				co = sc.getConditionForField("customer");
		
				if(co!=null)
				{
					sqlWhere += " and C.CUSTOMER_ID = ? ";
				}
				
				co = sc.getConditionForField("active");
				if(co!=null)
				{
					 // Requires both the department and the point to be active.
					 sqlWhere += " and D.ACTIVE = ? and DP.ACTIVE= ? "; //for maintenance
				}	
				
				co = sc.getConditionForField("active_YN");
				
				if(co!=null)
				{
					 sqlWhere += " and C.ACTIVE = ? "; //Customer active
				}
				
				co = sc.getConditionForField("description");
				
				if(co!=null)
				{
					sqlWhere += " and lower(DP.DESCRIPTION) like ? ";
				}
				
				// Adds the cleanroom batch table to the from list and joins it on the point ID.
				co = sc.getConditionForField("filterOnCleanroomBatchId");
				if(co!=null)
				{
					sqlFrom += " , CLEANROOMBATCHCUSTOMER CRBCUST ";
					sqlWhere += " and CRBCUST.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID and CRBCUST.CLEANROOMBATCH_ID = ? ";
				}
				
				co = sc.getConditionForField("filterOnCustomerRelated");
				if(co!=null)
				{
					// Adds no placeholder, so nothing is bound for this condition.
					sqlWhere += " and c.customerrelated > 2 ";
				}
				
			}

		String sqlStatement = sqlSelect + sqlFrom + sqlWhere;
		try
		{
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
						
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			
			if(sc != null)
			{
				SelectionCriteria.ConditionObject co = null;
				
				co = sc.getConditionForField("customer");
				
				if (co!=null)
				{
					// The customer condition's value must be a Long. Only SQLException is caught,
					// so another type fails the cast and propagates.
					stmt.setLong(index++, (Long)co.value);
				}
				
				co = sc.getConditionForField("active");
							
				if (co!=null)
				{
					// "Y" is bound whatever value the condition carries.
					stmt.setString(index++,"Y");   //D.ACTIVE
					stmt.setString(index++,"Y");   //DP.ACTIVE
				}
				
				co = sc.getConditionForField("active_YN");
				
				if (co!=null)
				{
					stmt.setString(index++,"Y");   //C.ACTIVE
				}
				
				co = sc.getConditionForField("description");
				
				if (co!=null)
				{
					// 11: prefix match, 12: contains match, otherwise exact match
					if(co.relOperator == 11)
					{
						// With operator 12 and the value "Ward", "%ward%" is bound and compared
						// with the lower-cased description.
						stmt.setString(index++, String.valueOf(co.value).toLowerCase() + "%");
					}
					else if(co.relOperator == 12)
					{
						stmt.setString(index++, "%"+String.valueOf(co.value).toLowerCase() + "%");
					}
					else
					{
						stmt.setString(index++, String.valueOf(co.value).toLowerCase());
					}
				}
				
				co = sc.getConditionForField("filterOnCleanroomBatchId");
				if (co!=null)
				{
					stmt.setLong(index++,(Long)co.value);
				}
			}
			
				rs = stmt.executeQuery();
				while(rs.next())
				{
					dp = new DistributionPoint(rs.getLong(1));
					
					dp.setDistributionPointNumber(rs.getLong(2));
					dp.setDescription(rs.getString(3));
					// The department is built with the default constructor, and its ID and its
					// customer's ID are set from columns 9 and 8.
					Department dep = new Department();
					dep.setCustomer(new Customer());
					dep.getCustomer().setNumber(rs.getLong(4));
					dep.getCustomer().setName(rs.getString(5));
					dep.setNumber(rs.getLong(6));
					dep.setDescription(rs.getString(7));
					dep.getCustomer().setID(rs.getLong(8));
					dep.setID(rs.getLong(9));
					dp.setDepartment(dep);
					list.add(dp);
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
		return list;
	}
	
	@Override
	public long getDeliveryPointForDistributionPoint(long distributionPointId) throws ServerArchipelException {
		// Returns -1 when no point has the given ID.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long deliveryPointId = -1;

		try {
			String sqlStatement = 
					"SELECT DIP.DELIVERYPOINT_ID \n"
					+ "FROM DISTRIBUTIONPOINT DIP \n"
					+ "WHERE DIP.DISTRIBUTIONPOINT_ID= ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, distributionPointId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				deliveryPointId = rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliveryPointId;
	}

	@Override
	public DistributionPoint getDistributionPointForPrimaryOrSecondaryID(String idCode) throws ServerArchipelException {
		// Finds the wearer's point for an item whose primary ID, or one of whose secondary IDs,
		// equals the code. UNION removes duplicate rows, and only the first row is used.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = 
					"SELECT WE.DISTRIBUTIONPOINT_ID, DP.DESCRIPTION \n"
					+ "  FROM UNIQUEITEM        UI, \n"
					+ "       UNIQUEITEMNONPOOL UIN, \n"
					+ "       WEAREREMPLOYMENT  WE, \n"
					+ "       DISTRIBUTIONPOINT DP  \n"
					+ " WHERE UI.UNIQUEITEM_ID = UIN.UNIQUEITEM_ID \n"
					+ "   AND UIN.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID \n"
					+ "   AND WE.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID    "
					+ "AND UI.PRIMARYID = ? \n    \n"
					+ "UNION    \n   \n"
					+ "SELECT WE.DISTRIBUTIONPOINT_ID, DP.DESCRIPTION  \n"
					+ "  FROM UNIQUEITEM        UI, \n"
					+ "       UNIQUEITEMNONPOOL UIN, \n"
					+ "       WEAREREMPLOYMENT  WE, \n"
					+ "       SECONDARYUNIQUEITEM SUI, \n"
					+ "       DISTRIBUTIONPOINT DP  \n"
					+ " WHERE UI.UNIQUEITEM_ID = UIN.UNIQUEITEM_ID \n"
					+ "   AND UIN.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID \n"
					+ "   AND SUI.UNIQUEITEM_ID = UI.UNIQUEITEM_ID \n"
					+ "   AND WE.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID    "
					+ "AND SUI.SECONDARYID = ?";
			stmt = con.prepareStatement(sqlStatement);
			// The same code is bound for the primary branch and the secondary branch.
			stmt.setString(1, idCode);
			stmt.setString(2, idCode);
			
			rs = stmt.executeQuery();
			
			if (!rs.next()) {
				return null;
			}
			
			DistributionPoint dp = new DistributionPoint(rs.getLong(1));
			dp.setDescription(rs.getString(2));
			
			return dp;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	@Override
	protected void actionsAfterCreate(DistributionPoint distributionPoint) throws ServerArchipelException {
		if (distributionPoint.getDistribPointBgProtection() != null) {
			// The protection record takes the point's ID, so both share the same key.
			distributionPoint.getDistribPointBgProtection().setID(distributionPoint.getID());

			genericCreate(distributionPoint.getDistribPointBgProtection(), DistribPointBgProtection.class);
		}
		// Runs after the protection record has been created.
		updateFlexFields(distributionPoint);
	}
	
	@Override
	protected void actionsAfterStore(DistributionPoint distributionPoint) throws ServerArchipelException {
		DistribPointBgProtection protection = distributionPoint.getDistribPointBgProtection();
		// a protection that was never stored (no timestamp) is created for the stored distribution point
		if (protection != null && protection.getTimestamp() == null) {
			protection.setID(distributionPoint.getID());
			genericCreate(protection, DistribPointBgProtection.class);
		} else if (protection != null) {
			genericStore(protection, DistribPointBgProtection.class);
		}
		updateFlexFields(distributionPoint);
	}
	
	/**
	 * Replaces the point's flex fields by deleting all of them and then inserting the current
	 * list. With an empty list, all stored fields are removed.
	 */
	protected void updateFlexFields(DistributionPoint obj) throws ServerArchipelException {
		if (hasFlexFields()) {
			// The dialog ID is looked up by the code "Distributionpoint", the same code load uses.
			long dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", "Distributionpoint");
			pdDialogFlexFields.removeAllDialogFlexFields(obj.getID(), dialogID);
			if (obj.getAllDialogFlexFields() != null && obj.getAllDialogFlexFields().size() > 0) {
				for (Iterator<DialogFlexFields> it = obj.getAllDialogFlexFields().iterator(); it.hasNext();) {
					DialogFlexFields dff = (DialogFlexFields) it.next();
					dff.setDialog(new Dialogs(dialogID));
					dff.setEntityID(obj.getID());
					// Each field is marked 'I' with the dialog and point IDs set, so
					// genericStoreAll inserts them all after the deletion.
					dff.setDbFlag('I');
				}
				genericStoreAll(obj.getID(), obj.getAllDialogFlexFields());
			}
		}
	}
	
	private boolean hasFlexFields() {
		boolean hasFlexFields = false;
		try {
			// Any failure while checking for the module counts as "no flex fields".
			hasFlexFields = AppServer.getInstance().hasModule("FLEXFIELDS");
		} catch (Exception ex) {
			hasFlexFields = false;
		}
		return hasFlexFields;
	}
	
	@Override
	public List<ConsumpPointProdDTO> getAllConsumptionPointProductsForRA(List<Long> customerIDList, Date routeDate) throws ServerArchipelException {
		// A null or empty customer list returns null, not an empty list.
		if (customerIDList != null && !customerIDList.isEmpty()) {
            Connection con = Transaction.getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;

            List<ConsumpPointProdDTO> consumpPointProdDTOs = new ArrayList<ConsumpPointProdDTO>();
            
            try {
                // One row per point and product list entry. It gives the billed quantity of the
                // active standard delivery line, the sum of rental adjustments up to the route
                // date as circulating inventory, the delivery frequency, and flags for adjustments
                // or delivery lines dated after the route date.
                String sqlStatement =
                		"select DP.DISTRIBUTIONPOINT_ID,\r\n" +
                	    "       PLPC.PRODUCTLISTPERCUSTOMER_ID,\r\n" +
                	    "       PLPD.PRODUCTLISTPERDISTRIBPOINT_ID,\r\n" +
                	    "       SDL.FIXEDRENTQUANTITY as BILLEDQTY,\r\n" +
                	    "       sum(RQY.QUANTITY) as CIRCULATINGINVENTORY,\r\n" +
                	    "       DS.FREQUENCY as DELIVERYFREQUENCY,\r\n" +
                	    "       (case when exists (select 1\r\n" +
                	    "                 from RENTALQTYADJUSTMENT RQY2\r\n" +
                	    "                where RQY2.PRODUCTLISTPERDISTRIBPOINT_ID =\r\n" +
                	    "                      PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" +
                	    "                  and RQY2.ADJUSTMENTDATE > ?) then 'Y'\r\n" +
                	    "       else 'N' end) as FUTURECICHANGE,\r\n" +
                	    "       (case when exists (select 1\r\n" +
                	    "                 from STANDARDDELIVERYLINE SDL2\r\n" +
                	    "                where SDL2.PRODUCTLISTPERDISTRIBPOINT_ID =\r\n" +
                	    "                      PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" +
                	    "                  and SDL2.DATEACTIVE > ?) then 'Y'\r\n" +
                	    "         else 'N' end) as FUTUREBQCHANGE\r\n" +
                	    "  from DISTRIBUTIONPOINT          DP,\r\n" +
                	    "       DEPARTMENT                 D,\r\n" +
                	    "       PRODUCTLISTPERDISTRIBPOINT PLPD,\r\n" +
                	    "       RENTALQTYADJUSTMENT        RQY,\r\n" +
                	    "       PRODUCTLISTPERCUSTOMER     PLPC,\r\n" +
                	    "       STANDARDDELIVERYLINE       SDL,\r\n" +
                	    "       DELIVERYSCHEME             DS\r\n" +
                	    " where PLPC.CUSTOMER_ID = D.CUSTOMER_ID\r\n" +
                	    "   and D.DEPARTMENT_ID = DP.DEPARTMENT_ID\r\n" +
                	    "   and DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID\r\n" +
                	    "   and PLPD.PRODUCTLISTPERDISTRIBPOINT_ID =\r\n" +
                	    "       RQY.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" +
                	    "   and SDL.PRODUCTLISTPERDISTRIBPOINT_ID =\r\n" +
                	    "       PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" +
                	    "   and SDL.DELIVERYSCHEME_ID = DS.DELIVERYSCHEME_ID\r\n" +
                	    "   and PLPD.PRODUCT_ID = PLPC.PRODUCT_ID\r\n" +
                	    "   and PLPD.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID\r\n" +
                	    "   and (PLPD.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID or\r\n" +
                	    "       PLPC.SIZEDEFINITION_ID =\r\n" +
                	    "       (select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = '*'))\r\n" +
                	    "   and " + ABSUtil.prepareConditionsForSqlInSplitted("D.CUSTOMER_ID", customerIDList, customerIDList.size()) + "\r\n" +
                	    "   and RQY.ADJUSTMENTDATE <= ?\r\n" + 
                	    "   and SDL.DATEACTIVE <= ? \r\n" +
                	    "    and SDL.DATEINACTIVE > ? \r\n" +
                	    "  group by DP.DISTRIBUTIONPOINT_ID,\r\n" +
                	    "          PLPC.PRODUCTLISTPERCUSTOMER_ID,\r\n" +
                	    "          PLPD.PRODUCTLISTPERDISTRIBPOINT_ID,\r\n" +
                	    "          SDL.FIXEDRENTQUANTITY,\r\n" +
                	    "          DS.FREQUENCY";

                stmt = con.prepareStatement(sqlStatement);
                int index = 1;
                // The route date fills all five placeholders: the two future-change checks, the
                // adjustment bound, and the active and inactive bounds of the delivery line. The
                // customer IDs are written into the SQL text.
                stmt.setDate(index++, routeDate);
                stmt.setDate(index++, routeDate);
                stmt.setDate(index++, routeDate);
                stmt.setDate(index++, routeDate);
                stmt.setDate(index++, routeDate);

                rs = stmt.executeQuery();

                while (rs.next()) {
                	index = 1;
                	ConsumpPointProdDTO consumpPointProdDTO = new ConsumpPointProdDTO();
                	consumpPointProdDTO.setConsumptionPoint_id(rs.getLong(index++));
                	consumpPointProdDTO.setCustomerProduct_id(rs.getLong(index++));
                	consumpPointProdDTO.setPlpd_id(rs.getLong(index++));
                	consumpPointProdDTO.setBillingQuantity(rs.getInt(index++));
                	consumpPointProdDTO.setCirculatingInventory(rs.getInt(index++));
                	consumpPointProdDTO.setDeliveryFrequency(rs.getInt(index++));
                	consumpPointProdDTO.setFutureCIChange("Y".equals(rs.getString(index++)));
                	consumpPointProdDTO.setFutureBQChange("Y".equals(rs.getString(index++)));
                	// Runs one extra query per row for the daily amounts, while this result set is
                	// still open.
                	consumpPointProdDTO.setConsumpPointProdDelList(getAllConsumptionPointProdDelsForRA(consumpPointProdDTO.getPlpd_id(), routeDate));
                	consumpPointProdDTOs.add(consumpPointProdDTO);
                }

            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            } finally {
                DbUtils.close(rs, stmt);
            }

            return consumpPointProdDTOs;
        }
        return null;
	}

	@Override
	public List<ConsumpPointProdDelDTO> getAllConsumptionPointProdDelsForRA(long plpdID, Date routeDate) throws ServerArchipelException {
        // Returns the per-day amounts of the standard delivery lines of one product list entry
        // that are active on the route date, one DTO per amount row.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        List<ConsumpPointProdDelDTO> consumpPointProdDelDTOs = new ArrayList<ConsumpPointProdDelDTO>();

        try {
            String sqlStatement =
            		"select PLPD.PRODUCTLISTPERDISTRIBPOINT_ID,\r\n" +
            	    "       DS.FREQUENCY,\r\n" +
            	    "       SA.DAY_ID,\r\n" +
            	    "       SA.AMOUNT\r\n" +
            	    "  from PRODUCTLISTPERDISTRIBPOINT PLPD,\r\n" +
            	    "       DISTRIBUTIONPOINT          DP,\r\n" +
            	    "       DEPARTMENT                 D,\r\n" +
            	    "       STANDARDDELIVERYLINE       SDL,\r\n" +
            	    "       STANDARDDELIVERYAMOUNT     SA,\r\n" +
            	    "       DELIVERYSCHEME             DS\r\n" +
            	    " where SA.STANDARDDELIVERYLINE_ID = SDL.STANDARDDELIVERYLINE_ID\r\n" +
            	    "   and SDL.PRODUCTLISTPERDISTRIBPOINT_ID =\r\n" +
            	    "       PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" +
            	    "   and PLPD.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID\r\n" +
            	    "   and DP.DEPARTMENT_ID = D.DEPARTMENT_ID\r\n" +
            	    "   and DS.DELIVERYSCHEME_ID = SDL.DELIVERYSCHEME_ID\r\n" +
            	    "   and PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = ? \r\n" +
            	    "   and SDL.DATEACTIVE <= ? \r\n" +
            	    "    and SDL.DATEINACTIVE > ? \r\n" +
            	    " ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpdID);
            stmt.setDate(2, routeDate);
            stmt.setDate(3, routeDate);

            rs = stmt.executeQuery();

            while (rs.next()) {
            	int index = 1;
            	ConsumpPointProdDelDTO consumpPointProdDelDTO = new ConsumpPointProdDelDTO();
            	consumpPointProdDelDTO.setPlpd_id(rs.getLong(index++));
            	consumpPointProdDelDTO.setDeliveryFrequency(rs.getInt(index++));
            	consumpPointProdDelDTO.setDay_id(rs.getInt(index++));
            	consumpPointProdDelDTO.setQuantity(rs.getInt(index++));
            	consumpPointProdDelDTOs.add(consumpPointProdDelDTO);
            }

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }

        return consumpPointProdDelDTOs;
	}
	
	/**
	 * Gets the description of a Distribution Point given its ID
	 * @param dpID the distribution point ID
	 * @return the description
	 * @throws ServerArchipelException
	 */
	@Override
	public String getDistributionPointDesc(long dpID) throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		// Returns the empty string if the lookup fails.
		String desc = "";

		try
		{
			sqlStatement = "select dp.description\r\n" +
				"  from distributionpoint dp\r\n" + 
			        " where dp.distributionpoint_id = ?";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, dpID);
						
			rs = stmt.executeQuery();

			if (rs.next()) {
				desc = rs.getString(1);
			}
			else
			{
				// An unknown ID raises ExhaustedResultSetException with the No_data_found text,
				// and it is passed to the handler below.
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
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
		return desc;

	}
	
	/**
	 * Gets the Distribution Point Object based on a distribution point ID
	 * @param dpID the distribution point ID
	 * @return the distribution point
	 * @throws ServerArchipelException
	 */
	@Override
	public DistributionPoint getInfo(long dpID) throws ServerArchipelException
	{
		// Reads only the point's own columns through LOAD. Unlike load, it does not complete the
		// cost center, the delivery point or the flex fields.
		DistributionPoint dpObj = new DistributionPoint(dpID);
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, dpObj.getID());
			rs = stmt.executeQuery();

			if (rs.next())
			{
				readDataIntoObject(rs, dpObj, 1);
			}
			else
				// statement did not find a resultSet
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return dpObj;
		
	}

	/**
	 * Gets the ID of A Distribution Point given a department ID and a distribution point number 
	 * @param depId the department ID
	 * @param dpNumber the distribution point number
	 * @return the distribution point ID, -1 if not found
	 * @throws ServerArchipelException
	 */
	@Override
	public long getDistributionPointIdByNumber(long depId, long dpNumber) throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
	
		// Stays -1 when the department has no point with that number.
		long dpID = -1;
		
		try
		{
			stmt = con.prepareStatement("select dp.distributionpoint_id from distributionpoint dp where dp.department_id = ? and dp.distributionpointnumber = ? ");

			stmt.setLong(1, depId);
			stmt.setLong(2, dpNumber);
						
			rs = stmt.executeQuery();

			if (rs.next()) {
				dpID = rs.getLong(1);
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
		return dpID;
		
	}
	
	@Override
	public DistributionPoint getDistributionPointInfo(long distributionPointID) throws ServerArchipelException 
	{
		// Fills only the department and the customer's ID, name and number. Returns null when the
		// point does not exist.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select D.DEPARTMENT_ID, C.CUSTOMER_ID, C.NAME, C.CUSTOMERNUMBER\r\n" +
				"  from DEPARTMENT D, CUSTOMER C, DISTRIBUTIONPOINT DP\r\n" + 
				" where C.CUSTOMER_ID = D.CUSTOMER_ID\r\n" + 
				"   and DP.DEPARTMENT_ID = D.DEPARTMENT_ID\r\n" + 
				"   and DP.DISTRIBUTIONPOINT_ID = ?\r\n";
				
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, distributionPointID);

			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			int index = 1;
			DistributionPoint dp = new DistributionPoint(distributionPointID); 
			dp.setDepartment(new Department(rs.getLong(index++)));
			dp.getDepartment().setCustomer(new Customer(rs.getLong(index++)));
			dp.getDepartment().getCustomer().setName(rs.getString(index++));
			dp.getDepartment().getCustomer().setNumber(rs.getLong(index++));
			return dp;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The active distribution points of the active departments of customers within the ranges of
	 * customer, department and distribution point numbers, in number order
	 */
	@Override
	public ArrayList getDistributionPointsForRange(long minCustomerNo, long maxCustomerNo, long minDepartmentNo, long maxDepartmentNo,
			long minDistributionPointNo, long maxDistributionPointNo) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();

		try {
			// All three ranges include both ends, so equal bounds such as 5 and 5 select exactly
			// number 5. A NULL active flag on the department or the point counts as active.
			String sqlStatement = "select DP.DISTRIBUTIONPOINT_ID, D.DEPARTMENT_ID, C.CUSTOMER_ID, C.CUSTOMERNUMBER\r\n" +
				"  from DEPARTMENT D, CUSTOMER C, DISTRIBUTIONPOINT DP\r\n" +
				" where C.CUSTOMER_ID = D.CUSTOMER_ID\r\n" +
				"   and DP.DEPARTMENT_ID = D.DEPARTMENT_ID\r\n" +
				"   and C.CUSTOMERNUMBER between ? and ?\r\n" +
				"   and D.DEPARTMENTNUMBER between ? and ?\r\n" +
				"   and DP.DISTRIBUTIONPOINTNUMBER between ? and ?\r\n" +
				"   and nvl(D.ACTIVE, 'Y') = 'Y' and nvl(DP.ACTIVE, 'Y') = 'Y'\r\n" +
				" order by C.CUSTOMERNUMBER, D.DEPARTMENTNUMBER, DP.DISTRIBUTIONPOINTNUMBER";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, minCustomerNo);
			stmt.setLong(index++, maxCustomerNo);
			stmt.setLong(index++, minDepartmentNo);
			stmt.setLong(index++, maxDepartmentNo);
			stmt.setLong(index++, minDistributionPointNo);
			stmt.setLong(index++, maxDistributionPointNo);

			rs = stmt.executeQuery();
			while (rs.next()) {
				index = 1;
				DistributionPoint dp = new DistributionPoint(rs.getLong(index++));
				dp.setDepartment(new Department(rs.getLong(index++)));
				dp.getDepartment().setCustomer(new Customer(rs.getLong(index++)));
				dp.getDepartment().getCustomer().setNumber(rs.getLong(index++));
				result.add(dp);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
