/*
 * Lists the printers of the current business unit's plant and adds a toolbar button that sends a
 * test file to the selected printer. populate filters on that plant and passes the criteria to
 * populate(SelectionCriteria). getCollection answers such criteria with Printer records from the
 * application-access manager, which also handles deletes. The resource bundle field is loaded only
 * in getButtonsToolBarSpecial. The title lookup in the constructor therefore needs that method to
 * have run already, during the superclass constructor.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.Printer;
import obvatia.models.applicationaccess.PrintersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PrintersTable extends JABSTablePanel {

	/**
	 * Assigned in getButtonsToolBarSpecial, not here. Because the field has no initializer, a
	 * value assigned while the superclass constructor runs is kept.
	 */
	ABSResourceBundle res;

	JABSButton btnPrintTestFile;

	public PrintersTable(Frame f) {
		super(true, 111);
		setTitle(res.getString("titlePrinters"));
		populate();
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return ProxyAppServer.getInstance().getApplicationAccessMgr().genericGetAll(conditions, Printer.class);
	}

	@Override
	public void populate() {
		SelectionCriteria sc = new SelectionCriteria();
		// Limits the list to the plant of the current business unit, matched by its ID.
		sc.addCondition("plant", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
		populate(sc);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getApplicationAccessMgr().genericDelete(id, Printer.class);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new PrintersTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// Two columns, for model indexes 0 and 1, each 200 wide.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 200));
		tcm.addColumn(new TableColumn(1, 200));
		return tcm;
	}

	@Override
	protected ArrayList getButtonsToolBarSpecial() {
		//1. Resource Bundle
		res = ABSResourceBundle.getBundle("Printers_Res");
		
		//2. Override existing button
		btnPrint.setText(res.getString("btnPrint_Text"));
		
		//3. Create new buttons as necessary
		ArrayList listToolBar = new ArrayList();
		// Test-print button; clicking it runs actionPrintTestFile on the selected row.
		btnPrintTestFile = new JABSButton(true);
		btnPrintTestFile.setText(res.getString("btnPrintTestFile_Text"));
		btnPrintTestFile.setToolTipText(res.getString("btnPrintTestFile_Text"));
		btnPrintTestFile.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Process.gif"));
		btnPrintTestFile.setFocusPainted(false);
		btnPrintTestFile.setTABTraverseable(false);
		btnPrintTestFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionPrintTestFile();
			}
		});
		listToolBar.add(btnPrintTestFile);
		return listToolBar;
		
	}

	private void actionPrintTestFile() {
		// The same error text is shown whether the server reports failure or the call throws.
		String msgErr = res.getString("msgError_printing") + "!";
		try {
			// With no selection nothing happens. Otherwise the selection is cast to the row's
			// list, and its element 1 is read as the printer name sent to the server.
			if (getSelectedObject() == null) return;
			ArrayList row = (ArrayList) getSelectedObject();
			String printer = (String) row.get(1);
			// A null printer name skips the server call and shows no message.
			if (printer != null) {
				// A true result shows the printed message and false shows the error text, either
				// way in a message dialog over this panel.
				boolean success = ProxyAppServer.getInstance().getApplicationAccessMgr().printTestFile(printer);
				String msg = "";
				if (success) {
					msg = res.getString("msgTest_File_printed") + ".";
				} else {
					msg = msgErr;
				}
				JOptionPane.showMessageDialog(this, msg);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex, msgErr);
		}
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new PrintersDialog(getAccessLevel(), tableModel);		
	}

	/**
	 * Add and edit dialog. It loads its own copy of the Printers_Res bundle, so its title does not
	 * depend on the outer field being loaded.
	 */
	private class PrintersDialog extends JDataEntryDialog {

		ABSResourceBundle res = ABSResourceBundle.getBundle("Printers_Res");

		public PrintersDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, true);
			setTitleForm(res.getString("titlePrinters"));
		}
		
		@Override
		protected JABSPresentationObject createPresentationObject() {
			return new JPrinters();
		}

	}

}
