/*
 * Stores the clients excluded from a customer budget definition in NOBUDGETCLIENT, a table keyed
 * by the definition and the client with no other columns. Every statement given to PDPOChild binds
 * these two keys. clientID takes the client's ID from the client reference or, when there is none,
 * from the object's own ID, so objects built either way write the same row. loadAll and
 * getAllNoBudgetClient build objects whose ID equals their client's ID. getAllNoBudgetClient also
 * takes optional client, customer and department filters.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.NoBudgetClient;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The clients outside the budget of a customer budget definition (NOBUDGETCLIENT); the ID of a
 * row is the ID of its client, the parent is the budget definition.
 */
@Repository
public class PDNoBudgetClient extends PDPOChild<NoBudgetClient> implements IPDNoBudgetClient {

	public PDNoBudgetClient() {
		// The insert binds the definition, then the client. The delete binds them in the same
		// order, and the update sets CLIENT_ID to its own value.
		super("insert into NOBUDGETCLIENT (CUSTOMERBUDGETDEFINITION_ID, CLIENT_ID) values (?, ?)",
				"update NOBUDGETCLIENT set CLIENT_ID = ? where CUSTOMERBUDGETDEFINITION_ID = ? and CLIENT_ID = ?",
				"delete from NOBUDGETCLIENT where CUSTOMERBUDGETDEFINITION_ID = ? and CLIENT_ID = ?");
		TABLENAME = "NOBUDGETCLIENT";
	}

	private static long clientID(NoBudgetClient o) {
		// The client reference wins: a client with ID 12 on an object with ID 5 gives 12.
		return o.getClient() != null ? o.getClient().getID() : o.getID();
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, NoBudgetClient o, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setLong(2, clientID(o));
		stmt.executeUpdate();
		// The table has no generated key, so the client ID serves as the new object's ID.
		return clientID(o);
	}

	/** the row has no other column than its keys: nothing to change */
	@Override
	protected void store(PreparedStatement stmt, long parentID, NoBudgetClient o, long sysUserID) throws Exception {
		// Binds the client, the definition and the client again. Only the update count matters: 0
		// rows means the pair does not exist.
		stmt.setLong(1, clientID(o));
		stmt.setLong(2, parentID);
		stmt.setLong(3, clientID(o));
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, NoBudgetClient o) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, clientID(o));
		// Deleting nothing means the pair does not exist, and this is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent comes from the definition ID stored on the object, not from a reference.
		return ((NoBudgetClient) po).getBudgetDefinitionID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "NoBudgetClient " + po.getID();
	}

	/** the clients of the budget definition, each with its client's ID */
	@Override
	public ArrayList<NoBudgetClient> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<NoBudgetClient> result = new ArrayList<NoBudgetClient>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select CLIENT_ID from NOBUDGETCLIENT where CUSTOMERBUDGETDEFINITION_ID = ? order by CLIENT_ID");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				NoBudgetClient o = new NoBudgetClient();
				// Only the client ID is read, so the client object carries no name.
				o.setID(rs.getLong(1));
				o.setClient(new Client(o.getID()));
				// The definition ID is the one asked for, since the query filters on it.
				o.setBudgetDefinitionID(parentID);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public ArrayList<NoBudgetClient> getAllNoBudgetClient(long clientID, long parentID, long departmentID) throws ServerArchipelException {
		// the clients left out of a budget definition, of the client, or else of the customer's (parent's) clients in the department
		ArrayList<NoBudgetClient> result = new ArrayList<NoBudgetClient>();
		// Each filter value is bound twice. A value of 0 or less turns its filter off through "?
		// <= 0 or". Example: client 0, customer 15 and department 3 give customer 15's clients who
		// live in a room of department 3. Results are ordered by name, then by ID.
		for (Object[] row : SqlHelper.rows("select N.CLIENT_ID, CL.NAME, N.CUSTOMERBUDGETDEFINITION_ID from NOBUDGETCLIENT N, CLIENT CL where "
				+ "CL.CLIENT_ID = N.CLIENT_ID and (? <= 0 or N.CLIENT_ID = ?) and (? <= 0 or CL.CUSTOMER_ID = ?) and (? <= 0 or exists (select 1 from "
				+ "CLIENTRESIDENT CR, DEPARTMENTROOM DR where CR.CLIENT_ID = CL.CLIENT_ID and DR.DEPARTMENTROOM_ID = CR.DEPARTMENTROOM_ID and "
				+ "DR.DEPARTMENT_ID = ?)) order by CL.NAME, N.CLIENT_ID", clientID, clientID, parentID, parentID, departmentID, departmentID)) {
			NoBudgetClient o = new NoBudgetClient();
			// Casting through Number turns any numeric type the driver returns into a long.
			o.setID(((Number) row[0]).longValue());
			Client client = new Client(o.getID());
			client.setName((String) row[1]);
			o.setClient(client);
			// The definition ID comes from each row, so the result can span several definitions.
			o.setBudgetDefinitionID(((Number) row[2]).longValue());
			result.add(o);
		}
		return result;
	}
}
