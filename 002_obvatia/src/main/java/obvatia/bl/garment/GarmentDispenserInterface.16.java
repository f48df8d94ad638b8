package obvatia.bl.garment;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ScanMgr;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenserMessage;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import obvatia.util.SessionCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject {
	private Session session = AppServer.getCurrentSession();
	private IPDCustomer pdCustomer;
	private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	private IPDGDTransaction pdGDTransaction;
	private IPDUniqueIdConfiguration pdUniqueIdConfiguration;
	private IPDLanguage pdLanguage;
	private IPDPlant pdPlant;
	private IPDGarmentDispenserMessage pdGarmentDispenserMessage;
	ABSResourceBundle res;
	private Stay stayClean;
	private Stay stayIssue;
	private Stay staySoil;
	private TransactionType transactionTypeClean;
	private TransactionType transactionTypeIssue;
	private TransactionType transactionTypeSoil;
	private ArrayList plantCodesWithKUAModule;
	private Plant processPlant = null;
	private boolean hasProcessedErrors = false;

	/**
	 * Imports the garment dispenser files a customer dropped into
	 * innitialPath/<customerNumber>/UPLOAD and moves each handled file into
	 * innitialPath/<customerNumber>/Processed with a timestamp suffix. It then stores the import
	 * counters on the customer's dispenser settings and commits. Which files are read depends on
	 * the interface type: 1 reads four fixed names, 2 reads KR files, 5 reads process logs and
	 * scan files. Types 3 and 4 only log the header, and type 6 returns at once.
	 */
	protected void importGDForCustomer(ScheduledProcessLogFile log, String innitialPath, Customer customer,
			boolean isExportSecondary, boolean hasKuaAdvanced, PlantProcess plantprocess, ScanProcedures scanProcedures) throws Exception {
		
		String errorMsg = "";
		boolean findFile = false;
		try {
			// Get the customer number
			String strCustomerNumber = String.valueOf(customer.getNumber());

			// Get the wearer default business unit
			pdCustomer.loadInfo(customer);
			BusinessUnit bu = customer.getDefaultBU();
	
			CustomerGarmentDispenser customerGarmentDispenser = new CustomerGarmentDispenser(customer.getID());
				try {
					pdCustomerGarmentDispenser.loadInfo(customerGarmentDispenser);
				}catch (Exception e) {
					// A customer without dispenser settings is skipped after one log line. Nothing
					// is stored or committed for it.
					log.addMessageLinePlusNewLine(res.getString("msgGarmDispNotSet") + " " + strCustomerNumber);
					return;
				}
			setInterfaceType(customerGarmentDispenser.getInterfaceI());

			String strInterfaceType = "";
			switch (customerGarmentDispenser.getInterfaceI()) {
			case 1:
				strInterfaceType = res.getString("msgInterfaceLCT");
				break;
			case 2:
				strInterfaceType = res.getString("msgInterfaceKR");
				break;
			case 3:
				strInterfaceType = res.getString("msgInterfaceUnimat");
				break;
			case 4:
				strInterfaceType = res.getString("msgInterfaceUnimatCheckIn");
				break;
			case 5:
				strInterfaceType = res.getString("msgInterfaceABSStandard");
				break;
			// Interface type 6 leaves before anything is logged, so no header line or UPLOAD check
			// is written for those customers.
			case 6:
				return;

			default:
				break;
			}

			log.addMessageLinePlusNewLine("");
			log.addMessageLinePlusNewLine(">>>" + res.getString("Customer") + " " + strCustomerNumber + " " + customer.getName() + " " + strInterfaceType);

			// innitialPath is joined to the customer number with no separator, so it must end with
			// one. For example "/imp/" with customer 1234 gives "/imp/1234/UPLOAD/".
			String path = innitialPath + strCustomerNumber + File.separatorChar + "UPLOAD" + File.separatorChar;
			File file = new File(path);
			File renamedFile = null;

			if (!(file.exists() && file.isDirectory())) {
				log.addMessageLinePlusNewLine(res.getString("msgWrongDir") + " " + path + "." + res.getString("msgNoFilesReceived"));
				return;
			}

			// create the Processed folder if it does not exists
			File processedDir = new File(innitialPath + strCustomerNumber + File.separatorChar + "Processed");
			boolean folderCreated = false;
			// Processed must exist before any file is moved. If it cannot be created, the outer
			// catch rolls back. At that point errorMsg is still empty, so the log line carries no
			// text.
			if (!(processedDir.exists() && processedDir.isDirectory())) {
				folderCreated = processedDir.mkdir();
				if (!folderCreated) {
					throw new Exception("Failed to create dir!");
				}
			}

			long noOfImportedLines = 0;
			long noOfErrors = 0;
			long noOfImportedLinesPerFile = 0;
			ArrayList pairImportedAndErrors = null;

			if (customerGarmentDispenser.getInterfaceI() == 1) { // interface
																	// LCT

				/*
				 * Import the first type of files
				 *************************************************************************************************************************************************/
				file = new File(path + File.separatorChar + "IMP_GD.txt");
				if (!file.exists()) {
					log.addMessageLinePlusNewLine(res.getString("msgFile") + " " + path + File.separatorChar + "IMP_GD.txt");
				} else {
					// Load the process plant and its language
					if (processPlant.getLanguage() == null) {
						pdPlant.loadInfo(processPlant);
					}
					pdLanguage.loadInfo(processPlant.getLanguage());
					Language l = session.getCurrentLanguage();
					session.setCurrentLanguage(processPlant.getLanguage());
					SessionCache.setSessionVariable(ScanMgr.class, "plantProcess", plantprocess);
					scanProcedures.setPlantProcess(plantprocess);
					session.setCurrentLanguage(l);

					findFile = true;
					log.addMessageLinePlusNewLine("");
					log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + "IMP_GD.txt");
					log.addMessageLinePlusNewLine("");

					ArrayList idConfigurations = null;

					// Find if the default business unit has an unique ID
					// configuration that just generates IDs
					SelectionCriteria sc = new SelectionCriteria();
					// Asks for unique ID configurations of package type 1 that generate ID codes
					// for the customer's default business unit. If the lookup fails, it is only
					// logged, and idConfig stays null.
					sc.addCondition("packageType", 1, Integer.valueOf(1), 9);
					sc.addCondition("generateIDCodes", 1, Boolean.valueOf(true), 9);
					sc.addCondition("businessUnit", 1, Long.valueOf(customer.getDefaultBU().getID()), 9);
					try {
						idConfigurations = pdUniqueIdConfiguration.getCollection(sc);
					} catch (Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e, res.getString("msgFailToRetrieveIDConfig"));
						idConfigurations = null;
					}

					UniqueIdConfiguration idConfig = null;
					if ((idConfigurations != null) && (idConfigurations.size() > 0)) {
						Iterator it = idConfigurations.iterator();
						// The first configuration that generates ID codes wins, and later ones are
						// ignored.
						while (it.hasNext() && (idConfig == null)) {
							UniqueIdConfiguration config = (UniqueIdConfiguration) it.next();
							if (config.isGenerateIDCodes()) {
								idConfig = config;
							}
						}
					}

					pairImportedAndErrors = importGDWearerInformation(log, path + File.separatorChar + "IMP_GD.txt", customer, customerGarmentDispenser, isExportSecondary,
							idConfig, scanProcedures);
					noOfImportedLinesPerFile = 0;
					// The result list holds imported, rejected and read line counts at indexes 0,
					// 1 and 2. When the list is longer than 3, indexes 3 to 7 hold the added,
					// changed, deleted, issued and ragged counts. A null result adds nothing to
					// the totals.
					if (pairImportedAndErrors != null) {
						noOfImportedLinesPerFile = ((Integer) pairImportedAndErrors.get(0)).intValue();
						noOfImportedLines += noOfImportedLinesPerFile;
						noOfErrors += ((Integer) pairImportedAndErrors.get(1)).intValue();
						int noErrorsPerFile = ((Integer) pairImportedAndErrors.get(1)).intValue();
						int noReaded = ((Integer) pairImportedAndErrors.get(2)).intValue();

						log.addMessageLinePlusNewLine("");
						log.addMessageLinePlusNewLine(String.valueOf(noReaded) + " " + res.getString("lines_readed"));
						log.addMessageLinePlusNewLine(String.valueOf(noOfImportedLinesPerFile) + " " + res.getString("lines_imported"));
						log.addMessageLinePlusNewLine(String.valueOf(noErrorsPerFile) + " " + res.getString("lines_rejected"));
						log.addMessageLinePlusNewLine("");
						if (pairImportedAndErrors.size() > 3) {
							int addOpOk = ((Integer) pairImportedAndErrors.get(3)).intValue();
							int changeOpOk = ((Integer) pairImportedAndErrors.get(4)).intValue();
							int deleteOpOk = ((Integer) pairImportedAndErrors.get(5)).intValue();
							int issueOpOk = ((Integer) pairImportedAndErrors.get(6)).intValue();
							int ragOpOk = ((Integer) pairImportedAndErrors.get(7)).intValue();
							log.addMessageLineOnlyInASCIIfile("");
							log.addMessageLinePlusNewLine(String.valueOf(addOpOk) + " " + res.getString("msgAddedWearers"));
							log.addMessageLinePlusNewLine(String.valueOf(changeOpOk) + " " + res.getString("msgChangedWearers"));
							log.addMessageLinePlusNewLine(String.valueOf(deleteOpOk) + " " + res.getString("msgDeletedWearers"));
							log.addMessageLinePlusNewLine(String.valueOf(issueOpOk) + " " + res.getString("msgTotalIssue"));
							log.addMessageLinePlusNewLine(String.valueOf(ragOpOk) + " " + res.getString("msgTotalRagged"));
							log.addMessageLinePlusNewLine("");
						}
					}

					// move the file in the Processed folder
					try {
						// set the new name
						renamedFile = new File(innitialPath + strCustomerNumber + File.separatorChar + "Processed" + File.separatorChar + "IMP_GD_"
								+ ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt");

						errorMsg = res.getString("msgUnableToMove") + " " + "IMP_GD.txt" + " " + res.getString("msgToDir") + " " + "Processed";
						// delete the file in Processed with the same name
						boolean removedFile = false;
						// A file already in Processed under the same timestamped name is deleted
						// first, so the rename has a free target. If that delete fails, the rename
						// is not attempted and the source stays in UPLOAD.
						if (renamedFile.exists()) {
							removedFile = renamedFile.delete();
							if (!removedFile) {
								throw new Exception("Error deleting file!");
							}
						}

						// move file
						boolean renamingFile = false;
						renamingFile = file.renameTo(renamedFile);
						if (!renamingFile) {
							throw new Exception("Error renaming file!");
						}
						log.addMessageLinePlusNewLine(res.getString("Original_file_is_") + " " + renamedFile);
					} catch (Exception e) {
						// Only this move failure appends the exception text. The other file types
						// log just errorMsg.
						log.addMessageLinePlusNewLine(errorMsg + " / " + e.getMessage(), 3);
					}
				}
				/*
				 * Import the second type of files
				 *************************************************************************************************************************************************/
				file = new File(path + File.separatorChar + "GD_CLEAN.txt");
				if (!file.exists()) {
					log.addMessageLinePlusNewLine(res.getString("msgFile") + " " + path + File.separatorChar + "GD_CLEAN.txt");
				} else {
					findFile = true;
					log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + "GD_CLEAN.txt");
					log.addMessageLinePlusNewLine("");
					// The fourth argument selects the file kind: 0 for GD_CLEAN, 1 for GD_ISSUE, 2
					// for GD_SOIL and 3 for KR. Each of the first three has its own stay and
					// transaction type. The last flag is true when the dispenser has a positive
					// regular outscan count.
					pairImportedAndErrors = importGDInformation(log, path + File.separatorChar + "GD_CLEAN.txt", customer, 0, isExportSecondary, stayClean,
							transactionTypeClean, hasKuaAdvanced, customerGarmentDispenser.isProcessOutscan(), customerGarmentDispenser.isProcessInscan(), bu, plantprocess
									.getPlant(), customerGarmentDispenser.getNoRegularOutscan() > 0, scanProcedures);
					noOfImportedLinesPerFile = 0;
					if (pairImportedAndErrors != null) {
						noOfImportedLinesPerFile = ((Integer) pairImportedAndErrors.get(0)).intValue();
						noOfImportedLines += noOfImportedLinesPerFile;
						noOfErrors += ((Integer) pairImportedAndErrors.get(1)).intValue();
						int noErrorsPerFile = ((Integer) pairImportedAndErrors.get(1)).intValue();
						int noReaded = ((Integer) pairImportedAndErrors.get(2)).intValue();

						log.addMessageLinePlusNewLine("");
						log.addMessageLinePlusNewLine(String.valueOf(noReaded) + " " + res.getString("lines_readed"));
						log.addMessageLinePlusNewLine(String.valueOf(noOfImportedLinesPerFile) + " " + res.getString("lines_imported"));
						log.addMessageLinePlusNewLine(String.valueOf(noErrorsPerFile) + " " + res.getString("lines_rejected"));
						log.addMessageLinePlusNewLine("");
					}

					// move the file in the Processed folder
					try {
						// set the new name
						renamedFile = new File(innitialPath + strCustomerNumber + File.separatorChar + "Processed" + File.separatorChar + "GD_CLEAN_"
								+ ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt");

						errorMsg = res.getString("msgUnableToMove") + " " + "GD_CLEAN.txt" + " " + res.getString("msgToDir") + " " + "Processed";
						// delete the file in Processed with the same name
						boolean removedFile = false;
						if (renamedFile.exists()) {
							removedFile = renamedFile.delete();
							if (!removedFile) {
								throw new Exception("Error deleting file!");
							}
						}

						// move file
						boolean renamingFile = false;
						renamingFile = file.renameTo(renamedFile);
						if (!renamingFile) {
							throw new Exception("Error renaming file!");
						}
						log.addMessageLinePlusNewLine(res.getString("Original_file_is_") + " " + renamedFile);
					} catch (Exception e) {
						log.addMessageLinePlusNewLine(errorMsg, 3);
					}
				}

				/*
				 * Import the third type of files
				 *************************************************************************************************************************************************/
				file = new File(path + File.separatorChar + "GD_ISSUE.txt");
				if (!file.exists()) {
					log.addMessageLinePlusNewLine(res.getString("msgFile") + " " + path + File.separatorChar + "GD_ISSUE.txt");
				} else {
					findFile = true;
					log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + "GD_ISSUE.txt");
					log.addMessageLinePlusNewLine("");
					pairImportedAndErrors = importGDInformation(log, path + File.separatorChar + "GD_ISSUE.txt", customer, 1, isExportSecondary, stayIssue,
							transactionTypeIssue, hasKuaAdvanced, customerGarmentDispenser.isProcessOutscan(), customerGarmentDispenser.isProcessInscan(), bu, plantprocess
									.getPlant(), customerGarmentDispenser.getNoRegularOutscan() > 0, scanProcedures);
					noOfImportedLinesPerFile = 0;
					if (pairImportedAndErrors != null) {
						noOfImportedLinesPerFile = ((Integer) pairImportedAndErrors.get(0)).intValue();
						noOfImportedLines += noOfImportedLinesPerFile;
						noOfErrors += ((Integer) pairImportedAndErrors.get(1)).intValue();
						int noErrorsPerFile = ((Integer) pairImportedAndErrors.get(1)).intValue();
						int noReaded = ((Integer) pairImportedAndErrors.get(2)).intValue();

						log.addMessageLineOnlyInASCIIfile("");
						log.addMessageLinePlusNewLine(String.valueOf(noReaded) + " " + res.getString("lines_readed"));
						log.addMessageLinePlusNewLine(String.valueOf(noOfImportedLinesPerFile) + " " + res.getString("lines_imported"));
						log.addMessageLinePlusNewLine(String.valueOf(noErrorsPerFile) + " " + res.getString("lines_rejected"));
						log.addMessageLineOnlyInASCIIfile("");
					}

					// move the file in the Processed folder
					try {
						// set the new name
						renamedFile = new File(innitialPath + strCustomerNumber + File.separatorChar + "Processed" + File.separatorChar + "GD_ISSUE_"
								+ ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt");

						errorMsg = res.getString("msgUnableToMove") + " " + "GD_ISSUE.txt" + " " + res.getString("msgToDir") + " " + "Processed";
						// delete the file in Processed with the same name
						boolean removedFile = false;
						if (renamedFile.exists()) {
							removedFile = renamedFile.delete();
							if (!removedFile) {
								throw new Exception("Error deleting file!");
							}
						}

						// move file
						boolean renamingFile = false;
						renamingFile = file.renameTo(renamedFile);
						if (!renamingFile) {
							throw new Exception("Error renaming file!");
						}
						log.addMessageLinePlusNewLine(res.getString("Original_file_is_") + " " + renamedFile);
					} catch (Exception e) {
						log.addMessageLinePlusNewLine(errorMsg, 3);
					}
				}

				/*
				 * Import the forth type of files
				 *************************************************************************************************************************************************/
				file = new File(path + File.separatorChar + "GD_SOIL.txt");
				if (!file.exists()) {
					log.addMessageLinePlusNewLine(res.getString("msgFile") + " " + path + File.separatorChar + "GD_SOIL.txt");
				} else {
					findFile = true;
					log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + "GD_SOIL.txt");
					log.addMessageLinePlusNewLine("");
					log.addMessageLinePlusNewLine("");
					pairImportedAndErrors = importGDInformation(log, path + File.separatorChar + "GD_SOIL.txt", customer, 2, isExportSecondary, staySoil,
							transactionTypeSoil, hasKuaAdvanced, customerGarmentDispenser.isProcessOutscan(), customerGarmentDispenser.isProcessInscan(), bu, plantprocess.getPlant(),
							customerGarmentDispenser.getNoRegularOutscan() > 0, scanProcedures);
					noOfImportedLinesPerFile = 0;
					if (pairImportedAndErrors != null) {
						noOfImportedLinesPerFile = ((Integer) pairImportedAndErrors.get(0)).intValue();
						noOfImportedLines += noOfImportedLinesPerFile;
						noOfErrors += ((Integer) pairImportedAndErrors.get(1)).intValue();
						int noErrorsPerFile = ((Integer) pairImportedAndErrors.get(1)).intValue();
						int noReaded = ((Integer) pairImportedAndErrors.get(2)).intValue();

						log.addMessageLineOnlyInASCIIfile("");
						log.addMessageLinePlusNewLine(String.valueOf(noReaded) + " " + res.getString("lines_readed"));
						log.addMessageLinePlusNewLine(String.valueOf(noOfImportedLinesPerFile) + " " + res.getString("lines_imported"));
						log.addMessageLinePlusNewLine(String.valueOf(noErrorsPerFile) + " " + res.getString("lines_rejected"));
						log.addMessageLineOnlyInASCIIfile("");
					}

					// move the file in the Processed folder
					try {
						// set the new name
						renamedFile = new File(innitialPath + strCustomerNumber + File.separatorChar + "Processed" + File.separatorChar + "GD_SOIL_"
								+ ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt");

						errorMsg = res.getString("msgUnableToMove") + " " + "GD_SOIL.txt" + " " + res.getString("msgToDir") + " " + "Processed";
						// delete the file in Processed with the same name
						boolean removedFile = false;
						if (renamedFile.exists()) {
							removedFile = renamedFile.delete();
							if (!removedFile) {
								throw new Exception("Error deleting file!");
							}
						}

						// move file
						boolean renamingFile = false;
						renamingFile = file.renameTo(renamedFile);
						if (!renamingFile) {
							throw new Exception("Error renaming file!");
						}
						log.addMessageLinePlusNewLine(res.getString("Original_file_is_") + " " + renamedFile);
					} catch (Exception e) {
						log.addMessageLinePlusNewLine(errorMsg, 3);
					}
				}
			} else if (customerGarmentDispenser.getInterfaceI() == 2) {
				
				// KR interface
				FilenameFilter fileNameFilter = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						// Only an entry named "TMP", in any case, is left out. Every other entry,
						// including subfolders, is listed and then checked by name below.
						if (!name.toUpperCase().equals("TMP")) {
							return true;
						} else {
							return false;
						}
					}
				};

				File[] importFiles = file.listFiles(fileNameFilter);

				// Sort files by last modified date.
				Arrays.sort(importFiles, new Comparator<File>() {
					public int compare(File f1, File f2) {
						return Long.compare(f1.lastModified(), f2.lastModified());
					};
				});

				for (int idx = 0; idx < importFiles.length; idx++) {
					String importFileName = importFiles[idx].getName();

					// Check the import file name.
					boolean invalidImportFileName = true;
					
					// By operator precedence, IMPORTKR.dat is always accepted, while IMPORTKR.txt
					// is accepted only when the dispenser is not enhanced.
					if ((!customerGarmentDispenser.isEnhanced() && "IMPORTKR.txt".equalsIgnoreCase(importFileName)) || "IMPORTKR.dat".equalsIgnoreCase(importFileName)) {
						invalidImportFileName = false;
					} else if ((importFileName.length() == 19)
							&& importFileName.startsWith("r")
							&& (importFileName.endsWith(".dat"))) {
						// (import_file_name_with_ext.length - prefix - file_extension) == 14
						invalidImportFileName = false;

						String maskImportFileName = "yyyyMMddHHmmss";
						SimpleDateFormat sdfImportFileName = new SimpleDateFormat(maskImportFileName);
						try {
							String s = importFileName.substring(1, maskImportFileName.length() + 1);
							java.util.Date d = sdfImportFileName.parse(s);
							String s2 = sdfImportFileName.format(d);

							// The parsed date is formatted back and must match the text exactly.
							// This rejects values that SimpleDateFormat's lenient parsing would
							// roll over, such as month 13 or minute 60.
							if (!s.equals(s2)) {
								invalidImportFileName = true;
							}
						} catch (ParseException pEx) {
							invalidImportFileName = true;
						}
					}
					
					// If is the case, not import and notify.
					if (invalidImportFileName) {
						log.addMessageLinePlusNewLine(res.getString("msgInvalidFileName") + " " + path + File.separatorChar + importFileName);
						// A wrongly named file is left in UPLOAD, the process status is set to 3,
						// and the loop goes on with the next file.
						plantprocess.setStatus(3);
					} else {
						// File name validated, process file.
						File importFile = new File(file.getPath(), importFileName);

						findFile = true;
						log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + importFileName);

						// Import the current file.
						if (customerGarmentDispenser.getInterfaceI() == 2) {
							pairImportedAndErrors = importGDInformation(log, path + File.separatorChar + importFileName, customer, 3, isExportSecondary, null, null,
									hasKuaAdvanced, customerGarmentDispenser.isProcessOutscan(), customerGarmentDispenser.isProcessInscan(), bu, plantprocess.getPlant(),
									customerGarmentDispenser.getNoRegularOutscan() > 0, scanProcedures);
							if (pairImportedAndErrors != null) {
								int importLineCounter = ((Integer) pairImportedAndErrors.get(0)).intValue();
								// After processing errors, the status becomes 3 if no line of the
								// file was imported and 6 if some lines were.
								if (hasProcessedErrors) {
									if (importLineCounter == 0) {
										plantprocess.setStatus(3);
									} else {
										plantprocess.setStatus(6);
									}
								}
							}
						}

						noOfImportedLinesPerFile = 0;
						if (pairImportedAndErrors != null) {
							noOfImportedLinesPerFile = ((Integer) pairImportedAndErrors.get(0)).intValue();
							noOfImportedLines += noOfImportedLinesPerFile;
							int noErrorsPerFile = ((Integer) pairImportedAndErrors.get(1)).intValue();
							noOfErrors = noErrorsPerFile;
							int noReaded = ((Integer) pairImportedAndErrors.get(2)).intValue();

							log.addMessageLineOnlyInASCIIfile("\r\n");
							log.addMessageLinePlusNewLine(String.valueOf(noReaded) + " " + res.getString("lines_readed"));
							log.addMessageLinePlusNewLine(String.valueOf(noOfImportedLinesPerFile) + " " + res.getString("lines_imported"));
							log.addMessageLinePlusNewLine(String.valueOf(noErrorsPerFile) + " " + res.getString("lines_rejected"));
							log.addMessageLineOnlyInASCIIfile("\r\n");

						}

						// Move the processed file to processed directory.
						try {
							// Set file to be moved in the Processed directory.
							// fn_NOEXT_tsProcessed.dat
							renamedFile = new File(innitialPath + strCustomerNumber + File.separatorChar + "Processed" + File.separatorChar + importFileName.substring(0, importFileName.lastIndexOf("."))
									+ "_" + ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".dat");

							errorMsg = res.getString("msgUnableToMove") + " " + importFileName + " " + res.getString("msgToDir") + " " + "Processed";

							// delete the file in Processed with the same name
							boolean removedFile = false;
							if (renamedFile.exists()) {
								removedFile = renamedFile.delete();
								if (!removedFile) {
									throw new Exception("Error deleting file!");
								}
							}

							// move file
							boolean renamingFile = false;
							renamingFile = importFile.renameTo(renamedFile);
							if (!renamingFile) {
								throw new Exception("Error renaming file!");
							}

							log.addMessageLinePlusNewLine(res.getString("Original_file_is_") + " " + renamedFile);

						} catch (Exception e) {
							log.addMessageLinePlusNewLine(errorMsg, 3);
						}

					} // else for import file validation.
				} // for loop that goes trough files.

			} else if (customerGarmentDispenser.getInterfaceI() == 5) {
				File directoryForLogs = new File(path);

				try {
					// The UPLOAD folder already exists at this point, so mkdir has no effect and
					// the listing below reads it.
					directoryForLogs.mkdir();
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
				}

				File[] listOfLogFiles = directoryForLogs.listFiles();

				// Files are sorted by path name, so within each pass they are handled in name
				// order.
				Arrays.sort(listOfLogFiles);

				// An empty folder only logs a message. findFile stays false, so no counters are
				// stored and nothing is committed.
				if (listOfLogFiles.length == 0) {
					log.addMessageLinePlusNewLine(res.getString("msgNoFile") + " " + path);
				} else {
					// Process logs;
					try {
						// First pass handles only files whose name contains "processlog" in any
						// case. Scan files are handled in a second pass over the same listing, so
						// process logs are always applied before scans.
						for (File fileIt : listOfLogFiles) {
							if (fileIt.isFile()) {
								boolean isErrorImportingLogFile = false;
								String fileNamePL = fileIt.getName();
								if (fileNamePL.toLowerCase().contains("processlog")) {
									log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + fileNamePL);

									File filePL = new File(fileNamePL);

									BufferedReader bufferedReader = null;
									errorMsg = "";
									long transactionID = 0L;
									int crtLine = 0;
									FileInputStream readingfile = new FileInputStream(path + File.separatorChar + filePL);

									Charset asciiCharset = getAsciiCharset();
									bufferedReader = new BufferedReader(new InputStreamReader(readingfile, asciiCharset));

									String importLine = null;

									try {
										while ((importLine = bufferedReader.readLine()) != null) {
											try {
												crtLine++;

												// The limit of -1 keeps trailing empty fields, so an
												// empty remark at the end still counts as a field.
												// The fields are: transaction ID, code, priority,
												// notification ID, field index and remark. An empty
												// optional field keeps its default and only moves
												// the index on.
												String importline[] = importLine.split(";", -1);

												int i = 0;

												// transactionID
												transactionID = Long.parseLong(importline[i++]);

												// transactionCode;
												String transactionCode = importline[i++];

												// priority;
												int priority = Integer.parseInt(importline[i++]);

												// uniqueNotificationID
												String uniqueNotificationID = "";
												if (importline[i] != null && !importline[i].trim().equals("")) {
													uniqueNotificationID = importline[i++];
												} else {
													i++;
												}

												// fieldIndex;
												long fieldIndex = -1;
												if (importline[i] != null && !importline[i].trim().equals("")) {
													fieldIndex = Long.parseLong(importline[i++]);
												} else {
													i++;
												}

												// remarks;
												String gdtremark = "";
												if (importline[i] != null && !importline[i].trim().equals("")) {
													gdtremark = importline[i++];
												} else {
													i++;
												}

												// stays -1 when there is no uniqueNotificationID
												long garmentDispenserMessageID = -1;
												if (uniqueNotificationID == null || uniqueNotificationID.equals("")) {

													// no unique ID: do nothing, save message.

												} else {

													// A negative ID means no message has this code yet.
													// A new message is then created with the
													// notification ID as its code and the remark as its
													// text.
													garmentDispenserMessageID = pdGarmentDispenserMessage.getGDMForCode(uniqueNotificationID);

													if (garmentDispenserMessageID < 0) {

														// if there's no GDMessage for this
														// uniqueNotificationID: create a new one
														// with code = uniqueNotificationID
														GarmentDispenserMessage gdm = new GarmentDispenserMessage();
														gdm.setInterfaceType(5);
														gdm.setCode(uniqueNotificationID);
														gdm.setMessage(gdtremark);
														gdm.setDescription(gdtremark);
														pdGarmentDispenserMessage.create(gdm);

														garmentDispenserMessageID = gdm.getID();

													} else { // if it already
																// exist;
																// attach this GDTransaction to
																// GDMessage

														GarmentDispenserMessage garmDM = new GarmentDispenserMessage(garmentDispenserMessageID);
														// For an existing message, the transaction is linked
														// to it before the export update below.
														pdGarmentDispenserMessage.load(garmDM);

														GDTransaction gdtransac = new GDTransaction(transactionID);
														pdGDTransaction.load(gdtransac);
														gdtransac.setGarmentDispenserMessage(garmDM);
														pdGDTransaction.store(gdtransac);
													}
												} // else
												pdGDTransaction.updateGDTransactionForABSExport(transactionID, priority, garmentDispenserMessageID, fieldIndex, gdtremark);

												// Each line commits on its own. A
												// ServerArchipelException rolls back only that line,
												// and reading goes on.
												Transaction.commit();
											} catch (ServerArchipelException ex) {
												ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());

												Transaction.rollback();
											}

										}

									} catch (IOException | ServerArchipelException e) {
										// A read error ends this file. The file is still moved,
										// but with the .ERR suffix.
										writeImportError(log, crtLine, importLine, String.valueOf(transactionID), res.getString("msgLineFormat"));

										isErrorImportingLogFile = true;

										ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
										Transaction.rollback();
									} finally {
										try {
											if (bufferedReader != null) {
												bufferedReader.close();
											}
										} catch (IOException ioe) {
											ExceptionHandlerServer.handle(ioe);
										}
									}

									/*
									 * update GD transactions from the other
									 * garment dispensers that didn't make it into
									 * this Process Transactions interface file
									 * check which customer is responsible for
									 * this file
									 */
									String custNumber = fileNamePL.substring(fileNamePL.indexOf("_") + 1);
									custNumber = custNumber.substring(0, custNumber.indexOf("_"));

									long customerNumber = Integer.parseInt(custNumber);
									pdGDTransaction.updateGDTTransactionNotInImportTransactionsFile(customerNumber);

									Transaction.commit();

									/*
									 * move the file in the Processed folder
									 */
									try {
										// set the new name
										renamedFile = new File(innitialPath + strCustomerNumber + File.separatorChar + "Processed" + File.separatorChar
												+ fileNamePL.substring(0, fileNamePL.lastIndexOf(".")) + "_"
												+ ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + (isErrorImportingLogFile ? ".ERR" : ".OK"));

										errorMsg = res.getString("msgUnableToMove") + " " + fileNamePL + " " + res.getString("msgToDir") + " " + "Processed";
										// delete the file in Processed with the
										// same name
										boolean removedFile = false;
										if (renamedFile.exists()) {
											removedFile = renamedFile.delete();
											if (!removedFile) {
												throw new Exception("Error deleting file!");
											}
										}

										// move file
										boolean renamingFile = false;
										renamingFile = fileIt.renameTo(renamedFile);
										if (!renamingFile) {
											throw new Exception("Error renaming file!");
										}
										log.addMessageLinePlusNewLine(res.getString("msgProcessedFile") + " " + renamedFile);

										try {
											directoryForLogs.mkdir();
										} catch (Exception ex) {
											ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
										}
									} catch (Exception e) {
										log.addMessageLinePlusNewLine(errorMsg, 3);
									}
								}
							}
						}
					} catch (Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
					}

					/***************************************************************************************************************************************/

					try {
						for (File fileIt : listOfLogFiles) {
							if (fileIt.isFile()) {

								boolean isErrorImportingLogFile = false;
								String fileName = fileIt.getName();
								// Second pass: only names containing "gd2abs" or "gdscans", in any
								// case, are imported through the ABS standard reader.
								if (fileName.toLowerCase().contains("gd2abs") || fileName.toLowerCase().contains("gdscans")) {
									/*
									 * Import the garment dispenser information
									 ****************************************************************************************************************************************/
									file = new File(path + File.separatorChar + fileName);
									findFile = true;
									log.addMessageLinePlusNewLine("");
									log.addMessageLinePlusNewLine(res.getString("msgImport") + " " + fileName);

									ArrayList idConfigurations = null;

									// Find if the default business unit has an
									// unique ID configuration that just
									// generates IDs
									SelectionCriteria sc = new SelectionCriteria();
									sc.addCondition("packageType", 1, Integer.valueOf(1),
											9);
									sc.addCondition("generateIDCodes", 1, Boolean.valueOf(true), 9);
									sc.addCondition("businessUnit", 1, Long.valueOf(customer.getDefaultBU().getID()),
											9);
									try {
										idConfigurations = pdUniqueIdConfiguration.getCollection(sc);
									} catch (Exception e) {
										ExceptionHandlerServer.handleWithLogOnly(e, res.getString("msgFailToRetrieveIDConfig"));
										idConfigurations = null;
									}

									UniqueIdConfiguration idConfig = null;
									if ((idConfigurations != null) && (idConfigurations.size() > 0)) {
										Iterator it = idConfigurations.iterator();
										while (it.hasNext() && (idConfig == null)) {
											UniqueIdConfiguration config = (UniqueIdConfiguration) it.next();
											if (config.isGenerateIDCodes()) {
												idConfig = config;
											}
										}
									}

									pairImportedAndErrors = importGDInformationForABSStandardInterface(log, path + File.separatorChar + fileName, customer,
											customerGarmentDispenser, isExportSecondary, idConfig);
									noOfImportedLinesPerFile = 0;
									if (pairImportedAndErrors != null) {
										noOfImportedLinesPerFile = ((Integer) pairImportedAndErrors.get(0)).intValue();
										noOfImportedLines += noOfImportedLinesPerFile;
										noOfErrors += ((Integer) pairImportedAndErrors.get(1)).intValue();
										int noErrorsPerFile = ((Integer) pairImportedAndErrors.get(1)).intValue();
										int noReaded = ((Integer) pairImportedAndErrors.get(2)).intValue();

										log.addMessageLinePlusNewLine("");
										log.addMessageLinePlusNewLine(String.valueOf(noReaded) + " " + res.getString("lines_readed"));
										log.addMessageLinePlusNewLine(String.valueOf(noOfImportedLinesPerFile) + " " + res.getString("lines_imported"));
										log.addMessageLinePlusNewLine(String.valueOf(noErrorsPerFile) + " " + res.getString("lines_rejected"));
										log.addMessageLinePlusNewLine("");
										// This interface reports four operation counts at indexes
										// 3 to 6 and no ragged count.
										if (pairImportedAndErrors.size() > 3) {
											int addOpOk = ((Integer) pairImportedAndErrors.get(3)).intValue();
											int changeOpOk = ((Integer) pairImportedAndErrors.get(4)).intValue();
											int deleteOpOk = ((Integer) pairImportedAndErrors.get(5)).intValue();
											int issueOpOk = ((Integer) pairImportedAndErrors.get(6)).intValue();
											log.addMessageLinePlusNewLine(String.valueOf(addOpOk) + " " + res.getString("msgAddedWearers"));
											log.addMessageLinePlusNewLine(String.valueOf(changeOpOk) + " " + res.getString("msgChangedWearers"));
											log.addMessageLinePlusNewLine(String.valueOf(deleteOpOk) + " " + res.getString("msgDeletedWearers"));
											log.addMessageLinePlusNewLine(String.valueOf(issueOpOk) + " " + res.getString("msgTotalIssue"));
											log.addMessageLinePlusNewLine("");
										}
									}

									// move the file in the Processed folder
									try {
										// set the new name
										renamedFile = new File(innitialPath + strCustomerNumber + File.separatorChar + "Processed" + File.separatorChar
												+ fileName.substring(0, fileName.lastIndexOf(".")) + "_"
												+ ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) + ".txt");

										errorMsg = res.getString("msgUnableToMove") + " " + fileName + " " + res.getString("msgToDir") + " " + "Processed";
										// delete the file in Processed with the
										// same name
										boolean removedFile = false;
										if (renamedFile.exists()) {
											removedFile = renamedFile.delete();
											if (!removedFile) {
												throw new Exception("Error deleting file!");
											}
										}

										// move file
										boolean renamingFile = false;
										renamingFile = file.renameTo(renamedFile);
										if (!renamingFile) {
											throw new Exception("Error renaming file!");
										}
										log.addMessageLinePlusNewLine(res.getString("Original_file_is_") + " " + renamedFile);
									} catch (Exception e) {
										log.addMessageLinePlusNewLine(errorMsg, 3);
									}
								}
							}
						}
					} catch (Exception e) {
						ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
					}
				}
			}

			
			// When no file was found, the last import date and counters are left untouched and
			// nothing is committed.
			if (!findFile) {
				return;
			}

			// update the customer information after the import has been done
			customerGarmentDispenser.setLastImport(new Date(System.currentTimeMillis()));
			// The long totals are cast to int for storage, so totals above Integer.MAX_VALUE would
			// wrap.
			customerGarmentDispenser.setNumberTransImported((int) noOfImportedLines);
			customerGarmentDispenser.setNumberErrors((int) noOfErrors);
			pdCustomerGarmentDispenser.storeInfo(customerGarmentDispenser);

			// Export transactions are switched from created to sent for every interface except 3
			// and 4.
			if (customerGarmentDispenser.getInterfaceI() != 3 && customerGarmentDispenser.getInterfaceI() != 4) {
				pdGDTransaction.updateExportCreatedToSent(customer.getID(), plantCodesWithKUAModule);
			}

			Transaction.commit();

		} catch (Exception e) {
			// errorMsg holds the last move message that was set, or is empty if the failure came
			// earlier.
			log.addMessageLinePlusNewLine(errorMsg, 3);
			ExceptionHandlerServer.handle(e);
			Transaction.rollback();
		} finally {
			// Always ends the ASCII log with a line break, whether the import succeeded, failed or
			// returned early.
			log.addMessageLineOnlyInASCIIfile("\r\n");
			
		}
	}

}
