package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Language;
import obvatia.bl.product.PackContents;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service()
@Scope("prototype")
public class PrintDeliveryNoteLavantex implements MethodObject
{
	public static final String EMPTY        = "";
	public static final String CRLF         = "\r\n";
	public static final String CR           = "\r";
	public static final String LF           = "\n";

	private static final String TAB         = "\t";
	private static final String BLANK       = " ";

	private static final char DEVCNTRL_DC2  = '\u0012';
	private static final char DEVCNTRL_ESC  = '\u001B';
	private static final char DEVCNTRL_M    = 'M';
	private static final char DEVCNTRL_W    = 'W';
	private static final char DEVCNTRL_SOH  = '\u0001';
	private static final char DEVCNTRL_C    = 'C';
	private static final char DEVCNTRL_F    = 'F';
	private static final char DEVCNTRL_NULL = '\u0000';

	private static final int PN_LINES_PER_PAGE = 28;

	private String printFileName;

	private File directory                         = null;
	private Charset asciiCharset;
	protected String charsetName                   = "";

	private FileOutputStream fos;
	private OutputStreamWriter osw;

	private Session session                        = AppServer.getCurrentSession();

	private SimpleDateFormat df;
	private NumberFormat nf0;

	private IPDPackingNote          pdPackingNote;
	private IPDPackingNoteLine      pdPackingNoteLine;
	private IPDPackingNoteContainer pdPackingNoteContainer;

	private boolean containerRecordingActive       = false;
	private String weighingUnit                    = "";
	ABSResourceBundle res                    ;

	private String printBatchPath = null;

	private boolean firstTime = true;

	public PrintDeliveryNoteLavantex()
	{
		printFileName = "DeliveryNote";
		printFileName = ABSUtil.getReportFileNameTemp("DeliveryNote", session.getWorkstation().getCode());
		df            = new SimpleDateFormat("dd/MM/yyyy");
		nf0           = NumberFormat.getInstance();
		nf0.setMinimumFractionDigits(0);
		nf0.setMaximumFractionDigits(0);
		nf0.setParseIntegerOnly(true);
		nf0.setGroupingUsed(false);

		res = ABSResourceBundle.getBundle("PrintDeliveryNote_Res");

		int chset = 0;
		try
		{
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
		}
		catch(Exception ex)
		{
			// message to logger only, not to screen
			ExceptionHandlerServer.handleWithLogOnly(ex,(res.getString("msgErrSysSetting") + " " + "EXPORTCHARSET"));
			chset = 0;
		}

		charsetName = ABSUtil.getCharsetForSystemSetting(chset);
		asciiCharset = Charset.forName(charsetName);

		containerRecordingActive = false;
		try
		{
			containerRecordingActive = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "CONTAINERRECORDINGACTIVE");
		}
		catch(Exception ex)
		{
			// message to logger only, not to screen
			ExceptionHandlerServer.handleWithLogOnly(ex,(res.getString("msgErrSysSetting") + " " + "CONTAINERRECORDINGACTIVE"));
			containerRecordingActive = false;
		}

