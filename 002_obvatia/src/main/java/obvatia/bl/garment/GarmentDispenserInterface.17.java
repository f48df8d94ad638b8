package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenserMessage;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every injection point a fresh instance, so the DAO fields and the resource
 * bundle are not shared between runs.
 */
@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject {
	private IPDGDTransaction pdGDTransaction;
	private IPDWorkOrder pdWorkOrder;
	private IPDGarmentDispenserMessage pdGarmentDispenserMessage;
	ABSResourceBundle res;

	/**
	 * Imports every "processlog" file under initialPath and then every WNCScans_*.csv file. Each
	 * file is moved to the Processed subfolder once it has been read.
	 */
	protected void importGDForWalkNCloset(ScheduledProcessLogFile log, String initialPath, boolean isExportSecondary, PlantProcess plantprocess) throws Exception {

		FileInputStream readingfile = null;
		BufferedReader bufferedReader = null;
		String[] importline = null;
		long transactionID = 0;
		int crtLine = 0;
		String importLine = null;
		File file = null;
		File renamedFile = null;
		String fileNamePL = "";
		String errorMsg = "";
		long noOfErrors = 0;
		long noOfImportedLinesPerFile = 0;
		ArrayList pairImportedAndErrors = null;

		try {

			file = new File(initialPath);

			renamedFile = null;

			// Import processlog, import it and move it to the processed folder

			File directoryForLogs = new File(initialPath);
			try {
				directoryForLogs.mkdir();
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			}
			File [] listOfLogFiles = directoryForLogs.listFiles();
			fileNamePL = "processlog";

			// An empty directory only logs the expected processlog path. No import happens.
			if(listOfLogFiles.length == 0)
				log.addMessageLinePlusNewLine(res.getString("msgFile")+" " + initialPath + File.separatorChar+fileNamePL);
			else {
				try {
					for(File fileIt : listOfLogFiles) {
						if (fileIt.isFile()) {
							boolean isErrorImportingLogFile = false;
							fileNamePL = fileIt.getName();
							if(fileNamePL.toLowerCase().contains("processlog")) {
								file = new File(fileNamePL);
								bufferedReader = null;
								errorMsg = "";

								transactionID = 0;
								crtLine = 0;

								log.addMessageLinePlusNewLine(res.getString("msgImport")+ " " + fileNamePL);

								// file holds only the bare name, so the full path is rebuilt from
								// initialPath here.
								readingfile = new FileInputStream(initialPath+File.separatorChar+file);

								// read the file with the ASCII charset
								Charset asciiCharset = getAsciiCharset();
								bufferedReader = new BufferedReader(new InputStreamReader(readingfile, asciiCharset));
								importLine = null;
								try {
									while ((importLine = bufferedReader.readLine()) != null) {
										try {
											crtLine++;

											// The -1 limit keeps trailing empty fields, so a line
											// such as "12;A;1;;;" still yields six entries and the
											// fixed field positions below stay valid.
											importline = importLine.split(";", -1);
											int i = 0;

											String transactionIdText = importline[i++];
											if(null != transactionIdText && !transactionIdText.isEmpty()) {
												transactionID = Long.parseLong(transactionIdText);
											}
											else {
												writeImportError(log, crtLine, importLine, "", res.getString("msgInvalidTransactionID"), false);
												continue;
											}

											String transactionCode = importline[i++];
											// A non-numeric priority throws NumberFormatException,
											// which is not caught per line or per file. It ends
											// the whole log-file loop at the outer handler.
											int priority = Integer.parseInt(importline[i++]);

											// The optional fields advance i whether they are
											// filled or not, so each field keeps its column:
											// id;code;priority;notification;fieldIndex;remark.
											String uniqueNotificationID = "";
											if(importline[i] != null && !importline[i].trim().equals(""))
												uniqueNotificationID = importline[i++];
											else
												i++;

											long fieldIndex = -1;
											if(importline[i] != null && !importline[i].trim().equals(""))
												fieldIndex = Long.parseLong(importline[i++]);
											else
												i++;

											String gdtremark = "";
											if(importline[i] != null && !importline[i].trim().equals(""))
												gdtremark = importline[i++];
											else
												i++;

											long garmentDispenserMessageID = -1;

											if(uniqueNotificationID!= null && !uniqueNotificationID.equals("")){
												// get gdm for code
												garmentDispenserMessageID = pdGarmentDispenserMessage.getGDMForCode(uniqueNotificationID);
												// A negative id means no message exists yet for this
												// notification code, so one is created with
												// interface type 5.
												if(garmentDispenserMessageID < 0) {
													// create new gdm
													GarmentDispenserMessage gdm = new GarmentDispenserMessage();
													gdm.setInterfaceType(5);
													gdm.setCode(uniqueNotificationID);

													// The message holds the remark without its last
													// character, while the description keeps it whole.
													// For example, the remark "Jam!" gives the message
													// "Jam".
													if(gdtremark.length()>0)
														gdm.setMessage(gdtremark.substring(0, gdtremark.length()-1));
													gdm.setDescription(gdtremark);
													pdGarmentDispenserMessage.create(gdm);
													garmentDispenserMessageID = gdm.getID();
												}
												else {
													// link the transaction to the existing gdm
													GarmentDispenserMessage garmDM = new GarmentDispenserMessage(garmentDispenserMessageID);
													pdGarmentDispenserMessage.load(garmDM);

													GDTransaction gdtransac = new GDTransaction(transactionID);
													long gdID = -1;
													try {
														gdID = HelperService.getIDByCode("GDTransaction", "GDTransaction_ID", "GDTransaction_ID", transactionID);
													}
													catch (ExhaustedResultSetException e) {
														// When the transaction id is unknown, the link to
														// the message is skipped. The update and commit
														// below still run for this line.
														gdID = -1;
														String pattern = res.getString("msgGarmentTransactionNotExists");
														MessageFormat messageForm = new MessageFormat("");
														messageForm.applyPattern(pattern);
														writeImportError(log, crtLine, importLine, transactionID+"", messageForm.format(new String[]{String.valueOf(transactionID)}));
													}
													if (gdID > 0){
														pdGDTransaction.load(gdtransac);
														gdtransac.setGarmentDispenserMessage(garmDM);
														pdGDTransaction.store(gdtransac);
													}
												}
											}

											// update remark from GDT + message from GDM
											pdGDTransaction.updateGDTransactionForABSExport(transactionID, priority, garmentDispenserMessageID, fieldIndex, gdtremark);
											// Each line is committed on its own, so the rollback
											// in the handler below only discards the line that
											// failed.
											Transaction.commit();

										} catch (ServerArchipelException ex) {
											ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
											Transaction.rollback();
										}
									}
								} catch (IOException | ServerArchipelException e) {
									// A read failure marks the file so it is moved with the .ERR
									// suffix. Lines committed before the failure stay committed.
									writeImportError(log, crtLine, importLine, String.valueOf(transactionID), res.getString("msgLineFormat"));
									isErrorImportingLogFile = true;
									ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
									Transaction.rollback();

								} finally {
									try {
										if (bufferedReader != null)
											bufferedReader.close();

									} catch (IOException ioe) {
										ExceptionHandlerServer.handle(ioe);
									}
								}

								// move the processlog file to the "Processed" folder

								String custNumber = fileNamePL.substring(fileNamePL.indexOf("_")+1);
								custNumber = custNumber.substring(0, custNumber.indexOf("_"));
								long customerNumber = Integer.parseInt(custNumber);

								// flag the customer's GDTransactions that are not contained in the import file
								pdGDTransaction.updateGDTTransactionNotInImportTransactionsFile(customerNumber);

								Transaction.commit();

								try {
									// The target name carries a timestamp plus .OK or .ERR. An
									// existing file with the same name is deleted first so the
									// rename does not collide with it.
									renamedFile = new File(initialPath + File.separatorChar + "Processed" + File.separatorChar + fileNamePL.substring(0, fileNamePL.lastIndexOf(".")) + "_" + ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + (isErrorImportingLogFile ? ".ERR" : ".OK"));
									errorMsg = res.getString("msgUnableToMove") + " " + fileNamePL + " " + res.getString("msgToDir") + " " + "Processed";
									boolean removedFile = false;
									if(renamedFile.exists()) {
										removedFile = renamedFile.delete();
										if(!removedFile)
											throw new Exception("Error deleting file!");
									}

									boolean renamingFile = false;
									renamingFile = fileIt.renameTo(renamedFile);
									if(!renamingFile)
										throw new Exception("Error renaming file!");
									else
										log.addMessageLinePlusNewLine(res.getString("Original_file_is_")+" " + renamedFile);

									try {
										directoryForLogs.mkdir();
									}
									catch (Exception ex) {
										ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
									}
								}
								catch (Exception e) {
									// A failed move only logs errorMsg. The file stays in place
									// and is read again on the next run.
									log.addMessageLinePlusNewLine(errorMsg, 3);
								}

							}// end processlog file
						}
					}// end for
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
				}

			}

			// Import scans, import them and move them to the processed folder

			File directoryForScans = new File(initialPath);
			File [] listOfScanFiles = directoryForScans.listFiles();
			ArrayList<String> listOfScanFilesToBeProcessed = new ArrayList<String>();

			// Names are collected before any file is moved, so the renames below do not disturb
			// the listing being walked.
			for(File scanFile : listOfScanFiles) {
				if (scanFile.isFile()) {
					String scanFileName = scanFile.getName();
					if((scanFileName.startsWith("WNCScans_")) && (scanFileName.endsWith(".csv"))){
						listOfScanFilesToBeProcessed.add(scanFileName);
					}
				}
			}

			for(String scanFileName : listOfScanFilesToBeProcessed) {
				// Import scans file, import it and move it to the processed folder

				file = new File(initialPath + File.separatorChar + scanFileName);

				// import scans file
				log.addMessageLinePlusNewLine(res.getString("msgImport")+ " " + scanFileName);

				pairImportedAndErrors = importGDInfoForWNCInterface(log, initialPath + File.separatorChar +scanFileName, isExportSecondary);

				noOfImportedLinesPerFile = 0;
				if(pairImportedAndErrors != null) {

					// The result list holds imported, rejected and read counts at 0..2. Indexes
					// 3..6 are present only when the list is longer than three.
					noOfImportedLinesPerFile = ((Integer)pairImportedAndErrors.get(0)).intValue();
					noOfErrors += ((Integer)pairImportedAndErrors.get(1)).intValue();
					int noErrorsPerFile = ((Integer)pairImportedAndErrors.get(1)).intValue();
					int noReaded = ((Integer)pairImportedAndErrors.get(2)).intValue();

					log.addMessageLinePlusNewLine("");
					log.addMessageLinePlusNewLine(noReaded+" "+res.getString("lines_readed"));
					log.addMessageLinePlusNewLine(noOfImportedLinesPerFile+" "+res.getString("lines_imported"));
					log.addMessageLinePlusNewLine(noErrorsPerFile+" "+res.getString("lines_rejected"));
					log.addMessageLinePlusNewLine("");

					if(pairImportedAndErrors.size() > 3) {
						int noCustomer = ((Integer)pairImportedAndErrors.get(3)).intValue();
						int noAgreements = ((Integer)pairImportedAndErrors.get(4)).intValue();
						int noFinishing = ((Integer)pairImportedAndErrors.get(5)).intValue();
						int noFeatures = ((Integer)pairImportedAndErrors.get(6)).intValue();

						log.addMessageLinePlusNewLine("");
					}
				}

				// move the scan file to the "Processed" folder
				try {
					renamedFile = new File(initialPath + File.separatorChar + "Processed" + File.separatorChar + scanFileName.substring(0, scanFileName.lastIndexOf(".")) + "_" + ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt");
					errorMsg = res.getString("msgUnableToMove") + " " + scanFileName + " " + res.getString("msgToDir") + " " + "Processed";
					boolean removedFile = false;
					if(renamedFile.exists()) {
						removedFile = renamedFile.delete();
						if(!removedFile)
							throw new Exception("Error deleting file!");
					}

					boolean renamingFile = false;
					renamingFile = file.renameTo(renamedFile);
					if(!renamingFile)
						throw new Exception("Error renaming file!");
					else
						log.addMessageLinePlusNewLine(res.getString("Original_file_is_")+" " + renamedFile);

				}
				catch (Exception e) {
					log.addMessageLinePlusNewLine(errorMsg, 3);
				}

			}// end for

			// Commits whatever the scan imports left open. Any exception before this point rolls
			// back and logs the last errorMsg.
			Transaction.commit();

		} catch (Exception e) {
			log.addMessageLinePlusNewLine(errorMsg, 3);
			ExceptionHandlerServer.handle(e);
			Transaction.rollback();
			return;
		} finally {
			log.addMessageLineOnlyInASCIIfile(" ");
		}
	}

	/**
	 * Modulo 9 reads the text as ddMMyyyy.
	 */
	private Date getDateFromString(String text) {
		return getDateFromString(text, 9);
	}


	// parses a ddMMyyyy date; modulo 8 shifts the read positions by four characters
	// returns null for an empty or invalid date
	private Date getDateFromString(String text, int modulo) {
		if (text == null || text.trim().equals(""))
			return null;

		int offset = 0;
		switch (modulo) {
		case 8:
			offset = 4;
			break;
		case 9:
			offset = 0;
			break;
		default:
			offset = 0;
			break;
		}
		try {
			Integer year;
			Integer month;
			Integer day;
			String dummyStr = null;
			Integer dummyInteger = null;
			Calendar cal = Calendar.getInstance();

			dummyStr = text.substring((4 + offset) % modulo, (8 + offset) % modulo);
			dummyInteger = Integer.valueOf(dummyStr);

			// Years outside 1900..9999 are rejected rather than rolled over by Calendar.
			if (dummyInteger < 1900 || dummyInteger > 9999)
				return null;

			year = dummyInteger;
			cal.set(Calendar.YEAR, year);
			dummyStr = text.substring((2 + offset) % modulo, 4 + offset);
			dummyInteger = Integer.valueOf(dummyStr);

			if (dummyInteger < 1 || dummyInteger > 12)
				return null;

			month = dummyInteger;
			// The text holds months 1..12, and Calendar expects its own month numbering, hence the
			// conversion. The day limit is checked against that same converted month.
			cal.set(Calendar.MONTH, ABSUtil.fromABSToJavaMonth(month));
			int maxDayOfMonth = ABSUtil.getMaxDayOfMonth(year, ABSUtil.fromABSToJavaMonth(month));
			dummyStr = text.substring((0 + offset) % modulo, (2 + offset) % modulo);
			dummyInteger = Integer.valueOf(dummyStr);

			if (dummyInteger < 1 || dummyInteger > maxDayOfMonth)
				return null;

			day = dummyInteger;
			// Calendar keeps the current time of day. Only the date part is set.
			cal.set(Calendar.DATE, day);

			return new java.sql.Date((cal.getTime()).getTime());
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Sums the open quantity of lines that match the product, size and finishing method exactly. A
	 * null or empty list, or a null product, gives 0.
	 */
	private int getAmountFromWorkOrderLines(List<WorkOrderLine> workOrdersLines,
			Product product, SizeDefinition size, FinishingMethod fin,
			boolean freeAmount) {
		WorkOrderLine line;
		int amount = 0;

		if (workOrdersLines == null || workOrdersLines.size() == 0)
			return 0;

		if(product == null)
			return 0;

		Iterator it = workOrdersLines.iterator();
		while (it.hasNext()) {
			line = (WorkOrderLine) it.next();
			// free amount counts lines with inventory trigger 5, otherwise all other lines
			if ((freeAmount && line.getReasonCode().getInventoryTrigger() == 5)
					|| !freeAmount
					&& line.getReasonCode().getInventoryTrigger() != 5)
				if (line.getProduct().getID() == product.getID()
						&& line.getSizeDefinition().getID() == size.getID()
						&& line.getFinishingMethod().getID() == fin.getID()) {

					// Open quantity is ordered minus filled minus cancelled. For example, 10 - 6 -
					// 1 = 3. A line can contribute a negative amount and lower the sum.
					amount += line.getQuantityOrdered() - line.getQuantityFilled() - line.getQuantityCancelled();
				}

		}

		return amount;
	}

	/**
	 * True when the wearer has a positive open free amount, or else a positive open return amount,
	 * for the inventory item's product, size and finishing.
	 */
	private boolean wearerHasOutstandingWorkorders(long wearerEmplID,
			WearerInventory wi) throws ServerArchipelException {

		List<WorkOrderLine> workOrdersLines = null;
		try {
			// A lookup failure is handled and treated like an empty list, so the result is false.
			workOrdersLines = pdWorkOrder.getAmountsCollection(wearerEmplID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		if (workOrdersLines != null && workOrdersLines.size() > 0) {
			int amnt = 0;

			boolean bool = false;
			boolean freeAmount = true;
			boolean returnAmount = false;
			// get the free amount
			amnt = getAmountFromWorkOrderLines(workOrdersLines,
					wi.getProduct(), wi.getSizeDefinition(),
					wi.getFinishingMethod(), freeAmount);
			bool = amnt > 0;

			// The return amount is only computed when the free amount is not positive. This keeps
			// a positive free amount from being overwritten.
			if (!bool) {
				// get the return amount
				amnt = getAmountFromWorkOrderLines(workOrdersLines,
						wi.getProduct(), wi.getSizeDefinition(),
						wi.getFinishingMethod(), returnAmount);
			}
			bool = amnt > 0;

			if (bool)
				return true;

			return false;

		} else
			return false;
	}

}
