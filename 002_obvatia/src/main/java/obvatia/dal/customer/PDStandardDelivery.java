/*
 * Stores standard deliveries in the STANDARDDELIVERY table, one per distribution point and
 * sequence number, and answers many read queries that join that table with distribution points,
 * departments, cost centers, product lists, delivery amounts and packing notes. The constructor
 * supplies insert, select, update, delete and lock SQL. create, store and loadInfo bind and read
 * those statements by column position, and after every create or store the attached lines are
 * written through genericStoreAll. The detail loaders build an object graph from one joined row
 * and then fetch the lines through the line delegate. On "BDE" databases they also give each line
 * prices, a route-filtered delivery scheme, a next delivery date and a visit count from
 * calculateVisitScheme. Each query method that prepares its own statement takes the connection
 * from Transaction, passes errors to ExceptionHandlerServer and closes the statement in finally;
 * if the handler returns, the method gives back what it had built so far.
 */
package obvatia.dal.customer;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.springframework.stereotype.Repository;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.RouteStop;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import obvatia.bl.AmountPerDay;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Season;
import obvatia.bl.session.AppServer;
import obvatia.dto.customer.DeliverySchemeProceduresUtil;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.HelperService;
import java.math.BigDecimal;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.delivery.InternetOrderLine;

@Repository
public class PDStandardDelivery extends PersistenceDelegate<StandardDelivery> implements IPDStandardDelivery {

	/**
	 * Reads the plant department columns of a joined row by position in getDeliveryStandard when
	 * loadPlantDept is set.
	 */
	private IPDPlantDepartment pdPlantDepartment;

	/**
	 * Gives getStandardDeliveries the reader for the distribution point column block and that
	 * block's column count, which also fixes where the department block begins.
	 */
	private IPDDistributionPoint pdDistributionPoint;

	/**
	 * Line delegate: loadAll fetches the StandardDeliveryLine objects of one standard delivery,
	 * and existsStandardDeliveryForStandardDeliveryLine tells the route filtering whether a
	 * driving day has a delivery for a line.
	 */
	private IPDStandardDeliveryLine pdStandardDeliveryHistory;

	/**
	 * Loads a department's delivery days by department id and, in getStandardDeliveries, reads the
	 * department column block of a joined row.
	 */
	private IPDDepartment pdDepartment;

	/**
	 * Fetches the prices of a customer product list entry for a date and a delivery frequency
	 * during the BDE enrichment.
	 */
	private IPDProductListPerCustomer pdProductListPerCustomer;

	/**
	 * Returns the per-week delivery scheme of a customer for a scheme id; the loaders put it in
	 * place of the bare scheme that lines carry.
	 */
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;

	/**
	 * Reads the weighing category column block that starts at column 3 in getDeliveryStandard; its
	 * column count locates the plant department block that follows it.
	 */
	private IPDWeighingCategory pdWeighingCategory;

	/**
	 * Supplies getSizeStarID, which the product list queries bind as the alternative size that a
	 * customer product list entry may have instead of the exact size.
	 */
	private IPDSizeDefinition pdSizeDefinition;

	/**
	 * Only fills the inherited SQL templates. The column order in each string is the bind order
	 * used by create and store and the read order used by loadInfo, so a column added here must be
	 * added at the same position there.
	 */
	public PDStandardDelivery ()
	{
		// Lists 23 columns, one per placeholder from getParams(23); create binds them in exactly
		// this sequence, starting with the generated id.
		this.CREATE = "insert into STANDARDDELIVERY (standarddelivery_id, sequencenumber, deliversterile, plantdepartment_id, cleanreturn, transportarticle_id " +
				"\t, generatezerolines, numberoftransportarticles, distributionpoint_id, lastpackingdate, correctshortages, correctoverdeliveries " +
				"\t, truckloadposition, systemuser_id, timestamp, weighingcategory_id, allowrecalcplanneddata, recalculateMinStockQty, recalculateStdDeliveryQty, consumptionDays, combinedTransportationNr " +
				" , linenreduction, maxdaysbeforetogenpackn) values (" + getParams(23) + ")";

		// Selects the id first, which is why loadInfo starts reading at column 2 with the sequence
		// number.
		this.LOAD = "select standarddelivery_id, sequencenumber, deliversterile, plantdepartment_id, cleanreturn, transportarticle_id " +
				"\t, generatezerolines, numberoftransportarticles, distributionpoint_id, lastpackingdate, correctshortages, correctoverdeliveries " +
				"\t, truckloadposition, systemuser_id, timestamp, weighingcategory_id, allowrecalcplanneddata, recalculateMinStockQty, recalculateStdDeliveryQty, consumptionDays, combinedTransportationNr " +
				", linenreduction, maxdaysbeforetogenpackn " +
				" from STANDARDDELIVERY where standarddelivery_id = ? ";

		// Sets 22 columns and takes the id as the 23rd and last placeholder, matching the final
		// bind in store.
		this.STORE = "update STANDARDDELIVERY set sequencenumber = ?, deliversterile = ?, plantdepartment_id = ?, cleanreturn = ?, " +
				" \ttransportarticle_id = ?, generatezerolines = ?, numberoftransportarticles = ?, distributionpoint_id = ?, lastpackingdate = ?, correctshortages = ?, " +
				" \tcorrectoverdeliveries = ?, truckloadposition = ?, systemuser_id = ?, timestamp = ? , weighingcategory_id = ?, allowrecalcplanneddata = ?, " +
				" recalculateMinStockQty = ?, recalculateStdDeliveryQty = ?, consumptionDays = ?, combinedTransportationNr = ?, linenreduction = ?, maxdaysbeforetogenpackn = ? " +
				"  where standarddelivery_id = ? ";

		this.REMOVE = "delete from STANDARDDELIVERY where standarddelivery_id = ? ";

		// Reads the last-change user and timestamp of one row with select ... for update, which
		// holds a row lock until the surrounding transaction ends.
		this.LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from STANDARDDELIVERY where standarddelivery_id = ? for update";
	}

