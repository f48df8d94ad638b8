/*
 * Stand-in for the WinWash server of the wash line (a SOAP service of another maker that can't be
 * had here): a small working replacement on this machine. It keeps the logons, batches and bar
 * codes it is sent and answers from them; the lift scales are given on the command line.
 */
package winwash;

import obvatia.ws.winwash.ArrayOfBatchInfo;
import obvatia.ws.winwash.ArrayOfInt;
import obvatia.ws.winwash.BatchInfo;
import obvatia.ws.winwash.WinWashSoap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

@WebService(endpointInterface = "obvatia.ws.winwash.WinWashSoap", serviceName = "WinWash", portName = "WinWashSoap",
		targetNamespace = "http://lavans.nl/winwash")
public class WinWashServer implements WinWashSoap {

	/** the address that WinWashSoapClient's main reads the WSDL from */
	public static final String ADDRESS = "http://localhost:8080/WinWashServer/WinWashSoap";

	private static final class Batch {
		int id, team, lift, cart, programme;
		String route;
		boolean calledOff;
	}

	private final Map<Integer, Integer> teamAtTable = new HashMap<Integer, Integer>();
	private final List<Batch> batches = new ArrayList<Batch>();
	private final List<String> articles = new ArrayList<String>();
	/**
	 * Weights stay fixed for the whole run; a lift with no weight given answers 0 kg and the text
	 * "No scale at lift n".
	 */
	private final Map<Integer, Double> liftWeights;
	private String lastResult = "";

	public WinWashServer(Map<Integer, Double> liftWeights) {
		this.liftWeights = liftWeights;
	}

	/** Arguments: the weight on each lift in kg, as lift=kg (for instance 12=8.5). */
	public static void main(String[] args) {
		Map<Integer, Double> weights = new HashMap<Integer, Double>();
		for (String arg : args) {
			String[] liftKg = arg.split("=");
			weights.put(Integer.valueOf(liftKg[0]), Double.valueOf(liftKg[1]));
		}
		Endpoint.publish(ADDRESS, new WinWashServer(weights));
		System.out.println("WinWash stand-in at " + ADDRESS + "?wsdl");
	}

	private synchronized void result(String text) {
		lastResult = text;
	}

	@Override
	public int wspActive() {
		result("OK");
		return 1;
	}

	@Override
	public synchronized String getResultOfLastMethodCall() {
		return lastResult;
	}

	@Override
	public synchronized void logon(int tableNumber, int teamNumber) {
		teamAtTable.put(tableNumber, teamNumber);
		result("OK");
	}

	@Override
	public synchronized void logoff(int tableNumber) {
		result(teamAtTable.remove(tableNumber) != null ? "OK" : "No team at table " + tableNumber);
	}

	private synchronized void start(int team, int lift, int cart, int batchID, int programme, String route) {
		Batch b = new Batch();
		b.id = batchID;
		b.team = team;
		b.lift = lift;
		b.cart = cart;
		b.programme = programme;
		b.route = route;
		batches.add(b);
		result("OK");
	}

	@Override
	public void startBatch(int teamNumber, int liftNumber, int batchID, int washProgramme, String routeCode) {
		start(teamNumber, liftNumber, 0, batchID, washProgramme, routeCode);
	}

	@Override
	public void startBatchInCart(int teamNumber, int cartNumber, int batchID, int washProgramme, String routeCode) {
		start(teamNumber, 0, cartNumber, batchID, washProgramme, routeCode);
	}

	/** the batches of the team logged on at the table, oldest first */
	private List<Batch> batchesOfTable(int tableNumber) {
		List<Batch> list = new ArrayList<Batch>();
		Integer team = teamAtTable.get(tableNumber);
		for (Batch b : batches)
			if (team != null && b.team == team)
				list.add(b);
		return list;
	}

	@Override
	public synchronized int callOffCleanBatch(int tableNumber) {
		// A batch once called off stays so: each call hands out the oldest batch of the table's
		// team not yet called off, and 0 once none is left.
		for (Batch b : batchesOfTable(tableNumber)) {
			if (!b.calledOff) {
				b.calledOff = true;
				result("OK");
				return b.id;
			}
		}
		result("No batch for table " + tableNumber);
		return 0;
	}

	@Override
	public synchronized int getLastBatch(int tableNumber) {
		List<Batch> list = batchesOfTable(tableNumber);
		result(list.isEmpty() ? "No batch for table " + tableNumber : "OK");
		return list.isEmpty() ? 0 : list.get(list.size() - 1).id;
	}

	@Override
	public synchronized ArrayOfBatchInfo getBatchesOfRoute(String routeCode) {
		ArrayOfBatchInfo result = new ArrayOfBatchInfo();
		for (Batch b : batches) {
			if (b.route != null && b.route.equals(routeCode)) {
				BatchInfo info = new BatchInfo();
				info.setBatchID(b.id);
				// Only the batch ID of each BatchInfo is filled in; its other fields keep their
				// defaults.
				result.getBatchInfo().add(info);
			}
		}
		result("OK");
		return result;
	}

	@Override
	public synchronized void storeBarCode(int barCode, String workLocation) {
		articles.add(barCode + ";" + workLocation);
		result("OK");
	}

	@Override
	public synchronized void storeArticleInformationHighCare(int barCode, String workLocation, int customerNumber, int boxNumber,
			String route, String sorting, String itemName, String articleNumberAndSize) {
		articles.add(barCode + ";" + workLocation + ";" + customerNumber + ";" + boxNumber + ";" + route + ";" + sorting + ";"
				+ itemName + ";" + articleNumberAndSize);
		result("OK");
	}

	@Override
	public synchronized ArrayOfInt getBatchFromCart(int cartNumber) {
		ArrayOfInt result = new ArrayOfInt();
		for (Batch b : batches)
			if (b.cart == cartNumber && cartNumber != 0)
				result.getInt().add(b.id);
		result("OK");
		return result;
	}

	@Override
	public int getWeightInt(int liftNumber) {
		// Math.round rounds half up, so 8.5 kg gives 9; the result text is set through getWeight.
		return (int) Math.round(getWeight(liftNumber));
	}

	@Override
	public synchronized double getWeight(int liftNumber) {
		Double kg = liftWeights.get(liftNumber);
		result(kg != null ? "OK" : "No scale at lift " + liftNumber);
		return kg != null ? kg : 0;
	}

	@Override
	public synchronized ArrayOfInt getBatchesOfHCTable(int tableNumber) {
		ArrayOfInt result = new ArrayOfInt();
		for (Batch b : batchesOfTable(tableNumber))
			result.getInt().add(b.id);
		result("OK");
		return result;
	}
}
