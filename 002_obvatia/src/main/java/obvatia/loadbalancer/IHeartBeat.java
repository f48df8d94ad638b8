package obvatia.loadbalancer;

/**
 * What one server of a cluster tells another about itself: who it is and how it and its running
 * plant processes are.
 */
public interface IHeartBeat {

	IApplicationServer getAppServer();

	HeartBeatStatus getStatus();

	void setStatus(HeartBeatStatus status);
}
