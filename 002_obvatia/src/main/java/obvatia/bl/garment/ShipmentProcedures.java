/*
 * Carries out the shipping steps for two kinds of shipment list, and each public method is one
 * complete server action. The first kind is built from work orders: a scan is validated, items are
 * grouped into shipment list lines, single items can be removed, and the list is closed by moving
 * each issued item's stock into the supplying stock room's transit location. The second kind is
 * built from OR packs: packs are added by scan and then received, either one scan at a time or all
 * at once, and a pack can also be removed or cancelled. On the OR pack path, each add, receive or
 * removal with a deposit location rewrites the unique item's stay, and those paths also record a
 * scan whose batch number holds the list number and transport unit. A separate method writes a
 * customs CSV for a shipment list and emails it, reporting its progress through a callback
 * listener.
 */
package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.bl.delivery.Status;
import obvatia.bl.ors.ORDeliverBusinessUnit;
import obvatia.bl.ors.ShipmentListLineORPack;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.Scan;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueORPack;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.garment.IPDShipmentList;
import obvatia.dal.garment.IPDShipmentListLine;
import obvatia.dal.garment.IPDShipmentListLineOR;
import obvatia.dal.garment.IPDShipmentListOR;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.ors.IPDProductORPack;
import obvatia.dal.ors.IPDShipmentListLineORPack;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dto.garment.DTOShipmentListLineOR;
import obvatia.dto.garment.DTOShipmentListLineORPack;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each Spring lookup a new instance, so the session and resource bundle
 * captured when the object is built belong to the request that asked for it.
 */
@Service
@Scope("prototype")
public class ShipmentProcedures implements MethodObject {
	
	private static final String SPACE = " ";

	/**
	 * Resource bundle that supplies every user-facing label and error text; it is resolved once in
	 * the constructor using the session locale.
	 */
	private ABSResourceBundle res;
	
	/**
	 * Read once when the object is built. It supplies the locale, current business unit, system
	 * user and user session that every later write and scan uses.
	 */
	private Session session = AppServer.getCurrentSession();
	
	/**
	 * Used for stock reservations, quantities and transactions, and also for the generic load and
	 * create calls on the OR pack shipment entities.
	 */
	private StockRoomService stockRoomService;
	
	private IPDBusinessUnit pdBusinessUnit;
	
	private IPDPlant pdPlant;
	
	private IPDStockRoom pdStockRoom;
	
	private IPDEmailSetting pdEmailSetting;
	
	private IPDStockTransaction pdStockTransaction;
	
	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	
	private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	
	private IPDWorkOrder pdWorkOrder;
	
	private IPDWorkOrderLine pdWorkOrderLine;
	
	private IPDShipmentList pdShipmentList;
	
	private IPDShipmentListLine pdShipmentListLine;
	
	private IPDIssueHistory pdIssueHistory;
	
	private IPDUniqueItem pdUniqueItem;
	
	private IPDUniqueORPack pdUniqueORPack;

	private IPDShipmentListOR pdShipmentListOR;

	private IPDShipmentListLineOR pdShipmentListLineOR;

	private IPDProductORPack pdProductORPack;

	private IPDShipmentListLineORPack pdShipmentListLineORPack;

	/**
	 * Writes several UNIQUEITEM columns in one call from a column-name map; both the stay updates
	 * and the receive update go through it.
	 */
	private HelperService helperService;
	
	private IPDScan pdScan;
	
	/**
	 * The bundle is loaded here rather than per call, so every message from this instance uses the
	 * locale the session had at construction.
	 */
	public ShipmentProcedures() {
		res = ABSResourceBundle.getBundle("ShipmentListStatusControl_Res", session.getLocale());
	}

