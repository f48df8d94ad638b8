/*
 * Reads and writes rows of the DELIVERYSCAN table, whose key is business unit, scan timestamp and
 * unique item. It also builds the queries that list, count, group, lock and link scans that are
 * not yet on a packing note, meaning packingnote_id is NULL or 0. The constructor fills the
 * inherited CREATE, STORE, LOAD and REMOVE texts, and createStatament and loadInfo bind and read
 * their columns in exactly that order. Query methods take the connection of the current
 * Transaction, assemble SQL from optional filters, bind parameters in the order the fragments were
 * appended, and map columns by position. License modules and system settings read from AppServer
 * switch filters and columns on or off per call.
 */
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
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Route;
import java.sql.Date;
import java.util.Iterator;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.Main;
import obvatia.bl.customer.Address;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Day;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import java.text.SimpleDateFormat;
import obvatia.bl.POUpdateInfo;
import obvatia.exceptions.RecordChangedException;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.scan.UniqueItemRoute;
import obvatia.dto.delivery.DTODeliveryScan;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;

/**
 * Persistence Delegate class for objects of class DeliveryScan.
 */
@Repository
public final class PDDeliveryScan extends PersistenceDelegate<DeliveryScan> implements IPDDeliveryScan {

	/**
	 * Size definition lookup used by getDeliveryScansPerWearerToInvoice when the query returns no
	 * size description in the customer's language; it then asks for the description in the plant
	 * language.
	 */
	private IPDSizeDefinition pdSizeDefinition;

	/**
	 * Resolves the plant of a business unit. getDeliveryScansForDeliveryNote and
	 * getDeliveryScansForGarmentDN need those plant ids to bind the plant-department filter.
	 */
	private IPDBusinessUnit pdBusinessUnit;

	/**
	 * Gives the delivery date of a packing note to getDeliveryDateForDeliveryNoteOnDeliveryScans.
	 */
	private IPDPackingNote pdPackingNote;

	/**
	 * Route determination used by getAllNotProcessedDeliveryScans when no driving date is
	 * selected. It supplies the next planned out date, route control, route and last stop of a
	 * delivery point group.
	 */
	private IPDUniqueItemRoute pdUniqueItemRoute = null;

	/**
	 * Next-delivery-date source used by getAllNotProcessedDeliveryScans as the last fallback, when
	 * neither a stop nor the route determination yields a date for a group.
	 */
	private ContractService contractService = null;

