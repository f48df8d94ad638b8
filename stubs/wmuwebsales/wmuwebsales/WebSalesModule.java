/*
 * Stand-in for the database package of the outside web sales module (module WMUWEBSALES, plant
 * processes 92 and 93), a system of another party whose sales orders and partners no table of the
 * program holds: a plain stand-in. Its web shop holds no sales orders, so an import creates none and
 * an export sends none; it answers 0, the result of a run that went well.
 */
package wmuwebsales;

import java.sql.Connection;

public final class WebSalesModule {

	private WebSalesModule() {
	}

	/** PACK_WMUWEBSALES.PROCESSWEBSALES(import Y or N, plant process): @return 0 */
	public static int processWebSales(Connection conn, String isImport, long plantProcessID) {
		return 0;
	}
}
