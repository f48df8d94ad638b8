/*
 * Reads, validates and updates the PEAKUSERS table, which holds one row per application server per
 * day and one totals row per day whose application server id is null. Each server row keeps two
 * peak counters and a taskusers column: an ABSCripto-encrypted string "rowid-cs-cf-sl-fl" carrying
 * the current single and full task users and the single and full task licenses. When the rowid
 * inside that string differs from the row's own id, or the string is empty, the row's data is
 * treated as invalid. checkLogin loads this server's row for today, counts the new user, checks
 * licenses against all recently active servers, stores the row, refreshes the totals row and
 * checks again. storeLicenses and storeUsers write licenses and current counts, and the get
 * methods read rows for display. getCollection and checkLogin serialize on a shared lock object.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PeakUsers;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSCripto;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Extends PersistenceDelegate, so the CREATE, STORE and LOAD statements set in the constructor are
 * filled by create, store and loadInfo(stmt, po) below.
 */
@Repository
final public class PDPeakUsers extends PersistenceDelegate<PeakUsers> implements IPDPeakUsers {

	/**
	 * Lock shared by getCollection and checkLogin, so that one instance never runs two of these
	 * read-check-write sequences at the same time.
	 */
	private final Object myFlag = new Object();

	public PDPeakUsers() {
		// The six placeholders are bound in createOrStore's create branch in this order: id,
		// today's date, server id or NULL, both peaks, taskusers.
		CREATE =
			"insert into PEAKUSERS (PEAKUSERS_ID, logindate, applicationserver_id, " +					//	1
			"peaksingletaskusers, peakfulltaskusers, taskusers) " +										//	2
			"values (?, ?, ?, ?, ?, ?) ";																//	3
		// Parameter order is the three value columns first, then the key; createOrStore's store
		// branch binds in exactly this order, so both must change together.
		STORE =
			"update PEAKUSERS set " +
			"peaksingletaskusers = ?, peakfulltaskusers = ?, taskusers = ? " +
			"  where logindate = ? and applicationserver_id = ? ";

		// The selected columns are read by position in loadInfo(stmt, po): id, date, single peak,
		// full peak, taskusers.
		LOAD =
			"select PEAKUSERS_ID, logindate, " +																//	1
			"peaksingletaskusers, peakfulltaskusers, taskusers " +										//	2
			"from PEAKUSERS where logindate = ? and applicationserver_id = ? ";
	}

