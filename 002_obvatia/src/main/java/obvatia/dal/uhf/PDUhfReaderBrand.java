/*
 * Lists the reader brands from UHFREADERBRAND with a fixed query, giving each one its ID and name.
 * No statements are set for the PersistenceDelegate base, and create, store and loadInfo throw
 * instead of writing or loading.
 */
package obvatia.dal.uhf;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.uhf.UhfReaderBrand;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Delegate of UhfReaderBrand: the brands of UHF readers (UHFREADERBRAND), which the reader models name and the reader
 * configuration's brand combo lists. A brand is added by the reader model lookup (PDUhfReaderModel).
 */
@Repository
public class PDUhfReaderBrand extends PersistenceDelegate<UhfReaderBrand> implements IPDUhfReaderBrand {

	@Override
	public long create(PreparedStatement stmt, UhfReaderBrand obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUhfReaderBrand reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, UhfReaderBrand obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUhfReaderBrand reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UhfReaderBrand obj) throws Exception {
		throw new UnsupportedOperationException("PDUhfReaderBrand reads and writes with its own queries");
	}

	/** the brands, by name */
	@Override
	public ArrayList<UhfReaderBrand> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The criteria are not used: every brand is returned, sorted by name.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UhfReaderBrand> result = new ArrayList<UhfReaderBrand>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select UHFREADERBRAND_ID, NAME from UHFREADERBRAND order by NAME");
			rs = stmt.executeQuery();
			while (rs.next()) {
				UhfReaderBrand brand = new UhfReaderBrand();
				// Columns are read by position, with 1 the ID and 2 the name.
				brand.setID(rs.getLong(1));
				brand.setName(rs.getString(2));
				result.add(brand);
			}
		} catch (Exception ex) {
			// If the handler returns after an error, the brands read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
