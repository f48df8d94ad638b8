package obvatia.bl;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

import obvatia.bl.plant.BusinessUnit;
import obvatia.proxy.ProxyAppServer;
import obvatia.proxy.ProxyAppServerCommon;
import obvatia.util.ABSCripto;

/**
 * The application server started as the README starts it (ServerMgr.main over an H2 server on this machine), on the
 * program's schema with a test's own rows, and the seeded user logged in through ProxyAppServer on the business unit
 * of the user, as the client's main frame does.
 */
public final class StartedServer implements AutoCloseable {

	public final Connection db;
	public final ProxyAppServer proxy;
	private final Server h2;

	public StartedServer(Path install, String name, String... rows) throws Exception {
		int dbPort = freePort();
		int nsPort = freePort();
		h2 = Server.createTcpServer("-tcpPort", String.valueOf(dbPort), "-ifNotExists").start();
		db = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + dbPort + "/mem:" + name
				+ ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE,YEAR,MONTH,DAY", "OBVATIA", "obvatia");
		try (Reader schema = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
				StandardCharsets.UTF_8); Statement stmt = db.createStatement()) {
			RunScript.execute(db, schema);
			for (String row : rows)
				stmt.execute(row);
		}
		Files.createDirectories(install.resolve("config"));
		Files.writeString(install.resolve("config/absserver.properties"), String.join("\n", "DBServerName=localhost", "DBPort=" + dbPort,
				"DBSID=mem:" + name, "DBUser=OBVATIA", "DBPassword=obvatia", "DBMinNumberofSessions=1", "DBMaxNumberofSessions=5",
				"NSHost=localhost", "NSPort=" + nsPort, ""));
		ServerMgr.main(new String[] { "-I", install.toString() });
		proxy = ProxyAppServer.getInstance();
		proxy.setRemoteBridge(ProxyAppServerCommon.retreiveRemoteBridge(false, "localhost", nsPort));
		proxy.setUserSession(proxy.getAppServerMgr().login("ABSADM", ABSCripto.encryptPassword("obvatia"), false, "1", "127.0.0.1", 0, null,
				false, false));
		proxy.setCurrentBusinessUnit((BusinessUnit) proxy.getPlantMgr().getBusinessUnitPerSystemUser().get(0));
		proxy.setCurrentLanguage(proxy.getApplicationAccessMgr().getLanguageForCode("en"));
	}

	/** the server that {@link #once} started in this JVM, or null */
	private static StartedServer started;

	/**
	 * The server that the tests of a class share (a JVM starts one server): started with the rows by the first test that asks for
	 * it, the rows added to it for the others. @return it
	 */
	public static StartedServer once(Path install, String name, String... rows) throws Exception {
		if (started == null)
			return started = new StartedServer(install, name, rows);
		for (String row : rows)
			started.db.createStatement().execute(row);
		return started;
	}

	/** stops the server that {@link #once} started, if it did */
	public static void stopOnce() throws Exception {
		if (started != null)
			started.close();
	}

	/** @return the rows of the query: the values of a row separated by a blank, the rows by a comma and a blank */
	public String query(String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Statement stmt = db.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			while (rs.next())
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					sb.append(i > 1 ? " " : sb.length() == 0 ? "" : ", ").append(value(rs.getObject(i)));
		}
		return sb.toString();
	}

	private static Object value(Object value) {
		return value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : value;
	}

	@Override
	public void close() throws Exception {
		try {
			ServerMgr.getInstance().stopServer();
		} finally {
			db.close();
			h2.stop();
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
