package obvatia.forms.delivery;

import java.util.ArrayList;

import obvatia.proxy.ProxyAppServer;
import obvatia.util.ExceptionHandler;

/**
 * The client side of the LST container stickers: the application server writes the ASCII sticker
 * file for the label printer (PrintASCIIContainerStickerLST).
 */
public class PrintASCIIContainerStickerLSTClient {

	/** One sticker per collo for each of the packing notes. */
	public void printStickers(ArrayList packingNoteIDs, int noOfColli) {
		try {
			ProxyAppServer.getInstance().getDeliveryMgr().printASCIIContainerStickersLST(packingNoteIDs, noOfColli);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	/** Stickers for one stop; the client knows no region code, so the sticker's region stays empty. */
	public void printStickers(int routeNumber, int stopNumber, String customerName, String customerExtraName1, long customerNumber,
			String customerStreet, String customerStreet2, String customerCity, long departmentNumber, int noOfColli, long pnlID) {
		try {
			ProxyAppServer.getInstance().getDeliveryMgr().printASCIIContainerStickerLST("", routeNumber, stopNumber, customerName,
					customerExtraName1, customerNumber, customerStreet, customerStreet2, customerCity, departmentNumber, noOfColli, pnlID);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
}
