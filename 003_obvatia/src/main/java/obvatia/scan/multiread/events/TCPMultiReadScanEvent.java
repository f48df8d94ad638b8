package obvatia.scan.multiread.events;

import obvatia.comm.MultiReadScanEvent;

/**
 * A message of a TCP/IP reader: a code, or (without a code) a U-Door status message whose fields
 * are type, side and additional message.
 */
public class TCPMultiReadScanEvent extends MultiReadScanEvent
{
	private String udMessageType;
	private String udSide;
	private String udAdditionalMessage;

	public TCPMultiReadScanEvent(String barcode)
	{
		super(barcode);
	}

	/**
	 * @param status the fields of a status message (type, side, message); null for a code
	 */
	public void setUdStatusMessagesSplitted(String[] status)
	{
		if (status == null)
			return;
		udMessageType = status.length > 0 ? status[0] : null;
		udSide = status.length > 1 ? status[1] : null;
		udAdditionalMessage = status.length > 2 ? status[2] : "";
	}

	public String getUdMessageType()
	{
		return udMessageType;
	}

	public String getUdSide()
	{
		return udSide;
	}

	public String getUdAdditionalMessage()
	{
		return udAdditionalMessage;
	}
}
