package obvatia.reportserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.jdbc.pool.OracleDataSource;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

import com.inet.report.Engine;
import com.inet.report.Fields;

/**
 * Reads every report file that the program ships (reports/STANDARD, the report server's
 * ReportsPath) with the report engine, and runs its query and its sub-reports' on the program's
 * schema, through the Oracle driver as the report server does, with each prompt set to a value
 * of its type.
 */
class ReportFilesTest {

	@Test
	void everyShippedReportIsReadAndItsQueryRuns() throws Exception {
		File[] files = new File("reports/STANDARD").listFiles((d, n) -> n.endsWith(".xml"));
		assertTrue(files != null && files.length > 0, "no report files in reports/STANDARD");
		Arrays.sort(files);
		OracleDataSource ds = new OracleDataSource();
		ds.setURL("jdbc:h2:mem:reportfiles;DB_CLOSE_DELAY=-1;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;"
				+ "NON_KEYWORDS=VALUE,YEAR,MONTH,DAY");
		List<String> failed = new ArrayList<String>();
		try (Connection con = ds.getConnection("OBVATIA", "obvatia");
				Reader schema = new InputStreamReader(ReportFilesTest.class.getClassLoader()
						.getResourceAsStream("obvatia/dal/schema.sql"), StandardCharsets.UTF_8)) {
			RunScript.execute(con, schema);
			for (File file : files) {
				try {
					Engine engine = new Engine("txt");
					engine.setReportFile(file.getPath());
					engine.setConnection(con);
					engine.setConnectionCloseOnFinishing(false);
					Fields fields = engine.getFields();
					for (int i = 0; i < fields.getPromptFieldsCount(); i++) {
						engine.setPrompt(valueOfType(fields.getPromptField(i).getPromptType()), i);
					}
					engine.execute();
				} catch (Exception e) {
					failed.add(file.getName() + ": " + String.valueOf(e.getMessage()).split("\n")[0]);
				}
			}
		}
		System.out.println(files.length + " report files run");
		assertEquals("", String.join("\n", failed));
	}

	/** A value as the report server hands it on for a prompt of the type (see ReportListener). */
	private static String valueOfType(int type) {
		switch (type) {
		case 6:
		case 7:
			return "1";
		case 8:
			return "true";
		case 9:
			return "Date(2024,1,31)";
		case 10:
			return "Time(12, 0, 0)";
		case 15:
			return "DateTime(2024,1,31,12,0,0)";
		default:
			return "A";
		}
	}
}
