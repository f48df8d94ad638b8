/*
 * Reads and writes the UNIQUEITEMNONPOOL rows that tie a unique garment to a wearer inventory and
 * wearer employment, and runs the batch queries and updates built on that table. The constructor
 * fills the inherited CREATE, STORE, LOAD and REMOVE strings. create, store and loadInfo then bind
 * or read columns by position on a statement supplied by the caller, so each string and its bind
 * code must keep the same column order. The other methods prepare their own SQL on
 * Transaction.getConnection(), pass failures to ExceptionHandlerServer and close statements
 * through DbUtils. moveGarmentToOriginalCustomer is a scheduled process that moves garments back
 * to their original wearer inventory, adjusts the inventory counters and records a scan.
 */
package obvatia.dal.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.IUniqueItem;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDUniqueItemNonPool extends PersistenceDelegate<UniqueItemNonPool>  implements IPDUniqueItemNonPool
{

	
	/**
	 * Delegate for wearer employment data. Both loadDetails and moveGarmentToOriginalCustomer
	 * dereference it, so it must be set before either runs.
	 */
	private IPDWearerEmployment pdWearerEmployment;

	public PDUniqueItemNonPool()
	{
		// Seventeen columns and seventeen placeholders, with uniqueitem_id first, in exactly the
		// order createOrStore binds them when createOperation is true.
		CREATE = 	"insert into UNIQUEITEMNONPOOL (" +
					"uniqueitem_id, " +
					"garmentsequencenumber, " +
					"wearerinventory_id, " +
					"weareremployment_id, " +
					"washesthisissue, " +
					"repairsthisissue " +
					"\t, rewashthisissue, " +
					"replacementworkorderline_id, " +
					"freeextragarment, " +
					"enddatefreeextra, " +
					"systemuser_id, " +
					"timestamp, " +
					"DEPOSITSTOCKLOCATION, " +
					"originalweareremployment_id, " +
					"originalwearerinventory_id, " +
					"moveddate, " +
					"chargedforloss) " +					
					"values (" +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"?, " +
					"? " +
					")";
		
		// Sixteen assignments followed by the uniqueitem_id key. This matches createOrStore with
		// createOperation false, which skips the id at the start and binds it after
		// chargedforloss.
		STORE = 	"update UNIQUEITEMNONPOOL set " +
					"garmentsequencenumber = ?, " +
					"wearerinventory_id = ?, " +
					"weareremployment_id = ?, " +
					"washesthisissue = ?, " +
					" \t" +
					"repairsthisissue = ?, " +
					"rewashthisissue = ?, " +
					"replacementworkorderline_id = ?, " +
					"freeextragarment = ?, " +
					"enddatefreeextra = ?, " +
					"systemuser_id = ?, " +
					" \t" +
					"timestamp = ?, " +
					"DEPOSITSTOCKLOCATION = ?, " +
					"originalweareremployment_id = ?, " +
					"originalwearerinventory_id = ?, " +
					"moveddate = ?, " +
					"chargedforloss = ? " +
					"  where uniqueitem_id = ?";
		// The join with UNIQUEITEM means timestamp comes from UNIQUEITEM, not from this table. The
		// seventeen selected columns are the positions loadInfo reads, and the single placeholder
		// is the item id.
		LOAD = 		"select UNIQUEITEMNONPOOL.uniqueitem_id, " +
					"garmentsequencenumber, " +
					"wearerinventory_id," +
					"        weareremployment_id, " +
					"washesthisissue, " +
					"repairsthisissue, " +
					"\t      rewashthisissue, " +
					"replacementworkorderline_id, " +
					"freeextragarment, " +
					"enddatefreeextra, " +
					"\t      UNIQUEITEMNONPOOL.systemuser_id, " +
					"UNIQUEITEM.timestamp, " +
					"DEPOSITSTOCKLOCATION, " +
					"originalweareremployment_id, " +
					"originalwearerinventory_id, " +
					"moveddate, " +
					"chargedforloss " +
					" from UNIQUEITEMNONPOOL, UNIQUEITEM " +
					" where UNIQUEITEMNONPOOL.uniqueitem_id = UNIQUEITEM.uniqueitem_id " +
					"and UNIQUEITEMNONPOOL.uniqueitem_id = ? ";
		REMOVE =	"delete from UNIQUEITEMNONPOOL where uniqueitem_id = ?";
	}

	@Override
	public ArrayList<UniqueItemNonPool> getCollection(final SelectionCriteria sc) throws ServerArchipelException {
		// Uses the connection of the current transaction, so the query sees uncommitted changes
		// made earlier in the same transaction.
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueItemNonPool> al = null;

		try	{
			// The always-true "0=0" lets an optional criteria clause be appended with a plain "
			// AND " without checking whether a WHERE already exists.
			final String sqlStatement = "SELECT * FROM UNIQUEITEMNONPOOL WHERE 0=0 ";
			final String sqlWhere = getSQLWhere(sc);
			String condition = sqlStatement;

			if (sqlWhere != null) {
				condition = condition.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(condition);
			// Parameters are bound only when getSQLWhere produced a clause. A null clause means
			// the SQL has no placeholders to fill.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();

			// The fetch size is only a capacity hint for the list and may be zero. The list still
			// grows as rows are added.
			al = new ArrayList<UniqueItemNonPool>(rs.getFetchSize());

			while (rs.next()) {
				// SELECT * is read by position, so the table's first twelve columns must be in the
				// order id, sequence number, inventory, employment and so on, as in the CREATE
				// list. Columns 13 to 17 are not read here.
				long id = rs.getLong(1);
				final UniqueItemNonPool uniqueitemnonpool = new UniqueItemNonPool(id);

				uniqueitemnonpool.setGarmentSequenceNumber(rs.getInt(2));

				id = rs.getLong(3);
				// getLong returns 0 for SQL NULL, so wasNull is what tells a missing foreign key
				// apart from an id of 0. In that case the reference is set to null instead of an
				// object with id 0.
				if (rs.wasNull()) {
					uniqueitemnonpool.setWearerInventory(null);
				} else {
					uniqueitemnonpool.setWearerInventory(new WearerInventory(id));
				}

				id = rs.getLong(4);
				if (rs.wasNull()) {
					uniqueitemnonpool.setWearerEmployment(null);
				} else {
					uniqueitemnonpool.setWearerEmployment(new WearerEmployment(id));
				}

				uniqueitemnonpool.setWashesThisIssue(rs.getInt(5));
				uniqueitemnonpool.setRepairsThisIssue(rs.getInt(6));

				uniqueitemnonpool.setRewashThisIssue(rs.getInt(7));

				id = rs.getLong(8);
				if (rs.wasNull()) {
					uniqueitemnonpool.setReplacementWorkOrderLine(null);
				} else {
					uniqueitemnonpool.setReplacementWorkOrderLine(new WorkOrderLine(id));
				}

				// Only the exact string "Y" gives true. "N", any other value and NULL all give
				// false.
				uniqueitemnonpool.setFreeExtraGarment("Y".equals(rs.getString(9)));
				uniqueitemnonpool.setEndDateFreeExtra(rs.getDate(10));

				uniqueitemnonpool.setSystemUserID(rs.getLong(11));
				uniqueitemnonpool.setTimestamp(rs.getTimestamp(12));

				al.add(uniqueitemnonpool);
			}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// If ExceptionHandlerServer.handle returns instead of throwing, the result is null when
		// the failure came before the list was created, or a partly filled list otherwise.
		return al;
	}

	@Override
	public void loadInfo(final PreparedStatement stmt, final UniqueItemNonPool uniqueitemnonpool) throws Exception {
		ResultSet rs = null;
		try	{
			stmt.setLong(1, uniqueitemnonpool.getID());
			rs = stmt.executeQuery();

			// An id with no row raises an SQLException whose SQL state is NO_DATA_FOUND, so the
			// caller can tell a missing row apart from other database errors.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			uniqueitemnonpool.setGarmentSequenceNumber(rs.getInt(2));

			long id = rs.getLong(3);
			if (rs.wasNull()) {
				uniqueitemnonpool.setWearerInventory(null);
			} else {
				uniqueitemnonpool.setWearerInventory(new WearerInventory(id));
			}

			id = rs.getLong(4);
			if (rs.wasNull()) {
				uniqueitemnonpool.setWearerEmployment(null);
			} else {
				uniqueitemnonpool.setWearerEmployment(new WearerEmployment(id));
			}
			uniqueitemnonpool.setWashesThisIssue(rs.getInt(5));
			uniqueitemnonpool.setRepairsThisIssue(rs.getInt(6));

			uniqueitemnonpool.setRewashThisIssue(rs.getInt(7));

			id = rs.getLong(8);
			if (rs.wasNull()) {
				uniqueitemnonpool.setReplacementWorkOrderLine(null);
			} else {
				uniqueitemnonpool.setReplacementWorkOrderLine(new WorkOrderLine(id));
			}

			uniqueitemnonpool.setFreeExtraGarment("Y".equals(rs.getString(9)));
			uniqueitemnonpool.setEndDateFreeExtra(rs.getDate(10));

			uniqueitemnonpool.setSystemUserID(rs.getLong(11));
			// This timestamp is UNIQUEITEM.timestamp, because the LOAD query takes it from the
			// joined table.
			uniqueitemnonpool.setTimestamp(rs.getTimestamp(12));
			
			// Columns 13 to 17 come only from the LOAD query, and getCollection does not fill
			// them.
			uniqueitemnonpool.setDepositStockLocation(rs.getString(13));
			id = rs.getLong(14);
			if (rs.wasNull()) {
				uniqueitemnonpool.setOriginalWearerEmployment(null);
			} else {
				uniqueitemnonpool.setOriginalWearerEmployment(new WearerEmployment(id));
			}
			
			id = rs.getLong(15);
			if (rs.wasNull()) {
				uniqueitemnonpool.setOriginalWearerInventory(null);
			} else {
				uniqueitemnonpool.setOriginalWearerInventory(new WearerInventory(id));
			}			
			uniqueitemnonpool.setMovedDate(rs.getDate(16));
			// NULL or "N" both load as false, the same rule as freeextragarment.
			uniqueitemnonpool.setChargedForLoss("Y".equals(rs.getString(17)));
			
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(UniqueItemNonPool po) throws ServerArchipelException {
		final UniqueItemNonPool uniqueItemNonPool = (UniqueItemNonPool) po;

		final WearerEmployment weareremployment = uniqueItemNonPool.getWearerEmployment();

		pdWearerEmployment.loadRelatedInfo(weareremployment);

		if (weareremployment.getFlag() != null) {
			genericLoadInfo(weareremployment.getFlag());
		}

		if (weareremployment.getWearer().getFlag() != null) {
			genericLoadInfo(weareremployment.getWearer().getFlag());
		}

		if (weareremployment.getLocker() != null) {
			genericLoadInfo(weareremployment.getLocker());
		}

		if (weareremployment.getDeliveryPoint() != null) {
			genericLoadInfo(weareremployment.getDeliveryPoint());
		}

		if (weareremployment.getGarmentDispenser() != null) {
			genericLoadInfo(weareremployment.getGarmentDispenser());
		}

	}



	/**
	 * Shared bind routine for insert and update. The counter i walks the placeholders in the order
	 * of the CREATE and STORE strings, so a column added to one must be added here at the matching
	 * position. It returns the object's own id and does not generate one; for an insert the caller
	 * must have assigned it.
	 */
	public long createOrStore(final PreparedStatement stmt, final PersistentObject po, final long sysUserID, final boolean createOperation) throws Exception {
		int i = 1;
		final UniqueItemNonPool uniqueitemnonpool = (UniqueItemNonPool)po;

		// On insert the key is the first placeholder. On update it is the last one, bound after
		// chargedforloss.
		if (createOperation) {
			stmt.setLong(i++, uniqueitemnonpool.getID());
		}

		stmt.setInt(i++, uniqueitemnonpool.getGarmentSequenceNumber());

		// A missing reference is written as a typed NUMERIC NULL, because setNull needs an SQL
		// type and the foreign keys are numeric.
		if (uniqueitemnonpool.getWearerInventory() == null) {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(i++, uniqueitemnonpool.getWearerInventory().getID());
		}

		if (uniqueitemnonpool.getWearerEmployment() == null) {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(i++, uniqueitemnonpool.getWearerEmployment().getID());
		}

		stmt.setInt(i++, uniqueitemnonpool.getWashesThisIssue());
		stmt.setInt(i++, uniqueitemnonpool.getRepairsThisIssue());
		stmt.setInt(i++, uniqueitemnonpool.getRewashThisIssue());

		if (uniqueitemnonpool.getReplacementWorkOrderLine() == null) {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(i++, uniqueitemnonpool.getReplacementWorkOrderLine().getID());
		}

		stmt.setString(i++, uniqueitemnonpool.isFreeExtraGarment() ? "Y" : "N");
		stmt.setDate(i++, uniqueitemnonpool.getEndDateFreeExtra());
		// The system user comes from the caller's sysUserID, not from the object.
		stmt.setLong(i++, sysUserID);

		// The row timestamp is always the current server time. Any timestamp held by the object is
		// ignored on write.
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		
		stmt.setString(i++, uniqueitemnonpool.getDepositStockLocation());
		
		if (uniqueitemnonpool.getOriginalWearerEmployment() != null) {
			stmt.setLong(i++, uniqueitemnonpool.getOriginalWearerEmployment().getID());
		} else {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		
		if (uniqueitemnonpool.getOriginalWearerInventory() != null) {
			stmt.setLong(i++, uniqueitemnonpool.getOriginalWearerInventory().getID());
		} else {
			stmt.setNull(i++, java.sql.Types.NUMERIC);
		}
		
		stmt.setDate(i++, uniqueitemnonpool.getMovedDate());
		stmt.setString(i++, uniqueitemnonpool.isChargedForLoss() ? "Y" : "N");

		if (!createOperation) {
			stmt.setLong(i++, po.getID());
		}
		final int rows = stmt.executeUpdate();
		// An update that matches no row raises NO_DATA_FOUND, just as loadInfo does. An insert's
		// row count is not checked, because a failed insert raises its own exception.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return uniqueitemnonpool.getID();
	}


	@Override
	public long create(final PreparedStatement stmt, final UniqueItemNonPool po, final long sysUserID)
	throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(final PreparedStatement stmt, final UniqueItemNonPool po, final long sysUserID)
	throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}



	@Override
	public ArrayList getAvailableSequencesWI(final long wearerInventoryID) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try	{
			final String sqlStatement = "select distinct UINP.GARMENTSEQUENCENUMBER + 1 from UNIQUEITEMNONPOOL UINP " +
										"where UINP.WEARERINVENTORY_ID = ? " +
										"and not exists (select * from UNIQUEITEMNONPOOL UINP1 " +
															"where UINP1.WEARERINVENTORY_ID = UINP.WEARERINVENTORY_ID " +
															"and UINP1.GARMENTSEQUENCENUMBER = (UINP.GARMENTSEQUENCENUMBER + 1)) " +
										"order by 1 ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerInventoryID);
			rs = stmt.executeQuery();
			final ArrayList al = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				al.add(rs.getInt(1));
			}
			return al;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when handle returns after a failure. The caller then gets null, not an
		// empty list.
		return null;
	}


	@Override
	public ArrayList getUsedSequencesWI(final long wearerInventoryID) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try	{
			final String sqlStatement = "select UINP.GARMENTSEQUENCENUMBER from UNIQUEITEMNONPOOL UINP " +
										"where UINP.WEARERINVENTORY_ID = ? " +
										"order by 1 ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, wearerInventoryID);
			rs = stmt.executeQuery();
			final ArrayList al = new ArrayList(rs.getFetchSize());

			while (rs.next()) {
				al.add(rs.getInt(1));
			}
			return al;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}


	@Override
	public void moveGarmentToOriginalCustomer(PlantProcess process, ABSResourceBundle res) throws ServerArchipelException {
		ScheduledProcessLogFile log = null;
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try	{
			log = new ScheduledProcessLogFile(process.getProcess().getLogFileName(), 
					ABSUtil.getTimestampToString(process.getLastRun()),
               	   					"", 
               	   					3, 
               	   					ScheduledProcessLogFile.getSettingLogDestination(process.getPlant()));

			
			// Without the module in the plant's licence the process only logs a line and returns.
			// The finally block still ends the log.
			if (!AppServer.getInstance().hasModule(process.getPlant().getCode(), "TEMPMOVEGARMENT")) {
				log.addMessageLine("Module TempMoveGarment is not in the licence of the plant " + process.getPlant().getCode());
			   	return;
			}			

			// If the setting cannot be read, the failure is only logged and days stays 0, so the
			// age check in the query uses 0 as the threshold.
			int days = 0;
			try {
				days = AppServer.getInstance().getIntSettingValue(process.getPlant(), "MOVEGARMENTPERIODDAY");
        	} catch (Exception e) {
        		ExceptionHandlerServer.handleWithLogOnly(e, "");
			}			

			final String sqlStatement = "select a.uniqueitem_id, c1.customernumber, c2.customernumber, c1.name, c2.name, p.code, a.freeextragarment " +
										"from uniqueitemnonpool a, uniqueitem b, businessunit c, weareremployment we1, weareremployment we2, wearer w1, wearer w2, customer c1, customer c2, product p " +
										"where a.uniqueitem_id = b.uniqueitem_id and b.businessunit_id = c.businessunit_id and c.plant_id = ? " +
										"and a.originalweareremployment_id is not null " +
										"and a.originalwearerinventory_id is not null " +
										"and a.moveddate is not null " +
										"and getdatediff(?, a.moveddate) >= ? " +
										"and we1.weareremployment_id = a.weareremployment_id " +
										"and we1.wearer_id = w1.wearer_id " +
										"and w1.customer_id = c1.customer_id " +
										"and we2.weareremployment_id = a.originalweareremployment_id " +
										"and we2.wearer_id = w2.wearer_id " +
										"and w2.customer_id = c2.customer_id " +
										"and b.product_id = p.product_id";
										
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, process.getPlant().getID());
			stmt.setDate(2, new java.sql.Date(System.currentTimeMillis()));
			stmt.setInt(3, days);
			rs = stmt.executeQuery();
			
			boolean first = true;
			while (rs.next()) {
				final UniqueItemNonPool uinp = new UniqueItemNonPool(rs.getLong(1));
				// Loads the full row so that the original inventory and employment references are
				// available for the swap below.
				loadInfo(uinp);
				
				long fromCustNr = rs.getLong(2);
				long toCustNr = rs.getLong(3);
				String fromCustName = rs.getString(4);
				String toCustName = rs.getString(5);
				String product = rs.getString(6);
				uinp.setFreeExtraGarment("Y".equals(rs.getString(7)));
				
				
				// The counters on the inventory the garment is leaving are lowered first, while
				// getWearerInventory still returns the current inventory. Swapping first would
				// adjust the wrong inventory.
				WearerInventory wi = uinp.getWearerInventory();
				genericLoadInfo(wi);
				if (uinp.isFreeExtraGarment()) {
					// Free extra garments count against the free-of-charge counters and other
					// garments against the circulation and maximum inventory counters. Each is
					// floored at zero: a count of 0 becomes -1 and is reset to 0.
					wi.setFreeOfChargerQty(wi.getFreeOfChargerQty()-1);
					if (wi.getFreeOfChargerQty() < 0) {
						wi.setFreeOfChargerQty(0);
					}
					wi.setMaxFreeOfCharge(wi.getMaxFreeOfCharge()-1);
					if (wi.getMaxFreeOfCharge() < 0) {
						wi.setMaxFreeOfCharge(0);
					}
				} else {
					wi.setCircInventory(wi.getCircInventory()-1);
					if (wi.getCircInventory() < 0) {
						wi.setCircInventory(0);
					}
					wi.setMaxInventory(wi.getMaxInventory()-1);
					if (wi.getMaxInventory() < 0) {
						wi.setMaxInventory(0);
					}
				}
				genericStore(wi);
				
				// The original references become current and the move fields are cleared. The row
				// then no longer matches the query's not-null conditions, so it is not moved again
				// on the next run.
				uinp.setWearerInventory(uinp.getOriginalWearerInventory());
				uinp.setWearerEmployment(uinp.getOriginalWearerEmployment());
				uinp.setOriginalWearerEmployment(null);
				uinp.setOriginalWearerInventory(null);
				uinp.setMovedDate(null);
				store(uinp);

				// After the swap this is the original inventory. Its counters are raised by one
				// with no upper bound, mirroring the decrease above.
				wi = uinp.getWearerInventory();
				genericLoadInfo(wi);
				if (uinp.isFreeExtraGarment()) {
					wi.setFreeOfChargerQty(wi.getFreeOfChargerQty()+1);
					wi.setMaxFreeOfCharge(wi.getMaxFreeOfCharge()+1);
				} else {
					wi.setCircInventory(wi.getCircInventory()+1);
					wi.setMaxInventory(wi.getMaxInventory()+1);
				}
				genericStore(wi);

				// Loads the UniqueItem part of the garment (business unit, primary id and so on),
				// which the scan and the log line below read.
				genericLoadInfo(uinp, UniqueItem.class);
				
				UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uinp.getID());
				genericLoadInfo(uif);
				if (uif.getQualityGrade() != null) {
					genericLoadInfo(uif.getQualityGrade());
				}
				uinp.setUniqueItemFixedInfo(uif);
				pdWearerEmployment.loadRelatedInfo(uinp.getWearerEmployment());
				// The scan is built only after the fixed info, its quality grade and the
				// employment's related data are loaded. It is given the garment's business unit
				// before it is created.
				final Scan scan = uinp.makeScan(getSession().toUserSession(), 89L);
				scan.setBusinessUnit(uinp.getBusinessUnit());
				genericCreate(scan);
				// The column header and the dashed rule are written once, before the first data
				// line. The same flag tells afterwards whether any garment was moved.
				if (first) {
					log.addMessageLine(	ABSUtil.rightPad(getResourceBundle().getString("msgBarcode"),25,' ') + 
										ABSUtil.rightPad(getResourceBundle().getString("Product"),10,' ') + 
										ABSUtil.rightPad(getResourceBundle().getString("From_customer"),50,' ') +
										ABSUtil.rightPad(getResourceBundle().getString("To_customer"),50,' ')); 
					log.addMessageLine(ABSUtil.rightPad("",105,'-')); 
					first = false;
				}
				log.addMessageLine(	ABSUtil.rightPad(uinp.getPrimaryID(),25,' ') + 
									ABSUtil.rightPad(product,10,' ') + 
									ABSUtil.rightPad(fromCustNr + " " + fromCustName,50, ' ') +
									ABSUtil.rightPad(toCustNr + " " + toCustName,50, ' '));
				
			}
			if (first) {
				log.addMessageLine(getResourceBundle().getString("msgNoGarmentsFound"));
			}
			
		} catch (Exception ex) {
			// The error message goes into the log before handle runs, so it is kept even if handle
			// throws.
			log.addMessageLine(ex.getMessage());
			ExceptionHandlerServer.handle(ex);
		} finally {
			try	{
				if (log != null) {				
					log.end();
				}
				DbUtils.close(rs, stmt);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}			
		}
	}
	

	@Override
	public ArrayList getUniqueItemsForOutscanWorkOrdersInBatch(long customerID, long minWearer, long maxWearer, long minWorkOrder, long maxWorkOrder, final ArrayList workorderIDs, final ArrayList shipmentListLineIDs, Date minAssignDate, Date maxAssignDate)
	throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		
		try	{
			// The issuing work order is an outer join. With a work-order filter or range, rows
			// without an issuing work order drop out, because the wo columns are NULL there.
			String sqlStatement =  "select a.uniqueitem_id, a.businessunit_id from uniqueitem a, uniqueitemnonpool b, uniqueitemfixedinfo c left outer join workorder wo on c.issuedbyworkorder_id = wo.workorder_id "
								+ ",status st, weareremployment we, wearer w, product p, sizedefinition s, stay "
								+ "where a.businessunit_id = ? and a.uniqueitem_id = b.uniqueitem_id and b.uniqueitem_id = c.uniqueitem_id and a.product_id = p.product_id and a.sizedefinition_id = s.sizedefinition_id and a.status_id = st.status_id "
								+ "and a.stay_id = stay.stay_id "
								+ "and ((st.code = ? and (stay.staynr < 20 or stay.staynr > 29)) "
								+ "or ((st.code = ?) and (stay.staynr = 10)) "
								+ ")"
								+ "and b.weareremployment_id = we.weareremployment_id and we.wearer_id = w.wearer_id ";
			
			
			// One IN placeholder per list entry is added. The entries are compared with
			// sll.shipmentlist_id and bound further down as DTONumber ids.
			if (shipmentListLineIDs !=null && shipmentListLineIDs.size()>0)	{
	             	sqlStatement+=" and exists ( select 1 from  issuehistory ih, shipmentlistline sll, workorderline wol " +  
	             	                             "\n   where ih.uniqueitem_link_id=a.uniqueitem_id and " +
	             	                             "\n   sll.shipmentlistline_id=ih.shipmentlistline_id" +
	             	                             "\n   and sll.workorderline_id=wol.workorderline_id" +
	             	                             "\n   and wol.workorder_id = wo.workorder_id    and " +
	             	                             ABSUtil.prepareConditionsForSqlInSplitted("sll.shipmentlist_id",shipmentListLineIDs.size()); 
	                  
	             	sqlStatement+=" ) ";
	             	
			}
			if (workorderIDs !=null && workorderIDs.size()>0)	{
             	sqlStatement+=" and "+ ABSUtil.prepareConditionsForSqlInSplitted("wo.workorder_id",workorderIDs.size());		 
			}	
			else
			{
             	// Each range filter adds its placeholder only when its bound is positive or
             	// non-null. A value of 0 or null means no limit on that side.
             	sqlStatement+= "and w.customer_id = ? "+
	   					((minWearer > 0)?"and w.wearernumber >= ? ":"")+
	   					((maxWearer > 0)?"and w.wearernumber <= ? ":"")+		   		
	   					((minWorkOrder > 0)?"and wo.workordernumber >= ? ":"")+
	   					((maxWorkOrder > 0)?"and wo.workordernumber <= ? ":"")+			
	   					((minAssignDate != null)?"and c.lastissuedate >= ? ":"")+
	   					((maxAssignDate != null)?"and c.lastissuedate <= ? ":"");
			}
			sqlStatement+= "order by w.wearernumber, wo.workordernumber, p.code, s.code ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;	    	
			// The business unit is always taken from the session, not from customerID.
			stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
			stmt.setString(index++, "30");
			stmt.setString(index++, "20");
			
			// Binding has to follow the SQL text exactly: business unit, two status codes,
			// shipment list ids, then either the work order ids (which must be Long) or the
			// customer and each range value under the same conditions used to build the SQL.
			if (shipmentListLineIDs !=null && shipmentListLineIDs.size()>0)	{

       			Iterator itSLL=shipmentListLineIDs.iterator();
       			while(itSLL.hasNext())	stmt.setLong(index++, ((DTONumber) itSLL.next()).getID());
			}
			if (workorderIDs !=null && workorderIDs.size()>0){
				final Iterator it = workorderIDs.iterator();
				while (it.hasNext()) {
					stmt.setLong(index++, (Long) it.next());
				}
			}
			else
			{
				stmt.setLong(index++, customerID);
	     		if(minWearer > 0)
	       		stmt.setLong(index++, minWearer);
	       		if(maxWearer > 0)
	       		stmt.setLong(index++, maxWearer);     		
	     		if(minWorkOrder > 0)
	       		stmt.setLong(index++, minWorkOrder);
	       		if(maxWorkOrder > 0)
	       		stmt.setLong(index++, maxWorkOrder);   		
	       		if(minAssignDate != null)
	       		stmt.setDate(index++, minAssignDate);
	       		if(maxAssignDate != null)
	       		stmt.setDate(index++, maxAssignDate);
			}

			
			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());
			
			while (rs.next()) {
				long id = rs.getLong(1);
				final UniqueItemNonPool uniqueitemnonpool = new UniqueItemNonPool(id);
				id = rs.getLong(2);
				uniqueitemnonpool.setBusinessUnit(new BusinessUnit(id));

				al.add(uniqueitemnonpool);
			}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}


	@Override
	public long getOneUniqueItemNonPoolForReplacementWorkOrderLine(long workOrderLineID) throws ServerArchipelException{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long id = -1;
		try	{
			final String sqlStatement = " select MAX(u.uniqueitem_id) from uniqueitemnonpool u where u.replacementworkorderline_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workOrderLineID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				id = rs.getLong(1);
			}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return id;
	}



	@Override
	public Timestamp isPosibleToScan(long workOrderLineID) throws ServerArchipelException{
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		Timestamp result = null;
		try	{
			final String sqlStatement = " select u.replacementworkorderline_id, w.creationtimestamp \n" +
										" from uniqueitemnonpool u, workorderline wol, workorder w\n" +
										" where u.replacementworkorderline_id = wol.workorderline_id and\n" +
										" wol.workorder_id = w.workorder_id " +
										" and u.replacementworkorderline_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, workOrderLineID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				result = rs.getTimestamp(2);
			}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
			result = null;
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
	
	@Override
	public void updateChargedForLoss(ArrayList wearerInventories, ArrayList wearerInventoriesReplacement, java.sql.Date invoiceDate, boolean updateBasedOnStay) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		WearerInventory wInv = null;

		try	{
String sqlStatementUI = "update uniqueitemnonpool unip\n" +
                        "set unip.chargedforloss = 'Y',\n" +
                        "unip.SYSTEMUSER_ID = ?, unip.TIMESTAMP = ? " +
                        "where unip.uniqueitem_id in ( select u1.uniqueitem_id " +
						"from uniqueitemnonpool u1, uniqueitem u2, stay s\n" +
						"   where u1.uniqueitem_id = u2.uniqueitem_id\n" +
						"     and u2.stay_id = s.stay_id\n" +
						"     and u2.customerowned = 'N'\n"+
						"     and u1.chargedforloss = 'N'\n" +
						"     and u1.freeextragarment = 'N' \n" +
						"     and s.staytype = 1\n" +
						(updateBasedOnStay ? "     and s.staynr in ( 20, 22, 23, 24, 25, 26, 29 )\n" : " ") +
						"     and u2.status_id = ? \n"+						
                        " and u1.wearerinventory_id = ? )";
			stmt = con.prepareStatement(sqlStatementUI);
			
			// One prepared statement is reused for every inventory. All four parameters are
			// rebound on each pass, and each inventory runs its own update.
			if (wearerInventories!=null && wearerInventories.size()!=0) {
				final Iterator it = wearerInventories.iterator();
				while (it.hasNext()) {
					wInv = (WearerInventory) it.next();
					if (wInv.getLossChargeInvoiceLine()!=null) {
						stmt.setLong(1, getSysUserID());
						stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
						stmt.setLong(3, PDUniqueItem.getStatusInCirculationID(getSession()));
						stmt.setLong(4, wInv.getID());
						stmt.executeUpdate();
					}
				}
			}
			
			if (wearerInventoriesReplacement!=null && wearerInventoriesReplacement.size()!=0) {
				sqlStatementUI = "update uniqueitemnonpool unip\n" +
								 "set unip.chargedforloss = 'Y',\n" +
								 "unip.SYSTEMUSER_ID = ?, unip.TIMESTAMP = ? " +
								 "where unip.uniqueitem_id in ( select UNP.uniqueitem_id " +
								 "FROM UNIQUEITEMNONPOOL UNP, UNIQUEITEM UI, UNIQUEITEMFLAG UIF, STAY S " +
								 "WHERE UI.UNIQUEITEM_ID = UNP.UNIQUEITEM_ID " +
								 "AND UI.STAY_ID = S.STAY_ID " +
								 "AND S.STAYTYPE = 1\n" +
								 "AND S.STAYNR IN ( 20, 22, 23, 24, 25, 26, 29 )\n" +
								 "AND UI.STATUS_ID = ? " +
								 "AND UI.customerowned = 'N' " +
								 "AND UI.UNIQUEITEM_ID = UIF.UNIQUEITEM_ID " +
								 "AND UIF.FLAG_ID = ? " +
								 "AND UIF.STARTDATE <= ? " + 
								 "AND UNP.CHARGEDFORLOSS = 'N' and UNP.wearerinventory_id = ? )";
				
				// The first statement is closed before the second is prepared into the same
				// variable. The finally block then closes only the second.
				DbUtils.close(stmt);
				stmt = con.prepareStatement(sqlStatementUI);
				
				// The plant id is -1 when the session, its business unit or that unit's plant is
				// missing.
				Flag autoReplacementFlag = AppServer.getInstance().getAutoFlag(4, getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null  ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1);
				
				Iterator it = wearerInventoriesReplacement.iterator();
				while (it.hasNext()) {
					wInv = (WearerInventory) it.next();
					// Inventories already handled in the first list are skipped, using the list's
					// equals-based contains, so the same inventory is not processed twice.
					if (wInv.getLossChargeInvoiceLine()!=null && (wearerInventories == null || !wearerInventories.contains(wInv))) {
						stmt.setLong(1, getSysUserID());
						stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
						stmt.setLong(3, PDUniqueItem.getStatusInCirculationID(getSession()));
						stmt.setLong(4, autoReplacementFlag.getID());
						stmt.setDate(5, invoiceDate);
						stmt.setLong(6, wInv.getID());
						stmt.executeUpdate();
					}
				}			
			}

		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	

	@Override	
	public void updateChargedForLossDecreaseMaxInv(ArrayList wearerInventoriesDecreaseMax, java.sql.Date invoiceDate, boolean updateBasedOnStay) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;		
		String sqlStatementUI = null;
		try	{
			if (wearerInventoriesDecreaseMax!=null && wearerInventoriesDecreaseMax.size()!=0) {
				sqlStatementUI = "update uniqueitemnonpool unip\n" +
								 "set unip.chargedforloss = 'Y',\n" +
								 "unip.SYSTEMUSER_ID = ?, unip.TIMESTAMP = ? " +
								 "where unip.uniqueitem_id in ( select UNP.uniqueitem_id FROM UNIQUEITEMNONPOOL UNP, UNIQUEITEM UI, UNIQUEITEMFLAG UIF, STAY S " +
								 "WHERE UI.UNIQUEITEM_ID = UNP.UNIQUEITEM_ID " +
								 "AND UI.STAY_ID = S.STAY_ID " +
								 (updateBasedOnStay ? " AND S.STAYTYPE = 1 AND S.STAYNR IN (20, 22, 23, 24, 25, 26, 29)" : " ") +
								 "AND UI.STATUS_ID = ? " +
								 "AND UI.customerowned = 'N' " +
								 "AND UI.UNIQUEITEM_ID = UIF.UNIQUEITEM_ID " +
								 "AND UIF.FLAG_ID = ? " +
								 "AND UIF.STARTDATE <= ? " + 
								 "AND UNP.CHARGEDFORLOSS = 'N' and UNP.wearerinventory_id = ? )";
				
				DbUtils.close(stmt);
				stmt = con.prepareStatement(sqlStatementUI);
				
				Flag autoDecreaseMaxInvFlag = AppServer.getInstance().getAutoFlag(7, getSession() != null && getSession().getCurrentBusinessUnit() != null && getSession().getCurrentBusinessUnit().getPlant() != null  ? getSession().getCurrentBusinessUnit().getPlant().getID() : -1);
				
				WearerInventory wInv = null;
				Iterator it = wearerInventoriesDecreaseMax.iterator();
				while (it.hasNext()) {
					wInv = (WearerInventory) it.next();
					if (wInv.getLossChargeInvoiceLine()!=null) {
						stmt.setLong(1, getSysUserID());
						stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
						stmt.setLong(3, PDUniqueItem.getStatusInCirculationID(getSession()));
						stmt.setLong(4, autoDecreaseMaxInvFlag.getID());
						stmt.setDate(5, invoiceDate);
						stmt.setLong(6, wInv.getID());
						stmt.executeUpdate();
					}
				}			
			}

		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}	
	
	
	@Override
	public void updateChargedForLossToNo(ArrayList wearerInventories) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		WearerInventory wInv = null;

		try	{
String sqlStatementUI = "update uniqueitemnonpool unip\n" +
						"set unip.chargedforloss = 'N',\n" +
						"unip.SYSTEMUSER_ID = ?, unip.TIMESTAMP = ? " +
						"where unip.uniqueitem_id in ( select u1.uniqueitem_id "+ 
						"   from uniqueitemnonpool u1, uniqueitem u2, stay s\n" +
						"   where u1.uniqueitem_id = u2.uniqueitem_id\n"+
						"     and u2.status_id = ?\n" +
						"     and u2.customerowned = 'N'\n" +
						"     and u1.chargedforloss = 'Y'\n" +
						"     and u2.stay_id = s.stay_id\n" +
						"     and s.staytype = 1\n" +
						"     and s.staynr in ( 20, 22, 23, 24, 25, 26, 29 )\n" +
						"     and u1.freeextragarment = 'N' \n" +
						" and u1.wearerinventory_id = ? )";
			stmt = con.prepareStatement(sqlStatementUI);
			
			if (wearerInventories!=null && wearerInventories.size()!=0) {
				final Iterator it = wearerInventories.iterator();
				while (it.hasNext()) {
					wInv = (WearerInventory) it.next();
					// skip inventories without a loss charge and without an active dummy flag or inventory decrease
					if (!(wInv.getLossChargeInvoiceLine()==null &&
                      (wInv.getDummyFlagStartDate()==null || 
                      ( (ABSUtil.compareSQLDates(wInv.getDummyFlagStartDate(),ABSUtil.getABSMaxDate()) == 0) &&
                        (wInv.getDecreaseInventory()<=0))))) {
						stmt.setLong(1, getSysUserID());
						stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
						stmt.setLong(3, PDUniqueItem.getStatusInCirculationID(getSession()));
						stmt.setLong(4, wInv.getID());
						stmt.executeUpdate();
					}
				}
			}

		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	@Override
	public long getCustomerForUINP(long uniqueItemID) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		long result = -1;		
		try	{
			final String sqlStatement = " select w.customer_id\n" +
										"   from uniqueitemnonpool ui, weareremployment we, wearer w\n" +
										"  where ui.weareremployment_id = we.weareremployment_id\n" +
										"    and we.wearer_id = w.wearer_id\n" +
										"    and ui.uniqueitem_id = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, uniqueItemID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				result = rs.getLong(1);
			}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList<IUniqueItem> getReplacedItemsForWorkOrder(long workorderID) throws ServerArchipelException {
		// Unique items without a non-pool row still appear through the outer join. Their NULL
		// freeextragarment reads as false.
		String sqlStatement =   "select 'UNIQUEITEM', ui.uniqueitem_id, ui.primaryid, uinp.freeextragarment, ui.lastscandate, " +
							    "      p.product_id, p.code," + PersistenceDelegate.getCFsDescriptionSubSelect("p.product_id", "product") +
							    ",        sd.sizedefinition_id, sd.code " +
							    "  from uniqueitem ui " +
							    "  left outer join uniqueitemnonpool uinp " +
							    "    on uinp.uniqueitem_id = ui.uniqueitem_id " +
							    "  join product p " +
							    "    on ui.product_id = p.product_id " +
							    "  join sizedefinition sd " +
							    "    on ui.sizedefinition_id = sd.sizedefinition_id " +
							    " where ui.replacementworkorder_id = ? " +
							    " UNION " +
							    " select 'RAGGEDITEM', ri.raggeditem_id, ri.primaryid, 'N', ri.ragtimestamp, " +
							    "      p.product_id, " +
							    "      p.code," + PersistenceDelegate.getCFsDescriptionSubSelect("p.product_id", "product") +
							    ",        sd.sizedefinition_id, " +
							    "      sd.code " +
							    " from raggeditem ri " +
							    " join product_link p " +
							    "    on ri.product_link_id = p.product_link_id " +
							    "  join sizedefinition_link sd " +
							    "    on ri.sizedefinition_link_id = sd.sizedefinition_link_id " +
							    " where ri.replacementworkorder_id = ? ";
 
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<IUniqueItem> result = new ArrayList<IUniqueItem>();
		
		try {
            stmt = con.prepareStatement(sqlStatement);

            // Each half binds the current language id before its work order id. This order assumes
            // the description sub-select contributes one placeholder ahead of that half's where
            // clause.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
			stmt.setLong(2, workorderID);
            stmt.setLong(3, getSession().getCurrentLanguage().getID());
			stmt.setLong(4, workorderID);
			rs = stmt.executeQuery();

			int i=1;
			Timestamp lastScanDate;
			while (rs.next()) {
				// The column index is reset for each row, because both branches advance it.
				i = 1;
				String type = rs.getString(i++);
				if ("UNIQUEITEM".equals(type)) {
					UniqueItemNonPool uinp = new UniqueItemNonPool(rs.getLong(i++));
					uinp.setPrimaryID(rs.getString(i++));
					uinp.setFreeExtraGarment("Y".equals(rs.getString(i++)));
					lastScanDate = rs.getTimestamp(i++);
					// A NULL last scan date leaves the object's default in place instead of
					// setting null.
					if (!rs.wasNull()) {
						uinp.setLastScanDate(lastScanDate);
					}
					uinp.setProduct(new Product(rs.getLong(i++)));
	            	uinp.getProduct().setCode(rs.getString(i++));
	            	String description = rs.getString(i++);
	            	if (!rs.wasNull()) {
		            	// A description is added only when the sub-select found one for the
		            	// current language.
		            	uinp.getProduct().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), description));
	            	}
	            	uinp.setSizeDefinition(new SizeDefinition(rs.getLong(i++)));
	            	uinp.getSizeDefinition().setCode(rs.getString(i++));
	            	result.add(uinp);
				} else {
					RaggedItem ri = new RaggedItem(rs.getLong(i++));
					ri.setPrimaryID(rs.getString(i++));
					// skip the free extra garment column
					i++;
					lastScanDate = rs.getTimestamp(i++);
					if (!rs.wasNull()) {
						ri.setRagTimestamp(lastScanDate);
					}
					ri.setProductLink(new ProductLink(rs.getLong(i++)));
					// The ragged item's product link and size definition link get a Product and
					// SizeDefinition that carry the link's own id.
					ri.getProductLink().setProduct(new Product(ri.getProductLink().getID()));
					ri.getProductLink().setCode(rs.getString(i++));
	            	String description = rs.getString(i++);
	            	if (!rs.wasNull()) {
		            	ri.getProductLink().addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), description));
	            	}
	            	ri.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(i++)));
	            	ri.getSizeDefinitionLink().setSizeDefinition(new SizeDefinition(ri.getSizeDefinitionLink().getID()));
	            	ri.getSizeDefinitionLink().setCode(rs.getString(i++));
	            	((ArrayList) result).add(ri);
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}




	@Override
	public int getNrOfReturnedItems(long wearerInventoryID) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int nrOfRetItemsForWearerInv = 0;
		
		try {
		long statusUIReturned = AppServer.getInstance().getStatusID("UI","70",this.getSession().getLocale());
		String sqlStatement = " select count(*) from uniqueitemnonpool uin, uniqueitem ui\r\n"+
								"where uin.wearerinventory_id = ?\r\n"+
								"and uin.uniqueitem_id = ui.uniqueitem_id\r\n"+
								"and ui.status_id = ? ";
		
		stmt = con.prepareStatement(sqlStatement);
		stmt.setLong(1, wearerInventoryID);
		stmt.setLong(2, statusUIReturned);
		rs = stmt.executeQuery();

		if (rs.next()) {
			nrOfRetItemsForWearerInv = rs.getInt(1);
		}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return nrOfRetItemsForWearerInv;
	}
	



	@Override
	public void updateByAddingToWashesThisIssue(long uniqueItemID, int washesToAdd) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;

		long currentTime = System.currentTimeMillis();
		try {
			con = Transaction.getConnection();
			String sqlStatement =	"update UNIQUEITEMNONPOOL UI \n" +
				   	"   set UI.WASHESTHISISSUE = UI.WASHESTHISISSUE + ?, \t\t\t\t" +
				   	"UI.SYSTEMUSER_ID \t = ?, \t\t\t\t" +
				   	"UI.TIMESTAMP \t\t\t = ? " +
					"  where UI.UNIQUEITEM_ID = ? " +
					" \tand UI.WASHESTHISISSUE + ? >= 0 ";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// washesToAdd is bound twice, once for the new value and once for the non-negative
			// check, and the two must stay equal.
			stmt.setInt(idx++, washesToAdd);
			stmt.setLong(idx++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(idx++, new java.sql.Timestamp(currentTime));
			stmt.setLong(idx++, uniqueItemID);
			stmt.setInt(idx++, washesToAdd);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	
	@Override
	public boolean existsUINPForWearer(long wearerID) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try	{
			final String sqlStatement =	"select 1\n" +
										"\tfrom UNIQUEITEMNONPOOL UINP, WEAREREMPLOYMENT WE\n" +
										" where UINP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID\n" +
										" \tand WE.WEARER_ID = ?\n" ;		

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, wearerID);
			rs = stmt.executeQuery();			
			
			if (!rs.next()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
    @Override
    public int getNextSequenceNumberForSmartBarcodeForCurrentBU(String primaryID, long businessUnitID)
    throws ServerArchipelException {

		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		int sequenceNumber = -1;
		
		try	{
			final String sqlStatement = 	"select max(UI.IDCODESEQUENCENUMBER) "
										+	"  from UNIQUEITEM UI "
										+	" where UI.PRIMARYID = ? "
										+	"   and UI.BUSINESSUNIT_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setString(index++, primaryID);
			stmt.setLong(index++, businessUnitID);
			rs = stmt.executeQuery();			
			
			if (rs.next()) {
				sequenceNumber = rs.getInt(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		sequenceNumber++;
		return sequenceNumber;
    }
}
