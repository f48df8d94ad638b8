/*
 * Reads UHF reader models together with their brands, using its own SQL instead of the base
 * class's generic statements. getUniqueUhfReaderModel finds one model by brand ID and model
 * number, and it can insert the brand and the model first. getCollection lists the models that
 * match the selection criteria. getDBColumnByProperty maps the "uhfBrand" criterion onto the
 * joined brand column. Both readers build a UhfReaderModel holding a UhfReaderBrand that carries
 * only an ID and a name. The generic create, store and loadInfo hooks throw.
 */
package obvatia.dal.uhf;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.uhf.UhfReaderBrand;
import obvatia.bl.uhf.UhfReaderModel;
import obvatia.dal.DbUtils;
import obvatia.dal.SqlHelper;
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
		// the model that a reader reports by its maker's number (the brand's ID) and model number; a new brand and model
		// are named by their numbers
		String sql = "select M.UHFREADERMODEL_ID, M.NAME, M.MAXSENSITIVITY, B.NAME from UHFREADERMODEL M join UHFREADERBRAND B on "
				+ "B.UHFREADERBRAND_ID = M.UHFREADERBRAND_ID where B.UHFREADERBRAND_ID = ? and M.MODELNUMBER = ?";
		// A null row means no model matches. The columns come in the select's order: model ID,
		// model name, sensitivity, brand name.
		Object[] row = SqlHelper.row(sql, brandNumber, modelNumber);
		if (row == null && createIfNotExists) {
			// The brand is inserted only when no brand row has this ID, so the brand's ID is the
			// reported number itself.
			if (SqlHelper.row("select 1 from UHFREADERBRAND where UHFREADERBRAND_ID = ?", brandNumber) == null)
				SqlHelper.execute("insert into UHFREADERBRAND (UHFREADERBRAND_ID, NAME) values (?, ?)", brandNumber, String.valueOf(brandNumber));
			// The model ID comes from the sequence, and the sensitivity starts at 0.
			SqlHelper.execute("insert into UHFREADERMODEL (UHFREADERMODEL_ID, UHFREADERBRAND_ID, MODELNUMBER, NAME, MAXSENSITIVITY) values (?, ?, ?, ?, 0)",
					getSequenceNextVal("SEQ_UHFREADERMODEL"), brandNumber, modelNumber, String.valueOf(modelNumber));
			// The new row is read back with the same query, so a created model is built the same
			// way as a found one.
			row = SqlHelper.row(sql, brandNumber, modelNumber);
		}
		// This is reached when no model exists and createIfNotExists is false.
		if (row == null)
			return null;
		UhfReaderModel model = new UhfReaderModel();
		model.setID(((Number) row[0]).longValue());
		model.setName((String) row[1]);
		// A NULL sensitivity is read as 0.
		model.setMaxSensitivity(row[2] == null ? 0 : ((Number) row[2]).intValue());
		UhfReaderBrand brand = new UhfReaderBrand();
		// The brand ID can be taken from the argument because the where clause makes it equal to
		// B.UHFREADERBRAND_ID.
		brand.setID(brandNumber);
		brand.setName((String) row[3]);
		model.setUhfBrand(brand);
		return model;
	}

	/** the reader models of a brand (uhfBrand), as the reader configuration's brand combo chooses them */
	@Override
	public String getDBColumnByProperty(String property) {
		// "B" is the brand alias in getCollection's query, so a uhfBrand criterion filters the
		// join. Every other property goes to the base mapping.
		return "uhfBrand".equals(property) ? "B.UHFREADERBRAND_ID" : super.getDBColumnByProperty(property);
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// The base class's generic insert path cannot be used for this type. Callers go through
		// getUniqueUhfReaderModel, which inserts by itself.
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
			// Criteria columns must use the aliases M and B. Rows are sorted by brand name first,
			// then by model name.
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
				// getInt returns 0 for an SQL NULL, which matches the NULL handling in
				// getUniqueUhfReaderModel.
				model.setMaxSensitivity(rs.getInt(3));
				UhfReaderBrand brand = new UhfReaderBrand();
				brand.setID(rs.getLong(4));
				brand.setName(rs.getString(5));
				model.setUhfBrand(brand);
				result.add(model);
			}
		} catch (Exception ex) {
			// If the handler returns, the list built so far is returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
