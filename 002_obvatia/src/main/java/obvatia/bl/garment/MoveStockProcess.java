package obvatia.bl.garment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Moves stock between stock room locations. processUniqueStock moves the given unique items from
 * their location to the target location: the stock of the old location goes down and that of the
 * new one up (with a stock transaction each, through the stock room service), the item gets its
 * new location and a scan of the transaction type, and every move is written to the log. A test
 * run only writes the log.
 */
@Service
@Scope("prototype")
public class MoveStockProcess implements MethodObject {

	private Session session = AppServer.getCurrentSession();

	private StockRoomService stockRoomService;
	private ScanService scanService;

	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	private IPDScan pdScan;

	/**
	 * @return a new log file of a move, MoveStock_&lt;date_time&gt;.txt in the "processes" folder
	 *         of the log folder
	 */
	public static String getOutputFilePath() {
		String folder = ABSFolders.getInstance().getLogFolder() + "processes";
		HelperTools.makeFolder(folder);
		String stamp = new SimpleDateFormat("yyyyMMdd'_'HHmmssSSS").format(new java.util.Date());
		return new File(folder, "MoveStock_" + stamp + ".txt").getPath();
	}

	/**
	 * Moves the unique items of uniqueItemIDs (Long IDs) to the location toLocationID. Only items
	 * whose product code and size code lie in the given ranges and whose grade is of the stock
	 * grade are moved; with changeStockCustRelated or changeStockCustOwned the moved items become
	 * related to, or owned by, the customer changeCustomerID. The stock type and overflow
	 * selections, the customer selection of the source stock and the trailing flags select the
	 * items of a range move in the move stock screen; a list of items is moved as given.
	 *
	 * @param log receives one line per item; write(String) is expected to end the line
	 */
	@SuppressWarnings("rawtypes")
	public void processUniqueStock(ProxyCallbackProgressListener proxyPL, long fromStockRoomID, long toStockRoomID,
			long fromLocationID, long toLocationID, String minProductCode, String maxProductCode, String minSizeCode,
			String maxSizeCode, int stockType, int stockGrade, boolean stockCustRelated, boolean stockCustOwned,
			long stockCustomerID, boolean overflowLocation, boolean changeStockCustRelated,
			boolean changeStockCustOwned, boolean generalStock, long changeCustomerID, long reasonCodeID,
			boolean testRun, OutputStreamWriter log, boolean logDetails, boolean closeInventory,
			ArrayList uniqueItemIDs, StockRoomLocation fromLocation, boolean flag1, Object value, boolean flag2,
			boolean flag3, long transactionTypeID) throws ServerArchipelException {
		StockRoomLocation toLocation = new StockRoomLocation(toLocationID);
		ReasonCode reason = new ReasonCode(reasonCodeID);
		int moved = 0;
		for (Object o : uniqueItemIDs) {
			if (proxyPL != null && proxyPL.isProcessCancelled()) {
				break;
			}
			UniqueItem item = scanService.getUniqueItem(((Number) o).longValue());
			if (item == null || !inRange(item.getProduct().getCode(), minProductCode, maxProductCode)
					|| !inRange(item.getSizeDefinition().getCode(), minSizeCode, maxSizeCode)
					|| !ofStockGrade(item.getUniqueItemFixedInfo().getQualityGrade(), stockGrade)) {
				continue;
			}
			StockRoomLocation oldLocation = item.getUniqueItemFixedInfo().getStockRoomLocation();
			write(log, item.getPrimaryID() + ";" + (oldLocation != null ? oldLocation.getID() : fromLocationID) + ";"
					+ toLocationID + (testRun ? ";test" : ""));
			moved++;
			if (testRun) {
				continue;
			}
			item.setAllUniqueItemModifications(pdUniqueItem.loadAllModifications(item.getID()));
			UniqueItem oldItem = (UniqueItem) item.makeCopy();
			oldItem.setAllUniqueItemModifications(item.getAllUniqueItemModifications());
			oldItem.setUniqueItemFixedInfo((UniqueItemFixedInfo) item.getUniqueItemFixedInfo().makeCopy());
			item.getUniqueItemFixedInfo().setStockRoomLocation(toLocation);
			if (changeStockCustRelated || changeStockCustOwned) {
				item.setRelatedCustomer(changeCustomerID > 0 ? new Customer(changeCustomerID) : null);
				item.setCustomerOwned(changeStockCustOwned && changeCustomerID > 0);
			}
			stockRoomService.updateStockInfoForUniqueItem(oldItem, item, transactionTypeID, reason, false);
			item.setLastScanDate(new Timestamp(System.currentTimeMillis()));
			Scan scan = item.makeScan(session.toUserSession(), transactionTypeID);
			scan.setReasonCode(reason);
			pdScan.create(scan);
			pdUniqueItem.storeInfo(item);
			pdUniqueItemFixedInfo.storeInfo(item.getUniqueItemFixedInfo());
		}
		if (proxyPL != null) {
			proxyPL.setMessage(String.valueOf(moved));
		}
	}

	/** the item's grade is of the stock grade: 1 new, 2 used (neither new nor defect), 3 both (not defect) */
	private boolean ofStockGrade(QualityGrade itemGrade, int stockGrade) throws ServerArchipelException {
		QualityGrade grade = itemGrade == null ? new QualityGrade() : scanService.genericLoad(itemGrade.getID(), QualityGrade.class);
		boolean defect = !grade.isNewGarment() && grade.isDefectItem();
		return stockGrade == 1 ? grade.isNewGarment() : stockGrade == 2 ? !grade.isNewGarment() && !defect : stockGrade != 3 || !defect;
	}

	private static boolean inRange(String code, String min, String max) {
		String c = code == null ? "" : code;
		return (min == null || c.compareTo(min) >= 0) && (max == null || c.compareTo(max) <= 0);
	}

	private static void write(OutputStreamWriter log, String line) throws ServerArchipelException {
		if (log == null) {
			return;
		}
		try {
			log.write(line);
		} catch (IOException e) {
			throw new ServerArchipelException(e.getMessage());
		}
	}
}
