package obvatia.reportserver.callback;

import java.io.Serializable;

/**
 * What the report server hands to its remote consoles about itself: its state.
 */
public interface ICallbackObjectReportServerElements extends Serializable {

	int getReportServerState();

	void setReportServerState(int reportServerState);
}
