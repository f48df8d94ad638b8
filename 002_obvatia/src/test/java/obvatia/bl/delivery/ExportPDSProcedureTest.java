package obvatia.bl.delivery;

import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.bl.billing.RouteControl;
import obvatia.callback.CallbackObject;

/** The export to the drivers' PDAs at the application server, as the export form starts it. */
class ExportPDSProcedureTest {

	@TempDir
	static Path install;

	/** The procedure is prepared before it exports, so an export runs through to its end. */
	@Test
	void theExportToThePdasRuns() throws Exception {
		try (StartedServer server = new StartedServer(install, "exportpds", new String[0])) {
			server.proxy.getDeliveryMgr().exportPDS(new CallbackObject(), new ArrayList<RouteControl>());
		}
	}
}
