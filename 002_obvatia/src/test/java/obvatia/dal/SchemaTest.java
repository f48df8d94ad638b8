package obvatia.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * Loads the program's schema into a new H2 database in Oracle mode, prepares every persistence
 * delegate's own LOAD, CREATE, STORE and REMOVE statements and runs each of its selects that take no
 * parameters. What H2 can't run (the old (+) joins, CONNECT BY, Oracle's dictionary) is listed.
 */
class SchemaTest {

	private static final String[] NOT_FOR_H2 = { "(+)", "CONNECT BY", "SYS_CONTEXT", "V$", "USER_SEQUENCES",
			"NLS_SESSION_PARAMETERS", "DBA_DIRECTORIES" };

	@Test
	void everyDelegateStatementRunsOnTheSchema() throws Exception {
		List<String> failed = new ArrayList<String>();
		List<String> notForH2 = new ArrayList<String>();
		int statements = 0;
		try (Connection con = DriverManager.getConnection(
				"jdbc:h2:mem:schematest;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE,YEAR,MONTH,DAY");
				Reader schema = new InputStreamReader(SchemaTest.class.getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
						StandardCharsets.UTF_8)) {
			RunScript.execute(con, schema);
			for (Class<?> pd : delegates()) {
				Constructor<?> constructor = pd.getDeclaredConstructors()[0];
				constructor.setAccessible(true);
				// the helpers that some delegates take are not needed for their statements
				Object delegate = constructor.newInstance(new Object[constructor.getParameterCount()]);
				for (Class<?> c = pd; c != Object.class; c = c.getSuperclass()) {
					for (Field f : c.getDeclaredFields()) {
						if (f.getType() != String.class)
							continue;
						f.setAccessible(true);
						String sql = (String) f.get(Modifier.isStatic(f.getModifiers()) ? null : delegate);
						boolean own = f.getName().matches("LOAD|CREATE|STORE|REMOVE");
						boolean select = sql != null && sql.trim().toLowerCase().startsWith("select ") && sql.indexOf('?') < 0;
						// a select without its FROM is a column list that the delegate completes before it runs it
						boolean fragment = sql != null && sql.trim().toLowerCase().startsWith("select ") && !sql.toLowerCase().matches("(?s).*\\bfrom\\b.*");
						if (sql == null || fragment || !(own || select))
							continue;
						statements++;
						try (PreparedStatement st = con.prepareStatement(sql)) {
							if (select && !own)
								st.executeQuery().close();
						} catch (SQLException e) {
							String line = pd.getSimpleName() + "." + f.getName() + ": " + e.getMessage().split("\n")[0];
							(Stream.of(NOT_FOR_H2).anyMatch(sql.toUpperCase()::contains) ? notForH2 : failed).add(line);
						}
					}
				}
			}
		}
		notForH2.forEach(s -> System.out.println("not for H2: " + s));
		System.out.println(statements + " statements of the delegates checked");
		assertEquals("", String.join("\n", failed));
	}

	/** the persistence delegate classes PDXxx of obvatia.dal and its packages */
	private static List<Class<?>> delegates() throws Exception {
		Path root = Paths.get(PersistenceDelegate.class.getResource("PersistenceDelegate.class").toURI()).getParent();
		TreeSet<String> names;
		try (Stream<Path> files = Files.walk(root)) {
			names = files.map(p -> root.getParent().getParent().relativize(p).toString())
					.filter(n -> n.matches(".*/PD[A-Z][A-Za-z0-9_]*\\.class"))
					.map(n -> n.substring(0, n.length() - 6).replace('/', '.'))
					.collect(Collectors.toCollection(TreeSet::new));
		}
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (String name : names) {
			Class<?> c = Class.forName(name);
			if (PersistenceDelegate.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers()))
				classes.add(c);
		}
		return classes;
	}
}
