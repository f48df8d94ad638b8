/*
 * Stores outgoing e-mails in EMAILDOCUMENT and serves the sending side. create inserts a new
 * e-mail, getEmailDocumentsToSend lists a plant's e-mails with status 1, and updateStatus records
 * the outcome. Each of these methods prepares its own SQL on the transaction's connection, so the
 * generic hooks of PersistenceDelegate throw UnsupportedOperationException. Missing references are
 * written as NULL through setID, and a NULL customer link is read back as null.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.util.SelectionCriteria;

import obvatia.bl.applicationaccess.EmailDocument;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The e-mails the server is to send (STATUS 1), has sent (2) or could not send (3), per plant.
 */
@Repository
public class PDEmailDocument extends PersistenceDelegate<PersistentObject> implements IPDEmailDocument {

	/**
	 * Thirteen columns: the insert has one placeholder for each in this order, and the reader
	 * addresses them by their position here.
	 */
	private static final String FIELDS = "emaildocument_id,plant_id,customer_link_id,emailsetting_id,fromaddress,toaddress,ccaddress,"
			+ "bccaddress,subject,body,source,status,timestamp";

	@Override
	public void create(EmailDocument ed) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			// The ID comes from the SEQ_EMAILDOCUMENT sequence and is set on the document before
			// the insert.
			stmt = con.prepareStatement("select SEQ_EMAILDOCUMENT.nextval from DUAL");
			rs = stmt.executeQuery();
			rs.next();
			ed.setID(rs.getLong(1));
			// The sequence statement is closed before the insert statement replaces it; rs is
			// cleared so the finally block closes only the insert statement.
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = con.prepareStatement("insert into EMAILDOCUMENT (" + FIELDS + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			int idx = 1;
			stmt.setLong(idx++, ed.getID());
			// A missing plant, link or setting passes 0, which setID writes as NULL.
			setID(stmt, idx++, ed.getPlant() == null ? 0 : ed.getPlant().getID());
			setID(stmt, idx++, ed.getCustomerLink() == null ? 0 : ed.getCustomerLink().getID());
			setID(stmt, idx++, ed.getEmailSetting() == null ? 0 : ed.getEmailSetting().getID());
			stmt.setString(idx++, ed.getFromAddress());
			stmt.setString(idx++, ed.getToAddress());
			stmt.setString(idx++, ed.getCcAddress());
			stmt.setString(idx++, ed.getBccAddress());
			stmt.setString(idx++, ed.getSubject());
			stmt.setString(idx++, ed.getBody());
			stmt.setString(idx++, ed.getSource());
			// The status is written as the caller set it on the document.
			stmt.setInt(idx++, ed.getStatus());
			// The row's timestamp is the time of the insert; updateStatus overwrites it later.
			stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	private static void setID(PreparedStatement stmt, int idx, long id) throws java.sql.SQLException {
		// Only positive IDs count as references; 0 and negative values become NULL, so a document
		// without a customer link stores NULL.
		if (id > 0)
			stmt.setLong(idx, id);
		else
			stmt.setNull(idx, Types.NUMERIC);
	}

	/** @return the e-mails of the plant still to send, oldest first */
	@Override
	public ArrayList<EmailDocument> getEmailDocumentsToSend(long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only rows of the plant with status 1 are read; since plant_id must equal the
			// argument, the plant column is never NULL here.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from EMAILDOCUMENT where plant_id = ? and status = 1 "
					+ "order by emaildocument_id");
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			ArrayList<EmailDocument> documents = new ArrayList<EmailDocument>();
			while (rs.next()) {
				EmailDocument ed = new EmailDocument();
				// Columns are read by their position in FIELDS; the e-mail setting at 4 and the
				// timestamp at 13 are not read.
				ed.setID(rs.getLong(1));
				ed.setPlant(new Plant(rs.getLong(2)));
				long customerLinkID = rs.getLong(3);
				// getLong gives 0 for NULL, so wasNull decides whether a link exists.
				ed.setCustomerLink(rs.wasNull() ? null : new CustomerLink(customerLinkID));
				ed.setFromAddress(rs.getString(5));
				ed.setToAddress(rs.getString(6));
				ed.setCcAddress(rs.getString(7));
				ed.setBccAddress(rs.getString(8));
				ed.setSubject(rs.getString(9));
				ed.setBody(rs.getString(10));
				ed.setSource(rs.getString(11));
				ed.setStatus(rs.getInt(12));
				documents.add(ed);
			}
			return documents;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If handle returns, the caller gets null rather than a list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public void updateStatus(long emailDocumentID, int status) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Setting the status, e.g. 2 after sending or 3 after a failure, also renews the row's
			// timestamp.
			stmt = Transaction.getConnection().prepareStatement("update EMAILDOCUMENT set status = ?, timestamp = ? where emaildocument_id = ?");
			stmt.setInt(1, status);
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(3, emailDocumentID);
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		// The generic hooks are not supported; create, getEmailDocumentsToSend and updateStatus
		// are the only access to the table.
		throw new UnsupportedOperationException("PDEmailDocument reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDEmailDocument reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDEmailDocument reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDEmailDocument reads and writes with its own queries");
	}
}
