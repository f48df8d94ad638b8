/*
 * Stores signal lights sets as simple coded rows through PDSimpleTable, with bindValues and
 * readValues sharing the order code then description. loadDetails rebuilds the components ordered
 * by position, each with its flags loaded one by one through the flag delegate. storeDetails and
 * actionsBeforeRemovePO both start from removeComponents, so a store replaces all component and
 * flag rows with new ones.
 */
package obvatia.dal.scan;

import obvatia.bl.garment.Flag;
import obvatia.bl.scan.SignalLightsSet;
import obvatia.bl.scan.SignalLightsSetComponent;
import obvatia.dal.PDSimpleTable;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDFlag;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The signal lights sets of the workstations (SIGNALLIGHTSSET), each stored with its components
 * (SIGNALLIGHTSSETCOMPONENT, numbered by their position in the set) and the flags that set off a
 * flag-specific component (SIGNALLIGHTSSETCOMPONENTFLAG), as the workstation's scans read them.
 */
@Repository
public class PDSignalLightsSet extends PDSimpleTable<SignalLightsSet> implements IPDSignalLightsSet {

	/**
	 * This loads each component flag in full in loadDetails.
	 */
	private IPDFlag pdFlag;

	public PDSignalLightsSet() {
		super("SIGNALLIGHTSSET", "CODE", "CODE", "DESCRIPTION");
	}

	@Override
	protected SignalLightsSet newObject() {
		return new SignalLightsSet();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, SignalLightsSet o) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, SignalLightsSet o) throws SQLException {
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		return idx;
	}

	/** the components of the set, each with its flags */
	@Override
	public void loadDetails(SignalLightsSet o) throws ServerArchipelException {
		ArrayList<SignalLightsSetComponent> components = new ArrayList<SignalLightsSetComponent>();
		for (Object[] row : SqlHelper.rows("select SIGNALLIGHTSSETCOMPONENT_ID, POSITION, COMPONENTTYPE, DESCRIPTION, EVENT from SIGNALLIGHTSSETCOMPONENT "
				+ "where SIGNALLIGHTSSET_ID = ? order by POSITION", o.getID())) {
			// The position from the table becomes the component's constructor argument. A null
			// component type or event reads as 0.
			SignalLightsSetComponent component = new SignalLightsSetComponent(((Number) row[1]).intValue());
			component.setID(((Number) row[0]).longValue());
			component.setComponentType(row[2] == null ? 0 : ((Number) row[2]).intValue());
			component.setDescription((String) row[3]);
			component.setEvent(row[4] == null ? 0 : ((Number) row[4]).intValue());
			// Each component points back to the set it was loaded with.
			component.setSignalLightsSet(o);
			ArrayList<Flag> flags = new ArrayList<Flag>();
			for (Long flagID : SqlHelper.longs("select FLAG_ID from SIGNALLIGHTSSETCOMPONENTFLAG where SIGNALLIGHTSSETCOMPONENT_ID = ? order by FLAG_ID",
					component.getID())) {
				Flag flag = new Flag(flagID);
				pdFlag.loadInfo(flag);
				flags.add(flag);
			}
			component.setAllFlags(flags);
			components.add(component);
		}
		o.setAllComponents(components);
	}

	/** the set's components are written again in the order of the set, numbered from 1 */
	@Override
	protected void storeDetails(SignalLightsSet o, long sysUserID) throws SQLException {
		try {
			// Every store deletes and reinserts all components, so the components get new IDs each
			// time. A null component list leaves the set with none.
			removeComponents(o.getID());
			if (o.getAllComponents() == null)
				return;
			int position = 0;
			for (Object c : o.getAllComponents()) {
				SignalLightsSetComponent component = (SignalLightsSetComponent) c;
				// Positions follow list order from 1; three components get 1, 2 and 3, whatever
				// their earlier positions.
				component.setSequenceNumber(++position);
				component.setID(getTableNextID(Transaction.getConnection(), "SIGNALLIGHTSSETCOMPONENT"));
				SqlHelper.execute("insert into SIGNALLIGHTSSETCOMPONENT (SIGNALLIGHTSSETCOMPONENT_ID, SIGNALLIGHTSSET_ID, POSITION, COMPONENTTYPE, "
						+ "DESCRIPTION, EVENT) values (?, ?, ?, ?, ?, ?)", component.getID(), o.getID(), position, component.getComponentType(),
						component.getDescription(), component.getEvent());
				if (component.getAllFlags() != null)
					for (Object flag : component.getAllFlags())
						SqlHelper.execute("insert into SIGNALLIGHTSSETCOMPONENTFLAG (SIGNALLIGHTSSETCOMPONENT_ID, FLAG_ID) values (?, ?)",
								component.getID(), ((Flag) flag).getID());
			}
		} catch (ServerArchipelException e) {
			// storeDetails may only throw SQLException, so the SqlHelper failure is wrapped with
			// its message and cause.
			throw new SQLException(e.getMessage(), e);
		}
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// The component and flag rows go before the set row itself.
		removeComponents(id);
	}

	private void removeComponents(long setID) throws ServerArchipelException {
		// The flags go first, because their delete finds them through the set's component rows,
		// which the next statement removes.
		SqlHelper.execute("delete from SIGNALLIGHTSSETCOMPONENTFLAG where SIGNALLIGHTSSETCOMPONENT_ID in (select SIGNALLIGHTSSETCOMPONENT_ID "
				+ "from SIGNALLIGHTSSETCOMPONENT where SIGNALLIGHTSSET_ID = ?)", setID);
		SqlHelper.execute("delete from SIGNALLIGHTSSETCOMPONENT where SIGNALLIGHTSSET_ID = ?", setID);
	}
}
