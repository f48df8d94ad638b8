/*
 * Maps ServiceChargeEvent objects to SERVICECHARGEEVENT through the generic PDSimpleTable,
 * supplying the table and column names, the object factory, and the binding and reading of the
 * name and charge code.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.ServiceChargeEvent;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The events that a service charge is made for (SERVICECHARGEEVENT): a name and the charge code they are billed under.
 */
@Repository
public class PDServiceChargeEvent extends PDSimpleTable<ServiceChargeEvent> implements IPDServiceChargeEvent {

	public PDServiceChargeEvent() {
		// NAME and CHARGECODE are listed in the same order in which bindValues and readValues
		// handle them.
		super("SERVICECHARGEEVENT", "SERVICECHARGEEVENT_ID", "NAME", "CHARGECODE");
	}

	@Override
	protected ServiceChargeEvent newObject() {
		return new ServiceChargeEvent();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, ServiceChargeEvent obj) throws SQLException {
		// Binds from idx on and returns the next free index.
		stmt.setString(idx++, obj.getName());
		stmt.setString(idx++, obj.getChargeCode());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, ServiceChargeEvent obj) throws SQLException {
		obj.setName(rs.getString(idx++));
		obj.setChargeCode(rs.getString(idx++));
		return idx;
	}
}
