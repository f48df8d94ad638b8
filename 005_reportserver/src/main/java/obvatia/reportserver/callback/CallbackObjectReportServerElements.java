package obvatia.reportserver.callback;

/**
 * The report server's state as it travels to a remote console.
 */
public class CallbackObjectReportServerElements implements ICallbackObjectReportServerElements {

	private static final long serialVersionUID = 1L;

	private int reportServerState;

	public int getReportServerState() {
		return reportServerState;
	}

	public void setReportServerState(int reportServerState) {
		this.reportServerState = reportServerState;
	}
}
