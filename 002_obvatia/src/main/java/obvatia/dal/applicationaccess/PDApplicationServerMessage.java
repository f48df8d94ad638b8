/*
 * Reads one localized message text from APPLICATIONSERVERMESSAGE by the name of a message type and
 * a language id, with its own query on the connection that Transaction hands out. The generic
 * create, store, loadInfo and getCollection of the base delegate each throw
 * UnsupportedOperationException, so the lookup method is the only way in the shown code to get
 * data from this delegate.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import java.util.ArrayList;
import obvatia.util.SelectionCriteria;

import obvatia.bl.applicationaccess.ApplicationServerMessage;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * The messages the application server shows the users of the clients, by type (the name of
 * ApplicationServerMessage.Type) and language.
 */
@Repository
public class PDApplicationServerMessage extends PersistenceDelegate<PersistentObject> implements IPDApplicationServerMessage {

	/** @return the message of the type in the language, null if there is none */
	@Override
	public String getApplicationServerMessageByTypeAndLanguage(ApplicationServerMessage.Type messageType, long languageID)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The type is matched by the enum constant's name, so renaming a constant in
			// ApplicationServerMessage.Type stops the existing rows with the old name from
			// matching.
			stmt = Transaction.getConnection().prepareStatement("select message from APPLICATIONSERVERMESSAGE where messagetype = ? and language_id = ?");
			stmt.setString(1, messageType.name());
			stmt.setLong(2, languageID);
			rs = stmt.executeQuery();
			// Only the first row is read; if several rows share type and language, which text
			// comes back depends on the order the database returns them in.
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception ex) {
			// Any failure goes to the handler, including a null messageType failing at name(); if
			// handle returns instead of throwing, the caller gets null, the same as for a missing
			// message.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			// Runs on every path, also after the early return, and closes the result set and
			// statement but not the connection.
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public long create(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDApplicationServerMessage reads and writes with its own queries");
	}

	@Override
	public void store(PreparedStatement stmt, PersistentObject obj, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDApplicationServerMessage reads and writes with its own queries");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PersistentObject obj) throws Exception {
		throw new UnsupportedOperationException("PDApplicationServerMessage reads and writes with its own queries");
	}

	@Override
	public ArrayList<PersistentObject> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDApplicationServerMessage reads and writes with its own queries");
	}
}
