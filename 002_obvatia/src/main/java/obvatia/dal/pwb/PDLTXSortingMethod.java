/*
 * Stores LTXSortingMethod on top of PDSimpleTable, which receives the table name and column names.
 * This class supplies the binding and reading of those column values, the object factory and the
 * handling of the method's devices. storeDetails rewrites the method's whole device list on each
 * store, and loadDetails reads it back joined with the device table.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.LTXSortingDevice;
import obvatia.bl.pwb.LTXSortingMethod;
import obvatia.bl.pwb.LTXSortingMethodDevice;
import obvatia.bl.pwb.LTXSortingScheme;
import obvatia.dal.PDSimpleTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The sorting methods of the residential laundry (LTXSORTINGMETHOD): code, description, sort type and the sorting scheme
 * it sorts by; its sorting devices (LTXSORTINGMETHODDEVICE) are stored and read with it.
 */
@Repository
public class PDLTXSortingMethod extends PDSimpleTable<LTXSortingMethod> implements IPDLTXSortingMethod {

	public PDLTXSortingMethod() {
		// bindValues and readValues handle code, description, sort type and scheme in the order of
		// the last four names here, so these lists must change together.
		super("LTXSORTINGMETHOD", "CODE", "CODE", "DESCRIPTION", "SORTTYPE", "LTXSORTINGSCHEME_ID");
	}

	/** the method's devices as the method holds them: those not deleted ('D') */
	@Override
	protected void storeDetails(LTXSortingMethod o, long sysUserID) throws SQLException {
		Connection con = Transaction.getConnection();
		try (PreparedStatement del = con.prepareStatement("delete from LTXSORTINGMETHODDEVICE where LTXSORTINGMETHOD_ID = ?");
				PreparedStatement ins = con.prepareStatement("insert into LTXSORTINGMETHODDEVICE (LTXSORTINGMETHOD_ID, LTXSORTINGDEVICE_ID, "
						+ "SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)")) {
			// All stored device rows of the method are deleted first and the kept devices then
			// inserted, so the table ends up matching the list; a device listed twice is inserted
			// twice.
			del.setLong(1, o.getID());
			del.executeUpdate();
			for (Object d : o.getAllSortingMethodDevices()) {
				LTXSortingMethodDevice smd = (LTXSortingMethodDevice) d;
				// Devices flagged 'D' and entries without a device are skipped, so removing a
				// device needs no statement of its own.
				if (smd.getDbFlag() == 'D' || smd.getLtxSortingDevice() == null)
					continue;
				ins.setLong(1, o.getID());
				ins.setLong(2, smd.getLtxSortingDevice().getID());
				ins.setLong(3, sysUserID);
				// Each row gets the current time at its own insert.
				ins.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
				ins.executeUpdate();
			}
		}
	}

	/** the method's devices, with their code and description */
	@Override
	public void loadDetails(LTXSortingMethod o) throws ServerArchipelException {
		ArrayList<LTXSortingMethodDevice> devices = new ArrayList<LTXSortingMethodDevice>();
		try (PreparedStatement stmt = Transaction.getConnection().prepareStatement("select D.LTXSORTINGDEVICE_ID, D.CODE, D.DESCRIPTION "
				+ "from LTXSORTINGMETHODDEVICE M, LTXSORTINGDEVICE D where D.LTXSORTINGDEVICE_ID = M.LTXSORTINGDEVICE_ID "
				+ "and M.LTXSORTINGMETHOD_ID = ? order by D.CODE")) {
			stmt.setLong(1, o.getID());
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					// Only ID, code and description are filled; the device's other fields keep the
					// defaults of a new LTXSortingDevice.
					LTXSortingDevice device = new LTXSortingDevice();
					device.setID(rs.getLong(1));
					device.setCode(rs.getString(2));
					device.setDescription(rs.getString(3));
					LTXSortingMethodDevice smd = new LTXSortingMethodDevice();
					smd.setLtxSortingMethod(o);
					smd.setLtxSortingDevice(device);
					devices.add(smd);
				}
			}
		} catch (SQLException e) {
			// On failure the handler is called, and the devices read so far are still set on the
			// method.
			ExceptionHandlerServer.handle(e);
		}
		o.setAllSortingMethodDevices(devices);
	}

	@Override
	protected LTXSortingMethod newObject() {
		return new LTXSortingMethod();
	}

	@Override
	protected int bindValues(PreparedStatement stmt, int idx, LTXSortingMethod obj) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.getDescription());
		stmt.setInt(idx++, obj.getSortType());
		if (obj.getLtxSortingScheme() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getLtxSortingScheme().getID());
		return idx;
	}

	@Override
	protected int readValues(ResultSet rs, int idx, LTXSortingMethod obj) throws SQLException {
		obj.setCode(rs.getString(idx++));
		obj.setDescription(rs.getString(idx++));
		obj.setSortType(rs.getInt(idx++));
		long schemeID = rs.getLong(idx++);
		// A NULL scheme leaves the method's scheme as it is; otherwise the method gets a scheme
		// stub holding only its ID.
		if (!rs.wasNull()) {
			obj.setLtxSortingScheme(new LTXSortingScheme());
			obj.getLtxSortingScheme().setID(schemeID);
		}
		return idx;
	}
}