	/**
	 * Inserts one row with a fresh id from getTableNextID on the transaction's connection. The
	 * returned value is read back from the object, so it equals the id bound as the first column.
	 */
	@Override
	public long create(final PreparedStatement stmt, final StandardDelivery aPO, final long aSystemUserID)
			throws Exception {

		StandardDelivery standardDelivery = aPO;
		long id = 0;
		id = getTableNextID(Transaction.getConnection(), "STANDARDDELIVERY");

		int idx = 1;
		stmt.setLong(idx++, id);
		// Assigned before execute, so from here on the object holds its new id whether or not the
		// insert succeeds.
		aPO.setID(id);
		stmt.setByte(idx++, standardDelivery.getSequenceNumber());
		// Booleans are written as the strings Y and N; each reader in this class turns them back
		// by comparing with Y.
		stmt.setString(idx++, standardDelivery.isDeliverSterile() ? "Y" : "N");
		// A missing plant department is stored as SQL NULL rather than an id, and loadInfo maps
		// NULL back to null through wasNull.
		if(standardDelivery.getPlantDepartment() != null)
		{
			stmt.setLong(idx++, standardDelivery.getPlantDepartment().getID());
		}
		else
		{
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setString(idx++, standardDelivery.isCleanReturn() ? "Y" : "N");
		// Transport article and distribution point are dereferenced without a null check, so both
		// must be set before create is called.
		stmt.setLong(idx++, standardDelivery.getTransportArticle().getID());
		stmt.setString(idx++, standardDelivery.isGeneratingZeroLines() ? "Y" : "N");
		stmt.setByte(idx++, standardDelivery.getNumberOfTransportArticles());
		stmt.setLong(idx++, standardDelivery.getDistributionPoint().getID());
		stmt.setDate(idx++, standardDelivery.getLastPackingDate());
		stmt.setString(idx++, standardDelivery.isCorrectShortages() ? "Y" : "N");
		stmt.setString(idx++, standardDelivery.isCorrectOverDeliveries() ? "Y" : "N");
		stmt.setString(idx++, standardDelivery.getTruckLoadPosition());
		// The caller's system user id and the current time are stamped on the row, not the values
		// held by the object.
		stmt.setLong(idx++, aSystemUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// A missing weighing category is written as NULL in the same way as the plant department.
		if(standardDelivery.getWeighingCategory() != null)
		{
			stmt.setLong(idx++, standardDelivery.getWeighingCategory().getID());
		}
		else
		{
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setInt(idx++, standardDelivery.getAllowRecalcPlannedData());
		stmt.setString(idx++, standardDelivery.isRecalculateMinStockQty() ? "Y" : "N");
		stmt.setString(idx++, standardDelivery.isRecalculateStdDeliveryQty() ? "Y" : "N");
		stmt.setInt(idx++, standardDelivery.getConsumptionDays());
		// -999 marks an unset combined transportation number and is written as NULL; loadInfo,
		// loadDetailsForConsumptionPoint and the customer collection loaders turn NULL back into
		// -999.
		if(standardDelivery.getCombinedTransportationNr() != -999)
		{
			stmt.setLong(idx++, standardDelivery.getCombinedTransportationNr());
		}
		else
		{
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setLong(idx++, standardDelivery.getLinenReduction());
		stmt.setInt(idx++, standardDelivery.getMaxDaysBeforeToGenPackN());

		// Uses execute, so the insert's row count is not checked here, unlike in store.
		stmt.execute();

		return standardDelivery.getID();
	}

	/**
	 * Runs the same follow-up as after a store, so the lines attached to a new standard delivery
	 * are written once the parent row exists and has its id.
	 */
	@Override
	protected void actionsAfterCreatePO(final StandardDelivery aPO)
			throws ServerArchipelException {

		actionsAfterStorePO(aPO);
	}

	/**
	 * Updates all columns of the row identified by aPO.getID(), binding in the order of the SET
	 * list in STORE.
	 */
	@Override
	public void store(final PreparedStatement stmt, final StandardDelivery aPO, final long aSystemUserID)
			throws Exception {

		StandardDelivery standardDelivery = aPO;
		int updated;

		// Same bind sequence as create without the leading id; keeping both methods in step with
		// their templates is what keeps each value in its column.
		int idx = 1;
		stmt.setByte(idx++, standardDelivery.getSequenceNumber());
		stmt.setString(idx++, standardDelivery.isDeliverSterile() ? "Y" : "N");
		if(standardDelivery.getPlantDepartment() != null)
		{
			stmt.setLong(idx++, standardDelivery.getPlantDepartment().getID());
		}
		else
		{
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setString(idx++, standardDelivery.isCleanReturn() ? "Y" : "N");
		stmt.setLong(idx++, standardDelivery.getTransportArticle().getID());
		stmt.setString(idx++, standardDelivery.isGeneratingZeroLines() ? "Y" : "N");
		stmt.setByte(idx++, standardDelivery.getNumberOfTransportArticles());
		stmt.setLong(idx++, standardDelivery.getDistributionPoint().getID());
		stmt.setDate(idx++, standardDelivery.getLastPackingDate());
		stmt.setString(idx++, standardDelivery.isCorrectShortages() ? "Y" : "N");
		stmt.setString(idx++, standardDelivery.isCorrectOverDeliveries() ? "Y" : "N");
		stmt.setString(idx++, standardDelivery.getTruckLoadPosition());
		stmt.setLong(idx++, aSystemUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		if(standardDelivery.getWeighingCategory() != null)
		{
			stmt.setLong(idx++, standardDelivery.getWeighingCategory().getID());
		}
		else
		{
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setInt(idx++, standardDelivery.getAllowRecalcPlannedData());
		stmt.setString(idx++, standardDelivery.isRecalculateMinStockQty() ? "Y" : "N");
		stmt.setString(idx++, standardDelivery.isRecalculateStdDeliveryQty() ? "Y" : "N");
		stmt.setInt(idx++, standardDelivery.getConsumptionDays());
		if(standardDelivery.getCombinedTransportationNr() != -999)
		{
			stmt.setLong(idx++, standardDelivery.getCombinedTransportationNr());
		}
		else
		{
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setLong(idx++, standardDelivery.getLinenReduction());
		stmt.setInt(idx++, standardDelivery.getMaxDaysBeforeToGenPackN());
		// The id goes last because it fills the where clause placeholder at the end of STORE.
		stmt.setLong(idx++, aPO.getID());

		updated = stmt.executeUpdate();

		// Zero rows updated means no row has this id; it is reported as an SQLException carrying
		// NO_DATA_FOUND, the same signal loadInfo raises for a missing row.
		if (updated == 0)
		{
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void actionsAfterStorePO(final StandardDelivery aPO)
			throws ServerArchipelException {

		StandardDelivery standardDelivery = aPO;
		// Writes the lines held by the object under this standard delivery's id through
		// genericStoreAll; this runs after both create and store.
		genericStoreAll(standardDelivery.getID(), standardDelivery.getAllStandardDeliveryHistories());
	}

	/**
	 * Fills the scalar fields of an object that already has its id, using the statement prepared
	 * from LOAD; related objects such as transport article and distribution point get only their
	 * id.
	 */
	@Override
	public void loadInfo(final PreparedStatement stmt, final StandardDelivery aPO)
			throws Exception {

		StandardDelivery standardDelivery = aPO;

		ResultSet rs = null;

		try
		{
			stmt.setLong(1, standardDelivery.getID());
			rs = stmt.executeQuery();

			long id;
			int idx;

			// A missing row raises NO_DATA_FOUND before any field is touched, so the object is not
			// left half-filled by this method.
			if (!rs.next())
			{
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// Column 1 is the id already held by the object, so reading starts at the sequence
			// number in column 2.
			idx = 2;

			standardDelivery.setSequenceNumber(rs.getByte(idx++));
			// deliverSterile, cleanReturn, generateZeroLines and the two correction flags call
			// equals on the column value itself, so those columns are expected to be non-null.
			standardDelivery.setDeliverSterile(rs.getString(idx++).equals("Y"));
			id = rs.getLong(idx++);
			// wasNull is checked right after getLong because getLong returns 0 for SQL NULL; the
			// check is what tells a missing plant department apart from an id.
			if (rs.wasNull())
			{
				standardDelivery.setPlantDepartment(null);
			}
			else
			{
				standardDelivery.setPlantDepartment(new PlantDepartment(id));
			}
			standardDelivery.setCleanReturn(rs.getString(idx++).equals("Y"));
			standardDelivery.setTransportArticle(new TransportArticle(rs.getLong(idx++)));
			standardDelivery.setGeneratingZeroLines(rs.getString(idx++).equals("Y"));
			standardDelivery.setNumberOfTransportArticles(rs.getByte(idx++));
			standardDelivery.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
			standardDelivery.setLastPackingDate(rs.getDate(idx++));
			standardDelivery.setCorrectShortages(rs.getString(idx++).equals("Y"));
			standardDelivery.setCorrectOverDeliveries(rs.getString(idx++).equals("Y"));
			standardDelivery.setTruckLoadPosition(rs.getString(idx++));
			standardDelivery.setSystemUserID(rs.getLong(idx++));
			standardDelivery.setTimestamp(rs.getTimestamp(idx++));
			id = rs.getLong(idx++);
			if (rs.wasNull())
			{
				standardDelivery.setWeighingCategory(null);
			}
			else
			{
				standardDelivery.setWeighingCategory(new WeighingCategory(id));
			}
			standardDelivery.setAllowRecalcPlannedData(rs.getInt(idx++));
			// These two flags compare from the literal side with equalsIgnoreCase, so a NULL
			// column gives false and a lowercase y gives true.
			standardDelivery.setRecalculateMinStockQty("Y".equalsIgnoreCase(rs.getString(idx++)));
			standardDelivery.setRecalculateStdDeliveryQty("Y".equalsIgnoreCase(rs.getString(idx++)));
			standardDelivery.setConsumptionDays(rs.getInt(idx++));
			// NULL becomes the -999 sentinel, which create and store write back as NULL.
			int nr = rs.getInt(idx++);
			if(rs.wasNull())
			{
				standardDelivery.setCombinedTransportationNr(-999);
			}
			else
			{
				standardDelivery.setCombinedTransportationNr(nr);
			}
			standardDelivery.setLinenReduction(rs.getInt(idx++));
			standardDelivery.setMaxDaysBeforeToGenPackN(rs.getInt(idx++));
		}
		finally
		{
			// A failure while closing the result set is passed to the handler inside finally; the
			// statement is not closed here because it belongs to the caller.
			try
			{
				DbUtils.close(rs);
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}

	}

	/**
	 * Loads the details without a customer id; on non-BDE databases -1 then becomes the customer
	 * part of the delivery scheme cache key.
	 */
	@Override
	public void loadDetailsForConsumptionPoint(final PersistentObject aPO) throws ServerArchipelException {

		loadDetailsForConsumptionPoint(aPO, -1L);
	}


    /**
     * Builds a full view of one standard delivery from one joined row (distribution point,
     * department, customer, delivery point with address, cost center and group), then loads its
     * lines and the department's delivery days. On BDE databases each still-active line gets
     * prices, a route-filtered delivery scheme, its next delivery date and a visit count. On other
     * databases each line's delivery scheme is replaced by the customer's per-week scheme for
     * customerID.
     */
    @Override
    public void loadDetailsForConsumptionPoint(PersistentObject obj, long customerID) throws ServerArchipelException {
        StandardDelivery standardDelivery = (StandardDelivery) obj;
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;

        // Taken from the bean container before the query; only the BDE branch uses it, to compute
        // next delivery dates.
        DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

        try {
            // The inner joins to delivery point, address, department, customer and cost center
            // mean that a standard delivery lacking any of them yields no row and ends in
            // NO_DATA_FOUND. Only the department's plant department and the cost center group are
            // outer joins. The select order here is the read order below.
            sqlStatement = "select sd.deliversterile,\n" +
                    "       sd.plantdepartment_id,\n" +
                    "       sd.cleanreturn,\n" +
                    "       sd.transportarticle_id,\n" +
                    "       sd.generatezerolines,\n" +
                    "       sd.numberoftransportarticles,\n" +
                    "       sd.distributionpoint_id,\n" +
                    "       sd.lastpackingdate,\n" +
                    "       sd.correctshortages,\n" +
                    "       sd.correctoverdeliveries,\n" +
                    "       sd.truckloadposition,\n" +
                    "       sd.systemuser_id,\n" +
                    "       sd.timestamp,\n" +
                    "       sd.weighingcategory_id,\n" +
                    "       dist.distributionpointnumber,\n" +
                    "       dist.description,\n" +
                    "       dist.department_id,\n" +
                    "       dist.deliverypoint_id,\n" +
                    "       dist.active,\n" +
                    "       dep.departmentnumber,\n" +
                    "       dep.description,\n" +
                    "       dep.active,\n" +
                    "       dep.bulkdeliveriesdept,\n" +
                    "       dep.excludefrombulkdelivery,\n" +
                    "       dep.customer_id,\n" +
                    "       cu.customernumber,\n" +
					"       pldep.plantdepartment_id,\n" +
					"       pldep.code,\n" +
					"       pldep.description,\n" +
                    "       dp.code,\n" +
                    "       dp.description,\n" +
                    "       dp.active,\n" +
                    "       dp.deliveryaddress_id,\n" +
                    "       adr.street,\n" +
                    "       adr.zipcode,\n" +
                    "       adr.city, \n" +
                    "       sd.allowrecalcplanneddata, \n" +
                    "       sd.recalculateMinStockQty, \n" +
                    "       sd.recalculateStdDeliveryQty, \n" +
                    "       sd.consumptionDays, \n" +
                    "       sd.combinedtransportationnr," +
                    "       DIST.COSTCENTER_ID, \n" +
                    "       CC.CODE,\n" +
                    "       CC.DESCRIPTION,\n" +
                    "       CCG.COSTCENTERGROUP_ID,\n" +
                    "       CCG.CODE,\n" +
                    "       CCG.DESCRIPTION, " +
                    "sd.linenreduction, " +
                    "sd.maxdaysbeforetogenpackn " +
                    "  from STANDARDDELIVERY sd\n" +
                    "  join DISTRIBUTIONPOINT dist on sd.distributionpoint_id =\n" +
                    "                                 dist.distributionpoint_id\n" +
                    "  join DELIVERYPOINT dp on dist.deliverypoint_id = dp.deliverypoint_id\n" +
                    "  join ADDRESS adr on dp.deliveryaddress_id = adr.address_id\n" +
                    "  join DEPARTMENT dep on dist.department_id = dep.department_id\n" +
                    "  join CUSTOMER cu on dep.customer_id = cu.customer_id\n" +
					"  left outer join PLANTDEPARTMENT pldep on dep.plantdepartment_id =\n" +
					"                                           pldep.plantdepartment_id\n" +
                    "  join COSTCENTER CC on DIST.COSTCENTER_ID = CC.COSTCENTER_ID \n" +
                    "  left outer join COSTCENTERGROUP CCG on CCG.COSTCENTERGROUP_ID = CC.COSTCENTERGROUP_ID \n" +
                    " where standarddelivery_id = ?\n";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, standardDelivery.getID());
            rs = stmt.executeQuery();
            if (!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            // Unlike in loadInfo, the select list does not start with the id, so reading starts at
            // column 1.
            int idx = 1;
            standardDelivery.setDeliverSterile(rs.getString(idx++).equals("Y"));
            long id = rs.getLong(idx++);
            if (rs.wasNull()) {
                standardDelivery.setPlantDepartment(null);
            } else {
				PlantDepartment pd = new PlantDepartment(id);
				// The standard delivery's own plant department is loaded with genericLoad, while
				// the transport article below gets only genericLoadInfo.
				genericLoad(pd);
                standardDelivery.setPlantDepartment(pd);
            }
            standardDelivery.setCleanReturn(rs.getString(idx++).equals("Y"));
            standardDelivery.setTransportArticle(new TransportArticle(rs.getLong(idx++)));
            genericLoadInfo(standardDelivery.getTransportArticle());
            standardDelivery.setGeneratingZeroLines(rs.getString(idx++).equals("Y"));
            standardDelivery.setNumberOfTransportArticles(rs.getByte(idx++));
            standardDelivery.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
            standardDelivery.setLastPackingDate(rs.getDate(idx++));
            standardDelivery.setCorrectShortages(rs.getString(idx++).equals("Y"));
            standardDelivery.setCorrectOverDeliveries(rs.getString(idx++).equals("Y"));
            standardDelivery.setTruckLoadPosition(rs.getString(idx++));
            standardDelivery.setSystemUserID(rs.getLong(idx++));
            standardDelivery.setTimestamp(rs.getTimestamp(idx++));
            // The weighing category is loaded only when the column is not NULL; a NULL leaves the
            // field null.
            id = rs.getLong(idx++);
            if (rs.wasNull()) {
                standardDelivery.setWeighingCategory(null);
            } else {
                standardDelivery.setWeighingCategory(new WeighingCategory(id));
                genericLoadInfo(standardDelivery.getWeighingCategory());
            }
            // From here the columns fill nested objects that are created from ids in the same row:
            // the distribution point, its department and customer, the department's plant
            // department, and the delivery point and address.
            standardDelivery.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx++));
            standardDelivery.getDistributionPoint().setDescription(rs.getString(idx++));
            standardDelivery.getDistributionPoint().setDepartment(new Department(rs.getLong(idx++)));
            standardDelivery.getDistributionPoint().setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
            standardDelivery.getDistributionPoint().setActive("Y".equals(rs.getString(idx++)));
            standardDelivery.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
            standardDelivery.getDistributionPoint().getDepartment().setDescription(rs.getString(idx++));
            standardDelivery.getDistributionPoint().getDepartment().setActive("Y".equals(rs.getString(idx++)));
            standardDelivery.getDistributionPoint().getDepartment().setBulkDeliveries("Y".equals(rs.getString(idx++)));
            standardDelivery.getDistributionPoint().getDepartment().setExcludeFromBulkDelivery("Y".equals(rs.getString(idx++)));
            standardDelivery.getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(idx++)));
            standardDelivery.getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getLong(idx++));
			standardDelivery.getDistributionPoint().getDepartment().setPlantDepartment(new PlantDepartment(rs.getLong(idx++)));
			standardDelivery.getDistributionPoint().getDepartment().getPlantDepartment().setCode(rs.getString(idx++));
			standardDelivery.getDistributionPoint()
                    .getDepartment().getPlantDepartment().setDescription(rs.getString(idx++));
            standardDelivery.getDistributionPoint().getDeliveryPoint().setCode(rs.getString(idx++));
            standardDelivery.getDistributionPoint().getDeliveryPoint().setDescription(rs.getString(idx++));
            standardDelivery.getDistributionPoint().getDeliveryPoint().setActive("Y".equals(rs.getString(idx++)));
            standardDelivery.getDistributionPoint().getDeliveryPoint().setDeliveryAddress(new Address(rs.getLong(idx++)));
            standardDelivery.getDistributionPoint().getDeliveryPoint().getDeliveryAddress().setStreet(rs.getString(idx++));
            standardDelivery.getDistributionPoint().getDeliveryPoint().getDeliveryAddress().setZipCodeNotNull(rs.getString(idx++));
            standardDelivery.getDistributionPoint().getDeliveryPoint().getDeliveryAddress().setCity(rs.getString(idx++));
            standardDelivery.setAllowRecalcPlannedData(rs.getInt(idx++));
            standardDelivery.setRecalculateMinStockQty("Y".equals(rs.getString(idx++)));
            standardDelivery.setRecalculateStdDeliveryQty("Y".equals(rs.getString(idx++)));
            standardDelivery.setConsumptionDays(rs.getInt(idx++));
            int nr = rs.getInt(idx++);
            if (rs.wasNull())
                standardDelivery.setCombinedTransportationNr(-999);
            else standardDelivery.setCombinedTransportationNr(nr);
            // The distribution point's cost center is present on every row here, because the join
            // to COSTCENTER is an inner join.
            standardDelivery.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
            standardDelivery.getDistributionPoint().getCostCenter().setCode(rs.getString(idx++));
            standardDelivery.getDistributionPoint().getCostCenter().setDescription(rs.getString(idx++));
            // The group id decides whether its code and description are read. On NULL the index
            // still moves past those two columns, so linenreduction and maxdaysbeforetogenpackn
            // are read from the right positions.
            long costCenterGroupId = rs.getLong(idx++);
            if (rs.wasNull()) {
                standardDelivery.getDistributionPoint().getCostCenter().setCostCenterGroup(null);
                // skip the cost center group code and description columns
                idx++;
                idx++;
            } else {
                standardDelivery.getDistributionPoint().getCostCenter().setCostCenterGroup(new CostCenterGroup(costCenterGroupId));
                standardDelivery.getDistributionPoint().getCostCenter().getCostCenterGroup().setCode(rs.getString(idx++));
                standardDelivery.getDistributionPoint().getCostCenter().getCostCenterGroup().setDescription(rs.getString(idx++));
            }

            standardDelivery.setLinenReduction(rs.getInt(idx++));
            standardDelivery.setMaxDaysBeforeToGenPackN(rs.getInt(idx++));

            // Lines are loaded with loadAditional set, through the line delegate, and attached as
            // the object's full line list.
            DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
            sdlLoadDTO.setId(standardDelivery.getID());
            sdlLoadDTO.setLoadAditional(true);
            standardDelivery.setAllStandardDeliveryHistories(pdStandardDeliveryHistory.loadAll(sdlLoadDTO));
            // Delivery days are fetched for the department id that was read from the joined row.
            standardDelivery.getDistributionPoint().getDepartment().setAllDeliveryDays(pdDepartment.loadDeliveryDays(standardDelivery.getDistributionPoint().getDepartment().getID()));

            if (ServerMgr.getInstance().getDatabaseCode().equals("SHL") && standardDelivery.getWeighingCategory() != null) {
                genericLoadInfo(standardDelivery.getWeighingCategory());
            }
            // Today's date is taken once; calculateVisitScheme takes its year from the
            // first-of-year date computed from it.
            Date currentDate = new Date(System.currentTimeMillis());
            int year = ABSUtil.getYearNumber(currentDate);
            Date firstJanuary = ABSUtil.getDateFromYearMonthDay(year, 0, 1);

            // None of the line enrichment runs when the line list is null or empty.
            if (standardDelivery.getAllStandardDeliveryHistories() != null && standardDelivery.getAllStandardDeliveryHistories().size() > 0) {
                StandardDeliveryLine sdl = null;
                // prevPLPC_ID and plpc carry the product list entry of the previous line, so
                // consecutive lines that share an entry can reuse it instead of loading it again.
                long prevPLPC_ID = -1;
                ProductListPerCustomer plpc = null;
				// delivery schemes already loaded, keyed by customer id and delivery scheme id
				Map<Pair<Long,Long>,CustomerDeliverySchemePerWeek> cdswCache = new HashMap<>();
				Iterator it = standardDelivery.getAllStandardDeliveryHistories().iterator();
				while(it.hasNext())
                {
                    sdl = (StandardDeliveryLine) it.next();
                    // The database code is read per line. On BDE only lines with a product list
                    // entry id above 0 whose inactive date is today or later are enriched; the
                    // rest stay as loaded.
                    if (ServerMgr.getInstance().getDatabaseCode().equals("BDE")) {
                        if (sdl.getProductListPerCustomerID() > 0 && ABSUtil.compareSQLDates(sdl.getDateInactive(), currentDate) >= 0) {
                            if (prevPLPC_ID != -1 && prevPLPC_ID == sdl.getProductListPerCustomerID()) {
                                // A shared entry is reused as it is unless isRentPriceFrequency is
                                // set. In that case it is reloaded, because
                                // fillProductListPerCustomerBDE fetches prices with the frequency
                                // of the current line's delivery scheme, which can differ between
                                // lines.
                                if (plpc.isRentPriceFrequency()) {
                                    plpc = fillProductListPerCustomerBDE(sdl, currentDate);
                                    sdl.setProductListPerCustomer(plpc);
                                } else {
                                    sdl.setProductListPerCustomer(plpc);
                                }
                            } else {
                                // A new entry id, or the first line, loads the entry and records
                                // its id. Example: entry ids 7, 7, 9 on a non-rent-price-frequency
                                // entry cause two loads, one for the first 7 and one for 9.
                                plpc = fillProductListPerCustomerBDE(sdl, currentDate);
                                sdl.setProductListPerCustomer(plpc);
                                prevPLPC_ID = sdl.getProductListPerCustomerID();
                            }
                            // Must follow setProductListPerCustomer, since
                            // fillCustomerDeliverySchemePerWeekBDE reads the customer from the
                            // line's product list entry. It replaces the scheme with the
                            // customer's per-week scheme, with routes pruned to this delivery
                            // point.
                            if (sdl.getDeliveryScheme() != null) {
                                sdl.setDeliveryScheme(fillCustomerDeliverySchemePerWeekBDE(sdl, standardDelivery.getDistributionPoint().getDeliveryPoint().getID()));
                            }

                            if (sdl.getDeliveryScheme() != null) {
                                // The next delivery date is searched from today or from the line's
                                // start date, whichever is later; for a line that starts in the
                                // future the search begins on its start date.
                                Date dateCons = currentDate.after(sdl.getDateActive()) ? currentDate : sdl.getDateActive();
                                sdl.setNextDeliveryDate(deliverySchemeProcedures.getNextDeliveryDate(dateCons, sdl.getDeliveryScheme(), sdl, true, plpc.getCustomer().getID(), true, true));
                            }
                            // The visit count is computed for the year of firstJanuary, and the
                            // same count is stored as the total.
                            sdl.setNoShifts(calculateVisitScheme(sdl, standardDelivery.getDistributionPoint(), firstJanuary));
                            sdl.setTotalNoShifts(sdl.getNoShifts());
                        }
                    } else {
						// Non-BDE databases only swap each line's delivery scheme for the
						// customer's per-week scheme; lines without a scheme are left alone.
						if (sdl.getDeliveryScheme() != null) {
							// Lines that share a scheme id reuse the per-week scheme fetched for
							// the first of them; with the default customerID of -1 the key is (-1,
							// scheme id).
							Pair<Long,Long> cdswCacheKey = new Pair<>(customerID,sdl.getDeliveryScheme().getID());
							if(cdswCache.containsKey(cdswCacheKey)) {
								sdl.setDeliveryScheme(cdswCache.get(cdswCacheKey));
								// On a cache hit the continue skips only the lookup below, since
								// nothing else follows in the loop body.
								continue;
							}
							CustomerDeliverySchemePerWeek cdswCacheValue = pdCustomerDeliveryScheme.getCustomerDeliverySchemePerWeek(customerID, sdl.getDeliveryScheme().getID(), true);
							cdswCache.put(cdswCacheKey,cdswCacheValue);
							sdl.setDeliveryScheme(cdswCacheValue);
						}
                    }
                }
            }

        } catch (ServerArchipelException | SQLException e) {
            // SQL and server errors, including NO_DATA_FOUND, go to the handler; if it returns,
            // the object stays as far as it was filled and the statement is still closed in
            // finally.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Two-part value key for the delivery scheme cache; equality and hash cover both parts, and
     * null parts are allowed.
     */
    private class Pair<L, R>{
		private final L left;
		private final R right;

		Pair(L left, R right) {
			this.left = left;
			this.right = right;
		}

		L getLeft() { return left; }
		R getRight() { return right; }

		@Override @SuppressWarnings("unused")
		public int hashCode() { return (left==null ? 0 : left.hashCode()) ^ (right==null ? 0 : right.hashCode()); }

		@Override @SuppressWarnings("unused")
		public boolean equals(Object o) {
			// Any Pair matches regardless of its type arguments; the parts are compared with
			// Objects.equals, so two null parts count as equal.
			if (!(o instanceof Pair)) return false;
			Pair<?, ?> p = (Pair<?, ?>) o;
			return Objects.equals(p.getLeft(), left) && Objects.equals(p.getRight(), right);
		}
	}

	/**
	 * Loads related info for a standard delivery that already holds ids for its transport article,
	 * distribution point and possibly its plant department, then loads its lines; SHL and BDE
	 * databases get extra enrichment.
	 */
	@Override
    public void loadDetails(StandardDelivery standardDelivery) throws ServerArchipelException {
        if (standardDelivery.getPlantDepartment() != null)
            genericLoadInfo(standardDelivery.getPlantDepartment());
        genericLoadInfo(standardDelivery.getTransportArticle());
        // The department is taken from the distribution point after that point's info is loaded,
        // so genericLoadInfo of the distribution point must set it; the department then receives
        // both its info and its details.
        genericLoadInfo(standardDelivery.getDistributionPoint());
        genericLoadInfo(standardDelivery.getDistributionPoint().getDepartment());
        genericLoadDetails(standardDelivery.getDistributionPoint().getDepartment());

        // Line load parameters: not a single line, no date filter, no web user language (-1), with
        // additional data.
        DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
        sdlLoadDTO.setId(standardDelivery.getID());
        sdlLoadDTO.setLine(false);
        sdlLoadDTO.setDate(null);
        sdlLoadDTO.setWebUserLanguageID(-1);
        sdlLoadDTO.setLoadAditional(true);
        standardDelivery.setAllStandardDeliveryHistories(pdStandardDeliveryHistory.loadAll(sdlLoadDTO));

        // Fetched up front but used only in the BDE branch.
        DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

        if (ServerMgr.getInstance().getDatabaseCode().equals("SHL") && standardDelivery.getWeighingCategory() != null) {
            genericLoadInfo(standardDelivery.getWeighingCategory());
        }
        // The BDE branch repeats the per-line enrichment of loadDetailsForConsumptionPoint, after
        // fully loading the delivery point whose id the route pruning compares against.
        if (ServerMgr.getInstance().getDatabaseCode().equals("BDE")) {

            Date currentDate = new Date(System.currentTimeMillis());
            // Relies on the distribution point carrying a delivery point after the genericLoadInfo
            // above; genericLoad then loads that delivery point completely.
            genericLoad(standardDelivery.getDistributionPoint().getDeliveryPoint());
            int year = ABSUtil.getYearNumber(currentDate);
            Date firstJanuary = ABSUtil.getDateFromYearMonthDay(year, 0, 1);
            if (standardDelivery.getAllStandardDeliveryHistories() != null && standardDelivery.getAllStandardDeliveryHistories().size() > 0) {
                Iterator it = standardDelivery.getAllStandardDeliveryHistories().iterator();
                StandardDeliveryLine sdl = null;
                // Same reuse of the previous entry as in loadDetailsForConsumptionPoint:
                // consecutive lines with the same product list entry id share one loaded entry
                // unless it is rent-price-frequency.
                long prevPLPC_ID = -1;
                ProductListPerCustomer plpc = null;
                while (it.hasNext()) {
                    sdl = (StandardDeliveryLine) it.next();

                    if (sdl.getProductListPerCustomerID() > 0 && ABSUtil.compareSQLDates(sdl.getDateInactive(), currentDate) >= 0) {
                        if (prevPLPC_ID != -1 && prevPLPC_ID == sdl.getProductListPerCustomerID()) {
                            if (plpc.isRentPriceFrequency()) {
                                plpc = fillProductListPerCustomerBDE(sdl, currentDate);
                                sdl.setProductListPerCustomer(plpc);
                            } else {
                                sdl.setProductListPerCustomer(plpc);
                            }
                        } else {
                            plpc = fillProductListPerCustomerBDE(sdl, currentDate);
                            sdl.setProductListPerCustomer(plpc);
                            prevPLPC_ID = sdl.getProductListPerCustomerID();
                        }
                        // Needs the line's product list entry, set just above, for the customer
                        // id.
                        if (sdl.getDeliveryScheme() != null) {
                            sdl.setDeliveryScheme(fillCustomerDeliverySchemePerWeekBDE(sdl, standardDelivery.getDistributionPoint().getDeliveryPoint().getID()));
                        }

                        if (sdl.getDeliveryScheme() != null) {
                            // The search starts at the later of today and the line's start date.
                            Date dateCons = currentDate.after(sdl.getDateActive()) ? currentDate : sdl.getDateActive();
                            sdl.setNextDeliveryDate(deliverySchemeProcedures.getNextDeliveryDate(dateCons, sdl.getDeliveryScheme(), sdl, true, plpc.getCustomer().getID(), true, true));
                        }
                        // Visit count for the year of firstJanuary, copied into the total.
                        sdl.setNoShifts(calculateVisitScheme(sdl, standardDelivery.getDistributionPoint(), firstJanuary));
                        sdl.setTotalNoShifts(sdl.getNoShifts());
                    }
                }
            }
        }
    }

    /**
     * Loads the product list per customer of the line with its prices for the given date
     * and the frequency of the line's delivery scheme (used for BDE).
     */
    private ProductListPerCustomer fillProductListPerCustomerBDE(StandardDeliveryLine sdl, Date currentDate) throws ServerArchipelException {
        // Starts from a bare entry with the line's id, loads its info, then uses the priced entry
        // that getAllPricesForPlpc returns; a line without a delivery scheme passes frequency -1.
        ProductListPerCustomer plpc = new ProductListPerCustomer(sdl.getProductListPerCustomerID());
        genericLoadInfo(plpc);
        plpc = pdProductListPerCustomer.getAllPricesForPlpc(plpc, currentDate, sdl.getDeliveryScheme() == null ? -1 : sdl.getDeliveryScheme().getFrequency());
        return plpc;
    }

    /**
     * Gets the customer's per-week scheme for the line's scheme id and prunes its routes to those
     * that serve delivPointID and have a standard delivery for this line on their driving day. The
     * line's product list entry and its scheme must both be set, as both are dereferenced.
     */
    private CustomerDeliverySchemePerWeek fillCustomerDeliverySchemePerWeekBDE(StandardDeliveryLine sdl, long delPointID) throws ServerArchipelException {

        CustomerDeliverySchemePerWeek cdspw = pdCustomerDeliveryScheme
                .getCustomerDeliverySchemePerWeek(
                        sdl.getProductListPerCustomer().getCustomer().getID(),
                        sdl.getDeliveryScheme().getID());


        // Pruning uses the iterator's remove, so the route list of the returned scheme object
        // changes in place.
        if (cdspw.getAllRoutes() != null && cdspw.getAllRoutes().size() > 0) {
            Iterator itr = cdspw.getAllRoutes().iterator();
            RouteStop rs = null;
            while (itr.hasNext()) {
                rs = (RouteStop) itr.next();
                // A route stop at another delivery point is dropped; a stop with no delivery
                // point, or at this one, is kept only if the line has a standard delivery on the
                // route's driving day.
                if (rs.getDeliveryPoint() != null && rs.getDeliveryPoint().getID() != delPointID)
                    itr.remove();
                else {
                    if (!pdStandardDeliveryHistory.existsStandardDeliveryForStandardDeliveryLine(rs.getRoute().getDrivingDay().getID(), sdl.getID())) itr.remove();
                }
            }
        }

        return cdspw;
    }


  /**
   * Counts the days in one year on which the line is planned to be visited. A grid of weeks 1 to
   * 54 by weekdays 1 to 7 starts at 0. For each day with a non-negative amount and each delivery
   * week inside the line's season, the cell is set to 1 unless the line has a week stop on that
   * date. The result is the number of cells at 1, leaving out week 54 and, in years with fewer
   * than 53 weeks, week 53. currentDate only supplies the year; the callers pass the first of
   * January.
   */
  private int calculateVisitScheme(StandardDeliveryLine stdl,DistributionPoint dip, Date currentDate)  throws ServerArchipelException
  {
    HashMap hm = new HashMap();
    for (int j=1; j<=54;j++)
    {
      ArrayList days = new ArrayList();
      for (int i=1;i<=7;i++)
      {
        days.add(0);
      }
      hm.put(j,days);
    }
    // A missing distribution point, department or customer, or a missing delivery scheme below,
    // gives a count of 0.
    if (dip == null || dip.getDepartment() == null || dip.getDepartment().getCustomer() == null)
      return 0;
    int year = ABSUtil.getYearNumber(currentDate);
    DeliveryScheme ds = stdl.getDeliveryScheme();
    if (ds == null)
      return 0;
    ArrayList deliveryweeks = null;
    Season season = stdl.getSeason();
    // Delivery weeks come from the scheme's frequency and offset week for this year. Week 54 is
    // added when the last delivery week plus the frequency equals the week count plus 1 and day 1
    // of week 1 of next year has month number 12: with 52 weeks, frequency 2 and last delivery
    // week 51, 51 + 2 = 53 = 52 + 1 qualifies.
    deliveryweeks = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(AppServer.getInstance(),year,ds.getFrequency(),ds.getOffsetWeek());
    // week 54 stands for week 1 of the following year
    if (((Integer)deliveryweeks.get(deliveryweeks.size()-1)).intValue()+ds.getFrequency()==ABSUtil.getWeeksInYear(year)+1 &&
       ABSUtil.getMonthNumber(ABSUtil.getDateFromYearWeekDay(year+1,1,1))==12)
      deliveryweeks.add(54);
    if (deliveryweeks != null && stdl.getAllAmounts() != null)
    {
      Iterator it2 = stdl.getAllAmounts().iterator();
      while (it2.hasNext())
      {
        AmountPerDay apd = (AmountPerDay)it2.next();
        // Only negative amounts are skipped; an amount of zero still marks its day as a visit.
        if (apd.getAmount() < 0)
          continue;
        // The weekday number 1 to 7 indexes the inner list as day - 1.
        int day = apd.getDayNumber();
        Iterator it3 = deliveryweeks.iterator();

        while (it3.hasNext())
        {
          int week = ((Integer)it3.next()).intValue();
          // With a season, weeks outside it are not marked; without one, each delivery week
          // counts.
          if (season!=null && !season.containsWeek(week))
            continue;
          // The date is built from a current-time calendar by setting weekday, week and year, with
          // week 54 mapped to week 1 of the following year; hasWeekStop is asked about this date.
          Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_WEEK,ABSUtil.fromABSToJavaDayOfWeek(day));
          if (week==54)
          {
            cal.set(Calendar.WEEK_OF_YEAR,1);
            cal.set(Calendar.YEAR,year+1);
          }
          else
          {
            cal.set(Calendar.WEEK_OF_YEAR,week);
            cal.set(Calendar.YEAR,year);
          }
          Date date = new Date(cal.getTime().getTime());
          // A week stop on that date leaves the cell unchanged.
          boolean check = ! stdl.hasWeekStop(date);
          if (check)
          {
            if (((Integer)(((ArrayList)hm.get(week)).get(day-1))).intValue() == 3)
            {
              ArrayList days = (ArrayList)hm.get(week);
              days.remove(day-1);
              days.add(day-1,2);
              hm.put(week,days);
            }
            // Setting a 0 cell to 1 makes repeated marks harmless: two amounts on the same weekday
            // in the same week still count once.
            if (((Integer)(((ArrayList)hm.get(week)).get(day-1))).intValue() == 0)
            {
              ArrayList days = (ArrayList)hm.get(week);
              days.remove(day-1);
              days.add(day-1,1);
              hm.put(week,days);
            }
          }
        }
      }
    }
    // Counting pass over the grid. For example, amounts on two weekdays over delivery weeks 2, 4
    // and 6, with no season and no stops, give 2 × 3 = 6.
    int counter = 0;
    int weeks = ABSUtil.getWeeksInYear(year);
    for (int i=1; i<=54;i++)
    {
      for (int j=1;j<=7;j++)
      {
        // Week 53 exists only in long years, so its cells are skipped when the year has fewer than
        // 53 weeks.
        if (i==53 && weeks < 53)
            continue;
      Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK,ABSUtil.fromABSToJavaDayOfWeek(j));
        if (i==54)
        {
          cal.set(Calendar.WEEK_OF_YEAR,1);
          cal.set(Calendar.YEAR,year+1);
        }
        else
        {
          cal.set(Calendar.WEEK_OF_YEAR,i);
          cal.set(Calendar.YEAR,year);
        }
        switch ( ((Integer)((ArrayList)hm.get(i)).get(j-1)).intValue())
        {
          case 1:
          {
            // Week 54 marks belong to next year and are not counted, although they are set above.
            if (i==54)
              break;
            counter++;
          }
          break;
          default:
          break;
        }
      }
    }
    return counter;
  }

  /**
   * Enriches one line on BDE databases in the way the detail loaders do, for a line whose standard
   * delivery chain is already present. On other databases, or when the standard delivery,
   * distribution point, department, customer or delivery point is missing, the line comes back
   * unchanged.
   */
  @Override
  public StandardDeliveryLine loadInfoBDE(StandardDeliveryLine sdl) throws ServerArchipelException
  {
  String code = ServerMgr.getInstance().getDatabaseCode();
    if (code.equals("BDE"))
    {
      if (sdl.getStandardDelivery()==null ||
          sdl.getStandardDelivery().getDistributionPoint()==null ||
        sdl.getStandardDelivery().getDistributionPoint().getDepartment()==null ||
        sdl.getStandardDelivery().getDistributionPoint().getDepartment().getCustomer()==null ||
        sdl.getStandardDelivery().getDistributionPoint().getDeliveryPoint()==null)
      return sdl;
      Date currentDate = new Date(System.currentTimeMillis());
      int year = ABSUtil.getYearNumber(currentDate);
      Date firstJanuary = ABSUtil.getDateFromYearMonthDay(year,0,1);
    ProductListPerCustomer plpc = null;
    // Lines without a product list entry, or already inactive before today, are returned as they
    // came.
    if (sdl.getProductListPerCustomerID()>0)
    {
      if (ABSUtil.compareSQLDates(sdl.getDateInactive(),currentDate)>=0)
      {
        plpc = fillProductListPerCustomerBDE(sdl,currentDate);
        sdl.setProductListPerCustomer(plpc);
        // The product list entry is set first because the scheme fill reads the customer from it.
        if (sdl.getDeliveryScheme() != null)
          sdl.setDeliveryScheme(fillCustomerDeliverySchemePerWeekBDE(sdl,sdl.getStandardDelivery().getDistributionPoint().getDeliveryPoint().getID()));
        // The search starts from today with the six-argument getNextDeliveryDate, and it runs
        // whether or not the line has a delivery scheme.
        sdl.setNextDeliveryDate(Main.getBean(DeliverySchemeProcedures.class).getNextDeliveryDate(currentDate,sdl.getDeliveryScheme(),sdl,true,plpc.getCustomer().getID(),true));
        sdl.setNoShifts(calculateVisitScheme(sdl,sdl.getStandardDelivery().getDistributionPoint(),firstJanuary));
        sdl.setTotalNoShifts(sdl.getNoShifts());
      }
    }
    }
    return sdl;
  }

  /**
   * Lists the standard deliveries that match a selection criteria object. For each row, extra
   * lookups load info for the transport article, distribution point, department and, if set, plant
   * department.
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList resultArrayList = null;
    String sqlStatement = null;
    try
    {
      // Plant department and weighing category are outer joins, so deliveries without them still
      // appear; distribution point and transport article are inner joins through the WHERE clause,
      // to which the criteria text is appended with AND.
      sqlStatement = "SELECT STANDARDDELIVERY.STANDARDDELIVERY_ID, " +
        "STANDARDDELIVERY.SEQUENCENUMBER, " +
        "STANDARDDELIVERY.PLANTDEPARTMENT_ID, " +
        "STANDARDDELIVERY.TRANSPORTARTICLE_ID, " +
        "STANDARDDELIVERY.DISTRIBUTIONPOINT_ID, " +
        "STANDARDDELIVERY.DELIVERSTERILE, " +
        "STANDARDDELIVERY.CLEANRETURN, " +
        "STANDARDDELIVERY.GENERATEZEROLINES, " +
        "STANDARDDELIVERY.NUMBEROFTRANSPORTARTICLES, " +
        "STANDARDDELIVERY.LASTPACKINGDATE, " +
        "STANDARDDELIVERY.CORRECTSHORTAGES, " +
        "STANDARDDELIVERY.CORRECTOVERDELIVERIES, " +
        "STANDARDDELIVERY.TRUCKLOADPOSITION, " +
        "STANDARDDELIVERY.SYSTEMUSER_ID, " +
        "STANDARDDELIVERY.TIMESTAMP, " +
        "WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID, " +
        "WEIGHINGCATEGORY.CODE " +
        "FROM STANDARDDELIVERY " +
        "left outer join " +
        " PLANTDEPARTMENT " +
        "on STANDARDDELIVERY.PLANTDEPARTMENT_ID = PLANTDEPARTMENT.PLANTDEPARTMENT_ID " +
        "\t  left outer join " +
        " WEIGHINGCATEGORY " +
        "on STANDARDDELIVERY.WEIGHINGCATEGORY_ID = WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID " +
        ", DISTRIBUTIONPOINT, " +
        "TRANSPORTARTICLE " +
        "WHERE STANDARDDELIVERY.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID " +
        "AND  STANDARDDELIVERY.TRANSPORTARTICLE_ID = TRANSPORTARTICLE.TRANSPORTARTICLE_ID";

      // getSQLWhere returns null when the criteria add nothing; in that case no variables are
      // bound either, which keeps placeholders and binds in step.
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

      stmt = con.prepareStatement(sqlStatement);

      if (sqlWhere != null)
        doBindVariables(stmt,sc);

      rs = stmt.executeQuery();
      // getFetchSize serves only as the list's initial capacity, not as the row count.
      resultArrayList = new ArrayList(rs.getFetchSize());

      while (rs.next())
      {
        StandardDelivery sd = new StandardDelivery(rs.getLong(1));

        sd.setSequenceNumber(rs.getByte(2));
        long id = rs.getLong(3);
        if ( rs.wasNull() )
          sd.setPlantDepartment(null);
        else
          sd.setPlantDepartment(new PlantDepartment(id));
        sd.setTransportArticle(new TransportArticle(rs.getLong(4)));
        sd.setDistributionPoint(new DistributionPoint(rs.getLong(5)));
        sd.setDeliverSterile(rs.getString(6).equals("Y"));
        sd.setCleanReturn(rs.getString(7).equals("Y"));
        sd.setGeneratingZeroLines(rs.getString(8).equals("Y"));
        sd.setNumberOfTransportArticles(rs.getByte(9));
        sd.setLastPackingDate(rs.getDate(10));
        sd.setCorrectShortages(rs.getString(11).equals("Y"));
        sd.setCorrectOverDeliveries(rs.getString(12).equals("Y"));
        sd.setTruckLoadPosition(rs.getString(13));
        sd.setSystemUserID(rs.getLong(14));
        sd.setTimestamp(rs.getTimestamp(15));
        // Weighing category id and code come from the outer join; a NULL id means none, and the
        // code is read only for a non-null id.
        long id1 = rs.getLong(16);
        if (rs.wasNull())
          sd.setWeighingCategory(null);
        else
        {
          sd.setWeighingCategory(new WeighingCategory(id1));
          sd.getWeighingCategory().setCode(rs.getString(17));
        }

        // load info for plant department, transport article, distribution point
        //                  and department
        if (sd.getPlantDepartment() != null)
          genericLoadInfo(sd.getPlantDepartment());
        // These lookups run for each row, so the method costs several queries per standard
        // delivery.
        genericLoadInfo(sd.getTransportArticle());

        genericLoadInfo(sd.getDistributionPoint());
        // The department comes from the distribution point's loaded info, so that info must be
        // loaded before this call.
        genericLoadInfo(sd.getDistributionPoint().getDepartment());

        resultArrayList.add(sd);
      }
    }
    catch (SQLException e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(rs,stmt);
    }

    return resultArrayList;
  }

  /**
   * Defaults: no separate active-department filter and no web user restriction (-1).
   */
  @Override
  public List<StandardDelivery> getCollection(long customerID,boolean onlyActive) throws ServerArchipelException
  {
    return getCollection(customerID,onlyActive,false,-1);
  }

  /**
   * Same as above, with the activeDeps filter and no web user.
   */
  public List<StandardDelivery> getCollection(long customerID,boolean onlyActive, boolean activeDeps) throws ServerArchipelException
  {
    return getCollection(customerID,onlyActive,activeDeps,-1);
  }

  /**
   * fromWeb -1 matches none of the web filters 1, 2 or 3.
   */
  @Override
  public List<StandardDelivery> getCollection(long customerID, boolean onlyActive, boolean activeDeps, long webUserID) throws ServerArchipelException
  {
    return getCollection(customerID, onlyActive, activeDeps, webUserID,-1);
  }

  /**
   * No selection criteria; the full method skips criteria handling when sc is null.
   */
  @Override
  public List<StandardDelivery> getCollection(long customerID, boolean onlyActive, boolean activeDeps, long webUserID,int fromWeb) throws ServerArchipelException 
  {
    return getCollection(customerID, onlyActive, activeDeps, webUserID,fromWeb,null);
  }


    /**
     * Lists the standard deliveries of one customer from one joined query, ordered by department
     * number and distribution point number. Each row carries its distribution point, department,
     * cost center and group, plant department, weighing category and transport article
     * description. onlyActive, activeDeps, a webUserID above 0, fromWeb 1, 2 or 3 and the optional
     * criteria each add filters.
     */
    @Override
    public List<StandardDelivery> getCollection(long customerID,
                                                boolean onlyActive,
                                                boolean activeDeps,
                                                long webUserID,
                                                int fromWeb,
                                                SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<StandardDelivery> resultArrayList = null;
        String sqlStatement = null;
        try {
            // The description subselect from getCFsDescriptionSubSelect sits in the select list
            // before any WHERE placeholder, and the binds below give it placeholder 1, the current
            // language; the customer is placeholder 2. The cost center join is inner, so
            // distribution points without a cost center are left out.
            sqlStatement =
                    "SELECT STANDARDDELIVERY.STANDARDDELIVERY_ID, STANDARDDELIVERY.SEQUENCENUMBER, " +
                            "STANDARDDELIVERY.DELIVERSTERILE, STANDARDDELIVERY.CLEANRETURN, " +
                            "STANDARDDELIVERY.GENERATEZEROLINES, STANDARDDELIVERY.NUMBEROFTRANSPORTARTICLES, " +
                            "STANDARDDELIVERY.LASTPACKINGDATE, STANDARDDELIVERY.CORRECTSHORTAGES, " +
                            "STANDARDDELIVERY.CORRECTOVERDELIVERIES, STANDARDDELIVERY.TRUCKLOADPOSITION, " +
                            "STANDARDDELIVERY.SYSTEMUSER_ID, STANDARDDELIVERY.TIMESTAMP, " +
                            "STANDARDDELIVERY.PLANTDEPARTMENT_ID, PLANTDEPARTMENT.CODE, PLANTDEPARTMENT.DESCRIPTION, " +
                            "STANDARDDELIVERY.TRANSPORTARTICLE_ID, TRANSPORTARTICLE.CODE, " +
                            getCFsDescriptionSubSelect("STANDARDDELIVERY.TRANSPORTARTICLE_ID", "TRANSPORTARTICLE") + ", " +
                            "STANDARDDELIVERY.DISTRIBUTIONPOINT_ID, DISTRIBUTIONPOINT.DISTRIBUTIONPOINTNUMBER, DISTRIBUTIONPOINT.DESCRIPTION," +
                            "DISTRIBUTIONPOINT.DEPARTMENT_ID , " +
                            "WEIGHINGCATEGORY.WEIGHINGCATEGORY_id, WEIGHINGCATEGORY.CODE, " +
                            "DISTRIBUTIONPOINT.ACTIVE, " +
                            "DEPARTMENT.DEPARTMENTNUMBER, DEPARTMENT.DESCRIPTION, " +
                            "DEPARTMENT.COSTCENTER_ID, DEPARTMENT.CONTACTPERSON_ID, " +
                            "DEPARTMENT.OCCUPANCY," +
                            "DEPARTMENT.STANDARDPACKAMOUNT, " +
                            "DEPARTMENT.ACTIVE, DEPARTMENT.DELNOTETOEMAIL, " +
                            "DEPARTMENT.LEGACYDEPARTMENTCODE, DEPARTMENT.BULKDELIVERIESDEPT, " +
                            "DEPARTMENT.EXCLUDEFROMBULKDELIVERY, DEPARTMENT.PLANTDEPARTMENT_ID, " +
                            "DEPARTMENT.SORTADDRESS, DEPARTMENT.EXPORTDATE, " +
                            "STANDARDDELIVERY.ALLOWRECALCPLANNEDDATA, STANDARDDELIVERY.COMBINEDTRANSPORTATIONNR, " +
                            "DISTRIBUTIONPOINT.COSTCENTER_ID," +
                            "COSTCENTER.CODE, \n" +
                            "COSTCENTER.DESCRIPTION, \n" +
                            "COSTCENTER.BUDGETRELEVANT, \n" +
                            "COSTCENTERGROUP.COSTCENTERGROUP_ID, \n" +
                            "COSTCENTERGROUP.CODE, \n" +
                            "COSTCENTERGROUP.DESCRIPTION " +
                            "FROM STANDARDDELIVERY left outer join PLANTDEPARTMENT on STANDARDDELIVERY.PLANTDEPARTMENT_ID = PLANTDEPARTMENT.PLANTDEPARTMENT_ID " +
                            "    left outer join  WEIGHINGCATEGORY on " +
                            "STANDARDDELIVERY.WEIGHINGCATEGORY_ID = WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID , DISTRIBUTIONPOINT, DEPARTMENT, TRANSPORTARTICLE  " +
                            "     , COSTCENTER \n" +
                            "    left outer join COSTCENTERGROUP ON COSTCENTERGROUP.COSTCENTERGROUP_ID = COSTCENTER.COSTCENTERGROUP_ID " +
                            "WHERE STANDARDDELIVERY.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID " +
                            "AND STANDARDDELIVERY.TRANSPORTARTICLE_ID = TRANSPORTARTICLE.TRANSPORTARTICLE_ID " +
                            "AND DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID " +
                            "AND DISTRIBUTIONPOINT.COSTCENTER_ID = COSTCENTER.COSTCENTER_ID " +
                            "AND DEPARTMENT.CUSTOMER_ID = ? ";

            // onlyActive and activeDeps both add DEPARTMENT.ACTIVE = 'Y'; passing both only
            // repeats that condition.
            if (onlyActive) {
                sqlStatement = sqlStatement.concat(
                        "AND DISTRIBUTIONPOINT.ACTIVE = 'Y' AND DEPARTMENT.ACTIVE = 'Y' ");
            }
            if (activeDeps) {
                sqlStatement = sqlStatement.concat(" AND DEPARTMENT.ACTIVE = 'Y' ");
            }

            // Keeps departments that the web user has linked through a WEBUSERCUSTOMER row for
            // this department's customer; it adds one placeholder, bound as number 3.
            if (webUserID > 0) {
                sqlStatement = sqlStatement
                        + " and exists (select 1 from WEBUSERDEPARTMENT WDEP, WEBUSERCUSTOMER WCUST "
                        + "where WDEP.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID and WCUST.WEBUSER_ID = ? "
                        + "and WCUST.CUSTOMER_ID = DEPARTMENT.CUSTOMER_ID "
                        + "and WDEP.WEBUSERCUSTOMER_ID = WCUST.WEBUSERCUSTOMER_ID) ";
            }

            // fromWeb 1 keeps deliveries that have a line active on the database date (SYSDATE)
            // with delivery amounts and an active product.
            if (fromWeb == 1) {
                sqlStatement = sqlStatement +
                        "\n   AND EXISTS (SELECT 1 FROM STANDARDDELIVERYLINE SDL, STANDARDDELIVERYAMOUNT SDA, PRODUCTLISTPERDISTRIBPOINT PLPD, PRODUCT P \n" +
                        "\t\t\t       WHERE SDL.STANDARDDELIVERY_ID = STANDARDDELIVERY.STANDARDDELIVERY_ID\n" +
                        "\t\t\t       AND SDL.DATEACTIVE <= SYSDATE AND SDL.DATEINACTIVE >= SYSDATE\n" +
                        "\t\t\t       AND SDL.STANDARDDELIVERYLINE_ID = SDA.STANDARDDELIVERYLINE_ID\n" +
                        "   AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\n" +
                        "   AND PLPD.PRODUCT_ID = P.PRODUCT_ID\n" +
                        "   AND P.ACTIVE = 'Y' )\n";
            } else if (fromWeb == 2) {
                // fromWeb 2 uses norm stock amounts instead and also requires ordering method 1 on
                // the product list entry.
                sqlStatement = sqlStatement +
                        "\n   AND EXISTS (SELECT 1 FROM STANDARDDELIVERYLINE SDL, NORMSTOCKAMOUNT NA, PRODUCTLISTPERDISTRIBPOINT PLPD, PRODUCT P \n" +
                        "     WHERE SDL.STANDARDDELIVERY_ID = STANDARDDELIVERY.STANDARDDELIVERY_ID\n" +
                        "     AND SDL.DATEACTIVE <= SYSDATE AND SDL.DATEINACTIVE >= SYSDATE\n" +
                        "     AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = NA.PRODUCTLISTPERDISTRIBPOINT_ID\n" +
                        "   AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\n" +
                        "   AND PLPD.PRODUCT_ID = P.PRODUCT_ID\n" +
                        "   AND P.ACTIVE = 'Y'\n" +
                        "   AND PLPD.ORDERINGMETHOD = " + 1 + " ) \n";
            }
            // fromWeb 3 is checked on its own and keeps sequence 1 deliveries whose
            // allowrecalcplanneddata is 1; these conditions add no placeholders.
            if (fromWeb == 3) {
                sqlStatement = sqlStatement + "\n   AND STANDARDDELIVERY.SEQUENCENUMBER = 1\n" +
                        "   AND STANDARDDELIVERY.ALLOWRECALCPLANNEDDATA = 1";
            }
            String sqlWhere = null;
            // Criteria text is appended after all fixed filters, so its variables bind after the
            // fixed placeholders.
            if (sc != null) {
                sqlWhere = getSQLWhere(sc);
                if (sqlWhere != null) {
                    sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
                }
            }
            sqlStatement = sqlStatement + " ORDER BY DEPARTMENT.DEPARTMENTNUMBER, " +
                    "DISTRIBUTIONPOINT.DISTRIBUTIONPOINTNUMBER ";

            // Prepare the statement
            stmt = con.prepareStatement(sqlStatement);
            // Set the language ID of the current language
            stmt.setLong(1, getSession().getCurrentLanguage().getID());

            // Set the second ? to the ID of the customer
            stmt.setLong(2, customerID);

            // Fill other sql statement variables.
            if (webUserID > 0) {
                stmt.setLong(3, webUserID);
            }
            if (sqlWhere != null) {
                // Criteria binding starts at 4 when the web user placeholder is present and at 3
                // otherwise: language (1), customer (2), optional web user (3).
                doBindVariables(webUserID > 0 ? 4 : 3, stmt, sc);
            }

            rs = stmt.executeQuery();

            // fetch all standard deliveries from the result set of the query
            resultArrayList = new ArrayList<>(rs.getFetchSize());
            // Rows arrive ordered by department number; depNr holds the previous row's number, so
            // delivery days are fetched when the number changes rather than for every row.
            long depNr = -1;
            while (rs.next()) {
                StandardDelivery sd = new StandardDelivery(rs.getLong(1));
                sd.setSequenceNumber(rs.getByte(2));
                sd.setDeliverSterile(rs.getString(3).equals("Y"));
                sd.setCleanReturn(rs.getString(4).equals("Y"));
                sd.setGeneratingZeroLines(rs.getString(5).equals("Y"));
                sd.setNumberOfTransportArticles(rs.getByte(6));
                sd.setLastPackingDate(rs.getDate(7));
                sd.setCorrectShortages(rs.getString(8).equals("Y"));
                sd.setCorrectOverDeliveries(rs.getString(9).equals("Y"));
                sd.setTruckLoadPosition(rs.getString(10));
                sd.setSystemUserID(rs.getLong(11));
                sd.setTimestamp(rs.getTimestamp(12));
                long id = rs.getLong(13);
                if (rs.wasNull()) {
                    sd.setPlantDepartment(null);
                } else {
                    sd.setPlantDepartment(new PlantDepartment(id));
                    sd.getPlantDepartment().setCode(rs.getString(14));
                    sd.getPlantDepartment().setDescription(rs.getString(15));
                }
                sd.setTransportArticle(new TransportArticle(rs.getLong(16)));
                sd.getTransportArticle().setCode(rs.getString(17));
                sd.getTransportArticle().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(18)));
                sd.setDistributionPoint(new DistributionPoint(rs.getLong(19)));
                sd.getDistributionPoint().setDistributionPointNumber(rs.getLong(20));

                sd.getDistributionPoint().setDescription(rs.getString(21));
                sd.getDistributionPoint().setDepartment(new Department(rs.getLong(22)));
                // Column 25 (active) is read before columns 23 and 24; reads by column number need
                // not follow the select order.
                sd.getDistributionPoint().setActive(rs.getString(25).equalsIgnoreCase("Y"));
                id = rs.getLong(23);
                if (rs.wasNull()) {
                    sd.setWeighingCategory(null);
                } else {
                    sd.setWeighingCategory(new WeighingCategory(id));
                    sd.getWeighingCategory().setCode(rs.getString(24));
                }
                // Department columns start at 26, directly after the distribution point's active
                // flag.
                int idx = 26;
                sd.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
                sd.getDistributionPoint().getDepartment().setDescription(rs.getString(idx++));
                sd.getDistributionPoint().getDepartment().setCostCenter(new CostCenter(rs.getLong(idx++)));
                long cpID = rs.getLong(idx++);
                sd.getDistributionPoint().getDepartment().setContactPerson(rs.wasNull() ? null : new ContactPerson(cpID));
                sd.getDistributionPoint().getDepartment().setOccupancy(rs.getShort(idx++));
                sd.getDistributionPoint().getDepartment().setStandardPackAmount(rs.getString(idx++).equals("Y"));
                // The previous standard-pack flag is set to the value just loaded.
                sd.getDistributionPoint().getDepartment().setPreviousStandardPackAmount(
                        sd.getDistributionPoint().getDepartment().isStandardPackAmount());
                sd.getDistributionPoint().getDepartment().setActive(rs.getString(idx++).equals("Y"));
                // The customer is not selected; it is the customerID that the query filtered on.
                sd.getDistributionPoint().getDepartment().setCustomer(new Customer(customerID));
                sd.getDistributionPoint().getDepartment().setDelNoteToEmail(rs.getString(idx++).equals("Y"));
                sd.getDistributionPoint().getDepartment().setLegacyDepartmentCode(rs.getString(idx++));
                sd.getDistributionPoint().getDepartment().setBulkDeliveries(rs.getString(idx++).equals("Y"));
                sd.getDistributionPoint().getDepartment().setExcludeFromBulkDelivery(rs.getString(idx++).equals("Y"));
                long idPD = rs.getLong(idx++);
                if (rs.wasNull()) {
                    sd.getDistributionPoint().getDepartment().setPlantDepartment(null);
                } else {
                    sd.getDistributionPoint().getDepartment().setPlantDepartment(new PlantDepartment(idPD));
                }
                sd.getDistributionPoint().getDepartment().setSortAddress(rs.getString(idx++));
                sd.getDistributionPoint().getDepartment().setExportDate(rs.getDate(idx++));
                // Checked after the department number is set; the initial -1 makes the first row
                // load its days.
                if (depNr != sd.getDistributionPoint().getDepartment().getNumber()) {
                    depNr = sd.getDistributionPoint().getDepartment().getNumber();
                    sd.getDistributionPoint().getDepartment().setAllDeliveryDays(
                            pdDepartment.loadDeliveryDays(sd.getDistributionPoint().getDepartment().getID()));
                }
                sd.setAllowRecalcPlannedData(rs.getInt(idx++));
                int nr = rs.getInt(idx++);
                if (rs.wasNull()) {
                    sd.setCombinedTransportationNr(-999);
                } else {
                    sd.setCombinedTransportationNr(nr);
                }
                sd.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
                sd.getDistributionPoint().getCostCenter().setCode(rs.getString(idx++));
                sd.getDistributionPoint().getCostCenter().setDescription(rs.getString(idx++));
                sd.getDistributionPoint().getCostCenter().setBudgetRelevant(rs.getString(idx++).equals("Y"));
                // As in loadDetailsForConsumptionPoint, a NULL group still moves the index past
                // its code and description.
                long costCenterGroupId = rs.getLong(idx++);
                if (rs.wasNull()) {
                    sd.getDistributionPoint().getCostCenter().setCostCenterGroup(null);
                    idx++;  // move past the code element
                    idx++; // move past the description element
                } else {
                    sd.getDistributionPoint().getCostCenter().setCostCenterGroup(new CostCenterGroup(costCenterGroupId));
                    sd.getDistributionPoint().getCostCenter().getCostCenterGroup().setCode(rs.getString(idx++));
                    sd.getDistributionPoint().getCostCenter().getCostCenterGroup().setDescription(rs.getString(idx++));
                }

                resultArrayList.add(sd);
            } // while rs

        } // try

        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } // catch

        finally {
            DbUtils.close(rs, stmt);
        }

        return resultArrayList;
    }
    /**
     * Defaults excludeTM3 to false.
     */
    @Override
    public ArrayList getAllDeliveryStandardsFor(
            long distributionpoint_id,
            int sequence,
            java.sql.Date date,
            long businessunit_id
    ) throws ServerArchipelException {
        return getAllDeliveryStandardsFor(distributionpoint_id, sequence, date, businessunit_id, false);
    }
    /**
     * Passes plpcToBeSkipped 0 and no reason code. Without a reason code no merchandise type
     * filter is added, and 0 adds a Bm4allowsales <> 1 condition.
     */
    @Override
    public ArrayList getAllDeliveryStandardsFor(
            long distributionpoint_id,
            int sequence,
            Date date,
            long businessunit_id,
            boolean excludeTM3
    ) throws ServerArchipelException {
        return getAllDeliveryStandardsFor(
                distributionpoint_id,
                sequence, date,
                businessunit_id,
                excludeTM3,
                0,
                null/* no reason code */);
    }
    /**
     * Defaults addRQA to false.
     */
    @Override
    public ArrayList getAllDeliveryStandardsFor(
            long distributionpoint_id,
            int sequence,
            Date date,
            long businessunit_id,
            boolean excludeTM3,
            int plpcToBeSkipped,
            ReasonCode reasonCode
    ) throws ServerArchipelException {
        return getAllDeliveryStandardsFor(distributionpoint_id, sequence, date, businessunit_id, excludeTM3,
                plpcToBeSkipped, reasonCode, false);
    }


    /**
     * Get all standard delivery lines for a specified distribution point and customer (business unit) optional for a
     * sequence number.
     *
     * @param businessunit_id: this is the business unit of the customer.<br>
     * @param sequence: If 0 then all sequences are taken.
     *
     * @throws ServerArchipelException
     */
    @Override
    @SuppressWarnings("unchecked")
    public ArrayList getAllDeliveryStandardsFor(long distributionpoint_id, int sequence,
                                                Date date, long businessunit_id, boolean excludeTM3, int plpcToBeSkipped, ReasonCode reasonCode, boolean addRQA) throws ServerArchipelException {
        // Returns one StandardDelivery per id found. Each holds its lines, fully loaded through
        // genericLoad, whose product list entry has a matching customer entry valid on date and
        // belongs to an activity the business unit processes for that customer. Lines that have an
        // unprocessed origin-3 delivery variation on date without a packing note are left out.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList resultArrayList = null;
        String sqlStatement = null;
        long id = 0;

        boolean calculateAvgQty = false;

        try
        {
            // SHOWAVGDELQTY decides whether two delivery history subselects are added; a failure
            // to read the setting is only logged and leaves it false.
            calculateAvgQty = AppServer.getBooleanSettingValue("SHOWAVGDELQTY");
        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        try
        {
            // The product size sequence subselect is column 3 of each row.
            sqlStatement = "SELECT A.STANDARDDELIVERY_ID," +
                    "B.STANDARDDELIVERYLINE_ID, (select ps.sequencenumber " +
                    "          from productsize ps" +
                    "          where ps.product_id = plpdp.product_id" +
                    "            and ps.sizedefinition_id = plpdp.sizedefinition_id) sequencenumber ";
            // delQty sums the deliveries of this product, size and finishing method to the
            // distribution point from 24 × 7 = 168 days before date up to date; noDeliveries
            // counts the distinct delivery dates there of any product in the same window.
            if (calculateAvgQty) {
                sqlStatement += ",(select /*+ index(a XSPEEDDELIVERYHISTORY) */ sum(a.amountdelivered)" +
                        "           from deliveryhistory a" +
                        "          where a.distributionpoint_link_id = PLPDP.DISTRIBUTIONPOINT_ID" +
                        "            and a.deliverydate >= ? - 24 * 7" +
                        "            and a.deliverydate <= ?" +
                        "            and a.product_link_id = PLPDP.Product_Id" +
                        "            and a.sizedefinition_link_id = PLPDP.Sizedefinition_Id" +
                        "            and a.finishingmethod_id = PLPDP.Finishingmethod_Id) delQty," +
                        "        (select count(distinct b.deliverydate)" +
                        "           from deliveryhistory b" +
                        "          where b.distributionpoint_link_id = plpdp.DISTRIBUTIONPOINT_ID" +
                        "            and b.deliverydate >= ? - 24 * 7" +
                        "            and b.deliverydate <= ?) noDeliveries ";
            }

            // The circulating inventory subselect sums the rental quantity adjustments for the
            // same product list entry up to date, giving 0 when there are none.
            if (addRQA) {
                // RQA are included
                sqlStatement += ", (SELECT (coalesce(sum(R.QUANTITY), 0)) FROM RENTALQTYADJUSTMENT R, PRODUCTLISTPERDISTRIBPOINT PLPD \n" +
                        "                          WHERE R.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID    \n" +
                        "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t AND PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = R.PRODUCTLISTPERDISTRIBPOINT_ID \n" +
                        "                                AND PLPD.DISTRIBUTIONPOINT_ID = PLPDP.DISTRIBUTIONPOINT_ID\n" +
                        "                                AND PLPD.PRODUCT_ID = PLPDP.PRODUCT_ID AND PLPD.SIZEDEFINITION_ID = PLPDP.SIZEDEFINITION_ID AND PLPD.FINISHINGMETHOD_ID = PLPDP.FINISHINGMETHOD_ID  \n" +
                        "                                AND R.ADJUSTMENTDATE <= ?) CircInventory ";
            }

            // Plant specific packing sequence
            sqlStatement += " ,(SELECT PPS.PACKINGSEQUENCE FROM PLANTPRODUCTSETTINGS PPS WHERE PPS.PRODUCT_ID = PLPDP.PRODUCT_ID AND PPS.PLANT_ID = ?) PACKINGPRODUCTSEQUENCE ";

            // The packing sequence subselect just above takes the plant of the session's current
            // business unit, which is bound before the distribution point.
            sqlStatement += " FROM STANDARDDELIVERY A," +
                    "STANDARDDELIVERYLINE B, " +
                    "DISTRIBUTIONPOINT E, " +
                    "PRODUCTLISTPERDISTRIBPOINT PLPDP, DEPARTMENT D, PRODUCTLISTPERCUSTOMER " +
                    "    PLPC ";

            sqlStatement += " WHERE A.DISTRIBUTIONPOINT_ID = ? and A.DISTRIBUTIONPOINT_ID = E.DISTRIBUTIONPOINT_ID AND E.DEPARTMENT_ID = D.DEPARTMENT_ID ";

            // Kept as a separate string so that the optional sequence condition enters
            // sqlStatement first and the merchandise type condition can still be added here; the
            // sequence placeholder therefore comes before the variation date and business unit
            // placeholders.
            String aditWhere = " and A.STANDARDDELIVERY_ID = B.STANDARDDELIVERY_ID " +
                    " and B.PRODUCTLISTPERDISTRIBPOINT_ID = PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID and " +
                    "NOT EXISTS (SELECT DELIVERYVARIATIONS_ID FROM DELIVERYVARIATIONS F WHERE F.DISTRIBUTIONPOINT_ID = A.DISTRIBUTIONPOINT_ID and F.PRODUCT_ID = PLPDP.PRODUCT_ID and F.SIZEDEFINITION_ID = PLPDP.SIZEDEFINITION_ID and F.FINISHINGMETHOD_ID = PLPDP.FINISHINGMETHOD_ID and nvl(F.PACKINGNOTE_ID, 0) = 0 and F.ORIGIN = 3 AND F.PROCESSED = 'N' and F.DELIVERYDATE = ? ) " +
                    "and exists(select 1" +
                    "           from product " +
                    "           p," +
                    "                productgroup       pg," +
                    "                customeractivities ca" +
                    "          where p.product_id = plpdp.product_id" +
                    "            and p.productgroup_id = pg.productgroup_id" +
                    "            and ca.customer_id = d.customer_id" +
                    "            and e.department_id = d.department_id" +
                    "            and ca.processbusinessunit_id = ?" +
                    "            and p.productgroup_id = pg.productgroup_id" +
                    "            and ca.activity_id = pg.activity_id) ";

            // sequence 0 means all sequences and adds no placeholder.
            if (sequence != 0) {
                sqlStatement += " AND A.SEQUENCENUMBER = ? ";
            }

            // Merchandise type filtering depends only on reasonCode being non-null; excludeTM3
            // then chooses between excluding and keeping type 3, which is bound below.
            if (reasonCode != null) {
                // Filter out, or select only, the TM3 products
                if (excludeTM3) {
                    aditWhere += " AND (SELECT P.TYPEOFMERCHANDISE FROM PRODUCT P WHERE P.PRODUCT_ID = PLPDP.PRODUCT_ID) <> ? ";
                } else {
                    aditWhere += " AND (SELECT P.TYPEOFMERCHANDISE FROM PRODUCT P WHERE P.PRODUCT_ID = PLPDP.PRODUCT_ID) = ? ";
                }
            }

            sqlStatement += aditWhere;

            // A customer product list entry matches on the exact size, or on the getSizeStarID
            // size when no exact-size entry of this customer is active on date. When
            // plpcToBeSkipped is not -1, a Bm4allowsales condition against 1 is added twice (<>
            // for 0, = otherwise): once inside the NOT EXISTS and once on the entry itself.
            sqlStatement += "   and PLPC.Customer_Id = D.CUSTOMER_ID" +
                    "    and PLPC.Product_Id = PLPDP.Product_Id" +
                    "    and (PLPC.Sizedefinition_Id = PLPDP.Sizedefinition_Id \n" +
                    "         OR \n" +
                    "        (PLPC.Sizedefinition_Id = ? AND NOT EXISTS (SELECT 1 FROM productlistpercustomer plpc2 WHERE plpc2.customer_id = d.customer_id \n" +
                    "                                                    AND plpc2.product_id = PLPDP.product_id AND plpc2.sizedefinition_id = plpdp.sizedefinition_id \n" +
                    "                                                    AND plpc2.finishingmethod_id = PLPDP.Finishingmethod_Id \n" +
                    "                                                    AND PLPC2.Dateactive <= ? AND PLPC2.Dateinactive >= ? \n" +
                    ((plpcToBeSkipped != -1) ? "                                                    AND PLPC.Bm4allowsales " + ((plpcToBeSkipped == 0) ? " <> " : " = ") + " ? \n" : "") +
                    "                                                    ) \n" +
                    "        ) \n" +
                    "      ) \n" +
                    "   and PLPC.FINISHINGMETHOD_ID = PLPDP.Finishingmethod_Id" +
                    "    AND PLPC.Dateactive <= ?" +
                    "    and PLPC.Dateinactive >= ?" +
                    (plpcToBeSkipped != -1 ? ((plpcToBeSkipped == 0) ? "   and PLPC.Bm4allowsales <> ?" : "   and PLPC.Bm4allowsales = ?") : "");

            stmt = con.prepareStatement(sqlStatement);

            // The bind order follows the placeholder order of the assembled text: history dates
            // (4), RQA date, plant, distribution point, sequence, variation date, business unit,
            // merchandise type, size id, two dates, Bm4allowsales, two dates, Bm4allowsales.
            int idx = 1;
            if (calculateAvgQty) {
                stmt.setDate(idx++, date);
                stmt.setDate(idx++, date);
                stmt.setDate(idx++, date);
                stmt.setDate(idx++, date);
            }
            if (addRQA) {
                stmt.setDate(idx++, date);
            }
            stmt.setLong(idx++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(idx++, distributionpoint_id);

            if (sequence != 0) {
                stmt.setInt(idx++, sequence);
            }

            stmt.setDate(idx++, date);
            stmt.setLong(idx++, businessunit_id);

            if (reasonCode != null) {
                // Type of merchandise TM3
                stmt.setInt(idx++, 3);
            }

            stmt.setLong(idx++, pdSizeDefinition.getSizeStarID());

            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            if (plpcToBeSkipped != -1) {
                stmt.setInt(idx++, 1);
            }
            stmt.setDate(idx++, date);
            stmt.setDate(idx++, date);
            if (plpcToBeSkipped != -1) {
                stmt.setInt(idx++, 1);
            }

            rs = stmt.executeQuery();

            resultArrayList = new ArrayList();

            //Loop over all standard delivery records of this customer.
            StandardDelivery sd = new StandardDelivery();
            // Rows of one standard delivery must arrive one after another to end up in one object:
            // a new StandardDelivery starts whenever column 1 differs from the previous row's id.
            while (rs.next()) {
                // Get the PRIMARY KEY from the STANDARD.
                idx = 1;
                if (rs.getLong(idx) != id) {
                    id = rs.getLong(idx++);
                    StandardDelivery sd1 = new StandardDelivery(id);
                    sd = sd1;
                    resultArrayList.add(sd);
                } else {
                    idx++;
                }

                // Set product and other information fro the resulting ResultSet.
                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(idx++));
                // Each line is fully loaded by id through genericLoad, and its size definition
                // info is loaded as well, which adds queries per row.
                genericLoad(sdl);
                genericLoadInfo(sdl.getProductListPerDistrPoint().getSizeDefinition());
                sdl.setDateActiveWeek(rs.getInt(idx++));
                if (calculateAvgQty) {
                    int delQty = rs.getInt(idx++);
                    int nrDeliv = rs.getInt(idx++);
                    if (nrDeliv > 0) {
                        // Average delivered quantity per delivery date, by integer division: 50
                        // delivered over 4 dates gives 12; with no dates the field keeps its
                        // default.
                        sdl.setNoShifts(delQty / nrDeliv);
                    }
                }

                if (addRQA) {
                    // sets rental quantity adjustment
                    sdl.setRqaDTO(rs.getInt(idx++));
                }

                sd.addStandardDeliveryLine(sdl);

                // Set the plant specific packing sequence
                int plantSpecificProductSequence = rs.getInt(idx++);
                // A NULL packing sequence, meaning no plant-specific setting, leaves the product's
                // own packing sequence in place.
                boolean existsPlantSpecificProductSequence = !rs.wasNull();
                if (existsPlantSpecificProductSequence) {
                    sdl.getProductListPerDistrPoint().getProduct().setPackingSequence(plantSpecificProductSequence);
                }
            }
        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }

        return (resultArrayList);
    }

    /**
     * Returns the sequence numbers of all standard deliveries of the distribution point as Byte
     * values, in the order the database returns them.
     */
    @Override
    public ArrayList getAllSequences(long distributionpoint_id) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        ArrayList sequences = null;
        String sqlStatement = null;

        try {
            sqlStatement = "SELECT SEQUENCENUMBER FROM STANDARDDELIVERY WHERE DISTRIBUTIONPOINT_ID = ? ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, distributionpoint_id);

            rs = stmt.executeQuery();

            sequences = new ArrayList(rs.getFetchSize());

            while (rs.next()) {
                byte seq = rs.getByte(1);
                sequences.add(Byte.valueOf(seq));
            }
        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            DbUtils.close(rs, stmt);
        }
        return (sequences);
    }


  	/**
  	 * Returns the standard deliveries for one customer and delivery date, ordered by delivery
  	 * point code, combined transportation number, department, distribution point and sequence,
  	 * with truck load position first when truckLoadSort is set. Distribution points and
  	 * departments are read from the same rows.
  	 */
  	@Override
	public ArrayList<StandardDelivery> getStandardDeliveries(long customerID, Date deliveryDate, boolean cleanReturn,
			String minPackingDepartmentCode, String maxPackingDepartmentCode,
			long minDepartmentNo, long maxDepartmentNo, long minDipNo,
			long maxDipNo, boolean truckLoadSort, final long deliveryPointID) throws ServerArchipelException
    {
        
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<StandardDelivery> resultArrayList = null;
        String sqlStatement = null;
        boolean isAllocationMethod = false;
        
        try {
        	// The customer's allocationmethod column, as a number above 0, switches on the bulk
        	// department filter below; a failure goes to the handler and, if the handler returns,
        	// leaves the filter off.
        	isAllocationMethod = ((BigDecimal) HelperService
					.getObjectByCode("customer", "allocationmethod", 1,
							new String[] { "customer_id" }, new Object[] { customerID })).intValue() > 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
        
        // The ALLOWNONBULKDEPDELVAR setting, 0 when it cannot be read; only 0 makes the bulk
        // filter apply.
        int allowNonBulkDepDelVar = getAllowNonBulkDepDelVarSS();
        
        // With the LOADOPTIMIZER module, two transport article columns are added after the
        // standard delivery columns.
        boolean hasLoadOptimiser = hasLoadOptimiser();
        
        try
        {
          // Covers only active distribution points in active departments of the customer with the
          // requested clean return flag. A standard delivery whose plant department code is NULL,
          // including one with no plant department, passes the code range; others need a code
          // between the two bounds.
          sqlStatement = "select DIP.DEPARTMENT_ID, SDL.DISTRIBUTIONPOINT_ID, SDL.STANDARDDELIVERY_ID, " +
              "SDL.SEQUENCENUMBER, SDL.PLANTDEPARTMENT_ID, SDL.TRANSPORTARTICLE_ID, SDL.DELIVERSTERILE, " +
              "SDL.GENERATEZEROLINES, SDL.NUMBEROFTRANSPORTARTICLES, SDL.LASTPACKINGDATE, " +
              "SDL.CORRECTSHORTAGES, SDL.CORRECTOVERDELIVERIES, SDL.TRUCKLOADPOSITION, SDL.WEIGHINGCATEGORY_ID, " +
              "SDL.COMBINEDTRANSPORTATIONNR, SDL.LINENREDUCTION, SDL.CONSUMPTIONDAYS, " + 
              "SDL.recalculateminstockqty, SDL.recalculatestddeliveryqty, SDL.allowrecalcplanneddata," +
              " SDL.MAXDAYSBEFORETOGENPACKN ";
          if(hasLoadOptimiser)
        	  sqlStatement += " , (SELECT TR.MAXFILLPERCENTAGE FROM TRANSPORTARTICLE TR " +
        	  		"WHERE TR.TRANSPORTARTICLE_ID = SDL.TRANSPORTARTICLE_ID), " +
        	  		" (SELECT TR.VOLUMEFACTOR FROM TRANSPORTARTICLE TR WHERE TR.TRANSPORTARTICLE_ID = SDL.TRANSPORTARTICLE_ID) ";
          // Generic field lists: the distribution point fields come first and the department
          // fields after them, the layout that the readDataIntoObject calls below rely on.
          String shortDipFieldString = getGenericTableFields("DIP", DistributionPoint.class);
          String shortDipDepFieldString = getGenericTableFields("DEP", Department.class);
          sqlStatement += ", " 
    		  		+ shortDipFieldString
    		  		+  ", " 
    		  		+ shortDipDepFieldString;
            // The NOT EXISTS excludes departments that have a DELIVERYDAY row whose day number is
            // the weekday of deliveryDate.
            sqlStatement += "from STANDARDDELIVERY SDL left outer join PLANTDEPARTMENT PD on " +
                  "SDL.PLANTDEPARTMENT_ID = PD.PLANTDEPARTMENT_ID , DISTRIBUTIONPOINT DIP, " +
                  "DEPARTMENT DEP, DELIVERYPOINT DP  where SDL.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID " +
                  "and DIP.ACTIVE = 'Y' and DIP.DEPARTMENT_ID = DEP.DEPARTMENT_ID and DEP.ACTIVE = 'Y' " +
                  "and DIP.DELIVERYPOINT_ID = DP.DELIVERYPOINT_ID and DEP.CUSTOMER_ID = ? and SDL.CLEANRETURN = ? " +
                  "and (nvl(PD.CODE, ' ') = ' ' or ( PD.CODE >= ? and PD.CODE <= ?)) and not exists " +
                  "(select DELIVERYDAY.DAY_ID from DELIVERYDAY, DAY where DELIVERYDAY.DEPARTMENT_ID = DEP.DEPARTMENT_ID " +
                  "and DELIVERYDAY.DAY_ID = DAY.DAY_ID and DAY.DAYNUMBER = ?) ";
            // The department range applies only when minDepartmentNo is not -1, and the
            // distribution point range only inside it, so a distribution point range without a
            // department range is ignored.
            if (minDepartmentNo != -1)
              {
                  sqlStatement += " and DEP.DEPARTMENTNUMBER >= ? and DEP.DEPARTMENTNUMBER <= ? ";
                  if (minDipNo != -1)
                  {
                      sqlStatement += " and DIP.DISTRIBUTIONPOINTNUMBER >= ? and DIP.DISTRIBUTIONPOINTNUMBER <= ? ";
                  }
              }
            
            // -1 means all delivery points.
            if (deliveryPointID != -1) {
            	sqlStatement += " and DIP.DELIVERYPOINT_ID = ? ";
            }         	
            
            // With an allocation method and the setting at 0, only bulk-delivery departments and
            // departments excluded from bulk delivery remain; this text adds no placeholder.
            if(isAllocationMethod){
				sqlStatement +=  (allowNonBulkDepDelVar == 0)?"and (DEP.BULKDELIVERIESDEPT = 'Y' or DEP.EXCLUDEFROMBULKDELIVERY = 'Y')":"";
			}
          // Department and distribution point objects are reused only while consecutive rows carry
          // the same ids, so this sort order decides how much sharing happens.
          if (truckLoadSort)
              sqlStatement += " order by SDL.TRUCKLOADPOSITION, DP.CODE, SDL.COMBINEDTRANSPORTATIONNR, " +
                      "DEP.DEPARTMENTNUMBER, DIP.DISTRIBUTIONPOINTNUMBER, SDL.SEQUENCENUMBER ";
          else
              sqlStatement += " order by DP.CODE, SDL.COMBINEDTRANSPORTATIONNR, DEP.DEPARTMENTNUMBER, " +
                      "DIP.DISTRIBUTIONPOINTNUMBER, SDL.SEQUENCENUMBER ";

          stmt = con.prepareStatement(sqlStatement);
          stmt.setLong(1, customerID);
          stmt.setString(2, cleanReturn?"Y":"N");
          stmt.setString(3, minPackingDepartmentCode);
          stmt.setString(4, maxPackingDepartmentCode);
          // Placeholder 5 takes the ABS weekday number of deliveryDate.
          stmt.setInt(5, ABSUtil.getABSDayOfWeek(deliveryDate));
          // The optional placeholders follow from 6 in the order their text was appended.
          int nextBind = 6;
          if (minDepartmentNo != -1)
          {
              stmt.setLong(nextBind, minDepartmentNo);
              nextBind++;
              stmt.setLong(nextBind, maxDepartmentNo);
              nextBind++;
              if (minDipNo != -1)
              {
                  stmt.setLong(nextBind, minDipNo);
                  nextBind++;
                  stmt.setLong(nextBind, maxDipNo);
                  nextBind++;
              }
          }
          
          if (deliveryPointID != -1) {
        	  stmt.setLong(nextBind, deliveryPointID);
              nextBind++;  
          }               
          rs = stmt.executeQuery();
          resultArrayList = new ArrayList<StandardDelivery>(rs.getFetchSize());
          long depID, dipID;
          // The ids start at -1 so that the first row reads fresh objects; after that a new object
          // is read only when the id differs from the previous row's.
          Department dep = new Department(-1);
          DistributionPoint dip = new DistributionPoint(-1);
          StandardDelivery sd;
          long id;
          int idx = 0;
          while (rs.next())
          {
              idx = 1;
              depID = rs.getLong(idx++);
              dipID = rs.getLong(idx++);
              sd = new StandardDelivery(rs.getLong(idx++));
              sd.setSequenceNumber(rs.getByte(idx++));
              id = rs.getLong(idx++);
              if (!rs.wasNull())
                  sd.setPlantDepartment(new PlantDepartment(id));

              sd.setTransportArticle(new TransportArticle(rs.getLong(idx++)));

              sd.setDeliverSterile(rs.getString(idx++).equals("Y"));
              // Clean return is not selected; it equals the filter value.
              sd.setCleanReturn(cleanReturn);
              sd.setGeneratingZeroLines(rs.getString(idx++).equals("Y"));
              sd.setNumberOfTransportArticles(rs.getByte(idx++));
              sd.setLastPackingDate(rs.getDate(idx++));
              sd.setCorrectShortages(rs.getString(idx++).equals("Y"));
              sd.setCorrectOverDeliveries(rs.getString(idx++).equals("Y"));
              sd.setTruckLoadPosition(rs.getString(idx++));
              // A NULL weighing category, combined transportation number or consumption days
              // leaves the object's default instead of setting a value.
              long wighingCategoryId = rs.getLong(idx++);
              if(!rs.wasNull()){
            	  sd.setWeighingCategory(new WeighingCategory(wighingCategoryId));
              }
              int nr = rs.getInt(idx++);
              if(!rs.wasNull()){
            	  sd.setCombinedTransportationNr(nr);
              }
              sd.setLinenReduction(rs.getInt(idx++));
              int day = rs.getInt(idx++);
              if (!rs.wasNull()) { 
            	  sd.setConsumptionDays(day);
              }
              sd.setRecalculateMinStockQty(rs.getString(idx++).equals("Y"));
              sd.setRecalculateStdDeliveryQty(rs.getString(idx++).equals("Y"));
              sd.setAllowRecalcPlannedData(rs.getInt(idx++));
              sd.setMaxDaysBeforeToGenPackN(rs.getInt(idx++));
              
              // Read only when the module columns were selected, which keeps the later indexes for
              // the generic blocks correct.
              if(hasLoadOptimiser){
            	  sd.getTransportArticle().setMaxFillPercentage(rs.getInt(idx++));
            	  sd.getTransportArticle().setVolumeFactor(rs.getDouble(idx++));
              }
              
              // department fields follow the distribution point fields in the select list
              if(dep.getID() != depID){
            	  // The department block starts after the whole distribution point block: idx plus
            	  // the distribution point field count.
            	  dep = new Department(depID);
            	  pdDepartment.readDataIntoObject(rs,dep, idx + pdDistributionPoint.getTableFieldsCount() );	
              }
              if(dip.getID() != dipID){
            	  dip = new DistributionPoint(dipID);
            	  // The distribution point block starts at idx, right after the standard delivery
            	  // columns and the optional transport article columns.
            	  pdDistributionPoint.readDataIntoObject(rs, dip,idx);
            	  // The department is updated first, so a new distribution point links to the
            	  // department of its own row.
            	  dip.setDepartment(dep);
              }
	          // Several standard deliveries can reference the same DistributionPoint instance when
	          // consecutive rows share it.
	          sd.setDistributionPoint(dip);
	          resultArrayList.add(sd);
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
     * Reads ALLOWNONBULKDEPDELVAR as an int; on failure the error is only logged and 0 is
     * returned.
     */
    private int getAllowNonBulkDepDelVarSS() {
		int allowNonBulkDepDelVar = 0;
		try {
			allowNonBulkDepDelVar = AppServer.getIntSettingValue("ALLOWNONBULKDEPDELVAR");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		return allowNonBulkDepDelVar;
	}

	/**
	 * Returns the id of the first standard delivery of the customer that the unordered query
	 * yields, or -1 when the customer has none or when an SQL error is handled.
	 */
	@Override
	public long getDeliveryStandardForCustomer(long customerID) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        try
        {
            sqlStatement = "SELECT STANDARDDELIVERY_ID from STANDARDDELIVERY, DISTRIBUTIONPOINT, DEPARTMENT " + 
                        "where STANDARDDELIVERY.distributionpoint_id = DISTRIBUTIONPOINT.distributionpoint_id " + 
            			"and DISTRIBUTIONPOINT.department_id = DEPARTMENT.department_id " + 
                        "and DEPARTMENT.customer_id = ? ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            if (rs.next())
            {
                return rs.getLong(1);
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

        return -1;
    }

    /**
     * Returns the standard deliveries of the distribution point and sequence whose last packing
     * date equals date exactly.
     */
    @Override
    public ArrayList getDeliveryStandardsForPackingNote(long distributionpoint_id, int sequence, final Date date) throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList resultArrayList = null;
        String sqlStatement = null;
        long id = 0;
        try
        {
            sqlStatement = "SELECT STANDARDDELIVERY_ID FROM STANDARDDELIVERY " + 
                        "WHERE DISTRIBUTIONPOINT_ID = ? AND SEQUENCENUMBER = ? AND LASTPACKINGDATE = ? ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, distributionpoint_id);
            stmt.setInt(2, sequence);
            stmt.setDate(3, date);
            rs = stmt.executeQuery();
            resultArrayList = new ArrayList();

            StandardDelivery sd;
            while (rs.next())
            {
                sd = new StandardDelivery(rs.getLong(1));
                // Each id found gets a full loadInfo of its own, one extra query per standard
                // delivery.
                loadInfo(sd);
                resultArrayList.add(sd);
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

        return resultArrayList;
    }

    /**
     * Loads without the plant department block.
     */
    @Override
    public StandardDelivery getDeliveryStandard(long distributionpoint_id, byte sequence)
            throws ServerArchipelException
    {
    	return getDeliveryStandard(distributionpoint_id,sequence,false);
    }

    /**
     * Finds the standard delivery for a distribution point and sequence and loads it; returns null
     * when none exists.
     */
    @Override
    public StandardDelivery getDeliveryStandard(long distributionpoint_id, byte sequence, boolean loadPlantDept)
            throws ServerArchipelException
    {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StandardDelivery sd = null;
        String sqlStatement = null;
        long id = 0;
        try
        {
            // Column 1 is the id and column 2 the weighing category id; the weighing category
            // fields start at 3 and the optional plant department fields follow them.
            sqlStatement = "SELECT SD.STANDARDDELIVERY_ID, SD.WEIGHINGCATEGORY_ID,  " +  
            			   getGenericTableFields("W", WeighingCategory.class) + 
            			   (loadPlantDept?","+getGenericTableFields("PD", PlantDepartment.class):"") + 
            			   " FROM STANDARDDELIVERY SD " +
            			   "left outer join WEIGHINGCATEGORY W ON W.WEIGHINGCATEGORY_ID = SD.WEIGHINGCATEGORY_ID" +  
            			   (loadPlantDept?" left outer join PLANTDEPARTMENT PD ON PD.PLANTDEPARTMENT_ID = SD.PLANTDEPARTMENT_ID":"") +
                           " WHERE SD.DISTRIBUTIONPOINT_ID = ? AND SD.SEQUENCENUMBER = ? ";
            stmt = con.prepareStatement(sqlStatement);

            stmt.setLong(1, distributionpoint_id);
            stmt.setInt(2, sequence);
            rs = stmt.executeQuery();
            if (rs.next())
            {
                sd = new StandardDelivery(rs.getLong(1));
                long weighingCategoryID = rs.getLong(2);
                // wasNull below reports on the last column read from rs; loadInfo gets only sd,
                // not rs, so that column is still column 2.
                loadInfo(sd);
                if(!rs.wasNull()){
                	// Replaces the weighing category set by loadInfo with one filled from the
                	// joined columns.
                	sd.setWeighingCategory(new WeighingCategory(weighingCategoryID));
	                pdWeighingCategory.readDataIntoObject(rs, sd.getWeighingCategory(), 3);
                }
                if(loadPlantDept) {
                	// The first plant department field is read as its id, at 3 plus the weighing
                	// category field count.
                	long plantDeptID = rs.getLong(3 + pdWeighingCategory.getTableFieldsCount());
	                if(!rs.wasNull()){
	                	sd.setPlantDepartment(new PlantDepartment(plantDeptID));
	                	pdPlantDepartment.readDataIntoObject(rs, sd.getPlantDepartment(), 3 + pdWeighingCategory.getTableFieldsCount());
	                }
                }
            // Transport article info is loaded when loadInfo has set one.
            if(sd.getTransportArticle() != null)
            	genericLoadInfo(sd.getTransportArticle());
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

        return sd;
    }

    /**
	 * This method might return first product by sorting UNSORTED!
	 */
	@Override
	public long getFirstProductOfDeliveryStandard(final long distributionPointID, final byte sequenceNumber) 
		throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
         String sqlStatement = null;
         try{
        	 sqlStatement = "select p.product_id  from productlistperdistribpoint p, standarddelivery s, " + 
        	 				"standarddeliveryline l where s.distributionpoint_id = ? and " + 
        	 				"s.sequencenumber = ? and  s.standarddelivery_id = l.standarddelivery_id and " + 
        	 				" l.productlistperdistribpoint_id = p.productlistperdistribpoint_id ";
        	 stmt = con.prepareStatement(sqlStatement);
        	 stmt.setLong(1, distributionPointID);
        	 stmt.setByte(2, sequenceNumber);
 			 rs = stmt.executeQuery();
 			 // Only the first row is used.
 			 if(rs.next()){
 				return rs.getLong(1);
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
         return -1;
	}

	/**
	 * Returns the id of the first standard delivery found on the distribution point, or -1 when
	 * there is none.
	 */
	@Override
	public long getDeliveryStandardForDistributionPoint(long distributionpointID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
         String sqlStatement = null;
         try{
        	 sqlStatement = "SELECT STANDARDDELIVERY_ID from STANDARDDELIVERY where STANDARDDELIVERY.distributionpoint_id = ? ";
        	 stmt = con.prepareStatement(sqlStatement);
        	 stmt.setLong(1, distributionpointID);
        	 rs = stmt.executeQuery();
        	 if(rs.next()){
        		 return rs.getLong(1);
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
         return -1;
	}

    /**
     * Maps selection property names to qualified column names, matched case-sensitively; that is
     * why both sequencenumber and SEQUENCENUMBER are listed, and any other name throws
     * IllegalArgumentException. The returned table must be part of the query the criteria are
     * applied to: COSTCENTER and COSTCENTERGROUP, for instance, appear only in the customer
     * collection queries.
     */
    @Override
    public String getDBColumnByProperty(String property)
    {
        if (property.equals("distributionpoint_id"))
            return "STANDARDDELIVERY.DISTRIBUTIONPOINT_ID";
        else if (property.equals("sequencenumber"))
            return "STANDARDDELIVERY.SEQUENCENUMBER";
        else if(property.equals("DEPARTMENTNUMBER"))
            return "DEPARTMENT.DEPARTMENTNUMBER";
        else if(property.equals("DEPARTMENTDESCRIPTION"))
            return "DEPARTMENT.DESCRIPTION";
        else if(property.equals("DISTRIBUTIONPOINTNUMBER"))
            return "DISTRIBUTIONPOINT.DISTRIBUTIONPOINTNUMBER";
        else if(property.equals("DISTRIBUTIONPOINTDESCRIPTION"))
            return "DISTRIBUTIONPOINT.DESCRIPTION";
        else if(property.equals("SEQUENCENUMBER"))
            return "STANDARDDELIVERY.SEQUENCENUMBER";
        else if(property.equals("DELIVERSTERILE"))
            return "STANDARDDELIVERY.DELIVERSTERILE";
        else if(property.equals("CLEANRETURN"))
            return "STANDARDDELIVERY.CLEANRETURN";
        else if(property.equals("GENERATEZEROLINES"))
            return "STANDARDDELIVERY.GENERATEZEROLINES";
        else if(property.equals("NUMBEROFTRANSPORTARTICLES"))
            return "STANDARDDELIVERY.NUMBEROFTRANSPORTARTICLES";
        else if(property.equals("LASTPACKINGDATE"))
            return "STANDARDDELIVERY.LASTPACKINGDATE";
        else if(property.equals("CORRECTSHORTAGES"))
            return "STANDARDDELIVERY.CORRECTSHORTAGES";
        else if(property.equals("NUMBEROFTRANSPORTARTICLES"))
            return "STANDARDDELIVERY.NUMBEROFTRANSPORTARTICLES";
        else if(property.equals("CORRECTOVERDELIVERIES"))
            return "STANDARDDELIVERY.CORRECTOVERDELIVERIES";
        else if(property.equals("TRUCKLOADPOSITION"))
            return "STANDARDDELIVERY.TRUCKLOADPOSITION";
        else if(property.equals("PLANTDEPARTMENTCODE"))
            return "PLANTDEPARTMENT.CODE";
        else if(property.equals("PLANTDEPARTMENTDESCRIPTION"))
            return "PLANTDEPARTMENT.DESCRIPTION";
        else if(property.equals("TRANSPORTARTICLECODE"))
        	return "TRANSPORTARTICLE.CODE";
        else if(property.equals("WeighingCategory"))
            return "WEIGHINGCATEGORY.CODE";
        else if(property.equals("AllowRecalcPlannedData"))
        	return "STANDARDDELIVERY.ALLOWRECALCPLANNEDDATA";
        else if(property.equals("CombinedTransportationNr"))
            return "STANDARDDELIVERY.COMBINEDTRANSPORTATIONNR";
        else if(property.equals("CostCenterCode"))
        	return "COSTCENTER.CODE";
        else if(property.equals("CostCenterDesc"))
        	return "COSTCENTER.DESCRIPTION";
        else if(property.equals("CostCenterGroupCode"))
        	return "COSTCENTERGROUP.CODE";
        else if(property.equals("CostCenterGroupDesc"))
        	return "COSTCENTERGROUP.DESCRIPTION";
        else
        	throw new IllegalArgumentException("Wrong property : " + property);
    }


	/**
	 * This method returns the minimum information needed for a standard delivery for use in web screens.
	 * 
	 * @param id					the standard delivery id
	 * 
	 * @return PersistentObject		the persistent object (StandardDelivery) with all the minimum information requested
	 * @throws ServerArchipelException
	 */
	@Override
	public PersistentObject getStandardDeliveryMinInfoForWeb(long id) throws ServerArchipelException
	{
		// Returns only the id, the distribution point number and description, and the department
		// number, description and customer, plus the department's loaded info; null when the id is
		// unknown.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int idx = 1;
		StandardDelivery stdDeliv = null;
		String sqlStatement = null;

		try   
		{
			sqlStatement = "select sd.standarddelivery_id, " +
			"      sd.distributionpoint_id, dp.distributionpointnumber, dp.description, " +
			"      dp.department_id, d.departmentnumber, d.description, d.customer_id " +
			"  from standarddelivery sd, distributionpoint dp, department d " +
			"  where sd.distributionpoint_id = dp.distributionpoint_id " +
			"        and dp.department_id = d.department_id " +
			"        and sd.standarddelivery_id = ? ";


			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, id);

			rs = stmt.executeQuery();   
			if (rs.next())
			{					
				idx = 1;
				stdDeliv = new StandardDelivery(rs.getLong(idx++));
				stdDeliv.setDistributionPoint(new DistributionPoint(rs.getLong(idx++)));
				stdDeliv.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx++));
				stdDeliv.getDistributionPoint().setDescription(rs.getString(idx++));
				stdDeliv.getDistributionPoint().setDepartment(new Department(rs.getLong(idx++)));
				stdDeliv.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
				stdDeliv.getDistributionPoint().getDepartment().setDescription(rs.getString(idx++));
				stdDeliv.getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(idx++)));
				genericLoadInfo(stdDeliv.getDistributionPoint().getDepartment());
			}
		}	
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);			
			return stdDeliv;
		} 
		finally 
		{
			DbUtils.close(rs, stmt);
		}

		return stdDeliv;
	}

	/**
	 * This method returns the code of the Transport Article for the export for a specific distributionPointID and productID, sizeID and finMethID combination
	 * 
	 * @param distributionPointID	the distribution point ID
	 * @param productID				the product ID
	 * @param sizeID					the Size ID
	 * @param finMethID				the Fin Method ID
	 * 
	 * @return String 				the Transport Article code, or null if there is none
	 * @throws ServerArchipelException
	 */
	@Override
	public String getTransportArticleForLuumakiExport(long distributionPointID, long productID, long sizeID, long finMethID) throws ServerArchipelException
	{
		// Returns the transport article code of the lowest-sequence standard delivery on the
		// distribution point that has a line for this product, size and finishing method, or null
		// when there is none.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String ret = null;
		try 
		{
			String sqlStatement;			
			int idx = 1;

			sqlStatement =
				"select ta.code from standarddeliveryline sdl, productlistperdistribpoint plpd, standarddelivery sd, transportarticle ta " +
				"where sdl.standarddelivery_id = sd.standarddelivery_id " +
				"      and sd.transportarticle_id = ta.transportarticle_id " +
				"      and sdl.productlistperdistribpoint_id = plpd.productlistperdistribpoint_id " +
				"      and plpd.product_id = ? " +
				"      and plpd.sizedefinition_id = ? " +
				"      and plpd.finishingmethod_id = ? " +
				"      and sd.distributionpoint_id = ? " +
				"order by sd.sequencenumber ";

			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, productID);
			stmt.setLong(idx++, sizeID);
			stmt.setLong(idx++, finMethID);
			stmt.setLong(idx++, distributionPointID);

			rs = stmt.executeQuery();
			if (rs.next()) ret = rs.getString(1);

		}
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);			
			return ret;
		}
		finally 
		{
			DbUtils.close(rs, stmt);
		}
		return ret;
	}

	/**
	 * This method returns the Transport Article of the standard delivery for the distribution point at which the given
	 * unique item is employed, together with its description in the current language.
	 * 
	 * @param uniqueItemID	the unique item ID
	 * 
	 * @return TransportArticle	the transport article, or null if there is none
	 * @throws ServerArchipelException
	 */
	@Override
	public TransportArticle getTransportArticleForOutscanScreen(long uniqueItemID) throws ServerArchipelException
	{
		// Links the unique item through its wearer employment to a distribution point and returns
		// the first transport article found there with its description; null when there is none.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int idx = 1;
		TransportArticle transpArticle = null;

		try   
		{
			// The description subselect in the select list holds the first placeholder, bound to
			// the current language before the unique item id.
			String sqlStatement =
				" select ta.code, "
				+ getCFsDescriptionSubSelect("ta.TRANSPORTARTICLE_ID", "TRANSPORTARTICLE")
				+ "  from standarddelivery  sd, " +
				"      transportarticle  ta,  " +
				"      distributionpoint dp, " +
				"      weareremployment  we, " +
				"      uniqueitemnonpool uin " +
				"  where sd.transportarticle_id = ta.transportarticle_id  " +
				"       and dp.distributionpoint_id = sd.distributionpoint_id  " +
				"       and we.distributionpoint_id = dp.distributionpoint_id  " +
				"       and uin.weareremployment_id = we.weareremployment_id  " +
				"       and uin.uniqueitem_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			idx = 1;

			stmt.setLong(idx++, this.getSession().getCurrentLanguage().getID());
			stmt.setLong(idx++, uniqueItemID);

			rs = stmt.executeQuery();   
			if (rs.next())
			{					
				transpArticle = new TransportArticle();
				transpArticle.setCode(rs.getString(1));
				transpArticle.addDescription(new DescriptionObject('X', this.getSession().getCurrentLanguage(), rs.getString(2)));
			}
		}	
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);			
			return transpArticle;
		}
		finally 
		{
			DbUtils.close(rs, stmt);
		}
		return transpArticle;
	}

	/**
	 * This method returns the number of transport articles for printing stickers for the given distributionpointID.
	 * 
	 * @param distributionPointID		the distributionpoint ID
	 * 
	 * @return int						the noOfTransportArticles
	 * @throws ServerArchipelException
	 */
	@Override
	public int getNoOfTransportArticlesForPrintingStickers(long distributionPointID) throws ServerArchipelException
	{
		// Returns the number of transport articles of the first standard delivery row found for
		// the distribution point, 0 when there is none or when an SQL error is handled.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int idx = 1;
		int noOfTransportArticles = 0;

		try   
		{
			String sqlStatement =
				" select sd.numberoftransportarticles " +
				"  from standarddelivery  sd " +
				"  where sd.distributionpoint_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			idx = 1;
			stmt.setLong(idx++, distributionPointID);

			rs = stmt.executeQuery();   
			if (rs.next())
			{					
				noOfTransportArticles = rs.getInt(1);
			}
		}	
		catch (SQLException e)
		{
			ExceptionHandlerServer.handle(e);			
			return noOfTransportArticles;
		}
		finally 
		{
			DbUtils.close(rs, stmt);
		}
		return noOfTransportArticles;
	}

	/**
	 *  Returns the sum of the standard delivery amounts for the day of the week<br>
	 *  of the given date, optionally for one product and for the first given<br>
	 *  of customer, department or route. Lines that already have a packing note<br>
	 *  or a temporary delivery stop on that date are left out.
	 *
	 *@param  customer_id                  The Customer ID we are working on, or -1
	 *@param  department_id                The Department ID we are working on, or -1
	 *@param  route_id                     The Route ID we are working on, or -1
	 *@param  product_id                   the product id
	 *@param  date                         The current date
	 *@return                              The sum of the standard delivery amounts
	 *@exception  ServerArchipelException  the exception
	 */
	@Override
	public int getStandardDelProductAmountSum(long customer_id, long department_id, long route_id, long product_id, java.sql.Date date)
	throws ServerArchipelException
	{
		// Placeholders in order: day id, packing note date, eleven week and year values for the
		// temporary stop checks, four dates, then the optional product id and scope id.
		String sqlSelect = "select SVA.AMOUNT ";
		String fromSql = "from standarddeliveryamount SVA, standarddeliveryline SVL, standarddelivery SV, PRODUCTLISTPERDISTRIBPOINT pd, DISTRIBUTIONPOINT ";
		// Lines already covered on date by a packing note are excluded; such a note has a line
		// with a positive standard or variation amount for the same product, size and finishing
		// method. Lines with a temporary stop that covers the date's week or the date itself are
		// excluded too.
		String sqlWhere = "where SVA.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID " +
		"and SVL.STANDARDDELIVERY_ID = SV.STANDARDDELIVERY_ID " +
		"and SV.distributionpoint_id = DISTRIBUTIONPOINT.distributionpoint_id " +
		"and SVL.Productlistperdistribpoint_Id = PD.PRODUCTLISTPERDISTRIBPOINT_ID " +
		"and PD.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.distributionpoint_id " +
		"and SVA.Day_Id = ? " +
		"AND not exists (select /*+index(PN XIE13PACKINGNOTE)*/ PN.Packingnote_Id from packingnote PN " +
		" where exists (select /*+index(PNL XAK2PACKINGNOTELINE)*/ PNL.PACKINGNOTELINE_ID from Packingnoteline PNL " +
		"  where PNL.Product_Id = PD.PRODUCT_ID " +
		"   AND (PNL.STANDARDAMOUNT > 0 OR PNL.VARIATIONAMOUNT > 0) " +
		"  AND PNL.Sizedefinition_Id = PD.Sizedefinition_Id " +
		"  AND PNL.FINISHINGMETHOD_ID = PD.FINISHINGMETHOD_ID " +
		"  AND PNL.Packingnote_Id = PN.Packingnote_Id " +
		"  ) " +
		" AND PN.Deliverydate = ? " +
		" AND PN.Distributionpoint_Id = SV.Distributionpoint_Id " +
		" ) " +
		"and not exists " +
		"  (select 1 " +
		"  from temporarydeliverystop ws " +
		"  where ws.standarddeliveryline_id = svl.standarddeliveryline_id " +
		"    and ((ws.temporarystopstartweek <= ws.temporarystopendweek " +
		"         and ? between ws.temporarystopstartweek and ws.temporarystopendweek) " +
		"       or " +
		"         (ws.temporarystopstartweek > ws.temporarystopendweek " +
		"         and (? >= ws.temporarystopstartweek or ? <= ws.temporarystopendweek)))) " +
		"and not exists " +
		"  (select 1 " +
		"  from temporarydeliverystop yws " +
		"  where yws.standarddeliveryline_id = svl.standarddeliveryline_id " +
		"    and ((? = yws.temporarystopstartyear and ? >= yws.tempstopstartweekforyear) " +
		"    or ? > yws.temporarystopstartyear) " +
		"    and ((? = yws.temporarystopendyear and ? <= yws.tempstopendweekforyear) " +
		"    or ? < yws.temporarystopendyear)) " +
		"and not exists " +
		"  (select 1 " +
		"  from temporarydeliverystop ws " +
		"  where ws.standarddeliveryline_id = svl.standarddeliveryline_id " +
		"    and ws.startdate <= ? " +
		"    and ws.enddate >= ?) " +
		"and SVL.DATEACTIVE <=  ? \n" +
		"  and SVL.Dateinactive >  ? ";

		// A product id of 0 or less means all products.
		if (product_id > 0)
			sqlWhere += "and PD.PRODUCT_ID = ? ";

		// CustomerID is given
		if (customer_id != -1)
		{
			// The scope is set by the first id that is not -1, checked in the order customer,
			// department, route; the remaining ids are ignored.
			fromSql += ",DEPARTMENT ";
			sqlWhere += "and\tDISTRIBUTIONPOINT.department_id = DEPARTMENT.department_id " +
			" and\tDEPARTMENT.customer_id = ? ";
		}
		else if (department_id != -1)
		{
			sqlWhere += "and DISTRIBUTIONPOINT.DEPARTMENT_ID = ? ";
		}
		else if (route_id != -1)
		{
			// A route scope covers all departments of the customers that have a stop on that
			// route.
			fromSql += ", DEPARTMENT ";
			sqlWhere += " AND DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID " +
			" AND DEPARTMENT.CUSTOMER_ID IN (SELECT ROUTESTOP.CUSTOMER_ID FROM ROUTESTOP WHERE ROUTESTOP.ROUTE_ID = ? ) ";
		}

		sqlSelect += fromSql + sqlWhere;
		int day_id = ABSUtil.getABSDayOfWeek(date);

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int amount = 0;
		try
		{
			stmt = con.prepareStatement(sqlSelect);
			int index = 1;
			stmt.setInt(index++, day_id);
			stmt.setDate(index++, date);
			// Week-only stops: start week 10 and end week 14 stop weeks 10 to 14. Start 50 and end
			// 3 wraps around, stopping week 50 and later or week 3 and earlier, so week 2 is
			// excluded.
			stmt.setInt(index++, ABSUtil.getWeekNumber(date));
			stmt.setInt(index++, ABSUtil.getWeekNumber(date));
			stmt.setInt(index++, ABSUtil.getWeekNumber(date));
			// Year-aware stops compare week and year together: a stop from year Y week 48 to year
			// Y+1 week 5 covers week 50 of Y and week 2 of Y+1.
			stmt.setInt(index++, ABSUtil.getYearNumberOfWeek(date));
			stmt.setInt(index++, ABSUtil.getWeekNumber(date));
			stmt.setInt(index++, ABSUtil.getYearNumberOfWeek(date));
			stmt.setInt(index++, ABSUtil.getYearNumberOfWeek(date));
			stmt.setInt(index++, ABSUtil.getWeekNumber(date));
			stmt.setInt(index++, ABSUtil.getYearNumberOfWeek(date));
			// Two dates for the date-range stops, then two for the line's activity window: the
			// line must be active on or before date and become inactive strictly after it.
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);
			stmt.setDate(index++, date);
			if (product_id > 0)
				stmt.setLong(index++, product_id);

			if (customer_id != -1)
				stmt.setLong(index++, customer_id);
			else if (department_id != -1)
			{
				stmt.setLong(index++, department_id);
			}
			else if (route_id != -1)
				stmt.setLong(index++, route_id);

			rs = stmt.executeQuery();
			// The amounts are summed in Java, row by row, into an int.
			while (rs.next())
				amount += rs.getInt(1);
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			try
			{
				DbUtils.close(rs, stmt);
			}
			catch (Exception ex2)
			{
				ExceptionHandlerServer.handle(ex2);
			}
		}

		return amount;
	}

	/**
	 * This method returns the delivery scans for the standard delivery for the outscan sort
	 * 
	 * @param date					the date from which we need to get standard delivery scans for
	 * @param customerID			the customer ID from which we need to get standard delivery scans for
	 * @param departmentID			the department ID from which we need to get standard delivery scans for
	 * @param plantDepartmentID		the plant department ID that the report needs to retrieve scans for
	 * @param businessUnitID		the business unit ID that the report needs to retrieve scans for
	 * 
	 * @return ArrayList			with all the delivery scans, or null if the result set has no fetch size
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getAllStandardDeliveryScansForOutscanSort(Date date , long customerID, long departmentID, long plantDepartmentID, long businessUnitID)	throws ServerArchipelException
	{
		// Creates DeliveryScan objects in memory, one per matching standard delivery amount row
		// for the weekday of date; nothing is written to the database.
		String sqlStatement = "select  d1.customer_id," +
		"SV.distributionpoint_id," +
		"b1.deliverypoint_id," +
		"PD.PRODUCT_ID," +
		"PD.Sizedefinition_Id, " +
		"PD.FINISHINGMETHOD_ID," +
		"dpy.code," +
		"p1.packingsequence, " +
		"b1.distributionpointnumber," +
		"b1.remarkondeliverynote, " +
		"b1.remarkonpackingnote, " +
		"c1.departmentnumber, " +
		"d1.customernumber " ;

		// The day placeholder comes first, then the optional customer and department ids, which
		// are appended in that order.
		sqlStatement += "from standarddeliveryamount SVA, standarddeliveryline SVL, standarddelivery SV, DISTRIBUTIONPOINT b1, DEPARTMENT c1 ," +
		" PRODUCTLISTPERDISTRIBPOINT pd , customer d1, product p1 , deliverypoint dpy where " +
		"SV.distributionpoint_id = b1.distributionpoint_id " +
		"   and dpy.deliverypoint_id = b1.deliverypoint_id and b1.department_id = c1.department_id " +
		"  and c1.customer_id = d1.customer_id " +
		" and PD.product_id = p1.product_id and SVA.Day_Id = ? ";

		if (customerID > 0)
			sqlStatement += "and d1.customer_id = ? ";

		if (departmentID > 0)
			sqlStatement += "and c1.department_id = ? ";

		// A row is dropped when a packing note for the distribution point, dated from one year
		// before date up to date, has a line with a positive standard amount for the same product,
		// size and finishing method. It is also dropped when that business unit already has a
		// delivery scan without packing note for such an item at the distribution point.
		sqlStatement += "and svl.Productlistperdistribpoint_Id = PD.PRODUCTLISTPERDISTRIBPOINT_ID and PD.DISTRIBUTIONPOINT_ID = b1.distributionpoint_id " +
		"                      and SVA.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID and SVL.STANDARDDELIVERY_ID = SV.STANDARDDELIVERY_ID " +
		"and not exists (select /*+ index(PN XIE13PACKINGNOTE) index(PNL XAK2PACKINGNOTELINE) */ 1 from packingnote PN,Packingnoteline PNL " +
		"                 where PNL.Product_Id = PD.PRODUCT_ID " +
		"                      and PNL.STANDARDAMOUNT > 0" +
		"                and PNL.Sizedefinition_Id = pd.Sizedefinition_Id " +
		"                and PNL.FINISHINGMETHOD_ID = PD.FINISHINGMETHOD_ID " +
		"                and PNL.Packingnote_Id = PN.Packingnote_Id " +
		"                and PN.Deliverydate between ? and ? " +
		"                and PN.Distributionpoint_Id = SV.Distributionpoint_Id " +
		"                ) " +
		"and not exists (select /*+ index(DS XSP4DELIVERYSCAN) */ 1 from deliveryscan ds, uniqueitem ui " +
		"                    where ds.distributionpoint_link_id = SV.distributionpoint_id " +
		"                   and nvl(ds.packingnote_id, 0) = 0 ";
		// Restricts the scan check to one plant department when the id is above 0.
		if (plantDepartmentID > 0)
			sqlStatement += "   and ds.plantdepartment_id = ? ";

		sqlStatement += "                 and ds.businessunit_id = ? " +
		"                    and ds.uniqueitem_link_id = ui.uniqueitem_id " +
		"                    and ui.product_id = PD.product_id " +
		"                   and ui.sizedefinition_id = PD.sizedefinition_id " +
		"                   and ui.finishingmethod_id = PD.finishingmethod_id) " ;

		int day_id = ABSUtil.getABSDayOfWeek(date);
		ArrayList list = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setInt(index++, day_id);
			if (customerID > 0)
				stmt.setLong(index++, customerID);
			if (departmentID > 0)
				stmt.setLong(index++, departmentID);
			// The packing note window runs from one year before date through date.
			stmt.setDate(index++, ABSUtil.getDatePlusYears(date,-1));
			stmt.setDate(index++, date);
			if (plantDepartmentID > 0)
				stmt.setLong(index++, plantDepartmentID);
			stmt.setLong(index++, businessUnitID);

			rs = stmt.executeQuery();
			int size = rs.getFetchSize();
			if (size > 0)
			{
				list = new ArrayList(rs.getFetchSize());
				while (rs.next())
				{
					index = 1;

					DeliveryScan ds = new DeliveryScan();
					CustomerLink cl = new CustomerLink(rs.getLong(index++));
					ds.setCustomerLink(cl);
					DistributionPointLink dpl = new DistributionPointLink(rs.getLong(index++));
					// Each scan gets a unique item link with id 0 and the current time as its scan
					// time.
					ds.setUniqueItemLink(new UniqueItemLink(0));
					ds.setScanTimeStamp(new Timestamp(System.currentTimeMillis()));
					long id = rs.getLong(index++);
					if (rs.wasNull())
						ds.setDeliveryPointLink(null);
					else
						ds.setDeliveryPointLink(new DeliveryPointLink(id));
					ds.setProductLink(new ProductLink(rs.getLong(index++)));
					ds.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
					ds.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
					String code = rs.getString(index++);
					if (ds.getDeliveryPointLink() != null)
						ds.getDeliveryPointLink().setCode(code);
					ds.setTotalNumberOfPieces(rs.getInt(index++));
					dpl.setDistributionPointNumber(rs.getLong(index++));
					dpl.setDescription(rs.getString(index++));
					dpl.setLegacyDistributionPointNumber(rs.getString(index++));
					// The department link carries id -1 and holds only its number and the customer
					// link.
					DepartmentLink dl = new DepartmentLink(-1);
					dl.setDepartmentNumber(rs.getLong(index++));
					long cusNum = rs.getLong(index++);
					cl.setCustomerNumber(cusNum);
					dl.setCustomerLink(cl);
					dpl.setDepartmentLink(dl);
					ds.setDistributionPointLink(dpl);
					// Fixed values for each generated scan: charge washing, not from stock, not
					// customer owned, delivery note adjustment -1, outscan-no-delivery 0, origin
					// 1, and the given business unit.
					ds.setChargeWashing(true);
					ds.setFromStock(false);
					ds.getUniqueItemLink().setCustomerOwned(false);
					ds.setDelNotAdjustment(-1);
					ds.setOutScanNoDelivery(0);
					ds.setOrigin(1);
					ds.setBusinessUnit(new BusinessUnit(businessUnitID));
					list.add(ds);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			try
			{
				DbUtils.close(rs, stmt);
			}
			catch (Exception ex2)
			{
				ExceptionHandlerServer.handle(ex2);
			}
		}

		return list;
	}


    /**
     * Sums the standard amounts for one product, size and finishing method on the distribution
     * point for the weekday of date. Amounts are left out when a packing note line with a positive
     * standard amount for that item exists within the year up to date.
     */
    @Override
    public int getAmountStandardDelivery(long distributionPointID, Date date,
            long productID, long sizeID, long finishingMethodID) throws ServerArchipelException
            {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs=null;
        int amount = 0;
        int day_id = ABSUtil.getABSDayOfWeek(date);
        String sqlStatement =
                "select  sum(SVA.Amount) " +
                        "from standarddeliveryamount SVA, standarddeliveryline SVL, standarddelivery SV,PRODUCTLISTPERDISTRIBPOINT pd " +
                        "where SV.distributionpoint_id = ? " +
                        "  and SVA.Day_Id = ? " +
                        "AND PD.DISTRIBUTIONPOINT_ID = SV.distributionpoint_id " +
                        "and svl.Productlistperdistribpoint_Id = PD.PRODUCTLISTPERDISTRIBPOINT_ID " +
                        "and SVA.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID " +
                        "and SVL.STANDARDDELIVERY_ID = SV.STANDARDDELIVERY_ID " +
                        "and PD.PRODUCT_ID =? " +
                        "and pd.Sizedefinition_Id =? " +
                        "and PD.FINISHINGMETHOD_ID =? " +

                        // and not exists of a packing note with the same
                        // product+sizedef+finishingmethod & deliverydate
                        "and not exists (select /*+ index(PN XIE13PACKINGNOTE) index(PNL XAK2PACKINGNOTELINE) */ 1 from packingnote PN,Packingnoteline PNL " +
                        "                 where PNL.Product_Id = PD.PRODUCT_ID " +
                        "                 and PNL.STANDARDAMOUNT > 0 " +
                        "                 AND pnl.Sizedefinition_Id = pd.Sizedefinition_Id " +
                        "                 AND PNL.FINISHINGMETHOD_ID = PD.FINISHINGMETHOD_ID " +
                        "                 and PNL.Packingnote_Id = PN.Packingnote_Id " +
                        "                 and PN.Deliverydate between ? and ? " +
                        "                 and PN.Distributionpoint_Id = SV.Distributionpoint_Id " +
                "                 ) ";
        try {
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++,distributionPointID);
            stmt.setInt(index++,day_id);
            stmt.setLong(index++,productID);
            stmt.setLong(index++,sizeID);
            stmt.setLong(index++,finishingMethodID);

            // Alle packing notes van die afgelope 12 maande ingesluit
            stmt.setDate(index++, ABSUtil.getDatePlusYears(date, -1));
            stmt.setDate(index++, date);

            rs = stmt.executeQuery();
            // SUM over no rows gives NULL, which getInt reads as 0.
            if (rs.next()) {
                amount = rs.getInt(1);
                if (amount == 0){
                    return amount;

                }
            }

        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(rs,stmt);
        }
        return amount;
            }

    /**
     * updateStandardDeliveryPlantDepartmentForCustomer(long custID, long plantDepartmentID)
     *         Zet de plantDepartment_ID van alle S.V. van de klant op de gegeven waarde (leeg bij -1).
     */
    @Override
    public void updateStandardDeliveryPlantDepartmentForCustomer(long custID,
            long plantDepartmentID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        // Updates every standard delivery of the customer's departments and stamps the current
        // system user and time on each.
        String sqlStatement =
                " update STANDARDDELIVERY " +
                        " set plantDepartment_ID = ? , " +
                        " systemUser_ID = ? , " +
                        " timestamp = ? " +
                        " where STANDARDDELIVERY_ID in " +
                        " (SELECT distinct STANDARDDELIVERY_ID " +
                        " from STANDARDDELIVERY, DISTRIBUTIONPOINT, DEPARTMENT " +
                        " where STANDARDDELIVERY.distributionpoint_id = " +
                        " DISTRIBUTIONPOINT.distributionpoint_id " +
                        " and DISTRIBUTIONPOINT.department_id = DEPARTMENT.department_id " +
                " and DEPARTMENT.customer_id = ?) ";

        int index =1;
        try {
            stmt = con.prepareStatement(sqlStatement);
            if (plantDepartmentID !=-1){
                stmt.setLong(index,plantDepartmentID);
            }
            else
            {
                stmt.setNull(index,Types.INTEGER);
            }
            index++;



            stmt.setLong(index++,getSysUserID());
            stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

            stmt.setLong(index++,custID);

            stmt.executeUpdate();
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            DbUtils.close(stmt);
        }

    }

    /* (non-Javadoc)
     * @see obvatia.dal.customer.IPDStandardDelivery#getInfoForLog(long)
     */
    @Override
    public ArrayList getInfoForLog(long stdDeliveryID) throws ServerArchipelException
    {
        // Returns the department number and the distribution point number of the standard delivery
        // as two Long values in that order, or null when it does not exist.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        String sqlStatement =
                "SELECT dep.departmentnumber, dp.distributionpointnumber\n" +
                        "  FROM standarddelivery sd, distributionpoint dp, department dep\n" +
                        " WHERE sd.distributionpoint_id = dp.distributionpoint_id\n" +
                        "   AND dp.department_id = dep.department_id\n" +
                        "   AND sd.standarddelivery_id = ?";
        int index = 1;
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++,stdDeliveryID);
            rs = stmt.executeQuery();
            if (rs.next())
            {
                index = 1;
                al = new ArrayList();
                al.add(Long.valueOf(rs.getLong(index++)));
                al.add(Long.valueOf(rs.getLong(index++)));
            }
        }
        catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        finally {
            // Only the statement is closed; under JDBC, closing a statement also closes its open
            // result set.
            DbUtils.close(stmt);
        }
        return al;
    }

