package obvatia.bl.garment;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDGDTransaction;
import obvatia.dal.garment.IPDGarmentDispenser;
import obvatia.dal.garment.IPDStandardInventory;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.product.IPDProductSize;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class GarmentDispenserInterface implements MethodObject
{

	private Session session = AppServer.getCurrentSession();
	private IPDCustomer pdCustomer;
	private IPDGarmentDispenser pdGarmentDispenser;
	private IPDGDTransaction pdGDTransaction;
	private IPDWearer pdWearer;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDProductSize pdProductSize;
	private IPDWearerFunction pdWearerFunction;
	private IPDStandardInventory pdStandardInventory;
	ABSResourceBundle res;
	private int interfaceType;
	private ArrayList recordsUnimat = null; //Unimat uses format of: "A",900000143,"","2","","Functionomschrijving","","CUST","" instead of fixed position text

	public void exportFlagAsSend(ProxyCallbackProgressListener proxyPL, long customerID, String minGDCode, String maxGDCode)
			throws ServerArchipelException
	{
		try
		{
			SelectionCriteria sc = null;
			sc = new SelectionCriteria();
			// Selects the customer's transactions with dispenser codes in the inclusive range
			// minGDCode to maxGDCode, created up to now.
			sc.addCondition("customer", 1, customerID, 9);
			sc.addCondition("garmentDispenserCode", 4, minGDCode, 9);
			sc.addCondition("garmentDispenserCode", 5, maxGDCode, 9);
			// only records created up to today
			java.util.Date today = new java.sql.Date(System.currentTimeMillis());
			sc.addCondition("creationDate", 5, today, 9);

			// Only transactions in statuses 10, 11 or 20 are marked; status 30 is used as the
			// exported status below.
			java.util.ArrayList possibleStatuses = new java.util.ArrayList();
			possibleStatuses.add("10");
			possibleStatuses.add("11");
			possibleStatuses.add("20");
			sc.addCondition("possibleStatuses", 1, possibleStatuses, 9);
			ArrayList gdTransaction = pdGDTransaction.getCollection(sc);

			Iterator it = gdTransaction.iterator();
			Status statusExported = new Status(AppServer.getInstance().getStatusID("GD", "30", session.getLocale()));

			while (it.hasNext())
			{
				GDTransaction gdtransaction = (GDTransaction) it.next();
				gdtransaction.setStatus(statusExported);

				// A failed store is handled per transaction so the remaining ones are still
				// marked.
				try
				{
					pdGDTransaction.store(gdtransaction);
				}
				catch (Exception e)
				{
					ExceptionHandlerServer.handle(e);
				}

			}
			proxyPL.setMessage(res.getString("msgUpdateAsSent"));
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			proxyPL.setMessage(res.getString("proxyPL_Message87") + " " + e.getMessage());
			proxyPL.endProcess(session);
		}
	}

	/**
	 * Reads settings - what garmentdispensers, customers, products, etc to be included in exports, and exports data accordingly.
	 */
	public void exportFixedInfo(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log, BufferedWriter file, long customerID, String minGDCode,
			String maxGDCode, Date fromIssueDate, Date toIssueDate, boolean exportGarments, CustomerGarmentDispenser cgd) throws IOException, ServerArchipelException
	{
		// Obtain customer object. This object is used several time since it
		// contains properties required for export, e.g. customer number.
		Customer customer = pdCustomer.getCustomerMinimalInfo(customerID);
		proxyPL.setMessage(res.getString("proxyPL_Message700"));
		log.addMessageLinePlusNewLine(res.getString("proxyPL_Message700"));
		long plantLanguageID = session.getCurrentBusinessUnit().getPlant().getLanguage().getID();

		// garment dispensers are not exported for interface types 3 and 4
		if (interfaceType != 3 && interfaceType != 4)
		{
			proxyPL.setMessage("\t" + res.getString("proxyPL_Message703"));
			ArrayList garmentDispensers = pdGarmentDispenser.getGarmentDispensersForInitialUpload(customerID, minGDCode, maxGDCode);

			if (garmentDispensers == null || garmentDispensers.size() == 0)
			{
				proxyPL.setMessage(("\t" + res.getString("proxyPL_Message701")));
				log.addMessageLinePlusNewLine("\t" + res.getString("proxyPL_Message701"));
			}

			// If the lookup returned null, this line throws even though the empty case was logged
			// just above; an empty list only writes no records.
			proxyPL.setNoOfUnitsBar(garmentDispensers.size());
			Iterator it = garmentDispensers.iterator();

			while (it.hasNext())
			{
				GarmentDispenser gd = (GarmentDispenser) it.next();
				proxyPL.setMessage("\t\t" + res.getString("proxyPL_Message702") + " " + gd.getDispenserNumber());
				log.addMessageLinePlusNewLine("\t\t" + res.getString("proxyPL_Message702") + " " + gd.getDispenserNumber());
				//All fields in this section must be in fixed size
				//Prefillled with required attribute
				//700
				file.write("700");
				String hlpStr = String.valueOf(gd.getDispenserNumber());
				// Pads to at least 2 characters. The record layout is fixed-width, so a longer
				// dispenser number would shift every following field.
				file.write(ABSUtil.rightPad(hlpStr, 2, ' '));

				hlpStr = String.valueOf(customer.getNumber());
				// Customer numbers longer than the 12-character field are truncated after a
				// warning, e.g. a 14-digit number keeps its first 12 digits.
				if (hlpStr.length() > 12)
				{
					proxyPL.setMessage("\t\t" + res.getString(" proxyPL_Message120") + " " + res.getString("proxyPL_Message712"));
					log.addMessageLinePlusNewLine("\t\t" + res.getString(" proxyPL_Message120") + " " + res.getString("proxyPL_Message712"));
					hlpStr = hlpStr.substring(0, 12);
				}

				file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
				file.write("\r\n");
				proxyPL.incrementBar();
			}// while customerGarment Dispensers data
		}

		if (interfaceType != 3 && interfaceType != 4)
		{
			proxyPL.setMessage("\t" + res.getString("proxyPL_Message704"));
			ArrayList products = pdProductListPerCustomer.getPLPCForInitialUpload(customerID, plantLanguageID);
			if (products == null || products.size() == 0)
			{
				proxyPL.setMessage("\t\t" + res.getString("proxyPL_Message705"));
				log.addMessageLinePlusNewLine("\t\t" + res.getString("proxyPL_Message705"));
			}

			// Same as for dispensers: a null product list logs a message and then fails here.
			proxyPL.setNoOfUnitsBar(products.size());
			Iterator it = products.iterator();

			while (it.hasNext())
			{
				Product p = (Product) it.next();

				// The long description in the session language is preferred when present and
				// non-empty; otherwise the short description is used.
				String prodDesc = (p.getLongDescription(session.getCurrentLanguage()) != null && p.getLongDescription(session.getCurrentLanguage()).getDescription() != null
						&& !p.getLongDescription(session.getCurrentLanguage()).getDescription().equals("") ? p.getLongDescription(session.getCurrentLanguage()).getDescription() : p
						.getDescription(session.getCurrentLanguage()).getDescription());

				if (prodDesc == null)
					prodDesc = "";
				// Truncated to the 30-character description field of the "100" record.
				if (prodDesc.length() > 30)
					prodDesc = prodDesc.substring(0, 30);

				proxyPL.setMessage("\t\t" + res.getString("Product") + " " + p.getCode() + " " + prodDesc);
				log.addMessageLinePlusNewLine("\t\t" + res.getString("Product") + " " + p.getCode() + " " + prodDesc);
				//All fields in this section must be in fixed size
				//Prefillled with required attribute
				//100
				file.write("100");
				String hlpStr = p.getCode();
				file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
				file.write(ABSUtil.rightPad(prodDesc, 30, ' '));
				file.write("\r\n");

				proxyPL.incrementBar();
			}
			////////////////////////////////////////////
			if (products != null && products.size() != 0)
			{
				proxyPL.setMessage("\t" + res.getString("proxyPL_Message706"));
				proxyPL.setNoOfUnitsBar(products.size());
				it = products.iterator();
				while (it.hasNext())
				{
					Product p = (Product) it.next();
					proxyPL.setMessage("\t\t" + res.getString("Product") + " " + p.getCode());
					log.addMessageLinePlusNewLine("\t\t" + res.getString("Product") + " " + p.getCode());

					long productID = p.getID();
					//select list of sizes for certain product
					ArrayList sizes = null;
					// Special-size products export every size defined for the product; others only
					// the sizes in the customer's product list.
					if (p.isSpecialSize())
						sizes = pdProductSize.loadAll(productID);
					else
						sizes = pdProductListPerCustomer.getPLPCSizesForInitialUpload(customerID, productID);

					//Select the sizes
					if (sizes != null && sizes.size() != 0)
					{
						Iterator iSize = sizes.iterator();
						int sizeExported = 0;
						while (iSize.hasNext())
						{
							SizeDefinition s = (SizeDefinition) iSize.next();
							// The "*" size is never exported as a "300" record.
							if (!(s.getCode().equals("*")))
							{
								proxyPL.setMessage("\t\t\t" + res.getString("proxyPL_Message722") + " " + s.getCode());//Size
								log.addMessageLinePlusNewLine("\t\t\t" + res.getString("proxyPL_Message722") + " " + s.getCode());
								//All fields in this section must be in fixed size
								//Prefillled with required attribute
								//300
								file.write("300");
								String hlpStr = p.getCode();
								file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
								hlpStr = s.getCode();
								file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
								file.write("\r\n");
								sizeExported++;
							}
						}//while size
						// The bar advances only for products that produced at least one size
						// record; products with none are logged instead, so the bar may not reach
						// its total.
						if (sizeExported != 0)
							proxyPL.incrementBar();
						else
						{
							proxyPL.setMessage("\t\t\t" + res.getString("proxyPL_Message707"));
							log.addMessageLinePlusNewLine("\t\t\t" + res.getString("proxyPL_Message707"));
						}
					}//if size
					else
					{
						proxyPL.setMessage("\t\t\t" + res.getString("proxyPL_Message707"));
						log.addMessageLinePlusNewLine("\t\t\t" + res.getString("proxyPL_Message707"));
					}
				}//while product
			}//if products
		}

		/*
		 * WearerFunction and ProductPerWearerFunction are exported separately for interface types 3 and 4, so these records are
		 * not exported here for them.
		 */

		if (interfaceType != 3 && interfaceType != 4)
		{
			proxyPL.setMessage("\t" + res.getString("proxyPL_Message708"));
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer_id", 1, customerID, 9);
			ArrayList wearerFunctions = pdWearerFunction.getCollection(sc);

			if (wearerFunctions != null && wearerFunctions.size() != 0)
			{
				proxyPL.setNoOfUnitsBar(wearerFunctions.size());
				Iterator it3 = wearerFunctions.iterator();
				while (it3.hasNext())
				{
					WearerFunction wf = (WearerFunction) it3.next();
					proxyPL.setMessage("\t\t" + res.getString("proxyPL_Message710") + " " + wf.getCode() + " " + wf.getDescription());
					log.addMessageLinePlusNewLine("\t\t" + res.getString("proxyPL_Message710") + " " + wf.getCode() + " " + wf.getDescription());

					ArrayList stdInv = pdStandardInventory.getStdInventoriesForInitialUpload(wf.getID());
					if (stdInv != null && stdInv.size() != 0)
					{
						Iterator it4 = stdInv.iterator();
						while (it4.hasNext())
						{
							StandardInventory sy = (StandardInventory) it4.next();
							//All fields in this section must be in fixed size
							//Prefillled with required attribute
							//200
							file.write("200");
							//Product Inventory Standard
							String hlpStr = "";
							// Uses the export garment dispenser code when set, otherwise the
							// function code, padded to the 6-character field.
							if ((wf.getExportGDCode() != null) && (!wf.getExportGDCode().equals("")))
							{
								hlpStr = wf.getExportGDCode();
							}
							else
								hlpStr = wf.getCode();
							file.write(ABSUtil.rightPad(hlpStr, 6, ' '));
							hlpStr = wf.getDescription();
							file.write(ABSUtil.rightPad(hlpStr, 30, ' '));
							hlpStr = "0";
							file.write(hlpStr);
							// Only a null legacy code falls back to the product code; an empty
							// legacy code is written as blanks.
							hlpStr = (sy.getProduct().getLegacyProductCode() == null ? sy.getProduct().getCode() : sy.getProduct().getLegacyProductCode());
							file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
							hlpStr = String.valueOf(sy.getDispenseCredit());
							// Dispense credit is left-padded with zeros to 2 digits, e.g. 5
							// becomes "05".
							file.write(ABSUtil.LeftPad(hlpStr, 2, '0'));
							file.write("\r\n");
						}
					}
					else
					{
						//All fields in this section must be in fixed size
						//Prefillled with required attribute
						//200
						file.write("200");
						//Product Inventory Standard
						String hlpStr = "";
						if ((wf.getExportGDCode() != null) && (!wf.getExportGDCode().equals("")))
						{
							hlpStr = wf.getExportGDCode();
						}
						else
							hlpStr = wf.getCode();
						file.write(ABSUtil.rightPad(hlpStr, 6, ' '));
						hlpStr = wf.getDescription();
						file.write(ABSUtil.rightPad(hlpStr, 30, ' '));
						hlpStr = "0";
						file.write(hlpStr);
						hlpStr = "";//since there is no information about products
						file.write(ABSUtil.rightPad(hlpStr, 12, ' '));
						hlpStr = "0";
						file.write(ABSUtil.LeftPad(hlpStr, 2, '0'));
						file.write("\r\n");
					}
					proxyPL.incrementBar();
				}//while it3
			}// if function
			else
			{
				proxyPL.setMessage("\t\t" + res.getString("proxyPL_Message709"));
				log.addMessageLinePlusNewLine("\t\t" + res.getString("proxyPL_Message709"));
			}
		}

		// Department and distribution point records are only added for interface type 2 with an
		// enhanced customer dispenser.
		if (interfaceType == 2 && cgd != null && cgd.isEnhanced())
		{
			exportDepartmentData(log, customer, file);
			exportDistributionPointData(log, customer, file);
		}
	}

	private void exportProductPerWearerFunctionUnimat(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log, BufferedWriter file, long customerID)
			throws IOException, ServerArchipelException
	{
		// Records accumulate across calls in this instance field and are never cleared here; the
		// prototype scope gives each use its own instance.
		if (recordsUnimat == null)
			recordsUnimat = new ArrayList();

		proxyPL.setMessage("\t" + res.getString("proxyPL_Message708"));
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer_id", 1, customerID, 9);
		Customer cust = null;
		try
		{
			// A failure here leaves cust null, which getAddWearerFunction then dereferences inside
			// its own try block, so the "A" record is cut short rather than the export aborting.
			cust = pdCustomer.getCustomerMinimalInfo(customerID);
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		ArrayList wearerFunctions = pdWearerFunction.getCollection(sc);
		if (wearerFunctions != null && wearerFunctions.size() != 0)
		{
			proxyPL.setNoOfUnitsBar(wearerFunctions.size());

			Iterator it3 = wearerFunctions.iterator();

			while (it3.hasNext())
			{
				Wearer wearer;
				WearerFunction wf = (WearerFunction) it3.next();
				proxyPL.setMessage("\t\t" + res.getString("proxyPL_Message710") + " " + wf.getCode() + " " + wf.getDescription());
				log.addMessageLinePlusNewLine("\t\t" + res.getString("proxyPL_Message710") + " " + wf.getCode() + " " + wf.getDescription());

				long wearerNr = 0l;
				long wearerID = -1;

				// A function without a dummy pool wearer cannot be exported; it is logged and
				// skipped, and the bar still advances.
				if (wf.getDummyForPoolWearer() != null)
				{
					wearerNr = wf.getDummyForPoolWearer().getWearerNumber();
					wearerID = wf.getDummyForPoolWearer().getID();
				}
				else
				{
					log.addMessageLinePlusNewLine("\t" + res.getString("WearerFunctionCode") + " " + wf.getCode() + " " + res.getString("msgErrorDummyWearer"));
					proxyPL.incrementBar();
					continue;
				}
				// Prefer the first dispenser linked to the pool wearer, falling back to the
				// customer's first dispenser when the wearer has none.
				String garmCode = pdGarmentDispenser.getFirstGarmentDispenserCodeFromWearer(wearerID);

				if (garmCode == null || garmCode.equals(""))
				{
					garmCode = pdGarmentDispenser.getFirstGarmentDispenserCode(customerID, false);
				}

				// Functions whose dispenser code is not all digits are skipped after logging. The
				// bar is still incremented so progress stays in step with the number of functions.
				if (!ABSUtil.containsJustDigits(garmCode))
				{
					log.addMessageLinePlusNewLine("\t" + res.getString("GarmentDisp_NotNumeric1") + " " + garmCode + " " + res.getString("GarmentDisp_NotNumeric2"));
					proxyPL.incrementBar();
					continue;
				}

				wearer = new Wearer();

				// Always true at this point, because functions without a dummy wearer were skipped
				// above. A failed loadInfo is only logged, and the wearer is still used with
				// whatever data it holds.
				if (wf.getDummyForPoolWearer() != null)
				{
					wearer = wf.getDummyForPoolWearer();
					try
					{
						pdWearer.loadInfo(wearer);
					}
					catch (Exception ex)
					{
						log.addMessageLinePlusNewLine("\t" + res.getString("msgErrorWhenLoadWearerInfo") + " " + wf.getDummyForPoolWearer().getWearerNumber());
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
					}
				}

				// The function code used is the export garment dispenser code when it is set and
				// non-empty, otherwise the function's own code, otherwise "". The same choice is
				// repeated for each "C" record so "A" and "C" lines of one function carry the same
				// key.
				String hlpStr = getAddWearerFunction(wearerNr, wearer, garmCode, wf.getExportGDCode() != null && !wf.getExportGDCode().isEmpty() ? wf.getExportGDCode() : (wf
						.getCode() != null && !wf.getCode().isEmpty() ? wf.getCode() : ""), cust, -1l, log);
				recordsUnimat.add(hlpStr);

				// upload products of every function
				ArrayList stdInv = pdStandardInventory.getStdInventoriesForInitialUpload(wf.getID());
				if (stdInv != null && stdInv.size() > 0)
				{
					Iterator it4 = stdInv.iterator();
					while (it4.hasNext())
					{
						StandardInventory sy = (StandardInventory) it4.next();
						String prodcode = (sy.getProduct().getLegacyProductCode() == null ? sy.getProduct().getCode() : sy.getProduct().getLegacyProductCode());
						// This overrides the value from the line above: an empty legacy code also
						// falls back to the product code, whereas the ternary above only falls
						// back on null.
						if (sy.getProduct().getLegacyProductCode() != null && !sy.getProduct().getLegacyProductCode().equals(""))
							prodcode = sy.getProduct().getLegacyProductCode();
						else
							prodcode = sy.getProduct().getCode();

						// "C" record: product code, garment dispenser code and function code
						hlpStr = getAddProductWearerFunction(wf.getExportGDCode() != null && !wf.getExportGDCode().isEmpty() ? wf.getExportGDCode() : (wf.getCode() != null
								&& !wf.getCode().isEmpty() ? wf.getCode() : ""), prodcode, garmCode, -1l, log);
						recordsUnimat.add(hlpStr);
					}
				}
				proxyPL.incrementBar();
			}// while it3
		}// if function
		else
		{
			proxyPL.setMessage("\t\t" + res.getString("proxyPL_Message709"));
			log.addMessageLinePlusNewLine("\t\t" + res.getString("proxyPL_Message709"));
		}

	}

	/**
	 * Builds an "A" record (wearer function) for the Unimat export.
	 */
	private String getAddWearerFunction(long wearerNumber, Wearer wer, String garmDispCode, String funcCode, Customer customer, long gdID,
			ScheduledProcessLogFile log) throws ServerArchipelException
	{
		// Unlike the "C" builder, no trailing separator is dropped here because the record always
		// ends with the empty quoted field "\"\"". If a field helper throws, the record built so
		// far is still returned, so a partial line can reach recordsUnimat.
		String hlpStr = "\"A\",";
		try
		{
			hlpStr = hlpStr + getWearerNumber(wearerNumber, gdID, log);
			hlpStr = hlpStr + getAdminNr(wer, gdID, log);
			hlpStr = hlpStr + getGarmDispenser(garmDispCode, gdID, log);
			hlpStr = hlpStr + getFunctionCode(funcCode, gdID, log);
			String desc = "";
			if (funcCode != null && !funcCode.equals(""))
			{
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("code", 1, funcCode, 9);
				sc.addCondition("customer", 1, customer.getID(), 9);
				ArrayList wf = pdWearerFunction.getShortCollection(sc);
				if (wf != null)
				{
					Iterator itwf = wf.iterator();
					if (itwf.hasNext())
					{
						WearerFunction wearerfunction = (WearerFunction) itwf.next();
						if (wearerfunction.getDescription() != null)
							desc = wearerfunction.getDescription();
					}
				}
			}
			hlpStr = hlpStr + "\"" + desc + "\",";
			hlpStr = hlpStr + getCustNr(customer, gdID, log);
			hlpStr = hlpStr + "\"\"";
		}
		catch (Exception e)
		{
			try
			{
				ExceptionHandlerServer.handleWithLogOnly(e, res.getString(" proxyPL_Message87") + ABSUtil.getPrintStackTrace(0, -1));
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + " " + e.getMessage());
			}
			catch (ServerArchipelException e1)
			{
			}
		}
		return hlpStr;
	}

	/**
	 * Builds a "C" record (product per wearer function) for the Unimat export.
	 */
	private String getAddProductWearerFunction(String funcCode, String prodCode, String garmDispCode, long gdID, ScheduledProcessLogFile log)
			throws ServerArchipelException
	{
		String hlpStr = "";
		try
		{
			hlpStr = "\"C\",";
			hlpStr = hlpStr + getProductCode(prodCode, gdID, log);
			hlpStr = hlpStr + getGarmDispenser(garmDispCode, gdID, log);
			hlpStr = hlpStr + getFunctionCode(funcCode, gdID, log);
			// drop the trailing separator
			hlpStr = hlpStr.substring(0, hlpStr.length() - 1);
		}
		catch (Exception e)
		{
			try
			{
				ExceptionHandlerServer.handleWithLogOnly(e, res.getString(" proxyPL_Message87") + ABSUtil.getPrintStackTrace(0, -1));
				log.addMessageLinePlusNewLine(res.getString(" proxyPL_Message87") + " " + e.getMessage());
			}
			catch (ServerArchipelException e1)
			{
			}
		}
		return hlpStr;
	}

}
