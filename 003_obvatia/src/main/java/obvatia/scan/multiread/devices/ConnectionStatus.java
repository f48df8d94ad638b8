package obvatia.scan.multiread.devices;

/**
 * The connection state of a reading device. The status number is what the server keeps for an
 * attended UHF reader configuration (1 = connected, as the server sets it after a read).
 */
public enum ConnectionStatus
{
	DISCONNECTED(0), CONNECTED(1), RECONNECTING(2), TIMED_OUT(3);

	private final int status;

	private ConnectionStatus(int status)
	{
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}
}
