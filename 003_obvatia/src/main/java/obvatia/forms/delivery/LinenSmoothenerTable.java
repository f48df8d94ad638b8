/*
 * Shows a grid of pre-packing notes for the current business unit, filtered by header controls for
 * date, route, packing department and customer range, and runs follow-up steps on the selected
 * rows. getConditionsForFields turns the header into a SelectionCriteria, which getCollection
 * sends to the delivery manager; the grid reloads on focus when those criteria differ from prevSc.
 * The Reduce button opens a ReduceQuantitiesTable window, Make packing notes opens
 * PrintPackingNotesDlg, and both first check the selection with validateSelectedRows, while Cancel
 * starts CancelThread. Long server work runs in daemon threads that report to a progress dialog
 * and refresh the grid when they finish. While a child window is open, dialogOpened locks the grid
 * and dialogClosed unlocks it.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteVO;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.PlantDepartment;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.PlantDepartmentComboBox;
import obvatia.forms.scan.PrintContainerStickersForm;
import obvatia.models.delivery.LinenSmoothenerTableModel;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implements ListSelectionListener so that every change of the grid selection goes through
 * valueChanged to refreshToolbar, which keeps the three row buttons in step with the selection.
 */
public class LinenSmoothenerTable extends JABSTablePanel implements ListSelectionListener {

	/**
	 * Filled only when still null in createHeaderPanel, so the header build and the constructor
	 * share one bundle, and it is not loaded twice.
	 */
	protected transient ABSResourceBundle res;
	/**
	 * Set from the INTERNALCALC module of the current plant; it picks the business unit condition
	 * in getConditionsForFields and adds the internal processing filter to both customer search
	 * fields.
	 */
	private boolean hasInternalCalc;
    /**
     * Read from the DEFAULTVALRESTOREDELVAR setting in the constructor and used only as the
     * starting state of the restore checkbox in actionCancelNotes; it stays false when reading the
     * setting fails.
     */
    private boolean defaultValRestoreDelVar;
	// header
	protected JLabel lblDate;
	/**
	 * Its selected option, 1 to 4, decides whether dfDate filters on productionDate or
	 * deliveryDate and with which operator; any other option adds no date condition.
	 */
	protected JABSOptionsComboBox cmbDateSelection;
	protected JABSDateField dfDate;
	protected JABSCheckBox cbDrivingDate;
	protected JABSDateField dfDateRoute;
	protected JLabel lblRoute;
	protected RouteComboBox cmbRoute;
	protected JABSCheckBox cbPackingDepartment;
	protected PlantDepartmentComboBox cmbPackingDepartment;
	protected JLabel lblFromCustomer;
	protected JABSCustomerSearchField srfFromCustomer;
	protected JLabel lblTo;
	protected JABSCustomerSearchField srfToCustomer;
	protected JABSCheckBox cbAllCustomers;

	// toolbar
	protected JABSButton btnReduce;
	/**
	 * These three buttons start disabled and are switched together by refreshToolbar.
	 */
	protected JABSButton btnMakePackingNotes;
	protected JABSButton btnCancel;

	// form
	private DataEntryFormIC deliveryNoteDlg;
	/**
	 * Only one reduce window is kept: actionReduce disposes the earlier frame and destroys its
	 * table before it builds new ones.
	 */
	private JFrame reduceQuantitiesFrame;
	private ReduceQuantitiesTable reduceQuantitiesTable;
	/**
	 * Replaced on each actionMakePackingNotes call, which first disposes the previous instance.
	 */
	private PrintPackingNotesDlg printPackingNotesDlg;

	// selected criteria
	private SelectionCriteria prevSc;



