/*
 * Keeps the progress of running processes, each under its own identifier, for callers that poll
 * for it, and collects what the server window shows: its state, connection counts, users, plant
 * processes and log messages. A console that calls retrieveServerElements for the first time gets
 * the full current lists of users and processes; after that it gets only what changed since its
 * previous call. Progress entries and consoles that go unused for longer than UNUSED_MILLIS are
 * dropped on a later lookup. The shared maps are guarded by this object's monitor, and the fields
 * of each progress entry by that entry's own monitor.
 */
package obvatia.callback;

import obvatia.callback.server.CallbackObjectServerElements;
import obvatia.callback.server.ICallbackObjectServerElements;
import obvatia.callback.server.PlantProcessSrv;
import obvatia.callback.server.User;
import obvatia.forms.PlantProcessUI;
import obvatia.forms.UserUI;
import obvatia.proxy.IServerUI;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The single store of a server (see ICallbackManager). As an IServerUI it also takes in what the
 * server shows in its window, and keeps it for each console of the server window that asks for
 * it, until that console fetches it.
 */
public class CallbackManager implements ICallbackManager, IServerUI {

	/** Progress and consoles not asked for during this time are forgotten. */
	private static final long UNUSED_MILLIS = 60L * 60L * 1000L;

	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	private static final CallbackManager instance = new CallbackManager();

	/**
	 * Keyed by identifier. Reads and writes of this map happen under the manager's lock, while the
	 * fields of each entry are read and written under that entry's lock.
	 */
	private final Map<String, CallbackObject> progresses = new HashMap<String, CallbackObject>();

	/**
	 * Holds the latest values passed to the IServerUI setters; each reply copies them one field at
	 * a time.
	 */
	private final CallbackObjectServerElements serverState = new CallbackObjectServerElements();
	/**
	 * A LinkedHashMap, so a new console lists users in the order they were first added; putting an
	 * existing session ID again keeps its position.
	 */
	private final Map<Long, UserUI> users = new LinkedHashMap<Long, UserUI>();
	private final Map<Long, PlantProcessUI> processes = new LinkedHashMap<Long, PlantProcessUI>();
	/**
	 * A console is entered here only by retrieveServerElements, so changes are queued only for
	 * consoles that have fetched at least once.
	 */
	private final Map<String, Console> consoles = new HashMap<String, Console>();

	/** The changes that one console has not fetched yet. */
	private static class Console {
		final ArrayList<User> users = new ArrayList<User>();
		final ArrayList<String> logs = new ArrayList<String>();
		final ArrayList<PlantProcessSrv> processes = new ArrayList<PlantProcessSrv>();
		long lastUseMillis = System.currentTimeMillis();
	}

	public static CallbackManager getInstance() {
		return instance;
	}

	/**
	 * The progress kept under the identifier, created on first use.
	 */
	synchronized CallbackObject getProgress(String identifier) {
		// Each lookup first sweeps out idle entries. For example, an entry last used at 0 ms is
		// removed at 3,600,001 ms, because 3,600,001 exceeds the limit of 3,600,000.
		long now = System.currentTimeMillis();
		for (Iterator<CallbackObject> it = progresses.values().iterator(); it.hasNext();) {
			if (now - it.next().lastUseMillis > UNUSED_MILLIS)
				it.remove();
		}
		CallbackObject progress = progresses.get(identifier);
		if (progress == null) {
			progress = new CallbackObject(identifier);
			progresses.put(identifier, progress);
		}
		// Refreshing the stamp keeps an entry that is in use from being swept.
		progress.lastUseMillis = now;
		return progress;
	}

