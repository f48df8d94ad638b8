/*
 * Persists a state's tax rates in STATESTAXRATE, where STORE and REMOVE identify a row by
 * STATES_ID together with TAXTYPE. The SQL strings supply the inherited PDTaxRate handling, and
 * loadAll reads all rates of one state.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.StatesTaxRate;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDStatesTaxRate extends PDTaxRate<StatesTaxRate> implements IPDStatesTaxRate {

	{
		STORE = "update STATESTAXRATE set STARTDATETAXRATE = ?, OLDTAXRATE = ?, NEWTAXRATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STATES_ID = ? and TAXTYPE = ? ";
		REMOVE = "delete from STATESTAXRATE where STATES_ID = ? and TAXTYPE = ? ";
		CREATE = "insert into STATESTAXRATE (STATES_ID, TAXTYPE, STARTDATETAXRATE, OLDTAXRATE, NEWTAXRATE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?) ";
		LOAD   = "select STATES_ID, TAXTYPE, STARTDATETAXRATE, OLDTAXRATE, NEWTAXRATE, SYSTEMUSER_ID, TIMESTAMP from STATESTAXRATE where STATES_ID = ? ";
	}

	@SuppressWarnings("resource")
	@Override
	public ArrayList<StatesTaxRate> loadAll(long parentID) throws ServerArchipelException {
		ArrayList<StatesTaxRate> al=null;

		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;

		try {

			stmtLoadAll = con.prepareStatement(LOAD);
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();

			al = new ArrayList<StatesTaxRate>();

			while (rs.next()){
				long id = rs.getLong(1);
				StatesTaxRate taxrate = new StatesTaxRate(id);

				taxrate.setTaxType(rs.getInt(2));
				taxrate.setStartDateTaxRate(rs.getDate(3));
				// getDouble yields 0 for a NULL rate.
				taxrate.setOldTaxRate(rs.getDouble(4));
				taxrate.setNewTaxRate(rs.getDouble(5));
				taxrate.setSystemUserID(rs.getLong(6));
				taxrate.setTimestamp(rs.getTimestamp(7));

				al.add(taxrate);
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmtLoadAll);
		}

		return al;
	}
}
