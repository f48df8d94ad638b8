package obvatia.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.session.AppServer;
import obvatia.dal.scan.PDActiveStockLocation;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The search grids read their rows page by page: the SQL of PersistenceDelegateHelper, the
 * criteria bound by it and the page limits bound by PersistenceDelegate, run on H2 in Oracle mode.
 */
class PersistenceDelegateHelperTest {

	/** grid columns: 0 the name, 1 the city */
	private final IDynamicSqlHelper grid = new IDynamicSqlHelper() {
		@Override
		public ArrayList getCollection(SelectionCriteria sc) {
			return null;
		}

		@Override
		public String getDBColumnByProperty(String property) {
			return "active".equals(property) ? "C.ACTIVE" : "C.NAME";
		}

		@Override
		public String getDBColumnNameByIndex(int index) {
			return index == 0 ? "C.NAME" : index == 1 ? "C.CITY" : "";
		}

		@Override
		public int[][] getDuplicateColumnsByRowNumOverride() {
			return null;
		}

		@Override
		public Object[][] getAdditionalColumnsByRowNumOverride() {
			return null;
		}
	};

	@Test
	void pageOfSearchGridAndItsCount() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:grid;MODE=Oracle")) {
			try (Statement stmt = con.createStatement()) {
				stmt.execute("create table CUSTOMER (CUSTOMER_ID NUMBER(18) primary key, NAME VARCHAR2(40), CITY VARCHAR2(40), ACTIVE CHAR(1))");
				for (int i = 1; i <= 8; i++)
					stmt.execute("insert into CUSTOMER values (" + i + ", 'N" + (9 - i) + "', 'C" + i + "', '" + (i == 8 ? "N" : "Y") + "')");
			}
			PersistenceDelegateHelper helper = new PersistenceDelegateHelper(getClass());
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("active", 1, Boolean.TRUE, 9);
			sc.addCondition("name", 8, "N", 9);
			sc.setVisibleColumns(new ArrayList<Integer>(Arrays.asList(1, 0)));
			// the city (column 1) descending, handed as -(column + 1)
			sc.setOrderedColumns(new ArrayList<Integer>(Arrays.asList(-2)));
			String fromWhere = "from CUSTOMER C where " + helper.getSQLWhere(sc, grid);

			// rows 2 to 4 of the active customers by city, descending: ID, name and city of customers 6, 5, 4
			sc.setBeginRow(2);
			sc.setEndRow(4);
			ArrayList<String> rows = new ArrayList<String>();
			try (PreparedStatement stmt = con.prepareStatement(helper.prepareDynamicSql(sc, fromWhere, "", "C.CUSTOMER_ID", grid))) {
				helper.doBindVariables(stmt, sc);
				PersistenceDelegate.doBindRowLoadVariables(stmt, sc);
				try (ResultSet rs = stmt.executeQuery()) {
					while (rs.next())
						rows.add(rs.getLong(1) + " " + rs.getString(2) + " " + rs.getString(3));
				}
			}
			assertEquals(Arrays.asList("6 N3 C6", "5 N4 C5", "4 N5 C4"), rows);

			// begin row 0 asks for the number of rows, without page limits and without the ORDER BY that a caller ends its
			// statement with; an ORDER BY in brackets or in a string literal stays
			sc.setBeginRow(0);
			String ordered = fromWhere + " and C.NAME <> 'N0 (order by' and C.CUSTOMER_ID in (select CUSTOMER_ID from (select CUSTOMER_ID, "
					+ "row_number() over (order by CITY) R from CUSTOMER)) order by C.CITY DESC";
			try (PreparedStatement stmt = con.prepareStatement(helper.prepareDynamicSql(sc, ordered, "", "distinct C.CUSTOMER_ID", grid))) {
				helper.doBindVariables(stmt, sc);
				PersistenceDelegate.doBindRowLoadVariables(stmt, sc);
				try (ResultSet rs = stmt.executeQuery()) {
					rs.next();
					assertEquals(7, rs.getLong(1));
				}
			}
		}
	}

	/** a null value matches "is null" and takes no parameter; the values after it are bound in their order */
	@Test
	void removeRecordsWithANullValue() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:remove;MODE=Oracle")) {
			try (Statement stmt = con.createStatement()) {
				stmt.execute("create table T (A NUMBER(18), B NUMBER(18))");
				stmt.execute("insert into T values (null, 1), (null, 2), (3, 1)");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				new PDActiveStockLocation().removeRecords("T", new ArrayList<Object>(Arrays.asList("A", "B")),
						new ArrayList<Object>(Arrays.asList(null, 1L)));
			} finally {
				AppServer.endNestedTransaction();
			}
			try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery("select count(*) from T where B = 1")) {
				rs.next();
				assertEquals(1, rs.getLong(1));
			}
		}
	}
}
