package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmbroideryColor;
import obvatia.bl.product.Color;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Persistence of the embroidery colours of an emblem line, the children of the line: the table's ID, the line's key
 * column, COLOR_ID, SEQUENCENUMBER, SYSTEMUSER_ID and TIMESTAMP, its keys from SEQ_TABLE; a line's colours are listed by
 * sequence number, each with its colour's code and description.
 */
public abstract class PDLineEmbroideryColor<T extends EmbroideryColor> extends PDPOChild<T> {

	/** the select of a line's colours, the line's ID its parameter */
	private final String loadAll;

	protected PDLineEmbroideryColor(String table, String lineColumn) {
		super("insert into " + table + " (" + table + "_ID," + lineColumn + ",COLOR_ID,SEQUENCENUMBER,SYSTEMUSER_ID,TIMESTAMP) values (" + getParams(6) + ")",
				"update " + table + " set COLOR_ID = ?, SEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + table + "_ID = ?",
				"delete from " + table + " where " + table + "_ID = ?");
		TABLENAME = table;
		TABLENAME_ID = table + "_ID";
		TABLE_FIELDS = table + "_ID,COLOR_ID,SEQUENCENUMBER,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from " + table + " where " + table + "_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from " + table + " where " + table + "_ID = ? for update";
		loadAll = "select " + TABLE_FIELDS + " from " + table + " where " + lineColumn + " = ? order by SEQUENCENUMBER";
	}

	/** @return a new colour, without values */
	protected abstract T newObject();

	@Override
	protected long create(PreparedStatement stmt, long parentID, T o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), TABLENAME);
		o.setID(id);
		stmt.setLong(1, id);
		stmt.setLong(2, parentID);
		bindValues(stmt, 3, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, T o, long sysUserID) throws Exception {
		stmt.setLong(bindValues(stmt, 1, o, sysUserID), o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** the colours of the line as their flags say; a colour that the emblem's form added to a stored emblem is new */
	@Override
	public void storeAll(long lineID, ArrayList<T> colors, boolean onlyInfo) throws ServerArchipelException {
		flagUnstoredAsNew(colors);
		super.storeAll(lineID, colors, onlyInfo);
	}

	/** binds the colour and the sequence number, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, T o, long sysUserID) throws SQLException {
		if (o.getColor() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, o.getColor().getID());
		stmt.setInt(idx++, o.getSequenceNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, T o) throws Exception {
		loadInfoByID(stmt, o);
		loadInfoOf(o.getColor());
	}

	@Override
	public int readDataIntoObject(ResultSet rs, T o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		long colorID = rs.getLong(idx++);
		o.setColor(rs.wasNull() ? null : new Color(colorID));
		o.setSequenceNumber(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((EmbroideryColor) po).getEmblemTemplateLine().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return getClass().getSimpleName().substring(2) + " " + ((EmbroideryColor) po).getSequenceNumber();
	}

	/** @return the colours of the line, by sequence number, with their code and description */
	@Override
	public ArrayList<T> loadAll(long lineID) throws ServerArchipelException {
		ArrayList<T> colors = selectCollection(loadAll, Collections.singletonList(lineID), null, this::newObject);
		for (T o : colors)
			loadInfoOf(o.getColor());
		return colors;
	}
}
