package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.bl.plant.Plant;
import obvatia.dal.PDSimpleTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the local print servers that workstations print through (table LOCALPRINTSERVER):
 * plant, code, description, host name and the port of its web service, read with the plant's code,
 * listed by code.
 */
@Repository
public class PDLocalPrintServer extends PDSimpleTable<LocalPrintServer> implements IPDLocalPrintServer {

	public PDLocalPrintServer() {
		super("LOCALPRINTSERVER", "LPS.CODE", "PLANT_ID", "CODE", "DESCRIPTION", "HOSTNAME", "WEBSRVPORTNUMBER");
		SELECT = "select " + getTableFields("LPS") + ", P.CODE, P.NAME from LOCALPRINTSERVER LPS left outer join PLANT P on P.PLANT_ID = LPS.PLANT_ID";
		LOAD = SELECT + " where LPS.LOCALPRINTSERVER_ID = ? ";
	}

	@Override
	protected LocalPrintServer newObject() {
		return new LocalPrintServer();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, LocalPrintServer o) throws SQLException {
		if (o.getPlant() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getPlant().getID());
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		stmt.setString(idx++, o.getHostname());
		stmt.setString(idx++, String.valueOf(o.getWebsrvPort()));
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, LocalPrintServer o) throws SQLException {
		long plantID = rs.getLong(idx++);
		o.setPlant(rs.wasNull() ? null : new Plant(plantID));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setHostname(rs.getString(idx++));
		o.setWebsrvPort(rs.getInt(idx++));
		return idx;
	}

	/** the plant's code and name follow the columns of the table */
	@Override
	public int readDataIntoObject(ResultSet rs, LocalPrintServer o, int idx) throws SQLException {
		idx = super.readDataIntoObject(rs, o, idx);
		String plantCode = rs.getString(idx++);
		String plantName = rs.getString(idx++);
		if (o.getPlant() != null) {
			o.getPlant().setCode(plantCode);
			o.getPlant().setName(plantName);
		}
		return idx;
	}

	/** the properties of the selection name the columns of the server (also after "LocalPrintServer."), plant.code the plant's code */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("plant.code".equals(property))
			return "P.CODE";
		String column = super.getDBColumnByProperty(property.replaceFirst("^LocalPrintServer\\.", ""));
		return column == null ? null : "LPS." + column;
	}
}
