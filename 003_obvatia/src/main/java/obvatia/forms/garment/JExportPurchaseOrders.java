package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Form to export purchase orders.
 *
 */
public class JExportPurchaseOrders extends JABSPresentationObject {

	/**
	 * Resource needed for i18n support.
	 */
	ABSResourceBundle res;

	JTabbedPane mainPanel;
	JLabel lblExportDate;
	JABSDateField dfExportDate;
	PurchaseOrderNotExportedTable notExportedTable;
	PurchaseOrderExportedTable exportedTable;

	/**
	 * Refreshes both tables and then the record counter of the selected tab. An empty export date
	 * is first set to today.
	 */
	public void populateTables() {
		/**
		 * populate table of Not Yet Exported
		 */
		notExportedTable.populate();
		/**
		 * The table of Exported orders is populated for the value of field
		 * Export date, which defaults to today when empty.
		 */
		if (dfExportDate.getSQLDate() == null) {
			// Setting the date may fire the date field's property listener, which can populate the
			// exported table once before the call below does.
			dfExportDate.setDate(new java.sql.Date(System.currentTimeMillis()));

		}
		exportedTable.populate(dfExportDate.getSQLDate());

		/*
		 * Display the record counter of the selected tab. Switch case depend
		 * on number of tabs
		 */
		switch (mainPanel.getSelectedIndex()) {
		case 0:
			/* Not Yet Exported tab is selected */
			notExportedTable.displayCounter();
			break;
		case 1:
			/* Exported tab is selected */

			exportedTable.displayCounter();
			break;
		default:
			// do nothing
		}
	}

	protected void mapObjectToScreen(PersistentObject po) {
	}

	protected void mapScreenToObject(PersistentObject po) {
	}

	public PersistentObject load(long oID) {
		return null;
	}

	public void store() {
	}

	public void create() {
	}

	public void remove() {
	}

	/**
	 * Always false, so this export form never reports unsaved changes.
	 */
	public boolean isSomethingChanged() {
		return false;
	}

	protected void initialize() {
		res = ABSResourceBundle.getBundle("ExportPurchaseOrders_Res");
		lblExportDate = new JLabel();
		lblExportDate.setText(res.getString("lblExportDate_Text"));
		dfExportDate = new JABSDateField();
		dfExportDate.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				/**
				 * If selected item is changed in combo box, populate table of
				 * exported orders
				 */

				if ((evt.getPropertyName()).equals("selectedItem")) {
					// This listener is added in initialize, before jbInit creates exportedTable.
					// An event fired before then would find the table null.
					exportedTable.populate(dfExportDate.getSQLDate());
				}
			}
		});
		lblExportDate.setLabelFor(dfExportDate);
	}

	protected void jbInit() {

		/** initialize the graphic elements */
		initialize();

		// Created after initialize, so the date listener's reference is only valid from here on.
		notExportedTable = new PurchaseOrderNotExportedTable(this);
		exportedTable = new PurchaseOrderExportedTable(this);
		mainPanel = new JTabbedPane();
		mainPanel.addTab(res.getString("tabNot_yet_exported"), notExportedTable);

		/** Panel with date select components */
		JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel2.add(lblExportDate);
		panel2.add(dfExportDate);

		/**
		 * Table panel with exported objects. The panel with date selector is
		 * located above, in north position
		 */
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(panel2, BorderLayout.NORTH);
		panel.add(exportedTable, BorderLayout.CENTER);

		mainPanel.addTab(res.getString("tabExported"), panel);
		/**
		 * Main panel in center position
		 */
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);

		/** Create a change listener for the tabs */
		ChangeListener changeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				/** When changing an index, call the method to count number of records */
				int index = ((JTabbedPane) e.getSource()).getSelectedIndex();
				switch (index) {/* depend on number of tabs */
				case 0:
					/* Not Yet Exported tab is selected */
					notExportedTable.displayCounter();
					break;
				case 1:
					/* Exported tab is selected */
					exportedTable.displayCounter();
					break;
				default:
					// do nothing
				}
			}
		};

		mainPanel.addChangeListener(changeListener);

	}
}
