/*
 * Shows the departments of one plant as a six-column model whose rows come straight from the
 * parent Plant's department list, not from a server query. Printing, refresh and the dialog
 * callback all read the plant through getParentObject, so a Plant must be set as parent before any
 * of them run. Adding and editing go through a private dialog that shares this panel's table
 * model. After the dialog closes, the edited department's default and web-order flags are made
 * exclusive across the list, and a delete is refused while the selected row is the default.
 */
package obvatia.forms.plant;

import obvatia.bl.IPOChild;
import obvatia.bl.IPOCodeDescription;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildCodeDescriptionTableModel;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;
import obvatia.util.StringAsNumber;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table for Plant Departments
 * 
 */
public class PlantDepartmentTable extends JABSTablePanel {
  /**
   * Shared by the print header, the column names, the dialog title and the delete warning.
   */
  ABSResourceBundle res = ABSResourceBundle.getBundle("Plant_Res");

  public PlantDepartmentTable(JABSPresentationObject parentDataEntryForm, String title) {
    super(false, 111);
    setTitle(title);
    setAccessLevel(parentDataEntryForm.getAccessLevel());
    setParentPresentationObject(parentDataEntryForm);
    setDelFromDatabase(true);
  }
  
  /**
   * Returns one header row holding the plant's label, code and name; the cast assumes the parent
   * object is a Plant.
   */
  @Override
  public ArrayList getHeaderForPrint() {
    ArrayList header = new ArrayList();
    Plant plant = (Plant)getParentObject();
    header.add( new ABSPrintGridHeaderRow(res.getString("lblPlant") + " ", plant.getCode(), plant.getName()));
    return header;
  }

  @Override
  protected DataEntryFormIC createDataEntryDialog() throws Exception {
    return new PlantDepartmentDialog(getAccessLevel(), tableModel);
  }

  @Override
  public void deleteRecord(long id) throws Exception {
    // Deletes the stored PlantDepartment by id through the plant manager; which rows reach here is
    // decided by the base panel.
    ProxyAppServer.getInstance().getPlantMgr().genericDelete(id, PlantDepartment.class);
  }

  @Override
  protected IABSTableModel initTableModel() {
    // Reassigns the bundle inside the factory method, so res is set whenever this runs, whatever
    // the field initializer's timing.
    res = ABSResourceBundle.getBundle("Plant_Res");
    return new ABSPOChildCodeDescriptionTableModel(res.getString("Plant")) {
      @Override
      public int getColumnCount() {
        // Matches cases 0 to 5 in getValueAtColumn and getColumnName; any other index yields null
        // in both.
        return 6;
      }

      @Override
      protected Object getValueAtColumn(IPOChild poChild, int col) {
        IPOCodeDescription pd = (IPOCodeDescription) poChild;

        switch (col) {
          case 0:
            // Wrapped in StringAsNumber to match column 0's declared class.
            return new StringAsNumber(pd.getCode());
          case 1:
            return pd.getDescription();
          case 2:
            return ((PlantDepartment) poChild).isDefault();
          case 3:
            return ((PlantDepartment) poChild).isUseOnInternetWO();
          case 4:
            // Asks the proxy for the user name each time this cell is read.
            return ProxyAppServer.getInstance().getSysUserName(pd.getSystemUserID());
          case 5:
            return pd.getTimestamp();
        }
        return null;
      }

      @Override
      public String getColumnName(String colProperty) {
        return null;
      }

      @Override
      public String getColumnName(int col) {
        switch (col) {
          case 0:
            return PlantDepartmentTable.this.res.getString("lblCode_Text");
          case 1:
            return PlantDepartmentTable.this.res.getString("lblDescription_Text");
          case 2:
            return PlantDepartmentTable.this.res.getString("lblDefault_Text");
          case 3:
            return PlantDepartmentTable.this.res.getString("lblUseOnInternetWO_Text");
          case 4:
            return PlantDepartmentTable.this.res.getString("System_user");
          case 5:
            return PlantDepartmentTable.this.res.getString("Timestamp");
        }
        return null;
      }

      // Columns 2 and 3 are Boolean, so a JTable shows the flags as check boxes; every column not
      // listed, including the timestamp, is reported as String.
      @Override
      public Class getColumnClass(int col) {
        switch (col) {
          case 0:
            return StringAsNumber.class;
          case 2:
            return Boolean.class;
          case 3:
            return Boolean.class;
          default:
            return String.class;
        }
      }
    };
  }

