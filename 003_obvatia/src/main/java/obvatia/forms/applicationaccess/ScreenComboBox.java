/*
 * Builds a combo box of dialogs loaded from the application server, and lets a caller select an
 * entry by its dialog code. createComboBox is the usual way to build it, and setSelectedDialog
 * then searches the model that call filled.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.models.applicationaccess.ScreenComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class ScreenComboBox extends JABSComboBox {

	ScreenComboModel model;

	public ScreenComboBox(final ScreenComboModel model) {

		super(model);
        this.model = model;
	}

	/**
	 * If the server call fails, the error is reported and the model is built from null data.
	 */
	public static ScreenComboBox createComboBox() {
		ArrayList<Dialogs> data = null;
		try {
			data = ProxyAppServer.getInstance().
					getApplicationAccessMgr().getAllDialogsPredefinedReport();
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		ScreenComboModel screenModel = new ScreenComboModel(data);

        return new ScreenComboBox(screenModel);
	}

	public void setSelectedDialog(String dialogCode) {
		try {
			int nrItems = getModel().getSize();
			// i is a view index: each one is mapped through table to its model row to read the
			// Dialogs entry, but setSelectedIndex gets the view index. No match leaves the
			// selection unchanged, and a null dialogCode fails inside the try, which only logs it.
			for (int i = 0; i < nrItems; i++) {
				if (dialogCode.equals(((Dialogs) getModel().getElementAt(table.
						convertViewRowToModelRow(i))).getCode())) {
					setSelectedIndex(i);
					return;
				}
			}
		} catch (Exception ex) {
			ExceptionHandler.
					handleWithLogOnly(ex,
							"Exception in setSelectedDialog() method!");
		}
	}
}
