package obvatia.dal.pwb;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientLink;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.DelPointAlreadyExistsException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.springframework.stereotype.Repository;

// -----------------------------------------------------------------------------------
/**
 * <p>
 * Persistence delegate of the <b>Client</b> class.
 * </p>
 **/
@Repository
public final class PDClient extends PersistenceDelegate<Client> implements IPDClient {

	// --------------------------------------------------------------------
	// PERSISTENCE ACTIONS BEFORE
	// --------------------------------------------------------------------

	@Override
	protected void actionsBeforeStorePO(Client obj) throws ServerArchipelException {

		// Only private persons own a delivery point. Other client types need no work before they
		// are stored.
		if (obj instanceof ClientPrivatePerson) {

			ClientPrivatePerson cpp = (ClientPrivatePerson) obj;

			try {
				// A private person may have no own delivery point. In that case nothing is created
				// and the link row gets a NULL deliverypoint_link_id.
				if (cpp.getDeliveryPoint() != null) {
					if (cpp.getDeliveryPoint().getID() == -1) {

						// Create the delivery point and return the id to set
						// the FK delivery point
						cpp.getDeliveryPoint().setCustomer(cpp.getCustomer());
						// The address is created first so that its new ID is set before the
						// delivery point is inserted and can reference it. An ID of -1 marks a
						// delivery point that has not been saved yet.
						cpp.getDeliveryPoint().getDeliveryAddress().setID(genericCreate(cpp.getDeliveryPoint().getDeliveryAddress()));
						// The generated ID is written back to the object, so createLink and
						// storeLink later bind the saved delivery point ID instead of -1.
						cpp.getDeliveryPoint().setID(genericCreate(cpp.getDeliveryPoint()));
					} else {
						// An existing delivery point is not rewritten here. Only its address is
						// stored, so address edits made on the client screen are saved.
						genericStore(cpp.getDeliveryPoint().getDeliveryAddress());
					}
				}
			} catch (DelPointAlreadyExistsException dpe) {

				// Catch this exception and pass an extended message
				throw new DelPointAlreadyExistsException(getResourceBundle().getString("msgPrivatePerson1") + " " + cpp.getClientNumber() + " "
						+ getResourceBundle().getString("msgPrivatePerson2") + " " + getResourceBundle().getString("msgPrivatePerson3"), dpe.getOriginalMessage());
			}
		}
	}

	// -------------------------------------------------------------------
	// CLIENTLINK
	// -------------------------------------------------------------------