	/**
	 * The parameter f is not used; the title and label come from res, which must already be loaded
	 * at this point.
	 */
	public LinenSmoothenerTable(Frame f) {
		super(true, 98, true, true, true);
		this.setTitle(res.getString("titleLinenSmoothener"));
		this.setInnerFaddingLabelText(res.getString("titlePrePackingNotes"));
		// Several rows may be selected, because reduce, make, print and cancel all act on every
		// selected row.
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// listener
		table.getSelectionModel().addListSelectionListener(this);
		// adjust the toolbar buttons
		adjustToolbarButtons(true);

		// reload the grid when the selection criteria changed since the last load
		table.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// When the date is empty newSc is null, so the check below never skips; prevSc
				// becomes null and populate runs, and getCollection then returns null.
				SelectionCriteria newSc = getConditionsForFields();
				if(newSc != null && SelectionCriteria.compareSelectionCriteria(newSc, prevSc))
					return;
				// A copy is stored so that later changes to the live criteria cannot make the next
				// comparison match by accident.
				prevSc = (newSc == null) ? null : (SelectionCriteria) newSc.makeCopy();
				populate();
			}
		});

        // Stays false if the setting call throws, and the error goes to ExceptionHandler.handle.
        defaultValRestoreDelVar = false;
        try {
            defaultValRestoreDelVar = ProxyAppServer.getInstance().getBooleanSettingValue("DEFAULTVALRESTOREDELVAR");
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
	}



	/**
	 * Builds the header controls, reads the module flag and the boundary customers, and lays them
	 * out. hasInternalCalc has to be set before the customer search fields are configured, because
	 * it decides whether they get the internal processing filter.
	 */
	@Override
	protected void createHeaderPanel() {

		if(res == null)
			res = ABSResourceBundle.getBundle("LinenSmoothener_Res");

        // Internal handling module
		hasInternalCalc = false;
		try {
			hasInternalCalc = ProxyAppServer.getInstance().hasModuleForCurrentPlant("INTERNALCALC");
		}
		catch(Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error reading module INTERNALCALC");
		}

		// setup components
		lblDate = new JLabel();
		lblDate.setText(res.getString("lblDate"));
		cmbDateSelection = new JMaintainDeliveryNotes.SelectionDateComboModel().createComboBox();
		cmbDateSelection.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		dfDate = new JABSDateField();

		cbDrivingDate = new JABSCheckBox();
		cbDrivingDate.setText(res.getString("cbDrivingDate"));
        cbDrivingDate.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e) {
               actionDrivingDate();
           }
        });
		dfDateRoute = new JABSDateField();
		// When the route date changes, the route combo reloads its routes for that date, so the
		// route list always matches dfDateRoute.
		dfDateRoute.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if(evt.getPropertyName().equals("selectedItem")) {
					cmbRoute.refreshForRouteControls(dfDateRoute.getSQLDate());
				}
			}
		});
		lblRoute = new JLabel();
		lblRoute.setText("  " + res.getString("lblRoute"));
		cmbRoute = RouteComboBox.createComboBox();
		cmbRoute.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Route date and route start disabled; actionDrivingDate enables them and makes a route
		// required once cbDrivingDate is checked.
		dfDateRoute.setEnabled(false);
		cmbRoute.setEnabled(false);
		cmbRoute.setNotNull(false);

		cbPackingDepartment = new JABSCheckBox();
		cbPackingDepartment.setText(res.getString("cbPackingDepartment"));
		cbPackingDepartment.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cbPackingDepartment.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionPackingDepartment();
			}
		});
		// With the workstation setting at 0 the checkbox is checked and disabled, so the
		// department filter is forced on; at 1 it is unchecked and the user may turn it on; any
		// other value leaves it unchecked and disabled.
		cbPackingDepartment.setEnabled(ABSSettings.getWorkstationSettings().getDelNoteAllPlantDepartments() == 1);
		cbPackingDepartment.setSelected(ABSSettings.getWorkstationSettings().getDelNoteAllPlantDepartments() == 0);
		cmbPackingDepartment = PlantDepartmentComboBox.createComboBox();
		cmbPackingDepartment.setPreferredSize(ABSGridBagPanel.LONG_3_FIELD);
		// Loads the departments of the plant of the current business unit; the combo follows the
		// checkbox for both enabled state and required state.
		cmbPackingDepartment.refresh(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
		cmbPackingDepartment.setEnabled(cbPackingDepartment.isSelected());
		cmbPackingDepartment.setNotNull(cbPackingDepartment.isSelected());

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer"));
		srfFromCustomer = new JABSCustomerSearchField();
        srfFromCustomer.setFilterForActiveFlag(false);
        srfFromCustomer.setFilterForActive(false);
        srfFromCustomer.setFilterForBusinessUnit(true);
        if(hasInternalCalc) {
        	srfFromCustomer.setFilterCustomerActivitiesInternalProcessingCurrentBU(true);
        }
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {
           public void actionPerformed(ActionEvent e) {
               // Choosing a from customer copies it into the to field, so a single customer is
               // selected in one step; choosing the minimum customer again leaves the to field as
               // it is, while clearing the from field also clears the to field.
               PersistentObject fromObject = srfFromCustomer.getPersistentObject();
               if(fromObject == null || !fromObject.equals(srfFromCustomer.getMinValue()))
            	   srfToCustomer.setPersistentObject(fromObject);
           }
        });
		lblFromCustomer.setLabelFor(srfFromCustomer);

		lblTo = new JLabel();
		lblTo.setText(res.getString("lblTo"));
		srfToCustomer = new JABSCustomerSearchField();
        srfToCustomer.setFilterForActiveFlag(false);
        srfToCustomer.setFilterForActive(false);
        srfToCustomer.setFilterForBusinessUnit(true);
        if(hasInternalCalc) {
        	srfToCustomer.setFilterCustomerActivitiesInternalProcessingCurrentBU(true);
        }
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblTo.setLabelFor(srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("cbAllCustomers"));
        cbAllCustomers.addActionListener(new java.awt.event.ActionListener() { 
            public void actionPerformed(ActionEvent e)
            { 
                actionAllCustomers();
            }
        });

        // Loads the lowest and highest customer of the business unit as the default range;
        // actionAllCustomers restores these two when All customers is unchecked, and if the call
        // fails only a log entry is written and both fields stay empty.
        try {
            minCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(true, true, ABSSettings.getCurrentBusinessUnit().getID(),
            		true, null);
        	maxCustomer = (Customer)ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(true, true, ABSSettings.getCurrentBusinessUnit().getID(),
            		true, null);
        	srfFromCustomer.setPersistentObject(minCustomer);
        	srfToCustomer.setPersistentObject(maxCustomer);
        }
        catch(ServerArchipelException sae) {
        	ExceptionHandler.handleWithLogOnly(sae,  "Error getting min and max customers");
        }

		// layout
		ABSGridBagPanel innerPanel = new ABSGridBagPanel();
		// idx is the first argument of each addComponent call and goes up after each group, which
		// gives four groups: date, driving date with route, packing department, and customer
		// range.
		int idx=1;
		innerPanel.addComponent(lblDate, idx, 1, 2, 1);
		innerPanel.addComponent(cmbDateSelection, idx, 3, 2, 1);
		innerPanel.addComponent(dfDate, idx, 5, 2, 1);
		idx++;
		innerPanel.addComponent(cbDrivingDate, idx, 1, 2, 1);
		innerPanel.addComponent(dfDateRoute, idx, 3, 1, 1);
		innerPanel.addComponent(lblRoute, idx, 4, 1, 1);
		innerPanel.addComponent(cmbRoute, idx, 5, 1, 1);
		idx++;
		innerPanel.addComponent(cbPackingDepartment, idx, 1, 2, 1);
		innerPanel.addComponent(cmbPackingDepartment, idx, 3, 3, 1);
		idx++;
		innerPanel.addComponent(lblFromCustomer, idx, 1, 2, 1);
		innerPanel.addComponent(srfFromCustomer, idx, 3, 3, 1);
		innerPanel.addComponent(lblTo, idx, 6, 1, 1);
		innerPanel.addComponent(srfToCustomer, idx, 7, 3, 1);
		innerPanel.addComponent(cbAllCustomers, idx, 10, 1, 1);
		idx++;

		// put the inner panel into the header panel
		headerPanel = new JPanel(new BorderLayout());
		headerPanel.add(innerPanel, BorderLayout.WEST);
	}



	/**
	 * Creates the Reduce, Make packing notes and Cancel buttons; each one runs its action from a
	 * click or from its function key (F4, F7, F9) anywhere in the focused window.
	 */
	@Override
	protected ArrayList getButtonsToolBarSpecial() {
		btnReduce = new JABSButton(true);
		btnReduce.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Adjust.gif"));
		btnReduce.setEnabled(false);
		btnReduce.setText(res.getString("btnReduce"));
		btnReduce.setToolTipText(res.getString("btnReduce") + " (F4)");
		btnReduce.setTABTraverseable(false);
		// add action
		AbstractAction reduceAction = new AbstractAction("reduceAction") {
			public void actionPerformed(ActionEvent e) {
				actionReduce();
			}
		};
		// The third argument of getKeyStroke is true, so the binding fires when the key is
		// released; the string "reduceAction" must equal the action name used as the action map
		// key on the next line.
		btnReduce.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true), "reduceAction");
		btnReduce.getActionMap().put(reduceAction.getValue(Action.NAME), reduceAction);
		// A click calls the same method as the key binding, so both paths behave the same.
		btnReduce.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionReduce();
			}
		});

		btnMakePackingNotes = new JABSButton(true);
		btnMakePackingNotes.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/generatepackingnote.gif"));
		btnMakePackingNotes.setEnabled(false);
		btnMakePackingNotes.setText(res.getString("btnMakePackingNotes"));
		btnMakePackingNotes.setToolTipText(res.getString("btnMakePackingNotes") + " (F7)");
		btnMakePackingNotes.setTABTraverseable(false);
		// add action
		AbstractAction makePackingNotesAction = new AbstractAction("makePackingNotesAction") {
			public void actionPerformed(ActionEvent e) {
				actionMakePackingNotes(true);
			}
		};
		btnMakePackingNotes.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0, true), "makePackingNotesAction");
		btnMakePackingNotes.getActionMap().put(makePackingNotesAction.getValue(Action.NAME), makePackingNotesAction);
		btnMakePackingNotes.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionMakePackingNotes(true);
			}
		});

		btnCancel = new JABSButton(true);
		btnCancel.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Cancel.gif"));
		btnCancel.setEnabled(false);
		btnCancel.setText(res.getString("btnCancel"));
		btnCancel.setToolTipText(res.getString("btnCancel") + " (F9)");
		btnCancel.setTABTraverseable(false);
		// add action
		AbstractAction cancelNotesAction = new AbstractAction("cancelNotesAction") {
			public void actionPerformed(ActionEvent e) {
				actionCancelNotes();
			}
		};
		btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0, true), "cancelNotesAction");
		btnCancel.getActionMap().put(cancelNotesAction.getValue(Action.NAME), cancelNotesAction);
		btnCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCancelNotes();
			}
		});

		// The order of this list is the order of the buttons handed to the toolbar.
		ArrayList btnList = new ArrayList();
		btnList.add(btnReduce);
		btnList.add(btnMakePackingNotes);
		btnList.add(btnCancel);

		return btnList;
	}


	/**
	 * The dialog for opening a single row is built on the shared table model; the created instance
	 * is kept so that actionDestroy can release it.
	 */
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		deliveryNoteDlg = new DeliveryNoteDialog(1, tableModel);
		return deliveryNoteDlg;
	}


	@Override
	protected IABSTableModel initTableModel() {
		return new LinenSmoothenerTableModel();
	}



	/**
	 * Only model columns 0, 1, 2, 3, 5, 7 and 8 are shown, each 90 pixels wide; columns 4 and 6 of
	 * LinenSmoothenerTableModel get no view column.
	 */
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 90));
		tcm.addColumn(new TableColumn(2, 90));
		tcm.addColumn(new TableColumn(3, 90));
		tcm.addColumn(new TableColumn(5, 90));
		tcm.addColumn(new TableColumn(7, 90));
		tcm.addColumn(new TableColumn(8, 90));
		return tcm;
	}



	/**
	 * The conditions passed in are ignored; the query is always built from the header fields.
	 */
	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		SelectionCriteria sc = getConditionsForFields();
		// A null result means the header is incomplete, for example no date or a missing route,
		// and no server call is made.
		if(sc == null)
			return null;

        return ProxyAppServer.getInstance().getDeliveryMgr().getPrePackingNotesForLinenSmoothener(sc);

	}



	/**
	 * Builds the load criteria from the header; it returns null when a required value is missing,
	 * and callers treat null as nothing to load.
	 */
	private SelectionCriteria getConditionsForFields() {
		SelectionCriteria sc = new SelectionCriteria();
		if(dfDate.getSQLDate() == null)
			return null;

    	// With the INTERNALCALC module present, notes are filtered through processORInternalBU
    	// instead of processBU, both with the current business unit ID.
    	if(hasInternalCalc) {
            sc.addCondition("processORInternalBU", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
    	}
    	else {
    		sc.addCondition("processBU", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
    	}
        // Besides the unit, every query carries a fixed statuscode condition and an origin
        // condition; these do not change with the header.
        sc.addCondition("statuscode", 1, "60", 9);
        sc.addCondition("origin", 2, Integer.valueOf(16), 9);
        switch(cmbDateSelection.getSelectedOption()) {
        case 1:
        	sc.addCondition("productionDate", 1, dfDate.getSQLDate(), 9);
        	break;
        case 2:
        	sc.addCondition("productionDate", 4, dfDate.getSQLDate(), 9);
        	break;
        case 3:
        	sc.addCondition("deliveryDate", 1, dfDate.getSQLDate(), 9);
        	break;
        case 4:
        	sc.addCondition("deliveryDate", 4, dfDate.getSQLDate(), 9);
        	break;
        default:
        	break;
        }
        if(cbDrivingDate.isSelected()) {
        	// A checked driving date without a route makes the whole query null.
        	if(cmbRoute.getSelectedItem() == null)
        		return null;
        	// get the routecontrol for the given route and date
        	RouteControl rc = null;
        	// When the route date is empty, or the route control lookup throws, rc stays null and
        	// the query runs without a routecontrol condition and without any message.
        	if(dfDateRoute.getSQLDate() != null)
        		try {
        			rc = (RouteControl)ProxyAppServer.getInstance().getBillingMgr().getRouteControlForRouteAndDate(((Route)cmbRoute.getSelectedItem()).getID(), ABSUtil.fromDateToLong(dfDateRoute.getSQLDate()));
        		}
        		catch(Exception ex) {
        			rc = null;
        		}
        	if(rc != null)
        		sc.addCondition("routecontrol", 1, Long.valueOf(rc.getID()), 9);
        }
        if(cbPackingDepartment.isSelected()) {
            // When the workstation is not set to all departments and has its own department, that
            // department is used whatever the combo holds; while the checkbox is disabled the
            // combo is also set to it so that the screen shows the filter actually applied.
            if(ABSSettings.getWorkstationSettings().getDelNoteAllPlantDepartments()==0 && ABSSettings.getWorkstationSettings().getPlantDepartment() != null) {
            	sc.addCondition("plantDepartment", 1, Long.valueOf(ABSSettings.getWorkstationSettings().getPlantDepartment().getID()), 9);
            	if(!cbPackingDepartment.isEnabled())
            		cmbPackingDepartment.setSelectedItem(ABSSettings.getWorkstationSettings().getPlantDepartment());
            }
            else {
            	// Otherwise a checked department box with an empty combo makes the query null.
            	if(cmbPackingDepartment.getSelectedItem() == null)
            		return null;
            	sc.addCondition("plantDepartment", 1, Long.valueOf(((PlantDepartment)cmbPackingDepartment.getSelectedItem()).getID()), 9);
            }
        }
        // The customer conditions are added only when both ends are filled; if either is empty the
        // query has no customer limit, just as when All customers is checked.
        if(!cbAllCustomers.isSelected() &&
        		srfFromCustomer.getSelectedCustomer() != null &&
        		srfToCustomer.getSelectedCustomer() != null) {
            sc.addCondition("customernumber", 4, Long.valueOf(srfFromCustomer.getSelectedCustomer().getNumber()), 9);
            sc.addCondition("customernumber", 5, Long.valueOf(srfToCustomer.getSelectedCustomer().getNumber()), 9);
        }
		return sc;
	}



	@Override
	public void deleteRecord(long id) throws Exception {
		// deleting is not supported here
	}



	/**
	 * Enables the three row buttons only at access level 0 with a non-empty grid and at least one
	 * selected row, then makes actionModifyOrInquiry follow btnModify.
	 */
	@Override
	protected void refreshToolbar() {
		super.refreshToolbar();
		boolean gridFilled = tableModel.getRowCount() != 0;
		boolean enableButtons = getAccessLevel() == 0 &&
								gridFilled && table.getSelectedRowCount() > 0;
		btnReduce.setEnabled(enableButtons);
		btnMakePackingNotes.setEnabled(enableButtons);
		btnCancel.setEnabled(enableButtons);
		actionModifyOrInquiry.setEnabled(btnModify.isEnabled());

	}



	public void valueChanged(ListSelectionEvent e) {
		refreshToolbar();
	}



	/**
	 * Opens a window for reducing the quantities of the selected notes. Any earlier reduce window
	 * is closed first, and nothing opens when validateSelectedRows fails.
	 */
	private void actionReduce() {
		if (reduceQuantitiesFrame != null)
			reduceQuantitiesFrame.dispose();
		if (reduceQuantitiesTable != null)
			reduceQuantitiesTable.actionDestroy();
		// check rows selected
		if(!validateSelectedRows())
			return;
		// get id's of selected rows
		ArrayList<Long> selectedRows = new ArrayList<Long>(table.getSelectedRowCount());
		// Selected view rows are mapped to model rows before they are read, so the right notes are
		// taken even when the grid is sorted.
		int selectedViewRows[] = table.getSelectedRows();
		for(int i=0; i<selectedViewRows.length; i++) {
			selectedRows.add(((DTOPackingNote)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedViewRows[i]))).getID());
		}

		// This frame replaces the default close handling; the exit action of the reduce table
		// decides what happens to this grid when the window closes.
		reduceQuantitiesFrame = new JFrame() {
			protected void processWindowEvent(WindowEvent e) {
				if (e.getID() == WindowEvent.WINDOW_CLOSING) {
					if (reduceQuantitiesTable != null) {
						switch (reduceQuantitiesTable.getExitAction()) {
							case 0: {
								// Exit action 0 lets the reduce table veto the close; returning
								// here leaves the window open and the grid still locked.
								if (!reduceQuantitiesTable.checkForClosingFrame())
									return;
								refreshToolbar();
							}
							break;
							// Exit action 1 reloads the grid.
							case 1: {
								populate();
							}
							break;
							// Exit action 2 opens the print dialog without validating again and
							// without creating notes, because false is passed.
							case 2: {
								actionMakePackingNotes(false);
							}
							break;
							default:
								break;
						}
					}

					setVisible(false);
					dispose();

					// Every close that gets this far unlocks the grid that dialogOpened locked
					// further down.
					dialogClosed();
				}
			}
		};
		reduceQuantitiesFrame.setTitle(res.getString("titleReduceQuantities"));
		// The toolbar stays disabled while the reduce window is open; refreshToolbar or a reload
		// later enables it again.
		toolBar.setEnableAllButtons(false);
		actionModifyOrInquiry.setEnabled(btnModify.isEnabled());

		reduceQuantitiesFrame.setIconImage(MainFrame.getInstance().getIconImage());
		JPanel contentPane = (JPanel) reduceQuantitiesFrame.getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(0, 2, 2, 2));
		contentPane.setLayout(new java.awt.BorderLayout());
		// The reduce table gets the row IDs and the last loaded criteria, and it is filled after
		// the access level is set, so that level is in place when it loads.
		reduceQuantitiesTable = new ReduceQuantitiesTable(selectedRows, prevSc);
		dialogOpened();
		contentPane.add(reduceQuantitiesTable);
		reduceQuantitiesTable.setAccessLevel(getAccessLevel());
		reduceQuantitiesTable.populate();
		reduceQuantitiesFrame.pack();
		reduceQuantitiesFrame.setLocationRelativeTo(getParentFrame());
		reduceQuantitiesFrame.setVisible(true);
	}



	/**
	 * With makePackingNotes true (the button or F7) the rows are validated and the dialog creates
	 * notes on OK; with false (from the reduce window) it only prints or finalizes.
	 */
	private void actionMakePackingNotes(boolean makePackingNotes) {
		if(printPackingNotesDlg != null)
			printPackingNotesDlg.dispose();

		// check selected rows
		if(makePackingNotes && !validateSelectedRows())
			return;

		// dialogOpened is called before the dialog is shown; actionOk and actionCancel both call
		// dialogClosed, which unlocks the grid again.
		printPackingNotesDlg = new PrintPackingNotesDlg(makePackingNotes);
		dialogOpened();
		toolBar.setEnableAllButtons(false);
		actionModifyOrInquiry.setEnabled(btnModify.isEnabled());
		printPackingNotesDlg.setVisible(true);
	}



	/**
	 * Checks if selected rows are pre-packing notes.
	 * @return boolean
	 */
	private boolean validateSelectedRows() {
		// get id's of selected rows
		ArrayList<Long> selectedRows = new ArrayList<Long>(table.getSelectedRowCount());
		// Three lists are filled in one pass: note numbers to compare with child notes, IDs for
		// the server check, and the distinct corrected note numbers that differ from the row's own
		// number.
		ArrayList<Long> packingNotesIDs = new ArrayList<Long>(table.getSelectedRowCount());
		ArrayList<Long> bulkNotesForSelectedRows = new ArrayList<Long>();
		int selectedViewRows[] = table.getSelectedRows();
		for(int i=0; i<selectedViewRows.length; i++) {
			DTOPackingNote dto = ((DTOPackingNote)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedViewRows[i])));
			selectedRows.add(dto.getNoteNumber());
			packingNotesIDs.add(dto.getID());
			// A row whose corrected note number is above zero and not its own number belongs to a
			// bulk note; each bulk number is added once.
			if(dto.getCorrectedNoteNumber() > 0  &&  dto.getCorrectedNoteNumber() != dto.getNoteNumber() && !bulkNotesForSelectedRows.contains(dto.getCorrectedNoteNumber()))
				bulkNotesForSelectedRows.add(dto.getCorrectedNoteNumber());
		}
		
		// check if bulk notes for the selected rows
		if(!bulkNotesForSelectedRows.isEmpty()) {
			// get all child notes for the bulknotes
			try {
				// For each bulk note involved, all of its child notes must be selected. Example:
				// rows 101 and 102 both point to bulk 200, whose children are 101, 102 and 103;
				// 103 is missing, so the error lists "103".
				List<Long> childNotes = ProxyAppServer.getInstance().getDeliveryMgr().getChildNotesForBulkPackingNotes(bulkNotesForSelectedRows);
				// check if all childnotes are selected
				if(!selectedRows.containsAll(childNotes)) {
					// not all childnotes from the bulknotes are selected; give error message
					childNotes.removeAll(selectedRows);
					// The missing numbers are joined with ", " and substring removes the last two
					// characters, dropping the trailing separator.
					StringBuilder sb = new StringBuilder(res.getString("msgMissingChildNotes1"));
					sb.append("\n").append(res.getString("msgMissingChildNotes2")).append(" ");
					for(Long noteNumber : childNotes)
						sb.append(noteNumber).append(", ");
					JOptionPane.showMessageDialog(getParentFrame(),
							sb.substring(0, sb.length() - 2), res.getString("Error"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			catch (ServerArchipelException e) {
				// If the child note lookup fails, the error is reported and the check goes on to
				// the pre-packing test below instead of rejecting the rows.
				ExceptionHandler.handle(e);
			}  		
		}

		// check that all given note id's are prepacking notes
		boolean prePackingNotes = false;
		try {
			// All selected IDs must still be pre-packing notes; false shows an error message, and
			// a server error is reported and also returns false.
			prePackingNotes = ProxyAppServer.getInstance().getDeliveryMgr().arePrePackingNotes(packingNotesIDs);
			if (prePackingNotes)
				return true;
			// not all packing notes are in pre-packing note status; give error message
			JOptionPane.showMessageDialog(getParentFrame(),
					res.getString("msgPrePackingNoteProcessed"),
					res.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		} catch (ServerArchipelException e) {
			ExceptionHandler.handle(e);
		}
		return false;
	}



	/**
	 * Asks for confirmation and then cancels the selected notes in the background; the restore
	 * checkbox in the dialog decides the restoreDV argument sent to the server.
	 */
	private void actionCancelNotes() {

		try {
			//ask if really want to cancel
			Object[] options = new Object[2];
			
            // The checkbox starts from the DEFAULTVALRESTOREDELVAR setting, and the user can
            // change it before confirming.
            JABSCheckBox cbRestoreDV = new JABSCheckBox(res.getString("lblRestoreDV"));
            if(defaultValRestoreDelVar) 
            	 cbRestoreDV.setSelected(true);
            else
            	cbRestoreDV.setSelected(false);
            
			// The message shows the number of selected rows, for example three rows give the
			// Cancel text, 3, and the notes text followed by "?".
			options[0] = res.getString("Cancel")+" "+table.getSelectedRowCount()+" "+res.getString("notes")+" ?";
						
			// An Object array as message makes JOptionPane stack the text and the checkbox in the
			// dialog.
			options[1] = cbRestoreDV;
			// Only OK, value 0, goes on; Cancel or closing the dialog returns without changes.
			if (0 != JOptionPane.showConfirmDialog(getParent(),options ,res.getString("Cancel_notes"),JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) {
				return;
			}
			// get the packing notes for the selected rows
			ArrayList<DTOPackingNote> selectedRows = new ArrayList<DTOPackingNote>(table.getSelectedRowCount());
			// The full DTOs are passed, not just their IDs, because cancelPackingNotes takes
			// DTOPackingNote objects.
			int selectedViewRows[] = table.getSelectedRows();
			for(int i=0; i<selectedViewRows.length; i++)
				selectedRows.add((DTOPackingNote)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedViewRows[i])));			
			
			// Start the cancelation process
			new CancelThread(cbRestoreDV.isSelected(), selectedRows).start();
			} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}



	/**
	 * Switches between filtering by the date field and filtering by a route on a driving date;
	 * only one of the two date inputs is editable at a time.
	 */
	public void actionDrivingDate() {
		dfDateRoute.setEnabled(cbDrivingDate.isSelected());
		cmbRoute.setEnabled(cbDrivingDate.isSelected());
		if(cbDrivingDate.isSelected()) {
			// Turning it on copies the production or delivery date into the route date, which
			// fires the route refresh listener; turning it off clears both the route date and the
			// route.
			dfDateRoute.setDate(dfDate.getSQLDate());
			cmbRoute.setNotNull(true);
			cmbDateSelection.setEnabled(false);
			dfDate.setEnabled(false);
		}
		else {
			dfDateRoute.setDate(null);
			cmbRoute.setNotNull(false);
			cmbRoute.setSelectedItem(null);
			cmbDateSelection.setEnabled(true);
			dfDate.setEnabled(true);
		}
	}



	/**
	 * The department combo is editable and required only while its checkbox is checked; unchecking
	 * it also clears the choice.
	 */
	public void actionPackingDepartment() {
		cmbPackingDepartment.setEnabled(cbPackingDepartment.isSelected());
		cmbPackingDepartment.setNotNull(cbPackingDepartment.isSelected());
		if(!cbPackingDepartment.isSelected())
			cmbPackingDepartment.setSelectedItem(null);
	}



	/**
	 * Boundary customers loaded in createHeaderPanel; they stay null if that load failed.
	 */
	private Customer minCustomer, maxCustomer;
    /**
     * Checking All customers clears and disables both fields; unchecking enables them again and
     * puts back the stored minimum and maximum customers, not the values shown before.
     */
    public void actionAllCustomers() {
    	if(cbAllCustomers.isSelected()) {
    		srfFromCustomer.clearField();
    		srfToCustomer.clearField();
    	}
    	srfFromCustomer.setEnabled(!cbAllCustomers.isSelected());
    	srfToCustomer.setEnabled(!cbAllCustomers.isSelected());
        
    	if(!cbAllCustomers.isSelected()) {
        	srfFromCustomer.setPersistentObject(minCustomer);
        	srfToCustomer.setPersistentObject(maxCustomer);
        }
    }



	/**
	 * After the parent class enables the header, the dependent controls of each unchecked or
	 * checked option are disabled again, so the header does not show editable fields whose option
	 * is off.
	 */
	@Override
    protected void setHeaderControlsEnabled(boolean enabled) {
    	super.setHeaderControlsEnabled(enabled);
    	if(enabled) {
    		// Note that with driving date unchecked this also clears the route date and route, and
    		// with All customers checked it clears both customer fields.
    		if(!cbDrivingDate.isSelected()) 
    			actionDrivingDate();
    		if(!cbPackingDepartment.isSelected()) 
    			actionPackingDepartment();
    		if(cbAllCustomers.isSelected())
    			actionAllCustomers();
    	}
        
    }



	/**
	 * Locks the grid and turns off sorting while a child window is open; every path that calls
	 * this must reach dialogClosed, or the grid stays locked.
	 */
	@Override
	public void dialogOpened() {
		super.dialogOpened();
		getTable().setEnabledCompletely(false);
		getTable().setSortingAllowed(false);
	}


	@Override
	public void dialogClosed() {
		super.dialogClosed();
		getTable().setEnabledCompletely(true);
		getTable().setSortingAllowed(true);
	}


	/**
	 * Releases the record dialog, the reduce window and its table, and the print dialog, setting
	 * each field to null, before the parent class cleans up.
	 */
	@Override
	public boolean actionDestroy(boolean poolJPO) {
		if (deliveryNoteDlg != null) {
			deliveryNoteDlg.actionDestroy();
			deliveryNoteDlg = null;
		}
		if (reduceQuantitiesFrame != null) {
			reduceQuantitiesFrame.dispose();
			reduceQuantitiesFrame = null;
		}
		if (reduceQuantitiesTable != null) {
			reduceQuantitiesTable.actionDestroy();
			reduceQuantitiesTable = null;
		}
		if (printPackingNotesDlg != null) {
			printPackingNotesDlg.dispose();
			printPackingNotesDlg = null;
		}
		return super.actionDestroy(poolJPO);
	}



	/**
	 * With transport labels, each note is printed alone and then its container stickers; without
	 * them, one report covers all notes.
	 */
	private void printPackingNoteForReport(ArrayList generatedNotes, boolean printTransportLabels, Language language) throws Exception {
		if(printTransportLabels) {
			PackingNoteVO pnVO = null;
			Iterator it = generatedNotes.iterator();
			ArrayList dummyList = new ArrayList();
			while(it.hasNext()) {
				// The same list is cleared and reused, so each report call gets exactly one note.
				dummyList.clear();
				pnVO = PackingNoteVO.extractVO(it.next());
				dummyList.add(pnVO);
				printPackingNoteReport(dummyList, language);
				
				// get packing note for the DistributionPoint information
				PackingNote pn = (PackingNote)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(pnVO.getID(), PackingNote.class);
				// Stickers are printed only when the reloaded note has a distribution point with
				// more than zero labels and its route allows transport labels; the label count is
				// the number of stickers.
				if(pn.getDistributionPoint() != null && pn.getDistributionPoint().getNoOfTransportLabels() > 0 && pn.getRoute().isPrintTransportLabels()) {
					PrintContainerStickersForm.printContainerStickerInAdvance(true,
							pn.getDistributionPoint().getNoOfTransportLabels(),
							pn.getID(), language, "LinenSmoothener");
				}
			}
		}
		else {
			printPackingNoteReport(generatedNotes, language);
		}
	}



	/**
	 * Prints the packing note report for the given notes.
	 * @param notes ArrayList
	 * @throws Exception
	 */
	private void printPackingNoteReport(ArrayList notes, Language language)
	throws Exception
	{
		// Report parameters are stored on the server, and only the run ID returned by
		// createReportParams is given to the report.
		ReportEngineNew ren = new ReportEngineNew("Packingnote.rpt");
		ArrayList parameters = new ArrayList();
		ReportParam rp = null;
		Iterator it = notes.iterator();
		boolean atLeastOne = false;
		PackingNoteVO pnVO = null;

		// Element 0 of the result maps department ID to a note count, and element 1 holds the note
		// VOs with their sequence numbers.
		ArrayList objects = DeliveryVariationsChildTable.calculateSequencePerDepartment(notes);
		HashMap<Long, Integer> noteTotalPerDepartment = (HashMap) objects.get(0);
		ArrayList notesVO = (ArrayList) objects.get(1);
		it = notesVO.iterator();
		while(it.hasNext()) {
			pnVO = (PackingNoteVO)it.next();
			// Each note becomes one parameter row; for example, sequence 2 in a department whose
			// total is 3 gives number1 2 and number2 3.
			rp = new ReportParam(pnVO.getNoteNumber());
			rp.setNumber1Value(pnVO.getSequence());
			rp.setNumber2Value(noteTotalPerDepartment.get(pnVO.getDepartmentID()).intValue());
			parameters.add(rp);
		}

		ren.setParameter("{?REPRINT}", "false");
		ren.setParameter("{?PARAM_EXCLUDEBULKPUTUP}", "true");
		ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(language.getCode()));
		long reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		parameters.clear();

		Workstation ws = ABSSettings.getWorkstationSettings();
		// Printed through the configured printing for the "LinenSmoothener" key, with the copy
		// count of the report.
		PrintingEngineManager.getInstance().doPrintConfigured(ren, ren.getReportFileName(), 0, "LinenSmoothener", true, ren.getNoOfCopies(), ws);
	}


	/**
	 * Record dialog opened from the grid, showing one pre-packing note in a JDeliveryNote panel.
	 */
	public class DeliveryNoteDialog extends JDataEntryDialog {

		/**
		 * Set by createPresentationObject; until then actionClose and actionOpen skip their extra
		 * steps.
		 */
		JDeliveryNote jDeliveryNote;


		/**
		 * Constructor for DeliveryNoteDialog
		 */
		public DeliveryNoteDialog(int
				accessLevel,
				IABSTableModel myModel) throws Exception
		{
			// The accessLevel argument is not used; 1 is always passed to the parent.
			super(1, myModel, true);
			setTitleForm(res.getString("PrePackingNote"));
		}



		/**
		 * When the parent refuses to close, the note panel is left alone; only after a close that
		 * goes ahead does the panel run its cleanup.
		 */
		public synchronized boolean actionClose() {
			// check modify/inquiry mode
			if (!super.actionClose())
				return false;

			if (jDeliveryNote != null) 
				jDeliveryNote.actionsBeforeDestroyDN();

			return true;
		}



		public synchronized boolean actionOpen(
				int mode,
				JABSTablePanel tablePanel,
				JABSPresentationObjectGeneric parentPresentationObject)
		{
			boolean b = super.actionOpen(mode, tablePanel, parentPresentationObject);

			if (jDeliveryNote != null) {
				// After each open, the panel buttons are set for the loaded note and the panel
				// goes back to its first screen, so every open starts there.
				jDeliveryNote.enableDisableButtons((PackingNote)jDeliveryNote.getObject());
				if (!jDeliveryNote.isFirstScreenVisible()) 
				{
					jDeliveryNote.actionGoToPreviousScreen();
				}
			}
			return b;
		}

		/**
		 * Must create the JABSPresentationPanel for the dialog.
		 * @return JABSPresentationPanel
		 */
		protected JABSPresentationObject createPresentationObject() {
			 // Marked as called from the grid and kept in jDeliveryNote for the open and close
			 // steps.
			 jDeliveryNote = new JDeliveryNote();
			 jDeliveryNote.setCalledFromGrid(true);
			 return jDeliveryNote;

		}

	}


	/**
	 * Cancels notes on the server in a daemon thread while a progress dialog shows callback
	 * progress; the listener methods refresh this grid at start and end.
	 */
	private class CancelThread extends Thread implements ABSProcessListener {
		JGenerationProgress progressDlg;
		boolean restoreDV;
		ArrayList<DTOPackingNote> selectedRows;
		
		/**
		 * Runs on the calling thread and shows the progress dialog before start() is called; the
		 * callback object is keyed by this thread's hash code, and CallbackThread connects it to
		 * the dialog.
		 */
		CancelThread(boolean restoreDV,ArrayList<DTOPackingNote> selectedRows) throws java.rmi.RemoteException{
			this.setDaemon(true);
			this.restoreDV = restoreDV;
			this.selectedRows = selectedRows;
			progressDlg = new JGenerationProgress(res.getString("titleCancel_notes"),false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);			
			CallbackObject callbackObj = new CallbackObject(String.valueOf(this.hashCode()));
			progressDlg.setCallbackObject(callbackObj);

			// Register callback on server
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();			
		}
		
		/**
		 * The server call is blocking; progress and the end of the process come back through the
		 * callback object and not through this method.
		 */
		public void run() {
			try {				
				ProxyAppServer.getInstance().getDeliveryMgr().cancelPackingNotes(progressDlg.getCallbackObject(), selectedRows,restoreDV,"LinenSmoothener");
			}
			catch(Exception ex) {
				// On failure the progress dialog is closed here, and the error is shown with the
				// cancel failure message.
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_cancel"));
			}			
		}

		/**
		 * Reloads the grid so the cancelled notes drop out and the buttons match the new rows.
		 */
		public void processFinished() {
			refreshToolbar();
			actionRefreshGrid();
		}
		
		/**
		 * Stops a second cancel of the same rows while the first one runs.
		 */
		public void processStarted() {
			btnCancel.setEnabled(false);
		}
	}

	/**
	 * Dialog for entering information for printing packing notes from the
	 * grid.
	 */
	public class PrintPackingNotesDlg extends ABSSelectionDialog {

		/**
		 * True when opened from the toolbar: OK first turns the selected pre-packing notes into
		 * packing notes; false means print or finalize only.
		 */
		private boolean makePackingNotes;

		private JLabel lblSortNotesOn;
		private ABSRBBtnGroup btnGroupSortOn;
		private JCheckBox cbPrintNotes;
		private JCheckBox cbPrintTransportLabels;
		private JCheckBox cbFinalizeDelNotes;

		/**
		 * The transport label checkbox exists only when this module flag is true, and every read
		 * of it is guarded by this flag.
		 */
		private boolean hasPrintTransportLabelsInAdv;
		private int ssPackingNoteSort;
		/**
		 * True when DEFAULT_PACKINGNOTE_SORT is not used as a default, which locks the radio
		 * buttons to the setting's value.
		 */
		private boolean ssPackingNoteSortFixed;
		/**
		 * True when the workstation's print-and-processing setting is 1 or 2; cbFinalizeDelNotes
		 * exists only then, and its reads are guarded by this flag.
		 */
		private boolean showCbFinalizeDelNotes;

		/**
		 * The panel is built later in initializeMainPanel; the constructor only sets the title for
		 * the chosen mode.
		 */
		public PrintPackingNotesDlg(boolean makePackingNotes) {

			super(MainFrame.getInstance(), false, false, "",false);
			
			setTitle(makePackingNotes ?
					res.getString("titleMakePN") : res.getString("titlePrintPN"));
			this.makePackingNotes = makePackingNotes;

		}

		/**
		 * Runs in order: create notes if needed, then finalize or print the selected rows, then
		 * unlock and reload the grid. A failure while creating notes is reported, but the later
		 * steps still run.
		 */
		public boolean actionOk() {
			if(makePackingNotes) {

				// IDs are read from the current grid selection when OK is pressed, and the grid
				// was locked when the dialog opened.
				ArrayList<Long> selectedRows = new ArrayList<Long>(table.getSelectedRowCount());
				int selectedViewRows[] = table.getSelectedRows();
				for(int i=0; i<selectedViewRows.length; i++) {
					selectedRows.add(((DTOPackingNote)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedViewRows[i]))).getID());
				}

				try {
					ProxyAppServer.getInstance().getDeliveryMgr().processPackingNotesForLinenSmoothener(selectedRows);
				}
				catch (ServerArchipelException e) {
					ExceptionHandler.handle(e);
				}
			}

			// Finalizing wins over plain printing: when it is chosen, printing happens through
			// ProcessDNThread and cbPrintNotes is not read.
			boolean finalizeDN = showCbFinalizeDelNotes && cbFinalizeDelNotes.isSelected();

			if(finalizeDN) {
				try {
					ArrayList<PackingNote> selectedPNs = new ArrayList<PackingNote>(table.getSelectedRowCount());
					int selectedViewRows[] = table.getSelectedRows();
					for(int i=0; i<selectedViewRows.length; i++) {
						DTOPackingNote dto = ((DTOPackingNote)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedViewRows[i])));
						// A row with a max invoice number above zero stands for that note instead
						// of itself; it is loaded once, skipping it when a PackingNote built from
						// that number is already in the list.
						if(dto.getMaxInvoiceNumber() > 0) {
							if(!selectedPNs.contains(new PackingNote(dto.getMaxInvoiceNumber())))
								selectedPNs.add(ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(dto.getMaxInvoiceNumber(), false, false, false));
						}
						else
							selectedPNs.add(ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(dto.getID(), false, false, false));
					}
					
					// Notes are sorted by the chosen radio value before processing, so printing
					// follows the route, reverse route or customer order.
					Collections.sort(selectedPNs, new PackingNoteComparatorForPrintOrder(btnGroupSortOn.getSelectedValue()));

					// Transport labels count only when the module exists and the box is checked;
					// the short-circuit also keeps the null checkbox from being read.
					ProcessDNThread thread = new ProcessDNThread(selectedPNs,
							hasPrintTransportLabelsInAdv && cbPrintTransportLabels.isSelected());
					thread.start();
				}
				catch (ServerArchipelException e) {
					ExceptionHandler.handle(e);
				}
				catch (RemoteException e) {
					ExceptionHandler.handle(e);
				}
			}
			else if (cbPrintNotes.isSelected()){
				try {
					ArrayList<PackingNote> selectedPNs = new ArrayList<PackingNote>(table.getSelectedRowCount());
					int selectedViewRows[] = table.getSelectedRows();
					for(int i=0; i<selectedViewRows.length; i++) {
						DTOPackingNote dto = ((DTOPackingNote)tableModel.getObjectAt(table.convertViewRowToModelRow(selectedViewRows[i])));
						if(dto.getMaxInvoiceNumber() > 0) {
							if(!selectedPNs.contains(new PackingNote(dto.getMaxInvoiceNumber())))
								selectedPNs.add(ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(dto.getMaxInvoiceNumber(), false, false, false));
						}
						else
							selectedPNs.add(ProxyAppServer.getInstance().getDeliveryMgr().getPackingNote(dto.getID(), false, false, false));
					}
					
					Collections.sort(selectedPNs, new PackingNoteComparatorForPrintOrder(btnGroupSortOn.getSelectedValue()));

					// Printing runs off the calling thread, so the dialog closes and the grid
					// reloads right away.
					Thread thread = new Thread(){
						public void run(){
							try {
								Language language = null;
								// The description language is used when it translates
								// descriptions; otherwise the plant language is used, and it is
								// then loaded again by ID.
								if (ABSSettings.getCurrentLanguage().isTranslateDescription())
									language = ABSSettings.getCurrentLanguage();
								else
									language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();

								language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
								printPackingNoteForReport(selectedPNs, hasPrintTransportLabelsInAdv && cbPrintTransportLabels.isSelected(), language);
							} catch (Exception e) {
								ExceptionHandler.handle(e);
							}
						}
					};
					thread.start();
				} catch (ServerArchipelException e) {
					ExceptionHandler.handle(e);
				}
			}
			// The grid is unlocked and reloaded in every case, including when nothing was printed
			// because cbPrintNotes was unchecked.
			dialogClosed();
			// refresh grid
			populate();

			return true;
		}



		/**
		 * Closing without OK unlocks the grid; print-only mode reloads it, since the reduce window
		 * may have changed data, while make mode only refreshes the buttons.
		 */
		public void actionCancel() {
			super.actionCancel();
			dialogClosed();
			if(!makePackingNotes) {
				// refresh grid
				populate();
			}
			else
				refreshToolbar();
		}



		/**
		 * Builds the dialog body from module and workstation settings; the flags set here decide
		 * which controls exist and so which reads actionOk may make.
		 */
		public void initializeMainPanel()
		throws Exception
		{
			// A failed module lookup is reported and leaves the transport label option hidden.
			hasPrintTransportLabelsInAdv = false;
			try {
				hasPrintTransportLabelsInAdv = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PRINTTRANSPORTLABELSINADV");
			}
			catch(Exception ex) {
				ExceptionHandler.handle(ex);
			}
			// default sort order for the packing notes
			ssPackingNoteSort = ProxyAppServer.getInstance().getIntegerSettingValue("DEFAULT_PACKINGNOTE_SORT");
			// isSettingUsedAsDefault is negated, so a setting not used as default counts as fixed.
			ssPackingNoteSortFixed = !ProxyAppServer.getInstance().isSettingUsedAsDefault("DEFAULT_PACKINGNOTE_SORT");

			// construct empty panel
			mainPanel = new ABSGridBagPanel();

			cbPrintNotes = new JCheckBox();
			cbPrintNotes.setText(res.getString("cbPrintNotes"));
			cbPrintNotes.setSelected(true);
			cbPrintNotes.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Unchecking print disables the sort options and, when present, the
							// label checkbox, since they only matter for printing.
							btnGroupSortOn.setEnabled(cbPrintNotes.isSelected());
							if(hasPrintTransportLabelsInAdv)
								cbPrintTransportLabels.setEnabled(cbPrintNotes.isSelected());
						}
					}
			);
			lblSortNotesOn = new JLabel();
			lblSortNotesOn.setText(res.getString("lblSortNotesOn"));
			btnGroupSortOn = new GeneratePackingNoteForm.SortOnRBBtnGroup().createABSRBBtnGroup();
			btnGroupSortOn.setSelectedValue(ssPackingNoteSort);
			// a fixed sort order only leaves its own option enabled
			if(ssPackingNoteSortFixed && ssPackingNoteSort >= 1 && ssPackingNoteSort <= 3) {
				// For example a fixed sort value of 2 disables options 1 and 3; values outside 1
				// to 3 leave all three enabled.
				btnGroupSortOn.setOptionEnabled(1, (ssPackingNoteSort == 1) ? true : false);
				btnGroupSortOn.setOptionEnabled(2, (ssPackingNoteSort == 2) ? true : false);
				btnGroupSortOn.setOptionEnabled(3, (ssPackingNoteSort == 3) ? true : false);
				btnGroupSortOn.setSelectedValue(ssPackingNoteSort);
			}
			if(hasPrintTransportLabelsInAdv) {
				cbPrintTransportLabels = new JCheckBox();
				cbPrintTransportLabels.setText(res.getString("cbPrintTransportLabels"));
				cbPrintTransportLabels.setSelected(true);
			}

			// Finalizing is offered for settings 1 and 2, but its checkbox is enabled only when
			// the workstation allows finalizing packing notes.
			showCbFinalizeDelNotes = ((ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 1) ||
									(ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 2));
			if(showCbFinalizeDelNotes) {
				cbFinalizeDelNotes = new JCheckBox();
				cbFinalizeDelNotes.setText(res.getString("cbFinalizeDelNotes"));
				cbFinalizeDelNotes.setEnabled(ABSSettings.getWorkstationSettings().getFinalizingPackingNotes());
			}

			// layout
			int row = 1;
			// row++ is post-increment: the print box is on row 1, the label and first sort option
			// share row 2, and each later control takes the next row.
			mainPanel.addComponent(cbPrintNotes, row++, 1);
			mainPanel.addComponent(lblSortNotesOn, row, 2);
			mainPanel.addComponent(btnGroupSortOn.getRBButton(1), row++, 3);
			mainPanel.addComponent(btnGroupSortOn.getRBButton(2), row++, 3);
			mainPanel.addComponent(btnGroupSortOn.getRBButton(3), row++, 3);
			if(hasPrintTransportLabelsInAdv)
				mainPanel.addComponent(cbPrintTransportLabels, row++, 3);

			if(showCbFinalizeDelNotes)
				mainPanel.addComponent(cbFinalizeDelNotes, row++, 1);

		}

	}



	/**
	 * Finalizes packing notes on the server with callback progress, then prints the delivery notes
	 * that qualify in a further background thread and reloads the grid.
	 */
	private class ProcessDNThread extends Thread implements ABSProcessListener {
		JGenerationProgress progressDlg;

		private ArrayList<PackingNote> packingNotes;

		/**
		 * The printTransportLabels argument is not stored or used by this class.
		 */
		public ProcessDNThread(ArrayList<PackingNote> packingNotes, boolean printTransportLabels) throws java.rmi.RemoteException{
			this.setDaemon(true);
			this.packingNotes = packingNotes;

			progressDlg = new JGenerationProgress(res.getString("titleProcessDN"), false, true, true);
			progressDlg.setSize(600, 300);
			progressDlg.setVisible(true);
			progressDlg.addABSProcessListener(this);
			// Each instance gets its own callback key from its hash code, as CancelThread does.
			CallbackObject callbackObj = new CallbackObject(String.valueOf(this.hashCode()));
			progressDlg.setCallbackObject(callbackObj);

			// Register callback on server
			CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
			callbackThread.start();
		}

		public void run() {
			try {
				ArrayList<PackingNote> packingAndCustomerNotes = new ArrayList<PackingNote>();
				List<Long> bulkNotes = new ArrayList<Long>();
				// Notes with origin 6 go to processBulkPackingNotes by ID and are left out of the
				// processDeliveryNotes list; the bulk call runs first and has no progress
				// callback.
				for(PackingNote pn : packingNotes) {
					if(pn.getOrigin() == 6)
						bulkNotes.add(pn.getID());
					else
						packingAndCustomerNotes.add(pn);
				}
				// bulk notes are processed separately
				if(!bulkNotes.isEmpty()) {
					ProxyAppServer.getInstance().getDeliveryMgr().processBulkPackingNotes(bulkNotes, false);
				}
				// Only this call reports through the callback object, so the progress dialog
				// tracks the non-bulk notes.
				ProxyAppServer.getInstance().getDeliveryMgr().processDeliveryNotes(progressDlg.getCallbackObject(),
						packingAndCustomerNotes,
						ABSSettings.getCurrentBusinessUnit().getPlant(),
						false, "LinenSmoothener");
			}
			catch(Exception ex) {
				progressDlg.dispose();
				ExceptionHandler.handleWithDialog(ex, res.getString("msgFailed_to_process_PN"));
			}
		}

		/**
		 * Printing starts in its own thread, while populate runs at once on the thread that calls
		 * this listener.
		 */
		public void processFinished() {
			Thread thread = new Thread() {
				public void run() {
					ArrayList<PackingNote> notesToPrint = new ArrayList<PackingNote>();
					// A note is printed only when its customer does not suppress delivery note
					// printing and the workstation setting is 1; with setting 2 the notes are
					// finalized without printing here.
					for(PackingNote pn : packingNotes) {
						if (!pn.getCustomer().isSuppressPrintDelNote() &&
								ABSSettings.getWorkstationSettings().getDelNotePrintAndProcessing() == 1) {
							notesToPrint.add(pn);
						}
					}

					if(!notesToPrint.isEmpty()) {
						// Notes are printed in the order of the list, which actionOk sorted before
						// this thread was created.
						PrintDeliveryNoteReport pdr = new PrintDeliveryNoteReport("LinenSmoothener", 1);
						try {
							pdr.printDeliveryNotes(null, notesToPrint);
						} catch(Exception ex) {
							ExceptionHandler.handle(ex);
						}
					}
				}
			};
			thread.start();

			populate();
		}

		/**
		 * The toolbar stays disabled while processing runs; the populate in processFinished leads
		 * to a new button state.
		 */
		public void processStarted() {
			toolBar.setEnableAllButtons(false);
			actionModifyOrInquiry.setEnabled(btnModify.isEnabled());
		}
	}



	/**
	 * Orders packing notes by the sort value chosen in PrintPackingNotesDlg.
	 */
	public class PackingNoteComparatorForPrintOrder
	implements Comparator<PackingNote> {

		/**
		 * 1 is route then stop ascending, 2 is the same descending, 3 is customer number
		 * ascending, and any other value keeps the input order.
		 */
		private int sortOrder;

		public PackingNoteComparatorForPrintOrder(int sortOrder) {
			this.sortOrder = sortOrder;
		}


		/**
		 * Compares two packing notes according to the selected print sort order.
		 **/
		public int compare(PackingNote p1, PackingNote p2)   {
			switch(sortOrder) {
				// Example: routes 3 and 5 give -2, so route 3 comes first; on the same route, stop
				// 4 comes before stop 9.
				case 1:
					if(p1.getRoute().getRouteNumber() - p2.getRoute().getRouteNumber() != 0)
						return p1.getRoute().getRouteNumber() - p2.getRoute().getRouteNumber();
					// same route; compare stops
					return p1.getStopNumber() - p2.getStopNumber();
				// Operands are swapped, so route 5 comes before route 3 and higher stops come
				// first.
				case 2:
					if(p2.getRoute().getRouteNumber() - p1.getRoute().getRouteNumber() != 0)
						return p2.getRoute().getRouteNumber() - p1.getRoute().getRouteNumber();
					// same route; compare stops
					return p2.getStopNumber() - p1.getStopNumber();
				// The long difference of the customer numbers is cast to int to give the result.
				case 3:
					return (int)(p1.getCustomer().getNumber() - p2.getCustomer().getNumber());
				// Returning 0 for all pairs leaves the order unchanged, since Collections.sort is
				// stable.
				default:
					return 0;
			}
		}

	}

}
