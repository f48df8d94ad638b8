/*
 * Builds one text file of label-printer commands for a packing note, one command block per
 * container, and hands it to a batch print job. The constructor reads the workstation, export
 * charset and batch path once from the current session and plant settings, and printStickers
 * relies on them. printStickers loads the packing note, calls printSticker once per container, and
 * writes everything through the shared fos/osw fields. It then renames the file from
 * printFileName, which it changes along the way, before starting the batch.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.delivery.IPDPackingNote;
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

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service @Scope("prototype")
public class PrintContainerStickerLavantex implements MethodObject{
	
    public static final String EMPTY = "";
    public static final String CRLF = "\r\n";	
	public static final String CR = "\r";
	public static final String LF = "\n";

	private static final String TAB = "\t";
	private static final String BLANK = " ";
	
    private String printFileName;
	
	private File directory = null;
	
	private Charset asciiCharset;
	
	protected String charsetName = EMPTY;
	
	private FileOutputStream fos;
	private OutputStreamWriter osw;
	
	/**
	 * Read once when the instance is built; the prototype scope gives each use a fresh instance
	 * with the session current at that time.
	 */
	private Session session = AppServer.getCurrentSession();
	
	private SimpleDateFormat df;
	private NumberFormat nf0;
	
	private IPDPackingNote pdPackingNote;
	
	ABSResourceBundle res;
	
	private String printBatchPath = null;
	
	public PrintContainerStickerLavantex() {
		
		this.printFileName = "ContainerSticker";
		this.printFileName = ABSUtil.getReportFileNameTemp(this.printFileName, session.getWorkstation().getCode());		

		df = new SimpleDateFormat("dd/MM/yyyy");

		// No fraction digits and no grouping, so 1234 prints as "1234" rather than "1,234".
		nf0 = NumberFormat.getInstance();
		nf0.setMinimumFractionDigits(0);
		nf0.setMaximumFractionDigits(0);
		nf0.setParseIntegerOnly(true);
		nf0.setGroupingUsed(false);

		res = ABSResourceBundle.getBundle("PrintingContainerLabels_Res");
		
		int chset = 0;
		
		try {
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSysSetting") + " " + "EXPORTCHARSET");
			
			// A failed lookup falls back to 0, which still goes through getCharsetForSystemSetting
			// below.
			chset = 0;
		}
		
		this.charsetName = ABSUtil.getCharsetForSystemSetting(chset);
		this.asciiCharset = Charset.forName(this.charsetName);
		
		try {
			printBatchPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PRINTBATCHPATH");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting PRINTBATCHPATH");

			// On failure the batch path stays null and is passed as-is to printAsciiSticker.
			printBatchPath = null;
		}
	}
	
	/**
	 * A null packing note skips all file writing and printing without error; any exception is
	 * passed to ExceptionHandlerServer.handle rather than rethrown.
	 */
	public void printStickers(CallbackObject pl, long packingNoteID, int noOfContainers) throws ServerArchipelException {
		int cou = 0;
		PackingNote pn;
		
		try {
			pn = pdPackingNote.getPackingNoteInfoForPrintingContainerLabels(packingNoteID);

			if (pn != null) {
				this.directory = new File(ABSFolders.getInstance().getPrintJobsFolder(session.getCurrentBusinessUnit().getPlant().getCode()));

				File file = new File(this.directory, printFileName);
				file.createNewFile();

				// createNewFile has just run, so the file exists here and the stream opens in
				// append mode; a leftover temporary file keeps its earlier content.
				this.fos = new FileOutputStream(file.getAbsolutePath(), (file.exists() ? true : false));
				this.osw = new OutputStreamWriter(fos, this.asciiCharset);

				// cou is 1 whenever this branch runs, so the print call below is reached after
				// every successful write.
				cou++;

				StringBuilder sbuff = new StringBuilder(EMPTY);

				// Copies are numbered from 1, e.g. noOfContainers 3 gives blocks 1, 2 and 3; zero
				// or less writes an empty file that is still printed.
				for (int k = 1; k <= noOfContainers; k++)
					sbuff.append(printSticker(pn, k, noOfContainers));
				
				osw.write(sbuff.toString());
				
                osw.flush();
                if (osw != null)
                	osw.close();
                if (fos != null)
                	fos.close();
			              
                // the temporary file gets its final name before it is handed to the print batch
                printFileName = printFileName.replaceAll(".~~~", ".TXT");
                File fdest = new File(this.directory, printFileName);
                file.renameTo(fdest);
				
                if (cou > 0)
                	ABSUtil.printAsciiSticker(ExceptionHandlerServer.getErrorLog(), this.printBatchPath, "PRINTCONTAINERSTICKER.BAT", session.getWorkstation().getCode(), printFileName, session.getCurrentBusinessUnit().getPlant().getCode());
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Closes the streams again in case an exception skipped the closes above; closing a
			// stream that is already closed has no effect.
			try {
				if (osw != null)
					osw.close();
				if (fos != null)
					fos.close();
			} catch (Exception ex) {}
		}
}
	
	// Builds the printer command sequence for one container label
	private String printSticker(PackingNote pn, int copyNo, int noOfContainers) throws ServerArchipelException {
		// Each block begins with a blank line and ends with the P1 command, so several blocks can
		// be joined one after another in a single file.
		String sbuf = EMPTY;
		
		sbuf = sbuf + CRLF;
		
			sbuf = sbuf + "N";
			sbuf = sbuf + CRLF;
			
			sbuf = sbuf + "FK" + '"' + "*"+ '"';
			sbuf = sbuf + CRLF;

			sbuf = sbuf + "GK" + '"' + "*"+ '"';
			sbuf = sbuf + CRLF;
			
			sbuf = sbuf + "EK" + '"' + "*"+ '"';
			sbuf = sbuf + CRLF;

			sbuf = sbuf + "ZT";
			sbuf = sbuf + CRLF;

			sbuf = sbuf + "Q392,8";
			sbuf = sbuf + CRLF;
			
			sbuf = sbuf + "R24,0";
			sbuf = sbuf + CRLF;
			
			sbuf = sbuf + "S2";
			sbuf = sbuf + CRLF;
			
			sbuf = sbuf + "D5";
			sbuf = sbuf + CRLF;
			
			// The copy number is left-padded to three characters, e.g. copy 2 of 10 becomes "  2
			// von 10".
			sbuf = sbuf + "A96,48,0,2,2,2,N," + '"' + "Wagen:" + ABSUtil.LeftPad(nf0.format(copyNo), 3, ' ') + " von " + nf0.format(noOfContainers) + '"';
			sbuf = sbuf + CRLF;

			sbuf = sbuf + "A96,96,0,2,2,2,N," + '"' + "Lief. Tag: " + ABSUtil.getABSDayOfWeek(pn.getDeliveryDate()) + " " + df.format(pn.getDeliveryDate()) + '"';
			sbuf = sbuf + CRLF;

			sbuf = sbuf + "A96,144,0,2,2,2,N," + '"' + "Kunde#:" + nf0.format(pn.getDistributionPoint().getDepartment().getCustomer().getNumber()) + '"';
			sbuf = sbuf + CRLF;

			sbuf = sbuf + "A96,192,0,2,2,3,N," + '"' + pn.getDistributionPoint().getDepartment().getCustomer().getName() + '"';
			sbuf = sbuf + CRLF;

			// With no route, the driver, tour and stop values are left empty; with a route but no
			// driver, only the driver number is empty.
			sbuf = sbuf + "A96,256,0,2,2,2,N," + '"' + "Fa.:" + ((pn.getRoute() != null) ? ((pn.getRoute().getDriver() != null) ? nf0.format(pn.getRoute().getDriver().getEmployeeNumber()) : EMPTY) : EMPTY)
					+ " Tour:" + ((pn.getRoute() != null) ? nf0.format(pn.getRoute().getRouteNumber()) : EMPTY)
					+ " Stop:" + ((pn.getRoute() != null) ? nf0.format(pn.getStopNumber()) : EMPTY)
					+ '"';
			sbuf = sbuf + CRLF;
			
			sbuf = sbuf + "P1";
			sbuf = sbuf + CRLF;		
				
		return sbuf;
	}
	
	/**
	 * Truncates before trimming, then right-pads to strLen; e.g. "  ab" with strLen 3 becomes "
	 * a", then "a", then "a  ". A null text gives strLen spaces.
	 */
	private String formatString(String text, int strLen) {
		String hlp = text;
	        
        if (hlp == null)
        	hlp = EMPTY;
        
		//Truncate check
		if (hlp.length() > strLen)
			hlp = hlp.substring(0, strLen);
		
		hlp = ABSUtil.rightPad(hlp.trim(), strLen, ' ');
		
		return hlp;
	}
	
	private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft) { //true = truncLeft
		// Delegates with ifZeroReturnSpace false, so a zero is printed as a digit.
		return formatNumber(nr, strLen, leadZero, truncLeft, false);
	}	

	private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft, boolean ifZeroReturnSpace) { //true = truncLeft, true = leadZero
		String hlp = String.valueOf(nr);

		if (nr == 0 && ifZeroReturnSpace) {
			return ABSUtil.LeftPad(EMPTY, strLen, ' ');
		} else {
			// A negative number is blanked, so the result is all padding (zeros or spaces).
			if (nr < 0)
				hlp = EMPTY;
		
			hlp = hlp.trim();
		
			// An over-long number keeps its right or left end, e.g. 12345 with strLen 3 gives
			// "345" when truncLeft is true and "123" otherwise.
			if (hlp.length() > strLen) {
				if (truncLeft)
					hlp = hlp.substring(hlp.length() - strLen, hlp.length());
				else         
				hlp = hlp.substring(0, strLen);
			}
		
			// Padding fills to strLen on the left, e.g. 7 with strLen 3 gives "007" with leadZero
			// and "  7" without.
			if (leadZero)
				hlp = ABSUtil.LeftPad(hlp, strLen, '0');
			else
				hlp = ABSUtil.LeftPad(hlp, strLen, ' ');
		
			return hlp;
		}
	}
}