  @Override
  protected TableColumnModel initTableColumnModel() {
    // Only model columns 0 to 2 get view columns, with widths 75, 200 and 75.
    TableColumnModel tcm = new DefaultTableColumnModel();
    tcm.addColumn(new TableColumn(0, 75));
    tcm.addColumn(new TableColumn(1, 200));
    tcm.addColumn(new TableColumn(2, 75));
    return tcm;
  }

  @Override
  public Collection getCollection(SelectionCriteria conditions) {
    // Yields no rows; the grid is filled by populate from the parent plant instead.
    return null;
  }
  
  /**
  * The method will refresh the grid with data.
  */
  @Override
  public void actionRefreshGrid() {
    // A false result from actionsBeforeRefresh cancels the reload, and the after-hook then does
    // not run.
    if(!actionsBeforeRefresh())
      return;
    populate((Plant) getParentObject());
    actionsAfterRefresh();
  }

  /**
   * Replaces the model rows with the list from the parent plant returned by getParentObject.
   */
  public void populate(PersistentObject parentObject) {
    Plant plant = (Plant) getParentObject();
    ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
    poChildTM.setDataArray(plant.getAllPlantDepartments());
  }

  /**
   * Specific PlantDepartment ABSDataEntryDialog.
   * 
   */
  private class PlantDepartmentDialog extends JDataEntryDialog {

    public PlantDepartmentDialog(int accessLevel, IABSTableModel myModel) throws Exception {
      super(accessLevel, myModel, true);
      setTitleForm(PlantDepartmentTable.this.res.getString("titlePlant_Department"));
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
      return new JPlantDepartment();
    }
  }

  /**
   * Method for handling event triggered by closing the dialog.
   */
  @Override
  public void dialogClosed() {
    // The base handling runs first, and a closed dialog with no row selected ends here.
    super.dialogClosed();
    int row = table.getSelectedRow();
    if (row < 0) {
      return;
    }
    //if another plantdepartment has the true value for UseOnInternetWO column, set false to be able to update
    //if another plantdepartment is default, change
    PlantDepartment pd = (PlantDepartment) tableModel.getObjectAt(table.convertViewRowToModelRow(row));
    // Only a default or web-order department requires other rows to give up their flag.
    if(!pd.isDefault() && !pd.isUseOnInternetWO())
      return;
    List<PlantDepartment> data = tableModel.getDataArray();
    if (data != null && data.size() > 1) {
      // For a list of at least two rows, each other row with a different code loses any flag the
      // edited row holds. Example: A is default and B was just saved as default, so A's default is
      // set to false and B keeps it.
      for (Iterator it = data.iterator(); it.hasNext(); ) {
        PlantDepartment pd1 = (PlantDepartment) it.next();
        if(pd.isUseOnInternetWO() && pd1.isUseOnInternetWO() && !pd1.getCode().equals(pd.getCode()))  
          pd1.setUseOnInternetWO(false);
        if (pd.isDefault() && pd1.isDefault() && !pd1.getCode().equals(pd.getCode()))
          pd1.setDefault(false);
      }
      ((Plant) getParentObject()).setAllPlantDepartments((ArrayList) data);
      // After the list is stored back on the plant, the model is rebuilt from it and the same view
      // row is selected again.
      populate(getParentObject());
      table.setRowSelectionInterval(row, row);
    } else {
      return;
    }

  }
  /**
   * Actions before delete a plant department
   * deleting is not allowed if the selected line is flagged as default
   * 
   * @param obj
   * @throws java.lang.Exception
   * @return boolean
   */
  @Override
  protected boolean actionsBeforeDelete(Object obj) throws Exception {
    // Reads the department from the selected view row, converted to its model row, and does not
    // use the obj argument.
    super.actionsBeforeDelete(obj);
    PlantDepartment pd = (PlantDepartment) tableModel.getObjectAt(table.convertViewRowToModelRow(table.getSelectedRow()));
    if (pd.isDefault()) {
        JOptionPane.showMessageDialog(this, res.getString("msgWarningCannotDeleteDefault"),  res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
        return false;
    }
    return true;
  }
  
}
