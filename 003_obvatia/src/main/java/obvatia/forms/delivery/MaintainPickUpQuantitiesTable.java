/*
 * Shows the straight-even-return records of one distribution point in a grid, chosen through a
 * cascading customer → department → distribution point header and narrowed by a filter:
 * outstanding only, or all from a date. Changing the customer refreshes the departments, changing
 * the department refreshes the distribution points, and populate builds SelectionCriteria that
 * getCollection sends to the delivery manager. The Delete button cancels a record by giving it the
 * status looked up once as ("SR", "30"). Two extra toolbar buttons detach a record from its route
 * stop or open the add dialog, and refreshButtons enables them from the selection, the header and
 * the access level.
 */
package obvatia.forms.delivery;

import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.DistributionPointComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.models.delivery.MaintainPickUpQuantitiesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Grid panel whose parent object is the selected DistributionPoint; it listens to its own table's
 * row selection to keep the extra buttons current.
 */
public class MaintainPickUpQuantitiesTable extends JABSTablePanel implements ListSelectionListener {
	/**
	 * Assigned only in createHeaderPanel; the constructor, the toolbar buttons and the print
	 * header all read it.
	 */
	ABSResourceBundle res;

	JLabel lblCustomer;
	JABSCustomerSearchField srfCustomer;
	JLabel lblDepartment;
	DepartmentComboBox cmbDepartment;
	JLabel lblDistributionPoint;
	DistributionPointComboBox cmbDistributionPoint;
	JLabel lblShow;
	ABSRBBtnGroup rbShowFilter;
	JABSDateField dfFromDate;

	/**
	 * Status given to a record on cancel; it stays null until a lookup succeeds.
	 */
	Status statusCanceled;

	JABSButton btnDeleteRouteLinking;
	JABSButton btnAddUnlinkedPickUp;