	/**
	 * Returns only id, login date and the encrypted taskusers of today's rows, so the peak fields
	 * stay at their fillDefaultValues values.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria theSC) throws ServerArchipelException {
		ArrayList al = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		synchronized (myFlag) {
			try {
				String sqlStatement =
					"select PeakUsers.PEAKUSERS_ID, PeakUsers.LoginDate, PeakUsers.TASKUSERS " +
					"from PeakUsers " +
					"where LoginDate = ?";

				// Extra criteria from theSC are appended with AND, and their bind variables start
				// at index 2 because index 1 is the login date.
				String sqlWhere = getSQLWhere(theSC);
				if (sqlWhere != null) {
					sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
				}
				// Oracle row locking: the selected rows stay locked until the transaction ends,
				// and NOWAIT makes the query fail at once, not block, when another session already
				// holds them.
				sqlStatement = sqlStatement.concat(" for update of PeakUsers.PEAKUSERS_ID NOWAIT");

				stmt = con.prepareStatement(sqlStatement);
				stmt.setDate(1, ABSUtil.getTruncSysdate());//TODO forma de obtener fecha sin hora desde el servidor?
				if (sqlWhere != null) {
					doBindVariables(2, stmt, theSC);
				}

				rs = stmt.executeQuery();
				// The fetch size only sizes the list up front; the list still grows with the rows
				// read.
				al = new ArrayList(rs.getFetchSize());
				while (rs.next()) {
					PeakUsers peakusers = new PeakUsers();
					peakusers.fillDefaultValues();

					peakusers.setRowID(rs.getLong(1));
					peakusers.setLoginDate(rs.getDate(2));
					peakusers.setTaskusers(rs.getString(3));
					al.add(peakusers);
				}
			} catch (Exception e) {
				// Exceptions go to ExceptionHandlerServer, so the method returns null when the
				// handler does not throw.
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(rs, stmt);
			}
		}
		return al;
	}

	/**
	 * Lists today's rows of servers whose applicationserver timestamp falls within a recent
	 * window; isConnectionPossible and updateTotalPeakUsers sum their counts as the set of live
	 * servers.
	 */
	@Override
	public ArrayList getCollectionForLogin() throws ServerArchipelException {
		ArrayList al = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// Cutoff is the current time shifted by -360000 ms (six minutes), so servers whose
		// applicationserver timestamp is older than that are left out.
		Timestamp timestamp =  ABSUtil.getDateTimePlusMillis(new Timestamp(System.currentTimeMillis()), -360000 );

		try {
			// The inner join on applicationserver_id drops the totals row, whose server id is
			// null.
			String sqlStatement =
				"  select PeakUsers.PEAKUSERS_ID, PeakUsers.LoginDate, PeakUsers.TASKUSERS \n" +
				"  from PeakUsers,applicationserver app \n" +
				"  where app.applicationserver_id = PeakUsers.Applicationserver_Id\n" +
				"  and LoginDate = ?\n" +
				"  and app.timestamp >= ?  ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, ABSUtil.getTruncSysdate());//TODO forma de obtener fecha sin hora desde el servidor?
			stmt.setTimestamp(2, timestamp);

			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) {
				PeakUsers peakusers = new PeakUsers();
				peakusers.fillDefaultValues();

				peakusers.setRowID(rs.getLong(1));
				peakusers.setLoginDate(rs.getDate(2));
				peakusers.setTaskusers(rs.getString(3));
				al.add(peakusers);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return al;
	}

	/**
	 * Recomputes today's totals row: its peaks become the larger of the stored peak and the sum of
	 * current users over the live servers.
	 */
	@Override
	public void updateTotalPeakUsers() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			Date sysDate = ABSUtil.getTruncSysdate();
			long peakSingle = 0,
				peakFull = 0;
			// NVL maps a null server id to 0, so this matches the totals row; a row with server id
			// 0 would match too.
			String sqlStatement =
				"SELECT peakusers.peakusers_id, peakusers.peaksingletaskusers, peakusers.peakfulltaskusers \n" +
				"FROM peakusers \n" +
				"WHERE NVL(peakusers.applicationserver_id, 0) = 0 \n" +
				"      AND peakusers.logindate = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, sysDate);
			rs = stmt.executeQuery();
			// -1 marks "no totals row found" for the check below.
			long id = -1;
			if (rs.next()) {
				id = rs.getLong(1);
				peakSingle = rs.getLong(2);
				peakFull = rs.getLong(3);
				// wasNull tests the last column read, peakfulltaskusers, so a null full peak is
				// treated the same as a missing row.
				if (rs.wasNull()) {
					id = -1;
				}
			}
			// Closed here because stmt and rs are reused for the update below; the finally block
			// only closes the last ones.
			rs.close();
			stmt.close();

			// Antes de actualizar el registro de totales, ver si en la tabla PeakUsers existe un row con
			// ApplicationServerId = NULL y Fecha del dia, si no existe, crearlo inicializado en 0
			if (id <= 0) {
				// Crear el row del TOTAL
				addPeakUsersTotalsRow();
				// Al haberlo creado actualizar las variables de peak como 0
				peakSingle = 0;
				// A newly created totals row starts at zero, so the stored peaks used in the
				// comparison are reset to match.
				peakFull = 0;
			}

			// Hay que recorrer todos los peakusers correspondientes al dia (menos el del total) y sumar sus users actuales para guardar en
			// peaksingletask y peakfulltask respectivamente
			long totalCurrentSingle = 0,
				totalCurrentFull = 0;
			// Sums come only from servers returned by getCollectionForLogin, so a server that
			// stopped updating its timestamp no longer adds to the total.
			ArrayList al = getCollectionForLogin();
			for (int i = 0; i < al.size(); i++) {
				PeakUsers peakUsers = (PeakUsers) al.get(i);
				TaskUsers taskUsers = null;
				// An empty or null taskusers yields a TaskUsers with rowid -1, which fails the
				// check below.
				if (peakUsers.getTaskusers() != null && (peakUsers.getTaskusers() != null && peakUsers.getTaskusers().length() != 0)) {
					taskUsers = getStringsFromTaskUsers(ABSCripto.decryptPassword(peakUsers.getTaskusers()));
				} else {
					taskUsers = new TaskUsers();
				}

				// Any server row with invalid data rolls back the whole transaction and returns
				// before the totals row is updated.
				if ((taskUsers.rowid == -1) || (taskUsers.rowid != -1 && taskUsers.rowid != peakUsers.getRowID())) {
					//ERROR: el row id almacenado en el taskusers no coincide con el peakusers
					//invalidar la transaccion para no afectar la validez de PeakUsers
					Transaction.rollback();
					return;
				}

				// cs and cf are the current single and full task users decoded from the server
				// row.
				totalCurrentSingle += taskUsers.cs;
				totalCurrentFull += taskUsers.cf;
			}

			sqlStatement =
				"update PeakUsers set \n " +
				"PeakUsers.Peaksingletaskusers = ? , PeakUsers.Peakfulltaskusers = ? " +
				" where nvl(PeakUsers.Applicationserver_Id,0) = 0\n" +
				" and PeakUsers.Logindate = ?";

			stmt = con.prepareStatement(sqlStatement);
			// Keeps the peak monotonic for the day; for example a stored single peak of 7 and a
			// current sum of 9 stores 9, while a sum of 5 keeps 7.
			if (totalCurrentSingle > peakSingle) {
				stmt.setLong(1, totalCurrentSingle);
			} else {
				stmt.setLong(1, peakSingle);
			}

			if (totalCurrentFull > peakFull) {
				stmt.setLong(2, totalCurrentFull);
			} else {
				stmt.setLong(2, peakFull);
			}
			stmt.setDate(3, sysDate);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Expects stmt to be prepared from LOAD; it binds today's date and the server id and fills po
	 * by column position.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, PeakUsers po) throws Exception {
		PeakUsers peakusers = po;
		int idx = 1;
		stmt.setDate(idx++, ABSUtil.getTruncSysdate());//TODO forma de obtener fecha sin hora desde el servidor?
		stmt.setLong(idx++, peakusers.getApplicationServer().getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// The vendor code NO_DATA_FOUND lets callers such as internalStoreUsers tell "no
				// row for today" apart from other SQL errors.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			idx = 1;
			peakusers.setRowID(rs.getLong(idx++));
			peakusers.setLoginDate(rs.getDate(idx++));
			peakusers.setPeakSingleTaskUsers(rs.getInt(idx++));
			peakusers.setPeakFullTaskUsers(rs.getInt(idx++));
			peakusers.setTaskusers(rs.getString(idx++));

		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Loads only the linked application server, and only when one is set.
	 */
	@Override
	public void loadDetails(PeakUsers po) throws ServerArchipelException {
		PeakUsers peakusers = po;

		if (peakusers.getApplicationServer() != null) {
			genericLoadInfo(peakusers.getApplicationServer());
		}
	}

	/**
	 * Shared by create and store; the create branch binds the key columns first, while the store
	 * branch binds them last, each matching the placeholder order of CREATE or STORE.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = 0;

		PeakUsers peakusers = (PeakUsers) po;

		if (createOperation) {
			// Obtener el proximo ID
			id = getTableNextID(Transaction.getConnection(), "PEAKUSERS");
			peakusers.setID(id);
			peakusers.setRowID(id);
			stmt.setLong(index++, peakusers.getRowID());
			stmt.setDate(index++, ABSUtil.getTruncSysdate());//TODO forma de obtener fecha sin hora desde el servidor?

			if (peakusers.getApplicationServer() == null) {
				// A null application server stores a NULL server id; addPeakUsersTotalsRow relies
				// on this to create the totals row.
				stmt.setNull(index++, Types.NUMERIC);
			} else {
				stmt.setLong(index++, peakusers.getApplicationServer().getID());
			}
		}

		stmt.setLong(index++, peakusers.getPeakSingleTaskUsers());
		stmt.setLong(index++, peakusers.getPeakFullTaskUsers());
		stmt.setString(index++, peakusers.getTaskusers());

		if (!createOperation) {
			// Update key is today's date plus the server id, so a store only ever updates today's
			// row for this server.
			stmt.setDate(index++, ABSUtil.getTruncSysdate());//TODO forma de obtener fecha sin hora desde el servidor?
			stmt.setLong(index++, peakusers.getApplicationServer().getID());
		}

		int rows = stmt.executeUpdate();

		// An update that matches no row is reported as NO_DATA_FOUND; a create returns the new id,
		// a store returns 0.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;
	}

	/**
	 * Re-reads the row id from the database by today's date and the server id after a create; the
	 * same is done after a store.
	 */
	@Override
	protected void actionsAfterCreatePO(PeakUsers po) throws ServerArchipelException {
		PeakUsers peakusers = po;
		peakusers.setRowID(getRowID(peakusers.getApplicationServer().getID()));
	}

	@Override
	protected void actionsAfterStorePO(PeakUsers po) throws ServerArchipelException {
		actionsAfterCreatePO(po);
	}

	/**
	 * Looks up today's PEAKUSERS_ID for one server; info stays -1 unless a row is actually read.
	 */
	private long getRowID(long idApplicationServer) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = null;
		ResultSet rs = null;
		long info = -1;
		try {
			con = Transaction.getConnection();
			stmt = con.prepareStatement("select PEAKUSERS_ID from PEAKUSERS where LOGINDATE = ? and APPLICATIONSERVER_ID = ? ");
			stmt.setDate(1, ABSUtil.getTruncSysdate());//TODO forma de obtener fecha sin hora desde el servidor?
			stmt.setLong(2, idApplicationServer);

			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			info = rs.getLong(1);
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return info;
	}

	@Override
	public long create(PreparedStatement stmt, PeakUsers po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, PeakUsers po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Makes sure this server has a row for today and sets its licenses to stl and ftl, with the
	 * current counts inside taskusers reset to zero.
	 */
	@Override
	public void storeLicenses(long stl, long ftl) throws ServerArchipelException {

		// Se registra la informacion del servidor con cero peak usuarios y se modifican sus datos con las licencias solamente.

		ApplicationServer as = AppServer.getInstance().getRegisteredDBObject();

		// crear el row del servidor; si ya existe, cargarlo
		PeakUsers pu = new PeakUsers();
		// The row starts with zero peaks and counts; it is only inserted if no row exists yet.
		pu.fillDefaultValues();
		pu.setPeakSingleTaskUsers(0L);
		pu.setPeakFullTaskUsers(0L);
		pu.setCurrentSingleTaskUsers(0L);
		pu.setCurrentFullTaskUsers(0L);
		pu.setSingleTaskLicenses((int) stl);
		pu.setFullTaskLicenses((int) ftl);
		pu.setApplicationServer(as);
		try {
			create(pu, false);
		} catch (Exception ex) {
			// The handler is called with its flags; a UniqueConstrainedException from it means
			// today's row already exists, and that row is loaded so its id and peaks are kept.
			try {
				ExceptionHandlerServer.handle(ex, "system", " ", true, false);
			} catch (UniqueConstrainedException uce) {
				loadInfo(pu);
			}
		}

		// Set again because loadInfo may have replaced the values with the stored ones.
		pu.setSingleTaskLicenses((int) stl);
		pu.setFullTaskLicenses((int) ftl);
		try {
			// Uses the row id of the created or loaded row so the encoded string passes the rowid
			// check, for example "42-0-0-10-5" for row 42 with 10 single and 5 full licenses.
			pu.setTaskusers(ABSCripto.encryptPassword(getTaskUsersString(pu.getRowID(), 0, 0, (int) stl, (int) ftl)));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, " ");
		}

		// A row loaded after a unique-constraint error keeps its peaks, because store writes the
		// values loaded into pu.
		store(pu);
	}

	/*
	* Crea en la tabla de PeakUsers "el TOTAL" (registro del applicationServer_id nulo) del total de Peakusers acumulados por peakusers de cada applicationserver
	*/
	@Override
	public void addPeakUsersTotalsRow() {
		// The totals row has no application server and no taskusers string, so getHistoryPeakUsers
		// and getDataForLicenseScreen read zero current counts from it.
		PeakUsers puTotal = new PeakUsers();
		puTotal.setApplicationServer(null);
		puTotal.setTaskusers(null);
		puTotal.setPeakSingleTaskUsers(0L);
		puTotal.setPeakFullTaskUsers(0L);
		puTotal.setCurrentSingleTaskUsers(0L);
		puTotal.setCurrentFullTaskUsers(0L);

		try {
			create(puTotal, false);
		} catch (Exception ex) {
			// Failures, including a totals row that already exists, are only logged, so
			// updateTotalPeakUsers goes on with its update.
			ExceptionHandlerServer.addToLog(ex.getMessage());
		}
	}

	/**
	 * Public entry point; every exception from internalStoreUsers is passed to
	 * ExceptionHandlerServer.
	 */
	@Override
	public void storeUsers(long singleUsers, long fullUsers) throws ServerArchipelException {
		try {
			internalStoreUsers(singleUsers, fullUsers);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Replaces the current single and full user counts in this server's taskusers string with the
	 * given values, keeping the stored licenses and leaving the peak columns as loaded.
	 */
	private void internalStoreUsers(long singleUsers, long fullUsers) throws Exception {
		PeakUsers pu = new PeakUsers();
		pu.fillDefaultValues();
		pu.setApplicationServer(AppServer.getInstance().getRegisteredDBObject());
		Connection conn = null;
		PreparedStatement stmt = null;
		TaskUsers tu = null;

		// A prepared LOAD statement is used directly so that a missing row can be caught by its
		// error code.
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOAD);
			loadInfo(stmt, pu);
		} catch (SQLException sqle) {
			// When today's row does not exist yet, ServerMgr.storeLicenses is called and the row
			// is then loaded through the generic loadInfo; any other SQL error is rethrown.
			if (sqle.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) {
				// No hay row del servidor para el dia de hoy: registrar las licencias y volver a cargar
				ServerMgr.getInstance().storeLicenses();
				loadInfo(pu);
			} else {
				throw sqle;
			}
		} finally {
			DbUtils.close(stmt);
		}

		// Empty data decodes to all zeros, so the licenses written below would be zero.
		if (pu.getTaskusers() != null && (pu.getTaskusers() != null && pu.getTaskusers().length() != 0)) {
			tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(pu.getTaskusers()));
		} else {
			tu = new TaskUsers();
		}

		pu.setSingleTaskLicenses(tu.sl);
		pu.setFullTaskLicenses(tu.fl);

		pu.setCurrentSingleTaskUsers(singleUsers);
		pu.setCurrentFullTaskUsers(fullUsers);

		// The rowid encoded here is the loaded row's id, which keeps the string valid for later
		// checks.
		pu.setTaskusers(ABSCripto.encryptPassword(getTaskUsersString(pu.getRowID(), singleUsers, fullUsers, pu.getSingleTaskLicenses(), pu
			.getFullTaskLicenses())));

		store(pu);
	}

	/**
	 * Returns 1 after counting one more user of the given kind into pu, or -3 when pu's taskusers
	 * data is invalid; it only changes pu in memory, and checkLogin stores it.
	 */
	private int isPeakUserPerAppServerValid(PeakUsers pu, boolean isSingleTaskSysUser) throws Exception {

		int val = 1;
		long peakSingle = pu.getPeakSingleTaskUsers();
		long peakFull = pu.getPeakFullTaskUsers();
		TaskUsers tu = null;

		if (pu.getTaskusers() != null && (pu.getTaskusers() != null && pu.getTaskusers().length() != 0)) {
			tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(pu.getTaskusers()));
		} else {
			tu = new TaskUsers();
		}

		// An empty string or one whose rowid differs from the row id fails here, before any
		// counter is changed.
		if (tu.rowid == -1 || (tu.rowid != -1 && tu.rowid != pu.getRowID())) {
			//ERROR: el row id almacenado en el taskusers no coincide con el peakusers
			val = -3;
			return val;
		}

		// Current counts and licenses are taken from the decoded string, not from the database
		// columns.
		long currentSingle = tu.cs;
		pu.setCurrentSingleTaskUsers(currentSingle);
		long currentFull = tu.cf;
		pu.setCurrentFullTaskUsers(currentFull);

		long totalSingleLic = tu.sl;
		pu.setSingleTaskLicenses(totalSingleLic);
		long totalFullLic = tu.fl;
		pu.setFullTaskLicenses(totalFullLic);

		// Only the counter of the user's kind grows; for example full users 3 with a full peak of
		// 3 become current 4 and peak 4.
		if (isSingleTaskSysUser) {
			long newCurrentSingleTaskUsers = currentSingle + 1;
			pu.setCurrentSingleTaskUsers(newCurrentSingleTaskUsers);
			if (newCurrentSingleTaskUsers > peakSingle) {
				pu.setPeakSingleTaskUsers(newCurrentSingleTaskUsers);
			}
		} else {
			long newCurrentFullTaskUsers = currentFull + 1;
			pu.setCurrentFullTaskUsers(newCurrentFullTaskUsers);
			if (newCurrentFullTaskUsers > peakFull) {
				pu.setPeakFullTaskUsers(newCurrentFullTaskUsers);
			}
		}

		// Re-encodes with the new current count so that storeInfo persists it together with the
		// raised peak.
		pu.setTaskusers(ABSCripto.encryptPassword(getTaskUsersString(pu.getRowID(), pu.getCurrentSingleTaskUsers(), pu.getCurrentFullTaskUsers(), pu
			.getSingleTaskLicenses(), pu.getFullTaskLicenses())));

		return val;
	}

