/*
 * Extends the standard delivery panel into an editable grid of standard delivery lines for one
 * distribution point, with one quantity column per weekday. Two tool panel check boxes filter the
 * table model to active lines, optionally including temporary stops and seasonal suspensions.
 * Extra toolbar buttons open a copy form and, on a BDE database only, a calendar view of the
 * selected line; both forms are kept in fields so the close actions can dispose them. A delete
 * asks for a confirmation for each failed check and then clears the renewal flag on the line
 * referenced by the deleted line's renewal ID. A quantity control mode keeps the add, delete,
 * duplicate and copy buttons disabled across toolbar refreshes.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.models.customer.StandardDeliveryLinesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.NumberCellEditor;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StandardDeliveryLineTable extends StandardDeliveryHistoryTable {
    /**
     * Shadows the base class bundle; it is assigned only in getButtonsToolBarSpecial, so it is
     * null until that method has run.
     */
    ABSResourceBundle res;
	protected JCheckBox cbOnlyShowActive;
    protected JCheckBox cbIncludeTempStopAndSeason;
    JABSButton btnCopyFrom;
	CopyConsumptionPointProductsForm copyForm;
    JABSButton btnShowInCalendar;
    StandardDeliveryShowInCalendarForm showInCalendarForm;
    /**
     * Shadows the private flag of the base class. Its initializer runs after the superclass
     * constructor returns, so any value set during superclass construction is reset to false here
     * and computed again in the constructor.
     */
    boolean hasBDE = false;
    /**
     * When true, refreshToolbar and setQuantityControl keep the add, delete, duplicate and copy
     * buttons disabled.
     */
    private boolean quantityControl;

	public StandardDeliveryLineTable() {
		super(null);
		// Relies on res already being assigned by getButtonsToolBarSpecial.
		setReportTitle(res.getString("Delivery_Standards")); //$NON-NLS-1$
        try {
            hasBDE = CustomerCode.BDE.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
    }
    
    /**
     * Subclasses override this to get a table model whose own isFromSwitch also returns true, as
     * built in initTableModel.
     */
    protected boolean isFromSwitch(){
        return false;
    }
    
    /**
     * Changes only the in-memory line in the table model; the scan stops at the first line with
     * the given ID and does nothing if no line matches.
     */
    public void resetRenewalDoneOnLines(long sdlID) {
        ArrayList list = this.getTableModel().getDataArray();
        for (Iterator it = list.iterator(); it.hasNext();) {
            StandardDeliveryLine sdl = (StandardDeliveryLine) it.next();
            if (sdl.getID() == sdlID) {
                sdl.setRenewalDone(false);
                break;
            }
        }
    }

    /**
     * The selected line is read before the server delete so that its renewal line ID is still
     * available afterwards; the renewal flag is cleared only when a line was selected.
     */
    public void deleteRecord(long id) throws Exception {
    	StandardDeliveryLine sdl = (StandardDeliveryLine) this.getSelectedObject();
        ProxyAppServer.getInstance().getContractMgr().deleteStandardDeliveryLine(id);
        if (sdl != null)
        	resetRenewalDoneOnLines(sdl.getRenewalStandardDeliveryLineID());
    }
    


	protected IABSTableModel initTableModel() {
		if(isFromSwitch())
			return new StandardDeliveryLinesTableModel(){
				protected boolean isFromSwitch(){
					return true;
				}
			};
		else 
			return new StandardDeliveryLinesTableModel();
	}

	@SuppressWarnings("deprecation")
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0,75));
		tcm.addColumn(new TableColumn(1,100));
		tcm.addColumn(new TableColumn(2,90));
		tcm.addColumn(new TableColumn(4,90));
		tcm.addColumn(new TableColumn(6,110));
		// one schedule column per weekday
		for(int i=0; i<7; i++)
			tcm.addColumn(new TableColumn(13+i, 35));
		return tcm;
	}

    public ArrayList initSpecialSettings() {
        ArrayList all = new ArrayList();
        all.add(cbIncludeTempStopAndSeason);
        return all;
    }



    /**
     * Both boxes are created before either is selected, because MyItemListener and
     * adjustShowOnlyActive read both of them. Selecting only-active first enables the include box,
     * and selecting the include box then applies the filter again with both flags true.
     */
    protected void createAddToolPanel() {
        addToolPanel = new JPanel();
        cbOnlyShowActive = new JCheckBox(res.getString("Only_active")); //$NON-NLS-1$
        cbOnlyShowActive.addItemListener(new MyItemListener());

        // temporary stop and seasonal suspension
        cbIncludeTempStopAndSeason = new JCheckBox(res.getString("cbIncludeTempStopAndSeason")); //$NON-NLS-1$
        cbIncludeTempStopAndSeason.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                adjustShowOnlyActive();
            }
        });

        cbOnlyShowActive.setSelected(true);
        cbIncludeTempStopAndSeason.setSelected(true);
        addToolPanel.add(cbIncludeTempStopAndSeason);
        addToolPanel.add(cbOnlyShowActive);
    }
    
    

    /**
     * One editor instance is shared by all eight columns.
     */
    protected void configureTable() {
        NumberCellEditor nce = NumberCellEditor.createNumberCellEditor(5);
        // weekday schedule columns and the fixed rent quantity column
        for (int i = 0; i < 7; i++)
            this.table.setCellEditor(13 + i, nce);
        this.table.setCellEditor(64, nce);
    }

    /**
     * Besides building the extra buttons, this assigns res and recomputes hasBDE; the calendar
     * button is created only when hasBDE is true at this point.
     */
    protected ArrayList getButtonsToolBarSpecial() {
        res = ABSResourceBundle.getBundle("StandardDelivery_Res"); //$NON-NLS-1$
        btnCopyFrom = new JABSButton(true);
        btnCopyFrom.setText(res.getString("btnCopyFrom_Text")); //$NON-NLS-1$
        btnCopyFrom.setToolTipText(res.getString("btnCopyFrom_Text")); //$NON-NLS-1$

        if(ABSSettings.isShowToolbarText())
            btnCopyFrom.setABSText();

        btnCopyFrom.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Copy.gif")); //$NON-NLS-1$
        btnCopyFrom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionCopyConsumptionPointProducts();
			}
		});
        ArrayList btn = new ArrayList();
        btn.add(btnCopyFrom);

        try {
            hasBDE = CustomerCode.BDE.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }

        if (hasBDE) {
            btnShowInCalendar = new JABSButton(true);
            btnShowInCalendar.setText(res.getString("btnShowInCalendar_Text1")); //$NON-NLS-1$
            btnShowInCalendar.setToolTipText(res.getString("btnShowInCalendar_Text1")); //$NON-NLS-1$
            btnShowInCalendar.setTABTraverseable(false);
            btnShowInCalendar.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/DATPICK.gif")); //$NON-NLS-1$
            btnShowInCalendar.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showInCalendar();
                }
            });
            btn.add(btnShowInCalendar);
        }
        return btn;
    }

    /**
     * Builds a new copy form on every click; the field keeps only the latest form, for disposal on
     * close.
     */
    public void actionCopyConsumptionPointProducts() {
		try {
			copyForm = new CopyConsumptionPointProductsForm(getParentFrame(), dip.getDepartment().getCustomer(), 
					dip.getDepartment(), dip );
			copyForm.setVisible(true);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}
    @Override
    protected void refreshToolbar() {
        super.refreshToolbar();
        btnCopyFrom.setEnabled(getAccessLevel() == 0);
        if (hasBDE) {
            btnShowInCalendar.setEnabled(getAccessLevel() == 0 && tableModel.getRowCount() != 0);
        }
        // Delete permission additionally requires the workstation setting, on top of the state set
        // by the base class.
        btnDelete.setEnabled(btnDelete.isEnabled() && ABSSettings.getWorkstationSettings().isDelProductFromCPL());
        
        if (quantityControl)
            disableButtonsForQuantityControl();
    }

	/**
	 * Disposes the child forms but keeps their references.
	 */
	public boolean actionClose() {
		if (copyForm != null)
			copyForm.dispose();
        if (showInCalendarForm != null)
            showInCalendarForm.dispose();
		return super.actionClose();
	}

    /**
     * Runs the base class checks first, then up to three yes/no confirmations, and any answer
     * other than Yes cancels the delete. The confirmations are asked for a fixed rent quantity
     * above zero, and for each of the delivery manager's on-site inventory and rental quantity
     * adjustment checks that refuses deletion for the line's product list per distribution point.
     * For example, a line with fixed rent quantity 2 that also fails the inventory check asks
     * twice.
     */
    protected boolean actionsBeforeDelete(Object obj) throws Exception {
        if (!super.actionsBeforeDelete(obj))
            return false;
    	StandardDeliveryLine sdl = (StandardDeliveryLine) obj;
    	String msgQuestion = res.getString("msgQuestion");
    	
    	if (sdl.getFixedRentQuantity() > 0)
		{
			int confirmed = JOptionPane.showConfirmDialog (this, res.getString("msgRemoveFixedRentQuantity"), msgQuestion, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	        if( confirmed != JOptionPane.YES_OPTION )
	       	    return false;
	    }

        long productListPerDistribPointID = sdl.getProductListPerDistrPoint().getID();

        if (!ProxyAppServer.getInstance().getDeliveryMgr()
                .canDeletePLPDPcheckOnSiteInv(productListPerDistribPointID)) {
        	int confirmed = JOptionPane.showConfirmDialog (this, res.getString("msgOnSiteInventoryRecorded"), msgQuestion, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if( confirmed != JOptionPane.YES_OPTION )
                return false;
        }
        
        if (!ProxyAppServer.getInstance().getDeliveryMgr()
                .canDeleteStandardDeliveryLineCheckRentalQuantityAdjustment(productListPerDistribPointID)) {
        	int confirmed = JOptionPane.showConfirmDialog (this, res.getString("msgRentalQuantityAdjustment"), msgQuestion, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if( confirmed != JOptionPane.YES_OPTION )
                return false;
        }

        return true;
    }

    /**
     * The selected view row is mapped to its model row, and a missing line or one with a negative
     * ID is skipped. The line is reloaded from the server before it is shown, and a single
     * calendar form is created once and reused.
     */
    private void showInCalendar() {
        StandardDeliveryLine sdl = (StandardDeliveryLine) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
        if (sdl == null || sdl.getID() < 0)
            return;
        try {
            sdl = (StandardDeliveryLine) ProxyAppServer.getInstance().getContractMgr().getStandardDeliveryLine(sdl.getID());

            if (showInCalendarForm == null)
                showInCalendarForm = new StandardDeliveryShowInCalendarForm();
            showInCalendarForm.setStandardDeliveryLine(dip.getDepartment().getCustomer(), dip.getDepartment(), sdl);
            showInCalendarForm.setVisible(true);

        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

    }


    /**
     * Passes the state of both boxes to the table model, which applies the filter.
     */
    protected void adjustShowOnlyActive() {
		((StandardDeliveryLinesTableModel)tableModel).setOnlyShowActive(cbOnlyShowActive.isSelected(), cbIncludeTempStopAndSeason.isSelected());
	}
	
    /**
     * The include box can be used only while only-active is checked. Unchecking only-active also
     * unchecks the include box, which fires that box's own listener, so if it was checked the
     * model receives false, false twice.
     */
    private class MyItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent ie) {
			cbIncludeTempStopAndSeason.setEnabled(cbOnlyShowActive.isSelected());
			if (!cbOnlyShowActive.isSelected()) cbIncludeTempStopAndSeason.setSelected(false);
			adjustShowOnlyActive();
		}
	}

	/**
	 * Unlike actionClose, this clears the copy form reference; the calendar form may refuse to
	 * close, and then false is returned.
	 */
	public boolean closeChildDialogs() {
		if (copyForm != null) {
			copyForm.dispose();
            copyForm = null;
		}

        if (showInCalendarForm != null)
            if (!showInCalendarForm.actionClose())
                return false;

		return true;
	}
	
	/**
	 * Sets the previous-year and planned figures to zero on each line's product list per
	 * distribution point, in memory only, then sorts again; a missing or empty data array leaves
	 * everything unchanged.
	 */
	public void refreshGridForPlannedData(){
		
		if(tableModel.getDataArray()==null || tableModel.getDataArray().size()==0)
			return;
			
			Iterator it = tableModel.getDataArray().iterator();
			while (it.hasNext()){
				StandardDeliveryLine sdl = (StandardDeliveryLine)it.next();
				ProductListPerDistributionPoint plpdp = sdl.getProductListPerDistrPoint();
				if(plpdp != null) {
					plpdp.setDelQtyPrevYear(0);
					plpdp.setPrevYear(0);
					plpdp.setPlannedDelQtyCurrentYear(0);
				}
			}
			table.sort();
	}

    /**
     * Turning the mode off leaves the button states to enableDisableToolbarButtons instead of
     * enabling the buttons directly.
     */
    public void setQuantityControl(boolean quantityControl) {
        this.quantityControl = quantityControl;
        if (quantityControl)
            disableButtonsForQuantityControl();
        else
            enableDisableToolbarButtons();
    }
    
    private void disableButtonsForQuantityControl() {
        btnAdd.setEnabled(false);
        btnDelete.setEnabled(false);
        btnDuplicate.setEnabled(false);
        btnCopyFrom.setEnabled(false);
    }
}