	/**
	 * Builds a customs CSV from database content, saves it under the plant's CUSTOMSFILEPATH
	 * folder, then mails it to the given addresses using the plant's mail settings. Every outcome
	 * is reported to the callback listener instead of to the caller. A ProcessException stops the
	 * run with its text plus a "process stopped" line, a SendEmailException is reported and
	 * logged, and any other exception goes to the server exception handler. With
	 * reuseIfAlreadyCreated set, a file already on disk with today's name is mailed as it is.
	 */
	public void sendCustomsFile(CallbackObject pl, boolean reuseIfAlreadyCreated, long shipmentListId, String emailAddresses) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = null;
		FileWriter writer = null;
		Reader reader = null;
		try{
			proxyPL = new ProxyCallbackProgressListener(pl);
			proxyPL.startProcess();
			// Ten units are announced up front, and incrementBar is called as each stage finishes,
			// so the bar advances from loading through to mail sent.
			proxyPL.setNoOfUnitsBar(10);
			Calendar cal = Calendar.getInstance();
			proxyPL.incrementBar();
			
			// Load shipment list
			ShipmentList sl = new ShipmentList(shipmentListId);
			pdShipmentList.loadInfo(sl);
			String shipmentListNumberStr = res.getString("lblShipmentListNo");
			String fileLocationStr = res.getString("msgFileLocation");
			String fileNameStr = res.getString("msgFileName");
			// The three labels are right-padded to the longest one, so their colons line up in the
			// progress log. For example, labels of 18, 13 and 9 characters are all brought to 18.
			int maxLen = Math.max(shipmentListNumberStr.length(), fileLocationStr.length());
			maxLen = Math.max(maxLen, fileNameStr.length());
			shipmentListNumberStr = ABSUtil.rightPadAndTrim(shipmentListNumberStr, maxLen, ' ');
			fileLocationStr = ABSUtil.rightPadAndTrim(fileLocationStr, maxLen, ' ');
			fileNameStr = ABSUtil.rightPadAndTrim(fileNameStr, maxLen, ' ');
			
			proxyPL.setMessage(shipmentListNumberStr + ": " + sl.getShipmentListNumber());
			
			// Load the Supplying Stock Room and the related Business Unit and Plant
			Plant plant = null;
			// Without a supplying stock room there is no business unit or plant to read settings
			// from, so the run stops before anything else is loaded.
			if (sl.getSupplyingStockroom() == null) {
				throw new ProcessException(res.getString("msgNoStockRoom"));
			}
			pdStockRoom.loadInfo(sl.getSupplyingStockroom());
			pdBusinessUnit.loadInfo(sl.getSupplyingStockroom().getManagedByBU());
			// The plant comes from the stock room's managing business unit, and it is the key for
			// every setting read below: file path, mail settings, debug level and email settings.
			plant = sl.getSupplyingStockroom().getManagedByBU().getPlant();
			pdPlant.loadInfo(plant);
			proxyPL.incrementBar();
			
			// The name is "CF", then the shipment list number, a dot, the four-digit year, the
			// month (made one-based with +1) and the day, each of the last two passed through
			// fill2chars, then ".csv". Because the name holds only the date and not the time, a
			// second run on the same day targets the same file, and that is what the reuse check
			// relies on.
			String exportFileName = "CF" + sl.getShipmentListNumber() + "." + 
				String.valueOf(cal.get(Calendar.YEAR)) + 
				ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MONTH) + 1)) + 
				ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DAY_OF_MONTH))) + ".csv";
			
			String exportFolder = AppServer.getInstance().getStringSettingValue(plant, "CUSTOMSFILEPATH");
			proxyPL.setMessage(fileLocationStr + ": " + exportFolder);
			proxyPL.setMessage(fileNameStr + ": " + exportFileName);
			proxyPL.setMessage(SPACE);
			
			// Check whether the folder location for the Customs file was set
			if (exportFolder == null || "".equals(exportFolder.trim())) {
				String msg = res.getString("msgNoCustomsFilePathDefined") + SPACE + "CUSTOMSFILEPATH" + ".";
				throw new ProcessException(msg);
			}
			
			String completeFileNameAndPath = exportFolder + File.separator + exportFileName;
			
			// Check if the file already exists. 
			boolean generateFile = true;
			// The existence check runs only when reuse is requested. Otherwise the content is
			// always generated again.
			if (reuseIfAlreadyCreated) {
				File file = new File(completeFileNameAndPath);
				if (file.exists()) {
					proxyPL.setMessage(res.getString("msgReuseFile"));
					proxyPL.setMessage(completeFileNameAndPath);
					generateFile = false;
				}
			}
			proxyPL.incrementBar();
			if (generateFile) {
				// Generate the file content
				proxyPL.setMessage(res.getString("msgGeneratingCustomsFile"));
				// The database returns the whole CSV as one CLOB. A null result means there is
				// nothing to export, and the run stops before any file is created.
				Clob fileContent = pdShipmentList.generateCustomsFile(shipmentListId);
				if (fileContent == null) {
					String msg = res.getString("msgNoFile1") + SPACE + exportFileName + SPACE + res.getString("msgFileEmpty");
					throw new ProcessException(msg);
				}
				// create and write the file
				File file = new File(completeFileNameAndPath);
				// SecurityException and IOException are turned into different user messages
				// (cannot be accessed versus cannot be created), and each keeps its own text in
				// the error log.
				try {
					// throws IOException
					file.createNewFile();                                             
				} catch (SecurityException se) {
					if (proxyPL != null) {
						proxyPL.setErrorMessage(se.getMessage());
					}
					String msg = res.getString("msgNoFile1") + SPACE + exportFileName + SPACE + res.getString("msgFileCantBeAccessed");
					throw new ProcessException(msg);
				} catch (IOException ioe) {
					if (proxyPL != null) {
						proxyPL.setErrorMessage(ioe.getMessage());
					}
					String msg = res.getString("msgNoFile1") + SPACE + exportFileName + SPACE + res.getString("msgFileCantBeCreated");
					throw new ProcessException(msg);
				}

				// The writer is flushed and closed as soon as the content is written, so the whole
				// CSV is on disk before it is attached. The reader is closed only in finally.
				writer = new FileEncodingWriter(file);
				reader = fileContent.getCharacterStream();
				
				// The CLOB is copied in chunks of up to 250 characters. Each write uses the count
				// read returned, so the last, shorter chunk is not padded with leftover
				// characters.
				char[] buffer = new char[250];
				int count;
				while (-1 != (count = reader.read(buffer))) {
					writer.write(buffer, 0, count);
				}
				writer.flush();
				writer.close();
				// Setting the writer to null after closing it keeps the finally block from
				// flushing and closing it a second time.
				writer = null;
			}
			proxyPL.setMessage(SPACE);
			proxyPL.incrementBar();
			
			// Check the Mail Settings
			int mailPort;
			// Any failure of the mail library version check becomes a ProcessException naming the
			// mail jar and the server version. mailPort is set here only so the variable is
			// definitely assigned before it is read below.
			try {
				AppServer.getInstance().checkMailApiVersion(ServerMgr.isNoRevision());
				mailPort = 0;
			} catch (Exception e){
				throw new ProcessException(res.getString("Invalid_module") + SPACE + "ABSMailAPI.jar" + SPACE + res.getString("have_been_found") + SPACE 
						+ res.getString("have_been_found1") + SPACE + AppServer.getInstance().getServerVersion() + ".");
			}
			// Each mail setting is read on its own. A read failure is only logged and leaves the
			// default (0 or null), and the check after it then stops the run with a message that
			// names the missing setting key.
			try {
				mailPort = AppServer.getInstance().getIntSettingValue(plant, "MAILPORT");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "MAILPORT"); 
			}
			if (mailPort == 0){
				throw new ProcessException(res.getString("msgNoMailPort") + SPACE + "MAILPORT" + ".");
			}
			
			String smtpServerName = null;
			try {
				smtpServerName = AppServer.getInstance().getStringSettingValue(plant, "SMTPSERVERNAME");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "SMTPSERVERNAME"); 
			}
			if (smtpServerName == null) {
				throw new ProcessException(res.getString("msgNoSmtpServer") + SPACE + "SMTPSERVERNAME" + ".");
			}
			
			String mailUserName = null;
			try {
				mailUserName = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERNAME");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "MAILUSERNAME"); 
			}
			if (mailUserName == null) {
				throw new ProcessException(res.getString("msgNoUserName") + SPACE + "MAILUSERNAME" + ".");
			}
			
			String mailUserPass = null;
			try {
				mailUserPass = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERPASSWORD");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "MAILUSERPASSWORD"); 
			}
			if (mailUserPass == null) {
				throw new ProcessException(res.getString("msgNoUserPassword") + SPACE + "MAILUSERPASSWORD" + ".");
			}
			
			boolean emailViaSecureSMTPs = AppServer.getInstance().getBooleanSettingValue(plant, "EMAILVIASECURESMTPS");
			proxyPL.incrementBar();
						
			// Check whether the folder location for the Customs file exists 
			File file = new File(exportFolder);
			if(!file.exists() || !file.isDirectory()) {
				String msg = res.getString("msgNoCustomsFilePath1") + SPACE 
					+ "CUSTOMSFILEPATH" + SPACE 
					+ res.getString("msgNoCustomsFilePath2");
				throw new ProcessException(msg);
			}
			proxyPL.incrementBar();
			
			// Check the Email Settings
			SelectionCriteria sc = new SelectionCriteria();
			// Only email settings for this plant and document type 14 are used. The lookup must
			// return exactly one row: zero rows or several rows both count as "no email settings"
			// and stop the run.
			sc.addCondition("PLANT_ID", 1, plant.getID(), 9);	
			sc.addCondition("documentType", 1, 14L, 9);						
			ArrayList alEmailSettings = pdEmailSetting.getCollection(sc);
			EmailSetting emailSettings = null;
			if (alEmailSettings != null && alEmailSettings.size() == 1) {
				emailSettings = (EmailSetting)alEmailSettings.get(0);
			}
			if (emailSettings == null) {
				String msg = res.getString("msgNoEmailSettings1") + SPACE + 14 
					+ res.getString("msgNoEmailSettings2") + SPACE + plant.getCode() + ".";
				throw new ProcessException(msg);
			}
			proxyPL.incrementBar();
			
			// Check whether the file exists 
			File exportFile = new File(completeFileNameAndPath);
			// Checked again just before mailing, on both the generated and the reused path, so an
			// attachment is only sent if it exists as a regular file.
			if(!exportFile.exists() || !exportFile.isFile()) {
				String msg = res.getString("msgNoFile1") + SPACE + exportFileName + SPACE + res.getString("msgNoFile2");
				throw new ProcessException(msg);
			}
			proxyPL.incrementBar();

			// A missing or unreadable DEBUG_LEVEL leaves 0. Only a level above 5 turns on mail
			// debugging, so a level of 6 enables it and 5 does not.
			int debugLevel = 0;
			try {
				debugLevel = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "DEBUG_LEVEL"); 
			}
			boolean debug = (debugLevel > 5) ? true : false;
			
			// Send the email
			MailSender mailSender = new MailSender();
			mailSender.setDebug(debug);
			mailSender.setSmtpServer(smtpServerName);
			mailSender.setMailPort(mailPort);
			mailSender.setUserName(mailUserName);
			mailSender.setPassword(mailUserPass);		
			mailSender.setUseSTARTTLS(emailViaSecureSMTPs);
			// Recipients come from the caller's address string, while CC, BCC, sender, subject and
			// body all come from the email setting row found above. An empty recipient list stops
			// the run before anything is sent.
			String[] to = EmailInvoicesProcess.getEmailAddresses(emailAddresses);
			if (to == null || to.length == 0) {
				throw new ProcessException(res.getString("msgNoEmail"));
			}
			String[] cc = EmailInvoicesProcess.getEmailAddresses(emailSettings.getToCC());
			String[] bcc = EmailInvoicesProcess.getEmailAddresses(emailSettings.getToBCC());
			// The attachment path is rebuilt from the file's parent folder and name, so it is the
			// same path that passed the existence check.
			String fileName = exportFile.getParent() + File.separator + exportFile.getName();
			mailSender.sendEmail(to, cc, bcc, emailSettings.getFromAccount(), emailSettings.getSubject(), emailSettings.getBody(), fileName);
			
			proxyPL.setMessage(res.getString("msgMailSent") + SPACE + emailAddresses);
			proxyPL.setMessage(SPACE);
			proxyPL.incrementBar();
			proxyPL.incrementBar();
			proxyPL.incrementBar();
		} catch(SendEmailException see) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage(see.getMessage());
			}
			ExceptionHandlerServer.handleWithLogOnly(see, "Send Customs File");
		} catch(ProcessException ex) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage(ex.getMessage());
				proxyPL.setErrorMessage(res.getString("msgProcessStopped"));
			}
		} catch(Exception e) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage(e.getMessage());
			}
			ExceptionHandlerServer.handle(e);
		} finally {
			// endProcess is always called, whatever happened, so the client's progress display is
			// closed on success and on every error path.
			if (proxyPL != null) {
				proxyPL.endProcess(session);
			}
			try {
				// The writer is non-null here only when an exception struck between opening it and
				// the explicit close above. The reader is always closed here, because the normal
				// path never closes it.
				if (writer != null) {
					writer.flush();
					writer.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ioe) {
				ExceptionHandlerServer.handleWithLogOnly(ioe, "Error closing streams");
			}
		}
	}
	
	/**
	 * Marks the shipment list with status ("SL", "30") and today's completion date, and stores it.
	 * When the supplying stock room has getMoveItemsIntoTransit() equal to 1, every issued item
	 * found for closing is then moved into that stock room's transit location. The list is stored
	 * before the transit location is checked, so a missing transit location raises its error after
	 * the status has been written.
	 */
	public void closeShipment(long shipmentListId) throws ServerArchipelException {
		ShipmentList shipmentList = new ShipmentList(shipmentListId);
		pdShipmentList.load(shipmentList);
		Status statusCompleted = new Status(AppServer.getInstance().getStatusID("SL", "30", session.getLocale()));
		shipmentList.setStatus(statusCompleted);
		shipmentList.setCompletionDate(new Date(System.currentTimeMillis()));
		pdShipmentList.store(shipmentList);
		
		if (shipmentList.getSupplyingStockroom() != null && shipmentList.getSupplyingStockroom().getMoveItemsIntoTransit() == 1) {
			StockRoomLocation transitStockRoomLocation = shipmentList.getSupplyingStockroom().getTransitLocation();
			if (transitStockRoomLocation == null) {
				String msg = res.getString("msgNoTransitLocationDefined1") + SPACE + shipmentList.getSupplyingStockroom().getCode() + ".\n"
					+ res.getString("msgNoTransitLocationDefined2") + SPACE + shipmentList.getShipmentListNumber() 
					+ SPACE + res.getString("msgNoTransitLocationDefined3");
				throw new ServerArchipelException(msg);
			}
			
			// Each issue history is handled in two halves. First, one unit (quantity -1) is booked
			// out of the reservation for the item's original stock definition and original grade.
			// Then one unit (quantity +1) is booked into the transit location under a reservation
			// for the supplying stock room, the product, the size, the customer and the issue
			// grade.
			ArrayList<IssueHistory> histories = pdIssueHistory.getAllForCloseShipment(shipmentList.getID());
			if (histories != null) {
				long transationTypeIdMoveStock = 93;
				long time;
				for(IssueHistory issueHistory : histories) {
					// The original stock definition is loaded first, and all of the unique item's
					// modifications are attached before any stock call. This makes sure the
					// details used by the calls below are present.
					pdStockDefinitionPerItem.loadInfo(issueHistory.getOriginalStockDefPerItem());
					issueHistory.getUniqueItem().setAllUniqueItemModifications(
							pdUniqueItem.loadAllModifications(issueHistory.getUniqueItem().getID()));
					
					long stockReservationPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(
							issueHistory.getOriginalStockDefPerItem().getID(), issueHistory.getOriginalGrade().getID(), true);
					
					// When the history records a stock room location, createOrStoreStockQuantity
					// is called for it with quantity 0. With no location, the outgoing transaction
					// below gets -1 as its from-location.
					if (issueHistory.getStockRoomLocation() != null) {
						stockRoomService.createOrStoreStockQuantity(stockReservationPerGradeID, issueHistory.getStockRoomLocation().getID(), 
							0, issueHistory.getUniqueItem().isStockWithStandardSize());
					}
					
					// The item's fixed location is switched to transit before either transaction
					// is written, and both transactions name the transit location as their target.
					pdUniqueItemFixedInfo.updateStockRoomLocation(issueHistory.getUniqueItem().getID(), transitStockRoomLocation.getID());
					
					// Each transaction is stamped with its own current time, so the booking-in
					// transaction is never timed earlier than the booking-out one.
					time = System.currentTimeMillis();
					long stockTransactionID = stockRoomService.createOrStoreStockTransaction(stockReservationPerGradeID,
						issueHistory.getReasonCode().getID(), -1, !issueHistory.getFromNonUniqueStock(), 
						transationTypeIdMoveStock, false, new Date(time), new Timestamp(time), 
						issueHistory.getStockRoomLocation() != null ? issueHistory.getStockRoomLocation().getID() : -1,
						transitStockRoomLocation.getID(), 0, 0, null, 0, 0, 
						issueHistory.getUniqueItem().getID(), -1, "");
					
					pdStockTransaction.updateStockTransaction(stockTransactionID, transationTypeIdMoveStock, stockReservationPerGradeID);
					
					// -1 stands for "no related customer" when the stock definition per item is
					// looked up or created for the supplying stock room.
					long relatedCustomerId = issueHistory.getUniqueItem().getRelatedCustomer() == null ? -1 : issueHistory.getUniqueItem().getRelatedCustomer().getID();
					long newStockDefinitionPerItemId = stockRoomService.createOrGetStockDefinitionPerItem(shipmentList.getSupplyingStockroom().getID(), issueHistory.getProduct().getID(), 
							issueHistory.getSizeDefinition().getID(), relatedCustomerId, issueHistory.getCustomerOwned(), true);
					long newStockReservationPerGradeID = stockRoomService.createOrGetStockReservationPerGrade(newStockDefinitionPerItemId, issueHistory.getIssueGrade().getID(), true);
					
					stockRoomService.createOrStoreStockQuantity(newStockReservationPerGradeID, transitStockRoomLocation.getID(), 
							1, issueHistory.getUniqueItem().isStockWithStandardSize());
					
					time = System.currentTimeMillis();
					stockTransactionID = stockRoomService.createOrStoreStockTransaction(newStockReservationPerGradeID,
						issueHistory.getReasonCode().getID(), 1, true, 
						transationTypeIdMoveStock, false, new Date(time), new Timestamp(time), 
						issueHistory.getStockRoomLocation() != null ? issueHistory.getStockRoomLocation().getID() : -1,
						transitStockRoomLocation.getID(), 0, 0, null, 0, 0, 
						issueHistory.getUniqueItem().getID(), -1, "");
					pdStockTransaction.updateStockTransaction(stockTransactionID, transationTypeIdMoveStock, newStockReservationPerGradeID);
                }
			}
		}
	}
	
	/**
	 * Checks whether a scanned work order can be added to a shipment list. It returns the work
	 * order id and, when the order has a business unit, that unit's id as a second element. Every
	 * rejection is a ServerArchipelException whose text starts with a header naming the scanned
	 * code. idCode must be numeric: it goes through Long.parseLong, which throws
	 * NumberFormatException for any other text.
	 */
	public ArrayList validateWOScanForShipmentList(String idCode, long shipmentListId, long shipToBUId, long supplyingStockRoomId) 
		throws ServerArchipelException {
		WorkOrder wo = null;
		ArrayList result = new ArrayList();
		
		// Get the Work Order by ID Code
		wo = pdWorkOrder.getWOForShipmentList(Long.parseLong(idCode), shipToBUId, supplyingStockRoomId);
		// A null result means no work order matched the code with the given ship-to business unit
		// and supplying stock room.
		if (wo == null) {
			throw new ServerArchipelException(res.getString("msgWorkOrder") + SPACE 
				+ idCode + SPACE + res.getString("msgNotExist"));
		}
		
		String msgHeader = res.getString("msgWorkOrder") + SPACE + idCode + SPACE 
			+ res.getString("msgNotAccepted") + "\n";
		
		// A work order returned with id -1 is rejected, and the message carries that order's
		// business unit code.
		if (wo.getID() == -1) {
			throw new ServerArchipelException(msgHeader 
			+ res.getString("msgOtherBU") + SPACE + wo.getBusinessUnit().getCode());
		}
		
		// Only origin 1 or 3 is accepted. Every other origin is rejected with the "not for
		// personal garments" message.
		if ((wo.getOrigin() != 1) && (wo.getOrigin() != 3)){
			throw new ServerArchipelException(msgHeader + res.getString("msgNotForPersGarments"));
		}
		
		// Status checks apply only when the status type is "WO". A work order with no status, or
		// with a status of another type, skips straight to the duplicate check.
		if(wo.getStatus() != null && "WO".equals(wo.getStatus().getStatusType())) {
		 	
			String msg = null;
			// Codes 05, 10, 15 and 40 each reject with their own message. Any other code leaves
			// msg null and continues.
			switch(wo.getStatus().getCode()) {
			
				case "05":
					msg = msgHeader + res.getString("msgNotApproved");
					break;
					
				case "10":
					msg = msgHeader + res.getString("msgStatusNew");
					break;
						
				case "15":
					msg = msgHeader + res.getString("msgStatusPicked");
					break;
					
				case "40":
					msg = msgHeader + res.getString("msgStatusCancelled"); 
					break;
			}
			
			if(msg != null) {
				throw new ServerArchipelException(msg);
			}
			
			// Codes 20 and 25 are rejected only when the order does not allow phased delivery. For
			// example, code 20 with phased delivery allowed passes on to the duplicate check.
			if(!wo.isAllowPhasedDelivery() && (wo.getStatus().getCode().equals("20") 
				|| wo.getStatus().getCode().equals("25"))) {
				
				throw new ServerArchipelException(msgHeader + res.getString("msgStatusInProgress"));
			}
		 }
		
			// The same work order is never added twice to one shipment list.
			if (pdShipmentList.isWorkOrderOnSL(shipmentListId, wo.getID())) {
							
				throw new ServerArchipelException(msgHeader + res.getString("msgWOAlreadyAddedToSL"));
			}
			
			result.add(wo.getID());
			
			// scanWOForShipmentList only uses the result when it has two elements. A work order
			// without a business unit therefore ends that scan with null, even though it passed
			// every check here.
			if (wo.getBusinessUnit() != null) {
				result.add(wo.getBusinessUnit().getID());
			}
			
		return result;
	}

	
	/**
	 * Adds the issued items of one work order to a shipment list, one shipment list line per run
	 * of items with the same product and size. The line points at the first work order line that
	 * matches the work order, product and size. Returns -1 when the work order has no items.
	 * Otherwise it returns the list id, which is a new id when the list was created here.
	 */
	public long processWOScanForShipmentList(long woId, long shipmentListId, long shipToBUId, long supplyingStockRoomId, int transportUnitNo) 
		throws ServerArchipelException {
		
		boolean slCreated = false;
		ArrayList<IssueHistory>items = pdIssueHistory.getItemsForWOShipmentList(woId);
		
		if (items == null || items.size() == 0) {
			return -1;
		} else {
			long sllId=-1;			
			long prodId=-1;
			long sizeId=-1;
			// Only the previous item's product and size are remembered. A new line starts whenever
			// the pair differs from the item just before, so items count into one line only when
			// they come one after another. For example, A/M, A/M, B/L gives one line with quantity
			// 2 and one line with quantity 1.
			for(IssueHistory ih : items){
				if (ih.getProduct() != null && ih.getProduct().getID() != prodId ||
						ih.getSizeDefinition() != null && ih.getSizeDefinition().getID() != sizeId){
					
					SelectionCriteria sc = new SelectionCriteria();
					sc.addCondition("WORKORDER", 1, woId, 9);
					sc.addCondition("product", 1, ih.getProduct().getID(), 9);
					sc.addCondition("sizeDefinition", 1, ih.getSizeDefinition().getID(), 9);
					
					ArrayList<Long> wolIDs = pdWorkOrderLine.getWorkOrderLineIDs(sc);
					
					// Every new line needs a matching work order line. When none is found, the
					// whole scan fails.
					if (wolIDs == null || wolIDs.size() == 0){
						throw new ServerArchipelException(res.getString("msgErrorProcessingWOScan"), res.getString("msgWOLNotFound"));
										
					}	
				
					// The shipment list is created only when the first line is about to be written
					// and no valid id was passed in. After that, shipmentListId holds the new id
					// for the rest of the loop and for the return value.
					if (shipmentListId <= 0){
						ShipmentList sl = new ShipmentList(); 
						sl.setShipToBusinessUnit(new BusinessUnit(shipToBUId));
						sl.setSupplyingStockroom(new StockRoom(supplyingStockRoomId));
						shipmentListId = pdShipmentList.create(sl);
						slCreated = true;
					}
				
					ShipmentListLine sll = new ShipmentListLine();
					sll.setShipmentList(new ShipmentList(shipmentListId));
					sll.setTransportUnitNumber(transportUnitNo);
					sll.setWorkOrderLine(new WorkOrderLine(wolIDs.get(0)));
					sll.setQuantityShipped(1);
				
					sllId = pdShipmentListLine.create(sll);
					// Status ("SL", "20") is set once, right after the first line of a newly
					// created list exists. slCreated is then cleared so later lines do not write
					// it again.
					if (slCreated){
						long statusInProgress = AppServer.getInstance().getStatusID("SL", "20", session.getLocale());
						pdShipmentList.updateStatus("SHIPMENTLIST", shipmentListId, statusInProgress);
						slCreated = false;
					}
					prodId = ih.getProduct().getID();
					sizeId = ih.getSizeDefinition().getID();
					
				} else {

					// A repeat of the same product and size adds 1 to the quantity of the line
					// created last, instead of creating another line.
					pdShipmentListLine.updateByAddingToColumn("SHIPMENTLISTLINE", "SHIPMENTLISTLINE_ID", sllId, "QUANTITYSHIPPED", 1);
				}
				
				// Every issue history is linked to the line it was counted into, whether that line
				// was new or increased. deleteItemFromShipmentList later clears this link.
				pdIssueHistory.updateColumn("ISSUEHISTORY", "SHIPMENTLISTLINE_ID", ih.getID(), sllId);
			}
		}
		return shipmentListId;
	}

	/**
	 * Takes one item off a work order shipment list. The issue history's link to the line is
	 * cleared, then the line's quantity is reduced by one, or the line is removed when it held a
	 * single item. A non-positive issueHistoryId does nothing at all.
	 */
	public void deleteItemFromShipmentList(long issueHistoryId, long shipmentListLineId, long uniqueItemId) 
		throws ServerArchipelException {
		
		if (issueHistoryId <= 0) {
			return;
		}
		
		// Mark Issue History as Not Used any More for the Shipment List
		pdIssueHistory.updateColumn("ISSUEHISTORY", "SHIPMENTLISTLINE_ID", issueHistoryId, null, 2);

		// Remove the Item from the Shipment List
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("shipmentlistline_id", 1, shipmentListLineId, 9);
		// The quantity is read before deciding. For example, 3 becomes 2 through an add of -1,
		// while 1 (or anything lower) causes the line to be deleted instead of being left at zero.
		int qty = ((BigDecimal)pdShipmentListLine.selectOneColumnGeneric("SELECT QUANTITYSHIPPED FROM SHIPMENTLISTLINE WHERE 0 = 0", sc)).intValue();
		// if there is only 1 item on the shipment list line, delete the line as well
		if (qty <= 1){
			pdShipmentListLine.remove(shipmentListLineId);
		} else {
			pdShipmentListLine.updateByAddingToColumn("SHIPMENTLISTLINE", "SHIPMENTLISTLINE_ID", shipmentListLineId, "QUANTITYSHIPPED", -1);
		}
	}

	/**
	 * Removes one scanned OR pack from an OR shipment list and returns it to a stay: the deposit
	 * stay when the current business unit has a deposit location for the pack's sterility,
	 * otherwise the pack's previous stay. A scan is recorded with the given batch text, and the
	 * pack row is deleted before the line's quantity is reduced or the line removed.
	 */
	public void deleteItemFromShipmentListOR(DTOShipmentListLineORPack shipmentListLineORPack,
			String shipmentListNoAndTransportUnitNo) throws ServerArchipelException {
		String depositStockLocation = getDepositStockLocationSterileOrNonSterile(shipmentListLineORPack.isSterile());
		UniqueItem uniqueItem = getUniqueItem(shipmentListLineORPack.getPrimaryID());

		updateUIAndUniqueORPack(shipmentListLineORPack, depositStockLocation, uniqueItem);
		
		// makeScan receives the item after updateUIAndUniqueORPack has changed its stay in memory.
		// The transaction id depends only on whether a deposit location was found.
		makeScan(uniqueItem, shipmentListNoAndTransportUnitNo, getTransactionId(depositStockLocation));

		deleteShipmentListLineORPack(shipmentListLineORPack.getID());
		updateOrDeleteShipmentListLineOR(shipmentListLineORPack.getShipmentlistlineORId());
	}

	/**
	 * Writes the new stay for a pack being taken off a list, and mirrors that stay on the
	 * UniqueItem object so the same object can be passed on to makeScan. With an empty deposit
	 * location, the stay is set back to the previous one and the two are swapped in memory.
	 * Otherwise the deposit location is stored on the pack and the stay becomes the deposit stay.
	 */
	public void updateUIAndUniqueORPack(DTOShipmentListLineORPack shipmentListLineORPack, String depositStockLocation,
			UniqueItem uniqueItem) throws ServerArchipelException {
		if(depositStockLocation.isEmpty()) {
			// The previous-stay column receives the stay recorded on the shipment pack DTO, not
			// the item's loaded stay.
			updateUI(shipmentListLineORPack.getUniqueItemID(), shipmentListLineORPack.getStay().getID(), uniqueItem.getPrevStay().getID());
			Stay saveUniqueItemStay = uniqueItem.getStay();
			uniqueItem.setStay(uniqueItem.getPrevStay());
			uniqueItem.setPrevStay(saveUniqueItemStay);
		} else {
			pdUniqueORPack.updateColumn("UNIQUEORPACK", "UNIQUEITEM_ID", shipmentListLineORPack.getUniqueItemID(),
					"DEPOSITSTOCKLOCATION", depositStockLocation, 12);
			long newStay = getStayIdORPackDeposit();
			updateUI(shipmentListLineORPack.getUniqueItemID(), shipmentListLineORPack.getStay().getID(), newStay);
			uniqueItem.setPrevStay(uniqueItem.getStay());
			uniqueItem.setStay(new Stay(newStay));
		}
	}

	public long getStayIdORPackDeposit() throws ServerArchipelException {
		// The stay with type 3 and number 45. The add, remove, receive and quick-scan checks all
		// compare against this same pair.
		return AppServer.getInstance().getStayID(3, 45, session.getLocale());
	}

	public long getTransactionId(String depositStockLocation) throws ServerArchipelException {
		// An empty deposit location gives 0, and any other location gives 62. Because of this, the
		// scan on the removal path follows the same branch as the stay update.
		return depositStockLocation.isEmpty() ? 0l : 62L;
	}

	/**
	 * Undoes a list of pack additions without changing stays or recording scans. Each pack row is
	 * deleted, its line is reduced or removed, and the pack's deposit location is cleared to null.
	 * An empty list does nothing.
	 */
	public void cancelItemFromShipmentListOR(List<DTOShipmentListLineORPack> shipmentListLineORPacks) throws ServerArchipelException {
		for (DTOShipmentListLineORPack shipmentListLineORPack : shipmentListLineORPacks) {
			deleteShipmentListLineORPack(shipmentListLineORPack.getID());
			updateOrDeleteShipmentListLineOR(shipmentListLineORPack.getShipmentlistlineORId());
			pdUniqueORPack.updateColumn("UNIQUEORPACK", "UNIQUEITEM_ID", shipmentListLineORPack.getUniqueItemID(),
					"DEPOSITSTOCKLOCATION", null, 12);
		}
	}

	/**
	 * Reads the sterile or non-sterile deposit location column of the session's current business
	 * unit. A null column comes back as an empty string, and callers test that empty string to
	 * mean there is no deposit location.
	 */
	public String getDepositStockLocationSterileOrNonSterile(boolean sterile) throws ServerArchipelException {

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("businessunit_id", 1, session.getCurrentBusinessUnit().getID(), 9);
		if (sterile) {
			Object columnDepositLocationSterile = pdBusinessUnit.selectOneColumnGeneric("select DEPOSITLOCATIONSTERILE from BUSINESSUNIT where 0 = 0", sc);
			return columnDepositLocationSterile == null ? "" : columnDepositLocationSterile.toString();
		}
		Object columnDepositLocationNonSterile = pdBusinessUnit.selectOneColumnGeneric("select DEPOSITLOCATIONNONSTERILE from BUSINESSUNIT where 0 = 0", sc);
		return columnDepositLocationNonSterile == null ? "" : columnDepositLocationNonSterile.toString();

	}

	/**
	 * Stores a stay change on one unique item, with today's date, the session user and a fresh
	 * timestamp. ui is the UNIQUEITEM_ID, and the other two values are the stay ids written to
	 * PrevStay_ID and Stay_ID.
	 */
	public void updateUI(long ui, long prevStay, long newStay) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		HashMap<String, Object> updatableFields = new HashMap<String, Object>();
		updatableFields.put("PrevStay_ID", prevStay);
		updatableFields.put("Stay_ID", newStay);
		updatableFields.put("StayChangeDate", today);
		updatableFields.put("SystemUser_ID", session.getSysUserProfile().getID());
		updatableFields.put("Timestamp", new Timestamp(System.currentTimeMillis()));
		helperService.updateColumns("UNIQUEITEM", "UNIQUEITEM_ID", ui, updatableFields);
	}

	/**
	 * Builds a scan from the item and the session with the given transaction id. The issue date,
	 * reason code and quality grade are cleared, the batch number is set to the given text, and
	 * the treatment type is copied from the item's OR pack row before the scan is saved.
	 */
	public void makeScan(UniqueItem uniqueItem, String shipmentListNoAndTransportUnitNo, long transactionID) throws ServerArchipelException {
		Scan scan = uniqueItem.makeScan(session.toUserSession(), transactionID);
		scan.setIssueDate(null);
		scan.setReasonCode(null);
		scan.setQualityGrade(null);
		scan.setBatchnumber(shipmentListNoAndTransportUnitNo);
		scan.setTreatmentType(new TreatmentType(pdUniqueORPack.getTreatmentTypeID(uniqueItem.getID())));
		pdScan.create(scan);
	}

	public UniqueItem getUniqueItem(String primaryID) throws ServerArchipelException {
		// The id code is looked up only within the session's current business unit. The item is
		// then fully loaded, because its stay and previous stay are read afterwards.
		UniqueItem uniqueItem = pdUniqueItem.getUniqueItemByIDCode(session.getCurrentBusinessUnit().getID(), primaryID);
		pdUniqueItem.load(uniqueItem);
		return uniqueItem;
	}

	public void deleteShipmentListLineORPack(long shipmentListLineORPack) throws ServerArchipelException {
		pdShipmentListLineORPack.remove(shipmentListLineORPack);
		
	}

	/**
	 * Reduces an OR shipment list line's shipped quantity by one, or deletes the line when that
	 * quantity is 1 or less. For example, a line showing 2 becomes 1, and a line showing 1 is
	 * removed.
	 */
	public void updateOrDeleteShipmentListLineOR(long shipmentListLineOrId) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("SHIPMENTLISTLINEOR_ID", 1, shipmentListLineOrId, 9);
		int qty = ((BigDecimal)pdShipmentListLineOR.selectOneColumnGeneric("SELECT QUANTITYSHIPPED FROM SHIPMENTLISTLINEOR WHERE 0 = 0", sc)).intValue();
		// if there is only 1 item on the shipment list line, delete the line as well
		if (qty <= 1) {
			pdShipmentListLineOR.remove(shipmentListLineOrId);
		} else {
			pdShipmentListLineOR.updateByAddingToColumn("SHIPMENTLISTLINEOR", "SHIPMENTLISTLINEOR_ID", shipmentListLineOrId, "QUANTITYSHIPPED", -1);
		}
	}

	/**
	 * Checks whether a scanned item may be added to an OR shipment list, and returns the item when
	 * it passes. The checks run in a fixed order and the first failure throws with its own
	 * message: the item is an OR pack, it was produced by the current business unit, it is not
	 * already at stay (3, 46), it has an allowed stay, it is not cancelled, its deposit location
	 * matches, it has not expired, and it has cooled down.
	 */
	public UniqueItem validateORPackScanForAddToShipmentList(String idCode, long shipByBUId) throws ServerArchipelException {
		// validation of scan
		ScanProcedures scanProcedures = getScanProcedures();
		UniqueItem uniqueItem = scanProcedures.getUniqueItemByIDCodeCheckForORPack(shipByBUId, idCode, false, false, true);
		// Pool item 3 marks an OR pack here, and the same value is tested in
		// uniqueItemIsNotORPack.
		if (uniqueItem == null || uniqueItem.getPoolItem() != 3) {
			throw new ServerArchipelException(getMessage("msgItemNotORPack"));
		}
		
		UniqueORPack uniqueORPack = pdUniqueORPack.getUniqueORPack(uniqueItem.getID());
		// A pack with no producing business unit passes this check. Only a pack produced by a
		// different business unit is refused.
		if(uniqueORPack == null || (uniqueORPack.getProducedByBU() != null && uniqueORPack.getProducedByBU().getID() != session.getCurrentBusinessUnit().getID())) {
			throw new ServerArchipelException(getMessage("msgDifferentORServiceBU"));
		}
		
		// Stay (3, 46) is the one updateUniqueItemForAddToShipmentListOR writes, so a pack that
		// has already been added and not received again is refused here.
		long stayInTransit = getStayID(3, 46);
		if(uniqueItem.getStay().getID() == stayInTransit) {
			throw new ServerArchipelException(getMessage("msgAlreadyInTransit"));
		}
		
		long stayDeposit = getStayIdORPackDeposit();
		long stayAssembled = getStayID(3, 30);
		long staySterilized = getStayID(3, 40);
		// Sterility is taken from whether the pack has a treatment type. The add step later reads
		// the sterile flag from the product instead.
		boolean isSterile = uniqueORPack.getTreatmentType() != null;
		// Three stays are accepted. The deposit stay is accepted for any pack, stay (3, 40) only
		// for sterile packs, and stay (3, 30) only for non-sterile packs. For example, a sterile
		// pack at (3, 30) fails both sterile-specific clauses and is refused.
		if(uniqueItem.getStay().getID() != stayDeposit && (!isSterile || (uniqueItem.getStay().getID() != staySterilized)) && (isSterile || (uniqueItem.getStay().getID() != stayAssembled))) {
			// The stay is loaded in full only on this failure path, so that its description can go
			// into the message in the user's language.
			uniqueItem.setStay(stockRoomService.genericLoad(uniqueItem.getStay().getID(), Stay.class));
			throw new ServerArchipelException(MessageFormat.format(getMessage("msgWrongStay"),
				uniqueItem.getStay().getDescription(session.getCurrentLanguage())));
		}
		
		long statusCancelled = getStatusID("OR", "60");
		if(uniqueItem.getStatus().getID() == statusCancelled) {
			throw new ServerArchipelException(getMessage("msgWrongStatusCancelled"));
		}
		
		// A pack that already has a deposit location must be held at the current business unit's
		// location for its sterility, whether sterile or non-sterile. A pack with no deposit
		// location skips this check.
		if (uniqueORPack.getDepositStockLocation() != null && 
				((isSterile && !uniqueORPack.getDepositStockLocation().equals(session.getCurrentBusinessUnit().getDepositLocationSterile())) ||
				(!isSterile  && !uniqueORPack.getDepositStockLocation().equals(session.getCurrentBusinessUnit().getDepositLocationNonSterile())))) {
			throw new ServerArchipelException(MessageFormat.format(getMessage("msgWrongDepositLocation"),
				uniqueORPack.getDepositStockLocation()));
		}
			
		Date today = new Date(System.currentTimeMillis());
		// compareSQLDates returning 0 or less counts as expired, so a pack that expires today is
		// refused as well.
		if(uniqueItem.getExpirationDate() != null && ABSUtil.compareSQLDates(uniqueItem.getExpirationDate(), today) <= 0) {
			throw new ServerArchipelException(getMessage("msgPackAlreadyExpired"));
		}
		
		if (!pdProductORPack.isORPackCooledDown(uniqueItem.getID())) {
			throw new ServerArchipelException(getMessage("msgPackNotCooledDown"));				
		}
		
		return uniqueItem;
	}
	
	/**
	 * Adds a validated pack to an OR shipment list in this order: the list is loaded or created,
	 * the matching line is increased or created, the pack row is created, and then the item's
	 * deposit location, stay and scan are updated. Returns the list id, which the client can pass
	 * back so later scans land on the same list.
	 */
	public long processORPackScanForAddToShipmentList(UniqueItem uniqueItem, long shipmentListORId, long shipToBUId, long shipByBUId, int transportUnitNo) throws ServerArchipelException {
		ShipmentListOR shipmentListOR = createOrLoadShipmentListOR(shipmentListORId, shipToBUId, shipByBUId);
		int sterile = pdProductORPack.getSterile(uniqueItem.getProduct().getID());
		ShipmentListLineOR shipmentListLineOR = createOrUpdateShipmentListLineOR(uniqueItem, transportUnitNo, shipmentListOR, sterile);
		createShipmentListLineORPack(uniqueItem, shipmentListLineOR);
		
		updateUniqueItemForAddToShipmentListOR(uniqueItem, shipToBUId, shipByBUId, transportUnitNo, shipmentListOR, sterile);
		
		return shipmentListOR.getID();
	}

	/**
	 * A positive id loads the existing list. Otherwise a list is created for the two business
	 * units and its status is set straight away, before any line is added.
	 */
	public ShipmentListOR createOrLoadShipmentListOR(long shipmentListORId, long shipToBUId, long shipByBUId) throws ServerArchipelException {
		ShipmentListOR shipmentListOR = null;
		if(shipmentListORId > 0) {
			shipmentListOR = stockRoomService.genericLoadInfo(shipmentListORId, ShipmentListOR.class);
		} else {
			shipmentListOR = new ShipmentListOR();
			shipmentListOR.setShipByBusinessUnit(new BusinessUnit(shipByBUId));
			shipmentListOR.setShipToBusinessUnit(new BusinessUnit(shipToBUId));
			stockRoomService.genericCreate(shipmentListOR);
			setShipmentListORStatusInProgress(shipmentListOR);
		}
		return shipmentListOR;
	}

	public void setShipmentListORStatusInProgress(ShipmentListOR shipmentListOR) throws ServerArchipelException {
		// Uses the same status pair ("SL", "20") as a newly created work order shipment list.
		long statusInProgress = AppServer.getInstance().getStatusID("SL", "20", session.getLocale());
		pdShipmentListOR.updateStatus("SHIPMENTLISTOR", shipmentListOR.getID(), statusInProgress);
	}

	/**
	 * Finds or creates the line for this list, transport unit, product, size and finishing method.
	 * A line that already exists gets 1 added to its shipped quantity. A new line starts at
	 * quantity 1 and stores the sterile flag, which is set only when the line is created.
	 */
	public ShipmentListLineOR createOrUpdateShipmentListLineOR(UniqueItem uniqueItem, int transportUnitNo, ShipmentListOR shipmentListOR, int sterile) throws ServerArchipelException {
		ShipmentListLineOR shipmentListLineOR = new ShipmentListLineOR();
		shipmentListLineOR.setShipmentListOR(shipmentListOR);
		shipmentListLineOR.setTransportUnitNumber(transportUnitNo);
		shipmentListLineOR.setProduct(uniqueItem.getProduct());
		shipmentListLineOR.setSizeDefinition(uniqueItem.getSizeDefinition());
		shipmentListLineOR.setFinishingMethod(uniqueItem.getFinishingMethod());
		
		long sllorId = pdShipmentListLineOR.getUnique(shipmentListLineOR);
		if(sllorId > 0) {
			shipmentListLineOR.setID(sllorId);
			pdShipmentListLineOR.updateByAddingToColumn("SHIPMENTLISTLINEOR", "SHIPMENTLISTLINEOR_ID", sllorId, "QUANTITYSHIPPED", 1);
		}else {
			shipmentListLineOR.setSterile(sterile);
			shipmentListLineOR.setQuantityShipped(1);
			pdShipmentListLineOR.create(shipmentListLineOR);
		}
		return shipmentListLineOR;
	}

	public void createShipmentListLineORPack(UniqueItem uniqueItem, ShipmentListLineOR shipmentListLineOR) throws ServerArchipelException {
		ShipmentListLineORPack shipmentListLineORPack = new ShipmentListLineORPack();
		shipmentListLineORPack.setShipmentListLineOR(shipmentListLineOR);
		shipmentListLineORPack.setUniqueItem(new UniqueORPack(uniqueItem.getID()));
		stockRoomService.genericCreate(shipmentListLineORPack);
	}

	/**
	 * Moves an added pack into stay (3, 46). The deposit location returned for the two business
	 * units is stored on the pack, the item's current stay is kept as its previous stay, and a
	 * scan with transaction 417 is recorded.
	 */
	public void updateUniqueItemForAddToShipmentListOR(UniqueItem uniqueItem, long shipToBUId, long shipByBUId, int transportUnitNo, ShipmentListOR shipmentListOR, int sterile) throws ServerArchipelException {
		
		// The final true is what sets this call apart from the receive path, which passes false
		// for the same two business units.
		String depositStockLocation = pdBusinessUnit.getDepositSterileOrNonSterile(shipByBUId, shipToBUId, sterile == 1, true);
		pdUniqueORPack.updateColumn("UNIQUEORPACK", "UNIQUEITEM_ID", uniqueItem.getID(), "DEPOSITSTOCKLOCATION", 
				depositStockLocation, 12);
		
		Date today = new Date(System.currentTimeMillis());
		HashMap<String, Object> updatableFields = new HashMap<String, Object>();
		long stayId = getStayID(3, 46);
		updatableFields.put("Stay_ID", stayId);
		updatableFields.put("PrevStay_ID", uniqueItem.getStay().getID());
		updatableFields.put("StayChangeDate", today);
		updatableFields.put("SystemUser_ID", session.getSysUserProfile().getID());
		updatableFields.put("Timestamp", new Timestamp(System.currentTimeMillis()));
		helperService.updateColumns("UNIQUEITEM", "UNIQUEITEM_ID", uniqueItem.getID(), updatableFields);
		uniqueItem.setPrevStay(uniqueItem.getStay());
		uniqueItem.setStay(new Stay(stayId));
		
		// The batch text is the list number, a slash and the transport unit. For example, list
		// 5007 on unit 2 gives "5007/2".
		makeScan(uniqueItem, shipmentListOR.getShipmentListNumber() + "/" + transportUnitNo, 417L);
	}

	public long getStayID(int stayType, int stayNr) throws ServerArchipelException {
		return AppServer.getInstance().getStayID(stayType, stayNr, session.getLocale());
	}
	
	public long getStatusID(String statusType, String statusCode) throws ServerArchipelException {
		return AppServer.getInstance().getStatusID(statusType, statusCode, session.getLocale());
	}

	/**
	 * Checks that a scanned pack can be received on the given OR shipment list. It must be an OR
	 * pack, it must be on that list, it must not be at the deposit stay already, and it must be at
	 * stay (3, 46).
	 */
	public UniqueItem validateORPackScanForReceiveShipmentList(String idCode, long shipmentListORId, long shipByBUId) throws ServerArchipelException {
		// validation of scan
		ScanProcedures scanProcedures = getScanProcedures();
		UniqueItem uniqueItem = scanProcedures.getUniqueItemByIDCodeCheckForORPack(shipByBUId, idCode, false, false, true);
		if (uniqueItem == null || uniqueItem.getPoolItem() != 3) {
			throw new ServerArchipelException(getMessage("msgItemNotORPack"));
		}
		
		if(!pdShipmentListOR.isUniqueItemOnShipmentList(uniqueItem.getID(), shipmentListORId)) {
			throw new ServerArchipelException(getMessage("msgNotShippedOnThisShipment"));
		}
		
		long stayDeposit = getStayIdORPackDeposit();
		// The deposit stay is tested first so that a second scan of a received pack gets the
		// "already received" message instead of the wrong-stay message.
		if(uniqueItem.getStay().getID() == stayDeposit) {
			throw new ServerArchipelException(getMessage("msgAlreadyReceived"));
		}
		
		long stayInTransit = getStayID(3, 46);
		// After the check above the stay can no longer be the deposit stay. In effect, any stay
		// other than (3, 46) is refused here.
		if(uniqueItem.getStay().getID() != stayInTransit && uniqueItem.getStay().getID() != stayDeposit) {
			uniqueItem.setStay(stockRoomService.genericLoad(uniqueItem.getStay().getID(), Stay.class));
			throw new ServerArchipelException(MessageFormat.format(getMessage("msgWrongStay"),
				uniqueItem.getStay().getDescription(session.getCurrentLanguage())));
		}
		
		return uniqueItem;
	}

	public String getMessage(String messageKey) {
		return res.getString(messageKey);
	}

	/**
	 * Each call fetches a ScanProcedures bean and initializes it with null before use.
	 */
	public ScanProcedures getScanProcedures() throws ServerArchipelException {
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		return scanProcedures;
	}
	
	/**
	 * Receives one pack. The line that holds it has its received quantity increased by one, and
	 * the item is moved out of transit. The list is closed once it is completely received.
	 * Otherwise the receive status is set to 1 on the first partial receipt. Returns whether the
	 * list is now complete.
	 */
	public boolean processORPackScanForReceiveShipmentList(UniqueItem uniqueItem, long shipmentListORId) throws ServerArchipelException {
		ShipmentListOR shipmentListOR = stockRoomService.genericLoadInfo(shipmentListORId, ShipmentListOR.class);
		
		ShipmentListLineOR shipmentListLineOR = pdShipmentListLineOR.getShipmentListLineORForUniqueItem(uniqueItem.getID(), shipmentListORId);
		pdShipmentListLineOR.updateByAddingToColumn("SHIPMENTLISTLINEOR", "SHIPMENTLISTLINEOR_ID", shipmentListLineOR.getID(), "QUANTITYRECEIVED", 1);
		
		updateUniqueItemForReceiveShipmentListOR(uniqueItem, shipmentListOR, shipmentListLineOR.getTransportUnitNumber());

		boolean listCompletelyReceived = pdShipmentListOR.isListCompletelyReceived(shipmentListORId);
		if(listCompletelyReceived) {
			pdShipmentListOR.closeShipmentListOR(shipmentListORId);
		} else if (shipmentListOR.getReceiveStatus() == 0) {
			pdShipmentListOR.updateColumn("SHIPMENTLISTOR", "RECEIVESTATUS", shipmentListORId, 1);
		}
		
		return listCompletelyReceived;
	}

	/**
	 * Moves a received pack out of transit. When a deposit location is returned for the list's two
	 * business units, the pack goes to the deposit stay. When it is null or empty, the pack
	 * returns to its previous stay and the two stays are swapped in memory. The row is also moved
	 * to the current business unit, and a scan with transaction 418 is recorded.
	 */
	public void updateUniqueItemForReceiveShipmentListOR(UniqueItem uniqueItem, ShipmentListOR shipmentListOR, int transportUnitNumber) throws ServerArchipelException {
		
		int sterile = pdProductORPack.getSterile(uniqueItem.getProduct().getID());
		String depositStockLocation = pdBusinessUnit.getDepositSterileOrNonSterile(
				shipmentListOR.getShipByBusinessUnit().getID(), shipmentListOR.getShipToBusinessUnit().getID(), sterile == 1, false);
		pdUniqueORPack.updateColumn("UNIQUEORPACK", "UNIQUEITEM_ID", uniqueItem.getID(), "DEPOSITSTOCKLOCATION", 
				depositStockLocation, 12);
		Date today = new Date(System.currentTimeMillis());
		HashMap<String, Object> updatableFields = new HashMap<String, Object>();
		updatableFields.put("PrevStay_ID", uniqueItem.getStay().getID());
		// Both null and empty mean there is no deposit location, and the item then returns to the
		// stay it had before the shipment.
		if(depositStockLocation != null && !depositStockLocation.isEmpty()){
			long depositStayId = getStayIdORPackDeposit();
			updatableFields.put("Stay_ID", depositStayId);
			uniqueItem.setPrevStay(uniqueItem.getStay());
			uniqueItem.setStay(new Stay(depositStayId));
		} else {
			updatableFields.put("Stay_ID", uniqueItem.getPrevStay().getID());
			Stay saveUniqueItemStay = uniqueItem.getStay();
			uniqueItem.setStay(uniqueItem.getPrevStay());
			uniqueItem.setPrevStay(saveUniqueItemStay);
		}
		updatableFields.put("StayChangeDate", today);
		// Unlike the add and remove paths, receiving also reassigns the item to the session's
		// current business unit.
		updatableFields.put("BusinessUnit_ID", session.getCurrentBusinessUnit().getID());
		updatableFields.put("SystemUser_ID", session.getSysUserProfile().getID());
		updatableFields.put("Timestamp", new Timestamp(System.currentTimeMillis()));
		helperService.updateColumns("UNIQUEITEM", "UNIQUEITEM_ID", uniqueItem.getID(), updatableFields);
						
		makeScan(uniqueItem, shipmentListOR.getShipmentListNumber() + "/" + transportUnitNumber, 418L);
	}

	/**
	 * Receives every pack still open on the list without scanning them. Each line's received
	 * quantity goes up by its number of pending items in a single update, and each item is then
	 * loaded and moved as it would be for a scan. For example, a line with 4 pending items gets
	 * +4. The list is closed afterwards, even when no lines were returned.
	 */
	public void receiveShipmentORWithoutScan(long shipmentListORId) throws ServerArchipelException {
		ShipmentListOR shipmentListOR = stockRoomService.genericLoadInfo(shipmentListORId, ShipmentListOR.class);
		
		List<DTOShipmentListLineOR> linesToReceive = pdShipmentListOR.getShipmentListLinesToReceive(shipmentListORId);
		if(linesToReceive != null && linesToReceive.size() > 0) {
			for (DTOShipmentListLineOR line : linesToReceive) {
				pdShipmentListLineOR.updateByAddingToColumn("SHIPMENTLISTLINEOR", "SHIPMENTLISTLINEOR_ID", line.getID(), 
						"QUANTITYRECEIVED", line.getUniqueItems().size());
				for(UniqueItem uniqueItem:line.getUniqueItems()){
					pdUniqueItem.load(uniqueItem);
					updateUniqueItemForReceiveShipmentListOR(uniqueItem, shipmentListOR, line.getTransportUnitNumber());
				}
			}
		}
		pdShipmentListOR.closeShipmentListOR(shipmentListORId);
	}

	/**
	 * Validates a scanned work order and adds its items in one call. Returns the shipment list id
	 * and the work order's business unit id, or null when the work order has no business unit or
	 * no items to add.
	 */
	public ArrayList scanWOForShipmentList(String idCode, long shipmentListId, long shipToBUId, long supplyingStockRoomId, int transportUnitNo) throws ServerArchipelException {
		long result = -1;
		ArrayList al = new ArrayList();
		long woId = -1;
		ArrayList woIDandBU =  validateWOScanForShipmentList(idCode, shipmentListId, shipToBUId, supplyingStockRoomId);
		if (woIDandBU != null && woIDandBU.size() > 1) {
			woId = (Long) woIDandBU.get(0);
			// The ship-to business unit passed in is replaced by the work order's own business
			// unit, and that replacement is used both to process the scan and as the second value
			// returned.
			shipToBUId = (Long) woIDandBU.get(1);
		}
		if (woId != -1) {
			result = processWOScanForShipmentList(woId, shipmentListId, shipToBUId, supplyingStockRoomId, transportUnitNo);
		}
		
		if (woId != -1 && result != -1) {
			al.add(result);
			al.add(shipToBUId);
			return al;
		} else {
			return null;
		}
	}

	/**
	 * Returns -1 only when validation gives back no item or an item without a positive id. Every
	 * other rejection comes out of validation as an exception.
	 */
	public long scanORPackForAddToShipmentList(String idCode, long shipmentListId,  long shipToBUId, long shipByBUId, int transportUnitNo) throws ServerArchipelException{
		long shipmentListORId = -1;
		UniqueItem uniqueItem = validateORPackScanForAddToShipmentList(idCode, shipByBUId);
		if(uniqueItem != null && uniqueItem.getID() > 0){
			shipmentListORId = processORPackScanForAddToShipmentList(uniqueItem, shipmentListId, shipToBUId, shipByBUId, transportUnitNo);
		}
		return shipmentListORId;
	}

	/**
	 * Returns false both when the list still has packs to receive and when no usable item came
	 * back from validation.
	 */
	public boolean scanORPackForReceiveShipmentList(String idCode, long shipmentListId, long shipByBUId) throws ServerArchipelException {
		boolean listCompletelyReceived = false;
		UniqueItem uniqueItem = validateORPackScanForReceiveShipmentList(idCode, shipmentListId, shipByBUId);
		if(uniqueItem != null && uniqueItem.getID() > 0){
			listCompletelyReceived = processORPackScanForReceiveShipmentList(uniqueItem, shipmentListId);
		}
		return listCompletelyReceived;
	}
	
	/**
	 * Finds a pack for a deposit quick scan and checks it against the session's business unit. A
	 * servicing business unit accepts only packs it produced. Any other business unit needs a
	 * delivery link to the producer, and it refuses packs at stay number 46 that have no shipment
	 * line between the two units, and packs at stay number 45 that are held by a third unit. A
	 * pack with no producing business unit is returned without either check.
	 */
	public UniqueORPack getUniqueORPackForDepositQuickScan(String idCode) throws ServerArchipelException, ScanException {
		UniqueORPack uniqueORPack = pdUniqueORPack.getUniqueORPackForDepositQuickScan(idCode);
		if(uniqueItemIsNotORPack(uniqueORPack)) {
			throw new ScanException(res.getString("msgItemNotORPack"));
		}
		
		BusinessUnit currentBU = session.getCurrentBusinessUnit();
		
		// When the current unit is a servicing unit but the pack has no producer, this branch and
		// the else-if both fail, so the pack passes unchecked.
		if(currentBU.isOrServicingBU() && uniqueORPack.getProducedByBU() != null) {
			if(uniqueORPack.getProducedByBU().getID() != currentBU.getID()) {
				throw new ScanException(res.getString("msgDifferentORServiceBU"));
			}
		} else if (uniqueORPack.getProducedByBU() != null) {
			ORDeliverBusinessUnit orBU = pdBusinessUnit.getORDeliverBU(uniqueORPack.getProducedByBU().getID(), currentBU.getID());
			if(orBU == null) {
				throw new ScanException(res.getString("msgDoesNotServiceThisBU"));
			} else {
				if(uniqueORPack.getStay().getStayNr() == 46) {
					boolean existsSLOR = pdShipmentListLineOR.existsShipmentListLineORForBUs(uniqueORPack.getID(), uniqueORPack.getProducedByBU().getID(), currentBU.getID());
					if(!existsSLOR) {
						throw new ScanException(res.getString("msgPackInTransitToAnotherBU"));
					}
				} else if (uniqueORPack.getStay().getStayNr() == 45
						&& uniqueORPack.getBusinessUnit().getID() != uniqueORPack.getProducedByBU().getID()
						&& uniqueORPack.getBusinessUnit().getID() != currentBU.getID()) {
					throw new ScanException(res.getString("msgPackInDepositInAnotherBU"));
				}
			}
		}
		return uniqueORPack;
	}

	/**
	 * Null also counts as "not an OR pack", so callers can use the returned pack without a
	 * separate null check once this is false.
	 */
	public boolean uniqueItemIsNotORPack(UniqueORPack uniqueORPack) {
		return uniqueORPack == null || uniqueORPack.getPoolItem() != 3;
	}
	
	/**
	 * Marks expected stop conditions inside sendCustomsFile. It is always caught there, shown to
	 * the user through the progress listener, and never thrown out of the method.
	 */
	private class ProcessException extends Exception {
		public ProcessException(String message) {
			super(message);
		}
	}
}