	/**
	 * Sums current users over all live servers and compares them with the licenses: returns 1 when
	 * allowed, -1 for too many full task users, -2 for too many users overall, -3 for invalid
	 * data; every result other than 1 rolls back the transaction.
	 */
	private int isConnectionPossible(boolean isSingleTaskSysUser, boolean beforeStore) throws Exception {
		int val = 1;

		long totalCurrentSingle = 0,
			totalCurrentFull = 0,
			totalSingleLicense = 0,
			totalFullLicense = 0;
		// Live servers only, the same set that updateTotalPeakUsers sums.
		ArrayList al = getCollectionForLogin();
		for (int i = 0; i < al.size(); i++) {
			PeakUsers peakUsers = (PeakUsers) al.get(i);
			TaskUsers taskUsers = null;
			if (peakUsers.getTaskusers() != null && (peakUsers.getTaskusers() != null && peakUsers.getTaskusers().length() != 0)) {
				taskUsers = getStringsFromTaskUsers(ABSCripto.decryptPassword(peakUsers.getTaskusers()));
			} else {
				taskUsers = new TaskUsers();
			}

			// One invalid server row makes the whole check fail with -3.
			if ((taskUsers.rowid == -1) || (taskUsers.rowid != -1 && taskUsers.rowid != peakUsers.getRowID())) {
				//ERROR: el row id almacenado en el taskusers no coincide con el peakusers
				val = -3;
				//invalidar la transaccion para no afectar la validez de PeakUsers
				Transaction.rollback();
				return val;
			}

			totalCurrentSingle += taskUsers.cs;
			totalCurrentFull += taskUsers.cf;
			// Licenses come from the first row whose licenses are not both zero; later rows add
			// only their current counts.
			if ((totalSingleLicense + totalFullLicense) == 0) { // solo se toman en cuenta las licencias del primero
				totalSingleLicense += taskUsers.sl;
				totalFullLicense += taskUsers.fl;
			}
		}

		// && binds tighter than ||, so this reads as (before store, full user, full count >= full
		// licenses) or (after store, full user, full count > full licenses); before the store the
		// new user is not counted yet, so reaching the limit already refuses, for example 5 full
		// users with 5 full licenses.
		if (beforeStore && !isSingleTaskSysUser && totalCurrentFull >= totalFullLicense || (!beforeStore && !isSingleTaskSysUser && totalCurrentFull > totalFullLicense)) {
			val = -1;
		}
		else {

			// Same rule on the overall total: with 10 single and 5 full licenses, 12 single plus 3
			// full users before the store gives 15 >= 15 and returns -2.
			if ((beforeStore && totalCurrentSingle + totalCurrentFull >= totalSingleLicense + totalFullLicense) || (!beforeStore && totalCurrentSingle
				+ totalCurrentFull > totalSingleLicense + totalFullLicense)) {
				val = -2;
			}
		}

		// Rolling back here discards the changes of the current transaction so that a refused
		// login leaves PeakUsers as it was.
		if (val != 1) {
			//invalidar la transaccion para no afectar la validez de PeakUsers
			Transaction.rollback();
			return val;
		}

		return val;
	}

