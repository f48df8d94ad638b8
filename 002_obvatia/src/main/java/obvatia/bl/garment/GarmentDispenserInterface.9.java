package obvatia.bl.garment;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.scan.RaggedItem;
import obvatia.bl.scan.UniqueItem;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.scan.IPDRaggedItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject {

	private IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	private IPDGDTransaction pdGDTransaction;

	private IPDUniqueItem pdUniqueItem;
	private IPDRaggedItem pdRaggedItem;

	ABSResourceBundle res;
	protected SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
	protected SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");

	private long nG1;
    private long nG2;

	private ArrayList exportCustG1 = null;
	private ArrayList exportCustG2 = null;

	public int exportTransactionsForEnhancedInterface(ScheduledProcessLogFile log,
			Customer customer,	BufferedWriter file,
			CustomerGarmentDispenser cgd) throws ServerArchipelException, IOException {

		// Non-enhanced dispensers export nothing. Departments are written before distribution
		// points, so the 120 lines come first in the file.
		if(!cgd.isEnhanced())
			return 0;

		int nrTransExported = 0;
		nrTransExported += this.exportDepartmentData(log,customer,file);
		nrTransExported += this.exportDistributionPointData(log,customer,file);

		return nrTransExported;
	}

	/**
	 * Writes one fixed-width line per distribution point not yet exported: "130", department
	 * number (6), point number (2), description (40), cost center code (12) and description (30),
	 * delivery point code (2) and description (30), then an active flag. That makes
	 * 3+6+2+40+12+30+2+30+1 = 126 characters plus CRLF. Values that are too long are cut and a
	 * warning is logged; shorter ones are padded with spaces on the right.
	 */
	public int exportDistributionPointData(ScheduledProcessLogFile log, Customer customer, BufferedWriter file) throws ServerArchipelException, IOException {
		ArrayList<DistributionPoint> distributionPointsNotExported = this.pdCustomerGarmentDispenser.getDistributionPointsNotExported(customer.getID());
		if(distributionPointsNotExported == null || distributionPointsNotExported.size() == 0)
			return 0;

		int nrTransExported = 0;
		for(DistributionPoint dp : distributionPointsNotExported) {
			file.write("130");
			String hlpStr = String.valueOf(dp.getDepartment().getNumber()).trim();
			if(hlpStr.length()>6) {
				hlpStr = hlpStr.substring(0,6);
				log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message121") + " " + res.getString("proxyPL_Message83")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,6,' '));

			hlpStr = String.valueOf(dp.getDistributionPointNumber()).trim();
			if(hlpStr.length()>2) {
				hlpStr = hlpStr.substring(0,2);
				log.addMessageLinePlusNewLine("\t" + res.getString("distribution_point") + " " + res.getString("Number") + " " + res.getString(" proxyPL_Message86")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,2,' '));

			hlpStr = dp.getDescription();
			if(hlpStr.length()>40) {
				hlpStr = hlpStr.substring(0,40);
				log.addMessageLinePlusNewLine("\t" + res.getString("distribution_point") + " " + res.getString(" proxyPL_Message148") + " " + res.getString("msgLongerThan40")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,40,' '));

			hlpStr = dp.getCostCenter().getCode();
			if(hlpStr.length()>12) {
				hlpStr = hlpStr.substring(0,12);
				log.addMessageLinePlusNewLine("\t" + res.getString("CostCenter") + " " + res.getString("code") + " " + res.getString("proxyPL_Message712")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,12,' '));

			hlpStr = dp.getCostCenter().getDescription();
			if(hlpStr.length()>30) {
				hlpStr = hlpStr.substring(0,30);
				log.addMessageLinePlusNewLine("\t" + res.getString("CostCenter") + " " + res.getString(" proxyPL_Message148") + " " + res.getString("msgLongerThan30")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,30,' '));

			hlpStr = dp.getDeliveryPoint().getCode();
			if(hlpStr.length()>2) {
				hlpStr = hlpStr.substring(0,2);
				log.addMessageLinePlusNewLine("\t" + res.getString("DeliveryPoint") + " " + res.getString("code") + " " + res.getString(" proxyPL_Message86")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,2,' '));

			hlpStr = dp.getDeliveryPoint().getDescription();
			if(hlpStr.length()>30) {
				hlpStr = hlpStr.substring(0,30);
				log.addMessageLinePlusNewLine("\t" + res.getString("DeliveryPoint") + " " + res.getString(" proxyPL_Message148") + " " + res.getString("msgLongerThan30")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,30,' '));

			// The flag is inverted: "0" for an active point and "1" for an inactive one.
			hlpStr = (dp.isActive() ? "0" : "1");
			file.write(hlpStr);
			file.write("\r\n");
			nrTransExported++;
		}

		return nrTransExported;
	}

	/**
	 * Writes one fixed-width line per department not yet exported: "120", number (6), description
	 * (40) and an active flag, i.e. 50 characters plus CRLF. A null or empty list writes nothing
	 * and returns 0.
	 */
	public int exportDepartmentData(ScheduledProcessLogFile log, Customer customer, BufferedWriter file) throws ServerArchipelException, IOException {
		ArrayList<Department> departmentsNotExported = this.pdCustomerGarmentDispenser.getDepartmentsNotExported(customer.getID());
		if(departmentsNotExported == null || departmentsNotExported.size() == 0)
			return 0;

		int nrTransExported = 0;
		for(Department dep : departmentsNotExported) {
			file.write("120");
			String hlpStr = String.valueOf(dep.getNumber()).trim();
			if(hlpStr.length()>6) {
				hlpStr = hlpStr.substring(0,6);
				log.addMessageLinePlusNewLine("\t" + res.getString(" proxyPL_Message121") + " " + res.getString("proxyPL_Message83")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,6,' '));
			hlpStr = dep.getDescription();
			if(hlpStr.length()>40) {
				hlpStr = hlpStr.substring(0,40);
				log.addMessageLinePlusNewLine("\t" + res.getString("msgSPDepartment") + " " + res.getString(" proxyPL_Message148") + " " + res.getString("msgLongerThan40")); 
			}
			file.write(ABSUtil.rightPad(hlpStr,40,' '));
			// As with distribution points, "0" marks an active department and "1" an inactive one.
			hlpStr = (dep.isActive() ? "0" : "1");
			file.write(hlpStr);
			file.write("\r\n");
			nrTransExported++;
		}

		return nrTransExported;
	}

	/**
	 * Returns the first type-20 transaction whose product code equals prodCode, or null. Entries
	 * with a null product code never match.
	 */
	private GDTransaction checkIssueProdCode(ArrayList transactions, String prodCode) {
		for(Iterator it = transactions.iterator();it.hasNext();) {
			GDTransaction gdTrans = (GDTransaction)it.next();
			if(gdTrans.getGdTransactionType() == 20 &&
			   gdTrans.getProductCode()!=null&&gdTrans.getProductCode().equals(prodCode)) {
				return gdTrans;
			}
		}
		return null;
	}

	/**
	 * Quotes strRead and cuts it to posNr characters, e.g. ("ABCDE",3) gives "ABC" with the
	 * quotes. Null or empty input gives a pair of empty quotes. Unlike the other field helpers, no
	 * comma is appended.
	 */
	private String getExportStr(String strRead,int posNr) {
		String hlpStr="\"\"";
		if(strRead!=null&&!strRead.equals("")) {
			if(strRead.length()>posNr)
				hlpStr="\""+strRead.substring(0,posNr)+"\"";
			else
				hlpStr="\""+strRead+"\"";
			return hlpStr;
		}
		return "\"\"";
	}

	private String getGarmDispenser(String garmDisp,long gdID,ScheduledProcessLogFile log) throws ServerArchipelException {
		// The code is cut to three characters before any warning is logged, so an over-long value
		// is exported truncated.
		String hlpStr=getExportStr(garmDisp,3)+",";
		String gdStr="";
		if(gdID!=-1) gdStr=gdID+": ";
		try {
			if(garmDisp!=null&&!garmDisp.equals("")) {
				if(garmDisp.length()>3) {
					log.addMessageLinePlusNewLine("\t"+gdStr+res.getString("GarmentDisp_NotNumeric1")+" "+garmDisp+" "+res.getString("GarmentDisp_BigValue"));
				}
			}
		} catch(Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0,-1));
			log.addMessageLinePlusNewLine(gdStr+res.getString(" proxyPL_Message87")+" "+e.getMessage());
		}
		return hlpStr;
	}

	private String getFunctionCode(String funcCode,long gdID, ScheduledProcessLogFile log) throws ServerArchipelException {
		return getFunctionCode(funcCode, gdID, log, -1);
	}

	private String getFunctionCode(String funcCode,long gdID, ScheduledProcessLogFile log, int gdInterface) throws ServerArchipelException {
		String hlpStr = "";
		String gdStr="";
		if(gdID!=-1) gdStr=gdID+": ";
		try {
			if(funcCode != null) {
				funcCode = funcCode.trim();
				// Only an all-digit or blank code is exported; anything else becomes an empty
				// quoted field and is not logged.
				if(ABSUtil.containsJustDigits(funcCode)|| funcCode.equals("")) {
					// interface type 2 allows at most two characters
					if(gdInterface == 2) {
						if(funcCode.length()>2) {
							hlpStr="\""+funcCode.substring(0,2)+"\",";
						} else {
							hlpStr = "\"" + funcCode + "\",";
						}
					} else {
						hlpStr = "\"" + funcCode + "\",";
					}
				} else {
					hlpStr = "\"\",";
				}
			} else {
				hlpStr = "\"\",";
			}
		} catch(Exception e) {
			try {
				ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0,-1));
				log.addMessageLinePlusNewLine(gdStr+res.getString(" proxyPL_Message87")+" "+e.getMessage());
			} catch(ServerArchipelException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex,ex.getMessage());
			}
		}
		return hlpStr;
	}

	/**
	 * Quoted field of at most 15 characters followed by a comma; longer IDs are cut and logged
	 * with the dispenser ID prefix.
	 */
	private String getPrimaryID(String primaryID,long gdID,ScheduledProcessLogFile log) {
		String hlpStr = "\"\",";
		String gdStr="";
		if(gdID!=-1) gdStr=gdID+": ";
		try {
			if(primaryID==null) {
				hlpStr = "\"\",";
			} else if(primaryID.length()>15) {
				hlpStr = "\"" + primaryID.substring(0,15) + "\",";
				log.addMessageLinePlusNewLine("\t"+gdStr+res.getString("PrimaryID_BigStr1")+" "+primaryID+" "+res.getString("PrimaryID_BigStr2"));
			} else {
				hlpStr = "\"" + primaryID + "\",";
			}
		} catch(Exception e) {
			try {
				ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0,-1));
				log.addMessageLinePlusNewLine(gdStr+res.getString(" proxyPL_Message87")+" "+e.getMessage());
			} catch(ServerArchipelException f) {
				ExceptionHandlerServer.handleWithLogOnly(f,f.getMessage());
			}
		}
		return hlpStr;
	}

	private String getProductCode(String prodCode,long gdID,ScheduledProcessLogFile log) {
		String hlpStr = "\"\",";
		String gdStr="";
		if(gdID!=-1) gdStr=gdID+": ";
		try {
			if(prodCode != null && !prodCode.equals("")) {
				if(prodCode.length()>10) {
					hlpStr = "\"" + prodCode.substring(0,10) + "\",";
					log.addMessageLinePlusNewLine("\t"+gdStr+res.getString("ProductCode_BigStr1")+" "+prodCode+" "+res.getString("ProductCode_BigStr2"));
				} else {
					hlpStr = "\"" + prodCode + "\",";
				}
			} else {
				hlpStr = "\"\",";
			}
		} catch(Exception e) {
			try {
				ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0,-1));
				log.addMessageLinePlusNewLine(gdStr+res.getString(" proxyPL_Message87")+" "+e.getMessage());
			} catch(ServerArchipelException ex) {
			}
		}
		return hlpStr;
	}

	private String getWearerNumber(long wearerNr,long gdID,ScheduledProcessLogFile log) throws ServerArchipelException {
		String hlpStr = "\"\",";
		String gdStr="";
		if(gdID!=-1) gdStr=gdID+": ";
		try {
			// A long can have up to 19 digits plus a sign, so the 15-character cut really can
			// apply.
			String swearerNr = String.valueOf(wearerNr).trim();
			if(swearerNr.length()>15) {
				hlpStr = "\"" + swearerNr.substring(0, 15) + "\",";
				log.addMessageLinePlusNewLine("\t"+gdStr+res.getString("WearerNr_BigStr")+" "+swearerNr+" "+res.getString("ProductCode_BigStr2"));
			} else {
				hlpStr = "\"" + swearerNr + "\",";
			}
		} catch(Exception e) {
			try {
				ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0,-1));
				log.addMessageLinePlusNewLine(gdStr+res.getString(" proxyPL_Message87")+" "+e.getMessage());
			} catch(ServerArchipelException ex) {
			}
		}
		return hlpStr;
	}

	/**
	 * The customer employee number is used when it is set; otherwise the wearer number is used.
	 * With no wearer an empty field is returned and a warning is logged.
	 */
	private String getAdminNr(Wearer w,long gdID,ScheduledProcessLogFile log) throws ServerArchipelException {
		String hlpStr = "\"\",";
		String gdStr="";
		if(gdID!=-1) gdStr=gdID+": ";
		gdStr=gdStr+res.getString("msgWarning")+": ";
		try {
			if(w!=null) {
				if(w.getCustomerEmployeeNumber()==null||w.getCustomerEmployeeNumber().equals("")) {
					hlpStr = "\"" + w.getWearerNumber() + "\",";
				} else {
					hlpStr = "\"" + w.getCustomerEmployeeNumber() + "\",";					
				}
			} else {
				log.addMessageLinePlusNewLine("\t"+gdStr+res.getString("msgSPWearer")+" "+res.getString("msgNoAdminNr"));
			}
		} catch(Exception e) {
			try {
				ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0,-1));
				log.addMessageLinePlusNewLine(gdStr+res.getString(" proxyPL_Message87")+" "+e.getMessage());
			} catch(ServerArchipelException ex) {
			}
		}
		return hlpStr;
	}

	private String getCustNr(Customer cust,long gdID,ScheduledProcessLogFile log) throws ServerArchipelException {
		String hlpStr = "\"\",";
		String gdStr="";
		if(gdID!=-1) gdStr=gdID+": ";
		try {
			if(cust!=null) {
				String custNr = String.valueOf(cust.getNumber()).trim();
				hlpStr = "\"" + custNr + "\",";
			} else {
				hlpStr = "\"\",";
			}
		} catch(Exception e) {
			try {
				ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0,-1));
				log.addMessageLinePlusNewLine(gdStr+res.getString(" proxyPL_Message87")+" "+e.getMessage());
			} catch(ServerArchipelException ex) {
			}
		}
		return hlpStr;
	}

	/**
	 * The status is stored only when the dispenser code is all digits. Returns true only if the
	 * store succeeded; failures are written to log and not rethrown.
	 */
	private boolean addGDTrans(GDTransaction gdTrans, MyLogFile log, Status statusExported) throws ServerArchipelException {
		boolean statusUpd=false;
		try {
			if(ABSUtil.containsJustDigits(gdTrans.getGarmentDispenserCode())) {
				try {
					gdTrans.setStatus(statusExported);
					this.pdGDTransaction.store(gdTrans);
					statusUpd=true;
				} catch(Exception e) {
					log.write(res.getString("msgErrorChangingStatus")+" : "+gdTrans);
				}
			}
		} catch(Exception e) {
			try {
				ExceptionHandlerServer.handleWithLogOnly(e,res.getString(" proxyPL_Message87")+ABSUtil.getPrintStackTrace(0,-1));
				log.write(res.getString(" proxyPL_Message87")+" "+e.getMessage());
			} catch(IOException f) {
			}
		}
		return statusUpd;
	}

	/**
	 * Uses the transaction's own secondary ID first. The ragged-item lookup runs only when the
	 * unique-item lookup throws, not when it returns null. Lookup failures leave "" as the result.
	 */
	private String getSecondaryID(GDTransaction gdTrans) {
		String strID="";
		strID=gdTrans.getSecondaryID();
		if(strID==null||strID.equals("")) {
			UniqueItem ui=null;RaggedItem rag=null;
			if(gdTrans.getPrimaryID()!=null&&!gdTrans.getPrimaryID().equals("")) {
				try {
					ui=this.pdUniqueItem.getUniqueItemByIDCode(gdTrans.getBusinessUnit().getID(),gdTrans.getPrimaryID());
					if(ui!=null) {
						strID=ui.getSecondaryID();
					}
				} catch(Exception e) {
					try {
						rag=(RaggedItem)this.pdRaggedItem.getRaggedItem(gdTrans.getPrimaryID(),gdTrans.getBusinessUnit().getID());
						if(rag!=null&&strID.equals(""))
							strID=rag.getSecondaryID();
					} catch(Exception f) {
					}
				}
			}
		}
		return strID;
	}

	/**
	 * A null transaction is invalid. Types 20 to 23 need a non-empty secondary ID, and only when
	 * exportSecondary is set; all other types pass.
	 */
	private boolean isValidSecondaryID(boolean exportSecondary,GDTransaction gdTrans) {
		if(gdTrans==null)
			return false;
		// only transaction types 20 to 23 need a secondary ID
		if((gdTrans.getGdTransactionType() != 20&&
			gdTrans.getGdTransactionType() != 21&&
			gdTrans.getGdTransactionType() != 22 &&
			gdTrans.getGdTransactionType() != 23)) {
			return true;
		} else {
			if(!exportSecondary)
				return true;
		}
		String strID=getSecondaryID(gdTrans);
		if(strID==null||strID.equals(""))
			return false;
		return true;
	}

	/**
	 * Writes the G1 file before the G2 file; each uses its own count and customer list.
	 */
	private void exportInterfaceType(String pathFile, ScheduledProcessLogFile log) {
		this.exportInInterfaceTypeFile(this.nG1,"G1",this.exportCustG1,pathFile, log);
		this.exportInInterfaceTypeFile(this.nG2,"G2",this.exportCustG2,pathFile, log);
	}

	/**
	 * Merges the per-customer EXP2UNI.TXT files listed in arrayRecord into
	 * dirPath/intType/DOWNLOAD/EXP2UNI.TXT. arrayRecord must hold Long customer numbers; any other
	 * element type fails the unboxing cast. Write errors are logged here and never reach the
	 * caller.
	 */
	private void exportInInterfaceTypeFile(long nRecord, final String intType, final ArrayList arrayRecord, final String dirPath, ScheduledProcessLogFile log) {
		BufferedWriter f = null;
		String pathFile = dirPath + File.separatorChar + intType + File.separatorChar + "DOWNLOAD";

		File dir = new File(pathFile);

		try {
			boolean folderCreated = false;
			// mkdirs returning false when the folder is absent means it could not be created; the
			// IOException jumps to the outer handler, so no file is written.
			if(!dir.isDirectory()) {
				folderCreated = dir.mkdirs();
				if(!folderCreated) {
					throw new IOException("Failed to create file!");
				}
			}

			pathFile = dir.getPath();
			pathFile = pathFile + File.separatorChar + "EXP2UNI.TXT";

			Charset asciiCharset = getAsciiCharset();
			f = new BufferedWriter(new FileEncodingWriter(pathFile,asciiCharset));

			// Header line: "0", then the date as yyyyMMdd, then the time as HHmm, then the record
			// count, all quoted, e.g. "0","20240131","1405","3". The date and the time come from
			// two separate calls to Calendar.getInstance().
			f.write("\"0\",\"" + this.fmt.format(Calendar.getInstance().getTime()) + "\",");
			f.write("\"" + this.timeFormat.format(Calendar.getInstance().getTime()) + "\",\"" + nRecord + "\"");
			f.write("\r\n");

			// The header's fourth field is nRecord as given by the caller, not a count of copied
			// lines; when it is zero the customer files are never read, even if arrayRecord holds
			// entries.
			if(nRecord > 0) {
				BufferedReader input;
				for(Iterator itCust = arrayRecord.iterator();itCust.hasNext();) {
					long custNr = (Long)itCust.next();
					String pathCustFile = dirPath + File.separatorChar + String.valueOf(custNr) + File.separatorChar + "DOWNLOAD" + File.separatorChar + "EXP2UNI.TXT";

					input = null;
					try {
						FileInputStream fis = new FileInputStream(pathCustFile);
						input =  new BufferedReader(new InputStreamReader(fis,asciiCharset));
						String line = null;
						boolean firstLine = true;

						// copy the customer file without its header line
						while(( line = input.readLine())!=null){
							if(firstLine) {
								firstLine = false;
								continue;
							}
							f.write(line);
							f.write("\r\n");
						}
					} catch(FileNotFoundException ex){
						try {
							log.addMessageLinePlusNewLine(res.getString("msgErrorFileNotFound_") + " " + pathCustFile);
						} catch (ServerArchipelException e) {
							ExceptionHandlerServer.handleWithLogOnly(ex,ex.getMessage());
						}
					} catch(IOException ex){
						try {
							log.addMessageLinePlusNewLine(res.getString("msgErrorRead") + " " + pathCustFile);
						} catch (ServerArchipelException e) {
							ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
						}
					} finally {
						try {
							if (input != null) {
								//close "input" and its underlying stream
								input.close();
							}
						} catch (IOException ex) {
						}
					}
				}
			}
		} catch(IOException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,res.getString("msgErrorWrite"));
		} finally {
			try{
				if(f != null) {
					f.close();
				}
			} catch(IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex,res.getString("msgErrorWrite"));
			}
		}
	}
}