    /**
     * True when the application server has the LOADOPTIMIZER module; a failure is only logged and
     * gives false.
     */
    private boolean hasLoadOptimiser()
    {
        boolean hasLoadOptimiser = false;
        try {
            hasLoadOptimiser =  AppServer.getInstance().hasModule("LOADOPTIMIZER");
        } catch (Exception ex)
        {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Cannot create DeliverySchemeProcedures");
        }
        return hasLoadOptimiser;
    }

    /** {@inheritDoc} */
    @Override
    public PersistentObject getDeliveryStandardforPLPD(long plpd_id) throws ServerArchipelException {
        // Returns the standard delivery that owns a line for the product list entry, with only its
        // two correction flags filled, or null when there is none.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        StandardDelivery sd = null;

        String sqlStatement = null;

        try{
            sqlStatement = "SELECT SD.STANDARDDELIVERY_ID, SD.CORRECTOVERDELIVERIES, SD.CORRECTSHORTAGES " +
                    " FROM STANDARDDELIVERY SD, STANDARDDELIVERYLINE SDL " +
                    " WHERE SD.STANDARDDELIVERY_ID = SDL.STANDARDDELIVERY_ID " +
                    " AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plpd_id);

            rs = stmt.executeQuery();
            int i = 1;

            if (rs.next()){
                sd = new StandardDelivery(rs.getLong(i++));
                sd.setCorrectOverDeliveries(rs.getString(i++).equals("Y")?true:false);
                sd.setCorrectShortages(rs.getString(i++).equals("Y")?true:false);
            }

        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }
        finally{
            DbUtils.close(rs,stmt);
        }

        return sd;
    }

