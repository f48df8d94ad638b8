/*
 * Lists departments with a flag showing whether each is in a budget, and lets the user set or
 * clear that flag on every row at once. Rows come from the customer manager's
 * getAllBudgetsOrNoBudgetsDepartment; there is no data-entry dialog and no delete.
 * getButtonsToolBarSpecial adds mark-all and unmark-all buttons, each usable by a click or by F4
 * and F5, and both routes call actionMarkAll. That method changes the loaded NoBudgetDepartment
 * objects in place, re-sorts while keeping the selected positions, and flags as changed the
 * presentation object given to setPresentationObject, which must be set before any marking.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.NoBudgetDepartment;
import obvatia.models.customer.NoBudgetDepartmentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table with list of all departments, which have no budget.
 */

public class NoBudgetDepartmentTable extends JABSTablePanel {
	
	/**
	 * No initializer, so a bundle loaded in getButtonsToolBarSpecial before the constructor body
	 * runs is not overwritten; both places load it only while it is still null.
	 */
	private ABSResourceBundle res;
	protected JABSButton btnMarkAll;
	protected JABSButton btnUnmarkAll;
        /**
         * Form to flag as changed after a mark or unmark; supplied through setPresentationObject.
         */
        protected JABSPresentationObjectGeneric presentationObject;
	
	public NoBudgetDepartmentTable(Frame f){	
		super(true, 96);
                if (res == null) res = ABSResourceBundle.getBundle("CustomerBudgetDefinition_Res");
		setTitle(res.getString("titleDepartments"));		
		populate();		
	}
	
        @Override
        public Collection getCollection(SelectionCriteria sc) throws Exception{
            // The server selects which departments are listed, based on the criteria passed in.
            return ProxyAppServer.getInstance().getCustomerMgr().getAllBudgetsOrNoBudgetsDepartment(sc);
    	}
        
        @Override
        public void deleteRecord(long id)throws Exception{
	} //method needed for JABSTablePanel
	
        @Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception{  //method needed for JABSTablePanel
		// Returns null: this panel offers no dialog for its rows.
		return null; 
	}
        
        @Override
	protected IABSTableModel initTableModel(){ 	
		return new NoBudgetDepartmentTableModel();	
	}
        @Override
	protected TableColumnModel initTableColumnModel(){
		TableColumnModel tcm =  new DefaultTableColumnModel();
		tcm.addColumn (new TableColumn(0,  75));	//Code
		tcm.addColumn (new TableColumn(1, 150));	//Description
		// The third column shows the in-budget flag that the mark actions change.
		tcm.addColumn (new TableColumn(2, 75));	//In budget
		return tcm;
	}	
        
    @Override
    protected ArrayList getButtonsToolBarSpecial() {
            btnMarkAll = new JABSButton(true);
            if (res == null) res = ABSResourceBundle.getBundle("CustomerBudgetDefinition_Res");
            btnMarkAll.setText(res.getString("btnMarkAll"));
            btnMarkAll.setToolTipText(res.getString("btnMarkAll") + " (F4)");
            btnMarkAll.setTABTraverseable(false);
            btnMarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/selectall.gif"));
            AbstractAction markAllAction = new AbstractAction("markall") {
                @Override
                public void actionPerformed(ActionEvent e) {
                	actionMarkAll(true);
                }        
            };

            // The key stroke fires when F4 is released while the button's window has focus; it is
            // bound to the action registered under the name markall on the next line.
            btnMarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0, true),"markall");
            btnMarkAll.getActionMap().put(markAllAction.getValue(Action.NAME), markAllAction);
            // A click runs the same marking as the key binding.
            btnMarkAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                	actionMarkAll(true);
                }
            });

            btnUnmarkAll = new JABSButton(true);
            btnUnmarkAll.setText(res.getString("btnUnmarkAll"));
            btnUnmarkAll.setToolTipText(res.getString("btnUnmarkAll") + " (F5)");
            btnUnmarkAll.setTABTraverseable(false);
            btnUnmarkAll.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/deselectall.gif"));
            AbstractAction unmarkAllAction = new AbstractAction("unmarkall") {
                @Override
                public void actionPerformed(ActionEvent e) {
                	actionMarkAll(false);
                }        
            };

            // Same wiring as the mark button, but on F5 and with mark set to false.
            btnUnmarkAll.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, true),"unmarkall");
            btnUnmarkAll.getActionMap().put(unmarkAllAction.getValue(Action.NAME), unmarkAllAction);
            btnUnmarkAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                	actionMarkAll(false);
                }
            });

        
        // Both buttons are returned in toolbar order: mark all, then unmark all.
        ArrayList btnList = new ArrayList();
        btnList.add(btnMarkAll);
        btnList.add(btnUnmarkAll);
        
        return btnList;
    }    
    
    /**
     * Re-sorts after the flags change, then selects each position in selected again, one interval
     * per row; for example {0, 3} selects rows 0 and 3 of the sorted table.
     */
    public void actionsAfterMark(int[] selected){
        table.sort();
        for(int i=0; i<selected.length; i++){
            table.addRowSelectionInterval(selected[i],selected[i]);
        }
    }
    
    protected void setPresentationObject(JABSPresentationObjectGeneric po) {
        presentationObject = po;
    }
    
    private void actionMarkAll(boolean mark) {
    // Null or empty data: there is nothing to mark, and the presentation object is not flagged.
    if(tableModel.getDataArray() == null || tableModel.getDataArray().size() == 0){
            return;
        }
    	// Changes the objects held by the model directly; each element must be a
    	// NoBudgetDepartment for the cast below.
    	Iterator it = tableModel.getDataArray().iterator();
        while(it.hasNext()){
        	NoBudgetDepartment selRow = (NoBudgetDepartment)it.next();
            selRow.setInBudget(mark);
        }
    	// The selection is read before actionsAfterMark sorts, so it can be restored afterwards.
    	int[] selected = table.getSelectedRows();
        actionsAfterMark(selected);
        // Flags unsaved changes; presentationObject must already have been set by this point.
        presentationObject.setSomethingChanged(true);
    }    

}
