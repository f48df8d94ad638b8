package obvatia.bl.scan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;

/**
 * Prints the labels of unique bundles for the LAV company, like PrintContainerStickerLavantex
 * does for containers: one label per bundle code (product code and descriptions, finishing
 * method, quantity and the code as barcode) in the printer's command language, written to the
 * plant's print jobs folder and handed to PRINTBUNDLESTICKER.BAT in the PRINTBATCHPATH folder.
 */
@Service
@Scope("prototype")
public class PrintBundleStickersLavantex implements MethodObject {

	private static final String CRLF = "\r\n";

	private Session session = AppServer.getCurrentSession();

	private IPDUniqueBundle pdUniqueBundle;
	private IPDLanguage pdLanguage;

	/**
	 * Prints one label for each bundle code in idList of the business unit; codes that are not
	 * found are skipped. Nothing is printed when no code is found.
	 */
	public void printStickers(CallbackObject pl, ArrayList idList, long buID) throws ServerArchipelException {
		String plantCode = session.getCurrentBusinessUnit().getPlant().getCode();
		Language language = session.getCurrentLanguage();
		Language italian = pdLanguage.getLanguageForCode("IT");
		int chset = 0;
		String printBatchPath = null;
		try {
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
			printBatchPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PRINTBATCHPATH");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET or PRINTBATCHPATH");
		}

		StringBuilder labels = new StringBuilder();
		for (Object idCode : idList) {
			UniqueBundle ub = pdUniqueBundle.getUniqueBundleForPrinting(buID, String.valueOf(idCode), language.getID(),
					italian == null ? -1 : italian.getID());
			if (ub != null) {
				labels.append(printSticker(ub, language, italian));
			}
		}
		if (labels.length() == 0) {
			return;
		}

		String printFileName = ABSUtil.getReportFileNameTemp("BundleSticker", session.getWorkstation().getCode());
		File directory = new File(ABSFolders.getInstance().getPrintJobsFolder(plantCode));
		File file = new File(directory, printFileName);
		try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file, true),
				Charset.forName(ABSUtil.getCharsetForSystemSetting(chset)))) {
			osw.write(labels.toString());
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return;
		}
		// the temporary file gets its final name before it is handed to the print batch
		printFileName = printFileName.replaceAll(".~~~", ".TXT");
		file.renameTo(new File(directory, printFileName));
		ABSUtil.printAsciiSticker(ExceptionHandlerServer.getErrorLog(), printBatchPath, "PRINTBUNDLESTICKER.BAT",
				session.getWorkstation().getCode(), printFileName, plantCode);
	}

	/** The printer commands of one bundle label, in the layout of the container label. */
	private String printSticker(UniqueBundle ub, Language language, Language italian) {
		StringBuilder sb = new StringBuilder(CRLF);
		sb.append("N").append(CRLF).append("Q392,8").append(CRLF).append("R24,0").append(CRLF)
				.append("S2").append(CRLF).append("D5").append(CRLF);
		sb.append(text(48, ub.getProduct().getCode() + " " + description(ub.getProduct().getDescription(language))));
		sb.append(text(96, description(ub.getProduct().getProductGroup().getDescription(language))));
		sb.append(text(144, italian == null ? "" : description(ub.getProduct().getDescription(italian))));
		sb.append(text(192, "Menge: " + ub.getQuantity() + "  " + (ub.getFinishingMethod().getCode() == null ? "" : ub.getFinishingMethod().getCode())));
		sb.append("B96,240,0,1,2,4,96,B,\"").append(ub.getPrimaryID()).append('"').append(CRLF);
		sb.append("P1").append(CRLF);
		return sb.toString();
	}

	private static String text(int y, String text) {
		return "A96," + y + ",0,2,2,2,N,\"" + text + "\"" + CRLF;
	}

	private static String description(DescriptionObject description) {
		return description == null || description.getDescription() == null ? "" : description.getDescription();
	}
}
