package obvatia.forms.billing;

import obvatia.bl.billing.ConfigXML;
import obvatia.bl.billing.RouteControlXML;
import obvatia.bl.billing.StopXML;
import obvatia.util.ABSFolders;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;
import obvatia.util.XMLHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the files that a driver's PDA leaves in the "After Arrival" folder of its transfer
 * directory (configuration, route controls, safety check) and empties the PDA folders before a
 * departure or after an arrival.
 */
public class RouteArrivalAssistant {

	static final String DIR_BEFORE_DEPARTURE = "Before Departure";
	static final String DIR_AFTER_ARRIVAL = "After Arrival";
	private static final String FILE_CONFIG = "Config.xml";
	private static final String FILE_ARRIVAL_CHECK = "ZZArrivalCheck.xml";
	private static final String FILE_SAFETY = "Safety.xml";
	private static final String PREFIX_ROUTE_CONTROL = "RouteControl";
	private static final String PREFIX_GARMENT_FLAGS = "GarmFlags";
	private static final String PREFIX_GARMENT_TO_REPLACE = "GarmToReplace";
	private static final String PREFIX_INV_TRANS = "InvTrans";
	private static final String PREFIX_CONTRACT_TRANS = "InvContractTrans";

	private final String directory;
	private boolean zipVersion;

	/**
	 * @param directory the PDA's transfer directory, holding the "Before Departure" and "After
	 *            Arrival" folders
	 */
	public RouteArrivalAssistant(String directory) {
		this.directory = directory;
	}

	/** From configuration version 12 on, the PDA writes the short element names. */
	public void setZipVersion(boolean zipVersion) {
		this.zipVersion = zipVersion;
	}

	/** Clears the departure folder so that only the files of the new departure go to the PDA. */
	public void emptyBeforeDeparture() throws Exception {
		moveToLog(new File(directory, DIR_BEFORE_DEPARTURE));
	}

	/** Clears the arrival folder once its files are imported (or found corrupt). */
	public void emptyAfterArrival() throws Exception {
		moveToLog(new File(directory, DIR_AFTER_ARRIVAL));
	}

