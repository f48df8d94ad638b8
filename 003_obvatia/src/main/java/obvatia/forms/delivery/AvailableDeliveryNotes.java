/*
 * Shows the delivery notes of a route control that are not yet assigned to it, lets the user move
 * them to the selected list, and assigns the selected ones to the route control on save. The
 * available list comes from the delivery manager, keeping one entry per note number. A reprint
 * button in the header, also bound to F8, is re-evaluated on each selection change and on each
 * toolbar refresh. It is enabled unless the selected rows mix packing notes, delivery notes and
 * correction tickets. Printing is handed to the PackingDeliveryNotesTable passed in as the table
 * panel.
 */
package obvatia.forms.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.PackingNote;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AvailableDeliveryNotes extends JABSAvailableOptions {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is null after deserialization; getColumnName reloads it in that case.
     */
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res");

    //Available options header panel    
    private JLabel lblDate;
    private JABSRedisplayDate dfDate;
    private JLabel lblRoute;
    private JABSRedisplayField txtRoute;

    private JABSButton btnReprintNote;

    //External objects
    private RouteControl routeControl;
    
    private static final String SPACE = " ";

	/**
	 * The same object as the constructor's tablePanel; it prints the notes chosen for reprint.
	 */
	private PackingDeliveryNotesTable pnTable;
   

    public AvailableDeliveryNotes(int accessLevel, JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel);
            
        setTitleForm(res.getString("titleLinkDelNote"));
        setTitleAvailable(res.getString("titleAvailable_DelNote"));
        setTitleSelected(res.getString("titleSelected_DelNote"));
        
        // The cast throws ClassCastException if the panel is any other JABSTablePanel subtype.
        this.pnTable = (PackingDeliveryNotesTable) tablePanel;
        
        initialSettings();
        // The override below also calls actionSelectionChanged, which reads btnReprintNote, so the
        // button must already exist when this runs.
        refreshArrowToolbar();
        
        btnReprintNote.setEnabled(false);
        
        // Each change of the table selection recomputes whether the reprint button is enabled.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
            	actionSelectionChanged();
            }
        });
        
    }
    protected IABSTableModel initTableModel() {
        return new myTableModel();
    }

  

    /**
     * Five columns, 80 pixels wide, bound to model columns 0 to 4.
     */
    protected TableColumnModel initTableColumnModel() {
        TableColumnModel tcm = new DefaultTableColumnModel();
        TableColumn column;

        column = new TableColumn(0, 80);
        tcm.addColumn(column);
        column = new TableColumn(1, 80);
        tcm.addColumn(column);
        column = new TableColumn(2, 80);
        tcm.addColumn(column);
        column = new TableColumn(3, 80);
        tcm.addColumn(column);
        column = new TableColumn(4, 80);
        tcm.addColumn(column);

        return tcm;
    }
    
    /**
     * Enables the reprint button only when the selected notes are all of one kind.
     */
    private void actionSelectionChanged() {
       
    	// With nothing selected, reprinting is not possible.
    	int[] selected = table.getSelectedRows();
        if (selected.length == 0) {        	
            btnReprintNote.setEnabled(false);        
            return;
        } 
        
        boolean hasPN = false;//packing notes
        boolean hasDN = false; //delivery notes
        boolean hasCT = false; //correction tickets
        
        PackingNote pn = null;
        
        for (int i = 0; i < selected.length; i++) {
            // Selected rows are view indices, so they are converted before reading the model,
            // since sorting can reorder rows.
            pn = (PackingNote) model.getObjectAt(table.convertViewRowToModelRow(selected[i]));
            if (pn == null) {
                // An empty row ends the check and leaves the button as it was.
                return;
            }
            
            // origin 3 marks a correction ticket
            if(pn.getStatus() != null && pn.getStatus().getCode() != null && pn.getStatus().getCode().equals("10")){
            	hasPN = true;
            }else if(pn.getStatus() != null && pn.getStatus().getCode() != null && 
            		(pn.getStatus().getCode().equals("20") || pn.getStatus().getCode().equals("30"))
            		&& pn.getOrigin() != 3){
            	
            	hasDN = true;
            	
            }else if(pn.getOrigin() == 3){
            	hasCT = true;
            }
                      
        }    
                
        // True when any two kinds occur; for example, one row with status 10 and one with origin 3
        // disable the button, while rows that set no flag leave it enabled.
        boolean multipleTypes = (hasPN && hasDN) || (hasDN && hasCT) || (hasCT && hasPN);
        
        btnReprintNote.setEnabled(!multipleTypes);
    }

    public ArrayList getInitialCollectionAvailable() {
         ArrayList allData = new ArrayList();
        
         // Without a route control there is nothing to query, so the list stays empty.
         if(routeControl == null){
             return allData;
        }
        
        try {
            allData = ProxyAppServer.getInstance().getDeliveryMgr().getNotAssignedDelNotes(routeControl);
            // Taking only the distinct packingNotes
            Map pnMap = new LinkedHashMap();
            for (Iterator it = allData.iterator(); it.hasNext();) {
                PackingNote pn = (PackingNote) it.next();
                pnMap.put(pn.getNoteNumber(), pn);
            }
            allData.clear();
            allData.addAll(pnMap.values());
        } catch (Exception ex) {
            // Errors are reported and whatever allData holds at that point is returned, which is
            // the empty list if the service call itself failed.
            ExceptionHandler.handle(ex);
        }
        return allData;
    }

    public ArrayList getCollectionSelected() {
        // The selected side always starts empty.
        return new ArrayList();
    }

    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        // Rows move to the selected side unchanged.
        return po;
    }

    public void fillHeaderPanelControls() {
        // Both the route control and its route are needed; otherwise the header fields keep their
        // current values.
        if((routeControl != null) && (routeControl.getRoute() != null)) {
            dfDate.setDate(routeControl.getDrivingDate());
            txtRoute.setText(String.valueOf(routeControl.getRoute().getRouteNumber()), routeControl.getRoute().getDescription());
        } else {
            return;
        }
    }

    protected void createHeaderPanel() {

        ABSGridBagPanel panel = new ABSGridBagPanel();

        headerPanel = new JPanel();
        lblDate = new JLabel();
        lblDate.setText(res.getString("lblDate"));
        dfDate = new JABSRedisplayDate(4);
        lblRoute = new JLabel();
        lblRoute.setText(res.getString("lblRoute"));
        txtRoute = new JABSRedisplayField();
        txtRoute.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);

        btnReprintNote = new JABSButton(false);
        btnReprintNote.setText(res.getString("btnReprintNote_Text")); // $NON-NLS-1$
        btnReprintNote.setToolTipText(res.getString("btnReprintNote_ToolTipText")); // $NON-NLS-1$
        btnReprintNote.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/printinvoice.gif")); // $NON-NLS-1$
        
        // One action runs for both the button click and the F8 binding.
        AbstractAction reprintAction = new AbstractAction("reprint") { //$NON-NLS-1$ 

			public void actionPerformed(ActionEvent e) {
				actionReprintNote();
				
			}
		}; 
		
        // F8 triggers the reprint
        btnReprintNote.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true), reprintAction.getValue(Action.NAME));
		// The action map entry under the action's name ("reprint") links the input map binding to
		// the action; the key stroke fires on release and anywhere in the focused window.
		btnReprintNote.getActionMap().put(reprintAction.getValue(Action.NAME), reprintAction);
		
		btnReprintNote.addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent e) {
                actionReprintNote();
          }
        });
        
        // Arguments are grid row then column; the button sits on the route row in column 3.
        panel.addComponent(lblDate, 1, 1);
        panel.addComponent(dfDate, 1, 2);

        panel.addComponent(lblRoute, 2, 1);
        panel.addComponent(txtRoute, 2, 2);
        
        panel.addComponent(btnReprintNote, 2, 3);

        
        headerPanel.setLayout(new BorderLayout());
        headerPanel.add(panel, BorderLayout.WEST);

    }
    
    /**
     * Reprint 
     */
    private void actionReprintNote() {
    	
    	// Every selected row is added, including null ones, and the whole list is printed.
    	ArrayList listPN = new ArrayList();
    	
    	int[] selected = table.getSelectedRows();
        PackingNote pn = null;        
        boolean hasPN = false;
        boolean hasDN = false;
        boolean hasCT = false;
        for (int i = 0; i < selected.length; i++) {
            pn = (PackingNote) model.getObjectAt(table.convertViewRowToModelRow(selected[i]));
                        
            listPN.add(pn);
            // Classification order here is status 10, then origin 3, then status 20 or 30.
            if (pn != null && pn.getStatus() != null && "10".equals(pn.getStatus().getCode())) {
                hasPN = true;
            } else if (pn != null && pn.getOrigin() == 3) {
                hasCT = true;
            } else if (pn != null && pn.getStatus() != null
                    && ("20".equals(pn.getStatus().getCode()) || "30".equals(pn.getStatus().getCode()))) {
                hasDN = true;
            }
        }  
        
        // Only the last row read is checked here: if no flag was set but that row has a status
        // code, printing still goes on as a delivery note.
        if (!hasPN && !hasDN && !hasCT
                && (pn == null || pn.getStatus() == null || pn.getStatus().getCode() == null)) {
            return;
        }
        
        // The kind found among all selected notes decides the print type, classified in the same
        // order as in the selection handler.
        if(hasCT) {
       		// One correction ticket in the selection makes the whole list print as correction
       		// tickets.
       		pnTable.actionPrintCorrectionTicket(listPN, false, true);
        } else if(hasPN){
        	pnTable.actionPrintPackingNote(listPN, false, true, false, "Packingnote.rpt");
        }else{
        	// Reached for delivery notes and for rows with a status code that set no flag.
        	pnTable.actionPrintDeliveryNote(listPN, false, true, false, false, true, false);
        }
    }

    /**
     * Inner table model for the available delivery notes table
     **/
    private class myTableModel extends ABSPOTableModel {

        public myTableModel() {

        }

        private myTableModel(ArrayList objectList) {
            super(objectList);
        }

        public int getColumnCount() {
            return 6;
        }

        public String getColumnName(int col) {
            // Also covers the case where the bundle is null after deserialization.
            if(res == null)
            {
                res = ABSResourceBundle.getBundle("MaintainDeliveryNotes_Res"); // $NON-NLS-1$
            }
            String colName = null;
            switch (col) {
                case 0:
                    colName = res.getString("lblNoteNumber");
                    break;
                case 1:
                    colName = res.getString("lblDeliveryDate");
                    break;
                case 2:
                    colName = res.getString("lblCustomerNumber");
                    break;
                case 3:
                    colName = res.getString("Delivery_Point");
                    break;
                case 4:
                    colName = res.getString("lblStatus_Text");
                    break;
                case 5:
                    colName = res.getString("Origin");
                default:
                    break;
            }
            return colName;
        }

        public Class getColumnClass(int col) {
            Class dataType = null;
            switch (col) {
                case 0:
                    // The classes match the values returned by getValueAt for the same column.
                    dataType = Long.class;
                    break;
                case 1:
                    dataType = java.sql.Date.class;
                    break;
                case 2:
                    dataType = Long.class;
                    break;
                case 3:
                    dataType = String.class;
                    break;
                case 4:
                    dataType = String.class;
                    break;
                case 5:
                    dataType = java.lang.Integer.class;
                    break;
                default:
                    break;
            }
            return dataType;
        }

        public Object getValueAt(int row, int col) {
            PackingNote pn = (PackingNote) getObjectAt(row);
            switch (col) {
                case 0:
                    return pn.getNoteNumber();
                case 1:
                    return pn.getDeliveryDate();
                case 2:
                    // Customer number is read through the note's delivery point, so the note needs
                    // a delivery point with a customer.
                    return pn.getDeliveryPoint().getCustomer().getNumber();
                case 3:
                    return pn.getDeliveryPoint().getCode();
                case 4:
                    // A missing description in the current language shows as an empty cell.
                    if (pn.getStatus().getDescription(ABSSettings.getCurrentLanguage()) == null) {
                        return ""; //$NON-NLS-1$
                    }
                    return pn.getStatus().getDescription(ABSSettings.getCurrentLanguage());
                case 5:
                    return pn.getOrigin();
                default:
                    return null;
            }
        }
    }

    /**
     * Returns false when saving fails so the caller stops, true to continue.
     */
    protected boolean saveSelectedItems() {
        try {
            // Runs first because the user may drop rows here, and only the rows left are assigned.
            checkSelectedItems();
            // Nothing is sent to the server when every row has been removed.
            if(model1.getDataArray().size() !=0){
            	ProxyAppServer.getInstance().getDeliveryMgr().assignPackingNotesToRC(routeControl, model1.getDataArray());
            }
            
        } catch (Exception ex) {
            ExceptionHandler.handleWithDialog(ex, ""); //$NON-NLS-1$
            return false;
        }
        return true; //continue
    }

    /**
     * Asks once per selected note whose stop has services value 1; answering No removes that note
     * from the selected model, while Yes or closing the dialog keeps it.
     */
    private void checkSelectedItems() {
        for (Iterator it = model1.getDataArray().iterator(); it.hasNext();) {
            PackingNote packingNote = (PackingNote) it.next();
            // services value 1 marks a stop with regular services
            if (packingNote.getStop().getServices() == 1) {
                int opt = JOptionPane.showConfirmDialog(this,
                        res.getString("msgExcludeRegular1") + SPACE + packingNote.getNoteNumber() + SPACE + res.getString("msgExcludeRegular2") + SPACE +
                        packingNote.getStop().getStopNumber() + SPACE + res.getString("msgExcludeRegular4"),
                        res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION);
                if (opt == JOptionPane.NO_OPTION) {
                    // Removing through the iterator lets the loop continue over the same list.
                    it.remove();
                }
            }
        }
    }

    public void setRouteControl(RouteControl routeControl) {
        this.routeControl = routeControl;
        // Reloads the form for the new route control.
        initialSettings();
    }
    
    public void refreshArrowToolbar() {
    	super.refreshArrowToolbar();
    	// Keeps the reprint button state in step with each toolbar refresh.
    	actionSelectionChanged();
	}
}
