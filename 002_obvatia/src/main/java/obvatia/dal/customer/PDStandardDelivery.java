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

@Repository
public class PDStandardDelivery extends PersistenceDelegate<StandardDelivery> implements IPDStandardDelivery {

	private IPDPlantDepartment pdPlantDepartment;

	private IPDDistributionPoint pdDistributionPoint;

	private IPDStandardDeliveryLine pdStandardDeliveryHistory;

	private IPDDepartment pdDepartment;

	private IPDProductListPerCustomer pdProductListPerCustomer;

	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;

	private IPDWeighingCategory pdWeighingCategory;

	private IPDSizeDefinition pdSizeDefinition;

	public PDStandardDelivery ()
	{
		// Column order here fixes the bind order in create: 23 placeholders, the generated id
		// first. Adding a column means extending the list, the getParams count and the binds
		// together.
		this.CREATE = "insert into STANDARDDELIVERY (standarddelivery_id, sequencenumber, deliversterile, plantdepartment_id, cleanreturn, transportarticle_id " +
				"\t, generatezerolines, numberoftransportarticles, distributionpoint_id, lastpackingdate, correctshortages, correctoverdeliveries " +
				"\t, truckloadposition, systemuser_id, timestamp, weighingcategory_id, allowrecalcplanneddata, recalculateMinStockQty, recalculateStdDeliveryQty, consumptionDays, combinedTransportationNr " +
				" , linenreduction, maxdaysbeforetogenpackn) values (" + getParams(23) + ")";

		// loadInfo reads by position starting at column 2, so the id must stay the first selected
		// column and the rest must match the setter order there.
		this.LOAD = "select standarddelivery_id, sequencenumber, deliversterile, plantdepartment_id, cleanreturn, transportarticle_id " +
				"\t, generatezerolines, numberoftransportarticles, distributionpoint_id, lastpackingdate, correctshortages, correctoverdeliveries " +
				"\t, truckloadposition, systemuser_id, timestamp, weighingcategory_id, allowrecalcplanneddata, recalculateMinStockQty, recalculateStdDeliveryQty, consumptionDays, combinedTransportationNr " +
				", linenreduction, maxdaysbeforetogenpackn " +
				" from STANDARDDELIVERY where standarddelivery_id = ? ";

		// Same column order as CREATE minus the id, which is bound last for the where clause;
		// store relies on this to reuse the create bind sequence.
		this.STORE = "update STANDARDDELIVERY set sequencenumber = ?, deliversterile = ?, plantdepartment_id = ?, cleanreturn = ?, " +
				" \ttransportarticle_id = ?, generatezerolines = ?, numberoftransportarticles = ?, distributionpoint_id = ?, lastpackingdate = ?, correctshortages = ?, " +
				" \tcorrectoverdeliveries = ?, truckloadposition = ?, systemuser_id = ?, timestamp = ? , weighingcategory_id = ?, allowrecalcplanneddata = ?, " +
				" recalculateMinStockQty = ?, recalculateStdDeliveryQty = ?, consumptionDays = ?, combinedTransportationNr = ?, linenreduction = ?, maxdaysbeforetogenpackn = ? " +
				"  where standarddelivery_id = ? ";

		this.REMOVE = "delete from STANDARDDELIVERY where standarddelivery_id = ? ";

		// Locks the row and returns the last writer and timestamp; create and store always
		// overwrite both with the current user and time.
		this.LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from STANDARDDELIVERY where standarddelivery_id = ? for update";
	}

	@Override
	public long create(final PreparedStatement stmt, final StandardDelivery aPO, final long aSystemUserID)
			throws Exception {

		StandardDelivery standardDelivery = aPO;
		long id = 0;
		// The id is taken from the table's sequence before the insert and written back to the
		// object, so callers see it even though the return value is read from the object.
		id = getTableNextID(Transaction.getConnection(), "STANDARDDELIVERY");

		int idx = 1;
		stmt.setLong(idx++, id);
		aPO.setID(id);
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
		// Transport article and distribution point have no null branch: a StandardDelivery without
		// them fails here before the insert runs.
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
		// -999 is the in-memory marker for "no combined transportation"; it is stored as NULL, and
		// loadInfo maps NULL back to -999, so the marker never reaches the column.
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

		stmt.execute();

		return standardDelivery.getID();
	}

	@Override
	protected void actionsAfterCreatePO(final StandardDelivery aPO)
			throws ServerArchipelException {

		// Creating and storing share the follow-up: both persist all standard delivery histories
		// under this delivery's id.
		actionsAfterStorePO(aPO);
	}

	@Override
	public void store(final PreparedStatement stmt, final StandardDelivery aPO, final long aSystemUserID)
			throws Exception {

		StandardDelivery standardDelivery = aPO;
		int updated;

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
		// The id is the 23rd parameter, matching the where clause at the end of STORE.
		stmt.setLong(idx++, aPO.getID());

		updated = stmt.executeUpdate();

		// Zero updated rows means the id no longer exists; it is reported as the same
		// NO_DATA_FOUND code that loadInfo uses for a missing row.
		if (updated == 0)
		{
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void actionsAfterStorePO(final StandardDelivery aPO)
			throws ServerArchipelException {

		StandardDelivery standardDelivery = aPO;
		genericStoreAll(standardDelivery.getID(), standardDelivery.getAllStandardDeliveryHistories());
	}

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

			if (!rs.next())
			{
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// Column 1 is the id the object was looked up by, so reading starts at 2.
			idx = 2;

			standardDelivery.setSequenceNumber(rs.getByte(idx++));
			// An exact, case-sensitive match on "Y" here, whereas the recalculate flags below
			// accept any case; a NULL in these columns would throw.
			standardDelivery.setDeliverSterile(rs.getString(idx++).equals("Y"));
			// getLong returns 0 for NULL, so wasNull decides whether the reference is cleared
			// instead of pointing at id 0.
			id = rs.getLong(idx++);
			if (rs.wasNull())
			{
				standardDelivery.setPlantDepartment(null);
			}
			else
			{
				// Only the id is set on the referenced objects; their other fields stay unloaded.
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
			standardDelivery.setRecalculateMinStockQty("Y".equalsIgnoreCase(rs.getString(idx++)));
			standardDelivery.setRecalculateStdDeliveryQty("Y".equalsIgnoreCase(rs.getString(idx++)));
			standardDelivery.setConsumptionDays(rs.getInt(idx++));
			// Read as int although written with setLong, and checked with wasNull so that NULL
			// maps to -999 rather than 0.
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
			// Closing errors go to the handler so they cannot replace an exception thrown from the
			// try block.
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

	@Override
	public void loadDetailsForConsumptionPoint(final PersistentObject aPO) throws ServerArchipelException {

		// -1L is passed as the second argument of the two-argument overload.
		loadDetailsForConsumptionPoint(aPO, -1L);
	}

}
