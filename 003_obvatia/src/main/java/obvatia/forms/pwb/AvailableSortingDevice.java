/*
 * Lets the user choose which sorting devices belong to a sorting method. The available side starts
 * from the devices loaded by getInitialCollectionAvailable and removes those already selected,
 * matching by ID through contains. getCollectionSelected unwraps the devices from the parent
 * table's LTXSortingMethodDevice rows and keeps them in selectedRecords. saveSelectedItems later
 * compares selectedRecords with the new selection to decide whether anything changed, then writes
 * new rows back to the parent table.
 */
package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.LTXSortingDevice;
import obvatia.bl.pwb.LTXSortingMethod;
import obvatia.bl.pwb.LTXSortingMethodDevice;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

public class AvailableSortingDevice extends JABSAvailableOptions {
    ABSResourceBundle res;

    private javax.swing.JLabel lblSortingMethod;
    private JABSRedisplayField txtSortingMethod;
    private javax.swing.JLabel lblSeason;
    private JABSRedisplayField txtSeason;

    /**
     * Devices from the last getCollectionSelected call. saveSelectedItems needs it set before it
     * runs.
     */
    ArrayList selectedRecords;

    public AvailableSortingDevice(int accessLevel, JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel, true);

        setTitleForm(res.getString("titleSortingDevices"));
        setTitleAvailable(res.getString("Available_Sorting_Devices"));
        setTitleSelected(res.getString("Selected_Sorting_Devices"));
    }

    protected IABSTableModel initTableModel() {
        return new myTableModel();
    }

    public ArrayList getInitialCollectionAvailable() {
        ArrayList allData = new ArrayList();
        try {
        	LTXSortingMethod ltxSortingMethod = (LTXSortingMethod) getParentObject();
        	SelectionCriteria sc = new SelectionCriteria();
        	// Sort type 0 limits the candidates with a presortallowed condition; any other type
        	// loads every device.
        	if (ltxSortingMethod.getSortType() == 0){
        		sc.addCondition("presortallowed", 1, true, 9);
        	}
            allData = ProxyAppServer.getInstance().getPWBMgr().genericGetAll(sc,LTXSortingDevice.class);
        } catch (Exception e) {
            // A load failure is only printed, and the list stays empty.
            e.printStackTrace();
        }
        return allData;
    }

    public ArrayList getCollectionAvailable() {
        ArrayList actualCollectionAvailable = new ArrayList();
        ArrayList collectionSelected = getCollectionSelected();
        // Filters initialCollectionAvailable rather than querying the server again.
        Iterator it = initialCollectionAvailable.iterator();
        while (it.hasNext()) {
            LTXSortingDevice smd = (LTXSortingDevice) it.next();
            if (!contains(collectionSelected,smd)) {
                actualCollectionAvailable.add(smd);
            }
        }
        return actualCollectionAvailable;
    }

    /**
     * Compares if the device is contained in the collection, using
     * the ID for comparison
     */
    public boolean contains(ArrayList collectionSelected, LTXSortingDevice sdToCompare){
    	// A null collection contains nothing.
    	if (collectionSelected == null){
    		return false;
    	}
    	Iterator it = collectionSelected.iterator();
    	while (it.hasNext()){
    		LTXSortingDevice smd = (LTXSortingDevice) it.next();
    		// Matching by ID rather than by equals lets separately built instances of one device
    		// match.
    		if (sdToCompare.getID() == smd.getID()){
    			return true;
    		}
    	}
    	return false;
    }

    public ArrayList getCollectionSelected() {
    	ArrayList selectedArray = new ArrayList();
        parentTablePanel.getTableModel().getDataArray();

        Iterator it = (parentTablePanel.getTableModel().getDataArray()).iterator();
        while (it.hasNext()) {
            LTXSortingMethodDevice smd = (LTXSortingMethodDevice) it.next();
            // Skips rows flagged 'D' and unwraps the device from each remaining method-device row.
            if (!(smd.getDbFlag() == 'D')) {
                selectedArray.add(smd.getLtxSortingDevice());
            }
        }
        this.selectedRecords = selectedArray;
        return selectedArray;
    	
    }

    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        LTXSortingMethodDevice smd = (LTXSortingMethodDevice) po;
        // Returns the object unchanged; the pairing with the method happens in saveSelectedItems.
        return smd;
    }

    public void fillHeaderPanelControls() {
        LTXSortingMethod ltxSortingMethod = (LTXSortingMethod) getParentObject();
        // With no parent method, the field gets null for both code and description.
        txtSortingMethod.setText(((ltxSortingMethod != null)?ltxSortingMethod.getCode():null), ((ltxSortingMethod != null) ? ltxSortingMethod.getDescription() : null));
    }


    protected void createHeaderPanel() {
        headerPanel = new ABSGridBagPanel();
        lblSortingMethod = new javax.swing.JLabel();
        lblSortingMethod.setText(res.getString("lblSortingMethod"));
        txtSortingMethod = new JABSRedisplayField();
        txtSortingMethod.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblSortingMethod.setLabelFor(txtSortingMethod);
        fillHeaderPanelControls();
        ((ABSGridBagPanel) headerPanel).addComponent(lblSortingMethod, 1, 1);
        ((ABSGridBagPanel) headerPanel).addComponent(txtSortingMethod, 1, 2);
    }

    /**
     * Rows here are LTXSortingDevice objects shown as code and description. Any error while
     * reading a cell is printed, and that cell shows null.
     */
    private class myTableModel extends ABSPOTableModel {

        public myTableModel() {
        }

        private myTableModel(ArrayList objectList) {
            super(objectList);
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int col) {
            if (res == null) {
                res = ABSResourceBundle.getBundle("SortingMethod_Res");
            }

            switch (col) {
                case 0:
                    return res.getString("colCode");
                case 1:
                    return res.getString("colDescription");
                default:
                    return null;
            }
        }

        public Class getColumnClass(int col) {
            switch (col) {
                case 0:
                    return String.class;
                case 1:
                    return String.class;
                default:
                    return String.class;
            }
        }

        public Object getValueAt(int row, int col) {
            try {
                LTXSortingDevice val = (LTXSortingDevice) getObjectAt(row);
                switch (col) {
                    case 0:
                        return val.getCode();
                    case 1:
                        return val.getDescription();
                    default:
                        return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    protected boolean saveSelectedItems() {
        setSomethingChanged(false);
        // First loop: any previously selected device missing from the new list marks a change.
        Iterator it = selectedRecords.iterator();
		ArrayList newSelected = this.model1.getDataArray();
		ArrayList newSelectedSortingMethod = new ArrayList();
		
		boolean somethingChanged = false;
		while (it.hasNext()){
			LTXSortingDevice sd = (LTXSortingDevice) it.next();
			if (!contains(newSelected, sd)){
				somethingChanged = true;
			}
		}
		it = newSelected.iterator();
		// Second loop wraps each newly selected device with the parent method and marks a change
		// for any device not selected before. Example: before {A, B} and now {B, C} is a change,
		// through A's removal and C's addition; before {A} and now {A} is not.
		while (it.hasNext()){
			LTXSortingDevice sd = (LTXSortingDevice) it.next();
			// Below we just create a dummy object with the device in there. In order
			// for the device to display on the JTable it needs to be in pairs
			// with the method (LTXSortingMethodDevice)
			LTXSortingMethodDevice smd = new LTXSortingMethodDevice();
			smd.setLtxSortingMethod((LTXSortingMethod)getParentObject());
			smd.setLtxSortingDevice(sd);
			newSelectedSortingMethod.add(smd);
			if (!contains(selectedRecords, sd)){
				somethingChanged = true;
			}
		}
		
		// Replaces the parent table's rows with these new wrapper objects and sets the parent
		// form's change flag from the comparison.
		parentTablePanel.getTableModel().setDataArray(newSelectedSortingMethod);
		parentTablePanel.getParentPresentationObject().setSomethingChanged(somethingChanged);
        
        // Always reports success.
        return true;
    }
}
