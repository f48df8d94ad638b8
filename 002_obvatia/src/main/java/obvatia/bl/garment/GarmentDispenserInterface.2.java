package obvatia.bl.garment;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.ProductSize;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeType;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Spring service in prototype scope, so every lookup gets a fresh instance, and the session field
 * below is captured from the current request when that instance is built. It writes the initial
 * garment dispenser upload file for one customer.
 */
@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject {

	/**
	 * Read once at construction. An instance reused under another session would still use this
	 * session's business unit and language.
	 */
	private Session session = AppServer.getCurrentSession();
	
	private IPDCustomer pdCustomer;
	private IPDWearerEmployment pdWearerEmployment;
	private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	private IPDGarmentDispenser pdGarmentDispenser;
	private IPDUniqueItem pdUniqueItem;
	private IPDWearer pdWearer;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDProductSize pdProductSize;
	private IPDWearerFunction pdWearerFunction;
	private IPDDepartment pdDepartment;
	private IPDSizeType pdSizeType;
	ABSResourceBundle res;
	String dirPath = null;

	/**
	 * Writes one CSV named INIT_<yyyyMMddHHmm>_<customer number>.csv under
	 * <PATHFORTRANSFERGDINFO>/<customer number>/DOWNLOAD. It holds up to four sections: fixed info
	 * (records 10, 12, 20), wearers (30), non-pool garments (50) and pool garments (50). minGDCode
	 * and maxGDCode limit the wearer and garment queries, and the issue dates limit only the
	 * garment queries. Errors are reported through the progress listener and the log rather than
	 * thrown.
	 */
	public void exportInitialABSStandardOrWKNCData(CallbackObject progress, long customerID, String minGDCode,
			String maxGDCode, Date fromIssueDate, Date toIssueDate, boolean exportWearers, boolean exportGarments,
			boolean exportFixedInfo, boolean includeAssignedGarments)
			throws ServerArchipelException {

		String path = "";

		// First of all, we must create a Log file
		long absLogProcessJobID = -1;
		int systemSettingLogDestination = 1;
		ScheduledProcessLogFile log = null;

		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress);
		BufferedWriter file = null;
		boolean exportSecondary = false;
		// The same charset is used to write the file and to read it back for the emptiness check.
		Charset asciiCharset = getAsciiCharset();
		try {
			Customer customer = pdCustomer.getCustomerMinimalInfo(customerID);
			// Initialize the log file
			log = new ScheduledProcessLogFile("InitialUpload_ExportFixedInfo_Customer" + customer.getNumber(),
					ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())), absLogProcessJobID,
					systemSettingLogDestination, dirPath);

			proxyPL.startProcess();
			CustomerGarmentDispenser cgd = new CustomerGarmentDispenser(customer.getID());
			pdCustomerGarmentDispenser.loadInfo(cgd);

			try {
				// When the transfer path setting cannot be read, the run stops before any file is
				// created. The finally block still ends the progress and closes the log.
				path = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(),
						"PATHFORTRANSFERGDINFO");
			} catch (Exception e) {
				// Log System Setting not found.
				proxyPL.setMessage(new StringBuilder().append(res.getString(" proxyPL_Message6")).append(" ")
						.append("PATHFORTRANSFERGDINFO").append(" ").append(res.getString("msgnot_defined_"))
						.toString());
				log.addMessageLinePlusNewLine(new StringBuilder().append(res.getString(" proxyPL_Message6"))
						.append(" ").append("PATHFORTRANSFERGDINFO").append(" ")
						.append(res.getString("msgnot_defined_")).toString());
				proxyPL.endProcess(session);
				ExceptionHandlerServer.handle(e);
				return;
			}
			try {
				// A failure to read this setting stops the run with no message of its own beyond
				// the exception handler.
				exportSecondary = AppServer.getInstance().getBooleanSettingValue(
						session.getCurrentBusinessUnit().getPlant(), "EXPORTSECONDARYIDCODE");
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
				return;
			}

			// Create the path for file
			path = path + File.separatorChar + customer.getNumber() + File.separatorChar + "DOWNLOAD";
			// let's check if the path exists; in case not, we create it!
			File dir = new File(path);
			boolean folderCreated = false;

			// Let's create the folder 
			if (!dir.isDirectory()) {
				// mkdirs creates every missing level of customer/DOWNLOAD. If it fails, the
				// exception reaches the outer catch and is reported as a general export error.
				folderCreated = dir.mkdirs(); // make folders for the path
												// (create several folders).
												// mkdir() creates just one
												// directory
				if (!folderCreated) {
					throw new Exception("Failed to create file!");
				}
			}
			path = dir.getPath();

			Calendar cal = Calendar.getInstance();
			// Builds yyyyMMddHHmm. Calendar months start at 0, hence the +1, so March becomes 3.
			// Two runs for one customer in the same minute produce the same file name.
			String nameDate = ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.YEAR)))
					+ ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MONTH) + 1))
					+ ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.DATE)))
					+ ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.HOUR_OF_DAY)))
					+ ABSUtil.fill2chars(String.valueOf(cal.get(Calendar.MINUTE)));

			String fileName = path + File.separatorChar + "INIT_" + nameDate + "_" + customer.getNumber() + ".csv";
			try {
				// If the file cannot be opened, the run ends with a message naming the file and
				// nothing is written.
				file = new BufferedWriter(new FileEncodingWriter(fileName, asciiCharset));
			} catch (Exception ex) {
				proxyPL.setMessage(res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
				log.addMessageLinePlusNewLine(
						res.getString("proxyPL_Message301") + " " + fileName + " " + ex.getMessage());
				proxyPL.endProcess(session);
				ExceptionHandlerServer.handle(ex);
				return;
			}

			// Four objectives!
			proxyPL.setNoOfUnitsBar(4);

			// 1. export fixed info
			if (exportFixedInfo) {
				// i.e. Product Info
				proxyPL.setMessage(res.getString("proxyPL_Message700"));
				log.addMessageLinePlusNewLine(res.getString("proxyPL_Message700"));
				ArrayList plpclist = pdProductListPerCustomer
						.getPLPCForGDABSStandardInitialUpload(customer.getID());

				if (plpclist.size() > 0) {
					Iterator it = plpclist.iterator();
					while (it.hasNext()) {
						// Let's load from database the ProductListPerCustomer object
						long plpcID = (Long) it.next();
						ProductListPerCustomer plpc = new ProductListPerCustomer(plpcID);
						pdProductListPerCustomer.load(plpc);

						// Let's load the size type
						String sizeType = null;
						sizeType = pdSizeType.getSizeTypeCodeForProduct(plpc.getProduct().getID());

						// Product record: type 10, then customer number, product code, description
						// in the session language and size type, followed by the image code when
						// the product has an image.
						file.write("10;0;" + customer.getNumber() + ";" + plpc.getProduct().getCode() + ";"
								+ plpc.getProduct().getDescription(session.getCurrentLanguage()) + ";" + sizeType
								+ ";");
						if (plpc.getProduct().getImage() != null) {
							file.write("" + plpc.getProduct().getImage().getCode());
						}
						file.write("\r\n");

						// Let's create now the product sizes
						ArrayList productSizes = null;
						// A size definition with code "*" means every size of the product is
						// exported, one 12 record each.
						if (plpc.getSizeDefinition().getCode().equals("*")) {
							// Case in which all the sizes are exported
							productSizes = pdProductSize.getAllProductSizes(plpc.getProduct().getID());

							if (productSizes != null && productSizes.size() > 0) {
								Iterator iterator = productSizes.iterator();

								while (iterator.hasNext()) {
									ProductSize ps = (ProductSize) iterator.next();
									int sequenceNumber = pdProductSize.getSequenceNumberForProductSizeWC(
											plpc.getProduct().getCode(), ps.getCode());
									file.write("12;0;" + ps.getProduct().getCode() + ";" + ps.getCode() + ";"
											+ String.valueOf(sequenceNumber) + ";");
									// Interface type 6 is the WNC interface, which needs the
									// customer number appended to each size record.
									if (cgd.getInterfaceI() == 6) {
										file.write(String.valueOf(customer.getNumber()));
									} // WNC interface: add the customer number
									file.write("\r\n");
								}

							}
						} else {
							productSizes = pdProductSize.getProductSizeForSizeDefinition(plpc.getProduct().getID(),
									plpc.getSizeDefinition().getID());
							if (productSizes != null && productSizes.size() > 0) {
								int sequenceNumber = pdProductSize.getSequenceNumberForProductSizeWC(
										plpc.getProduct().getCode(), plpc.getSizeDefinition().getCode());
								// For a specific size definition, the first two entries of the
								// returned list fill the product code and size code fields.
								file.write("12;0;" + productSizes.get(0) + ";" + productSizes.get(1) + ";"
										+ String.valueOf(sequenceNumber) + ";");
								if (cgd.getInterfaceI() == 6) {
									file.write(String.valueOf(customer.getNumber()));
								} // WNC interface: add the customer number
								file.write("\r\n");
							}
						}

					} // end of while (it.hasNext())
				} else {
					// INFO: No product lists for customer to export.
					proxyPL.setMessage("\t" + res.getString("proxyPL_Message701"));
					log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message701"));
				}

				// WNC interface only: export wearer functions
				if (cgd.getInterfaceI() == 6) {
					ArrayList<WearerFunction> wFunctions = pdWearerFunction
							.getWearerFunctionsForWNCInitialExport(customerID);
					if (wFunctions != null && wFunctions.size() > 0) {
						Iterator iter = wFunctions.iterator();
						while (iter.hasNext()) {
							WearerFunction wf = (WearerFunction) iter.next();
							// The line ends with a trailing separator before CRLF, like the other
							// record types.
							file.write("20;0;" + customer.getNumber() + ";" + wf.getCode() + ";"
									+ wf.getDescription() + ";" + wf.getExportGDCode() + ";"
									+ wf.getDefaultDispenseCredit() + ";" + "\r\n");
						}
					} else {
						// INFO: No wearer functions for customer to export.
						proxyPL.setMessage("\t" + res.getString("proxyPL_Message701"));
						log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message701"));
					}
				}

				proxyPL.incrementBar();
			} else {
				proxyPL.incrementBar();
			}
			// 2. Export wearer info
			if (exportWearers) {
				proxyPL.setMessage(res.getString(" proxyPL_Message97"));
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message97"));
				ArrayList welist = pdWearerEmployment.getWEForABSStandardInitialUpload(customer.getID(), minGDCode,
						maxGDCode);

				if (welist.size() > 0) {
					Iterator it = welist.iterator();
					while (it.hasNext()) {
						long weID = (Long) it.next();
						WearerEmployment we = new WearerEmployment(weID);
						pdWearerEmployment.load(we);

						Wearer w = new Wearer(we.getWearer().getID());
						pdWearer.load(w);

						// Wearer record fields in order: customer, wearer number, full name,
						// dispenser code, sex, PIN, card, first name, department, cost centre,
						// start, end, credit and function.
						file.write("30;0;" + customer.getNumber() + ";" + w.getWearerNumber() + ";"
								+ w.getFullName() + ";" + we.getGarmentDispenser().getCode() + ";");

						// Sex
						if (we.getWearer().getSex() == 'M') {
							file.write("0;");
						} else {
							file.write("1;");
						}

						// Pin code
						file.write("0;");

						// Card Number
						if (we.getCardNumber() != null) {
							file.write(we.getCardNumber());
						}
						file.write(";");

						// First Name
						if (w.getFirstName() != null) {
							file.write("" + w.getFirstName());
						}
						file.write(";");

						// Wearer Department Code
						if (we.getDistributionPoint().getDepartment() != null) {
							file.write("" + we.getDistributionPoint().getDepartment().getNumber());
						}
						file.write(";");

						// Wearer Functional Area Code
						Department d = new Department(we.getDistributionPoint().getDepartment().getID());
						pdDepartment.load(d);
						if (d.getCostCenter().getCode() != null) {
							file.write("" + d.getCostCenter().getCode());
						}
						file.write(";");

						// Start Date
						if (w.getDateActive() != null
								&& (ABSUtil.compareSQLDates(w.getDateActive(), ABSUtil.getABSMaxDate()) < 0)) {
							file.write(w.getDateActive().toString());
						}
						file.write(";");

						// End date
						if (w.getDateInactive() != null
								&& (ABSUtil.compareSQLDates(w.getDateInactive(), ABSUtil.getABSMaxDate()) < 0)) {
							file.write(w.getDateInactive().toString());
						}
						file.write(";");

						// Wearer credit
						if (we.getDispenseCredit() > 0) {
							file.write("" + we.getDispenseCredit());
						}
						file.write(";");

						// Wearer Function Code
						if (we.getWearerFunction() != null) {
							file.write("" + we.getWearerFunction().getCode());
						}
						file.write(";");

						file.write("\r\n");
					}
				} else {
					// INFO: No wearers for customer to export.
					proxyPL.setMessage("\t" + res.getString(" proxyPL_Message98"));
					log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message98"));
				}
				proxyPL.incrementBar();
			} else {
				proxyPL.incrementBar();
			}
			// 3. Export not pool garments
			boolean isCustomerRelated = pdCustomerGarmentDispenser.isRelatedPoolCustomerGarmentDispenser(customerID);
			// Sections 3 and 4 exclude each other: a customer linked to a pool dispenser exports
			// only pool garments, any other customer only non-pool garments.
			if (exportGarments && !isCustomerRelated) {
				proxyPL.setMessage(res.getString(" proxyPL_Message88"));
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message88"));
				ArrayList garments = pdWearerEmployment.getGarmentsInCirculationForABSStandardInitExport(customerID,
						minGDCode, maxGDCode, fromIssueDate, toIssueDate, includeAssignedGarments);
				if (garments != null && !(garments.size() == 0)) {
					Iterator it = garments.iterator();
					while (it.hasNext()) {
						UniqueItemNonPool uinp = (UniqueItemNonPool) it.next();
						WearerEmployment we = uinp.getWearerEmployment();
						boolean bUseSecondayID = false;
						if (we.getGarmentDispenser() != null) {
							bUseSecondayID = we.getGarmentDispenser().isUseSecondaryID();
						}
						// The secondary ID is used when either this wearer's dispenser asks for it
						// or the plant-wide EXPORTSECONDARYIDCODE setting is on.
						bUseSecondayID = bUseSecondayID || exportSecondary;
						// NOTE: do not send out garment whose Secondary ID is
						// null
						// if bUseSecondayID is true
						if (bUseSecondayID && uinp.getSecondaryID() == null) {
							continue;
						}

						file.write("50;0;");
						if (bUseSecondayID) {
							file.write(uinp.getSecondaryID());
						} // get secondary id code, if any
						else {
							file.write(uinp.getPrimaryID());
						} // get primary id code
						file.write(";");

						// If garment dispenser uses the secondary id, the
						// secondaryID is not sent a second time
						if (uinp.getSecondaryID() != null && !uinp.getSecondaryID().isEmpty()
								&& !bUseSecondayID) {// if secondary id code is
														// not null
							file.write(uinp.getSecondaryID());
						} else if (exportSecondary) {
							file.write(uinp.getPrimaryID());
						}
						file.write(";");

						// select 1 = pool item or issued to pool wearer
						if (uinp.getPoolItem() == 1
								|| uinp.getWearerEmployment().getWearer().isDummyForPool()) {
							file.write("1");
						} else {
							file.write("0");
						} // select 0 if not
						file.write(";");

						// Product code - size code
						file.write(uinp.getProduct().getCode() + ";" + uinp.getSizeDefinition().getCode() + ";"
								+ customer.getNumber() + ";");

						// Wearer
						// do not export the wearer number for pool wearers
						if (uinp.getWearerEmployment().getWearer().getWearerNumber() > 0
								&& !uinp.getWearerEmployment().getWearer().isDummyForPool()) {
							file.write(Long.toString(uinp.getWearerEmployment().getWearer().getWearerNumber()));
						}
						file.write(";");

						// Garment Dispenser code
						file.write(uinp.getWearerEmployment().getGarmentDispenser().getCode() + ";");

						// Owner select: 1=GD owned, 0=Customer owned! So just
						// transform clientOwned to select!
						if (uinp.isCustomerOwned()) {
							file.write("0;");
						} else {
							file.write("1;");
						}

						// Last Issue Date
						if (uinp.getUniqueItemFixedInfo().getLastIssueDate() != null) {
							file.write(uinp.getUniqueItemFixedInfo().getLastIssueDate().toString());
						}
						file.write(";");

						// Total washes
						if (uinp.getWashesTotal() >= 0) {
							file.write("" + uinp.getWashesTotal());
						}
						file.write(";");
						file.write("\r\n");
					}
				} else {
					// INFO: No garments to be exported.
					proxyPL.setMessage("\t" + res.getString(" proxyPL_Message89"));
					log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message89"));
				}
				// The third obj is finished
				proxyPL.incrementBar();
			} else {
				// Every section increments the bar even when skipped, so the bar always reaches
				// the 4 units set earlier.
				proxyPL.incrementBar();
			}
			// 4. Export pool garments
			if (exportGarments && isCustomerRelated) {
				proxyPL.setMessage(res.getString(" proxyPL_Message88"));
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message88"));
				ArrayList uiIDs = pdWearerEmployment.getPoolItemForExportGarments(customerID, minGDCode, maxGDCode,
						fromIssueDate, toIssueDate);

				GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForCustomerPool(customerID);
				// For pool garments only the customer's pool dispenser decides. The plant-wide
				// EXPORTSECONDARYIDCODE setting is not consulted here.
				boolean bUseSecondayID = (gd != null && gd.isUseSecondaryID());
				if (uiIDs != null && !(uiIDs.size() == 0)) {
					Iterator it = uiIDs.iterator();
					while (it.hasNext()) {
						long uniqueItemID = (Long) it.next();
						UniqueItemPool uniqueItemPool = new UniqueItemPool(uniqueItemID);
						pdUniqueItem.load(uniqueItemPool);
						pdUniqueItem.loadSecondaryIDInfo(uniqueItemPool);

						// NOTE: do not send out garment whose Secondary ID is null if bUseSecondayID is true
						if (bUseSecondayID && uniqueItemPool.getSecondaryID() == null) {
							continue;
						}

						file.write("50;0;");
						if (bUseSecondayID) {
							file.write(uniqueItemPool.getSecondaryID());
						} else {
							file.write(uniqueItemPool.getPrimaryID());
						}
						file.write(";");

						// If garment dispenser uses the secondary id, the
						// secondaryID is not sent a second time
						if (uniqueItemPool.getSecondaryID() != null && !uniqueItemPool.getSecondaryID().equals("")
								&& !bUseSecondayID) {
							file.write(uniqueItemPool.getSecondaryID());
						}
						file.write(";");

						// Pool item
						if (uniqueItemPool.getPoolItem() == 1) {
							file.write("1");
						} else {
							file.write("0");
						}
						file.write(";");

						// Product code - size code
						file.write(uniqueItemPool.getProduct().getCode() + ";"
								+ uniqueItemPool.getSizeDefinition().getCode() + ";" + customer.getNumber() + ";");

						// Distribution point
						if (uniqueItemPool.getDistributionPoint().getDistributionPointNumber() > 0) {
							file.write(uniqueItemPool.getDistributionPoint().getDistributionPointNumber() + ";");
						}
						file.write(";");

						// Owner select: 1=GD owned, 0=Customer owned! So just transform clientOwned to select!
						if (uniqueItemPool.isCustomerOwned()) {
							file.write("0;");
						} else {
							file.write("1;");
						}

						// Last Issue Date
						if (uniqueItemPool.getUniqueItemFixedInfo().getLastIssueDate() != null) {
							file.write(uniqueItemPool.getUniqueItemFixedInfo().getLastIssueDate().toString());
						}
						file.write(";");

						// Total washes
						if (uniqueItemPool.getWashesTotal() >= 0) {
							file.write("" + uniqueItemPool.getWashesTotal());
						}
						file.write(";");
						file.write("\r\n");

					}
				} else {
					// INFO: No garments to be exported.
					proxyPL.setMessage("\t" + res.getString(" proxyPL_Message89"));
					log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message89"));
				}
				// The fourth obj is finished
				proxyPL.incrementBar();
			} else {
				proxyPL.incrementBar();
			}

			// The writer must be flushed and closed before the file is reopened for reading below.
			if (file != null) {
				try {
					file.flush();
					file.close();
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
			// Reading the file back only works because the writer was flushed and closed just
			// above. Otherwise buffered records might not be on disk yet.
			FileInputStream fis = new FileInputStream(fileName);
			BufferedReader bf = new BufferedReader(new InputStreamReader(fis, asciiCharset));
			// No first line means no section wrote a record. The file is then deleted so no empty
			// upload is left behind, and the success message is skipped.
			if (bf.readLine() == null) {
				File renamedFile = new File(fileName);
				boolean removedFile = false;
				if (renamedFile.exists()) {
					if (bf != null) {
						try {
							bf.close();
						} catch (Exception e) {
							ExceptionHandlerServer.handleWithLogOnly(e, "");
						}
					}
					removedFile = renamedFile.delete(); // Delete the file

					if (!removedFile) {
						throw new Exception("Error deleting file!");
					}

				}
			} else {

				proxyPL.setMessage(res.getString("msgExport_Fixed_Info") + " " + customer.getNumber() + " "
						+ res.getString("msgsuccesfully_created_in") + " " + fileName);
				log.addMessageLinePlusNewLine(res.getString("msgExport_Fixed_Info") + " " + customer.getNumber() + " "
						+ res.getString("msgsuccesfully_created_in") + " " + fileName);

			}
			if (bf != null) {
				try {
					bf.close();
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}

		} catch (ProcessCancelledException e) {
			// The process has been cancelled
			return;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			proxyPL.setMessage(res.getString(" proxyPL_Message87") + " " + e.getMessage());
			proxyPL.endProcess(session);

			// A failure while logging the error is swallowed so it cannot hide the original
			// exception, which has already been handled.
			try {
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + " " + e.getMessage());
			} catch (ServerArchipelException e1) {
				// just try, do nothing if fail
			}
		} finally {
			// This runs on every path, including the early returns above, so progress is always
			// ended and the log always finished.
			proxyPL.endProcess(session);
			// Finish the log file
			if (log != null) {
				try {
					log.end();
				} catch (ServerArchipelException e) {
					// just try, do nothing if fail
				}
			}
		}
	}

}
