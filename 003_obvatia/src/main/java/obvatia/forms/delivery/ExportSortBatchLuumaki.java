/*
 * Writes sort batches to comma-separated files, one file per batch, in a directory taken from a
 * system setting, and marks each written batch as exported on the server. The constructor reads
 * the export charset setting and prepares the timestamp format. doExport(ArrayList) loads each
 * batch by ID and passes it to the private doExport, which names and opens the file, lets
 * exportBatch write one line per content record built by getCSVSortBatchContents, and then renames
 * the file. getFlagCodeOrDesc and fmt clean each field so it carries no commas or surrounding
 * spaces.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.SortBatch;
import obvatia.bl.delivery.SortBatchContents;
import obvatia.bl.garment.Flag;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.HelperTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class ExportSortBatchLuumaki
	{
	/**
	 * Static, yet reassigned each time an instance is constructed.
	 */
	protected static ABSResourceBundle res;

	private static final String CRLF="\r\n";
	private static final String CR="\r";
	private static final String LF="\n";
	private static final String SPACE=" ";
	private static final String SEMICOLON=";";
	private static final String COMMA=",";

	private static final String EXPORT_FOLDER="SORTBATCHEXPORTDIR";

	private SimpleDateFormat sdfLogAndExportFile;
	private Charset asciiCharset;
	private String charsetName="";
	private boolean debug = false;


	public ExportSortBatchLuumaki() throws ServerArchipelException
		{
		res = ABSResourceBundle.getBundle("ExportSortBatchLuumaki_Res");
		int chset=0;
		try
			{
			// If this setting cannot be read, the error is only logged and chset falls back to 0.
			// ABSUtil then maps that number to a charset name.
			chset= ProxyAppServer.getInstance().getIntegerSettingValue("EXPORTCHARSET");
			} catch (Exception ex)
			{
			ExceptionHandler.handleWithLogOnly(ex,res.getString("msgErrSystemSetting")+" "+ "EXPORTCHARSET");
			chset = 0;
			}
		charsetName= ABSUtil.getCharsetForSystemSetting(chset);
		asciiCharset= Charset.forName(charsetName);
		// The pattern gives date and time joined by an underscore, which becomes part of each
		// export file name.
		sdfLogAndExportFile =  new SimpleDateFormat ("yyyyMMdd'_'HHmmss");
		}

	/**
	 * batches holds Long IDs of sort batches, and a null or empty list returns at once. A setting
	 * error or a blank directory shows a dialog and returns before any batch is loaded.
	 */
	public void doExport(ArrayList batches)  throws ServerArchipelException
			{
			if ((batches==null)||(batches.size()==0))
					return;
			try
				{
				// Ask export directory from system settings
				String dirPath = "";
				try
					{
					dirPath = (String)ProxyAppServer.getInstance().getSettingValueNoMsg(EXPORT_FOLDER);
					}
				catch(Exception ex)
					{
					ExceptionHandler.handleWithDialog(ex,res.getString("msgErrSystemSetting") + " " + EXPORT_FOLDER);
					dirPath = null;
					return;
					}

				if (dirPath == null || dirPath.trim().equals(""))
					{
					Exception ex = new Exception (res.getString("msgExpDir") + " " + EXPORT_FOLDER + " " + res.getString("msgNoDirectory"));
					ExceptionHandler.handleWithDialog(ex,res.getString("msgExpDir") + " " + EXPORT_FOLDER + " " + res.getString("msgNoDirectory"));
					return;
					}

				HelperTools.makeFolder(dirPath);

				SortBatch sb = null;
				long id = -1;


					Iterator it = batches.iterator();
					while (it.hasNext())
						{
						// Each entry must be a Long, and the batch is loaded from the server
						// before it is written.
						id= (Long)it.next();
						sb = (SortBatch) ProxyAppServer.getInstance().getDeliveryMgr()
													.genericLoad(id, SortBatch.class);
						try
							{
							doExport(dirPath,sb);

							// Export time and status 2 are saved only after the file has been
							// written and renamed. An IOException skips this update for that batch
							// and the loop goes on, but any other exception ends the whole loop
							// through the outer catch.
							sb.setExportTime(new Timestamp(System.currentTimeMillis()));
							sb.setStatus(2);
							ProxyAppServer.getInstance().getDeliveryMgr()
													.genericUpdate(sb);
							} catch(IOException e)
							{
							ExceptionHandler.handleWithDialog(e, e.getMessage() + " " + dirPath);
							}
						}
	
				}
			catch(Exception ex)
				{
				ExceptionHandler.handleWithDialog (ex, "");
				return;
				}
			}

		/**
		 * Throws IOException when the file cannot be created or renamed, and the caller relies on
		 * this to leave the batch unmarked.
		 */
		private void doExport(String dirPath, SortBatch batch)
						throws Exception
			{

			FileOutputStream fos =null;
			OutputStreamWriter osw = null;
			File directory=null;
			String printFileName = "";
			File file = null;

			 try
			  {
			  //Format current time. It will be used in the file name
			  String timeMask= sdfLogAndExportFile.format(Calendar.getInstance().getTime());
			  // The name is plant code, batch number and timestamp with a .ABS extension; for
			  // example, plant P1 and batch 57 give P1_57_<timestamp>.ABS.
			  printFileName = ABSSettings.getCurrentBusinessUnit().getPlant().getCode()+"_" +
			  									batch.getBatchNumber()+"_"+timeMask+".ABS";

			  //open output stream target file
			  directory = new File(dirPath);
			  file = new File(directory,printFileName);
              try
                  {file.createNewFile();}
              catch (IOException ioe)
                    {ExceptionHandler.handleWithDialog(ioe, ioe.getMessage() + " " + dirPath);throw ioe;}
			  // The second argument selects append mode. createNewFile has just run, so the file
			  // exists and any content already in it is kept.
			  fos = new FileOutputStream(file.getAbsolutePath(),file.exists());
			  osw = new OutputStreamWriter(fos, asciiCharset);

			  if (debug)System.out.println("printFileName=" + printFileName);

			  //Do export
			  exportBatch(osw, batch);
			  // Only the extension .ABS at the end of the name is replaced.
			  printFileName = printFileName.replaceAll("\\.ABS$",".CSV");
			  if (debug)System.out.println("rename to "+printFileName);
			  File fdest = new File (directory,printFileName);
			  // Closed before the rename so that all data is flushed. The finally block closes
			  // them again on every path, including failures before this point.
			  if (osw!=null) osw.close();
			  if (fos!=null) fos.close();
			  // A failed rename raises an IOException, so the batch is not marked as exported.
			  if (!file.renameTo(fdest))
			  	throw new IOException("Cannot rename " + file.getAbsolutePath() + " to " + fdest.getAbsolutePath());
			  } finally
			  {
			   try
			  	{
			  	if (osw!=null) osw.close();
			  	if (fos!=null) fos.close();
			  	} catch (Exception ex)
			  	{
			  	ExceptionHandler.handleWithLogOnly (ex,"");
			  	}
			  }

			}


	private void exportBatch(OutputStreamWriter osw, SortBatch batch)
					throws Exception
		{
		// Contents come from a server query for this batch. Each record is written as one
		// CRLF-terminated line and flushed, and a null or empty result leaves the file empty.
		if (debug) System.out.println("batch.getID()="+batch.getID());
		//Load contents
			ArrayList data = ProxyAppServer.getInstance().
													getDeliveryMgr().
														getSortBatchContentsForLuumakiExport(batch.getID());

			if (data!=null&&data.size()>0)
				{
				String line="";
				SortBatchContents sbc = null;
				Iterator itl = data.iterator();
				while (itl.hasNext())
					{
					sbc = (SortBatchContents)itl.next();
					if(debug)System.out.println(" sbc = " +sbc.getID());
					line = getCSVSortBatchContents(sbc);
					if(debug)System.out.println(" line = " +line);
					osw.write(line);
					osw.flush();
					}
				}
			else if (debug)System.out.println(" no contents found");
		}



	/**
	 * Sort batch contents are in form:
    * <pre>
    * SortBatchContent  1 --- 1 UniqueItem
    * </pre>
	 * @param sbc SortBatchContents
	 * @return String comma delimited line
	 */
	private String getCSVSortBatchContents(SortBatchContents sbc)
		{
		// Builds 15 fields with 14 commas between them: id code, sort string, sequence, customer
		// number, wearer number, product, size, three flag code/description pairs, finishing
		// method and card number. Optional values that are missing are written as empty fields, so
		// the column count stays fixed.
		String sbuff = "";

		//UniqueItem.getIdCode
		sbuff+=sbc.getIdCode().trim()+COMMA;

		//Sorting Code
		if (sbc.getSortString()!=null)
			sbuff+= fmt(sbc.getSortString())+COMMA;
		else
			sbuff+=COMMA;

		//item position in the batch
		sbuff+=sbc.getSequenceNumber()+COMMA;

		//Customer code/number
		sbuff+=sbc.getCustomer().getNumber()+COMMA;

		//Wearer number
		if (sbc.getUniqueItemNonPool().getWearerEmployment()!=null)
			sbuff+=sbc.getUniqueItemNonPool().getWearerEmployment().getWearer().getWearerNumber()+COMMA;
		else
			sbuff+=COMMA;

		//UniqueItem->Product Code
		sbuff+=fmt(sbc.getUniqueItemNonPool().getProduct().getCode())+COMMA;

		//UniqueItem->SizeDefinition Code
		sbuff+=fmt(sbc.getUniqueItemNonPool().getSizeDefinition().getCode())+COMMA;

		//Flag 1 code
		sbuff+=getFlagCodeOrDesc(sbc.getUniqueItemNonPool().getAllUniqueItemFlags(),false,0)+COMMA;
		//Flag 1 description
		sbuff+=getFlagCodeOrDesc(sbc.getUniqueItemNonPool().getAllUniqueItemFlags(),true,0)+COMMA;

		//Flag 2 code
		sbuff+=getFlagCodeOrDesc(sbc.getUniqueItemNonPool().getAllUniqueItemFlags(),false,1)+COMMA;
		//Flag 2 description
		sbuff+=getFlagCodeOrDesc(sbc.getUniqueItemNonPool().getAllUniqueItemFlags(),true,1)+COMMA;

		//Flag 3 code
		sbuff+=getFlagCodeOrDesc(sbc.getUniqueItemNonPool().getAllUniqueItemFlags(),false,2)+COMMA;
		//Flag 3 description
		sbuff+=getFlagCodeOrDesc(sbc.getUniqueItemNonPool().getAllUniqueItemFlags(),true,2)+COMMA;


		//UniqueItem->FinishingMethod Code
		if (sbc.getUniqueItemNonPool().getFinishingMethod()!=null)
			sbuff+=fmt(sbc.getUniqueItemNonPool().getFinishingMethod().getCode())+COMMA;
		else
			sbuff+=COMMA;

		//Wearer card number
		if (sbc.getUniqueItemNonPool().getWearerEmployment() != null && sbc.getUniqueItemNonPool().getWearerEmployment().getCardNumber() != null)
		{
		// Card number is the last field, so no comma follows it; the line ends with CRLF below.
		sbuff+=fmt(sbc.getUniqueItemNonPool().getWearerEmployment().getCardNumber());
		}
		else
		sbuff+="";

		
		sbuff+=CRLF;
		return sbuff;
		}

	/**
	 *
	 * @param flags list of flags
	 * @param returnDescription if true return flag's description
	 * @param position index of the flag in the list
	 * @return String  with the flag code/description at position
	 */
	private String getFlagCodeOrDesc(ArrayList flags, boolean returnDescription, int position)
		{
		// Returns empty when the list is null or has no entry at position. For example, with two
		// flags and position 2, size-1 is 1, which is less than 2, so the result is empty. The
		// description uses the current language and is empty when none exists for it.
		String ret = "";
		if (flags == null || flags.size()==0 || (flags.size()-1<position) )
			return ret;
		else
			{
			Flag f = (Flag)flags.get(position);
			if (returnDescription)
				ret = (f.getDescription(ABSSettings.getCurrentLanguage())!=null)
								?f.getDescription(ABSSettings.getCurrentLanguage()).getDescription():"";
			else
				ret= f.getCode();
			if (ret == null) ret ="";
			return fmt(ret);
			}
		}

	private String fmt(String in)
		{
		// Null or blank gives an empty string; otherwise the value is trimmed and every comma is
		// removed, so " A,B " becomes "AB" and cannot split a column.
		if (in == null || in.trim().equalsIgnoreCase(""))
			return "";
		else
			return in.trim().replaceAll(COMMA, "");
		}

	}