    @Override
    public void updateSDForPlannedData(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try{
            // Resets allowrecalcplanneddata to 0 on the customer's standard deliveries and stamps
            // user and time, but only when the customer's own allowrecalcplanneddata is 0;
            // otherwise the subquery is empty and no row changes.
            String sqlStatement = "update standarddelivery sd\n" +
                    "   set sd.allowrecalcplanneddata = 0,\n" +
                    "       sd.systemuser_id          = ?,\n" +
                    "       sd.timestamp              = ?\n" +
                    " where sd.allowrecalcplanneddata <> 0\n" +
                    "   and sd.distributionpoint_id in\n" +
                    "       (select dp.distributionpoint_id\n" +
                    "          from distributionpoint dp, \n" +
                    "               department dep, \n" +
                    "               customer c\n" +
                    "         where dp.department_id = dep.department_id\n" +
                    "           and dep.customer_id = c.customer_id\n" +
                    "           and c.customer_id = ?\n" +
                    "           and c.allowrecalcplanneddata = 0)";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, customerID);
            stmt.executeUpdate();

        }
        catch (Exception ex)
        {
            ExceptionHandlerServer.handle(ex);
        }
        finally
        {
            DbUtils.close(stmt);
        }

    }

    /**
     * Counterpart of getAllDeliveryStandardsFor over all sequences. It reads product, size and
     * finishing method codes and descriptions in the current language from the same row instead of
     * loading each line separately, so lines are built only from the row.
     */
    @Override
    public ArrayList<StandardDelivery> retrieveAllDeliveryStandards(	long distributionpoint_id,
            Date date,
            long businessunit_id,
            boolean excludeTM3,
            int plpcToBeSkipped,
            ReasonCode reasonCode,
            boolean addRQA)
                    throws ServerArchipelException{

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<StandardDelivery> result = null;

        String sqlStatement = null;
        long id = 0;
        // The session language is read once and used for the three description lookups and for the
        // Language objects.
        long languageID = this.getSession().getCurrentLanguage().getID();
        boolean calculateAvgQty = false;

        try{
            calculateAvgQty = AppServer.getBooleanSettingValue("SHOWAVGDELQTY");
        } catch (Exception e)
        {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        try{
            // Column order: ids, dates, size sequence, the optional history pair, the optional
            // circulating inventory, then the product list, product, size and finishing method
            // columns; the reads below follow this order.
            sqlStatement = "select A.STANDARDDELIVERY_ID,\r\n" +
"B.STANDARDDELIVERYLINE_ID,\r\n" +
"B.DATEACTIVE,\r\n" +
"B.DATEINACTIVE,\r\n" +
"PS.SEQUENCENUMBER,\r\n";
            if (calculateAvgQty)
            {
                sqlStatement = sqlStatement +
                        " (select /*+ index(a XSPEEDDELIVERYHISTORY) */ sum(a.amountdelivered)"
                        + "           from deliveryhistory a"
                        + "          where a.distributionpoint_link_id = PLPDP.DISTRIBUTIONPOINT_ID"
                        + "            and a.deliverydate >= ? - 24 * 7"
                        + "            and a.deliverydate <= ?"
                        + "            and a.product_link_id = PLPDP.Product_Id"
                        + "            and a.sizedefinition_link_id = PLPDP.Sizedefinition_Id"
                        + "            and a.finishingmethod_id = PLPDP.Finishingmethod_Id) delQty,"
                        + "        (select count(distinct b.deliverydate)"
                        + "           from deliveryhistory b"
                        + "          where b.distributionpoint_link_id = plpdp.DISTRIBUTIONPOINT_ID"
                        + "            and b.deliverydate >= ? - 24 * 7"
                        + "            and b.deliverydate <= ?) noDeliveries, ";
            }

            // Circulating inventory comes from a database function, given the line's customer
            // product list entry and date.
            if (addRQA)
                sqlStatement = sqlStatement + "f_get_rqa_forRelLoanBilling(b.productlistpercustomer_id, ?) CIRCINVENTORY,";
            // PRODUCTSIZE and PRODUCT_DESC are inner joins, so a product without a size row or
            // without a description in the language drops the line.
            sqlStatement = sqlStatement + 
                    "       B.PRODUCTLISTPERCUSTOMER_ID,\r\n" +
                    "       PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID,\r\n" +
                    "       PLPDP.PRODUCT_ID,\r\n" +
                    "       P.CODE,\r\n" +
                    "       PD.Description as PRODDESC,\r\n" +
                    "       (select PPS.PACKINGSEQUENCE\r\n" +
                    "          from PLANTPRODUCTSETTINGS PPS\r\n" +
                    "          where PPS.PRODUCT_ID = P.PRODUCT_ID\r\n" +
                    "          and PPS.PLANT_ID = ?) PACKINGPRODUCTSEQUENCE,\r\n" +
                    "       SD.SIZEDEFINITION_ID,\r\n" +
                    "         sd.code SIZECODE,\r\n" +
                    "       (select DESCRIPTION\r\n" +
                    "          from SIZEDEFINITION_DESC\r\n" +
                    "          where SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n" +
                    "          and LANGUAGE_ID = ?) as SIZEDESC,\r\n" +
                    "       FM.FINISHINGMETHOD_ID,\r\n" +
                    "       FM.CODE FINISHMETHCODE,\r\n" +
                    "       (select DESCRIPTION\r\n" +
                    "          from FINISHINGMETHOD_DESC\r\n" +
                    "          where FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID\r\n" +
                    "          and LANGUAGE_ID = ?) as FINISHMETHDESC,\r\n" +
                    "       PLPDP.COUNTSEQUENCE\r\n" +
                    "from STANDARDDELIVERY           A,\r\n" +
                    "     STANDARDDELIVERYLINE       B,\r\n" +
                    "     DISTRIBUTIONPOINT          E,\r\n" +
                    "     PRODUCTLISTPERDISTRIBPOINT PLPDP,\r\n" +
                    "     DEPARTMENT                 D,\r\n" +
                    "     PRODUCTLISTPERCUSTOMER     PLPC,\r\n" +
                    "     PRODUCT                    P,\r\n" +
                    "     SIZEDEFINITION SD,\r\n" +
                    "     FINISHINGMETHOD FM,\r\n" +
                    "     PRODUCTSIZE PS,\r\n" +
                    "     PRODUCT_DESC PD\r\n" +
                    "where A.DISTRIBUTIONPOINT_ID = ?\r\n" +
                    "   and E.Distributionpoint_Id = ?\r\n" +
                    "   and plpdp.distributionpoint_id = ? \r\n" +
                    "   and E.DEPARTMENT_ID = D.DEPARTMENT_ID\r\n" +
                    "   and A.STANDARDDELIVERY_ID = B.STANDARDDELIVERY_ID\r\n" +
                    "   and B.PRODUCTLISTPERDISTRIBPOINT_ID =  PLPDP.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" +
                    "   and P.PRODUCT_ID = PLPDP.PRODUCT_ID\r\n" +
                    "   and PLPC.PRODUCT_ID = PLPDP.PRODUCT_ID\r\n" +
                    "   and PS.PRODUCT_ID = P.PRODUCT_ID\r\n" +
                    "   and PD.PRODUCT_ID = P.PRODUCT_ID\r\n" +
                    "   and PLPC.CUSTOMER_ID = D.CUSTOMER_ID\r\n" +
                    "   and PLPC.FINISHINGMETHOD_ID = PLPDP.FINISHINGMETHOD_ID\r\n" +
                    "   and PLPDP.Finishingmethod_Id=FM.FINISHINGMETHOD_ID\r\n" +
                    "   and PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID\r\n" +
                    "   and PLPDP.Sizedefinition_Id=sd.sizedefinition_id\r\n" +
                    "   and (PD.LANGUAGE_ID = ?)\r\n" +
                    "   and exists\r\n" +
                    "   (select 1\r\n" +
                    "          from  PRODUCTGROUP PG, CUSTOMERACTIVITIES CA\r\n" +
                    "          where P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID\r\n" +
                    "          and CA.CUSTOMER_ID = D.CUSTOMER_ID\r\n" +
                    "          and CA.PROCESSBUSINESSUNIT_ID = ?\r\n" +
                    "          and CA.ACTIVITY_ID = PG.ACTIVITY_ID)";

            // As in getAllDeliveryStandardsFor, the merchandise type condition appears only when
            // there is a reason code.
            if (reasonCode != null){
                if (excludeTM3)
                    sqlStatement += " AND P.TYPEOFMERCHANDISE <> ?";
                else
                    sqlStatement +=	" AND P.TYPEOFMERCHANDISE = ? ";
            }

            // Size match: the exact size, or the getSizeStarID size, which is optionally
            // restricted by Bm4allowsales; unlike in getAllDeliveryStandardsFor, nothing checks
            // whether an exact-size entry exists.
            sqlStatement += "   and (PLPC.SIZEDEFINITION_ID = PLPDP.SIZEDEFINITION_ID or\r\n" +
                    "       (PLPC.SIZEDEFINITION_ID = ? ";
            if (plpcToBeSkipped != -1)
                sqlStatement += " AND PLPC.Bm4allowsales "+((plpcToBeSkipped == 0)?" <> ":" = ")+" ? \n";
            sqlStatement +=  ")) \r\n" ;
            sqlStatement += "   AND PLPC.Dateactive <= ? \r\n" +
                    "   and PLPC.Dateinactive >= ? \r\n";

            if (plpcToBeSkipped != -1){
                if (plpcToBeSkipped==0)
                    sqlStatement += " and PLPC.Bm4allowsales <> ? \r\n";
                else
                    sqlStatement += " and PLPC.Bm4allowsales = ? \r\n";
            }

            stmt = con.prepareStatement(sqlStatement);


            // Bind order: history dates (4), RQA date, plant, size and finishing method languages,
            // the distribution point three times, product language, business unit, merchandise
            // type, size id, Bm4allowsales, two dates, Bm4allowsales.
            int idx = 1;

            if (calculateAvgQty)
            {
                stmt.setDate(idx++, date);
                stmt.setDate(idx++, date);
                stmt.setDate(idx++, date);
                stmt.setDate(idx++, date);
            }


            if (addRQA)
            {
                stmt.setDate(idx++, date);
            }

            stmt.setLong(idx++, this.getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++,distributionpoint_id);
            stmt.setLong(idx++,distributionpoint_id);
            stmt.setLong(idx++,distributionpoint_id);
            stmt.setLong(idx++, languageID);
            stmt.setLong(idx++,businessunit_id);


            if (reasonCode != null){
                stmt.setInt(idx++,3);
            }
            stmt.setLong(idx++,pdSizeDefinition.getSizeStarID());
            if (plpcToBeSkipped != -1)
                stmt.setInt(idx++,1);
            stmt.setDate(idx++, date );
            stmt.setDate(idx++, date);
            if (plpcToBeSkipped != -1)
                stmt.setInt(idx++,1);

            rs = stmt.executeQuery();
            result = new ArrayList<StandardDelivery>();
            StandardDelivery sd = new StandardDelivery();
            while(rs.next()){
                idx = 1;
                // a new standard delivery starts whenever the id changes; its lines follow
                if (rs.getLong(idx) != id){
                    id = rs.getLong(idx++);
                    StandardDelivery sd1 = new StandardDelivery(id);
                    sd=sd1;
                    result.add(sd);
                }else
                    idx++;

                StandardDeliveryLine sdl = new StandardDeliveryLine(rs.getLong(idx++));
                sdl.setDateActive(rs.getDate(idx++));
                sdl.setDateInactive(rs.getDate(idx++));
                sdl.setDateActiveWeek(rs.getInt(idx++));
                if (calculateAvgQty)
                {
                    int delQty = rs.getInt(idx++);
                    int nrDeliv = rs.getInt(idx++);

                    // Integer average: for example 30 over 4 delivery dates gives 7.
                    if (nrDeliv > 0)
                        sdl.setNoShifts(delQty/nrDeliv);
                }
                
                if (addRQA)
                    sdl.setRqaDTO(rs.getInt(idx++));
                sdl.setProductListPerCustomerID(rs.getLong(idx++));
                ProductListPerDistributionPoint plpd = new ProductListPerDistributionPoint(rs.getLong(idx++));
                Product prod = new Product(rs.getLong(idx++));
                prod.setCode(rs.getString(idx++));
                // Each description is stored for the session language only.
                prod.setAllDescriptions(new Language(languageID), rs.getString(idx++));
                int plantSpecificProductSequence = rs.getInt(idx++);
                boolean existsPlantSpecificProductSequence = !rs.wasNull();
                if (existsPlantSpecificProductSequence)
                {
                    prod.setPackingSequence(plantSpecificProductSequence);
                }

                plpd.setProduct(prod);
                SizeDefinition sizeDef = new SizeDefinition(rs.getLong(idx++));
                sizeDef.setCode(rs.getString(idx++));
                sizeDef.setAllDescriptions(new Language(languageID), rs.getString(idx++));
                plpd.setSizeDefinition(sizeDef);
                FinishingMethod fm = new FinishingMethod(rs.getLong(idx++));
                fm.setCode(rs.getString(idx++));
                fm.setAllDescriptions(new Language(languageID), rs.getString(idx++));
                plpd.setFinishingMethod(fm);
                plpd.setCountSequence(rs.getShort(idx++));
                sdl.setProductListPerDistrPoint(plpd);
                sd.addStandardDeliveryLine(sdl);

            }

        }
        catch (SQLException e) {
            ExceptionHandlerServer.handle(e);
        }
        finally{
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    // counts the other standard deliveries of the customer on active distribution points with the same CombinedTransportationNr
    @Override
    public int noOfCPSameCombinedTransportationNr(long custID, int combinedTransportationNr, long standarddeliveryID) throws ServerArchipelException
    {
        // Counts the customer's other standard deliveries on active distribution points that share
        // the number; the delivery itself is excluded, so 0 means the number is unique. Handled
        // errors give 0.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            String sqlStatement = "select count(*) from standarddelivery sd, distributionpoint dp, department dep where sd.distributionpoint_id = dp.distributionpoint_id and dp.department_id=dep.department_id and dep.customer_id = ? and sd.combinedtransportationnr = ? and dp.active = 'Y' and sd.standarddelivery_id <> ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, custID);
            stmt.setInt(2, combinedTransportationNr);
            stmt.setLong(3, standarddeliveryID);

            rs = stmt.executeQuery();
            if (rs.next())
                return rs.getInt(1);
            else
                return 0;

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
   * Returns the linen reduction of the distribution point's standard delivery with that sequence,
   * 0 when there is none or when an error is handled.
   */
  @Override
  public int getLinenReduction(long distributionPointID, int sequenceNumber) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      String sqlStatement = "SELECT SD.LINENREDUCTION "
          + "  FROM STANDARDDELIVERY SD "
          + "WHERE SD.DISTRIBUTIONPOINT_ID = ? "
          + "AND SD.SEQUENCENUMBER = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, distributionPointID);
      stmt.setInt(2, sequenceNumber);

      rs = stmt.executeQuery();
      if (!rs.next())
        return 0;
      return rs.getInt(1);
    }

    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return 0;
    }
    finally {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Sums the standard amounts for the order line's product, size and finishing method at the
   * distribution point on dayID; gives 0 when nothing matches, since SUM over no rows is NULL and
   * getInt reads that as 0.
   */
  @Override
  public int getStandardDeliveryAmountForIOL(long distributionPointID, int dayID, 
      InternetOrderLine internetOrderLine)
  throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int amount = 0;
    String sqlStatement = "select sum(SVA.AMOUNT)\r\n" + 
    		"  from STANDARDDELIVERYAMOUNT     SVA,\r\n" + 
    		"       STANDARDDELIVERYLINE       SVL,\r\n" + 
    		"       STANDARDDELIVERY           SV,\r\n" + 
    		"       PRODUCTLISTPERDISTRIBPOINT PD\r\n" + 
    		" where SV.DISTRIBUTIONPOINT_ID = ?\r\n" + 
    		"   and SVA.DAY_ID = ?\r\n" + 
    		"   and PD.DISTRIBUTIONPOINT_ID = SV.DISTRIBUTIONPOINT_ID\r\n" + 
    		"   and SVL.PRODUCTLISTPERDISTRIBPOINT_ID = PD.PRODUCTLISTPERDISTRIBPOINT_ID\r\n" + 
    		"   and SVA.STANDARDDELIVERYLINE_ID = SVL.STANDARDDELIVERYLINE_ID\r\n" + 
    		"   and SVL.STANDARDDELIVERY_ID = SV.STANDARDDELIVERY_ID\r\n" + 
    		"   and PD.PRODUCT_ID = ?\r\n" + 
    		"   and PD.SIZEDEFINITION_ID = ?\r\n" + 
    		"   and PD.FINISHINGMETHOD_ID = ? ";
    try {
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setLong(index++, distributionPointID);
      stmt.setInt(index++, dayID);
      stmt.setLong(index++, internetOrderLine.getProduct().getID());
      stmt.setLong(index++, internetOrderLine.getSizeDefinition().getID());
      stmt.setLong(index++, internetOrderLine.getFinishingMethod().getID());
      
      rs = stmt.executeQuery();
      if (rs.next()) 
        amount = rs.getInt(1);  
    }
    catch (Exception ex) {
      ExceptionHandlerServer.handle(ex);
    } 
    finally {
      DbUtils.close(rs, stmt);
    }

    return amount;
  }

  /**
   * Works like getTransportArticleForOutscanScreen but reaches the distribution point through the
   * unique item's own distribution point instead of a wearer employment; null when there is none.
   */
  @Override
  public TransportArticle getTransportArticleForOutscanPool(long uniqueItemID)
      throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    TransportArticle transportArticle = null;
    try {
      String sqlStatement = " select ta.code, "
          + getCFsDescriptionSubSelect("ta.TRANSPORTARTICLE_ID","TRANSPORTARTICLE")
          + " from standarddelivery  sd,"
          + "       transportarticle  ta, "
          + "       distributionpoint dp,"
          + "       uniqueitem ui"
          + "  where sd.transportarticle_id = ta.transportarticle_id"
          + "        and dp.distributionpoint_id = sd.distributionpoint_id"        
          + "        and ui.distributionpoint_id = dp.distributionpoint_id"
          + "        and ui.uniqueitem_id = ?";
      
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
      stmt.setLong(idx++, uniqueItemID);
      rs = stmt.executeQuery();
      if (rs.next()) {
        transportArticle = new TransportArticle();
        transportArticle.setCode(rs.getString(1));
        transportArticle.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(2)));
      }
    }
    catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    return transportArticle;

  }

  /**
   * Runs the same customer query as the six-parameter getCollection, but keeps the column list
   * apart so that prepareDynamicSql can build a count select or a row-range select from sc.
   */
  @Override
  public ArrayList dynamicGetCollection(long customerID, boolean onlyActive, boolean activeDeps,
      long webUserID, int fromWeb, SelectionCriteria sc)
  throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList resultArrayList = null;
    String sqlStatement = null;
    try {
      String sqlColumns = "STANDARDDELIVERY.STANDARDDELIVERY_ID, " // 1
          + "STANDARDDELIVERY.SEQUENCENUMBER, " // 2
          + "STANDARDDELIVERY.DELIVERSTERILE, " // 3
          + "STANDARDDELIVERY.CLEANRETURN, " // 4
          + "STANDARDDELIVERY.GENERATEZEROLINES, " // 5
          + "STANDARDDELIVERY.NUMBEROFTRANSPORTARTICLES, " // 6
          + "STANDARDDELIVERY.LASTPACKINGDATE, " // 7
          + "STANDARDDELIVERY.CORRECTSHORTAGES, " // 8
          + "STANDARDDELIVERY.CORRECTOVERDELIVERIES, " // 9
          + "STANDARDDELIVERY.TRUCKLOADPOSITION, " // 10
          + "STANDARDDELIVERY.SYSTEMUSER_ID, " // 11
          + "STANDARDDELIVERY.TIMESTAMP, " // 12
          + "STANDARDDELIVERY.PLANTDEPARTMENT_ID SDPLANTDEP_ID, " // 13
          + "PLANTDEPARTMENT.CODE PDCODE, " // 14
          + "PLANTDEPARTMENT.DESCRIPTION PDDESC, " // 15
          + "STANDARDDELIVERY.TRANSPORTARTICLE_ID, " // 16
          + "TRANSPORTARTICLE.CODE TACODE, " // 17
          + getCFsDescriptionSubSelect("STANDARDDELIVERY.TRANSPORTARTICLE_ID","TRANSPORTARTICLE") + " TADESC, " // 18
          + "STANDARDDELIVERY.DISTRIBUTIONPOINT_ID, " // 19
          + "DISTRIBUTIONPOINT.DISTRIBUTIONPOINTNUMBER, " // 20
          + "DISTRIBUTIONPOINT.DESCRIPTION DPDESC," // 21
          + "DISTRIBUTIONPOINT.DEPARTMENT_ID , " // 22
          + "WEIGHINGCATEGORY.WEIGHINGCATEGORY_id, " // 23
          + "WEIGHINGCATEGORY.CODE WCCODE, " // 24
          + "DISTRIBUTIONPOINT.ACTIVE DPACTIVE, " // 25
          + "DEPARTMENT.DEPARTMENTNUMBER, " // 26
          + "DEPARTMENT.DESCRIPTION DDESC, " // 27
          + "DEPARTMENT.COSTCENTER_ID DCC_ID, " // 28
          + "DEPARTMENT.CONTACTPERSON_ID, " // 29
          + "DEPARTMENT.OCCUPANCY," // 30
          + "DEPARTMENT.STANDARDPACKAMOUNT, " // 31
          + "DEPARTMENT.ACTIVE DACTIVE, " // 32
          + "DEPARTMENT.DELNOTETOEMAIL, "     //33
          + "DEPARTMENT.LEGACYDEPARTMENTCODE, " //34
          + "DEPARTMENT.BULKDELIVERIESDEPT, "   //35
          + "DEPARTMENT.EXCLUDEFROMBULKDELIVERY, "  //36
          + "DEPARTMENT.PLANTDEPARTMENT_ID, "   //37
          + "DEPARTMENT.SORTADDRESS, "          //38
          + "DEPARTMENT.EXPORTDATE, "           //39
          + "STANDARDDELIVERY.ALLOWRECALCPLANNEDDATA, "    //40
          + "STANDARDDELIVERY.COMBINEDTRANSPORTATIONNR, "  //41
          + "DISTRIBUTIONPOINT.COSTCENTER_ID,"             //42
          + "COSTCENTER.CODE CCCDOE, " + "COSTCENTER.DESCRIPTION CCDESC, " + "COSTCENTER.BUDGETRELEVANT, "
          + "COSTCENTERGROUP.COSTCENTERGROUP_ID, "
          + "COSTCENTERGROUP.CODE CCGCODE, " + "COSTCENTERGROUP.DESCRIPTION CCGDESC ";
      // Holds the FROM and WHERE text; the column list is joined to it only inside
      // prepareDynamicSql.
      sqlStatement = "FROM STANDARDDELIVERY left outer join PLANTDEPARTMENT on STANDARDDELIVERY.PLANTDEPARTMENT_ID = PLANTDEPARTMENT.PLANTDEPARTMENT_ID "
          + "    left outer join  WEIGHINGCATEGORY on STANDARDDELIVERY.WEIGHINGCATEGORY_ID = WEIGHINGCATEGORY.WEIGHINGCATEGORY_ID "
          + ", DISTRIBUTIONPOINT, DEPARTMENT, TRANSPORTARTICLE "
          + "      , COSTCENTER \n    left outer join COSTCENTERGROUP ON COSTCENTERGROUP.COSTCENTERGROUP_ID = COSTCENTER.COSTCENTERGROUP_ID "
          + "WHERE STANDARDDELIVERY.DISTRIBUTIONPOINT_ID = DISTRIBUTIONPOINT.DISTRIBUTIONPOINT_ID "
          + "AND STANDARDDELIVERY.TRANSPORTARTICLE_ID = TRANSPORTARTICLE.TRANSPORTARTICLE_ID "
          + "AND DISTRIBUTIONPOINT.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID "
          + "AND DISTRIBUTIONPOINT.COSTCENTER_ID = COSTCENTER.COSTCENTER_ID "
          + "AND DEPARTMENT.CUSTOMER_ID = ? ";

      if (onlyActive)
        sqlStatement += "AND DISTRIBUTIONPOINT.ACTIVE = 'Y' AND DEPARTMENT.ACTIVE = 'Y' ";
      if (activeDeps) sqlStatement += " AND DEPARTMENT.ACTIVE = 'Y' ";

      if (webUserID > 0) // restrict according to webuser rights
        sqlStatement += " and exists (select 1 from WEBUSERDEPARTMENT WDEP, "
            + "WEBUSERCUSTOMER WCUST where WDEP.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID and "
            + "WCUST.WEBUSER_ID = ? and WCUST.CUSTOMER_ID = DEPARTMENT.CUSTOMER_ID and WDEP.WEBUSERCUSTOMER_ID = WCUST.WEBUSERCUSTOMER_ID) ";
      if (fromWeb == 1) {
        sqlStatement = sqlStatement
            + "\n   AND EXISTS (SELECT 1 FROM STANDARDDELIVERYLINE SDL, STANDARDDELIVERYAMOUNT SDA, PRODUCTLISTPERDISTRIBPOINT PLPD, PRODUCT P \n" + 
              "\t\t\t       WHERE SDL.STANDARDDELIVERY_ID = STANDARDDELIVERY.STANDARDDELIVERY_ID\n" + 
              "\t\t\t       AND SDL.DATEACTIVE <= SYSDATE AND SDL.DATEINACTIVE >= SYSDATE\n" + 
              "\t\t\t       AND SDL.STANDARDDELIVERYLINE_ID = SDA.STANDARDDELIVERYLINE_ID\n" +
              "   AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\n" + 
              "   AND PLPD.PRODUCT_ID = P.PRODUCT_ID\n" + 
              "   AND P.ACTIVE = 'Y' )\n";
      }
      else if (fromWeb == 2) {
        sqlStatement = sqlStatement
            + "\n   AND EXISTS (SELECT 1 FROM STANDARDDELIVERYLINE SDL, NORMSTOCKAMOUNT NA, PRODUCTLISTPERDISTRIBPOINT PLPD, PRODUCT P \n" + 
              "     WHERE SDL.STANDARDDELIVERY_ID = STANDARDDELIVERY.STANDARDDELIVERY_ID\n" + 
              "     AND SDL.DATEACTIVE <= SYSDATE AND SDL.DATEINACTIVE >= SYSDATE\n" + 
              "     AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = NA.PRODUCTLISTPERDISTRIBPOINT_ID\n" + 
              "   AND SDL.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID\n" + 
              "   AND PLPD.PRODUCT_ID = P.PRODUCT_ID\n" + 
              "   AND P.ACTIVE = 'Y'\n" + 
              "   AND PLPD.ORDERINGMETHOD = " + 1 + " ) \n";        
      }  
      
      if (fromWeb == 3) {
        sqlStatement = sqlStatement
            + "\n   AND STANDARDDELIVERY.SEQUENCENUMBER = 1\n" + 
              "   AND STANDARDDELIVERY.ALLOWRECALCPLANNEDDATA = 1";
      }      

      String sqlWhere = null;
      if (sc != null) {
        sqlWhere = getSQLWhere(sc);
        if (sqlWhere != null)
          sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
      }
      sqlStatement = sqlStatement + " ORDER BY DEPARTMENT.DEPARTMENTNUMBER, DISTRIBUTIONPOINT.DISTRIBUTIONPOINTNUMBER ";
      // sc is dereferenced here without a null check, so this method needs non-null criteria.
      sc.setOrderedColumns(null);
      
      String sqlToExecute =
          persistenceDelegateHelper.prepareDynamicSql(sc, sqlStatement, sqlColumns, "STANDARDDELIVERY.STANDARDDELIVERY_ID", this);
      stmt = con.prepareStatement(sqlToExecute);

      int index = 1;
      // In a count select the language placeholder of the description subselect is not bound,
      // because the count SQL built from sc does not include the column list.
      if (!isCountSelect(sc))
        stmt.setLong(index++, getSession().getCurrentLanguage().getID());
      stmt.setLong(index++, customerID);

      if (webUserID > 0)
        stmt.setLong(index++, webUserID);

      // doBindVariables starts at the current index; index++ passes that value and then moves on.
      if (sqlWhere != null)
        doBindVariables(index++, stmt, sc);
      // Row-range variables from sc are bound last.
      doBindRowLoadVariables(stmt, sc);

      rs = stmt.executeQuery();
      resultArrayList = new ArrayList(rs.getFetchSize());

      // A count select returns a list holding one Long, the count.
      if (isCountSelect(sc)) {
        if (rs.next()) {
          resultArrayList.add(Long.valueOf(rs.getLong(1)));
          return resultArrayList;
        }
      }
      // From here rows are mapped as in the six-parameter getCollection, by the column numbers
      // noted in sqlColumns.
      long depNr = -1;
      while (rs.next()) {
        StandardDelivery sd = new StandardDelivery(rs.getLong(1));
        sd.setSequenceNumber(rs.getByte(2));
        sd.setDeliverSterile(rs.getString(3).equals("Y"));
        sd.setCleanReturn(rs.getString(4).equals("Y"));
        sd.setGeneratingZeroLines(rs.getString(5).equals("Y"));
        sd.setNumberOfTransportArticles(rs.getByte(6));
        sd.setLastPackingDate(rs.getDate(7));
        sd.setCorrectShortages(rs.getString(8).equals("Y"));
        sd.setCorrectOverDeliveries(rs.getString(9).equals("Y"));
        sd.setTruckLoadPosition(rs.getString(10));
        sd.setSystemUserID(rs.getLong(11));
        sd.setTimestamp(rs.getTimestamp(12));
        long id = rs.getLong(13);
        if (rs.wasNull())
          sd.setPlantDepartment(null);
        else {
          sd.setPlantDepartment(new PlantDepartment(id));
          sd.getPlantDepartment().setCode(rs.getString(14));
          sd.getPlantDepartment().setDescription(rs.getString(15));
        }
        sd.setTransportArticle(new TransportArticle(rs.getLong(16)));
        sd.getTransportArticle().setCode(rs.getString(17));
        sd.getTransportArticle().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(18)));

        sd.setDistributionPoint(new DistributionPoint(rs.getLong(19)));
        sd.getDistributionPoint().setDistributionPointNumber(rs.getLong(20));
        sd.getDistributionPoint().setDescription(rs.getString(21));
        sd.getDistributionPoint().setDepartment(new Department(rs.getLong(22)));
        sd.getDistributionPoint().setActive(rs.getString(25).equalsIgnoreCase("Y"));

        id = rs.getLong(23);
        if (rs.wasNull())
          sd.setWeighingCategory(null);
        else {
          sd.setWeighingCategory(new WeighingCategory(id));
          sd.getWeighingCategory().setCode(rs.getString(24));
        }
        int idx = 26;
        sd.getDistributionPoint().getDepartment().setNumber(rs.getLong(idx++));
        sd.getDistributionPoint().getDepartment().setDescription(rs.getString(idx++));
        sd.getDistributionPoint().getDepartment().setCostCenter(new CostCenter(rs.getLong(idx++)));
        long cpID = rs.getLong(idx++);
        sd.getDistributionPoint().getDepartment().setContactPerson(rs.wasNull() ? null : new ContactPerson(cpID));
        sd.getDistributionPoint().getDepartment().setOccupancy(rs.getShort(idx++));
        sd.getDistributionPoint().getDepartment().setStandardPackAmount(rs.getString(idx++).equals("Y"));
        sd.getDistributionPoint().getDepartment().setPreviousStandardPackAmount(sd.getDistributionPoint().getDepartment().isStandardPackAmount());
        sd.getDistributionPoint().getDepartment().setActive(rs.getString(idx++).equals("Y"));
        sd.getDistributionPoint().getDepartment().setCustomer(new Customer(customerID));
        
        sd.getDistributionPoint().getDepartment().setDelNoteToEmail(rs.getString(idx++).equals("Y"));
        sd.getDistributionPoint().getDepartment().setLegacyDepartmentCode(rs.getString(idx++));
        sd.getDistributionPoint().getDepartment().setBulkDeliveries(rs.getString(idx++).equals("Y"));
        sd.getDistributionPoint().getDepartment().setExcludeFromBulkDelivery(rs.getString(idx++).equals("Y"));
        long idPD = rs.getLong(idx++);
        if (rs.wasNull())
          sd.getDistributionPoint().getDepartment().setPlantDepartment(null);
        else 
          sd.getDistributionPoint().getDepartment().setPlantDepartment(new PlantDepartment(idPD));
        
        sd.getDistributionPoint().getDepartment().setSortAddress(rs.getString(idx++));
        sd.getDistributionPoint().getDepartment().setExportDate(rs.getDate(idx++));
        // Delivery days are fetched when the department number differs from the previous row's.
        if (depNr != sd.getDistributionPoint().getDepartment().getNumber()) {
          depNr = sd.getDistributionPoint().getDepartment().getNumber();
          sd.getDistributionPoint().getDepartment().setAllDeliveryDays(pdDepartment.loadDeliveryDays(sd.getDistributionPoint().getDepartment().getID()));
        }

        sd.setAllowRecalcPlannedData(rs.getInt(idx++));
        int nr = rs.getInt(idx++);
        if (rs.wasNull())
          sd.setCombinedTransportationNr(-999);
        else
          sd.setCombinedTransportationNr(nr);
        sd.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(idx++)));
        sd.getDistributionPoint().getCostCenter().setCode(rs.getString(idx++));
        sd.getDistributionPoint().getCostCenter().setDescription(rs.getString(idx++));
        sd.getDistributionPoint().getCostCenter().setBudgetRelevant(rs.getString(idx++).equals("Y"));
        long costCenterGroupId = rs.getLong(idx++);
        // A NULL group id still moves the index past the group's two columns.
        if (rs.wasNull()) {
          sd.getDistributionPoint().getCostCenter().setCostCenterGroup(null);
          idx++; // code;
          idx++; // description
        }
        else {
          sd.getDistributionPoint().getCostCenter().setCostCenterGroup(new CostCenterGroup(costCenterGroupId));
          sd.getDistributionPoint().getCostCenter().getCostCenterGroup().setCode(rs.getString(idx++));
          sd.getDistributionPoint().getCostCenter().getCostCenterGroup().setDescription(rs.getString(idx++));
        }


        resultArrayList.add(sd);
      }
    }
    catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
    finally {
      DbUtils.close(rs, stmt);
    }
    return resultArrayList;
  }

}
