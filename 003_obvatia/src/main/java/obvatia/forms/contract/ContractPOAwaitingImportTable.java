/*
 * Lists contract purchase orders awaiting import, loaded from the contract manager. It adds
 * Import, Mark All and Unmark All buttons to the standard toolbar. Marking sets each row DTO's
 * selected flag and writes the list back to the model, then enables Import, which hands the
 * model's whole data array to the application access manager. Modify is relabelled as a details
 * button that opens a dialog listing an order's lines. Delete is refused for rows whose processed
 * value is 0.
 */
package obvatia.forms.contract;

import obvatia.dto.contract.DTOEDI_I_ContractPOHeader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.contract.ContractPOAwaitingImportTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContractPOAwaitingImportTable extends JABSTablePanel {

	/**
	 * The field is transient, so it can be null after deserialization; createActionsAndButtons
	 * reloads it in that case.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractPOAwaitingImport_Res");
	private JABSButton btnImport;
	private JABSButton btnMarkAll;
	private JABSButton btnUnMarkAll;

	boolean isDataSelected;


	public ContractPOAwaitingImportTable(Frame parent) {
        // Passes the table flags and panel code straight to the superclass and turns off the row
        // counter in the status bar.
        super(false, 118, false, false, true, false);
        setTitle(res.getString("titlePurchaseOrders"));
        setDisplayCounterInStatusBar(false);
	}


    public Collection getCollection(SelectionCriteria conditions) throws Exception {
        return   ProxyAppServer.getInstance().getContractMgr().getContractPOsAwaitingImport();
    }

    @Override
    protected IABSTableModel initTableModel() {
        // Passes this panel to the model's constructor; enableImportBtn is public so the Import
        // button can also be toggled from outside the panel.
        return new ContractPOAwaitingImportTableModel(this);
    }

    @Override
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 60));
		tcm.addColumn(new TableColumn(1, 180));
		tcm.addColumn(new TableColumn(2, 80));
		tcm.addColumn(new TableColumn(3, 120));
		tcm.addColumn(new TableColumn(4, 180));
		tcm.addColumn(new TableColumn(5, 180));
		tcm.addColumn(new TableColumn(6, 150));
		tcm.addColumn(new TableColumn(7, 150));
		tcm.addColumn(new TableColumn(8, 80));
		tcm.addColumn(new TableColumn(9, 60));
		tcm.addColumn(new TableColumn(10, 80));
		tcm.addColumn(new TableColumn(11, 100));
        return tcm;
    }

    @Override
    protected void configureTable() {
        // Keeps Enter from moving the selection to the next row.
        table.setNextRowOnEnter(false);
    }


	@Override
	protected void createActionsAndButtons() {
		super.createActionsAndButtons();

        // The bundle can be null here if this runs before field initializers, such as from the
        // superclass constructor, or after deserialization.
        if (res == null) {
            this.res = ABSResourceBundle.getBundle("ContractPOAwaitingImport_Res");
        }

		btnImport = new JABSButton(true);
		btnImport.setText(res.getString("btnImport"));
		btnImport.setTABTraverseable(false);
		btnImport.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/import.png"));
		// Import starts disabled and is enabled by actionMarkAll or enableImportBtn.
		btnImport.setEnabled(false);
		btnImport.addActionListener(ev -> actionImport());

		btnMarkAll = new JABSButton(true);
		btnMarkAll.setText(res.getString("btnMarkAll_Text"));
		btnMarkAll.setTABTraverseable(false);
		btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
		var markAllAction = new AbstractAction("markall") {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionMarkAll();
			}
		};
		// Binds Ctrl+A on key release anywhere in the focused window to the "markall" key. The
		// action map entry below is stored under the action's NAME, which is that same key.
		btnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, true), "markall");
		btnMarkAll.getActionMap().put(markAllAction.getValue(Action.NAME), markAllAction);
		btnMarkAll.addActionListener(ev -> actionMarkAll());

		btnUnMarkAll = new JABSButton(true);
		btnUnMarkAll.setText(res.getString("btnUnMarkAll_Text"));
		btnUnMarkAll.setTABTraverseable(false);
		btnUnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));
		var unmarkAllAction = new AbstractAction("unmarkall") {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionUnMarkAll();
			}
		};
		// Ctrl+U on key release is bound to Unmark All in the same way as Mark All.
		btnUnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK, true), "unmarkall");
		btnUnMarkAll.getActionMap().put(unmarkAllAction.getValue(Action.NAME), unmarkAllAction);
		btnUnMarkAll.addActionListener(ev -> actionUnMarkAll());
	}

	protected void actionImport() {
		try {
			// Sends every row in the model, each carrying its selected flag. A server error is
			// printed and shown in an error dialog, and the grid is not refreshed here.
			ProxyAppServer.getInstance().getApplicationAccessMgr().callImportContractPOForSelectedRows(this.tableModel.getDataArray());
		} catch (ServerArchipelException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public void actionMarkAll() {
		refreshRows(true);
		btnImport.setEnabled(true);
	}

	public void actionUnMarkAll() {
		refreshRows(false);
		btnImport.setEnabled(false);
	}

	private void refreshRows(boolean selected) {
		// Sets the flag on every row, then passes the list back through setDataArray so the model
		// takes the change.
		ArrayList<DTOEDI_I_ContractPOHeader> rows = this.tableModel.getDataArray();
		rows.stream().forEach(edi_I_contractPO -> edi_I_contractPO.setSelected(selected));
		this.tableModel.setDataArray(rows);
	}

    @Override
    protected ArrayList<JABSButton> getButtonsToolBarStandard() {
        ArrayList<JABSButton> tbList = new ArrayList<>();

        // When present, Modify is given the details icon and text; the order of this list is the
        // toolbar order.
        if (btnModify != null) {
            ABSResourceBundle resButtons = ABSResourceBundle.getBundle("Buttons_Res");
            btnModify.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
            btnModify.setText(resButtons.getString("btnDetails_Text"));
            if (ABSSettings.isShowToolbarText()){
                btnModify.setABSText();
            }
        }
        tbList.add(btnImport);
        tbList.add(btnModify);
        tbList.add(btnDelete);
        tbList.add(btnMarkAll);
        tbList.add(btnUnMarkAll);
        return tbList;
    }

    @Override
    protected DataEntryFormIC createDataEntryDialog()
            throws Exception {
        // The lines dialog always uses access level 1, and its constructor passes 1 to the
        // superclass whatever argument it gets.
        return new ContractPOLinesAwaitingImportDialog(1, tableModel);
    }

    @Override
    public void deleteRecord(long id) throws Exception {
		// Ignores the id argument and acts on the selected row instead, converting its view index
		// to a model index.
		DTOEDI_I_ContractPOHeader dto = (DTOEDI_I_ContractPOHeader) tableModel
				.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		// A row with processed value 0 only triggers an error message; any other value deletes the
		// order by the number from getUspsOrderNumber.
		if (dto.getProcessed() == 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgCanOnlyDeleteErrors"), res.getString("msgError"),
					JOptionPane.ERROR_MESSAGE);
		} else {
			ProxyAppServer.getInstance().getContractMgr().deleteEDI_I_ContractPO(dto.getUspsOrderNumber());
		}
    }

    /**
     * Dialog showing the lines of a purchase order awaiting import
     */
    public class ContractPOLinesAwaitingImportDialog extends JDataEntryDialog {

		public ContractPOLinesAwaitingImportDialog(int accessLevel, IABSTableModel myModel)	throws Exception {
            super(1, myModel, false);
            // The title comes from the outer panel's purchase order bundle.
            setTitleForm(ContractPOAwaitingImportTable.this.res.getString("titleContractPOLinesAwaitingImportDialog"));
        }

        @Override
        protected JContractPOLinesAwaitingImport createPresentationObject() {
            return new JContractPOLinesAwaitingImport();
        }
    }

	public void enableImportBtn(boolean enabled) {
		btnImport.setEnabled(enabled);
	}
}