	// -------------------------------------------------------------------------------
	// Helper create link
	// -------------------------------------------------------------------------------
	private void createLink(Client client) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {

			// Create link
			String sqlStatement = "insert into client_link " + "(" + "client_link_id, " + "client_id, " + "customer_link_id, " + "deliverypoint_link_id, " + "clientnumber, "
					+ "name, " + "departmentroom_id, " + "systemuser_id, " + "timestamp" + ") values (" + "?, ?, ?, ?, ?, ?, ?, ?, ?) " + "";

			// The link row reuses the client ID as its own key (parameters 1 and 2 are both
			// client.getID()). That is why storeLink and removeLink can find the row with the
			// client ID.
			stmt = con.prepareStatement(sqlStatement);

			// client_link_id
			stmt.setLong(1, client.getID());
			// client_id
			stmt.setLong(2, client.getID());
			// customer_link_id
			stmt.setLong(3, client.getCustomer().getID());
			// deliverypoint_link_id
			if (client instanceof ClientPrivatePerson) {
				// This check must match the one in storeLink, so that a private person without a
				// delivery point is written the same way on insert and on update.
				if (((ClientPrivatePerson) client).getDeliveryPoint() != null) {
					stmt.setLong(4, ((ClientPrivatePerson) client).getDeliveryPoint().getID());
				} else {
					stmt.setNull(4, Types.NUMERIC);
				}
			} else {
				stmt.setNull(4, Types.NUMERIC);
			}
			// clientnumber
			stmt.setLong(5, client.getClientNumber());
			// name
			stmt.setString(6, client.getName());
			// departmentroom_id
			if (client instanceof ClientResident) {
				// A resident is expected to have a department room. If it is null, this throws,
				// and the handler below catches the exception.
				stmt.setLong(7, ((ClientResident) client).getDepartmentRoom().getID());
			} else {
				stmt.setNull(7, Types.NUMERIC);
			}
			// systemuser_id
			stmt.setLong(8, getSysUserID());
			// timestamp
			stmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));

			// The row count is not checked.
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	// -------------------------------------------------------------------------------
	// Helper store link
	// -------------------------------------------------------------------------------
	private void storeLink(Client client) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

		try {

			// Store link
			String sqlStatement = "update client_link set " + "client_id = ?, " + "customer_link_id = ?, " + "deliverypoint_link_id = ?, " + "clientnumber = ?, "
					+ "name = ?, " + "departmentroom_id = ?, " + "systemuser_id = ?, " + "timestamp = ? " + "where " + "client_link_id = ? " + "";

			// Parameter positions follow the SET list. client_link_id is bound last, at 9, for the
			// WHERE clause, not first as in createLink.
			stmt = con.prepareStatement(sqlStatement);

			// client_id
			stmt.setLong(1, client.getID());
			// customer_link_id
			stmt.setLong(2, client.getCustomer().getID());
			// deliverypoint_link_id
			if (client instanceof ClientPrivatePerson) {
				if (((ClientPrivatePerson) client).getDeliveryPoint() != null) {
					stmt.setLong(3, ((ClientPrivatePerson) client).getDeliveryPoint().getID());
				} else {
					stmt.setNull(3, Types.NUMERIC);
				}
			} else {
				stmt.setNull(3, Types.NUMERIC);
			}
			// clientnumber
			stmt.setLong(4, client.getClientNumber());
			// name
			stmt.setString(5, client.getName());
			// departmentroom_id
			if (client instanceof ClientResident) {
				stmt.setLong(6, ((ClientResident) client).getDepartmentRoom().getID());
			} else {
				stmt.setNull(6, Types.NUMERIC);
			}
			// systemuser_id
			stmt.setLong(7, getSysUserID());
			// timestamp
			stmt.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
			// client_link_id
			stmt.setLong(9, client.getID());

			// If no link row exists for this client, the update changes 0 rows and no error is
			// raised.
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	// -------------------------------------------------------------------------------

	@Override
	public void loadInfoLink(PersistentObject po) throws ServerArchipelException {

		// Cast in order to use the methods of the ClientLink class
		ClientLink clientLink = (ClientLink) po;

		Connection con = Transaction.getConnection();

		PreparedStatement stmtLoadLink = null;
		ResultSet rs = null;

		try {

			// This reads only the copy of number and name kept in client_link. It works even after
			// the client row was removed.
			stmtLoadLink = con.prepareStatement("select " + "CLIENTNUMBER, " + "NAME " + "from CLIENT_LINK " + "where CLIENT_LINK_ID = ?");

			stmtLoadLink.setLong(1, clientLink.getID());

			rs = stmtLoadLink.executeQuery();

			// A missing link row is turned into NO_DATA_FOUND, so callers get the same error path
			// as for other missing rows.
			if (!rs.next()) {
				// This link does not exist anymore, we consider this as an
				// error
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// clientnumber
			int idx = 1;
			// idx counts up so that the column order matches the select list: 1 is CLIENTNUMBER, 2
			// is NAME.
			clientLink.setClientNumber(rs.getLong(idx++));
			// name
			clientLink.setClientName(rs.getString(idx++));

		} catch (SQLException sqlE) {
			ExceptionHandlerServer.handle(sqlE);
		} finally {
			try {
				DbUtils.close(rs);
				// The statement is closed directly here, while the other methods use DbUtils.
				if (stmtLoadLink != null) {
					stmtLoadLink.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	// -------------------------------------------------------------------------------
	// Helper remove link
	// -------------------------------------------------------------------------------
	private void removeLink(long id) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			// Remove link
			String sqlStatement = "update client_link set " + "client_id = null, " + "systemuser_id = ?, " + "timestamp = ? " + "where " + "client_link_id = ? " + "";

			// The link row is kept and only client_id is cleared. The stored clientnumber and name
			// stay readable through loadInfoLink after the client itself is gone.
			stmt = con.prepareStatement(sqlStatement);

			// systemuser_id
			stmt.setLong(1, getSysUserID());
			// timestamp
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			// client_link_id
			stmt.setLong(3, id);

			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	// -------------------------------------------------------------------------------

	/**
	 * Client info load for the Client maintain screen. Loads an extra data set from related tables, besides the data that is loaded via the normal client object load,
	 * and adds it to the existing object. Note that the method also enriches the other client object data of the given client.
	 * 
	 * @param client
	 *            The object to enrich
	 */
	@Override
	public void loadClientExtraInfoForMaintainScreen(Client client) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";

		// A null client is a no-op, so no statement is opened.
		if (client == null) {
			return;
		}

		try {

			if (client instanceof ClientResident) {

				// Sql for residents
				sqlStatement = "select " + "c.customernumber, " + "c.name, " + "       " + "dr.roomnumber, " + "       " + "d.department_id, "
						+ "d.departmentnumber, " + "d.description " + ",       " + "c.customernumber, c.name, " + "       " + "crr.currency_id, " + "crr.code, "
						+ "crr.description, " + "crr.decimals, " + "crr.invoiceamountdecimals " + "       " + ", cl.FLAG_ID " + "from client cl, "
						+ "clientresident cr, " + "customer c, " + "department d, " + "departmentroom dr, " + "currency crr " + "where " + "cl.client_id = ? " + "and "
						+ "      " + "cl.client_id = cr.client_id " + "      " + "and cl.customer_id = c.customer_id " + "      " + "and cr.departmentroom_id = dr.departmentroom_id "
						+ "      " + "and dr.department_id = d.department_id " + "      " + "and c.currency_id = crr.currency_id";

			} else {

				// Sql for private persons
				sqlStatement = "select " + "c.customernumber, " + "c.name, " + "       " + "null, " + "       " + "d.department_id, "
						+ "d.departmentnumber, " + "d.description, " + "       " + "c.customernumber, c.name, " + "       " + "crr.currency_id, " + "crr.code, "
						+ "crr.description, " + "crr.decimals, " + "crr.invoiceamountdecimals " + "       " + ", cl.FLAG_ID " + "from client cl, "
						+ "clientprivateperson cpp, " + "customer c, " + "department d, " + "distributionpoint dp, " + "currency crr " + "where " + "cl.client_id = ? " + "and "
						+ "      " + "cl.client_id = cpp.client_id " + "      " + "and cl.customer_id = c.customer_id " + "      "
						+ "and cpp.distributionpoint_id = dp.distributionpoint_id " + "      " + "and dp.department_id = d.department_id " + "      "
						+ "and c.currency_id = crr.currency_id";
			}

			// Both SQL variants return the same 14 columns in the same order. In the private
			// person query, column 3 is a literal null so the indexes below line up. Keep both
			// lists in step when a column is added.
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, client.getID());

			rs = stmt.executeQuery();

			// If no row matches, the client is left unchanged and no error is raised, unlike the
			// print queue and invoicing loads.
			if (rs.next()) {

				// customer
				client.getCustomer().setNumber(rs.getLong(1));
				// Columns 7 and 8 repeat customernumber and name, and lines 349–350 set them again
				// with the same values.
				client.getCustomer().setName(rs.getString(2));

				// resident or private person
				if (client instanceof ClientResident) {

					((ClientResident) client).getDepartmentRoom().setRoomNumber(rs.getString(3));
					((ClientResident) client).getDepartmentRoom().setDepartment(new Department(rs.getLong(4)));
					((ClientResident) client).getDepartmentRoom().getDepartment().setNumber(rs.getLong(5));
					((ClientResident) client).getDepartmentRoom().getDepartment().setDescription(rs.getString(6));

				} else if (client instanceof ClientPrivatePerson) {

					((ClientPrivatePerson) client).getDistributionPoint().setDepartment(new Department(rs.getLong(4)));
					((ClientPrivatePerson) client).getDistributionPoint().getDepartment().setNumber(rs.getLong(5));
					((ClientPrivatePerson) client).getDistributionPoint().getDepartment().setDescription(rs.getString(6));
				}

				// customer
				client.getCustomer().setNumber(rs.getLong(7));
				client.getCustomer().setName(rs.getString(8));
				// A new Currency object replaces any currency the customer already had.
				client.getCustomer().setCurrency(new Currency(rs.getLong(9)));
				client.getCustomer().getCurrency().setCode(rs.getString(10));
				client.getCustomer().getCurrency().setDescription(rs.getString(11));
				client.getCustomer().getCurrency().setDecimals(rs.getInt(12));
				client.getCustomer().getCurrency().setInvoiceAmountDecimals(rs.getInt(13));
				// customer is loaded now

				long id14 = rs.getLong(14);

				// getLong returns 0 for a SQL NULL, so wasNull is the only way to tell "no flag"
				// apart from a flag with ID 0.
				if (rs.wasNull()) {
					// FLAG_ID is null, no flag
					client.setFlag(null);
				} else {

					// Only the flag ID comes from this query. The rest of the flag is loaded by a
					// separate call on the same transaction.
					client.setFlag(new Flag(id14));

					// Load the flag data
					genericLoadInfo(client.getFlag());
				}

			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Client info load for the Print Queue. Loads an extra data set from related tables, besides the data that is loaded via the normal client object load, and adds it
	 * to the existing object.
	 * 
	 * @param client
	 *            The object to enrich
	 */
	@Override
	public void loadClientExtraInfoForPrintQueue(Client client) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";

		if (client == null) {
			return;
		}

		try {

			// The column layouts differ between the two variants. Residents read 10 columns.
			// Private persons read 8, and column 3 (cpp.deliverypoint_id) may be NULL because of
			// the outer join.
			if (client instanceof ClientResident) {

				// Sql for residents
				sqlStatement = "select " + "dr.roomnumber, " + "dr.department_id, " + "d.departmentnumber, " + "d.description, " + "       "
						+ "dr.distributionpoint_id, " + "dip.distributionpointnumber, " + "dip.description, " + "       " + "dip.deliverypoint_id, "
						+ "delp.code, " + "delp.description " + "from clientresident cr, " + "departmentroom dr, " + "department d, " + "distributionpoint dip, "
						+ "deliverypoint delp " + "where " + "cr.client_id = ? " + "      " + "and cr.departmentroom_id = dr.departmentroom_id " + "      "
						+ "and dr.department_id = d.department_id " + "      " + "and dr.distributionpoint_id = dip.distributionpoint_id " + "      "
						+ "and dip.deliverypoint_id = delp.deliverypoint_id " + "";

			} else {

				// Sql for private persons
				sqlStatement = "select " + "dip.distributionpointnumber, " + "dip.description, " + "       " + "cpp.deliverypoint_id, " + "delp.code, "
						+ "delp.description, " + "       " + "dip.deliverypoint_id, " + "delPointLinkedToDIP.code, " + "delPointLinkedToDIP.description " + "from clientprivateperson cpp " + "left outer join deliverypoint delp on cpp.deliverypoint_id = delp.deliverypoint_id, "
						+ "     " + "distributionpoint dip, " + "DELIVERYPOINT delPointLinkedToDIP " + "where " + "cpp.client_id = ? " + "      "
						+ "and cpp.distributionpoint_id = dip.distributionpoint_id " + "and delPointLinkedToDIP.deliverypoint_id = dip.deliverypoint_id " + "";
			}

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, client.getID());

			rs = stmt.executeQuery();

			// Unlike the maintain screen load, a missing row here is an error and is reported as
			// NO_DATA_FOUND.
			if (!rs.next()) {
				// This client does not exist anymore, we consider this as an
				// error
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// resident or private person
			if (client instanceof ClientResident) {

				ClientResident cr = (ClientResident) client;

				cr.getDepartmentRoom().setRoomNumber(rs.getString(1));
				cr.getDepartmentRoom().setDepartment(new Department(rs.getLong(2)));
				cr.getDepartmentRoom().getDepartment().setNumber(rs.getLong(3));
				cr.getDepartmentRoom().getDepartment().setDescription(rs.getString(4));
				// New Department, DistributionPoint and DeliveryPoint objects replace whatever the
				// room held before, and they are filled only with the columns selected here.
				cr.getDepartmentRoom().setDistributionPoint(new DistributionPoint(rs.getLong(5)));
				cr.getDepartmentRoom().getDistributionPoint().setDistributionPointNumber(rs.getLong(6));
				cr.getDepartmentRoom().getDistributionPoint().setDescription(rs.getString(7));
				cr.getDepartmentRoom().getDistributionPoint().setDeliveryPoint(new DeliveryPoint(rs.getLong(8)));
				cr.getDepartmentRoom().getDistributionPoint().getDeliveryPoint().setCode(rs.getString(9));
				cr.getDepartmentRoom().getDistributionPoint().getDeliveryPoint().setDescription(rs.getString(10));

			} else if (client instanceof ClientPrivatePerson) {

				ClientPrivatePerson cpp = (ClientPrivatePerson) client;

				cpp.getDistributionPoint().setDistributionPointNumber(rs.getLong(1));
				cpp.getDistributionPoint().setDescription(rs.getString(2));

				// The value is read only so that wasNull can test whether the client has its own
				// delivery point.
				rs.getLong(3);

				// The fallback goes onto the distribution point, not onto the client: columns 6 to
				// 8 come from the delivery point linked to the distribution point. The client's
				// own delivery point stays null.
				if (rs.wasNull()) {
					// The client has no own delivery point, use the one of the distribution point
					cpp.getDistributionPoint().setDeliveryPoint(new DeliveryPoint(rs.getLong(6)));
					cpp.getDistributionPoint().getDeliveryPoint().setCode(rs.getString(7));
					cpp.getDistributionPoint().getDeliveryPoint().setDescription(rs.getString(8));

				} else {
					// The client's own delivery point object is assumed to be present whenever
					// cpp.deliverypoint_id is not null. Only code and description are filled, and
					// the ID is not reset.
					cpp.getDeliveryPoint().setCode(rs.getString(4));
					cpp.getDeliveryPoint().setDescription(rs.getString(5));
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Client info load for invoicing. Loads an extra data set from related tables, besides the data that is loaded via the normal client object load, and adds it to the
	 * existing object.
	 * 
	 * @param client
	 *            The object to enrich
	 */
	@Override
	public void loadClientExtraInfoForInvoicing(Client client) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";

		if (client == null) {
			return;
		}

		try {

			if (client instanceof ClientResident) {

				// Sql for residents
				sqlStatement = "select " + "dr.roomnumber, " + "dr.department_id, " + "d.departmentnumber, " + "d.description, " + "       "
						+ "dr.distributionpoint_id, " + "dip.distributionpointnumber, " + "dip.description, " + "       " + "dip.deliverypoint_id, "
						+ "delp.code, " + "delp.description " + "from clientresident cr, " + "departmentroom dr, " + "department d, " + "distributionpoint dip, "
						+ "deliverypoint delp " + "where " + "cr.client_id = ? " + "      " + "and cr.departmentroom_id = dr.departmentroom_id " + "      "
						+ "and dr.department_id = d.department_id " + "      " + "and dr.distributionpoint_id = dip.distributionpoint_id " + "      "
						+ "and dip.deliverypoint_id = delp.deliverypoint_id " + "";

			} else {

				// Sql for private persons
				// Note: a private person might not have a delivery point!
				sqlStatement = "select " + "dip.distributionpointnumber, " + "dip.description, " + "       " + "dip.department_id, "
						+ "dep.departmentnumber, " + "       " + "delp.code, " + "delp.description " + "from clientprivateperson cpp "
						+ "left outer join deliverypoint delp on cpp.deliverypoint_id = delp.deliverypoint_id, " + "distributionpoint dip, "
						+ "department dep where " + "cpp.client_id = ? " + "      " + "and cpp.distributionpoint_id = dip.distributionpoint_id "
						+ "      " + "and dip.department_id = dep.department_id " + "";
			}

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, client.getID());

			rs = stmt.executeQuery();

			if (!rs.next()) {
				// This client does not exist anymore, we consider this as an
				// error
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			// resident or private person
			if (client instanceof ClientResident) {

				ClientResident cr = (ClientResident) client;

				cr.getDepartmentRoom().setRoomNumber(rs.getString(1));
				cr.getDepartmentRoom().setDepartment(new Department(rs.getLong(2)));
				cr.getDepartmentRoom().getDepartment().setNumber(rs.getLong(3));
				cr.getDepartmentRoom().getDepartment().setDescription(rs.getString(4));
				cr.getDepartmentRoom().setDistributionPoint(new DistributionPoint(rs.getLong(5)));
				cr.getDepartmentRoom().getDistributionPoint().setDistributionPointNumber(rs.getLong(6));
				cr.getDepartmentRoom().getDistributionPoint().setDescription(rs.getString(7));
				cr.getDepartmentRoom().getDistributionPoint().setDeliveryPoint(new DeliveryPoint(rs.getLong(8)));
				cr.getDepartmentRoom().getDistributionPoint().getDeliveryPoint().setCode(rs.getString(9));
				cr.getDepartmentRoom().getDistributionPoint().getDeliveryPoint().setDescription(rs.getString(10));

			} else if (client instanceof ClientPrivatePerson) {

				ClientPrivatePerson cpp = (ClientPrivatePerson) client;

				cpp.getDistributionPoint().setDistributionPointNumber(rs.getLong(1));
				cpp.getDistributionPoint().setDescription(rs.getString(2));

				// Column 3 is dip.department_id, so the department is the one of the distribution
				// point.
				cpp.getDistributionPoint().setDepartment(new Department(rs.getLong(3)));
				cpp.getDistributionPoint().getDepartment().setNumber(rs.getLong(4));

				// Delivery point can be null
				if (cpp.getDeliveryPoint() != null) {

					cpp.getDeliveryPoint().setCode(rs.getString(5));
					cpp.getDeliveryPoint().setDescription(rs.getString(6));
				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	// --------------------------------------------------------------------
	// UTILITIES
	// --------------------------------------------------------------------

	/**
	 * Counts the clients of the customer with the given presort number, not counting the excluded client.
	 */
	@Override
	public int getPresortSize(int presortNumber, long customerID, long excludeClientID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";

		try {

			// != removes the client being edited from the count. For example, a client moving
			// within its own presort group does not count against itself.
			sqlStatement = "select " + "count(*) " + "from client c " + "where " + "c.presortnumber = ? " + "and c.customer_id = ? " + "and c.client_id != ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, presortNumber);
			stmt.setLong(2, customerID);
			stmt.setLong(3, excludeClientID);

			rs = stmt.executeQuery();

			// count(*) always yields one row, so this branch is only a guard.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			return rs.getInt(1);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// 0 is returned only when the handler returns instead of throwing.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Returns the lowest presort number of the customer that has fewer clients than the given limit. If there is none, a new presort number is returned, one above
	 * the highest presort number of the customer.
	 * 
	 * @param limit
	 *            The maximum number of clients per presort number
	 */
	@Override
	public int getDefaultPresortNumber(long customerID, int limit) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "";

		try {

			// Presort 0 and negative numbers are never offered as a default. The order by makes
			// the first row the lowest presort number that still has room. For example, with limit
			// 20, presort 1 with 20 clients and presort 2 with 5, the result is 2.
			sqlStatement = "select " + "c.presortnumber, " + "count(*) " + "from client c " + "where " + "c.customer_id = ? " + "and c.presortnumber > 0 "
					+ "group by c.presortnumber " + "having count(*) < ? " + "order by c.presortnumber";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setInt(2, limit);

			rs = stmt.executeQuery();

			// No row means every positive presort group already holds limit clients or more, or
			// the customer has none.
			if (!rs.next()) {

				// There are no presort groups yet, or none with room left,
				// so a new presort with a new unique presort number
				rs.close();
				// The first result set and statement are closed before the variables are reused,
				// so the finally block then closes only the second pair.
				stmt.close();

				sqlStatement = "select " + "max(c.presortnumber) " + "from client c " + "where " + "c.customer_id = ? ";

				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, customerID);

				rs = stmt.executeQuery();
				// max() always returns one row. For a customer without clients it is NULL, getInt
				// gives 0, and the result is 1.
				rs.next();

				// For example, with presorts 1 to 3 all full, this returns 4. The max also covers
				// numbers of 0 or below, so a customer whose highest presort number is 0 or less
				// also gets 1.
				return rs.getInt(1) + 1;

			} else {
				return rs.getInt(1);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// As in getPresortSize, 0 is returned only when the handler does not throw. 0 is never
			// a valid result of the queries above.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}

	}

}// PDClient