	/**
	 * Sets the four statement texts that the inherited persistence code prepares. create, store,
	 * loadInfo and deleteDuplicateNotProcessedDeliveryScans depend on their column and placeholder
	 * order.
	 */
	public PDDeliveryScan() {

		// Inserts all 26 columns with 26 placeholders. createStatament with createOperation true
		// binds them in this order, key columns first. Adding a column therefore means adding it
		// here, in createStatament and in LOAD, at the same relative place.
		CREATE = "insert into DELIVERYSCAN (businessunit_id, scantimestamp, uniqueitem_link_id, customer_link_id, weareremployment_link_id, distributionpoint_link_id "
				+ "\t, deliverypoint_link_id, product_link_id, sizedefinition_link_id, finishingmethod_id, routecontrol_id, packingnote_id "
				+ "\t, fromstock, previousstay_id, systemuser_id, timestamp, reasoncode_id, plantdepartment_id "
				+ "\t, chargewashing, locker_id, batchnumber, outscannodelivery, internalprocessingbu_id, PLANNEDDELIVERYDATE, SCANSTATION  , GARMENTBATCH_ID )"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? "
				+ "\t, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		// Updates the 23 non-key columns, followed by the three-column key in the WHERE clause.
		// createStatament with createOperation false binds the non-key values first and the key
		// last, with the scan timestamp stripped of milliseconds.
		STORE = "update DELIVERYSCAN set customer_link_id = ?, weareremployment_link_id = ?,  "
				+ "\tdistributionpoint_link_id = ?, deliverypoint_link_id = ?, product_link_id = ?, sizedefinition_link_id = ?, finishingmethod_id = ?, routecontrol_id = ?,  "
				+ "\tpackingnote_id = ?, fromstock = ?, previousstay_id = ?, systemuser_id = ?, timestamp = ?, reasoncode_id = ?,  "
				+ "\tplantdepartment_id = ?, chargewashing = ?, locker_id = ?, batchnumber = ?, outscannodelivery = ?, internalprocessingbu_id = ?, PLANNEDDELIVERYDATE = ?,  SCANSTATION = ?,  GARMENTBATCH_ID = ?"
				+ "   where businessunit_id = ? and          scantimestamp = ? and          uniqueitem_link_id = ? ";

		// Selects the same 26 columns in insert order, keyed like STORE. loadInfo reads them with
		// a running index, so the order here must stay the order there.
		LOAD = "select businessunit_id, scantimestamp, uniqueitem_link_id, customer_link_id, weareremployment_link_id, distributionpoint_link_id "
				+ "\t, deliverypoint_link_id, product_link_id, sizedefinition_link_id, finishingmethod_id, routecontrol_id, packingnote_id "
				+ "\t, fromstock, previousstay_id, systemuser_id, timestamp, reasoncode_id, plantdepartment_id "
				+ "\t, chargewashing, locker_id, batchnumber, outscannodelivery, internalprocessingbu_id, PLANNEDDELIVERYDATE  , SCANSTATION, GARMENTBATCH_ID from DELIVERYSCAN "
				+ "where businessunit_id = ? "
				+ " and \tscantimestamp = ? "
				+ " and \tuniqueitem_link_id = ? ";

		// Deletes by the full key. deleteDuplicateNotProcessedDeliveryScans prepares it once and
		// rebinds it for every row it removes.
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
		// Uses the connection held by the current transaction; only the statement and result set
		// are closed in the finally block.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> al = null;
		try {
			// Selects 24 columns ending at PLANNEDDELIVERYDATE, in the order
			// setDeliveryScansFields reads by position, so objects from this method carry no scan
			// station or garment batch. WHERE 0=0 lets a criteria clause follow with AND.
			String sqlStatement =
					"SELECT BUSINESSUNIT_ID, SCANTIMESTAMP, UNIQUEITEM_LINK_ID, CUSTOMER_LINK_ID, WEAREREMPLOYMENT_LINK_ID,"
					+ "        DISTRIBUTIONPOINT_LINK_ID, DELIVERYPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID,"
					+ "        ROUTECONTROL_ID, PACKINGNOTE_ID, FROMSTOCK, PREVIOUSSTAY_ID,"
					+ "        SYSTEMUSER_ID, TIMESTAMP, REASONCODE_ID,  PLANTDEPARTMENT_ID, CHARGEWASHING, LOCKER_ID, BATCHNUMBER, OUTSCANNODELIVERY, INTERNALPROCESSINGBU_ID, PLANNEDDELIVERYDATE "
					+ "FROM DELIVERYSCAN WHERE 0=0 ";

			// When the criteria give a clause, it is appended with AND and the rows are ordered by
			// distribution point, product, size and finishing method. With a null clause neither
			// is added, and rows come in whatever order the database returns them.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
				sqlStatement = sqlStatement.concat("order by DISTRIBUTIONPOINT_LINK_ID, PRODUCT_LINK_ID, SIZEDEFINITION_LINK_ID, FINISHINGMETHOD_ID");
			}

			stmt = con.prepareStatement(sqlStatement);

			// Placeholders exist only when the criteria clause was appended, so binding is skipped
			// in the null case.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size only sets the starting capacity; the list grows as
			// setDeliveryScansFields adds rows.
			al = new ArrayList<>(rs.getFetchSize());
			setDeliveryScansFields(rs, al);
		} catch (Exception e) {
			// Errors go to the central handler. If the handler returns instead of throwing, al is
			// still null when the failure came before the list was created, so callers must allow
			// a null result.
			ExceptionHandlerServer.handle(e);
		} finally {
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
		// Maps every remaining row by the fixed column positions 1 to 24. The select lists of
		// getCollection and getAllDeliveryScansForBatchAndDistributionPoint must keep that exact
		// order.
		while (rs.next()) {
			// id first holds column 1 and is then reused as scratch for the nullable ids; the
			// business unit itself is read again directly from column 1.
			long id = rs.getLong(1);
			DeliveryScan deliveryscan = new DeliveryScan();
			deliveryscan.setBusinessUnit(new BusinessUnit(rs.getLong(1)));
			deliveryscan.setScanTimeStamp(rs.getTimestamp(2));
			UniqueItemLink uniqueitemLink = new UniqueItemLink(rs.getLong(3));
			deliveryscan.setUniqueItemLink(uniqueitemLink);

			CustomerLink customerLink = new CustomerLink(rs.getLong(4));
			deliveryscan.setCustomerLink(customerLink);

			// getLong returns 0 for SQL NULL, so wasNull right after the read is what tells a
			// missing wearer employment from an id of 0. The same pattern guards every optional
			// reference below.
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
			// A NULL or any value other than Y yields false, because the comparison is made on the
			// literal.
			final String fromStock = rs.getString(13);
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
			deliveryscan.setChargeWashing(chargeWashing.equals("Y"));
			final long lockerId = rs.getLong(20);
			if (rs.wasNull()) {
				deliveryscan.setLocker(null);
			} else {
				deliveryscan.setLocker(new Locker(lockerId));
			}
			final String batchNumber = rs.getString(21);
			deliveryscan.setBatchNumber(batchNumber);
			// The outscan value is copied as stored. Other methods in this class count values 0
			// and 2 as pieces and every other value as not delivered.
			final int outScanNoDelivery = rs.getInt(22);
			deliveryscan.setOutScanNoDelivery(outScanNoDelivery);
			final long internalProcessingBuId = rs.getLong(23);
			if (rs.wasNull()) {
				deliveryscan.setInternalProcessingBU(null);
			} else {
				deliveryscan.setInternalProcessingBU(new BusinessUnit(internalProcessingBuId));
			}
			// Column 24, the planned delivery date, is the last column this mapper reads.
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

		// Fills po from the LOAD statement the caller has prepared. The caller keeps ownership of
		// stmt, so only the result set is closed here.
		ResultSet rs = null;
		try {
			DeliveryScan deliveryscan = po;
			// Binds the three key columns in LOAD's WHERE order. The scan timestamp loses its
			// milliseconds, the same way STORE and the lock query in updatePNDeliveryScans bind
			// it.
			stmt.setLong(1, deliveryscan.getBusinessUnit().getID());
			stmt.setTimestamp(2, ABSUtil.removeMilliseconds(deliveryscan.getScanTimeStamp()));
			stmt.setLong(3, deliveryscan.getUniqueItemLink().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				// idx walks the 26 LOAD columns in order. Each nullable id is followed by wasNull,
				// so a NULL becomes a null reference instead of an object with id 0.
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
				// Unlike setDeliveryScansFields, this path also reads the scan station and the
				// garment batch, the two columns after the planned delivery date.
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
				// A missing row for the key raises an SQLException whose vendor code is
				// NO_DATA_FOUND. createOrStore uses the same signal when an update touches no row.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Nothing beyond loadInfo is loaded for a delivery scan; the method body is empty.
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
		// Shared body of create and store. It clears the internal processing business unit when
		// the INTERNALCALC module is absent, binds every column, executes, and for a store treats
		// zero updated rows as a missing record.
		final DeliveryScan deliveryscan = (DeliveryScan) po;

		// A failing module lookup is only logged, and the module then counts as absent.
		boolean hasInternalCalc = false;
		try {
			final AppServer appServer = AppServer.getInstance();
			hasInternalCalc = appServer.hasModule("INTERNALCALC");
		} catch (final Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error reading license module INTERNALCALC");
		}
		if (!hasInternalCalc) {
			// The object itself is changed. After a create or store without the module, the
			// caller's DeliveryScan no longer has an internal processing business unit, and the
			// column is written as NULL.
			deliveryscan.setInternalProcessingBU(null);
		}

		createStatament(stmt, sysUserID, createOperation, deliveryscan);

		final int rows = stmt.executeUpdate();

		// An insert either succeeds or throws, so only the update path checks the row count. Zero
		// rows there means no row had the key, and this is reported with vendor code
		// NO_DATA_FOUND.
		if (!createOperation) {
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		}
		// The return value is 0 in every case, so create hands back no generated key.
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
		// Binds one full row for CREATE or STORE. For an insert the three key columns come first;
		// for an update they come last, after the 23 data columns. Both cases bind 26 parameters.
		int idx = 1;
		if (createOperation) {
			stmt.setLong(idx++, deliveryscan.getBusinessUnit().getID());
			// The insert binds the scan timestamp as given, while STORE, LOAD and the lock query
			// of updatePNDeliveryScans bind it with the milliseconds removed.
			stmt.setTimestamp(idx++, deliveryscan.getScanTimeStamp());
			stmt.setLong(idx++, deliveryscan.getUniqueItemLink().getID());
		}
		stmt.setLong(idx++, deliveryscan.getCustomerLink().getID());
		// Optional references are written as NUMERIC NULL when absent. The same pattern repeats
		// for delivery point, route control, packing note, previous stay, reason code, plant
		// department, locker, internal business unit and garment batch.
		if (deliveryscan.getWearerEmploymentLink() != null) {
			stmt.setLong(idx++, deliveryscan.getWearerEmploymentLink().getID());
		} else {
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
		// Booleans are stored as the characters Y and N; the mappers turn them back by comparing
		// against Y.
		stmt.setString(idx++, deliveryscan.isFromStock() ? "Y" : "N");
		if (deliveryscan.getPreviousStay() != null) {
			stmt.setLong(idx++, deliveryscan.getPreviousStay().getID());
		} else {
			stmt.setNull(idx++, Types.NUMERIC);
		}
		// The audit columns take the caller's system user id and the current time on every insert
		// and update, whatever the object holds in its own timestamp field.
		stmt.setLong(idx++, sysUserID);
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

		// For an update, the key goes into STORE's WHERE clause, with the scan timestamp stripped
		// of milliseconds as in LOAD.
		if (!createOperation) {
			stmt.setLong(idx++, deliveryscan.getBusinessUnit().getID());
			stmt.setTimestamp(idx++, ABSUtil.removeMilliseconds(deliveryscan.getScanTimeStamp()));
			stmt.setLong(idx++, deliveryscan.getUniqueItemLink().getID());
		}
	}

	/**
	 * Inserts po through createOrStore and returns its result, which is always 0.
	 */
	@Override
	public long create(final PreparedStatement stmt, final DeliveryScan po, final long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	/**
	 * Updates po by its key; a missing row surfaces as an SQLException with vendor code
	 * NO_DATA_FOUND.
	 */
	@Override
	public void store(final PreparedStatement stmt, final DeliveryScan po, final long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}


	/**
	 * Same as the seven-argument version with a null date, so no planned delivery date limit is
	 * added to the updates.
	 */
	@Override
	public void setDeliveryScansToProcess(long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long packingNoteID, long plantDepartmentID) throws ServerArchipelException {
		setDeliveryScansToProcess(businessUnitID,  distributionPointID,  deliveryPointID,  routeControlID,  packingNoteID,  plantDepartmentID, null);
	}


	/**
	 * Links unprocessed scans to a packing note, with one update per packing note line. For each
	 * line it sets packingnote_id on scans with the given business unit, distribution point and
	 * delivery point and the line's product, size and finishing method. Optional filters narrow
	 * the plant department, route control and planned delivery date.
	 */
	@Override
	public void setDeliveryScansToProcess(long businessUnitID,
			long distributionPointID, long deliveryPointID,
			long routeControlID, long packingNoteId,
			long plantDepartmentId, Date date)
			throws ServerArchipelException
	{
		    
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		
		try
		{
			// Loads the lines of the packing note. With no lines, nothing is updated and no
			// statement is prepared.
			ArrayList pnl = (ArrayList)genericLoadAll(packingNoteId, PackingNoteLine.class);
			
			if ( pnl != null && pnl.size() > 0 )
			{
				// nvl(packingnote_id, 0) = 0 takes only scans that are not yet linked, so running
				// the update again for the same line leaves already linked scans untouched.
				String sqlStatement1 = "update /*+ index(deliveryscan, XSPDELIVERYSCAN) */ deliveryscan set packingnote_id = ?, timestamp = ?, SYSTEMUSER_ID = ? where businessunit_id = ? and nvl(packingnote_id, 0) = 0 " +
				"and distributionpoint_link_id = ? and deliverypoint_link_id = ? and product_link_id = ? and sizedefinition_link_id = ? and finishingmethod_id = ? ";
				// Filters are appended in the order plant department, route control, date, which
				// is also the order the loop binds them. A route control id above 0 selects that
				// route, -2 selects scans without a route control, and any other value adds no
				// route condition.
				if ( plantDepartmentId > 0 ) sqlStatement1 = sqlStatement1 + "and plantdepartment_id = ? ";
				if ( routeControlID > 0 ) sqlStatement1 = sqlStatement1 + "and routecontrol_id = ? ";
				if ( routeControlID == -2 ) sqlStatement1 = sqlStatement1 + "and nvl(routecontrol_id, 0) = 0 ";
		     	// With a date, scans whose unique item has a planned delivery date after it are
		     	// left out. Scans without a matching unique item row are kept, because NOT EXISTS
		     	// then finds nothing.
		     	if ( date != null ) sqlStatement1 = sqlStatement1+" and not exists(select 1 from uniqueitem ui where ui.uniqueitem_id = uniqueitem_link_id and ui.planneddeliverydate > ?) ";
				
				// The second statement is the first plus chargewashing, so every later placeholder
				// moves up by one position and the optional binds start at 11 instead of 10.
				String sqlStatement2 = "update /*+ index(deliveryscan, XSPDELIVERYSCAN) */ deliveryscan set packingnote_id = ?, timestamp = ?, SYSTEMUSER_ID = ?, chargewashing = ? where businessunit_id = ? and nvl(packingnote_id, 0) = 0 " +
				"and distributionpoint_link_id = ? and deliverypoint_link_id = ? and product_link_id = ? and sizedefinition_link_id = ? and finishingmethod_id = ? ";
				if ( plantDepartmentId > 0 ) sqlStatement2 = sqlStatement2 + "and plantdepartment_id = ? ";
				if ( routeControlID > 0 ) sqlStatement2 = sqlStatement2 + "and routecontrol_id = ? ";
				if ( routeControlID == -2 ) sqlStatement2 = sqlStatement2 + "and nvl(routecontrol_id, 0) = 0 ";
		     	if ( date != null ) sqlStatement2 = sqlStatement2+" and not exists(select 1 from uniqueitem ui where ui.uniqueitem_id = uniqueitem_link_id and ui.planneddeliverydate > ?) ";
				
				stmt1 = con.prepareStatement(sqlStatement1);
				stmt2 = con.prepareStatement(sqlStatement2);
				
				PackingNoteLine pl = null;
				
				for(Iterator it = pnl.iterator(); it.hasNext(); )
				{
					pl = (PackingNoteLine)it.next();
					
					// Lines with any no-charge count, for active season, first issue or first
					// issue COG, use the statement that also sets chargewashing to N on the scans
					// it links.
					if (pl.getNoChargeActiveSeason() > 0 ||
						pl.getNoChargeFirstIssue() > 0 ||
						pl.getNoChargeFirstIssueCog() > 0) 
					{
						stmt2.setLong(1, packingNoteId);
						stmt2.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
						// The audit user comes from the session's system user, not from a
						// parameter.
						stmt2.setLong(3, getSysUserID());
						stmt2.setString(4, "N");
						stmt2.setLong(5, businessUnitID);
						stmt2.setLong(6, distributionPointID);
						stmt2.setLong(7, deliveryPointID);
						stmt2.setLong(8, pl.getProduct().getID());
						stmt2.setLong(9, pl.getSizeDefinition().getID());
						stmt2.setLong(10, pl.getFinishingMethod().getID());
						// Example: plant department 5, route control 7 and a date bind 11 = 5, 12
						// = 7 and 13 = the date. With route control -2 only the SQL text changes,
						// and nothing is bound for it.
						int idx = 11;
						if ( plantDepartmentId > 0 ) stmt2.setLong(idx++, plantDepartmentId);
						if ( routeControlID > 0 ) stmt2.setLong(idx++, routeControlID);
				     	if ( date != null ) stmt2.setDate(idx++, date);
						
						stmt2.executeUpdate();
					}
					else
					{
						stmt1.setLong(1, packingNoteId);
						stmt1.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
						stmt1.setLong(3, getSysUserID());
						stmt1.setLong(4, businessUnitID);
						stmt1.setLong(5, distributionPointID);
						stmt1.setLong(6, deliveryPointID);
						stmt1.setLong(7, pl.getProduct().getID());
						stmt1.setLong(8, pl.getSizeDefinition().getID());
						stmt1.setLong(9, pl.getFinishingMethod().getID());
						// Same bind order as in the other branch, one position lower because there
						// is no chargewashing placeholder.
						int idx = 10;
						if ( plantDepartmentId > 0 ) stmt1.setLong(idx++, plantDepartmentId);
						if ( routeControlID > 0 ) stmt1.setLong(idx++, routeControlID);
				     	if ( date != null ) stmt1.setDate(idx++, date);
						
						stmt1.executeUpdate();
					}
				}
			}
			
		}
		catch ( Exception e )
		{
			// Errors go to the handler; updates executed before the failure stay in the
			// transaction.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			// Both statements are closed here, and a failure while closing is passed to the
			// handler as well.
			try
			{
				if (stmt1 != null) stmt1.close();
				if (stmt2 != null) stmt2.close();
			}
			catch (Exception e)
			{
						ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Builds the five SQL fragments a per-product listing needs, returned in the order columns,
	 * tables, WHERE, GROUP BY, ORDER BY. When perProduct is false all five are empty strings, so
	 * callers can concatenate them unconditionally.
	 */
	private String[] getProductSqlStrings(Language language, boolean perProduct, long routeControlId, long customerId, long departmentId, long distributionPointId, long deliveryPointId) {
		String sqlProductsColumns = "";
		String sqlProductsTables = "";
		String sqlProductsWhere = "";
		String sqlProductsGroupBy = "";
		String sqlProductsOrderBy = "";
		if (perProduct) {
			sqlProductsColumns = 
					"       , d.product_link_id,  p.code, \n" +
					PersistenceDelegate.getCFsDescriptionSubSelect("d.product_link_id","PRODUCT", String.valueOf(language.getID())) + " proddesc \n ";
			// The DISTRIBUTIONPOINT_LINK alias dLink is added only when a department filter needs
			// it, together with the two join conditions below.
			sqlProductsTables = " , product p " +
					((departmentId > 0) ? ", DISTRIBUTIONPOINT_LINK dLink " : "") + "\n"; 
			sqlProductsWhere = "      and d.product_link_id = p.product_id \n";
			// The WHERE fragment adds placeholders in the order customer, route control,
			// department, distribution point, delivery point, each only for an id above 0. Callers
			// bind them in that order after all other parameters. Route control -2 adds a no-route
			// condition without a placeholder.
			if ( customerId > 0 ) sqlProductsWhere = sqlProductsWhere+"      and d.customer_link_id = ? \n";
			if ( routeControlId > 0 ) sqlProductsWhere = sqlProductsWhere+"      and d.routecontrol_id = ? \n";
			if ( routeControlId == -2 ) sqlProductsWhere = sqlProductsWhere+"      and nvl(d.routecontrol_id, 0) = 0 \n";
			if ( departmentId > 0 ) {
				sqlProductsWhere = sqlProductsWhere+"      and d.DISTRIBUTIONPOINT_LINK_ID = dLink.DISTRIBUTIONPOINT_LINK_ID \n";
				sqlProductsWhere = sqlProductsWhere+"      and dLink.DEPARTMENT_LINK_ID = ? \n";
			}
			if ( distributionPointId > 0 ) sqlProductsWhere = sqlProductsWhere+"      and d.distributionpoint_link_id = ? \n";
			if ( deliveryPointId > 0 ) sqlProductsWhere = sqlProductsWhere+"      and d.deliverypoint_link_id = ? \n";
			sqlProductsGroupBy = "      , d.product_link_id, p.code \n";
			sqlProductsOrderBy = "      , d.product_link_id \n"; 
		} 
		String[] str = {sqlProductsColumns, sqlProductsTables, sqlProductsWhere, sqlProductsGroupBy, sqlProductsOrderBy };
		return str;
	}

	/**
	 * Lists unprocessed scans for the All tab. It counts them per customer, calculated delivery
	 * date, distribution point and delivery point, optionally also per route and per product, and
	 * joins department and description columns around the grouped subquery. Returns null when the
	 * query fails.
	 */
	private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_All(
			boolean scanByRoute,
			boolean hasInternalCalc,
			String sqlTotalNumberOfPieces,
			String sqlTotalNotDelivered,
			String sqlNotDeliveredCOG,
			String sqlBusinessUnits,
			String sqlDepartments,
			Date date,
			long processingBusinessUnitID, 
			long internalBusinessUnitID,
			long processingPlantID, 
			long internalPlantID, 
			long plantDepartmentID, 
			int plantDepartmentSelection, 
			boolean perProduct,
			long routeControlId,
			long customerId,
			long departmentId,
			long distributionPointId,
			long deliveryPointId
		) throws ServerArchipelException
	{
		    
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		try
		{
			String sqlStatement = "";
			
			// The current session language is passed to the product description subselect.
			Language language = this.getSession().getCurrentLanguage();
			
			String[] sqlProducts = getProductSqlStrings(language, perProduct, routeControlId, customerId, departmentId, distributionPointId, deliveryPointId);

			String sqlProductsColumns = sqlProducts[0];
			String sqlProductsTables = sqlProducts[1];
			String sqlProductsWhere =  sqlProducts[2];
			String sqlProductsGroupBy = sqlProducts[3];

			// The outer column order is the order the mapping loop reads: customer, date,
			// distribution point, department, delivery point, then the route columns when
			// scanByRoute, the three totals, and the product columns when perProduct.
			sqlStatement =
				"select x.customer_link_id, c.customernumber, c.name, \n" +
				"       x.calcdeldate, \n" +
				"       x.distributionpoint_link_id, \n" +
				"       dp.distributionpointnumber, \n" +
				"       dp.description, \n" +
				"       dep.department_id, \n" +
				"       dep.departmentnumber, \n" +
				"       dep.description,\n" +
				"       x.deliverypoint_link_id, \n" +
				"       dlp.code, \n" +
				"       dlp.description \n";

			if (scanByRoute)
			sqlStatement += "       , x.routecontrol_id \n" +
				"       ,x.routenumber\n" +
				"       ,x.rdescription \n";

			sqlStatement +=
				"       , x.TotalNumberOfPieces \n" + 
				"       , x.TotalNotDelivered \n" +
				"       , x.TotalNotDeliveredCOG \n" +
				(perProduct?", x.product_link_id, x.code, x.proddesc \n":"");

			// calcdeldate is the scan's planned delivery date, or the driving date of its route
			// control when that is NULL. Route control and route are outer joined as one unit, so
			// scans without a route control still count, with NULL route columns.
			sqlStatement +=
				"from   (select d.customer_link_id, \n" +
				"                coalesce(d.planneddeliverydate, rc.drivingdate) calcdeldate,\n" +
				"                d.distributionpoint_link_id, d.deliverypoint_link_id " +
				(scanByRoute?", d.routecontrol_id, r.routenumber, max(r.description) rdescription\n":"") +
				sqlTotalNumberOfPieces +" TotalNumberOfPieces \n" +
				sqlTotalNotDelivered +" TotalNotDelivered \n" +
				sqlNotDeliveredCOG + " TotalNotDeliveredCOG \n" +
				sqlProductsColumns +
				"         from   deliveryscan d\n" +
				"         left   outer join(routecontrol rc\n" +
				"         join   route r\n" +
				"         on     r.route_id = rc.route_id) on rc.routecontrol_id = d.routecontrol_id\n" +
				sqlProductsTables +
				" where nvl(d.packingnote_id, 0) = 0 \n" +
				sqlBusinessUnits + sqlDepartments;

			// With SCANBYROUTE and a date, the third coalesce argument is bound to the ABS minimum
			// date. A scan with neither a planned date nor a route control therefore counts as due
			// and passes the <= test.
			if (scanByRoute && date != null)sqlStatement += "\n     and  coalesce(d.planneddeliverydate, rc.drivingdate, ?) <= ? \n";
			// Route control, route number and both dates are grouped even when they are not
			// selected. One customer and delivery point can therefore yield several rows, one per
			// route and date combination.
			sqlStatement += sqlProductsWhere +
				"         group  by d.customer_link_id, d.distributionpoint_link_id, d.deliverypoint_link_id,\n" +
				"                   d.routecontrol_id, r.routenumber, d.planneddeliverydate, rc.drivingdate\n" + 
				(perProduct ? sqlProductsGroupBy : "") +
				" ) x \n";

			sqlStatement += 
				" join deliverypoint dlp on dlp.deliverypoint_id = x.deliverypoint_link_id\n" +
				" join customer_link c on c.customer_link_id = x.customer_link_id\n" +
				" join distributionpoint dp\n" +
				"    on dp.distributionpoint_id = x.distributionpoint_link_id\n" +
				" join department dep\n" +
				"    on dep.department_id = dp.department_id\n" +
				"order by c.customernumber, x.distributionpoint_link_id, x.deliverypoint_link_id \n" +
				(perProduct ? ", x.code" : "") ;

			// maak statement aan ...
			stmt = con.prepareStatement(sqlStatement);

			// nu parameters binden
	     	int idx = 1;
	     	// Binding follows the text: processing business unit; internal business unit when
	     	// INTERNALCALC is active; the plant-department filter, whose helper returns the next
	     	// free index; the two dates; then the product fragment filters.
	     	stmt.setLong(idx++, processingBusinessUnitID);
	     	if (hasInternalCalc) {
	     		stmt.setLong(idx++, internalBusinessUnitID);
	     	}
			
			if (plantDepartmentSelection != -1) {
				idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc, plantDepartmentID, plantDepartmentID, processingPlantID, internalPlantID, this.getSession().getCurrentBusinessUnit().getPlant().getID());
			}

			if (scanByRoute && date != null) 
			{
				stmt.setDate(idx++, ABSUtil.getABSMinDate());
				stmt.setDate(idx++, date);
			}
			if (perProduct) {
				if ( customerId > 0 ) stmt.setLong(idx++, customerId);
				if ( routeControlId > 0 ) stmt.setLong(idx++, routeControlId);
				if ( departmentId > 0 ) {
					stmt.setLong(idx++, departmentId);
				}
				if ( distributionPointId > 0 ) stmt.setLong(idx++, distributionPointId);
				if ( deliveryPointId > 0 ) stmt.setLong(idx++, deliveryPointId);
			}
			
			rs = stmt.executeQuery();
			
			DeliveryScan ds = null;
			DistributionPoint dp = null;
			DeliveryPoint dlp = null;
			DistributionPointLink dpl = null;
			DepartmentLink dl = null;
			Department d = null;

			while(rs.next())
			{
				long id = -1;
				idx = 1;
				ds = new DeliveryScan();
				// The business unit comes from the parameter rather than from a column, because
				// the query does not select it.
				ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitID));

				ds.setCustomerLink(new CustomerLink(rs.getLong(idx++)));
				
				ds.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
				ds.getCustomerLink().setName(rs.getString(idx++));
				
				// A holder unique item link with id -1 carries only the planned delivery date for
				// the caller.
				UniqueItemLink uil = new UniqueItemLink(-1);
				ds.setUniqueItemLink(uil);
				
				// The same column is read twice, the first time without advancing idx, so the
				// calculated date is stored both on the scan and on its unique item link.
				ds.setCalculatedPlannedDeliveryDate(rs.getDate(idx));
				ds.getUniqueItemLink().setPlannedDeliveryDate(rs.getDate(idx++));
				
				// Distributionpoint part...
				id = rs.getLong(idx++);
				dpl = new DistributionPointLink(id);
				ds.setDistributionPointLink(dpl);

				dp = new DistributionPoint(id);
				dp.setDistributionPointNumber(rs.getLong(idx++));
				dp.setDescription(rs.getString(idx++));

				dpl.setDistributionPointNumber(dp.getDistributionPointNumber());
				dpl.setDescription(dp.getDescription());

				// Department part...
				d = new Department(rs.getLong(idx++));
				d.setNumber(rs.getLong(idx++));
				d.setDescription(rs.getString(idx++));
				dp.setDepartment(d);

				dl = new DepartmentLink(d.getID());
				dl.setDepartmentNumber(d.getNumber());
				dl.setDescription(d.getDescription());

				dpl.setDepartmentLink(dl);
				ds.setDepartmentLink(dl);
				
				// Deliverypoint part...
				id = rs.getLong(idx++);
				ds.setDeliveryPointLink(new DeliveryPointLink(id));

				dlp = new DeliveryPoint(id);
				dlp.setCode(rs.getString(idx++));
				dlp.setDescription(rs.getString(idx++));

				ds.getDeliveryPointLink().setCode(dlp.getCode());
				ds.getDeliveryPointLink().setDescription(dlp.getDescription());

				// Route part...
				if (scanByRoute)
				{
					ds.setRouteControl(new RouteControl(rs.getLong(idx++)));
					// The route control's driving date is set to the row's calculated delivery
					// date, not read from the route control.
					ds.getRouteControl().setDrivingDate(ds.getUniqueItemLink().getPlannedDeliveryDate());

					ds.getRouteControl().setRoute(new Route());
					ds.getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
					ds.getRouteControl().getRoute().setDescription(rs.getString(idx++));
				}

				ds.setTotalNumberOfPieces(rs.getInt(idx++));
				// A total column exists only when its fragment is non-blank, so it is read only
				// then; this keeps idx aligned with the select list.
				if (sqlTotalNotDelivered != null && !"".equalsIgnoreCase(sqlTotalNotDelivered.trim())) ds.setTotalNotDelivered(rs.getInt(idx++));
				if (sqlNotDeliveredCOG != null && !"".equalsIgnoreCase(sqlNotDeliveredCOG.trim())) ds.setTotalNotDeliveredCOG(rs.getInt(idx++));
				if (perProduct) {
					ProductLink prodLink = new ProductLink(rs.getLong(idx++));
					prodLink.setCode(rs.getString(idx++));
					prodLink.setAllDescriptions(language, rs.getString(idx++));
					ds.setProductLink(prodLink);
				}
				ret.add(ds);

			}
			
		}
		catch ( Exception e )
		{
			// On failure the partial list is dropped, and null is returned after the handler runs.
			ret = null;
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		
		return ret;
	}


    /**
     * Lists unprocessed scans for the Per Day tab. Scans with a route control and a planned
     * delivery date up to the driving date are grouped per distribution point, customer and
     * delivery point. They are then joined to the stops of that driving date to get route, stop
     * number and, with dispatch cards, the soil tickets.
     */
    private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_Day(boolean hasInternalCalc,
            boolean hasDispatchCards, String sqlTotalNumberOfPieces, String sqlTotalNotDelivered,
            String sqlNotDeliveredCOG, String sqlBusinessUnits, String sqlDepartments, Date drivingDate,
            long processingBusinessUnitId, long internalBusinessUnitId, long processingPlantID, long internalPlantID,
            long plantDepartmentID, int plantDepartmentSelection, boolean perProduct, long customerId)
            throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();

        try {
            Language language = getSession().getCurrentLanguage();
            String sqlProductsColumns = perProduct
                    ? "       , ds.product_link_id,  p.code, \n"
                    + PersistenceDelegate.getCFsDescriptionSubSelect("ds.product_link_id", "PRODUCT",
                    String.valueOf(language.getID())) + " \n " : "";
            String sqlProductsTables = perProduct ? " , product p \n" : "";
            // The outer query has no WHERE clause of its own, so here the product join condition
            // starts with where, unlike the other tabs.
            String sqlProductsWhere = perProduct ? "      where ds.product_link_id = p.product_id \n" : "";
            // The column order must match the first mapResultSetToDeliveryScan overload, which
            // stores the stop number in delNotAdjustment and sDelPoint in the customer link's
            // system user id.
            String sqlStatement
                    = "select dp.distributionpoint_id, \n"
                    + "       dp.distributionpointnumber, \n"
                    + "       dp.description, \n"
                    + "       dep.departmentnumber, \n"
                    + "       dep.description, \n"
                    + "       ds.dsDelPoint, \n"
                    + "       dlp.code, \n"
                    + "       dlp.description, \n"
                    + "       ds.stopnumber, \n"
                    + "       ds.routecontrol_id, \n"
                    + "       ds.route_id, \n"
                    + "       r.routenumber, \n"
                    + "       r.description, \n"
                    + "       ds.customer_link_id, \n"
                    + "       c.customernumber, \n"
                    + "       c.name, \n"
                    + "       ds.sDelPoint, \n"
                    + (hasDispatchCards ? "       ds.soiltickets, \n" : "")
                    + "       ds.TotalNumberOfPieces, \n"
                    + "       ds.TotalNotDelivered, \n"
                    + "       ds.TotalNotDeliveredCOG \n"
                    + sqlProductsColumns
                    + "  from (select f.distributionpoint_link_id, \n"
                    + "               f.customer_link_id, \n"
                    + "               f.deliverypoint_link_id dsDelPoint,\n"
                    + "               f.TotalNumberOfPieces, \n"
                    + "               f.TotalNotDelivered, \n"
                    + "               f.TotalNotDeliveredCOG, \n"
                    + "               e.routecontrol_id, \n"
                    + "               e.route_id,\n"
                    + "               nvl(e.deliverypoint_id, 0) sDelPoint , \n"
                    + (hasDispatchCards ? "               e.soiltickets, \n" : "")
                    + "               e.stopnumber\n"
                    + (perProduct ? "        , f.product_link_id \n" : "")
                    + "               from   (select d.distributionpoint_link_id, \n"
                    + "                              d.customer_link_id, \n"
                    + "                              d.deliverypoint_link_id"
                    + (perProduct ? "                              , d.product_link_id" : "")
                    + sqlTotalNumberOfPieces + " TotalNumberOfPieces \n"
                    + sqlTotalNotDelivered + " TotalNotDelivered \n"
                    + sqlNotDeliveredCOG + " TotalNotDeliveredCOG \n"
                    + "from   deliveryscan d \n"
                    + "                  where  nvl(d.packingnote_id, 0) = 0 \n"
                    + "                  and    d.routecontrol_id > 0 \n"
                    + "                  and    d.planneddeliverydate <=? \n"
                    + sqlBusinessUnits + sqlDepartments
                    + "                  group  by d.distributionpoint_link_id, d.customer_link_id, d.deliverypoint_link_id"
                    + (perProduct ? ", d.product_link_id " : "")
                    + ") f \n"
                    + "         join   (select rc.routecontrol_id, \n"
                    + "                        rc.route_id, \n"
                    + "                        s.deliverypoint_id, \n"
                    + "                        s.customer_link_id, \n"
                    + "                        max(s.stopnumber) stopnumber \n"
                    + (hasDispatchCards
                    ? "                        , coalesce((select rs.soiltickets from routestop rs where rs.routestop_id = s.routestop_id ), 0) soiltickets \n"
                    : "")
                    + "                  from   routecontrol rc \n"
                    + "                  join   stop s \n"
                    + "                  on     s.routecontrol_id = rc.routecontrol_id \n"
                    + "                  where  rc.drivingdate = ? \n"
                    + "                  and    s.status in (?, ?) \n"
                    + "                  group  by rc.routecontrol_id, rc.route_id, s.deliverypoint_id, s.customer_link_id \n"
                    + (hasDispatchCards ? " , s.routestop_id " : "")
                    + " ) e \n"
                    + "         on     e.customer_link_id = f.customer_link_id \n"
                    + "         where  nvl(e.deliverypoint_id, f.deliverypoint_link_id) = f.deliverypoint_link_id) ds \n"
                    + " join distributionpoint dp \n"
                    + "    on dp.distributionpoint_id = ds.distributionpoint_link_id \n"
                    + " join department dep \n"
                    + "    on dep.department_id = dp.department_id \n"
                    + " join deliverypoint dlp \n"
                    + "    on dlp.deliverypoint_id = ds.dsDelPoint \n"
                    + " join customer c \n"
                    + "    on c.customer_id = ds.customer_link_id \n"
                    + " join route r \n"
                    + "    on r.route_id = ds.route_id \n"
                    + sqlProductsTables + sqlProductsWhere;

            // A stop without a delivery point matches every delivery point of its customer; a stop
            // with one matches only scans for that point. Example: with a stop whose delivery
            // point is NULL, scans for points 4 and 9 give two rows; a stop for point 4 gives only
            // the row for 4.
            stmt = con.prepareStatement(sqlStatement);

            // Bind order follows the text: the driving date as the scan date limit, the business
            // units, the plant-department filter, the driving date again for rc.drivingdate, then
            // the two stop status values.
            int idx = 1;
            stmt.setDate(idx++, drivingDate);
            stmt.setLong(idx++, processingBusinessUnitId);
            if (hasInternalCalc) {
                stmt.setLong(idx++, internalBusinessUnitId);
            }
            if (plantDepartmentSelection != -1) {
                idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection,
                        hasInternalCalc, plantDepartmentID, plantDepartmentID, processingPlantID,
                        internalPlantID, getSession().getCurrentBusinessUnit().getPlant().getID());
            }
            stmt.setDate(idx++, drivingDate);
            // stop statuses
            stmt.setInt(idx++, 0);
            stmt.setInt(idx++, 3);

            rs = stmt.executeQuery();
            // The mapper reads by position, so any column added to the select above must be added
            // there too.
            ret = mapResultSetToDeliveryScan(rs, hasDispatchCards, processingBusinessUnitId, perProduct,
                    language, sqlTotalNotDelivered, sqlNotDeliveredCOG);

        } catch (SQLException e) {
            // Only SQL errors are caught here; the result becomes null.
            ret = null;
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return ret;

    }

    /**
     * Returns the stops of route controls driving on the given date with stop status 0 or 3. There
     * is one stop per route control, customer and delivery point, carrying the highest stop
     * number, optionally narrowed to one route control and one customer. Returns null when the
     * query fails.
     */
    private ArrayList<Stop> getAllStopsForRoute(boolean hasDispatchCards, Date drivingDate, long routeControlId, long customerId) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Stop> ret = new ArrayList<Stop>();

        try {
            // Route stops are outer joined only to read the soil tickets, defaulting to 0, when
            // the dispatch card module is on. Within each customer, the NULL delivery point sorts
            // first.
            String sqlStatement
                    = "SELECT MAX(s.stopnumber), "
                    + "       rc.routecontrol_id, "
                    + "       r.routenumber, "
                    + "       r.description, "
                    + "       s.customer_link_id, "
                    + "       c.customernumber, "
                    + "       c.name, "
                    + "       s.deliverypoint_id \n"
                    + (hasDispatchCards ? "       , coalesce(rs.soiltickets, 0) \n" : "")
                    + "FROM routecontrol rc join ROUTE r on r.route_id = rc.route_id \n"
                    + "     , STOP s LEFT OUTER JOIN routestop rs ON rs.routestop_id = s.routestop_id \n"
                    + "     , customer c \n"
                    + "WHERE s.routecontrol_id = rc.routecontrol_id\n"
                    + "      AND rc.drivingdate = ? \n"
                    + (routeControlId > 0 ? "      AND rc.routecontrol_id = ? \n" : "")
                    + "      AND s.status IN (?, ?) \n"
                    + "      AND s.customer_link_id = c.customer_id \n"
                    + (customerId > 0 ? "      AND s.customer_link_id = ? \n" : "")
                    + "group by rc.routecontrol_id, r.routenumber, r.description, s.customer_link_id, c.customernumber, c.name, s.deliverypoint_id \n"
                    + (hasDispatchCards ? "       , coalesce(rs.soiltickets, 0) \n" : "")
                    + "ORDER BY rc.routecontrol_id, r.routenumber, r.description, s.customer_link_id, s.deliverypoint_id ASC NULLS FIRST ";

            stmt = con.prepareStatement(sqlStatement);

            int idx = 1;
            stmt.setDate(idx++, drivingDate);
            if (routeControlId > 0) {
                stmt.setLong(idx++, routeControlId);
            }
            // stop statuses
            stmt.setInt(idx++, 0);
            stmt.setInt(idx++, 3);
            if (customerId > 0) {
                stmt.setLong(idx++, customerId);
            }

            // The skip below relies on that ordering. prevCustId and delpointWasNull carry the
            // state of the last kept row into the next iteration.
            long prevCustId = -1;
            boolean delpointWasNull = false;
            rs = stmt.executeQuery();
            Stop s = null;
            while (rs.next()) {
                s = new Stop();
                idx = 1;
                s.setStopNumber(rs.getInt(idx++));
                s.setRouteControl(new RouteControl(rs.getLong(idx++)));
                s.getRouteControl().setRoute(new Route());
                s.getRouteControl().getRoute().setRouteNumber(rs.getInt(idx++));
                s.getRouteControl().getRoute().setDescription(rs.getString(idx++));
                s.setCustomer(new Customer(rs.getLong(idx++)));
                // Example: customer 10 with one row for no delivery point and one for delivery
                // point 5 keeps only the first row, a stop for the whole customer. Rows for points
                // 5 and 6 with no NULL row are both kept.
                if (prevCustId == s.getCustomer().getID() && delpointWasNull) {
                    // skip further rows of a customer once a row without delivery point was seen
                    continue;
                }
                prevCustId = s.getCustomer().getID();
                s.getCustomer().setNumber(rs.getLong(idx++));
                s.getCustomer().setName(rs.getString(idx++));
                // getLong gives 0 for NULL, so wasNull decides whether the stop keeps a delivery
                // point or gets null. A null also marks the customer as covered as a whole.
                s.setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
                if (rs.wasNull()) {
                    s.setDeliveryPoint(null);
                    delpointWasNull = true;
                } else {
                    delpointWasNull = false;
                }
                if (hasDispatchCards) {
                    // Dispatch cards bring one more column, the soil tickets, which is stored as
                    // the number of bags to sort.
                    s.setNoOfBagsToSort(rs.getInt(idx++));
                }
                ret.add(s);
            }

        } catch (Exception e) {
            ret = null;
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return ret;

    }

    /**
     * Maps the Per Day query into one DeliveryScan per row. The business unit comes from the
     * parameter; the row supplies distribution point and department, delivery point, stop number,
     * route control with route, customer link and the totals.
     */
    private ArrayList<DeliveryScan> mapResultSetToDeliveryScan(ResultSet rs, boolean hasDispatchCards, long processingBusinessUnitId,
            boolean perProduct, Language language, String sqlTotalNotDelivered, String sqlNotDeliveredCOG) throws SQLException, ServerArchipelException {
        ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
        DeliveryScan ds = null;
        while (rs.next()) {
            long id = -1;
            int idx = 1;
            // The object is created with id -1, because the row carries no scan key.
            ds = new DeliveryScan(id);
            ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitId));
            id = rs.getLong(idx++);
            DistributionPointLink dpl = new DistributionPointLink(id);
            dpl.setDistributionPointNumber(rs.getLong(idx++));
            dpl.setDescription(rs.getString(idx++));
            ds.setDistributionPointLink(dpl);
            // The department link has id -1, because the query returns only the department's
            // number and description.
            DepartmentLink dl = new DepartmentLink(-1);
            dl.setDepartmentNumber(rs.getLong(idx++));
            dl.setDescription(rs.getString(idx++));
            dpl.setDepartmentLink(dl);
            ds.setDepartmentLink(dl);
            id = rs.getLong(idx++);
            DeliveryPointLink dlp = new DeliveryPointLink(id);
            dlp.setCode(rs.getString(idx++));
            dlp.setDescription(rs.getString(idx++));
            ds.setDeliveryPointLink(dlp);
            // The stop number is kept in the delNotAdjustment field.
            ds.setDelNotAdjustment(rs.getInt(idx++));
            id = rs.getLong(idx++);
            RouteControl rc = new RouteControl(id);
            id = rs.getLong(idx++);
            Route r = new Route(id);
            r.setRouteNumber(rs.getInt(idx++));
            r.setDescription(rs.getString(idx++));
            rc.setRoute(r);
            ds.setRouteControl(rc);
            id = rs.getLong(idx++);
            CustomerLink cl = new CustomerLink(id);
            cl.setCustomerNumber(rs.getLong(idx++));
            cl.setName(rs.getString(idx++));
            // The stop's delivery point id is kept in the customer link's system user id, or -1
            // when NULL. The Per Day query already turns a missing stop point into 0 through nvl.
            id = rs.getLong(idx++);
            if (!rs.wasNull()) {
                cl.setSystemUserID(id);
            } else {
                cl.setSystemUserID(-1);
            }
            ds.setCustomerLink(cl);
            // The dispatch card count is the soil tickets column, which is present only with the
            // module.
            if (hasDispatchCards) {
                ds.setNumberOfDispatchCards(rs.getInt(idx++));
            }
            ds.setTotalNumberOfPieces(rs.getInt(idx++));
            // This mapper reads a total column whenever its fragment is non-null, without checking
            // for blank text.
            if (sqlTotalNotDelivered != null) {
                ds.setTotalNotDelivered(rs.getInt(idx++));
            }
            if (sqlNotDeliveredCOG != null) {
                ds.setTotalNotDeliveredCOG(rs.getInt(idx++));
            }

            if (perProduct) {
                id = rs.getLong(idx++);
                ProductLink prodLink = new ProductLink(id);
                prodLink.setCode(rs.getString(idx++));
                prodLink.setAllDescriptions(language, rs.getString(idx++));
                ds.setProductLink(prodLink);
            }
            ret.add(ds);
        }
        return ret;

    }

    /**
     * Maps the per-stop query of the Route tab. Route control, stop number, customer and dispatch
     * cards come from the stop; distribution point, department, delivery point, totals and product
     * come from the row.
     */
    private ArrayList<DeliveryScan> mapResultSetToDeliveryScan(ResultSet rs, Stop stop, boolean hasDispatchCards, String sqlTotalNotDelivered, String sqlNotDeliveredCOG, long processingBusinessUnitId,
            boolean perProduct, Language language) throws SQLException, ServerArchipelException {
        ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
        DeliveryScan ds = null;

        while (rs.next()) {
            long id = -1;
            ds = new DeliveryScan();
            ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitId));
            //part of stop
            ds.setRouteControl(stop.getRouteControl());
            ds.setDelNotAdjustment(stop.getStopNumber());
            ds.setCustomerLink(new CustomerLink(stop.getCustomer().getID()));
            ds.getCustomerLink().setCustomerNumber(stop.getCustomer().getNumber());
            ds.getCustomerLink().setName(stop.getCustomer().getName());
            // As in the Per Day mapper, the stop's delivery point id sits in the customer link's
            // system user id, here -1 for a stop without a delivery point.
            if (stop.getDeliveryPoint() == null) {
                ds.getCustomerLink().setSystemUserID(-1);
            } else {
                ds.getCustomerLink().setSystemUserID(stop.getDeliveryPoint().getID());
            }
            if (hasDispatchCards) {
                ds.setNumberOfDispatchCards(stop.getNoOfBagsToSort());
            }
            int idx = 1;
            id = rs.getLong(idx++);
            DistributionPointLink dpl = new DistributionPointLink(id);
            ds.setDistributionPointLink(dpl);
            DistributionPoint dp = new DistributionPoint(id);
            dp.setDistributionPointNumber(rs.getLong(idx++));
            dp.setDescription(rs.getString(idx++));
            dpl.setDistributionPointNumber(dp.getDistributionPointNumber());
            dpl.setDescription(dp.getDescription());
            // The department is created without an id, and its link hangs only on the distribution
            // point link, not on the scan.
            Department d = new Department();
            d.setNumber(rs.getLong(idx++));
            d.setDescription(rs.getString(idx++));
            dp.setDepartment(d);
            DepartmentLink dl = new DepartmentLink(d.getID());
            dl.setDepartmentNumber(d.getNumber());
            dl.setDescription(d.getDescription());
            dpl.setDepartmentLink(dl);
            id = rs.getLong(idx++);
            ds.setDeliveryPointLink(new DeliveryPointLink(id));
            DeliveryPoint dlp = new DeliveryPoint(id);
            dlp.setCode(rs.getString(idx++));
            dlp.setDescription(rs.getString(idx++));
            ds.getDeliveryPointLink().setCode(dlp.getCode());
            ds.getDeliveryPointLink().setDescription(dlp.getDescription());
            ds.setTotalNumberOfPieces(rs.getInt(idx++));
            // Total columns are read only for non-blank fragments, which keeps idx aligned with
            // the select list.
            if (sqlTotalNotDelivered != null && !"".equalsIgnoreCase(sqlTotalNotDelivered.trim())) {
                ds.setTotalNotDelivered(rs.getInt(idx++));
            }
            if (sqlNotDeliveredCOG != null && !"".equalsIgnoreCase(sqlNotDeliveredCOG.trim())) {
                ds.setTotalNotDeliveredCOG(rs.getInt(idx++));
            }
            if (perProduct) {
                ProductLink prodLink = new ProductLink(rs.getLong(idx++));
                prodLink.setCode(rs.getString(idx++));
                prodLink.setAllDescriptions(language, rs.getString(idx++));
                ds.setProductLink(prodLink);
            }
            ret.add(ds);
        }

        return ret;
    }


	/**
	 * Lists unprocessed scans for the Route tab. It first loads the stops of the driving date,
	 * then runs one grouped query per stop: by customer and delivery point for stops that have
	 * one, by customer alone for the rest. Scans need a route control and a planned delivery date
	 * up to the driving date.
	 */
	private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_Route(boolean hasInternalCalc, boolean hasDispatchCards, 
			String sqlTotalNumberOfPieces, 
			String sqlTotalNotDelivered, 
			String sqlNotDeliveredCOG, 
			String sqlBusinessUnits, 
			String sqlDepartments, 
			java.sql.Date drivingDate, 
			long routeControlId, 
			long processingBusinessUnitId, 
			long internalBusinessUnitId, 
			long processingPlantID, 
			long internalPlantID, 
			long plantDepartmentID, 
			int plantDepartmentSelection, boolean perProduct, long customerId) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		
		try {
			//determine route stops
			ArrayList<Stop> stops = getAllStopsForRoute(hasDispatchCards, drivingDate, routeControlId, customerId);
			// With no stops there is nothing to show, and the empty list is returned without
			// preparing any statement.
			if (stops == null || stops.size() == 0)
				return ret;
			
			Language language = getSession().getCurrentLanguage();

			
			// The description subselect receives the language id as text. Of getProductSqlStrings'
			// filters nothing is used here; only the product join condition is added.
			String sqlProductsColumns = perProduct ? "       , d.product_link_id,  p.code, \n" + getCFsDescriptionSubSelect("d.product_link_id", "PRODUCT", String.valueOf(language.getID())) + " \n " : "";
			String sqlProductsTables = perProduct ? " , product p \n" : "";
			String sqlProductsWhere = perProduct ? "      and d.product_link_id = p.product_id \n" : "";
			String sqlProductsGroupBy = perProduct ? "      , d.product_link_id, p.code \n" : "";
			
			int idx = 1;
			// Placeholders in text order are customer, delivery point, driving date, business
			// units and the plant-department filter. The total fragments start with a comma and
			// follow the last fixed column directly. The join to uniqueitem keeps only scans whose
			// item has a unique item row.
			String sqlStatement = "SELECT d.distributionpoint_link_id, \n" +
					"        dp.distributionpointnumber, \n" +
					"       dp.description, \n" +
					"       dep.departmentnumber, \n" +
					"       dep.description, \n" +
					"       d.deliverypoint_link_id, \n" +
					"       dlp.code, \n" +
					"       dlp.description \n" + sqlTotalNumberOfPieces + sqlTotalNotDelivered + sqlNotDeliveredCOG + sqlProductsColumns + 
					" FROM deliveryscan d \n" +
					" join distributionpoint dp\n" +
					"    on dp.distributionpoint_id = d.distributionpoint_link_id\n" +
					" join department dep\n" +
					"    on dep.department_id = dp.department_id\n" +
					" join deliverypoint dlp\n" +
					"    on dlp.deliverypoint_id = d.deliverypoint_link_id \n" + sqlProductsTables + 
					", uniqueitem ui WHERE nvl(d.packingnote_id, 0) = 0 and d.uniqueitem_link_id = ui.uniqueitem_id \n" +
					"      AND d.customer_link_id = ? \n" +
					"      AND d.deliverypoint_link_id = ? \n" +
					"      AND d.planneddeliverydate <= ? and d.routecontrol_id is not null \n" + sqlBusinessUnits + sqlDepartments + sqlProductsWhere +
					" GROUP BY d.customer_link_id, d.distributionpoint_link_id, dp.distributionpointnumber, dp.description, dep.departmentnumber, dep.description, d.deliverypoint_link_id, dlp.code, dlp.description \n" + sqlProductsGroupBy + " ";
			stmt = con.prepareStatement(sqlStatement);
			
			long prev = 0;
			// The prepared statement is reused for every stop that has a delivery point;
			// clearParameters drops the previous stop's values before rebinding.
			for(Stop stop : stops) 
				if (stop.getDeliveryPoint() != null) {
					idx = 1;
					stmt.clearParameters();
					stmt.setLong(idx++, stop.getCustomer().getID());
					stmt.setLong(idx++, stop.getDeliveryPoint().getID());
					stmt.setDate(idx++, drivingDate);
					stmt.setLong(idx++, processingBusinessUnitId);

					if (hasInternalCalc) 
						stmt.setLong(idx++, internalBusinessUnitId);
					if (plantDepartmentSelection != -1) 
						idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc, plantDepartmentID, plantDepartmentID, processingPlantID, internalPlantID, getSession().getCurrentBusinessUnit().getPlant().getID()); 
			
					rs = stmt.executeQuery();
					
					ret.addAll(mapResultSetToDeliveryScan(rs, stop, hasDispatchCards, sqlTotalNotDelivered, sqlNotDeliveredCOG, processingBusinessUnitId, perProduct, language));
					// prev holds the list size after the last stop that added rows; the difference
					// for each stop is printed to standard output.
					if (ret.size() != prev) {
						System.out.println("del point " + stop.getCustomer().getNumber() + " / " + stop.getDeliveryPoint().getID() + " = " + (ret.size() - prev));
						prev = ret.size();
					}
					// Each stop's result set is closed before the same statement runs again.
					DbUtils.close(rs);
				}
			// Closes the first statement before the customer-only statement is prepared into the
			// same variable.
			DbUtils.close(rs, stmt);
			
			// stops without a delivery point are matched on the customer only
			sqlStatement = "SELECT d.distributionpoint_link_id, \n" +
					"        dp.distributionpointnumber, \n" +
					"       dp.description, \n" +
					"       dep.departmentnumber, \n" +
					"       dep.description, \n" +
					"       d.deliverypoint_link_id, \n" +
					"       dlp.code, \n" +
					"       dlp.description \n" + sqlTotalNumberOfPieces + sqlTotalNotDelivered + sqlNotDeliveredCOG + sqlProductsColumns + 
					" FROM deliveryscan d \n" +
					" join distributionpoint dp\n" +
					"    on dp.distributionpoint_id = d.distributionpoint_link_id\n" +
					" join department dep\n" +
					"    on dep.department_id = dp.department_id\n" +
					" join deliverypoint dlp\n" +
					"    on dlp.deliverypoint_id = d.deliverypoint_link_id \n" + sqlProductsTables + 
					", uniqueitem ui WHERE nvl(d.packingnote_id, 0) = 0 and d.uniqueitem_link_id = ui.uniqueitem_id \n" +
					"      AND d.customer_link_id = ? \n" +
					"      AND d.planneddeliverydate <= ? and d.routecontrol_id is not null  \n" + sqlBusinessUnits + sqlDepartments + sqlProductsWhere +
					" GROUP BY d.customer_link_id, d.distributionpoint_link_id, dp.distributionpointnumber, dp.description, dep.departmentnumber, dep.description, d.deliverypoint_link_id, dlp.code, dlp.description \n" + sqlProductsGroupBy + " ";
			// getAllStopsForRoute drops a customer's delivery-point stops after a stop without a
			// point within a route control. Such a customer is counted here as a whole, and not a
			// second time through the first pass, for that route control.
			stmt = con.prepareStatement(sqlStatement);
			for(Stop stop : stops) 
				if (stop.getDeliveryPoint() == null) {
					idx = 1;
					// The placeholders here are customer, driving date, business units and the
					// plant-department filter, one fewer than in the first query.
					stmt.clearParameters();
					stmt.setLong(idx++, stop.getCustomer().getID());
					stmt.setDate(idx++, drivingDate);
					stmt.setLong(idx++, processingBusinessUnitId);

					if (hasInternalCalc) 
						stmt.setLong(idx++, internalBusinessUnitId);
					if (plantDepartmentSelection != -1) 
						idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc, plantDepartmentID, plantDepartmentID, processingPlantID, internalPlantID, getSession().getCurrentBusinessUnit().getPlant().getID()); 
			
					rs = stmt.executeQuery();
					
					ret.addAll(mapResultSetToDeliveryScan(rs, stop, hasDispatchCards, sqlTotalNotDelivered, sqlNotDeliveredCOG, processingBusinessUnitId, perProduct, language));
					if (ret.size() != prev) {
						System.out.println("del point " + stop.getCustomer().getNumber() + " / null  = " + (ret.size() - prev));
						prev = ret.size();
					}
					DbUtils.close(rs);
				}
			
		} catch (SQLException e) {
			// Only SQL errors are caught. The list becomes null, and the finally block closes
			// whatever statement is still open.
			ret = null;
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return ret;
	}

	/**
	 * Lists the unprocessed scans of one customer for the Customer tab, grouped per department,
	 * distribution point, delivery point with address, route control and date. It adds the code
	 * and description of the distribution point's first transport article.
	 */
	private ArrayList<DeliveryScan> getAllNotProcessedDeliveryScans_Tab_Customer(boolean hasInternalCalc, boolean hasDispatchCards, 
			String sqlTotalNumberOfPieces, 
			String sqlTotalNotDelivered, 
			String sqlNotDeliveredCOG, 
			String sqlBusinessUnits, 
			String sqlDepartments, long customerId, 
			java.sql.Date date, 
			long processingBusinessUnitID, 
			long internalBusinessUnitID, 
			long processingPlantID, 
			long internalPlantID, 
			long plantDepartmentID, 
			int plantDepartmentSelection, 
			boolean perProduct, 
			long routeControlId, 
			long departmentId, 
			long distributionPointId, 
			long deliveryPointId) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		
		try {
			// The description helper is pointed at the transport article description table before
			// the loop asks it for descriptions.
			DescriptionObjectPDHelper pdDescriptionObject = Main.getBean(DescriptionObjectPDHelper.class);
			pdDescriptionObject.initialize("TRANSPORTARTICLE_DESC");

			Language language = getSession().getCurrentLanguage();

			// The product fragments come from getProductSqlStrings with the same filters,
			// including the ORDER BY part appended at the end of the statement.
			String[] sqlProducts = getProductSqlStrings(language, perProduct, routeControlId, customerId, departmentId, distributionPointId, deliveryPointId);
			String sqlProductsColumns = sqlProducts[0];
			String sqlProductsTables = sqlProducts[1];
			String sqlProductsWhere = sqlProducts[2];
			String sqlProductsGroupBy = sqlProducts[3];
			String sqlProductsOrderBy = sqlProducts[4];
			
			// The route number comes from a scalar subquery, so the route table needs no join.
			// Only the standard delivery with the lowest sequence number of a distribution point
			// is joined, and the outer join keeps distribution points without one, with NULL
			// article columns.
			String sqlStatement = "SELECT d.customer_link_id,  c.customernumber, c.name, t.department_id, t.departmentnumber, t.description \n" +
				"       , d.distributionpoint_link_id, p.distributionpointnumber, p.description, dp.deliverypoint_id, dp.code \n" +
				"       , dp.description, address.street, address.zipcode, address.city \n" +
				"       , coalesce(d.planneddeliverydate, rc.drivingdate) calcdate \n" +
				"       , d.routecontrol_id, rc.route_id \n" +
				"\t\t\t\t\t, (select routenumber from route where route_id = rc.route_id) routenumber \n" + sqlTotalNumberOfPieces + sqlTotalNotDelivered + sqlNotDeliveredCOG +
				"       , tr.transportarticle_id, tr.code \n" + sqlProductsColumns +
				"FROM deliveryscan d \n" + 
				"     join deliverypoint dp join address on dp.deliveryaddress_id = address.address_id \n" +
				"       on dp.deliverypoint_id = d.deliverypoint_link_id \n" +
				"     left outer join routecontrol rc on d.routecontrol_id = rc.routecontrol_id \n" +
				"     , distributionpoint_link p \n" +
				"       left outer join (standarddelivery std join transportarticle tr on std.transportarticle_id = tr.transportarticle_id \n" +
				"                        and std.sequencenumber = (select min(std1.sequencenumber) from standarddelivery std1 where std1.distributionpoint_id = std.distributionpoint_id)) \n" +
				"       on p.distributionpoint_link_id = std.distributionpoint_id \n" +
				"     , department_link t, customer_link c \n" + sqlProductsTables +
				"WHERE nvl(d.packingnote_id, 0) = 0 \n" +
				"      and d.customer_link_id = ? \n" + sqlBusinessUnits + sqlDepartments;
			// The ABS minimum date, bound as the third coalesce argument, lets scans without a
			// planned date or route control pass the date limit.
			if (date != null)
				sqlStatement += "      and coalesce(d.planneddeliverydate, rc.drivingdate, ?) <= ? \n";
			sqlStatement += sqlProductsWhere +
				"      and d.customer_link_id = c.customer_link_id \n" +
				"      and d.distributionpoint_link_id = p.distributionpoint_link_id \n" +
				"      and p.department_link_id = t.department_link_id \n" +
				"GROUP BY d.customer_link_id,  c.customernumber, c.name, \n" +
				"         d.distributionpoint_link_id, p.distributionpointnumber, p.description, \n" +
				"         dp.code, dp.deliverypoint_id, dp.description,address.street,address.zipcode,address.city, \n" +
				"         t.department_id, t.departmentnumber, t.description \n" +
				"         , d.routecontrol_id, rc.route_id \n" +
				"         , tr.transportarticle_id, tr.code, d.planneddeliverydate, rc.drivingdate  \n" + sqlProductsGroupBy +

				"ORDER BY t.departmentnumber, p.distributionpointnumber, dp.code \n" + sqlProductsOrderBy + "";

			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			// Bind order: customer, business units, plant-department filter, the two dates, then
			// the product fragment filters. With perProduct the fragment repeats the customer
			// condition, so the customer id is bound a second time.
			stmt.setLong(idx++, customerId);
			stmt.setLong(idx++, processingBusinessUnitID);
			if (hasInternalCalc) 
				stmt.setLong(idx++, internalBusinessUnitID);
			if (plantDepartmentSelection != -1) 
				idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc, plantDepartmentID, plantDepartmentID, processingPlantID, internalPlantID, getSession().getCurrentBusinessUnit().getPlant().getID()); 
			
			if (date != null) {
				stmt.setDate(idx++, ABSUtil.getABSMinDate());
				stmt.setDate(idx++, date);
			}
			
			if (perProduct) {
				if (customerId > 0)
					stmt.setLong(idx++, customerId);
				if (routeControlId > 0)
					stmt.setLong(idx++, routeControlId);
				if (departmentId > 0)
					stmt.setLong(idx++, departmentId);
				if (distributionPointId > 0)
					stmt.setLong(idx++, distributionPointId);
				if (deliveryPointId > 0)
					stmt.setLong(idx++, deliveryPointId);				
			}
			
			rs = stmt.executeQuery();
		
			DeliveryScan ds = null;
			while (rs.next()) {
				ds = new DeliveryScan();
				ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitID));
				idx = 1;
				ds.setCustomerLink(new CustomerLink(rs.getLong(idx++)));
				ds.getCustomerLink().setCustomerNumber(rs.getLong(idx++));
				ds.getCustomerLink().setName(rs.getString(idx++));
				ds.setDepartmentLink(new DepartmentLink(rs.getLong(idx++)));
				ds.getDepartmentLink().setDepartmentNumber(rs.getLong(idx++));
				ds.getDepartmentLink().setDescription(rs.getString(idx++));
				ds.setDistributionPointLink(new DistributionPointLink(rs.getLong(idx++)));
				ds.getDistributionPointLink().setDistributionPointNumber(rs.getLong(idx++));
				ds.getDistributionPointLink().setDescription(rs.getString(idx++));
				ds.getDistributionPointLink().setDeliveryPoint(new DeliveryPoint(rs.getLong(idx++)));
				ds.getDistributionPointLink().getDeliveryPoint().setCode(rs.getString(idx++));
				ds.getDistributionPointLink().getDeliveryPoint().setDescription(rs.getString(idx++));
				ds.getDistributionPointLink().getDeliveryPoint().setDeliveryAddress(new Address());
				ds.getDistributionPointLink().getDeliveryPoint().getDeliveryAddress().setStreet(rs.getString(idx++));
				ds.getDistributionPointLink().getDeliveryPoint().getDeliveryAddress().setZipCodeNotNull(rs.getString(idx++));
				ds.getDistributionPointLink().getDeliveryPoint().getDeliveryAddress().setCity(rs.getString(idx++));
				// A new DeliveryScan without a delivery point link gets one from the delivery
				// point just read.
				if (ds.getDeliveryPointLink() == null) {
					ds.setDeliveryPointLink(new DeliveryPointLink(ds.getDistributionPointLink().getDeliveryPoint().getID()));
					ds.getDeliveryPointLink().setCode(ds.getDistributionPointLink().getDeliveryPoint().getCode());
					ds.getDeliveryPointLink().setDescription(ds.getDistributionPointLink().getDeliveryPoint().getDescription());	
				}

				ds.setCalculatedPlannedDeliveryDate(rs.getDate(idx++));
				
				// Without a route control, the route id and route number columns are skipped by
				// adding 2 to idx, so the total columns are still read from the right positions.
				long rcId = rs.getLong(idx++);
				// no route control: skip the route id and route number columns
				if (rs.wasNull())
					idx += 2;
				else {
					RouteControl rc = new RouteControl(rcId);
					Route route = new Route(rs.getLong(idx++));
					route.setRouteNumber(rs.getInt(idx++));
					rc.setRoute(route);
					ds.addRouteControl(rc);
				}
				int totalNumberOfPieces = rs.getInt(idx++);
				
				int totalNotDelivered = 0;
				if (sqlTotalNotDelivered != null && !("".equalsIgnoreCase(sqlTotalNotDelivered.trim())))
					totalNotDelivered = rs.getInt(idx++);
				
				int totalNotDeliveredCOG = 0;
				if (sqlNotDeliveredCOG != null && !("".equalsIgnoreCase(sqlNotDeliveredCOG.trim())))
					totalNotDeliveredCOG = rs.getInt(idx++);

				// A NULL transport article id reads as 0, and the description lookup below is then
				// made for id 0.
				long transportArticleId = rs.getLong(idx++);
				String transportArticleCode = rs.getString(idx++);

				if (perProduct) {
					ProductLink prodLink = new ProductLink(rs.getLong(idx++));
					prodLink.setCode(rs.getString(idx++));
					prodLink.setAllDescriptions(language, rs.getString(idx++));
					ds.setProductLink(prodLink);
				}
				
				// The row totals are added to the values already held by the new object instead of
				// replacing them.
				ds.setTotalNumberOfPieces(ds.getTotalNumberOfPieces() + totalNumberOfPieces);	
				if (sqlTotalNotDelivered != null && !("".equalsIgnoreCase(sqlTotalNotDelivered.trim())))
					ds.setTotalNotDelivered(ds.getTotalNotDelivered() + totalNotDelivered);
				if (sqlNotDeliveredCOG != null && !("".equalsIgnoreCase(sqlNotDeliveredCOG.trim())))
					ds.setTotalNotDeliveredCOG(ds.getTotalNotDeliveredCOG() + totalNotDeliveredCOG);
				// The transport article description is looked up per row, in the session language,
				// through the helper initialized above.
				ds.setTransportArticleDesc(pdDescriptionObject.getDescription(transportArticleId, getSession().getCurrentLanguage().getID()));
				ds.setTransportArticleCode(transportArticleCode);
				ret.add(ds);
			}
		} catch (Exception e) {
			ret = null;
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return ret;
	}


    /**
     * Older entry point of the delivery overview. It reads license modules and settings, turns the
     * BDN_ conditions into filter values, builds the count, business unit and plant-department
     * fragments, and hands them to one of four tab queries chosen by tableType. It is synchronized
     * on the repository, so calls run one at a time.
     */
    @Override
    public synchronized ArrayList<DeliveryScan> getAllNotProcessedDeliveryScansOld(int tableType, SelectionCriteria conditions) throws ServerArchipelException {
        ArrayList<DeliveryScan> ret = null;
        boolean hasOutscanNoDelivery = false;
        try {
            // Each module or setting is read in its own guarded block; a failure is logged and
            // leaves the default value.
            hasOutscanNoDelivery = AppServer.getInstance().hasModule("OUTSCANNODELIVERY");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error reading license module OUTSCANNODELIVERY");
        }
        boolean scanByRoute = false;
        try {
            scanByRoute = AppServer.getBooleanSettingValue("SCANBYROUTE");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error reading system setting SCANBYROUTE");
        }
        boolean hasInternalCalc = false;
        try {
            hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error reading license module INTERNALCALC");
        }
        boolean hasDispatchCards = false;
        try {
            hasDispatchCards = AppServer.getInstance().hasModule("DISPATCHCARDS");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error reading license module DISPATCHCARDS");
        }
        int deliveryDateDetermination = 0;
        try {
            deliveryDateDetermination = AppServer.getIntSettingValue("DELIVERYDETERMINATION");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error reading system setting DELIVERYDETERMINATION");
        }
        // The database code comparison switches the not-delivered count; an exception while
        // reading the code leaves the switch off.
        boolean isCustomerEUT = false;
        try {
            String customerCode = AppServer.getInstance().getDatabaseCode();
            if (customerCode != null && customerCode.equals("EUT")) {
                isCustomerEUT = true;
            }
        } catch (Exception e) {
            isCustomerEUT = false;
        }
        long routeControlId = -1;
        long customerId = -1;
        java.sql.Date date = null;
        long processingPlantID = -1;
        long processingBusinessUnitID = -1;
        long internalPlantID = -1;
        long internalBusinessUnitID = -1;
        boolean isProcessingPlantDepartment = true;
        long plantDepartmentID = -1;
        Boolean showFromCurrentPlant = null;
        boolean perProduct = false;
        long departmentId = -1L;
        long distributionPointId = -1L;
        long deliveryPointId = -1L;
        // Each condition overrides its default only when present, and its value is cast to the
        // Long, Date or Boolean it is stored as. Internal plant and internal business unit are
        // read only with INTERNALCALC.
        if (conditions != null) {
            SelectionCriteria.ConditionObject co = null;
            co = conditions.getConditionForField("BDN_ROUTE_CONTROL_ID");
            if (co != null) {
                routeControlId = (Long) co.value;
            }
            co = conditions.getConditionForField("BDN_CUSTOMER_ID");
            if (co != null) {
                customerId = (Long) co.value;
            }
            co = conditions.getConditionForField("BDN_DATE");
            if (co != null) {
                date = (java.sql.Date) co.value;
            }
            co = conditions.getConditionForField("BDN_PROCESSING_BUSINESSUNIT_ID");
            if (co != null) {
                processingBusinessUnitID = (Long) co.value;
            }
            co = conditions.getConditionForField("BDN_PROCESSING_PLANT_ID");
            if (co != null) {
                processingPlantID = (Long) co.value;
            }
            if (hasInternalCalc) {
                co = conditions.getConditionForField("BDN_INTERNAL_PLANT_ID");
                if (co != null) {
                    internalPlantID = (Long) co.value;
                }
                co = conditions.getConditionForField("BDN_INTERNAL_BUSINESSUNIT_ID");
                if (co != null) {
                    internalBusinessUnitID = (Long) co.value;
                }
            }
            co = conditions.getConditionForField("BDN_PLANT_DEPARTMENT_SELECTION_PROCESSING");
            if (co != null) {
                isProcessingPlantDepartment = ((Boolean) co.value).booleanValue();
            }
            co = conditions.getConditionForField("BDN_PLANT_DEPARTMENT_ID");
            if (co != null) {
                plantDepartmentID = ((Long) co.value);
            }
            co = conditions.getConditionForField("BDN_SHOW_CURRENT_PLANT");
            if (co != null) {
                showFromCurrentPlant = (Boolean) co.value;
            }
            // Per-product grouping is switched on by the mere presence of BDN_PER_PRODUCT; its
            // value is not read.
            co = conditions.getConditionForField("BDN_PER_PRODUCT");
            if (co != null) {
                perProduct = true;
            }
            co = conditions.getConditionForField("BDN_DEPARTMENT_ID");
            if (co != null) {
                departmentId = (Long) co.value;
            }
            co = conditions.getConditionForField("BDN_DISTRIBUTIONPOINT_ID");
            if (co != null) {
                distributionPointId = (Long) co.value;
            }
            co = conditions.getConditionForField("BDN_DELIVERYPOINT_ID");
            if (co != null) {
                deliveryPointId = (Long) co.value;
            }
        }

        String sqlTotalNumberOfPieces, sqlTotalNotDelivered, sqlNotDeliveredCOG;

        // Outscan values 0 and 2 count as pieces, and every other value counts as not delivered.
        // The third fragment counts not-delivered items that are customer owned, taking the flag
        // from the unique item, or from the ragged item when there is no unique item row.
        sqlTotalNumberOfPieces = ", count(case when d.outscannodelivery in (0, 2) then 1 end) ";
        sqlTotalNotDelivered = ", count(case when d.outscannodelivery not in (0, 2) then 1 end) ";
        sqlNotDeliveredCOG = ", count(case when d.outscannodelivery not in (0, 2) and 'Y' = nvl((select ui.customerowned from uniqueitem ui where ui.uniqueitem_id = d.uniqueitem_link_id),(select ri.customerowned from raggeditem ri where ri.raggeditem_id = d.uniqueitem_link_id)) then 1 end) ";
        // For the matching database code, the not-delivered count keeps only items that are not
        // customer owned.
        if (isCustomerEUT){
            sqlTotalNotDelivered=", count(case when d.outscannodelivery not in (0, 2) and 'N' = nvl((select ui.customerowned from uniqueitem ui where ui.uniqueitem_id = d.uniqueitem_link_id),(select ri.customerowned from raggeditem ri where ri.raggeditem_id = d.uniqueitem_link_id))  then 1 end) ";
        }
        int plantDepartmentSelection = 0;
        String sqlDepartments = "";
        final int SHOW_EVERYTHING = 0;
        final int SHOW_PROCESSING_PLANT_DEPARTMENT = 4;
        final int SHOW_PROCESSING_PLANT_DEPARTMENT_AND_UNITS_BOTH = 6;
        final int SHOW_INTERNAL_PLANT_DEPARTMENT = 7;
        // A selected plant department gives selection 0. Otherwise the current-plant flag gives 6
        // when true, and 7 or 4 by the processing flag when false; for example, no plant
        // department, flag false and processing true give 7. Without the flag the selection is -1,
        // and no plant-department filter is built or bound.
        if (plantDepartmentID > 0){
            plantDepartmentSelection = SHOW_EVERYTHING;
        } else if (showFromCurrentPlant != null) {
            if (showFromCurrentPlant.booleanValue()==true) {
                plantDepartmentSelection = SHOW_PROCESSING_PLANT_DEPARTMENT_AND_UNITS_BOTH;
            } else {
                if (isProcessingPlantDepartment==true){
                    plantDepartmentSelection = SHOW_INTERNAL_PLANT_DEPARTMENT;
                } else {
                    plantDepartmentSelection = SHOW_PROCESSING_PLANT_DEPARTMENT;
                }
            }
        } else {
             plantDepartmentSelection = -1;
        }

        if (plantDepartmentSelection != -1){
            sqlDepartments = PDUniqueItem.getSqlForPlantDepartmentFilter("d.plantdepartment_id",hasInternalCalc,plantDepartmentID,plantDepartmentID,plantDepartmentSelection);
        } else {
            // A single space keeps the concatenation in each tab query valid when there is no
            // filter.
            sqlDepartments = " ";
        }

        // Every tab query binds the business unit, and with INTERNALCALC the internal business
        // unit, right after its own earlier placeholders.
        String sqlBusinessUnits = " and d.businessunit_id = ? \n";

        if (hasInternalCalc){
            sqlBusinessUnits += " and d.internalprocessingbu_id = ? \n";
        }

        String sqlCustomerDeliveryDaysCheck= " AND EXISTS (SELECT 1 FROM customerdeliveryday cdd \n" +
                                                         "             WHERE cdd.customer_id = d.customer_link_id \n" +
                                                         "                   AND cdd.typeofmerchadise = ? \n" +
                                                         "                   AND cdd.deliverytype <> 'P' \n" +
                                                         "                   AND cdd.day_id = ? \n" +
                                                         "                   AND NOT EXISTS (SELECT 1 FROM deliveryday dd \n" +
                                                         "                                   WHERE dd.department_id = dp.department_id \n" +
                                                         "                                   AND dd.day_id = cdd.day_id)\n" +
                                                         "             ) \n";
        if (deliveryDateDetermination == 1)
        {
         sqlCustomerDeliveryDaysCheck = " ";
        }
        // Tab numbers 1 to 4 select All, Per Day, Route and Customer. Any other value reaches
        // assert(false), which throws only when assertions are enabled; otherwise the method
        // returns null.
        switch (tableType) {
            case 1:
              	//Tab "All"
                ret = getAllNotProcessedDeliveryScans_Tab_All(scanByRoute, hasInternalCalc, sqlTotalNumberOfPieces,
                        sqlTotalNotDelivered, sqlNotDeliveredCOG, sqlBusinessUnits, sqlDepartments, date,
                        processingBusinessUnitID, internalBusinessUnitID, processingPlantID, internalPlantID,
                        plantDepartmentID, plantDepartmentSelection, perProduct, routeControlId, customerId,
                        departmentId, distributionPointId, deliveryPointId);

                break;
            case 2:
                //Tab "Per Day",
                ret = getAllNotProcessedDeliveryScans_Tab_Day(hasInternalCalc, hasDispatchCards, sqlTotalNumberOfPieces,
                        sqlTotalNotDelivered, sqlNotDeliveredCOG, sqlBusinessUnits, sqlDepartments, date,
                        processingBusinessUnitID, internalBusinessUnitID, processingPlantID, internalPlantID,
                        plantDepartmentID, plantDepartmentSelection, perProduct, customerId);
                break;
            case 3:
                ret = getAllNotProcessedDeliveryScans_Tab_Route(hasInternalCalc, hasDispatchCards, sqlTotalNumberOfPieces,
                        sqlTotalNotDelivered, sqlNotDeliveredCOG, sqlBusinessUnits, sqlDepartments, date, routeControlId,
                        processingBusinessUnitID, internalBusinessUnitID, processingPlantID, internalPlantID,
                        plantDepartmentID, plantDepartmentSelection, perProduct, customerId);
                break;
            case 4:
                ret = getAllNotProcessedDeliveryScans_Tab_Customer(hasInternalCalc, hasDispatchCards, sqlTotalNumberOfPieces,
                        sqlTotalNotDelivered, sqlNotDeliveredCOG, sqlBusinessUnits, sqlDepartments, customerId, date,
                        processingBusinessUnitID, internalBusinessUnitID, processingPlantID, internalPlantID,
                        plantDepartmentID, plantDepartmentSelection, perProduct, routeControlId, departmentId,
                        distributionPointId, deliveryPointId);
                break;

            default:
                assert (false);
        }
        return (ret);
    }

        /**
         * Delegates with no selection criteria.
         */
        @Override
        public ArrayList getDeliveryScansForDeliveryNote(long processingBusinessUnitID, long customerID, long departmentID, long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog, boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long deliveryPointID, boolean soilAndClean, Date deliveryDate, long internalBusinessUnitId, long internalPlantDepartmentId, int plantDepartmentSelection, int deliveryDateSelectionMode, ArrayList<Long> deliveryPoints, boolean useRouteDateOnly,long garmentBatchID) throws ServerArchipelException {
            return getDeliveryScansForDeliveryNote(processingBusinessUnitID, customerID, departmentID, distributionPointID, routeControlID, processingPlantDepartmentID, calledFromScansAndCountsDialog, calledFromBatchDNDialog, calledFromOutscanDialog, deliveryPointID, soilAndClean, deliveryDate, internalBusinessUnitId, internalPlantDepartmentId, plantDepartmentSelection, deliveryDateSelectionMode, deliveryPoints, useRouteDateOnly,garmentBatchID,null);

    }

    /**
     * called to get the non-processed delivery scans related to a customer, a day and a given routecontrol or without
     * routecontrol or batch and/or delivery point
     *
     * @param customerID customer id
     * @param routeControlID id of the route
     * @return a list with DeliveryScan objects
     */
    @Override
    public ArrayList getDeliveryScansForDeliveryNote(long processingBusinessUnitID, long customerID, long departmentID, long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog, boolean calledFromBatchDNDialog, boolean calledFromOutscanDialog, long deliveryPointID, boolean soilAndClean, Date deliveryDate, long internalBusinessUnitId, long internalPlantDepartmentId, int plantDepartmentSelection, int deliveryDateSelectionMode, ArrayList<Long> deliveryPoints, boolean useRouteDateOnly,long garmentBatchID, SelectionCriteria sc) throws ServerArchipelException {
        // Delegates with fromOSB false and cleanroom batch id -1.
        return getDeliveryScansForDeliveryNote(processingBusinessUnitID, customerID, departmentID, distributionPointID, routeControlID, processingPlantDepartmentID, calledFromScansAndCountsDialog, calledFromBatchDNDialog, calledFromOutscanDialog, deliveryPointID, soilAndClean, deliveryDate, internalBusinessUnitId, internalPlantDepartmentId, plantDepartmentSelection, deliveryDateSelectionMode, deliveryPoints, useRouteDateOnly,garmentBatchID,sc, false, -1L);
    }


    /**
     * Collects the unprocessed scans a delivery note is built from, one DeliveryScan per scan,
     * filtered by business unit and the optional customer, route, department, distribution point,
     * delivery point, plant department, batch and date values. With soilAndClean, delivery
     * variations and clean count deliveries without matching scans are added through a UNION. In
     * both paths the scan rows end up locked with FOR UPDATE NOWAIT.
     */
    @Override
    public ArrayList getDeliveryScansForDeliveryNote(long processingBusinessUnitID, long customerId, long departmentID, long distributionPointID, long routeControlID, long processingPlantDepartmentID, boolean calledFromScansAndCountsDialog,
                                                     final boolean calledFromBatchDNDialog, final boolean calledFromOutscanDialog, long deliveryPointID, boolean soilAndClean, Date deliveryDate, final long internalBusinessUnitId,
                                                     final long internalPlantDepartmentId, int plantDepartmentSelection, final int deliveryDateSelectionMode, final ArrayList<Long> deliveryPoints, final boolean useRouteDateOnly,
                                                     final long garmentBatchID, final SelectionCriteria sc, final boolean fromOSB, final long cleanroomBatchID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String lockStatement = "";
        int idx = 1;
        ArrayList deliveryScans = new ArrayList();
        boolean calledFromTSPacking = false;
        boolean hasInternalCalc;
        try {
            hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
            final boolean hasCleanroomBatchesModule = AppServer.getInstance().hasModule("CLEANROOMBATCHES");
            // The planned-date limit applies only when the call comes from one of the three
            // dialogs, SCANBYROUTE is on and the date selection mode is 1.
            final boolean applyRouteDateFilter = (calledFromScansAndCountsDialog || calledFromBatchDNDialog || calledFromOutscanDialog)
                                                 && AppServer.getBooleanSettingValue("SCANBYROUTE")
                                                 && deliveryDateSelectionMode == 1;

            // Looks up the plant ids of the processing and internal business units, which the
            // plant-department filter binding needs.
            long processingPlantID = PDDeliveryScan.this.pdBusinessUnit.getPlantIdForBusinessUnitId(processingBusinessUnitID); //plant for processing business unit
            final long internalPlantId = hasInternalCalc ? PDDeliveryScan.this.pdBusinessUnit.getPlantIdForBusinessUnitId(internalBusinessUnitId) : -1; //plant for internal processing business unit
            ArrayList<Long> shipmentListLineIDsClause = null;

            // Two conditions are taken out of sc and applied separately: TSPacking switches on the
            // scan station filter, and shipmentlistline_id supplies a list of ids for an EXISTS
            // subquery. removeCondition changes the caller's criteria object.
            if (sc != null) {
                //Extract the selection conditions that are applied separately below
                SelectionCriteria.ConditionObject co = sc.getConditionForField("TSPacking");
                if (co != null) {
                    calledFromTSPacking = true;
                    sc.removeCondition(co);
                }
                //Take the shipmentlistline_id condition to apply it as a subquery
                co = sc.getConditionForField("shipmentlistline_id");
                if (co != null) {
                    shipmentListLineIDsClause = (ArrayList<Long>) co.value;
                    sc.removeCondition(co);
                }
            }

            // Selects 23 columns, read by position in the loop below; the UNION parts fill the
            // same positions. Column 22 is a literal 0 here and -1 in the UNION parts, which marks
            // scans apart from variation and clean count rows.
            String sqlStatement = "select d.customer_link_id, d.distributionpoint_link_id, d.routecontrol_id, d.scantimestamp, d.uniqueitem_link_id \n"
                                  + "       , d.deliverypoint_link_id, ddpy.code, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id \n"
                                  + "       , s.deliverypoint_id, sdpy.code, p.packingsequence, s.distributionpointnumber ,s.remarkondeliverynote, s.remarkonpackingnote \n"
                                  + "       , e.departmentnumber, c.customernumber, d.chargewashing, d.fromstock, u.customerowned, 0, d.outscannodelivery \n"
                                  + "from deliveryscan d left outer join uniqueitem u "
                                  + " on d.uniqueitem_link_id = u.uniqueitem_id \n"
                                  + "     , distributionpoint s, product p, department e, customer c,  deliverypoint_link ddpy, deliverypoint sdpy \n"
                                  + "where nvl(d.packingnote_id, 0) = 0 \n" /* yet to be dispatched */
                                  + "      and s.department_id = e.department_id \n" + "      and e.customer_id = c.customer_id \n"
                                  + "      and d.deliverypoint_link_id = ddpy.deliverypoint_link_id \n"
                                  + "      and s.deliverypoint_id = sdpy.deliverypoint_id \n"
                                  + (applyRouteDateFilter ? " and NVL(d.planneddeliverydate, to_date('01-01-1900', 'dd-mm-yyyy')) <= ? \n" : "")
                                  + "      and d.businessunit_id = ? \n"
                                  + ((calledFromScansAndCountsDialog || calledFromBatchDNDialog) && hasInternalCalc ? "      and d.internalprocessingbu_id = ? " : "")
                                  + "\n";

            // Only filter for customer if this was selected
            if (customerId > 0) {
                sqlStatement += "      and d.customer_link_id = ? \n";
            }

            // Only filter for route if this was selected
            if (routeControlID > 0 && !useRouteDateOnly) {
                sqlStatement += "      and d.routecontrol_id = ? \n";
            }

            // Only filter for route date if applicable
            if (useRouteDateOnly) {
                sqlStatement += "      and d.routecontrol_id is not null \n";
            }

            // A route control id of -2 selects the scans without a route
            if (routeControlID == -2) {
                sqlStatement += "      and nvl(d.routecontrol_id, 0) = 0 \n";
            }

            // Only filter for distribution point if this was selected
            if (distributionPointID > 0) {
                sqlStatement += "      and d.distributionpoint_link_id = ? \n";
            }

            // Only filter for department if this was selected
            if (departmentID > 0) {
                sqlStatement += "      and s.department_id = ? \n";
            }

            // Only filter for batch if the cleanroom batches module is present
            if (hasCleanroomBatchesModule) {
                // Both sides default to -1, so cleanroom batch id -1 selects scans without a batch
                // number, and any other id selects scans with that batch.
                sqlStatement += "      and nvl(d.batchnumber,-1) = nvl(?,-1) \n";
            }

            // Only filter for plant department if this was selected
            if (calledFromScansAndCountsDialog || calledFromBatchDNDialog) {
                // From the scans-and-counts dialog with an internal plant but no internal plant
                // department, the selection is forced to 4. Otherwise the caller's value is used,
                // both for the filter and for its binding.
                plantDepartmentSelection = calledFromScansAndCountsDialog && (internalPlantId != -1) && (internalPlantDepartmentId == -1) ? 4 : plantDepartmentSelection;
                sqlStatement += PDUniqueItem.getSqlForPlantDepartmentFilter("d.plantdepartment_id", hasInternalCalc, internalPlantDepartmentId, processingPlantDepartmentID, plantDepartmentSelection);
            } else {
                if (processingPlantDepartmentID > 0) {
                    sqlStatement += "      and d.plantdepartment_id = ? \n";
                }
            }

            // Only filter for delivery point if this was selected
            if (deliveryPointID > 0) {
                sqlStatement += "      and d.deliverypoint_link_id = ? \n";
            }

            // Create parameter list for delivery points if size >0
            if (deliveryPoints != null && deliveryPoints.size() > 0) {
                // getParams yields one placeholder per list entry; the ids are bound in list order
                // after the single delivery point filter.
                sqlStatement += "      and d.deliverypoint_link_id in (" + PersistenceDelegate.getParams(deliveryPoints.size()) + ") \n";
            }

            sqlStatement +=
                    "      and d.distributionpoint_link_id = s.distributionpoint_id \n" + "      and d.product_link_id = p.product_id \n";

            // The garment batch id is written into the SQL text, so it adds no bind parameter.
            if (garmentBatchID > 0) {
                sqlStatement += "and exists (select 1 from garmentbatchscan gbsc where\n" + "gbsc.uniqueitem_id = d.uniqueitem_link_id\n"
                                + "and gbsc.scantype=1\n" + "and gbsc.garmentbatch_id = "
                                + String.valueOf(garmentBatchID) + ")\n";
            }

            // From TS packing, the scans are limited to the scan station of the session's
            // workstation, bound near the end.
            if (calledFromTSPacking) {
                sqlStatement += " and d.scanstation = ?";
            }

            //If present, filter out those scans which are not associated with given shipmentListLineIds in the input array list
            if (shipmentListLineIDsClause != null) {
                //Limit only for given shipmentListLineIDs
                sqlStatement += " and exists (select 1 \n" + "          from issuehistory ih \n" + "          join shipmentlistline shl \n"
                                + "            on shl.shipmentlistline_id = ih.shipmentlistline_id \n"
                                + "         where ih.uniqueitem_link_id = u.uniqueitem_id \n" + "           and "
                                + ABSUtil.prepareConditionsForOptimizedSqlIn("shl.shipmentlistline_id", shipmentListLineIDsClause) + ")";
            }

            // lockStatement keeps the scan query as it stands now, before the fromOSB filter, the
            // UNION parts and the ordering. The soilAndClean path later re-runs it with FOR UPDATE
            // and the same binds up to the scan station.
            lockStatement = sqlStatement.substring(0);

            // From the OSB path, scans whose unique item has a planned delivery date after the
            // given date are left out; items without that date stay in.
            if (fromOSB) {
                sqlStatement += "      and (u.planneddeliverydate <= ? or u.planneddeliverydate is null)\n";
            }

            // The first UNION part adds delivery variations of origins 1 and 5 that are not on a
            // packing note, mapped into the same 23 columns. The delivery date takes the scan
            // timestamp position, and charge washing Y, from stock N and customer owned N are
            // fixed values.
            if (soilAndClean) {
                sqlStatement +=
                        " UNION \n" + "select d1.customer_id, a1.distributionpoint_id, null,a1.deliverydate,null,b1.deliverypoint_id, dpy.code,a1.product_id, a1.sizedefinition_id, \n"
                        + "       a1.finishingmethod_id, b1.deliverypoint_id, dpy.code,p1.packingsequence, b1.distributionpointnumber, b1.remarkondeliverynote, b1.remarkonpackingnote, \n"
                        + "       c1.departmentnumber, d1.customernumber, 'Y', 'N', 'N', -1, 0 \n"
                        + "from deliveryvariations a1, distributionpoint b1, department c1, customer d1, product p1, deliverypoint dpy \n"
                        + "where a1.origin in ( "
                        + 1
                        + ", "
                        + 5
                        + ") and nvl(a1.packingnote_id, 0) = 0 \n"
                        + "      and a1.distributionpoint_id = b1.distributionpoint_id \n"
                        + "      and b1.department_id = c1.department_id \n"
                        + "      and dpy.deliverypoint_id = b1.deliverypoint_id \n"
                        + "      and c1.customer_id = d1.customer_id \n" + "      and a1.product_id = p1.product_id \n";

                // Only filter for customer if this was selected
                if (customerId > 0) {
                    sqlStatement += "      and d1.customer_id = ? ";
                }

                // Only filter for department if this was selected
                if (departmentID > 0) {
                    sqlStatement += "      and c1.department_id = ? ";
                }

                sqlStatement += " AND a1.deliverydate <= ? ";

                // With INTERNALCALC, variations are limited to the internal plant department, or
                // from scans-and-counts to the internal plant. Without the module, variations
                // without a plant department are kept.
                if (hasInternalCalc) {
                    if (internalPlantDepartmentId > 0) {
                        sqlStatement += "                            and a1.plantdepartment_id = ? \n";
                    } else if (calledFromScansAndCountsDialog) {
                        sqlStatement +=
                                "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = a1.plantdepartment_id) \n";
                    }
                } else {
                    if (processingPlantDepartmentID > 0) {
                        sqlStatement += "                            and (NVL(a1.plantdepartment_id, 0) = 0 OR a1.plantdepartment_id = ?) \n";
                    } else if (calledFromScansAndCountsDialog) {
                        sqlStatement +=
                                "      AND (NVL(a1.plantdepartment_id, 0) = 0 OR (? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = a1.plantdepartment_id)) ) \n";
                    }
                }

                // From the scans-and-counts dialog, a variation counts only when one of the
                // customer's activities for its product group is processed in the business unit,
                // and with INTERNALCALC also in the internal business unit.
                if (calledFromScansAndCountsDialog) {
                    sqlStatement +=
                            " \n" + "      and EXISTS (SELECT ca.processbusinessunit_id \n" + "                  FROM customeractivities ca, productgroup pg \n"
                            + "                  WHERE ca.customer_id = d1.customer_id \n" + "                        AND ca.activity_id = pg.activity_id \n"
                            + "                        AND pg.productgroup_id = p1.productgroup_id \n"
                            + "                        AND ca.processbusinessunit_id = ?";
                    if (hasInternalCalc) {
                        sqlStatement += "                        AND ca.internalprocessingbu_id = ?";
                    }
                    sqlStatement += "                 ) \n";
                }

                // A variation is dropped when an unprocessed scan exists for the same distribution
                // point, product, size and finishing method in the business unit, so a scanned
                // item is not listed twice.
                sqlStatement +=
                        "      and not exists (select 1 from deliveryscan ds, uniqueitem ui \n"
                        + "                      where ds.distributionpoint_link_id = a1.distributionpoint_id \n"
                        + "                            and nvl(ds.packingnote_id, 0) = 0 \n";

                if (processingPlantDepartmentID > 0) {
                    sqlStatement += "                            and ds.plantdepartment_id = ? \n";
                } else if (calledFromScansAndCountsDialog) {
                    sqlStatement +=
                            "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = ds.plantdepartment_id) \n";
                }
                sqlStatement += "                            and ds.businessunit_id = ? \n"
                                + ((calledFromScansAndCountsDialog && hasInternalCalc) ? "      and ds.internalprocessingbu_id = ? \n" : "")
                                + "                            and ds.uniqueitem_link_id = ui.uniqueitem_id \n"
                                + "                            and ui.product_id = a1.product_id \n"
                                + "                            and ui.sizedefinition_id = a1.sizedefinition_id \n"
                                + "                            and ui.finishingmethod_id = a1.finishingmethod_id) \n";

                // Only filter for distribution point if this was selected
                if (distributionPointID > 0) {
                    sqlStatement += "      and a1.distributionpoint_id = ? ";
                }

                // The second UNION part adds clean count deliveries that are not on a packing
                // note, with the same column layout and the same no-matching-scan rule.
                sqlStatement +=
                        " UNION \n" + "select d2.customer_id, a2.distributionpoint_id, null,a2.deliverydate,null,b2.deliverypoint_id, dpy.code,a2.product_id, a2.sizedefinition_id, \n"
                        + "       a2.finishingmethod_id, b2.deliverypoint_id, dpy.code,p2.packingsequence, b2.distributionpointnumber, b2.remarkondeliverynote, b2.remarkonpackingnote, \n"
                        + "       c2.departmentnumber, d2.customernumber, 'Y', 'N', 'N', -1, 0 \n"
                        + "from cleancountdelivery a2, distributionpoint b2, department c2, customer d2, product p2, deliverypoint dpy \n"
                        + "where nvl(a2.packingnote_id, 0) = 0 \n"
                        + "      and a2.distributionpoint_id = b2.distributionpoint_id \n"
                        + "      and b2.department_id = c2.department_id \n"
                        + "      and dpy.deliverypoint_id = b2.deliverypoint_id \n"
                        + "      and c2.customer_id = d2.customer_id \n" + "      and a2.product_id = p2.product_id \n";

                // Only filter for customer if this was selected
                if (customerId > 0) {
                    sqlStatement += "      and d2.customer_id = ? \n";
                }

                // Only filter for department if this was selected
                if (departmentID > 0) {
                    sqlStatement += "      and c2.department_id = ? \n";
                }

                sqlStatement += "      and a2.deliverydate <= ? \n";

                sqlStatement +=
                        "      and not exists (select 1 from deliveryscan ds2, uniqueitem ui2 \n"
                        + "                      where ds2.distributionpoint_link_id = a2.distributionpoint_id \n"
                        + "                            and nvl(ds2.packingnote_id, 0) = 0 \n";

                if (processingPlantDepartmentID > 0) {
                    sqlStatement += "                            and ds2.plantdepartment_id = ? \n";
                } else if (calledFromScansAndCountsDialog) {
                    sqlStatement +=
                            "      AND ? = (SELECT pd.plant_id FROM plantdepartment pd WHERE pd.plantdepartment_id = ds2.plantdepartment_id) \n";
                }

                sqlStatement += "                            and ds2.businessunit_id = ? \n"
                                + ((calledFromScansAndCountsDialog && hasInternalCalc) ? "      and ds2.internalprocessingbu_id = ? " : "")
                                + "                            and ds2.uniqueitem_link_id = ui2.uniqueitem_id \n"
                                + "                            and ui2.product_id = a2.product_id \n"
                                + "                            and ui2.sizedefinition_id = a2.sizedefinition_id \n"
                                + "                            and ui2.finishingmethod_id = a2.finishingmethod_id) \n";

                if (distributionPointID > 0) {
                    sqlStatement += "      and a2.distributionpoint_id = ? \n";
                }

                if (calledFromScansAndCountsDialog) {
                    sqlStatement +=
                            " \n" + "      and EXISTS (SELECT ca.processbusinessunit_id \n" + "                  FROM customeractivities ca, productgroup pg, product p \n"
                            + "                  WHERE ca.customer_id = d2.customer_id \n" + "                        AND ca.activity_id = pg.activity_id \n"
                            + "                        AND pg.productgroup_id = p.productgroup_id \n" + "                        AND p.product_id = a2.product_id \n"
                            + "                        AND ca.processbusinessunit_id = ? \n";
                    if (hasInternalCalc) {
                        sqlStatement += "                        AND ca.internalprocessingbu_id = ? \n";
                    }
                    sqlStatement += "                 ) \n";
                }

                // The UNION result is ordered by column position: distribution point, delivery
                // point, finishing method, delivery point code, product, size, then unique item.
                sqlStatement += " order by 2, 6, 10, 7, 8, 9, 5 ";
            } else {
                // Without the UNION, the query locks the packingnote_id column of every selected
                // scan row, and fails at once instead of waiting when another session holds one of
                // them.
                sqlStatement += " for update of d.packingnote_id nowait \n" + "order by "
                                + " d.distributionpoint_link_id, d.deliverypoint_link_id, s.deliverypoint_id, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id ";
            }

            // Parameters are bound in the order their fragments appear in the text. A change in
            // either place must be repeated in the other and in the lock re-run below.
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // A NULL planned delivery date is compared as a date in 1900, so undated scans pass
            // this limit. The internal business unit after the processing one is bound only for
            // the scans-and-counts and batch dialogs with INTERNALCALC, matching the text.
            if (applyRouteDateFilter) {
                stmt.setDate(index++, deliveryDate);
            }
            stmt.setLong(index++, processingBusinessUnitID);
            if ((calledFromScansAndCountsDialog || calledFromBatchDNDialog) && hasInternalCalc) {
                stmt.setLong(index++, internalBusinessUnitId);
            }

            if (customerId > 0) {
                stmt.setLong(index++, customerId);
            }

            if (routeControlID > 0 && !useRouteDateOnly) {
                stmt.setLong(index++, routeControlID);
            }

            if (distributionPointID > 0) {
                stmt.setLong(index++, distributionPointID);
            }

            // Only filter for department if this was selected
            if (departmentID > 0) {
                stmt.setLong(index++, departmentID);
            }

            if (hasCleanroomBatchesModule) {
                stmt.setLong(index++, cleanroomBatchID);
            }

            // Only filter for plant department if this was selected
            if (calledFromScansAndCountsDialog || calledFromBatchDNDialog) {
                //Bind the variables of the plant department filter
                index =
                                PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, index, plantDepartmentSelection, hasInternalCalc, internalPlantDepartmentId, processingPlantDepartmentID,
                                                                                   processingPlantID, internalPlantId, getSession().getCurrentBusinessUnit().getPlant().getID());
            } else {
                if (processingPlantDepartmentID > 0) {
                    stmt.setLong(index++, processingPlantDepartmentID);
                }
            }
            // Only filter for delivery point if this was selected
            if (deliveryPointID > 0) {
                stmt.setLong(index++, deliveryPointID);
            }

            //Assign values of deliveryPoints array to the statement parameters
            if (deliveryPoints != null && deliveryPoints.size() > 0) {
                for (final Long delPointId : deliveryPoints) {
                    stmt.setLong(index++, delPointId);
                }
            }

            if (calledFromTSPacking) {
                // The workstation code of the session is the scan station value.
                stmt.setString(index++, getSession().getWorkstationCode());
            }

            if (fromOSB) {
                stmt.setDate(index++, deliveryDate);
            }

            // UNION binds follow the text. For variations: customer, department, date, plant
            // department or plant, business units for the activity check, then plant, business
            // units and distribution point of the no-scan check. For clean counts: customer,
            // department, date, the no-scan check, distribution point, then the activity check.
            if (soilAndClean) {
                // Only filter for customer if this was selected
                if (customerId > 0) {
                    stmt.setLong(index++, customerId);
                }

                // Only filter for department if this was selected
                if (departmentID > 0) {
                    stmt.setLong(index++, departmentID);
                }

                stmt.setDate(index++, deliveryDate);

                if (hasInternalCalc) {
                    if (internalPlantDepartmentId > 0) {
                        stmt.setLong(index++, internalPlantDepartmentId);
                    } else if (calledFromScansAndCountsDialog) {
                        stmt.setLong(index++, internalPlantId);
                    }
                } else {
                    if (processingPlantDepartmentID > 0) {
                        stmt.setLong(index++, processingPlantDepartmentID);
                    } else if (calledFromScansAndCountsDialog) {
                        stmt.setLong(index++, processingPlantID);
                    }
                }

                if (calledFromScansAndCountsDialog) {
                    stmt.setLong(index++, processingBusinessUnitID);
                    if (hasInternalCalc) {
                        stmt.setLong(index++, internalBusinessUnitId);
                    }
                }

                if (processingPlantDepartmentID > 0) {
                    stmt.setLong(index++, processingPlantDepartmentID);
                } else if (calledFromScansAndCountsDialog) {
                    stmt.setLong(index++, processingPlantID);
                }

                stmt.setLong(index++, processingBusinessUnitID);
                if (calledFromScansAndCountsDialog && hasInternalCalc) {
                    stmt.setLong(index++, internalBusinessUnitId);
                }

                // Only filter for distribution point if this was selected
                if (distributionPointID > 0) {
                    stmt.setLong(index++, distributionPointID);
                }

                // Only filter for customer if this was selected
                if (customerId > 0) {
                    stmt.setLong(index++, customerId);
                }

                // Only filter for department if this was selected
                if (departmentID > 0) {
                    stmt.setLong(index++, departmentID);
                }

                stmt.setDate(index++, deliveryDate);

                if (processingPlantDepartmentID > 0) {
                    stmt.setLong(index++, processingPlantDepartmentID);
                } else if (calledFromScansAndCountsDialog) {
                    stmt.setLong(index++, processingPlantID);
                }

                stmt.setLong(index++, processingBusinessUnitID);

                if (calledFromScansAndCountsDialog && hasInternalCalc) {
                    stmt.setLong(index++, internalBusinessUnitId);
                }

                // Only filter for distribution point if this was selected
                if (distributionPointID > 0) {
                    stmt.setLong(index++, distributionPointID);
                }

                if (calledFromScansAndCountsDialog) {
                    stmt.setLong(index++, processingBusinessUnitID);
                    if (hasInternalCalc) {
                        stmt.setLong(index++, internalBusinessUnitId);
                    }
                }
            }

            // isNull records that the scan had no delivery point of its own, so the distribution
            // point's delivery point can stand in for it.
            boolean isNull = false;
            DeliveryScan ds = null;
            CustomerLink cl = null;
            DistributionPointLink dpl = null;
            DepartmentLink dl = null;

            rs = stmt.executeQuery();

            while (rs.next()) {
                idx = 1;
                ds = new DeliveryScan();
                cl = new CustomerLink(rs.getLong(idx++));
                ds.setCustomerLink(cl);
                dpl = new DistributionPointLink(rs.getLong(idx++));
                long id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    ds.setRouteControl(null);
                } else {
                    ds.setRouteControl(new RouteControl(id));
                }
                ds.setScanTimeStamp(rs.getTimestamp(idx++));

                ds.setUniqueItemLink(new UniqueItemLink(rs.getLong(idx++)));
                id = rs.getLong(idx++);
                if (rs.wasNull()) {
                    ds.setDeliveryPointLink(null);
                    isNull = true;
                } else {
                    ds.setDeliveryPointLink(new DeliveryPointLink(id));
                    isNull = false;
                }

                String code = rs.getString(idx++);
                if (ds.getDeliveryPointLink() != null) {
                    ds.getDeliveryPointLink().setCode(code);
                }

                ds.setProductLink(new ProductLink(rs.getLong(idx++)));
                ds.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(idx++)));
                ds.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));

                // Example: a scan with a NULL delivery point on a distribution point whose
                // delivery point is 12 gets delivery point link 12 and that point's code. A scan
                // with its own delivery point skips the distribution point's code column.
                id = rs.getLong(idx++);
                if (isNull) {
                    ds.setDeliveryPointLink(new DeliveryPointLink(id));
                    ds.getDeliveryPointLink().setCode(rs.getString(idx++));
                } else {
                    idx++;
                }

                // Column 13, the product's packing sequence, is stored in TotalNumberOfPieces.
                ds.setTotalNumberOfPieces(rs.getInt(idx++));

                // The distribution point's remarks on delivery note and on packing note are stored
                // in the link's description and legacy number fields.
                dpl.setDistributionPointNumber(rs.getLong(idx++));
                dpl.setDescription(rs.getString(idx++));
                dpl.setLegacyDistributionPointNumber(rs.getString(idx++));

                dl = new DepartmentLink(-1);
                dl.setDepartmentNumber(rs.getLong(idx++));
                cl.setCustomerNumber(rs.getLong(idx++));
                dl.setCustomerLink(cl);
                dpl.setDepartmentLink(dl);
                ds.setDistributionPointLink(dpl);

                ds.setChargeWashing(rs.getString(idx++).equals("Y"));
                ds.setFromStock(rs.getString(idx++).equals("Y"));
                ds.getUniqueItemLink().setCustomerOwned("Y".equals(rs.getString(idx++)));
                // The value is 0 for scans and -1 for UNION rows.
                ds.setDelNotAdjustment(rs.getInt(idx++));
                ds.setOutScanNoDelivery(rs.getInt(idx++));
                // The business unit is the parameter for every row, the UNION rows included.
                ds.setBusinessUnit(new BusinessUnit(processingBusinessUnitID));

                deliveryScans.add(ds);
            }

            // The UNION query carries no FOR UPDATE clause, so the saved scan query is run again
            // with the lock clause and the same leading binds. Its rows are not read; only the
            // locks are kept.
            if (soilAndClean) {
                stmt.close();
                stmt = con.prepareStatement(lockStatement + " for update of d.packingnote_id nowait ");
                index = 1;

                if (applyRouteDateFilter) {
                    stmt.setDate(index++, deliveryDate);
                }
                stmt.setLong(index++, processingBusinessUnitID);
                if ((calledFromScansAndCountsDialog || calledFromBatchDNDialog) && hasInternalCalc) {
                    stmt.setLong(index++, internalBusinessUnitId);
                }

                if (customerId > 0) {
                    stmt.setLong(index++, customerId);
                }

                if (routeControlID > 0 && !useRouteDateOnly) {
                    stmt.setLong(index++, routeControlID);
                }

                if (distributionPointID > 0) {
                    stmt.setLong(index++, distributionPointID);
                }

                // Only filter for department if this was selected
                if (departmentID > 0) {
                    stmt.setLong(index++, departmentID);
                }

                if (hasCleanroomBatchesModule) {
                    stmt.setLong(index++, cleanroomBatchID);
                }

                // Only filter for plant department if this was selected
                if (calledFromScansAndCountsDialog || calledFromBatchDNDialog) {
                    //Bind the variables of the plant department filter
                    index =
                                    PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, index, plantDepartmentSelection, hasInternalCalc, internalPlantDepartmentId, processingPlantDepartmentID,
                                                                                       processingPlantID, internalPlantId, getSession().getCurrentBusinessUnit().getPlant().getID());
                } else {
                    if (processingPlantDepartmentID > 0) {
                        stmt.setLong(index++, processingPlantDepartmentID);
                    }
                }

                // Only filter for delivery point if this was selected
                if (deliveryPointID > 0) {
                    stmt.setLong(index++, deliveryPointID);
                }

                //Assign values of deliveryPoints array to the statement parameters
                if (deliveryPoints != null && deliveryPoints.size() > 0) {
                    for (final Long delPointId : deliveryPoints) {
                        stmt.setLong(index++, delPointId);
                    }
                }

                if (calledFromTSPacking) {
                    stmt.setString(index++, getSession().getWorkstationCode());
                }

                stmt.executeQuery();
            }
        } catch (final SQLException | ServerArchipelException ex) {
            // SQL and ServerArchipel errors go to the handler; the rows mapped before a failure
            // are still returned.
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return deliveryScans;
    }


	/**
	 * Counts the scans on the packing note that have a locker and outscan value 0. Returns 0 on an
	 * empty result, or when the handler does not rethrow.
	 */
	@Override
	public int getNoOfGarmentsInLocker(long packingnoteID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sqlStatement = "select count(*) from deliveryscan where packingnote_id = ? and " + 
				" locker_id is not null and outscannodelivery = 0";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);
			rs = stmt.executeQuery();
			if(!rs.next())
				return 0;
			
			return rs.getInt(1);
		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		finally{
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Counts the distinct lockers among the packing note's scans.
	 */
	@Override
	public int getNoOfLockers(long packingnoteID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			String sqlStatement = "select count(distinct locker_id) from deliveryscan where packingnote_id = ? and " + 
				" locker_id is not null ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, packingnoteID);
			rs = stmt.executeQuery();
			if(!rs.next())
				return 0;
			
			return rs.getInt(1);
		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		finally{
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Maps property names used by criteria and table code to DELIVERYSCAN column expressions.
	 * Names are matched exactly, case included, and any other name raises
	 * IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("packingNote")) {
			return "PACKINGNOTE_ID";
		}
		else if (property.equals("batchnumber")){
			return "BATCHNUMBER";
	    }
		else if (property.equals("PRODUCT_LINK_ID")){
			return "PRODUCT_LINK_ID";
		}
		else if (property.equals("UNIQUEITEM_LINK_ID")){
			return "UNIQUEITEM_LINK_ID";
		}
		else if (property.equals("PACKINGNOTE_ID")){
			return "PACKINGNOTE_ID";
		}
		// ScansByRouteTable: the plant of the scan's business unit, the date of the delivery, and the driving day of the item's
		// planned out route, or of its last in route (DeliveryMgr.getAllScansByRoute names it for the pickup routes)
		else if (property.equals("PLANT")) {
			// The subselect refers to the outer table by the name DELIVERYSCAN, so the statement
			// that uses it must expose the table under that name.
			return "(select BU.PLANT_ID from BUSINESSUNIT BU where BU.BUSINESSUNIT_ID = DELIVERYSCAN.BUSINESSUNIT_ID)";
		}
		else if (property.equals("date")) {
			return "DELIVERYSCAN.PLANNEDDELIVERYDATE";
		}
		else if (property.equals("DRIVINGDAY") || property.equals("LASTINROUTE.DRIVINGDAY")) {
			// Both names share this subselect; only the route column joined from UNIQUEITEMROUTE
			// differs: planned out route for DRIVINGDAY, last in route for LASTINROUTE.DRIVINGDAY.
			return "(select R.DRIVINGDAY_ID from UNIQUEITEM_LINK UL, UNIQUEITEMROUTE UIR, ROUTE R where UL.UNIQUEITEM_LINK_ID = DELIVERYSCAN.UNIQUEITEM_LINK_ID"
					+ " and UIR.UNIQUEITEM_ID = UL.UNIQUEITEM_ID and R.ROUTE_ID = UIR." + (property.equals("DRIVINGDAY") ? "PLANNEDOUTROUTE_ID" : "LASTINROUTE_ID") + ")";
		}
		else {
			throw new IllegalArgumentException("Wrong property : "+property);
		}
	}

	/**
	 * Unlinks from the packing note the scans that belong to wearer employments: all of them, or
	 * only those of one unique item when uniqueItemID is above 0. Returns the number of rows
	 * changed, or 0 after a handled failure. deleteDeliveryScansForCancelPackingNote handles the
	 * scans without a wearer employment.
	 */
	@Override
	public int restoreAllForCancelPackingNote(long packingNoteID, long uniqueItemID) throws ServerArchipelException{
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			String sqlStatement = "UPDATE deliveryscan SET packingnote_id = NULL, systemuser_id = ?, timestamp = ? WHERE packingnote_id = ? AND weareremployment_link_id IS NOT NULL "
					+ (uniqueItemID > 0 ? " AND uniqueitem_link_id = ? " : "");
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, packingNoteID);
			if(uniqueItemID > 0){
				stmt.setLong(4, uniqueItemID);
			}
			return stmt.executeUpdate();
		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		finally{
			DbUtils.close(stmt);
		}
		return 0;

	}

	/**
	 * Deletes every scan linked to the packing note.
	 */
	@Override
	public void removeAllForPackingNote(long packingNoteID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			stmt = con.prepareStatement("delete from deliveryscan where packingnote_id = ?");
			stmt.setLong(1, packingNoteID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally{
			try {
				DbUtils.close(stmt);
			}catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	
	}

	/**
	 * Counts scans over the given packing notes for one product, size and finishing method that
	 * belong to the wearer employment. With a customer id other than -1 it also counts scans
	 * without a wearer employment at any distribution point of that customer. Optionally it counts
	 * only charged scans.
	 */
	@Override
	public int getRealDeliveredQty(long wEmplID, long customerID, long productID, long sizeDefID, long finMethID, boolean checkForChargeWashing, ArrayList deliveryNotes) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			if(deliveryNotes==null || deliveryNotes.size()<=0)
				return 0;
			
			// AND binds tighter than OR, so the customer branch reads: the wearer employment
			// matches, or there is no wearer employment and the distribution point belongs to the
			// customer.
			String sqlStatement = "select count(*) from DELIVERYSCAN A WHERE A.PRODUCT_LINK_ID = ? AND A.SIZEDEFINITION_LINK_ID = ? AND " +
			  	"A.FINISHINGMETHOD_ID = ? AND (A.WEAREREMPLOYMENT_LINK_ID = ? " + (customerID==-1 ? " ) " : " or nvl(A.WEAREREMPLOYMENT_LINK_ID, 0) = 0 AND " +
			  	" A.DISTRIBUTIONPOINT_LINK_ID in (select dip.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT dip, DEPARTMENT dep  where " +
			  	"dip.DEPARTMENT_ID = dep.DEPARTMENT_ID and dep.CUSTOMER_ID = ? )) ") + 
			  	(checkForChargeWashing ? " AND A.CHARGEWASHING = 'Y' " : " ") + " AND A.PACKINGNOTE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);
			int totalDeliveryScans = 0;
			// Runs once per packing note with all parameters rebound and sums the counts. Example:
			// notes with 2 and 3 matching scans return 5.
			for(int i=0;i<deliveryNotes.size();i++){
				int index = 1;
				stmt.setLong(index++, productID);
				stmt.setLong(index++, sizeDefID);
				stmt.setLong(index++, finMethID);
				stmt.setLong(index++, wEmplID);
				if(customerID!=-1){
					stmt.setLong(index++, customerID);
				}
				long pnID = ((PackingNote)deliveryNotes.get(i)).getID();
				stmt.setLong(index++, pnID);
				
				rs = stmt.executeQuery();
				if(rs.next()){
					totalDeliveryScans += rs.getInt(1);
				}
			}
			return totalDeliveryScans;
		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		finally{
			DbUtils.close(rs, stmt);
		}
		return 0;
		
		
	}

	/**
	 * Tells whether any scan matches the given filters; each filter applies only when its value is
	 * above -1.
	 */
	@Override
	public boolean existsDeliveryScanforProduct(long productID, long sizeDefID, long finMethID, long pnID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean existsDS = false;
		try{
			String sqlStatement = "select * from DELIVERYSCAN A WHERE " + 
				(productID > -1 ? "A.PRODUCT_LINK_ID = ? and \n" : "") +
				(sizeDefID > -1 ? "A.SIZEDEFINITION_LINK_ID = ? AND \n" : "") +
				(finMethID > -1 ? "A.FINISHINGMETHOD_ID = ? AND \n" : "") +
				(pnID > -1 ? "A.PACKINGNOTE_ID = ? " : "");
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			if(productID > -1){
				stmt.setLong(index ++, productID);
			}
			if(sizeDefID > -1){
				stmt.setLong(index ++, sizeDefID);
			}
			if(finMethID > -1){
				stmt.setLong(index ++, finMethID);
			}
			if(pnID > -1){
				stmt.setLong(index ++, pnID);
			}
			rs = stmt.executeQuery();
			if(rs.next()){
				existsDS = true;
			}
		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		finally{
			DbUtils.close(rs, stmt);
		}
		return existsDS;
		
		
	}

	/**
	 * Returns, per department number and product code, the number of unprocessed scans of a
	 * customer in a business unit. Each element is a list holding the department number as
	 * Integer, the product code and the count as Integer.
	 */
	@Override
	public ArrayList getOutstandingRecords(long customerID, long buID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList result = new ArrayList();
		try{
			String sqlStatement = "select D.DEPARTMENTNUMBER, E.CODE, COUNT(*) " +
				"from DELIVERYSCAN A, DISTRIBUTIONPOINT C, DEPARTMENT D, PRODUCT E, UNIQUEITEM U WHERE " + 
				"A.BUSINESSUNIT_ID = ? AND A.CUSTOMER_LINK_ID = ? AND " +
				"A.UNIQUEITEM_LINK_ID = U.UNIQUEITEM_ID AND nvl(A.PACKINGNOTE_ID, 0) = 0 AND " +
				"U.PRODUCT_ID = E.PRODUCT_ID AND A.DISTRIBUTIONPOINT_LINK_ID = C.DISTRIBUTIONPOINT_ID AND " +
				"C.DEPARTMENT_ID = D.DEPARTMENT_ID " + 
				" group by D.DEPARTMENTNUMBER, E.CODE " +
				" order by D.DEPARTMENTNUMBER, E.CODE ";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index ++, buID);
			stmt.setLong(index ++, customerID);
			rs = stmt.executeQuery();
			while(rs.next()){
				ArrayList line = new ArrayList();
				line.add(Integer.valueOf(rs.getInt(1)));
				line.add(rs.getString(2));
				line.add(Integer.valueOf(rs.getInt(3)));
				result.add(line);
			}
			return result;
		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		finally{
			DbUtils.close(rs, stmt);
		}
		return result;
		
	}

	/**
	 * Deletes the item's unprocessed scans.
	 */
	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(
			long uniqueitemID) throws ServerArchipelException {
		deleteAllDeliveryScansConectedToUniqueItem(uniqueitemID, -1);
	}

	/**
	 * Deletes the item's scans on the given packing note, or its unprocessed scans for -1, with
	 * exceptOutscanNoDelivery false.
	 */
	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(
			long uniqueitemID, long packingNoteID) throws ServerArchipelException {
		deleteAllDeliveryScansConectedToUniqueItem(uniqueitemID, packingNoteID, false);
	}

	/**
	 * Deletes a unique item's scans: with packingNoteID -1 those without a packing note, otherwise
	 * those on that packing note. With exceptOutscanNoDelivery, rows with outscan value 8 are
	 * kept. For a packing note, the item's SCAN rows carrying that note's number are cleared
	 * afterwards.
	 */
	@Override
	public void deleteAllDeliveryScansConectedToUniqueItem(long uniqueitemID, long packingNoteID, boolean exceptOutscanNoDelivery) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try{
			// nvl(PACKINGNOTE_ID, 0) = ? makes a packing note id of 0 select the unprocessed scans
			// as well.
			String sqlStatement = "delete FROM DELIVERYSCAN where UNIQUEITEM_LINK_ID = ?  " + 
			(packingNoteID != -1 ? " and nvl(PACKINGNOTE_ID, 0) = ? " : " and nvl(PACKINGNOTE_ID, 0) = 0  ");
			if(exceptOutscanNoDelivery){
				sqlStatement += " and OUTSCANNODELIVERY <> ? ";
			}
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx ++, uniqueitemID);
			if (packingNoteID != -1) {
				stmt.setLong(idx ++, packingNoteID);
			}
			if(exceptOutscanNoDelivery){
				stmt.setInt(idx ++, 8);
			}
			stmt.executeUpdate();
			
			// The first statement is closed before the variable is reused for the SCAN update.
			DbUtils.close(stmt);
			
			if (packingNoteID != -1) {
				sqlStatement = "update SCAN S\r\n" + 
						"   set S.Deliverynotenumber = null\r\n" + 
						" where S.Uniqueitem_Link_Id = ?\r\n" + 
						"   and S.Deliverynotenumber =\r\n" + 
						"       (select PN.NOTENUMBER from PACKINGNOTE PN where PN.PACKINGNOTE_ID = ?)";
				stmt = con.prepareStatement(sqlStatement);
				idx = 1;
				stmt.setLong(idx ++, uniqueitemID);
				stmt.setLong(idx ++, packingNoteID);
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally{
			DbUtils.close(stmt);
		}
	}

	/**
	 * Returns the unique item ids of unprocessed from-stock scans for a business unit,
	 * distribution point and delivery point whose item has status type UI and code 30. Scans are
	 * limited to one route control or to those without one, optionally to one plant department.
	 * Returns null after a handled failure.
	 */
	@Override
	public ArrayList getDeliveryScansStatusNotAssigned(long businessUnitID, long distributionPointID, long deliveryPointID, long routeControlID, long plantDepartmentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		getSession().getCurrentLanguage().getID();
		try {
			String sqlStatement = "select u.uniqueitem_id from deliveryscan d, uniqueitem u, status s where d.uniqueitem_link_id = u.uniqueitem_id and nvl(d.packingnote_id, 0) = 0 and d.businessunit_id = ? and d.distributionpoint_link_id = ? and d.deliverypoint_link_id = ? and d.fromstock = 'Y' and u.status_id = s.status_id and s.statustype = 'UI' and s.code = '30' ";
			if(routeControlID > 0) {
				sqlStatement += "and d.routecontrol_id = ? ";
			}else {
				sqlStatement += "and nvl(d.routecontrol_id, 0) = 0 ";
			}
			if(plantDepartmentID > 0) {
				sqlStatement += "and d.plantdepartment_id = ? ";
			}
			
			stmt = con.prepareStatement(sqlStatement);
			// Placeholder positions depend on the route filter: with a route control the plant
			// department is parameter 5, without one it is parameter 4.
			stmt.setLong(1, businessUnitID);
			stmt.setLong(2, distributionPointID);
			stmt.setLong(3, deliveryPointID);
			if(routeControlID > 0) {
				stmt.setLong(4, routeControlID);
				if(plantDepartmentID > 0) {
					stmt.setLong(5, plantDepartmentID);
				}
			}else {
				if(plantDepartmentID > 0) {
					stmt.setLong(4, plantDepartmentID);
				}
			}
			ArrayList al = new ArrayList();
			
			rs = stmt.executeQuery();
			while(rs.next()) {
				al.add(rs.getLong(1));
			}
			return al;
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}finally{
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * For outscan value 0 deletes the item's unprocessed scans of scanTime's day; otherwise sets
	 * their outscan value and refreshes the audit columns. A null scanTime means today.
	 */
	@Override
	public void deleteOrUpdateDeliveryScansFromOutscanSortBatch(long uniqueitemID, Timestamp scanTime, int outScanNoDelivery) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = null;
			if (outScanNoDelivery == 0)
				sqlStatement = "DELETE FROM DELIVERYSCAN ";
			else
				sqlStatement = "UPDATE DELIVERYSCAN SET OUTSCANNODELIVERY = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? ";
			sqlStatement += " where uniqueitem_link_id = ? and GETDATEONLY(scantimestamp) = ? and nvl(packingnote_id, 0) = 0";
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			if (outScanNoDelivery > 0) {
				stmt.setInt(idx ++, outScanNoDelivery);
				stmt.setTimestamp(idx ++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(idx ++, getSysUserID());
			}
			stmt.setLong(idx ++, uniqueitemID);
			// The SQL compares GETDATEONLY of the scan timestamp with this date.
			Date scanTimestamp = scanTime == null ? new Date(System.currentTimeMillis()) : new Date(scanTime.getTime() + scanTime.getNanos() / 1000000);
			stmt.setDate(idx ++, scanTimestamp);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Returns a Route with its number and driving day for a route control, the day code given in
	 * the requested language. Returns null when the route control does not exist or the query
	 * fails.
	 */
	@Override
	public PersistentObject getDeliveryScanInfoForDispatchCards(long routeControlID, long langID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Route r = null;
		try{
			String sqlStatement = "select r.route_id, r.routenumber, r.drivingday_id, " + 
				"        (select dd.code from day_desc dd where dd.day_id = r.drivingday_id and dd.language_id = ?) " + 
				"from routecontrol rc, route r where rc.routecontrol_id = ? and r.route_id = rc.route_id ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, langID);
			stmt.setLong(2, routeControlID);
			rs = stmt.executeQuery();
			if(!rs.next())
				return r;
			
			r = new Route(rs.getLong(1));
			r.setRouteNumber(rs.getInt(2));
			Day d = new Day(rs.getLong(3));
			// The day code is attached as a description object with type character X in the
			// requested language.
			d.addCode(new DescriptionObject('X', new Language(langID), rs.getString(4)));
			r.setDrivingDay(d);
		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		finally{
			DbUtils.close(rs, stmt);
		}
		return r;
	}

	/**
	 * Finds the item's most recent scan and returns the delivery date of its packing note, or null
	 * when that scan has none.
	 */
	@Override
	public Date getDeliveryDateForDeliveryNoteOnDeliveryScans(long uniqueitemID, long uniqueItemBUID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date deliveryDate = null;
		try{
			long buID = -1L;
			String sqlStatement = null;
			
			// The business unit filter uses the session's business unit, replaced by
			// uniqueItemBUID when that is above 0. With neither, both subqueries drop the filter
			// and its placeholder.
			if (getSession().getCurrentBusinessUnit() != null){
				buID = getSession().getCurrentBusinessUnit().getID();
			}
			
			if (uniqueItemBUID > 0){
				buID = uniqueItemBUID;
			}
			
			sqlStatement = " select ds.packingnote_id from deliveryscan ds "
					+ " where ds.uniqueitem_link_id = ? " 
					+ (buID < 0 ?  "" : " and ds.businessunit_id = ? ") 
					+ "   and ds.scantimestamp =" 
					+ "        (select max(d2.scantimestamp)\n" 
					+ "          from deliveryscan d2\n" 
					+ "         where d2.uniqueitem_link_id = ? " 
					+ (buID < 0 ?  "" : " and d2.businessunit_id = ? ") + ")";
			
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx ++, uniqueitemID);
			if (buID >= 0)
				stmt.setLong(idx ++, buID);
			stmt.setLong(idx ++, uniqueitemID);
			if (buID >= 0)
				stmt.setLong(idx ++, buID);
			rs = stmt.executeQuery();
			// Several scans can share the latest timestamp; the loop keeps the date of the last
			// linked one returned.
			while (rs.next()) {
				long id = rs.getLong(1);
				if (rs.wasNull() == false) {
					deliveryDate = pdPackingNote.getDeliveryDate(id);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally{
			DbUtils.close(rs, stmt);
		}
		return deliveryDate;
	}


	/**
	 * Deletes, or for a non-zero outscan value updates, the item's scan with the latest timestamp
	 * among its scans without packing note, in the session's or the given business unit.
	 */
	@Override
	public void deleteOrUpdateDeliveryScansFromRepairOrTreatmentScan(long uniqueitemID, int outScanNoDelivery, long uniqueItemBUID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try {
      long buID = -1;
      String sqlStatement = null;

      if (getSession().getCurrentBusinessUnit() != null) {
        buID = getSession().getCurrentBusinessUnit().getID();
      }

      if (uniqueItemBUID > 0)
        buID = uniqueItemBUID;


      if (outScanNoDelivery == 0)
        sqlStatement = "DELETE FROM DELIVERYSCAN DS ";
      else
        sqlStatement = "UPDATE DELIVERYSCAN DS SET DS.OUTSCANNODELIVERY = ?, DS.TIMESTAMP = ?, DS.SYSTEMUSER_ID = ? ";

      // The subquery finds the latest timestamp among scans without a packing note; the outer
      // statement then matches every row of the item with that timestamp.
      sqlStatement += " where ds.uniqueitem_link_id = ? "
          + (buID < 0 ? "" : " and ds.businessunit_id = ? ")
          + "   and ds.scantimestamp =        (select max(d2.scantimestamp)\n"
          + "          from deliveryscan d2\n"
          + "         where d2.uniqueitem_link_id = ? "
          + (buID < 0 ? "" : " and d2.businessunit_id = ? ")
          + "           and d2.packingnote_id is null)";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;

      if (outScanNoDelivery != 0) {
        stmt.setInt(idx++, outScanNoDelivery);

        stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));

        stmt.setLong(idx++, this.getSysUserID());
      }

      stmt.setLong(idx++, uniqueitemID);

      if (buID >= 0)
        stmt.setLong(idx++, buID);

      stmt.setLong(idx++, uniqueitemID);

      if (buID >= 0)
        stmt.setLong(idx++, buID);

      stmt.executeUpdate();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  /**
   * Counts charged scans of wearer employments over the given packing notes, per product, size,
   * finishing method, wearer employment and customer-owned flag, with the size code and
   * description. Returns null when there are no notes.
   */
  @Override
  public ArrayList getDeliveryScansPerWearerToInvoice(ArrayList deliveryNotes, long plantLanguageID, Customer cust) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList delScans = new ArrayList();

    try {
      if (deliveryNotes == null || deliveryNotes.size() <= 0) {
        return null;
      }

      Iterator itdel = deliveryNotes.iterator();
      String inClause = "(";
      boolean first = true;
      PackingNote packNote = null;
      StringBuilder sb = new StringBuilder();

      // The packing note ids are joined with commas into the IN list as text, so only the language
      // is bound.
      while (itdel.hasNext()) {
        packNote = (PackingNote) itdel.next();

        if (first) {
          sb.append(packNote.getID());
          first = false;
        } else {
          sb.append("," + packNote.getID());
        }
      }

      inClause += sb + ")";

      String sqlStatement = "select A.PRODUCT_LINK_ID, A.SIZEDEFINITION_LINK_ID, A.FINISHINGMETHOD_ID, A.WEAREREMPLOYMENT_LINK_ID, ui.customerowned, SD.CODE, " + getCFsDescriptionSubSelect("A.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION") + ", count(*) " + "from DELIVERYSCAN A, uniqueitem ui, SIZEDEFINITION SD " + "WHERE A.CHARGEWASHING = 'Y' " + "AND A.Weareremployment_Link_Id is not null " + "AND a.uniqueitem_link_id = ui.uniqueitem_id " + "and A.SIZEDEFINITION_LINK_ID = SD.SIZEDEFINITION_ID " + "and A.PACKINGNOTE_ID in " + inClause + "group by A.PRODUCT_LINK_ID, A.SIZEDEFINITION_LINK_ID, A.FINISHINGMETHOD_ID, A.WEAREREMPLOYMENT_LINK_ID, ui.customerowned, SD.CODE ";
      stmt = con.prepareStatement(sqlStatement);
      // The single placeholder is bound to the customer's language for the size description
      // subselect.
      stmt.setLong(1, cust.getLanguage().getID());
      rs = stmt.executeQuery();
      DeliveryScan ds = null;

      while (rs.next()) {
        ds = new DeliveryScan();
        ds.setProductLink(new ProductLink(rs.getLong(1)));
        ds.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(2)));
        ds.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
        ds.setWearerEmploymentLink(new WearerEmploymentLink(rs.getLong(4)));
        ds.setChargeWashing(rs.getString(5).equals("Y"));

        ds.getSizeDefinitionLink().setSizeDefinition(new SizeDefinition(ds.getSizeDefinitionLink().getID()));
        ds.getSizeDefinitionLink().getSizeDefinition().setCode(rs.getString(6));

        String sizeDesc = rs.getString(7);

        // Without a description in the customer language, the plant language description is taken
        // from pdSizeDefinition.
        if (sizeDesc == null) {
          sizeDesc = pdSizeDefinition.getDescription(ds.getSizeDefinitionLink().getID(), plantLanguageID);
        }

        ds.getSizeDefinitionLink().getSizeDefinition().addDescription(new DescriptionObject('X', null, sizeDesc));
        ds.setTotalNumberOfPieces(rs.getInt(8));
        delScans.add(ds);
      }

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return delScans;
  }

  /**
   * Returns the unprocessed scans, in a business unit, of items issued by the work order, with
   * owner, charge and stock flags. With firstRecord it stops after one row. Returns null after a
   * handled failure.
   */
  @Override
  public ArrayList getDeliveryScansForWorkOrder(long businessUnitID, long workOrderID, boolean firstRecord) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try {
      String sqlStatement = "SELECT DS.PRODUCT_LINK_ID, DS.SIZEDEFINITION_LINK_ID, DS.FINISHINGMETHOD_ID, DS.UNIQUEITEM_LINK_ID, UI.CUSTOMEROWNED, DS.chargewashing, DS.FROMSTOCK, UI.STATUS_ID " + "FROM DELIVERYSCAN DS, UNIQUEITEM UI, UNIQUEITEMFIXEDINFO UIFI " + "where DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID " + "AND nvl(DS.PACKINGNOTE_ID, 0) = 0 " + "AND DS.BUSINESSUNIT_ID = ? " + "AND UI.UNIQUEITEM_ID = UIFI.UNIQUEITEM_ID " + "AND UIFI.ISSUEDBYWORKORDER_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, businessUnitID);
      stmt.setLong(2, workOrderID);
      ArrayList al = new ArrayList();

      rs = stmt.executeQuery();

      while (rs.next()) {
        DeliveryScan deliveryScan = new DeliveryScan();
        deliveryScan.setProductLink(new ProductLink(rs.getLong(1)));
        deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(2)));
        deliveryScan.setFinishingMethod(new FinishingMethod(rs.getLong(3)));
        deliveryScan.setUniqueItemLink(new UniqueItemLink(rs.getLong(4)));
        deliveryScan.getUniqueItemLink().setCustomerOwned(rs.getString(5).equals("Y"));
        deliveryScan.setChargeWashing(rs.getString(6).equals("Y"));
        deliveryScan.setFromStock(rs.getString(7).equals("Y"));
        // The item's status id is carried in the previous stay slot.
        deliveryScan.setPreviousStay(new Stay(rs.getLong(8)));
        al.add(deliveryScan);

        if (firstRecord) {
          break;
        }

      }

      return al;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return null;
  }

  /**
   * Links to the packing note every unprocessed scan in the business unit whose item was issued by
   * the given work order id.
   */
  @Override
  public void setDeliveryScansToProcess(long businessUnitID, long packingNoteID, long workOrderLineID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try {
      String sqlStatement1 = "UPDATE DELIVERYSCAN SET PACKINGNOTE_ID = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? " + "WHERE BUSINESSUNIT_ID = ? " + "AND nvl(PACKINGNOTE_ID, 0) = 0 " + "AND UNIQUEITEM_LINK_ID in " + "(SELECT UIFI.UNIQUEITEM_ID FROM UNIQUEITEMFIXEDINFO UIFI " +
          "  WHERE UIFI.ISSUEDBYWORKORDER_ID = ? ) ";
      stmt = con.prepareStatement(sqlStatement1);

      stmt.setLong(1, packingNoteID);
      stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(3, this.getSysUserID());
      stmt.setLong(4, businessUnitID);
      stmt.setLong(5, workOrderLineID);
      stmt.executeUpdate();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }

  // Finds the scan in all that matches ds; without a route date the match keeps the later planned delivery date.
  private DeliveryScan getMatchDeliveryScan(ArrayList all, DeliveryScan ds, Date untilRouteDate, boolean perProduct) {
    // With a route date, a match needs the same customer, department, distribution point and
    // distribution point delivery point, plus the same product when perProduct or else the same
    // calculated date. The first match is returned unchanged.
    Iterator it = all.iterator();
    DeliveryScan ds2 = null;


    while (it.hasNext()) {
      ds2 = (DeliveryScan) it.next();

      if (untilRouteDate != null) {
        if (ds2.getCustomerLink().getID() == ds.getCustomerLink().getID() && ds2.getDepartmentLink().getID() == ds.getDepartmentLink().getID() && ds2.getDistributionPointLink().getID() == ds.getDistributionPointLink().getID() && ds2.getDistributionPointLink().getDeliveryPoint().getID() == ds.getDistributionPointLink().getDeliveryPoint().getID()) {
          if ((perProduct && ds2.getProductLink().getID() == ds.getProductLink().getID()) || (!perProduct && ABSUtil.compareSQLDates(ds2.getCalculatedPlannedDeliveryDate(), ds.getCalculatedPlannedDeliveryDate()) == 0)) {
            return ds2;
          }
        }

      } else if (ds2.getCustomerLink().getID() == ds.getCustomerLink().getID() && ds2.getDepartmentLink().getID() == ds.getDepartmentLink().getID()

          && ds2.getDistributionPointLink().getDeliveryPoint().getID() == ds.getDistributionPointLink().getDeliveryPoint().getID() && ds2.getDistributionPointLink().getID() == ds.getDistributionPointLink().getID() && ((perProduct && ds2.getProductLink().getID() == ds.getProductLink().getID()) || (!perProduct))) {
        // Without a route date, a match on the same keys, and the same product when perProduct, is
        // flagged as having several dates and keeps the later one. Example: dates day 5 and day 9
        // leave day 9 on the match.
        ds2.setMultipleCalculatedPlannedDeliveryDate(true);
        ds2.setCalculatedPlannedDeliveryDate(ABSUtil.compareSQLDates(ds2.getCalculatedPlannedDeliveryDate(), ds.getCalculatedPlannedDeliveryDate()) > 0 ? ds2.getCalculatedPlannedDeliveryDate() : ds.getCalculatedPlannedDeliveryDate());
        return ds2;

      }
    }

    return null;
  }

  /**
   * Returns the unprocessed scans of a route control with the route stop they belong to, combining
   * three cases. First, scans whose stop has no route stop and which no route stop covers, with
   * route stop NULL. Second, scans whose stop's route stop matches their delivery point. Third,
   * scans of customers served only through route stops without a delivery point.
   */
  @Override
  public ArrayList getOutstandingRecordsForRouteControl(long rcID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList result = new ArrayList();

    try {

      String sqlStatement = "select null, d.customer_link_id, d.deliverypoint_link_id, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id, d.weareremployment_link_id, d.distributionpoint_link_id, p.TYPEOFMERCHANDISE, r.route_id, d.businessunit_id, d.scantimestamp " + "  from DELIVERYSCAN D, Stop s, product p, route r, routecontrol rc  WHERE D.ROUTECONTROL_ID = ? " + "   AND nvl(d.packingnote_id, 0) = 0 " + "   and d.product_link_id = p.product_id " + "   and d.routecontrol_id = rc.routecontrol_id " + "   and rc.route_id = r.route_id " + "   and d.routecontrol_id = s.routecontrol_id " + "   and d.customer_link_id = s.customer_link_id " + "   and nvl(s.routestop_id, 0) = 0 " + "   and not exists " +
          " (select 1 " + "          from Stop s1, routestop rs " + "         where s1.routecontrol_id = d.routecontrol_id " + "           and s1.customer_link_id = d.customer_link_id " + "           and s1.routestop_id = rs.routestop_id " + "           and rs.customer_id = d.customer_link_id " + "           and (nvl(s1.deliverypoint_id, 0) = 0 or " + "               s1.deliverypoint_id = d.deliverypoint_link_id)) " + "union all select rs.routestop_id, d.customer_link_id, d.deliverypoint_link_id, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id, d.weareremployment_link_id, d.distributionpoint_link_id, p.TYPEOFMERCHANDISE, r.route_id, d.businessunit_id, d.scantimestamp " +
          "  from DELIVERYSCAN D, Stop s, routestop rs, product p, route r  " +
          "WHERE D.ROUTECONTROL_ID = ? " +
          "   AND nvl(d.packingnote_id, 0) = 0 " + "   and d.product_link_id = p.product_id " + "   and d.routecontrol_id = s.routecontrol_id " +
          "   and d.customer_link_id = s.customer_link_id " + "   and s.routestop_id = rs.routestop_id " + "   and rs.customer_id = d.customer_link_id " + "   and s.deliverypoint_id = d.deliverypoint_link_id " + "   and rs.route_id = r.route_id " +
          "union all select rs.routestop_id, d.customer_link_id, d.deliverypoint_link_id, d.product_link_id, d.sizedefinition_link_id, d.finishingmethod_id, d.uniqueitem_link_id, d.weareremployment_link_id, d.distributionpoint_link_id, p.TYPEOFMERCHANDISE, r.route_id, d.businessunit_id, d.scantimestamp " +
          "  from DELIVERYSCAN D, Stop s, routestop rs, product p, route r  " +
          "WHERE D.ROUTECONTROL_ID = ? " +
          "   AND nvl(d.packingnote_id, 0) = 0 " + "   and d.product_link_id = p.product_id " +
          "   and d.routecontrol_id = s.routecontrol_id " + "   and d.customer_link_id = s.customer_link_id " + "   and s.routestop_id = rs.routestop_id " + "   and rs.customer_id = d.customer_link_id " + "   and rs.route_id = r.route_id " + "   and nvl(rs.deliverypoint_id, 0) = 0 " + "   and not exists " +
          "(select 1 " + "          from stop s1, routestop rs1 " + "         where s1.routecontrol_id = d.routecontrol_id " + "           and s1.customer_link_id = d.customer_link_id " + "           and s1.routestop_id = rs1.routestop_id " + "           and rs1.customer_id = d.customer_link_id " + "           and rs1.deliverypoint_id is not null) " + "   and not exists (select 1 " + "          from stop s2 " + "         where s2.routecontrol_id = d.routecontrol_id " +
          "           and s2.customer_link_id = d.customer_link_id " + "           and nvl(s2.routestop_id, 0) = 0) " + "order by 1 desc, 2 " +
          "            ";


      // The same route control id is bound once for each of the three UNION ALL parts. Ordering by
      // route stop descending puts NULLs first, the Oracle default for a descending sort.
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;

      stmt.setLong(index++, rcID);
      stmt.setLong(index++, rcID);
      stmt.setLong(index++, rcID);



      rs = stmt.executeQuery();
      long id = -1;

      while (rs.next()) {
        DeliveryScan ds = new DeliveryScan();
        id = rs.getLong(1);

        // A NULL first column marks the first case and leaves the route stop null.
        if (rs.wasNull()) {
          ds.setRouteStop(null);
        } else {
          ds.setRouteStop(new RouteStop(id));
        }

        ds.setCustomerLink(new CustomerLink(rs.getLong(2)));
        ds.setDeliveryPointLink(new DeliveryPointLink(rs.getLong(3)));
        ds.setProductLink(new ProductLink(rs.getLong(4)));
        ds.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(5)));
        ds.setFinishingMethod(new FinishingMethod(rs.getLong(6)));
        ds.setUniqueItemLink(new UniqueItemLink(rs.getLong(7)));
        ds.setWearerEmploymentLink(new WearerEmploymentLink(rs.getLong(8)));
        ds.setDistributionPointLink(new DistributionPointLink(rs.getLong(9)));
        ds.getProductLink().setProduct(new Product(ds.getProductLink().getID()));
        ds.getProductLink().getProduct().setTypeOfMerchandise(rs.getInt(10));
        ds.setRouteControl(new RouteControl(rcID));
        ds.getRouteControl().setRoute(new Route(rs.getLong(11)));
        ds.setBusinessUnit(new BusinessUnit(rs.getLong(12)));
        ds.setScanTimeStamp(rs.getTimestamp(13));
        result.add(ds);
      }

      return result;
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }

    return result;
  }

  /**
   * Sets only the route control, or NULL, on the scan with the object's key, and refreshes the
   * audit columns. The scan timestamp is bound as held, without removing milliseconds.
   */
  @Override
  public void updateRouteControlOnly(DeliveryScan ds) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try {
      String sqlStatement1 = "UPDATE DELIVERYSCAN SET routecontrol_id = ?, TIMESTAMP = ?, SYSTEMUSER_ID = ? " + "WHERE BUSINESSUNIT_ID = ? " + "AND UNIQUEITEM_LINK_ID = ? " + "AND scantimestamp = ? ";
      stmt = con.prepareStatement(sqlStatement1);

      if (ds.getRouteControl() == null) {
        stmt.setNull(1, Types.NUMERIC);
      } else {
        stmt.setLong(1, ds.getRouteControl().getID());
      }

      stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
      stmt.setLong(3, getSysUserID());
      stmt.setLong(4, ds.getBusinessUnit().getID());
      stmt.setLong(5, ds.getUniqueItemLink().getID());
      stmt.setTimestamp(6, ds.getScanTimeStamp());
      stmt.executeUpdate();

    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(stmt);
    }
  }


    /**
     * Clean up of old delivery scans.
     *
     * @param plantprocess the plant process of the clean-up job
     * @param cleanUpdeliveryScans the number of weeks to keep
     */
    @Override
    public void cleanUpDeliveryScans(PlantProcess plantprocess, int cleanUpdeliveryScans)
        throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        String sqlStatement1 = null;
        ResultSet rs = null;
        boolean tooOldData = false;

        AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
        long absLogProcessJobID = -1;
        // The log destination is 1 without a job; with a job it is 2 when the job also writes to
        // file, else 0.
        int systemSettingLogDestination = 1;

        ScheduledProcessLogFile logOk = null;
        try {
            if (absLogProcessJob != null) {
                absLogProcessJobID = absLogProcessJob.getID();
                systemSettingLogDestination = (absLogProcessJob.isWriteAlsoInFile() ? 2 : 0);
            }

            //Generate a logfile for this job
            logOk = new ScheduledProcessLogFile(
                plantprocess.getProcess().getLogFileName(),
                ABSUtil.getTimestampToString(plantprocess.getLastRun()),
                null,
                3,
                absLogProcessJobID,
                systemSettingLogDestination);

            logOk.addMessageLinePlusNewLine(
                ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpScans_1"), 40, ' ') + ": " + plantprocess.getPlant().getCode());

            // Selects the oldest processed scan of the plant plus 35; in Oracle date arithmetic
            // the 35 counts days.
            sqlStatement1 =
                " select \n" +
                "   min(ds.scantimestamp) + 35 " +
                "   from deliveryscan ds " +
                "   where exists (select 1 " +
                "          from businessunit b " +
                "         where b.businessunit_id = ds.businessunit_id " +
                "           and b.plant_id = ? ) " +
                "   and ds.packingnote_id is not null";

            stmt = con.prepareStatement( sqlStatement1 );
            stmt.setLong( 1, plantprocess.getPlant().getID() );

            rs = stmt.executeQuery();
            Date minDate = null;
            Date currentDate = new Date( ( new java.util.Date() ).getTime() );
            if ( rs.next() ) {
                minDate = rs.getDate(1);
            }

            DbUtils.close( rs, stmt );

            // No processed scan means nothing to delete. The run is logged, and the finally block
            // still ends the log.
            if ( minDate == null ) {
                logOk.addMessageLinePlusNewLine(
                    ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_5"), 40, ' '));

                return;
            }

            // cleanUpDate is today plus 1 - weeks*7 days. Example: 4 weeks gives 1 - 28 = -27, so
            // 27 days back.
            Date cleanUpDate = ABSUtil.getDatePlusDays(currentDate, ( 1 - ( cleanUpdeliveryScans * 7 ) ) );
            // If the oldest row plus 35 days is still before that limit, the delete stops there
            // instead. Example: with the oldest scan 100 days back and 4 weeks, rows older than 65
            // days go now and the rest in later runs.
            if ( minDate.compareTo( cleanUpDate ) < 0 ) {
                tooOldData = true;
            }

            sqlStatement =
                " delete /*+ index(ds, XSP1DELIVERYSCAN) */ deliveryscan ds " +
                " where exists (select 1 from businessunit b where b.businessunit_id = ds.businessunit_id " +
                "and b.plant_id = ?) " +
                "       and  ds.packingnote_id is not null " +
                "       and ds.scantimestamp < ?  ";

            stmt = con.prepareStatement( sqlStatement );

            logOk.addMessageLinePlusNewLine(
                ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_1"), 40, ' ') + ": " + String.valueOf(cleanUpdeliveryScans) );

            SimpleDateFormat df = new SimpleDateFormat( "dd-MM-yyyy" );

            stmt.setLong(1, plantprocess.getPlant().getID() );

            String logDate;
            if ( !tooOldData ) {
                stmt.setDate( 2, cleanUpDate );
                logDate = df.format( cleanUpDate );
            }
            else {
                stmt.setDate( 2, minDate );
                logDate = df.format( minDate );
                logOk.addMessageLinePlusNewLine(
                    ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_4"), 40, ' '));
            }

            // x is the number of deleted rows, which is written to the log below.
            int x = stmt.executeUpdate();

            logOk.addMessageLinePlusNewLine(
                ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_3"), 40, ' ') + ": " + logDate );

            logOk.addMessageLinePlusNewLine(
                ABSUtil.rightPad(getResourceBundle().getString("msgCleanUpDeliveryScans_2"), 40, ' ') + ": " + String.valueOf(x) );

        } catch (Exception e) {
            ExceptionHandlerServer.handle( e );

        } finally {
            try {
                DbUtils.close( rs, stmt );

                // The log is ended in every path, including after an error.
                logOk.end();
            } catch (Exception e) {
                ExceptionHandlerServer.handle( e );
            }
        }
    }

    /**
     * Retrieves all possibilities for a restore from a packing note.
     *
     * @param packingNoteID the id of the packingnote
     * @param poolItem the status of the usual item or the pool item
     *
     * @return an ArrayList with deliveryScan objects
     */
    @Override
    public ArrayList getAllDeliveryScansForRestoreORPacks(long packingNoteID, int poolItem)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = new ArrayList();

        try {
            String sqlStatement =
                "SELECT DISTINCT UI.UNIQUEITEM_ID,\n" +
                "                DS.CUSTOMER_LINK_ID,\n" +
                "                DS.DISTRIBUTIONPOINT_LINK_ID,\n" +
                "                RC.ROUTECONTROL_ID,\n" +
                "                RC.ROUTE_ID \n" +
                "  FROM PACKINGNOTE PN, UNIQUEITEM UI , DELIVERYSCAN DS\n " +
				" left outer join ROUTECONTROL RC on DS.ROUTECONTROL_ID = RC.ROUTECONTROL_ID \n" +
				" WHERE DS.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n" +
                "   AND PN.PACKINGNOTE_ID = ? \n" +
                "   AND UI.POOLITEM = ? \n" +
                "   AND DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID";

            stmt = con.prepareStatement( sqlStatement );
            stmt.setLong(1, packingNoteID );
            stmt.setInt(2, poolItem );

            rs = stmt.executeQuery();
            while (rs.next()) {
                DeliveryScan deliveryscan = new DeliveryScan();
                deliveryscan.setUniqueItemLink( new  UniqueItemLink(rs.getLong(1)));
                deliveryscan.setCustomerLink(new  CustomerLink( rs.getLong(2) ) );
                deliveryscan.setDistributionPointLink(new DistributionPointLink(rs.getLong(3)));
                long id11 = rs.getLong(4);
                if (rs.wasNull()) {
                    deliveryscan.setRouteControl( null );
				} else {
                    deliveryscan.setRouteControl( new RouteControl( id11 ) );
                    deliveryscan.getRouteControl().setRoute( new Route( rs.getLong(5) ) );
				}
                al.add(deliveryscan);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle( e );
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Creates or updates  deliveryscans based on uniqueitems outscanned in a outscansort-batchjob
     *
     * @param uniqueItem the unique item
     *
     * @throws ServerArchipelException
     */
    @Override
    public void createOrUpdateDeliveryScansFromOutscanSortBatch(UniqueItem uniqueItem) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            long plantDepID = getSession().getCurrentBatchJob().getPlantDepartment().getID();
            String sqlStatement = null;

            // Outscan 0 becomes 1, 3 becomes 2, and every other value becomes 0. Example: 2
            // becomes 0.
            sqlStatement = "UPDATE DELIVERYSCAN DS " +
                                    "SET DS.OUTSCANNODELIVERY = ( CASE WHEN DS.OUTSCANNODELIVERY = 0 THEN 1                                                    \t\t\t\t\t\t\t\tELSE DECODE ( DS.OUTSCANNODELIVERY, 3, 2, 0 ) END )" +
                                    "\t,TIMESTAMP = ?, SYSTEMUSER_ID = ? " +
                                    " WHERE TRUNC (DS.SCANTIMESTAMP) = ? AND DS.UNIQUEITEM_LINK_ID = ? AND DS.PLANTDEPARTMENT_ID = ? ";

            stmt = con.prepareStatement( sqlStatement );

            int idx = 1;

            stmt.setTimestamp( idx++, new Timestamp( System.currentTimeMillis() ) );
            stmt.setLong( idx++, getSysUserID() );
            stmt.setDate( idx++, ABSUtil.getTruncSysdate() );
            stmt.setLong( idx++, uniqueItem.getID() );
            stmt.setLong( idx++, plantDepID );

            int rows = stmt.executeUpdate();
            // Zero updated rows means the item has no scan today in that plant department, so one
            // is built and inserted through the inherited create.
            if ( rows < 1 ) {

                DeliveryScan ds = makeDeliveryScan( uniqueItem );
                create( ds );

            }

        } catch ( Exception e ) {
                ExceptionHandlerServer.handle( e );
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Builds a delivery scan for a uniqueitem that is outscanned within the dispatchsort job
     *
     * @param uniqueItem the unique item to outscan in the dispatchsort job
     *
     * @return the delivery scan, not yet stored
     */
    @Override
    public DeliveryScan makeDeliveryScan( UniqueItem uniqueItem ) throws ServerArchipelException{

        DeliveryScan deliveryScan = new DeliveryScan();

        // Because of the cast, only non-pool items can be passed.
        UniqueItemNonPool uinp = (UniqueItemNonPool)uniqueItem;

        Timestamp timestamp = new Timestamp( System.currentTimeMillis() );

        deliveryScan.setBusinessUnit(getSession().getCurrentBusinessUnit());
        deliveryScan.setScanTimeStamp(timestamp);
        deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
        deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(uinp.getWearerEmployment().getID()));
        deliveryScan.setDistributionPointLink(new DistributionPointLink(uinp.getWearerEmployment().getDistributionPoint().getID()));

        //we need to know to which deliverypoint this uniqueitem will be delivered
        deliveryScan.setDeliveryPointLink(new DeliveryPointLink(getDeliveryPointForMakeDeliveryScan(uinp.getWearerEmployment().getID())));

        deliveryScan.setProductLink(new ProductLink( uniqueItem.getProduct().getID()));
        deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
        deliveryScan.setFinishingMethod(uniqueItem.getFinishingMethod());

        deliveryScan.setRouteControl(null);
        deliveryScan.setPackingNote(null);
        // Only the stock case sets fromStock; otherwise the object keeps its default and takes the
        // item's previous stay.
        if (uniqueItem.isDeliveryFromStock()) {
            deliveryScan.setFromStock(true);
            deliveryScan.setPreviousStay(null);
        } else {
            deliveryScan.setPreviousStay(uniqueItem.getPrevStay());
        }
        deliveryScan.setReasonCode(null);

        long plantDepartmentID = -1;
        // The batch job's plant department wins; without a batch job or plant department, the
        // session's current plant department id is used.
        if (  getSession().getCurrentBatchJob() != null && getSession().getCurrentBatchJob().getPlantDepartment() != null){
            plantDepartmentID = getSession().getCurrentBatchJob().getPlantDepartment().getID();
        } else {
            plantDepartmentID = getSession().getCurrentPlantDepartmentID();
        }

        deliveryScan.setPlantDepartment(new PlantDepartment(plantDepartmentID));

            //Washing is charged unless the item comes from stock and the customer is not charged for the first issue


        if (deliveryScan.isFromStock() && !uniqueItem.getCustomer().isChargeWashFirstIssue()) {
            // Example: an item from stock for a customer not charged on first issue gets
            // chargeWashing false; every other combination is charged.
            deliveryScan.setChargeWashing(false);
        } else {
            deliveryScan.setChargeWashing(true);
        }

      deliveryScan.setLocker( uinp.getWearerEmployment().getLocker() );

      return deliveryScan;
    }

    /**
     *  Returns the id of the deliverypoint based on wearer_employment
     *
     * @param wearerEmployment_id wearerEmployment_id
     *
     * @return long deliveryPointId
     */
     public long getDeliveryPointForMakeDeliveryScan( long wearerEmployment_id ) throws ServerArchipelException {
         Connection con = Transaction.getConnection();
         PreparedStatement stmt = null;
         ResultSet rs = null;
         long deliverypointId = -1;

         try {
             String sqlStatement = null;

             //The deliverypoint of the locker, garment dispenser or wearer employment, else the one of the distributionpoint
             sqlStatement = "SELECT COALESCE(WEDP.DELIVERYPOINT_ID, DIP.DELIVERYPOINT_ID) "+
             "FROM  DELIVERYPOINT WEDP, DISTRIBUTIONPOINT DIP, WEAREREMPLOYMENT WE " +
             "LEFT OUTER JOIN LOCKER L ON L.LOCKER_ID = WE.LOCKER_ID " +
             "    LEFT OUTER JOIN GARMENTDISPENSER G ON G.GARMENTDISPENSER_ID = WE.GARMENTDISPENSER_ID " +
             "    LEFT OUTER JOIN DELIVERYPOINT D ON D.DELIVERYPOINT_ID = WE.DELIVERYPOINT_ID " +
             "WHERE WE.WEAREREMPLOYMENT_ID = ? AND " +
             "      (WEDP.DELIVERYPOINT_ID = L.DELIVERYPOINT_ID OR WEDP.DELIVERYPOINT_ID = G.DELIVERYPOINT_ID OR WEDP.DELIVERYPOINT_ID = D.DELIVERYPOINT_ID)" +
             "      AND WE.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID ";

             stmt = con.prepareStatement( sqlStatement );
             stmt.setLong( 1, wearerEmployment_id );

             rs = stmt.executeQuery();
             // Returns -1 when the query gives no row, which includes the case where none of the
             // locker, dispenser or direct delivery points exists, since WEDP must equal one of
             // them. With several matches, the first row returned wins.
             if ( rs.next() ) {
                deliverypointId = rs.getLong( 1 );
             }
         } catch ( Exception e ) {
                ExceptionHandlerServer.handle( e );
         } finally {
            DbUtils.close(rs, stmt);
         }

         return deliverypointId;
     }

/**
	 * Counts today's deliveryscans of this uniqueitem
	 *
	 * @param uniqueItemID the id of the uniqueitem
	 *
	 * @return countNormal = number of deliveryscans for UIN without 'no delivery reason'
	 */
	@Override
	public long getDeliveryScanCountForNoDeliveryReason(long uniqueItemID, long plantDepartmentID) throws ServerArchipelException {
    	long countNormal = 0;

		String sqlString = " SELECT  COUNT (0) FROM DELIVERYSCAN DS WHERE DS.OUTSCANNODELIVERY in ( 0, 2 ) ";

		SelectionCriteria sc = new SelectionCriteria();
		// The second condition compares the date part of the scan timestamp with today.
		sc.addCondition( "DS.UNIQUEITEM_LINK_ID", 1, Long.valueOf( uniqueItemID ), 9 );
		sc.addCondition( "GETDATEONLY(DS.SCANTIMESTAMP)", 1, new Date( System.currentTimeMillis() ), 9 );

        countNormal = ABSUtil.toInt( selectOneColumnGeneric( Transaction.getConnection(), sqlString, sc ), -1 );

		return countNormal;
	}

    /**
     * Wraps the single stop id in a list for the list version.
     */
    @Override
    public void updateDeliveryScansForCancelOrMoveStop(long stopID, long newRouteControlId) throws ServerArchipelException {
        ArrayList stopList = new ArrayList();
        stopList.add(new Stop(stopID));
        updateDeliveryScansForCancelOrMoveStop(stopList, newRouteControlId);
    }

    /**
     * Moves the unprocessed scans served by the given stops to a new route control, or removes
     * their route control when newRouteControlId is 0 or below. An empty or null list does
     * nothing.
     */
    @Override
    public void updateDeliveryScansForCancelOrMoveStop(ArrayList stopList, long newRouteControlId) throws ServerArchipelException {

        if ((stopList == null) || (stopList.size() == 0)) { return; }

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
		PreparedStatement stmtUpdate = null;
        ResultSet rs = null;
        String sqlStatement = null;

        try {

            // A scan belongs to a stop when it has the stop's route control and customer, and the
            // stop has either no delivery point or the scan's one.
            sqlStatement =
                "SELECT ds.businessunit_id, ds.uniqueitem_link_id, ds.scantimestamp \n"+
                "FROM deliveryscan ds, STOP s \n"+
                "WHERE ds.routecontrol_id = s.routecontrol_id \n"+
                "      AND NVL(DS.PACKINGNOTE_ID, 0) = 0 \n"+
                "      AND ds.customer_link_id = s.customer_link_id \n"+
                "      AND (NVL(s.deliverypoint_id, 0) = 0 OR s.deliverypoint_id = ds.deliverypoint_link_id) \n"+
                "      AND s.stop_id IN ("+getParams(stopList.size())+") ";

			stmt = con.prepareStatement( sqlStatement );
			for(int i=0; i < stopList.size(); i++) {
				stmt.setLong( i+1, ((Stop)stopList.get(i)).getID() );
			}
			rs = stmt.executeQuery();

            sqlStatement =
                "UPDATE deliveryscan ds \n"+
                "SET ds.routecontrol_id = ?, ds.systemuser_id = ?, ds.timestamp = ? \n"+
                "WHERE ds.businessunit_id = ? \n" +
                "      AND ds.uniqueitem_link_id = ? \n" +
                "      AND ds.scantimestamp = ? ";

			stmtUpdate = con.prepareStatement( sqlStatement );

			int idx = 1;
            long businessUnitId = -1, uniqueItemId = -1;
            Timestamp scanTimestamp = null;

            // Each selected scan is updated by its full key while the select is still open. The
            // audit user comes from the session's system user profile.
            while ( rs.next() ) {

                idx = 1;
                businessUnitId = rs.getLong( idx++ );
                uniqueItemId = rs.getLong( idx++ );
                scanTimestamp = rs.getTimestamp( idx++ );

                idx = 1;
                stmtUpdate.clearParameters();
                if ( newRouteControlId > 0 ) {
                    stmtUpdate.setLong( idx++, newRouteControlId );
                } else {
                    stmtUpdate.setNull( idx++, Types.NUMERIC );
                }
                stmtUpdate.setLong( idx++, getSession().getSysUserProfile().getID() );
                stmtUpdate.setTimestamp( idx++, new Timestamp ( System.currentTimeMillis() ) );

                stmtUpdate.setLong( idx++, businessUnitId );
                stmtUpdate.setLong( idx++, uniqueItemId );
                stmtUpdate.setTimestamp( idx++, scanTimestamp );
                stmtUpdate.executeUpdate();
            }


		} catch (SQLException e) {
			ExceptionHandlerServer.handle( e );
		} finally {
			try {
				DbUtils.close(rs, stmt);
				if ( stmtUpdate != null ) {
					stmtUpdate.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
	}


  /**
   * if a rejected outscan was reset, reset the outscan state of today's deliveryscan
   * of the unique item in the plantdepartment of the current batchjob
   * @param uniqueItem the unique item
   * @param ds the deliveryscan, refreshed with the scan timestamp and outscan state from the database
   */
  @Override
  public int updateDeliveryScansForRejectedOutscanSortBatch(UniqueItem uniqueItem, DeliveryScan ds) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int rows = 0;
    try
    {

      long plantDepID = getSession().getCurrentBatchJob().getPlantDepartment().getID();
      String sqlStatement = null;

      // 3 becomes 2 and any other value becomes 0; rownum = 1 limits the change to one row.
      sqlStatement = " UPDATE DELIVERYSCAN DS " +
                     "SET DS.OUTSCANNODELIVERY = DECODE ( DS.OUTSCANNODELIVERY, 3, 2, 0 ) " +
                     " ,TIMESTAMP = ?, SYSTEMUSER_ID = ?" +
                     ", DS.SCANTIMESTAMP = ? " +
                     " WHERE TRUNC (DS.SCANTIMESTAMP) = ? " +
                     " AND DS.UNIQUEITEM_LINK_ID = ? " +
                     " AND DS.PLANTDEPARTMENT_ID = ? " +
                     " AND DS.OUTSCANNODELIVERY NOT IN (0, 2) " +
                     " AND rownum = 1";

      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      java.sql.Timestamp executionTime = new java.sql.Timestamp(System.currentTimeMillis());

      stmt.setTimestamp(idx++, executionTime);
      stmt.setLong(idx++, getSysUserID());
      stmt.setTimestamp(idx++, ds.getScanTimeStamp() );
      stmt.setDate(idx++, ABSUtil.getTruncSysdate());
      stmt.setLong(idx++, uniqueItem.getID());
      stmt.setLong(idx++, plantDepID);

      rows = stmt.executeUpdate();
      // ds is refreshed only after a change, from the most recent of today's scans for the item
      // and plant department.
      if (rows > 0)
      {
        DbUtils.close(stmt);
        String sqlString = " select DS.SCANTIMESTAMP, DS.OUTSCANNODELIVERY " +
                           " from DELIVERYSCAN DS " +
                           " WHERE TRUNC (DS.SCANTIMESTAMP) = ? " +
                           " AND DS.UNIQUEITEM_LINK_ID = ? " +
                           " AND DS.PLANTDEPARTMENT_ID = ? " +
                           " order by SCANTIMESTAMP desc";
        stmt = con.prepareStatement(sqlString);
        idx = 1;

        stmt.setDate(idx++, ABSUtil.getTruncSysdate());
        stmt.setLong(idx++, uniqueItem.getID());
        stmt.setLong(idx++, plantDepID);

        rs = stmt.executeQuery();
        if (rs.next())
        {
          ds.setScanTimeStamp(rs.getTimestamp(1));
          ds.setOutScanNoDelivery(rs.getInt(2));
        }
      }
      if (logger.isDebugEnabled()) logger.debug("updated deliveryscans for unique item " + uniqueItem.getPrimaryID() + ": " + rows + " rows");
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
      return rows;
    }
    finally
    {
      DbUtils.close( rs, stmt );
    }
    return rows;
  }

  /**
   * update the deliveryscans that have no packingnote yet with the packingnote id.
   * With chargeWashingUpdate, deliveryscans that are not charged for washing get chargewashing 'N'.
   *@param deliveryScans the deliveryscans to link to the packingnote
   *@param packingNoteID the packingnote id
   *@param chargeWashingUpdate true if chargewashing may be updated, false if not
   */
  @Override
  public void updatePNDeliveryScans(ArrayList deliveryScans, long packingNoteID, boolean chargeWashingUpdate) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    PreparedStatement stmtUpd1 = null;
    PreparedStatement stmtUpd2 = null;
    boolean hasCleanroomBatchesModule = AppServer.getInstance().hasModule("CLEANROOMBATCHES");
    // A null list is logged with a stack trace and otherwise ignored.
    if (deliveryScans == null)
    {
      ExceptionHandlerServer.addToLogOnly(" updatePNDeliveryScans, deliveryScans was null for packingNoteID="+packingNoteID+", please check...\n");
      ExceptionHandlerServer.addToLogOnly(ABSUtil.getPrintStackTrace(0,-1));
      return;
    }
    try
    {
      // Propagates the not-charged flag backwards: an uncharged scan clears the flag on every
      // earlier scan in the list with the same product, size and finishing method. Example: A
      // product 1 charged, B product 2 charged, C product 1 not charged leaves A not charged and B
      // charged.
      if (chargeWashingUpdate)
      {
        for (int i=0; i < deliveryScans.size(); i++)
        {
          DeliveryScan ds = (DeliveryScan)deliveryScans.get(i);
          if (!ds.isChargeWashing())
          {
            for (int j=0; j < i; j++)
            {
              DeliveryScan dss = (DeliveryScan)deliveryScans.get(j);
              if ( ds.getProductLink().getID() == dss.getProductLink().getID() && ds.getSizeDefinitionLink().getID()  == dss.getSizeDefinitionLink().getID() && ds.getFinishingMethod().getID()  == dss.getFinishingMethod().getID() )
                dss.setChargeWashing(false);
            }
          }
        }
      }
      // With the cleanroom batches module, the batch number must also match, both sides defaulting
      // to 0.
      String sqlStatement =
              "update /*+ index(deliveryscan, XPKDELIVERYSCAN) */ deliveryscan DS \n"+
              "set DS.packingnote_id = ?, DS.timestamp = ?, DS.SYSTEMUSER_ID = ? \n"+
              "where DS.businessunit_id = ? \n"+
              "   and DS.uniqueitem_link_id = ? \n"+
              "   and DS.scantimestamp = ? \n"+
              "   and nvl(DS.packingnote_id,0)=0 \n"+
              ( hasCleanroomBatchesModule ? "   and nvl(DS.batchnumber,0) = nvl(?,0) \n" : ""
              );

      stmtUpd1 = con.prepareStatement(sqlStatement);

      // The uncharged variant sets chargewashing to N and matches on the key only.
      String sqlStatement1 =
              "update /*+ index(deliveryscan, XPKDELIVERYSCAN) */ deliveryscan \n"+
              "set packingnote_id = ?, timestamp = ?, SYSTEMUSER_ID = ?, chargewashing = 'N' \n"+
              "where businessunit_id = ?  \n"+
              "   and uniqueitem_link_id = ? \n"+
              "   and scantimestamp = ? ";

      stmtUpd2 = con.prepareStatement(sqlStatement1);

      // Lock the deliveryscan records for either updating chargewashing (from Y to N)
      // or for updating the packingnote id, which should be null

      String sqlLockStmt =
              "select /*+ index(DS, XPKDELIVERYSCAN) */ DS.PACKINGNOTE_ID,DS.TIMESTAMP,DS.SYSTEMUSER_ID from deliveryscan DS \n"+
              "where DS.businessunit_id = ? \n"+
              "   and DS.uniqueitem_link_id = ? \n"+
              "   and DS.scantimestamp = ? \n"+
              "   and nvl(ds.packingnote_id, 0) = 0 \n"+
              ( hasCleanroomBatchesModule ? "   and nvl(DS.batchnumber,0) = nvl(?,0) \n" : ""
              )+
              "   for update nowait ";

      // The lock query uses FOR UPDATE NOWAIT, so it fails at once when another session holds the
      // row.
      stmt = con.prepareStatement(sqlLockStmt);
      int idx;
      DeliveryScan ds = null;
      Iterator it = deliveryScans.iterator();
      while(it.hasNext())
      {
        ds = (DeliveryScan)it.next();

        idx=1;
        // A scan without a business unit uses the session's current one; the timestamp loses its
        // milliseconds as in LOAD and STORE.
        stmt.setLong(idx++, ds.getBusinessUnit() != null ? ds.getBusinessUnit().getID() : getSession().getCurrentBusinessUnit().getID());
        stmt.setLong(idx++, ds.getUniqueItemLink().getID());
        stmt.setTimestamp(idx++, ABSUtil.removeMilliseconds(ds.getScanTimeStamp()) );
        // The batch number text is turned into a long with 0 as default, matching nvl(batchnumber,
        // 0).
        if ( hasCleanroomBatchesModule )
          stmt.setLong(idx++, ABSUtil.toLong(ds.getBatchNumber(), 0L));

        ResultSet sqlRes = stmt.executeQuery();
        // Scans the lock query does not return, such as ones already on a packing note, get no
        // update and raise no error.
        if (sqlRes.next())
        {
          long dbPackingNoteId = sqlRes.getLong(1);
          // The lock query returns only rows whose note is NULL or 0, so this check fires for a
          // stored 0 when packingNoteID is not 0. The exception carries the row's system user and
          // timestamp.
          if (!sqlRes.wasNull() && dbPackingNoteId != packingNoteID)  // This record was updated while the packingnote was being edited
          {
            POUpdateInfo updateInfo
                    = new POUpdateInfo(sqlRes.getLong(3), sqlRes.getTimestamp(2));  // systemuserid, timestamp
            throw new RecordChangedException(updateInfo);
          }

        // Uncharged scans use the chargewashing update only when chargeWashingUpdate is set; all
        // others take the plain link update.
        if ( !ds.isChargeWashing() && chargeWashingUpdate )
        {
          int index=1;
          stmtUpd2.setLong(index++, packingNoteID);
          stmtUpd2.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
          stmtUpd2.setLong(index++, getSysUserID());
          stmtUpd2.setLong(index++, ds.getBusinessUnit() != null ? ds.getBusinessUnit().getID() : getSession().getCurrentBusinessUnit().getID());
          stmtUpd2.setLong(index++, ds.getUniqueItemLink().getID());
          stmtUpd2.setTimestamp(index++, ABSUtil.removeMilliseconds(ds.getScanTimeStamp()) );
          stmtUpd2.executeUpdate();
        }
        else
        {
          int index=1;
          stmtUpd1.setLong(index++, packingNoteID);
          stmtUpd1.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
          stmtUpd1.setLong(index++, getSysUserID());
          stmtUpd1.setLong(index++, ds.getBusinessUnit() != null ? ds.getBusinessUnit().getID() : getSession().getCurrentBusinessUnit().getID());
          stmtUpd1.setLong(index++, ds.getUniqueItemLink().getID());
          stmtUpd1.setTimestamp(index++, ABSUtil.removeMilliseconds(ds.getScanTimeStamp()) );
          if ( hasCleanroomBatchesModule )
            stmtUpd1.setLong(index++, ABSUtil.toLong(ds.getBatchNumber(), 0L));

          stmtUpd1.executeUpdate();
        }
      }
      }
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      try
      {
        DbUtils.close( stmt );
        if (stmtUpd1 != null) stmtUpd1.close();
        if (stmtUpd2 != null) stmtUpd2.close();
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handle( e );
      }
    }
  }

  /**
   * deletes the deliveryscans without packing note for a unique item
   * @param uniqueitemID the unique item to delete the deliveryscans for
   */
  @Override
  public void removeDeliveryScanNoPackingNote(long uniqueitemID) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try
    {
      String sqlStatement = "delete FROM DELIVERYSCAN where PACKINGNOTE_ID is null and UNIQUEITEM_LINK_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, uniqueitemID);
      stmt.executeUpdate();
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( stmt );
    }
  }

  /**
   * delete the deliveryscans of a batch for a unique item
   * @param uniqueitemID the unique item
   * @param batchNumber the batch number
   */
  @Override
  public void deleteDeliveryScanForBatch(long uniqueitemID, String batchNumber) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    try
    {
      String sqlStatement = "delete from DELIVERYSCAN "+
                            " where BATCHNUMBER = ? "+
                            "   and UNIQUEITEM_LINK_ID = ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setString(1, batchNumber);
      stmt.setLong(2, uniqueitemID);

      stmt.executeUpdate();
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( stmt );
    }
  }

  /**
   * delete the deliveryscans without packingnote of unique items that already have an earlier
   * deliveryscan on the packingnote that is linked to a wearer employment.
   * @param pnID the packingnote id
   * @param uniqueItemID the unique item, or 0 for all unique items on the packingnote
   */
  @Override
  public void deleteDeliveryscanDuplicates(long pnID, long uniqueItemID) throws ServerArchipelException
  {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;

    try
    {
        // The subquery is correlated on ds.scantimestamp, so only unlinked scans later than such a
        // linked scan are removed.
        String sqlStatement =
        "delete  from deliveryscan ds \n" +
        "where\n" +
        " ds.packingnote_id is null \n" +
        " and ds.uniqueitem_link_id in \n" +
        " (select dsc.uniqueitem_link_id \n" +
        "    from deliveryscan dsc \n" +
        "   where dsc.packingnote_id = ? \n" +
       ( uniqueItemID > 0 ? "     and dsc.uniqueitem_link_id = ? \n" : "") +
        "     and dsc.weareremployment_link_id is not null \n" +
        "      and dsc.scantimestamp < ds.scantimestamp) \n";

        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong(1, pnID);
        if (uniqueItemID > 0 )
          stmt.setLong(2, uniqueItemID);
        int rowsDeleted = stmt.executeUpdate();
        stmt.close();

        if (rowsDeleted > 0)
          logger.debug("DELIVERYSCAN.deleteDeliveryDay: deleted " + rowsDeleted + " rows.");
      }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      try
      {
        DbUtils.close( stmt );
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handle( e );
      }
    }
  }

  /**
   * Gets the collection of Deliveryscan rows given the SelectionCriteria criteria
   * @param sc the selection criteria
   * @return the collection of deliveryscan rows
   */
  @Override
  public ArrayList getCollectionForGDTransSendToGD(SelectionCriteria sc) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    ArrayList al = null;
    try
    {
      String sqlStatement =
        "select ui.uniqueitem_id, ui.primaryid, ui.washestotal,\n" +
        "       p.product_id, p.code,\n" +
        "       sd.sizedefinition_id, sd.code,\n" +
        "       we.weareremployment_id,\n" +
        "       w.wearernumber, w.fullname,\n" +
        "       (select gd.code from garmentdispenser gd where gd.garmentdispenser_id = we.garmentdispenser_id)\n" +
        "  from deliveryscan        ds,\n" +
        "       weareremployment    we,\n" +
        "       wearer              w,\n" +
        "       uniqueitem          ui,\n" +
        "       product             p,\n" +
        "       sizedefinition      sd\n" +
        " where ds.weareremployment_link_id = we.weareremployment_id\n" +
        "   and we.wearer_id = w.wearer_id\n" +
        "   and ds.uniqueitem_link_id = ui.uniqueitem_id\n" +
        "   and ds.product_link_id = p.product_id\n" +
        "   and ds.sizedefinition_link_id = sd.sizedefinition_id\n";

      String sqlWhere = getSQLWhere(sc);
      if(sqlWhere != null)
          sqlStatement = sqlStatement.concat(" AND " + sqlWhere) ;

      stmt = con.prepareStatement(sqlStatement);
      if(sqlWhere != null)
          doBindVariables(stmt, sc);

      rs = stmt.executeQuery();

      al = new ArrayList(rs.getFetchSize());

      while (rs.next())
      {
        DeliveryScan deliveryscan = new DeliveryScan();
        int index = 1;

        UniqueItemLink uil = new UniqueItemLink(rs.getLong(index++));
        uil.setPrimaryID(rs.getString(index++));
        deliveryscan.setUniqueItemLink(uil);
        // The item's total number of washes is stored in TotalNotDelivered.
        deliveryscan.setTotalNotDelivered(rs.getInt(index++));

        ProductLink pl = new ProductLink(rs.getLong(index++));
        pl.setCode(rs.getString(index++));
        deliveryscan.setProductLink(pl);

        SizeDefinitionLink sdl = new SizeDefinitionLink(rs.getLong(index++));
        sdl.setCode(rs.getString(index++));
        deliveryscan.setSizeDefinitionLink(sdl);

        // When the wearer employment is NULL, the wearer number and name columns are skipped by
        // adding 2 to index.
        long weID = rs.getLong(index++);
        if (rs.wasNull())
        {
          deliveryscan.setWearerEmploymentLink(null);
          index+=2;
        }
        else
        {
          WearerEmploymentLink wel = new WearerEmploymentLink(weID);
          wel.setWearerNumber(rs.getLong(index++));
          wel.setWearerName(rs.getString(index++));
          deliveryscan.setWearerEmploymentLink(wel);
        }

        // The garment dispenser code is stored as the transport article code.
        String gdCode = rs.getString(index++);
        if (rs.wasNull())
          deliveryscan.setTransportArticleCode(null);
        else
          deliveryscan.setTransportArticleCode(gdCode);

        al.add(deliveryscan);
      }
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      DbUtils.close( rs, stmt );
    }

    return al;
  }

  /**
   * get the oldest deliveryscan on which a delivery note must be created
   * @param workstationCode
   * @param buID of user
   * @param deliveryDate
   */
  @Override
  public DeliveryScan getOldestDSnotOnDN(String workstationCode, long buID, Date deliveryDate) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    DeliveryScan ds = null;
    try
    {
      String sqlStatement =
      "select * from V_TSPACKING v\n"+
      " where v.scanstation = ?\n"+
      "   and v.businessunit_id = ?\n"+
      "   and rownum < 2 ";
      // The plant-department condition follows rownum < 2 in the text; both are ANDed, so their
      // order has no effect.
      if(getSession().getWorkstation().getDelNoteAllPlantDepartments() == 0)
        sqlStatement +=
        "   and v.plantdepartment_id = ? ";
      stmt = con.prepareStatement(sqlStatement);
      int index = 1;
      stmt.setString(index++, workstationCode);
      stmt.setLong(index++, buID);
      if(getSession().getWorkstation().getDelNoteAllPlantDepartments() == 0)
        stmt.setLong(index++, getSession().getWorkstation().getPlantDepartment().getID());
      rs = stmt.executeQuery();

      if( rs.next() )
      {
        // Column 1 serves both as the object id and as the unique item link id.
        ds = new DeliveryScan(rs.getLong(1));
        ds.setUniqueItemLink(new UniqueItemLink(rs.getLong(1)));
        ds.setBusinessUnit(new BusinessUnit(rs.getLong(2)));
        ds.setScanTimeStamp(rs.getTimestamp(3));
        ds.setDepartmentLink(new DepartmentLink(rs.getLong(4)));
      }
    }
    catch( Exception e )
    {
      ExceptionHandlerServer.handle( e );
    }
    finally
    {
      try
      {
        DbUtils.close( rs, stmt );
        // loadInfo fills the remaining fields by key after the view's statement has been closed.
        if (ds != null) loadInfo(ds);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handle( e );
      }
    }
    return ds;
  }


	/**
	 * Sets only the outscan value on the scan with the given key; the audit columns are left
	 * unchanged.
	 */
	@Override
	public void updateDS_Outscannodelivery(long buID, long dsID, Timestamp scanTimestamp, int value)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtUpd = null;
		try {
			String sqlStatement = 
					"update deliveryscan ds set \n" +
					"ds.outscannodelivery = ?\n" +
					"where ds.businessunit_id = ? and ds.uniqueitem_link_id = ? and ds.scantimestamp = ?";
			stmtUpd = con.prepareStatement( sqlStatement);
			int index = 1;
			stmtUpd.setInt( index++, value );
			stmtUpd.setLong( index++, buID);
			stmtUpd.setLong( index++, dsID);
			stmtUpd.setTimestamp( index++, scanTimestamp);
			stmtUpd.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally{
			try {
				if(stmtUpd!=null) stmtUpd.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
	}

	/**
	 * True when the packing note has a scan of the item with this primary id; false when there is
	 * no match or after a handled error.
	 */
	@Override
	public boolean existsDeliveryScanForPackingNoteAndUniqueItem( long packingNoteID, String IDCode ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement = 
					"select count(ds.uniqueitem_link_id) from deliveryscan ds, packingnote pn, uniqueitem ui\n" +
					"where ds.packingnote_id = pn.packingnote_id\n" +
					"and ds.uniqueitem_link_id = ui.uniqueitem_id\n" +
					"and pn.packingnote_id = ? \n" +
					"and ui.primaryid = ? " ;

			stmt = con.prepareStatement( sqlStatement );
			
			stmt.setLong( 1, packingNoteID );
			stmt.setString( 2, IDCode);
			
			rs = stmt.executeQuery();

			if ( !rs.next() )
				return false;
				
			return rs.getLong(1) > 0;

		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle( e );
			return false;
		}
		finally 
		{
			DbUtils.close( rs, stmt );
		}
	}

	/**
	 * Adds the item's scans on the note to its SCAN rows of transaction type 2 that carry the
	 * note's number. True when the sum is above 0; false when no item has the primary id.
	 */
	@Override
	public boolean existsDeliveryScanOrScanForPackingNoteAndUniqueItem( long packingNoteID, String IDCode ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement = 
					"select (select count(DS.UNIQUEITEM_LINK_ID) " + 
					"          from DELIVERYSCAN DS " + 
					"         where DS.PACKINGNOTE_ID = ? " + 
					"           and DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID) " + 
					"          + " + 
					"       (select count(S.UNIQUEITEM_LINK_ID) " + 
					"          from SCAN S, PACKINGNOTE PN " + 
					"         where S.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID " + 
					"           and S.TRANSACTIONTYPE_ID = ? " + 
					"           and S.DELIVERYNOTENUMBER = PN.NOTENUMBER " + 
					"           and PN.PACKINGNOTE_ID = ?) " + 
					"  from UNIQUEITEM UI " + 
					" where UI.PRIMARYID = ?" ;

			stmt = con.prepareStatement( sqlStatement );

			int index = 1;
			stmt.setLong( index++, packingNoteID );
			// transaction type of delivery scans
			stmt.setLong( index++, 2L);
			stmt.setLong( index++, packingNoteID );
			stmt.setString( index++, IDCode);
			
			rs = stmt.executeQuery();

			if ( !rs.next() )
				return false;
				
			return rs.getLong(1) > 0;

		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle( e );
			return false;
		}
		finally 
		{
			DbUtils.close( rs, stmt );
		}
	}

	/**
	 * True when the item, or any item when uniqueItemID is -1, has a scan with outscan 0 or 2
	 * before scanTimestamp in the same year and week number. The rows are not ordered, so the loop
	 * checks each one until a match is found or the rows run out.
	 */
	@Override
	public boolean existsDeliveryScanForFreeCleanChange( long uniqueItemID, Timestamp scanTimestamp ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement =
							"select DS.SCANTIMESTAMP from DELIVERYSCAN DS WHERE " +
							((uniqueItemID > -1) ? "DS.UNIQUEITEM_LINK_ID = ? AND \n " : "") +
							" DS.SCANTIMESTAMP < ? AND \n " +
							" DS.OUTSCANNODELIVERY in ( 0, 2 ) ";

			int index = 1;
			stmt = con.prepareStatement( sqlStatement );
			if( uniqueItemID > -1 )
				stmt.setLong( index++, uniqueItemID );
			stmt.setTimestamp( index++, scanTimestamp);
			
			rs = stmt.executeQuery();
			
			Timestamp scanTime = null;
			do{
				if ( !rs.next() )
					return false;
				
				scanTime = rs.getTimestamp(1); 
			}while( ABSUtil.getYearNumberOfWeek( scanTime ) != ABSUtil.getYearNumberOfWeek( scanTimestamp ) || 
					ABSUtil.getWeekNumber( scanTime ) != ABSUtil.getWeekNumber( scanTimestamp ) );
			// a scan was found in the same week
			return true;
		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle( e );
			return false;
		}
		finally 
		{
			DbUtils.close( rs, stmt );
		}

	}	

	/**
	 * Tells whether the item's latest scan came from stock, provided that scan is not on a packing
	 * note. The aggregate always yields one row: when the latest scan is linked, max over no rows
	 * is NULL and nvl turns it into N.
	 */
	@Override
	public boolean isFromStock( long uniqueitemID ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean isFromStock = false;
		try
		{
			String sqlStatement =
							"select nvl(max(ds.FROMSTOCK),'N')\n" +
							"from   DELIVERYSCAN ds\n" + 
							"where  ds.UNIQUEITEM_LINK_ID = ?\n" +
							"and    ds.PACKINGNOTE_ID is null\n" + 
							"and    ds.SCANTIMESTAMP = (select max(ds2.SCANTIMESTAMP) from DELIVERYSCAN ds2 where ds2.UNIQUEITEM_LINK_ID = ds.UNIQUEITEM_LINK_ID)";

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, uniqueitemID);
			rs = stmt.executeQuery();
			rs.next();
			isFromStock = "Y".equals( rs.getString(1) );
		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle( e );
		}
		finally 
		{
			DbUtils.close( rs, stmt );

		}
		
		return isFromStock;
	}

	/**
	 * With a packing note, the first scan of the item on that note is checked; without one, the
	 * most recent unlinked scan. True when that scan has a wearer employment.
	 */
	@Override
	public boolean existsWearerEmploymentForDeliveryScan( long uniqueItemID, long packingNoteID ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		
		try
		{
			String sqlStatement =
							"select ds.weareremployment_link_id " +
							"  from deliveryscan ds\n" +
							" where uniqueitem_link_id = ? " +
							(packingNoteID > 0 ? 	"   and nvl(packingnote_id, 0) = ? " :
									                "   and nvl(packingnote_id, 0) = 0  order by ds.scantimestamp desc ");
			
			stmt = con.prepareStatement( sqlStatement );
			int index = 1;
			stmt.setLong( index++, uniqueItemID );
			if( packingNoteID > 0 ){
				stmt.setLong( index++, packingNoteID );
			}
			rs = stmt.executeQuery();
			if( rs.next() ){
				rs.getLong(1);
				result = !rs.wasNull();
			}   			
		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle( e );
		}
		finally 
		{
			DbUtils.close( rs, stmt );
		}
		
		return result;
	}	

	/**
	 * Inserts the scans with the CREATE statement as JDBC batches, binding each one through
	 * createStatament with the session's user.
	 */
	@Override
	public void batchInsertDeliveryScans( ArrayList<DeliveryScan> deliveryScans ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int count = 0; int batchSize = 100;
		try{
			stmt = con.prepareStatement( CREATE );
			for (DeliveryScan ds : deliveryScans) {
				createStatament( stmt, getSession().getSysUserProfile().getID(), true, ds );
				stmt.addBatch();
				// execute every 100 rows
				if(++count % batchSize == 0) {
					stmt.executeBatch();
					stmt.clearBatch();
				}
			}
			stmt.executeBatch();
			
		} catch (Exception e) {
			// Batches sent before a failure remain in the transaction.
			ExceptionHandlerServer.handle( e );
		}
		finally{
			try {
				if(stmt!=null)  stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle( e );
			}
		}
	}	

	/**
	 * Defaults to scans not yet on a packing note.
	 */
	@Override
	public ArrayList<DeliveryScan> getAllDeliveryScansForBatchAndDistributionPoint( long batchNumber, long distributionPointLinkId,
																					long cleanroomBatchCustomerID ) throws ServerArchipelException{
    	return getAllDeliveryScansForBatchAndDistributionPoint(batchNumber, distributionPointLinkId, cleanroomBatchCustomerID, true);
    }

	/**
	 * Returns the scans of a batch number and distribution point, optionally only unlinked ones,
	 * and optionally only items with an outscan record for the cleanroom batch customer. Returns
	 * null after a handled failure.
	 */
	@Override
    public ArrayList<DeliveryScan> getAllDeliveryScansForBatchAndDistributionPoint( long batchNumber, long distributionPointLinkId, 
    																				long cleanroomBatchCustomerID,
    																				boolean notLinkedOnPackingNote ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> deliveryScanList = new ArrayList<DeliveryScan>();
		try
		{
			String sqlStatement = "";
			// Selects the 24 columns that setDeliveryScansFields reads by position.
			sqlStatement =
							"SELECT DS.BUSINESSUNIT_ID, DS.SCANTIMESTAMP, DS.UNIQUEITEM_LINK_ID, DS.CUSTOMER_LINK_ID, DS.WEAREREMPLOYMENT_LINK_ID, \n" +
							"       DS.DISTRIBUTIONPOINT_LINK_ID, DS.DELIVERYPOINT_LINK_ID, DS.PRODUCT_LINK_ID, DS.SIZEDEFINITION_LINK_ID, DS.FINISHINGMETHOD_ID, \n" +
							"       DS.ROUTECONTROL_ID, DS.PACKINGNOTE_ID, DS.FROMSTOCK, DS.PREVIOUSSTAY_ID, \n" +
							"       DS.SYSTEMUSER_ID, DS.TIMESTAMP, DS.REASONCODE_ID,  DS.PLANTDEPARTMENT_ID, \n" +
							"\t\t\t\tDS.CHARGEWASHING, DS.LOCKER_ID, DS.BATCHNUMBER, DS.OUTSCANNODELIVERY, DS.INTERNALPROCESSINGBU_ID, DS.PLANNEDDELIVERYDATE \n"+
							" from DELIVERYSCAN DS \n" +
							" where \n" +
							" DS.BATCHNUMBER = ? and DS.DISTRIBUTIONPOINT_LINK_ID = ? \n" +
							(notLinkedOnPackingNote?
							" and DS.PACKINGNOTE_ID is null \n":" ");
			if( cleanroomBatchCustomerID > 0L ){
				sqlStatement = sqlStatement + 
							" and exists(SELECT 1 from UNIQUEITEM UI, CLEANROOMBATCHCONTENT CBC \n" +
							" where DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID \n" +
							"   and CBC.UNIQUEITEM_ID = UI.UNIQUEITEM_ID  \n" +
							"   and nvl(CBC.OUTSCANRECORD_ID,0) >0 \n" +
							"   and CBC.CLEANROOMBATCHCUSTOMER_ID = ? ) \n";
			}
			sqlStatement = sqlStatement + 
							" order by DS.DISTRIBUTIONPOINT_LINK_ID, DS.DELIVERYPOINT_LINK_ID, DS.PRODUCT_LINK_ID, DS.SIZEDEFINITION_LINK_ID, DS.FINISHINGMETHOD_ID"; 
			stmt = con.prepareStatement( sqlStatement);
			int idx = 1;
			stmt.setLong( idx++,  batchNumber);
			stmt.setLong( idx++,  distributionPointLinkId);
			if( cleanroomBatchCustomerID > 0L ){
				stmt.setLong( idx++,  cleanroomBatchCustomerID);
			}
			rs = stmt.executeQuery();
			setDeliveryScansFields( rs, deliveryScanList );
		} 
		catch (Exception e) 
		{
			deliveryScanList = null;
			ExceptionHandlerServer.handle( e );
		}
		finally 
		{
			DbUtils.close( rs, stmt );

		}
		return deliveryScanList;
	}

	/**
	 * True when the item has at least one linked scan for the wearer employment; the count
	 * defaults to 0 if it cannot be converted.
	 */
	@Override
	public boolean isUniqueItemDelivered( long uniqueItemID, long wearerEmploymentID ) throws ServerArchipelException
	{
		long countProcessed = 0L;
		String sqlString = " SELECT COUNT(1) FROM DELIVERYSCAN DS JOIN UNIQUEITEM UI ON DS.UNIQUEITEM_LINK_ID=UI.UNIQUEITEM_ID WHERE DS.PACKINGNOTE_ID IS NOT NULL"; // NOT NULL is mandatory !
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition( "DS.UNIQUEITEM_LINK_ID", 1, Long.valueOf( uniqueItemID ), 9 );
        sc.addCondition( "DS.WEAREREMPLOYMENT_LINK_ID", 1, Long.valueOf( wearerEmploymentID ), 9 );
        countProcessed = ABSUtil.toInt( selectOneColumnGeneric( Transaction.getConnection(), sqlString, sc ), 0 );        
        return (countProcessed > 0L);
	}

	/**
	 * Loads the scan of the item on the packing note by its key, or returns null; with several
	 * rows, the first is taken.
	 */
	@Override
	public DeliveryScan getDeliveryScanForPackingNoteAndUniqueItem(long packingNoteID, long uniqueItemID) throws ServerArchipelException{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DeliveryScan ds = null;
		try{
			String sqlStatement =
							"select DS.UNIQUEITEM_LINK_ID, DS.BUSINESSUNIT_ID, DS.SCANTIMESTAMP \n" +
							"  from DELIVERYSCAN DS \n" +
							" where DS.PACKINGNOTE_ID = ? \n" +
							"   and DS.UNIQUEITEM_LINK_ID = ? ";

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, packingNoteID);
			stmt.setLong( 2, uniqueItemID);
			rs = stmt.executeQuery();
			if( rs.next() )
			{
				ds = new DeliveryScan();
		    	ds.setUniqueItemLink( new UniqueItemLink( rs.getLong(1) ) );
		    	ds.setBusinessUnit( new BusinessUnit( rs.getLong(2) ) );
		    	ds.setScanTimeStamp( rs.getTimestamp(3) );
		    	loadInfo( ds );
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close( rs, stmt );
		}
		return ds;
	}

	/**
	 * True when any child packing note of the bulk note, other than those with PN status code 40,
	 * has a scan on the given scan level.
	 */
	@Override
	public boolean existsDeliveryScanForChildCustomerPackingNotes( long customerPackingNoteID, int scanLevel)
			throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean exists = false;
		try
		{
			long cancelledPNStatus = AppServer.getInstance().getStatusID( "PN", "40", getSession().getLocale() );

			String sqlStatement =
							"select 1\n" +
							"  from DELIVERYSCAN DS, PACKINGNOTE PN\n" +
							" where DS.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n" +
							"   and PN.BULKPACKINGNOTE_ID = ?\n" +
							"   and PN.STATUS_ID <> ?\n" +
							"   and DS.SCANLEVEL = ?\n" +
							"   and ROWNUM < 2";

			stmt = con.prepareStatement( sqlStatement );
			stmt.setLong( 1, customerPackingNoteID );	
			stmt.setLong( 2, cancelledPNStatus );	
			stmt.setInt( 3, scanLevel );	
			rs = stmt.executeQuery();

			exists = rs.next();
		} 
		catch (Exception e) {
			ExceptionHandlerServer.handle( e );
		}
		finally {
			DbUtils.close( rs, stmt );

		}
		
		return exists;
	}

	/**
	 * True when any child packing note of the bulk note has a scan of the item with this primary
	 * id.
	 */
	@Override
	public boolean existsDeliveryScanForLinkedCustomerPackingNoteAndUniqueItem( long packingNoteID, String IDCode ) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement = 
					"select 1 from deliveryscan ds, uniqueitem ui\n" +
					"where ds.packingnote_id in "+
					" (select childpn.packingNote_ID from packingnote childpn where childpn.bulkPackingNote_ID = ?)\n" +
					"and ds.uniqueitem_link_id = ui.uniqueitem_id\n" +
					"and ui.primaryid = ? " ;

			stmt = con.prepareStatement( sqlStatement );
			
			stmt.setLong( 1, packingNoteID );
			stmt.setString( 2, IDCode);
			
			rs = stmt.executeQuery();

			if ( !rs.next() )
				return false;
				
			return true;

		}
		catch (Exception e) 
		{
			ExceptionHandlerServer.handle( e );
			return false;
		}
		finally 
		{
			DbUtils.close( rs, stmt );
		}
	}


	/**
	 * Builds the delivery overview rows. Unprocessed scans are counted per customer, department,
	 * distribution point, delivery point and date, then folded per delivery point into one
	 * DTODeliveryScan with its next delivery date, route, stop and dispatch cards; quantities are
	 * split into late, due, future and undated. With a driving date, only groups due on that date,
	 * and on the route when one is given, are returned.
	 */
	@Override
	public synchronized ArrayList<DTODeliveryScan> getAllNotProcessedDeliveryScans(int tableType, SelectionCriteria conditions) throws ServerArchipelException {
		ArrayList<DTODeliveryScan> ret = new ArrayList<DTODeliveryScan>();

		DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(obvatia.bl.customer.DeliverySchemeProcedures.class);

		boolean hasOutscanNoDelivery = false;
		// Module and database code reads are each guarded; a failure leaves that feature off.
		try {
			hasOutscanNoDelivery = AppServer.getInstance().hasModule("OUTSCANNODELIVERY");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error reading license module OUTSCANNODELIVERY");
		}
		boolean hasInternalCalc = false;
		try {
			hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Error reading license module INTERNALCALC");
		}

		boolean isCustomerEUT = false;
		try {
			String customerCode = AppServer.getInstance().getDatabaseCode();
			if (customerCode != null && customerCode.equals("EUT")) {
				isCustomerEUT = true;
			}
		} catch (Exception e) {
			isCustomerEUT = false;
		}

		// The route filter here is a route id, not a route control id.
		long routeId = -1, customerId = -1;
		java.sql.Date drivingDate = null;
		long processingPlantID = -1;
		long processingBusinessUnitID = -1;
		long internalPlantID = -1;
		long internalBusinessUnitID = -1;
		boolean isProcessingPlantDepartment = true;
		long plantDepartmentID = -1;
		Boolean showFromCurrentPlant = null;
		if (conditions != null) {
			SelectionCriteria.ConditionObject co = null;
			co = conditions.getConditionForField("BDN_ROUTE_ID");
			if (co != null) {
				routeId = (long) co.value;
			}
			co = conditions.getConditionForField("BDN_CUSTOMER_ID");
			if (co != null) {
				customerId = (long) co.value;
			}
			co = conditions.getConditionForField("BDN_DATE");
			if (co != null) {
				drivingDate = (java.sql.Date) co.value;
			}
			co = conditions.getConditionForField("BDN_PROCESSING_BUSINESSUNIT_ID");
			if (co != null) {
				processingBusinessUnitID = (long) co.value;
			}
			co = conditions.getConditionForField("BDN_PROCESSING_PLANT_ID");
			if (co != null) {
				processingPlantID = (long) co.value;
			}
			if (hasInternalCalc) {
				co = conditions.getConditionForField("BDN_INTERNAL_PLANT_ID");
				if (co != null) {
					internalPlantID = (long) co.value;
				}
				co = conditions.getConditionForField("BDN_INTERNAL_BUSINESSUNIT_ID");
				if (co != null) {
					internalBusinessUnitID = (long) co.value;
				}
			}
			co = conditions.getConditionForField("BDN_PLANT_DEPARTMENT_SELECTION_PROCESSING");
			if (co != null) {
				isProcessingPlantDepartment = (Boolean) co.value;
			}
			co = conditions.getConditionForField("BDN_PLANT_DEPARTMENT_ID");
			if (co != null) {
				plantDepartmentID = (long) co.value;
			}
			co = conditions.getConditionForField("BDN_SHOW_CURRENT_PLANT");
			if (co != null) {
				showFromCurrentPlant = (Boolean) co.value;
			}
		}

		String sqlTotalNumberOfPieces;
		String sqlTotalNotDelivered;
		String sqlNotDeliveredCOG;

		// The fragments carry their own aliases. Without the OUTSCANNODELIVERY module, the
		// not-delivered count is a fixed 0.
		sqlTotalNumberOfPieces = ", count(case when d.outscannodelivery in (0, 2) then 1 end) TotalNumberOfPieces \n";
		sqlTotalNotDelivered = ", 0 TotalNotDelivered \n";
		sqlNotDeliveredCOG = ", 0 TotalNotDeliveredCOG \n";
		if (hasOutscanNoDelivery) {
			// columns used to calculate not delivered UIs when the OUTSCANNODELIVERY module is present
			sqlTotalNotDelivered = ", count(case when d.outscannodelivery not in (0, 2) then 1 end) TotalNotDelivered \n";
		}
		// For the matching database code, not delivered counts items that are not customer owned,
		// and the COG total counts customer-owned items with outscan value 8.
		if (isCustomerEUT) {
			sqlTotalNotDelivered = ", count(case when d.outscannodelivery not in (0, 2) and 'N' = (select ui.customerowned from uniqueitem ui where ui.uniqueitem_id = d.uniqueitem_link_id) then 1 end) TotalNotDelivered \n";
			sqlNotDeliveredCOG = ", count(case when d.outscannodelivery = 8 and 'Y' = (select ui.customerowned from uniqueitem ui where ui.uniqueitem_id = d.uniqueitem_link_id) then 1 end) TotalNotDeliveredCOG \n";
		}

		// Uses the same selection mapping as the older method: 0 with a plant department, else 6,
		// 7 or 4 by the two flags, and -1 for no filter.
		int plantDepartmentSelection = 0;
		String sqlDepartments = "";
		if (plantDepartmentID > 0) {
			plantDepartmentSelection = 0;
		} else if (showFromCurrentPlant != null) {
			if (showFromCurrentPlant) {
				plantDepartmentSelection = 6;
			} else if (isProcessingPlantDepartment) {
				plantDepartmentSelection = 7;
			} else {
				plantDepartmentSelection = 4;
			}
		} else {
			plantDepartmentSelection = -1;
		}
		if (plantDepartmentSelection != -1) {
			sqlDepartments = PDUniqueItem.getSqlForPlantDepartmentFilter("d.plantdepartment_id", hasInternalCalc, plantDepartmentID, plantDepartmentID,
					plantDepartmentSelection);
		} else {
			sqlDepartments = " ";
		}

		String sqlBusinessUnits = " and d.businessunit_id = ? ";
		if (hasInternalCalc) {
			sqlBusinessUnits += " and d.internalprocessingbu_id = ? ";
		}

		String sqlStatement;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			DescriptionObjectPDHelper pdDescriptionObject = Main.getBean(obvatia.dal.DescriptionObjectPDHelper.class);
			pdDescriptionObject.initialize("TRANSPORTARTICLE_DESC");
			// The inner date takes the route control's driving date first, and the planned
			// delivery date only when there is none.
			sqlStatement = "select c.customer_id,\r\n"
					+ "       c.customernumber,\r\n"
					+ "       c.name,\r\n"
					+ "       dep.department_id,\r\n"
					+ "       dep.departmentnumber,\r\n"
					+ "       dep.description,\r\n"
					+ "       dp.distributionpoint_id,\r\n"
					+ "       dp.distributionpointnumber,\r\n"
					+ "       dp.description,\r\n"
					+ "       delp.deliverypoint_id,\r\n"
					+ "       delp.code,\r\n"
					+ "       delp.description,\r\n"
					+ "       adr.address_id,\r\n"
					+ "       adr.street,\r\n"
					+ "       adr.zipcode,\r\n"
					+ "       adr.city,\r\n"
					+ "       ta.transportarticle_id,\r\n"
					+ "       ta.code,\r\n"
					+ "       " + getCFsDescriptionSubSelect("ta.transportarticle_id", "transportarticle") + " tadesc, \r\n"
					+ "       ds.planneddeliverydate,\r\n"
					+ "       ds.TotalNumberOfPieces,\r\n"
					+ "       ds.TotalNotDelivered,\r\n"
					+ "       ds.TotalNotDeliveredCOG\r\n"

					+ " from (select d.distributionpoint_link_id,\r\n"
					+ "                    d.customer_link_id,\r\n"
					+ "                    d.deliverypoint_link_id,\r\n"
					+ "                    nvl(rc2.drivingdate, d.planneddeliverydate) planneddeliverydate\r\n"
					+ sqlTotalNumberOfPieces
					+ sqlTotalNotDelivered
					+ sqlNotDeliveredCOG
					+ "                  from deliveryscan d left outer join routecontrol rc2 on rc2.routecontrol_id = d.routecontrol_id\r\n"
					+ "                 where nvl(d.packingnote_id, 0) = 0\r\n"
					+ sqlBusinessUnits
					+ sqlDepartments
					+ "\n\t\t\t\t\t\tgroup by d.distributionpoint_link_id,\r\n"
					+ "                          d.customer_link_id,\r\n"
					+ "                          d.deliverypoint_link_id,\r\n"
					+ "                          nvl(rc2.drivingdate, d.planneddeliverydate)) ds \r\n"
					+ "  join distributionpoint dp \r\n"
					+ "           left outer join standarddelivery std \r\n"
					+ "                                   join transportarticle ta \r\n"
					+ "                                     on std.transportarticle_id = ta.transportarticle_id\r\n"
					+ "                                        and std.sequencenumber = (select min(std1.sequencenumber) \r\n"
					+ "                                                                  from standarddelivery std1 \r\n"
					+ "                                                                  where std1.distributionpoint_id = std.distributionpoint_id)\r\n"
					+ "             on dp.distributionpoint_id = std.distributionpoint_id \r\n"
					+ "    on dp.distributionpoint_id = ds.distributionpoint_link_id\r\n"
					+ "  join department dep\r\n"
					+ "    on dep.department_id = dp.department_id\r\n"
					+ "  join deliverypoint delp join address adr on adr.address_id = delp.deliveryaddress_id \r\n"
					+ "    on delp.deliverypoint_id = ds.deliverypoint_link_id\r\n"
					+ "  join customer c\r\n"
					+ "    on c.customer_id = ds.customer_link_id\r\n"
					+ (customerId > 0 ? " where ds.customer_link_id = ?" : "")
					+ " order by c.customer_id, dep.department_id, dp.distributionpoint_id, delp.deliverypoint_id";
			stmt = con.prepareStatement(sqlStatement);

			// The language id is bound first, then the business units, the plant-department filter
			// and the customer. The transport article description subselect comes before the WHERE
			// clause in the text.
			int idx = 1;
			long languageID = getSession().getCurrentLanguage().getID();
			java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

			stmt.setLong(idx++, languageID);
			stmt.setLong(idx++, processingBusinessUnitID);
			if (hasInternalCalc) {
				stmt.setLong(idx++, internalBusinessUnitID);
			}
			if (plantDepartmentSelection != -1) {
				idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc, plantDepartmentID, plantDepartmentID,
						processingPlantID, internalPlantID, getSession().getCurrentBusinessUnit().getPlant().getID());
			}
			if (customerId > 0) {
				stmt.setLong(idx++, customerId);
			}

			rs = stmt.executeQuery();
			DTODeliveryScan dtoDS;
			// prevDtoDs accumulates the current delivery point group; it starts empty, so the
			// first row opens a new group.
			DTODeliveryScan prevDtoDs = new DTODeliveryScan();
			while (rs.next()) {
				dtoDS = new DTODeliveryScan();

				idx = 1;
				dtoDS.setCustomer(new CustomerLink(rs.getLong(idx++)));
				dtoDS.getCustomer().setCustomerNumber(rs.getLong(idx++));
				dtoDS.getCustomer().setName(rs.getString(idx++));
				dtoDS.setDepartment(new DepartmentLink(rs.getLong(idx++)));
				dtoDS.getDepartment().setDepartmentNumber(rs.getLong(idx++));
				dtoDS.getDepartment().setDescription(rs.getString(idx++));
				dtoDS.setDistributionPoint(new DistributionPointLink(rs.getLong(idx++)));
				dtoDS.getDistributionPoint().setDistributionPointNumber(rs.getLong(idx++));
				dtoDS.getDistributionPoint().setDescription(rs.getString(idx++));
				dtoDS.setDeliveryPoint(new DeliveryPointLink(rs.getLong(idx++)));
				dtoDS.getDeliveryPoint().setCode(rs.getString(idx++));
				dtoDS.getDeliveryPoint().setDescription(rs.getString(idx++));
				dtoDS.setDeliveryAddress(new Address(rs.getLong(idx++)));
				dtoDS.getDeliveryAddress().setStreet(rs.getString(idx++));
				dtoDS.getDeliveryAddress().setZipCode(rs.getString(idx++));
				dtoDS.getDeliveryAddress().setCity(rs.getString(idx++));
				dtoDS.getDistributionPoint().setDepartmentLink(dtoDS.getDepartment());
				dtoDS.getDistributionPoint().setDeliveryPoint(dtoDS.getDeliveryPointFromDeliveryPointLink());
				dtoDS.getDepartment().setCustomerLink(dtoDS.getCustomer());

				long transportArticleId = rs.getLong(idx++);
				if (!rs.wasNull()) {
					dtoDS.setTransportArticle(new TransportArticle(transportArticleId));
					dtoDS.getTransportArticle().setCode(rs.getString(idx++));
					dtoDS.getTransportArticle().setDescription(rs.getString(idx++));
				} else {
					idx += 2;
				}
				dtoDS.setPlannedDelDate(rs.getDate(idx++));
				dtoDS.setQtyTotal(rs.getInt(idx++));
				dtoDS.setQtyNotDelivered(rs.getInt(idx++));
				dtoDS.setQtyNotDeliveredCOG(rs.getInt(idx++));

				// Rows are ordered by customer, department, distribution point and delivery point,
				// so a change in any of the four ends the group.
				if (prevDtoDs.getCustomer().getID() != dtoDS.getCustomer().getID()
						|| prevDtoDs.getDepartment().getID() != dtoDS.getDepartment().getID()
						|| prevDtoDs.getDistributionPoint().getID() != dtoDS.getDistributionPoint().getID()
						|| prevDtoDs.getDeliveryPoint().getID() != dtoDS.getDeliveryPoint().getID()) {
					// A finished group is kept when it has a customer and either no driving date
					// was chosen, no route was chosen and its next delivery date equals the
					// driving date, or its route is the chosen one and the date matches.
					if (prevDtoDs.getCustomer().getID() > 0
							&& (drivingDate == null
									|| (routeId <= 0 && ABSUtil.compareSQLDates(drivingDate, prevDtoDs.getNextDelDate()) == 0)
									|| (prevDtoDs.getRoute() != null && routeId == prevDtoDs.getRoute().getID()
											&& ABSUtil.compareSQLDates(drivingDate, prevDtoDs.getNextDelDate()) == 0))) {
						ret.add(prevDtoDs);
					}

					// The new group starts as a copy of the row with all three quantities reset,
					// because they are added again below.
					prevDtoDs = (DTODeliveryScan) dtoDS.makeCopy();
					prevDtoDs.setQtyNotDelivered(0);
					prevDtoDs.setQtyNotDeliveredCOG(0);
					prevDtoDs.setQtyTotal(0);

					// With a driving date, the group's stop on that date sets next delivery date,
					// route control, route and dispatch cards. Without a stop none of them is set,
					// and the group fails the date check.
					if (drivingDate != null) {
						Stop stop = deliverySchemesProcedures.getStopForCustomerDeliveryPointDate(drivingDate, prevDtoDs.getCustomer().getID(),
								prevDtoDs.getDeliveryPoint().getID(), processingBusinessUnitID);
						if (stop != null) {
							prevDtoDs.setNextDelDate(drivingDate);
							prevDtoDs.setStop(stop);
							prevDtoDs.setRouteControl(stop.getRouteControl());
							prevDtoDs.setRoute(stop.getRouteControl().getRoute());
							prevDtoDs.setNumberDispatchCards(stop.getRouteStop().getSoilTickets());
						}
					} else {
						// Without a driving date, the route determination is run from today for
						// the group's customer, delivery point, department and distribution point.
						UniqueItemRoute uir = pdUniqueItemRoute.determineDeliveryDateRouteClean(processingPlantID, dtoDS.getCustomer().getID(),
								dtoDS.getDeliveryPoint().getID(), dtoDS.getDepartment().getID(), 2, currentDate, -1L,
								dtoDS.getDistributionPoint().getID(), null, false);
						if (uir.getPlannedOutDate() != null) {
							prevDtoDs.setNextDelDate(uir.getPlannedOutDate());
						}
						if (uir.getPlannedOutRouteControl() != null) {
							prevDtoDs.setRouteControl(uir.getPlannedOutRouteControl());
						}
						if (uir.getPlannedOutRoute() != null) {
							prevDtoDs.setRoute(uir.getPlannedOutRoute());
							genericLoadInfo(prevDtoDs.getRoute());
						}
						if (uir.getLastOutStop() != null) {
							prevDtoDs.setStop(uir.getLastOutStop());
							genericLoadInfo(prevDtoDs.getStop());
						}

						// When no planned out date came back, the contract's next delivery date is
						// tried; an error there is only logged.
						if (prevDtoDs.getNextDelDate() == null) {
							try {
								Date nextDelDate = contractService.getNextDeliveryDate(null, prevDtoDs.getCustomer().getID(), prevDtoDs.getDepartment().getID(),
										2, true);
								prevDtoDs.setNextDelDate(nextDelDate);
							} catch (ServerArchipelException ex) {
								ExceptionHandlerServer.handleWithLogOnly(ex, "Error calculating next delivery day");
							}
						}

						// A route stop on the next delivery date fills in the route and the stop
						// when still missing, and always the dispatch cards. A stop with id -1
						// stands in when the route stop has no stop id.
						if (prevDtoDs.getNextDelDate() != null) {
							RouteStop rst = deliverySchemesProcedures.getRouteStopForCustomer(prevDtoDs.getNextDelDate(), prevDtoDs.getCustomer().getID(),
									prevDtoDs.getDeliveryPoint().getID());
							if (rst != null) {
								if (prevDtoDs.getRoute() == null) {
									prevDtoDs.setRoute(rst.getRoute());
								}
								if (prevDtoDs.getStop() == null) {
									Stop dummyStop;
									if (rst.getStopID() > 0) {
										dummyStop = new Stop(rst.getStopID());
									} else {
										dummyStop = new Stop(-1L);
									}
									dummyStop.setStopNumber(rst.getStopNumber());
									prevDtoDs.setStop(dummyStop);
								}
								prevDtoDs.setNumberDispatchCards(rst.getSoilTickets());
							}
						}
						if (prevDtoDs.getRoute() != null) {
							prevDtoDs.getRouteControl().setRoute(prevDtoDs.getRoute());
						}
					}
				}

				// Example: with next delivery day 10, a row planned for day 12 compares to -1 and
				// counts as future; day 10 counts as due and day 8 as late. Rows without a date
				// are counted separately.
				if (dtoDS.getPlannedDelDate() == null) {
					prevDtoDs.setQtyNoDate(prevDtoDs.getQtyNoDate() + dtoDS.getQtyTotal());
				} else {
					switch (ABSUtil.compareSQLDates(prevDtoDs.getNextDelDate(), dtoDS.getPlannedDelDate())) {
						case -1:
							prevDtoDs.setQtyFuture(prevDtoDs.getQtyFuture() + dtoDS.getQtyTotal());
							break;
						case 0:
							prevDtoDs.setQtyDelDate(prevDtoDs.getQtyDelDate() + dtoDS.getQtyTotal());
							break;
						case 1:
							prevDtoDs.setQtyLate(prevDtoDs.getQtyLate() + dtoDS.getQtyTotal());
							break;
					}
				}
				// Every row adds its totals to the group, whatever its date.
				prevDtoDs.setQtyNotDelivered(prevDtoDs.getQtyNotDelivered() + dtoDS.getQtyNotDelivered());
				prevDtoDs.setQtyNotDeliveredCOG(prevDtoDs.getQtyNotDeliveredCOG() + dtoDS.getQtyNotDeliveredCOG());
				prevDtoDs.setQtyTotal(prevDtoDs.getQtyTotal() + dtoDS.getQtyTotal());
			}
			// After the loop, the last group is checked and added by the same rule.
			if (prevDtoDs.getCustomer().getID() > 0
					&& (drivingDate == null
							|| (routeId <= 0 && ABSUtil.compareSQLDates(drivingDate, prevDtoDs.getNextDelDate()) == 0)
							|| (prevDtoDs.getRoute() != null && routeId == prevDtoDs.getRoute().getID()
									&& ABSUtil.compareSQLDates(drivingDate, prevDtoDs.getNextDelDate()) == 0))) {
				ret.add(prevDtoDs);
			}
		} catch (SQLException e) {
			// Only SQL errors are caught; the result becomes null.
			ret = null;
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ret;
	}


	/* Counts the not yet packed delivery scans, grouped per product (and per date or unique item depending on the tab) */
	@Override
	public synchronized ArrayList<DTODeliveryScan> getAllNotProcessedProducts(int tabNumber,
			SelectionCriteria conditions) throws ServerArchipelException
	{
		// Null conditions give null. Customer, distribution point, delivery point, both include
		// flags and the date are read without a presence check.
		if (conditions == null)
		{
			return null;
		}

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// grouped delivery quantities to return
		ArrayList<DTODeliveryScan> ret = new ArrayList<DTODeliveryScan>();

		try
		{
			String sqlStatement = "";
			long processingPlantID = -1;
			long processingBusinessUnitID = -1;
			long internalPlantID = -1;
			long internalBusinessUnitID = -1;

			boolean isProcessingPlantDepartment = true;
			long plantDepartmentID = -1;
			Boolean showFromCurrentPlant = null;

			boolean hasInternalCalc = false;
			try
			{
				hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");
			} catch (Exception e)
			{
				ExceptionHandlerServer.handleWithLogOnly(e, "Error reading license module INTERNALCALC");
			}

			SelectionCriteria.ConditionObject co = null;
			long customerId = (Long) conditions.getConditionForField("BDN_CUSTOMER_ID").value;
			long distributionPointId = (Long) conditions.getConditionForField("BDN_DISTRIBUTIONPOINT_ID").value;
			long deliveryPointId = (Long) conditions.getConditionForField("BDN_DELIVERYPOINT_ID").value;
			boolean includeNoDate = (Boolean) conditions.getConditionForField("BDN_INCLUDE_NODATE").value;
			boolean includeFuture = (Boolean) conditions.getConditionForField("BDN_INCLUDE_FUTURE").value;
			Date nextDelDate = (Date) conditions.getConditionForField("BDN_DATE").value;
			co = conditions.getConditionForField("BDN_PROCESSING_BUSINESSUNIT_ID");
			if (co != null)
			{
				processingBusinessUnitID = (Long) co.value;
			}

			co = conditions.getConditionForField("BDN_PROCESSING_PLANT_ID");
			if (co != null)
			{
				processingPlantID = (Long) co.value;
			}

			if (hasInternalCalc)
			{
				co = conditions.getConditionForField("BDN_INTERNAL_PLANT_ID");
				if (co != null)
				{
					internalPlantID = (Long) co.value;
				}
				co = conditions.getConditionForField("BDN_INTERNAL_BUSINESSUNIT_ID");
				if (co != null)
				{
					internalBusinessUnitID = (Long) co.value;
				}
			}

			co = conditions.getConditionForField("BDN_PLANT_DEPARTMENT_SELECTION_PROCESSING");
			if (co != null)
			{
				isProcessingPlantDepartment = (Boolean) co.value;
			}

			co = conditions.getConditionForField("BDN_PLANT_DEPARTMENT_ID");
			if (co != null)
			{
				plantDepartmentID = (Long) co.value;
			}

			co = conditions.getConditionForField("BDN_SHOW_CURRENT_PLANT");
			if (co != null)
			{
				showFromCurrentPlant = (Boolean) co.value;
			}

			int plantDepartmentSelection = 0;
			String sqlDepartments = "";
			if (plantDepartmentID > 0)
			{
				plantDepartmentSelection = 0;
			} else
			{
				if (showFromCurrentPlant != null)
				{
					if (showFromCurrentPlant)
					{
						plantDepartmentSelection = 6;
					} else
					{
						if (isProcessingPlantDepartment)
						{
							plantDepartmentSelection = 7;
						} else
						{
							plantDepartmentSelection = 4;
						}
					}
				} else
				{
					plantDepartmentSelection = -1;
				}
			}

			if (plantDepartmentSelection != -1)
			{
				sqlDepartments = PDUniqueItem.getSqlForPlantDepartmentFilter("ds.plantdepartment_id", hasInternalCalc,
						plantDepartmentID, plantDepartmentID, plantDepartmentSelection);
			}
			String sqlBusinessUnits = " and ds.businessunit_id = ? ";
			if (hasInternalCalc)
			{
				sqlBusinessUnits += " and ds.internalprocessingbu_id = ? ";
			}

			// Example: with both flags the condition becomes date <= d or date > d or date is
			// null, so every row counts; without them, only rows up to d count.
			String delQtyCond = "where (x.planneddeliverydate <= ? "
								+ (includeFuture ? " or x.planneddeliverydate > ?" : "")
								+ (includeNoDate ? " or x.planneddeliverydate is null" : "") + ")  \r\n";

			sqlStatement = "select ";

			if (tabNumber == 3)
			{
				sqlStatement += " x.uniqueitem_id,\r\n x.primaryid,\r\n x.secondaryid,\r\n x.scode,\r\n x.fmcode,\r\n";
			}

			if (tabNumber != 1)
			{
				sqlStatement += " x.planneddeliverydate, \r\n";
			}

			sqlStatement +=
					" x.product_link_id,\r\n x.code,\r\n x.proddesc,\r\n count(1) qtyDel   from (select ds.product_link_id,\r\n p.code,\r\n"
							+ 
							
							PersistenceDelegate.getCFsDescriptionSubSelect("p.product_id", "product") + " proddesc, \r\n";
			
			if (tabNumber == 3)
			{
				sqlStatement += " ui.uniqueitem_id,\r\n ui.primaryid,\r\n sui.secondaryid,\r\n sd.code scode,\r\n fm.code fmcode,\r\n";
			}
			
			// The date is the route control's driving date, or else the scan's planned delivery
			// date.
			sqlStatement +=
					" nvl(rc.drivingdate, ds.planneddeliverydate) planneddeliverydate\r\n " + "        from deliveryscan ds\r\n "
							+ "         left outer join routecontrol rc on rc.routecontrol_id = ds.routecontrol_id\r\n          join product p on p.product_id = ds.product_link_id\r\n";

			if (tabNumber == 3)
			{
				sqlStatement += "          join uniqueitem ui on ui.uniqueitem_id = ds.uniqueitem_link_id\r\n"
						+ "          left outer join secondaryuniqueitem sui on sui.uniqueitem_id = ds.uniqueitem_link_id\r\n"
						+ "          join sizedefinition sd on sd.sizedefinition_id = ds.sizedefinition_link_id\r\n"
						+ "          join finishingmethod fm on fm.finishingmethod_id = ds.finishingmethod_id\r\n";
			}

			sqlStatement +=
					"         where ds.customer_link_id = ?\r\n" + "           and ds.distributionpoint_link_id = ?\r\n"
							+ "           and ds.deliverypoint_link_id = ?\r\n" + "           and ds.outscannodelivery in (0, 2)\r\n"
							+ "           and nvl(ds.packingnote_id, 0) = 0\r\n" + sqlBusinessUnits + sqlDepartments + ") x\r\n"
							+ delQtyCond + " group by ";

			if (tabNumber == 3)
			{
				sqlStatement += " x.uniqueitem_id,\r\n x.primaryid,\r\n x.secondaryid,\r\n x.scode,\r\n x.fmcode,\r\n";
			}
			if (tabNumber != 1)
			{
				sqlStatement += " x.planneddeliverydate, \r\n";
			}

			sqlStatement += " x.product_link_id, \r\n x.code, \r\n  x.proddesc\r\n";

			stmt = con.prepareStatement(sqlStatement);
			// Bind order: language, customer, distribution point, delivery point, business units,
			// plant-department filter, then the date once, or twice with includeFuture.
			int idx = 1;

			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(idx++, languageID);

			stmt.setLong(idx++, customerId);
			stmt.setLong(idx++, distributionPointId);
			stmt.setLong(idx++, deliveryPointId);
			stmt.setLong(idx++, processingBusinessUnitID);

			if (hasInternalCalc)
			{
				stmt.setLong(idx++, internalBusinessUnitID);
			}

			if (plantDepartmentSelection != -1)
			{
				idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc,
						plantDepartmentID, plantDepartmentID, processingPlantID, internalPlantID,
						getSession().getCurrentBusinessUnit().getPlant().getID());
			}

			stmt.setDate(idx++, nextDelDate);
			if (includeFuture)
			{
				stmt.setDate(idx++, nextDelDate);
			}

			rs = stmt.executeQuery();

			DTODeliveryScan dtoDs;

			while (rs.next())
			{

				long uiId = -1;
				idx = 1;

				dtoDs = new DTODeliveryScan();

				if (tabNumber == 3)
				{
					uiId = rs.getLong(idx++);
				}
				// The item holder has id -1 on tabs 1 and 2, where it only carries the product.
				UniqueItemNonPool ui = new UniqueItemNonPool(uiId);

				if (tabNumber == 3)
				{
					ui.setPrimaryID(rs.getString(idx++));
					ui.setSecondaryID(rs.getString(idx++));

					ui.setSizeDefinition(new SizeDefinition(-1));
					ui.getSizeDefinition().setCode(rs.getString(idx++));

					ui.setFinishingMethod(new FinishingMethod(-1));
					ui.getFinishingMethod().setCode(rs.getString(idx++));
				}

				if (tabNumber != 1)
				{
					dtoDs.setPlannedDelDate(rs.getDate(idx++));
				}

				ui.setProduct(new Product(rs.getLong(idx++)));

				ui.getProduct().setCode(rs.getString(idx++));
				ui.getProduct().setDescription(rs.getString(idx++));
				dtoDs.setUniqueItem(ui);
				// qtyDel is the row count of the group.
				dtoDs.setQtyToDeliver(rs.getInt(idx++));

				ret.add(dtoDs);
			}

		} catch (SQLException e)
		{
			ret = null;
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}
		return ret;
	}

	/**
	 * Returns one DeliveryScan per unprocessed scan of a customer for a garment delivery note,
	 * with customer, department, distribution point, delivery point, product, size, finishing
	 * method and item details. With forProcessing the rows are locked; otherwise only outscan
	 * values 0 and 2 are listed.
	 */
	@Override
	public ArrayList getDeliveryScansForGarmentDN(long processingBusinessUnitID, long customerID, long departmentID,
			long distributionPointID, long processingPlantDepartmentID, Date referenceDate, long internalBusinessUnitId,
			long internalPlantDepartmentId, int plantDepartmentSelection, int deliveryDateSelectionMode,
			ArrayList<Long> deliveryPoints, boolean forProcessing) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryScan> ret = new ArrayList<DeliveryScan>();
		try
		{
			boolean hasInternalCalc = AppServer.getInstance().hasModule("INTERNALCALC");

			String sqlStatement = "";

			long processingPlantID = pdBusinessUnit.getPlantIdForBusinessUnitId(processingBusinessUnitID);
			long internalPlantId = hasInternalCalc ? pdBusinessUnit.getPlantIdForBusinessUnitId(internalBusinessUnitId) : -1;

			String sqlBusinessUnits = " and d.businessunit_id = ? ";
			if (hasInternalCalc)
			{
				sqlBusinessUnits += " and d.internalprocessingbu_id = ? ";
			}

			String sqlDepartments = PDUniqueItem.getSqlForPlantDepartmentFilter("d.plantdepartment_id", hasInternalCalc,
					internalPlantDepartmentId, processingPlantDepartmentID, plantDepartmentSelection);

			// Mode 1 treats a missing date as 1900 so it passes, mode 3 drops undated scans, and
			// mode 4 only requires a date. Modes 1 and 3 bind the reference date; any other mode
			// adds no date condition.
			String sqlDateSelection = "";
			switch (deliveryDateSelectionMode)
			{
				case 1:
					sqlDateSelection = " nvl(ds.planneddeliverydate, to_date('01-01-1900', 'dd-mm-yyyy')) <= ? ";
					break;
				case 3:
					sqlDateSelection = " ds.planneddeliverydate <= ? ";
					break;
				case 4:
					sqlDateSelection = " ds.planneddeliverydate is not null ";
					break;
				default:
					break;
			}

			sqlStatement = "select c.customer_id,\r\n       c.customernumber,\r\n       c.name,\r\n"
					+ "       dep.department_id,\r\n       dep.departmentnumber,\r\n       dep.description,\r\n"
					+ "       dp.distributionpoint_id,\r\n       dp.distributionpointnumber,\r\n       dp.description,\r\n"
					+ "       dp.remarkondeliverynote,\r\n       dp.remarkonpackingnote,\r\n"
					+ "       delp.deliverypoint_id,\r\n       delp.code,\r\n       delp.description,\r\n"
					+ "       ds.planneddeliverydate,\r\n"
					+ "       p.product_id,\r\n"
							+ "       p.code,\r\n" +
									PersistenceDelegate.getCFsDescriptionSubSelect("p.product_id", "product") + " proddesc, \r\n"
					+ "       sd.sizedefinition_id,\r\n       sd.code,\r\n"
					+ "       fm.finishingmethod_id,\r\n       fm.code,\r\n"
					+ "       ui.uniqueitem_id,\r\n       ui.primaryid,\r\n       sui.secondaryid,\r\n"
					+ "       p.packingsequence,\r\n"
					+ "       ui.customerowned,\r\n       ds.outscannodelivery,\r\n       ds.chargewashing,\r\n"
					+ "       ds.fromstock,\r\n       ds.scantimestamp,\r\n"
					+ "       ds.businessunit_id,\r\n       ds.packingnote_id\r\n"
					+ "    from (select d.distributionpoint_link_id,\r\n"
					+ "                       d.customer_link_id,\r\n"
					+ "                       d.deliverypoint_link_id,\r\n"
					+ "                       d.packingnote_id,\r\n"
					+ "                       d.product_link_id,\r\n"
					+ "                       d.uniqueitem_link_id,\r\n"
					+ "                       d.sizedefinition_link_id,\r\n"
					+ "                       d.finishingmethod_id,\r\n"
					+ "                       d.outscannodelivery,\r\n"
					+ "                       d.chargewashing, \r\n"
					+ "                       d.fromstock,\r\n"
					+ "                       d.scantimestamp,\r\n"
					+ "                       d.businessunit_id,\r\n"
					+ "                       nvl(rc2.drivingdate, d.planneddeliverydate) planneddeliverydate\r\n"
					+ "                  from deliveryscan d left outer join routecontrol rc2 on rc2.routecontrol_id = d.routecontrol_id\r\n"
					+ "                  where nvl(d.packingnote_id, 0) = 0\r\n"
					+ sqlBusinessUnits
					+ sqlDepartments
					+ ") ds \r\n"
					+ "  join distributionpoint dp on dp.distributionpoint_id = ds.distributionpoint_link_id\r\n"
					+ "  join department dep on dep.department_id = dp.department_id\r\n"
					+ "  join deliverypoint delp on delp.deliverypoint_id = ds.deliverypoint_link_id\r\n"
					+ "  join customer c on c.customer_id = ds.customer_link_id\r\n"
					+ "  join product p on p.product_id = ds.product_link_id\r\n"
					+ "  join uniqueitem ui on ui.uniqueitem_id = ds.uniqueitem_link_id\r\n"
					+ "  left outer join secondaryuniqueitem sui on sui.uniqueitem_id = ds.uniqueitem_link_id\r\n"
					+ "  join sizedefinition sd on sd.sizedefinition_id = ds.sizedefinition_link_id\r\n"
					+ "  join finishingmethod fm on fm.finishingmethod_id = ds.finishingmethod_id \r\n"
					+ "  where c.customer_id = ?\r\n"
					+ ("".equals(sqlDateSelection) ? "" : "      and " + sqlDateSelection + "\n");

			if (distributionPointID > 0)
			{
				sqlStatement += "      and ds.distributionpoint_link_id = ? \n";
			}

			if (departmentID > 0)
			{
				sqlStatement += "      and dep.department_id = ? \n";
			}

			if (deliveryPoints != null && deliveryPoints.size() > 0)
			{
				sqlStatement += "      and ds.deliverypoint_link_id in (" + PersistenceDelegate.getParams(deliveryPoints.size())
						+ ") \n";
			}

			// With forProcessing the rows are locked with NOWAIT; otherwise the outscan filter is
			// added instead.
			sqlStatement +=
					(forProcessing ? " for update of ds.packingnote_id nowait \n" : " and ds.outscannodelivery in (0, 2) \n")
							+ "  order by c.customer_id, dep.department_id, dp.distributionpoint_id, delp.deliverypoint_id";
			stmt = con.prepareStatement(sqlStatement);

			// Bind order: language, business units, plant-department filter, customer, reference
			// date, distribution point, department, then the delivery point list.
			int idx = 1;

			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(idx++, languageID);

			stmt.setLong(idx++, processingBusinessUnitID);
			if (hasInternalCalc)
			{
				stmt.setLong(idx++, internalBusinessUnitId);
			}

			if (plantDepartmentSelection != -1)
			{
				idx = PDUniqueItem.bindVariablesForPlantDepartmentFilter(stmt, idx, plantDepartmentSelection, hasInternalCalc,
						internalPlantDepartmentId, processingPlantDepartmentID, processingPlantID, internalPlantId,
						getSession().getCurrentBusinessUnit().getPlant().getID());
			}
			stmt.setLong(idx++, customerID);

			if (deliveryDateSelectionMode == 1 || deliveryDateSelectionMode == 3)
			{
				stmt.setDate(idx++, referenceDate);
			}
			if (distributionPointID > 0)
			{
				stmt.setLong(idx++, distributionPointID);
			}
			if (departmentID > 0)
			{
				stmt.setLong(idx++, departmentID);
			}
			if (deliveryPoints != null && deliveryPoints.size() > 0)
			{
				for (Long delPointId : deliveryPoints)
				{
					stmt.setLong(idx++, delPointId.longValue());
				}
			}
			DeliveryScan ds = null;
			CustomerLink cl = null;
			DistributionPointLink dpl = null;
			DepartmentLink dl = null;
			DeliveryPointLink delp = null;
			rs = stmt.executeQuery();
			while (rs.next())
			{
				idx = 1;
				ds = new DeliveryScan();

				cl = new CustomerLink(rs.getLong(idx++));
				cl.setCustomerNumber(rs.getLong(idx++));
				cl.setName(rs.getString(idx++));
				ds.setCustomerLink(cl);

				dl = new DepartmentLink(rs.getLong(idx++));
				dl.setDepartmentNumber(rs.getLong(idx++));
				dl.setDescription(rs.getString(idx++));
				dl.setCustomerLink(cl);
				ds.setDepartmentLink(dl);

				dpl = new DistributionPointLink(rs.getLong(idx++));
				dpl.setDistributionPointNumber(rs.getLong(idx++));
				// With forProcessing, the distribution point description is skipped and the
				// remarks on delivery note and packing note fill the description and legacy
				// number. Otherwise the description is taken and both remark columns are skipped,
				// so idx is 12 in both cases.
				if (forProcessing)
				{
					idx++;
					dpl.setDescription(rs.getString(idx++));
					dpl.setLegacyDistributionPointNumber(rs.getString(idx++));
				} else
				{
					dpl.setDescription(rs.getString(idx));
					idx += 3;
				}
				dpl.setDepartmentLink(dl);
				ds.setDistributionPointLink(dpl);

				delp = new DeliveryPointLink(rs.getLong(idx++));
				delp.setCode(rs.getString(idx++));
				delp.setDescription(rs.getString(idx++));
				ds.setDeliveryPointLink(delp);

				ds.setPlannedDeliveryDate(rs.getDate(idx++));

				ds.setProductLink(new ProductLink(rs.getLong(idx++)));
				ds.getProductLink().setCode(rs.getString(idx++));
				ds.getProductLink().setDescription(rs.getString(idx++));
				ds.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(idx++)));
				ds.getSizeDefinitionLink().setCode(rs.getString(idx++));

				ds.setFinishingMethod(new FinishingMethod(rs.getLong(idx++)));
				ds.getFinishingMethod().setCode(rs.getString(idx++));
				ds.setUniqueItemLink(new UniqueItemLink(rs.getLong(idx++)));
				ds.getUniqueItemLink().setPrimaryID(rs.getString(idx++));
				// With forProcessing, the secondary id is skipped, the packing sequence goes into
				// the piece total, and the flags, scan timestamp and business unit follow.
				// Otherwise the secondary id is stored as the batch number and the remaining
				// columns are not read.
				if (forProcessing)
				{
					idx++;
					ds.setTotalNumberOfPieces(rs.getInt(idx++));
					ds.getUniqueItemLink().setCustomerOwned("Y".equals(rs.getString(idx++)));
					ds.setOutScanNoDelivery(rs.getInt(idx++));
					ds.setChargeWashing(rs.getString(idx++).equals("Y"));
					ds.setFromStock(rs.getString(idx++).equals("Y"));
					ds.setScanTimeStamp(rs.getTimestamp(idx++));
					ds.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
				} else
				{
					ds.setBatchNumber(rs.getString(idx++));
				}

				ret.add(ds);
			}
		} catch (SQLException | ServerArchipelException e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}
		return ret;
	}


    /**
     * Keeps, per unique item, only the most recent unprocessed scan with outscan 0 or 2 in the
     * business unit, and deletes the older ones by key. Example: scans at t1 < t2 < t3 lose t1 and
     * t2.
     */
    @Override
    public void deleteDuplicateNotProcessedDeliveryScans(long businessUnitId) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        PreparedStatement deleteStmt = null;
        ResultSet rs = null;
        try {
            deleteStmt = con.prepareStatement(REMOVE);
            // selects every unprocessed scan of a unique item except its latest one
            String sqlStatement = "select t.businessunit_id, t.scantimestamp, t.uniqueitem_link_id\r\n"
                    + "  from deliveryscan t,\r\n"
                    + "       (select ds.businessunit_id,\r\n"
                    + "               ds.uniqueitem_link_id,\r\n"
                    + "               max(ds.scantimestamp) max_scantimestamp\r\n"
                    + "          from deliveryscan ds\r\n"
                    + "         where nvl(ds.packingnote_id, 0) = 0\r\n"
                    + "           and ds.businessunit_id = ?\r\n"
                    + "           and ds.outscannodelivery in (0, 2)\r\n"
                    + "         group by ds.businessunit_id, ds.uniqueitem_link_id\r\n"
                    + "        having count(*) > 1) r\r\n"
                    + " where t.businessunit_id = r.businessunit_id\r\n"
                    + "   and t.uniqueitem_link_id = r.uniqueitem_link_id\r\n"
                    + "   and t.scantimestamp < r.max_scantimestamp\r\n"
                    + "   and nvl(t.packingnote_id, 0) = 0\r\n"
                    + "   and t.outscannodelivery in (0, 2)\r\n"
                    + " for update of t.uniqueitem_link_id nowait " + "\n";
            // The candidate rows are locked with NOWAIT before any delete runs.
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, businessUnitId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // business unit
                deleteStmt.setLong(1, rs.getLong(1));
                // scan time stamp
                deleteStmt.setTimestamp(2, rs.getTimestamp(2));
                // unique item link id
                deleteStmt.setLong(3, rs.getLong(3));
                deleteStmt.execute();
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(deleteStmt);
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Returns the route and delivery date of the item's most recent scan on a packing note with PN
     * status code 20, or null.
     */
    @Override
    public DTORouteDeliveryDateInfo getDeliveryScanForUniqueItem(String IDCode) throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long inProgressPNStatus = AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale());
        DTORouteDeliveryDateInfo rc = null;
        try {
            // The route is that of the scan's route control, else that of the note's route
            // control, else the note's own route. The date is the scan's planned date, else the
            // note's delivery date.
            String sqlStatement = "select case\n"
                    + "     when DS.ROUTECONTROL_ID is not null then\n"
                    + "      (select RC.ROUTE_ID\n"
                    + "         from ROUTECONTROL RC\n"
                    + "        where RC.ROUTECONTROL_ID = DS.ROUTECONTROL_ID)\n"
                    + "     when PN.ROUTECONTROL_ID is not null then\n"
                    + "      (select RC.ROUTE_ID\n"
                    + "         from ROUTECONTROL RC\n"
                    + "        where RC.ROUTECONTROL_ID = PN.ROUTECONTROL_ID)\n"
                    + "\t\t\telse PN.ROUTE_ID\n"
                    + "   end case,\n"
                    + "   NVL(DS.PLANNEDDELIVERYDATE, PN.DELIVERYDATE)\n"
                    + "  from DELIVERYSCAN DS, PACKINGNOTE PN, UNIQUEITEM UI\n"
                    + " where DS.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n"
                    + "   and DS.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID\n"
                    + "   and PN.STATUS_ID = ?\n"
                    + "   and UI.PRIMARYID = ?\n"
                    + " order by DS.SCANTIMESTAMP desc";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, inProgressPNStatus);
            stmt.setString(2, IDCode);
            rs = stmt.executeQuery();
            if (rs.next()) {
                rc = new DTORouteDeliveryDateInfo();
                // route
                rc.setID(rs.getLong(1));
                // delivery date
                rc.setDeliveryDate(rs.getDate(2));
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return rc;
    }

    /**
     * Deletes the note's scans without a wearer employment; those with one are unlinked by
     * restoreAllForCancelPackingNote.
     */
    @Override
    public void deleteDeliveryScansForCancelPackingNote(long packingNoteID) throws ServerArchipelException {
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = Transaction.getConnection();
            String sqlStatement = "DELETE from deliveryscan WHERE packingnote_id = ? AND weareremployment_link_id IS NULL ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteID);
            stmt.executeUpdate();
        } catch (final Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Returns the scans recorded as detail scans of the delivery load, matched by item and scan
     * timestamp and limited to the load's delivery point, with department, distribution point and
     * customer number.
     */
    @Override
    public ArrayList<DeliveryScan> getDeliveryScansForUniqueItemDeliveryLoad(long deliveryLoadID)
            throws ServerArchipelException {
        final Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        final ArrayList<DeliveryScan> deliveryScans = new ArrayList<DeliveryScan>();
        try {
            String sqlStatement = "select DS.BUSINESSUNIT_ID,\r\n" + 
                    "       DS.SCANTIMESTAMP,\r\n" + 
                    "       DS.UNIQUEITEM_LINK_ID,\r\n" + 
                    "       DS.CUSTOMER_LINK_ID,\r\n" + 
                    "       DS.WEAREREMPLOYMENT_LINK_ID,\r\n" + 
                    "       DS.DISTRIBUTIONPOINT_LINK_ID,\r\n" + 
                    "       DS.DELIVERYPOINT_LINK_ID,\r\n" + 
                    "       DS.PRODUCT_LINK_ID,\r\n" + 
                    "       DS.SIZEDEFINITION_LINK_ID,\r\n" + 
                    "       DS.FINISHINGMETHOD_ID,\r\n" + 
                    "       DS.ROUTECONTROL_ID,\r\n" + 
                    "       DS.PACKINGNOTE_ID,\r\n" + 
                    "       DS.FROMSTOCK,\r\n" + 
                    "       DS.PREVIOUSSTAY_ID,\r\n" + 
                    "       DS.SYSTEMUSER_ID,\r\n" + 
                    "       DS.TIMESTAMP,\r\n" + 
                    "       DS.REASONCODE_ID,\r\n" + 
                    "       DS.PLANTDEPARTMENT_ID,\r\n" + 
                    "       DS.CHARGEWASHING,\r\n" + 
                    "       DS.LOCKER_ID,\r\n" + 
                    "       DS.BATCHNUMBER,\r\n" + 
                    "       DS.OUTSCANNODELIVERY,\r\n" + 
                    "       DS.INTERNALPROCESSINGBU_ID,\r\n" + 
                    "       DS.PLANNEDDELIVERYDATE,\r\n" + 
                    "       DS.SCANSTATION,\r\n" + 
                    "       D.DEPARTMENT_LINK_ID,\r\n" + 
                    "       DP.DISTRIBUTIONPOINT_ID,\r\n" + 
                    "       C.CUSTOMER_LINK_ID,\r\n" + 
                    "       C.CUSTOMERNUMBER\r\n" + 
                    "  from DELIVERYLOADDETAILSCAN DLDS,\r\n" + 
                    "       DELIVERYLOADDETAIL     DLD,\r\n" + 
                    "       DELIVERYLOAD           DL,\r\n" + 
                    "       DELIVERYSCAN           DS,\r\n" + 
                    "       DEPARTMENT_LINK        D,\r\n" + 
                    "       DISTRIBUTIONPOINT      DP,\r\n" + 
                    "       CUSTOMER_LINK          C\r\n" + 
                    " where DLD.DELIVERYLOADDETAIL_ID = DLDS.DELIVERYLOADDETAIL_ID\r\n" + 
                    "   and DLDS.UNIQUEITEM_ID = DS.UNIQUEITEM_LINK_ID\r\n" + 
                    "   and DS.CUSTOMER_LINK_ID = D.CUSTOMER_LINK_ID\r\n" + 
                    "   and DP.DEPARTMENT_ID = D.DEPARTMENT_LINK_ID\r\n" + 
                    "   and C.CUSTOMER_LINK_ID = D.CUSTOMER_LINK_ID\r\n" + 
                    "   and DL.DELIVERYLOAD_ID = DLD.DELIVERYLOAD_ID\r\n" + 
                    "   and DS.DISTRIBUTIONPOINT_LINK_ID = DP.DISTRIBUTIONPOINT_ID\r\n" + 
                    "   and DS.SCANTIMESTAMP = DLDS.SCANTIMESTAMP\r\n" + 
                    "   and DS.DELIVERYPOINT_LINK_ID = DL.DELIVERYPOINT_ID\r\n" + 
                    "   and DLD.DELIVERYLOAD_ID = ?";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, deliveryLoadID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                index = 1;
                DeliveryScan deliveryscan = new DeliveryScan();
                deliveryscan.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
                deliveryscan.setScanTimeStamp(rs.getTimestamp(index++));
                deliveryscan.setUniqueItemLink(new UniqueItemLink(rs.getLong(index++)));
                deliveryscan.setCustomerLink(new CustomerLink(rs.getLong(index++)));
                long wearerEmplLinkID = rs.getLong(index++);
                deliveryscan.setWearerEmploymentLink(rs.wasNull() ? null : new WearerEmploymentLink(wearerEmplLinkID));
                deliveryscan.setDistributionPointLink(new DistributionPointLink(rs.getLong(index++)));
                long dpLinkID = rs.getLong(index++);
                deliveryscan.setDeliveryPointLink(rs.wasNull() ? null : new DeliveryPointLink(dpLinkID));
                deliveryscan.setProductLink(new ProductLink(rs.getLong(index++)));
                deliveryscan.setSizeDefinitionLink(new SizeDefinitionLink(rs.getLong(index++)));
                deliveryscan.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
                long rcID = rs.getLong(index++);
                deliveryscan.setRouteControl(rs.wasNull() ? null : new RouteControl(rcID));
                long pnID = rs.getLong(index++);
                deliveryscan.setPackingNote(rs.wasNull() ? null : new PackingNote(pnID));
                deliveryscan.setFromStock("Y".equals(rs.getString(index++)));
                long prevStayID = rs.getLong(index++);
                deliveryscan.setPreviousStay(rs.wasNull() ? null : new Stay(prevStayID));
                deliveryscan.setSystemUserID(rs.getLong(index++));
                deliveryscan.setTimestamp(rs.getTimestamp(index++));
                long reasonCodeID = rs.getLong(index++);
                deliveryscan.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
                long plantDeparmentID = rs.getLong(index++);
                deliveryscan.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(plantDeparmentID));
                deliveryscan.setChargeWashing(rs.getString(index++).equals("Y"));
                long lockerID = rs.getLong(index++);
                deliveryscan.setLocker(rs.wasNull() ? null : new Locker(lockerID));
                deliveryscan.setBatchNumber(rs.getString(index++));
                deliveryscan.setOutScanNoDelivery(rs.getInt(index++));
                long internalProcessingBUID = rs.getLong(index++);
                deliveryscan
                        .setInternalProcessingBU(rs.wasNull() ? null : new BusinessUnit(internalProcessingBUID));
                deliveryscan.setPlannedDeliveryDate(rs.getDate(index++));
                deliveryscan.setScanStation(rs.getString(index++));
                // The distribution point link read from column 27 replaces the one from column 6;
                // the join makes both ids equal.
                deliveryscan.setDepartmentLink(new DepartmentLink(rs.getLong(index++)));
                deliveryscan.setDistributionPointLink(new DistributionPointLink(rs.getLong(index++)));
                deliveryscan.getDistributionPointLink().setDepartmentLink(deliveryscan.getDepartmentLink());
                deliveryscan.getDepartmentLink().setCustomerLink(new CustomerLink(rs.getLong(index++)));
                deliveryscan.getDepartmentLink().getCustomerLink().setCustomerNumber(rs.getLong(index++));
                deliveryScans.add(deliveryscan);
            }
        } catch (final Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return deliveryScans;
    }

}