	/**
	 * The constructor does not call createHeaderPanel itself, yet it reads res at once, so it
	 * relies on res being assigned before its own body runs.
	 */
	public MaintainPickUpQuantitiesTable(Frame parent) {
		super(true, 102);
		setTitle(res.getString("Title"));
		table.getSelectionModel().addListSelectionListener(this);
		
		populate();
		
		btnDelete.setText(res.getString("btnDelete_Text"));
		btnDelete.setToolTipText(res.getString("btnDelete_Text"));
		if (ABSSettings.isShowToolbarText()) {
			btnDelete.setABSText();
		}
		// Replaces the inherited delete behaviour, so pressing Delete cancels the selected record
		// instead; deleteRecord is left empty to match.
		btnDelete.removeActionListener(actionDelete);
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCancelStraightReturn();
			}
		});
		
		// A failed lookup leaves statusCanceled null, and a later cancel then retries the lookup.
		try {
			statusCanceled = (Status)ProxyAppServer.getInstance().getDeliveryMgr().getStatus("SR", "30");
		} catch (Exception err) {
			ExceptionHandler.handle(err);
		}
	}

	public void actionCancelStraightReturn() {
		// The view row is converted to a model row because the grid's view order can differ from
		// the model's.
		int viewRow = table.getSelectedRow();
		int row = table.convertViewRowToModelRow(viewRow);
		StraightEvenReturn sr = (StraightEvenReturn)tableModel.getObjectAt(row);
		// Records whose status code is "30" or "20" are refused with a message; any other code can
		// be cancelled.
		if (!sr.getStatus().getCode().equals("30") && !sr.getStatus().getCode().equals("20")) {  //only cancel outstanding ones
			// showConfirmDialog returns 0 for Yes, so No or closing the dialog ends the method
			// with nothing changed.
			if (0 != JOptionPane.showConfirmDialog(this, res.getString("msgAre_you_sure_you_want"), res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION)) return;
			Status oldStatus = sr.getStatus();
			try {
				if (statusCanceled == null) {
					statusCanceled = (Status)ProxyAppServer.getInstance().getDeliveryMgr().getStatus("SR", "30");
				}
				sr.setStatus(statusCanceled);
				ProxyAppServer.getInstance().getDeliveryMgr().genericUpdate(sr);
			} catch (Exception err) {
				// On a failed lookup or update the record gets its old status back, so the
				// in-memory object does not show a cancel that the server never stored.
				sr.setStatus(oldStatus);
				ExceptionHandler.handleWithDialog(err, res.getString("msgFailed_to_cancel"));
				return;
			}
			// The grid row is updated only after the server update succeeded.
			try {
				tableModel.updateObject(row, sr);
			} catch (Exception err) {
				ExceptionHandler.handle(err);
			}
		} else {
			JOptionPane.showMessageDialog(this, res.getString("msgOnly_outstanding"));
		}
	}

	
	/**
	 * Each dialog gets this panel so that saving a record refreshes the grid.
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new MaintainPickUpQuantitiesDialog(getAccessLevel(), tableModel, this);
	}
	
	protected void createHeaderPanel() {
		// Loaded before any component below, since every label text comes from this bundle.
		res = ABSResourceBundle.getBundle("MaintainPickUpQuantities_Res");
	
		headerPanel = new JPanel(new BorderLayout());

		lblCustomer = new JLabel();
		lblCustomer.setText(res.getString("lblCustomer_Text1"));
		srfCustomer = new JABSCustomerSearchField();
		// The customer search is set to a processed-or-default-BU filter, with the active and
		// inactive filters both off.
		srfCustomer.setFilterForProcessedOrDefaultBU(true);
		srfCustomer.setFilterForActive(false);
		srfCustomer.setFilterForInactive(false);
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		srfCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCustomerSelected();
			}
		});
		lblCustomer.setLabelFor(srfCustomer);
		
		lblDepartment = new JLabel();
		lblDepartment.setText(res.getString("lblDepartment_Text1"));
		cmbDepartment = DepartmentComboBox.createComboBox();
		cmbDepartment.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbDepartment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionDepartmentSelected();
			}
		});
		lblDepartment.setLabelFor(cmbDepartment);
		
		lblDistributionPoint = new JLabel();
		lblDistributionPoint.setText(res.getString("lblDistributionPoint_Text1"));

		cmbDistributionPoint = DistributionPointComboBox.createComboBox();
		cmbDistributionPoint.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
		cmbDistributionPoint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionDistributionPointSelected();
			}
		});
		lblDistributionPoint.setLabelFor(cmbDistributionPoint);
		
		lblShow = new JLabel();
		lblShow.setText(res.getString("lblShow_Text"));
		rbShowFilter  = new ShowFilterRBBtnGroup().createABSRBBtnGroup();
		// Starts in outstanding-only mode, which is why the date field below starts disabled.
		rbShowFilter.setSelectedValue(1);
		rbShowFilter.addPropertyChangeListener(new ShowFilterChangeListener());
		dfFromDate = new JABSDateField();
		dfFromDate.setEnabled(false);
		dfFromDate.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Only the "selectedItem" property reloads the grid, so other property changes of
				// the date field are ignored.
				if (evt.getPropertyName().equals("selectedItem")) {
					populate();
				}
			}
		});
		
		// Labels sit in column 1 of rows 1–4 and the fields span columns 2–5; in row 4 the first
		// option spans two columns and the second option and its date are anchored east in columns
		// 4 and 5.
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblCustomer, 1, 1);
		panel.addComponent(srfCustomer, 1, 2, 4, 1);
		panel.addComponent(lblDepartment, 2, 1);
		panel.addComponent(cmbDepartment, 2, 2, 4, 1);
		panel.addComponent(lblDistributionPoint, 3, 1);
		panel.addComponent(cmbDistributionPoint, 3, 2, 4, 1);
		panel.addComponent(lblShow, 4, 1);
		panel.addFilledComponent(rbShowFilter.getRBButton(1), 4, 2, 2, 1, GridBagConstraints.HORIZONTAL); //status filter
		panel.addAnchoredComponent(rbShowFilter.getRBButton(2), 4, 4, 1, 1, GridBagConstraints.EAST); //all from label 
		panel.addAnchoredComponent(dfFromDate, 4, 5, 1, 1, GridBagConstraints.EAST); // all from date
		headerPanel.add(panel, BorderLayout.WEST);
		
	}
	
	public void setFocusFields() {
		srfCustomer.selectDefaultValue();
	}

	/**
	 * With no customer, both lower combos are emptied; otherwise the department list is reloaded
	 * for that customer and the cascade goes on down.
	 */
	public void actionCustomerSelected() {
		if (srfCustomer.getSelectedCustomer() != null) {
			cmbDepartment.refresh(srfCustomer.getSelectedCustomer().getID());
			actionDepartmentSelected();
		} else {
			((ABSPOTableModel)cmbDepartment.getModel()).removeAllRows();
			((ABSPOTableModel)cmbDistributionPoint.getModel()).removeAllRows();
		}
	}
	
	/**
	 * With a department, only the distribution point list is reloaded; with none, that list is
	 * emptied and the grid is cleared through actionDistributionPointSelected.
	 */
	public void actionDepartmentSelected() {
		if (cmbDepartment.getSelectedItem() != null) {
			cmbDistributionPoint.refresh(((Department)cmbDepartment.getSelectedItem()).getID(), false);
		} else {
			((ABSPOTableModel)cmbDistributionPoint.getModel()).removeAllRows();
			actionDistributionPointSelected();
		}
	}

	public void actionDistributionPointSelected() {
		if (cmbDistributionPoint.getSelectedItem() != null) {
			populate();
		} else {
			tableModel.removeAllRows();
		}
	}

	/**
	 * Loads the grid only when a distribution point is selected and, in filter 2, a from-date is
	 * set; for example, "all from" with an empty date clears the grid rather than querying.
	 */
	public void populate() {
		if (cmbDistributionPoint.getSelectedItem() != null &&
				(!(rbShowFilter.getSelectedValue() == 2) || (dfFromDate.getSQLDate() != null))) {
			DistributionPoint dp = (DistributionPoint)cmbDistributionPoint.getSelectedItem();
			// Hangs the selected department and customer on the distribution point object, so
			// getHeaderForPrint can read the whole chain back from the parent object.
			dp.setDepartment((Department)cmbDepartment.getSelectedItem());
			dp.getDepartment().setCustomer(srfCustomer.getSelectedCustomer());
			setParentObject(dp);

			SelectionCriteria sc = new SelectionCriteria();
			// Every query is limited to the selected distribution point's ID.
			sc.addCondition("distributionPoint", 1, Long.valueOf(((DistributionPoint)cmbDistributionPoint.getSelectedItem()).getID()), 9);

			// Filter 1 matches status code "10", as refreshButtons also does; filter 2 uses a
			// pickUpDate condition with the from-date and operator argument 4 in place of 1.
			if (rbShowFilter.getSelectedValue() == 1) {
				sc.addCondition("code", 1, "10", 9);
			} else {
				sc.addCondition("pickUpDate", 4, dfFromDate.getSQLDate(), 9);
			}
			populate(sc);
		} else {
			tableModel.removeAllRows();
		}
	}

	public void deleteRecord(long id) throws Exception {
		//records are cancelled instead of deleted
	}
	
	protected IABSTableModel initTableModel() {
		return new MaintainPickUpQuantitiesTableModel();
	}

	/**
	 * Nine columns, model indexes 0 to 8, with preferred widths in pixels.
	 */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 70));
		tcm.addColumn(new TableColumn(1, 150));
		tcm.addColumn(new TableColumn(2, 70));
		tcm.addColumn(new TableColumn(3, 70));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 65));
		tcm.addColumn(new TableColumn(6, 65));
		tcm.addColumn(new TableColumn(7, 75));
		tcm.addColumn(new TableColumn(8, 75));
		return tcm;
	}

	/**
	 * Called by the inherited populate(sc) with the criteria built above.
	 */
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		
		return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, StraightEvenReturn.class);
	}


	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#getButtonsToolBarSpecial()
	 */
	protected java.util.ArrayList getButtonsToolBarSpecial() {
		// Builds the two extra buttons; their enabled state is set later only by refreshButtons.
		ArrayList<JABSButton> buttons = new ArrayList<JABSButton>(2);
		// btnDeleteRouteLinking
		btnDeleteRouteLinking = new JABSButton(true);
		btnDeleteRouteLinking.setText(res.getString("btnDeleteRouteLinking"));
		btnDeleteRouteLinking.setToolTipText(res.getString("btnDeleteRouteLinking"));
		btnDeleteRouteLinking.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Delete.gif"));
		btnDeleteRouteLinking.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionDeleteRouteLinking();
			}
		});
		buttons.add(btnDeleteRouteLinking);

		// btnAddUnlinkedPickUp
		btnAddUnlinkedPickUp = new JABSButton(true);
		btnAddUnlinkedPickUp.setText(res.getString("btnAddUnlinkedPickUp"));
		btnAddUnlinkedPickUp.setToolTipText(res.getString("btnAddUnlinkedPickUp"));
		btnAddUnlinkedPickUp.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Add.gif"));
		btnAddUnlinkedPickUp.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				try {
					addAction();
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
			}
		});
		buttons.add(btnAddUnlinkedPickUp);
		return buttons;
	}


	protected void refreshToolbar() {
		super.refreshToolbar();
		refreshButtons();
	}

	public void valueChanged(ListSelectionEvent e) {
		refreshButtons();
	}

	private void refreshButtons() {
		// Detaching is offered only for exactly one selected record that has status "10", is
		// linked to a stop and is shown to access level 0.
		if (table.getSelectedRowCount() == 1) {
			StraightEvenReturn ser = (StraightEvenReturn) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
			// A null record returns early, leaving the add button in its previous state.
			if (ser == null) return;
			if ("10".equals(ser.getStatus().getCode()) && ser.getStop() != null) {	//this ser is linked to a stop
				btnDeleteRouteLinking.setEnabled(getAccessLevel() == 0);
			} else {
				btnDeleteRouteLinking.setEnabled(false);
			}
			
		} else {
			btnDeleteRouteLinking.setEnabled(false);
		}

		// Adding needs the whole customer, department and distribution point chain, since the
		// dialog's parent is the distribution point.
		if (srfCustomer.getSelectedCustomer() != null &&
				cmbDepartment.getSelectedItem() != null &&
				cmbDistributionPoint.getSelectedItem() != null) {
			btnAddUnlinkedPickUp.setEnabled(getAccessLevel() == 0);
		} else {
			btnAddUnlinkedPickUp.setEnabled(false);
		}
	}
	/**
	 * Reads the selected row directly, so it relies on refreshButtons enabling the button only
	 * when exactly one row is selected.
	 */
	private void actionDeleteRouteLinking() {
		StraightEvenReturn ser = (StraightEvenReturn) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
		
		if (ser.getStop() != null && ser.getStop().getID() > 0) {
			try {
				// Any non-zero export status blocks the detach; if this lookup throws, the error
				// is handled and the method goes on to the confirmation.
				int pdaExportedStatus = ProxyAppServer.getInstance().getDeliveryMgr().getRouteControlExportedToPDAStatus(ser.getStop().getID());
				if (pdaExportedStatus != 0) { // the route is already exported to the PDA
					JOptionPane.showMessageDialog(this, res.getString("msgRouteOnPDA"), res.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return;
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
		
		// Declining the confirmation returns after revalidate and leaves the link in place.
		if (0 != JOptionPane.showConfirmDialog(this, res.getString("msgConfirmDeleteRouteLinking"), res.getString("msgConfirmation"), JOptionPane.YES_NO_OPTION)) {
			revalidate();
			return;
		}

		try {
			ProxyAppServer.getInstance().getDeliveryMgr().disconnectSERfromStop(ser.getID());
		} catch(Exception e) {
			ExceptionHandler.handle(e);
		}

		// The grid is reloaded whether or not the disconnect succeeded, so it shows the server's
		// current state.
		actionRefreshGrid();
	}

    /**
     * Inner class, so it can read the outer panel's res bundle.
     */
    public class MaintainPickUpQuantitiesDialog extends JDataEntryDialog {
    	MaintainPickUpQuantitiesTable table;
		public MaintainPickUpQuantitiesDialog(int accessLevel, IABSTableModel myModel, MaintainPickUpQuantitiesTable table) throws Exception {
			super(accessLevel, myModel);
			this.table = table;
			setTitleForm(res.getString("titleQuantity_to_pick_up"));
		}

		protected JABSPresentationObject createPresentationObject()  {
			return new JMaintainQuantityPickUp(); 
		}

		/**
		 * Reloads the owning grid before the inherited update runs; a null table skips the reload.
		 */
		public void updateCurrentRecordGrid() {
			if (table != null) {
				table.actionRefresh();
			}
			super.updateCurrentRecordGrid();
		}
    }
    
	/**
	 * Option values 1 and 2 are the numbers that populate, getHeaderForPrint and
	 * setHeaderControlsEnabled test.
	 */
	private class ShowFilterRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * Loads the same bundle itself instead of using the outer res field, which it shadows.
		 */
		ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainPickUpQuantities_Res");


		ShowFilterRBBtnGroup() {
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = 1;
			optionText[0] = res.getString("lblOutstanding_Only");
			optionValues[1] = 2;
			optionText[1] = res.getString("lblAll_From");
		}	
	}

	private class ShowFilterChangeListener implements PropertyChangeListener {

		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			// Acts on any property change fired by the radio group, whatever its name.
			if (evt.getSource() == rbShowFilter) {
				switch(rbShowFilter.getSelectedValue()) {
				case 2 : 
					dfFromDate.setEnabled(true);
					Calendar cal = Calendar.getInstance();
					int currentMonth = cal.get(Calendar.MONTH);
					int currentDay = cal.get(Calendar.DAY_OF_MONTH);
					// The day is set to 1 before the month changes, so a lenient Calendar cannot
					// roll over; for example, 30 April moved to February would otherwise become a
					// day in March.
					cal.set(Calendar.DAY_OF_MONTH, 1);
					
					//set calendar to -2 months from today
					if (!(currentMonth-2 < 0)) {
						cal.set(Calendar.MONTH, currentMonth-2);
					} else {
						int currentYear = cal.get(Calendar.YEAR);
						// For example, on 15 January (MONTH 0) the month becomes 10 (November) of
						// the previous year, giving 15 November.
						cal.set(Calendar.MONTH, (currentMonth + 12)-2);
						cal.set(Calendar.YEAR, currentYear-1);
					}
					// Puts back the original day, cut to the target month's length; for example,
					// 31 March gives 31 January, while 30 April gives the last day of February.
					cal.set(Calendar.DAY_OF_MONTH, Math.min(currentDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
					dfFromDate.setDate(new java.sql.Date(cal.getTime().getTime()));
					populate();
					break;
					
				case 1 :
					dfFromDate.setEnabled(false);
					populate();
					break;
				}
			}
		}
	 }

	/**
	 * Gives the print header rows customer, department, distribution point and show filter, or
	 * null before any distribution point has been loaded.
	 */
	public ArrayList getHeaderForPrint() {
		ArrayList header = new ArrayList();
		
		DistributionPoint dp = (DistributionPoint)getParentObject();
		if (dp == null) {
			return null;
		}
		header.add(new ABSPrintGridHeaderRow(res.getString("lblCustomer_Text1"), Long.valueOf(dp.getDepartment().getCustomer().getNumber()),dp.getDepartment().getCustomer().getName()));
		header.add(new ABSPrintGridHeaderRow(res.getString("lblDepartment_Text1"), Long.valueOf(dp.getDepartment().getNumber()), dp.getDepartment().getDescription()));
		header.add(new ABSPrintGridHeaderRow(res.getString("lblDistributionPoint_Text1"), Long.valueOf(dp.getDistributionPointNumber()), dp.getDescription()));
		if (rbShowFilter.getSelectedValue() == 1) {
			header.add(new ABSPrintGridHeaderRow(res.getString("lblShow_Text"), res.getString("lblOutstanding"), ""));
		} else {
			// In date mode the date is printed in the default locale's default date style, or as
			// an empty string when no date is set.
			header.add(new ABSPrintGridHeaderRow(res.getString("lblShow_Text"), res.getString("lblAll_from"), dfFromDate.getSQLDate() == null ? "" : DateFormat.getDateInstance().format(dfFromDate.getSQLDate())));
		}
		return header;
	}

	/**
	 * this method will refresh the records that are listed on the grid.
	 */
	public void actionRefreshGrid() {
		//promt the user if they still want to refresh if there are unsaved changes
		if (!actionsBeforeRefresh()) return;
		
		populate();
		
		actionsAfterRefresh();
	}
	
	protected void setHeaderControlsEnabled(boolean enabled) {
		super.setHeaderControlsEnabled(enabled);
		// The date field is enabled only when enabled is true and filter 2 is selected.
		dfFromDate.setEnabled(enabled && rbShowFilter.getSelectedValue() == 2);
	}
}
