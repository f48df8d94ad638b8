/*
 * Shows one packing note's delivery lines in a table that is either read-only or editable, with
 * the note's customer and delivery date above it. The constructor reads the ORDEREDQTYEDITABLE
 * setting, builds the form through jbInit, then packs, centers and shows the dialog itself.
 * deliveryTableShouldBeEditable combines that setting with the note's status. jbInit, buildToolBar
 * and repopulateTable use it to decide whether the table is editable and whether a save button
 * exists. In editable mode, text changes in the table set somethingChanged and enable the save
 * button. actionSave writes all lines to the server, and closing with unsaved changes first asks
 * whether to save.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.IExternalField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSScrollableToolBar;
import obvatia.swing.JABSTable;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSSaveAndExitButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class BulkDeliveryOverviewDialog extends
		ABSSimpleDialog implements PropertyChangeListener {

	/**
	 * ABSResourceBundle object that connect to correspond resources property
	 * file
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("BulkDeliveryNote_Res");

	/**
	 * Lines table, built in jbInit with its own column model, renderers and sort order; actionSave
	 * reads its model data and actionsBeforeClosing forwards to it.
	 */
	DeliveryNoteLinesTable deliveryNoteLinesTable;
	/**
	 * May be null, as the default constructor passes; every use is guarded, and when present it is
	 * given the packing note as its current object.
	 */
	JABSPresentationObject parentDataEntryForm;

	private PackingNote packingnote;

	private JABSButton btnSaveAndExit;
	/**
	 * Server setting ORDEREDQTYEDITABLE; it stays false when reading it throws, which leaves the
	 * table read-only.
	 */
	private boolean settingOrderedQtyEditable;
	/**
	 * True from the first counted text change in the editable table until a save, a No answer in
	 * actionClose or an ancestor event clears it.
	 */
	private boolean somethingChanged = false;

	/**
	 * Opens for a new empty packing note, with the main frame as owner and no parent form.
	 */
	public BulkDeliveryOverviewDialog() {
		this(MainFrame.getInstance(), null, new PackingNote());
	}
	/**
	 * Constructor
	 * @param frame
	 * @param parentDataEntryForm
	 * @param packingnote
	 */
	public BulkDeliveryOverviewDialog(Frame frame, JABSPresentationObject parentDataEntryForm, PackingNote packingnote) {
		super(frame);
		this.parentDataEntryForm = parentDataEntryForm;

		this.packingnote = packingnote;
		packingnote.setEmailMayBeSent(false);
		
		settingOrderedQtyEditable=false;
		// Read before jbInit because deliveryTableShouldBeEditable, which jbInit calls, depends on
		// it.
		try {
			settingOrderedQtyEditable=ProxyAppServer.getInstance().getBooleanSettingValue("ORDEREDQTYEDITABLE");
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		

		try {
			jbInit();
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			// A failed build disposes the dialog and returns before pack and setVisible, so the
			// dialog is never shown.
			dispose();
			return;
		}
		pack();
		centerDialog();

		setVisible(true);
	}

	public void jbInit() throws Exception {
		//First - call the inherited method
		super.jbInit();

		setTitleDialog( res.getString("Bulk_Delivery") );

		ABSGridBagPanel northPanel = new ABSGridBagPanel();

		Customer customer = packingnote.getCustomer();
		// Only a customer with a positive ID is reloaded from the server as minimal info;
		// otherwise the note's own customer object, possibly null, is shown and handed to the
		// table.
		if (( customer != null ) && ( customer.getID() > 0 )){
			customer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().
				getCustomerMinimalInfo(customer.getID());
		}
		JLabel lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text1"));
		JABSRedisplayField txtCustomer = new JABSRedisplayField();
		txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		if ( customer != null )
			txtCustomer.setText( String.valueOf(customer.getNumber()), customer.getName() );

		JLabel lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate_Text"));
		JABSRedisplayDate txtDate = new JABSRedisplayDate(4);
		txtDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtDate.setDate(packingnote.getDeliveryDate());

		JABSRedisplayDate txtRedisplayDate = new JABSRedisplayDate(0);
		txtRedisplayDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtRedisplayDate.setDate(packingnote.getDeliveryDate());
		
		northPanel.addComponent(lblCustomer, 1, 1);
		northPanel.addComponent(txtCustomer, 1, 2, 2, 1);

		northPanel.addComponent(lblDate, 2, 1);
		northPanel.addComponent(txtDate, 2, 2);

		northPanel.addFilledComponent(txtRedisplayDate, 2, 3, 1, 1, 2);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(northPanel, BorderLayout.WEST);

		if (parentDataEntryForm!=null)  parentDataEntryForm.setCurrentObject(packingnote);
		
		// Anonymous subclass that fixes the visible columns, colours the quantity cells and keeps
		// the toolbar buttons disabled.
		deliveryNoteLinesTable =  new DeliveryNoteLinesTable(parentDataEntryForm, false, true) {

			protected TableColumnModel initTableColumnModel() {

			TableColumnModel tcm = new DefaultTableColumnModel();

 			// Each TableColumn maps a model index to a width; model columns 1 and 2 appear in
 			// swapped view order, and model column 14 is shown last at 120 pixels.
 			tcm.addColumn( new TableColumn( 0, 70) );
 			tcm.addColumn( new TableColumn( 2, 80) );
			tcm.addColumn( new TableColumn( 1, 70) );
			tcm.addColumn( new TableColumn( 3, 70) );
			tcm.addColumn( new TableColumn( 4, 70) );
			tcm.addColumn( new TableColumn( 5, 70) );
			tcm.addColumn( new TableColumn( 14, 120) );

			return tcm;
		}

		protected void configureTable(){

			// Both renderers are keyed by model column, and the colour logic reads columns 5 and
			// 13 whichever cell is being painted.
			table.setCellRenderer(5, new MyColorCellRenderer());
			table.setCellRenderer(13, new MyColorCellRenderer());
			// Sort criteria are added in order: model column 14 first, then column 0.
			table.addSortCriteria(14, false, false);
            table.addSortCriteria(0, true, true);
		}

			protected void refreshToolbar() {
				super.refreshToolbar();
				// Runs after the inherited refresh so that any buttons it enabled end up disabled.
				disableToolbarButtons();
			}
				
			class MyColorCellRenderer extends DefaultTableCellRenderer{
				public Component getTableCellRendererComponent
					(JTable table, Object value, boolean isSelected,
					 boolean hasFocus, int row, int col) {
						JABSTable absTable = (JABSTable)table;
						// Reset to the table foreground on every call because one renderer
						// instance paints many cells and would otherwise keep the previous row's
						// colour.
						Color color = table.getForeground();

						Object orderedObject  = absTable.getModel().getValueAt(row, 13);
						Object deliveredObject  = absTable.getModel().getValueAt(row, 5);
						
						if (orderedObject != null && deliveredObject != null){
							// Both model values must be Integer when present; any other type makes
							// the cast throw.
							int delivered = ((Integer)deliveredObject).intValue();
							int ordered = ((Integer)orderedObject).intValue();
							// Delivered (model column 5) is compared with ordered (model column
							// 13). For example, delivered 12 against ordered 10 gives blue, 10
							// against 10 gives dark green, and 8 against 10 gives red. The table's
							// foreground is used when either value is null.
							if (delivered - ordered > 0)  {
								color = Color.blue;
							} else if (delivered - ordered == 0) {
								color = ABSStyleProperties.NEW_GREEN_COLOR.darker();
							}else if (delivered - ordered < 0) {
								color = ABSStyleProperties.NEW_RED_COLOR;
							}
						}
						// Set before calling super: DefaultTableCellRenderer stores this as its
						// unselected foreground, which super then applies to non-selected cells.
						setForeground(color);

						Component comp = super.getTableCellRendererComponent
							(table, value, isSelected, hasFocus, row, col);
						return comp;
				}
			}
		};

		SelectionCriteria sc = new SelectionCriteria();
		// Loads the lines of this packing note whose load_product_size is Y; repopulateTable
		// builds the same criteria, so the two must change together.
		sc.addCondition("packingnote_id", 1,  packingnote.getID(), 9);
		sc.addEqualCondition("load_product_size", "Y");
		// The editability passed here must agree with setAccessLevel below and with the save
		// button in buildToolBar; all three come from deliveryTableShouldBeEditable.
		deliveryNoteLinesTable.populateNoSort(sc, deliveryTableShouldBeEditable());
		deliveryNoteLinesTable.setPreferredSize(new Dimension(600, 300));
		deliveryNoteLinesTable.setFromBulkFrom(true);
		deliveryNoteLinesTable.setRedisplayFields(customer, packingnote.getDepartment(), packingnote.getInvoiceBU(), false);

		if (parentDataEntryForm != null)
			parentDataEntryForm.setCurrentObject(packingnote);

		if (deliveryTableShouldBeEditable()) {
			deliveryNoteLinesTable.setAccessLevel(0);
			// Only the editable table is listened to, so propertyChange, and with it
			// somethingChanged, is active only in editable mode.
			deliveryNoteLinesTable.getTable().addPropertyChangeListener(this);

		}else
			deliveryNoteLinesTable.setAccessLevel(1);

		JPanel panel2 = new JPanel(new BorderLayout());
		panel2.add(panel, BorderLayout.NORTH);
		panel2.add(deliveryNoteLinesTable, BorderLayout.CENTER);

		getContentPane().add(panel2, BorderLayout.CENTER);
	}

	/**
	 * Build the toolbar for the dialog. returns a panel containing a button to
	 * save the lines when they are editable, and the exit button.
	 * @return toolbar to be used for the datentry form
	 */
	protected JABSScrollableToolBar buildToolBar() {

		//Prepare an array list that will hold all the buttons that will be added
		//to the toolbar
		ArrayList listToolBar = new ArrayList();

		// The save button exists only in editable mode; setSomethingChanged dereferences it, so
		// that method must only run after this branch has created it.
		if (deliveryTableShouldBeEditable()) {
			btnSaveAndExit = new JABSSaveAndExitButton(true);

			AbstractAction saveAction = new AbstractAction("save"){
				public void actionPerformed(ActionEvent e) {
					actionSave();
				}
			};

			btnSaveAndExit.setTABTraverseable(false);
			// F10 is bound on key release for the whole focused window and runs the same
			// actionSave as a click.
			btnSaveAndExit.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW).
					put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, true), "save");
			btnSaveAndExit.getActionMap().put(saveAction.getValue(AbstractAction.NAME), saveAction);


			btnSaveAndExit.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						 actionSave();
					}
				});
			// Starts disabled; propertyChange enables it after the first counted text edit.
			btnSaveAndExit.setEnabled(false);

			/*
			on Cancel only need to change Icon and description
			 */
			ABSResourceBundle buttonsRes = ABSResourceBundle.getBundle("Buttons_Res");
			// In editable mode the inherited exit button is relabelled Cancel and given a cancel
			// icon; its action stays as inherited.
			btnExit.setText(buttonsRes.getString("btn_Cancel"));
			btnExit.setIcon(ABSIconProvider.getInstance().
					getImageIcon("/obvatia/icons/Cancel.gif"));

			//Add the save button as first button in the toolbar
			listToolBar.add(btnSaveAndExit);
		}
		//Add the exit button as next button on the toolbar
		listToolBar.add(btnExit);

		return new JABSScrollableToolBar(listToolBar);

	}


	public boolean actionsBeforeClosing(){
		// Lets the lines table run its own closing steps; closing is never vetoed here.
		deliveryNoteLinesTable.actionCloseDataEntryDialog();
		return true;
	}



	/**
	 * Reloads with the same criteria as jbInit and re-evaluates editability, so a changed note
	 * status is reflected in the reload.
	 */
	public void repopulateTable() {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("packingnote_id", 1,  packingnote.getID(), 9);
		sc.addEqualCondition("load_product_size", "Y");
		deliveryNoteLinesTable.populateNoSort(sc, deliveryTableShouldBeEditable());
	}



	/**
	 * Disposes the dialog and clears the change flag once the lines are stored. When the store
	 * throws, the error goes to ExceptionHandler, the dialog stays open and false is returned.
	 */
	private boolean actionSave() {

			// The whole model array is copied into the note before the server call, so the note
			// holds the edited lines even when storing fails.
			packingnote.setAllPackingNoteLines( deliveryNoteLinesTable.getTableModel().getDataArray());
			try {
				ProxyAppServer.getInstance().getDeliveryMgr().storeAllPackingNotesLines(packingnote.getID(), packingnote.getAllPackingNoteLines());
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
				return false;
			}

			// Reached only after a successful store.
			btnSaveAndExit.setEnabled(false);
			somethingChanged = false;
			dispose();
		return true;
	}


	 public boolean actionClose(){
	 	if (somethingChanged) { //if there are changes, confirm if they
		 int option = JOptionPane.showConfirmDialog(this, res.getString("msgYou_made_some_changes"),	//should  be saved
			  res.getString("msgConfirmation"), JOptionPane.YES_NO_CANCEL_OPTION);
			// Yes returns the save result, so a failed save keeps the dialog open; Cancel or
			// closing the prompt returns false; No clears the flag and falls through to dispose.
			if (JOptionPane.YES_OPTION == option)
				return actionSave();
			else if ((JOptionPane.CANCEL_OPTION == option) ||
			(JOptionPane.CLOSED_OPTION == option))
				return false;
			else {
				setSomethingChanged(false);
			}
		}

		dispose();
	 	return true;
	 }

	protected void processWindowEvent(WindowEvent e) {

		boolean act = true;
		// Only WINDOW_CLOSING goes through actionClose; when it returns false the event is not
		// passed on and the window stays open.
		if (e.getID() == WindowEvent.WINDOW_CLOSING )
			act = actionClose();
		if (act)
			super.processWindowEvent(e);
	}

	private boolean deliveryTableShouldBeEditable() {
		if (packingnote == null) return false;

		// Editable only when the setting is on and the status code is 10 or 20; a null note or a
		// null status gives false.
		if (settingOrderedQtyEditable &&
		( (packingnote.getStatus()!=null) && (packingnote.getStatus().getCode().equals("10") || packingnote.getStatus().getCode().equals("20")) )) return true;
		return false;

	}

	public PackingNote getPackingnote() {
		return packingnote; 
	}

	public void setSomethingChanged(boolean changed) {
		btnSaveAndExit.setEnabled(changed);
		somethingChanged = changed;
	}
	public void propertyChange(PropertyChangeEvent evt) {
		// Text changes from IExternalField sources are ignored and any other text change marks the
		// form as changed; an ancestor event resets the flag, so the table being added to the
		// dialog does not count as an edit.
		if (evt.getPropertyName().equals("text")) {
			if (evt.getSource() instanceof IExternalField) {
			} else {
				setSomethingChanged(true);
			}
		}else if (evt.getPropertyName().equals("ancestor"))
			//opening happened
			setSomethingChanged(false);
	}

}