		weighingUnit = "";
		try
		{
			weighingUnit = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "WEIGHTUNIT");
		}
		catch(Exception ex)
		{
			// message to logger only, not to screen
			ExceptionHandlerServer.handleWithLogOnly(ex,(res.getString("msgErrSysSetting") + " " + "WEIGHTUNIT"));
			weighingUnit = "";
		}

		try
		{
			printBatchPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PRINTBATCHPATH");
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handleWithLogOnly(ex,"Error getting system setting EXPORTCHARSET");
			printBatchPath = null;
		}
	}

	public void printDeliveryNotes(CallbackObject callback, ArrayList packingNoteIDs, int noOfCopies, boolean passNumbers) throws ServerArchipelException
	{
		if(packingNoteIDs != null && packingNoteIDs.size() != 0)
		{
			firstTime = true;

			try
			{
				ArrayList notes = pdPackingNote.getDeliveryNotesForAsciiPrinting(packingNoteIDs,passNumbers);

				if(notes != null && notes.size() != 0)
				{
					// create handlers for printfile
					directory  = new File(ABSFolders.getInstance().getPrintJobsFolder(session.getCurrentBusinessUnit().getPlant().getCode()));
					File file  = new File(directory, this.printFileName);

					file.createNewFile();

					fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
					osw = new OutputStreamWriter(fos, asciiCharset);

					int cou     = 0;

					String sbuff;

					for(Iterator it = notes.iterator();it.hasNext();)
					{
						PackingNote pn = (PackingNote)it.next();

						if(pn != null)
						{
							cou++;

							sbuff = "";

							// build string
							sbuff = sbuff + printNote(pn);

							osw.write(sbuff);
							osw.flush();
						}
					}

					// close the temp file and rename it to the final name
					if(osw != null)     osw.close();
					if(fos != null)     fos.close();

					printFileName = printFileName.replaceAll(".~~~", ".TXT");
					File fdest    = new File(directory, printFileName);

					file.renameTo(fdest);

					if(cou > 0)
					{
						// call printbatchfile
						ABSUtil.printAsciiFile(ExceptionHandlerServer.getErrorLog(), printBatchPath, session.getWorkstation().getCode(), "DELIVERYNOTE", printFileName, session.getCurrentBusinessUnit().getPlant().getCode());
					}
				}
			}
			catch(Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
			finally
			{
				try
				{
					if(osw != null)     osw.close();
					if(fos != null)     fos.close();
				}
				catch(Exception ex)
				{
					ExceptionHandlerServer.handleWithLogOnly(ex,ex.getMessage());
				}
			}
		}
	}

	private String printNote(PackingNote pn) throws ServerArchipelException
	{
		ArrayList lines           = null;
		ArrayList containers      = null;

		long languageID           = pn.getCustomer().getLanguage().getID();

		try
		{
			lines = pdPackingNoteLine.getDeliveryNoteLinesForAsciiPrinting(pn.getID(),languageID);
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}

		try
		{
			containers = pdPackingNoteContainer.getDeliveryNoteContainersForAsciiPrinting(pn.getID(),languageID);
		}
		catch(Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}

		Language lang = pn.getDistributionPoint().getDepartment().getCustomer().getLanguage();
		ABSResourceBundle myResources = null;
		if(lang != null)
		{
			String langCode = lang.getCode().substring(0,2).toLowerCase();
			String country  = lang.getCode().substring(3,5).toUpperCase();
			myResources = ABSResourceBundle.getBundle("PrintDeliveryNote_Res", new Locale(langCode, country));
		}

		String pageHeader  = getHeader(pn,myResources);
		String pageFooter  = getFooter(pn,myResources);

		String sbuf        = pageHeader;

		int linesPrintedPerPage = 0;

		if(lines != null && lines.size() > 0)
		{
			PackingNoteLine line      = null;
			long totalCounted         = 0;
			long totalOrdered         = 0;
			long totalDelivered       = 0;

			for(int k=0;k<lines.size();k++)
			{
				line = (PackingNoteLine)lines.get(k);

				// a replacementQty of -999 is printed and totalled as zero
				if(line.getReplacementQty() == -999)
				{
					line.setReplacementQty(0);
				}

				sbuf = sbuf + getLine(line,languageID);
				linesPrintedPerPage++;

				sbuf = sbuf + CRLF;
				linesPrintedPerPage++;

				totalCounted    += line.getReplacementQty();
				totalOrdered    += line.getAutoReplacementQty();
				totalDelivered  += line.getDeliveredAmount();

				if(linesPrintedPerPage==PN_LINES_PER_PAGE)
				{
					sbuf = sbuf + pageFooter;
					sbuf = sbuf + getHeader(pn,myResources);
					linesPrintedPerPage = 0;
				}

				if(line.getProduct().isPack())
				{
					ArrayList contents = line.getProduct().getAllPackContents();

					if(contents != null && contents.size() > 0)
					{
						PackContents p;
						PackingNoteLine l;

						Iterator it = contents.iterator();
						StringBuilder sb = new StringBuilder(sbuf);

						while(it.hasNext())
						{
							p = (PackContents)it.next();

							l = new PackingNoteLine();
							l.setProduct(p.getProduct());

							Double d = 0d;

							if(line.getReplacementQty() != -999)
							{
								d = (double)(line.getReplacementQty() * p.getAmount());
								l.setReplacementQty(d.intValue());
							}
							else
							{
								l.setReplacementQty(0);
							}

							d = (double)(line.getAutoReplacementQty() * p.getAmount());
							l.setAutoReplacementQty(d.intValue());

							d = (double)(line.getDeliveredAmount() * p.getAmount());
							l.setDeliveredAmount(d.intValue());

							sb.append(getLine(l,languageID));
							linesPrintedPerPage++;

							sb.append(CRLF);
							linesPrintedPerPage++;

							if(linesPrintedPerPage == PN_LINES_PER_PAGE)
							{
								sb.append(pageFooter);
								sb.append(getHeader(pn,myResources));
								linesPrintedPerPage = 0;
							}
						}

						sbuf = sb.toString();
					}
				}
			}

			sbuf = sbuf + DEVCNTRL_DC2 + CRLF;
			linesPrintedPerPage++;

			// Total line
			sbuf         = sbuf + DEVCNTRL_ESC + DEVCNTRL_M;
			sbuf         = sbuf + formatString(EMPTY,48);
			sbuf         = sbuf + formatNumber(totalCounted,9,false,false,true);
			sbuf         = sbuf + BLANK;
			sbuf         = sbuf + formatNumber(totalOrdered,12,false,false,true);
			sbuf         = sbuf + BLANK;
			sbuf         = sbuf + formatNumber(totalDelivered,10,false,false,true);
			sbuf         = sbuf + CRLF;

			if(++linesPrintedPerPage == PN_LINES_PER_PAGE)
			{
				sbuf = sbuf + pageFooter;
				if(containers != null && containers.size() > 0)
				{
					sbuf = sbuf + getHeader(pn,myResources);
					linesPrintedPerPage = 0;
				}
			}
		}

		if(containers != null && containers.size() > 0)
		{
			PackingNoteContainer pnc;
			int maxDecimals     = 0;

			sbuf = sbuf + CRLF;
			linesPrintedPerPage++;

			// insert an empty line
			sbuf = sbuf + CRLF;

			if(++linesPrintedPerPage == PN_LINES_PER_PAGE)
			{
				sbuf = sbuf + pageFooter;
				sbuf = sbuf + getHeader(pn,myResources);
				linesPrintedPerPage = 0;
			}

			double totalQty = 0;
			for(int k=0;k<containers.size();k++)
			{
				pnc        = (PackingNoteContainer)containers.get(k);

				sbuf = sbuf + getContainer(pnc,languageID);
				linesPrintedPerPage++;

				sbuf = sbuf + CRLF;
				linesPrintedPerPage++;

				if(pnc.getGrossWeight() != 0)
				{
					totalQty = totalQty + ABSUtil.round(pnc.getGrossWeight() - pnc.getTareWeight(), pnc.getWeightDecimals());
				}

				if(pnc.getWeightDecimals() > maxDecimals)
				{
					maxDecimals = pnc.getWeightDecimals();
				}

				if(linesPrintedPerPage==PN_LINES_PER_PAGE)
				{
					sbuf = sbuf + pageFooter;
					sbuf = sbuf + getHeader(pn,myResources);
					linesPrintedPerPage = 0;
				}
			}

			// Total line
			sbuf         = sbuf + DEVCNTRL_DC2 + CRLF;
			linesPrintedPerPage++;
			sbuf         = sbuf + DEVCNTRL_ESC + DEVCNTRL_M;
			sbuf         = sbuf + formatString(EMPTY,71);
			sbuf         = sbuf + formatDouble(totalQty,maxDecimals,9,true);
			sbuf         = sbuf + CRLF;

			if(++linesPrintedPerPage == PN_LINES_PER_PAGE)
			{
				sbuf = sbuf + pageFooter;
			}
		}

		if(linesPrintedPerPage != PN_LINES_PER_PAGE)
		{
			sbuf = sbuf + printExtraEmptyLines(linesPrintedPerPage);
			sbuf = sbuf + pageFooter;
		}
		return sbuf;
	}

	private String getContainer(PackingNoteContainer  pnc, long languageID)
	{
		String sbuf = "";

		/*******************************************************************/
		/** Container Lines Old Structure                                 */
		/*******************************************************************/
		/**  1 -   3    3     Print empty spaces                            */
		/**  4 -  16   13s   Primary containerID or container code         */
		/** 17         1     Print empty space (' ')                       */
		/** 18 -  47   30s   Container Description                         */
		/** 48         1     Print empty space (' ')                       */
		/** 49 -  71   23     Print empty spaces                            */
		/** 72 -  80   9n2    Container Weight (net)                        */
		/** 81         1     Print empty space (' ')                       */
		/** 82         1     Print empty space (' ')                       */
		/** 83         1     Print empty space (' ')                       */
		/** 84 -  91   8s     Weighing unit                                 */
		/*******************************************************************/

		sbuf     = sbuf + DEVCNTRL_DC2;
		sbuf     = sbuf + DEVCNTRL_ESC + DEVCNTRL_M;

		// empty field
		sbuf     = sbuf + formatString("",3);                    //3 chars: field 1

		// Container code
		String hlp = "";

		// print the container's primaryID if container recording is active,
		// else the container type code
		if(containerRecordingActive && pnc.getContainer()!=null)
		{
			hlp = pnc.getContainer().getPrimaryID();
		}
		else
		{
			hlp = (pnc.getContainerType()==null)?"":pnc.getContainerType().getCode();
		}

		sbuf     = sbuf + ABSUtil.LeftPad(formatString(hlp, 13).trim(), 13, ' ') + BLANK;    //14 chars: field 2 + field 3

		// Container Description
		if(pnc.getContainerType() != null && pnc.getContainerType().getDescription(new Language(languageID))!=null)
		{
			hlp = pnc.getContainerType().getDescription(new Language(languageID)).getDescription();
		}
		sbuf = sbuf + formatString(hlp, 30) + BLANK;         //31 chars: field 4 + field 5

		// empty fields
		sbuf = sbuf + formatString("",23);                   //23 chars: field 6

		// Net container weight
		if(pnc.getGrossWeight() != 0)
		{
			sbuf     = sbuf + formatDouble(pnc.getGrossWeight() - pnc.getTareWeight(), pnc.getWeightDecimals(), 9, true)+ BLANK + BLANK + BLANK;//12 chars: field 7 + field 8 + field 9 + field 10
		}
		else
		{
			sbuf     = sbuf + formatString("",9)+ BLANK + BLANK + BLANK;//12 chars: field 7 + field 8 + field 9 + field 10
		}

		sbuf     = sbuf + formatString(weighingUnit,8);     //8 chars: field 11

		sbuf         = sbuf + CRLF;
		return sbuf;
	}

	private String getLine(PackingNoteLine line, long languageID)
	{
		String sbuf = "";
		/*******************************************************************/
		/** Packing Lines Old Structure                                   */
		/*******************************************************************/
		/**  1 -   3    3     Print empty spaces                            */
		/**  4 -  16   13s   Productcode                                    */
		/** 17         1     Print empty space (' ')                       */
		/** 18 -  46   29s   Product Description                           */
		/** 47         1     Print empty space (' ')                       */
		/** 48 -  56   9n    Counted in                                    */
		/** 57         1     Print empty space (' ')                       */
		/** 58 -  67   10n   Ordered                                       */
		/** 68         1     Print empty space (' ')                       */
		/** 69         1     Print empty space (' ')                       */
		/** 70         1     Print empty space (' ')                       */
		/** 71 -  80   10n   Quantity delivered                            */
		/** 81         1     Print empty space (' ')                       */
		/** 82         1     Print empty space (' ')                       */
		/** 83         1     Print empty space (' ')                       */
		/** 84 -  91   8s    Registration unit                             */
		/*******************************************************************/

		sbuf     = sbuf + DEVCNTRL_DC2;
		sbuf     = sbuf + DEVCNTRL_ESC + DEVCNTRL_M;

		// empty field
		sbuf     = sbuf + formatString(EMPTY,3);                 //3 chars: field 1

		// Productcode
		String hlp = line.getProduct().getCode();
		sbuf     = sbuf + ABSUtil.LeftPad(formatString(hlp, 13).trim(), 13, ' ') + BLANK;    //14 chars: field 2 + field 3

		// Productdescription
		if (line.getProduct().getDescription(new Language(languageID))!=null)
		{
			hlp = line.getProduct().getDescription(new Language(languageID)).getDescription();
		}
		else
		{
			hlp = "";
		}
		sbuf = sbuf + formatString(hlp, 29) + BLANK;         //30 chars: field 4 + field 5

		// Countedin
		sbuf     = sbuf + formatNumber(line.getReplacementQty(),9,false,false,true)+ BLANK;        //10 chars: field 6 + field 7

		// Ordered
		sbuf     = sbuf + formatNumber(line.getAutoReplacementQty(),10,false,false,true)+ BLANK + BLANK + BLANK;   //13 chars: field 8 + field 9 + field 10 + field 11

		// Quantity delivered
		sbuf     = sbuf + formatNumber(line.getDeliveredAmount(),10,false,false,true)+ BLANK + BLANK + BLANK;   //13 chars: field 12 + field 13 + field 14 + field 15

		// RegistrationUnit
		if(line.getProduct().getRegistrationUnit().getDescription(new Language(languageID))!=null)
		{
			hlp = line.getProduct().getRegistrationUnit().getDescription(new Language(languageID)).getDescription();
		}
		else
		{
			hlp = "";
		}
		sbuf     = sbuf + formatString(hlp,8);              //8 chars: field 16

		sbuf         = sbuf + CRLF;

		return sbuf;
	}

	private String getHeader(PackingNote pn ,ABSResourceBundle myResources) throws ServerArchipelException
	{
		String sbuf = "";

		if(!firstTime)
		{
			sbuf = sbuf + CRLF;
		}

		sbuf     = sbuf + DEVCNTRL_DC2;
		sbuf     = sbuf + DEVCNTRL_ESC + DEVCNTRL_C + DEVCNTRL_F;

		Address delivAddress = pn.getDistributionPoint().getDepartment().getCustomer().getVisitAddress();

		if(firstTime)
			sbuf         = sbuf + CRLF;

		// Address
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;

		// Deliver address
		sbuf     = sbuf + formatString(EMPTY,43);         //43 chars: field 1

		sbuf     = sbuf + formatString(pn.getDistributionPoint().getDepartment().getCustomer().getName(),40);
		sbuf         = sbuf + CRLF;                                                      // next line
		sbuf     = sbuf + formatString(EMPTY,43);         //43 chars: field 1

		sbuf     = sbuf + formatString(pn.getDistributionPoint().getDepartment().getCustomer().getExtraname1(),40);
		sbuf         = sbuf + CRLF;                                                      // next line
		sbuf     = sbuf + formatString(EMPTY,43);         //43 chars: field 1

		sbuf     = sbuf + formatString(delivAddress.getStreet(),40);
		sbuf         = sbuf + CRLF;                                                       // next line

		// ZipCode + City
		sbuf     = sbuf + formatString(EMPTY,43);         //43 chars: field 1

		String hlp = (delivAddress.getZipCode() == null?delivAddress.getCity():delivAddress.getZipCode().trim() + " " + (delivAddress.getCity() == null?"":delivAddress.getCity()));
		sbuf     = sbuf + formatString(hlp,40);
		sbuf         = sbuf + CRLF;                                                         // next line

		// empty line
		sbuf         = sbuf + CRLF;

		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;

		// Customer
		sbuf         = sbuf + formatString(EMPTY,3);
		if(myResources != null)
		{
			hlp        = myResources.getString("CustomerNumber");
		}
		else
		{
			hlp        = res.getString("CustomerNumber");
		}
		hlp        = hlp + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber();
		sbuf         = sbuf + formatString(hlp,53);
		sbuf         = sbuf + CRLF;

		// Notenumber and delivery date
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + formatString(EMPTY,3);
		if(myResources != null)
		{
			hlp        = myResources.getString("NoteNumber");
		}
		else
		{
			hlp        = res.getString("NoteNumber");
		}
		hlp        = hlp + " " + pn.getNoteNumber();
		sbuf         = sbuf + formatString(hlp,53);
		if(myResources != null)
		{
			hlp        = myResources.getString("DeliveryDate");
		}
		else
		{
			hlp          = res.getString("DeliveryDate");
		}
		hlp          = hlp + " " + df.format(pn.getDeliveryDate());

		sbuf           = sbuf + formatString(hlp,30);
		sbuf         = sbuf + CRLF;

		sbuf         = sbuf + CRLF;

		sbuf         = sbuf + DEVCNTRL_ESC + DEVCNTRL_M;

		sbuf           = sbuf + formatString(EMPTY,3);
		if (pn.getRemark() != null && !pn.getRemark().trim().equals(""))
		{
			if(myResources != null)
			{
				hlp          = myResources.getString("Remark");
			}
			else
			{
				hlp          = res.getString("Remark");
			}
			hlp          = hlp + " " + pn.getRemark();
			sbuf           = sbuf + formatString(hlp,80);
		}
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;

		// empty field
		sbuf     = sbuf + formatString(EMPTY,3);                                              //3 chars: field 1

		// Header Packing Lines
		if(myResources != null)
		{
			hlp = myResources.getString("Productcode");
			sbuf     = sbuf + ABSUtil.LeftPad(formatString(hlp, 13).trim(), 13, ' ') + BLANK;    //14 chars: field 2 + field 3

			hlp          = myResources.getString("Productdescription");
			sbuf       = sbuf + formatString(hlp,29)+ BLANK;

			hlp          = myResources.getString("Countedin");
			sbuf       = sbuf + ABSUtil.LeftPad(formatString(hlp, 9).trim(), 9, ' ') + BLANK;    //10 chars: field 4 + field 5

			hlp          = myResources.getString("Ordered");
			sbuf       = sbuf + ABSUtil.LeftPad(formatString(hlp, 12).trim(), 12, ' ') + BLANK;  //13 chars: field 6 + field 7

			hlp          = myResources.getString("DeliveredPieces");
			sbuf       = sbuf + ABSUtil.LeftPad(formatString(hlp, 10).trim(), 10, ' ') + BLANK + BLANK + BLANK;   //13 chars: field 8 + field 9 + field 10 + field 11

			hlp          = myResources.getString("RegistrationUnit");
			sbuf     = sbuf + ABSUtil.LeftPad(formatString(hlp, 8).trim(), 8, ' ');             //8 chars: field 12
		}
		else
		{
			hlp = res.getString("Productcode");
			sbuf         = sbuf + ABSUtil.LeftPad(formatString(hlp, 13).trim(), 13, ' ') + BLANK;    //14 chars: field 2 + field 3

			hlp          = res.getString("Productdescription");
			sbuf          = sbuf + formatString(hlp,29)+ BLANK;

			hlp          = res.getString("Countedin");
			sbuf          = sbuf + ABSUtil.LeftPad(formatString(hlp, 9).trim(), 9, ' ') + BLANK;    //10 chars: field 4 + field 5

			hlp          = res.getString("Ordered");
			sbuf          = sbuf + ABSUtil.LeftPad(formatString(hlp, 12).trim(), 12, ' ') + BLANK;  //13 chars: field 6 + field 7

			hlp          = res.getString("DeliveredPieces");
			sbuf          = sbuf + ABSUtil.LeftPad(formatString(hlp, 10).trim(), 10, ' ') + BLANK + BLANK + BLANK;   //13 chars: field 8 + field 9 + field 10 + field 11

			hlp          = res.getString("RegistrationUnit");
			sbuf     = sbuf + ABSUtil.LeftPad(formatString(hlp, 8).trim(), 8, ' ');             //8 chars: field 12
		}

		sbuf         = sbuf + CRLF;

		// empty field
		sbuf     = sbuf + formatString(EMPTY,3);

		// header container lines
		if(myResources != null)
		{
			hlp = myResources.getString("ContainerCode");
			sbuf     = sbuf + ABSUtil.LeftPad(formatString(hlp, 13).trim(), 13, ' ') + BLANK;    //14 chars: field 2 + field 3

			hlp      = myResources.getString("ContainerDescription");
			sbuf     = sbuf + formatString(hlp,25);
		}
		else
		{
			hlp = res.getString("ContainerCode");
			sbuf     = sbuf + ABSUtil.LeftPad(formatString(hlp, 13).trim(), 13, ' ') + BLANK;    //14 chars: field 2 + field 3

			hlp      = res.getString("ContainerDescription");
			sbuf     = sbuf + formatString(hlp,25);
		}

		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;

		firstTime = false;
		return sbuf;
	}

	private String getFooter(PackingNote pn, ABSResourceBundle myResources)  throws ServerArchipelException
	{
		String sbuf = "";
		sbuf     = sbuf + formatString(EMPTY,14);         //14 chars: field 1

		String hlp = EMPTY;
		if(myResources != null)
		{
			hlp = myResources.getString("Driver");
			sbuf     = sbuf + formatStringRightAlign(hlp,10)+ BLANK;    //11 chars: field 2 + field 3

			hlp      = myResources.getString("Day");
			sbuf     = sbuf + formatString(hlp,6)+ BLANK;              //7 chars: field 4 + field 5

			hlp      = myResources.getString("Route");
			sbuf     = sbuf + formatString(hlp,7)+ BLANK;              //8 chars: field 6 + field 7

			hlp      = myResources.getString("StopNumber");
			sbuf     = sbuf + formatStringRightAlign(hlp,10)+ BLANK;    //11 chars: field 8 + field 9

			hlp      = myResources.getString("ID");
			sbuf     = sbuf + BLANK + formatString(hlp,20);             //21 chars: field 10 + field 11
		}
		else
		{
			hlp = res.getString("Driver");
			sbuf     = sbuf + formatStringRightAlign(hlp,10)+ BLANK;    //11 chars: field 2 + field 3

			hlp      = res.getString("Day");
			sbuf     = sbuf + formatString(hlp,6)+ BLANK;              //7 chars: field 4 + field 5

			hlp      = res.getString("Route");
			sbuf     = sbuf + formatString(hlp,7)+ BLANK;              //8 chars: field 6 + field 7

			hlp      = res.getString("StopNumber");
			sbuf     = sbuf + formatStringRightAlign(hlp,10)+ BLANK;    //11 chars: field 8 + field 9

			hlp      = res.getString("ID");
			sbuf     = sbuf + BLANK + formatString(hlp,20);             //21 chars: field 10 + field 11
		}
		sbuf     = sbuf + CRLF;  //footer driver

		sbuf     = sbuf + formatString(EMPTY,14);         //14 chars: field 1
		sbuf     = sbuf + DEVCNTRL_ESC + DEVCNTRL_W + DEVCNTRL_SOH;        // begin wide printing

		if(pn.getRouteControl() != null && pn.getRouteControl().getDriver() != null)
		{
			sbuf     = sbuf + formatStringRightAlign(formatNumber(pn.getRouteControl().getDriver().getEmployeeNumber(),5,false,false),5);  // driver id
		}
		else
		{
			sbuf     = sbuf + formatString(EMPTY,5);  // driver id
		}
		sbuf     = sbuf + formatString(EMPTY,1);          // empty space
		sbuf     = sbuf + formatString(formatNumber(pn.getDayNumber(),2,false,false),2); // day nr

		sbuf     = sbuf + formatString(EMPTY,1);          // empty space
		if(pn.getRoute() != null && pn.getRoute().getDescription() != null)
		{
			sbuf     = sbuf + formatString(pn.getRoute().getDescription(),5); // route
		}
		else
		{
			sbuf     = sbuf + formatString(EMPTY,5); // route
		}
		sbuf     = sbuf + formatString(EMPTY,1);          // empty space
		if(pn.getStopNumber() != -999)
		{
			sbuf     = sbuf + formatStringRightAlign(formatNumber(pn.getStopNumber(),3,false,false),3);// stopnr
		}
		else
		{
			sbuf     = sbuf + formatStringRightAlign(EMPTY,3);// stopnr
		}
		sbuf     = sbuf + formatString(EMPTY,1);          // empty space
		if(pn.getEmployee() != null)
		{
			sbuf     = sbuf + formatString(pn.getEmployee().getSearchName(),20).trim();        // Name
		}
		sbuf     = sbuf + DEVCNTRL_ESC + DEVCNTRL_W + DEVCNTRL_NULL;         // end wide printing

		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;
		sbuf         = sbuf + CRLF;

		sbuf         = sbuf + DEVCNTRL_DC2;

		return sbuf;
	}

	private String formatString(String str,int strLen)
	{
		String hlp = str;
		if(hlp == null)
		{
			hlp = "";
		}
		if(hlp.length() > strLen)
		{
			hlp = hlp.substring(0,strLen);
		}

		hlp = ABSUtil.rightPad(hlp.trim(), strLen, ' ');
		return hlp;
	}

	private String formatStringRightAlign(String str,int strLen)
	{
		String hlp = str;
		if(hlp == null)
		{
			hlp = "";
		}
		if(hlp.length() > strLen)
		{
			hlp = hlp.substring(0,strLen);
		}

		hlp = ABSUtil.LeftPad(hlp.trim(), strLen, ' ');
		return hlp;
	}

	private String formatNumber(long nr,int strLen,boolean leadZero,boolean truncLeft)
	{
		return formatNumber(nr,strLen,leadZero,truncLeft,false);
	}

	private String formatNumber(long nr,int strLen,boolean leadZero,boolean truncLeft,boolean ifZeroReturnSpace)
	{
		String hlp = String.valueOf(nr);

		if(nr ==0 && ifZeroReturnSpace)
		{
			return ABSUtil.LeftPad("",strLen,' ');
		}

		hlp = hlp.trim();

		if(hlp.length() > strLen)
		{
			if(truncLeft)
			{
				hlp = hlp.substring((hlp.length() - strLen),hlp.length());
			}
			else
			{
				hlp = hlp.substring(0,strLen);
			}
		}

		if(leadZero && nr >= 0)
		{
			hlp = ABSUtil.LeftPad(hlp, strLen, '0');
		}
		else
		{
			hlp = ABSUtil.LeftPad(hlp, strLen, ' ');
		}

		return hlp;
	}

	private String formatDouble(double qty, int noOfDecimals, int strLen)
	{
		return formatDouble(qty,noOfDecimals,strLen,false);
	}

	private String formatDouble(double qty, int noOfDecimals, int strLen, boolean ifZeroThenSuppress)
	{
		double d           = ABSUtil.round(qty, noOfDecimals);
		if(d == 0)
		{
			return formatString(EMPTY,strLen);
		}
		NumberFormat nf    = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(noOfDecimals);
		nf.setMaximumFractionDigits(noOfDecimals);
		nf.setParseIntegerOnly(false);
		nf.setGroupingUsed(false);

		String hlp         = nf.format(d);
		return ABSUtil.LeftPad(hlp, strLen, ' ');
	}

	private String printExtraEmptyLines(int totalLinesPrintedPerPage)
	{
		StringBuilder returnValue = new StringBuilder(EMPTY);
		for(int k=(totalLinesPrintedPerPage + 1); k<=PN_LINES_PER_PAGE; k++)
		{
			returnValue.append(CRLF);
		}
		return returnValue.toString();
	}

}
