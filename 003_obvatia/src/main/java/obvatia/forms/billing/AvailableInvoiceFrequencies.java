/*
 * A select/unselect dialog that assigns invoice frequencies to the current business unit's plant
 * for one document type. The type is read from the parent PlantInvoiceFrequencyTable; it chooses
 * the dialog titles and is stamped on new rows. With the DIRECTINVOICEALLSERVICES module the plant
 * is offered all frequencies, otherwise a filtered set. Parent rows are mapped to their
 * frequencies to form the selected set, and each chosen frequency becomes a new
 * PlantInvoiceFrequency. The header and myTableModel show the plant and each frequency's number
 * and description.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.bl.plant.Plant;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

public class AvailableInvoiceFrequencies extends JABSAvailableOptions {

    ABSResourceBundle res = ABSResourceBundle.getBundle("PlantInvoiceSettings_Res");

    private JLabel lblPlant;
    private JABSRedisplayField txtPlant;
    /**
     * Field initializers run after super(...) returns, so this is read once the super constructor
     * has finished. The parent must be a PlantInvoiceFrequencyTable, or the cast throws.
     */
    int type = ((PlantInvoiceFrequencyTable)getParentTablePanel()).type; 

    //*********************************************************************************
    // Construction
    //*********************************************************************************
    public AvailableInvoiceFrequencies(int accessLevel, JABSTablePanel tablePanel) {
        super(accessLevel, tablePanel, true);

        // Type 1 uses titleSelect_Unselect1 and the _Invoice title keys; any other value uses
        // titleSelect_Unselect2 and the _Statement keys.
        if (type == 1)
        {
            setTitleForm(res.getString("titleSelect_Unselect1"));
            setTitleAvailable(res.getString("titleAvailable_Invoice"));
            setTitleSelected(res.getString("titleSelected_Invoice"));
        }
        else
        {
            setTitleForm(res.getString("titleSelect_Unselect2"));
            setTitleAvailable(res.getString("titleAvailable_Statement"));
            setTitleSelected(res.getString("titleSelected_Statement"));
        }
    }

    //*********************************************************************************
    // abstract method. returns collection of all posible PersistentObjects
    //*********************************************************************************
    public ArrayList getInitialCollectionAvailable() {
		boolean directInvoiceAllServices = false;
		try {
			// The module check is keyed by the current plant's code. If it throws, the error is
			// handled and the filtered set is used.
			directInvoiceAllServices = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "DIRECTINVOICEALLSERVICES");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			directInvoiceAllServices = false;
		}
		ArrayList allData = new ArrayList();
		try {
			if (directInvoiceAllServices) {
				// With the module, every invoice frequency is offered.
				allData = (ArrayList) ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, InvoiceFrequency.class);
			}
			else {
				SelectionCriteria sc = new SelectionCriteria();
				// Without the module, only frequencies matching this condition on id are loaded.
				// The operator and value codes are passed to the billing manager as they are.
				sc.addCondition("id", 2, Integer.valueOf(5), 9);
	           	allData = (ArrayList) ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc, InvoiceFrequency.class);
			}
            return allData;
        } catch (Exception ex) {
            // On failure the error is handled and an empty list is returned, which leaves nothing
            // available.
            ExceptionHandler.handle(ex);
        }

        return allData;
    }

    //*********************************************************************************
    // abstract method. returns currently selected PersistentObjects
    // from the table panel
    //*********************************************************************************
    public ArrayList getCollectionSelected() {
        
    	ArrayList selectedArray = new ArrayList();
        // Each parent row must be a PlantInvoiceFrequency; its frequency is what the available
        // list is compared with.
        Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
        while (it.hasNext()) {
            PlantInvoiceFrequency pif = (PlantInvoiceFrequency) it.next();
            selectedArray.add(pif.getInvoiceFrequency());
        }

        return selectedArray;
    }
    
    //*********************************************************************************
    // abstract method. receives selected Persistent object as parameter
    // and must return built table Object
    //*********************************************************************************
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        // The plant is read from the current business unit when the selection is made, not taken
        // from the header field.
        Plant plant = ABSSettings.getCurrentBusinessUnit().getPlant();
        InvoiceFrequency ifreq = (InvoiceFrequency) po;
        PlantInvoiceFrequency pif = new PlantInvoiceFrequency(ifreq.getID());
        pif.setPlant(plant);
        pif.setInvoiceFrequency(ifreq);
        // The new row takes the frequency's ID, the plant and this dialog's document type, so all
        // rows built in one dialog share that type.
        pif.setDocumentType(type);

        return pif;
    }

    public void fillHeaderPanelControls() {
        Plant plant = ABSSettings.getCurrentBusinessUnit().getPlant();
        // The header shows the plant code and name, or is blank when the business unit has no
        // plant.
        if (plant != null) {
            txtPlant.setText(plant.getCode(), plant.getName());
        } else {
            txtPlant.setText("");
        }
    }

    protected void createHeaderPanel() {
        headerPanel = new ABSGridBagPanel();

        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant_Text"));
        txtPlant = new JABSRedisplayField();
        txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPlant.setLabelFor(txtPlant);

        fillHeaderPanelControls();

        ((ABSGridBagPanel) headerPanel).addComponent(lblPlant, 1, 1);
        ((ABSGridBagPanel) headerPanel).addComponent(txtPlant, 1, 2);
    }

    protected IABSTableModel initTableModel() {
        return new myTableModel();
    }

    //*******************************
    // Table Model
    //*******************************
    private class myTableModel extends ABSPOTableModel {

        public myTableModel() {
            super();
        }

        private myTableModel(ArrayList objectList) {
            super(objectList);
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int col) {
            // The outer bundle is reloaded if a column name is asked for while it is still null.
            if (res == null) {
                res = ABSResourceBundle.getBundle("PlantInvoiceSettings_Res");
            }

            switch (col) {
                case 0:
                    return res.getString("lblFrequency_number");
                case 1:
                    return res.getString("lblFactory_description");
                default:
                    return null;
            }
        }

        public Class getColumnClass(int col) {
            switch (col) {
                case 0:
                    // Column 0 is the frequency number, declared as Integer.
                    return Integer.class;
                case 1:
                    return String.class;
                default:
                    return null;
            }
        }

        public Object getValueAt(int row, int col) {
            // Placeholder rows equal to nullValue display as empty cells.
            if (getObjectAt(row).equals(nullValue)) {
                return null;
            }

            InvoiceFrequency ifreq = (InvoiceFrequency) getObjectAt(row);
            switch (col) {
                case 0: {
                    return ifreq.getInvoiceFrequencyNumber();
                }
                case 1: {
                    return ifreq.getFactoryDescription();
                }
                default: {
                    return null;
                }
            }
        }
    }
}
