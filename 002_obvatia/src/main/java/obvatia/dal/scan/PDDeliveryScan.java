package obvatia.dal.scan;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence Delegate class for objects of class DeliveryScan.
 */
@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {

	private IPDSizeDefinition pdSizeDefinition;

	private IPDBusinessUnit pdBusinessUnit;

	private IPDPackingNote pdPackingNote;

	private IPDUniqueItemRoute pdUniqueItemRoute;

	private ContractService contractService;

	public PDDeliveryScan() {

		// CREATE lists 26 columns and 26 placeholders. createStatament binds them in this exact
		// order, so adding a column means editing both places.
		CREATE = "insert into DELIVERYSCAN (businessunit_id, scantimestamp, uniqueitem_link_id, customer_link_id, weareremployment_link_id, distributionpoint_link_id "
				+ "\t, deliverypoint_link_id, product_link_id, sizedefinition_link_id, finishingmethod_id, routecontrol_id, packingnote_id "
				+ "\t, fromstock, previousstay_id, systemuser_id, timestamp, reasoncode_id, plantdepartment_id "
				+ "\t, chargewashing, locker_id, batchnumber, outscannodelivery, internalprocessingbu_id, PLANNEDDELIVERYDATE, SCANSTATION  , GARMENTBATCH_ID )"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
				+ "\t, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		// STORE sets 23 columns, then matches the composite key of business unit, scan timestamp
		// and unique item link in the last three parameters.
		STORE = "update DELIVERYSCAN set customer_link_id = ?, weareremployment_link_id = ?,  "
				+ "\tdistributionpoint_link_id = ?, deliverypoint_link_id = ?, product_link_id = ?, sizedefinition_link_id = ?, finishingmethod_id = ?, routecontrol_id = ?,  "
				+ "\tpackingnote_id = ?, fromstock = ?, previousstay_id = ?, systemuser_id = ?, timestamp = ?, reasoncode_id = ?,  "
				+ "\tplantdepartment_id = ?, chargewashing = ?, locker_id = ?, batchnumber = ?, outscannodelivery = ?, internalprocessingbu_id = ?, PLANNEDDELIVERYDATE = ?,  SCANSTATION = ?,  GARMENTBATCH_ID = ?"
				+ "   where businessunit_id = ? and          scantimestamp = ? and          uniqueitem_link_id = ? ";

		// LOAD returns the same 26 columns as CREATE. loadInfo reads them by position, so the
		// column order here is part of the contract.
		LOAD = "select businessunit_id, scantimestamp, uniqueitem_link_id, customer_link_id, weareremployment_link_id, distributionpoint_link_id "
				+ "\t, deliverypoint_link_id, product_link_id, sizedefinition_link_id, finishingmethod_id, routecontrol_id, packingnote_id "
				+ "\t, fromstock, previousstay_id, systemuser_id, timestamp, reasoncode_id, plantdepartment_id "
				+ "\t, chargewashing, locker_id, batchnumber, outscannodelivery, internalprocessingbu_id, PLANNEDDELIVERYDATE  , SCANSTATION, GARMENTBATCH_ID from DELIVERYSCAN "
				+ "where businessunit_id = ? "
				+ " and \tscantimestamp = ? "
				+ " and \tuniqueitem_link_id = ? ";

		REMOVE = "delete from DELIVERYSCAN where businessunit_id = ? and scantimestamp = ? and uniqueitem_link_id = ?";
	}

	/**
	 * Queries DeliveryScans, meeting the specified criteria.
	 *
	 * @param sc
	 *            of DeliveryScan objects that are to be returned.
	 * @return ArrayList containing all DeliveryScan objects that match the specified selection criteria.
	 * @exception ServerArchipelException
	 */
	@Override
	public ArrayList<DeliveryScan> getCollection(final SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> al = null;
		try {
			// This SELECT returns only 24 columns, ending at PLANNEDDELIVERYDATE. Scan station and
			// garment batch are therefore never filled by getCollection; setDeliveryScansFields
			// reads exactly these 24.
			String sqlStatement =
					"SELECT BUSINESSUNIT_ID, SCANTIMESTAMP, UNIQUEITEM_LINK_ID, CUSTOMER_LINK_ID, WEAREREMPLOYMENT_LINK_ID,"
					+ "        DISTRIBUTIONPOINT_LINK_ID, DELIVERYPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID,"
					+ "        ROUTECONTROL_ID, PACKINGNOTE_ID, FROMSTOCK, PREVIOUSSTAY_ID,"
					+ "        SYSTEMUSER_ID, TIMESTAMP, REASONCODE_ID,  PLANTDEPARTMENT_ID, CHARGEWASHING, LOCKER_ID, BATCHNUMBER, OUTSCANNODELIVERY, INTERNALPROCESSINGBU_ID, PLANNEDDELIVERYDATE "
					+ "FROM DELIVERYSCAN WHERE 0=0 ";

			String sqlWhere = getSQLWhere(sc);
			// The criteria clause and the ORDER BY are added only when getSQLWhere returns a
			// value. With no criteria, every row is returned unordered, because "0=0" keeps the
			// WHERE valid.
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
				sqlStatement = sqlStatement.concat("order by DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID");
			}

			stmt = con.prepareStatement(sqlStatement);

			// Bind values are set only when a WHERE clause was added. Otherwise the statement has
			// no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size is used only as an initial capacity hint. The list still grows to
			// hold every row.
			al = new ArrayList<>(rs.getFetchSize());
			setDeliveryScansFields(rs, al);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Only the result set and statement are closed. The connection comes from Transaction
			// and is not closed here.
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Reads all rows of the result set into DeliveryScan objects.
	 *
	 * @param rs
	 *            result set positioned before the first row.
	 * @param al
	 *            list the DeliveryScan objects are added to.
	 * @throws SQLException
	 */
	private void setDeliveryScansFields(ResultSet rs, ArrayList<DeliveryScan> al) throws SQLException {
		while (rs.next()) {
			// This value is overwritten at column 5 before it is read. The business unit is built
			// from column 1 directly.
			long id = rs.getLong(1);
			DeliveryScan deliveryscan = new DeliveryScan();
			deliveryscan.setBusinessUnit(new BusinessUnit(rs.getLong(1)));
			deliveryscan.setScanTimeStamp(rs.getTimestamp(2));
			UniqueItemLink uniqueitemLink = new UniqueItemLink(rs.getLong(3));
			deliveryscan.setUniqueItemLink(uniqueitemLink);

			CustomerLink customerLink = new CustomerLink(rs.getLong(4));
			deliveryscan.setCustomerLink(customerLink);

			// getLong returns 0 for SQL NULL, so wasNull must be checked right after each read.
			// That is how a real id of 0 is told apart from a missing link.
			id = rs.getLong(5);
			if (rs.wasNull()) {
				deliveryscan.setWearerEmploymentLink(null);
			} else {
				deliveryscan.setWearerEmploymentLink(new WearerEmploymentLink(id));
			}
			DistributionPointLink distributionPointLink = new DistributionPointLink(rs.getLong(6));
			deliveryscan.setDistributionPointLink(distributionPointLink);
			id = rs.getLong(7);
			if (rs.wasNull()) {
				deliveryscan.setDeliveryPointLink(null);
			} else {
				deliveryscan.setDeliveryPointLink(new DeliveryPointLink(id));
			}
			final ProductLink productLink = new ProductLink(rs.getLong(8));
			deliveryscan.setProductLink(productLink);
			final SizeDefinitionLink sizeDefinitionLink = new SizeDefinitionLink(rs.getLong(9));
			deliveryscan.setSizeDefinitionLink(sizeDefinitionLink);
			deliveryscan.setFinishingMethod(new FinishingMethod(rs.getLong(10)));
			final long routeControlId = rs.getLong(11);
			if (rs.wasNull()) {
				deliveryscan.setRouteControl(null);
			} else {
				deliveryscan.setRouteControl(new RouteControl(routeControlId));
			}
			final long packingNoteId = rs.getLong(12);
			if (rs.wasNull()) {
				deliveryscan.setPackingNote(null);
			} else {
				deliveryscan.setPackingNote(new PackingNote(packingNoteId));
			}
			final String fromStock = rs.getString(13);
			// A null or any value other than "Y" in FROMSTOCK reads as false.
			deliveryscan.setFromStock("Y".equals(fromStock));
			final long previousStayId = rs.getLong(14);
			if (rs.wasNull()) {
				deliveryscan.setPreviousStay(null);
			} else {
				deliveryscan.setPreviousStay(new Stay(previousStayId));
			}
			deliveryscan.setSystemUserID(rs.getLong(15));
			deliveryscan.setTimestamp(rs.getTimestamp(16));
			final long reasonCodeId = rs.getLong(17);
			if (rs.wasNull()) {
				deliveryscan.setReasonCode(null);
			} else {
				deliveryscan.setReasonCode(new ReasonCode(reasonCodeId));
			}
			final long plantDepartmentId = rs.getLong(18);
			if (rs.wasNull()) {
				deliveryscan.setPlantDepartment(null);
			} else {
				deliveryscan.setPlantDepartment(new PlantDepartment(plantDepartmentId));
			}
			final String chargeWashing = rs.getString(19);
			// Unlike FROMSTOCK, a null CHARGEWASHING throws NullPointerException here, so this
			// column must always hold a value.
			deliveryscan.setChargeWashing(chargeWashing.equals("Y"));
			final long lockerId = rs.getLong(20);
			if (rs.wasNull()) {
				deliveryscan.setLocker(null);
			} else {
				deliveryscan.setLocker(new Locker(lockerId));
			}
			final String batchNumber = rs.getString(21);
			deliveryscan.setBatchNumber(batchNumber);
			final int outScanNoDelivery = rs.getInt(22);
			deliveryscan.setOutScanNoDelivery(outScanNoDelivery);
			final long internalProcessingBuId = rs.getLong(23);
			if (rs.wasNull()) {
				deliveryscan.setInternalProcessingBU(null);
			} else {
				deliveryscan.setInternalProcessingBU(new BusinessUnit(internalProcessingBuId));
			}
			// Column 24 is the last one selected by getCollection.
			int idx = 24;
			deliveryscan.setPlannedDeliveryDate(rs.getDate(idx++));
			al.add(deliveryscan);
		}
	}

	/**
	 * Loads an DeliveryScan with information from the database.
	 *
	 * @param po
	 *            to be filled with values.
	 * @param stmt
	 *            used for database access.
	 * @exception Exception
	 */
	@Override
	public void loadInfo(final PreparedStatement stmt, final DeliveryScan po) throws Exception {

		ResultSet rs = null;
		try {
			DeliveryScan deliveryscan = po;
			// The key is bound with milliseconds removed, so a lookup matches on second precision.
			// For example, a scan at 10:15:30.789 is searched as 10:15:30.000.
			stmt.setLong(1, deliveryscan.getBusinessUnit().getID());
			stmt.setTimestamp(2, ABSUtil.removeMilliseconds(deliveryscan.getScanTimeStamp()));
			stmt.setLong(3, deliveryscan.getUniqueItemLink().getID());
			rs = stmt.executeQuery();
			// At most one row is read. The three key columns are expected to identify a single
			// scan.
			if (rs.next()) {
				int idx = 1;
				long id = rs.getLong(idx++);
				deliveryscan.setBusinessUnit(new BusinessUnit(id));
				deliveryscan.setScanTimeStamp(rs.getTimestamp(idx++));
				id = rs.getLong(idx++);
				deliveryscan.setUniqueItemLink(new UniqueItemLink(id));
				id = rs.getLong(idx++);
				deliveryscan.setCustomerLink(new CustomerLink(id));
				id = rs.getLong(idx++);
				if (rs.wasNull()) {
					deliveryscan.setWearerEmploymentLink(null);
				} else {
					deliveryscan.setWearerEmploymentLink(new WearerEmploymentLink(id));
				}
				id = rs.getLong(idx++);
				deliveryscan.setDistributionPointLink(new DistributionPointLink(id));
				id = rs.getLong(idx++);
				if (rs.wasNull()) {
					deliveryscan.setDeliveryPointLink(null);
				} else {
					deliveryscan.setDeliveryPointLink(new DeliveryPointLink(id));
				}
				id = rs.getLong(idx++);
				deliveryscan.setProductLink(new ProductLink(id));
				id = rs.getLong(idx++);
				deliveryscan.setSizeDefinitionLink(new SizeDefinitionLink(id));
				id = rs.getLong(idx++);
				deliveryscan.setFinishingMethod(new FinishingMethod(id));
				final long routeControlId = rs.getLong(idx++);
				if (rs.wasNull()) {
					deliveryscan.setRouteControl(null);
				} else {
					deliveryscan.setRouteControl(new RouteControl(routeControlId));
				}
				final long packingNoteId = rs.getLong(idx++);
				if (rs.wasNull()) {
					deliveryscan.setPackingNote(null);
				} else {
					deliveryscan.setPackingNote(new PackingNote(packingNoteId));
				}
				final String fromStock = rs.getString(idx++);
				deliveryscan.setFromStock("Y".equals(fromStock));
				final long previousStayId = rs.getLong(idx++);
				if (rs.wasNull()) {
					deliveryscan.setPreviousStay(null);
				} else {
					deliveryscan.setPreviousStay(new Stay(previousStayId));
				}
				deliveryscan.setSystemUserID(rs.getLong(idx++));
				deliveryscan.setTimestamp(rs.getTimestamp(idx++));
				final long reasonCodeId = rs.getLong(idx++);
				if (rs.wasNull()) {
					deliveryscan.setReasonCode(null);
				} else {
					deliveryscan.setReasonCode(new ReasonCode(reasonCodeId));
				}
				final long plantDepartmentId = rs.getLong(idx++);
				if (rs.wasNull()) {
					deliveryscan.setPlantDepartment(null);
				} else {
					deliveryscan.setPlantDepartment(new PlantDepartment(plantDepartmentId));
				}
				final String chargeWashing = rs.getString(idx++);
				// A null CHARGEWASHING makes this throw, as in setDeliveryScansFields.
				deliveryscan.setChargeWashing(chargeWashing.equals("Y"));
				final long lockerId = rs.getLong(idx++);
				if (rs.wasNull()) {
					deliveryscan.setLocker(null);
				} else {
					deliveryscan.setLocker(new Locker(lockerId));
				}
				final String batchNumber = rs.getString(idx++);
				deliveryscan.setBatchNumber(batchNumber);
				final int outScanNoDelivery = rs.getInt(idx++);
				deliveryscan.setOutScanNoDelivery(outScanNoDelivery);
				final long internalProcessingBuId = rs.getLong(idx++);
				if (rs.wasNull()) {
					deliveryscan.setInternalProcessingBU(null);
				} else {
					deliveryscan.setInternalProcessingBU(new BusinessUnit(internalProcessingBuId));
				}
				final java.sql.Date plannedDeliveryDate = rs.getDate(idx++);
				deliveryscan.setPlannedDeliveryDate(plannedDeliveryDate);
				final String scanStation = rs.getString(idx++);
				deliveryscan.setScanStation(scanStation);
				final long garmentBatchId = rs.getLong(idx++);
				if (rs.wasNull()) {
					deliveryscan.setGarmentBatch(null);
				} else {
					deliveryscan.setGarmentBatch(new GarmentBatch(garmentBatchId));
				}
			} else {
				// No matching row is reported as an SQLException carrying the NO_DATA_FOUND code,
				// rather than leaving the object unchanged.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * No dependent details are loaded for a delivery scan.
	 */
	@Override
	public void loadDetails(final DeliveryScan po) throws ServerArchipelException {
	}

	/**
	 * Creates or Stores to the database on base of parameter 'createOperation'.
	 *
	 * @param po
	 *            to be stored or created.
	 * @param stmt
	 *            used for database access.
	 * @param createOperation
	 *            creates if true, stores when false.
	 * @exception Exception
	 */
	public long createOrStore(final PreparedStatement stmt, final PersistentObject po, final long sysUserID, final boolean createOperation) throws Exception {
		final DeliveryScan deliveryscan = (DeliveryScan) po;

		// If the license check fails, the error is only logged and the module counts as absent.
		// The internal processing business unit is then cleared before writing.
		boolean hasInternalCalc = false;
		try {
			final AppServer appServer = AppServer.getInstance();
			hasInternalCalc = appServer.hasModule("INTERNALCALC");
		} catch (final Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error reading license module INTERNALCALC");
		}
		if (!hasInternalCalc) {
			// Without the INTERNALCALC module, the internal processing business unit is always
			// stored as NULL. The passed object is modified too.
			deliveryscan.setInternalProcessingBU(null);
		}

		// Parameter order here must match CREATE and STORE exactly. For create the three key
		// columns are bound first; for store they are bound last, after the 23 SET values, so 26
		// parameters are bound either way.
		createStatament(stmt, sysUserID, createOperation, deliveryscan);

		// For an update, zero affected rows means no scan with that key exists, and this is raised
		// as NO_DATA_FOUND. Inserts do not check the row count.
		final int rows = stmt.executeUpdate();

		if (!createOperation) {
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		// No generated id exists for this table, because the key is supplied by the caller, so 0
		// is always returned.
		return 0;
	}

	/**
	 * Fill the PreparedStatement with values
	 *
	 * @param stmt
	 * @param sysUserID
	 * @param createOperation
	 * @param deliveryscan
	 * @throws SQLException
	 */
	private void createStatament(final PreparedStatement stmt, final long sysUserID, final boolean createOperation, final DeliveryScan deliveryscan)
			throws SQLException {
		int idx = 1;
		if (createOperation) {
			// The insert binds the scan timestamp as given, with milliseconds. LOAD and STORE
			// strip milliseconds from it before matching the key.
			stmt.setLong(idx++, deliveryscan.getBusinessUnit().getID());
			stmt.setTimestamp(idx++, deliveryscan.getScanTimeStamp());
			stmt.setLong(idx++, deliveryscan.getUniqueItemLink().getID());
		}
		stmt.setLong(idx++, deliveryscan.getCustomerLink().getID());
		if (deliveryscan.getWearerEmploymentLink() != null) {
			stmt.setLong(idx++, deliveryscan.getWearerEmploymentLink().getID());
		} else {
			// Optional links are written as NUMERIC NULL when absent. Mandatory links such as the
			// customer link throw NullPointerException if missing.
			stmt.setNull(idx++, Types.NUMERIC);
		}

		stmt.setLong(idx++, deliveryscan.getDistributionPointLink().getID());

		if (deliveryscan.getDeliveryPointLink() != null) {
			stmt.setLong(idx++, deliveryscan.getDeliveryPointLink().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setLong(idx++, deliveryscan.getProductLink().getID());
		stmt.setLong(idx++, deliveryscan.getSizeDefinitionLink().getID());
		stmt.setLong(idx++, deliveryscan.getFinishingMethod().getID());
		if (deliveryscan.getRouteControl() != null) {
			stmt.setLong(idx++, deliveryscan.getRouteControl().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		if (deliveryscan.getPackingNote() != null) {
			stmt.setLong(idx++, deliveryscan.getPackingNote().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		// Booleans are stored as "Y" or "N", matching how the read methods interpret them.
		stmt.setString(idx++, deliveryscan.isFromStock() ? "Y" : "N");
		if (deliveryscan.getPreviousStay() != null) {
			stmt.setLong(idx++, deliveryscan.getPreviousStay().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		stmt.setLong(idx++, sysUserID);
		// The TIMESTAMP column always gets the current server time. Whatever getTimestamp() holds
		// on the object is ignored on write.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis())); // timestamp
		if (deliveryscan.getReasonCode() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, deliveryscan.getReasonCode().getID());
		}
		if (deliveryscan.getPlantDepartment() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, deliveryscan.getPlantDepartment().getID());
		}
		stmt.setString(idx++, deliveryscan.isChargeWashing() ? "Y" : "N");
		if (deliveryscan.getLocker() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, deliveryscan.getLocker().getID());
		}
		stmt.setString(idx++, deliveryscan.getBatchNumber());
		stmt.setInt(idx++, deliveryscan.getOutScanNoDelivery());
		if (deliveryscan.getInternalProcessingBU() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, deliveryscan.getInternalProcessingBU().getID());
		}
		stmt.setDate(idx++, deliveryscan.getPlannedDeliveryDate());
		stmt.setString(idx++, deliveryscan.getScanStation());

		if (deliveryscan.getGarmentBatch() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, deliveryscan.getGarmentBatch().getID());
		}

		if (!createOperation) {
			stmt.setLong(idx++, deliveryscan.getBusinessUnit().getID());
			// The key timestamp is truncated to seconds, the same way loadInfo does, so the update
			// finds the row that LOAD would find.
			stmt.setTimestamp(idx++, ABSUtil.removeMilliseconds(deliveryscan.getScanTimeStamp()));
			stmt.setLong(idx++, deliveryscan.getUniqueItemLink().getID());
		}
	}

	@Override
	public long create(final PreparedStatement stmt, final DeliveryScan po, final long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(final PreparedStatement stmt, final DeliveryScan po, final long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}


	@Override
	public void setDeliveryScansToProcess(long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long packingNoteID, long plantDepartmentID) throws ServerArchipelException {
		// This overload passes null for the extra trailing argument of the full variant.
		setDeliveryScansToProcess(businessUnitID,  distributionPointID,  deliveryPointID,  routeControlID,  packingNoteID,  plantDepartmentID, null);
	}

}