	@Override
	public CallbackObject retrieveChanges(String identifier) {
		CallbackObject progress;
		// Only the map lookup holds the manager's lock. The copy below holds only this entry's
		// lock, and an unknown identifier yields null rather than a new entry.
		synchronized (this) {
			progress = progresses.get(identifier);
		}
		if (progress == null)
			return null;
		CallbackObject changes = new CallbackObject(identifier);
		synchronized (progress) {
			progress.lastUseMillis = System.currentTimeMillis();
			changes.processStarted = progress.processStarted;
			changes.processEnded = progress.processEnded;
			changes.processCancelled = progress.processCancelled;
			changes.noOfUnits = progress.noOfUnits;
			changes.currentNoOfUnits = progress.currentNoOfUnits;
			changes.noOfSubunits = progress.noOfSubunits;
			changes.currentNoOfSubunits = progress.currentNoOfSubunits;
			// The messages are copied and then cleared under the same lock, so each message is
			// returned by only one call.
			changes.messages = new ArrayList<String>(progress.messages);
			progress.messages.clear();
		}
		// Once the end has been reported, the entry is removed, and a later call for this
		// identifier returns null.
		if (changes.processEnded)
			removeCallbackObject(identifier);
		return changes;
	}

	@Override
	public void cancelProcess(String identifier) {
		// Goes through getProgress, so cancelling an identifier that has no entry creates one that
		// is already marked cancelled.
		CallbackObject progress = getProgress(identifier);
		synchronized (progress) {
			progress.processCancelled = true;
		}
	}

	@Override
	public synchronized void removeCallbackObject(String identifier) {
		progresses.remove(identifier);
	}

	@Override
	public synchronized ICallbackObjectServerElements retrieveServerElements(String identifier) {
		long now = System.currentTimeMillis();
		for (Iterator<Console> it = consoles.values().iterator(); it.hasNext();) {
			if (now - it.next().lastUseMillis > UNUSED_MILLIS)
				it.remove();
		}
		Console console = consoles.get(identifier);
		// Covers a first call, and also a console that was swept for being idle, which then gets a
		// full listing again.
		if (console == null) {
			// A new console gets every user and process that is there now.
			console = new Console();
			for (UserUI user : users.values())
				console.users.add(new User(user, User.ADDED));
			for (PlantProcessUI process : processes.values())
				console.processes.add(new PlantProcessSrv(process, User.ADDED));
		}
		// The snapshot is built while the lock is held, so no change can be half-applied to it.
		CallbackObjectServerElements elements = new CallbackObjectServerElements();
		elements.setGuiState(serverState.getGuiState());
		elements.setHostName(serverState.getHostName());
		elements.setDbSID(serverState.getDbSID());
		elements.setUser(serverState.getUser());
		elements.setEnableButtons(serverState.getEnableButtons());
		elements.setServerVersion(serverState.getServerVersion());
		elements.setConnectionsSingleOpened(serverState.getConnectionsSingleOpened());
		elements.setConnectionsFullOpened(serverState.getConnectionsFullOpened());
		elements.setMaxConnectionsSingle(serverState.getMaxConnectionsSingle());
		elements.setMaxConnectionsFull(serverState.getMaxConnectionsFull());
		elements.setPortNumber(serverState.getPortNumber());
		elements.getUsers().addAll(console.users);
		elements.getLogs().addAll(console.logs);
		elements.getProcesses().addAll(console.processes);
		// Replacing the queue with an empty one stamped now means the next call returns only
		// changes made after this one.
		Console next = new Console();
		next.lastUseMillis = now;
		consoles.put(identifier, next);
		return elements;
	}

	/**
	 * Called only from synchronized methods; the change is queued for every console that is
	 * currently registered.
	 */
	private void userChanged(UserUI user, int change) {
		for (Console console : consoles.values())
			console.users.add(new User(user, change));
	}

	private void processChanged(PlantProcessUI process, int change) {
		for (Console console : consoles.values())
			console.processes.add(new PlantProcessSrv(process, change));
	}

	@Override
	public synchronized void enableButtons(boolean enable) {
		serverState.setEnableButtons(enable);
	}

