package obvatia.dal.uhf;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.uhf.UhfReaderBrand;
import obvatia.bl.uhf.UhfReaderModel;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import java.sql.ResultSet;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Delegate of UhfReaderModel.
 */
@Repository
public class PDUhfReaderModel extends PersistenceDelegate<PersistentObject> implements IPDUhfReaderModel {

	@Override
	public UhfReaderModel getUniqueUhfReaderModel(long brandNumber, long modelNumber, boolean createIfNotExists) throws ServerArchipelException {
		throw new UnsupportedOperationException("not written yet");
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUhfReaderModel reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUhfReaderModel reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDUhfReaderModel reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// the reader models with their brands, by brand and name
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PersistentObject> result = new ArrayList<PersistentObject>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select M.UHFREADERMODEL_ID, M.NAME, M.MAXSENSITIVITY, B.UHFREADERBRAND_ID, B.NAME"
					+ " from UHFREADERMODEL M join UHFREADERBRAND B on B.UHFREADERBRAND_ID = M.UHFREADERBRAND_ID"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by B.NAME, M.NAME");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UhfReaderModel model = new UhfReaderModel();
				model.setID(rs.getLong(1));
				model.setName(rs.getString(2));
				model.setMaxSensitivity(rs.getInt(3));
				UhfReaderBrand brand = new UhfReaderBrand();
				brand.setID(rs.getLong(4));
				brand.setName(rs.getString(5));
				model.setUhfBrand(brand);
				result.add(model);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
