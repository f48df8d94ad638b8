/*
 * Shows the garment dispenser messages in an editable three-column table and writes edited
 * messages back through the garment manager. getCollection fetches the messages once and keeps
 * them in data until Cancel clears it. Table property events named "text" set the dirty flag, and
 * setSomethingChanged then enables the Save & Exit and Cancel buttons built in
 * getButtonsToolBarSpecial. Save commits any open cell edit and stores only rows flagged 'U'.
 * Cancel drops the cached rows and repopulates.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.GarmentDispenserMessage;
import obvatia.models.garment.GarmentDispenserMessagesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSSaveButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class GarmentDispenserMessagesTable extends JABSTablePanel implements PropertyChangeListener {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("GarmentDispenser_Res");

	private JABSButton btnCancel;
	private JABSButton btnSave;
	/**
	 * Dirty flag. Its setter also enables or disables btnSave and btnCancel, so the setter needs
	 * both buttons to exist.
	 */
	private boolean somethingChanged;

	/**
	 * Messages cached from the server. While this is null, the next getCollection call queries the
	 * server again.
	 */
	ArrayList data = null;

	public GarmentDispenserMessagesTable(JABSPresentationObject parentDataEntryForm) {
		super(true, 0);
		setTitle(res.getString("titleMessages"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setParentPresentationObject(parentDataEntryForm);

		populate();
		// Set directly rather than through setSomethingChanged, so the buttons keep the enabled
		// state the toolbar code gave them.
		somethingChanged = false;
		// Registered after populate, so events fired while the first rows load are not heard and
		// cannot mark the panel dirty.
		table.addPropertyChangeListener(this);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;

	}
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only "text" events count as edits. The flag stays set until a save or cancel succeeds.
		if (evt.getPropertyName().equals("text")) {
			setSomethingChanged(true);
		}
	}

	public boolean isSomethingChanged() {
		return somethingChanged;
	}

	public void setSomethingChanged(boolean somethingChanged) {
		this.somethingChanged = somethingChanged;

		btnSave.setEnabled(somethingChanged);
		btnCancel.setEnabled(somethingChanged);
	}

	protected ArrayList getButtonsToolBarSpecial() {
		// The bundle is loaded again here. If the base panel builds its toolbar inside its own
		// constructor, the field initializer for res has not run yet and res would still be null.
		res = ABSResourceBundle.getBundle("GarmentDispenser_Res");
		ArrayList listToolBar = new ArrayList();


		btnSave = new JABSSaveButton(true);
		btnSave.setText(res.getString("btnSave&Exit"));
        btnSave.setFocusPainted (false);
        btnSave.setTABTraverseable (false);
				// Clicking runs actionSave. Its boolean result is ignored.
				btnSave.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionSave();
				}
			});

			// F10 is bound to a no-op action
			AbstractAction saveAction = new AbstractAction("save") {
				public void actionPerformed(ActionEvent e) {
				}
			};
			btnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
					put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");

			btnSave.getActionMap().
					put(saveAction.getValue(AbstractAction.NAME), saveAction);

			listToolBar.add(btnSave);


		btnCancel = new JABSCancelButton(true);
        btnCancel.setFocusPainted (false);
        btnCancel.setTABTraverseable (false);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		});

		// Escape pressed anywhere in the focused window runs the same cancel as the button. The
		// third argument of getKeyStroke is true, so the action fires on key release.
		AbstractAction cancelAction = new AbstractAction("cancel") {
			public void actionPerformed(ActionEvent e) {
				actionCancel();
			}
		};
		btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
				put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "cancel");

		btnCancel.getActionMap().
				put(cancelAction.getValue(AbstractAction.NAME), cancelAction);

		listToolBar.add(btnCancel);
		return listToolBar;
	}

	public void deleteRecord(long id) throws Exception {

	}

	protected IABSTableModel initTableModel() {
		return new GarmentDispenserMessagesTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();

		// Each TableColumn maps a model column index to a preferred width. Model column 0 is not
		// displayed.
		tcm.addColumn(new TableColumn(1,75));
		tcm.addColumn(new TableColumn(2,150));
		tcm.addColumn(new TableColumn(3,300));

		return tcm;
	}
	/**
	 * A null criteria object is replaced with a new one. A criteria object passed in is changed in
	 * place by the conditions added below.
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception{
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		// Both INTERFACE conditions are added on every call, even when data is already cached and
		// no query runs.
		sc.addCondition("INTERFACE", 1, Integer.valueOf(5),
									9);
		sc.addCondition("INTERFACE", 1, Integer.valueOf(5),
									10);

		if (data == null)
			data = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, GarmentDispenserMessage.class);
		return data;
	}

	protected boolean actionSave() {

		try {
			// Stops any open editor first, so its value reaches the model before the rows are
			// scanned.
			if (table.isEditing()) {
				table.getCellEditor().stopCellEditing();
			}
			ArrayList gdmListForUpdate = new ArrayList();

			for (int i = 0; i < tableModel.getRowCount(); i++) {
				GarmentDispenserMessage gdm = (GarmentDispenserMessage) tableModel.getObjectAt(i);
				// Only rows whose db flag is 'U' are collected. For example, 5 rows of which 2
				// carry 'U' give one store call with a list of 2 messages.
				if (gdm.getDbFlag() == 'U') {
					gdmListForUpdate.add(gdm);
				}
			}
			// With no 'U' rows the server is not called, but the dirty flag is still cleared and
			// true is returned.
			if (gdmListForUpdate.size() > 0) {
				ProxyAppServer.getInstance().getGarmentMgr().storeAllGarmentDispenserMessages(gdmListForUpdate);
			}

			setSomethingChanged(false);
			return true;
		} catch (Exception e) {
			// On failure the dirty flag stays set, so Save and Cancel remain enabled, and the
			// method returns false.
			ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_save_"));
		}
		return false;
	}

	protected boolean actionCancel() {
		try {
			// Clearing the cache makes getCollection query the server again, which discards
			// unsaved edits in the table.
			data = null;
			populate();
			setSomethingChanged(false);
			return true;
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, res.getString("msgCannot_save_"));
		}
		return false;

	}
}