	/**
	 * Metodo de PeakUsers.checkLogin que controla la validez del login y/o sesion
	 * 
	 * Lo primero es recuperar los valores de los PeakUsers de este servidor. Refrescar los TaskUsers.
	 * 
	 * Ver si cumple las licencias a nivel de servidor.
	 * 
	 * Almacenar en BD. Tomar los valores totales de todos servidores y validar si se cumplen las licencias.
	 * 
	 * @param isSingleTaskSysUser
	 * @return 1 logged, -1 too many full task users, -2 too many users, -3 invalid taskusers data
	 * @throws Exception
	 */
	@Override
	public int checkLogin(boolean isSingleTaskSysUser) throws Exception {
		// The whole load-count-store-check sequence runs under myFlag so two logins on this
		// instance cannot both read the same counters.
		synchronized (myFlag) {
			int val = 1;
			PeakUsers pu = new PeakUsers();
			pu.fillDefaultValues();
			pu.setApplicationServer(AppServer.getInstance().getRegisteredDBObject());
			// Loads today's row for this server through the inherited loadInfo.
			loadInfo(pu, false);

			// A -3 here returns before anything is stored.
			val = isPeakUserPerAppServerValid(pu, isSingleTaskSysUser);

			if (val != 1) {
				return val;
			}

			// Checks before storing, so the new user is not yet in the totals and the limits use
			// >=; this method returns the result of the post-store check below.
			val = isConnectionPossible(isSingleTaskSysUser, true);

			// Persists the raised current count and peak from isPeakUserPerAppServerValid.
			storeInfo(pu);

			// Para poder representar el peak de todos los servidores -> actualizo el total del dia tomando el peak de cada servidor
			// el total es 
			// * el row con applicationServer ID NULL y Fecha del dia
			// * el peaksingletaskusers y peakfulltaskusers del total se calculan sumando los usuarios actuales de cada servidor
			updateTotalPeakUsers();

			// Checks after storing, now including this server's new count, with strict > limits;
			// its value is what checkLogin returns.
			val = isConnectionPossible(isSingleTaskSysUser, false);

			return val;
		}
	}

