/*
 * Persists transport articles in TRANSPORTARTICLE and their descriptions through a
 * DescriptionObjectPDHelper bound to TRANSPORTARTICLE_DESC. Every article read by loadInfo,
 * getCollection or getDefaultTransportArticle gets its descriptions from the helper after its row
 * is read. Every create or store writes the descriptions after the row, under the same ID. Spring
 * calls initialize after construction, which gives the helper its table before any of these
 * methods use it.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.TransportArticle;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Persistence of the transport articles (table TRANSPORTARTICLE, descriptions in
 * TRANSPORTARTICLE_DESC): the containers in which the goods of a standard delivery travel.
 */
@Repository
public class PDTransportArticle extends PersistenceDelegate<TransportArticle> implements IPDTransportArticle {

	/**
	 * Shared by all reads and writes; it is told its table only in initialize.
	 */
	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDTransportArticle(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		TABLENAME = "TRANSPORTARTICLE";
		// Order that readDataIntoObject and createOrStore follow by position; createOrStore writes
		// "Y" or "N" into DEFAULTTRANSPORTARTICLE.
		TABLE_FIELDS = "TRANSPORTARTICLE_ID,CODE,MAXFILLPERCENTAGE,VOLUMEFACTOR,DEFAULTTRANSPORTARTICLE,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from TRANSPORTARTICLE where TRANSPORTARTICLE_ID = ? ";
		CREATE = "insert into TRANSPORTARTICLE (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update TRANSPORTARTICLE set CODE = ?, MAXFILLPERCENTAGE = ?, VOLUMEFACTOR = ?, DEFAULTTRANSPORTARTICLE = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where TRANSPORTARTICLE_ID = ? ";
		REMOVE = "delete from TRANSPORTARTICLE where TRANSPORTARTICLE_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from TRANSPORTARTICLE where TRANSPORTARTICLE_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		pdDescr.initialize("TRANSPORTARTICLE_DESC");
	}

	/** Reads the columns of TABLE_FIELDS from idx on. */
	@Override
	public int readDataIntoObject(ResultSet rs, TransportArticle article, int idx) throws SQLException {
		article.setID(rs.getLong(idx++));
		article.setCode(rs.getString(idx++));
		// A NULL fill percentage or volume factor is read as 0 by getInt and getDouble; the flag
		// is true only for "Y", so NULL or any other text gives false.
		article.setMaxFillPercentage(rs.getInt(idx++));
		article.setVolumeFactor(rs.getDouble(idx++));
		article.setDefault("Y".equals(rs.getString(idx++)));
		article.setSystemUserID(rs.getLong(idx++));
		article.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/**
	 * No row raises NO_DATA_FOUND before any description is read; otherwise the descriptions are
	 * loaded by the article's ID.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, TransportArticle article) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, article.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, article, 1);
			article.setAllDescriptions(pdDescr.loadDescriptions(article.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Rows matching sc, or all rows when getSQLWhere gives null, ordered by code; readArticles
	 * adds the descriptions of each.
	 */
	@Override
	public ArrayList<TransportArticle> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from TRANSPORTARTICLE "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by TRANSPORTARTICLE.CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readArticles(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/** @return the transport article flagged as default (the first by code if several are), null if none */
	@Override
	public TransportArticle getDefaultTransportArticle() throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// "Y" is bound as a parameter; ordering by code fixes which article wins when several
			// are flagged.
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS
					+ " from TRANSPORTARTICLE where DEFAULTTRANSPORTARTICLE = ? order by TRANSPORTARTICLE.CODE");
			stmt.setString(1, "Y");
			ArrayList<TransportArticle> articles = readArticles(stmt);
			return articles.isEmpty() ? null : articles.get(0);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Makes one loadDescriptions call per row while the result set is still open; only the result
	 * set is closed here, and the caller closes the statement.
	 */
	private ArrayList<TransportArticle> readArticles(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<TransportArticle> articles = new ArrayList<TransportArticle>();
			while (rs.next()) {
				TransportArticle article = new TransportArticle();
				readDataIntoObject(rs, article, 1);
				article.setAllDescriptions(pdDescr.loadDescriptions(article.getID()));
				articles.add(article);
			}
			return articles;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Create binds new ID, code, fill percentage, volume factor, flag, user and time, seven in
	 * all; store binds code at 1 through time at 6 and the ID at 7, as STORE expects.
	 */
	private long createOrStore(PreparedStatement stmt, TransportArticle article, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = article.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "TRANSPORTARTICLE");
			article.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, article.getCode());
		stmt.setInt(index++, article.getMaxFillPercentage());
		stmt.setDouble(index++, article.getVolumeFactor());
		// Written as "Y" or "N" to match the "Y" test in readDataIntoObject.
		stmt.setString(index++, article.isDefault() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, article.getID());
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		article.setSystemUserID(sysUserID);
		article.setTimestamp(timestamp);
		// Runs only after the row write succeeded, keyed by id, which on create is the new ID.
		pdDescr.storeDescriptions(id, sysUserID, article.getAllDescriptions());
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, TransportArticle article, long sysUserID) throws Exception {
		return createOrStore(stmt, article, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, TransportArticle article, long sysUserID) throws Exception {
		createOrStore(stmt, article, sysUserID, false);
	}

	/**
	 * Only ID and code can be used in criteria; any other property throws
	 * IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("ID"))
			return "TRANSPORTARTICLE.TRANSPORTARTICLE_ID";
		if (property.equals("code"))
			return "TRANSPORTARTICLE.CODE";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