	@Override
	public synchronized void setSIDUserNamePassword(String dbSID, String dbUser, String dbPassword, String dbServerName) {
		// Only the SID and the user are stored; the password and server name are not kept.
		serverState.setDbSID(dbSID);
		serverState.setUser(dbUser);
	}

	@Override
	public synchronized void showState(int state) {
		serverState.setGuiState(state);
	}

	/**
	 * These window-only callbacks have nothing to record here.
	 */
	@Override
	public void beginWaitCursor() {
	}

	@Override
	public void endWaitCursor() {
	}

	@Override
	public void updateUI() {
	}

	@Override
	public synchronized void setConnectionsSingleOpened(long openedConnections) {
		serverState.setConnectionsSingleOpened(openedConnections);
	}

	@Override
	public synchronized void setConnectionsFullOpened(long openedConnections) {
		serverState.setConnectionsFullOpened(openedConnections);
	}

	@Override
	public synchronized void setMaxConnectionsSingle(long maxConnections) {
		serverState.setMaxConnectionsSingle(maxConnections);
	}

	@Override
	public synchronized void setMaxConnectionsFull(long maxConnections) {
		serverState.setMaxConnectionsFull(maxConnections);
	}

	@Override
	public synchronized void setServerVersion(String serverVersion) {
		serverState.setServerVersion(serverVersion);
	}

	@Override
	public synchronized void setTitle(String hostName, int portNumber, String dbSID, String dbUser) {
		serverState.setHostName(hostName);
		serverState.setPortNumber(portNumber);
		serverState.setDbSID(dbSID);
		serverState.setUser(dbUser);
	}

	@Override
	public synchronized void addUser(String userName, long sessionID, boolean isSingleTask, String stationName) {
		UserUI user = new UserUI(userName, sessionID, isSingleTask, stationName);
		users.put(sessionID, user);
		userChanged(user, User.ADDED);
	}

	@Override
	public synchronized void updateUser(long sessionID, String stationName) {
		// An unknown session is ignored. Otherwise a new UserUI replaces the old one, keeping its
		// name and single-task flag and taking the new station name.
		UserUI old = users.get(sessionID);
		if (old == null)
			return;
		UserUI user = new UserUI(old.getName(), sessionID, old.isSingleTaskUser(), stationName);
		users.put(sessionID, user);
		userChanged(user, User.UPDATED);
	}

	@Override
	public synchronized void removeUser(long sessionID) {
		// A console is notified only if the session was present, so removing the same session
		// twice reports one removal.
		UserUI old = users.remove(sessionID);
		if (old != null)
			userChanged(old, User.REMOVED);
	}

	@Override
	public synchronized void addPlantProcess(long executionId, String plant, String plantProcessDescription,
			Timestamp startTimestamp, Timestamp endTimestamp, int status) {
		PlantProcessUI process = new PlantProcessUI(executionId, plant, plantProcessDescription, startTimestamp, endTimestamp, status);
		processes.put(executionId, process);
		processChanged(process, User.ADDED);
	}

	@Override
	public synchronized void updatePlantProcess(long executionId, Timestamp endTimestamp, int status) {
		// An unknown execution ID is ignored; the plant, description and start time are carried
		// over from the existing entry.
		PlantProcessUI old = processes.get(executionId);
		if (old == null)
			return;
		PlantProcessUI process = new PlantProcessUI(executionId, old.getPlant(), old.getPlantProcessDescription(),
				old.getStartTimestamp(), endTimestamp, status);
		processes.put(executionId, process);
		processChanged(process, User.UPDATED);
	}

	@Override
	public synchronized void removePlantProcess(long executionId) {
		PlantProcessUI old = processes.remove(executionId);
		if (old != null)
			processChanged(old, User.REMOVED);
	}

	@Override
	public synchronized void addMessage(String msg) {
		// Log lines reach only consoles that are already registered; a console's first fetch
		// contains no earlier messages.
		for (Console console : consoles.values())
			console.logs.add(msg);
	}
}