	/**
	 * Lists every row of one server, identified by name and port, from dateFrom on.
	 */
	@Override
	public ArrayList getPeakUsers(String serverName, int serverPort, java.sql.Date dateFrom) throws ServerArchipelException {
		ArrayList dataArray = new ArrayList();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement =
			"SELECT peakusers.logindate, peakusers.peaksingletaskusers,peakusers.peakfulltaskusers, peakusers.taskusers, peakusers.PEAKUSERS_ID, a.applicationserver_id, a.serverkey " +
			"FROM peakusers , applicationserver a " +
			"WHERE peakusers.applicationserver_id=a.applicationserver_id " +
			"AND peakusers.logindate >= ? " +
			"AND a.servername=? " +
			"AND a.serverport=? ";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, dateFrom);
			// The name is compared in upper case, so callers may pass any case.
			stmt.setString(2, serverName.toUpperCase());
			stmt.setInt(3, serverPort);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PeakUsers pu = new PeakUsers();
				pu.setLoginDate(rs.getDate(1));
				pu.setPeakSingleTaskUsers(rs.getInt(2));
				pu.setPeakFullTaskUsers(rs.getInt(3));

				String sTaskUsers = rs.getString(4);
				// wasNull makes a SQL NULL explicit before the empty check.
				if (rs.wasNull()) {
					sTaskUsers = null;
				}

