/*
 * Persists state records in the STATES table and assembles them with their related tax data.
 * Single-row insert, update, load and delete use the SQL strings set in the instance initializer,
 * and createOrStore and loadInfo bind and read them by column position. After a create or store,
 * the state's tax definitions, cities, counties and tax rates are saved, each keyed by the state
 * ID. getCollection and getState run their own queries and map each row the same way, while
 * loadDetails fills in the child collections on request. All database work uses the connection
 * returned by Transaction.getConnection.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.States;
import obvatia.bl.billing.StatesTaxRate;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStates extends PersistenceDelegate<States>  implements IPDStates {

	/**
	 * Saves the state's tax groups after a create or store, and reloads them in loadDetails.
	 */
	private IPDTaxDefinition	pdTaxDefinition;
	/**
	 * Supplies the city and county lists read in loadDetails; saving those lists goes through
	 * genericStoreAll instead.
	 */
	private IPDCityCounty			pdCityCounty;

	{
		// Nine placeholders in column order with states_id first; createOrStore fills them with a
		// running index starting at 1.
		CREATE = 
			"insert into STATES (" +
				"states_id, name, code, taxauthoritycode, country_id, splittaxoninvoice " +
				"	, turnovergroup_id, systemuser_id, timestamp) " +
				"values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// states_id is the last placeholder, so an update binds the same eight data values at
		// positions 1 to 8 and the ID at 9.
		STORE  = 
			"update STATES set name = ?, code = ?, taxauthoritycode = ?, country_id = ?,  " +
				"	splittaxoninvoice = ?, turnovergroup_id = ?, systemuser_id = ?, timestamp = ? " +
				"  where states_id = ?";
		// loadInfo(PreparedStatement, States) reads columns 2 to 9 of this select by position, so
		// the two must change together.
		LOAD   = 
			"select states_id, name, code, taxauthoritycode, country_id, splittaxoninvoice " +
				"	, turnovergroup_id, systemuser_id, timestamp from STATES where states_id = ? ";
		REMOVE = "delete from STATES where states_id = ?";
	}

	@Override
	protected void actionsAfterCreatePO(States obj) throws ServerArchipelException {
		// By this point createOrStore has set the new ID on the state, and every child collection
		// below is written under that ID.
		States states = obj;
		pdTaxDefinition.storeAllTaxDefinitions(states.getAllTaxGroups());
		genericStoreAll(obj.getID(), states.getAllCities());
		genericStoreAll(obj.getID(), states.getAllCounties());
		genericStoreAll(states.getID(), states.getAllTaxRates());
	}

	@Override
	protected void actionsAfterStorePO(States obj) throws ServerArchipelException {
		// A store repeats the create follow-up, so every update also rewrites the tax definitions,
		// cities, counties and tax rates.
		actionsAfterCreatePO(obj);
	}

	@SuppressWarnings("resource")
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con;
		PreparedStatement stmt=null;
		ResultSet rs = null;

		con = Transaction.getConnection();
		ArrayList al=null;
		try {
			boolean loadTurnoverInfo = true;
			boolean loadTaxRatesInfo = true;

			// The two doNotLoad flags are options rather than filters: each is read and then
			// removed from sc before getSQLWhere builds the clause. Only a Boolean true turns
			// loading off, and the removal changes the caller's criteria object.
			if (sc != null) {
				SelectionCriteria.ConditionObject co = sc.getConditionForField("doNotLoadTurnoverInfo");
				if (co != null && co.value instanceof Boolean && (boolean)co.value)
					loadTurnoverInfo = false;
				sc.removeCondition(co);

				co = sc.getConditionForField("doNotLoadTaxRatesInfo");
				if (co != null && co.value instanceof Boolean && (boolean)co.value)
					loadTaxRatesInfo = false;
				sc.removeCondition(co);
			}

			getSession().getCurrentLanguage().getID();

			String sqlStatement = "SELECT STATES_ID,NAME,CODE,TAXAUTHORITYCODE, COUNTRY_ID,SPLITTAXONINVOICE,TURNOVERGROUP_ID,SYSTEMUSER_ID,TIMESTAMP FROM STATES ";
			// Variables are bound only when a where clause exists, so the placeholders that
			// getSQLWhere writes must match what doBindVariables binds.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" WHERE "+sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			States obj;
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()){
				long id = rs.getLong(1);
				obj = new States(id);
				obj.setName(rs.getString(2));
				obj.setCode(rs.getString(3));

				obj.setTaxAuthorityCode(rs.getString(4));
				// getLong returns 0 for SQL NULL, so wasNull is checked to store a null country
				// rather than a Country with ID 0.
				long id8 = rs.getLong(5);
				if (rs.wasNull())
				 	obj.setCountry(null);
				else
				 	obj.setCountry(new Country(id8));
				// The flag is held as text, and any value other than "Y" reads as false.
				obj.setSplitTaxOnInvoice(rs.getString(6).equals("Y"));
				long id10 = rs.getLong(7);
				if (rs.wasNull())
				 	obj.setTurnoverGroup(null);
				else {
					obj.setTurnoverGroup(new TurnoverGroup(id10));
					// Each state with a turnover group costs one more query here unless
					// doNotLoadTurnoverInfo was true.
					if (loadTurnoverInfo)
						genericLoadInfo(obj.getTurnoverGroup());
				}
				obj.setSystemUserID(rs.getLong(8));
				obj.setTimestamp(rs.getTimestamp(9));

				if (loadTaxRatesInfo)
					obj.setAllTaxRates(genericLoadAll(obj.getID(), StatesTaxRate.class));

				al.add(obj);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, States po) throws Exception {
		ResultSet rs = null;
		try {
			States obj = po;
			stmt.setLong(1, obj.getID());
			rs =  stmt.executeQuery();
			if (!rs.next()) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

			obj.setName(rs.getString(2));
			obj.setCode(rs.getString(3));

			obj.setTaxAuthorityCode(rs.getString(4));
			long id8 = rs.getLong(5);
			if (rs.wasNull())
			 	obj.setCountry(null);
			else
			 	obj.setCountry(new Country(id8));
			obj.setSplitTaxOnInvoice(rs.getString(6).equals("Y"));
			long id10 = rs.getLong(7);
			if (rs.wasNull())
			 	obj.setTurnoverGroup(null);
			else
			  obj.setTurnoverGroup(new TurnoverGroup(id10));
			obj.setSystemUserID(rs.getLong(8));
			obj.setTimestamp(rs.getTimestamp(9));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadInfo(States obj) throws ServerArchipelException {
		States states = obj;
		// After the superclass load, the state's tax rates are attached with a separate query.
		super.loadInfo(obj);
		states.setAllTaxRates(	genericLoadAll(states.getID(), StatesTaxRate.class));
	}

	@Override
	public void loadDetails(States po) throws ServerArchipelException {
		States states = po;

		states.setAllCities(pdCityCounty.loadAllCities(states.getID()));
		states.setAllCounties(pdCityCounty.loadAllCounties(states.getID()));
		states.setAllTaxGroups(pdTaxDefinition.loadAllTaxDefinitions(states.getID()));
		states.setAllTaxRates(genericLoadAll(states.getID(), StatesTaxRate.class));
		if (states.getTurnoverGroup() != null)
			genericLoadInfo(states.getTurnoverGroup());

	}

	//common save
	public long createOrStore(PreparedStatement stmt, PersistentObject po,long sysUserID,boolean createOperation) throws Exception	{
		// Binds one STATES row for CREATE or STORE. A create takes a new ID, binds it first and
		// sets it on po. A store binds the ID last as the where key, and the method returns the
		// new ID on create or 0 on store.
		long id=0;

		States obj = (States) po;
		int index=1;
		if (createOperation)	{
			// The ID is set on po before the insert so that actionsAfterCreatePO can key the child
			// rows by it.
			id = getTableNextID(Transaction.getConnection(),"STATES");
			stmt.setLong(index++,id); po.setID(id);
		}
		stmt.setString(index++,obj.getName());
		stmt.setString(index++,obj.getCode());
		stmt.setString(index++,obj.getTaxAuthorityCode());
		// A missing country or turnover group is bound as NUMERIC NULL, which the readers turn
		// back into null through wasNull.
		if (obj.getCountry() == null)
			 	stmt.setNull(index++, java.sql.Types.NUMERIC);
		else
			stmt.setLong(index++,obj.getCountry().getID());
		// Written as Y or N, matching the "Y" test on read.
		stmt.setString(index++,obj.isSplitTaxOnInvoice() ? "Y" :"N");
		if (obj.getTurnoverGroup() == null)
			 	stmt.setNull(index++, java.sql.Types.NUMERIC);
		else		
			stmt.setLong(index++,obj.getTurnoverGroup().getID());
		stmt.setLong(index++,sysUserID);
		// The stored timestamp is always the server's current time, not the one held on the
		// object.
		stmt.setTimestamp(index++,new Timestamp(System.currentTimeMillis()));

		if (!createOperation)
			stmt.setLong(index++,po.getID());
		int rows = stmt.executeUpdate();
		// An update that touches zero rows means no STATES row has that ID, and this is reported
		// as NO_DATA_FOUND.
		if ( ! createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		else return id;
	}

	@Override
	public long create(PreparedStatement stmt, States po,long sysUserID)  throws Exception	{
		return  createOrStore(stmt,po,sysUserID,true);
	}

	@Override
	public void store(PreparedStatement stmt, States po,long sysUserID) throws Exception	{
		createOrStore(stmt,po,sysUserID,false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only "country" maps to a column; any other property name throws
		// IllegalArgumentException.
		if (property.equals("country"))
			return "COUNTRY_ID";

		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public States	getState(String code) throws ServerArchipelException {
		Connection con;
		PreparedStatement stmt=null;
		ResultSet rs=null;
		con = Transaction.getConnection();
		States obj=null;
		try {
			String sqlStatement = "SELECT STATES_ID,NAME,CODE,TAXAUTHORITYCODE, COUNTRY_ID,SPLITTAXONINVOICE,TURNOVERGROUP_ID,SYSTEMUSER_ID,TIMESTAMP FROM STATES WHERE CODE = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, code);
			rs = stmt.executeQuery();
			if (rs.next()){
				long id = rs.getLong(1);
				obj = new States(id);
				obj.setName(rs.getString(2));
				obj.setCode(rs.getString(3));

				obj.setTaxAuthorityCode(rs.getString(4));
				long id8 = rs.getLong(5);
				if (rs.wasNull())
				 	obj.setCountry(null);
				else
				 	obj.setCountry(new Country(id8));
				obj.setSplitTaxOnInvoice(rs.getString(6).equals("Y"));
				long id10 = rs.getLong(7);
				if (rs.wasNull())
				 	obj.setTurnoverGroup(null);
				else
					obj.setTurnoverGroup(new TurnoverGroup(id10));
				obj.setSystemUserID(rs.getLong(8));
				obj.setTimestamp(rs.getTimestamp(9));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return obj;
	}
}
