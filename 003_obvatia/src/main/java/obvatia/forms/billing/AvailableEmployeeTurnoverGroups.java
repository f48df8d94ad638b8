/*
 * A select/unselect dialog that assigns turnover groups to an employee. All turnover groups from
 * the billing manager form the initial available set. The parent table's EmployeeTurnoverGroup
 * rows are mapped to their turnover groups to form the selected set, and getCollectionAvailable
 * subtracts that set from the initial one. A group moved to the selected side is wrapped by
 * selectedObject2TableObject in a new EmployeeTurnoverGroup for the current employee. myTableModel
 * shows each group's code and its description in the current language.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.EmployeeTurnoverGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.plant.Employee;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class AvailableEmployeeTurnoverGroups extends JABSAvailableOptions
{
    /**
     * myTableModel also reloads this bundle when it is still null.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Employee_Res");
    
    private JLabel lblEmployee;
    private JABSRedisplayField txtEmployee;
    
    /**
     * Set in the constructor and again in fillHeaderPanelControls; selectedObject2TableObject
     * links new rows to the latest value.
     */
    private Employee employee;
    
    //*********************************************************************************
    // Construction
    //*********************************************************************************
    public AvailableEmployeeTurnoverGroups(int accessLevel, JABSTablePanel tablePanel)
    {
        super(accessLevel, tablePanel, true);
        
        setTitleForm(res.getString("titleSelect_Unselect"));
        setTitleAvailable(res.getString("lblAvailable"));
        setTitleSelected(res.getString("lblSelected"));                
        
        // The parent object is cast to Employee, so it must be an Employee or null.
        employee = (Employee) getParentObject();
    }
    
    //*********************************************************************************
    // abstract method. returns collection of all posible PersistentObjects
    //*********************************************************************************
    public ArrayList getInitialCollectionAvailable()
    {    
        ArrayList allData = new ArrayList();
        try
        {            
            // All turnover groups; on failure the trace is printed, the user is shown the error and
            // an empty list is returned, so the dialog opens with nothing available.
            allData = (ArrayList) ProxyAppServer.getInstance().getBillingMgr().genericGetAll(null, TurnoverGroup.class);
            return allData;
                    
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.toString());
        }        
        
        return allData;
    }
    
    //*********************************************************************************
    // abstract method. returns currently selected PersistentObjects
    // from the table panel
    //*********************************************************************************
    public ArrayList getCollectionSelected()
    {
        // Each parent row must be an EmployeeTurnoverGroup. Only their turnover groups are
        // returned, so the result can be compared with the available TurnoverGroup list.
        ArrayList selectedArray = new ArrayList();
        Iterator it = parentTablePanel.getTableModel().getDataArray().iterator();
        while(it.hasNext())
        {
            EmployeeTurnoverGroup pt = (EmployeeTurnoverGroup)it.next();
            selectedArray.add(pt.getTurnoverGroup());
        }
        
        return selectedArray;
    }
    
    //*********************************************************************************
    // overriden. Needed to be able to remove the selected PersistentObject
    // from the available list
    //*********************************************************************************
    public ArrayList getCollectionAvailable()
    {
        // Keeps the initial order and drops every group that the selected list contains. contains
        // uses equals, so the match depends on how these objects compare. Example: initial [G1,
        // G2, G3] with G2 selected gives [G1, G3].
        ArrayList actualCollectionAvailable = new ArrayList();
        ArrayList collectionSelected = getCollectionSelected();
        
        Iterator it = initialCollectionAvailable.iterator();
        while(it.hasNext())
        {
            PersistentObject po = (PersistentObject)it.next();
            if(!collectionSelected.contains(po))
                actualCollectionAvailable.add(po);
        }
            
        return actualCollectionAvailable;
    }    
    
    //*********************************************************************************
    // abstract method. receives selected Persistent object as parameter
    // and must return built table Object
    //*********************************************************************************
    public PersistentObject selectedObject2TableObject(PersistentObject po)
    {
        TurnoverGroup tg = (TurnoverGroup)po;
        // The new row takes the turnover group's ID and links both the current employee and the
        // group.
        EmployeeTurnoverGroup etg = new EmployeeTurnoverGroup(tg.getID());
        etg.setEmployee(employee);
        etg.setTurnoverGroup(tg);
        
        return etg;        
    }

    public void fillHeaderPanelControls()
    {
        // Re-reading the parent here keeps new rows tied to the employee shown in the header.
        employee = (Employee) getParentObject();
        if (employee != null)
        {
            // Shows the employee number with the name. With no parent the field is blanked.
            txtEmployee.setText(String.valueOf(employee.getEmployeeNumber()), employee.getName());
        }
        else
        {
            txtEmployee.setText("");
        }
    }

    protected void createHeaderPanel()
    {
        headerPanel = new ABSGridBagPanel();
                
        lblEmployee = new JLabel();
        lblEmployee.setText(res.getString("titleEmployee"));
        txtEmployee = new JABSRedisplayField();
        txtEmployee.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblEmployee.setLabelFor(txtEmployee);        
        
        // The field must be created before this call, because the call writes into it.
        fillHeaderPanelControls();
        
        ((ABSGridBagPanel) headerPanel).addComponent(lblEmployee, 1, 1);
        ((ABSGridBagPanel) headerPanel).addComponent(txtEmployee, 1, 2);
    }

    protected IABSTableModel initTableModel()
    {
        return new myTableModel();
    } 
    
    //*******************************
    // Table Model
    //*******************************
    private class myTableModel extends ABSPOTableModel
    {
        public myTableModel()
        {
            super();
        }
        
        private myTableModel(ArrayList objectList)
        {
            super(objectList);
        }
        
        public int getColumnCount()
        {
            return 2;
        }
        
        public String getColumnName(int col)
        {
            // res is an outer field. If a column name is asked for before the outer initializer
            // has run, res is still null and is loaded here.
            if(res == null)
                res = ABSResourceBundle.getBundle("Employee_Res");
            
            switch(col)
            {
                case 0: return res.getString("lblCode");
                case 1: return res.getString("lblDescription");                
                default: return null;
            }
        }

        public Class getColumnClass(int col)
        {
            switch(col)
            {
                case 0: return String.class;
                case 1: return String.class;
                default: return null;
            }
        }

        public Object getValueAt(int row, int col)
        {
            // Placeholder rows equal to nullValue display as empty cells.
            if(getObjectAt(row).equals(nullValue))
                return null;
                        
            // Rows of this model are TurnoverGroups, unlike the EmployeeTurnoverGroup rows of the
            // parent table.
            TurnoverGroup tg = (TurnoverGroup)getObjectAt(row);
            switch(col)
            {
                case 0: return tg.getCode();
                case 1: 
                    try
                    {
                        // A missing description for the current language yields an empty cell
                        // instead of an exception.
                        return tg.getDescription(ABSSettings.getCurrentLanguage()).getDescription();
                    }
                    catch(NullPointerException e)
                    {
                        return "";
                    }
                default: return null;
            }
        }
        
    }
}
