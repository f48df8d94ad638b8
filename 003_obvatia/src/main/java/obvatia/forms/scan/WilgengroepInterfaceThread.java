/*
 * Connects to a line scanner over a TCP socket and exchanges comma-separated text lines with it
 * for the stack-check panel. The constructor opens the socket and streams; when it fails, an error
 * dialog is shown that names the Jensen or the Wilgengroep interface. run() reads lines until end
 * of stream or stop, skips watchdog and keepalive lines, parses the rest into a
 * WilgengroepInterfaceRequest and hands it to the panel. sendMessage replies with a
 * stack-correctness code and switches the panel lights. The streams and socket are closed when run
 * ends.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.WilgengroepInterfaceRequest;
import obvatia.scan.multiread.view.ContinuousStackCheckReadingMultiReadPanel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.log4j.Logger;

public class WilgengroepInterfaceThread implements Runnable {

	// Hergebruikt voor Jensen Interface thread
	private ABSResourceBundle res = (ABSResourceBundle) ABSResourceBundle
			.getBundle("MultiReadStackCheck_Res");

	private Logger logger = Logger.getLogger(getClass());
	/**
	 * Volatile so that stopThread, called from another thread, is seen by the run loop. It is only
	 * checked between messages.
	 */
	private volatile boolean threadShouldStop;
	private Socket socket;
	private PrintWriter out;
	private BufferedReader in;
	private ContinuousStackCheckReadingMultiReadPanel stackCheckPanel;

	// RESPONSE STATE CODES!!!
	public static final int RESPONSE_WINTERFACE_STACK_NOT_CORRECT = 0;
	public static final int RESPONSE_WINTERFACE_STACK_CORRECT_NOT_COMPLETE = 1;
	public static final int RESPONSE_WINTERFACE_STACK_CORRECT_COMPLETE = 2;

	private static final String KEEP_ALIVE = "keepalive";

	/**
	 * Constructor Wilgengroepinterface thread : connection to the line scanner
	 * 
	 * @param multiRead
	 * @param host
	 * @param port
	 */
	public WilgengroepInterfaceThread(JStackCheckMultiRead multiRead,
			String host, int port) {
		// stackCheckPanel is still null in this constructor, so a connection failure always shows
		// the Wilgengroep message.
		try {
			initializeCommunication(host, port);
		} catch (Exception e) {
			ExceptionHandler
					.handleWithDialog(
							e,
							stackCheckPanel != null && stackCheckPanel.hasJensenInterface() ? res
									.getString("msgJensenInterfaceConnectionError")
									: res.getString("msgWilgengroepInterfaceConnectionError"));
		}
	}

	public WilgengroepInterfaceThread(
			ContinuousStackCheckReadingMultiReadPanel stackCheckPanel,
			String host, int port) {
		try {
			this.stackCheckPanel = stackCheckPanel;

			initializeCommunication(host, port);
		} catch (Exception e) {
			ExceptionHandler
					.handleWithDialog(
							e,
							stackCheckPanel.hasJensenInterface() ? res
									.getString("msgJensenInterfaceConnectionError")
									: res.getString("msgWilgengroepInterfaceConnectionError"));
		}
	}

	@Override
	public void run() {
		try {
			String message;
			while (!threadShouldStop) {
				message = receiveMessage();

				// A null means the scanner closed the connection, which ends the loop and closes
				// everything.
				if (message == null) {
					break;
				}

				// The time is updated for keepalive lines as well, so the panel can tell the link
				// is alive.
				stackCheckPanel
						.setWigengroepLastMessageTime(System.currentTimeMillis());
				if (KEEP_ALIVE.equalsIgnoreCase(message)
						|| stackCheckPanel.getController() == null
						|| stackCheckPanel.getController().getContainer() == null) {
					continue;
				}

				// *** FORMAT OF THE INFO INCOMING EXPECTED: RFID_flag,
				// Items_no,ConveyorBelt,StackID
				String[] words = message.split(",");
				// For example, "1,12,3,17" gives RFID true, 12 items, belt 3 and stack 17.
				// "0,12,3" gives stack -1. A line with fewer than three fields, or one with a
				// non-number, throws here; the error is handled and the loop reads the next line.
				try {
					stackCheckPanel.setLightsOffWilgengroep();

					WilgengroepInterfaceRequest request = new WilgengroepInterfaceRequest();
					request.setRFID(words[0].trim().equals("1")); // 1 = RFID
					request.setNoOfItems(Integer.parseInt(words[1].trim()));
					request.setConveyorBeltID(Integer
							.parseInt(words[2].trim()));
					if (words.length > 3) {
						request.setStackID(Long.parseLong(words[3].trim()));
					} else {
						request.setStackID(-1);
					}
					log("Message received: " + message);
					stackCheckPanel.setWilgengroepInterfaceRequest(request);

				} catch (Exception e) {
					ExceptionHandler.handle(e);
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		} finally {
			// Runs however the loop ends, including on an exception.
			try {
				closeStreamsAndSocked();
			} catch (IOException e1) {
				ExceptionHandler.handle(e1);
			}
		}
	}

	private void closeStreamsAndSocked() throws IOException {
		if (out != null) {
			out.close();
		}
		if (in != null) {
			in.close();
		}
		if (socket != null) {
			socket.close();
		}
	}

	/**
	 * The writer auto-flushes, so each println reaches the scanner at once. Both streams use
	 * UTF-8.
	 */
	public void initializeCommunication(String ip, int port) throws IOException {

		socket = new Socket(ip, port);

		out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
				socket.getOutputStream(), StandardCharsets.UTF_8)), true);

		in = new BufferedReader(new InputStreamReader(
				socket.getInputStream(), StandardCharsets.UTF_8));

	}

	private void sendMessage(String message) {

		// Send message to the scanner
		out.println(message);
		log("Message sent: " + message);

	}

	private String receiveMessage() throws IOException {

		// Caller needs to make sure in != null

		String answer = null;
		// This loop blocks on readLine, and also ignores threadShouldStop, so a
		// stop takes effect only after the next real line arrives.
		while (answer == null) {
			answer = in.readLine();
			if (answer == null) {
				break;
			}

			// watchdog lines are skipped
			if (answer.toUpperCase().contains("WATCHDOG")) {
				answer = null;
			}
		}
		return answer;

	}

	public void stopThread() {
		threadShouldStop = true;
	}

	/**
	 * Sends the reply for a received request, then sets the panel lights to match the same
	 * correctness code.
	 */
	public void sendMessage(
			WilgengroepInterfaceRequest wilgengroepInterfaceRequest,
			int stackCorrectness) {

		String message = getFormattedMessageToSend(wilgengroepInterfaceRequest,
				stackCorrectness);
		sendMessage(message);

		stackCheckPanel.setLightsOnWilgengroep(stackCorrectness);
	}

	/**
	 * For example, correctness 2, belt 3 and stack 17 give "2,3,17". With stack -1 the stack is
	 * left out, giving "2,3".
	 */
	public static String getFormattedMessageToSend(
			WilgengroepInterfaceRequest wilgengroepInterfaceRequest,
			int stackCorrectness) {

		// Format to send message to the linescanner:
		// stackCorrectness,ConveyorBelt[,StackID]

		String message = "";

		message = String.valueOf(stackCorrectness) + ",";
		message = message
				+ String.valueOf(wilgengroepInterfaceRequest
						.getConveyorBeltID());

		if (wilgengroepInterfaceRequest.getStackID() > -1) {
			message = message + "," + wilgengroepInterfaceRequest.getStackID();
		}

		return message;
	}

	/**
	 * The timestamp is added only when debug logging is enabled.
	 */
	private void log(String message) {
		if (logger.isDebugEnabled()) {
			logger.debug("[" + new Date(System.currentTimeMillis()) + "] "
					+ message);
		}

	}

}
