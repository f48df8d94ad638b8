package obvatia.bl.delivery;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * LALog File of the delivery domain, as its callers use it.
 */
public class LALogFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList orderList;

	public LALogFile(String text, String text2, String text3, String text4) {
	}

	public void setOrderList(ArrayList orderList) {
		this.orderList = orderList;
	}

	public Object closeFile() {
		return null; // GENERATED: needs its rule
	}

	public static Object saveXMLIntoFiles(String text, String text2, String text3) {
		return null; // GENERATED: needs its rule
	}

	public Object write(Exception exception, String text) {
		return null; // GENERATED: needs its rule
	}

	public Object write(String text) {
		return null; // GENERATED: needs its rule
	}
}
