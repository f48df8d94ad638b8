package obvatia.dal.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.dal.PDPOChild;
import obvatia.exceptions.ExceptionHandlerServer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Persistence delegate of the tax rates of a parent (a state or a city/county): one row per parent
 * and tax type, keyed by the parent's ID and TAXTYPE. A loaded rate carries its parent's ID as its
 * own ID. The subclass gives the statements, bound in this order:
 * <ul>
 * <li>CREATE: parent ID, TAXTYPE, STARTDATETAXRATE, OLDTAXRATE, NEWTAXRATE, SYSTEMUSER_ID, TIMESTAMP</li>
 * <li>STORE: STARTDATETAXRATE, OLDTAXRATE, NEWTAXRATE, SYSTEMUSER_ID, TIMESTAMP, parent ID, TAXTYPE</li>
 * <li>REMOVE: parent ID, TAXTYPE</li>
 * </ul>
 * The rate objects are read through their bean properties taxType, startDateTaxRate, oldTaxRate and
 * newTaxRate.
 */
public abstract class PDTaxRate<T extends PersistentObject & IPOChild> extends PDPOChild<T> {

	/** the subclass sets CREATE, STORE, REMOVE and LOAD */
	protected PDTaxRate() {
		super(null, null, null);
	}

	/** @return the parent's ID, which is also the ID the rate gets */
	@Override
	protected long create(PreparedStatement stmt, long parentID, T obj, long sysUserID) throws Exception {
		int idx = 1;
		stmt.setLong(idx++, parentID);
		stmt.setInt(idx++, getTaxType(obj));
		stmt.setDate(idx++, (Date) PropertyUtils.getSimpleProperty(obj, "startDateTaxRate"));
		stmt.setDouble(idx++, (Double) PropertyUtils.getSimpleProperty(obj, "oldTaxRate"));
		stmt.setDouble(idx++, (Double) PropertyUtils.getSimpleProperty(obj, "newTaxRate"));
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return parentID;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, T obj, long sysUserID) throws Exception {
		int idx = 1;
		stmt.setDate(idx++, (Date) PropertyUtils.getSimpleProperty(obj, "startDateTaxRate"));
		stmt.setDouble(idx++, (Double) PropertyUtils.getSimpleProperty(obj, "oldTaxRate"));
		stmt.setDouble(idx++, (Double) PropertyUtils.getSimpleProperty(obj, "newTaxRate"));
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(idx++, parentID);
		stmt.setInt(idx++, getTaxType(obj));
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, T obj) throws SQLException {
		stmt.setLong(1, parentID);
		try {
			stmt.setInt(2, getTaxType(obj));
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException("taxType of " + getErrorMessage(obj), e);
		}
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** a loaded rate holds its parent's ID */
	@Override
	protected long getParentID(PersistentObject po) {
		return po.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		try {
			return po.getClass().getSimpleName() + " " + po.getID() + " / " + PropertyUtils.getSimpleProperty(po, "taxType");
		} catch (Exception ex) {
			return po.getClass().getSimpleName() + " " + po.getID();
		}
	}

	private int getTaxType(T obj) throws Exception {
		return (Integer) PropertyUtils.getSimpleProperty(obj, "taxType");
	}
}