				TaskUsers tu = null;
				if (sTaskUsers != null && (sTaskUsers != null && sTaskUsers.length() != 0)) {
					tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(sTaskUsers));
				} else {
					tu = new TaskUsers();
				}

				long rowid = rs.getLong(5);
				// Invalid data does not fail the listing; its current counts and licenses are
				// shown as zero.
				if (tu.rowid == -1 || (tu.rowid != -1 && tu.rowid != rowid)) {
					tu.cs = 0;
					tu.cf = 0;
					tu.sl = 0;
					tu.fl = 0;
				}

				pu.setCurrentSingleTaskUsers(tu.cs);
				pu.setCurrentFullTaskUsers(tu.cf);
				pu.setSingleTaskLicenses(tu.sl);
				pu.setFullTaskLicenses(tu.fl);

				pu.setApplicationServer(new ApplicationServer(rs.getLong(6)));

				pu.getApplicationServer().setServerKey(rs.getString(7));
				// Name and port are copied from the arguments instead of being read from the
				// result set.
				pu.getApplicationServer().setServerName(serverName);
				pu.getApplicationServer().setServerPort(serverPort);

				dataArray.add(pu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return dataArray;
	}

	/**
	 * Lists today's row of every server with a non-null server id, reading name and port from
	 * applicationserver.
	 */
	@Override
	public ArrayList getActualPeakUsers() throws ServerArchipelException {
		ArrayList dataArray = new ArrayList();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement =
			"SELECT peakusers.logindate,\n" +
			"       peakusers.peaksingletaskusers,\n" +
			"       peakusers.peakfulltaskusers,\n" +
			"       peakusers.taskusers,\n" +
			"       peakusers.PEAKUSERS_ID,\n" +
			"       a.applicationserver_id,\n" +
			"       a.serverkey,a.servername, " +
			"      a.serverport \n" +
			"  FROM peakusers, applicationserver a\n" +
			" WHERE peakusers.applicationserver_id = a.applicationserver_id\n" +
			"   AND peakusers.logindate = ?\n" +
			"   and nvl(peakusers.applicationserver_id,0) !=0";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, ABSUtil.getTruncSysdate());
			rs = stmt.executeQuery();
			while (rs.next()) {
				PeakUsers pu = new PeakUsers();
				pu.setLoginDate(rs.getDate(1));
				pu.setPeakSingleTaskUsers(rs.getInt(2));
				pu.setPeakFullTaskUsers(rs.getInt(3));

				String sTaskUsers = rs.getString(4);
				if (rs.wasNull()) {
					sTaskUsers = null;
				}

				TaskUsers tu = null;
				if (sTaskUsers != null && (sTaskUsers != null && sTaskUsers.length() != 0)) {
					// Here the decoded counts are used as they are, without comparing the encoded
					// rowid with PEAKUSERS_ID.
					tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(sTaskUsers));
				} else {
					tu = new TaskUsers();
				}

				pu.setCurrentSingleTaskUsers(tu.cs);
				pu.setCurrentFullTaskUsers(tu.cf);
				pu.setSingleTaskLicenses(tu.sl);
				pu.setFullTaskLicenses(tu.fl);
				pu.setApplicationServer(new ApplicationServer(rs.getLong(6))); // Setea el id
				pu.getApplicationServer().setServerKey(rs.getString(7));
				pu.getApplicationServer().setServerName(rs.getString(8));
				pu.getApplicationServer().setServerPort(rs.getInt(9));

				dataArray.add(pu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return dataArray;
	}

	/**
	 * Lists the totals rows from datefrom on, with the licenses of this server's row for today
	 * attached to each.
	 */
	@Override
	public ArrayList getHistoryPeakUsers(java.sql.Date datefrom) throws ServerArchipelException {
		ArrayList dataArray = new ArrayList();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement =
			"SELECT peakusers.logindate,\n" +
			"       peakusers.peaksingletaskusers,\n" +
			"       peakusers.peakfulltaskusers,\n" +
			"       peakusers.taskusers,\n" +
			"       peakusers.PEAKUSERS_ID\n" +
			"  FROM peakusers\n" +
			" WHERE peakusers.logindate >= ?\n" +
			"   and nvl(peakusers.applicationserver_id,0)=0";

		try {
			// Recupera los peakusers actuales de este servidor para tomar de ahi las licencias
			PeakUsers currentpu = getCurrentPeakUsers(AppServer.getInstance().getApplicationServerName(), AppServer.getInstance().getApplicationServerPort());

			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, datefrom);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PeakUsers pu = new PeakUsers();
				pu.setLoginDate(rs.getDate(1));
				pu.setPeakSingleTaskUsers(rs.getInt(2));
				pu.setPeakFullTaskUsers(rs.getInt(3));
				pu.setSingleTaskLicenses(currentpu.getSingleTaskLicenses());
				pu.setFullTaskLicenses(currentpu.getFullTaskLicenses());

				String sTaskUsers = rs.getString(4);
				if (rs.wasNull()) {
					sTaskUsers = null;
				}

				TaskUsers tu = null;
				// The totals row is created with null taskusers, so in that case its current
				// counts come out as zero.
				if (sTaskUsers != null && (sTaskUsers != null && sTaskUsers.length() != 0)) {
					tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(sTaskUsers));
				} else {
					tu = new TaskUsers();
				}

				pu.setCurrentSingleTaskUsers(tu.cs);
				pu.setCurrentFullTaskUsers(tu.cf);

				dataArray.add(pu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return dataArray;
	}

	/**
	 * Returns six integers in this order: single licenses, full licenses, current single users,
	 * current full users, single peak, full peak; it returns null after an exception if the
	 * handler does not throw.
	 */
	@Override
	public ArrayList<Integer> getDataForLicenseScreen() throws ServerArchipelException {
		ArrayList<Integer> dataArray = new ArrayList<Integer>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		int currentsingle = 0;
		int currentfull = 0;
		int licensesingle = 0;
		int licensefull = 0;
		int peaksingle = 0;
		int peakfull = 0;

		try {
			String sqlStatement =
				"SELECT peakusers.taskusers\n" +
				"  FROM peakusers, applicationserver a\n" +
				" WHERE peakusers.applicationserver_id = a.applicationserver_id\n" +
				"   and peakusers.logindate = ?\n" +
				"   and nvl(peakusers.applicationserver_id,0)!=0";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, ABSUtil.getTruncSysdate());
			rs = stmt.executeQuery();
			while (rs.next()) {

				String sTaskUsers = rs.getString(1);
				if (rs.wasNull()) {
					sTaskUsers = null;
				}

				TaskUsers tu = null;
				if (sTaskUsers != null && (sTaskUsers != null && sTaskUsers.length() != 0)) {
					tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(sTaskUsers));
				} else {
					tu = new TaskUsers();
				}

				// Current users are summed over every server row for today, while licenses are
				// overwritten each time, so the last row read supplies them.
				currentsingle += tu.cs;
				currentfull += tu.cf;
				licensesingle = tu.sl;
				licensefull = tu.fl;
			}
			// Closed here because stmt and rs are reused for the totals query.
			rs.close();
			stmt.close();

			sqlStatement =
				"SELECT peakusers.peaksingletaskusers,\n" +
				"       peakusers.peakfulltaskusers\n" +
				"  FROM peakusers\n" +
				" WHERE  peakusers.logindate = ?\n" +
				"   and nvl(peakusers.applicationserver_id,0)=0";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, ABSUtil.getTruncSysdate());

			rs = stmt.executeQuery();
			// When no totals row exists for today the peaks stay 0.
			if (rs.next()) {
				peaksingle = rs.getInt(1);
				peakfull = rs.getInt(2);
			}

			dataArray.add(Integer.valueOf(licensesingle));
			dataArray.add(Integer.valueOf(licensefull));
			dataArray.add(Integer.valueOf(currentsingle));
			dataArray.add(Integer.valueOf(currentfull));
			dataArray.add(Integer.valueOf(peaksingle));
			dataArray.add(Integer.valueOf(peakfull));

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			dataArray = null;
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return dataArray;
	}

	/**
	 * Returns this server's row for today, or an empty PeakUsers when there is none; with several
	 * matching rows only the first is read.
	 */
	@Override
	public PeakUsers getCurrentPeakUsers(String serverName, int serverPort) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PeakUsers pu = new PeakUsers();

		String sqlStatement =
			"SELECT peakusers.logindate, peakusers.peaksingletaskusers,peakusers.peakfulltaskusers,  peakusers.taskusers, peakusers.PEAKUSERS_ID, a.applicationserver_id, a.serverkey " +
			"FROM peakusers , applicationserver a " +
			"WHERE peakusers.applicationserver_id = a.applicationserver_id " +
			"AND peakusers.logindate = ? " +
			"AND a.servername=? " +
			"AND a.serverport=? ";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, ABSUtil.getTruncSysdate());
			stmt.setString(2, serverName.toUpperCase());
			stmt.setInt(3, serverPort);
			rs = stmt.executeQuery();
			if (rs.next()) {
				pu.setLoginDate(rs.getDate(1));
				pu.setPeakSingleTaskUsers(rs.getInt(2));
				pu.setPeakFullTaskUsers(rs.getInt(3));

				String sTaskUsers = rs.getString(4);
				if (rs.wasNull()) {
					sTaskUsers = null;
				}

				TaskUsers tu = null;
				if (sTaskUsers != null && (sTaskUsers != null && sTaskUsers.length() != 0)) {
					tu = getStringsFromTaskUsers(ABSCripto.decryptPassword(sTaskUsers));
				} else {
					tu = new TaskUsers();
				}

				long rowid = rs.getLong(5);
				// Invalid data yields zero counts and licenses, as in getPeakUsers.
				if (tu.rowid == -1 || (tu.rowid != -1 && tu.rowid != rowid)) {
					tu.cs = 0;
					tu.cf = 0;
					tu.sl = 0;
					tu.fl = 0;
				}

				pu.setCurrentSingleTaskUsers(tu.cs);
				pu.setCurrentFullTaskUsers(tu.cf);
				pu.setSingleTaskLicenses(tu.sl);
				pu.setFullTaskLicenses(tu.fl);

				pu.setApplicationServer(new ApplicationServer(rs.getLong(6)));
				pu.getApplicationServer().setServerKey(rs.getString(7));
				pu.getApplicationServer().setServerName(serverName);
				pu.getApplicationServer().setServerPort(serverPort);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs, stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return pu;
	}

	/**
	 * Decoded form of the taskusers string; rowid -1, the default, marks data that fails every
	 * rowid check.
	 */
	private static class TaskUsers {

		/**
		 * Row id encoded into the string, compared with PEAKUSERS_ID to decide whether the data is
		 * valid.
		 */
		public long rowid = -1;
		/**
		 * Current single users, current full users, single licenses and full licenses, in the
		 * order of the encoded string.
		 */
		public int cs = 0,
				cf = 0,
				sl = 0,
				fl = 0;

		public TaskUsers() {
		}

		@Override
		public String toString() {
			return "currentSingle: " + cs + " currentFull: " + cf + " licenseSingle: " + sl + " licenseFull: " + fl;
		}
	}

	/**
	 * Devuelve el String para el insert. debe ser consistente con el parse en getStringsFromTaskUsers
	 * 
	 * @param rowid
	 * @param cs
	 * @param cf
	 * @param sl
	 * @param fl
	 * @return
	 */
	private static String getTaskUsersString(long rowid, long cs, long cf, long sl, long fl) {
		// Joins the five numbers with dashes, for example rowid 42, cs 3, cf 1, sl 10, fl 5 gives
		// "42-3-1-10-5"; getStringsFromTaskUsers splits on every dash, so no value may carry a
		// minus sign.
		return "" + rowid + "-" + cs + "-" + cf + "-" + sl + "-" + fl;
	}

	/**
	 * Parsea un String para obtener los numeros del taskuser
	 * 
	 * @param tu en formato rowid-cs-cf-sl-fl
	 * @return
	 */
	private static TaskUsers getStringsFromTaskUsers(String tu) {

		// solo se parsea en este metodo para asegurarse de mantener la consistencia del formato almacenado en BD
		String[] arr = new String[5];
		// arrIndex counts the dashes seen and lastPos is where the current field starts.
		int arrIndex = 0,
			lastPos = 0;
		// Each dash closes one field into arr[0..3]; a fifth dash would overrun the array and
		// throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < tu.length(); i++) {
			if (tu.charAt(i) == '-') {
				arr[arrIndex++] = tu.substring(lastPos, i);
				lastPos = i + 1;
			}
		}

		// The text after the last dash is always the fifth field.
		arr[4] = tu.substring(lastPos, tu.length());

		TaskUsers taskUsers = new TaskUsers();
		taskUsers.rowid = Long.parseLong(arr[0]);
		// The counters are parsed as int, so a missing field or a value outside the int range
		// makes parsing throw NumberFormatException.
		taskUsers.cs = Integer.parseInt(arr[1]);
		taskUsers.cf = Integer.parseInt(arr[2]);
		taskUsers.sl = Integer.parseInt(arr[3]);
		taskUsers.fl = Integer.parseInt(arr[4]);

		return taskUsers;
	}
}
