/*
 * Stand-in for the fax device (a fax modem on a COM port). No fax line can be had here: the
 * stand-in takes the call settings, sends nothing and reports every fax as not sent.
 */
package obvatia.fax;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Sends documents by fax through a modem.
 */
public class ABSFaxSender {

	private static final Logger logger = Logger.getLogger(ABSFaxSender.class);

	private boolean debug;
	private String faxNumber;

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Sets up the call: line prefix, fax number, COM port, modem init string, flow control and
	 * the sender's name.
	 */
	public void initialize(String prefix, String faxNumber, int comport, String modemInitString, int flowControl,
			String senderName) {
		this.faxNumber = faxNumber;
		if (debug) {
			logger.debug("Fax to " + faxNumber + " on COM" + comport + " from " + senderName);
		}
	}

	/**
	 * @return false: the stand-in has no fax device, so nothing is sent
	 */
	public boolean sendFax(List<String> files) {
		logger.warn("No fax device: " + (files == null ? 0 : files.size()) + " file(s) to " + faxNumber + " not sent");
		return false;
	}
}
