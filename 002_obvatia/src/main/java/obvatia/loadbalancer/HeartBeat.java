/*
 * Serializable carrier of a server's identity and its reported status; both start null until set,
 * and the status can also be replaced through the interface.
 */
package obvatia.loadbalancer;

import java.io.Serializable;

/**
 * See IHeartBeat.
 */
public class HeartBeat implements IHeartBeat, Serializable {
	private static final long serialVersionUID = 1L;

	private IApplicationServer appServer;
	private HeartBeatStatus status;

	@Override
	public IApplicationServer getAppServer() {
		return appServer;
	}

	public void setAppServer(IApplicationServer appServer) {
		this.appServer = appServer;
	}

	@Override
	public HeartBeatStatus getStatus() {
		return status;
	}

	@Override
	public void setStatus(HeartBeatStatus status) {
		this.status = status;
	}
}