	/**
	 * The files are moved into the "handheld" folder of the log folder, which keeps the last copy
	 * of each file.
	 */
	private void moveToLog(File dir) throws Exception {
		if (!dir.exists()) {
			dir.mkdirs();
			return;
		}
		File dirDest = new File(ABSFolders.getInstance().getLogFolder() + File.separator + "handheld");
		if (!dirDest.exists()) {
			dirDest.mkdirs();
		}
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isFile())
				continue;
			File dest = new File(dirDest, files[i].getName());
			if (dest.exists()) {
				dest.delete();
			}
			if (!files[i].renameTo(dest)) {
				throw new Exception("Cannot move file " + files[i].getName() + " to " + dirDest);
			}
		}
	}

	/** The PDA writes its arrival check file last, so the transfer is complete once it is there. */
	public boolean checkCompleteTransfer() {
		return new File(new File(directory, DIR_AFTER_ARRIVAL), FILE_ARRIVAL_CHECK).exists();
	}

	/** @return the configuration the PDA brought back, or null when there is none */
	public ConfigXML importConfig(JGenerationProgress progress) throws Exception {
		File file = new File(new File(directory, DIR_AFTER_ARRIVAL), FILE_CONFIG);
		if (!file.exists())
			return null;
		message(progress, FILE_CONFIG);
		ConfigXML config = new ConfigXML();
		Node version = findNode(parse(file).getDocumentElement(), "Version");
		config.setVersion(version != null ? XMLHelper.getStringValue(version) : null);
		return config;
	}

	/**
	 * Reads every route control file of the arrival folder: the route control's ID, times,
	 * mileage, voucher amount, safety remarks and its stops with their arrival and departure times.
	 */
	public ArrayList importRouteControls(JGenerationProgress progress) throws Exception {
		ArrayList result = new ArrayList();
		for (File file : listFiles(PREFIX_ROUTE_CONTROL)) {
			message(progress, file.getName());
			NodeList nodes = parse(file).getElementsByTagName("RouteControl");
			for (int i = 0; i < nodes.getLength(); i++) {
				result.add(readRouteControl(nodes.item(i)));
			}
		}
		return result;
	}

	private RouteControlXML readRouteControl(Node routeControlNode) throws Exception {
		RouteControlXML rc = new RouteControlXML();
		NodeList nodeList = routeControlNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			String name = node.getNodeName();
			if (name.equals("ID")) {
				rc.setID(XMLHelper.getLongValue(node));
			} else if (name.equals("VoucherAmount")) {
				rc.setVoucherAmount(XMLHelper.getDoubleValueNoLocalePDA(node));
			} else if (name.equals("StartTime")) {
				rc.setStartTime(XMLHelper.getTimeValue(node));
			} else if (name.equals("EndTime")) {
				rc.setEndTime(XMLHelper.getTimeValue(node));
			} else if (name.equals("StartMileage")) {
				rc.setStartMileage(XMLHelper.getDoubleValueNoLocalePDA(node));
			} else if (name.equals("EndMileage")) {
				rc.setEndMileage(XMLHelper.getDoubleValueNoLocalePDA(node));
			} else if (name.equals("SafetyRemarks")) {
				rc.setSafetyRemarks(node.hasChildNodes() ? node.getChildNodes().item(0).getNodeValue() : null);
			} else if (name.equals("Date")) {
				rc.setDateRoute(XMLHelper.getDateValue(node));
			} else if (name.equals("Stops")) {
				NodeList stopNodes = node.getChildNodes();
				rc.setAllStops(new ArrayList(stopNodes.getLength()));
				for (int j = 0; j < stopNodes.getLength(); j++) {
					if (stopNodes.item(j).getNodeName().equals("Stop")) {
						rc.getAllStops().add(readStop(stopNodes.item(j)));
					}
				}
			}
		}
		return rc;
	}

	/** The zip version writes AT, DT, TM, VM and ID; the plain one the full names. */
	private StopXML readStop(Node stopNode) {
		StopXML stop = new StopXML();
		NodeList nodeList = stopNode.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			String name = node.getNodeName();
			if (name.equals(zipVersion ? "ID" : "StopID")) {
				stop.setID(XMLHelper.getLongValue(node));
			} else if (name.equals("CustID")) {
				stop.setCustID(XMLHelper.getLongValue(node));
			} else if (name.equals(zipVersion ? "AT" : "ArrivalTime")) {
				stop.setArrivalTime(XMLHelper.getTimeValue(node));
			} else if (name.equals(zipVersion ? "DT" : "DepartureTime")) {
				stop.setDepartureTime(XMLHelper.getTimeValue(node));
			} else if (name.equals(zipVersion ? "TM" : "TravelMinutes")) {
				stop.setTravelMinutes(XMLHelper.getIntValue(node));
			} else if (name.equals(zipVersion ? "VM" : "VisitMinutes")) {
				stop.setVisitMinutes(XMLHelper.getIntValue(node));
			}
		}
		return stop;
	}

	/** @return the remarks of the safety check, one per checked item */
	public ArrayList importSafety(JGenerationProgress progress) throws Exception {
		ArrayList result = new ArrayList();
		File file = new File(new File(directory, DIR_AFTER_ARRIVAL), FILE_SAFETY);
		if (!file.exists())
			return result;
		message(progress, FILE_SAFETY);
		NodeList nodes = parse(file).getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
				result.add(XMLHelper.getStringValue(nodes.item(i)));
		}
		return result;
	}

	/**
	 * The garment flag, garment to replace, inventory and contract transaction files: their layout
	 * is not known here, so none is read and the lists stay empty (the server imports nothing for
	 * them); the files are only reported and are kept in the log folder by emptyAfterArrival.
	 */
	public ArrayList importGarmentFlags(JGenerationProgress progress) throws Exception {
		return reportFiles(progress, PREFIX_GARMENT_FLAGS);
	}

	public ArrayList importGarmentToReplace(JGenerationProgress progress) throws Exception {
		return reportFiles(progress, PREFIX_GARMENT_TO_REPLACE);
	}

	public ArrayList importInvTrans(JGenerationProgress progress) throws Exception {
		return reportFiles(progress, PREFIX_INV_TRANS);
	}

	public ArrayList importContractTrans(JGenerationProgress progress) throws Exception {
		return reportFiles(progress, PREFIX_CONTRACT_TRANS);
	}

	private ArrayList reportFiles(JGenerationProgress progress, String prefix) throws Exception {
		for (File file : listFiles(prefix)) {
			message(progress, file.getName());
		}
		return new ArrayList();
	}

	/** The xml files of the arrival folder whose names start with the prefix, sorted by name. */
	private File[] listFiles(final String prefix) {
		File dir = new File(directory, DIR_AFTER_ARRIVAL);
		File[] files = dir.listFiles((d, name) -> name.startsWith(prefix) && name.toLowerCase().endsWith(".xml")
				&& !(prefix.equals(PREFIX_INV_TRANS) && name.startsWith(PREFIX_CONTRACT_TRANS)));
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	private static Document parse(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}

	private static Node findNode(Node parent, String name) {
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeName().equals(name))
				return nodes.item(i);
		}
		return null;
	}

	/** Shows the file being read; a cancelled progress dialog stops the import. */
	private static void message(JGenerationProgress progress, String text) throws ProcessCancelledException {
		if (progress == null)
			return;
		if (progress.isProcessCancelled())
			throw new ProcessCancelledException();
		progress.setMessage(text);
	}
}
